/*
 * Installs and removes an embedded WebSphere Application Server for the CSM profile as an
 * installer product action. install runs in a fixed order: it resolves the host name and installer
 * variables, stores the target path and OS name as product bean properties, runs the WAS installer
 * and moves the ports definition file. It then patches startServer.sh on Unix and creates the CSM
 * profile, and finally registers and starts CSM as a service on Windows or starts server1 directly
 * elsewhere. uninstall reads the two stored bean properties back to find the installation, removes
 * the Windows service, deletes all profiles and then the WAS directory. Every external program
 * runs through executeCommand, whose exit code drives each success check, and every
 * ProductException thrown here is preceded by setting the ExitErrorMessage system property.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * - Install WAS to the specified directory 
 * - Create default profile (CSM WAS profile)
 * - Add CSM as windows Service
 * - Start the service
 */
public class TPCRMInstallWAS extends ProductAction {

	/**
	 * Path of the temporary copy of startServer.sh, built in install from $D(home) plus the file
	 * separator. It must be assigned before updateWasFile runs, because updateWASFile writes its
	 * output here.
	 */
	String TPCRM_WAS_START_SERVER_TMP_NAME;	
	/**
	 * Filled from InetAddress.getLocalHost() at the start of install. It is passed to both the WAS
	 * installer (-hostname) and the profile creation command (-hostName).
	 */
	String hostName; // Host-name of the machine (will be used to create profile)
	String WASBinSource; // WAS's installer path  
	String WASTarget;	 // WAS's destination path	
	/**
	 * WAS bin directory, target plus separator plus "bin". install and uninstall each rebuild it
	 * from their own target path, install from the resolved variable and uninstall from the stored
	 * bean property.
	 */
	String WASbin;	
	String RMProfile;	
	/**
	 * Looked up again through getService wherever it is needed (install, uninstall,
	 * updateWASFile), so no method relies on another having set it first.
	 */
	FileService fileService;  // file operations service
	/**
	 * install takes this from the $J(FileSeparator) variable. uninstall overwrites it with a
	 * backslash or a slash, chosen from the stored OS name.
	 */
	String fileSeparator;
	/**
	 * Passed as -profilePath when the profile is created, and on Windows also when the service is
	 * added, so both commands point at the same profile.
	 */
	String TPCRMProfilePath;
	String portsFilePath;
	String ServerName;
	String WASRespSource;
	
	/**
	 * Disk space reported by getRequiredBytes for the install location: 146800640 is 140 × 1024 ×
	 * 1024.
	 */
	long bytesRequired = 146800640;
	Runtime rt;
	/**
	 * Returned by getEstimatedTimeToInstall and also passed as the first argument of
	 * updatePercentComplete in install, so both use the same figure.
	 */
	int estimatedTime = 350;	
	String TPCRMTemplatePath;
	/**
	 * The three LINE constants are printed with the DB2 admin ID between them. For an ID of
	 * db2inst1 the block reads: if [ -f /home/db2inst1/sqllib/db2profile ]; then .
	 * /home/db2inst1/sqllib/db2profile fi, preceded by the marker comment line.
	 */
	private static final String DATA_TO_BE_INSERTED_LINE1= "#in startServer.sh add these lines : \n if [ -f /home/";		
	private static final String DATA_TO_BE_INSERTED_LINE2 ="/sqllib/db2profile ]; then \n ." +
			" /home/";
	private static final String DATA_TO_BE_INSERTED_LINE3 ="/sqllib/db2profile \n fi \n";
	/**
	 * Marker text searched for in startServer.sh. The DB2 block is inserted before every line that
	 * contains it.
	 */
	private static final String CHECK_STRING ="set_script_executable()";
	private static final String FILE_NAME="startServer.sh";	

