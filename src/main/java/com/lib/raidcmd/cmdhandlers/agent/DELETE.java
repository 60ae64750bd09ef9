/*
 * Runs the CLI "delete" command for a RAID device. execute splits the parameter string with
 * RaidCmd.CmdPattern and handles "history" on its own. For every other command it takes the device
 * lock, picks a private handler by the first token, and releases the lock before returning that
 * handler's numeric code. Most handlers check the token count, parse decimal positions or hex
 * uids, and look objects up in device.dataManager caches. They refuse objects that are mapped,
 * paired or busy, show the object and ask y/n unless -y is given, then delete through the Device
 * or the object's delMe and refresh caches when the CLI mode is init. All handlers print through
 * the shared stdOP field, which execute assigns, and the composite full-pool and full-part deletes
 * call execute again with command strings they build.
 */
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
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.filterObject;
import java.util.Iterator;
import jalterix.data.Channel;
import jalterix.data.LunPackage;
import jalterix.dataService.BackupSchedule;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.ScheduleDescriptor;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.PairJobs;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import org.json.JSONObject;
import xdr.XdrException;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.io.IOException;
import java.util.HashSet;
import jalterix.QuickFunc;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import org.json.JSONArray;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidDeleteConfigTool;
import com.lib.raidcmd.cmdhandlers.history.GLOBALCOMMANDHISTORY;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jalterix.data.wwnObject;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import java.net.UnknownHostException;
import jalterix.NASCLIException;
import jalterix.dataService.SpaceThresholdDes;
import org.json.JSONException;



/**
 * Handling input from raidcmd and parser, do "delete". When delete is called,
 * some params have been got, so here just need to check whether all are valid.
 */
public class DELETE implements ICommand {
	/**
	 * Output formatter shared by every handler. It is assigned only at the start of execute, from
	 * raidcmd.stdOP, so the public helpers such as deleteLD, deleteLV, deleteSAS and deleteBAT
	 * rely on execute having run on this instance first; called on a fresh instance they would
	 * reach a null formatter.
	 */
	StdOutput stdOP;
	/**
	 * Forwarded as the last argument of RaidToolLib.Successful in deleteHostLunMap and deleteVV;
	 * the other handlers report success without it. Only the constructors set it.
	 */
	Boolean showConsole = true;

	public DELETE() {
		showConsole = true;
	}

	/**
	 * Lets the creator choose the flag that deleteHostLunMap and deleteVV pass on to
	 * RaidToolLib.Successful; the no-argument constructor uses true.
	 */
	public DELETE(Boolean ShowConsole) {
		showConsole = ShowConsole;
	}

