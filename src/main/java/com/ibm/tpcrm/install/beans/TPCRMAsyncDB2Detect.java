/*
 * Decides whether a usable DB2 is present and running for the installer, and records the result as
 * JVM system properties for later wizard steps. execute picks a path by the resolved TPCRMOSName.
 * On Windows 2003 it reads registry values and compares the version with 8.1.7 in validationOFDB2;
 * on the two Linux names it scans rpm output; on AIX it lists /usr/lpp. Each detect method may set
 * the shared field dB2IsNotInstalled and the TPCRMDB2Install property as side effects, and execute
 * reads both right after the call to choose between the not-running, incompatible and
 * not-installed messages. build must declare the registry service so that execute can fetch it.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * This class checks whether DB2 is installed and running. DB2 detection uses registry keys on windows and
 * commands on linux and AIX.
 * 
 * If DB2 is missing, incompatible or not running, an exit error message is set.
 */
public class TPCRMAsyncDB2Detect extends AsynchronousWizardAction {

	/**
	 * Registry handle fetched in execute; detctDB2_windows calls it directly, so it has to be
	 * assigned before that call.
	 */
	Win32RegistryService wrs;
	/**
	 * Set true by a detect method when no DB2 is found, and read by execute in its last branch.
	 * Only detctDB2_windows resets it to false, so the Linux and AIX paths keep a true left by an
	 * earlier run on the same instance.
	 */
	boolean dB2IsNotInstalled;

