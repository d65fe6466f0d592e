// Stand-in for the installer framework's message lookup: reads the resource bundle and fills
// {0}, {1}... from the arguments.
package com.installshield.util;

import java.util.ResourceBundle;

public class LocalizedStringResolver {
    public static String resolve(String bundle, String key) {
        return resolve(bundle, key, new String[0]);
    }

    public static String resolve(String bundle, String key, String[] args) {
        String text = ResourceBundle.getBundle(bundle).getString(key);
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
