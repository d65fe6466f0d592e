package com.installshield.tpcrmbaseinstall.event.dialog.swing;

import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.ui.controls.ISPasswordControl;
import com.installshield.util.LocalizedStringResolver;

/**
 * This class handles the specific panel events.
 * 
 */

public class PanelRMAuthLDAP {

    /**
     * Saves the password to RMAuthLDAP_password, then requires host, user ID, port, base DN and
     * password to be non-empty. On success the same user ID and password become both the CLI and
     * the WAS admin credentials.
     */
    public void queryExitRMAuthLDAP(ISDialogQueryContext qc) {

        // Starts empty so that a failed read of the password field counts as blank in the check
        // below.
        String rmadlpassword = new String();
        try {
            ISPasswordControl rmadlfield = (ISPasswordControl) qc.getISPanel().getControl(
                    "RMAuthLDAPPasswordOneField");
            rmadlpassword = rmadlfield.getText();
            qc.getServices().getISDatabase().setVariableValue("RMAuthLDAP_password", rmadlpassword);
        } catch (Exception e) {
            qc.getServices().logEvent(this, "err", e);
        }

        String rmadld1;
        String rmadld2;
        String rmadld3;
        String rmadld4;
        try {
            rmadld1 = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_Host");
            rmadld2 = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_userID");
            rmadld3 = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_port");
            rmadld4 = qc.getServices().getISDatabase().getVariableValue("RMAuthLDAP_baseDN");
            qc.getServices().logEvent(this, "dbg", "LDAP Host = " + rmadld1);
            // Leaving any field blank keeps the user on the panel.
            if (rmadld1.equals("") || rmadld2.equals("") || rmadlpassword.equals("") || rmadld3.equals("") || rmadld4.equals("")) {
                qc.getWizardUI().displayUserMessage(
                        qc.getServices().resolveString(qc.getISFrame().getTitle()),
                        LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTxtFieldsBlank"),
                        1);
                (qc).setReturnValue(false);
            } else {
                System.setProperty("TPCRMCLIID", rmadld2);
                System.setProperty("WAS_ADMIN_ID", rmadld2);
                System.setProperty("TPCRMCLIPasswd", rmadlpassword);
                System.setProperty("WAS_ADMIN_PASS", rmadlpassword);
            }
        } catch (Exception e) {
            qc.getServices().logEvent(this, "err", e);
        }
    }

}
