/*
 * Writes a copy of a WebSphere port definition properties file from the install media into the
 * home directory, putting the user's chosen ports on two entries. The OS name picks which media
 * subdirectory holds the source file. Each line beginning with WC_defaulthost_secure gets the
 * secure port and each line beginning with WC_defaulthost gets the host port; all other lines are
 * copied unchanged. A missing source file or any exception sets ExitErrorMessage to a localized
 * message and UpdatePortsFailed to YES instead of throwing.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class TPCRMUpdatePorts extends WizardAction {

	
	String line = null;
	/**
	 * Prefix that marks the host port line; it is also a prefix of strSecurePort, which decides
	 * the order of the checks below.
	 */
	String strHostPort = "WC_defaulthost";
	String strSecurePort = "WC_defaulthost_secure";
	String result = null;
	String HostPort = null;
	String SecurePort = null;
	String SourceFile = null;
	String DestFile = null;
	String exitErrMsg = null;
    
	public void build(WizardBuilderSupport support) 
   {
		}
	public void execute(WizardBeanEvent event)
	{
		logEvent(this, "dbg", "Entering TPCRMUpdatePorts");
		System.out.println("Entering TPCRMUpdatePorts");
		// Cleared at entry so that only a failure in this run leaves a message behind.
		java.lang.System.setProperty("ExitErrorMessage","");
		String fileSeparator =resolveString("$J(FileSeparator)");
		
		try
		{

			logEvent(this, "dbg", "abc - " + resolveString("$J(abc)") );
			
			// If no OS branch matches, SourceFile and DestFile keep their value from field
			// initialisation (null) or from an earlier execute.
			if(resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
			{
					// The Windows path joins its inner segments with literal backslashes, whatever
					// fileSeparator holds.
					SourceFile = resolveString("$J(CdRootDir)")+fileSeparator+"EmbeddedExpress_wintel_ia32"+fileSeparator+"profileTemplates\\default\\actions\\portsUpdate"+fileSeparator+"portdef.props";
					DestFile = resolveString("$D(home)")+fileSeparator+"portdef.props";
			}
			else if(resolveString("$J(TPCRMOSName)").equals("Red Hat Enterprise Linux") || resolveString("$J(TPCRMOSName)").equals("SUSE LINUX Enterprise Server"))
			{
					SourceFile = resolveString("$J(CdRootDir)")+fileSeparator+"EmbeddedExpress_linux_ia32"+fileSeparator+ "profileTemplates/default/actions/portsUpdate"+fileSeparator+"portdef.props";
					DestFile = resolveString("$D(home)")+fileSeparator+"portdef.props";
			}
			else if(resolveString("$J(TPCRMOSName)").equals("AIX"))
			{
					SourceFile = resolveString("$J(CdRootDir)")+fileSeparator+"EmbeddedExpress_aix_ppc32"+fileSeparator+ "profileTemplates/default/actions/portsUpdate"+fileSeparator+"portdef.props";
					DestFile = resolveString("$D(home)")+fileSeparator+"portdef.props";
			}
			
			logEvent(this, "dbg", "SourceFile " + SourceFile );
			logEvent(this, "dbg", "DestinationFile " +  DestFile);
			
			// log the input file path
			System.out.println( SourceFile + "  " + DestFile );
			// Returns early when the source is missing, so no destination file is created.
			if ( !((FileService) getService("fileService")).fileExists( SourceFile ))
			{
				logEvent(this, "err", "File not found: " +  SourceFile);
				System.out.println("File not found " + SourceFile);
				exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgSourceError");
				java.lang.System.setProperty("ExitErrorMessage",exitErrMsg);
				java.lang.System.setProperty("UpdatePortsFailed","YES");
				return;
			}
		
			File file = new File( SourceFile );
			File file1 = new File( DestFile);
			HostPort = resolveString("$J(TPCRMDefaultHostPort)");
			SecurePort = resolveString("$J(TPCRMDefaultHostSecurePort)");

			// WebSphere port change
			BufferedReader in = new BufferedReader(new FileReader(file));
			// FileWriter truncates any existing portdef.props in the home directory before the
			// copy begins.
			BufferedWriter out = new BufferedWriter(new FileWriter( file1));
			while ( (line = in.readLine() ) != null )
			{
				// The secure prefix is tested first because "WC_defaulthost_secure" also starts
				// with "WC_defaulthost"; in the opposite order, secure lines would get the host
				// port.
				if( line.startsWith( strSecurePort ) )
				{
					// Every digit in the line is removed, not only the trailing value;
					// "WC_defaulthost_secure=9443" with SecurePort 9444 becomes
					// "WC_defaulthost_secure=9444".
					result = line.replaceAll( "[0-9]","" );
					line = result + SecurePort ;
					out.write( line );
					out.write( "\n" );
					System.out.println( line );
				}
				else if( line.length() >= strHostPort.length() )
				{
					if( line.substring( 0 , (strHostPort.length()) ).equals( strHostPort ))
					{
						result = line.replaceAll( "[0-9]","" );
						line = result + HostPort ;
						out.write( line );
						out.write( "\n" );
						System.out.println( line );
					}
					else
					{
						out.write( line );
						out.write( "\n" );
						System.out.println( line );
					}
				}
				else
				{
					// Lines shorter than the prefix are copied as they are; every written line
					// ends in "\n", whatever the platform.
					out.write( line );
					System.out.println( line );
					out.write( "\n" );
				}
			}
			out.close();
			in.close();
			System.out.println("Updated portDef.props file with Port numbers");
			logEvent(this, "msg2", "Updated portDef.props file with Port numbers");
		}
		
		catch(Exception exc)
		{
			exc.printStackTrace();
			exitErrMsg= LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgSourceError");
			java.lang.System.setProperty("ExitErrorMessage",exitErrMsg);
			java.lang.System.setProperty("UpdatePortsFailed","YES");
		}
		logEvent(this, "dbg", "Entering TPCRMUpdatePorts");
		System.out.println("Entering TPCRMUpdatePorts");
	}	
}
