package jalterix.jobs.threads;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.EncUnit;
import jalterix.jobs.object.PoolDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import tool.Tool;

public class PoolJobs extends MyObservable implements Runnable {
    
    public static boolean ENABLE_MULTI_TIER_LEVEL_COMMAND = true;

    public static ConcurrentHashMap<Long/*poolId*/, PoolDatabase> MaintainPoolDatabase = new ConcurrentHashMap<Long, PoolDatabase>();    
    private ArrayList<Device> devList = null;

    public void maintainPool(SAS pool, boolean supportTiering, LinkedHashMap<EncUnit, SAFTEUnit> addedMap, LinkedHashMap<EncUnit, SAFTEUnit> removeMap,
           int raidLv, int priority, String name, String description, boolean isSEDEnabled, long poolSize, boolean isBlockIRCmd, boolean isNoRedistribution,
            Vector tierSetting, Vector meListForTier, int canEditRowCount, JobProgress prg, boolean verbose, boolean enableDiffMigrationExecTogether) throws DSCmdException{
        PoolDatabase poolDatabase = new PoolDatabase();
        Device dev = null;
        Vector localMeListForTier  = new Vector();
        Vector localTierSetting  = new Vector();
        int rc1 = 0;
        int rc2 = 0;
        int rc3 = 0;

        if(supportTiering) {
            localMeListForTier.addAll(meListForTier);
            Vector tSettings = tierSetting;
            if(tSettings!=null)
                localTierSetting.addAll(tSettings);
            
            Tool.printDebugMsg("localMeListForTier " +localMeListForTier);
        }

        try {
            int cnt = 0;
            dev = pool.device;

            if (supportTiering) {
                // wait until no other IR cmd is in progress on the device
                while (dev.getIRCmdInProgress()) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException iex) {
                        break;
                    }
                }
            }
            // The flag is cleared in the finally block, so it is released on every exit path,
            // including exceptions.
            dev.setIRCmdInProgress(true);
            
            if (supportTiering) {
                dev.initAllMediaExtents(pool.getSASUid());
            }
            
            LinkedHashMap<EncUnit, SAFTEUnit> encMap = addedMap;
            ArrayList<SAFTEUnit> addUnit = new ArrayList<SAFTEUnit>();

            // when removing enclosures, count the LDs in the removed units
            if (removeMap.size() > 0) {
                cnt += getLdCountByUnits(new ArrayList(removeMap.values()));
            }
            // move the new wizard units out of encMap into addUnit
            ArrayList<EncUnit> remEncList = new ArrayList<EncUnit>();;
            for(EncUnit obj : encMap.keySet() ){
                if(obj.isContainNewWizardUnit()){
                    addUnit.add(encMap.get(obj));
                    remEncList.add(obj);
                }
            }
            for(int remIdx=0; remIdx<remEncList.size(); remIdx++){
                encMap.remove(remEncList.get(remIdx));
            }
            
            HashMap<EncUnit, SAFTEUnit> customMap = getCustomEncUnits(encMap, false);
            Vector<ArrayList<Disk>> cases = getDiskGroupBySafteUnits(raidLv, addUnit, 2, true, 3);
            Tool.printDebugMsg("cnt "+cnt+", cases.size() " +cases.size()+", customMap.size() "+customMap.size() );
            // Counts the disk groups beyond the first, plus each custom enclosure unit; with 3
            // cases and 2 custom units, 2 + 2 = 4 is added to the removed LD count.
            cnt += (cases.size() >0?(cases.size()-1):cases.size() ) + customMap.size(); 
            Tool.printDebugMsg("set cnt " +cnt);
 
            // get the tier which should be maintained.
            Vector tiersToBeMigrated = getTierToBeMigrated(localTierSetting, canEditRowCount);
  
