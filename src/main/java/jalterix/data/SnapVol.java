package jalterix.data;

import jalterix.Agent;

import java.util.ArrayList;

import tool.Tool;

/**
 * A host disk as the snapshot agent reports it (GetVols, 32- or 96-byte records): physical disk
 * number at 0, volume type at 4 (0 a RAID logical drive/volume partition, 1 a virtual volume,
 * other a plain disk), controller serial number at 8, logical drive/volume ID at 12, partition tag
 * at 16, then 8 bytes at 24: the host node name of a type-0 volume, the BAT UID of a type-1 one.
 */
public class SnapVol extends EIObject {
	/**
	 * parts starts empty; the SnapPart entries found for this disk are added to it.
	 */
	public ArrayList parts = new ArrayList();
	/**
	 * What the disk was matched to: -1 not checked, 0 nothing, 1 a BAS/partition, 2 a BAT.
	 */
	public int snap_value = -1;

	public SnapVol(byte[] source, Agent agent) {
		this.source = source;
		this.dataIndex = SNAP_VOL;
		this.proxyAgent = agent;
	}

	public int getPhysicalDiskNum() {
		return Tool.getInt(source, 0, 4);
	}

	public int getVolType() {
		// Only the byte at 4 is read; the other bytes of that word are ignored.
		return Tool.getInt(source, 4, 1);
	}

	public int getControllerSn() {
		return Tool.getInt(source, 8, 4);
	}

	public int getLdLvId() {
		return Tool.getInt(source, 12, 4);
	}

	public int getPartTag() {
		return Tool.getInt(source, 16, 4);
	}

	public long getHostNode() {
		// Same 8 bytes as getUId. This value is meaningful only when getVolType is 0.
		return Tool.getLong(source, 24, 8);
	}

	public long getUId() {
		// Meaningful only when getVolType is 1.
		return Tool.getLong(source, 24, 8);
	}
}
