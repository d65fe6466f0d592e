// Stand-in for the installer framework's system service: OS name and version from the JVM,
// service level from sun.os.patch.level.
package com.installshield.wizard.service.system;

import java.util.Properties;

public class SystemUtilService {
    public Properties getOSProperties() {
        Properties props = new Properties();
        props.setProperty("os.name", System.getProperty("os.name"));
        props.setProperty("os.version", System.getProperty("os.version"));
        return props;
    }

    public String getOSServiceLevel() {
        return System.getProperty("sun.os.patch.level", "");
    }
}
