package jalterix.data;

import jalterix.Agent;

/**
 * Statistics of one EonPath device, from eonpathDevStats.def: a 16-byte head (major and minor
 * number, member device count) followed by 32 bytes per member device.
 */
public class EonPathDevStats extends EIObject {

	public EonPathDevStats(byte[] source, Agent agent) {
		super(source, EONPATH_DEV_STATS, "eonpathDevStats.def", agent);
	}

	public int getMajorNumber() {
		return getIntValue("DeviceMajorNumber");
	}

	public int getMinorNumber() {
		return getIntValue("DeviceMinorNumber");
	}

	/**
	 * This is the number of 32-byte member records after the 16-byte head. For example, 3 members
	 * need 16 + 3 * 32 = 112 bytes of source.
	 */
	public int getMemberDeviceCount() {
		return getIntValue("MemberDeviceCount");
	}
}
