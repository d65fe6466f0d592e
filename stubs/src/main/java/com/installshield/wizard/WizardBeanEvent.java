// Stand-in for the installer framework's bean event, handed to a wizard action's execute.
package com.installshield.wizard;

public class WizardBeanEvent {
}