	/**
	 * install method to  
	 * - Runs the was setup program
	 * - Move ports def file  
	 * 
	 */
	public void install( ProductActionSupport support ) throws ProductException {

		// Starts at 1 so that failures raised before any command has run throw
		// ProductException(1). After a command it holds that command's exit code, which then
		// becomes the exception code.
		int rc= 1;
		String portsFileTargetPath = "";
		String portsFileSourcePath = "";
		// One-element argument array for LocalizedStringResolver. It is refilled before each
		// message that takes a parameter, usually with the WebSphere version string.
		String []data =new String[1];
		String message="";
		String command = "";
		
		logEvent(this, Log.DBG, "Entering Install WAS and start TPCRM as service");
		
		System.out.println("Entering Install WAS and start TPCRM as service ");
		
		data[0]=LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
				
		message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWASInstalling", data );
		support.getOperationState().setStatusDetail(message);
				
		
    	rt = Runtime.getRuntime();

		try {
			// The local host name is needed by both the installer and profile commands. If it
			// cannot be found, the install aborts before any file is touched.
			InetAddress addr = InetAddress.getLocalHost();

			// Get hostname
			hostName = addr.getHostName();
		} catch (UnknownHostException e) {
			logEvent(this, Log.ERROR, "Error getting host-name ");	
			System.out.println(" Error installing WAS");
			logEvent(this, Log.ERROR, e.getMessage());
			System.setProperty("ExitErrorMessage","Error getting hostname");
			throw new ProductException(rc);
		}
		// First progress update. The later steps set absolute percentages: 23, 28, 35, and on
		// Windows 36, 38 and 40.
		support.getOperationState().updatePercentComplete(estimatedTime, 1, 10);

		
		// WAS setup
		// Get the embedded wAS installation file
		WASBinSource = resolveString("$J(WASBinSource)") ;
		// The target path, separator and command names all come from installer variables, so the
		// same code serves every platform.
		WASTarget = resolveString("$J(EmbeddedWASTargetPath)");
		fileSeparator = resolveString("$J(FileSeparator)");  	
		// The temporary file sits in the home directory rather than in the WAS bin directory. It
		// is later moved over startServer.sh.
		TPCRM_WAS_START_SERVER_TMP_NAME=resolveString("$D(home)")+fileSeparator+"TPCRM_WAS_START_SERVER.tmp";
		String profileCommand = resolveString("$J(WASProfileCommand)");
		String serviceCommand = resolveString("$J(WASServiceCommand)");
		
		// Resolved here but not read anywhere else in the shown code.
		WASRespSource = resolveString("$J(WASRespSource)");
		
		//
		// Try setting an embedded WAS  target location
		//
		
		try {
			logEvent(this, Log.DBG, "Setting ProductBeanProperty WASTarget:"+WASTarget+"Osname:"+resolveString("$J(TPCRMOSName)"));
			// Both values are stored in /product.xml so that uninstall can read them back with
			// getProductBeanProperty and know where WAS is and which OS branch to take.
			ProductService prdctService = (ProductService)getService("productService");
			prdctService.setProductBeanProperty("/product.xml",null,"EmbeddedWASTargetPath",WASTarget);
			prdctService.setProductBeanProperty("/product.xml",null,"TPCRMOSName", resolveString("$J(TPCRMOSName)"));
		} catch(ServiceException servExp) {
			logEvent(this, Log.ERROR, " Error setting bean property - EmbeddedWASTargetpath");	
			System.out.println(" Error setting bean property - EmbeddedWASTargetpath");	
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data));				
			throw new ProductException(rc);
		}

		try {
			// check that the WAS installer exists
			fileService = (FileService) getService(FileService.NAME);

			logEvent(this, Log.DBG, "WAS Bin directory path -  " + WASBinSource);
			
			// The installer path is checked before the command is built. A missing installer
			// aborts with MsgWASSourceNotFound instead of a nonzero exit code from a command that
			// cannot run.
			if ( !(fileService.fileExists(WASBinSource)))
	        {
				logEvent(this, Log.ERROR, "Error locating files for installation of WAS . WAS's setup files do not exist at  - " + WASBinSource);
				System.out.println("Error locating installed files for WAS . WAS's setup files do not exist at  - " + WASBinSource);	 
				data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
						"StrWebSphereVersion");
				System.setProperty("ExitErrorMessage",  LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
						"MsgWASSourceNotFound", data)	);
	            logEvent(this, Log.DBG, "Exiting TPCRMInstallWAS install().. ");
				throw new ProductException(rc);
			}
			
		} catch(ServiceException exp) {
			logEvent(this, Log.ERROR, "Service Exception while trying to locate installed WAS files");	
			System.out.println("Service Exception while trying to locate installed WAS files");	
			exp.printStackTrace();
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
				"StrWebSphereVersion");
			
			System.setProperty("ExitErrorMessage",  LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
				"MsgFeatureInstallFailed", data));
	
            logEvent(this, Log.DBG, "Exiting TPCRMInstallWAS install().. ");
			throw new ProductException(rc);
		} 
		
		support.getOperationState().getProgress().setPercentComplete(23);
		
		// Only these four OS names produce a command. On Windows every path and the host name are
		// quoted, while the Unix branch concatenates them unquoted.
		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
		{
				command = "\"" + WASBinSource + "\"" +" -installRoot " + "\"" + WASTarget + "\"" +" -hostname " + "\"" + hostName + "\"" ; 
		}
		else if (resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux") ||
				resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server") ||
				resolveString("$J(TPCRMOSName)").equals("AIX"))
		{
			command = WASBinSource + " -installRoot " + WASTarget + " -hostname "+ hostName; 
		}
		
		logEvent(this, Log.DBG, "Install WAS command " + command);
		
		logEvent(this, Log.DBG, "Installing WAS now .. ");
		
		// A nonzero exit code, including the -1 returned when executeCommand itself fails, aborts
		// the install with that code.
		rc = executeCommand(command);

		if (rc != 0) {
			logEvent(this, Log.ERROR, "Error in WAS Installation");
			System.out.println("Error in WAS Installation");							

			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data));				

			throw new ProductException(rc);
		}
		logEvent(this, Log.DBG, "WAS Installation was successfull");
		System.out.println("WAS Installation was successfull");
		// Set only after the installer returns 0, so its value records whether WAS itself was laid
		// down.
		System.setProperty("WASInstalledSuccessfully","YES");
		support.getOperationState().getProgress().setPercentComplete(28);
		try {
			fileService = (FileService) getService(FileService.NAME);
			
			// The source comes from the TPCRMPortsDefFilePath variable and the target is the
			// portdef.props file inside the WASPortDefFileTargetPath directory. That same target
			// path is later given as -portsFile to the Windows profile command.
			portsFileSourcePath = resolveString("$J(TPCRMPortsDefFilePath)");			
			portsFileTargetPath = resolveString("$J(WASPortDefFileTargetPath)") + fileSeparator + "portdef.props";	
			
			if ( !(fileService.fileExists(resolveString("$J(TPCRMPortsDefFilePath)"))))	{
				logEvent(this, Log.ERROR, "Error Ports Def File not found at - " + portsFileSourcePath);							
				System.out.println("Error Ports Def File not found at - " + portsFileSourcePath);							
				data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data));				
				throw new ProductException(1);
			}
			else 
			{
			// The file is moved, not copied, with overwrite on. The source is gone afterwards, so
			// a rerun fails the existence check above. A failed move is handled below.
			if (fileService.moveFile(portsFileSourcePath,portsFileTargetPath,true) != 0)
				throw new ServiceException("cannot move " + portsFileSourcePath);
			}
		} catch(ServiceException exp) {
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings",
		"StrWebSphereVersion");
			String abortMsg=LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data);

			logEvent(this, Log.ERROR, "Error  - could not move ports def File from " + portsFileSourcePath + " to " + portsFileTargetPath);							
			System.out.println("Error  - could not move ports def File from " + portsFileSourcePath + " to " + portsFileTargetPath);							

			logEvent(this, Log.ERROR, exp.getMessage());	
						
			System.setProperty("ExitErrorMessage", abortMsg);

			
			throw new ProductException(1);
		} 
		logEvent(this, Log.DBG, "Moved WAS Ports Def file from home directory to WAS Installation directory ");			

		
		
		logEvent(this, Log.DBG, "Going to update WAS startServer.sh file. ");			
		// Runs after WAS is installed, because it edits a file the installer created. It catches
		// its own exceptions, so a failed edit is logged and the install continues.
		updateWasFile();
		logEvent(this, Log.DBG, "update of WAS startServer.sh file completed. ");			

		/**
		 *  Adding CSM as a service on windows
		 */ 
		WASbin = WASTarget + fileSeparator + "bin";
		// The profile path, ports directory and template path are resolved only now, after the WAS
		// installation has succeeded.
		TPCRMProfilePath = resolveString("$J(TPCRMProfilePath)");
		portsFilePath = resolveString("$J(WASPortDefFileTargetPath)");
		TPCRMTemplatePath = resolveString("$J(TPCRMProfileTemplatesPath)");		
		String[] s= {" "};
		// The product name is substituted into the status text for the profile creation step.
		s[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
		
		data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMCreateWASProfile", s);

		//
		// Create CSM WAS profile
		//
		
		
		support.getOperationState().setStatusDetail("" + data[0]);
		
		// Both branches create profile CSM with node and cell DefaultNode. Only the Windows
		// command also passes -isDefault, the moved ports file and server name server1. The Unix
		// command passes neither ports file nor server name.
		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
		{
				command = "\"" + WASbin + fileSeparator + profileCommand + "\""  +" -create -profileName " + "CSM" + 
				" -templatePath " + "\"" + TPCRMTemplatePath + "\"" + " -profilePath " + "\"" + TPCRMProfilePath + "\"" + " -nodeName " + "DefaultNode" + 
				" -hostName " + "\"" + hostName + "\"" + " -cellName " + "DefaultNode" + " -isDefault" + " -portsFile " + "\"" + portsFileTargetPath + "\"" + " -servername " +  "server1";
		}
		else if (resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux")|| 
				resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server")|| 
				resolveString("$J(TPCRMOSName)").equals("AIX"))
		{
			command =  WASbin + fileSeparator + profileCommand + " -create -profileName " + "CSM" + 
			" -templatePath " + TPCRMTemplatePath + " -profilePath " + TPCRMProfilePath + " -nodeName " + "DefaultNode" + 
			" -hostName " + hostName + " -cellName " + "DefaultNode ";
		}
		
		// Failure here throws a ProductException carrying the localized
		// MsgTPCRMProfileCreateFailed text, not just the code.
		rc = executeCommand(command);

		if (rc != 0) {
			logEvent(this, Log.ERROR, "Error in Creating CSM Profile");
			System.out.println("Error in Creating CSM Profile");							
			s[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");					
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTPCRMProfileCreateFailed", s);					
			message = data[0];
			System.setProperty("ExitErrorMessage", message);					
			throw new ProductException(rc, message);
		}
		logEvent(this, Log.DBG, "CSM Profile was created successfully");
		System.out.println("CSM Profile was created successfully");
		support.getOperationState().getProgress().setPercentComplete(35);
		
		// On Windows the server is run as a service. The steps are: check status, add, then start,
		// with each step aborting on failure.
		if (resolveString("$J(TPCRMOSName)").equals("Windows 2003")) {
			

			
			// Status query for a service named CSM, made before adding it.
			command = "\"" + WASbin + fileSeparator + serviceCommand + "\""  +" -status " + "CSM";
			logEvent(this, Log.DBG, "WAS Service command string " + command);
			logEvent(this, Log.DBG, "calling checkCSM service status  ");
			
			rc = executeCommand(command);
			logEvent(this, Log.ERROR, "rc was service status " + rc);
			// An exit code of 1 or 2 is taken to mean the service already exists. The install
			// stops and TPCRMServiceStartedSuccessfully is set to NO, which uninstall checks. Any
			// other code, 0 included, continues to the add step.
			if ( rc == 2 || rc==1 )
			{
				logEvent(this, Log.ERROR, "Error in creating CSMas wasservice. \n The service already exists. Please remove it and retry installation ");
				System.out.println("Error in creating CSMas wasservice. \n The service already exists. Please remove it and retry installation ");
				data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");					
				message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data);					
				System.setProperty("ExitErrorMessage", message);
				System.setProperty("TPCRMServiceStartedSuccessfully","NO");
				throw new ProductException(rc);	
				
			}
			
			logEvent(this, Log.DBG, "status of CSM - " + rc);
			
			
			support.getOperationState().getProgress().setPercentComplete(36);
			
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMRMCreateService");					
			
			support.getOperationState().setStatusDetail("" + data[0]);
			
			// Registers server1 of the CSM profile as service CSM with automatic start type.
			command = "\"" + WASbin + fileSeparator + serviceCommand + "\""  +" -add " + "CSM" + " -serverName " + "server1" 
			+ " -profilepath " + "\"" + TPCRMProfilePath + "\"" + " -startType automatic";
	
			logEvent(this, Log.DBG, "WAS Service command string " + command);
			
			logEvent(this, Log.DBG, "calling create CSM as wasservice ");
			
			rc = executeCommand(command);
	
			if (rc != 0) {
				logEvent(this, Log.ERROR, "Error in adding CSM as service");
				System.out.println("Error in adding CSM as service");							
				data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");					
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data));					
				throw new ProductException(rc);
			}
	
			logEvent(this, Log.DBG, "CSM added as service successfully");
			System.out.println("CSM added as service successfully");
			support.getOperationState().getProgress().setPercentComplete(38);
			
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMRMStartService");					
			
			support.getOperationState().setStatusDetail("" + data[0]);
			
			// Starts the service that was just added. Success at this step sets
			// TPCRMServiceStartedSuccessfully to YES.
			command = "\"" + WASbin + fileSeparator + serviceCommand + "\""  +" -start " + "CSM";
	
			logEvent(this, Log.DBG, "tpcrm start service command string -" + command);
			
			logEvent(this, Log.DBG, "calling start TPCRM as wasservice ");
			
			rc = executeCommand(command);
	
			if (rc != 0) {
				logEvent(this, Log.ERROR, "Error in starting CSMas wasservice");
				System.out.println("Error in starting CSMas wasservice");							
				data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");					
				message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data);			
				System.setProperty("ExitErrorMessage", message);
				System.setProperty("ExitErrorMessage", message);					
				throw new ProductException(rc);
			}
			
			support.getOperationState().getProgress().setPercentComplete(40);
			
			System.setProperty("TPCRMServiceStartedSuccessfully","YES");
			logEvent(this, Log.DBG, "CSM service started successfully");
		}
		else if (resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux")|| 
				resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server")|| 
				resolveString("$J(TPCRMOSName)").equals("AIX"))
		{
			
			data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMStartRMServer");					
			
			support.getOperationState().setStatusDetail("" + data[0]);
			
			//
			// Start server1 of the CSM profile
			//
			
			
			command = WASTarget+fileSeparator+"profiles"+fileSeparator+"CSM"+fileSeparator+"bin"+fileSeparator+"startServer.sh"+ " " + " server1";
			
			// On Linux and AIX no service is created. The server is started once through the CSM
			// profile's own startServer.sh with server1 as its argument, and its exit code decides
			// success.
			rc = executeCommand(command);
			if (rc != 0) {
				logEvent(this, Log.ERROR, "Error in starting server");
				System.out.println("Error in starting server ");
				data[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");					
				message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", data);			
				System.setProperty("ExitErrorMessage", message);
				System.setProperty("ExitErrorMessage", message);					
				throw new ProductException(rc);
			}
		}
				
		logEvent(this, Log.DBG, "Exiting TPCRMInstallWAS install().. ");
	}

	/**
	 * replace() method
	 * 
	 * @param ProductAction oldProductAction
	 * @param ProductActionSupport paSupport
	 */
	public void replace(ProductAction oldProductAction, ProductActionSupport paSupport)
			throws ProductException {
		// Delegates to ProductAction without doing anything of its own.
		super.replace(oldProductAction, paSupport);
	}

	/**
	 * build() method
	 * 
	 * @param ProductBuilderSupport bappSupport
	 */
	public void build(ProductBuilderSupport bappSupport) {
		// Declaring both services at build time makes getService for FileService and
		// productService available during install and uninstall.
		super.build(bappSupport);
		bappSupport.putRequiredService(FileService.NAME);
		// ProductService is used to set the WAS target path.
		bappSupport.putRequiredService(ProductService.NAME);
	}

	/**
	 * getEstimatedTimeToInstall() method
	 */
	
	public int  getEstimatedTimeToInstall( ) { 
		return estimatedTime; 
	} 

	/**
	 * uninstall method to delete WAS from the  specified directory 
	 */
	public void uninstall( ProductActionSupport support )throws ProductException {
		
		// Stays 1 unless a command or the directory deletion runs. Exceptions thrown from the
		// outer catch use whatever value it last held.
		int rc=1;
		String serviceCommand = "";
		String profileCommand = "";
		String status = "";
		String uninstallStatus = "";
		String command = "";
		String[] str = {" "};
		String errorMsg ="";
		String serverName = "";
		logEvent(this, Log.DBG, "Entering Uninstall WAS");									

		System.out.println("Entering Uninstall WAS");									
		
		str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");			
		
		uninstallStatus = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMUninstall", str);
		
		support.getOperationState().setStatusDetail(uninstallStatus);
		
		
		try {
			
			ProductService prductService = (ProductService)getService("productService");
			// These are the values install stored at the start. The OS name alone decides the tool
			// names and the separator here, whatever the current platform reports.
			String target = (String)prductService.getProductBeanProperty("/product.xml",null,"EmbeddedWASTargetPath");	
			String instOs = (String)prductService.getProductBeanProperty("/product.xml",null,"TPCRMOSName");
			System.out.println("WAS Target Path for Uninstall" + target);									
			
			logEvent(this, Log.DBG, "WAS Target Path - " + target);
			logEvent(this, Log.DBG, "OS Name  - " + instOs);
				
			//If OS is windows, use wasprofile.bat / wasservice.exe and change fileSeparator to "\"
			if (instOs.equals("Windows 2003"))
			{
				profileCommand = "wasprofile.bat";
				serviceCommand = "wasservice.exe";
				fileSeparator= "\\";
			}
			else
			{
				profileCommand = "wasprofile.sh";
				serviceCommand = "wasservice.bin";
				fileSeparator= "/";
			}
			
			support.getOperationState().getProgress().setPercentComplete(52);	
			try {
				fileService = (FileService) getService(FileService.NAME);

				// When the WAS target is missing, uninstall sets MsgTPCRMInstalledFeatureNotFound
				// and returns normally, skipping service, profile and directory removal without
				// failing.
				if (!(fileService.fileExists(target))) {

					str[0] = LocalizedStringResolver.resolve(
							"com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
					System.setProperty("ExitErrorMessage",  LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTPCRMInstalledFeatureNotFound", str));
					System.out.println( "Error Locating WebSphere at the installed location - " + target);
					logEvent(this, Log.ERROR, "Error Locating WebSphere at the installed location - " + target);
					return;
				}
				
			} catch(Exception exp) {
				logEvent(this, Log.ERROR, "Service Exception while trying to locate installed WAS files");									
				System.out.println("Service Exception while trying to locate installed WAS files");									
				exp.printStackTrace();
				str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
				System.setProperty("ExitErrorMessage",  LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgUnInstallFailed", str));

	            logEvent(this, Log.DBG, "Exiting TPCRMInstallWAS Uninstall().. ");
				throw new ProductException(rc);
			} 
									
			// Service name used by the Windows remove command. It matches the name CSM given to
			// -add during install.
			serverName = "CSM";
				
			status = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMStopRMServer", str);
		
			support.getOperationState().setStatusDetail("" + status);
			
			
			// Built from the stored target path, so it points at the directory where install put
			// WAS.
			WASbin = target + fileSeparator + "bin";	
			
			if (instOs.equals("Windows 2003"))
			{	
			
				//
				// The service is removed only if it was
				// started successfully during installation.
				//
				logEvent(this, Log.DBG, "CSM service stopped successfully");
				support.getOperationState().getProgress().setPercentComplete(60);
				
				// Removal is skipped only when the resolved value is exactly NO. An unresolved
				// variable or any other value still attempts the remove.
				if (!("NO".equals(resolveString("$J(TPCRMServiceStartedSuccessfully)")))) {	
					status = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMRMDeleteService");
				
					support.getOperationState().setStatusDetail("" + status);
					
					logEvent(this, Log.DBG, "Removing CSM service now");
					
					command =  "\"" + WASbin + fileSeparator + serviceCommand + "\""  + " -remove " + serverName;
					
					logEvent(this, Log.DBG, "remove service commmand - " + command);
					
					support.getOperationState().getProgress().setPercentComplete(65);
					
					rc = executeCommand(command);
			
					// A failed service removal sets ExitErrorMessage and logs, but uninstall
					// continues to profile and directory deletion.
					if (rc != 0) {
						str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");					
						System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTPCRMRemoveServiceFailed", str));			
						System.out.println("Error removing CSMservice");
						logEvent(this, Log.ERROR, "Error removing CSMservice");
					}
					logEvent(this, Log.DBG, "CSM service removed successfully");
				}
				
				support.getOperationState().getProgress().setPercentComplete(68);
			}
			
			str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
			
			status = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMDeleteWASProfile", str);
			
			support.getOperationState().setStatusDetail("" + status);
			
			//
			// We will at any case delete profile while uninstall
			//
			logEvent(this, Log.DBG, "Deleting CSM profile  ");
			
			// -deleteAll removes every profile under this WAS, not only CSM. For an OS name
			// outside these four, command stays empty and its nonzero result is only logged.
			if (instOs.equals("Windows 2003"))
			{	
				command = "\"" + WASbin + fileSeparator + profileCommand + "\""  +" -deleteAll ";
				
			}
			else if (instOs.equals("Red Hat Enterprise Linux")|| 
						instOs.equals("SUSE LINUX Enterprise Server")||
						instOs.equals("AIX"))
			{
				command = WASbin + fileSeparator + profileCommand +" -deleteAll ";
				
			}
			
			logEvent(this, Log.DBG, "delete profile commmand - " + command);
			
			support.getOperationState().getProgress().setPercentComplete(70);
			
			rc = executeCommand(command);
	
			// As with the service, a failed profile deletion is logged and recorded in
			// ExitErrorMessage without stopping the uninstall.
			if (rc != 0) {
				str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");					
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "MsgTPCRMRemoveProfileFailed", str));			
				System.out.println("Error deleting CSMprofile");
				logEvent(this, Log.ERROR, "Error deleting CSMprofile");
			}
			
			support.getOperationState().getProgress().setPercentComplete(73);
					
			logEvent(this, Log.DBG, "CSM profile successfully deleted");
			
			// Deleting the WAS directory is the only uninstall step whose nonzero result throws.
			rc = fileService.deleteDirectory(target, false,true);
			
			if ( rc != 0 )
			{
				System.out.println("Error deleting WAS directory " );									
				logEvent(this, Log.ERROR, "Error deleting WAS directory ");	
				str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");		
				System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortUnInstall"));				
				throw new ProductException(rc);
			}
			support.getOperationState().getProgress().setPercentComplete(75);
					
			logEvent(this, Log.DBG, "CSM WAS successfully deleted");
		}catch(ServiceException exp) {
			errorMsg = "Error deleting WAS directory" ;
			logEvent(this, Log.ERROR, errorMsg);									
			System.out.println(errorMsg);									
			str[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrWebSphereVersion");
			System.setProperty("ExitErrorMessage", LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortUnInstall"));									
			System.out.println("Error deleting WAS directory " );									
			logEvent(this, Log.ERROR, "Error deleting WAS directory ");	
			throw new ProductException(rc);
		}
	}
	
	/**
	 * Runs one external command, logs its output line by line, and returns its exit code. It never
	 * throws, so every caller must test the returned code.
	 */
	public int executeCommand(String someCommand)
	{
		// Stays -1 when starting, reading or waiting fails, so callers that test rc != 0 treat
		// such failures like a nonzero exit.
		int rc = -1;
		try {
			logEvent(this, Log.ERROR, "going to execute " + someCommand); 
			// The command is split on whitespace, a quoted part being one word. The Unix commands
			// are built without quotes, so their paths and the host name must contain no spaces.
			// An empty command makes the start throw, and this method then returns -1.
			Process p = CmdRunner.start(someCommand);
			InputStream is = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// Standard output, with standard error joined to it, is read to the end before waitFor
			// so the child cannot stall on a full output pipe. Each line goes to the debug log.
			while ((line = br.readLine()) != null)
			{
				logEvent(this, Log.DBG, line);
			}
			br.close();
			// Waits only after the output is exhausted. exitValue then reads the code of a process
			// that has already terminated.
			p.waitFor();
			rc = p.exitValue();
		}
		catch (Exception e) {
			logEvent(this, Log.ERROR, "Exceptions " + e);
			logEvent(this, Log.ERROR, "Error executing " + someCommand);
		}
		finally {
			logEvent(this, Log.ERROR, "return code = " + rc); 
		}
		return rc;
	}
	/**
	 * getRequiredBytes( ) method 
	 * @return RequiredBytesTable
	 */
	public RequiredBytesTable getRequiredBytes() throws ProductException  {

		// A fresh table holding only this action's requirement for its install location.
		RequiredBytesTable requiredBytes = new RequiredBytesTable() ;
						
		String absoluteInstallPath = getProductTree().getInstallLocation(this);
		// Prints the table's byte count for the path before anything has been added to it.
		System.out.println("The required bytes for this feature is : "  + requiredBytes.getBytes(absoluteInstallPath));	 		
		// Adds bytesRequired (140 × 1024 × 1024 bytes) under the install location returned by the
		// product tree.
		requiredBytes.addBytes( absoluteInstallPath, bytesRequired);
		
		return requiredBytes;
	}
	
	/**
	 * Applies the DB2 profile edit to startServer.sh on Linux and AIX only. All its inputs come
	 * from JVM system properties rather than resolveString. Any exception from the edit is logged
	 * and swallowed.
	 */
	private void updateWasFile() 
	{
		logEvent(this, Log.DBG, "Entering method TPCRMInstallWAS::useUpdateFunction()");
		// The OS name is read with System.getProperty, not from the installer variable that
		// install uses.
		String OsVersion = System.getProperty("TPCRMOSName");

		if (OsVersion.equals("Red Hat Enterprise Linux")|| 
				OsVersion.equals("SUSE LINUX Enterprise Server")||
				OsVersion.equals("AIX"))
			{
				logEvent(this, Log.DBG, "Going to update was file, as the machine is :" +OsVersion);
				try {
					// Edits startServer.sh in the WAS-level bin directory under
					// EmbeddedWASTargetPath, not the copy inside the CSM profile.
					String fileName=	System.getProperty("EmbeddedWASTargetPath") + File.separator + "bin" + File.separator+"startServer.sh";
					String ID = System.getProperty("TPCRMDB2AdminID");
					updateWASFile(new File (fileName),ID);
					logEvent(this, Log.ERROR, "Updation of WAS startServer.sh file completed successfully. "  +OsVersion);
				}
				catch(Exception expp)
				{
					logEvent(this, Log.ERROR, "Updation of WAS startServer.sh file failed. "+OsVersion );
					logEvent(this, Log.ERROR, expp );
					
				}
			}
			
			logEvent(this, Log.DBG, "Exiting method TPCRMInstallWAS::useUpdateFunction()");
			
	}
		
	/**
	 * Rewrites the file by copying it line by line to the temporary path, inserting the DB2 block
	 * before each marker line. It then moves the copy over the original and restores the
	 * original's file attributes.
	 */
	private void updateWASFile( File in, String ID)throws Exception
	{
		logEvent(this, Log.DBG, "Entering method TPCRMInstallWAS::updateWASFile()");
		// The output file is the temporary path set in install, so install must run before this
		// method.
		File out = new File(TPCRM_WAS_START_SERVER_TMP_NAME);
	
	
		// Reading and writing happen in full before the move, so the original stays intact until
		// the copy is complete.
		FileInputStream originalFile = new FileInputStream(in);
		BufferedReader originalReader = new BufferedReader(new InputStreamReader(originalFile));
		FileOutputStream newFile = new FileOutputStream(out);
		PrintWriter newFileOutput = new PrintWriter(newFile,false);
		String originalLine=null;
		// 	read each line from the original file
		while ((originalLine = originalReader.readLine()) != null) {
	
			// write the line out to the new file
				if( (originalLine.indexOf(CHECK_STRING))!= -1 )
				{
					// The block goes before the marker line, and a file that already holds a block
					// gets another one, because the marker line itself is kept.
					logEvent(this, Log.DBG, "Adding extra data to new file.");
					newFileOutput.print(this.DATA_TO_BE_INSERTED_LINE1);
					newFileOutput.print(ID);
					newFileOutput.print(this.DATA_TO_BE_INSERTED_LINE2);
					newFileOutput.print(ID);
					newFileOutput.println(this.DATA_TO_BE_INSERTED_LINE3);
				}
			// Every original line is written unchanged, so the result is the original plus one
			// inserted block per marker line.
			newFileOutput.println(originalLine);
		}
		// The writer is flushed and closed before the move so the moved file holds the full
		// content.
		newFileOutput.flush();
		// cleanup
		newFileOutput.close();
		originalReader.close();
		logEvent(this, Log.DBG, "File copy complete.");
		fileService = (FileService) getService(FileService.NAME);
		// The attributes are captured before the move, because the move replaces the file and the
		// copy was created without them.
		FileAttributes attrs = fileService.getFileAttributes(in.getAbsolutePath());
		logEvent(this, Log.DBG, "Original file attributes are: " +  attrs.toString());
		logEvent(this, Log.DBG, "Source file : "+out.getAbsolutePath()+" Dest file : "+in.getAbsolutePath());
		// A failed move is only logged. The attribute step below still runs on whichever file is
		// at the path.
		if (fileService.moveFile(out.getAbsolutePath(), in.getAbsolutePath(),true)==0)
			logEvent(this, Log.DBG, "File moved successfully" );
			else
			logEvent(this, Log.DBG, "Problem in file move");
		// The path is rebuilt from the same property as fileName in updateWasFile, so it names the
		// file that was just replaced.
		String wasPath =	System.getProperty("EmbeddedWASTargetPath") + File.separator + "bin" + File.separator+"startServer.sh";	
		logEvent(this, Log.DBG, "The path of file for which we need to set attribute is : " + wasPath);
		// Applies the saved attributes, for example the executable bits the original script had,
		// to the replaced file.
		fileService.setFileAttributes(wasPath, attrs);
		logEvent(this, Log.DBG, "New file attributes are: " + fileService.getFileAttributes(wasPath).toString());
		logEvent(this, Log.DBG, "Exiting method TPCRMInstallWAS::updateWASFile()");
	}
}
