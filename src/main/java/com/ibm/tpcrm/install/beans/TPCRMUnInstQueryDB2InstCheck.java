/*
 * Checks during uninstall whether the configured DB2 database can be reached, and asks the user
 * whether it may be removed. execute reads db2cmd, dbName, OSName, DBuid and fileSeparator from
 * product.xml bean properties and builds OS-specific connect and connect-reset command lines. It
 * runs them through executeCommand, which returns the process exit code or -1. The exit codes and
 * the user's answer become the system properties TPCRMDB2InstExist, TPCRMDB2InstDelete,
 * TPCRMDB2InstDetectErr and ExitErrorMessage, which execute reads back through $J at the end for
 * logging.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class TPCRMUnInstQueryDB2InstCheck extends WizardAction
{
  /**
   * These fields carry state between execute and executeCommand. Both methods overwrite message,
   * and executeCommand reads dbName for its log and error text, so execute must fill it first.
   */
  String  message               = new String();
  String  dbName                = new String();
  String  db2cmd                = new String();
  String  OSName                = new String();
  String  DBuid                 = new String();
  String  cmdConnect            = new String();
  String  cmdConnectReset       = new String();  
  String  scriptPath            = new String();
  /**
   * One-element argument array for the localized abort message; slot 0 receives the product name.
   */
  String[] argArray             = {" "};  
  String  exitErrMsg            = "";
  String  fileSeparator 	    = "";
  
  public void execute(WizardBeanEvent event)
  {
    System.out.println("Entering TPCRMUnInstQueryDB2InstCheck execute()");
    logEvent(this, "dbg",   "Entering TPCRMUnInstQueryDB2InstCheck execute()");
    // Clearing ExitErrorMessage up front means any message left afterwards was produced by this
    // run.
    System.setProperty("Uninstalling", "YES");
    System.setProperty("ExitErrorMessage", "");
    try
    { 
      ProductService ps = (ProductService) getService(
                "productService");                           
       db2cmd     = (String)ps.getProductBeanProperty("/product.xml", null, "db2cmd");
       dbName     = (String)ps.getProductBeanProperty("/product.xml", null, "dbName");
       OSName      = (String)ps.getProductBeanProperty("/product.xml", null, "OSName");
       DBuid      = (String)ps.getProductBeanProperty("/product.xml", null, "DBuid");
       fileSeparator = (String)ps.getProductBeanProperty("/product.xml", null, "fileSeparator");
    }
    catch(ServiceException se)
    {
    	// If any bean property cannot be read, the step stops before running a command. It sets
    	// the localized abort text as ExitErrorMessage and TPCRMDB2InstDetectErr to YES, and
    	// leaves TPCRMDB2InstExist and TPCRMDB2InstDelete unset.
    	logEvent(this,"err",  " Error getting bean property - db2cmd");
    	System.out.println(" Error getting bean property - dbName");
        argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
        exitErrMsg  = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
        System.setProperty("ExitErrorMessage", exitErrMsg);    	
    	System.setProperty("TPCRMDB2InstDetectErr","YES");     	
    	return;
    }
     // Unix script paths are built as install location, separator, supportfiles, then "/" and the
     // script name, e.g. <install>/supportfiles/connect.sh.
     scriptPath = resolveString("$P(absoluteInstallLocation)") + fileSeparator + "supportfiles";       
     
     // ms carries dbName as the single substitution argument for the localized messages below.
     String ms[] = new String[1];
     ms[0]      = dbName;
           
    // OSName must match one of these exact strings; for any other value cmdConnect and
    // cmdConnectReset stay empty strings.
    if ("Windows 2003".equals(OSName))
    {
      // The db2cmd path is quoted so that a path containing spaces stays one token on the command
      // line.
      cmdConnect      = "\"" + db2cmd + "\"" + " -c -w -i db2 connect to " + dbName;
      cmdConnectReset = "\"" + db2cmd + "\"" + " -c -w -i db2 connect reset";
    }
    else if ("Red Hat Enterprise Linux".equals(OSName) || 
      		 "SUSE LINUX Enterprise Server".equals(OSName) ||
      		 "AIX".equals(OSName))
    {
      // On the Unix-like systems the DB2 user id and the database name are passed as arguments to
      // scripts in supportfiles, and each command line is then run through sh.
      cmdConnect      = scriptPath + "/connect.sh" + " " + DBuid + " " + dbName;
      cmdConnectReset = scriptPath + "/connectreset.sh" + " " + DBuid;
      cmdConnect      = "sh " + cmdConnect;
      cmdConnectReset = "sh " + cmdConnectReset;
    }
    try
    {
      
      // executeCommand returns -1 when the process could not be started or read. That value falls
      // into the final else branch below, so the database is reported as absent rather than the
      // step stopping.
      int val = executeCommand(cmdConnect);
        System.out.println("Exit value for connect command = " +val);
        logEvent(this, "dbg",   "Exit value for connect command = " +val);
        if(val==4)/** Database instance does not exist */
        {
        	System.out.println("Dabtabase instance does not exist");
            logEvent(this, "dbg",   "Dabtabase instance does not exist");
        	System.setProperty("TPCRMDB2InstExist","NO");
        }
        else if (val == 0)
        {
        	System.out.println("Database instance exist");
            logEvent(this, "dbg",   "Database instance exist");
        	System.setProperty("TPCRMDB2InstExist","YES");
        	/** Prompt user to answer if we can proceed after resetting the connection */
            message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2UnInstallInstanceExist", ms);
           	// The connection is reset before the dialog is shown, so it is released whatever the
           	// user answers; val1 is only checked after a Yes.
           	int val1=executeCommand(cmdConnectReset);           
	        System.out.println("Exit value for connect reset command = " +val1);
	        logEvent(this, "dbg",   "Exit value for connect reset command = " +val1);

           	if(JOptionPane.showConfirmDialog(
                    null, message,
                    LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductNameVersion"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
           		
           		
           		/** Exit value zero or 4: proceed with uninstallation */           		
           		if (val1 == 0 || val1 == 4)
           		{
           			// Reached only for reset codes 0 or 4. Any other code, including -1 from
           			// executeCommand, leaves TPCRMDB2InstDelete unset and records a fixed English
           			// ExitErrorMessage instead.
           			System.setProperty("TPCRMDB2InstDelete","YES");
        			System.setProperty("TPCRMDB2InstExist","YES");    			 					           			
           		}
           		else
           		{
           			message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgResetConnectionFailed");
           			System.setProperty("ExitErrorMessage", "Could not reset the conncetion");
           			System.out.println(message);
           			logEvent(this,"dbg",message);  
           		}

           	}
           	else
           	{
           		// A No answer records that the database is to be kept, while TPCRMDB2InstExist
           		// stays YES.
           		System.setProperty("TPCRMDB2InstDelete","NO");
           	}
        }
        else/** Connect failed: assume the database does not exist */
        {
        	// Any connect code other than 0 or 4, for example 8 or -1, lands here and marks the
        	// database as both absent and not to be deleted.
        	System.setProperty("TPCRMDB2InstExist","NO");
        	System.out.println("Errors occured while connecting to database " + dbName + " assuming that database does not exist " );
            logEvent(this, "dbg",   "Errors occured while connecting to database " + dbName + " assuming that database does not exist " );            
	        System.setProperty("TPCRMDB2InstDelete","NO");
        }  
    }     
    catch(Exception ex)
    {
      // Reached when anything else in the try block throws, since executeCommand catches its own
      // exceptions; the localized detect-failure message replaces ExitErrorMessage.
      System.out.println("Errors occured while running command 'db2 connect " + dbName + "' " + ex);
      logEvent(this, "dbg",   "Errors occured while running command 'db2 connect " + dbName + "' " + ex);
      message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstanceDetectFailed" , ms);
      System.setProperty("ExitErrorMessage",message);
      System.setProperty("TPCRMDB2InstDetectErr","YES");
    }
    // $J reads the system properties set above, so these lines log the final outcome of the
    // checks.
    System.out.println("TPCRMDB2InstExist = " + resolveString("$J(TPCRMDB2InstExist)"));
    logEvent(this, "dbg", "TPCRMDB2InstExist = " + resolveString("$J(TPCRMDB2InstExist)"));
    System.out.println("TPCRMDB2InstDelete = " + resolveString("$J(TPCRMDB2InstDelete)"));
    logEvent(this, "dbg", "TPCRMDB2InstDelete = " + resolveString("$J(TPCRMDB2InstDelete)"));
    System.out.println("Exiting TPCRMQueryDB2InstCheck execute()");
    logEvent(this, "dbg",   "Exiting TPCRMQueryDB2InstCheck execute()");

  }

  /**
   * Nothing is added at wizard build time.
   */
  public void build(WizardBuilderSupport support)
  {
  }
  /**
   * Runs a command line through CmdRunner and concatenates all of its standard output, without
   * line breaks, for logging. It then waits and returns the exit code. On any exception it returns
   * -1 and also sets TPCRMDB2InstDetectErr and the localized detect-failure ExitErrorMessage
   * itself.
   */
  public int executeCommand(String command)
  {
    
    System.out.println("Entering TPCRMQueryDB2InstCheck executeCommand()");
    logEvent(this, "dbg",   "Entering TPCRMQueryDB2InstCheck executeCommand()");
    int returnValue = -1;
    String ms[] = new String[1];
    ms[0] = dbName;
					
    System.out.println("Going to execute :" +command);
    logEvent(this, "dbg","Going to execute :" +command);
    InputStream inputStream    = null;
    BufferedReader reader      = null;
    String line                = "";
    StringBuffer buffer        = new StringBuffer();
    try
    {
      Process ps     = CmdRunner.start(command);
      inputStream    = ps.getInputStream();
      reader         = new BufferedReader(new InputStreamReader(inputStream));          

      // Output is drained before waitFor so the child process does not stall on a full output
      // pipe.
      while((line = reader.readLine()) != null)
      {
        buffer = buffer.append(line);
      }
      reader.close();
        System.out.println("output :" +buffer);
        logEvent(this, "dbg",   "output :" +buffer);
        // waitFor must come before exitValue, because exitValue throws if the process has not yet
        // ended.
        ps.waitFor();
        returnValue = ps.exitValue();          
    }
    catch(Exception e)
    {
      System.out.println("Errors occured while running command 'db2 drop database " + dbName + "' " + e);
      logEvent(this, "dbg",   "Errors occured while running command 'db2 drop database " + dbName + "' " + e);
      message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstanceDetectFailed" , ms);
      System.setProperty("ExitErrorMessage" ,message);
      System.setProperty("TPCRMDB2InstDetectErr","YES");
    }
    System.out.println("return value =" +returnValue);
    logEvent(this, "dbg",   "return value =" +returnValue);
    System.out.println("Exiting TPCRMQueryDB2InstCheck executeCommand()");
    logEvent(this, "dbg",   "Exiting TPCRMQueryDB2InstCheck executeCommand()");
    return returnValue;
  }
}
