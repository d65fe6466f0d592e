package com.ibm.tpcrm.install.beans.config;

import com.ibm.tpcrm.install.beans.CmdRunner;
import com.ibm.tpcrm.install.beans.Command;
import com.ibm.tpcrm.install.beans.CommandEnvironment;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class DB2Config {
	private static final String AdminVariable = "$J(TPCRMDB2AdminID)";
	private static final String AdminPasswordVariable = "$J(TPCRMDB2AdminPasswd)";
	private static final String USE_CLOUDSCAPE = "$V(RMDB_useCloudscape)";
	
	public static final String MIN_DB2_LEVEL = "8.1";
	
	/**
	 * The Windows form runs db2level directly. The Unix form sources {0} first, and
	 * discoverDB2Information supplies db2Profile for it.
	 */
	public static final Command DB2_LEVEL_CMD = new Command("DB2 level command",
			"db2level",
			// On Unix the DB2 profile is sourced first.
			"sh -c \". {0}; db2level\"");
	  
	/**
	 * This is cached state shared by every caller. Each field stays null until detection or
	 * discovery fills it.
	 */
	private static String db2InstallLocation = null;
	private static String db2Level = null;
	private static String db2UnixUser = null;
	private static String db2Profile = null;
	private static String db2InstanceUser = null;	
	private static String db2InstanceHome = null;
	
	/**
	 *
	 * @return the path to the db2 profile, or the tpcr.db2.profile system property when set
	 */
	public static String getDB2Profile(){
		// A non-null tpcr.db2.profile system property overrides the detected profile.
		// discoverDB2Information uses the db2Profile field directly, not this value.
		String prop = System.getProperty("tpcr.db2.profile");
		if(prop != null){
			return prop;
		}
		return db2Profile;
	}

	
	public static String getDB2InstanceUser(){		
		return db2InstanceUser;
	}

	public static String getDB2InstanceHome(){
		return db2InstanceHome;
	}
	
	/**
	 * This re-runs detection for the given instance and overwrites the instance user, home and
	 * profile fields.
	 */
	public static void setDB2InstanceUser(CommandEnvironment env, String s){
		detectDB2ProfileAndUser(env, s);
	}
	
	public static final String getAdminID(CommandEnvironment env) {
		return env.resolve(AdminVariable);
	}
	
	public static final String getAdminPassword(CommandEnvironment env) {
		return env.resolve(AdminPasswordVariable);
	}
	
	public static final boolean useCloudscape(CommandEnvironment env) {
		// Cloudscape is not used when updating from version 3.1.
		return env.resolve(USE_CLOUDSCAPE).equalsIgnoreCase("true") &&
			  !(env.resolve("$J(IS_UPDATE)").equalsIgnoreCase("YES") && 
			  env.resolve("$J(previous.version)").equals("3.1")); 
	}
	
	public static final String getCloudscapeDB(CommandEnvironment env) {
		return WebSphereConfig.getCSMProfileDirectory(env) + File.separator + "database"
				+ File.separator + "csmdb";
	}
	
	public static final String getDatabaseDir(CommandEnvironment env) {
		return WebSphereConfig.getCSMProfileDirectory(env)+ File.separator + "database";
	}
	
	public static final boolean alreadyUsingCloudscape(CommandEnvironment env) {
		return new File(getCloudscapeDB(env)).exists();
	}
	
	// Queries DB2 for location/version info.
	
	public static final String getDB2Location(CommandEnvironment env) {
		discoverDB2Information(env);
		return db2InstallLocation;
	}
	
	public static final String getDB2Level(CommandEnvironment env) {
		discoverDB2Information(env);
		return db2Level;
	}
	
	public static final String getDB2JDBCDriverLocation(CommandEnvironment env) {
		discoverDB2Information(env);
		if (db2InstallLocation == null) { return null; }
		// A location L gives L/java/db2java.zip. The result is null when no location was parsed.
		return db2InstallLocation + File.separator +
			"java" + File.separator + "db2java.zip";
	}
	
	public static final boolean isDB2Installed(CommandEnvironment env) {
		discoverDB2Information(env);
		return (db2Level != null);
	}

	// Return true if version passes check.
	/**
	 * assume level strings are in the form [Major].[Minor]
	 */
	 public static final boolean isDB2AboveMinLevel(CommandEnvironment env) {
		  boolean returnCode = false;
		  try {
			  discoverDB2Information(env);
			  if (db2Level == null) { return false; }
			  
			  StringTokenizer min = new StringTokenizer(MIN_DB2_LEVEL, ".");
			  int minMajor = Integer.parseInt(min.nextToken());
			  int minMinor = Integer.parseInt(min.nextToken());
			  
			  StringTokenizer current = new StringTokenizer(db2Level, ".");
			  int currentMajor = Integer.parseInt(current.nextToken());
			  int currentMinor = Integer.parseInt(current.nextToken());
			  
			  env.logEvent(env, "dbg", "Minimum supported DB2 level: " + minMajor + "." + minMinor + 
					  "; Current version: " + currentMajor + "." + currentMinor);

			  if (currentMajor < minMajor || (currentMajor == minMajor && currentMinor < minMinor)) {
				  env.logEvent(env, "dbg", "DB2 version is below the supported level");
				  returnCode = false;
			  } else {
				  env.logEvent(env, "dbg", "DB2 version checks out.");
				  returnCode = true;
			  }
		  } catch (Exception e) {
			  //Internal error
			  env.logEvent(env, "dbg", e);
		  }
		  
		  env.logEvent(env, "dbg", "Exit: validateDB2Level() return = " + returnCode);
		  return returnCode;
	  }
	
	private static final void discoverDB2Information(CommandEnvironment env) {
		// Results are cached only once db2Level is set. While discovery keeps failing, every call
		// runs db2level again.
		if (db2Level != null) {
			// We've already done this, so we don't do it again.
			return;
		}
		// If the Unix user hasn't been set yet, then we try to find it.
		if (db2UnixUser == null && !OSConfig.isWindows()) {
			// On Windows nothing is detected here, so db2Profile stays null unless
			// setDB2InstanceUser has run.
			db2UnixUser = detectDB2ProfileAndUser(env, null);
		}
		
		// Execute the command to detect DB2 information and examine the output.
		StringBuffer err = new StringBuffer(); 
		StringBuffer out = new StringBuffer(); 
		CmdRunner.exec(DB2_LEVEL_CMD, db2Profile, out, err, env);
		String result = out.toString();

		// Only output starting with the DB21085I message is parsed. Anything else leaves the level
		// and location null.
		if(result.startsWith("DB21085I") != true){
			env.logEvent(env, "dbg", "Could not figure out DB2 information.");
			return;
		}

		try {
			// Sample output:
			/*
			 * DB21085I  Instance "db2inst1" uses ""64"" bits and DB2 code release "SQL08012"
			 * with level identifier "0602010E".    Informational tokens are "DB2 v8.1.2.124",
			 * "s050819", "U817428", and FixPak "2".
			 */
			// The output is tokenized by sentences.
			String[] tokens = result.split("\\.\\s");
			for (int i=0; i<tokens.length; i++) {
				tokens[i] = tokens[i].replace('\n', ' ');
				env.logEvent(env, "dbg", i + ": " + tokens[i]);
			}
			
			// Parse for the version
			int dbV = result.indexOf("DB2 v") + 5;
			String dbVersion = result.substring(dbV, result.indexOf("\"", dbV));
			env.logEvent(env, "dbg", "DB2 version = " + dbVersion);
			db2Level = dbVersion;
			
			// Parse for the location
			int dbLoc = tokens[2].indexOf("\"") + 1;
			// The location is the first quoted text in the third sentence. db2Level is already set
			// at this point, so a failure here is logged and leaves the location null with no
			// later retry.
			int dbLocEnd = tokens[2].indexOf("\"", dbLoc);
			String location = tokens[2].substring(dbLoc, dbLocEnd);
			env.logEvent(env, "dbg", "DB2 location = " + location);
			db2InstallLocation = location;
		} catch (Throwable e) {
			env.logEvent(env, "dbg", e);
		}
	}

    private static String detectDB2ProfileAndUser(CommandEnvironment env, String instance){
		env.logEvent(env, "dbg", "Enter: detectDB2ProfileAndUser");
    	DiscoverDB2Profile info = new DiscoverDB2Profile(instance);
    	  	
    	db2InstanceUser = info.getDB2InstUser();
    	db2InstanceHome = info.getDB2HomeDir();
    	db2Profile = info.getDB2Profile();

    	env.logEvent(env, "dbg", "DB2 home directory = " + db2InstanceHome);
    	env.logEvent(env, "dbg", "DB2 instance user = " + db2InstanceUser);
    	env.logEvent(env, "dbg", "DB2 profile = " + db2Profile);
    	env.logEvent(env, "dbg", "Exit: detectDB2ProfileAndUser");
    	
    	return db2InstanceUser;
    }

	/*
	
v. 8 format:
- db2 get dbm cfg | grep SVCENAME
TCP/IP Service name          (SVCENAME) = db2svc

v.9 format:
db21084A  The database manager configuration parameters and their values are:

 TCP/IP Service name                         (SVCENAME) = 50000
 
 
 This method parses db2 get dbm cfg and returns all parms as a hash table.
 
	*/
	
	public static Map parseDB2ConfigOutput(String s, CommandEnvironment env) {
		env.logEvent(env, "dbg", "Enter: parseDB2ConfigOutput");

		Hashtable configTable = new Hashtable();
		StringTokenizer st = new StringTokenizer(s, "\n" );
		while ( st.hasMoreElements() ) {
			String line = st.nextToken();
			// Only lines containing ") =" are kept. The key is the text inside the last
			// parentheses before the first '=', and the value is the trimmed rest. "TCP/IP Service
			// name (SVCENAME) = db2svc" gives SVCENAME -> db2svc. A repeated key keeps the last
			// value.
			if ( line.indexOf( ") =" ) >= 0 ) {
					int i = line.indexOf( '=' );
					String value = (line.substring(i+1)).trim();
					String key = line.substring(0, i);
					configTable.put( key.substring( key.lastIndexOf( '(') + 1, key.lastIndexOf( ')' )), value);
			}
		}
		env.logEvent(env, "dbg", "Exit: parseDB2ConfigOutput with configTable.size = " + configTable.size());
		return configTable;
	}
	
}
