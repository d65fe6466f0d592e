// Stand-in for the installer framework's log access: the log of the running wizard.
package com.installshield.util;

import com.installshield.wizard.Wizard;

public class LogUtils {
    public static Log getLog() {
        return Wizard.current().getServices();
    }
}
