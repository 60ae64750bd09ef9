package wellano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import peltarel.data.DataServer;

import xdr.Data;
import xdr.XdrException;

/**
 * Runs wellano.Server as its own process in a temporary working directory (port 59684 on
 * 127.0.0.1) and talks to it through peltarel.data.DataServer, the client the CLI's ScheduleMgr
 * uses.
 */
class NdmpServerTest {
	@TempDir
	Path dir;
	Process server;
	DataServer ds;

	@BeforeEach
	void start() throws Exception {
		server = startServer(dir);
	}

	@AfterEach
	void stop() throws Exception {
		// Closing is best effort: an already closed or broken connection must not keep the server
		// from being stopped.
		if (ds != null)
			try { ds.NDMP_CONNECT_CLOSE(); } catch (Exception e) { }
		stopServer(server);
	}

	static Process startServer(Path dir) throws Exception {
		// The log configuration is copied into dir, which is the server process's working
		// directory.
		Files.copy(Paths.get("ndmp_log.properties"), dir.resolve("ndmp_log.properties"),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Uses the java of the running JVM and the same class path, so the server runs the classes
		// under test; its output and errors both go to server.out.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "wellano.Server")
				.directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("server.out").toFile()).start();
		// Tries to connect every 200 ms for up to 20 seconds, and the first connection that
		// succeeds returns the process; on timeout the process is killed so it does not outlive
		// the test.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", 59684)) {
				return p;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		p.destroyForcibly();
		throw new IllegalStateException("server did not start");
	}

	static void stopServer(Process p) throws Exception {
		// destroy, then waitFor, so the process has ended before a restart in the same directory.
		p.destroy();
		p.waitFor();
		// the port is free again once the process is gone
		Thread.sleep(300);
	}

	DataServer login() throws Exception {
		DataServer d = new DataServer("127.0.0.1");
		d.connect(7);
		d.NDMP_CONNECT_CLIENT_AUTH(1, "root", "<PASSWORD>");
		return d;
	}

	/** a one-shot snapshot schedule for device 0x1234 as "create schedule host" builds it */
	static JSONObject schedule(String name, Calendar start) throws Exception {
		JSONObject obj = new JSONObject();
		// A random non-negative uid below Long.MAX_VALUE, so two schedules made in one test get
		// different uids with near certainty.
		obj.put("uid", (long) (Math.random() * Long.MAX_VALUE));
		obj.put("version", "1.0");
		obj.put("scheduleName", name);
		obj.put("scheduleType", "snapshot");
		obj.put("status", 1);
		obj.put("bu_type", ScheduleThread.TYPE_CREATEBAT);
		obj.put("startYear", start.get(Calendar.YEAR));
		// Calendar months count from 0, so 1 is added: January is 0 and is stored as 1.
		obj.put("startMonth", start.get(Calendar.MONTH) + 1);
		obj.put("startDate", start.get(Calendar.DAY_OF_MONTH));
		obj.put("startHour", start.get(Calendar.HOUR_OF_DAY));
		obj.put("startMinute", start.get(Calendar.MINUTE));
		obj.put("last_time", 0);
		obj.put("last_result", 0);
		obj.put("endYear", start.get(Calendar.YEAR));
		obj.put("endMonth", start.get(Calendar.MONTH) + 1);
		obj.put("endDate", start.get(Calendar.DAY_OF_MONTH));
		// The end is 23:59 of the start day.
		obj.put("endHour", 23);
		obj.put("endMinute", 59);
		obj.put("backUpTimeInterval", -1);
		obj.put("isDaily", true);
		obj.put("isRecurringWeekDay", false);
		obj.put("isRecurringFortnightDay", false);
		obj.put("isRecurringDaysOfMonth", false);
		obj.put("weekDays", new JSONObject());
		obj.put("fortnightDays", new JSONObject());
		obj.put("monthDays", new JSONObject());
		obj.put("isRepeat", false);
		obj.put("isTakeOnce", true);
		obj.put("pruneRuleUnit", 0);
		obj.put("pruneRuleAmount", 0);
		obj.put("pruneRuleType", "count");
		obj.put("vvIdList", new JSONArray());
		JSONArray devs = new JSONArray();
		devs.put(0x1234);
		obj.put("DeviceList", devs);
		obj.put("PoolList", new JSONArray());
		JSONArray auth = ntool.SchedulerLib.setScheduleAuthData(new JSONArray(), "127.0.0.1", "", 0x1234, 1, 2, "");
		obj.put("AuthData_pwd", auth.toString());
		return obj;
	}

	static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	List getAll(DataServer d) throws Exception {
		ArrayList list = new ArrayList();
		// Fills list with every schedule the server holds; callers cast its elements to
		// JSONObject.
		d.IFT_SCHEDULE_GETALL_JSON(0, list);
		return list;
	}

