package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.LOG;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handler for the "set" command. It splits the parameters into tokens and dispatches on the first
 * one. A few subcommands run without the device; every other one runs while the device is held by
 * forceLock.
 */
public class SET implements ICommand
{
    StdOutput stdOP;
    public int execute(RaidCmd raidcmd, String strParams) {
        stdOP = raidcmd.stdOP;
    	Device device = raidcmd.m_device;
    	String password = raidcmd.m_strPasswd;
        new StringTokenizer(strParams, " ");
        int retCode = 0;
        int idx = 0;
        Pattern pat = Pattern
                .compile(RaidCmd.CmdPattern);
		// A trailing space is appended before matching, and the same is done on every later
		// re-match, so the last token is matched the same way as the earlier ones. Keep this in
		// step with RaidCmd.CmdPattern.
		Matcher mat = pat.matcher(strParams + " ");
		String[] arrayParms = null;
		int len = 0;
		int groupCount = 0;
		// First pass counts only the non-blank matches so the array can be sized exactly; blank
		// matches are skipped here and in the second pass alike. Both loops must use the same
		// test, or arrayParms is either left with null slots or overflows.
		while (mat.find()) {		
			if ("".equals(mat.group().trim())) {				
			} else {
				len++;
			}
			groupCount++;
		}
		arrayParms = new String[len];
		mat.reset();
		
		// The matcher is rebuilt on the same text for the second pass, which fills arrayParms with
		// the trimmed tokens in input order.
		mat = pat.matcher(strParams + " ");
		groupCount = 0;
		while (mat.find()) {
			if ("".equals(mat.group().trim())) {
			} else {						
				arrayParms[idx] = mat.group().trim();
				idx++;
			}
			groupCount++;
		}
		
	    // An empty or all-blank parameter string gives a zero-length array; it is reported as an
	    // incomplete command before arrayParms[0] is read.
	    if(arrayParms.length <= 0){
	        return RaidToolLib.IncompleteCmd(raidcmd);
	    }
	    if(arrayParms[0].equalsIgnoreCase("interrupt")){
	        return setInterruptPort(raidcmd,arrayParms);    
	    }
	    else if(arrayParms[0].equalsIgnoreCase("history")){
	        if(arrayParms.length == 2){
	            try{
	                // History length is accepted only in the range 0 to 255 inclusive. For example
	                // "history 256" prints the boundary message and returns 5, and "history abc"
	                // falls into the NumberFormatException branch and also returns 5.
	                if((Integer.parseInt(arrayParms[1]) > 255)||(Integer.parseInt(arrayParms[1]) < 0)){
	                    stdOP.setValues("", 1, 5, "command_set_history_exceed_boundary", new String[]{""+arrayParms[1]}, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                    return 5;
	                }
	                else{
	                raidcmd.m_AllCommands.SetMaxHistoryCmd(Integer.parseInt(arrayParms[1]));
	                    stdOP.setValues("", 1, 0, "", null, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                return 0;
	                }
	            }
	            catch(NumberFormatException nfe){
	                stdOP.setValues("", 1, 5, "", null, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 5;
	                }
	            }
	        else{
	            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
		        raidcmd.println(stdOP.getOutput());            
	            return 3;
	            
	        }
	        }
	    else if(arrayParms[0].equalsIgnoreCase("log")){
	        // Length 3 or less means nothing can follow "log". The rest of the text is passed to
	        // LOG from index 4, which skips the word "log" and the single separator after it. This
	        // relies on "log" being the very first characters of strParams, so input with leading
	        // spaces is shifted.
	        if(strParams.length() <= 3)
	        {
	            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
		        raidcmd.println(stdOP.getOutput());            
	            return 3;
	        }
	        LOG log  = new LOG();
	        return log.execute(raidcmd, strParams.substring(4));
	    }
	    
	    // Every branch below this point needs the device lock; interrupt, history and log have
	    // already returned, so they run without a connected device. A lock failure prints code 13
	    // and returns before any setting is touched.
	    if(null != device)
        {
            try
            {
                device.forceLock(password, 0);
            }
            catch(Exception e)
            {
            	stdOP.setValues("", 1, 13, "", null, null, null);
		        raidcmd.println(stdOP.getOutput());
                RaidToolLib.printDbg(e.toString(), e);
                return 13;
            }
        }
        else
            return RaidToolLib.DeviceNotConnected(raidcmd);
	    
	    try
        {
            // isInit is never changed before it is passed on, so setSSDCacheService always
            // receives false from this dispatcher.
            boolean isInit = false;
	       
	        if(arrayParms[0].equalsIgnoreCase("controller") || arrayParms[0].equalsIgnoreCase("ctlr"))
	            retCode = setControllerSetting(raidcmd, arrayParms);
            else if(arrayParms[0].equalsIgnoreCase("threshold"))
                retCode = setThreshold(raidcmd, arrayParms);

	        else if(arrayParms[0].equalsIgnoreCase("password")){
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("no-confirm")){
	                retCode = setControllerPasswordNoConfirm(raidcmd, arrayParms);
	            }
	            else{

			        if(arrayParms.length >= 2)
			        {
		                // For password commands the raw text is tokenized again after empty quote
		                // pairs are removed. Unlike the first pass, this loop keeps blank matches,
		                // so an empty token can still reach setControllerPassword as an element of
		                // the array.
		                strParams = strParams.replace("\"\"", "");
		                strParams = strParams.replace("''", "");
		                //加密码的例外处理
		                pat = Pattern.compile(RaidCmd.CmdPattern);
		        		mat = pat.matcher(strParams + " ");
		        		len = 0;
		        		groupCount = 0;
		        		// Here every match is counted and stored, blank or not, so len equals the
		        		// number of matches and no slot in the new array stays null.
		        		while (mat.find()) {		
		        			len++;
		        			groupCount++;
		        		}
		        		arrayParms = new String[len];
		        		mat.reset();
		        		mat = pat.matcher(strParams + " ");
		        		int i=0;
		        		while (mat.find()) {
		        			arrayParms[i] = mat.group().trim();	
		        			i++;
		        		}
			        }
	            
			        retCode = setControllerPassword(raidcmd, arrayParms);
	            }
	        }
	        else if(arrayParms[0].equalsIgnoreCase("cache"))
	            retCode = setControllerCache(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("disk"))
            {
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("smtest"))
	            {
	            	retCode = setDiskSMARTtest(raidcmd, arrayParms);
	            }
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("saving"))
	            {
	            	retCode = setDiskSaving(raidcmd, arrayParms);
	            }
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("flash"))
	            {
	            	retCode = setDiskFlash(raidcmd, arrayParms);
	            }
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("power")) {
					retCode = setDiskPower(raidcmd, arrayParms);
				} 
	            else
	            {
	            	retCode = setControllerDiskSetting(raidcmd, arrayParms);
	            }
            }
	        else if(arrayParms[0].equalsIgnoreCase("baddrive"))
                retCode = setBadDisk(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("channel") || arrayParms[0].equalsIgnoreCase("ch"))
	        {
	        	// The length check does not guard index 1: a bare "channel" or "ch" throws
	        	// ArrayIndexOutOfBoundsException, which the generic catch below turns into a Fail
	        	// result.
	        	if(arrayParms.length >= 1 && arrayParms[1].equalsIgnoreCase("owner"))
	        	{
	        		retCode = setControllerChannelOwner(raidcmd,arrayParms);
	        	}
	        	else
	        	{
	        		retCode = setControllerChannelSetting(raidcmd, arrayParms);
	        	}
	        }
	        else if(arrayParms[0].equalsIgnoreCase("host"))
	            retCode = setControllerHostSideParameter(raidcmd, arrayParms);
	        else if (arrayParms[0].equalsIgnoreCase("rs232")) {
	        	retCode = setRs232Port(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("nvram")) {
	        	retCode = setControllerNvram(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("net")){
	        	// arrayParms[1] is read without a length check, so a bare "net" ends in the
	        	// generic Fail path. When the word after "net" is not "protocol", the device
	        	// decides between the newer and older network-channel handlers.
	        	if(arrayParms[1].equalsIgnoreCase("protocol"))
	        	{
	        		retCode = setNetworkProtocol(raidcmd,arrayParms);
	        	}
	        	else if(device.supportNewIPStruc())
	            	retCode = setControllerNetworkChannelNew(raidcmd, arrayParms);
	        	else
	            	retCode = setControllerNetworkChannel(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("task"))
	            retCode = setControllerTask(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("ld") || arrayParms[0].equalsIgnoreCase("logical-drive"))
	        {
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("saving"))
	                retCode = setLDSaving(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("shutdown"))
	                retCode = setLDShutdown(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("undelete"))
	            	retCode = setLDUndelete(raidcmd, arrayParms);
	            else if(arrayParms.length >=2 && arrayParms[1].equalsIgnoreCase("sed"))
	            {
	            	if(arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("enable"))
	            		retCode = setLDSED(raidcmd, arrayParms,true);
	            	else if(arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("disable"))
	            		retCode = setLDSED(raidcmd, arrayParms,false);
	            	else if(arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unlock"))
	            		retCode = setLDSEDUnlock(raidcmd, arrayParms);
	            	else if(arrayParms.length >= 3 )
	            		retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
	            	else 
	            		retCode = RaidToolLib.noRequiredParamter(raidcmd);
	            }
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("status"))
	                retCode = setLDStatus(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("restart"))
	                retCode = setLDrestart(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("config"))
	                retCode = setLDconfig(raidcmd, arrayParms);
	            else
	            	retCode = setLogicalDriveSetting(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("ldm")){
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("status"))
	                retCode = setLDMstatus(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("order"))
	                retCode = setLDMorder(raidcmd, arrayParms);
	            else
	                retCode = RaidToolLib.noRequiredParamter(raidcmd);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("schedule")) {
	        	// "schedule" followed by anything other than "host" leaves retCode at 0, so it
	        	// reports success without doing anything.
	        	if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("host")) {
	        		retCode = setHostScheduleTask(raidcmd, arrayParms);
	        	}
	        }
	        else if (arrayParms[0].equalsIgnoreCase("cloudgateway")) {
	        	retCode = setCloudGatewayTask(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("iqn")) {
	        	if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("group")) 
	        	{
		        	if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("assign")) {
		        		retCode = setIqnGroupAssign(raidcmd, arrayParms);
		        	}
		        	else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unassign")) 
		        	{
		        		retCode = setIqnGroupUnassign(raidcmd, arrayParms);
		        	}
		        	else {
		        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        	}
	        	}
	        	else 
	        	{
	        		retCode = iqnSetting(raidcmd, arrayParms);
	        	}
	        	
	        }
	        else if (arrayParms[0].equalsIgnoreCase("si") || arrayParms[0].equalsIgnoreCase("snapshot-image")) {
	        	if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("mount")) {
	        		retCode = setVVorSIMount(raidcmd,arrayParms);
	        	}else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("unmount"))
                {
                	retCode = setVVorSIUnmount(raidcmd,arrayParms);
                }
	        	else {
	        		retCode = setBATSetting(raidcmd, arrayParms);
	        	}
	        }
	        else if (arrayParms[0].equalsIgnoreCase("session")) {
	        	retCode = setSession(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("opid")) {
	            retCode = setDevicePlaneID(raidcmd,arrayParms);
	        }
	         else if (arrayParms[0].equalsIgnoreCase("replica")) {
	         	retCode = setReplica(raidcmd, arrayParms);
	         }
	         else if (arrayParms[0].equalsIgnoreCase("remote")) {
		         retCode = setRemote(raidcmd,arrayParms);
	         }
	        else if(arrayParms[0].equalsIgnoreCase("part") || arrayParms[0].equalsIgnoreCase("partition")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("expand"))
	                retCode = setVVExpand(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("purge"))
	                retCode = setVVPurge(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("reclaim"))
	                retCode = setVVReclaim(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("reclaimForGS"))
	                retCode = setVVReclaimForGS(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-resided"))
                    retCode = setVVTierResided(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("mount"))
	            	retCode = setVVorSIMount(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("unmount"))
	            	retCode = setVVorSIUnmount(raidcmd,arrayParms);
	            else
	                retCode = setVV(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("lv") || arrayParms[0].equalsIgnoreCase("logical-volume")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("expand"))
	                retCode = setPoolLVExpand(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("add"))
	                retCode = setPoolAdd(raidcmd, arrayParms,false);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("threshold"))
	            	retCode = setPoolThreshold(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-enable"))
                    retCode = setPoolTierEnable(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("multi-tier"))
                    retCode = setPoolMultiTier(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-disable"))
                    retCode = setPoolTierDisable(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-reserved") && raidcmd.getCLIMode().supportFullTier())
                    retCode = setPoolTierReserved(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-migrate"))
                    retCode = setPoolTierMigrate(raidcmd,arrayParms);
	            else
	               retCode = setPool(raidcmd,arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("device")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("flash"))
                {
                    retCode = setDeviceFlash(raidcmd, arrayParms);
                }
                else
                    retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[1]});
	        }
	        else if(arrayParms[0].equalsIgnoreCase("snmptrap"))
	            retCode = setSnmptrap(raidcmd, arrayParms);
	        else if (arrayParms[0].equalsIgnoreCase("ssd-cache")) {
	        	if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("service")) {
	        		retCode = setSSDCacheService(raidcmd, arrayParms, isInit);
	        	}
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("add")) {
	                retCode = setSSDCacheAdd(raidcmd, arrayParms);
	            }
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("remove")) {
	                retCode = setSSDCacheRemove(raidcmd, arrayParms);
	            }
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("sed")) {
	                if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("enable")) {
	                    retCode = setSSDCacheSED(raidcmd, arrayParms,true);
	                }
	                else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("disable")) {
	                    retCode = setSSDCacheSED(raidcmd, arrayParms,false);
	                }
	                else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unlock")) {
	                	retCode = setSSDCacheSEDUnlock(raidcmd, arrayParms);
	                } 
	                else if (arrayParms.length >= 3) {
	                	retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
	                }
	                else {
		        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        	}
	            }
	            else if (arrayParms.length >= 2) {
	            	retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[1]});
	            }
	            else {
		        	retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        }
	        }
	        else if (arrayParms[0].equalsIgnoreCase("sed")) {
                // Same re-tokenization as in the controller password branch: empty quote pairs are
                // stripped and blank matches are kept. The inner length check always holds,
                // because this branch is entered only when the length is above 1.
                if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("password")) {
                	if(arrayParms.length >= 2)
			        {
		                strParams = strParams.replace("\"\"", "");
		                strParams = strParams.replace("''", "");
		                //加密码的例外处理
		                pat = Pattern.compile(RaidCmd.CmdPattern);
		        		mat = pat.matcher(strParams + " ");
		        		len = 0;
		        		groupCount = 0;
		        		while (mat.find()) {		
		        			len++;
		        			groupCount++;
		        		}
		        		arrayParms = new String[len];
		        		mat.reset();
		        		mat = pat.matcher(strParams + " ");
		        		int i=0;
		        		while (mat.find()) {
		        			arrayParms[i] = mat.group().trim();	
		        			i++;
		        		}
			        }
                        retCode = setSEDPassword(raidcmd, arrayParms);

                } else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("erase"))
	            {
	                retCode = setSEDErase(raidcmd, arrayParms);
	            }
                else if (arrayParms.length >= 2) {
                	 retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[1]});
                }
                else {
		        	retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        }
            }
	        else if(arrayParms[0].equalsIgnoreCase("hostboard"))
	            retCode = setHostboard(raidcmd, arrayParms, false);
	        else if(arrayParms[0].equalsIgnoreCase("flush"))
	            retCode = setVVFlushSetting(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("dbflush"))
	        	retCode = setDbFlushSetting(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("iostat")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("thread"))
	                retCode = setIOStatThread(raidcmd, arrayParms);
	            else
	                retCode = setIOStatistic(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("license")) {
	        	retCode = setLicenseEnable(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("enclosure-led"))
	            retCode = setEnclosureLED(raidcmd, arrayParms);
            else if (arrayParms[0].equalsIgnoreCase("wwn")) {
                // Exactly three tokens are taken as a WWN assignment before the "group" keyword is
                // checked. So "wwn group assign" with no further argument goes to setWWN, not to
                // the group handler.
                if (arrayParms.length == 3)
                    retCode = setWWN(raidcmd, arrayParms);
                else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("group")) 
                {
                	if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("assign")) {
            			retCode = setWwnGroupAssign(raidcmd, arrayParms);
            		}
            		else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unassign")) 
            		{
            			retCode = setWwnGroupUnassign(raidcmd, arrayParms);
            		}
            		else {
		        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        	}
                }
                else
	                retCode = RaidToolLib.noRequiredParamter(raidcmd);
            }
	        else if(arrayParms[0].equalsIgnoreCase("ups"))
	            retCode = setUPS(raidcmd, arrayParms);
	        else if (arrayParms[0].equalsIgnoreCase("snmp")) {
	        	// arrayParms[1] is read without a length check; a bare "snmp" ends in the generic
	        	// Fail path.
	        	if (arrayParms[1].equalsIgnoreCase("receiver")) {
	        		retCode = setSNMPReceiver(raidcmd, arrayParms);
	        	}
	        	else {
	        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
	        	}
	        }
	        else if (arrayParms[0].equalsIgnoreCase("subfolder")) {
	        	retCode = setSubfolder(raidcmd,arrayParms);
	        }
	        else {
	        	retCode = RaidToolLib.unknownParamter(raidcmd);
	        }

        }
        catch(NumberFormatException e)
        {
            if(arrayParms[0].equalsIgnoreCase("controller") || arrayParms[0].equalsIgnoreCase("ctlr"))
                retCode = RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{""+arrayParms[2]});
            else
            	retCode = RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", null);
        }
        catch(Exception e)
        {
        	retCode = RaidToolLib.Fail(raidcmd);
        }

        // Runs after both the success path and both catch blocks, so the lock taken by forceLock
        // is released whatever the sub-handler did. Any error from unLock is swallowed so that it
        // cannot replace the result code of the command.
        try
        {
            device.unLock();
        }
        catch(Exception e)
        {
        }
        return retCode;
    }
}
