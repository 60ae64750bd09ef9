package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import raidagent.RaidAgentStub;

/**
 * Maintenance jobs run against the stand-in as a user runs them: lock, mute, switch, raw EI
 * instructions, disk pass-through, firmware download, secure erase, discovery (only ever on
 * 127.0.0.1), reset and shutdown.
 */
class MaintenanceTest extends StandInJobs {

	/** The output of the command typed at the prompt, up to the next prompt. */

	@Test
	void lockMuteAndSwitchAreAccepted() throws Exception {
		String out = session("lock\nmute\nswitch 0\n");
		assertTrue(part(out, "lock").contains("CLI: Successful"), out);
		assertTrue(part(out, "mute").contains("CLI: Successful"), out);
		String sw = part(out, "switch 0");
		assertTrue(sw.contains("switch Index:0") && sw.contains("CLI: Successful"), out);
	}

	@Test
	void switchRefusesAnIndexThatIsNoNumberAndRunsOnlyConnected() throws Exception {
		// After disconnect, the same index that is valid while connected gets the not-connected
		// return.
		String out = session("switch x\ndisconnect\nswitch 0\n");
		assertTrue(part(out, "switch x").contains("Return: 0x0001"), out);
		assertTrue(part(out, "switch 0").contains("CLI: Not connected\nReturn: 0x0009"), out);
	}

	@Test
	void deployCopiesTheSetupToTheTargetUid() throws Exception {
		// a second subsystem beside the first, on its own ports with its own uid
		RaidAgentStub second = new RaidAgentStub(58633, 6102);
		// The uid is set before start; later checks expect it as 0x5A3C2 in the selection and as
		// 5A3C2 in the controller view.
		second.controller.setUid(0x5A3C2);
		second.start();
		try {
			// The session connects to port 58633, builds a logical drive and a volume, and deploys
			// with the second stub's uid and the name COPY; select and the shows must then report
			// that uid and name, and two bad uids follow.
			String out = session("connect 127.0.0.1:58633\nset session 0\ncreate ld r5 0,1,2\ncreate lv 0 PoolA\n"
					+ "deploy uid=" + second.controller.uid + " tarName=COPY\nselect\nshow controller\nshow ld\nshow lv\n"
					+ "deploy uid=999\ndeploy uid=x\n");
			assertTrue(part(out, "select").contains("Device selected: GS 3016, 0x5A3C2"), out);
			String ctl = part(out, "show controller");
			assertTrue(ctl.contains(" Name: COPY\n") && ctl.contains(" Unique-ID: 5A3C2\n"), out);
			// The logical drive line must name RAID5 and carry the uid digits 0005A3C2 in its
			// second identifier.
			assertTrue(part(out, "show ld").matches("(?s).*\n 0 +1A2B\\w+ +0005A3C2\\w+ +RAID5 .* 3 +0 +Good .*"), out);
			assertTrue(part(out, "show lv").matches("(?s).*\n 0005A3C2\\w+ +PoolA +1 .*"), out);
			assertTrue(part(out, "deploy uid=999").contains("Return: 0x0005"), out);
			String bad = part(out, "deploy uid=x");
			assertTrue(bad.contains("Invalid parameter") && bad.contains("Return: 0x0005"), out);
		} finally {
			second.stop();
		}
	}

	@Test
	void execSendsAnEiInstructionAndChecksItsHexDigits() throws Exception {
		// Sixteen hex digits are accepted, three are refused, non-hex digits get their own
		// message, and four valid digits reach the controller, which refuses them.
		String out = session("exec 0001010000000000\nexec 000\nexec zz\nexec 0101\n");
		assertTrue(part(out, "exec 0001010000000000").contains("CLI: Successful"), out);
		assertTrue(part(out, "exec 000").contains("Return: 0x0005"), out);
		assertTrue(part(out, "exec zz").contains("The EI instruction bytes are not valid hex"), out);
		// two bytes are no EI instruction: the controller refuses it
		String shortIns = part(out, "exec 0101");
		assertTrue(shortIns.contains("CLI: Failed") && shortIns.contains("Return: 0x0001"), out);
	}

