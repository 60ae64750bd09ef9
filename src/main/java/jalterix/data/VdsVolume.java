package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.ArrayList;

import tool.Tool;

/**
 * A host volume: 4-byte record size, 16-byte ID at 4, 8-byte size at 20, type at 28, status at
 * 32, name length at 36 and the name from 38.
 */
public class VdsVolume extends EIObject {
	public int index;
	public VdsPack pack;
	public ArrayList paths = new ArrayList();
	public ArrayList plexs = new ArrayList();

	public VdsVolume(byte[] data, VdsHostSystem host, VdsPack pack, int index) {
		this.source = data;
		this.dataIndex = VDS_VOLUME;
		this.hostSys = host;
		this.pack = pack;
		this.index = index;
	}

	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}

	/**
	 * Bytes 20-27, after the 16-byte ID at 4.
	 */
	public long getSize() {
		return Tool.getLong(source, 20, 8);
	}

	public String getName() {
		// The 2-byte length at 36 gives how many bytes of name to read from 38.
		return getStringValue(38, Tool.getInt(source, 36, 2));
	}
}
