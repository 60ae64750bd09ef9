package jalterix.data;

import jalterix.Device;

/**
 * Typed view of page 51 (device configuration and event triggers) at data index 6, from
 * page51.def. Event trigger bits: 0 controller failure, 1 BBU failure, 2 power loss, 3 power
 * supply failure, 4 fan failure, 5 temperature exceeded.
 */
public class PAGE51 extends EIObject {

	public PAGE51(byte[] source, Device device) {
		super(source, 6, "page51.def", device);
	}

	public PAGE51() {
		this.defFile = "page51.def";
		this.dataIndex = 6;
		initKeys();
	}

	public boolean getEventTrigger(int bit) {
		// For example, flags 0x24 make bits 2 (power loss) and 5 (temperature) true and all others
		// false.
		return ((getLongValue("EventTriggerFlags") >> bit) & 0x1) == 1;
	}

	/**
	 * Redundant controller configuration; the low three bits give the role (0 or 7: none).
	 */
	public int getRControllerConfig() {
		// Mask with 7 for the role; the higher bits are returned as read.
		return getIntValue("RedundantControllerConfiguration");
	}
}