	@Test
	void handleTableOfTheSesDeviceAndAFileFetchedByUrl() throws Exception {
		Files.writeString(dir.resolve("src.txt"), "fetched");
		// A file URI of a local file, so the fetch needs no network.
		String url = dir.resolve("src.txt").toUri().toString();
		String out = session("utility getHandleInfo\nutility getfile " + url + " got.txt\n");
		String h = part(out, "utility getHandleInfo");
		assertTrue(h.contains("Handle:00000000 Chl:2 Level:0 Phy Count:4") && h.contains("Chl:2 Level:1 Phy Count:8"), h);
		assertTrue(part(out, "utility getfile " + url + " got.txt").contains("CLI: Successful"), out);
		assertTrue(Files.readString(dir.resolve("got.txt")).equals("fetched"));
	}

	@Test
	void remoteCommandListenerTakesCommandsOnTheLoopbackOnly() throws Exception {
		int port;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Cli cli = Cli.start(dir);
		cli.waitForText("RAIDCmd:> ", 30);
		// type returns the Cli, so the two commands are chained; the listener opens on the chosen
		// port.
		cli.type("connect 127.0.0.1").type("utility remotecmd x port=" + port);
		// the listening socket's local address as the kernel lists it (hex address:port)
		String hexPort = String.format(":%04X ", port), local = "";
		for (int i = 0; i < 300 && local.isEmpty(); i++, Thread.sleep(100))
			for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
				for (String line : Files.readAllLines(Path.of(table)))
					if (line.contains(hexPort) && line.contains(" 0A "))
						local = line.trim().split("\\s+")[1];
		// The bound address must be the loopback, written in the table's byte order as 0100007F.
		assertTrue(local.endsWith("0100007F" + hexPort.trim()), local);
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
			// A 30 second read timeout keeps a missing reply from hanging the test.
			s.setSoTimeout(30000);
			s.getOutputStream().write("show cli\n".getBytes());
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String reply = "";
			// Lines are read until one starts with "Return:" or the stream ends.
			for (String line = ""; line != null && !line.startsWith("Return:"); line = in.readLine())
				reply += line + "\n";
			assertTrue(reply.contains("Name: RaidCmd"), reply);
		}
		cli.type("exit");
		cli.waitFor(30);
	}

	@Test
	void passthroughReadsTheInquiryDataOfADisk() throws Exception {
		// A pass-through on disk 0 is started, read and ended; disk 9 is refused as a parameter.
		String out = session("passthrough 0 start 120000002400 36 read\npassthrough 0 get\npassthrough 0 end\n"
				+ "passthrough 9 start 120000002400 36 read\n");
		assertTrue(part(out, "passthrough 0 start 120000002400 36 read").contains("CLI: Successful"), out);
		String get = part(out, "passthrough 0 get");
		// The inquiry text comes back with a space between characters, so the checks match that
		// form.
		assertTrue(get.contains("R A I D S T U B") && get.contains("S A S . H D D"), out);
		assertTrue(part(out, "passthrough 0 end").contains("CLI: Successful"), out);
		assertTrue(part(out, "passthrough 9 start 120000002400 36 read").contains("Invalid parameter: 9"), out);
	}

	@Test
	void firmwareFileIsDownloadedAndRefused() throws Exception {
		byte[] fw = new byte[5000];
		for (int i = 0; i < fw.length; i++)
			fw[i] = (byte) (i * 7);
		Files.write(dir.resolve("fw.bin"), fw);
		// The first command sends the image with -y and the controller refuses it; the second
		// names a missing file; the third uses -q, which is refused as an invalid parameter.
		String out = session("update fw fw.bin -y\nupdate fw none.bin -y\nupdate fw fw.bin -q\n");
		// the controller checks the whole image and takes none it cannot use
		String refused = part(out, "update fw fw.bin -y");
		assertTrue(refused.contains("The file format is not valid") && refused.contains("Return: 0x0001"), out);
		String missing = part(out, "update fw none.bin -y");
		assertTrue(missing.contains("Download firmware not found: none.bin") && missing.contains("Return: 0x000b"), out);
		assertTrue(part(out, "update fw fw.bin -q").contains("Invalid parameter: -q"), out);
	}

	@Test
	void shutdownStopsTheLoadAndMuteSilencesTheAlarm() throws Exception {
		// The repeated commands carry a trailing space so each typed line differs from its earlier
		// twin and its output can be checked on its own. The event turns the buzzer on and mute
		// turns it off, and memory statistics are read before and after the shutdown.
		String out = session("utility sendEvent 1 3f 4 fault\nshow controller\nmute\nshow controller \n"
				+ "set iostat enable\nsleep 1\nshow shutdown-status\nshow stat mem \nshutdown controller -y\nshow shutdown-status \n"
				+ "sleep 1\nshow stat mem\nset iostat disable\n");
		assertTrue(part(out, "show controller").contains(" buzzerState: On\n"), out);
		assertTrue(part(out, "show controller ").contains(" buzzerState: Off\n"), out);
		// the status query shuts nothing down
		assertTrue(part(out, "show shutdown-status").contains("Status: No shutdown has been requested"), out);
		// With I/O statistics on and before the shutdown, the dirty count must read 7.
		assertTrue(part(out, "show stat mem ").matches("(?s).*\n Dirty +7 .*"), out);
		assertTrue(part(out, "show shutdown-status ").contains("Status: The shutdown is complete"), out);
		// shut down, the controller flushed its cache and carries no I/O
		assertTrue(part(out, "show stat mem").matches("(?s).*\n Dirty +0 .*"), out);
	}

	@Test
	void secureEraseRunsThroughItsStepsWithoutAPrompt() throws Exception {
		// -noconfirm runs every step with no prompt; an unknown option is refused.
		String out = session("sederase alldisks -noconfirm\nsederase alldisks -x\n");
		String erase = part(out, "sederase alldisks -noconfirm");
		assertTrue(erase.contains("Begin to Secure Erase all disks.") && erase.contains("All SED disk data has been destroyed.")
				&& erase.contains("CLI: Successful"), out);
		String bad = part(out, "sederase alldisks -x");
		assertTrue(bad.contains("Invalid parameter: -x") && bad.contains("Return: 0x0005"), out);
	}

	@Test
	void scanFindsTheStandInOnTheLoopback() throws Exception {
		String out = session("scan array ip=127.0.0.1\nscan show\nscan array ip=127.0.0.1 -z\n");
		String scan = part(out, "scan array ip=127.0.0.1");
		assertTrue(scan.matches("(?s).*127\\.0\\.0\\.1 +58632 .*GS 3016 +RAIDSTUB.*") && scan.contains("1 device(s) found"), out);
		assertTrue(part(out, "scan show").contains("RAIDSTUB"), out);
		assertTrue(part(out, "scan array ip=127.0.0.1 -z").contains("Return: 0x0004"), out);
	}

	@Test
	void resetEndsTheSessionAndShutdownIsAnswered() throws Exception {
		// Order matters: after "reset controller" the session is gone, so the final "show disk"
		// gets the not-connected return.
		String out = session("shutdown controller -y\nshutdown poweroff -y\nreset controller -y\nshow disk\n");
		assertTrue(part(out, "shutdown controller -y").contains("CLI: Successful"), out);
		// the stand-in has no power control: its agent reports no power schedule feature
		String off = part(out, "shutdown poweroff -y");
		assertTrue(off.contains("Not supported") && off.contains("Return: 0x000e"), out);
		assertTrue(part(out, "reset controller -y").contains("The controller is resetting; connect again when it is ready"), out);
		assertTrue(part(out, "show disk").contains("Return: 0x0009"), out);
	}
}
