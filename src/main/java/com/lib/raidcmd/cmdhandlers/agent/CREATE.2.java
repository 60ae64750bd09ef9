package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.LogicalDrive;
import jalterix.data.LunPackage;
import jalterix.data.PAGE110;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Handles the create subcommands for host WWN aliases, logical drives and logical volumes.
 * Handlers return 0 on success, 3 for missing arguments, 5 for invalid arguments, 14 for
 * unsupported features and 20 for limit violations.
 */
public class CREATE implements ICommand
{
	StdOutput stdOP;
	
	/**
	 * Adds a host WWN with an optional alias. Expects exactly the host id and the alias as
	 * arguments, and only works on fibre or SAS host channels.
	 */
	private int AddHbaWWnAlias(RaidCmd raidcmd, String[] arrayParms)
	{
		if(!(raidcmd.m_device.isHCFibre() || raidcmd.m_device.isHCSAS()))
		{
			return RaidToolLib.notSupportFW(raidcmd, "command_support_fibre_or_sas_host_channel_only", null);
		}

		if(arrayParms.length < 3)
			return  RaidToolLib.noRequiredParamter(raidcmd);
		else if(arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		
		Device device = raidcmd.m_device;
		String hostid = arrayParms[1];
		String AliasName = arrayParms[2];
		
		// Strips one pair of matching surrounding quotes so that quoted names containing spaces
		// are stored without the quotes.
		if((AliasName.startsWith("\"") && AliasName.endsWith("\"")) || (AliasName.startsWith("'") && AliasName.endsWith("'")))
			AliasName = AliasName.substring(1, AliasName.length() -1);

		String hostType = "";
		Vector<LunPackage> lps = null;
		try{
			lps =  raidcmd.m_device.getHostLun(255, 0, 255);
		}catch(Exception e){}
		
		if(arrayParms.length == 4)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		}
		// The alias length is checked after the quotes are stripped, so the quotes do not count
		// toward the 16-character limit.
		if(AliasName.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_alias_name_length_too_long", null);
		}
		//WWN need 16 Hex character.
		if(hostid.length() < 16)
		{
			String left = "0000000000000000";
			// Left-pads a short WWN with zeros to exactly 16 characters. For example, "1A2B"
			// becomes "00000000000000001A2B", and substring(4, 20) of that gives
			// "0000000000001A2B".
			hostid = (left + hostid).substring(hostid.length(),hostid.length()+16);
		}
		else if(hostid.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{hostid+""});
		}
		hostid = hostid.toUpperCase();
		// After upper-casing, every character must be 0-9 or A-F.
		for(int i=0;i<hostid.length();i++)
		{
			if(hostid.charAt(i) < '0' || hostid.charAt(i) > '9')
			{
				if(hostid.charAt(i) < 'A' || hostid.charAt(i) > 'F')
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{hostid+""});
			}
		}
		// All duplicate checks, for the alias and for the WWN, run against existing host LUN
		// entries before anything is written to the device. The WWN comparison ignores case.
		if(device.isAliasNameDuplicate(AliasName, hostid, true))
		{
			return RaidToolLib.invalidConfig(raidcmd, "Channel_SetAliasNameduplicated", new String[]{AliasName+""}); 
		}
		// An empty alias is allowed, and it is not compared against existing aliases.
		if(AliasName.length() > 0)
		{
			for(LunPackage lp: lps)
			{
				if(AliasName.equals(lp.getAliasName()))
					return RaidToolLib.invalidConfig(raidcmd, "command_invalid_config_alias_name_already_exist", new String[]{AliasName+""});
			}}
		for(LunPackage lp:lps)
		{
			if(hostid.equals(lp.getHostId().toUpperCase()))
				return RaidToolLib.invalidConfig(raidcmd, "command_host_id_with_name_already_exist", new String[]{hostid+""});
		}
		try
		{
			device.addWwn(hostid, AliasName);
		}
		catch(AgentException ae){
			return RaidToolLib.Fail(raidcmd);		
		} catch (EIException ae) {
			return RaidToolLib.EIException(raidcmd);	
		}
		// In init mode the cached WWN list is refreshed so that later commands see the new entry.
		if(raidcmd.getCLIMode().isInit())
		{
			try{
				device.initWWNs();
			}catch(Exception e){}
		}
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Parses a RAID level, then key=value options and a disk index list, and creates a logical
	 * drive. When show is set, the disk and drive caches are reloaded first. On success it prints
	 * the new LD index and ID.
	 */
	private int CreateLogicalDrive(RaidCmd raidcmd, String[] arrayParms, boolean show)
	{
		boolean needprompt = true;
		RaidCmd.Timer _timer = new RaidCmd.Timer(false);
		int writePolicy =0,stripe=0;
		int [] pdlist=null;
		String name = null;
		boolean on_line = true;
		int size = -1, RaidLevel=0, assign_slot = -1;
		Device device = raidcmd.m_device;
		
		PAGE110 page110 = null;
		String parm = null;
		
		if(show)
		{
			try{
				device.initAllDisks();
				device.initAllLogicalDrives();
			}catch(Exception e){}
		}
			
		if(arrayParms.length < 3)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
	//RAID Level
		if(arrayParms[1].equalsIgnoreCase("nr"))
			RaidLevel = 1;
		else if(arrayParms[1].equalsIgnoreCase("r0"))
			RaidLevel = 2;
		else if(arrayParms[1].equalsIgnoreCase("r1"))
			RaidLevel = 3;
		else if(arrayParms[1].equalsIgnoreCase("r3"))
			RaidLevel = 4;
		else if(arrayParms[1].equalsIgnoreCase("r4"))
			RaidLevel = 5;
		else if(arrayParms[1].equalsIgnoreCase("r5"))
			RaidLevel = 6;
		else if(arrayParms[1].equalsIgnoreCase("r6"))
		{
			page110 = device.getPage110();
			// RAID 6 needs 347 firmware, and also page 110 support whenever page 110 is available.
			if(!device.support347FW)
			{
				stdOP.setValues("", 1, 14, "command_creat_not_support_raid6", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 14;
			}
			if(page110 !=null && !page110.isSupportRAID6())
			{
				stdOP.setValues("", 1, 14, "command_creat_not_support_raid6", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 14;
			}
			RaidLevel = 7;
		}
		else
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// The default slot is 2 on 347 firmware and 0 otherwise. Naming slot A keeps this default,
		// and slot B becomes 3 or 1 to match.
		assign_slot = device.support347FW? 2:0;

		//parse the parameters
		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("assign=")){
				parm = arrayParms[i].substring(7);
				if(parm.equalsIgnoreCase(ArgString.slotA()))
				{
					// slot A keeps the default assignment
				}
				else if(parm.equalsIgnoreCase(ArgString.slotB()))
				{
					assign_slot= device.support347FW? 3: 1;
				}
				else if(parm.equalsIgnoreCase(ArgString.auto()) && device.isActiveMode())
				{
					// "auto" is accepted only in active mode. In any other mode it falls through
					// to the invalid-parameter branch.
					assign_slot = -1;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// When the low three bits of the redundant controller config are 0 or 7, the
				// secondary slot cannot be chosen. The check runs after the slot is parsed so the
				// rejection uses the firmware-dependent slot value.
				if((device.getPage51().getRControllerConfig() & 0x07) ==0 ||
						(device.getPage51().getRControllerConfig() & 0x07) == 0x07)
				{
					if(!device.support347FW && assign_slot == 1)
					{
						stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}
					else if(device.support347FW && assign_slot == 3)
					{
						stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}
				}
			}else if(arrayParms[i].startsWith("size="))
			{
				parm = arrayParms[i].substring(5);
				try{
					if(parm.indexOf("mb")>=0)
					{
						size = Integer.parseInt(parm.substring(0, parm.indexOf("mb")));
					}else if(parm.indexOf("gb")>=0){
						size = Integer.parseInt(parm.substring(0, parm.indexOf("gb")));
						// Gigabytes are converted to megabytes, so "2gb" gives 2048. Only
						// all-lowercase or all-uppercase suffixes are recognised. Mixed case such
						// as "Gb" reaches the plain parse and is rejected as invalid. A value with
						// no suffix is taken as megabytes.
						size = size * 1024;
					}
					else if(parm.indexOf("MB")>=0)
					{
						size = Integer.parseInt(parm.substring(0, parm.indexOf("MB")));
					}
					else if(parm.indexOf("GB")>=0)
					{
						size = Integer.parseInt(parm.substring(0, parm.indexOf("GB")));
						size = size * 1024;
					}
					else
					{
						size = Integer.parseInt(parm);
					}
				}
				catch(NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}else if(arrayParms[i].startsWith("stripe="))
			{
				parm = arrayParms[i].substring(7);
				try{
					stripe = Integer.parseInt(parm);
				}
				catch(NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

			}else if(arrayParms[i].startsWith("mode="))
			{
				parm = arrayParms[i].substring(5);
				if(parm.equalsIgnoreCase("online"))
				{
					on_line =true;
				}
				else if(parm.equalsIgnoreCase("offline"))
				{
					on_line = false;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

			
			}else if(arrayParms[i].startsWith("name="))
			{
				name = arrayParms[i].substring(5);
				if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")))
					name = name.substring(1, name.length() -1);
			}else if(arrayParms[i].startsWith("write="))
			{
				parm = arrayParms[i].substring(6);
				if(parm.equalsIgnoreCase("default"))
				{
					writePolicy = 0;
				}
				else if(parm.equalsIgnoreCase("write-through"))
				{
					// Write policy codes are 0 for default, 2 for write-through and 3 for
					// write-back. The logical volume path uses the same codes.
					writePolicy = 2;
				}
				else if(parm.equalsIgnoreCase("write-back"))
				{
					writePolicy = 3;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[i].equalsIgnoreCase("-y"))
			{
				needprompt = false;
			}else{
				// Any argument that matches no keyword is treated as a comma-separated disk index
				// list. If several such arguments are given, the last one wins.
				String [] _tmp = arrayParms[i].split(",");
				//make sure the parameter are disk index
				pdlist = new int[_tmp.length];
				for(int j =0;j<_tmp.length;j++)
				{
					try{
						pdlist[j]=Integer.parseInt(_tmp[j]);
					}
					catch(NumberFormatException nfe){
						raidcmd.println("Invalid Disk index: "+ _tmp[j]+" !\n");
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{_tmp[j]+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		} //Parameter parse end.
		
		// At least one disk list is required. Keyword options on their own are not enough.
		if(pdlist == null)
		{
			stdOP.setValues("", 1, 3, "command_please_specify_disk_indexes_to_create_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		if(pdlist.length > device.getSpecMaxDrviePerLD())
		{
			stdOP.setValues("", 1, 20, "command_maxDisk_perLD", 
					new String[]{device.getSpecMaxDrviePerLD()+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
	
		//check to make sure the maximal ld count not exceed
		if(device.checkSpecMaxLD())
		{
			int _c = device.getPage00().getMaxLDCount();
			stdOP.setValues("", 1, 20, "command_ld_reached_max_size", new String[]{_c+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		
		StringBuffer ld_index = new StringBuffer();
		int result_code = createLD(raidcmd,RaidLevel, pdlist, size, assign_slot, writePolicy,
				on_line, stripe, name, 0, ld_index, needprompt, _timer);	
		if(result_code == 0)
		{
			_timer.print();
			String ldID = "";
			try{
				ArrayList<LogicalDrive> lds= device.dataManager.getEIObjects(12);
				// createLD writes the new drive's index into ld_index, and that index selects the
				// drive from the refreshed list. If the lookup fails, the ID is reported as empty
				// rather than failing the command.
				LogicalDrive newld = lds.get(Integer.parseInt(ld_index.toString()));
				ldID = newld.getIdString();
			}catch(Exception e){}
			ArrayList<String> itemList = new ArrayList();
			itemList.add("(LD)");
			itemList.add("(LD-ID)");
			ArrayList<String>[] valueList = new ArrayList[1];
			valueList[0]=new ArrayList();
			valueList[0].add(ld_index.toString());
			valueList[0].add(ldID);
			return RaidToolLib.Successful(raidcmd, "", null , itemList, valueList);
		}
		return	result_code;
    }
	
	/**
	 * Creates a logical volume from a comma-separated LD index list in the first argument. The
	 * optional assign, write and raid options follow, and any other argument is rejected.
	 */
	private int CreateLogicalVolume(RaidCmd raidcmd, String [] arrayParms)
	{
		int assign_slot = 0, result_code,lv_write_policy=0, raid_level=0;
		Device device = raidcmd.m_device;
		boolean support_raid_1 = device.support349FW;
		
		if(arrayParms.length < 2)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		// Allows the LD list plus at most three options (assign, write, raid).
		if(arrayParms.length > 5){
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String parm = null;
		int[] ldlist=null;
		
		try{
			device.initAllLogicalDrives();
			device.initAllSASAndBASAndBAT();
		}catch(Exception e){}
		
		assign_slot = device.support351FW? 2:0;

		String [] _tmp = arrayParms[1].split(",");
		//make sure the parameter are LD indexes
		ldlist = new int[_tmp.length];

		for(int j=0;j<_tmp.length;j++)
		{
			try{
				ldlist[j]= Integer.parseInt(_tmp[j]);
			}
			catch(NumberFormatException nfe){
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{_tmp[j]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("assign=")){
				parm = arrayParms[i].substring(7);
				if(parm.equalsIgnoreCase(ArgString.slotA()))
				{
					assign_slot = 0;
				}
				else if(parm.equalsIgnoreCase(ArgString.slotB()))
				{
					assign_slot= 1;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				if((device.getPage51().getRControllerConfig() & 0x07)==0 ||
						(device.getPage51().getRControllerConfig() & 0x07)==0x07)
				{
					if(assign_slot == 1)
					{
						stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}
				}
			}else if(arrayParms[i].startsWith("write="))
			{
				parm = arrayParms[i].substring(6);
				if(parm.equalsIgnoreCase("default"))
				{
					lv_write_policy = 0;
				}
				else if(parm.equalsIgnoreCase("write-through"))
				{
					lv_write_policy = 2;
				}
				else if(parm.equalsIgnoreCase("write-back"))
				{
					lv_write_policy = 3;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}else if(arrayParms[i].startsWith("raid=")){
				// The raid option requires 349 firmware. Only r0 and r1 are accepted, and the
				// other known levels get a specific not-supported message.
				if(!support_raid_1)
				{
					stdOP.setValues("", 1, 14, "command_create_lv_raid_1_not_support", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 14;
				}
				parm = arrayParms[i].substring(5);
				if(parm.equalsIgnoreCase("r0")){
					raid_level = 2;
				}
				else if(parm.equalsIgnoreCase("r1"))
				{
					raid_level = 3;
				}
				else if(parm.equalsIgnoreCase("nr"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'nr'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r3"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r3'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r4"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r4'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r5"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r5'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r6"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r6'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}else {
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		// Slot 2 is only the firmware default. It is mapped back to 0 before createLV, so only 0
		// or 1 are passed on.
		if(assign_slot == 2)
			assign_slot = 0;
		
		// RAID 0 needs at least two logical drives, and RAID 1 needs an even count. For example,
		// three drives with r1 are rejected.
		if(raid_level == 2 && ldlist.length<2)
		{
			stdOP.setValues("", 1, 20, "command_create_lv_raid_0_need_more_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		if(raid_level == 3 && (ldlist.length % 2 !=0))
		{
			stdOP.setValues("", 1, 20, "command_create_lv_raid_1_need_even_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		
		result_code = createLV(raidcmd, ldlist, assign_slot, raid_level, lv_write_policy);
		return result_code;
	}
}
