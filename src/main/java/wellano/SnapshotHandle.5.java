package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.LogicalDrive;
import jalterix.data.SnapVol;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import jalterix.snapshot.SnapshotVolInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import ndmp.data.Rule;

import ntool.SchedulerLib;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import tool.Tool;

/**
 * Takes one scheduled snapshot for every snapshot set (BAS) listed for the current schedule. Each
 * array field is indexed by task position, from 0 to scheTaskLength - 1, and sDevice[i] is the
 * device that holds snap_bas_id[i].
 */
public class SnapshotHandle {

	static Logger log = Logger.getLogger("ndmp_log");

	
	Server server;

	/**
	 * These are byte offsets into the raw BAS and BAT records. They must be set before
	 * makeSnapshot_EI2 runs, because the Tool.getInt and Tool.getLong reads depend on them.
	 */
	static int BAS_DATA_SAS_UID;
	static int BAS_DATA_AFFMEDIA_LOW;
	static int BAS_DATA_AFFMEDIA_HIGH;
	static int BAT_DATA_BAS_UID;
	static int BAT_DATA_BAT_UID;


  	public JSONObject CurrSchedule;
  	
  	public String schedule_Uid;
	public String schedule_Name = "";
	
	public Long[] snap_bas_id;
	public Long[] snap_bat_id;
	public Long[] snap_sas_id;
	public byte[][] snap_bat_data;
	public boolean[] createNewBAT;
	public ArrayList[] belongBATs;

	ArrayList CurrScheduleRules = new ArrayList();
	/**
	 * Keyed by task index, this holds the last prune reason recorded for that set: 1 = too old, 2
	 * = over the schedule count, 3 = over the device limit. A later rule overwrites an earlier
	 * one.
	 */
	HashMap<Integer, Integer> prune_bat_datas_reason = new HashMap<>();
	
	public int[] target_ld_id = null;
	public int[] target_ld_tag = null;
	
	public ArrayList tasks = new ArrayList();
	public HashMap<Integer, ArrayList> belongScheduleSnapshot  = new HashMap<Integer, ArrayList>();
	public Device[] sDevice = null; 
	public int scheTaskLength=0; 
	SnapshotCmd snap;
	SnapshotCmd[] snapCmd_data;
	
