package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

import tool.Tool;

/**
 * Handling input from raidcmd and parser, do "delete". When delete is called,
 * some params have been got, so here just need to check whether all are valid.
 */
public class DELETE implements ICommand {
	/**
	 * Nothing in this class assigns stdOP, so it must be set before any delete method runs.
	 */
	StdOutput stdOP;
	Boolean showConsole = true;

	public DELETE() {
		showConsole = true;
	}

	public DELETE(Boolean ShowConsole) {
		showConsole = ShowConsole;
	}

	/**
	 * Return codes: 0 on success, 11 when there are no drives or a drive is not found, 15 when a
	 * drive is shut down or is a volume member, 1 for a mapped or in-use partition or an agent
	 * failure, 21 for an EIException; a refusal at the prompt returns the userAbort result.
	 */
	public int deleteLD(RaidCmd raidcmd, int[] ldList, String configMode, boolean bPrompt) {
		Device device = raidcmd.m_device;
		ArrayList aLDs = device.dataManager
				.getEIObjects(12);
		LogicalDrive ld = null;
		String ldListStr = "";
		for (int i = 0; i < ldList.length; i++) {
			String id = "";
			if (configMode.equals("index")) {
				id = String.valueOf(ldList[i]);
			} else {
				id = Integer.toHexString(ldList[i]);
			}
			if (i != 0) {
				ldListStr += ",";
			}
			ldListStr += id;
		}
		if (aLDs.size() == 0) {
			stdOP.setValues("", 1, 11,
					"command_download_no_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}

		// Every drive is resolved and checked before anything is deleted, so a bad entry anywhere
		// in the list aborts the whole command with nothing removed.
		LogicalDrive lds[] = new LogicalDrive[ldList.length];
		for (int i = 0; i < ldList.length; i++) {
			String id = "";
			LogicalDrive tmpLd = null;
			if (configMode.equals("index") && ldList[i] < aLDs.size()) {
				// In "index" mode a value is a position in the current drive list; out-of-range
				// values and "id" mode fall through to lookup by drive ID, shown back to the user
				// in hex.
				tmpLd = (LogicalDrive) aLDs.get(ldList[i]);
				id = String.valueOf(ldList[i]);
			} else {
				tmpLd = raidcmd.m_device.getLogicalDriveObject(ldList[i]);
				id = Integer.toHexString(ldList[i]);
			}
			if (tmpLd == null) {
				stdOP.setValues("", 1,
						11,
						"command_show_ld_not_found", new String[] { id }, null,
						null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else {
				lds[i] = tmpLd;
			}

			if (lds[i].isShutdown() == true) {
				stdOP.setValues("", 1,
						15,
						"command_cannot_delete_ld", new String[] { id }, null,
						null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
		}

		for (int i = 0; i < ldList.length; i++) {
			ld = lds[i];
			// A drive that is a member of a logical volume cannot be removed on its own; the
			// volume has to be deleted first.
			if (ld.getLogicalVolumeID() != 0) {
				raidcmd.stdOP.setValues("", 1,
						15,
						"command_remove_part_lv_member", new String[] { ld
								.getIdString() }, null, null);
				raidcmd.println(raidcmd.stdOP.getOutput());
				return 15;
			}
			// Each partition is checked in turn for host mapping, then for use by a BAS, then a
			// SAS; the first hit stops the command with return code 1, while the printed message
			// carries 15.
			for (int partIdx = 0; partIdx < ld.getPartitionCount(); partIdx++) {
				// 1. check mapping
				if (RaidToolLib.IsLdLvMapped(device, ld.getLogicalDriveID(),
						partIdx)) {
					stdOP.setValues("", 1,
							15,
							"command_remove_ld_mapped", new String[] { ld
									.getIdString() }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				} else if (RaidToolLib.isPartitionBAS(device,
						ld.getLogicalDriveID(), partIdx)) {
					stdOP.setValues("", 1,
							15,
							"command_remove_ld_alreadySS", new String[] { ld
									.getIdString() }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				} else if (RaidToolLib.isPartitionSAS(device,
						ld.getLogicalDriveID(), partIdx)) {
					stdOP.setValues("", 1,
							15,
							"command_remove_ld_alreadySC", new String[] { ld
									.getIdString() }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
		}

		if (bPrompt) {
			try {
				// The device lock is released so the nested "show" command can run, then taken
				// back with the stored password; any failure is only logged and the prompt still
				// appears.
				raidcmd.m_device.unLock();
				raidcmd.executeCommand("show ld " + ldListStr + " -status");
				raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
			} catch (Exception ex) {
				Tool.printErrorMsg(ex.getMessage(), ex);
			}
			PromptMessage prompt = new PromptMessage(
					raidcmd,
					"This Operation will result in the LOSS OF ALL DATA on the logical drive(s)!\n"
							+ "Are you sure to delete specified logical drive(s) ? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}

		// Drives are deleted one by one; a failure returns at once, leaving the earlier drives in
		// the list already deleted.
		for (int i = 0; i < ldList.length; i++) {
			ld = lds[i];
			try {
				// The disk list is read before the delete, while the drive still knows its
				// members, so those disks can be refreshed afterwards.
				ArrayList disks = ld.getDiskList();
				device.deleteLogicalDrive(ld);
				// every delete call needs to refresh all the connected disks
				if (raidcmd.getCLIMode().isInit()) {
					for (int k = 0; k < disks.size(); k++) {
						Disk disk = (Disk) disks.get(k);
						device.refreshEIObjectData(disk);
					}
				}
				RaidToolLib.deleteLDPowerSaving(device, ld);
			} catch (AgentException ae) {
				stdOP.setValues("", 1,
						1,
						"command_delete_ld_failed", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			} catch (EIException ee) {
				stdOP.setValues("", 1, 21,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());

				return 21;
			}
		}
		stdOP.setValues("", 1, 0, "",
				null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * Return codes follow deleteLD, except that mapped or in-use partitions return 15 instead of
	 * 1.
	 */
	public int deleteLV(RaidCmd raidcmd, int[] lvList, boolean bPrompt) {
		Device device = raidcmd.m_device;
		ArrayList aLVs = device.dataManager
				.getEIObjects(13);
		LogicalVolume lv = null;
		String lvListStr = "";
		for (int i = 0; i < lvList.length; i++) {
			if (i != 0) {
				lvListStr += "," + String.valueOf(lvList[i]);
			} else {
				lvListStr += String.valueOf(lvList[i]);
			}
		}
		ArrayList newLVs = new ArrayList(aLVs);
		ArrayList aLDs = device.dataManager
				.getEIObjects(12);

		if (aLVs.size() == 0) {
			stdOP.setValues("", 1, 11,
					"command_download_no_lv", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		LogicalVolume lvs[] = new LogicalVolume[lvList.length];
		for (int i = 0; i < lvList.length; i++) {
			// Values are positions in the volume list, range-checked by DeleteLogicalVolume; the
			// list is copied so every loop below resolves the same positions.
			lvs[i] = (LogicalVolume) newLVs.get(lvList[i]);
			if (lvs[i].isShutdown() == true) {
				stdOP.setValues(
						"",
						1,
						15,
						"command_cannot_delete_lv",
						new String[] { String.valueOf(lvList[i]) }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
		}

		// Member drives of each chosen volume are refreshed before the mapping checks; refresh
		// errors are ignored so a stale drive does not block the delete.
		for (int i = 0; i < lvList.length; i++) {
			lvs[i] = (LogicalVolume) newLVs.get(lvList[i]);			
			for (int j = 0; j < aLDs.size(); j++) {
				LogicalDrive ld = (LogicalDrive) aLDs.get(j);				
				if (lvs[i].getId() == ld.getLogicalVolumeID()) {
					try {
						device.refreshEIObjectData(ld);
					} catch (Exception e) {
					}
				}
			}
		}

		for (int i = 0; i < lvList.length; i++) {
			lv = (LogicalVolume) newLVs.get(lvList[i]);
			for (int partIdx = 0; partIdx < lv.getPartitionCount(); partIdx++) {
				// 1. check mapping
				if (RaidToolLib.IsLdLvMapped(device, lv.getId(), partIdx)) {
					stdOP.setValues("", 1,
							15,
							"command_remove_lv_mapped",
							new String[] { String.valueOf(lvList[i]) }, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				} else if (RaidToolLib.isPartitionBAS(device, lv.getId(), partIdx)) {
					stdOP.setValues("", 1,
							15,
							"command_remove_lv_alreadySS",
							new String[] { String.valueOf(lvList[i]) }, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				} else if (RaidToolLib
						.isPartitionSAS(device, lv.getId(), partIdx)) {
					stdOP.setValues("", 1,
							15,
							"command_remove_lv_alreadySC",
							new String[] { String.valueOf(lvList[i]) }, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
			}
		}
		if (bPrompt) {
			try {
				raidcmd.m_device.unLock();
				raidcmd.executeCommand("show lv " + lvListStr + " -status");
				raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
			} catch (Exception ex) {
			}
			PromptMessage prompt = new PromptMessage(
					raidcmd,
					"This Operation will result in the LOSS OF ALL DATA on the logical volume(s)!\n"
							+ "Are you sure to delete specified logical volume(s) (y or n)?");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}

		// As with drives, a failure mid-list leaves the volumes already processed deleted.
		for (int i = 0; i < lvList.length; i++) {
			lv = (LogicalVolume) newLVs.get(lvList[i]);
			try {
				// Member IDs are captured before the delete so each former member drive can be
				// refreshed once the volume is gone.
				int[] lds = lv.getLdsId();
				device.deleteLogicalVolume(lv);
				for (int k = 0; k < lds.length; k++) {
					LogicalDrive ld = device.getLogicalDriveObject(lds[k]);
					device.refreshEIObjectData(ld);
				}
			} catch (AgentException ae) {
				stdOP.setValues("", 1,
						1,
						"command_cannot_delete_lv", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			} catch (EIException ee) {
				stdOP.setValues("", 1, 21,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());

				return 21;
			}
		}
		stdOP.setValues("", 1, 0, "",
				null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	public int deleteSAS(RaidCmd raidcmd, SAS sas, boolean bPrompt) {
		Device device = raidcmd.m_device;
		if (bPrompt) {			
			ArrayList tmp = new ArrayList();
			tmp.add(sas);			
			raidcmd.println(SHOW.getSASOutput(raidcmd, tmp).getOutput());
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to delete specified SC ? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}

		// A SAS that still has a BAS attached is refused with return code 1; the prompt has
		// already been shown and answered at this point.
		if (sas.getBelongBAS().size() == 0) {
			try {
				device.deleteSAS(sas);
				stdOP.setValues("", 1, 0,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0;
			} catch (AgentException ae) {
				stdOP.setValues("", 1,
						1, "", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			} catch (EIException ee) {
				stdOP.setValues("", 1, 21,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());

				return 21;
			}
		} else {
			stdOP.setValues(
					"",
					1,
					1,
					"command_remove_snapshot_container_hasSS",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}

	public int deleteBASSchedule(RaidCmd raidcmd, BAS bas, boolean bPrompt) {
		
		if (bPrompt) {
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to delete specified SS Policy ? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}		
		}				
		// This adds the items of an empty list, so the backup list is unchanged; the schedule is
		// written back as it stands.
		bas.backups.addAll(new ArrayList());
		try
		{
			raidcmd.m_device.setBackupSchedule(bas);			
			stdOP.setValues("", 1, 0,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} catch (Exception ex) {
			stdOP.setValues("", 1, 1,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());

			return 1;
		}					
	}

	public int deleteBAS(RaidCmd raidcmd, BAS bas, boolean bPrompt) {
		
		if (bPrompt) {
			ArrayList<BAS> tmp = new ArrayList<BAS>();
			tmp.add(bas);			
			raidcmd.println(SHOW.getBASOutput(raidcmd, tmp).getOutput());
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to delete specified SS ? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}		
		}
		
		// A BAS is only deleted when it has no activated, valid BAT; otherwise the command is
		// refused with return code 1.
		if (bas.getCurrentActivatedAndValidBATCnt() == 0) {
			try {
				BAT bat = null;
				ArrayList tmpBats = bas.getBelongBAT();
				// Each BAT is deleted, then polled every 500 ms until its status is no longer 3,
				// before the next BAT and finally the BAS itself are deleted. Errors during the
				// wait are printed and skipped, so deletion continues.
				for (int i = 0; i < tmpBats.size(); i++) {					
					bat = (BAT)bas.getBelongBAT().get(i);
					bat.delMe();
					try {
						raidcmd.m_device.refreshEIObjectData(bat);					
						// wait while the image is still being processed
						while (bat.getStatus() == 3) {
							try {
								Thread.sleep(500L);
							} catch (InterruptedException e) {
							}
							raidcmd.m_device.refreshEIObjectData(bat);
						}						
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				bas.delMe();
								
				stdOP.setValues("", 1, 0,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0;
			} catch (AgentException ae) {
				stdOP.setValues("", 1,
						1, "", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			} catch (EIException ee) {
				stdOP.setValues("", 1, 21,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());

				return 21;
			}
		} else {
			stdOP.setValues(
					"",
					1,
					1,
					"command_remove_snapshot_set_hasSI",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

	}

	public int deleteBAT(RaidCmd raidcmd, BAT bat, boolean bPrompt) {
		Device device = raidcmd.m_device;
		ArrayList aBATs = device.dataManager
				.getEIObjects(23);
		// An empty BAT list is reported as not found, even though the BAT to delete is passed in
		// directly.
		if (aBATs.size() == 0) {
			stdOP.setValues("", 1, 11,
					"command_remove_snapshot_image_not_find", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		if (bPrompt) {
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			tmp.add(bat);
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);			
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices,
					tmp, false).getOutput());
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to delete specified snapshot image ? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}

		try {
			device.deleteBAT(bat);
		} catch (AgentException ae) {
			stdOP.setValues("", 1,
					1, "", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} catch (EIException ee) {
			stdOP.setValues("", 1, 21, "",
					null, null, null);
			raidcmd.println(stdOP.getOutput());

			return 21;
		}

		stdOP.setValues("", 1, 0, "",
				null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * Expected form: delete ld <list> [-y], where <list> is comma-separated; "-y"
	 * (case-insensitive) skips the confirmation. Returns 3 when the list is missing, 5 for extra
	 * or invalid arguments, 11 for an index out of range.
	 */
	private int DeleteLogicalDrive(RaidCmd raidcmd, String[] arrayParms) {
		boolean bPrompt = true;
		boolean bDelAll = false;
		int[] ldList = null;
		if (arrayParms.length <= 1) {
			stdOP.setValues("", 1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		ArrayList aLDs = raidcmd.m_device.dataManager
				.getEIObjects(12);

		String lds[] = arrayParms[1].split(",");
		ldList = new int[lds.length];
		String configMode = "index";// index/id, default is index
		int radix = 10;
		try {
			// Only the first entry decides the radix; every later entry is parsed with the same
			// radix, so mixing indexes and IDs in one list is not supported.
			int ldidx = Integer.parseInt(lds[0], radix);
			// A first value up to the list size is taken as a decimal index; anything larger, or
			// unparsable as decimal, switches the whole list to hexadecimal IDs. For example "12"
			// with 3 drives becomes ID 0x12, and "a" becomes ID 10.
			if (ldidx > aLDs.size()) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			radix = 16;
			try {
				Integer.parseInt(lds[0], radix);
				configMode = "id";
			} catch (NumberFormatException e1) {
				return RaidToolLib.invalidParamter(raidcmd,
						"command_result_invalid_param", new String[] { lds[0]
								+ "" });
			}
		}			
		
		for (int j = 0; j < lds.length; j++) {
			try {
				ldList[j] = Integer.parseInt(lds[j], radix);
				// Indexes are range-checked here, before deleteLD, but hex IDs are only checked
				// when deleteLD looks them up.
				if (configMode.equals("index")
						&& (ldList[j] >= aLDs.size() || ldList[j] < 0)) {
					stdOP.setValues("", 1,
							11,
							"command_show_ld_not_found",
							new String[] { lds[j] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			} catch (NumberFormatException nfe) {
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { lds[j] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		if (arrayParms.length == 3) {
			if (arrayParms[2].equalsIgnoreCase("-y")) {
				bPrompt = false;
			} else {
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { arrayParms[2] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		// ldList is never null here and bDelAll is never set, so this branch is never taken.
		if ((bDelAll == false) && (ldList == null)) {
			stdOP.setValues("", 1,
					11,
					"command_remove_ld_specified_not_find", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		} else if (bDelAll) {
			ldList = new int[0];
		}

		return deleteLD(raidcmd, ldList, configMode, bPrompt);
	}

	/**
	 * Expected form: delete lv <list> [-y], where the list is decimal indexes only; there is no
	 * hex ID mode as there is for drives.
	 */
	private int DeleteLogicalVolume(RaidCmd raidcmd, String[] arrayParms) {
		boolean bPrompt = true;
		boolean bDelAll = false;
		int[] lvList = null;
		if (arrayParms.length <= 1) {
			stdOP.setValues("", 1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		ArrayList aLVs = raidcmd.m_device.dataManager
				.getEIObjects(13);
		String lvs[] = arrayParms[1].split(",");
		lvList = new int[lvs.length];
		for (int j = 0; j < lvs.length; j++) {
			try {
				lvList[j] = Integer.parseInt(lvs[j]);
				// Out-of-range volume indexes reuse the "ld not found" message key.
				if (lvList[j] >= aLVs.size() || lvList[j] < 0) {
					stdOP.setValues("", 1,
							11,
							"command_show_ld_not_found",
							new String[] { lvs[j] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			} catch (NumberFormatException nfe) {
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { lvs[j] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		if (arrayParms.length == 3) {
			if (arrayParms[2].equalsIgnoreCase("-y")) {
				bPrompt = false;
			} else {
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { arrayParms[2] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		if ((bDelAll == false) && (lvList == null)) {
			stdOP.setValues("", 1,
					11,
					"command_remove_lv_specified_not_find", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		} else if (bDelAll) {
			lvList = new int[0];
		}
		return deleteLV(raidcmd, lvList, bPrompt);
	}
}
