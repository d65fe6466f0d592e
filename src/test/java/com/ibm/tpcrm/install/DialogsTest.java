package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.wizard.Wizard;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The dialogs' event handlers, run by the launcher's dialog step. */
public class DialogsTest extends InstallerTest {
	static final String D = "com.installshield.tpcrmbaseinstall.event.dialog.swing.";
	static final String REASSIGN = "dialog DestinationReassign " + D
			+ "PanelDestinationReassign text:InstallDirTooLong browse:ReassignBrowseControl\n";
	static final String LDAP = "dialog RMAuthLDAP " + D + "PanelRMAuthLDAP text:RMAuthLDAP_Host text:RMAuthLDAP_port "
			+ "text:RMAuthLDAP_baseDN text:RMAuthLDAP_userID password:RMAuthLDAPPasswordOneField\n";

	@Test
	public void destinationWithSpacesIsRefusedOnSuse() throws Exception {
		String suse = "set TPCRMOSName \"SUSE LINUX Enterprise Server\"\n";
		assertEquals(1, run(suse + REASSIGN, "ReassignBrowseControl=/opt/my dir"));
		assertTrue(clicker.messages().contains(ChecksTest.message("MsgInvalidInstallLocation")));
		assertEquals(0, run(suse + REASSIGN, "ReassignBrowseControl=/opt/mydir"));
		assertEquals("/opt/mydir", Wizard.current().getServices().resolveString("$V(IS_DESTINATION)"));
		assertEquals("/opt/mydir", Wizard.current().getServices().resolveString("$P(absoluteInstallLocation)"));
		assertEquals(location.toString(), System.getProperty("OLD_INSTALL_LOC"));
	}

	@Test
	public void ldapUserBecomesTheCliUser() throws Exception {
		assertEquals(0, run(ChecksTest.START + LDAP + "set TPCRMUsersGroup ldapusers\ninstall " + P + "TPCRMUserGroup\n",
				"RMAuthLDAP_Host=ldap.example.com", "RMAuthLDAP_port=389", "RMAuthLDAP_baseDN=dc=example",
				"RMAuthLDAP_userID=ldapadmin", "RMAuthLDAPPasswordOneField=" + CLI_PASSWORD));
		assertEquals("ldapadmin", System.getProperty("WAS_ADMIN_ID"));
		assertTrue(read(Path.of("/etc/passwd")).contains("ldapadmin:"));
		assertTrue(read(Path.of("/etc/group")).contains("ldapusers:x:"));
		sh("userdel ldapadmin; groupdel ldapusers");
	}
}
