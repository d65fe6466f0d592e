/*
 * Event handlers for a panel that asks for a new install directory. On init, the current
 * IS_DESTINATION is shown in the InstallDirTooLong field. On enter, a default location for the
 * detected OS is stored as PROPOSED_LOCATION. On exit, the chosen directory is checked for length,
 * blank text, spaces on two Linux distributions, a valid file name and writability. An accepted
 * directory becomes the product's installLocation and IS_DESTINATION, and the old and new paths go
 * to later steps as system properties; RETURN_VAL in the wizard database mirrors the outcome.
 */
package com.installshield.tpcrmbaseinstall.event.dialog.swing;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ISQueryContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductBean;
import com.installshield.product.service.product.ProductService;
import com.installshield.ui.controls.ISBrowseControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LogUtils;
import com.installshield.util.StringUtils;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * This class handles the Destination Directory Reassignment panel events.
 * 
 */

public class PanelDestinationReassign
{
	private static final String INSTALL_LOCATION = "installLocation";
    private static final String BROWSE_CONTROL_ID= "ReassignBrowseControl";
    private static final String DESTINATION_VAR_NAME= "IS_DESTINATION";
    private static final String RETURN_VAL="RETURN_VAL";
    /**
     * Holds the last default chosen by queryEnterDestinationReassign; starts empty.
     */
    private String proposedInstallLocation="";
	
	public void initializeUIDestinationReassign(ISDialogContext context)
	{
		// Stays "" if the database lookup throws, so the text field is still given a non-null
		// value.
		String defaultDestination="";
		 
		try {
			defaultDestination = context.getServices().getISDatabase().getVariableValue(DESTINATION_VAR_NAME);

		} catch (ServiceException se) {
			context.logEvent(this, "err", se);
		}

		// queryExitDestinationReassign reads this field back as the old install location, so it
		// must still hold the original destination when the panel exits.
		context.getISPanel().getTextField("InstallDirTooLong").setText(defaultDestination);
	}
	
