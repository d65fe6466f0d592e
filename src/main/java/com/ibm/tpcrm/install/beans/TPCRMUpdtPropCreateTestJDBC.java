/*
 * Configures a WebSphere JDBC datasource for DB2 during product install. The embedded wsadmin
 * command runs a JACL script with the driver path, DB2 admin ID, password and instance name.
 * install sets the status text and steps the progress bar through 52, 60, 62, 65, 67 and 70 around
 * configureJDBCDatasource. That method first checks that the DB2 JDBC driver path exists, then
 * builds the command twice, once with the real password to run and once with ***** to log.
 * cmdExecute runs the command, removes the password from each output line before logging it, and
 * returns the exit code. A missing driver or a nonzero exit sets ExitErrorMessage and throws
 * ProductException(7); other exceptions are logged and install continues.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.LocalizedStringResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMUpdtPropCreateTestJDBC extends ProductAction {

	String fileSeaperator = new String();
	String[] emptyContent = {""};
	int estimatedTime = 1200;
	String WsAdminPath= new String();
	
	public void install(ProductActionSupport support) throws ProductException 
	{
	logEvent(this, "dbg", "Entering TPCRMUpdtPropCreateTestJDBC ");
	fileSeaperator = resolveString("$J(FileSeparator)");
	String suggestedMessage = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrTPCRMUpdateProperty");
	support.getOperationState().setStatusDetail( suggestedMessage );
	
	WsAdminPath = resolveString("$J(EmbeddedWsadminCommand)");
	
	support.getOperationState().getProgress().setPercentComplete(52); //HardCoded
	
	support.getOperationState().getProgress().setPercentComplete(60); //HardCoded
	configureJDBCDatasource(support);
	support.getOperationState().getProgress().setPercentComplete(70); //HardCoded
	logEvent(this, "dbg", "Exiting TPCRMUpdtPropCreateTestJDBC ");
	}
	public void uninstall(ProductActionSupport support) throws ProductException {
		
	}
	public void replace(ProductAction action, ProductActionSupport support) throws ProductException {
		
	}
	public void build(ProductBuilderSupport support) {
		super.build(support);
	    support.putRequiredService("fileService");				
	}
	
public int getEstimatedTimeToInstall() {
	return estimatedTime;
}

/**
 * Runs sCommand but logs only sLogCommand, so the caller decides what text of the command reaches
 * the log.
 */
