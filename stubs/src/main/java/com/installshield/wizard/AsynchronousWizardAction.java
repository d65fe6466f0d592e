// Stand-in for the installer framework's asynchronous wizard action; the stand-in runs it in
// turn like any other action.
package com.installshield.wizard;

public abstract class AsynchronousWizardAction extends WizardAction {
}
