package jalterix;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.MyObservable;
import java.util.ArrayList;
import java.util.Iterator;
import tool.Tool;

public class QuickFunc {

    public static BAT createPartition(Device device, SAS pool, long vvSize,
            long minSize,
            String vvName, String vvDescription, boolean initialized) throws AgentException, EIException {
        // create VV
        BAS[] bas = new BAS[2];
        BAT vv[] = new BAT[2];
        long setActBATID = -1;
        int purgeId = 0;
        // The bound is always 1, so only index 0 runs; the i == 1 branches below, which would
        // build a container BAT for vv[0], are never reached.
        for (int i = 0; i < ((pool == null) ? 1 : 1); i++) {
            //create BAS
            try {
                // active profile, cache is 0
                bas[i] = device.createAndGetBAS(pool.getSASUid(), 0, 0, 9, device.getMaxBATPerBAS());
                // State 0 means the BAS is still being created; it is polled once a second with no
                // timeout, so a BAS that never leaves state 0 blocks this thread.
                while (bas[i].getCreateDeletState() == 0) {
                    Thread.sleep(1000);
                    device.updateBAS(bas[i], false);
                }
                try {
                    bas[i].setPreallocate(initialized);
                } catch (Exception ex) {
                    Tool.printDebugMsg("bas " + bas[i].getBASIdString() + " set pre-alloc failed ", ex);
                }

                if (i == 0) {
                    bas[i].setAttribute(dataServiceCode.virtualObjAttribute[4], pool.getSASIdString());
                } else if (i == 1) {
                    bas[i].setAttribute(dataServiceCode.virtualObjAttribute[23],
                            vv[0].getBATIdString());
                }
            } catch (Exception ee) {
                Tool.printDebugMsg("createVV ", ee);
                // Returns null only when no BAS object came back, unless the error was EIException
                // status 1; with status 1 the loop goes on even if bas[0] is null, and the next
                // dereference then throws.
                if ((!(ee instanceof EIException) || ((EIException) ee).status != 1) && bas[i] == null) {
                    return null;
                }
            }
            if (i == 0) {
                // need to check pool max size to create vv
                try {
                    // If the pool cannot hold vvSize, the freshly created BAS is removed, but only
                    // while it owns no BAT, and null is returned; any exception in this check is
                    // swallowed and creation proceeds.
                    long maxSize = device.getBATMaxSize(bas[i].getBASUid(), 0);
                    // check vv size with pool max size,
                    // delete which we create  just now
                    if (maxSize < vvSize) {
                        if (bas[i].getBelongBAT().size() == 0) {
                            boolean reTry = false;
                            do {
                                reTry = false;
                                try {
                                    // Deletion is retried every 250 ms for as long as the
                                    // EIException status is 1; any other status is rethrown and
                                    // then swallowed by the outer catch, leaving the BAS in place.
                                    bas[i].delMe();
                                } catch (EIException ei) {
                                    ei.printStackTrace();
                                    // only status 1 is retried
                                    if (ei.status != 1) {
                                        reTry = false;
                                        throw ei;
                                    }
                                    reTry = true;
                                    Thread.sleep(250);
                                }
                            } while (reTry);
                        }
                        return null;
                    }
                } catch (Exception e) {
                }
            }
            try {
                if (i == 0) {
                    vv[i] = device.createAndGetBAT(bas[i].getBASUid(), 0,
                            vvSize, vvName);
                } else if (i == 1) {
                    vv[i] = device.createAndGetBAT(bas[i].getBASUid(), 0,
                            device.getVVContainerReqSize(vv[0]), "");//container type
                }
                while (vv[i].isCreatingOrDeleting()) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    device.updateBAT(vv[i], false);
                }
                // The BAS is made active only after the BAT has finished creating; the returned id
                // is kept in setActBATID but the method never returns it.
                setActBATID = device.setBASActive(bas[i].getSASUid(), bas[i].getBASUid(),
                        0, purgeId);

                if (i == 0) {
                    vv[i].setAttribute(dataServiceCode.virtualObjAttribute[6], pool.getSASIdString());
                    // The new VV takes the next partition index after the pool's current maximum,
                    // for example 3 when the highest existing index is 2.
                    vv[i].setAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(),
                            String.valueOf(pool.getCurrentMaxPartitionAttribute() + 1));
                }

            } catch (Exception ee) {
            }
        }

        // create BAS for VV snapshot
        if (vv[0] != null) {
            // result is not checked
            createSSOfSI(pool.device, pool, vv[0]);
        }
        try {

            // Runs even when vv[0] is null; a failure here or in setComment only resets
            // setActBATID and is otherwise ignored.
            bas[0].setMinVirtualVolumeSize(minSize, vv[0]);
        } catch (Exception ex) {
            setActBATID = -1;
            ex.printStackTrace();
        }
        if (vv[0] != null) {
            try {
                vv[0].setComment(vvDescription);
            } catch (Exception ex) {
                setActBATID = -1;
                ex.printStackTrace();
            }
        }
        try {
            // A fixed two-second pause before returning, with interruption ignored.
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        return vv[0];
    }

    /**
     * Returns the VV's existing snapshot BAS when there is one, otherwise creates one and an
     * initial snapshot BAT in it; returns null when BAS creation fails with anything other than
     * EIException status 1.
     */
    public static BAS createSSOfSI(Device device, SAS pool, BAT vv) {
        BAS basForVSnapshot = null;
        long VVUid;
        ArrayList belongBASs = vv.getBelongBASForVirtualSnapshot();
        Tool.printDebugMsg("BAS belong selected VV " + belongBASs);
        if (belongBASs.size()
                != 0) // belongs to the selected vv
        {
            basForVSnapshot = (BAS) belongBASs.get(0);
            return basForVSnapshot;
        } else {
            VVUid = vv.getBATUid();
            try {
                // active profile, cache is 0
                Tool.printDebugMsg("Create BAS for snapshot ");
                basForVSnapshot = device.createAndGetBAS(pool.getSASUid(),
                        (int) (VVUid & 0xffffffff),
                        (int) (VVUid >> 32), 9, device.getMaxBATPerBAS());
                while (basForVSnapshot.getCreateDeletState() == 0) {
                    Thread.sleep(1000);
                    device.updateBAS(basForVSnapshot, false);
                    Tool.printDebugMsg("Polling create BAS for snapshot ");
                }
            } catch (Exception ee) {
                Tool.printDebugMsg("Create VV", ee);
                if (!(ee instanceof EIException) || ((EIException) ee).status != 1) {
                    return null;
                }
            }

            // ss related
            // create snapshot automatically
            // if snapshot schedule can be supported
            // set schedule
            int purgeValue = 4233600;
            // With EIException status 1, basForVSnapshot can still be null here and this
            // dereference throws.
            if (basForVSnapshot.device.isSnapshotSchedulingSupported()) {
                BackupSchedule purgeOnly = null;

                purgeOnly = BackupSchedule.createEmpty();
                // The BAS's schedule list is replaced by a single prune-only entry before being
                // sent to the device; sending is skipped while a BAT operation is in progress,
                // though the local list stays replaced.
                purgeOnly.setPruneOnly(purgeValue, 0);
                ArrayList tmpList = new ArrayList();
                tmpList.add(purgeOnly);
                basForVSnapshot.backups.clear();
                basForVSnapshot.backups.addAll(tmpList);

                if (!basForVSnapshot.isBATOpInProgress()) {
                    try {
                        basForVSnapshot.device.setBackupSchedule(basForVSnapshot);
                    } catch (Exception ex) {
                        Tool.printDebugMsg(ex);
                        ex.printStackTrace();
                    }
                }
            }

            Tool.printDebugMsg("Polling create Snapshot ");
            BAT virtualSnapshot = null;
            try {
                virtualSnapshot = device.createAndGetBAT(basForVSnapshot.getBASUid(), 0, 0);
                Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
                Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
                while (virtualSnapshot.isCreatingOrDeleting()) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    device.updateBAT(virtualSnapshot, false);
                    Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
                    Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
                }
            } catch (Exception ex) {
                Tool.printDebugMsg("Create SI ", ex);
                if (ex instanceof EIException) {
                    // The status is read but not acted on; a snapshot creation failure is only
                    // logged and the BAS is still returned.
                    int status = ((EIException) ex).status;
                }
            }
        }

        return basForVSnapshot;
    }

    /**
     * Deletes every inactive, never-activated snapshot BAT whose BAS is tied to this VV, each with
     * its BAS, then the VV and its own BAS. Returns -1 if the uid is unknown, 0 on success.
     */
    public static int deleteVV(Device dev, long vvUid) throws DSCmdException {
        BAT vv = dev.getBATObject(vvUid);
        if (vv == null) {
            return -1;
        }
        // The list is copied so that deletions made in the loop do not alter the collection being
        // iterated.
        ArrayList BATs = new ArrayList(dev.dataManager.getEIObjects(23));
        Iterator ibat = BATs.iterator();
        //del SI, BasForSI
        while (ibat.hasNext()) {
            BAT bat = (BAT) ibat.next();
            BAS bas = null;
            if ((bas = bat.getOwnBAS()) != null
                    && bas.getAffLogicalMediaId() == vvUid
                    && !bat.isActive() && bat.getActActualTime() == 0) {
                try {
                    bat.delMe();
                    do {
                        try {
                            // Polling stops at the first update or sleep error, so a delete may
                            // still be in progress when the loop exits.
                            Thread.sleep(1500);
                            dev.updateBAT(bat, false);
                        } catch (Exception ex) {
                            Tool.printDebugMsg("", ex);
                            break;
                        }
                    } while (bat.isCreatingOrDeleting());
                } catch (Exception ei) {
                    Tool.printDebugMsg("Delete SI exception ", ei);
                    if (ei instanceof EIException
                            && ((EIException) ei).status == 1) {
                        // EIException status 1 is rethrown with its own opcode; every other
                        // failure maps to opcode 162 with a step code: 31 snapshot, 32 its BAS, 11
                        // VV, 12 VV's BAS.
                        throw new DSCmdException(((EIException) ei).opcode,
                                1);
                    } else {
                        //del the SI failed
                        throw new DSCmdException(162,
                                31);
                    }
                }
                try {
                    bas.delMe();
                } catch (Exception ei) {
                    Tool.printDebugMsg("Delete BasForSI exception ", ei);
                    if (ei instanceof EIException
                            && ((EIException) ei).status == 1) {
                        throw new DSCmdException(((EIException) ei).opcode,
                                1);
                    } else {
                        //del the basForSI failed
                        throw new DSCmdException(162,
                                32);
                    }
                }
            }
        }
        //Del VV then its BAS
        BAS bas = vv.getOwnBAS();
        try {
            vv.delMe();
            do {
                try {
                    dev.updateBAT(vv, false);
                    Tool.printDebugMsg("bat del status " + vv);
                    Thread.sleep(250);
                } catch (Exception ex) {
                    break;
                }
            } while (vv.isCreatingOrDeleting());
        } catch (Exception ei) {
            Tool.printDebugMsg("Delete VV exception ", ei);
            if (ei instanceof EIException
                    && ((EIException) ei).status == 1) {
                throw new DSCmdException(((EIException) ei).opcode,
                        1);
            } else {
                //del vv Failed
                throw new DSCmdException(162,
                        11);
            }
        }
        if (bas != null) {
            try {
                bas.delMe();
            } catch (Exception ei) {
                Tool.printDebugMsg("Delete bas exception ", ei);
                if (ei instanceof EIException
                        && ((EIException) ei).status == 1) {
                    throw new DSCmdException(((EIException) ei).opcode,
                            1);
                } else {
                    //del the vv's bas failed
                    throw new DSCmdException(162,
                            12);
                }
            }
        }
        return 0;
    }

    /**
     * Tears down in dependency order: pairs and SMS of the VV and its snapshots, then the SAS's
     * BATs, BASs and the SAS, then snapshots, their BASs and SMSs, then the VV and its BAS.
     * Returns false on the first uncaught failure; steps already done stay done.
     */
    public static boolean deletePartition(BAT _vv, MyObservable obs, JobProgress prog, boolean isVerbose) {
        if (_vv == null) {
            return false;
        }
        BAT vv = _vv;
        SAS pool = vv.getOwnSAS();
        if (pool != null) {
            pool.getBelongMediaExtent();
        }
        // delPool is computed but never read.
        boolean delPool = (pool != null
                && pool.getBelongVirtualVol().size() == 1);

        ArrayList smsList = vv.getSMSList();
        ArrayList smpList = vv.getVolPairs();

        boolean inband = vv.device.getAgent().inband;
        BAS bas = vv.getOwnBAS();
        SAS sas = vv.getBelongSAS();
        BAT batForCreateSC = vv.getBelongBATForCreateSAS();
        BAS basForCreateSC = vv.getBelongBASForCreateSAS();
        try {
            // delete smp
            for (Iterator j = smpList.iterator(); j.hasNext();) {
                SMP smp = (SMP) j.next();
                try {
                    // Pair and SMS deletion failures are only printed, so the teardown goes on
                    // past them.
                    delSMPProcess(smp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // delete sms
            for (Iterator i = smsList.iterator(); i.hasNext();) {
                SMS sms = (SMS) i.next();
                try {
                    sms.delMe();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // delete smp,sms for VV SI, SI of SI ..etc
            ArrayList belongBATs = vv.getBelongBATs();
            if (batForCreateSC != null) {
                // belongBATs is the list returned by the VV; it is added to directly and reused
                // below for the snapshot deletions.
                belongBATs.add(batForCreateSC);
            }
            for (Iterator i = belongBATs.iterator(); i.hasNext();) {
                BAT snapshot = (BAT) i.next();
                ArrayList siSmsList = snapshot.getSMSList();
                ArrayList siSmpList = snapshot.getVolPairs();
                for (Iterator j = siSmpList.iterator(); j.hasNext();) {
                    SMP smp = (SMP) j.next();
                    try {
                        delSMPProcess(smp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                for (Iterator k = siSmsList.iterator(); k.hasNext();) {
                    SMS sms = (SMS) k.next();
                    try {
                        sms.delMe();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // delete the BATs and BASs of the SAS, then the SAS
            if (sas != null
                    && sas.getBelongBAT().size()
                    != 0) {
                for (Iterator i = sas.getBelongBAT().iterator();
                        i.hasNext();) {
                    BAT currentBAT = (BAT) i.next();
                    delBATProcess(currentBAT);
                }
            }
            if (sas != null
                    && sas.getBelongBAS().size()
                    != 0) {
                for (Iterator i = sas.getBelongBAS().iterator();
                        i.hasNext();) {
                    BAS currentBas = (BAS) i.next();
                    delBASProcess(currentBas);
                }
            }
            if (sas != null) {
                sas.delMe();
            }

            // delete all snapshots of this VV
            ArrayList belongBASs = vv.getBelongBASsForVV();
            ArrayList belongSMSs = vv.getBelongSMSsForVV();
            // Delete the snapshoot of volume
            for (Iterator i = belongBATs.iterator();
                    i.hasNext();) {

                BAT snapshot = (BAT) i.next();
                delBATProcess(snapshot);
            }
            // delete BAS, and SMS
            if (basForCreateSC != null) {
                belongBASs.add(basForCreateSC);
            }
            for (Iterator i = belongBASs.iterator();
                    i.hasNext();) {
                BAS basForSnapshot = (BAS) i.next();
                delBASProcess(basForSnapshot);
            }
            for (Iterator i = belongSMSs.iterator();
                    i.hasNext();) {
                SMS sms = (SMS) i.next();
                try {
                    sms.delMe();
                } catch (AgentException e) {
                    // SMS failures here abort the whole deletion, unlike the earlier SMS loops.
                    throw e;
                } catch (EIException e) {
                    throw e;
                }
            }

            // Dereferences bas before the null check below, so a VV with no own BAS ends in the
            // catch and returns false.
            bas.setMinVirtualVolumeSize(0, vv);

            boolean reTry = false;
            do {
                reTry = false;
                try {
                    // Same retry rule as in createPartition: status 1 retries every 250 ms without
                    // a limit, anything else aborts.
                    vv.delMe();
                } catch (EIException ei) {
                    ei.printStackTrace();
                    // only status 1 is retried
                    if (ei.status != 1) {
                        reTry = false;
                        throw ei;
                    }
                    reTry = true;
                    Thread.sleep(250);
                }
            } while (reTry);
            do {
                try {
                    vv.device.updateBAT(vv, false);
                    Thread.sleep(250);
                    if (isVerbose) {
                        // Progress is reported only in verbose mode; obs and prog are then
                        // required to be non-null.
                        obs.updateProg(prog.setItemProg(vv.getCompletePercentage()));
                    }
                } catch (Exception ex) {
                    break;
                }
            } while (vv.isCreatingOrDeleting());
            if (bas != null) {
                try {
                    bas.delMe();
                } catch (AgentException e) {
                    e.printStackTrace();
                } catch (EIException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * An empty string is reported as valid. A null id throws NullPointerException.
     */
    public static boolean checkIsValidFilterHexID(String id) {
        // test for use base 16
        boolean ret = true;
        for (int i = 0; i < id.length(); i++) {
            if ((id.charAt(i) < '0' || id.charAt(i) > '9')
                    && (id.charAt(i) < 'A' || id.charAt(i) > 'F')
                    && (id.charAt(i) < 'a' || id.charAt(i) > 'f')) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean CheckIsValidFilterHexID(String id, int base) {
        // test each character against the given base
        boolean ret = true;

        int i = 0;
        while (i < id.length()) {
            try {
                // Each character is parsed on its own, so any character that is a digit in the
                // given base passes; an empty string is valid.
                Byte.parseByte(id.substring(i, i + 1), base);
            } catch (NumberFormatException nfe) {
                ret = false;
                break;
            }
            i++;
        }
        return ret;
    }

    public static void CreateHostLunMapNewFilter(Device device, long batid, boolean isDefaultMap, String defaultMapType,
            int chId, int scsiId, int lunId, int hLunID,
            boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, String wwn, String iqn, String hostName, String name,
            String groupName,
            String assign, String strBootable,
            int priority) throws JobException {
        // Both overloads pass 0 as the second argument; the first one also passes false for
        // isForHA.
        CreateHostLunMapNewFilter(device, 0, batid, isDefaultMap, defaultMapType, chId, scsiId, lunId, hLunID, isFibreExtendedLunMap, isISCSIExtendedLunMap, wwn, iqn, hostName, name, groupName, assign, strBootable, false, priority);
    }

    public static void CreateHostLunMapNewFilter(Device device, long batid, boolean isDefaultMap, String defaultMapType,
            int chId, int scsiId, int lunId, int hLunID,
            boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, String wwn, String iqn, String hostName, String name,
            String groupName,
            String assign, String strBootable, boolean isForHA,
            int priority) throws JobException {
        CreateHostLunMapNewFilter(device, 0, batid, isDefaultMap, defaultMapType, chId, scsiId, lunId, hLunID, isFibreExtendedLunMap, isISCSIExtendedLunMap, wwn, iqn, hostName, name, groupName, assign, strBootable, isForHA, priority);
    }

}
