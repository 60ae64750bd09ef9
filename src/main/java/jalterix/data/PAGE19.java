package jalterix.data;

import jalterix.Device;

/**
 * Typed view of page 19 (firmware version) at data index 18, from page19.def. The extended
 * firmware version is text such as "3.86Q.09"; an internal build tag, when the page has one, is
 * appended after a '-'.
 */
public class PAGE19 extends EIObject {

	public PAGE19(byte[] source, Device device) {
		super(source, 18, "page19.def", device);
	}

	public PAGE19() {
		this.defFile = "page19.def";
		this.dataIndex = 18;
		initKeys();
	}

	public String getExFwWithNoInter() {
		// The offset and length are read from the page itself, not fixed in the def file.
		return getStringValue(getIntValue("FirmwareVersionStringStartingOffset"),
				getIntValue("FirmwareVersionStringLength"));
	}

	public String getExFwVersion() {
		String fw = getExFwWithNoInter();
		String inter = getStringValue(getIntValue("InternalVersionStringStartingOffset"),
				getIntValue("InternalVersionStringLength"));
		// For example, "3.86Q.09" with tag "A1" gives "3.86Q.09-A1". With an empty tag no '-' is
		// added.
		if (inter.length() > 0)
			return fw + "-" + inter;
		return fw;
	}
}
