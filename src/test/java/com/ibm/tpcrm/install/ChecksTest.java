/*
 * Runs the checks that come before installing, one definition at a time, and compares the system
 * properties, log lines, box texts and sandbox files they leave against the expected values.
 * Expected texts come from the localized bundle through message, so they follow its wording. Each
 * test builds on START or TARGET, so that the variables set by init and the target paths exist
 * before the action under test. Files outside the temp folder, such as /etc/group or the release
 * files, are put back by the test that changes them.
 */
package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.util.LocalizedStringResolver;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The install checks, wizard actions run before anything is installed. */
public class ChecksTest extends InstallerTest {
	/**
	 * The bundle that message resolves keys from, the same one the beans' boxes and exit messages
	 * use.
	 */
	static final String STRINGS = "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings";
	/**
	 * Init and the prerequisite check, which most tests run first so that oSName and the other
	 * values set by init are present.
	 */
	static final String START = "action " + P + "TPCRMInit\naction " + P + "TPCRMAsyncSysPreReqChk\n";
	/**
	 * Adds the update check and the target init, then sets the DB2 admin ID, admin group and
	 * instance name that the database actions read.
	 */
	static final String TARGET = START + "action com.ibm.tpcrm.install.update.beans.TPCRMCheckIsUpdate\naction " + P
			+ "TPCRMInitTarget\nset TPCRMDB2AdminID db2inst1\nset TPCRMDB2ADMNS db2grp1\nset TPCRMDB2InstName TPCRMDB\n";

	static String message(String key, String... args) {
		return LocalizedStringResolver.resolve(STRINGS, key, args);
	}

	@Test
	public void db2DetectFindsTheRunningDb2() throws Exception {
		// Installs the db2 commands with group db2grp1 and starts them, so detection finds a
		// running instance.
		db2("db2grp1", true);
		assertEquals(0, run(START + "action " + P + "TPCRMAsyncDB2Detect\n"));
		assertEquals("NO", System.getProperty("TPCRMDB2Install"));
		assertEquals("NO", System.getProperty("TPCRMDB2InstNotRunning"));
	}

	@Test
	public void db2DetectRefusesDb2NotRunningOrMissing() throws Exception {
		String db2 = message("StrDB2Version");
		// Installed but not started: detection fails with the not-running message.
		db2("db2grp1", false);
		assertEquals(1, run(START + "action " + P + "TPCRMAsyncDB2Detect\n"));
		assertEquals(message("MsgDB2InstNotRunning", db2), System.getProperty("ExitErrorMessage"));

		// With the DB2 state folder gone, detection reports DB2 as not installed after trying the
		// rpm query that the log shows.
		sh("rm -rf \"$DB2_STATE\"");
		assertEquals(1, run(START + "action " + P + "TPCRMAsyncDB2Detect\n"));
		assertEquals(message("MsgDB2NotPreInstalled", db2), System.getProperty("ExitErrorMessage"));
		assertTrue(log().contains("rpm -qa | grep db2"));
	}

	@Test
	public void initRecordsTheUserAndTheSystem() throws Exception {
		// Set to YES beforehand to show that init resets it to NO.
		System.setProperty("TPCRMDB2InstExist", "YES");
		assertEquals(0, run("action " + P + "TPCRMInit\n"));
		assertEquals(System.getProperty("user.name"), System.getProperty("TPCRMInstallUID"));
		assertEquals("Linux", System.getProperty("oSName"));
		assertEquals(System.getProperty("os.version"), System.getProperty("oSVersion"));
		assertEquals("/", System.getProperty("FileSeparator"));
		// CdRootDir is the media root, because home() points is.external.home at MEDIA.
		assertEquals(MEDIA.toString(), System.getProperty("CdRootDir"));
		assertEquals("NO", System.getProperty("TPCRMDB2InstExist"));
	}

	@Test
	public void prerequisiteCheckPassesRedHat4Update1() throws Exception {
		assertEquals(0, run(START));
		assertEquals("Red Hat Enterprise Linux", System.getProperty("TPCRMOSName"));
		assertEquals("YES", System.getProperty("TPCRMSysPreReqChkPassed"));
	}

