package jalterix.data;

import jalterix.vds.VdsSystem;

import tool.Tool;

/**
 * One extent of a VDS drive: 16-byte drive ID, 16-byte ID of the LUN using it (zeros when free),
 * 8-byte offset at 32 and 8-byte size at 40.
 */
public class VdsExtent extends EIObject {
	/**
	 * One record: 16 + 16 + 8 + 8 = 48 bytes.
	 */
	public static final int VDS_EXTENT_SIZE = 48;
	public int index;
	public VdsDrive drive;
	public VdsLunPlex plex = null;

	public VdsExtent(byte[] data, VdsSystem vds, VdsDrive drive, int index) {
		this.source = data;
		this.dataIndex = VDS_EXTENT;
		this.vds = vds;
		this.drive = drive;
		this.index = index;
	}

	/**
	 * Bytes 16-31, right after the 16-byte drive ID.
	 */
	public byte[] getLunID() {
		return Tool.getByte(source, 16, 16);
	}
}
