package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

/**
 * Handles the "set" command for controller NVRAM save/restore and for aborting running controller
 * tasks; each handler prints one result line and returns its code (0 success, 3 too few arguments,
 * 5 too many or invalid, 11 nothing to act on, 15 task not running, 20 task cannot be aborted).
 */
public class SET implements ICommand {
	StdOutput stdOP;

	/**
	 * Expects exactly two arguments, the second being "save" or "restore"; any other word still
	 * reports success without touching the controller.
	 */
	private int setControllerNvram(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		int nRetCode = 0;

		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 3;
		} else if (arrayParms.length > 2) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 5;
		}

		else {

			// element type 12: logical drives
			ArrayList aLDs = device.dataManager
					.getEIObjects(12);
			// Saving or restoring needs at least one logical drive, so an empty list returns 11
			// before any controller call.
			if (aLDs.size() <= 0) {
				stdOP.setValues("", 1, 11, "command_download_no_ld", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 11;
			}

			else {
				try {

					if (arrayParms[1].equalsIgnoreCase("save"))
						device.miscSaveRestoreCfgData(17, false, 0);
					else if (arrayParms[1].equalsIgnoreCase("restore"))
						device.miscSaveRestoreCfgData(18, false, 0);

					stdOP.setValues("", 1, 0, "", null, null, null);
					raidcmd.println(stdOP.getOutput());
					nRetCode = 0;
				} catch (Exception ex) {
					stdOP.setValues("", 1, 1,
							"command_set_fail_to_perform_operation_of_nvram",
							null, null, null);
					raidcmd.println(stdOP.getOutput());
					nRetCode = 1;
				}
			}

		}

		return nRetCode;
	}

	/**
	 * Expects exactly three arguments: the task id in position 1 and the action flag in position
	 * 2; only "-a" (abort) is accepted.
	 */
	private int setControllerTask(RaidCmd raidcmd, String[] arrayParms) {
		int nRetCode = 0;

		if (arrayParms.length <= 2) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 3;
		}

		else if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 5;
		}

		else {
			if (arrayParms[2].equalsIgnoreCase("-a"))
				return (setControllerTaskAbort(raidcmd, arrayParms));
			else {
				stdOP.setValues("", 1, 5, "command_result_invalid_param",
						new String[] { "" + arrayParms[2] }, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 5;
			}
		}

		return nRetCode;
	}

	private int setControllerTaskAbortRebuild(RaidCmd raidcmd, int ldid) {
		Device device = raidcmd.m_device;
		LogicalDrive ld = device.getLogicalDriveObject(ldid);
		int nRetCode = 0;
		int status = ld.getStatus();
		long state = ld.getState();

		// Rebuild counts as running when the status is 1, when the status is 3 with state bit 0
		// set, or, on devices flagged support347FW, when the status is 0 and state bits 4-5 equal
		// 01.
		if ((status == 1 || ((status == 3)
				&& ((state & 0x01) == 0x01)) || ((device.support347FW)
				&& ((status == 0) && (((state >> 4) & 0x03) == 0x01))))) {
			// Errors from the abort request are swallowed, so the success message prints even if
			// the controller refused.
			try {
				ld.setLogicalDriveRebuildAbort();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_rebuild_ld", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_rebuild_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortParity(RaidCmd raidcmd, int ldid) {
		Device device = raidcmd.m_device;
		LogicalDrive ld = device.getLogicalDriveObject(ldid);
		int nRetCode = 0;
		int status = ld.getStatus();
		long state = ld.getState();

		// Parity checking counts as running only when the status is 0 and state bit 0 is set.
		if (((status == 0) && ((state & 0x01) == 0x01))) {
			try {
				ld.abortRegenerateParity();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_parity_checking",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15,
					"command_set_check_parity_not_in_progress", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortOffExpand(RaidCmd raidcmd, int ldid) {
		int nRetCode = 0;
		Device device = raidcmd.m_device;
		LogicalDrive ld = device.getLogicalDriveObject(ldid);
		int status = ld.getStatus();
		long state = ld.getState();

		// && binds tighter than ||, so state bit 1 alone selects the abort branch, whatever the
		// status or support347FW; otherwise the status must be 0, support347FW set and state bits
		// 2-3 equal 01.
		if ((status == 0)
				&& (device.support347FW)
				&& (((state >> 2) & 0x03) == 0x01) || ((state & 0x02) == 0x02)) {
			try {
				ld.setLogicalDriveExpandAbort();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_offLine_expand",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_expand_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortClone(RaidCmd raidcmd, int logChNo,
			int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvStatus = disk.getDriveStatus();

		// Clone and copy both abort through the same copy-and-replace call; only the drive status
		// they require differs (17 here, 19 for copy).
		if (drvStatus == 17) {
			try {
				disk.setCopyAndReplaceAbort(logChNo, scsiId,
						disk.getScsiLun());
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_clone", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_clone_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortCopy(RaidCmd raidcmd, int logChNo,
			int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvStatus = disk.getDriveStatus();

		if (drvStatus == 19) {
			try {
				disk.setCopyAndReplaceAbort(logChNo, scsiId,
						disk.getScsiLun());
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_copy", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15,
					"command_set_copy_replace_not_in_progress", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortReadWriteFormat(RaidCmd raidcmd,
			int logChNo, int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvStatus = disk.getDriveStatus();

		// This abort is sent as another lowLevelFormatDrive call with fixed arguments 9 and 16,
		// and only while the drive status is 25.
		if (drvStatus == 25) {
			try {
				device.lowLevelFormatDrive(logChNo, scsiId, disk.getScsiLun(),
						9,
						16);
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_rw_test", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_rw_format_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortMediaScan(RaidCmd raidcmd, int logChNo,
			int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvState = disk.getDriveState();

		// Media scan is tested against bit 0 of the drive state, not the drive status used by the
		// other disk tasks.
		if ((drvState & 0x01) == 0x01) {
			try {
				disk.setMediaScanAbort();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_media_scan", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_media_scan_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	/**
	 * A task id shorter than two characters, or one whose first two characters are not hex,
	 * returns 11 before any lookup.
	 */
	private int setControllerTaskAbort(RaidCmd raidcmd, String[] arrayParms) {
		String taskId = arrayParms[1];
		int nRetCode = 0, taskCode = -1;

		// task id: two hex digits of task code, followed by either the
		// logical drive id or two hex digits each of channel and disk id
		try {
			// For example, "0305" gives task code 3 and logical drive id 5, and a disk-task id
			// "0A0102" gives channel 1 and disk id 2.
			taskCode = Integer.parseInt(taskId.substring(0, 2), 16);
		} catch (Exception ex) {
			stdOP.setValues("", 1, 11, "command_set_abort_no_such_task",
					new String[] { "" + taskId }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}

		// The task-code ranges are tested by their order in RaidToolLib, so logical drive tasks
		// must keep their codes between TASK_OFF_INIT and TASK_ADD_MIGRATE_PAUSE.
		if ((taskCode >= RaidToolLib.TASK_OFF_INIT)
				&& (taskCode <= RaidToolLib.TASK_ADD_MIGRATE_PAUSE)) {
			// A missing or non-hex drive id after the code is not caught here, so
			// NumberFormatException reaches the caller.
			int ldid = Integer.parseInt(taskId.substring(2), 16);
			if (raidcmd.m_device.getLogicalDriveObject(ldid) == null) {
				stdOP.setValues("", 1, 11, "command_set_abort_no_such_task",
						new String[] { "" + taskId }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			// Initialization, online expansion, add-drive and migration tasks cannot be aborted;
			// each returns 20 with a message naming the task.
			if (taskCode == RaidToolLib.TASK_OFF_INIT) {
				stdOP.setValues("", 1, 20, "command_set_abort_init_on_ld",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_ON_INIT) {
				stdOP.setValues("", 1, 20, "command_set_abort_init_on_ld",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_REBUILD) {
				nRetCode = setControllerTaskAbortRebuild(raidcmd, ldid);
			} else if (taskCode == RaidToolLib.TASK_PARITY) {
				nRetCode = setControllerTaskAbortParity(raidcmd, ldid);
			} else if (taskCode == RaidToolLib.TASK_OFF_EXPAND) {
				nRetCode = setControllerTaskAbortOffExpand(raidcmd, ldid);
			} else if (taskCode == RaidToolLib.TASK_ON_EXPAND) {
				stdOP.setValues("", 1, 20,
						"command_set_can_not_abort_on_ld", null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_ADDDRIVE) {
				stdOP.setValues("", 1, 20, "command_set_abort_add_on_ld", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_MIGRATE) {
				stdOP.setValues("", 1, 20, "command_set_abort_add_on_ld", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_ADD_MIGRATE_PAUSE) {
				stdOP.setValues("", 1, 20,
						"command_set_abort_migrate_on_ld", null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			}
		} else if ((taskCode >= RaidToolLib.TASK_CLONE)
				&& (taskCode <= RaidToolLib.TASK_READ_WRITE_FORMAT)) {
			// Disk tasks need at least six characters; a shorter id throws
			// StringIndexOutOfBoundsException, and longer ids ignore everything after the sixth
			// character.
			int chno = Integer.parseInt(taskId.substring(2, 4), 16);
			int id = Integer.parseInt(taskId.substring(4, 6), 16);

			if (raidcmd.m_device.getDiskObject(chno, id) == null) {
				stdOP.setValues("", 1, 11, "command_set_abort_no_such_task",
						new String[] { "" + taskId }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			// A code that falls inside the disk range but matches none of these four returns 0
			// without printing anything.
			if (taskCode == RaidToolLib.TASK_CLONE) {
				return setControllerTaskAbortClone(raidcmd, chno, id);
			} else if (taskCode == RaidToolLib.TASK_COPY) {
				return setControllerTaskAbortCopy(raidcmd, chno, id);
			} else if (taskCode == RaidToolLib.TASK_READ_WRITE_FORMAT) {
				return setControllerTaskAbortReadWriteFormat(raidcmd, chno, id);
			} else if (taskCode == RaidToolLib.TASK_MEDIA_SCAN) {
				return setControllerTaskAbortMediaScan(raidcmd, chno, id);
			}

		} else {
			stdOP.setValues("", 1, 5, "command_result_invalid_param",
					new String[] { "" + arrayParms[1] }, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 5;
		}
		return nRetCode;
	}
}
