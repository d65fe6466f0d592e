/*
 * Runs single uninstall beans through one-line action scripts and checks the system properties and
 * messages they set. stored() writes the product properties file that an earlier install would
 * leave, at the location path plus ".product.properties", which is where ProductService looks for
 * it. System properties persist between runs in the same JVM, so the tests clear or reset any
 * whose old value could satisfy a later check.
 */
package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The uninstall checks and summary, on what an install stored at the location. */
public class UninstallTest extends InstallerTest {

	/** The properties that an install stores beside the install location. */
	private void stored(String properties) throws Exception {
		// Creating the location also creates the parent directory that the sibling properties file
		// needs.
		Files.createDirectories(location);
		// For a location /tmp/a/TPCRM, this writes /tmp/a/TPCRM.product.properties.
		Files.writeString(Path.of(location + ".product.properties"), properties);
	}

	@Test
	public void uninstallRefusedWhileALanguagePackIsThere() throws Exception {
		// A LangPack_uninst folder under the location makes the check refuse with exit code 1.
		Files.createDirectories(location.resolve("LangPack_uninst"));
		assertEquals(1, run("action " + P + "TPCRMUninstCheck\n"));
		assertEquals(ChecksTest.message("StrAbortInstall", "TPCRM"), System.getProperty("ExitErrorMessage"));
		assertEquals("YES", System.getProperty("TPCRMUninstfoundErr"));
		Files.delete(location.resolve("LangPack_uninst"));
		// Reset before the second run, since the property keeps its value from the refused run.
		System.setProperty("ExitErrorMessage", "");
		assertEquals(0, run("action " + P + "TPCRMUninstCheck\n"));
	}

	@Test
	public void securityIdReadBack() throws Exception {
		stored("RMServerSecurityId=db2inst1\nsecurityon=YES\n");
		assertEquals(0, run("action " + P + "TPCRMSetRMSecurityId\n"));
		assertEquals("db2inst1", System.getProperty("RMServerSecurityId"));
		assertEquals("YES", System.getProperty("securityon"));

		// Cleared so that the csmadmin value below can only come from the second read.
		System.clearProperty("RMServerSecurityId");
		stored("RMServerSecurityId=csmadmin\n");
		assertEquals(0, run("action " + P + "TPCRMSetRMSecurityId\n"));
		assertEquals("csmadmin", System.getProperty("RMServerSecurityId"), "read without a security setting");
	}

	@Test
	public void databaseFoundAndDropAsked() throws Exception {
		db2("db2grp1", true);
		// The check needs the support scripts under the location, so they are copied there from
		// the media.
		sh("mkdir -p " + location + "/supportfiles && cp " + MEDIA + "/supportfiles/*.sh " + location + "/supportfiles");
		stored("dbName=TPCRMDB\nDBuid=db2inst1\nOSName=Red Hat Enterprise Linux\nfileSeparator=/\n");
		String check = "action " + P + "TPCRMUnInstQueryDB2InstCheck\n";
		// TPCRMDB does not exist yet, so the check reports NO.
		assertEquals(0, run(check));
		assertEquals("NO", System.getProperty("TPCRMDB2InstExist"));

		sh("db2 create database TPCRMDB");
		// Answers for the next two runs, in order: No leaves TPCRMDB2InstDelete at NO, and Yes
		// turns it to YES.
		clicker.answers("No", "Yes");
		assertEquals(0, run(check));
		assertEquals("YES", System.getProperty("TPCRMDB2InstExist"));
		assertEquals("NO", System.getProperty("TPCRMDB2InstDelete"));
		assertEquals(0, run(check));
		assertEquals("YES", System.getProperty("TPCRMDB2InstDelete"));
		assertTrue(clicker.messages().contains(ChecksTest.message("MsgDB2UnInstallInstanceExist", "TPCRMDB")));
	}

	@Test
	public void failedUninstallSummary() throws Exception {
		// The CLI uninstall fails here, so the post-uninstall summary reports errors with the
		// location and the run exits 1.
		assertEquals(1, run("uninstall " + P + "TPCRMInstallCLI\naction " + P + "TPCRMPostUninstall\n"));
		assertTrue(log().contains("The installer uninstalled TPCRM with errors. Read the uninstall log. The uninstallation of TPCRM at "
				+ location + " failed."));
	}
}
