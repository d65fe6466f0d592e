package com.ibm.tpcrm.install.beans;

/**
 * One command line in a Windows form and a Unix form, with a description for the log. A form may
 * hold installer variables, resolved when the command runs, and {0} for the argument. A null
 * form means the command does not exist on that system.
 */
public class Command {
	private final String description;
	private final String windowsCommand;
	private final String unixCommand;

	public Command(String description, String windowsCommand, String unixCommand) {
		this.description = description;
		this.windowsCommand = windowsCommand;
		this.unixCommand = unixCommand;
	}

	public String getDescription() {
		return description;
	}

	public String getWindowsCommand() {
		return windowsCommand;
	}

	public String getUnixCommand() {
		return unixCommand;
	}
}
