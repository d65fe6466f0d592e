/*
 * Enables the DB2 radio button on entry only when TPCRMDB2UnsupportVer resolves to "No", ignoring
 * case.
 */
package com.installshield.tpcrmbaseinstall.event.dialog.swing;

import com.installshield.event.ui.ISDialogContext;

/**
 * This class handles the specific panel events.
 *
 */
public class PanelRMDBChoice {

    public void enteredRMDBChoice(ISDialogContext dc) {
        final String TPCRMDB2UnsupportVer = "$J(TPCRMDB2UnsupportVer)";
        String db2unsupport = dc.resolveString(TPCRMDB2UnsupportVer);
        dc.getServices().logEvent(this, "dbg",
                "XXX " + TPCRMDB2UnsupportVer + " = " + db2unsupport);
        // Any other value, including an empty one, disables the choice.
        boolean db2enabled = "No".equalsIgnoreCase(db2unsupport);
        dc.getISPanel().getRadioButton("RMDBRadio_DB2").setEnabled(db2enabled);
    }

} // class
