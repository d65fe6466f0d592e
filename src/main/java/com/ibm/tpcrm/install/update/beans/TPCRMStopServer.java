/*
 * Product action that stops the server only when an existing installation is being replaced.
 * replace opens a progress component and calls stopServer. stopServer checks the IS_UPDATE system
 * property and calls WebSphereConfig.stopServer only when it is YES. install only advances
 * progress and stops nothing. build packs the shared ClassLoader classes into the built installer.
 */
package com.ibm.tpcrm.install.update.beans;

import com.ibm.tpcrm.install.beans.CommandEnvironment;
import com.ibm.tpcrm.install.beans.ProgressTracker;
import com.ibm.tpcrm.install.beans.config.WebSphereConfig;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.LocalizedStringResolver;

import java.io.IOException;

public class TPCRMStopServer extends ProductAction implements CommandEnvironment {

    public TPCRMStopServer() {
        super();
    }

    public void install( ProductActionSupport ps) throws ProductException
    {
        logEvent(this, "dbg", "Enter: install()" );
        ProgressTracker.beginComponent(6, ps);
        // A fresh install gets just this single progress step and leaves the server running.
        ProgressTracker.moveProgress();
		ProgressTracker.endComponent();
		logEvent(this, "dbg", "Exit: install" );
    }

    private void stopServer(ProductActionSupport ps) {
    	// IS_UPDATE is read as a JVM system property, so the update check must already have run in
    	// the same process. A null value, or anything other than YES in any case, skips the stop.
    	String isUpdate = System.getProperty( "IS_UPDATE" );
    	// Stop the WebSphere server only when in Update mode.
    	if ((null != isUpdate) && isUpdate.equalsIgnoreCase("YES")) {
    	    logEvent(this, "dbg", "Attempting to stop the websphere server...");
    		// The product name is resolved first so it can be put into the localized stopping
    		// message that becomes the operation's status detail.
    		String productName = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrProductName");
    		String msg = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.LangPackLocalizedStrings", "StrLangPackStoppingServer", new String[] {productName});
    		ps.getOperationState().setStatusDetail( msg );
    		// Two progress steps surround the stop call, one before it and one after it.
    		ProgressTracker.moveProgress();
    		WebSphereConfig.stopServer(this);
    		ProgressTracker.moveProgress();
    	} else {
    	    logEvent(this, "dbg", "This is not update, hence not stopping the server." );
    	}
    }

    public void uninstall( ProductActionSupport ps )
    	throws ProductException
    {
    	super.uninstall( ps );
    }


   public int getEstimatedTimeToInstall()
    {
        // The same estimate is returned for install and replace.
        return 1500;
    }

    public int getEstimatedTimeToReplace()
    {
        return 1500;
    }

    /**
     * This is the only entry point that stops the server; the inst argument is not used.
     */
    public void replace( ProductAction inst, ProductActionSupport ps)
        throws ProductException
    {
        logEvent( this, "dbg", "Enter: replace()" );
        ProgressTracker.beginComponent(6, ps);
        ProgressTracker.moveProgress();
        this.stopServer(ps);
		ProgressTracker.endComponent();
        logEvent( this, "dbg", "Exit: replace()" );

    }

    // USED for resolving any Install wizard variable values
    public String resolve( String value )
    {
    	return resolveString( value );
    }

    /**
     * After the superclass build, this adds the shared ClassLoader class and whatever
     * ClassLoader.loadAll packs. An IOException is logged and the build goes on.
     */
    public void build( ProductBuilderSupport bs )
    {
        super.build( bs );

        try
        {
            bs.putClass("com.ibm.tpcrm.install.beans.ClassLoader");
            com.ibm.tpcrm.install.beans.ClassLoader.loadAll( bs, this );
        }
        catch ( IOException exc )
        {
            logEvent( this, "err", exc );
        }
    }
}
