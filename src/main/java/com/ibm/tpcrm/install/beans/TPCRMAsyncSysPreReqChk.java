/*
 * Decides whether the host operating system meets the product's minimum level and records the
 * outcome as the system property TPCRMSysPreReqChkPassed, set to YES or NO. execute picks a check
 * from the first word of the oSName system property: Windows, Linux or AIX. Each check reads its
 * own evidence: installer variables, the Red Hat or SUSE release file, or the output of oslevel. A
 * passing check also sets TPCRMOSName, and a failure stores a localized text in ExitErrorMessage.
 * The fields are shared between execute and the checks, and checkAIX overwrites oSName.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMAsyncSysPreReqChk extends AsynchronousWizardAction
{

	
	private String oSServiceLevel = new String();
	private String oSName = new String();
	private String oSVersion = new String();
	private String message = new String();
	/**
	 * Set by execute from the result of the chosen check; it stays false for any first word other
	 * than the three handled.
	 */
	private boolean isOK=false;
    /**
     * Holds the words of the OS name in execute, and the checkLinux SUSE branch then reuses it for
     * release-file lines; execute does not read it after the check runs.
     */
    String str_arr[];
    /**
     * Reader for whichever Linux release file checkLinux opened last.
     */
    BufferedReader br;
	public void execute(WizardBeanEvent evt) {
		System.out.println("Entering TPCRMAsyncSysPreReqChk execute()");	
		logEvent(this,Log.DBG,"Entering TPCRMAsyncSysPreReqChk execute()");	
		// Read directly from the JVM system properties rather than through resolveString, unlike
		// the checks below.
		oSName = System.getProperty("oSName");
		// The limit of 3 leaves the rest of the name in the last element; "Windows 2003" gives
		// ["Windows", "2003"], and only element 0 is used.
		str_arr = oSName.split(" ", 3);
		if(str_arr[0].equals("Windows")){
			System.out.println("This is windows machine");
			logEvent(this,Log.DBG,"This is windows machine");
		if(checkWindows())
			{
				isOK=true;
				System.out.println("Machine is ok for installing");
			    logEvent(this,Log.DBG,"Machine is ok for installing");
			}
			else{
				isOK=false;
			 
				}}
		else
		{
		       if(str_arr[0].equals("Linux") ){
		    	   System.out.println("This is Linux machine");
		    	   logEvent(this,Log.DBG,"This is Linux machine");
		
		if(checkLinux())
			{
			    System.out.println("Machine is ok for installing");
			    logEvent(this,Log.DBG,"Machine is ok for installing");
				isOK=true;
			}
			else{
				isOK=false;
			 
				}
		       }
		else{
			if(str_arr[0].equals("AIX")){
		             logEvent(this,Log.DBG,"This is AIX machine");
			
			if(checkAIX())
				{
					System.out.println("Machine is ok for installing");
					logEvent(this,Log.DBG,"Machine is ok for installing");
					isOK=true;
				}
				else{
					isOK=false;
				
			}}
			       
			else{
				// Unrecognised systems fail without running any check.
				isOK=false;
			}
				
			}}
		
			if (isOK) {
				String prod =LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgOSPreReqChkResultPass");
				
				message = prod;
				System.out.println("Your system completed the prerequisites check successfully.");
				logEvent(this,Log.DBG,"Your system completed the prerequisites check successfully.");
				// Other installer steps can read this flag; it is the only place the overall
				// result is published.
				System.setProperty("TPCRMSysPreReqChkPassed", "YES");
			} else {
				// The four arguments fill the placeholders of MsgOSInCompatible with the product
				// name and the supported Windows, AIX and Linux levels.
				message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgOSInCompatible",new String[] { 
				LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductName"),
				LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgWindowsLevel"),
				LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgAixLevel"),
				LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgLinuxLevel") }); 
				System.setProperty("ExitErrorMessage", message);
				System.out.println("Your operating system is incompatible with this product.Product can only be installed upon a machine running Win2003 SP1, RHEL4 Update1/SLES9 SP2, AIX5.3 ML3");
				logEvent(this,Log.ERROR,"Your operating system is incompatible with this product.Product can only be installed upon a machine running Win2003 SP1, RHEL4 Update1/SLES9 SP2, AIX5.3 ML3");
				System.setProperty("TPCRMSysPreReqChkPassed", "NO");
			}

			// Reads back the flag set just above through the installer's $J resolution, so the log
			// shows the value other beans will see.
			String n = resolveString("$J(TPCRMSysPreReqChkPassed)");
			logEvent(this,Log.MSG2,"PreReqChk Status = " + n);
			
			String s=System.getProperty("TPCRMOSName");
			logEvent(this,Log.MSG2,"Os name = " + s);
			System.out.println("Exiting TPCRMAsyncSysPreReqChk execute()");	
			logEvent(this,Log.DBG,"Exiting TPCRMAsyncSysPreReqChk execute()");
			

	}

	private boolean checkWindows() {
		System.out.println("Entering TPCRMAsyncSysPreReqChk checkWindows()");	
		logEvent(this,Log.DBG,"Entering TPCRMAsyncSysPreReqChk checkWindows()");
		int difference=0;
			// Requires an exact match, so names with more words after "Windows 2003" fail here.
			if (oSName.equals("Windows 2003")) {
				logEvent(this,Log.DBG,"In windows2003 check");
				// Only the last word is kept, so "Service Pack 1" yields "1".
				oSServiceLevel = resolveString("$J(oSServiceLevel)").trim();
				// keep only the last word of the service level
				int space=oSServiceLevel.lastIndexOf(" ")+1;
				// The +1 makes space 0 when the text has no blank, and then the whole string is
				// kept.
				if(space!=-1)
				{
				oSServiceLevel=oSServiceLevel.substring(space).trim();
				}
				logEvent(this,Log.DBG,"Operating System Service Level is = "+ oSServiceLevel);
				// This is a string comparison: "1" gives 0 and "2" gives a positive value, which
				// both pass, while an empty level gives a negative value and fails.
				difference=oSServiceLevel.compareTo("1");
				logEvent(this,Log.DBG,"Difference in updates="+difference);
				
				if (difference < 0) {
					System.out
					.println("Operating System level (service pack) is less");
					logEvent(this,Log.DBG,"Operating System level (service pack) is less");
					return false;
				} else  {
					// Set only on success, so a failing Windows check leaves TPCRMOSName as it
					// was.
					System.setProperty("TPCRMOSName", oSName);
					System.out.println("Exiting TPCRMAsyncSysPreReqChk checkWindows()");	
					logEvent(this,Log.DBG,"Exiting TPCRMAsyncSysPreReqChk checkWindows()");
					return true;
				}
			} else{
				System.out.println("The Windows OS is not compatible");
				logEvent(this,Log.DBG,"The Windows OS is not compatible");
				System.out.println("Exiting TPCRMAsyncSysPreReqChk checkWindows()");	
				logEvent(this,Log.DBG,"Exiting cTPCRMAsyncSysPreReqChk checkWindows()");
				return false;
	}}
	
	/**
	 * Tries Red Hat first; an exception anywhere in that branch moves on to SUSE. A Red Hat file
	 * whose first four words differ returns false without trying SUSE.
	 */
	private boolean checkLinux() {
		int difference=0;
		System.out.println("Entering TPCRMAsyncSysPreReqChk checkLinux()");
		logEvent(this,Log.DBG,"Entering TPCRMAsyncSysPreReqChk checkLinux()");	

		try{
		br=new BufferedReader(new FileReader("/etc/redhat-release"));
		String s=br.readLine();
		System.out.println(s);
		logEvent(this,Log.DBG,s);
		String arr[]=s.split(" ");
		// "Red Hat Enterprise Linux AS release 4 (Nahant Update 1)" gives arr[6]="4" and
		// arr[9]="1)". A line with no update, such as that of release 5, reads as update 0.
		char c[]=(arr.length > 9 ? arr[9] : "0").toCharArray();
		// The first four words of the release line identify the distribution.
		String os=arr[0]+" "+arr[1]+" "+arr[2]+" "+arr[3];
		if(!"Red Hat Enterprise Linux".equals(os)){
		
			return false;}
		else
		{System.out.println("This is red hat machine");
		logEvent(this,Log.DBG,"This is red hat Linux machine ");
		// Release number, e.g. "4" from the sample line above.
		String v=arr[6];
		System.out.println("os version = "+v);
		logEvent(this,Log.DBG,"os version = "+v);
		// Only the first character of the update word counts, so "1)" becomes "1".
		String u=c[0]+"";
		System.out.println("os update = "+u);
		logEvent(this,Log.DBG,"os update = "+u);
		// This is a lexicographic comparison: "4" gives 0 and "5" gives 1, so both go on, while
		// "3" gives a negative value and fails.
		difference=v.compareTo("4");
		System.out.println("Difference in OS version = "+difference);
		logEvent(this,Log.DBG,"Difference in version  = "+difference);
		if(difference<0){
			    System.out.println("OS version is not upto required level");
			    logEvent(this,Log.DBG,"OS version is not upto required level");
				
				return false;
			}
		else
		{ 
			// A release after 4 passes whatever its update
			difference = difference > 0 ? 0 : u.compareTo("1");
			logEvent(this,Log.DBG,"Diffrence in update = "+difference);
			if(difference<0)
				{ 
				
					System.out.println("OS update is not upto required level");
					logEvent(this,Log.DBG,"OS update is not upto required level");
					return false;
				}
			// Records the four-word distribution name, not the full release line.
			System.setProperty("TPCRMOSName", os);	
				return true;
			
		}
	}}
	catch(Exception e){
		logEvent(this,Log.DBG,e);
		// Reached when redhat-release is missing or unreadable, or its line is too short to index.
		try{
			br=new BufferedReader(new FileReader("/etc/SuSE-release"));
			String s=br.readLine();
			System.out.println(s);logEvent(this,Log.DBG,s);
			str_arr = s.split(" ");

			// As with Red Hat, the first four words must name the distribution exactly.
			String os=str_arr[0]+" "+str_arr[1]+" "+str_arr[2]+" "+str_arr[3];
			if(!"SUSE LINUX Enterprise Server".equals(os))
			{
				
				return false;}
			else
			{System.out.println("This is SuSe machine");
				logEvent(this,Log.DBG,"This is SuSe machine");
			}
			
		    // The second line is expected to be like "VERSION = 9", so the third word is the
		    // number.
		    s=br.readLine();
		    System.out.println(s);logEvent(this,Log.DBG,s);
 			str_arr=s.split(" ");
		    String v=str_arr[2];
		    System.out.println("os version = "+v);logEvent(this,Log.DBG,"os version = "+v);
			// compared as numbers, so that version 10 follows 9
			difference=Integer.parseInt(v) - 9;
			logEvent(this,Log.DBG,"Diffrence in versions = "+difference);
			if(difference<0){
				System.out.println("OS version is not upto its level");
				logEvent(this,Log.DBG,"OS version is not upto its level");
				
				return false;
			 }
			else
				{
				// The third line holds the patch level, e.g. "PATCHLEVEL = 2"; a file that ends
				// early means no patch.
				s=br.readLine();
				System.out.println(s);logEvent(this,Log.DBG,s);
				if(s==null)
					{
						System.out.println("No patch is installed");
				logEvent(this,Log.DBG,"No patch is installed");
						return false;
					}
				str_arr=s.split(" ");
				// For "PATCHLEVEL = 2" this is "2"; version 9 then needs u.compareTo("2") >= 0.
				String u=str_arr[2];	
				System.out.println("os update="+u);logEvent(this,Log.DBG,"os update="+u);
				// a version after 9 passes whatever its patch level
				difference = difference > 0 ? 0 : u.compareTo("2");
				logEvent(this,Log.DBG,"Diffrence in update = "+difference);
				if(difference<0){
					System.out.println("OS update is not upto its level");
					logEvent(this,Log.DBG,"OS update is not upto its level");
				
					return false;
					
				}
				else{
					System.setProperty("TPCRMOSName", os);
					return true;
		}}}
		catch(Exception ex)
		{
			// A missing file, a short line or a non-numeric version all end here as a failed
			// check.
			logEvent(this,Log.DBG,ex);
			return false;
		}
			
		}
	
	}

	/**
	 * Needs both the installer's oSVersion variable and the output of the oslevel command; a
	 * version above 5.3 still runs the command before passing.
	 */
	private boolean checkAIX() {
		int difference=0;
		boolean ok = false;
		System.out.println("Entering TPCRMAsyncSysPreReqChk checkAIX()");	
		logEvent(this,Log.DBG,"Entering TPCRMAsyncSysPreReqChk checkAIX()");
		// Overwrites the field that execute filled from the system property.
		oSName = resolveString("$J(oSName)");
		oSVersion=resolveString("$J(oSVersion)");
		
		System.out.println("Operating System Service Level="+oSVersion);
		logEvent(this,Log.DBG,"Operating System Service Level="+oSVersion);
		// String comparison: "5.2" is below, "5.3" gives 0 and "6.1" is above.
		difference=oSVersion.compareTo("5.3");
		System.out.println("Difference in versions="+difference);
		logEvent(this,Log.DBG,"Difference in versions="+difference);
		if(difference<0){
			System.out.println("Operating System version is less");
			logEvent(this,Log.DBG,"Operating System version is less");
			return false;
		}
		
		else
		{
			oSServiceLevel = System.getProperty("oSServiceLevel");
			try{
				Runtime rt=Runtime.getRuntime();
				
				// "oslevel -r" prints the recommended maintenance level, e.g. "5300-03".
				Process p=rt.exec("oslevel -r");
				InputStream is=p.getInputStream();
				BufferedReader bf=new BufferedReader(new InputStreamReader(is));
				String line=new String();
				 StringBuffer sb = new StringBuffer();
				 
					// Lines are joined with no separator, so only the text after the first dash
					// matters.
					while((line = bf.readLine()) != null) {
						sb=sb.append(line);
						System.out.println("output  = "+line);
						
					}
					bf.close();
					// the maintenance level follows the dash in the oslevel output
					int mlevel=sb.indexOf("-");
					// For "5300-03" the dash is at index 4, so parsing starts at 5, giving "03"
					// and then 3.
					mlevel++;
					String ml=sb.substring(mlevel).trim();
					int level= Integer.parseInt(ml);
					logEvent(this,Log.DBG,"ML obtained = "+level);
					// the maintenance level counts for 5.3 alone; a later version passes at any level
					if(level>=Integer.parseInt("3") || oSVersion.compareTo("5.3") > 0)
					ok=true;
				
			}
			catch(IOException ioe)
			{
				// A failure to run or read the command leaves ok false, so the check fails.
				logEvent(this,Log.DBG,ioe);
			}
					if(ok==true)
					{
						// AIX records a fixed name rather than the resolved oSName.
						System.setProperty("TPCRMOSName","AIX");
						return true;}
					else 
					{
						return false;
					}
				
			
		}
		
		
	}
}
