package com.lib.raidcmd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program of this product in its own JVM, as a user would from a shell: the CLI calls
 * System.exit and closes System.err, so it cannot share the test's JVM.
 */
public class Cli {
	private final Process process;
	/**
	 * The reader thread appends and the test thread reads, so this uses StringBuffer, whose
	 * methods are synchronized.
	 */
	private final StringBuffer out = new StringBuffer();

	private Cli(Path dir, String mainClass, String[] args, File stdin) throws IOException {
		List<String> cmd = new ArrayList<String>();
		// Uses the same Java installation as the running tests.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		// Gives the child the test's class path, so both the product classes and the test classes
		// load.
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one thread drain both, keeps them in print order, and
		// stops the child from blocking on a full error pipe.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		if (stdin != null)
			pb.redirectInput(stdin);
		process = pb.start();
		// Drains the output all the time, so the child never stalls on a full pipe while the test
		// waits.
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[4096];
			try (InputStream in = process.getInputStream()) {
				int n;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buf)) > 0)
					out.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			} catch (IOException e) {
				// the process ended
			}
		});
		// A daemon thread, so a child that is still running cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Starts com.lib.raidcmd.RaidCmd with the arguments, in the folder dir. */
	public static Cli start(Path dir, String... args) throws IOException {
		return new Cli(dir, "com.lib.raidcmd.RaidCmd", args, null);
	}

	/** Starts a program's main class with the arguments, in the folder dir. */
	public static Cli startMain(Path dir, String mainClass, String... args) throws IOException {
		return new Cli(dir, mainClass, args, null);
	}

	/** Runs RaidCmd with a script file on its standard input and returns all it printed. */
	public static String runScript(Path dir, String script) throws Exception {
		// Overwrites any earlier stdin.txt in dir.
		Path f = dir.resolve("stdin.txt");
		Files.write(f, script.getBytes(StandardCharsets.UTF_8));
		Cli cli = new Cli(dir, "com.lib.raidcmd.RaidCmd", new String[0], f.toFile());
		return cli.waitFor(60);
	}

	/** Runs RaidCmd with the arguments to its end and returns all it printed. */
	public static String run(Path dir, String... args) throws Exception {
		Cli cli = start(dir, args);
		// Closing stdin gives the program end of input instead of leaving it waiting at its
		// prompt.
		cli.process.getOutputStream().close();
		return cli.waitFor(60);
	}

	/** Types one line at the prompt. */
	public Cli type(String line) throws IOException {
		OutputStream in = process.getOutputStream();
		// The newline ends the line, so the program reads it as one command.
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
		return this;
	}

	/** Waits until the output holds the text (or the seconds pass) and returns the output so far. */
	public String waitForText(String text, int seconds) throws InterruptedException {
		// seconds * 1000L is worked out as a long, so a large timeout cannot overflow an int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Also stops early if the process has exited, so a dead program does not cost the whole
		// timeout.
		while (out.indexOf(text) < 0 && System.currentTimeMillis() < end && process.isAlive())
			Thread.sleep(50);
		// Gives the reader a moment to append output that follows the awaited text.
		Thread.sleep(100);
		return out.toString();
	}

	/** Waits for the program to end (killing it after the seconds) and returns all it printed. */
	public String waitFor(int seconds) throws InterruptedException {
		// On timeout the process is killed, and the wait makes sure it is gone before output is
		// returned.
		if (!process.waitFor(seconds, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		// The reader may still be appending the last bytes after exit, so this waits briefly
		// before reading.
		Thread.sleep(200);
		return out.toString();
	}

	public String output() {
		return out.toString();
	}

	public void kill() throws InterruptedException {
		process.destroyForcibly().waitFor();
	}
}
