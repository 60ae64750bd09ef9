package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles the DELETE command for partitions of a logical drive or volume, and for iSCSI IQNs. It
 * returns a numeric status and prints the matching message through stdOP.
 */
public class DELETE implements ICommand {
	
	StdOutput stdOP;

	/**
	 * Deletes a partition of an LD or LV after checking arguments, mapping and snapshot state, and
	 * asking for confirmation unless -y is given.
	 */
	private int DeletePartition(RaidCmd raidcmd, String[] arrayParms) {
		// The accepted form is keyword, ld/lv, index, then at most two of part=N and -y. That
		// makes 3 to 5 tokens.
		if(arrayParms.length < 3) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information" , null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if(arrayParms.length > 5){
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		boolean isLD = true;
		int idx = -1;
		int partIdx = -1;
		boolean bPrompt = true;
		Device device = raidcmd.m_device;
		ArrayList aLDs = null, aLVs = null;
		
		try{
			// Logical-drive or Logical-volume
			if(arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
				raidcmd.m_device.initAllLogicalDrives();
				aLDs = device.dataManager.getEIObjects(12);
				isLD = true;
			} 
			else if(arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume")) {
				raidcmd.m_device.initAllLogicalVolumes();
				aLVs = device.dataManager.getEIObjects(13);
				isLD = false;
			} else {
				stdOP.setValues("", 1, 3, "command_please_specify_ld_or_lv", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
		} catch (Exception ae) {	}

		try{
			idx = Integer.parseInt(arrayParms[2]);
			if(isLD) {
				if(idx >= aLDs.size()){
					stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{""+idx}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
			else {
				if(idx >= aLVs.size()){
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[]{"" + idx}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
		}catch(NumberFormatException nfe) {
			// Invalid parameter
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+arrayParms[2]}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// Options may come in any order. If part= is repeated, the last value wins. Any other
		// token is rejected.
		for(int j = 3; j< arrayParms.length; j++){
			if(arrayParms[j].startsWith("part=")){
				String parm = arrayParms[j].substring(5);
				try{
					partIdx = Integer.parseInt(parm);
					if(isLD){
						// A valid index lies in 0..count-1. With 3 partitions, part=3 fails
						// because 3 < 3+1, and part=-1 fails the sign test.
						if( ((LogicalDrive)aLDs.get(idx)).getPartitionCount() < partIdx+1 || partIdx < 0){
							stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[]{""+partIdx}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 11;
						}
					}
					else {
						if(((LogicalVolume)aLVs.get(idx)).getPartitionCount()< partIdx+1 || partIdx < 0){
							stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[]{""+partIdx}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 11;
						}
					}
				}catch(NumberFormatException nfe) {
					// Invalid parameter
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[j].equalsIgnoreCase("-y"))
				bPrompt = false;
			else{
				// Invalid parameter
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[j]});
				
			}
		}
		
		int ldlvID = -1;
		try{
			ArrayList parts = new ArrayList();
			if(isLD){
				ldlvID = ((LogicalDrive)aLDs.get(idx)).getLogicalDriveID();
				parts = ((LogicalDrive)aLDs.get(idx)).getPartitionList();
			}
			else {
				ldlvID = ((LogicalVolume)aLVs.get(idx)).getId();
				parts = ((LogicalVolume)aLVs.get(idx)).getPartitionList();
			}
			
			//LD or LV mapped?
			if(RaidToolLib.IsLdLvMapped(raidcmd.m_device ,ldlvID, partIdx == -1 ? 0 : partIdx) ) {
				stdOP.setValues("", 1, 15, "command_create_snapshot_set_fail_partitionMapped", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			
			//Partition RAID_BAS or Partition RAID_SAS?
			if(RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvID, partIdx == -1 ? 0 : partIdx) ) {
				stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySS", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			if(RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvID, partIdx == -1 ? 0 : partIdx) ) {
				stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySC", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			
			// Passing -y skips this confirmation. Otherwise any answer other than "y" aborts.
			if(bPrompt){
				PromptMessage prompt= new PromptMessage(raidcmd,
						"This Operation will result in the LOSS OF ALL DATA on the partition(s)!\n"+
				"Are you sure to delete partition of specified logical drive/logical volume ? (y or n)");
				if(!prompt.DoAsk("y", "n"))
					return RaidToolLib.userAbort(raidcmd);
			}
			// The partition list and the chosen index go to mergePart, and the code from
			// setLDLVPartition is passed back as this command's result.
			return RaidToolLib.setLDLVPartition(raidcmd,ldlvID, RaidToolLib.mergePart(parts,partIdx) );
		}catch (Exception ae) {
			// Any unexpected failure is reported as an unknown error
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}
	
	/**
	 * Deletes iSCSI IQNs named by alias. It refuses if the device lacks iSCSI or IQN support, or
	 * if any named IQN appears in the LUN filter.
	 */
	private int DeleteIscsiIQN(RaidCmd raidcmd, String[] arrayParms) {
		
		if(!raidcmd.m_device.isISCSI()) {
			stdOP.setValues("", 1, 19, "command_show_iqn_not_support", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 19;
		}	
	
		if(!raidcmd.m_device.supportIscsiIQN()){
			// Not support this command
			stdOP.setValues("", 1, 14, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 14;
		}
	
		if(arrayParms.length < 1) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information" , null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
		Device device = raidcmd.m_device;
		String aliasNames[] = null;
		ArrayList<IscsiIQN> dIQNs = new ArrayList<IscsiIQN>();
		
		// Only the comma-separated alias list at position 1 is accepted. Any further argument is
		// rejected with code 5.
		for(int i=1; i < arrayParms.length; i++)
		{
			if(i==1)
			{
				aliasNames = arrayParms[i].split(",");                  
				if(aliasNames!=null)
				{
					try{
						// A refresh failure is ignored, so the IQN lookup below uses whatever list
						// the data manager already holds.
						device.getAllISCSIHostAttribute();
					}catch (Exception e) {
					}
					ArrayList<IscsiIQN> aIQNs = device.dataManager.getEIObjects(30);
					
					for(String aliasName : aliasNames)
					{
						boolean found = false;
						for(IscsiIQN curIQN : aIQNs)
						{
							// Surrounding double or single quotes are removed only when both ends
							// use the same quote.
							if(( aliasName.startsWith("\"") && aliasName.endsWith("\"") ) || ( aliasName.startsWith("'") && aliasName.endsWith("'") ) ) 
							{
								aliasName = aliasName.substring(1, aliasName.length()-1);
							}
							if(aliasName.equals(curIQN.getAliasName()))
							{
								found = true;
								ArrayList<filterObject> aMaps = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
								boolean isfound = false;
								for(filterObject map : aMaps)
								{
									try{
										// Host IDs are compared as hex numbers, so "0A" and "a"
										// match despite case or leading zeros. If either side is
										// not valid hex, the catch falls back to a trimmed,
										// case-insensitive string compare.
										long iqnNum = Long.parseLong(curIQN.getHexIdString(), 16);
										long idNum = Long.parseLong(map.getHostId(), 16);
										if(iqnNum == idNum)
										{
											isfound = true;
											break;
										}
									}catch (Exception e) {
										if(curIQN.getHexIdString().trim().equalsIgnoreCase(map.getHostId()))
										{
											isfound = true;
											break;
										}
									}
								}
								if(!isfound)
								{
									dIQNs.add(curIQN);
								}
								else
								{
									stdOP.setValues("", 1, 20, "command_remove_iscsi_cannot_deleted_map", null, null, null);
									raidcmd.println(stdOP.getOutput());
									// Returning here deletes nothing, because deletions run only
									// after every alias has been checked. One mapped alias cancels
									// the whole list.
									return 20;
								}
								break;
							}
						}
						if(!found)
						{
							if(aliasName == null)
							{
								stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
								raidcmd.println(stdOP.getOutput());
								return 3;
							}
							else
							{
								stdOP.setValues("", 1, 11, "command_remove_iscsi_no_such_alias", new String[]{""+aliasName}, null, null);
								raidcmd.println(stdOP.getOutput());
								return 11;
							}
						}
					}
				}
			}
			else
			{
				stdOP.setValues("", 1, 5, "command_remove_iscsi_assign_two_parameters", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		
		// Every queued IQN gets its delete attempt even after a failure. A single failure turns
		// the whole result into code 1.
		boolean cmdsucceed = true;
		Iterator iterator = dIQNs.iterator();
		while(iterator.hasNext())
		{
			IscsiIQN delObj = (IscsiIQN)iterator.next();
			try {
				delObj.delMe();
			} catch (Exception e) {
				cmdsucceed = false;
			}
		}
		if(cmdsucceed)
		{
			// The host attributes are re-read only in init CLI mode, so the cached IQN list
			// reflects the deletions.
			if(raidcmd.getCLIMode().isInit())
			{
				try{
					device.getAllISCSIHostAttribute();
				}catch (Exception e) {
				}
			}
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
		else
		{
			stdOP.setValues("", 1, 1, "command_cannot_delete_iqn", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}	
}
