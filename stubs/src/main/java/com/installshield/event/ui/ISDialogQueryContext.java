// Stand-in for the installer framework's event context of a dialog's exit query: a false
// return value keeps the user on the dialog.
package com.installshield.event.ui;

import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;

public class ISDialogQueryContext extends ISDialogContext {
    private boolean returnValue = true;

    public ISDialogQueryContext(Wizard wizard, ISPanel panel) {
        super(wizard, panel);
    }

    public void setReturnValue(boolean value) {
        returnValue = value;
    }

    public boolean getReturnValue() {
        return returnValue;
    }
}
