package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.SnapVol;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import ntool.SchedulerLib;

import org.apache.log4j.Logger;

import tool.Tool;

public class SnapshotHandle {
	static Logger log = Logger.getLogger("ndmp_log");

	Server server;
	static int BAS_DATA_SAS_UID;
	static int BAT_DATA_BAT_UID;
	static int BAT_DATA_ACTTIME;
	public Schedule[] schedules;
	public String schedule_Uid;
	public String schedule_Name = "";
	ArrayList<Long> licenseExpired = new ArrayList<Long>();
	ArrayList<Long> targetMapped = new ArrayList<Long>();
	public long mirror_src_sms_id[], mirror_dst_sms_id[], mirror_smp_id[];
	public byte[][] mirror_smp_data;
	public Device[] sDevice = null;
	public int scheTaskLength = 0;
	public ArrayList<Agent> agentListForFlush_pair;
	public int sch_result = 0;

	private void startSplit(SnapshotCmd snap, SnapVol[] disk_src_sms,
			int[] split_time) throws AgentException, IOException,
			DBFlushException, SnapshotException, EIException {
	}

	private void startSync(SnapshotCmd snap, SnapVol[] disk_src_sms,
			int[] split_time) throws AgentException, EIException, IOException,
			DBFlushException, SnapshotException {
		byte[][][] handles = null;
		ArrayList thenSchedules = server.scheduleThread
				.getMirrorThenSchedules(schedules[0].group);
		for (int i = 0; i < schedules.length; i++) {
			Device device = getSetSourceDevice(sDevice[i], schedules[i]);

			// Pairs whose VP ID is listed as license-expired or target-mapped are skipped
			// silently, with no sync and no event.
			if (licenseExpired.contains(new Long(mirror_smp_id[i]))
					|| targetMapped.contains(mirror_smp_id[i]))
				continue;
			/**
			 * sync task aborts when its relative split task (split before) is
			 * not finished OR dst_ID of that pair is 0 OR sync task with split
			 * configuration is not applicable
			 */
			if ((split_time[i] == 0) || (mirror_dst_sms_id[i] == 0)
					|| ((thenSchedules.size() > 0) && (((Rule) SchedulerLib
							.getCorrectSerializedSchedule(thenSchedules.get(0)).rules.get(0)).every_time == 0))) {
				String abort_reason = " Task Abort for invalid config";
				// The reason checks follow the condition order, so a pair with split_time 0
				// reports "Still Sync" even if its dst ID is also 0.
				if (split_time[i] == 0)
					abort_reason = " Task Abort for Still Sync";
				else if (mirror_dst_sms_id[i] == 0)
					abort_reason = " Task Abort for broken pair";

				try {
					log.debug("smp sync" + abort_reason);
					long idx = server.evtMgr.issueEvent(
							7,
							"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name
									+ " VP ID:"
									+ Long.toHexString(mirror_smp_id[i])
											.toUpperCase() + abort_reason,
							schedule_Uid);
					server.issueNewEvent(idx);
				} catch (Exception ex) {
					log.debug("", ex);
				}

				continue;
			}
			device.syncExistingSMP(0, mirror_src_sms_id[i], mirror_smp_id[i]);
			try {
				long idx = server.evtMgr.issueEvent(
						4,
						"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name + " VP ID:"
								+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
								+ " VS ID:"
								+ Long.toHexString(mirror_src_sms_id[i]).toUpperCase()
								+ " Start Sync", Long.toHexString(
								schedules[0].uid).toUpperCase());
				server.issueNewEvent(idx);
			} catch (Exception ex) {
			}
		}

		//time to split based on the wait time option: wait_time==-1, wait for sync complete; wait_time>0, number of seconds; wait_time=0, sync_with_split
		boolean[] syncwithsplit = new boolean[schedules.length];
		// Splitting happens only when the group has a "then" schedule; otherwise the method ends
		// after starting the syncs.
		if (thenSchedules.size() > 0) {
			int wait_time = ((Rule) SchedulerLib.getCorrectSerializedSchedule(thenSchedules.get(0)).rules.get(0)).every_time;
			if (wait_time > 0) {
				try {
					log.debug("wait to split after time:" + wait_time);
					// every_time is in seconds, so a wait of 30 sleeps 30 * 1000 = 30000 ms. The
					// int product overflows for waits above about 24 days.
					Thread.currentThread().sleep(wait_time * 1000);
				} catch (Exception ex) {
					log.debug("", ex);
				}
			} else if (wait_time == -1) {
				log.debug("wait to split after sync complete");
				boolean wait = true;
				// This polls all pairs every 10 s until each one reports sync complete. A pair
				// whose data update keeps throwing does not set wait, so it never blocks the loop.
				while (wait) {
					wait = false;
					for (int i = 0; i < schedules.length; i++) {
						Device device = getSetSourceDevice(sDevice[i], schedules[i]);
						try {
							updateSMPData(device, mirror_src_sms_id[i], mirror_smp_id[i],
									mirror_smp_data[i]);
							if (!isSMPSyncComplete(mirror_smp_data[i])) {
								wait = true;
								break;
							}
						} catch (Exception ex) {
							log.debug("", ex);
						}
					}
					if (wait) //wait for next check
					{
						try {
							Thread.currentThread().sleep(10000);
						} catch (Exception ex) {
						}
					}
				}
			} else if (wait_time == 0) {
				log.debug("sync with split");
				for (int i = 0; i < schedules.length; i++) {
					// Sync-with-split is used only for pairs whose split_time is non-zero; the
					// others fall back to a plain split-off command.
					if (split_time[i] != 0) {
						syncwithsplit[i] = true;
					} else {
						syncwithsplit[i] = false;
					}
				}
			}
			String[][] vssFileName = null;
			ArrayList<Agent> newHostAgent = getFlushAgent();
			try {
				Vector cmdForVSS[] = new Vector[schedules.length];
				for (int i = 0; i < schedules.length; i++) {
					Device device = getSetSourceDevice(sDevice[i], schedules[i]);

					cmdForVSS[i] = new Vector();
					// The command built here must match the operation issued later for the same
					// index, because lock_vol_mirror2 hands it to the VSS host.
					if (syncwithsplit[i]) {
						cmdForVSS[i].add(device.getStartSyncSplitExistingSMPCmd(0,
								mirror_src_sms_id[i], mirror_smp_id[i]));
					} else {
						cmdForVSS[i].add(device.getSplitOffSMPBytes(0,
								mirror_src_sms_id[i], mirror_smp_id[i]));
					}

				}
				// isBATMappedOnVSSHost is filled in by lock_vol_mirror2; a pair flagged true is
				// not split here but still gets a completion event.
				boolean[] isBATMappedOnVSSHost = new boolean[schedules.length];
				Vector v = lock_vol_mirror2(newHostAgent, disk_src_sms,
						((Rule) schedules[0].rules.get(0)).name, cmdForVSS, isBATMappedOnVSSHost);
				handles = (byte[][][]) v.get(0);
				if (v.size() >= 2) {
					vssFileName = (String[][]) v.get(1);
				}
				for (int i = 0; i < schedules.length; i++) {
					if (licenseExpired.contains(new Long(mirror_smp_id[i]))
							|| targetMapped.contains(mirror_smp_id[i]))
						continue;
					Device device = getSetSourceDevice(sDevice[i], schedules[i]);
					boolean jobCompleted = true;
					//If the bat is mapped on any VSS host, we just ignore splitting operation.
					if (!isBATMappedOnVSSHost[i]) {
						try {
							if (syncwithsplit[i]) {
								device.startSyncSplitExistingSMP(0,
										mirror_src_sms_id[i], mirror_smp_id[i]);

							} else {
								device.splitOffSMP(0, mirror_src_sms_id[i],
										mirror_smp_id[i]);
							}

						} catch (Exception ex) {
							jobCompleted = false;
						}
					}
					try {
						int type;
						// For a completed job, event type 6 marks a sync+split and 5 marks a
						// split; 7 marks a failure in both modes.
						if (wait_time == 0) {
							type = jobCompleted ? 6 : 7;
						} else {
							type = jobCompleted ? 5 : 7;
						}
						long idx = server.evtMgr.issueEvent(
								type,
								"Schedule Name:"
										+ ((Rule) schedules[0].rules.get(0)).name
										+ " VP ID:"
										+ Long.toHexString(mirror_smp_id[i])
												.toUpperCase()
										+ " VS ID:"
										+ Long.toHexString(mirror_src_sms_id[i])
												.toUpperCase()
										+ (wait_time == 0 ? " Sync+Split" : " Split")
										+ (jobCompleted ? "" : " Failed"),
								Long.toHexString(schedules[0].uid).toUpperCase());
						server.issueNewEvent(idx);
					} catch (Exception ex) {
					}
				}
			} finally {
				// Runs even when the lock step throws, so handles may still be null here and
				// vssFileName stays null unless lock_vol_mirror2 returned a second element.
				unLock_vol_mirror2(newHostAgent, disk_src_sms, handles,
						((Rule) schedules[0].rules.get(0)).name, vssFileName);
			}
		}
	}

