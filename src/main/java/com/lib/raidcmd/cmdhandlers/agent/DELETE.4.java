package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.ScheduleDescriptor;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.PairJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.json.JSONObject;

import xdr.XdrException;

/**
 * Every handler returns the same numeric code it prints: 0 for success, 3 for a missing argument,
 * 5 for an invalid argument, 11 for not found, 1 or 21 for failures. The handlers use stdOP, so it
 * must be set before any of them runs.
 */
public class DELETE implements ICommand {

    StdOutput stdOP = null;

    private int DeleteBlockAssocSet(RaidCmd raidcmd, String[] arrayParms) {
        boolean bPrompt = true;
        long BASUid = 0;

        if (arrayParms.length < 2)
        {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        // Exactly one extra argument is accepted, and it must be "-y", which skips the
        // confirmation prompt. Any other third argument, or more than three, is rejected with code
        // 5.
        if (arrayParms.length >= 3) {
            if (arrayParms.length != 3 || !arrayParms[2].equalsIgnoreCase("-y")) {
                stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[2]}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            } else {
                bPrompt = false;
            }
        }
        try {
            // The uid is given in hex, so "ff" gives 255. Values beyond the range of a signed long
            // fail the parse.
            BASUid = Long.parseLong(arrayParms[1], 16);
        } catch (NumberFormatException nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[1]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        // The SAS, BAS and BAT data is loaded before the lookup. A failure is ignored, and the
        // search then runs on whatever is already cached.
        try {
            raidcmd.m_device.initAllSASAndBASAndBAT();
        } catch (Exception e) {
        }
        // A uid that matches none of the listed objects is reported as not found, with the uid
        // echoed back in hex.
        ArrayList BASs = raidcmd.m_device.dataManager.getEIObjects(22);
        boolean NotFound = true;
        BAS bas = null;
        for (int i = 0; i < BASs.size(); i++) {
            if (((BAS) BASs.get(i)).getBASUid() == BASUid) {
                bas = (BAS) BASs.get(i);
                NotFound = false;
                break;
            }
        }
        if (NotFound) {
            stdOP.setValues("", 1, 11, "command_remove_ss_specified_not_find", new String[]{Long.toHexString(BASUid) + ""}, null, null);
            raidcmd.println(stdOP.getOutput());
            return stdOP.getRetCode();
        } else {
            return deleteBAS(raidcmd, bas, bPrompt);
        }
    }

    private int DeleteBlockAssocTable(RaidCmd raidcmd, String[] arrayParms) {
        boolean bPrompt = true;
        long BATUid = 0;

        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        // The option rules match DeleteBlockAssocSet. No data is loaded first here, so the search
        // sees only the BATs that are already cached.
        if (arrayParms.length >= 3) {
            if (arrayParms.length != 3 || !arrayParms[2].equalsIgnoreCase("-y")) {
                stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[2]}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            } else {
                bPrompt = false;
            }
        }
        try {
            BATUid = Long.parseLong(arrayParms[1], 16);
        } catch (NumberFormatException nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[1]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        // Type 23 objects are the BATs searched by uid. The first match wins.
        ArrayList<BAT> BATs = raidcmd.m_device.dataManager.getEIObjects(23);
        boolean NotFound = true;
        BAT bat = null;
        for (int i = 0; i < BATs.size(); i++) {
            if (((BAT) BATs.get(i)).getBATUid() == BATUid) {
                bat = BATs.get(i);
                NotFound = false;
                break;
            }
        }
        if (NotFound) {
            stdOP.setValues("", 1, 11, "command_remove_snapshot_image_specified_not_find", new String[]{Long.toHexString(BATUid) + ""}, null, null);
            raidcmd.println(stdOP.getOutput());
            return stdOP.getRetCode();
        } else {
            return deleteBAT(raidcmd, bat, bPrompt);
        }
    }


    private int DeleteTaskScheduleHost(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 3) {
            stdOP.setValues("", 1, 3, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        if (arrayParms.length > 3) {
            stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }
        String uid = "";
        boolean isfound = false;
        Device dev = raidcmd.m_device;
        try {
            // The first character of the third argument is dropped before the rest is compared
            // with each schedule uid in hex, ignoring case. An empty argument throws and is
            // reported as an invalid parameter.
            uid = arrayParms[2].substring(1);
        } catch (Exception nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[2]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }
        try {
            JSONObject schedule = new JSONObject();
            ScheduleMgr scheMgr = null;
            scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
            if (scheMgr != null) {
                // The schedules are copied into a new list before the scan. When no schedule
                // manager is available, nothing is found and the not-found message is shown.
                ArrayList schedules = new ArrayList(scheMgr.getSchedules());
                for (Object tempObj2 : schedules) {
                    schedule = new JSONObject(tempObj2.toString());
                    if (Long.toHexString(schedule.getLong("uid")).equalsIgnoreCase(uid)) {
                        isfound = true;
                        break;
                    }
                }
            }
            if (!isfound) {
                stdOP.setValues("", 1, 11, "command_remove_schedule_job", new String[]{uid + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return stdOP.getRetCode();
            } else {
                ArrayList schs = new ArrayList();
                // Only the matched schedule is passed for deletion. The loop breaks on a match, so
                // schedule still holds it.
                schs.add(schedule);
                ScheduleMgr.delLocalSchedules(dev, scheMgr, schs);
            }
        } catch (Exception e1) {
            // Two XDR error codes map to their own messages. Every other failure gives a generic
            // fail result.
            if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1245184) {
                return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
            } else if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1507328) {
                return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
            } else {
                return RaidToolLib.Fail(raidcmd);
            }
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 0;
    }


    private int DeleteTaskSchedule(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        if (arrayParms.length > 2) {
            stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        int idx = -1;
        try {
            idx = Integer.parseInt(arrayParms[1]);
        } catch (NumberFormatException nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[1]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        Vector v = null;
        try {
            v = raidcmd.m_device.getScheduledTaskList();

            ArrayList<ScheduleDescriptor> schDess = new ArrayList<ScheduleDescriptor>();
            // Only ScheduleDescriptor entries are kept, so positions in schDess can differ from
            // positions in v.
            for (Object o : v) {
                if (o instanceof ScheduleDescriptor) {
                    schDess.add((ScheduleDescriptor) o);
                }
            }

            // The index is one-based, so 1 selects the first schedule descriptor and 0 or a
            // negative number is reported as not found.
            if (v == null || idx <= 0 || idx >= v.size()) {
                stdOP.setValues("", 1, 11, "command_remove_schedule_job", new String[]{idx + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return stdOP.getRetCode();
            }

            // Subtracting one turns the one-based index into a list position. The task is cleared
            // by the descriptor's identifier, not by its position in the list.
            int seqNum = schDess.get(idx - 1).getIdentifier();
            raidcmd.m_device.clearScheduledTask(seqNum);
        } catch (AgentException ae) {
            stdOP.setValues("", 1, 1, "command_cannot_delete_schedule_no_name", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        } catch (EIException ee) {
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 0;
    }

    /**
     * The volume set is looked up by hex uid before the options are checked. An unknown uid fails
     * with code 5 even when the options are also wrong.
     */
    private int deleteVS(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
        }

        long vsID = 0;
        try {
            vsID = Long.parseLong(arrayParms[1], 16);
        } catch (NumberFormatException nfe) {
            RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"" + arrayParms[1]});
            return 5;
        }

        try {
            // Any exception from loading, lookup or prompting is reported as code 21. A failure of
            // delMe itself is reported as code 1.
            raidcmd.m_device.initAllSMSAndSMP();
            ArrayList<SMS> tmpSMSs = raidcmd.m_device.dataManager.getEIObjects(31);

            boolean smsFound = false;
            SMS targetSMS = null;

            for (int i = 0; i < tmpSMSs.size(); i++) {
                if (tmpSMSs.get(i).getSMSUid() == vsID) {
                    targetSMS = tmpSMSs.get(i);
                    smsFound = true;
                    break;
                }
            }

            if (!smsFound) {
                stdOP.setValues("", 1, 5, "command_set_vc_not_found", new String[]{vsID + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            }

            boolean needPrompt = true;
            if (arrayParms.length == 3) {
                if (arrayParms[2].equalsIgnoreCase("-y")) {
                    needPrompt = false;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
                }
            }

            // Without "-y", the volume set is shown and must be confirmed with "y" before it is
            // deleted.
            if (needPrompt) {
                ArrayList<SMS> tmpArray = new ArrayList<SMS>();
                tmpArray.add(targetSMS);
                raidcmd.println(SHOW.getVolumeSetOutput(raidcmd, tmpArray).getOutput());
                PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to stop specified volume set above ? (y or n)");
                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            try {
                targetSMS.delMe();
            } catch (Exception e) {
                stdOP.setValues("", 1, 1, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
        } catch (Exception e) {
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 0;
    }

    private int deleteReplica(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        // Only the fourth argument is checked here. The loop below checks every option from index
        // 2 onward and rejects anything other than "-y" or "-wake".
        if (arrayParms.length > 3) {
            if (!arrayParms[3].equalsIgnoreCase("-y") && !arrayParms[3].equalsIgnoreCase("-wake")) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
            }
        }
        Device srcDevice = raidcmd.m_device;
        if (!raidcmd.getCLIMode().isInit()) {
            try {
                srcDevice.initAllSMSAndSMP();
                srcDevice.initAllMediaExtentId();
                srcDevice.initRemoteMediaExtents();
                srcDevice.initAllExtendedHostInfo();
            } catch (Exception e) {
            }
        }
        long smpId = 0;
        int smpIdx = -1;
        boolean needPrompt = true;
        boolean sleep = true;
        // The time value is in milliseconds, so 120000 is two minutes. The "-wake" option clears
        // the sleep flag.
        int sleepTime = 120000;
        try {
            // A leading "#" marks a decimal position, for example "#2". Anything else is parsed as
            // a hex uid, so "1a" gives 26.
            if (arrayParms[1].startsWith("#")) {
                smpIdx = Integer.parseInt(arrayParms[1].substring(1));
            } else {
                smpId = Long.parseLong(arrayParms[1], 16);
            }
        } catch (NumberFormatException nfe) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
        }
        if (arrayParms.length > 2) {
            for (int i = 2; i < arrayParms.length; i++) {
                if (arrayParms[i].equalsIgnoreCase("-y")) {
                    needPrompt = false;
                } else if (arrayParms[i].equalsIgnoreCase("-wake")) {
                    sleep = false;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
        }
        Device targetDevice = null;
        BAT targetVV = null;
        try {
            SMP smp = null;
            // A "#n" argument selects the pair by its zero-based position in the SMP list. A hex
            // uid, or an index outside 0..count-1, falls back to a lookup by uid; smpId is still 0
            // when an index was given.
            if (smpIdx >= 0 && smpIdx < srcDevice.getSMPCount()) {
                smp = (SMP) srcDevice.dataManager.getEIObjects(32).get(smpIdx);
            } else {
                smp = srcDevice.getSMPObject(smpId);
            }
            if (smp == null)
                return RaidToolLib.notExist(raidcmd, "command_no_such_pair", new String[]{arrayParms[1] + ""});
            try {
                // The target device is found through the destination volume set. It is this device
                // if the set's affiliated media id is a local virtual volume; otherwise it is the
                // device that owns the remote media extent. Any failure here leaves targetDevice
                // null.
                SMS dstSMS = srcDevice.getSMSObject(smp.getDstSMSUid());
                if (dstSMS != null) {
                    if (srcDevice.getVirtualVolObject(dstSMS.getAffLogicalMediaId()) != null) {
                        targetDevice = srcDevice;
                    } else {
                        RemoteMediaExtent rME = srcDevice.getRemoteMeByAffId(dstSMS.getAffLogicalMediaId());
                        if (rME != null) {
                            targetDevice = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
                        }
                    }
                }
            } catch (Exception e) {
            }
            // With "-y" the unreachable-target question is skipped, and the delete goes ahead with
            // a null target device.
            if (targetDevice == null && needPrompt) {
                PromptMessage prompt = new PromptMessage(raidcmd, "Can't reach the target device, are you sure to continue? (y or n)");
                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            SMP dsmp = null;
            boolean isRemote = false;
            // Remote-side data is loaded only when the target is a different device. Devices are
            // compared by uid, not by reference.
            if (targetDevice != null && targetDevice.uid != srcDevice.uid) {
                if (!raidcmd.getCLIMode().isInit()) {
                    targetDevice.initAllSMSAndSMP();
                    targetDevice.initAllMediaExtentId();
                    targetDevice.initRemoteMediaExtents();
                    targetDevice.initAllExtendedHostInfo();
                    // Three ways of finding the target volume are tried in turn: the pair's own
                    // destination set, the same pair as seen on the target device, and the stored
                    // target volume uid. The last lookup may fail silently and leave targetVV
                    // null.
                    if (smp.destinationSMS != null) {
                        targetVV = targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
                    } else {
                        SMP dSMP = targetDevice.getSMPObject(smp.getSMPUid());
                        if (dSMP != null) {
                            targetVV = targetDevice.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
                        } else {
                            try {
                                long targetVVUId = smp.getTarVolUid();
                                targetVV = targetDevice.getBATObject(targetVVUId);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                dsmp = targetDevice.getSMPObject(smp.getSMPUid());
                isRemote = true;
            }
            if (needPrompt) {
                ArrayList<SMP> smpList = new ArrayList<SMP>();
                smpList.add(smp);
                raidcmd.println(SHOW.getReplicaOutput(raidcmd, smpList, false).getOutput());
                PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete specified Pair? (y or n)");
                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }

            // The device pool is indexed by uid so the pair job can reach every device involved in
            // the pair.
            HashMap<Integer, Device> allDevices = new HashMap<Integer, Device>();
            ArrayList<Device> devList = RaidToolLib.getDevicePool();
            for (Device dev : devList) {
                allDevices.put(dev.uid, dev);
            }
            // The progress object is created for one step of the pair-delete job.
            JobProgress prog = new JobProgress(PairJobs.Keys.PAIR_DELETE.key(), 1);
            PairJobs pairJob = new PairJobs(RaidToolLib.getDevicePool());
            try {
                pairJob.delSMP(smp, true, targetDevice, allDevices, prog);
            } catch (JobException jobEx) {
                return RaidToolLib.Fail(raidcmd, jobEx);
            } catch (Exception e) {
                return RaidToolLib.Fail(raidcmd, "command_delete_replication_failed", null);
            }
        } catch (EIException e) {
            return RaidToolLib.EIException(raidcmd, "command_delete_replication_failed", null);
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd, "command_delete_replication_failed", null);
        }

        // In init mode the cached BAT, SAS, media extent and SMS/SMP data are refreshed after the
        // delete, instead of being loaded before it. Refresh failures are ignored, because the
        // delete has already succeeded.
        if (raidcmd.getCLIMode().isInit()) {
            // The BAS/SAS refresh runs only when the target volume lives on this device, since
            // only then does the local cache hold its associations.
            if (targetDevice != null && targetDevice.uid == srcDevice.uid && targetVV != null) {
                SAS sas = null;
                ArrayList<BAS> basList = targetVV.getBelongBASs();
                for (BAS bas : basList) {
                    try {
                        // The SAS of the first BAS that yields one is kept. It is updated once
                        // after all of that volume's BATs have been refreshed.
                        if (sas == null) sas = bas.getOwnSAS();
                        srcDevice.refreshBATs(bas.getSASUid(), bas.getBASUid());
                    } catch (Exception e) {
                    }
                }
                if (sas != null) {
                    try {
                        srcDevice.updateSAS(sas, false);
                        srcDevice.refreshMediaExtents(sas.getSASUid());
                    } catch (Exception e) {
                    }
                }
            }
            try {
                srcDevice.refreshSMSAndSMP();
            } catch (Exception e) {
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }


}
