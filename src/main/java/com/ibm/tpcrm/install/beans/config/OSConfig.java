/*
 * Classifies the running system from the os.name property into an integer code. The high bits name
 * a family (0x10 Windows, 0x20 Linux, 0x40 AIX) and the low bits a variant, and the is* methods
 * test only the family bit.
 */
package com.ibm.tpcrm.install.beans.config;

import com.ibm.tpcrm.install.beans.CommandEnvironment;

public class OSConfig {
	public static final int Unknown = 0xffffffff;
	
	public static final int Windows = 0x10;
	/**
	 * Windows2003 is 0x11, and (0x11 & 0x10) == 0x10, so isWindows is true for it too.
	 */
	public static final int Windows2003 = Windows + 1;
	public static final int Linux = 0x20;
	public static final int SuSE = Linux + 1;
	public static final int RedHat = Linux + 2;
	public static final int AIX = 0x40;
	
	public static final int getOS() {
		return getOS(null);
	}
	
	public static final int getOS(CommandEnvironment env) {
		String os = System.getProperty("os.name");
		// os.name serves as a pattern inside the fixed name, so a match means os.name occurs
		// within it. For "AIX", "AIX".matches(".*AIX.*") holds.
		if ("Windows 2003".matches(".*" + os + ".*")) {
			return Windows2003;
		} else if("SUSE Linux Enterprise Server".matches(".*" + os + ".*")) {
			return SuSE;
		} else if ("Red Hat Enterprise Linux".matches(".*" + os + ".*")) {
			return RedHat;
		} else if ("AIX".matches(".*" + os + ".*")) {
			return AIX;
		} else if(os.startsWith("Win") || os.startsWith("NT")){
			return Windows;
		} else {
			return Linux;
		}
	}
	
	public static final boolean isWindows(CommandEnvironment env) {
		return (getOS(env) & Windows) == Windows;
	}
	
	public static final boolean isWindows() {
		return (getOS() & Windows) == Windows;
	}
	
	public static final boolean isLinux(CommandEnvironment env) {
		return (getOS(env) & Linux) == Linux;
	}

	public static final boolean isLinux() {
		return (getOS() & Linux) == Linux;
	}
	
	public static final boolean isAIX(CommandEnvironment env) {
		return (getOS(env) & AIX) == AIX;
	}
	
	public static final boolean isAIX() {
		return (getOS() & AIX) == AIX;
	}
}
