package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;
import jalterix.EIException;
import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import tool.UnicodeProperties;

// Handles the "show" agent commands.
public class SHOW implements ICommand, ICommand2 {

	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams, StdOutput stdOP) {
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		String retstr = "";
		int retCode = 0;
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		// The trailing space lets the pattern match the last token the same way as the ones before
		// it.
		Matcher mat = pat.matcher(strParams + " ");
		int len = 0;

		int i = 0, i1 = 0;
		// The first pass only counts non-blank tokens, so the array below can be sized exactly
		// before the second pass fills it.
		while (mat.find()) {
			if (!"".equals(mat.group().trim())) {

				len++;
			}
			i++;
		}

		String[] arrayParms = new String[len];
		mat.reset();

		// A new matcher restarts the scan from the beginning for the second pass.
		mat = pat.matcher(strParams + " ");
		int idx = 0;
		while (mat.find()) {

			if (!"".equals(mat.group().trim())) {
				arrayParms[idx] = mat.group().trim();
				// A token wrapped in double quotes is stored without them, so "event" and event
				// are treated the same.
				if (arrayParms[idx].startsWith("\"") && arrayParms[idx].endsWith("\"")) {
					arrayParms[idx] = arrayParms[idx].substring(1, arrayParms[idx].length() - 1);
				}
				// support quotation marks in output path
				if (arrayParms[idx].toLowerCase().startsWith("output=")) {
					// The value is split on '=' and then joined back together, so a path that
					// itself contains '=' survives. For example, output="a=b" splits into output,
					// "a and b", is rejoined as "a=b", and becomes output=a=b.
					String[] path = arrayParms[idx].split("=");
					String p = "";
					for (int j = 1; j < path.length; j++) {
						{
							if (j > 1) {
								p += "=";
							}
							p += path[j];
						}
					}

					// Quotes are stripped only when they wrap the whole value and the value is
					// longer than one character.
					if (p.startsWith("\"") && p.endsWith("\"") && p.length() > 1) {
						arrayParms[idx] = "output=" + p.substring(1, p.length() - 1);
					}
				}
				idx++;
			}
			i1++;
		}

		// With no tokens there is no subcommand to dispatch, so the command is reported as
		// incomplete before the device is checked.
		if (arrayParms.length <= 0) {
			return RaidToolLib.IncompleteCmd(raidcmd, stdOP);
		}

		if (device == null) {
			return RaidToolLib.DeviceNotConnected(raidcmd, stdOP);
		}

		try {

			// Only arrayParms[0] selects the subcommand. Later tokens are arguments to it.
			if (arrayParms[0].equalsIgnoreCase("event")) {
				int nLast = 0;
				boolean isInit = true;
				// -noinit may appear in any position after the subcommand. It skips re-reading the
				// index and continues from the agent's current position.
				for (int i2 = 1; i2 < arrayParms.length; i2++) {
					if (arrayParms[i2].equals("-noinit")) {
						isInit = false;
					}
				}
				if (arrayParms.length > 1) {
					try {
						// The second token is read as the number of entries to show. A value that
						// is not a number reports an invalid parameter and sets nLast to -1, which
						// skips the fetch below.
						nLast = Integer.parseInt(arrayParms[1]);
					} catch (Exception e) {
						nLast = -1;
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[] { arrayParms[1] + "" }, stdOP);
					}
				}

				if (nLast != -1) {
					if (isInit) {
						Agent agent = raidcmd.m_device.getAgent();
						long[] evtIndex = null;
						// Only slot 0 (current) and slot 3 (earliest) of the returned array are
						// copied into the agent.
						evtIndex = agent.getPrimaryEventIndex(raidcmd.m_device.deviceID);
						agent.curEvtIndex = evtIndex[0];
						agent.earliestEvtIndex = evtIndex[3];
					}
					retCode = this.getEvents(raidcmd, nLast, true, false, stdOP);
				}

				// Returns 0 whatever retCode holds. Errors show up only in the printed output.
				return 0;

			} else if (arrayParms[0].equalsIgnoreCase("actionlog")) {
				int nLast = 0;
				boolean isInit = true;
				for (int i2 = 1; i2 < arrayParms.length; i2++) {
					if (arrayParms[i2].equals("-noinit")) {
						isInit = false;
					}
				}
				if (arrayParms.length > 1) {
					try {
						nLast = Integer.parseInt(arrayParms[1]);
					} catch (Exception e) {
						nLast = -1;
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[] { arrayParms[1] + "" }, stdOP);
					}
				}

				if (nLast != -1) {
					if (isInit) {
						Agent agent = raidcmd.m_device.getAgent();
						long[] actIndex = null;
						// Here the earliest index comes from slot 2, not slot 3 as in the event
						// index.
						actIndex = agent.getActionLogIndex(raidcmd.m_device.deviceID);
						agent.curActIndex = actIndex[0];
						agent.earliestActIndex = actIndex[2];
					}
					retCode = this.getActionLogs(raidcmd, nLast, true, stdOP);
				}

				return 0;
			} else if (arrayParms[0].equalsIgnoreCase("iostat")) {
				// The second token picks the statistic type. A missing or unrecognised type
				// reports a missing required parameter.
				if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("channel")) {
					retCode = this.showChannelStat(raidcmd, arrayParms, stdOP);
					return 0;
				} else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("lv")) {
					retCode = this.showPoolStatistic(raidcmd, arrayParms, stdOP);
					return 0;
				} else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("ctlr")) {
					retCode = this.showCtrlStatistic(raidcmd, arrayParms, stdOP);
					return 0;
				} else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("part")) {
					retCode = this.showPartitionStatistic(raidcmd, arrayParms, stdOP);
					return 0;
				} else {
					retCode = RaidToolLib.noRequiredParamter(raidcmd, stdOP);
					return 0;
				}
			} else if (arrayParms[0].equalsIgnoreCase("device")) {
				// Only "device entity" produces output. Any other form returns 0 silently.
				if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("entity")) {
					return this.showDeviceFinderEntity(raidcmd, stdOP, true);
				}
				return 0;
			} else {

				retCode = RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param",
						new String[] { arrayParms[0] + "" }, stdOP);
			}
			return 0;
		} catch (Exception e) {
			// Any exception from a subcommand is reported as a generic failure, and the method
			// still returns 0.
			retCode = RaidToolLib.Fail(raidcmd, "", null, stdOP);
		}
		return 0;
	}

	/**
	 * Prints each configuration section under its own heading, in this fixed order. WWN, IQN and
	 * remote sections appear only when the device reports support for them.
	 */
	public int getConfigInfo(RaidCmd raidcmd, String[] arrayParms) throws EIException, UnknownHostException {
		System.out.println("Device:");
		this.showDeviceSession(raidcmd, false);
		System.out.println("Network:");
		this.getNetwork(raidcmd, new String[] { "net" }, false);
		System.out.println("RS232:");
		this.getRS232Parameters(raidcmd, arrayParms, false);
		System.out.println("Access Mode:");
		this.getAccessMode(raidcmd, false);

		System.out.println("Enclosure:");
		this.getSafteDevice(raidcmd, arrayParms, false);
		System.out.println("Controller:");

		this.GetControllerInformation(raidcmd, arrayParms, false);
		System.out.println("Controller Date:");
		this.GetControllerDateTime(raidcmd, arrayParms, false);
		System.out.println("Controller Parameter:");
		this.GetControllerDiskRaidParams(raidcmd, arrayParms, false);
		System.out.println("Controller Redundancy:");
		this.GetControllerRedundancyStatus(raidcmd, arrayParms, false);
		System.out.println("Controller Trigger:");
		this.GetControllerEventTrigger(raidcmd, arrayParms, false);
		System.out.println("Controller UID:");
		this.GetControllerUniqueIdentifier(raidcmd, arrayParms, false);
		System.out.println("Cache:");
		this.GetControllerCacheParameter(raidcmd, arrayParms, false);

		System.out.println("Shutdown Status:");
		this.GetControllerShutdownStatus(raidcmd, false);
		System.out.println("Task:");
		this.GetControllerTaskList(raidcmd, arrayParms, false);
		System.out.println("Schedule:");
		this.GetControllerTaskSchedule(raidcmd, false);
		System.out.println("Disk:");
		this.GetControllerDisks(raidcmd, new String[] { "disk" }, false);
		System.out.println("Disk Parameter:");
		this.GetControllerDriveSideParameters(raidcmd, arrayParms, false);
		System.out.println("Disk Saving:");
		this.showDiskSaving(raidcmd, new String[] { "disk", "saving" }, false);
		System.out.println("Spare Disk:");
		this.GetControllerDisks(raidcmd, new String[] { "disk", "spare" }, false);
		System.out.println("Channel:");
		this.GetControllerAllChannels(raidcmd, arrayParms, false);
		System.out.println("Host:");
		this.GetControllerHostSideParameters(raidcmd, arrayParms, false);
		if (raidcmd.m_device.isHCFibre() || raidcmd.m_device.isHCSAS()) {
			System.out.println("WWN:");
			this.getHostHBAWWN(raidcmd, arrayParms, false);
		}
		if (raidcmd.m_device.isISCSI()) {
			if (raidcmd.m_device.supportIscsiIQN()) {
				System.out.println("IQN:");
				this.GetControllerIscsiIQN(raidcmd, new String[] { "iqn" }, false);
			}
		}
		System.out.println("ISNS:");
		this.showISNS(raidcmd, new String[] { "isns" }, false);
		System.out.println("Trunk Group:");
		this.showTrunkGroups(raidcmd, new String[] { "trunk" }, false);
		System.out.println("Logical-Drive:");
		this.GetControllerLogicalDrive(raidcmd, new String[] { "ld" }, false);
		System.out.println("Logical-Drive Deleted:");
		this.showLDDeleted(raidcmd, new String[] { "ld", "deleted" }, false);
		System.out.println("Logical-Drive Saving:");
		this.showLDSaving(raidcmd, new String[] { "ld", "saving" }, false);
		System.out.println("Stripe:");
		this.getLdStripesizeList(raidcmd, new String[] { "stripe" }, false);
		System.out.println("License:");
		this.showLicense(raidcmd, new String[] { "license" }, false);
		System.out.println("Logical-Volume:");
		this.showPool(raidcmd, new String[] { "pool" }, false);
		System.out.println("Logical-Volume Element:");
		this.showPoolElement(raidcmd, new String[] { "pool", "element" }, false);
		System.out.println("Logical-Volume Threshold:");
		this.showPoolThreshold(raidcmd, new String[] { "pool", "threshold" }, false);
		System.out.println("Partition:");
		this.showVirtualVolume(raidcmd, new String[] { "vv" }, false);
		System.out.println("Partition Purge:");
		this.showVirtualVolumePurge(raidcmd, new String[] { "vv", "purge" }, false);
		System.out.println("Partition Reclaim:");
		this.showVirtualVolumeReclaim(raidcmd, new String[] { "vv", "reclaim" }, false);
		System.out.println("Mapping:");
		this.getHostLunMaps(raidcmd, new String[] { "map" }, false);
		if (raidcmd.m_device.isRemoteSyncSupport() || raidcmd.m_device.isRemoteAsyncSupport()) {
			System.out.println("Remote Disk:");
			this.showRemoteDisks(raidcmd, new String[] { "remote" }, false);
			System.out.println("Remote Assignment:");
			this.showRemote(raidcmd, new String[] { "remote" }, false);
		}

		System.out.println("Snapshot Images:");
		this.showSI(raidcmd, new String[] { "si" }, false);
		System.out.println("Volume Pair:");
		this.showReplica(raidcmd, new String[] { "replica" }, false);

		System.out.println("Event:");
		// The event section is printed last, passing 0 as the count.
		this.getEvents(raidcmd, 0, false, false);

		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * bl chooses between the formatted message and the raw result of the same output.
	 */
	public int getConfigInfoList(RaidCmd raidcmd, String[] arrayParms, boolean bl) throws EIException, UnknownHostException {
		if(bl) {
			raidcmd.println(getConfigInfoListOutput(raidcmd).getOutput(0, "command_show_lv_shown", new String[] {""}));
		} else {
			raidcmd.println(getConfigInfoListOutput(raidcmd).getResult());
		}
		
		return 0;
	}
	
	/**
	 * Builds a one-row result whose single item, ConfigInfoList, holds the device info rendered as
	 * HTML, or an empty string when no info list is returned. It fills and returns the shared
	 * raidcmd.stdOP, so the caller reads that object's latest state.
	 */
	public static StdOutput getConfigInfoListOutput(RaidCmd raidcmd) {
		Device device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		UnicodeProperties sets = new UnicodeProperties();
		UnicodeProperties m_lang = new UnicodeProperties();
		InfoTreeNodeList list = XmlToolLib.getInfoList(device, InfoTreeNodeList.SWType.JNPC_UI,
				m_lang, sets);
		if (list != null) 
		{			
			valueList[0].add(list.outputAsByteArrayForVirtual_HTML());
		}
		else
			valueList[0].add("");
		itemList.add("ConfigInfoList");
		raidcmd.stdOP.setValues("",2,-1,"",null, itemList, valueList);
		return raidcmd.stdOP;
	}
	
	/**
	 * Appends the memory type label for mtype 0 to 3. For example, (512, 2) gives "512MB (SDRAM)".
	 * Any other mtype gives only the size, as in "512MB".
	 */
	private String getCacheSize(long cacheSize, int mtype) {
		if (mtype == 0) {
			return (cacheSize + "MB (FPG)");
		} else if (mtype == 1) {
			return (cacheSize + "MB (" + "EDO)");
		} else if (mtype == 2) {
			return (cacheSize + "MB (" + "SDRAM)");
		} else if (mtype == 3) {
			return cacheSize + "MB (" + "ECC SDRAM)";
		}

		return cacheSize + "MB";
	}

	/**
	 * Shows partitions for all logical drives and volumes, for a comma-separated list of ids, or
	 * for one id with an optional part=N filter. Returns 5 for an unparsable number and 11 for an
	 * id at or beyond the object count.
	 */
	private int GetPartition(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		int[] lds = null;
		int[] lvs = null;
		Device device = raidcmd.m_device;
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		if (isInit) {
			try {
				// Failures while refreshing are ignored, and whatever the data manager already
				// holds is used.
				device.initAllDisks();
				device.initAllLogicalDrives();
				device.initAllLogicalVolumes();
			} catch (Exception e) {

			}
		}

		// 13: logical volumes, 12: logical drives
		ArrayList aLVs = device.dataManager.getEIObjects(13);
		ArrayList aLDs = device.dataManager.getEIObjects(12);

		boolean nonRetCode = false;
		// -status is matched in any position, ignoring case, and is passed to every getPartitions
		// call.
		for (int i = 0; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-status")) {
				nonRetCode = true;
			}
		}

		int partIdx = -1;
		if (arrayParms.length >= 2) {
			if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
				// Four or more tokens mean a single id followed by part=N. A fourth token without
				// the part= prefix is ignored, so partIdx stays -1.
				if (arrayParms.length >= 4) {
					try {
						lds = new int[1];
						lds[0] = Integer.parseInt(arrayParms[2]);
						if (arrayParms[3].startsWith("part=")) {
							String parm = arrayParms[3].substring("part=".length());
							try {
								partIdx = Integer.parseInt(parm);
							} catch (NumberFormatException nfe) {
								stdOP.setValues("", 1,
										5, "command_result_invalid_param",
										new String[] { parm + "" }, null, null);
								raidcmd.println(stdOP.getOutput());

								return 5;
							}
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1,
								5, "command_result_invalid_param",
								new String[] { arrayParms[2] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());

						return 5;
					}
				} else if (arrayParms.length == 3) {
					// Three tokens mean a comma list. For example, "0,2" gives ids 0 and 2, and
					// each one is checked against the number of logical drives.
					String[] ids = arrayParms[2].split(",");
					lds = new int[ids.length];
					for (int i = 0; i < ids.length; i++) {
						try {
							lds[i] = Integer.parseInt(ids[i]);
							if (lds[i] >= aLDs.size()) {
								stdOP.setValues("", 1,
										11,
										"command_show_ld_not_found", new String[] { ids[i] + "" }, null,
										null);
								raidcmd.println(stdOP.getOutput());

								return 11;
							}
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1,
									5, "command_result_invalid_param",
									new String[] { ids[i] + "" }, null, null);
							raidcmd.println(stdOP.getOutput());

							return 5;
						}
					}
				} else if (arrayParms.length <= 2) {
					// An empty array, as opposed to null, marks "ld given without ids" and falls
					// back to listing all logical drives below.
					lds = new int[0];
				}
			} else if (arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume")) {
				if (arrayParms.length >= 4) {
					try {
						lvs = new int[1];
						lvs[0] = Integer.parseInt(arrayParms[2]);
						if (arrayParms[3].startsWith("part=")) {
							String parm = arrayParms[3].substring("part=".length());
							try {
								partIdx = Integer.parseInt(parm);
							} catch (NumberFormatException nfe) {
								stdOP.setValues("", 1,
										5, "command_result_invalid_param",
										new String[] { parm + "" }, null, null);
								raidcmd.println(stdOP.getOutput());

								return 5;
							}
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1,
								5, "command_result_invalid_param",
								new String[] { arrayParms[2] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());

						return 5;
					}
				} else if (arrayParms.length == 3) {
					String[] ids = arrayParms[2].split(",");
					lvs = new int[ids.length];
					for (int i = 0; i < ids.length; i++) {
						try {
							lvs[i] = Integer.parseInt(ids[i]);
							if (lvs[i] >= aLVs.size()) {
								stdOP.setValues("", 1,
										11,
										"command_show_lv_not_found", new String[] { ids[i] + "" }, null,
										null);
								raidcmd.println(stdOP.getOutput());

								return 11;
							}
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1,
									5, "command_result_invalid_param",
									new String[] { ids[i] + "" }, null, null);
							raidcmd.println(stdOP.getOutput());

							return 5;
						}
					}
				} else if (arrayParms.length <= 2) {
					lvs = new int[0];
				}
			} else {
				if (arrayParms[1].indexOf("ld") == -1 || arrayParms[1].indexOf("lv") == -1) {
					stdOP.setValues("", 1,
							5, "command_result_invalid_param",
							new String[] { arrayParms[1] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());

					return 5;
				}
			}
		}

		ArrayList outArrayList = new ArrayList();
		ArrayList itemList = null;
		// With no ld/lv selection, both kinds are listed: drives first, then volumes. The first
		// non-zero return code stops processing and is returned.
		if (lds == null && lvs == null) {
			if (aLDs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, -1, aLDs.size(), nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					// The value rows are cloned so that later getPartitions calls cannot change
					// rows already collected.
					outArrayList.add(out.getValueList().clone());
					// The item list of the last call is used as the column header for every row.
					itemList = out.getItemList();
				}
			}
			if (aLVs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, aLVs.size(), -1, nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					outArrayList.add(out.getValueList().clone());
					itemList = out.getItemList();
				}
			}
		} else if (lds != null && lvs == null) {
			if (lds.length != 0) {
				for (int i = 0; i < lds.length; i++) {
					StdOutput out = this.getPartitions(raidcmd, -1, lds[i], nonRetCode, true, partIdx);
					if (out.getRetCode() != 0) {
						raidcmd.println(out.getOutput());
						return out.getRetCode();
					} else {
						outArrayList.add(out.getValueList().clone());
						itemList = out.getItemList();
					}
				}

			} else if (aLDs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, -1, aLDs.size(), nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					outArrayList.add(out.getValueList().clone());
					itemList = out.getItemList();
				}
			}
		} else if (lds == null && lvs != null) {
			if (lvs.length != 0) {
				for (int i = 0; i < lvs.length; i++) {
					StdOutput out = this.getPartitions(raidcmd, lvs[i], -1, nonRetCode, true, partIdx);
					if (out.getRetCode() != 0) {
						raidcmd.println(out.getOutput());
						return out.getRetCode();
					} else {
						outArrayList.add(out.getValueList().clone());
						itemList = out.getItemList();
					}
				}
			} else if (aLVs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, aLVs.size(), -1, nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					outArrayList.add(out.getValueList().clone());
					itemList = out.getItemList();
				}
			}
		}
		// Each call may return several rows. The rows are flattened into one array, and cnt is the
		// total, which is reported in the message. For example, results with 2 and 3 rows give cnt
		// 5.
		int cnt = 0;
		for (int i = 0; i < outArrayList.size(); i++) {
			ArrayList[] tmp = (ArrayList[]) outArrayList.get(i);

			cnt += tmp.length;
		}

		ArrayList[] valueList = new ArrayList[cnt];
		int index = 0;
		for (int i = 0; i < outArrayList.size(); i++) {
			ArrayList[] tmp = (ArrayList[]) outArrayList.get(i);

			for (int j = 0; j < tmp.length; j++) {
				valueList[index] = new ArrayList();
				valueList[index] = tmp[j];
				index++;
			}

		}

		stdOP.setValues("", 2, 0,
				"command_show_part_shown", new String[] { cnt + "" }, itemList, valueList);
		// bl picks the formatted message or the raw result, in the same way as in
		// getConfigInfoList.
		if(bl)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());

		return 0;
	}

}
