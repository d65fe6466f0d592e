/*
 * Enables security on the embedded application server, then stops and restarts server1 in the CSM
 * profile under its root; on uninstall it only stops it. install() resolves installer variables
 * and stores the root path, separator, OS name and security id as product bean properties. It
 * checks for the start script and runs securityon (Windows 2003) or enableSecurity.sh (other
 * systems), recording the result as securityon. Then it calls stopServer(), which rebuilds its
 * paths from those stored properties, and startServer(). exeWithPassReplacement() masks the admin
 * password in command output, while cmdExecute() logs output unchanged.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMStartRMServer extends ProductAction {
	/**
	 * Set in install() from the FileSeparator variable, then overwritten in stopServer() from the
	 * stored fileSeparator property.
	 */
	String fileSeparator = "";
	String[] emptyContent = { "" };
	/**
	 * Value returned by getEstimatedTimeToInstall().
	 */
	int estimatedTime = 900;
	String wasAdminCommand = "";
	String WASbin;
	String TPCRMProfilePath;
	String WASTarget;
	String wasservice;
	/**
	 * Assigned in install() and again in exeWithPassReplacement(); startServer() writes the
	 * inittab entry only while this is non-null.
	 */
	ProductService ps;
	/**
	 * The four INITTAB constants are joined in setProductProperties() as id, runlevels, action,
	 * then the command.
	 */
	private static final String INITTAB_ACTION_COMMAND = "once:";
	private static final String INITTAB_LINUX_RUNLEVEL = "345:";
	private static final String INITTAB_AIX_RUNLEVEL = "0123456789:";
	private static final String INITTAB_WAS_SERVER_ID = "wass:";
	private static final String LINUX_STARTUP_FILE = "LinuxStartupFile";
	private static final String WAS_SERVER_START_COMMAND = "WASStartCommand";

	public void install(ProductActionSupport productactionsupport) throws ProductException {
		logEvent(this, "dbg", "Entering TPCRMStartRMServer install()");
		System.out.println("Entering TPCRMStartRMServer install()");
		final String status = LocalizedStringResolver.resolve(
				"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
				"StrTPCRMStartRMServer");
		productactionsupport.getOperationState().setStatusDetail(status);
		logEvent(this, "dbg", "Starting RM Server");
		System.out.println("Starting RM Server");
		// Resolved before WASbin below, which joins root, separator and "bin", e.g. "/r" + "/" +
		// "bin" gives "/r/bin".
		fileSeparator = resolveString("$J(FileSeparator)");
		String wasTargetPath = resolveString("$J(EmbeddedWASTargetPath)");
		wasAdminCommand = resolveString("$J(EmbeddedWsadminCommand)");
		String scriptPath = resolveString("$J(scriptPath)");
		WASTarget = resolveString("$J(EmbeddedWASTargetPath)");
		WASbin = WASTarget + fileSeparator + "bin";
		TPCRMProfilePath = resolveString("$J(TPCRMProfilePath)");
		wasservice = resolveString("$J(WASServiceCommand)");
		try {
			ps = (ProductService) getService("productService");
			// stopServer() reads WASTargetPathProp, fileSeparator and TPCRMOSName back from these
			// properties. They must be stored before it runs. The password is not stored.
			ps.setProductBeanProperty("/product.xml", null, "WASTargetPathProp",
					wasTargetPath);
			ps.setProductBeanProperty("/product.xml", null, "fileSeparator",
					fileSeparator);
			// stopServer() resolves the id under this same name when it appends -username.
			ps.setProductBeanProperty("/product.xml", null,
					"RMServerSecurityId", resolveString("$J(TPCRMDB2AdminID)"));
			ps.setProductBeanProperty("/product.xml", null, "TPCRMOSName",
					resolveString("$J(TPCRMOSName)"));

			boolean startScriptExists;
			// The OS name is compared as an exact string; any other value, AIX and Linux names
			// included, takes the startServer.sh branch.
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
				startScriptExists = new File(wasTargetPath + fileSeparator + "profiles" + fileSeparator
						+ "CSM" + fileSeparator + "bin" + fileSeparator
						+ "startServer.bat ").exists();
			else
				startScriptExists = new File(wasTargetPath + fileSeparator + "profiles" + fileSeparator
						+ "CSM" + fileSeparator + "bin" + fileSeparator
						+ "startServer.sh").exists();
			// Sets ExitErrorMessage before throwing error 7, which install() passes on.
			if (!startScriptExists) {
				final String productName = LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"StrProductName");
				final String installLocation = resolveString("$P(absoluteInstallLocation)");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"MsgInstallFailed", new String[] { productName, installLocation }));
				logEvent(this, "err",
						"StartServer.bat Dose not Exists.");
				throw new ProductException(7);
			}
			// Progress is set to 87 before the security commands, which can run for a long time.
			productactionsupport.getOperationState().getProgress()
					.setPercentComplete(87);
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {

				// securityOnCmd and securityOnCmdMasked must stay identical except for the password,
				// which the masked copy replaces with ***** for logging.
				final String securityOnCmd = "\"" + wasAdminCommand + "\"" + " -c "
						+ "\"" + "securityon "
						+ resolveString("$J(TPCRMDB2AdminID)") + " "
						+ resolveString("$J(TPCRMDB2AdminPasswd)") + "\"";

				final String securityOnCmdMasked = "\"" + wasAdminCommand + "\"" + " -c "
						+ "\"" + "securityon "
						+ resolveString("$J(TPCRMDB2AdminID)") + " " + "*****"
						+ "\"";

				// The command runs through CmdRunner; a return code of 0 records securityon as
				// YES, and anything else, including -1 when the command could not run, records NO.
				// stopServer() appends credentials only when this property is YES.
				int rc = exeWithPassReplacement(securityOnCmd, securityOnCmdMasked);
				if (rc == 0) {
					logEvent(this, "dbg",
							"Security turned on rc value " + rc);
					System.out.println("Security turned on rc value " + rc);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "YES");
					if (resolveString("$J(TPCRMOSName)").equals(
							"Windows 2003")) {
						// Registers a service named CSM for server1 with automatic start and
						// passes the admin id and password as its stop arguments.
						final String addServiceCmd = "\"" + WASbin + fileSeparator
								+ wasservice + "\""
								+ " -add "
								+ "CSM"
								+ " -serverName server1 -profilepath "
								+ "\""
								+ TPCRMProfilePath
								+ "\""
								+ " -startType automatic -stopArgs "
								+ "\""
								+ "-username "
								+ resolveString("$J(TPCRMDB2AdminID)")
								+ " -password "
								+ resolveString("$J(TPCRMDB2AdminPasswd)");
						final String addServiceCmdMasked = "\"" + WASbin + fileSeparator
								+ wasservice + "\""
								+ " -add "
								+ "CSM"
								+ " -serverName server1 -profilepath "
								+ "\""
								+ TPCRMProfilePath
								+ "\""
								+ " -startType automatic -stopArgs "
								+ "\""
								+ "-username "
								+ resolveString("$J(TPCRMDB2AdminID)")
								+ " -password " + "*****";
						// A failure here is only logged; install() goes on to stop and start the
						// server either way.
						int serviceRc = exeWithPassReplacement(addServiceCmd, addServiceCmdMasked);
						if (serviceRc == 0) {
							logEvent(this, "dbg",	"Added stopArgs to wasservice . rc =  " + serviceRc);
							System.out.println("Added stopArgs to wasservice . rc =  " + serviceRc);
						} else {
							logEvent(this, "dbg",	"Failed Add stopArgs to wasservice . rc =  " + serviceRc);
							System.out.println("Failed to Add stopArgs to wasservice . rc =  " + serviceRc);
						}

					}
				} else {
					logEvent(this, "dbg",
							"Failed to turn on Security rc value " + rc);
					System.out.println("Failed to turn on Security rc value "
							+ rc);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "NO");
				}
			} else {
				// enableSecurity.sh receives the wsadmin command, the admin id and the password as
				// positional arguments.
				final String enableSecurityCmd = "sh  " + scriptPath + fileSeparator
						+ "enableSecurity.sh" + " " + wasAdminCommand + " "	+ resolveString("$J(TPCRMDB2AdminID)") + " " + resolveString("$J(TPCRMDB2AdminPasswd)");
				
				final String enableSecurityCmdMasked = "sh  " + scriptPath + fileSeparator
						+ "enableSecurity.sh" + " " + wasAdminCommand + " " + resolveString("$J(TPCRMDB2AdminID)") + " " + "*****";
				
				int rc = exeWithPassReplacement(enableSecurityCmd, enableSecurityCmdMasked);
				if (rc == 0) {
					logEvent(this, "dbg",
							"Security turned on rc value " + rc);
					System.out.println("Security turned on rc value " + rc);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "YES");
				} else {
					logEvent(this, "dbg",
							"Failed to turn on Security rc value " + rc);
					System.out.println("Failed to turn on Security rc value "
							+ rc);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "NO");
				}
			}
			// stopServer() catches its own exceptions, including its missing-script
			// ProductException, so control always reaches the start step below.
			stopServer(productactionsupport);
			productactionsupport.getOperationState().getProgress()
					.setPercentComplete(90);
			// startServer() throws when the start command returns nonzero. install() passes that
			// exception on.
			startServer(wasTargetPath);
		} catch (ProductException pe) {
			// Rethrown so error 7 from the script check or startServer() reaches the installer.
			// Any other exception is logged below, and install() still reports 95 percent and
			// returns normally.
			throw pe;
		} catch (Exception exception) {
			logEvent(this, "err", "Exception " + exception);
			exception.printStackTrace();
		}
		productactionsupport.getOperationState().getProgress()
				.setPercentComplete(95);
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer install()");
		System.out.println("Exiting TPCRMStartRMServer install()");
	}

	/**
	 * Starts server1 from profiles/CSM/bin under the WAS root. On a return code other than 0,
	 * including -1 when the command cannot run, it sets ExitErrorMessage and throws error 7.
	 */
	private void startServer(String wasRoot) throws ServiceException, ProductException {
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer startServer()");
		System.out.println("Exiting TPCRMStartRMServer startServer()");
		// Stays -1 only if cmdExecute() is never reached; cmdExecute() itself returns -1 when the
		// command throws.
		int rc = -1;
		String startCmd;
		// Resolved again here rather than taken from the field, so replace() gets the separator
		// without install() having run.
		final String separator = resolveString("$J(FileSeparator)");

		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {

			// For wasRoot "C:\W" this gives "C:\W\profiles\CSM\bin\startServer.bat " in quotes,
			// followed by " server1".
			startCmd = "\"" + wasRoot + separator + "profiles" + separator + "CSM" + separator + "bin" + separator
					+ "startServer.bat " + "\"" + " server1";
		} else {
			startCmd = wasRoot + separator + "profiles" + separator + "CSM" + separator + "bin" + separator
					+ "startServer.sh" + " " + " server1";
			// Only non-Windows systems record a boot-time inittab entry, and only when the product
			// service was obtained.
			if (null != ps)
				setProductProperties(startCmd);
		}

		logEvent(this, "dbg", "Starting RM Server command " + startCmd);
		System.out.println("Starting RM Server command " + startCmd);
		// The same string is passed as the logged form because the start command holds no
		// password.
		rc = cmdExecute(startCmd, startCmd);
		if (rc == 0) {
			logEvent(this, "dbg",
					"Starting RM Server command rc value " + rc);
			System.out.println("Starting RM Server command rc value " + rc);
			return;
		} else {
			logEvent(this, "dbg",
					"Starting RM Server command Faild rc value " + rc);
			System.out.println("Starting RM Server command Faild rc value " + rc);
		}
		
		// Reached only for a nonzero return code; the message combines the product name with the
		// absolute install location.
		String productName = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
		final String installLocation = resolveString("$P(absoluteInstallLocation)");
		System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[] { productName, installLocation}));
		System.out.println("install RM Serever command Failed rc value" + rc);
		throw new ProductException(7);
	}

	// Stores an inittab entry (id:runlevels:action:command) that starts the server at boot
	private void setProductProperties(String startCmd) throws ServiceException {
		// For startCmd "/r/profiles/CSM/bin/startServer.sh  server1" on AIX this builds
		// "wass:0123456789:once:/r/profiles/CSM/bin/startServer.sh  server1". Every OS name other
		// than "AIX" gets runlevels 345.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(INITTAB_WAS_SERVER_ID);
		if (resolveString("$J(TPCRMOSName)").equals("AIX")) {
			strBuf.append(INITTAB_AIX_RUNLEVEL);
		} else {
			strBuf.append(INITTAB_LINUX_RUNLEVEL);
		}
		strBuf.append(INITTAB_ACTION_COMMAND);
		strBuf.append(startCmd);

		ps.setProductBeanProperty("/product.xml", null,
				WAS_SERVER_START_COMMAND, strBuf.toString());
		// The target file for that entry is stored as a separate property next to the entry
		// itself.
		ps.setProductBeanProperty("/product.xml", null, LINUX_STARTUP_FILE,
				"/etc/inittab");
	}

	/**
	 * Stops the server only, using the properties install() stored in product.xml. Errors inside
	 * stopServer() are logged there, so uninstall() reaches the final progress update.
	 */
	public void uninstall(ProductActionSupport productactionsupport) throws ProductException {
		logEvent(this, "dbg", "Entering TPCRMStartRMServer uninstall()");
		System.out.println("Entering TPCRMStartRMServer uninstall()");
		final String status = LocalizedStringResolver.resolve(
				"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
				"StrTPCRMStopRMServer");

		productactionsupport.getOperationState().setStatusDetail(status);
		// Progress moves from 7 to 15 around the stop.
		productactionsupport.getOperationState().getProgress()
				.setPercentComplete(7);
		stopServer(productactionsupport);
		productactionsupport.getOperationState().getProgress()
				.setPercentComplete(15);
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer uninstall()");
		System.out.println("Exiting TPCRMStartRMServer uninstall()");
	}

	/**
	 * Starts the server without stopping it first and without touching security settings.
	 */
	public void replace(ProductAction productaction, ProductActionSupport productactionsupport) throws ProductException {
		logEvent(this, "dbg", "Entering method replace()");
		try {
			productactionsupport.getOperationState().getProgress().setPercentComplete(55);
			String status = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
					"StrTPCRMStartRMServer");
			productactionsupport.getOperationState().setStatusDetail(status);
			String separator = resolveString("$J(FileSeparator)");
			// The root here comes from the install location plus "WAS", e.g. "/opt/p" gives
			// "/opt/p/WAS", not from EmbeddedWASTargetPath as in install().
			String wasRoot = resolveString("$P(absoluteInstallLocation)") + separator + "WAS";

			productactionsupport.getOperationState().getProgress().setPercentComplete(60);
			startServer(wasRoot);
			productactionsupport.getOperationState().getProgress().setPercentComplete(92);
			logEvent(this, "dbg", "Server started successfully.");
			productactionsupport.getOperationState().getProgress().setPercentComplete(100);
		} catch (ServiceException serviceexception) {
			logEvent(this, "err", serviceexception.getMessage());
			logEvent(this, "err", serviceexception);
		}
		logEvent(this, "err", "Exiting method replace()");
	}

	public void build(final ProductBuilderSupport b) {
		super.build(b);
		// productService is fetched by name in install(), stopServer() and
		// exeWithPassReplacement().
		b.putRequiredService("fileService");
		b.putRequiredService("productService");
	}

	public int getEstimatedTimeToInstall() {
		return estimatedTime;
	}
	
	// Runs cmdStr, logging only cmdStrMasked and masking the password in the command output
	private int exeWithPassReplacement(String cmdStr, String cmdStrMasked) {
		logEvent(this, "dbg","Entering TPCRMStartRMServer cmdExecute()");
		// Used only to find and mask occurrences in the output lines; the command itself is
		// already built.
		String password = resolveString("$J(TPCRMDB2AdminPasswd)");
		logEvent(this, "dbg","Going to execute " + cmdStrMasked);
		int rc = -1;
		Process process = null;
		String pattern = "*****";
		try{
			// Reassigns the shared ps field as a side effect.
			ps = (ProductService) getService("productService");
			// An uninstall run has no admin password but the one its stop command takes.
			if (password.length() == 0)
				password = resolveString("$J(RMServerSecurityPassword)");
		}catch(Exception e){
			logEvent(this, "err","Exception " + e);
			e.printStackTrace(); 
		}
		
		try {
			process = CmdRunner.start(cmdStr);
			InputStream inputStream = process.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			
			String tempStr = "";
			while ((tempStr = in.readLine()) != null) {
				// With password "pw1", the line "a pw1 b pw1" is logged as "a ", "*****", " b ",
				// "*****" and an empty entry. Each occurrence splits the line into separate log
				// entries. A null or empty password skips masking.
				int start = (password == null || password.length() == 0) ? -1 : tempStr.indexOf(password);
				
				while(-1 != start){
					logEvent(this, "dbg",tempStr.substring(0, start));
					logEvent(this, "dbg",pattern);
					tempStr = tempStr.substring(start + password.length(), tempStr.length() );
					start = tempStr.indexOf(password);
				}
				logEvent(this, "dbg",tempStr);
			}
			in.close();

			// waitFor() runs after standard output has been read to its end; an exception anywhere
			// leaves rc at -1.
			rc = process.waitFor();
		} catch (Exception e) {
			logEvent(this, "err","Exception " + e);
			e.printStackTrace();
		} finally {
			logEvent(this, "err","return code = " + rc);			
		}
		
		logEvent(this, "dbg","Exiting  TPCRMStartRMServer cmdExecute() with rc bvalue " + rc);
		return rc;
	}
	
	/**
	 * Runs cmdStr but logs cmdStrMasked. Output lines are logged unmasked, so this method suits only
	 * commands without secrets.
	 */
	private int cmdExecute(String cmdStr, String cmdStrMasked) {
		logEvent(this, "dbg","Entering TPCRMStartRMServer cmdExecute()");
		int rc = -1;
		Process process = null;
		
		try {
			logEvent(this, "dbg","Going to execute " + cmdStrMasked);
			process = CmdRunner.start(cmdStr);
			InputStream inputStream = process.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String tempStr = "";
			while ((tempStr = in.readLine()) != null) {
				logEvent(this, "dbg",tempStr);
			}
			in.close();
			
			// Same order as exeWithPassReplacement(): output is drained before waiting, and an
			// exception keeps rc at -1.
			rc = process.waitFor();
		} catch (Exception e) {
			logEvent(this, "err","Exception " + e);
			e.printStackTrace();
		} finally {
			logEvent(this, "err","return code = " + rc);			
		}
		
		logEvent(this, "dbg","Exiting  TPCRMStartRMServer cmdExecute() with rc bvalue " + rc);
		return rc;
	}

	
	private void stopServer(ProductActionSupport productactionsupport) {
		try {
			logEvent(this, "dbg", "Stopping RM Server");
			System.out.println("Stopping RM Server");
			String stopCmd;
			String stopCmdMasked;
			// These values come from product.xml, so they must have been written by an earlier
			// install() before this runs, including during uninstall().
			ProductService productservice = (ProductService) getService("productService");
			String wasRoot = (String) productservice.getProductBeanProperty(
					"/product.xml", null, "WASTargetPathProp");
			fileSeparator = (String) productservice.getProductBeanProperty(
					"/product.xml", null, "fileSeparator");
			String osName = (String) productservice.getProductBeanProperty(
					"/product.xml", null, "TPCRMOSName");
			// Publishes the OS name as a system property. A null OS name fails on the next line and is
			// caught below.
			System.setProperty("TPCRMOSName", osName);
			boolean stopScriptExists = false;
			if (osName.equals("Windows 2003"))
				stopScriptExists = new File(wasRoot + fileSeparator + "profiles" + fileSeparator + "CSM" + fileSeparator + "bin"
						+ fileSeparator + "stopServer.bat").exists();
			else
				stopScriptExists = new File(wasRoot + fileSeparator + "profiles" + fileSeparator + "CSM" + fileSeparator + "bin"
						+ fileSeparator + "stopServer.sh").exists();
			// The ProductException thrown below is caught by this method's own catch, so it is
			// logged and stopServer() returns normally.
			if (!stopScriptExists) {
				final String productName = LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"StrProductName");
				final String installLocation = resolveString("$P(absoluteInstallLocation)");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"MsgInstallFailed", new String[] { productName, installLocation }));
				logEvent(this, "err", "StopServer.bat Dose not Exists.");
				throw new ProductException(7);
			}

			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {

				stopCmd = "\"" + wasRoot + fileSeparator + "profiles" + fileSeparator + "CSM" + fileSeparator + "bin"
						+ fileSeparator + "stopServer.bat" + "\"" + " server1";
				stopCmdMasked = "\"" + wasRoot + fileSeparator + "profiles" + fileSeparator + "CSM" + fileSeparator + "bin"
						+ fileSeparator + "stopServer.bat" + "\"" + " server1";

			} else {
				// Two spaces separate the script and server1 here, matching the start command
				// built in startServer().
				stopCmd = wasRoot + fileSeparator + "profiles" + fileSeparator + "CSM" + fileSeparator + "bin" + fileSeparator
						+ "stopServer.sh" + " " + " server1";
				stopCmdMasked = wasRoot + fileSeparator + "profiles" + fileSeparator + "CSM" + fileSeparator + "bin" + fileSeparator
						+ "stopServer.sh" + " " + " server1";

			}
			// Credentials are appended only when security was recorded as on. stopCmdMasked receives
			// ***** in place of the password so it can be logged.
			if (resolveString("$J(securityon)").equals("YES")) {
				stopCmd = stopCmd + " -username "
						+ resolveString("$J(RMServerSecurityId)")
						+ " -password "
						+ resolveString("$J(RMServerSecurityPassword)");
				stopCmdMasked = stopCmdMasked + " -username "
						+ resolveString("$J(RMServerSecurityId)")
						+ " -password " + "*****";

			}

			logEvent(this, "dbg", "Stopping RM Server command :" + stopCmdMasked);
			System.out.println("Stopping RM Server command :" + stopCmdMasked);
			
			// When the admin password variable is empty, as on uninstall, exeWithPassReplacement()
			// masks RMServerSecurityPassword instead.
			int rc = exeWithPassReplacement(stopCmd, stopCmdMasked);
			// A nonzero return code is only logged; callers continue regardless.
			if (rc == 0) {
				logEvent(this, "dbg",
						"Stopping RM Server command rc value:" + rc);
				System.out.println("Stopping RM Server command rc value:" + rc);

			} else {
				logEvent(this, "dbg",
						"Stopping RM Server command faild rc value :" + rc);
				System.out
						.println("Stopping RM Server command faild rc value :"
								+ rc);
			}

		} catch (Exception exception) {
			logEvent(this, "err", "Exception " + exception);
			exception.printStackTrace();
		}
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer stopServer()");
		System.out.println("Exiting TPCRMStartRMServer stopServer()");
	}
}
