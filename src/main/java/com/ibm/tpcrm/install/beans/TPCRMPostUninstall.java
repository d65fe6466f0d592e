/*
 * Same flow as TPCRMPostInstall, but with summary type 4 and the uninstalled-without-errors
 * message as the success test. On success it only logs. Otherwise it appends the uninstall-failed
 * message, rewrites TPCRMUninstall.log references to TPCRMInstall.log and logs a hint. The status
 * is only logged.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class TPCRMPostUninstall extends WizardAction
{
    private int type = 4;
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

            logEvent(this, "err", "Error occured in post uninstall bean. Error message is : " + e.getMessage());
            status = resolveString("$J(ExitErrorMessage)");
            e.printStackTrace();
        }
        String logMsg = null;

        // The lead-in before the placeholder is taken as in TPCRMPostInstall, with the same
        // exception when the placeholder is absent.
        String subStatus = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.uninstalledWithoutErrors", new String[]
        {"$P(displayName)"});
        subStatus = subStatus.substring(0, subStatus.indexOf("$P(displayName)"));
        logEvent(this, "dbg", "Entering Post uninstall bean");
        if (status.indexOf(subStatus) != -1)
        {
            logEvent(this, "dbg", "TPC-RM uninstalled successfully on user machine.");
        }
        else
        {
            // Skipped when the text already names TPCRMInstall.log, so the rewrite below does not
            // run then either.
            if (status.indexOf("TPCRMInstall.log") == -1)
            {
                status = status + LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgUnInstallFailed", new String[]
                {LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName"), resolveString("$P(absoluteInstallLocation)")});
                // replaceAll takes a regular expression, so each "." matches any character; every
                // occurrence is rewritten, including any in the text just appended.
                status = status.replaceAll("TPCRMUninstall.log", "TPCRMInstall.log");
                logMsg = "There was error while uninstallation. "
                   + "\nOne of the possible reason could be VPD corruption. "
                   + "\nPlease refer to the installation guide for information on manual uninstallation.";
            }
        }
        logEvent(this, "dbg", status);
        if (null != logMsg)
            logEvent(this, "err", logMsg);
    }

}
