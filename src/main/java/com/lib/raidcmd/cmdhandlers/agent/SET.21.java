package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

public class SET implements ICommand {

    StdOutput stdOP;

    private int setLDSaving(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int retCode;
        if (arrayParms.length > 6) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6] + ""});
            return retCode;
        }
        if (arrayParms.length < 4) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        try {
            device.initAllLogicalDrives();
            device.initPowerSavingTaskParameter();
        } catch (Exception ex) {
        }
        ArrayList lds = device.dataManager.getEIObjects(12);
        int ldID = 0;
        int ldIdx = 0;
        String configMode = "index"; //default mode use ld index to get ld id
        LogicalDrive ld = null;
        int LDIdleIdentifier = 0;
        int LDSleepIdentifier = 0;
        int mode = 1;
        int idleIdx = 2;
        int sleepIdx = 3;
        int radix = 10;
        try {
            ldIdx = Integer.parseInt(arrayParms[2], radix);
            // An index equal to lds.size() passes this check, so it is not reparsed as a hex id;
            // the index branch then finds no drive and returns 11 with "not found". Only values
            // strictly above the count fall through to id parsing.
            if (ldIdx > lds.size()) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException ex) {
            // A value that is not a decimal index, or exceeds the drive count, is tried as a hex
            // logical drive id instead. For example, "1A" becomes id 26, and "20" with three
            // drives becomes id 0x20 = 32.
            radix = 16;
            try {
                ldID = Integer.parseInt(arrayParms[2], radix);
                configMode = "id";
                ld = device.getLogicalDriveObject(ldID);
                if (ld == null) {
                    return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{Integer.toHexString(ldID)});
                }
            } catch (NumberFormatException e) {
                // This error echoes arrayParms[1] as the bad token, not arrayParms[2], which is
                // the value that failed to parse.
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
            }
        }
        if (configMode.equals("index")) {
            if (ldIdx < lds.size()) {
                ld = (LogicalDrive) lds.get(ldIdx);
                ldID = ld.getId();
            }
        }
        if (ld == null) {
            stdOP.setValues("", 1, 11, "command_create_ld_not_found", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }
        try {
            // The checks above keep the length at 4 to 6, so this branch always runs and
            // arrayParms[3] is always present.
            if (arrayParms.length != 3) {
                try {
                    mode = Integer.parseInt(arrayParms[3]);
                } catch (NumberFormatException e) {
                    retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
                    // The message is printed through invalidParamter, but its return value is
                    // dropped and a literal 5 is returned instead.
                    return 5;
                }
                if (mode < 0 || mode > 3) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_invalid_power_saving_mode",
                            new String[]{mode + ""});
                }
                if (mode == 0) {
                    if (arrayParms.length > 4) {
                        if (arrayParms[4].toLowerCase().indexOf("level1") != -1) {
                            return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level1_could_not_be_used_for_mode", new String[]{mode + ""});
                        } else if (arrayParms[4].toLowerCase().indexOf("level2") != -1) {
                            return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level2_could_not_be_used_for_mode", new String[]{mode + ""});
                        } else {
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
                        }
                    }
                    // Mode 0 means neither level is set. Both indices become 0, and the mode 3 and
                    // mode 2 adjustments below do not apply.
                    idleIdx = 0;
                    sleepIdx = 0;
                } else {
                    // These are the level times used when no level1= or level2= option is given. 5
                    // maps to index 2 and 10 maps to index 3.
                    int time1 = 5;
                    int time2 = 10;
                    for (int i = 4; i < arrayParms.length; i++) {
                        if (arrayParms[i].startsWith("level1=")) {
                            if (mode == 0 || mode == 3) {
                                return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level1_could_not_be_used_for_mode", new String[]{mode + ""});
                            }
                            // Integer.valueOf throws NumberFormatException on a bad number such as
                            // "level1=abc". The outer catch turns that into the generic power
                            // saving failure, not an invalid parameter message.
                            time1 = Integer.valueOf(arrayParms[i].substring(7));
                        } else if (arrayParms[i].startsWith("level2=")) {
                            if (mode == 0 || mode == 2) {
                                return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level2_could_not_be_used_for_mode", new String[]{mode + ""});
                            }
                            time2 = Integer.valueOf(arrayParms[i].substring(7));
                        } else {
                            return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{
                                        arrayParms[i] + ""
                                    });
                        }
                    }
                    // Only 1, 5, 10, 30 and 60 are accepted. The switches below map them in order
                    // to indices 1 to 5; for example, level1=30 gives idleIdx 4.
                    if (time1 != 1 && time1 != 5 && time1 != 10 && time1 != 30 && time1 != 60) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_invalid_time_for_level_one", new String[]{time1 + ""});
                    }
                    if (time2 != 1 && time2 != 5 && time2 != 10 && time2 != 30 && time2 != 60) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_invalid_time_for_level_two", new String[]{time2 + ""});
                    }
                    switch (time1) {
                        case 1:
                            idleIdx = 1;
                            break;
                        case 5:
                            idleIdx = 2;
                            break;
                        case 10:
                            idleIdx = 3;
                            break;
                        case 30:
                            idleIdx = 4;
                            break;
                        case 60:
                            idleIdx = 5;
                            break;
                    }
                    switch (time2) {
                        case 1:
                            sleepIdx = 1;
                            break;
                        case 5:
                            sleepIdx = 2;
                            break;
                        case 10:
                            sleepIdx = 3;
                            break;
                        case 30:
                            sleepIdx = 4;
                            break;
                        case 60:
                            sleepIdx = 5;
                            break;
                    }
                }
            }
            int[] ldIds = new int[1];
            ldIds[0] = ldID;
            // Mode 3 clears the idle level and mode 2 clears the sleep level. With defaults, mode
            // 2 sends idle 2 and sleep 0, and mode 1 sends idle 2 and sleep 3.
            if (mode == 3) {
                idleIdx = 0;
            } else if (mode == 2) {
                sleepIdx = 0;
            }
            // The task parameters are reloaded before each identifier read, so the drive's current
            // scheduled task id and the sequence number reflect the device state.
            device.initPowerSavingTaskParameter();
            LDIdleIdentifier = ld.getPowerSavingIdleIdentifier();
            // A sequence number of (byte) 255 skips both clearing the old task and scheduling the
            // new one for this level. No error is reported, and the method still returns success.
            if (device.getScheduledTaskSeqNumber() != (byte) 255) {
                // An identifier of -1 means no existing task. Otherwise the old idle task is
                // cleared before the new one is scheduled.
                if (LDIdleIdentifier != -1) {
                    device.clearScheduledTask(LDIdleIdentifier);
                }
                device.setPowerSaving(0, 3, idleIdx,
                        17, ldIds);
            }
            // The reload here also picks up the change made by the idle step above.
            device.initPowerSavingTaskParameter();
            LDSleepIdentifier = ld.getPowerSavingSleepIdentifier();
            if (device.getScheduledTaskSeqNumber() != (byte) 255) {
                if (LDSleepIdentifier != -1) {
                    device.clearScheduledTask(LDSleepIdentifier);
                }
                device.setPowerSaving(0, 2, sleepIdx,
                        17, ldIds);
            }
            // In init mode, the drive data is refreshed. The 3 second wait comes before the task
            // parameters are read again.
            if (raidcmd.getCLIMode().isInit()) {
                device.refreshEIObjectData(ld);
                Thread.sleep(3 * 1000);
                device.initPowerSavingTaskParameter();
            }
            return RaidToolLib.Successful(raidcmd);
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd, "command_ld_power_saving_failed", new String[]{""});
        }
    }

    private int setLDExport(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int retCode;
        if (arrayParms.length > 5) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
            return retCode;
        }
        if (arrayParms.length < 4) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        try {
            device.initAllLogicalDrives();
            device.initAllMediaExtentId();
        } catch (Exception ex) {
        }
        ArrayList lds = device.dataManager.getEIObjects(12);
        int ldID;
        try {
            // The id is parsed as a long and then cast, so a hex value up to FFFFFFFF becomes a
            // negative int instead of failing.
            ldID = (int) Long.parseLong(arrayParms[2], 16);
        } catch (NumberFormatException e) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
            return retCode;
        }
        boolean findLd = false;
        for (int i = 0; i < lds.size(); i++) {
            LogicalDrive ld = (LogicalDrive) lds.get(i);
            if (ld.getId() == ldID) {
                findLd = true;
                break;
            }
        }
        if (!findLd) {
            stdOP.setValues("", 1, 11, "command_create_ld_not_found", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }
        // Exactly four parameters with "clear" unassigns the drive. Any other shape is treated as
        // an assignment, with arrayParms[3] as the hex controller id.
        if (arrayParms.length != 4 || !arrayParms[3].equalsIgnoreCase("clear")) {
            int controllerID;
            try {
                controllerID = (int) Long.parseLong(arrayParms[3], 16);
            } catch (NumberFormatException e) {
                retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
                return retCode;
            }
            try {
                // A non-iSCSI device takes no fifth parameter. An iSCSI device requires one, which
                // must be ip= followed by one or more comma-separated addresses.
                if ((device.isISCSI() == false) && arrayParms.length == 5) {
                    retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
                    return retCode;
                }
                if (device.isISCSI() == true && (arrayParms.length == 4)) {
                    retCode = RaidToolLib.noRequiredParamter(raidcmd);
                    return retCode;
                }
                if (arrayParms.length != 5) {
                    // This branch is only reached on a non-iSCSI device with four parameters, and
                    // it assigns with an empty address and the flag false.
                    device.setAssignLDToController(ldID, "", controllerID, false);
                } else if (arrayParms[4].startsWith("ip=")) {
                    // Each comma-separated address is checked. One invalid entry rejects the whole
                    // parameter before anything is sent to the device.
                    String[] ips = arrayParms[4].substring(3).split(",");
                    for (int i = 0; i < ips.length; i++) {
                        if (RaidToolLib.isIPValid(ips[i], false) == false) {
                            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{
                                        arrayParms[4] + ""
                                    });
                            return retCode;
                        }
                    }
                    device.setAssignLDToController(ldID, ips, controllerID, true);
                } else {
                    retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
                    return retCode;
                }
            } catch (Exception ex) {
                retCode = RaidToolLib.Fail(raidcmd);
                return retCode;
            }
        } else {
            try {
                device.setUnassignLDFromController(ldID);
            } catch (Exception ex) {
                retCode = RaidToolLib.Fail(raidcmd);
                return retCode;
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }

    private int setLDShutdown(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        Device dev;
        ArrayList lds;
        LogicalDrive ld;
        int LDID = 0;
        int retCode;
        if (arrayParms.length > 5) {
            // This error echoes arrayParms[4] even though the extra token is at index 5.
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
            return retCode;
        }
        if (arrayParms.length < 3) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        int index = 0;
        String key = "";
        boolean prompt = true;//default prompt to ask
        boolean isForceStartupOperation = false;
        try {
            // Options after the drive argument are "-y" and force=, in any order. For repeated
            // force= options, the last one wins, and any value other than "true" turns it off.
            for (int i = 3; i < arrayParms.length; i++) {
                if (arrayParms[i].equalsIgnoreCase("-y")) {
                    prompt = false;
                } else if (arrayParms[i].startsWith("force=")) {
                    String type = arrayParms[i].substring(6);
                    isForceStartupOperation = type.equalsIgnoreCase("true");
                } else {
                    // An unknown option is reported as arrayParms[3], even when the bad token is
                    // later.
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                            new String[]{arrayParms[3] + ""});
                }
            }
            dev = raidcmd.m_device;
            try {
                dev.initAllLogicalDrives();
            } catch (Exception ex) {
            }
            lds = device.dataManager.getEIObjects(12);
            ld = null;
            try {
                index = Integer.parseInt(arrayParms[2]);
                key = "index";
                // As in the power saving command, an index equal to the drive count stays an index
                // and reports "not found". Only a larger value is retried as a hex id.
                if (index > lds.size()) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                try {
                    LDID = Integer.parseInt(arrayParms[2], 16);
                    key = "id";
                } catch (NumberFormatException ex) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                            new String[]{arrayParms[2] + ""});
                }
            }
            if (key.equals("index")) {
                if (index < lds.size()) {
                    ld = (LogicalDrive) lds.get(index);
                } else {
                    return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", null);
                }
            } else if (key.equals("id")) {
                ld = device.getLDObject(LDID);
                if (ld == null) {
                    stdOP.setValues("", 1, 11, "command_create_ld_not_found", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }
            }

            if (prompt) {
                String promptString = "";
                if (ld.isShutdown()) {
                    promptString = "Are you sure to restart LD ";
                } else {
                    promptString = "Are you sure to shutdown LD ";
                }
                // The prompt shows the parsed index. When the drive was chosen by hex id, index
                // keeps its default 0.
                PromptMessage pm = new PromptMessage(raidcmd, promptString + index + "? (y or n)");
                if (!pm.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            // A forced operation sends sequence 1 straight to the agent for this drive, whatever
            // its current shutdown state. Otherwise the call toggles the drive: a shut-down drive
            // is restarted and a running one is shut down.
            if (isForceStartupOperation) {
                int seq = 1;
                dev.getAgent().setLDShutdown(dev.deviceID, ld.getLogicalDriveID(), seq);
            } else if (ld.isShutdown()) {
                ld.restartMe();
            } else {
                ld.shutdownLogicalDrive();
            }
            if (raidcmd.getCLIMode().isInit()) {
                device.refreshEIObjectData(ld);
                dev.initAllSASAndBASAndBAT();
            }
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }

    private int setLDUndelete(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        Device dev;
        ArrayList lds;
        LogicalDrive ld;
        int retCode;
        if (arrayParms.length > 4) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
            return retCode;
        }
        if (arrayParms.length < 3) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        int index = 0;
        boolean prompt = true;//default prompt to ask
        try {
            try {
                // Undelete only accepts a decimal index into the list of deleted drives, type 15,
                // not a hex id.
                index = Integer.parseInt(arrayParms[2]);
            } catch (NumberFormatException ex) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                        new String[]{arrayParms[2] + ""});
            }

            // With four parameters, the last one may only be "-y", which skips the confirmation
            // prompt.
            if (arrayParms.length == 4) {
                if (!arrayParms[3].equalsIgnoreCase("-y")) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                            new String[]{arrayParms[3] + ""});
                } else {
                    prompt = false;
                }
            }

            dev = raidcmd.m_device;
            try {
                dev.initAllLogicalDrives();
                dev.initAllDeletedLDs();
            } catch (Exception ex) {
            }
            lds = device.dataManager.getEIObjects(15);
            ld = null;

            if (index < lds.size()) {
                ld = (LogicalDrive) lds.get(index);
            } else {
                return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", null);
            }

            String promptString = "Are you sure to undelete spcified logical drive? (y or n)";
            if (prompt) {
                PromptMessage pm = new PromptMessage(raidcmd, promptString);
                if (!pm.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            dev.undeleteLogicalDrive(ld);
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }

    private int setLogicalDriveSetting(RaidCmd raidcmd, String[] arrayParms) {
        int retCode;
        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            retCode = 3;
        } else {
            if (arrayParms[1].equalsIgnoreCase("expand")) {
                retCode = setLogicalDriveExpand(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("add")) {
                retCode = setLogicalDriveAdd(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("scan")) {
                retCode = setLogicalDriveScan(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("parity")) {
                retCode = setLogicalDriveParity(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("rebuild")) {
                retCode = setLogicalDriveRebuild(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("migrate")) {
                retCode = setNewLogicalDriveMigrate(raidcmd, arrayParms);
            } else {
                // Any keyword not in this list is passed to setLogicalDriveParms, so there is no
                // error here for an unknown keyword.
                retCode = setLogicalDriveParms(raidcmd, arrayParms);
            }
        }
        return retCode;
    }

    /**
     * Set the iqn
     */
    private int iqnSetting(RaidCmd raidcmd, String[] arrayParms) {
        int ret;
        if (arrayParms.length < 2) {
            ret = RaidToolLib.noRequiredParamter(raidcmd);
            return ret;
        }
        ret = nonInteractiveIqnSetting(raidcmd, arrayParms);
        return ret;
    }

    /**
     * Set the partition name
     *
     * @param raidcmd : RaidCmd
     * @param arrayParms : command details
     */
    private int setPartName(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int ldlvID = 0;
        int partIdx = 0;
        int ldlvidx = 0;//logical drive or volume index
        String partName = "";
        if (arrayParms.length < 4) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 5) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
        }
        //check to see if params correct
        if (!arrayParms[1].equalsIgnoreCase("ld") && !arrayParms[1].equalsIgnoreCase("logical-drive")
                && !arrayParms[1].equalsIgnoreCase("lv") && !arrayParms[1].equalsIgnoreCase("logical-volume")) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
        }
        try {
            ldlvidx = Integer.parseInt(arrayParms[2]);
        } catch (NumberFormatException e) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
        }
        //load ld and lv data for current controller
        try {
            device.initAllLogicalDrives();
            device.initAllLogicalVolumes();
        } catch (Exception ex) {
        }
        //get ld or lv objects for controller
        ArrayList lds = device.dataManager.getEIObjects(12);
        ArrayList lvs = device.dataManager.getEIObjects(13);
        if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
            // The index must be below the count of drives or volumes. The value is not checked for
            // negatives, so a negative index reaches ArrayList.get and throws out of this method.
            if (ldlvidx >= lds.size()) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ldlvidx + ""});
            }
            ldlvID = ((LogicalDrive) lds.get(ldlvidx)).getId();
        } else {
            if (ldlvidx >= lvs.size()) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ldlvidx + ""});
            }
            ldlvID = ((LogicalVolume) lvs.get(ldlvidx)).getId();
        }
        //get partition index
        try {
            partIdx = Integer.parseInt(arrayParms[3]);
            if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
                // The partition index must be below the selected object's partition count. For
                // example, with 3 partitions, indexes 0 to 2 are accepted.
                if (partIdx >= ((LogicalDrive) lds.get(ldlvidx)).getPartitionCount()) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{partIdx + ""});
                }
            } else {
                if (partIdx >= ((LogicalVolume) lvs.get(ldlvidx)).getPartitionCount()) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{partIdx + ""});
                }
            }
        } catch (NumberFormatException e) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
        }
        if (arrayParms.length == 5) {
            if (arrayParms[4].startsWith("name=")) {
                partName = arrayParms[4].substring(5);
                // One pair of matching outer quotes is stripped. For example, name="data" becomes
                // data, but a lone quote is kept.
                if ((partName.startsWith("\"") && partName.endsWith("\""))
                        || (partName.startsWith("'") && partName.endsWith("'"))) {
                    partName = partName.substring(1, partName.length() - 1);
                }
            } else {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
            }
        }
        //run set partition
        try {
            // Without a name= parameter, partName stays empty and an empty name is sent.
            device.setPartition(ldlvID, partIdx, partName);
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }
}