	@Test
	public void prerequisiteCheckRules() throws Exception {
		String check = "action " + P + "TPCRMAsyncSysPreReqChk\n";
		// The refusal lists the supported levels of each system in the bundle's order.
		String refused = message("MsgOSInCompatible", "TPCRM", message("MsgWindowsLevel"), message("MsgAixLevel"),
				message("MsgLinuxLevel"));
		// Each run repeats init and then overrides the system values with set lines, so the check
		// sees another system: SunOS and AIX 5.2 are refused, Windows 2003 is refused at Service
		// Pack 0 and accepted at Service Pack 1.
		assertEquals(1, run("action " + P + "TPCRMInit\nset oSName \"SunOS 5.10\"\n" + check));
		assertEquals(refused, System.getProperty("ExitErrorMessage"));
		assertEquals("NO", System.getProperty("TPCRMSysPreReqChkPassed"));
		assertEquals(1, run("action " + P + "TPCRMInit\nset oSName AIX\nset oSVersion 5.2\n" + check));
		assertEquals(1, run("action " + P + "TPCRMInit\nset oSName \"Windows 2003\"\nset oSServiceLevel \"Service Pack 0\"\n"
				+ check));
		assertEquals(0, run("action " + P + "TPCRMInit\nset oSName \"Windows 2003\"\nset oSServiceLevel \"Service Pack 1\"\n"
				+ check));
		assertEquals("Windows 2003", System.getProperty("TPCRMOSName"));

		// Swaps the release file so the sandbox reads as SuSE 10; the finally block puts the Red
		// Hat file back for later tests.
		sh("mv /etc/redhat-release /etc/redhat-release.saved && printf 'SUSE LINUX Enterprise Server 10 (i586)\\n"
				+ "VERSION = 10\\nPATCHLEVEL = 0\\n' > /etc/SuSE-release");
		try {
			assertEquals(0, run(START), "SuSE 10 follows 9");
			assertEquals("SUSE LINUX Enterprise Server", System.getProperty("TPCRMOSName"));
		} finally {
			sh("rm /etc/SuSE-release && mv /etc/redhat-release.saved /etc/redhat-release");
		}
	}

	@Test
	public void targetPathsUnderTheInstallLocation() throws Exception {
		// Every path below comes from IS_DESTINATION, which run() sets to location.
		assertEquals(0, run(TARGET));
		assertEquals(location + "/WAS/profiles/CSM", System.getProperty("TPCRMProfilePath"));
		assertEquals(location + "/WAS/profiles/CSM/properties", System.getProperty("PropFileTargetPath"));
		assertEquals(location + "/CLI", System.getProperty("TPCRMCLI"));
		assertEquals(location + "/CLI/com/ibm/storage", System.getProperty("TPCRMRepCLIProp"));
		assertEquals(location + "/WAS/profiles/CSM/bin/wsadmin.sh", System.getProperty("EmbeddedWsadminCommand"));
		assertEquals(MEDIA + "/supportfiles", System.getProperty("scriptPath"));
		// The driver path is fixed and does not depend on the location.
		assertEquals("/opt/IBM/db2/V8.1/java/db2java.zip", System.getProperty("DB2JDBCDrvTargetPath"));
		// TargetDisk is the first folder of the location: for /tmp/x/loc it is /tmp.
		assertEquals("/" + location.getName(0), System.getProperty("TargetDisk"));
		assertFalse(System.getProperty("TPCRMServerHostName").isEmpty());

		// An answer overrides IS_DESTINATION; a location of one folder, /tpcrm, is its own target
		// disk.
		assertEquals(0, run(TARGET, "IS_DESTINATION=/tpcrm"));
		assertEquals("/tpcrm", System.getProperty("TargetDisk"), "a location of one folder");
	}

	@Test
	public void db2GroupsConditionForGroupsMissingAndThere() throws Exception {
		// The action logs its condition with the result, so the log shows whether the groups were
		// found.
		String condition = "condition " + P + "TPCRMDB2GroupsCheck = ";
		assertEquals(0, run(START + "action " + P + "TPCRMDB2GroupsCheck\n"));
		assertTrue(log().contains(condition + "false"));
		assertEquals("NO", System.getProperty("TPCRMDB2GroupExist"));
		// With both groups created the condition turns true; the groups are deleted afterwards
		// because /etc/group outlives the test.
		sh("groupadd DB2ADMNS && groupadd DB2USERS");
		assertEquals(0, run(START + "action " + P + "TPCRMDB2GroupsCheck\n"));
		assertTrue(log().contains(condition + "true"));
		assertEquals("YES", System.getProperty("TPCRMDB2GroupExist"));
		sh("groupdel DB2ADMNS; groupdel DB2USERS");
	}

	@Test
	public void databaseCheckAddsTheUserToTheAdminGroup() throws Exception {
		db2("db2grp1", true);
		// With the instance running and no database, the check adds the current user to the admin
		// group.
		assertEquals(0, run(TARGET + "action " + P + "TPCRMQueryDB2InstCheck\n"));
		assertEquals("NO", System.getProperty("TPCRMDB2InstExist"));
		// (?s) lets .* span lines, so the db2grp1 line is matched wherever it stands in the file.
		assertTrue(read(Path.of("/etc/group")).matches("(?s).*\ndb2grp1:x:\\d+:" + System.getProperty("user.name") + "\n.*"));
	}

