// Stand-in for the installer framework's product action failure.
package com.installshield.product;

public class ProductException extends Exception {
    public ProductException(int code) {
        this(code, "product action failed with code " + code);
    }

    public ProductException(int code, String message) {
        super(message);
    }
}
