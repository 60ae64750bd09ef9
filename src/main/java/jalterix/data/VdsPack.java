package jalterix.data;

import jalterix.vds.VdsHostSystem;

import tool.Tool;

/**
 * A disk pack of a software provider: 4-byte record size, 16-byte ID at 4, status at 20, flags
 * at 24, name length at 28 and the name from 30.
 */
public class VdsPack extends EIObject {
	public int index;
	public VdsProvider provider;

	public VdsPack(byte[] data, VdsHostSystem host, VdsProvider provider, int index) {
		this.source = data;
		this.dataIndex = VDS_PACK;
		this.hostSys = host;
		this.provider = provider;
		this.index = index;
	}

	/**
	 * The ID spans bytes 4-19, after the 4-byte record size.
	 */
	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}
}
