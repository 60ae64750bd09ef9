package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.ArrayList;

import tool.Tool;

/**
 * One plex of a VDS LUN: 16-byte ID, 8-byte size at 16, type at 24, status at 28 and stripe size
 * at 32.
 */
public class VdsLunPlex extends EIObject {
	public static final int VDS_PLEX_SIZE = 40;
	public int index;
	public VdsLun lun;
	public ArrayList extents = new ArrayList();

	public VdsLunPlex(byte[] data, VdsSystem vds, VdsLun lun, int index) {
		this.source = data;
		this.dataIndex = VDS_LUN_PLEX;
		this.vds = vds;
		this.lun = lun;
		this.index = index;
	}

	/**
	 * Plex records have no size prefix, so the ID starts at byte 0.
	 */
	public byte[] getID() {
		return Tool.getByte(source, 0, 16);
	}
}
