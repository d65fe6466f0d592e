/*
 * Runs product actions after the checks, answers and media lines of install.wizard, through
 * install(), and then removes them with an uninstall line in a later run that reads the stored
 * product properties. Every test starts with a new started DB2 set up by the @BeforeEach method,
 * and profile names the server profile under the location. The tests check files, the wsadmin log,
 * user and group files and the install log, and that passwords reach the commands but never the
 * install log or the stored properties.
 */
package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The product actions: install after install.wizard's checks, uninstall in a later run. */
public class ProductActionsTest extends InstallerTest {
	static final String WAS = "install " + P + "TPCRMInstallWAS\n";
	/**
	 * The server profile under the location, set once the location is known.
	 */
	Path profile;

	@BeforeEach
	public void db2() {
		// A new installation with group db2grp1, started, so every product action finds a running
		// DB2.
		db2("db2grp1", true);
		profile = location.resolve("WAS/profiles/CSM");
	}

	static String message(String key, String... args) {
		return ChecksTest.message(key, args);
	}

	@Test
	public void databaseCreatedConfiguredAndDropped() throws Exception {
		Path database = db2State().resolve("databases/TPCRMDB");
		assertEquals(0, install("install " + P + "TPCRMCreatPopulateDB2Inst\ninstall " + P
				+ "TPCRMUpdateDatabaseParameters\n"));
		// The order of the DDL runs is not fixed, so the names are sorted before comparing.
		assertEquals(List.of("CSMConfigure.ddl", "ECTables.ddl", "HWTables.ddl", "RMTables.ddl", "SVCHWTables.ddl"),
				Files.readAllLines(database.resolve("ddl.log")).stream().sorted().toList());
		assertEquals(List.of("APPLHEAPSZ=10000", "APP_CTL_HEAP_SZ=30000", "LOCKLIST=512"),
				Files.readAllLines(database.resolve("db.cfg")));
		assertFalse(Files.getPosixFilePermissions(tmp.resolve("home/database/RMTables.ddl")).contains(OTHERS_WRITE));

		// The support scripts are copied in before each uninstall, because the uninstall removes
		// the supportfiles folder.
		String scripts = "mkdir -p " + location + "/supportfiles && cp " + MEDIA + "/supportfiles/*.sh " + location
				+ "/supportfiles";
		sh(scripts);
		String uninstall = "uninstall " + P + "TPCRMCreatPopulateDB2Inst\n";
		// The stored product properties lie beside the location, as location plus
		// .product.properties.
		Path stored = Path.of(location + ".product.properties");
		Files.copy(stored, tmp.resolve("stored"));
		System.clearProperty("TPCRMDB2InstCreated");
		// Without the created flag, both in the properties and in the stored file, an uninstall
		// with TPCRMDB2InstDelete NO keeps the database.
		Files.writeString(stored, read(stored).replace("TPCRMDB2InstCreated=YES", ""));
		assertEquals(0, run("set TPCRMDB2InstDelete NO\n" + uninstall));
		assertTrue(Files.isDirectory(database), "kept");
		// With the stored file put back, the flag shows that the install created the database, so
		// the uninstall drops it.
		Files.copy(tmp.resolve("stored"), stored, StandardCopyOption.REPLACE_EXISTING);
		sh(scripts);
		assertEquals(0, run(uninstall));
		assertFalse(Files.exists(database), "dropped: the install created it");
		assertFalse(Files.exists(location.resolve("supportfiles")));

		// A CdRootDir with no media makes the populate step fail with its own exit message.
		assertEquals(1, install("set CdRootDir " + tmp + "/none\ninstall " + P + "TPCRMCreatPopulateDB2Inst\n"));
		assertEquals(message("MsgTPCRMDBInstPopulateFailed"), System.getProperty("ExitErrorMessage"));
	}

	@Test
	public void webSphereInstalledAndRemoved() throws Exception {
		// HostPort=9081 comes after the default 9080 in the answers, and the LinkedHashMap in
		// run() keeps the later value.
		assertEquals(0, install(WAS, "HostPort=9081"));
		assertEquals("running", read(profile.resolve("logs/server1.state")).trim());
		// The ports go into the profile template's portdef.props, not the one under the home
		// folder.
		assertFalse(Files.exists(tmp.resolve("home/portdef.props")));
		assertTrue(read(location.resolve("WAS/profileTemplates/default/actions/portsUpdate/portdef.props"))
				.contains("WC_defaulthost=9081"));
		String start = read(location.resolve("WAS/bin/startServer.sh"));
		// The DB2 profile must be sourced before the script's function definitions.
		assertTrue(start.indexOf(". /home/db2inst1/sqllib/db2profile") < start.indexOf("set_script_executable()"));
		assertEquals(0, sh("sh " + profile + "/bin/startServer.sh server1"), "startServer.sh still runs");

		assertEquals(0, run("uninstall " + P + "TPCRMInstallWAS\n"));
		assertFalse(Files.exists(location.resolve("WAS")));
	}

