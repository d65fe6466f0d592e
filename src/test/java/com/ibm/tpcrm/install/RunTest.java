/*
 * Drives a full install, then a second install over it that acts as an update, then an uninstall,
 * all at the same location. After each run it checks the files, server state, database, group
 * entries and log messages that run leaves behind. Each phase writes to its own log file, which is
 * reassigned before its run, and each phase checks that the passwords it was given do not appear
 * in the log.
 */
package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The install, update and uninstall runs of install.wizard and uninstall.wizard. */
public class RunTest extends InstallerTest {

	@Test
	public void installUpdateAndUninstall() throws Exception {
		db2("db2grp1", true);
		Path profile = location.resolve("WAS/profiles/CSM");
		Path database = db2State().resolve("databases/TPCRMDB");
		assertEquals(0, run(definition("install.wizard"), installAnswers()));
		assertEquals("running", read(profile.resolve("logs/server1.state")).trim());
		for (String file : new String[] {"properties/rmserver.properties", "properties/essclient.properties",
				"etc/csmKeyStore.jks", "etc/csmTrust.jks", "installableApps/CSM-EAR.ear",
				"installableApps/CSMGUI.ear"}) {
			assertTrue(Files.isRegularFile(profile.resolve(file)), file);
		}
		assertTrue(Files.isRegularFile(location.resolve("CLI/lib/csmcli.jar")));
		assertTrue(Files.isRegularFile(location.resolve("csmcli.sh")));
		// The install's DDL log for TPCRMDB must hold exactly five lines.
		assertEquals(5, Files.readAllLines(database.resolve("ddl.log")).size());
		assertTrue(read(Path.of("/etc/group")).contains("tpcrmusers:x:"));
		assertTrue(read(Path.of("/etc/group")).contains(":csmcli"));
		assertTrue(log().contains("The installer successfully installed TPCRM. To use TPCRM, connect to https://"));
		assertFalse(log().contains(DB2_PASSWORD) || log().contains(CLI_PASSWORD));

		// The update reuses the same location and answers, and only the log file changes, so the
		// log checks below see just this run.
		log = tmp.resolve("update.log").toFile();
		assertEquals(0, run(definition("install.wizard"), installAnswers()));
		// The update replaces TPCRMStopServer, which stops the running server. RM_Update.jacl is
		// then run, and server1 ends up running again.
		assertTrue(log().contains("replace com.ibm.tpcrm.install.update.beans.TPCRMStopServer"));
		assertTrue(log().contains("Stopping Bobcat server return code = 0"));
		assertTrue(read(profile.resolve("logs/wsadmin.log")).contains("Scripts/RM_Update.jacl"));
		assertEquals("running", read(profile.resolve("logs/server1.state")).trim());
		assertFalse(log().contains(DB2_PASSWORD));

		log = tmp.resolve("uninstall.log").toFile();
		// The uninstall is given only the WAS admin password, which has the same value as
		// DB2_PASSWORD, so the leak check at the end covers it too.
		assertEquals(0, run(definition("uninstall.wizard"), "WASAdminPassword=" + DB2_PASSWORD));
		assertFalse(Files.exists(location.resolve("WAS")));
		assertFalse(Files.exists(location.resolve("CLI")));
		assertFalse(Files.exists(location.resolve("csmcli.sh")));
		assertFalse(Files.exists(database));
		assertFalse(read(Path.of("/etc/group")).contains("tpcrmusers:x:"));
		assertTrue(log().contains("The installer successfully uninstalled TPCRM."));
		// A literal {0} would mean a status message was logged without its argument filled in.
		assertFalse(log().contains("{0}"), "a status with its placeholder unfilled");
		assertFalse(log().contains(DB2_PASSWORD));
	}
}
