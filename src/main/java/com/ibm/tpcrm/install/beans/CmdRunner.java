package com.ibm.tpcrm.install.beans;

import com.ibm.tpcrm.install.beans.config.OSConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a Command in the form for this system through the system's shell, so that the quotes in
 * the form hold. The command is logged as written, before its variables are resolved, so that no
 * password that a variable holds reaches the log.
 */
public class CmdRunner {

	/** A part in double quotes, or a run of characters other than white space. */
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	/**
	 * Returns the exit code, or -1 when the command has no form for this system or cannot run.
	 */
	public static int exec(Command command, String arg, StringBuffer out, StringBuffer err, CommandEnvironment env) {
		boolean windows = OSConfig.isWindows(env);
		String line = windows ? command.getWindowsCommand() : command.getUnixCommand();
		env.logEvent(env, "dbg", command.getDescription() + ": " + line);
		if (line == null) {
			env.logEvent(env, "err", "No command for this system: " + command.getDescription());
			return -1;
		}
		line = env.resolve(line);
		if (arg != null) {
			line = line.replace("{0}", arg);
		}
		String[] shell = windows ? new String[] {"cmd", "/c", line} : new String[] {"sh", "-c", line};
		int rc = -1;
		try {
			Process p = Runtime.getRuntime().exec(shell);
			p.getOutputStream().close();
			StreamReader errReader = new StreamReader(p.getErrorStream());
			errReader.start();
			out.append(read(p.getInputStream()));
			errReader.join();
			err.append(errReader.text);
			rc = p.waitFor();
		} catch (Exception e) {
			env.logEvent(env, "err", e);
		}
		env.logEvent(env, "dbg", command.getDescription() + " return code = " + rc);
		return rc;
	}

	/**
	 * Starts a command line with its standard error joined to its standard output, so that a
	 * caller that reads standard output reads both, and a command that writes much to standard
	 * error cannot fill that pipe and wait for ever. The line is split into words at white space,
	 * as Runtime.exec(String) splits it, except that a part in double quotes is one word.
	 */
	public static Process start(String line) throws IOException {
		List<String> words = new ArrayList<String>();
		Matcher m = WORD.matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return new ProcessBuilder(words).redirectErrorStream(true).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString();
	}

	/** Reads standard error while standard output is read, so neither pipe fills up. */
	private static class StreamReader extends Thread {
		private final InputStream in;
		private String text = "";

		StreamReader(InputStream in) {
			this.in = in;
		}

		public void run() {
			try {
				text = read(in);
			} catch (IOException e) {
				text = e.toString();
			}
		}
	}
}
