package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.threads.VirtualVolumeJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import tool.Tool;

/**
 * Command handler for listing virtual volumes; the row layout is built by getVVOutput.
 */
public class SHOW implements ICommand, ICommand2 {

	/**
	 * Builds the listing for the given virtual volumes: collects per-volume
	 * values, sorts the rows by name and hands the columns to the standard output.
	 */
	static public StdOutput getVVOutput(RaidCmd raidcmd, ArrayList vvs, boolean showList)
	{
		// An empty list yields an empty value array; the header list is then passed as null so no
		// table header is printed.
		int vvSize = vvs.size();

		Device dev = raidcmd.m_device;	 

		// Create an array to indicate the columns per row
		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = new ArrayList[vvSize];

		// Locale.US keeps the decimal point a dot regardless of the host locale; one fixed
		// fraction digit, so 12 formats as "12.0".
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);


		ArrayList deduplicationVVs = new ArrayList();
		// Status and the disabling flag are declared outside the loop, so a volume that is not
		// deduplicated keeps the value left by an earlier row.
		int status = 0;
		boolean isDisablingDeduplication = false;

		long afterDedupSize = 0;
		boolean supportCompression = dev.supportCompression();
		JSONObject obj;
		JSONArray jsonArray = new JSONArray();
		// Per-volume file-system usage is fetched once for all rows. On any failure the array
		// stays empty and every file-service volume shows "--".
		if (dev.isGS()) {
			try {
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, "pool status", "poolStatus", "Get");
				obj = CommandHandler.generalGetCmdParser(oriResp, "name");
				jsonArray = (JSONArray) obj.get("data");
			}catch (Exception e) {
			}
		}
	
		for (int i = 0; i < vvSize; i++){
			String CCA = "";
			String provider = "--";
			String backupProgress = "--";
			String bucket = "--";
			String status_str = "--";
			String Reserve = "";
			BAT vv = (BAT)vvs.get(i); 
			SAS pool = vv.getOwnSAS();
			BAS basForVV = vv.getOwnBAS();
			String siFlushTimeStr = "--";
			long siFlushTime = 0;
			valueList[i] = new ArrayList();
			valueList[i].add(vv.getBATIdString());
			valueList[i].add(vv.getName());
			valueList[i].add(vv.getOwnSAS().getSASIdString());
			valueList[i].add(vv.getSize());
			// Thin provisioning adds three columns: Used, Local-Size and Min-reserve.
			if (dev.isThinProvisionSupport() == true){
				if (basForVV.isDeduplicationVolume() || basForVV.isCloudVolume()){
					try {
						HashMap<String,String> datamap = null;
						// The reserve attribute is read as "cloud/local", each part a size string
						// in MB. A value without "/" falls back to 0MB for both.
						String key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", vv.getBATIdString());
						String[] keys = new String[]{key};
						datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys);
						String cloudCapacity = ""; // unit: MB
						String localCapacity = ""; // unit: MB
						Reserve = raidcmd.m_device.getHashMapValue(datamap, key, "");
						if (Reserve != null && !Reserve.equals("")){
							try {
								cloudCapacity = Reserve.split("/")[0];
								localCapacity = Reserve.split("/")[1];
							} catch (Exception e) {
								cloudCapacity = "0MB";
								localCapacity = "0MB";
							}
						}
						long miniReserve = (long)Tool.getUnitStringSize(cloudCapacity);
						long localReserve = (long)Tool.getUnitStringSize(localCapacity);
						// The used figure is the part of the reserve not held locally plus the
						// local used size, capped at the volume size. For example, reserve
						// 500MB/200MB with 100MB used gives 300+100=400; with a size of 350 it
						// shows 350.
						afterDedupSize = Math.max(miniReserve - localReserve,0) + vv.getVVUsedSize();
						if (afterDedupSize > vv.getSize()){
							afterDedupSize = vv.getSize();
						}
						valueList[i].add((long)afterDedupSize);
						valueList[i].add(vv.getVVUsedSize() + "MB");
					} catch (Exception e) {}
				}else{
					valueList[i].add(vv.getVVUsedSize());
					valueList[i].add("--");
				}
				valueList[i].add((long)basForVV.getMinVirtualVolSize());//minimal reserve
			}
			// The Cloud-cache column is filled only when the pool has a cloud gateway; otherwise
			// it is "--".
			if (pool.hasCloudGateway()){
				try {
					basForVV.initAttribute();
				} catch (Exception e) {}
				if (basForVV.isCloudVolume()){
					status_str = basForVV.getEnableCloudStatus(vv);
					// The return value is not used here; the deduplication call below stores the
					// status.
					pool.checkandsetFullRestoreCache(basForVV, vv, false, true);
				}
				else {
					status_str = "--";
				}
				valueList[i].add(status_str);
			} else {
				valueList[i].add("--");
			}
			if (basForVV.isDeduplicationVolume()){
				status = pool.checkandsetFullRestoreCache(basForVV, vv, false, true);
				// A status of 2 makes the Deduplication column read "Disabling" instead of "Yes".
				isDisablingDeduplication = (status == 2);
			}
			// Every column after Cloud-cache exists only in the detailed listing.
			if (showList == true){
				valueList[i].add(vv.getCreateTimeString());
				valueList[i].add(vv.getLastModifyTimeString());
				valueList[i].add(vv.getNumOfDataBlockFilled());
				valueList[i].add(vv.getNumOfBATFilled());
				String strProg = "";
				ArrayList<Device> devList = RaidToolLib.getDevicePool();
				// Tier migration progress is reported only when tiering is supported and the pool
				// has at least one tier group.
				boolean isTierEnabled = pool.isStorageTieringSupport(devList, true) && pool.getTierGroupCount() > 0;
				try {
					if(isTierEnabled)
					{
						if(vv.isDataTieredMigrationInProgressIncludeDS()){
							strProg = "Tier migrating ("+vv.getTieredMigrationPercentageWithDS()+" %)";
						}
					}
					if(vv.supportReclaim()){
						VirtualVolumeJobs job = new VirtualVolumeJobs(devList);
						vv.getReclaimVolStatus(devList, job.getAgentListForFlush());
						String reclaim = vv.getReclaimStatusString();
						// Progress parts are joined with ", " so several running jobs appear in
						// one cell.
						if(strProg.length()>0) strProg += ", ";
						strProg += reclaim;

					}
					if(vv.vvRollbackInProgress())
					{
						if(strProg.length()>0) strProg += ", ";
						strProg += "Rollbacking ("+vv.getSyncPercentage()+" %)";
					}
				} catch (Exception e) {}
				if(basForVV.isCloudVolume())
				{
					String[] FullRestore_status = pool.getFullRestoreProgress(vv);
					if (!FullRestore_status[0].equals("")){
						if(strProg.length()>0) strProg += ", ";
						strProg += FullRestore_status[0];
					}
				}
				valueList[i].add(strProg);
				boolean vvIsMapped = vv.isMapped();
				valueList[i].add(vvIsMapped);
				ArrayList filters = vv.getMapInfo();
				StringBuffer sb = new StringBuffer();
				// The channel type comes from the host channel matching a mapping filter. When
				// there are several filters, the last match wins; it stays 0 when the volume is
				// unmapped.
				int MappedChannelType = 0;
				for(int fi=0; fi < filters.size(); fi++)
				{				
					filterObject filter = (filterObject) filters.get(fi);
					sb.append("CH:");
					sb.append(filter.getChannelNum());
					sb.append("/ID:");
					sb.append(filter.getScsiID());
					sb.append("/LUN:");
					sb.append(filter.getLunNum());
					if(fi!=filters.size()-1) sb.append(", ");

					if (vvIsMapped == true)
					{
						Channel[] chs = dev.getHostChannel();
						for (Channel ch : chs)
						{
							if (filter.getChannelNum() == ch.getPhysicalChannelNumber())
							{
								MappedChannelType = ch.getChannelType();
								break;
							}
						}
					}

				}
				String lunmapStr = (sb.length() == 0)?"":sb.toString();
				valueList[i].add(lunmapStr);
				ArrayList<BAT> isolateVV = QuickFunc.getUnhealtyVVs(dev);
				if (isolateVV.contains(vv)){
					valueList[i].add("Yes");
				}else{
					valueList[i].add("No");
				}
				// This must test the same condition as the Tier header block, because that block
				// adds nine headers.
				if (raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport()){
					try{
						vv.device.updateCatacityDistriOverMe(vv,vv.getOwnSAS().getBelongMediaExtent().size());
						long tierSizeList[] = vv.getDistOverTierByKB();
						long dsTierSizeList[] = vv.getDSAllocByAllTier();

						long totalTierUsedSize = 0;
						long totalDsTierUsedSize = 0;
						int j;
						// Sizes are in KB; a negative entry means the tier is not available, and
						// it prints an empty cell.
						for(j = 0; j< tierSizeList.length; j++){
							totalTierUsedSize += tierSizeList[j];
						}
						for(j = 0; j< dsTierSizeList.length; j++){
							totalDsTierUsedSize += dsTierSizeList[j];
						}
						if (totalTierUsedSize != 0){
	
							double maxSize=0;
							int tierIndex=-1;
							double allSize=0;
							// Integer percentages are truncated to hundredths, and their total can
							// fall below 100. The shortfall goes to the largest tier so the shown
							// shares add up to 100%. For example, thirds give 33.33 each, so the
							// largest tier shows 33.34.
							for(int z=0;z< tierSizeList.length;z++){
								if(maxSize < tierSizeList[z]){
									maxSize = tierSizeList[z];
									tierIndex = z;
								}
								// This sums each tier's share in hundredths of a percent; the
								// division is integer division, so the value is truncated first.
								allSize+=100.0*(((10000L*tierSizeList[z])/totalTierUsedSize)/100.0);
							}
							double addSize = ((10000.0 - allSize)/100.0);//補這個位置
	
							for(j = 0; j< tierSizeList.length; j++){
								long tierUsed = tierSizeList[j];
								if(tierUsed < 0){ //N/A
									valueList[i].add("");
								}
								else if(totalTierUsedSize ==0){
									valueList[i].add("0% ("+Tool.getSizeUnitString(tierUsed/1024)+")");
								}
								else {
									if (j==tierIndex){
										valueList[i].add((100.0*addSize+Math.floor((1000000L*tierUsed)/totalTierUsedSize/100.0))/100.0+ "% ("+ Tool.getSizeUnitString(tierUsed/1024) + ")");
									}
									else{
										valueList[i].add((10000L*tierUsed)/totalTierUsedSize/100.0+ "% ("+ Tool.getSizeUnitString(tierUsed/1024) + ")");
									}
								}
							}


						}
						else{
							for(j = 0; j< tierSizeList.length; j++){
								long tierUsed = tierSizeList[j];
								if(tierUsed < 0){ //N/A
									valueList[i].add("");
								}
								else if(totalTierUsedSize ==0){
									valueList[i].add("0% ("+Tool.getSizeUnitString(tierUsed/1024)+")");
								}
								else
									valueList[i].add(nf.format(100L*((tierUsed)*10L)/totalTierUsedSize/10L)+ "% ("+ Tool.getSizeUnitString(tierUsed/1024) + ")");
							}
						}
						for(j = 0; j< dsTierSizeList.length; j++){
							long tierDataService = dsTierSizeList[j];
							// Availability is taken from the matching tier-usage entry, which
							// assumes both arrays have the same length.
							if(tierSizeList[j] < 0){ //N/A
								valueList[i].add("");
							}
							else if(totalDsTierUsedSize ==0){
								valueList[i].add("0% ("+Tool.getSizeUnitString(tierDataService)+")");
							}
							else {
								valueList[i].add(nf.format(tierDataService==0?0.0:((10000L*tierDataService)/totalDsTierUsedSize)/100.0) + "% ("+ Tool.getSizeUnitString(tierDataService) + ")");
							}
						}
						valueList[i].add(basForVV.getTierResidedString());
					}catch (AgentException e1)
					{
						e1.printStackTrace();
					}
					catch (EIException e1)
					{
						e1.printStackTrace();
					}
				}
				valueList[i].add(MappedChannelType);
				valueList[i].add(vv.getOwnBAS().getVVFS_SYSAttribute());
				if (pool.hasCloudGateway()){
					provider = pool.providerName;
					HashMap<String,String>attrValue = pool.getAttrKeyToValue();
					String key = dataServiceCode.cloudGateway_Pool[1].replace("[ProviderID]", SAS.providerID);
					// The server value is parsed from "x:y" but never placed in a column.
					String server = attrValue.get(key).split(":")[1];
					key = dataServiceCode.cloudGateway_Pool[9].replace("[BucketID]",SAS.bucketID);
					bucket = attrValue.get(key);
					valueList[i].add(provider);
					valueList[i].add(bucket);
					try {
						vv.getOwnBAS().initAttribute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String cloudMode = "Cache";
					boolean isFullCache = false;
					long period = -1;
					String bat_MiniReserve = "--";
					ArrayList<BAT> belongSI;
					boolean isSyncInProgress = false;
					boolean isSyncComplete = false;
					ArrayList<Long> syncCloudTimeList = new ArrayList<Long>();
					long MiniReserve = 0;
					// A volume that is not a cloud volume in a gateway pool keeps the defaults:
					// Cache, no full cache, period -1 and a "--" reserve.
					if (basForVV.isCloudVolume()){
						CCA = vv.getOwnBAS().cacheMode;
						if (CCA.equalsIgnoreCase("")) {
							cloudMode = "Cache"; 
							isFullCache = false;
						}
						else if (CCA.equalsIgnoreCase("cacheentirevolume")){
							cloudMode = "Cache";
							isFullCache = true;
						}
						else if (CCA.startsWith("MinimizeCloudCapacityUtilization")) {
							cloudMode = "Tier";
						}
						// The cache period is read only in cache mode, from the first snapshot
						// image, if one exists.
						if (cloudMode.equalsIgnoreCase("cache")) {
							belongSI = vv.getBelongBASForVirtualSnapshot();
							if (belongSI.size() > 0){
								BAS basForSI;
								basForSI = (BAS) belongSI.get(0);
								period = (long)basForSI.getCloudCachePeriodValue();
							}
						}
						HashMap<String,String> datamap = null;
						key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", vv.getBATIdString());
						String[] keys = new String[]{key};
						try {
							datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys);
						} catch (Exception e) {}
						String cloudCapacity = ""; // unit: MB
						Reserve = raidcmd.m_device.getHashMapValue(datamap, key, "");
						if (Reserve != null && !Reserve.equals("")){
							try {
								cloudCapacity = Reserve.split("/")[0];
							} catch (Exception e) {
								cloudCapacity = "0MB";
							}
						}
						MiniReserve = (long)Tool.getUnitStringSize(cloudCapacity);
						bat_MiniReserve = MiniReserve +"MB";
						isSyncInProgress = false;
						ArrayList<BAT> si_list = (ArrayList<BAT>)vv.getBelongVirtualSnapshot();
						// Firmware cloud snapshots that finished syncing contribute their time.
						// One that is still syncing supplies the progress text, and once a sync is
						// seen as in progress, "done" is not written back for it.
						for (BAT si:si_list)
						{
							isSyncComplete = false;
							key = dataServiceCode.cloudGateway_CloudVolume[9].replace("[VolumeID]", si.getBATIdString());
							String type = "";
							String[] keys2 = new String[]{key};
							try {
								datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys2, false);
								type = raidcmd.m_device.getHashMapValue(datamap, key, "");
								isSyncComplete = type.startsWith("SyncComplete");
							} catch (Exception e) {
								isSyncComplete = false;
							} 
							if (si.isCloudSIbyFW()&&isSyncComplete) syncCloudTimeList.add(si.getActActualTime());
							else if(si.isCloudSIbyFW()&&type.startsWith("SyncInProgress")) {
								backupProgress = type.split(":")[1];
								isSyncInProgress = true;
							}
							if (si.isCloudSIbyFW()&&(!isSyncInProgress)) backupProgress = "done";
						}

						for (int k = 0; k<syncCloudTimeList.size();k++) {
							if(syncCloudTimeList.get(k)>siFlushTime) siFlushTime = syncCloudTimeList.get(k);
						}
						// The stored time has the constant 946656000 seconds added, then the local
						// raw offset. It is formatted only when some snapshot completed.
						if (siFlushTime > 0){
							siFlushTime = siFlushTime + (long)946656000;
							try {
								TimeZone tz = TimeZone.getDefault();
								siFlushTime = siFlushTime + (long)(tz.getRawOffset()/1000);
								siFlushTimeStr = Device.chkOffsetDst(dev, siFlushTime);

							} catch (Exception e) {
								
							}
							
						}
						
						

					}
					valueList[i].add(cloudMode);
					valueList[i].add(isFullCache);
					valueList[i].add(period);
					valueList[i].add(bat_MiniReserve);
					valueList[i].add(siFlushTimeStr);
					valueList[i].add(basForVV.isDeduplicationIOfirst());
					valueList[i].add(basForVV.isCloudDeduplication(vv.getBATIdString()));
					valueList[i].add(backupProgress);
				}
				else{
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("false");
					valueList[i].add("false");
					valueList[i].add(0);
				}
				valueList[i].add(basForVV.isDeduplicationVolume() ? (isDisablingDeduplication ? "Disabling" : "Yes") : "No");
				if (basForVV.isDeduplicationVolume()){
					HashMap<String,String> datamap = null;
					String key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", vv.getBATIdString());
					String[] keys = new String[]{key};
					try {
						datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys);
					} catch (Exception e) {}
					String cloudCapacity = ""; // unit: MB
					String localCapacity = ""; // unit: MB
					Reserve = raidcmd.m_device.getHashMapValue(datamap, key, "");
					if (Reserve != null && !Reserve.equals("")){
						try {
							cloudCapacity = Reserve.split("/")[0];
							localCapacity = Reserve.split("/")[1];
						} catch (Exception e) {
							cloudCapacity = "0MB";
							localCapacity = "0MB";
						}
					}
					long miniReserve = (long)Tool.getUnitStringSize(cloudCapacity);
					valueList[i].add(miniReserve +"MB");//miniReserve
					valueList[i].add(vv.getVVUsedSize());
					
					valueList[i].add(basForVV.getDeduplicationThreshold());
					valueList[i].add(basForVV.isDeduplicationIOfirst());
					// The Compression column exists only when the device supports it, both here
					// and in the header list.
					if(supportCompression){
						valueList[i].add(basForVV.isCompression());
					}
				}
				else{
					valueList[i].add("--");
					valueList[i].add("--");
					// When the volume is not deduplicated, the threshold placeholder shows "50".
					valueList[i].add("50");
					valueList[i].add("false");
					if(supportCompression){
						valueList[i].add(false);
					}
				}
				Boolean assignRemote = vv.device.isVVAssignedRemote(vv.getBATUid()) && vv.device.getMeHostInfo(vv.getBATUid()) != null;
				valueList[i].add(Boolean.toString(assignRemote));
				valueList[i].add(vv.isThinProvision() ? "Yes" : "No");
				String fileSystem = vv.getOwnBAS().getVVFS_SYSAttribute(); 
				// Only the DATA_A, DATA_B and AUTO file-system attributes mark a file-service
				// volume. Its used size is converted from bytes to MB, for example 2097152 becomes
				// 2.
				if (fileSystem != null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO"))){
					valueList[i].add("Yes");
					boolean isVVExist = false;
					int index = 0;
					try {
						while (index < jsonArray.length()) {
							JSONObject vvId = (JSONObject) jsonArray.get(index);
							if (vvId.getString("name").equals(vv.getBATIdString())) {
								isVVExist = true;
								String VVused = ((JSONObject) jsonArray.get(index)).getString("used");
								valueList[i].add((long)Long.parseLong(VVused) / 1024L / 1024L);
								valueList[i].add(false);
								break;
							}
							index++;
						}
						if (!isVVExist) {
							valueList[i].add("--");
							// The duplicated-error column takes the mapped flag when the pool
							// status has no entry for this volume.
							valueList[i].add(vvIsMapped);
						}
					}catch (Exception e){
						
					}
				}else{
					valueList[i].add("No");
					valueList[i].add("--");
					valueList[i].add(false);
				}
			
			}
		}
		// Rows are sorted by name: letters first, then the digits parsed as a number. For example,
		// vol2 sorts before vol10. If either name has no digits, the two rows compare as equal.
		Arrays.sort(valueList, new java.util.Comparator<ArrayList>()  
		{

			String reA = "[^a-zA-Z]";
			String reN = "[^0-9]";
			public int compare(ArrayList arg0, ArrayList arg1) {
				String partAName = arg0.get(1).toString();
				String partBName = arg1.get(1).toString();

				// sort by string
				String aA = partAName.replaceAll(reA, "");
				String bA = partBName.replaceAll(reA, "");
				if(aA.equals(bA)) {
					double aN = 0;
					double bN = 0;
					try {
						aN = Double.parseDouble(partAName.replaceAll(reN, ""));
						bN = Double.parseDouble(partBName.replaceAll(reN, ""));
					}
					catch (Exception e)
					{
						return 0;
					}
					
					return (aN==bN)?0:(aN>bN)?1:-1;
				}
				else {
					return aA.compareTo(bA);
				}
			}

		});
		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LV-ID");
		itemList.add("Size");
		if (dev.isThinProvisionSupport() == true){
			itemList.add("Used");
			itemList.add("Local-Size");
			itemList.add("Min-reserve");
		}
		itemList.add("Cloud-cache");
		if(showList == true)
		{
			itemList.add("Creation-time");
			itemList.add("Last-modification-time");
			itemList.add("Valid-filled-block");
			itemList.add("Total-filled-block");
			itemList.add("Progress");
			itemList.add("Mapped");
			itemList.add("Mapping");
			itemList.add("Isolated");
			if (raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport()){
				itemList.add("Tier 0");
				itemList.add("Tier 1");
				itemList.add("Tier 2");
				itemList.add("Tier 3");
				itemList.add("(Tier 0 dataservice)");
				itemList.add("(Tier 1 dataservice)");
				itemList.add("(Tier 2 dataservice)");
				itemList.add("(Tier 3 dataservice)");
				itemList.add("Reside");
			}
			itemList.add("(MappedChannelType)");
			itemList.add("(FS_SYS)");
			itemList.add("Provider");
			itemList.add("Container");				
			itemList.add("Cache-mode");
			itemList.add("(isFullCache)");
			itemList.add("Cache-period");
			itemList.add("Cache-size");
			itemList.add("Flush-Time");
			itemList.add("Cloud-IO-First");
			itemList.add("Cloud-dedup");
			itemList.add("Backup-progress");
			itemList.add("Deduplication");
			itemList.add("(Deduplication-Original-Size)");
			itemList.add("(Non-deduplication size)");
			itemList.add("Capacity-threshold");
			itemList.add("IO-First");
			if(supportCompression){
				itemList.add("Compression");
			}
			itemList.add("(AssignRemote)");
			itemList.add("(isThinProvision)");
			itemList.add("Volume-for-File-Service");
			itemList.add("File-System-Used-Size");
			itemList.add("File-System-Folder-Ptah-Duplicated-Error");
		}

		if (showList == true){
			// Display mode 1 is the detailed listing and 2 is the short one.
			raidcmd.stdOP.setValues("", 1, -1, "", null, (vvs.size() == 0)?null:itemList, valueList);
		}else{
			raidcmd.stdOP.setValues("", 2, -1, "", null, (vvs.size() == 0)?null:itemList, valueList);
		}

		return raidcmd.stdOP;

	}

}
