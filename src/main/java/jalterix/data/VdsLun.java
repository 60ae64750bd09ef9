package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.ArrayList;

import tool.Tool;

/**
 * A LUN of a VDS subsystem: 4-byte record size, 16-byte ID at 4, 8-byte size at 20, status at
 * 28, type at 32, name length at 36 and the name from 38.
 */
public class VdsLun extends EIObject {
	public int index;
	public ArrayList drives = new ArrayList();
	public ArrayList plexs = new ArrayList();
	public VdsHint hint = null;

	/**
	 * drives and plexs start empty and hint starts null until linked from outside.
	 */
	public VdsLun(byte[] data, VdsSystem vds, int index) {
		this.source = data;
		this.dataIndex = VDS_LUN;
		this.vds = vds;
		this.index = index;
	}

	/**
	 * The ID spans bytes 4-19, after the 4-byte record size.
	 */
	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}
}
