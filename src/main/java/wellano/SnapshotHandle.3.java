package wellano;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ndmp.data.Rule;

import ntool.SchedulerLib;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import tool.Tool;

public class SnapshotHandle {

	static Logger log = Logger.getLogger("ndmp_log");

    Server server;
    
    String snapshot_str;
    public JSONObject CurrSchedule;
    public String schedule_Uid;
    public String schedule_Name = "";
    public Long [] snap_bas_id;
	public Long [] snap_bat_id;
	public Long [] snap_sas_id;
    ArrayList CurrScheduleRules = new ArrayList();
	
	public Device sDevice[] = null;
	
	public int sch_result = 0;

	/**
	 * Sets the snap_* fields as a side effect and leaves them holding the last BAT examined. It
	 * returns true as soon as any BAS with a readable record reports a tier migration in progress.
	 */
	private boolean isPoolTierMigrateInProgress (Device device, long SASUid)
			throws AgentException, EIException {
		this.snap_sas_id = new Long[1];
		this.snap_bas_id = new Long[1];
		this.snap_bat_id = new Long[1];
		ArrayList ori_bat_datas = device.GatherBATs_raw(SASUid);
		ArrayList bat_datas = new ArrayList();
		Iterator i = ori_bat_datas.iterator();
		while (i.hasNext()) {
			byte[] rawData = (byte[]) i.next();
			this.snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
			this.snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
			this.snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
			boolean found = true;
			byte [] rawBas = null;
			try {
				rawBas = (byte[]) device.GatherBAS_raw(this.snap_sas_id[0], this.snap_bas_id[0]);
				if (rawBas == null) {
					found =false;
				}
			} catch (Exception ex) {
				found =false;
				log.debug("cannot find bas:" + Long.toHexString(this.snap_bas_id[0])
						.toUpperCase());
			}
			if (found == true){
				bat_datas.add(rawData);
			}
		}

		i = bat_datas.iterator();
		while (i.hasNext()) {
			byte[] rawData = (byte[]) i.next();
			this.snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
			this.snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
			this.snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
			log.debug("BAT:"
					+ Long.toHexString(this.snap_bat_id[0]).toUpperCase());
			byte [] rawBas = null;
			rawBas = (byte[]) device.GatherBAS_raw(this.snap_sas_id[0], this.snap_bas_id[0]);
			if (isBASTierMigrationInProgress(rawBas)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the tier-migration schedule, tracking progress in the snap_* fields and reporting
	 * through events and sch_result. It returns 0 on a license, missing-volume or pool-migrating
	 * stop, 2 when a pool has a single tier, and otherwise the last ret.
	 */
	public int makeSASTierMigrate(JSONObject scheduleJSONObject) throws Exception {
		CurrSchedule = scheduleJSONObject;
        CurrScheduleRules = SchedulerLib.getScheduleRuleList(scheduleJSONObject);
        schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase();
        schedule_Name = CurrSchedule.getString("scheduleName");
		int result = 0;
		String params [] = null;
        this.snap_sas_id = new Long[1];
        this.snap_bas_id = new Long[1];
        this.snap_bat_id = new Long[1];
		HashMap DeviceGroup = new HashMap();
		HashMap PoolGroup = new HashMap();
		HashMap PoolbyDeviceMap = new HashMap();
		ArrayList DeviceList = new ArrayList();
		ArrayList PoolList = new ArrayList();
		JSONArray AuthDataList = new JSONArray (CurrSchedule.getString("AuthData_pwd"));
		int priority = -1;
		Iterator j = CurrScheduleRules.iterator();
    	while (j.hasNext()){
    		Rule rule = (Rule)j.next();
    		// A rule of type 3 carries the migration priority in every_time. The first such rule
    		// wins, and the priority defaults to 5 when there is none.
    		if(rule.type == 3){
    			priority = rule.every_time;
    			break;
    		}
    	}
    	if(priority == -1)
    		priority = 5;
		
		for(int cnt = 0; cnt<AuthDataList.length(); cnt ++)
		{
			JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			if(!DeviceList.contains(AuthDataObj.getLong("DevID")))
					DeviceList.add(AuthDataObj.getLong("DevID"));
			if(!PoolList.contains(AuthDataObj.getLong("SASUid")))
					PoolList.add(AuthDataObj.getLong("SASUid"));
			// Map entries are rebuilt once per auth entry, and the last write for a key wins. The
			// lists are what keep the first-seen order of devices and pools.
			DeviceGroup.put(AuthDataObj.getLong("DevID"),SchedulerLib.getSameDevbyObj(AuthDataObj.getLong("DevID"),AuthDataList));
			PoolGroup.put(AuthDataObj.getLong("SASUid"),SchedulerLib.getSamePoolbyObj(AuthDataObj.getLong("SASUid"),AuthDataList));
			PoolbyDeviceMap.put(AuthDataObj.getLong("DevID"),SchedulerLib.getSameDevbyPool(AuthDataObj.getLong("DevID"),AuthDataList));
		}				
        this.sDevice = new Device[DeviceGroup.size()];
		String[] Type = new String[DeviceGroup.size()];
		for(int cnt = 0; cnt<DeviceList.size(); cnt++)
		{
			JSONArray deviceDatas = (JSONArray) DeviceGroup.get(DeviceList.get(cnt));
			JSONObject deviceData = (JSONObject) deviceDatas.getJSONObject(0);
			sDevice[cnt] = getConnectedDevice(deviceData, sDevice);
			if(sDevice[cnt].isESVA()) Type[cnt] = "POOL";
			else Type[cnt] = "LV";
			ArrayList poolList = (ArrayList)PoolbyDeviceMap.get(DeviceList.get(cnt));
			for(int cnt1 = 0; cnt1<poolList.size(); cnt1++)
			{				
				boolean isTierMigrationInprogressing = false;
				ArrayList<BAS> inprogressingBASList = new ArrayList<BAS>();
				ArrayList<BAS> BASListbySAS = new ArrayList<BAS>();
				String Tempparams_all = "";
				String Defaultparams_vv = "";
				String Defaultparams_si = "";
				String Tempparams = "";
				HashMap<Long,String> BASrecord = new HashMap<Long,String>();
				snap_sas_id[0] = (Long)poolList.get(cnt1);
//abort tier migration job which is already running
		        byte[] sasRowData=sDevice[cnt].getSASData_raw(snap_sas_id[0]);
		        SAS sasObj=new SAS(sasRowData);
		        sasObj.device = sDevice[cnt];
		        sasObj.mapping(true);
		        sDevice[cnt].initAllBAS_raw(sasObj.getSASUid(), sDevice[cnt]);
		        BASListbySAS = sasObj.getBelongBAS();
				for(Iterator j1 = BASListbySAS.iterator(); j1.hasNext();){
					BAS BasObj = (BAS)j1.next();
					if(BasObj.isVVDataTieredMigrating()){
						isTierMigrationInprogressing = true;
						inprogressingBASList.add(BasObj);
					}
				}
				
				Tempparams_all = String.valueOf(snap_sas_id[0]);
				
				// Default schedules, and any schedule whose first device is a DS, take every BAS
				// in the pool. Other schedules take only the BASes named in the auth data for this
				// pool.
				if(CurrSchedule.getBoolean("isDefault") || sDevice[0].isDS())
				{
					ArrayList all_bas_datas = sDevice[cnt].GatherBASs_raw(snap_sas_id[0]);
					for (Iterator i = all_bas_datas.iterator(); i.hasNext();)
		            {
		                byte[] rawData = (byte[]) i.next();
		                String vvAttri = (String) sDevice[cnt].getObjectAttri_raw(17, Tool.getLong(rawData, 0, 8), Tool.getLong(rawData, 8, 8),
		                        0L, dataServiceCode.virtualObjAttribute[4]);
		                String scAttri = sDevice[cnt].getObjectAttri_raw(17, Tool.getLong(rawData, 0, 8), Tool.getLong(rawData, 8, 8),
		                        0L, dataServiceCode.virtualObjAttribute[23]);
		                if(vvAttri.trim().length()!=0)
		                {
		                	// BASrecord keys on the BAS uid, so a BAS reached through several BATs
		                	// or auth entries is queued only once, in either the VV list or the SI
		                	// list.
		                	String isVVRecord = BASrecord.get(Tool.getLong(rawData, 8, 8));
		                	if(isVVRecord == null)
		                	{
			                    Defaultparams_vv = Defaultparams_vv + "+" + Tool.getLong(rawData, 8, 8);
			                    BASrecord.put(Tool.getLong(rawData, 8, 8),"true");
		                	}
		                }
		                else if(scAttri.trim().length() == 0)
		                {
		                	String isSIRecord = BASrecord.get(Tool.getLong(rawData, 8, 8));
		                	if(isSIRecord == null)
		                	{
		                		Defaultparams_si = Defaultparams_si + "+" + Tool.getLong(rawData, 8, 8);
		                		BASrecord.put(Tool.getLong(rawData, 8, 8),"true");
		                	}
		                }
		            }
				}
				else {
					JSONArray SASAuthDataList = (JSONArray) PoolGroup.get(snap_sas_id[0]);
					for(int a = 0; a<SASAuthDataList.length(); a++)
					{
						JSONObject AuthDataObj = SASAuthDataList.getJSONObject(a);
		                String vvAttri = (String) sDevice[cnt].getObjectAttri_raw(17, snap_sas_id[0], ((Long) AuthDataObj.get("BASUid")),
		                        0L, dataServiceCode.virtualObjAttribute[4]);
		                String scAttri = sDevice[cnt].getObjectAttri_raw(17, snap_sas_id[0], ((Long) AuthDataObj.get("BASUid")),
		                        0L, dataServiceCode.virtualObjAttribute[23]);
		                if(vvAttri.trim().length()!=0)
		                {
		                	String isVVRecord = BASrecord.get(((Long) AuthDataObj.get("BASUid")));
		                	if(isVVRecord == null)
		                	{
			                    Defaultparams_vv = Defaultparams_vv + "+" + ((Long) AuthDataObj.get("BASUid"));
			                    BASrecord.put(((Long) AuthDataObj.get("BASUid")),"true");
		                	}
		                }
		                else if(scAttri.trim().length() == 0)
		                {
		                	String isSIRecord = BASrecord.get(((Long) AuthDataObj.get("BASUid")));
		                	if(isSIRecord == null)
		                	{
			                    Defaultparams_si = Defaultparams_si + "+" + ((Long) AuthDataObj.get("BASUid"));
			                    BASrecord.put(((Long) AuthDataObj.get("BASUid")),"true");
		                	}
		                }
					}
				}
				if(isTierMigrationInprogressing)
				{
					tool.Tool.printDebugMsg("Abort cruuent tier migration job in progressing for pool:" + sasObj.getSASUid());
					sasObj.abortMigrate();
					if(!sDevice[cnt].isDS())
					{
						// Everything already queued is joined with the pool id, so the in-progress
						// BASes found above are added only when they are not already listed. A VV
						// BAS is appended to the VV list and any other BAS to the SI list, which
						// keeps the VV-before-SI ordering.
						Tempparams = String.valueOf(snap_sas_id[0]) + Defaultparams_vv + Defaultparams_si;
						String []Tempparams_vvandsi = Tempparams.split("[+]");
						boolean isExistinList = false;
						for(Iterator m = inprogressingBASList.iterator(); m.hasNext();){
							isExistinList = false;
							BAS inprogressingBasObj = (BAS)m.next();
							for(int n=0; n<Tempparams_vvandsi.length; n++)
							{
								if(inprogressingBasObj.getBASUid()==Long.parseLong(Tempparams_vvandsi[n])){
									isExistinList = true;
									break;
								}
							}
							if(isExistinList==false){
								if(inprogressingBasObj.isBASForVirtualVolume()){
									Defaultparams_vv = Defaultparams_vv + "+" + String.valueOf(inprogressingBasObj.getBASUid());
								}
								else{
									Defaultparams_si = Defaultparams_si + "+" + String.valueOf(inprogressingBasObj.getBASUid());
								}
									
							}
						}
					}
				}
				Tempparams_all = Tempparams_all + Defaultparams_vv + Defaultparams_si;

				params = Tempparams_all.split("[+]");

				// params[0] is always the pool uid, because Tempparams_all starts with it and
				// every later entry is prefixed with "+". The uids to migrate therefore start at
				// index 1.
				String todo_bas_id[] = new String[params.length-1];
			    for(int i=1; i<params.length; i++)
	            {
	                todo_bas_id[i-1] = params[i];
	            }
				// An expired tiering license stops the whole schedule, not only this pool.
				if(!hasStorageTieringLicense(sDevice[cnt])) {
					log.debug(Integer.toHexString(sDevice[cnt].deviceID).toUpperCase() + " Tier License Expire");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A0; 
					int []valNameIdxArr= new int[0];
					long []ValueArr = new long[0];
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					// The event's device id always comes from sDevice[0], while the text message
					// uses sDevice[cnt].
					String DeviceID = Integer.toHexString(sDevice[0].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name + " Device ID:"+Integer.toHexString(sDevice[cnt].deviceID).toUpperCase()+ Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " License Expire",schedule_Uid);
					server.issueNewEvent(idx);
					this.sch_result = 2;
					return 0;
				}
				
				ArrayList ori_bat_datas = sDevice[cnt].GatherBATs_raw(snap_sas_id[0].longValue());
				int basErrCnt = 0;
				int cntVV = 0;
				int cntSI = 0;
				ArrayList bat_datas = new ArrayList();
				for (Iterator i = ori_bat_datas.iterator(); i.hasNext();) {
					byte[] rawData = (byte[]) i.next();
					snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
					snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
					snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
					boolean found = true;
					byte [] rawBas = null;
					try {
						rawBas = (byte[]) sDevice[cnt].GatherBAS_raw(snap_sas_id[0], snap_bas_id[0]);
						if (rawBas == null) {
							basErrCnt++;
							found =false;
						} 
					} catch (Exception ex) {
						basErrCnt++;
						found =false;
						log.debug("cannot find bas:" + Long.toHexString(snap_bas_id[0])
								.toUpperCase());
					}
					if (found == true){
						bat_datas.add(rawData);
					}
				}
				int ret = 0;
				// Every BAT in the pool pointing at a BAS that cannot be read means there is
				// nothing to migrate, so the pool is skipped after an event is raised. An empty
				// BAT list also matches, because 0 == 0.
				if (basErrCnt == ori_bat_datas.size()) {
					ret = 1;
					log.debug("All the bas list not found!");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A2; 
					int []valNameIdxArr= {};
					long []ValueArr = {};
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[cnt].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name + Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Specified volumes not found! ",schedule_Uid);
					server.issueNewEvent(idx);
					this.sch_result = 2;
					continue;
				}
				
				log.debug("isSASInMigrating_raws: " + sDevice[cnt].isSASInMigrating_raw(snap_sas_id[0].longValue()));
				log.debug("isSASInMigratingPaused_raw: " + sDevice[cnt].isSASInMigratingPaused_raw(snap_sas_id[0].longValue()));
				log.debug("isNoRedistribution: " + isNoRedistribution(sDevice[cnt], snap_sas_id[0].longValue())
						+ ", getDistributeDataSectionIdx_raw: " + sDevice[cnt].getDistributeDataSectionIdx_raw(snap_sas_id[0].longValue()));
				// A pool migration that is running, and not paused, blocks tier migration. In that
				// case the whole schedule ends here and returns 0 with sch_result set to 2.
				if(this.sDevice[cnt].isSASInMigrating_raw(this.snap_sas_id[0])
						&& !this.sDevice[cnt].isSASInMigratingPaused_raw(this.snap_sas_id[0])){
    				log.debug("Can not do tier migration because pool is migrating!");
	                long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name + Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + Type[cnt]+" is migrating! ",schedule_Uid);
	                server.issueNewEvent(idx);
	                this.sch_result = 2;
	                return 0;
				}

				for (Iterator i = bat_datas.iterator(); i.hasNext();) {
					byte[] rawData = (byte[]) i.next();
					snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
					snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
					snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
					boolean isSched = false;
					for (int k=0; k<todo_bas_id.length; k++) {
						if (Long.parseLong(todo_bas_id[k]) == snap_bas_id[0]) {
							isSched = true;
							break;
						}
					}
					String vvAttri = (String) sDevice[cnt].getObjectAttri_raw(18, snap_sas_id[0], snap_bas_id[0], snap_bat_id[0], dataServiceCode.virtualObjAttribute[6]);
					if (vvAttri.trim().length()!=0 && isSched){
						cntVV++;
					}
					log.debug("BAT:"
							+ Long.toHexString(snap_bat_id[0]).toUpperCase());
					// Any pending optimal distribution left from an earlier run is cleared before
					// new work is queued. A failed clear is only logged.
					ArrayList TireOptimalDistribution = sDevice[cnt].getTireOptimalDistributionForMigrate_raw(snap_sas_id[0],snap_bas_id[0]);
					if(TireOptimalDistribution.size()>0)
					{
						boolean ret12 = sDevice[cnt].setTierOptimalDistributionForMigrate_raw(snap_sas_id[0],snap_bas_id[0],new ArrayList());
						if (ret12 == false) {
							log.debug("BAS " + Long.toHexString(snap_bas_id[0]).toUpperCase() 
									+ ", clearTierOptimalDistributionForMigrate_raw failed");
						}
					}
                }
				// All queued uids after the pool id are assumed to split into cntVV virtual-volume
				// entries followed by SI entries. This relies on every VV uid coming before every
				// SI uid in params, which the order of the concatenation at line 258 provides.
				cntSI = params.length - 1 - cntVV;
				log.debug("cntVV = " + cntVV + ", cntSI = " + cntSI + ", params.length = " + params.length);

				todo_bas_id = new String[cntVV];
			    for (int i=1; i<todo_bas_id.length+1; i++) {
			    	todo_bas_id[i-1] = params[i];
			    }
			    String todo_dsbas_id[] = new String[cntSI];
			    for (int i=cntVV+1; i<todo_dsbas_id.length+1+cntVV; i++) {
			    	todo_dsbas_id[i-(cntVV+1)] = params[i];
			    }
				ArrayList me_datas = this.sDevice[cnt].GatherMEs_raw(snap_sas_id[0]);
				
				byte[] rawSas = this.sDevice[cnt].getSASData_raw(snap_sas_id[0]);
				// Shift exponent is the byte at offset 12 of the raw SAS record plus 9 minus 10,
				// so das doubles per step of that byte. For example, a byte of 5 gives 1 << 4 =
				// 16, and a byte of 1 gives 1 << 0 = 1. A byte of 0 makes the exponent -1, and
				// Java masks an int shift count to its low five bits, so the result is 1 << 31, a
				// negative int.
				long das = 1 << (Tool.getInt(rawSas, 12, 1) + 9 - 10);
				ArrayList <jalterix.dataService.dataServiceCode.TierMEListEntry> tierGrps = sDevice[cnt].getTierMediaExtentGroup_raw(snap_sas_id[0]);

				for (Iterator i = bat_datas.iterator(); i.hasNext();) {
					byte[] rawData = (byte[]) i.next();
					snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
					snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
					snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
					String vvAttri = (String) this.sDevice[cnt].getObjectAttri_raw(18, snap_sas_id[0], snap_bas_id[0], snap_bat_id[0], dataServiceCode.virtualObjAttribute[6]);
					log.debug("BAT:"
							+ Long.toHexString(snap_bat_id[0]).toUpperCase());

					/* Wait up to 3 minutes while tier migration of this BAS is in progress.
					 */
					int timeOut = 60*3; // in seconds
					byte [] rawBas = null;
					// The loop polls every 3 seconds for up to 180 seconds. It stops early when
					// the BAS reports that it is complete, aborted, has a zero value at offset 18,
					// or is no longer in progress. rawBas holds the last sample taken.
					do {
						rawBas = (byte[]) sDevice[cnt].GatherBAS_raw(snap_sas_id[0], snap_bas_id[0]);
                        int MSEIO = Tool.getInt(rawBas, 18, 2);
						if (isBASTierMigrationComplete(rawBas)) {
							break;
						} else if (isBASTierMigrationAborted(rawBas)) {
							break;
                        } else if (MSEIO==0) {
                            break;
                        }
						try {
							Thread.sleep(1000*3);
						}
						catch (Exception ex) {}
						timeOut -= 3;
                        log.debug("BAS " + Long.toHexString(snap_bas_id[0]).toUpperCase() + 
                        		", tier migration is in progress...");
                        if (!isBASTierMigrationInProgress(rawBas)) {
                            break;
                        }
					} while (timeOut > 0);
					boolean foundBas = false;
					boolean foundDsBas = false;
					if(vvAttri.trim().length()!=0 ){
						for(int t=0; t<todo_bas_id.length; t++){
							String bas_id = todo_bas_id[t];
							if(Long.parseLong(bas_id) == snap_bas_id[0]){
								foundBas = true;
								break;
							}
						}
					}
					if(!foundBas){
						for(int t=0; t<todo_dsbas_id.length; t++){
							String bas_id = todo_dsbas_id[t];
							if(Long.parseLong(bas_id) == snap_bas_id[0]){
								foundDsBas = true;
								break;
							}
						}
					}

					// The field at offset 76 is counted in 512-byte sectors, and >>20 turns bytes
					// into MiB. Multiplication binds tighter than the shift, so this is (sectors *
					// 512) >> 20. For example, 2097152 sectors give 1073741824 bytes, which is
					// 1024 MiB.
					long vvSize = tool.Tool.getLong(rawData, 76, 8) * 512L >>20;
					String min = (String) this.sDevice[cnt].getObjectAttri_raw(17, snap_sas_id[0], snap_bas_id[0], 0L,
	                         dataServiceCode.preDefinedObjAttribute[8]);
					long minVirtualVolSize = 0;
					if (min.equals("")) {
						minVirtualVolSize = 0;
					} else {
						try {
							// The attribute is parsed as hex, scaled by das and divided by 1024.
							// For example, "40" with das 16 gives 64 * 16 / 1024 = 1. An
							// unparsable value counts as 0, just like an empty one.
							minVirtualVolSize = Long.parseLong(min, 16) * das /1024 ;
						} catch (NumberFormatException e) {
							minVirtualVolSize = 0;
						}
					}
					log.debug("size " +  vvSize + ", minVirtualVolSize " + minVirtualVolSize);
					// On devices without full-provisioning tiering, a small VV is migrated only
					// when its per-tier spread differs from the stored optimal ratio. Here
					// "differs" means some tier has data but a zero ratio, or has a ratio but no
					// data. Otherwise the BAS is skipped.
					if (this.sDevice[cnt].supportFullProvTiering() == false 
							&& vvSize <= minVirtualVolSize && foundBas == true) {
						boolean changed = false;
						HashMap <Long, Long> distOverME = new HashMap <Long, Long> ();
						try {
							distOverME = new HashMap (this.sDevice[cnt].updateCatacityDistriOverMe_raw (snap_sas_id[0].longValue(), snap_bas_id[0].longValue(), das, me_datas.size()));
						} catch (Exception e){ e.printStackTrace(); }
						// Four slots assume tier numbers from 0 to 3. Any other tier number
						// returned by getTier() would throw.
						long [] VVTierSize = new long [4];
						for (int t=0; t<tierGrps.size(); t++){
							for (int k=0; k<tierGrps.get(t).getUidList().size(); k++){
								Long size = (Long) distOverME.get (tierGrps.get(t).getUidList().get(k));
								if (size != null){
									VVTierSize [tierGrps.get(t).getTier()] += size;
								}
							}
						}
						ArrayList <jalterix.dataService.dataServiceCode.TierValueEntry> optForMigrate = this.sDevice[cnt].getTireOptimalDistribution_raw(snap_sas_id[0],snap_bas_id[0]);
						if (optForMigrate != null && optForMigrate.size() > 0) {
							for (int t=0; t < VVTierSize.length; t++){
								long size = VVTierSize [t];
								boolean found = false;
								for (Iterator opt = optForMigrate.iterator(); opt.hasNext(); ) {
									jalterix.dataService.dataServiceCode.TierValueEntry entry = (jalterix.dataService.dataServiceCode.TierValueEntry) opt.next();
									if (entry.getTier() == t) {
										found = true;
										if ((size > 0 && entry.getValue() == 0) || (size == 0 && entry.getValue()>0)) {
											log.debug("Check full provisioning, Tier " + t + " modified, set optimal ratio ");

											changed = true;
										}
									}
								}
								if (found == false && size > 0) {
									changed = true;
								}
							}
						}
						if (changed == false) {
	                        continue;
						}
					}
					// Offset 20 of the raw BAS holds the BAS uid. Priority is left alone for
					// non-DS BASes that were already migrating when their job was aborted above.
					long BASUid_priority = Tool.getLong(rawBas, 20, 8);
					boolean isExistinList = false;
					for(Iterator k = inprogressingBASList.iterator(); k.hasNext();){
						BAS inprogressingBasObj = (BAS)k.next();
						if(inprogressingBasObj.getBASUid()==BASUid_priority){
							isExistinList = true;
						}
					}
					// The device lookup falls back to the pool's BAS list. obj is dereferenced
					// without a check, so a uid found in neither place throws a
					// NullPointerException.
					BAS obj=this.sDevice[cnt].getBASObject(BASUid_priority);
					if(obj==null){
						for(Iterator j2 = BASListbySAS.iterator(); j2.hasNext();){
							BAS BasObj = (BAS)j2.next();
							if(BASUid_priority==BasObj.getBASUid()){
								obj = BasObj;
								break;
							}
						}
					}
					if(sDevice[cnt].isDS()){
						if (sDevice[cnt].isCPUStrongerThanG7i()) {
							obj.setTierMigratePriority(priority);
						}
						}
					else{
						if(isExistinList==false){
							if (sDevice[cnt].isCPUStrongerThanG7i()) {
								obj.setTierMigratePriority(priority);
						}
						}					
					}

					if(foundBas){
                        // A copy of bat_datas is passed on each call, so the callee cannot change
                        // the list this loop is iterating. ret keeps only the last result.
                        ret = makeBATTierMigrate(this.snapshot_str, new ArrayList<byte[]>(bat_datas), rawBas, false);
    	                if(ret != 0){
    	                	long BASUid = Tool.getLong(rawBas, 20, 8);
    	                    log.debug("Schedule "+CurrSchedule+", BASForVV "+ Long.toHexString(BASUid).toUpperCase()+" makeSASTierMigrate failed, ret " + ret);
    	                }
					}
					if(foundDsBas){
						ret = makeBATTierMigrate(this.snapshot_str, new ArrayList<byte[]>(bat_datas), rawBas, true);
		                if(ret != 0){
		                	long BASUid = Tool.getLong(rawBas, 20, 8);
		                    log.debug("Schedule "+CurrSchedule+", BASForSI "+ Long.toHexString(BASUid).toUpperCase()+" makeSASTierMigrate failed, ret " + ret);
		                }
					}					
				}
				boolean okReserve = this.sDevice[cnt].setReserveRatioForMigrate_raw(snap_sas_id[0],
						this.sDevice[cnt].getsReserveRatio_raw(snap_sas_id[0]));
				if(!okReserve){
					ret = 1;
				}
				// Fewer than two tier groups ends the run with result 2 after migration has
				// already been started for the BASes above.
				if(sasObj.getTierGroupCount()<2){
					log.debug("It's must more than one tier should exist in the pool");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A3; 
					int []valNameIdxArr= {};
					long []ValueArr = {};
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[cnt].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};

					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name +Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Only one tier exist in the "+Type[cnt]+"! ",schedule_Uid);
	               	server.issueNewEvent(idx);
					this.sch_result = 2;
					return 2;
				}
				if (ret == 1) {
					log.debug("Set pool migration failed!");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A4; 
					int []valNameIdxArr= {};
					long []ValueArr = {};
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[cnt].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};

					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name +Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Data Tiered Migration failed",schedule_Uid);
	               	server.issueNewEvent(idx);
					this.sch_result = 2;
				} else {
	                long idx = server.evtMgr.issueEvent(11,"Schedule Name:"+schedule_Name + Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Data Tiered Migration started",schedule_Uid);
	                server.issueNewEvent(idx);
				}
				// Only the first pool of the first device is ever handled. This return sits inside
				// both loops, so later pools and devices are reached only through the continue at
				// line 338.
				return ret;
		    }
			}
		return result;
	}

}
