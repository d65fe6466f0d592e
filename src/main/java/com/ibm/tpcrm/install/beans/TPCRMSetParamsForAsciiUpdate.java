/*
 * Publishes as JVM system properties the file paths, search strings and replacement strings used
 * to edit the CLI script, the embedded WAS start-server script, server.xml and the CSM property
 * files. It chooses Windows batch-file values or shell-script values by comparing the resolved
 * TPCRMOSName with one exact string, then sets values common to both platforms. Each value is read
 * back through resolveString("$J(name)") in the debug log lines, the same form other wizard steps
 * can use to read it.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;

/**
 * Sets the system properties used to update configuration files (e.g. cli)
 * in the ASCII mode installer.
 */
public class TPCRMSetParamsForAsciiUpdate extends WizardAction {


    /**
     * The event argument is not used; every input comes from resolveString. System properties are
     * JVM-wide, so each call replaces any earlier value of the same name.
     */
    public void execute(WizardBeanEvent succeeded)
    {
        // Paths in the platform branches and the shared block use this resolved separator, while
        // the four Update paths at the end use the JVM's File.separator.
        String strSeparator= resolveString("$J(FileSeparator)");


        // Only the exact text "Windows 2003" selects the batch-file values; any other OS name,
        // including other Windows releases, gets the shell-script values.
        if("Windows 2003".equals(resolveString("$J(TPCRMOSName)")))
        {
            System.setProperty("CLIFilePath", resolveString("$P(absoluteInstallLocation)")+strSeparator+"csmcli.bat");
            logEvent( this, "dbg", "Setting System Property CLIBatFilePath: "+ resolveString("$J(CLIFilePath)") ) ;
            System.setProperty("CLIJVMLine", "set CSMJDK=");
            logEvent( this, "dbg", "Setting System Property CLIJVMLine: "+ resolveString("$J(CLIJVMLine)") ) ;
            System.setProperty("CLIJVMOldString", "%JAVA_HOME%");
            logEvent( this, "dbg", "Setting System Property CLIJVMOldString: "+ resolveString("$J(CLIJVMOldString)") ) ;
            // Example: with install location C:\CSM and separator \, the value is
            // C:\CSM\WAS\java\jre, because the literal "java\\jre" holds a single backslash.
            System.setProperty("CLIJVMNewString", resolveString("$P(absoluteInstallLocation)")+strSeparator+"WAS"+strSeparator+"java\\jre");
            logEvent( this, "dbg", "Setting System Property CLIJVMNewString: "+ resolveString("$J(CLIJVMNewString)") ) ;
            System.setProperty("CLIPathLine", "set CSMCLI=");
            logEvent( this, "dbg", "Setting System Property CLIPathLine: "+ resolveString("$J(CLIPathLine)") ) ;

            // WASStartServerCommand supplies the script name, so the path is the WAS target path,
            // then bin, then that name.
            System.setProperty("WASStartServerPath", resolveString("$J(EmbeddedWASTargetPath)")+strSeparator+"bin"+strSeparator+resolveString("$J(WASStartServerCommand)"));
            logEvent( this, "dbg", "Setting System Property WASStartServerPath: "+ resolveString("$J(WASStartServerPath)") ) ;

            System.setProperty("WASSJavaHomeString", "JAVA_HOME");
            logEvent( this, "dbg", "Setting System Property WASSJavaHomeString: "+ resolveString("$J(WASSJavaHomeString)") ) ;
            // These heap sizes, 256 and 1024, match the heap values written into server.xml by the
            // replacement string set further down.
            System.setProperty("WASSJavaConfigParamLine", "set WAS_JAVA_CONFIG=-Xms256m -Xmx1024m");
            logEvent( this, "dbg", "Setting System Property WASSJavaConfigParamLine: "+ resolveString("$J(WASSJavaConfigParamLine)") ) ;
            System.setProperty("WASSTraceConfig", "%WAS_TRACE%");
            logEvent( this, "dbg", "Setting System Property WASSTraceConfig: "+ resolveString("$J(WASSTraceConfig)") ) ;
            System.setProperty("WASSJavaConfigParam", " %WAS_JAVA_CONFIG% ");
            logEvent( this, "dbg", "Setting System Property WASSJavaConfigParam: "+ resolveString("$J(WASSJavaConfigParam)") ) ;

            System.setProperty("WASServerxmlfile", resolveString("$J(EmbeddedWASTargetPath)")+strSeparator+"profiles\\CSM\\config\\cells\\DefaultNode\\nodes\\DefaultNode\\servers\\server1\\server.xml");
            logEvent( this, "dbg", "Setting System Property WASStartServerPath: "+ resolveString("$J(WASServerxmlfile)") ) ;
        }
        else
        {
            System.setProperty("CLIFilePath", resolveString("$P(absoluteInstallLocation)")+strSeparator+"csmcli.sh");
            logEvent( this, "dbg", "Setting System Property CLIshFilePath: "+ resolveString("$J(CLIFilePath)") ) ;
            System.setProperty("CLIJVMLine", "CSMJDK=");
            logEvent( this, "dbg", "Setting System Property CLIJVMLine: "+ resolveString("$J(CLIJVMLine)") ) ;
            // The search value includes its surrounding double quotes, so only the quoted form
            // "%[JAVA_HOME]%" matches.
            System.setProperty("CLIJVMOldString", "\"%[JAVA_HOME]%\"");
            logEvent( this, "dbg", "Setting System Property CLIJVMOldString: "+ resolveString("$J(CLIJVMOldString)") ) ;
            System.setProperty("CLIJVMNewString", resolveString("$P(absoluteInstallLocation)")+strSeparator+"WAS"+strSeparator+"java//jre");
            logEvent( this, "dbg", "Setting System Property CLIJVMNewString: "+ resolveString("$J(CLIJVMNewString)") ) ;
            System.setProperty("CLIPathLine", "CSMCLI=");
            logEvent( this, "dbg", "Setting System Property CLIPathLine: "+ resolveString("$J(CLIPathLine)") ) ;

            System.setProperty("WASStartServerPath", resolveString("$J(EmbeddedWASTargetPath)")+strSeparator+"bin"+strSeparator+resolveString("$J(WASStartServerCommand)"));
            logEvent( this, "dbg", "Setting System Property WASStartServerPath: "+ resolveString("$J(WASStartServerPath)") ) ;

            // Unlike the Windows branch, the search text is the whole java command, not just the
            // variable name. This branch sets no WASSTraceConfig, so any value set earlier in the
            // JVM stays in place.
            System.setProperty("WASSJavaHomeString", "\"$JAVA_HOME\"/bin/java");
            logEvent( this, "dbg", "Setting System Property WASSJavaHomeString: "+ resolveString("$J(WASSJavaHomeString)") ) ;
            // The Java literal "\\ " yields one backslash, which escapes the space so the shell
            // keeps -Xms256m -Xmx1024m as a single exported value.
            System.setProperty("WASSJavaConfigParamLine", "export WAS_JAVA_CONFIG=-Xms256m\\ -Xmx1024m");
            logEvent( this, "dbg", "Setting System Property WASSJavaConfigParamLine: "+ resolveString("$J(WASSJavaConfigParamLine)") ) ;
            // The trailing backslash continues the shell command onto the next line.
            System.setProperty("WASSJavaConfigParam", " $WAS_JAVA_CONFIG \\");
            logEvent( this, "dbg", "Setting System Property WASSJavaConfigParam: "+ resolveString("$J(WASSJavaConfigParam)") ) ;


            System.setProperty("WASServerxmlfile", resolveString("$J(EmbeddedWASTargetPath)")+strSeparator+"profiles/CSM/config/cells/DefaultNode/nodes/DefaultNode/servers/server1/server.xml");
            logEvent( this, "dbg", "Setting System Property WASStartServerPath: "+ resolveString("$J(WASServerxmlfile)") ) ;


        }

        // From here on, values are the same on both platforms.
        System.setProperty("CLIPathNewString", resolveString("$P(absoluteInstallLocation)")+strSeparator+"CLI");
        logEvent( this, "dbg", "Setting System Property CLIPathNewString: "+ resolveString("$J(CLIPathNewString)") ) ;
        System.setProperty("CLIRepCliPropFilePath", resolveString("$J(TPCRMCLI)")+strSeparator+"repcli.properties");
        logEvent( this, "dbg", "Setting System Property CLIRepCliPropFilePath: "+ resolveString("$J(CLIRepCliPropFilePath)") ) ;
        System.setProperty("CLIRMServerFilePath", resolveString("$J(TPCRMCLI)")+strSeparator+"rmserver.properties");
        logEvent( this, "dbg", "Setting System Property CLIRMServerFilePath: "+ resolveString("$J(CLIRMServerFilePath)") ) ;

        System.setProperty("CSMRMServerFilePath", resolveString("$J(TPCRMProfilePath)")+strSeparator+strSeparator+"properties"+strSeparator+"rmserver.properties");
        logEvent( this, "dbg", "Setting System Property CSMRMServerFilePath: "+ resolveString("$J(CSMRMServerFilePath)") ) ;
        // This old/new pair is a search and replacement for server.xml: the initial heap of 16
        // becomes 256, and a maximum heap of 1024 is added in the same attribute text.
        System.setProperty("WASServerxmlfileoldString", "initialHeapSize=\"16\"");
        logEvent( this, "dbg", "Setting System Property WASStartServerPath: "+ resolveString("$J(WASServerxmlfileoldString)") ) ;
        System.setProperty("WASServerxmlfilenewString", "initialHeapSize=\"256\" maximumHeapSize=\"1024\"");
        logEvent( this, "dbg", "Setting System Property WASStartServerPath: "+ resolveString("$J(WASServerxmlfilenewString)") ) ;
        
        System.setProperty("UpdateDefaultConnection", "localhost");
        
        // properties directory of the CSM profile in the embedded WAS
        String propertiesDir = resolveString("$P(absoluteInstallLocation)") + File.separator +
			"WAS"	+	File.separator +
			"profiles" + File.separator + 
			"CSM" + File.separator + 
			"properties";
        
       // These paths come from the install location plus WAS/profiles/CSM/properties, not from
       // TPCRMProfilePath. Example: with install location /opt/csm, the path is
       // /opt/csm/WAS/profiles/CSM/properties/rmserver.properties.
       System.setProperty("UpdateRMserverPropertiesPath", propertiesDir + File.separator + "rmserver.properties");
       System.setProperty("UpdateConnectionPropertiesPath", propertiesDir + File.separator + "csmConnections.properties");
       System.setProperty("UpdateLoggingPropertiesPath",  propertiesDir + File.separator + "logging.properties");
       System.setProperty("UpdateDiagnosticsPropertiesPath",  propertiesDir + File.separator + "Diagnostics.properties");

    } //execute

}
