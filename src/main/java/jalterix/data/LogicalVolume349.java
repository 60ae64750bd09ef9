package jalterix.data;

import jalterix.Device;

/**
 * Logical volume of firmware 3.49 and later (version-3 LD/LV definition). Unlike the 3.47 form it
 * reports its status, and it carries a name that can be set.
 */
public class LogicalVolume349 extends LogicalVolume347 {

	public LogicalVolume349(byte[] source, Device device) {
		super(source, device);
	}

	@Override
	public int getStatus() {
		return getIntValue("LogicalVolumeStatus");
	}
}
