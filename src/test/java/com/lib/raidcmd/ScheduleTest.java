package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The CLI's backup-schedule jobs, run as a user runs them: the RAID-agent stand-in (a GS system,
 * every feature licence not bought) and the NDMP/backup-schedule server wellano.Server (its own
 * process on 127.0.0.1:59684, fresh for each test, in a folder of its own) are running, the CLI
 * connects to the stand-in and reaches the server through its ScheduleMgr.
 */
class ScheduleTest extends StandInJobs {

	/** The volume (partition of a pool) the snapshot schedules are for; made once for the class. */
	static String volume;
	/** A second volume of the same pool (the target of a pair). */
	static String volume2;

	/**
	 * Each test gets a fresh server process in a folder of its own.
	 */
	Path serverDir;
	Cli server;

	@BeforeAll
	static void makeVolume() throws Exception {
		Path d = Files.createTempDirectory("schedule-volume");
		String out = Cli.runScript(d, "connect 127.0.0.1\ncreate ld r5 0,1,2 -y\ncreate lv 0 pool1\nshow lv\nexit\n");
		// In the listing the id and the name are separated by two spaces.
		Matcher lv = Pattern.compile("\\n ([0-9A-F]{16})  pool1 ").matcher(out);
		assertTrue(lv.find(), out);
		out = Cli.runScript(d, "connect 127.0.0.1\ncreate part " + lv.group(1) + " vol1 size=20480\n"
				+ "create part " + lv.group(1) + " vol2 size=20480\nshow part\nexit\n");
		Matcher part = Pattern.compile("\\n ([0-9A-F]{16})  vol1 ").matcher(out);
		assertTrue(part.find(), out);
		volume = part.group(1);
		Matcher part2 = Pattern.compile("\\n ([0-9A-F]{16})  vol2 ").matcher(out);
		assertTrue(part2.find(), out);
		volume2 = part2.group(1);
	}

	@BeforeEach
	void startServer() throws Exception {
		serverDir = Files.createTempDirectory(dir, "ndmp");
		// The log settings go into the server's folder. serverLog() reads ndmp.log from that same
		// folder.
		Files.copy(Paths.get("ndmp_log.properties"), serverDir.resolve("ndmp_log.properties"), StandardCopyOption.REPLACE_EXISTING);
		server = startServer(serverDir);
	}

	@AfterEach
	void stopServer() throws Exception {
		server.kill();
		// the port is free again once the process is gone
		Thread.sleep(300);
	}

