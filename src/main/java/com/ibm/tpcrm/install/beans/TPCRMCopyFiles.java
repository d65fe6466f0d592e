/*
 * Installs the product's configuration, keystore, EAR and, on three named OS values, script files.
 * install() resolves source and target paths from installer variables and stores the target paths
 * and separator as product.xml bean properties. It then creates the target directories, creates
 * each target file with one empty line, copies the source over it, copies three whole directories
 * and sets file attributes. uninstall() reads those stored properties back, rebuilds the same file
 * names and deletes them. Any install failure sets the ExitErrorMessage system property and
 * becomes ProductException(7), while uninstall failures are only logged.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileAttributes;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

/**
 * The copy files  action copy all the required files from indivdual Directories
 * It also creates the required directories. 
 * 
 * The files copied depends upon the source directory of all the action beans
 */
public class TPCRMCopyFiles extends ProductAction
{
    /**
     * Stays empty until install() resolves $J(FileSeparator) or uninstall() reads FileSeparator
     * from product.xml. Every path is built as directory + fileSeaperator + name, so both methods
     * must set it before they build any path.
     */
    String fileSeaperator = "";
    
    //Content written to the files created before copying
    String[] emptyContent = new String[]{""};
    
    //Estimated Time Taken to complete TPCRMCopyFiles Action
    int estimatedTime = 50;
    
    //Disk Space Required for TPCRMCopyFiles Action Bean
    long bytesRequired = 5242880L;

	/**
	 * No state is set here; the fields keep their initial values (separator empty, 50 for time,
	 * 5242880 bytes).
	 */
	public TPCRMCopyFiles()
	{
	}
	
