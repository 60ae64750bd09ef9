package jalterix.data;

import jalterix.Device;

import tool.Tool;

/**
 * The valid values of one configuration-page field (EI get valid values, page/subpage/data index),
 * from validValueList.def. The values follow each other from the "ValueList" offset, each
 * BytesPerValue bytes wide. The value at list position i has index BaseIndex + i, the index that is
 * written back to the page; DefaultIndex is given in the same numbering.
 */
public class ValidValueList extends EIObject {
	int numOfValues;
	int bytePerValue;

	public ValidValueList(byte[] source, Device device) {
		this(source, VALID_VALUE_LIST, device);
	}

	ValidValueList(byte[] source, int dataIndex, Device device) {
		super(source, dataIndex, "validValueList.def", device);
		numOfValues = getIntValue("NumberofValuesInList");
		bytePerValue = getIntValue("BytesPerValue");
		// A value list cannot run past the reply, so the count is cut to what the source holds.
		if (bytePerValue > 0) {
			// For example, a 100-byte source with ValueList at 20 and 4 bytes per value has room
			// 20, so a count of 32 is cut to 20.
			int room = (source.length - getKeyValue("ValueList", 0)) / bytePerValue;
			if (numOfValues > room)
				numOfValues = Math.max(room, 0);
		} else {
			// A zero or negative width gives no values, and this also avoids dividing by zero.
			numOfValues = 0;
		}
	}

	public int getNumberOfValue() {
		return numOfValues;
	}

	public int getBaseIndex() {
		return getIntValue("BaseIndex");
	}

	public int getDefaultIndex() {
		return getIntValue("DefaultIndex");
	}

	/**
	 * The value at the default index, or -1 when the default index lies outside the list.
	 */
	public int getDefaultValue() {
		// For example, base 1 and default index 3 give list position 2.
		int pos = getDefaultIndex() - getBaseIndex();
		if (pos < 0 || pos >= numOfValues)
			return -1;
		return getValueList()[pos];
	}

	public int[] getValueList() {
		int[] rc = new int[numOfValues];
		int base = getKeyValue("ValueList", 0);
		// Wider values are cut to their first 4 bytes; getLongValueList reads up to 8.
		int len = Math.min(bytePerValue, 4);
		for (int i = 0; i < numOfValues; i++)
			rc[i] = Tool.getInt(source, base + i * bytePerValue, len);
		return rc;
	}

	/**
	 * Values wider than 4 bytes (up to 8), read whole.
	 */
	long[] getLongValueList() {
		long[] rc = new long[numOfValues];
		int base = getKeyValue("ValueList", 0);
		int len = Math.min(bytePerValue, 8);
		for (int i = 0; i < numOfValues; i++)
			rc[i] = Tool.getLong(source, base + i * bytePerValue, len);
		return rc;
	}
}
