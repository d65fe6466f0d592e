// Stand-in for the installer framework's product action: install, update (replace) and
// uninstall steps of the product, and what they need.
package com.installshield.product;

public abstract class ProductAction extends ProductBean {
    public void install(ProductActionSupport support) throws ProductException {
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
    }

    public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
    }

    public void build(ProductBuilderSupport support) {
    }

    public RequiredBytesTable getRequiredBytes() throws ProductException {
        return new RequiredBytesTable();
    }
}
