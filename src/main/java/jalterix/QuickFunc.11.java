package jalterix;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.data.SCSIID;
import jalterix.data.filterObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import tool.MapEntry;
import tool.Tool;

public class QuickFunc {

	static ArrayList<Channel> failToMapLunChannel = new ArrayList<Channel>();
	static ArrayList<Channel> mapChannels = new ArrayList<Channel>();
	private static HashMap<Integer, ArrayList<Integer>> hashSlotAChannelToSCSIIDList = new HashMap<Integer, ArrayList<Integer>>();
	private static HashMap<Integer, ArrayList<Integer>> hashSlotBChannelToSCSIIDList = new HashMap<Integer, ArrayList<Integer>>();
	public static ArrayList<MapEntry> mapSet;
	/**
	 * Get the initiator ports of a channel for one slot
	 * 
	 * @param dev
	 *            the device object
	 * @return the ArrayList of initiator port
	 */
	public static ArrayList<String> getInitiatorPortsByChlSlot(Device dev,
			int logChlNo, boolean slotA) {
		
		// use String to keep value
		ArrayList<String> wwpns = new ArrayList<String>();
		// This assumes the channel exists; a null result would throw on the next line.
		Channel chl = dev.getChannelObject(logChlNo, 1);

		// check the chl isFiber or isNetwork
		if (!chl.isNetwork()) {
			// Only host WWPNs whose slot flag equals slotA are listed. Each one is prefixed with
			// "[F]".
			for (int j = 0; j < chl.getHostWwpnCount(); j++) {
				// if @param slotA == true, shows wwpn of slot A
				// if @param slotA == false, show wwpn of slot B
	
				if (slotA == chl.isHostIdentifierSlotA(j)) {
					wwpns.add("[F]" + chl.getHostWwpn(j));
	
					// use for debug table
					Tool.printDebugMsg("CHL:"
							+ chl.getPhysicalChannelNumber() + " Slot "
							+ (slotA ? "A:" : "B:") + chl.getHostWwpn(j));
	
				}

			}
		} else {
			// For a network channel, every host IQN on the device is returned, regardless of the
			// channel or slot.
			IscsiIQN realIQN;
			ArrayList<IscsiIQN> realIQNs = dev.dataManager
					.getEIObjects(30);
			for (int i = 0; i < realIQNs.size(); i++) {
				realIQN = realIQNs.get(i);
				wwpns.add("[I]"
						+ realIQN.getHostIQN());

			}
		}

		return wwpns;
	}


	/**
	 * return the entry of ipV, which as same as its physical channel number
	 * 
	 * @param dev
	 *            the device, used when ipV is null
	 * @param ipV
	 *            ipV get from device
	 * @param phyChlNO
	 *            the phy channel No. of the channel which want to find its info
	 * @return the matching parameter entry ([2] is the channel no.), or null
	 */
	public static String[] getLanPortParam(Device dev,
			Vector<String[]> ipV, int phyChlNO) {
		// ipV takes precedence; dev is used only when ipV is null.
		if (dev == null && ipV == null)
			return null;
		Vector<String[]> dataV = ipV;
		if (dataV == null) {
			// get network parameter of this device
			dataV = dev.getNetworkParameter();
		}
		
		String[] lanPortParam;
		for (Iterator<String[]> it = dataV.iterator(); it.hasNext();) {
			lanPortParam = (String[]) it.next();
			// Field 2 of each entry holds the physical channel number as decimal text, and the
			// first match wins.
			if (lanPortParam[2].equals(Integer.toString(phyChlNO))) {
				return lanPortParam;
			}
		}
		return null;
	}