	/**
	 * This method is used to copy the files to target machine
	 * @param ProductActionSupport
	 * @return void
	 */
	public void install(ProductActionSupport support) throws ProductException
	{
		//Logging Entering  install Method
		logEvent(this,"dbg","Entering TPCRMCopyFiles install()");
		System.out.println("Entering TPCRMCopyFiles install()");

		//System Property Defined To Set Text Message To Be Displayed 
		System.setProperty("ExitErrorMessage", "");
		
		//Resolving The Status Detail StrTPCRMCopyFile
		String statusDetail = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrTPCRMCopyFile");
		// Sets the localized status text before any file work starts, so the text shows for the
		// whole copy phase.
		support.getOperationState().setStatusDetail(statusDetail);
		
		//Resolving the FileSeparator for the target platform
		fileSeaperator = resolveString("$J(FileSeparator)");
		// Compared below against three exact OS name strings. Any other value, including an
		// unresolved variable, skips the script directory, the four script paths and the script
		// copies.
		String osname =  resolveString("$J(TPCRMOSName)");
		
		// Every call in this block runs in order and stops at the first exception. Both catch
		// blocks below log it, set ExitErrorMessage and throw ProductException(7). Directories and
		// files made before the failure are left in place.
		try
		{
			//get the fileservice instance
			FileService fileService = (FileService)getService("fileService");
			
			//Resolving The Variables
			logEvent(this,"dbg","Getting Source Path");
			System.out.println("Getting Source Path");
			// Each source value names a directory; a file's full source path is that directory +
			// separator + a fixed file name, e.g. ESSClientSrcPath + "/" + "essclient.properties".
			String ESSClientSrcPath = resolveString("$J(ESSClientDirSourcePath)");
			logEvent(this,"dbg","ESSClientSrcPath::"+ ESSClientSrcPath);
			String CSMServerSrcPath = resolveString("$J(CSMServerSourcePath)");
			logEvent(this,"dbg","CSMServerSrcPath::"+ CSMServerSrcPath);
			String CSMGUISrcPath = resolveString("$J(CSMGUISourcePath)");
			String TPCRMITLMSrcPath = resolveString("$J(TPCRMITLMSourcePath)");
			String HADataBaseSrcPath = resolveString("$J(HADataBaseSourcePath)");
			String CSMServerjksSrcPath = resolveString("$J(CSMServerjksSourcePath)");
			String CSMClientSrcPath = resolveString("$J(CSMClientSourcePath)");
			String CSMEARSrcPath = resolveString("$J(CSMEARSourcePath)");
			logEvent(this,"dbg","CSMEARSourcePath :: "+ CSMEARSrcPath);
			String CSMGUIEarSrcPath = resolveString("$J(CSMGUIearSourcePath)");
			logEvent(this,"dbg","CSMGUIearSourcePath :: "+ CSMGUIEarSrcPath);
			//Target Path
			logEvent(this,"dbg","Getting Target Path");
			System.out.println("Getting Target Path");
			// Each target directory comes from its own installer variable. TPCRMITLM and
			// TPCRMDiags resolve to the ITLM and Diags targets.
			String PropFileTargetPath = resolveString("$J(PropFileTargetPath)");
			String HAFileTargetPath = resolveString("$J(HAFileTargetPath)");
			String jksFileTargetPath = resolveString("$J(jksFileTargetPath)");
			String TPCRMITLMTargetPath = resolveString("$J(TPCRMITLM)");
			String TPCRMDiagsTargetPath = resolveString("$J(TPCRMDiags)");
			String earFileTargetPath = resolveString("$J(InstallableAppsTargetPath)");
			String scriptTargetPath = resolveString("$J(scriptTargetPath)");
			
			// Read on every platform but used only inside the three OS-name branches.
			String scriptSrcPath = resolveString("$J(scriptPath)");
			
			//get the instance of productService
			ProductService ps = (ProductService) getService("productService");
			
			//Setting the value in Product.xml
			
			ps.setProductBeanProperty("/product.xml", null, "PropFileTargetPath", PropFileTargetPath);
			// uninstall() reads back exactly these six paths and FileSeparator by the same
			// property names. A renamed key here must also be renamed there, or uninstall() gets
			// the wrong value for that path.
			ps.setProductBeanProperty("/product.xml", null, "HAFileTargetPath", HAFileTargetPath);
			ps.setProductBeanProperty("/product.xml", null, "jksFileTargetPath", jksFileTargetPath);
			ps.setProductBeanProperty("/product.xml", null, "TPCRMITLMTargetPath", TPCRMITLMTargetPath);
			ps.setProductBeanProperty("/product.xml", null, "TPCRMDiagsTargetPath", TPCRMDiagsTargetPath);
			// The separator is stored so that uninstall() joins names with the same separator this
			// run used, instead of resolving it again.
			ps.setProductBeanProperty("/product.xml", null, "FileSeparator", fileSeaperator);
			ps.setProductBeanProperty("/product.xml", null, "earFileTargetPath", earFileTargetPath);
			
			logEvent(this,"dbg","Creating Required Directories On Target Machine");
			System.out.println("Creating Required Directories On Target Machine");
			
			// Directories are made before any file, because createAsciiFile and copyFile below
			// write into them.
			fileService.createDirectory(PropFileTargetPath);
			logEvent(this,"dbg","Creating Directory" + jksFileTargetPath);
			fileService.createDirectory(jksFileTargetPath);
			logEvent(this,"dbg","Creating Directory" + HAFileTargetPath);
			fileService.createDirectory(HAFileTargetPath);
			logEvent(this,"dbg","Creating Directory" + TPCRMITLMTargetPath);
			fileService.createDirectory(TPCRMITLMTargetPath);
			logEvent(this,"dbg","Creating Directory" + TPCRMDiagsTargetPath);
			fileService.createDirectory(TPCRMDiagsTargetPath);
			logEvent(this,"dbg","Creating Directory" + earFileTargetPath);
			fileService.createDirectory(earFileTargetPath);
			// The script directory exists only on these three OS names; the same check guards the
			// script paths and the script copies below.
			if("AIX".equals(osname) || "Red Hat Enterprise Linux".equals(osname) || "SUSE LINUX Enterprise Server".equals(osname))
			{
				logEvent(this,"dbg","Creating Directory" + scriptTargetPath);
				fileService.createDirectory(scriptTargetPath);
			}
			
			// This action reports progress from 43 up to 50, in steps placed between the file
			// operations.
			support.getOperationState().getProgress().setPercentComplete(43);
			
			/*creating files */
			logEvent(this,"dbg","Creating Complete Path For File");
			System.out.println("Creating Complete Path For File");
			
			// Every target path joins a directory, the separator and a fixed name. For example, a
			// PropFileTargetPath of /opt/p with separator / gives /opt/p/essclient.properties.
			String essclientfile = PropFileTargetPath + fileSeaperator + "essclient.properties";
			String essclientloggingfile = PropFileTargetPath + fileSeaperator + "essclientlogging.properties";
			String essServerConfigfile = PropFileTargetPath + fileSeaperator + "essServerConfig.properties";
			String rmserverfile = PropFileTargetPath + fileSeaperator + "rmserver.properties";
			// Each .bak file later receives the same source as the file it backs up, e.g.
			// rmserver.properties is copied to both rmserverfile and rmserverbakfile.
			String rmserverbakfile = PropFileTargetPath + fileSeaperator + "rmserver.properties" + ".bak";
			String commandfile = PropFileTargetPath + fileSeaperator + "command" + ".properties";
			String csmConnectionPropFile = PropFileTargetPath + fileSeaperator + "csmConnections.properties";
			String csmConnectionPropbakFile = PropFileTargetPath + fileSeaperator + "csmConnections.properties" + ".bak";
			// Diagnostics.properties is placed twice. This one goes to the Diags directory from
			// CSMServerSrcPath; diagsPropertiesFile goes to the properties directory from the EAR
			// source's properties subdirectory.
			String diagsFileinDiags = TPCRMDiagsTargetPath + fileSeaperator + "Diagnostics.properties";
			String loggingFileinCSMGUI = PropFileTargetPath + fileSeaperator + "logging" + ".properties";
			String loggingbakFileinCSMGUI = PropFileTargetPath + fileSeaperator + "logging" + ".properties"+".bak";
			String csmKeyStorefile = jksFileTargetPath + fileSeaperator + "csmKeyStore" + ".jks";
			String essApiTrustfile = jksFileTargetPath + fileSeaperator + "essapitrust" + ".jks";
			String csmTrustfile = jksFileTargetPath + fileSeaperator + "csmTrust" + ".jks";
			String diagsPropertiesFile = PropFileTargetPath + fileSeaperator + "Diagnostics" + ".properties";
			String diagsbakPropertiesFile = PropFileTargetPath + fileSeaperator + "Diagnostics" + ".properties" + ".bak";
			String csmearFile = earFileTargetPath + fileSeaperator+ "CSM-EAR" +".ear";
			String csmGuiearFile = earFileTargetPath + fileSeaperator+ "CSMGUI" +".ear";
			
			// The script paths start as empty strings and are filled only for the three OS names.
			// They are read only under the same check, so the empty values are never used as
			// paths.
			String RMserverscriptFile = new String();
			String ScriptFile = new String();
			String connectbatscriptFile = new String();
			String instattachbatscriptFile = new String();
			if("AIX".equals(osname) || "Red Hat Enterprise Linux".equals(osname) || "SUSE LINUX Enterprise Server".equals(osname))
			{
				RMserverscriptFile = scriptTargetPath + fileSeaperator+ "connect" +".sh";
				ScriptFile = scriptTargetPath + fileSeaperator+ "connectreset" +".sh";
				connectbatscriptFile = scriptTargetPath + fileSeaperator+ "dropinstance" +".sh";
				instattachbatscriptFile = scriptTargetPath + fileSeaperator+ "/instattach" +".sh";
			}			
			logEvent(this,"dbg","Creating Files"+essclientfile);
			// Each target file is first created holding one empty line. It therefore exists at its
			// target path before the copy below, which fails the install when it cannot copy.
			fileService.createAsciiFile(essclientfile, emptyContent);
			logEvent(this,"dbg","Creating Files"+essclientloggingfile);
			fileService.createAsciiFile(essclientloggingfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+essServerConfigfile);
			fileService.createAsciiFile(essServerConfigfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+rmserverfile);
			fileService.createAsciiFile(rmserverfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+rmserverbakfile);
			fileService.createAsciiFile(rmserverbakfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+commandfile);
			// Progress is set between the placeholder creations; the percentages do not depend on
			// how many files were made.
			support.getOperationState().getProgress().setPercentComplete(45);
			fileService.createAsciiFile(commandfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+csmConnectionPropFile);
			fileService.createAsciiFile(csmConnectionPropFile,emptyContent);
			logEvent(this,"dbg","Creating Files"+csmConnectionPropbakFile);
			fileService.createAsciiFile(csmConnectionPropbakFile,emptyContent);
			logEvent(this,"dbg","Creating Files"+diagsFileinDiags);
			support.getOperationState().getProgress().setPercentComplete(47);
			fileService.createAsciiFile(diagsFileinDiags,emptyContent);
			logEvent(this,"dbg","Creating Files"+loggingFileinCSMGUI);
			fileService.createAsciiFile(loggingFileinCSMGUI,emptyContent);
			logEvent(this,"dbg","Creating Files"+loggingbakFileinCSMGUI);
			fileService.createAsciiFile(loggingbakFileinCSMGUI,emptyContent);
			logEvent(this,"dbg","Creating Files"+csmKeyStorefile);
			fileService.createAsciiFile(csmKeyStorefile,emptyContent);
			logEvent(this,"dbg","Creating Files"+essApiTrustfile);
			fileService.createAsciiFile(essApiTrustfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+csmTrustfile);
			fileService.createAsciiFile(csmTrustfile,emptyContent);
			logEvent(this,"dbg","Creating Files"+diagsPropertiesFile);
			fileService.createAsciiFile(diagsPropertiesFile,emptyContent);
			logEvent(this,"dbg","Creating Files"+diagsbakPropertiesFile);
			fileService.createAsciiFile(diagsbakPropertiesFile,emptyContent);
			logEvent(this,"dbg","Creating Files"+csmearFile);
			fileService.createAsciiFile(csmearFile,emptyContent);
			logEvent(this,"dbg","Creating Files"+csmGuiearFile);
			fileService.createAsciiFile(csmGuiearFile,emptyContent);
			
			
			/*Copying file to target */
			logEvent(this,"dbg","Copying File From Source To Target Machine");
			System.out.println("Copying File From Source To Target Machine");
			logEvent(this,"dbg","Copying Files"+essclientfile);
			// Each copy writes onto the placeholder made above and then sets its attributes. A
			// failed copy throws, and the install stops at that file, so the copies after it do
			// not run.
			copyFile(ESSClientSrcPath + fileSeaperator + "essclient.properties", essclientfile, true);
			logEvent(this,"dbg","Copying Files"+essclientloggingfile);
			copyFile(ESSClientSrcPath + fileSeaperator + "essclientlogging.properties", essclientloggingfile, true);
			logEvent(this,"dbg","Copying Files"+essServerConfigfile);
			copyFile(CSMServerSrcPath + fileSeaperator + "essServerConfig.properties", essServerConfigfile, true);
			logEvent(this,"dbg","Copying Files"+rmserverfile);
			copyFile(CSMServerSrcPath + fileSeaperator + "rmserver.properties", rmserverfile, true);
			logEvent(this,"dbg","Copying Backup File" +rmserverbakfile);
			// The backup is a second copy of the same source file, not a copy of rmserverfile.
			copyFile(CSMServerSrcPath + fileSeaperator + "rmserver.properties", rmserverbakfile, true);
			logEvent(this,"dbg","Copying Files"+commandfile);
			copyFile(CSMGUISrcPath + fileSeaperator+ "command"	+".properties", commandfile,true);
			logEvent(this,"dbg","Copying Files"+csmConnectionPropFile);
			copyFile(CSMGUISrcPath + fileSeaperator + "csmConnections.properties", csmConnectionPropFile,true);
			logEvent(this,"dbg","Copying backup Files"+csmConnectionPropbakFile);
			copyFile(CSMGUISrcPath + fileSeaperator + "csmConnections.properties", csmConnectionPropbakFile,true);
			logEvent(this,"dbg","Copying Files"+diagsFileinDiags);
			copyFile(CSMServerSrcPath + fileSeaperator + "Diagnostics.properties", diagsFileinDiags,true);
			logEvent(this,"dbg","Copying Files"+loggingFileinCSMGUI);
			copyFile(CSMGUISrcPath + fileSeaperator + "logging.properties", loggingFileinCSMGUI,true);
			logEvent(this,"dbg","Copying backup Files"+loggingbakFileinCSMGUI);
			copyFile(CSMGUISrcPath + fileSeaperator + "logging.properties", loggingbakFileinCSMGUI,true);
			// Progress moves to 48 once the properties files and their backups are in place.
			support.getOperationState().getProgress().setPercentComplete(48);
			logEvent(this,"dbg","Copying Files" + csmKeyStorefile);
			// The key store is copied on its own here and again with its whole source directory
			// further down.
			copyFile(CSMServerjksSrcPath + fileSeaperator + "csmKeyStore.jks", csmKeyStorefile,true);
			logEvent(this,"dbg","Copying Files" + essApiTrustfile);
			copyFile(ESSClientSrcPath + fileSeaperator + "essapitrust.jks", essApiTrustfile,true);
			logEvent(this,"dbg","Copying Files" + csmTrustfile);
			copyFile(CSMClientSrcPath + fileSeaperator + "csmTrust.jks", csmTrustfile,true);			
			logEvent(this,"dbg","Copying Files" + diagsPropertiesFile);
			// The source sits one level deeper: CSMEARSrcPath + sep + "properties" + sep +
			// "Diagnostics.properties", e.g. /src/ear/properties/Diagnostics.properties.
			copyFile(CSMEARSrcPath + fileSeaperator + "properties" + fileSeaperator + "Diagnostics.properties", diagsPropertiesFile,true);			
			logEvent(this,"dbg","Copying Backup Files" + diagsbakPropertiesFile);
			copyFile(CSMEARSrcPath + fileSeaperator + "properties" + fileSeaperator + "Diagnostics.properties", diagsbakPropertiesFile,true);
			support.getOperationState().getProgress().setPercentComplete(49);
			logEvent(this,"dbg","Copying Files" + csmearFile);
			// The two EAR files go into the installable-apps target and replace the placeholders
			// created for them.
			copyFile(CSMEARSrcPath + fileSeaperator + "CSM-EAR.ear", csmearFile,true);			
			logEvent(this,"dbg","Copying Files" + csmGuiearFile);
			copyFile(CSMGUIEarSrcPath + fileSeaperator + "CSMGUI.ear", csmGuiearFile,true);
	
			//Code to copy Scripts Only on AIX,REDHAT,SUSE platform 
			if("AIX".equals(osname) || "Red Hat Enterprise Linux".equals(osname) || "SUSE LINUX Enterprise Server".equals(osname))
			{
				logEvent(this,"dbg","Copying Files" + RMserverscriptFile);
				// The script source names and target names match, e.g. connect.sh is copied to
				// scriptTargetPath + sep + connect.sh.
				copyFile(scriptSrcPath + fileSeaperator + "connect" + ".sh",RMserverscriptFile,true);	
				logEvent(this,"dbg","Copying Files" + ScriptFile);
				copyFile(scriptSrcPath + fileSeaperator + "connectreset" + ".sh",ScriptFile,true);	
				logEvent(this,"dbg","Copying Files" + connectbatscriptFile);
				copyFile(scriptSrcPath + fileSeaperator + "dropinstance" + ".sh",connectbatscriptFile,true);	
				logEvent(this,"dbg","Copying Files" + instattachbatscriptFile);
				copyFile(scriptSrcPath + fileSeaperator +  "/instattach" + ".sh",instattachbatscriptFile,true);	
			}			
			
			/* Copying  directories from source path to target machine*/
			
			logEvent(this,"dbg","Copying Directory" + HADataBaseSrcPath);
			// Whole directories are copied after the single files. The jks directory copy lands in
			// the same target as the csmKeyStore.jks copied above. A copy here, like copyFile,
			// fails the install when it fails.
			copyDirectory(HADataBaseSrcPath,HAFileTargetPath, false,true);
			logEvent(this,"dbg","Copying Directory" + TPCRMITLMSrcPath);
			// The false and true arguments go to processDotFiles and recursive, so subdirectories
			// are copied; afterwards copyDirectory() sets attributes across the whole target tree.
			copyDirectory(TPCRMITLMSrcPath,TPCRMITLMTargetPath, false,true);
			logEvent(this,"dbg","Copying Directory" + CSMServerjksSrcPath);
			copyDirectory(CSMServerjksSrcPath,jksFileTargetPath, false,true);
			// Reaching 50 means every copy finished. The attribute pass that follows cannot fail
			// the install for a ServiceException, because setFilePermissions() catches it.
			support.getOperationState().getProgress().setPercentComplete(50);
			
			//change the permission of files
			changeAttribsOfUpdateFiles();
		}

		catch(com.installshield.wizard.service.ServiceException se)
		{
			// ServiceException is caught ahead of the general Exception; both lead to the same
			// message and the same ProductException(7).
			logEvent(this,"err","Exception "+ se);
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMCopyfilesFailed"));
			se.printStackTrace();
			// The localized message is set before the throw, so it is already in the system
			// property when the exception reaches the framework.
			throw new ProductException(7);
			
		}
		catch(Exception e)
		{
			// Any other exception, such as a ClassCastException from getService, ends the install
			// the same way.
			logEvent(this,"err","Exception "+ e);
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMCopyfilesFailed"));
			e.printStackTrace();
			throw new ProductException(7);
		}

	}

