/*
 * Runs after installation to build a final status text from the HTML product summary's summary.msg
 * for /product.xml. If the product service fails, it falls back to the ExitErrorMessage variable.
 * Success is recognised by the lead-in of the localized installed-without-errors message; a
 * connect message with the host name and secure port is then appended. Otherwise an install-failed
 * message and a log hint are added, unless the text already names TPCRMInstall.log. The result is
 * only logged.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class TPCRMPostInstall extends WizardAction
{

    /**
     * Summary type passed to getProductSummary; TPCRMPostUninstall passes 4.
     */
    private int type = 2;
    private final String productURL = "/product.xml";

    /**
     * This method is called by the Wizard Framework when an event occurs.
     */
    public void execute(WizardBeanEvent evt)
    {
        ProductService prodservice = null;
        String status = "";

        try
        {
            prodservice = (ProductService) getService("productService");
            status = prodservice.getProductSummary(
                    productURL, type, "html").getProperty("summary.msg");
        }
        catch (ServiceException e)
        {

            logEvent(this, "err", "Error occured in post install bean. Error message is : " + e.getMessage());
            status = resolveString("$J(ExitErrorMessage)");
            e.printStackTrace();
        }
        String logMsg = null;

        // Resolved with the literal "$P(displayName)" as its argument, so the placeholder can be
        // found and cut off below.
        String subStatus = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.installedWithoutErrors", new String[]
        {"$P(displayName)"});
        // Keeps only the text before the placeholder, giving a lead-in that matches whatever the
        // product name is. If the placeholder is missing, indexOf gives -1 and substring throws;
        // if it comes first, the lead-in is empty and every status matches.
        subStatus = subStatus.substring(0, subStatus.indexOf("$P(displayName)"));
        logEvent(this, "dbg", "Entering Post install bean");
        if (status.indexOf(subStatus) != -1)
        {
            logEvent(this, "dbg", "TPC-RM Installed successfully on user machine.");
            String resolvedMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTPCRMConnect", new String[]
            {LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName"),
                resolveString("$J(TPCRMServerHostName)"), resolveString("$J(TPCRMDefaultHostSecurePort)")});
            status = status + resolvedMsg;
        }
        else
        {
            // A status that already names TPCRMInstall.log is left unchanged.
            if (status.indexOf("TPCRMInstall.log") == -1)
            {
                String productName = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");

                status = status + LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgInstallFailed", new String[]
                {productName, resolveString("$P(absoluteInstallLocation)")});
                logMsg = "There was error while installation. " + "\nOne of the possible reason could be VPD corruption. " +
                        "\nPlease refer to the installation guide for more information.";
            }
        }
        logEvent(this, "dbg", status);
        if (null != logMsg)
            logEvent(this, "err", logMsg);

    }

}