            Vector tmpTier = new Vector(tiersToBeMigrated);
            ArrayList<Integer> tiersTobeRemoved = new ArrayList<Integer>();
            if (removeMap.size() > 0) {
                ArrayList<SASMediaExtent> meForRemove = getRemovedMEByEncunitByPool(pool, new ArrayList(removeMap.keySet()));
                ArrayList<SASMediaExtent> mes = new ArrayList<SASMediaExtent>(meForRemove);

                for (int m = 0; m < mes.size(); m++) {
                    SASMediaExtent me = mes.get(m);
                    setSASMEToBeRemoved(pool.getSASUid(), me.getMediaExtentUid());
                }

                // check whether all media extents of a tier are removed
                boolean removeOneTier = false;
                
                ArrayList<dataServiceCode.TierMEListEntry> grp = pool.getTierMediaExtentGroup();
                for (Iterator i = grp.iterator(); i.hasNext();) {
                    dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) i.next();
                    ArrayList uids = entry.getUidList();
                    int foundCnt = 0;
                    for (int u = 0; u < uids.size(); u++) {
                        long uid = (Long) uids.get(u);
                        for (int m = 0; m < mes.size(); m++) {
                            SASMediaExtent me = mes.get(m);
                            if (me.getMediaExtentUid() == uid) {
                                foundCnt++;
                            }
                        }
                    }
                    // A tier is dropped only when every one of its media extent uids is in the
                    // removal list; a tier with an empty uid list also matches, since 0 equals 0.
                    if (foundCnt == uids.size()) {
                        removeOneTier = true;
                        if(!tiersTobeRemoved.contains(entry.getTier()))
                            tiersTobeRemoved.add(entry.getTier());
                    }
                }
                
