package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import tool.Tool;

/**
 * A drive of a VDS subsystem: 4-byte record size, 16-byte ID at 4, slot number at 20, status at
 * 24, flags at 28, then a 2-byte count at 32 of the LUNs the drive belongs to and their 16-byte
 * IDs from 34.
 */
public class VdsDrive extends EIObject {
	public int index;
	public ArrayList extents = new ArrayList();

	public VdsDrive(byte[] data, VdsSystem vds, int index) {
		this.source = data;
		this.dataIndex = VDS_DRIVE;
		this.vds = vds;
		this.index = index;
	}

	/**
	 * The ID spans bytes 4-19, after the 4-byte record size.
	 */
	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}

	public int getSlotNumber() {
		return Tool.getInt(source, 20, 4);
	}

	/**
	 * The loop also stops at the end of source, whatever the count says. For example, count 3 with
	 * a 66-byte record checks only two IDs, since the third would end at 82.
	 */
	public boolean isLunMember(byte[] lunID) {
		int count = Tool.getInt(source, 32, 2);
		for (int i = 0; i < count && 34 + (i + 1) * 16 <= source.length; i++) {
			if (Arrays.equals(Tool.getByte(source, 34 + i * 16, 16), lunID))
				return true;
		}
		return false;
	}

	/**
	 * The extent of this drive that belongs to the given LUN, or null.
	 */
	public VdsExtent getExtentOfLun(byte[] lunID) {
		// Returns the first extent whose LUN ID equals lunID byte for byte, or null. extents is
		// filled outside this class.
		Iterator i = extents.iterator();
		while (i.hasNext()) {
			VdsExtent ex = (VdsExtent) i.next();
			if (Arrays.equals(ex.getLunID(), lunID))
				return ex;
		}
		return null;
	}
}
