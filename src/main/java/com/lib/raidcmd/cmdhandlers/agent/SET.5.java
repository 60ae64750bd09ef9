package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.PAGE62;
import jalterix.data.ValidValueList;
import jalterix.dataService.SAS;
import jalterix.message.SetPageData;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

/**
 * Command handler that builds one page 0x06/0x02 write from drive-side parameters given as
 * "name=value" arguments, starting at arrayParms[2].
 */
public class SET implements ICommand {
    StdOutput stdOP = null;

    /**
     * Returns 0 on success, 3 when no parameter follows the first two arguments, 5 for an invalid
     * value, 14 or a notSupportFW result when firmware lacks a feature, and 1 or 21 when the
     * device call fails.
     */
    private int setControllerDriveSideParameter(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        boolean failed = false, changeOptimize = false;
        int retCode = 0;
        int mask = 0;
        int value = 0;
        if (arrayParms.length < 3) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            retCode = 3;
            return retCode;
        }
        SetPageData pageData = new SetPageData();
        // The page starts empty so that only blocks added by this call are written.
        pageData.clearPageData();
        pageData.setPageNumber(0x06, 0x02);
        Channel dch;
        int i, j, k;
        int io = 0;
        int chType;
        boolean hasSATA = false;
        boolean hasScsi = false;
        boolean hasFibre = false;
        boolean hasSAS = false;

        Channel[] chs = device.getDriveChannel();
        for (i = 0; i < chs.length; i++) {
            dch = chs[i];
            // Only the low six bits select the channel type; the scan stops at the first SAS
            // channel, so flags for later channels are not set in that case.
            chType = dch.getChannelType() & 0x3f;
            if (chType == Channel.FIBER) {
                hasFibre = true;
                continue;
            } else if (chType == Channel.SCSI) {
                hasScsi = true;
                continue;
            } else if (chType == Channel.SATA) {
                hasSATA = true;
                continue;
            } else if (chType == Channel.SAS) {
                hasSAS = true;
                break;
            }
        }
        String param = null;
        int delay, tagCount;

