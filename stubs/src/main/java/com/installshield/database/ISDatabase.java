// Stand-in for the installer framework's wizard variable store.
package com.installshield.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class ISDatabase {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public synchronized String getVariableValue(String name) {
        String value = variables.get(name);
        return value == null ? "" : value;
    }

    public synchronized void setVariableValue(String name, String value) throws ISDatabaseException {
        if (name == null) {
            throw new ISDatabaseException("no variable name");
        }
        variables.put(name, value);
    }
}
