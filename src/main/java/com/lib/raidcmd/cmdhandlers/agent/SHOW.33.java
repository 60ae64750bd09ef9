package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.DeviceStatPoller;
import com.lib.raidcmd.utils.StatisticTool;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {

	StdOutput stdOP;

	private ArrayList[] getTierStatPoolOutput(SAS pool, long[] resideSizeByTier, NumberFormat nf, int minUsedTier, int maxUsedTier) {
		int curIdx = 0;		
		ArrayList[] valueList = new ArrayList[pool.getExistTiers().size()];
		try {
		    // A failure here is only logged; the statistics refresh and the table are still
		    // produced from whatever data the pool already holds.
		    pool.device.refreshMediaExtents(pool.getSASUid());
		} catch (Exception exx) {
	        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
		}
        pool.refreshStatistics();
        HashSet<Long> basIDs = new HashSet();
		ArrayList BATs = pool.getBelongBAT();        
        for (int k = 0; k < BATs.size(); k++) {
            BAT bat = (BAT) BATs.get(k);
            if (bat.isVirtualSnapshot() || bat.isVirtualVolume()) {
                // A BAS can own several BATs, so the set makes sure each BAS has its capacity
                // distribution refreshed only once per call.
                if (!basIDs.contains(((BAS)(bat.getOwnBAS())).getBASUid())) {
                    basIDs.add(((BAS)(bat.getOwnBAS())).getBASUid());
                    try {
                        bat.device.updateCatacityDistriOverMe(bat, pool.getBelongMediaExtent().size());
                    } catch (Exception e) {
                        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", e);
                    }
                }
            }
        }
		long poolPromotedSize = 0, poolDemotedSize = 0, poolMigrateInSize = 0, poolMigrateOutSize = 0, poolResideSize = 0;
		// Tiers 0 to 3 are always summed, whatever minUsedTier and maxUsedTier are, so the
		// percentages are shares of the whole pool.
		for (int tierLev = 0; tierLev < 4; tierLev++) {
			poolPromotedSize +=  pool.getPromotedSizeMBByTier(tierLev);
			poolDemotedSize += pool.getDemotedSizeMBByTier(tierLev);
			poolMigrateInSize += pool.getMigrationInSizeMBByTier(tierLev);
			poolMigrateOutSize += pool.getPromotedSizeMBByTier(tierLev) + pool.getDemotedSizeMBByTier(tierLev);
			poolResideSize += resideSizeByTier[tierLev];
		}
		float[] promotePerc = new float[4], demotePerc = new float[4],
				migInPerc = new float[4], migOutPerc = new float[4], residePerc = new float[4];
		float totalPromotePerc = 0, totalDemotePerc = 0, totalMigInPerc = 0, totalMigOutPerc = 0, totalResidePerc = 0;
		for (int tierLev = 0; tierLev < 4; tierLev++) {
			long promotedSize =  pool.getPromotedSizeMBByTier(tierLev);
			long demotedSize = pool.getDemotedSizeMBByTier(tierLev);
			// Each percentage is formatted with nf and parsed back, so the totals below add up the
			// values as they will be displayed, not the unrounded ones.
			promotePerc[tierLev] = Float.parseFloat(nf.format(poolPromotedSize == 0 ? 0.0 : ((double) promotedSize / poolPromotedSize) * 100.0));
			totalPromotePerc += promotePerc[tierLev];
			demotePerc[tierLev] = Float.parseFloat(nf.format(poolDemotedSize == 0 ? 0.0 : ((double) demotedSize / poolDemotedSize) * 100.0));
			totalDemotePerc += demotePerc[tierLev];
			migInPerc[tierLev] = Float.parseFloat(nf.format(poolMigrateInSize == 0 ? 0.0 : ((double) pool.getMigrationInSizeMBByTier(tierLev) / poolMigrateInSize) * 100.0));
			totalMigInPerc +=  migInPerc[tierLev];
			migOutPerc[tierLev] = Float.parseFloat(nf.format(poolMigrateOutSize == 0 ? 0.0 : ((double) (promotedSize + demotedSize) / poolMigrateOutSize) * 100.0));
			totalMigOutPerc += migOutPerc[tierLev];
			residePerc[tierLev] = Float.parseFloat(nf.format(poolResideSize == 0 ? 0.0 : (double) resideSizeByTier[tierLev] / poolResideSize  * 100.0));
			totalResidePerc += residePerc[tierLev];
		}
		// put the rounding remainder on the first tier that stays positive so the column sums to 100%
		if (totalPromotePerc > 0 && totalPromotePerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = promotePerc[tierLev] + (100.0f - totalPromotePerc);
				if (tmp > 0.0f) {
					promotePerc[tierLev] = tmp;
					break;
				}
			}
		}
		if (totalDemotePerc > 0 && totalDemotePerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = demotePerc[tierLev] + (100.0f - totalDemotePerc);
				if (tmp > 0.0f) {
					demotePerc[tierLev] = tmp;
					break;			
				}
			}
		}
		if (totalMigInPerc > 0 && totalMigInPerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = migInPerc[tierLev] + (100.0f - totalMigInPerc);
				if (tmp > 0.0f) {
					migInPerc[tierLev] = tmp;
					break;					
				}
			}
		}
		if (totalMigOutPerc > 0 && totalMigOutPerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = migOutPerc[tierLev] + (100.0f - totalMigOutPerc);			
				if (tmp > 0.0f) {
					migOutPerc[tierLev] = tmp;
					break;
				}
			}
		}
		if (totalResidePerc > 0 && totalResidePerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {				
				float tmp = residePerc[tierLev] + (100.0f - totalResidePerc);
				if (tmp > 0.0f) {
					residePerc[tierLev] = tmp;
					break;
				}
			}
		}
		for (int tierLev = 0; tierLev < 4; tierLev++) {
            // Only tiers between minUsedTier and maxUsedTier, inclusive, get a row.
            if (tierLev < minUsedTier || tierLev > maxUsedTier) continue;
	        long size = pool.getTierSize(tierLev);
	        // A tier with no capacity in this pool gets no row, so entries at the end of valueList
	        // can stay null.
	        if (size <= 0) {continue;}
	        long promotedSize =  pool.getPromotedSizeMBByTier(tierLev);
	        long demotedSize = pool.getDemotedSizeMBByTier(tierLev);
	        long migrationInSize = pool.getMigrationInSizeMBByTier(tierLev);
	        long migrateOutSize = promotedSize + demotedSize;
	        valueList[curIdx] = new ArrayList();
	        // The pool name is printed only on the row for the lowest used tier; the other rows
	        // get a blank so they read as one group.
	        valueList[curIdx].add(tierLev == minUsedTier ? pool.getName() : " ");
	        valueList[curIdx].add("T" + Integer.toString(tierLev));
	        // The promoted column stays empty on the lowest used tier, and the demoted column
	        // stays empty on the highest one.
	        valueList[curIdx].add( tierLev == minUsedTier ? "" : Tool.getSizeUnitString(promotedSize) + "(" + nf.format(promotePerc[tierLev]) + "%)");
	        valueList[curIdx].add( tierLev == maxUsedTier ? "" : Tool.getSizeUnitString(demotedSize) + "(" + nf.format(demotePerc[tierLev]) + "%)");
	        valueList[curIdx].add(Tool.getSizeUnitString(migrationInSize) + "(" + nf.format(migInPerc[tierLev]) + "%)");
	        valueList[curIdx].add(Tool.getSizeUnitString(resideSizeByTier[tierLev]) + "(" + nf.format(residePerc[tierLev]) + "%)");
	        curIdx++;
		}
		return valueList;
	}

	/**
	 * Builds one group of rows per virtual volume in the pool. It also adds each volume's reside
	 * size to resideSizeByTier, which the caller owns, so getTierStatPoolOutput sees those totals
	 * only if it runs after this method.
	 */
	private ArrayList[] getStatTierVVOutput(RaidCmd raidcmd, long[] resideSizeByTier, SAS pool, NumberFormat nf, int minUsedTier, int maxUsedTier) {
		ArrayList VVs = pool.getBelongVirtualVol();
		ArrayList[] valueList = new ArrayList[pool.getExistTiers().size() * VVs.size()];
		int curIdx = 0;
		for (Object obj : VVs) {
			BAT vv = (BAT)obj;
			BAS bas = (BAS)vv.getOwnBAS();
			ArrayList<dataServiceCode.TierValueEntry> entryList = bas.getTierOptimalDistribution();
			vv.refreshStatistics();
            try {
                // The media extent count comes from the volume's own SAS. A failure is only
                // logged, and the volume's rows are still built.
                vv.device.updateCatacityDistriOverMe(vv, ((SAS)vv.getOwnSAS()).getBelongMediaExtent().size());
            } catch (Exception e) {
                Tool.printDebugMsg("vv " + vv.getBATIdString() + ", refreshStatistics ", e);
            }
			long vvPromotedSize = 0, vvDemotedSize = 0, vvMigrateInSize = 0, vvMigrateOutSize = 0;
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				vvPromotedSize +=  vv.getPromotedSizeMBByTier(tierLev);
				vvDemotedSize += vv.getDemotedSizeMBByTier(tierLev);
				vvMigrateInSize += vv.getMigrationInSizeMBByTier(tierLev);
				vvMigrateOutSize += vv.getPromotedSizeMBByTier(tierLev) + vv.getDemotedSizeMBByTier(tierLev);
			}
			float[] promotePerc = new float[4], demotePerc = new float[4],
					migInPerc = new float[4], migOutPerc = new float[4];
			float totalPromotePerc = 0, totalDemotePerc = 0, totalMigInPerc = 0, totalMigOutPerc = 0;
			for (int tierLev = 0; tierLev < 4; tierLev++) {				
				long promotedSize =  vv.getPromotedSizeMBByTier(tierLev);
				long demotedSize = vv.getDemotedSizeMBByTier(tierLev);
				promotePerc[tierLev] = Float.parseFloat(nf.format(vvPromotedSize == 0 ? 0.0 : ((double) promotedSize / vvPromotedSize) * 100.0));
				totalPromotePerc += promotePerc[tierLev]; 
				demotePerc[tierLev] = Float.parseFloat(nf.format(vvDemotedSize == 0 ? 0.0 : ((double) demotedSize / vvDemotedSize) * 100.0));
				totalDemotePerc += demotePerc[tierLev];
				migInPerc[tierLev] = Float.parseFloat(nf.format(vvMigrateInSize == 0 ? 0.0f : ((float) vv.getMigrationInSizeMBByTier(tierLev) / vvMigrateInSize) * 100.0f));
				totalMigInPerc +=  migInPerc[tierLev];
				migOutPerc[tierLev] = Float.parseFloat(nf.format(vvMigrateOutSize == 0 ? 0.0 : ((double)(promotedSize + demotedSize) / vvMigrateOutSize) * 100.0));
				totalMigOutPerc += migOutPerc[tierLev];
			}
			// put the rounding remainder on the first tier that stays positive so the column sums to 100%
			if (totalPromotePerc > 0 && totalPromotePerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {
					float tmp = promotePerc[tierLev] + (100.0f - totalPromotePerc);
					if (tmp > 0.0f) {
						promotePerc[tierLev] = tmp;
						break;
					}
				}
			}
			if (totalDemotePerc > 0 && totalDemotePerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {
					float tmp = demotePerc[tierLev] + (100.0f - totalDemotePerc);
					if (tmp > 0.0f) {
						demotePerc[tierLev] = tmp;
						break;					
					}
				}
			}
			if (totalMigInPerc > 0 && totalMigInPerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {
					float tmp = migInPerc[tierLev] + (100.0f - totalMigInPerc);
					if (tmp > 0.0f) {
						migInPerc[tierLev] = tmp;
						break;
					}
				}
			}
			if (totalMigOutPerc > 0 && totalMigOutPerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {					
					float tmp = migOutPerc[tierLev] + (100.0f - totalMigOutPerc);
					if (tmp > 0.0f) {
						migOutPerc[tierLev] = tmp;
						break;
					}
				}
			}
			for (int tierLev = 0; tierLev < 4; tierLev++) {
                if (tierLev < minUsedTier || tierLev > maxUsedTier) continue;
		        // Rows are skipped by the pool's tier size, not the volume's, so every volume
		        // shows the same set of tiers as the pool.
		        if (pool.getTierSize(tierLev) <= 0) {continue;}
		        long promotedSize = vv.getPromotedSizeMBByTier(tierLev);
		        long demotedSize = vv.getDemotedSizeMBByTier(tierLev);
		        long migrationInSize = vv.getMigrationInSizeMBByTier(tierLev);
		        long migrateOutSize = promotedSize + demotedSize;
				dataServiceCode.TierValueEntry entry = getTierValueEntryByTier(entryList, tierLev);				
				// A tier with no entry counts as 0%. percentValue must hold an integer string,
				// because anything else makes Integer.parseInt throw.
				double residePercentage = entry == null ? 0 : Integer.parseInt(entry.percentValue());
				// Example: 25% of a 400 MB volume gives Math.round(0.25 * 400) = 100 MB.
				long resideSize = Math.round((residePercentage / 100) * vv.getVVSize());
				// This adds to the shared array, so a second call with the same array counts every
				// volume twice.
				resideSizeByTier[tierLev] += resideSize;
		        valueList[curIdx] = new ArrayList();
		        valueList[curIdx].add(tierLev == minUsedTier? vv.getName() : " ");
		        valueList[curIdx].add("T" + Integer.toString(tierLev));
		        valueList[curIdx].add( tierLev == minUsedTier ? "" : Tool.getSizeUnitString(promotedSize) + "(" + nf.format(promotePerc[tierLev]) + "%)");
		        valueList[curIdx].add( tierLev == maxUsedTier ? "" : Tool.getSizeUnitString(demotedSize) + "(" + nf.format(demotePerc[tierLev]) + "%)");
		        valueList[curIdx].add(Tool.getSizeUnitString(migrationInSize) + "(" + nf.format(migInPerc[tierLev]) + "%)");
		        // The reside percentage comes straight from the optimal distribution entry and is
		        // not rounded to sum to 100 like the other columns.
		        valueList[curIdx].add(Tool.getSizeUnitString(resideSize) + "(" + nf.format(residePercentage) + "%)");
		        curIdx++;
			}
		}
		return valueList;
	}

	/**
	 * Returns the first entry whose tier matches, or null when none does.
	 */
	public dataServiceCode.TierValueEntry getTierValueEntryByTier(ArrayList<dataServiceCode.TierValueEntry> entryList, int tier) {
		dataServiceCode.TierValueEntry ret = null;
		for (int i = 0; i < entryList.size(); i++) {
			dataServiceCode.TierValueEntry entry = entryList.get(i);
			if (entry.getTier() == tier) {
				ret = entry;
				break;
			}			
		}
		return ret;
	}

	/**
	 * Accepts 2 to 7 parameters, and arrayParms[1] picks the statistic. Any output= parameter is
	 * checked and has its surrounding quotes removed, in place, before the handler runs.
	 */
	private int showStat(RaidCmd raidcmd, String[] arrayParms) throws AgentException, EIException {
		if (arrayParms.length > 7)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[7] + "" });
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		for (int i = 0; i < arrayParms.length; i++) {						
			if (arrayParms[i] != null && arrayParms[i].toLowerCase().startsWith("output=")) {
				// The split drops a trailing empty part, so a bare "output=" gives one element and
				// is rejected. A value that contains its own '=' gives more than two parts and is
				// rejected too.
				String[] spl = arrayParms[i].split("=");
				if (spl.length != 2)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
				if (spl[1].length() == 0)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
				spl[1] = spl[1].trim();
				// A lone quote character both starts and ends with '"', which is why the length
				// check is needed. A pair of quotes with nothing between them becomes an empty
				// output= value.
				if (spl[1].startsWith("\"") && spl[1].endsWith("\"")) {
					if (spl[1].length() == 1) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
					arrayParms[i] = "output=" + spl[1].substring(1, spl[1].length() - 1);
				}
			}
		}
		if (arrayParms[1].equalsIgnoreCase("ctlr") || arrayParms[1].equalsIgnoreCase("controller")) {
			return showControllerStat(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("mem")) {
			return showMemUsageStat(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("disk")) {
			return showDiskStat(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("tier") && raidcmd.getCLIMode().supportFullTier()) {
			return showTierStat(raidcmd, arrayParms);
		} else {			
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		}
	}

	private int showChannelStat(RaidCmd raidcmd, String[] arrayParms) {
		return showChannelStat(raidcmd, arrayParms, stdOP);
	}

	/**
	 * Prints one row per host channel. Channels are counted first so that valueList can be given
	 * an exact size.
	 */
	private int showChannelStat(RaidCmd raidcmd, String[] arrayParms, StdOutput stdOP) {		
		boolean isRedundant = raidcmd.m_device.supportRedundantStatistics() && raidcmd.m_device.isRedundantEnabled();
		Device device = raidcmd.m_device;
		ArrayList<Channel> channels = (ArrayList<Channel>) device.dataManager.getEIObjects(10);
		Boolean isCtrlSelectedToView = device.getControllerSlot() == 0;
		DeviceStatPoller statPoller = raidcmd.m_statPoller;
		StatisticTool statisticTool = raidcmd.m_statTool;
		// The statistic tool is created on first use and stored on raidcmd, so later calls reuse
		// it.
		if (statisticTool == null) {
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Ch-ID");
		itemList.add("Pri-Read");
		itemList.add("Pri-Write");
		itemList.add("Sec-Read");
		itemList.add("Sec-Write");
		itemList.add("Pri-IOPS-Read");
		itemList.add("Pri-IOPS-Write");
		itemList.add("Sec-IOPS-Read");
		itemList.add("Sec-IOPS-Write");
		ArrayList[] valueList = null;
		HashMap<Integer, Boolean> fileChannel = new HashMap<Integer, Boolean>();
		int len = 0, idx = 0;
		for (Channel channel : channels) {			
			// && binds tighter than ||. A channel is left out when it is a network channel with
			// mode bit 0 clear, or when it is not a host channel at all.
			if (channel.getChannelType() == Channel.Network && (channel.getChannelMode() & 0x1) == 0 || !channel.isHost()) {
				if (device.isGS() && (channel.getChannelMode() & 513) != 1 && channel.getChannelOwner() != 0 && !channel.isManagementPort()) {					
					fileChannel.put(channel.getPhysicalChannelNumber(), true);
				}
			} else {			
				// On GS devices, internal host channels are neither counted nor shown.
				if (device.isGS()) {
					if (channel.isInternalChannel()){
						continue;
					}// ignore internal channels on GS devices
				}
				++len;
			}
		}
		valueList = new ArrayList[len];
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			// This filter has to match the counting loop above. If more channels pass here than
			// were counted, valueList[idx] runs past the end of the array.
			if (channel.getChannelType() == Channel.Network && (channel.getChannelMode() & 0x1) == 0)
				continue;
			else if (channel.isHost()) {	
				if (device.isGS() && channel.isInternalChannel()) continue; // ignore internal channels on GS devices
			} else
				continue;
			String chanStrID = "channelr" + channel.getPhysicalChannelNumber();
			statPoller.chStatPoller.getLastDataByKey(chanStrID);
			chanStrID = "channelw" + channel.getPhysicalChannelNumber();
			statPoller.chStatPoller.getLastDataByKey(chanStrID);
			valueList[idx] = new ArrayList();
			valueList[idx].add(channel.getPhysicalChannelNumber() + "");
			// Each cell holds the last sample for its key. The suffixes P and S pick the primary
			// and secondary side, r and w pick read and write, and the "io" keys are the IOPS
			// columns.
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelrP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelwP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelrS" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelwS" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliorP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliowP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliorS" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliowS" + channel.getPhysicalChannelNumber())) + "");
			++idx;
		}
		// The header reports len, the number of host channels counted above.
		stdOP.setValues("", 2, 0, "command_show_channels_shown", new String[]{len + ""}, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
}
