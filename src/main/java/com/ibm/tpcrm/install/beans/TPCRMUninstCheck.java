/*
 * Blocks the uninstall while either of two named uninstaller entries is still present in the
 * install location. execute lists the entries of that directory. If one is named LangPack_uninst
 * or TPCRM_2SiteBC_uninst, ignoring case, it sets TPCRMUninstfoundErr to YES and a localized abort
 * message as ExitErrorMessage.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;

public class TPCRMUninstCheck extends WizardAction
{
    private static final String LANG_PACK_UNINST = "LangPack_uninst";
    private static final String ADV_ED_TPCRM_UNINST = "TPCRM_2SiteBC_uninst";
    String dirPath;
    String fileSeparator;
    String[] argArray        = {" "};
    String exitErrMsg;
    int blen=0;
    int len=0;
    boolean flag=false;
	public void execute(WizardBeanEvent event)
	{
	      System.out.println("Entering TPCRMUnInstCheck execute()");
	      logEvent(this, "dbg", "Entering TPCRMUnInstCheck execute()");
		System.setProperty("Uninstalling", "YES");
		dirPath = resolveString("$P(absoluteInstallLocation)");
		File dname = new File(dirPath);
		
			
		try 
		{
			// list() returns null when the location is not a readable directory. The loop then
			// throws and the catch only logs, so no error flag is set.
			String[] children = dname.list();
			for (int i=0; i < children.length; i++) 
			{
				if ( ( children[i].equalsIgnoreCase(LANG_PACK_UNINST)) ||
					 ( children[i].equalsIgnoreCase(ADV_ED_TPCRM_UNINST)))
				{
					// The first matching entry is enough to abort, so the scan stops there.
					flag=true;
					break;
				}	
			}
			
			System.out.println("flag: "+ flag);
			if(flag)
			{
	        	System.out.println("Please Do Uninstalation of LangPack and Advance installer First");
	        	logEvent(this, "dbg", "Please Do Uninstalation of LangPack and Advance installer First");
	        	
	            argArray[0] = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
	            exitErrMsg  = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall", argArray);
	            System.setProperty("ExitErrorMessage", exitErrMsg);
	            System.setProperty("TPCRMUninstfoundErr","YES"); 
			}
		} 
		catch(Exception e)
		{
			System.out.println("excep : "+e);
			e.printStackTrace();
			logEvent(this, "dbg", "Exception: " + e);			
		}
         	
	}
}
