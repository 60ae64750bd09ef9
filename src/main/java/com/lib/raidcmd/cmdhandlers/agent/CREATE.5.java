package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.threads.PoolJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import tool.Tool;

public class CREATE implements ICommand {
	// Builds a pool from a set of logical drives, parsing the options and setting up tiering.
	private int createPoolFromLD(RaidCmd raidcmd, String[] arrayParms, boolean show) {
		RaidCmd.Timer timer = new RaidCmd.Timer(false);
		System.currentTimeMillis();
		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 6) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});
		}
		Device dev =  raidcmd.m_device;
		ArrayList<LogicalDrive> memberLds = new ArrayList<LogicalDrive>();
		ArrayList<Integer> tierLevels = new ArrayList<Integer>();
		// Keeps the drives in command-line order so tierLevels.get(j) still matches
		// memberLdsOriSeq.get(j) after memberLds is sorted and its head removed.
		ArrayList<LogicalDrive> memberLdsOriSeq = new ArrayList<LogicalDrive>();
		boolean isTiering=false;
		String name ="";

		int maxSizeOption = 2;
		if (dev.isGS()) {
			maxSizeOption = 3;
		}
		int assign = 0;
		int writePolicy = 0;
		String[] idxs = arrayParms[1].split("[,]");
		name = arrayParms[2];
		if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'"))) {
			name = name.substring(1, name.length()-1);
		}
		ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
		for(int i=0;i<pools.size();i++) {
			String currentPoolName = pools.get(i).getName();
			if(name.equals(currentPoolName)) return RaidToolLib.Fail(raidcmd,"command_pool_name_already_exists",new String[]{""});
		}
		String des="";

		for (int i = 3; i < arrayParms.length; i++) {
			if (arrayParms[i].toLowerCase().startsWith("assign=")) {
				String parm = arrayParms[i].substring(7);
				if (parm.equalsIgnoreCase(ArgString.slotA())){
					assign = 0;
				}else if (parm.equalsIgnoreCase(ArgString.slotB()) ) {
					// Slot B maps to 3 on firmware flagged support347FW and to 1 otherwise; the
					// assignment check below compares against these codes.
					if(raidcmd.m_device.support347FW)
						assign = 3;
					else
						assign = 1;
				}else if (parm.equalsIgnoreCase(ArgString.auto()) && raidcmd.m_device.isActiveMode()) {
					assign = 2;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
				int redundantCfg = raidcmd.m_device.getPage51().getRControllerConfig();
				// When the low three bits of the redundant-controller config are all clear or all
				// set, any assign option is rejected; the checks only choose which error message
				// is shown.
				if((redundantCfg & 7)==0 || (redundantCfg & 7)==7){
					if (!raidcmd.m_device.support347FW && assign == 1 ) { 
						return RaidToolLib.notSupportFW(raidcmd,"command_not_to_use_option_of_assign", null);
					}
					if (raidcmd.m_device.support347FW && assign == 3 ) { 
						return RaidToolLib.invalidConfig(raidcmd,"command_options_assign_only_support_redundant_models", null);
					}
					if (raidcmd.m_device.support347FW && assign == 2 ) { 
						return RaidToolLib.invalidConfig(raidcmd,"command_options_assign_only_support_redundant_models", null);
					}
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
			} else if (arrayParms[i].toLowerCase().startsWith("write=")) {
				String parm = arrayParms[i].substring(6);
				if (parm.equalsIgnoreCase("default")) {
					writePolicy = 0;
				} else if (parm.equalsIgnoreCase("write-back")) {
					writePolicy = 3;
				} else if (parm.equalsIgnoreCase("write-through")) {
					writePolicy = 2;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
			}else if (arrayParms[i].toLowerCase().startsWith("tier=")) {
				if(!dev.isStorageTieringEISupport()) {
					return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
				}
				if(!dev.isStorageTieringLicenseSupport()) {
					return RaidToolLib.LicenseInvalid(raidcmd, "command_no_valid_license_for_tiering", null);
				}
				isTiering=true;
				try {
					String parm = arrayParms[i]. trim().split("=")[1];
					String[] tierStr = parm.split("[,]");
					for(String tmp:tierStr) {
						int tierLevel = Integer.parseInt(tmp);
						if(!QuickFunc.isTierValid(dev, tierLevel)) {
							return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv",
									new String[]{dev.getValidTierLevel().length+"",tierLevel+""});
						}
						tierLevels.add(tierLevel);
					}
				}catch(Exception nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// One tier level per listed LD is required; duplicate LD ids in arrayParms[1]
				// still count here even though duplicates are dropped later.
				if(tierLevels.size()!=idxs.length) {
					return RaidToolLib.invalidConfig(raidcmd, "command_tier_levels_must_specify_each_lds", null);
				}
			}else { // unknown parameter.
				return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param",new String[]{arrayParms[i]+""});
			}
		}

		// In show mode device data is loaded once here instead of refreshing each drive
		// separately.
		if (show && !raidcmd.getCLIMode().isInit()) {
			try {
				dev.initAllLogicalDrives();
				dev.initAllSASs();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
			} catch (Exception e) {
			}
		}

		ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);

		// The first id decides the numbering for the whole list: decimal index into lds if it
		// parses and is not above lds.size(), otherwise hex LD id. All later ids are parsed with
		// that same radix.
		String configMode = "index";
		try {
			int idx = Integer.parseInt(idxs[0], 10);
			if (idx > lds.size())
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			try {
				Integer.parseInt(idxs[0], 16);
				configMode = "id";
			} catch (NumberFormatException e1) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
			}
		}
		for (String idx : idxs) {
			LogicalDrive tmpLd =null;
			int ldid = Integer.parseInt(idx, (configMode.equals("index") ? 10 : 16));

			// An index equal to lds.size() passes the check above but falls through to an id
			// lookup here.
			if (configMode.equals("index") && ldid < lds.size())
				tmpLd = lds.get(ldid);
			else
				tmpLd = raidcmd.m_device.getLogicalDriveObject(ldid);

			if (tmpLd == null)
				return RaidToolLib.notExist(raidcmd,"command_show_ld_not_found", new String[]{idx});

			// Repeated ids are skipped, so each drive is added once.
			if (memberLds.contains(tmpLd))
				continue;

			if (!show) {
				timer.add("INIT");
				if (!raidcmd.getCLIMode().isInit()) {
					try {
						raidcmd.m_device.updateLogicalDriveData(tmpLd);
					} catch (Exception e) {
					}
				}
				timer.stop();
			}

			memberLds.add(tmpLd);
			memberLdsOriSeq.add(tmpLd);
		}

		if (memberLds.size() == 0)
			return RaidToolLib.notExist(raidcmd,"please_specify_available_ld",null);

		// Sorting ascending by size puts the smallest drive first, so the 20*1024 check below
		// tests every member and the smallest one becomes the pool's initial member. A failed size
		// read compares as equal rather than aborting.
		Collections.sort(memberLds, new Comparator<LogicalDrive>() {
			@Override
			public int compare(
					LogicalDrive o1, LogicalDrive o2) {
					try {
						if (o1.getSize() < o2.getSize())
							return -1;
						else if (o1.getSize() <= o2.getSize())
							return 0;
						else
							return 1;
					} catch (Exception e) {
					}
					return 0;
				}
		});

		// Size is compared as 20*1024, so the smallest member must be at least 20480 in getSize()
		// units.
		if (memberLds.get(0).getSize() < 20*1024) 
			return RaidToolLib.invalidConfig(raidcmd, "command_lv_must_contain_ld_larger_than_twenty_gb", null);

		for (LogicalDrive ld : memberLds) {
			if (!RaidToolLib.getLDStatusString(dev, ld).equalsIgnoreCase("good"))
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_status", new String[]{ld.getIdString()+"",RaidToolLib.getLDStatusString(dev, ld)+""});
			if (ld.isMapped())
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_mapped_to_host", new String[]{ld.getIdString()+""});
			if (ld.isPartitionSAS())
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_already_in_use", new String[]{ld.getIdString()+""});
			if (ld.isAssignedRemote())
				RaidToolLibVirtual.unassignLd(ld);
		}

		memberLds.get(0).getSize();
		for (LogicalDrive ld : memberLds) {
			// Every member's current controller assignment must match the requested assign value,
			// because the pool is built from drives owned by one controller.
			if (raidcmd.m_device.isActiveMode()) {
				// active active
				if((ld.getAssignController()==0 && assign!=0)
						|| (ld.getAssignController()==1 && assign!=3)
						|| (ld.getAssignController()==2 && assign!=2)
						){
					return RaidToolLib.Fail(raidcmd,"command_create_ld_fail_assignment_should_be_the_same",null);
				}
			} else {	
				// active standby or single
				if ((ld.getAssignController() == 0 && assign != 0) ||
						(ld.getAssignController() != 0	&& assign == 0)) {
					return RaidToolLib.Fail(raidcmd,"command_create_ld_fail_assignment_should_be_the_same",null);
				}
			}

			try {
				if (writePolicy != ld.getWritePolicy())
					ld.setWritePolicy(writePolicy);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd,"command_set_ld_write_policy_failed",null);
			}

			// A null result means unused partitions on the drive could not be merged, and pool
			// creation stops before any pool exists.
			ArrayList parts = RaidToolLib.mergeUnusedLDPartition(raidcmd, ld, true);
			if(parts==null){
				return RaidToolLib.Fail(raidcmd,"command_merge_ld_partition_failed",null);
			}

			timer.add("INIT");
			if (!raidcmd.getCLIMode().isInit()) {
				try{
					dev.updateLogicalDriveData(ld);
				}catch(AgentException|EIException ae){
				}
			}
			timer.stop();
		}

		SAS pool =null;
		try {
			// The smallest member (after the size sort) seeds the pool; the rest are added as
			// expansions afterwards, so memberLds no longer holds the seed after this line.
			LogicalDrive ld = memberLds.remove(0);

			RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, 0);

			timer.add("CMD");
			pool = raidcmd.m_device.createAndGetSAS(
					0L,
					0L,
					ld.getLogicalDriveID(),
					0, 
					0L, 
					ld.getSize(), 
					0, 
					Device.maxSectionCount[maxSizeOption][0],
					name);
			timer.stop();

			timer.add("POLL");
			// State 0 means the pool is still being created; this polls every 500 ms until that
			// changes, with no time limit.
			while (pool.getCreateDeleteState() == 0) {
				Thread.sleep(500);
				pool.device.updateSAS(pool, false);
			}
			timer.stop();

			timer.add("CMD");
			try {
				// set index and unique id
				pool.setAttribute(dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), String.valueOf(pool.device.getMaxVLvIndex() + 1));
			} catch (Exception e) {}
			pool.setVirtualAttribute(pool.getSASIdString());

			pool.spaceThres = new SpaceThresholdDes(9);
			int val = 70;
			// Twelve thresholds in pairs (j % 2 gives the second field): the first pair at 70,
			// then values 95, 95, 96, 96, 97, 97 and so on up to 99, 99, with the type 1 only for
			// the first pair.
			for (int j = 0; j < 12; j++) {
				pool.spaceThres.createNew(
						val,
						1,
						(j < 2) ? 1 :
							2,
							j % 2);

				if (j == 1)
					val = 95;
				else if (j > 1 && j % 2 == 1)
					val = val + 1;
			}
			try {
				dev.setSpaceThreadHold(pool);
			} catch (Exception e) {
				Tool.printDebugMsg("Exception happened in Setting Pool ThreadHold", e);
			}
			try {
				pool.setComment(des);
			} catch (Exception e) {
			} 

			// Tiered pools use LD section 0 and data section 3; plain pools use data section 0 and
			// LD section 1. Failures here are ignored.
			if(isTiering) {
				try {
					pool.setDistributeLDSection(0);
				} catch (Exception e) {
				}
				try {
					pool.setDistributeDataSection(3);
				} catch (Exception e) {
				}
			}else {
				try {
					pool.setDistributeDataSection(0);
				} catch (Exception e) {
				}
				try {
					pool.setDistributeLDSection(1);
				} catch (Exception e) {
				}
			}

			pool.device.updateSAS(pool, true);
			timer.stop();
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd,"command_create_lv_failed",null);
		}

		try{
			pool.device.refreshMediaExtents(pool.getSASUid());
		}catch(Exception ign){}

		if (isTiering)  {
			ArrayList meList = pool.getBelongMediaExtent();
			// Media extents can be missing right after creation, so a full refresh is tried once
			// before the list is read again.
			if (meList.size() == 0) {
				try {
					pool.device.refreshAllMediaExtents();
				} catch (Exception e) {
				}
				meList = pool.getBelongMediaExtent();
			}
			ArrayList tierMembers = new ArrayList();
			int tier=0;
			// Only the first non-null extent is used, together with the tier level at the same
			// position, to form the pool's single starting tier group.
			for(int j=0; j<meList.size();j++){
				SASMediaExtent me = (SASMediaExtent) meList.get(j);
				if(me!=null) {
					int t = tierLevels.get(j);
					tierMembers.add(me);
					tier=t;
					break;
				}
			}
			ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
			tierLists.add(new dataServiceCode.TierMEListEntry(tier, tierMembers));
			if (tierLists.size() > 0) {
				try {
					pool.setTierMediaExtentGroup(tierLists);
				} catch (Exception ign) {
				}
				ArrayList pollingThreads = new ArrayList();
				SASMediaExtent realSASMediaExtent = (SASMediaExtent)tierMembers.get(0);
				try {
					PoolJobs.PollingSASMeTierdMigrateThread pollingThread = new PoolJobs.PollingSASMeTierdMigrateThread(realSASMediaExtent, 5);
					pollingThread.start();
					pollingThreads.add(pollingThread);
				} catch (Exception ign) {
				}
				// Waits until the polling thread has been registered; if starting it throws, the
				// list stays empty and this loop never ends.
				while (pollingThreads.size() == 0) {
					try {
						Thread.sleep(5);
					} catch (Exception ign) {
					}
				}
				try {
					for (Iterator it = (Iterator)pollingThreads.iterator(); it.hasNext();) {
						PoolJobs.PollingSASMeTierdMigrateThread t = (PoolJobs.PollingSASMeTierdMigrateThread)it.next();
						do {
							try {
								Thread.sleep(1000);
							} catch (Exception ign) {
							}
						} while (t.isInProgress());
					}
				} catch (Exception ign) {
				}

				ArrayList tierValueLists = new ArrayList();
				ArrayList tierRatioLists = new ArrayList();

				int lastTier = -1;
				for (Iterator it = tierLists.iterator(); it.hasNext();) {
					dataServiceCode.TierMEListEntry tEntry = (dataServiceCode.TierMEListEntry)it.next();
					if (tEntry.getTier() > lastTier)
						lastTier= tEntry.getTier();
				}

				// Each tier's priority is its level plus one. The highest tier gets reserve ratio
				// 0 and every other tier gets 10.
				for (Iterator it = tierLists.iterator(); it.hasNext();) {
					dataServiceCode.TierMEListEntry tEntry= (dataServiceCode.TierMEListEntry)it.next();
					tierValueLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), (tEntry.getTier() + 1)));
					if (lastTier== tEntry.getTier())
						tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 0));
					else
						tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 10));
				}			
				pool.setTierPriority(tierValueLists);
				pool.setReserveRatio(tierRatioLists);
			}
		}

		try {
			for (LogicalDrive ld : memberLds) {
				// The return value may be the drive itself or a remote media extent, and expansion
				// is called with whichever form it has.
				Object member = RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, 0);
				if (member instanceof LogicalDrive) {
					RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, (LogicalDrive)member, 0, null);
				} else if (member instanceof RemoteMediaExtent) {
					RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, null, 0, (RemoteMediaExtent)member);
				}
			}
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd,"command_expand_lv_failed",null);
		}

		if (isTiering) {
			PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
			try{
				pool.device.refreshMediaExtents(pool.getSASUid());
			}catch(Exception ign){}
			int tiers[] = dev.getValidTierLevel();
			ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
			ArrayList[] tierMembers = new ArrayList[tiers.length];
			long tierSize[] = new long[tiers.length];
			for(int j=0;j<tierMembers.length;j++){
				tierMembers[j] = new ArrayList();
				tierSize[j]=0;
			}

			// put each member's media extent into the tier given for its LD
			for(int j=0; j<tierLevels.size();j++){
				int level = tierLevels.get(j);
				for(SASMediaExtent me:meList){
					// A member's extent is matched to its drive by id, and tierLevels indexes
					// tierMembers directly, so every level must be below tiers.length.
					if(me.getLdLvId() == memberLdsOriSeq.get(j).getId()){
						tierMembers[level].add(me);
						break;
					}
				}
			}
			poolJobs.setDataTieringNewCLI(dev, false, pool, tierMembers);
		}

		timer.print();

		ArrayList itemList = new ArrayList();
		itemList.add("(LV-ID)");
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add(pool.getSASIdString());

		return RaidToolLib.Successful(raidcmd,"", null, itemList, valueList);
	}

}