	public void queryEnterDestinationReassign(ISQueryContext qc)
    {
    	// Any OS name that starts with "Windows" gets a drive-letter path; every other name gets
    	// the POSIX default.
    	if ((qc.resolveString("$J(TPCRMOSName)").startsWith("Windows")))						
        	 proposedInstallLocation = "C:\\Program Files\\IBM\\replication";
    	else
    		proposedInstallLocation = "/opt/IBM/replication";
    		
    	// Record the proposed location and mark the panel as valid.
    	try {
			qc.getServices().getISDatabase().setVariableValue("PROPOSED_LOCATION", proposedInstallLocation);
			// RETURN_VAL is set to "true" on entry, so it reads true until an exit attempt fails.
			qc.getServices().getISDatabase().setVariableValue(RETURN_VAL, "true");
		} catch (ISDatabaseException e) {
			qc.logEvent(this, "err", e);
		} catch (ServiceException e) {
			qc.logEvent(this, "err", e);
		}
    }

	
	
	
	/**
	 * Accepts a non-null path of fewer than 60 characters that passes validateDestination. On
	 * acceptance it updates the product tree and IS_DESTINATION, and publishes the old and new
	 * locations as system properties.
	 */
	public void queryExitDestinationReassign(ISDialogQueryContext qc)
    {
		qc.logEvent( this, "dbg",  "Enter: queryExitDestinationReassign" );
		ISBrowseControl browseControl = qc.getISPanel().getBrowseControl( BROWSE_CONTROL_ID );
		if (browseControl != null)
		{
			try {
				String fileName = browseControl.getFile();
				// The checks run left to right, so a null path or one of 60 or more characters
				// never reaches validateDestination and shows no dialog.
				if (fileName == null || fileName.length() >= 60 || !validateDestination(qc.getWizard(), fileName, qc))
				{
					qc.logEvent( this, "dbg",  "Unable to validate file path." );
					qc.getServices().getISDatabase().setVariableValue(RETURN_VAL, "false");					
					// Puts the rejected text back into the browse control so the user can edit it.
					browseControl.setFile(fileName);
				}
				else
				{
					// The product tree is updated before IS_DESTINATION. If the database write
					// then throws, installLocation already holds the new path while the method
					// falls through to a false result.
					updateProductTree((ProductService) qc.getService( "productService" ), fileName);
					(qc).setReturnValue(true);
					
					qc.getServices().getISDatabase().setVariableValue(DESTINATION_VAR_NAME, fileName);
					
					// Read from the field that initializeUIDestinationReassign filled, which still
					// holds the destination from before this panel.
					String oldInstLoc = qc.getISPanel().getTextField("InstallDirTooLong").getText();
					qc.logEvent( this, "dbg",  "Setting $J(OLD_INSTALL_LOC) = " + oldInstLoc);
					System.setProperty("OLD_INSTALL_LOC", oldInstLoc); 
					qc.logEvent( this, "dbg",  "Setting $J(NEW_INSTALL_LOC) = " + fileName);
					System.setProperty("NEW_INSTALL_LOC", fileName); 

					// Marks the instance as existing. TPCRMDB2InstName keeps its current value or
					// defaults to TPCRM, and it is written back either way so later readers always
					// find it set.
					System.setProperty("TPCRMDB2InstExist", "YES");
					String db2InstName = System.getProperty("TPCRMDB2InstName", "TPCRM");
					System.setProperty("TPCRMDB2InstName", db2InstName);
					
					qc.getServices().getISDatabase().setVariableValue(RETURN_VAL, "true");
					qc.logEvent( this, "dbg",  "Exit: queryExitDestinationReassign - All Setup." );
					// Returning here skips the false result set at the end of the method.
					return;
				}
			} catch (ServiceException e1) {
				LogUtils.getLog().logEvent(this, "err", e1);
			} catch (ISDatabaseException e2) {
				LogUtils.getLog().logEvent(this, "err", e2);
			}
		}
		else {
			qc.logEvent( this, "dbg",  "BrowseControl was null." );
		}
		
		// Reached when the browse control is missing, when validation fails, or when a service or
		// database call throws.
		qc.setReturnValue(false);
		qc.logEvent( this, "dbg",  "Exit: queryExitDestinationReassign - Some problem." );
    }

    /**
     * Same lookup as in the update check, but through the dialog context. It returns null when the
     * root is not a GenericSoftwareObject or the service throws.
     */
    private String getProductUUID(ISDialogQueryContext qc) {
        String uuid = null;

		try {
            ProductService productService = (ProductService) qc.getService( "productService" );
            ProductBean product = productService.getSoftwareObjectTree( "/product.xml", new String[] { "key" } ).getRoot();
            if (product instanceof GenericSoftwareObject) {
                GenericSoftwareObject gso = (GenericSoftwareObject) product;
                uuid = gso.getKey().getUID();
            }

        } catch (ServiceException e) {
           qc.logEvent(this, "err", e);
        }
        return uuid;
    }


   /**
    * Substitution parameters are passed only when the array is non-empty. Any failure while
    * resolving or displaying becomes an Error that ends the handler.
    */
   private void showLocalizedErrorMsg(Wizard wizard, String bundleName, String titleKey, String descrKey,
            String[] params) {
        try {
            String title = LocalizedStringResolver.resolve(bundleName, titleKey);
            String description;
            if (params.length != 0) {
                description = LocalizedStringResolver.resolve(bundleName, descrKey, params);
            } else {
                description = LocalizedStringResolver.resolve(bundleName, descrKey);
            }

            wizard.getServices().displayUserMessage(title, description,
                    4);
        } catch (Exception e) {
            throw new Error();
        }
    }
   
