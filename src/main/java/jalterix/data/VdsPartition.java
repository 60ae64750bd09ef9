package jalterix.data;

import jalterix.vds.VdsHostSystem;

/**
 * A partition of a host disk (28 bytes): 8-byte offset, 8-byte size at 8, partition number at 16,
 * style at 20 and flags at 24.
 */
public class VdsPartition extends EIObject {
	public int index;
	public VdsDisk disk;

	/**
	 * Holds only the raw record and its links; nothing in this class reads the fields.
	 */
	public VdsPartition(byte[] data, VdsHostSystem host, VdsDisk disk, int index) {
		this.source = data;
		this.dataIndex = VDS_PARTITION;
		this.hostSys = host;
		this.disk = disk;
		this.index = index;
	}
}