	@Test
	public void missingWebSphereInstallerEndsTheProductPhase() throws Exception {
		// A WebSphere installer path that does not exist fails the first product action; the later
		// ones are skipped and the log reports the install as failed.
		assertEquals(1, install("set WASBinSource " + tmp + "/none/install\n" + WAS + "install " + P
				+ "TPCRMCopyFiles\naction " + P + "TPCRMPostInstall\n"));
		assertTrue(clicker.messages().contains(message("MsgWASSourceNotFound", message("StrWebSphereVersion"))));
		String log = log();
		assertTrue(log.contains("skipped after a failed product action: " + P + "TPCRMCopyFiles"));
		assertTrue(log.contains("The installer installed TPCRM with errors. Read the install log. The installation of TPCRM at "
				+ location + " failed."));
		assertFalse(Files.exists(location.resolve("WAS")));
	}

	@Test
	public void filesCopiedAndDeleted() throws Exception {
		assertEquals(0, install("install " + P + "TPCRMCopyFiles\n"));
		// The media files each land in the profile.
		for (String file : new String[] {"properties/essServerConfig.properties", "properties/csmConnections.properties",
				"properties/Diagnostics.properties", "etc/essapitrust.jks", "etc/csmKeyStore.jks",
				"installableApps/CSMGUI.ear", "database/RMTables.ddl", "license/license.txt"}) {
			assertTrue(Files.isRegularFile(profile.resolve(file)), file);
		}
		assertTrue(read(profile.resolve("properties/rmserver.properties")).contains("communications.port"));
		assertFalse(Files.getPosixFilePermissions(profile.resolve("etc/csmKeyStore.jks")).contains(OTHERS_WRITE));
		assertTrue(Files.isRegularFile(location.resolve("supportfiles/connectreset.sh")));
		assertTrue(log().contains("required bytes: 5242880"));

		assertEquals(0, run("uninstall " + P + "TPCRMCopyFiles\n"));
		assertFalse(Files.exists(profile.resolve("properties/rmserver.properties")));
		assertFalse(Files.exists(profile.resolve("etc/csmKeyStore.jks")));
		assertFalse(Files.exists(profile.resolve("license")));
		assertFalse(Files.exists(location.resolve("diagnostics")));
	}

	@Test
	public void missingMediaFileStopsTheCopy() throws Exception {
		// A missing media file stops the copy, and the log names the source path it looked for.
		assertEquals(1, install("set CSMServerSourcePath " + tmp + "/none\ninstall " + P + "TPCRMCopyFiles\n"));
		assertEquals(message("MsgTPCRMCopyfilesFailed"), System.getProperty("ExitErrorMessage"));
		assertTrue(log().contains("source not found: " + tmp + "/none/essServerConfig.properties"));
	}

	@Test
	public void jdbcDataSourceConfiguredWithoutThePasswordInTheLog() throws Exception {
		// The wsadmin log gets the real password as an argument, while the install log shows *****
		// in its place.
		assertEquals(0, install(WAS + "install " + P + "TPCRMUpdtPropCreateTestJDBC\n"));
		assertTrue(read(profile.resolve("logs/wsadmin.log")).contains("Scripts/jdbc_config.jacl "
				+ "/opt/IBM/db2/V8.1/java/db2java.zip db2inst1 " + DB2_PASSWORD + " TPCRMDB"));
		assertTrue(log().contains("db2inst1 ***** TPCRMDB"));
		assertFalse(log().contains(DB2_PASSWORD));
	}

	@Test
	public void jdbcDriverMissingStopsTheInstall() throws Exception {
		// Without the JDBC driver the install stops before wsadmin runs, so no wsadmin log exists.
		sh("rm /opt/IBM/db2/V8.1/java/db2java.zip");
		assertEquals(1, install(WAS + "install " + P + "TPCRMUpdtPropCreateTestJDBC\n"));
		assertEquals(message("MsgDB2NoJDBC"), System.getProperty("ExitErrorMessage"));
		assertFalse(Files.exists(profile.resolve("logs/wsadmin.log")));
	}

