package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.jobs.JobException;
import jalterix.jobs.threads.VirtualVolumeJobs;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.ArrayList;
import org.json.JSONObject;

public class SET implements ICommand{
	
	private int setVVExpand(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 4) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
		
		long vvID = 0;
		boolean parameterExist = true;
		String name = "";
		String description = "";
		long size = -1; //allocation space
		int i=3;
		
		try
		{
			vvID= Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		try
		{
			for (;i<arrayParms.length;i++)
			{
				if (!arrayParms[i].startsWith("size="))
					return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i]+""});
					
				String sizeString = arrayParms[i].toLowerCase();
		
				//size in MB, a GB value is converted to MB
				if (sizeString.endsWith("mb"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-2)); 
				else if (sizeString.endsWith("m"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-1)); 
				else if (sizeString.endsWith("gb"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-2))*1024; 
				else if (sizeString.endsWith("g"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-1))*1024; 
				else
				{
					size = Integer.parseInt(sizeString.substring(5));
				}
				
				if (size <= 0) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});

			}
		}
		catch (Exception e)
		{
			// Any parse failure inside the loop reports the first option, arrayParms[3], since at
			// most one option is accepted here.
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		}
		
		try {
			Device dev = (Device)raidcmd.m_device;
			
			if(!raidcmd.getCLIMode().isInit()) {
				try	{
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
					dev.initAllSMSAndSMP();
				}
				catch (Exception exe) {}
			}
			
			BAT vv = dev.getVirtualVolObject(vvID);
			if (vv==null) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[2]+""});
			SAS sas = vv.getOwnSAS();
			// With no size= option, the expansion takes all the space still free in the owning
			// pool.
			if (size == -1 && sas != null)
				size = sas.getPoolAvailableSize();
		
			VirtualVolumeJobs job = new VirtualVolumeJobs(RaidToolLib.getDevicePool());
			// Tiering is used only when the device supports it and the owning pool has tier
			// groups. This reads getOwnSAS() again without the null check that guards sas above.
			job.expandVV(vv, size, dev.isStorageTieringEISupport()&&vv.getOwnSAS().getTierGroupCount()>0, false);
			
			// In init mode the pool is refreshed after expanding, so the cached free space matches
			// the device.
			if(raidcmd.getCLIMode().isInit()) {
				if(sas != null)
					dev.updateSAS(sas, false);
			}
			
		}
		catch (JobException exe) {
			return RaidToolLib.Fail(raidcmd, exe);
		}
		catch (Exception exe) {
			return RaidToolLib.Fail(raidcmd);
		}
			
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setVVPurge(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 5) 
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if (arrayParms.length > 5) 
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
		
		long vvID = 0;
		try
		{
			vvID = Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		try
		{
			Device dev = (Device)raidcmd.m_device;
			if(!raidcmd.getCLIMode().isInit()) {
				try {
					dev.initAllSASAndBASAndBAT();
				}
				catch (Exception exe) {}
			}
			
			BAT vv = dev.getVirtualVolObject(vvID);
			
			if (vv==null) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[2]+""});
			
			if (vv.getBelongBASs().size()<1)
				return RaidToolLib.invalidStatus(raidcmd, "command_no_snapshot_container", null);
				
			// The pool is taken from the snapshot container found by volume uid, not from the
			// volume's own pool.
			SAS sas = dev.getBASForSnapshotByVVUid(vvID).getOwnSAS();
			
			//check SAS space threshold policy
			boolean found = false;
			SpaceThresholdDes space = null;
			try {
				space = dev.getSpaceThreadHold(sas);
			} catch (Exception ex) {
				return RaidToolLib.Fail(raidcmd);
			}
			
			//look for the purge policy (code 4)
			if(space != null) {
				// Purging is only allowed when the pool's space-threshold settings already hold an
				// entry with policy code 4; otherwise the command stops with a configuration
				// error.
				for(int j=0;j<space.levType.length;j++) {
					if(space.policyCode[j] == 4) {
						found = true;
						break;
					}
				}
			}
			
			if(found == false)
				return RaidToolLib.invalidConfig(raidcmd, "command_no_purge_related_lv_space_threshold_policy", null);	
			
			int purgeType=0; //default 0-by time 1-by count
			int purgeValue=0;
			int unit=1;
			// The unit word decides the purge type: "count" selects count-based purge, and "hour",
			// "day" or "week" select time-based purge with that many seconds per unit.
			if (arrayParms[4].equalsIgnoreCase("count")) purgeType=1;
			else
			{
				purgeType=0;
				if (arrayParms[4].equalsIgnoreCase("day")) unit = 3600*24;
				else if (arrayParms[4].equalsIgnoreCase("week")) unit = 3600*24*7;
				else if (arrayParms[4].equalsIgnoreCase("hour")) unit = 3600;
				else return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
			}
			
			try
			{
				purgeValue = Integer.valueOf(arrayParms[3]);
				int maxSI = dev.maxSnapshotCountPerVolume();
				// Zero is rejected before the unit multiply. A negative value is not caught here
				// and passes both upper-limit checks below.
				if (purgeValue == 0)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
				
				// Multiplying converts the user value to seconds for time purges: "2 day" gives
				// 2*86400 = 172800. For count purges unit stays 1, so the value is kept as a
				// snapshot count.
				purgeValue = purgeValue * unit;
				
				// A zero per-volume snapshot maximum is reported as a license problem, even for
				// time-based purges that never use maxSI.
				if (maxSI==0)
					return RaidToolLib.LicenseInvalid(raidcmd);
				
				// Time-based values are in seconds after the unit multiply, so the cap is 7 weeks,
				// i.e. 60*60*24*7*7 = 4233600; 8 weeks (8*604800 = 4838400) is rejected.
				if(purgeType == 0 && purgeValue>60*60*24*7*7) //time limit
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"value cannot exceed 7 weeks"});
				
				if (purgeType==1 && purgeValue > maxSI)
					return RaidToolLib.invalidParamter(raidcmd, "command_value_cannot_exceed", new String[]{maxSI+""});
			}
			catch (NumberFormatException nfe){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
			}
			
			//replace the container's schedules with a purge-only one
			BAS bas = (BAS)vv.getBelongBASs().get(0);
			try
			{
				
				BackupSchedule p = null;
				p = BackupSchedule.createEmpty();
				
				if(purgeType ==0) {
					p.setPruneOnly(purgeValue, purgeType);
				}
				else {
					// Count-based purge passes one more than the requested count, so "3 count"
					// becomes 4; time-based purge passes the seconds value unchanged.
					p.setPruneOnly(purgeValue+1, purgeType);
				}
				
				ArrayList<BackupSchedule> tmpList = new ArrayList<BackupSchedule>();
				tmpList.add(p);
				// Every existing schedule on the container is discarded and replaced by the single
				// prune-only schedule before it is sent to the device.
				bas.backups.clear();
				bas.backups.addAll(tmpList);
				raidcmd.m_device.setBackupSchedule(bas);
				
			}
			catch (Exception exe)
			{
				if (RaidToolLib.isSnapshotSchedulingSupported())
					return RaidToolLib.Fail(raidcmd);
				else
					return RaidToolLib.notSupportFW(raidcmd);
			}
		}
		catch (Exception exe)
		{
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setVVReclaim(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		
		long vvID = 0;
		String retStr = "";
		
		try
		{
			vvID = Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		try
		{
			Device dev = (Device)raidcmd.m_device;	
			if(!raidcmd.getCLIMode().isInit()) {
				try
				{
					dev.initAllSASAndBASAndBAT();
					dev.initAllHostLuns();
				}
				catch (Exception e) {}
			}
			

			BAT vv = dev.getVirtualVolObject(vvID);
			// refresh the current reclaim status
			try {
				ArrayList<Device> devList = new ArrayList<Device>();
				devList.add(dev);
				VirtualVolumeJobs job = new VirtualVolumeJobs(devList);
				// Status is refreshed before the null check below, so a missing volume throws here
				// and that exception is swallowed.
				vv.getReclaimVolStatus(devList, job.getAgentListForFlush());
			}
			catch(Exception e) { }

			if (vv==null) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[2]+""});
			
			if (!(((Device)vv.device).supportReclaim()))
				return RaidToolLib.notSupportFW(raidcmd);
			
			// A volume that has its own snapshot container must be thin-provisioned before it can
			// be reclaimed; a volume with none skips this check.
			if ((vv.getOwnBAS() != null && !vv.isThinProvision()))
				return RaidToolLib.InvalidTarget(raidcmd, "command_reclaim_only_support_thin_provisioning_partition", null);
	
			if (!vv.isMapped())
				return RaidToolLib.InvalidTarget(raidcmd, "command_partition_is_not_mapped_to_host",null);
			
			//in band only
			if (!vv.device.getAgent().inband)
				return RaidToolLib.invalidConfig(raidcmd, "command_reclaim_must_be_operated_under_inband_connection", null);
			
			if(vv.isReclaiming())
				return RaidToolLib.invalidStatus(raidcmd, "command_reclaiming_is_already_in_progress_space_reclaiming_persentage",
								new String[]{vv.getReclaimPercentage()+""});
			
			SAS pool = vv.getOwnSAS();
			int sectionSizeInSectorExp = pool.getDataAreaSectionSize();
			
			Agent agent = vv.device.getAgent();
			SnapshotCmd snap_cmd = new SnapshotCmd(agent);
			try
			{
				snap_cmd.reclaim(null, vv.getSASUid(), vv.getBASUid(), vv.getBATUid(), sectionSizeInSectorExp);
				// The volume is marked as reclaiming only after the firmware accepts the command,
				// so the in-progress check above will reject a repeat request.
				vv.setReclaiming(Boolean.TRUE);
			}
			catch (Exception ex)
			{
				// Firmware status codes 65535, 65534 and 65533 each map to a message key. Any
				// other SnapshotException status leaves retStr empty.
				if (ex instanceof SnapshotException)
				{
					if (((SnapshotException)ex).status == 65535)
					{
						retStr = "command_reclaim_error";
					}
					else if (((SnapshotException)ex).status == 65534)
					{
						retStr = "command_partition_not_found";
					}
					else if (((SnapshotException)ex).status == 65533)
					{
						retStr = "command_cluster_found";
					}
				}
				else
					retStr = "command_reclaim_error";
				return RaidToolLib.Fail(raidcmd, retStr, null);
			}
			
		}
		catch (Exception exe)
		{
			return RaidToolLib.Fail(raidcmd);
		}
			
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setVVReclaimForGS(RaidCmd raidcmd, String[] arrayParms) {
		
		JSONObject retObj = new JSONObject();

		if (arrayParms.length < 5) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
		
		long vvID = 0;
		try
		{
			vvID = Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		String retStr = "";
		
		Device dev = (Device)raidcmd.m_device;
		if (dev==null)
			return RaidToolLib.Fail(raidcmd);
		
		if(!raidcmd.getCLIMode().isInit()) {
			try
			{
				dev.initAllSASAndBASAndBAT();		
				dev.initAllHostLuns();
			}
			catch (Exception e) {}
		}
		
	
		BAT vv = dev.getVirtualVolObject(vvID);
		
		String status = arrayParms[4];
		ArrayList<Object> reclaimStatus = new ArrayList<Object>();
		ArrayList<String>[] valueList = new ArrayList[2];
		valueList[0] = new ArrayList<String>();

		boolean isStop = false;
		boolean isStart = false;
		// A non-numeric priority throws out of this method, because the parse is not inside a try.
		// An unrecognised status word leaves both start and stop false.
		int priority = Integer.parseInt(arrayParms[3]);
		if (status.equalsIgnoreCase("start")) {
			isStart = true;
		} else if (status.equalsIgnoreCase("stop")) {
			isStop  = true;
		} else if (status.equalsIgnoreCase("restart")) {
			isStart = true;
			isStop  = true;
		}
		VirtualVolumeJobs job = new VirtualVolumeJobs(RaidToolLib.getDevicePool());
		try{
			job.reclaimVV(vv, isStop,isStart, priority);
		}
		catch(Exception e) {
			return RaidToolLib.Fail(raidcmd, "reclaim failed!", null);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setPool(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
		
		long poolID = 0;
		boolean parameterExist = true;
		String name=null;
		int assign=-1, writePolicy = -1;
		
		try
		{
			// The pool id is the first argument after the command word, given in hexadecimal.
			poolID = Long.parseLong(arrayParms[1],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
		}
		
		for (int i=2; i<arrayParms.length; i++)
		{
			if (arrayParms[i].toLowerCase().startsWith("name="))
			{
				name = arrayParms[i].substring(5);
				if ((name.startsWith("\"")&&name.endsWith("\"")) || (name.startsWith("'")&&name.endsWith("'")))
					name = name.substring(1, name.length()-1);
				
				// GS devices allow at most 24 characters in a name, and all other devices allow
				// 32. Matching outer quotes are removed before the length is counted.
				if(name.length()>24 && raidcmd.m_device.isGS())
					return RaidToolLib.lengthTooLong(raidcmd, name);
				
				if (name.length()>32)
					return RaidToolLib.lengthTooLong(raidcmd, name);
				
				//check if there are already pools having the same name
				ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(raidcmd.m_device);
				for (int j=0; j<pools.size(); j++)
				{
					// The pool being renamed is skipped, so keeping its current name is allowed.
					// Pool ids are compared as strings, so they must match the argument text
					// exactly.
					if (!pools.get(j).getSASIdString().equals(arrayParms[1]))
					{
						String currentPoolName = pools.get(j).getName();
						if (name.equals(currentPoolName))
						return RaidToolLib.Fail(raidcmd, "command_pool_name_already_exists", new String[]{""});
					}
				}
				
				parameterExist = true;
			}
			else if (arrayParms[i].toLowerCase().startsWith("assign="))
			{
				String parm = arrayParms[i].substring("assign=".length());
				// On 347 firmware, slot B is coded as 3 instead of 1, and this value is compared
				// with the drives' current assignment further down.
				if (parm.equalsIgnoreCase(ArgString.slotA())) assign = 0;
				else if (parm.equalsIgnoreCase(ArgString.slotB())) assign = raidcmd.m_device.support347FW? 3 : 1;
				else if (parm.equalsIgnoreCase(ArgString.auto())) assign = 2;
				else 
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				
				//check the redundancy, controller cannot be assign w/o redundancy
				int redundantCfg = raidcmd.m_device.getPage51().getRControllerConfig();
				// A low three-bit value of 0 or 7 means the device is not set up with redundant
				// controllers. In that case every assign option is rejected, and the earlier
				// checks only choose which message is shown.
				if ((redundantCfg&0x7) ==0 || (redundantCfg&0x7)==7)
				{
					if(!raidcmd.m_device.support347FW && assign == 1)
						return RaidToolLib.notSupportFW(raidcmd, "command_not_to_use_option_of_assign", null);
					if(raidcmd.m_device.support347FW && assign == 3)
						return RaidToolLib.invalidConfig(raidcmd, "command_options_assign_only_support_redundant_models", null);
					if (raidcmd.m_device.support347FW && assign == 2)
						return RaidToolLib.invalidConfig(raidcmd, "command_options_assign_only_support_redundant_models", null);
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
				
			}
			else if (arrayParms[i].toLowerCase().startsWith("write="))
			{
				String parm = arrayParms[i].substring("write=".length());
				if (parm.equalsIgnoreCase("default")) writePolicy=0;
				else if (parm.equalsIgnoreCase("write-back")) writePolicy=3;
				else if (parm.equalsIgnoreCase("write-through")) writePolicy=2;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
			}
			else
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i]+""});
		}
		
		if (parameterExist==false)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		try
		{
			Device dev = (Device)raidcmd.m_device;
			try	{dev.initAllSASs();} catch (Exception exe) {}
			
			dev.dataManager.getEIObjects(33);
			
			SAS pool = dev.getPoolObject(poolID);
			if (pool==null)
				return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[]{arrayParms[1]+""});
			
			if (name != null)
			{
				pool.setName(name);
				if(raidcmd.getCLIMode().isInit())
					pool.initAttribute();
			}
		
			if (assign != -1)
			{
				// This command cannot move drives to another controller. It only succeeds when
				// every drive in the pool already matches the requested assignment.
				for (LogicalDrive ld : (ArrayList<LogicalDrive>)pool.getBelongLds())
					if ((ld.getAssignController()==0) && assign != 0 ||
						(ld.getAssignController()==1) && assign != 3 ||
						(ld.getAssignController()==2) && assign != 2)
					{
						return RaidToolLib.notSupportFW(raidcmd, "command_lv_reassignment_not_support_in_this_interface_use_terminal", null);
					}

			}
			
			if(writePolicy != -1) {
				ArrayList<LogicalDrive> allList = pool.getBelongLds();
				for(LogicalDrive ld:allList) {
					try {
						// The write policy is only written to drives whose policy differs. The
						// first failure stops the loop, so drives handled earlier keep the new
						// policy.
						if(writePolicy != ld.getWritePolicy()) {
							ld.setWritePolicy(writePolicy);
							if(raidcmd.getCLIMode().isInit())
								ld.refreshData();
						}
					}
					catch(Exception ex) {
						return RaidToolLib.Fail(raidcmd, "command_set_ld_write_policy_failed", null);
					}
				}
			}
			
		}
		catch (Exception exe)
		{
			return RaidToolLib.Fail(raidcmd);
		}
			
		return RaidToolLib.Successful(raidcmd);
	}
	
}
