package jalterix.jobs.threads;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

/**
 * Runs the pool-deletion and tiering steps against the devices in devList; getBAT and the remote
 * unassign lookups both search only that list.
 */
public class PoolJobs extends MyObservable implements Runnable {
    private ArrayList<Device> devList = null;

    /**
     * Deletes a pool's pairs, volumes and child objects in dependency order. It returns false when
     * any step throws, or when the pool can still not be deleted because it holds volumes.
     */
    public boolean delPoolProcess(SAS sas) {
        boolean ret = true;

        try {

            Iterator smpIter = sas.getBelongSMP().iterator();

            while (smpIter.hasNext()) {
                SMP smp = (SMP) smpIter.next();

                BAT srcbat = null;
                BAT dstbat = null;

                if (smp.sourceSMS != null) {
                    srcbat = getBAT(smp.sourceSMS.getAffLogicalMediaId());
                }
                if (smp.destinationSMS != null) {
                    dstbat = getBAT(smp.destinationSMS.getAffLogicalMediaId());
                }

                // virtual pairs whose source and destination volumes are both virtual are kept
                if (smp.sourceSMS == null || smp.destinationSMS == null || smp.getVirtualPairAttribute() == null
                        || smp.getVirtualPairAttribute().length() == 0 || srcbat == null || dstbat == null
                        || (!srcbat.isVirtualSnapshot() && !srcbat.isVirtualVolume() && !srcbat.isBATForAsync())
                        || (!dstbat.isVirtualSnapshot() && !dstbat.isVirtualVolume() && !dstbat.isBATForAsync())) {
                    // Per-pair failures are swallowed so that one bad pair does not stop the rest
                    // of the pool from being cleaned up.
                    try {
                        QuickFunc.delSMPProcess(smp);
                    } catch (Exception e2) {
                    }
                }
            }

            Iterator smsIter = sas.getBelongSMS().iterator();

            while (smsIter.hasNext()) {
                SMS sms = (SMS) smsIter.next();

                // An SMS with no SAS uid, a failed mount, no logical media or no pair is orphaned,
                // and is removed before the pairs.
                if ((sms.getSASUid() == 0) || (sms.isMountFailed())
                        || (sms.getAffLogicalMediaId() == 0)
                        || (sms.getSMP() == null)) {
                    try {
                        sms.delMe();
                    } catch (Exception ex3) {
                    }
                }
            }

            // Snapshots of the belong lists are taken before deleting, because the delete calls
            // below can change the live collections while they are being iterated.
            ArrayList belongBATs = new ArrayList(sas.getBelongBAT());
            ArrayList belongSASs = new ArrayList(sas.getBelongSAS());
            ArrayList belongSMPs = new ArrayList(sas.getBelongSMP());

            Iterator belongSmpIter = belongSMPs.iterator();

            while (belongSmpIter.hasNext()) {
                SMP tmpsmp = (SMP) belongSmpIter.next();

                // Virtual pairs are skipped here, just as the first loop keeps pairs whose two
                // sides are both virtual.
                if ((tmpsmp != null) && (!tmpsmp.isVirtualSMP())) {
                    try {
                        QuickFunc.delSMPProcess(tmpsmp);
                    } catch (Exception e3) {
                    }

                    // Both sides of a removed pair are deleted after the pair itself, so that the
                    // pair is never left referring to a deleted SMS.
                    SMS tmpsrc = tmpsmp.sourceSMS;
                    SMS tmpdst = tmpsmp.destinationSMS;

                    if (tmpsrc != null) {
                        try {
                            tmpsrc.delMe();
                        } catch (Exception e4) {
                        }
                    }
                    if (tmpdst != null) {
                        try {
                            tmpdst.delMe();
                        } catch (Exception e5) {
                        }
                    }
                }
            }

            Iterator sasIter = belongSASs.iterator();

            while (sasIter.hasNext()) {
                SAS tmpsas = (SAS) sasIter.next();

                BAT tmpbat = null;
                BAT vv = null;
                BAS tmpbas = null;

                // The owning BAT comes from the pool being deleted (sas), not from tmpsas, so the
                // same BAT is checked on every pass of this loop.
                if (((tmpbat = sas.getOwnBATBySASMe()) != null)
                        && (!tmpbat.isVirtualVolume())) {
                    tmpbas = tmpbat.getOwnBAS();
                    vv = tmpbat.getOwnVirtualVol();
                    ArrayList meIds = sas.device.dataManager.getEIObjects(42);
                    Iterator list = meIds.iterator();

                    while (list.hasNext()) {
                        MediaExtentId meId = (MediaExtentId) list.next();

                        // Remote host info is cleared for every extent of a remotely assigned
                        // volume, and of its virtual volume, before the BAT is deleted. Each
                        // extent id is compared against both uids.
                        if ((sas.device.isVVAssignedRemote(tmpbat
                                .getBATUid()))
                                && (meId.getMediaExtentVolumeId() == tmpbat
                                .getBATUid())) {
                            sas.device.unSetMediaExtendedHostInfo(meId.source);
                        }

                        if ((vv != null)
                                && (sas.device.isVVAssignedRemote(vv
                                .getBATUid()))
                                && (meId.getMediaExtentVolumeId() == vv
                                .getBATUid())) {
                            sas.device.unSetMediaExtendedHostInfo(meId.source);
                        }
                    }

                    QuickFunc.delBATProcess(tmpbat);

                    // A BAS that backs a virtual volume is left for the final BAS sweep.
                    if ((tmpbas != null) && (!tmpbas.isBASForVirtualVolume())) {
                        QuickFunc.delBASProcess(tmpbas);
                    }
                }
                tmpsas.delMe();
            }

            Iterator batIter = belongBATs.iterator();

            while (batIter.hasNext()) {
                BAT bat = (BAT) batIter.next();
                BAS ownbas = bat.getOwnBAS();
                ArrayList belongbas = bat.getBelongBASs();

                Tool.printDebugMsg("belongbas " + belongbas);

                // Virtual, snapshot and async BATs are left in place, matching the pairs kept
                // above.
                if ((bat.isVirtualSnapshot()) || (bat.isVirtualVolume()) || bat.isBATForAsync()) {
                    continue;
                }

                // When the BAT has its own BAS and is not virtual by media id, it is unassigned
                // from its remote master if needed and then deleted directly.
                if ((ownbas != null) && (!bat.isVirtualVolumeByBASMediaId())) {
                    if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
                        ExtendedHostInfo extHostInfo = bat.device
                                .getMeHostInfo(bat.getBATUid());
                        Device masterDevice = null;

                        // Without host info the master device stays null, and unAssignVV is still
                        // called with it.
                        if (extHostInfo != null) {
                            masterDevice = QuickFunc.getDeviceByUid(devList,
                                    extHostInfo.getHI_subsystemUid());
                        }
                        QuickFunc.unAssignVV(masterDevice, bat.device,
                                bat.getBATUid());
                    }

                    QuickFunc.delBATProcess(bat);
                } else {
                    // Otherwise every BAS the BAT belongs to is emptied of its BATs and then
                    // deleted, before the BAT itself is unassigned and deleted.
                    Iterator ibas = belongbas.iterator();

                    while (ibas.hasNext()) {
                        BAS belongBAS = (BAS) ibas.next();
                        // A copy is taken because delBATProcess can shrink the BAS's BAT list
                        // during the loop.
                        ArrayList batBelongVV = new ArrayList(
                                belongBAS.getBelongBAT());
                        Iterator ibat = batBelongVV.iterator();

                        while (ibat.hasNext()) {
                            BAT belongBAT = (BAT) ibat.next();

                            QuickFunc.delBATProcess(belongBAT);
                        }
                        QuickFunc.delBASProcess(belongBAS);
                    }
                    if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
                        ExtendedHostInfo extHostInfo = bat.device
                                .getMeHostInfo(bat.getBATUid());
                        Device masterDevice = null;

                        if (extHostInfo != null) {
                            masterDevice = QuickFunc.getDeviceByUid(devList,
                                    extHostInfo.getHI_subsystemUid());
                        }
                        QuickFunc.unAssignVV(masterDevice, bat.device,
                                bat.getBATUid());
                    }

                    Tool.printDebugMsg("bat " + bat.getBATIdString());
                    QuickFunc.delBATProcess(bat);
                }
            }

