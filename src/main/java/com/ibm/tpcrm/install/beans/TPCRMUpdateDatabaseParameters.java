/*
 * Sets three DB2 database configuration values, APPLHEAPSZ to 10000, APP_CTL_HEAP_SZ to 30000 and
 * LOCKLIST to 512, during product install. install reads the OS name, script path, DB2 admin ID,
 * db2 command and instance name from installer variables and builds one command string per value.
 * On "Windows 2003" each command goes through the db2 command. On the Red Hat, SUSE and AIX names
 * it runs updatedbcfg.sh with the admin ID instead. executeCommand runs each string and returns
 * its exit code, and install logs success only when all three return 0; a failure is logged but
 * never thrown.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMUpdateDatabaseParameters extends ProductAction {
	/**
	 * These fields start as empty strings and are overwritten on each install call; if the OS name
	 * matches no branch, the three command fields keep their empty values.
	 */
	String OSName = new String();
	String message = new String();
	String DBuid  = new String();
	String updateAppCtlHeapSize = new String();
	String updateAppHeapSize = new String();
	String updateLockList = new String();
	String dbName = new String();
	String scriptPath = new String();
	String db2cmd = new String();


public void install(ProductActionSupport support) throws ProductException {
	System.out.println("Entering TPCRMUpdateDatabaseParameters execute");
	logEvent(this, "dbg", "Entering TPCRMUpdateDatabaseParameters execute");
	
	OSName = resolveString("$J(TPCRMOSName)");
	scriptPath = resolveString("$J(scriptPath)");
	DBuid = resolveString("$J(TPCRMDB2AdminID)");
	db2cmd = resolveString("$J(db2cmd)");
	dbName = resolveString("$J(TPCRMDB2InstName)");
	if("Windows 2003".equals(OSName)){
		
	// For instance name DB the result is "<db2cmd>" -c -w -i db2 update db cfg for DB using
	// APPLHEAPSZ 10000, with only the command path quoted.
	updateAppHeapSize ="\""+db2cmd+"\"" + " -c -w -i db2 update db cfg for "+dbName+" using "+ "APPLHEAPSZ" +" "+"10000";
	updateAppCtlHeapSize ="\""+db2cmd+"\"" + " -c -w -i db2 update db cfg for "+dbName+" using "+"APP_CTL_HEAP_SZ" +" "+"30000";
	updateLockList = "\""+db2cmd+"\"" + " -c -w -i db2 update db cfg for "+dbName+" using "+"LOCKLIST" +" "+"512";
	}
	else if("Red Hat Enterprise Linux".equals(OSName) ||
			"SUSE LINUX Enterprise Server".equals(OSName) ||
			"AIX".equals(OSName) 
			){
		// For admin ID U and instance DB the result is sh <scriptPath>/updatedbcfg.sh U DB
		// APPLHEAPSZ 10000, so the script receives user, database, parameter and value in that
		// order.
		updateAppHeapSize ="sh "+scriptPath +"/updatedbcfg.sh"+" " +DBuid+" "+dbName+" "+ "APPLHEAPSZ" + " " +"10000";
		updateAppCtlHeapSize ="sh "+scriptPath +"/updatedbcfg.sh"+" " +DBuid+" "+dbName+" "+ "APP_CTL_HEAP_SZ" + " " +"30000";
		updateLockList = "sh "+scriptPath +"/updatedbcfg.sh"+" " +DBuid+" "+dbName+" "+ "LOCKLIST" +" "+"512";		
	}
	int exitValue_appHeap =0;
	int exitValue_appCtlHeap =0;
	int exitValue_lockList =0;
	// All three commands run in turn even if an earlier one fails, because no exit code is checked
	// until every one has returned.
	exitValue_appHeap = executeCommand(updateAppHeapSize);
	exitValue_appCtlHeap = executeCommand(updateAppCtlHeapSize);
	exitValue_lockList = executeCommand(updateLockList);
	// Only a zero exit from every command counts as success; otherwise an error is logged and
	// install still returns normally.
	if(	(exitValue_appHeap == 0) && (exitValue_appCtlHeap == 0) && (exitValue_lockList == 0)){ 
		System.out.println("Successfully updated APPLHEAPSZ and APP_CTL_HEAP_SZ and LockList");
		logEvent(this, "dbg","Successfully updated APPLHEAPSZ and APP_CTL_HEAP_SZ and LockList");
	}
	else {
		logEvent( this, "err", "Could not update DB parameters." );
		System.out.println("Could not update DB parameters.");
	}
	
	System.out.println("Exiting TPCRMUpdateDatabaseParameters execute");
	logEvent(this, "dbg", "Exiting TPCRMUpdateDatabaseParameters execute");
	
}

public void replace(ProductAction action, ProductActionSupport support) throws ProductException 
{
        // Replace keeps the base class behaviour.
        super.replace(action, support);
}



/**
 * Runs one command and logs each output line as it arrives, then returns the process exit value.
 */
public int executeCommand(String dbcfgCmd){
	// Starts at 1 so that an exception before exitValue leaves a nonzero result, which install
	// treats as failure.
	int ExitValue = 1;
	System.out.println("Entering TPCRMCreatPopulateDB2Inst executeCommand()");
	logEvent(this, "dbg", "Entering TPCRMCreatPopulateDB2Inst executeCommand()");
	
	System.out.println("Going to execute :"+dbcfgCmd);
	logEvent(this, "dbg", "Going to execute :"+dbcfgCmd);
	try 
	{ 
			Process cmdProcess = CmdRunner.start(dbcfgCmd);
			InputStream errorStream = cmdProcess.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
			String line2 = new String();
			// Standard output, with standard error joined to it, is read to the end before waitFor
			// so the child cannot stall on a full pipe.
			while ( ( (line2 = reader.readLine()) != null) ) {
			      logEvent(this,"dbg","Output Msg - "+line2);	
			      }
			reader.close();
			// exitValue is read only after waitFor, because it is valid only once the process has
			// ended.
			cmdProcess.waitFor();
			ExitValue = cmdProcess.exitValue();
			
	} 
	catch(Exception e){
		System.out.println("Exception in executing command "+e);
		logEvent(this, "dbg", "Exception in executing command "+e);
	}
	System.out.println("Exiting TPCRMUpdateDatabaseParameters executeCommand");
	logEvent(this, "dbg", "Exiting TPCRMUpdateDatabaseParameters executeCommand");
	return ExitValue;
	}

	

}