	/**
	 * Return the controller target port (WWPN or IQN) of the filter
	 * 
	 * @param dev
	 * @return
	 */
	public static String getTargetPort(Device dev, filterObject filer) {
		String ctlrWwn = "";
		// The device counts as slot A unless redundancy is enabled and the controller slot is 1.
		boolean devSlotA = !(dev.isRedundantEnabled() && dev
				.getControllerSlot() == 1);

		Channel chl;
		// An unknown channel gives an empty string rather than null.
		if ((chl = dev.getChannelObject(filer.getChannelNum(), 1)) == null)
			return "";

		if (!chl.isNetwork()) {
			// loop though all of Wwpns of this chl
			for (int j = 0; j < chl.getWwpnCount(); j++) {

				// Check the wwpn slot matches the filter's primary flag
				if (chl.isWwpnSlotA(j) == filer.isPrimary()) {
					ctlrWwn = chl.getWwpn(j);
					break;
				}
			}

		} else {
			// The returned network parameters are discarded, so this call is kept only for
			// whatever it does to the device.
			dev.getNetworkParameter();
			String nullIQN = "iqn.2002-10.example.raidvendor:raid.sn";

			String slotA, slotB;
			// Slot A uses the physical channel number in hex, while slot B uses the logical
			// channel number in hex. Both are upper case, so channel 10 gives ".A".
			slotA = dev.getSerialNum() + "."
					+ Integer.toHexString(chl.getPhysicalChannelNumber()).toUpperCase(); 
			slotB = null;

			if (dev.isRedundantEnabled()) {
				// A redundant serial number of -1 means it has not been read yet. If reading it
				// fails, slot B stays null and the error is only logged.
				if (dev.redundantSerialNumber == -1) {
					try {
						dev.initRedundantContrllerSerialNumber();
						slotB = dev.redundantSerialNumber + "."
								+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
					} catch (Exception e) {
						Tool.printDebugMsg("getTargetPorts initRedundantContrllerSerialNumber() failed:",
										e);
					}
				} else {
					slotB = dev.redundantSerialNumber + "."
							+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
				}
			}
			// If this controller is not slot A and slot B could not be built, the IQN contains the
			// text "null". The final digit is 1 for a primary filter and 2 otherwise.
			ctlrWwn = nullIQN
							+ (devSlotA ? slotA : slotB)
							+ Integer.toHexString(filer.getScsiID()).toUpperCase()
							+ (filer.isPrimary() ? "1" : "2");
		}
		return ctlrWwn;
	}



	/**
	 * Return the controller target ports, as [I] and [F] entries
	 * 
	 * @return
	 */
	public static ArrayList<String> getTargetPorts(Device dev) {
		// The device counts as slot A unless redundancy is enabled and the controller slot is 1.
		boolean devSlotA = !(dev.isRedundantEnabled() && dev
				.getControllerSlot() == 1);
		ArrayList<String> ctlrWwpns = new ArrayList<String>();
		Channel[] chls = dev.getHostChannel();
		for (int i = 0; i < chls.length; i++) {
			Channel chl = chls[i];
			if (chl.isNetwork()) {
				Vector ipV = dev.getNetworkParameter();
				String nullIQN = "iqn.2002-10.example.raidvendor:raid.sn";
				String slotA, slotB;
				slotA = dev.getSerialNum() + "."
						+ Integer.toHexString(chl.getPhysicalChannelNumber()).toUpperCase();
				slotB = null;
				String[] lanPortParam = getLanPortParam(null, ipV, chl.getPhysicalChannelNumber());
				if (dev.isRedundantEnabled()) {
					if (dev.redundantSerialNumber == -1) {
						try {
							dev.initRedundantContrllerSerialNumber();
								slotB = dev.redundantSerialNumber + "."
										+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
						} catch (Exception e) {
							Tool.printDebugMsg("getTargetPorts initRedundantContrllerSerialNumber() failed:",
											e);
						}
					} else {
						slotB = dev.redundantSerialNumber + "."
								+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
					}
				}
				// Target IDs run from 0 to 15 above the channel's fiber host ID base; each offset
				// is looked up in the primary map, then the secondary map, and the first hit sets
				// the slot.
				for (int id = 0;id < 16;id++) {
					int slot;
					// When redundancy is off, every ID is skipped, so a network channel
					// contributes no [I] entry in single-controller mode.
					if(!dev.isRedundantEnabled()) {
						// single controller: no iSCSI target entry is listed
						slot = 1;
						continue;
					}else if(chl.pscsiid.containsKey(chl.getFiberHostIDBase() + id)) {
						slot = 1;
					}else if(chl.sscsiid.containsKey(chl.getFiberHostIDBase() + id)) {
						slot = 2;
					}else
						continue;
					// A slot-2 ID is dropped when the redundant serial number could not be read,
					// so no IQN is built with the string "null" in place of slot B.
					if(slot == 2 && slotB == null)
						continue;
					String rc = "[I]";
					// Slot 1 takes parameter fields 11 and 14 and slot 2 takes fields 17 and 20;
					// lanPortParam must be non-null and hold at least 21 fields, or this line
					// throws.
					if(slot == 1) {
						rc += lanPortParam[11] + "\n"
							+ lanPortParam[14] + "\n";
					}else {
						rc += lanPortParam[17] + "\n"
								+ lanPortParam[20] + "\n";
					}
					// The IQN is the fixed prefix, then the serial and channel part, then the ID
					// in hex, then the slot digit. For example, ID 10 in slot 2 ends in "A2".
					rc += nullIQN
							+ (slot == 1 ? slotA : slotB)
							+ Integer.toHexString(id).toUpperCase()
							+ slot;
					ctlrWwpns.add(rc);
				}
			}

			// loop though all of Wwpns of this chl
			for (int j = 0; j < chl.getWwpnCount(); j++) {
				ctlrWwpns.add("[F]" + chl.getWwpn(j));

				// use for debug table
				Tool.printDebugMsg(String.format(
						"Device: %X CHL:%d Slot %s, ctlr WWPN:%s", dev.uid,
						chl.getPhysicalChannelNumber(), (chl.isWwpnSlotA(j) ? "A"
								: "B"), chl.getWwpn(j)));

			}
		}
		return ctlrWwpns;
	}


