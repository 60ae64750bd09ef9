/*
 * Models one BAS record that the device returns as a raw byte array laid out by dsBAS.def. It
 * exposes the record's ids, status bits and mount extra information, and caches the string
 * attributes the device stores against it. The constructors fill source. mapping then caches the
 * fixed fields, builds the mount extra information, loads attributes through Device and resolves
 * the owning SAS. Many later queries scan the device's dataManager for BAT, LogicalDrive,
 * LogicalVolume and SMP objects that point back at this record. Tiering, cloud gateway and
 * deduplication settings are keyed attributes, and writes that replace a value pass the id from
 * that key's ".idList" entry and a device generation number.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import tool.Tool;

/**
 * Extends EIObject, whose inherited source, device, defFile and dataIndex fields hold the raw
 * record and its owning device. The name, comment, preallocation and generic attribute setters
 * return without doing anything while any BAT of this BAS reports an operation in progress, and so
 * do the attribute loaders.
 */
public class BAS extends EIObject {
	/**
	 * Owning SAS as resolved by mapSAS. It stays null until mapping runs, and while it is null
	 * getOwnSAS falls back to a device lookup.
	 */
	public SAS ownSAS;
	/**
	 * These are copies of record fields, taken when mapping or the byte-only constructor runs.
	 * Later changes to source do not reach them until mapping runs again.
	 */
	String SASid = "";
	String BASid = "";
	long SASFileUid;
	String logicalMediaId = "";
	/**
	 * Bytes per data block as computed by getDataBlockSize, so index 3 gives 4096. Only the
	 * mapping methods set it. It stays 0 after the byte-only constructor, and getBATUsedSize then
	 * reports 0.
	 */
	long dataBlockSize;
	long activeBATUid;
	int maxNumOfBat;
	int numOfBat;
	long totalBATAlloc;

	public SpaceThresholdDes spaceThres;
	public ArrayList backups = new ArrayList();
	/**
	 * Parsed mount status extra information. mapping builds it only when the record's
	 * extra-information offset is non-zero and otherwise leaves it null, which is why getOpString
	 * and getCompletePercentage check it for null.
	 */
	public MountStatusExtraInfor mountExtraInfor;
	/**
	 * Name, comment and preallocation flag as last read or written. Only the init and set methods
	 * and replaceAttribute change them; reading source never does.
	 */
	String basName = "";
	String basComment = "";
	boolean basPreallocate = false;
	/**
	 * Cloud cache mode string. It keeps "--" unless initAttribute finds a cloud gateway on the
	 * owning SAS. setCloudVolumeMode compares the requested value with it so that it can skip
	 * edits that change nothing.
	 */
	public String cacheMode = "--";

	/**
	 * Minimum reserved sizes in the unit given by section count * DAS size / 1024, which
	 * getAllAttributesToString labels MB. The OnlyData value excludes metadata, and
	 * getMinVirtualVolSize and replaceAttribute use it. minVirtualVolSize also holds the capped
	 * value last written by setMinVirtualVolumeSize.
	 */
	private long minVirtualVolSize = 0;
	private long minVirtualVolSizeOnlyData = 0;
	/**
	 * Raw attribute strings, where "" means the attribute is absent. Several isBASFor checks treat
	 * a non-empty value as marking the purpose of this BAS. Their getters return "" on devices
	 * without 371 data service support, whatever is cached.
	 */
	private String virtualVolumeAttribute = "";
	private String vvForCreateSASAttribute = "";
	private String virtualSnapshotAttribute = "";
	private String volPairAsyncAttribute = "";
	private String asyncTakeSIAttribute = "";
	private String VVForSC = "";
	private String FS_SYS = "";

	/**
	 * delMe sets this before the device call and clears it only if that call throws, so after a
	 * successful delete it stays true.
	 */
	public boolean deleting = false;

	/**
	 * Result codes for getCodeOfCanDoOp. Of these, that method itself returns only CODE_ALLOW,
	 * CODE_ROLLBACK_IN_PROGRESS, CODE_SAS_OFFLINE, CODE_LDLV_FATAL_FAIL and
	 * CODE_REACH_MAX_BAT_CNT.
	 */
	public final static int CODE_ALLOW = 1;
	public final static int CODE_MAPPED = 2;
	public final static int CODE_NO_BAT = 3;
	public final static int CODE_REACH_MAX_BAT_CNT = 4;
	public final static int CODE_LDLV_FATAL_FAIL = 5;
	public final static int CODE_HAS_ACTIVATED_BAT_MEMBER = 6;
	public final static int CODE_DEST_NOT_SYNC_SPLIT = 7;
	public final static int CODE_ROLLBACK_IN_PROGRESS = 8;
	public final static int CODE_SAS_OFFLINE = 9;
	public final static int CODE_ASSIGN_REMOTE = 10;
	public final static int CODE_IS_TARGET_VOLUME = 11;
	public final static int CODE_HAS_TARGET_SNAPSHOT = 12;
	public final static int CODE_DENY = 255;

	/**
	 * Operation selectors for getCodeOfCanDoOp. Only OP_TAKE_SNAPSHOT runs any checks; every other
	 * value yields CODE_ALLOW.
	 */
	public final static int OP_DELETE = 1;
	public final static int OP_TAKE_SNAPSHOT = 2;
	/**
	 * Static, non-final names. They replace the [SIGroupID] and [ScheduleGroupName] placeholders
	 * in cloud snapshot attribute keys and are also written as values. Reassigning either one
	 * changes the keys that every BAS builds.
	 */
	public static String SIGroupID = "IFTSIGID";
	public static String ScheduleGroupName = "IFTSGNAME";
	/**
	 * UID of the owning device. Only the full constructor sets it; it stays 0 after the byte-only
	 * constructor.
	 */
	long DeviceID = 0;

	/**
	 * Full constructor. super parses source against dsBAS.def at data index 302. If the record's
	 * SAS uid is zero, the caller's SASUid is written into the first eight bytes of source.
	 * mapping then caches the fields and, when initAttribute is true, queries the attributes from
	 * the device.
	 */
	public BAS(byte source[], long SASUid, Device device, boolean initAttribute)
			throws AgentException, EIException {
		super(source, 302, "dsBAS.def", device);
		// The patch must come before mapping, because mapping reads the SAS uid for getSASIdString
		// and mapSAS.
		if (getSASUid() == 0x0000000000000000L) {
			Tool.setValue(source, SASUid, 0, 8);
		}
		DeviceID = device.getUID();
		mapping(initAttribute);
	}

	/**
	 * Lightweight constructor. It sets the record fields directly and caches ids and counts. It
	 * does not set device, DeviceID or dataBlockSize, and it does not load attributes, build the
	 * mount information or resolve ownSAS.
	 */
	public BAS(byte source[]) throws AgentException, EIException {
		this.source = source;
		defFile = "dsBAS.def";
		dataIndex = 302;
		initKeys();

		SASid = getSASIdString();
		BASid = getBASIdString();

		SASFileUid = getSASFileUid();
		logicalMediaId = getAffLogicalMediaIdString();

		activeBATUid = getCurrentlyActiveBATUid();
		maxNumOfBat = getMaximumNumOfBAT();
		numOfBat = getActualNumOfBATs();
		totalBATAlloc = getTotalBATEntriesAllocatedCount();
	}

	/**
	 * Same as the full constructor, with attribute loading switched on.
	 */
	public BAS(byte source[], long SASUid, Device device)
			throws AgentException, EIException {
		this(source, SASUid, device, true);
	}

	/**
	 * Re-reads every cached field from source, so call it again after source is replaced.
	 * Attributes load before mapSAS resolves ownSAS. Returns this so calls can be chained.
	 */
	public BAS mapping(boolean initAttribute) throws AgentException,
			EIException {

		SASid = getSASIdString();
		BASid = getBASIdString();

		SASFileUid = getSASFileUid();
		logicalMediaId = getAffLogicalMediaIdString();
		dataBlockSize = getDataBlockSize();
		activeBATUid = getCurrentlyActiveBATUid();
		maxNumOfBat = getMaximumNumOfBAT();
		numOfBat = getActualNumOfBATs();
		totalBATAlloc = getTotalBATEntriesAllocatedCount();
		// An offset of 0 means the record has no mount extra information. In that case the field
		// is not reset, so a value from an earlier mapping survives.
		if (getBASMSEIO() != 0)
			mountExtraInfor = new MountStatusExtraInfor(getBASMSEI(), device);
		if (initAttribute) {
			initAttribute();
		}
		mapSAS();
		return this;
	}

	/**
	 * Follows the same steps as mapping, but loads attributes through initAttribute_ndmp. That
	 * method leaves cacheMode and both minimum virtual volume sizes untouched.
	 */
	public BAS mapping_ndmp(boolean initAttribute) throws AgentException,
			EIException {
		SASid = getSASIdString();
		BASid = getBASIdString();

		SASFileUid = getSASFileUid();
		logicalMediaId = getAffLogicalMediaIdString();
		dataBlockSize = getDataBlockSize();
		activeBATUid = getCurrentlyActiveBATUid();
		maxNumOfBat = getMaximumNumOfBAT();
		numOfBat = getActualNumOfBATs();
		totalBATAlloc = getTotalBATEntriesAllocatedCount();
		if (getBASMSEIO() != 0)
			mountExtraInfor = new MountStatusExtraInfor(getBASMSEI(), device);
		if (initAttribute) {
			initAttribute_ndmp();
		}
		mapSAS();
		return this;
	}

	public BAS mapping() throws AgentException, EIException {
		return mapping(true);
	}

	/**
	 * Looks the SAS up by this record's SAS uid. If the device returns null, ownSAS stays null and
	 * getOwnSAS repeats the lookup on every call.
	 */
	private void mapSAS() {
		ownSAS = null;
		ownSAS = device.getSASObject(this.getSASUid());
	}

	public long getDeviceID() {

		return DeviceID;
	}

	public byte[] getSource() {
		return source;
	}

	/**
	 * Returns the schedule at index in the device's list for this BAS. It returns null while a BAT
	 * operation is in progress, or when the lookup or the index fails, as index 2 does on a
	 * two-element list.
	 */
	public BackupSchedule getBackupSchedule(int index) {
		if (!isBATOpInProgress()) {
			try {
				return (BackupSchedule) device.getBackupSchedule(this)
						.get(index);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Used by the per-attribute path of initAttribute. initName and initComment each repeat the
	 * in-progress check.
	 */
	public void initNameAndComment() throws AgentException, EIException {

		if (isBATOpInProgress())
			return;

		initName();
		initComment();
	}

	/**
	 * Extra keys sent together with "*" by initAttribute and initAttribute_ndmp on 383Q3 firmware.
	 */
	public final static String[] wellKnownAttrs = { "BASName", "BASComment",
			"BASBackupSchedule", "BASPreallocateBlocks",
			"BASSpaceAllocThresholds", "BASReservedSectionCount",
			"BASReservedDataSectionCount", "ExtAplSpc", "FS_SYS" };

	/**
	 * Loads every cached attribute string from the device and derives the minimum virtual volume
	 * sizes. While a BAT operation is in progress it does nothing and keeps the previous values.
	 * With multi-attribute support it fetches one map and reads each key with "" as the default.
	 * Otherwise it queries name, comment and preallocation separately, and reads the virtual
	 * attributes only on 371 data service devices.
	 */
	public void initAttribute() throws AgentException, EIException {

		if (isBATOpInProgress())
			return;

		String size = "";
		String mysize = "";
		if (device.supportMultipleAttributes()) {
			HashMap<String, String> map = null;
			// 383Q3 firmware gets a single "*" request plus the well-known keys, and the resulting
			// map also feeds the tiering update. Older multi-attribute firmware asks for an
			// explicit key list, and tiering then reads its own keys from the device.
			if (device.support383Q3FW) {
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				if (device.support383Q3FW) {
					for (int i = 0; i < wellKnownAttrs.length; i++) {
						tmpKeys.add(wellKnownAttrs[i]);
					}
				}
				String[] keys = tmpKeys.toArray(new String[0]);
				map = device.getDataServiceAttrNew(this, keys);
			} else {
				String[] keys = new String[] {
						dataServiceCode.preDefinedObjAttribute[1],
						dataServiceCode.preDefinedObjAttribute[2],
						dataServiceCode.preDefinedObjAttribute[12],
						dataServiceCode.virtualObjAttribute[4],
						dataServiceCode.virtualObjAttribute[23],
						dataServiceCode.virtualObjAttribute[5],
						dataServiceCode.virtualObjAttribute[10],
						dataServiceCode.virtualObjAttribute[14],
						dataServiceCode.preDefinedObjAttribute[8],
						dataServiceCode.preDefinedObjAttribute[14],
						dataServiceCode.EonstorDSAttribute.VVForSC
								.getAttributeKey() };
				map = device.getDataServiceAttribute(this, keys);
			}
			basName = device.getHashMapValue(map,
					dataServiceCode.preDefinedObjAttribute[1], "");
			basComment = device.getHashMapValue(map,
					dataServiceCode.preDefinedObjAttribute[2], "");
			// Preallocation is on only when the attribute equals "all", ignoring case. A missing
			// key gives false.
			basPreallocate = device
					.getHashMapValue(
							map,
							dataServiceCode.preDefinedObjAttribute[12], "")
					.equalsIgnoreCase("all");

			virtualVolumeAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[4], "");
			vvForCreateSASAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[23], "");
			virtualSnapshotAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[5], "");
			volPairAsyncAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[10], "");
			asyncTakeSIAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[14], "");
			VVForSC = device.getHashMapValue(map,
					dataServiceCode.EonstorDSAttribute.VVForSC
							.getAttributeKey(), "");
			FS_SYS = device.getHashMapValue(map,
					dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(),
					"");

			size = device.getHashMapValue(map,
					dataServiceCode.preDefinedObjAttribute[8], "");
			// cacheMode is refreshed only when the owning SAS has a cloud gateway. Otherwise it
			// keeps its previous value, which starts as "--".
			if (getOwnSAS() != null && getOwnSAS().hasCloudGateway) {
				cacheMode = device.getHashMapValue(map,
						dataServiceCode.cloudGateway_Volume[1], "");
			}

			// Without reserved-data-section support, the data-only size simply equals the full
			// size on this path. The per-attribute path below subtracts the metadata instead.
			if (device.supportReservedDataSection()) {
				mysize = device.getHashMapValue(map,
						dataServiceCode.preDefinedObjAttribute[14], "");
			} else {
				mysize = size;
			}

