package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.SnapVol;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import tool.Tool;

/**
 * Drives scheduled async replication for a batch of mirror pairs. Index i of every mirror_* array
 * refers to the same pair, and only the first scheTaskLength entries are used.
 */
public class SnapshotHandle {
	static Logger log = Logger.getLogger("ndmp_log");
	Server server;

	static int BAT_DATA_SAS_UID, BAT_DATA_BAS_UID, BAT_DATA_BAT_UID;
	static int SMP_DATA_SAS_UID, SMP_DATA_SRCSMS_UID, SMP_DATA_SMP_UID;

	public JSONObject CurrSchedule;
	public String schedule_Uid;
	public String schedule_Name = "";
	public ArrayList[] belongBATs;
	ArrayList<Long> licenseExpired = new ArrayList<Long>();
	ArrayList<Long> targetMapped = new ArrayList<Long>();
	HashMap<Integer, Integer> prune_bat_datas_reason = new HashMap<Integer, Integer>();

	public long[][] mirror_snap_bas_id, mirror_snap_bat_id, mirror_snap_sas_id ;
	public byte[][][] mirror_snap_bat_data ;
	public boolean[][] mirror_createNewBAT ;
	public ArrayList[][] mirror_belongBATs;

	public long[] mirror_src_sms_id, mirror_dst_sms_id, mirror_smp_id;
	public byte[][] mirror_smp_data ;

	public long[] mirror_src_async_bas_id;

	public ArrayList tasks = new ArrayList();
	public HashMap<Integer, ArrayList> belongScheduleSnapshot = new HashMap<Integer, ArrayList>();
	public Device[] sDevice = null, rDevice = null;
	public int scheTaskLength = 0;
	public ArrayList<Agent> agentListForFlush_pair;
	public int sch_result = 0;

