package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

/**
 * One host LUN mapping (channel, SCSI ID, LUN to a partition of a logical drive or volume), kept
 * in the device's HOST_LUN_MAP list. The record bytes follow lunMap.def.
 */
public class lunObject extends EIObject {
	int lvId = -1;
	int partitionNo = -1;
	long snapshotLVolId = -1;
	int chlNum = -1;
	int scsiid = -1;
	int lunNo = -1;
	int entryIndex = -1;

	public lunObject(byte[] source, int logicalVolumeId, int partitionNo, long snapshotLVolId, int chl,
			int scsiid, int lunNo, int entryIndex, Device device) {
		// The getters return the values passed in here, not fields read from source.
		super(source, HOST_LUN_MAP, "lunMap.def", device);
		this.lvId = logicalVolumeId;
		this.partitionNo = partitionNo;
		this.snapshotLVolId = snapshotLVolId;
		this.chlNum = chl;
		this.scsiid = scsiid;
		this.lunNo = lunNo;
		this.entryIndex = entryIndex;
	}

	public int getLogicalVolumeId() {
		return lvId;
	}

	public int getPartitionNo() {
		return partitionNo;
	}

	public long getSnapshotLVolId() {
		return snapshotLVolId;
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

	public int getEntryIndex() {
		return entryIndex;
	}

	/**
	 * Removes the mapping on the controller, then from the cached list.
	 */
	public void delMe() throws AgentException, EIException {
		// The controller change comes first. If it throws, the mapping stays in the cached list.
		device.setHostLun(chlNum, scsiid, lunNo, entryIndex, -1, lvId, partitionNo);
		device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP).remove(this);
	}
}
