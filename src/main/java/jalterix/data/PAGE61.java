package jalterix.data;

import jalterix.Device;

/**
 * Typed view of page 61 (host-side parameters) at data index 8, from page61.def. Queue counts are
 * codes n meaning 2^(n-1) (0 is auto).
 */
public class PAGE61 extends EIObject {

	public PAGE61(byte[] source, Device device) {
		super(source, 8, "page61.def", device);
	}

	public PAGE61() {
		this.defFile = "page61.def";
		this.dataIndex = 8;
		initKeys();
	}

	/**
	 * Mode flags; bits 4-5 are the Fibre connection option (0 loop only, 1 point to point only,
	 * 2 loop preferred).
	 */
	public long getMode() {
		return getLongValue("ModeFlags");
	}

	public int getFibreConnOpt() {
		// For example, mode 0x20 gives 2, loop preferred. Code 3 is returned as read.
		return (int) ((getMode() >> 4) & 0x3);
	}

	public int getCurrentHostQueCount() {
		// Codes mean 2^(n-1), so 5 is a depth of 16 and 0 is auto; min, max and default use the
		// same codes.
		return getIntValue("CurrentHostQueueCount");
	}

	public int getDefaultHostQueCount() {
		return getIntValue("DefaultHostQueueCount");
	}

	public int getMaxHostQueCount() {
		return getIntValue("MaximumHostQueueCount");
	}

	public int getMinHostQueCount() {
		return getIntValue("MinimumHostQueueCount");
	}

	public int getCurrentLuns() {
		// Current, default, maximum and minimum LUNs per ID are plain counts, not codes.
		return getIntValue("CurrentLUNsPerID");
	}

	public int getDefaultLuns() {
		return getIntValue("DefaultLUNsPerID");
	}

	public int getMaxLuns() {
		return getIntValue("MaximumLUNsPerID");
	}

	public int getMinLuns() {
		return getIntValue("MinimumLUNsPerID");
	}

	public int getMaximumConcurrentHostLUNConnections() {
		return getIntValue("MaximumConcurrentHostLUNConnections");
	}

	public int getNumberOfReservedIOResourcesperHostLUNConnection() {
		return getIntValue("NumberOfReservedIOResourcesperHostLUNConnection");
	}

	/**
	 * Bit 0 qualifier, bit 1 removable media, bit 4 LUN applicability.
	 */
	public int getPeripheralDeviceModesFlags() {
		return getIntValue("PeripheralDeviceModeFlags");
	}

	public int getPeripheralDeviceType() {
		return getIntValue("PeripheralDeviceType");
	}

	public int getCylinderHeadSectorMappingIndex() {
		return getIntValue("CylinderHeadSectorMappingIndex");
	}
}
