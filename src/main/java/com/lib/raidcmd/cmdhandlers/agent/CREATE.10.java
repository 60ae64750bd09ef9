package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import tool.MapEntry;

public class CREATE implements ICommand {
	StdOutput stdOP;

	/**
	 * Builds one host LUN mapping. arrayParms[1] is the target kind, arrayParms[2] the target id;
	 * with 3 to 5 args a default map is made, otherwise [3..5] are channel, SCSI id and LUN and
	 * [6..] are key=value options. Returns the status code from RaidToolLib, or nDSID when filter
	 * options lack a host.
	 */
	private int CreateHostLunMap(RaidCmd raidcmd, String[] arrayParms, boolean init) throws JSONException {
		final int nDFID = 1;
		final int nDSID = 20;
		String DMID = "command_result_invalid_param";

		RaidCmd.Timer time = new RaidCmd.Timer(false);
		long start = System.currentTimeMillis();
		// -----------Check-----------------

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		Device dev = raidcmd.m_device;
		final ArrayList aBASs, aLDs, aLVs;
		// Refresh failures are ignored, so the lookups below run on whatever data the device
		// already holds.
		if (init) {
			try {
				if (raidcmd.supportSnapshot()) {
					raidcmd.m_device.initAllSASAndBASAndBAT();
				}
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllLogicalVolumes();
				raidcmd.m_device.initAllDisks();
				raidcmd.m_device.initAllChannels();
				raidcmd.m_device.initAllHostLuns();
			} catch (Exception e) {

			}
		}

		// Object-type codes: 22 BAS, 23 BAT, 12 logical drives, 13 logical volumes.
		aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
		final ArrayList aBATs = raidcmd.m_device.dataManager.getEIObjects(23);
		aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		aLVs = raidcmd.m_device.dataManager.getEIObjects(13);

		boolean bIsLd = false;
		boolean bIsBAS = false;
		boolean bSnapshotAlloc = false;

		// "partition"/"part" and "si"/"snapshot-image" both select the snapshot path; any other
		// kind falls through to the LD/LV path.
		if (arrayParms[1].equalsIgnoreCase("partition")
				|| arrayParms[1].equalsIgnoreCase("part")) {
			bSnapshotAlloc = true;
		} else if (arrayParms[1].equalsIgnoreCase("si")
				|| arrayParms[1].equalsIgnoreCase("snapshot-image")) {
			bSnapshotAlloc = true;
		}

		// A kind matching neither pair leaves bIsLd false, so it is handled as a logical volume.
		if (arrayParms[1].equalsIgnoreCase("logical-drive")
				|| arrayParms[1].equalsIgnoreCase("ld")) {
			bIsLd = true;
		} else if (arrayParms[1].equalsIgnoreCase("logical-volume")
				|| arrayParms[1].equalsIgnoreCase("lv")) {
			bIsLd = false;
		}

		int ldlvIdx = -1;
		int partIdx = 0;
		long BasBatUid = -1;
		BAS bas = null;
		BAT bat = null;
		if (bSnapshotAlloc) {
			long ldlvbasbatID = 0;

			try {
				// On the snapshot path the id is read as hex, e.g. "1A" is 26; on the LD/LV path
				// it is a decimal list index.
				ldlvbasbatID = Long.valueOf(arrayParms[2], 16);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[2] + "" });
			}

			// bIsBAS is never set true here, so only the BAT branch below runs.
			if (bIsBAS) {
				// No break, so the last BAS with a matching uid wins.
				for (int i = 0; i < aBASs.size(); i++) {
					if (ldlvbasbatID == ((BAS) aBASs.get(i)).getBASUid()) {
						bas = (BAS) aBASs.get(i);
					}
				}
				if (bas == null) {
					return RaidToolLib.notExist(raidcmd,
							"command_sys_not_exist",
							new String[] { ldlvbasbatID + "" });
				}

				BasBatUid = bas.getBASUid();

				ldlvIdx = bas.getLdLvId();

				for (int i = 0; i < aLDs.size(); i++) {
					if (((LogicalDrive) aLDs.get(i)).getLogicalDriveID() == bas
							.getLdLvId()) {
						bIsLd = true;
					}
				}
				partIdx = bas.getPartitionTag();

				// only the first logical drive is compared here
				if (aLDs.size() > 0
						&& ldlvIdx == ((LogicalDrive) aLDs.get(0)).getLogicalDriveID()) {
					bIsLd = true;
				}
			}

