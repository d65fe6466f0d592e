// Stand-in for the installer framework's product tree: its root and install location.
package com.installshield.product;

import com.installshield.wizard.Wizard;

public class ProductTree {
    private final ProductBean root;

    public ProductTree(ProductBean root) {
        this.root = root;
    }

    public ProductBean getRoot() {
        return root;
    }

    public String getInstallLocation(ProductBean bean) {
        return Wizard.current().getServices().resolveString("$P(absoluteInstallLocation)");
    }
}
