/*
 * Holds the inputs of one partition-level job as a mutable set of values: the command type, the
 * device and volume objects it works on, size, naming and provisioning flags, host-map settings
 * and threshold entries. A caller fills it through setters and a job reads it back through
 * getters. setThresholdParams is the only method that builds anything; every other value is
 * whatever was last set, or Java's default of 0, false or null. Lists and arrays are stored and
 * returned by reference, so the caller and the job share them.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PartitionParam {

	/**
	 * Starts at 0 and changes only through setTypeForPair. It is separate from cmdType, which is
	 * what getType returns.
	 */
	private int typeForPair = 0;
	private int cmdType;
	private Device device;
	private SAS lv;
	// for ES part map
    private BAT part;
    private BAT si;
    private LogicalVolume esLV;
    /**
     * Typed as Object, so whatever setESldlvobject receives comes back unchanged from
     * getESldlvObject, and readers must cast it themselves.
     */
    private Object ESldlvObj;
    /**
     * These boxed Long fields start as null, but getESPartIndex and getLDLVid unbox them to long.
     * Calling either getter before setESPartIndex or setLDLVid therefore throws
     * NullPointerException.
     */
    private Long partIndex;
    private Long ldlvid;
    /**
     * Stays null until setToDelSIs runs. getToDelSIs returns the same list object, so edits made
     * through either side are seen by both.
     */
    private ArrayList<BAT> toDelSIs;
	private String siName;
	private String siDescription;
	private long partSize;
	private long minSize;
	private long expandSize;
	private String partName;
	private String description;
	private boolean initialize;
	private boolean isThinProvision;	
	private boolean isMapped;
	private boolean isSupportNewFilter;
	private boolean isCustomLunEnabled;

	/**
	 * Defaults to false and is read and written only through its own getter and setter. It does
	 * not depend on whether thresParams holds any entries.
	 */
	private boolean needSetDefaultThres = false;
	/**
	 * Created eagerly, so setThresholdParams can append without a null check and getThresParams
	 * never returns null, even when no threshold was added.
	 */
	private ArrayList<ThresholdParam> thresParams = new ArrayList<ThresholdParam>();
    /**
     * Keyed by an id string, with one list per key. setThresList replaces a key's list wholesale.
     */
    private HashMap<String, ArrayList<ThresholdParam>> thresMap = new HashMap<String, ArrayList<ThresholdParam>>();
    private ArrayList<BAT> batList;
    private ArrayList<SAS> sasList;

	/**
	 * Public and wrapped by Collections.synchronizedMap, so single get and put calls from several
	 * threads are serialized. Iterating over it still requires holding the map's own lock. Its raw
	 * types mean keys and values come back as Object.
	 */
	public Map agentListForFlush = Collections.synchronizedMap(new HashMap());
	// =============For Map==================
	// partition Map list

	private ArrayList<chlMapObj> chlMapList;
	/**
	 * Like chlMapList, it stays null until its setter runs, and the getter hands back the stored
	 * list itself.
	 */
	private ArrayList<delMapObj> delMapList;
	private int channelNum;
	private int targetScsiId;
	private int lunNum;
	private int iLunNum;
	private int actualLun;
	private int partNum;
	private boolean defaultMap;
	private boolean fibreExtendedLunMap;
	private boolean iSCSIExtendedLunMap;
	private String wwn;
	private String iqn;
	private String host;
	private String mask;
	private String mapName;
	private String mapType;
	private String mapMode;
	private String mapAssign;
	private String mapChlType;
	private String mapGroupName;
	private String mapBootable;
	private String defaultMapType;
	private int mapPrioirty;
	/**
	 * The array is kept by reference, so changes the caller makes after setFlushSetting show
	 * through getFlushSetting.
	 */
	private String[] flushSetting;
	private ArrayList<filterObject> invMaps;
	private boolean isHybridMap;
	private boolean isGroup;
	/**
	 * Each element is a whole nested PartitionParam with its own full set of values, including its
	 * own hybridMapSettings.
	 */
	private ArrayList<PartitionParam> hybridMapSettings;
	private boolean isStop;
	private boolean isStart;
	private int priority;
	private boolean fDelSMP;
	private ArrayList<Device> devList;
	private boolean isAutoRatioEnabled;
	private ArrayList<dataServiceCode.TierValueEntry> optRatio;

	private boolean isTierEnabled;

	// over partition Map list

	public PartitionParam() {

	}

	/**
	 * One per-channel map entry, made of a channel number, a target SCSI id and an assignment
	 * string, each set and read through plain accessors. The fields are package-private, so code
	 * in jalterix.jobs.params can also read and write them directly.
	 */
	public static class chlMapObj {
		int chlNum;
		int scsiId; // aka targetScsiId;
		String assign; // aka assignment

		public void setChlNum(int chlNum) {
			this.chlNum = chlNum;
		}

		public int getChlNum() {
			return this.chlNum;
		}

		public void setScsiId(int scsiId) {
			this.scsiId = scsiId;
		}

		public int getScsiId() {
			return this.scsiId;
		}

		public void setAssignment(String assignStr) {
			this.assign = assignStr;
		}

		public String getAssignment() {
			return this.assign;
		}
	}

	/**
	 * One element of delMapList: a channel, a target SCSI id, ilun and hlun, a host id, a BAT and
	 * an entry index. Each value is only stored and returned. Unset numeric fields read as 0, and
	 * an unset host id or BAT reads as null.
	 */
	public static class delMapObj {
		int chlNum;
		int targetScsiId;
		int ilun;
		int hlun;
		String hostId;
		BAT batVVorSI;
		int entryIndex;

		public void setChlNum(int chlNum) {
			this.chlNum = chlNum;
		}

		public int getChlNum() {
			return this.chlNum;
		}

		public void setTargetScsiId(int scsiId) {
			this.targetScsiId = scsiId;
		}

		public int getTargetScsiId() {
			return this.targetScsiId;
		}

		public void setILun(int ilun) {
			this.ilun = ilun;
		}

		public int getILun() {
			return this.ilun;
		}

		public void setHLun(int hlun) {
			this.hlun = hlun;
		}

		public int getHLun() {
			return this.hlun;
		}

		public void setBATVVorSI(BAT vvorSI) {
			this.batVVorSI = vvorSI;
		}

		public BAT getBATVVorSI() {
			return this.batVVorSI;
		}

		public void setHostId(String hostId) {
			this.hostId = hostId;
		}

		public String getHostId() {
			return this.hostId;
		}

		public void setEntryIndex(int entryIndex) {
			this.entryIndex = entryIndex;
		}

		public int getEntryIndex() {
			return this.entryIndex;
		}

	}

	/**
	 * The only constructor that sets cmdType. The no-argument constructor leaves it at 0.
	 */
	public PartitionParam(int type) {
		this.cmdType = type;
	}

	public int getTypeForPair() {
		return this.typeForPair;
	}

	public void setTypeForPair(int i) {
		this.typeForPair = i;
	}

	public int getType() {
		return this.cmdType;
	}

	public void setType(int type) {
		this.cmdType = type;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public SAS getLv() {
		return lv;
	}

	public void setLv( SAS Lv ) {
		this.lv = Lv;
	}

	public void setESLv( LogicalVolume eslv ) {
		this.esLV = eslv;
	}

	/**
	 * Accepts any object and stores it without a type check.
	 */
	public void setESldlvobject(Object ldlv){
	    this.ESldlvObj = ldlv;
	}

	public Object getESldlvObject(){
	    return this.ESldlvObj;
	}

	public BAT getPart() {
		return part;
	}

	public LogicalVolume getESLV() {
		return this.esLV;
	}

	public long getESPartIndex() {
		return this.partIndex;
	}

	public void setPart(BAT part) {
		this.part = part;
	}

	public void setESPartIndex(long partid) {
		this.partIndex = partid;
	}

	public void setLDLVid( long ldlvid ){
	    this.ldlvid = ldlvid;
	}

	public long getLDLVid(){
	    return this.ldlvid;
	}

	public BAT getSI() {
		return si;
	}

	public void setSI(BAT si) {
		this.si = si;
	}

	public ArrayList<BAT> getToDelSIs() {
		return toDelSIs;
	}

	public void setToDelSIs(ArrayList<BAT> SIs) {
		this.toDelSIs = SIs;
	}

	public String getSIName() {
		return siName;
	}

	public void setSIName(String siName) {
		this.siName = siName;
	}

	public String getSIDesc() {
		return siDescription;
	}

	public void setSIDesc(String siDescription) {
		this.siDescription = siDescription;
	}

	public long getPartSize() {
		return partSize;
	}

	public void setPartSize(long size) {
		this.partSize = size;
	}

	public long getMinSize() {
		return minSize;
	}

	public void setMinSize(long size) {
		this.minSize = size;
	}

	public long getExpandSize() {
		return expandSize;
	}

	public void setExpandSize(long size) {
		this.expandSize = size;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String name) {
		this.partName = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getInitialize() {
		return initialize;
	}

	public void setInitialize(boolean initialize) {
		this.initialize = initialize;
	}

	public boolean isThinProvision() {
		return isThinProvision;
	}

	public void setThinProvision(boolean isThinProvision) {
		this.isThinProvision = isThinProvision;
	}

	public boolean isMapped() {
		return isMapped;
	}

	/**
	 * Writes the isMapped field, which the isMapped() method reads back.
	 */
	public void setMap(boolean isMapped) {
		this.isMapped = isMapped;
	}

	public boolean isSupportNewFilter() {
		return isSupportNewFilter;
	}

	public void setIsSupportNewFilter(boolean isSupportNewFilter) {
		this.isSupportNewFilter = isSupportNewFilter;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChlMapList(ArrayList<chlMapObj> list) {
		this.chlMapList = list;
	}

	/**
	 * Returns the stored list itself, or null if setChlMapList was never called.
	 */
	public ArrayList<chlMapObj> getChlMapList() {
		return this.chlMapList;
	}

	public void setDelMapList(ArrayList<delMapObj> list) {
		this.delMapList = list;
	}

	public ArrayList<delMapObj> getDelMapList() {
		return this.delMapList;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getTargetScsiId() {
		return targetScsiId;
	}

	public void setTargetScsiId(int targetScsiId) {
		this.targetScsiId = targetScsiId;
	}

	public int getLunNum() {
		return lunNum;
	}

	public void setLunNum(int lunNum) {
		this.lunNum = lunNum;
	}

	public int getILunNum() {
		return iLunNum;
	}

	public void setILunNum(int iLunNum) {
		this.iLunNum = iLunNum;
	}

	public int getActualLun() {
		return actualLun;
	}

	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}

	public int getPartNum() {
		return partNum;
	}

	public void setActualLun(int actualLun) {
		this.actualLun = actualLun;
	}

	public boolean getIfDefaultMap() {
		return defaultMap;
	}

	public void setIfDefaultMap(boolean defaultMap) {
		this.defaultMap = defaultMap;
	}

	public boolean getIfFibreExtendedLunMap() {
		return fibreExtendedLunMap;
	}

	public void setIfFibreExtendedLunMap(boolean fibreExtendedLunMap) {
		this.fibreExtendedLunMap = fibreExtendedLunMap;
	}

	public boolean getIfISCSIExtendedLunMap() {
		return iSCSIExtendedLunMap;
	}

	public void setIfISCSIExtendedLunMap(boolean iSCSIExtendedLunMap) {
		this.iSCSIExtendedLunMap = iSCSIExtendedLunMap;
	}

	public String getWwn() {
		return wwn;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	public String getIqn() {
		return iqn;
	}

	public void setIqn(String iqn) {
		this.iqn = iqn;
	}

	public String getHostAlias() {
		return host;
	}

	public void setHostAlias(String newHost) {
		this.host = newHost;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getMapMode() {
		return mapMode;
	}

	public void setMapMode(String mapMode) {
		this.mapMode = mapMode;
	}

	public String getMapAssign() {
		return this.mapAssign;
	}

	public void setMapAssign(String mapAssign) {
		this.mapAssign = mapAssign;
	}

	public String getMapChlType() {
		return this.mapChlType;
	}

	public void setMapChlType(String chlType) {
		this.mapChlType = chlType;
	}

	public boolean getMapIsGroup() {
		return this.isGroup;
	}

	public void setMapIsGroup(boolean group) {
		this.isGroup = group;
	}

	public String getMapGroupName() {
		return this.mapGroupName;
	}

	public void setMapGroupName(String groupName) {
		this.mapGroupName = groupName;
	}

	public String getMapBootable() {
		return this.mapBootable;
	}

	public void setMapBootable(String bootable) {
		this.mapBootable = bootable;
	}

	public int getMapPriority() {
		return mapPrioirty;
	}

	public void setMapPriority(int mapPrioirty) {
		this.mapPrioirty = mapPrioirty;
	}

	public boolean isHybridMap() {
		return isHybridMap;
	}

	public void setIsHybridMap(boolean isHybridMap) {
		this.isHybridMap = isHybridMap;
	}

	public String getDefaultMapType() {
		return defaultMapType;
	}

	public void setDefaultMapType(String defaultMapType) {
		this.defaultMapType = defaultMapType;
	}

	/**
	 * Returns the stored list itself, or null if setHtbridMapSetting was never called.
	 */
	public ArrayList<PartitionParam> getHybridMapSetting() {
		return this.hybridMapSettings;
	}

	/**
	 * The setter paired with getHybridMapSetting. It keeps the list exactly as given, without
	 * copying it.
	 */
	public void setHtbridMapSetting(ArrayList<PartitionParam> settings) {
		this.hybridMapSettings = settings;
	}

	public String[] getFlushSetting() {
		return flushSetting;
	}

	public void setFlushSetting(String[] flushSetting) {
		this.flushSetting = flushSetting;
	}

	public ArrayList<filterObject> getInvMaps() {
		return invMaps;
	}

	public void setInvMaps(ArrayList<filterObject> invMaps) {
		this.invMaps = invMaps;
	}

	public boolean isCustomLunEnabled() {
		return isCustomLunEnabled;
	}

	public void setCustomLunEnabled(boolean isCustomLunEnabled) {
		this.isCustomLunEnabled = isCustomLunEnabled;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	public boolean getFDelSMP() {
		return fDelSMP;
	}
	
	public void setFDelSMP(boolean parDelSmp) {
		this.fDelSMP = parDelSmp;
	}

	public ArrayList<Device> getDeviceList() {
		return this.devList;
	}
	
	public void setDeviceList(ArrayList<Device>deviceList){
		this.devList = deviceList;
	}

	/**
	 * Returns null when no list was stored for this id, so callers must check before iterating. A
	 * null id is a valid HashMap key here.
	 */
	public ArrayList<ThresholdParam> getThresList(String id) {
		return thresMap.get(id);
	}
	
	/**
	 * A second call with the same id replaces the earlier list rather than merging into it.
	 */
	public void setThresList(String id, ArrayList<ThresholdParam> thresList) {
		thresMap.put(id, thresList);
	}

    public ArrayList<BAT> getBATList() {
        return batList;
    }

    public void setBATList(ArrayList<BAT> batList) {
        this.batList = batList;
    }

    public ArrayList<SAS> getSASList() {
        return sasList;
    }

    public void setSASList(ArrayList<SAS> sasList) {
        this.sasList = sasList;
    }

	/**
	 * Returns the live list, so entries added later by setThresholdParams also appear in a list
	 * obtained earlier.
	 */
	public ArrayList<ThresholdParam> getThresParams() {
		return thresParams;
	}

	/**
	 * Builds a ThresholdParam from the four arguments and appends it to thresParams. Nothing
	 * checks the values or looks for an existing entry with the same row index. For example, two
	 * calls with rowIndex 2 leave two entries for row 2, in call order.
	 */
	public void setThresholdParams( int thresholdOperationType,
			int rowIndex, int percent, int policyCode ) {

		// Creating a new object on each call keeps earlier entries unaffected by later calls.
		ThresholdParam thresholdParams = new ThresholdParam();
		thresholdParams.setThresholdOperationType(thresholdOperationType);
		thresholdParams.setPercent(percent);
		thresholdParams.setPolicyCode(policyCode);
		thresholdParams.setRowIdx(rowIndex);

		thresParams.add(thresholdParams);
	}

	public boolean getNeedSetDefaultThres() {
		return this.needSetDefaultThres;
	}

	public void setNeedSetDefaultThres(boolean flag) {
		this.needSetDefaultThres = flag;
	}

	public boolean isTierEnabled() {
		return this.isTierEnabled;
	}

	public void setTier(boolean flag) {
		this.isTierEnabled = flag;
	}

	public boolean isAutoRatioEnabled() {
		return this.isAutoRatioEnabled;
	}

	public void setAutoRatioEnabled(boolean isAutoRatioEnabled) {
		this.isAutoRatioEnabled = isAutoRatioEnabled;
	}

	/**
	 * Null until setOptRatio runs; after that, the stored list is returned as is.
	 */
	public ArrayList<dataServiceCode.TierValueEntry> getOptRatio() {
		return this.optRatio;
	}

	public void setOptRatio(ArrayList<dataServiceCode.TierValueEntry> optRatio) {
		this.optRatio = optRatio;
	}
}