    private boolean validateDestination(Wizard wizard, String newDestination, ISDialogQueryContext qc) {

        // Blank or whitespace-only input shows the "specify a directory" message before any file
        // checks run.
        if (StringUtils.isWhitespace(newDestination)) {
        	            
            showLocalizedErrorMsg(wizard, "com.installshield.product.i18n.ProductResources",
                    "DestinationPanel.destinationDirectory", "DestinationPanel.specifyDirectory",
                    new String[] {});
          
            return false;
        }

        try {
        	
            FileService fileService = (FileService) wizard.getServices().getService(
                    "fileService");
            // On these two distributions any space in the path is rejected; other systems accept
            // spaces.
            if ((qc.resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux")) || 
            		(qc.resolveString("$J(TPCRMOSName)").equals( "SUSE LINUX Enterprise Server"))) {
                if (newDestination.indexOf(" ") >= 0) {
                	showLocalizedErrorMsg(wizard, "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName", "MsgInvalidInstallLocation", new String[] {});
                	return false;
                }
            }            
            // A name the file service rejects throws ServiceException, and the catch below shows
            // its message.
            fileService.validateFileName(newDestination);
                        

            if (isDirectoryWritable(fileService, newDestination)) {
                return true;
            } else {

                showLocalizedErrorMsg(wizard, "com.installshield.product.i18n.ProductResources",
                        "DestinationPanel.destinationDirectory",
                        "notWritable", new String[] {
                        		newDestination});
              

                return false;
            }
        } catch (ServiceException se) {
            
            showErrorMsg(wizard, LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
                  "DestinationPanel.destinationDirectory"), se.getMessage());

            return false;
        }
    }
    
    /**
     * Tests writability by really creating the missing part of the path and then removing it.
     * Example: when only /a exists, /a/b/c and then /a/b are pushed, /a/b and then /a/b/c are
     * created, and /a/b/c and then /a/b are deleted. Any exception, including the read-only
     * IOException, returns false and logs a warning.
     */
    private boolean isDirectoryWritable(FileService fileService, String newDestination) {

        try {
            if (fileService.fileExists(newDestination)) {
                if (!fileService.isDirectoryWritable(newDestination)) {
                    throw new IOException("Directory exists and its read-only");
                }
        }

        // create any needed directories in path, then delete (so the
            // directory remains untouched when this works)

            Stack neededDirs = new Stack();
            String current = newDestination;
               // Stops at the first ancestor that exists, or at null when none does.
               while (current != null && !fileService.fileExists(current)) {
                neededDirs.push(current);
                current = fileService.getParent(current);
            }

            // create needed dirs then delete them, collecting successfully
                // created dirs

            Vector existingDirs = new Vector();
            while (!neededDirs.isEmpty()) {
                current = (String) neededDirs.pop();
                fileService.createDirectory(current);
                existingDirs.addElement(current);
            }
            // Deletes in reverse creation order, so each child goes before its parent.
            for (int i = existingDirs.size() - 1; i >= 0; i--) {
                fileService.deleteDirectory((String) existingDirs.elementAt(i));
            }

            return true;
        } catch (Exception e) {
            LogUtils.getLog().logEvent(this, "wrn", e.getMessage());
            return false;
        }
    }
    
    /**
     * Same as showLocalizedErrorMsg, but the title and text arrive already resolved.
     */
    private void showErrorMsg(Wizard wizard, String title, String description) {
        try {
            wizard.getServices().displayUserMessage(title, description,
                    4);
        } catch (Exception e) {
            throw new Error();
        }
    }
    
    /**
     * Sets installLocation on /product.xml. A failure is only logged, so the caller goes on as if
     * the update had worked.
     */
    private void updateProductTree(ProductService productService, String aDestination) {
        try {
            productService.setProductBeanProperty("/product.xml", null, INSTALL_LOCATION, aDestination);
            
        } catch (ServiceException e) {
            LogUtils.getLog().logEvent(this, "err", e);
        }
    }
}