            // Any BAS still attached to the pool is removed last, once its BATs are gone.
            ArrayList baslist = new ArrayList(sas.getBelongBAS());
            Iterator basIter = baslist.iterator();

            while (basIter.hasNext()) {
                BAS bas = (BAS) basIter.next();

                QuickFunc.delBASProcess(bas);
            }
        } catch (Exception ee) {
            Tool.printDebugMsg("Garbage collection fail",ee);
            ee.printStackTrace();
            ret = false;
        }

        // After cleanup the pool is asked whether it can now be deleted. Only STATUS_HAS_VOLUMES
        // forces a false result, and any other non-OK status leaves ret unchanged.
        int status = SAS.STATUS_OK;

        if ((sas != null)
                && ((status = sas.canDoOp(SAS.OP_DELETE)) != SAS.STATUS_OK)) {
            if (status == SAS.STATUS_HAS_VOLUMES) {
                Tool.printDebugMsg(
                        "Del Pool belong BASs " + sas.getBelongBAS());
                Tool.printDebugMsg(
                        "Del Pool belong VVs " + sas.getBelongBASforVirtualVol());
                Tool.printDebugMsg("Del Pool belong SMSs " + sas.getBelongSMS());

                return false;
            }
        }

        return ret;
    }



    /**
     * Returns the first BAT with this uid found across devList, or null if no device has it.
     */
    public BAT getBAT(long batUid) {
        BAT bat = null;
        Iterator iterator = devList.iterator();

        while (iterator.hasNext()) {
            Device device = (Device) iterator.next();
            if ((bat = device.getBATObject(batUid)) != null) {
                return bat;
            }
        }

        return bat;
    }

    /**
     * Compares the requested members of each tier with the pool's current tier groups, applies the
     * differences and then waits for the tier migration of every affected extent. It returns 0 on
     * success and -1 if any step fails. The pool is dereferenced by the first debug line before
     * its null check.
     */
    public int setDataTiering(boolean create, SAS pool, Vector mediaSetting, ArrayList[] tierMembers, long[] tierSize, boolean isSupportTiering, boolean singleTierMode) {
        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", Device " + pool.device.uid + ", setDataTiering mediaSetting " + mediaSetting);

        int rc1 = 0;
        if(pool != null){
            // The array has a fixed length of 4, so tierMembers must have no more than 4 tiers.
            boolean[] modified = new boolean[4];

            ArrayList<TierMEListEntry> oriGroup = pool.getTierMediaExtentGroup();
            ArrayList[] oriTierMembers = new ArrayList[tierMembers.length];

            if (oriGroup == null)
                oriGroup = new ArrayList<TierMEListEntry>();
            Tool.printDebugMsg("oriGroup " + oriGroup);
            ArrayList<Integer> tierToDoList = new ArrayList<Integer>();
            ArrayList<Integer> tierToAddList = new ArrayList<Integer>();
            ArrayList<Integer> tierToModList = new ArrayList<Integer>();
            ArrayList<Integer> tierToRemList = new ArrayList<Integer>();

            for (int t = 0; t < tierMembers.length; t++) {
                modified[t] = false;
                oriTierMembers[t] = new ArrayList();
            }
            for (int tier = 0; tier < tierMembers.length; tier++) {
                ArrayList melist = tierMembers[tier];
                Tool.printDebugMsg("tier " + tier + ", melist " + melist);
                boolean found = false;
                TierMEListEntry orientry;
                for (Iterator ORI = oriGroup.iterator(); ORI.hasNext();) {
                    orientry = (TierMEListEntry) ORI.next();
                    int tierOfEntry = orientry.getTier();
                    // Only the first group entry for a tier is considered, because of the break
                    // statements.
                    if (tierOfEntry == tier) {
                        found = true;
                        ArrayList oriUids = orientry.getUidList();

                        for (Iterator iOld = oriUids.iterator(); iOld.hasNext(); ) {
                            long oldid = (Long)iOld.next();
                            oriTierMembers[tier].add(getSASMe(oldid));
                        }

                        // An empty new list for a tier that already exists marks that tier as
                        // modified without queueing it for add or modify, so the pass below turns
                        // it into a removal.
                        if (melist.size() == 0) {
                            modified[tier] = true;
                            break;
                        }
                        // Counts how many new ids also appear in the old list. For example, old
                        // {1,2} and new {2,3} give 1 match, so the tier is modified. Duplicate ids
                        // can make the count pass without the two sets being equal.
                        int matchid = 0;
                        for (Iterator iNew = melist.iterator(); iNew.hasNext(); ) {
                            SASMediaExtent me = (SASMediaExtent) iNew.next();
                            long newid = me.getMediaExtentUid();
                            for (Iterator iOld = oriUids.iterator(); iOld
                                    .hasNext(); ) {
                                long oldid = (Long)iOld.next();
                                if (newid == oldid) {
                                    matchid++;
                                }
                            }
                        }
                        if ((matchid != melist.size())
                                || (matchid != oriUids.size())) {
                            modified[tier] = true;
                            tierToDoList.add(Integer.valueOf(tier));
                            tierToModList.add(Integer.valueOf(tier));
                        }
                        break;
                    }
                }
                // A tier with no existing group and a non-empty list is a pure addition.
                if ((!found) && (melist.size() != 0)) {
                    modified[tier] = true;
                    tierToDoList.add(Integer.valueOf(tier));
                    tierToAddList.add(Integer.valueOf(tier));
                }
            }
            // Any modified tier that was not queued as an add or a modify is a removal.
            for (int t = 0; t < tierMembers.length; t++) {
                if (modified[t]) {
                    if (!tierToDoList.contains(Integer.valueOf(t))) {
                        tierToDoList.add(Integer.valueOf(t));
                        tierToRemList.add(Integer.valueOf(t));
                    }
                }
            }
            // size counts the add and modify tiers. Priority and ratio are applied once, after the
            // last of these, in the loop below.
            int size = tierToAddList.size() + tierToModList.size();
            HashMap initTierPrioritys = new HashMap();
            HashMap initTierRatios = new HashMap();
            for (int iTier = 0; iTier < mediaSetting.size(); iTier++) {
                // Column 7 of each media setting row is the tier number. Tier t gets priority t+1
                // and reserve ratio 10, for example tier 0 gives priority 1.
                int tier = Integer.valueOf(((Vector) mediaSetting.get(iTier)).get(7).toString());
                initTierPrioritys.put(tier, (Object) new TierValueEntry(tier, tier + 1));
                initTierRatios.put(tier, (Object) new TierValueEntry(tier, 10));
            }
            try {
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                ArrayList<Integer> IDs = new ArrayList<>();

                // Removals run first. A failure there sets rc1 to -1 but does not stop the add and
                // modify steps.
                if (removeVVTierbySAS(pool, tierToRemList) < 0)
                    rc1 = -1;
                // When there are only removals, the default priority and ratio are still applied.
                // In single-tier mode they are queued as key and value vectors, otherwise they are
                // set directly.
                if ((size == 0) && (tierToDoList.size() > 0)) {
                    if (singleTierMode) {
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                            Vector[] vec = pool.getSetTierPriorityVectors(new ArrayList(initTierPrioritys.values()));
                            if (vec != null) {
                                keys.addAll(vec[0]);
                                values.addAll(vec[1]);
                                IDs.addAll(vec[2]);
                            }
                        }
                        // This tests the priority map, not the ratio map. Both maps are filled by
                        // the same loop, so they have the same size.
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                            Vector[] vec = pool.getSetReserveRatioVectors(new ArrayList(initTierRatios.values()));
                            if (vec != null) {
                                keys.addAll(vec[0]);
                                values.addAll(vec[1]);
                                IDs.addAll(vec[2]);
                            }
                        }
                    } else {
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                            pool.setTierPriority(new ArrayList(initTierPrioritys.values()));
                        }
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                            pool.setReserveRatio(new ArrayList(initTierRatios.values()));
                        }
                    }
                }
                for (int todocount = 0; todocount < tierToDoList.size(); todocount++) {
                    int tierNum = ((Integer) tierToDoList.get(todocount)).intValue();
                    // melist2 is the new members plus the old members of the tier, so extents that
                    // leave a tier are also polled.
                    ArrayList melist = tierMembers[tierNum];
                    ArrayList melist2 = new ArrayList();
                    melist2.addAll(melist);
                    melist2.addAll(oriTierMembers[tierNum]);
                    if (melist != null) {
                        ArrayList<TierMEListEntry> tierGroupLists = new ArrayList<TierMEListEntry>();
                        tierGroupLists.add(new TierMEListEntry(tierNum, melist));
                        Tool.printDebugMsg(
                                "setTierMediaExtentGroup " + tierGroupLists);
                        if (singleTierMode) {
                            Vector[] vec = pool.getSetTierMediaExtentGroupVectors(tierGroupLists, create);
                            if (vec != null) {
                                keys.addAll(vec[0]);
                                values.addAll(vec[1]);
                                IDs.addAll(vec[2]);
                            }
                        } else {
                            pool.setTierMediaExtentGroup(tierGroupLists, create);
                        }
                        // Because removals are appended to the to-do list after adds and modifies,
                        // index size-1 is the last add or modify tier.
                        if (todocount == size - 1) {
                            if (singleTierMode) {
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                                    Vector[] vec = pool.getSetTierPriorityVectors(new ArrayList(initTierPrioritys.values()));
                                    if (vec != null) {
                                        keys.addAll(vec[0]);
                                        values.addAll(vec[1]);
                                        IDs.addAll(vec[2]);
                                    }
                                }
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                                    Vector[] vec = pool.getSetReserveRatioVectors(new ArrayList(initTierRatios.values()));
                                    if (vec != null) {
                                        keys.addAll(vec[0]);
                                        values.addAll(vec[1]);
                                        IDs.addAll(vec[2]);
                                    }
                                }
                            } else {
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                                    pool.setTierPriority(new ArrayList(initTierPrioritys.values()));
                                }
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                                    pool.setReserveRatio(new ArrayList(initTierRatios.values()));
                                }
                            }
                        }
                        // In single-tier mode the collected keys are sent in one multi-key call.
                        // The lists are never cleared, so later loop iterations send the earlier
                        // keys again.
                        if (singleTierMode && keys.size() > 0) {
                            pool.device.setDataServiceAttrMultiKeyValue(pool, keys.toArray(new String[keys.size()])
                                    , values.toArray(new String[values.size()])
                                    , pool.device.DSAttrGenNum
                                    , IDs.toArray(new Integer[IDs.size()]));
                        }

                        Tool.printDebugMsg("melist2 (ME to poll)" + melist2);
                        if (melist2.size() == 0) {
                            continue;
                        }
                        ArrayList<Long> PollThrdMEIDlist = new ArrayList<Long>();

                        ArrayList pollingThreads = new ArrayList();
                        // start one polling thread per Media Extent to follow its tier migration

                            SASMediaExtent realSASMediaExtent;
                            for (Iterator iMe = melist2.iterator(); iMe.hasNext(); ) {
                                realSASMediaExtent = (SASMediaExtent) iMe.next();
                                // Each extent uid gets at most one polling thread, even when it
                                // appears in both the new and old lists.
                                if (PollThrdMEIDlist.contains(realSASMediaExtent.getMediaExtentUid())) {
                                    continue;
                                }

                                PollThrdMEIDlist.add(realSASMediaExtent.getMediaExtentUid());

                                try {
                                    PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
                                    pollingThread.start();
                                    pollingThreads.add(pollingThread);
                                } catch (Exception e) {
                                    Tool.printDebugMsg("PollingSASMeThread exception ", e);
                                }

                            }
                        Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
                        // If no thread could be started, this loop never ends.
                        while (pollingThreads.size() == 0) {
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                            }
                        }
                        // wait until every polling thread has finished
                        try {
                            for (Iterator<PollingSASMeTierdMigrateThread> it = pollingThreads.iterator(); it.hasNext(); ) {
                                PollingSASMeTierdMigrateThread pollingThread = it.next();
                                // Threads are checked one at a time every second, so the total
                                // wait is roughly as long as the slowest thread.
                                while (true) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                    }
                                    if (!pollingThread.isInProgress()) {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            Tool.printDebugMsg("End of polling SASMediaExtent ");
                        }
                        continue;

                    }

                }
                // The reserve ratio is set directly here in both modes, and the tier additions for
                // the VVs run after all tiers have been polled.
                pool.setReserveRatio(new ArrayList(initTierRatios.values()));
                if (addVVTierbySAS(pool, tierToAddList) < 0) {
                    rc1 = -1;
                }
                return rc1;
            }


            catch (Exception xe) {
                rc1 = -1;
                Tool.printDebugMsg("set data tier failed ",xe);
                return rc1;
            }
        }
        return rc1;
    }

}
