// Stand-in for the installer framework's event context of a dialog: its panel of controls.
package com.installshield.event.ui;

import com.installshield.event.ISQueryContext;
import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

public class ISDialogContext extends ISQueryContext {
    private final ISPanel panel;

    public ISDialogContext(Wizard wizard, ISPanel panel) {
        super(wizard);
        this.panel = panel;
    }

    public ISPanel getISPanel() {
        return panel;
    }

    public ISPanel getISFrame() {
        return panel;
    }

    public WizardServices getWizardUI() {
        return getServices();
    }
}