			else // is BAT
			{
				// No break, so the last BAT with a matching uid wins.
				for (int i = 0; i < aBATs.size(); i++) {
					if (ldlvbasbatID == ((BAT) aBATs.get(i)).getBATUid()) {
						bat = (BAT) aBATs.get(i);
					}
				}

				if (bat == null) {
					return RaidToolLib.notExist(raidcmd,
							"command_create_part_not_found",
							new String[] { ldlvbasbatID + "" });
				}

				BasBatUid = bat.getBATUid();
				BAS tmpBas = null;
				// If no BAS owns this BAT, ldlvIdx stays -1 and partIdx stays 0.
				for (int i = 0; i < aBASs.size(); i++) {
					if (bat.getBASUid() == ((BAS) aBASs.get(i))
							.getBASUid()) {
						tmpBas = (BAS) aBASs.get(i);
						ldlvIdx = tmpBas.getLdLvId();
						partIdx = tmpBas.getPartitionTag();
						break;
					}
				}
			}

			// Reached only with a uid of -1, i.e. an input of "-1" matched an object with that
			// uid.
			if (BasBatUid == -1) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[2] + "" });
			}
		} else {
			// check arrayParms[2]
			try {
				// A negative index passes this parse and is not rejected by the size checks below.
				ldlvIdx = Integer.parseInt(arrayParms[2]);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[2] + "" });
			}

			if (bIsLd) {
				// The index counts positions in the list; it is swapped for the drive's own id
				// once canMap passes.
				if (ldlvIdx >= aLDs.size()) {
					String DMID2 = "command_show_ld_not_found";
					return RaidToolLib.notExist(raidcmd, DMID2,
							new String[] { ldlvIdx + "" });
				}

				LogicalDrive ld = (LogicalDrive) aLDs.get(ldlvIdx);
				if (!ld.canMap()) {
					DMID = "command_cannot_create_map_to_ld";
					return RaidToolLib.invalidStatus(raidcmd, DMID,
							new String[] { ldlvIdx + "" });
				}

				ldlvIdx = ((LogicalDrive) aLDs.get(ldlvIdx)).getLogicalDriveID();
			} else {
				if (ldlvIdx >= aLVs.size()) {
					String DMID2 = "command_show_lv_not_found";
					return RaidToolLib.notExist(raidcmd, DMID2,
							new String[] { ldlvIdx + "" });
				}

				LogicalVolume lv = (LogicalVolume) aLVs.get(ldlvIdx);
				if (!lv.canMap()) {
					DMID = "command_cannot_create_lv";
					return RaidToolLib.invalidStatus(raidcmd, DMID,
							new String[] { ldlvIdx + "" });
				}

				ldlvIdx = ((LogicalVolume) aLVs.get(ldlvIdx)).getId();
			}
		}

		Boolean isForAutoMap = false;
		Boolean isCustomLun = false;
		Boolean isCustomFibreHost = false;
		Boolean isCustomISCSIHost = false;
		Boolean isHLunEnabled = false;

		Boolean isDefaultMap = false;
		int lun = -1;

		String hostName = null;


		JSONObject gResult = new JSONObject();
		int chId = -1, scsiId = -1, lunId = -1, primary = 0;

		boolean bInit = false;
		// Scans every argument, including [0..2], so mapset= and -init are honoured before the
		// option loop. Each mapset= replaces the shared QuickFunc.mapSet, so entries from an
		// earlier command do not leak into this one.
		for (int i = 0; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mapset=")) {
				isForAutoMap = Boolean.parseBoolean(arrayParms[i].substring(7));
				if (QuickFunc.mapSet != null) {
					QuickFunc.mapSet.clear();
				}

				QuickFunc.mapSet = new ArrayList<MapEntry>();
			} else if (arrayParms[i].equalsIgnoreCase("-init")) {
				bInit = true;
			}

		}

		if (init) {
			try {
				raidcmd.m_device.initAllMediaExtentId();
				raidcmd.m_device.initAllExtendedHostInfo();
			} catch (Exception e) {

			}
		}

		// Without automap, a target already assigned to a remote subsystem is refused unless the
		// CLI mode allows target mapping. On the LD/LV path BasBatUid is still -1 here.
		if (!isForAutoMap
				&& raidcmd.m_device.isVVAssignedRemote(BasBatUid)
				&& !(raidcmd.getCLIMode().canDoTargetMapping()))
		{
			return RaidToolLib.invalidConfig(raidcmd,
					"command_partition_is_assigned_to_remote_subsystem", null);
		}

		// Lengths 4 and 5 need arrayParms[3] to start with "default="; with 5, arrayParms[4] is
		// ignored.
		if (arrayParms.length <= 5) {
			// create default map
			String defaultMap = "";
			if (arrayParms.length == 3) {
				defaultMap = QuickFunc.getHighestPriorityChannelType(raidcmd.m_device);
			} else if (arrayParms.length == 4
					&& arrayParms[3].startsWith("default=")) {
				defaultMap = arrayParms[3].substring("default=".length());
			} else if (arrayParms.length == 5
					&& arrayParms[3].startsWith("default=")) {
				defaultMap = arrayParms[3].substring("default=".length());
			} else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}

			try {
				QuickFunc.createDefaultMap(raidcmd.m_device, BasBatUid, null,
						isForAutoMap, defaultMap);
				isDefaultMap = true;
			} catch (JobException e) {
				return RaidToolLib.Fail(raidcmd, e);
			}

			if (isForAutoMap) {
				ArrayList itemList = new ArrayList();
				ArrayList[] valueList = new ArrayList[1];
				valueList[0] = new ArrayList();
				refreshList(dev, QuickFunc.mapSet, isDefaultMap, defaultMap,
						itemList, valueList);

				return RaidToolLib.Successful(raidcmd, "", null, itemList,
						valueList);
			} else {
				return RaidToolLib.Successful(raidcmd);
			}
		} else if (arrayParms.length < 6) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else {
			try {
				chId = Integer.parseInt(arrayParms[3]);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[3] + "" });
			}

			try {
				scsiId = Integer.parseInt(arrayParms[4]);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[4] + "" });
			}
			// the LUN may be given as "auto"
			try {
				// "auto" leaves lunId at -1 and isCustomLun false.
				if (!"auto".equalsIgnoreCase(arrayParms[5])) {
					lunId = Integer.parseInt(arrayParms[5]);
					isCustomLun = true;

					if (lunId < 0) {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { arrayParms[5] + "" });
					}
				}
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[5] + "" });
			}
		}

		String tempString = null;
		String iWwn = null;
		String iMask = "0000000000000000";
		String iName = null;
		String iIqn = null;
		String iAliasOrGroup = null;
		int iType = 0;
		int iChannelMode = 0;
		boolean bChannelMode = false;
		boolean bMask = false;
		boolean bWWN = false;
		boolean bName = false;
		boolean bType = false;
		boolean bIqn = false;
		boolean bHost = false;
		boolean bGroup = false;

		BAT batForCreateSAS;

		// Options start after channel, SCSI id and LUN.
		for (int idx = 6; idx < arrayParms.length; idx++) {
			if (arrayParms[idx].startsWith("wwn=")) {
				// The second isFilterEnabled check below can never fail, because this one already
				// returned.
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bWWN = true;
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.notSupportFW(raidcmd,
							"command_create_sys_not_support_filter", null);
				}

				iWwn = arrayParms[idx].substring("wwn=".length());
				// pad the wwn to 16 hex digits
				if (iWwn.length() < 16) {
					// Left-pads to 16 digits, e.g. "ABC" becomes "0000000000000ABC". Longer values
					// are kept as they are and go to the hex check.
					iWwn = new StringBuilder("0000000000000000").append(iWwn)
							.toString().substring(iWwn.length(),
									16 + iWwn.length());
				}
				iWwn = iWwn.toUpperCase();

				isCustomFibreHost = true;
				hostName = iWwn;

				if (!RaidToolLib.checkIsValidFilterHexID(iWwn)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx].substring(
									"wwn=".length()) + "" });
				}
			} else if (arrayParms[idx].startsWith("iqn=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bIqn = true;
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.notSupportFW(raidcmd,
							"command_create_sys_not_support_filter", null);
				}
				iIqn = arrayParms[idx].substring("iqn=".length());
			} else if (arrayParms[idx].startsWith("host=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bHost = true;
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.notSupportFW(raidcmd,
							"command_create_sys_not_support_filter", null);
				}

				iAliasOrGroup = arrayParms[idx].substring("host=".length());
				// strip surrounding quotes
				if ((iAliasOrGroup.startsWith("\"") && iAliasOrGroup.endsWith("\""))
						|| (iAliasOrGroup.startsWith("'") && iAliasOrGroup.endsWith("'"))) {
					iAliasOrGroup = iAliasOrGroup.substring(1, iAliasOrGroup.length() - 1);
				}
				isCustomISCSIHost = true;
				hostName = iAliasOrGroup;
			} else if (arrayParms[idx].startsWith("group=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				// group= must come after no wwn, iqn, host or group; a wwn/iqn/host given after a
				// group is not checked here.
				if (bWWN || bIqn || bHost || bGroup) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bGroup = true;
				iAliasOrGroup = arrayParms[idx].substring("group=".length());
			} else if (arrayParms[idx].startsWith("mask=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bMask = true;
				iMask = arrayParms[idx].substring("mask=".length());
				// Shorter masks are zero-padded to 16 digits; longer ones fail the length check
				// below.
				if (iMask.length() != 16) {
					int tmpLen = iMask.length();
					for (int i = 0; i < 16 - tmpLen; i++) {
						iMask = "0" + iMask;
					}
				}

				if (iMask.length() != 16
						|| !RaidToolLib.CheckIsValidFilterHexID(iMask, 16)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { iMask + "" });
				}

				// An all-zero mask is refused after padding, so "mask=0" is caught too.
				if (iMask.equalsIgnoreCase("0000000000000000")) {
					return RaidToolLib.invalidConfig(raidcmd,
							"command_host_id_wwn_mask_cannot_set_to_zero", null);
				}
			} else if (arrayParms[idx].startsWith("name=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}

				bName = true;
				iName = arrayParms[idx].substring("name=".length());
			} else if (arrayParms[idx].startsWith("type=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bType = true;
				tempString = arrayParms[idx].substring("type=".length());
				if (tempString.startsWith("include")) {
					iType = 0;
				} else if (tempString.startsWith("exclude")) {
					iType = 1;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { tempString + "" });
				}
			} else if (arrayParms[idx].startsWith("mode=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bChannelMode = true;
				tempString = arrayParms[idx].substring("mode=".length());

				if (!bSnapshotAlloc) {
					if (tempString.startsWith("read-write")) {
						iChannelMode = 0;
					} else if (tempString.startsWith("read-only")) {
						iChannelMode = 1;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { tempString + "" });
					}
				} else { // swap
					if (tempString.startsWith("read-only")) {
						iChannelMode = 1;
					} else if (tempString.startsWith("read-write")) {
						iChannelMode = 0;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { tempString + "" });
					}
				}
			} else if (arrayParms[idx].startsWith("part=") && !bSnapshotAlloc) {
				try {
					partIdx = Integer.parseInt(arrayParms[idx]
							.substring("part=".length()));
				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
			} else if (arrayParms[idx].startsWith("assign=")) {
				if (dev.isRedundantEnabled()) {
					String assignDest = arrayParms[idx]
							.substring("assign=".length());

					// primary: 1 for slot A, 2 for slot B, 0 when assign= is absent.
					if (assignDest.equalsIgnoreCase(ArgString.slotB())) {
						primary = 2;
					} else if (assignDest.equalsIgnoreCase(ArgString.slotA())) {
						primary = 1;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { arrayParms[idx] + "" });
					}
				} else {
					DMID = "command_sys_not_support";
					return RaidToolLib.notSupportFW(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
			} else if (arrayParms[idx].startsWith("bootable=")) {
				// Not support
				return RaidToolLib.notSupportFW(raidcmd,
						"command_sys_not_support",
						new String[] { arrayParms[idx] + "" });
			} else if (arrayParms[idx].startsWith("mapset=")) {
				isForAutoMap = Boolean.parseBoolean(arrayParms[idx].substring(7));
			} else {
				if (arrayParms[idx].equalsIgnoreCase("-init")) {
					bInit = true;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
			}
		}

		// filter settings (type, mask, name or mode) need a wwn, iqn, host or group
		if ((bType || bMask || bName || bChannelMode)
				&& !(bWWN || bIqn || bHost || bGroup)) {
			stdOP.setValues("", nDFID, nDSID,
					"command_create_map_miss_filter_parameter", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return nDSID;
		}

		// WWN , IQN, HOST is exist . mask set 0xFFFFFFFFFFFFFFFF by default.
		if (((bWWN) || (bIqn) || (bHost) || (bGroup)) && (!bMask)) {
			iMask = "FFFFFFFFFFFFFFFF";
		}

		try {
			// Only a BAT target runs the remote-assignment and online checks.
			if (bat != null) {
				batForCreateSAS = bat.getBelongBATForCreateSAS();

				ArrayList<ExtendedHostInfo> hostInfos = raidcmd.m_device.dataManager
						.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove = new ArrayList<ExtendedHostInfo>();
				for (int i = 0; i < hostInfos.size(); i++) {
					ExtendedHostInfo meHostInfo = hostInfos.get(i);

					// Host info tied to this BAT, or to the BAT it belongs to for SAS creation,
					// means the target is already assigned.
					if (meHostInfo.getMediaExtentVolumeId() == bat.getBATUid()
							|| (batForCreateSAS != null && meHostInfo
									.getMediaExtentVolumeId() == batForCreateSAS
									.getBATUid())) {
						hostInfosToRemove.add(meHostInfo);
					}
				}

				if (!isForAutoMap && hostInfosToRemove.size() > 0
						&& !raidcmd.getCLIMode().canDoTargetMapping())
				{
					return RaidToolLib.Fail(raidcmd,
							"command_target_has_assigned_unassign_first", null);
				}

				SAS belongSAS = bat.getBelongSAS();
				if (belongSAS != null) {
					// wait up to 120 seconds for the target to come online
					int retryTimes = 120;
					boolean bOnline = false;
					// Polls once a second, refreshing the SAS each time, so the wait lasts at most
					// about 120 seconds before the user is asked.
					while (retryTimes > 0) {
						raidcmd.m_device.refreshEIObjectData(belongSAS);
						if (belongSAS.isOnline()) {
							bOnline = true;
							break;
						}

						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}

						retryTimes--;
					}

					if (!bOnline) {
						PromptMessage prompt = new PromptMessage(raidcmd,
								"Target might be un-assigning, still want to map? (y or n)");
						if (!prompt.DoAsk("y", "n")) {
							return RaidToolLib.userAbort(raidcmd);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception in the target checks, including a failed prompt, ends the command as a
			// plain failure.
			return RaidToolLib.Fail(raidcmd);
		}

		if (init) {
			try {
				raidcmd.m_device.initAllChannels();
				raidcmd.m_device.initAllHostLuns();
				raidcmd.m_device.getAllISCSIHostAttribute();
				raidcmd.m_device.initWWNs();
				raidcmd.m_device.updateAliasGroupSet();
			} catch (Exception e) {

			}
		}

		try {
			time.add("CMD");
			QuickFunc.setMap(raidcmd.m_device, ldlvIdx, BasBatUid, partIdx,
					chId, scsiId, lunId, bSnapshotAlloc, bIsLd, bIsBAS,
					bGroup, primary,
					iWwn, iMask, iName, iType, iChannelMode, iIqn,
					isForAutoMap, lun, iAliasOrGroup);
		} catch (JobException exe) {
			exe.printStackTrace();
			return RaidToolLib.Fail(raidcmd, exe);
		}
		time.stop();
		time.print();

		if (isForAutoMap) {
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			// Rewrites the entries that setMap put into the shared mapSet before the list is
			// built. isHLunEnabled is never set true here, so a custom LUN goes to entry.lun and
			// actualLun becomes -1.
			for (MapEntry entry : QuickFunc.mapSet) {
				if (isCustomLun) {
					entry.actualLun = lunId;
					if (isHLunEnabled) {
						entry.lun = getILunByHLun(entry.actualLun, dev);
					} else {
						entry.lun = entry.actualLun;
						entry.actualLun = -1;
					}
				} else {
					entry.actualLun = -1;
					entry.lun = -1;
				}

				// hostName is set by every wwn= or host= option that sets these flags, so mapto is
				// always 1 here.
				if (isCustomISCSIHost || isCustomFibreHost) {
					if (hostName != null) {
						entry.mapto = 1;
					} else {
						entry.mapto = 2;
					}
				}
			}
			refreshList(dev, QuickFunc.mapSet, isDefaultMap, "", itemList,
					valueList);

			return RaidToolLib.Successful(raidcmd, "", null, itemList,
					valueList);
		} else {
			// The page-61 refresh runs only in init mode, and its failures are ignored.
			if (raidcmd.getCLIMode().isInit()) {
				try {
					dev.getPage61().refreshData();
				} catch (Exception e) {

				}
			}
			return RaidToolLib.Successful(raidcmd);
		}
	}

}
