// Stand-in for the installer framework's build support: records the services a bean requires
// and the classes it puts into the installer, and writes each to the log.
package com.installshield.wizard;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class WizardBuilderSupport {
    private final Set<String> services = new LinkedHashSet<>();
    private final Set<String> classes = new LinkedHashSet<>();

    public void putRequiredService(String name) {
        services.add(name);
        Wizard.current().getServices().logEvent(this, "dbg", "required service: " + name);
    }

    public void putClass(String name) throws IOException {
        String resource = name.replace('.', '/') + ".class";
        if (Thread.currentThread().getContextClassLoader().getResource(resource) == null) {
            throw new IOException("class not found: " + name);
        }
        classes.add(name);
        Wizard.current().getServices().logEvent(this, "dbg", "class put into the installer: " + name);
    }

    public Set<String> getRequiredServices() {
        return services;
    }

    public Set<String> getClasses() {
        return classes;
    }
}
