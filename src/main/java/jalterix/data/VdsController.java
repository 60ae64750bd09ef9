package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.ArrayList;

import tool.Tool;

/**
 * A controller of a VDS subsystem: 4-byte record size, 16-byte ID at 4, status at 20, name length
 * at 24 and the name from 26.
 */
public class VdsController extends EIObject {
	public int index;
	public ArrayList luns = new ArrayList();

	public VdsController(byte[] data, VdsSystem vds, int index) {
		this.source = data;
		this.dataIndex = VDS_CONTROLLER;
		this.vds = vds;
		this.index = index;
	}

	/**
	 * The ID sits after the 4-byte record size, so it spans bytes 4-19. luns starts empty and
	 * nothing in this class adds to it.
	 */
	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}
}