	public int sch_result = 0;
    Agent agent;
	public  long snapshot_time;
	
	
	/**
	 * The run has four phases. It finds the host disks and flush agents, prunes and picks a free
	 * snapshot image per set, locks, flushes and activates, then unlocks, labels and prunes.
	 * Callers must fill sDevice, snap_bas_id, snap_sas_id, snap_bat_id, snap_bat_data,
	 * createNewBAT and belongBATs, and make each of them at least scheTaskLength long.
	 */
	public void makeSnapshot_EI2() throws AgentException, EIException, IOException, SnapshotException, DBFlushException{
        int retc = 3;
        HashMap prune_bat_datas_byBAS = new HashMap();
        ConcurrentHashMap<String, Agent> agentListForFlush = new ConcurrentHashMap<String, Agent>();
        ArrayList<Agent> newHostList = new ArrayList<Agent>();
        HashMap globalVal = sDevice[0].dataManager
        .getEIObjectsInMap(24);
        HashMap<Long, Long> nonActiveBATmap = new HashMap<Long, Long>();
        HashMap<String, SnapshotCmd> snapCmd_ip = new HashMap<String, SnapshotCmd>();
        snapCmd_data = new SnapshotCmd[scheTaskLength];
  		SnapVol[] disk_bas = new SnapVol[scheTaskLength];
  		int[] purge_id= new int[scheTaskLength];
  		target_ld_id = new int[scheTaskLength];
  		target_ld_tag = new int[scheTaskLength];
  		
  		long[] bat_ID = new long[scheTaskLength];
  		long[] bas_ID = new long[scheTaskLength];
  		for (int i = 0; i < scheTaskLength; i++) {	
  			// This reads 8 bytes at BAS_DATA_AFFMEDIA_LOW into bat_ID. That covers the 4-byte id
  			// read just above plus the 4 bytes after it. The result is the source volume's BAT,
  			// and its SAS uid is used to read that BAT.
  			byte[] bas_data = sDevice[i].getBASData_raw(0, snap_bas_id[i]);
  			snap_sas_id[i] = Tool.getLong(bas_data, BAS_DATA_SAS_UID, 8);
  			target_ld_id[i] = Tool.getInt(bas_data, BAS_DATA_AFFMEDIA_LOW, 4);
  			target_ld_tag[i] = Tool.getInt(bas_data, BAS_DATA_AFFMEDIA_HIGH, 4);

  			bat_ID[i] = Tool.getLong(bas_data, BAS_DATA_AFFMEDIA_LOW, 8); 
  			byte[] vv_data = sDevice[i].getBATData_raw(snap_sas_id[i], 0, bat_ID[i]);
  			bas_ID[i] = Tool.getLong(vv_data, BAT_DATA_BAS_UID, 8);

  			log.debug("bas_ld_id:" + Integer.toHexString(target_ld_id[i]) + " bas_ld_tag:" + target_ld_tag[i]);

  			Iterator ite;

  			// When set, this says the schedule's auth data names an in-band host for this set.
  			// Only then is a host disk looked up through that host's SnapshotCmd.
  			boolean hasLocalInbandAgent = false;	//set local flush agent, if scheme do't contains local ip flush volume.
  			// Sets that canDoSnapshot rejects get no host disk lookup here. They are also skipped
  			// when the image is activated later.
  			if (canDoSnapshot(snap_bas_id[i])) {
  				try {
  					JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
  					// Each host IP gets a single Agent and SnapshotCmd, cached in snapCmd_ip. Sets
  					// that share an IP share the command object, and the agent is also put in the
  					// flush list so it takes part in the lock and flush.
  					for (int j = 0; j < scheTaskLength; j++) {
  						JSONObject AuthDataObj = AuthDataList.getJSONObject(j);
  						if (snap_bas_id[i] == AuthDataObj.getLong("BASUid")) {
  							String inbandip = AuthDataObj.getString("Inbandip");
  							if (!inbandip.equals("")) {
  								hasLocalInbandAgent = true;
  								if (!snapCmd_ip.containsKey(inbandip)) {
  									Agent agent = initInbandSnapCmd(inbandip);
  									agentListForFlush.put(inbandip, agent);
  									SnapshotCmd snap = new SnapshotCmd(agent);
  									snapCmd_ip.put(inbandip, snap);
  									snapCmd_data[i] = snap;
  								} else {
  									snapCmd_data[i] = snapCmd_ip.get(inbandip);
  								}
  							}
  						}
  					}

  				} catch (Exception e) {
  					hasLocalInbandAgent = false;
  					e.printStackTrace();
  					log.debug("Schedule Name:" + schedule_Name + " set inband flush agent and SnapshotCmd error");
  				}
  				if (hasLocalInbandAgent) {
  					SnapVol disk;
  					// The search runs on getVols2(true) first and falls back to getVols2() only if
  					// nothing matched. A disk matches only when both the LD id and the partition
  					// tag are equal.
  					for (ite = snapCmd_data[i].getVols2(true).iterator(); ite.hasNext();) {
  						disk = (SnapVol) ite.next();
  						log.debug("snap.getVols() " + "disk.getLdLvId:"
  								+ Integer.toHexString(disk.getLdLvId()) + " disk.getPartTag:" + disk.getPartTag());

  						if ((disk.getLdLvId() == target_ld_id[i])
  								&& (disk.getPartTag() == target_ld_tag[i])) {
  							disk_bas[i] = disk;
  							break;
  						}
  					}

  					if (disk_bas[i] == null) {
  						for (ite = snapCmd_data[i].getVols2().iterator(); ite.hasNext();) {
  							disk = (SnapVol) ite.next();
  							log.debug("snap.getVols() " + "disk.getLdLvId:"
  									+ Integer.toHexString(disk.getLdLvId()) + " disk.getPartTag:" + disk.getPartTag());

  							if ((disk.getLdLvId() == target_ld_id[i])
  									&& (disk.getPartTag() == target_ld_tag[i])) {
  								disk_bas[i] = disk;
  								break;
  							}
  						}
  					}

  					// A missing disk is only logged. Later steps check disk_bas[i] for null before
  					// any disk-based lock or unlock.
  					if (disk_bas[i] == null) {
  						log.debug("makeSnapshot_EI2() Can't find BAS disk on host, the bas_ld_id="
  								+ Integer.toHexString(target_ld_id[i]) + " bas_ld_tag="
  								+ Integer.toHexString(target_ld_tag[i]));
  					} else if ((disk_bas[i] != null) && (!isDiskOwner(snapCmd_data[i], disk_bas[i].getPhysicalDiskNum()))) {
  						log.debug("Schedule Name:" + schedule_Name + " ignore for no disk:"
  								+ disk_bas[i].getPhysicalDiskNum() + " Owner");
  						// This return stops the whole run, for every set, when this host does not
  						// own the matching disk. Nothing has been locked or created yet at this
  						// point.
  						return;
  					}
  				}
  			}
  		}

        for(int i=0;i<scheTaskLength;i++){	
        	EventGenerater evt = new EventGenerater(sDevice[i]);
        	// Purge ids are only needed when global attribute 0 equals 2. In any other mode
        	// purge_id[i] stays 0 and is passed to setBASActive as 0.
        	if (Integer.parseInt(globalVal.get(dataServiceCode.GlobalAttribute[0]).toString()) == 2) {
        		
        		purge_id[i] = sDevice[i].getBASPurgeID_raw(snap_sas_id[i], snap_bas_id[i]);
				// A negative purge id means the set has no backup policy. A prune-only schedule is
				// written so that the second read can return a usable id.
				if (purge_id[i] < 0) {
					/* 确保backup策略可用 */
					BackupSchedule backup = BackupSchedule.createEmpty();
					backup.setPruneOnly(4233600, 0);
					sDevice[i].setBackupSchedule_raw(snap_sas_id[i], snap_bas_id[i], backup);
				}

				/* 再次得到SS的purge id */
				purge_id[i] = sDevice[i].getBASPurgeID_raw(snap_sas_id[i], snap_bas_id[i]);
        		
				// If the id is still negative after creating the policy, this throws before any
				// prune or lock for this set. Sets earlier in the loop have already been pruned at
				// that point.
				if(purge_id[i] < 0){
					log.debug("Can't get purge_id for BAS:0x" + Long.toHexString(snap_bas_id[i]));
			       throw new SnapshotException(
			                 "Can't get purge_id for BAS:0x" + Long.toHexString(snap_bas_id[i]));
				}
        	}
			// This collects the BAT ids that carry this schedule's UID, in the order
			// GatherBATs_raw returns them. The pruning below takes the oldest ones from index 0,
			// so it depends on that order.
			tasks = new ArrayList();
			belongBATs[i] = sDevice[i].GatherBATs_raw(snap_sas_id[i], snap_bas_id[i]);
			ArrayList alls = new ArrayList();
			Iterator iii = belongBATs[i].iterator();
			while (iii.hasNext()) {
				byte[] batdata = (byte[]) iii.next();
				long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID, 8);

				try {
					String n = sDevice[i].getBATsScheduleUID_raw(snap_sas_id[i], snap_bas_id[i],
							batid);
					if (n.equals(schedule_Uid)) {
						tasks.add(batid + "");
					} 
				} catch (Exception e) {
					log.debug(
							"getBATLabel_raw error On BAT:" + Long.toHexString(batid), e);
				}
			}

			belongScheduleSnapshot.put(i, tasks);
			
			// needReloadBATs is set only when something was queued for pruning. Nothing is deleted
			// here. The queued records are removed after the new image is activated.
			boolean needReloadBATs = false;
			int belongScheduleSnapshot_cnt = 0;
			try {
				ArrayList prune_bat_datas = new ArrayList();
				
				ArrayList tmpTasks = (ArrayList) belongScheduleSnapshot.get(i);
				// This is the size before pruning. It is used later to subtract this schedule's
				// own images from the active count.
				belongScheduleSnapshot_cnt = tmpTasks.size();
				
				Iterator pi;
				for (pi = CurrScheduleRules.iterator(); pi.hasNext();) {
					Rule rule = (Rule) pi.next();
					// Type 3 is a count rule that keeps the newest rule.every_time images. Type 4
					// is an age rule that drops images whose age is at least rule.every_time.
					if (rule.type == 3) {
						int ActivedBATSperBAScount = BASHasBATACount_raw(i)[1];
						if (ActivedBATSperBAScount >= sDevice[i].maxSnapshotCountPerVolume()) {
							// Example: 10 active and a maximum of 8 gives prune_l = 2. The loop
							// runs 0 to 2 and queues 3 images, which frees a slot for the new one.
							int prune_l = ActivedBATSperBAScount - sDevice[i].maxSnapshotCountPerVolume();
							// remove(0) on an empty task list throws IndexOutOfBoundsException.
							// The catch below turns that into a prune-exception event for this
							// set.
							for (int l = 0; l <= prune_l; l++) {
								long batid = Long.parseLong(tmpTasks.remove(0).toString());

								try {
									prune_bat_datas.add(sDevice[i].getBATData_raw(
											snap_sas_id[i], snap_bas_id[i], batid));
									log.debug("Schedule Name:"
											+ schedule_Name
											+ " Snapshot Set:0x"
											+ Long.toHexString(snap_bas_id[i])
											+ ", activated SI count has reached the maximum number");
									prune_bat_datas_reason.put(i, 3);
								} catch (Exception e) {
								}
							}
						}

						// Example: 5 tasks with every_time 3 gives prune_c = 2, so 3 are queued
						// and 2 remain. After the new image the schedule holds 3. When prune_c is
						// negative the loop does not run.
						int prune_c = tmpTasks.size() - rule.every_time;
						log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
								+ Long.toHexString(snap_bas_id[i]) + " prune_sches tasks:"
								+ tmpTasks + ", tmpTasks.size():" + tmpTasks.size()
								+ ", rule.every_time:" + rule.every_time + ",prune_c:"
								+ prune_c);
						for (int c = 0; c <= prune_c; c++) {
							long batid = Long.parseLong(tmpTasks.remove(0).toString());
							try {
								prune_bat_datas.add(sDevice[i].getBATData_raw(
										snap_sas_id[i], snap_bas_id[i], batid));
								prune_bat_datas_reason.put(i, 2);
							} catch (Exception e) {
								log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
										+ Long.toHexString(snap_bas_id[i])
										+ ", failed getBATData_raw:"
										+ Long.toHexString(batid), e);
							}
						}
					} else if (rule.type == 4) {
						int ActivedBATSperBAScount = BASHasBATACount_raw(i)[1];
						if (ActivedBATSperBAScount >= sDevice[i].maxSnapshotCountPerVolume()) {
							int prune_l = ActivedBATSperBAScount
									- sDevice[i].maxSnapshotCountPerVolume();
							for (int l = 0; l <= prune_l; l++) {
								long batid = Long.parseLong(tmpTasks.remove(0).toString());
								try {
									prune_bat_datas.add(sDevice[i].getBATData_raw(
											snap_sas_id[i], snap_bas_id[i], batid));
									log.debug("Schedule Name:"
											+ schedule_Name
											+ " Snapshot Set:0x"
											+ Long.toHexString(snap_bas_id[i])
											+ ", activated SI count has reached the maximum number");
									prune_bat_datas_reason.put(i, 3);
								} catch (Exception e) {
								}
							}
						}
						// This is the device time relative to Device.BASETIME, on the same scale
						// as the 4-byte stamp at offset 40 of a BAT record. If getTime fails it
						// stays 0.
						int basetime = 0;
						try {
							basetime = (((Long) sDevice[i].getTime().get(0)).intValue() - ((int) Device.BASETIME));
						} catch (Exception ex) {
							log.debug("device.getTime()failed");
						}
						Iterator j;
						for (j = tmpTasks.iterator(); j.hasNext();) {
							long batuid = Long.parseLong(j.next().toString());

							byte[] bat_data = null;
							try {
								bat_data = sDevice[i].getBATData_raw(snap_sas_id[i],
										snap_bas_id[i], batuid);
							} catch (Exception e) {
								log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
										+ Long.toHexString(snap_bas_id[i])
										+ ", failed getBATData_raw:"
										+ Long.toHexString(batuid), e);
							}

							// A BAT whose record can't be read is dropped from the task list. It
							// is neither queued for pruning nor counted afterwards.
							if (bat_data == null) {
								j.remove();
								continue;
							}

							// Example: basetime 1000, stamp 400 and every_time 600 give an age of
							// 600, which is at least 600, so the image is pruned.
							if (basetime - Tool.getInt(bat_data, 40, 4) >= rule.every_time) {
								prune_bat_datas.add(bat_data);
								prune_bat_datas_reason.put(i, 1);

								j.remove();
							}
						}
					}
				}
				
				prune_bat_datas_byBAS.put(i, prune_bat_datas);

				log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
						+ Long.toHexString(snap_bas_id[i]).toUpperCase() + ", prune_bat_datas:"
						+ prune_bat_datas.size());
				
				if (prune_bat_datas.size() > 0) {
					needReloadBATs = true;
				}
			} catch (Exception e) {
				int idcode = 320340109;
				int[] valNameIdxArr = new int[0];
				long[] ValueArr = new long[0];
				int[] strNameIdxArr = new int[2];
				strNameIdxArr[0] = 20;
				strNameIdxArr[1] = 14;
				String ScheduleName = schedule_Name;
				String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
				if (ScheduleName.equals("")) {
					ScheduleName = "--";
				}
				String[] StringArr = { ScheduleName, DeviceID };
				GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
						strNameIdxArr, StringArr);
				evt.genEvtData(idcode, gen, 1,
						2,
						79);
				
				try {
					long idx = 0;
					idx = server.evtMgr.issueEvent(3, "Schedule Name:"
							+ schedule_Name + " SS ID:"
							+ Long.toHexString(snap_bas_id[i]).toUpperCase()
							+ " Prune Exception:" + e.getMessage() , schedule_Uid);
					server.issueNewEvent(idx);
					
					sch_result = 2;
				} catch (Exception e1) {
				}
				
				log.debug("My Schedule Prune Exception:" + SchedulerLib.toScheduleString(CurrSchedule), e);
			}

			// After queuing a prune, the list of this schedule's BATs is rebuilt from the device.
			// This time it matches on getBATLabel_raw instead of the schedule UID.
			if (needReloadBATs) {
				belongBATs[i] = sDevice[i].GatherBATs_raw(snap_sas_id[i], snap_bas_id[i]);
				tasks = new ArrayList();
				
				iii = belongBATs[i].iterator();
				while (iii.hasNext()) {
					byte[] batdata = (byte[]) iii.next();
					long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID, 8);
					
					try {
						String n = sDevice[i].getBATLabel_raw(snap_sas_id[i], snap_bas_id[i],
								batid, true);
						if (n.equals(schedule_Uid)) {
							tasks.add(batid + "");
						} 
					} catch (Exception e) {
						log.debug("getBATLabel_raw error On BAT:" + Long.toHexString(batid), e);
					}
				}

				belongScheduleSnapshot.put(i, tasks);
			}
			
			int[] batCount = BASHasBATACount_raw(i);
			int totalActiveSI_cnt = batCount[1];
			
			// These are active images that this schedule does not own. If they alone reach the
			// limit in global attribute 1, pruning the schedule's own images can't make room, so
			// the set fails.
			int notIncludeSchSI_cnt = totalActiveSI_cnt - belongScheduleSnapshot_cnt;
			
			if(notIncludeSchSI_cnt >= Integer.parseInt(globalVal.get(dataServiceCode.GlobalAttribute[1]).toString()) )
			{	
				log.debug("BAS:0x"+Long.toHexString(snap_bas_id[i]) + " has reached MAX Actived Snapshot images:"+batCount[1]);
				createNewBAT[i]=false;
				
				try {
					int idcode = 320340110;
					int[] valNameIdxArr = new int[1];
					valNameIdxArr[0] = 22;  
					long[] ValueArr = new long[1];
					ValueArr[0] = batCount[1];
					int[] strNameIdxArr = new int[2];
					strNameIdxArr[0] = 20;
					strNameIdxArr[1] = 14;
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if (ScheduleName.equals("")) {
						ScheduleName = "--";
					}
					String[] StringArr = { ScheduleName, DeviceID };
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
							strNameIdxArr, StringArr);
					evt.genEvtData(idcode, gen,
							1,
							2,
							79);

					long idx = 0;
					idx = server.evtMgr.issueEvent(3, "Schedule Name:"
							+ schedule_Name + " SS ID:" + Long.toHexString(snap_bas_id[i]).toUpperCase()
							+ " has reached MAX Actived Snapshot images:"+batCount[1] , schedule_Uid);
					server.issueNewEvent(idx);
					
					sch_result = 2;

				} catch (Exception e) {
					log.debug("" , e);
				}
				// Throwing here ends the whole run before anything is locked. Sets already handled
				// keep their pruning queue, but it is never applied.
				throw new SnapshotException(
		                "Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + " has reached MAX Actived Snapshot images:"+batCount[1]);
			}
			else if(batCount[1] > Integer.parseInt(globalVal.get(dataServiceCode.GlobalAttribute[1]).toString()))
			{
				log.debug("BAS:0x"+Long.toHexString(snap_bas_id[i]) + " has reached MAX Snapshot images:"+batCount[1]);
				createNewBAT[i]=false;
			}
			
			// A 0 return means there is no free BAT to activate. One is created below unless
			// createNewBAT[i] was cleared.
			snap_bat_id[i] = BASHasEmptyBAT_raw(i);
			if(snap_bat_id[i]== 0){ // no snapshot image can use, need create new one
				if(!createNewBAT[i]){
					try {
						int idcode = 320340110;
						int[] valNameIdxArr = new int[1];
						valNameIdxArr[0] = 22;  
						long[] ValueArr = new long[1];
						ValueArr[0] = batCount[1];
						int[] strNameIdxArr = new int[2];
						strNameIdxArr[0] = 20;
						strNameIdxArr[1] = 14;
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
						if (ScheduleName.equals("")) {
							ScheduleName = "--";
						}
						String[] StringArr = { ScheduleName, DeviceID };
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
								strNameIdxArr, StringArr);
						evt.genEvtData(idcode, gen,
								1,
								2,
								79);

						long idx = 0;
						idx = server.evtMgr.issueEvent(3, "Schedule Name:"
								+ schedule_Name + " SS ID:"
								+ Long.toHexString(snap_bas_id[i]).toUpperCase()
								+ " has reached MAX Snapshot images:"+batCount[0] , schedule_Uid);
						server.issueNewEvent(idx);

						sch_result = 2;

					} catch (Exception e) {
					}
					throw new SnapshotException("Schedule Name:"
							+ schedule_Name + " Snapshot Set:0x"
							+ Long.toHexString(snap_bas_id[i])
							+ " has reached MAX Snapshot images:"+batCount[0]);
				}
				// Status 1 from createAndGetBAT_raw is retried every 3.5 seconds with no limit.
				// Any other status goes up to the caller.
				while(true){
					try{
						snap_bat_id[i] = Tool.getLong(sDevice[i].createAndGetBAT_raw(snap_bas_id[i], 0), BAT_DATA_BAT_UID, 8);
						break;
					}catch(EIException e){
						if(e.status == 1){
							try{
								Thread.currentThread().sleep(3500);
							}catch(InterruptedException ex){}
						}else{
							throw e;
						}
					}
				}
				log.debug("create new batid:" + Long.toHexString(snap_bat_id[i]));
			}
			// This records the empty BAT so that an activation failure event can report its id.
			nonActiveBATmap.put(snap_bas_id[i], BASHasEmptyBAT_raw(i));
			
			// Each flush entry is "ip,platform,disk", and entries are separated by ';'. Only
			// three-field entries name a host, and each new host IP gets an Agent logged in on
			// port 58632.
			String[] flush = getFlushInformation(sDevice[i], snap_sas_id[i],bas_ID[i], bat_ID[i]).split("[;]");
            
            for (int j = 0; j < flush.length; j++) {
                log.debug("flush[" + j + "]: "+ flush[j]);

                String[] args = splitWithNullString(flush[j], ",");

                if (args.length == 3) {
                    String ip = args[0];

                    if (!agentListForFlush.containsKey(ip)) {
                        try {
                            Agent agent = new Agent(ip, 58632,
                                    (byte) 4, false,
                                    false, false);
                            log.debug("IP: " + ip + " init Agent");

                            agent.login();
                            agentListForFlush.put(agent.ip, agent);

                        } catch (Exception e) {
                            try {
                                int idcode = 320340112;
                                int[] valNameIdxArr = new int[0];
                                long[] ValueArr = new long[0];
                                int[] strNameIdxArr = new int[3];
                                strNameIdxArr[0] = 20;
                                strNameIdxArr[1] = 14;
                                strNameIdxArr[2] = 19;
                                String ScheduleName = schedule_Name;
                                String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();

                                if (ScheduleName.equals("")) {
                                    ScheduleName = "--";
                                }

                                String[] StringArr = { ScheduleName, DeviceID, ip };
                                GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
                                        ValueArr, strNameIdxArr, StringArr);
                                evt.genEvtData(idcode, gen,
                                        1, 2,
                                        79);

                                long idx = 0;
                                idx = server.evtMgr.issueEvent(3,
                                        "Schedule Name:" + schedule_Name + " SS ID:"
                                        + Long.toHexString(snap_bas_id[i]).toUpperCase()
                                        + " Exception: Flush agent connect failed", schedule_Uid);
                                server.issueNewEvent(idx);
                                sch_result = 2;
                            } catch (Exception e1) {
                            }

                            log.debug("IP: " + ip + " Login Fail: " + e.getMessage());
                        }
                    }
                }
            }
  		}
  		
  		/* hosts with VSS go last, the others first */
        if((agent != null) && (!agentListForFlush.containsKey(agent.ip))){
        	agentListForFlush.put(agent.ip, agent);
        }
        
        // Non-VSS hosts are inserted at the front, so they go in reverse insertion order. VSS
        // hosts are appended at the end. This way plain flushes run before VSS hosts, which take
        // the image while locked.
        for (String ip : agentListForFlush.keySet()) {
        	Agent a = (Agent) agentListForFlush.get(ip);
        	SnapshotCmd snapCmd = new SnapshotCmd(a);
        	// Each agent is asked once per run whether it has VSS. The stored flag decides the
        	// lock path here and the unlock path in the finally block.
        	a.setVssExistFlag(snapCmd.isVSSExist());
        	
        	if(a.isVssExistFlag() == true){
        		newHostList.add(a);
        	}else{
        		newHostList.add(0, a);
        	}
        }
        
        String vssCmdFileName[] = new String[newHostList.size()];
        // These are indexed by host position in newHostList. Each lock result is kept for the
        // unlock of the same host.
        byte retVol[][] = new byte[newHostList.size()][]; /* the data for unlockHostLunByDisk */
        boolean isBATMapOnHost[] = new boolean[newHostList.size()];
        boolean isBATMappedOnVSSHost[] = new boolean[snap_bas_id.length];
        
        String flushRetStr ="";
        
        boolean isThroughVSS = false;

        // This marks the LDs as locked by this schedule. It is released by unLockLockVol in the
        // finally block for every set.
        server.scheduleThread.lockLockVol(target_ld_id, target_ld_tag, this, schedule_Name);
        for(int i = 0; i < snap_bas_id.length; i++){
            
        	Device device = sDevice[i];
            EventGenerater evt = new EventGenerater(device);

            // The source volume comes from the first vvIdList entry, parsed as hex. The same value
            // is used for every set in the loop.
            JSONArray vvIdList = CurrSchedule.optJSONArray("vvIdList");
            JSONObject vvObj = vvIdList.optJSONObject(0);
            String vvIDStr = vvObj.optString("vvId");
            long vv_bat_id = Long.parseLong(vvIDStr, 16);

            BAT volBat = new BAT(sDevice[i].getBATData_raw(0l, 0l, vv_bat_id), sDevice[i]);
            long vv_bas_id = volBat.getBASUid();
            BAS volBas = new BAS(sDevice[i].getBASData_raw(0, vv_bas_id), 0, sDevice[i]);
            // A non-empty VV FS_SYS attribute marks a NAS cache volume. That kind is flushed with
            // a system sync command instead of host locks.
            boolean isFSVol = !volBas.getVVFS_SYSAttribute().equalsIgnoreCase("") ? true : false;
            /* 判断是否是FS卷, 是FS卷不需要lock */
            
        	try {
        		if(!isFSVol) {/* not fssNasCache Volume */
					for (int h = 0; h < newHostList.size(); h++) {
						try {
							Agent a = (Agent) newHostList.get(h);
							String bas_disk_name;
							Vector v = null; /* return data when lockVolume */
							SnapshotCmd snapCmd = new SnapshotCmd(a);
							boolean outband = false;
							if (a != null) {
								ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();

								isBATMapOnHost[h] = snapCmd.isBATMapOnHost(bat_ID[i]);
								if (isBATMapOnHost[h]) {
									isThroughVSS = a.isVssExistFlag();

									/* flush before snapshot */
									/* 执行pre flush command */
									if (isThroughVSS) {
										isBATMappedOnVSSHost[i] = true;
										Vector fileData = new Vector();

										try {
											vssCmdFileName[h] = a.sendVSSCmdFile(
													Long.toHexString(snap_bas_id[i]),
													fileData, true, device.deviceID);
										} catch (AgentException e) {
											log.debug("makeSnapshot_EI2 sendVSSCmdFile=", e);
											e.printStackTrace();
										}
									}

									String[] flush = getFlushInformation(device,
											snap_sas_id[i], bas_ID[i], bat_ID[i]).split("[;]");
									for (int j = 0; j < flush.length; j++) {
										String[] args = splitWithNullString(flush[j], ",");

										/* check whether local flush */
										if (outband = (a.ip.equals(args[0])
												&& (args.length == 3))) {
											bas_disk_name = args[2];
											// Platform 0 takes a drive number, which is turned
											// into a \\.\PhysicalDriveN path. For other platforms
											// the disk field is used as it is.
											if (BAT.parsePlatform(args[1]) == 0) {
												bas_disk_name = "\\\\.\\PhysicalDrive"
														+ args[2];
											}

											log.debug(" bas_disk_name " + bas_disk_name);
											
											// VSS hosts gather volumes so that lockMultiVolume
											// handles them in one call. Other hosts lock each
											// volume right away.
											if(isThroughVSS){ 
												volinfos.add(new SnapshotVolInfo(null, null,
														target_ld_id[i], target_ld_tag[i],
														bas_disk_name));
											}else{
												/* lockVolume */
												v = lockVolume(a, bas_disk_name, target_ld_id[i],
														target_ld_tag[i]);
											}
											break;
										}
									}

									/* 如果該次檢查無local flush */
									if (!outband && disk_bas[i] != null) {
										if(isThroughVSS){
											SnapshotVolInfo volInfo = new SnapshotVolInfo(
													target_ld_id[i], target_ld_tag[i],
													disk_bas[i].getPhysicalDiskNum(),
													1);
											volInfo.setVolName("\\\\.\\PhysicalDrive"
													+ disk_bas[i].getPhysicalDiskNum());
											volinfos.add(volInfo);
										}else{
											bas_disk_name = "\\\\.\\PhysicalDrive"
													+ disk_bas[i].getPhysicalDiskNum();
											v = lockVolume(a, bas_disk_name, target_ld_id[i],
													target_ld_tag[i]);
										}
									}
									if(!isThroughVSS){
										if (v != null) {
											// Element 1 of the lock result is the token passed
											// back when unlocking. Element 2 is the flush message,
											// and only the first non-empty one is kept.
											retVol[h] = (byte[]) v.get(1);

											if(flushRetStr.length() == 0){
												flushRetStr = v.get(2).toString();
											}
										}
										
										// Once flushRetStr is set, every later non-VSS host that
										// holds the BAT raises the same flush event again.
										if (flushRetStr.length() != 0) {
											int idcode = stringToEventId(flushRetStr); /* get the event code. */
											int[] valNameIdxArr = new int[0];
											long[] ValueArr = new long[0];
											int[] strNameIdxArr = new int[2];
											strNameIdxArr[0] = 20;
											strNameIdxArr[1] = 14;
											String ScheduleName = schedule_Name;
											String DeviceID = Integer.toHexString(
													sDevice[i].deviceID).toUpperCase();
											if (ScheduleName.equals("")) {
												ScheduleName = "--";
											}
											String[] StringArr = { ScheduleName, DeviceID };
											GenEventDataArr gen = new GenEventDataArr(
													valNameIdxArr, ValueArr, strNameIdxArr,
													StringArr);
											evt.genEvtData(idcode, gen,
													1,
													2,
													79);

											long idx = 0;
											idx = server.evtMgr.issueEvent(
													3,
													"Schedule Name:"
															+ schedule_Name
															+ " SS ID:"
															+ Long.toHexString(
																	snap_bas_id[i]).toUpperCase()
															+ " Take SI ID:"
															+ Long.toHexString(
																	snap_bat_id[i])
																	.toUpperCase() + " "
															+ flushRetStr, schedule_Uid);
											server.issueNewEvent(idx);

											sch_result = 2;
										}
									}

								} else {
									log.debug("The BAT("+bat_ID[i]+") is not Map On the Host, so it's not lock Volume and Flush.");
									String type = "";
				                    if (sDevice[i].isESVA()) {
				                        type = "volume";
				                    } else {
				                        type = "partition";
				                    }
									int idcode = 320340119;
									int[] valNameIdxArr = new int[0];
									long[] ValueArr = new long[0];
									int[] strNameIdxArr = new int[3];
									strNameIdxArr[0] = 20;
									strNameIdxArr[1] = 14;
									strNameIdxArr[2] = 19;
									String ScheduleName = schedule_Name;
									String DeviceID = Integer.toHexString(
											sDevice[i].deviceID).toUpperCase();
									if (ScheduleName.equals("")) {
										ScheduleName = "--";
									}
									String[] StringArr = { ScheduleName, DeviceID, a.ip };
									GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
											ValueArr, strNameIdxArr, StringArr);
									evt.genEvtData(idcode, gen,
											1, 2,
											79);

									long idx = 0;
									idx = server.evtMgr.issueEvent(3,
											"Schedule Name:"
													+ schedule_Name
													+ " "+type+" ID:"
													+ Long.toHexString(bat_ID[i])
															.toUpperCase()
													+ " is not map on the host(IP:"
													+ a.ip + ") for flush data", schedule_Uid);
									server.issueNewEvent(idx);
									sch_result = 2;
								}

								if (volinfos.size() > 0) {
									/* mapping a volume through VSS needs a longer timeout */
									if(isThroughVSS){
										// This allows 300 s while VSS maps the volume, then sets
										// the timeout back to 60 s.
										a.setIOTimeout(300000);
									}
									
									v = lockMultiVolume(a, volinfos);

									/* restore default timeout. */
									if(isThroughVSS){
										a.setIOTimeout(60000);
									}

									if (v != null) {
										retVol[h] = (byte[]) v.get(1);
										if(flushRetStr.length() == 0){
											flushRetStr = v.get(2).toString();
										}
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {// for fssNasCache volume
					try {
						String cmdRet = "";
						// Setting backplaneSN to "0" makes serviceId 0. The sync target then
						// becomes "<controller>@0".
						device.backplaneSN = "0";
						int serviceId = Integer.parseInt(device.backplaneSN, 16);
						
						device.initAllLogicalDrives();
						device.refreshMediaExtents(volBat.getOwnSAS().getSASUid());
						device.initPeripheralDevice();
						ArrayList<LogicalDrive> arr = volBat.getOwnSAS().getBelongLds();
						
						/* 得到LD的Assign Controller */
						String assignCtrl = arr.get(0).getAssignControllerName().toLowerCase();
						// An "auto" assignment is sent to controller "a".
						if ("auto".equals(assignCtrl)) {
							assignCtrl = "a";
						}
						
						/* flush nas cache before snapshot. */
						String fssCmd = "system sync -p "+volBat.getBATIdString()+" -a -z "+assignCtrl+"@"+serviceId;
						Tool.printDebugMsg("Flush nas cache system sync command:" + fssCmd);
						// The sync is given 180 to run. A failure is only printed, and activation
						// still goes ahead.
						cmdRet = device.executeSetFSSCommand(fssCmd, 180);
						Tool.printDebugMsg("Flush nas cache system sync return: " + cmdRet);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(canDoSnapshot(snap_bas_id[i])){

					log.debug("INactive batid");
					
					// On a VSS host the image was already taken during the lock. Activating again
					// here would make a second image.
					if(isBATMappedOnVSSHost[i] == true){
						log.debug("Agent is for Exchange 2010, SI taken when lock");
					}else{
						
						boolean takeSISuccessfully = true;
						
						try {
							// setBASActive returns the id of the image it activated. That id
							// replaces snap_bat_id[i] and is what gets labelled later.
							snap_bat_id[i] = sDevice[i].setBASActive(snap_sas_id[i], snap_bas_id[i], 0, purge_id[i]);
							
							int idcode = 51380225;
							int[] valNameIdxArr = new int[2];
							valNameIdxArr[0] = 10;
							valNameIdxArr[1] = 11;  
							long[] ValueArr = new long[2];				
							// The 64-bit id is split into its high and low 32 bits. For example,
							// 0x100000002 gives 1 and 2.
							ValueArr[0] = snap_bat_id[i]>>32;
							ValueArr[1] = snap_bat_id[i] & 0xffffffffl;
							
							
							int[] strNameIdxArr = new int[1];
							strNameIdxArr[0] = 9;					
							
							String SIName = schedule_Name;
							if (SIName.equals("")) {
								SIName = "--";
							}
							String[] StringArr = { SIName };
							
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
									ValueArr, strNameIdxArr, StringArr);
							evt.genEvtData(idcode, gen,
									1,
									1,
									79);

						} catch (Exception e) {
							long nonActiveBATid = 0;
							if(nonActiveBATmap.get(snap_bas_id[i]) != null){
								nonActiveBATid = nonActiveBATmap.get(snap_bas_id[i]);
							} 
							
													
							takeSISuccessfully = false;
							// Only the first stack frame goes into the reason string.
							// getStackTrace()[0] assumes the trace is not empty.
							String reason = e.toString() + "-" + e.getStackTrace()[0].toString();
							
							int idcode = 588251138;
							int[] valNameIdxArr = new int[2];
							valNameIdxArr[0] = 10;
							valNameIdxArr[1] = 11;  
							long[] ValueArr = new long[2];				
							ValueArr[0] = nonActiveBATid>>32;
							ValueArr[1] = nonActiveBATid & 0xffffffffl;
													
							int[] strNameIdxArr = new int[2];
							strNameIdxArr[0] = 9;					
							strNameIdxArr[1] = 12;
							String[] StringArr = { schedule_Name, reason};
							
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
									ValueArr, strNameIdxArr, StringArr);
							evt.genEvtData(idcode, gen,
									1,
									3,
									79);
						}
							
						try {
							if(!takeSISuccessfully){
								int idcodeFor86 = 320340120;
								int[] valNameIdxArrFor86 = new int[0];
								long[] ValueArrFor86 = new long[0];
								int[] strNameIdxArrFor86 = new int[2];
								strNameIdxArrFor86[0] = 20;
								strNameIdxArrFor86[1] = 14;
								String ScheduleName = schedule_Name;
								String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
								if (ScheduleName.equals("")) {
									ScheduleName = "--";
								}
								String[] StringArrFor86 = { ScheduleName, DeviceID };
								GenEventDataArr genTakeSIFail = new GenEventDataArr(valNameIdxArrFor86, ValueArrFor86, strNameIdxArrFor86, StringArrFor86);
								evt.genEvtData(idcodeFor86, genTakeSIFail, 1, 2, 79);
							}
							
							long idx = 0;
							idx = server.evtMgr.issueEvent(takeSISuccessfully? 1 : 3, "Schedule Name:"
									+ schedule_Name + " SS ID:"
									+ Long.toHexString(snap_bas_id[i]).toUpperCase()
									+ " Take SI ID:"
									+ Long.toHexString(snap_bat_id[i]).toUpperCase()
									+ (takeSISuccessfully ? "" : " Take SI Fail"), schedule_Uid);
							
							server.issueNewEvent(idx);
							if(!takeSISuccessfully){
								sch_result = 2;
							}
							
						} catch (Exception e) {
							log.debug("" , e);
						}
					}
                    
					log.debug("OUTactive batid:" + Long.toHexString(snap_bat_id[i]));
				}
        	} finally{
        		// Device ids in this list have already had their device state initialised for
        		// isMapped. Each device is initialised only once per set.
        		ArrayList<Integer> initializedDevList = new ArrayList<Integer>();/* used for the isMapped check */
                	try{
                		if (!isFSVol) {
							for (int h = 0; h < newHostList.size(); h++) {
								Agent a = (Agent) newHostList.get(h);

								if (isBATMapOnHost[h] && a != null) {

									isThroughVSS = a.isVssExistFlag();
									
									if (isThroughVSS) {
										try {
											// On VSS hosts the command file written during the
											// lock is read back to log the new image id.
											Vector v = a.readVSSCmdFile(vssCmdFileName[h],
													sDevice[i].deviceID);
											long batid = (Long) v.get(2);
											log.debug("New SI ID = "
													+ Long.toHexString(batid).toUpperCase());
										} catch (Exception e) {
											e.printStackTrace();
											log.debug(
													"readVSSCmdFile: cmd fail",
													e);
										}
									}

									String bas_disk_name;
									boolean outband = false;
									String[] flush = getFlushInformation(sDevice[i],
											snap_sas_id[i], bas_ID[i], bat_ID[i]).split(
											"[;]");
									for (int j = 0; j < flush.length; j++) {
										String[] args = splitWithNullString(flush[j], ",");

										// The host is matched with the same rule as during the
										// lock, so each volume is unlocked through the path it was
										// locked on, using retVol[h].
										if (outband = (a.ip.equals(args[0])
												&& (args.length == 3))) {
											bas_disk_name = args[2];
											if (BAT.parsePlatform(args[1]) == 0) {
												bas_disk_name = "\\\\.\\PhysicalDrive"
														+ args[2];
											}
											try {
												unlockVolume(a, bat_ID[i], bas_disk_name,
														retVol[h]);
											} catch (Exception e) {
											}
											break;
										}
									}

									// This calls unlock with the in-band SnapshotCmd of the set
									// and the host's lock token.
									if (!outband && disk_bas[i] != null)
									{
										snapCmd_data[i].unLockHostLunByDisk(
												target_ld_id[i], target_ld_tag[i],
												disk_bas[i].getPhysicalDiskNum(), retVol[h]);
									}
								}
								
								boolean initialized = initializedDevList
										.contains(sDevice[i].deviceID);
								
								// This check runs after every host position, whether or not that
								// host held the BAT. A missing mapping raises a warning and sets
								// sch_result to 3.
								if(!isMapped(sDevice[i], Long.toString(bat_ID[i]), !initialized)) {
									
									String msg = " Source volume(0x"+Long.toHexString(bat_ID[i]).toUpperCase()+") is not mapped";
									log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);
									
									try{
										int idcode = 320340121;
										int[] valNameIdxArr = new int[0];
										long[] ValueArr = new long[0];
										int[] strNameIdxArr = new int[2];
										strNameIdxArr[0] = 20;
										strNameIdxArr[1] = 14;
										String ScheduleName = schedule_Name;
										String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
										if (ScheduleName.equals("")) {
											ScheduleName = "--";
										}
										String[] StringArr = { ScheduleName, DeviceID };
										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr, strNameIdxArr,
												StringArr);
										evt.genEvtData(idcode, gen,
												1,
												2,
												79);

										long idx = 0;
										idx = server.evtMgr.issueEvent(3, "Schedule Name:"
												+ schedule_Name  +msg, schedule_Uid);
										server.issueNewEvent(idx);
										
										sch_result = 3;
									}catch (Exception e) {
									}
								}
								if(!initialized) 
									initializedDevList.add(sDevice[i].deviceID);
							}
						}
                	}catch(SnapshotException ex){
                		String msg = null;
                		// 65531 is 0xFFFB, the low 16 bits of the status for an unlock flush
                		// timeout. Any other status is dropped without an event.
                		if((ex.status & 0xffff) == 65531){
                			msg = " UnLock Flush Timeout";
                		}
                		
                		if(msg != null){
                			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);
                			try{
                                int idcode = 320340122;
                                int[] valNameIdxArr = new int[0];
                                long[] ValueArr = new long[0];
                                int[] strNameIdxArr = new int[2];
                                strNameIdxArr[0] = 20;
                                strNameIdxArr[1] = 14;
                                String ScheduleName = schedule_Name;
                                String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
            					if (ScheduleName.equals("")) {
            						ScheduleName = "--";
            					}
                                String[] StringArr = { ScheduleName , DeviceID };
                                GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
                                        strNameIdxArr,       StringArr);
                                evt.genEvtData(idcode, gen, 1,
                                        2,
                                        79);

                                long idx = 0;
                                idx = server.evtMgr.issueEvent(3, "Schedule Name:"
                                        + schedule_Name + " SS ID:"
                                        + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
                                server.issueNewEvent(idx);
                                
                                sch_result = 2;

            		        } catch (Exception e) {
            		        }
                		}
                		
                	}catch(DBFlushException e){
                		String msg = " DB UnLock Error for "+e.getErrorStr();
            			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);
            			
            			try{
                            int idcode = 320340123;
                            int[] valNameIdxArr = new int[0];
                            long[] ValueArr = new long[0];
                            int[] strNameIdxArr = new int[2];
                            strNameIdxArr[0] = 20;
                            strNameIdxArr[1] = 14;
                            String ScheduleName = schedule_Name;
                            String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
        					if (ScheduleName.equals("")) {
        						ScheduleName = "--";
        					}
                            String[] StringArr = { ScheduleName , DeviceID };
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
                                    strNameIdxArr,      StringArr);
                            evt.genEvtData(idcode, gen, 1,
                                    2,
                                    79);

                            long idx = 0;
                            idx = server.evtMgr.issueEvent(3, "Schedule Name:"
                                    + schedule_Name + " SS ID:"
                                    + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
                            server.issueNewEvent(idx);
                            
                            sch_result = 2;

        		        } catch (Exception e1) {
        		        }
                	}catch(AgentException e1){
                		String msg = null;
                		log.debug("AgentException e1 status"+e1.status);
                		// Status 900 in the low 16 bits is reported as an unlock flush timeout.
                		// Other agent errors are only logged.
                		if((e1.status & 0xffff) ==  900){
                			msg = " UnLock Flush Timeout";
                		}
                		
                		if(msg != null){
                			try{
                			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);

                            int idcode = 320340122;
                            int[] valNameIdxArr = new int[0];
                            long[] ValueArr = new long[0];
                            int[] strNameIdxArr = new int[2];
                            strNameIdxArr[0] = 20;
                            strNameIdxArr[1] = 14;
                            String ScheduleName = schedule_Name;
                            String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
        					if (ScheduleName.equals("")) {
        						ScheduleName = "--";
        					}
                            String[] StringArr = { ScheduleName , DeviceID };
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
                                    strNameIdxArr,       StringArr);
                            evt.genEvtData(idcode, gen, 1,
                                    2,
                                    79);
                            
                            long idx = 0;
                            idx = server.evtMgr.issueEvent(3, "Schedule Name:"
                                    + schedule_Name + " SS ID:"
                                    + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
                            server.issueNewEvent(idx);
                            
                            sch_result = 2;
                            
            		        } catch (Exception e) {
            		        }
                		}
                		
                	}
	                catch(Exception e2){
	                	String msg = null;
                		log.debug("Exception e2 status" + e2.getMessage());
                		msg = " Exception occur";
	                		try{
	                			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);

	                            long idx = 0;
	                            idx = server.evtMgr.issueEvent(3, "Schedule Name:"
	                                    + schedule_Name + " SS ID:"
	                                    + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
	                            server.issueNewEvent(idx);
	                            
	                            sch_result = 2;
	                            
	            		        } catch (Exception e) {
	            		        }
	                }
                
                		// This runs on every path out of the try, so the LD lock taken before the
                		// loop is always released.
                		server.scheduleThread.unLockLockVol(target_ld_id, target_ld_tag, this, schedule_Name);

                /* no flush agent is connected: check the mapping here */
                if (newHostList.isEmpty() && !isFSVol) {
                	boolean initialized = initializedDevList
    				.contains(sDevice[i].deviceID);

                    if (!isMapped(sDevice[i], Long.toString(bat_ID[i]),
                                    !initialized)) {

                        String msg = " Source volume(0x"
                                + Long.toHexString(bat_ID[i]).toUpperCase()
                                + ") is not mapped";
                        log.debug("Snapshot Set:0x"
                                + Long.toHexString(snap_bas_id[i]) + msg);

                        try {
                            int idcode = 320340121;
                            int[] valNameIdxArr = new int[0];
                            long[] ValueArr = new long[0];
                            int[] strNameIdxArr = new int[2];
                            strNameIdxArr[0] = 20;
                            strNameIdxArr[1] = 14;
                            String ScheduleName = schedule_Name;
                            String DeviceID = Integer.toHexString(
                                            sDevice[i].deviceID).toUpperCase();

                            if (ScheduleName.equals("")) {
                                ScheduleName = "--";
                            }

                            String[] StringArr = { ScheduleName, DeviceID };
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
                                            ValueArr, strNameIdxArr, StringArr);
                            evt.genEvtData(idcode, gen,
                                    1,
                                    2,
                                    79);
                            long idx = 0;
                            idx = server.evtMgr.issueEvent(
                                            3,
                                            "Schedule Name:"
                                                    + schedule_Name + msg,
                                            schedule_Uid);
                            server.issueNewEvent(idx);

                            sch_result = 3;
                        } catch (Exception e) {
                        }
                    }

                    if (!initialized) {
						initializedDevList.add(sDevice[i].deviceID);
					}
                    
					log.debug("Schedule: " + schedule_Name
							+ " No anyone connected flush agent");
					
					try {
						int idcode = 320340124;
	                    int[] valNameIdxArr = new int[0];
	                    long[] ValueArr = new long[0];
	                    int[] strNameIdxArr = new int[2];
	                    strNameIdxArr[0] = 20;
	                    strNameIdxArr[1] = 14;
	                    String ScheduleName = schedule_Name;
	                    String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
						if (ScheduleName.equals("")) {
							ScheduleName = "--";
						}
	                    String[] StringArr = { ScheduleName , DeviceID };
	                    GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
	                            strNameIdxArr,       StringArr);
	                    evt.genEvtData(idcode, gen, 1,
	                            2,
	                            79);
	                    
	                    long idx = 0;
	                    idx = server.evtMgr.issueEvent(3, "Schedule Name:"
	                            + schedule_Name  +" No anyone connected flush agent", schedule_Uid);
	                    server.issueNewEvent(idx);
	                    
	                    sch_result = 3;
					} catch (Exception e) {
					}
				}
			}
		}

		/* close the flush agent connections */
		for (int h = 0; h < newHostList.size(); h++) {
			try{
				Agent a = (Agent) newHostList.get(h);
				a.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		snapshot_time = new Date().getTime();
		for(int i=0;i<snap_bas_id.length;i++){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// The label is "<schedule>_YYYYMMDDHHmm", with each field padded to two digits. Month
			// 3 becomes "03" and minute 5 becomes "05".
			sDevice[i].setBATLabel_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i], true, schedule_Name+"_" +
            calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + 
            (calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE)) + 
            (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY))+(calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)));	
     
			// Tagging the new image with the schedule UID lets the next run gather it with
			// getBATsScheduleUID_raw and count it toward the prune rules.
			sDevice[i].setBATsScheduleUID_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i],schedule_Uid);
			try{
				// Only schedules whose bu_type holds TYPE_CREATECLOUDBAT get the cloud attribute
				// set to "True". A failure raises an event keyed by the image id instead of the
				// schedule UID.
				if(CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_CREATECLOUDBAT) >= 0){//need check Backup Cloud Image item			
					BAT batObj = new BAT(sDevice[i].getBATData_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i]),sDevice[i]);
					String key = dataServiceCode.cloudGateway_Snapshot[0];/* CGA.SI.BTC */
					String[] val = new String[1];
					val[0] = "True";
					log.debug("Set SI bat attribute CGA.SI.BTC for backup to cloud is start");
					sDevice[i].setDataServiceAttrOneKeyMultiValue(batObj, key, val);
					log.debug("Set SI bat attribute CGA.SI.BTC for backup to cloud is finished");
				}
			}catch(Exception e){
				log.debug("Set SI bat attribute CGA.SI.BTC for backup to cloud is failed");
				
				EventGenerater evt = new EventGenerater(sDevice[i]);					
				int idcode = 320340125;
				int[] valNameIdxArr = new int[0];
				long[] ValueArr = new long[0];
				int[] strNameIdxArr = new int[2];
				strNameIdxArr[0] = 20;
				strNameIdxArr[1] = 14;
				String ScheduleName = schedule_Name;
				String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
				if (ScheduleName.equals("")) {
					ScheduleName = "--";
				}
				String[] StringArr = { ScheduleName, DeviceID };
				GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				evt.genEvtData(idcode, gen, 1, 2, 79);
				
				long idx = 0;
				idx = server.evtMgr.issueEvent(3, "Schedule Name:"
						+ schedule_Name + " Set snapshot to cloud is failed", snap_bat_id[i].toString());
				server.issueNewEvent(idx);
				sch_result = 2;
								
				e.printStackTrace();
			}
			
			//prune the backups
			ArrayList prune_bat_byBAS = (ArrayList) prune_bat_datas_byBAS.get(i);
			
			// Queued images are deleted only after the new one exists, so the set never drops
			// below its newest kept image.
			if(prune_bat_byBAS!=null&&prune_bat_byBAS.size()>0)
				{
				log.debug("after active SI, delete the oldest BAT when the active BAT count in same Group more than user set max Snapshot schedule count");
				snapshot_prune(sDevice[i], (ArrayList)prune_bat_datas_byBAS.get(i), i);
				
				}	
			//create a free BAT with the BAS	
			log.debug("after active SI, create a free BAT to used for next time");
			// An empty BAT is made now so that the next run can activate it without creating one.
			createEmptyBAT_Snapshot(i);
			snap_bat_data[i] = sDevice[i].getBATData_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i]);
			// This adds the new image's record to the cached BAT list of the set.
			belongBATs[i].add(snap_bat_data[i]);
		}
        
	}
	
	
}
