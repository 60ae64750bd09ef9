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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import tool.Tool;

public class SnapshotHandle {
	/** The logger. */
	static Logger log = Logger.getLogger("ndmp_log");

	/** The server. */
	Server server;
		
	/** Offset of the destination SMS UID in the SMP data. */
	static int SMP_DATA_DSTSMS_UID;
	/** Json object for Current Snapshot Schedule setting. */
	public JSONObject  CurrSchedule;
	/** Schedule UUID. */
	public String schedule_Uid;
	/** Schedule Name. */
	public String schedule_Name = "";
	/** License expried list. */
	ArrayList<Long> licenseExpired = new ArrayList<Long>();
	/** Target device is mapped list. */
	ArrayList<Long> targetMapped = new ArrayList<Long>();
	/** mirror pair source SMSID. */
	public long[] mirror_src_sms_id;
	/** mirror pair destination SMSID. */
	public long[] mirror_dst_sms_id;
	/** mirror pair SMPID. */
	public long[] mirror_smp_id;
	/** mirror pair SMP DATA. */
	public byte[][] mirror_smp_data;	
	/** mirror pair logical device ID. */
	public int[] target_ld_id;
	/** mirror pair logical device tag. */
	public int[] target_ld_tag;
	/** Source devices **/
	public Device[] sDevice=null;
	/** Target devices, the source device is used where none is set **/
	public Device[] rDevice=null;
	/** Total Mirror pairscount. */
	public int scheTaskLength = 0;
	SnapshotCmd snap;
	/** SnapshotCmd setting for inband IP backup **/
	SnapshotCmd[] snapCmd_data;
	/** Agent array for inband flush agent **/
	public ArrayList<Agent> agentListForFlush_pair;
	/** Snapshot Result 0=OK, 2= Execute Fail**/
	public int sch_result=0;
	/** snapshot issue time**/
	public long snapshot_time;
	/**Prepare snapshot schedule execute process information.
	 *	
	 * @throws Exception
	 * @throws AgentException
	 * @throws EIException
	 * @throws IOException
	 * @throws DBFlushException
	 * @throws SnapshotException
	 */
	public void makeMirror_EI() throws Exception, AgentException, EIException, IOException, DBFlushException, SnapshotException{
		int retc = 3;
		HashMap<String,SnapshotCmd> snapCmd_ip = new HashMap<String,SnapshotCmd>();
		// Entries stay null for pairs with no inband IP.
		snapCmd_data = new SnapshotCmd[scheTaskLength];
		SnapVol[] disk_src_sms = new SnapVol[scheTaskLength];
		byte[] handles = null;
		int[] split_time = new int[scheTaskLength];
		// The lists are cleared on each run, so they only hold pair IDs from this run.
		licenseExpired.clear();
		targetMapped.clear();
		/** prepare each snapshot volume prcoess parameter. */
		for(int i=0;i<scheTaskLength;i++){
			
			/** update Snapshot Mirror pair data. */
			updateSMPData(sDevice[i],mirror_src_sms_id[i],mirror_smp_id[i],mirror_smp_data[i]);

			/** get snapshot Destination SMSID. */
			mirror_dst_sms_id[i] = Tool.getLong(mirror_smp_data[i], SMP_DATA_DSTSMS_UID, 8);	     
			// The source device stands in as target when no separate target device is set.
			Device targetDevice =(rDevice[i]==null)?sDevice[i]:rDevice[i];

			/** get target component device information. */
			Long batId = 0L;
			// A destination SMS ID of 0 means there is no target SMS. batId then stays 0 and the
			// mapping check is skipped.
			if(mirror_dst_sms_id[i]!=0){
				/** Initial target device HostLun & Channel information. */
				try {
					byte[] dstSMS_raw = sDevice[i].getSMSData_raw(0, mirror_dst_sms_id[i]);	        	              
					// The target volume ID is the 8 bytes at offset 28 of the raw destination SMS
					// data.
					batId = Tool.getLong(dstSMS_raw, 28, 8);

					targetDevice.initAllChannels();
					targetDevice.initAllHostLuns();
				} catch (Exception e) {
					e.printStackTrace();
					log.debug("Pair ID:"+mirror_smp_id[i]+" can not find target sms");
				}
			}

			/** Check target device mapped? */
			/** Check licenseExpired?	 */

			if(CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNC)){
				if(!(mirror_dst_sms_id[i] == 0)){
					// A mapped target volume only marks the pair as aborted and sets sch_result to
					// 2. Preparation of the pair still goes on, so the start methods need to use
					// targetMapped to skip it.
					if(isVolumeMapped(targetDevice,batId)){
						// The contains check keeps each pair ID in the list at most once.
						if(!targetMapped.contains(mirror_smp_id[i]))
							targetMapped.add(mirror_smp_id[i]);
						// Event failures are swallowed. If one throws before the last statement,
						// sch_result is not set to 2 for this pair.
						try {
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A5;
							int[] valNameIdxArr={};
							long[] ValueArr = {};
							int[] strNameIdxArr = {20,14};
							String ScheduleName  = schedule_Name;
							String DeviceID  = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
							if(ScheduleName.equals(""))ScheduleName = "--";
							String[] StringArr = {ScheduleName,DeviceID};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
							
							long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" Task Abort for target volume(0x"+Long.toHexString(batId).toUpperCase()+") has been mapped" ,schedule_Uid);
							server.issueNewEvent(idx);												
							sch_result = 2;
						} catch (Exception e) {
						}			
					}
				}
				           
				// A license failure is recorded in licenseExpired and sch_result, like a mapped
				// target; this loop does not stop for it.
				if(hasSyncLicense(sDevice[i],rDevice[i]) == false){
					log.debug(Integer.toHexString(sDevice[i].deviceID).toUpperCase()+" Sync License Expire");
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode = 0x131800A6;
					int[] valNameIdxArr={};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20,14};
					String ScheduleName  = schedule_Name;
					String DeviceID  =Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if(ScheduleName.equals("")) ScheduleName="--";
					String[] StringArr = {ScheduleName,DeviceID};
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					if(!licenseExpired.contains(Long.valueOf(mirror_smp_id[i])))
					licenseExpired.add(mirror_smp_id[i]);	            					
					try {

						long idx = server.evtMgr.issueEvent(7,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" License Expire" ,schedule_Uid);
						server.issueNewEvent(idx);												
						sch_result = 2;				
					} catch (Exception e) {
					}								        			       	    		
				}		   		
			}
			else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSPLIT)){
				/** Split needs no mapping or license check. */
			}
			else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_VOLCOPY)){						
				if(!(mirror_dst_sms_id[i] == 0)){
					if(isVolumeMapped(targetDevice,batId)){
						if(!targetMapped.contains(mirror_smp_id[i]))
							targetMapped.add(mirror_smp_id[i]);
						try {
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A5;
							int[] valNameIdxArr={};
							long[] ValueArr = {};
							int[] strNameIdxArr = {20,14};
							String ScheduleName  = schedule_Name;
							String DeviceID  = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
							if(ScheduleName.equals(""))ScheduleName = "--";
							String[] StringArr = {ScheduleName,DeviceID};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
							
							long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" Task Abort for target volume(0x"+Long.toHexString(batId).toUpperCase()+") has been mapped" ,schedule_Uid);
							server.issueNewEvent(idx);												
							sch_result = 2;							
						} catch (Exception e) {
						}			
					}
				}//has map volume
				           
				// Volume copy checks the sync license but raises its own event code and issues the
				// event at level 16.
				if(hasSyncLicense(sDevice[i],rDevice[i]) == false){
					log.debug(Integer.toHexString(sDevice[i].deviceID).toUpperCase()+" Copy License Expire");
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode = 0x131800AB;
					int[] valNameIdxArr={};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID  =Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if(ScheduleName.equals("")) ScheduleName="--";
					String[] StringArr = {ScheduleName,DeviceID};
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					if(!licenseExpired.contains(Long.valueOf(mirror_smp_id[i])))
					licenseExpired.add(mirror_smp_id[i]);
					try {

						long idx = server.evtMgr.issueEvent(16,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" License Expire" ,schedule_Uid);
						server.issueNewEvent(idx);												
						sch_result = 2;				
					} catch (Exception e) {
					}								        					           	    		
				}				
			}
			else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCA) || CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
				if(!(mirror_dst_sms_id[i] == 0)){
					if(isVolumeMapped(targetDevice,batId)){
						if(!targetMapped.contains(mirror_smp_id[i]))
							targetMapped.add(mirror_smp_id[i]);
						try {
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A5;
							int[] valNameIdxArr={};
							long[] ValueArr = {};
							int[] strNameIdxArr = {20,14};
							String ScheduleName  = schedule_Name;
							String DeviceID  = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
							if(ScheduleName.equals(""))ScheduleName = "--";
							String[] StringArr = {ScheduleName,DeviceID};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					
							evt.genEvtData(idcode, gen, 1, 2, 79);
							
							long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" Task Abort for target volume(0x"+Long.toHexString(batId).toUpperCase()+") has been mapped" ,schedule_Uid);
							server.issueNewEvent(idx);												
							sch_result = 2;					
						} catch (Exception e) {
						}			
					}
				}//has map volume
				
				
				// Both async types check the async license.
				if(hasAsyncLicense(sDevice[i],rDevice[i]) == false){
					log.debug(Integer.toHexString(sDevice[i].deviceID).toUpperCase()+" Aync License Expire");
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode = 0x131800A6;
					int[] valNameIdxArr={};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20,14};
					String ScheduleName  = schedule_Name;
					String DeviceID  =Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if(ScheduleName.equals("")) ScheduleName="--";
					String[] StringArr = {ScheduleName,DeviceID};
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					if(!licenseExpired.contains(Long.valueOf(mirror_smp_id[i])))
					licenseExpired.add(mirror_smp_id[i]);
					try {
								
						long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" License Expire" ,schedule_Uid);
						server.issueNewEvent(idx);												
						sch_result = 2;			
					} catch (Exception e) {
					}
				}		
						
			}
			// getSMSData fills a 152-byte buffer; the source logical device ID is at offset 52 and
			// its tag at offset 56, 4 bytes each.
			byte[]mirror_sms_ouput=new byte[152];  
			sDevice[i].getSMSData(0,mirror_src_sms_id[i],mirror_sms_ouput);
			target_ld_id[i] = Tool.getInt(mirror_sms_ouput,52,4);
			target_ld_tag[i] = Tool.getInt(mirror_sms_ouput,56,4);
			log.debug("source sms_ld_id:0x"+Integer.toHexString(target_ld_id[i])+" sms_ld_tag:"+target_ld_tag[i]);
			boolean hasLocalInbandAgent  = false;
			try{
				JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
				// The loop bound is scheTaskLength, not the length of AuthDataList. A shorter list
				// throws, and the catch below only logs it, so this pair goes on without an inband
				// agent.
				for (int j = 0; j < scheTaskLength; j++) {
					JSONObject AuthDataObj2 = AuthDataList.getJSONObject(j);
					if(mirror_smp_id[i]== AuthDataObj2.getLong("SMPUid")){
						String inbandip = AuthDataObj2.getString("Inbandip");										
						if(!inbandip.equals("")) {		
							hasLocalInbandAgent = true;
							// Pairs that share an inband IP share one Agent and one SnapshotCmd,
							// so each IP is added to agentListForFlush_pair only once.
							if(!snapCmd_ip.containsKey(inbandip)){
								/** Setting Agent route information , for Inband **/
								Agent flushAgent = initInbandSnapCmd(inbandip);
								agentListForFlush_pair.add(flushAgent);
								SnapshotCmd snap = new SnapshotCmd(flushAgent);	
								snapCmd_ip.put(inbandip, snap);
								snapCmd_data[i] = snap;
							}										
							else
								snapCmd_data[i] = snapCmd_ip.get(inbandip);									
						}
						
					}
				} 
			}
			catch(Exception e){
				e.printStackTrace();
				log.debug("Schedule Name:"+schedule_Name+" set inband flush agent and SnapshotCmd error");
			}
			
			/** If setting inband ip backup, backup source agent should modify to flush agent. **/
			if(hasLocalInbandAgent){
				// Only reached when some auth entry matched this pair with a non-empty inband IP,
				// so snapCmd_data[i] has been set; the volumes from getVols2(true) are searched
				// first.
				Iterator ite = snapCmd_data[i].getVols2(true).iterator();	    	
				while(ite.hasNext()){
					SnapVol disk = (SnapVol)ite.next();   
					log.debug("snap.getVols() disk.getLdLvId:"+Integer.toHexString(disk.getLdLvId())+" disk.getPartTag:"+disk.getPartTag());
					if(disk.getLdLvId() == target_ld_id[i]&& disk.getPartTag() == target_ld_tag[i]){
						disk_src_sms[i] = disk;
						break;
					}
				}	
				// No volume from getVols2(true) matched the source logical device ID and tag, so
				// the search is repeated over getVols2().
				if(disk_src_sms[i] == null){				
					Iterator ite1 = snapCmd_data[i].getVols2().iterator();	 				
					while(ite1.hasNext()){
						SnapVol disk = (SnapVol)ite1.next();   
						log.debug("snap.getVols() disk.getLdLvId:"+Integer.toHexString(disk.getLdLvId())+" disk.getPartTag:"+disk.getPartTag());
						if(disk.getLdLvId() == target_ld_id[i]&& disk.getPartTag() == target_ld_tag[i]){
							disk_src_sms[i] = disk;
							break;    	       				    	
						}
					}	
				}	
				if(disk_src_sms[i] != null){					
					// If this agent does not own the source disk, the whole method returns here.
					// Later pairs are not prepared, no start call is made and snapshot_time is
					// left unchanged.
					if(isDiskOwner(snapCmd_data[i],disk_src_sms[i].getPhysicalDiskNum())== false){
						log.debug("Schedule Name:"+schedule_Name+"ignore for not disk:"+disk_src_sms[i].getPhysicalDiskNum()+" Owner");  
						return;
					}				
				}
			}
			// The split time is the 4-byte int at offset 44 of the pair's SMP data.
			split_time[i] = Tool.getInt(mirror_smp_data[i],44,4);					
		}  
		/** Perfrom Sync Snapshot data.**/	
		if(CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNC)){	
			// The field snap is passed on, not the per-pair snapCmd_data entries; pairs with no
			// matching volume pass null in disk_src_sms.
			startSync( snap,disk_src_sms,split_time);
		}
		/** Perfrom Split Snapshot data.**/	
		else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSPLIT)){	
			startSplit(snap,disk_src_sms,split_time);
		}
		/** Perfrom Volume copy Snapshot data.**/	
		else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_VOLCOPY)){	
			startVolCopy(snap,disk_src_sms);
		}
		/** Perfrom Async Snapshot data.**/	
		else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCA) || CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
			startAsync(snap,disk_src_sms ,split_time);
		}
		/** Set snapshot startup time. **/	
		snapshot_time = new Date().getTime();			
	}  	
}
