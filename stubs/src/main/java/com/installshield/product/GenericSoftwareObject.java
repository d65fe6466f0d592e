// Stand-in for the installer framework's product root: the software object of the product.
package com.installshield.product;

public class GenericSoftwareObject extends ProductBean implements SoftwareObject {
    private final SoftwareObjectKey key;

    public GenericSoftwareObject(String uid) {
        key = new SoftwareObjectKey(uid);
    }

    public SoftwareObjectKey getKey() {
        return key;
    }
}
