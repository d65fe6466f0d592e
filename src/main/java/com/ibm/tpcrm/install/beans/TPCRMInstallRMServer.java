/*
 * Installs, updates and removes server applications by building command lines for an admin
 * scripting tool and running them as child processes through CmdRunner. install resolves wizard
 * variables and saves the tool path, CLI ID and install location as product bean properties. It
 * then checks that the install script exists and runs it with the target path, users group, ID and
 * password; replace runs an update script from the CD root instead. uninstall reads WasAdminPath
 * back from product.xml, so it depends on install having saved it, and runs two uninstall
 * commands. Each command that carries a password is built twice: once with the real value to run
 * and once with "*****" to log.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMInstallRMServer extends ProductAction {

	String fileSeaperator = "";
	String emptyContent[] = {""};
	/**
	 * Single estimate returned for both install and replace.
	 */
	int estimatedTime = 1500;
	/**
	 * Product service, looked up in installRMServer and uninstall to write and read properties of
	 * /product.xml.
	 */
	ProductService ps=null;
	/**
	 * Filled by installRMServer from wizard variables; the ID and WasAdminPath are also written to
	 * product.xml, the password is not.
	 */
	String TPCRMCLIPasswd = "";
	String TPCRMCLIID = "";
	String WasAdminPath = "";

	public void build(ProductBuilderSupport s) {
		super.build(s);
		// Registers fileService as a service this action needs at run time.
		s.putRequiredService("fileService");
	}

	public RequiredBytesTable getRequiredBytesForReplace() throws ProductException {
		logEvent(this,"dbg","Entering TPCRMInstallRMServer getRequiredBytes()");
		System.out.println("Entering TPCRMInstallRMServer getRequiredBytes()");
		RequiredBytesTable table = new RequiredBytesTable();
		String target = getProductTree().getInstallLocation(this);
		// The table is still empty here, so this prints the bytes recorded before this action's
		// share is added.
		System.out.println("The required bytes for this feature is : "+table.getBytes(target));
		// 10 * 1024 * 1024 = 10,485,760 bytes (10 MB) reserved at the install location for a
		// replace.
		long requiredBytes = 10*1024*1024;
		table.addBytes(target, requiredBytes);
		logEvent(this,"dbg","Exiting TPCRMInstallRMServer getRequiredBytes()");
		System.out.println("Exiting TPCRMInstallRMServer getRequiredBytes()");
		return table;
	}


	/**
	 * This method returns the time required for the action to complete.
	 *
	 * The overall estimated install time for this bean.
	 */
	public int getEstimatedTimeToInstall() {
		return estimatedTime;
	}

	public int getEstimatedTimeToReplace() {
		logEvent(this,"dbg","Entering TPCRMInsatllRMServer getEstimatedTimeToReplace()");
		return estimatedTime;
	}

	public void install(ProductActionSupport support) throws ProductException {
		logEvent(this, "dbg", "Entering TPCRMInsatllRMServer install()");
		System.out.println("Entering TPCRMInsatllRMServer install()");
		fileSeaperator = resolveString("$J(FileSeparator)");
		String status = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMInstallRMServer");
		support.getOperationState().setStatusDetail(status);
		// installRMServer throws ProductException on a missing script or a non-zero return code,
		// so the 85% mark is set only after the command succeeded.
		installRMServer(support);
		support.getOperationState().getProgress().setPercentComplete(85);
		logEvent(this, "dbg", "Exiting TPCRMInsatllRMServer install()");
		System.out.println("Exiting TPCRMInsatllRMServer install()");
	}

	public void replace(ProductAction parent, ProductActionSupport support) throws ProductException {
		logEvent( this, "dbg", "Entering TPCRMInsatllRMServer replace()");
		String status = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMInstallRMServer");
		support.getOperationState().setStatusDetail(status);
		support.getOperationState().getProgress().setPercentComplete(30);
		// Throws on a missing update script or a failed command, leaving progress at the value
		// updateRMServer last set.
		updateRMServer(support);
		support.getOperationState().getProgress().setPercentComplete(60);
		logEvent(this, "dbg", "Exiting TPCRMInsatllRMServer replace()");
		System.out.println("Exiting TPCRMInsatllRMServer replace()");

	}

	public void uninstall(ProductActionSupport s) throws ProductException {
		String stopcsm = " ", logstopcsm = " ", stopguicsm = " ", logstopguicsm = " ";
		String stoptask1 = "", stoptask2 = "";
		try {
			// WasAdminPath was stored in product.xml by installRMServer, so the uninstall commands
			// use the same tool path the install ran.
			ps = (ProductService) getService("productService");
			/* Read property value from product.xml file */
			String property = (String) ps.getProductBeanProperty("/product.xml", null, "WasAdminPath"); //$NON-NLS-1$ //$NON-NLS-2$
			/* Add double quotes for Windows 2003 Enterprise */

			String tempwasadminpath = property;
			// tempwasadminpath feeds the commands that are run, wasadmin the copies that are only
			// logged.
			String wasadmin = property;
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {
				tempwasadminpath = "\"" +  property + "\"";
				wasadmin = "\"" +  property + "\"";
			}
			
			// With security off the commands take no credentials.
			stoptask1 = tempwasadminpath;
			stoptask2 = wasadmin;
			// Only the exact value "YES" adds credentials; the run copy carries the real
			// RMServerSecurityPassword, the log copy "*****".
			if (resolveString("$J(securityon)").equals("YES")) {
				stoptask1 = tempwasadminpath + " -username "+ resolveString("$J(RMServerSecurityId)")+ " -password "+ resolveString("$J(RMServerSecurityPassword)");
				stoptask2 = wasadmin + " -username "
						+ resolveString("$J(RMServerSecurityId)")
						+ " -password " + "*****";
			}
			// Example: with security off and tool path P, stopcsm is P -conntype NONE -c
			// "$AdminApp uninstall CSM".
			stopcsm = stoptask1 + " "+ "-conntype NONE -c \"$AdminApp uninstall CSM\"";
			logstopcsm = stoptask2 + " "
					+ "-conntype NONE -c \"$AdminApp uninstall CSM\"";
			stopguicsm = stoptask1 + " "+ "-conntype NONE -c \"$AdminApp uninstall CSMGUI\"";
			logstopguicsm = stoptask2 + " "
					+ "-conntype NONE -c \"$AdminApp uninstall CSMGUI\"";
			 
			// A non-zero rc is only logged as an error; the CSMGUI uninstall still runs and
			// uninstall itself never throws.
			int rc=executeWithPassReplace(stopcsm);
			if (rc==0){
				logEvent(this, "dbg", logstopcsm + " Successful");
				System.out.println(logstopcsm + " Successful");
			} else {
				logEvent(this, "err", logstopcsm + " unsuccessful");
			}
			s.getOperationState().getProgress().setPercentComplete(22);
			
			rc=executeWithPassReplace(stopguicsm);
			if(rc==0) {
				logEvent(this, "dbg", logstopguicsm + " Successful");
				System.out.println(logstopguicsm + " Successful");
			} else {
				logEvent(this, "err", logstopguicsm + " unsuccessful");
			}
			s.getOperationState().getProgress().setPercentComplete(25);
		} catch (ServiceException e) {
			logEvent(this, "err", "Exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Starts the command, reads its standard output line by line into the log with the password
	 * masked, then waits and returns the exit code. rc stays -1 if starting, reading or waiting
	 * throws.
	 */
	private int executeWithPassReplace(String command) {
		logEvent(this, "dbg", "Entering TPCRMInsatllRMServer executeWithPassReplace()");
		System.out.println("Entering TPCRMInsatllRMServer executeWithPassReplace()");
		Process p = null;
		int rc=-1;
		BufferedReader reader = null;
		try {
			p=CmdRunner.start(command);
			logEvent(this,"dbg","command executed");
			InputStream pin = p.getInputStream();
			reader = new BufferedReader(new InputStreamReader(pin));
			logEvent(this,"dbg","input stream collected for process");
			String line = "";
			int start = -1;
			// The password to mask comes from TPCRMDB2AdminPasswd, falling back to
			// RMServerSecurityPassword when that is empty.
			String passwTemp = resolveString("$J(TPCRMDB2AdminPasswd)");
			// An uninstall run has no admin password but the one its commands take.
			if (passwTemp.length() == 0)
				passwTemp = resolveString("$J(RMServerSecurityPassword)");
			while ((line = reader.readLine ()) != null) {
				// mask every occurrence of the password before the line is logged
				start = passwTemp.length() > 0 ? line.indexOf(passwTemp) : -1;
				// The length check above matters because indexOf of an empty string returns 0,
				// which would keep this loop from ending. Example: password "pw" and line "a pw b
				// pw" log "a ", "*****", " b ", "*****", then the empty remainder.
				while (-1 != start) {
					logEvent(this,"dbg",line.substring(0,start));
					logEvent(this,"dbg","*****");
					// Drops the text already logged and the matched password, so the next search
					// starts after it.
					line = line.substring(start+passwTemp.length(),line.length());
					start = line.indexOf(passwTemp);
				}
				// Logs the text after the last match, or the whole line when there was none.
				logEvent(this,"dbg",line);
			}
			// Output is read to its end before waitFor, so the child is not left blocked on a full
			// output pipe.
			reader.close();
			rc=p.waitFor();
			logEvent(this,"dbg","Value of rc found to be : "+ rc);

		} catch (Exception ex) {
			logEvent( this, "err", "Exception "+ ex);
			ex.printStackTrace();
		}
		logEvent(this, "dbg", "Exiting TPCRMInsatllRMServer executeWithPassReplace() with rc value "+rc);
		System.out.println("Exiting TPCRMInsatllRMServer executeWithPassReplace() with rc value "+rc);
		return rc;
	}


	/**
	 * Same start, read, wait cycle as executeWithPassReplace, but each output line is logged as is
	 * with an "output : " prefix. Returns the exit code, or -1 if any step throws.
	 */
	private int executeCmd(String cmdStr) {
		logEvent(this, "dbg", "Entering TPCRMInsatllRMServer cmdExecute()");
		System.out.println("Entering TPCRMInsatllRMServer cmdExecute()");
		Process proc = null;
		int rc=-1;
		BufferedReader reader = null;
		try {
			proc=CmdRunner.start(cmdStr);
			logEvent(this,"dbg","command executed");
			InputStream pin = proc.getInputStream();
			reader = new BufferedReader(new InputStreamReader(pin));
			logEvent(this,"dbg","input stream collected for process");
			String line = "";
			while ((line = reader.readLine ()) != null) {
				logEvent(this,"dbg","output : "+line);
			}
			reader.close();
			rc=proc.waitFor();
		} catch (Exception ex) {
			logEvent( this, "err", "Exception "+ ex);
			ex.printStackTrace();
		}
		logEvent(this, "dbg", "Exiting TPCRMInsatllRMServer cmdExecute() with rc value "+rc);
		System.out.println("Exiting TPCRMInsatllRMServer cmdExecute() with rc value "+rc);
		return rc;
	}

	/**
	 * Builds the install command from wizard variables and records the tool path, CLI ID and
	 * install location in product.xml. It checks that the script at RM_InstalljaclPath exists,
	 * then runs it; a missing script or a non-zero rc sets the ExitErrorMessage system property
	 * and throws ProductException(7).
	 */
	private void installRMServer(ProductActionSupport support) throws ProductException
	{
		logEvent(this, "dbg", "Entering TPCRMInsatllRMServer installRMServer()");
		System.out.println("Entering TPCRMInsatllRMServer installRMServer()");
		int rc = -1;
		try
		{
			logEvent(this, "dbg", "Installing RM Serever");
			System.out.println("Installing RM Serever");
			WasAdminPath=resolveString("$J(WasAdminPath)");
			String jaclPath = resolveString("$J(RM_InstalljaclPath)");
			String targetPath = resolveString("$J(InstallableAppsTargetPath)");
			
			/* Add forward slasehs for Windows 2003 Enterprise */
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
			{
				// Only the target path has its backslashes turned into slashes; jaclPath is used
				// as resolved.
				targetPath = resolveString("$J(InstallableAppsTargetPath)").replace('\\', '/');
			}
			
			String installRMServer="";
			String logInstallRMServer="";
			// Overwrites the value read from $J(WasAdminPath) above; the embedded command is what
			// is stored and run.
			WasAdminPath=resolveString("$J(EmbeddedWsadminCommand)");
			TPCRMCLIID=resolveString("$J(TPCRMCLIID)");
			TPCRMCLIPasswd=resolveString("$J(TPCRMCLIPasswd)");
			String Appgroup = resolveString("$J(TPCRMUsersGroup)");
			ps = (ProductService)getService("productService");
			// Stored here so uninstall can read the same tool path back from product.xml.
			ps.setProductBeanProperty("/product.xml",null,"WasAdminPath",WasAdminPath);
			ps.setProductBeanProperty("/product.xml",null,"TPCRMCLIID",TPCRMCLIID);
			String InstallPath = resolveString("$P(absoluteInstallLocation)");
			ps.setProductBeanProperty("/product.xml",null,"logFilePath",InstallPath);
			support.getOperationState().getProgress().setPercentComplete(77);

			File rminstall = new File(jaclPath);
			// Checked before building the command, so a missing script fails with a localized
			// message instead of an rc from the tool.
			if(rminstall.exists()==false){
				String productname = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
				System.setProperty("ExitErrorMessage",LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[]{productname, InstallPath}));
				logEvent( this, "err", "RM_Install.jacl Dose not Exists." );
				throw new ProductException(7);
			}
			support.getOperationState().getProgress().setPercentComplete(80);
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {
				// Argument order is -conntype NONE -f script, target path, users group, CLI ID,
				// password, each quoted on "Windows 2003". The log copy differs only in showing
				// "*****" for the password.
				installRMServer = "\"" + WasAdminPath + "\"" + " " + "-conntype NONE -f" + " " + "\"" + jaclPath + "\"" + " " + "\"" + targetPath + "\"" + " " + "\"" + Appgroup + "\"" + " " + "\"" + TPCRMCLIID + "\"" + " " + "\"" + TPCRMCLIPasswd + "\"";
				logInstallRMServer = "\"" + WasAdminPath + "\"" + " " + "-conntype NONE -f" + " " + "\"" + jaclPath + "\"" + " " + "\"" + targetPath + "\"" + " " + "\"" + Appgroup + "\"" + " " + "\"" + TPCRMCLIID + "\"" + " " + "\"" + "*****" + "\"";
			} else {
				// Example: tool T, script S, target D, group G, ID U and password X give T
				// -conntype NONE -f S D G U X.
				installRMServer = WasAdminPath + " " + "-conntype NONE -f" + " "
					+ jaclPath + " " + targetPath + " " + Appgroup
					+ " " + TPCRMCLIID + " " + TPCRMCLIPasswd;
				logInstallRMServer = WasAdminPath + " " + "-conntype NONE -f" + " "
					+ jaclPath + " " + targetPath + " " + Appgroup
					+ " " + TPCRMCLIID + " " + "*****";
			}
			logEvent( this, "dbg", "install RM Serever command "+ logInstallRMServer);
			System.out.println("install RM Serever command "+logInstallRMServer);
			// executeCmd returns -1 when the process cannot be started or read, which also counts
			// as a failure here.
			rc=executeCmd(installRMServer);
			if(rc!=0) {
				logEvent( this, "err", "install RM Serever command Failed rc value"+rc);
				String productname = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
				System.setProperty("ExitErrorMessage",LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[]{productname, InstallPath}));
				System.out.println("install RM Serever command Failed rc value"+rc);
				throw new ProductException(7);
			} else {
				logEvent( this, "dbg", "install RM Serever command rc value"+rc);
				System.out.println("install RM Serever command rc value"+rc);
			}
		} catch (ProductException pe) {
			// Rethrown so the failure reaches the caller; the generic catch below would otherwise
			// swallow it.
			throw pe;
		} catch (Exception ex) {
			// Any other exception is only logged, and install goes on to set 85% progress.
			logEvent( this, "err", "Exception "+ ex);
			ex.printStackTrace();
		}

		logEvent(this, "dbg", "Exiting TPCRMInsatllRMServer installRMServer()");
		System.out.println("Exiting TPCRMInsatllRMServer installRMServer()");
	}

	/**
	 * Runs Scripts/RM_Update.jacl under CdRootDir against TPCRM/CSM-Server on the same root.
	 * Unlike install, it passes no group or credentials and writes nothing to product.xml; a
	 * missing script or a non-zero rc fails the same way as in install.
	 */
	private void updateRMServer(ProductActionSupport support) throws ProductException
	{
		logEvent(this, "dbg", "Entering TPCRMupdateRMServer updateRMServer()");
		System.out.println("Entering TPCRMupdateRMServer updateRMServer()");
		int rc = -1;
		logEvent( this, "dbg", "updating RM Serever");
		System.out.println("updating RM Serever");
		String cdRootDir=resolveString("$J(CdRootDir)");
		logEvent(this,"dbg","cdDrive - "+cdRootDir);
		String jaclPath=cdRootDir+File.separator+"Scripts"+File.separator+"RM_Update.jacl";
		// Publishes the update script path as a system property.
		System.setProperty("RM_updatejaclPath",jaclPath);
		String targetPath = cdRootDir+File.separator+"TPCRM"+File.separator+"CSM-Server";

		/* Add forward slasehs for Windows 2003 Enterprise */
		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
			targetPath = targetPath.replace('\\', '/');

		String updateRMServer="";
		WasAdminPath=resolveString("$J(EmbeddedWsadminCommand)");
		String InstallPath = resolveString("$P(absoluteInstallLocation)");
		support.getOperationState().getProgress().setPercentComplete(90);
		File rmUpdateJacl = new File(jaclPath);
		if(rmUpdateJacl.exists()==false)
		{
			String productname = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			System.setProperty("ExitErrorMessage",LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[]{productname, InstallPath}));
			logEvent( this, "err", "RM_update.jacl Dose not Exists. : "+jaclPath);
			throw new ProductException(7);
		}
		support.getOperationState().getProgress().setPercentComplete(92);
		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {
			// Example: on any other OS, with root R, separator / and tool T, the command is T
			// -conntype NONE -f R/Scripts/RM_Update.jacl R/TPCRM/CSM-Server.
			updateRMServer = "\"" + WasAdminPath + "\"" + " " + "-conntype NONE -f" + " " + "\"" + jaclPath + "\"" + " " + "\"" + targetPath + "\"";
		} else {
			updateRMServer = WasAdminPath+ " " + "-conntype NONE -f" + " "+ jaclPath + " " + targetPath;
		}
		// The command holds no password, so it is logged exactly as run.
		logEvent( this, "dbg", "update RM Serever command "+ updateRMServer);
		System.out.println("update RM Serever command "+updateRMServer);
		rc=executeCmd(updateRMServer);
		if(rc!=0)
		{
			logEvent( this, "err", "udpate RM Serever command Failed rc value"+rc);
			String productname = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			System.setProperty("ExitErrorMessage",LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[]{productname, InstallPath}));
			System.out.println("update RM Serever command Failed rc value"+rc);
			throw new ProductException(7);
		}
		else
		{
			logEvent( this, "dbg", "update RM Serever command rc value"+rc);
			System.out.println("update RM Serever command rc value"+rc);
		}
		logEvent(this, "dbg", "Exiting TPCRMupdateRMServer updateRMServer()");
		System.out.println("Exiting TPCRMupdateRMServer updateRMServer()");

	}
}
