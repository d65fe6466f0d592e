/*
 * Brings two DB2 database manager settings to required values: SPM_LOG_FILE_SZ, and on Windows
 * also AGENT_STACK_SZ. execute picks either db2cmd or shell-script command lines from OSName, runs
 * get dbm cfg and parses the current values from its output. From those values it decides whether
 * to skip, update directly, or ask the user first. The updates and an instance stop/start go
 * through executeCommand, whose exit codes are OR-ed together. The outcome is published as the
 * DB2ParametersUpdated and ExitErrorMessage system properties.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class TPCRMUpdateDB2Parameters extends WizardAction
{
  String   message               = new String();
  String   line                  = new String();
  String   AgentStackSize        = "AGENT_STACK_SZ";
  String   strarray[];
  String   AgentStackValue;
  /**
   * Starts true and is set false when the current values are neither the defaults nor the targets,
   * which triggers the confirmation dialog.
   */
  boolean defaultValues        = true;
  boolean update               = false;
  Runtime runtime; 
  String UpdateSpmLogFileSize, UpdateAgentStackSize;
  String Getdbmcfg, Stopserver, Startserver;  
  String scriptPath            = new String();
  String  OSName                = new String();
  String  DBuid                 = new String();
  /**
   * Holds the text after '=' on the last matching line of the get dbm cfg output.
   */
  String subStrAgent;
  String subStrSpm;
  String subStrInstance         = new String();
 
  String  db2cmd;

  
          
  public void execute( WizardBeanEvent event )
  {
    System.out.println("Entering TPCRMUpdateFileSize execute");
    logEvent(this, "dbg", "Entering TPCRMTPCRMUpdateFileSize execute");
    // Inputs come from $J resolution, so these properties must already be set when this step runs.
    OSName      = resolveString("$J(TPCRMOSName)");
	db2cmd     = resolveString("$J(db2cmd)");
	scriptPath = resolveString("$J(scriptPath)");
    DBuid      = resolveString("$J(TPCRMDB2AdminID)");
    runtime    = Runtime.getRuntime();
    int rc=0;
    try
    {     
    	if ("Windows 2003".equals(OSName)) 
    	  {    	    
    	    Getdbmcfg             = "\"" + db2cmd + "\"" + " -c -w -i db2 get dbm cfg";
    	    // On Windows this command sets AGENT_STACK_SZ to 512 and the next one sets
    	    // SPM_LOG_FILE_SZ to 1000. On the Unix-like systems only the SPM update exists, with
    	    // 1000 passed to updatedbmcfg.sh.
    	    UpdateSpmLogFileSize  = "\""+ db2cmd + "\""+ " -c -w -i db2 update dbm cfg"  + " using " + "AGENT_STACK_SZ" + " " + "512";
    	    UpdateAgentStackSize  = "\"" + db2cmd + "\""+ " -c -w -i db2 update dbm cfg"  + " using " + "SPM_LOG_FILE_SZ" + " " + "1000";
    	    Stopserver            = "\"" + db2cmd + "\"" + " -c -w -i db2stop";
    	    Startserver           = "\"" + db2cmd + "\"" + " -c -w -i db2start";
    	  }
    	else if ("Red Hat Enterprise Linux".equals(OSName) ||
      		    "SUSE LINUX Enterprise Server".equals(OSName) ||
      		    "AIX".equals(OSName))
    	{      	  
      	  Getdbmcfg             = scriptPath + "/getdbmcfg.sh" + " " + DBuid;
      	  UpdateSpmLogFileSize  = scriptPath + "/updatedbmcfg.sh" + " " + DBuid + " " + "1000";
      	  Getdbmcfg             = "sh " + Getdbmcfg;
      	  UpdateSpmLogFileSize  = "sh " + UpdateSpmLogFileSize;
      	  Stopserver            = "sh " +  scriptPath + "/db2stop.sh" + " " + DBuid;
      	  Startserver           = "sh " +  scriptPath+ "/db2start.sh" + " " + DBuid;
    	}
      
    	logEvent(this, "dbg", "Going to execute " + Getdbmcfg);
    	// Only the output of the get command is read; its exit code is not checked.
    	InputStream is = CmdRunner.start(Getdbmcfg).getInputStream();
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	while((line=reader.readLine())!= null)
    	{
    		logEvent(this, "dbg", line);
    		// Both underscore and hyphen spellings are matched. For a line such as "Log file size
    		// (SPM_LOG_FILE_SZ) = 256", the trimmed text after the first '=' gives "256".
    		if(line.indexOf("SPM_LOG_FILE_SZ")>=0 || line.indexOf("SPM-LOG-FILE-SZ") >=0)
    		{
    			// If no line matches, the field keeps its previous value, null on first use. The
    			// equals checks below then throw into the outer catch, which records the update as
    			// failed.
    			subStrSpm=line.substring(line.indexOf("=")+1).trim();
    			    			
    		}
    		if ("Windows 2003".equals(OSName)) 
    		{    		
    			if(line.indexOf("AGENT_STACK_SZ")>=0 || line.indexOf("AGENT-STACK-SZ") >=0)
        		{
        			subStrAgent=line.substring(line.indexOf("=")+1).trim();
        			
        		}
        	}    		
    	}
    	reader.close();
    	// On Windows, values 256 and 256 count as defaults and are updated without asking. Values
    	// 512 and 1000 mean the work is already done and the method returns. Any other pair, such
    	// as 256 and 1000, needs confirmation. Elsewhere only SPM_LOG_FILE_SZ is compared in the
    	// same way.
    	if ("Windows 2003".equals(OSName))
      	{
    		/** Check if values are at default */ 
		      if (subStrAgent.equals("256") && subStrSpm.equals("256") )
		      { 	    	  	  
		    	  defaultValues = true;      	    		  
		      }
		      /** Check if parameters are already updated */
		      else if (subStrAgent.equals("512") && subStrSpm.equals("1000") )
		      {	    	  
		    	  logEvent(this, "dbg", "Variable values are as required. Exiting TPCRMUpdateFileSize execute()");	    	  
		    	  // Returning here leaves DB2ParametersUpdated and ExitErrorMessage as they were.
		    	  return;
		      }
		      else
		      {
		    	  /** Values are not at default: update needs user confirmation */
		    	  defaultValues = false;	    	  
		      }		
      }
    	else
    	{
    		/** Check if values are at default */ 
		      if (subStrSpm.equals("256"))
		      { 	    	  	  
		    	  defaultValues = true;      	    		  
		      }
		      /** Check if parameters are already updated */
		      else if (subStrSpm.equals("1000"))
		      {	    	  
		    	  logEvent(this, "dbg", "Variable values are as required. Exiting TPCRMUpdateFileSize execute()");	    	  
		    	  return;
		      }
		      else
		      {
		    	  /** Values are not at default: update needs user confirmation */
		    	  defaultValues = false;	    	  
		      }	
    	}
    	if(!defaultValues)
    	{
    		if(JOptionPane.showConfirmDialog(
                    null,
                    LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgUpdateDBMParameters"),
                    LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductNameVersion"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){					
					defaultValues=true;
			}
			else
			{
					// Declining exits without running any command and without setting
					// DB2ParametersUpdated.
					return;
			}
    	}
    	if(defaultValues)
    	{	
    			
    			/** update SPM_LOG_FILE_SZ  Agent StackSize */
    			rc  = rc | executeCommand (UpdateSpmLogFileSize);
    			
    			if ("Windows 2003".equals(OSName))
    			{
    				rc = rc | executeCommand (UpdateAgentStackSize);
    			}
    			
    			// rc is the bitwise OR of every exit code, so it stays 0 only if all commands
    			// return 0; codes 0, 0, 4 give 4. The stop comes after the updates and the start
    			// after the stop, so the instance comes back up with the new values.
    			rc  = rc | executeCommand (Stopserver);
    			rc  = rc | executeCommand (Startserver);
      
    			// The success dialog and the YES flag appear only when rc is 0.
    			if (rc ==0)
    			{   		    		     
    				JOptionPane.showMessageDialog(
    						null,
    						LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDBMParamsUpdateSuccess"));    		    		
    				System.setProperty("DB2ParametersUpdated","YES");
    				logEvent(this, "dbg", "DB manager cfg parameters updated successfully.");
    			}
    			else
    			{
    				System.setProperty("DB2ParametersUpdated","NO");    				
    			}
    	}
    	else
    	{
    		System.setProperty("DB2ParametersUpdated","NO");   			
    	}
    	// The flag is read back through $J, so any path that set NO ends with the localized
    	// failure text as ExitErrorMessage.
    	if(resolveString("$J(DB2ParametersUpdated)").equals("NO"))
    	{       		
			   message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDBMParamsUpdateFailed");
			   System.setProperty("ExitErrorMessage",message);
			   logEvent(this, "err", "Could not update DB manager cfg parameters.");			 		    		             	    		
    	}     	 
    }
    catch(Exception ex)
    {       
       // Any exception, including a null parsed value, ends here with the update marked NO and the
       // failure message set.
       System.setProperty("DB2ParametersUpdated","NO");
       message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDBMParamsUpdateFailed");
	   System.setProperty("ExitErrorMessage",message);	         
    }
    System.out.println("Exiting TPCRMTPCRMUpdateFileSize execute()");
    logEvent(this, "dbg", "Exiting TPCRMUpdateFileSize execute()");       
  }
  /**
   * Runs the command with the runtime field, which execute must set first, and waits for it to
   * finish. It returns the exit code, or 1 if exec or waiting throws, so a failed launch still
   * makes the OR-ed rc nonzero.
   */
  public int executeCommand(String command)
  {
	int rc      = 1;
	Process ex  = null;
	logEvent(this, "dbg", "Going to execute  " + command );
	try
	{		
		ex = runtime.exec(command);
    	ex.waitFor();
    	rc = ex.exitValue();
    	if(rc !=0)
    	{
    		logEvent(this, "dbg", "Error executing cmd - " + command );
    	}
	}
	catch(Exception e)
	{
		logEvent(this, "dbg", "Error executing cmd - " + command );
	}
    return rc;
  }
}
