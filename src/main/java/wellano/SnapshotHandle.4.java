package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.SnapVss;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.dataServiceCode;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import org.apache.log4j.Logger;

import tool.Tool;

public class SnapshotHandle {
     static Logger log= Logger.getLogger("ndmp_log");
     Server server;
     public Schedule[] schedules;
  String snapshot_str;
  public Device[] sDevice = null;

private  int makeBATTierMigrate(String snapshot_str, ArrayList<byte[]> bat_dataList, byte[] bas_data, boolean migrateDS) throws Exception{
    
    byte[] sas_data;
    this.snapshot_str = snapshot_str;

    // bas_data is read at fixed byte offsets: 0..7 give the SAS uid, 20..27 the BAS uid, and
    // 28..35 (in migrateDS mode) the BAT id to match.
    long  SASUid = Tool.getLong(bas_data, 0, 8);
    long BASUid = Tool.getLong(bas_data, 20, 8);
    
    try{
        // Only a failed SAS lookup aborts early, with return 0. Its result is needed later when an
        // auto ratio is calculated.
        sas_data =sDevice[0].getSASData_raw(SASUid);
    }
    catch (Exception e){
        log.debug("getSASData_raw error:",e);
        return 0; 
    }
    
    
       try {
            
            String TempAttrName = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute()
                                    + "." + Tool.getObjectIdString(BASUid, 8);
             // get BAS attr : VV_OPTIMAL_DISTRIBUTION
            Vector optRatio = null;
            boolean isAuto = false;
            
            // In migrateDS mode the ratio comes from the BAT entry whose id at bytes 16..23
            // matches this BAS. The BAS uid at bytes 8..15 of that entry is then used. If no entry
            // matches, optRatio stays null and the optRatio.get(0) below throws, which the catch
            // turns into return 0.
            if (migrateDS) {
                long vvBAT = Tool.getLong(bas_data, 28, 8);
                for (int i = 0; i < bat_dataList.size(); i++) {
                    byte[] bat_data = bat_dataList.get(i);
                    if (Tool.getLong(bat_data, 16, 8) == vvBAT) {
                         long vvBASUid = Tool.getLong(bat_data, 8, 8);
                         // check if is auto bas 
                         Vector getAutoAttr = sDevice[0].getTierAttr_raw(17, SASUid, vvBASUid, 0L,
                                    dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO.TieringAttribute());
                         
                         // Only the first value of the attribute is checked. "auto" is matched
                         // without regard to case.
                         String vvratioStr = (String) getAutoAttr.get(0);

                        //如果是自动的，要重新计算比例
                        if (vvratioStr.equalsIgnoreCase("auto")) {

                            byte[] vvbas_data = sDevice[0].getBASData_raw(SASUid, vvBASUid);
                            optRatio = sDevice[0].calculateAutoRatioForVV_raw(sas_data, bat_dataList, vvbas_data);
                            isAuto = true;
                            
                        } else {
                        
                            // get BAS attr : VV_OPTIMAL_DISTRIBUTION
                            TempAttrName = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
                                                    .TieringAttribute()
                                                    + "."
                                                    + Tool.getObjectIdString(vvBASUid, 8);
                            optRatio = sDevice[0].getTierValues_raw(17, SASUid, vvBASUid, 0L,
                                                            TempAttrName);
                        }
                        
                        // Stops at the first matching BAT entry, so later duplicates are ignored.
                        break;
                    }        
                }
               
            } else {
                 Vector getAutoAttr = sDevice[0].getTierAttr_raw(17, SASUid, BASUid, 0L,
                                    dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO.TieringAttribute());

                String ratioStr = (String) getAutoAttr.get(0);



                //如果是自动的，要重新计算比例
                if (ratioStr.equalsIgnoreCase("auto")) {


                    optRatio = sDevice[0].calculateAutoRatioForVV_raw(sas_data, bat_dataList, bas_data);
                    
                    isAuto = true;
                } else {

                    optRatio = sDevice[0].getTierValues_raw(17, SASUid, BASUid, 0L,
                                    TempAttrName);
                }
            }
            
            // get pool attr : POOL_PRIORITY
            TempAttrName = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
             Vector globalPriority = sDevice[0].getTierValues_raw(1, SASUid, 0L, 0L,
                         TempAttrName);


            log.debug("Set migrate, optRatio "+ optRatio); 
            log.debug("Set migrate, globalPriority "+ globalPriority);
            DataServiceDatabase dataServDB = new DataServiceDatabase();
            dataServDB.setOptTierRatioList ((ArrayList) optRatio.get(0),(ArrayList) globalPriority.get(0));
            ArrayList optimalRatio = new ArrayList<>(dataServDB.getOptTierRatioList());

            if (migrateDS) {
                // migrateDS replaces the plain ratio list with the SI variant, and only that
                // variant is sent to the migrate call.
                optimalRatio = new ArrayList<>(dataServDB.getOptTierRatioListForSI());
                log.debug("Set migrate, DataServiceDatabase.getOptTierRatioListForSI() "+ optimalRatio);
            } else {
                log.debug("Set migrate, DataServiceDatabase.getOptTierRatioList() "+ optimalRatio);
            }
            // The recalculated distribution is saved back only for an auto ratio outside migrateDS
            // mode. A failed save is only logged and does not stop the migrate step.
            if (isAuto && !migrateDS && !sDevice[0].setTierOptimalDistributionForSave_raw(SASUid, BASUid, optimalRatio)) {
                log.debug("makeBATTierMigrate save bas distri attr failed " + Long.toHexString(BASUid).toUpperCase());
            }
            int ret = 0;
                       
           //set migrate bas
            if (optRatio.size() != 0
                    && !sDevice[0].setTierOptimalDistributionForMigrate_raw(SASUid, BASUid, optimalRatio)) {
                ret = -3;
                log.debug("BAS " + Long.toHexString(BASUid).toUpperCase() + ", setTierOptimalDistributionForMigrate_raw failed");
            }

            if(ret != 0){
                log.debug("makeBATTierMigrate set bas tiered migrate failed " + Long.toHexString(BASUid).toUpperCase());
                // Returns 1 only when the migrate call itself reports failure. Every exception in
                // this block is logged and gives 0, so callers cannot tell an error apart from
                // success.
                return 1;
            }
            log.debug("makeBATTierMigrate set bas tiered migrate " + Long.toHexString(BASUid).toUpperCase());

        } catch (Exception Invalid) {
            log.debug("makeBATTierMigrate set bas tiered migrate Exception", Invalid);
        }
    return 0;
}

/**
 * Works only on the first entries of snap_sas_id, snap_bas_id, sDevice and schedules, so these
 * must be filled before the call. bat_datas is not read here.
 */
private  int makeBATTierMigrate(String snapshot_str, ArrayList bat_datas)throws Exception{
    this.snapshot_str = snapshot_str;
    try{
        // The result is discarded. The call only checks that the pool can be read, and a failure
        // ends with return 0.
        sDevice[0].getSASData_raw(snap_sas_id[0]);
    }
    catch (Exception e){
        log.debug("getSASData_raw error:",e);
        return 0; 
    }
    
    log.debug("isSASInMigrating_raws: "+ sDevice[0].isSASInMigrating_raw(snap_sas_id[0]));
    log.debug("isSASInMigratingPaused_raw: "+ sDevice[0].isSASInMigratingPaused_raw(snap_sas_id[0]));
    log.debug("isNoRedistribution: "+ isNoRedistribution(sDevice[0],snap_sas_id[0])+ ", getDistributeDataSectionIdx_raw: "+ sDevice[0].getDistributeDataSectionIdx_raw(snap_sas_id[0]));
    
    // pool is migrating and the migration is not paused
    if (sDevice[0].isSASInMigrating_raw(snap_sas_id[0])
    && !sDevice[0].isSASInMigratingPaused_raw(snap_sas_id[0])){
            log.debug("Can not do tier migration because pool is migrating!");
            long idx = server.evtMgr.issueEvent(12,
                    "Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name +  " POOL ID:0x" + Long.toHexString(snap_sas_id[0]) + " "
                    + "Pool is migrating! ", Long.toHexString(schedules[0].uid).toUpperCase());
            server.issueNewEvent(idx);
            return 0;
    }
  
  try{
                        String TempAttrName = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute()
                                + "." + Tool.getObjectIdString(snap_bas_id[0], 8);
                        // get BAS attr : VV_OPTIMAL_DISTRIBUTION
                        Vector optRatio = sDevice[0].getTierValues_raw(17, snap_sas_id[0], snap_bas_id[0], 0L,
                                TempAttrName);
                       

                        // get POOL attr : POOL_PRIORITY
                        TempAttrName = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
                        Vector globalPriority = sDevice[0].getTierValues_raw(1, snap_sas_id[0], 0L, 0L,
                                TempAttrName);
                        

            log.debug("Set migrate, optRatio "+ optRatio); 
            log.debug("Set migrate, globalPriority "+ globalPriority);
            DataServiceDatabase dataServDB = new DataServiceDatabase();
            dataServDB.setOptTierRatioList ((ArrayList) optRatio.get(0),(ArrayList) globalPriority.get(0));
            ArrayList optimalRatio = new ArrayList<>(dataServDB.getOptTierRatioList());

            log.debug("Set migrate, DataServiceDatabase.getOptTierRatioList() "+ optimalRatio);
            int ret = 0;
                       
           //set migrate bas
                    if (optRatio.size() != 0
                            && !sDevice[0].setTierOptimalDistributionForMigrate_raw(snap_sas_id[0], snap_bas_id[0], optimalRatio)) {
                        ret = -3;
                        log.debug("BAS " + Long.toHexString(snap_bas_id[0]).toUpperCase() + ", setTierOptimalDistributionForMigrate_raw failed");
                    }

        			if(ret != 0){
        				log.debug("makeBATTierMigrate set bas tiered migrate failed " + Long.toHexString(snap_bas_id[0]).toUpperCase());
        				return 1;
        			}
        			log.debug("makeBATTierMigrate set bas tiered migrate " + Long.toHexString(snap_bas_id[0]).toUpperCase());

        		} catch (Exception Invalid) {
        			log.debug("makeBATTierMigrate set bas tiered migrate Exception", Invalid);
        		}
    return 0;
}
public Long[] snap_bas_id;
public Long[] snap_sas_id;
SnapVss snapVss;  
Agent agent;
public String new_backup_path;    
public long snapshot_time;
  public String makeSnapshot_VSS(String backup_path) throws AgentException, EIException, IOException, SnapshotException{    
      // Connects to the local agent on a fixed port. The I/O timeout is set before login so that
      // login is also bounded.
      agent=new Agent("localhost",58632,(byte) 4, false);
   agent.setIOTimeout(4);
    agent.login(); 
    // snapshot_str must already be set by a makeBATTierMigrate call and contain at least one '_'.
    // The volume name is the text between the first and second '_'. If there is no '_', this
    // throws ArrayIndexOutOfBoundsException.
    String[] para=snapshot_str.split("_");
    String volName=para[1];
    SnapshotCmd snap = new SnapshotCmd(agent);
    snapVss = snap.vssCreateSnap(volName, null);
        snapshot_time=snapVss.getCreateTimeStamp();
    log.debug("new snapshot vol:"+snapVss.exposeName);
    char new_char=snapVss.exposeName.charAt(0);
    // Keeps the rest of backup_path after its first character, swapping that first character for
    // the first character of the exposed snapshot name. Then it appends "{0,1,<old first char>}".
    // For example, "D:\data" with an exposed name starting 'F' gives "F:\data{0,1,D}".
    this.new_backup_path=new_char+backup_path.substring(1)+"{0,1,"+backup_path.substring(0,1)+"}";
    log.debug("new backup path:"+this.new_backup_path);
   return  new_backup_path;
}
public String makeSnapshot_EI(String backup_path) throws AgentException, EIException, IOException, DBFlushException, SnapshotException{
      // Does not create an EI snapshot. It returns whatever path the last VSS call stored, or null
      // if none has run.
      return  new_backup_path;
}
}
