package com.ibm.tpcrm.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

public class TPCRMSetRMSecurityId extends WizardAction {
    String RMServerSecurityId;
    String exitErrMsg;
    
    /**
     * Copies the security settings from the product bean into system properties. On a
     * ServiceException it sets ExitErrorMessage instead and does not rethrow, so the wizard goes
     * on.
     */
    public void execute(WizardBeanEvent event) {

      // Read the security user id and setting from the product bean.
       try {
           ProductService productService = (ProductService) this.getService("productService");

          String productURL = "/product.xml";

          RMServerSecurityId =(String) productService.getProductBeanProperty(productURL,null,"RMServerSecurityId");
          String securityOn = (String) productService.getProductBeanProperty(productURL,null,"securityon");

          // A value the install did not store stays unset: System.setProperty throws
          // NullPointerException on a null value.
          if (securityOn != null)
              System.setProperty("securityon", securityOn);
          if (RMServerSecurityId != null)
              System.setProperty("RMServerSecurityId", RMServerSecurityId);

       }
       catch (ServiceException e ){
          logEvent(this, "err", "Error reading the UserId used to turn on Security on Websphere");
          System.out.println("Error reading the UserId used to turn on Security on Websphere");
          exitErrMsg= LocalizedStringResolver.resolve(
               "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
               "StrAbortUnInstall");

          System.setProperty("ExitErrorMessage", exitErrMsg);

       }

  }


	/**
	 * This method establishes the services
	 * requested by the execute method.
	 */
	public void build( WizardBuilderSupport support) {
		// Registers productService so that getService("productService") in execute can resolve it.
		support.putRequiredService("productService");
	}
}
