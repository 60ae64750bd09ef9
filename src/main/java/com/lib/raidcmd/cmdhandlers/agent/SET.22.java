package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LunPackage;
import jalterix.data.wwnObject;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class SET implements ICommand {

    StdOutput stdOP;
    // Non-Interactively Setting for CHAP
    private int nonInteractiveIqnSetting(RaidCmd raidcmd, String[] arrayParms) {
        if (raidcmd.m_device.isISCSI() == false) {
            return RaidToolLib.InvalidTarget(raidcmd, "command_show_iqn_not_support", null);
        }
        if (raidcmd.m_device.supportIscsiIQN() == false) {
            return RaidToolLib.notSupportFW(raidcmd, "command_set_chap_not_support", null);
        }

        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        if (arrayParms.length > 9) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {
                    arrayParms[9] + ""
            });
        }

        String hostIQN = "";
        String aliasName = "";
        String userName = "";
        String userPwd = "";
        String targetName = "";
        String targetPwd = "";
        String ip = "";
        String mask = "";

        String identifier = "";
        identifier = arrayParms[1];
        // Strips one pair of matching outer quotes, so "'iqn1'" becomes iqn1. Mixed quotes such as
        // "'iqn1\"" are left as typed.
        if ((identifier.startsWith("\"") && identifier.endsWith("\"")) || (identifier.startsWith("'") && identifier.endsWith("'"))) {
            identifier = identifier.substring(1, identifier.length() - 1);
        }

        boolean isUserChanged = false;
        boolean isUserpwdChanged = false;
        boolean isTargetChanged = false;
        boolean isTargetpwdChanged = false;
        boolean isNeedtoUpdateGroupSet = false;
        // Options are read from index 2 on, after the identifier in arrayParms[1]. Each option is
        // matched by its prefix, and any other token aborts the whole command.
        for (int i = 2; i < arrayParms.length; i++) {
            if (arrayParms[i].startsWith("name=")) {
                aliasName = arrayParms[i].substring(5);
                if ((aliasName.startsWith("\"") && aliasName.endsWith("\"")) || (aliasName.startsWith("'") && aliasName.endsWith("'"))) {
                    aliasName = aliasName.substring(1, aliasName.length() - 1);
                }

                if (aliasName.length() == 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("user=")) {
                userName = arrayParms[i].substring(5);
                if ((userName.startsWith("\"") && userName.endsWith("\"")) || (userName.startsWith("'") && userName.endsWith("'"))) {
                    // Only a quoted value sets isUserChanged. That lets user="" clear the name,
                    // while an unquoted empty value is rejected below. Without the flag, line 291
                    // later replaces userName with the stored one.
                    userName = userName.substring(1, userName.length() - 1);
                    isUserChanged = true;
                }

                if ((!isUserChanged) && (userName.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("password=")) {
                userPwd = arrayParms[i].substring(9);
                if ((userPwd.startsWith("\"") && userPwd.endsWith("\"")) || (userPwd.startsWith("'") && userPwd.endsWith("'"))) {
                    // Same rule as the user name: a quoted value sets the flag, so an empty quoted
                    // password is accepted as a deliberate clear.
                    userPwd = userPwd.substring(1, userPwd.length() - 1);
                    isUserpwdChanged = true;
                }

                if ((!isUserpwdChanged) && (userPwd.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("target=")) {
                targetName = arrayParms[i].substring(7);
                if ((targetName.startsWith("\"") && targetName.endsWith("\"")) || (targetName.startsWith("'") && targetName.endsWith("'"))) {
                    // Same quoted-value rule as user and password. It marks the target name as
                    // supplied, including an empty one.
                    targetName = targetName.substring(1, targetName.length() - 1);
                    isTargetChanged = true;
                }

                if ((!isTargetChanged) && (targetName.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }

            } else if (arrayParms[i].startsWith("target-password=")) {
                targetPwd = arrayParms[i].substring(16);
                if ((targetPwd.startsWith("\"") && targetPwd.endsWith("\"")) || (targetPwd.startsWith("'") && targetPwd.endsWith("'"))) {
                    // Same quoted-value rule for the target password. An unquoted empty value
                    // falls through to the rejection below.
                    targetPwd = targetPwd.substring(1, targetPwd.length() - 1);
                    isTargetpwdChanged = true;
                }

                if ((!isTargetpwdChanged) && (targetPwd.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("ip=")) {
                ip = arrayParms[i].substring(3);
                if (ip.length() == 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("mask=")) {
                mask = arrayParms[i].substring(5);
                if (mask.length() == 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else {
                return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] {
                        arrayParms[i] + ""
                });
            }
        }

        String retString = "";
        String AppendParm = "";
        // Length and format checks run in a fixed order and each overwrites retString. If several
        // fail, only the last one is reported: a bad mask hides a too-long alias.
        if ((!aliasName.equals("")) && (aliasName.length() != 0)) {
            if (aliasName.length() > 16) {
                retString = "command_set_iqn_alias_name_too_long"; // aliasName > 16
            }
        }

        if ((!hostIQN.equals("")) && (hostIQN.length() != 0)) {
            if (hostIQN.length() > 148) {
                retString = "command_set_iqn_host_iqn_too_long"; // host_iqn > 148
            }
        }

        if ((userName.length() != 0) && (!userName.equals(""))) {
            if (userName.length() > 32) {
                retString = "command_set_iqn_user_name_too_long"; //user.length > 32
            }
        }

        if ((userPwd.length() != 0) && (!userPwd.equals(""))) {
            if (userPwd.length() > 16) {
                retString = "command_set_iqn_user_pwd_too_long"; //userpwd.length > 16
                // The offending value is passed as the message argument only for the user password
                // and the IP. The other checks report with an empty argument.
                AppendParm = userPwd;
            }
        }

        if ((targetName.length() != 0) && (!targetName.equals(""))) {
            if (targetName.length() > 32) {
                retString = "command_set_iqn_target_name_too_long";; // target. length > 32
            }
        }

        if ((targetPwd.length() != 0) && (!targetPwd.equals(""))) {
            if (targetPwd.length() > 16) {
                retString = "command_set_iqn_target_pwd_too_long"; //  targetpwd.length  > 16
            }
        }

        if ((!ip.equals("")) && (ip.length() != 0)) {
            if (!RaidCmd.isValidIp(ip)) {
                retString = "command_set_iqn_ip_addr_invalid";
                AppendParm = ip;
            }
        }

        if ((!mask.equals("")) && (mask.length() != 0)) {
            if (!RaidCmd.isValidIp(mask)) {
                retString = "command_set_iqn_mask_invalid";
            }
        }

        // Any validation failure exits with code 5 before the device is touched.
        if ((!retString.equals("")) && ((retString != null))) {
            stdOP.setValues("", 1, 5, retString, new String[] {
                    AppendParm + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        Device device = raidcmd.m_device;

        try {
            // Refreshes the host attributes before reading the cached IQN list. A failure is
            // ignored, and the lookup then runs on whatever list is already cached.
            device.getAllISCSIHostAttribute();
        } catch (Exception ee) {
            //not error
        }
        ArrayList aIQNs = device.dataManager.getEIObjects(30);

        boolean found = false;
        IscsiIQN iqn = null;

        for (int i = 0; i < aIQNs.size(); i++) {
            iqn = (IscsiIQN) aIQNs.get(i);
            // The target entry is matched on its alias name, exactly and case-sensitively, after
            // outer quotes were stripped from the identifier.
            if (iqn.getAliasName().equals(identifier)) {
                found = true;
                break;
            }
        }

        if (!found) {
            stdOP.setValues("", 1, 11, "command_remove_iscsi_no_such_iqn", new String[] {
                    identifier + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        //check alias duplicate
        if (device.isAliasNameDuplicate(aliasName, hostIQN, false)) {
            stdOP.setValues("", 1, 20, "Channel_SetAliasNameduplicated", new String[] {
                    aliasName + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 20;
        }

        // check duplicated iqn and alias.

        IscsiIQN tmpiqn;
        // Rejects an alias already used by any entry, including the one being edited. Renaming an
        // entry to its own current alias therefore fails with code 20.
        for (int i = 0; i < aIQNs.size(); i++) {
            tmpiqn = (IscsiIQN) aIQNs.get(i);
            if ((hostIQN.length() != 0) && (tmpiqn.getHostIQN().equals(hostIQN))) {
                stdOP.setValues("", 1, 20, "command_create_iqn_exist", new String[] {
                        hostIQN + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
            if ((aliasName.length() != 0) && (tmpiqn.getAliasName().equals(aliasName))) {
                stdOP.setValues("", 1, 20, "command_create_iqn_alias_name_exist", new String[] {
                        aliasName + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
        }

        // Only a new, non-empty alias requires the group to be detached and re-attached in setIQN.
        // Otherwise the stored alias is kept.
        if ((!aliasName.equals("")) && (aliasName.length() != 0)) {
            isNeedtoUpdateGroupSet = true;
        } else {
            aliasName = iqn.getAliasName();
        }

        if (hostIQN.equals("") || (hostIQN.length() == 0)) {
            hostIQN = iqn.getHostIQN();
        }

        // Fields not supplied are filled from the stored entry, so setIQN always sends a complete
        // record. For example, changing only ip keeps the alias, names, passwords and mask.
        if (!isUserChanged) {
            userName = iqn.getUserName();
        }

        if (!isUserpwdChanged) {
            userPwd = iqn.getUserPassword();
        }

        if (!isTargetChanged) {
            targetName = iqn.getTargetName();
        }

        if (!isTargetpwdChanged) {
            targetPwd = iqn.getTargetPassword();
        }

        if (ip.equals("") || (ip.length() == 0)) {
            ip = iqn.getIp();
        }

        if (mask.equals("") || (mask.length() == 0)) {
            mask = iqn.getNetMask();
        }

        // iqn is the entry found by the alias loop above. It is non-null here because the
        // not-found case has already returned.
        return setIQN(raidcmd, iqn, iqn.getId(), aliasName, hostIQN, userName, userPwd, targetName, targetPwd, ip, mask,
                isNeedtoUpdateGroupSet);
    }

    private int setIQN(RaidCmd raidcmd, IscsiIQN selIQN, int Id, String aliasName, String hostIQN, String userName,
            String userPassword, String targetName, String targetPassword, String ip, String mask, boolean isNeedtoUpdateGroupSet) {
        // LinkedHashMap keeps the attribute keys in insertion order, so they are passed to
        // setAttriData in the order listed. Id is sent as its decimal string.
        LinkedHashMap attriData = new LinkedHashMap();
        attriData.put(new Integer(1), new String(String.valueOf(Id)));
        attriData.put(new Integer(2), new String(hostIQN));
        attriData.put(new Integer(3), ip);
        attriData.put(new Integer(4), mask);
        attriData.put(new Integer(5), aliasName);
        attriData.put(new Integer(17), targetName);
        attriData.put(new Integer(18), targetPassword);
        attriData.put(new Integer(19), userName);
        attriData.put(new Integer(20), userPassword);

        try {
            if (isNeedtoUpdateGroupSet) {
                // The group name is read before it is cleared so that it can be restored after the
                // rename. Saving the empty group first detaches the entry while its alias changes.
                String iqngroup = selIQN.getGroup();
                selIQN.setAndSaveGroupSet("");
                selIQN.setAttriData(attriData, raidcmd.m_device);
                // The entry is re-attached only if it had a group. An entry without a group stays
                // ungrouped.
                if (!iqngroup.equals("")) {
                    selIQN.setAndSaveGroupSet(iqngroup);
                }
            } else {
                selIQN.setAttriData(attriData, raidcmd.m_device);
            }
            // get config in the cli(non-interactive) mode.
            if (raidcmd.getCLIMode().isInit()) {
                try {
                    /* Get the host iqn and alias name */
                    raidcmd.m_device.getAllISCSIHostAttribute();
                } catch (Exception be) {
                    //not need
                }
            }
            stdOP.setValues("", 1, 0, "", null, null, null);
            raidcmd.println(stdOP.getOutput());

            return 0;
        } catch (Exception ex) {
            stdOP.setValues("", 1, 1, "command_set_host_iqn_failed", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }

    }

    // set wwn ALIAS NAME
    private int setWWN(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int retCode = 0;
        // Both a host id and an alias are required, so at least three tokens are needed.
        if (arrayParms.length <= 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        // Works on a copy of the WWN list, so the device's later refreshes do not change the list
        // being searched.
        ArrayList wwns = new ArrayList(device.dataManager.getEIObjects(DataManager.WWN));

        String groupOld = "";
        wwnObject wwn = null;
        String host_id = arrayParms[1];
        String alias_name = arrayParms[2];

        if ((alias_name.startsWith("\"") && alias_name.endsWith("\"")) || (alias_name.startsWith("'") && alias_name.endsWith("'"))) {
            alias_name = alias_name.substring(1, alias_name.length() - 1);
        }

        // Group data is refreshed before the lookup so that groupOld reflects the current
        // grouping.
        device.updateAliasGroupSet();
        for (wwnObject tmpWwn : (ArrayList<wwnObject>) wwns) {
            // The host id is matched ignoring case and surrounding spaces. The first match wins.
            if (tmpWwn.getHostId().trim().equalsIgnoreCase(host_id.trim())) {
                wwn = tmpWwn;
                // The old group is captured now because the steps below re-create the WWN entries
                // and clear the group.
                groupOld = tmpWwn.getGroup();
                break;
            }

        }

        if (wwn == null) {
            return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[] {
                    host_id + ""
            });
        }

        try {
            //1 Check HBA WWN alias.
            checkHbaWWnAlias(device, host_id, alias_name);

            //2 Delete WWN lun mapping Entry.
            Vector<LunPackage> WWNS = null;
            WWNS = device.getHostLun(255, 255, 255);
            if (WWNS != null && WWNS.size() > 0) {
                for (Iterator iter = WWNS.iterator(); iter.hasNext();) {
                    LunPackage lun = (LunPackage) iter.next();
                    if (lun.getPackageType() == 1) { // LUN : ENTRY_TYPE_WWN
                        // The mapping entry is found by the alias still held in the old wwn
                        // object, so this must run before the new alias is added. Only the first
                        // matching WWN entry is deleted.
                        if (lun.getAliasName().equalsIgnoreCase(wwn.getAliasName())) {
                            device.deleteWwn(lun.getEntryIndex());
                            break;
                        }
                    }
                }
            }

            //3.1 Refresh WWNs
            device.initWWNs(); // update wwn

            //3.2 Add WWN New Alias.
            device.addWwn(host_id, alias_name);
            // Refreshes again so that the new alias appears before the groups are rebuilt.
            device.initWWNs(); // update wwn set

            //4. Reset Wwn group
            device.initAllChannels();
            device.updateAliasGroupSet();

            // wwn is the object found before the refresh. Its group is checked after
            // updateAliasGroupSet, and group restoration only happens if a group is still present.
            if (!(wwn.getGroup()).equals("")) {
                wwn.setAndSaveGroupSet(""); // remove group
                // update ALL
                wwns = new ArrayList(device.dataManager.getEIObjects(DataManager.WWN));
                // Reassigns the old group only if the host id is still present in the refreshed
                // list.
                for (Iterator iter = wwns.iterator(); iter.hasNext();) {
                    wwnObject tmpWwn = (wwnObject) iter.next();
                    if (tmpWwn.getHostId().trim().equalsIgnoreCase(host_id.trim())) {
                        assignWwnGroup(raidcmd, wwn.getHostId(), groupOld, false);
                        break;
                    }
                }
            }

        } catch (JobException jobEx) {
            // Job errors keep their own failure report. Every other exception is reported as a WWN
            // edit failure.
            return RaidToolLib.Fail(raidcmd, jobEx);
        } catch (Exception ex) {
            return RaidToolLib.invalidConfig(raidcmd, "command_edit_wwn_failed", null);
        }
        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Set SAS expand
     */
    private int setSASExpand(RaidCmd raidcmd, String[] arrayParms) {
        RaidToolLib.initSnapshotValues(raidcmd.m_device);

        /* check snapshot license */
        if (RaidToolLib.getSnapshotProductLevel() != 0x2) {
            stdOP.setValues("", 1, 32, "command_create_snapshot_no_valid_license", null, null,
                    null);
            raidcmd.println(stdOP.getOutput());

            return 32;
        }

        boolean bIsLD = false;
        int partIdx = 0;
        int idx = 0;
        int ldlvId = 0;
        long SASUid = 0;
        // Expansion always starts at offset 0. Only the size varies.
        int MEOffset = 0; // SC expand need not this. always 0
        long MESize = 0;

        /* check for params */
        boolean NoRequireParm = false;

        // At least four tokens are needed: the type at index 2 and the index at index 3, with
        // part= and scid= optional. Seven or more tokens are rejected, naming the seventh.
        if (arrayParms.length < 4) { // SCid is not necessary
            NoRequireParm = true;
        }
        else if (arrayParms.length >= 7) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                    arrayParms[6] + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        if (!NoRequireParm) {
            if (arrayParms[2].equalsIgnoreCase("ld") || arrayParms[2].equalsIgnoreCase("logical-drive")) {
                bIsLD = true;
            } else { // LV not support
                NoRequireParm = true;
            }
        }

        if (!NoRequireParm) {
            try {
                idx = Integer.parseInt(arrayParms[3]);
            }
            catch (NumberFormatException e) {
                NoRequireParm = true;
            }
        }

        if (!NoRequireParm) {
            for (int i = 4; i < arrayParms.length; i++) {
                if (arrayParms[i].startsWith("part=")) {
                    try {
                        partIdx = Integer.parseInt(arrayParms[i].substring(5));
                    }
                    catch (NumberFormatException e) {
                        NoRequireParm = true;
                        break;
                    }
                }
                else if (arrayParms[i].startsWith("scid=")) {
                    try {
                        // The scid value is parsed as hexadecimal, so scid=1A2B gives 6699. A
                        // value of 0 is treated the same as an omitted scid.
                        SASUid = Long.valueOf(arrayParms[i].substring(5), 16).longValue();
                    }
                    catch (NumberFormatException e) {
                        NoRequireParm = true;
                        break;
                    }
                }
                else {
                    NoRequireParm = true;
                    break;
                }
            }
        }

        /* check Snapshot controller */
        try {
            raidcmd.m_device.initAllSASAndBASAndBAT();
        }
        catch (Exception e) {
        }

        ArrayList<SAS> SASs = raidcmd.m_device.dataManager.getEIObjects(20);
        if (SASUid == 0) { // Setting scid=xxx is not necessary.
            // Without scid, exactly one controller must exist. Zero controllers or several
            // controllers both fail with code 20.
            if (SASs.size() != 1) {
                stdOP.setValues("", 1, 20, "command_set_snapshot_sc_fail_nosc", null,
                        null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
            else {
                SASUid = SASs.get(0).getSASUid();
            }
        }

        boolean NotFound = true;
        for (int i = 0; i < SASs.size(); i++) {
            if (SASs.get(i).getSASUid() == SASUid) {
                NotFound = false;
                break;
            }
        }

        if (NotFound == true) {
            stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[] {
                    Long.toHexString(SASUid).toUpperCase() + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            // Returns the code just set on stdOP, which is 11.
            return stdOP.getRetCode();
        }

        if (NoRequireParm) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,
                    null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        ArrayList aPs;
        Vector pVec;
        LogicalDrive ld;
        LogicalVolume lv;

        Device device = raidcmd.m_device;

        if (bIsLD) {
            ArrayList aLDs = device.dataManager.getEIObjects(12);

            // The index is checked only against the upper bound of the list.
            if (idx >= aLDs.size()) {
                stdOP.setValues("", 1, 11, "command_create_ld_not_found", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            ld = (LogicalDrive) aLDs.get(idx);

            // partIdx is zero-based, so part=2 needs at least three partitions.
            if (ld.getPartitionCount() < partIdx + 1) {
                stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[] {
                        partIdx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            if (ld.isShutdown()) {
                stdOP.setValues("", 1, 15, "command_cannot_create_with_ld", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }

            ldlvId = ld.getLogicalDriveID();

        } // end bIsLD
        else {
            ArrayList aLVs = device.dataManager.getEIObjects(13);

            if (idx >= aLVs.size()) {
                stdOP.setValues("", 1, 11, "command_create_lv_not_found", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            lv = (LogicalVolume) aLVs.get(idx);

            if (lv.getPartitionCount() < partIdx + 1) {
                stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[] {
                        partIdx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            if (lv.isShutdown()) {
                stdOP.setValues("", 1, 15, "command_cannot_create_with_lv", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }

            ldlvId = lv.getId();

        } // end bIs LV

        /* Partition can not be mapped when it is Snapshot Control Resource. */

        if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldlvId, partIdx)) {
            stdOP.setValues("", 1, 15, "command_create_snapshot_set_fail_partitionMapped", null,
                    null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }

        if (RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvId, partIdx)) {
            stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySS", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 19;
        }

        if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvId, partIdx)) {
            stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySC", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 19;
        }

        /* Get free Space*/

        try {
            aPs = device.getPartitionAllList(ldlvId);
            pVec = (Vector) aPs.get(partIdx);
            // The expansion size is element 1 of the chosen partition's entry, read as a decimal
            // long.
            MESize = Long.parseLong(pVec.elementAt(1).toString());
        }
        catch (AgentException ae) {
            stdOP.setValues("", 1, 1, "command_expand_pool_failed", null, null, null);
            raidcmd.println(stdOP.getOutput());

            return 1;
        }
        catch (EIException ee) {
            // An EIException is reported with code 21 and an empty message key.
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }

        return expandSAS(raidcmd, SASUid, ldlvId, partIdx, MEOffset, MESize);
    }
}
