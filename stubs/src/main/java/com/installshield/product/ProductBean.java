// Stand-in for the installer framework's product bean: any part of the product tree.
package com.installshield.product;

import com.installshield.wizard.WizardBean;

public abstract class ProductBean extends WizardBean {
    public ProductTree getProductTree() {
        return new ProductTree(this);
    }
}
