package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SHOW implements ICommand, ICommand2
{
	StdOutput stdOP;
	public static StdOutput getPoolOutput(RaidCmd raidcmd, ArrayList poolArray, boolean showList){
		Device dev = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[poolArray.size()];
		boolean supportVolumeDedup = dev.supportVolumeDeduplication();
		for (int i = 0; i < poolArray.size(); i++) {
			SAS pool = (SAS) poolArray.get(i);
			valueList[i] = new ArrayList();
			valueList[i].add(pool.getSASIdString());
			valueList[i].add(pool.getName());
			valueList[i].add(pool.getBelongLds().size());
			valueList[i].add(pool.getPoolSize() + " MB");
			valueList[i].add(pool.getAllMEAvailableSize() + " MB");
			valueList[i].add(pool.getPoolAvailableSize() + " MB");
			if (showList) {
				valueList[i].add(RaidToolLib.getVirtualLVExpandableSize(pool)
								+ " MB");
				// Only the first LD in the pool supplies the assignment and write-policy columns,
				// so a pool with an empty LD list throws here when showList is set.
				LogicalDrive ld = (LogicalDrive) pool.getBelongLds().get(0);
				if (raidcmd.m_device.isRedundantEnabled()) {
					if (!raidcmd.m_device.isAssignByLocation()) {
						// Assign-controller code 0 shows as Primary, 2 as Auto, and any other
						// value as Secondary.
						if (ld.getAssignController() == 0)
							valueList[i].add("Primary");
						else if (ld.getAssignController() == 2)
							valueList[i].add("Auto");
						else
							valueList[i].add("Secondary");
					} else {
						// When assignment is by location the same codes map to slot names instead:
						// 0 is Slot A, 2 is Auto, anything else Slot B.
						if (ld.getAssignController() == 0)
							valueList[i].add("Slot A");
						else if (ld.getAssignController() == 2)
							valueList[i].add("Auto");
						else
							valueList[i].add("Slot B");
					}
				}
				// Write-policy codes other than 0x00, 0x02 and 0x03 leave an empty cell, so the
				// column count stays aligned with the headers.
				String policy = "";
				switch(ld.getWritePolicy())
				{
					case 0x00: policy = "Default"; break;
					case 0x02: policy = "Write-through"; break;
					case 0x03: policy = "Write-back"; break;
				}
				valueList[i].add(policy);
				valueList[i].add(pool.getDASsize());
				valueList[i].add(pool.getVirtualPartitionVV().size());
				valueList[i].add(pool.getDataServiceUsedSizeByMe() + " MB");
			}
			valueList[i]
							.add(pool.isPoolTierMigrateInProgress() ? pool
											.getMigrationProgress(RaidToolLib.getDevicePool())
											: "");
			valueList[i].add(pool.getStatusString()
							+ (pool.isLDLVFail() ? " (LD fatal fail)" : ""));

			if(supportVolumeDedup) {
				long dedupRatio = pool.getDeduplicationRatio();
				// A negative ratio is shown as "--" instead of a number.
				if(dedupRatio < 0){
					valueList[i].add("--");
				} else {
					valueList[i].add(dedupRatio + "%");
				}

				long afterDedupSize = pool.getAfterDeduplicationSize();
				// A negative size is likewise shown as "--".
				if(afterDedupSize < 0){
					valueList[i].add("--");
				} else {
					valueList[i].add(afterDedupSize + " MB");
				}
			}
		}

		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LD-amount");
		itemList.add("Size");
		itemList.add("(FreeSize)");
		itemList.add("Available");
		if (showList) {
			itemList.add("Expandable-size");
			if (raidcmd.m_device.isRedundantEnabled())
				itemList.add("Assigned");
			itemList.add("Policy");
			itemList.add("(Section-size)");
			itemList.add("(CurrentTotalPartCount)");
			itemList.add("DataService");
		}
		itemList.add("Progress");
		itemList.add("Status");

		if(dev.supportVolumeDeduplication()) {
			itemList.add("Deduplication-Ratio");
			itemList.add("After-Deduplication-Size");
		}
		// With no pools the header list is passed as null, so nothing but the message is printed;
		// mode 1 is used for the long listing and 2 for the short one.
		if (showList)
			raidcmd.stdOP.setValues("",
							1,
							-1, "", null,
							poolArray.size() == 0 ? null : itemList,
											valueList);
		else
			raidcmd.stdOP.setValues("", 2, -1,
							"", null,
							poolArray.size() == 0 ? null : itemList,
											valueList);
		return raidcmd.stdOP;
	}

	private int showPool(RaidCmd raidcmd, String[] arrayParms, boolean withMessage) {
		// At most three arguments after the command word are accepted, and the first extra one is
		// reported as invalid.
		if (arrayParms.length > 4)
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[3] + "" });
		boolean isInit = true;
		ArrayList poolArray = new ArrayList();
		boolean showList = false;
		String parm = "";
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();

		for (int num = 1; num < arrayParms.length; num++) {
			if (arrayParms[num].startsWith("lv=")) {
				try {
					parm = arrayParms[num].substring(3);
					// An empty "lv=" is skipped, which behaves the same as giving no filter.
					if (parm.equalsIgnoreCase("")) {
						continue;
					}
					StringTokenizer st = new StringTokenizer(parm, ",");
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						// Pool IDs on the command line are hexadecimal, for example "lv=1A,2B"
						// selects UIDs 26 and 43; each starts unmatched (false).
						Long poolid = Long.parseLong(tmpSt, 16);
						poolIds.put(poolid, false);
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[num] + "" });
				}
			} else if (arrayParms[num].equalsIgnoreCase("-l"))
				showList = true;
			else if (arrayParms[num].equals("-noinit"))
				isInit = false;
			else
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[num] + "" });
		}
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev : devices) {
			// Refresh failures are ignored, and the listing is built from whatever cached data the
			// device already holds.
			if (isInit) {
				try {
					dev.initAllSASs();
					dev.initAllSASAndBASAndBAT();
					dev.initAllLogicalDrives();
				} catch (Exception e) {
				}
			}
			ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
			try {
				if (poolIds.size() > 0) {
					for (SAS pool : pools) {
						// Only pools whose UID was requested are kept, and each hit marks its ID
						// as found so that missing IDs can be reported below.
						if (poolIds.get(pool.getSASUid()) != null) {
							poolArray.add(pool);
							poolIds.put(pool.getSASUid(), true);
						}
					}
				} else {
					for (SAS pool : pools) {
						poolArray.add(pool);
					}
				}
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[1] + "" });
			}
		}

		// The first requested ID with no matching pool aborts the command and is reported in
		// uppercase hex, even if other IDs matched.
		for (Long id : poolIds.keySet()) {
			if (!poolIds.get(id))
				return RaidToolLib.notExist(raidcmd,
								"command_create_lv_not_found",
								new String[] { Long.toHexString(id)
									.toUpperCase()
								+ "" });
		}
		if (withMessage)
			raidcmd.println(getPoolOutput(raidcmd,poolArray, showList).getOutput(
							0, "command_show_lv_shown",
							new String[] { poolArray.size() + "" }));
		else
			raidcmd.println(getPoolOutput(raidcmd,poolArray,showList).getResult());
		return 0;
	}

	
	public static StdOutput getPoolElementOutput(RaidCmd raidcmd, ArrayList elementArray, boolean showList){
		Device dev = raidcmd.m_device;
		// Remote media extents are looked up so the Device column can show the remote device UID;
		// otherwise it falls back to the local device UID.
		ArrayList remoteParts = dev.dataManager.getEIObjects(41);
		int elementsize = elementArray.size();
		ArrayList[] valueList = new ArrayList[elementsize];
		for (int j = 0; j < elementsize; j++) {
			SASMediaExtent sasme = (SASMediaExtent) elementArray.get(j);
			valueList[j] = new ArrayList();
			valueList[j].add(sasme.getLdLvIdString());
			valueList[j].add(sasme.getSASIdString());
			valueList[j].add(String.valueOf(sasme.getPartitionTag()));
			valueList[j].add(String.valueOf(sasme.getMediaExtentSize()) + "MB");
			boolean found = false;
			for (int h = 0; h < remoteParts.size(); h++) {
				RemoteMediaExtent mediaID = (RemoteMediaExtent) remoteParts.get(h);
				if (mediaID.getLogicalVolumeID() == sasme.getLdLvId()) {
					valueList[j].add(Integer.toHexString(
									mediaID.getDeviceUid()).toUpperCase());
					found = true;
					break;
				}
			}
			if (!found)
				valueList[j].add(Long.toHexString(sasme.device.getUID())
								.toUpperCase());
			if (showList) {
				valueList[j].add(sasme.getStatusString());
				valueList[j]
								.add(sasme.getLogicalOffsetOfBaseOfMediaExtent());
				valueList[j].add(sasme.getMediaExtendBaseOffset());
			}
		}
		ArrayList itemList = new ArrayList();
		itemList.add("LD-ID");
		itemList.add("LV-ID");
		itemList.add("Part");
		itemList.add("Size");
		itemList.add("Device");
		if (showList) {
			itemList.add("Status");
			itemList.add("Logical-offset");
			itemList.add("Base-offset");
		}
		if (showList)
			raidcmd.stdOP.setValues("",	1,
							-1, "", null,
							elementArray.size() == 0 ? null : itemList,
											valueList);
		else
			raidcmd.stdOP.setValues("", 2,
							-1, "", null,
							elementArray.size() == 0 ? null : itemList,
											valueList);
		return raidcmd.stdOP;
	}
	
	private int showPoolElement(RaidCmd raidcmd, String[] arrayParms, boolean withMessage) {
		// At most four arguments are allowed, since option parsing starts at index 2.
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[4] + "" });
		boolean isInit = true;
		int elementsize = 0;
		String parm = "";
		boolean isElement = false;
		boolean isPool = false;
		boolean showList = false;
		ArrayList elementArray = new ArrayList();
		HashMap<Long, Boolean> parm_Idxs_Ids = new HashMap<Long, Boolean>();
		
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();
		HashMap<Long, Boolean> elementIds = new HashMap<Long, Boolean>();
		Long id;
		for (int i = 2; i < arrayParms.length; i++) {
			try {
				if(arrayParms[i].startsWith("lv=")) {
					isElement = false;
					parm = arrayParms[i].substring(3);
					StringTokenizer st = new StringTokenizer(parm, ",");
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						// lv= takes hexadecimal pool UIDs, while ld= below takes decimal LD
						// indexes, so "ld=10" means index ten, not hex 0x10.
						id = Long.parseLong(tmpSt, 16);
						// Both kinds of ID share one found-map, which is why lv= and ld= may not
						// be mixed.
						parm_Idxs_Ids.put(id, Boolean.FALSE);
						poolIds.put(id, false);
					}
				} else if(arrayParms[i].startsWith("ld=")) {
					isElement = true;
					parm = arrayParms[i].substring(3);
					StringTokenizer st = new StringTokenizer(parm, ",");
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						id = Long.parseLong(tmpSt);
						parm_Idxs_Ids.put(id, Boolean.FALSE);
						elementIds.put(id, false);
					}
				} else if (arrayParms[i].equalsIgnoreCase("-l"))
					showList = true;
				else if (arrayParms[i].equals("-noinit"))
					isInit = false;
				else
					return RaidToolLib.invalidParamter(raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[i] + "" });
				// lv= and ld= cannot be combined
				if (!poolIds.isEmpty() && !elementIds.isEmpty())
					return RaidToolLib.invalidParamter(raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[i] + "" });
				
			} catch (NumberFormatException e) {
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[i] + "" });
			}
		}
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev : devices) {
			if (isInit) {
				try {
					dev.initAllSASs();
					dev.initRemoteMediaExtents();
					dev.refreshAllMediaExtents();
					dev.initAllLogicalDrives();
				} catch (Exception e) {
				}
			}

			ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
			ArrayList<SASMediaExtent> sasMEs = dev.dataManager.getEIObjects(21);
			ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
			try {
				if (parm_Idxs_Ids.size() > 0) {
					if (isElement) {
						HashMap<Integer, Long> mapLdIds = new HashMap<Integer, Long>();
						for (Long idx : parm_Idxs_Ids.keySet()) {
							try {
								// An ld= value is a position in the device's LD list, not an LD
								// ID; it is converted to the real LD ID here, and an out-of-range
								// index is reported as a missing LD.
								LogicalDrive ld = (LogicalDrive) lds.get(idx.intValue());
								mapLdIds.put(ld.getLogicalDriveID(), idx);
							} catch (IndexOutOfBoundsException e) {
								return RaidToolLib.notExist(raidcmd,
										"command_no_such_ld_index",
										new String[]{ idx + "" });
							}
						}
						for (SASMediaExtent sasme : sasMEs) {
							// The map is keyed by LD ID and gives back the original index, so the
							// found flag is set under the key the user typed.
							if (mapLdIds.get(sasme.getLdLvId()) != null) {
								elementArray.add(sasme);
								parm_Idxs_Ids.put(mapLdIds.get(sasme.getLdLvId()),
										Boolean.TRUE);
							}
						}
					} else {
						for (SAS pool : pools) {
							if (parm_Idxs_Ids.get(pool.getSASUid()) != null) {
								elementArray.addAll(pool.getBelongMediaExtent());
								parm_Idxs_Ids.put(pool.getSASUid(),
										Boolean.TRUE);

							}
						}
					}
				}
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[1] + "" });
			}
			// With no filter, meaning only the subcommand word, optionally with -l, every pool's
			// extents are listed; with -noinit alone the list stays empty.
			if (arrayParms.length == 2 || (arrayParms.length == 3 && showList)) {
				for (SAS pool : pools) {
					elementArray.addAll(pool.getBelongMediaExtent());
				}
			} 
		}

		for (Long id_1 : parm_Idxs_Ids.keySet()) {
			if (!parm_Idxs_Ids.get(id_1)) {
				if (isElement)
					return RaidToolLib.notExist(raidcmd,
									"command_lv_contains_no_ld_with_index",
									new String[] { id_1 + "" });
				else
					return RaidToolLib.notExist(raidcmd,
									"command_no_such_lv",
									new String[] { Long.toHexString(id_1)
										.toUpperCase()
									+ "" });
			}
		}

		elementsize = elementArray.size();
		if (withMessage)
			raidcmd.println(getPoolElementOutput(raidcmd,elementArray,showList).getOutput(
							0, "command_show_lv_element_shown",
							new String[] { elementsize + "" }));
		else
			raidcmd.println(getPoolElementOutput(raidcmd,elementArray,showList).getResult());
		return 0;
	}


	private int showPoolThreshold(RaidCmd raidcmd, String[] arrayParms, boolean withMessage) {
		// At most four arguments are accepted.
		if (arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[5] + "" });
		}

		Device dev = raidcmd.m_device;
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}

		if (isInit) {
			try {
				dev.initAllSASs();
			} catch (Exception e) {
			}
		}

		ArrayList pools = dev.dataManager.getEIObjects(33);
		long poolid = 0L;
		ArrayList poolArray = new ArrayList();
		boolean showHidden = false;
		SAS pool;
		int poolsize;
		try {
			for (int argIdx = 2; argIdx < arrayParms.length; argIdx++) {
				// Only the first lv= argument is used; a later lv= fails the check and is rejected
				// as an invalid parameter.
				if (arrayParms[argIdx].startsWith("lv=")
								&& poolArray.size() == 0) {
					String parm = arrayParms[argIdx].substring(3);
					StringTokenizer st = new StringTokenizer(parm, ",");
					if (st.countTokens() == 0) {
						return RaidToolLib.invalidParamter(raidcmd, "command_no_specified_lv", null);
					}
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						poolid = Long.parseLong(tmpSt, 16);
						// UID 0 is rejected as an invalid parameter.
						if (poolid == 0) {
							return RaidToolLib.invalidParamter(
											raidcmd,
											"command_result_invalid_param",
											new String[] { tmpSt + "" });
						}

						boolean found = false;
						for (int j = 0; j < pools.size(); j++) {
							pool = (SAS) pools.get(j);
							if (poolid == pool.getSASUid()) {
								poolArray.add(pool);
								found = true;
								break;
							}
						}
						if (!found) {
							return RaidToolLib.notExist(
											raidcmd,
											"command_create_lv_not_found",
											new String[] { tmpSt + "" });
						}
					}
				} else if (arrayParms[argIdx].equalsIgnoreCase("-a")
								&& !showHidden) {
					showHidden = true;
				} else if (!arrayParms[argIdx].equalsIgnoreCase("-noinit")) {
					return RaidToolLib.invalidParamter(
									raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[argIdx] + "" });
				}
			}
			// With no lv= filter, all pools are shown.
			if (poolArray.size() == 0) {
				poolArray.addAll(pools);
			}
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[1] + "" });
		}

		poolsize = poolArray.size();
		int thresholdSize = 0;
		// The first pass counts the rows so the value array can be sized exactly; it must use the
		// same filter as the fill loop below, or rows are left null or the index overruns.
		for(int poolIdx = 0; poolIdx < poolsize; poolIdx++) {
			pool = (SAS) poolArray.get(poolIdx);
			int count = 0;
			for (int j = 0; j < pool.getThresholdCount(); j++) {
				// Thresholds with a nonzero type modifier are hidden unless -a is given.
				if (pool.getThreshold().getTypeMofifier(j) == 0 || showHidden) {
					count++;
				}
			}
			thresholdSize += count;
		}
		ArrayList[] valueList = new ArrayList[thresholdSize];
		ArrayList itemList = null;

		int k = 0;
		for(int poolIdx = 0; poolIdx < poolsize; poolIdx++) {
			pool = (SAS) poolArray.get(poolIdx);
			for(int j = 0; j < pool.getThresholdCount(); j++) {
				if (pool.getThreshold().getTypeMofifier(j) == 0 || showHidden) {
					valueList[k] = new ArrayList();
					valueList[k].add(pool.getSASIdString());
					// Each displayed index is j/2, so entries 0 and 1 both show as index 0.
					valueList[k].add(j/2);
					SpaceThresholdDes threshold = pool.getThreshold();
					int percent = threshold.getUsedSpacePercentage(j);
					valueList[k].add(percent + "%");
					valueList[k].add(percent);
					int policyCode = threshold.getPolicyCode(j);
					valueList[k].add("" + policyCode + " (" + threshold.getPolicyString(j) + ")");
					valueList[k].add(policyCode);
					valueList[k].add(getPolicyMultiLangStr(policyCode));
					k++;
				}
			}
		}

		itemList = new ArrayList();
		itemList.add("LV-ID");
		itemList.add("(Index-in-LV)");
		itemList.add("Threshold");
		itemList.add("(percent)");
		itemList.add("Policy-code");
		itemList.add("(policyCode)");
		itemList.add("(policyMultiLan)");

		// This uses the instance field stdOP, not raidcmd.stdOP as the other listings do.
		stdOP.setValues("",	2, 0,
						"command_show_lv_threshold_shown" ,
						new String[] { thresholdSize + "" },
						thresholdSize == 0 ? null : itemList, valueList);
		if (withMessage)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());
		return 0;
	}

	/**
	 * Codes 1 to 6 map to message keys; any other code gives an empty string.
	 */
	private String getPolicyMultiLangStr(int Code) {
		String ret = "";
		switch (Code) {
			case 1 : ret = "Message_spaceThreshold_NotifyEventOnly"; break;
			case 2 : ret = "Message_spaceThreshold_WarningEventOnly"; break;
			case 3 : ret = "Message_spaceThreshold_CriticalEventOnly"; break;
			case 4 : ret = "Message_spaceThreshold_CriticalEventAndExecBASPurge"; break;
			case 5 : ret = "Message_spaceThreshold_CriticalEventOnlyAndStopBackup"; break;
			case 6 : ret = "Message_spaceThreshold_CriticalEventOnlyFailIO"; break;
			default : break;
		}
		return ret;
	}
	
}