	@Test
	void createShowAndDeleteSchedule() throws Exception {
		ds = login();
		JSONObject sche = schedule("daily-snap", tomorrow());
		ds.IFT_SCHEDULE_ADD_JSON(sche.toString());

		List all = getAll(ds);
		// Exactly one, since each test starts a new server in an empty directory.
		assertEquals(1, all.size());
		JSONObject stored = (JSONObject) all.get(0);
		assertEquals(sche.getLong("uid"), stored.getLong("uid"));
		// The server computes next_time, and for a start tomorrow it must lie ahead of now.
		assertTrue(stored.getLong("next_time") > System.currentTimeMillis(), "next run time computed");
		// The schedule file is named by the uid in upper-case hex: uid 255 gives schedules/FF.
		File f = dir.resolve("schedules").resolve(Long.toHexString(sche.getLong("uid")).toUpperCase()).toFile();
		assertTrue(f.isFile());

		ArrayList del = new ArrayList();
		del.add(stored);
		// Deleting the stored copy removes it from the list and its file from disk.
		ds.IFT_SCHEDULE_DEL_JSON(del);
		assertEquals(0, getAll(ds).size());
		assertFalse(f.exists());
	}

	@Test
	void keepsSchedulesAcrossRestart() throws Exception {
		ds = login();
		JSONObject sche = schedule("kept", tomorrow());
		ds.IFT_SCHEDULE_ADD_JSON(sche.toString());
		ds.NDMP_CONNECT_CLOSE();

		// A restart in the same directory must load the schedule back from its file.
		stopServer(server);
		server = startServer(dir);

		ds = login();
		List all = getAll(ds);
		assertEquals(1, all.size());
		assertEquals("kept", ((JSONObject) all.get(0)).getString("scheduleName"));
	}

	@Test
	void asksConnectedClientForDevicePasswords() throws Exception {
		ds = login();
		ds.IFT_SCHEDULE_ADD_JSON(schedule("pwd", tomorrow()).toString());

		// a new connection is asked for the passwords of the schedules' devices
		DataServer second = new DataServer("127.0.0.1");
		// The observer adds notifications while the test loops over them; CopyOnWriteArrayList
		// lets the loop iterate a snapshot.
		final CopyOnWriteArrayList got = new CopyOnWriteArrayList();
		second.addObserver((Observer) (o, arg) -> got.add(arg));
		second.connect(7);
		second.NDMP_CONNECT_CLIENT_AUTH(1, "root", "<PASSWORD>");
		Data.IFT_NOTIFY_SCHEDULE_REQUEST ask = null;
		long end = System.currentTimeMillis() + 10000;
		// Polls the collected notifications every 100 ms for up to 10 seconds until a schedule
		// request arrives.
		while (ask == null && System.currentTimeMillis() < end) {
			for (Object o : got)
				if (o instanceof Data.IFT_NOTIFY_SCHEDULE_REQUEST)
					ask = (Data.IFT_NOTIFY_SCHEDULE_REQUEST) o;
			Thread.sleep(100);
		}
		assertNotNull(ask);
		JSONArray list = new JSONArray(ask.DeviceIDList);
		// The request names the device of the stored schedule, 0x1234, as the text 1234.
		assertEquals("1234", list.getJSONObject(0).getString("DevID"));

		JSONArray answer = new JSONArray().put(new JSONObject().put("DevID", "1234").put("DevPWD", "secret"));
		// The second client answers with a password for that device.
		second.IFT_SCHEDULE_UPDATE_PWD(answer.toString());
		second.NDMP_CONNECT_CLOSE();
	}

	@Test
	void repeatingScheduleOnNoWeekdayGetsNoRunTime() throws Exception {
		ds = login();
		JSONObject sche = schedule("no-day", tomorrow());
		// A repeating weekly schedule with all seven days set to false has no day to run on.
		sche.put("isTakeOnce", false);
		sche.put("isRepeat", true);
		sche.put("isDaily", false);
		sche.put("backUpTimeInterval", 60);
		sche.put("isRecurringWeekDay", true);
		JSONObject days = new JSONObject();
		for (int i = 0; i < 7; i++)
			days.put(String.valueOf(i), false);
		sche.put("weekDays", days);
		// If the add does not return within 30 seconds, the test fails instead of hanging.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ds.IFT_SCHEDULE_ADD_JSON(sche.toString()));
		// next_time stays 0 when there is no run time.
		assertEquals(0, ((JSONObject) getAll(ds).get(0)).getLong("next_time"));
	}

	@Test
	void refusesWrongPasswordAndUnauthorisedRequests() throws Exception {
		ds = new DataServer("127.0.0.1");
		ds.connect(7);
		// A wrong password, and a request sent without logging in, both fail with the same error
		// code.
		XdrException e = assertThrows(XdrException.class, () -> ds.NDMP_CONNECT_CLIENT_AUTH(1, "root", "wrong"));
		assertEquals(0x40000, e.error);
		XdrException e2 = assertThrows(XdrException.class, () -> ds.IFT_SCHEDULE_ADD_JSON(schedule("x", tomorrow()).toString()));
		assertEquals(0x40000, e2.error);
	}

