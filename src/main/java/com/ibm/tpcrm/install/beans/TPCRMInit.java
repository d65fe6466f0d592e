/*
 * Prepares installer state at the start of the wizard by writing System properties that later
 * steps read. execute first resets the flags to "NO" or a default value. It then records the
 * installing user found by running "id" and calls InitOSLevels, which asks systemUtilService for
 * the operating system name, version and service level. setupDir must be resolved before
 * InitOSLevels runs, because that method copies it into CdRootDir and replaces the default set
 * earlier.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TPCRMInit extends WizardAction{
    String oSName = "";
    String oSVersion= "";
    String oSServiceLevel= "";
	String setupDir = "";
	String cdRootDir = "";
	String installUser = "";

    public void execute(WizardBeanEvent evt)
    {
		System.out.println("Entering TPCRMInit");
		logEvent(this, "dbg", "Entering TPCRMInit");
		// Resolves to the directory holding the setup program.
		setupDir = resolveString("$J(is.external.home)");
        System.out.println("setup program is located in :" + setupDir);
		logEvent(this, "dbg", "Location of Setup program: "+resolveString("$J(is.external.home)"));

		// Defaults for later checks. For example, TPCRMDB2GroupExist starts at "NO" and becomes
		// "YES" only when the DB2 groups check finds both groups.
		System.setProperty("ExitErrorMessage", "");
        System.setProperty("TPCRMSysPreReqChkPassed", "NO");
		System.setProperty("TPCRMOSName", "");
        System.setProperty("TPCRMDB2UnsupportVer", "NO");
        System.setProperty("TPCRMDB2DetectErr", "NO");
        System.setProperty("TPCRMDB2InstNotRunning", "NO");
        System.setProperty("TPCRMDB2Install", "NO");
        System.setProperty("TPCRMDB2GroupExist", "NO");
        System.setProperty("TPCRMDB2ADMNS", "");   
		System.setProperty("TPCRMDB2USERS", "");   
		System.setProperty("TPCRMDB2AdminID", "this is uid");
		System.setProperty("TPCRMDB2AdminPasswd", "pass");
		System.setProperty("TPCRMDefaultHostPort", "9080");
		System.setProperty("TPCRMDefaultHostSecurePort", "9443");
        System.setProperty("TPCRMDB2InstName", "");
        System.setProperty("TPCRMUsersGroup", "");
        System.setProperty("GrpAlreadyExist", "NO");   //TPCRM Users group already exist
        System.setProperty("TPCRMCLIID", "");
        System.setProperty("UserAlreadyExist", "NO"); 
		System.setProperty("TPCRMCLIPasswd", "");
		System.setProperty("TPCRMServerIP", "127.0.0.1");
        System.setProperty("UpdatePortsFailed", "NO"); 
        // InitOSLevels overwrites this with setupDir, unless getting the OS properties throws
        // first.
        System.setProperty("CdRootDir", "C:\\TPCRM");
        System.setProperty("TPCRMECDDLFile", "ECTables.ddl"); 
		System.setProperty("TPCRMHWDDLFile", "HWTables.ddl");
		System.setProperty("TPCRMRMDDLFile", "RMTables.ddl");
		System.setProperty("TPCRMSVCHWDDLFile", "SVCHWTables.ddl");
		System.setProperty("TPCRMCSMConfigureDDLFile", "CSMConfigure.ddl");
	    System.setProperty("db2cmd", "");
	    System.setProperty("TPCRMDB2InstExist", "NO");
	    System.setProperty("TPCRMDB2InstDelete", "NO");
		System.setProperty("TPCRMDB2InstDetectErr", "NO");
	

        installUser = getUser(); 
		System.setProperty("TPCRMInstallUID", installUser); 
		InitOSLevels();
		
     }
	/**
	 * Takes the text between the first "(" and the first ")" of a line from "id", so
	 * "uid=501(db2inst1) gid=..." gives "db2inst1". Each line containing "uid" overwrites the
	 * result, so the last such line wins. If the command cannot run or a line lacks the
	 * parentheses, the exception is printed and the value found so far, possibly "", is returned.
	 */
	public String getUser()
	{
			String uid = "";
			Runtime rt = Runtime.getRuntime();
			try
			{
				Process main = rt.exec("id");
				InputStream out = main.getInputStream();
				BufferedReader inputStr = new BufferedReader(
					new InputStreamReader(out));
				String lineData = new String();
				while ((lineData = inputStr.readLine()) != null)
				{
					if(lineData.indexOf("uid") >= 0)
					{
						uid = lineData.substring(lineData.indexOf("(")+1,lineData.indexOf(")")).trim();
						System.out.println("id - " + uid);
						logEvent(this, "dbg", "installtion UID = " + uid);
					}
				}
				inputStr.close();
				// Waits only after the output has been read to the end, so the child cannot block
				// on a full output pipe.
				main.waitFor();
		} catch (Exception e)
		{
       		System.out.println("Exception in executing command " + e); 
		}
		return uid;
	}

    /**
     * Fills the oSName, oSVersion and oSServiceLevel fields and their matching properties.
     * FileSeparator is set only for "Windows 2003", "AIX" and "Linux"; any other name leaves it
     * unchanged. A ServiceException is logged and ends the method, keeping whatever was set before
     * it.
     */
    private void InitOSLevels()
    {
    	logEvent( this, "dbg", "in init OS levels");
        try
        {
            /* Get OS Name, Version and Service Level */
            SystemUtilService systemUtilService =
                     (SystemUtilService) getService("systemUtilService");
            Properties props =   systemUtilService.getOSProperties();
            // A missing os.name makes trim throw a NullPointerException, which the
            // ServiceException handler does not catch.
            oSName = props.getProperty("os.name").trim();
            System.setProperty("oSName", oSName);
            logEvent(this, "dbg", "Operating system = " + oSName);
            if(oSName.equals("Windows 2003"))
            	System.setProperty("FileSeparator", "\\");
            else if((oSName.equals("AIX")) || (oSName.equals("Linux")))
	            {
                System.setProperty("FileSeparator", "/");
        		logEvent(this, "dbg", "System Property  FileSeparator set to:" +resolveString("$J(FileSeparator)"));

            }
            System.setProperty("CdRootDir", setupDir);
			logEvent(this, "dbg", "System Property CdRootDir set to:" +resolveString("$J(CdRootDir)"));
            oSVersion = props.getProperty("os.version");
            System.setProperty("oSVersion", oSVersion);
            logEvent(this, "dbg", "Operating system version = " + oSVersion);
            oSServiceLevel = systemUtilService.getOSServiceLevel();
            System.setProperty("oSServiceLevel", oSServiceLevel);
            logEvent(this, "dbg", "Operating System Service Level = " + oSServiceLevel);
        }
        catch (ServiceException se)
        {
             logEvent(this, "dbg", se);
         }
    }

	/**
	 * Declares systemUtilService as required so that the getService call in InitOSLevels can find
	 * it.
	 */
	public void build( WizardBuilderSupport support )
	{
		super.build( support );
		support.putRequiredService("systemUtilService");
	}
}
