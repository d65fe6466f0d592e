// Stand-in for the installer framework's installed software object.
package com.installshield.product;

public interface SoftwareObject {
    SoftwareObjectKey getKey();
}