        // Arguments are handled left to right, and any invalid one returns before anything is
        // written, so a bad last argument discards all the earlier ones.
        for (i = 2; i < arrayParms.length; i++) {
            param = null;
            if (arrayParms[i].startsWith("spin=")) {
                if (!device.isSupportMotorSpinup()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_motor_spin_up_not_support", null);
                }
                // Bits 0x01, 0x02, 0x04 and the SMART and autospare bits all share one block 0x01
                // written after the loop; mask marks which bits are being set and value holds
                // their new state.
                mask |= 0x01;
                param = arrayParms[i].substring(5);
                if (param.startsWith("enable")) {
                    value |= 0x01;
                } else if (param.startsWith("disable")) {
                    value |= 0x00;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("power=")) {
                mask |= 0x02;
                param = arrayParms[i].substring(6);
                if (param.startsWith("enable")) {
                    value |= 0x02;
                } else if (param.startsWith("disable")) {
                    value |= 0x00;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("smart=")) {
                if (!device.isSupportSMART()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_smart_not_support", null);
                }
                // The mask covers the SMART mode bits 0x30000 and the fail-drive bit 0x80000, so
                // any smart= setting clears the modes it does not select.
                mask |= 0xB0000;
                param = arrayParms[i].substring(6);
                if (param.startsWith("disable")) {
                    value |= 0x0000;
                } else if (param.startsWith("detect-only")) {
                    value |= 0x10000;
                } else if (param.startsWith("detect-perpetual-clone")) {
                    value |= 0x20000;
                } else if (param.startsWith("detect-clone-replace")) {
                    value |= 0x30000;
                } else if (param.startsWith("fail-drive") && device.isSupportSMARTSafeFail()) {
                    value |= 0x80000;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("autospare=")) {
                mask |= 0x40000;
                param = arrayParms[i].substring(10);
                if (param.startsWith("enable")) {
                    value |= 0x40000;
                } else if (param.startsWith("disable")) {
                    value |= 0x00;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("delay=")) {
                boolean supportDelay = device.support348FW | (device.isDrvChlSATA() & device.support347FW);
                if (!supportDelay) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_delay_not_support", null);
                }
                param = arrayParms[i].substring(6);
                delay = -1;
                try {
                    delay = Integer.parseInt(param);
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
                // The delay must be a multiple of 5 and is stored in 5-unit steps, e.g. delay=25
                // is written as 5; negative multiples of 5 pass this check.
                if (delay % 5 != 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{delay + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
                pageData.addDataBlock(0x2L, 0x0L, delay / 5);

            } else if (arrayParms[i].startsWith("tag=")) {
                // Set before the support check, but a failed check returns at once, so the flag
                // only matters if the tag is written.
                changeOptimize = true;
                if (!device.isSupportSMART()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_max_tag_count_not_support", null);
                }
                param = arrayParms[i].substring(4);
                tagCount = -1;
                boolean bIsFound = false;
                try {
                    tagCount = Integer.parseInt(param);
                    // Map tag counts 1, 2, 4 ... 128 to indexes 1 ... 8
                    for (j = 1, k = 1; k <= 128; k <<= 1, j++) {
                        if (tagCount == k) {
                            tagCount = j;
                            bIsFound = true;
                            break;
                        }
                    }
                    if (!bIsFound && (tagCount != 0)) {
                        stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        retCode = 5;
                        return retCode;
                    }

                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;

                }
                pageData.addDataBlock(0x3L, 0x0L, tagCount);
            } else if (arrayParms[i].startsWith("io=")) {
                changeOptimize = true;
                param = arrayParms[i].substring(3);
                io = -1;
                try {
                    // The value is scaled by 100 to match the device list, e.g. "0.5" becomes 50;
                    // a match is replaced by its 1-based index, and a value with no match stays
                    // scaled and is then rejected by the range check unless it is 0..10.
                    io = (int) (Float.parseFloat(param) * 100);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x04).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (io == v[j]) {
                            io = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    stdOP.setValues("", 1, 1, "command_set_fail_to_configure_info_of_disk_params", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 1;
                    return retCode;
                } catch (EIException ee) {
                    stdOP.setValues("", 1, 21, "", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 21;
                    return retCode;
                }
                // 0 is accepted as is; the device list lookup gives indexes 1..10.
                if (io >= 0 && io <= 10) {
                    pageData.addDataBlock(0x4L, 0x0L, io);
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("check=")) {
                // This setting is refused when support361FW is set.
                boolean support = !device.support361FW;
                if (!support) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_drive_check_period_not_support", null);
                }
                param = arrayParms[i].substring(6);

                int check = -1;
                try {
                    check = (int) (Float.parseFloat(param) * 100);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x05).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (check == v[j]) {
                            check = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    // On a device error the value keeps its scaled form and the loop goes on;
                    // failed makes the final report an error even if the write succeeds.
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                if (check >= 0 && check <= 6) {
                    pageData.addDataBlock(0x5L, 0x0L, check);
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("poll=")) {
                param = arrayParms[i].substring(5);
                boolean hasVal = false;

                int poll = -1;
                try {
                    ValidValueList v = device.getPageDataValueList(0x06, 0x02, 0x06);
                    // An empty value list on firmware with support347FW means polling cannot be
                    // set.
                    if ((raidcmd.m_device.support347FW) && (v.getNumberOfValue() == 0)) {
                        return RaidToolLib.notSupportFW(raidcmd, "command_set_safte_polling_period_not_support", null);
                    }

                    // Whole numbers go through Integer.valueOf, whose parse failure is also a
                    // NumberFormatException, so both forms reject bad input alike.
                    if (param.indexOf(".") == -1) {
                        poll = Integer.valueOf(param) * 100;
                    } else {
                        poll = (int) (Float.parseFloat(param) * 100);
                    }
                    // A poll of 0 skips the lookup and is written as 0; any other value must
                    // appear in the device list or the command fails.
                    if (poll != 0) {
                        int[] iv = device.getPageDataValueList(0x06, 0x02, 0x06).getValueList();
                        for (j = 0; j < iv.length; j++) {
                            if (poll == iv[j]) {
                                poll = j + 1;
                                hasVal = true;
                                break;
                            }
                        }
                        if (!hasVal) {
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                // Valid poll indexes are 0..11.
                if (poll >= 0 && poll <= 11) {
                    pageData.addDataBlock(0x6L, 0x0L, poll);
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("swap=")) {
                param = arrayParms[i].substring(5);

                int swap = -1;
                try {
                    swap = (int) (Float.parseFloat(param) * 100);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x07).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (swap == v[j]) {
                            swap = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                if (swap >= 0 && swap <= 5) {
                    pageData.addDataBlock(0x7L, 0x0L, swap);
                } else {
                    // Out-of-range swap values report with their own message key instead of the
                    // generic invalid-parameter key.
                    stdOP.setValues("", 1, 5, "command_swapped_check_period", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("autodown=")) {
                boolean support = device.isSupportDriveSpindown();
                changeOptimize = true;
                if (!support) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_drv_spindown_idle_delay_not_support", null);
                }

                try {
                    ValidValueList v1 = device.getPageDataValueList(0x06, 0x02, 0x08);
                    if (v1.getNumberOfValue() == 0) {
                        stdOP.setValues("", 1, 14, "command_set_drv_spindown_idle_delay_not_support", null, null, null);
                        raidcmd.println(stdOP.getOutput());
                        retCode = 14;
                        return retCode;
                    }
                } catch (Exception e) {
                }
                param = arrayParms[i].substring(9);
                int idle = -1;
                try {
                    // Spindown idle time is scaled by 4, not 100, e.g. "0.5" becomes 2 before the
                    // list lookup; only indexes 0..3 are accepted.
                    idle = (int) (Float.parseFloat(param) * 4);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x08).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (idle == v[j]) {
                            idle = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                if (idle < 0 || idle > 3) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
                pageData.addDataBlock(0x08L, 0x0L, idle);
            } else if (arrayParms[i].startsWith("cache=")) {
                changeOptimize = true;

                // This check uses hasSATA from the channel scan, while delay= uses isDrvChlSATA().
                boolean support = (device.support348FW | (hasSATA & device.support347FW));
                if (!support) {
                    stdOP.setValues("", 1, 14, "command_set_drv_cache_delay_write_not_support", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 14;
                    return retCode;
                }
                mask |= 0x04;
                param = arrayParms[i].substring(6);
                // The cache bit is inverted: enable leaves bit 0x04 clear and disable sets it.
                if (param.startsWith("enable")) {
                    value |= 0x00;
                } else if (param.startsWith("disable")) {
                    value |= 0x04;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("life=")) {
                if (!device.isSupportSSDLifeRemainingNotification()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_ssd_remaining_life_not_support", null);
                }
                param = arrayParms[i].substring(5);
                boolean hasVal = false;

                int life = -1;
                int weeks = -1;
                // Try to parse out life value in week.
                try {
                    weeks = Integer.parseInt(param);
                } catch (Exception e) { }
                if (weeks > 1) {
                    weeks = weeks / 4;
                    pageData.addDataBlock(0x09L, 0x0L, weeks);
                }
                // Error exception if param can not mapping.
                else {
                    try {
                        life = (int) (Float.parseFloat(param) * 100);
                        // A life of 0 is written as 0 without a lookup; any other value must match
                        // the device list.
                        if (life != 0) {
                            int[] v = device.getPageDataValueList(0x06, 0x02, 0x09).getValueList();
                            for (j = 0; j < v.length; j++) {
                                if (life == v[j]) {
                                    life = j + 1;
                                    hasVal = true;
                                    break;
                                }
                            }
                            if (!hasVal) {
                                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
                    } catch (AgentException ee) {
                        failed = true;
                        retCode = 1;
                    } catch (EIException ee) {
                        failed = true;
                        retCode = 21;
                    }
                    if (life >= 0 && life <= 10) {
                        pageData.addDataBlock(0x9L, 0x0L, life);
                    } else {
                        stdOP.setValues("", 1, 5, "command_swapped_check_period", new String[]{param + ""}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        retCode = 5;
                        return retCode;
                    }
                }
            } else {
                stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                retCode = 5;
                return retCode;
            }
        }
        // Block 0x01 is added only when at least one flag argument was given, so flags left out
        // keep their device setting.
        if (mask > 0) {
            pageData.addDataBlock(0x01L, mask, value);
        }


        try {
            // With no blocks to write, success is reported without a device call.
            if (pageData.getDataBlock().length > 0) {
                device.setPageData(pageData);
                // Tag, io, autodown and cache changes only take effect after a controller reset,
                // so a notice is printed instead of the plain result.
                if (changeOptimize) {
                    stdOP.setValues("", 1, 0, "command_downlaod_take_effect_after_reset", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                }
            } else {
                stdOP.setValues("", 1, 0, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
            }
        } catch (EIException eiEx) {
            failed = true;
            retCode = 21;
        } catch (AgentException agEx) {
            failed = true;
            retCode = 1;
        }
        // failed may come from a lookup inside the loop as well as from the write, so the page may
        // have been written even when an error is reported.
        if (failed) {
            stdOP.setValues("", 1, 1, "command_set_fail_to_configure_info_of_disk_params", null, null, null);
            raidcmd.println(stdOP.getOutput());
        } else {
            if (!changeOptimize) {
                stdOP.setValues("", 1, 0, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
            }
            // The cached page 62 is refreshed only in init CLI mode; refresh errors are ignored
            // because the write has already finished.
            if (raidcmd.getCLIMode().isInit()) {
                PAGE62 page62 = device.getPage62();
                try {
                    page62.refreshData();
                } catch (AgentException ex) {
                } catch (EIException ex) {
                }
            }
        }
        return retCode;
    }

}
