// Stand-in for the installer framework's build support of product beans.
package com.installshield.product;

import com.installshield.wizard.WizardBuilderSupport;

public class ProductBuilderSupport extends WizardBuilderSupport {
}
