package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.dataService.BAT;
import jalterix.jobs.JobException;
import jalterix.jobs.threads.SEDJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import tool.Tool;

public class CREATE implements ICommand {

		
	StdOutput stdOP = null;
	private int createSnmptrap(RaidCmd raidcmd, String[] arrayParms) 
	{
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
	
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""} );
			

		// The configuration file lives in reserved space, so nothing is read or written when that
		// space is unavailable.
		if (!raidcmd.m_device.isReservedSpaceAvailable())
			return RaidToolLib.Fail(raidcmd, "command_cannot_access_reserved_space", null);
			
		String ip = "0.0.0.0";
		int severityIdx = -1;
		
		// IP
		ip = arrayParms[1];
		// A quoted empty argument becomes an empty string so it fails the IP check below instead
		// of being taken as text.
		if( ip.equals("\"\"") || ip.equals("''") )
			ip = "";
		
		if( ip.length() == 0 || RaidCmd.isValidIpGeneral(ip)==false )
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
		
		
		// severity
		if( arrayParms.length == 3 )
		{
			if( arrayParms[2].startsWith("severity=")==false )
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""} );
			else
			{
				// The value after the 9-character "severity=" prefix maps to 1, 2 or 3; with no
				// severity argument, 1 is used.
				if( arrayParms[2].substring(9).equalsIgnoreCase("notification") )
					severityIdx = 1;
				else if( arrayParms[2].substring(9).equalsIgnoreCase("warning") )
					severityIdx = 2;
				else if( arrayParms[2].substring(9).equalsIgnoreCase("critical") )
					severityIdx = 3;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""} );
			}
		}
		else
			severityIdx = 1;
		
		// Begin
		final int CFG_HEADER_SIZE = 8;
		final int CFG_RECEIVER_DATA_SIZE = 64;
		boolean isSnmpCfgExist = true;
				
		byte[] snmpCfg = null;
		
		
		try
		{
			snmpCfg = raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg", raidcmd.m_device.deviceID);
		}
		catch (AgentException e) 
		{
			// A read failure from the agent is treated as no file yet, so a new file is built from
			// scratch; an I/O failure aborts instead.
			isSnmpCfgExist = false;
		}
		catch (IOException e) 
		{
			return RaidToolLib.Fail(raidcmd);
		}		
		
		// A null or empty result also means the file is rebuilt from scratch rather than appended
		// to.
		if( snmpCfg == null )
			isSnmpCfgExist = false;
		else if( snmpCfg.length == 0 )
			isSnmpCfgExist = false;
			
		byte[] snmpCfgToWrite = null;
		int newSnmpCfgLength = 0;
		
		
		if( isSnmpCfgExist )
		{
			// The new buffer is the old file plus one 64-byte record; with two receivers, 8 + 2*64
			// = 136 bytes grows to 200.
			newSnmpCfgLength = snmpCfg.length + CFG_RECEIVER_DATA_SIZE;
			
			snmpCfgToWrite = new byte[newSnmpCfgLength];
			System.arraycopy(snmpCfg, 0, snmpCfgToWrite, 0, snmpCfg.length);
			
			// The header's receiver count is a 2-byte field at offset 4; a file already holding 25
			// receivers is refused before anything is written.
			int numOfReceivers = Tool.getInt(snmpCfg, 4, 2);
			
			if( numOfReceivers >= 25 )
				return RaidToolLib.invalidConfig(raidcmd, "command_max_number_for_snmp_trap_receiver_is_twenty_five", null);
			
			for( int i = 0 ; i < numOfReceivers ; i++ )
			{
				// Each receiver record is 64 bytes after the 8-byte header; the IP text fills the
				// first 63 bytes and is trimmed before comparing, so the severity byte never takes
				// part in the duplicate check.
				String existIp = new String( Tool.getByte(snmpCfg, CFG_HEADER_SIZE + i * CFG_RECEIVER_DATA_SIZE, CFG_RECEIVER_DATA_SIZE - 1) ).trim();	
				
				if( existIp.equalsIgnoreCase(ip) )
					return RaidToolLib.invalidConfig(raidcmd, "command_receiver_ip_address_already_exists", new String[]{ip + ""} );
			}
			
			// set number of receivers
			Tool.setValue(snmpCfgToWrite, numOfReceivers + 1, 4, 2);
						
			// append the new receiver at the end, its last byte holds the severity
			Tool.setValue(snmpCfgToWrite, ip.getBytes(), snmpCfg.length, ip.getBytes().length);
			// The severity goes in the last byte of the appended record, which is the last byte of
			// the whole buffer, so appending only works while records stay at the tail of the
			// file.
			Tool.setValue(snmpCfgToWrite, severityIdx, newSnmpCfgLength - 1, 1);
		}			
		else
		{
			// all from scratch

			newSnmpCfgLength = CFG_HEADER_SIZE + CFG_RECEIVER_DATA_SIZE;;
			
			snmpCfgToWrite = new byte[newSnmpCfgLength];
			
			Tool.setValue(snmpCfgToWrite, 1, 0, 1);
			Tool.setValue(snmpCfgToWrite, 0, 1, 1);
			Tool.setValue(snmpCfgToWrite, 0, 2, 1);
			// The receiver count at offset 4 starts at 1, matching the one record written below.
			Tool.setValue(snmpCfgToWrite, 1, 4, 2);
			Tool.setValue(snmpCfgToWrite, 1, 6, 1);
			Tool.setValue(snmpCfgToWrite, ip.getBytes(), CFG_HEADER_SIZE, ip.getBytes().length);
			Tool.setValue(snmpCfgToWrite, severityIdx, newSnmpCfgLength - 1, 1);
			
		}
		
		//	update
		try
		{
			raidcmd.m_device.getAgent().writeFileExt3("/cfg/snmp.cfg",snmpCfgToWrite,raidcmd.m_device.deviceID);
		}
		catch (AgentException e) 
		{
			return RaidToolLib.Fail(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}

	
    /**
     * Command Function include:
     * 1.Create logical drive, host lun map, wwn alias, schedule, cloud gateway
     * 2.Create IQN, ISNS, trunk group
     * 3.Create snapshot image, multi snapshot image, logical volume, partition, replica
     * 4.Create snmp trap receiver, sed keyfile, flush setting, actionlog, subfolder
     */
    @Override
    public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;

		Device device = raidcmd.m_device;

		int retCode = 0;
		String password = raidcmd.m_strPasswd;
		StringTokenizer st = new StringTokenizer(strParams, " ");
		
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(strParams + " ");
		int len = 0;
		int matchTotal = 0;

		// The first pass only counts the non-blank matches so the argument array can be sized
		// exactly; the second pass fills it in the same order.
		while (mat.find()) {
			if (!"".equals(mat.group().trim()))
				len++;
			matchTotal++;
		}
		String arrayParms[] = new String[len];
		mat.reset();
		mat = pat.matcher(strParams + " ");

		int idx = 0;
		int scanned = 0;

		while (mat.find()) {
			if (!"".equals(mat.group().trim())) {
				arrayParms[idx] = mat.group().trim();
				idx++;
			}
			scanned++;
		}

		if (arrayParms.length <= 0)
			return RaidToolLib.IncompleteCmd(raidcmd);
		
			
		if (device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);
					
        boolean isInit = false;
		try 
		{
			// The device is locked for the whole command; a lock failure prints status 13 and
			// returns before any handler runs.
			device.forceLock(password, 0);
		}
		catch(AgentException ae)
		{
		    stdOP.setValues("", 1, 13, 
		    		"", null, null,null);
			raidcmd.println(stdOP.getOutput());
		    RaidToolLib.printDbg(ae.toString(), ae);
		    return 13;
		}
		
		try 
		{	
			
		
			if (arrayParms[0].equalsIgnoreCase("ld") || arrayParms[0].equalsIgnoreCase("logical-drive")) 			// logical-drive
			{
				retCode = CreateLogicalDrive(raidcmd, arrayParms, isInit);
			} 
			else if (arrayParms[0].equalsIgnoreCase("map"))															// host lun
			{
		        if (!device.isSupportNewFilter)
		        {
					retCode = CreateHostLunMap(raidcmd, arrayParms, isInit);
				}
		        else
		        {
					retCode = CreateHostLunMapNewFilter(raidcmd, arrayParms, isInit);
			    }
			}
			else if (arrayParms[0].equalsIgnoreCase("wwn")) 						// wwn Group
			{
		        if (!raidcmd.m_device.isCustomizedActive("supportLunFilter"))
		        {
	    			retCode = RaidToolLib.invalidStatus(raidcmd,"command_show_wwn_filter_disable",null);
		        }
		        else
		        {
					retCode = AddHbaWWnAlias(raidcmd, arrayParms);
			    }
			}
			else if (arrayParms[0].equalsIgnoreCase("schedule"))					// schedule
		    {
		        if( arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("host") )
		            retCode = createHostScheduleTask(raidcmd, arrayParms);
		        else
		    	    retCode = CreateScheduleTask(raidcmd, arrayParms);
		    } 
			else if (arrayParms[0].equalsIgnoreCase("cloudgateway"))
		    {
				retCode = createCloudGateway(raidcmd, arrayParms);
			}    
			else if (arrayParms[0].equalsIgnoreCase("iqn")) // iqn 
		    {
				retCode = iqnCreation(raidcmd, arrayParms);
			} 
			else if (arrayParms[0].equalsIgnoreCase("isns")) 
			{
				retCode = createISNS(raidcmd, arrayParms);
			}
			else if (arrayParms[0].equalsIgnoreCase("trunk")) 
			{
				retCode =  createTrunkGroup(raidcmd, arrayParms);
			}
			else if (arrayParms[0].equalsIgnoreCase("si") 
					|| arrayParms[0].equalsIgnoreCase("snapshot-image"))  // snapshot image (sas)
			{
				retCode =   createSnapshot(raidcmd, arrayParms);
			}
			else if (arrayParms[0].equalsIgnoreCase("multi-si"))					// multi-snapshot image (Multi-sas)
			{
				retCode =  createMultiSnapshot(raidcmd, arrayParms);
			} 
			else if (arrayParms[0].equalsIgnoreCase("lv")
					|| arrayParms[0].equalsIgnoreCase("logical-volume")) 		// logical-volume (bas)
			{
			    if( arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("threshold") )  // create threshold
    			    retCode =  createPoolThreshold(raidcmd, arrayParms);
			    else
			        retCode =  createPoolFromLD(raidcmd, arrayParms, isInit);  // create pool
			} 
			else if (arrayParms[0].equalsIgnoreCase("part")
					|| arrayParms[0].equalsIgnoreCase("partition")) 			// partition - create volume (bat)
			{
				retCode =  createVirtualVolume(raidcmd, arrayParms,  isInit);
			}
	 		else if (arrayParms[0].equalsIgnoreCase("replica"))						// replica - snapshot volume (sas)
			{
				retCode =  createReplica(raidcmd, arrayParms,  isInit);
			}
	 		else if(arrayParms[0].equalsIgnoreCase("snmptrap"))
	 		{
	 			retCode =  createSnmptrap(raidcmd, arrayParms);
	 		}
	 		else if(arrayParms[0].equalsIgnoreCase("sed"))
	 		{
	 			if( arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("keyfile"))
	 			{
	 				retCode =  createSEDKeyFile(raidcmd, arrayParms);
	 			}
	 			else
	 			{
	 				// Reached when "sed" has no second argument too, in which case indexing
	 				// arrayParms[1] throws and the outer handler reports a plain failure.
	 				retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""} );
	 			}
	 			
	 		}
	 		else if(arrayParms[0].equalsIgnoreCase("flush"))
	 		{
	 			retCode =  CreateVVFlushSetting(raidcmd, arrayParms);
	 		}
	 		else if (arrayParms[0].equalsIgnoreCase("actionlog"))							// actionlog
	        {
	 			retCode =  CreateActionLog(raidcmd, arrayParms);
	        }
	 		else if (arrayParms[0].equalsIgnoreCase("subfolder"))							// subfolder
	        {
	 			retCode =  CreateSubfolder(raidcmd, arrayParms);
	        }
			else 
			{
			    retCode = RaidToolLib.unknownParamter(raidcmd);
			}

		}catch(Exception e)
		{
		    retCode = RaidToolLib.Fail(raidcmd);
		}
		
		// Unlock runs on every path once the lock is held, including after a handler throws; its
		// own failures are ignored so the return code is kept.
		try {device.unLock();}catch(Exception e){}
		return retCode;
	}

	private int createISNS(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
		boolean reset = false;
		boolean noPrompt = false;
		boolean cmdNeedReset = true;
		StdOutput stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		if (!device.supportISNS())
			return RaidToolLib.notSupportFW(raidcmd, "", null);
		
		for (int i = 1; i < arrayParms.length; i++)
		{
			// Spaces are stripped and the argument is split on commas, so "-r" and "-y" are
			// recognised only as the first item of an argument.
			String[] ips = arrayParms[i].replace(" ", "").split("[,]");
			
			if (ips[0].equalsIgnoreCase("-r"))
			{
				reset = true;
			}
			else if (ips[0].equalsIgnoreCase("-y"))
			{
				noPrompt = true;
			}
			else
			{
				for (int j = 0; j < ips.length; j++)
				{
					String ip = ips[j].trim();
					if (!RaidCmd.isValidIp(ip))
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ip + ""} );
					
					try
					{
						// clear the flag first, then read whether this change needs a reset
						device.getAndClearShouldResetFlag();
						device.setPageData(device.getPage69().getAddIPPageData(false, ip));
						cmdNeedReset = device.getAndClearShouldResetFlag();
					}
					catch (Exception ee)
					{
						return RaidToolLib.Fail(raidcmd, "command_set_ip_fail", new String[]{ip + ""} );
					}
				}
			}
		}
		
		String status = "";
		// With no IP argument at all, cmdNeedReset stays true and the reset step still runs.
		if (cmdNeedReset)
			status = UTILITY.doReset(raidcmd, reset, noPrompt);
		
		return RaidToolLib.Successful(raidcmd, status, null);
	}

	private int createTrunkGroup(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
		boolean reset = false;
		boolean noPrompt = false;
		int addStatus = 1;
		
		if (!device.isISCSI())
			return RaidToolLib.InvalidTarget(raidcmd, "command_show_iqn_not_support", null);
		
		try
		{
			device.initAllChannels();
			device.initAllHostLuns();
		}
		catch (Exception e)
		{
			return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_data_fail", null);
		}
		
		if (!device.isSupportTrunkGroup())
			return RaidToolLib.notSupportFW(raidcmd, "", null);
		
		ArrayList<Integer> argChs = new ArrayList<>();
		for (int i = 1; i < arrayParms.length; i++)
		{
			String[] phyChNums = arrayParms[i].replace(" ", "").split("[,]");
			
			if (phyChNums[0].equalsIgnoreCase("-r"))
			{
				reset = true;
			}
			else if (phyChNums[0].equalsIgnoreCase("-y"))
			{
				noPrompt = true;
			}
			else
			{
				for (int j = 0; j < phyChNums.length; j++)
				{
					try
					{
						argChs.add(Integer.valueOf(Integer.parseInt(phyChNums[j].trim())));
					}
					catch (Exception e)
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{phyChNums[j] + ""} );
					}
				}
			}
		}
		
		// every given channel must be a host channel
		Channel[] chs = device.getHostChannel();
		for (int iPhy : argChs)
		{
			boolean exist = false;
			for (Channel ch : chs)
			{
				if (ch.getPhysicalChannelNumber() == iPhy)
				{
					exist = true;
					break;
				}
			}
			if (!exist)
				return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_ch", new String[]{iPhy + ""} );
		}
		
		// At least two channels are needed, and the count may not exceed
		// Device.TRUNK_GRP_MAX_CHL_COUNT.
		if (argChs.size() < 2)
			return RaidToolLib.Fail(raidcmd, "command_trunk_group_contain_at_least_two_iscsi_channels", null);
		
		ArrayList<Channel> iChs = device.getISCSI_Channel();
		
		if (argChs.size() > Device.TRUNK_GRP_MAX_CHL_COUNT)
			return RaidToolLib.invalidParamter(raidcmd, "command_channel_count_exceed_trunk_group", new String[]{Device.TRUNK_GRP_MAX_CHL_COUNT + ""} );
		
		// mark which of the given iSCSI channels are file channels
		boolean existFileCh = false;
		boolean[] trunkCh = new boolean[argChs.size()];
		int len = 0;
		for (int iPhy : argChs)
		{
			boolean exist = false;
			// The flag is reset for each requested channel, so trunkCh[len] records only whether
			// that channel is a file channel.
			existFileCh = false;
			for (Channel c : iChs)
			{
				if (c.getPhysicalChannelNumber() != iPhy)
					continue;
				
				if (device.isGS() && device.isDedicatedMode() && c.isChannelShare() == 0 && c.getChannelOwner() > 0)
					existFileCh = true;
				
				exist = true;
				trunkCh[len] = existFileCh;
				
				// A channel that cannot be trunked stops the command before anything is created.
				if (!c.isTrunkable())
					return RaidToolLib.invalidConfig(raidcmd, "command_channel_belongs_to_MCS_trunk_group_or_is_mapped_to_host", new String[]{iPhy + ""} );
				
				break;
			}
			if (!exist)
				return RaidToolLib.notExist(raidcmd, "command_iscsi_channel_not_exist", new String[]{iPhy + ""} );
			
			len++;
		}
		
		int fileCh = 0;
		for (boolean s : trunkCh)
		{
			if (s)
				fileCh++;
		}
		
		// all file channels - create the trunk through the file service
		if (fileCh == trunkCh.length)
		{
			int[] candi = new int[argChs.size()];
			String trunkName = "";
			String trunkChannel = "";
			for (int i = 0; i < candi.length; i++)
			{
				// The trunk name and member list come from the channel numbers; channels 1 and 2
				// give "trunk add -n trunk_1_2 -m ch1 ch2".
				trunkName = trunkName + "_" + argChs.get(i);
				trunkChannel = trunkChannel + " ch" + argChs.get(i);
			}
			String trunkAddCommand = "trunk add -n trunk" + trunkName + " -m" + trunkChannel;
			try
			{
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, trunkAddCommand, "trunkAdd", "Set");
				JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "trunkAdd");
				return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			}
			catch (Exception ex)
			{
				return RaidToolLib.Fail(raidcmd);
			}
		}
		
		// no file channels - create the trunk on the device
		if (fileCh == 0)
		{
			try
			{
				int[] candi = new int[argChs.size()];
				for (int i = 0; i < candi.length; i++)
					candi[i] = argChs.get(i).intValue();
				
				addStatus = device.createTrunkGroup(candi);
				// A negative status is a failure; a positive one means the change needs a
				// controller reset, and zero needs none.
				if (addStatus < 0)
					return RaidToolLib.Fail(raidcmd);
			}
			catch (Exception e)
			{
				return RaidToolLib.Fail(raidcmd);
			}
			
			if (raidcmd.getCLIMode().isInit())
			{
				// In init mode the cached channel data is reloaded so later commands see the new
				// trunk group.
				try {device.initAllChannels();}catch(Exception e){}
			}
			
			String status = "";
			if (addStatus > 0)
				status = UTILITY.doReset(raidcmd, reset, noPrompt);
			
			return RaidToolLib.Successful(raidcmd, status, null);
		}
		
		return RaidToolLib.invalidParamter(raidcmd, "command_trunking_include_mix_channels", new String[]{""});
	}

	private int createSEDKeyFile(RaidCmd raidcmd, String[] arrayParms)
	{
		int minParam = 3;
		int maxParam = 3;
		
		if (arrayParms.length < minParam)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if (arrayParms.length > maxParam)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[maxParam] + ""} );
		
		Device dev = raidcmd.m_device;
		
		if (!dev.supportSelfEncryptDrive())
			return RaidToolLib.notSupportFW(raidcmd, "SSD_Cache_Pool_msg_FWNotSupport", null);
		
		if (!dev.isSelfEncryptDriveSupport())
			return RaidToolLib.LicenseInvalid(raidcmd, "SSD_Cache_Pool_msg_NoValidLicense", null);
		
		String param = "";
		for (int i = 2; i < arrayParms.length; i++)
		{
			switch (i)
			{
				case 2:
					// key file name
					param = arrayParms[i];
					// Only the third argument, the key file name, is read; the argument count is
					// fixed at exactly three.
					if ("".equals(param))
						return RaidToolLib.invalidParamter(raidcmd, "command_please_enter_file_name", null);
					break;
				default:
					break;
			}
		}
		
		SEDJobs sedJobs = new SEDJobs();
		try
		{
			sedJobs.createSEDKeyFile("", param);
		}
		catch (JobException e)
		{
			return RaidToolLib.Fail(raidcmd, e);
		}
		
		if (raidcmd.getCLIMode().isInit())
		{
			// In init mode the SED key is preloaded after the key file is created; a failure there
			// does not change the success result.
			try {dev.preLoadSEDKey();}catch(Exception e){}
		}
		
		return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{param + ""} );
	}

	private int enableFileSystem(RaidCmd raidcmd,BAT vvId) 
	{
        long basbatUid = -1;
        
    	basbatUid = vvId.getBATUid();
        
        try 
        {
        	QuickFunc.createDefaultMap(raidcmd.m_device, basbatUid, null, false, "internal");
        	return 0;
        }
        catch (JobException jobEx) 
        {
            // Cannot do map - refresh the device data and report the failure
        	try 
        	{
				raidcmd.m_device.initAllSASAndBASAndBAT();
	        	raidcmd.m_device.initRemoteMediaExtents();
	        	raidcmd.m_device.initAllHostLuns();
	        	raidcmd.m_device.initAllSMSAndSMP();
        	} 
        	catch (Exception e2) 
        	{}
        	return RaidToolLib.Fail(raidcmd, jobEx);
        }
    }
	
}
