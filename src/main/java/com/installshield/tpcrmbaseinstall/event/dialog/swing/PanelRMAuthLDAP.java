/*
 * Exit handler for a panel that collects directory-server login details. It stores the typed
 * password in the wizard database, then reads host, user ID, port and base DN back from it. It
 * keeps the user on the panel while any of the five values is empty. Otherwise the user ID and
 * password are copied into system properties that serve as both the CLI credentials and the admin
 * credentials.
 */
package com.installshield.tpcrmbaseinstall.event.dialog.swing;

import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.ui.controls.ISPasswordControl;
import com.installshield.util.LocalizedStringResolver;

/**
 * This class handles the specific panel events.
 * 
 */

public class PanelRMAuthLDAP {

    public void queryExitRMAuthLDAP(ISDialogQueryContext qc) {

        // Starts empty, so a failed read of the password control counts as a blank password in the
        // check below.
        String ldapPassword = new String();
        try {
            ISPasswordControl passwordField = (ISPasswordControl) qc.getISPanel().getControl(
                    "RMAuthLDAPPasswordOneField");
            ldapPassword = passwordField.getText();
            // The password is stored before validation, so it is saved even when the panel is then
            // rejected.
            qc.getServices().getISDatabase().setVariableValue("RMAuthLDAP_password", ldapPassword);
        } catch (Exception e) {
            qc.getServices().logEvent(this, "err", e);
        }

        String ldapHost;
        String ldapUserID;
        String ldapPort;
        String ldapBaseDN;
        try {
            ldapHost = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_Host");
            ldapUserID = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_userID");
            ldapPort = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_port");
            ldapBaseDN = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_baseDN");
            qc.getServices().logEvent(this, "dbg", "LDAP Host = " + ldapHost);
            // If any value is null, equals throws; the catch below only logs it, and the return
            // value is left unchanged.
            if (ldapHost.equals("") || ldapUserID.equals("") || ldapPassword.equals("") || ldapPort.equals("") || ldapBaseDN.equals("")) {
                qc.getWizardUI().displayUserMessage(
                        qc.getServices().resolveString(qc.getISFrame().getTitle()),
                        LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTxtFieldsBlank"),
                        1);
                (qc).setReturnValue(false);
            } else {
                // The same user ID and password fill both pairs of properties.
                System.setProperty("TPCRMCLIID", ldapUserID);
                System.setProperty("WAS_ADMIN_ID", ldapUserID);
                System.setProperty("TPCRMCLIPasswd", ldapPassword);
                System.setProperty("WAS_ADMIN_PASS", ldapPassword);
            }
        } catch (Exception e) {
            qc.getServices().logEvent(this, "err", e);
        }
    }

}
