// Stand-in for the installer framework's wizard action.
package com.installshield.wizard;

public abstract class WizardAction extends WizardBean {
    public abstract void execute(WizardBeanEvent event);

    public void build(WizardBuilderSupport support) {
    }
}
