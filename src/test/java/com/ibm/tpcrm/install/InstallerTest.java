package com.ibm.tpcrm.install;

import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.Wizard;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs wizard definitions through the launcher of the framework stand-in, with the DB2 and
 * WebSphere stand-ins and the sample media. The tests run in
 * the sandbox of a supported machine (stubs/sandbox), with a display for the boxes the beans open;
 * the clicker presses their buttons.
 */
public abstract class InstallerTest {
	public static final Path MEDIA = Paths.get("stubs/media").toAbsolutePath();
	public static final String P = "com.ibm.tpcrm.install.beans.";
	public static final String DB2_PASSWORD = "Db2Secret77";
	public static final String CLI_PASSWORD = "CliSecret88";
	public static final String UID = "7c1e5a0f3b9d4e2a8f6b1c0d9e8a7b6c";

	@TempDir
	public Path tmp;
	public Path location;
	public File log;
	public Clicker clicker;
	/** The system properties before the test: each run starts as in a new installer process. */
	private Properties saved;

	@BeforeEach
	public void home() throws IOException {
		saved = (Properties) System.getProperties().clone();
		Files.createDirectories(tmp.resolve("home"));
		System.setProperty("user.home", tmp.resolve("home").toString());
		System.setProperty("is.external.home", MEDIA.toString());
		location = tmp.resolve("loc");
		log = tmp.resolve("wizard.log").toFile();
		clicker = new Clicker();
	}

	@AfterEach
	public void stop() throws InterruptedException {
		clicker.close();
		sh("[ ! -d \"$DB2_STATE\" ] || db2stop");
		System.setProperties(saved);
	}

	/** Runs a shell command line with the stand-ins on PATH; returns its exit code. */
	public static int sh(String command) {
		try {
			return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A DB2 stand-in newly installed with the admin group, started or not. */
	public static void db2(String group, boolean started) {
		sh("rm -rf \"$DB2_STATE\" && db2install " + group + (started ? " && db2start" : ""));
	}

	public static Path db2State() {
		return Paths.get(System.getenv("DB2_STATE"));
	}

	/** Runs the definition's lines (with the product definition first) and the answers. */
	public int run(String lines, String... answers) throws Exception {
		Path definition = tmp.resolve("test.wizard");
		Files.writeString(definition, "product displayName TPCRM\nproduct uid " + UID + "\n" + lines);
		return run(definition.toFile(), answers);
	}

	public int run(File definition, String... answers) throws Exception {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("IS_DESTINATION", location.toString());
		for (String answer : answers) {
			values.put(answer.substring(0, answer.indexOf('=')), answer.substring(answer.indexOf('=') + 1));
		}
		return new Wizard(log).run(definition, values);
	}

	/** The answers of install.wizard for a local CLI user. */
	public static String[] installAnswers() {
		return new String[] {"DB2AdminID=db2inst1", "DB2AdminPassword=" + DB2_PASSWORD, "DB2AdminGroup=db2grp1",
				"DatabaseName=TPCRMDB", "UsersGroup=tpcrmusers", "RMAuthLDAP=false", "CLIUserID=csmcli",
				"CLIUserPassword=" + CLI_PASSWORD, "HostPort=9080", "SecurePort=9443"};
	}

	/** install.wizard's checks, answers and media lines, then the given steps. */
	public int install(String steps, String... answers) throws Exception {
		String checks = read(definition("install.wizard").toPath()).split("# The product\n")[0];
		Path definition = tmp.resolve("install-" + System.nanoTime() + ".wizard");
		Files.writeString(definition, checks + steps);
		String[] all = Arrays.copyOf(installAnswers(), installAnswers().length + answers.length);
		System.arraycopy(answers, 0, all, installAnswers().length, answers.length);
		return run(definition.toFile(), all);
	}

	public static File definition(String name) {
		return new File("src/main/resources/" + name);
	}

	public String log() throws IOException {
		return log.exists() ? Files.readString(log.toPath()) : "";
	}

	public static String read(Path file) throws IOException {
		return Files.readString(file);
	}

	public void register() throws Exception {
		new RegistryService().register(UID, location.toString(), "TPCRM");
	}
}