			if (device.supportTiering()) {
				if (device.support383Q3FW) {
					updateAllTieringAttribute(map);
				} else {
					updateAllTieringAttribute();
				}
			}

		} // if multi attributes
		else {
			initNameAndComment();
			initPreallocate();
			if (device.support371DataService()) {
				virtualVolumeAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[4]);
				vvForCreateSASAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[23]);
				virtualSnapshotAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[5]);
				volPairAsyncAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[10]);
				asyncTakeSIAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[14]);
				VVForSC = device.getDataServiceAttribute(this,
						dataServiceCode.EonstorDSAttribute.VVForSC
								.getAttributeKey());

				if (isBASForVirtualVolume()) {
					size = device.getDataServiceAttribute(this,
							dataServiceCode.preDefinedObjAttribute[8]);
					if (device.supportReservedDataSection()) {
						mysize = device.getDataServiceAttribute(this,
								dataServiceCode.preDefinedObjAttribute[14]);
					} else {
						// mysize = size - meta
						ArrayList vvs = getBelongVV();
						if (vvs.isEmpty()) {
							mysize = size;
						} else {
							BAT vv = ((BAT) vvs.get(0));
							long das = getOwnSAS().getDASsize();
							mysize = Long.toHexString(Long.parseLong(size, 16)
									- ((vv.getMetaData() * 1024) / das));
						}
					}
				}
			}
		}

		// Both sizes are hex section counts, converted as count * DAS size / 1024, the inverse of
		// setMinVirtualVolumeSize. "100" (256) with DAS size 4096 gives 1024. An empty or
		// unparsable string gives 0. This runs on both device paths and needs getOwnSAS to be
		// non-null.
		if (isBASForVirtualVolume()) {
			long das = getOwnSAS().getDASsize();
			try {
				if (size.equals("")) {
					minVirtualVolSize = 0;
				} else {
					minVirtualVolSize = (Long.parseLong(size, 16) * das) / 1024;
				}
			} catch (NumberFormatException ex) {
				minVirtualVolSize = 0;
			}

			try {
				if (mysize.equals("")) {
					minVirtualVolSizeOnlyData = 0;
				} else {
					minVirtualVolSizeOnlyData = (Long.parseLong(mysize, 16) * das) / 1024;
				}
			} catch (NumberFormatException ex) {
				minVirtualVolSizeOnlyData = 0;
			}

		}

	} // initAttribute()

	/**
	 * Loads the same attributes as initAttribute, but does not read cacheMode, does not subtract
	 * metadata and does not compute the minimum virtual volume sizes, so those fields keep their
	 * earlier values.
	 */
	public void initAttribute_ndmp() throws AgentException, EIException {

		if (isBATOpInProgress())
			return;

		String size = "";
		String mysize = "";
		if (device.supportMultipleAttributes()) {
			HashMap<String, String> map = null;
			if (device.support383Q3FW) {
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				if (device.support383Q3FW) {
					for (int i = 0; i < wellKnownAttrs.length; i++) {
						tmpKeys.add(wellKnownAttrs[i]);
					}
				}
				String[] keys = tmpKeys.toArray(new String[0]);
				map = device.getDataServiceAttrNew(this, keys);
			} else {
				String[] keys = new String[] {
						dataServiceCode.preDefinedObjAttribute[1],
						dataServiceCode.preDefinedObjAttribute[2],
						dataServiceCode.preDefinedObjAttribute[12],
						dataServiceCode.virtualObjAttribute[4],
						dataServiceCode.virtualObjAttribute[23],
						dataServiceCode.virtualObjAttribute[5],
						dataServiceCode.virtualObjAttribute[10],
						dataServiceCode.virtualObjAttribute[14],
						dataServiceCode.preDefinedObjAttribute[8],
						dataServiceCode.preDefinedObjAttribute[14],
						dataServiceCode.EonstorDSAttribute.VVForSC
								.getAttributeKey() };
				map = device.getDataServiceAttribute(this, keys);
			}
			basName = device.getHashMapValue(map,
					dataServiceCode.preDefinedObjAttribute[1], "");
			basComment = device.getHashMapValue(map,
					dataServiceCode.preDefinedObjAttribute[2], "");
			basPreallocate = device
					.getHashMapValue(
							map,
							dataServiceCode.preDefinedObjAttribute[12], "")
					.equalsIgnoreCase("all");

			virtualVolumeAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[4], "");
			vvForCreateSASAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[23], "");
			virtualSnapshotAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[5], "");
			volPairAsyncAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[10], "");
			asyncTakeSIAttribute = device.getHashMapValue(map,
					dataServiceCode.virtualObjAttribute[14], "");
			VVForSC = device.getHashMapValue(map,
					dataServiceCode.EonstorDSAttribute.VVForSC
							.getAttributeKey(), "");
			FS_SYS = device.getHashMapValue(map,
					dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(),
					"");

			size = device.getHashMapValue(map,
					dataServiceCode.preDefinedObjAttribute[8], "");
			if (device.supportReservedDataSection()) {
				mysize = device.getHashMapValue(map,
						dataServiceCode.preDefinedObjAttribute[14], "");
			} else {
				mysize = size;
			}

			if (device.supportTiering()) {
				if (device.support383Q3FW) {
					updateAllTieringAttribute(map);
				} else {
					updateAllTieringAttribute();
				}
			}

		} // if multi attributes
		else {
			initNameAndComment();
			initPreallocate();
			if (device.support371DataService()) {
				virtualVolumeAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[4]);
				vvForCreateSASAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[23]);
				virtualSnapshotAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[5]);
				volPairAsyncAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[10]);
				asyncTakeSIAttribute = device.getDataServiceAttribute(this,
						dataServiceCode.virtualObjAttribute[14]);
				VVForSC = device.getDataServiceAttribute(this,
						dataServiceCode.EonstorDSAttribute.VVForSC
								.getAttributeKey());

				if (isBASForVirtualVolume()) {
					size = device.getDataServiceAttribute(this,
							dataServiceCode.preDefinedObjAttribute[8]);
					if (device.supportReservedDataSection()) {
						mysize = device.getDataServiceAttribute(this,
								dataServiceCode.preDefinedObjAttribute[14]);
					} else {
						mysize = size;
					}
				}
			}
		}
	} // initAttribute_ndmp()

	/**
	 * Builds label-to-value pairs for display. Name, comment and the purpose attributes appear
	 * only when non-empty; Initialization and the minimum size always appear. Each tier list is
	 * rendered entry by entry with ", " after each entry, so a non-empty value ends in ", ". An
	 * exception while rendering one tier list drops only that label.
	 */
	public HashMap<String, String> getAllAttributesToString() {
		HashMap<String, String> all = new HashMap<String, String>();
		if (!getName().equals("")) {
			all.put("Name", getName());
		}
		if (!getComment().equals("")) {
			all.put("Comment", getComment());
		}
		all.put("Initialization", String.valueOf(getPreallocate()));
		if (!getVirtualVolumeAttribute().equals("")) {
			all.put("For Virtual Volume", getVirtualVolumeAttribute());
		}
		if (!getVVForCreateSASAttribute().equals("")) {
			all.put("For Container", getVVForCreateSASAttribute());
		}
		if (!getVirtualSnapshotAttribute().equals("")) {
			all.put("For Virtual Snapshot", getVirtualSnapshotAttribute());
		}
		if (!getVolPairAsyncAttribute().equals("")) {
			all.put("For Asynchronize Pair", getVolPairAsyncAttribute());
		}
		if (!getAsyncTakeSIAttribute().equals("")) {
			all.put("For Asynchronize Pair's Snapshot Image",
					getAsyncTakeSIAttribute());
		}
		// getMinVirtualVolSize may return the size of a belonging volume instead of the stored
		// minimum; see that method.
		all.put("Minium Reserved Size (MB)",
				String.valueOf(getMinVirtualVolSize()));
		if (!getVVCreateContainerAttribute().equals("")) {
			all.put("For Virtual Volume Create Container",
					getVVCreateContainerAttribute());
		}
		// getThreshold returns null while a BAT operation is in progress or after a device error,
		// and the label is then left out.
		SpaceThresholdDes thresholds = getThreshold();
		if (thresholds != null
				&& thresholds.getAttributeString().length() > 0) {
			all.put("Space allocation thresholds",
					thresholds.getAttributeString());
		}
		if (device.supportTiering()) {
			try {
				StringBuffer str = new StringBuffer();
				ArrayList<dataServiceCode.TierValueEntry> ents = getTierMaximumOccupiedSpace();
				for (Iterator i = ents.iterator(); i.hasNext();) {
					dataServiceCode.TierValueEntry ent = (dataServiceCode.TierValueEntry) i
							.next();
					str.append(ent.toTierRatioString() + ", ");
				}

				if (str.length() > 0) {
					all.put("Max space occupied on tier", str.toString());
				}
			} catch (Exception ex) {
			}

			try {
				StringBuffer str = new StringBuffer();
				ArrayList<dataServiceCode.TierValueEntry> ents = getTierOptimalDistribution();
				for (Iterator i = ents.iterator(); i.hasNext();) {
					dataServiceCode.TierValueEntry ent = (dataServiceCode.TierValueEntry) i
							.next();
					str.append(ent.toTierRatioString() + ", ");
				}

				if (str.length() > 0) {
					all.put("Optimal data distribution on tier", str.toString());
				}
			} catch (Exception ex) {
			}

			try {
				StringBuffer str = new StringBuffer();
				ArrayList<dataServiceCode.TierValueEntry> ents = getTierOptimalDistributionForMigrate();
				for (Iterator i = ents.iterator(); i.hasNext();) {
					dataServiceCode.TierValueEntry ent = (dataServiceCode.TierValueEntry) i
							.next();
					str.append(ent.toTierRatioString() + ", ");
				}

				if (str.length() > 0) {
					all.put("Optimal data distribution on tier for migration",
							str.toString());
				}
			} catch (Exception ex) {
			}

			try {
				StringBuffer str = new StringBuffer();
				ArrayList<dataServiceCode.TierValueEntry> ents = getTierPriority();
				for (Iterator i = ents.iterator(); i.hasNext();) {
					dataServiceCode.TierValueEntry ent = (dataServiceCode.TierValueEntry) i
							.next();
					str.append(ent.toTierPriorityString() + ", ");
				}

				if (str.length() > 0) {
					all.put("Tier priority", str.toString());
				}
			} catch (Exception ex) {
			}

		} // end if(tiering)
		return all;
	}

	/**
	 * Copies the cached attributes from an earlier object for the same BAS, so a refreshed record
	 * keeps them without new device queries. The minimum size is copied only for a virtual-volume
	 * BAS. Its data-only value goes into minVirtualVolSizeOnlyData.
	 */
	public void replaceAttribute(BAS oldBAS) {
		basName = oldBAS.getName();
		basComment = oldBAS.getComment();
		basPreallocate = oldBAS.getPreallocate();
		virtualVolumeAttribute = oldBAS.getVirtualVolumeAttribute();
		vvForCreateSASAttribute = oldBAS.getVVForCreateSASAttribute();
		virtualSnapshotAttribute = oldBAS.getVirtualSnapshotAttribute();
		volPairAsyncAttribute = oldBAS.getVolPairAsyncAttribute();
		asyncTakeSIAttribute = oldBAS.getAsyncTakeSIAttribute();
		VVForSC = oldBAS.getVVCreateContainerAttribute();
		FS_SYS = oldBAS.getVVFS_SYSAttribute();
		if (this.isBASForVirtualVolume()) {
			minVirtualVolSizeOnlyData = oldBAS.getRealMinVirtualVolSize();
		}
	}

	/**
	 * Each of these attribute getters returns "" on devices without 371 data service support,
	 * whatever is cached, so every purpose check built on them is false on such devices.
	 */
	public String getVirtualVolumeAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return virtualVolumeAttribute;
	}

	public String getVVForCreateSASAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return vvForCreateSASAttribute;
	}

	public String getVirtualSnapshotAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return virtualSnapshotAttribute;
	}

	public String getVolPairAsyncAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return volPairAsyncAttribute;
	}

	public String getAsyncTakeSIAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return asyncTakeSIAttribute;
	}

	public String getVVCreateContainerAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return VVForSC;
	}

	public String getVVFS_SYSAttribute() {
		if (!device.support371DataService()) {
			return "";
		}

		return FS_SYS;
	}

	/**
	 * The fallback lookup result is not stored, so every call repeats the lookup until mapSAS
	 * succeeds.
	 */
	public SAS getOwnSAS() {
		if (ownSAS == null) {
			return device.getSASObject(this.getSASUid());
		}

		return ownSAS;
	}

	/**
	 * Treats the affiliated logical media id as a BAT uid. A non-null result is what lets
	 * isBASForVirtualSnapshot consider this BAS.
	 */
	public BAT getOwnVV() {
		BAT ownVV = null;
		ownVV = device.getBATObject(getAffLogicalMediaId());
		return ownVV;
	}

	/**
	 * Only for a snapshot-purpose BAS. It scans dataManager objects of type 35 for a BAT whose uid
	 * equals the affiliated logical media id, and returns null if there is none or the BAS has
	 * another purpose.
	 */
	public BAT getOwnVirtualVolume() {
		if (isBASForVirtualSnapshot()) {
			ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(35));
			for (Iterator i = BATs.iterator(); i.hasNext();) {
				BAT bat = (BAT) i.next();

				if (bat.getBATUid() == this.getAffLogicalMediaId()) {
					return bat;
				}
			} // for each bat
		}

		return null;

	}

	/**
	 * The name comes from a data service attribute, while initComment reads the label that
	 * setComment writes with the false flag.
	 */
	public void initName() throws AgentException, EIException {
		if (isBATOpInProgress())
			return;

		basName = device.getDataServiceAttribute(this,
				dataServiceCode.preDefinedObjAttribute[1]);
	}

	public void initComment() throws AgentException, EIException {
		if (isBATOpInProgress())
			return;
		basComment = device.getBASorBATLabel(this, false);
	}

	public void initPreallocate() throws AgentException, EIException {
		if (isBATOpInProgress())
			return;
		basPreallocate = device.getBASPreallocate(this);
	}

	/**
	 * Writes one attribute through the device, then reloads every attribute with initAttribute, so
	 * the derived sizes reflect the write. Both steps are skipped while a BAT operation is in
	 * progress.
	 */
	public void setAttribute(String key, String value) throws AgentException,
			EIException {
		if (isBATOpInProgress())
			return;
		device.setDataServiceObjectLabel(this, key, value);
		initAttribute();
	}

	/**
	 * This and the two setters below write to the device first. They update the cached field only
	 * if that call returns normally, so an exception leaves the cache unchanged.
	 */
	public void setName(String val) throws AgentException, EIException {
		if (isBATOpInProgress())
			return;
		device.setBASorBATLabel(this, true, val);
		basName = val;
	}

	public void setComment(String val) throws AgentException, EIException {
		if (isBATOpInProgress())
			return;

		device.setBASorBATLabel(this, false, val);
		basComment = val;
	}

	public void setPreallocate(boolean b) throws AgentException, EIException {
		if (isBATOpInProgress())
			return;
		device.setBASPreallocate(this, b);
		basPreallocate = b;
	}

	public String getName() {
		return basName;
	}

	public String getComment() {
		return basComment;
	}

	public boolean getPreallocate() {
		return basPreallocate;
	}

	/**
	 * Returns 0 on devices without 371 support, where isBASForVirtualVolume is false as well.
	 * Otherwise it returns the size of the first belonging virtual volume that is smaller than the
	 * data-only minimum, or else the minimum itself. Example: a minimum of 2048 and a 1024 volume
	 * give 1024.
	 */
	public long getMinVirtualVolSize() {
		if (!device.support371DataService() && !isBASForVirtualVolume()) {
			return 0;
		}

		for (Iterator i = this.getBelongVV().iterator(); i.hasNext();) {
			BAT vv = (BAT) i.next();
			if (vv.getSize() < minVirtualVolSizeOnlyData) {
				return vv.getSize();
			}
		}

		return minVirtualVolSizeOnlyData;
	}

	/**
	 * Returns the stored data-only minimum without comparing it with volume sizes.
	 * replaceAttribute and the cap in setMinVirtualVolumeSize use this raw value.
	 */
	public long getRealMinVirtualVolSize() {
		return minVirtualVolSizeOnlyData;
	}

	/**
	 * Writes the minimum reserved size as a hex section count, rounded up. Without
	 * reserved-data-section support it adds vv's metadata and writes the full-size key; otherwise
	 * it writes the data-only key. The SAS and this record are refreshed first, so the cap uses
	 * current pool figures. Does nothing without 371 support.
	 */
	public void setMinVirtualVolumeSize(long mb, BAT vv) throws AgentException,
			EIException {
		if (!device.support371DataService()) {
			return;
		}

		if (!device.supportReservedDataSection()) {
			mb += vv.getMetaData();
		}

		getOwnSAS().refreshData();
		refreshData();
		long dassize = getOwnSAS().getDASsize();
		long avSize = getOwnSAS().getPoolAvailableSize()
				+ (getRealMinVirtualVolSize() > vv.getVVUsedSize() ? getRealMinVirtualVolSize()
						: vv.getVVUsedSize());
		// Cap example: pool available 500, current minimum 100 and used 300 give a limit of 500 +
		// 300 = 800, so a request of 1000 becomes 800.
		mb = mb > avSize ? avSize : mb;

		System.err.println(new StringBuilder("mb ").append(mb).toString());
		// Rounds up to whole sections. With dassize 4096, 100 gives 102400/4096 = 25 exactly,
		// written as "19". 101 gives 25 with remainder 1024, so 26, written as "1a".
		long mod = (mb * 1024) % dassize;
		System.err.println(new StringBuilder("(mb*1024/dassize) ").append(
				(mb * 1024) / dassize).append(", mod ").append(mod).toString());

		// Long.toHexString never contains a dot, so the split leaves the whole hex string in
		// val[0].
		String[] val = String.valueOf(
				Long.toHexString((mb * 1024) / dassize + (mod > 0 ? 1 : 0)))
				.split("[.]");

		System.err.println(new StringBuilder("Min 0x").append(val[0])
				.toString());
		if (!device.supportReservedDataSection()) {
			setAttribute(dataServiceCode.preDefinedObjAttribute[8],
					"0x" + val[0]);
		} else {
			setAttribute(dataServiceCode.preDefinedObjAttribute[14],
					"0x" + val[0]);
		}

		// Set after setAttribute, whose initAttribute call recomputes this field. The capped
		// request therefore replaces the value derived from the device.
		minVirtualVolSize = mb; // ensured value
	}

	/**
	 * Takes the first belonging BAT of any kind as the volume and needs at least one, because
	 * get(0) throws on an empty list. Returns 0 when that BAT reports size 0 or 371 support is
	 * missing.
	 */
	public int getMinVirtualVolumePercentage() {
		BAT vv = ((BAT) getBelongBAT().get(0));
		if (device.support371DataService() && vv.getSize() != 0) {
			return Tool.getPercentage(getMinVirtualVolSize(), vv.getSize());
		}

		return 0;
	}

	/******************************************************************************************
	 * ***************** Get BAS Attribte *******************
	 ***************************************************************************************/
	public String getBASIdString() {
		StringBuffer rc = new StringBuffer();
		byte id[] = getByteValue("BlockAssociationSystemUniqueID");
		for (int i = 7; i >= 0; --i) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0x0F)));
		}
		return rc.toString().toUpperCase();
	}

	/**
	 * Numeric form of the same field. equals and the getBelong filters compare on it.
	 */
	public long getBASUid() {
		return getLongValue("BlockAssociationSystemUniqueID");
	}

	public String getSASIdString() {
		StringBuffer rc = new StringBuffer();
		byte id[] = getByteValue("SectionAllocationSystemUniqueID");

		for (int i = 7; i >= 0; --i) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0x0F)));
		}
		return rc.toString().toUpperCase();
	}

	public long getSASUid() {
		return getLongValue("SectionAllocationSystemUniqueID");

	}

	public int getStatus() {
		return getIntValue("BASStatusFlags");
	}

	/**
	 * Bits 4 and 5 of the status flags, giving 0 to 3, so flags 0x21 give 2. getMountState and
	 * getCreatDeletState read the same two bits.
	 */
	public int getCreateDeletState() {
		return (getStatus() & 0x00000030) >> 4;
	}

	/**
	 * Reads the completion field from byte 4 of the mount extra information. When it equals 3, it
	 * reads the progress, op code and percentage fields of the check extra information: progress
	 * 0, op code 1 and a percentage under 100 mean migrating. Needs mountExtraInfor and its
	 * checkExtraInfor to exist whenever the offset is non-zero.
	 */
	public boolean isVVDataTieredMigrating() {
		if (getBASMSEIO() != 0) {
			int mountCompletionStatus = Tool.getBitValue(Tool.getInt(
					((MountStatusExtraInfor) mountExtraInfor).source, 4, 1), 0,
					3);
			if (mountCompletionStatus == 0x3) {
				int progress = Tool.getBitValue(Tool.getInt(
						mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4), 8, 15);
				int opCode = Tool.getBitValue(Tool.getInt(
						mountExtraInfor.checkExtraInfor.getSCEI(), 0, 2), 5, 7);

				if (progress == 0 && opCode == 0x1) {
					int percentage = Tool.getBitValue(Tool.getInt(
							mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4),
							0, 7);
					if (percentage < 100) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Decodes the fields the same way as isVVDataTieredMigrating, but is true only at exactly 100
	 * percent.
	 */
	public boolean isVVDataTieredMigrationComplete() {
		if (getBASMSEIO() != 0) {
			int mountCompletionStatus = Tool.getBitValue(Tool.getInt(
					((MountStatusExtraInfor) mountExtraInfor).source, 4, 1), 0,
					3);
			if (mountCompletionStatus == 0x3) {
				int progress = Tool.getBitValue(Tool.getInt(
						mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4), 8, 15);
				int opCode = Tool.getBitValue(Tool.getInt(
						mountExtraInfor.checkExtraInfor.getSCEI(), 0, 2), 5, 7);

				if (progress == 0 && opCode == 0x1) {
					int percentage = Tool.getBitValue(Tool.getInt(
							mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4),
							0, 7);
					if (percentage == 100) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * True when the completion field is 3 and the progress field equals 1, whatever the op code
	 * is.
	 */
	public boolean isVVDataTieredMigrationAborted() {
		if (getBASMSEIO() != 0) {
			int mountCompletionStatus = Tool.getBitValue(Tool.getInt(
					((MountStatusExtraInfor) mountExtraInfor).source, 4, 1), 0,
					3);
			if (mountCompletionStatus == 0x3) {
				int progress = Tool.getBitValue(Tool.getInt(
						mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4), 8, 15);

				if (progress == 1) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Codes 0 to 2 get a label followed by ", ". Any other code, or a zero offset, gives "".
	 */
	public String getMountCompletionStatusStr() {
		String ret = "";
		if (getBASMSEIO() != 0) {
			int status = Tool.getBitValue(Tool.getInt(
					((MountStatusExtraInfor) mountExtraInfor).source, 4, 1), 0,
					3);
			switch (status) {
			case 0:
				ret += "No Error, ";
				break;
			case 1:
				ret += "Creating in Progress, ";
				break;
			case 2:
				ret += "Deleting in Progress, ";
				break;
			}
		}

		return ret;
	}

	/**
	 * The op code is the first two bytes of the check extra information shifted right by 5. Only
	 * codes 1 and 2 are named; any other code, or missing information, gives "".
	 */
	public String getOpString() {
		int status = 0;
		if (getBASMSEIO() != 0 && mountExtraInfor != null
				&& mountExtraInfor.getSCEIO() != 0
				&& mountExtraInfor.checkExtraInfor != null) {
			status = (Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 0,
					2) >> 5);
		}
		String ret = "";
		switch (status) {
		case 1:
			ret += "Creating, ";
			break;
		case 2:
			ret += "Initializing, ";
			break;
		}

		return ret;
	}

	/**
	 * Low byte of the 4-byte value at offset 2, so 0x00000132 gives 0x32 = 50. Returns 0 when the
	 * information is missing.
	 */
	public int getCompletePercentage() {
		if (getBASMSEIO() != 0 && mountExtraInfor != null
				&& mountExtraInfor.getSCEIO() != 0
				&& mountExtraInfor.checkExtraInfor != null) {
			return Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4) & 0xFF;
		}
		return 0;
	}

	public String getBASLabel() {
		String ret = "";
		return ret;
	}

	public long getSASFileUid() {
		return getLongValue("SASFileUniqueID");
	}

	public byte[] getAffiliatedLogicalMediaID() {
		byte id[] = getByteValue("AffiliatedLogicalMediaID");
		return id;
	}

	/**
	 * Uppercase hex of the LD/LV id without leading zeros, so 0x1A gives "1A".
	 */
	public String getLdLvIdString() {
		return Integer.toHexString(getLdLvId()).toUpperCase();
	}

	/**
	 * The partition tag is the int that Tool.getInt reads from bytes 4 to 7 of the affiliated
	 * media id. getPartitionIndex converts it to an index through the matching drive or volume.
	 */
	public int getPartitionTag() {
		byte id[] = getByteValue("AffiliatedLogicalMediaID");
		return Tool.getInt(id, 4, 4);
	}

	/**
	 * Searches dataManager objects of type 12, cast to LogicalDrive, and then type 13, cast to
	 * LogicalVolume, for the id from getLdLvId, and converts the tag through the first match.
	 * Returns -1 when neither list holds the id. A drive wins if a drive and a volume share an id.
	 */
	public int getPartitionIndex() {
		// find the LD matching the affiliated logical media id
		ArrayList realLDs, realLVs;
		realLDs = this.device.dataManager.getEIObjects(12);
		for (int i = 0; i < realLDs.size(); i++) {
			if (this.getLdLvId() == ((LogicalDrive) realLDs.get(i)).getId()) {
				LogicalDrive realLd = (LogicalDrive) realLDs.get(i);
				return realLd.partTag2partIdx(this.getPartitionTag());
			}
		}

		// find the LV matching the affiliated logical media id
		realLVs = this.device.dataManager.getEIObjects(13);
		for (int i = 0; i < realLVs.size(); i++) {
			if (this.getLdLvId() == ((LogicalVolume) realLVs.get(i)).getId()) {
				LogicalVolume realLv = (LogicalVolume) realLVs.get(i);
				return realLv.partTag2partIdx(this.getPartitionTag());
			}
		}

		return -1;
	}

	/**
	 * Returns 0 for a logical drive, 1 for a logical volume and -1 if neither is found, using the
	 * same search order as getPartitionIndex.
	 */
	public int getPartitionType() {
		ArrayList realLDs, realLVs;

		// find the LD matching the affiliated logical media id
		realLDs = this.device.dataManager.getEIObjects(12);
		for (int i = 0; i < realLDs.size(); i++) {
			if (this.getLdLvId() == ((LogicalDrive) realLDs.get(i)).getId()) {
				return 0;
			}
		}

		// find the LV matching the affiliated logical media id
		realLVs = this.device.dataManager.getEIObjects(13);
		for (int i = 0; i < realLVs.size(); i++) {
			if (this.getLdLvId() == ((LogicalVolume) realLVs.get(i)).getId()) {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * Column 1 of the partition row chosen by getPartitionIndex. It comes from the LogicalDrive
	 * when the device has one with this id, else from the LogicalVolume. One of them must exist
	 * and the index must be non-negative.
	 */
	public Long getSize() {
		long size = 0;
		LogicalDrive ld = getLDObject();
		LogicalVolume lv = null;
		if (ld == null) {
			lv = getLVObject();
			size = lv.partitionData[this.getPartitionIndex()][1];
		} else {
			size = ld.partitionData[this.getPartitionIndex()][1];
		}

		return new Long(size);
	}

	public LogicalVolume getLVObject() {
		return device.getLVObject(getLdLvId());
	}

	public LogicalDrive getLDObject() {
		return device.getLDObject(getLdLvId());
	}

	/**
	 * The LD/LV id is the int at bytes 0 to 3 of the affiliated media id. getPartitionIndex,
	 * getVolPair and the fatal-fail check in getCodeOfCanDoOp look objects up by it.
	 */
	public int getLdLvId() {
		byte id[] = getByteValue("AffiliatedLogicalMediaID");
		return Tool.getInt(id, 0, 4);
	}

	public long getAffLogicalMediaId() {
		return getLongValue("AffiliatedLogicalMediaID");
	}

	public String getAffLogicalMediaIdString() {
		StringBuffer rc = new StringBuffer();
		byte id[] = getByteValue("AffiliatedLogicalMediaID");
		for (int i = 7; i >= 0; --i) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0x0F)));
		}
		return rc.toString().toUpperCase();
	}

	/**
	 * get String format of parition tag
	 * 
	 * @return String
	 */
	public String getPartitionTagString() {
		StringBuffer rc = new StringBuffer();
		byte id[] = getByteValue("AffiliatedLogicalMediaID");
		for (int i = 7; i >= 4; --i) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0x0F)));
		}
		return rc.toString().toUpperCase();
	}

	/**
	 * The field is a power-of-two index counted from 512 bytes. Index 0 gives 1 << 9 = 512, and
	 * index 3 gives 1 << 12 = 4096.
	 */
	public long getDataBlockSize() {
		long dataBlockSize = 1 << (getLongValue("DataBlockSize") + 9);
		return dataBlockSize;
	}

	/**
	 * Index 0 prints "512bytes". Higher indexes halve the 512-byte unit count to get KB, so index
	 * 3 gives 8 units, shifted to 4, printed as "4K".
	 */
	public String getBlockSizeString() {
		int dataBlkSize = 1 << getDataBlockSizeIndex(); // 512-byte units
		String unit;
		if (dataBlkSize == 1) {
			unit = "bytes";
			dataBlkSize = 512;
		} else {
			unit = "K";
			dataBlkSize = dataBlkSize >> 1;
		}
		return String.valueOf(dataBlkSize) + unit;
	}

	public long getDataBlockSizeIndex() {
		return getLongValue("DataBlockSize");
	}

	public long getCurrentlyActiveBATUid() {
		return getLongValue("CurrentlyActiveBlockAssociationTableUniqueID");
	}

	/**
	 * get CurrentlyActiveBAT
	 * 
	 * @return BAT
	 */
	public BAT getCurrentlyActiveBAT() {
		long id = getCurrentlyActiveBATUid();
		ArrayList belongBATs = getBelongBAT();
		for (int i = 0; i < belongBATs.size(); i++) {
			BAT bat = (BAT) belongBATs.get(i);
			if (bat.isValidActive()) {
				if (bat.getBATUid() == id)
					return bat;
			}
		}

		return null;
	}

	/**
	 * Returns "" when no BAT is active (uid 0), rather than sixteen zeros.
	 */
	public String getCurrentActiveBATIdString() {
		String ret = "";
		if (getCurrentlyActiveBATUid() == 0) {
			return ret;
		}

		StringBuffer rc = new StringBuffer();
		byte id[] = getByteValue("CurrentlyActiveBlockAssociationTableUniqueID");
		for (int i = 7; i >= 0; --i) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0x0F)));
		}

		ret = rc.toString().toUpperCase();

		return ret;
	}

	/**
	 * Per-BAS limit that getCodeOfCanDoOp compares with getActivedBATCount.
	 */
	public int getMaximumNumOfBAT() {
		return getIntValue("MaximumNumberOfBlockAssociationTables");
	}

	/**
	 * Counts the BATs that are active now or have been activated before, meaning their activation
	 * time is non-zero.
	 */
	public int getCurrentActivatedBATCnt() {
		ArrayList belongBATs = getBelongBAT();
		int cnt = 0;
		for (int i = 0; i < belongBATs.size(); i++) {
			BAT bat = (BAT) belongBATs.get(i);
			if (bat.isActive() || bat.getActActualTime() > 0) {
				cnt++;
			}
		}

		return cnt;
	}

	/**
	 * get current activated(active) and validate bat's count(must include
	 * currently)
	 * 
	 * @return
	 */
	public int getCurrentActivatedAndValidBATCnt() {
		// Counts like getCurrentActivatedBATCnt, but also requires a non-zero creation time.
		ArrayList belongBATs = getBelongBAT();
		int cnt = 0;
		for (int i = 0; i < belongBATs.size(); i++) {
			BAT bat = (BAT) belongBATs.get(i);

			if ((bat.isActive() || bat.getActActualTime() > 0)
					&& bat.getCreateTime() > 0) {
				cnt++;
			}
		}

		return cnt;
	}

	public int getActualNumOfBATs() {
		return getIntValue("ActualNumberOfBATs");
	}

	/**
	 * Read with getIntValue and widened to long.
	 */
	public long getTotalNumOfDataBlocksAllocated() {
		return getIntValue("TotalNumberOfDataBlocksAllocated");
	}

	public long getTotalBATEntriesAllocatedCount() {
		return getIntValue("TotalNumberOfBATEntriesAllocated");
	}

	/**
	 * Entry count times block size in bytes, shifted right by 20. Example: 2048 entries of 4096
	 * bytes give 8388608 >> 20 = 8. Uses the cached dataBlockSize, so the result is 0 until
	 * mapping has run.
	 */
	public long getBATUsedSize() {
		return getTotalBATEntriesAllocatedCount() * dataBlockSize >> 20;
	}

	/**
	 * Active means the record holds a non-zero currently active BAT uid.
	 */
	public boolean isActive() {
		return getCurrentlyActiveBATUid() != 0;
	}

	/**
	 * True as soon as any belonging BAT passes canDoActive with the given limit. False for a BAS
	 * with no BATs.
	 */
	public boolean canDoTakeSnapshot(int maxActCnt) {
		ArrayList belongBAT = getBelongBAT();
		int val = 0;
		for (int i = 0; i < belongBAT.size(); i++) {
			BAT bat = (BAT) belongBAT.get(i);
			if (bat.canDoActive(maxActCnt)) {
				val++;
			}
		}

		if (val > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Queries the device on every call. Returns null while a BAT operation is in progress or when
	 * the query throws.
	 */
	public SpaceThresholdDes getThreshold() {
		if (!isBATOpInProgress()) {
			try {
				return device.getSpaceThreadHold(this);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns 0 in the same cases where getThreshold returns null.
	 */
	public int getThresholdCount() {
		if (!isBATOpInProgress()) {
			try {
				return device.getSpaceThreadHold(this).getThresholdCount();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	/******************************************************************************************
	 * ***************** Get BAS Status *******************
	 ***************************************************************************************/
	public String getStatusString() {
		String ret = "";
		if (isOnline()) {
			ret += "On-line, ";
		} else {
			ret += "Off-line, ";
		}

		return ret;
	}

	/**
	 * Online when bit 0 of the status flags is clear.
	 */
	public boolean isOnline() {
		return ((getStatus() & 0x00000001) != 1);
	}

	/**
	 * This method and the three below test bits 8, 9, 12 and 13 of the status flags, in that
	 * order.
	 */
	public boolean isInconsistencies() {
		if ((getStatus() & 0x00000100) == 0x00000100) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRecoveredButDataSuspected() {
		if ((getStatus() & 0x00000200) == 0x00000200) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInconsistenciesOwnedSAS() {
		if ((getStatus() & 0x00001000) == 0x00001000) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRecoveredButDataSuspectedOwnedSAS() {
		if ((getStatus() & 0x00002000) == 0x00002000) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPreallocate() {
		return basPreallocate;
	}

	/******************************************************************************************
	 * ***************** Set BAS Status *******************
	 ***************************************************************************************/
	public void bringOnline() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 1, 0);
	}

	public void recover() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 256, 0);
	}

	public void clearSuspectData() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 512, 0);
	}

	public void recoverOwnedSAS() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 4096, 0);
	}

	public void clearSuspectDataOwnedSAS() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 8192, 0);
	}

	/**
	 * The flag is set before the device call. An AgentException or EIException clears it again and
	 * is rethrown; success leaves it set.
	 */
	public void delMe() throws AgentException, EIException {
		deleting = true;
		try {
			System.err.println(new StringBuilder("Del BAS: ").append(this)
					.toString());
			device.deleteBAS(this);
		} catch (AgentException aEx) {
			deleting = false;
			throw aEx;
		} catch (EIException eEx) {
			deleting = false;
			throw eEx;
		}

	}

	/**
	 * True only when the LD/LV id matches and the device's tag for partIdx equals this record's
	 * tag. A failed tag lookup gives false.
	 */
	public boolean chkBASByLdLv(int LdLvId, int partIdx) {
		int partTag = -1;
		// obtain partTag from partIdx
		if (this.getLdLvId() == LdLvId) {
			try {
				partTag = device.getPartitionTag(LdLvId, partIdx);
				if (getPartitionTag() != partTag) {
					return false;
				} else {
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * return true if specified base partition which containing of ld or lv
	 * 
	 * @param ldlvid
	 *            ldlv uuid
	 * @param partIndex
	 *            base partition index, -1 for any
	 * @return true if containt, otherwise false
	 */
	public boolean containsPartition(int ldlvid, int partIndex) {
		return isSourcePartition(ldlvid, partIndex);
	}

	/**
	 * partIndex -1 matches any partition of the LD/LV. If the tag lookup throws, partTag stays -1,
	 * and the result is true only if this record's tag is also -1.
	 */
	public boolean isSourcePartition(int ldlvid, int partIndex) {
		int partTag = -1;
		if (getLdLvId() == ldlvid) {
			if (partIndex == -1) {
				return true;
			}

			try {
				partTag = device.getPartitionTag(ldlvid, partIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (partTag == getPartitionTag()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * check bats all operations
	 * 
	 * @return true if operation in progress, otherwise false
	 */
	public boolean isBATOpInProgress() {
		for (Iterator i = getBelongBAT().iterator(); i.hasNext();) {

			BAT bat = ((BAT) i.next());
			if (bat.isOpInProgress()) {
				return true;
			}
		}

		return false;
	}

	public int getMountState() {
		return (getStatus() & 0x00000030) >> 4;
	}

	public int getCreatDeletState() {
		return (getStatus() & 0x00000030) >> 4;
	}

	/**
	 * Maps the two mount-state bits to message keys for values 0 to 3, in the same order as
	 * getMountStateString.
	 */
	public String getMountStateKeyString() {
		String ret = "";
		switch (getMountState()) {
		case 0:
			ret += "vvDeleteVirtualVolume_status_unmount";
			break;
		case 1:
			ret += "vvDeleteVirtualVolume_status_mountSucceeded";
			break;
		case 2:
			ret += "vvDeleteVirtualVolume_status_mountFailed";
			break;
		case 3:
			ret += "vvDeleteVirtualVolume_status_dataMayBeSuspect";
			break;
		}

		return ret;
	}

	public String getMountStateString() {
		String ret = "";
		switch (getMountState()) {
		case 0:
			ret += "Unmounted or Operation-in-progress";
			break;
		case 1:
			ret += "Mount succeeded";
			break;
		case 2:
			ret += "Mount failed";
			break;
		case 3:
			ret += "Mount succeeded but data may be suspect";
			break;
		}

		return ret;
	}

	/**
	 * Offset of the mount status extra information within source. 0 means there is none, and the
	 * methods that read the information check this first.
	 */
	public int getBASMSEIO() {

		return getIntValue("BASMountStatusExtraInformationOffset");
	}

	/**
	 * Two-byte length stored at the start of the extra information.
	 */
	public int getBASMSEIL() {
		return Tool.getInt(source, getBASMSEIO(), 2);
	}

	/**
	 * Copies from the offset to the end of source, so the slice can hold more bytes than the
	 * length from getBASMSEIL.
	 */
	public byte[] getBASMSEI() {
		return Tool.getByte(source, getBASMSEIO(), source.length
				- getBASMSEIO());
	}

	/**
	 * get virtual snapshots from the virtual snapshot index ( >= index)
	 * 
	 * @param index
	 *            virtual snapshot index( >= index)
	 * @return ArrayList
	 */
	public ArrayList getBelongSIFromIndex(int index) {
		// Like the scans below, this copies the device's type-23 object list before iterating, and
		// rc.contains keeps each BAT once by BAT equality. A BAT whose checks throw is logged and
		// skipped.
		ArrayList rc = new ArrayList();
		ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator iBATs = BATs.iterator(); iBATs.hasNext();) {
			BAT bat = (BAT) iBATs.next();
			try {
				if (bat.isVirtualSnapshot()) {
					if (bat.getBASUid() == this.getBASUid()
							&& bat.getIndexOfBAT() >= index) {
						if (!rc.contains(bat)) {
							rc.add(bat);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return rc;
	}

	/**
	 * Virtual-volume BATs of this BAS, in the manager's order. initAttribute takes the first entry
	 * as the reference volume for metadata.
	 */
	public ArrayList getBelongVV() {
		ArrayList rc = new ArrayList();
		ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator iBATs = BATs.iterator(); iBATs.hasNext();) {
			BAT bat = (BAT) iBATs.next();
			try {

				if (bat.getBASUid() == this.getBASUid()) {
					if (bat.isVirtualVolume()) {
						if (!rc.contains(bat)) {
							rc.add(bat);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return rc;
	}

	/**
	 * get non-active baties of this bas
	 * 
	 * @return ArrayList
	 */
	public ArrayList getNonActBAT() {
		// Created BATs (non-zero creation time) that are neither active nor activated before.
		// Among created BATs, these are exactly the ones getBelongSI leaves out.
		ArrayList rc = new ArrayList();
		ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator iBATs = BATs.iterator(); iBATs.hasNext();) {
			BAT bat = (BAT) iBATs.next();
			try {
				if (bat.getBASUid() == this.getBASUid()
						&& !(bat.isActive() || bat.getActActualTime() > 0)
						&& bat.getCreateTime() > 0) {
					if (!rc.contains(bat)) {
						rc.add(bat);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return rc;
	}

	/**
	 * get activated and created baties of this bas
	 * 
	 * @return ArrayList
	 */
	public ArrayList getBelongSI() {
		// Uses the same filter as getCurrentActivatedAndValidBATCnt, but returns the BATs instead
		// of counting them.
		ArrayList rc = new ArrayList();
		ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator iBATs = BATs.iterator(); iBATs.hasNext();) {
			BAT bat = (BAT) iBATs.next();
			try {
				if (((bat.isActive() || bat.getActActualTime() > 0) && bat
						.getCreateTime() > 0)) {
					if (bat.getBASUid() == this.getBASUid()) {
						if (!rc.contains(bat)) {
							rc.add(bat);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return rc;
	}

	/**
	 * Every BAT of this BAS, whatever its kind or state. Most of the counting and gating methods
	 * here build on it.
	 */
	public ArrayList getBelongBAT() {
		ArrayList rc = new ArrayList();
		ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator iBATs = BATs.iterator(); iBATs.hasNext();) {

			BAT bat = (BAT) iBATs.next();
			try {
				if (bat.getBASUid() == this.getBASUid()) {
					if (!rc.contains(bat)) {
						rc.add(bat);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return rc;
	}

	/**
	 * get Used baties of this bas
	 * 
	 * @return ArrayList
	 */
	public ArrayList getBelongUsedBAT() {
		ArrayList rc = new ArrayList();
		ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator iBATs = BATs.iterator(); iBATs.hasNext();) {
			BAT bat = (BAT) iBATs.next();
			if (bat.getBASUid() == this.getBASUid() &&
			(bat.isVirtualSnapshot() || bat.isVirtualVolume() || bat
					.isBATForAsync())) {
				if (!rc.contains(bat)) {
					rc.add(bat);
				}
			}
		}

		return rc;
	}

	/**
	 * A non-empty virtual volume attribute marks the BAS as holding a virtual volume. The getter
	 * already returns "" without 371 support, so the null test only guards against a null cached
	 * value.
	 */
	public boolean isBASForVirtualVolume() {
		if (!device.support371DataService()) {
			return false;
		}

		if (getVirtualVolumeAttribute() == null
				|| getVirtualVolumeAttribute().length() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * whether source bas is containers of virtual volume
	 * 
	 * @return true is containers, otherwise false
	 */
	public boolean isBASForVVCreateSAS() {
		if (!device.support371DataService()) {
			return false;
		}

		if (getAffLogicalMediaId() != 0) {
			return false;
		}

		if (getVVForCreateSASAttribute() == null
				|| getVVForCreateSASAttribute().length() == 0) {
			for (Iterator i = getBelongBAT().iterator(); i.hasNext();) {
				BAT bat = (BAT) i.next();
				if (bat.getBelongSASOfBATForCreateSAS() != null) {
					return true;
				}
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * whether source bas is removed container of virtual volume
	 * 
	 * @return true is removed container, otherwise false
	 */
	public boolean isRemoveBASForVVCreaateSAS() {
		ArrayList belongBATs = getBelongBAT();
		for (Iterator i = belongBATs.iterator(); i.hasNext();) {
			BAT bat = (BAT) i.next();
			if (bat != null
					&& bat.getSrcBASForVVAttribute() != null
					&& bat.getSrcBASForVVAttribute().length() != 0) {
				return true;
			}
		}

		if (getVVForCreateSASAttribute() != null
				&& getVVForCreateSASAttribute().length() != 0) {
			long vvForScUid = Long.parseLong(getVVForCreateSASAttribute(), 16);
			BAT vv = device.getBATObject(vvForScUid);
			if (vv == null) {// vv not found
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts as snapshot storage when the affiliated id resolves to a BAT and the BAS carries
	 * neither async mark, so either async mark takes precedence over this purpose.
	 */
	public boolean isBASForVirtualSnapshot() {
		if (!device.support371DataService()) {
			return false;
		}

		if (getOwnVV() == null) {
			return false;
		}

		if (isBASForAsyncTakeSI() || isBASForVolPairAsync()) {
			return false;
		}

		return true;
	}

	public boolean isBASForVolPairAsync() {
		if (!device.support371DataService()) {
			return false;
		}

		if (getVolPairAsyncAttribute() == null
				|| getVolPairAsyncAttribute().length() == 0) {
			return false;
		}

		return true;
	}

	public boolean isBASForAsyncTakeSI() {
		if (!device.support371DataService()) {
			return false;
		}

		if (getAsyncTakeSIAttribute() == null
				|| getAsyncTakeSIAttribute().length() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * True only when all six purpose checks are false. Each check may query the device or scan BAT
	 * lists.
	 */
	public boolean isBASForLocalUse() {
		return (!isBASForVirtualVolume() && !isBASForVirtualSnapshot()
				&& !isBASForVolPairAsync() && !isBASForAsyncTakeSI()
				&& !isBASForVVCreateSAS() && !isRemoveBASForVVCreaateSAS());
	}

	/**
	 * get source bat of specified container
	 * 
	 * @return BAT
	 */
	public BAT getOwnBATOfBASForVVCreateContainer() {
		if (!device.support371DataService()) {
			return null;
		}

		if (getVVForCreateSASAttribute() == null
				|| getVVForCreateSASAttribute().length() <= 0) {
			return null;
		}

		String id = getVVForCreateSASAttribute();
		ArrayList bats = new ArrayList(device.dataManager.getEIObjects(23));
		for (Iterator i = bats.iterator(); i.hasNext();) {
			BAT bat = (BAT) i.next();
			if (bat.getBATIdString().equals(id)) {
				return bat;
			}
		}
		return null;
	}

	/**
	 * get volume pair by specified bas
	 * 
	 * @return SMP
	 */
	public SMP getVolPair() {
		ArrayList smpList = new ArrayList(
				device.dataManager.getEIObjects(32));
		for (Iterator i = smpList.iterator(); i.hasNext();) {
			SMP smp = (SMP) i.next();
			// check source volume
			SMS srcSMS = smp.getSrcSMS();
			SMS dstSMS = smp.getDestSMS();
			if (dstSMS == null) {
				continue;
			}

			if (this.getLdLvId() == dstSMS.getLdLvId()
					&& this.getPartitionIndex() == dstSMS.getPartitionIndex()) {

				for (Iterator j = getBelongBAT().iterator(); j.hasNext();) {
					BAT bat = (BAT) j.next();
					if (srcSMS != null
							&& bat.getBATUid() == srcSMS.getAffLogicalMediaId()) {
						return smp;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Reports a rollback only when the pair is split, update tracking is disabled and a sync is
	 * running, all at once.
	 */
	public boolean rollbackInProgress() {
		boolean rc = false;

		SMP smp = null;
		if ((smp = getVolPair()) != null) {
			if (smp.isVolSplit() && smp.disableUpdateTracking()
					&& smp.syncIsInProgress()) {
				rc = true;
			}
		}

		return rc;
	}

	public int getActivedBATCount() {
		int cnt = 0;
		ArrayList belongBATs = getBelongBAT();
		for (int i = 0; i < belongBATs.size(); i++) {
			BAT dBAT = (BAT) belongBATs.get(i);
			if (dBAT.isActive() || dBAT.getActActualTime() > 0) {
				cnt++;
			}
		}

		return cnt;
	}

	/**
	 * get error code if can do specified operation
	 * 
	 * @param op
	 *            operation
	 * @return Int
	 */
	public int getCodeOfCanDoOp(int op) {
		int code = 1;

		if (op == OP_TAKE_SNAPSHOT) {
			// check if source volume in rollback operation
			if (rollbackInProgress()) {
				return CODE_ROLLBACK_IN_PROGRESS;
			}

			// check if pool is offline
			SAS sas = this.getOwnSAS();
			if (!sas.isOnline()) {
				return CODE_SAS_OFFLINE;
			}

			// check if ldlv has fatal fail
			Iterator i = sas.getBelongLdLvs().iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				if (obj instanceof LogicalDrive) {
					LogicalDrive ld = (LogicalDrive) obj;
					if (ld.isFatalFail()) {
						return CODE_LDLV_FATAL_FAIL;
					}
				} else if (obj instanceof LogicalVolume) {
					LogicalVolume lv = (LogicalVolume) obj;
					if (lv.isFatalFail()) {
						return CODE_LDLV_FATAL_FAIL;
					}
				}
			}

			// Tries the own logical drive first, and looks up a logical volume only when no drive
			// has this id.
			Object basVol = device.getLDObject(getLdLvId());
			if (basVol != null) {
				LogicalDrive ld = (LogicalDrive) basVol;
				if (ld.isFatalFail()) {
					return CODE_LDLV_FATAL_FAIL;
				}
			} else {
				basVol = device.getLVObject(getLdLvId());
				if (basVol != null) {
					LogicalVolume lv = (LogicalVolume) basVol;
					if (lv.isFatalFail()) {
						return CODE_LDLV_FATAL_FAIL;
					}
				}
			}

			// check if reach max BAT count
			if (code == CODE_ALLOW) {
				int canActiveCount = getMaximumNumOfBAT();
				int belongActivatedBATCnt = getActivedBATCount();
				if (belongActivatedBATCnt >= canActiveCount) {
					code = CODE_REACH_MAX_BAT_CNT;
					return code;
				}
			}
		}

		return code;
	}

	// ***********************************************************************************************************
	// tiering
	public String getTierResidedString() {
		String ret = "";
		HashSet<Integer> tList = new HashSet<Integer>();
		ArrayList<dataServiceCode.TierValueEntry> entryList = getTierOptimalDistribution();
		if (entryList != null) {
			for (int i = 0; i < entryList.size(); i++) {
				if (entryList.get(i).getValue() > 0) {
					tList.add(entryList.get(i).getTier());
				}
			}
		} else
			return ret;
		ArrayList arr = new ArrayList(tList);
		Collections.sort(arr);

		for (int i = 0; i < arr.size(); i++) {
			ret += "T" + arr.get(i);
			if (i < arr.size() - 1) {
				ret += ", ";
			}
		}
		return ret;
	}

	/**
	 * Counts entries with a positive share without deduplicating, so a tier listed twice counts
	 * twice.
	 */
	public int getTierResidedCount() {
		int ret = 0;
		ArrayList<dataServiceCode.TierValueEntry> entryList = getTierOptimalDistribution();
		if (entryList != null) {
			for (int i = 0; i < entryList.size(); i++) {
				if (entryList.get(i).getValue() > 0) {
					ret++;
				}
			}
		} else
			return ret;
		return ret;
	}

	/**
	 * Like getTierResidedString, but keeps first-seen order and returns the tier numbers.
	 */
	public ArrayList<Integer> getTierResided() {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		ArrayList<dataServiceCode.TierValueEntry> entryList = getTierOptimalDistribution();
		if (entryList != null) {
			for (int i = 0; i < entryList.size(); i++) {
				if (entryList.get(i).getValue() > 0
						&& !ret.contains(entryList.get(i).getTier())) {
					ret.add(entryList.get(i).getTier());
				}
			}
		} else
			return ret;
		return ret;
	}

	/**
	 * True if either the migration distribution or the regular distribution has a non-zero share
	 * on the tier.
	 */
	public boolean HasAttriByTier(int tier) {
		ArrayList<dataServiceCode.TierValueEntry> tierOptimalDistributionListsForMigrate = getTierOptimalDistributionForMigrate();
		ArrayList<dataServiceCode.TierValueEntry> tierOptimalDistributionLists = getTierOptimalDistribution();

		if (hasTierEntry(tierOptimalDistributionListsForMigrate, tier, false)
				|| hasTierEntry(tierOptimalDistributionLists, tier, false))
			return true;
		return false;
	}

	/**
	 * True if either list gives the tier exactly 100.
	 */
	public boolean isFullInTier(int tier) {
		ArrayList<dataServiceCode.TierValueEntry> tierOptimalDistributionListsForMigrate = getTierOptimalDistributionForMigrate();
		ArrayList<dataServiceCode.TierValueEntry> tierOptimalDistributionLists = getTierOptimalDistribution();
		boolean check1 = false, check2 = false;

		for (Iterator i = tierOptimalDistributionListsForMigrate.iterator(); i
				.hasNext();) {
			dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) i
					.next();
			if (entry.getTier() == tier && entry.getValue() == 100) {
				check1 = true;
				break;
			}
		}

		for (Iterator i = tierOptimalDistributionLists.iterator(); i.hasNext();) {
			dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) i
					.next();
			if (entry.getTier() == tier && entry.getValue() == 100) {
				check2 = true;
				break;
			}
		}
		if (check1 || check2)
			return true;
		return false;
	}

	/**
	 * With zeroIncluded, any entry for the tier counts; otherwise the entry's share must also be
	 * non-zero.
	 */
	private boolean hasTierEntry(ArrayList list, int tier, boolean zeroIncluded) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) i
					.next();
			if (zeroIncluded) {
				if (entry.getTier() == tier) {
					return true;
				}
			} else {
				if (entry.getTier() == tier && entry.getValue() != 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Cached regular optimal distribution, replaced only by updateTierOptimalDistribution. The
	 * getter returns a copy, so callers cannot change the cache.
	 */
	private ArrayList<dataServiceCode.TierValueEntry> tierOptimalDistributionLists = new ArrayList<dataServiceCode.TierValueEntry>();

	public ArrayList<dataServiceCode.TierValueEntry> getTierOptimalDistribution() {
		return new ArrayList<dataServiceCode.TierValueEntry>(
				tierOptimalDistributionLists);
	}

	/**
	 * The key is the optimal distribution attribute name plus "." plus the BAS id string. Reads
	 * the value and its ".idList" id, using 0 if the id is missing or not a number, then rebuilds
	 * the list from comma-separated entries. An empty or missing value leaves the list empty. When
	 * a map is supplied, nothing is fetched from the device.
	 */
	public void updateTierOptimalDistribution(HashMap<String, String> key2value)
			throws AgentException, EIException {
		String key = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
				.TieringAttribute()
				+ "." + getBASIdString();

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierDistroID = Integer.valueOf(key2value.get(keys[0] + ".idList"));
		} catch (Exception ex) {
			tierDistroID = 0;
		}

		tierOptimalDistributionLists.clear();
		if (tmp == null || tmp.equals("")) {
			return;
		}

		String lists[] = tmp.split("[,]");
		for (int i = 0; i < lists.length; i++) {
			tierOptimalDistributionLists
					.add(new dataServiceCode.TierValueEntry(lists[i]));
		}
	}

	/**
	 * Joins the entries into comma-separated ratio strings, re-reads the attribute to refresh the
	 * id and generation number, then writes with them. It makes up to three attempts: each
	 * AgentException or EIException lowers the counter, and the third failure returns false. An
	 * empty list returns false without writing.
	 */
	public boolean setTierOptimalDistribution(
			ArrayList<dataServiceCode.TierValueEntry> ratio) {
		if (ratio.size() <= 0) {
			return false;
		}

		String key = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
				.TieringAttribute()
				+ "." + getBASIdString();

		String value = ratio.get(0).toTierRatioString();
		for (int i = 1; i < ratio.size(); i++) {
			value += "," + ratio.get(i).toTierRatioString();
		}

		String[] values = new String[1];
		values[0] = value;

		int maxTries = 3;
		while (maxTries > 0) {
			try {
				updateTierOptimalDistribution();
				device.setDataServiceAttrOneKeyMultiValue(this, key, values,
						getTierAttrGenNum(),
						new Integer[] { tierDistroID });
				maxTries = 0;
			} catch (AgentException ex) {
				ex.printStackTrace();
				if (maxTries > 1) {
					maxTries--;
				} else {
					return false;
				}
			} catch (EIException ex) {
				ex.printStackTrace();
				if (maxTries > 1) {
					maxTries--;
				} else {
					return false;
				}
			}
		}

		return true;
	}

	public boolean setTierOptimalDistributionForMigrate() {
		return setTierOptimalDistributionForMigrate(null);
	}

	/**
	 * With null, copies the current regular distribution into the migration attribute, whose key
	 * has no BAS id suffix. Retries up to three times like the regular setter, and an empty ratio
	 * returns false. ratio is filled on the first pass, so a retry reuses the list read then.
	 */
	public boolean setTierOptimalDistributionForMigrate(
			ArrayList<dataServiceCode.TierValueEntry> ratio) {
		int maxTries = 3;
		while (maxTries > 0) {
			try {
				if (ratio == null) {
					updateTierOptimalDistribution();
					ratio = getTierOptimalDistribution();
				}

				if (ratio.size() > 0) {
					String key = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
							.TieringAttribute();

					String value = ratio.get(0).toTierRatioString();
					for (int i = 1; i < ratio.size(); i++) {
						value += "," + ratio.get(i).toTierRatioString();
					}

					String[] values = new String[1];
					values[0] = value;

					updateTierOptimalDistributionForMigrate();
					Tool.printDebugMsg(new StringBuilder("tierAttrGenNum ")
							.append(getTierAttrGenNum()).append(
									", tierDistroForMigID ").append(
									tierDistroForMigID).toString());
					Tool.printDebugMsg(new StringBuilder("Device ").append(
							device.uid).append(", bas ").append(
							getBASIdString()).append(", ratio ")
							.append(ratio).toString());

					device.setDataServiceAttrOneKeyMultiValue(this, key,
							values, getTierAttrGenNum(),
							new Integer[] { tierDistroForMigID });
				} else {
					return false;
				}

				maxTries = 0;
			} catch (AgentException ex) {
				ex.printStackTrace();
				if (maxTries > 1) {
					maxTries--;
				} else {
					return false;
				}
			} catch (EIException ex) {
				ex.printStackTrace();
				if (maxTries > 1) {
					maxTries--;
				} else {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * migration ratio on tiers for regedular migrate
	 */
	private ArrayList<dataServiceCode.TierValueEntry> tierOptimalDistributionListsForMigrate = new ArrayList<dataServiceCode.TierValueEntry>();

	public ArrayList<dataServiceCode.TierValueEntry> getTierOptimalDistributionForMigrate() {
		return new ArrayList<dataServiceCode.TierValueEntry>(
				tierOptimalDistributionListsForMigrate);
	}

	/**
	 * Parses the unsuffixed key the same way as the regular update. Returns true only when at
	 * least one entry was parsed, and clearTierOptimalDistributionForMigrate relies on that to
	 * decide whether to write.
	 */
	public boolean updateTierOptimalDistributionForMigrate(
			HashMap<String, String> key2value) throws AgentException,
			EIException {
		String key = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
				.TieringAttribute();

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierDistroForMigID = Integer.valueOf(key2value.get(keys[0]
					+ ".idList"));
		} catch (Exception ex) {
			tierDistroForMigID = 0;
		}

		tierOptimalDistributionListsForMigrate.clear();
		if (tmp == null || tmp.equals("")) {
			return false;
		}

		String lists[] = tmp.split("[,]");
		for (int i = 0; i < lists.length; i++) {
			tierOptimalDistributionListsForMigrate
					.add(new dataServiceCode.TierValueEntry(lists[i]));
		}

		if (tierOptimalDistributionListsForMigrate.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Refreshes the id and clears the attribute only when an id exists. No id counts as success,
	 * and a device error returns false.
	 */
	public boolean clearTierAttr4VVOptimalDistribution() {
		boolean ret = true;
		try {
			String key = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
					.TieringAttribute()
					+ "." + getBASIdString();
			updateTierOptimalDistribution();
			if (tierDistroID != 0) {
				ret = clearTierAttr(key, tierDistroID);
			}
		} catch (AgentException ex) {
			ret = false;
		} catch (EIException ex) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Clears by writing "" under the migration id, with up to three attempts as in the setters.
	 * The id test uses the value cached by an earlier read, so while it is 0 nothing is written
	 * and true is returned. A fresh read that finds no entries also skips the write.
	 */
	public boolean clearTierOptimalDistributionForMigrate() {
		int maxTries = 3;
		while (maxTries > 0) {
			try {
				if (tierDistroForMigID != 0
						&& updateTierOptimalDistributionForMigrate()) {
					device.setDataServiceAttrOneKeyMultiValue(this,
							dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
									.TieringAttribute(),
							new String[] { "" }, getTierAttrGenNum(),
							new Integer[] { tierDistroForMigID });
				}
				maxTries = 0;
			} catch (AgentException ex) {
				ex.printStackTrace();
				if (maxTries > 1) {
					maxTries--;
				} else {
					return false;
				}
			} catch (EIException ex) {
				ex.printStackTrace();
				if (maxTries > 1) {
					maxTries--;
				} else {
					return false;
				}
			}
		}

		return true;
	}

	/*********************************
	 * Tiering/Auto Data Tiering: Maximum Tier Space Per Volume
	 */
	private ArrayList<dataServiceCode.TierValueEntry> tierMaxSpaceLists = new ArrayList<dataServiceCode.TierValueEntry>();

	/**
	 * Returns a copy of the cache that updateTierMaximumOccupiedSpace fills.
	 */
	public ArrayList<dataServiceCode.TierValueEntry> getTierMaximumOccupiedSpace() {
		return new ArrayList<dataServiceCode.TierValueEntry>(tierMaxSpaceLists);
	}

	/**
	 * Parses the maximum tier space key with the same pattern as the distribution updates, and
	 * returns whether any entry was read.
	 */
	public boolean updateTierMaximumOccupiedSpace(
			HashMap<String, String> key2value) throws AgentException,
			EIException {
		String key = dataServiceCode.TieringAttribute.VV_MAX_TIER_SPACE
				.TieringAttribute();

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierMaxSpaceID = Integer.valueOf(key2value.get(keys[0] + ".idList"));
		} catch (Exception ex) {
			tierMaxSpaceID = 0;
		}

		tierMaxSpaceLists.clear();
		if (tmp == null || tmp.equals("")) {
			return false;
		}

		String lists[] = tmp.split("[,]");
		for (int i = 0; i < lists.length; i++) {
			tierMaxSpaceLists.add(new dataServiceCode.TierValueEntry(lists[i]));
		}

		if (tierMaxSpaceLists.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Makes a single attempt, unlike the distribution setters: it refreshes the id and generation
	 * number, then writes. Empty input or any device error returns false.
	 */
	public boolean setTierMaximumOccupiedSpace(
			ArrayList<dataServiceCode.TierValueEntry> ratio) {
		if (ratio.size() <= 0) {
			return false;
		}

		Tool.printDebugMsg(new StringBuilder("Device ").append(device.uid)
				.append(", bas ").append(getBASIdString()).append(
						", setMaxRatio ").append(ratio).toString());

		String key = dataServiceCode.TieringAttribute.VV_MAX_TIER_SPACE
				.TieringAttribute();
		String value = ratio.get(0).toTierRatioString();
		for (int i = 1; i < ratio.size(); i++) {
			value += "," + ratio.get(i).toTierRatioString();
		}

		String[] values = new String[1];
		values[0] = value;

		try {
			updateTierMaximumOccupiedSpace();

			Tool.printDebugMsg(new StringBuilder("tierAttrGenNum ").append(
					getTierAttrGenNum()).append(", tierMaxSpaceID ").append(
					tierMaxSpaceID).toString());

			device.setDataServiceAttrOneKeyMultiValue(this, key, values,
					getTierAttrGenNum(),
					new Integer[] { tierMaxSpaceID });
		} catch (AgentException ex) {
			ex.printStackTrace();
			return false;
		} catch (EIException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/*********************************
	 * Tiering/Auto Data Tiering: VVs Priority & Migration Priority
	 ************************************************************/
	private ArrayList<dataServiceCode.TierValueEntry> tierPriorityLists = new ArrayList<dataServiceCode.TierValueEntry>();
	/**
	 * tierAttrGenNum is copied from the device before each write. Each ID field holds the id read
	 * from the matching ".idList" entry, or 0 when there is none, and is passed to the device with
	 * each write or clear of that key.
	 */
	private int tierAttrGenNum;
	private int tierPriortyID;
	private int tierDistroForMigID;
	private int tierDistroID;
	private int tierMaxSpaceID;
	private int tierMigrateID_VV_SCHEDULE_GROUP;
	private int tierMigrateID_VV_SETTIERPRIORITY;
	/**
	 * Id per attribute key, for keys read through updateTierAttrID, updateCloudGatewayAttrID and
	 * updateDedupAttrID. 0 records a missing or unparsable id, and a key never read gives null.
	 */
	private HashMap<String, Integer> tierAttrToID = new HashMap<String, Integer>();

	/**
	 * Takes the generation number from the device's DSAttrGenNum, not from key2value.
	 */
	public void updateTierGenNum(HashMap<String, String> key2value) {
		setTierAttrGenNum(device.DSAttrGenNum);
	}

	public ArrayList<dataServiceCode.TierValueEntry> getTierPriority() {
		return new ArrayList<dataServiceCode.TierValueEntry>(tierPriorityLists);
	}

	/**
	 * Reads key and its "/"-separated id list. With several ids it clears the attribute under the
	 * last id and keeps the first, so "5/9" clears 9 and stores 5; a single id is stored as it is.
	 * A missing list, or any failure, stores 0 in the field for that key.
	 */
	public void updateTierMigratePriority(HashMap<String, String> key2value,
			String key) throws AgentException, EIException {

		String[] keys = new String[1];
		boolean isGetNew = false;
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
			isGetNew = true;
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			String[] idList = key2value.get(keys[0] + ".idList").split("/");
			// clear the last id first, keep the first one
			if (key.contains(dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP
					.TieringAttribute())) {
				if (idList.length > 1) {
					clearTierAttr(
							dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP
									.TieringAttribute(), new Integer(
									idList[idList.length - 1]));
					tierMigrateID_VV_SCHEDULE_GROUP = new Integer(idList[0]);
				} else {
					tierMigrateID_VV_SCHEDULE_GROUP = Integer.valueOf(key2value
							.get(keys[0] + ".idList"));
				}
			} else if (key
					.contains(dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY
							.TieringAttribute())) {
				if (idList.length > 1) {
					// re-read the id list when the map was passed in
					if (!isGetNew) {
						HashMap<String, String> newKey2Value = device
								.getDataServiceAttrNew(this, keys);
						key2value
								.put(keys[0] + ".idList", newKey2Value
										.get(keys[0] + ".idList"));
						idList = key2value.get(keys[0] + ".idList")
								.split("/");
					}
					clearTierAttr(
							dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY
									.TieringAttribute(), new Integer(
									idList[idList.length - 1]));
					tierMigrateID_VV_SETTIERPRIORITY = new Integer(idList[0]);
				} else {
					tierMigrateID_VV_SETTIERPRIORITY = Integer.valueOf(key2value
							.get(keys[0] + ".idList"));
				}

			}

		} catch (Exception ex) {
			if (key
					.contains(dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP
							.TieringAttribute())) {
				tierMigrateID_VV_SCHEDULE_GROUP = 0;
			} else if (key
					.contains(dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY
							.TieringAttribute())) {
				tierMigrateID_VV_SETTIERPRIORITY = 0;
			}
		}
	}

	/**
	 * Writes "0/0/0" to the schedule group attribute, then the dataServiceCode.tierpriority entry
	 * at index priority to the set-tier-priority attribute, refreshing the ids before each write.
	 * priority must be a valid index into that array. If the first write fails, the method returns
	 * false and the second write never happens.
	 */
	public boolean setTierMigratePriority(int priority) {
		Tool.printDebugMsg(new StringBuilder("Device ").append(device.uid)
				.append(", bas ").append(getBASIdString()).append(
						", setTierMigratePriority ").append(priority)
				.toString());

		String key1 = dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP.TieringAttribute();
		String[] value1 = new String[1];
		value1[0] = "0/0/0";

		try {
			updateTierMigratePriority(key1);

			Tool.printDebugMsg(new StringBuilder("tierAttrGenNum ").append(
					getTierAttrGenNum()).append(
					", tierMigrateID_VV_SCHEDULE_GROUP ").append(
					tierMigrateID_VV_SCHEDULE_GROUP).toString());

			// key1 was just set to the schedule group key, so this test always passes and
			// setIOTimeout(300000) runs before the first write.
			if (key1.equals(dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP
					.TieringAttribute())) {
				device.getAgent().setIOTimeout(300000);
			}

			device.setDataServiceAttrOneKeyMultiValue(this, key1, value1,
					getTierAttrGenNum(),
					new Integer[] { tierMigrateID_VV_SCHEDULE_GROUP });

		} catch (AgentException ex) {
			ex.printStackTrace();
			return false;
		} catch (EIException ex) {
			ex.printStackTrace();
			return false;
		}

		String key2 = dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY.TieringAttribute();

		String[] value2 = new String[1];
		value2[0] = dataServiceCode.tierpriority[priority];

		try {
			updateTierMigratePriority(key2);

			Tool.printDebugMsg(new StringBuilder("tierAttrGenNum ").append(
					getTierAttrGenNum()).append(
					", tierMigrateID_VV_SETTIERPRIORITY ").append(
					tierMigrateID_VV_SETTIERPRIORITY).toString());

			if (key1.equals(dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY
					.TieringAttribute())) {
				device.getAgent().setIOTimeout(300000);
			}

			device.setDataServiceAttrOneKeyMultiValue(this, key2, value2,
					getTierAttrGenNum(),
					new Integer[] { tierMigrateID_VV_SETTIERPRIORITY });
		} catch (AgentException ex) {
			ex.printStackTrace();
			return false;
		} catch (EIException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Parses the priority key with the same pattern. Its entries are rendered with
	 * toTierPriorityString rather than the ratio form.
	 */
	public void updateTierPriority(HashMap<String, String> key2value)
			throws AgentException, EIException {
		String key = dataServiceCode.TieringAttribute.VV_PRIORITY
				.TieringAttribute();

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierPriortyID = Integer.valueOf(key2value.get(keys[0] + ".idList"));
		} catch (Exception ex) {
			tierPriortyID = 0;
		}

		tierPriorityLists.clear();
		if (tmp == null || tmp.equals("")) {
			return;
		}

		String lists[] = tmp.split("[,]");
		for (int i = 0; i < lists.length; i++) {
			tierPriorityLists.add(new dataServiceCode.TierValueEntry(lists[i]));
		}
	}

	/**
	 * Makes a single attempt: it joins the priority strings with commas, refreshes the id and
	 * generation number, then writes. Empty input or a device error returns false.
	 */
	public boolean setTierPriority(ArrayList<dataServiceCode.TierValueEntry> priority) {
		if (priority.size() <= 0) {
			return false;
		}

		Tool.printDebugMsg(new StringBuilder("Device ").append(device.uid)
				.append(", bas ").append(getBASIdString()).append(
						", setTierPriority ").append(priority).toString());

		String key = dataServiceCode.TieringAttribute.VV_PRIORITY.TieringAttribute();

		String value = priority.get(0).toTierPriorityString();
		for (int i = 1; i < priority.size(); i++) {
			value += "," + priority.get(i).toTierPriorityString();
		}

		String[] values = new String[1];
		values[0] = value;

		try {
			updateTierPriority();

			Tool.printDebugMsg(new StringBuilder("tierAttrGenNum ").append(
					getTierAttrGenNum()).append(", tierPriortyID ").append(
					tierPriortyID).toString());

			device.setDataServiceAttrOneKeyMultiValue(this, key, values,
					getTierAttrGenNum(),
					new Integer[] { tierPriortyID });
		} catch (AgentException ex) {
			ex.printStackTrace();
			return false;
		} catch (EIException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean clearTierAttr4ScheduleGroup() {
		return clearTierAttrID(dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP
				.TieringAttribute());
	}

	public boolean clearTierAttr4SetTierPriority() {
		return clearTierAttrID(dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY
				.TieringAttribute());

	}

	/**
	 * Refreshes the key's id and clears the attribute only if that id is non-zero. No id counts as
	 * success.
	 */
	public boolean clearTierAttrID(String key) {
		boolean ret = true;
		try {
			updateTierAttrID(key);
			if (tierAttrToID.get(key) != null && tierAttrToID.get(key) != 0) {
				ret = clearTierAttr(key, tierAttrToID.get(key));
			}
		} catch (AgentException ex) {
			ret = false;
		} catch (EIException ex) {
			ret = false;
		}

		return ret;
	}

	public boolean updateTierAttrID(String key) throws AgentException,
			EIException {
		return updateTierAttrID(key, null);
	}

	/**
	 * Stores the key's ".idList" id in tierAttrToID and returns true. When the entry is missing or
	 * not an integer, it stores 0 and returns false.
	 */
	public boolean updateTierAttrID(String key, HashMap<String, String> key2value)
			throws AgentException, EIException {
		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierAttrToID.put(key, Integer.valueOf(key2value.get(keys[0]
					+ ".idList")));
			return true;
		} catch (Exception ex) {
			tierAttrToID.put(key, 0);
		}

		return false;
	}

	/**
	 * These no-argument forms pass null, which makes each update fetch its key from the device.
	 */
	public boolean updateTierMaximumOccupiedSpace() throws AgentException,
			EIException {
		return updateTierMaximumOccupiedSpace(null);
	}

	public void updateTierOptimalDistribution() throws AgentException,
			EIException {
		updateTierOptimalDistribution(null);
	}

	public void updateTierPriority() throws AgentException, EIException {
		updateTierPriority(null);
	}

	public boolean updateTierOptimalDistributionForMigrate()
			throws AgentException, EIException {
		return updateTierOptimalDistributionForMigrate(null);
	}

	public void updateAllTieringAttribute() throws AgentException, EIException {
		updateAllTieringAttribute(null);
	}

	public void updateTierMigratePriority(String key) throws AgentException,
			EIException {
		updateTierMigratePriority(null, key);
	}

	/**
	 * Refreshes every tiering cache from one shared map, or with separate device reads when map is
	 * null. Does nothing on devices without tiering. An exception from any device read propagates
	 * and skips the later steps.
	 */
	public void updateAllTieringAttribute(HashMap<String, String> map)
			throws AgentException, EIException {
		if (!device.supportTiering()) {
			return;
		}

		updateTierMaximumOccupiedSpace(map);
		updateTierOptimalDistribution(map);
		updateTierPriority(map);
		updateTierOptimalDistributionForMigrate(map);
		updateTierAutoRatioStatusAttr(map);
		updateRescueAttr(map);
		updateTierMigratePriority(map,
				dataServiceCode.TieringAttribute.VV_SCHEDULE_GROUP
						.TieringAttribute());
		updateTierMigratePriority(map,
				dataServiceCode.TieringAttribute.VV_SETTIERPRIORITY
						.TieringAttribute());
	}

	public void setTierAttrGenNum(int tierAttrGenNum) {
		this.tierAttrGenNum = tierAttrGenNum;
	}

	public int getTierAttrGenNum() {
		return tierAttrGenNum;
	}

	/**
	 * Writes one value with the cached generation number and id 0. Returns the device's result, or
	 * false on an exception. Used for the auto ratio and rescue flags.
	 */
	public boolean setSingleAttr(String key, String value) {
		String[] values = new String[1];
		values[0] = value;
		boolean ret = true;
		try {
			ret = device.setDataServiceAttrOneKeyMultiValue(this, key, values,
					getTierAttrGenNum(), new Integer[] { 0 });
		} catch (AgentException e1) {
			e1.printStackTrace();
			ret = false;
		} catch (EIException e1) {
			e1.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Passes id -1 when the caller has no specific attribute id.
	 */
	public boolean clearTierAttr(String key) {
		return clearTierAttr(key, -1);
	}

	public boolean clearTierAttr(String key, int attrID) {
		return device.clearTierAttr(this, key, getTierAttrGenNum(), attrID);
	}

	// all
	public boolean clearTierAttr4VV() {
		boolean ret = false;

		if (clearTierAttr4AutoRatio()
				&& clearTierAttr4VVOptimalDistributionForMigrate()
				&& clearTierAttr4VVOptimalDistribution()
				&& clearTierAttr4VVPriority() && clearTierAttr4VVMaxTierSpace()
				&& clearTierAttr4ScheduleGroup()
				&& clearTierAttr4SetTierPriority()) {
			ret = true;
		}

		try {
			updateAllTieringAttribute();
		} catch (AgentException | EIException ex) {
		}

		return ret;
	}

	/**
	 * Only a virtual-volume BAS handles auto ratio here; any other BAS reports success.
	 * setEnableTierAutoRatio(false) returns false when auto ratio is already off and an id is
	 * known, and that result stops the chain in clearTierAttr4VV.
	 */
	public boolean clearTierAttr4AutoRatio() {
		if (isBASForVirtualVolume()) {
			return setEnableTierAutoRatio(false);
		}

		return true;
	}

	public boolean clearTierAttr4VVOptimalDistributionForMigrate() {
		return clearTierOptimalDistributionForMigrate();
	}

	public boolean clearTierAttr4VVPriority() {
		boolean ret = true;
		try {
			updateTierPriority();
			if (tierPriortyID != 0) {
				ret = clearTierAttr(
						dataServiceCode.TieringAttribute.VV_PRIORITY
								.TieringAttribute(), tierPriortyID);
			}
		} catch (AgentException ex) {
			ret = false;
		} catch (EIException ex) {
			ret = false;
		}

		return ret;
	}

	public boolean clearTierAttr4VVMaxTierSpace() {
		boolean ret = true;
		try {
			updateTierMaximumOccupiedSpace();
			if (tierMaxSpaceID != 0) {
				ret = clearTierAttr(
						dataServiceCode.TieringAttribute.VV_MAX_TIER_SPACE
								.TieringAttribute(), tierMaxSpaceID);
			}
		} catch (AgentException ex) {
			ret = false;
		} catch (EIException ex) {
			ret = false;
		}

		return ret;
	}

	/************************************************************
	 * Tiering/Auto Data Tiering: Auto Tiering
	 ************************************************************/
	private boolean isAutoRatio = false;
	private int tierAutoRatioID = 0;

	/**
	 * Returns false without writing when an id is known and the requested state equals the cached
	 * one. Enabling writes "auto" as a single attribute. Disabling re-reads the status and clears
	 * under the id only if the status is still enabled. The cached flag follows the request only
	 * when the device step succeeds.
	 */
	public boolean setEnableTierAutoRatio(boolean isEnabled) {
		boolean ret = true;
		// 已經設過就不設了
		if (tierAutoRatioID != 0
				&& !(isTierAutoRatioEnabled() ^ isEnabled)/*
															 * isEnabled ==
															 * isTierAutoRatioEnabled
															 * ()
															 */) {
			return false;
		}

		if (isEnabled) {
			ret = setSingleAttr(
					dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO
							.TieringAttribute(), ("auto"));
		} else {
			try {
				updateTierAutoRatioStatusAttr();
			} catch (Exception ex) {
			}
			if (tierAutoRatioID != 0) {
				if (isTierAutoRatioEnabled()) {
					ret = clearTierAttr(
							dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO
									.TieringAttribute(), tierAutoRatioID);
				}
			}

		}

		if (ret) {
			setAutoRatio(isEnabled);
		}

		return ret;
	}

	public void updateTierAutoRatioStatusAttr() throws AgentException,
			EIException {
		updateTierAutoRatioStatusAttr(null);
	}

	/**
	 * Auto ratio is on only when the value equals "auto", ignoring case. A missing or empty value
	 * turns it off, while the id is still recorded.
	 */
	public void updateTierAutoRatioStatusAttr(
			HashMap<String, String> key2value) throws AgentException,
			EIException {
		String key = dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO
				.TieringAttribute();

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierAutoRatioID = Integer.valueOf(key2value.get(keys[0] + ".idList"));
		} catch (Exception ex) {
			tierAutoRatioID = 0;
		}

		if (tmp == null || tmp.equals("")) {
			setAutoRatio(false);
			return;
		}

		// auto
		if (tmp.equalsIgnoreCase("auto")) {
			setAutoRatio(true);
		} else {
			setAutoRatio(false);
		}
	}

	public void setAutoRatio(boolean isAutoRatio) {
		this.isAutoRatio = isAutoRatio;
	}

	public boolean isTierAutoRatioEnabled() {
		return isAutoRatio;
	}

	/************************************************************
	 * Tiering/Auto Data Tiering: Rescue Virtual Volume
	 ************************************************************/
	private boolean isRescueVolume = false;
	private int tierRescueAttrID = 0;

	/**
	 * The rescue flag only ever turns on. This is its only writer, so a refresh that finds another
	 * value leaves an earlier true in place.
	 */
	public void setRescue() {
		isRescueVolume = true;
	}

	// 在attribute上的值是否為true
	public boolean isRescueVolumeFromAttr() {
		return isRescueVolume;
	}

	/**
	 * Returns true without writing when an id exists but the flag is off. Otherwise it writes
	 * "true" with id 0, reads the id back if none was known, and sets the flag when the write
	 * succeeded.
	 */
	public boolean setRescueAttr() {
		boolean ret = true;
		// 已經設過,無法重設
		if (tierRescueAttrID != 0 && !(isRescueVolumeFromAttr())) {
			return true;
		}

		ret = setSingleAttr("BATRescueVolume", "true");
		if (tierRescueAttrID == 0) {
			try {
				updateRescueAttr();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (ret) {
			setRescue();
		}

		return ret;
	}

	public void updateRescueAttr() throws AgentException, EIException {
		updateRescueAttr(null);
	}

	/**
	 * The value and id are read inside one try, so a missing value or id sets the id to 0. The
	 * flag is raised only for "true", ignoring case.
	 */
	public void updateRescueAttr(HashMap<String, String> key2value)
			throws AgentException, EIException {
		String key = "BATRescueVolume";

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		try {
			String tmp = key2value.get(keys[0]);
			tierRescueAttrID = Integer.valueOf(key2value.get(keys[0]
					+ ".idList"));
			if (tmp.equalsIgnoreCase("true")) {
				setRescue();
			}
		} catch (Exception e) {
			tierRescueAttrID = 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BAS
				&& getBASUid() == ((BAS) obj).getBASUid()) {
			return true;
		}

		return false;
	}

	/**
	 * Calls many purpose checks, some of which query the device or scan BAT lists, so printing an
	 * object costs several lookups.
	 */
	public String toString() {
		return new StringBuilder()
				.append("BAS: ")
				.append(getBASIdString())
				.append("(SAS:")
				.append(getSASIdString())
				.append(", Aff: ")
				.append(getAffLogicalMediaIdString())
				.append(", Mount Status: ")
				.append(getMountStateString())
				.append(", Mount Completion status: ")
				.append(getMountCompletionStatusStr())
				.append(", isBASForVirtualVolume: ")
				.append(isBASForVirtualVolume())
				.append(
						isBASForVirtualVolume() ? new StringBuilder(", getVVCreateContainerAttribute() ").append(getVVCreateContainerAttribute()).toString()
								: "")
				.append(", isBASForVirtualSnapshot: ").append(
						isBASForVirtualSnapshot()).append(
						", isBASForVolPairAsync: ").append(
						isBASForVolPairAsync()).append(
						", isBASForAsyncTakeSI: ").append(
						isBASForAsyncTakeSI()).append(
						", isBASForVVCreateSAS: ").append(
						isBASForVVCreateSAS()).append(", isRemoveBASForSC: ")
				.append(isRemoveBASForVVCreaateSAS()).append(", isOnline: ")
				.append(isOnline()).append(
						", getVVForCreateSASAttribute: ").append(
						getVVForCreateSASAttribute()).append(")").toString();
	}

	/**
	 * Device-wide limit, separate from this record's own maximum from getMaximumNumOfBAT.
	 */
	public int getGlobalMaxActBATCount() {
		return device.maxSnapshotCountPerVolume();
	}

	/**
	 * True for a BAS marked for a virtual volume that no longer has any virtual-volume BAT.
	 */
	public boolean isIsolated() {
		if ((getBelongVV().size()) == 0 && isBASForVirtualVolume()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps cacheMode and isFullCache to the volume attribute value. "tier" gives
	 * "MinimizeCloudCapacityUtilization", with ",CacheEntireVolume" added for full cache; "cache"
	 * gives "" or "CacheEntireVolume". It then updates the snapshot-image BAS of vv. Returns 0, or
	 * 1 if any write failed or vv has no snapshot-image BAS.
	 */
	public int setCloudVolumeMode(BAT vv, String cacheMode,
			boolean isFullCache, long period, boolean isEdit) {
		int rc = 0;
		Device dev = device;
		String key = dataServiceCode.cloudGateway_Volume[1];
		String[] val = new String[1];

		if (cacheMode.equals("tier")) {
			if (isFullCache) {
				val[0] = "MinimizeCloudCapacityUtilization,CacheEntireVolume";
			} else {
				val[0] = "MinimizeCloudCapacityUtilization";
			}
		} else if (cacheMode.equals("cache")) {
			val[0] = "";
			if (isFullCache) {
				val[0] = "CacheEntireVolume";
			}
		}

		try {
			// On edit, writes only when the value differs from cacheMode, refreshing the attribute
			// id first so the write passes the current id. On create, an empty value is not
			// written at all.
			if (isEdit) {
				if (!this.cacheMode.equals(val[0])) {
					updateCloudGatewayAttrID(null, 1);
					dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
							getTierAttrGenNum(),
							new Integer[] { tierAttrToID.get(key) });
				}
			} else {
				if (!val[0].equals("")) {
					dev.setDataServiceAttrOneKeyMultiValue(this, key, val);// only
																			// cache/tier
																			// mode
				}
			}
		} catch (Exception e) {
			Tool.printDebugMsg("Exception happened in Setting BAS Attribute...",
					e);
			e.printStackTrace();
			rc = 1;
		}

		// for Snapshot Image BAS
		ArrayList belongBAS = vv.getBelongBASForVirtualSnapshot();

		if (belongBAS.size() > 0) {
			BAS basForSI = (BAS) belongBAS.get(0);

			try {
				if (cacheMode.equals("cache")) {
					HashMap<String, String> attrValue_sibas = basForSI
							.updateAllCloudCacheValueOnlyForSIBAS();
					// A non-negative period sets snapshot attributes 2 to 5: the group id,
					// "KeepOnlyOneValidSI", a schedule of "//1" for period 0 or "//" plus days
					// times 86400, and the schedule group name. For example, 7 days gives
					// "//604800". The method returns right after this loop.
					if (period >= 0) {// set period
						for (int i = 2; i < 6; i++) {
							key = dataServiceCode.cloudGateway_Snapshot[i];
							key = key.replace("[SIGroupID]", SIGroupID)
									.replace("[ScheduleGroupName]",
											ScheduleGroupName);
							if (i == 2) {
								val[0] = SIGroupID;
							} else if (i == 3) {
								val[0] = "KeepOnlyOneValidSI";
							} else if (i == 4) {
								if (period == 0) {
									val[0] = "//1";
								} else {
									period = period * 86400;// day to second
									val[0] = "//" + period;
								}
							} else if (i == 5) {
								val[0] = ScheduleGroupName;
							}
							try {
								if (isEdit) {
									if (!(dev.getHashMapValue(
											attrValue_sibas, key, "")
											.equals(val[0]))) {
										basForSI
												.updateCloudGatewayAttrID(
														null, i);
										dev
												.setDataServiceAttrOneKeyMultiValue(
														basForSI, key, val,
														basForSI
																.getTierAttrGenNum(),
														new Integer[] { basForSI.tierAttrToID
																.get(key) });
									}
								} else {
									dev
											.setDataServiceAttrOneKeyMultiValue(
													basForSI, key, val);// only
																		// cache/tier
																		// mode
								}
							} catch (Exception e) {
								Tool
										.printDebugMsg(
												"Exception happened in Setting BAS Attribute...",
												e);
								e.printStackTrace();
								rc = 1;
							}
						}
						return rc;
					} else {// clear period
						if (isEdit) {
							key = dataServiceCode.cloudGateway_Snapshot[3]
									.replace("[SIGroupID]", SIGroupID);
							val[0] = "";
							try {
								if (!(dev.getHashMapValue(attrValue_sibas,
										key, "").equals(val[0]))) {
									basForSI.updateCloudGatewayAttrID(null, 3);
									dev
											.setDataServiceAttrOneKeyMultiValue(
													basForSI,
													key,
													val,
													basForSI
															.getTierAttrGenNum(),
													new Integer[] { basForSI.tierAttrToID
															.get(key) });
								}
							} catch (Exception e) {
								Tool
										.printDebugMsg(
												"Exception happened in Setting SI BAS Attribute...",
												e);
								e.printStackTrace();
								rc = 1;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				rc = 1;
			}
		} else {
			Tool.printDebugMsg("Exception happened in Setting SI BAS Attribute...");
			rc = 1;
		}

		return rc;
	}

	/**
	 * Enables cloud on this BAS, asks the pool to start creating the cloud volume for vv, then
	 * polls the pool's status key for "Ready". Returns 0, 1 if either write failed, or 2 on
	 * timeout, which overrides 1.
	 */
	public int createCloudVolume(BAT vv) {
		int rc = 0;
		Device dev = device;
		String key = "";
		String[] val = new String[1];
		String[] keys = null;

		key = dataServiceCode.cloudGateway_Volume[0];
		val[0] = "Enabled";

		try {
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val);// enable
																	// cloud
		} catch (Exception e) {
			Tool.printDebugMsg("Exception happened in Setting BAS Attribute...",
					e);
			e.printStackTrace();
			rc = 1;
		}

		try {
			key = dataServiceCode.cloudGateway_CloudVolume[0].replace(
					"[VolumeID]", vv.getBATIdString());
			val[0] = "CommenceCreate";
			dev.setDataServiceAttrOneKeyMultiValue(vv.getOwnSAS(), key, val);
		} catch (Exception e) {
			Tool.printDebugMsg("Exception happened in Setting Pool Attribute...",
					e);
			e.printStackTrace();
			rc = 1;
		}

		// polling for progress
		boolean isTimeout = true;
		key = dataServiceCode.cloudGateway_CloudVolume[1].replace("[VolumeID]",
				vv.getBATIdString());
		keys = new String[] { key };

		HashMap<String, String> map = null;
		// Counts down from 60 to 0 inclusive, so it makes up to 61 reads 5000 ms apart, about five
		// minutes. A read that throws skips its sleep but still uses up an attempt.
		int timeoutBreak = 60;
		while (timeoutBreak >= 0) {
			try {
				map = dev.getDataServiceAttrNew(vv.getOwnSAS(), keys);
				if (dev.getHashMapValue(map, key, "").equalsIgnoreCase("Ready")) {
					isTimeout = false;
					break;
				}
				Thread.sleep(5000);
			} catch (Exception e) {

			}
			timeoutBreak--;
		}

		if (isTimeout) {
			Tool
					.printDebugMsg("Timeout to create cloud gateway volume...");
			rc = 2;
		}

		return rc;
	}

	/**
	 * Unless isPolling is set, it requests a full restore into cache and waits 10000 ms. If the
	 * pool then reports progress starting with "RestoreComplete" and none of vv's snapshots is
	 * backed up to the cloud, it removes the cloud volume. The result reflects only the restore
	 * request (1 if that call returned 1), not the removal.
	 */
	public int checkAndDisableCloudVolume(BAT vv, boolean isPolling) {
		int rc = 0;
		Device dev = device;
		SAS poolObj = vv.getOwnSAS();
		BAS BasForVV = vv.getOwnBAS();
		if (!isPolling) {
			if (poolObj.checkandsetFullRestoreCache(BasForVV, vv, false, false,
					true) == 1) {
				rc = 1;
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// polling for progress
		String[] fullrestore_st = poolObj.getFullRestoreProgress(vv);
		if (fullrestore_st[0].startsWith("RestoreComplete")) {
			// check si status, if all local, disable it
			boolean AllSIisLocal = true;
			ArrayList<BAT> snapshots = device.getVirtualSnapshotsByVVUid(vv
					.getBATUid());
			for (BAT si : snapshots) {
				if (si.isBackupToCloudSI()) {
					AllSIisLocal = false;
					break;
				}
			}

			if (AllSIisLocal) {
				deleteCloudVolumeAttrAndData(vv);
			}
			return rc;
		}

		return rc;
	}

	/**
	 * Tears down in this order: ask the pool to delete, poll up to 13 times 5000 ms apart for
	 * "Ready" or an empty status, clear the snapshot-image BAS's cloud attributes, clear vv's BAS
	 * volume attributes, clear the pool's cloudGateway_CloudVolume index 11 entry for vv, then
	 * delete vv's cloud snapshots. A timeout is only logged and does not change the result.
	 */
	public int deleteCloudVolumeAttrAndData(BAT vv) {
		int rc = 0;
		Device dev = device;
		String key = "";
		String[] val = new String[1];
		String[] keys = null;
		SAS pool = vv.getOwnSAS();
		BAS BasForVV = vv.getOwnBAS();

		try {
			key = dataServiceCode.cloudGateway_CloudVolume[0].replace(
					"[VolumeID]", vv.getBATIdString());
			val[0] = "CommenceDelete";
			dev.setDataServiceAttrOneKeyMultiValue(pool, key, val);// delete
																	// cloud
		} catch (Exception e) {
			Tool.printDebugMsg("Exception happened in Setting Pool Attribute..."
					+ key, e);
			e.printStackTrace();
			rc = 1;
		}

		// polling for progress
		boolean isTimeout = true;
		key = dataServiceCode.cloudGateway_CloudVolume[1].replace("[VolumeID]",
				vv.getBATIdString());
		keys = new String[] { key };

		HashMap<String, String> map = null;
		int timeoutBreak = 12;
		while (timeoutBreak >= 0) {
			try {
				map = dev.getDataServiceAttrNew(pool, keys);
				String delete_status = dev.getHashMapValue(map, key, "");
				if (delete_status.equals("Ready") || delete_status.equals("")) {
					isTimeout = false;
					break;
				}
				Thread.sleep(5000);
			} catch (Exception e) {

			}
			timeoutBreak--;
		}

		if (isTimeout) {
			Tool.printDebugMsg("Timeout to delete cloud volume...");
		}

		// clear SI attr
		ArrayList belongBAS = vv.getBelongBASForVirtualSnapshot();
		if (belongBAS.size() > 0) {
			BAS basForSI = (BAS) belongBAS.get(0);

			// delete SI attr
			try {
				// Snapshot keys 2 to 4 are the group id, the keep-one flag and the schedule
				// written by setCloudVolumeMode. Key 5, the schedule group name, is left as it is.
				for (int i = 2; i < 5; i++) {
					key = dataServiceCode.cloudGateway_Snapshot[i].replace(
							"[SIGroupID]", SIGroupID).replace(
							"[ScheduleGroupName]", ScheduleGroupName);
					val[0] = "";
					basForSI.updateCloudGatewayAttrID(null, i);
					dev.setDataServiceAttrOneKeyMultiValue(basForSI, key, val,
							basForSI.getTierAttrGenNum(),
							new Integer[] { basForSI.tierAttrToID.get(key) });
				}
			} catch (Exception e) {
				Tool
						.printDebugMsg(
								"Exception happened in clearing cloud vloume Attribute..."
										+ key, e);
				e.printStackTrace();
				rc = 1;
			}
		}

		// clear BAS and VV attr
		try {
			// Index 0 is the enable key written by createCloudVolume and index 1 the cache mode
			// key from setCloudVolumeMode; both are set to "".
			for (int i = 0; i < 2; i++) {
				key = dataServiceCode.cloudGateway_Volume[i];
				val[0] = "";
				BasForVV.updateCloudGatewayAttrID(null, i);
				dev.setDataServiceAttrOneKeyMultiValue(BasForVV, key, val,
						getTierAttrGenNum(),
						new Integer[] { tierAttrToID.get(key) });
			}
		} catch (Exception e) {
			Tool
					.printDebugMsg(
							"Exception happened in clearing cloud vloume Attribute..."
									+ key, e);
			e.printStackTrace();
			rc = 1;
		}

		try {
			// Refreshes the pool's restore attribute id first, so the clear passes the current id.
			vv.getOwnSAS().updateSWCommenceRestoreAttrID(null, vv);
			String key2 = dataServiceCode.cloudGateway_CloudVolume[11]
					.replace("[VolumeID]", vv.getBATIdString());
			val[0] = "";
			dev.setDataServiceAttrOneKeyMultiValue(vv.getOwnSAS(), key2, val,
					getTierAttrGenNum(), new Integer[] { (Integer) vv.getOwnSAS()
							.getAttrKeyToID().get(key2) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// delete cloud snapshot images, retrying while the device reports a conflict
		for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
			// Only valid, active snapshots that the firmware marks as cloud snapshots are deleted.
			// After the delete call, the object is refreshed every 1500 ms until deletion
			// completes or a refresh throws. Any other failure is swallowed and does not change
			// the result.
			if (si.isValidActive() && si.isCloudSIbyFW()) {
				try {
					boolean reTry = false;
					do {
						reTry = false;
						try {
							si.delMe();
						} catch (EIException ei) {
							if (ei.status == 1) {
								reTry = true;
								Thread.sleep(1500);
							} else
								throw ei;
						}
					} while (reTry);

					do {
						try {
							Thread.sleep(1500);
							si.device.refreshEIObjectData(si);
						} catch (Exception ex) {
							break;
						}
					} while (!si.isDeleteComplete());
				} catch (Exception ex) {
				}
			}
		}

		return rc;
	}

	/**
	 * Indexes below 2 select volume keys; higher indexes select snapshot keys with both
	 * placeholders replaced. Stores the key's id in tierAttrToID, or 0 when it is missing, and
	 * refreshes the generation number.
	 */
	public void updateCloudGatewayAttrID(HashMap<String, String> key2value,
			int attrIdx) throws AgentException, EIException {
		String key = "";
		if (attrIdx < 2) {
			key = dataServiceCode.cloudGateway_Volume[attrIdx];
		} else {
			key = dataServiceCode.cloudGateway_Snapshot[attrIdx];
			key = key.replace("[SIGroupID]", SIGroupID).replace(
					"[ScheduleGroupName]", ScheduleGroupName);
		}

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			key2value = device.getDataServiceAttrNew(this, keys);
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierAttrToID.put(key, Integer.valueOf(key2value.get(keys[0]
					+ ".idList")));
		} catch (Exception ex) {
			tierAttrToID.put(key, 0);
		}
	}

	/**
	 * Reads snapshot keys 2 to 5, after placeholder substitution, in one request and returns the
	 * raw map.
	 */
	public HashMap<String, String> updateAllCloudCacheValueOnlyForSIBAS()
			throws AgentException, EIException {
		String key = "";
		HashMap<String, String> map = null;
		// only for snapshot image
		String[] keys = {
				dataServiceCode.cloudGateway_Snapshot[2],
				dataServiceCode.cloudGateway_Snapshot[3].replace(
						"[SIGroupID]", SIGroupID),
				dataServiceCode.cloudGateway_Snapshot[4].replace(
						"[ScheduleGroupName]", ScheduleGroupName),
				dataServiceCode.cloudGateway_Snapshot[5].replace(
						"[SIGroupID]", SIGroupID) };
		map = device.getDataServiceAttrNew(this, keys);
		return map;
	}

	/**
	 * Reads volume key 0 and snapshot key 1 in one request and returns the raw map.
	 */
	public HashMap<String, String> updateCloudVolumeValue()
			throws AgentException, EIException {
		String key = "";
		HashMap<String, String> map = null;
		String[] keys = { dataServiceCode.cloudGateway_Volume[0],
				dataServiceCode.cloudGateway_Snapshot[1] };// only for cloud
																// volume
		map = device.getDataServiceAttrNew(this, keys);
		return map;
	}

	public void updateDedupAttrID(HashMap<String, String> key2value,
			int attrIdx) throws AgentException, EIException {
		updateDedupAttrID(key2value, attrIdx, null);
	}

	/**
	 * Index 5 keys are per volume, with [VolumeID] replaced by vvID. Index 0 is read from the
	 * owning SAS and every other index from this BAS. Stores the id in tierAttrToID, or 0 if it is
	 * missing.
	 */
	public void updateDedupAttrID(HashMap<String, String> key2value,
			int attrIdx, String vvID) throws AgentException, EIException {
		String key = "";
		if (attrIdx == 5) {
			key = dataServiceCode.deduplication[attrIdx].replace("[VolumeID]",
					vvID);
		} else {
			key = dataServiceCode.deduplication[attrIdx];
		}

		String[] keys = new String[1];
		keys[0] = key;

		if (key2value == null) {
			if (attrIdx == 0) {
				key2value = device.getDataServiceAttrNew(this.getOwnSAS(),
						keys);// threshold is pool attr
			} else {
				key2value = device.getDataServiceAttrNew(this, keys);
			}
		}

		updateTierGenNum(key2value);
		String tmp = key2value.get(keys[0]);
		try {
			tierAttrToID.put(key, Integer.valueOf(key2value.get(keys[0]
					+ ".idList")));
		} catch (Exception ex) {
			tierAttrToID.put(key, 0);
		}
	}

	/**
	 * Reverses the schedule written by setCloudVolumeMode. When the group id matches SIGroupID and
	 * the keep-one flag is set, "//604800" splits to its third part and gives 604800 / 86400 = 7,
	 * and "//1" gives 0. Otherwise the raw schedule string is parsed as it is: a missing schedule
	 * gives -1, and a "//" value fails to parse and also gives -1.
	 */
	public long getCloudCachePeriodValue() {
		long rc = -1;
		String key = "";
		String period = "-1";
		try {
			HashMap<String, String> attrValue_sibas = updateAllCloudCacheValueOnlyForSIBAS();

			String SIGroupId = "";
			String Continue = "";
			String cachePeriod = "--";
			for (int attrIdx = 2; attrIdx < 5; attrIdx++) {
				key = dataServiceCode.cloudGateway_Snapshot[attrIdx];
				key = key.replace("[SIGroupID]", SIGroupID).replace(
						"[ScheduleGroupName]", ScheduleGroupName);
				if (attrIdx == 2) {
					SIGroupId = attrValue_sibas.get(key);
				} else if (attrIdx == 3) {
					Continue = attrValue_sibas.get(key);
				} else if (attrIdx == 4) {
					period = attrValue_sibas.get(key);
					// default to "-1" when the attribute is missing
					if (period == null) {
						period = "-1";
					}
				}
			}
			if (SIGroupId != null && SIGroupId.equalsIgnoreCase(SIGroupID)
					&& Continue != null
					&& Continue.equalsIgnoreCase("keeponlyonevalidsi")) {
				period = period.split("/")[2];
				if (period.equalsIgnoreCase("1")) {
					period = "0";
				} else {
					try {
						int day = Integer.parseInt(period) / 86400;
						period = String.valueOf(day);

					} catch (Exception exc) {
						period = "-1";
					}
				}
			}
			rc = Long.parseLong(period);
			return rc;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * True only when the volume key reads exactly "Enabled". Reads with reCache false and treats
	 * any failure as false.
	 */
	public boolean isCloudVolume() {
		boolean rc = false;
		ArrayList<String> tmpKeys = new ArrayList<String>();
		String key = dataServiceCode.cloudGateway_Volume[0];
		tmpKeys.add(key);
		String[] keys = tmpKeys.toArray(new String[0]);
		HashMap<String, String> map = null;
		try {
			map = device.getDataServiceAttrNew(this, keys, false);// reCache=false
			String status = device.getHashMapValue(map, key, "").equals(
					"Enabled") ? "Enabled" : "--";
			if (status.equalsIgnoreCase("Enabled")) {
				rc = true;
			}
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	/**
	 * One read of the pool's status key for vv. Returns "" for a missing key or a failed read.
	 */
	public String getEnableCloudStatus(BAT vv) {
		String rc = "";
		boolean isTimeout = true;
		Device dev = device;
		String key = dataServiceCode.cloudGateway_CloudVolume[1].replace(
				"[VolumeID]", vv.getBATIdString());
		String[] keys = { key };
		HashMap<String, String> map = null;
		try {
			map = dev.getDataServiceAttrNew(vv.getOwnSAS(), keys);
			rc = dev.getHashMapValue(map, key, "");
		} catch (Exception e) {

		}
		return rc;
	}

	/**
	 * Writes "True" or "False" to the per-volume key after refreshing its id. Failures are only
	 * logged.
	 */
	public void setEnableCloudDeduplication(boolean isEnabled, String vvID) {
		Device dev = device;
		String key = "";
		String[] val = new String[1];

		// enable cloud
		key = dataServiceCode.deduplication[5].replace("[VolumeID]", vvID);
		val[0] = isEnabled ? "True" : "False";
		try {
			updateDedupAttrID(null, 5, vvID);
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting BAS Attribute..." + key, e);
		}
	}

	/**
	 * Writes percent as given, without validation, after refreshing the id. Failures are only
	 * logged.
	 */
	public void setDeduplicationThreshold(String percent) {
		Device dev = device;
		String key = "";
		String[] val = new String[1];

		key = dataServiceCode.deduplication[3];
		val[0] = percent;
		try {
			updateDedupAttrID(null, 3);
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting BAS Attribute..." + key, e);
		}
	}

	/**
	 * Low execution priority turns I/O-first on and medium turns it off. isDeduplicationIOfirst
	 * compares against the low value.
	 */
	public void setDeduplicationIOfirst(boolean isEnabled) {
		Device dev = device;
		String key = "";
		String[] val = new String[1];

		key = dataServiceCode.deduplication[4];
		val[0] = isEnabled ? "ScheGroupName:ExecPriLow"
				: "ScheGroupName:ExecPriMedium";
		try {
			updateDedupAttrID(null, 4);
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting BAS Attribute..." + key, e);
		}
	}

	/**
	 * Writes Activated or NotActivated, the same values isCompression compares with.
	 */
	public void setCompression(boolean isEnabled) {
		Device dev = device;
		String key = "";
		String[] val = new String[1];

		key = dataServiceCode.deduplication[6];
		val[0] = isEnabled ? "Activated" : "NotActivated";
		try {
			updateDedupAttrID(null, 6);
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting BAS Attribute..." + key, e);
		}
	}

	/**
	 * rc 1: setting fail rc 2: Timeout
	 */
	public int enableDeduplicationVolume(SAS sas, BAT vv) {
		// Sets the pool threshold to "7", activates deduplication on this BAS, asks the pool to
		// create the cloud volume for vv, then polls up to 13 times, 5000 ms apart, for "Ready". A
		// failed step does not stop the later steps.
		int rc = 0;
		Device dev = device;
		String key = "";
		String[] val = new String[1];
		String[] keys = null;

		// set threshold to 7 as default
		key = dataServiceCode.deduplication[0];
		val[0] = "7";
		try {
			updateDedupAttrID(null, 0);
			dev.setDataServiceAttrOneKeyMultiValue(sas, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting SAS Attribute..." + key, e);
			rc = 1;
		}

		// enable dudplication
		key = dataServiceCode.deduplication[1];
		val[0] = "Activated";
		try {
			updateDedupAttrID(null, 1);
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting BAS Attribute..." + key, e);
			rc = 1;
		}

		// enable cloud
		try {
			key = dataServiceCode.cloudGateway_CloudVolume[0].replace(
					"[VolumeID]", vv.getBATIdString());
			val[0] = "CommenceCreate";
			dev.setDataServiceAttrOneKeyMultiValue(vv.getOwnSAS(), key, val);

		} catch (Exception e) {
			Tool.printDebugMsg(
					"Exception happened in Setting Pool Attribute..." + key, e);
			rc = 1;
		}

		// polling for progress
		boolean isTimeout = true;
		key = dataServiceCode.cloudGateway_CloudVolume[1].replace("[VolumeID]",
				vv.getBATIdString());
		keys = new String[] { key };

		HashMap<String, String> map = null;
		int timeoutBreak = 12;
		while (timeoutBreak >= 0) {
			try {
				map = dev.getDataServiceAttrNew(vv.getOwnSAS(), keys);
				if (dev.getHashMapValue(map, key, "").equalsIgnoreCase("Ready")) {
					isTimeout = false;
					break;
				}
				Thread.sleep(5000);
			} catch (Exception e) {

			}
			timeoutBreak--;
		}

		if (isTimeout) {
			Tool.printDebugMsg("Timeout to enable deduplication volume...");
			rc = 2;
		}

		return rc;
	}

	/**
	 * rc 1: setting fail
	 */
	public int disableDeduplicationVolumeAttr(BAT vv) {
		int rc = 0;
		Device dev = device;
		String key = "";
		String[] val = new String[1];
		String[] keys = null;
		SAS sas = vv.getOwnSAS();
		BAS BasForVV = vv.getOwnBAS();

		try {
			key = dataServiceCode.cloudGateway_CloudVolume[0].replace(
					"[VolumeID]", vv.getBATIdString());
			val[0] = "CommenceDelete";
			dev.setDataServiceAttrOneKeyMultiValue(sas, key, val);// delete
																	// cloud
		} catch (Exception e) {
			Tool.printDebugMsg("Exception happened in Setting Pool Attribute..."
					+ key, e);
			e.printStackTrace();
			rc = 1;
		}

		// polling for progress
		boolean isTimeout = true;
		key = dataServiceCode.cloudGateway_CloudVolume[1].replace("[VolumeID]",
				vv.getBATIdString());
		keys = new String[] { key };

		HashMap<String, String> map = null;
		int timeoutBreak = 12;
		while (timeoutBreak >= 0) {
			try {
				map = dev.getDataServiceAttrNew(sas, keys);
				String delete_status = dev.getHashMapValue(map, key, "");
				if (delete_status.equals("Ready") || delete_status.equals("")) {
					isTimeout = false;
					break;
				}
				Thread.sleep(5000);
			} catch (Exception e) {

			}
			timeoutBreak--;
		}

		if (isTimeout) {
			Tool.printDebugMsg("Timeout to disable deduplication volume...");
		}

		try {
			vv.getOwnSAS().updateSWCommenceRestoreAttrID(null, vv);
			String key2 = dataServiceCode.cloudGateway_CloudVolume[11]
					.replace("[VolumeID]", vv.getBATIdString());
			val[0] = "";
			dev.setDataServiceAttrOneKeyMultiValue(this.getOwnSAS(), key2,
					val, getTierAttrGenNum(),
					new Integer[] { (Integer) vv.getOwnSAS().getAttrKeyToID().get(key2) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// disable deduplication
		key = dataServiceCode.deduplication[1];
		val[0] = "NotActivated";
		try {
			updateDedupAttrID(null, 1);
			dev.setDataServiceAttrOneKeyMultiValue(this, key, val,
					getTierAttrGenNum(),
					new Integer[] { tierAttrToID.get(key) });

		} catch (Exception e) {
			Tool.printDebugMsg("Exception happened in Setting BAS Attribute...",
					e);
			e.printStackTrace();
			rc = 1;
		}

		return rc;
	}

	/**
	 * Active only when the attribute reads "Activated". A failed read gives false.
	 */
	public boolean isDeduplicationVolume() {
		boolean rc = false;
		ArrayList<String> tmpKeys = new ArrayList<String>();
		String key = dataServiceCode.deduplication[1];
		tmpKeys.add(key);
		String[] keys = tmpKeys.toArray(new String[0]);
		HashMap<String, String> map = null;
		try {
			map = device.getDataServiceAttrNew(this, keys, false);// reCache=false
			String status = device.getHashMapValue(map, key, "").equals(
					"Activated") ? "Enabled" : "--";

			if (status.equalsIgnoreCase("Enabled")) {
				rc = true;
			}
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	/**
	 * Falls back to "50" only when the read throws. A missing key returns "".
	 */
	public String getDeduplicationThreshold() {
		String rc = "50";
		String key = dataServiceCode.deduplication[3];
		String[] keys = { key };
		HashMap<String, String> map = null;
		try {
			map = device.getDataServiceAttrNew(this, keys, false);// reCache=false
			rc = device.getHashMapValue(map, key, "");
		} catch (Exception ex) {
			rc = "50";
		}

		return rc;
	}

	public boolean isDeduplicationIOfirst() {
		boolean rc = false;
		String key = dataServiceCode.deduplication[4];
		String[] keys = { key };
		HashMap<String, String> map = null;
		try {
			map = device.getDataServiceAttrNew(this, keys, false);// reCache=false
			rc = device.getHashMapValue(map, key, "").equals(
					"ScheGroupName:ExecPriLow");
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	public boolean isCompression() {
		boolean rc = false;
		String key = dataServiceCode.deduplication[6];
		String[] keys = { key };
		HashMap<String, String> map = null;
		try {
			map = device.getDataServiceAttrNew(this, keys, false);// reCache=false
			rc = device.getHashMapValue(map, key, "").equals("Activated");
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	/**
	 * Per-volume flag, true only for the exact value "True".
	 */
	public boolean isCloudDeduplication(String VVID) {
		boolean rc = false;
		String key = dataServiceCode.deduplication[5].replace("[VolumeID]",
				VVID);
		String[] keys = { key };
		HashMap<String, String> map = null;
		try {
			map = device.getDataServiceAttrNew(this, keys, false);// reCache=false
			rc = device.getHashMapValue(map, key, "").equals("True");
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	/**
	 * Only "DATA_A", "DATA_B" and "AUTO" mark a file system volume. The getter returns "" without
	 * 371 support, which gives false.
	 */
	public boolean isFSVolume() {
		boolean isFSVolume = false;
		String fileSystem = getVVFS_SYSAttribute();
		if (fileSystem != null
				&& (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem
						.equals("AUTO"))) {
			isFSVolume = true;
		}
		return isFSVolume;
	}
}