	/**
	 * Deletes the logical drives listed in ldList. configMode "index" makes each number a position
	 * in the cached drive list fetched with code 12; any other value makes it a drive id. The work
	 * runs in separate passes so that nothing is deleted unless every drive passes: resolve all
	 * drives and reject shut-down ones, reject logical-volume members and any partition that is
	 * mapped or used by a BAS or SAS, prompt, then delete. Returns 0 on success, 11 when a drive
	 * is missing, and 15, 1 or 21 on the other failures.
	 */
	public int deleteLD(RaidCmd raidcmd, int[] ldList, String configMode, boolean bPrompt) {
		Device device = raidcmd.m_device;
		ArrayList aLDs = device.dataManager
				.getEIObjects(12);
		LogicalDrive ld = null;
		// Builds the comma list used only by the "show ld" preview before the prompt: decimal in
		// index mode, hex in id mode. For example, ids {10, 31} in id mode give "a,1f", and
		// positions {0, 2} in index mode give "0,2".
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
		// An empty drive cache ends the command here, before any number is resolved.
		if (aLDs.size() == 0) {
			stdOP.setValues("", 1, 11,
					"command_download_no_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}

		LogicalDrive lds[] = new LogicalDrive[ldList.length];
		for (int i = 0; i < ldList.length; i++) {
			String id = "";
			LogicalDrive tmpLd = null;
			// In index mode a number that is not below the cache size falls through to
			// getLogicalDriveObject, so it is then resolved as a drive id and reported in hex.
			// DeleteLogicalDrive range-checks index mode beforehand, so the fallback is reached
			// from that path only in id mode.
			if (configMode.equals("index") && ldList[i] < aLDs.size()) {
				tmpLd = (LogicalDrive) aLDs.get(ldList[i]);
				id = String.valueOf(ldList[i]);
			} else {
				tmpLd = raidcmd.m_device.getLogicalDriveObject(ldList[i]);
				id = Integer.toHexString(ldList[i]);
			}
			// One unresolved entry aborts the whole command. Since this is the first pass, no
			// drive has been touched yet.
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

			// A shut-down drive cannot be deleted. The check runs for every drive before any of
			// the later checks or deletes.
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
			// A non-zero logical volume id means the drive belongs to a logical volume; such
			// members are refused, and the id string from the drive object goes into the message.
			if (ld.getLogicalVolumeID() != 0) {
				raidcmd.stdOP.setValues("", 1,
						15,
						"command_remove_part_lv_member", new String[] { ld
								.getIdString() }, null, null);
				raidcmd.println(raidcmd.stdOP.getOutput());
				return 15;
			}
			// Every partition of every drive is tested in order: mapped to a host, then used by a
			// BAS, then by a SAS. The first hit prints its own message and returns before any
			// prompt or delete.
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

		// The device lock is released while the nested "show ld <list> -status" runs through
		// executeCommand, and taken again with forceLock and the session password. An exception in
		// any of these steps is only logged, and the confirmation still appears.
		if (bPrompt) {
			try {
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
			// A "n" answer returns through RaidToolLib.userAbort without deleting anything.
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}

		// Deletes the drives in list order. A failure returns at once, so drives earlier in the
		// list stay deleted and later ones are not attempted.
		for (int i = 0; i < ldList.length; i++) {
			ld = lds[i];
			try {
				// The member disks are captured before deleteLogicalDrive so the same disk objects
				// can be refreshed afterwards when the CLI is in init mode.
				ArrayList disks = ld.getDiskList();
				device.deleteLogicalDrive(ld);
				// every delete call needs to refresh all the connected disks
				if (raidcmd.getCLIMode().isInit()) {
					for (int k = 0; k < disks.size(); k++) {
						Disk disk = (Disk) disks.get(k);
						device.refreshEIObjectData(disk);
					}
				}
				// Power-saving data tied to the drive is removed after the drive itself, inside
				// the same try, so an agent or EI failure here is reported like a failed delete.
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
		// Success is reported once, after every drive in the list is deleted.
		stdOP.setValues("", 1, 0, "",
				null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * Deletes logical volumes given as positions in the cached volume list fetched with code 13.
	 * The passes mirror deleteLD: reject shut-down volumes, refresh each drive that belongs to a
	 * selected volume, test every partition for mapping, BAS or SAS use, prompt, then delete each
	 * volume and refresh the drives it released. The positions are used directly with List.get, so
	 * the caller range-checks them as DeleteLogicalVolume does. Returns 0, 11, 15, 1 or 21.
	 */
	public int deleteLV(RaidCmd raidcmd, int[] lvList, boolean bPrompt) {
		Device device = raidcmd.m_device;
		ArrayList aLVs = device.dataManager
				.getEIObjects(13);
		LogicalVolume lv = null;
		String lvListStr = "";
		// Builds the decimal comma list for the "show lv" preview; for example {0, 2} gives "0,2".
		for (int i = 0; i < lvList.length; i++) {
			if (i != 0) {
				lvListStr += "," + String.valueOf(lvList[i]);
			} else {
				lvListStr += String.valueOf(lvList[i]);
			}
		}
		// Every pass indexes this one copy of the cached list, so all passes see the same order of
		// volumes.
		ArrayList newLVs = new ArrayList(aLVs);
		ArrayList aLDs = device.dataManager
				.getEIObjects(12);

		if (aLVs.size() == 0) {
			stdOP.setValues("", 1, 11,
					"command_download_no_lv", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		// Every selected volume is tested for shutdown before any refresh, check or delete, so one
		// shut-down volume stops the command with 15.
		LogicalVolume lvs[] = new LogicalVolume[lvList.length];
		for (int i = 0; i < lvList.length; i++) {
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

		// Refreshes each cached drive whose logical volume id equals a selected volume's id, so
		// the partition checks below work on current data. Refresh errors are ignored.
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

		// The first partition that is mapped, or used by a BAS or SAS, returns 15 with the
		// volume's position in the message.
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
		// Same lock release and re-acquire as in deleteLD, but exceptions from the preview are
		// dropped silently.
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

		for (int i = 0; i < lvList.length; i++) {
			lv = (LogicalVolume) newLVs.get(lvList[i]);
			try {
				// The member drive ids are read before deleteLogicalVolume so those drives can be
				// refreshed once the volume no longer holds them.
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

	/**
	 * Deletes one SAS. When bPrompt is set it first prints the SAS through SHOW.getSASOutput and
	 * asks y/n. The delete runs only when no BAS belongs to the SAS; otherwise it reports
	 * command_remove_snapshot_container_hasSS and returns 1. The prompt comes before that check,
	 * so a user can confirm a delete that is then refused. Returns 0, 1, or 21 on an EIException.
	 */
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

	/**
	 * Writes the BAS's current backup schedule list to the device with setBackupSchedule after an
	 * optional y/n prompt. It removes nothing itself: the caller edits bas.backups first, as
	 * DeleteBASSchedule does. Any exception from the write returns 1.
	 */
	public int deleteBASSchedule(RaidCmd raidcmd, BAS bas, boolean bPrompt) {
		
		if (bPrompt) {
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to delete specified SS Policy ? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}		
		}				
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

	/**
	 * Deletes a BAS after an optional prompt showing it through SHOW.getBASOutput. It proceeds
	 * only when getCurrentActivatedAndValidBATCnt is 0; otherwise it reports
	 * command_remove_snapshot_set_hasSI and returns 1. Each BAT of the BAS is deleted and waited
	 * on before the BAS itself is deleted.
	 */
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
		
		if (bas.getCurrentActivatedAndValidBATCnt() == 0) {
			try {
				BAT bat = null;
				// The BATs are walked by position, and each one is fetched again from
				// bas.getBelongBAT() inside the loop.
				ArrayList tmpBats = bas.getBelongBAT();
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
				// An agent or EI failure from any BAT's delMe, or from this call, returns 1 or 21;
				// BATs already deleted stay deleted.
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

	/**
	 * Deletes one BAT. The method first requires a non-empty BAT cache, fetched with code 23, but
	 * does not check that this BAT is in it. With bPrompt it shows the BAT through
	 * SHOW.getSIOutput for this device and asks y/n. device.deleteBAT does the work; agent and EI
	 * failures return 1 and 21.
	 */
	public int deleteBAT(RaidCmd raidcmd, BAT bat, boolean bPrompt) {
		Device device = raidcmd.m_device;
		ArrayList aBATs = device.dataManager
				.getEIObjects(23);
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
	 * Parses "ld <list> [-y]" and hands the numbers to deleteLD. Fewer than two tokens returns 3,
	 * and more than three returns 5. The list in arrayParms[1] is comma-separated; its first
	 * element decides whether all elements are positions or drive ids.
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

		// Mode detection uses the first element only. If it parses as decimal and is not above the
		// cache size, every element is read as a decimal position. Otherwise, if it parses as hex,
		// every element is read as a hex drive id; if it parses as neither, the command fails.
		// With 4 cached drives, "ld 1,3" is index mode, "ld 1A" is id 0x1A, and "ld 9" is id 0x9.
		// "ld 4" stays in index mode and then fails the range check below with 11.
		String lds[] = arrayParms[1].split(",");
		ldList = new int[lds.length];
		String configMode = "index";// index/id, default is index
		int radix = 10;
		try {
			int ldidx = Integer.parseInt(lds[0], radix);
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
		
		// In index mode each element must lie in 0..size-1. Id mode has no range check here;
		// deleteLD resolves each id. An element that does not parse in the chosen radix returns 5,
		// for example "ld 1,x" in index mode.
		for (int j = 0; j < lds.length; j++) {
			try {
				ldList[j] = Integer.parseInt(lds[j], radix);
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

		// The only accepted third token is -y, which skips the confirmation in deleteLD.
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
	 * Parses "lv <list> [-y]" with decimal positions only. Each position must lie in 0..size-1 of
	 * the cached volume list, or the command returns 11 with the command_show_ld_not_found
	 * message. The result goes to deleteLV.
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

	/**
	 * Deletes a partition of a logical drive or volume by merging it:
	 * "<ld|logical-drive|lv|logical-volume> <position> [part=<n>] [-y]". The object is taken by
	 * decimal position from the cache after a full re-initialisation of drives or volumes. The
	 * partition gets the same mapping, BAS and SAS tests as the whole-drive delete, then a prompt.
	 * The merged layout from RaidToolLib.mergePart is written with setLDLVPartition, and its
	 * return code is passed back. Token counts outside 3..5 return 3 or 5.
	 */
	private int DeletePartition(RaidCmd raidcmd, String[] arrayParms) {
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
		
		// Exceptions from the init calls are ignored; the kind word alone decides isLD, and an
		// unknown kind returns 3.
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
			// The position is checked against the end of the list only; a token that is not a
			// decimal number returns 5.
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
		
		// Tokens after the position may be part=<n> or -y, in any order. part=<n> must satisfy 0
		// <= n < partition count; with 3 partitions, part=3 returns 11. Any other token is an
		// invalid parameter.
		for(int j = 3; j< arrayParms.length; j++){
			if(arrayParms[j].startsWith("part=")){
				String parm = arrayParms[j].substring(5);
				try{
					partIdx = Integer.parseInt(parm);
					if(isLD){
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
		
		// When part= was not given, partIdx stays -1. The three checks then test partition 0,
		// while mergePart receives -1.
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
			
			if(bPrompt){
				PromptMessage prompt= new PromptMessage(raidcmd,
						"This Operation will result in the LOSS OF ALL DATA on the partition(s)!\n"+
				"Are you sure to delete partition of specified logical drive/logical volume ? (y or n)");
				if(!prompt.DoAsk("y", "n"))
					return RaidToolLib.userAbort(raidcmd);
			}
			// The merge result is written as the object's new partition list, and the code from
			// setLDLVPartition becomes the command's result.
			return RaidToolLib.setLDLVPartition(raidcmd,ldlvID, RaidToolLib.mergePart(parts,partIdx) );
		}catch (Exception ae) {
			// Any unexpected failure is reported as an unknown error
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}
	
	/**
	 * Deletes iSCSI host IQN entries by alias: "iqn <alias>[,<alias>...]". The device must be
	 * iSCSI and support IQN management, or the command returns 19 or 14. Each alias, with one
	 * surrounding pair of double or single quotes removed, must match an IQN in the cache (code
	 * 30) reloaded by getAllISCSIHostAttribute. That IQN must not be the host id of any LUN
	 * filter. The first unknown alias returns 11 and the first filtered one returns 20, both
	 * before any delete.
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
		
		// Only one token after "iqn" is accepted; any further token returns 5 with
		// command_remove_iscsi_assign_two_parameters.
		for(int i=1; i < arrayParms.length; i++)
		{
			if(i==1)
			{
				aliasNames = arrayParms[i].split(",");                  
				if(aliasNames!=null)
				{
					try{
						device.getAllISCSIHostAttribute();
					}catch (Exception e) {
					}
					ArrayList<IscsiIQN> aIQNs = device.dataManager.getEIObjects(30);
					
					for(String aliasName : aliasNames)
					{
						boolean found = false;
						for(IscsiIQN curIQN : aIQNs)
						{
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
										// Host ids are compared as hex numbers, so spellings of
										// the same value match; for example "00AB" and "ab" both
										// give 171. When either side does not parse, a trimmed,
										// case-insensitive text comparison is used instead.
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
									return 20;
								}
								// Only the first IQN with the matching alias is taken; the scan
								// then moves to the next alias.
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
		
		// Deletion continues past individual failures. Any failure makes the command report
		// command_cannot_delete_iqn with 1, even when other IQNs were removed.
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
			// In init mode the IQN cache is reloaded after a fully successful delete; errors from
			// the reload are ignored.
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
	/**
	 * Returns the logical channel number of the first cached channel that is in host mode and has
	 * physical number ID, or -1 when none matches.
	 */
	public int getChannelLogicalFromPhysicalNumber(RaidCmd raidcmd, int ID){
		int ret = -1;
		
		// 10: channel objects
		ArrayList chls = raidcmd.m_device.dataManager.getEIObjects(10);
		int i = 0;
		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if(ch.getDriveHostMode() == Channel.HOST && ch.getPhysicalChannelNumber() == ID){
				ret = ch.getLogicalChannelNumber();
				break;
			}
			i++;
		}
		return ret;
	}
/**
 * Removes host LUN mappings of one partition or snapshot image; "part"/"partition" and
 * "si"/"snapshot-image" are the accepted kinds. Forms by token count: "map <kind> <hexid>" (3);
 * the same plus "-y" (4); plus "<ch-list> <scsi-list> <lun-list>" (6); the lists plus "-y" or
 * "host-id=<list>" (7); the lists, host-id and "-y" (8 or 9). The lists are comma-separated
 * decimals matched by position. Matching packages are collected, confirmed, sorted by descending
 * entry index and cleared one by one.
 */
private int deleteHostLunMap(RaidCmd raidcmd, String[] arrayParms, boolean init){
		
		boolean isPrompt = true;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		else if(arrayParms.length > 9){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[7]+""});	
		}
		
		long vvID = 0;
		int chId = -1;
		int scsiId = -1;
		int lunId = -1;
		String hostId = "";
		HashMap<Long, Boolean> vvIDs = new HashMap<Long, Boolean>();
		ArrayList<Integer> chIDs = new ArrayList<Integer>();
		ArrayList<Integer> scsiIDs = new ArrayList<Integer>();
		ArrayList<Integer> lunIDs = new ArrayList<Integer>();
		ArrayList<String> hostIDs = new ArrayList<String>();
		
		boolean checkHostID = false;
		boolean isVV = true;
		Device device = raidcmd.m_device;
		if(arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition")){
			isVV = true;
		}
		else if(arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image")){
			isVV = false;
		}
		else{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[1]+""});
		}
		
		boolean isInit = false;
		int startPos = 6;
		try {
			// The id is hex and becomes the only key in vvIDs. Only packages whose snapshot volume
			// id is this key are collected later.
			long id = Long.parseLong(arrayParms[2], 16);
			vvIDs.put(id, false);
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]+""});	
		}
		
		for (int i = startPos; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-init")) {
				isInit = true; 
			}
		}
		
		if(arrayParms.length == 3){
			//one vvid
		}
		else if(arrayParms.length == 4){
			// With four tokens the fourth must be -y. A decimal number there means the triple
			// lists are incomplete and reports a missing parameter; anything else is an invalid
			// parameter.
			if(arrayParms[3].equalsIgnoreCase("-y")){
				//one vvID
				isPrompt = false;
			}else{
				try {
					Integer.parseInt(arrayParms[3]);
					return RaidToolLib.noRequiredParamter(raidcmd);
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]+""});	
				}
				
			}
		}
		else if(arrayParms.length == 6 || arrayParms.length == 7){
			try {
				try {
					String[] ids = arrayParms[3].split(",");
					for (String id : ids) {
						chIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
				}
				try {
					String[] ids = arrayParms[4].split(",");
					for (String id : ids) {
						scsiIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
				}
				try { 
					String[] ids = arrayParms[5].split(",");
					for(String id: ids){
						lunIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
				}
			} catch (IndexOutOfBoundsException e) {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			
			// The seventh token is either -y or host-id=<list>; the host-id list is split on
			// commas after the 8-character prefix, so "host-id=-1,2100" gives ["-1", "2100"].
			if(arrayParms.length == 7){ //-y or host-id
				if(arrayParms[6].equalsIgnoreCase("-y")){
					isPrompt = false;
				}
				else{
					if (arrayParms[6].startsWith("host-id=")) {
						checkHostID = true;
						String[] ids = arrayParms[6].substring(8).split(",");
						for(String id: ids){
							hostIDs.add(id);
						}
					}
					else{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});
						
					}
				}
			}
		}
		else if(arrayParms.length == 8 || arrayParms.length == 9 ){
			try {
				try {
					String[] ids = arrayParms[3].split(",");
					for (String id : ids) {
						chIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
				}
				
				try {
					String[] ids = arrayParms[4].split(",");
					for (String id : ids) {
						scsiIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
				}
				
				try { 
					String[] ids = arrayParms[5].split(",");
					for(String id: ids){
						lunIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
				}
				
				// In the 8- and 9-token forms host-id= must come first and -y second; the reverse
				// order is rejected.
				if (arrayParms[6].startsWith("host-id=")) {
					checkHostID = true;
					String[] ids = arrayParms[6].substring(8).split(",");
					for(String id: ids){
						hostIDs.add(id);
					}
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});
				}
				
				if(arrayParms[7].equalsIgnoreCase("-y")){
					isPrompt = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[7]+""});
				}
			} catch (IndexOutOfBoundsException e) {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		else{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		// When lists are given, the SCSI and LUN lists must have as many entries as the channel
		// list, and so must the host-id list when present. For example, channels 0,1 with SCSI ids
		// 112 and LUNs 0,1 fail on the SCSI list and report it in the message.
		if(chIDs.size() > 0){
			if (chIDs.size() != scsiIDs.size()) {
				return RaidToolLib.invalidParamter(raidcmd, "command_mapping_list_not_match", new String[]{scsiIDs+""});
			}
			if (chIDs.size() != lunIDs.size()) {
				return RaidToolLib.invalidParamter(raidcmd, "command_mapping_list_not_match", new String[]{lunIDs+""});
			}
			
			if(checkHostID == true && chIDs.size() != hostIDs.size()){
				return RaidToolLib.invalidParamter(raidcmd, "command_mapping_list_not_match", new String[]{hostIDs+""});
			}
		}
		
		// execute passes false, so on that path the channel, host LUN and snapshot caches are not
		// reloaded here.
		if (init) {
			try {
				device.initAllChannels();
				device.initAllHostLuns();
				device.initAllSASAndBASAndBAT();
			} catch (Exception ex) {
			}
		}
		
		try {
			Channel[] chs = device.getHostChannel();
			ArrayList<LunPackage> mapToDel = new ArrayList<LunPackage>();
			
			// With explicit lists each (channel, SCSI id, LUN) triple is looked up on every host
			// channel with that physical number, using the channel's logical number for
			// getHostLun. Only packages of type 2 whose snapshot volume id is the requested id are
			// candidates.
			if(chIDs.size() > 0){
				for (int idx = 0; idx < chIDs.size(); idx++) {
					chId = chIDs.get(idx);
					scsiId = scsiIDs.get(idx);
					lunId = lunIDs.get(idx);
					
					if(hostIDs.size() > 0){
						hostId = hostIDs.get(idx);
					}
					
					for (Channel ch : chs) {
						if(chId == ch.getPhysicalChannelNumber() ) {
							Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), scsiId, lunId);
							if(vvIDs.size() > 0){
								for (LunPackage lunPack : lunPacks) {
									if(lunPack.getPackageType() == 2){
										if (vvIDs.get(lunPack.getSnapshotLVolId()) != null) {
											boolean isValidHostLun = true;
											// A host id of -1 accepts any host for that triple.
											// Otherwise network-host channels compare the IQN name
											// of the package's host, and other channels compare
											// the package's host id text, both case-insensitively.
											if(checkHostID == true && hostId.equalsIgnoreCase("-1") == false){
												if(ch.isNetHost()){
													IscsiIQN iqn = RaidToolLib.getIQNByID(device, lunPack.getHostId());
													if(iqn.getHostIQN().equalsIgnoreCase(hostId)==false)
														isValidHostLun = false; //just remove iqn match
												}else{
													if(lunPack.getHostId().equalsIgnoreCase(hostId)==false)
														isValidHostLun = false;//just remove wwn match
												}
											}
											if(isValidHostLun==true){
												mapToDel.add(lunPack);
											}
										}	
									}
								}			
							}
						}
					}
				}
			}
			else{
				
				// Without lists every host channel, every primary and secondary host id, and every
				// LUN below getPage61().getCurrentLuns() is queried, and all matching packages are
				// collected. The list tests always pass here, because the lists are empty in this
				// branch.
				for (Channel ch : chs) {
					if(chIDs.size()<=0 || chIDs.get(ch.getPhysicalChannelNumber()) != null){
						int lunCnt = device.getPage61().getCurrentLuns();
						int[] pids = ch.getHostIdList(true);
						int[] sids = ch.getHostIdList(false);
						for (Integer pid : pids) {
							if(scsiIDs.size() <= 0 || scsiIDs.get(pid)!=null){
								for (Integer lun = 0; lun < lunCnt; lun++) {
									if(lunIDs.size() <= 0 || lunIDs.get(lun) != null){
										Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
										if(vvIDs.size() > 0){
											for (LunPackage lunPack : lunPacks) {
												if(lunPack.getPackageType() == 2){
													if (vvIDs.get(lunPack.getSnapshotLVolId()) != null) {
														mapToDel.add(lunPack);
													}	
												}
			                                   
											}			
										}
									}
								}
							}
						}
						for (Integer sid : sids) {
							if(scsiIDs.size() <= 0 || scsiIDs.get(sid)!=null){
								for (Integer lun = 0; lun < lunCnt; lun++) {
									if(lunIDs.size() <= 0 || lunIDs.get(lun) != null){
										Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
										if(vvIDs.size() > 0){
											for (LunPackage lunPack : lunPacks) {
												if(lunPack.getPackageType() == 2){
													if (vvIDs.get(lunPack.getSnapshotLVolId()) != null) {
														mapToDel.add(lunPack);
													}	
												}
			                                   
											}			
										}
									}
								}
							}
						}
						
					}
				}
			}
			
			// With nothing to remove, the message names the triple form, or else the partition or
			// snapshot image id as typed.
			if(mapToDel.size()==0){
				if (chIDs.size()>0)
					return RaidToolLib.notExist(raidcmd, "command_no_such_mapping", null);
				else if(isVV) 
					return RaidToolLib.notExist(raidcmd, "command_no_mapping_for_partition", new String[]{arrayParms[2]});
				else
					return RaidToolLib.notExist(raidcmd, "command_no_mapping_for_snapshot_image", new String[]{arrayParms[2]});
			}
			
			if(isPrompt){
				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to Un-Map lun ? (y or n)");
				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}
			// remove mappings from the highest entry index down
			Collections.sort(mapToDel , new Comparator<LunPackage>() {
				@Override
				public int compare(LunPackage arg0, LunPackage arg1) {
			        try {
			            if(arg0.getEntryIndex() > arg1.getEntryIndex()){
			            	return -1;
			            }else if(arg0.getEntryIndex() < arg1.getEntryIndex()){
			            	return 1;
			            }else {
			            	return 0;
			            }
			        } catch (Exception e) {
			            return 0;
			        }
			    }
			});
			for (LunPackage lunPack : mapToDel) {
	            // Each mapping is cleared by calling setHostLun for its own channel, SCSI id, LUN
	            // and entry index with -1 as the fifth argument. The cached LUNs for that triple
	            // are refreshed afterwards, ignoring errors. An exception from setHostLun ends the
	            // loop and is reported through the handlers below.
	            device.setHostLun(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo(), lunPack.getEntryIndex(), -1, lunPack.getLogicalVolumeId(), lunPack.getPartitionNo());
			    try { device.refreshHostLuns(lunPack.getLogicalChlNum(),lunPack.getScsiID(),lunPack.getLunNo()); } catch (Exception ex) { }
			}
			// In init mode the page-61 data that holds the LUN count is refreshed once after all
			// removals.
			if(raidcmd.getCLIMode().isInit()){
				try { device.getPage61().refreshData(); } catch (Exception ex) { }
			}
		} catch (EIException eiException) {
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e){
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd, "", null, showConsole);		
	}
/**
 * Deletes a SAS by hex uid: "<kind> <uid> [-y]". The SAS, BAS and BAT caches are loaded first, and
 * load errors only print a stack trace. The uid is then matched against the SAS list, and
 * deleteSAS does the prompt, the BAS check and the delete. An unknown uid returns the formatter's
 * code after printing command_show_SC_sc_not_found.
 */
private int DeleteSectionAllocSystem(RaidCmd raidcmd, String[] arrayParms) {
		
		boolean bPrompt = true;
		SAS sas = null;
		long SASUid = 0;
		
		
		try {
			raidcmd.m_device.initAllSASAndBASAndBAT();
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
		
		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length >= 3 && 
				(arrayParms.length != 3 || !arrayParms[2].equalsIgnoreCase("-y"))) {	
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[2]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		else if (arrayParms.length == 3) {
			bPrompt = false;
		}

		
		
		try {
			SASUid = Long.parseLong(arrayParms[1], 16);
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[1]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		// 20: storage allocation section objects
		ArrayList SASs = raidcmd.m_device.dataManager.getEIObjects(20);
		boolean NotFound = true;
		for (int i = 0; i < SASs.size(); i++) {
			if (((SAS)SASs.get(i)).getSASUid() == SASUid) {
				sas = (SAS)SASs.get(i);
				NotFound = false;
				break;
			}
		}
		if (NotFound) {
			stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[] {Long.toHexString(SASUid)+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		
		return deleteSAS(raidcmd, sas, bPrompt);
	}

/**
 * Removes backup policies of a BAS: "<kind> 0x<basuid> [policyid=0x<id>,0x<id>...] [-y]". The
 * firmware must support snapshot scheduling and the BAS cache must not be empty. Given policy ids
 * are removed from bas.backups; without them the list is cleared. deleteBASSchedule then prompts
 * and writes what remains.
 */
private int DeleteBASSchedule(RaidCmd raidcmd, String[] arrayParms) {
	boolean bPrompt = true;
	boolean found = false;
	long BASUid = -1;
	long[] IDs = null;
	BAS bas = null;
		
	if(!RaidToolLib.isSnapshotSchedulingSupported())
		return RaidToolLib.notSupportFW(raidcmd);
	
	
	// 22: backup allocation section objects
	ArrayList aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
	if(aBASs.size() == 0)
		return RaidToolLib.notExist(raidcmd, "command_remove_no_snapshot_set", null);
	for(int i = 1; i < arrayParms.length; i++){
		if(arrayParms[i].equalsIgnoreCase("-y")){
			bPrompt = false;
		}
		else if(arrayParms[i].startsWith("policyid=")){
			String idString = "";
			for (int k = i; k < arrayParms.length; k++){
				idString += arrayParms[k];
			}
			idString.replaceAll(" ", "");
			String[] tmpIDs = idString.split(",");
			IDs = new long[tmpIDs.length];
			for(int k = 0; k < IDs.length; k++){
				IDs[k] = -1;
			}
			for(int k = 0; k < tmpIDs.length; k++){
				if(tmpIDs[k].startsWith("policyid=0x")){
					IDs[k] = Long.parseLong(tmpIDs[k].substring(11), 16);
				}
				else if(tmpIDs[k].toUpperCase().startsWith("0X")){
					IDs[k] = Long.parseLong(tmpIDs[k].substring(2), 16);
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_remove_snapshot_policy_start", null);
				}
			}
		}
		else if(arrayParms[i].toUpperCase().startsWith("0X")){
			BASUid = Long.parseLong(arrayParms[i].substring(2), 16);
			for (int k = 0; k < aBASs.size(); k++) {
				if (((BAS)aBASs.get(k)).getBASUid() == BASUid) {
					bas = (BAS)aBASs.get(k);
					found = true;
					break;
				}
			}
			if (!found) {
				return RaidToolLib.notExist(raidcmd, "command_show_SS_ss_not_found", new String[] {arrayParms[i]+""});
			}
		}
	}
	
	// Each requested policy id must match at least one backup uid in the BAS. The first id that
	// matches nothing stops the command before anything is written, naming that id in hex.
	if(IDs != null){
		for(int k = 0; k < IDs.length; k++){
			boolean foundBackup = false;
			if(IDs[k] != -1){	
				for(int m = 0; m < bas.backups.size(); m++){
					BackupSchedule backup = (BackupSchedule) bas.backups.get(m);
					if(backup.uid == IDs[k]){
						foundBackup = true;
						bas.backups.remove(backup);
					}
				}
			}
			if(!foundBackup){
				return RaidToolLib.notExist(raidcmd, "command_remove_policy_specified_not_find", new String[] {Long.toHexString(IDs[k])+""});
			}
		}
	}else{
		bas.backups.clear();
	}
	return deleteBASSchedule(raidcmd, bas, bPrompt);
}

    /**
     * Deletes a BAS by hex uid: "<kind> <uid> [-y]", with the same token rules as
     * DeleteSectionAllocSystem. The SAS, BAS and BAT caches are loaded with errors ignored, the
     * BAS is found in list 22, and deleteBAS prompts, checks for active BATs and deletes.
     */
    private int DeleteBlockAssocSet(RaidCmd raidcmd, String[] arrayParms) {
        boolean bPrompt = true;
        long BASUid = 0;

        if (arrayParms.length < 2)
        {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        if (arrayParms.length >= 3) {
            if (arrayParms.length != 3 || !arrayParms[2].equalsIgnoreCase("-y")) {
                stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[2]}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            } else {
                bPrompt = false;
            }
        }
        try {
            BASUid = Long.parseLong(arrayParms[1], 16);
        } catch (NumberFormatException nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[1]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        try {
            raidcmd.m_device.initAllSASAndBASAndBAT();
        } catch (Exception e) {
        }
        ArrayList BASs = raidcmd.m_device.dataManager.getEIObjects(22);
        boolean NotFound = true;
        BAS bas = null;
        for (int i = 0; i < BASs.size(); i++) {
            if (((BAS) BASs.get(i)).getBASUid() == BASUid) {
                bas = (BAS) BASs.get(i);
                NotFound = false;
                break;
            }
        }
        if (NotFound) {
            stdOP.setValues("", 1, 11, "command_remove_ss_specified_not_find", new String[]{Long.toHexString(BASUid) + ""}, null, null);
            raidcmd.println(stdOP.getOutput());
            return stdOP.getRetCode();
        } else {
            return deleteBAS(raidcmd, bas, bPrompt);
        }
    }

    /**
     * Deletes a BAT by hex uid: "<kind> <uid> [-y]". The uid is matched against the cached BAT
     * list fetched with code 23 as it stands, without reloading it, and deleteBAT prompts and
     * deletes. An unknown uid prints command_remove_snapshot_image_specified_not_find and returns
     * the formatter's code.
     */
    private int DeleteBlockAssocTable(RaidCmd raidcmd, String[] arrayParms) {
        boolean bPrompt = true;
        long BATUid = 0;

        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        if (arrayParms.length >= 3) {
            if (arrayParms.length != 3 || !arrayParms[2].equalsIgnoreCase("-y")) {
                stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[2]}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            } else {
                bPrompt = false;
            }
        }
        try {
            BATUid = Long.parseLong(arrayParms[1], 16);
        } catch (NumberFormatException nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[1]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        ArrayList<BAT> BATs = raidcmd.m_device.dataManager.getEIObjects(23);
        boolean NotFound = true;
        BAT bat = null;
        for (int i = 0; i < BATs.size(); i++) {
            if (((BAT) BATs.get(i)).getBATUid() == BATUid) {
                bat = BATs.get(i);
                NotFound = false;
                break;
            }
        }
        if (NotFound) {
            stdOP.setValues("", 1, 11, "command_remove_snapshot_image_specified_not_find", new String[]{Long.toHexString(BATUid) + ""}, null, null);
            raidcmd.println(stdOP.getOutput());
            return stdOP.getRetCode();
        } else {
            return deleteBAT(raidcmd, bat, bPrompt);
        }
    }


    /**
     * Deletes a host-side schedule: "schedule host <id>". The first character of the id is
     * dropped, and the rest is compared case-insensitively with each schedule's uid in hex;
     * "Z1A2B" matches uid 6699. The match goes to ScheduleMgr.delLocalSchedules. XdrException
     * codes 1245184 and 1507328 are reported with the Schedule_Message_InvalidRule and
     * Schedule_Message_ConnectFailed keys; anything else is a plain failure.
     */
    private int DeleteTaskScheduleHost(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 3) {
            stdOP.setValues("", 1, 3, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        if (arrayParms.length > 3) {
            stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }
        String uid = "";
        boolean isfound = false;
        Device dev = raidcmd.m_device;
        try {
            // An empty id token makes substring throw, which is reported as an invalid parameter
            // with 5.
            uid = arrayParms[2].substring(1);
        } catch (Exception nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[2]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }
        try {
            JSONObject schedule = new JSONObject();
            ScheduleMgr scheMgr = null;
            scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
            if (scheMgr != null) {
                // The schedules are copied before iteration, and each entry is re-parsed from its
                // text form into a JSONObject. After a match, schedule holds that entry; with no
                // schedule manager nothing matches and 11 is returned.
                ArrayList schedules = new ArrayList(scheMgr.getSchedules());
                for (Object tempObj2 : schedules) {
                    schedule = new JSONObject(tempObj2.toString());
                    if (Long.toHexString(schedule.getLong("uid")).equalsIgnoreCase(uid)) {
                        isfound = true;
                        break;
                    }
                }
            }
            if (!isfound) {
                stdOP.setValues("", 1, 11, "command_remove_schedule_job", new String[]{uid + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return stdOP.getRetCode();
            } else {
                ArrayList schs = new ArrayList();
                schs.add(schedule);
                ScheduleMgr.delLocalSchedules(dev, scheMgr, schs);
            }
        } catch (Exception e1) {
            if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1245184) {
                return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
            } else if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1507328) {
                return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
            } else {
                return RaidToolLib.Fail(raidcmd);
            }
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 0;
    }


    /**
     * Clears a scheduled task by 1-based position: "schedule <n>". Only ScheduleDescriptor entries
     * from getScheduledTaskList are counted, so n=1 is the first descriptor even if other objects
     * come before it. That descriptor's identifier goes to clearScheduledTask. n <= 0 or n above
     * the descriptor count returns the formatter's code with command_remove_schedule_job.
     */
    private int DeleteTaskSchedule(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        if (arrayParms.length > 2) {
            stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        int idx = -1;
        try {
            idx = Integer.parseInt(arrayParms[1]);
        } catch (NumberFormatException nfe) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[1]}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        Vector v = null;
        try {
            v = raidcmd.m_device.getScheduledTaskList();

            ArrayList<ScheduleDescriptor> schDess = new ArrayList<ScheduleDescriptor>();
            for (Object o : v) {
                if (o instanceof ScheduleDescriptor) {
                    schDess.add((ScheduleDescriptor) o);
                }
            }

            if (v == null || idx <= 0 || idx > schDess.size()) {
                stdOP.setValues("", 1, 11, "command_remove_schedule_job", new String[]{idx + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return stdOP.getRetCode();
            }

            int seqNum = schDess.get(idx - 1).getIdentifier();
            raidcmd.m_device.clearScheduledTask(seqNum);
        } catch (AgentException ae) {
            stdOP.setValues("", 1, 1, "command_cannot_delete_schedule_no_name", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        } catch (EIException ee) {
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 0;
    }

    /**
     * Deletes an SMS by hex uid: "<kind> <uid> [-y]". The SMS and SMP caches are loaded, and the
     * uid is matched in list 31. Unless -y is given, the set is shown through
     * SHOW.getVolumeSetOutput and confirmed, then delMe is called. An unknown uid returns 5, a
     * delMe failure 1, and any other exception 21.
     */
    private int deleteVS(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
        }

        long vsID = 0;
        try {
            vsID = Long.parseLong(arrayParms[1], 16);
        } catch (NumberFormatException nfe) {
            RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"" + arrayParms[1]});
            return 5;
        }

        try {
            raidcmd.m_device.initAllSMSAndSMP();
            ArrayList<SMS> tmpSMSs = raidcmd.m_device.dataManager.getEIObjects(31);

            boolean smsFound = false;
            SMS targetSMS = null;

            for (int i = 0; i < tmpSMSs.size(); i++) {
                if (tmpSMSs.get(i).getSMSUid() == vsID) {
                    targetSMS = tmpSMSs.get(i);
                    smsFound = true;
                    break;
                }
            }

            if (!smsFound) {
                stdOP.setValues("", 1, 5, "command_set_vc_not_found", new String[]{vsID + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            }

            boolean needPrompt = true;
            if (arrayParms.length == 3) {
                if (arrayParms[2].equalsIgnoreCase("-y")) {
                    needPrompt = false;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
                }
            }

            if (needPrompt) {
                ArrayList<SMS> tmpArray = new ArrayList<SMS>();
                tmpArray.add(targetSMS);
                raidcmd.println(SHOW.getVolumeSetOutput(raidcmd, tmpArray).getOutput());
                PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to stop specified volume set above ? (y or n)");
                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            try {
                targetSMS.delMe();
            } catch (Exception e) {
                stdOP.setValues("", 1, 1, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
        } catch (Exception e) {
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 0;
    }

    /**
     * Deletes a volume pair (SMP): "replica <hexuid|#position> [-y] [-wake]". The pair is found by
     * position in list 32 or by uid. The target device is taken from the destination SMS's volume:
     * this device if it holds that volume, else the pooled device of the matching remote media
     * extent. After confirmation, PairJobs.delSMP removes the pair using a uid-to-device map of
     * the device pool. Job failures and other exceptions return Fail or EIException with
     * command_delete_replication_failed.
     */
    private int deleteReplica(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        // A fourth token must be -y or -wake; the loop below then checks every option token from
        // position 2 the same way.
        if (arrayParms.length > 3) {
            if (!arrayParms[3].equalsIgnoreCase("-y") && !arrayParms[3].equalsIgnoreCase("-wake")) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
            }
        }
        Device srcDevice = raidcmd.m_device;
        // Outside init mode the SMS/SMP, media extent id, remote media extent and extended host
        // data are loaded before the lookups; errors are ignored.
        if (!raidcmd.getCLIMode().isInit()) {
            try {
                srcDevice.initAllSMSAndSMP();
                srcDevice.initAllMediaExtentId();
                srcDevice.initRemoteMediaExtents();
                srcDevice.initAllExtendedHostInfo();
            } catch (Exception e) {
            }
        }
        long smpId = 0;
        int smpIdx = -1;
        boolean needPrompt = true;
        boolean sleep = true;
        int sleepTime = 120000;
        try {
            // #n is a decimal position in the SMP list; any other token is a hex uid.
            if (arrayParms[1].startsWith("#")) {
                smpIdx = Integer.parseInt(arrayParms[1].substring(1));
            } else {
                smpId = Long.parseLong(arrayParms[1], 16);
            }
        } catch (NumberFormatException nfe) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
        }
        if (arrayParms.length > 2) {
            for (int i = 2; i < arrayParms.length; i++) {
                if (arrayParms[i].equalsIgnoreCase("-y")) {
                    needPrompt = false;
                } else if (arrayParms[i].equalsIgnoreCase("-wake")) {
                    sleep = false;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
        }
        Device targetDevice = null;
        BAT targetVV = null;
        try {
            SMP smp = null;
            if (smpIdx >= 0 && smpIdx < srcDevice.getSMPCount()) {
                smp = (SMP) srcDevice.dataManager.getEIObjects(32).get(smpIdx);
            } else {
                smp = srcDevice.getSMPObject(smpId);
            }
            if (smp == null)
                return RaidToolLib.notExist(raidcmd, "command_no_such_pair", new String[]{arrayParms[1] + ""});
            try {
                // Errors while working out the target device are ignored, leaving targetDevice
                // null.
                SMS dstSMS = srcDevice.getSMSObject(smp.getDstSMSUid());
                if (dstSMS != null) {
                    if (srcDevice.getVirtualVolObject(dstSMS.getAffLogicalMediaId()) != null) {
                        targetDevice = srcDevice;
                    } else {
                        RemoteMediaExtent rME = srcDevice.getRemoteMeByAffId(dstSMS.getAffLogicalMediaId());
                        if (rME != null) {
                            targetDevice = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
                        }
                    }
                }
            } catch (Exception e) {
            }
            // If the target device cannot be determined, the user is asked whether to go on. With
            // -y the delete proceeds with a null target device.
            if (targetDevice == null && needPrompt) {
                PromptMessage prompt = new PromptMessage(raidcmd, "Can't reach the target device, are you sure to continue? (y or n)");
                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            SMP dsmp = null;
            boolean isRemote = false;
            // For a target on another device, outside init mode the target's caches are loaded,
            // and the target volume is looked up in this order: the pair's destination SMS, the
            // target's own copy of the pair, and the pair's target volume uid.
            if (targetDevice != null && targetDevice.uid != srcDevice.uid) {
                if (!raidcmd.getCLIMode().isInit()) {
                    targetDevice.initAllSMSAndSMP();
                    targetDevice.initAllMediaExtentId();
                    targetDevice.initRemoteMediaExtents();
                    targetDevice.initAllExtendedHostInfo();
                    if (smp.destinationSMS != null) {
                        targetVV = targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
                    } else {
                        SMP dSMP = targetDevice.getSMPObject(smp.getSMPUid());
                        if (dSMP != null) {
                            targetVV = targetDevice.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
                        } else {
                            try {
                                long targetVVUId = smp.getTarVolUid();
                                targetVV = targetDevice.getBATObject(targetVVUId);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                dsmp = targetDevice.getSMPObject(smp.getSMPUid());
                isRemote = true;
            }
            if (needPrompt) {
                ArrayList<SMP> smpList = new ArrayList<SMP>();
                smpList.add(smp);
                raidcmd.println(SHOW.getReplicaOutput(raidcmd, smpList, false).getOutput());
                PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete specified Pair? (y or n)");
                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }

            // delSMP receives every pooled device keyed by uid, so it can reach both ends of the
            // pair.
            HashMap<Integer, Device> allDevices = new HashMap<Integer, Device>();
            ArrayList<Device> devList = RaidToolLib.getDevicePool();
            for (Device dev : devList) {
                allDevices.put(dev.uid, dev);
            }
            JobProgress prog = new JobProgress(PairJobs.Keys.PAIR_DELETE.key(), 1);
            PairJobs pairJob = new PairJobs(RaidToolLib.getDevicePool());
            try {
                pairJob.delSMP(smp, true, targetDevice, allDevices, prog);
            } catch (JobException jobEx) {
                return RaidToolLib.Fail(raidcmd, jobEx);
            } catch (Exception e) {
                return RaidToolLib.Fail(raidcmd, "command_delete_replication_failed", null);
            }
        } catch (EIException e) {
            return RaidToolLib.EIException(raidcmd, "command_delete_replication_failed", null);
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd, "command_delete_replication_failed", null);
        }

        if (raidcmd.getCLIMode().isInit()) {
            if (targetDevice != null && targetDevice.uid == srcDevice.uid && targetVV != null) {
                SAS sas = null;
                ArrayList<BAS> basList = targetVV.getBelongBASs();
                for (BAS bas : basList) {
                    try {
                        if (sas == null) sas = bas.getOwnSAS();
                        srcDevice.refreshBATs(bas.getSASUid(), bas.getBASUid());
                    } catch (Exception e) {
                    }
                }
                if (sas != null) {
                    try {
                        srcDevice.updateSAS(sas, false);
                        srcDevice.refreshMediaExtents(sas.getSASUid());
                    } catch (Exception e) {
                    }
                }
            }
            // In init mode the SMS and SMP caches are refreshed after the pair is gone; errors are
            // ignored.
            try {
                srcDevice.refreshSMSAndSMP();
            } catch (Exception e) {
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }



	

	/**
	 * Delete SNMP trap receiver
	 * 
	 * @param raidcmd
	 *            - the command context
	 * @param arrayParms
	 *            - the array of parameters from command comes
	 * @return unique number for return value
	 */
	private int deleteSnmptrap(RaidCmd raidcmd, String[] arrayParms){
		byte[] snmpCfg = null;
		
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if (arrayParms.length > 2) 
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
		
		if (!raidcmd.m_device.isReservedSpaceAvailable())
			return RaidToolLib.Fail(raidcmd, "command_cannot_access_reserved_space", null);

		// The file is read as an 8-byte header followed by 64-byte receiver records at offset 8 +
		// i*64, with the receiver count read through Tool.getInt(snmpCfg, 4, 2).
		int CFG_HEADER_SIZE = 8;
		int CFG_RECEIVER_DATA_SIZE = 64;
		int toDelReceiverIdx = -1;
		int numOfReceivers;
		int newSnmpCfgLength; 
		byte[] snmpCfgToWrite;
		int offsetToWrite = CFG_HEADER_SIZE;
		
		try {
			toDelReceiverIdx = Integer.valueOf(arrayParms[1]);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		}
		// Negative positions are rejected before the file is read.
		if (toDelReceiverIdx < 0) 
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { toDelReceiverIdx + "" });
		
		try {
			// A missing file or agent error reports command_SNMP_configure_not_exist; an I/O error
			// is a plain failure.
			snmpCfg = raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg", raidcmd.m_device.deviceID);
		} catch (AgentException e) {
			return RaidToolLib.Fail(raidcmd, "command_SNMP_configure_not_exist", null);
		} catch (IOException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		
		
		if (snmpCfg == null || snmpCfg.length == 0)
			return RaidToolLib.Fail(raidcmd, "command_SNMP_configure_not_exist", null);
		
		numOfReceivers = Tool.getInt(snmpCfg, 4, 2);
		if (numOfReceivers < toDelReceiverIdx + 1) // Currently Number of receivers need to bigger than max_idx_to_delete + 1
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { toDelReceiverIdx + "" });
		
		// The rewritten file is one record shorter. For example, a 200-byte file with 3 receivers
		// becomes 136 bytes; deleting position 1 copies the header, writes count 2, and moves
		// records 0 and 2 from offsets 8 and 136 to offsets 8 and 72.
		newSnmpCfgLength = snmpCfg.length - CFG_RECEIVER_DATA_SIZE; 
		snmpCfgToWrite = new byte[newSnmpCfgLength];
		System.arraycopy(snmpCfg, 0, snmpCfgToWrite, 0, CFG_HEADER_SIZE);
		
		// Update the trap receivers' number in SNMP configure header
		Tool.setValue(snmpCfgToWrite, numOfReceivers - 1, 4, 2);
		
		for (int i = 0; i < numOfReceivers; i++)
			if (i != toDelReceiverIdx) {
				System.arraycopy(snmpCfg, CFG_HEADER_SIZE + i * CFG_RECEIVER_DATA_SIZE, snmpCfgToWrite, offsetToWrite, CFG_RECEIVER_DATA_SIZE);
				offsetToWrite += CFG_RECEIVER_DATA_SIZE;
			}
		
		try {
			// The whole rewritten file replaces the old one in a single write; an agent failure
			// reports Fail.
			raidcmd.m_device.getAgent().writeFileExt3("/cfg/snmp.cfg", snmpCfgToWrite, raidcmd.m_device.deviceID);
		} catch (AgentException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Delete a session from local device pool.
	 * 
	 * @param raidcmd
	 *            - the command context
	 * @param arrayParms
	 *            - parameters from command
	 * @return the code of return value
	 */
	private int deleteSession(RaidCmd raidcmd, String[] arrayParms) {
		// Removes another device's session from the device pool: "session <hexuid> [-y]". The uid
		// must be non-zero, present in the pool, and different from the current device's uid. A
		// declined prompt prints and returns 0x11 directly instead of going through userAbort.
		long uid = 0L;
		boolean prompt = true;

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });

		try {
			uid = Long.valueOf(arrayParms[1], 16);
			if (uid == 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		} catch (NumberFormatException nfe) {
			RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
			return 5;
		}

		if (arrayParms.length == 3) {
			if (!arrayParms[2].equalsIgnoreCase("-y"))
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });

			prompt = false;
		}

		if (prompt) {
			PromptMessage pt = new PromptMessage(raidcmd, "Are you sure to delete the session ? (y or n)");
			if(! pt.DoAsk("y", "n"))
			{
				stdOP.setValues("", 1, 0x11, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0x11;
			}
		}

		final Device dev = raidcmd.m_device;

		// Membership is checked before the in-use check, so an unknown uid is reported as an
		// invalid target even when the current device matches.
		if (! RaidToolLib.isDevicePoolContains(uid)) {
			return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] { String.valueOf(uid) });
		}
		
		if(dev.uid == uid)
			return RaidToolLib.Fail(raidcmd,"command_session_is_in_use", null);

		try {
			// The stored password is removed only when the uid is really gone from the pool
			// afterwards; any exception is reported through EIException.
			RaidToolLib.removeDeviceInPoolByUID(uid);
			if (! RaidToolLib.isDevicePoolContains(uid))
				RaidToolLib.rmPwd(uid);
		} catch (Exception e) {
			return RaidToolLib.EIException(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Deletes a virtual pool (a SAS): "lv <hexuid|#position> [-y]", where a position indexes
	 * RaidToolLibVirtual.getSortedPoolLV. The delete is refused when a plain partition has an
	 * operation in progress, when the pool or a member SAS has pairs, when a virtual volume is
	 * mapped or assigned remotely, or when virtual snapshots exist. It then removes unused SMS
	 * objects, member SASs, BATs, virtual volumes, BASs and the SAS itself, and unassigns the
	 * logical drives behind its media extents.
	 */
	@SuppressWarnings("rawtypes")
	private int deletePool(RaidCmd raidcmd, String[] arrayParms) {
		long poolID = 0;
		int poolIdx = -1;
		boolean prompt = true;
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });

		try {
			if (arrayParms[1].startsWith("#")) {
				poolIdx = Integer.parseInt(arrayParms[1].substring(1));
			} else
				poolID = Long.parseLong(arrayParms[1], 16);
			// "#0" is accepted because poolIdx is then 0, while a plain uid of 0 is rejected as
			// invalid.
			if (poolID == 0 && poolIdx == -1)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		}

		if (arrayParms.length == 3) {

			if (!arrayParms[2].equalsIgnoreCase("-y"))
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });

			prompt = false;
		}

		final Device dev = raidcmd.m_device;
		
		try {
			dev.initAllSASAndBASAndBAT();
			dev.initRemoteMediaExtents();
			dev.initAllMediaExtentId();
			dev.initAllHostLuns();
			dev.initAllSMSAndSMP();
		} catch (Exception e) {}

	
		ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
		ArrayList<SAS> poolArray = new ArrayList<SAS>();
		
		boolean showList = false;
		SAS sas = null;
		
		// An in-range position wins; otherwise poolID is compared with each pool's uid, and the
		// first match is taken.
		if ( (poolIdx >= 0 && poolIdx < pools.size() ) )
		{
			poolArray.add(pools.get(poolIdx)); // by idx
		}
		else
		{
			for(int i = 0; i < pools.size(); i++)
			{
				SAS pool = pools.get(i);
				if(poolID == pool.getSASUid()) // by UID
				{
					poolArray.add(pool);
					break;
				}
			}
		}
	
		if(poolArray.size() == 0)
			return RaidToolLib.notExist(raidcmd, "command_show_lv_not_found", new String[] { arrayParms[1] + "" });
		
		
		
		sas = poolArray.get(0);
			
			// refuse while an unmapped partition of the pool has an operation in progress
			ArrayList<BAT> belongBATs = sas.getBelongBAT();
			for (BAT bat : belongBATs) {
				
				BAS ownbas = bat.getOwnBAS();
				
				if (!bat.isVirtualSnapshot() &&
					!bat.isVirtualVolume() &&
					!bat.isBATForAsync() &&
					ownbas != null) {
					
					if (ownbas.getAffLogicalMediaId() == 0 && bat.isOpInProgress()) {
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_busy_or_operation_in_progress", null);	
					}
				}
			}

		// Pairs on any member SAS or on the pool itself block the delete, as do mapped or remotely
		// assigned virtual volumes and any virtual snapshot. These checks come before the prompt,
		// so a refused pool is never shown for confirmation.
		ArrayList<SAS> belongSASs = sas.getBelongSAS();

		for (SAS sas2 : belongSASs) {
			if (sas2.getBelongSMP().size() != 0)
				return RaidToolLib.invalidStatus(raidcmd, "command_lv_contains_volume_pair", null);
		}
		if (sas.getBelongSMP().size() != 0)
			return RaidToolLib.invalidStatus(raidcmd, "command_lv_contains_volume_pair", null);
		if (sas.getBelongVirtualVol().size() != 0) {
			Iterator iterVV = sas.getBelongVirtualVol().iterator();
			while (iterVV.hasNext()) {
				BAT vv = (BAT) iterVV.next();
				if(vv.isMapped())
					return RaidToolLib.invalidStatus(raidcmd, "command_lv_partition_has_mapped_to_host", null);	
				
				if (vv.device.isVVAssignedRemote(vv.getBATUid()))
					return RaidToolLib.invalidStatus(raidcmd, "command_lv_partition_has_assigned_to_remote", null);
			}
		}
		if (sas.getBelongVirtualSnapshot().size() != 0)
			return RaidToolLib.invalidStatus(raidcmd, "command_lv_contains_snapshot_images", null);
		
		if (prompt) {
			
			raidcmd.println(SHOW.getPoolOutput(raidcmd, poolArray, showList).getOutput());
			
			PromptMessage prpt = new PromptMessage(raidcmd, "This Operation will result in the LOSS OF ALL DATA on the Logical Volume!\n" +
					"Are you sure to delete? (y or n)");
			
			if(!prpt.DoAsk("y", "n"))
				return RaidToolLib.userAbort(raidcmd);
		}
		
			
			// When some media extent's device is not in the session, a second question is asked.
			// With -y it is skipped and the delete goes ahead.
			if (!RaidToolLib.isMediaExtentDeviceInSession(dev, sas.getBelongMediaExtent()))
				if (prompt) {
					final PromptMessage prpt = new PromptMessage(raidcmd, "Can't reach the device of the element(s), are you sure to delete? (y or n)");
					if(! prpt.DoAsk("y", "n"))
						return RaidToolLib.userAbort(raidcmd);
				}
			try {
				// SMS objects of the member SASs, then of the pool, are deleted unless all four
				// tests hold. Delete failures are ignored, so one stuck SMS does not stop the pool
				// delete.
				Iterator iterSMSOfSAS = sas.getSMSOfBelongSAS().iterator();
				while (iterSMSOfSAS.hasNext())
				{
					SMS sms = (SMS) iterSMSOfSAS.next();
					if( (sms.getSASUid() != 0) && //is extended
						(! sms.isMountFailed()) && //pool is not broken
						(sms.getAffLogicalMediaId() != 0) && //is mapped
						(sms.getSMP() != null) //is a session
					)
						continue;
					try {
						sms.delMe();
					} catch (Exception e) {
						// ignore
					}
				}
				Iterator iterSMS = sas.getBelongSMS().iterator();
				while (iterSMS.hasNext())
				{
					SMS sms = (SMS) iterSMS.next();
					if( (sms.getSASUid() != 0) && //is extended
						(! sms.isMountFailed()) && //pool is not broken
						(sms.getAffLogicalMediaId() != 0) && //is mapped
						(sms.getSMP() != null) //is a session
					)
						continue;
					try {
						sms.delMe();
					} catch (Exception e) {
						// ignore
					}
				}
				
				// For each member SAS built from a BAT that is not a virtual volume: media extent
				// host info pointing at that BAT, or at its virtual volume, is unset when remotely
				// assigned; that BAT's BAS is deleted unless it is a virtual-volume BAS. Then the
				// member SAS itself is deleted.
				ArrayList<MediaExtentId> meIds = sas.device.dataManager.getEIObjects(42);
				for(SAS tmpsas : belongSASs){
					BAT tmpbat = null;
					BAT vv = null;
					BAS tmpbas = null;
					// This checks the BAT that each member pool was created from.
					if( (tmpbat = tmpsas.getOwnBATBySASMe()) != null && !tmpbat.isVirtualVolume()){
						tmpbas = tmpbat.getOwnBAS();
						vv = tmpbat.getOwnVirtualVol();
						// unset FW remote volume relation if exist
						boolean isBATAssigned = sas.device.isVVAssignedRemote(tmpbat.getBATUid());
						boolean isVVAssigned = vv != null && sas.device.isVVAssignedRemote(vv.getBATUid());
						for(MediaExtentId meId : meIds){
							if(isBATAssigned && meId.getMediaExtentVolumeId() == tmpbat.getBATUid()){
								sas.device.unSetMediaExtendedHostInfo(meId.source);
							}
							if( vv != null && isVVAssigned && meId.getMediaExtentVolumeId() == vv.getBATUid()){
								sas.device.unSetMediaExtendedHostInfo(meId.source);
							}
						}
						if ( tmpbas != null && !tmpbas.isBASForVirtualVolume() )
							RaidToolLibVirtual.delBASProcess(tmpbas);
					}
					tmpsas.delMe();
				}

				// delete all belonging bats and bases
				
				final HashSet<Long> deletedBATs = new HashSet<Long>();
				// The two uid sets stop any BAT or BAS from being deleted twice, since the same
				// object can be reached from the pool list, from a virtual volume and from that
				// volume's BASs.
				final HashSet<Long> deletedBASs = new HashSet<Long>();
				final HashSet<BAT> vvs = new HashSet<BAT>();


				for(BAT bat : belongBATs){

					BAS ownbas = bat.getOwnBAS();

					// Virtual volumes are collected for the next loop. Other BATs first lose
					// extended host info for any media extent that names them when they are
					// remotely assigned.
					if (bat.isVirtualVolume()) {
						vvs.add(bat);
						continue;						
					} else if (bat.device.isVVAssignedRemote(bat.getBATUid()))
						for (MediaExtentId meId : meIds)
							if (meId.getMediaExtentVolumeId() == bat.getBATUid())
								try {
									bat.device.unSetMediaExtendedHostInfo(meId.source);
								} catch (Exception e) {}

					// A BAT is deleted when its BAS has no internal data-service attributes, or
					// when the value under the first internalBASandBAT key lacks
					// InternalVVForHotness. BATs whose value carries that marker are left in
					// place.
					final HashMap<String, String> ret = dev.getDataServiceAttribute(ownbas, dataServiceCode.internalBASandBAT);
					if (ret.isEmpty()) {
						if (!deletedBATs.contains(bat.getBATUid())) {
							RaidToolLibVirtual.delBATProcess(bat);
							deletedBATs.add(bat.getBATUid());
						}
						continue;
					}

					for(String key : ret.keySet()) {
				    	if (key.equals(dataServiceCode.internalBASandBAT[0]))
				    		if(!ret.get(key).contains("InternalVVForHotness"))
				    			if (!deletedBATs.contains(bat.getBATUid())) {
				    				RaidToolLibVirtual.delBATProcess(bat);
				    				deletedBATs.add(bat.getBATUid());
				    			}
				    }
				}
				// delete the virtual volumes with their bats and bases

				for (BAT vv : vvs) {
					// For each virtual volume: the BATs of each of its BASs go first, then that
					// BAS, then any remote assignment info, then the volume's own BAT.
					final ArrayList<BAS> belongbas = vv.getBelongBASs();
					for(BAS belongBAS : belongbas){
						final ArrayList<BAT> batBelongVV = belongBAS.getBelongBAT();
						for (BAT belongBAT : batBelongVV)
							if (!deletedBATs.contains(belongBAT.getBATUid())) {
								RaidToolLibVirtual.delBATProcess(belongBAT);
								deletedBATs.add(belongBAT.getBATUid());
							}
						if (!deletedBASs.contains(belongBAS.getBASUid())) {
							RaidToolLibVirtual.delBASProcess(belongBAS);
							deletedBASs.add(belongBAS.getBASUid());
						}
					}

					if(vv.device.isVVAssignedRemote(vv.getBATUid()))// unset FW remote volume relation if exist
						for (MediaExtentId meId : meIds)
							if (meId.getMediaExtentVolumeId() == vv.getBATUid())
								try {
									vv.device.unSetMediaExtendedHostInfo(meId.source);
								} catch (Exception e) {}
					
					if(!deletedBATs.contains(vv.getBATUid())) {
						RaidToolLibVirtual.delBATProcess(vv);
						deletedBATs.add(vv.getBATUid());
					}
				}

				// delete all quiet firmware volume BASes
				
				final ArrayList<BAS> baslist = new ArrayList<BAS>(sas.getBelongBAS());
				Iterator<BAS> i = baslist.iterator();
				while(i.hasNext()) {
					BAS bas = i.next();
					final HashMap<String, String> ret = dev.getDataServiceAttribute(bas, dataServiceCode.internalBASandBAT);
					if (ret.isEmpty()) {
						if (!deletedBASs.contains(bas.getBASUid())) {
							try {
								RaidToolLibVirtual.delBASProcess(bas);
								deletedBASs.add(bas.getBASUid());
							} catch (Exception e) {
								RaidToolLib.printDbg("delete fw vol BAS ", e);
							}
						}
						continue;
					}

					for(String key : ret.keySet()) {
					    	if (key.equals(dataServiceCode.internalBASandBAT[0]))
					    		if(! ret.get(key).contains("InternalVVForHotness"))
					    			if (! deletedBASs.contains(bas.getBASUid())) {
					    				try {
					    					RaidToolLibVirtual.delBASProcess(bas);
					    					deletedBASs.add(bas.getBASUid());
					    				} catch (Exception e) {
					    					RaidToolLib.printDbg("delete fw vol BAS ", e);
					    				}
					    			}
					}
				}
				
				// The logical drive of each media extent is looked up on the extent's device, or
				// failing that on the pooled device that owns a remote media extent with the same
				// id. Each drive is collected once, before deleteSAS, so the drives can be
				// unassigned once the SAS is gone.
				ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>();
				ArrayList<SASMediaExtent> meList = sas.getBelongMediaExtent();
				ArrayList<RemoteMediaExtent> remoteMEs = dev.dataManager.getEIObjects(41);
				
				for (SASMediaExtent me:meList) {
					
					LogicalDrive ld = me.device.getLDObject(me.getLdLvId());
					if (ld == null)
					{
						// look the LD up on the device owning the remote media extent
						for(RemoteMediaExtent rME :remoteMEs){
							if(rME.getLogicalVolumeID() == me.getLdLvId()){
								Device tempDev = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
								if(tempDev != null)
									ld = tempDev.getLDObject(me.getLdLvId());
							}
						}
					}
					if ((ld != null) && (! lds.contains(ld)))
						lds.add(ld);
				}
				try {
					dev.deleteSAS(sas);
				} catch (Exception e1) {
					return RaidToolLib.Fail(raidcmd);
				}
				
				for (LogicalDrive ld : lds)
					if (ld != null)
						RaidToolLibVirtual.unassignLd(ld);				
			} catch (EIException ee) {
				return RaidToolLib.EIException(raidcmd);
			} catch (Exception ae) {
				return RaidToolLib.Fail(raidcmd);
			}
		
		return RaidToolLib.Successful(raidcmd);
	}

	


    /**
     * Tears down a pool and its contents by running sub-commands through execute: host schedules
     * whose PoolList holds just this pool, each virtual volume with "full-part <id> -y", the pool
     * with "lv <id> -y", and the freed logical drives with "ld <positions> -y". Form: "full-pool
     * <hexid> [-y] [-d]". A pool with a cloud gateway and no -d stops after deleteCloudData and
     * reports its outcome without deleting the pool.
     */
    private int deleteFullPool(RaidCmd raidcmd, String[] arrayParms) {

        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        else if (arrayParms.length > 4) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[] { "" + arrayParms[3] });
        }
        // parse poolId
        String strPoolID;
        strPoolID = arrayParms[1];
        // The pool id is read as hexadecimal; input that is not valid hex is reported as an
        // invalid parameter.
        long poolID;
        try {
            poolID = Long.parseLong(strPoolID, 16);
        } catch (NumberFormatException nfe) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[] { strPoolID + "" });
        }

        Device dev = raidcmd.m_device;

        int retCode = 0;

        String formatStr;
        String batId = null;
        String schIdStr = null;
        try {
            ArrayList<SAS> poolArray = new ArrayList<SAS>();
            SAS poolObj = dev.getPoolObject(poolID);
            poolArray.add(poolObj);
            boolean needPrompt = true;
            boolean forceDelete = false;
            // The pool is shown and confirmed only when no option token follows the id; any
            // option, -d alone included, skips the prompt.
            if (arrayParms.length >= 3) {
                for (int i = 2; i < arrayParms.length; i++) {

                    if (arrayParms[i].equalsIgnoreCase("-y")) {
                        needPrompt = false;
                    } else if (arrayParms[i].equalsIgnoreCase("-d")) {
                        forceDelete = true;
                    } else {

                        return RaidToolLib.invalidParamter(raidcmd,
                                "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                    }
                }
            } else if (needPrompt) {
                formatStr = SHOW.getVVOutput(raidcmd, poolArray, false).getOutput();
                raidcmd.println(formatStr);
                PromptMessage prompt = new PromptMessage(raidcmd,
                        "This Operation will result in the LOSS OF ALL DATA on the Logical Volume!\n"
                        + "Are you sure to delete? (y or n)");

                if (!prompt.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }

            // check [-d] exist or not
            if (!forceDelete) {
                for (int i = 2; i < arrayParms.length; i++) {
                    if (arrayParms[i].equalsIgnoreCase("-d")) {
                        forceDelete = true;
                    }
                }
            }

            // Delete the schedule in the pool
            try {
                // Schedule removal errors are only logged, so the pool teardown continues.
                ScheduleMgr scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
                ArrayList<JSONObject> schedules = new ArrayList<JSONObject>(scheMgr.getSchedules());
                if (schedules != null && schedules.size() > 0) {
                    for (JSONObject schObj : schedules) {
                        JSONArray poolList = schObj.optJSONArray("PoolList");
                        if(poolList != null && poolList.length()<2){
                            for(int i=0;i<poolList.length();i++){
                                long lvID = poolList.getLong(i);
                                if(lvID ==poolID){
                                    // The id handed to the host schedule command is Z plus the uid
                                    // in upper-case hex; uid 6699 gives "Z1A2B".
                                    // DeleteTaskScheduleHost drops that first character again.
                                    Long schId = schObj.getLong("uid");
                                    schIdStr = "Z" + Long.toHexString(schId).toUpperCase();
                                    String strParams = "schedule host " + schIdStr;
                                    // Each nested execute call re-parses its string, takes the
                                    // device lock, releases it on return, and resets stdOP from
                                    // raidcmd.
                                    execute(raidcmd, strParams);
                                }   
                            }
                        }                            
                    }
                }

            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete schedule failed", e);

            }

            // Delete the BAT in the SAS
            try {
                // A non-zero code from any "full-part" sub-command stops the teardown, naming that
                // volume; volumes deleted before it stay deleted.
                ArrayList<BAT> vvList = poolObj.getBelongVirtualVol();
                for (BAT vv : vvList) {
                    batId = vv.getBATIdString();
                    String strParams = "full-part " + batId + " -y";
                    retCode = execute(raidcmd, strParams);
                    if (retCode != 0) {
                        RaidToolLib.printDbg("delete volume failed");
                        return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume",
                                new String[] { batId });
                    }
                }
            }
            catch (Exception e) {

                RaidToolLib.printDbg("delete volume failed", e);
                return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume",
                        new String[] { batId });
            }
            // get the logical drive object in the pool before delete the pool
            ArrayList<LogicalDrive> lds = poolObj.getBelongLds();
            // Delete the SAS
            if (poolObj.hasCloudGateway() && forceDelete == false) {
                int rc = poolObj.deleteCloudData(false);
                if (rc == 1) {
                    return RaidToolLib.Fail(raidcmd, "delete bucket failed",null);
                } else {
                    return RaidToolLib.Successful(raidcmd);
                }
            }
            try {
                String strParams = "lv " + strPoolID + " -y";
                retCode = execute(raidcmd, strParams);
                if (retCode != 0) {
                    RaidToolLib.printDbg("delete logical-volume failed");
                    return RaidToolLib.Fail(raidcmd, "command_cannot_delete_lv",
                            new String[] { strPoolID });
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete logical-volume failed", e);
                return RaidToolLib.Fail(raidcmd, "command_cannot_delete_lv",
                        new String[] { strPoolID });
            }
            // Delete the released logical drives
            try {
                // get the release ld
                Device device = raidcmd.m_device;
                // The saved drives are turned back into positions in the current drive cache,
                // because "ld" reads small decimal numbers as positions. If the pool used the
                // drives at positions 1 and 3, the command becomes "ld 1,3 -y".
                ArrayList aLDs = device.dataManager.getEIObjects(12);
                LogicalDrive aLD;
                LogicalDrive ld;
                String idx = "";
                for (int i = 0; i < aLDs.size(); i++) {
                    for (Iterator localIterator = lds.iterator(); localIterator.hasNext();) {
                        ld = (LogicalDrive) localIterator.next();
                        aLD = (LogicalDrive) aLDs.get(i);
                        if (aLD.getId() == ld.getId()) {
                            if (idx == "") {
                                idx = String.valueOf(i);
                            } else {
                                idx = idx + "," + String.valueOf(i);
                            }
                        }
                    }
                }
                if (idx != "") {
                    String strParams = "ld " + idx + " -y";
                    retCode = execute(raidcmd, strParams);
                    // Any non-zero return code is treated as failure, as with the other deletes
                    // in this method.
                    if (retCode != 0) {
                        RaidToolLib.printDbg("delete logical-drive failed");
                        return RaidToolLib.Fail(raidcmd, "command_cannot_delete_ld",
                                new String[] { idx + "" });
                    }
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete logical-drive failed", e);
                return RaidToolLib.Fail(raidcmd, "command_cannot_delete_ld",null);
            }
        }
        catch (Exception e) {
            RaidToolLib.printDbg("delete full pool", e);
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }
   

    /**
     * Deletes a virtual volume together with what depends on it: "full-part <hexid> [-y]". The
     * volume is refused when it is remotely assigned and has extended host info. Otherwise cloud
     * and deduplication attributes are cleared, a mapped file-system volume loses its file-system
     * layer, mapped snapshots and the volume are unmapped, single-volume host schedules are
     * removed, pairs sourced from this volume are deleted with "replica <id> -y", and
     * QuickFunc.deletePartition finishes the job.
     */
    private int deleteFullVol(RaidCmd raidcmd, String[] arrayParms)
    {
        if (arrayParms.length < 2)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        else if (arrayParms.length > 3)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
        }

        // parse Id
        String strVolID;
        strVolID = arrayParms[1];
        long vvID = Long.parseLong(strVolID, 16);

        Device dev = raidcmd.m_device;

        boolean needPrompt = true;
        String formatStr;
        String schIdStr = null;
        try
        {
            ArrayList<BAT> vvArray = new ArrayList<BAT>();
            BAT volObj = dev.getVirtualVolObject(vvID);
            vvArray.add(volObj);

            // As in deleteFullPool, the prompt appears only when no third token is given; a third
            // token must be -y.
            if (arrayParms.length == 3)
            {
                if (!(arrayParms[2].equalsIgnoreCase("-y")))
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
                }
                else
                {
                    needPrompt = false;
                }
            }
            else if (needPrompt)
            {
                formatStr = SHOW.getVVOutput(raidcmd, vvArray, false).getOutput();
                raidcmd.println(formatStr);

                PromptMessage prompt = new PromptMessage(raidcmd,
                        "This Operation will result in the LOSS OF ALL DATA on the partition!\n"
                                + "Are you sure to delete partition above ? (y or n)");
                if (!prompt.DoAsk("y", "n"))
                {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }

            if (volObj.isVVAssignedRemote() && dev.getMeHostInfo(vvID) != null)
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_partition_is_the_source_or_target_of_pair",
                        new String[] { strVolID + "" });
            }
            BAS basForvv = volObj.getOwnBAS();
            if (basForvv.isCloudVolume()) {
                basForvv.deleteCloudVolumeAttrAndData(volObj);
            }           
            if (basForvv.isDeduplicationVolume()) {
                basForvv.disableDeduplicationVolumeAttr(volObj);
            }

            // A volume counts as a file-system volume when its BAS has a non-empty VVFS_SYS
            // attribute, and the file-system teardown runs only when it is also mapped.
            boolean isFSVol = !volObj.getOwnBAS().getVVFS_SYSAttribute().equalsIgnoreCase("");
            if (isFSVol) {
                if (volObj.isMapped()) {
                    // delete the mapped FS volume
                    int retCode = deleteFSVol(raidcmd, volObj);
                    if (retCode != 0) {
                        RaidToolLib.printDbg("delete FS volume failed");
                        return RaidToolLib.Fail(raidcmd, "delete FS volume failed", null);
                    }
                }
            }

            // Delete the VVMap of snapshot
            try {
                // Every mapped snapshot of the volume is unmapped through
                // RaidToolLib.deleteHostLunMap before the volume itself; any failure stops the
                // command.
                ArrayList<BAT> snapshots = dev.getVirtualSnapshotsByVVUid(vvID);
                for (BAT si : snapshots) {
                    if (si.isMapped())
                        RaidToolLib.deleteHostLunMap(raidcmd, si.getBATIdString());
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete snapshot map failed", e);
                return RaidToolLib.Fail(raidcmd, "delete snapshot map failed", null);
            }
            // Delete the VVMap
            if (volObj.isMapped()) {
                try
                {
                    RaidToolLib.deleteHostLunMap(raidcmd, strVolID);
                }
                catch (Exception e)
                {
                    RaidToolLib.printDbg("delete volume map failed", e);
                    return RaidToolLib.Fail(raidcmd, "delete volume map failed",null);
                }
            }
              
            // Delete the schedule
            try {
                ScheduleMgr scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
                ArrayList<JSONObject> schedules = new ArrayList<JSONObject>(scheMgr.getSchedules());
                if (schedules != null) {
                    for (JSONObject schObj : schedules) {
                        // Only schedules whose vvIdList has a single entry are removed, matched
                        // case-insensitively on its vvId text against the id as typed. A failing
                        // schedule command returns at once, but other exceptions in this step are
                        // only logged.
                        JSONArray vvIdList = schObj.optJSONArray("vvIdList");
                        if(vvIdList != null && vvIdList.length()<2){
                            for (int i = 0; i < vvIdList.length(); i++) {
                                JSONObject vv = vvIdList.getJSONObject(i);
                                String vvId = vv.optString("vvId");
                                if (vvId.equalsIgnoreCase(strVolID)) {

                                    Long schId = schObj.getLong("uid");
                                    schIdStr = "Z" + Long.toHexString(schId).toUpperCase();
                                    String strParams = "schedule host " + schIdStr;
                                    int retCode = execute(raidcmd, strParams);
                                    if (retCode != 0) {
                                        RaidToolLib.printDbg("delete schedule failed");
                                        return RaidToolLib.Fail(raidcmd,
                                                "command_cannot_delete_schedule",
                                                new String[] { schIdStr });
                                    }
                                }
                            }   
                        }                           
                    }
                }
            }
            catch (Exception e) {
                RaidToolLib.printDbg("delete schedule failed", e);
            }
            // Delete the volume pairs whose source is this volume
            try {
                // Only pairs whose source SMS names this volume are deleted. A non-zero code from
                // any "replica" sub-command stops the command with SplitMirror_DelSMPFailed.
                ArrayList<SMP> SMPs = volObj.getVolPairs();
                ArrayList<String> pairIDArray = new ArrayList<String>();
                for (SMP srcSMP : SMPs) {
                    SMS srcSMS = srcSMP.getSrcSMS();
                    String volID = srcSMS.getAffLogicalMediaIdString();
                    if (volID.equalsIgnoreCase(strVolID)) {
                        String srcPairID = srcSMP.getSMPIdString();
                        pairIDArray.add(srcPairID);
                    }
                }
                if (pairIDArray.size() > 0) {

                    for (String pairID: pairIDArray)
                    {
                        int retCode = 0;
                        String strParams = "replica " + pairID + " -y";
                        retCode = execute(raidcmd, strParams);
                        if (retCode != 0) {
                            RaidToolLib.printDbg("delete volume pair failed");
                            return RaidToolLib.Fail(raidcmd, "SplitMirror_DelSMPFailed", null);
                        }
                    }                   
                }
            }
            catch (Exception e) {

                RaidToolLib.printDbg("delete volume pair failed", e);
                return RaidToolLib.Fail(raidcmd, "SplitMirror_DelSMPFailed", null);
            }
           
            // A false result from deletePartition is reported through invalidParamter with
            // command_cannot_delete_volume.
            boolean isFinish = QuickFunc.deletePartition(volObj, null, null, false);          
            if (isFinish == false)
            {
                RaidToolLib.printDbg("delete volume failed");
                return RaidToolLib.invalidParamter(raidcmd, "command_cannot_delete_volume",
                        new String[] { strVolID });
            }
            // In init mode the BATs of the volume's former BAS and the BAS itself are refreshed;
            // errors are ignored.
            if (raidcmd.getCLIMode().isInit() && basForvv != null) {
                try {
                    dev.refreshBATs(basForvv.getSASUid(), basForvv.getBASUid());
                    dev.updateBAS(basForvv); // update target BAS
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e)
        {
            RaidToolLib.printDbg("delete volume failed", e);
            return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume", new String[] { strVolID });
        }

        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Removes the file-system layer of a mapped volume with two file-system service commands:
     * "pool destroy <volume id>" and then "disk scan -l <channel LUN> -m off". The responses are
     * not inspected; only an exception turns the result into Fail.
     */
    public int deleteFSVol(RaidCmd raidcmd, BAT volObj) {
        try {

            String batId = volObj.getBATIdString();

            int LUNnumber = volObj.getChannelLunNumber();         
            raidcmd.stdOP.getJSONfsData();
            String poolName = batId;            
            // delete Pool
            String poolDestroyCommand = "pool destroy " + poolName;
            CommandHandler.executeFSSCommand(raidcmd, poolDestroyCommand, "poolDestroy", poolName, 900,
                    "Set");
            String diskScanCommandoff = "disk scan -l " + LUNnumber + " -m off";
            CommandHandler.executeFSSCommand(raidcmd, diskScanCommandoff, "diskScan",
                    "Set");
           
        } catch (Exception e) {
            RaidToolLib.printDbg("delete full FS vv", e);
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }
    

	/**
	 * Deletes virtual volumes (partitions): "part <hexuid|#position|all|all-noinit> [-y]". all and
	 * all-noinit select every volume in list 35, and all-noinit also skips the cache loading.
	 * After one prompt covering all selected volumes, each is checked and torn down in turn.
	 */
	private int deleteVV(RaidCmd raidcmd, String[] arrayParms) {
		// delete part 0 /delete partition 0
		// delete part all

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[2] + "" });
		}

		long vvID = 0L;
		int index = -1;
		boolean isDelAll = false;
		boolean isInit = true;
		try {
			if (arrayParms[1].equalsIgnoreCase("all"))
				isDelAll = true;
			else if (arrayParms[1].equalsIgnoreCase("all-noinit")) {
				isDelAll = true;
				isInit = false;
			} else if (arrayParms[1].startsWith("#"))
				index = Integer.parseInt(arrayParms[1].substring(1));
			else
				vvID = Long.parseLong(arrayParms[1], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[1] + "" });
		}
		Device dev = raidcmd.m_device;
		boolean needPrompt = true;
		try {
			// init data before deleting; skipped for all-noinit
			try {
				if (isInit && !raidcmd.getCLIMode().isInit()) {
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
					dev.initAllSMSAndSMP();
				}
			} catch (Exception e) {
			}

			ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
			ArrayList<BAT> vvArray = new ArrayList<BAT>();
			if (isDelAll) {
				for (Iterator<BAT> iter = vvs.iterator(); iter.hasNext();) {
					vvArray.add(iter.next());
				}
			} else {
				// #n selects by position in list 35 when in range; otherwise the hex uid is
				// matched against every cached volume.
				if (index >= 0 && index < vvs.size())
					vvArray.add(vvs.get(index));
				else {
					for (int i = 0; i < vvs.size(); i++) {
						BAT vv = vvs.get(i);
						if (vv.getBATUid() == vvID) {
							vvArray.add(vv);
							break;
						}
					}
				}
			}
			// The not-found message shows vvID in hex, which is 0 when a position was given.
			if (vvArray.size() == 0) {
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found",
						new String[] { "" + Long.toHexString(vvID) });

			}

			if (arrayParms.length == 3) {
				if (!arrayParms[2].equalsIgnoreCase("-y")) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { arrayParms[2] + "" });
				} else
					needPrompt = false;
			}

			if (needPrompt) { // without -y,need prompt
				raidcmd.println(SHOW.getVVOutput(raidcmd, vvArray, false).getOutput());
				PromptMessage prompt = new PromptMessage(raidcmd,
						"This Operation will result in the LOSS OF ALL DATA on the partition!\nAre you sure to delete partition above ? (y or n)");

				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}

			int idx = 0;
			int count = vvArray.size();
			// The deletions are done in order for each partition: status checks, cloud and
			// deduplication cleanup, unassign, belonging snapshots, belonging BAS and SMS, additional BAS,
			// then the partition itself and its BAS. A failed check returns at once, so partitions
			// before it in the list stay deleted.
			for (int vvPos = 0; vvPos < vvArray.size(); vvPos++) {
				BAT vv = vvArray.get(vvPos);

				// With more than one volume, a "PART i/n" banner with the volume id is printed
				// before each, e.g. "PART 2/3".
				if (count > 1) {
					RaidToolLib.printDbgAndStd("==================== PART " + (++idx) + "/" + count + ", "
							+ vv.getBATIdString() + "====================");
				}

				// check vv status
				int code = vv.getCodeOfCanDoOp(1);
				if (code != 1) { // error
					switch (code) {
					case 2:
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_has_mapped_to_host", null);
					case 5:
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_has_snapshot_images", null);
					case 6:
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_rollback_in_progress", null);
					case 18:
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_is_the_source_of_pair", null);
					default:
						break;

					}
				}
				// vv is the source or target of a replica
				ArrayList<SMP> smps = dev.dataManager.getEIObjects(32);
				// Any pair whose source or destination SMS points at this volume's uid refuses the
				// delete, even when the status code above allowed it.
				for (SMP smp : smps) {
					SMS srcSMS = smp.getSrcSMS();
					SMS dstSMS = smp.getDestSMS();
					if ((srcSMS != null && srcSMS.getAffLogicalMediaId() == vv.getBATUid())
							|| (dstSMS != null && dstSMS.getAffLogicalMediaId() == vv.getBATUid()))
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_is_the_source_or_target_of_pair",
								null);
				}

				// Cloud data and deduplication settings are cleared before any object is removed.
				BAS basForvv = vv.getOwnBAS();
				if (basForvv.isCloudVolume()) {
					basForvv.deleteCloudVolumeAttrAndData(vv);
				}

				if (basForvv.isDeduplicationVolume()) {
					basForvv.disableDeduplicationVolumeAttr(vv);
				}

				// unassign
				ArrayList<MediaExtentId> meIds = (ArrayList<MediaExtentId>) vv.device.dataManager
						.getEIObjects(42);
				// Only media extent ids that name this volume, or the BAT this volume's SAS was
				// created from, are affected. A failed unset returns
				// command_unassign_partition_fail at once.
				for (MediaExtentId meId : meIds) {
					if (meId.getMediaExtentVolumeId() != vv.getBATUid()
							&& (vv.getBelongBATForCreateSAS() == null
									|| meId.getMediaExtentVolumeId() != vv.getBelongBATForCreateSAS().getBATUid()))
						continue;
					try {
						RaidToolLib.printDbg("Unassign vv " + vv.getBATIdString());
						vv.device.unSetMediaExtendedHostInfo(meId.source);
					} catch (Exception e) {
						return RaidToolLib.Fail(raidcmd, "command_unassign_partition_fail", null);
					}
				}

				// Delete belong BAT object
				ArrayList belongBATs = vv.getBelongBATs();
				boolean reTry = false;
				if (belongBATs.size() != 0) {
					for (int vbatcnt = 0; vbatcnt < belongBATs.size(); vbatcnt++) {
						BAT snapshot = (BAT) belongBATs.get(vbatcnt);
						RaidToolLib.printDbg("Del belong BATs: " + snapshot.getBATIdString());
						// delMe is retried every 250 ms for as long as it fails with EI status 1.
						// Any other status is rethrown and ends the command through the
						// EIException handler.
						do {
							reTry = false;
							try {
								snapshot.delMe();
							} catch (EIException ei) {
								if (ei.status == 1) {
									reTry = true;
									Thread.sleep(250);
								} else {
									reTry = false;
									throw ei;
								}
							}
						} while (reTry);
						// wait until the snapshot deletion completes
						do {
							try {
								dev.refreshEIObjectData(snapshot);
								Thread.sleep(250);
							} catch (Exception ex) {
								break;
							}
						} while (!snapshot.isDeleteComplete());
					}
				}

				// Delete belong BAS object
				ArrayList belongBASs = vv.getBelongBASs();
				// Delete belong VV SMS objects
				ArrayList belongSMSs = vv.getBelongSMSs();
				if (belongBASs.size() != 0) {
					for (Iterator i = belongBASs.iterator(); i.hasNext();) {
						BAS basForSnapshot = (BAS) i.next();
						RaidToolLib.printDbg("Del belong BASs: " + basForSnapshot.getBASIdString());
						do {
							reTry = false;
							try {
								basForSnapshot.delMe();
							} catch (EIException ei) {
								if (ei.status == 1) {
									reTry = true;
									Thread.sleep(250);
								} else {
									reTry = false;
									throw ei;
								}
							}
						} while (reTry);
					}
				}
				// A failure deleting any belonging SMS is rethrown and ends the command.
				if (belongSMSs.size() != 0) {
					for (Iterator i = belongSMSs.iterator(); i.hasNext();) {
						SMS sms = (SMS) i.next();
						try {
							sms.delMe();
						} catch (Exception e) {
							throw e;
						}
					}
				}

				// Delete Additional BAS
				ArrayList addbas = dev.dataManager.getEIObjects(22);
				ArrayList addsas = dev.dataManager.getEIObjects(20);
				for (int k = 0; k < addbas.size(); k++) {
					BAS bas = (BAS) addbas.get(k);
					if (bas.getVVForCreateSASAttribute().equalsIgnoreCase(vv.getBATIdString())) {
						for (int l = 0; l < bas.getBelongBAT().size(); l++) {
							BAT bat = (BAT) bas.getBelongBAT().get(l);
							for (int m = 0; m < addsas.size(); m++) {
								SAS sas = (SAS) addsas.get(m);
								if (sas.getOwnBATBySASMe() != null
										&& sas.getOwnBATBySASMe().getBATUid() == bat.getBATUid())
									sas.delMe();
							}
							do {
								reTry = false;
								try {
									bat.delMe();
								} catch (EIException ei) {
									if (ei.status == 1) {
										reTry = true;
										Thread.sleep(250);
									} else {
										reTry = false;
										throw ei;
									}
								}
							} while (reTry);
							do {
								try {
									dev.refreshEIObjectData(bat);
									Thread.sleep(250);
								} catch (Exception ex) {
									break;
								}
							} while (!bat.isDeleteComplete());
						}
						bas.delMe();
					}
				}

				// Delete VV BAT/BAS objects
				BAS bas = vv.getOwnBAS();
				SAS sas = bas.getOwnSAS();
				long SASUid = 0L;
				long BASUid = 0L;
				RaidToolLib.printDbg("Del VV BAT: " + vv.getBATIdString());
				do {
					reTry = false;
					try {
						vv.delMe();
					} catch (EIException ei) {
						if (ei.status == 1) {
							reTry = true;
							Thread.sleep(250);
						} else {
							reTry = false;
							throw ei;
						}
					}
				} while (reTry);
				// wait until the BAT deletion completes
				RaidToolLib.printDbg("Del VV BAS: " + bas.getBASIdString());
				do {
					try {
						vv.device.refreshEIObjectData(vv);
						Thread.sleep(250);
					} catch (Exception ex) {
						break;
					}
				} while (!vv.isDeleteComplete());

				// A failure deleting the volume's BAS is ignored, and the command can still report
				// success.
				if (bas != null) {
					SASUid = bas.getSASUid();
					BASUid = bas.getBASUid();
					try {
						bas.delMe();
					} catch (Exception e) {
					}
				}

				// The refresh in init mode needs both uids to be non-zero; its errors are ignored.
				if (raidcmd.getCLIMode().isInit() && SASUid != 0L && BASUid != 0L) {
					try {
						dev.refreshBATs(SASUid, BASUid);
					} catch (Exception e) {
					}
					if (sas != null) {
						try {
							dev.updateSAS(sas, false);
							dev.refreshMediaExtents(sas.getSASUid());
						} catch (Exception e) {
						}
					}
				}
			}

		} catch (EIException e) {
			RaidToolLib.printDbg("delete vv", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
			RaidToolLib.printDbg("delete vv", e);
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd, "", null, showConsole);

	}

	/**
	 * Entry point for "delete ...". A bare "history" clears the command history without using the
	 * device, and any other command needs a connected device. The device is locked with the
	 * session password, the handler is picked by the first token, and the lock is released with
	 * unlock errors ignored. A failed lock prints code 13, but the handler still runs, and its
	 * code replaces 13.
	 */
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		String[] arrayParms;
		StringTokenizer st = new StringTokenizer(strParams, " ");

		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);

		// Tokens are the non-blank matches of RaidCmd.CmdPattern against the string plus a
		// trailing space. The first pass counts them to size the array, and the second pass fills
		// it with trimmed matches.
		Matcher mat = pat.matcher(strParams + " ");

		int len = 0;
		for (int matchCount = 0; mat.find(); matchCount++) {
			if (!"".equals(mat.group().trim()))
				len++;
		}
		arrayParms = new String[len];
		mat.reset();
		mat = pat.matcher(strParams + " ");
		for (int i = 0, matchIndex = 0; mat.find(); matchIndex++) {
			if (!"".equals(mat.group().trim())) {
				arrayParms[i] = mat.group().trim();
				i++;
			}
		}
		// An empty or blank parameter string reports an incomplete command.
		if (arrayParms.length <= 0) {
			return RaidToolLib.IncompleteCmd(raidcmd);
		}
		// Only a bare "history" is accepted; it runs GLOBALCOMMANDHISTORY with "REMOVEALL" and
		// returns 0 without touching the device.
		if (arrayParms[0].equalsIgnoreCase("history")) {
			if (arrayParms.length > 1) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] { arrayParms[1] + "" });
			} else {
				GLOBALCOMMANDHISTORY cmd = new GLOBALCOMMANDHISTORY();
				cmd.execute(raidcmd, "REMOVEALL");
				return 0;
			}
		}
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		if (device == null) {
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		try {
			device.forceLock(password, 0);
		} catch (AgentException e) {
			stdOP.setValues("", 1, 13, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			RaidToolLib.printDbg(e.toString(), e);
			retCode = 13;
		}

		// The map handler receives false here, so it does not reload its caches itself.
		boolean isInit = false;

		if (arrayParms[0].equalsIgnoreCase("ld") || arrayParms[0].equalsIgnoreCase("logical-drive")) {
			retCode = DeleteLogicalDrive(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("map")) {
			retCode = deleteHostLunMap(raidcmd, arrayParms, isInit);
		} else if (arrayParms[0].equalsIgnoreCase("iqn")) {
			retCode = DeleteIscsiIQN(raidcmd, arrayParms);
		} else if ((raidcmd.supportSnapshot() && arrayParms[0].equalsIgnoreCase("bartsc"))
				|| arrayParms[0].equalsIgnoreCase("bartsnapshot-container")) {
			retCode = DeleteSectionAllocSystem(raidcmd, arrayParms);
		} else if ((raidcmd.supportSnapshot() && arrayParms[0].equalsIgnoreCase("bartss"))
				|| arrayParms[0].equalsIgnoreCase("bartsnapshot-set")) {
			retCode = DeleteBlockAssocSet(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("si") || arrayParms[0].equalsIgnoreCase("snapshot-image")) {
			retCode = deleteSnapShot(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("event")) {
			// A bare "event" clears the agent event log starting from 0; any extra token is an
			// invalid parameter.
			boolean isClearAll = false;
			try {
				if (arrayParms.length == 1) {
					device.clearAgentEventLog(0L);
					isClearAll = true;
					retCode = RaidToolLib.Successful(raidcmd);
				} else
					retCode = RaidToolLib.invalidParamter(raidcmd, "", null);
			} catch (AgentException ae) {
				retCode = RaidToolLib.Fail(raidcmd);
			}
		} else if (arrayParms[0].equalsIgnoreCase("actionlog")) {
			try {
				if (arrayParms.length == 1) {
					device.clearAgentActionLog(0L);
					retCode = RaidToolLib.Successful(raidcmd);
				} else
					retCode = RaidToolLib.invalidParamter(raidcmd, "", null);
			} catch (AgentException ae) {
				retCode = RaidToolLib.Fail(raidcmd);
			}
		} else if (arrayParms[0].equalsIgnoreCase("wwn")) {
			retCode = deleteWWN(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("schedule")) {
			// "schedule host ..." removes a host-side schedule by uid, and any other schedule form
			// removes a device task by position.
			if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("host"))
				retCode = DeleteTaskScheduleHost(raidcmd, arrayParms);
			else
				retCode = DeleteTaskSchedule(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("lv") || arrayParms[0].equalsIgnoreCase("logical-volume")) {
			// "lv threshold ..." removes a pool space threshold level; every other "lv" form
			// deletes the pool.
			if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("threshold")) {
				retCode = deletePoolThreshold(raidcmd, arrayParms);
			} else {
				retCode = deletePool(raidcmd, arrayParms);
			}
		} else if (arrayParms[0].equalsIgnoreCase("part") || arrayParms[0].equalsIgnoreCase("partition")) {
			retCode = deleteVV(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("full-pool")) {
			retCode = deleteFullPool(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("full-part")) {
			retCode = deleteFullVol(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("isns")) {
			retCode = deleteISNS(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("trunk")) {
			retCode = deleteTrunkGroup(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("replica")) {
			retCode = deleteReplica(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("snmptrap")) {
			retCode = deleteSnmptrap(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("flush")) {
			retCode = deleteVVFlushSetting(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("cloudgateway")) {
			retCode = deleteCloudGatewaySetting(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("internalvv")) {
			retCode = deleteInternalVV(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("all-config")) {
			RaidDeleteConfigTool deletConfigTool = new RaidDeleteConfigTool();
			retCode = deletConfigTool.deleteAllConfiguration(raidcmd, true);
		} else if (arrayParms[0].equalsIgnoreCase("subfolder")) {
			retCode = DeleteSubfolder(raidcmd, arrayParms);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);

		}
		try {
			device.unLock();
		} catch (AgentException e) {
		}

		return retCode;

	}



    /**
     * Deletes a fibre host alias: "wwn <alias>", with one surrounding pair of quotes removed. The
     * alias is matched case-insensitively in the cached WWN list. It is refused with 20 when a LUN
     * filter has the same host id, compared as hex numbers. It is deleted only when the host LUN
     * query with all three arguments 0xFF returns a type-1 package carrying that alias; otherwise
     * the command reports not-exist.
     */
    private int deleteWWN(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 2) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]});
        }
        if ((arrayParms[1].startsWith("\"") && arrayParms[1].endsWith("\"")) ||
                (arrayParms[1].startsWith("'") && arrayParms[1].endsWith("'")))
            arrayParms[1] = arrayParms[1].substring(1, arrayParms[1].length() - 1);

        try {
            Device device = raidcmd.m_device;
            ArrayList<wwnObject> awwns = device.dataManager.getEIObjects(DataManager.WWN);
            boolean isFound = false;
            // An empty alias, such as a bare pair of quotes, reports not-exist before the cache is
            // searched.
            if ("".equals(arrayParms[1])) {
                return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{arrayParms[1]});
            }

            for (wwnObject tmpwwn : awwns) {
                if (tmpwwn.getAliasName().equalsIgnoreCase(arrayParms[1])) {
                    isFound = true;

                    boolean lunMapFound = false;
                    long wwnHostIDNum = Long.parseLong(tmpwwn.getHostId(), 16);
                    ArrayList<filterObject> aMaps = device.dataManager.getEIObjects(DataManager.LUN_FILTER);

                    for (filterObject lunmapObj : aMaps) {
                        long lunmapObjIDNum = Long.parseLong(lunmapObj.getHostId(), 16);
                        if (lunmapObjIDNum == wwnHostIDNum) {
                            lunMapFound = true;
                            break;
                        }
                    }

                    if (lunMapFound) {
                        stdOP.setValues("", 1, 20, "command_remove_fibre_cannot_deleted_map", null, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 20;
                    }

                    Vector<LunPackage> wwns = device.getHostLun(0xFF, 0xFF, 0xFF);
                    boolean found = false;
                    if (wwns != null && wwns.size() > 0) {
                        for (LunPackage lun : wwns) {
                            if (lun.getPackageType() == 1) {
                                if (lun.getAliasName().equalsIgnoreCase(arrayParms[1])) {
                                    tmpwwn.delMe();
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!found)
                        return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{"WWN"});
                    // Only the first matching cached entry is handled.
                    break;
                }
            }
            if (!isFound)
                return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{"WWN"});

        } catch (EIException e) {
            return RaidToolLib.EIException(raidcmd);
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }
        // In init mode the WWN cache is reloaded after the delete; errors are ignored.
        if (raidcmd.getCLIMode().isInit()) {
            try {
                raidcmd.m_device.initWWNs();
            } catch (Exception e) {
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }


    /**
     * Routes "<kind> policy ..." to DeleteBASSchedule and any other second token to
     * DeleteBlockAssocSet; a lone token returns 3.
     */
    private int DeleteBASObject(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return (3);
        }
        if (arrayParms[1].equalsIgnoreCase("policy")) {
            return this.DeleteBASSchedule(raidcmd, arrayParms);
        } else {
            return this.DeleteBlockAssocSet(raidcmd, arrayParms);
        }
    }

    /**
     * Reports whether any host LUN refers to LdLvId. For each logical channel number below the
     * host channel count, it takes the first cached channel with that logical number and bit 0 of
     * its mode set. It then queries LUNs 0 up to the current LUN count for every primary and
     * secondary host id of that channel. Any exception makes it return true, so a failed check
     * counts as mapped.
     */
    public boolean checkLdLvMapped(Device device, int LdLvId) {
        try {
            int chCnt = device.getPage00().getHostChannelCount();
            for (int i = 0; i < chCnt; i++) {
                Channel ch = null;
                DataManager dataManager = device.dataManager;
                DataManager dataManager1 = device.dataManager;
                ArrayList chls = dataManager.getEIObjects(10);
                Iterator k = chls.iterator();
                while (k.hasNext()) {
                    Channel tt = (Channel) k.next();
                    if ((tt.getLogicalChannelNumber() == i) && ((tt.getChannelMode() & 1) == 1)) {
                        ch = tt;
                        break;
                    }
                }
                int lunCnt = device.getPage61().getCurrentLuns();
                int[] pids = ch.getHostIdList(true);
                int[] sids = ch.getHostIdList(false);
                for (int j = 0; j < pids.length; j++)
                    for (int k1 = 0; k1 < lunCnt; k1++) {
                        Vector v = device.getHostLun(i, pids[j], k1);
                        for (int s = 0; s < v.size(); s++) {
                            LunPackage lun = (LunPackage) v.elementAt(s);
                            if (lun.getLogicalVolumeId() == LdLvId) return true;
                        }
                    }
                for (int j = 0; j < sids.length; j++)
                    for (int k1 = 0; k1 < lunCnt; k1++) {
                        Vector v = device.getHostLun(i, sids[j], k1);
                        for (int s = 0; s < v.size(); s++) {
                            LunPackage lun = (LunPackage) v.elementAt(s);
                            if (lun.getLogicalVolumeId() == LdLvId)
                                return true;
                        }
                    }
            }
            return false;

        } catch (Exception E) {
            return true;
        }
    }

    /**
     * Removes iSNS server addresses by position in the list from getPage69().getIPs(true): "isns
     * <n>[,<n>...] [-r] [-y]". Each address goes in its own setPageData write. The reset flag read
     * after the last write decides whether UTILITY.doReset runs with the -r and -y choices. With
     * no write the flag stays true, so doReset is still called.
     */
    private int deleteISNS(RaidCmd raidcmd, String[] arrayParms) {
        int retCode = 0;
        Device device = raidcmd.m_device;
        boolean reset = false;
        boolean noPrompt = false;
        boolean cmdNeedReset = true;
        if (!device.supportISNS()) {
            return RaidToolLib.notSupportFW(raidcmd, "", null);
        }
        ArrayList<String> isnsIps;
        try {
            isnsIps = new ArrayList<String>(device.getPage69().getIPs(true));
        } catch (UnknownHostException e1) {
            return RaidToolLib.Fail(raidcmd);
        }
        if (isnsIps.size() == 0) {
            return RaidToolLib.Fail(raidcmd, "command_no_existing_iSNS_server", null);
        }
        for (int i = 1; i < arrayParms.length; i++) {
            // Spaces are removed and the token is split on commas; -r and -y are recognised only
            // as the first element. "0,2" deletes positions 0 and 2 of the list read at the start,
            // so earlier deletes do not shift later positions. A position outside that list, or
            // one whose address is not a valid IP, returns 5.
            String[] idxs = arrayParms[i].replace(" ", "").split("[,]");
            if (idxs[0].equalsIgnoreCase("-r")) {
                reset = true;
            } else if (idxs[0].equalsIgnoreCase("-y")) {
                noPrompt = true;
            } else {
                for (int j = 0; j < idxs.length; j++) {
                    int idx = -1;
                    String ip = null;
                    try {
                        idx = Integer.parseInt(idxs[j]);
                        ip = isnsIps.get(idx);
                    } catch (Exception e) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{idxs[j]});
                    }
                    if (!RaidCmd.isValidIp(ip)) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{idxs[j]});
                    }
                    try {
                        // The flag is cleared before the write so that the value read afterwards
                        // reflects only this write.
                        device.getAndClearShouldResetFlag();
                        device.setPageData(device.getPage69().getDelIPPageData(false, ip));
                        cmdNeedReset = device.getAndClearShouldResetFlag();
                    } catch (Exception e) {
                        return RaidToolLib.Fail(raidcmd);
                    }
                }
            }
        }
        // In init mode the controller page data is reloaded; agent and EI errors are ignored.
        if (raidcmd.getCLIMode().isInit()) {
            try {
                device.initControllerPagesData();
            } catch (AgentException e) {
            } catch (EIException e) {
            }
        }
        String status = "";
        if (cmdNeedReset) {
            status = UTILITY.doReset(raidcmd, reset, noPrompt);
        }
        return RaidToolLib.Successful(raidcmd, status, null);
    }

    /**
     * Deletes trunk groups: "trunk <position|name> ... [-r] [-y]". A decimal token is a position
     * in getAllTrunkGroups. All of that group's channels must be unmapped, and their physical
     * numbers go to deleteTrunkGroup. A non-numeric token is sent as "trunk delete -n <name>" to
     * the file-system service, and that parsed response is returned at once. When the device
     * returns a positive status, a reset is needed; -r resets, asking first unless -y is given.
     */
    private int deleteTrunkGroup(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        boolean reset = false;
        boolean noPrompt = false;
        boolean existFileCh = false;
        int addStatus = 1;

        if (arrayParms.length > 4) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]});
        }

        try {
            device.initAllChannels();
            device.initAllHostLuns();
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_data_fail", null);
        }
        if (!device.isSupportTrunkGroup())
            return RaidToolLib.notSupportFW(raidcmd, "", null);

        ArrayList<ArrayList<Channel>> tgs;
        try {
            tgs = device.getAllTrunkGroups();
        } catch (Exception e1) {
            return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_fail", null);
        }

        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        String trunkIds[] = arrayParms[1].split(",");
        String configMode = "index";
        int radix = 10;
        try {
            Integer.parseInt(trunkIds[0], radix);
        } catch (NumberFormatException e) {
            radix = 16;
            configMode = "name";
        }

        // With no trunk groups, a numeric first token fails early, while a name still goes to the
        // file-system service.
        if ((tgs == null || tgs.size() == 0) && (configMode == "index")) {
            return RaidToolLib.Fail(raidcmd, "command_no_existing_trunk_group", null);
        }

        ArrayList<Channel> tg;
        int[] candi;
        int idx = -1;
        for (int i = 1; i < arrayParms.length; i++) {
            if (arrayParms[i].equalsIgnoreCase("-r")) {
                reset = true;
            } else if (arrayParms[i].equalsIgnoreCase("-y")) {
                noPrompt = true;
            } else {
                tg = null;
                try {
                    idx = Integer.parseInt(arrayParms[i]);
                } catch (Exception e) {
                    existFileCh = true;
                }
                if (!existFileCh) {
                    try {
                        tg = tgs.get(idx);
                    } catch (Exception e) {
                        return RaidToolLib.Fail(raidcmd, "command_no-trunk_group_with_index",
                                new String[]{arrayParms[i]});
                    }
                }

                try {
                    if (existFileCh) {
                        String trunkAddCommand = "trunk delete -n " + arrayParms[i];
                        String oriResp = CommandHandler.executeFSSCommand(raidcmd, trunkAddCommand, "trunkDelete", "Set");
                        JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "trunkDelete");
                        return CommandHandler.generalOutputSetting(raidcmd, obj, false);
                    }
                    candi = new int[tg.size()];
                    for (int k = 0; k < candi.length; k++) {
                        Channel ch = tg.get(k);
                        if (ch.isMapped()) {
                            return RaidToolLib.invalidConfig(raidcmd, "command_channel_with_name_has_mapped_to_host", new String[]{"" + ch.getPhysicalChannelNumber()});
                        }
                        candi[k] = ch.getPhysicalChannelNumber();
                    }
                    addStatus = device.deleteTrunkGroup(candi);
                } catch (Exception e) {
                    return RaidToolLib.Fail(raidcmd);
                }
            }
        }
        // If no position was processed, idx is still -1, and a missing-index report is returned
        // even when only -r or -y was given.
        if (idx < 0) return RaidToolLib.noRequiredParamter(raidcmd, "command_please_specify_trunk_group_index", null);
        String status = "";
        if (addStatus > 0) {
            status = "command_downlaod_take_effect_after_reset";
            if (reset) {
                if (noPrompt) {
                    status = "command_reset_re_connect_after_ready";
                    // The reset runs in a ResetThread, and this thread polls canBeReturn every 500
                    // ms until it may return.
                    ResetThread m_resetThread = new ResetThread(raidcmd);
                    m_resetThread.Tstart();
                    try {
                        while (!m_resetThread.canBeReturn) {
                            Thread.currentThread().sleep(500L);
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
                    if (prompt.DoAsk("y", "n")) {
                        status = "command_reset_re_connect_after_ready";
                        ResetThread m_resetThread = new ResetThread(raidcmd);
                        m_resetThread.Tstart();
                        try {
                            while (!m_resetThread.canBeReturn) {
                                Thread.currentThread().sleep(500L);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } else if (addStatus < 0) {
            // A negative status from deleteTrunkGroup is a failure; zero means no reset is needed
            // and no status message is added.
            return RaidToolLib.Fail(raidcmd);
        } else {
            status = "";
        }
        if (raidcmd.getCLIMode().isInit()) {
            try {
                device.initAllChannels();
            } catch (Exception e) {
            }
        }
        return RaidToolLib.Successful(raidcmd, status, null);
    }


    /**
     * Deletes one virtual snapshot image by hex uid: "si <uid> [-y]". Rollback pairs of the image
     * are removed first, together with their source and destination SMS, unless the owning
     * volume's rollback is in progress. The image is then checked, shown and confirmed, deleted
     * with retries, and waited on. An event is generated for the success or failure of the delete.
     */
    private int deleteSnapShot(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
        }

        Device device = raidcmd.m_device;
        // Outside init mode the caches are loaded first, and a load failure ends the command.
        if (!raidcmd.getCLIMode().isInit()) {
            try {
                device.initAllSASAndBASAndBAT();
                device.initAllHostLuns();
            } catch (Exception e) {
                return RaidToolLib.Fail(raidcmd);
            }
        }

        long batid = -1;
        try {
            batid = Long.parseLong(arrayParms[1], 16);
        } catch (Exception e) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]});
        }

        boolean isPrompt = true;

        if (arrayParms.length == 3) {
            if (!arrayParms[2].equalsIgnoreCase("-y")) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]});
            }
            isPrompt = false;
        }

        BAT bat = device.getVirtualSnapshotObject(batid);
        if (bat == null) {
            return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{arrayParms[1]});
        }

        ArrayList siSmpList = bat.getVolPairs();
        Iterator j = siSmpList.iterator();

        while (j.hasNext()) {
            SMP smp = (SMP) j.next();
            // Only rollback pairs are removed. Errors while removing them are printed and ignored,
            // so the image delete still proceeds.
            if (smp.isRollBack()) {
                if (bat.getOwnVirtualVol().vvRollbackInProgress()) {
                    continue;
                }

                try {
                    RaidToolLibVirtual.delSMPProcess(smp);
                    SMS destSMS = device.getSMSByBATUid(bat.getOwnVirtualVol().getBATUid());
                    SMS srcSMS = device.getSMSByBATUid(bat.getBATUid());
                    if (srcSMS != null) {
                        RaidToolLibVirtual.delSMSProcess(srcSMS, device);
                    }
                    if (destSMS != null) {
                        RaidToolLibVirtual.delSMSProcess(destSMS, device);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        int code;
        ArrayList<BAT> batList = new ArrayList();
        batList.add(bat);

        EventGenerater evt = new EventGenerater(device);
        for (BAT si : batList) {
            code = 1;
            // Unlike deleteVV, any code other than 1 stops the command: 34, 2 and 6 have their own
            // messages, and every other code reports Fail.
            code = si.getCodeOfCanDoOp(2);
            if (code != 1) {
                switch (code) {
                    case 34:
                        return RaidToolLib.invalidStatus(raidcmd, "command_si_is_the_source_of_pair", null);
                    case 2:
                        return RaidToolLib.invalidStatus(raidcmd, "command_snapshot_image_has_mapped_to_host", new String[]{arrayParms[1]});
                    case 6:
                        return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
                    default:
                        return RaidToolLib.Fail(raidcmd);
                }
            }
        }

        if (isPrompt) {
            ArrayList<BAT> tmp = new ArrayList();
            tmp.add(bat);
            ArrayList<Device> devices = new ArrayList();
            devices.add(device);
            raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());

            PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this SI? (y or n)");
            if (!prompt.DoAsk("y", "n")) {
                return RaidToolLib.userAbort(raidcmd);
            }
        }

        for (BAT VirtualSnapshot : batList) {

            BAS bas = VirtualSnapshot.getOwnBAS();
            try {
                boolean reTry = false;
                // delMe is retried every 1500 ms while the EI status is 1. Any other status raises
                // a failure event whose reason text carries the opcode in hex and both status
                // values, then returns.
                do {
                    reTry = false;
                    try {
                        VirtualSnapshot.delMe();
                        int idcode = 51380227;
                        int[] valNameIdxArr = {10, 11, 13};
                        long[] ValueArr = {VirtualSnapshot.getBATUid() >> 32, VirtualSnapshot.getBATUid() & 0xFFFFFFFF, 0};
                        int[] strNameIdxArr = {9};
                        String name = VirtualSnapshot.getName();
                        // An empty image name is replaced by "--" in the event strings.
                        if (name.equals("")) {
                            name = "--";
                        }
                        String[] StringArr = {name};
                        GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                        evt.genEvtData(idcode, gen);
                    } catch (EIException ei) {
                        if (ei.status == 1) {
                            reTry = true;
                            Thread.currentThread().sleep(1500L);
                        } else {
                            String reason = "EI command code:0x" + Integer.toHexString(ei.opcode) + " response error status:(" + ei.status + "," + ei.addStatus + ")";
                            int idcode = 588251140;
                            int[] valNameIdxArr = {10, 11};
                            long[] ValueArr = {VirtualSnapshot.getBATUid() >> 32, VirtualSnapshot.getBATUid() & 0xFFFFFFFF};
                            int[] strNameIdxArr = {9, 12};
                            String name = VirtualSnapshot.getName();
                            if (name.equals("")) {
                                name = "--";
                            }
                            String[] StringArr = {name, reason};
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                            evt.genEvtData(idcode, gen);
                            return RaidToolLib.EIException(raidcmd);
                        }
                    }
                } while (reTry);

                // After the delete request the image is refreshed every 1500 ms until
                // isDeleteComplete is true or its cloud SIG value is non-empty.
                do {
                    try {
                        Thread.currentThread().sleep(1500L);
                        VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
                    } catch (Exception e) {
                        // stop waiting when the refresh fails
                        break;
                    }

                    if (VirtualSnapshot.isDeleteComplete() || !VirtualSnapshot.getCloudSIGAvalue(null).equals("")) {
                        break;
                    }
                } while (true);

            } catch (Exception ex) {
                // Any other exception also raises a failure event, with the exception text and its
                // first stack frame as the reason.
                String reason = ex.toString() + "-" + ex.getStackTrace()[0].toString();
                int idcode = 588251140;
                int[] valNameIdxArr = {10, 11};
                long[] ValueArr = {VirtualSnapshot.getBATUid() >> 32, VirtualSnapshot.getBATUid() & 0xFFFFFFFF};
                int[] strNameIdxArr = {9, 12};
                String[] StringArr = {VirtualSnapshot.getName(), reason};
                GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                evt.genEvtData(idcode, gen);
                return RaidToolLib.Fail(raidcmd);
            }

            // In init mode the image's former BAS, and the SAS that owns that BAS, are refreshed;
            // errors are ignored.
            if (raidcmd.getCLIMode().isInit()) {
                SAS sas = null;
                if (bas != null) {
                    try {
                        device.refreshBATs(bas.getSASUid(), bas.getBASUid());
                    } catch (Exception ignore) {
                    }
                    sas = bas.getOwnSAS();
                    if (sas != null) {
                        try {
                            device.updateSAS(sas, false);
                            device.refreshMediaExtents(sas.getSASUid());
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }


	
	/**
	 * Removes one space threshold level from a pool: "lv threshold <hexpoolid> <level>" with at
	 * most one extra token. The level must be at least 0 and at most getThresholdCount()/2 - 1; a
	 * count of 6 allows levels 0 to 2. A copy of the pool's threshold descriptor is edited with
	 * del, stored on the pool and written with setSpaceThreadHold.
	 */
	private int deletePoolThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		long poolID;
		int levelIndex;
		
		if (arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							arrayParms[5]+""});
			
		try {
			//convert hexadecimal to decimal
			poolID = Long.parseLong(arrayParms[2], 16);
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							arrayParms[2]+""});
		}

		try {
			levelIndex = Integer.parseInt(arrayParms[3], 10);
			if (levelIndex < 0) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							arrayParms[3]+""});
		}

		try {
			// get spaceThresholdDes of Pool
			Device dev = raidcmd.m_device;
			try
			{
				dev.initAllSASs();	
			}catch(Exception ignore){}
			SAS sas = dev.getPoolObject(poolID);
			SpaceThresholdDes space = null;

			// does the pool exist?
			if (sas == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_no_such_lv", 
						new String[]{
								arrayParms[2]+""});
			}
			else
			{
				// spaceThres is replaced with getThreshold()'s result before copying, so the edit
				// starts from that value. A null descriptor or one with no level types counts as
				// having no levels.
				sas.spaceThres = sas.getThreshold();
				if(sas.spaceThres==null || sas.spaceThres.levType.length==0)
				{
					space = null;
				}
				else
				{
					space = sas.spaceThres.copy();
				}
			}
			if (space == null || levelIndex > ((space.getThresholdCount() / 2) - 1 ))
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
						new String[]{
								""+arrayParms[3]});
			}

		
			space.del(levelIndex);
			sas.spaceThres = space;
			
			// set space value for pool object
			sas.device.setSpaceThreadHold(sas);
			
			// In init mode the pool object refreshes itself after the write.
			if(raidcmd.getCLIMode().isInit()) sas.refreshData();
		
		} catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException e2) {
			return RaidToolLib.EIException(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}
	/**
	 * Removes one flush setting by position: "flush part <hexid> <position>". The remaining
	 * entries keep their order; deleting position 1 of [a, b, c] writes [a, c]. A volume whose
	 * flush attribute is empty has no entries, so any position fails.
	 */
	private int deleteVVFlushSetting(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if(!arrayParms[1].equalsIgnoreCase("part"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[1]});
		}
		Device dev = raidcmd.m_device;
		BAT vv = null;
		try {
			vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[2]});
		}
		// An unknown volume id is reported as an invalid parameter rather than as not found.
		if(vv == null)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[2]});
		}
		
		if(!Tool.isNumberic(arrayParms[3]))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[3]});
		}
		int index = Integer.parseInt(arrayParms[3]);
		String[] flushSetArr = null;
		int len = 0;
		String[] newflushSetArr = null;
		if(!vv.getFlushInformationAttribute().equals(""))
		{
			flushSetArr = vv.getFlushInformation();
			len = flushSetArr.length;
		}
		
		if(len ==0 || index>=len )
		{		
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[3]});
		}
		else
		{
			newflushSetArr = new String[len-1];
			System.arraycopy(flushSetArr, 0, newflushSetArr, 0, index);
			System.arraycopy(flushSetArr, index+1, newflushSetArr, index, len-index-1);
		
			try {
				vv.setFlushInformation(newflushSetArr);
			} catch (AgentException e) {
			    return RaidToolLib.Fail(raidcmd);
			} catch (EIException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
		}
	return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Disables a pool's cloud gateway: "cloudgateway <hexpoolid> [-y] [-f|-d]". With -f, cloud
	 * volumes and cloud-backed snapshots are first restored locally, and their cloud state is
	 * cleared once the restore reports RestoreComplete. Without -f, the snapshots' cloud copies
	 * and the volumes' cloud data are deleted. If afterwards every volume and snapshot is local,
	 * the provider attributes are cleared, after deleting cloud data unless -d is given. Otherwise
	 * the pool is marked BucketWaiting.
	 */
	private int deleteCloudGatewaySetting(RaidCmd raidcmd, String[] arrayParms){
		if (arrayParms.length < 2)	return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 4)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[4]});
		int rc = 0;
		Device device = raidcmd.m_device;
		ArrayList<SAS> poolArray = new ArrayList<SAS>();
		if (!raidcmd.getCLIMode().isInit())
		{
			try
			{
				device.initAllSASAndBASAndBAT();
			}catch(Exception e) {return RaidToolLib.Fail(raidcmd);}
		}
		long poolId = -1;
		try
		{
			poolId = Long.parseLong(arrayParms[1], 16);
		}catch(Exception e){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[1]});
		}
		SAS poolObj = device.getPoolObject(poolId);
		if (poolObj == null) return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{arrayParms[1]});
		else poolArray.add(poolObj);
		boolean needPrompt = true;
		boolean needFullRestore = false;
		boolean forceDelete = false;
		// The third token must be -y, so -f or -d take effect only as the fourth token, as in
		// "cloudgateway 1a -y -f". The option scan below compares only prefixes, so "-force"
		// counts as -f.
		if (arrayParms.length >2)
		{
			if (arrayParms[2].equalsIgnoreCase("-y"))
			{
				needPrompt = false;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[2]});
			}
		}
		if(needPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd, "This Operation will disable cloud provider!\nAre you sure to delete? (y or n)");
			if (!prompt.DoAsk("y", "n"))  return RaidToolLib.userAbort(raidcmd);
		}
		
		//check par -f and -d
		for (int i=2;i<arrayParms.length;i++){
			String cmd = arrayParms[i].toLowerCase();
			if(cmd.startsWith("-f"))
			{
				needFullRestore = true;
			}else if(cmd.startsWith("-d"))
			{
				forceDelete = true;
			}
		
		}
		boolean AllVVisLocal = true;
		boolean AllSIisLocal = true;
		ArrayList<BAT> vvList,snapshots;
		
		// The -f path runs in order: start the full restore for cloud volumes, then for
		// cloud-backed snapshots not made by firmware; clear firmware cloud snapshots and restored
		// ones; then disable each cloud volume whose restore is complete.
		if(needFullRestore){
			try{
				vvList = poolObj.getBelongVirtualVol();
				for(BAT vv:vvList){
					if (vv.getOwnBAS().isCloudVolume())
					{
						poolObj.checkandsetFullRestoreCache(vv.getOwnBAS(), vv, false, false,true);
					}
				}
				for(BAT vv:vvList){
					snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
					for(BAT si: snapshots){
						if(si.isBackupToCloudSI()  && !si.isCloudSIbyFW()){
							poolObj.checkandsetFullRestoreCache(si.getOwnBAS(), si, true, false,true);
						}
					}
				}
				for(BAT vv:vvList){
					snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
					for(BAT si: snapshots){
						if(si.isCloudSIbyFW()){
							si.clearCloudSI();
						}else
						if(si.isBackupToCloudSI()  && poolObj.getFullRestoreProgress(si)[0].startsWith("RestoreComplete")){
							si.clearCloudSI();
						}
					}
				}
				
				// get vv attr and call fw 
				for(BAT vv:vvList){
					if (vv.getOwnBAS().isCloudVolume() && poolObj.getFullRestoreProgress(vv)[0].startsWith("RestoreComplete"))
					{
						vv.getOwnBAS().checkAndDisableCloudVolume(vv, true);
					}
				}
			}catch(Exception e){
				RaidToolLib.printDbg("check and disable cloud volume with full restore is error",e);
				return RaidToolLib.Fail(raidcmd, "delete full volume", null);
			}
		}else{
			try{
				vvList = poolObj.getBelongVirtualVol();
				for(BAT vv: vvList){
					snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
					for(BAT si: snapshots){
						if(si.isBackupToCloudSI()){
							si.clearCloudSI();
						}
					}
				}
				for(BAT vv:vvList){
					if (vv.getOwnBAS().isCloudVolume())
						vv.getOwnBAS().deleteCloudVolumeAttrAndData(vv);
				}
			}catch(Exception e){
				RaidToolLib.printDbg("check and disable cloud volume with full restore is error",e);
				return RaidToolLib.Fail(raidcmd, "delete full volume", null);
			}
		}
		
		//disable cloud gateway, if no trans data, call fw directly, otherwise set setting to pool
		try{
			// Any cloud volume or cloud-backed snapshot left after the steps above keeps the
			// gateway from being cleared now. Errors during this scan are ignored, leaving both
			// flags true.
			vvList = poolObj.getBelongVirtualVol();
			for(BAT vv:vvList){
				if (vv.getOwnBAS().isCloudVolume())	AllVVisLocal = false;
				snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
				for(BAT si: snapshots){
					if (si.isBackupToCloudSI()) AllSIisLocal = false;
				}
			}
		}catch(Exception e){
		}
		if(AllVVisLocal && AllSIisLocal)
		{
			if(forceDelete)
			{
				poolObj.clearCloudProviderAttributes();
			}else
			{
				// A return of 1 from deleteCloudData is a failure. The attributes are cleared only
				// when the first status entry starts with DeleteComplete, yet the command reports
				// success either way.
				int ret = poolObj.deleteCloudData(true);
				if(ret == 1) return RaidToolLib.Fail(raidcmd, "delete cloud data failed", null);
				String[] status = poolObj.getDeleteCloudDataStatus();
				if(status[0].startsWith("DeleteComplete"))
				{
					poolObj.clearCloudProviderAttributes();
				}
			}
		}
		else
		{
			Tool.printDebugMsg("Need wait all bat is local...VV"+"/SI="+(AllVVisLocal)+"/"+(AllSIisLocal));
			String[] val = new String[1];
			// The key is cloudGateway_Pool entry 17 with [BucketID] replaced by SAS.bucketID. Its
			// single value BucketWaiting is written with the pool's tier attribute generation
			// number and the key's attribute id.
			String key = dataServiceCode.cloudGateway_Pool[17].replace("[BucketID]", SAS.bucketID);  
			val[0]="BucketWaiting";
			try{
				poolObj.updateCloudGatewayAttrID(null,key);
				device.setDataServiceAttrOneKeyMultiValue(poolObj, key, val, poolObj.getTierAttrGenNum(), new Integer[]{(Integer) poolObj.getAttrKeyToID().get(key)});
			}catch(Exception e1){
				Tool.printDebugMsg("Exception happened in Setting SAS Attribute..."+dataServiceCode.cloudGateway_Pool[17],e1);
				return RaidToolLib.Fail(raidcmd, "delete cloud data failed", null);
			}
		}
		return RaidToolLib.Successful(raidcmd);
	}
	

	/**
	 * Deletes a virtual volume through QuickFunc.deleteVV: "internalvv <hexid> [-y]". Without -y a
	 * prompt appears before the caches are loaded. A non-zero result is reported as
	 * command_partition_not_exist, and an exception as command_cannot_delete_volume.
	 */
	private int deleteInternalVV(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 2)	return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[3]});
		Device dev = raidcmd.m_device;
		int retCode = -1;
		Long vvID = Long.parseLong(arrayParms[1], 16);
		boolean needPrompt = true;
        if (arrayParms.length == 3)
        {
            if(arrayParms[2].equalsIgnoreCase("-y"))
                needPrompt = false;
            else
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[2]});
        }
        else if(needPrompt){
            PromptMessage prompt= new PromptMessage(raidcmd,"This Operation will result in the LOSS OF ALL DATA on the partition!\nAre you sure to delete partition above ? (y or n)");
            if(!prompt.DoAsk("y", "n")) return RaidToolLib.userAbort(raidcmd);
        } 
		try {
			dev.initAllSASAndBASAndBAT();
		} catch (Exception en) {} 
		try {
			retCode = QuickFunc.deleteVV (dev, vvID);
		} catch (Exception ec) {
			return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume", new String[]{arrayParms[1]});
		}
		if (retCode != 0) 
		    return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{arrayParms[1]});
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Deletes a folder in a file-system volume: "subfolder <hexid> <volume name> <folder> [-y]".
	 * The volume must exist and its BAS must be a file-system volume. The request goes to the
	 * file-system service as "folder options <id> <name> -d <folder>", and the parsed response
	 * decides the return code. Agent, NAS CLI, JSON and EI errors report Fail.
	 */
	private int DeleteSubfolder (RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 4)	return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[5]});
		Device dev = raidcmd.m_device;
		String desc = "";
		long vvID = 0L;
		int retCode = -1;
		boolean needPrompt = true;
		vvID = Long.parseLong(arrayParms[1], 16);        
		String vvName = arrayParms[2];
		String subfolderName = arrayParms[3];
		 for (int i = 4 ; i < arrayParms.length; i++) 
		 {	       
			 //check the  y 
			 if (arrayParms[i].equalsIgnoreCase("-y"))
			 {
	                needPrompt = false;
	         }
			 else
			 {
	                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]});
	         }					        	
		 }
		 BAT vv = dev.getVirtualVolObject(vvID);
		 if(vv==null)
		 {
			return RaidToolLib.notExist(raidcmd, "command_create_part_not_found",new String[]{arrayParms[1]});
		} 
		if (!vv.ownBAS.isFSVolume())
		{
				 return RaidToolLib.notExist(raidcmd, "command_not_filesystem_volume",new String[]{arrayParms[1]});
		}
		if(needPrompt)
		{
	           PromptMessage prompt= new PromptMessage(raidcmd,"This action will result in data loss and the data in the selected folder(s) can't be recovered. \nAre you sure to delete the folder(s)? (y or n)");
	           if(!prompt.DoAsk("y", "n")) return RaidToolLib.userAbort(raidcmd);
		}
		try {			
            String deleteFolderCmd = "folder options " + vv.getBATIdString() + " " + vvName + " -d " + subfolderName;
            String oriResp = CommandHandler.executeFSSCommand(raidcmd, deleteFolderCmd, "folderOptions", arrayParms[1],180,"Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
            retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
        } catch (AgentException | NASCLIException | JSONException
				| EIException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return retCode;
	}
}
