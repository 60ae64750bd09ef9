package jalterix.data;

import jalterix.Device;

import java.util.HashMap;

/**
 * Valid values of a host-side parameter (config page 6/1). Besides the plain numbers it reads
 * peripheral device types (data index 7), shown in hex, and cylinder/head/sector choices (data
 * index 8). A CHS value is 8 bytes: cylinder count in bytes 0-3, head count in 4-5 and sector
 * count in 6-7.
 */
public class HostSideValidValueList extends ValidValueList {

	public HostSideValidValueList(byte[] source, Device device) {
		super(source, HOST_SIDE_VALID_VALUE_LIST, device);
	}

	/**
	 * Same count as getNumberOfValue, already cut to what the reply holds.
	 */
	public int getNumberfValue() {
		return getNumberOfValue();
	}

	public String[] getTypeValueList() {
		int[] values = getValueList();
		String[] rc = new String[values.length];
		for (int i = 0; i < values.length; i++)
			rc[i] = "0x" + Integer.toHexString(values[i]).toUpperCase();
		return rc;
	}

	public String getDefaultValueString() {
		return "0x" + Integer.toHexString(getDefaultValue()).toUpperCase();
	}

	public long[] getcylinderValueList() {
		return getLongValueList();
	}

	/**
	 * Maps each value's index (BaseIndex + position) to {cylinder, head, sector} as text.
	 */
	public HashMap getvalueCountMap() {
		HashMap rc = new HashMap();
		long[] values = getLongValueList();
		int base = getBaseIndex();
		for (int i = 0; i < values.length; i++) {
			long v = values[i];
			String[] chs = new String[3];
			// The low 32 bits are the cylinder count, bits 32-47 the heads and bits 48-63 the
			// sectors. For example, 0x003F00FF00000400 gives 1024 / 255 / 63.
			chs[0] = String.valueOf(v & 0xFFFFFFFFL);
			chs[1] = String.valueOf((v >> 32) & 0xFFFF);
			chs[2] = String.valueOf((v >> 48) & 0xFFFF);
			// The key is the index written back to the page (BaseIndex + position), not the list
			// position.
			rc.put(new Integer(base + i), chs);
		}
		return rc;
	}
}
