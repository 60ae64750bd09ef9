package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import tool.Tool;

/**
 * Handler for "set" subcommands on logical drives; every handler writes its result through stdOP
 * and returns the same numeric code it reports (0 success, 3 missing argument, 5 invalid
 * parameter, 11 drive not found).
 */
public class SET implements ICommand {

	StdOutput stdOP;
	/**
	 * Expand logical drive
	 */
	private int setLogicalDriveExpand(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0,size = -1;
		if (arrayParms.length <= 2) return RaidToolLib.noRequiredParamter( raidcmd );

		boolean needPrompt = true;
		boolean online = true;
		int [] lds = null;
	
		String parm = "";
	
		ArrayList LDs = raidcmd.m_device.dataManager.getEIObjects( 12);
		
		// A comma-separated list is accepted; the form of the first entry alone decides whether
		// the whole list is read as decimal indexes or hexadecimal ids.
		String ids[] = arrayParms[2].split(",");
		String configMode = "index";
		int radix = 10;
		// Values beyond the drive count are taken as hexadecimal ids
		try {
			int i = Integer.parseInt(ids[0], radix);
			// A value equal to the drive count still counts as an index here; it is rejected as
			// not found by the per-entry check below.
			if (i > LDs.size())
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			radix = 16;
			try {
				Integer.parseInt(ids[0], radix);
				configMode = "id";
			} catch (NumberFormatException ee) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{arrayParms[1] + ""});
			}
		}
		// Once radix is 16, every entry is parsed as hex, so "10" in id mode means drive id 16.
		lds = new int[ids.length];
		for (int j = 0; j < ids.length; j++) {
			try {
				lds[j] = Integer.parseInt(ids[j], radix);
				if (configMode.equals("index") && lds[j] >= LDs.size()) {
					stdOP.setValues("", 1, 11,"command_show_ld_not_found", new String[] { ids[j] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;
				}
			} catch (NumberFormatException nfe) {
				stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { ids[j] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());	
				return 5;
			}
		}
		
		for (int i = 3; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mode=")) {
				parm = arrayParms[i].substring(5);
				if (parm.equalsIgnoreCase("online")) {
					online = true;
				} else if (parm.equalsIgnoreCase("offline")) {
					online = false;
				} else {
					stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 5;
				}
			} else if (arrayParms[i].toLowerCase().startsWith("size=")) {
				// Units are matched anywhere in the value, so "size=2gb" gives 2 * 1024 = 2048 MB;
				// a bare number is taken as MB.
				String strSize = arrayParms[i].substring(5).toLowerCase();
				if (strSize.indexOf("mb") >= 0) {
					parm = strSize.substring(0, strSize.indexOf("mb"));
					try {
						size = Integer.parseInt(parm);
						if (size <= 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{parm + ""});
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { parm + "" }, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 5;
					}
				} else if (strSize.indexOf("gb") >= 0) {
					parm = strSize.substring(0, strSize.indexOf("gb"));
					try {
						size = Integer.parseInt(parm);
						if (size <= 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{parm + ""});
						}
						// Multiplying after the positive check can overflow int for very large GB
						// values.
						size *= 1024;
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { parm + "" }, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 5;
					}
				} else if (lds != null) {
					try {
						size = Integer.parseInt(strSize);
						if (size <= 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{parm + ""});
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,"command_expand_size", new String[] { parm + "" }, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 5;
					}
				}
			} else if (arrayParms[i].equalsIgnoreCase("-y")){
				needPrompt = false;
			} else {
				return RaidToolLib.unknownParamter(raidcmd , "command_cmd_known_param", new String[]{arrayParms[i]+""});
			}
		}
		// All target drives are validated first and expanded only afterwards, so a size limit hit
		// on a later drive stops the command before any drive is changed.
		if (lds != null && lds.length > 0) {

			ArrayList<LogicalDrive> ldList = new ArrayList<LogicalDrive>();
			for( int ldid: lds )
			{
				LogicalDrive tmpld =  null;
				if (configMode.contains("index")) {

					tmpld = (LogicalDrive) LDs.get(ldid);
				} else {

					tmpld = raidcmd.m_device.getLogicalDriveObject(ldid);
					if (tmpld == null) {
						return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{Integer.toHexString(ldid)});
					}
				}

				// Check the total size after expansion against the supported maximum
				if (tmpld.getRaidLevel() != 1) {
					// Per-drive size plus the requested increase is converted back to a total
					// drive size, so the limit applies to the result of the expansion, not to the
					// increment.
					long tmpsize = Tool.queryLdPerDrvSize(tmpld.getRaidLevel(), tmpld.getDiskList().size(), tmpld.getSize());
					long ttlLDSize = Tool.queryLdTotalSize(tmpld.getRaidLevel(), tmpld.getDiskList().size(), (tmpsize+size));
					if (raidcmd.m_device.supportLD64TBEI())
					{
						// With 64 TB support the hard ceiling is 4L*1024^3; totals above
						// 64L*1024^2 only trigger a confirmation unless -y was given. Without that
						// support 64L*1024^2 is the hard ceiling.
						if(ttlLDSize > 4L*1024L*1024L*1024L)
						{
							return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed" , null);
						}
						else if(needPrompt == true && ttlLDSize > 64L*1024L*1024L)
						{
							PromptMessage prompt = new PromptMessage(raidcmd,raidcmd.getProperty("command_create_ld_size_exceed_64TB"));
							if( prompt.DoAsk("y", "n") == false)
								return RaidToolLib.userAbort(raidcmd);
						}
					}
					else if(ttlLDSize > 64L*1024L*1024L)
					{
						return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed" , null);
					}
				}
				ldList.add(tmpld);
			}

			// Expansion stops at the first failing drive; drives already expanded stay expanded
			// and no success line is printed.
			for( LogicalDrive ld:ldList )
			{

				retCode = expandLd(raidcmd , ld , size, online);
				if(retCode != 0)
					return retCode;
			}
			// In init mode the cached device data is reloaded so later commands see the new
			// layout; reload errors are ignored and do not change the result.
			if(raidcmd.getCLIMode().isInit()) {
				try {
					raidcmd.m_device.initAllSASAndBASAndBAT();
				} catch (AgentException e) {
				} catch (EIException e) {
				}
			}
			stdOP.setValues("", 1, 0,"", null, null, null);
			raidcmd.println(stdOP.getOutput());	
			return retCode;
		} else {
			stdOP.setValues("",1, 3, "command_no_specified_ld",null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
	}
	
	/**
	 * Add disk to logical drive
	 */
	private int setLogicalDriveAdd(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0,index = -1;

		// Needs at least "set <ld> <disks>", and at most one trailing "-y" option; six or more
		// arguments are rejected with code 5.
		if (arrayParms.length <= 3) {
			stdOP.setValues("", 1, 3,"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length >= 6) {
			stdOP.setValues("", 1, 5,"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(
				12);
		String configMode = "index";
		int radix = 10;
		try {
			index = Integer.parseInt(arrayParms[2], radix);
			// Same index/id rule as for expand: a value above the drive count is reparsed as a
			// hexadecimal id.
			if (index > aLDs.size())
				throw new NumberFormatException();
		} catch (NumberFormatException nfe) {
			radix = 16;
			try {
				index = Integer.parseInt(arrayParms[2], radix);
				configMode = "id";
			} catch (NumberFormatException nfe1) {
				stdOP.setValues("", 1,5,"command_result_invalid_param", new String[] { arrayParms[2] + "" },null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		int[] drvIdx = null;
		String ids[] = arrayParms[3].split(",");
		if (ids.length > 0) {
			drvIdx = new int[ids.length];
			for (int i = 0; i < ids.length; i++) {
				try {
					// Disk numbers are always parsed as decimal, whatever radix was chosen for the
					// logical drive.
					drvIdx[i] = Integer.parseInt(ids[i]);
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1,5,"command_result_invalid_param", new String[] { ids[i] + "" },null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}

			boolean needPrompt = true;
			if(arrayParms.length==5)
			{
				if(arrayParms[4].equalsIgnoreCase("-y")){
					needPrompt = false;
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{arrayParms[4]+""});
				}

			}						

			LogicalDrive ld = null;
			// An index equal to the drive count is not in range, so it falls through to an id
			// lookup.
			if (configMode.equals("index") && index < aLDs.size()) {
				ld = (LogicalDrive) aLDs.get(index);
			} else {
				ld = raidcmd.m_device.getLogicalDriveObject(index);
			}

			if (ld == null) {
				stdOP.setValues("", 1,
						11,
						"command_show_ld_not_found",
						new String[] { arrayParms[2] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			// The member count after adding all listed disks must not exceed the device's
			// per-drive maximum.
			if (ld.getMemberDisk().size() + ids.length > raidcmd.m_device
					.getSpecMaxDrviePerLD()) {
				return RaidToolLib.invalidConfig(raidcmd,
						"command_maxDisk_perLD",
						new String[] { raidcmd.m_device.getSpecMaxDrviePerLD()+"" });
			}

			if (drvIdx.length > 0)
			{
				retCode = addDrive(raidcmd, ld, drvIdx,needPrompt);
			}
			return retCode;
		} else {
			stdOP.setValues("", 1,5,"command_result_invalid_param", new String[] { arrayParms[3] + "" },null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
	}
	
	private int setLogicalDriveScan(RaidCmd raidcmd, String[] arrayParms){
		if (arrayParms.length < 3) {
			stdOP.setValues("", 1, 3,"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		try {
			// Logical drive data is refreshed before lookup so indexes match the current set;
			// refresh failures are ignored.
			raidcmd.m_device.initAllLogicalDrives();
		} catch (Exception ex) {
		}
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		String configMode = "index";
		int radix = 10;
		int[] lds = null;
		// One-pass is the default mode; "-a" replaces the mode with a separate value, and the last
		// mode option given wins.
		int mode = 18;
		int priority = 0;
		String parm = null;
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mode=")) {
				parm = arrayParms[i].substring(5);
				if (parm.equalsIgnoreCase("one-pass")) {
					mode = 18;
				} else if (parm.equalsIgnoreCase("continues")) {
					mode = 17;
				} else {
					stdOP.setValues(
							"", 1, 5,
							"command_set_ld_scan_invalid_mode",
							new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].startsWith("priority=")) {
				parm = arrayParms[i].substring(9);
				if (parm.startsWith("default")) {
					priority = 0;
				} else if (parm.startsWith("low")) {
					priority = 1;
				} else if (parm.startsWith("normal")) {
					priority = 2;
				} else if (parm.startsWith("improved")) {
					priority = 3;
				} else if (parm.startsWith("high")) {
					priority = 4;
				} else {
					stdOP.setValues(
							"", 1, 5,
							"command_result_invalid_param",
							new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].equalsIgnoreCase("-a")) {
				mode = 145;
			} else {
				// Any argument that is not an option is taken as the drive list; if several are
				// given, only the last one is kept.
				String[] ids = arrayParms[i].split(",");
				lds = new int[ids.length];
				// Values beyond the drive count are taken as hexadecimal ids
				try {
					int idx = Integer.parseInt(ids[0], radix);
					if (idx > aLDs.size()) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException nfe) {
					radix = 16;
					try {
						Integer.parseInt(ids[0], radix);
						configMode = "id";
					} catch (NumberFormatException nfe1) {
						return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[2] + "" });
					}
				}
				for (int j = 0; j < ids.length; j++) {
					try {
						lds[j] = Integer.parseInt(ids[j], radix);
					} catch (NumberFormatException nfe) {
						stdOP.setValues(
								"", 1,
								5,
								"command_result_invalid_param",
								new String[] { ids[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}

		int retCode = 0;
		if (lds != null && lds.length > 0) {
			for (int i = 0; i < lds.length; i++) {
				LogicalDrive ld = null;
				String id = "";
				if (configMode.equals("index") && lds[i] < aLDs.size()) {
					ld = (LogicalDrive) aLDs.get(lds[i]);
					id = String.valueOf(lds[i]);
				} else {
					ld = raidcmd.m_device.getLogicalDriveObject(lds[i]);
					id = Integer.toHexString(lds[i]);
				}

				if (ld == null) {
					stdOP.setValues(
							"", 1,
							11,
							"command_show_ld_not_found",
							new String[] { id }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}

				// The priority level 0..4 is scaled by 3 before being passed on, so "high" sends
				// 12.
				retCode = LdMediaScan(raidcmd, ld, mode, priority * 3);
				// In init mode the scanned drive's cached data is refreshed even when the scan
				// failed, before the loop stops.
				if (raidcmd.getCLIMode().isInit()) {
					try {
						raidcmd.m_device.refreshEIObjectData(ld);
					} catch (AgentException e) {
					} catch (EIException e) {
					}
				}
				if (retCode != 0) {
					break;
				}
			}
			// Unlike expand and parity, no success line is printed here; only the scan result code
			// is returned.
			return retCode;
		} else {
			stdOP.setValues(
					"", 1,
					11,
					"command_set_ld_expand_no_specified_ld",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	}
	
	/**
	 * LD regeneration parity
	 */
	private int setLogicalDriveParity(RaidCmd raidcmd, String[] arrayParms){
		
		int retCode = 0;
	
		if (arrayParms.length < 3) {
			stdOP.setValues(
					"", 1, 3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
			
		int[] lds = null;
		// Check is the default parity mode; "-a" sets -1 instead, and the last mode option given
		// wins.
		int mode = 9;
		String parm = null;
	
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		String configMode = "index";
		int radix = 10;
	
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mode=")) {
				parm = arrayParms[i].substring(5);
				if (parm.equalsIgnoreCase("check")) {
					mode = 9;
				} else if (parm.equalsIgnoreCase("regenerate")) {
					mode = 8;
				} else {
					stdOP.setValues(
							"", 1, 5,
							"command_result_invalid_param",
							new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].equalsIgnoreCase("-a")) {
				mode = -1;
			} else {
				String[] ids = arrayParms[i].split(",");
				lds = new int[ids.length];
				try {
					int idx = Integer.parseInt(ids[0], radix);
					if (idx > aLDs.size()) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException nfe) {
					radix = 16;
					try {
						Integer.parseInt(ids[0], radix);
						configMode = "id";
					} catch (NumberFormatException nfe1) {
						return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[2] + "" });
					}
				}
				for (int j = 0; j < ids.length; j++) {
					try {
						lds[j] = Integer.parseInt(ids[j], radix);
					} catch (NumberFormatException nfe) {
						stdOP.setValues(
								"", 1,
								5,
								"command_invalid_ld",
								new String[] { ids[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
	
		if (lds != null && lds.length > 0) {
			for (int i = 0; i < lds.length; i++) {
				LogicalDrive ld = null;
				String id = "";
				// Lookup falls back to an id when in id mode or when the index is not below the
				// drive count; the id is then shown in hex in the not-found message.
				if (!configMode.equals("index") || lds[i] >= aLDs.size()) {
					ld = raidcmd.m_device.getLogicalDriveObject(lds[i]);
					id = Integer.toHexString(lds[i]);
				} else {
				
					ld = (LogicalDrive) aLDs.get(lds[i]);
					id = String.valueOf(lds[i]);
				}
			
				if (ld == null) {
					stdOP.setValues(
							"", 1,
							11,
							"command_show_ld_not_found",
							new String[] { id }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				
				// Drives are processed in the order given and the loop stops at the first non-zero
				// result, leaving earlier drives already handled.
				retCode = LdRegenParity(raidcmd, ld, mode);
				if (retCode != 0) {
					return retCode;
				}
			}
		} else {
			stdOP.setValues(
					"", 1,
					11,
					"command_remove_ld_specified_not_find",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	
		stdOP.setValues("", 1,
				0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		// Returns the code held by stdOP, which setValues just made 0.
		return stdOP.getRetCode();
	}
	
}
