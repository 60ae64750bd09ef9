package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LunPackage;
import jalterix.data.filterObject;
import jalterix.data.wwnObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import org.json.JSONObject;

public class DELETE implements ICommand {

    StdOutput stdOP;


    private int deleteWWN(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 2) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]});
        }
        // One pair of matching surrounding quotes, double or single, is stripped so that quoted
        // aliases match.
        if ((arrayParms[1].startsWith("\"") && arrayParms[1].endsWith("\"")) ||
                (arrayParms[1].startsWith("'") && arrayParms[1].endsWith("'")))
            arrayParms[1] = arrayParms[1].substring(1, arrayParms[1].length() - 1);

        try {
            Device device = raidcmd.m_device;
            ArrayList<wwnObject> awwns = device.dataManager.getEIObjects(DataManager.WWN);
            boolean isFound = false;
            // An empty alias, including one left after stripping "", is reported as not existing.
            if ("".equals(arrayParms[1])) {
                return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{arrayParms[1]});
            }

            for (wwnObject tmpwwn : awwns) {
                if (tmpwwn.getAliasName().equalsIgnoreCase(arrayParms[1])) {
                    isFound = true;

                    boolean lunMapFound = false;
                    // Host ids are compared as hex numbers, not as strings, so "00ff" and "FF"
                    // match. A non-hex id throws and is reported as a generic failure.
                    long wwnHostIDNum = Long.parseLong(tmpwwn.getHostId(), 16);
                    ArrayList<filterObject> aMaps = device.dataManager.getEIObjects(DataManager.LUN_FILTER);

                    for (filterObject lunmapObj : aMaps) {
                        long lunmapObjIDNum = Long.parseLong(lunmapObj.getHostId(), 16);
                        if (lunmapObjIDNum == wwnHostIDNum) {
                            lunMapFound = true;
                            break;
                        }
                    }

                    // A WWN that is still referenced by a LUN filter, meaning it is still mapped,
                    // cannot be deleted. The command returns code 20.
                    if (lunMapFound) {
                        stdOP.setValues("", 1, 20, "command_remove_fibre_cannot_deleted_map", null, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 20;
                    }

                    // 0xFF for channel, id and LUN is passed to request the full host-LUN list.
                    // Only packages of type 1 whose alias matches are deleted.
                    Vector<LunPackage> wwns = device.getHostLun(0xFF, 0xFF, 0xFF);
                    boolean found = false;
                    if (wwns != null && wwns.size() > 0) {
                        for (LunPackage lun : wwns) {
                            if (lun.getPackageType() == 1) {
                                if (lun.getAliasName().equalsIgnoreCase(arrayParms[1])) {
                                    tmpwwn.delMe();
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!found)
                        return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{"WWN"});
                    break;
                }
            }
            if (!isFound)
                return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{"WWN"});

        } catch (EIException e) {
            return RaidToolLib.EIException(raidcmd);
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }
        // In init mode the cached WWN list is reloaded. Reload failures are ignored.
        if (raidcmd.getCLIMode().isInit()) {
            try {
                raidcmd.m_device.initWWNs();
            } catch (Exception e) {
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }


    private int DeleteBASObject(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return (3);
        }
        // "policy" as the first argument selects schedule deletion. Any other value is treated as
        // a block association set.
        if (arrayParms[1].equalsIgnoreCase("policy")) {
            return this.DeleteBASSchedule(raidcmd, arrayParms);
        } else {
            return this.DeleteBlockAssocSet(raidcmd, arrayParms);
        }
    }

    /**
     * Searches every host channel's primary and secondary ids across all current LUNs for a
     * mapping to the given LD/LV id. Any exception, including no channel matching index i, returns
     * true, so the volume is reported as mapped when the check cannot finish.
     */
    public boolean checkLdLvMapped(Device device, int LdLvId) {
        try {
            int chCnt = device.getPage00().getHostChannelCount();
            for (int i = 0; i < chCnt; i++) {
                Channel ch = null;
                DataManager dataManager = device.dataManager;
                DataManager dataManager1 = device.dataManager;
                ArrayList chls = dataManager.getEIObjects(10);
                Iterator k = chls.iterator();
                while (k.hasNext()) {
                    Channel tt = (Channel) k.next();
                    // Bit 0 of the channel mode is taken as the host-channel flag.
                    if ((tt.getLogicalChannelNumber() == i) && ((tt.getChannelMode() & 1) == 1)) {
                        ch = tt;
                        break;
                    }
                }
                int lunCnt = device.getPage61().getCurrentLuns();
                int[] pids = ch.getHostIdList(true);
                int[] sids = ch.getHostIdList(false);
                for (int j = 0; j < pids.length; j++)
                    for (int k1 = 0; k1 < lunCnt; k1++) {
                        Vector v = device.getHostLun(i, pids[j], k1);
                        for (int s = 0; s < v.size(); s++) {
                            LunPackage lun = (LunPackage) v.elementAt(s);
                            if (lun.getLogicalVolumeId() == LdLvId) return true;
                        }
                    }
                for (int j = 0; j < sids.length; j++)
                    for (int k1 = 0; k1 < lunCnt; k1++) {
                        Vector v = device.getHostLun(i, sids[j], k1);
                        for (int s = 0; s < v.size(); s++) {
                            LunPackage lun = (LunPackage) v.elementAt(s);
                            if (lun.getLogicalVolumeId() == LdLvId)
                                return true;
                        }
                    }
            }
            return false;

        } catch (Exception E) {
            return true;
        }
    }

    private int deleteISNS(RaidCmd raidcmd, String[] arrayParms) {
        int retCode = 0;
        Device device = raidcmd.m_device;
        boolean reset = false;
        boolean noPrompt = false;
        boolean cmdNeedReset = true;
        if (!device.supportISNS()) {
            return RaidToolLib.notSupportFW(raidcmd, "", null);
        }
        ArrayList<String> isnsIps;
        try {
            isnsIps = new ArrayList<String>(device.getPage69().getIPs(true));
        } catch (UnknownHostException e1) {
            return RaidToolLib.Fail(raidcmd);
        }
        if (isnsIps.size() == 0) {
            return RaidToolLib.Fail(raidcmd, "command_no_existing_iSNS_server", null);
        }
        // Each argument may be -r, -y, or a comma list of server indexes, with spaces removed.
        // Indexes refer to positions in the IP list read before any deletion. Each ip is resolved
        // before its own delete and the list is never re-read, so an index always names the same
        // server.
        for (int i = 1; i < arrayParms.length; i++) {
            String[] idxs = arrayParms[i].replace(" ", "").split("[,]");
            if (idxs[0].equalsIgnoreCase("-r")) {
                reset = true;
            } else if (idxs[0].equalsIgnoreCase("-y")) {
                noPrompt = true;
            } else {
                for (int j = 0; j < idxs.length; j++) {
                    int idx = -1;
                    String ip = null;
                    try {
                        idx = Integer.parseInt(idxs[j]);
                        ip = isnsIps.get(idx);
                    } catch (Exception e) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{idxs[j]});
                    }
                    if (!RaidCmd.isValidIp(ip)) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{idxs[j]});
                    }
                    try {
                        // The reset flag is cleared before the page write and read back after it,
                        // so cmdNeedReset reflects only the most recent deletion.
                        device.getAndClearShouldResetFlag();
                        device.setPageData(device.getPage69().getDelIPPageData(false, ip));
                        cmdNeedReset = device.getAndClearShouldResetFlag();
                    } catch (Exception e) {
                        return RaidToolLib.Fail(raidcmd);
                    }
                }
            }
        }
        if (raidcmd.getCLIMode().isInit()) {
            try {
                device.initControllerPagesData();
            } catch (AgentException e) {
            } catch (EIException e) {
            }
        }
        String status = "";
        // cmdNeedReset starts true, so a reset is also offered when no index was given and no page
        // write happened.
        if (cmdNeedReset) {
            status = UTILITY.doReset(raidcmd, reset, noPrompt);
        }
        return RaidToolLib.Successful(raidcmd, status, null);
    }

    private int deleteTrunkGroup(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        boolean reset = false;
        boolean noPrompt = false;
        boolean existFileCh = false;
        int addStatus = 1;

        if (arrayParms.length > 4) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]});
        }

        try {
            device.initAllChannels();
            device.initAllHostLuns();
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_data_fail", null);
        }
        if (!device.isSupportTrunkGroup())
            return RaidToolLib.notSupportFW(raidcmd, "", null);

        ArrayList<ArrayList<Channel>> tgs;
        try {
            tgs = device.getAllTrunkGroups();
        } catch (Exception e1) {
            return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_fail", null);
        }

        String trunkIds[] = arrayParms[1].split(",");
        String configMode = "index";
        int radix = 10;
        // The first id decides the mode. A decimal number means index mode. Anything else means
        // deletion by name through the FSS command.
        try {
            Integer.parseInt(trunkIds[0], radix);
        } catch (NumberFormatException e) {
            radix = 16;
            configMode = "name";
        }

        // Strings are compared by reference here. This only matches because configMode is always
        // assigned a literal.
        if ((tgs == null || tgs.size() == 0) && (configMode == "index")) {
            return RaidToolLib.Fail(raidcmd, "command_no_existing_trunk_group", null);
        }

        ArrayList<Channel> tg;
        int[] candi;
        int idx = -1;
        for (int i = 1; i < arrayParms.length; i++) {
            if (arrayParms[i].equalsIgnoreCase("-r")) {
                reset = true;
            } else if (arrayParms[i].equalsIgnoreCase("-y")) {
                noPrompt = true;
            } else {
                tg = null;
                try {
                    idx = Integer.parseInt(arrayParms[i]);
                } catch (Exception e) {
                    // Once a non-numeric argument is seen, existFileCh stays true. That argument
                    // is deleted by name, and the command returns immediately with that result.
                    existFileCh = true;
                }
                if (!existFileCh) {
                    try {
                        tg = tgs.get(idx);
                    } catch (Exception e) {
                        return RaidToolLib.Fail(raidcmd, "command_no-trunk_group_with_index",
                                new String[]{arrayParms[i]});
                    }
                }

                try {
                    if (existFileCh) {
                        String trunkAddCommand = "trunk delete -n " + arrayParms[i];
                        String oriResp = CommandHandler.executeFSSCommand(raidcmd, trunkAddCommand, "trunkDelete", "Set");
                        JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "trunkDelete");
                        return CommandHandler.generalOutputSetting(raidcmd, obj, false);
                    }
                    candi = new int[tg.size()];
                    for (int k = 0; k < candi.length; k++) {
                        Channel ch = tg.get(k);
                        // A trunk group can only be deleted when none of its channels is mapped to
                        // a host.
                        if (ch.isMapped()) {
                            return RaidToolLib.invalidConfig(raidcmd, "command_channel_with_name_has_mapped_to_host", new String[]{"" + ch.getPhysicalChannelNumber()});
                        }
                        candi[k] = ch.getPhysicalChannelNumber();
                    }
                    addStatus = device.deleteTrunkGroup(candi);
                } catch (Exception e) {
                    return RaidToolLib.Fail(raidcmd);
                }
            }
        }
        // idx stays -1 when no numeric index was processed, so that case is reported as a missing
        // index.
        if (idx < 0) return RaidToolLib.noRequiredParamter(raidcmd, "command_please_specify_trunk_group_index", null);
        String status = "";
        // A positive status means the change takes effect after a reset. A negative status means
        // failure. Zero means no reset is needed.
        if (addStatus > 0) {
            status = "command_downlaod_take_effect_after_reset";
            if (reset) {
                if (noPrompt) {
                    status = "command_reset_re_connect_after_ready";
                    ResetThread m_resetThread = new ResetThread(raidcmd);
                    m_resetThread.Tstart();
                    try {
                        // Polls every 500 ms until the reset thread signals that the command may
                        // return.
                        while (!m_resetThread.canBeReturn) {
                            Thread.currentThread().sleep(500L);
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
                    if (prompt.DoAsk("y", "n")) {
                        status = "command_reset_re_connect_after_ready";
                        ResetThread m_resetThread = new ResetThread(raidcmd);
                        m_resetThread.Tstart();
                        try {
                            while (!m_resetThread.canBeReturn) {
                                Thread.currentThread().sleep(500L);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } else if (addStatus < 0) {
            return RaidToolLib.Fail(raidcmd);
        } else {
            status = "";
        }
        if (raidcmd.getCLIMode().isInit()) {
            try {
                device.initAllChannels();
            } catch (Exception e) {
            }
        }
        return RaidToolLib.Successful(raidcmd, status, null);
    }


    private int deleteSnapShot(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
        }

        Device device = raidcmd.m_device;
        // Outside init mode the cached SAS/BAS/BAT and host LUN data may be stale, so they are
        // reloaded before the snapshot is looked up.
        if (!raidcmd.getCLIMode().isInit()) {
            try {
                device.initAllSASAndBASAndBAT();
                device.initAllHostLuns();
            } catch (Exception e) {
                return RaidToolLib.Fail(raidcmd);
            }
        }

        long batid = -1;
        try {
            // The snapshot id is parsed as hexadecimal, so "10" refers to id 16.
            batid = Long.parseLong(arrayParms[1], 16);
        } catch (Exception e) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]});
        }

        boolean isPrompt = true;

        // The only optional third argument is -y, which skips the confirmation prompt.
        if (arrayParms.length == 3) {
            if (!arrayParms[2].equalsIgnoreCase("-y")) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]});
            }
            isPrompt = false;
        }

        BAT bat = device.getVirtualSnapshotObject(batid);
        if (bat == null) {
            return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{arrayParms[1]});
        }

        ArrayList siSmpList = bat.getVolPairs();
        Iterator j = siSmpList.iterator();

        while (j.hasNext()) {
            SMP smp = (SMP) j.next();
            // Rollback pairs are removed first, together with the SMS objects on both the source
            // and the destination side, unless the owning virtual volume still has a rollback in
            // progress. Errors here are only printed, and the delete continues.
            if (smp.isRollBack()) {
                if (bat.getOwnVirtualVol().vvRollbackInProgress()) {
                    continue;
                }

                try {
                    RaidToolLibVirtual.delSMPProcess(smp);
                    SMS destSMS = device.getSMSByBATUid(bat.getOwnVirtualVol().getBATUid());
                    SMS srcSMS = device.getSMSByBATUid(bat.getBATUid());
                    if (srcSMS != null) {
                        RaidToolLibVirtual.delSMSProcess(srcSMS, device);
                    }
                    if (destSMS != null) {
                        RaidToolLibVirtual.delSMSProcess(destSMS, device);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        int code;
        ArrayList<BAT> batList = new ArrayList();
        batList.add(bat);

        EventGenerater evt = new EventGenerater(device);
        // The snapshot is checked with getCodeOfCanDoOp(2) before any prompt or delete. Code 1
        // means the operation may proceed. Each other known code maps to its own message, and
        // anything else is a generic failure.
        for (BAT si : batList) {
            code = 1;
            code = si.getCodeOfCanDoOp(2);
            if (code != 1) {
                switch (code) {
                    case 34:
                        return RaidToolLib.invalidStatus(raidcmd, "command_si_is_the_source_of_pair", null);
                    case 2:
                        return RaidToolLib.invalidStatus(raidcmd, "command_snapshot_image_has_mapped_to_host", new String[]{arrayParms[1]});
                    case 6:
                        return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
                    default:
                        return RaidToolLib.Fail(raidcmd);
                }
            }
        }

        if (isPrompt) {
            ArrayList<BAT> tmp = new ArrayList();
            tmp.add(bat);
            ArrayList<Device> devices = new ArrayList();
            devices.add(device);
            raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());

            PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this SI? (y or n)");
            if (!prompt.DoAsk("y", "n")) {
                return RaidToolLib.userAbort(raidcmd);
            }
        }

        for (BAT VirtualSnapshot : batList) {

            BAS bas = VirtualSnapshot.getOwnBAS();
            try {
                boolean reTry = false;
                // Status 1 from delMe is treated as a transient condition: wait 1.5 s and retry
                // the same deletion, with no retry limit. Any other EIException status logs a
                // failure event and ends the command.
                do {
                    reTry = false;
                    try {
                        VirtualSnapshot.delMe();
                        int idcode = 51380227;
                        int[] valNameIdxArr = {10, 11, 13};
                        // Splits the 64-bit BAT uid into two 32-bit event values, high half first.
                        // For uid 0x0000000100000002 this gives 1 and 2. The mask only keeps the
                        // low 32 bits because 0xFFFFFFFF is an int literal equal to -1, which
                        // widens to all ones as a long, so it leaves the value unchanged.
                        long[] ValueArr = {VirtualSnapshot.getBATUid() >> 32, VirtualSnapshot.getBATUid() & 0xFFFFFFFF, 0};
                        int[] strNameIdxArr = {9};
                        String name = VirtualSnapshot.getName();
                        // An empty name is replaced with "--" before it goes into the event
                        // strings. The outer exception handler below does not do this.
                        if (name.equals("")) {
                            name = "--";
                        }
                        String[] StringArr = {name};
                        GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                        evt.genEvtData(idcode, gen);
                    } catch (EIException ei) {
                        if (ei.status == 1) {
                            reTry = true;
                            Thread.currentThread().sleep(1500L);
                        } else {
                            String reason = "EI command code:0x" + Integer.toHexString(ei.opcode) + " response error status:(" + ei.status + "," + ei.addStatus + ")";
                            int idcode = 588251140;
                            int[] valNameIdxArr = {10, 11};
                            long[] ValueArr = {VirtualSnapshot.getBATUid() >> 32, VirtualSnapshot.getBATUid() & 0xFFFFFFFF};
                            int[] strNameIdxArr = {9, 12};
                            String name = VirtualSnapshot.getName();
                            if (name.equals("")) {
                                name = "--";
                            }
                            String[] StringArr = {name, reason};
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                            evt.genEvtData(idcode, gen);
                            return RaidToolLib.EIException(raidcmd);
                        }
                    }
                } while (reTry);

                do {
                    try {
                        // Each pass sleeps 1.5 s before refreshing, so the first completion check
                        // happens only after a delay. The loop ends on deletion complete, on a
                        // non-empty cloud value, or when a refresh throws. It has no iteration
                        // limit.
                        Thread.currentThread().sleep(1500L);
                        VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
                    } catch (Exception e) {
                        // stop waiting when the refresh fails
                        break;
                    }

                    if (VirtualSnapshot.isDeleteComplete() || !VirtualSnapshot.getCloudSIGAvalue(null).equals("")) {
                        break;
                    }
                } while (true);

            } catch (Exception ex) {
                // The reason uses only the first stack frame, and it throws if the exception
                // carries no stack trace.
                String reason = ex.toString() + "-" + ex.getStackTrace()[0].toString();
                int idcode = 588251140;
                int[] valNameIdxArr = {10, 11};
                long[] ValueArr = {VirtualSnapshot.getBATUid() >> 32, VirtualSnapshot.getBATUid() & 0xFFFFFFFF};
                int[] strNameIdxArr = {9, 12};
                String[] StringArr = {VirtualSnapshot.getName(), reason};
                GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                evt.genEvtData(idcode, gen);
                return RaidToolLib.Fail(raidcmd);
            }

            // In init mode the cached BATs, SAS and media extents are refreshed after the delete.
            // Refresh failures are ignored because the delete itself has already succeeded.
            if (raidcmd.getCLIMode().isInit()) {
                SAS sas = null;
                if (bas != null) {
                    try {
                        device.refreshBATs(bas.getSASUid(), bas.getBASUid());
                    } catch (Exception ignore) {
                    }
                    sas = bas.getOwnSAS();
                    if (sas != null) {
                        try {
                            device.updateSAS(sas, false);
                            device.refreshMediaExtents(sas.getSASUid());
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }

}
