package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Connecting to a RAID subsystem, selecting it, its password and leaving it, as a user does. */
class ConnectTest extends StandInJobs {

	/**
	 * Counts the places part starts in text, letting matches overlap because the search restarts
	 * one character after each hit; for example count("aaa", "aa") is 2.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	void connectSelectAndDisconnectNameTheSubsystem() throws Exception {
		// Windows line ends are folded to \n so the two-line expectations below match on any
		// platform.
		String out = session("select\ndisconnect\nshow controller\n").replace("\r\n", "\n");
		// One selection line comes from the session's connect and the other from the explicit
		// select, so exactly two are expected.
		assertEquals(2, count(out, "CLI: Successful: Device selected: GS 3016, 0x5A3C1"), out);
		// connect selected the subsystem once, select a second time: two sessions end
		assertTrue(out.contains("2 session(s) disconnected"), out);
		// Only the text from the show controller prompt onward is checked, so the earlier Model
		// line printed at connect does not count.
		String after = out.substring(out.indexOf("RAIDCmd:> show controller"));
		assertTrue(after.contains("CLI: Not connected\nReturn: 0x0009") && !after.contains("Model:"), after);
	}

	@Test
	void disconnectingTheCurrentSessionKeepsTheOtherForTheNextDisconnect() throws Exception {
		// After disconnect 1 ends one session, the plain disconnect must still find the other one
		// and report leaving 127.0.0.1.
		String out = session("select\ndisconnect 1\ndisconnect\n");
		assertTrue(part(out, "disconnect").contains("CLI: Successful: Disconnected from 127.0.0.1"), out);
	}

	@Test
	void connectFailsWhenItsSelectFails() throws Exception {
		// An out-of-range index makes connect's own select fail, and the select that follows finds
		// no connection, so a failed connect leaves no session behind.
		String out = session("connect 127.0.0.1 index=5\nselect\n");
		assertTrue(part(out, "connect 127.0.0.1 index=5").contains("Return: 0x0001"), out);
		assertTrue(part(out, "select").contains("CLI: Not connected"), out);
	}

	@Test
	void oneShotCommandConnectsRunsTheCommandAndEnds() throws Exception {
		// The one-shot run must finish within 30 s, which shows it ends by itself once the command
		// is done.
		long start = System.currentTimeMillis();
		String out = Cli.run(dir, "127.0.0.1", "show", "controller");
		assertTrue(System.currentTimeMillis() - start < 30000, out);
		assertTrue(out.contains("Device selected: GS 3016, 0x5A3C1"), out);
		assertTrue(out.contains("Model: GS 3016") && out.contains("SN: 8123456 (0x7BF440)"), out);
		// The trailing blank line may or may not be printed, so both endings are accepted.
		assertTrue(out.endsWith("Return: 0x0000\n\n") || out.endsWith("Return: 0x0000\n"), out);
	}

	@Test
	void oneShotWithPasswordConnectsAndRunsTheCommand() throws Exception {
		// A logical drive is created so show ld has a row to list once the password is set; the
		// finally block connects with the password, clears it and deletes the drive.
		session("create ld r5 0,1,2 -y\nset password no-confirm password=s3cret\n");
		try {
			String out = Cli.run(dir, "127.0.0.1", "-p", "s3cret", "show", "ld");
			assertTrue(out.contains("Device selected: GS 3016, 0x5A3C1"), out);
			assertTrue(out.contains("RAID5") && out.contains("1 logical drive(s) shown"), out);
			// a host name is resolved to its address, and the password stays with it
			out = Cli.run(dir, "localhost", "-p", "s3cret", "show", "ld");
			assertTrue(out.contains("Device selected: GS 3016, 0x5A3C1") && out.contains("1 logical drive(s) shown"), out);
		} finally {
			Cli.runScript(dir, "connect 127.0.0.1 password=s3cret\nset password no-confirm password=\"\"\ndelete ld 0 -y\nexit\n");
		}
	}

	@Test
	void passwordIsCheckedGivenOrAskedFor() throws Exception {
		session("set password no-confirm password=s3cret\n");
		try {
			String out = Cli.runScript(dir, "connect 127.0.0.1 password=wrong\nconnect 127.0.0.1 password=s3cret\nexit\n").replace("\r\n", "\n");
			// Only the output before the second connect is checked for the wrong-password answer,
			// so the successful connect's lines cannot satisfy it.
			String wrong = out.substring(0, out.indexOf("RAIDCmd:> connect 127.0.0.1 password=s3cret"));
			assertTrue(wrong.contains("CLI: Authentication failed: The password is incorrect\nReturn: 0x000a"), out);
			assertTrue(out.contains("Device selected: GS 3016, 0x5A3C1"), out);

			// at the prompt, connect without a password asks for it
			Cli cli = Cli.start(dir);
			cli.waitForText("RAIDCmd:> ", 30);
			cli.type("connect 127.0.0.1");
			cli.waitForText("Password:", 30);
			cli.type("bad");
			assertTrue(cli.waitForText("The password is incorrect", 30).contains("Return: 0x000a"), cli.output());
			cli.type("connect 127.0.0.1");
			// waitForText would return at once on the first Password: already printed, so this
			// polls up to 600 × 50 ms = 30 s for a second one.
			for (int i = 0; i < 600 && count(cli.output(), "Password:") < 2; i++)
				Thread.sleep(50);
			cli.type("s3cret");
			assertTrue(cli.waitForText("Device selected: GS 3016", 30).contains("Device selected: GS 3016, 0x5A3C1"), cli.output());
			cli.type("exit");
			cli.waitFor(30);
		} finally {
			Cli.runScript(dir, "connect 127.0.0.1 password=s3cret\nset password no-confirm password=\"\"\nexit\n");
		}
		// Once the password is cleared, a plain session must connect and read the controller
		// again.
		assertTrue(session("show controller\n").contains("Model: GS 3016"));
	}
}
