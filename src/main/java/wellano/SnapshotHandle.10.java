package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.SnapVol;
import jalterix.dataService.BAT;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import jalterix.snapshot.SnapshotVolInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import org.apache.log4j.Logger;

import tool.Tool;

public class SnapshotHandle {
	/** Application Logger */
	static Logger log = Logger.getLogger("ndmp_log");
	Server server;
	static int BAT_DATA_SAS_UID;
	static int BAT_DATA_BAS_UID;
	public Schedule[] schedules;
	public String schedule_Uid;
	public String schedule_Name = "";
	public long[] mirror_src_sms_id;
	public int[] target_ld_id;
	public int[] target_ld_tag;
	public Device[] sDevice = null;
	public int scheTaskLength = 0;
	SnapshotCmd[] snapCmd_data;
	public int sch_result = 0;
	Agent agent;

	private Vector lock_vol_mirror (SnapshotCmd snap,SnapVol[] disk_src_sms, String scheduleName, Vector<byte[]>[] cmdForVSS)
	throws AgentException,IOException, DBFlushException, SnapshotException	{
		Vector ret = new Vector();
		byte[][] handles = new byte[disk_src_sms.length][];
		int[] ldid = new int[disk_src_sms.length];
		int[] ldtag = new int[disk_src_sms.length];
		for (int i = 0; i < disk_src_sms.length; i++){
			if (disk_src_sms[i] != null){
				ldid[i] = disk_src_sms[i].getLdLvId();
				ldtag[i] = disk_src_sms[i].getPartTag();
			}
			else{
				ldid[i] = 0;
				ldtag[i] = 0;
			}
		}
		boolean isVSS2010 = snap.isVSSExist();
		boolean isAnyVSS = false;
		String[] vssCmdFileName = new String[disk_src_sms.length];
		// The lock covers every source volume before the first flush; entries with a null source
		// get ID 0 and tag 0.
		server.scheduleThread.lockLockVol(ldid, ldtag, this,scheduleName);
		ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
		for (int i = 0; i < disk_src_sms.length; i++){
			getSetSourceDevice(sDevice[i],schedules[i]);
			if (disk_src_sms[i] == null)
				continue;
			boolean retry;
			do{
				retry = false;
				try{
					log.debug("INlockHostLunBySrcSMSid:"+Long.toHexString(mirror_src_sms_id[i]));
					if (isVSS2010){
						isAnyVSS = true;
						// The command file key is the partition tag in the upper 32 bits and the
						// LD ID in the lower, as upper-case hex; e.g. tag 1 and ID 2 give
						// "100000002".
						vssCmdFileName[i] = writeVSSCmdFile(Long.toHexString(
								(((long) disk_src_sms[i].getPartTag() << 32) |
										(long) disk_src_sms[i].getLdLvId())).toUpperCase(),
										cmdForVSS[i],true);
						volinfos.add(new SnapshotVolInfo(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), 3));
					}else{
						handles[i] = snap.lockHostLunByDisk(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), 3);
					}
					log.debug("OUTlockHostLunBySrcSMSid:"+Long.toHexString(mirror_src_sms_id[i]));
				}catch(SnapshotException e){
					String msg = null;
					// The low 16 bits carry the status: FFFE, FFFD and FFFB raise an event, while
					// FFFC waits 5 s and retries with no limit.
					if ((e.status & 0xFFFF) == 0xFFFE )
						msg = " Lock Failed";
					else if ((e.status & 0xFFFF) == 0xFFFD)
						msg = " Flush Failed";
					else if ((e.status & 0xFFFF) == 0xFFFB)
						msg = " Flush Timeout";
					else if ((e.status & 0xFFFF) == 0xFFFC ){
						try{
							log.debug("lockHostLunBySMS wait and retry...");
							Thread.currentThread().sleep(5000);
							retry = true;
						}catch (Exception e1){}
					}
					if (msg != null){
						log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
						try{
							long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name + " VS ID:" + Long.toHexString(mirror_src_sms_id[i]) + msg,Long.toHexString(schedules[0].uid).toUpperCase());
							server.issueNewEvent(idx);
						}catch (Exception e1){}

					}
				}catch(DBFlushException e){
					String msg = " DB Lock Error for " + e.getErrorStr();
					log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
					try{
						long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name + " VS ID:" + Long.toHexString(mirror_src_sms_id[i]) + msg,Long.toHexString(schedules[0].uid).toUpperCase());
						server.issueNewEvent(idx);
					}catch (Exception e1){
					}
				}
			}while(retry);

			if (!isVSS2010){
				if (handles[i] == null){
					log.debug("lock smsid:" +Long.toHexString(mirror_src_sms_id[i]) +" failed on vol not init" );
				}
				else
					log.debug("lock smsid:" +Long.toHexString(mirror_src_sms_id[i])+" handles:" + handles.length);
			}
		}
		if (isAnyVSS){
			// All VSS volumes are locked by one call, and its single handle is kept in slot 0.
			handles[0] = snap.lockMultiHostLunByDisk(volinfos);
			if (handles[0] == null){
				log.debug("lock multi smsid: "+ mirror_src_sms_id +" failed on vol not init" );
			}
			else
				log.debug("lock multi smsid: "+ mirror_src_sms_id + " handles:" + handles.length);
		}
		// Index 0 holds the handles; index 1 holds the VSS command file names only when VSS was
		// used.
		ret.add(handles);
		if (isAnyVSS)
			ret.add(vssCmdFileName);
		return ret;
	}

	private Vector lock_vol_mirror2 (ArrayList<Agent> newHostList, SnapVol[] disk_src_sms, String scheduleName,
			Vector<byte[]>[] cmdForVSS, boolean[] isBATMappedOnVSSHost)
	throws AgentException,IOException, DBFlushException, SnapshotException 	{
		// Each per-task ID array is indexed by schedule task; a failed SMS or BAT read leaves 0
		// for that task instead of aborting the whole lock.
		long[] sas_ID = new long[scheTaskLength];
		long[] bas_ID = new long[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		for ( int i = 0; i < scheTaskLength; i++){
			byte[] mirror_sms_ouput = new byte[152];
			try{
				sDevice[i].getSMSData(0l, mirror_src_sms_id[i], mirror_sms_ouput);
				// The BAT ID is the 8-byte value at offset 52 of the 152-byte SMS record.
				bat_ID[i] = Tool.getLong(mirror_sms_ouput, 52, 8);
			}catch(Exception e){
				bat_ID[i] = 0l;
			}
			try{
				byte[] bat_data=  sDevice[i].getBATData_raw(0l,0l,bat_ID[i]);
				sas_ID[i] = Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8);
				bas_ID[i] = Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8);
			}catch (Exception e){
				sas_ID[i] = 0l;
				bas_ID[i] = 0l;
			}
		}

		Vector ret = new Vector();

		byte[][] handles = new byte[scheTaskLength][];
		String[][] vssCmdFileName = new String[newHostList.size()][scheTaskLength];
		byte[][][] retVol = new byte[scheTaskLength][newHostList.size()][];
		String flushRetStr = "";
		boolean isAnyVSS = false;
		boolean isThroughVSS = false;


		// The volume lock is taken once for all target LDs before any host is flushed;
		// unLock_vol_mirror2 releases it in its finally block, so every path through here must be
		// followed by that unlock call.
		server.scheduleThread.lockLockVol(target_ld_id, target_ld_tag, this, scheduleName);
		for (int h=0;h<newHostList.size();h++){
			Agent flushAgent = newHostList.get(h);
			Vector v = null;
			SnapshotCmd snapCmd = new SnapshotCmd(flushAgent);
			boolean outband = false;
			// agentList only contains host distinct ip host
			if(flushAgent != null){
				ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
				for (int i = 0; i < scheTaskLength; i++){
					if(snapCmd.isBATMapOnHost(bat_ID[i])){
						isThroughVSS = flushAgent.isVssExistFlag();
						if(isThroughVSS){
							isAnyVSS = true;
							isBATMappedOnVSSHost[i] = true;
							try {
								vssCmdFileName[h][i] = flushAgent.sendVSSCmdFile(Long.toHexString(
										((long) target_ld_tag[i] << 32) |
										((long) target_ld_id[i])).toUpperCase(),//ldid on Lun and ldtag on lun
										cmdForVSS[i],true,sDevice[i].deviceID);
							} catch (AgentException e) {
								e.printStackTrace();
							}
						}

						String[] flush= getFlushInformation(sDevice[i], sas_ID[i], bas_ID[i], bat_ID[i]).split("[;]");
						for(int j= 0; j< flush.length; j++){
							String[] args = splitWithNullString (flush[j], ",");
							// A flush entry counts only when its first field matches this agent's
							// IP and it has exactly three fields (ip, platform, disk); the
							// assignment keeps the last tested result, so outband stays false if
							// no entry matched.
							if ((outband = (flushAgent.ip.equals(args[0]) && args.length == 3))){
								String bas_disk_name = args[2];
								// Platform code 0x00 means the disk field is a bare number and is
								// expanded to a PhysicalDrive path, e.g. "2" becomes
								// \\.\PhysicalDrive2.
								if (BAT.parsePlatform(args[1]) == 0x00)
									bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];

								log.debug(" bas_disk_name " + bas_disk_name );
								if (isThroughVSS){
									isAnyVSS = true;
									volinfos.add(new SnapshotVolInfo(null, null,target_ld_id[i], target_ld_tag[i], bas_disk_name));
								}else{
									v= lockVolume(flushAgent, bas_disk_name, target_ld_id[i], target_ld_tag[i]);
								}
								break;
							}
						}
						// With no matching out-of-band entry the host is flushed through the
						// in-band source disk of this task.
						if(!outband){
							if (isThroughVSS){
								isAnyVSS = true;
								SnapshotVolInfo volInfo = new SnapshotVolInfo(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), 1);
								volInfo.setVolName("\\\\.\\PhysicalDrive" + disk_src_sms[i].getPhysicalDiskNum());
								volinfos.add(volInfo);
							}else{
								String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_src_sms[i].getPhysicalDiskNum();
								v= lockVolume(flushAgent, bas_disk_name, disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag());
							}
						}
						// Non-VSS hosts report their result per volume here; VSS hosts collect
						// volinfos and report once after the loop.
						if(!isThroughVSS){
							if (v != null) {
								retVol[i][h]= (byte[]) v.get(1);
								// Only the first non-empty flush result is kept, and once set it
								// is logged and raised as an event for every later task, setting
								// sch_result to 2.
								if (flushRetStr.length() == 0)
									flushRetStr = v.get(2).toString();
							}
							if(flushRetStr.length() != 0){
								log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) +" "+ flushRetStr);
								try{
									long idx= server.evtMgr.issueEvent(7,"Schedule Name:"+ schedule_Name + " VS ID:" +
											Long.toHexString(mirror_src_sms_id[i]) +" "+ flushRetStr, schedule_Uid);
									server.issueNewEvent(idx);
									sch_result = 2;
								}catch (Exception e1){}
							}
						}
					}
				}
				if(volinfos.size() > 0){
					if(isThroughVSS){
						// The 300 s timeout covers the VSS multi-volume lock and is put back to 60
						// s right after; an exception from lockMultiVolume skips the reset.
						flushAgent.setIOTimeout(300000);
					}
					v = lockMultiVolume(agent, volinfos);
					//Reset flushAgent timeout to 60s
					if(isThroughVSS){
						flushAgent.setIOTimeout(60000);
					}
					if (v != null){
						if (v.get(1) == null)
							log.debug("lock multi smsid: "+ mirror_src_sms_id +" failed on vol not init" );
						else
							log.debug("lock multi smsid: "+ mirror_src_sms_id + " handles:" + scheTaskLength);

						// A multi-volume lock yields one handle shared by every task on this host,
						// so the same handle is stored in each task's row.
						for (int i= 0; i < scheTaskLength; i++){
							retVol[i][h]= (byte[])v.get(1);
						}
						if (flushRetStr.length() == 0)
							flushRetStr = v.get(2).toString();
					}
				}
			}
		}

		// Index 0 is retVol[task][host]; index 1 holds the VSS command file names only when some
		// host used VSS, so callers must check the size.
		ret.add(retVol);
		if (isAnyVSS){
			ret.add(vssCmdFileName);
		}
		return ret;
	}

	private ArrayList<Agent> getFlushAgent(){
		// Keyed by IP so each host gets one Agent and one login, however many flush entries name
		// it.
		ConcurrentHashMap<String, Agent> agentListForFlush = new ConcurrentHashMap<String, Agent>();
		ArrayList<Agent> newHostList = new ArrayList<Agent>();
		long[] sas_ID = new long[scheTaskLength];
		long[] bas_ID = new long[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		for ( int i = 0; i < scheTaskLength; i++){
			byte[] mirror_sms_ouput = new byte[152];
			try{
				sDevice[i].getSMSData(0l, mirror_src_sms_id[i], mirror_sms_ouput);
				bat_ID[i] = Tool.getLong(mirror_sms_ouput, 52, 8);
			}catch(Exception e){
				bat_ID[i] = 0l;
			}
			try{
				byte[] bat_data=  sDevice[i].getBATData_raw(0l,0l,bat_ID[i]);
				sas_ID[i] = Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8);
				bas_ID[i] = Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8);
			}catch (Exception e){
				sas_ID[i] = 0l;
				bas_ID[i] = 0l;
			}
		}

		for ( int i = 0; i < scheTaskLength; i++){
			String[] flush= getFlushInformation(sDevice[i], sas_ID[i], bas_ID[i], bat_ID[i]).split("[;]");
			for(int j= 0; j< flush.length; j++){
				log.debug("flush["+j+"]: " + flush[j]);
				String[] args = splitWithNullString(flush[j], ",");
				if (args.length == 3){
					String ip = args[0];
					if(!agentListForFlush.containsKey(ip)){
						try{
							// Hosts that fail login are left out and will not be flushed.
							Agent flushAgent = new Agent(ip, 58632, (byte) 4, false, false, false);
							log.debug("IP: "+ip+" init Agent");
							flushAgent.login();
							agentListForFlush .put(flushAgent.ip, flushAgent);
						}catch(Exception e){
							log.debug("IP: "+ip +" Login Fail");
						}
					}
				}
			}
		}
		// The caller's own agent is always included unless a flush entry already supplied an agent
		// for its IP.
		if(agent != null && !agentListForFlush .containsKey(agent.ip)){
			agentListForFlush.put(agent.ip, agent);
		}

		// hosts without VSS are put first in the list, hosts with VSS are appended
		Iterator itr = agentListForFlush.keySet().iterator();
		while (itr.hasNext()) {
			String ip = (String) itr.next();
			Agent flushAgent = agentListForFlush.get(ip);
			SnapshotCmd snapCmd = new SnapshotCmd(flushAgent);
			try {
				flushAgent.setVssExistFlag(snapCmd.isVSSExist());
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (SnapshotException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Non-VSS hosts are inserted at the front and VSS hosts appended, so lock and unlock
			// visit non-VSS hosts first; the host index h is shared with retVol and vssCmdFileName
			// and must match between lock and unlock.
			if(flushAgent.isVssExistFlag()){
				newHostList.add(flushAgent);
			}else{
				newHostList.add(0,flushAgent);
			}

		}
		return newHostList;
	}

	/**
	 * Must receive the same host list and retVol layout that lock_vol_mirror2 produced, since
	 * handles are looked up as retVol[task][host].
	 */
	private void unLock_vol_mirror2 (
			ArrayList<Agent> newHostList, SnapVol[] disk_src_sms,
			byte[][][] retVol, String scheduleName, String[][] vssCmdFileName)
	throws AgentException,IOException 	{
		// The SMS and BAT reads are repeated here, so unlock follows the mapping as it stands now.
		long[] sas_ID = new long[scheTaskLength];
		long[] bas_ID = new long[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		for ( int i = 0; i < scheTaskLength; i++){
			Device device = sDevice[i];
			byte[] mirror_sms_ouput = new byte[152];
			try{
				device.getSMSData(0l, mirror_src_sms_id[i], mirror_sms_ouput);
				bat_ID[i] = Tool.getLong(mirror_sms_ouput, 52, 8);
			}catch(Exception e){
				bat_ID[i] = 0l;
			}
			try{
				byte[] bat_data=  device.getBATData_raw(0l,0l,bat_ID[i]);
				sas_ID[i] = Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8);
				bas_ID[i] = Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8);
			}catch (Exception e){
				sas_ID[i] = 0l;
				bas_ID[i] = 0l;
			}
		}

		try{
			for(int h=0;h<newHostList.size();h++){
				Agent flushAgent = newHostList.get(h);

				SnapshotCmd snapCmd= new SnapshotCmd(flushAgent);
				for (int i = 0; i < scheTaskLength; i++){	
					try{
						if(snapCmd.isBATMapOnHost(bat_ID[i])){
							boolean outband= false;
							String[] flush= getFlushInformation(sDevice[i], sas_ID[i], bas_ID[i], bat_ID[i]).split("[;]");
							for(int j= 0; j< flush.length; j++){
								String[] args= splitWithNullString (flush[j], ",");
								// Same out-of-band match rule as in lock_vol_mirror2, so the same
								// disk name is unlocked that was locked.
								if ((outband= (flushAgent.ip.equals(args[0]) && args.length == 3))){
									String bas_disk_name= args[2];
									if (BAT.parsePlatform(args[1]) == 0x00)
										bas_disk_name= "\\\\.\\PhysicalDrive" + args[2];
									try{
										// Unlock errors on one volume are ignored so the other
										// volumes and hosts are still unlocked.
										unlockVolume(flushAgent, bat_ID[i], bas_disk_name, retVol[i][h]);
									}catch(Exception e){}
									break;
								}
							}
							if (!outband){
								snapCmd_data[i].unLockHostLunByDisk(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), retVol[i][h]);
							}
							// The VSS command file yields the SAS, BAS and BAT IDs of the VSS
							// snapshot, whose BAT is then deleted.
							if (vssCmdFileName != null){
								try {
									Vector ret = flushAgent.readVSSCmdFile(vssCmdFileName[h][i],sDevice[i].deviceID);
									long sasID = (Long)ret.get(0);
									long basID = (Long)ret.get(1);
									long batID = (Long)ret.get(2);
									log.debug("VSS SI ID = " + Long.toHexString(batID).toUpperCase());
									log.debug("SAS BAS ID = " + Long.toHexString(sasID) + ", " +Long.toHexString(basID));
									byte[] batdata = sDevice[i].getBATData_raw(sasID, basID, batID);
									boolean reTry = false;
									do{
										reTry = false;
										try{
											sDevice[i].deleteBAT_raw(batdata);
										}catch (Exception e){
											// EIException status 1 is retried every 1.5 s with no
											// limit; any other failure is logged and the delete is
											// abandoned.
											if (e instanceof EIException && (((EIException)e).status == 1))
												reTry = true;
											if (reTry)
												Thread.sleep(1500);
											else
												log.debug("Error when delete BAT by VSS",e);
										}
									}while(reTry);
								} catch (Exception e) {
									log.debug("Error when read BAT by VSS",e);
								}
							}
						}
					}catch(SnapshotException e){
						String msg = null;
						// Only flush timeout during unlock raises an event; other snapshot
						// statuses are dropped.
						if ((e.status & 0xFFFF) == 0xFFFB)
							msg = " UnLock Flush Timeout";
						if (msg != null){
							log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
							try{
								long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + schedule_Name+ " VS ID:" + Long.toHexString(mirror_src_sms_id[i]).toUpperCase()  + msg,schedule_Uid );
								server.issueNewEvent(idx);
								sch_result = 2;
							}catch (Exception e1){
							}
						}
					}catch(DBFlushException e){
						String msg = " DB UnLock Error for " + e.getErrorStr();
						log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
						try{
							long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + schedule_Name+ " VS ID:" + Long.toHexString(mirror_src_sms_id[i]).toUpperCase()  + msg,schedule_Uid );
							server.issueNewEvent(idx);
							sch_result = 2;
						}catch (Exception e1){
						}
					}
				}
				snapCmd.close();
			}
		}finally{
			// Runs even when unlocking throws, so the volume lock from lock_vol_mirror2 is never
			// left held.
			server.scheduleThread.unLockLockVol(target_ld_id, target_ld_tag, this,scheduleName);
		}
	}
}
