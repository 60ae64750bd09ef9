package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidDeleteConfigTool;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.history.GLOBALCOMMANDHISTORY;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DELETE implements ICommand {
	StdOutput stdOP;
	Boolean showConsole = true;

	private int deleteVV(RaidCmd raidcmd, String[] arrayParms) {
		// delete part 0 /delete partition 0
		// delete part all

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[2] + "" });
		}

		// The partition argument is "all", "all-noinit", "#n" (zero-based list index) or a
		// hexadecimal uid, e.g. "1a" gives uid 26.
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
				// Objects are initialised here only when the CLI mode has not already done so;
				// failures are ignored and the existing data is used.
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
				// An in-range "#n" selects by list position; an out-of-range index falls through
				// to the uid search with vvID still 0.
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
			// With "#n" out of range, the not-found message shows vvID, which is then "0".
			if (vvArray.size() == 0) {
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found",
						new String[] { "" + Long.toHexString(vvID) });

			}

			// An optional third argument may only be "-y", which skips the confirmation prompt.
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
			// The deletions are done in order for each partition: cloud and deduplication cleanup,
			// status checks, unassign, belonging snapshots, belonging BAS and SMS, additional BAS,
			// then the partition itself and its BAS. A failed check returns at once, so partitions
			// before it in the list stay deleted.
			for (int vvPos = 0; vvPos < vvArray.size(); vvPos++) {
				BAT vv = vvArray.get(vvPos);

				BAS basForvv = vv.getOwnBAS();
				if (basForvv.isCloudVolume()) {
					basForvv.deleteCloudVolumeAttrAndData(vv);
				}

				if (basForvv.isDeduplicationVolume()) {
					basForvv.disableDeduplicationVolumeAttr(vv);
				}

				// The per-partition banner is printed only when more than one partition is being
				// deleted, numbered from 1, e.g. "PART 2/3".
				if (count > 1) {
					RaidToolLib.printDbgAndStd("==================== PART " + (++idx) + "/" + count + ", "
							+ vv.getBATIdString() + "====================");
				}

				// check vv status
				int code = vv.getCodeOfCanDoOp(1);
				// Codes not listed here do not stop the delete; only 1 means the operation is
				// allowed.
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
				for (SMP smp : smps) {
					SMS srcSMS = smp.getSrcSMS();
					SMS dstSMS = smp.getDestSMS();
					// A partition referenced by either end of any replica pair cannot be deleted.
					if ((srcSMS != null && srcSMS.getAffLogicalMediaId() == vv.getBATUid())
							|| (dstSMS != null && dstSMS.getAffLogicalMediaId() == vv.getBATUid()))
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_is_the_source_or_target_of_pair",
								null);
				}

				// unassign
				ArrayList<MediaExtentId> meIds = (ArrayList<MediaExtentId>) vv.device.dataManager
						.getEIObjects(42);
				for (MediaExtentId meId : meIds) {
					// Host mappings are removed for media extents of this partition or of the BAT
					// it was created from.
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
						// A delete that fails with status 1 is retried every 250 ms until it
						// succeeds; any other status is rethrown and ends the whole command
						// through the outer EIException handler.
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
					// Extra BAS objects are matched to this partition by id string; their BATs'
					// SAS objects are deleted first, then each BAT, then the BAS.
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
				// The BAS is deleted only after the partition's BAT reports deletion complete.
				do {
					try {
						vv.device.refreshEIObjectData(vv);
						Thread.sleep(250);
					} catch (Exception ex) {
						break;
					}
				} while (!vv.isDeleteComplete());

				// A failed BAS delete is ignored so the refresh below still runs.
				if (bas != null) {
					SASUid = bas.getSASUid();
					BASUid = bas.getBASUid();
					try {
						bas.delMe();
					} catch (Exception e) {
					}
				}

				// A refresh is needed only when the CLI mode keeps cached data; the uids stay 0
				// when there was no BAS, which skips it.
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

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		String[] arrayParms;
		StringTokenizer st = new StringTokenizer(strParams, " ");

		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);

		// The matcher runs over the input plus a trailing space so a final token is matched even
		// when it ends the string; blank matches are skipped in both passes.
		Matcher mat = pat.matcher(strParams + " ");

		int len = 0;
		for (int matchCount = 0; mat.find(); matchCount++) {
			if (!"".equals(mat.group().trim()))
				len++;
		}
		// The first pass only counts non-blank tokens so the array can be sized exactly; the
		// second pass fills it in the same order.
		arrayParms = new String[len];
		mat.reset();
		mat = pat.matcher(strParams + " ");
		for (int i = 0, matchIndex = 0; mat.find(); matchIndex++) {
			if (!"".equals(mat.group().trim())) {
				arrayParms[i] = mat.group().trim();
				i++;
			}
		}
		if (arrayParms.length <= 0) {
			return RaidToolLib.IncompleteCmd(raidcmd);
		}
		// "delete history" takes no further arguments and runs before the device check, so it
		// works without a connection.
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
		// A lock failure is reported with code 13, but the subcommand still runs and overwrites
		// retCode, so 13 is returned only if nothing else sets the code.
		try {
			device.forceLock(password, 0);
		} catch (AgentException e) {
			stdOP.setValues("", 1, 13, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			RaidToolLib.printDbg(e.toString(), e);
			retCode = 13;
		}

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
			if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("host"))
				retCode = DeleteTaskScheduleHost(raidcmd, arrayParms);
			else
				retCode = DeleteTaskSchedule(raidcmd, arrayParms);
		} else if (arrayParms[0].equalsIgnoreCase("lv") || arrayParms[0].equalsIgnoreCase("logical-volume")) {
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
		// The device is unlocked after every subcommand; unlock errors are ignored so the
		// subcommand's result is returned.
		try {
			device.unLock();
		} catch (AgentException e) {
		}

		return retCode;

	}

}
