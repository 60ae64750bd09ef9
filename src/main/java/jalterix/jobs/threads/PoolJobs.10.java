package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.ValidValueList;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.EncUnit;
import jalterix.jobs.object.LdBlueprint;
import jalterix.jobs.object.PoolDatabase;
import jalterix.jobs.object.VMHostMapException;
import jalterix.jobs.params.PoolParam;
import jalterix.jobs.params.ThresholdParam;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import tool.MapEntry;
import tool.Tool;

/**
 * Pool related jobs, such as creating an SAS pool together with its virtual volumes and host maps.
 */
public class PoolJobs extends MyObservable implements Runnable {
    PoolParam m_param;

    private ArrayList<Device> devList = null;
    private ArrayList<String> poolIDandVVID = new ArrayList<>();

    public int executeQCreatePool(Vector localTierSetting, int raidLv, SAFTEUnit master, EncUnit masterEncUnit, LinkedHashMap<EncUnit, SAFTEUnit> encMap, String poolName, String comment, boolean distribution, ArrayList vvList, int ldCntOfNoJbodRaid, boolean hasEncSpare, int maxSizeIndex, boolean isSupportTiering, final PoolDatabase poolDatabase, boolean sed, boolean isEnableInSysLB, ArrayList<ThresholdParam> thresParams, boolean needSetThres, final JobProgress progress) throws DSCmdException, VMHostMapException {

        int rc = 0;
        final JobProgress prg = progress;
        try {
            Device device = master.device;
            int defaultIdx = 0;

            LogicalDrive ld;
            if (raidLv > 1) {
                try {
                    // Looked up only so a missing stripe list for this RAID level fails early.
                    // Index raidLv - 2 means RAID level 2 reads entry 0; a level without an entry
                    // throws and ends the job.
                    ValidValueList valueList = device.getLogicalDriveStripeValueList()[raidLv - 2];
                } catch (Exception e1) {
                    e1.printStackTrace();
                    rc = -1;
                    throw new DSCmdException("createPool_msg_setPoolGetSripeIdxFailed");
                }
                ArrayList<SAFTEUnit> saftes = new ArrayList<>();
                // A master without its own ld setting joins the automatic grouping and leaves
                // encMap, so the custom enclosure map below never sees it.
                if (masterEncUnit.ldSetting == null) {
                    saftes.add(master);
                    encMap.remove(masterEncUnit);
                }
                ArrayList<EncUnit> remEncList = new ArrayList<>();
                for (EncUnit obj : encMap.keySet()) {
                    if (obj.ldSetting == null) {
                        saftes.add(encMap.get(obj));
                        remEncList.add(obj);
                    }
                }
                // Removal happens after the key loop because removing from encMap while iterating
                // its keySet would throw ConcurrentModificationException.
                for (int remIdx = 0; remIdx < remEncList.size(); remIdx++) {
                    encMap.remove(remEncList.get(remIdx));
                }
                HashMap<EncUnit, SAFTEUnit> customMap = getCustomEncUnits(encMap, false);
                Vector<ArrayList<Disk>> cases = getDiskGroupBySafteUnits(raidLv, saftes, 2, hasEncSpare, 3);

                // With more than one group, group 0 is always turned into enclosure spares and
                // dropped, so the next group becomes the first pool element.
                if (cases.size() > 1) {
                    ArrayList<Disk> mem = cases.get(0);
                    for (int i = 0; i < mem.size(); i++) {
                        try {
                            mem.get(i).setEnclosureSpare();
                        } catch (Exception ex) {
                            Tool.printDebugMsg("Disk setEnclosureSpare() exception", ex);
                            throw new DSCmdException("createPool_msg_expQSetEncSpareFailed");
                        }
                    }
                    cases.remove(0);
                }
                // Two progress steps per remaining disk group and per custom enclosure. With no ld
                // setting on the master, the first group becomes the first pool element without a
                // separate assign step, so one step is removed; otherwise one step is added for
                // it. Example: 3 groups and 1 custom enclosure with no master setting give (3 + 1)
                // * 2 - 1 = 7.
                int stepCnt = (cases.size() + customMap.size()) * 2;
                LdBlueprint ldSetting = masterEncUnit.ldSetting;
                if (ldSetting == null) {
                    stepCnt--;
                } else {
                    stepCnt++;
                }
                // Each virtual volume costs two steps, plus one more when its column 3 requests a
                // host LUN map. Example: two volumes, one mapped, add 2 * 2 + 1 = 5.
                if ((vvList != null) && (vvList.size() > 0)) {
                    stepCnt = stepCnt + vvList.size() * 2;
                    for (int vvCnt = 0; vvCnt < vvList.size(); vvCnt++) {
                        Vector v = (Vector) vvList.get(vvCnt);
                        if (Boolean.parseBoolean(v.get(3).toString())) {
                            stepCnt++;
                        }
                    }
                }

                updateProg(prg.initItemCount(stepCnt, 10, 90));
                updateProg(prg.setJobKey("job_createPoolElement"));
                ld = null;
                // A createLd failure is only printed here; the null check below turns it into the
                // failure result. Group 0 is removed either way, so it is never passed to the pool
                // expansion.
                if (ldSetting == null) {
                    try {
                        ld = QuickFunc.createLd(device, raidLv, defaultIdx, cases.get(0), 0, false, 0, sed);
                    } catch (DSCmdException e) {
                        e.printStackTrace();
                    }
                    cases.remove(0);
                } else {
                    ArrayList<Disk> mem = getLdSettingDisks(ldSetting.dskChl, ldSetting.dskId, master);
                    ArrayList<Disk> spare = getLdSettingDisks(ldSetting.spareChl, ldSetting.spareId, master);
                    if (ldSetting.encSpare) {
                        for (int i = 0; i < spare.size(); i++) {
                            try {
                                spare.get(i).setEnclosureSpare();
                            } catch (Exception ex) {
                                Tool.printDebugMsg("Disk setEnclosureSpare() exception", ex);
                                rc = -1;
                                throw new DSCmdException("createPool_msg_expQSetEncSpareFailed");
                            }
                        }
                    } else if (ldSetting.spareDiskCnt != 0) {
                        mem.addAll(spare);
                    }
                    try {
                        ld = QuickFunc.createLd(device, ldSetting.raidLv, defaultIdx, mem, (ldSetting.assignCtlr == -1 ? 0 : ldSetting.assignCtlr), false,
                                (ldSetting.encSpare ? 0 : spare.size()), ldSetting.sed);
                    } catch (DSCmdException e) {
                        e.printStackTrace();
                    }
                }
                if (ld == null) {
                    rc = -1;
                    throw new DSCmdException("createPool_msg_expQCreateLdFailed");
                } else {

                    updateProg(prg.setJobKey("job_setPoolElement"));
                    // The database entries are cleared before the new ld id is recorded, so the
                    // database only describes the pool being built now.
                    poolDatabase.setVVs(0l);
                    poolDatabase.setPool(null);
                    poolDatabase.setLds(0);
                    poolDatabase.setLds(ld.getLogicalDriveID());
                    ld.setLogicalDriveName("Pool Element 1");
                    Object ret = null;
                    try {
                        ret = QuickFunc.assignLdToRemote(device, ld.device, ld);
                        // A null from assignLdToRemote is a failure. The exception it throws is
                        // caught just below and rethrown with the same message, so both paths end
                        // with rc -2.
                        if (ret == null) {
                            poolDatabase.setLds(ld.getLogicalDriveID());
                            rc = -2;
                            throw new DSCmdException("createPool_msg_expQAssignLdFailed");
                        }
                    } catch (Exception e) {
                        Tool.printDebugMsg("assignLdToRemote() exception", e);
                        rc = -2;
                        throw new DSCmdException("createPool_msg_expQAssignLdFailed");
                    }
                    updateProg(prg.setJobKey("job_createPool"));
                    SAS pool = createPool(device, ld, maxSizeIndex, poolName, comment, distribution, prg);
                    // When pool creation fails, the method returns -1 right away without throwing,
                    // so the caller has to check the result.
                    if (pool == null) {
                        rc = -1;
                        poolDatabase.setLds(ld.getLogicalDriveID());
                        return rc;
                    }

                    try {
                        // refresh the media extents of the new pool
                        pool.device.refreshMediaExtents(pool.getSASUid());

                    } catch (Exception e) {
                    }

                    Tool.printDebugMsg("POOL " + pool.getSASIdString() + ",pool.getBelongMediaExtent() " + pool.getBelongMediaExtent());
                    poolDatabase.setPool(pool);
                    if (isSupportTiering) {
                        ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
                        // An empty extent list usually means the per-pool refresh above was too
                        // narrow, so every extent is reloaded once before reading the list again.
                        if (meList.size() == 0) {
                            try {
                                pool.device.refreshAllMediaExtents();
                            } catch (Exception ex) {
                                Tool.printDebugMsg(pool + " refreahAllMediaExtents exception ");
                            }
                            meList = pool.getBelongMediaExtent();
                        }
                        ArrayList<SASMediaExtent> tierMembers = new ArrayList<SASMediaExtent>();
                        int tier = 0;
                        // only the first existing media extent is put into the tier group
                        for (int i = 0; i < meList.size(); i++) {
                            SASMediaExtent me = meList.get(i);
                            if (me == null) {
                                continue;
                            }
                            int t = 0;
                            me.device.initAllDisks();
                            SAFTEUnit unit = me.getLD(devList).getSAFTEUnit();
                            for (int j = 0; j < localTierSetting.size(); j++) {
                                int currDevID = Integer.parseInt(((Vector) localTierSetting.get(j)).get(2).toString(), 16);
                                String currJbodStr = ((Vector) localTierSetting.get(j)).get(3).toString().toLowerCase();
                                int currJbodIdx = currJbodStr.equals("n/a") ? -1 : Integer.parseInt(currJbodStr);
                                if (currDevID == unit.device.deviceID) {
                                    int jbodIdx = -1;
                                    if (unit.device.isRaidSafteUnit(unit)) {
                                        jbodIdx = -1;
                                    } else {
                                        jbodIdx = unit.enclosureID;
                                    }
                                    if (currJbodIdx == jbodIdx) {
                                        t = Integer.valueOf(((Vector) localTierSetting.get(j)).get(7).toString());
                                        break;
                                    }
                                }
                            }
                            tierMembers.add(me);
                            tier = t;
                            break;
                        }
                        Tool.printDebugMsg("tierMembers " + tierMembers);
                        ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
                        tierLists.add(new dataServiceCode.TierMEListEntry(tier, tierMembers));
                        // This check is always true because one entry was just added. If meList
                        // held only nulls, tierMembers is empty and tierMembers.get(0) below
                        // throws.
                        if (tierLists.size() > 0) {
                            Tool.printDebugMsg("Enabled of tier function, tierLists: " + tierLists);
                            pool.setTierMediaExtentGroup(tierLists);

                            ArrayList<PollingSASMeTierdMigrateThread> pollingThreads = new ArrayList<PollingSASMeTierdMigrateThread>();
                            SASMediaExtent realSASMediaExtent = tierMembers.get(0);
                            try {
                                PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 5);
                                pollingThread.start();
                                pollingThreads.add(pollingThread);
                            } catch (Exception ex) {
                                Tool.printDebugMsg("PollingSASMeThread exception ", ex);
                            }
                            Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());

                            // The loop ends only after a polling thread is added. If the thread
                            // failed to start, the list stays empty and this spins forever in 5 ms
                            // sleeps.
                            while (true) {
                                if (pollingThreads.size() != 0) {
                                    try {
                                        for (PollingSASMeTierdMigrateThread thread : pollingThreads) {
                                            // The loop blocks one second at a time until the tier
                                            // migration reported by the thread is finished. The
                                            // tier priority and reserve ratio are set only after
                                            // that.
                                            do {
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (Exception e) {
                                                    // Ignore this
                                                }
                                            } while (thread.isInProgress());
                                        }
                                    } catch (Exception e) {
                                        // polling ends on any failure
                                    } finally {
                                        Tool.printDebugMsg("End of polling SASMediaExtent ");
                                    }

                                    ArrayList<dataServiceCode.TierValueEntry> tierValueLists = new ArrayList<dataServiceCode.TierValueEntry>();
                                    ArrayList<dataServiceCode.TierValueEntry> tierRatioLists = new ArrayList<dataServiceCode.TierValueEntry>();
                                    int lastTier = -1;

                                    for (dataServiceCode.TierMEListEntry tEntry : tierLists) {
                                        if (tEntry.getTier() > lastTier) {
                                            lastTier = tEntry.getTier();
                                        }
                                    }
                                    // Priority is tier + 1. The highest tier gets a reserve ratio
                                    // of 0 and every other tier gets 10; with the single entry
                                    // here, the ratio is always 0.
                                    for (dataServiceCode.TierMEListEntry tEntry : tierLists) {
                                        tierValueLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), tEntry.getTier() + 1));
                                        if (lastTier == tEntry.getTier()) {
                                            tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 0));
                                        } else {
                                            tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 10));
                                        }
                                    }

                                    pool.setTierPriority(tierValueLists);
                                    pool.setReserveRatio(tierRatioLists);
                                    break;
                                }
                                try {
                                    Thread.sleep(5);
                                } catch (Exception e) {
                                    // Ignore this
                                }
                            }
                        }

                    }

                    updateProg(prg.completeItem());
                    updateProg(prg.setJobKey("job_expandPool"));

                    // The groups left after the first element, plus the custom enclosures, are
                    // added to the pool as more elements.
                    executeQExpandPool(pool, raidLv, cases, ldCntOfNoJbodRaid, false, customMap, poolDatabase, sed, -1L, prg, true);
                    // With tiering enabled, the method returns right after expansion, so no
                    // thresholds are set and no virtual volumes are created here.
                    if (isSupportTiering) {
                        return rc;
                    }
                    if (needSetThres) {
                        for (int i = 0; i < thresParams.size(); i++) {
                            QuickFunc.setSASThreshold(pool, thresParams.get(i).getThresholdOperationType(), thresParams.get(i).getRowIdx(), thresParams.get(i).getpercent(), thresParams.get(i).getPolicyCode());
                        }
                    }
                    if ((vvList != null) && (vvList.size() > 0)) {
                        if (!executeQCreateVVThenMap(device, pool, vvList, isSupportTiering, null, poolDatabase, isEnableInSysLB, prg)) {
                            rc = -4;
                        }
                    }
                }
            }
        } catch (EIException ee) {
            ee.printStackTrace();
            rc = -2;
        } catch (AgentException ee) {
            ee.printStackTrace();
            rc = -3;
        } catch (VMHostMapException e) {
            // Only a map exception that actually records failures is rethrown; an empty one counts
            // as success.
            if (e.getMessage().length() > 0) {
                throw e;
            }
        }
        return rc;
    }


    public boolean executeQCreateVVThenMap(Device device, SAS pool, ArrayList vvList, boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatioList, final PoolDatabase poolDatabase, boolean isEnableInSysLB, final JobProgress progress) throws AgentException, EIException, VMHostMapException, DSCmdException {
        final JobProgress prg = progress;
        device.getHostChannel();
        int vvMapCnt = 0;
        int currentMapCnt = 0;
        for (int vvCnt = 0; vvCnt < vvList.size(); vvCnt++) {
            Vector v = (Vector) vvList.get(vvCnt);
            if (Boolean.parseBoolean(v.get(3).toString())) {
                vvMapCnt++;
            }
        }

        int type = 0;
        // The first channel type flagged true in the priority list, in order 0x01, 0x02, 0x04,
        // 0x08, is passed to map allocation. If none is flagged, or there are no channels, type
        // stays 0.
        ArrayList channels = device.dataManager.getEIObjects(10);
        if (channels != null) {
            if (channels.size() > 0) {
                ArrayList chlPriority = device.getChlPrority(channels);
                if (chlPriority.get(0) != null && (Boolean) chlPriority.get(0)) {
                    type = 0x01;
                } else {
                    if (chlPriority.get(1) != null && (Boolean) chlPriority.get(1)) {
                        type = 0x02;
                    } else {
                        if (chlPriority.get(2) != null && (Boolean) chlPriority.get(2)) {
                            type = 0x04;
                        } else {
                            if (chlPriority.get(3) != null && (Boolean) chlPriority.get(3)) {
                                type = 0x08;
                            }
                        }
                    }
                }
            }
        }

        // One map set is requested per volume that asks for host mapping. Load balancing is forced
        // off when tiering is supported.
        ArrayList<Vector<MapEntry>> mapSet = QuickFunc.getMapSet(device, vvMapCnt, false, "0000000000000000", "0000000000000000", "", 0, true, 0, 0, type, (isSupportTiering) ? false : isEnableInSysLB);
        VMHostMapException except = new VMHostMapException();
        boolean doMap = false;
        updateProg(prg.setTotalStep(vvList.size()));
        for (int vvCnt = 0; vvCnt < vvList.size(); vvCnt++) {
            updateProg(prg.setJobKey("job_createVV"));
            updateProg(prg.setForward());
            Vector v = (Vector) vvList.get(vvCnt);
            BAT vv = executeQCreateVV(pool, device, v, isSupportTiering, optRatioList, isEnableInSysLB, prg);
            boolean hostLunMap = Boolean.parseBoolean(v.get(3).toString());
            if (vv != null) {
                if (hostLunMap) {
                    // Map sets are used in volume order. A mapped volume that finds no set left is
                    // recorded as a failure by volume number, and its id is kept in the database.
                    if (mapSet.size() > currentMapCnt) {
                        doMap = true;
                        Vector<MapEntry> maps = mapSet.get(currentMapCnt++);
                        updateProg(prg.setJobKey("job_createMap"));
                        for (int mapsCnt = 0; mapsCnt < maps.size(); mapsCnt++) {
                            ArrayList<Integer> m = new ArrayList<Integer>();
                            MapEntry map = maps.get(mapsCnt);
                            m.add(map.channel);
                            m.add(map.scsiID);
                            m.add(map.lun);
                            if (device.isSupportNewFilter) {
                                m.add(map.actualLun);
                            }
                            if (!mapVV(vv, m)) {
                                // A single LUN failure is recorded by volume number, channel and
                                // LUN, and the remaining maps still go on.
                                except.putException(vvCnt + 1, map.channel, m.get(2));
                            }
                        }
                        updateProg(prg.completeItem());
                    } else {
                        except.putException(vvCnt + 1);
                        poolDatabase.setVVs(vv.getBATUid());
                    }
                }
            }
            if (vv != null && m_param.isTierEnabled()) {
                poolIDandVVID.add(String.valueOf(vv.getBATIdString()));
            }
            // A volume that could not be created stops the loop with false, and the volumes after
            // it are skipped. Map failures already recorded are then not thrown.
            if (vv == null) {
                return false;
            }
        }
        updateProg(prg.setTotalStep(0));
        // Host LUNs are reloaded only when at least one map was tried.
        if (doMap) {
            device.initAllHostLuns();
        }
        if (except.getMessage().length() > 0) {
            throw except;
        }
        return true;
    }

    public boolean mapVV(BAT vv, ArrayList<Integer> m) {
        Device device;
        int channel = -1;
        int id = -1, lun = -1, actLun = -1;
        try {
            device = vv.device;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The layout of m follows isSupportNewFilter: the new filter needs 4 entries with the
        // actual LUN last, the old one exactly 3. Any other size gives false without calling the
        // device.
        if (device.isSupportNewFilter) {
            if (m.size() == 4) {
                channel = m.get(0);
                id = m.get(1);
                lun = m.get(2);
                actLun = m.get(3);
            } else {
                return false;
            }
        } else if (m.size() == 3) {
            channel = m.get(0);
            id = m.get(1);
            lun = m.get(2);
        } else {
            return false;
        }


        String id_ = "0000000000000000";
        String id2_ = "0000000000000000";
        String id3_ = "";
        // iSCSI channels get "0" as the second id instead of the 16-digit zero string.
        if (device.isLogicalChannelNumISCSI(channel)) {
            id2_ = "0";
        }
        try {

            if (device.isSupportNewFilter) {
                device.addSnapshotLunFilterNew(channel, id, lun, actLun, 0, 0, vv.getBATUid(), id_, id2_, id3_, 0);
            } else {
                device.addSnapshotLunFilter(channel, id, lun, 0, 0, vv.getBATUid(), id_, id2_, id3_, 0);
            }
            return true;
        } catch (Exception e) {
            if (!device.isSupportNewFilter) {
                Tool.printDebugMsg("device.addSnapshotLunFilterNew() exception, CHL:" + channel + " ID:" + id + " LUN:" + lun + " BAT:" + vv.getBATUid(), e);
            } else {
                Tool.printDebugMsg("device.addSnapshotLunFilterNew() exception, CHL:" + channel + " ID:" + id + " LUN:" + lun + " actLun:" + actLun + " BAT:" + vv.getBATUid(), e);
            }
        }
        return false;
    }

}
