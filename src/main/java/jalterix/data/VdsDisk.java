package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

/**
 * A host disk: 16-byte ID, 8-byte size at 16, device type at 24 (7 is a disk), status at 28,
 * flags at 32, partition style at 36 and a 24-byte name at 40.
 */
public class VdsDisk extends EIObject {
	/**
	 * One whole disk record: the 24-byte name starts at 40 and ends at 64.
	 */
	public static final int VDS_DISK_SIZE = 64;
	public int index;
	public VdsPack pack;
	public ArrayList partitions = new ArrayList();
	public ArrayList extents = new ArrayList();

	public VdsDisk(byte[] data, VdsHostSystem host, VdsPack pack, int index) {
		this.source = data;
		this.dataIndex = VDS_DISK;
		this.hostSys = host;
		this.pack = pack;
		this.index = index;
	}

	/**
	 * Disk records have no size prefix, so the ID starts at byte 0.
	 */
	public byte[] getID() {
		return Tool.getByte(source, 0, 16);
	}

	public int getDeviceType() {
		return Tool.getInt(source, 24, 4);
	}

	/**
	 * The extent of this disk that starts at the given offset, or null.
	 */
	public VdsDiskExtent getExtentByOffset(long offset) {
		// Linear scan that needs an exact offset match. The first match wins; an offset inside an
		// extent does not match.
		Iterator i = extents.iterator();
		while (i.hasNext()) {
			VdsDiskExtent ext = (VdsDiskExtent) i.next();
			if (ext.getOffset() == offset)
				return ext;
		}
		return null;
	}
}
