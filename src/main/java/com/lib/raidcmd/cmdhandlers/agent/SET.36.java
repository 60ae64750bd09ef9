package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive347;
import jalterix.jobs.JobException;
import jalterix.jobs.params.LogicalDriveParam;
import jalterix.jobs.threads.SEDJobs;
import jalterix.jobs.threads.SSDCacheJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PASSWORD;
import java.util.ArrayList;

// Handlers that add and remove SSD cache disks, and that set or unlock self-encrypted drive (SED) keys.
public class SET implements ICommand
{
	/**
	 * Adds one or more SSDs to the single SSD cache pool. Arguments from index 2 on are
	 * "disk=i,j,...", "-y" (no prompt) and "-r" (reset); at most three of them fit under maxParam.
	 */
	private int setSSDCacheAdd(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 2;
        final int maxParam = 5;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        String param = null;
        boolean noPrompt = false;
        boolean bReset = false;
        Device dev = raid.m_device;

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        ArrayList<Integer> addIdx = new ArrayList<Integer>();
        // Several "disk=" arguments accumulate into one list, so the same index may appear twice
        // and is then added twice.
        for (int i = 2; i < arrayParms.length; i++)
        {
            param = null;
            if (arrayParms[i].toLowerCase().startsWith("disk="))
            {
                param = arrayParms[i].substring("disk=".length());
                // "disk=" with nothing after it is rejected here; an empty part such as
                // "disk=1,,2" instead fails in parseInt.
                if (param.equalsIgnoreCase(""))
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
                for (String idx : param.split(","))
                {
                    try
                    {
                        addIdx.add(Integer.parseInt(idx));
                    }
                    catch (NumberFormatException e)
                    {
                        return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { idx + "" });
                    }
                }
            }
            else if (arrayParms[i].equalsIgnoreCase("-y"))
            {
                noPrompt = true;
                continue;
            }
            else if (arrayParms[i].equalsIgnoreCase("-r"))
            {
                bReset = true;
                continue;
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        // The shutdown flag is refreshed only outside init mode; in init mode the value already
        // held on the device is trusted.
        if (!raid.getCLIMode().isInit())
        {
            dev.refreshCtrlShutdownStatus();
        }
        if (dev.isControllerShutdown)
        {
            return RaidToolLib.invalidStatus(raid, "command_devce_has_been_shutdown", null);
        }

        // Load failures are swallowed here, so a failed load shows up later as an empty list or a
        // bad index rather than as an exception.
        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllDisks();
            }
            catch (Exception e)
            {
            }
        }

        // Add indexes are positions in this physical disk list, so an index refers to the order
        // the list was loaded in, not to any ID stored on the disk.
        ArrayList<Disk> disks = (ArrayList<Disk>) dev.dataManager.getEIObjects(11 /* physical disk */);
        ArrayList<Disk> addList = new ArrayList<Disk>();
        for (int idx : addIdx)
        {
            if (idx < 0 || idx >= disks.size())
            {
                return RaidToolLib.notExist(raid, "command_disk_index", new String[] { idx + "" });
            }
            Disk disk = disks.get(idx);
            // A candidate must be good, belong to no logical drive (ID 0), not report drive status
            // 25, have a nonzero size and be an SSD; one failing disk rejects the whole request
            // before anything is added.
            if (disk.isGood() && 0 == disk.getLogicalDriveID() && !(25 == disk.getDriveStatus())
                    && disk.getDiskSize() > 0 && disk.isSSD())
            {
                addList.add(disk);
            }
            else
            {
                return RaidToolLib.InvalidTarget(raid, "command_selected_disk_is_not_valid_ssd_disk_for_ssd_cache_with_name", new String[] { idx + "" });
            }
        }
        // Unreachable with a non-empty addIdx, because every index either adds a disk or returns;
        // it catches a call with only flags and no "disk=".
        if (addList.size() <= 0)
        {
            return RaidToolLib.invalidParamter(raid, "command_please_select_at_least_one_disk", null);
        }

