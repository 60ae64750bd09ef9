package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LunPackage;
import jalterix.data.ValidValueList;
import jalterix.data.filterObject;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;

	/**
	 * Builds, for each host channel, the ILUNs and HLUNs still free per SCSI ID, along with the
	 * host IDs of LUN filter entries. Data comes out as a table, and retVal chooses between the
	 * summary message and the raw result.
	 */
	private int getAvailableLuns(RaidCmd raidcmd, String[] arrayParms, boolean retVal, boolean showList) throws AgentException, EIException, JSONException {
		Device m_device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = null;
		Channel channelData = null;
		int[] t_hostScsiIdSec;
		JSONArray hostScsiIds;
		boolean isMapped = false;
		ArrayList<filterObject> lunFilterEntries;
		// 10: channel objects
		ArrayList<Channel> bufferData = m_device.dataManager.getEIObjects(10);
		JSONArray channelJsonArray = new JSONArray();
		
		//collect available LUNs per host channel
		for (Channel it : bufferData) {
			channelData = it;
			// Network channels count only when bit 0 of the mode is set. Non-host channels are
			// always skipped.
			if (channelData.getChannelType() == Channel.Network) {
				if ((channelData.getChannelMode() & 1) == 0) {
					continue;
				}
			}
			if (channelData.isHost() == false) {
				continue;
			}

			JSONObject channelJson = new JSONObject();
			int channelNum = channelData.getLogicalChannelNumber();
			t_hostScsiIdSec = channelData.getHostIdList(false);
			int[] t_hostScsiIdPri = channelData.getHostIdList(true);
			ArrayList<Integer> scsiIds = new ArrayList<Integer>();
			// Primary IDs are listed before secondary IDs, and the JSON output keeps that order.
			for (int scsiIdPri: t_hostScsiIdPri) {
				scsiIds.add(Integer.valueOf(scsiIdPri));
			}
			for (int scsiIdSec: t_hostScsiIdSec) {
				scsiIds.add(Integer.valueOf(scsiIdSec));
			}
			
			hostScsiIds = new JSONArray();
			for (Integer scsiId: scsiIds) {
				//calculate hlun and ilun for using
				JSONArray h = new JSONArray();
				JSONArray i = new JSONArray();
				
				JSONObject ilunHostIdMap = new JSONObject();
				JSONObject scsiIdObj = new JSONObject();
				
				int scsiIdInt = scsiId.intValue();
				// LUN filter entries are read once per SCSI ID and matched on channel, ID and ILUN
				// below.
				lunFilterEntries = m_device.dataManager.getEIObjects(DataManager.LUN_FILTER);
				for (int ilun = 0; ilun < m_device.getPage61().getCurrentLuns(); ++ilun) {
					//calculate map infomation for using
					JSONArray ilunHostIdMapArray = new JSONArray();
					// ILUNs already mapped on this channel/ID are left out of every list,
					// including the filter host ID map.
					if(isILunMapped(m_device, channelNum, scsiIdInt, ilun)) {
						continue;
					}
					
					for (filterObject fobjForCheck : lunFilterEntries) {
						if (fobjForCheck.getChannelNum() != channelNum) {
							continue;
						}
						if (fobjForCheck.getScsiID() != scsiIdInt) {
							continue;
						}
						if (fobjForCheck.getLunNum() != ilun) {
							continue;
						}
						String maphostId = fobjForCheck.getHostId();
						ilunHostIdMapArray.put(maphostId);
					}
					int ilunHostIdMapCount = ilunHostIdMapArray.length();
					if (ilunHostIdMapCount > 0) {
						ilunHostIdMap.put(String.valueOf(ilun), ilunHostIdMapArray);						
					}
					//calculate hlun and ilun for using
					if (m_device.isSupportNewFilter) {
						// With the new filter scheme, an ILUN counts as free only when none of its
						// HLUNs is mapped. Free HLUNs are still collected when some HLUN is
						// mapped.
						isMapped = false;
						for (int calIlun = 0; calIlun < m_device.hLunList[ilun].size(); ++calIlun) {
							int hlun = m_device.hLunList[ilun].get(calIlun);
							if (m_device.isHLunMapped(channelNum, scsiIdInt, ilun, hlun) != 0) {
								isMapped = true;
								continue;
							}
							h.put(hlun);
						}
						if (!isMapped) {
							i.put(ilun);						
						}
					} else {
						i.put(ilun);
					}										
				}
				scsiIdObj.put("scsiId", scsiIdInt);
				scsiIdObj.put("hlunList", h);
				scsiIdObj.put("ilunList", i);
				scsiIdObj.put("ilunHostIdMap", ilunHostIdMap);
				hostScsiIds.put(scsiIdObj);							
			}
			// The output is keyed by physical channel number, while the lookups above use the
			// logical number.
			channelJson.put("channelNum", channelData.getPhysicalChannelNumber());
			channelJson.put("listByScsiId", hostScsiIds);
			channelJsonArray.put(channelJson);
		}
		//fill data for using
		int arrLen = channelJsonArray.length();
		valueList = new ArrayList[arrLen];
		itemList.add(new String("channelNum"));
		itemList.add(new String("listByScsiId"));
		for (int i = 0; i < arrLen; i++) {
			valueList[i] = new ArrayList();
			valueList[i].add(channelJsonArray.getJSONObject(i).get("channelNum"));
			valueList[i].add(channelJsonArray.getJSONObject(i).get("listByScsiId"));
		}
		if (showList) {
			// Display modes 1 and 2 differ only through showList. An empty result passes null
			// headers so no table is drawn.
			raidcmd.stdOP.setValues("", 1, -1, "", null, arrLen == 0 ? null : itemList, valueList);

		} else {
			raidcmd.stdOP.setValues("", 2, -1, "", null, arrLen == 0 ? null : itemList, valueList);
		}

		if (retVal) {
			raidcmd.println(stdOP.getOutput(0, "command_show_availableLuns_shown", new String[]{arrLen + ""}));

		} else {
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}

	public int getHostHBAWWN(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		// Only fibre, SAS or InfiniBand host channels carry WWNs. Any other configuration is
		// reported as unsupported before any device query is made.
		if (!raidcmd.m_device.isHCFibre() && !raidcmd.m_device.isHCSAS() && !raidcmd.m_device.isHCInfiniBand()) {
			return RaidToolLib.notSupportFW(raidcmd, "command_support_fibre_or_sas_host_channel_only", null);
		}

		// collect fibre host channel information
		ArrayList<Channel> chs = new ArrayList<Channel>();
		Channel[] hostChs = raidcmd.m_device.getHostChannel();

		for (Channel ch : hostChs) {
			if (ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost()) {
				chs.add(ch);
			}
		}

		boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
		boolean isAssignByLocation = raidcmd.m_device.isAssignByLocation();

		{
			String strFibre = "";
			String strDetected = "";
			String strSymbolic = "";
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = null;
			String[][] ids;

			itemList.add(new String("CH"));
			itemList.add(new String("ID"));
			itemList.add("WWNN");
			itemList.add("WWPN");

			Vector wwns = null;

			try {
				// The host LUN list is fetched with wildcard (0xff) channel and ID. A failure
				// leaves wwns null, and the lookups below are then skipped.
				wwns = raidcmd.m_device.getHostLun(0xff, 0, 0xff);
			} catch (AgentException ae) {
			} catch (EIException ee) {
			}

			int hostIdCnt = 0;

			for (Channel ch : chs) {
				ids = null;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}

				for (int j = 0; j < ids.length; j++) {
					if (wwns != null && wwns.size() > 0) {
						LunPackage lun = null;

						for (int k = 0; k < wwns.size(); k++) {
							lun = (LunPackage) wwns.get(k);
							if (lun.getPackageType() == 1) {
								if (lun.getHostId().equalsIgnoreCase(ids[j][2])) {
									break;
								}
							}
						}
					}
					// hostIdCnt must equal the number of rows the second pass writes, since
					// valueList is sized from it. The second pass advances wwnnC through the same
					// ids array for both primary and secondary IDs.
					hostIdCnt++;
				}
			}

			valueList = new ArrayList[hostIdCnt];

			int valueId = 0;

			for (Channel ch : chs) {
				ids = null;
				int wwnnC = 0;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}
				String idStr = "";
				if (ch.getHostIdList(true).length != 0) {
					int[] ids1 = ch.getHostIdList(true);
					String tmp = "";

					for (int p = 0; p < ids1.length; p++) {
						if (isRedundant) {
							tmp = (isAssignByLocation ? "AID:" : "PID:") +
								ids1[p];
						} else {
							tmp = "ID:" + ids1[p];
						}
						idStr = tmp;
						valueList[valueId] = new ArrayList();
						valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
						valueList[valueId].add(idStr);
						// ids is indexed by a running counter shared by primary and secondary IDs,
						// so it must hold at least one entry per host ID on the channel, or this
						// throws.
						valueList[valueId].add(ids[wwnnC][1]);
						valueList[valueId].add(ids[wwnnC][2]);

						if (wwns != null && wwns.size() > 0) {
							LunPackage lun = null;

							for (int k = 0; k < wwns.size(); k++) {
								lun = (LunPackage) wwns.get(k);
								if (lun.getPackageType() == 1) {
									if (lun.getHostId().equalsIgnoreCase(ids[wwnnC][1])) {
										break;
									}
								}
							}
						}
						valueId++;
						wwnnC++;
					}
				} else {
					if (isRedundant) {
						idStr = (isAssignByLocation ? "AID:" : "PID:") +
							"N/A";
					} else {
						idStr = "ID:N/A";
					}
				}

				if (ch.getHostIdList(false).length == 0) {
					if (isRedundant) {
						idStr = (isAssignByLocation ? "BID:" : "SID:") +
							"N/A";
					} else {
						idStr = "ID:N/A";
					}
				} else {
					// Secondary IDs are listed only when redundancy is enabled. In
					// single-controller mode only primary IDs produce rows.
					if (isRedundant) {
						int[] ids1 = ch.getHostIdList(false);
						String tmp = "";

						for (int p = 0; p < ids1.length; p++) {
							if (isRedundant) {
								tmp = (isAssignByLocation ? "BID:" : "SID:") +
									ids1[p];
							} else {
								tmp = "ID:" + ids1[p];
							}
							idStr = tmp;
							valueList[valueId] = new ArrayList();
							valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
							valueList[valueId].add(idStr);
							valueList[valueId].add(ids[wwnnC][1]);
							valueList[valueId].add(ids[wwnnC][2]);

							if (wwns != null && wwns.size() > 0) {
								LunPackage lun = null;

								for (int k = 0; k < wwns.size(); k++) {
									lun = (LunPackage) wwns.get(k);
									if (lun.getPackageType() == 1) {
										if (lun.getHostId().equalsIgnoreCase(ids[wwnnC][1])) {
											break;
										}
									}
								}
							}
							valueId++;
							wwnnC++;
						}
					}
				}
			}

			// With no rows, headers and values are cleared so no empty table is printed. valueId
			// then stays 0 and the section string remains empty.
			if (hostIdCnt == 0) {
				itemList.clear();
				valueList = null;
			}

			if (valueId > 0) {
				stdOP.setValues(raidcmd.getProperty("command_show_wwn_fibre_host_channel") + ":",
						2, -1,
						"", null, itemList, valueList);
				if (retVal) {
					strFibre = stdOP.getOutput();

				} else {
					strFibre = stdOP.getResult();
				}
			}

			itemList.clear();
			itemList.add(new String("CH"));
			itemList.add("Attached");
			itemList.add(new String("WWN"));

			wwns = null;

			try {
				wwns = raidcmd.m_device.getHostLun(0xff, 0, 0xff);
			} catch (AgentException ae) {
				raidcmd.println(ae.toString());
			} catch (EIException ee) {
				raidcmd.println(ee.toString());
			}

			int valCnt = 0;

			for (Channel ch : chs) {
				if (ch.getDriveHostMode() != Channel.HOST) {
					continue;
				}
				ids = null;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 0);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}

				// This counting pass must select the same channels as the fill pass, host mode
				// only. Otherwise valueList is too short or leaves null rows.
				if (ids.length != 0) {
					valCnt += ids.length;
				}
			}

			valueList = new ArrayList[valCnt];
			valueId = 0;

			for (Channel ch : chs) {
				if (ch.getDriveHostMode() != Channel.HOST) {
					continue;
				}
				ids = null;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 0);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}

				for (int j = 0; j < ids.length; j++) {
					valueList[valueId] = new ArrayList();

					valueList[valueId].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));

					if ("A".equals(ids[j][3])) {
						valueList[valueId].add("SlotA");
					} else
					if ("B".equals(ids[j][3])) {
						valueList[valueId].add("SlotB");
					}
					valueList[valueId].add(new String(ids[j][2]));

					if (wwns != null) {
						if (wwns.size() > 0) {
							LunPackage lun = null;

							for (int k = 0; k < wwns.size(); k++) {
								lun = (LunPackage) wwns.get(k);
								if (lun.getPackageType() == 1) {
									if (lun.getHostId().equalsIgnoreCase(ids[j][2])) {
										break;
									}
								}
							}
						}
					}

					// If the slot field matched neither "A" nor "B", the row has only the channel.
					// An empty cell is added so that column positions stay aligned with the
					// headers.
					if (valueList[valueId].size() == 1) {
						valueList[valueId].add(new String(""));
					}
					valueId++;
				}
			}

			Vector hostLuns = null;
			Iterator i;

			boolean first = true;

			try {
				hostLuns = raidcmd.m_device.getHostLun(0xFF, 0,
					0xFF);
			} catch (Exception e) {
			}

			if (valCnt == 0) {
				itemList.clear();
				valueList = null;
			}

			if (valueId > 0) {
				stdOP.setValues(raidcmd.getProperty("command_show_detected_host_hba_wwn") + ":",
						2, -1,
						"", null, itemList, valueList);

				if (retVal) {
					strDetected = stdOP.getOutput();

				} else {
					strDetected = stdOP.getResult();
				}
			}

			itemList.clear();
			itemList.add("Host-ID/WWN");
			itemList.add("Name");

			valueList = null;
			// hostLuns stays null if the lookup above throws. It is also used for the
			// symbolic-name table.
			valueList = new ArrayList[hostLuns.size()];

			int cnt = 0;

			for (i = hostLuns.iterator(); i.hasNext();) {
				LunPackage entry = (LunPackage) i.next();
				valueList[cnt] = new ArrayList();

				valueList[cnt].add(entry.getHostId());
				valueList[cnt].add(entry.getAliasName());
				++cnt;
				first = false;

			}

			if (cnt != 0) {
				stdOP.setValues("Symbolic names for host WWN:",
						2, 0,
						"", null, itemList, valueList);

				if (retVal) {
					strSymbolic = stdOP.getOutput();

				} else {
					strSymbolic = stdOP.getResult();
				}
			} else {
				itemList.clear();

				valueList = null;

				stdOP.setValues("", 2, 0,
						"", null, itemList, valueList);

				if (retVal) {
					strSymbolic = stdOP.getOutput();
				} else {
					strSymbolic = stdOP.getResult();
				}
			}

			raidcmd.println(strFibre + strDetected + strSymbolic);

			return stdOP.getRetCode();
		}

	}

	/**
	 * Prints the allowed stripe sizes for each RAID level, for every level or for a
	 * comma-separated list in arrayParms[1]. Any unknown name rejects the whole command.
	 */
	public int getLdStripesizeList(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		int[] raidLevels = null;
		ArrayList itemList;
		ArrayList[] valueList;
		int cnt;
		int tol;
		ValidValueList[] stripeList;
		if (arrayParms.length == 2) {
			String[] ids = arrayParms[1].split(",");
			raidLevels = new int[ids.length];
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i].toLowerCase();
				if (id.equalsIgnoreCase("nr")) {
					raidLevels[i] = -1;
					continue;
				}
				if (id.equalsIgnoreCase("r0")) {
					raidLevels[i] = 0;
					continue;
				}
				if (id.equalsIgnoreCase("r1")) {
					raidLevels[i] = 1;
					continue;
				}
				// User RAID names map to stripe table indices, not to level numbers: r3 is 2, r5
				// is 4, r6 is 5, and index 3 is never produced.
				if (id.equalsIgnoreCase("r3")) {
					raidLevels[i] = 2;
					continue;
				}
				if (id.equalsIgnoreCase("r5")) {
					raidLevels[i] = 4;
					continue;
				}
				if (id.equalsIgnoreCase("r6")) {
					raidLevels[i] = 5;
					continue;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_invalid_raid_level", new String[]{ids[i] + ""});
				}
			}
		}
		valueList = null;
		itemList = null;
		tol = 0;
		try {
			stripeList = raidcmd.m_device.getLogicalDriveStripeValueList();
			// With no filter there is one slot per stripe table entry plus one. The extra index
			// lets the loop below emit an NRAID row ahead of RAID0, which takes the k slot but not
			// a j step.
			cnt = (raidLevels == null) ? stripeList.length + 1 : raidLevels.length;
			int id = 0;
			for (int k = 0; k < cnt; k++) {
				if (raidLevels == null) {
					id = k;
				} else {
					id = raidLevels[k];
				}
				// Level index 3 has no user-facing RAID level, so it is left out of the row count.
				// The fill loop skips it the same way, so the two loops must stay in step.
				if (id == 3) {
					continue;
				}
				tol++;
			}

			if (tol != 0) {
				valueList = new ArrayList[tol];
				itemList = new ArrayList();
				itemList.add(new String("RAID-level"));
				itemList.add(new String("Available-stripe-size-in-KB"));
			}

			int k = 0;
			for (int j = 0; j < tol; j++) {
				valueList[k] = new ArrayList();
				
				if (raidLevels == null) {
					id = j;
				} else {
					id = raidLevels[j];
				}

				// NRAID is printed either as the extra row in the unfiltered list (id 0) or when
				// "nr" maps to -1. For -1 there is no stripe table lookup; the code continues
				// before stripeList[id] would be indexed with -1.
				if ((raidLevels == null) && (id == 0) || id == -1) {
					valueList[k].add("NRAID");
					valueList[k++].add("128(default)");
					if (id == -1) {
						continue;
					}
					// After the NRAID row uses slot k, a fresh row is started so RAID0 still gets
					// its own entry for the same id 0.
					valueList[k] = new ArrayList();
				}

				if (id == 0) {
					valueList[k].add(new String("RAID0"));
				} else if (id == 1) {
					valueList[k].add(new String("RAID1"));
				} else if (id == 2) {
					valueList[k].add(new String("RAID3"));
				} else if (id == 3) {
					continue;
				} else if (id == 4) {
					valueList[k].add(new String("RAID5"));
				} else if (id == 5) {
					valueList[k].add(new String("RAID6"));
				}

				int[] value = stripeList[id].getValueList();
				String val = "";

				for (int i = 0; i < value.length; i++) {
					if (i != 0) {
						val = val + ", ";
					}
					// Stripe values are stored as exponents and shown as a power of two: a stored
					// value of 8 gives 1 << 7 = 128 KB. Because of precedence the shift amount is
					// value[i] - 1.
					val = val + (1 << value[i] - 1);
					if (value[i] == stripeList[id].getDefaultValue()) {
						val = val + "(default)";
					}
				}

				valueList[k].add(new String(val));
				k++;
			}
		} catch (AgentException ae) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException ee) {
			return RaidToolLib.EIException(raidcmd);
		}
		stdOP.setValues("", 2, 0,
			"command_show_stripe_support_raid_level", new String[]{tol + ""}, itemList, valueList);
		if (retVal) {
			raidcmd.println(stdOP.getOutput());

		} else {
			raidcmd.println(stdOP.getResult());
		}
		return stdOP.getRetCode();
	}

	/**
	 * These overloads default retVal to true, the human-readable output form.
	 */
	private int GetControllerInformation(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerInformation(raidcmd, arrayParms, true);
	}

	private int GetControllerEventTrigger(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerEventTrigger(raidcmd, arrayParms, true);
	}

	private int GetControllerDiskRaidParams(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDiskRaidParams(raidcmd, arrayParms, true);
	}

	private int GetControllerDateTime(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDateTime(raidcmd, arrayParms, true);
	}

	private int GetControllerDaylightSaving(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDaylightSaving(raidcmd, arrayParms, true);
	}

	private int GetControllerRedundancyStatus(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerRedundancyStatus(raidcmd, arrayParms, true);
	}

	private int GetControllerCacheParameter(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerCacheParameter(raidcmd, arrayParms, true);
	}

	private int GetControllerDbFlushParameter(RaidCmd raidcmd, String[] parms) {
		return GetControllerDbFlushParameter(raidcmd, parms, true);
	}

	private int GetControllerDbFlushTestInfo(RaidCmd raidcmd, String[] parms) {
		return GetControllerDbFlushTestInfo(raidcmd, parms, true);
	}

	private int getAccessMode(RaidCmd raidcmd) {
		return getAccessMode(raidcmd, true);
	}

	private int getRS232Parameters(RaidCmd raidcmd, String[] arrayParms) {
		return getRS232Parameters(raidcmd, arrayParms, true);
	}

	private int GetControllerHostSideParameters(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerHostSideParameters(raidcmd, arrayParms, true);
	}

	private int getHostHBAWWN(RaidCmd raidcmd, String[] arrayParms) {
		return getHostHBAWWN(raidcmd, arrayParms, true);
	}

	private int GetControllerIscsiIQN(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerIscsiIQN(raidcmd, arrayParms, true);
	}

	private int GetControllerAllChannels(RaidCmd raidcmd, String[] arrayParms){
		return GetControllerAllChannels(raidcmd, arrayParms, true);
	}
	
	private int GetControllerDriveSideParameters(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDriveSideParameters(raidcmd, arrayParms, true);
	}

	private int GetControllerDisks(RaidCmd raidcmd, String[] parms) {
		return GetControllerDisks(raidcmd, parms, true);
	}

	private int GetControllerLogicalDrive(RaidCmd raidcmd, String[] parms) {
		return GetControllerLogicalDrive(raidcmd, parms, true);
	}

	private int GetControllerLogicalVolume(RaidCmd raidcmd, String[] parms) {
		return GetControllerLogicalVolume(raidcmd, parms, true);
	}

	private int GetPartition(RaidCmd raidcmd, String[] parms) {
		return GetPartition(raidcmd, parms, true);
	}

	private int getHostLunMaps(RaidCmd raidcmd, String[] parms) {
		return getHostLunMaps(raidcmd, parms, true);
	}
	private int getSafteDevice(RaidCmd raidcmd, String[] arrayParms){
		return getSafteDevice(raidcmd, arrayParms, true);
	}
	private int getSafteDeviceFruId(RaidCmd raidcmd, String[] arrayParms) {
		return getSafteDeviceFruId(raidcmd, arrayParms, true);
	}
}