                // If a whole tier goes away, every tier in the pool is marked for migration;
                // otherwise only the tiers of the removed media extents are added.
                if (removeOneTier) {
                    for (Iterator i = grp.iterator(); i.hasNext();) {
                        dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) i.next();
                        if (!tmpTier.contains(entry.getTier())) {
                            tmpTier.add(entry.getTier());
                        }
                    }
                } else {
                    for (Iterator i = mes.iterator(); i.hasNext();) {
                        SASMediaExtent me = (SASMediaExtent) i.next();
                        if (!tmpTier.contains(me.getTier())) {
                            tmpTier.add(me.getTier());
                        }
                    }
                }
            }

            if (supportTiering) {
                // A concurrent tier migration only blocks the job when it removes enclosures or
                // changes priority with redistribution on; priority 7 without removal is let
                // through.
                if (!enableDiffMigrationExecTogether && ((pool.device.isPoolTierMigrateInProgress(pool.getSASUid()) || pool.isPoolTierMigrateInProgress()))) {
                    if (removeMap.size() > 0 || (priority != 7 && !isNoRedistribution)) {
                        throw new DSCmdException("maintainPool_msg_migrationJobInProgress");
                    }
                }
                pool.setSASToBeMigrated(tmpTier);
                pool.setTiersToRemove(tiersTobeRemoved);
            } else {
                pool.setSASToBeMigrated(new Vector());
            }

            int stepCnt = 0;
            if(cases == null || cases.size() == 0){
                stepCnt = customMap.size()*2;
            }else{
                // Each counted group takes two progress steps; 3 cases and 1 custom unit give (2 +
                // 1) * 2 = 8 steps.
                stepCnt = ((cases.size()-1)+customMap.size())*2;
            }

            if(isBlockIRCmd && verbose)
                updateProg(prg.initItemCount(stepCnt, 10, 100));

            if (!isNoRedistribution) {
                Tool.printDebugMsg("set migration priority " + priority);
                pool.setMigrationPriority(priority);
            }
            
            if (!pool.getName().equals(name)) {
                try {
                    pool.setName(name);
                } catch (Exception ex) {
                    Tool.printDebugMsg("Set pool name ", ex);
                }
            }

            if (!pool.getComment().equals(description)) {
                try {
                    pool.setComment(description);
                } catch (Exception ex) {
                    Tool.printDebugMsg("Set pool description ", ex);
                }
            }

            try {
                pool.setDistributeDataSection(isNoRedistribution ? 3 : 1);
            } catch (Exception e) {
                Tool.printDebugMsg("Set pool distribution ", e);
            }

            poolDatabase.setVVs(0L);
            poolDatabase.setPool(pool);
            poolDatabase.setLds(0);
            // Published in the shared map so other threads can see the pool being expanded; the
            // finally block removes it again.
            MaintainPoolDatabase.put(pool.getSASUid(), poolDatabase);
            boolean sed = isSEDEnabled;

            // The rescue VV is only created again at the end if it existed and was deleted here; a
            // failure to delete counts as nothing to restore.
            boolean reCreateRescue = false;
            try {
                reCreateRescue = QuickFunc.deleteRescueVV(dev, pool);
            } catch (Exception e) {
                Tool.printDebugMsg("", e);
                reCreateRescue = false;
            }

            try { 
                executeQExpandPool(pool, raidLv, cases, 2, true,
                       customMap, poolDatabase, sed, poolSize, prg, verbose);
            } catch (DSCmdException dscmd) {
                Tool.printDebugMsg("executeQExpandPool rc1 " + rc1 + ", " + "GarbageCollection ");
                createPoolFailGarbageCollection(poolDatabase);
                throw dscmd;
            }

            if (supportTiering && pool != null && localTierSetting != null) {
                // get the media extent added
                HashMap removeMes = new HashMap();// SASMEUid, SASMediaExtent
                HashMap addMes = new HashMap();
               try{
                    // A refresh failure is only logged; the tier assignment below then works on
                    // the member list the pool already holds.
                    pool.device.refreshMediaExtents(pool.getSASUid());

                    for(SASMediaExtent me :  pool.getBelongMediaExtent()){
                        pollFormattingMediaExtent(me);
                    }
               }catch( Exception ex){
                    Tool.printDebugMsg("re-init sas me ", ex);
               }
                ArrayList<SASMediaExtent> tmpList = pool.getBelongMediaExtent();
                Tool.printDebugMsg("refreshMediaExtents, tmpList " + tmpList);

                //convert
                ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>();

                HashMap<EncUnit, SAFTEUnit> rmMap = removeMap;
                if (rmMap.size() > 0) {
                    ArrayList<SASMediaExtent> rmMe2 = getRemovedMEByEncunitByPool(pool, new ArrayList(rmMap.keySet()));
                    ArrayList<SASMediaExtent> rmMe = getRemovedMEByEncunitByPool(pool, new ArrayList(removeMap.keySet()));
                    Tool.printDebugMsg("old way to get rmMe = " + rmMe2);
                    Tool.printDebugMsg("Remove map is not empty, rmMe = " + rmMe);
                    // HashMap<meUid, SASMediaExtent>
                    for (Iterator<SASMediaExtent> it = rmMe.iterator(); it.hasNext();) {
                        SASMediaExtent me = it.next();
                        removeMes.put(me.getMediaExtentUid(), me);
                    }

                    for(Iterator i = tmpList.iterator(); i.hasNext();){
	                    SASMediaExtent me = (SASMediaExtent) i.next();			
	                    if(removeMes.get(me.getMediaExtentUid()) == null){
				meList.add(me);			
	                    }
                    }
                } else {
                    meList.addAll(tmpList);
                }
                // 4 is one past the highest tier index, so it stays 4 when no media extent matched
                // a tier row.
                int firstTier = 4;

                Tool.printDebugMsg("Pool creation complete, meList " + meList);

                // Indexed by tier 0 to 3 taken from column 7 of a setting row; a tier value
                // outside that range throws and is caught by the generic handler.
                ArrayList tierMembers[] = new ArrayList[4];
                long tierSize[] = new long[4];
                for (int i = 0; i < tierMembers.length; i++) {
                    tierMembers[i] = new ArrayList();
                    tierSize[i] = 0L;
                }

                Tool.printDebugMsg("meListForTier " + localMeListForTier + ", meList " + meList);
                // get first tier
                for (int i = 0; i < meList.size(); i++) {
                    SASMediaExtent me = meList.get(i);
                    Tool.printDebugMsg("me " + me + ", removeMes.get(me.getMediaExtentUid()) " + removeMes.get(me.getMediaExtentUid()));
                    if (me != null && removeMes.get(me.getMediaExtentUid()) == null) {
                        int realIdx = -1;
                        Object obj;
                        int k = 0;
                        for (; k < localMeListForTier.size(); k++) {
                            obj = localMeListForTier.get(k);

                            // Rows describe either an existing media extent, matched by uid, or a
                            // new disk, matched through its logical drive id or by channel, SCSI
                            // id and device.
                            if (obj instanceof SASMediaExtent) {
                                if (me.getMediaExtentUid() == ((SASMediaExtent) obj).getMediaExtentUid()) {
                                    realIdx = k;
                                    break;
                                }
                            } else if (obj instanceof Disk) {
                                LogicalDrive mELD = me.getLD(devList);
                                Disk diskInME = (Disk) obj;
                                if (mELD != null) {
                                    try {
                                        diskInME.device.refreshEIObjectData(diskInME);
                                    } catch (Exception e) {
                                    }
                                    Tool.printDebugMsg("diskInME.getLogicalDriveID() " + diskInME.getLogicalDriveID() + ", mELD.getLogicalDriveID() " + mELD.getLogicalDriveID());
                                    if (diskInME.getLogicalDriveID() == mELD.getLogicalDriveID()) {
                                        realIdx = k;
                                        addMes.put(me.getMediaExtentUid(), me);
                                        break;
                                    } else if (mELD.containsDisk(diskInME.getPhysicalChannelNumber(), diskInME.getScsiID()) && mELD.device.deviceID == diskInME.device.deviceID) {
                                        realIdx = k;
                                        addMes.put(me.getMediaExtentUid(), me);
                                        break;
                                    }
                                }
                            }
                        }
                        // The matched index in the media extent list is also used as the row index
                        // into the tier settings, so both lists must stay in the same order.
                        if (realIdx >= 0 && realIdx < localTierSetting.size()) {
                            Vector row = (Vector) localTierSetting.get(realIdx);
                            int tier = Integer.valueOf(row.get(7).toString());
                            tierMembers[tier].add(me);
                            tierSize[tier] += me.getMediaExtentSize();
                            if (tier < firstTier) {
                                firstTier = tier;
                            }
                        }
                    }
                }
                Tool.printDebugMsg("firstTier " + firstTier);
                if (localTierSetting != null) {  
                    if (ENABLE_MULTI_TIER_LEVEL_COMMAND) {
                        // The attributes of the removed media extents are saved before a tier is
                        // deleted during enclosure removal.
                        if(removeMes.size()>0){// get the removed me and keep the me attributes before delete one tier in delete enclosure
                            pool.setPoolToRemoveMEAttr(new ArrayList(removeMes.values()));
                        }
                        rc3 = setDataTieringNew(false, pool, localTierSetting, tierMembers, tierSize, addMes, removeMes);
                    } else {

                        rc3 = setDataTiering(false, pool, localTierSetting, tierMembers, tierSize, supportTiering, true);
                    }
                }
            }

            // The migration view is hidden for an add-only job here, but the finally block leaves
            // it in place so it shows as normal.
            pool.initAttribute();

            //if add enclosure only, do not listing the migration view.
            if(isOnlyAdd(addedMap, removeMap)){
                pool.setSASToBeMigrated(null);
            }

            Tool.printDebugMsg("removeMap "+removeMap.values());
            if (removeMap.size() > 0) {
                ArrayList<SASMediaExtent> mes = new ArrayList<SASMediaExtent>(getRemovedMEByEncunitByPool(pool, new ArrayList(removeMap.keySet())));

                ArrayList<Long> meIDs = new ArrayList<Long>();
                ArrayList<SASMediaExtent> mesMigrateFailed = new ArrayList<SASMediaExtent>();
                for (int m = 0; m < mes.size(); m++) {
                    SASMediaExtent sasMe = mes.get(m);
                    meIDs.add(sasMe.getMediaExtentUid());
                    // Extents already in op status 1 are taken out before removal and tracked as
                    // failed migrations.
                    if (sasMe.getOpStatus() == 1 && !mesMigrateFailed.contains(sasMe)) {
                        mesMigrateFailed.add(sasMe);
                        if (mes.contains(sasMe)) {
                            mes.remove(sasMe);
                        }
                    }
                }

                /** remove pool element */
                rc2 = removePoolElement(pool, mes, true, isBlockIRCmd);

                for (Iterator i = mes.iterator(); i.hasNext();) {
                    SASMediaExtent sasMe = (SASMediaExtent) i.next();
                    if (sasMe != null) {
                        if (sasMe.getOpStatus() == 1 ) {
                            if(!mesMigrateFailed.contains(sasMe))
                                mesMigrateFailed.add(sasMe);
                        }
                    }
                }

                if (supportTiering) {
                    if (mesMigrateFailed.size() > 0) {
                        rc3 = -2;
                    }
                }
                Tool.printDebugMsg("pool.getTierMEToRemove() "+pool.getTierMEToRemove());
                if(pool.getTierMEToRemove().size()>0){
                    if(mesMigrateFailed.size() == 0)
                        pool.clearTierMEToRemove();
                }
                // The to-be-removed marks set earlier are cleared for every extent of the removed
                // enclosures, whether its removal succeeded or failed.
                for (int m = 0; m < meIDs.size(); m++) {
                    long meID = meIDs.get(m);
                    clearSASMEToBeRemoved(pool.getSASUid(), meID);
                }
                if(supportTiering)
                    pool.clearTiersToRemove(tiersTobeRemoved);
            }

            if(reCreateRescue)
                QuickFunc.createRescueVV(dev, pool, supportTiering);
            
            // rc1 is never assigned after its zero start, so a non-zero sum here comes only from
            // rc2 or rc3; rc3 is checked first, so a tiering failure outranks a pool element
            // removal failure.
            if (rc1 + rc2 + rc3 != 0) {
                if (rc3 != 0) {
                     // -2 means at least one media extent in the removed enclosures still reported
                     // op status 1 after removal; a background thread then retries the removal
                     // before the error reaches the caller.
                     if(rc3 == -2){
                        new PoolJobs.checkMeToBeRemovedThread(dev, true, false).start();
                        throw new DSCmdException("maintainPool_msg_migrateFailedCheckAvail");
                    }else{
                        throw new DSCmdException("maintainPool_msg_setTieredMigrationFailed");
                    }
                } else if (rc1 + rc2 != 0) {
                    String errKey = (rc1 == (-0x02))
                            ? "maintainPool_msg_replacePoolElementFailedCheckLink"
                                    : "maintainPool_msg_replacePoolElementFailed";
                    throw new DSCmdException(errKey);
                }
            }

        } catch ( DSCmdException ee ) {
            throw new DSCmdException ( ee.errKey );
        } catch (Exception ee) { 
            Tool.printDebugMsg("Pool configure ", ee);
        } finally {
            // The pool database entry and the device IR flag are released here whatever the
            // outcome.
            MaintainPoolDatabase.remove(pool.getSASUid());
            // if Only add unpresent enclsoure, migration view should be shown as normal.
            if (!isOnlyAdd(addedMap, removeMap))
                pool.setSASToBeMigrated(null);
            dev.setIRCmdInProgress(false);
        }
    }

    /**
     * True only when nothing is removed and at least one enclosure is added; null maps count as
     * empty.
     */
    private boolean isOnlyAdd( LinkedHashMap<EncUnit, SAFTEUnit> addMap,LinkedHashMap<EncUnit, SAFTEUnit> removeMap ){
        if(removeMap == null || removeMap.size() == 0 ){
            if(addMap!= null && addMap.size()>0)
                return true;
            else
                return false;
        }else{
            return false;
        }
    }

   
    /**
     * Collects the distinct tiers of the last canEditRowCount setting rows.
     */
    public Vector getTierToBeMigrated(Vector wholeDataSetting, int canEditRowCount) {
        int tier;
        Vector tierVec = new Vector();
        if (wholeDataSetting != null) {
            // Reads the last canEditRowCount rows; a count larger than the vector size gives a
            // negative start index and throws.
            for (int i = wholeDataSetting.size() - canEditRowCount; i < wholeDataSetting.size(); i++) {
                Vector row1 = (Vector) wholeDataSetting.get(i);
                // Column 7 of each row holds the tier number.
                tier = Integer.parseInt(row1.get(7).toString());
                if(!tierVec.contains(tier))
                    tierVec.add(tier);
            }
            return tierVec;
        } else {
            return tierVec;
        }
    }

    /*try to remove the mes from a device*/
    public class checkMeToBeRemovedThread extends Thread {

        Device dev;
        boolean verbose;
        boolean garbageCollection;

        public checkMeToBeRemovedThread(Device d, boolean bVerbose, boolean bGC) {
            super("checkMeToBeRemovedThread " + Long.toHexString(d.uid).toUpperCase());
            dev = d;
            verbose = bVerbose;
            garbageCollection = bGC;
        }
        
        @Override
        public void run(){
            try {
                checkAndRestoreMeToBeRemoved(dev, verbose, garbageCollection);
            } catch (DSCmdException e) {
                e.printStackTrace();
            }
        }
    }
}