	/**
	 * Uninstall Method for TPCRMCopyFiles Bean - Deletes the files and directories created during install Method. 
	 * @param ProductActionSupport
	 */
	public void uninstall(ProductActionSupport support) throws ProductException
	{
		//Logging Entering Uninstall Method
		logEvent(this,"dbg","Entering TPCRMCopyFiles uninstall()");
		// uninstall() does not resolve installer variables. It relies only on what install() wrote
		// to product.xml.
		System.out.println("Entering TPCRMCopyFiles uninstall()");
		
		//System Property Defined To Set Text Message To Be Displayed 
		System.setProperty("ExitErrorMessage", "");
		
		//Resolving The Status Detail StrTPCRMDeleteFiles
		String statusDetail = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrTPCRMDeleteFiles");
		// Shows the localized delete status before any file is removed.
		support.getOperationState().setStatusDetail(statusDetail);
					
		// Uninstall reports progress from 35 up to 50.
		support.getOperationState().getProgress().setPercentComplete(35);
		
		// Any exception is caught at the end of this method, logged and printed, and uninstall()
		// returns normally. ExitErrorMessage stays empty, and no ProductException reaches the
		// caller.
		try
		{
			//get the instance of productService
			ProductService ps = (ProductService) getService("productService");
			
			//reading the target paths stored during install
			logEvent(this,"dbg","Getting Target Path");
			System.out.println("Getting Target Path");
			// Each value is cast to String. These are the properties install() set, so they match
			// that run's target paths.
			String PropFileTargetPath = (String)ps.getProductBeanProperty("/product.xml", null, "PropFileTargetPath");
			String HAFileTargetPath = (String)ps.getProductBeanProperty("/product.xml", null, "HAFileTargetPath");
			String jksFileTargetPath = (String)ps.getProductBeanProperty("/product.xml", null, "jksFileTargetPath");
			String TPCRMITLMTargetPath = (String)ps.getProductBeanProperty("/product.xml", null, "TPCRMITLMTargetPath");
			String TPCRMDiagsTargetPath = (String)ps.getProductBeanProperty("/product.xml", null, "TPCRMDiagsTargetPath");
			String earFileTargetPath = (String)ps.getProductBeanProperty("/product.xml", null, "earFileTargetPath");	
			// The separator read here is the one install() used. Without it the field would still
			// be empty, and names would join with no separator.
			fileSeaperator = (String)ps.getProductBeanProperty("/product.xml", null, "FileSeparator");
			
			logEvent(this,"dbg","Creating Complete Path For File");
			System.out.println("Creating Complete Path For File");
			
			// Names are rebuilt from the same pieces as in install(), e.g. "essclient" +
			// ".properties" gives the same essclient.properties path that was created.
			String essclientfile = PropFileTargetPath + fileSeaperator+ "essclient" + ".properties";
			String essclientloggingfile = PropFileTargetPath + fileSeaperator+ "essclientlogging" + ".properties";
			String essServerConfigfile = PropFileTargetPath + fileSeaperator+ "essServerConfig" + ".properties";
			String rmserverfile = PropFileTargetPath + fileSeaperator + "rmserver" + ".properties";
			String commandesfile = PropFileTargetPath + fileSeaperator+ "command" + ".properties";
			String csmConnectionPropFile = PropFileTargetPath + fileSeaperator+ "csmConnections" + ".properties";
			String diagsPropertiesFileinDiags = TPCRMDiagsTargetPath + fileSeaperator+ "Diagnostics" + ".properties";
			String loggingFileinCSMGUI = PropFileTargetPath + fileSeaperator+ "logging" + ".properties";
			String csmKeyStorefileJks = jksFileTargetPath + fileSeaperator+ "csmKeyStore" + ".jks";
			String essApiTrustfileJks = jksFileTargetPath + fileSeaperator+ "essapitrust" + ".jks";
			String csmTrustfileJks = jksFileTargetPath + fileSeaperator+ "csmTrust" + ".jks";
			String diagsPropertiesFile = PropFileTargetPath + fileSeaperator+ "Diagnostics" + ".properties";
			
			// The EAR targets are rebuilt the same way as in install(), from the stored
			// earFileTargetPath.
			String csmearFile = earFileTargetPath + fileSeaperator+ "CSM-EAR" +".ear";
			String csmGuiearFile = earFileTargetPath + fileSeaperator+ "CSMGUI" +".ear";
			
	
			/* delete the files created during install Process */
			fileDelete(essclientfile);
			// fileDelete() catches and logs its own failures. A file that cannot be deleted does
			// not stop the deletes after it.
			fileDelete(essclientloggingfile);
			fileDelete(essServerConfigfile);
			fileDelete(rmserverfile);
			support.getOperationState().getProgress().setPercentComplete(37);
			fileDelete(commandesfile);
			fileDelete(csmConnectionPropFile);
			fileDelete(diagsPropertiesFileinDiags);
			support.getOperationState().getProgress().setPercentComplete(40);
			fileDelete(loggingFileinCSMGUI);
			fileDelete(csmKeyStorefileJks);
			fileDelete(essApiTrustfileJks);
			support.getOperationState().getProgress().setPercentComplete(43);
			fileDelete(csmTrustfileJks);
			fileDelete(diagsPropertiesFile);
	
			fileDelete(csmearFile);
			fileDelete(csmGuiearFile);
			
			
			//Deleting All the Directory from Target Machine
			support.getOperationState().getProgress().setPercentComplete(45);
			// Whole directories are removed only after the files listed above, and only for these
			// three stored paths. dirDelete() also swallows failures, so each delete is attempted.
			dirDelete(TPCRMITLMTargetPath);
			dirDelete(HAFileTargetPath);
			support.getOperationState().getProgress().setPercentComplete(48);
			dirDelete(TPCRMDiagsTargetPath);
			support.getOperationState().getProgress().setPercentComplete(50);
		}
		catch(Exception e)
		{
		
			logEvent(this,"err","Exception : "+ e);
			e.printStackTrace();
		}

	}
	
