/*
 * Runs the dialogs' event handlers through the launcher's dialog lines, with the answers given as
 * field name and value pairs, and checks what the handlers accept, refuse and record. A refused
 * answer leaves the dialog open; the clicker closes it after its one Next, so the run ends with 1
 * and the box text the handler showed can be found in clicker.messages(). One test calls a panel
 * handler directly on a new Wizard without the launcher.
 */
package com.ibm.tpcrm.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.event.ui.ISDialogContext;
import com.installshield.tpcrmbaseinstall.event.dialog.swing.PanelRMDBChoice;
import com.installshield.ui.controls.ISPanel;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.Wizard;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The dialogs' event handlers, run by the launcher's dialog step. */
public class DialogsTest extends InstallerTest {
	static final String D = "com.installshield.tpcrmbaseinstall.event.dialog.swing.";
	/**
	 * A dialog line names the panel class and its fields; the answers in run() are keyed by these
	 * field names.
	 */
	static final String REASSIGN = "dialog DestinationReassign " + D
			+ "PanelDestinationReassign text:InstallDirTooLong browse:ReassignBrowseControl\n";
	static final String LDAP = "dialog RMAuthLDAP " + D + "PanelRMAuthLDAP text:RMAuthLDAP_Host text:RMAuthLDAP_port "
			+ "text:RMAuthLDAP_baseDN text:RMAuthLDAP_userID password:RMAuthLDAPPasswordOneField\n";

	@Test
	public void destinationWithSpacesIsRefusedOnSuse() throws Exception {
		// On SuSE a destination holding a space is refused with the invalid-location box.
		String suse = "set TPCRMOSName \"SUSE LINUX Enterprise Server\"\n";
		assertEquals(1, run(suse + REASSIGN, "ReassignBrowseControl=/opt/my dir"));
		assertTrue(clicker.messages().contains(ChecksTest.message("MsgInvalidInstallLocation")));
		assertEquals(0, run(suse + REASSIGN, "ReassignBrowseControl=/opt/mydir"));
		// An accepted destination becomes both IS_DESTINATION and the install location, while
		// OLD_INSTALL_LOC keeps the location run() set first.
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

	@Test
	public void destinationRules() throws Exception {
		String redHat = "set TPCRMOSName \"Red Hat Enterprise Linux\"\n";
		// A blank destination shows the box asking for a folder, and the proposed location is the
		// default one.
		assertEquals(1, run(redHat + REASSIGN, "ReassignBrowseControl= "));
		assertTrue(clicker.messages().contains(LocalizedStringResolver.resolve(
				"com.installshield.product.i18n.ProductResources", "DestinationPanel.specifyDirectory")));
		assertEquals("/opt/IBM/replication", Wizard.current().getServices().resolveString("$V(PROPOSED_LOCATION)"));
		// Length limit: /opt/ and 55 x's make 60 characters and are refused, 54 x's make 59 and
		// are accepted.
		assertEquals(1, run(redHat + REASSIGN, "ReassignBrowseControl=/opt/" + "x".repeat(55)));
		assertEquals(1, run(redHat + REASSIGN, "ReassignBrowseControl=/opt/my dir"));
		assertEquals(0, run(redHat + REASSIGN, "ReassignBrowseControl=/opt/" + "x".repeat(54)));
	}

	@Test
	public void db2ChoiceEnabledOnlyForASupportedDb2() throws Exception {
		// The empty value is included to show that only an exact NO enables the choice.
		for (String unsupported : new String[] {"NO", "YES", ""}) {
			System.setProperty("TPCRMDB2UnsupportVer", unsupported);
			ISPanel panel = new ISPanel("RMDBChoice");
			panel.add("radio", "RMDBRadio_DB2");
			new PanelRMDBChoice().enteredRMDBChoice(new ISDialogContext(new Wizard(log), panel));
			assertEquals("NO".equals(unsupported), panel.getRadioButton("RMDBRadio_DB2").isEnabled(), unsupported);
		}
	}

	@Test
	public void blankLdapFieldKeepsTheUserOnTheDialog() throws Exception {
		// The base DN answer is left out, so the handler keeps the user on the dialog, leaves
		// TPCRMCLIID empty and writes no password to the log.
		System.setProperty("TPCRMCLIID", "");
		assertEquals(1, run(LDAP, "RMAuthLDAP_Host=ldap.example.com", "RMAuthLDAP_port=389",
				"RMAuthLDAP_userID=ldapadmin", "RMAuthLDAPPasswordOneField=" + CLI_PASSWORD));
		assertTrue(clicker.messages().contains(ChecksTest.message("MsgTxtFieldsBlank")));
		assertEquals("", System.getProperty("TPCRMCLIID"));
		assertFalse(log().contains(CLI_PASSWORD));
	}
}
