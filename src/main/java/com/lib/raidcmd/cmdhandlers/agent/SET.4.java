package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive347;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

/**
 * This class helps to set controller properties
 * 
 */
public class SET implements ICommand {
	StdOutput stdOP;

	private int setControllerDiskRWTest(RaidCmd raidcmd, String[] arrayParms) {
		// Tokens 0 and 1 hold the command words; at least one argument and at most five are
		// allowed.
		if (arrayParms.length < 3) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		} else if (arrayParms.length > 7) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		int[] diskIds = null;
		// Without a mode= token the test runs as read-write, and "-a" sets action 16, which a
		// later mode= token overrides.
		int action = 23;
		int modeFlag = 0;
		int err = 0;
		int recover = 0;
		boolean isBlock = false;
		for (int i = 2; i < arrayParms.length; i++) {
			String param = null;
			if (arrayParms[i].equalsIgnoreCase("-a")) {
				action = 16;
			} else if (arrayParms[i].equalsIgnoreCase("-k")) {
				isBlock = true;
			} else if (arrayParms[i].startsWith("mode=")) {
				param = arrayParms[i].substring(5);
				// Matching is by prefix, so a value such as "read-write-x" is accepted as
				// read-write.
				if (param.startsWith("read-write")) {
					action = 23;
				} else if (param.startsWith("read-only")) {
					action = 20;
				} else if (param.startsWith("reset")) {
					action = 1;
				} else if (param.startsWith("force")) {
					action = 24;

				} else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param", new String[] { param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].startsWith("error=")) {
				param = arrayParms[i].substring(6);
				if (param.startsWith("none")) {
					err = 0;
				} else if (param.startsWith("abort")) {
					err = 1;
				} else if (param.startsWith("critical")) {
					err = 2;
				} else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param", new String[] { param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].startsWith("recovery=")) {
				param = arrayParms[i].substring(9);
				if (param.startsWith("none")) {
					recover = 0;
				} else if (param.startsWith("mark")) {
					recover = 1;
				} else if (param.startsWith("auto")) {
					recover = 2;
				} else if (param.startsWith("attempt")) {
					recover = 5;
				} else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param", new String[] { param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else {
				// Any token that is not an option is read as a comma list of disk ids; a later
				// list replaces an earlier one instead of adding to it.
				String[] ids = arrayParms[i].split(",");
				if (ids.length > 30) {
					stdOP.setValues("", 1, 5,
							"command_max_input_disk_count_is_thirty", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				diskIds = new int[ids.length];
				for (int j = 0; j < ids.length; j++) {
					try {
						diskIds[j] = Integer.parseInt(ids[j]);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,
								"command_result_invalid_param", new String[] { ids[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
		// error handling in the low bits, recovery from bit 4 on
		modeFlag = (err) + (recover << 4);

		// If no disk list was given, no test runs and code 11 is returned.
		if (null != diskIds && diskIds.length > 0) {
			ArrayList<JobException> exList = DiskRWTestBlockUI(raidcmd, diskIds, action, modeFlag, isBlock);
			// One failure is reported with its message; several are passed on as a list.
			if (exList.size() == 0) {
				return RaidToolLib.Successful(raidcmd);
			} else if (exList.size() == 1) {
				return RaidToolLib.Fail(raidcmd, "command_sys_failed", new String[] { exList.get(0) + "" });
			} else {
				return RaidToolLib.Fail(raidcmd, exList);
			}
		} else {
			stdOP.setValues("", 1, 11,
					"command_create_disk_not_found_specified", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	}

	/**
	 * 
	 * set spare &lt;disk,...&gt; [type=&lt;local|global|enclosure&gt;] [ld=x]
	 * set spare &lt;disk,...&gt; -d
	 * 
	 * @param arrayParms
	 */
	private int setControllerSpare(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[5] + "" });
		}
		Device dev = raidcmd.m_device;
		// A failed refresh is ignored, and the lists below then hold whatever the data manager
		// already has.
		try {
			dev.initAllDisks();
			dev.initAllLogicalDrives();
		} catch (Exception ex) {

		}

		ArrayList<Disk> disks = dev.dataManager.getEIObjects(11);
		ArrayList<Disk> spareDisks = new ArrayList<Disk>();
		ArrayList<Integer> diskIdxList = new ArrayList<Integer>();

		String[] idx = arrayParms[2].split(",");
		int[] diskIdx = new int[idx.length];
		for (int j = 0; j < idx.length; j++) {
			try {
				diskIdx[j] = Integer.parseInt(idx[j]);
				// Ids index the disk list from the device, so each must lie in 0 to size-1; the
				// first bad id stops the command before any disk is changed.
				if (diskIdx[j] >= 0 && diskIdx[j] < disks.size()) {
					Disk disk = disks.get(diskIdx[j]);
					spareDisks.add(disk);
					diskIdxList.add(diskIdx[j]);
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { idx[j] + "" });
				}
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] { idx[j] + "" });
			}
		}

		// remove the spare setting from the given disks
		if (arrayParms.length == 4 && arrayParms[3].equalsIgnoreCase("-d")) {
			for (int i = 0; i < spareDisks.size(); i++) {
				Disk disk = spareDisks.get(i);
				if (!disk.isSpareDrive()) {
					return RaidToolLib.invalidStatus(raidcmd, "command_not_a_spare_disk",
							new String[] { diskIdxList.get(i) + "" });
				} else {
					try {
						// Mode 0 with id -1 clears the spare setting; the first disk that is not a
						// spare stops the loop, so earlier disks stay cleared.
						dev.addSpareDisk(0, -1, disk);
						dev.refreshEIObjectData(disk);
						if (raidcmd.getCLIMode().isInit()) {
							try {
								raidcmd.m_device.refreshEIObjectData(disk.getLogicalDriveObj());
							} catch (Exception ex) {
							}
						}
					} catch (Exception e) {
						return RaidToolLib.Fail(raidcmd);
					}
				}
			}
			return RaidToolLib.Successful(raidcmd);
		}

		int j = spareDisks.size();
		for (int i = 0; i < j; i++) {
			Disk disk = spareDisks.get(i);
			// A disk already bound to a logical drive (id not 0) cannot become a spare.
			if (disk.getLogicalDriveID() != 0) {
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk_is_in_status", new String[] {
						diskIdx[i] + "", RaidToolLib.getDiskStatusString(disk) + "" });
			}
		}

		/* ldid option */
		String type = "global";
		boolean ldidAssinged = false;
		long ldid = 0;
		String ldidString = "";
		for (int i = 3; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("type=")) {
				type = arrayParms[i].substring(5);
			} else if (arrayParms[i].toLowerCase().startsWith("ld=")) {
				try {
					// The ld= value is read as hex, for example "ld=1a" selects drive id 26.
					ldid = Long.valueOf(arrayParms[i].substring(3), 16);
					ldidString = arrayParms[i].substring(3);
					ldidAssinged = true;
				} catch (Exception e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { arrayParms[i] + "" });
				}
			} else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] { arrayParms[i] + "" });
			}
		}

		// type=local needs an ld=; an ld=0 counts as missing too.
		if (type.equalsIgnoreCase("local") && ldid == 0) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if ((type.equalsIgnoreCase("global") || type.equalsIgnoreCase("enclosure")) && ldidAssinged) {
			// should not carry ldid parameter with type=global or
			// type=enclosure
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[3] + "" });
		}

		/* check ldid */
		ArrayList<LogicalDrive> lds = raidcmd.m_device.dataManager.getEIObjects(12);
		int mode = 1;
		if (type.equalsIgnoreCase("global")) {
			mode = 1;
			// Global spares use id 0 and enclosure spares id 1; the refresh step after adding
			// relies on these two values to skip the drive refresh.
			ldid = 0;
		} else if (type.equalsIgnoreCase("enclosure")) {
			mode = 3;
			ldid = 1;
		} else {
			LogicalDrive ld = null;
			boolean found = false;
			for (int i = 0; i < lds.size(); i++) {
				if (lds.get(i).getLogicalDriveID() == ldid) {
					ld = lds.get(i);
					found = true;
					break;
				}
			}

			if (!found) {
				return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[] { ldidString + "" });
			}

			// Spares are refused for RAID levels coded 1 and 2.
			if (ld.getRaidLevel() == 1 || ld.getRaidLevel() == 2) {
				return RaidToolLib.invalidStatus(raidcmd, "command_set_spare_with_raid_level",
						new String[] { RaidToolLib.getRaidLevelString(ld.getRaidLevel()) + "" });
			}
			// spare disks must support SED when the ld has SED enabled
			LogicalDrive347 ld347 = (LogicalDrive347) ld;
			if (ld347.isSEDEnabled()) {
				for (int i = 0; i < spareDisks.size(); i++) {
					Disk d = spareDisks.get(i);
					if (!d.isEncryptionSupported()) {
						return RaidToolLib.InvalidTarget(raidcmd, "message_custom_ld_diskShouldSupportSED",
								new String[] { diskIdxList.get(i) + "" });
					}
				}
			}

		}

		for (int i = 0; i < spareDisks.size(); i++) {
			Disk disk = spareDisks.get(i);

			try {
				// The id is narrowed to int; disks before a failing one keep their new spare
				// setting.
				dev.addSpareDisk(mode, (int) ldid, disk);
				dev.refreshEIObjectData(disk);
				if (raidcmd.getCLIMode().isInit() && ldid != 0 && ldid != 1) {
					try {
						dev.refreshEIObjectData(disk.getLogicalDriveObj());
					} catch (Exception ex) {

					}
				}
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}
}
