/*
 * Checks during installation whether a named DB2 database already exists, and reports the result
 * through Java system properties. execute reads wizard variables and builds five command strings
 * for the reported OS. On Windows 2003 these are db2cmd calls. On the three Unix systems they are
 * shell scripts under scriptPath, built after confirming the admin group in /etc/group and adding
 * the install user to it. execute then stores the values as product bean properties and runs
 * catalog and then connect, each through executeCommand, which returns the exit code and leaves
 * the output in cmdOutput. If connect succeeds the user may choose to drop the database through
 * dropInstance, and failures set ExitErrorMessage and TPCRMDB2InstDetectErr rather than throwing.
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

/**
 * The fields carry state between execute, dropInstance and executeCommand, so execute must build
 * the command strings before the other two methods use them.
 */
public class TPCRMQueryDB2InstCheck extends WizardAction
{
	/**
	 * Holds the last localized message built; execute reuses it as the text of the drop prompt,
	 * and executeCommand overwrites it when a command fails.
	 */
	String message = new String();
	String dbName = new String();
	String installUID =new String();
	String db2cmd = new String();
	/**
	 * One-element argument array for StrAbortInstall; index 0 is replaced with a product name
	 * string before each use.
	 */
	String[] argArray = {" "};
	String exitErrMsg = new String();
	String OSName = new String();
	String cmd = new String();

	String scriptPath = new String();
	String DBuid = new String();
	String groupName = new String();
	/**
	 * These five commands stay empty until execute fills them for a supported OS; dropInstance
	 * runs cmdDrop exactly as it was left.
	 */
	String cmdCatalog = new String();
	String cmdConnect = new String();
	String cmdUncatalog = new String();
	String cmdConnectReset = new String();
	String cmdDrop = new String();

	/**
	 * Output of the most recent executeCommand call, with its lines joined without separators;
	 * execute searches it for "SQL0002N" after a failed catalog.
	 */
	String cmdOutput = new String();

