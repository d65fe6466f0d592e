// Stand-in for the installer framework's event context of a dialog's query events.
package com.installshield.event;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

public class ISQueryContext {
    protected final Wizard wizard;

    public ISQueryContext(Wizard wizard) {
        this.wizard = wizard;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public WizardServices getServices() {
        return wizard.getServices();
    }

    public String resolveString(String text) {
        return getServices().resolveString(text);
    }

    public void logEvent(Object source, String type, Object message) {
        getServices().logEvent(source, type, message);
    }

    public Object getService(String name) throws ServiceException {
        return getServices().getService(name);
    }
}