	@Test
	public void existingDatabaseKeptOrDroppedAtThePrompt() throws Exception {
		db2("db2grp1", true);
		// An existing database makes the check ask; the clicker answers No on this run and Yes on
		// the next.
		sh("db2 create database TPCRMDB");
		Path database = db2State().resolve("databases/TPCRMDB");
		clicker.answers("No", "Yes");
		assertEquals(0, run(TARGET + "action " + P + "TPCRMQueryDB2InstCheck\n"));
		assertEquals("YES", System.getProperty("TPCRMDB2InstExist"));
		assertTrue(Files.isDirectory(database), "kept");
		assertEquals(0, run(TARGET + "action " + P + "TPCRMQueryDB2InstCheck\n"));
		assertEquals("YES", System.getProperty("TPCRMDB2InstDelete"));
		assertFalse(Files.exists(database), "dropped");
		assertTrue(clicker.messages().contains(message("MsgDatabaseDropped", "TPCRMDB")));

		// An admin group that does not exist ends the install with the abort message.
		assertEquals(1, run(TARGET + "set TPCRMDB2ADMNS nosuchgroup\naction " + P + "TPCRMQueryDB2InstCheck\n"));
		assertEquals(message("StrAbortInstall", "TPCRM"), System.getProperty("ExitErrorMessage"));
	}

	@Test
	public void managerConfigurationUpdatedAndDb2Restarted() throws Exception {
		db2("db2grp1", true);
		// The update writes the manager setting and restarts DB2, which commands.log shows as
		// db2stop followed by db2start.
		assertEquals(0, run(TARGET + "action " + P + "TPCRMUpdateDB2Parameters\n"));
		assertTrue(read(db2State().resolve("dbm.cfg")).contains("SPM_LOG_FILE_SZ=1000"));
		assertTrue(read(db2State().resolve("commands.log")).contains("db2stop\ndb2start\n"));
		assertEquals("YES", System.getProperty("DB2ParametersUpdated"));
		assertTrue(clicker.messages().contains(message("MsgDBMParamsUpdateSuccess")));
	}

	@Test
	public void managerConfigurationRules() throws Exception {
		db2("db2grp1", true);
		String update = TARGET + "action " + P + "TPCRMUpdateDB2Parameters\n";
		// The value is already 1000 and commands.log is cleared, so the log only holds what this
		// run does, and no restart shows the action skipped the update.
		sh("db2 update dbm cfg using SPM_LOG_FILE_SZ 1000 && rm \"$DB2_STATE/commands.log\"");
		assertEquals(0, run(update));
		assertFalse(read(db2State().resolve("commands.log")).contains("db2stop"), "already updated");

		// A different value makes the action ask: No keeps 512, Yes on the next run writes 1000.
		sh("db2 update dbm cfg using SPM_LOG_FILE_SZ 512");
		clicker.answers("No", "Yes");
		assertEquals(0, run(update));
		assertTrue(read(db2State().resolve("dbm.cfg")).contains("SPM_LOG_FILE_SZ=512"), "declined");
		assertEquals(0, run(update));
		assertTrue(read(db2State().resolve("dbm.cfg")).contains("SPM_LOG_FILE_SZ=1000"), "accepted");
	}

	@Test
	public void portsWrittenIntoPortdef() throws Exception {
		// The ports go into portdef.props under user.home, which home() points at the temp folder;
		// WC_adminhost, not given here, holds 9060.
		assertEquals(0, run(START + "set TPCRMDefaultHostPort 9081\nset TPCRMDefaultHostSecurePort 9444\naction " + P
				+ "TPCRMUpdatePorts\n"));
		String ports = read(tmp.resolve("home/portdef.props"));
		assertTrue(ports.contains("\nWC_defaulthost=9081\n"));
		assertTrue(ports.contains("\nWC_defaulthost_secure=9444\n"));
		assertTrue(ports.contains("\nWC_adminhost=9060\n"));

		// Pointing the media root at the temp folder, which holds no media, makes the port update
		// fail and record the failure.
		System.setProperty("is.external.home", tmp.toString());
		assertEquals(1, run(START + "action " + P + "TPCRMUpdatePorts\n"));
		assertEquals(message("MsgSourceError"), System.getProperty("ExitErrorMessage"));
		assertEquals("YES", System.getProperty("UpdatePortsFailed"));
	}

	@Test
	public void filesToUpdateNamed() throws Exception {
		// Names the files that the text updates work on, all under the location.
		assertEquals(0, run(TARGET + "action " + P + "TPCRMSetParamsForAsciiUpdate\n"));
		assertEquals(location + "/csmcli.sh", System.getProperty("CLIFilePath"));
		assertEquals(location + "/CLI/repcli.properties", System.getProperty("CLIRepCliPropFilePath"));
		assertEquals(location + "/WAS/bin/startServer.sh", System.getProperty("WASStartServerPath"));
		assertEquals(location + "/WAS/profiles/CSM/properties/rmserver.properties",
				System.getProperty("UpdateRMserverPropertiesPath"));
		assertEquals(location + "/WAS/profiles/CSM/config/cells/DefaultNode/nodes/DefaultNode/servers/server1/server.xml",
				System.getProperty("WASServerxmlfile"));
	}
}
