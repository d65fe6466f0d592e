// Stand-in for the installer framework's build support: writes the services a bean requires and
// the classes it puts into the installer to the log.
package com.installshield.wizard;

import java.io.IOException;

public class WizardBuilderSupport {
    public void putRequiredService(String name) {
        Wizard.current().getServices().logEvent(this, "dbg", "required service: " + name);
    }

    public void putClass(String name) throws IOException {
        String resource = name.replace('.', '/') + ".class";
        if (Thread.currentThread().getContextClassLoader().getResource(resource) == null) {
            throw new IOException("class not found: " + name);
        }
        Wizard.current().getServices().logEvent(this, "dbg", "class put into the installer: " + name);
    }
}