	public void execute(WizardBeanEvent event)
	{
		System.out.println("Entering TPCRMQueryDB2InstCheck execute()");
		logEvent(this, "dbg", "Entering TPCRMQueryDB2InstCheck execute()");
		//get the properties for the bean from wizard
		System.setProperty("ExitErrorMessage", "");
		// ExitErrorMessage is cleared first, so a non-empty value afterwards comes from a failure
		// in this run.
		db2cmd = resolveString("$J(db2cmd)");
		dbName = resolveString("$J(TPCRMDB2InstName)");
		OSName = resolveString("$J(TPCRMOSName)");
		DBuid = resolveString("$J(TPCRMDB2AdminID)");
		groupName = resolveString("$J(TPCRMDB2ADMNS)");
		scriptPath = resolveString("$J(scriptPath)");
		installUID = resolveString("$J(TPCRMInstallUID)");

		// The database name is wrapped in an array so it can be passed as the argument of the
		// localized messages.
		String[] dbNames = {dbName};

		//check for the operating systems

		if ("Windows 2003".equals(OSName))
		{
			// Example: with dbName TPCDB this gives the quoted db2cmd value followed by " -c -w -i
			// db2 catalog db TPCDB".
			cmdCatalog = "\""+db2cmd+"\""+" -c -w -i db2 catalog db "+dbName;
			cmdConnect = "\""+db2cmd+"\""+" -c -w -i db2 connect to "+dbName;
			cmdUncatalog = "\""+db2cmd+"\""+" -c -w -i db2 uncatalog db "+dbName;
			cmdConnectReset = "\""+db2cmd+"\""+" -c -w -i db2 connect reset";
			cmdDrop = "\""+db2cmd+"\""+" -c -w -i db2 drop database "+dbName;
		}
		else if ("Red Hat Enterprise Linux".equals(OSName) || "SUSE LINUX Enterprise Server".equals(OSName) || "AIX".equals(OSName))
		{
			System.out.println("Checking whether '"+groupName+"' exist or not");
			logEvent(this, "dbg", "Checking whether '"+groupName+"' exist or not");
			// The colon is appended so that, for group db2grp, only an /etc/group line beginning
			// "db2grp:" matches, not one for a group such as db2grp2.
			boolean groupExists = groupExists(groupName+":");
			if(groupExists==false)
			{
				System.out.println("User group '"+groupName+"' does not exist");
				logEvent(this, "dbg", "User group '"+groupName+"' does not exist");
				argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
				exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
				System.setProperty("ExitErrorMessage", exitErrMsg);
				// A missing group aborts before any bean property is stored or any DB2 command
				// runs; TPCRMDB2InstDetectErr is not set on this path.
				return;

			}
			System.out.println("User group exist");
			logEvent(this, "dbg", "User group exist");
			String groupCommand = new String();
			int exitValue = -1;


			if ("AIX".equals(OSName))
			{
				// Each Unix variant adds the install user to the group with its own tool; only
				// these three OS names reach this block, so groupCommand is always filled.
				groupCommand = "chgrpmem -m + "+installUID+" "+groupName;
			}
			else if("Red Hat Enterprise Linux".equals(OSName))
			{
				groupCommand = "gpasswd -a "+installUID+" "+groupName;
			}
			else if ("SUSE LINUX Enterprise Server".equals(OSName))
			{
				groupCommand = "groupmod -A "+installUID+" "+groupName;
			}

			// A non-zero result, including -1 when the command could not be run, is only logged;
			// the DB2 checks still go ahead.
			exitValue = executeCommand(groupCommand);
			System.out.println("exit value while adding user is = "+exitValue);
			logEvent(this, "dbg","exit value while adding user is = "+exitValue);

			if(exitValue ==0)
			{
				System.out.println("User is added in group");
				logEvent(this, "dbg","User is added in group");
			}
			else
			{
				System.out.println("Error in adding user");
				logEvent(this, "dbg","Error in adding user");
			}

			// Example: DBuid db2inst1 and dbName TPCDB give "sh <scriptPath>/catalog.sh db2inst1
			// TPCDB"; connectreset.sh receives only the user id.
			cmdCatalog = "sh "+scriptPath+"/catalog.sh"+" "+DBuid+" "+dbName;
			cmdConnect = "sh "+scriptPath+"/connect.sh"+" "+DBuid+" "+dbName;
			cmdUncatalog = "sh "+scriptPath+"/uncatalog.sh"+" "+DBuid+" "+dbName;
			cmdConnectReset = "sh "+scriptPath+"/connectreset.sh"+" "+DBuid;
			cmdDrop = "sh "+scriptPath+"/dropinstance.sh"+" "+DBuid+" "+dbName;
		}
		else
		{
			//if the OS is not supported
			argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductNameVersion");
			message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
			System.setProperty("ExitErrorMessage", message);
			return;
		}

		try
		{
			//set the properties of the bean with user given one
			ProductService productService = (ProductService)this.getService("productService");
			// The resolved values are stored as product bean properties in /product.xml; a
			// ServiceException aborts before any DB2 command is run.
			String productXmlLocation = "/product.xml";
			productService.setProductBeanProperty(productXmlLocation, null, "db2cmd", db2cmd);
			productService.setProductBeanProperty(productXmlLocation, null, "dbName", dbName);
			productService.setProductBeanProperty(productXmlLocation, null, "OSName", OSName);
			productService.setProductBeanProperty(productXmlLocation, null, "DBuid", DBuid);
			productService.setProductBeanProperty(productXmlLocation, null, "scriptPath", scriptPath);
		}
		catch(ServiceException ex)
		{
			logEvent(this, "err", " Error setting bean property - db2cmd");
			System.out.println(" Error setting bean property - dbName");
			argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
			System.setProperty("ExitErrorMessage", exitErrMsg);
			System.setProperty("TPCRMDB2InstDetectErr","YES");
			return;
		}

		try
		{
			// Exit codes 0 and 4 both count as cataloged, and that flag later decides whether the
			// entry is uncataloged.
			int exitValue = executeCommand(cmdCatalog);
			System.out.println("exit value while catalog command = "+exitValue);
			logEvent(this, "dbg","exit value while catalog command = "+exitValue);

			if(exitValue == 0 || exitValue == 4){
				System.setProperty("TPCRMDBCataloged","YES");
			}
			else
			{
				// Any other exit code is fatal unless the output contains SQL0002N, in which case
				// it is only logged and the connect check still runs.
				if (cmdOutput.indexOf("SQL0002N") < 0)
				{
					message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstanceDetectFailed", dbNames);
					System.setProperty("ExitErrorMessage", message);
					System.setProperty("TPCRMDB2InstDetectErr","YES");
					return;
				}
				else
				{
					logEvent(this, "dbg", "Bind file name is not valid");
				}
			}
			// The connect exit code picks one of three outcomes: 4 means the database is absent, 0
			// means it exists, and anything else, including -1, is a detection error.
			exitValue = executeCommand(cmdConnect);
			System.out.println("exit value while connect command = "+exitValue);
			logEvent(this, "dbg","exit value while connect command = "+exitValue);
			if (exitValue == 4)
			{
				System.out.println("Dabtabase instance does not exist");
				logEvent(this, "dbg","Dabtabase instance does not exist");
				System.setProperty("TPCRMDB2InstExist","NO");
				// The cataloged flag is read back through the wizard resolver, so uncatalog runs
				// only when that flag reads YES.
				String var = resolveString("$J(TPCRMDBCataloged)");
				if("YES".equals(var)){
					exitValue = executeCommand(cmdUncatalog);
					System.out.println("exit value while uncatalog command = "+exitValue);
					logEvent(this, "dbg","exit value while uncatalog command = "+exitValue);
					if(exitValue == 0 || exitValue == 4){
						System.setProperty("TPCRMDBCataloged","NO");
					}
					else
					{
						logEvent(this, "dbg","Could not uncatalog db - exitValue "+exitValue);
					}
				}
			}
			else if (exitValue == 0)
			{
				System.out.println("Database instance exist");
				logEvent(this, "dbg","Database instance exist");
				System.setProperty("TPCRMDB2InstExist","YES");
				// The prompt appears only if connect reset returns 0 or 4; otherwise the database
				// stays marked as existing and no drop is offered.
				message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstanceExist", dbNames);
				exitValue = executeCommand(cmdConnectReset);
				System.out.println("exit value while connect reset command = "+exitValue);
				logEvent(this, "dbg","exit value while connect reset command = "+exitValue);
				if(exitValue == 0 || exitValue == 4){
					// Only YES starts the drop; NO or closing the dialog leaves TPCRMDB2InstExist
					// as YES.
					int result = JOptionPane.showConfirmDialog(null, message, LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductNameVersion"), JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION)
					{
						dropInstance();
					}
				}
				else
				{
					logEvent(this, "dbg","Could not reset connection to db ");
				}
			}
			else
			{
				System.setProperty("TPCRMDB2InstExist","NO");
				System.out.println("Errors occured while connecting to database "+dbName);
				logEvent(this, "dbg","Errors occured while connecting to database "+dbName );
				message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDB2InstanceDetectFailed", dbNames);
				System.setProperty("ExitErrorMessage", message);
				System.setProperty("TPCRMDB2InstDetectErr","YES");
			}
		}
		catch(Exception e)
		{
			// Any exception in the catalog and connect sequence marks detection as failed, and the
			// logged text names the connect command whichever step threw.
			System.out.println("Errors occured while running command 'db2 connect to "+dbName+"' "+ e);
			logEvent(this, "dbg","Errors occured while running command 'db2 connect to "+dbName+"' "+ e);
			message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDB2InstanceDetectFailed", dbNames);
			System.setProperty("ExitErrorMessage", message);
			System.setProperty("TPCRMDB2InstDetectErr","YES");
		}
		// TPCRMDB2InstDelete is set only by dropInstance, so when no drop happened it shows
		// whatever value it had before.
		System.out.println("TPCRMDB2InstExist = "+resolveString("$J(TPCRMDB2InstExist)"));
		logEvent(this, "dbg","TPCRMDB2InstExist = "+resolveString("$J(TPCRMDB2InstExist)"));
		System.out.println("TPCRMDB2InstDelete = "+resolveString("$J(TPCRMDB2InstDelete)"));
		logEvent(this, "dbg","TPCRMDB2InstDelete = "+resolveString("$J(TPCRMDB2InstDelete)"));
		System.out.println("Exiting TPCRMQueryDB2InstCheck execute()");
		logEvent(this, "dbg", "Exiting TPCRMQueryDB2InstCheck execute()");
	}

	public void build(WizardBuilderSupport support)
	{
	}

	/**
	 * Runs cmdDrop as execute built it, so execute must run first. Only exit code 0 counts as
	 * success here; unlike catalog and connect reset, code 4 is treated as a failure.
	 */
	public void dropInstance ()
	{
		System.out.println("Entering TPCRMQueryDB2InstCheck dropInstance()");
		logEvent(this, "dbg", "Entering TPCRMQueryDB2InstCheck dropInstance()");

		int exitValue = executeCommand(cmdDrop);
		System.out.println("exit value while drop command = "+exitValue);
		logEvent(this, "dbg","exit value while drop command = "+exitValue);


		if(exitValue ==0)
		{
			System.out.println("Instance dropped Successfully");
			logEvent(this, "dbg","Instance dropped Successfully");
			// After a successful drop the user is told, and the flags are set so later steps see
			// the database as deleted and no longer existing.
			message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDatabaseDropped",new String[] {dbName});
			JOptionPane.showMessageDialog(null, message);
			System.setProperty("TPCRMDB2InstDelete","YES");
			System.setProperty("TPCRMDB2InstExist","NO");

		}
		else
		{
			message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstanceDelFailed" );
			System.setProperty("ExitErrorMessage", message);
			System.setProperty("TPCRMDB2InstDetectErr","YES");
			System.out.println("Database instance can not be deleted");
			logEvent(this, "dbg","Database instance can not be deleted");
		}
		System.out.println("Exiting TPCRMQueryDB2InstCheck dropInstance()");
		logEvent(this, "dbg", "Exiting TPCRMQueryDB2InstCheck dropInstance()");
	}

	/**
	 * Reads /etc/group through cat and returns true on the first matching line. A line matches
	 * when lastIndexOf is 0, which holds when the name, as given or lower-cased, starts the line
	 * and does not occur again later in it. Any exception leaves the result false.
	 */
	public boolean groupExists (String groupName_Local)
	{
		boolean return_result = false;
		System.out.println("Entering TPCRMQueryDB2InstCheck groupExists()");
		logEvent(this, "dbg", "Entering TPCRMQueryDB2InstCheck groupExists()");

		try
		{
			String cmd_local = "cat /etc/group";
			Process proc=Runtime.getRuntime().exec(cmd_local);

			InputStream is = proc.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line = new String();

			while((line = br.readLine())!=null)
			{
				if (line.lastIndexOf(groupName_Local.toLowerCase()) == 0 || line.lastIndexOf(groupName_Local) == 0)
				{
					return_result = true;
					break;
				}
			}
			br.close();
		}
		catch (Exception e)
		{
			System.out.println("Exceptions in finding group "+e);
			logEvent(this, "dbg", "Exceptions in finding group "+e);
		}

		System.out.println("Exiting TPCRMQueryDB2InstCheck groupExists()");
		logEvent(this, "dbg", "Exiting TPCRMQueryDB2InstCheck groupExists()");
		return return_result;
	}

	public int executeCommand(String cmdToBeExecuted)
	{
		System.out.println("Entering TPCRMQueryDB2InstCheck executeCommand()");
		logEvent(this, "dbg", "Entering TPCRMQueryDB2InstCheck executeCommand()");
		// -1 is returned when starting or reading the process throws, so callers see a value
		// distinct from the 0 and 4 they accept.
		int exitValue = -1;
		String[] dbNames = {dbName};
		Process childProcess = null;
		System.out.println("Going to execute :" + cmdToBeExecuted);
		logEvent(this, "dbg", "Going to execute :" + cmdToBeExecuted);
		try
		{
			//run the command and collect its standard output
			childProcess = CmdRunner.start(cmdToBeExecuted);
			InputStream is = childProcess.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer outPutBuff = new StringBuffer();
			String line = new String();
			// Lines are appended without separators; for example, output lines "A" and "B" become
			// "AB" in cmdOutput.
			while((line = br.readLine())!=null){
				outPutBuff = outPutBuff.append(line);
			}
			br.close();
			System.out.println("output :"+outPutBuff);
			logEvent(this, "dbg", "output :"+outPutBuff);
			cmdOutput = outPutBuff.toString();
			// A fixed three-second pause comes after the output ends and before waitFor, so every
			// command takes at least three seconds.
			Thread.sleep(3000);
			exitValue = childProcess.waitFor();
		}
		catch(Exception e)
		{
			// Any failure here sets the detection error message and flag whatever command was
			// running, the logged text names the drop command regardless, and the caller still
			// receives -1.
			System.out.println("Errors occured while running command 'db2 drop database "+dbName+"' "+ e);
			logEvent(this, "dbg","Errors occured while running command 'db2 drop database "+dbName+"' "+ e);
			message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDB2InstanceDetectFailed", dbNames);
			System.setProperty("ExitErrorMessage", message);
			System.setProperty("TPCRMDB2InstDetectErr","YES");
		}
		System.out.println("return value =" + exitValue);
		logEvent(this, "dbg", "return value =" + exitValue);
		System.out.println("Exiting TPCRMQueryDB2InstCheck executeCommand()");
		logEvent(this, "dbg", "Exiting TPCRMQueryDB2InstCheck executeCommand()");
		return exitValue;
	}
}
