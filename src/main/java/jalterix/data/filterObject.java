/*
 * Holds one host LUN mapping entry: a logical volume or partition tied to a channel, SCSI ID and
 * LUN, a host ID and mask padded to 16 hex digits, mode bits, a priority and an optional snapshot
 * volume. The constructors normalize the ID and mask, flag wildcard and data-service entries, and
 * ask the device's channel object whether isAID holds for the SCSI ID. setParams can later replace
 * isPrimary and fill in isLd and size. delMe and the channel lookups work through the device's
 * data manager lists.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;

public class filterObject extends EIObject {

	int lvId = -1;
	int partitionNo = -1;
	long snapshotLVolId = -1;
	int chlNum = -1;
	int scsiid = -1;
	int mode = -1;
	int lunNo = -1;
	/**
	 * Stays -1 unless an actualLun constructor sets it, which makes isBootable return false.
	 */
	protected int actualLun = -1;
	String hostId = null;
	String idMask = null;
	String name = null;
	int entryIndex = -1;
	/**
	 * Constructors without a priority pass -1, which both priority string methods map to Default.
	 */
	int priority = 0;
	long size = -1;

	boolean isPrimary = false;
	boolean isLd = false;
	boolean isDataServiceAlloc = false;
	private boolean isWildCard = false;
	/**
	 * id must be non-null because it is uppercased at once; mask and name may be null.
	 */
	public filterObject(byte[] source, int logicalVolumeId, int partitionNo, long snapshotLVolId, int chl,
			int scsiid, int lunNo, int mode, String id, String mask, StringBuffer name,
			int entryIndex, Device device, int priority) {
		super(source, 26, "lunMap.def", device);
		lvId = logicalVolumeId;
		this.partitionNo = partitionNo;
		this.snapshotLVolId = snapshotLVolId;
		this.mode = mode;
		this.hostId = id.toUpperCase();
		this.lunNo = lunNo;
		chlNum = chl;
		this.scsiid = scsiid;
		this.entryIndex = entryIndex;
		this.priority = priority;
		// Without a device, isPrimary stays false until setParams sets it.
		if(device != null) {
			isPrimary = device.getChannelObject(chl, 1).isAID(scsiid);
		}
		// Hex parsing marks a wildcard only when both values are zero, e.g. id "0" and mask "0"; a
		// null or non-hex mask, or a 16-digit value above the long range such as all F's, throws,
		// which is swallowed and leaves isWildCard false.
		try {
			long testMask = Long.parseLong(mask, 16);
			long testID = Long.parseLong(hostId, 16);
			if(testMask == 0 && testID == 0) {
				isWildCard = true;
			}
		} catch(Exception e) {
		}

		// left-pad to 16 hex digits
		if (hostId.length() < 16) {
			// Keeps the last 16 characters of the zero-prefixed string, e.g. "ABC" becomes 19
			// characters and substring(3, 19) gives "0000000000000ABC".
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), hostId.length() + 16);
		}
		// A null mask leaves idMask null, which getIdMask reports as all F's, while "0" becomes
		// sixteen zeros.
		if (mask != null && !mask.equals("0")) {
			idMask = mask.toUpperCase();
			if (idMask.length() < 16) {
				idMask = ("0000000000000000" + idMask).substring(idMask.length(), idMask.length() + 16);
			}
		} else if (mask != null && mask.equals("0")) {
			idMask = "0000000000000000";
		}
		//hostName
		if (name != null) {
			this.name = name.toString().trim();
		}
		// Both 0 and the default -1 mean no snapshot volume is attached.
		if(snapshotLVolId != 0 && snapshotLVolId != -1) {
			isDataServiceAlloc = true;
		}
	}

	public filterObject(byte[] source, int logicalVolumeId, int partitionNo, long snapshotLVolId, int chl,
			int scsiid, int lunNo, int mode, String id, String mask, StringBuffer name,
			int entryIndex, Device device) {
		this(source, logicalVolumeId, partitionNo, snapshotLVolId, chl,
				scsiid, lunNo, mode, id, mask, name, entryIndex, device, -1);
	}

	public filterObject(byte[] source, int logicalVolumeId, int partitionNo, long snapshotLVolId, int chl,
			int scsiid, int lunNo, int mode, String id, String mask, StringBuffer name,
			int entryIndex, int actualLun, Device device, int priority) {
		this(source, logicalVolumeId, partitionNo, snapshotLVolId, chl,
				scsiid, lunNo, mode, id, mask, name, entryIndex, device, priority);
		// this(...) must be the first statement, so actualLun can only be assigned after the
		// chained constructor returns.
		this.actualLun = actualLun;
	}

	public filterObject(byte[] source, int logicalVolumeId, int partitionNo, long snapshotLVolId, int chl,
			int scsiid, int lunNo, int mode, String id, String mask, StringBuffer name,
			int entryIndex, int actualLun, Device device) {
		this(source, logicalVolumeId, partitionNo, snapshotLVolId, chl,
				scsiid, lunNo, mode, id, mask, name, entryIndex, device);
		this.actualLun = actualLun;
	}

	public boolean isDataServiceAlloc() {
		return isDataServiceAlloc;
	}

	public int getLogicalVolumeId() {
		return lvId;
	}

	public String getLogicalVolumeString() {
		// For example 255 gives "FF", and the default -1 gives "FFFFFFFF".
		return Integer.toHexString(getLogicalVolumeId()).toUpperCase();
	}

	public int getChannelNum() {
		return chlNum;
	}

	public int getScsiID() {
		return scsiid;
	}

	public int getLunNum() {
		return lunNo;
	}

	public String getHostId() {
		return hostId;
	}

	public int getPartitionNo() {
		return partitionNo;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public boolean isLd() {
		return isLd;
	}

	public boolean isWildCard() {
		return isWildCard;
	}

	public long getSize() {
		return size;
	}

	public int getEntryIndex() {
		return entryIndex;
	}

	/**
	 * Overwrites the isPrimary value the constructor computed from the device.
	 */
	public void setParams(boolean isPrimary, boolean isLd, long size) {
		this.isPrimary = isPrimary;
		this.isLd = isLd;
		this.size = size;
	}

	public long getSnapshotLVolId() {
		return snapshotLVolId;
	}

	public int getIncludeMode() {
		// Bit 1 of mode; mode 6 (binary 110) gives include 1 and protect 1, and the default mode
		// -1 has every bit set, so both return 1.
		return (mode & 0x02) >> 1;
	}

	public int getProtectMode() {
		return (mode & 0x04) >> 2;
	}

	public String getIdMask() {
		return idMask == null? "FFFFFFFFFFFFFFFF":idMask;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public String getPriorityString() {
		String ret = "Default";
		switch (getPriority()) {
		case 0:
			ret = "Default";
			break;
		case 1:
			ret = "High";
			break;
		case 2:
			ret = "Low";
			break;
		case 3:
			ret = "Normal";
			break;
		default:
			ret = "Default";
		}
		return ret;
	}

	public String getPriorityKeyString() {
		String ret = "hostLunMappingCreateFibreG7ESVA_Priority_Default";
		switch (getPriority()) {
		case 0:
			ret = "hostLunMappingCreateFibreG7ESVA_Priority_Default";
			break;
		case 1:
			ret = "hostLunMappingCreateFibreG7ESVA_Priority_High";
			break;
		case 2:
			ret = "hostLunMappingCreateFibreG7ESVA_Priority_Low";
			break;
		case 3:
			ret = "hostLunMappingCreateFibreG7ESVA_Priority_Normal";
			break;
		default:
			ret = "hostLunMappingCreateFibreG7ESVA_Priority_Default";
		}
		return ret;
	}

	public int getActualLun() {
		return actualLun;
	}


	public void delMe() throws AgentException, EIException {

		// The device call runs first, so if it throws, the object stays in the LUN filter list.
		device.setHostLun(chlNum, scsiid, lunNo, entryIndex, -1, lvId, partitionNo);

		device.dataManager.getEIObjects(DataManager.LUN_FILTER).remove(this);

	}

	public int getPhisycalChannelNum() {
		// The first Channel with mode bit 0 set and a matching logical number wins; if none
		// matches, currCht stays null and the return throws NullPointerException.
		ArrayList<Channel> chls = device.dataManager.getEIObjects(10);
		Channel currCht = null;
		for(int j=0;j<chls.size();j++) {
			Channel cht = chls.get(j);
			if ((cht.getChannelMode() & 0x01) == 1) {
				if(cht.getLogicalChannelNumber() == getChannelNum()) {
					currCht = cht;
					break;
				}
			}
		}
		return currCht.getPhysicalChannelNumber();
	}

	public boolean isInternalForNAS() {
		// Same lookup as getPhisycalChannelNum, returning the matched channel's NAS flag instead.
		ArrayList<Channel> chls = device.dataManager.getEIObjects(10);
		Channel currCht = null;
		for(int j=0;j<chls.size();j++) {
			Channel cht = chls.get(j);
			if ((cht.getChannelMode() & 0x01) == 1) {
				if(cht.getLogicalChannelNumber() == getChannelNum()) {
					currCht = cht;
					break;
				}
			}
		}
		return currCht.isInternalforNas();
	}


	public boolean isBootable() {
		// True only for actual LUNs 0 through 31.
		if (getActualLun() >= 0
				&& getActualLun() < 32)
			return true;
		else
			return false;
	}
}
