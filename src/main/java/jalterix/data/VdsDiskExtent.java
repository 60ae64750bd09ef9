package jalterix.data;

import jalterix.vds.VdsHostSystem;

import tool.Tool;

/**
 * One extent of a host disk (72 bytes): 16-byte disk ID, type at 16, 8-byte offset at 20, 8-byte
 * size at 28, 16-byte volume ID at 36, 16-byte volume plex ID at 52 and member index at 68.
 */
public class VdsDiskExtent extends EIObject {
	public int index;
	public VdsDisk disk;
	public VdsVolumePlex plex = null;

	/**
	 * plex stays null until something links the extent to a volume plex.
	 */
	public VdsDiskExtent(byte[] data, VdsHostSystem host, VdsDisk disk, int index) {
		this.source = data;
		this.dataIndex = VDS_DISK_EXTENT;
		this.hostSys = host;
		this.disk = disk;
		this.index = index;
	}

	/**
	 * Bytes 20-27. The extent covers offset up to offset + getSize().
	 */
	public long getOffset() {
		return Tool.getLong(source, 20, 8);
	}

	public long getSize() {
		return Tool.getLong(source, 28, 8);
	}
}