	/**
	 * A single invalid pair sets canwork to false and stops the whole batch, though every invalid
	 * pair still gets its own abort event. Pairs listed in licenseExpired or targetMapped are
	 * skipped in every loop but the last labelling loop.
	 */
	private void startAsync(SnapshotCmd snap, SnapVol[] disk_src_sms,
			int[] split_time) throws Exception, AgentException, EIException,
			IOException, DBFlushException, SnapshotException {
		// Lock all of them at first, then info back and start Async

		byte[][][] handles = null;
		boolean canwork = true;
		ArrayList<Long> emptyBATID = new ArrayList<Long>();

		// This is the validation pass. It only reports problems and changes no device state, so an
		// aborted batch leaves the pairs untouched.
		for (int i = 0; i < scheTaskLength; i++) {
			if (licenseExpired.contains(mirror_smp_id[i])) {
				continue;
			} else if (targetMapped.contains(mirror_smp_id[i])) {
				continue;
			}
			// Pair state bits: 1 split, 2 resync, 4 paused
			if (split_time[i] == 0
					|| ((Tool.getInt(mirror_smp_data[i], 34, 2) & 7) != 1)
					|| mirror_dst_sms_id[i] == 0) {
				String reason = " Task Abort for invalid config";
				canwork = false;
				// The reasons are checked in priority order, and the first match wins. If state &
				// 7 is 3, the resync reason is reported before the paused one. If no bit test
				// matches, the generic "invalid config" reason remains.
				if (split_time[i] == 0
						|| ((Tool.getInt(mirror_smp_data[i], 34, 2) & 7) != 1)) {
					if (split_time[i] == 0) {
						reason = " Task Abort for pair is not split";
					} else if ((Tool.getInt(mirror_smp_data[i], 34, 2) & 2) == 2) {
						reason = " Task Abort for pair is Resync in progress";
					} else if ((Tool.getInt(mirror_smp_data[i], 34, 2) & 4) == 4) {
						reason = " Task Abort for pair paused";
					}
				} else if (mirror_dst_sms_id[i] == 0) {
					reason = " Task Abort for broken pair";
				}

				try {
					log.debug("smp " + Long.toHexString(mirror_smp_id[i])
							+ " async error " + reason);
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode;
					int valNameIdxArr[];
					long ValueArr[];
					int strNameIdxArr[];
					String StringArr[];

					// Log error messages
					idcode = 320340135;
					valNameIdxArr = new int[] {};
					ValueArr = new long[] {};
					strNameIdxArr = new int[] { 20, 14, 21 };
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[i].deviceID)
							.toUpperCase();
					if (ScheduleName.equals(""))
						ScheduleName = "--";
					StringArr = new String[] { ScheduleName, DeviceID, reason };
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
							ValueArr, strNameIdxArr, StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);

					// Gen event from ec handle
					long idx = server.evtMgr.issueEvent(7, "Schedule Name:"
							+ schedule_Name + " VP ID:"
							+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
							+ reason, schedule_Uid);
					server.issueNewEvent(idx);
					// A value of 2 marks the schedule as partially failed. It is only ever raised
					// and never reset in this method.
					sch_result = 2;
				} catch (Exception xe) {
					log.debug("", xe);
				}
			}
		}

		if (canwork) {
			long[][] src_async_id = new long[scheTaskLength][];
			long[][] dst_async_id = new long[scheTaskLength][];
			int[] src_snap_purge_id = new int[scheTaskLength];
			int[] dst_snap_purge_id = new int[scheTaskLength];

			for (int i = 0; i < scheTaskLength; i++) {
				if (licenseExpired.contains(mirror_smp_id[i])) {
					continue;
				} else if (targetMapped.contains(mirror_smp_id[i])) {
					continue;
				}

				Device sourcedevice = sDevice[i];
				Device targetDevice = (rDevice[i]) == null ? sDevice[i]
						: rDevice[i];
				// smp KEY
				try {
					// This step prefers the async BAS id stored as an SMP attribute. The text is
					// parsed as hex, so "1A" gives 26. If the attribute is missing or unparsable,
					// the catch block finds or creates that BAS.
					mirror_src_async_bas_id[i] = Long.parseLong(
							sourcedevice.getSMPLabel_raw(
									Tool.getLong(mirror_smp_data[i],
											SMP_DATA_SAS_UID, 8),
									Tool.getLong(mirror_smp_data[i],
											SMP_DATA_SMP_UID, 8),
									Tool.getLong(mirror_smp_data[i],
											SMP_DATA_SRCSMS_UID, 8),
									dataServiceCode.virtualObjAttribute[11]),
							16);
				} catch (Exception e) {
					byte[] smpRowData = sourcedevice.getSMPData_raw(
							Tool.getLong(mirror_smp_data[i], SMP_DATA_SAS_UID,
									8),
							Tool.getLong(mirror_smp_data[i], SMP_DATA_SRCSMS_UID,
									8),
							Tool.getLong(mirror_smp_data[i], SMP_DATA_SMP_UID,
									8));
					SMP srcSMP = new SMP(smpRowData, sourcedevice, true);
					if (srcSMP.getSrcBASForAsync() == null) {
						byte[] smsRowData = sourcedevice.getSMSData_raw(0L, Tool.getLong(mirror_smp_data[i], SMP_DATA_SRCSMS_UID,8));
						SMS srcSMS = new SMS(smsRowData, 0L, sourcedevice);
						Long sas_UID = Tool.getLong(sourcedevice.getBATData_raw(0L, 0L, srcSMS.getAffLogicalMediaId()),
								BAT_DATA_SAS_UID, 8);
						// A newly created async BAS id is written back to the SMP attribute, so
						// the next run takes the fast path above.
						String asyncBasId = sourcedevice.createAndGetBASForAsync_ndmp(srcSMS.getAffLogicalMediaId(),
								sas_UID, 9,
								sourcedevice.getMaxBATPerBAS(), false, false).getBASIdString();
						mirror_src_async_bas_id[i] = Long.parseLong(asyncBasId, 16);
						srcSMP.setAttribute(dataServiceCode.virtualObjAttribute[11], asyncBasId);
					}
					else {
						mirror_src_async_bas_id[i] = srcSMP.getSrcBASForAsync().getBASUid();
					}
				}
				// The return value holds element 0, a SAS id, and element 1, the BAT id of the
				// empty BAT ready to activate. The activation and async commands below depend on
				// that order.
				src_async_id[i] = makeAsyncBATReady(sourcedevice,
						mirror_src_async_bas_id[i], null, true);
				// Start Async and connect all snapshots!
				if ((CurrSchedule.getString("bu_type")
						.equals(ScheduleThread.TYPE_STARTSYNCA) || (CurrSchedule
								.getString("bu_type")
								.equals(ScheduleThread.TYPE_STARTSYNCASNAP)))) {
					// The tasks list is recreated for each pair before it is stored in
					// belongScheduleSnapshot, so each index owns its own list. Snapshot slot 0 is
					// on the source and slot 1 is on the target device, and -1 means the slot is
					// unused.
					tasks = new ArrayList();
					if (mirror_snap_bas_id[i][0] != -1) {
						mirror_belongBATs[i][0] = new ArrayList();
						long[] rc = makeAsyncBATReady(sourcedevice,
								mirror_snap_bas_id[i][0],
								mirror_belongBATs[i][0], false);
						mirror_snap_sas_id[i][0] = rc[0];
						mirror_snap_bat_id[i][0] = rc[1];
						emptyBATID.add(mirror_snap_bat_id[i][0]);
						src_snap_purge_id[i] = sourcedevice
								.getBASPurgeID_raw(mirror_snap_sas_id[i][0],
										mirror_snap_bas_id[i][0]);
						// A purge id of -1 from the device is passed on as 0.
						if (src_snap_purge_id[i] == -1)
							src_snap_purge_id[i] = 0;
						Iterator iii = mirror_belongBATs[i][0].iterator();
						while (iii.hasNext()) {
							byte[] batdata = (byte[]) iii.next();
							long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID,
									8);
							try {
								String n = sourcedevice.getBATLabel_raw(
										mirror_snap_sas_id[i][0],
										mirror_snap_bas_id[i][0], batid, true);
								// Only BATs whose hidden label equals schedule_Uid count as
								// snapshots of this schedule. They are recorded as "side:batid",
								// where 0 is the source side and 1 the target side.
								if (n.equals(schedule_Uid))
									tasks.add("0:" + batid);
							} catch (Exception eee) {
								log.debug("getBATLabel_raw error On BAT:"
										+ Long.toHexString(batid), eee);
							}
						}
					}
					if (mirror_snap_bas_id[i][1] != -1) {
						mirror_belongBATs[i][1] = new ArrayList();
						long[] rc = makeAsyncBATReady(targetDevice,
								mirror_snap_bas_id[i][1],
								mirror_belongBATs[i][1], false);
						mirror_snap_sas_id[i][1] = rc[0];
						mirror_snap_bat_id[i][1] = rc[1];
						emptyBATID.add(mirror_snap_bat_id[i][1]);
						dst_snap_purge_id[i] = targetDevice
								.getBASPurgeID_raw(mirror_snap_sas_id[i][1],
										mirror_snap_bas_id[i][1]);
						if (dst_snap_purge_id[i] == -1)
							dst_snap_purge_id[i] = 0;
						Iterator iii = mirror_belongBATs[i][1].iterator();
						while (iii.hasNext()) {
							byte[] batdata = (byte[]) iii.next();
							long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID,
									8);
							try {
								String n = targetDevice.getBATLabel_raw(
										mirror_snap_sas_id[i][1],
										mirror_snap_bas_id[i][1], batid, true);
								if (n.equals(schedule_Uid))
									tasks.add("1:" + batid);
							} catch (Exception eee) {
								log.debug("getBATLabel_raw error On BAT:"
										+ Long.toHexString(batid), eee);
							}
						}
					}
					belongScheduleSnapshot.put(i, tasks);
				}
			}
			// Ready to flush the ndmp;
			String[][] vssFileName = null;
			// The flush host list is the schedule's own agents plus the non-null agents in
			// agentListForFlush_pair.
			ArrayList<Agent> newHostAgent = getFlushAgent();

			for (int ff = 0; ff < agentListForFlush_pair.size(); ff++) {
				if (agentListForFlush_pair.get(ff) != null) {
					Agent flushagent = agentListForFlush_pair.get(ff);
					// The check passes flushagent.ip to contains on a list of Agent objects.
					if (!newHostAgent.contains(flushagent.ip)) {
						newHostAgent.add(flushagent);
					}
				}
			}

			boolean jobCompleted = true;
			try {
				Vector[] cmdForVSS = new Vector[scheTaskLength];

				for (int seqNo = 0; seqNo < scheTaskLength; seqNo++) {
					if (licenseExpired.contains(mirror_smp_id[seqNo]))
						continue;
					else if (targetMapped.contains(mirror_smp_id[seqNo]))
						continue;
					Device sourcedevice = sDevice[seqNo];
					Device targetDevice = (rDevice[seqNo]) == null ? sDevice[seqNo]
							: rDevice[seqNo];

					// This builds the per-pair command list for the VSS host, in this order:
					// activate the async BAT, activate the snapshot BATs in STARTSYNCASNAP mode,
					// then start async. If lock_vol_mirror2 marks a pair as mapped on the VSS
					// host, these commands stand in for the direct device calls further down.
					cmdForVSS[seqNo] = new Vector();
					cmdForVSS[seqNo].add(sourcedevice.getSetBASActiveBytes(
							src_async_id[seqNo][0],
							mirror_src_async_bas_id[seqNo], 0, 0));

					if (CurrSchedule.getString("bu_type").equals(
							ScheduleThread.TYPE_STARTSYNCASNAP)) {
						if (mirror_snap_bas_id[seqNo][0] != -1) {
							cmdForVSS[seqNo].add(sourcedevice
									.getSetBASActiveBytes(
											mirror_snap_sas_id[seqNo][0],
											mirror_snap_bas_id[seqNo][0], 0,
											src_snap_purge_id[seqNo]));
						}

						if (mirror_snap_bas_id[seqNo][1] != -1) {
							cmdForVSS[seqNo].add(targetDevice
									.getSetBASActiveBytes(
											mirror_snap_sas_id[seqNo][1],
											mirror_snap_bas_id[seqNo][1], 0,
											dst_snap_purge_id[seqNo]));
						}
					}
					cmdForVSS[seqNo].add(sourcedevice
							.getAsyncAndContinueExistingSMPCmd(0,
									mirror_src_sms_id[seqNo],
									mirror_smp_id[seqNo],
									src_async_id[seqNo][1]));
				}

				boolean[] isBATMappedOnVSSHost = new boolean[scheTaskLength];
				Vector lockResult = lock_vol_mirror2(newHostAgent,
						disk_src_sms, schedule_Name, cmdForVSS,
						isBATMappedOnVSSHost);
				// Element 0 holds the lock handles that unLock_vol_mirror2 needs. Element 1, the
				// VSS file names, may be missing.
				handles = (byte[][][]) lockResult.get(0);
				if (lockResult.size() >= 2)
					vssFileName = (String[][]) lockResult.get(1);

				for (int seqNo = 0; seqNo < scheTaskLength; seqNo++) {
					if (licenseExpired.contains(mirror_smp_id[seqNo]))
						continue;
					else if (targetMapped.contains(mirror_smp_id[seqNo]))
						continue;

					EventGenerater evt = new EventGenerater(
							sDevice[seqNo]);
					try {
						Device targetDevice = (rDevice[seqNo] == null) ? sDevice[seqNo] : rDevice[seqNo];
						EventGenerater targetEvt = new EventGenerater(targetDevice);
						/*
						 * src async data
						 */
						log.debug("INactive src aync_batid");
						// When the VSS host already ran the commands, the direct activation is
						// skipped and the async BAT id from makeAsyncBATReady is used as it is.
						if (!isBATMappedOnVSSHost[seqNo]) {
							try {
								src_async_id[seqNo][1] = sDevice[seqNo]
										.setBASActive(
												src_async_id[seqNo][0],
												mirror_src_async_bas_id[seqNo],
												0, 0);
								int idcode = 0x03100001;
								int valNameIdxArr[] = { 10, 11 };
								// The 64-bit BAT id is split into its high and low 32-bit halves
								// for the event fields. For example, 0x0000000500000003 becomes 5
								// and 3.
								long ValueArr[] = { src_async_id[seqNo][1] >> 32,
										src_async_id[seqNo][1] & 0x00000000FFFFFFFF };
								int strNameIdxArr[] = { 9 };
								String SIName = schedule_Name;
								if (SIName.equals(""))
									SIName = "--";
								String StringArr[] = { SIName };
								GenEventDataArr gen = new GenEventDataArr(
										valNameIdxArr, ValueArr, strNameIdxArr,
										StringArr);
								evt.genEvtData(idcode, gen, 1, 1, 79);
							} catch (Exception eee) {
								// After a failed activation, the BAS is gathered again so the
								// event can report which empty BAT stayed inactive.
								belongBATs[seqNo] = sDevice[seqNo]
										.GatherBATs_raw(
												src_async_id[seqNo][0],
												mirror_src_async_bas_id[seqNo]);
								long nonActiveBATid = BASHasEmptyBAT_raw(seqNo);
								String reason = eee.toString() + "-"
										+ eee.getStackTrace()[0].toString();

								int idcode = 0x23100002;
								int valNameIdxArr[] = { 10, 11 };
								long ValueArr[] = { nonActiveBATid >> 32,
										nonActiveBATid & 0x00000000FFFFFFFF };
								int strNameIdxArr[] = { 9, 12 };
								String StringArr[] = { schedule_Name, reason };
								GenEventDataArr gen = new GenEventDataArr(
										valNameIdxArr, ValueArr,
										strNameIdxArr, StringArr);
								evt.genEvtData(idcode, gen, 1, 3, 79);
							}
						}
						log.debug("OUTactive src aync_batid:"
								+ Long.toHexString(src_async_id[seqNo][1]));

						String targetSnapshotStr = sDevice[seqNo]
								.getSMPLabel_raw(
										Tool.getLong(
												mirror_smp_data[seqNo],
												SMP_DATA_SAS_UID, 8),
										Tool.getLong(
												mirror_smp_data[seqNo],
												SMP_DATA_SMP_UID, 8),
										Tool.getLong(
												mirror_smp_data[seqNo],
												SMP_DATA_SRCSMS_UID, 8),
										dataServiceCode.virtualObjAttribute[25]);
						boolean target_snapshot = targetSnapshotStr
								.equals("Enable");

						// Old target-snapshot images on the target BAS are collected and pruned on
						// every run. Any BAT carrying attribute 26 counts, whatever its value.
						mirror_belongBATs[seqNo][1] = targetDevice
								.GatherBATs_raw(mirror_snap_sas_id[seqNo][1],
										mirror_snap_bas_id[seqNo][1]);
						// Collect the target snapshot SIs
						ArrayList belongTargetSIs = new ArrayList();
						Iterator iii = mirror_belongBATs[seqNo][1]
								.iterator();
						while (iii.hasNext()) {
							byte[] bat_data = (byte[]) iii.next();

							String isTargetSnapshotStr = targetDevice
									.getObjectAttri_raw(
											18,
											Tool.getLong(bat_data,
													BAT_DATA_SAS_UID, 8),
											Tool.getLong(bat_data,
													BAT_DATA_BAS_UID, 8),
											Tool.getLong(bat_data,
													BAT_DATA_BAT_UID, 8),
											dataServiceCode.virtualObjAttribute[26]);
							if (isTargetSnapshotStr.length() > 0) {
								belongTargetSIs.add(bat_data);
							}
						}
						if (belongTargetSIs.size() > 0) {
							prune_bat_datas_reason.put(seqNo, 2);
							snapshot_prune(targetDevice,
									belongTargetSIs, seqNo);
						}

						// Snapshots are taken when target snapshot is enabled on a supporting
						// device, or always in STARTSYNCASNAP mode. In STARTSYNCA mode the
						// snapshot slots were not prepared above.
						if ((sDevice[seqNo].supportTargetSnapshot() && target_snapshot)
								|| (CurrSchedule
										.getString("bu_type")
										.equals(ScheduleThread.TYPE_STARTSYNCASNAP))) {
							/*
							 * src snapshot Data
							 */
							if (mirror_snap_bas_id[seqNo][0] != -1) {
								log.debug("INactive src aync_snap_batid");
								if (!isBATMappedOnVSSHost[seqNo]) {
									boolean takeSISuccessfully = true;
									try {
										mirror_snap_bat_id[seqNo][0] = sDevice[seqNo]
												.setBASActive(
														mirror_snap_sas_id[seqNo][0],
														mirror_snap_bas_id[seqNo][0],
														0,
														src_snap_purge_id[seqNo]);
										int idcode = 0x03100001;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												mirror_snap_bat_id[seqNo][0] >> 32,
												mirror_snap_bat_id[seqNo][0] & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9 };
										String SIName = schedule_Name;
										if (SIName.equals(""))
											SIName = "--";
										String StringArr[] = { SIName };
										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										evt.genEvtData(idcode, gen, 1, 1, 79);
									} catch (Exception e) {
										// In case of fail, we still need to
										// gather BATs
										takeSISuccessfully = false;
										belongBATs[seqNo] = sDevice[seqNo]
												.GatherBATs_raw(
														mirror_snap_sas_id[seqNo][0],
														mirror_snap_bas_id[seqNo][0]);
										long nonActiveBATid = BASHasEmptyBAT_raw(seqNo);
										String reason = e.toString()
												+ "-"
												+ e.getStackTrace()[0]
														.toString();
										int idcode = 0x23100002;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												nonActiveBATid >> 32,
												nonActiveBATid & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9, 12 };
										String StringArr[] = {
												schedule_Name, reason };

										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										evt.genEvtData(idcode, gen, 1, 3, 79);
									}
									try {
										long idx = server.evtMgr
												.issueEvent(
														takeSISuccessfully ? 1
																: 3,
														"Schedule Name:"
																+ schedule_Name
																+ " SS ID:"
																+ Long.toHexString(
																		mirror_snap_bas_id[seqNo][0])
																		.toUpperCase()
																+ " Take SI ID:"
																+ Long.toHexString(
																		mirror_snap_bat_id[seqNo][0])
																		.toUpperCase()
																+ (takeSISuccessfully ? ""
																		: " Take SI Fail"),
														schedule_Uid);
										server.issueNewEvent(idx);
										if (!takeSISuccessfully) {
											sch_result = 2;
										}
									} catch (Exception xe) {
										log.debug("", xe);
									}
								}

								log.debug("OUTactive src aync_snap_batid:"
										+ Long.toHexString(mirror_snap_bat_id[seqNo][0]));
								// This flag is set even when activation failed or was done by the
								// VSS host.
								mirror_createNewBAT[seqNo][0] = true;
							}

							/*
							 * dst snapshot Data
							 */
							if (mirror_snap_bas_id[seqNo][1] != -1) {
								log.debug("INactive dst aync_snap_batid");
								if (!isBATMappedOnVSSHost[seqNo]) {
									boolean takeSISuccessfully = true;
									try {
										String SIName = "";
										mirror_snap_bat_id[seqNo][1] = targetDevice
												.setBASActive(
														mirror_snap_sas_id[seqNo][1],
														mirror_snap_bas_id[seqNo][1],
														0,
														dst_snap_purge_id[seqNo]);
										// On devices that support it, the target image gets the
										// fixed hidden label "Target Snapshot" and attribute 26
										// set to the SMP id. This lets the pruning pass above find
										// it on the next run.
										if (sDevice[seqNo]
												.supportTargetSnapshot()) {
											targetDevice
													.setBATLabel_raw(
															mirror_snap_sas_id[seqNo][1],
															mirror_snap_bas_id[seqNo][1],
															mirror_snap_bat_id[seqNo][1],
															true,
															"Target Snapshot");
											SIName = "Target Snapshot";
											targetDevice
													.setDataServiceObjectLabel(
															18,
															mirror_snap_sas_id[seqNo][1],
															mirror_snap_bas_id[seqNo][1],
															mirror_snap_bat_id[seqNo][1],
															dataServiceCode.virtualObjAttribute[26],
															Long.toHexString(mirror_smp_id[seqNo]));
										}
										targetDevice
												.setBATLabel_raw(
														mirror_snap_sas_id[seqNo][1],
														mirror_snap_bas_id[seqNo][1],
														mirror_snap_bat_id[seqNo][1],
														false,
														schedule_Name);

										int idcode = 0x03100001;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												mirror_snap_bat_id[seqNo][1] >> 32,
												mirror_snap_bat_id[seqNo][1] & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9 };
										if (SIName.equals(""))
											SIName = "--";
										String StringArr[] = { SIName };
										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										targetEvt.genEvtData(idcode, gen, 1, 1, 79);
									} catch (Exception e) {
										takeSISuccessfully = false;
										belongBATs[seqNo] = targetDevice
												.GatherBATs_raw(
														mirror_snap_sas_id[seqNo][1],
														mirror_snap_bas_id[seqNo][1]);
										long nonActiveBATid = BASHasEmptyBAT_raw(seqNo);
										String reason = e.toString()
												+ "-"
												+ e.getStackTrace()[0]
														.toString();
										int idcode = 0x23100002;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												nonActiveBATid >> 32,
												nonActiveBATid & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9, 12 };
										String StringArr[] = {
												schedule_Name, reason };

										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										targetEvt.genEvtData(idcode, gen, 1, 3, 79);
									}
									try {
										long idx = server.evtMgr
												.issueEvent(
														takeSISuccessfully ? 1
																: 3,
														"Schedule Name:"
																+ schedule_Name
																+ " SS ID:"
																+ Long.toHexString(
																		mirror_snap_bas_id[seqNo][1])
																		.toUpperCase()
																+ " Take SI ID:"
																+ Long.toHexString(
																		mirror_snap_bat_id[seqNo][1])
																		.toUpperCase()
																+ (takeSISuccessfully ? ""
																		: " Take SI Fail"),
														schedule_Uid);
										server.issueNewEvent(idx);
										if (!takeSISuccessfully) {
											sch_result = 2;
										}
									} catch (Exception xe) {
										log.debug("", xe);
									}
								}

								log.debug("OUTactive dst aync_snap_batid:"
										+ Long.toHexString(mirror_snap_bat_id[seqNo][1]));
								mirror_createNewBAT[seqNo][1] = true;
							}
						}
						// Start Async
						log.debug("before asyncAndContinueExistingSMP VP ID:"
								+ Long.toHexString(mirror_smp_id[seqNo]));

						if (!isBATMappedOnVSSHost[seqNo]) {
							sDevice[seqNo]
									.asyncAndContinueExistingSMP(
											0,
											mirror_src_sms_id[seqNo],
											mirror_smp_id[seqNo],
											src_async_id[seqNo][1]);
						}

						// fastpassing sync smp:
						sDevice[seqNo]
								.getAgent()
								.syncSMP(
										0,
										mirror_smp_id[seqNo],
										mirror_src_async_bas_id[seqNo],
										src_async_id[seqNo][1], -1, -1,
										sDevice[seqNo].uid);
						if (rDevice[seqNo] != null) {
							rDevice[seqNo]
									.getAgent()
									.syncSMP(
											0,
											mirror_smp_id[seqNo],
											mirror_src_async_bas_id[seqNo],
											src_async_id[seqNo][1], -1, -1,
											rDevice[seqNo].uid);
						}

						log.debug("after asyncAndContinueExistingSMP VP ID:"
								+ Long.toHexString(mirror_smp_id[seqNo]));
					} catch (Exception xe) {
						jobCompleted = false;
						log.debug("Async Exception "
								+ Long.toHexString(mirror_smp_id[seqNo]));
						// An exception here is rethrown, so jobCompleted never reaches the failure
						// branch below. The remaining pairs are also abandoned, and control goes
						// straight to the finally block.
						throw xe;
					}
					// Gen event from ec handle
					try {
						if (!jobCompleted) { // unsuccess
							int idcode = 0x131800A8;
							int valNameIdxArr[] = {};
							long ValueArr[] = {};
							int strNameIdxArr[] = { 20, 14 };
							String ScheduleName = schedule_Name;
							String DeviceID = Integer
									.toHexString(
											sDevice[seqNo].deviceID)
									.toUpperCase();
							if (ScheduleName.equals(""))
								ScheduleName = "--";
							String StringArr[] = { ScheduleName,
									DeviceID };
							GenEventDataArr gen = new GenEventDataArr(
									valNameIdxArr, ValueArr,
									strNameIdxArr, StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
						}

						long idx = server.evtMgr
								.issueEvent(
										jobCompleted ? 9 : 15,
										"Schedule Name:"
												+ schedule_Name
												+ " VP ID:"
												+ Long.toHexString(
														mirror_smp_id[seqNo])
														.toUpperCase()
												+ " VS ID:"
												+ Long.toHexString(
														mirror_src_sms_id[seqNo])
														.toUpperCase()
												+ (jobCompleted ? " Start Async"
														: " Async Fail"),
										schedule_Uid);
						server.issueNewEvent(idx);
					} catch (Exception xe) {
						log.debug("", xe);
					}
				}
			} finally {
				// Volumes locked by lock_vol_mirror2 are always released, even after an exception.
				// The handles may still be null if locking itself failed.
				unLock_vol_mirror2(newHostAgent, disk_src_sms, handles,
						schedule_Name, vssFileName);
				// With no flush agent reachable, each source volume is checked for a mapping. Its
				// BAT id is read from offset 52 of the 152-byte SMS record. If that read fails,
				// bat_ID stays 0.
				if (newHostAgent.isEmpty()) {
					for (int i = 0; i < scheTaskLength; i++) {
						long bat_ID = 0;
						byte[] mirror_sms_ouput = new byte[152];
						try {
							sDevice[i].getSMSData(0L,
									mirror_src_sms_id[i], mirror_sms_ouput);
							bat_ID = Tool.getLong(mirror_sms_ouput, 52, 8);
						} catch (Exception ee) {
						}

						if (!isMapped(sDevice[i], Long.toString(bat_ID), true)) {
							String msg = " Source volume(0x"
									+ Long.toHexString(bat_ID).toUpperCase()
									+ ") is not mapped";
							log.debug("VS ID:"
									+ Long.toHexString(mirror_src_sms_id[i])
											.toUpperCase() + msg);
							// Log error messages
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A9;
							int valNameIdxArr[] = {};
							long ValueArr[] = {};
							int strNameIdxArr[] = { 20, 14 };
							String ScheduleName = schedule_Name;
							String DeviceID = Integer.toHexString(
									sDevice[i].deviceID).toUpperCase();
							if (ScheduleName.equals(""))
								ScheduleName = "--";
							String StringArr[] = { ScheduleName, DeviceID };
							GenEventDataArr gen = new GenEventDataArr(
									valNameIdxArr, ValueArr, strNameIdxArr,
									StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
							try {
								long idx = server.evtMgr
										.issueEvent(
												15,
												"Schedule Name:"
														+ schedule_Name
														+ " VP ID:"
														+ Long.toHexString(
																mirror_smp_id[i])
																.toUpperCase()
														+ msg, schedule_Uid);
								server.issueNewEvent(idx);
							} catch (Exception xe) {
							}
						}
					}
					log.debug("Schedule: " + schedule_Name
							+ " No anyone connected flush agent");
					try {
						// A set is used so each distinct source device gets only one "no flush
						// agent" event.
						Set<Device> intSet = new HashSet<Device>();
						for (int i = 0; i < scheTaskLength; i++) {
							intSet.add(sDevice[i]);
						}
						Iterator iterator = intSet.iterator();
						while (iterator.hasNext()) {
							Device element = (Device) iterator.next();
							EventGenerater evt = new EventGenerater(element);
							int idcode = 0x131800AA;
							int valNameIdxArr[] = {};
							long ValueArr[] = {};
							int strNameIdxArr[] = { 20, 14 };
							String ScheduleName = schedule_Name;
							String DeviceID = Integer.toHexString(
									element.deviceID).toUpperCase();
							if (ScheduleName.equals(""))
								ScheduleName = "--";
							String StringArr[] = { ScheduleName, DeviceID };
							GenEventDataArr gen = new GenEventDataArr(
									valNameIdxArr, ValueArr, strNameIdxArr,
									StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
						}
						long idx = server.evtMgr.issueEvent(15,
								"Schedule Name:" + schedule_Name
										+ " No anyone connected flush agent",
								schedule_Uid);
						server.issueNewEvent(idx);
					} catch (Exception xe) {
					}
				}
			}

			// connect them
			if ((CurrSchedule.getString("bu_type")
					.equals(ScheduleThread.TYPE_STARTSYNCASNAP))) {

				for (int i = 0; i < scheTaskLength; i++) {
					Device sourcedevice = sDevice[i];
					Device targetDevice = (rDevice[i]) == null ? sDevice[i]
							: rDevice[i];

					tasks = new ArrayList();
					// This reuses the list stored for pair i. The list is null for pairs skipped
					// earlier, so they must not reach the add calls.
					tasks = belongScheduleSnapshot.get(i);
					if (mirror_snap_bas_id[i][0] != -1) {
						sDevice[i].setBATLabel_raw(
								mirror_snap_sas_id[i][0],
								mirror_snap_bas_id[i][0],
								mirror_snap_bat_id[i][0], true, schedule_Uid);
						sDevice[i].setBATLabel_raw(
								mirror_snap_sas_id[i][0],
								mirror_snap_bas_id[i][0],
								mirror_snap_bat_id[i][0], false,
								schedule_Name);
						mirror_snap_bat_data[i][0] = sDevice[i]
								.getBATData_raw(mirror_snap_sas_id[i][0],
										mirror_snap_bas_id[i][0],
										mirror_snap_bat_id[i][0]);
						tasks.add("0:" + mirror_snap_bat_id[i][0]);
					}
					if (mirror_snap_bas_id[i][1] != -1) {
						targetDevice.setBATLabel_raw(
								mirror_snap_sas_id[i][1],
								mirror_snap_bas_id[i][1],
								mirror_snap_bat_id[i][1], true, schedule_Uid);
						targetDevice.setBATLabel_raw(
								mirror_snap_sas_id[i][1],
								mirror_snap_bas_id[i][1],
								mirror_snap_bat_id[i][1], false,
								schedule_Name);
						mirror_snap_bat_data[i][1] = targetDevice
								.getBATData_raw(mirror_snap_sas_id[i][1],
										mirror_snap_bas_id[i][1],
										mirror_snap_bat_id[i][1] );
						tasks.add("1:" + mirror_snap_bat_id[i][1]);
					}
					belongScheduleSnapshot.put(i, tasks);
				}
			}
		}
	}
}