	@Test
	public void usersGroupAndCliUserMadeAndRemoved() throws Exception {
		// The users group is created with the CLI user as its member.
		assertEquals(0, install("install " + P + "TPCRMUserGroup\n"));
		assertTrue(read(Path.of("/etc/group")).matches("(?s).*\ntpcrmusers:x:\\d+:csmcli\n.*"));
		assertTrue(read(Path.of("/etc/passwd")).contains("\ncsmcli:"));

		assertEquals(0, run("uninstall " + P + "TPCRMUserGroup\n"));
		assertFalse(read(Path.of("/etc/group")).contains("tpcrmusers:"));
		assertFalse(read(Path.of("/etc/passwd")).contains("\ncsmcli:"));
	}

	@Test
	public void existingUsersGroupIsJoinedAndKept() throws Exception {
		// An existing group is joined and recorded as GrpAlreadyExist, so the uninstall deletes
		// only the user.
		sh("groupadd tpcrmusers");
		assertEquals(0, install("install " + P + "TPCRMUserGroup\n"));
		assertEquals("YES", System.getProperty("GrpAlreadyExist"));
		assertTrue(read(Path.of("/etc/group")).matches("(?s).*\ntpcrmusers:x:\\d+:csmcli\n.*"));

		assertEquals(0, run("uninstall " + P + "TPCRMUserGroup\n"));
		assertTrue(read(Path.of("/etc/group")).contains("\ntpcrmusers:"), "kept");
		assertFalse(read(Path.of("/etc/passwd")).contains("\ncsmcli:"));
		sh("groupdel tpcrmusers");
	}

	@Test
	public void serverAppsInstalledStartedAndRemoved() throws Exception {
		assertEquals(0, install(WAS + "install " + P + "TPCRMInstallRMServer\ninstall " + P + "TPCRMStartRMServer\n"));
		String wsadmin = read(profile.resolve("logs/wsadmin.log"));
		assertTrue(wsadmin.contains("Scripts/RM_Install.jacl " + profile + "/installableApps tpcrmusers csmcli "
				+ CLI_PASSWORD));
		assertTrue(wsadmin.contains("securityon db2inst1"));
		assertEquals("running", read(profile.resolve("logs/server1.state")).trim());
		String stored = read(Path.of(location + ".product.properties"));
		// The stored properties keep the security flag and the start line but no password;
		// Properties escapes each colon as \:.
		assertTrue(stored.contains("securityon=YES"));
		assertFalse(stored.contains(DB2_PASSWORD) || stored.contains(CLI_PASSWORD), "no password stored");
		assertTrue(stored.contains("WASStartCommand=wass\\:345\\:once\\:" + profile + "/bin/startServer.sh  server1"));
		assertFalse(log().contains(CLI_PASSWORD) || log().contains(DB2_PASSWORD));

		// With security off, the uninstall runs wsadmin with -conntype NONE and no credentials;
		// the stored file is then restored for the next run.
		assertEquals(0, run("set securityon NO\nuninstall " + P + "TPCRMInstallRMServer\n"));
		assertTrue(read(profile.resolve("logs/wsadmin.log")).contains("\n-conntype NONE -c $AdminApp uninstall CSMGUI\n"),
				"uninstalled with security off");
		Files.writeString(Path.of(location + ".product.properties"), stored);

		// The security ID and the password given by the set line let the uninstall stop the server
		// and remove both applications with credentials, which the install log masks.
		assertEquals(0, run("action " + P + "TPCRMSetRMSecurityId\nset RMServerSecurityPassword " + DB2_PASSWORD
				+ "\nuninstall " + P + "TPCRMStartRMServer\nuninstall " + P + "TPCRMInstallRMServer\n"));
		assertEquals("stopped", read(profile.resolve("logs/server1.state")).trim());
		wsadmin = read(profile.resolve("logs/wsadmin.log"));
		assertTrue(wsadmin.contains("-password " + DB2_PASSWORD + " -conntype NONE -c $AdminApp uninstall CSM\n"));
		assertTrue(log().contains("-password ***** -conntype NONE -c \"$AdminApp uninstall CSM\" Successful"));
		assertTrue(log().contains("-password ***** -conntype NONE -c \"$AdminApp uninstall CSMGUI\" Successful"));
		assertTrue(log().contains("stopServer.sh  server1 -username db2inst1 -password *****"));
		assertFalse(log().contains(DB2_PASSWORD));
	}

