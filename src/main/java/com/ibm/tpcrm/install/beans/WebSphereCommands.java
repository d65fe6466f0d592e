/*
 * Builds fixed command lines, once when the class initializes, for installing an embedded
 * WebSphere runtime under the install location and creating its CSM profile. Others migrate from
 * an existing WAS tree, run and query the server, manage its Windows service and run wsadmin. Each
 * Command pairs a description with a Windows form and a Unix form. The Windows form uses quoted
 * backslash paths and .bat or .exe tools; the Unix form uses unquoted slash paths and .sh scripts.
 * The paths still hold $P(...) and $J(...) variables, and some commands hold {0} and {1} slots.
 */
package com.ibm.tpcrm.install.beans;

public final class WebSphereCommands {
	
	// Static initialization
	
	public static String eWAS_ROOT_WINDOWS = "$P(absoluteInstallLocation)\\eWAS";
	/**
	 * The root strings are concatenated into the Command fields when the class initializes, so
	 * assigning them a new value later leaves every existing Command unchanged.
	 */
	public static String eWAS_ROOT_UNIX = "$P(absoluteInstallLocation)/eWAS";
	protected static String BOBCAT_ROOT_WINDOWS = "$P(absoluteInstallLocation)\\WAS";
	protected static String BOBCAT_ROOT_UNIX = "$P(absoluteInstallLocation)/WAS";
	
	// Command objects
	
	public static final Command Install = new Command(
			"Install eWAS",
			"\"" + "$J(WASBinSource)" + "\" -installRoot \"" + eWAS_ROOT_WINDOWS + "\"",
			"" +   "$J(WASBinSource)" +   " -installRoot "   + eWAS_ROOT_UNIX);

	/**
	 * The profile name CSM, node and cell DefaultNode, and server server1 are hard-coded again by
	 * the server, service and AdminTask commands below, so a change here must be made there too.
	 */
	public static final Command CreateDeafultProfile = new Command(
			"Create Default Profile",
			"\"" + eWAS_ROOT_WINDOWS + "\\bin\\manageprofiles.bat\" -create " +
					"-templatePath \"" + eWAS_ROOT_WINDOWS + "\\profileTemplates\\default\" " +
					"-profileName CSM " +
					"-profilePath \"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\" " +
					"-nodeName DefaultNode " +
					"-cellName DefaultNode " +
					"-isDefault " +
					"-portsFile \"" + eWAS_ROOT_WINDOWS + "\\profileTemplates\\default\\actions\\portsUpdate\\portdef.props\" " +
					"-serverName server1",
			"" +   eWAS_ROOT_UNIX + "/bin/manageprofiles.sh -create " +
					"-templatePath " + eWAS_ROOT_UNIX + "/profileTemplates/default " +
					"-profileName CSM " +
					"-profilePath " + eWAS_ROOT_UNIX + "/profiles/CSM " +
					"-nodeName DefaultNode " +
					"-cellName DefaultNode " +
					"-isDefault " +
					"-portsFile " + eWAS_ROOT_UNIX + "/profileTemplates/default/actions/portsUpdate/portdef.props " +
					"-serverName server1");

	
	/**
	 * Pre- and post-upgrade name the same eWASPreUpgrade directory under the WAS root, so
	 * PostUpgrade depends on PreUpgrade having run first.
	 */
	public static final Command PerformPreUpgrade = new Command(
			"WAS PreUpgrade",
			"\"" + eWAS_ROOT_WINDOWS + "\\bin\\WASPreUpgrade.bat\" \"" + BOBCAT_ROOT_WINDOWS + "\\eWASPreUpgrade\" " +
					"\"" + BOBCAT_ROOT_WINDOWS + "\"",
			eWAS_ROOT_UNIX + "/bin/WASPreUpgrade.sh " + BOBCAT_ROOT_UNIX + "/eWASPreUpgrade " +
					BOBCAT_ROOT_UNIX);
	
	public static final Command PerformPostUpgrade= new Command(
			"WAS PostUpgrade",
				"\"" + eWAS_ROOT_WINDOWS + "\\bin\\WASPostUpgrade.bat\" \"" + BOBCAT_ROOT_WINDOWS + "\\eWASPreUpgrade\"",
			eWAS_ROOT_UNIX + "/bin/WASPostUpgrade.sh " + BOBCAT_ROOT_UNIX + "/eWASPreUpgrade");

	/**
	 * Service commands pass null as the Unix form. Both removals target a service named CSM and
	 * differ only in which root supplies WASService.exe.
	 */
	public static final Command RemoveWindowsService = new Command(
			"Uninstall WAS Service",
			"\"" + eWAS_ROOT_WINDOWS + "\\bin\\WASService.exe\" " +
					"-remove CSM",
					null);
	
	public static final Command RemoveBobcatWindowsService = new Command(
			"Uninstall WAS Service",
			"\"" + BOBCAT_ROOT_WINDOWS + "\\bin\\WASService.exe\" " +
					"-remove CSM",
					null);

