package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import raidagent.RaidAgentStub;

/**
 * Base of the device-job tests: a RAID-agent stand-in (stubs/raidagent) on 127.0.0.1 for each test
 * class, fresh for each class, and the CLI run as a user runs it against that address.
 */
public abstract class StandInJobs {

	protected static RaidAgentStub standIn;

	@TempDir
	protected Path dir;

	@BeforeAll
	static void startStandIn() throws Exception {
		// The previous class's stand-in or CLI may still hold a port for a moment.
		for (int attempt = 0;; attempt++) {
			standIn = new RaidAgentStub();
			try {
				standIn.start();
				return;
			} catch (java.net.BindException e) {
				standIn.stop();
				// 40 sleeps of 250 ms give the port about 10 s to come free.
				if (attempt == 40)
					throw e;
				Thread.sleep(250);
			}
		}
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}

	/** The output of one command of a session: from its prompt line to the next prompt. */
	protected static String part(String out, String command) {
		out = out.replace("\r\n", "\n");
		int start = out.indexOf("RAIDCmd:> " + command + "\n");
		assertTrue(start >= 0, out);
		// Searching from start + 10, the length of "RAIDCmd:> ", finds the next prompt instead of
		// this one.
		int end = out.indexOf("RAIDCmd:> ", start + 10);
		// the last command of a session has no prompt after it and runs to the end
		return out.substring(start, end < 0 ? out.length() : end);
	}

	/** Connects the CLI to the stand-in, runs the lines, leaves with exit and returns all it printed. */
	protected String session(String lines) throws Exception {
		// A missing final line end is added so that exit stays a line of its own.
		return Cli.runScript(dir, "connect 127.0.0.1\n" + lines + (lines.endsWith("\n") ? "" : "\n") + "exit\n");
	}
}
