package jalterix.data;

import jalterix.vds.VdsHostSystem;

import tool.Tool;

/**
 * An HBA port of the host: 16-byte ID, 8-byte node WWN at 16, 8-byte port WWN at 24, type at 32,
 * status at 36 and speed at 40.
 */
public class VdsHbaPort extends EIObject {
	public int index;

	public VdsHbaPort(byte[] data, VdsHostSystem host, int index) {
		this.source = data;
		this.dataIndex = VDS_HBA_PORT;
		this.hostSys = host;
		this.index = index;
	}

	public byte[] getID() {
		return Tool.getByte(source, 0, 16);
	}

	/**
	 * Read big-endian, unlike the other fields, which use getInt/getLong.
	 */
	public long getPortWWN() {
		return Tool.getLongInBig(source, 24, 8);
	}

	@Override
	public String toString() {
		// Long.toHexString drops leading zeros, so a WWN of 0x0A prints as "A".
		return "HBA port " + index + ": WWN " + Long.toHexString(getPortWWN()).toUpperCase()
				+ ", type " + Tool.getInt(source, 32, 4) + ", status " + Tool.getInt(source, 36, 4);
	}
}
