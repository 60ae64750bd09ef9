package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.jobs.params.SystemSettingParam;
import jalterix.jobs.threads.SystemSettingJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;

public class SET implements ICommand {
    
    /*
     * Parses the controller redundancy options from the command arguments,
     * checks device support for each option, and applies the resulting
     * settings through a system setting job.
     */
    private int setControllerRedundancy(RaidCmd raidcmd, String[] arrayParms) {
        boolean status = false;
        Device device = raidcmd.m_device;
        // Fewer than 3 arguments means no option was given. More than 8 is rejected, and the first
        // extra argument is reported.
        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 8) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[8] + ""});
        }
        int  cache_write_back = -1;
        int  ctlr_assign = -1;
        int  ld_assign  = -1;
        int  adaptive = -1;
        int  remote_redundant = -1;
        int  ctlr_reduction = -1;
        boolean  support_3itemCache = false;
        if (RaidToolLib.isCustomizedActive(device, "support_3itemsCacheSyncOnWrite")) {
            support_3itemCache = true;
        }
        else {
            support_3itemCache = false;
        }
        String  curFW = device.getFWVersion();
        boolean supportRedundantWrtPolicy = true;
        // GS devices always allow the cache write policy. Other devices need firmware support for
        // it at their current version.
        if (!device.isGS()) {
            supportRedundantWrtPolicy =device.isFwSupport("CacheSyn_Write_Policy", curFW);
        }
        boolean  supportAdaptivePolicy = RaidToolLib.isCustomizedActive(device, "Adaptive_Write_Policy");
        boolean  support_Ctlr_Assign = device.getPage52().getModeConfigurable(256);
        boolean  support_LD_Assign = device.getPage52().getModeConfigurable(512);;
        boolean  supportRemoteRedundantSetting = false;
        // reduction is only offered while every non-SES drive is absent
        boolean  allDriveAbsent = true;
        // The disk list is copied into a new list before it is scanned. With no disks at all,
        // allDriveAbsent stays true.
        ArrayList<Disk> disks = new ArrayList<>(device.dataManager.getEIObjects(11));
        for (int i = 0; i < disks.size(); i++) {
            if (!disks.get(i).isSESDevice() && !disks.get(i).getDriveStatusKeyString().equals("DriveStatus_absent")) {
                allDriveAbsent = false;
            }
        }
        boolean  support_CtlrReduction = false;
        // Reduction is offered only on the controller in slot 0, with redundancy enabled, the
        // redundant status reading "Scanning", and no non-SES drive present.
        if (device.isRedundantEnabled() && device.getControllerSlot() == 0
                && device.getRedundantStatusString().equals("Scanning") && allDriveAbsent) {
            support_CtlrReduction = true;
        }
        else {
            support_CtlrReduction = false;
        }
        // Options start at index 2. Each one is checked for support before its value is parsed, so
        // an unsupported option fails even when its value is valid. The first bad argument returns
        // at once and nothing is applied. A repeated option keeps its last value.
        for (int i = 2; i < arrayParms.length; i++) {
            String  subParms = null;
            if (arrayParms[i].startsWith("remote=")) {
//                if no support remote redundant setting
                if (!supportRemoteRedundantSetting) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("remote=".length());
                if (subParms.equalsIgnoreCase("enable")) {
                    remote_redundant = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    remote_redundant = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("cache=")) {
                if (supportRedundantWrtPolicy == false) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("cache=".length());
                // Without 3-item cache sync, "write-back" is refused before the value is parsed.
                // With it, "enable" and "write-back" give different codes.
                if (!support_3itemCache && subParms.equalsIgnoreCase("write-back")) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                if (subParms.equalsIgnoreCase("enable")) {
                    if (support_3itemCache) {
                        // Example: cache=enable gives 2 when 3-item sync is active and 1
                        // otherwise. cache=write-back always gives 1, and cache=disable gives 0.
                        cache_write_back = 2;
                    }
                    else {
                        cache_write_back = 1;
                    }
                } else if (subParms.equalsIgnoreCase("write-back")) {
                    cache_write_back = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    cache_write_back = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("adaptive=")) {
                if (!supportAdaptivePolicy) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("adaptive=".length());
                if (subParms.equalsIgnoreCase("enable")) {
                    adaptive = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    adaptive = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("reduction=")) {
                if (!support_CtlrReduction) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("reduction=".length());
                if (subParms.equalsIgnoreCase("enable")) {
                    ctlr_reduction = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    ctlr_reduction = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("ctlr-assign=")) {
                if (!support_Ctlr_Assign) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("ctlr-assign=".length());
                // "location" maps to 1 and "role" maps to 0.
                if (subParms.equalsIgnoreCase("location")) {
                    ctlr_assign = 0x01;
                } else if (subParms.equalsIgnoreCase("role")) {
                    ctlr_assign = 0x00;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("ld-assign=")) {
                if (!support_LD_Assign) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("ld-assign=".length());
                // "auto" maps to 1 and "user" maps to 0.
                if (subParms.equalsIgnoreCase("auto")) {
                    ld_assign = 0x01;
                } else if (subParms.equalsIgnoreCase("user")) {
                    ld_assign = 0x00;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            } else {
                return RaidToolLib.noRequiredParamter(raidcmd);
            }
        }
        boolean  need_reset = false;
        SystemSettingJobs systemSettingJobs = new SystemSettingJobs(new SystemSettingParam(SystemSettingJobs.Keys.SYS_REDUNDANT.code()));
        try {
            // Every option left at -1 was not named on the command line. The 3-item cache flag is
            // passed as 1 or 0 as well, so the job knows how to read cache_write_back. need_reset
            // is always false here.
            status = systemSettingJobs.setRedundant(device, cache_write_back, ctlr_assign, ld_assign, adaptive, remote_redundant, support_3itemCache ? 1 : 0, ctlr_reduction, need_reset);
            // Peripheral status is refreshed only after a successful job, so the cached view
            // matches the new settings.
            if (status) {
                device.getPeripheralDeviceStatus().refreshData();
            }
        } catch (AgentException re) {
            return RaidToolLib.Fail(raidcmd);
        } catch (EIException ee) {
            return RaidToolLib.EIException(raidcmd);
        }
        if (status) {
            // The new settings take effect only after a reset, and the success message says so.
            return RaidToolLib.Successful(raidcmd, "command_downlaod_take_effect_after_reset", new String[]{""});
        }
        else {
            return RaidToolLib.Fail(raidcmd);
        }
    }
}