	@Test
	void enablingADisabledScheduleQueuesIt() throws Exception {
		ds = login();
		JSONObject sche = schedule("later", tomorrow());
		// Added with status 0, the schedule gets no run time; the same JSON, with the same uid, is
		// then added again with status 1.
		sche.put("status", 0);
		ds.IFT_SCHEDULE_ADD_JSON(sche.toString());
		assertEquals(0, ((JSONObject) getAll(ds).get(0)).getLong("next_time"));

		sche.put("status", 1);
		ds.IFT_SCHEDULE_ADD_JSON(sche.toString());
		JSONObject stored = (JSONObject) getAll(ds).get(0);
		assertEquals(1, stored.getInt("status"));
		assertTrue(stored.getLong("next_time") > System.currentTimeMillis(), "next run time computed");
	}

	@Test
	void scanOfAMissingFolderLetsTheNextScanStart() throws Exception {
		ds = login();
		final CopyOnWriteArrayList got = new CopyOnWriteArrayList();
		ds.addObserver((Observer) (o, arg) -> got.add(arg));
		// A scan of a folder that does not exist must still end and send its task record
		// notification; the second start, on the temporary directory, must not throw.
		ds.IFT_FILE_START_SCANTASK(dir.resolve("missing").toString());
		long end = System.currentTimeMillis() + 10000;
		while (got.stream().noneMatch(Data.IFT_NOTIFY_TASK_RECORD_REQUEST.class::isInstance)
				&& System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(got.stream().anyMatch(Data.IFT_NOTIFY_TASK_RECORD_REQUEST.class::isInstance), "scan end notified");
		// the first scan has ended, so a new one is taken
		ds.IFT_FILE_START_SCANTASK(dir.toString());
	}

	@Test
	void resetReloadsSchedulesFromDisk() throws Exception {
		ds = login();
		ds.IFT_SCHEDULE_ADD_JSON(schedule("reset", tomorrow()).toString());
		// After the reset the schedule is still listed once.
		ds.IFT_SCHEDULE_RESET();
		assertEquals(1, getAll(ds).size());
	}

	@Test
	void tapeRequestsAreNotSupportedWithoutNativeLibrary() throws Exception {
		ds = login();
		// Opening a tape device fails with error code 0x10000.
		XdrException e = assertThrows(XdrException.class, () -> ds.NDMP_TAPE_OPEN("/dev/nst0", 0));
		assertEquals(0x10000, e.error);
	}

	@Test
	void dueSchedulesRunAcrossARestart() throws Exception {
		ds = login();
		Calendar start = Calendar.getInstance();
		// the next minute, or the one after when this one is nearly over (the restart must come first)
		start.add(Calendar.MINUTE, start.get(Calendar.SECOND) < 45 ? 1 : 2);
		ds.IFT_SCHEDULE_ADD_JSON(schedule("stored", start).toString());
		ds.NDMP_CONNECT_CLOSE();

		// the restarted server starts with the stored schedule; one more is made after the restart
		stopServer(server);
		server = startServer(dir);
		ds = login();
		// Both schedules share the start minute; only "stored" was made before the restart.
		ds.IFT_SCHEDULE_ADD_JSON(schedule("after", start).toString());

		// each run connects to the device named in the schedule and records the outcome as an event
		// (read here as raw records: the client's nEvent would make its log folder in the working dir)
		String events = "";
		long end = System.currentTimeMillis() + 150000;
		// Polls every 2 seconds for up to 150 seconds until both schedule names appear in the
		// event records.
		while (!(events.contains("Schedule Name:stored") && events.contains("Schedule Name:after"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(2000);
			// seq++ gives the request the current sequence number and then advances it, so seq - 1
			// is the number sendAndWait waits for: with seq at 5 the request goes out as 5, seq
			// becomes 6, and the wait is on 5.
			Data.IFT_GET_EVENT_REQUEST req = (Data.IFT_GET_EVENT_REQUEST) xdr.Xdr.initData("IFT_GET_EVENT_REQUEST", ds.seq++);
			req.st_index = 0;
			req.count = 100;
			ds.sendAndWait(req, ds.seq - 1);
			// The reply is read from recPack after sendAndWait returns; up to 100 records from
			// index 0 are requested, and events is replaced only when some came back.
			Data.IFT_GET_EVENT_REPLY reply = (Data.IFT_GET_EVENT_REPLY) ds.recPack;
			if (reply.return_count > 0)
				events = new String(reply.data, "UTF-8");
		}
		assertTrue(events.contains("Schedule Name:stored") && events.contains("Schedule Name:after"), "both results logged: " + events);
		assertTrue(events.contains("Fail") || events.contains("icense"), events);
	}
}
