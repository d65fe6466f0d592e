// Stand-in for the installer framework's wizard condition.
package com.installshield.wizard;

public abstract class WizardBeanCondition extends WizardBean {
    public abstract boolean evaluateTrueCondition();

    public void build(WizardBuilderSupport support) {
    }
}
