package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DELETE implements ICommand
{
    /**
     * Deletes a pool in this order: its single-pool schedules, then each partition, then the
     * logical volume, then the logical drives it used. Arguments are the pool id followed by
     * optional -y and -d.
     */
    private int deleteFullPool(RaidCmd raidcmd, String[] arrayParms) {

        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        else if (arrayParms.length > 4) {
            // With more than four arguments, only the fourth one is quoted in the message, not
            // every extra argument.
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[] { "" + arrayParms[3] });
        }
        // parse poolId
        String strPoolID;
        strPoolID = arrayParms[1];
        // The pool id is read as hexadecimal; input that is not valid hex throws
        // NumberFormatException here, outside the try block.
        long poolID = Long.parseLong(strPoolID, 16);

        Device dev = raidcmd.m_device;

        int retCode = 0;

        String formatStr;
        String batId = null;
        String schIdStr = null;
        try {
            ArrayList<SAS> poolArray = new ArrayList<SAS>();
            SAS poolObj = dev.getPoolObject(poolID);
            poolArray.add(poolObj);
            boolean needPrompt = true;
            boolean forceDelete = false;
            // When any options are given, no prompt is shown, even if -y is absent, for example
            // with "-d" alone; the confirmation runs only when the pool id is the sole argument.
            if (arrayParms.length >= 3) {
                for (int i = 2; i < arrayParms.length; i++) {

                    if (arrayParms[i].equalsIgnoreCase("-y")) {
                        needPrompt = false;
                    } else if (arrayParms[i].equalsIgnoreCase("-d")) {
                        forceDelete = true;
                    } else {

                        return RaidToolLib.invalidParamter(raidcmd,
                                "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                    }
                }
            } else if (needPrompt) {
                formatStr = SHOW.getVVOutput(raidcmd, poolArray, false).getOutput();
                raidcmd.println(formatStr);
                PromptMessage prompt = new PromptMessage(raidcmd,
                        "This Operation will result in the LOSS OF ALL DATA on the Logical Volume!\n"
                        + "Are you sure to delete? (y or n)");

                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }

            // check [-d] exist or not
            if (!forceDelete) {
                // This rescans the arguments for -d, but the loop above has already set
                // forceDelete for any -d, so the result stays the same.
                for (int i = 2; i < arrayParms.length; i++) {
                    if (arrayParms[i].equalsIgnoreCase("-d")) {
                        forceDelete = true;
                    }
                }
            }

            // Delete the schedule in the pool
            try {
                ScheduleMgr scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
                ArrayList<JSONObject> schedules = new ArrayList<JSONObject>(scheMgr.getSchedules());
                if (schedules != null && schedules.size() > 0) {
                    for (JSONObject schObj : schedules) {
                        JSONArray poolList = schObj.optJSONArray("PoolList");
                        // Only schedules whose pool list holds zero or one entry are considered,
                        // so a schedule that also covers other pools is kept and never deleted
                        // here.
                        if(poolList != null && poolList.length()<2){
                            for(int i=0;i<poolList.length();i++){
                                long lvID = poolList.getLong(i);
                                if(lvID ==poolID){
                                    Long schId = schObj.getLong("uid");
                                    // The schedule id is passed on as "Z" plus the upper-case hex
                                    // of its uid; for a uid of 255 this gives "ZFF".
                                    schIdStr = "Z" + Long.toHexString(schId).toUpperCase();
                                    String strParams = "schedule host " + schIdStr;
                                    // The return code of this schedule delete is ignored, and any
                                    // exception is only logged by the catch below, so a failed
                                    // schedule removal never stops the pool deletion.
                                    execute(raidcmd, strParams);
                                }   
                            }
                        }                            
                    }
                }

            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete schedule failed", e);

            }

            // Delete the BAT in the SAS
            try {
                // Every partition must be deleted before the logical volume; the first failure
                // stops the whole operation, and the partitions already removed stay removed.
                ArrayList<BAT> vvList = poolObj.getBelongVirtualVol();
                for (BAT vv : vvList) {
                    batId = vv.getBATIdString();
                    String strParams = "full-part " + batId + " -y";
                    retCode = execute(raidcmd, strParams);
                    if (retCode != 0) {
                        RaidToolLib.printDbg("delete volume failed");
                        return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume",
                                new String[] { batId });
                    }
                }
            }
            catch (Exception e) {

                RaidToolLib.printDbg("delete volume failed", e);
                return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume",
                        new String[] { batId });
            }
            // get the logical drive object in the pool before delete the pool
            ArrayList<LogicalDrive> lds = poolObj.getBelongLds();
            // Delete the SAS
            if (poolObj.hasCloudGateway() && forceDelete == false) {
                int rc = poolObj.deleteCloudData(false);
                if (rc == 1) {
                    return RaidToolLib.Fail(raidcmd, "delete bucket failed",null);
                } else {
                    return RaidToolLib.Successful(raidcmd);
                }
            }
            try {
                String strParams = "lv " + strPoolID + " -y";
                retCode = execute(raidcmd, strParams);
                if (retCode != 0) {
                    RaidToolLib.printDbg("delete logical-volume failed");
                    return RaidToolLib.Fail(raidcmd, "command_cannot_delete_lv",
                            new String[] { strPoolID });
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete logical-volume failed", e);
                return RaidToolLib.Fail(raidcmd, "command_cannot_delete_lv",
                        new String[] { strPoolID });
            }
            // Delete the released logical drives
            try {
                // get the release ld
                Device device = raidcmd.m_device;
                // Each index recorded below is a position in this list, not a drive id, so the
                // "ld" command receives list positions joined by commas, such as "0,3".
                ArrayList aLDs = device.dataManager.getEIObjects(12);
                LogicalDrive aLD;
                LogicalDrive ld;
                String idx = "";
                for (int i = 0; i < aLDs.size(); i++) {
                    for (Iterator localIterator = lds.iterator(); localIterator.hasNext();) {
                        ld = (LogicalDrive) localIterator.next();
                        aLD = (LogicalDrive) aLDs.get(i);
                        if (aLD.getId() == ld.getId()) {
                            // The empty-string checks compare references, so they hold only
                            // because idx starts as the "" literal and is only ever replaced by
                            // concatenations, which are never empty.
                            if (idx == "") {
                                idx = String.valueOf(i);
                            } else {
                                idx = idx + "," + String.valueOf(i);
                            }
                        }
                    }
                }
                if (idx != "") {
                    String strParams = "ld " + idx + " -y";
                    retCode = execute(raidcmd, strParams);
                    // Only a return code of exactly 1 is treated as failure here, unlike the other
                    // deletes in this method, which fail on any non-zero code.
                    if (retCode == 1) {
                        RaidToolLib.printDbg("delete logical-drive failed");
                        return RaidToolLib.Fail(raidcmd, "command_cannot_delete_ld",
                                new String[] { idx + "" });
                    }
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete logical-drive failed", e);
                return RaidToolLib.Fail(raidcmd, "command_cannot_delete_ld",null);
            }
        }
        catch (Exception e) {
            RaidToolLib.printDbg("delete full pool", e);
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }
   

    /**
     * Deletes one partition given as a hex id, with optional -y. Its dependents are removed first,
     * in this order: file-system pool, snapshot maps, its own map, schedules, and source pairs.
     */
    private int deleteFullVol(RaidCmd raidcmd, String[] arrayParms)
    {
        if (arrayParms.length < 2)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        else if (arrayParms.length > 3)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
        }

        // parse Id
        String strVolID;
        strVolID = arrayParms[1];
        long vvID = Long.parseLong(strVolID, 16);

        Device dev = raidcmd.m_device;

        boolean needPrompt = true;
        String formatStr;
        String schIdStr = null;
        try
        {
            ArrayList<BAT> vvArray = new ArrayList<BAT>();
            BAT volObj = dev.getVirtualVolObject(vvID);
            vvArray.add(volObj);

            if (arrayParms.length == 3)
            {
                if (!(arrayParms[2].equalsIgnoreCase("-y")))
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
                }
                else
                {
                    needPrompt = false;
                }
            }
            else if (needPrompt)
            {
                formatStr = SHOW.getVVOutput(raidcmd, vvArray, false).getOutput();
                raidcmd.println(formatStr);

                PromptMessage prompt = new PromptMessage(raidcmd,
                        "This Operation will result in the LOSS OF ALL DATA on the partition!\n"
                                + "Are you sure to delete partition above ? (y or n)");
                if (!prompt.DoAsk("y", "n"))
                {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }

            // A partition assigned to a remote side that still has host info is refused, and this
            // check runs after the confirmation prompt.
            if (volObj.isVVAssignedRemote() && dev.getMeHostInfo(vvID) != null)
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_partition_is_the_source_or_target_of_pair",
                        new String[] { strVolID + "" });
            }
            // The cloud and deduplication attributes are cleared before the maps and pairs are
            // removed, so a later failure leaves the partition with those attributes already
            // stripped.
            BAS basForvv = volObj.getOwnBAS();
            if (basForvv.isCloudVolume()) {
                basForvv.deleteCloudVolumeAttrAndData(volObj);
            }           
            if (basForvv.isDeduplicationVolume()) {
                basForvv.disableDeduplicationVolumeAttr(volObj);
            }

            // A non-empty FS-SYS attribute on the owning set marks this as a file-system volume.
            boolean isFSVol = !volObj.getOwnBAS().getVVFS_SYSAttribute().equalsIgnoreCase("");
            if (isFSVol) {
                // The file-system pool is destroyed only when the partition is mapped, and this
                // happens before the host map is removed.
                if (volObj.isMapped()) {
                    // delete the mapped FS volume
                    int retCode = deleteFSVol(raidcmd, volObj);
                    if (retCode != 0) {
                        RaidToolLib.printDbg("delete FS volume failed");
                        return RaidToolLib.Fail(raidcmd, "delete FS volume failed", null);
                    }
                }
            }

            // Delete the VVMap of snapshot
            try {
                // Snapshot host maps are removed before the partition's own map, and any failure
                // ends the whole command.
                ArrayList<BAT> snapshots = dev.getVirtualSnapshotsByVVUid(vvID);
                for (BAT si : snapshots) {
                    if (si.isMapped())
                        RaidToolLib.deleteHostLunMap(raidcmd, si.getBATIdString());
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete snapshot map failed", e);
                return RaidToolLib.Fail(raidcmd, "delete snapshot map failed", null);
            }
            // Delete the VVMap
            if (volObj.isMapped()) {
                try
                {
                    RaidToolLib.deleteHostLunMap(raidcmd, strVolID);
                }
                catch (Exception e)
                {
                    RaidToolLib.printDbg("delete volume map failed", e);
                    return RaidToolLib.Fail(raidcmd, "delete volume map failed",null);
                }
            }
              
            // Delete the schedule
            try {
                ScheduleMgr scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
                ArrayList<JSONObject> schedules = new ArrayList<JSONObject>(scheMgr.getSchedules());
                if (schedules != null) {
                    for (JSONObject schObj : schedules) {
                        JSONArray vvIdList = schObj.optJSONArray("vvIdList");
                        // As in the pool case, only schedules that list zero or one partition are
                        // removed; here a failed removal aborts the delete.
                        if(vvIdList != null && vvIdList.length()<2){
                            for (int i = 0; i < vvIdList.length(); i++) {
                                JSONObject vv = vvIdList.getJSONObject(i);
                                String vvId = vv.optString("vvId");
                                if (vvId.equalsIgnoreCase(strVolID)) {

                                    Long schId = schObj.getLong("uid");
                                    schIdStr = "Z" + Long.toHexString(schId).toUpperCase();
                                    String strParams = "schedule host " + schIdStr;
                                    int retCode = execute(raidcmd, strParams);
                                    if (retCode != 0) {
                                        RaidToolLib.printDbg("delete schedule failed");
                                        return RaidToolLib.Fail(raidcmd,
                                                "command_cannot_delete_schedule",
                                                new String[] { schIdStr });
                                    }
                                }
                            }   
                        }                           
                    }
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete schedule failed", e);
            }
            // Delete the volume pairs whose source is this volume
            try {
                ArrayList<SMP> SMPs = volObj.getVolPairs();
                ArrayList<String> pairIDArray = new ArrayList<String>();
                for (SMP srcSMP : SMPs) {
                    SMS srcSMS = srcSMP.getSrcSMS();
                    String volID = srcSMS.getAffLogicalMediaIdString();
                    // Only pairs whose source is this partition are collected; pairs in which it
                    // is the target are left alone.
                    if (volID.equalsIgnoreCase(strVolID)) {
                        String srcPairID = srcSMP.getSMPIdString();
                        pairIDArray.add(srcPairID);
                    }
                }
                if (pairIDArray.size() > 0) {

                    for (String pairID: pairIDArray)
                    {
                        int retCode = 0;
                        String strParams = "replica " + pairID + " -y";
                        retCode = execute(raidcmd, strParams);
                        if (retCode != 0) {
                            RaidToolLib.printDbg("delete volume pair failed");
                            return RaidToolLib.Fail(raidcmd, "SplitMirror_DelSMPFailed", null);
                        }
                    }                   
                }
            }
            catch (Exception e) {

                RaidToolLib.printDbg("delete volume pair failed", e);
                return RaidToolLib.Fail(raidcmd, "SplitMirror_DelSMPFailed", null);
            }
           
            // The partition delete happens only after its maps, schedules and pairs have been
            // removed.
            boolean isFinish = QuickFunc.deletePartition(volObj, null, null, false);          
            if (isFinish == false)
            {
                RaidToolLib.printDbg("delete volume failed");
                return RaidToolLib.invalidParamter(raidcmd, "command_cannot_delete_volume",
                        new String[] { strVolID });
            }
            // The BAT and BAS caches are refreshed only in init CLI mode, and any error from that
            // refresh is ignored.
            if (raidcmd.getCLIMode().isInit() && basForvv != null) {
                try {
                    dev.refreshBATs(basForvv.getSASUid(), basForvv.getBASUid());
                    dev.updateBAS(basForvv); // update target BAS
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e)
        {
            RaidToolLib.printDbg("delete volume failed", e);
            return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume", new String[] { strVolID });
        }

        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Destroys the file-system pool named after the partition id, then turns off the disk scan for
     * its LUN. The FSS return values are not checked, so only an exception reports failure.
     */
    public int deleteFSVol(RaidCmd raidcmd, BAT volObj) {
        try {

            String batId = volObj.getBATIdString();

            int LUNnumber = volObj.getChannelLunNumber();         
            raidcmd.stdOP.getJSONfsData();
            String poolName = batId;            
            // delete Pool
            String poolDestroyCommand = "pool destroy " + poolName;
            // The 900 passed to the pool destroy command is kept exactly as written.
            CommandHandler.executeFSSCommand(raidcmd, poolDestroyCommand, "poolDestroy", poolName, 900,
                    "Set");
            String diskScanCommandoff = "disk scan -l " + LUNnumber + " -m off";
            CommandHandler.executeFSSCommand(raidcmd, diskScanCommandoff, "diskScan",
                    "Set");
           
        } catch (Exception e) {
            RaidToolLib.printDbg("delete full FS vv", e);
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }
    
}
