package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class UTILITY implements ICommand {
	StdOutput stdOP;
	
	/**
	 * Returns the logical number of the first host-mode channel whose physical number matches, or
	 * -1 when none does.
	 */
	public int getChannelLogicalFromPhysicalNumber(RaidCmd raidcmd, int physical) {
		int ret = -1;
		ArrayList chls = raidcmd.m_device.dataManager.getEIObjects(10);
		int i = 0;
		Iterator iter = chls.iterator();
		while(iter.hasNext()){
			Channel ch = (Channel)iter.next();
			if (ch.getDriveHostMode() == Channel.HOST && ch.getPhysicalChannelNumber() == physical) {
				ret = ch.getLogicalChannelNumber();
				break;
			}
			i++;
		}
		return ret;
	}
	
	private int CreateMultiPartition(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 4) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 7) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[7] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		boolean isLD = true;
		int idx = -1;
		int partIdx = -1;
		int partCnt = 1;
		long partSize = -1L;
		boolean bPrompt = true;
		Device device = raidcmd.m_device;
		ArrayList aLDs = null;
		ArrayList aLVs = null;
		try {
			device.initAllDisks();
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		// Only the list for the chosen kind is loaded; the other stays null and is never read on
		// that path.
		if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
			aLDs = device.dataManager.getEIObjects(12);
			isLD = true;
		} else if (arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume")) {
			aLVs = device.dataManager.getEIObjects(13);
			isLD = false;
		} else {
			stdOP.setValues("", 1, 3, "command_please_specify_ld_or_lv", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
			
		try {
			idx = Integer.parseInt(arrayParms[2]);
			if (isLD) {
				// Only the upper bound is checked here; a negative index reaches aLDs.get later.
				if (idx >= aLDs.size()) {
					stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{idx + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			} else {
				if (idx >= aLVs.size()) {
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[]{idx + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		try {
			// "MB" is checked before "M" only for clarity; both strip from the first M, so "512MB"
			// and "512m" both give 512.
			if (arrayParms[3].toUpperCase().endsWith("MB") || arrayParms[3].toUpperCase().endsWith("M")) {
				partSize = Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].toUpperCase().indexOf("M")));
			} else if (arrayParms[3].toUpperCase().endsWith("GB") || arrayParms[3].toUpperCase().endsWith("G")) {
				partSize = Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].toUpperCase().indexOf("G")));
				// Sizes are kept in MB, so a G suffix is multiplied by 1024, e.g. "2G" becomes
				// 2048.
				partSize = partSize * 1024;
			} else {
				partSize = Integer.parseInt(arrayParms[3]);
			}
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		String partName = "";
		for (int j=4; j<arrayParms.length; j++) {
			if (arrayParms[j].startsWith("part=")) {
				String parm = arrayParms[j].substring(5);
				try {
					partIdx = Integer.parseInt(parm);
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[j].equalsIgnoreCase("-y"))
				bPrompt = false;
			else if (arrayParms[j].startsWith("name=")) {
				partName = arrayParms[j].substring(5);
			} else if (arrayParms[j].startsWith("count=")) {
				String parm = arrayParms[j].substring(6);
				try {
					partCnt = Integer.parseInt(parm);
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[j] + ""});
		}
		// Without part= the first partition (index 0) is split.
		if (partIdx == -1)
			partIdx = 0;
		// A count of zero or less is clamped to 0, which later makes the split and naming loops do
		// nothing.
		if (partCnt <= 0)
			partCnt = 0;
		
		if (isLD) {
			if (((LogicalDrive)aLDs.get(idx)).getPartitionCount() < (partIdx + 1) || partIdx < 0) {
				stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[]{partIdx+ ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else if ((((LogicalDrive)aLDs.get(idx)).getPartitionCount() + partCnt) > device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume")) {
				stdOP.setValues("", 1, 20, "command_create_partition_exceed", new String[]{
						device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if ((partSize * partCnt) >= ((LogicalDrive)aLDs.get(idx)).partitionData[partIdx][1]) {
				stdOP.setValues("", 1, 20, "command_create_size_to_large", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if (partSize <= 0) {
				stdOP.setValues("", 1, 20, "command_create_size_to_small", new String[]{arrayParms[3] + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}
		} else {
			if (((LogicalVolume)aLVs.get(idx)).getPartitionCount() < (partIdx + 1) || partIdx < 0) {
				stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[]{partIdx+ ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else if ((((LogicalVolume)aLVs.get(idx)).getPartitionCount() + partCnt) > device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume")) {
				stdOP.setValues("", 1, 20, "command_create_partition_exceed", new String[]{
						device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if ((partSize * partCnt) >= ((LogicalVolume)aLVs.get(idx)).partitionData[partIdx][1]) {
				stdOP.setValues("", 1, 20, "command_create_size_to_large", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if (partSize <= 0) {
				stdOP.setValues("", 1, 20, "command_create_size_to_small", new String[]{arrayParms[3] + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}
		}
		int ldlvID = -1;
		try {
			if (isLD) {
				ldlvID = ((LogicalDrive)aLDs.get(idx)).getLogicalDriveID();
			} else {
				ldlvID = ((LogicalVolume)aLVs.get(idx)).getId();
			}
			ArrayList parts = device.getPartitionAllList(ldlvID);
			// A partition that is mapped, or already used as snapshot storage of either kind,
			// cannot be split; these checks run before any change is written.
			if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldlvID, partIdx)) {
				stdOP.setValues("", 1, 15, "command_create_snapshot_set_fail_partitionMapped", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			} else if (RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvID, partIdx)) {
				stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySS", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			} else if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvID, partIdx)) {
				stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySC", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			for (int k=0; k<partCnt; k++) {
				// Each split takes partSize from partition partIdx+k, so the new partitions sit
				// one after another from partIdx; e.g. partIdx 1, count 3 yields partitions 1, 2
				// and 3 of partSize each.
				parts = RaidToolLib.spilitPart(parts, partIdx+k, partSize);
			}
			// The whole partition list is written once after all splits, then names are set per
			// partition.
			raidcmd.m_device.setPartition(ldlvID, parts);
			if (partName.length() > 0) {
				for (int k=0; k<partCnt; k++)
					raidcmd.m_device.setPartition(ldlvID, partIdx+k, partName + (partCnt <= 1 ? "" : k + ""));
			}
			raidcmd.stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(raidcmd.stdOP.getOutput());
			return 0;
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 1, "command_create_mulpart_fail", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} catch (EIException ee) {
			stdOP.setValues("", 1, 21, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
	}
	
	/**
	 * One candidate mapping: channel, SCSI ID, requested LUN, the LUN the device reported as
	 * available, and the host ID it is filtered to.
	 */
	class Map {
		public int chNum;
		public int scsiID;
		public int lun;
		public int actLun;
		public String iqnID = "";
		
		Map(int chNum, int scsiID, int lun, int actLun, String iqnID) {
			this.chNum = chNum;
			this.scsiID = scsiID;
			this.lun = lun;
			this.actLun = actLun;
			this.iqnID = iqnID;
		}
		
		public String toString() {
			return "ChNum: " + chNum + ", scsiID: " + scsiID + ", lun: " + lun + 
					", actLun: " + actLun + ", iqnID: " + iqnID;
		}
	}
	
	
	private int autoMap(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		// Load failures are ignored so the command still runs on whatever data the device already
		// holds.
		try {
			device.getAllISCSIHostAttribute();
			device.initAllHostLuns();
		} catch (Exception e) {}
		String name = "";
		ArrayList<BAT> vvs = device.dataManager.getEIObjects(35);
		Channel[] chls = device.getHostChannel();
		int maxLun = device.getPage61().getCurrentLuns();
		ArrayList<Map> maps = new ArrayList<Map>();
		String zerox16 = "0000000000000000";
		if (arrayParms[1].equalsIgnoreCase("vv")) {
			int count = vvs.size();
			String hostID = zerox16;
			for (int i=2; i<arrayParms.length; i++) {
				if (arrayParms[i].startsWith("count=")) {
					try {
						// The count value is always read from the third argument, whatever
						// position the count= option has.
						count = Integer.parseInt(arrayParms[2].substring(6));
						if (count > vvs.size())
							return RaidToolLib.Fail(raidcmd, "command_not_enough_vv", null);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
					}
				} else if (arrayParms[i].startsWith("host=")) {
					hostID = arrayParms[i].substring(5);
				} 
			}
			
			// Host IDs from getHostIdList(true) are used first and those from getHostIdList(false)
			// only when the first pass did not find count free LUNs.
			firstPass:
			for (int k=0; k<chls.length; k++) {
				Channel ch = chls[k];
				int[] scsiIDs = ch.getHostIdList(true);
				for (int i=0; i<scsiIDs.length; i++) {
					for (int j=0; j<maxLun; j++) {
						// Stops as soon as count mappings are collected, so at most count entries
						// are ever added.
						if (maps.size() >= count)
							break firstPass;
						// Only LUN slots that have no filter mapping yet are collected.
						if (device.isFilterMapped(ch.getLogicalChannelNumber(), scsiIDs[i], j) == 0) {
							int actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), scsiIDs[i], j, 0, hostID);
							Map map = new Map(ch.getLogicalChannelNumber(), scsiIDs[i], j, actualLun, hostID);
							maps.add(map);
						}
					}
				}
			}
			secondPass:
			for (int k=0; k<chls.length; k++) {
				Channel ch = chls[k];
				int[] scsiIDs = ch.getHostIdList(false);
				for (int i=0; i<scsiIDs.length; i++) {
					for (int j=0; j<maxLun; j++) {
						if (maps.size() >= count)
							break secondPass;
						if (device.isFilterMapped(ch.getLogicalChannelNumber(), scsiIDs[i], j) == 0) {
							int actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), scsiIDs[i], j, 0, hostID);
							Map map = new Map(ch.getLogicalChannelNumber(), scsiIDs[i], j, actualLun, hostID);
							maps.add(map);
						}
					}
				}
			}
			
			// Fails without mapping anything when fewer free LUNs than requested virtual volumes
			// are found.
			if (maps.size() < count)
				return RaidToolLib.Fail(raidcmd, "command_not_enough_mapping", null);
		} else
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
		
		// Map each virtual volume to one of the collected free LUNs
		try {
			// maps never holds more than count entries and count never exceeds vvs.size(), so
			// vvs.get(i) stays in range.
			int j = maps.size();
			for (int i = 0; i < j; i++) {
				BAT vv = vvs.get(i);
				if (vv != null) {
					Map map = maps.get(i);
					
					RaidToolLib.printDbgAndStd(map);
					// The all-zero host ID maps for every host; any other host= value is passed
					// with an all-F mask to restrict the mapping to that host.
					if (map.iqnID.equalsIgnoreCase(zerox16))
						device.addSnapshotLunFilterNew(map.chNum, map.scsiID, map.lun, map.actLun, 0, 0, vv.getBATUid(), zerox16, zerox16, name, 0);
					else
						device.addSnapshotLunFilterNew(map.chNum, map.scsiID, map.lun, map.actLun, 0, 0, vv.getBATUid(), "FFFFFFFFFFFFFFFF", map.iqnID, name, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int deleteAllMap(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 2)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
		Device device = raidcmd.m_device;
		try {
			device.getAllISCSIHostAttribute();
			device.initAllHostLuns();
		} catch (Exception e) {}
		try {
			device.unMapAll();
		} catch (Exception e) {
			RaidToolLib.printDbg("delete all maps failed!", e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int clearCoreDump(RaidCmd raidcmd, String[] arrayParms) {
		try {
			raidcmd.m_device.clearCoreDump();
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int remote(RaidCmd raidcmd, String[] arrayParms) {
		try {
			ArrayList meIds = raidcmd.m_device.dataManager.getEIObjects(42);
			// Only the first media extent ID is queried; an empty list throws and the command
			// reports failure.
			raidcmd.m_device.getMediaExtendedHostInfo((MediaExtentId)meIds.get(0));
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	Thread remoteCmdThread = null;
	private int remoteCommand(RaidCmd raidcmd, String[] arrayParms) {
		String abortStr = "";
		// Default listening port when no port= option is given.
		int port = 51222;
		try {
			for (int i=2; i<arrayParms.length; i++) {
				if (arrayParms[i].startsWith("port=")) {
					port = Integer.parseInt(arrayParms[i].substring(5));
				} else if (arrayParms[i].startsWith("abort=")) {
					String abortValue = arrayParms[i].substring(6);
					abortStr = abortValue;
				} else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			} 
			// Only one listener thread is started per UTILITY instance; the field is never reset
			// here, so a second call always fails.
			if (remoteCmdThread != null)
				return RaidToolLib.Fail(raidcmd, "command_thread_already_started", null);
			else {
				remoteCmdThread = new RemoteCommandListener(raidcmd, port, abortStr);
				remoteCmdThread.start();
			}
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int getInternalEvent(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		try {
			getInternalEvent(device, "");
		} catch (AgentException e) {
			return RaidToolLib.Fail(raidcmd, "command_agentException", null);
		}
		catch (IOException e) {
			return RaidToolLib.Fail(raidcmd, "command_io_exception", null);
		}
		return RaidToolLib.Successful(raidcmd);
	}
}