	/**
	 * The port is polled every 200 ms for up to 20 s. An accepted connection means the server
	 * listens, and try-with-resources closes that probe at once. On timeout the process is killed
	 * so it does not hold the port.
	 */
	static Cli startServer(Path folder) throws Exception {
		Cli s = Cli.startMain(folder, "wellano.Server");
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try (Socket socket = new Socket("127.0.0.1", 59684)) {
				return s;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		s.kill();
		throw new IllegalStateException("server did not start");
	}

	/** The output of one command of a session: from its prompt line to the next prompt. */
	protected static String part(String out, String command) {
		// Only the first run of the command is found. The match needs the whole prompt line, so
		// "show lv" does not match "show lv ld".
		int i = out.indexOf(":> " + command + "\n");
		assertTrue(i >= 0, out);
		// Searching starts past ":> ", the command and its newline (length + 4), so the command's
		// own prompt is not found again.
		int next = out.indexOf(":> ", i + command.length() + 4);
		return next < 0 ? out.substring(i) : out.substring(i, next);
	}

	/** The id ("Z" + uid) the listing shows for the schedule name. */
	static String scheduleId(String out, String name) {
		Matcher m = Pattern.compile("\\n (Z[0-9A-F]+) +" + name + " ").matcher(out);
		assertTrue(m.find(), out);
		return m.group(1);
	}

	String serverLog() throws Exception {
		return new String(Files.readAllBytes(serverDir.resolve("ndmp.log")), StandardCharsets.UTF_8);
	}

	@Test
	void createAndShowHostSchedule() throws Exception {
		String out = session("create schedule host nightly si " + volume + " 20301231 1200 purge=count purge-number=0\n"
				+ "create schedule host nightly si " + volume + " 20301231 1200\n"
				+ "create schedule host other si 0005A3C1FFFFFFFF 20301231 1200\n"
				+ "create schedule host nightly si " + volume + " 20301231 1200\n"
				+ "show schedule host");
		String bad = part(out, "create schedule host nightly si " + volume + " 20301231 1200 purge=count purge-number=0");
		// The refusal names the bad value.
		assertTrue(bad.contains("Return: 0x0005") && bad.contains("purge-number=0"), out);
		assertTrue(part(out, "create schedule host nightly si " + volume + " 20301231 1200").contains("CLI: Successful"), out);
		String unknown = part(out, "create schedule host other si 0005A3C1FFFFFFFF 20301231 1200");
		assertTrue(unknown.contains("No such partition: 0005A3C1FFFFFFFF") && unknown.contains("Return: 0x000b"), out);
		// the second create of the same name is refused by the name check against the server's list
		int at = out.lastIndexOf(":> create schedule host nightly si " + volume + " 20301231 1200\n");
		String twice = out.substring(at, out.indexOf(":> ", at + 3));
		assertTrue(twice.contains("A schedule with this name already exists") && !twice.contains("Return: 0x0000"), out);
		String show = part(out, "show schedule host");
		assertTrue(show.matches("(?s).*\\n Z[0-9A-F]+ +nightly +si +--- +--- +12/31/2030 12:00 .*"), out);
		assertTrue(show.contains("1 schedule(s) found"), out);
	}

	@Test
	void setHostScheduleChangesNameAndStart() throws Exception {
		String id = scheduleId(session("create schedule host snapA si " + volume + " 20301231 1200\nshow schedule host"), "snapA");
		// as a user does: the listing (which loads the server's schedules) first, then the change
		String out = session("show schedule host\nset schedule host " + id + " name=snapB start-date=20310101\n"
				+ "show schedule host\nset schedule host Z1234 name=x");
		assertTrue(part(out, "set schedule host " + id + " name=snapB start-date=20310101").contains("CLI: Successful"), out);
		// The second listing, the one after the change.
		String shown = out.substring(out.lastIndexOf(":> show schedule host\n"));
		assertTrue(shown.matches("(?s).*\\n " + id + " +snapB +si +--- +--- +01/01/2031 12:00 .*"), out);
		String unknown = part(out, "set schedule host Z1234 name=x");
		// The id loses its "Z" in the message, just as the server's file is named without it.
		assertTrue(unknown.contains("Schedule 1234 was not found") && unknown.contains("Return: 0x000b"), out);
	}

	@Test
	void deleteHostSchedule() throws Exception {
		String id = scheduleId(session("create schedule host gone si " + volume + " 20301231 1200\nshow schedule host"), "gone");
		String out = session("show schedule host\ndelete schedule host " + id + "\nshow schedule host");
		assertTrue(part(out, "delete schedule host " + id).contains("CLI: Successful"), out);
		assertTrue(out.substring(out.lastIndexOf(":> show schedule host\n")).contains("0 schedule(s) found"), out);
		// The server keeps one file per schedule under schedules/, named by the id without "Z".
		assertFalse(Files.exists(serverDir.resolve("schedules").resolve(id.substring(1))), "the server's file is gone");
	}

	@Test
	void showSchedulePeriodListsTheControllersPeriods() throws Exception {
		String out = part(session("show schedule period"), "show schedule period");
		assertTrue(out.contains("[\"Execution Once\",\"30 Minutes\",\"1 Hour\",\"2 Hours\",\"4 Hours\",\"6 Hours\",\"12 Hours\","
				+ "\"1 Day\",\"2 Days\",\"3 Days\",\"1 Week\",\"2 Weeks\",\"4 Weeks\"]"), out);
	}

	@Test
	void resetNdmpReloadsTheServersSchedules() throws Exception {
		Calendar start = Calendar.getInstance();
		// Before second 45 the next minute is used, otherwise the one after. Example: at 10:15:44
		// it is 10:16, at 10:15:50 it is 10:17. This leaves at least 15 s for the create to reach
		// the server.
		start.add(Calendar.MINUTE, start.get(Calendar.SECOND) < 45 ? 1 : 2);
		String when = new SimpleDateFormat("yyyyMMdd HHmm").format(start.getTime());
		String out = session("create schedule host kept1 si " + volume + " " + when + "\nreset ndmp\nshow schedule host");
		// A clean reset prints no "Return:" line.
		assertFalse(part(out, "reset ndmp").contains("Return:"), out);
		assertTrue(part(out, "show schedule host").contains(" kept1 "), out);
		assertTrue(serverLog().contains("Recv:xdr.Data$IFT_SCHEDULE_RESET_REQUEST"), serverLog());
		// the reload leaves one queued task for the schedule, so it runs once at its time
		long end = System.currentTimeMillis() + 200000;
		while (!out.contains("License Expire") && System.currentTimeMillis() < end) {
			Thread.sleep(10000);
			out = session("show schedulelog");
		}
		// The extra wait gives a second, duplicated run the chance to show.
		Thread.sleep(5000);
		out = part(session("show schedulelog"), "show schedulelog");
		// Counts the kept1 runs in the log. It must be exactly one.
		assertEquals(1, out.split("Schedule Name:kept1 Device ID:5A3C1 License Expire").length - 1, out);
	}

	@Test
	void serverKeepsSchedulesAcrossItsRestart() throws Exception {
		String id = scheduleId(session("create schedule host kept2 si " + volume + " 20301231 1200\nshow schedule host"), "kept2");
		assertTrue(Files.isRegularFile(serverDir.resolve("schedules").resolve(id.substring(1))));
		// The same folder, so the restarted server reads the schedule file written before.
		stopServer();
		server = startServer(serverDir);
		assertTrue(part(session("show schedule host"), "show schedule host").contains(id + "  kept2 "));
	}

	@Test
	void serverAsksAConnectedCliForTheDevicePassword() throws Exception {
		session("create schedule host pwd si " + volume + " 20301231 1200");
		// a new CLI session: the server asks it for the passwords of its schedules' devices
		session("show schedule host\nsleep 3");
		String log = serverLog();
		// The latest request is the one sent to the second session. The password update must come
		// after it.
		int ask = log.lastIndexOf("Send:xdr.Data$IFT_NOTIFY_SCHEDULE_REQUEST");
		assertTrue(ask >= 0, log);
		assertTrue(log.indexOf("Recv:xdr.Data$IFT_SCHEDULE_UPDATE_PWD_REQUEST", ask) > ask, log);
	}

	@Test
	void dueScheduleRunsIntoTheLicenceRefusal() throws Exception {
		Calendar start = Calendar.getInstance();
		// the next minute, or the one after when this one is nearly over (the create must come first)
		start.add(Calendar.MINUTE, start.get(Calendar.SECOND) < 45 ? 1 : 2);
		String when = new SimpleDateFormat("yyyyMMdd HHmm").format(start.getTime());
		session("create schedule host due si " + volume + " " + when);
		String out = "";
		long end = System.currentTimeMillis() + 200000;
		// The schedule is listed with a Warning status once its run was refused.
		String listed = "(?s).*\\n Z[0-9A-F]+ +due +si +\\S+ \\S+ +Warning .*";
		// the CLI loads the server's schedule list in the background, so a listing may come too early
		while (!(out.contains("License Expire") && part(out, "show schedule host").matches(listed))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10000);
			out = session("show schedulelog\nshow schedule host");
		}
		// the server connected to the controller, read its licences and logged the refusal
		assertTrue(part(out, "show schedulelog").contains("Log: Schedule Name:due Device ID:5A3C1 License Expire"), out);
		assertTrue(part(out, "show schedule host").matches(listed), out);
	}

	@Test
	void replicaAndConfigListingsWithTheServerRunning() throws Exception {
		// A pair from vol1 to vol2, both on the same pool.
		String create = "create replica vol1copy part " + volume + " part " + volume2;
		String out = session(create + "\nshow replica\nshow config");
		// a pair needs the volume copy / mirror licence, which is not bought: no pair, so the
		// listings have no pair whose schedules they would ask the server for
		assertTrue(part(out, create).contains("CLI: License invalid") && part(out, create).contains("Return: 0x0020"), out);
		assertTrue(part(out, "show replica").contains("0 replication job(s) shown"), out);
		assertTrue(part(out, "show config").contains("Volume Pair:"), out);
	}
}
