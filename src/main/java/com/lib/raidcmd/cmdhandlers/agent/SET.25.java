package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;

public class SET implements ICommand {

	StdOutput stdOP;

	/**
	 * Expects arrayParms[1] to be a snapshot image ID in hex, followed by 1 to 4 options. With
	 * more than 6 parameters, the first extra one (index 6) is named in the error.
	 */
	private int setBATNameComment(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 6) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[6] });
		}

		long siid = -1;

		try {
			siid = Long.parseLong(arrayParms[1], 16);
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] });
		}
		Device device = raidcmd.m_device;
		BAT bat = device.getVirtualSnapshotObject(siid);
		if (bat == null) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "Wrong snapshot image ID!" });
		}
		SAS pool = bat.getOwnSAS();
		BAS basForVV = bat.getOwnBAS().getOwnVV().getOwnBAS();

		String name = null;
		String comment = null;
		boolean toDoFullRestore = false;
		boolean abortFullRestore = false;
		boolean backupToCloud = false;
		// Parameters from index 2 on may come in any order. A repeated name= or comment= keeps the
		// last value. Any unknown token rejects the whole command before anything is written.
		for (int j = 2; j < arrayParms.length; ++j) {

			if (arrayParms[j].startsWith("name=")) {
				name = arrayParms[j].substring(arrayParms[j].indexOf("=") + 1);
				// Surrounding quotes are removed only when both ends match. A lone quote character
				// fails both tests and is kept as it is.
				if (name.startsWith("\"") && name.endsWith("\"")) {
					name = name.substring(1, name.length() - 1);
				} else if (name.startsWith("'") && name.endsWith("'")) {
					name = name.substring(1, name.length() - 1);
				}
			} else if (arrayParms[j].startsWith("comment=")
					|| arrayParms[j].startsWith("desc=")) {
				comment = arrayParms[j].substring(arrayParms[j].indexOf("=") + 1);
				if (comment.startsWith("\"") && comment.endsWith("\"")) {
					comment = comment.substring(1, comment.length() - 1);
				} else if (comment.startsWith("'") && comment.endsWith("'")) {
					comment = comment.substring(1, comment.length() - 1);
				}
			} else if (arrayParms[j].toLowerCase().startsWith("-f")) {

				// -f and -c need a cloud gateway on the owning pool. The check happens while
				// parsing, so no change is made when it fails.
				if (pool.hasCloudGateway() == false) {
					return RaidToolLib.invalidParamter(raidcmd,
							"command_sas_cloudgateway_not_set",
							new String[] { arrayParms[j] + "" });
				} else {
					String[] status = pool.getFullRestoreProgress(bat);
					// A restore that is running or already marked as full makes -f an abort
					// request instead of a start. This status is read again before acting, so the
					// decision made here is only a first guess.
					if (status[0].startsWith("RestoreInProgress")
							|| status[1].startsWith("FullRestore")) {
						abortFullRestore = true;
					} else {
						toDoFullRestore = true;
					}
				}
			} else if (arrayParms[j].toLowerCase().startsWith("-c")) {
				if (pool.hasCloudGateway() == false) {
					return RaidToolLib.invalidParamter(raidcmd,
							"command_sas_cloudgateway_not_set",
							new String[] { arrayParms[j] + "" });
				} else {
					backupToCloud = true;
				}
			} else {
				return RaidToolLib.invalidParamter(raidcmd,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[j] });
			}
		}

		try {
			if (name != null) {
				bat.setName(name);
			}
			if (comment != null) {
				bat.setComment(comment);
			}

			if (backupToCloud) {
				{
					String backupToCloud_key = dataServiceCode.cloudGateway_Snapshot[0];
					try {
						String val[] = new String[1];
						val[0] = "True";
						// The cloud attribute is refreshed before writing so that the generation
						// number and key ID passed next match the current state.
						bat.updateCloudBTCattr();
						device.setDataServiceAttrOneKeyMultiValue(bat,
								backupToCloud_key, val,
								bat.getTierAttrGenNum(),
								new Integer[] { bat.attrKeyToID
										.get(backupToCloud_key) });
					} catch (Exception ex) {
						return RaidToolLib.Fail(raidcmd,
								"command_backup_cloudsi_failed",
								new String[] { "" });
					}
				}
			}

			if (toDoFullRestore) {
				// The status is checked again because name, comment and cloud settings have been
				// applied since the parse loop. If a restore started in the meantime, nothing is
				// done and the command still reports success.
				String[] status = pool.getFullRestoreProgress(bat);
				if (status[0].startsWith("RestoreInProgress")
						|| status[1].startsWith("FullRestore")) {
					// a full restore is already running
				} else {
					if (pool.checkandsetFullRestoreCache(basForVV, bat, true,
							false) == 1) {
						return RaidToolLib.Fail(raidcmd,
								"command_set_cloudfullrestore_failed",
								new String[] { "" });
					}
				}
			} else {
				if (abortFullRestore) {
					int reCode = pool.abortFullRestoreCache(bat);
					if (reCode == 1) {
						return RaidToolLib.Fail(raidcmd,
								"command_abort_cloudfullrestore_failed",
								new String[] { "" });
					}
				}
			}

		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}

	private int setSASRecovery(RaidCmd raidcmd, String arrayParms[]) {
		RaidToolLib.initSnapshotValues(raidcmd.m_device);
		// Recovery is only allowed at snapshot product level 2. Every other level reports exit
		// code 32.
		if (RaidToolLib.getSnapshotProductLevel() != 2) {
			stdOP.setValues(
					"",
					1,
					32,
					"command_create_snapshot_no_valid_license", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 32;
		}
		int opType = -1;

		long SASUid = 0;
		boolean NoRequireParm = false;

		if (arrayParms.length < 3) {
			NoRequireParm = true;
		} else if (arrayParms.length > 4) {
			stdOP.setValues(
					"",
					1,
					5,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[4] }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		if (!NoRequireParm) {
			try {
				opType = Integer.parseInt(arrayParms[2]);
				// Only codes 0, 8 and 9 are accepted. A non-numeric code falls through to the
				// generic usage message, not to the unknown-code error.
				if (opType != 0 && opType != 8 && opType != 9) {
					stdOP.setValues(
							"",
							1,
							5,
							"command_unknown_operation_code",
							new String[] { "" + opType }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} catch (NumberFormatException nfe) {
				NoRequireParm = true;
			}
		}

		if ((!NoRequireParm) && (arrayParms.length == 4)) {
			if (arrayParms[3].startsWith("scid=")) {
				try {
					SASUid = Long.valueOf(arrayParms[3].substring(5), 16);
				} catch (NumberFormatException nfe) {
					NoRequireParm = true;
				}
			} else {
				NoRequireParm = true;
			}
		}

		if (NoRequireParm) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		SAS sas = null;
		ArrayList<SAS> SASs = raidcmd.m_device.dataManager.getEIObjects(20);

		// Without a scid=, the target is taken as the only existing pool. If there are zero or
		// several pools, the command fails with code 20.
		if (SASUid == 0) {
			if (SASs.size() != 1) {
				stdOP.setValues(
						"",
						1,
						20,
						"command_set_snapshot_sc_fail_nosc", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else
				SASUid = SASs.get(0).getSASUid();

		}
		boolean NotFound = true;
		for (int i = 0; i < SASs.size(); ++i) {
			if (SASs.get(i).getSASUid() == SASUid) {
				NotFound = false;
				sas = SASs.get(i);
				break;
			}
		}

		if (NotFound) {
			stdOP.setValues(
					"",
					1,
					11,
					"command_show_SC_sc_not_found",
					new String[] { ""
							+ Long.toHexString(SASUid).toUpperCase() }, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		// now, sas pointer is good
		try {
			// Code 0 sends mask 0x01, code 8 sends 0x100 (bit 8) and code 9 sends 0x200 (bit 9),
			// all with the same selector value 8.
			if (opType == 0) {
				raidcmd.m_device.setSAS_Online_Recover_ClearSuspectData(sas, 8,
						0x01, 0);
			} else if (opType == 8) {
				// set bit 8
				raidcmd.m_device.setSAS_Online_Recover_ClearSuspectData(sas, 8,
						0x100, 0);
			} else if (opType == 9) {
				// set bit 9
				raidcmd.m_device.setSAS_Online_Recover_ClearSuspectData(sas, 8,
						0x200, 0);
			}

			stdOP.setValues("", 1,
					0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();

		} catch (Exception e) {
			stdOP.setValues("", 1,
					1, "", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
	}

	private int setBASCeset(RaidCmd raidcmd, String arrayParms[]) {
		Device device = raidcmd.m_device;
		// bPrompt starts out false, so the confirmation below is never shown, whether or not -y is
		// given.
		boolean bPrompt = false;
		boolean failed = false;
		int retCode = 0;
		long BASUid = -1;
		if (arrayParms.length < 3) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		// Any error while loading the pool, volume and image lists is ignored, and the lookups
		// below work on whatever lists are present.
		try {
			device.initAllSASAndBASAndBAT();
		} catch (Exception ex) {

		}

		ArrayList aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
		ArrayList aBATs = raidcmd.m_device.dataManager.getEIObjects(23);
		ArrayList selBATs = new ArrayList();
		BAS bas = null;

		for (int i = 2; i < arrayParms.length; ++i) {
			if (arrayParms[i].equalsIgnoreCase("-y")) {
				bPrompt = false;
			} else if (arrayParms[i].toUpperCase().startsWith("0X")) {
				// find the BAS with this ID
				boolean found = false;
				// A 0x value that is not valid hex throws NumberFormatException, which is not
				// caught here. If several IDs are given, a later ID is only looked up when no
				// earlier one matched.
				BASUid = Long.parseLong(arrayParms[i].substring(2), 16);
				for (int j = 0; j < aBASs.size(); ++j) {
					if (((BAS) aBASs.get(j)).getBASUid() == BASUid) {
						bas = (BAS) aBASs.get(j);
						break;
					}
				}
				if (bas == null) {
					stdOP.setValues(
							"",
							1,
							11,
							"command_specified_snapshot_set_not_exist",
							new String[] { "" + arrayParms[i] }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}

			}
		}

		// no BAS ID was given
		if (bas == null) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		for (int i = 0; i < aBATs.size(); ++i) {
			BAT bat = (BAT) aBATs.get(i);
			if (bat.getBASUid() == bas.getBASUid()) {
				selBATs.add(bat);
			}
		}

		if (bPrompt == true) {
			PromptMessage prompt = new PromptMessage(
					raidcmd,
					"Are you sure to delete all snapshot images belong to specifoed snapshot vloume ? (y or n)");
			if (false == prompt.DoAsk("y", "n")) {
				stdOP.setValues("", 1,
						17, "",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}
		BAT bat = null;
		// Deletion goes on after a failure, so one image that fails does not stop the rest. If
		// both kinds of failure happen, the later one decides retCode.
		for (int i = 0; i < selBATs.size(); ++i) {
			bat = (BAT) selBATs.get(i);
			try {
				device.deleteBAT(bat);
			} catch (AgentException ae) {
				failed = true;
				retCode = 1;
			} catch (EIException ee) {
				failed = true;
				retCode = 21;
			}
		}
		if (failed == true) {
			stdOP.setValues("", 1,
					1, "", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1,
					0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
		}
		return retCode;
	}

	/**
	 * Returns the three purge arrays, each grown by one entry, as list elements 0 (priority), 1
	 * (threshold) and 2 (type). The caller's arrays are not changed, so it must read the results
	 * back from the list. Null arrays start a new one-entry set.
	 */
	private ArrayList insertPurge(BAS newvv, int iPurgePri[],
			int iPurgeThreshold[], int iPurgeType[], int purgePosition,
			String purgePM[]) {
		ArrayList rc = new ArrayList();

		// Each suffix check is independent, so one call appends at most one rule per matching
		// suffix. purgePM[purgePosition+1] is the threshold and purgePM[purgePosition+2] the
		// priority; a missing or non-numeric value throws out of this method.
		if (purgePM[purgePosition].endsWith("time")) {
			if (iPurgePri != null) {
				// create new array
				int newc = iPurgePri.length + 1;
				int tmpPurgePri[] = new int[newc];
				int tmpPurgeThres[] = new int[newc];
				int tmpPurgeType[] = new int[newc];
				// The old entries are copied in order and the new rule always goes in the last
				// slot, so rule order follows the order of the arguments.
				for (int i = 0; i < newc; ++i) {
					if (i != newc - 1) {
						tmpPurgePri[i] = iPurgePri[i];
						tmpPurgeThres[i] = iPurgeThreshold[i];
						tmpPurgeType[i] = iPurgeType[i];
					} else {
						tmpPurgePri[i] = Integer
								.valueOf(purgePM[purgePosition + 2]);
						tmpPurgeThres[i] = Integer
								.valueOf(purgePM[purgePosition + 1]);
						tmpPurgeType[i] = 0; // time
					}
				}
				iPurgePri = tmpPurgePri;
				iPurgeThreshold = tmpPurgeThres;
				iPurgeType = tmpPurgeType;

			} else {
				// create new time
				iPurgePri = new int[1];
				iPurgeThreshold = new int[1];
				iPurgeType = new int[1];
				iPurgePri[0] = Integer.valueOf(purgePM[purgePosition + 2]);
				iPurgeThreshold[0] = Integer
						.valueOf(purgePM[purgePosition + 1]);
				iPurgeType[0] = 0; // time
			}
		}
		if (purgePM[purgePosition].endsWith("day")) {
			if (iPurgePri != null) {
				// create new array
				int newc = iPurgePri.length + 1;
				int tmpPurgePri[] = new int[newc];
				int tmpPurgeThres[] = new int[newc];
				int tmpPurgeType[] = new int[newc];
				for (int i = 0; i < newc; ++i) {
					if (i != newc - 1) {
						tmpPurgePri[i] = iPurgePri[i];
						tmpPurgeThres[i] = iPurgeThreshold[i];
						tmpPurgeType[i] = iPurgeType[i];
					} else {
						tmpPurgePri[i] = Integer
								.valueOf(purgePM[purgePosition + 2]);
						// The day value is scaled to seconds and stored with type 0, so a day rule
						// becomes a time rule: "2" days gives 2*24*60*60 = 172800. Int
						// multiplication overflows for inputs above 24855 days.
						tmpPurgeThres[i] = Integer
								.valueOf(purgePM[purgePosition + 1])
								* 24
								* 60 * 60; // day
						tmpPurgeType[i] = 0; // time
					}
				}
				iPurgePri = tmpPurgePri;
				iPurgeThreshold = tmpPurgeThres;
				iPurgeType = tmpPurgeType;
			} else {
				// create new time
				iPurgePri = new int[1];
				iPurgeThreshold = new int[1];
				iPurgeType = new int[1];
				iPurgePri[0] = Integer.valueOf(purgePM[purgePosition + 2]);
				iPurgeThreshold[0] = Integer
						.valueOf(purgePM[purgePosition + 1])
						* 24
						* 60 * 60; // day
				iPurgeType[0] = 0; // time
			}
		}

		if (purgePM[purgePosition].endsWith("count")) {
			if (iPurgePri != null) {
				// create new array
				int newc = iPurgePri.length + 1;
				int tmpPurgePri[] = new int[newc];
				int tmpPurgeThres[] = new int[newc];
				int tmpPurgeType[] = new int[newc];
				for (int i = 0; i < newc; ++i) {
					if (i != newc - 1) {
						tmpPurgePri[i] = iPurgePri[i];
						tmpPurgeThres[i] = iPurgeThreshold[i];
						tmpPurgeType[i] = iPurgeType[i];
					} else {
						tmpPurgePri[i] = Integer
								.valueOf(purgePM[purgePosition + 2]);
						tmpPurgeThres[i] = Integer
								.valueOf(purgePM[purgePosition + 1]);
						tmpPurgeType[i] = 1; // count
					}
				}
				iPurgePri = tmpPurgePri;
				iPurgeThreshold = tmpPurgeThres;
				iPurgeType = tmpPurgeType;
			} else {
				// create new count
				iPurgePri = new int[1];
				iPurgeThreshold = new int[1];
				iPurgeType = new int[1];
				iPurgePri[0] = Integer.valueOf(purgePM[purgePosition + 2]);
				iPurgeThreshold[0] = Integer
						.valueOf(purgePM[purgePosition + 1]);
				iPurgeType[0] = 1; // count
			}

		}
		rc.add(0, iPurgePri);
		rc.add(1, iPurgeThreshold);
		rc.add(2, iPurgeType);
		return rc;
	}

	private int setSASSetting(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0;
		if (arrayParms.length < 2) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			retCode = 3;

		} else if (arrayParms[1].equalsIgnoreCase("expand")) {
			retCode = setSASExpand(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("threshold")) {
			retCode = setSASThreshold(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("recovery")) {
			retCode = setSASRecovery(raidcmd, arrayParms);
		} else {
			stdOP.setValues(
					"",
					1,
					5,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] }, null, null);
			raidcmd.println(stdOP.getOutput());
			retCode = 5;
		}

		return retCode;
	}

	private int setBASSetting(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0;
		if (arrayParms.length < 2) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			retCode = 3;
		} else if (arrayParms[1].equalsIgnoreCase("threshold")) {
			retCode = setBASThreshold(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("policy")) {
			retCode = setBASPurgePolicy(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("name")) {
			retCode = setBASNameComment(raidcmd, arrayParms);
		} else {
			stdOP.setValues(
					"",
					1,
					5,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] }, null, null);
			raidcmd.println(stdOP.getOutput());
			retCode = 5;
		}
		return retCode;
	}

	private int setBATSetting(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("rollback")) {
			return setBATRollback(raidcmd, arrayParms);
		}
		return setBATNameComment(raidcmd, arrayParms);
		
	}

	private int setDevicePlaneID(RaidCmd raidcmd, String[] arrayParms) {
		String id;
		SAFTEUnit unit = null;
		boolean foundID = false;

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[2] });
		}

		id = arrayParms[1];
		if (arrayParms[1].startsWith("\"") && arrayParms[1].endsWith("\"")) {
			id = arrayParms[1].substring(1, arrayParms[1].length() - 1);
		} else if (arrayParms[1].startsWith("'")
				&& arrayParms[1].endsWith("'")) {
			id = arrayParms[1].substring(1, arrayParms[1].length() - 1);
		}

		// An empty or quoted-empty ID is replaced by one space, so some bytes are always sent.
		if (id.equalsIgnoreCase("")) {
			id = " ";
		}

		Device device = raidcmd.m_device;

		try {
			device.initAllSAFTEDevices();

			// Only units of type 3 and devices of type 15 are updated. Every matching device gets
			// the same ID, and if none matches, code 14 is returned.
			for (Iterator units = device.SAFTEDevices.keySet().iterator(); units
					.hasNext();) {
				unit = (SAFTEUnit) units.next();

				if (unit.typeCode != 3)
					continue;

				CopyOnWriteArrayList devs = (CopyOnWriteArrayList) device.SAFTEDevices
						.get(unit);

				for (Iterator i = devs.iterator(); i.hasNext();) {
					SAFTEDevice dev = (SAFTEDevice) i.next();

					if (dev.typeCode != 15)
						continue;

					device.setDevicePlaneId(dev.descriptor, id.getBytes());
					foundID = true;
				}
			}

			if (foundID == true) {
				return RaidToolLib.Successful(raidcmd);
			} else {
				stdOP.setValues("", 1,
						14, "",
						null, null, null);
				raidcmd.println(stdOP.getOutput());

				return 14;
			}
		} catch (EIException e) {
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}

	private int setSession(RaidCmd raidcmd, String[] arrayParms) {
		int devIdx;
		long uid = 0;

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[2] });
		}

		devIdx = -1;
		try {
			devIdx = Integer.parseInt(arrayParms[1]);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] });
		}

		DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD(devIdx);

		if (session == null) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_session_index",
					new String[] { "" + arrayParms[1] });
		}

		// The device, poller and password are switched together, so later commands run against the
		// selected session.
		raidcmd.m_device = session.getDevice();
		raidcmd.m_statPoller = session.getStatPoller();
		raidcmd.m_strPasswd = RaidToolLib.getPwd(session.getDevice().getUID());

		return RaidToolLib.Successful(raidcmd,
				"command_sys_successful",
				new String[] { "" + raidcmd.m_device.toString() });
	}
}
