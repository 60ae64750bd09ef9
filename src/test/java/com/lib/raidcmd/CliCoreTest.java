/*
 * Drives the CLI from a fresh temporary working directory per test, through the Cli helper. A test
 * either types lines at a running prompt, passes command-line arguments or feeds a whole script,
 * then matches the text the CLI prints. Files the CLI writes, such as the history file, the log or
 * an output file, are read back from that directory. The history test runs twice in the same
 * directory to see state kept between runs. The interrupt test opens a TCP connection to the port
 * given to "set interrupt", and each accepted connection makes the listener run its abort command.
 */
package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CLI's own jobs, which need no RAID subsystem, run as a user runs them. */
class CliCoreTest {

	@TempDir
	Path dir;

	/**
	 * Counts occurrences with overlaps included, because each search restarts one character after
	 * the last hit: count("aaa", "aa") finds index 0, then 1, and returns 2.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	void interactivePromptRunsTypedCommandsUntilExit() throws Exception {
		Cli cli = Cli.start(dir);
		assertTrue(cli.waitForText("RAIDCmd:> ", 30).contains("RAIDCmd:> "));
		cli.type("version");
		assertTrue(cli.waitForText("Build: 1", 30).contains("Name: RaidCmd"));
		cli.type("exit");
		// Either ending is accepted after exit: the final return line, or a success message
		// anywhere in the output.
		String out = cli.waitFor(30);
		assertTrue(out.endsWith("Return: 0x0000\n") || out.contains("CLI: Successful"), out);
	}

	@Test
	void interactivePromptEndsAtTheEndOfInput() throws Exception {
		// With no arguments and no input the prompt must appear exactly once, so the CLI stops at
		// the end of input instead of prompting again.
		String out = Cli.run(dir);
		assertEquals(1, count(out, "RAIDCmd:> "), out);
	}

	@Test
	void oneShotCmdRunsTheWordsWithoutConnecting() throws Exception {
		String out = Cli.run(dir, "cmd", "show", "cli");
		assertTrue(out.startsWith("Running cmd..."), out);
		assertTrue(out.contains("Copyright: Copyright (C) 2003 RaidCmd"), out);
		assertTrue(out.contains("Return: 0x0000"), out);
	}

	@Test
	void scriptOnStandardInputRunsEachLine() throws Exception {
		String out = Cli.runScript(dir, "version\nhelp sleep\n");
		assertTrue(out.contains("Name: RaidCmd"), out);
		assertTrue(out.contains("sleep - Wait for a number of seconds"), out);
	}

	@Test
	void scriptFileWritesItsOutputFile() throws Exception {
		Files.write(dir.resolve("job.txt"), "version\n".getBytes(StandardCharsets.UTF_8));
		Cli.run(dir, "-f", "job.txt", "-o", "result.txt");
		String result = new String(Files.readAllBytes(dir.resolve("result.txt")), StandardCharsets.UTF_8);
		assertTrue(result.contains("Version: 1.0"), result);
	}

	@Test
	void helpManualAndQuestionMarkShowTheHelpFiles() throws Exception {
		String out = Cli.runScript(dir, "help\n? exit\nman show\n");
		assertTrue(out.contains("connect <ip>[:port] [password=<pw>] [-ssl]"), out);
		assertTrue(out.contains("exit - "), out);
		assertTrue(out.contains("show cli shows the CLI version"), out);
	}

	@Test
	void helpkeysRunsWithoutAndWithAKey() throws Exception {
		String out = Cli.runScript(dir, "helpkeys\nhelpkeys nosuch\n");
		assertFalse(out.contains("Unknown command: helpkeys"), out);
		assertTrue(out.contains("NOSUCH - Key does not exist"), out);
	}

	@Test
	void historyIsListedRepeatedClearedAndKeptAcrossRuns() throws Exception {
		// "! 0" reruns history entry 0, the version typed just before, so its output appears
		// twice.
		String out = Cli.runScript(dir, "version\n! 0\nshow history\nexit\n");
		assertEquals(2, count(out, "Name: RaidCmd"), out);
		assertTrue(out.contains("command(s) found"), out);
		assertTrue(Files.exists(dir.resolve("Commands.History")));

		// A second run in the same directory lists the version typed in the first run; after
		// "delete history" the last listing no longer has it.
		String next = Cli.runScript(dir, "show history\ndelete history\nshow history\n");
		String firstList = next.substring(0, next.indexOf("delete history"));
		assertTrue(firstList.contains(" version "), next);
		String lastList = next.substring(next.lastIndexOf("RAIDCmd:> show history"));
		assertFalse(lastList.contains(" version "), next);
	}

	@Test
	void setHistoryRejectsALengthOutOfRange() throws Exception {
		// 300 is refused and 5 is accepted, so both return codes must appear.
		String out = Cli.runScript(dir, "set history 300\nset history 5\n");
		assertTrue(out.contains("Return: 0x0005"), out);
		assertTrue(out.contains("Return: 0x0000"), out);
	}

	@Test
	void logWritesTheSessionToAFileUntilDisabled() throws Exception {
		// Logging stops before "show cli", so the file holds the version output but not the later
		// command.
		Cli.runScript(dir, "log enable session.log\nversion\nlog disable\nshow cli\n");
		String log = new String(Files.readAllBytes(dir.resolve("session.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("Name: RaidCmd"), log);
		assertFalse(log.contains("show cli"), log);
	}

	@Test
	void runscriptRunsTheCommandsOfAFile() throws Exception {
		Files.write(dir.resolve("inner.txt"), "show cli\n".getBytes(StandardCharsets.UTF_8));
		String out = Cli.runScript(dir, "runscript inner.txt\n");
		assertTrue(out.contains("Copyright: Copyright (C) 2003 RaidCmd"), out);
	}

	@Test
	void jsonModeFormatsTheOutput() throws Exception {
		String out = Cli.runScript(dir, "utility set cli format=json\nversion\nutility show climode\n");
		assertTrue(out.contains("\"data\":[{"), out);
		assertTrue(out.contains("\"Name\":\"RaidCmd\""), out);
		assertTrue(out.contains("supportFullTier false"), out);
	}

	@Test
	void unknownWordAndBadParameterGiveTheirErrors() throws Exception {
		String out = Cli.runScript(dir, "frobnicate\nutility set cli format=table\nset interrupt x\n");
		assertTrue(out.contains("Unknown command: frobnicate"), out);
		assertTrue(out.contains("format=table"), out);
		// None of the three lines may end in success.
		assertTrue(count(out, "Return: 0x0000") == 0, out);
	}

	@Test
	void interruptPortRunsTheAbortCommand() throws Exception {
		// A port is taken from a socket bound to port 0 and closed at once, so the CLI can bind it
		// next.
		int port;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Cli cli = Cli.start(dir);
		cli.waitForText("RAIDCmd:> ", 30);
		cli.type("set interrupt " + port + " version");
		cli.waitForText("Return: 0x0000", 30);
		// The connection alone is the interrupt: the listener runs its abort command, here
		// version, and that output shows at the prompt.
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
			assertTrue(cli.waitForText("Name: RaidCmd", 30).contains("Name: RaidCmd"));
		}
		cli.type("exit");
		cli.waitFor(30);
	}

	@Test
	void serviceRunsItsDaemonLineThroughTheUnknownWordPath() throws Exception {
		// The Service main class runs instead of the CLI's, and its output must report its daemon
		// line as an unknown command.
		Cli svc = Cli.startMain(dir, "com.lib.raidcmd.Service");
		String out = svc.waitFor(30);
		assertTrue(out.contains("Unknown command: special mainpair -daemon"), out);
	}
}
