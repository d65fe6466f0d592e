// Stand-in for the installer framework's bean base: variable resolution, the install log and
// the services of the running wizard.
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;

public abstract class WizardBean {
    public String resolveString(String text) {
        return Wizard.current().getServices().resolveString(text);
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.current().getServices().logEvent(source, type, message);
    }

    public Object getService(String name) throws ServiceException {
        return Wizard.current().getServices().getService(name);
    }
}
