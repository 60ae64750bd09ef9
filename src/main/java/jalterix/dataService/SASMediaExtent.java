/*
 * Wraps one media extent record of a section allocation system (SAS), read by field name through
 * its base class. It reports the extent's ids, sizes, mount state and the progress of create,
 * delete and migration work. The constructor calls mapping, which builds a MountStatusExtraInfor
 * from the tail of the record when the extra-info offset is non-zero. The status methods read bit
 * fields from that object and its checkExtraInfor, testing the offset first. Other methods reach
 * related objects through the device: the owning SAS, its BAT volumes and tiers, and the logical
 * drives or volumes whose id matches.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tool.Tool;

public class SASMediaExtent extends EIObject {
	
	/**
	 * Null whenever the extra-info offset is zero. Each method here that dereferences it checks
	 * getSASMEMSEIO first, directly or through isDeleting.
	 */
	public MountStatusExtraInfor mountExtraInfor;

	/**
	 * Compared against the value Tool.getBitValue(status, 0, 3) extracts from the mount completion
	 * status.
	 */
	public static final int MOUNT_NO_ERROR = 0x00;
	public static final int MOUNT_STATUS_CREATING = 0x01;
	public static final int MOUNT_STATUS_DELETING = 0x02;
	
	/**
	 * DELETING and MIGRAING_DATA_OUT are compared with getCurrentOp. getOpStatus is compared below
	 * only against 0, which is the value of OP_IN_PROGRESS.
	 */
	public static final int DELETING = 1;
	public static final int MIGRAING_DATA_OUT = 2;
	public static final int OP_IN_PROGRESS = 0;
	public static final int OP_FAILED = 1;

	public SASMediaExtent(byte[] source, Device targetDev) throws AgentException, EIException {
		super(source, 301, "dsSASMediaExtent.def", targetDev);
		mapping ();
	}

	/**
	 * A zero offset leaves mountExtraInfor null. The method returns this so the call can be
	 * chained.
	 */
	public SASMediaExtent mapping () throws AgentException, EIException {
		if (this.getSASMEMSEIO() != 0) {
			mountExtraInfor = new MountStatusExtraInfor(this.getSASMEMountStatusExtraInfor(), device);
		}
		return this;
	}
	
	public byte [] getSource () {
		return source;
	}
	
	public long getSASUid () {
		return this.getLongValue("SectionAllocationSystemUniqueID");
	}
	
	/**
	 * Reads the 8 id bytes from last to first, two hex digits each, so bytes 01 00 00 00 00 00 00
	 * 00 print as 0000000000000001.
	 */
	public String getSASIdString () {
		StringBuffer rc = new StringBuffer();
		byte [] id = this.getByteValue("SectionAllocationSystemUniqueID");
		for (int i = 7; i >= 0; i --) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0xF)));
		}
		return rc.toString().toUpperCase();
	}
	
	public long getMediaExtentUid () {
		return this.getLongValue("MediaExtentUniqueID");
	}
	
	public String getMediaExtendIdString () {
		StringBuffer rc = new StringBuffer();
		byte [] id = this.getByteValue("MediaExtentUniqueID");
		for (int i = 7; i >= 0; i --) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0xF)));
		}
		return rc.toString().toUpperCase();
	}
	
	/**
	 * The state test reads the same 0x30 bits as getMountState, so it needs state 0, which
	 * getMountStateString labels unmounted or in progress.
	 */
	public boolean isCreating () {
		if (this.getCreateDeleteState() == 0 && getSASMEMSEIO() != 0 && Tool.getBitValue(mountExtraInfor.getMountCompletionStatus(), 0, 3) == MOUNT_STATUS_CREATING) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Unlike isCreating, this also requires getOpStatus to be 0. The literal 2 equals
	 * MOUNT_STATUS_DELETING.
	 */
	public boolean isDeleting () {
		if (this.getCreateDeleteState() == 0 && this.getSASMEMSEIO() != 0 && Tool.getBitValue(mountExtraInfor.getMountCompletionStatus(), 0, 3) == 2 && getOpStatus () == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * isCreating and isDeleting already make the same state check, so the result equals
	 * isCreating() || isDeleting().
	 */
	public boolean isMigrating () {
		if (this.getCreateDeleteState() == 0) {
			if (this.isCreating() || this.isDeleting()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * isDeleting already ensures the offset is non-zero, so this narrows the result to extents
	 * whose current op is DELETING (1).
	 */
	public boolean isMigratingSinceDeleted () {
		if (this.isDeleting() && this.getSASMEMSEIO() != 0 && getCurrentOp() == DELETING) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns an empty string when there is no extra info or when the status is neither creating
	 * nor deleting. A creating status whose current op is MIGRAING_DATA_OUT reads as Migrating.
	 */
	public String getOpString () {
		String ret = "";
		if (getSASMEMSEIO() != 0) {
			int status = Tool.getBitValue(mountExtraInfor.getMountCompletionStatus(), 0, 3);
			switch (status) {
			case MOUNT_STATUS_CREATING:
				ret = "Creating, ";
				if (getCurrentOp() == MIGRAING_DATA_OUT) {
					ret = "Migrating, ";
				}
				break;
			case MOUNT_STATUS_DELETING:
				ret = "Deleting, ";
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Extracts from the first 2 bytes of the check extra info. A result of -1 means no extra info
	 * and matches neither DELETING nor MIGRAING_DATA_OUT.
	 */
	public int getCurrentOp () {
		if (getSASMEMSEIO() != 0) {
			return Tool.getBitValue(Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 0, 2), 5, 7);
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Reads the 4-byte value at offset 2 of the check extra info; the low byte of that same value
	 * is the completion percentage.
	 */
	public int getOpStatus () {
		if (getSASMEMSEIO() != 0) {
			return Tool.getBitValue(Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4), 8, 15);
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Logs the three inputs first. Unlike isDeleting, this ignores the create/delete state bits
	 * and also accepts the data-out op.
	 */
	public boolean isInProgress () {
		if (this.getSASMEMSEIO() != 0) {
			Tool.printDebugMsg("getCurrentOp() " + getCurrentOp());
			Tool.printDebugMsg("getOpStatus() " + getOpStatus());
			Tool.printDebugMsg("mountExtraInfor.getMountCompletionStatus() " + mountExtraInfor.getMountCompletionStatus());
			if ((getCurrentOp () == DELETING || getCurrentOp () == MIGRAING_DATA_OUT) && getOpStatus () == 0 && Tool.getBitValue(mountExtraInfor.getMountCompletionStatus(), 0, 3) == MOUNT_STATUS_DELETING) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Narrower than isInProgress: only the data-out op counts, and the create/delete state bits
	 * must be 0.
	 */
	public boolean isMETieredMigrationInProgress () {
		if (this.getSASMEMSEIO() != 0) {
			if (this.getCreateDeleteState() == 0 && getCurrentOp () == MIGRAING_DATA_OUT && getOpStatus () == 0 && Tool.getBitValue(mountExtraInfor.getMountCompletionStatus(), 0, 3) == 2) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Low 8 bits of the 4-byte value at offset 2 of the check extra info, so 0x00000032 gives 50.
	 */
	public int getCompletePercentage () {
		if (getSASMEMSEIO() != 0) {
			return Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4) & 0xff;
		}
		else {
			return 0;
		}
	}
	
	public int getStatus () {
		return this.getIntValue("MediaExtentStatusFlags");
	}
	
	public boolean isOnline () {
		// Bit 0 of the status flags set means off-line. For example, flags 0x11 read as off-line
		// with mount state 1.
		return (getStatus () & 1) == 1 ? false : true;
	}
	
	/**
	 * Mount state 0 covers both unmounted and in-progress, so this can't tell the two apart.
	 */
	public boolean isUnMountedOrOpIsInProgress () {
		if (this.getMountState() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public String getStatusString () {
		String ret = "";
		if (this.isOnline()) {
			ret += "On line";
		}
		else {
			ret += "Off-line";
		}
		return ret;
	}
	
	/**
	 * Bits 4 and 5 of the status flags, so 0x20 gives 2 (mount failed) and 0x30 gives 3.
	 */
	public int getMountState () {
		return (getStatus () & 0x30) >> 4;
	}
	
	/**
	 * Decodes the same bits as getMountState, so the two always return the same value.
	 */
	public int getCreateDeleteState () {
		return (getStatus () & 0x30) >> 4;
	}
	
	public String getMountStateString () {
		String ret = "";
		switch (getMountState ()) {
		case 0x0:
			ret = "Unmounted or Operation-in-progress.";
			break;
		case 0x1:
			ret = "Mount succeeded.";
			break;
		case 0x2:
			ret = "Mount failed.";
			break;
		case 0x3:
			ret = "Mount succeeded but data mby be suspect.";
			break;
		}
		return ret;
	}
	
	public int getMediaExtentIndexInSAS () {
		return this.getIntValue("MediaExtentIndexInSAS");
	}
	
	/**
	 * Offset of the mount-status extra info inside source; zero means it is absent.
	 */
	public int getSASMEMSEIO () {
		return this.getIntValue("MediaExtentMountStatusExtraInforOffset");
	}
	
	/**
	 * Reads 2 bytes at that offset, which is also where the slice handed to MountStatusExtraInfor
	 * starts.
	 */
	public int getSASMEMSEIL () {
		return Tool.getInt(source, getSASMEMSEIO(), 2);
	}
	
	/**
	 * Multiplies by 512 and shifts right by 20, so a value of 2097152 gives 1024. Values above
	 * about 2^54 overflow the long before the shift.
	 */
	public long getLogicalOffsetOfBaseOfMediaExtent () {
		return (this.getLongValue("LogicalOffsetOfBaseOfMediaExtent") * (1 << 9)) >> 20;
	}
	
	public long getLogicalMediaID () {
		return this.getLongValue("LogicalMediaID");
	}
	
	public String getLogicalMediaIDString () {
		StringBuffer rc = new StringBuffer();
		byte [] id = this.getByteValue("LogicalMediaID");
		for (int i = 7; i >= 0; i --) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString((id[i] & 0xF)));
		}
		return rc.toString().toUpperCase();
	}
	
	/**
	 * Bytes 4 to 7 of the logical media id hold the partition tag, and bytes 0 to 3 hold the id
	 * that getLdLvId reads.
	 */
	public int getPartitionTag () {
		byte [] id = this.getByteValue("LogicalMediaID");
		return Tool.getInt(id, 4, 4);
	}
	
	/**
	 * Searches the device's kind-12 objects as LogicalDrive, then its kind-13 objects as
	 * LogicalVolume, for the first id equal to getLdLvId. The matching object maps the partition
	 * tag to an index; -1 means nothing matched.
	 */
	public int getPartitionIndex () {
		ArrayList realLDs = device.dataManager.getEIObjects(12);
		for (int i = 0; i < realLDs.size(); i ++) {
			if (getLdLvId() == ((LogicalDrive) (realLDs.get(i))).getId()) {
				LogicalDrive realLd = (LogicalDrive) (realLDs.get(i));
				return realLd.partTag2partIdx(getPartitionTag());
			}
		}
		ArrayList realLVs = device.dataManager.getEIObjects(13);
		for (int i = 0; i < realLVs.size(); i ++) {
			if (getLdLvId() == ((LogicalVolume) (realLVs.get(i))).getId()) {
				LogicalVolume realLv = (LogicalVolume) (realLVs.get(i));
				return realLv.partTag2partIdx(getPartitionTag());
			}
		}
		return -1;
	}
	
	/**
	 * Uses the same search order as getPartitionIndex, so an id found among the drives returns 0
	 * even if a volume also has it.
	 */
	public int getPartitionType () {	//0: LD; 1: LV
		ArrayList realLDs = device.dataManager.getEIObjects(12);
		for (int i = 0; i < realLDs.size(); i ++) {
			if (getLdLvId() == ((LogicalDrive) (realLDs.get(i))).getId()) {
				return 0;
			}
		}
		ArrayList realLVs = device.dataManager.getEIObjects(13);
		for (int i = 0; i < realLVs.size(); i ++) {
			if (getLdLvId() == ((LogicalVolume) (realLVs.get(i))).getId()) {
				return 1;
			}
		}
		return -1;
	}
	
	public int getLdLvId () {
		byte [] id = this.getByteValue("LogicalMediaID");
		return Tool.getInt(id, 0, 4);
	}
	
	public String getLdLvIdString () {
		return Integer.toHexString(getLdLvId()).toUpperCase();
	}
	
	public long getMediaExtendBaseOffset () {
		return (this.getLongValue("MediaExtendBaseOffset") * (1 << 9)) >> 20;
	}
	
	public long getMediaExtentSize () {
		long ldSize = (this.getLongValue("MediaExtentSize") * (1 << 9)) >> 20;
		return ldSize;
	}
	
	/**
	 * Multiplies the allocated section count by the pool's section size and shifts right by 10, so
	 * 100 sections of 2048 give 200. Throws NullPointerException if getOwnSAS returns null.
	 */
	public long getAllocSize () {
		return (this.getDataAreaSectionsAlreadyAllocatedCount() * this.getOwnSAS ().getDASsize()) >> 10;
	}
	
	/**
	 * Clamped at 0, so over-allocation never yields a negative free size.
	 */
	public long getAvailableSize () {
		long ret = this.getMediaExtentSize() - this.getAllocSize();
		return ret < 0 ? 0 : ret;
	}
	
	/**
	 * Looks up, in each pool volume's map, the value stored under this extent's uid, which is
	 * boxed as a Long, and parses it as text. The sum is shifted right by 10 and capped at the
	 * extent size, so values 3072 and 1024 give 4. A non-numeric value throws
	 * NumberFormatException.
	 */
	public long getAllocSizeForVV () {
		long alloc = 0;
		ArrayList vvList = this.getOwnSAS ().getBelongVirtualVol(); 
		for (Iterator i = vvList.iterator(); i.hasNext(); ) {
			BAT vv = (BAT) i.next();
			HashMap capacityMap = vv.getCapaDistriOverMes();
			Object value = capacityMap.get(getMediaExtentUid ());
			if (value != null) {
				alloc += Long.parseLong(value.toString());
			}
		}
		alloc = alloc >> 10;
		long size = this.getMediaExtentSize();
		return alloc > size ? size : alloc;
	}
	
	/**
	 * Uses the same Long-keyed lookup, and the contains check lists each volume once even if the
	 * pool lists it twice.
	 */
	public ArrayList getVVResidingIn () {
		ArrayList ret = new ArrayList ();
		ArrayList vvList = this.getOwnSAS ().getBelongVirtualVol(); 
		for (Iterator i = vvList.iterator(); i.hasNext(); ) {
			BAT vv = (BAT) i.next();
			HashMap capacityMap = vv.getCapaDistriOverMes();
			Object value = capacityMap.get(getMediaExtentUid ());
			if (value != null && !ret.contains(vv)) {
				ret.add(vv);
			}
		}
		return ret;	
	}
	
	/**
	 * True if any volume of the owning pool is migrating, whether or not that volume uses this
	 * extent.
	 */
	public boolean isVVTieredMigrationInProgress () {
		ArrayList vvList = this.getOwnSAS ().getBelongVirtualVol(); 
		for (Iterator i = vvList.iterator(); i.hasNext(); ) {
			BAT vv = (BAT) i.next();
			if (vv.isDataTieredMigrationInProgress()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Computes 2 to the power (field minus 1), so a field of 12 gives 2048 and a field of 0 gives
	 * 0 after the cast. Exponents above 31 saturate at Integer.MAX_VALUE.
	 */
	public long getDASsize () {
		return (int) Math.pow(2, this.getDataAreaSectionSize () - 1);
	}
	
	public long getInodeTableSize () {
		return (int) Math.pow(2, this.getInodeTableEntrySize ());
	}

	public int getDataAreaSectionSize () {
		return this.getIntValue("DataAreaSectionSize");
	}

	public int getInodeTableEntrySize () {
		return this.getIntValue("InodeTableEntrySize");
	}

	public int getTotalNumberofInodesinMediaExtent () {
		return this.getIntValue("TotalNumberofInodesinMediaExtent");
	}

	public int getNumberOfInodesAlreadyAllocated () {
		return this.getIntValue("NumberOfInodesAlreadyAllocated");
	}
	
	public long getTotalNumberOfDataAreaSectionsInMediaExtent () {
		return this.getLongValue("TotalNumberOfDataAreaSectionsInMediaExtent");
	}
	
	public long getDataAreaSectionsAlreadyAllocatedCount () {
		return this.getLongValue("NumberOfDataAreaSectionsAlreadyAllocated");
	}
	
	/**
	 * Slice from the extra-info offset to the end of the record; mapping passes it to
	 * MountStatusExtraInfor.
	 */
	public byte [] getSASMEMountStatusExtraInfor () {
		return Tool.getByte(source, getSASMEMSEIO (), source.length - getSASMEMSEIO ());
	}
	
	public void bringOnline () throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData (this, 6, 1, 0);
	}
	
	public SAS getOwnSAS () {
		return device.getSASObject(getSASUid());
	}
	
	public void delMe () throws AgentException, EIException {
		System.err.println ("Del SASMediaExtent: " + this.toString ());
		device.deleteSASMediaExtent (this);
	}
	
	/**
	 * Returns the tier of the first group in the pool that lists this extent's uid, or -1 if no
	 * group does or the pool is missing.
	 */
	public int getTier () {
		SAS pool = this.getOwnSAS();
		if (pool != null) {
			ArrayList<dataServiceCode.TierMEListEntry> tierMediaExtentLists = pool.getTierMediaExtentGroup ();
			for (Iterator i = tierMediaExtentLists.iterator(); i.hasNext(); ) {
				dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) i.next();
				ArrayList uids = entry.getUidList();
				for (Iterator iUid = uids.iterator(); iUid.hasNext(); ) {
					Long meId = (Long) iUid.next();
					// The Long is unboxed, so uids compare numerically rather than by reference,
					// and a null entry would throw.
					if (meId == getMediaExtentUid()) {
						return entry.getTier();
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Identity is the media extent uid alone, so two records in different states but with the same
	 * uid count as equal, for example in list contains checks.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof SASMediaExtent)) {
			return false;
		}
		else {
			if (getMediaExtentUid() == ((SASMediaExtent) obj).getMediaExtentUid()) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public String toString () {
		String ret = "";
		ret += "SASMe: index " + this.getMediaExtentIndexInSAS () + " " + getMediaExtendIdString () + "(SAS: " + getSASIdString() + ", MediaID : " + getLogicalMediaIDString ();
		ret += ", online: " + isOnline();
		// The three checks keep toString from dereferencing missing extra info.
		ret += (getSASMEMSEIO() != 0 && mountExtraInfor != null && mountExtraInfor.checkExtraInfor != null) ? ", status map:" + Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 0, 4) : "";
		ret += ")";
		return ret;
	}
	
	public LogicalDrive getLD (ArrayList<Device> devList) {
		for (Iterator i = devList.iterator(); i.hasNext(); ) {
			Device currentDev = (Device) i.next();
			LogicalDrive currentLD = currentDev.getLDObject(this.getLdLvId ());
			if (currentLD != null) {
				return currentLD;
			}
		}
		return null;
	}
	
	/**
	 * Keeps scanning past matching drives that are not fatally failed, so a failed copy on a later
	 * device is still found.
	 */
	public LogicalDrive getOfflineLD (ArrayList<Device> devList) {
		for (Iterator i = devList.iterator(); i.hasNext(); ) {
			Device currentDev = (Device) i.next();
			LogicalDrive currentLD = currentDev.getLDObject(this.getLdLvId ());
			if (currentLD != null) {
				if (currentLD.isFatalFail()) {
					return currentLD;
				}
			}
		}
		return null;
	}

}
