/*
 * Checks update detection and the server stop done during an update. TPCRMCheckIsUpdate reports
 * through the system properties IS_UPDATE, previous.version and IS_PATH_TOO_LONG, based on
 * registration, which WAS folder sits under the location, and how long the location is. For
 * TPCRMStopServer, webSphere() starts a real server1, so its state file shows whether each case
 * stopped it. Properties are cleared first because they persist between runs in one JVM.
 */
package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Update detection (TPCRMCheckIsUpdate) and the server stop of an update (TPCRMStopServer). */
public class UpdateTest extends InstallerTest {
	private static final String CHECK = "action com.ibm.tpcrm.install.update.beans.TPCRMCheckIsUpdate\n";
	/**
	 * Sets the admin id and password variables, then runs the bean's install step; using the known
	 * password value lets the log be checked for it.
	 */
	private static final String STOP = "set TPCRMDB2AdminID db2inst1\nset TPCRMDB2AdminPasswd " + DB2_PASSWORD
			+ "\ninstall com.ibm.tpcrm.install.update.beans.TPCRMStopServer\n";

	@Test
	public void updateIsARegisteredProductWithWebSphere() throws Exception {
		// Cleared so that the 3.1 checked below must come from this run.
		System.clearProperty("previous.version");
		register();
		Files.createDirectories(location.resolve("WAS"));
		assertEquals(0, run(CHECK));
		assertEquals("YES", System.getProperty("IS_UPDATE"));
		assertEquals("3.1", System.getProperty("previous.version"));
	}

	@Test
	public void updateRulesAndLongPaths() throws Exception {
		System.clearProperty("previous.version");
		System.clearProperty("IS_PATH_TOO_LONG");
		Files.createDirectories(location.resolve("WAS"));
		assertEquals(0, run(CHECK));
		// A WAS folder without registration is not an update.
		assertEquals("NO", System.getProperty("IS_UPDATE"), "not registered");

		register();
		Files.delete(location.resolve("WAS"));
		// An eWAS folder instead of WAS still counts as an update, but sets no previous version.
		Files.createDirectories(location.resolve("eWAS"));
		assertEquals(0, run(CHECK));
		assertEquals("YES", System.getProperty("IS_UPDATE"), "WebSphere 6.1 only");
		assertNull(System.getProperty("previous.version"));
		assertNull(System.getProperty("IS_PATH_TOO_LONG"));

		String base = tmp.resolve("d").toString() + "/";
		// The repeat pads the whole location string to exactly 59 characters; with a 20-character
		// base, that means 39 x's.
		location = Path.of(base + "x".repeat(59 - base.length()));
		assertEquals(0, run(CHECK));
		assertNull(System.getProperty("IS_PATH_TOO_LONG"), "59 characters");
		// 60 characters is the first length the check flags as too long.
		location = Path.of(base + "x".repeat(60 - base.length()));
		assertEquals(0, run(CHECK));
		assertEquals("YES", System.getProperty("IS_PATH_TOO_LONG"), "60 characters");
	}

	/** WebSphere installed at the install location in folder, with its profile and server1 running. */
	private Path webSphere(String folder) {
		Path was = location.resolve(folder);
		// The three steps are joined with &&, so the chain stops at the first failure and a single
		// exit code of 0 covers all three.
		assertEquals(0, sh(MEDIA + "/EmbeddedExpress_linux_ia32/install -installRoot " + was + " -hostname h && " + was
				+ "/bin/wasprofile.sh -create -profilePath " + was + "/profiles/CSM && " + was
				+ "/profiles/CSM/bin/startServer.sh server1"));
		// The tests read this file to see whether server1 is running or stopped.
		return was.resolve("profiles/CSM/logs/server1.state");
	}

	@Test
	public void updateStopsTheServer() throws Exception {
		Path state = webSphere("WAS");
		register();
		assertEquals(0, run("set IS_UPDATE YES\n" + STOP));
		assertEquals("stopped", read(state).trim());
		String log = log();
		// The stop runs through CmdRunner, and the logged command keeps the $J references in place
		// of the password itself.
		assertTrue(log.contains("class put into the installer: com.ibm.tpcrm.install.beans.CmdRunner"));
		assertTrue(log.contains("stopServer.sh server1 -username $J(TPCRMDB2AdminID) -password $J(TPCRMDB2AdminPasswd)"));
		// OperationState logs each percent as progress: N%, clamped to the range 0 to 100.
		assertTrue(log.contains("progress: 100%"));
		assertFalse(log.contains(DB2_PASSWORD));
	}

	@Test
	public void stopRules() throws Exception {
		Path state = webSphere("eWAS");
		// The product is not registered yet, so even with IS_UPDATE set to YES the server keeps
		// running.
		assertEquals(0, run("set IS_UPDATE YES\n" + STOP));
		assertEquals("running", read(state).trim(), "a first install stops nothing");

		register();
		assertEquals(0, run("set IS_UPDATE NO\n" + STOP));
		assertEquals("running", read(state).trim(), "not an update");

		// Lowercase yes is accepted as an update.
		assertEquals(0, run("set IS_UPDATE yes\n" + STOP));
		assertEquals("stopped", read(state).trim(), "WebSphere 6.1 server");
		// The eWAS stop path is logged with the install location variable still unresolved.
		assertTrue(log().contains("Stopping Server: $P(absoluteInstallLocation)/eWAS/profiles/CSM/bin/stopServer.sh server1"));
	}
}
