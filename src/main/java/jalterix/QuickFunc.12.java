package jalterix;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import tool.MapEntry;

public class QuickFunc {

	static ArrayList<Channel> mapChannels = new ArrayList<Channel>();
	private static HashMap<Integer,ArrayList<Integer>> hashSlotAChannelToSCSIIDList = new HashMap<Integer,ArrayList<Integer>>();
	private static HashMap<Integer,ArrayList<Integer>> hashSlotBChannelToSCSIIDList = new HashMap<Integer,ArrayList<Integer>>();
	private static HashMap<Integer,ArrayList<Integer>> hashChannelToLunList = new HashMap<Integer,ArrayList<Integer>>();
	/**
	 * Rebuilds the static channel and LUN tables from scratch for the highest-priority channel
	 * type. Every table is cleared first so entries from an earlier device do not carry over. The
	 * type must have a list in getChTypeListMap, because copying a null list throws.
	 */
	private static void reInitChannelLunID(Device device,int channelType){
		mapChannels.clear();
		hashSlotAChannelToSCSIIDList.clear();
		hashSlotBChannelToSCSIIDList.clear();
		hashChannelToLunList.clear();
		Integer channel;	
		String defaultMapType = QuickFunc.getHighestPriorityChannelType(device);
		ArrayList<Channel> toMapChannelList = new ArrayList<Channel>(device.getChTypeListMap().get(defaultMapType));
		for (Channel chl : toMapChannelList){
			// Channels in an iSCSI group are kept only through their MCS group master, so each
			// group is entered once under the master's physical channel number.
			if((chl.getIscsiGroupIdx() < 0) || QuickFunc.isChlMcsGrpMaster(device, chl.getPhysicalChannelNumber())){
				channel = new Integer(chl.getPhysicalChannelNumber());
				mapChannels.add(chl);
				hashSlotAChannelToSCSIIDList.put(channel, getScsiIdListForSlotA(chl));
				hashSlotBChannelToSCSIIDList.put(channel, getScsiIdListForSlotB(chl));
				hashChannelToLunList.put(channel, getLunListForChannel(chl));
			}
		}
	}
	private static HashMap<Integer,ArrayList<Integer>> getHashChannelToLunList(){
		// Creates the table when none is set, so callers never receive null.
		if (hashChannelToLunList == null){
			hashChannelToLunList = new HashMap<Integer,ArrayList<Integer>>();
		}
		return hashChannelToLunList;
	}
	/**
	 * Returns LUNs 0 through getCurrentLuns()-1 in ascending order. A count of 0 or less gives an
	 * empty list.
	 */
	public static ArrayList<Integer> getLunListForChannel(Channel rc1) {
		int lowIdx = 0;
		int maxIdx = 0;
		ArrayList<Integer> tmpLun = new ArrayList<Integer>();
		lowIdx = 0;
		maxIdx = rc1.device.getPage61().getCurrentLuns()-1;
		for(int i = lowIdx;i<=maxIdx;i++){
			tmpLun.add(new Integer(i));
		}
		return tmpLun;
	}
	/**
	 * Returns false as soon as any existing mapping on the channel, SCSI id and LUN conflicts.
	 * With the new filter, the decision is handed to the device's own check, which also takes
	 * actualLun and hostID into account.
	 */
	public static boolean isMapAvailable(Device device,MapEntry map,boolean isFilter){
		if (device.isSupportNewFilter){
			return device.isMapAvailable(map.channel, map.scsiID, map.lun, map.actualLun, map.hostID);
		}else{
			if(device.isSimpleMapped(map.channel, map.scsiID, map.lun) != 0) return false;
			if(device.isWildCardMapped(map.channel, map.scsiID, map.lun) !=0) return false;
			if (device.supportFilter()) {
				if (!isFilter) {
					//create unfilter map
					if (device.isFilterMapped(map.channel, map.scsiID, map.lun) == 1) {
						return false;
					}
					
				} else {
					//create filter map
					if (!device.isSupportNewFilter) {
						if (device.isFilterMappedByHostID(map.channel, map.scsiID, map.lun, map.hostID) == 1) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Returns true when the target cannot take this map, which is the opposite sense of
	 * isMapAvailable. A return of true means no new map should be made. Any exception is also
	 * reported as mapped, so a failed lookup never lets a map be created.
	 */
	public static boolean isLunMapped(
			Device device ,
			int chlNo,
			int scsiId,
			int lunNo,
			boolean isFilter, 
			String hostID, 
			String mask, 
			String groupName, 
			int priority,
			boolean isBootable,
			int filterType,
			int writeMode) {
		try {
			boolean enableFilter = device.supportFilter();
			boolean enableWWn = false,enableAdvIscsi=false;
			if (device.isLogicalChannelNumISCSI(chlNo)){
				if (isFilter){
					enableAdvIscsi = true;
				}
			}else{
				if (isFilter){
					enableWWn = true;
				}
			}
			// The simple, wildcard and filter checks run before the iSCSI and WWN branches, so an
			// existing mapping wins over every filter setting.
			if(device.isSimpleMapped(chlNo, scsiId, lunNo)==1) return true;
			if(device.isWildCardMapped(chlNo, scsiId, lunNo)==1) return true;
			if (!isFilter) {
				//create unfilter map
				if (device.isFilterMapped(chlNo, scsiId, lunNo) == 1) {
					return true;
				}
				
			} else {
				//create filter map
				if (!device.isSupportNewFilter) {
					if (device.isFilterMappedByHostID(chlNo, scsiId, lunNo, hostID) == 1) {
						return true;
					}
				}
			}
			if (device.isLogicalChannelNumISCSI(chlNo)) {
				String iScsiHexIdString = hostID;
				if (enableFilter){
					if (enableAdvIscsi) {
						// On an iSCSI device, when getEIObjects(30) returns no objects, a filtered
						// iSCSI map cannot be made, so the LUN is reported as mapped.
						if (device.isISCSI() && device.dataManager.getEIObjects(30).size() == 0) {
							return true;
						}
						if (device.isSupportNewFilter) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,isBootable?1:0, 
									iScsiHexIdString);
							// The new-filter check treats the LUN as free only when the list is
							// non-empty and its first value is not negative; an empty list or a
							// negative first value counts as mapped.
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								return false;
							}else{
								return true;
							}
						}else{
							return false;
						}
					}else{
						if (device.isSupportNewFilter) {
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							// When the new filter is in use, an unfiltered map asks for a host LUN
							// with mode 2 and an all-zero host id; a negative answer means no host
							// LUN is free.
							if(actualLun<0) return true;else return false;
						}else{
							return false;
						}
					}
				}else{
					if (device.isSupportNewFilter) {
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						
						if(actualLun<0) return true;else return false;
					}else{
						return false;
					}
				}
			}
			
			/*
			 * wwn sas
			 */
			{
				String grpName = groupName;
				String strId = hostID;
				String strMask = mask;
				if (enableFilter) {
					if (enableWWn) {
	
						// Cuts the id just before an opening parenthesis and also drops the
						// character in front of it; e.g. "ABCD (x)" becomes "ABCD". A '(' at index
						// 0 makes substring(0,-1) throw, which the catch turns into true.
						int a = strId.indexOf('(');
						if (a >= 0){
							strId = strId.substring(0,a-1);
						}
			
						if (strId.length() < 16) {
							// Left-pads to 16 characters by taking the last 16 of sixteen zeros
							// plus the id; e.g. "1A2B" (length 4) gives substring(4, 20) =
							// "0000000000001A2B". Ids already 16 or longer are left as they are.
							strId = (new String("0000000000000000") + strId).substring(strId.length(), strId.length() + 16);
						}
						strId = strId.toUpperCase();
						if (strMask.length() < 16) {
							strMask = (new String("0000000000000000") + strMask).substring(strMask.length(), strMask.length() + 16);
						}
					}
				}
				if (device.isSupportNewFilter) {
					if (enableFilter) {
						if (enableWWn) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,isBootable?1:0, 
									strId);
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								return false;
							}else{
								return true;
							}
						}else{
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							
							if(actualLun<0) return true;else return false;
						}
					}else{
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						
						if(actualLun<0) return true;else return false;
					}
					
				}else{
					if (enableFilter) {
						if (enableWWn) {
							return false;
						}else{
							return false;
						}
					}else{
						return false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
	/**
	 * Works through the same decision tree as isLunMapped but returns the map entries to create
	 * instead of a flag. It returns null wherever isLunMapped would return true, and also when any
	 * exception occurs. With the new filter it builds one entry per free host LUN; otherwise it
	 * builds a single entry that carries filterType.
	 */
	public static ArrayList<MapEntry> tryGetMap(
			Device device,
			int chlNo , 
			int scsiId,
			int lunNo,
			boolean isFilter , 
			String hostID , 
			String mask , 
			String groupName , 
			int priority,
			boolean isBootable,
			int filterType,
			int writeMode) {
		ArrayList<MapEntry> tmps = new ArrayList<MapEntry>();
		MapEntry tmp;
		try {
			boolean enableFilter = device.supportFilter();
			boolean enableWWn = false,enableAdvIscsi=false;
			if (device.isLogicalChannelNumISCSI(chlNo)){
				if (isFilter){
					enableAdvIscsi = true;
				}
			}else{
				if (isFilter){
					enableWWn = true;
				}
			}
			// The filter-mapped checks are only made when the device supports filters, unlike
			// isLunMapped, which makes them whatever the filter support.
			if(device.isSimpleMapped(chlNo, scsiId, lunNo)==1) return null;
			if(device.isWildCardMapped(chlNo, scsiId, lunNo)==1) return null;
			if (enableFilter) {
				if (!isFilter) {
					//create unfilter map
					if (device.isFilterMapped(chlNo, scsiId, lunNo) == 1) {
						return null;
					}
				} else {
					//create filter map
					if (!device.isSupportNewFilter) {
						if (device.isFilterMappedByHostID(chlNo, scsiId, lunNo, hostID) == 1) {
							return null;
						}
					}
				}
			}
			if (device.isLogicalChannelNumISCSI(chlNo)) {
				String iScsiHexIdString = hostID;
				if (enableFilter){
					if (enableAdvIscsi) {
						if (device.isISCSI() && device.dataManager.getEIObjects(30).size() == 0) {
							return null;
						}
						if (device.isSupportNewFilter) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,isBootable?1:0, 
									iScsiHexIdString);
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								// Only the first value is checked for being negative; the list is
								// then sorted and every value, including any other negative, is
								// turned into an entry.
								int maxBLUN = 32;
								// Orders the candidate LUNs so values below maxBLUN come before
								// those at or above it, ascending within each side; e.g. [40, 3,
								// 33, 1] becomes [1, 3, 33, 40]. Each returned entry keeps this
								// order.
								Collections.sort(actualLuns, new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										if(((Integer) o1)<maxBLUN && ((Integer) o2)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										if(((Integer) o2)<maxBLUN && ((Integer) o1)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										return ((Integer) o1)-((Integer) o2);
									}  
								});
								for (int actualLun : actualLuns) {
									tmp = new MapEntry(
											(int)chlNo,
											(int)scsiId,
											(int)lunNo,
											actualLun,
											"",
											iScsiHexIdString,
											"FFFFFFFFFFFFFFFF",
											priority);
									tmps.add(tmp);
								}
								return tmps;
							}else{
								return null;
							}
						}else{
							// This is the old-filter constructor with no actual LUN; filterType
							// and writeMode are passed in place of one.
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									"",
									iScsiHexIdString,
									"FFFFFFFFFFFFFFFF",
									filterType,
									writeMode,
									priority);
							tmps.add(tmp);
							return tmps;
						}
					}else{
						if (device.isSupportNewFilter) {
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							
							if(actualLun<0) return null;
							else {
								tmp = new MapEntry(
										(int)chlNo,
										(int)scsiId,
										(int)lunNo,
										actualLun,
										"0",
										"0000000000000000",
										writeMode,
										0);
								tmps.add(tmp);
								return tmps;
							}
						}else{
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									"0",
									"0000000000000000",
									filterType,
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}
				}else{
					if (device.isSupportNewFilter) {
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						if(actualLun<0) return null;
						else {
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									actualLun,
									"0",
									"0000000000000000",
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}else{
						tmp = new MapEntry(
								(int)chlNo,
								(int)scsiId,
								(int)lunNo,
								"0",
								"0000000000000000",
								filterType,
								writeMode,
								0);
						tmps.add(tmp);
						return tmps;
					}
				}
			}
			/*
			 * wwn sas
			 */
			{
				String grpName = groupName;
				String strId = hostID;
				String strMask = mask;
				if (enableFilter) {
					if (enableWWn) {
	
						int a = strId.indexOf('(');
						if (a >= 0){
							strId = strId.substring(0,a-1);
						}
			
						if (strId.length() < 16) {
							// The padding is applied only to filtered WWN maps; other paths use
							// fixed all-zero ids and masks.
							strId = (new String("0000000000000000") + strId).substring(strId.length(), strId.length() + 16);
						}
						strId = strId.toUpperCase();
						if (strMask.length() < 16) {
							strMask = (new String("0000000000000000") + strMask).substring(strMask.length(), strMask.length() + 16);
						}
					}
				}
				if (device.isSupportNewFilter) {
					if (enableFilter) {
						if (enableWWn) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,
									isBootable?1:0, 
									strId);
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								int maxBLUN = 32;
								Collections.sort(actualLuns, new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										if(((Integer) o1)<maxBLUN && ((Integer) o2)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										if(((Integer) o2)<maxBLUN && ((Integer) o1)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										return ((Integer) o1)-((Integer) o2);
									}  
								});
								for (int actualLun : actualLuns) {
									tmp = new MapEntry(
											(int)chlNo,
											(int)scsiId,
											(int)lunNo,
											actualLun,
											grpName,
											strId,
											strMask,
											priority);
									tmps.add(tmp);
								}
								return tmps;
							}else{
								return null;
							}
						}else{
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							if(actualLun<0) return null;
							else {
								tmp = new MapEntry(
										(int)chlNo,
										(int)scsiId,
										(int)lunNo,
										actualLun,
										"0000000000000000",
										"0000000000000000",
										writeMode,
										0);
								tmps.add(tmp);
								return tmps;
							}
						}
					}else{
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						if(actualLun<0) return null;
						else {
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									actualLun,
									"0000000000000000",
									"0000000000000000",
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}
				}else{
					if (enableFilter) {
						if (enableWWn) {
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									grpName,
									strId,
									strMask,
									filterType,
									writeMode,
									priority);
							tmps.add(tmp);
							return tmps;
						}else{
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									"0000000000000000",
									"0000000000000000",
									filterType,
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}else{
						tmp = new MapEntry(
								(int)chlNo,
								(int)scsiId,
								(int)lunNo,
								"0000000000000000",
								"0000000000000000",
								filterType,
								writeMode,
								0);
						tmps.add(tmp);
						return tmps;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * Takes the RAID level from the first media extent whose logical drive can be found and maps
	 * it to a bit value, e.g. level 3 gives 16. If no drive is found, or the level is not listed,
	 * it returns 0. spareCnt is read but not used.
	 */
	public static int getPoolRaidLevel(SAS pool){
		LogicalDrive ld;
		int ret = 0;
		ArrayList meList = new ArrayList(pool.getBelongMediaExtent());
		SASMediaExtent me;
		int spareCnt = -1;
		int raidLev = -1;
		for (Iterator i = meList.iterator();i.hasNext();) {
			me = (SASMediaExtent)i.next();
			if ((ld = pool.device.getLDObject(me.getLdLvId())) != null) {
				spareCnt = ld.getSpareDriveCount();
				raidLev = ld.getRaidLevel();
				break;
			}else{
				continue;
			}
		}
		switch(raidLev){
			case 2:
				ret = 8;
				break;
			case 3:
				ret = 16;
				break;
			case 4:
				ret = 32;
				break;
			case 6:
				ret = 128;
				break;
			case 7:
				ret = 256;
				break;
		}
		return ret;
	}
}
