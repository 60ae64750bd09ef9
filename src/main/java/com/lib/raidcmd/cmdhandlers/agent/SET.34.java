package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.jobs.JobException;
import jalterix.jobs.threads.PoolJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * CLI handler for pool-level settings: space thresholds, enabling tiering (single or per-LD
 * levels) and disabling tiering. Each method returns the status code built by RaidToolLib and
 * reports bad input before touching the device.
 */
public class SET implements ICommand {
        
    /**
     * Accepts 4 or 5 args: "<pool> -d" clears thresholds, "<pool> -m <rules>" edits thresholds by
     * index, "<pool> <n>% <policy>" adds a threshold. The pool ID is hex, so "1A" is pool 26.
     */
    private int setPoolThreshold(RaidCmd raidcmd, String[] arrayParms){

        // With exactly 5 args the length check lets arrayParms[5] through only when there are 6 or
        // more, so the index below is always in range.
        if( arrayParms.length < 4 )
            return RaidToolLib.noRequiredParamter(raidcmd);
        else if( arrayParms.length > 5 )
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});

        //check pool ID
        long poolID = 0;
        
        try {
            poolID = Long.parseLong(arrayParms[2], 16);
        } catch (NumberFormatException nfe) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[2] + ""});
        }
        
        boolean isClear = false;
        boolean isModify = false;
        
        ArrayList<Integer> indexList = null;
	ArrayList<Integer> ratioList = null;
	ArrayList<Integer> policyList = null;
        
        String rule_1 = "";
        String rule_2 = "";
        
        // "-d" counts only with exactly 4 args and "-m" only with exactly 5; any other 4-arg form
        // falls to the final branch.
        if (arrayParms.length == 4 && arrayParms[3].equalsIgnoreCase("-d")) {
            isClear = true;
        } else if (arrayParms.length == 5 && arrayParms[3].equalsIgnoreCase("-m")) {
            isModify = true;
        } else if (arrayParms.length == 5) {
            rule_1 = arrayParms[3];
            rule_2 = arrayParms[4];
            isClear = false;
        } else {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        
	int percentage = 0;
	int policy = 0;
        if (isModify) {
            // rules are given as "index,ratio,policy;index,ratio,policy;..."
            String[] ruleArr = arrayParms[4].split(";");
            int ruleLen = ruleArr.length;
            
            // split(";") drops trailing empty strings, so an argument made only of ";" gives an
            // empty array and is rejected here. A plain empty argument still yields one empty rule
            // and fails the 3-field check.
            if (ruleLen == 0) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[4] + ""});
            }
            
            indexList = new ArrayList<Integer>();
            ratioList = new ArrayList<Integer>();
            policyList = new ArrayList<Integer>();
            // Every rule is checked before any is applied, so a bad rule anywhere leaves the pool
            // unchanged.
            for (int i = 0; i < ruleLen; i++) {
                String ruleStr = ruleArr[i];
                String[] rule = ruleStr.split(",");
                
                if (rule.length != 3) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {ruleStr + ""});
                }
                
                try {
                    int index = Integer.parseInt(rule[0]);
                    int ratio = Integer.parseInt(rule[1]);
                    int pol = Integer.parseInt(rule[2]);
                    // Ratio must be 0..99 and policy 1..5. Range errors are thrown as
                    // NumberFormatException so they share the parse-error reply.
                    if(ratio<0 || ratio > 99)
                        throw new NumberFormatException("Out of range");
                    if(pol < 1 || pol > 5)
                        throw new NumberFormatException("Out of range");
                    indexList.add(index);
                    ratioList.add(ratio);
                    policyList.add(pol);
                } catch (NumberFormatException nfe) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {ruleStr + ""});
                }
            }
        } else if (!isClear){
            // The percentage must end in "%": "80%" gives 80, while "80" or "%" is rejected.
            if (!rule_1.endsWith("%"))
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {rule_1 + ""});

            //check size
            try {
                    percentage = Integer.valueOf(rule_1.substring(0, rule_1.length()-1) );
                    // Percentage must be 1..100, unlike the 0..99 ratio in -m rules.
                    if (percentage <= 0 || percentage > 100)
                            throw new NumberFormatException();
            } catch (NumberFormatException nfe) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {rule_1 + ""});
            }
            //------------------------------------------------------------------
            try {
                    policy = Integer.valueOf(rule_2);
                    if (policy < 1 || policy > 5)
                        throw new NumberFormatException();
            } catch (NumberFormatException nfe) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {rule_2 + ""});
            }
        }

        try {
            Device dev = raidcmd.m_device;
            
            // A failed refresh is ignored; the pool lookup below decides whether the command goes
            // on.
            try {
                dev.initAllSASs();
            } catch (Exception e) {
            }
            dev.dataManager.getEIObjects(33);
            
            //check LV exist
            SAS pool = dev.getPoolObject(poolID);
            if (pool == null) {
                return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[2] + ""});
            }
            if (isClear) {
                // Clearing is skipped when there are no thresholds, so no device write happens for
                // an empty set.
                if(pool.getThresholdCount() != 0) {
                    pool.spaceThres = pool.getThreshold();
                    pool.spaceThres.clear();
                    pool.device.setSpaceThreadHold(pool);
                }
            }else if (isModify) {
                // Rules are sent one at a time in the order given. A failure stops the loop, but
                // rules already sent stay applied.
                for (int i=0; i<ratioList.size(); i++) {
                    if (!QuickFunc.setSASThreshold(pool, 0, indexList.get(i), ratioList.get(i), policyList.get(i))) {
                        return RaidToolLib.Fail(raidcmd);
                    }
                }
            } else {
                // No new threshold is added once the pool holds 16 or more.
                if( pool.getThresholdCount() >= 16 ){
                    return RaidToolLib.Fail(raidcmd, "command_exceed_max_threshold_failed", null);
                }else{
                    SpaceThresholdDes thresh = pool.getThreshold();
                    // Without an existing descriptor a new one is built; otherwise the new entries
                    // are added to the current list.
                    if( thresh == null ){
                        pool.spaceThres = new SpaceThresholdDes(9);
                    }else{
                        pool.spaceThres = thresh;
                    }
                    // Each added threshold makes two entries with the same percentage and policy,
                    // differing only in the last argument (0 and 1), then writes them in one call.
                    pool.spaceThres.createNew(percentage, 1, policy, 0);
                    pool.spaceThres.createNew(percentage, 1, policy, 1);
                    pool.device.setSpaceThreadHold(pool);
                }               
            }
            
            // The pool is reloaded only in init CLI mode, so the shown data matches the device.
            if( raidcmd.getCLIMode().isInit() ){
                pool.refreshData();
            }            

        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }
        
    /**
     * Accepts "<pool> <level> [-r] [-y]". The pool ID is hex and the level is decimal. Tiering is
     * enabled on every LD backing the pool, with the given levels.
     */
    private int setPoolTierEnable(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 4) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 6) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});
        } 
        
        Device dev = raidcmd.m_device;
        PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
        
        // Firmware support is checked before the license, so unsupported firmware reports that
        // first.
        if(!dev.isStorageTieringEISupport()){
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        } else if(!dev.isStorageTieringLicenseSupport()) {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        } 
        
        try {
            dev.initAllSASs();
        } catch (Exception e) {
        }
        
        ArrayList<Integer> tierLevels = new ArrayList<Integer>();
        SAS pool = null;
        // Positions 2 and 3 are parsed here. With only 4 args tierLevels gets one entry, and with
        // 3 or fewer the length check has already returned.
        for (int i = 2; i < arrayParms.length; i++) {
            switch (i) {
                case 2: {
                    long poolId = 0;
                    try {
                        poolId = Long.parseLong(arrayParms[i], 16);
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    
                    pool = dev.getPoolObject(poolId);
                    if (pool == null) {
                        return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[i] + ""});
                    }

                    break;
                }
                case 3: {
                    try {
                        int level = Integer.parseInt(arrayParms[i]);
                        if (QuickFunc.isTierValid(dev, level)) {
                            tierLevels.add(level);
                        } else {
                            // The reply includes how many tier levels the license allows and the
                            // level that was rejected.
                            return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] {dev.getValidTierLevel().length + "", level + ""});
                        }
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }
        
        boolean noPrompt = false;
        boolean bReset = false;
        // Flags may come in either order and may repeat. Any other word at index 4 or later is
        // rejected.
        for (int i = 4; i < arrayParms.length; i++) {
            String param = arrayParms[i];
            if (param.equalsIgnoreCase("-r")) {
                bReset = true;
            } else if (param.equalsIgnoreCase("-y")) {
                noPrompt = true;
            } else {
                return RaidToolLib.invalidParamter(raidcmd, param);
            }
        }

        try {
            ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
            ArrayList<Integer> ldList = new ArrayList<Integer>();
            
            // One LD can back several media extents, so its ID is stored only once; ldList keeps
            // first-seen order.
            for (SASMediaExtent me : meList) {
                int ldId = me.getLdLvId();
                if (!ldList.contains(ldId)) {
                    ldList.add(ldId);
                }
            }
            
            // A failed attribute refresh is ignored so that the enable job still runs.
            try {
                pool.updateAllTieringAttribute();
            } catch (Exception e) {
            }
            poolJobs.enableTier(pool, ldList, tierLevels, dev.isStorageTieringEISupport());
        } catch (JobException jobEx) {
            return RaidToolLib.Fail(raidcmd, jobEx);
        }

        String status = "";
        // When the firmware cannot change tiers online, a controller reset is handled by
        // UTILITY.doReset, which uses the -r and -y flags.
        boolean cmdNeedReset = !pool.device.supportTierOnlineChange();
        if (cmdNeedReset) {
            status = UTILITY.doReset(raidcmd, bReset, noPrompt);
        }
        
        return RaidToolLib.Successful(raidcmd, status, null);
    }
    
    /**
     * Needs exactly 5 args: "<pool> <lds> <levels>", two comma lists of equal length, e.g. "0,1
     * 2,3" gives the first LD level 2 and the second level 3. Only runs where tiers can change
     * online, so no reset step follows.
     */
    private int setPoolMultiTier(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 5) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 5) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});
        }
        
        Device dev = raidcmd.m_device;
        
        if(!dev.isStorageTieringEISupport()){
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        } else if(!dev.isStorageTieringLicenseSupport()) {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        } else if(!dev.supportTierOnlineChange()) {
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        }
        
        try {
            dev.initAllSASs();
        } catch (Exception e) {
        }
        
        ArrayList<Integer> tierLevels = new ArrayList<Integer>();
        String[] idxs = null;
        boolean noPrompt = false;
        boolean reset = true;
        SAS pool = null;
        for (int i = 2; i < arrayParms.length; i++) {
            switch (i) {
                case 2: {
                    long poolId = 0;
                    try {
                        poolId = Long.parseLong(arrayParms[i], 16);
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    
                    pool = dev.getPoolObject(poolId);
                    if (pool == null) {
                        return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[i] + ""});
                    }

                    break;
                }
                case 3: {
                    idxs = arrayParms[i].split("[,]");
                    break;
                }
                case 4: {
                    try {
                        // Any parse error in the level list, including an empty entry, is reported
                        // as an invalid argument.
                        for (String lev : arrayParms[i].split("[,]")) {
                            int level = Integer.parseInt(lev);
                            if (QuickFunc.isTierValid(dev, level)) {
                                tierLevels.add(level);
                            } else {
                                return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] {dev.getValidTierLevel().length + "", level + ""});
                            }
                        }
                    } catch (Exception nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        
        try {
            // Each LD entry needs its own level. "0,1" with "2" is rejected before any LD is
            // looked up.
            if (idxs.length != tierLevels.size()) {
                return RaidToolLib.notExist(raidcmd, "command_must_assign_specific_tier_level_to_each_ld", null);
            }

            ArrayList<Integer> memberLds = new ArrayList<Integer>();
            ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
            
            // the first value decides whether the LDs are given as decimal list indexes or hex LD ids
            String configMode = "index";
            int radix = 10;
            try{
                int idx = Integer.parseInt(idxs[0], radix);
                // An index equal to lds.size() still passes here; the loop then sends it to the ID
                // lookup because it is past the list end.
                if(idx > lds.size()){
                    throw new NumberFormatException();
                }
            }catch(NumberFormatException e){
                radix = 16;
                try{
                    Integer.parseInt(idxs[0], radix);
                    configMode = "id";
                }catch(NumberFormatException ex){
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3]+""});
                }
            }
            
            for (String idx : idxs) {
                    LogicalDrive ld = null;
                    // Later entries are parsed with the radix chosen from the first one; a later
                    // entry that does not parse throws NumberFormatException, which this block
                    // does not catch.
                    int ldid = Integer.parseInt(idx, radix);
                    if(configMode.equals("index") && ldid < lds.size()){
                        ld = lds.get(ldid);
                    }else{
                        ld = raidcmd.m_device.getLogicalDriveObject(ldid);
                    }
                    
                    if(ld==null){
                        return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{idx});
                    }
                    // Repeated LDs are counted once, so a duplicate makes memberLds shorter and
                    // fails the size check against the pool's LDs.
                    if (!memberLds.contains(ld.getLogicalDriveID())) {
                        memberLds.add(ld.getLogicalDriveID());
                    }
            }
        
            ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
            ArrayList<Integer> ldList = new ArrayList<Integer>();
            
            for (SASMediaExtent me : meList) {
                int ldId = me.getLdLvId();
                if (!ldList.contains(ldId)) {
                    ldList.add(ldId);
                }
            }
        
            // The given LDs must be exactly the set backing the pool: equal counts plus membership
            // of each.
            if (ldList.size() != memberLds.size()) {
                return RaidToolLib.notExist(raidcmd, "command_must_assign_specific_tier_level_to_each_ld", null);
            }

            for (Integer ldId : memberLds) {
                if (!ldList.contains(ldId)) {
                    return RaidToolLib.notExist(raidcmd, "command_selected_ld_is_not_in_lv", null);
                }
            }
        
            try {
                pool.updateAllTieringAttribute();
            } catch (Exception e) {
            }
        
            PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
            poolJobs.enableTier(pool, memberLds, tierLevels, dev.isStorageTieringEISupport());
            
            // In init mode the extents, tier attributes and SAS/BAS/BAT objects are reloaded after
            // the change. A failed reload is ignored because the job has already been submitted.
            if( raidcmd.getCLIMode().isInit() ){
                try{
                    pool.device.refreshMediaExtents(pool.getSASUid());
                    pool.updateAllTieringAttribute(null);
                    dev.initAllSASAndBASAndBAT();
                }catch(Exception e){}
            }
        } catch (JobException jobEx) {
            return RaidToolLib.Fail(raidcmd, jobEx);
        }

        return RaidToolLib.Successful(raidcmd);
    }
    
    /**
     * Accepts only "<pool>" (exactly 3 args). Fails if the pool has no tier groups; otherwise
     * disables its tiering.
     */
    private int setPoolTierDisable(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3] + ""});
        }
        
        Device dev = raidcmd.m_device;
        
        if(!dev.isStorageTieringEISupport()){
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        } else if(!dev.isStorageTieringLicenseSupport()) {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        }
        
        try {
            dev.initAllSASAndBASAndBAT();
        } catch (Exception e) {
        }
        
        ArrayList<Integer> tierLevels = new ArrayList<Integer>();
        boolean noPrompt = false;
        boolean reset = true;
        SAS pool = null;
        for (int i = 2; i < arrayParms.length; i++) {
            switch (i) {
                case 2: {
                    long poolId = 0;
                    try {
                        poolId = Long.parseLong(arrayParms[i], 16);
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    
                    pool = dev.getPoolObject(poolId);
                    if (pool == null) {
                        return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[i] + ""});
                    }
                    try{
                        // The tier groups are refreshed first so the count below reflects the
                        // device; a failed refresh leaves the old count in use.
                        pool.updateTierMediaExtentGroup();
                    }catch(Exception e){
                    }
                    if(pool.getTierGroupCount() <= 0){
                        return RaidToolLib.invalidParamter(raidcmd, "command_lv_has_no_tiering_configuration", new String[] {arrayParms[i] + ""});
                    }
                    break;
                }
                default: {

                    break;
                }

            }

        }
        
        try {
            PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
            poolJobs.disableTier(pool);
            
            if (raidcmd.getCLIMode().isInit()) {
                try {
                    pool.device.refreshMediaExtents(pool.getSASUid());
                    pool.updateAllTieringAttribute(null);
                } catch (Exception e) {
                }
            }
        } catch (JobException jobEx) {
            return RaidToolLib.Fail(raidcmd, jobEx);
        }
        return RaidToolLib.Successful(raidcmd);
    }
}