	public static final Command InstallWindowsService = new Command(
			"Installing WAS Service",
			"\"" + eWAS_ROOT_WINDOWS + "\\bin\\WASService.exe\" " +
					"-add CSM " +
					"-servername server1 " +
					"-profilePath \"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\" " +
					"-wasHome \"" + eWAS_ROOT_WINDOWS + "\" " +
					"-startType automatic",
					null);

	public static final Command StopServer = new Command(
			"Stopping Server",
			"\"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\stopServer.bat\" server1",
			"" +   eWAS_ROOT_UNIX +   "/profiles/CSM/bin/stopServer.sh server1");
	
	public static final Command StartServer = new Command(
			"Starting Server",
			"\"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\startServer.bat\" server1",
			"" +   eWAS_ROOT_UNIX +   "/profiles/CSM/bin/startServer.sh server1");

	public static final Command ServerStatus= new Command(
			"Querying status of Server",
			"\"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\serverStatus.bat\" server1",
			"" +   eWAS_ROOT_UNIX +   "/profiles/CSM/bin/serverStatus.sh server1");
	
	/**
	 * Unlike StopServer and ServerStatus, the commands against the WAS root pass the DB2 admin ID
	 * and password variables as the user and password.
	 */
	public static final Command StopBobcatServer = new Command(
			"Stopping Bobcat server",
			"\"" + BOBCAT_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\stopServer.bat\" server1 "	+
					"-username $J(TPCRMDB2AdminID) -password $J(TPCRMDB2AdminPasswd)",
			"" + BOBCAT_ROOT_UNIX + "/profiles/CSM/bin/stopServer.sh server1 "	+
					"-username $J(TPCRMDB2AdminID) -password $J(TPCRMDB2AdminPasswd)");
	

	public static final Command BobcatServerStatus= new Command(
			"Querying status of bobcat server",
			"\"" + BOBCAT_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\serverStatus.bat\" server1 "	+
					"-username $J(TPCRMDB2AdminID) -password $J(TPCRMDB2AdminPasswd)",
			"" + BOBCAT_ROOT_UNIX + "/profiles/CSM/bin/serverStatus.sh server1 "	+
					"-username $J(TPCRMDB2AdminID) -password $J(TPCRMDB2AdminPasswd)");
	
	/**
	 * With -conntype NONE, wsadmin runs locally without contacting a running server. -c takes one
	 * command, such as an AdminTaskCommands string, in {0}, and the slot is quoted because those
	 * strings hold spaces and braces.
	 */
	public static final Command RunAdminTaskCommand = new Command(
			"Running AdminTask command...",
			"\"" +
			 eWAS_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\wsadmin.bat" +
			"\" -conntype NONE -c \"{0}\"",
			"" +
			 eWAS_ROOT_UNIX + "/profiles/CSM/bin/wsadmin.sh" +
			" -conntype NONE -c \"{0}\"");

	/**
	 * {0} and {1} are separate arguments, and only the Windows form quotes {0}.
	 */
	public static final Command EncodePropertiesFile = new Command(
			"Encoding properties file...",
			"\"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\PropFilePasswordEncoder.bat\" \"{0}\" {1}",
			"" +   eWAS_ROOT_UNIX +   "/profiles/CSM/bin/PropFilePasswordEncoder.sh {0} {1}");

	/**
	 * -f runs the script file named in {0}; BobcatDiscoverDBInstance is the same command against
	 * the WAS root.
	 */
	public static final Command DiscoverDBInstance = new Command(
			"Discover DB2 instance name from WAS datasource.",
			"\"" + eWAS_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\wsadmin.bat\" " +
					"-conntype NONE -f {0}",
			"" + eWAS_ROOT_UNIX + "/profiles/CSM/bin/wsadmin.sh " +
					"-conntype NONE -f {0}");
	
	public static final Command BobcatDiscoverDBInstance = new Command(
			"Discover DB2 instance name from WAS datasource.",
			"\"" + BOBCAT_ROOT_WINDOWS + "\\profiles\\CSM\\bin\\wsadmin.bat\" " +
					"-conntype NONE -f {0}",
			"" + BOBCAT_ROOT_UNIX + "/profiles/CSM/bin/wsadmin.sh " +
					"-conntype NONE -f {0}");

//----------------------------------------------------------------------------------------------------
// Static classes
//----------------------------------------------------------------------------------------------------

	public static class AdminTaskCommands {	
		/**
		 * The sizes are in megabytes; concatenation yields "-initialHeapSize 512 -maximumHeapSize
		 * 1024".
		 */
		private static final int InitialHeapSizeMB = 512;
		private static final int MaximumHeapSizeMB = 1024;
		
		public static final String SetJVMProperties = "$AdminTask setJVMProperties {" +
				"-serverName server1" +
				" -nodeName DefaultNode" +
				" -initialHeapSize " + InitialHeapSizeMB +
				" -maximumHeapSize " + MaximumHeapSizeMB +
				"}";
	
		public static final String ShowJVMProperties = "$AdminTask showJVMProperties {" +
			"-serverName server1" +
			" -nodeName DefaultNode" +
			"}";
	}
		
}
