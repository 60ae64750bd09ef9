package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.filterObject;
import jalterix.data.wwnObject;
import jalterix.dataService.BAT;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SHOW implements ICommand, ICommand2 {

	StdOutput stdOP;

	boolean isRedundant = false;
	
	public int getHostLunMaps(RaidCmd raidcmd, String[] arrayParms, boolean useOutput) {
		Device device = raidcmd.m_device;
		boolean bFindFlag = false;
		ArrayList< Object>[] valueList = null;
		ArrayList< String> itemList = null;
		int i, j, total = 0;
		HashMap< Long, Boolean> vvIDs = new HashMap< Long, Boolean>();
		HashMap< Integer, Boolean> chIDs = new HashMap< Integer, Boolean>();
		HashMap< Integer, Boolean> scsiIDs = new HashMap< Integer, Boolean>();
		HashMap< Integer, Boolean> lunIDs = new HashMap< Integer, Boolean>();
		boolean argVV, argCh, argScsi, argLun, showList = false, noRetCode = false, screenArgExist = false, isInit = true;
		
		// This pre-scan runs before device init so that -noinit can skip it. It stops at the first
		// -status, so a -noinit placed after -status is not seen here and the init still runs.
		for (i = 0; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-status")) {
				noRetCode = true;
				break;
			} else if (arrayParms[i].equalsIgnoreCase("-noinit")) {
				isInit = false;
			}
		}

		SpinProgressThread spThread = null;
		if (isInit) {
			try {
				spThread = new SpinProgressThread(raidcmd, true);
				device.initAllChannels();
				device.initAllHostLuns();
				device.initAllSASAndBASAndBAT();
			} catch (Exception e1) {
			} finally {
				spThread.setRun(false);
			}
		}

		// Index 0 is never parsed as an option. Every other argument must match one of the
		// branches below or the command fails.
		for (i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].toLowerCase().startsWith("part=")) {
				if (!noRetCode) {
					// Without -status, only one of part=, si= or ch=/channel= may be given, and
					// only once. With -status, repeats are accepted and their ids are merged.
					if (screenArgExist) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });
					}
					screenArgExist = true;
				}
				String[] ids = arrayParms[i].substring(5).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						// Volume and snapshot ids are parsed as hex, while ch, id and lun values
						// are parsed as decimal. For example, "part=1A" selects id 26.
						long id = Long.parseLong(ids[j], 16);
						if (device.getVirtualVolObject(id) != null) {
							// Partition and snapshot-image ids share one set, so part= and si=
							// filter the same volume-id column.
							vvIDs.put(id, false);
						} else {
							// An id that parses but names no existing volume fails the whole
							// command, not just that id.
							return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{ ids[j] });
						}
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("si=")) {
				if (!noRetCode) {
					if (screenArgExist) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });
					}
					screenArgExist = true;
				}
				String[] ids = arrayParms[i].substring(3).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						long id = Long.parseLong(ids[j], 16);
						if (device.getVirtualSnapshotObject(id) != null) {
							vvIDs.put(id, false);
						} else {
							return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{ ids[j] });
						}
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("ch=")
					|| arrayParms[i].toLowerCase().startsWith("channel=")) {
				if (!noRetCode) {
					if (screenArgExist) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });
					}
					screenArgExist = true;
				}
				String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						chIDs.put(Integer.parseInt(ids[j]), false);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("id=")) {
				String[] ids = arrayParms[i].substring(3).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						scsiIDs.put(Integer.parseInt(ids[j]), false);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("lun=")) {
				String[] ids = arrayParms[i].substring(4).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						lunIDs.put(Integer.parseInt(ids[j]), false);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].equalsIgnoreCase("-l")) {
				showList = true;
			} else if (arrayParms[i].equalsIgnoreCase("-status")) {
				noRetCode = true;
			} else if (arrayParms[i].equalsIgnoreCase("-noinit")) {
				isInit = false;
			} else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
						, new String[]{ "" + arrayParms[i] });
			}
		}
		argVV = vvIDs.size() > 0;
		argCh = chIDs.size() > 0;
		argScsi = scsiIDs.size() > 0;
		argLun = lunIDs.size() > 0;

		// A volume filter combined with a channel filter is only rejected when -status is absent.
		if (!noRetCode && argVV && argCh) {
			return RaidToolLib.invalidParamter(raidcmd, "command_specify_only_one_of_part_or_channel", null);
		}
		
		int index = 0;
		try {
			if (isInit) {
				// The spinner from the init phase has already been stopped, so a new one is
				// started for the listing.
				spThread = new SpinProgressThread(raidcmd, true);
			}
			Channel[] chs = device.getHostChannel();
			// Channels are ordered by physical channel number, with ties left equal.
			Arrays.sort(chs, new Comparator<Channel>() {
				public int compare(Channel ch1, Channel ch2)
				{
					int chNum1 = ch1.getPhysicalChannelNumber();
					int chNum2 = ch2.getPhysicalChannelNumber();

					if(chNum1 > chNum2) 
						return 1;
					else if(chNum1 < chNum2) 
						return -1;
					else
						return 0;
				}
			});

			ArrayList<filterObject> lunFilters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);

			// The array is sized for every LUN filter, but index counts only the matching ones.
			// Slots at and past index stay null. When there are no filters, valueList stays null
			// and no header is built.
			total = lunFilters.size();
			if (total != 0) {
				valueList = new ArrayList[total];
			}

			raidcmd.m_device.isAssignByLocation();
			// This local value shadows the field. It is read only for the Assigned column.
			boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
			
			for (filterObject lunFilter : lunFilters) {
				Channel ch = device.getChannelObject(lunFilter.getChannelNum(), 1);
				// Only maps matching every given channel/target/LUN/volume filter are listed
				if ((!argCh || chIDs.get(ch.getPhysicalChannelNumber()) != null)
						&& (!argScsi || scsiIDs.get(lunFilter.getScsiID()) != null)
						&& (!argLun || lunIDs.get(lunFilter.getLunNum()) != null)
						&& (!argVV || vvIDs.get(lunFilter.getSnapshotLVolId()) != null)) {

					// The BAT is looked up by the volume id. A null result yields an empty Media
					// and Name but still produces a row.
					BAT bat = device.getBATObject(lunFilter.getSnapshotLVolId());
					valueList[index] = new ArrayList< Object>();
					valueList[index].add(ch.getPhysicalChannelNumber());
					valueList[index].add(lunFilter.getScsiID());
					valueList[index].add(lunFilter.getLunNum());
					// Each value added below must line up with the header built after the loop.
					// The same conditions must guard both the value and its header.
					if (showList && device.isSupportNewFilter) {
						valueList[index].add(lunFilter.getActualLun());
					}
					if (bat != null) {
						if (bat.isVirtualVolume()) {
							valueList[index].add("PART");
						} else if (bat.isVirtualSnapshot()) {
							valueList[index].add("SI");
						}
					} else {
						valueList[index].add("");
					}

					IscsiIQN iqn = null;
					wwnObject wwn = null;
					if (ch.isNetHost()) {
						iqn = RaidToolLib.getIQNByID(device, lunFilter.getHostId());
					} else if (ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost()) {
						ArrayList<wwnObject> wwnList = device.dataManager.getEIObjects(DataManager.WWN);
						for (wwnObject tmpwwn : wwnList) {
							if (tmpwwn.getHostId().equalsIgnoreCase(lunFilter.getHostId())) {
								wwn = tmpwwn;
								break;
							}
						}
					}

					valueList[index].add((bat == null ? "" : bat.getName()));
					// The volume id is shown as 16 zero-padded hex digits. For example, 26 becomes
					// 000000000000001A.
					valueList[index].add(String.format("%016X",lunFilter.getSnapshotLVolId()));

					if (raidcmd.m_device.isRedundantEnabled()) {
						// A target id that isAID accepts is shown as slot A, and any other id as
						// slot B.
						String assign = ch.isAID(lunFilter.getScsiID()) ? ArgString.slotA() : ArgString.slotB();
						valueList[index].add((!isRedundant ? "" : assign));
					}
					if (RaidToolLib.isFilterEnabled(raidcmd)) {
						if (showList) {
							// Wildcard filters have no single host, so the three host columns stay
							// blank.
							if (lunFilter.isWildCard()) {
								valueList[index].add("");
								valueList[index].add("");
								valueList[index].add("");
							} else if (ch.isNetHost()) {
								// If no IQN was found, the resulting exception falls through to
								// three blanks, which keeps the column count fixed.
								try {
									valueList[index].add(iqn.getHostIQN());
									valueList[index].add(iqn.getAliasName());
									// The group is shown only when the filter's name equals the
									// host's group.
									valueList[index].add((lunFilter.getName().equals(iqn.getGroup()) ? lunFilter.getName() : ""));
								} catch (Exception e) {
									valueList[index].add("");
									valueList[index].add("");
									valueList[index].add("");
								}
							} else {
								valueList[index].add(lunFilter.getHostId());
								if (wwn != null) {
									valueList[index].add(wwn.getAliasName());
									valueList[index].add((lunFilter.getName().equals(wwn.getGroup()) ? lunFilter.getName() : ""));
								} else {
									valueList[index].add("");
									valueList[index].add("");
								}
							}
							if (device.isSupportNewFilter) {
								if (lunFilter.isBootable()) {
									valueList[index].add(Boolean.TRUE.toString());
								} else {
									valueList[index].add(Boolean.FALSE.toString());
								}
							} else {
								// iSCSI hosts have no id mask, so that cell is left empty.
								valueList[index].add(ch.isNetHost() ? ""
										: "0x" + lunFilter.getIdMask());
								// Include mode 0 shows as Include and anything else as Exclude.
								// Protect mode 1 shows as Read-Only and anything else as
								// Read-Write.
								valueList[index].add((lunFilter.getIncludeMode() == 0 ? "Include" : "Exclude"));
								valueList[index].add((lunFilter.getProtectMode() == 1 ? "Read-Only" : "Read-Write"));
							}
							if (device.isESVA()) {
								valueList[index].add(lunFilter.getPriorityString());
							}
							valueList[index].add(lunFilter.getEntryIndex());
						} else {
							if (lunFilter.isWildCard()) {
								valueList[index].add("");
							} else {
								// The IQN is only used when one was found. Otherwise the raw host
								// id is shown.
								if (ch.isNetHost() && iqn != null) {
									try {
										valueList[index].add(iqn.getHostIQN());
									} catch (Exception e) {
										valueList[index].add("");
									}
								} else {
									valueList[index].add(lunFilter.getHostId());
								}
							}
						}
					}
					index++;
				}
			}
		} catch (Exception E) {
			// The finally block below stops the spinner again, so this call repeats that stop.
			if (isInit) {
				spThread.setRun(false);
			}
			return RaidToolLib.Fail(raidcmd);
		} finally {
			if (isInit) {
				spThread.setRun(false);
			}
		}

		// The column order here mirrors the value order above. Keep both in step when adding a
		// column.
		if (total > 0) {
			itemList = new ArrayList< String>();
			itemList.add("Ch");
			itemList.add("Target");
			itemList.add("LUN");
			if (showList && device.isSupportNewFilter) {
				itemList.add("LUN-number");
			}
			itemList.add("Media");
			itemList.add("Name");
			itemList.add("ID");
			if (raidcmd.m_device.isRedundantEnabled()) {
				itemList.add("Assigned");
			}
			if (RaidToolLib.isFilterEnabled(raidcmd)) {
				if (showList) {
					String itemHostId = "";
					itemList.add((itemHostId.length() > 0 ? itemHostId : "Host-ID"));
					itemList.add("Alias Name");
					itemList.add("Group");
					if (device.isSupportNewFilter) {
						itemList.add("Bootable");
					} else {
						itemList.add("Mask");
						itemList.add("Type");
						itemList.add("mode");
					}
					if (device.isESVA()) {
						itemList.add("Priority");
					}
					itemList.add("(Entry-Index)");
				} else {
					itemList.add("Host-ID");
				}
			}
		}

		// The -l option selects output type 1 and the default is type 2. With -status, output is
		// forced to type 2 and the return code becomes -1.
		int presentType = showList ? 1 : 2;
		stdOP.setValues("", noRetCode ? 2 : presentType, noRetCode ? -1 : 0
				, "command_show_map_shown", new String[]{ index + "" }, itemList, valueList);
		if (useOutput) {
			raidcmd.println(stdOP.getOutput());
		} else {
			raidcmd.println(stdOP.getResult());
		}
		return stdOP.getRetCode();
	}

}