	/**
	 * replace() inherits from ProductAction 
	 * @param ProductAction
	 * @param ProductActionSupport
	 */
	public void replace(ProductAction bean, ProductActionSupport support) throws ProductException
	{

	}
	
	/**
	 * build() inherits from ProductAction 
	 * @param ProductBuilderSupport
	 * @return void 
	 */
	public void build(ProductBuilderSupport support)
	{
		// Registering both services lets getService("fileService") and
		// getService("productService") work when install() and uninstall() run.
		super.build(support);
		support.putRequiredService("fileService");
		support.putRequiredService("productService");
	}
	
	/**
	 * getRequiredBytes() inherits from ProductAction
	 * @return RequiredBytesTable
	 */
	public RequiredBytesTable getRequiredBytes()
	{
		// Builds a fresh table on each call, so the requirement is never added twice.
		logEvent(this,"dbg","Entering TPCRMCopyFiles getRequiredBytes()");
		System.out.println("Entering TPCRMCopyFiles getRequiredBytes()");
		RequiredBytesTable requiredBytes = new RequiredBytesTable();			
		// The bytes are charged to this bean's own install location in the product tree.
		String installLocation = getProductTree().getInstallLocation(this);			
		System.out.println("The required bytes for this feature is : "+ requiredBytes.getBytes(installLocation));			
        // bytesRequired is 5242880 = 5 × 1024 × 1024 bytes, i.e. 5 MB, added at that location.
        requiredBytes.addBytes(installLocation, bytesRequired);
	    logEvent(this,"dbg","Exiting getRequiredBytes()");
	    System.out.println("Exiting getRequiredBytes()");
		return requiredBytes;
	}
	
