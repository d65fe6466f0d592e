// Stand-in for the installer framework's wizard variable store failure.
package com.installshield.database;

public class ISDatabaseException extends Exception {
    public ISDatabaseException(String message) {
        super(message);
    }
}