private int cmdExecute(String sCommand,String sLogCommand)
	{
	logEvent( this , "dbg", "Entering TPCRMUpdtPropCreateTestJDBC cmdExecute()");
	System.out.println("Entering TPCRMUpdtPropCreateTestJDBC cmdExecute()");
	logEvent( this , "dbg", "Command To Execute " + sLogCommand);
	System.out.println("Command To Execute " + sLogCommand);
	// Stays -1 if starting or reading the process throws, and the caller treats that as failure.
	int retCode = -1;
	Process sProc = null;
	String sCurrentLine = "";
	// The password is resolved here so it can be found and masked in the command output.
	String dsconnTestPwd = resolveString("$J(TPCRMDB2AdminPasswd)");
	try 
		{ 
		sProc = CmdRunner.start(sCommand);
		InputStream inStream = sProc.getInputStream();
		BufferedReader sBufReader = new BufferedReader(new InputStreamReader(inStream));
		int i ;
		// The password should not come in log file, so it is masked in the command output.
		
		while ( (sCurrentLine = sBufReader.readLine() ) != null) 
		{                
				// Each match is split out and logged as "*****". With password pw, the line "user
				// pw x pw" is logged as "user ", "*****", " x ", "*****", then an empty rest. The
				// length check stops an endless loop, since indexOf of an empty string always
				// returns 0.
				for(i = sCurrentLine.indexOf(dsconnTestPwd);dsconnTestPwd.length() > 0 && -1 != i;i=sCurrentLine.indexOf(dsconnTestPwd))
				{
				 logEvent( this , "dbg", sCurrentLine.substring(0,i));
					logEvent( this , "dbg", "*****");
					sCurrentLine = sCurrentLine.substring(i+dsconnTestPwd.length(),sCurrentLine.length());
				}
				 logEvent( this,  "dbg", sCurrentLine);
		}
		sProc.waitFor();
		retCode = sProc.exitValue();
		
		}
		catch(Exception e) 
		{
			logEvent( this, "err", "Exception " + e);
			e.printStackTrace();
		}
		finally
		{
			logEvent( this, "dbg", "return code = " +retCode);
		    System.out.println("return code = " +retCode);
			// sProc is null when start itself threw, so destroy runs only on a process that was
			// created.
			if (sProc != null)
			{
				sProc.destroy();
			}
		}
			logEvent( this , "dbg", "Exiting TPCRMUpdtPropCreateTestJDBC cmdExecute() with rc value " + retCode);
			System.out.println("Exiting TPCRMUpdtPropCreateTestJDBC cmdExecute() with rc value "  + retCode);
			return retCode;
	}
	
	
	
	private void configureJDBCDatasource(ProductActionSupport support) throws ProductException {
	logEvent(this, "dbg", "Entering TPCRMUpdtPropCreateTestJDBC configureJDBCDatasource()");
	System.out.println("Entering TPCRMUpdtPropCreateTestJDBC configureJDBCDatasource()");
	fileSeaperator = resolveString("$J(FileSeparator)");
	String jaclPath = null;
	try 
		{
			jaclPath = resolveString("$J(jdbc_configjaclPath)");
			File f1 = new File(resolveString("$J(DB2JDBCDrvTargetPath)"));
			// The driver file must exist before wsadmin runs; without it the install stops with a
			// localized message.
			if(!f1.exists())
			{
				java.lang.System.setProperty("ExitErrorMessage",LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDB2NoJDBC"));
				System.out.println("DB2 JDBC driver not found.");
				logEvent( this , "err", "DB2 JDBC driver not found." );
				throw new ProductException(7);
			}
			support.getOperationState().getProgress().setPercentComplete(62); //HardCoded
			
			String jdbcPath ="";
			
			if(resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
			{
				// On Windows backslashes become forward slashes, so C:\d\db2jcc.jar is passed as
				// C:/d/db2jcc.jar.
				jdbcPath = resolveString("$J(DB2JDBCDrvTargetPath)").replace('\\','/');
				}
			else
			{
				jdbcPath = resolveString("$J(DB2JDBCDrvTargetPath)");
			}
			String command = "";
			String logCommand = "";
			if(resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
			{
				// Argument order is -f script, driver path, admin ID, password and instance name;
				// on Windows the tool, script, driver path and instance name are quoted.
				command = "\""+WsAdminPath+"\""+"  "+ "-f " + " "+"\""+jaclPath+"\""+ "  "+"\""+jdbcPath+"\""+ " "+resolveString("$J(TPCRMDB2AdminID)")+ " "+ resolveString("$J(TPCRMDB2AdminPasswd)")+" "+"\""+resolveString("$J(TPCRMDB2InstName)")+"\"";
				// Matches command except that the password is replaced by *****, so the log never
				// holds it.
				logCommand = "\""+WsAdminPath+"\""+"  "+ "-f " + " "+"\""+jaclPath+"\""+ "  "+"\""+jdbcPath+"\""+" "+resolveString("$J(TPCRMDB2AdminID)")+ " "+ "*****"+" "+"\""+resolveString("$J(TPCRMDB2InstName)")+"\"";
			}
			else
			{
				command = WsAdminPath+"  "+ "-f " + " "+jaclPath+ "  "+jdbcPath+ " "+ resolveString("$J(TPCRMDB2AdminID)")+ " "+ resolveString("$J(TPCRMDB2AdminPasswd)")+" "+resolveString("$J(TPCRMDB2InstName)");
				logCommand = WsAdminPath+"  "+ "-f " + " "+jaclPath+ "  "+jdbcPath+ " "+ resolveString("$J(TPCRMDB2AdminID)")+ " "+ "*****"+" "+resolveString("$J(TPCRMDB2InstName)");
			}
			logEvent(this, "dbg","configureJDBCDatasource command"+ logCommand );
			System.out.println("configureJDBCDatasource command"+ logCommand );
			support.getOperationState().getProgress().setPercentComplete(65); //HardCoded
			int rc = -1;
			rc = cmdExecute(command,logCommand);
			
			// Any nonzero code counts as failure, including the -1 that cmdExecute returns when an
			// exception occurred.
			if(rc != 0){
				logEvent(this, "err","In configureJDBCDatasource rc value" + rc);
				java.lang.System.setProperty("ExitErrorMessage",LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMUpdatefilesFailed"));
				System.out.println("In configureJDBCDatasource rc value" + rc);
				throw new ProductException(7);
			}
			logEvent(this, "dbg","In configureJDBCDatasource rc value" + rc);
			System.out.println("In configureJDBCDatasource rc value" + rc);
		}
		catch (ProductException pe) {
			throw pe;
		}
		catch (Exception e) {
			logEvent( this , "err", "Exception " + e);
			e.printStackTrace(); 
		}
		// Reached after success or after a logged exception, but not after a thrown
		// ProductException.
		support.getOperationState().getProgress().setPercentComplete(67); //HardCoded
	}
	
}
