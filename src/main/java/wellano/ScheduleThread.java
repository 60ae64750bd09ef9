/*
 * Keeps backup schedules in memory and on disk, computes each one's next run time from its rules,
 * and queues a ScheduleTask for it. Schedules come in two forms: serialized Schedule objects and
 * Base64-encoded JSON objects, one file per schedule under the "schedules" directory. The
 * constructor loads them through initSchedules. Later, the clock watcher's notifications reach
 * update, which reloads them through resetSchedules. The add and remove methods change memory and
 * disk together under the object lock, and a timer task every two hours raises an event for
 * schedules whose time has passed. A separate volume lock table uses its own monitor with wait and
 * notifyAll, so snapshot handles can hold volumes exclusively.
 */
package wellano;

import com.sun.jersey.core.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import ndmp.data.BackupTask;
import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.ScheduleTask;

import ntool.SchedulerLib;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleThread implements Observer {

	static Logger log = Logger.getLogger("ndmp_log");

	/**
	 * Used to raise events and send device password requests; only the Server constructor sets it,
	 * so it stays null with the no-argument constructor.
	 */
	public Server server;

	/**
	 * Relative to the working directory; each file is named by the schedule uid in uppercase hex,
	 * for example uid 26 is stored as "schedules/1A".
	 */
	public final static String DIR_SCHEDULES = "schedules";

	/**
	 * When this directory exists at load time it replaces DIR_SCHEDULES: the current directory is
	 * deleted and this one is renamed into its place.
	 */
	public final static String BACKUP_DIR_SCHEDULES = "_schedules";

	/**
	 * Created as a daemon timer, so it does not keep the JVM alive; initMontiorTask puts the
	 * overdue check on it.
	 */
	public Timer timer = new Timer(true);

	/**
	 * Runs on its own thread and is observed by this object, so its notifications arrive in
	 * update.
	 */
	private detectClockChange m_detectClockChange;

	/**
	 * Holds the serialized schedules; the add, remove and record methods find entries by comparing
	 * hashCode, not by calling contains.
	 */
	private HashSet schedules = new HashSet();

	/**
	 * JSON schedules keyed by their Long uid; the field is static, so every instance shares it.
	 */
	public static HashMap schedules_JSON = new HashMap();

	/**
	 * Maps a device id, as an uppercase hex string, to its password; "" marks a device whose
	 * password has not been filled in.
	 */
	public static HashMap schedules_DevicePWD = new HashMap();

	/**
	 * Queued tasks: a serialized schedule is keyed by its Schedule object, a JSON schedule by its
	 * Long uid.
	 */
	private HashMap sche2task = new HashMap();

	// volume lock key -> owning snapshot handle
	public HashMap lockID2Owner = new HashMap();

	/**
	 * All-or-nothing lock over several volumes: entries with id 0 are skipped; the first volume
	 * held by another handle makes it release the ones it took before that index, wait and
	 * try the whole set again.
	 */
	public void lockLockVol(int[] ldid, int[] ldtag,
			SnapshotHandle SnapshotHandle, String scheduleName) {
		// Lock
		SnapshotHandle h1 = null;

		// The map is both the lock table and the monitor, so waiters release it while waiting and
		// see every unlock.
		synchronized (lockID2Owner) {
			// Lock
			retry: while (true) {
			for (int i = 0; i < ldid.length; i++) {
				if (ldid[i] == 0) {
					continue;
				}
				// The tag goes in the upper 32 bits and the id in the lower 32, for example tag 1
				// and id 5 give key 0x100000005.
				long tagAld = (((long) ldtag[i]) << 32) | ldid[i];
				// A handle that already owns the key takes it again without waiting, so re-locking
				// the same set does not deadlock on itself.
				if ((h1 = (SnapshotHandle) lockID2Owner.get(new Long(tagAld))) == null
						|| h1 == SnapshotHandle) {
					log.debug("lockLockVolMuti-> scheduleName:" + scheduleName
							+ " LOCK lock:" + Long.toHexString(tagAld));
					lockID2Owner.put(new Long(tagAld), SnapshotHandle);
				} else // h1 != sync_vol
				{
					// Gives back the keys taken at lower indexes before waiting, so a waiting
					// caller never holds part of the set.
					for (int j = i - 1; j >= 0; j--) {
						long rtagAld = (((long) ldtag[j]) << 32) | ldid[j];

						lockID2Owner.remove(new Long(rtagAld));
					}
					log.debug("lockLockVolMuti-> scheduleName:" + scheduleName
							+ " INwait lock:" + Long.toHexString(tagAld));
					try {
						// Waits until some unlock calls notifyAll; after waking it tries the whole
						// set again.
						lockID2Owner.wait();
					} catch (Exception ex) {
						log.debug("", ex);
						// An interrupted wait returns with none of the set held, because the
						// earlier keys were already released.
						return;
					}
					log.debug("lockLockVolMuti-> scheduleName:" + scheduleName
							+ " OUTwait lock:" + Long.toHexString(tagAld));
					continue retry;
				}
			}
			// Reached only after every nonzero entry is owned by this handle.
			return;
			}
		}
	}

	/**
	 * Removes each nonzero key that this handle owns; keys owned by another handle are only
	 * logged.
	 */
	public void unLockLockVol(int[] ldid, int[] ldtag,
			SnapshotHandle SnapshotHandle, String scheduleName) {
		// is lock or not?  If is lock, check it is owner.  unlock or error

		SnapshotHandle h1 = null;

		synchronized (lockID2Owner) {
			// unLock
			for (int i = 0; i < ldid.length; i++) {
				if (ldid[i] == 0) {
					continue;
				}
				long tagAld = (((long) ldtag[i]) << 32) | ldid[i];
				if ((h1 = (SnapshotHandle) lockID2Owner.get(new Long(tagAld))) == SnapshotHandle) {
					log.debug("unLockLockVolMulti-> handle:"
							+ SnapshotHandle.toString() + " Unlock lock:"
							+ Long.toHexString(tagAld));
					lockID2Owner.remove(new Long(tagAld));
				} else // h1 != sync_vol
				{
					log.debug("unLockLockVolMulti-> handle:"
							+ SnapshotHandle.toString() + " no have lock:"
							+ Long.toHexString(tagAld));
				}
			}
			// Wakes every waiter, even when nothing was removed; each waiter then retries its
			// whole set.
			lockID2Owner.notifyAll();
		}
	}

	/**
	 * Single-volume form: waits until the key is free or already owned by this handle, then
	 * records the handle as owner.
	 */
	public void lockLockVol(int ldid, int ldtag,
			SnapshotHandle SnapshotHandle, String scheduleName) {
		// Lock
		SnapshotHandle h1 = null;

		// After each wake-up the monitor is taken again and the key is checked again.
		while (true) {
			synchronized (lockID2Owner) {
				// Lock
				long tagAld = (((long) ldtag) << 32) | ldid;
				if ((h1 = (SnapshotHandle) lockID2Owner.get(new Long(tagAld))) == null
						|| h1 == SnapshotHandle) {
					log.debug("lockLockVol-> scheduleName:" + scheduleName
							+ " LOCK lock:" + Long.toHexString(tagAld));
					lockID2Owner.put(new Long(tagAld), SnapshotHandle);
					return;
				} else // h1 != sync_vol
				{
					log.debug("lockLockVol-> scheduleName:" + scheduleName
							+ " INwait lock:" + Long.toHexString(tagAld));
					try {
						lockID2Owner.wait();
					} catch (Exception ex) {
						log.debug("", ex);
						return;
					}
					log.debug("lockLockVol-> scheduleName:" + scheduleName
							+ " OUTwait lock:" + Long.toHexString(tagAld));
				}
			}
		}
	}

	/**
	 * Single-volume unlock: removes the key only if this handle owns it, then wakes all waiters.
	 */
	public void unLockLockVol(int ldid, int ldtag,
			SnapshotHandle SnapshotHandle, String scheduleName) {
		// is lock or not?  If is lock, check it is owner.  unlock or error

		SnapshotHandle h1 = null;

		synchronized (lockID2Owner) {
			// unLock
			long tagAld = (((long) ldtag) << 32) | ldid;
			if ((h1 = (SnapshotHandle) lockID2Owner.get(new Long(tagAld))) == SnapshotHandle) {
				log.debug("unLockLockVol-> scheduleName:" + scheduleName
						+ " Unlock lock:" + Long.toHexString(tagAld));
				lockID2Owner.remove(new Long(tagAld));
			} else // h1 != sync_vol
			{
				log.debug("unLockLockVol-> scheduleName:" + scheduleName
						+ " no have lock:" + Long.toHexString(tagAld));
			}
			lockID2Owner.notifyAll();
		}
	}

	/**
	 * Schedules are loaded before the watcher thread starts, and the observer is registered before
	 * start, so no notification is lost.
	 */
	public ScheduleThread(Server server) {
		this.server = server;
		initSchedules();
		m_detectClockChange = new detectClockChange();
		Thread temp = new Thread(m_detectClockChange);
		m_detectClockChange.addObserver(this);
		temp.start();
	}

	/**
	 * Same start-up as the other constructor, but leaves server null.
	 */
	public ScheduleThread() {
		initSchedules();
		m_detectClockChange = new detectClockChange();
		Thread temp = new Thread(m_detectClockChange);
		m_detectClockChange.addObserver(this);
		temp.start();
	}

	/**
	 * Returns the map's live values view, so later changes to sche2task show through it.
	 */
	public Collection getAllTask() {
		return sche2task.values();
	}

	/**
	 * Checks the schedule tasks every 2 hours. If a schedule's next run time
	 * is overdue, its next time is recalculated; if it is still overdue, an
	 * abort event is issued.
	 */
	public void initMontiorTask() {
		// 1000 × 60 × 60 × 2 = 7,200,000 ms, which is two hours; the first run is immediate
		// because the start date is now.
		final long period = 1000 * 60 * 60*2;
		this.timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Copies the tasks so schedules added or removed during the scan do not break the
				// iteration; this runs on the timer thread without the object lock.
				ArrayList sches = new ArrayList(sche2task.values());
				long curTime = System.currentTimeMillis();
				for (Iterator i = sches.iterator(); i.hasNext();) {
					ScheduleTask task = (ScheduleTask) i.next();
					// JSON schedules are kept under their uid; their task holds the JSON object.
					JSONObject obj = task.scheJSONObj;
					if (obj != null) {
						long oldtime = obj.optLong("next_time");
						// The 30000 ms grace keeps a time up to 30 seconds past from counting as
						// overdue.
						if (oldtime != 0 && oldtime + 30000 < curTime) {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(oldtime);
							// With need_run false the time is recomputed from the old time, but no
							// task is queued and no status is set.
							run_schedule_time(obj, cal, false);
							if (obj.optLong("next_time") < curTime) {
								try {
									// Event code 7 carries the schedule name and, as its argument,
									// the uid in uppercase hex.
									long idx = server.evtMgr.issueEvent(7, "Schedule Name:" + obj.getString("scheduleName")
											+ " Task Abort for Overtime", Long.toHexString(obj.getLong("uid")).toUpperCase());
									server.issueNewEvent(idx);
								} catch (Exception e) {
									log.debug("", e);
								}
							}
						}
						continue;
					}
					// Each task without a JSON object is treated as a serialized schedule.
					Schedule sch = task.sche;
					if (sch.next_time != 0) {
						// overtime
						if (sch.next_time + 30000 < curTime) {
							long oldtime = sch.next_time;
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(oldtime);
							// With need_run false only next_time is recomputed; the status stays
							// unchanged and no task is queued.
							do_schedule_time(sch, cal, false);

							// Still overtime
							if (sch.next_time < curTime) {
								log.debug("smp async delay for overtime2");
								try {
									// Record scheduler abort event.
									long idx = server.evtMgr
											.issueEvent(
													7,
													"Schedule Name:"
															+ ((Rule) sch.rules.get(0)).name
															+ " Task Abort for Overtime",
													Long.toHexString(
															sch.uid)
															.toUpperCase());
									server.issueNewEvent(idx);
								} catch (Exception e) {
									log.debug("", e);
								}
							}
						}
					}
				}
			}
		}, new Date(), period);
	}

	/**
	 * Deletes depth first and stops at the first child that fails, leaving the rest in place; it
	 * returns true only if dir itself is gone.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * The bu_type values. Grouped schedules whose type ends in 'S' are skipped by do_schedule_time
	 * and selected by getMultiMirrorSchedules.
	 */
	public static String TYPE_DUMP = "dump";

	public static String TYPE_ZIP = "zip";

	public static String TYPE_CREATEBAT = "CREATEBAT";

	public static String TYPE_CREATECLOUDBAT = "CREATECLOUDBAT";

	public static String TYPE_DELBAT = "DELBAT";

	public static String TYPE_STARTSYNC = "STARTSYNC";

	public static String TYPE_STARTSPLIT = "STARTSPLIT";

	public static String TYPE_THENSYNC = "THENSYNC";

	public static String TYPE_THENSPLIT = "THENSPLIT";
	
	public static String TYPE_VOLCOPY = "VOLUMECOPY";

	public static String TYPE_STARTSYNCA = "STARTASYNC";

	public static String TYPE_STARTSYNCASNAP = "STARTASYNCSNAP";

	public static String TYPE_SASMIGRATE = "SASMIGRATE";

	public static String TYPE_SASTIERMIGRATE = "SASTIERMIGRATE";

	public static String TYPE_BATTIERMIGRATE = "BATTIERMIGRATE";

	public static String TYPE_MEDIASCAN = "MEDIASCAN";

	// multi dependent sync
	public static String TYPE_CREATEBATS = "CREATEBATS";

	public static String TYPE_STARTSYNCS = "STARTSYNCS";

	public static String TYPE_STARTSPLITS = "STARTSPLITS";
	
	public static String TYPE_VOLCOPYS = "VOLUMECOPYS";

	public static String TYPE_STARTSYNCAS = "STARTASYNCS";

	public static String TYPE_STARTSYNCASNAPS = "STARTASYNCSNAPS";

	// rule type of a filter rule
	public static final int TYPE_FILTER = 5;
	
	//RequestDevicePWD
	public void RequestDeviecePWD() {
		//request device id list
		JSONArray DeviceIDList=new JSONArray();
		for (Object key:schedules_DevicePWD.keySet())
		{
			JSONObject tempObj=new JSONObject();
			try {
				tempObj.put("DevID", key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DeviceIDList.put(tempObj);
		}
		server.issueSchduleUpdate(DeviceIDList.toString());
	}
	
	/**
	 * For each regular file it first tries Java deserialization; any failure there falls back to
	 * reading the file as a JSON schedule. Here only JSON schedules get a time and a queued task.
	 */
	public synchronized void initSchedules() {
		ObjectInputStream in = null;
		Calendar cal = Calendar.getInstance();
		//Get Need To Set Init JSONSchedule DeviceList
		ArrayList DeviceList = new ArrayList();
		// restore .backup schedules 
		File backup;
		// A leftover backup directory takes precedence over the current one.
		if ((backup = new File(ScheduleThread.BACKUP_DIR_SCHEDULES))
				.exists()) {
			File f;
			// have old schedule .backup
			if ((f = new File(ScheduleThread.DIR_SCHEDULES)).exists()) {
				if (!deleteDir(f)) {
					log.debug("delete schedules folder failed");
				}
			}
			backup.renameTo(new File(ScheduleThread.DIR_SCHEDULES));
			f = backup;
		}

		File f;
		if (!(f = new File(ScheduleThread.DIR_SCHEDULES))
				.exists()) {
			f.mkdirs();
		}
		File[] sches = f.listFiles();
		Schedule sche = null;
		FileInputStream FIS= null;
		BufferedInputStream BIS = null;
		for (int i = 0; i < sches.length; i++) {
			if (sches[i].isFile()) {
				try {
					try {
						FIS = new FileInputStream(
								sches[i]);
						BIS = new BufferedInputStream(FIS);
						in = new ObjectInputStream(
								BIS);
						sche = SchedulerLib.getCorrectSerializedSchedule(in.readObject());
						log.debug("sche = " + sche.toString());
						in.close();
						schedules.add(sche);
					} 
					catch (Exception e) {
						// Closes the failed object streams before reopening the same file as text;
						// errors while closing are printed and ignored.
						try {
							FIS.close();
							BIS.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
								sches[i])));
						// If the text does not parse as JSON or lacks a uid, the outer catch logs
						// the file and skips it.
						String plainText = decodeSchedule(br);
						JSONObject scheobj = new JSONObject(plainText);
						br.close();
						schedules_JSON.put(scheobj.getLong("uid"), scheobj);

						// need_run true queues a task and sets status 1 when a time is found.
						run_schedule_time(scheobj, cal, true);
						for(int j=0; j<scheobj.getJSONArray("DeviceList").length();j++){
							// Device ids are stored as uppercase hex, for example 255 becomes
							// "FF".
							String deviceUid = Integer
									.toHexString(
											scheobj.getJSONArray("DeviceList").getInt(j))
									.toUpperCase();
							if (!DeviceList.contains(deviceUid))
								DeviceList.add(deviceUid);
						}
					}
				} catch (Exception e) {
					log.debug("error read file:" + sches[i]);
					log.debug("", e);
				}
			}
		}
		// At start-up every collected device gets "", even one already in the map; resetSchedules
		// only adds devices that are missing.
		for(int k=0; k<DeviceList.size(); k++)
			schedules_DevicePWD.put(DeviceList.get(k),"");
		log.debug("load schedules:" + schedules_JSON.size());
	}

	// parse old/new schedule json file
	public static String decodeSchedule(BufferedReader br){
		String plainText = "";
		String thisLine = "";
		boolean flag = false;
		byte[] decodeStr = null;
		try {
			while ((thisLine = br.readLine()) != null) {
				// performs the decode on the given string
				if(thisLine.contains("uid")){		//old schedule
					plainText = new String(thisLine);
					break;
				}
				else{
					java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();				// new  schedule
					byte[] decodeBuffer = decoder.decode(thisLine);
					String str = new String(decodeBuffer);
					// Until a decoded line has shown "uid", lines are decoded with the Jersey
					// decoder; after that, the MIME result is used.
					if(!str.contains("uid") && !flag){
						decodeStr = Base64.decode(thisLine);
						plainText += new String(decodeStr);
					}
					else{
						plainText += str;
						flag = true;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return plainText;
	}
	
	/**
	 * Reloads the schedules after the system time has changed.
	 * Clears schedules and schedules_JSON first, but keeps the
	 * schedules_DevicePWD cache and then requests the passwords of all
	 * cached devices.
	 */
	public synchronized void resetSchedules() {
		
		ArrayList DeviceList = new ArrayList();//save Device ID List which need to request password
		
		log.debug("reset schedules: server pc time is changed");
		
		// Both sets are emptied before reloading, so schedules whose files are gone disappear;
		// the queued tasks are cancelled, so the reload leaves one queued task per schedule.
		for (Iterator i = sche2task.values().iterator(); i.hasNext();)
			((ScheduleTask) i.next()).cancel();
		sche2task.clear();
		schedules.clear();
		schedules_JSON.clear();
		
		ObjectInputStream in = null;
		Calendar cal = Calendar.getInstance();
		// restore .backup schedules
		File backup;
		if ((backup = new File(ScheduleThread.BACKUP_DIR_SCHEDULES))
				.exists()) {
			File f;
			// have old schedule .backup
			if ((f = new File(ScheduleThread.DIR_SCHEDULES)).exists()) {
				if (!deleteDir(f)) {
					log.debug("delete schedules folder failed");
				}
			}
			backup.renameTo(new File(ScheduleThread.DIR_SCHEDULES));
			f = backup;
		}

		File f;
		if (!(f = new File(ScheduleThread.DIR_SCHEDULES))
				.exists()) {
			f.mkdirs();
		}
		File[] sches = f.listFiles();
		Schedule sche = null;
		FileInputStream FIS= null;
		BufferedInputStream BIS = null;
		for (int i = 0; i < sches.length; i++) {
			if (sches[i].isFile()) {
				try {
					try {
						FIS = new FileInputStream(
								sches[i]);
						BIS = new BufferedInputStream(FIS);
						in = new ObjectInputStream(
								BIS);
						sche = SchedulerLib.getCorrectSerializedSchedule(in.readObject());
						log.debug("sche = " + sche.toString());
						in.close();
						schedules.add(sche);
						// Unlike initSchedules, a serialized schedule gets a time and a queued
						// task here.
						do_schedule_time(sche, cal, true);
					}
					catch (Exception e) {
						try {
							FIS.close();
							BIS.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
								sches[i])));
						String plainText = decodeSchedule(br);
						JSONObject scheobj = new JSONObject(plainText);
						br.close();
						schedules_JSON.put(scheobj.getLong("uid"), scheobj);

						run_schedule_time(scheobj, cal, true);
						//get DEVICE ID NOT EXIST IN Hashmap Need To Request It Password
						for(int j=0; j<scheobj.getJSONArray("DeviceList").length();j++){
							String deviceUid = Integer.toHexString(scheobj.getJSONArray("DeviceList").getInt(j)).toUpperCase();
							if (!DeviceList.contains(deviceUid))
								DeviceList.add(deviceUid);
						}
					}
				} catch (Exception e) {
					log.debug("error read file:" + sches[i]);
					log.debug("", e);
				}
			}
		}
		//Add DeviceID fomr EXISTING JSON AND ADD TO THE  SchduleDevicePWD but value = ""
		for(int k=0; k<DeviceList.size(); k++)
			if(!schedules_DevicePWD.containsKey(DeviceList.get(k)))
				schedules_DevicePWD.put(DeviceList.get(k),"");
		
		//request device password
		RequestDeviecePWD();
		
		log.debug("load schedules:" + schedules_JSON.size());
	}

	// reset time zone at usr changed
	public synchronized void resetTimeZone(String timezone) {
		// display the current time zone
		Calendar cal = Calendar.getInstance();
		TimeZone zone = cal.getTimeZone();
		log.debug(" NDMP TimeZome before change : " + zone);

		// change time zone to GMT + $timezone
		TimeZone newZone = TimeZone.getTimeZone("GMT" + timezone);
		TimeZone.setDefault(newZone);

		// new date
		Calendar cal2 = Calendar.getInstance();
		TimeZone zone2 = cal2.getTimeZone();
		log.debug(" NDMP TimeZome after change : " + zone2);
	}

	public synchronized boolean containSchedule(Schedule sche) {
		// The result depends on Schedule's equals and hashCode.
		return schedules.contains(sche);
	}

	/**
	 * Scans the keys and compares the unboxed uid; a missing or non-numeric "uid" gives false.
	 */
	public synchronized boolean containSchedule(JSONObject sche) {
		boolean result = false;
		long schUid = 0;
		try {
			schUid = sche.getLong("uid");
			Iterator keys = schedules_JSON.keySet().iterator();

			while (keys.hasNext()) {
				long key = (Long) keys.next();
				if (key == schUid) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Overwrites the schedule's file with its Java serialization; failures are only logged.
	 */
	public synchronized void saveSchedule(Schedule sche) {
		ObjectOutputStream out = null;
		File f = new File(ScheduleThread.DIR_SCHEDULES + "/"
				+ Long.toHexString(sche.uid).toUpperCase());
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(f)));
			out.writeObject(sche);
			out.close();
			out = null;
		} catch (Exception e) {
			log.debug("", e);
		} finally {
			try {
				// After a normal close, out is null, so this call throws and the exception is
				// swallowed; after a failure it closes the stream.
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A stored schedule with the same hashCode takes the new rules and status, and for media scans
	 * the new target auth. It is rescheduled only if it was active (status 1) with a queued task.
	 * It is saved either way.
	 */
	public synchronized void addSchedule(Schedule sche) {
		Schedule sche_old = null;
		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche1 = SchedulerLib.getCorrectSerializedSchedule(i.next());
			if (sche1.hashCode() == sche.hashCode()) {
				sche_old = sche1;
				break;
			}
		}
		if (sche_old != null) {
			sche_old.rules = sche.rules;

			boolean wasActive = sche_old.status == 1;
			sche_old.status = sche.status;

			// The rule list now belongs to the stored schedule, and the caller's object no longer
			// refers to it.
			sche.rules = null;
			// mediascan also takes over the new auth data
			if (sche_old.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_MEDIASCAN)
					&& sche.bu_type
							.equalsIgnoreCase(ScheduleThread.TYPE_MEDIASCAN)) {
				log.debug("mediascan param update!");
				sche_old.targetAuth = sche.targetAuth;
			}
			ScheduleTask task = (ScheduleTask) sche2task
					.get(sche_old);
			if (task != null && wasActive) {
				task.cancel();
				sche2task.remove(task.sche);

				do_schedule_time(sche_old, Calendar.getInstance(), true);
				// Copies the computed status and next_time back, so the caller's object shows what
				// was stored.
				sche.status = sche_old.status;
				sche.next_time = sche_old.next_time;
			}
			saveSchedule(sche_old);
		} else {
			// Added to the set first, because do_schedule_time with need_run true gives up on a
			// schedule that is not in it by identity.
			schedules.add(sche);
			do_schedule_time(sche, Calendar.getInstance(), true);

			saveSchedule(sche);

		}
	}

	// JSON
	public synchronized static void saveSchedule(byte[] JSONData, Long scheUid) {
		// save to Schedule file
		BufferedOutputStream out1 = null;
		File f = new File(ScheduleThread.DIR_SCHEDULES + "/"
				+ Long.toHexString(scheUid).toUpperCase());
		try {
			out1 = new BufferedOutputStream(new FileOutputStream(f));
			java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
			String cipherText = encoder.encodeToString(JSONData);
			out1.write(cipherText.getBytes());
			out1.close();
			out1 = null;
		} catch (Exception e) {
			log.debug("", e);
		} finally {
			try {
				out1.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * An existing uid is merged, stored and rescheduled; an active task is cancelled first.
	 */
	public synchronized void addSchedule(byte[] JSONData) {
		// Convert byte array to String
		String JSONString = new String(JSONData);
		JSONObject schObj_match = null, schObj_Curr;
		try {
			schObj_Curr = new JSONObject(JSONString);
			// check it is update or add new
			for (Iterator keys = schedules_JSON.keySet().iterator(); keys
					.hasNext();) {
				Long key = (Long) keys.next();
				JSONObject schObj = (JSONObject) schedules_JSON.get(key);
				if (schObj.getLong("uid") == schObj_Curr.getLong("uid")) {
					schObj_match = schObj;
					break;
				}
			}
			if (schObj_match != null) {// update SchObj& rebuild setRule
				// The incoming and stored JSON are merged by SchedulerLib, and the result replaces
				// the stored object.
				schObj_match = SchedulerLib.updateScheduleJSONObj(
						schObj_Curr.toString(), schObj_match.toString());
				// The incoming status overrides whatever status came out of the merge.
				schObj_match.put("status", schObj_Curr.getInt("status"));
				ScheduleTask task = (ScheduleTask) sche2task
						.get(schObj_match.getLong("uid"));
				// Only a task in status 1 is cancelled and removed; a task in any other status
				// stays in the map.
				if (task != null && task.scheJSONObj.getInt("status") == 1) {
					task.cancel();
					sche2task.remove(task.scheJSONObj.getLong("uid"));
				}
				schedules_JSON.put(schObj_match.getLong("uid"), schObj_match);
				// a running task (status 2) queues the next run itself when it ends
				if (task == null || task.scheJSONObj.getInt("status") != 2)
					run_schedule_time(schObj_match, Calendar.getInstance(),
							true);
				// The merged object is also saved to disk.
				ScheduleThread.saveSchedule(schObj_match.toString().getBytes(),
						schObj_match.getLong("uid"));
			} else {
				// A new schedule is saved from the bytes as received, not from the re-serialized
				// object.
				schedules_JSON.put(schObj_Curr.getLong("uid"), schObj_Curr);
				run_schedule_time(schObj_Curr, Calendar.getInstance(), true);
				ScheduleThread.saveSchedule(JSONData,
						schObj_Curr.getLong("uid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first schedule whose hashCode matches, cancels its queued task if that task's
	 * status is 1, and deletes its file.
	 */
	public synchronized void removeSchedule(Schedule sche) {
		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche1 = SchedulerLib.getCorrectSerializedSchedule(i.next());
			if (sche1.hashCode() == sche.hashCode()) {
				schedules.remove(sche1);

				ScheduleTask task = (ScheduleTask) sche2task
						.get(sche1);
				if (task != null && task.sche.status == 1) {
					task.cancel();
					sche2task.remove(task.sche);
				}
				File f = new File(ScheduleThread.DIR_SCHEDULES + "/"
						+ Long.toHexString(sche1.uid).toUpperCase());
				f.delete();
				break;
			}
		}
	}

	/**
	 * Removes the map entry, cancels the queued task if its status is 1, and deletes the file. The
	 * break right after the removal keeps the key iterator from being used again. Errors, such as
	 * a missing uid, are swallowed.
	 */
	public synchronized void removeSchedule(JSONObject sche) {
		try {
			for (Iterator keys = schedules_JSON.keySet().iterator(); keys
					.hasNext();) {
				long key = (Long) keys.next();
				if (key == sche.getLong("uid")) {
					schedules_JSON.remove(sche.getLong("uid"));
					ScheduleTask task = (ScheduleTask) sche2task
							.get(sche.getLong("uid"));
					if (task != null && task.scheJSONObj.getInt("status") == 1) {
						task.cancel();
						sche2task.remove(task.scheJSONObj.getLong("uid"));
					}
					File f = new File(ScheduleThread.DIR_SCHEDULES
							+ "/"
							+ Long.toHexString(sche.getLong("uid"))
									.toUpperCase());
					f.delete();
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends the task's name to the matching schedule's task list and rewrites its file.
	 */
	public synchronized void addScheduleTaskRecord(Schedule sche, BackupTask task) {
		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche_target = SchedulerLib
					.getCorrectSerializedSchedule(i.next());
			if (sche_target.hashCode() == sche.hashCode()) {
				sche_target.tasks.add(task.name);
				saveSchedule(sche_target);
				break;
			}
		}
	}

	/**
	 * Returns a new list that holds the stored JSONObjects themselves, so changing them changes
	 * the stored schedules.
	 */
	public synchronized ArrayList getSchedules() {
		ArrayList rc = new ArrayList();
		for (Iterator keys = schedules_JSON.keySet().iterator(); keys.hasNext();) {
			Long key = (Long) keys.next();
			JSONObject schObj = (JSONObject) schedules_JSON.get(key);
			rc.add(schObj);
		}
		return rc;
	}

	public synchronized ArrayList getOldSchedules() {
		ArrayList rc = new ArrayList();
		rc.addAll(this.schedules);
		return rc;
	}

	/**
	 * Returns the first serialized schedule with this uid, or null if there is none.
	 */
	public synchronized Schedule getScheduleByUid(long uid) {
		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche = SchedulerLib.getCorrectSerializedSchedule(i.next());
			if (sche.uid == uid)
				return sche;
		}
		return null;
	}

	/**
	 * Counts, over CREATEBAT JSON schedules, the entries in the AuthData_pwd array (stored as a
	 * JSON string) whose BASUid equals basID; one schedule can count more than once. A parse error
	 * in one schedule is printed and skipped; any other error ends the count and returns what was
	 * counted so far.
	 */
	public synchronized int getScheduleCountByBASID(long basID) {
		int rc = 0;
		try {
			JSONObject AuthDataObj;
			for (Iterator keys = schedules_JSON.keySet().iterator(); keys
					.hasNext();) {
				Long key = (Long) keys.next();
				JSONObject SchObj = (JSONObject) schedules_JSON.get(key);
				if (SchObj.getString("bu_type").equals(TYPE_CREATEBAT)) {
					try {
						JSONArray AuthDataList = new JSONArray(
								SchObj.getString("AuthData_pwd"));
						for (int j = 0; j < AuthDataList.length(); j++) {
							AuthDataObj = AuthDataList.getJSONObject(j);
							if (AuthDataObj.getLong("BASUid") == basID)
								rc++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {

		}
		return rc;
	}

	/**
	 * A group of -1 marks an ungrouped schedule, which never matches.
	 */
	public synchronized ArrayList getPruneSchedules(long group) {
		ArrayList rc = new ArrayList();

		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche = SchedulerLib.getCorrectSerializedSchedule(i.next());
			if (sche.group != -1 && (sche.group == group)
					&& sche.bu_type.equals(TYPE_DELBAT)) {
				rc.add(sche);
			}
		}
		return rc;
	}

	public synchronized ArrayList getMultiCreateSchedules(long group) {
		ArrayList rc = new ArrayList();

		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche = SchedulerLib.getCorrectSerializedSchedule(i.next());
			if (sche.group != -1 && (sche.group == group)
					&& sche.bu_type.equals(TYPE_CREATEBATS)) {
				rc.add(sche);
			}

		}
		return rc;
	}

	/**
	 * Matches grouped types that contain mirrorType and end in 'S': for "SYNC" that is STARTSYNCS,
	 * STARTASYNCS and STARTASYNCSNAPS.
	 */
	public synchronized ArrayList getMultiMirrorSchedules(long group,
			String mirrorType) {
		ArrayList rc = new ArrayList();

		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche = SchedulerLib
					.getCorrectSerializedSchedule(i.next());
			if (sche.group != -1
					&& (sche.group == group)
					&& sche.bu_type.indexOf(mirrorType) >= 0
					&& sche.bu_type.charAt(sche.bu_type.length() - 1) == 'S') {
				rc.add(sche);
			}
		}
		return rc;
	}

	/**
	 * Matches grouped THENSYNC and THENSPLIT schedules, the two types that contain "THEN".
	 */
	public synchronized ArrayList getMirrorThenSchedules(long group) {
		ArrayList rc = new ArrayList();

		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule sche = SchedulerLib
					.getCorrectSerializedSchedule(i.next());
			if (sche.group != -1 && (sche.group == group)
					&& sche.bu_type.indexOf("THEN") >= 0) {
				rc.add(sche);
			}
		}
		return rc;
	}

	/*
	 * Computes the next run time of a schedule from its rules; filter rules
	 * (type 5) exclude candidate times.
	 */
	public synchronized void do_schedule_time(Schedule sche, Calendar cur_cal,
			boolean need_run) {

		long time_do = 0, time_tmp = 0;

		// Grouped DELBAT, THEN and 'S'-ending types return here without getting a time, leaving
		// next_time as it was.
		if (sche.group != -1
				&& (sche.bu_type.equalsIgnoreCase(TYPE_DELBAT)
						|| sche.bu_type.equalsIgnoreCase(TYPE_THENSYNC)
						|| sche.bu_type.equalsIgnoreCase(TYPE_THENSPLIT) || sche.bu_type
						.charAt(sche.bu_type.length() - 1) == 'S')) {
			return;
		}
		// Status 0 or 4 clears next_time and queues nothing.
		if (sche.status == 0
				|| sche.status == 4) {
			sche.next_time = 0;
			return;
		}

		Schedule sche_target = null;
		// The schedule must be the very instance held in the set; an equal copy does not count.
		for (Iterator i = schedules.iterator(); i.hasNext();) {
			Schedule s1 = SchedulerLib.getCorrectSerializedSchedule(i.next());
			if (s1.equals(sche)) {
				if (s1 == sche) {
					sche_target = s1;
					break;
				}
			}
		}
		// With need_run false, as in the monitor, the computation goes on even for a schedule that
		// is not in the set.
		if (sche_target == null) {
			if (need_run) {
				log.debug("schedule has been modified or remove needn't continue:"
						+ sche_target);
				return;
			}
		}

		// Works on a copy, so removing the filter rules leaves sche.rules unchanged.
		ArrayList setRules = new ArrayList(sche.rules);
		ArrayList filterRules = new ArrayList();
		for(Iterator i= setRules.iterator();i.hasNext();){
			Rule rule = (Rule)i.next();
			if(rule.type==TYPE_FILTER){
				i.remove();
				filterRules.add(rule);
			}
		}
		for (Iterator i = setRules.iterator(); i.hasNext();) {
			Rule rule = (Rule) i.next();
			// Stepping starts at the rule's on_time, read in cur_cal's time zone.
			Calendar tmp = (Calendar) cur_cal.clone();
			tmp.setTime(new Date(rule.on_time));
			int inc = 1;
			// An inc of 2 steps every other unit, such as every other day for period 2; for
			// periods 0 and 1, every_time replaces it.
			if (rule.inc == 2) {
				inc = 2;
			}
			// Types 1 and 2 repeat. Any other non-filter rule fires once at on_time, and only if
			// that time is not before cur_cal.
			if (rule.type == 1
					|| rule.type == 2) {
				int field = -1;
				if (rule.period == 2) {
					field = Calendar.DAY_OF_MONTH;
				} else if (rule.period == 3) {
					field = Calendar.WEEK_OF_MONTH;
				} else if (rule.period == 4) {
					field = Calendar.MONTH;
				} else if (rule.period == 1) {
					inc = rule.every_time;
					field = Calendar.HOUR_OF_DAY;
				} else if (rule.period == 0) {
					inc = rule.every_time;
					field = Calendar.MINUTE;
				}
				// If the period matches none of the listed values the field stays -1 and the add
				// throws; an every_time of 0 never advances. Stepping stops past a type 1 rule's
				// end or 28 years (10227 days) on, when the weekdays fall on the same dates again:
				// a time no filter accepts by then is never accepted, and the rule gives none.
				long end = rule.type == 1 ? rule.interval_to_time : cur_cal.getTimeInMillis() + 10227L * 24 * 3600 * 1000;
				// Example: period 0, every_time 15, on_time 09:00, now 09:40; the steps are 09:15,
				// 09:30 and 09:45, so 09:45 is chosen.
				while ((tmp.before(cur_cal) || (filterRules.size()!=0 && !acceptFilterRules(tmp, filterRules))) && tmp.getTimeInMillis() <= end) {
					tmp.add(field, inc);
				}
				if (tmp.getTimeInMillis() > end)
					continue;
				if (rule.type == 1) {
					if (tmp.getTimeInMillis() > rule.interval_to_time) {
						continue;
					}
				}
			}
			// A time equal to cur_cal counts as due.
			if (!tmp.before(cur_cal)) {
				if (rule.type != 1
						|| tmp.getTimeInMillis() <= rule.interval_to_time) {
					time_tmp = tmp.getTimeInMillis();
					// The earliest time over all rules wins.
					if (time_do == 0 || time_tmp < time_do) {
						time_do = time_tmp;
					}
				}
			}
		}
		// When no rule yields a time, the schedule is disabled with status 0 and next_time 0.
		if (time_do == 0) {
			sche.status = 0;
			sche.next_time = 0;
		} else {
			sche.next_time = time_do;
			// With need_run false only next_time changes; no status is set and no task is queued.
			if (need_run) {
				sche.status = 1;
				// put replaces any earlier map entry for the same schedule.
				sche2task.put(sche, new ScheduleTask(this, sche));
				log.debug("Schedule task:" + sche + " WILL_RUN_ON:"
						+ Rule.FORMAT_TIME2.format(new Date(sche.next_time)));
			}
		}
	}

	/*
	 * Computes the next run time of a JSON schedule from its rules; filter
	 * rules (type 5) exclude candidate times.
	 */
	public synchronized void run_schedule_time(JSONObject sche,
			Calendar cur_cal, boolean need_run) {
		long time_do = 0, time_tmp = 0;

		try {
			if (sche.optInt("status") == 0
					|| sche.optInt("status") == 4) {
				SchedulerLib.restoreScheduleJSONObj(sche,
						sche.getLong("last_time"), 0, sche.getInt("status"), 0);
				return;
			}
			ArrayList setRules = SchedulerLib.getScheduleRule(sche);
			ArrayList filterRules = new ArrayList();
			for (Iterator i = setRules.iterator(); i.hasNext();) {
				Rule rule = (Rule) i.next();
				if (rule.type == TYPE_FILTER) {
					i.remove();
					filterRules.add(rule);
				}
			}

			for (Iterator i = setRules.iterator(); i.hasNext();) {
				Rule rule = (Rule) i.next();
				Calendar tmp = (Calendar) cur_cal.clone();
				tmp.setTime(new Date(rule.on_time));

				int inc = 1;
				if (rule.inc == 2) {
					inc = 2;
				}
				if (rule.type == 1
						|| rule.type == 2) {
					int field = -1;
					if (rule.period == 2) {
						field = Calendar.DAY_OF_MONTH;
					} else if (rule.period == 3) {
						field = Calendar.WEEK_OF_MONTH;
					} else if (rule.period == 4) {
						field = Calendar.MONTH;
					} else if (rule.period == 1) {
						inc = rule.every_time;
						field = Calendar.HOUR_OF_DAY;
					} else if (rule.period == 0) {
						inc = rule.every_time;
						field = Calendar.MINUTE;
					}
					long end = rule.type == 1 ? rule.interval_to_time : cur_cal.getTimeInMillis() + 10227L * 24 * 3600 * 1000;
					while ((tmp.before(cur_cal) || (filterRules.size()!=0 && !acceptFilterRules(tmp, filterRules))) && tmp.getTimeInMillis() <= end) {
						tmp.add(field, inc);
					}
					if (tmp.getTimeInMillis() > end)
						continue;
					if (rule.type == 1) {
						if (tmp.getTimeInMillis() > rule.interval_to_time) {
							continue;
						}
					}
				}
				if (!tmp.before(cur_cal)) {
					if (rule.type != 1
							|| tmp.getTimeInMillis() <= rule.interval_to_time) {
						time_tmp = tmp.getTimeInMillis();
						if (time_do == 0 || time_tmp < time_do) {
							time_do = time_tmp;
						}
					}
				}
			}
			if (time_do == 0) {
				// No time found: passes next time 0 and status 0.
				SchedulerLib.restoreScheduleJSONObj(sche,
						sche.getLong("last_time"), 0, 0, 0);
			} else {
				if (need_run) {
					// Passes the found time and status 1, and keeps last_time and last_result.
					SchedulerLib.restoreScheduleJSONObj(sche,
							sche.getLong("last_time"), time_do, 1,
							sche.getInt("last_result"));
					// JSON tasks are keyed by their Long uid, which is how addSchedule and
					// removeSchedule find them.
					sche2task.put(sche.getLong("uid"), new ScheduleTask(this,
							sche));

					log.debug("Set " + SchedulerLib.toScheduleString(sche)
							+ " WILL_RUN_ON:"
							+ Rule.FORMAT_TIME2.format(new Date(sche
									.getLong("next_time"))));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Returns the next run time for the given rules, or 0 if there is none.
	 */
	public static long next_schedule_time(ArrayList TimeRule) {
		long result = 0;
		Calendar cur_cal = Calendar.getInstance();// current calendar instance
		long time_do = 0, time_tmp = 0;
		ArrayList setRules = new ArrayList(TimeRule);
		ArrayList filterRules = new ArrayList();
		for (Iterator i = setRules.iterator(); i.hasNext();) {
			Rule rule = (Rule) i.next();
			if (rule.type == TYPE_FILTER) {
				i.remove();
				filterRules.add(rule);
			}
		}

		for (Iterator i = setRules.iterator(); i.hasNext();) {
			Rule rule = (Rule) i.next();
			Calendar tmp = (Calendar) cur_cal.clone();

			tmp.setTime(new Date(rule.on_time));
			int inc = 1;
			if (rule.inc == 2) {
				inc = 2;
			}
			if (rule.type == 1
					|| rule.type == 2) {
				int field = -1;
				if (rule.period == 2) {
					field = Calendar.DAY_OF_MONTH;
				} else if (rule.period == 3) {
					field = Calendar.WEEK_OF_MONTH;
				} else if (rule.period == 4) {
					field = Calendar.MONTH;
				} else if (rule.period == 1) {
					inc = rule.every_time;
					field = Calendar.HOUR_OF_DAY;
				} else if (rule.period == 0) {
					inc = rule.every_time;
					field = Calendar.MINUTE;
				}
				long end = rule.type == 1 ? rule.interval_to_time : cur_cal.getTimeInMillis() + 10227L * 24 * 3600 * 1000;
				while ((tmp.before(cur_cal) || (filterRules.size()!=0 && !acceptFilterRules(tmp, filterRules))) && tmp.getTimeInMillis() <= end) {
					tmp.add(field, inc);
				}
				if (tmp.getTimeInMillis() > end)
					continue;
				Date tmpDate = new Date(tmp.getTimeInMillis());
				Date r = new Date(rule.interval_to_time);
				if (rule.type == 1) {
					if (tmp.getTimeInMillis() > rule.interval_to_time) {
						continue;
					}
				}
			}
			if (!tmp.before(cur_cal)) {
				if (rule.type != 1
						|| tmp.getTimeInMillis() <= rule.interval_to_time) {
					time_tmp = tmp.getTimeInMillis();
					if (time_do == 0 || time_tmp < time_do) {
						time_do = time_tmp;
					}
				}
			}
		}
		if (time_do == 0) {
			result = 0;
		} else {
			result = time_do;

		}

		return result;
	}

	// returns false if the time is excluded by any filter rule
	public static boolean acceptFilterRules(Calendar tmp, ArrayList filterRules){
		int p,v;
		for (Iterator it = filterRules.iterator();it.hasNext();) {
			Rule fiRule = (Rule) it.next();
			// The absolute value makes a negative period test the same field as a positive one.
			p =Math.abs(fiRule.period);
			if (p == 2) {
				v = tmp.get(Calendar.DAY_OF_MONTH);
				if(fiRule.interval_from_time != -1 && fiRule.interval_to_time != -1 )
				if (v < fiRule.interval_from_time
						|| v > fiRule.interval_to_time){
					return false;
				}
				if(fiRule.every_time!= -1)
				if (v == fiRule.every_time){
					return false;
				} 
			} 
			else if (p == 3) {
				v = tmp.get(Calendar.DAY_OF_WEEK);
				if(fiRule.interval_from_time != -1 && fiRule.interval_to_time != -1)
				if (v < fiRule.interval_from_time
						|| v > fiRule.interval_to_time){
					return false;
				} 
				if(fiRule.every_time!= -1)
				if (v == fiRule.every_time) {
					return false;
				}
			} 
			else if (p == 4) {
				v = tmp.get(Calendar.MONTH);
				if(fiRule.interval_from_time != -1 && fiRule.interval_to_time != -1)
				if (v < fiRule.interval_from_time
						|| v > fiRule.interval_to_time){
					return false;
				} 
				if(fiRule.every_time!= -1)
				if (v == fiRule.every_time){
					return false;
				} 
			} 
			else if (p == 1) {
				v = tmp.get(Calendar.HOUR_OF_DAY);
				if(fiRule.interval_from_time != -1 && fiRule.interval_to_time != -1)
				if (v < fiRule.interval_from_time
						|| v > fiRule.interval_to_time){
					return false;
				} 
				if(fiRule.every_time!= -1)
				if (v == fiRule.every_time){
					return false;
				} 
			} 
			else if (p == 0) {
				// Minute of the day, for example 14:30 gives 30 + 60 × 14 = 870.
				v = tmp.get(Calendar.MINUTE)+ 60*tmp.get(Calendar.HOUR_OF_DAY);
				if(fiRule.interval_from_time != -1 && fiRule.interval_to_time != -1)
				if (v < fiRule.interval_from_time
						|| v > fiRule.interval_to_time){
					return false;
				} 
				if(fiRule.every_time!= -1)
				if (v == fiRule.every_time) {
					return false;
				} 
			}
		}
		
		return true;
	}
	
	// for clock change
	@Override
	public void update(Observable JSONData, Object arg) {
		resetSchedules();
	}
	
	
}
