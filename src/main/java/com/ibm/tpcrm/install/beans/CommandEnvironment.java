package com.ibm.tpcrm.install.beans;

/**
 * What a command needs from the bean that runs it: the resolution of installer variables such as
 * $P(absoluteInstallLocation) and $J(name), and the install log.
 */
public interface CommandEnvironment {

	public String resolve(String value);

	public void logEvent(Object source, String type, Object message);
}
