package jalterix.data;

import jalterix.Agent;

/**
 * One EonPath multipath device (96-byte record of the ListMd reply), from eonpathMd.def.
 */
public class EonPathMultipathDev extends EIObject {
	/**
	 * Position in the ListMd reply; -1 until assigned.
	 */
	public int index = -1;

	public EonPathMultipathDev(byte[] source, Agent agent) {
		super(source, EONPATH_MD, "eonpathMd.def", agent);
	}

	/**
	 * Major number in the high 32 bits, minor in the low 32, as the agent's commands take it.
	 */
	public long getUniqueId() {
		// Both halves are masked to 32 bits so a negative minor cannot fill the high half. For
		// example, major 8 and minor 16 give 0x0000000800000010.
		return ((getLongValue("DeviceMajorNumber") & 0xFFFFFFFFL) << 32)
				| (getLongValue("DeviceMinorNumber") & 0xFFFFFFFFL);
	}

	public String getLunSN() {
		// NUL padding becomes spaces so that trim drops it along with trailing blanks.
		return getStringValue("LunSerialNumber").replace('\0', ' ').trim();
	}
}
