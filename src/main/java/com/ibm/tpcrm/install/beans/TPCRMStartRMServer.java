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

/**
 * Installer action that turns on server security, stops server1 of the CSM profile under the
 * embedded WAS root, and starts it again. It stores its settings as product bean properties so
 * that later stop and uninstall steps can read them back.
 */
public class TPCRMStartRMServer extends ProductAction {
	String fileSeparator = "";
	String[] garbageArrr = { "" };
	int estimatedTime = 900;
	String wasAdminCommand = "";
	String WASbin;
	String TPCRMProfilePath;
	String WASTarget;
	String wasservice;
	ProductService ps;
	private static final String INITTAB_ACTION_COMMAND = "once:";
	private static final String INITTAB_LINUX_RUNLEVEL = "345:";
	private static final String INITTAB_AIX_RUNLEVEL = "0123456789:";
	private static final String INITTAB_WAS_SERVER_ID = "wass:";
	private static final String LINUX_STARTUP_FILE = "LinuxStartupFile";
	private static final String WAS_SERVER_START_COMMAND = "WASStartCommand";

	public void install(ProductActionSupport productactionsupport) throws ProductException {
		logEvent(this, "dbg", "Entering TPCRMStartRMServer install()");
		System.out.println("Entering TPCRMStartRMServer install()");
		final String s = LocalizedStringResolver.resolve(
				"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
				"StrTPCRMStartRMServer");
		productactionsupport.getOperationState().setStatusDetail(s);
		logEvent(this, "dbg", "Starting RM Server");
		System.out.println("Starting RM Server");
		String s2 = new String();
		String s3 = new String();
		fileSeparator = resolveString("$J(FileSeparator)");
		s2 = resolveString("$J(EmbeddedWASTargetPath)");
		wasAdminCommand = resolveString("$J(EmbeddedWsadminCommand)");
		s3 = resolveString("$J(scriptPath)");
		WASTarget = resolveString("$J(EmbeddedWASTargetPath)");
		WASbin = WASTarget + fileSeparator + "bin";
		TPCRMProfilePath = resolveString("$J(TPCRMProfilePath)");
		wasservice = resolveString("$J(WASServiceCommand)");
		try {
			ps = (ProductService) getService("productService");
			// stopServer() reads WASTargetPathProp, fileSeparator and TPCRMOSName back from these
			// properties. They must be stored before it runs. The password is not stored.
			ps.setProductBeanProperty("/product.xml", null, "WASTargetPathProp",
					s2);
			ps.setProductBeanProperty("/product.xml", null, "fileSeparator",
					fileSeparator);
			ps.setProductBeanProperty("/product.xml", null,
					"RMServerSecurityId", resolveString("$J(TPCRMDB2AdminID)"));
			ps.setProductBeanProperty("/product.xml", null, "TPCRMOSName",
					resolveString("$J(TPCRMOSName)"));

			boolean flag3;
			// Only the exact OS name "Windows 2003" takes the .bat path. Every other value, AIX
			// and Linux included, uses the .sh scripts.
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
				flag3 = new File(s2 + fileSeparator + "profiles" + fileSeparator
						+ "CSM" + fileSeparator + "bin" + fileSeparator
						+ "startServer.bat ").exists();
			else
				flag3 = new File(s2 + fileSeparator + "profiles" + fileSeparator
						+ "CSM" + fileSeparator + "bin" + fileSeparator
						+ "startServer.sh").exists();
			// Sets ExitErrorMessage before throwing error 7, which install() passes on.
			if (!flag3) {
				final String s4 = LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"StrProductName");
				final String s5 = resolveString("$P(absoluteInstallLocation)");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"MsgInstallFailed", new String[] { s4, s5 }));
				logEvent(this, "err",
						"StartServer.bat Dose not Exists.");
				throw new ProductException(7);
			}
			productactionsupport.getOperationState().getProgress()
					.setPercentComplete(87);
			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {

				// s6 and s6Masked must stay identical except for the password, which the masked
				// copy replaces with ***** for logging.
				final String s6 = "\"" + wasAdminCommand + "\"" + " -c "
						+ "\"" + "securityon "
						+ resolveString("$J(TPCRMDB2AdminID)") + " "
						+ resolveString("$J(TPCRMDB2AdminPasswd)") + "\"";

				final String s6Masked = "\"" + wasAdminCommand + "\"" + " -c "
						+ "\"" + "securityon "
						+ resolveString("$J(TPCRMDB2AdminID)") + " " + "*****"
						+ "\"";

				// The securityon property records the outcome. stopServer() adds credentials only
				// when $J(securityon) resolves to YES.
				int i = exeWithPassReplacement(s6, s6Masked);
				if (i == 0) {
					logEvent(this, "dbg",
							"Security turned on rc value " + i);
					System.out.println("Security turned on rc value " + i);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "YES");
					if (resolveString("$J(TPCRMOSName)").equals(
							"Windows 2003")) {
						// Registers CSM as an automatic service whose stop arguments carry the
						// admin credentials. A failure here is only logged and does not change
						// securityon.
						final String s9 = "\"" + WASbin + fileSeparator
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
						final String s9Masked = "\"" + WASbin + fileSeparator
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
						int l = exeWithPassReplacement(s9, s9Masked);
						if (l == 0) {
							logEvent(this, "dbg",	"Added stopArgs to wasservice . rc =  " + l);
							System.out.println("Added stopArgs to wasservice . rc =  " + l);
						} else {
							logEvent(this, "dbg",	"Failed Add stopArgs to wasservice . rc =  " + l);
							System.out.println("Failed to Add stopArgs to wasservice . rc =  " + l);
						}

					}
				} else {
					logEvent(this, "dbg",
							"Failed to turn on Security rc value " + i);
					System.out.println("Failed to turn on Security rc value "
							+ i);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "NO");
				}
			} else {
				// Runs enableSecurity.sh from scriptPath, passing the wsadmin command, admin ID
				// and password as positional arguments.
				final String s8 = "sh  " + s3 + fileSeparator
						+ "enableSecurity.sh" + " " + wasAdminCommand + " "	+ resolveString("$J(TPCRMDB2AdminID)") + " " + resolveString("$J(TPCRMDB2AdminPasswd)");
				
				final String s8Masked = "sh  " + s3 + fileSeparator
						+ "enableSecurity.sh" + " " + wasAdminCommand + " " + resolveString("$J(TPCRMDB2AdminID)") + " " + "*****";
				
				int j = exeWithPassReplacement(s8, s8Masked);
				if (j == 0) {
					logEvent(this, "dbg",
							"Security turned on rc value " + j);
					System.out.println("Security turned on rc value " + j);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "YES");
				} else {
					logEvent(this, "dbg",
							"Failed to turn on Security rc value " + j);
					System.out.println("Failed to turn on Security rc value "
							+ j);
					ps.setProductBeanProperty("/product.xml", null, "securityon", "NO");
				}
			}
			// The stop must run after the bean properties above are stored, because stopServer()
			// builds its path from them.
			stopServer(productactionsupport);
			productactionsupport.getOperationState().getProgress()
					.setPercentComplete(90);
			// startServer() throws when the start command returns nonzero. install() passes that
			// exception on.
			startServer(s2);
		} catch (ProductException pe) {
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
	 * Starts server1 from profiles/CSM/bin under the WAS root s. On a return code other than 0,
	 * including -1 when the command cannot run, it sets ExitErrorMessage and throws error 7.
	 */
	private void startServer(String s) throws ServiceException, ProductException {
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer startServer()");
		System.out.println("Exiting TPCRMStartRMServer startServer()");
		int i = -1;
		String s3 = new String();
		final String s2 = resolveString("$J(FileSeparator)");

		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {

			s3 = "\"" + s + s2 + "profiles" + s2 + "CSM" + s2 + "bin" + s2
					+ "startServer.bat " + "\"" + " server1";
		} else {
			s3 = s + s2 + "profiles" + s2 + "CSM" + s2 + "bin" + s2
					+ "startServer.sh" + " " + " server1";
			// ps is set only once install() or exeWithPassReplacement() has looked up the service.
			// Without that, for example when replace() calls this first, no startup entry is
			// recorded.
			if (null != ps)
				setProductProperties(s3);
		}

		logEvent(this, "dbg", "Starting RM Server command " + s3);
		System.out.println("Starting RM Server command " + s3);
		// cmdExecute() logs the command unmasked, which is acceptable here because the start
		// command carries no password.
		i = cmdExecute(s3, s3);
		if (i == 0) {
			logEvent(this, "dbg",
					"Starting RM Server command rc value " + i);
			System.out.println("Starting RM Server command rc value " + i);
			return;
		} else {
			logEvent(this, "dbg",
					"Starting RM Server command Faild rc value " + i);
			System.out.println("Starting RM Server command Faild rc value " + i);
		}
		
		String s5 = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
		final String s6 = resolveString("$P(absoluteInstallLocation)");
		System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[] { s5, s6}));
		System.out.println("install RM Serever command Failed rc value" + i);
		throw new ProductException(7);
	}

	// Stores an inittab entry (id:runlevels:action:command) that starts the server at boot
	private void setProductProperties(String s3) throws ServiceException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(INITTAB_WAS_SERVER_ID);
		if (resolveString("$J(TPCRMOSName)").equals("AIX")) {
			strBuf.append(INITTAB_AIX_RUNLEVEL);
		} else {
			strBuf.append(INITTAB_LINUX_RUNLEVEL);
		}
		strBuf.append(INITTAB_ACTION_COMMAND);
		strBuf.append(s3);

		ps.setProductBeanProperty("/product.xml", null,
				WAS_SERVER_START_COMMAND, strBuf.toString());
		ps.setProductBeanProperty("/product.xml", null, LINUX_STARTUP_FILE,
				"/etc/inittab");
	}

	/**
	 * Only stops the server, using the bean properties stored at install time.
	 */
	public void uninstall(ProductActionSupport productactionsupport) throws ProductException {
		logEvent(this, "dbg", "Entering TPCRMStartRMServer uninstall()");
		System.out.println("Entering TPCRMStartRMServer uninstall()");
		final String s = LocalizedStringResolver.resolve(
				"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
				"StrTPCRMStopRMServer");

		productactionsupport.getOperationState().setStatusDetail(s);
		productactionsupport.getOperationState().getProgress()
				.setPercentComplete(7);
		stopServer(productactionsupport);
		productactionsupport.getOperationState().getProgress()
				.setPercentComplete(15);
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer uninstall()");
		System.out.println("Exiting TPCRMStartRMServer uninstall()");
	}

	/**
	 * Takes the WAS root as the install location plus "WAS", not EmbeddedWASTargetPath. Only
	 * ServiceException is caught, so a failed start propagates as ProductException.
	 */
	public void replace(ProductAction productaction, ProductActionSupport productactionsupport) throws ProductException {
		logEvent(this, "dbg", "Entering method replace()");
		try {
			productactionsupport.getOperationState().getProgress().setPercentComplete(55);
			String s = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
					"StrTPCRMStartRMServer");
			productactionsupport.getOperationState().setStatusDetail(s);
			String s2 = resolveString("$J(FileSeparator)");
			String s3 = resolveString("$P(absoluteInstallLocation)") + s2 + "WAS";

			productactionsupport.getOperationState().getProgress().setPercentComplete(60);
			startServer(s3);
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
		b.putRequiredService("fileService");
		b.putRequiredService("productService");
	}

	public int getEstimatedTimeToInstall() {
		return estimatedTime;
	}
	
	// Runs cmdStr, logging only cmdStrMasked and masking the password in the command output
	private int exeWithPassReplacement(String cmdStr, String cmdStrMasked) {
		logEvent(this, "dbg","Entering TPCRMStartRMServer cmdExecute()");
		String password = resolveString("$J(TPCRMDB2AdminPasswd)");
		logEvent(this, "dbg","Going to execute " + cmdStrMasked);
		int rc = -1;
		Process process = null;
		String pattern = "*****";
		try{
			// This also sets the ps field, which startServer() checks before recording the startup
			// entry.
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
				// With password "pw1", the line "user pw1 ok" is logged as three entries: "user ",
				// "*****" and " ok".
				int start = (password == null || password.length() == 0) ? -1 : tempStr.indexOf(password);
				
				while(-1 != start){
					logEvent(this, "dbg",tempStr.substring(0, start));
					logEvent(this, "dbg",pattern);
					// Continues with the rest of the line so that every occurrence of the password
					// is masked, not just the first.
					tempStr = tempStr.substring(start + password.length(), tempStr.length() );
					start = tempStr.indexOf(password);
				}
				logEvent(this, "dbg",tempStr);
			}
			in.close();
			
			BufferedReader errIn = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			while ((tempStr = errIn.readLine()) != null) {
				logEvent(this, "err","Error : " + tempStr);
			}			
			errIn.close();

			// rc stays -1 if exec, reading or waitFor throws.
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
	 * Runs com but logs cmdToStart1. Output lines are logged unmasked, so this method suits only
	 * commands without secrets.
	 */
	private int cmdExecute(String com, String cmdToStart1) {
		logEvent(this, "dbg","Entering TPCRMStartRMServer cmdExecute()");
		int rc = -1;
		Process process = null;
		
		try {
			logEvent(this, "dbg","Going to execute " + cmdToStart1);
			process = CmdRunner.start(com);
			InputStream inputStream = process.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String tempStr = "";
			while ((tempStr = in.readLine()) != null) {
				logEvent(this, "dbg",tempStr);
			}
			in.close();
			
			BufferedReader errIn = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			while ((tempStr = errIn.readLine()) != null) {
				logEvent(this, "err","Error : " + tempStr);
			}
			errIn.close();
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
	 * Reads the WAS root, separator and OS name from product bean properties rather than $J
	 * variables. Every failure, including a missing stop script, is caught and logged, so this
	 * method never throws.
	 */
	private void stopServer(ProductActionSupport productactionsupport) {
		int i = 0;

		try {
			logEvent(this, "dbg", "Stopping RM Server");
			System.out.println("Stopping RM Server");
			String s8 = new String();
			String s9 = new String();
			ProductService productservice = (ProductService) getService("productService");
			String s1 = (String) productservice.getProductBeanProperty(
					"/product.xml", null, "WASTargetPathProp");
			fileSeparator = (String) productservice.getProductBeanProperty(
					"/product.xml", null, "fileSeparator");
			String s4 = fileSeparator;
			String s5 = (String) productservice.getProductBeanProperty(
					"/product.xml", null, "TPCRMOSName");
			// Publishes the OS name as a system property. A null s5 fails on the next line and is
			// caught below.
			System.setProperty("TPCRMOSName", s5);
			boolean flag = false;
			if (s5.equals("Windows 2003"))
				flag = new File(s1 + s4 + "profiles" + s4 + "CSM" + s4 + "bin"
						+ s4 + "stopServer.bat").exists();
			else
				flag = new File(s1 + s4 + "profiles" + s4 + "CSM" + s4 + "bin"
						+ s4 + "stopServer.sh").exists();
			if (!flag) {
				final String s6 = LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"StrProductName");
				final String s7 = resolveString("$P(absoluteInstallLocation)");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver
						.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
								"MsgInstallFailed", new String[] { s6, s7 }));
				logEvent(this, "err", "StopServer.bat Dose not Exists.");
				throw new ProductException(7);
			}

			if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {

				s8 = "\"" + s1 + s4 + "profiles" + s4 + "CSM" + s4 + "bin"
						+ s4 + "stopServer.bat" + "\"" + " server1";
				s9 = "\"" + s1 + s4 + "profiles" + s4 + "CSM" + s4 + "bin"
						+ s4 + "stopServer.bat" + "\"" + " server1";

			} else {
				s8 = s1 + s4 + "profiles" + s4 + "CSM" + s4 + "bin" + s4
						+ "stopServer.sh" + " " + " server1";
				s9 = s1 + s4 + "profiles" + s4 + "CSM" + s4 + "bin" + s4
						+ "stopServer.sh" + " " + " server1";

			}
			// Credentials are appended only when security was recorded as on. s9 receives ***** in
			// place of the password so it can be logged.
			if (resolveString("$J(securityon)").equals("YES")) {
				s8 = s8 + " -username "
						+ resolveString("$J(RMServerSecurityId)")
						+ " -password "
						+ resolveString("$J(RMServerSecurityPassword)");
				s9 = s9 + " -username "
						+ resolveString("$J(RMServerSecurityId)")
						+ " -password " + "*****";

			}

			logEvent(this, "dbg", "Stopping RM Server command :" + s9);
			System.out.println("Stopping RM Server command :" + s9);
			
			int k = exeWithPassReplacement(s8, s9);
			if (k == 0) {
				logEvent(this, "dbg",
						"Stopping RM Server command rc value:" + k);
				System.out.println("Stopping RM Server command rc value:" + k);

			} else {
				logEvent(this, "dbg",
						"Stopping RM Server command faild rc value :" + k);
				System.out
						.println("Stopping RM Server command faild rc value :"
								+ k);
			}

		} catch (Exception exception) {
			logEvent(this, "err", "Exception " + exception);
			exception.printStackTrace();
		}
		logEvent(this, "dbg", "Exiting TPCRMStartRMServer stopServer()");
		System.out.println("Exiting TPCRMStartRMServer stopServer()");
	}
}
