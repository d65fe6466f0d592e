package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.util.LocalizedStringResolver;
import org.junit.jupiter.api.Test;

/** The install checks, wizard actions run before anything is installed. */
public class ChecksTest extends InstallerTest {
	static final String STRINGS = "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings";
	static final String START = "action " + P + "TPCRMInit\naction " + P + "TPCRMAsyncSysPreReqChk\n";

	static String message(String key, String... args) {
		return LocalizedStringResolver.resolve(STRINGS, key, args);
	}

	@Test
	public void db2DetectFindsTheRunningDb2() throws Exception {
		db2("db2grp1", true);
		assertEquals(0, run(START + "action " + P + "TPCRMAsyncDB2Detect\n"));
		assertEquals("NO", System.getProperty("TPCRMDB2Install"));
		assertEquals("NO", System.getProperty("TPCRMDB2InstNotRunning"));
	}

	@Test
	public void db2DetectRefusesDb2NotRunningOrMissing() throws Exception {
		String db2 = message("StrDB2Version");
		db2("db2grp1", false);
		assertEquals(1, run(START + "action " + P + "TPCRMAsyncDB2Detect\n"));
		assertEquals(message("MsgDB2InstNotRunning", db2), System.getProperty("ExitErrorMessage"));

		sh("rm -rf \"$DB2_STATE\"");
		assertEquals(1, run(START + "action " + P + "TPCRMAsyncDB2Detect\n"));
		assertEquals(message("MsgDB2NotPreInstalled", db2), System.getProperty("ExitErrorMessage"));
		assertTrue(log().contains("rpm -qa | grep db2"));
	}
}
