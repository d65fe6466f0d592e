// Stand-in for the installer framework's key of a software object: the product UID.
package com.installshield.product;

public class SoftwareObjectKey {
    private final String uid;

    public SoftwareObjectKey(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }
}
