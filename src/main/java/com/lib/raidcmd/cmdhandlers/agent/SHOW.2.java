package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Vector;
import org.json.JSONException;
import org.json.JSONObject;
import tool.Tool;

/**
 * Agent "show" command handler: lists disks with optional filters and lists host boards with their
 * channels and channel types.
 */
public class SHOW implements ICommand, ICommand2 {

	StdOutput stdOP;
	/**
	 * Maps a power saving time index to minutes: index 0 shows blank, 1 to 5 show 1, 5, 10, 30 and
	 * 60. An index outside 0..5 throws ArrayIndexOutOfBoundsException when the Level1 and Level2
	 * columns are filled.
	 */
	String[] IdxToMin ={"","1","5","10","30","60"};
	/**
	 * to display Disk information
	 */
	public int GetControllerDisks(RaidCmd raidcmd, String[] arrayParms, boolean bl)
	{
		Device device = raidcmd.m_device;
		String retstr = "";
		int index = 0, indexDisplay = 0;
		int[] diskList = null;
		int[] chList = null;
		boolean bSpareOnly = false;
		boolean showList = false;
		boolean isInit = true;
		String param = null;
		if (arrayParms.length > 1) {
			// Each argument is tried in turn: "channel=" or "ch=" take a comma list of channels,
			// "spare", "-l" and "-noinit" are flags, and anything else is read as a comma list of
			// disk indexes. A later list replaces an earlier one of the same kind.
			for (int i = 1; i < arrayParms.length; i++) {
				try{
					if (arrayParms[i].startsWith("channel=")) {
						param = arrayParms[i].substring(8);
						String[] sChList = param.split(",");
						chList = new int[sChList.length];
						for(int j = 0; j < sChList.length; j++){
							chList[j] = Integer.parseInt(sChList[j]);
						}
					} else 	if (arrayParms[i].startsWith("ch=")) {
						param = arrayParms[i].substring(3);
						String[] sChList = param.split(",");
						chList = new int[sChList.length];
						for(int j = 0; j < sChList.length; j++){
							chList[j] = Integer.parseInt(sChList[j]);
						}
					} else if (arrayParms[i].equalsIgnoreCase("spare")) {
						bSpareOnly = true;
					} else if (arrayParms[i].equalsIgnoreCase("-l")) {
						showList = true;
					} else if (arrayParms[i].equalsIgnoreCase("-noinit")) {
						isInit = false;
					}
					else{
						String[] sDiskList = arrayParms[i].split(",");
						diskList = new int[sDiskList.length];
						for(int j = 0; j < sDiskList.length; j++){
							diskList[j] = Integer.parseInt(sDiskList[j]);
						}
					}
					// Once both a channel list and a disk index list have been given, the current
					// argument is rejected, so the two filters cannot be combined.
					if(chList == null || chList.length==0 || diskList == null || diskList.length==0){
						continue;
					}
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				} 
				catch(NumberFormatException nfe){
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i]},null,null);
				  	raidcmd.println(stdOP.getOutput());
				  	return 5;
				}
			}
		}
		// Init failures are ignored so the listing still comes from whatever data is already
		// cached. "-noinit" skips the refresh altogether.
		if (isInit) {
			try{
				device.initAllSAFTEDevices();
				device.initAllDisks();
				device.initPowerSavingTaskParameter();
				device.initAllSSDCachePools();
			}
			catch(Exception e){
			}
		}

		// Disk objects come from the data manager under type code 11. The position in this list is
		// the disk index that users pass.
		ArrayList disks = device.dataManager.getEIObjects(11);

		ArrayList itemList = null;
		// The header is only built when there are disks. The column order here must match the
		// order values are added per row further down, including the showList-only and
		// SSD-cache-only columns.
		if(disks.size()>0){
			itemList = new ArrayList();
			itemList.add("Index");
			itemList.add("JBOD"); 
			itemList.add("Slot");
			if (showList) {
				itemList.add("Channel");
				itemList.add("ID");
			} else {
				itemList.add(new String("Ch-ID"));
			}
			itemList.add("Size");
			itemList.add("Speed");
			itemList.add("LD");
			itemList.add("Status");
			if (showList) {
				itemList.add("Rev");
				itemList.add("Blocks");
				itemList.add("Type");
			}
			itemList.add("Model");
			if (showList) {
				itemList.add("Revision"); //disk FW
				itemList.add("S/N");
				itemList.add("Blocks"); //unformat capacity
				itemList.add("Level1");  //power saving level1(idle)
				itemList.add("Level2"); //power saving level2(sleep)
				itemList.add("SSD Wear Life Remaining");
				itemList.add("SSD Wear Life Remaining Hours");
				itemList.add("(Logical-channel)");
				itemList.add("(Physical-channel)");
				itemList.add("(Status-code)");
				itemList.add("(isSEDDrive)");
				itemList.add("(isSEDEnabled)");
				itemList.add("(isSEDLock)");
				itemList.add("(isSEDUnlock)");
				if (device.supportSSDAsCacheEI()) {
					itemList.add("(SSD-info)");
				}
				itemList.add("(isEligible)");
				itemList.add("(canFormat)");
				itemList.add("(canUnformat)");
			}
		}
		
		int foundId = -1;
		boolean foundCh = true;
		if (diskList != null) {
			for (int j = 0; j < diskList.length; j++) {
				// Only the first out-of-range index is reported. For example, with 4 disks, the
				// list "2,7,9" reports 7.
				if (diskList[j] < 0 || diskList[j] >= disks.size()) {
					foundId = diskList[j];
					break;
				}
			}
		}
		
		int failChl = -1;
		foundCh = false;
		if (chList != null) {
			for (int j = 0; j < chList.length; j++) {
				// A disk matches a channel through any of its active alternate physical channels.
				// Only when it has none is its physical channel number compared. The same rule is
				// used in both passes below.
				for (int i = 0; i < disks.size(); i++) {
					Disk disk = (Disk) disks.get(i);
					int[] tmpChl = disk.getActiveAltPhysicalChl();
					if (tmpChl != null && tmpChl.length > 0) {
						for (int k = 0; k < tmpChl.length; k++) {
							if (tmpChl[k] == chList[j]) {
								foundCh = true;
								break;
							}
						}
					} else {
						if (chList[j] == disk.getPhysicalChannelNumber()) {
							foundCh = true;
							break;
						}
					}
				}
				// foundCh is not reset between requested channels, so after one channel matches,
				// later ones are never reported as missing.
				if (!foundCh) {
					failChl = chList[j];
					break;
				}
			}
		}

		if (foundId != -1) {// requested disk index not found
			stdOP.setValues("",1,11, "command_show_disk_not_found",new String[]{"" + foundId},null,null);
		  	raidcmd.println(stdOP.getOutput());
		  	return 11;
		}
		if (chList != null && !foundCh) {// no disk on requested channel
			stdOP.setValues("",1,11, "command_show_map_no_such_ch",new String[]{failChl + ""},null,null);
		  	raidcmd.println(stdOP.getOutput());
		  	return 11;
		}

		// First pass: counts the rows to size valueList. existingDiskCnt excludes statuses
		// 0x80..0x8F and 0x3F, and internal disks on GS. The status code 0x3F is the same value as
		// the 63 tested for isAbsent below.
		int tol = 0;
		int existingDiskCnt = 0;
		for(int i=0; i<disks.size(); i++){
			if (diskList != null) {
				boolean found = false;
				for (int j = 0; j < diskList.length; j++) {
					if (diskList[j] == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			Disk disk = (Disk)disks.get(i);
			int slot = -1;
			try{
				slot = disk.getSlotNumberNoCumu();
			}catch(Exception e){}
			if (chList != null) {
				boolean found = false;
				for (int j = 0; j < chList.length; j++) {
					
					int[] tmpChl = disk.getActiveAltPhysicalChl();
					if (tmpChl != null && tmpChl.length > 0) {
						for (int k = 0; k < tmpChl.length; k++) {
							if (tmpChl[k] == chList[j]) {
								found = true;
								break;
							}
						}
					} else {
						if (chList[j] == disk.getPhysicalChannelNumber()) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					continue;
				}
			}
			if (bSpareOnly
					&& disk.getDriveStatus() != 3
					&& disk.getDriveStatus() != 9) {
				continue;
			}
			// A disk whose slot lookup throws keeps slot -1 and is left out of both passes.
			if (slot != -1){
				int status = disk.getDriveStatus();
				
				if(!((status >= 0x80 && status <= 0x8F) || status == 0x3F)){
					// On GS, internal disks are skipped before tol is counted here, and skipped
					// again in the second pass, so tol and the number of filled rows stay equal.
					if (raidcmd.m_device.isGS() && disk.isInternalDisk()) {//skip internal disk
						continue;
					}
					existingDiskCnt++;
				}
				tol++;
			}
		}//disks ends
		
		ArrayList[] valueList = new ArrayList[tol];
		for(int i=0; i<disks.size(); i++){
			if (diskList != null) {
				boolean found = false;
				for (int j = 0; j < diskList.length; j++) {
					if (diskList[j] == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			Disk disk = (Disk)disks.get(i);
			int slot = -1;
			// Internal disks are skipped before the spare filter, so they do not advance
			// indexDisplay.
			if (raidcmd.m_device.isGS() && disk.isInternalDisk()) {//skip internal disk
				continue;
			}
			try{
				slot = disk.getSlotNumberNoCumu();
			}catch(Exception e){}
			if (chList != null) {
				boolean found = false;
				for (int j = 0; j < chList.length; j++) {
					
					int[] tmpChl = disk.getActiveAltPhysicalChl();
					if (tmpChl != null && tmpChl.length > 0) {
						for (int k = 0; k < tmpChl.length; k++) {
							if (tmpChl[k] == chList[j]) {
								found = true;
								break;
							}
						}
					} else {
						if (chList[j] == disk.getPhysicalChannelNumber()) {
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			// Disks filtered out as non-spare still advance indexDisplay, so the Index column
			// keeps each disk's position instead of renumbering the rows shown. Statuses 3 and 9
			// count as spare here.
			if (bSpareOnly
					&& disk.getDriveStatus() != 3
					&& disk.getDriveStatus() != 9) {
				indexDisplay++;
				continue;
			}
			if (slot != -1) {

				String Ldid = null;
				String drvSize = null;
				try{
					device.refreshEIObjectData(disk);
				}catch(Exception e){}
				String strStatusProgress = disk.getDriveStatusStringAndProgress();

				boolean isBad = false;
				if (disk.getDriveStatus() == 255 && disk.getDriveState() == 0) {
					isBad = true;
				} else {
					isBad = false;
				}

				boolean isAbsent = false;
				if (disk.getDriveStatus() == 63) {
					isAbsent = true;
				} else {
					isAbsent = false;
				}

				// Logical drive IDs 0 and 1 show blank. Otherwise a disk in an SSD cache pool
				// shows CACHE, and any other disk shows its ID in upper-case hex.
				if (disk.getLogicalDriveID() == 0 || disk.getLogicalDriveID() == 1)
					Ldid = "";
				else if (disk.isBelongSSDCachePool())
					Ldid = "CACHE";
				else
					Ldid = Integer.toHexString(disk.getLogicalDriveID())
							.toUpperCase();

				if (disk.getDiskSize() == 0) {
					drvSize = "";
				} else {
					drvSize = new StringBuilder().append(disk.getDiskSize())
							.toString();
				}

				// Power saving levels come from the owning logical drive when the disk belongs to
				// one, from the global settings when it does not, and stay 0 (blank) for a
				// zero-size disk or one whose logical drive cannot be found.
				int idle = 0, sleep = 0;
				if (disk.getDiskSize() == 0) {

				} else {
					if (disk.getLogicalDriveID() != 0
							&& disk.getLogicalDriveID() != 1) {
						LogicalDrive ld = RaidToolLib.getDiskBelongLD(device, disk);
						if (ld != null) {
							try {
								device.updateLogicalDriveData(ld);
								device.initPowerSavingTaskParameter();
							} catch (AgentException e) {
							} catch (EIException e) {
							}
							idle = ld.getPowerSavingIdleTimeIndex();
							sleep = ld.getPowerSavingSleepTimeIndex();
						}
					} else {
						idle = device.getPowerSavingGlobalIdleTimeIdx();
						sleep = device.getPowerSavingGlobalSleepIdx();
					}
				}
				try{
					valueList[index] = new ArrayList();
				}catch(Exception e){
				}
				valueList[index].add(Integer.toString(indexDisplay));
				int tmp = -1;
				if((tmp = device.getJBODIdByDisk(disk)) == -1)
					valueList[index].add("");
				else
					valueList[index].add(Integer.toString(tmp));
				// A slot of 0 shows blank.
				if(slot == 0)
					valueList[index].add("");
				else
					valueList[index].add(Integer.toString(slot));
				 
				if (showList) {
					valueList[index].add(new String(disk.getAltPhysicalChlString()));
					valueList[index].add(new String(String.valueOf(disk.getScsiID())));
				} else {
					valueList[index].add(new String(new StringBuilder().append(disk.getAltPhysicalChlString()).append("-").append(String.valueOf(disk.getScsiID())).toString()));
				}
				// The size is in MB, for example 953869 becomes "953869MB". A zero size shows
				// blank.
				valueList[index].add(new String(drvSize == null || drvSize.equals("") || drvSize.length() == 0 ? "" : new StringBuilder(drvSize).append("MB").toString()));
				// Absent disks (status 63) and bad disks (status 255 with state 0) show no speed.
				valueList[index].add(new String(disk.getDriveStatus()!=63 ? (isBad ? "": disk.getSpeedString()) : ""));
				valueList[index].add(new String(Ldid));
				valueList[index].add(new String(strStatusProgress));
				if (showList) {
					valueList[index].add(new String(isAbsent ? "" : disk.getFWString()));
					valueList[index].add(isAbsent ? "" : disk.getUnformattedCap());
					
					valueList[index].add(disk.getTypeString());					
				}

				String vendorString = "";
				vendorString = disk.getVendor();

				valueList[index].add(new String(isAbsent ? "" : vendorString));
				if (showList) {
					valueList[index].add(new String(isAbsent ? "" : disk.getFWString()));
					valueList[index].add(new String(isAbsent ? "" : disk.getSerialNumber()));					
					valueList[index].add(isAbsent ? "" : disk.getUnformattedCap());	
					valueList[index].add(IdxToMin[idle]);
					valueList[index].add(IdxToMin[sleep]);
					valueList[index].add(disk.isSSD() && disk.getSSDinfo().get("SSD Wear Life Remaining") !=null?disk.getSSDinfo().get("SSD Wear Life Remaining"):"");
					valueList[index].add(disk.isSSD() && disk.getSSDinfo().get("SSD Wear Life Remaining Hours") !=null?disk.getSSDinfo().get("SSD Wear Life Remaining Hours"):"");
					valueList[index].add(disk.getLogicalChannelNumber());
					valueList[index].add(disk.getPhysicalChannelNumber());
					valueList[index].add(disk.getDriveStatus());
					valueList[index].add(disk.isEncryptionSupported());
					valueList[index].add(disk.isEncryptionEnabled());
					valueList[index].add(disk.isEncryptionLocked());
					valueList[index].add(disk.isEncryptionUnlocked());
					if (device.supportSSDAsCacheEI()) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("ssdInfo", disk.getSSDinfo());
						} catch (JSONException e) {
						}
						// optJSONObject returns null when put failed or stored no object, and
						// calling toString on that null throws.
						valueList[index].add(obj.optJSONObject("ssdInfo").toString());
					}
					valueList[index].add(disk.isEligible());
					// canFormat: the disk is in no logical drive, is not testing, and has no
					// reserved space.
					valueList[index].add(disk.getLogicalDriveID()==0&&(!disk.isTesting())&&disk.getReservedSpaceSize()<=0);
					// canUnformat: the disk is not testing and is either exiled, or is in no
					// logical drive while being encryption-locked or holding reserved space.
					valueList[index].add((((disk.getLogicalDriveID()==0&&(disk.isEncryptionLocked()||disk.getReservedSpaceSize()>0))||disk.isExiled())&&!disk.isTesting()));
				}
				index++;
				indexDisplay++;
			}//if slot
		}//disks

		// Layout 1 is used for the "-l" list view and 2 for the table. The header is dropped when
		// no rows were counted.
		stdOP.setValues("",(showList?1:2), 0,"command_show_disk_count_shown", new String[]{existingDiskCnt+""}, tol == 0 ? null : itemList, valueList);
		if(bl)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());

		return 0;
	}

	private int showHostboard(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"" + arrayParms[4]});
		}
		Device dev = raidcmd.m_device;
		int userHBIdx = -1;
		int realHBIdx = -1;
		boolean showAvailChType = false;
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {
			String param = arrayParms[i];
			if (param.equalsIgnoreCase("-t")) {
				showAvailChType = true;
			} else if (param.equalsIgnoreCase("-noinit")) {
				isInit = false;
			} else {
				try {
					userHBIdx = Integer.parseInt(arrayParms[i]);
					realHBIdx = userHBIdx - 1;
				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"" + arrayParms[i]});
				}
				// A number of 0 or less is reported as a missing host board. -1 as realHBIdx means
				// no number was given.
				if (realHBIdx < 0) {
					return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", new String[]{userHBIdx + ""});
				}
			}
		}
		// --------------- QUERY
		if (isInit) {
			try {
				dev.initAllChannels();
				dev.initAllSAFTEDevices();
			} catch (Exception e) {
			}
		}

		// Each host board entry is a Vector: 0 index (0-based), 1 type, 2 on-board flag, 3 serial
		// number, 4 slot (0 is A, otherwise B), 5 channel list, and 6 isOnBoard when GS111i
		// firmware is supported.
		Vector hbList = dev.getHostBoardByIndex(realHBIdx);

		if (hbList.size() == 0) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", userHBIdx != -1 ? new String[] { userHBIdx + "" } : null);
		}
		// --------------- Display the results
		if (showAvailChType) {

			// Without a board number, no entry has index -1, so chList stays empty and the type
			// table is built with no rows.
			ArrayList<Integer> chList = new ArrayList<Integer>();
			for (int i = 0; i < hbList.size(); i++) {
				Vector hb = (Vector) hbList.get(i);
				int idx = (Integer) hb.get(0);
				ArrayList<Integer> chls = (ArrayList<Integer>) hb.get(5);
				if (idx == realHBIdx) {
					chList = chls;
					break;
				}
			}

			int useType = 0;
			int tol = 0;
			ArrayList<Integer> itemList = new ArrayList<Integer>();
			String chTypeString = null;
			try {
				// the first existing channel determines the available types
				for (int chIdx : chList) {
					Channel ch = dev.getChannelObject(chIdx);
					if (ch == null) {
						continue;
					}
					chTypeString = ch.getChipInformation(1)[3];
					String[] chType = QuickFunc.getChannelTypeInfo(chTypeString, ch.getPhysicalChannelNumber());
					tol = chType.length;
					for (int j = 0; j < chType.length; j++) {

						if (ch.isChannelTypeInUse(j)) {
							useType = j;
						}
					}
					break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				return RaidToolLib.notSupportFW(raidcmd);
			}

			if (bl)
				raidcmd.println(getOneHostboardOutput(raidcmd, chList, chTypeString, useType, tol).getOutput(0, "command_show_types_shown", new String[] { tol + "" }));
			else
				raidcmd.println(getOneHostboardOutput(raidcmd, chList, chTypeString, useType, tol).getResult());
		} else {
			int tol = hbList.size();
			if (bl)
				raidcmd.println(getHostboardOutput(raidcmd, hbList, tol).getOutput(0, "command_show_hostboard_shown", new String[] { tol + "" }));
			else
				raidcmd.println(getHostboardOutput(raidcmd, hbList, tol).getResult());
		}
		return 0;
	}

	/**
	 * Builds a table with one row per channel type and one column per channel. valueList has tol
	 * rows, so any channel that reports more types than the first one would overflow it.
	 */
	public static StdOutput getOneHostboardOutput(RaidCmd raidcmd, ArrayList<Integer> chList, String chTypeString, int useType, int tol) {
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList[] valueList = new ArrayList[tol];
		itemList.add("Mode");

		Device dev = raidcmd.m_device;
		for (int chIdx : chList) {
			itemList.add(new StringBuilder("Channel ").append(chIdx).toString());

			String[] chType = QuickFunc.getChannelTypeInfo(chTypeString, chIdx);
			for (int j = 0; j < chType.length; j++) {
				if (valueList[j] == null) {
					valueList[j] = new ArrayList();
					valueList[j].add(new StringBuilder().append(j).append(useType == j ? "*" : "").toString());
				}
				valueList[j].add(chType[j]);
			}
		}

		raidcmd.stdOP.setValues("", 2, -1, "", null, itemList, valueList);
		return raidcmd.stdOP;
	}

	/**
	 * The Slot column shows the 1-based board index and the Controller column shows A or B. The
	 * serial number is shown in both decimal and hex, for example 255 becomes "255 (0xFF)".
	 */
	public static StdOutput getHostboardOutput(RaidCmd raidcmd, Vector hostboardList, int tol) {
		Device dev = raidcmd.m_device;
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Slot");
		itemList.add("Controller");
		itemList.add("Type");
		itemList.add("SN");
		itemList.add("(Channels)");
		if(dev.supportGS111iFW){
			itemList.add("isOnBoard");
		}
		ArrayList[] valueList = new ArrayList[tol];
		for (int i = 0; i < hostboardList.size(); i++) {
			Vector hb = (Vector) hostboardList.get(i);
			String idx = new StringBuilder().append(((Integer) hb.get(0)) + 1).toString();
			String type = (String) hb.get(1);
			boolean OnBoard = (Boolean) hb.get(2);
			int serialnumber = (Integer) hb.get(3);
			ArrayList<Integer> chls = (ArrayList<Integer>) hb.get(5);

			String slot = "";
			slot = ((Integer) hb.get(4)) == 0 ? "A" : "B";

			String channels = Tool.converArrayToString(chls, ",");
			
			boolean isOnBoard = false;
			
			if(dev.supportGS111iFW){
				isOnBoard = (Boolean) hb.get(6);
			}

			valueList[i] = new ArrayList();
			valueList[i].add(idx);
			valueList[i].add(slot);
			valueList[i].add(type);
			valueList[i].add(new StringBuilder().append(serialnumber).append(" (0x").append(Integer.toHexString(serialnumber).toUpperCase()).append(")").toString());
			valueList[i].add(channels);
			if(dev.supportGS111iFW){
				valueList[i].add(isOnBoard);
			}
		}

		raidcmd.stdOP.setValues("", 2, -1, "", null, itemList, valueList);
		return raidcmd.stdOP;
	}


}
