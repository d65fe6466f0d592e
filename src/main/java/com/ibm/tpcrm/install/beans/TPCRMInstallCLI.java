/*
 * Copies a command-line client directory from the install media into a target directory as one
 * InstallShield product action, then rearranges a few files and records where they went. install
 * builds OS-specific source and target paths from wizard variables, copies the directory, deletes
 * the copied top-level repcli.properties, copies a properties file from a separately resolved
 * source, moves the csmcli launcher to the install location, and stores the CLI path, OS name and
 * separator as product bean properties. uninstall reads those three bean properties back, so it
 * relies on an earlier install, then deletes the CLI directory and the launcher. replace copies
 * only csmcli.jar and version.txt and reports half of install's size and time figures.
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
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

public class TPCRMInstallCLI extends ProductAction
{
	
	/**
	 * Set by install and replace from CdRootDir; when install sees an OS name outside its list,
	 * the field keeps its prior value, which is empty on a new instance.
	 */
	String sourceCLIPath = new String();
	/**
	 * 4 * 1048576 = 4194304 bytes for install; getRequiredBytesForReplace reports half of it,
	 * 2097152.
	 */
	long bytesRequired = 4 * 1048576;
	/**
	 * Returned as is for install and halved with integer division, 350 / 2 = 175, for replace.
	 */
	int estimatedTime = 350;
	/**
	 * Shared by install and uninstall: install points it into the CLI directory before moving the
	 * file, and uninstall repoints it to the install location where the file was moved.
	 */
	String CSMCLIBinfile = new String();
	String CSMRepCliPropFile = new String();
	/**
	 * One-element argument array; each catch block overwrites element 0 with the product name
	 * before resolving StrAbortInstall.
	 */
	String argArray[]= {" "};
	/**
	 * Holds the last resolved abort message, which is also published as the ExitErrorMessage
	 * system property.
	 */
	String exitErrMsg = "";
	
	public TPCRMInstallCLI()
	{
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.installshield.product.ProductBeanSupport#install(com.installshield.product.ProductActionSupport)
	 */
	public void install(ProductActionSupport support) throws ProductException
	{
		System.out.println("Entering TPCRMInstallCLI");
		logEvent(this, Log.ERR,"Entering TPCRMInstallCLI");
		// Cleared on entry; set again when install or uninstall fails.
		System.setProperty("ExitErrorMessage", "");
		
		// String variables declaration
		String CLIPath = new String();
		
		// Used for every path install builds and saved as a bean property for uninstall; replace
		// uses File.separator instead.
		String fileSeparator = resolveString("$J(FileSeparator)");
		CLIPath = resolveString("$J(TPCRMCLI)");
		
		// The OS name match is exact and case-sensitive; Windows 2003 selects a backslash source
		// path and csmcli.bat.
		if("Windows 2003".equals(resolveString("$J(TPCRMOSName)"))) 
		{
			sourceCLIPath = resolveString("$J(CdRootDir)") + fileSeparator + "TPCRM\\CSM-CLI";
			CSMCLIBinfile = CLIPath + fileSeparator + "csmcli.bat";
		}	
		else if (resolveString("$J(TPCRMOSName)").equals("AIX") || resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux")|| resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server"))
		{
			// The three Unix names share the forward-slash source path and csmcli.sh; any other
			// name leaves sourceCLIPath and CSMCLIBinfile unchanged.
			sourceCLIPath = resolveString("$J(CdRootDir)") + fileSeparator + "TPCRM/CSM-CLI";
			CSMCLIBinfile = CLIPath + fileSeparator + "csmcli.sh";
		}
		
		
		// The variable name is used as it stands; this file is the source copied to
		// CLIRepCliPropFilePath further down.
		CSMRepCliPropFile  = resolveString("$J(TPCRMRepClISroucePath)");
		
		String statusLabel = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMInstallCLI", new String[] {"CSM"});
		// "CSM" fills the placeholder in the localized status text shown during this step.
		support.getOperationState().setStatusDetail(statusLabel);
		
		try
		{			
			// Obtainable here because build registers FileService as a required service.
			FileService fileService = (FileService) getService(FileService.NAME);
		
			//Create the target CLI directory and get ready to copy the files
			
			fileService.createDirectory(CLIPath);
			
			System.out.println("Created Directory "+CLIPath);
			logEvent(this, Log.DBG,"Created Directory "+CLIPath);
			logEvent(this, Log.DBG,"Value of support is : "+support);
			// 93 + 4 sets progress to 97 before the directory copy; it later moves to 99 and then
			// 100.
			support.getOperationState().getProgress().setPercentComplete(93+4);
			logEvent(this, Log.DBG,"Value of fileService is : "+fileService);
			logEvent(this, Log.DBG,"Source for CLI is : "+sourceCLIPath);
			logEvent(this, Log.DBG,"Target for CLI is : "+CLIPath);
			
			//Copy the whole CLI directory to the target
			
			fileService.copyDirectory(sourceCLIPath, CLIPath, true, true);
			System.out.println("Copy to "+CLIPath+" successful");
			logEvent(this, Log.DBG,"Copy to "+CLIPath+" successful");
	
			// Delete the repcli.properties from the top level CLI directory
			support.getOperationState().getProgress().setPercentComplete(99);
			
			String filePath = CLIPath + fileSeparator + "repcli.properties";
			// Removes the repcli.properties that arrived with the directory copy; a non-zero
			// status is only logged as deferred and the install continues.
			int repcliPropertiesStatus = fileService.deleteFile(filePath);
		
			if(repcliPropertiesStatus == 0)
			{
				System.out.println("Top level CLI's repcli.properties has been deleted successfully");
				logEvent(this, Log.DBG,"Top level CLI's repcli.properties has been deleted successfully");
			}
			else
			{
				System.out.println("Top level CLI's repcli.properties will be deleted later");
				logEvent(this, Log.DBG,"Top level CLI's repcli.properties will be deleted later");
			}
			
			// The initial 1 is always overwritten by the copyFile result below.
			int status = 1;
			
			// Now copy the repcli.properties to the new location
			logEvent(this, Log.DBG,"csmRepCliPropFile "+CSMRepCliPropFile);
			logEvent(this, Log.DBG,"csmRepCliPropFilePath "+resolveString("$J(CLIRepCliPropFilePath)"));
			logEvent(this, Log.DBG,"CSMCLIBinfile "+CSMCLIBinfile);
		
			// Source is CSMRepCliPropFile and target the resolved CLIRepCliPropFilePath; a
			// non-zero status is logged and does not stop the install.
			status = fileService.copyFile(CSMRepCliPropFile, resolveString("$J(CLIRepCliPropFilePath)"), true);
			
			if(status == 0)
			{
				System.out.println("Copied "+CSMRepCliPropFile+"to "+resolveString("$P(CLIRepCliPropFilePath)"));
				logEvent(this, Log.DBG,"Copied "+CSMRepCliPropFile+"to "+resolveString("$P(CLIRepCliPropFilePath)"));
			}
			else
			{
				System.out.println(CSMRepCliPropFile+" will be moved later");
				logEvent(this, Log.DBG,CSMRepCliPropFile+" will be moved later");
			}
		
			// Moves the launcher from the CLI directory to the install location root under the
			// same name; if no OS branch matches, nothing moves and status still holds the
			// copyFile result checked below.
			if("Windows 2003".equals(resolveString("$J(TPCRMOSName)")))
				status =fileService.moveFile(CSMCLIBinfile, resolveString("$P(absoluteInstallLocation)") + fileSeparator+ "csmcli.bat", true);
			else if(resolveString("$J(TPCRMOSName)").equals("AIX") || resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux")|| resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server"))
				status =fileService.moveFile(CSMCLIBinfile, resolveString("$P(absoluteInstallLocation)") + fileSeparator+ "csmcli.sh", true);
		
			System.out.println("Check "+CSMCLIBinfile);
			logEvent(this, Log.DBG,"Check "+CSMCLIBinfile);
			
			if(status == 0)
			{
				System.out.println("Moved "+CSMCLIBinfile+"to "+resolveString("$P(absoluteInstallLocation)"));
				logEvent(this, Log.DBG,"Moved "+CSMCLIBinfile+"to "+resolveString("$P(absoluteInstallLocation)"));
			}
			else
			{
				System.out.println(CSMCLIBinfile+" will be moved later");
				logEvent(this, Log.DBG,CSMCLIBinfile+" will be moved later");
			}	
			
			// Set the JavaBean Property
			
			ProductService ps = (ProductService)getService(ProductService.NAME);		
			// These three properties are exactly what uninstall reads back, and the key
			// fileSeperator has to keep this spelling on both sides.
			ps.setProductBeanProperty("/product.xml", null, "TPCRMCLIPath", CLIPath);
			ps.setProductBeanProperty("/product.xml", null, "TPCRMOSName", resolveString("$J(TPCRMOSName)"));
			ps.setProductBeanProperty("/product.xml", null, "fileSeperator", fileSeparator);	
					
		
		}
		catch(ServiceException ser)
		{
			// Reached for a ServiceException from any step in the try, from createDirectory to the
			// bean property calls, even though the message names only the bean property.
			logEvent(this, Log.ERR, ser);
			logEvent(this, Log.ERR, " Error setting bean property - TPCRMCLIPath");
			System.out.println(" Error setting bean property - TPCRMCLIPath");
			argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			// StrAbortInstall is resolved with the product name as its argument and published
			// through the system property before ProductException ends the action.
			exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
			System.setProperty("ExitErrorMessage", exitErrMsg);
			throw new ProductException(1);
		}
		
		// Progress reaches 100 only when the whole try block completed.
		support.getOperationState().getProgress().setPercentComplete(100);
		System.out.println("Exiting TPCRMInstallCLI");
		logEvent(this, Log.DBG,"Exiting TPCRMInstallCLI");
		// Runs after every install that did not hit a ServiceException.
		changeAttribsOfUpdateFiles();
	}
	
	/* (non-Javadoc)
	 * @see com.installshield.product.ProductBeanSupport#uninstall(com.installshield.product.ProductActionSupport)
	 */
	public void uninstall(ProductActionSupport support) throws ProductException
	{
		System.out.println("Entering TPCRM UnInstall CLI");
		logEvent(this, Log.DBG, "Entering TPCRM UnInstall CLI");
		System.setProperty("ExitErrorMessage", ""); 
		String CLIPath = new String();
					
		String statusDetail = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMUninstallCLI", new String[] {"CSM"});
		support.getOperationState().setStatusDetail(statusDetail);
		
		
		try
		{			
			FileService fs = (FileService)getService(FileService.NAME);
			ProductService ps = (ProductService)getService(ProductService.NAME);
			// Reads values that install stored, so running uninstall without a completed install
			// gives it nothing to work with.
			CLIPath = (String)ps.getProductBeanProperty("/product.xml", null, "TPCRMCLIPath");
			String osName = (String)ps.getProductBeanProperty("/product.xml", null, "TPCRMOSName");
			String fileSeparator = (String)ps.getProductBeanProperty("/product.xml", null, "fileSeperator");
			support.getOperationState().getProgress().setPercentComplete(2);
			System.out.println("CLIPATH for Uninstall"+CLIPath);
			// A non-zero status is treated as a deferred deletion and uninstall carries on to the
			// launcher.
			int status = fs.deleteDirectory(CLIPath, false, true);
			if(status == 0)
			{
				System.out.println(CLIPath+" deleted successfully");
				logEvent(this, Log.DBG,CLIPath+" deleted successfully");
			}
			else
			{
				System.out.println(CLIPath+" will be deleted later");
				logEvent(this, Log.DBG,CLIPath+" will be deleted later");
			}
		
			support.getOperationState().getProgress().setPercentComplete(4);
			// Applies the same OS rules as install to rebuild the launcher path at the install
			// location where install moved it.
			if("Windows 2003".equals(osName))
				CSMCLIBinfile = resolveString("$P(absoluteInstallLocation)") + fileSeparator + "csmcli.bat";
			else if(osName.equals("AIX") || osName.equals("Red Hat Enterprise Linux")|| osName.equals("SUSE LINUX Enterprise Server"))
				CSMCLIBinfile = resolveString("$P(absoluteInstallLocation)") + fileSeparator + "csmcli.sh";
			
			
			logEvent(this, Log.DBG, "CSMCLIBinfile - " +CSMCLIBinfile);
			// The launcher is deleted after the directory; a non-zero status is only logged.
			status = fs.deleteFile(CSMCLIBinfile);
			if(status == 0)
			{
				System.out.println(CSMCLIBinfile+" deleted successfully");
				logEvent(this, Log.DBG,CSMCLIBinfile+" deleted successfully");
			}
			else
			{
				System.out.println(CSMCLIBinfile+" will be deleted later");
				logEvent(this, Log.DBG,CSMCLIBinfile+" will be deleted later");
			}
		}
		
		catch(Exception serv)
		{
			// Catches any Exception, not only ServiceException, so runtime errors here also end
			// with the abort message and ProductException.
			System.out.println("Service Exception "+serv);
			logEvent(this, Log.DBG,"Service Exception "+serv);
						
			argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
			System.setProperty("ExitErrorMessage", exitErrMsg);
			throw new ProductException(1);
			
		}
			
		// Uninstall progress runs 2, 4, then 5 on success.
		support.getOperationState().getProgress().setPercentComplete(5);
		
		System.out.println("Exiting TPCRM UnInstall CLI");
		logEvent(this, Log.DBG, "Exiting TPCRM UnInstall CLI");
	
	}

	/* (non-Javadoc)
	 * @see com.installshield.product.ProductAction#getRequiredBytes()
	 */
	public RequiredBytesTable getRequiredBytes()
	{
		RequiredBytesTable requiredBytesTable = new RequiredBytesTable();
		String installLocation = getProductTree().getInstallLocation(this);
		// Printed before addBytes, so it shows what the fresh table holds for the location, not
		// the amount added below.
		System.out.println("The required bytes for this feature is : " +requiredBytesTable.getBytes(installLocation));
		// Charges the full 4194304 bytes to this action's install location.
		requiredBytesTable.addBytes(installLocation, bytesRequired);
		return requiredBytesTable;
	}
	
	public int getEstimatedTimeToInstall()
	{
		return estimatedTime;
	}
	
	/* (non-Javadoc)
	 * @see com.installshield.product.ProductAction#replace(ProductAction, ProductActionSupport)
	 */
	public void replace(ProductAction action, ProductActionSupport support) throws ProductException
	{
		System.out.println("Entering TPCRMInstallCLI.replace()");
		logEvent(this, Log.DBG, "Entering TPCRMInstallCLI.replace()");
		try
		{
			String sourceFile = "";
			FileService fileService = (FileService) getService(FileService.NAME);
			
			// Same TPCRMCLI directory that install created and filled.
			String destDir = resolveString("$J(TPCRMCLI)");
			// Any name other than Windows 2003, not only the three Unix names, takes the
			// forward-slash source path here.
			if("Windows 2003".equals(resolveString("$J(TPCRMOSName)")))
				sourceCLIPath = resolveString("$J(CdRootDir)") + File.separator + "TPCRM\\CSM-CLI";
			else
				sourceCLIPath = resolveString("$J(CdRootDir)") + File.separator +"TPCRM/CSM-CLI";
			logEvent(this, Log.DBG, "Source directory : " +sourceCLIPath);
			logEvent(this, Log.DBG, "Destination directory : " +destDir);
			
			// Code to copy lib/csmcli.jar and version.txt
			
			sourceFile = sourceCLIPath + File.separator + "lib" + File.separator + "csmcli.jar";
			String destFile = destDir + File.separator + "lib" + File.separator + "csmcli.jar";
			// The copyFile status is not checked, so the success log follows whenever no
			// ServiceException is thrown.
			fileService.copyFile(sourceFile, destFile, true);
			logEvent(this, Log.DBG, "File copied successfully : " +sourceFile);
			
			sourceFile = sourceCLIPath + File.separator + "version.txt";
			destFile = destDir + File.separator + "version.txt";
			// version.txt goes to the top of the destination directory, csmcli.jar under lib.
			fileService.copyFile(sourceFile, destFile, true);
			logEvent(this, Log.DBG, "File copied successfully : " +sourceFile);
		}
		catch(ServiceException se)
		{
			logEvent(this, Log.ERR, "Error occured : " + se.getMessage());
			se.printStackTrace();
			argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			// Publishes the same abort message as install and uninstall before ending the action.
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray));
			throw new ProductException(1);
		}
		logEvent(this, Log.DBG, "Exiting TPCRMInstallCLI.replace()");
	}

	public RequiredBytesTable getRequiredBytesForReplace() throws ProductException
	{
		RequiredBytesTable requiredBytesTable = new RequiredBytesTable();
		
		String installLocation = getProductTree().getInstallLocation(this);
		logEvent(this, Log.DBG, "Entering TPCRMInstallCLI.getRequiredBytesForReplace()");
		// Return required bytes as half of the required bytes for this product
		// as only replacible files will be installed.
		requiredBytesTable.addBytes(installLocation, (bytesRequired/2));
		// Half of bytesRequired, 2097152 bytes, at the same install location used by
		// getRequiredBytes.
		return requiredBytesTable;
	}
	
	public int getEstimatedTimeToReplace()
	{
		return (estimatedTime/2); // Return half of the required time for install as only replacible files will be installed.
	}

	public void build(ProductBuilderSupport support)
	{
		// Calls the superclass first, then registers the two services that install, uninstall,
		// replace and setFilePermissions look up through getService.
		super.build(support);
		// get the services that we require
		support.putRequiredService(FileService.NAME);
		support.putRequiredService(ProductService.NAME);
	}
	
	private void changeAttribsOfUpdateFiles()
	{
		logEvent(this, Log.ERR,"Entering TPCRMInstallCLI::changeAttribsOfUpdateFiles()");
		
		// Each entry is a wizard variable name, not a path; the loop wraps it as $J(name), for
		// example $J(CLIFilePath), and resolves that to a file path.
		final String[] CSMUpdateableFiles = {"CLIFilePath", "CLIRepCliPropFilePath", "CLIRMServerFilePath"};
		
		for(int i = 0; i < CSMUpdateableFiles.length; i++)
		{
			String temp = "$J("+CSMUpdateableFiles[i]+")";
			// Missing files are logged and skipped, so all three entries are always visited.
			if(new File(resolveString(temp)).exists())
				setFilePermissions(resolveString(temp));
			else
				logEvent(this, Log.ERR,"File does not exists : "+resolveString(temp));
		}
		
		logEvent(this, Log.ERR,"Exiting TPCRMInstallCLI::changeAttribsOfUpdateFiles()");
	}
	
	/**
	 * Failures are logged and swallowed, so changeAttribsOfUpdateFiles and install go on after a
	 * failed attribute change.
	 */
	private void setFilePermissions(String filePath)
	{
		FileAttributes fileAttrib = null;
		try 
		{
			FileService fileService = (FileService)getService(FileService.NAME);
			fileAttrib = new FileAttributes();
			// 493 = octal 0755: read and execute for owner, group and others, write for the owner
			fileAttrib.setAttributeState(493, true);
			// Applies the attribute set to this single file only.
			fileService.setFileAttributes(filePath, fileAttrib);
		} 
		catch (ServiceException e)
		{
			logEvent(this, Log.ERR, e.getMessage());
			e.printStackTrace();
		}
	}

}