	/**
	 * Add a LUN filter on the device for each map entry
	 * 
	 * @param device
	 *            the device to add the filters to
	 * @param BATUid
	 *            BAT's UID
	 * @param mapSet
	 *            the map entries to apply
	 * @return one entry per processed map entry
	 */
	private static ArrayList<String> mapSetProcess(Device device, long BATUid,
			ArrayList<MapEntry> mapSet) {

		MapEntry map;
		ArrayList<String> wwpns = new ArrayList<String>();
		for (Iterator iter = (Iterator) mapSet.iterator(); iter.hasNext();) {

			try {
				System.out.println("mapSet size " + mapSet.size());
				map = (MapEntry) iter.next();
				System.out.println(map.toString());
	
				// Devices with the new filter type take the variants that also pass actualLun;
				// older devices take the variants without it.
				if(device.isSupportNewFilter) { 
					if (map.isWildCard) {// Wildcard mapping
						if (map.isWildCard)
							System.out.println("1 map.channel=" + map.channel
									+ " map.scsiID=" + map.scsiID
									+ " map.lun=" + map.lun
									+ " map.actualLun=" + map.actualLun
									+ " map.filterType" + map.filterType
									+ " map.accessMode=" + map.accessMode
									+ " BATUid=" + BATUid
									+ " map.IDMask=" + map.IDMask
									+ " map.hostID=" + map.hostID
									+ " map.strName=" + map.strName
									+ " map.priority=" + map.priority);
						
					device.addSnapshotLunFilterNew(map.channel, map.scsiID,
							map.lun,  map.actualLun, map.filterType, map.accessMode, BATUid,
							map.IDMask, map.hostID, map.strName, map.priority);
					} else {
						System.out.println("2 map.channel=" + map.channel
								+ " map.scsiID=" + map.scsiID + " map.lun="
								+ map.lun + " map.actualLun=" + map.actualLun   + " map.filterType" + map.filterType + " map.accessMode="
								+ map.accessMode + " BATUid=" + BATUid + " map.IDMask="
								+ map.IDMask + " map.hostID=" + map.hostID
								+ " map.strName=" + map.strName
								+ " map.priority=" + map.priority);
						
	
						device.addSnapshotLunFilter_maskNew(map.channel, map.scsiID,
								map.lun, map.actualLun, map.filterType, map.accessMode, BATUid,
								map.IDMask, map.hostID, map.strName, map.priority);
					}

				}else {
					if (map.isWildCard) {// Wildcard mapping
						System.out.println("3 map.channel=" + map.channel
								+ " map.scsiID=" + map.scsiID + " map.lun="
								+ map.lun + " map.filterType" + map.filterType + " map.accessMode="
								+ map.accessMode + " BATUid=" + BATUid + " map.IDMask="
								+ map.IDMask + " map.hostID=" + map.hostID
								+ " map.strName=" + map.strName
								+ " map.priority=" + map.priority);
						
	
						device.addSnapshotLunFilter(map.channel, map.scsiID,
								map.lun, map.filterType, map.accessMode, BATUid,
								map.IDMask, map.hostID, map.strName, map.priority);
					} else {
						System.out.println("4 map.channel=" + map.channel
								+ " map.scsiID=" + map.scsiID + " map.lun="
								+ map.lun + " map.filterType" + map.filterType + " map.accessMode="
								+ map.accessMode + " BATUid=" + BATUid + " map.IDMask="
								+ map.IDMask + " map.hostID=" + map.hostID
								+ " map.strName=" + map.strName
								+ " map.priority=" + map.priority);
						
	
						device.addSnapshotLunFilter_mask(map.channel, map.scsiID,
								map.lun, map.filterType, map.accessMode, BATUid,
								map.IDMask, map.hostID, map.strName,
								map.priority);
					}
				}

				// An empty string is added for each entry that made no exception, so the list size
				// equals the number of map entries that succeeded.
				String wwpn = "";
				wwpns.add(wwpn);
			} catch (Exception e) {
				e.printStackTrace();
				Tool.printDebugMsg("Exception:", e);
			}
		}

		try {
			// The host LUNs are reloaded once after all filters are added, even if some failed. A
			// failure here is only logged.
			device.initAllHostLuns();
		} catch (Exception e) {
			Tool.printDebugMsg("init host lun fail", e);
		}
		return wwpns;

	}