	/**
	 * getEstimatedTimeToInstall() inherits from ProductAction 
	 * @return   Time Required  for TPCRMCopyFiles action
	 */
	public int getEstimatedTimeToInstall()
	{ 
		// Returns the fixed field value of 50 and does not depend on how many files are copied.
		return estimatedTime;
	}
	
	/**
	 * Method fileDelete accept a file name and deletes the file passed as 
	 * parameter
	 * @param String 
	 */
	private void fileDelete(String fileName) 
	{
		//Logging Entering fileDelete   Method
		logEvent(this,"dbg","Entering TPCRMCopyFiles fileDelete()");
		// Failures here never propagate, so uninstall() can call it once per file without its own
		// error handling.
		System.out.println("Entering TPCRMCopyFiles fileDelete()");
		
		try
		{
			FileService fileService = (FileService)getService("fileService");
			logEvent(this,"err","Deleting File"+ fileName );
			// A nonzero result from deleteFile is treated as a failed delete and only logged. Zero
			// means the file was deleted.
			int result = fileService.deleteFile(fileName);

			if(result!=0)
			{
				logEvent(this,"err","file not get deleted" + fileName);
			}
		}
		catch(Exception e)
		{
			logEvent(this,"err","Exception : "+ e);
			e.printStackTrace();
		}
		
		//Logging Exiting fileDelete Method	
		logEvent(this,"dbg","Exiting TPCRMCopyFiles fileDelete()"); 
		System.out.println("Exiting TPCRMCopyFiles fileDelete()"); 
		
	}
	
