package com.ibm.tpcrm.install.beans.config;

import com.ibm.tpcrm.install.beans.CmdRunner;
import com.ibm.tpcrm.install.beans.CommandEnvironment;
import com.ibm.tpcrm.install.beans.WebSphereCommands;

import java.io.File;

/**
 * Where the WebSphere versions live under the install location: 6.0 in WAS, 6.1 in eWAS, as
 * TPCRMInitTarget and WebSphereCommands name them; and the server stop of an update.
 */
public class WebSphereConfig {

	public static String getWebSphere60HomeDirectory(CommandEnvironment env) {
		return env.resolve("$P(absoluteInstallLocation)") + File.separator + "WAS";
	}

	public static String getWebSphere61HomeDirectory(CommandEnvironment env) {
		return env.resolve("$P(absoluteInstallLocation)") + File.separator + "eWAS";
	}

	public static boolean isWebSphere60Installed(CommandEnvironment env) {
		return new File(getWebSphere60HomeDirectory(env)).exists();
	}

	/**
	 * Stops server1: the 6.0 server with its credentials when the 6.0 folder exists, else the 6.1
	 * server. Returns the exit code of the stop command.
	 */
	public static int stopServer(CommandEnvironment env) {
		StringBuffer out = new StringBuffer();
		StringBuffer err = new StringBuffer();
		int rc;
		if (isWebSphere60Installed(env)) {
			rc = CmdRunner.exec(WebSphereCommands.StopBobcatServer, null, out, err, env);
		} else {
			rc = CmdRunner.exec(WebSphereCommands.StopServer, null, out, err, env);
		}
		env.logEvent(env, "dbg", out.toString());
		if (err.length() > 0) {
			env.logEvent(env, "err", err.toString());
		}
		return rc;
	}
}
