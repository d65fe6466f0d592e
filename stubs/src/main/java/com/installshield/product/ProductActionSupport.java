// Stand-in for the installer framework's support handed to a product action.
package com.installshield.product;

public class ProductActionSupport {
    private final OperationState state = new OperationState();

    public OperationState getOperationState() {
        return state;
    }
}