	/**
	 * dirDelete() accept a directory Name and deletes the directory passed as 
	 * parameter
	 * @param Sting dirName
	 */
	private void dirDelete(String dirName)
	{
		//Logging Entering the Method  
		logEvent(this,"dbg","Entering TPCRMCopyFiles dirDelete()");
		// Like fileDelete(), this method never throws, so a missing directory does not stop
		// uninstall().
		System.out.println("Entering TPCRMCopyFiles dirDelete()");
		try
		{
			FileService fileservice = (FileService)getService("fileService");
			logEvent(this,"dbg","Deleting Directory"+ dirName);
			// The two flags are passed as false and true. A nonzero result is logged but not
			// raised.
			int result = fileservice.deleteDirectory(dirName,false,true);
			if(result!=0)
			{
				logEvent(this,"err"," files and directory Not get deleted "+ dirName);
			}
		}
		catch(Exception e)
		{
			logEvent(this,"err","Exception : "+ e);
			e.printStackTrace();
		}
		
		//Logging Exiting Method  
		logEvent(this,"dbg","Exiting TPCRMCopyFiles dirDelete()");
		System.out.println("Exiting TPCRMCopyFiles dirDelete()");
	}
	
	/**
	 * fileCopy() accept a sourcefile name and a targetfile and 
	 * copy that fle to the Target Machunr
	 * @param String 
	 */
	private void copyFile(String SourcefileName , String TargetfileName,boolean flag) throws ServiceException
	{
		
		try
		{
			// The service is looked up again on every call, so this method keeps no state between
			// copies.
			FileService fileService = (FileService)getService("fileService");
			// An exception from the copy or from setting attributes is logged and passed on, so a
			// missing source file reaches install()'s catch blocks and raises ProductException.
			fileService.copyFile(SourcefileName,TargetfileName , flag);
			FileAttributes attribs  = new FileAttributes();
			// The same 493 attribute state as in setFilePermissions() is set on the copied target
			// file, after the copy, so the copy's result is what gets the attributes.
			attribs.setAttributeState(493, true);
			fileService.setFileAttributes(TargetfileName, attribs);			
		}
		catch(Exception e)
		{
			logEvent(this,"err",e.getMessage());
			e.printStackTrace();
			// Rethrowing the caught Exception compiles here because the try body throws only
			// ServiceException and unchecked exceptions. A new checked exception inside the try
			// would need its own throws entry.
			throw e;
		}
	}
	