	private void startVolCopy(SnapshotCmd snap, SnapVol[] disk_src_sms)
			throws AgentException, IOException, DBFlushException,
			SnapshotException, EIException {
		byte[][][] handles = null;
		String[][] vssFileName = null;
		ArrayList<Agent> newHostAgent = getFlushAgent();
		for (int j = 0; j < agentListForFlush_pair.size(); j++) {
			if (agentListForFlush_pair.get(j) != null) {
				Agent flushAgent = (Agent) agentListForFlush_pair.get(j);
				// The contains check compares an ip against Agent elements.
				if (newHostAgent.contains(flushAgent.ip) == false) {
					newHostAgent.add(flushAgent);
				}
			}
		}
		try {
			Vector cmdForVSS[] = new Vector[scheTaskLength];
			for (int i = 0; i < scheTaskLength; i++) {
				cmdForVSS[i] = new Vector();
				// Copy commands are built for every task, including license-expired or
				// target-mapped ones; those are skipped only when the copy is started.
				byte[] cmd = sDevice[i].getStartCopySMPCmd(0,
						mirror_src_sms_id[i], mirror_smp_id[i], true);
				cmdForVSS[i].add(cmd);
			}
			boolean[] isBATMappedOnVSSHost = new boolean[scheTaskLength];
			Vector v = lock_vol_mirror2(newHostAgent, disk_src_sms,
					schedule_Name, cmdForVSS, isBATMappedOnVSSHost);
			handles = (byte[][][]) v.get(0);
			if (v.size() >= 2) {
				vssFileName = (String[][]) v.get(1);
			}
			for (int i = 0; i < scheTaskLength; i++) {
				if (licenseExpired.contains(new Long(mirror_smp_id[i]))
						|| targetMapped.contains(mirror_smp_id[i]))
					continue;
				boolean jobCompleted = true;
				if (!isBATMappedOnVSSHost[i]) {
					try {
						sDevice[i].startCopySMP(0, mirror_src_sms_id[i],
								mirror_smp_id[i]);
					} catch (Exception e) {
						jobCompleted = false;
						EventGenerater evtGen = new EventGenerater(sDevice[i]);
						int errCode = 320340140;
						int[] object_idArr = {};
						long[] val_arr = {};
						int[] str_type_idArr = { 20, 14 };
						String scheduleName = schedule_Name;
						String deviceID = Integer.toHexString(sDevice[i].deviceID)
								.toUpperCase();
						// An empty schedule name is shown as "--" in the generated event data.
						if (scheduleName.equals(""))
							scheduleName = "--";
						String[] str_arr = { scheduleName, deviceID };
						GenEventDataArr gen = new GenEventDataArr(object_idArr,
								val_arr, str_type_idArr, str_arr);
						evtGen.genEvtData(errCode, gen, 1, 2, 79);
					}
				}
				try {
					long idx = server.evtMgr.issueEvent(
							(jobCompleted ? 8 : 16),
							"Schedule Name:" + schedule_Name + " VP ID:"
									+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
									+ " VS ID:"
									+ Long.toHexString(mirror_src_sms_id[i]).toUpperCase()
									+ (jobCompleted ? " Start Copy" : " Copy Failed"),
							schedule_Uid);
					server.issueNewEvent(idx);
					// A single failed copy marks the whole schedule result as 2.
					if (!jobCompleted)
						sch_result = 2;
				} catch (Exception ex) {
				}
			}

		} finally {
			unLock_vol_mirror2(newHostAgent, disk_src_sms, handles,
					schedule_Name, vssFileName);
			// An empty agent list means no flush agent was connected. Each source volume is
			// checked for mapping, and a per-device event is raised.
			if (newHostAgent.isEmpty()) {
				for (int i = 0; i < scheTaskLength; i++) {
					byte smsData[] = new byte[152];
					long bat_ID = 0;
					try {
						sDevice[i].getSMSData(0, mirror_src_sms_id[i], smsData);
						// The BAT ID is read from 8 bytes at offset 52 of the 152-byte SMS record.
						// If the read fails, bat_ID stays 0 and the mapping check runs on "0".
						bat_ID = Tool.getLong(smsData, 52, 8);
					} catch (Exception ex) {
					}
					if (!isMapped(sDevice[i], Long.toString(bat_ID), true)) {
						String mString = " Source volume(0x"
								+ Long.toHexString(bat_ID).toUpperCase()
								+ ") is not mapped";
						log.debug(" VP ID:"
								+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
								+ mString);

						EventGenerater evtGen = new EventGenerater(sDevice[i]);
						int errCode = 320340137;
						int[] object_idArr = {};
						long[] val_arr = {};
						int[] str_type_idArr = { 20, 14 };
						String scheduleName = schedule_Name;
						String deviceID = Integer.toHexString(sDevice[i].deviceID)
								.toUpperCase();
						if (scheduleName.equals(""))
							scheduleName = "--";
						String[] str_arr = { scheduleName, deviceID };
						GenEventDataArr gen = new GenEventDataArr(object_idArr,
								val_arr, str_type_idArr, str_arr);
						evtGen.genEvtData(errCode, gen, 1, 2, 79);
						try {
							long idx = server.evtMgr.issueEvent(
									15,
									"Schedule Name:" + schedule_Name + " VP ID:"
											+ Long.toHexString(mirror_smp_id[i])
													.toUpperCase() + mString,
									schedule_Uid);
							server.issueNewEvent(idx);
						} catch (Exception ex) {
						}

					}
				}
				log.debug("Schedule: " + schedule_Name
						+ " No anyone connected flush agent.");
				// The set removes repeated devices, so each device gets only one "no flush agent"
				// event.
				Set<Device> intSet = new HashSet<Device>();
				for (int i = 0; i < scheTaskLength; i++) {
					intSet.add(sDevice[i]);
				}
				Iterator<Device> it = intSet.iterator();
				while (it.hasNext()) {
					Device tmpDevice = it.next();
					EventGenerater evtGen = new EventGenerater(tmpDevice);
					int errCode = 320340138;
					int[] object_idArr = {};
					long[] val_arr = {};
					int[] str_type_idArr = { 20, 14 };
					String scheduleName = schedule_Name;
					String deviceID = Integer.toHexString(tmpDevice.deviceID)
							.toUpperCase();
					if (scheduleName.equals(""))
						scheduleName = "--";
					String[] str_arr = { scheduleName, deviceID };
					GenEventDataArr gen = new GenEventDataArr(object_idArr,
							val_arr, str_type_idArr, str_arr);
					evtGen.genEvtData(errCode, gen, 1, 2, 79);
				}
				try {
					long idx = server.evtMgr.issueEvent(
							15,
							"Schedule Name:" + schedule_Name
									+ " No anyone connected flush agent",
							schedule_Uid);
					server.issueNewEvent(idx);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * 
	 * @param device
	 *            Device
	 * @param basUid
	 *            long basuid
	 * @param batdata_list
	 *            ArrayList byte[]
	 * @param needDelOld
	 *            boolean delete the old not normal state bat or not
	 * @throws IOException
	 * @throws AgentException
	 * @return long[]
	 */
	private long[] makeAsyncBATReady(Device device, long basUid,
			ArrayList batdata_list, boolean needDelOld) throws IOException,
			EIException, AgentException {
		// Both slots start at 0, so a zero in rc[1] means no ready BAT has been found or created
		// yet.
		long rc[] = new long[2]; //the 1st is sasuid, the second is batuid ready
		rc[0] = 0;
		rc[1] = 0;
		byte[] bas_data = device.getBASData_raw(0, basUid);
		rc[0] = Tool.getLong(bas_data, BAS_DATA_SAS_UID, 8);
		ArrayList bat_datas = device.GatherBATs_raw(rc[0], basUid);
		if (batdata_list != null) {
			batdata_list.addAll(bat_datas);
		}
		// A BAT whose BAT_DATA_ACTTIME field reads 0 is taken as ready; if several match, the last
		// one seen wins. Non-ready BATs are deleted only when needDelOld is set.
		for (Iterator i = bat_datas.iterator(); i.hasNext();) { //find a useful bat if existed
			byte[] rawData = (byte[]) i.next();
			if (Tool.getInt(rawData, BAT_DATA_ACTTIME, 4) == 0) {
				rc[1] = Tool.getLong(rawData, BAT_DATA_BAT_UID, 8);
				continue;
			} else if (needDelOld) {
				device.deleteBAT_raw(rawData);
			}
		}
		// An existing ready BAT is reused, and no new BAT is created.
		if (rc[1] != 0) {
			return rc;
		}
		// Only status 1 is retried, every 1.5 s with no upper limit; any other EIException status
		// is thrown to the caller.
		for (;;)
			try {
				byte[] bat_data = device.createAndGetBAT_raw(basUid, 0);
				rc[1] = Tool.getLong(bat_data, BAT_DATA_BAT_UID, 8);
				log.debug("makeAsyncBATReady create new batid:"
						+ Long.toHexString(rc[1]));
				break;
			} catch (EIException ex) {
				// status 1: retry after a short pause
				if (ex.status == 1) {
					try {
						Thread.currentThread().sleep(1500);
					} catch (InterruptedException iex) {
					}
				} else {
					throw ex;
				}
			}
		return rc;
	}

}