	/**
	 * This function detects the installed version of DB2. This function searches the DB2 key and the
	 * Universal Database Express Edition and Enterprise Server Edition keys in the registry, and reads the installed version of DB2 under these keys.
	 * 
	 * @return boolean This returns the validity of DB2_version installed on windows 2003.
	 */
	private boolean detctDB2_windows() {
		// Reset first so that a true from an earlier run does not carry into this result.
		dB2IsNotInstalled = false;
		logEvent(this, "dbg", "Entering detctDB2_windows().");
		// Stays empty when neither edition key exists, which selects the unsupported-edition
		// branch below.
		String productName = "";
		String regExpressVerPath = "SOFTWARE\\IBM\\DB2\\DB2 Universal Database Express Edition\\CurrentVersion";
		String regEnterPriseServerPath = "SOFTWARE\\IBM\\DB2\\DB2 Enterprise Server Edition\\CurrentVersion";
		boolean isCompatibleDB2 = false;
		String regVersionValue = null;
		String regReleaseValue = null;
		String regModificationValue = null;
		try {
			logEvent(this, "dbg", "Entering DB2 detect");
			// Every registry call in this method passes the same root selector 4 with a path under
			// it.
			String key = "SOFTWARE\\IBM\\DB2";
			// Check existence of the DB2 key, before checking the edition keys
			if (wrs.keyExists(4, key)) {
				// Express is checked before Enterprise, so if both keys exist the Express values
				// are the ones read.
				if (wrs.keyExists(4, regExpressVerPath)) {
					productName = regExpressVerPath;
				} else if (wrs.keyExists(4, regEnterPriseServerPath)) {
					productName = regEnterPriseServerPath;
				}
				if (!productName.equals("")) {
					logEvent(this, "dbg", "Entering if to check reg value");
					// The three strings are passed unparsed to validationOFDB2, which needs each
					// of them to be a plain integer.
					regVersionValue = wrs.getStringValue(4, productName, "Version", false);
					System.out.println("Back from getStringValue call on check for " + productName + ".  regVersionValue is set to: "
							+ regVersionValue);
					logEvent(this, "dbg", "getting regVersionValue" + regVersionValue);
					regReleaseValue = wrs.getStringValue(4, productName, "Release", false);
					System.out.println("Back from getStringValue call on check for " + productName + ".  regReleaseValue is set to: "
							+ regReleaseValue);
					regModificationValue = wrs.getStringValue(4, productName, "Modification", false);
					System.out.println("Back from getStringValue call on check for " + productName + ". + regModificationValue is set to: "
							+ regModificationValue);
					// The variable is reused for the global profile key; productName already holds
					// the edition path, so the reads above are unaffected.
					regExpressVerPath = "SOFTWARE\\IBM\\DB2\\GLOBAL_PROFILE";
					String DB2TargetPath = wrs.getStringValue(4, regExpressVerPath, "DB2PATH", false);
					// System.setProperty throws NullPointerException for a null value, and that is
					// not a ServiceException, so a missing DB2PATH value leaves this method by
					// exception.
					System.setProperty("DB2TargetPath", DB2TargetPath);
					logEvent(this, "dbg", "DB2 path: " + DB2TargetPath);

					// Reached only when an edition key exists. TPCRMDB2Install is not set on this
					// path, so which branch execute takes depends on the value the property
					// already has.
					isCompatibleDB2 = validationOFDB2(regVersionValue, regReleaseValue, regModificationValue);
				} else {
					logEvent(this, "dbg", "Unsupported Edition of DB2 found.");
					isCompatibleDB2 = false;
				}
			} else {
				logEvent(this, "dbg", "DB2 UDB Express/Enterprise 8.2 key not found in registry");
				System.out.println("DB2 UDB Express/Enterprise 8.2 key not found in the registry.");
				// When the DB2 key is absent, the method returns true with TPCRMDB2Install YES. In
				// execute the first two branches then fail on the property, and the
				// dB2IsNotInstalled branch reports a missing DB2.
				System.setProperty("TPCRMDB2Install", "YES");
				isCompatibleDB2 = true;
				dB2IsNotInstalled = true;
			}
		} catch (ServiceException se) {
			logEvent(this, "dbg", "Error During Detecting DB2.");
			System.out.println(productName + " Error During Detecting DB2.");
			// On a registry failure the method returns false. If TPCRMDB2Install is NO, execute
			// then overwrites this ExitErrorMessage with the incompatible-version message.
			System.setProperty("TPCRMDB2DetectErr", "YES");
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
					"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2DetectErr"));
			se.printStackTrace();
		}
		return isCompatibleDB2;
	}

	/**
	 * This function returns compatibility of DB2 on windows 2003. The version and release are compared against 8.1.7.
	 * 
	 * @param DB2_Version
	 * @param DB2_Release
	 * @param DB2_Modification
	 * @return boolean This returns the validity of DB2_version installed on windows 2003.
	 */
	private boolean validationOFDB2(String DB2_Version, String DB2_Release, String DB2_Modification) {
		// Splits the fixed limit on dots into three integers and compares the installed triple
		// against it. Integer.parseInt throws NumberFormatException for a null or non-numeric
		// registry value, and that propagates, because the caller catches only ServiceException.
		logEvent(this, "dbg", "Entering validationOFDB2().");
		int DB2MaxVersion;
		int DB2MaxRelease;
		int DB2MaxModification;
		int version;
		int release;
		int modification;

		String DB2MaxNO = "8.1.7";
		StringTokenizer str_value = new StringTokenizer(DB2MaxNO, ".");
		String maxVer = str_value.nextToken();
		String maxRel = str_value.nextToken();
		String maxMod = str_value.nextToken();
		DB2MaxVersion = Integer.parseInt(maxVer);
		DB2MaxRelease = Integer.parseInt(maxRel);
		DB2MaxModification = Integer.parseInt(maxMod);
		version = Integer.parseInt(DB2_Version);
		release = Integer.parseInt(DB2_Release);
		modification = Integer.parseInt(DB2_Modification);
		logEvent(this, "dbg", "Compatible DB2 Version Found." + version + "." + release + "." + DB2MaxModification);
		boolean isCompatibleDB2;
		// Version, release and modification are compared in that order. With the limit 8.1.7, the
		// values 8.2.0 and 9.0.0 pass, and 8.0.9 and 8.1.6 fail.
		if (version > DB2MaxVersion || version == DB2MaxVersion && (release > DB2MaxRelease
				|| release == DB2MaxRelease && modification >= DB2MaxModification)) {
			logEvent(this, "dbg", "Compatible DB2 Version Found.");
			isCompatibleDB2 = true;
			// version of DB2 In System.Variable
			System.setProperty("TPCRMDB2UnsupportVer", "NO");
		} else {
			logEvent(this, "dbg", "Unsupported version of DB2 Found.");
			// Only a passing result sets TPCRMDB2UnsupportVer here; a failing one leaves it to
			// execute, which sets it to YES.
			isCompatibleDB2 = false;
		}
		logEvent(this, "dbg", "Exiting validationOFDB2 with return value" + isCompatibleDB2);
		return isCompatibleDB2;
	}

	/**
	 * Runs the Windows net start command, which lists started services, and scans its standard
	 * output for the text DB2 - DB2. Reading stops at the first match. Any exception, including
	 * failure to start the command, is printed and yields false.
	 */
	private boolean isDB2InstRunning() {
		logEvent(this, "dbg", "Entering isDB2InstRunning.");
		boolean isRunning = false;
		try {
			Process p = Runtime.getRuntime().exec("net start");

			InputStream outStream = p.getInputStream();
			String pname = "DB2 - DB2";
			BufferedReader buf = new BufferedReader(new InputStreamReader(outStream));

			String line;
			// Loop while there are still lines to read
			while ((line = buf.readLine()) != null) {
				// Check if the line lists the DB2 service
				int idx = line.indexOf(pname);
				if (idx >= 0) {
					logEvent(this, "dbg", "DB2InstRunning checked in isDB2InstRunning().");
					isRunning = true;
					break;
				} else {
					System.out.println("Out Put ::" + line);
				}
			}
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logEvent(this, "dbg", "Exiting isDB2InstRunning.");
		return isRunning;
	}

	/**
	 * Lists all processes with ps -aef and returns true if any line contains db2sysc. Unlike the
	 * Windows check, it keeps reading to the end of the output after a match. execute also uses
	 * this check for AIX.
	 */
	private boolean isDB2InstRunningOnLinux() {
		logEvent(this, "dbg", "Entering isDB2InstRunningOnLinux.");

		boolean isRunning = false;
		try {

			String db2cmd = "";
			String cmd = "ps -aef";
			logEvent(this, "dbg", "Command To Check DB2 Instance Running Or Not:" + cmd);
			Process p = Runtime.getRuntime().exec(cmd);
			InputStream is = p.getInputStream();

			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			logEvent(this, "dbg", db2cmd);
			String str = "";

			while ((str = buf.readLine()) != null) {
				if ((str.lastIndexOf("db2sysc")) > -1) {
					isRunning = true;
				}
			}
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logEvent(this, "dbg", "Exiting isDB2InstRunning.");
		return isRunning;
	}

	/**
	 * Runs rpm -qa | grep db2 and returns true at the first output line containing 8.1.2 or
	 * 8.1.0-. For example, a line db2-8.1.0-40 matches on 8.1.0-. If the output ends with no
	 * match, DB2 is treated as not installed even when other db2 packages were listed.
	 */
	private boolean detectDB2OnLinux() {
		boolean isCompatibleDB2 = false;
		try {

			String db2cmd = "";
			String cmd = "rpm -qa | grep db2";
			logEvent(this, "dbg", "Command To Check Compatible DB2 Exists Or Not:" + cmd);
			// Runs through the shell, which runs the pipe, from the filesystem root, so the
			// command does not depend on the installer's working directory.
			Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", cmd}, null, new File("/"));
			InputStream is = p.getInputStream();

			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			logEvent(this, "dbg", db2cmd);
			String str = "";

			while (true) {
				str = buf.readLine();
				// End of output without a match: DB2 is marked missing and false is returned.
				if (str == null) {
					buf.close();
					dB2IsNotInstalled = true;
					System.setProperty("TPCRMDB2Install", "YES");
					return isCompatibleDB2;
				}
				// lastIndexOf greater than -1 is a plain substring test. A match returns true
				// without setting TPCRMDB2Install, so execute relies on the property's existing
				// value.
				if (((str.lastIndexOf("8.1.2")) > -1) || ((str.lastIndexOf("8.1.0-") > -1))) {
					buf.close();
					return true;
				}
			}
		} catch (Exception e) {
			// On an exception the method returns false and sets neither the field nor the
			// property.
			logEvent(this, "err", "Exception " + e);
			e.printStackTrace();
		}
		return isCompatibleDB2;
	}

	/**
	 * Runs ls in /usr/lpp and looks for an entry name containing db2_08_01.ca.
	 */
	private boolean detectDB2OnAIX() {
		boolean isCompatibleDB2 = false;
		try {

			String db2cmd = "";
			String cmd = "ls";
			logEvent(this, "dbg", "Command To Check Compatible DB2 Exists Or Not:" + cmd);
			Process p = Runtime.getRuntime().exec(cmd, null, new File("/usr/lpp"));
			InputStream is = p.getInputStream();

			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			logEvent(this, "dbg", db2cmd);
			String str = "";

			while ((null != (str = buf.readLine()))) {
				if (((str.lastIndexOf("db2_08_01.ca")) != -1)) {
					logEvent(this, "dbg", "DB2 is detected.");
					isCompatibleDB2 = true;
					// A match sets TPCRMDB2Install to NO, so unlike the Linux path, a found DB2
					// leads execute into the running check.
					System.setProperty("TPCRMDB2Install", "NO");
					break;
				}

			}
			buf.close();

			// From here, a false result always comes with TPCRMDB2Install YES and
			// dB2IsNotInstalled true, so execute reaches its not-installed branch.
			if (!isCompatibleDB2) {

				dB2IsNotInstalled = true;
				logEvent(this, "dbg", "DB2 not detected.");
				System.setProperty("TPCRMDB2Install", "YES");
			}
		} catch (Exception e) {
			logEvent(this, "err", "Exception " + e);
			e.printStackTrace();
		}
		return isCompatibleDB2;
	}

	/**
	 * This function uses detctDB2_windows() on windows, detectDB2OnLinux() on linux and detectDB2OnAIX() on AIX.
	 * If DB2 is missing, incompatible or its instance is not running, the matching flags and exit error message are set.
	 */
	public void execute(WizardBeanEvent event) {
		logEvent(this, "dbg", "Entering TPCRMAsyncDB2Detect");
		// Cleared first so the property holds only a message set during this run. The later
		// setProperty calls in the branches replace it, and the last one wins.
		System.setProperty("ExitErrorMessage", "");
		// The resolved TPCRMOSName selects the branch. Any other value runs no detection and
		// leaves the message cleared.
		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {
			try {
				logEvent(this, "dbg", "Getting Registry Handle.");
				// If this fails, ExitErrorMessage is set, but detection still runs with wrs as it
				// was.
				wrs = (Win32RegistryService) getService("win32RegistryService");
			} catch (Exception ex) {
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgErrorHandle"));
				ex.printStackTrace();
			}
			// The detect call comes first in the && so its property and field updates are visible
			// to the tests that follow. Each OS branch tests in this order: detection true with
			// TPCRMDB2Install NO leads to the running check; otherwise, TPCRMDB2Install NO means
			// an incompatible DB2; otherwise, dB2IsNotInstalled means none was found. If none of
			// these holds, no message is set.
			if (detctDB2_windows() == true && resolveString("$J(TPCRMDB2Install)").equals("NO")) {
				if (isDB2InstRunning() == true) // check DB2 Service Running or Not
				{
					logEvent(this, "dbg", "DB2 instances running.");
				} else {
					logEvent(this, "dbg", "DB2 instances not running.");
					System.setProperty("TPCRMDB2InstNotRunning", "YES");
					System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
							"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstNotRunning",
							new String[] { LocalizedStringResolver.resolve(
									"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrDB2Version") }));
				}
			} else if (resolveString("$J(TPCRMDB2Install)").equals("NO")) {
				logEvent(this, "dbg", "DB2 Version InCompatible.");
				System.setProperty("TPCRMDB2UnsupportVer", "YES");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2VersionInCompat", new String[] {
								LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
										"StrProductName"),
								LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
										"StrDB2Version") }));
			} else if (dB2IsNotInstalled) {
				logEvent(this, "dbg", "DB2 is not installed ");
				System.setProperty("TPCRMDB2UnsupportVer", "YES");
				// The not-installed message takes one argument, the resolved StrDB2Version string.
				String msgarg[] = { "" };
				msgarg[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
						"StrDB2Version");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2NotPreInstalled", msgarg));
			}
		} else if (resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux")
				|| resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server")) {

			// Same three-way test as the Windows branch, using the rpm-based detection and the
			// ps-based running check.
			if (detectDB2OnLinux() == true && resolveString("$J(TPCRMDB2Install)").equals("NO")) {
				logEvent(this, "dbg", "Compatible DB2 Detected.");
				if (isDB2InstRunningOnLinux() == true) // check DB2 Service Running or Not
				{
					logEvent(this, "dbg", "DB2 instances running.");
				} else {
					logEvent(this, "dbg", "DB2 instances not running.");
					System.setProperty("TPCRMDB2InstNotRunning", "YES");
					System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
							"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstNotRunning",
							new String[] { LocalizedStringResolver.resolve(
									"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrDB2Version") }));

				}
			} else if (resolveString("$J(TPCRMDB2Install)").equals("NO")) {
				logEvent(this, "dbg", "DB2 Version InCompatible.");
				System.setProperty("TPCRMDB2UnsupportVer", "YES");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2VersionInCompat", new String[] {
								LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
										"StrProductName"),
								LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
										"StrDB2Version") }));
			} else if (dB2IsNotInstalled) {
				logEvent(this, "dbg", "DB2 is not installed ");
				System.setProperty("TPCRMDB2UnsupportVer", "YES");

				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2NotPreInstalled", new String[] { LocalizedStringResolver
								.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrDB2Version") }));

			}
		} else if (resolveString("$J(TPCRMOSName)").equals("AIX")) {
			if (detectDB2OnAIX() == true && resolveString("$J(TPCRMDB2Install)").equals("NO")) {
				logEvent(this, "dbg", "Compatible DB2 Detected.");
				// AIX reuses the ps-based running check.
				if (isDB2InstRunningOnLinux() == true) // check DB2 Service Running or Not
				{
					logEvent(this, "dbg", "DB2 instances running.");
				} else {
					logEvent(this, "dbg", "DB2 instances not running.");
					System.setProperty("TPCRMDB2InstNotRunning", "YES");
					System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
							"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2InstNotRunning",
							new String[] { LocalizedStringResolver.resolve(
									"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrDB2Version") }));

				}
			} else if (resolveString("$J(TPCRMDB2Install)").equals("NO")) {
				logEvent(this, "dbg", "DB2 Version InCompatible.");
				System.setProperty("TPCRMDB2UnsupportVer", "YES");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2VersionInCompat", new String[] {
								LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
										"StrProductName"),
								LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
										"StrDB2Version") }));
			} else if (dB2IsNotInstalled) {
				logEvent(this, "dbg", "DB2 is not installed ");
				System.setProperty("TPCRMDB2UnsupportVer", "YES");

				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve(
						"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgDB2NotPreInstalled", new String[] { LocalizedStringResolver
								.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrDB2Version") }));

			}

		}
	}

	/**
	 * This allows for connection to windows 2003 registry and its keys and their corresponding values.
	 * 
	 * @param builder
	 */
	public void build(WizardBuilderSupport builder) {
		// Declares the registry service as required so that getService can return it in execute.
		// The declaration is made regardless of platform, although only the Windows branch uses
		// the service.
		builder.putRequiredService("win32RegistryService");
	}
}
