package wellano;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import ntool.SchedulerLib;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import tool.Tool;

public class SnapshotHandle
{
	static Logger log = Logger.getLogger("ndmp_log");

	Server server;
	
	static int BAS_DATA_SAS_UID;
	static int BAS_DATA_AFFMEDIA_LOW;
	static int BAT_DATA_SAS_UID;
	static int BAT_DATA_BAS_UID;
	static int BAT_DATA_BAT_UID;
	

	public Schedule[] schedules;
	public JSONObject CurrSchedule;
	public String schedule_Uid;
	public String schedule_Name = "";
	public Long[] snap_bas_id;
	public Long[] snap_bat_id;
	public Long[] snap_sas_id;
	public byte[][] snap_bat_data;
	public boolean[] createNewBAT;
	public ArrayList[] belongBATs;
	ArrayList<Long> licenseExpired = new ArrayList<Long>();
	ArrayList<Long> assignRemote = new ArrayList<Long>(); 
	ArrayList<Long> tarVolOfPair = new ArrayList<Long>(); 
	ArrayList<Long> hasTargetSI = new ArrayList<Long>(); 
	ArrayList CurrScheduleRules = new ArrayList();

	public Device[] sDevice = null;
	public int scheTaskLength = 0;
	public int sch_result = 0;

	
	/**
	 * Runs the pre-snapshot checks for every entry in the schedule's AuthData list, then always
	 * hands off to makeSnapshot_EI2. A failed check does not stop the run; it only records the BAS
	 * uid in a list, raises an event and sets sch_result to 2.
	 */
	public void makeSnapshot2(JSONObject scheduleJSONObject) throws Exception
	{
		CurrSchedule = scheduleJSONObject;
		CurrScheduleRules = SchedulerLib.getScheduleRuleList(CurrSchedule);
		schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase();
		schedule_Name = CurrSchedule.getString("scheduleName");
		
		JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
		scheTaskLength = AuthDataList.length();
		
		// These arrays are parallel and indexed by task. Index i in each one belongs to the i-th
		// AuthData entry, so all of them must share the length scheTaskLength.
		snap_bas_id = new Long[scheTaskLength];
		snap_bat_id = new Long[scheTaskLength];
		snap_sas_id = new Long[scheTaskLength];
		snap_bat_data = new byte[scheTaskLength][];
		belongBATs = new ArrayList[scheTaskLength];
		createNewBAT = new boolean[scheTaskLength];
		sDevice = new Device[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		// The flag lists are cleared so that results from an earlier schedule run do not carry
		// over. Each list holds BAS uids, and the contains() checks keep every uid in a list at
		// most once.
		licenseExpired.clear();
		assignRemote.clear(); 
		tarVolOfPair.clear(); 
		hasTargetSI.clear(); 
		
		for(int i = 0;i<scheTaskLength;i++)
		{
			createNewBAT[i] = true;
			JSONObject AuthDataObj = AuthDataList.getJSONObject(i);
			snap_bas_id[i] = AuthDataObj.getLong("BASUid");
			
			// The array filled so far is passed in with the device lookup.
			sDevice[i] = getConnectedDevice(AuthDataObj, sDevice);
			EventGenerater evt = new EventGenerater(sDevice[i]);
			
			// An expired license is reported but does not skip the remaining checks for this task.
			if(!hasSnapshotLicense(sDevice[i]))
			{
				log.debug(Integer.toHexString(this.sDevice[i].deviceID).toUpperCase() + " Snapshot License Expire");
				if(!licenseExpired.contains(snap_bas_id[i]))
					licenseExpired.add(snap_bas_id[i]);
				
				int idcode = 320340107;
				int[] valNameIdxArr = {};
				long[] ValueArr = {};
				int[] strNameIdxArr = {20, 14};
				String ScheduleName = schedule_Name;
				String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
				
				// The event text needs a non-empty schedule name, so an empty name is replaced
				// with "--".
				if(ScheduleName.equals(""))
					ScheduleName = "--";
					
				String[] StringArr = {ScheduleName,DeviceID};
				
				GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
					
				evt.genEvtData(idcode, gen, 1, 2, 79);
				
				// If issuing the event fails, the exception is swallowed and sch_result is left
				// unchanged, so the loop carries on with the next check.
				try{
					long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase() + " License Expire", schedule_Uid);
					server.issueNewEvent(idx);
					sch_result = 2;
				}catch(Exception e){}
			}
			
			// The target-snapshot, remote-assignment and copy/mirror-pair checks run only on
			// devices that report target-snapshot support. On other devices snap_sas_id[i] and
			// belongBATs[i] stay null.
			if(this.sDevice[i].supportTargetSnapshot())
			{
				byte[] bas_data = this.sDevice[i].getBASData_raw(0L, snap_bas_id[i]);
				// SAS uid and source volume id are read as 8-byte values at the BAS_DATA_* offsets
				// in the raw BAS record.
				snap_sas_id[i] = Tool.getLong(bas_data, BAS_DATA_SAS_UID, 8);
				bat_ID[i] = Tool.getLong(bas_data, BAS_DATA_AFFMEDIA_LOW, 8);
				belongBATs[i] = this.sDevice[i].GatherBATs_raw(snap_sas_id[i], snap_bas_id[i]);
				
				int[][] CFG_PAGES = {{1,8,256}};
				// The device caches are refreshed before the host-info (43) and SMP (32) object
				// lists below are read.
				this.sDevice[i].initAllMediaExtentId();
				this.sDevice[i].initControllerPagesData(CFG_PAGES);
				this.sDevice[i].refreshAllSASs();
				this.sDevice[i].initAllSMSAndSMP();
				
				Iterator iter = belongBATs[i].iterator();
				while(iter.hasNext())
				{
					byte[] bat_data = (byte[])iter.next();
					String isTargetSnapshotStr = this.sDevice[i].getObjectAttri_raw(18, Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8), Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8), Tool.getLong(bat_data, BAT_DATA_BAT_UID, 8), dataServiceCode.virtualObjAttribute[26]);
					// The loop stops at the first BAT that has a non-empty target-snapshot
					// attribute. One hit is enough to flag this BAS.
					if((isTargetSnapshotStr.length()>0) && (!hasTargetSI.contains(snap_bas_id[i])))
					{
						hasTargetSI.add(snap_bas_id[i]);
						break;
					}
				}
				if(hasTargetSI.contains(snap_bas_id[i])) 
				{
					try{
						int idcode = 320340108;
						int[] valNameIdxArr = {};
						long[] ValueArr = {};
						int[] strNameIdxArr = {20, 14};
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
						
						if(ScheduleName.equals(""))
							ScheduleName = "--";
							
						String[] StringArr = {ScheduleName,DeviceID};
						
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
							
						evt.genEvtData(idcode, gen, 1, 2, 79);
						
						String msg = "Source volume(0x" + Long.toHexString(bat_ID[i]).toUpperCase() + ") has a target snapshot";
						log.debug(msg);
						
						long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase()+ " "+ msg, schedule_Uid);
						server.issueNewEvent(idx);
						sch_result = 2;
					}catch(Exception e){}
				}
				