	/**
	 * copyDirectory() accept a source Directory name and a Target Directory Name , 
	 * process flag and copy that directory to Target Machine
	 * @param String 
	 */
	private void copyDirectory(String sourceDirectoryName ,String targetDirectoryName,boolean processDotFiles,boolean recursive ) throws ServiceException
	{
		try
		{
			FileService fileservice = (FileService)getService("fileService");
			// After the copy, setDirPermissions() covers the whole target tree, including files
			// already placed there, such as the key store copied earlier.
			fileservice.copyDirectory(sourceDirectoryName ,targetDirectoryName,processDotFiles,recursive);
			setDirPermissions(targetDirectoryName);
		}
		catch(Exception e)
		{
			logEvent(this,"err",e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * setDirPermissions() Recursively sets the allowaccess properties for the directory and its contents
	 */
	
	private void setDirPermissions(String dirPath)
	{
		// Walks the tree depth first and handles children before their directory. For target/a and
		// target/sub/b the order is a and b (in listFiles order), then sub, then target.
		File file = new File(dirPath);
		// A path that is a plain file, or does not exist, skips the loop and only gets
		// setFilePermissions() at the end.
		if(file.isDirectory())
		{
			//Recursion part
			File[] arrayOfFile = file.listFiles();
			for(int i=0;i<arrayOfFile.length;i++)
			{
				if(!arrayOfFile[i].isDirectory())
				{
					setFilePermissions(arrayOfFile[i].getAbsolutePath());
				}
				else
				{					
					setDirPermissions(arrayOfFile[i].getAbsolutePath());
				}
			}
		}
		// The directory itself is handled last, after all of its contents.
		setFilePermissions(dirPath);
	}
	
	/**
	 * setFilePermissions() sets the allowaccess properties for the file
	 */
	
	private void setFilePermissions(String filePath)
	{
		try
		{
			// A ServiceException is logged and swallowed, so one failed file does not stop a tree
			// walk or the update-file loop.
			FileService fileService = (FileService)getService("fileService");
			FileAttributes attribs  = new FileAttributes();
			// Only ServiceException is caught here; any other exception goes on to the caller.
			// 493 = octal 0755: read and execute for all, write for the owner alone
			attribs.setAttributeState(493, true);
			fileService.setFileAttributes(filePath, attribs);
		}
		catch(ServiceException se)
		{
			logEvent(this,"err",se.getMessage());
			se.printStackTrace();
		}		
	}
	
	
	/**
	 * Runs last in install(). It sets attributes on files named by installer variables, where each
	 * entry is a variable name and not a path.
	 */
	private void  changeAttribsOfUpdateFiles()
	{
		// Logs entry and exit at the "err" level, so these lines appear even when debug logging is
		// off.
		logEvent(this,"err","Entering changeAttribsOfUpdateFiles()");
		
		//Variables naming the files whose permissions are set
		String[] files = new String[]{
					"UpdateRMserverPropertiesPath","UpdateConnectionPropertiesPath",
					"UpdateLoggingPropertiesPath","UpdateDiagnosticsPropertiesPath",
					"CSMRMServerFilePath","WASServerxmlfile",
					"CLIFilePath","CLIRepCliPropFilePath","CLIRMServerFilePath"
					,"WASStartServerPath","WASStartServerPath"};
		
		for(int count=0;count< files.length ;count++)
		{
			// Each name is wrapped as $J(name) and resolved, e.g. "CLIFilePath" becomes
			// $J(CLIFilePath). The same resolved path is used for the existence check and for
			// setFilePermissions().
			File file = new File(resolveString("$J("+files[count]+")"));
			if(file.exists())
			{
				// Only files that exist get attributes. A missing one is logged below and skipped,
				// and install() still goes on.
				setFilePermissions(resolveString("$J("+files[count]+")"));
			}
			else
			{
				logEvent(this,"err","File does not exists : "+ resolveString("$J("+files[count]+")"));
			}
		}
		
		// Exit is logged even when some files were missing, since the loop never throws for a
		// missing file.
		logEvent(this,"err","Exiting changeAttribsOfUpdateFiles()");
	}

}
