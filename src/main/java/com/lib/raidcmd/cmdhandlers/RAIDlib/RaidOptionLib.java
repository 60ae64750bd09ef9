/*
 * Builds the choice lists for RAID controller settings by reading value ranges and value lists
 * from the device held in a RaidCmd. Three grouping methods cover the host-side, drive-side and
 * disk-array settings. Each appends rows to a caller-supplied list, one row per setting, holding a
 * display label and the JSONArray returned by a matching per-setting builder. Every choice is a
 * JSONObject with "Input-key" (the value to submit), "Text-key" (display text, mostly fetched
 * through raidcmd.getProperty) and "Text-param" (values that fill that text). Most builders catch
 * any exception, print its stack trace and return the entries built up to that point.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.EIException;
import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.HostSideValidValueList;
import jalterix.data.ReadaheadOptionDescriptor;
import jalterix.data.ValidValueList;

import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and has no fields, so calls share state only through the Device
 * reached via raidcmd.m_device, such as the supportPowerSaving flag that the power-saving builders
 * may clear.
 */
public class RaidOptionLib {
	
	/**
	 * Appends seven host-side rows to infoList in a fixed order. Each builder queries the device
	 * separately, so one failing builder leaves its own row with an empty or partial array while
	 * the other rows still fill.
	 */
	public static void getHostSideOption(RaidCmd raidcmd, ArrayList<ArrayList> infoList){
		// Each row is a two-element list: the literal label, then the choices array. infoList is
		// only appended to and never cleared here, so calling this twice on the same list adds the
		// rows twice.
		ArrayList ItemList = new ArrayList();
		ItemList = new ArrayList();
		ItemList.add("Peripheral Device Type");
		ItemList.add(getPeriTypeItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Fibre Channel Connection Option");
		ItemList.add(getFibreOptItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Max. Number of Queued I/O");
		ItemList.add(getMaxQueueItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("LUN per Host SCSI ID");	
		ItemList.add(getLunPerIDItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Max. Concurrent Host-LUN Connections");
		ItemList.add(getMaxConcurrentHostLunItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Tags Reserved per Host-LUN Connections");
		ItemList.add(getTagReserveItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Cylinder / Head / Sector");
		ItemList.add(getCylinderHeadSectorItem(raidcmd));
		infoList.add(ItemList);
	}
	
	/**
	 * Appends ten drive-side rows in a fixed order. The two power-saving rows read the same device
	 * value list, and the level 1 builder runs first, so a failed read there clears
	 * dev.supportPowerSaving and the level 2 row also comes back empty.
	 */
	public static void getDriveSideOption(RaidCmd raidcmd, ArrayList<ArrayList> infoList){
		ArrayList ItemList = new ArrayList();
		ItemList = new ArrayList();
		ItemList.add("Auto Rebuild on Drive Swap");
		// The auto-rebuild row takes its choices from the swap check period builder.
		ItemList.add(getSwapCheckPeriodItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Drive Check Period");
		ItemList.add(getDriveCheckPeriodItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("SAF-TE/SES Device Check Period");
		ItemList.add(getSesCheckPeriodItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Disk Access Delay Time");
		ItemList.add(getDiskAccessDelayTimeItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Disk I/O Timeout");
		ItemList.add(getScsiIoTimeoutItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Maximum Number of Tags");
		ItemList.add(getMaxTagCountItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Spin Down Idle Period");			
		ItemList.add(getDriveSpindownItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Power Saving Level 1");	
		ItemList.add(getPowerSavingIdleTimeItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Power Saving Level 2");	
		ItemList.add(getPowerSavingSleepTimeItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("SSD Remaining Life Notification");			
		ItemList.add(getSSDLifeRemainingNotificationItem(raidcmd));
		infoList.add(ItemList);
	}
	
	/**
	 * Appends the three disk-array rows. These read device value lists with different selector
	 * numbers from the host-side and drive-side builders.
	 */
	public static void getDiskArrayOption(RaidCmd raidcmd, ArrayList<ArrayList> infoList){
		ArrayList ItemList = new ArrayList();
		ItemList = new ArrayList();
		ItemList.add("Maximum Drive Response Timeout");
		ItemList.add(getMaxResponseTimeoutItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("AV Optimization Mode");
		ItemList.add(getAvOptItem(raidcmd));
		infoList.add(ItemList);
		
		ItemList = new ArrayList();
		ItemList.add("Read-ahead Option for Media Editing");
		ItemList.add(getReadAheadOptItem(raidcmd));
		infoList.add(ItemList);
	}
	
	
	/**
	 * Returns a "no-dev" entry followed by one entry per peripheral type string reported by the
	 * device. The array index of each string picks its Input-key and display text.
	 */
	public static JSONArray getPeriTypeItem(RaidCmd raidcmd){
		JSONArray periTypeArray = new JSONArray();
		Device dev = raidcmd.m_device;
		HostSideValidValueList lst = null;
		try {
			lst = dev.getHostSideValidValueList(6, 1, 7);
			String[] periTypeList = lst.getTypeValueList();
			JSONObject noDev = new JSONObject();
			noDev.put("Input-key", "no-dev");
			noDev.put("Text-key", raidcmd.getProperty("HostSide_NoDevicePresent"));
			// The no-device entry uses the list's default value string as its text parameter, not
			// a string from the type list.
			noDev.put("Text-param", new String[]{lst.getDefaultValueString()});
			periTypeArray.put(noDev);
			
			// Type strings map by position: 0 dir-acc, 1 seq-acc, 2 processor, 3 cdrom, 4 scanner,
			// 5 mo, 6 storage, 7 enclosure, 8 unknown. A nine-string list gives ten entries in
			// all, counting the no-device entry.
			for(int i = 0; i < periTypeList.length; i++){
				JSONObject periTypeItem = new JSONObject();
				switch (i) {
				case 0:
					periTypeItem.put("Input-key", "dir-acc");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_DirectAccessDevice"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;			
				case 1:
					periTypeItem.put("Input-key", "seq-acc");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_SequentialAccessDevice"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;
				case 2:
					periTypeItem.put("Input-key", "processor");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_Processor"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;
				case 3:
					periTypeItem.put("Input-key", "cdrom");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_CDROM"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;			
				case 4:
					periTypeItem.put("Input-key", "scanner");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_Scanner"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;
				case 5:
					periTypeItem.put("Input-key", "mo");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_MO"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;
				case 6:
					periTypeItem.put("Input-key", "storage");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_StorageArrayController"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;			
				case 7:
					periTypeItem.put("Input-key", "enclosure");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_EnclosureServices"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;
				case 8:
					periTypeItem.put("Input-key", "unknown");
					periTypeItem.put("Text-key", raidcmd.getProperty("HostSide_UnknownDevice"));
					periTypeItem.put("Text-param", new String[]{periTypeList[i]});
					periTypeArray.put(periTypeItem);
					break;
				// Positions above 8 fall through here and add nothing, so extra type strings from
				// the device are silently dropped.
				default:
					break;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return periTypeArray;
	}
	
	/**
	 * Always offers "loop". "point-to-point" is added only when the device reports support348FW,
	 * so older devices get a single-entry array.
	 */
	public static JSONArray getFibreOptItem(RaidCmd raidcmd){
		JSONArray FibreOptItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			JSONObject loop = new JSONObject();
			loop.put("Input-key", "loop");
			loop.put("Text-key", raidcmd.getProperty("HostSide_LoopOnly"));
			// An empty parameter array means the looked-up text is shown as is.
			loop.put("Text-param", new String[]{});
			FibreOptItem.put(loop);
			
			if ( dev.support348FW ) {
				JSONObject point = new JSONObject();
				point.put("Input-key", "point-to-point");
				point.put("Text-key", raidcmd.getProperty("HostSide_PointToPointOnly"));
				point.put("Text-param", new String[]{});
				FibreOptItem.put(point);			
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return FibreOptItem;
	}
	
	public static JSONArray getMaxQueueItem(RaidCmd raidcmd){
		JSONArray maxQueueItem = new JSONArray();
		Device dev = raidcmd.m_device;
		// Both page61 reads sit outside the try block, so an exception from them reaches the
		// caller instead of being printed and swallowed.
		int minIndex = dev.getPage61().getMinHostQueCount();
		int maxIndex = dev.getPage61().getMaxHostQueCount();
		try {
			// index 0 means automatic, otherwise the queue depth is 2^(index-1)
			for (int i = minIndex; i <= maxIndex; i++) {
				JSONObject maxQueue = new JSONObject();
				if (i == 0 ) {
					maxQueue.put("Input-key", Integer.toString(0));
					maxQueue.put("Text-key", raidcmd.getProperty("HostSide_Auto"));
					maxQueue.put("Text-param", new String[]{});
				}
				else {
					// Input-key and Text-key carry the actual queue depth, not the index. For
					// example, min 0 and max 4 give Auto, 1, 2, 4 and 8.
					maxQueue.put("Input-key", Integer.toString(1 << (i - 1)));
					maxQueue.put("Text-key", Integer.toString(1 << (i - 1)));
					maxQueue.put("Text-param", new String[]{});
				}
				
				maxQueueItem.put(maxQueue);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return maxQueueItem;
	}
	
	
	/**
	 * Lists LUN counts starting at the device minimum and doubling each step up to the maximum.
	 * With min 1 and max 32 the entries are 1, 2, 4, 8, 16 and 32.
	 */
	public static JSONArray  getLunPerIDItem(RaidCmd raidcmd){
		JSONArray getLunPerIDItem = new JSONArray();
		Device dev = raidcmd.m_device;
		// Like getMaxQueueItem, these page61 reads happen before the try block, so their
		// exceptions propagate.
		int minIndex = dev.getPage61().getMinLuns();
		int maxIndex = dev.getPage61().getMaxLuns();
		try {
			// Any value the doubling does not land on is never offered. With min 1 and max 20 the
			// loop stops after 16.
			for (int i = minIndex ; i <= maxIndex ; i = (i << 1)){
				JSONObject lunItem = new JSONObject();
				lunItem.put("Input-key", Integer.toString(i));
				// A count of 1 or less uses the singular text property, and larger counts use the
				// plural one. Both receive the count as their parameter.
				if (i <= 1 ) {
					lunItem.put("Text-key",raidcmd.getProperty("HostSide_LUN"));
					lunItem.put("Text-param", new String[]{Integer.toString(i)});
				}
				else {
					lunItem.put("Text-key",raidcmd.getProperty("HostSide_LUNs"));
					lunItem.put("Text-param", new String[]{Integer.toString(i)});
				}
				
				getLunPerIDItem.put(lunItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return getLunPerIDItem;
	}
	
	public static JSONArray getMaxConcurrentHostLunItem(RaidCmd raidcmd){
		JSONArray maxConcurrentHostLunItem = new JSONArray();
		Device dev = raidcmd.m_device;		
		try {
				// Each value becomes one entry in device order. Text-key holds the raw int, not
				// looked-up text, while Input-key holds the same number as a string.
				int[] listValue = dev.getHostSideValidValueList(6, 1, 4).getValueList();
			for (int i = 0 ; i < listValue.length; i++){
				JSONObject lunItem = new JSONObject();
				lunItem.put("Input-key", Integer.toString(listValue[i]));
				lunItem.put("Text-key", listValue[i]);
				lunItem.put("Text-param", new String[]{});
				maxConcurrentHostLunItem.put(lunItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return maxConcurrentHostLunItem;
	}
	
	public static JSONArray getTagReserveItem(RaidCmd raidcmd){
		JSONArray tagReserveItem = new JSONArray();
		Device dev = raidcmd.m_device;		
		try {
			// Same entry layout as getMaxConcurrentHostLunItem, but built from a different
			// host-side value list.
			int[] listValue = dev.getHostSideValidValueList(6, 1, 5).getValueList();
			for (int i = 0 ; i < listValue.length; i++){
				JSONObject lunItem = new JSONObject();
				lunItem.put("Input-key", Integer.toString(listValue[i]));
				lunItem.put("Text-key", listValue[i]);
				lunItem.put("Text-param", new String[]{});
				tagReserveItem.put(lunItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return tagReserveItem;
	}
	
	/**
	 * Builds the cylinder/head/sector geometry choices. Input-key is a running position ("0", "1",
	 * "2", ...), not a device value, so the position of each choice in this array is what gets
	 * submitted.
	 */
	public static JSONArray  getCylinderHeadSectorItem(RaidCmd raidcmd){
		JSONArray cylinderHeadSectorItem = new JSONArray();
		Device dev = raidcmd.m_device;
		// Unlike the other builders, the catch below discards exceptions without printing. A
		// failure returns whatever entries were added, at least the default entry once the list
		// has been read.
		try{
			long[] cylinderValueList = dev.getHostSideValidValueList(6, 1, 8).getcylinderValueList();
			HashMap valueCountMap =  new HashMap();
			HostSideValidValueList lst = null;
			lst = dev.getHostSideValidValueList(6, 1, 8);
			// The map's keys are cast to Integer and its values to String[] of three strings, read
			// in cylinder, head, sector order. Entries of any other shape throw and end the build.
			valueCountMap = lst.getvalueCountMap();
			int index = 0;
			JSONObject defaultVariable = new JSONObject();
			// Position 0 is always the plain "default variable" choice, added before any device
			// geometry.
			defaultVariable.put("Input-key", Integer.toString(index));
			defaultVariable.put("Text-key",raidcmd.getProperty("HostSide_DefaultVariable"));
			defaultVariable.put("Text-param",new String[0]);
			cylinderHeadSectorItem.put(defaultVariable);
			index++;
			// Visits map keys in ascending order from 0 to cylinderValueList.length inclusive.
			// Keys outside that range are never emitted, and each key found adds exactly one
			// entry, whatever order the map iterates in.
			for (int i = 0; i < cylinderValueList.length + 1; i++) {
				Iterator keyIterator = valueCountMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					Integer key = (Integer) keyIterator.next();
					String[] valueCount = null;
					if (key.intValue() == i) { 
						valueCount = (String[])valueCountMap.get(key);
						// A triple whose cylinder equals its head and whose head ends with its
						// sector, for example all "0", is shown as another "default variable"
						// choice instead of numbers.
						if( valueCount[0].equals(valueCount[1]) && valueCount[1].endsWith(valueCount[2])){
							JSONObject cylinderHeadSector = new JSONObject();
							cylinderHeadSector.put("Input-key", new String(Integer.toString(index)));
							cylinderHeadSector.put("Text-key",raidcmd.getProperty("HostSide_DefaultVariable"));
							cylinderHeadSector.put("Text-param",new String[0]);
							cylinderHeadSectorItem.put(cylinderHeadSector);
							index++;
						}
						else{
							JSONObject cylinderHeadSector = new JSONObject();
							cylinderHeadSector.put("Input-key", new String(Integer.toString(index)));
							cylinderHeadSector.put("Text-key",raidcmd.getProperty("HostSide_CylinderHeadSector"));
							// A "0" in any field is shown as the Variable text. A nonzero cylinder
							// is shown as an upper bound, so ["1024","255","63"] gives the
							// parameters "< 1024", "255" and "63".
							String cylinder = valueCount[0].compareTo("0") == 0 ? raidcmd.getProperty("HostSide_Variable") : "< "+valueCount[0];
							String head = valueCount[1].compareTo("0") == 0 ? raidcmd.getProperty("HostSide_Variable") : valueCount[1];
							String sector = valueCount[2].compareTo("0") == 0 ? raidcmd.getProperty("HostSide_Variable") : valueCount[2];
							cylinderHeadSector.put("Text-param",new String[]{cylinder,head,sector});
							cylinderHeadSectorItem.put(cylinderHeadSector);
							index++;
						}
					}	
				}				
			}
		}
		catch (final Exception e){
			
		}
		return cylinderHeadSectorItem;		
	}
	
	/**
	 * Entries are a leading disabled "0" followed by each device value divided by 100. A raw 500
	 * becomes "5.0", as produced by Float.toString.
	 */
	public static JSONArray getSwapCheckPeriodItem(RaidCmd raidcmd){
		JSONArray swapCheckPeriodItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			int[] valueList = dev.getPageDataValueList(6, 2, 7).getValueList();
			JSONObject disabledItem = new JSONObject();
			disabledItem.put("Input-key", "0");
			disabledItem.put("Text-key", raidcmd.getProperty("general_disabled"));
			disabledItem.put("Text-param", new String[0]);
			swapCheckPeriodItem.put(disabledItem);		
			for(int i = 0 ; i < valueList.length ; i++){
				JSONObject periodItem = new JSONObject();
				periodItem.put("Input-key", Float.toString(valueList[i] / 100f));
				periodItem.put("Text-key", Float.toString(valueList[i] / 100f));
				periodItem.put("Text-param", new String[0]);
				swapCheckPeriodItem.put(periodItem);			
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return swapCheckPeriodItem;	
	}
	
	/**
	 * Same layout as getSwapCheckPeriodItem (disabled "0", then raw/100 as a float string), built
	 * from a different drive-side value list.
	 */
	public static JSONArray getDriveCheckPeriodItem(RaidCmd raidcmd){
		JSONArray driveCheckPeriodItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			int[] valueList = dev.getPageDataValueList(6, 2, 5).getValueList();
			JSONObject disabledItem = new JSONObject();
			disabledItem.put("Input-key", "0");
			disabledItem.put("Text-key", raidcmd.getProperty("general_disabled"));
			disabledItem.put("Text-param", new String[0]);
			driveCheckPeriodItem.put(disabledItem);
			for (int i = 0; i < valueList.length ; i++){
				JSONObject periodItem = new JSONObject();
				
				periodItem.put("Input-key", Float.toString(valueList[i] / 100f) );
				periodItem.put("Text-key", Float.toString(valueList[i] / 100f));
				periodItem.put("Text-param", new String[0]);
				driveCheckPeriodItem.put(periodItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return driveCheckPeriodItem;			
	}
	
	/**
	 * Same disabled-then-raw/100 layout again, built from yet another drive-side value list.
	 */
	public static JSONArray getSesCheckPeriodItem(RaidCmd raidcmd){
		JSONArray sesCheckPeriodItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			int[] valueList = dev.getPageDataValueList(6, 2, 6).getValueList();
			JSONObject disabledItem = new JSONObject();
			disabledItem.put("Input-key", "0");
			disabledItem.put("Text-key", raidcmd.getProperty("general_disabled"));
			disabledItem.put("Text-param", new String[0]);
			sesCheckPeriodItem.put(disabledItem);
			for (int i = 0; i < valueList.length ; i++){
				JSONObject periodItem = new JSONObject();
				periodItem.put("Input-key", Float.toString(valueList[i] / 100f) );
				periodItem.put("Text-key", Float.toString(valueList[i] / 100f));
				periodItem.put("Text-param", new String[0]);
				sesCheckPeriodItem.put(periodItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return sesCheckPeriodItem;	
	}
	
	/**
	 * Steps through the page62 index range and turns each index into milliseconds-style multiples
	 * of five. Index 0 becomes the no-delay entry and index 3 becomes "15".
	 */
	public static JSONArray getDiskAccessDelayTimeItem(RaidCmd raidcmd){
		JSONArray diskAccessDelayTimeItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			// These page62 reads are inside the try block, so a failure here yields an empty array
			// rather than an exception to the caller.
			int maxIndex = dev.getPage62().getMaxTimeDelayToAccess();
			int minIndex = dev.getPage62().getMinTimeDelayToAccess();
			
			for (int i = minIndex ; i <= maxIndex ; i++){
				JSONObject timeItem = new JSONObject();

				if (i == 0) {
					timeItem.put("Input-key", "0");
					timeItem.put("Text-key", raidcmd.getProperty("DriveSide_NoDelay"));
					timeItem.put("Text-param", new String[0]);
					diskAccessDelayTimeItem.put(timeItem);
				}
				else{			
					timeItem.put("Input-key", Integer.toString(i * 5) );
					timeItem.put("Text-key", Integer.toString(i * 5) );
					timeItem.put("Text-param", new String[0]);
					diskAccessDelayTimeItem.put(timeItem);
				}
			}		
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return diskAccessDelayTimeItem;			
	}
	
	/**
	 * Puts the device default timeout first, then every listed timeout, each as raw/100 in
	 * float-string form. A raw default of 700 becomes "7.0".
	 */
	public static JSONArray getScsiIoTimeoutItem(RaidCmd raidcmd){
		JSONArray scsiIoTimeoutItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			int defValue = dev.getPageDataValueList(6,2,4).getDefaultValue();
			// The list is fetched a second time here, separately from the default. If it also
			// contains the default value, that value appears twice in the result.
			int[] valueList = dev.getPageDataValueList(6,2,4).getValueList();
			
			JSONObject defItem = new JSONObject();
			defItem.put("Input-key", Float.toString(defValue / 100f));
			defItem.put("Text-key", Float.toString(defValue / 100f));
			defItem.put("Text-param", new String[0]);
			scsiIoTimeoutItem.put(defItem);
			
			for (int i = 0; i < valueList.length; i++){
				JSONObject timeoutItem = new JSONObject();
				timeoutItem.put("Input-key", Float.toString(valueList[i] / 100f));
				timeoutItem.put("Text-key", Float.toString(valueList[i] / 100f));
				timeoutItem.put("Text-param", new String[0]);
				scsiIoTimeoutItem.put(timeoutItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return scsiIoTimeoutItem;	
	}
	
	/**
	 * Index 0 is the disabled entry, and any other index i stands for 2^(i-1) tags. For example,
	 * indexes 0 to 9 give disabled, 1, 2, 4 and so on up to 256.
	 */
	public static JSONArray getMaxTagCountItem(RaidCmd raidcmd){
		JSONArray maxTagCountItem = new JSONArray();
		Device dev = raidcmd.m_device;	
		try {
			int maxIndex = dev.getPage62().getMaxGlobalSCSITags();
			int minIndex = dev.getPage62().getMinGlobalSCSITags();
			for (int i = minIndex ; i <= maxIndex ; i++){
				JSONObject countItem = new JSONObject();
				if (i == 0) {
					countItem.put("Input-key", "0");
					countItem.put("Text-key", raidcmd.getProperty("general_disabled"));
					countItem.put("Text-param", new String[0]);
					maxTagCountItem.put(countItem);
				}
				else{
					countItem.put("Input-key", Integer.toString( 1 << (i - 1)) );
					countItem.put("Text-key", Integer.toString( 1 << (i - 1)) );
					countItem.put("Text-param", new String[0]);
					maxTagCountItem.put(countItem);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return maxTagCountItem;			
	}
	
	public static JSONArray getDriveSpindownItem(RaidCmd raidcmd){
		JSONArray driveSpindownItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			int[] valueList = dev.getPageDataValueList(6, 2, 8).getValueList();
			JSONObject disabledItem = new JSONObject();	
			disabledItem.put("Input-key", "0");
			disabledItem.put("Text-key", raidcmd.getProperty("general_disabled"));
			disabledItem.put("Text-param", new String[0]);
			driveSpindownItem.put(disabledItem);			
			for (int i = 0; i < valueList.length; i++){
				JSONObject periodItem = new JSONObject();
				
				// Raw values are in quarter units, so a raw 6 becomes "1.5" and a raw 1 becomes
				// "0.25".
				periodItem.put("Input-key", Float.toString(valueList[i] * 0.25f));
				periodItem.put("Text-key", Float.toString(valueList[i] * 0.25f));
				periodItem.put("Text-param", new String[0]);
				driveSpindownItem.put(periodItem);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return driveSpindownItem;			
	}
	

	
	/**
	 * Turns the device's power-saving time list (values in seconds) into idle-time choices
	 * labelled in the largest whole unit: week, day, hour, minute, then second.
	 */
	public static JSONArray getPowerSavingIdleTimeItem(RaidCmd raidcmd) {
		JSONArray powerSavingIdleTimeItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
			int [] valueList = null;       			
			try {
				// If this read throws EIException, the Device flag is set to false for every later
				// caller. Nothing here sets it back to true, so once cleared this builder returns
				// an empty array even if a later read would succeed.
				valueList = dev.getPowerSavingValueListFromCacheFirst(0x0F, 0x2);
			}
			catch   (EIException  eiEx){
				dev.supportPowerSaving = false;
			}
			
			if ( dev.supportPowerSaving ) {
				// A list shorter than three elements gives a negative array size. The outer catch
				// prints that error and the result stays empty.
				int[] idleTimeInSec = new int[valueList.length-3];
				
				// the first three entries are not time values; the rest are seconds
				for(int i = 3 ; i < valueList.length ; i++){
					JSONObject timeItem = new JSONObject();

					idleTimeInSec[i - 3 ] = valueList[i];

					// Zero is tested first because 0 % n is 0 for every n, and it would otherwise
					// be labelled as weeks.
					if(valueList[i] == 0) {
						timeItem.put("Input-key", "0");
						timeItem.put("Text-key", raidcmd.getProperty("DriveSide_Disable"));
						timeItem.put("Text-param", new String[0]);
						powerSavingIdleTimeItem.put(timeItem);
					}
					else if(valueList[i]%(60*60*24*7) == 0){
						if( valueList[i] == (60*60*24*7) ) {
							// For every minute-aligned value, Input-key is the value in minutes.
							// One week gives "10080", and 7200 seconds gives "120" with the hours
							// text and parameter "2".
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Week"));
							timeItem.put("Text-param", new String[0]);
							powerSavingIdleTimeItem.put(timeItem);
						}
						else{
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterWeeks"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/(60*60*24*7))});
							powerSavingIdleTimeItem.put(timeItem);
						}
					}
					else if(valueList[i]%(60*60*24) == 0){
						if( valueList[i] == (60*60*24) ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Day"));
							timeItem.put("Text-param", new String[0]);
							powerSavingIdleTimeItem.put(timeItem);
						}
						else{
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterDays"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/(60*60*24))});
							powerSavingIdleTimeItem.put(timeItem);
						}				
					}
					else if(valueList[i]%(60*60) == 0){
						if( valueList[i] == (60*60) ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Hour"));
							timeItem.put("Text-param", new String[0]);
							powerSavingIdleTimeItem.put(timeItem);
						}
						else{
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterHours"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/(60*60))});
							powerSavingIdleTimeItem.put(timeItem);
						}				
					}
					else if(valueList[i]%60 == 0){
						if( valueList[i] == 60 ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Min"));
							timeItem.put("Text-param", new String[0]);
							powerSavingIdleTimeItem.put(timeItem);
						}
						else{
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterMins"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/60)});
							powerSavingIdleTimeItem.put(timeItem);
						}				
					}
					else{
						// Values that are not whole minutes cannot be expressed as a minute
						// Input-key, so both the single-second and the many-second texts submit
						// "-1". For example, 90 gives the seconds text with parameter "90".
						if( valueList[i] == 1 ) {
							timeItem.put("Input-key", "-1" );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Sec"));
							timeItem.put("Text-param", new String[0]);
							powerSavingIdleTimeItem.put(timeItem);
						}
						else{
							timeItem.put("Input-key", "-1" );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterSecs"));
							timeItem.put("Text-param", new String[]{ Integer.toString(valueList[i]) } );
							powerSavingIdleTimeItem.put(timeItem);
						}				
					}
				}

			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return powerSavingIdleTimeItem;			
	}
	
	/**
	 * Reads the same device list as getPowerSavingIdleTimeItem and labels values the same way,
	 * week down to second, with Input-key in minutes or "-1" for seconds.
	 */
	public static JSONArray getPowerSavingSleepTimeItem(RaidCmd raidcmd){
		JSONArray powerSavingSleepTimeItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {

			int [] valueList = null;       			
			try {
				valueList = dev.getPowerSavingValueListFromCacheFirst(0x0F, 0x2);
			}
			catch   (EIException  eiEx){
				// Clears the same shared supportPowerSaving flag, so a failure in either
				// power-saving builder empties both rows from then on.
				dev.supportPowerSaving = false;
			}
			
			if ( dev.supportPowerSaving ) {				
				// The same element 3 onward rule applies, including the caught error when the list
				// has fewer than three elements.
				int[] idleTimeInSec = new int[valueList.length-3];
				for(int i = 3 ; i < valueList.length ; i++){
					JSONObject timeItem = new JSONObject();

					idleTimeInSec[i - 3 ] = valueList[i];

					// a zero value is not offered as a sleep time
					if(valueList[i] == 0) {
					}
					else if(valueList[i]%(60*60*24*7) == 0){
						if( valueList[i] == (60*60*24*7) ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Week"));
							timeItem.put("Text-param", new String[0]);
							powerSavingSleepTimeItem.put(timeItem);
						}
						else{						
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterWeeks"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/(60*60*24*7))});
							powerSavingSleepTimeItem.put(timeItem);
						}
					}
					else if(valueList[i]%(60*60*24) == 0){
						if( valueList[i] == (60*60*24) ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Day"));
							timeItem.put("Text-param", new String[0]);
							powerSavingSleepTimeItem.put(timeItem);
						}
						else{						
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterDays"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/(60*60*24))});
							powerSavingSleepTimeItem.put(timeItem);
						}				
					}
					else if(valueList[i]%(60*60) == 0){
						if( valueList[i] == (60*60) ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Hour"));
							timeItem.put("Text-param", new String[0]);
							powerSavingSleepTimeItem.put(timeItem);
						}
						else{						
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterHours"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/(60*60))});
							powerSavingSleepTimeItem.put(timeItem);
						}				
					}
					else if(valueList[i]%60 == 0){
						if( valueList[i] == 60 ) {
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Min"));
							timeItem.put("Text-param", new String[0]);
							powerSavingSleepTimeItem.put(timeItem);
						}
						else{						
							timeItem.put("Input-key", Integer.toString(valueList[i]/60) );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterMins"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i]/60)});
							powerSavingSleepTimeItem.put(timeItem);
						}				
					}
					else{
						if( valueList[i] == 1 ) {
							timeItem.put("Input-key", "-1" );
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_After1Sec"));
							timeItem.put("Text-param", new String[0]);
							powerSavingSleepTimeItem.put(timeItem);
						}
						else{
							timeItem.put("Input-key", "-1");
							timeItem.put("Text-key", raidcmd.getProperty("DriveSide_AfterSecs"));
							timeItem.put("Text-param", new String[]{Integer.toString(valueList[i])});
							powerSavingSleepTimeItem.put(timeItem);
						}				
					}
					
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return powerSavingSleepTimeItem;			
	}

	
	/**
	 * Always starts with a disabled "0" entry. The device list length then decides the unit, and
	 * any length other than 3 or 10 leaves only the disabled entry.
	 */
	public static JSONArray getSSDLifeRemainingNotificationItem(RaidCmd raidcmd){
		JSONArray ssdLifeRemainingNotificationItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {			
			int[] valueList = dev.getPageDataValueList(6, 2, 9).getValueList();
			JSONObject disabledItem = new JSONObject();	
			disabledItem.put("Input-key", "0");
			disabledItem.put("Text-key", raidcmd.getProperty("general_disabled"));
			disabledItem.put("Text-param", new String[0]);
			ssdLifeRemainingNotificationItem.put(disabledItem);
			// three entries are month based, ten entries are percentage based
	    	if(valueList.length == 3){
	    		for(int i : valueList){
	    			JSONObject periodItem = new JSONObject();
	    			// Here Input-key is the raw int, not a string. The text divides by four using
	    			// integer division, so 12 shows as "3 Month" and 6 shows as "1 Month".
	    			periodItem.put("Input-key", i);
	    			periodItem.put("Text-key", i/4 + " " + "Month");
	    			periodItem.put("Text-param", new String[0]);
	    			ssdLifeRemainingNotificationItem.put(periodItem);
	    		}
	    	}	
	    	else if(valueList.length == 10){
	    		for(int i : valueList){
	    			JSONObject periodItem = new JSONObject();
	    			// Percentage entries submit the value as a fraction and show it as a whole
	    			// percent. For example, 5 submits "0.05" and shows "5 %".
	    			periodItem.put("Input-key", Float.toString(i / 100f) );
					periodItem.put("Text-key", i + " " + "%");
					periodItem.put("Text-param", new String[0]);
					ssdLifeRemainingNotificationItem.put(periodItem);
	    		}
	    	}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ssdLifeRemainingNotificationItem;			
	}
	
	/**
	 * Emits one entry per device timeout value, in device order. Text is "(ms)" appended to the
	 * number, so 500 shows as "500 (ms)" and submits "500".
	 */
	public static JSONArray getMaxResponseTimeoutItem(RaidCmd raidcmd){
		JSONArray maxResponseTimeoutItem = new JSONArray();
		Device dev = raidcmd.m_device;
		ValidValueList lst = null;
		int baseIdx = 0;
		try {
			lst = dev.getPageDataValueList( 4, 1, 4 );
			baseIdx = lst.getBaseIndex();
			int[] timeoutList = lst.getValueList();
		
			for (int i = 0; i < timeoutList.length; i++){
				// 65535 stands for a disabled timeout
				if (timeoutList[i] == 65535){
					JSONObject tiomeoutItem = new JSONObject();
					// The special value submits "0" instead of its own number.
					tiomeoutItem.put("Input-key", "0");
					tiomeoutItem.put("Text-key",raidcmd.getProperty("general_disabled"));
					tiomeoutItem.put("Text-param", new String[0]);
					maxResponseTimeoutItem.put(tiomeoutItem);
				}
				else{
					JSONObject tiomeoutItem = new JSONObject();
					tiomeoutItem.put("Input-key", String.valueOf(timeoutList[i]));
					tiomeoutItem.put("Text-key", String.valueOf(timeoutList[i]) + " (ms)");
					tiomeoutItem.put("Text-param", new String[0]);
					maxResponseTimeoutItem.put(tiomeoutItem);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return maxResponseTimeoutItem;			
	}
	
	/**
	 * Matches each device descriptor string, ignoring case, against three known mode names and
	 * maps them to "disable", "fewer" and "multiple". Any other string adds no entry.
	 */
	public static JSONArray getAvOptItem(RaidCmd raidcmd){
		JSONArray avOptItem = new JSONArray();
		Device dev = raidcmd.m_device;
		AvOptimizationDescriptor lst = null;
		try {
			lst = dev.getAvOptDescriptor( 4, 1, 5 );
			String[] avOptDesriptor = lst.getValueList();
			for(int i = 0 ; i < avOptDesriptor.length; i++){
				if("Disabled".equalsIgnoreCase(avOptDesriptor[i])){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","disable");
					// Only the disabled mode uses looked-up text. The two streaming modes show the
					// device's own string as Text-key.
					optObj.put("Text-key",raidcmd.getProperty("general_disabled"));
					optObj.put("Text-param",new String[0]);
					avOptItem.put(optObj);
				}
				else if("Fewer Streaming".equalsIgnoreCase(avOptDesriptor[i])){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","fewer");
					optObj.put("Text-key",avOptDesriptor[i]);
					optObj.put("Text-param",new String[0]);
					avOptItem.put(optObj);
				}
				else if("Multiple Streaming".equalsIgnoreCase(avOptDesriptor[i])){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","multiple");
					optObj.put("Text-key",avOptDesriptor[i]);
					optObj.put("Text-param",new String[0]);
					avOptItem.put(optObj);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return avOptItem;	
	}
	
	/**
	 * Maps the device's read-ahead option strings onto fixed Input-keys: "0" for disable, "50",
	 * "100" and "100+". Strings that match none of the four names are skipped.
	 */
	public static JSONArray getReadAheadOptItem(RaidCmd raidcmd){
		JSONArray readAheadOptItem = new JSONArray();
		Device dev = raidcmd.m_device;
		try {
				ReadaheadOptionDescriptor lst = dev.getReadaheadOptionDescriptor( 3, 1, 2 );
			HashMap readAheadOptDesriptor = lst.getReadaheadOpMap();
			// Looks up the map with boxed Integer keys 0 to size-1. Options stored under other
			// keys are never reached, and a missing key yields null, which matches no name and
			// adds nothing.
			for(int i = 0 ; i < readAheadOptDesriptor.size(); i++){
				if("Disable".equalsIgnoreCase((String)readAheadOptDesriptor.get(i))){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","0");
					optObj.put("Text-key",raidcmd.getProperty("general_disabled"));
					optObj.put("Text-param",new String[0]);
					readAheadOptItem.put(optObj);
				}
				else if("SD Stream (50Mb/s)".equalsIgnoreCase((String)readAheadOptDesriptor.get(i))){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","50");
					// Matched streaming options show the device string itself as Text-key, while
					// the disable option uses the shared disabled text.
					optObj.put("Text-key",(String)readAheadOptDesriptor.get(i));
					optObj.put("Text-param",new String[0]);
					readAheadOptItem.put(optObj);
				}
				else if("HD Stream (100Mb/s)".equalsIgnoreCase((String)readAheadOptDesriptor.get(i))){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","100");
					optObj.put("Text-key",(String)readAheadOptDesriptor.get(i));
					optObj.put("Text-param",new String[0]);
					readAheadOptItem.put(optObj);
				}
				else if("2K/4K Stream (100Mb/s+)".equalsIgnoreCase((String)readAheadOptDesriptor.get(i))){
					JSONObject optObj = new JSONObject();
					optObj.put("Input-key","100+");
					optObj.put("Text-key",(String)readAheadOptDesriptor.get(i));
					optObj.put("Text-param",new String[0]);
					readAheadOptItem.put(optObj);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return readAheadOptItem;	
	}
		
        
}