	@Test
	public void missingInstallScriptStopsTheInstall() throws Exception {
		// A jacl path that does not exist stops the install before wsadmin runs.
		assertEquals(1, install("set RM_InstalljaclPath " + tmp + "/none.jacl\n" + WAS + "install " + P
				+ "TPCRMInstallRMServer\n"));
		assertEquals(message("MsgInstallFailed", "TPCRM", location.toString()), System.getProperty("ExitErrorMessage"));
		assertFalse(Files.exists(profile.resolve("logs/wsadmin.log")));
	}

	@Test
	public void missingStartScriptStopsTheInstall() throws Exception {
		// Without WebSphere installed the start script is missing and the install fails.
		assertEquals(1, install("install " + P + "TPCRMStartRMServer\n"));
		assertEquals(message("MsgInstallFailed", "TPCRM", location.toString()), System.getProperty("ExitErrorMessage"));
	}

	@Test
	public void cliInstalledUpdatedAndRemoved() throws Exception {
		String cli = "install " + P + "TPCRMInstallCLI\n";
		assertEquals(0, install(cli));
		assertTrue(read(location.resolve("CLI/repcli.properties")).contains("server=localhost"));
		assertTrue(Files.isRegularFile(location.resolve("CLI/lib/csmcli.jar")));
		assertTrue(Files.isRegularFile(location.resolve("csmcli.sh")));
		assertFalse(Files.exists(location.resolve("CLI/csmcli.sh")));
		assertFalse(Files.getPosixFilePermissions(location.resolve("csmcli.sh")).contains(OTHERS_WRITE));

		// Old files and a registered product make the second install an update that replaces them
		// with the media's copies.
		Files.writeString(location.resolve("CLI/version.txt"), "old");
		Files.writeString(location.resolve("CLI/lib/csmcli.jar"), "old");
		register();
		assertEquals(0, install(cli));
		assertEquals(read(MEDIA.resolve("TPCRM/CSM-CLI/version.txt")), read(location.resolve("CLI/version.txt")));
		assertEquals(read(MEDIA.resolve("TPCRM/CSM-CLI/lib/csmcli.jar")), read(location.resolve("CLI/lib/csmcli.jar")));

		assertEquals(0, run("uninstall " + P + "TPCRMInstallCLI\n"));
		assertFalse(Files.exists(location.resolve("CLI")));
		assertFalse(Files.exists(location.resolve("csmcli.sh")));

		// A CdRootDir with no media ends the CLI install with the abort message.
		assertEquals(1, install("set CdRootDir " + tmp + "/none\n" + cli));
		assertEquals(message("StrAbortInstall", "TPCRM"), System.getProperty("ExitErrorMessage"));
	}

	/** Commands that write much to standard error, the WebSphere and DB2 ones, run to their end. */
	@Test
	@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void chattyCommandsRunToTheirEnd() throws Exception {
		// Each copied script gets a second line that writes 20000 lines to standard error; a
		// runner that left that pipe unread would block, and the 300-second timeout would end the
		// test.
		Path media = tmp.resolve("media");
		sh("mkdir -p " + media + " && cp -R " + MEDIA + "/EmbeddedExpress_linux_ia32 " + MEDIA + "/supportfiles " + media
				+ " && for f in " + media + "/*/install " + media + "/*/bin/*.sh " + media + "/supportfiles/*.sh; do"
				+ " sed -i '1a yes warning | head -n 20000 >&2' $f; done");
		assertEquals(0, install("set WASBinSource " + media + "/EmbeddedExpress_linux_ia32/install\nset scriptPath " + media
				+ "/supportfiles\n" + WAS + "install " + P + "TPCRMCreatPopulateDB2Inst\ninstall " + P
				+ "TPCRMUpdtPropCreateTestJDBC\ninstall " + P + "TPCRMInstallRMServer\ninstall " + P + "TPCRMStartRMServer\n"));
		assertEquals("running", read(profile.resolve("logs/server1.state")).trim());
		// All five DDL files still ran.
		assertEquals(5, Files.readAllLines(db2State().resolve("databases/TPCRMDB/ddl.log")).size());
	}
}
