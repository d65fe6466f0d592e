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

      String str1="", str2="";

      // Read the security user id and setting from the product bean.
       try {
           ProductService productService = (ProductService) this.getService("productService");

          String f = "/product.xml";
          String t1 = null,t2 =null;

          RMServerSecurityId =(String) productService.getProductBeanProperty(f,t1,"RMServerSecurityId");
          str2 = (String) productService.getProductBeanProperty(f,t2,"securityon");

          // A value the install did not store stays unset: System.setProperty throws
          // NullPointerException on a null value.
          if (str2 != null)
              System.setProperty("securityon", str2);
          if (RMServerSecurityId != null)
              System.setProperty("RMServerSecurityId", RMServerSecurityId);

       }
       catch (ServiceException e ){
          logEvent(this, "err", "Error reading the UserId used to turn on Security on Websphere");
          System.out.println("Error reading the UserId used to turn on Security on Websphere");
          str1 = LocalizedStringResolver.resolve(
               "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
               "StrWebSphereVersion");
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