				ArrayList hostInfos = this.sDevice[i].dataManager.getEIObjects(43);
				Iterator iter1 = hostInfos.iterator();
				while(iter1.hasNext())
				{
					ExtendedHostInfo extHostInfo = (ExtendedHostInfo)iter1.next();
					// A volume is flagged when a host-info entry maps it to a subsystem uid other
					// than this device's own uid.
					if((extHostInfo.getMediaExtentVolumeId()==bat_ID[i]) && (extHostInfo.getHI_subsystemUid()!=this.sDevice[i].uid) && (!assignRemote.contains(snap_bas_id[i])))
					{
						assignRemote.add(snap_bas_id[i]);
						break;
					}
				}
				if(assignRemote.contains(snap_bas_id[i])) 
				{
					try{
						int idcode = 320340108;
						int[] valNameIdxArr = {};
						long[] ValueArr = {};
						int[] strNameIdxArr = {20, 14};
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
						
						if(ScheduleName.equals(""))
							ScheduleName = "--";
							
						String[] StringArr = {ScheduleName,DeviceID};
						
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
							
						evt.genEvtData(idcode, gen, 1, 2, 79);
						String msg = "Source volume(0x" + Long.toHexString(bat_ID[i]).toUpperCase() + ") is assigned to the remote controller";
						log.debug(msg);
						long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase()+ " "+ msg, schedule_Uid);
						server.issueNewEvent(idx);
						sch_result = 2;
					}catch(Exception e){}
				}
				
				// The loop iterates over a copy of the SMP list, not the live list the device
				// returns.
				ArrayList smpList = new ArrayList(this.sDevice[i].dataManager.getEIObjects(32));
				Iterator iter2 = smpList.iterator();
				while(iter2.hasNext())
				{
					SMP smp = (SMP)iter2.next();
					SMS dstSMS = smp.getDestSMS();
					// A pair counts only when its destination SMS points at this source volume and
					// both of its ends are set.
					if(dstSMS != null && dstSMS.getAffLogicalMediaId()==bat_ID[i] && smp.sourceSMS != null && smp.destinationSMS != null && (!tarVolOfPair.contains(snap_bas_id[i]))) {
						tarVolOfPair.add(snap_bas_id[i]);
						break;
					}
				}
				if(tarVolOfPair.contains(snap_bas_id[i])) 
				{
					try{
						int idcode = 320340108;
						int[] valNameIdxArr = {};
						long[] ValueArr = {};
						int[] strNameIdxArr = {20, 14};
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
						
						if(ScheduleName.equals(""))
							ScheduleName = "--";
							
						String[] StringArr = {ScheduleName,DeviceID};
						
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
							
						evt.genEvtData(idcode, gen, 1, 2, 79);
						
						String msg = "Source volume(0x" + Long.toHexString(bat_ID[i]).toUpperCase() + ") is the target of a volume copy/mirror pair";
						log.debug(msg);
						
						long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase()+ " "+ msg, schedule_Uid);
						server.issueNewEvent(idx);
						sch_result = 2;
					}catch(Exception e){}
				}
			}
		}
		
		this.makeSnapshot_EI2();
	}
	
	/**
	 * Returns 1 only if every pool in the schedule has finished migrating. It returns 0 as soon as
	 * any pool still migrates, has an expired license, cannot be read, or has a tier migration in
	 * progress. Those early returns skip all pools that come after.
	 */
	public int makeSASMigrate(JSONObject scheduleJSONObject) throws Exception
	{
		CurrSchedule = scheduleJSONObject;
		CurrScheduleRules = SchedulerLib.getScheduleRuleList(CurrSchedule);
		schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase();
		schedule_Name = CurrSchedule.getString("scheduleName");
		int result = 1;
		// Pools are handled one at a time through slot 0.
		snap_sas_id = new Long[1];
		
		// The maps are keyed by DevID or SASUid, so duplicate AuthData entries collapse into one
		// key. The lists keep the first-seen order that the loops below use.
		HashMap DeviceGroup = new HashMap(); 
		HashMap PoolGroup = new HashMap(); 
		HashMap PoolbyDeviceMap = new HashMap(); 
		ArrayList DeviceList = new ArrayList(); 
		ArrayList PoolList = new ArrayList(); 
		
		JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
		for(int cnt = 0; cnt < AuthDataList.length(); cnt++)
		{
			JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			if(!DeviceList.contains(AuthDataObj.getLong("DevID")))
				DeviceList.add(AuthDataObj.getLong("DevID"));
			if(!PoolList.contains(AuthDataObj.getLong("SASUid")))
				PoolList.add(AuthDataObj.getLong("SASUid"));
			DeviceGroup.put(AuthDataObj.getLong("DevID"), SchedulerLib.getSameDevbyObj(AuthDataObj.getLong("DevID"), AuthDataList));
			PoolGroup.put(AuthDataObj.getLong("SASUid"), SchedulerLib.getSamePoolbyObj(AuthDataObj.getLong("SASUid"), AuthDataList));
			PoolbyDeviceMap.put(AuthDataObj.getLong("DevID"), SchedulerLib.getSameDevbyPool(AuthDataObj.getLong("DevID"), AuthDataList));
		}
		int[] tempResult = new int[PoolList.size()];
		int count = 0;
		sDevice = new Device[DeviceGroup.size()];
		for(int cnt = 0; cnt < DeviceList.size(); cnt++)
		{
			JSONArray sameDevice =   (JSONArray)DeviceGroup.get( (Long)DeviceList.get(cnt));
			// The first AuthData entry of each device is enough to connect to it.
			JSONObject deviceData = sameDevice.getJSONObject(0);
			sDevice[cnt] = getConnectedDevice(deviceData, sDevice);
			ArrayList poolList = (ArrayList)PoolbyDeviceMap.get((Long)DeviceList.get(cnt));
			for(int cnt1 = 0; cnt1 < poolList.size(); cnt1++)
			{
				EventGenerater evt = new EventGenerater(sDevice[cnt]);
				
				snap_sas_id[0] = (Long) poolList.get(cnt1);
				
				if(!hasVirtualLicense(sDevice[cnt]))
				{
					log.debug(Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase() + " Virtual License Expire");
					
					int idcode = 320340128;
					int[] valNameIdxArr = {};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20, 14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase();
					
					if(ScheduleName.equals(""))
						ScheduleName = "--";
						
					String[] StringArr = {ScheduleName,DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
						
					evt.genEvtData(idcode, gen, 1, 2, 79);
					
					long idx = server.evtMgr.issueEvent(12, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase()+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " License Expire", schedule_Uid);

					server.issueNewEvent(idx);
					sch_result = 2;
					return 0;
				}
				
				try
				{
					// This read only checks that the pool is reachable. Any exception makes the
					// whole call return 0.
					sDevice[cnt].getSASData_raw(snap_sas_id[0]);
				}
				catch(Exception e)
				{
					log.debug("getSASData_raw error:", e);
					return 0;
				}
				
				log.debug("isPoolTierMigrateInProgress: "+isPoolTierMigrateInProgress(sDevice[cnt],snap_sas_id[0]));
				// A pool migration is refused while a tier migration is running in the same pool.
				if(sDevice[cnt].isPoolTierMigrateInProgress(snap_sas_id[0]))
				{
					log.debug("Can not do pool migration because tier is migrating!");
					
					int idcode = 320340129;
					int[] valNameIdxArr = {};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20, 14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase();
					
					if(ScheduleName.equals(""))
						ScheduleName = "--";
						
					String[] StringArr = {ScheduleName,DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
					
					evt.genEvtData(idcode, gen, 1, 2, 79);
					
					long idx = server.evtMgr.issueEvent(12, "Schedule Name:"+schedule_Name+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " Tier is migrating! ", schedule_Uid);
					server.issueNewEvent(idx);
					sch_result = 2;
					return 0;
				}
				
				boolean isInMigrating = false;
				if(sDevice[cnt].isSASInMigrating_raw(snap_sas_id[0]))
				{
					isInMigrating = true;
				}
				if(isInMigrating)
				{
					// The priority comes from the first rule of type 3. When no such rule exists,
					// it stays -1 and the device is left untouched.
					int priority = -1;
					Iterator i = CurrScheduleRules.iterator();
					while(i.hasNext())
					{
						ndmp.data.Rule r = (ndmp.data.Rule)i.next();
						if(r.type == 3)
						{
							priority = r.every_time;
							break;
						}
					}
					if(priority != -1)
					{
						// The device receives the raw rule value. The remapping below affects only
						// the text of the event.
						sDevice[cnt].setSASMigratePriority_raw(snap_sas_id[0], priority);
						try
						{
							// map the rule priority to its display index
							if (priority == 3)
								priority = 1;
							else if (priority == 5)
								priority = 3;
							else if (priority == 6)
								priority = 5;
							long idx = server.evtMgr.issueEvent(10, "Schedule Name:"+schedule_Name+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " Migration Priority:"+dataServiceCode.priority[priority], schedule_Uid);
							server.issueNewEvent(idx);
							
						}catch(Exception e){}
					}
					else
					{
						log.debug("makeSASMigrate can't find priority rule");
					}
					// A pool still migrating counts as not finished, so the overall result becomes
					// 0.
					tempResult[count] = 0;
				}
				else
				{
					try
					{
						long idx = server.evtMgr.issueEvent(10, "Schedule Name:"+schedule_Name+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " Migration Completed", schedule_Uid);
						server.issueNewEvent(idx);
					}catch(Exception e){}
					tempResult[count] = 1;
				}
				count++;
			}
		}
		// Any entry that is not 1 turns the overall result into 0. This includes slots that were
		// never filled, which still hold 0.
		for(int i = 0; i < tempResult.length; i++)
		{
			if(tempResult[i] != 1)
			{
				result = 0;
			}
		}
		if(result ==0 )
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
	
	
	/**
	 * Checks the tiering license for the schedule's target device and then delegates to the
	 * overload that takes the BAT list. Returns 0 when the license is missing.
	 */
	public int makeBATTierMigrate(String snapshot_str, Schedule schedule) throws Exception
	{
		snap_sas_id = new Long[1];
		snap_bas_id = new Long[2];
		schedules = new Schedule[1];
		sDevice = new Device[schedules.length];
		schedules[0] = schedule;
		
		// pwd holds "<SASUid>+<BASUid>+<BASUid>"
		String[] ids = schedule.targetAuth.pwd.split("[+]");
		snap_sas_id[0] = Long.parseLong(ids[0]);
		snap_bas_id[0] = Long.parseLong(ids[1]);
		snap_bas_id[1] = Long.parseLong(ids[2]);
		sDevice[0] = this.getHaveConnectedDevice(schedules[0].targetAuth.id, sDevice);
		
		if(!hasStorageTieringLicense(sDevice[0]))
		{
			log.debug(Integer.toHexString(this.sDevice[0].deviceID).toUpperCase() + " Tier License Expire");
			EventGenerater evt = new EventGenerater(sDevice[0]);
			
			int idcode = 320340128;
			int[] valNameIdxArr = {};
			long[] ValueArr = {};
			int[] strNameIdxArr = {20, 14};
			String ScheduleName = schedule_Name;
			String DeviceID = Integer.toHexString(this.sDevice[0].deviceID).toUpperCase();
			
			if(ScheduleName.equals(""))
				ScheduleName = "--";
				
			String[] StringArr = {ScheduleName,DeviceID};
			
			GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				
			evt.genEvtData(idcode, gen, 1, 2, 79);
			
			
			// The schedule name shown in this event comes from the first rule's name, not from
			// schedule_Name.
			long idx = server.evtMgr.issueEvent(12, "Schedule Name:"+((Rule)schedules[0].rules.get(0)).name+" Device ID:" + Integer.toHexString(this.sDevice[0].deviceID).toUpperCase()+" POOL ID:0x"+Long.toHexString(snap_sas_id[0])+ " License Expire", Long.toHexString(schedules[0].uid).toUpperCase());

			server.issueNewEvent(idx);
			return 0;
		}
		
		// All BATs of the pool are gathered, not only those of the two BAS ids parsed above.
		ArrayList bat_datas = this.sDevice[0].GatherBATs_raw(snap_sas_id[0]);
		return makeBATTierMigrate(snapshot_str, bat_datas);
	}
	
	/**
	 * Returns true only when the pool's distribute-data section index is 3.
	 */
	private boolean isNoRedistribution(Device device, long SASUid) throws AgentException, EIException
	{		
		int sasTierMigrationMode = device.getDistributeDataSectionIdx_raw(SASUid);
		if(sasTierMigrationMode == 3)
			return true;
		else
			return false;
	}
}