        // Pools are loaded after the disk checks, so an invalid disk is reported without querying
        // the pools.
        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllSSDCachePools();
            }
            catch (Exception e)
            {
            }
        }
        LogicalDrive ld = null;
        ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssd cache pool */);
        // With no pool, ld stays null and the add job receives null; with more than one, the
        // command refuses because only a single pool is handled.
        if (lds.size() < 1)
        {
            ld = null;
        }
        else if (lds.size() > 1)
        {
            return RaidToolLib.notSupportFW(raid, "command_cli_not_support_multi_ssd_cache", null);
        }
        else
        {
            ld = lds.get(0);
        }
        try
        {
            SSDCacheJobs ssdCacheJobs = new SSDCacheJobs(new LogicalDriveParam(SSDCacheJobs.Keys.LD_SSDPOOL_ADDDISK.code()));
            ssdCacheJobs.addSSDDisk(dev, ld, addList);
        }
        catch (JobException jobEx)
        {
            return RaidToolLib.Fail(raid, jobEx);
        }

        String status = "";
        // A reset is offered only when the device reports one is needed; bReset and noPrompt
        // decide inside doReset whether it runs and whether the user is asked.
        if (dev.getNeedReset())
        {
            status = UTILITY.doReset(raid, bReset, noPrompt);
        }
        return RaidToolLib.Successful(raid, status, null);
    }

    /**
     * Removes member disks from the single SSD cache pool; only "disk=" arguments are accepted and
     * at most one fits under maxParam.
     */
    private int setSSDCacheRemove(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 2;
        final int maxParam = 3;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        String param = null;
        Device dev = raid.m_device;

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        ArrayList<Integer> removeIdx = new ArrayList<Integer>();
        for (int i = 2; i < arrayParms.length; i++)
        {
            param = null;
            if (arrayParms[i].toLowerCase().startsWith("disk="))
            {
                param = arrayParms[i].substring("disk=".length());
                if (param.equalsIgnoreCase(""))
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
                for (String idx : param.split(","))
                {
                    try
                    {
                        removeIdx.add(Integer.parseInt(idx));
                    }
                    catch (NumberFormatException e)
                    {
                        return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { idx + "" });
                    }
                }
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        if (!raid.getCLIMode().isInit())
        {
            dev.refreshCtrlShutdownStatus();
        }
        if (dev.isControllerShutdown)
        {
            return RaidToolLib.invalidStatus(raid, "command_devce_has_been_shutdown", null);
        }

        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllDisks();
                dev.initAllSSDCachePools();
            }
            catch (Exception e)
            {
            }
        }
        ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssd cache pool */);
        LogicalDrive ld = null;
        if (lds.size() == 1)
        {
            ld = (LogicalDrive) lds.get(0);
        }

        if (lds.size() < 1)
        {
            return RaidToolLib.notExist(raid, "command_ssd_cache_pool_not_exist", null);
        }
        else if (lds.size() > 1)
        {
            return RaidToolLib.notSupportFW(raid, "command_cli_not_support_multi_ssd_cache", null);
        }
        else if (((LogicalDrive347) ld).isLocked())
        {
            return RaidToolLib.invalidConfig(raid, "configSSDCacheDlg_msg_isLocked", null);
        }
        else
        {
            ld = (LogicalDrive) lds.get(0);
        }

        ArrayList<Disk> removeList = new ArrayList<Disk>();
        // Remove indexes are positions within the pool's member disk list, not the controller-wide
        // disk list that the add command indexes.
        ArrayList<Disk> disks = ld.getMemberDisk();
        for (int diskIdx : removeIdx)
        {
            if (diskIdx < 0 || diskIdx >= disks.size())
            {
                return RaidToolLib.notExist(raid, "command_disk_index", new String[] { diskIdx + "" });
            }

            Disk disk = disks.get(diskIdx);
            removeList.add(disk);
        }

        // Reached empty only when no "disk=" argument was given.
        if (removeList.size() <= 0)
        {
            return RaidToolLib.invalidParamter(raid, "command_please_select_at_least_one_disk", null);
        }

        SSDCacheJobs job = new SSDCacheJobs(new LogicalDriveParam(SSDCacheJobs.Keys.LD_SSDPOOL_REMOVEDISK.code()));
        try
        {
            job.removeSSDDisk(ld, removeList);
        }
        catch (JobException jobEx)
        {
            return RaidToolLib.Fail(raid, jobEx);
        }
        return RaidToolLib.Successful(raid);

    }
	
    /**
     * Changes the SED key. With no option the user is prompted; "password=old,new" or
     * "keyfile=old,new" sets it directly. Only one option fits under maxParam.
     */
    private int setSEDPassword(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 2;
        final int maxParam = 3;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        Device dev = raid.m_device;

        if (!dev.supportSelfEncryptDrive())
        {
            return RaidToolLib.notSupportFW(raid, "msg_SED_FWNotSupport", null);
        }

        if (!dev.isSelfEncryptDriveSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "msg_SED_NoValidLicense", null);
        }

        final int CHANGE_PW_PROMPT = -1;
        final int CHANGE_PW = 0;
        final int CHANGE_KEY_FILE = 1;
        int op = CHANGE_PW_PROMPT;
        String param = "";
        for (int i = minParam; i < arrayParms.length; i++)
        {
            // The first option moves op off CHANGE_PW_PROMPT, so a second option is refused here.
            if (op != CHANGE_PW_PROMPT)
            {
                return RaidToolLib.invalidParamter(raid, "command_cannot_do_multiple_operation", null);
            }

            if (arrayParms[i].toLowerCase().startsWith("password="))
            {
                op = CHANGE_PW;
                param = arrayParms[i].substring("password=".length());
                // Exactly one comma is required, splitting old from new; "password=old,new" has
                // one and passes, while "password=a,b,c" has two and is rejected.
                if ((param.length() - param.replace(",", "").length()) != 1)
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
            }
            else if (arrayParms[i].toLowerCase().startsWith("keyfile="))
            {
                op = CHANGE_KEY_FILE;
                param = arrayParms[i].substring("keyfile=".length());
                if ((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("'") && param.endsWith("'")))
                {
                    param = param.substring(1, param.length() - 1);
                }
                // Outer quotes are stripped before the comma count, so "keyfile='old,new'" counts
                // one comma just as "keyfile=old,new" does.
                if ((param.length() - param.replace(",", "").length()) != 1)
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        // The key and logical drives are loaded regardless of CLI mode; failures are ignored and
        // the checks below work with whatever was loaded.
        try
        {
            dev.preLoadSEDKey();
            dev.initAllLogicalDrives();
        }
        catch (Exception e)
        {
        }
        // A local key blocks the change when the controller does not support choosing a key type.
        if (!dev.isSupportSEDKeyType() && dev.hasLocalSEDEncryptionKey())
        {
            return RaidToolLib.invalidConfig(raid, "CheckSEDKey_msg_localKeyBeEnabled", null);
        }

        SEDJobs sedJobs = new SEDJobs();

        if (op == CHANGE_PW_PROMPT)
        {
            PASSWORD pass = new PASSWORD();
            return pass.getSEDPasswordPrompt(raid);
        }
        else if (op == CHANGE_PW || op == CHANGE_KEY_FILE)
        {
            // The pattern is the single character class of a comma, so "old,new" yields {"old",
            // "new"}. A trailing empty part is dropped by split, so "old," gives only oldPass and
            // newPass stays "".
            String[] pwds = param.split("[,]");
            String oldPass = "";
            String newPass = "";

            if (pwds.length >= 1)
            {
                oldPass = pwds[0];
            }

            if (pwds.length >= 2)
            {
                newPass = pwds[1];
            }

            // Each half may carry its own quotes, stripped only when the same quote opens and
            // closes it; a single lone quote is left as is.
            if ((newPass.startsWith("\"") && newPass.endsWith("\"")) || (newPass.startsWith("'") && newPass.endsWith("'")))
            {
                newPass = newPass.substring(1, newPass.length() - 1);
            }

            if ((oldPass.startsWith("\"") && oldPass.endsWith("\"")) || (oldPass.startsWith("'") && oldPass.endsWith("'")))
            {
                oldPass = oldPass.substring(1, oldPass.length() - 1);
            }

            try
            {
                // The final flag tells the job whether the two values are key file paths instead
                // of passwords.
                sedJobs.modifySEDKey(true, dev, null, oldPass, newPass, op == CHANGE_KEY_FILE);
            }
            catch (JobException e)
            {
                return RaidToolLib.Fail(raid, e);
            }
            catch (Exception e)
            {
                return RaidToolLib.Fail(raid);
            }
        }
        return RaidToolLib.Successful(raid);
    }

    /**
     * Enables or disables the SED key on the SSD cache pool; arguments start at index 3, and at
     * most one "password=" or "keyfile=" fits.
     */
    private int setSSDCacheSED(RaidCmd raid, String[] arrayParms, boolean isEnable)
    {
        final int minParam = 3;
        final int maxParam = 4;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        Device dev = raid.m_device;

        if (!dev.supportSelfEncryptDrive())
        {
            return RaidToolLib.notSupportFW(raid, "msg_SED_FWNotSupport", null);
        }

        if (!dev.isSelfEncryptDriveSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "msg_SED_NoValidLicense", null);
        }

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        // only the first SSD cache pool is handled
        ArrayList<Integer> ldList = new ArrayList<Integer>();
        ldList.add(0);

        boolean passwordByFile = false;
        String param = null;
        for (int i = minParam; i < arrayParms.length; i++)
        {
            // param is set by the first option, so a second option is refused.
            if (param != null)
            {
                return RaidToolLib.invalidParamter(raid, "command_cannot_do_multiple_operation", null);
            }

            if (arrayParms[i].toLowerCase().startsWith("password="))
            {
                passwordByFile = false;
                param = arrayParms[i].substring("password=".length());
                // An empty password is refused only here; an empty "keyfile=" is passed on to the
                // job.
                if ("".equals(param))
                {
                    return RaidToolLib.invalidParamter(raid, "CheckSEDKey_msg_passwordCannotEmpty", null);
                }
            }
            else if (arrayParms[i].toLowerCase().startsWith("keyfile="))
            {
                passwordByFile = true;
                param = arrayParms[i].substring("keyfile=".length());
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.preLoadSEDKey();
                dev.initAllSSDCachePools();
                dev.initAllDisks();
            }
            catch (Exception e)
            {
            }
        }

        ArrayList<LogicalDrive> enableLDList = new ArrayList<LogicalDrive>();
        // The list is copied so that later reloads of the pool data do not change what this loop
        // walks.
        ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>((ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssdcache */));
        for (int ldIdx : ldList)
        {
            // Pool count is checked inside the loop so each index in ldList meets the same
            // single-pool rule.
            if (lds.size() > 1)
            {
                return RaidToolLib.invalidStatus(raid, "command_invalid_status_cli_not_support_multi_ssd_cache", null);
            }
            if (lds.size() < 1)
            {
                return RaidToolLib.notExist(raid, "command_ssd_cache_pool_not_exist", null);
            }
            if (ldIdx < 0 || ldIdx >= lds.size())
            {
                return RaidToolLib.notExist(raid, "command_invalid_ssd_cache_pool_index", new String[] { ldIdx + "" });
            }
            enableLDList.add(lds.get(ldIdx));
        }

        SEDJobs sedJobs = new SEDJobs();
        for (LogicalDrive ld : enableLDList)
        {
            try
            {
                if (isEnable)
                {
                    // Whether a global key already exists is passed to the job, which decides how
                    // the key is applied.
                    sedJobs.enableSEDKey(dev.hasGlobalSEDEncryptionKey(), dev, ld, param, passwordByFile);
                }
                else
                {
                    sedJobs.disableSEDKey(dev.hasGlobalSEDEncryptionKey(), dev, ld, param, passwordByFile);
                }
            }
            catch (JobException e)
            {
                return RaidToolLib.Fail(raid, e);
            }
            catch (Exception e)
            {
                return RaidToolLib.Fail(raid);
            }
        }

        // In init mode the cached pool and key state is reloaded after the job so later commands
        // in the same session see the change; outside init mode each command loads fresh data
        // first.
        if (raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllSSDCachePools();
                dev.preLoadSEDKey();
            }
            catch (Exception e)
            {
            }
        }
        return RaidToolLib.Successful(raid);
    }

    /**
     * Unlocks the SSD cache pool's SED key from a password or key file; unlike enable, an empty
     * password is not refused here.
     */
    private int setSSDCacheSEDUnlock(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 3;
        final int maxParam = 4;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        Device dev = raid.m_device;

        if (!dev.supportSelfEncryptDrive())
        {
            return RaidToolLib.notSupportFW(raid, "msg_SED_FWNotSupport", null);
        }

        if (!dev.isSelfEncryptDriveSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "msg_SED_NoValidLicense", null);
        }

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        // only the first SSD cache pool is handled
        ArrayList<Integer> ldList = new ArrayList<Integer>();
        ldList.add(0);

        boolean passwordByFile = false;
        String param = null;
        // Only one of "password=" or "keyfile=" may be given.
        for (int i = minParam; i < arrayParms.length; i++)
        {
            if (param != null)
            {
                return RaidToolLib.invalidParamter(raid, "command_cannot_do_multiple_operation", null);
            }

            if (arrayParms[i].toLowerCase().startsWith("password="))
            {
                passwordByFile = false;
                param = arrayParms[i].substring("password=".length());
            }
            else if (arrayParms[i].toLowerCase().startsWith("keyfile="))
            {
                passwordByFile = true;
                param = arrayParms[i].substring("keyfile=".length());
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.preLoadSEDKey();
                dev.initAllSSDCachePools();
                dev.initAllDisks();
            }
            catch (Exception e)
            {
            }
        }

        ArrayList<LogicalDrive> unlockLDList = new ArrayList<LogicalDrive>();
        ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>((ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssdcache */));
        for (int ldIdx : ldList)
        {
            if (lds.size() > 1)
            {
                return RaidToolLib.invalidStatus(raid, "command_invalid_status_cli_not_support_multi_ssd_cache", null);
            }
            if (lds.size() < 1)
            {
                return RaidToolLib.notExist(raid, "command_ssd_cache_pool_not_exist", null);
            }
            if (ldIdx < 0 || ldIdx >= lds.size())
            {
                return RaidToolLib.notExist(raid, "command_invalid_ssd_cache_pool_index", new String[] { ldIdx + "" });
            }
            unlockLDList.add(lds.get(ldIdx));
        }

        SEDJobs sedJobs = new SEDJobs();
        for (LogicalDrive ld : unlockLDList)
        {
            try
            {
                sedJobs.unlockSEDKey(dev, ld, param, passwordByFile);
            }
            catch (JobException e)
            {
                return RaidToolLib.Fail(raid, e);
            }
            catch (Exception e)
            {
                return RaidToolLib.Fail(raid);
            }
        }

        // Same post-job reload as the enable path, done only in init mode.
        if (raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllSSDCachePools();
                dev.preLoadSEDKey();
            }
            catch (Exception e)
            {
            }
        }
        return RaidToolLib.Successful(raid);
    }	
	
}
