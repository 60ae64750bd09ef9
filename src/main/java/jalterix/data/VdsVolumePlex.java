package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.ArrayList;

import tool.Tool;

/**
 * One plex of a host volume: 16-byte ID, 8-byte size at 16, type at 24 and status at 28.
 */
public class VdsVolumePlex extends EIObject {
	/**
	 * One record: 16 + 8 + 4 + 4 = 32 bytes.
	 */
	public static final int VDS_VOLUME_PLEX_SIZE = 32;
	public int index;
	public VdsVolume volume;
	public ArrayList extents = new ArrayList();

	public VdsVolumePlex(byte[] data, VdsHostSystem host, VdsVolume volume, int index) {
		this.source = data;
		this.dataIndex = VDS_VOLUME_PLEX;
		this.hostSys = host;
		this.volume = volume;
		this.index = index;
	}

	public byte[] getID() {
		return Tool.getByte(source, 0, 16);
	}
}
