package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

/**
 * Handles partition creation on logical drives and volumes, and delegates
 * IQN creation to a non-interactive routine.
 */
public class CREATE implements ICommand {
	
	StdOutput stdOP;
	
	/**
	 * Parses "<ld|lv> <index> <size> [part=N] [-y] [name=X]" and splits a partition. Returns 0 on
	 * success, otherwise the status code that was printed: 3 usage, 5 bad value, 11 not found, 15
	 * mapped, 19 already in use, 20 size or count limit, 1 or 21 agent failure.
	 */
	private int CreatePartition(RaidCmd raidcmd, String[] arrayParms) {
		
		if( arrayParms.length < 4 ) {
			
			stdOP.setValues("", 1, 3, 
							"command_use_help_or_man_for_more_information",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length > 6) {
			
			stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{arrayParms[6] + ""},
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		boolean 				isLD = true;
		// A value of -1 marks that no index was given.
		int 					idx = -1, partIdx = -1;
		long					partSize = -1;
		// Set to false by -y, but it is not read anywhere in this method.
		boolean 				bPrompt = true;
		
		Device 					device = raidcmd.m_device;
		
		ArrayList				aLDs = null;
		ArrayList				aLVs = null;
		
		// A failed refresh is only printed, and the command carries on with whatever the data
		// manager already holds.
		try {
			device.initAllDisks();
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
		}catch (Exception ae) {
			ae.printStackTrace();
		}
		
		// Type matching is case-insensitive. isLD decides which of aLDs or aLVs is non-null from
		// here on.
		if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))
		{
			aLDs = device.dataManager.getEIObjects(12);
			isLD = true;
		}
		else if (arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume"))
		{	
			aLVs = device.dataManager.getEIObjects(13);
			isLD = false;
		}
		else
		{	
			stdOP.setValues("", 1, 3, 
							"command_please_specify_ld_or_lv",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		try{
			idx = Integer.parseInt(arrayParms[2]);
			if (isLD)
			{
				// idx is a position in the list returned by getEIObjects. It is not the drive or
				// volume ID, which is looked up later.
				if ((idx < 0 || idx >= aLDs.size()))
				{
					stdOP.setValues("", 1, 11, 
									"command_show_ld_not_found",
									new String[]{idx + ""},
									null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
			else
			{
				if ((idx < 0 || idx >= aLVs.size()))
				{
					stdOP.setValues("", 1, 11, 
									"command_show_lv_not_found",
									new String[]{idx + ""},
									null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
		}catch(NumberFormatException nfe){
			
			stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{arrayParms[2] + ""},
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// size is kept in MB; a G/GB suffix is converted to MB
		try{
			
			// The two-letter suffixes are tested before the single letters. Otherwise "10mb" would
			// match "m" and leave "10" followed by a stray "b". Only all-lower or all-upper
			// suffixes are accepted, so "Mb" fails to parse. indexOf finds the first occurrence of
			// the suffix, so "1m5m" parses "1" and then fails.
			if (arrayParms[3].endsWith("mb")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("mb")));
			}
			else if (arrayParms[3].endsWith("MB")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("MB")));
			}
			else if (arrayParms[3].endsWith("m")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("m")));
			}
			else if (arrayParms[3].endsWith("M")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("M")));
			}
			else if (arrayParms[3].endsWith("gb")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("gb")));
				// 1 GB is stored as 1024 MB, so "3g" gives 3072. The multiply happens on a long,
				// so it cannot overflow an int value.
				partSize	*= 1024;
			}
			else if (arrayParms[3].endsWith("GB")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("GB")));
				partSize	*= 1024;
			}
			else if (arrayParms[3].endsWith("g")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("g")));
				partSize	*= 1024;
			}
			else if (arrayParms[3].endsWith("G")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("G")));
				partSize	*= 1024;
			}
			else{
				// A value with no suffix is taken as MB.
				partSize 	= Integer.parseInt(arrayParms[3]);
			}
			
		}catch(NumberFormatException nfe){
			
			stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{arrayParms[3] + ""},
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String partName = "";
		
		// Options after the size can come in any order. A repeated option overwrites the earlier
		// one. Any other token ends the command with invalid-param.
		for(int j = 4; j < arrayParms.length; j++){
			
			if (arrayParms[j].startsWith("part=")){
				String parm = arrayParms[j].substring(5);
				try{
					partIdx 	= Integer.parseInt(parm);
				}catch(NumberFormatException nfe){
					
					stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{parm + ""},
							null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
	
				if(isLD)
				{
					// For N partitions, partIdx must lie in 0..N-1. partIdx+1 > N means the
					// partition does not exist.
					if((((LogicalDrive)aLDs.get(idx)).getPartitionCount() < partIdx+1) || (partIdx < 0)){
						
						stdOP.setValues("", 1, 11, 
										"command_create_part_not_found",
										new String[]{ partIdx + ""},
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					else if(((LogicalDrive)aLDs.get(idx)).getPartitionCount() >= 
				  			device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume"))
					{
						stdOP.setValues("", 1, 20, 
								"command_create_partition_exceed",
								new String[]{ device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""},
								null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if(partSize >= ((LogicalDrive)aLDs.get(idx)).partitionData[partIdx][1])
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_large",
										null,
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if (partSize <= 0)
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_small",
										new String[]{arrayParms[3] + ""}, 
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
				}
				else
				{	
					if((((LogicalVolume)aLVs.get(idx)).getPartitionCount() < partIdx+1) || (partIdx < 0)){
						
						stdOP.setValues("", 1, 11, 
										"command_create_part_not_found",
										new String[]{ partIdx + ""},
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					else if(((LogicalVolume)aLVs.get(idx)).getPartitionCount() >= 
				  			device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume"))
					{
						stdOP.setValues("", 1, 20, 
								"command_create_partition_exceed",
								new String[]{ device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""},
								null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if(partSize >= ((LogicalVolume)aLVs.get(idx)).partitionData[partIdx][1])
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_large",
										null,
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if (partSize <= 0)
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_small",
										new String[]{arrayParms[3] + ""}, 
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					
				}
			}
			else if (arrayParms[j].equalsIgnoreCase("-y")){
				
				bPrompt = false;
			}
			else if(arrayParms[j].startsWith("name=")){
				
				partName = arrayParms[j].substring(5);
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
												   new String[]{arrayParms[j] + ""});
				
		}
		
		int ldlvID = -1;
		
		try{
			
			if( isLD )
				ldlvID = ((LogicalDrive)aLDs.get(idx)).getLogicalDriveID();
			else
				ldlvID = ((LogicalVolume)aLVs.get(idx)).getId();
			
			ArrayList parts = device.getPartitionAllList(ldlvID);
			
			if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldlvID, (partIdx==-1)?0:partIdx)){
				
				stdOP.setValues("", 1, 15, 
						"command_create_snapshot_set_fail_partitionMapped",
						null, 
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			
			if (RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvID, (partIdx==-1)?0:partIdx)){
				
				stdOP.setValues("", 1, 19, 
						"command_create_snapshot_set_fail_alreadySS",
						null, 
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			
			if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvID, (partIdx==-1)?0:partIdx)){
				
				stdOP.setValues("", 1, 19, 
						"command_create_snapshot_set_fail_alreadySC",
						null, 
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			
			
			// Without part=, partition 0 is split, and the same index is used in the mapped and
			// in-use checks above. For example, "2g" becomes partSize 2048, which is cut from that
			// partition.
			raidcmd.m_device.setPartition(ldlvID, RaidToolLib.spilitPart(parts, ((partIdx==-1)?0:partIdx), partSize));
			
			// The name is applied after the split. When name= is absent, an empty name is passed.
			raidcmd.m_device.setPartition(ldlvID, 
								   ((partIdx==-1)?0:partIdx), 
								   partName);
			
			raidcmd.stdOP.setValues("", 1, 0, 
					"",
					null, 
					null, null);
			raidcmd.println(raidcmd.stdOP.getOutput());
			return 0;
		
		}catch(AgentException ae){
			stdOP.setValues("", 1, 1, "command_create_partition_failed",
							null, 
							null, null);
			raidcmd.println(stdOP.getOutput());	
			return 1;
		}
		catch(EIException ee){
			// An EIException prints status 21 with an empty message key.
			stdOP.setValues("", 1, 21, "",
							null, 
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
			
		}
		
	}
	
	/**
	 * Delegates to the non-interactive IQN routine and returns its status.
	 */
	private int iqnCreation(RaidCmd raidcmd, String[] arrayParms) {
		return nonInteractiveIqnCreation(raidcmd, arrayParms);
	}
	
}
