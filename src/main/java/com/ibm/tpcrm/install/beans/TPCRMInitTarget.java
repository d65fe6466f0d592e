/*
 * Derives the installer's target directories, platform command names and DB2 locations from the
 * install location and the OS name, and publishes each one as a JVM system property. Most derived
 * paths are built by reading an earlier property back through resolveString("$J(...)"), so each
 * property must be set after the one it builds on. After the shared product paths, a branch on
 * TPCRMOSName adds Windows settings or UNIX settings, and both feed the TargetDisk property. The
 * server host name is resolved last. executeCommand runs a shell command and returns the first
 * line it prints; on Windows it is used to read the db2instance environment variable.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TPCRMInitTarget extends WizardAction {

    /**
     * Replaced in execute with the resolved $J(FileSeparator) value before any path is joined with
     * it.
     */
    String fileSeparator = new String();
    /**
     * Scratch position that execute uses to cut tempInstallLocation down to a drive or a first
     * directory; it holds no meaning between calls.
     */
    int index;

    /**
     * Adds fileService to the services the built wizard declares it needs, on top of what the
     * superclass build registers.
     */
    public void build(WizardBuilderSupport builder) {
        super.build(builder);
        builder.putRequiredService("fileService");
    }

    public void execute(WizardBeanEvent event) {
        System.out.println("Entering TPCRMInitTarget");
        logEvent(this, "dbg","Entering TPCRMInitTarget");

        // This action finds the product install disk
        // and sets the target paths we will need as system properties
        String tempInstallLocation = resolveString("$P(absoluteInstallLocation)");
        System.out.println("product.installLocation:"+tempInstallLocation);
        // Paths below are joined with this separator, but some Windows and UNIX segments hard-code
        // backslash or slash instead.
        fileSeparator = resolveString("$J(FileSeparator)");
        // Default action
        System.out.println("target disk is :" + tempInstallLocation);
        System.setProperty("EmbeddedWASTargetPath",tempInstallLocation + fileSeparator + "WAS");
        logEvent(this, "dbg", "Setting System Property EmbeddedWASTargetPath: "+ resolveString("$J(EmbeddedWASTargetPath)"));

        // Profile root; the properties, etc, database, installableApps, logs and license paths are
        // all built on it.
        System.setProperty("TPCRMProfilePath",resolveString("$J(EmbeddedWASTargetPath)") + fileSeparator + "profiles" + fileSeparator + "CSM");
        logEvent(this, "dbg", "Setting System Property TPCRMProfilePath: "+ resolveString("$J(TPCRMProfilePath)"));

        // Both OS branches set this property again; only an OS name that matches neither branch
        // keeps this backslash-joined value.
        System.setProperty("WASPortDefFileTargetPath",resolveString("$J(EmbeddedWASTargetPath)") + fileSeparator + "profileTemplates" + "\\" + "default" + "\\" + "actions" + "\\" + "portsUpdate");
        logEvent(this, "dbg", "Setting WAS Ports Def path" + resolveString("$J(WASPortDefFileTargetPath)"));

        System.setProperty("TPCRMProfileTemplatesPath",resolveString("$J(EmbeddedWASTargetPath)") + fileSeparator + "profileTemplates" + fileSeparator + "default" );
        logEvent(this, "dbg", "Setting System Property TPCRMProfileTemplatesPath - "
                + resolveString("$J(TPCRMProfileTemplatesPath)"));

        System.setProperty("PropFileTargetPath",resolveString("$J(TPCRMProfilePath)") + fileSeparator + "properties");
        logEvent(this, "dbg", "Setting System Property PropFileTargetPath: "+ resolveString("$J(PropFileTargetPath)"));

        System.setProperty("jksFileTargetPath",resolveString("$J(TPCRMProfilePath)") + fileSeparator + "etc");
        logEvent(this, "dbg", "Setting System Property jksFileTargetPath: "+ resolveString("$J(jksFileTargetPath)"));

        System.setProperty("HAFileTargetPath",resolveString("$J(TPCRMProfilePath)") + fileSeparator + "database");
        logEvent(this, "dbg", "Setting System Property HAFileTargetPath: "+ resolveString("$J(HAFileTargetPath)"));

        System.setProperty("InstallableAppsTargetPath",resolveString("$J(TPCRMProfilePath)") + fileSeparator + "installableApps");
        logEvent(this, "dbg", "Setting System Property InstallableAppsTargetPath: "+ resolveString("$J(InstallableAppsTargetPath)"));

        System.setProperty("TPCRMLogsPath",resolveString("$J(TPCRMProfilePath)") + fileSeparator + "logs");
        logEvent(this, "dbg", "Setting System Property TPCRMLogsPath: "+ resolveString("$J(TPCRMLogsPath)"));

        // Built from $P(absoluteInstallLocation) rather than from the WAS tree, so CLI and
        // diagnostics sit directly under the install location.
        System.setProperty("TPCRMCLI",resolveString("$P(absoluteInstallLocation)") + fileSeparator + "CLI");
        logEvent(this, "dbg", "Setting System Property TPCRMCLI: "+ resolveString("$J(TPCRMCLI)"));

        // Example: with CLI at C:\TPC\CLI and a backslash separator this gives
        // C:\TPC\CLI\com\ibm\storage.
        System.setProperty("TPCRMRepCLIProp",resolveString("$J(TPCRMCLI)") + fileSeparator + "com" + fileSeparator + "ibm" + fileSeparator + "storage");
        logEvent(this, "dbg", "Setting System Property TPCRMRepCLIProp: "+ resolveString("$J(TPCRMRepCLIProp)"));

        System.setProperty("TPCRMITLM",resolveString("$J(TPCRMProfilePath)") + fileSeparator + "license");
        logEvent(this, "dbg", "Setting System Property TPCRMITLM: "+ resolveString("$J(TPCRMITLM)"));

        System.setProperty("TPCRMDiags",resolveString("$P(absoluteInstallLocation)") + fileSeparator + "diagnostics");
        logEvent(this, "dbg", "Setting System Property TPCRMDiags: "+ resolveString("$J(TPCRMDiags)"));



        // OS dependent action
        if ( resolveString("$J(TPCRMOSName)").equals("Windows 2003") ) {

            System.out.println("in windows path setting coreq product paths");
            // Finds the drive colon; for C:\Program Files\TPC the index is 1 and the substring
            // below keeps "C:". With no colon, indexOf returns -1 and the substring is empty.
            index = tempInstallLocation.indexOf(":");
            System.out.println("index = " + index);
            tempInstallLocation = tempInstallLocation.substring(0, index+1);

            // Code needed for Windows systems
            // Only set up DB2 path if we plan to install DB2
            if ( resolveString("$J(TPCRMDB2Install)").equals("YES")){
                // Built on the drive only, so the install directory itself does not affect where
                // DB2 is expected. The property is set only when a DB2 install is planned.
                System.setProperty("DB2TargetPath",tempInstallLocation + "\\Program Files" + "\\" + "IBM" + "\\" + "SQLLIB"  );
                logEvent(this, "dbg", "Setting System Property DB2TargetPATH: "+ resolveString("$J(DB2TargetPath)"));
            }

            System.setProperty("WASProfileCommand","wasprofile.bat");
            logEvent(this, "dbg", "Setting System Property WASProfileCommand: "+ resolveString("$J(WASProfileCommand)"));

            System.setProperty("WASServiceCommand","wasservice.exe");
            logEvent(this, "dbg", "Setting System Property WASServiceCommand: "+ resolveString("$J(WASServiceCommand)"));

            System.setProperty("WASStartServerCommand","startServer.bat ");
            logEvent(this, "dbg", "Setting System Property WASServiceCommand: "+ resolveString("$J(WASStartServerCommand)"));


            System.setProperty("WASPortDefFileTargetPath",resolveString("$J(EmbeddedWASTargetPath)") + fileSeparator + "profileTemplates" + "\\" + "default" + "\\" + "actions" + "\\" + "portsUpdate");
            logEvent(this, "dbg", "Setting WAS Ports Def path" + resolveString("$J(WASPortDefFileTargetPath)"));


            System.setProperty("db2start",resolveString("$J(DB2TargetPath)") + "\\bin" + "\\db2start.exe"  );
            logEvent(this, "dbg", "Setting System Property db2start: "+ resolveString("$J(db2start)"));

            System.setProperty("db2cmd",resolveString("$J(DB2TargetPath)") + "\\bin" + "\\db2cmd.exe"  );
            logEvent(this, "dbg", "Setting System Property db2cmd: "+ resolveString("$J(db2cmd)"));

            System.setProperty("db2batch",resolveString("$J(DB2TargetPath)") + "\\bin" + "\\db2batch.exe"  );
            logEvent(this, "dbg", "Setting System Property db2batch: "+ resolveString("$J(db2batch)"));



            // Unlike the UNIX branch, this path uses hard-coded backslashes instead of
            // fileSeparator.
            System.setProperty("EmbeddedWsadminCommand",resolveString("$J(TPCRMProfilePath)") + "\\bin" + "\\wsadmin.bat");
            logEvent(this, "dbg", "Setting System Property EmbeddedWsadminCommand: "+ resolveString("$J(EmbeddedWsadminCommand)"));

            System.setProperty("DB2JDBCDrvTargetPath",resolveString("$J(DB2TargetPath)") + "\\java" + "\\db2java.zip"  );
            logEvent(this, "dbg", "Setting System Property DB2JDBCDrvTargetPath: "+ resolveString("$J(DB2JDBCDrvTargetPath)"));

            System.setProperty("TPCRMDB2ADMNS","DB2ADMNS");

            System.setProperty("TPCRMDB2USERS","DB2USERS");

            // Takes the trimmed first line that cmd prints for the db2instance environment
            // variable. cmd prints the name unexpanded when the variable is not defined.
            String db2instance = executeCommand(" cmd /c echo %db2instance% ").trim();
            System.setProperty("TPCRMDB2InstanceName", db2instance.equals("%db2instance%") ? "" : db2instance);
            logEvent(this, "dbg", "db2instance is - "+ resolveString("$J(TPCRMDB2InstanceName)"));

        } else if ( "Red Hat Enterprise Linux".equals(resolveString("$J(TPCRMOSName)")) ||
                "SUSE LINUX Enterprise Server".equals(resolveString("$J(TPCRMOSName)")) ||
                "AIX".equals(resolveString("$J(TPCRMOSName)")) ) {

            // Source and target script folders are both named supportfiles. One is under the
            // resolved CdRootDir and the other under the install location.
            System.setProperty("scriptPath",resolveString("$J(CdRootDir)") + resolveString("$J(FileSeparator)") + "supportfiles"  );

            System.setProperty("scriptTargetPath",resolveString("$P(absoluteInstallLocation)") + resolveString("$J(FileSeparator)") + "supportfiles"  );

            System.setProperty("EmbeddedWsadminCommand",resolveString("$J(TPCRMProfilePath)") + "/bin/wsadmin.sh");
            logEvent(this, "dbg", "Setting System Property EmbeddedWsadminCommand: "+ resolveString("$J(EmbeddedWsadminCommand)"));

            //Code needed for UNIX systems ( AIX, Linux )
            //We only want the first directory of the install path, or the whole path when it names only one
            index = tempInstallLocation.indexOf(fileSeparator,1);
            System.out.println("index = " + index);
            // The search starts at position 1 so a leading separator is skipped. For /opt/IBM/TPC
            // the index is 4 and this keeps /opt; for /opt the index is -1 and the whole path
            // stays.
            if (index != -1)
                tempInstallLocation = tempInstallLocation.substring(0, index);

            System.setProperty("WASProfileCommand","wasprofile.sh");
            logEvent(this, "dbg", "Setting System Property WASProfileCommand: "+ resolveString("$J(WASProfileCommand)"));

            System.setProperty("WASServiceCommand","wasservice.bin");
            logEvent(this, "dbg", "Setting System Property WASServiceCommand: "+ resolveString("$J(WASServiceCommand)"));

            System.setProperty("WASStartServerCommand","startServer.sh");
            logEvent(this, "dbg", "Setting System Property WASServiceCommand: "+ resolveString("$J(WASStartServerCommand)"));


            // Overrides the backslash form set earlier so that the UNIX path uses forward slashes
            // after profileTemplates.
            System.setProperty("WASPortDefFileTargetPath",resolveString("$J(EmbeddedWASTargetPath)") + fileSeparator + "profileTemplates" + "/" + "default" + "/" + "actions" + "/" + "portsUpdate");
            logEvent(this, "dbg", "Setting WAS Ports Def path" + resolveString("$J(WASPortDefFileTargetPath)"));





            // The outer condition admits only AIX and the two Linux names, so exactly one of these
            // two blocks sets DB2TargetPath.
            if ( resolveString("$J(TPCRMOSName)").equals("AIX") ) {
                System.setProperty("DB2TargetPath","/usr/opt/" + "db2_08_01"  );
                logEvent(this, "dbg", "Setting System Property DB2TargetPATH: "+ resolveString("$J(DB2TargetPath)"));

                System.setProperty("DB2JDBCDrvTargetPath",resolveString("$J(DB2TargetPath)") + "/java" + "/db2java.zip"  );
                logEvent(this, "dbg", "Setting System Property DB2JDBCDrvTargetPath: "+ resolveString("$J(DB2JDBCDrvTargetPath)"));


            } else if ( resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux") || resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server"))  {
                System.setProperty("DB2TargetPath","/opt/" + "IBM" + "/" + "db2" + "/"+ "V8.1" );
                logEvent(this, "dbg", "Setting System Property DB2TargetPATH: "+ resolveString("$J(DB2TargetPath)"));

                System.setProperty("DB2JDBCDrvTargetPath",resolveString("$J(DB2TargetPath)") + "/java" + "/db2java.zip"  );
                logEvent(this, "dbg", "Setting System Property DB2JDBCDrvTargetPath: "+ resolveString("$J(DB2JDBCDrvTargetPath)"));
            }


            // db2start is taken from the adm directory, while db2batch below comes from bin.
            System.setProperty("db2start",resolveString("$J(DB2TargetPath)") + "/adm"  +"/db2start");
            logEvent(this, "dbg", "Setting System Property db2start: "+ resolveString("$J(db2start)"));

            System.setProperty("db2batch",resolveString("$J(DB2TargetPath)") + "/bin"  +"/db2batch");
            logEvent(this, "dbg", "Setting System Property db2batch: "+ resolveString("$J(db2batch)"));
        }
        // Holds the drive on Windows 2003 and the first directory on the three UNIX names. For any
        // other OS name it holds the full install location unchanged.
        System.setProperty("TargetDisk",tempInstallLocation);
        logEvent(this, "dbg", "Setting System Property TargetDisk: "+ resolveString("$J(TargetDisk)"));

        System.out.println("Exiting TPCRMInitTarget");
        logEvent(this, "dbg", "Exiting TPCRMInitTarget");

        // Any failure here is only logged, and TPCRMServerHostName is then not set by this action.
        try {
           java.net.InetAddress localMachine = java.net.InetAddress.getLocalHost();
           String host = localMachine.getCanonicalHostName();
           // 46 is the character code of '.'. A canonical name with no dot is not treated as
           // qualified, so the local IP address is stored instead.
           if (host.indexOf(46) == -1){
            host = java.net.InetAddress.getLocalHost().getHostAddress();
            System.setProperty("TPCRMServerHostName",host);
            System.out.println("Server Host Name: "+ resolveString("$J(TPCRMServerHostName)"));
            logEvent(this, "dbg", "Server Host Name: "+ resolveString("$J(TPCRMServerHostName)"));
            } else {
                System.setProperty("TPCRMServerHostName",host);
                System.out.println("Server Host Name: "+ resolveString("$J(TPCRMServerHostName)"));
                logEvent(this, "dbg", "Server Host Name: "+ resolveString("$J(TPCRMServerHostName)"));
            }

        } catch(Exception e){
            System.out.println("Can not fatch Hostname");
            logEvent(this, "dbg", "Can not fatch Hostname"+e);
        }
    }
    /**
     * Runtime.exec splits the command string on whitespace, so no shell runs unless the command
     * names one, as cmd /c does in execute. Only the first line of standard output is read;
     * standard error is ignored. The result is null when the process prints nothing and an empty
     * string when any exception occurs.
     */
    public String executeCommand(String command){

        String ExecuteResult = new String("");
        Process execute;
        System.out.println("Entering TPCRMCreatPopulateDB2Inst executeCommand()");
        logEvent(this, "dbg","Entering TPCRMCreatPopulateDB2Inst executeCommand()");
        System.out.println("Going to execute " + command);
        logEvent(this, "dbg","Going to execute " + command);
        try {
            execute = Runtime.getRuntime().exec(command);
            InputStream executeOut = execute.getInputStream();
            BufferedReader findResult = new BufferedReader(new InputStreamReader(executeOut));
            // Later lines of output are discarded, and the reader is closed before waitFor blocks
            // until the process ends.
            ExecuteResult =findResult.readLine();
            findResult.close();
            execute.waitFor();
        } catch (Exception e) {
            System.out.println("Exceptions in execute command of TPCRMCreatPopulateDB2Inst " + e);
            logEvent(this, "dbg","Exceptions in execute command of TPCRMCreatPopulateDB2Inst "+e);
            // Resets the result so a failure returns an empty string.
            ExecuteResult = "";
        }

        System.out.println("Exiting TPCRMCreatPopulateDB2Inst executeCommand()");
        logEvent(this, "dbg","Exiting TPCRMCreatPopulateDB2Inst executeCommand()");
        return ExecuteResult;
    }
}
