package jalterix.data;

import jalterix.Device;

/**
 * Typed view of the peripheral device status (EI 0x29) at data index 14, from
 * peripheralDeviceStatus.def.
 */
public class PeripheralDeviceStatus extends EIObject {

	public PeripheralDeviceStatus(byte[] source, Device device) {
		super(source, PERIPHERAL_DEVICE_STATUS, "peripheralDeviceStatus.def", device);
	}

	/**
	 * Redundant controller status: 0/1 not redundant or scanning, 17/18 redundant pair
	 * (primary / secondary) in service.
	 */
	public int getRedundantStatus() {
		// Values other than 0, 1, 17 and 18 are passed through as read.
		return getIntValue("RedundantControllerStatus");
	}

	public int getDeviceStatusFlags() {
		return getIntValue("DeviceStatusFlags");
	}

	public int getDeviceStatusMask() {
		return getIntValue("DeviceStatusMask");
	}
}
