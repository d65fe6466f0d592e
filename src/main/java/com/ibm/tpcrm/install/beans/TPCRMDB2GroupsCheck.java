/*
 * Decides, as a wizard condition, whether two DB2 groups exist on the local machine.
 * evaluateTrueCondition picks a source by the TPCRMOSName system property: for "Windows 2003" it
 * reads the output of "net localgroup", and otherwise it reads /etc/group. It then hands the
 * reader to the matching platform scanner. Each scanner makes two forward passes over the same
 * reader and returns true only when both passes stop on a DB2ADMNS or DB2USERS line. On success
 * TPCRMDB2GroupExist is set to "YES"; otherwise that property is left as it was.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMDB2GroupsCheck extends WizardBeanCondition
{	
	/**
	 * Holds the last result. Because it is a field, a call that throws before assigning it returns
	 * the previous call's value, which is false on the first call.
	 */
	boolean isOK = false;

	public boolean evaluateTrueCondition()
    {
        System.out.println("Entering evaluateTrueCondition of checkDB2Groups");
        logEvent(this, "dbg", "Entering evaluateTrueCondition of checkDB2Groups" );
        // Empties ExitErrorMessage at the start of each evaluation.
        System.setProperty("ExitErrorMessage", "");
        BufferedReader inputStrReader = null;
        try {

        	// A null TPCRMOSName makes equals throw a NullPointerException, which the general
        	// catch logs, so no source is read.
        	if(System.getProperty("TPCRMOSName").equals("Windows 2003"))
        	{
            	Runtime rt = Runtime.getRuntime();
            	Process proc = rt.exec("net localgroup ");
            	InputStream out = proc.getInputStream();

                inputStrReader = new BufferedReader(new InputStreamReader(out));
                isOK = checkWinDB2Groups(inputStrReader);
                if(isOK)
                	System.setProperty("TPCRMDB2GroupExist", "YES");
            }else
            {
            	inputStrReader = new BufferedReader(new FileReader("/etc/group"));
                isOK = checkUnixDB2Groups(inputStrReader);
                if(isOK)
                	System.setProperty("TPCRMDB2GroupExist", "YES");
            	
            }
            // Reached only when nothing above threw.
            inputStrReader.close();
        }
        catch (java.io.IOException ioe) {
        	logEvent(this, "err", "Service Exception getting IOException: " + ioe);
        } catch (Exception e) {
        	logEvent(this,"err", "Service Exception getting Exception: " + e);
        }

        System.out.println("Exiting evaluateTrueCondition of checkDB2Groups");
        logEvent(this, "dbg", "Exiting evaluateTrueCondition of checkDB2Groups" );
        return isOK;
    }
    /**
     * Lines from net localgroup are compared whole, including the leading "*" that command puts
     * before each group name. The first loop stops at the first match and the second resumes on
     * the next line. So true needs two matching lines, for example "*DB2ADMNS" followed later by
     * "*DB2USERS"; two lines naming the same group also pass.
     */
    private boolean checkWinDB2Groups(BufferedReader inputStrReader)
    {
    	String firstGroup = new String();
    	String secondGroup = new String();
        boolean rv = false;
        System.out.println("Entering checkWinDB2Groups");
        logEvent(this, "dbg", "Entering checkWinDB2Groups" );
        try
        {
        	while((firstGroup = inputStrReader.readLine())!= null)
        	{
        		if(firstGroup.equals("*DB2ADMNS") || firstGroup.equals("*DB2USERS"))
        			break;
        	}
        	while((secondGroup = inputStrReader.readLine())!= null)
        	{
        		if(secondGroup.equals("*DB2ADMNS") || secondGroup.equals("*DB2USERS"))
        			break;
        	}
        	// readLine gives null when input ends without a match; substituting "" lets the equals
        	// tests below run without throwing.
        	if(firstGroup == null)
        		firstGroup = "";
        	if(secondGroup == null)
        		secondGroup = "";
        	if((firstGroup.equals("*DB2ADMNS") || firstGroup.equals("*DB2USERS")) && 
            		(secondGroup.equals("*DB2ADMNS") || secondGroup.equals("*DB2USERS")))
        	{
        		System.out.println("DB2 Groups exist");
        		logEvent(this, "dbg", "DB2 Groups exist");
        		rv = true;
        	}	
            else
            {
            	System.out.println("DB2 Groups don't exist");
            	logEvent(this, "dbg", "DB2 Groups don't exist");
            	rv = false;
            }
        }catch (java.io.IOException ioe) {
        	logEvent(this, "err", "Service Exception getting IOException: " + ioe);
        } catch (Exception e) {
        	logEvent(this,"err", "Service Exception getting Exception: " + e);
        }
        System.out.println("Exiting checkWinDB2Groups");
        logEvent(this, "dbg", "Exiting checkWinDB2Groups" );
         return rv;
    }
    /**
     * Uses the same two-pass logic as the Windows scan, but each line is first cut to its group
     * name, so "DB2ADMNS:!:101:db2inst1" yields "DB2ADMNS". The compare is case-sensitive, so
     * lowercase names do not match.
     */
    private boolean checkUnixDB2Groups(BufferedReader inputStrReader)
    {
    	String firstGroup = new String();
    	String secondGroup = new String();
        boolean rv = false;
        System.out.println("Entering checkUnixDB2Groups");
        logEvent(this, "dbg", "Entering checkUnixDB2Groups" );
        try
        {
        	while((firstGroup = inputStrReader.readLine())!= null)
        	{
        		// The group name is the text before the first ":"; a line without one is taken whole.
        		firstGroup = firstGroup.split(":")[0];
        		if(firstGroup.equals("DB2ADMNS") || firstGroup.equals("DB2USERS"))
        			break;
        	}
        	// Continues from where the first loop stopped. If that loop reached end of input, this
        	// one reads null at once and the result is false.
        	while((secondGroup = inputStrReader.readLine())!= null)
        	{
        		secondGroup = secondGroup.split(":")[0];
        		if(secondGroup.equals("DB2ADMNS") || secondGroup.equals("DB2USERS"))
        			break;
        	}
        	if(firstGroup == null)
        		firstGroup = "";
        	if(secondGroup == null)
        		secondGroup = "";
        	if((firstGroup.equals("DB2ADMNS") || firstGroup.equals("DB2USERS")) && 
            		(secondGroup.equals("DB2ADMNS") || secondGroup.equals("DB2USERS")))
        	{
        		System.out.println("DB2 Groups exist");
        		logEvent(this, "dbg", "DB2 Groups exist");
         		rv = true;
        	}	
            else
            {
            	System.out.println("DB2 Groups don't exist");
            	logEvent(this, "dbg", "DB2 Groups don't exist");
             	rv = false;
            }
        }catch (java.io.IOException ioe) {
        	logEvent(this, "err", "Service Exception getting IOException: " + ioe);
        } catch (Exception e) {
        	logEvent(this,"err", "Service Exception getting Exception: " + e);
        }
        System.out.println("Exiting checkUnixDB2Groups");
        logEvent(this, "dbg", "Exiting checkUnixDB2Groups" );
         return rv;
    }
	public String defaultName()
	{
		return "DB2 Groups name existence check";

	} 
    public String describe ()
    {
		return "Returns false if Groups don\'t exist";
    } 
       /**
        * Declares securityService as required when the wizard is built.
        */
       public void build( WizardBuilderSupport support ){
		super.build( support );
		support.putRequiredService("securityService");
	}
}