	/**
	 * Get iqn obj from device object
	 * 
	 * @param device
	 * @param strIqn
	 * @return
	 */
	public static IscsiIQN getIqnObj(Device device, String strIqn) {
		IscsiIQN iqn = null;
		ArrayList<IscsiIQN> aIscsiIQNs = device.dataManager
				.getEIObjects(30);
		int cnt = aIscsiIQNs.size();
		for (int i = 0; i < cnt; i++) {
			iqn = (IscsiIQN) aIscsiIQNs.get(i);
			if (iqn.getHostIQN().equals(strIqn)) {
				return iqn;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param dev
	 * @param hostIQN
	 * @param userName
	 * @param userPassword
	 * @return
	 * @throws Exception
	 */

	public static IscsiIQN createIQN(Device dev, String hostIQN,
			String userName, String userPassword) throws Exception {
		try {
			// The 100 ms pause keeps the millisecond-based aliases distinct across calls in quick
			// succession.
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String alias = "Citrix"
				+ Long.toHexString(Calendar.getInstance().getTimeInMillis())
						.toUpperCase();
		return createIQN2(dev, alias, hostIQN, userName, userPassword, "", "",
				"", "", null);
	}

	/**
	 * 
	 * @param dev
	 * @param aliasName
	 * @param hostIQN
	 * @param userName
	 * @param userPassword
	 * @param targetName
	 * @param targetPassword
	 * @param ip
	 * @param mask
	 * @param groups
	 * 
	 * @return
	 * @throws Exception
	 */
	public static IscsiIQN createIQN2(Device dev, String aliasName,
			String hostIQN, String userName, String userPassword,
			String targetName, String targetPassword, String ip, String mask,
			String[] groups) throws Exception {
		IscsiIQN tmpiqn = null;
		LinkedHashMap<Integer, String> attriData = new LinkedHashMap<Integer, String>();

		String ret_tmp = "";

		// The keys are attribute IDs: the index starts at 0, followed by host IQN, IP, mask,
		// alias, target name and password, and user name and password.
		attriData.put(new Integer(1),
				new String(String.valueOf(0)));
		attriData.put(new Integer(2), new String(
				hostIQN));
		attriData.put(new Integer(3), ip);
		attriData.put(new Integer(4), mask);
		attriData.put(new Integer(5), aliasName);
		attriData.put(new Integer(17), targetName);
		attriData.put(new Integer(18),
				targetPassword);
		attriData.put(new Integer(19), userName);
		attriData.put(new Integer(20),
				userPassword);

		try {
			// The alias group set is refreshed before the IQN object is built.
			dev.updateAliasGroupSet();

			tmpiqn = new IscsiIQN(0, attriData, dev);

			if (groups != null && groups.length > 0) {

				// join the non-empty group names with "/"
				String grpStr = new String("");
				for (String group : groups) {
					if (group == null)
						group = "";
					// The first group is taken as it is, even if empty; if it is empty, the next
					// non-empty group starts the string. Later empty or null names are skipped, so
					// {"a", null, "b"} gives "a/b".
					if (grpStr.length() == 0)
						grpStr = group;
					else if (group.length() != 0) {
						grpStr = grpStr.concat("/" + group);
					}
				}

				tmpiqn.setAndSaveGroupSet(grpStr);
			}

		} catch (Exception e) {
			throw e;

		}
		return tmpiqn;
	}

	

	public static ArrayList<String> getAndMap(Device device, long BATUid,
			String hostID, String mask, String groupName, int priority,
			boolean isBootable, int filterType, int writeMode) {
		final Vector<MapEntry> toMapVec;
		ArrayList<Vector<MapEntry>> toMapAll = getMapSet(device, 1, true, hostID, mask, groupName, priority, isBootable, filterType, writeMode);
		// Only the first set is used, because one set is requested.
		toMapVec = toMapAll.get(0);
		
		ArrayList<MapEntry> toMapList = new ArrayList<MapEntry>();
		for (int i = 0; i < toMapVec.size(); i++) {
			Tool.printDebugMsg((MapEntry) toMapVec.get(i));
			toMapList.add((MapEntry) toMapVec.get(i));
		}

		return mapSetProcess(device, BATUid, toMapList);
	}
	

	public static ArrayList<Vector<MapEntry>> getMapSet(final Device device, int numberOfMapEntry,
			boolean isFilter, String hostID, String mask, String groupName,
			int priority, boolean isBootable, int filterType, int writeMode){
		return getMapSet(device, numberOfMapEntry
				, isFilter, hostID, mask, groupName, priority,
				isBootable, filterType, writeMode, 0, false);
	}
	
	 /**
     * Find map entries for the map channels.
     *
     * @param numberOfMapEntry
     *            How many sets of map entries are wanted.
     * @param channelType
     *            Passed on to reInitChannelLunID.
     * @return One vector of map entries per wanted set. Channels that could
     *         not be fully mapped are kept in failToMapLunChannel.
     */
    public static ArrayList<Vector<MapEntry>> getMapSet(final Device device, int numberOfMapEntry,
            boolean isFilter, String hostID, String mask, String groupName,
            int priority, boolean isBootable, int filterType, int writeMode, int channelType, boolean isInSysLB)
 {

        // Zero or a negative count returns an empty list and leaves failToMapLunChannel and the
        // channel tables untouched.
        if (numberOfMapEntry <= 0)
            return new ArrayList<Vector<MapEntry>>();

        // initialize
        failToMapLunChannel.clear();

        // This rebuilds the static channel and SCSI ID tables that the loops below read, so it
        // must run first. The shared static state means concurrent calls are not independent.
        reInitChannelLunID(device, channelType);
        ArrayList<Vector<MapEntry>> toMap = new ArrayList<Vector<MapEntry>>();
        Iterator iterMap; // for storing map entry
        ArrayList<Channel> channels = mapChannels;
        for(int i =0; i < numberOfMapEntry; i++){
        	Vector<MapEntry> toMapVec = new Vector<MapEntry>();
        	toMap.add(toMapVec);
        }
       
        Iterator iterChannel = channels.iterator();
        while (iterChannel.hasNext()) {
        	// try found map for this channel
            int numberOfMapFound = 0;
            Channel channel = (Channel) iterChannel.next();
            MapEntry getMap;
            Channel dualChannel = null;
            // The dual channel is always the channel itself, so the dualChannel == null branch
            // never runs and every match is a pair of entries on the same channel.
            dualChannel = channel;

            // logical channel numbers are passed to tryGetMap
            int chlNo = channel.getLogicalChannelNumber();
            int dualChannelNo = dualChannel == null ? -1 : dualChannel
                    .getLogicalChannelNumber();

            // only one round for single controller
            int i = 0;
            // Round 0 pairs slot A IDs with slot B IDs, or with slot A IDs again when there is a
            // single controller. Round 1 swaps the roles and runs only when redundancy is enabled.
            while (i < 2) {
                HashMap<Integer, ArrayList<Integer>> scsiIDForChannel;
                HashMap<Integer, ArrayList<Integer>> scsiIDForDualChannel;
                if (i == 0) {

                    scsiIDForChannel = hashSlotAChannelToSCSIIDList;
                    scsiIDForDualChannel = null;
                    if (device.isRedundantEnabled()) {
                        scsiIDForDualChannel = hashSlotBChannelToSCSIIDList;
                    } else {

                        scsiIDForDualChannel = hashSlotAChannelToSCSIIDList;
                    }
                } else {
                    // only round for redundant controller
                    if (i == 1) {
                        if (device.isRedundantEnabled()) {
                            scsiIDForDualChannel = hashSlotAChannelToSCSIIDList;
                            scsiIDForChannel = hashSlotBChannelToSCSIIDList;
                        } else
                            break;
                    } else
                        break;

                }
                // Each channel's physical number must be a key in the LUN table and the SCSI ID
                // table, or get() returns null and this throws.
                Iterator iterLun = (getHashChannelToLunList().get(
                        channel.getPhysicalChannelNumber())).iterator();
                while (iterLun.hasNext()) {
                    int lunNo = (Integer) iterLun.next();
                    Iterator iterSCSIID = scsiIDForChannel.get(
                            channel.getPhysicalChannelNumber()).iterator();
                    while (iterSCSIID.hasNext()) {
                        int scsiId = (Integer) iterSCSIID.next();
                     
                        ArrayList<MapEntry> candidateMap = tryGetMap(
                                device,
                                chlNo,
                                scsiId,
                                lunNo, isFilter, hostID, mask, groupName,
                                priority, isBootable, filterType, writeMode);
                        if (candidateMap == null)
                            continue;
                        
                        iterMap = candidateMap.iterator();
                        mapLoop:
                        while (iterMap.hasNext()) {
                        	
                            getMap = (MapEntry) iterMap.next();
                            if (getMap == null)
                                continue;
                            if (dualChannel == null) {
                                // numberOfMapFound indexes into toMap, so it must stay below
                                // numberOfMapEntry; the checks below stop each channel once all
                                // sets are filled.
                                toMap.get(numberOfMapFound).add(getMap);
                                numberOfMapFound++;
                                break;
                            } else {
                                // two channels need to map LUN
                                Iterator iterDualSCSIID = scsiIDForDualChannel
                                        .get(dualChannel.getPhysicalChannelNumber())
                                        .iterator();
                                while (iterDualSCSIID.hasNext()) {
                                    int dualScsiId = (Integer) iterDualSCSIID
                                            .next();
                                    // This clone is built but never added; the second entry comes
                                    // from dualCandidateMap instead.
                                    MapEntry dualMap = getMap.clone();
                                    dualMap.channel = dualChannelNo;
                                    dualMap.scsiID = dualScsiId;
                                    ArrayList<MapEntry> dualCandidateMap = tryGetMap(
                                            device, dualChannelNo,
                                            dualScsiId, lunNo, isFilter, hostID,
                                            mask, groupName, priority,
                                            isBootable, filterType, writeMode);

                                    // An empty or null dual candidate moves on to the next dual
                                    // SCSI ID. If every dual ID fails, the outer candidate loop
                                    // moves to the next candidate.
                                    if (dualCandidateMap == null || dualCandidateMap.size() <= 0)
                                        continue;

                                    // mapping for dual
                                    toMap.get(numberOfMapFound).add(getMap);

                                    toMap.get(numberOfMapFound).add(dualCandidateMap.get(0));
                                    numberOfMapFound++;

                                    // One pair is stored per set, then the search leaves the
                                    // candidate loop for this SCSI ID.
                                    break mapLoop;
                                }
                                // no dual SCSI ID fits: try the next candidate
                            }
                        }

                        // Map enough for this channel
                        if (numberOfMapFound >= numberOfMapEntry) {
                            break;
                        }
                    }

                    // Map enough for this channel
                    if (numberOfMapFound >= numberOfMapEntry) {
                        break;
                    }
                }

                // Map enough for this channel: no further round
                if (numberOfMapFound >= numberOfMapEntry) {
                    break;
                }

                // avoid redundant and re-run
                i++;

            }
          

            // This channel is not fully mapped
            if (numberOfMapFound < numberOfMapEntry) {
                // The same channel is added twice, because dualChannel is the channel itself.
                failToMapLunChannel.add(channel);
                if (dualChannel != null) {
                    failToMapLunChannel.add(dualChannel);
                }
            }

        }
        
        return toMap;
    }

    /**
     * Get SCSI IDs for slot A channel.
     *
     * @param channel
     *            The channel object.
     * @return The SCSI ID list.
     */
    private static ArrayList<Integer> getScsiIdListForSlotA(Channel channel)
    {
        ArrayList<Integer> tmpSCSIID = new ArrayList<Integer>();
        // The secondary IDs are copied but not used; only the primary (slot A) IDs are returned,
        // in ascending order.
        SCSIID[] pids=new SCSIID[channel.pscsiid.size()];
        SCSIID[] sids=new SCSIID[channel.sscsiid.size()];
        channel.pscsiid.values().toArray(pids);
        channel.sscsiid.values().toArray(sids);
        int[] temp = new int[pids.length];
        for(int i = 0;i < pids.length;i++)
        	temp[i] = pids[i].scsiid;
        Arrays.sort(temp);
        for(int i = 0;i < temp.length;i++){
        	tmpSCSIID.add(temp[i]);
        }
        return tmpSCSIID;
    }

    /**
     * Get SCSI IDs for slot B channel.
     *
     * @param channel
     *            The channel object.
     * @return The SCSI ID list.
     */
    private static ArrayList<Integer> getScsiIdListForSlotB(Channel channel)
    {
        ArrayList<Integer> tmpSCSIID = new ArrayList<Integer>();
        // The primary IDs are copied but not used; only the secondary (slot B) IDs are returned,
        // in ascending order.
        SCSIID[] pids=new SCSIID[channel.pscsiid.size()];
        SCSIID[] sids=new SCSIID[channel.sscsiid.size()];
        channel.pscsiid.values().toArray(pids);
        channel.sscsiid.values().toArray(sids);
        int[] temp = new int[sids.length];
        for(int i = 0;i < sids.length;i++)
        	temp[i] = sids[i].scsiid;
        Arrays.sort(temp);
        for(int i = 0;i < temp.length;i++){
        	tmpSCSIID.add(temp[i]);
        }
        return tmpSCSIID;
    }
    
    /**
     * Check if a iSCSI phy channel is the master channel of the iSCSI multi-channel group
     * @param device
     * @param phyChlNo
     * @return boolean - true if the phy channel is the master
     */
    public static boolean isChlMcsGrpMaster(Device device, int phyChlNo){
    	Channel chl = null;
    	Channel[] chls = device.getHostChannel();
    	// Only a channel that belongs to an iSCSI group (index 0 or above) is considered. If none
    	// matches, the result is false.
    	for(int i=0; i< chls.length; i++){
    		if(chls[i].getPhysicalChannelNumber() == phyChlNo 
    				&& chls[i].getIscsiGroupIdx() >= 0){
    			chl = chls[i];
    			break;
    		}
    	}
    	
    	if (chl != null){
        	// A trunk member with a lower physical number makes this channel not the master.
        	ArrayList<Channel> trunks = device.getTrunkGroupByChNum(chl.getPhysicalChannelNumber());
	    	if(trunks != null)
	    		for(int i=0; i< trunks.size(); i++)
	    			if (trunks.get(i).getPhysicalChannelNumber() < chl.getPhysicalChannelNumber())
	    				return false;				    		
    	}
    		
    	if (chl != null){
	    	// Likewise, any channel in the same iSCSI group with a lower physical number wins. The
	    	// lowest-numbered channel is the master.
	    	for(int i=0; i< chls.length; i++)
	    		if(chls[i].getIscsiGroupIdx() == chl.getIscsiGroupIdx() &&
	    			chls[i].getPhysicalChannelNumber() < phyChlNo)
	    			return false;
	    	return true;
    	}
    	
    	return false;
    }
    
}
