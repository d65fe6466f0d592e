/*
 * Decides during the wizard whether this run updates an existing installation, and publishes the
 * answer as JVM system properties for later steps to read. execute reads the product key from
 * /product.xml through getProductUUID. It then asks the registry for a software object under that
 * key at the install location, and checks whether two server home directories exist on disk.
 * IS_UPDATE is set to YES only when a registered object and at least one of those directories are
 * both found, otherwise NO; IS_PATH_TOO_LONG is set separately for long install paths.
 */
package com.ibm.tpcrm.install.update.beans;

import com.ibm.tpcrm.install.beans.CommandEnvironment;
import com.ibm.tpcrm.install.beans.config.WebSphereConfig;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductBean;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

public class TPCRMCheckIsUpdate extends WizardAction implements CommandEnvironment {

	public void execute(WizardBeanEvent event)
    {
         logEvent(this, "dbg", "Enter: execute");
         // Resolved before the try block so the path-length check at the end still runs when a
         // service call throws.
         String destination = resolveString("$P(absoluteInstallLocation)");
         String productUUID;

		try {
            // Null when /product.xml has no GenericSoftwareObject root or the product service
            // fails; the value is passed to the registry as is.
            productUUID = getProductUUID();
            RegistryService registry = (RegistryService) getService( "registryService" );
            SoftwareObject tpcrmSO = registry.getSoftwareObject(productUUID,destination) ;

            logEvent(this, "dbg", "The UUID of the product is : " + productUUID);
            String was6DefaultDir = WebSphereConfig.getWebSphere60HomeDirectory(this);
            String was61DefaultDir = WebSphereConfig.getWebSphere61HomeDirectory(this);
            boolean isWAS6Installed = (new File(was6DefaultDir)).exists();
            boolean isWAS61Installed = (new File(was61DefaultDir)).exists();
            logEvent(this, "dbg", "Check WAS 6.0 ("
                                    + was6DefaultDir + ") : " + isWAS6Installed);
            logEvent(this, "dbg", "Check WAS 6.1 ("
                                    + was61DefaultDir + ") : " + isWAS61Installed);

            // Both conditions must hold: a registry entry with neither home directory on disk, or
            // a directory with no registry entry, is handled as a first-time install.
            if (null != tpcrmSO && (isWAS61Installed || isWAS6Installed)) {
            	logEvent(this, "dbg", "This is update install action going.");

                 System.setProperty("IS_UPDATE", "YES");
                 // This uses WebSphereConfig's own test rather than the directory checks above, so
                 // previous.version depends only on that helper.
                 if (WebSphereConfig.isWebSphere60Installed(this)) {
                    System.setProperty("previous.version", "3.1");
                 }
            	logEvent(this, "dbg", "Setting to ALWAYS_REPLACE");
         	  }
         	 else {
         		logEvent(this, "dbg", "This is first time install action going.");

                // No WAS or Update install so this is normal mode.
            System.setProperty("IS_UPDATE", "NO");
         	 }

        } catch (ServiceException e) {
            // When a service lookup throws, neither branch above runs, so IS_UPDATE keeps any
            // earlier value or stays unset.
            logEvent(this, "err", e);
        }

        // Flag destination directories of 60 or more characters as too long.
        logEvent(this, "dbg", "Destination directory length = " + destination.length());
        // Example: a 59-character path leaves IS_PATH_TOO_LONG untouched, while a 60-character
        // path sets it to YES; nothing here sets it back to NO.
        if (destination.length() >= 60) {
          	logEvent(this, "dbg", "Yes. It is too long.");
          	System.setProperty("IS_PATH_TOO_LONG", "YES");
        }

        logEvent(this, "dbg", "Exit: execute");
    }

    /**
     * Reads only the "key" attribute of the product tree root and returns its UID, or null when
     * the root is another bean type or the product service throws.
     */
    private String getProductUUID() {
        String uuid = null;

		try {
            ProductService productService = (ProductService) getService( "productService" );
            ProductBean product = productService.getSoftwareObjectTree( "/product.xml", new String[] { "key" } ).getRoot();
            if (product instanceof GenericSoftwareObject) {
                GenericSoftwareObject gso = (GenericSoftwareObject) product;
                uuid = gso.getKey().getUID();
            }

        } catch (ServiceException e) {
            logEvent(this, "err", e);
        }
        return uuid;
    }

    /**
     * Lets helpers that take a CommandEnvironment, such as the WebSphereConfig calls above,
     * resolve wizard variables through this action.
     */
    public String resolve( String value )
    {
    	return resolveString( value );
    }
}
