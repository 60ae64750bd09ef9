package jalterix.view.model;

import jalterix.SAFTE.SAFTEDevice;

import java.util.HashMap;

/**
 * One LED of an enclosure or controller picture, read from a model definition file. An LED may be
 * bound to the enclosure device that drives it (and, on redundant controllers, to the partner
 * controller's device); the shared ledMap then finds the LED from that device.
 */
public class Led {
	public String name = "";
	public int type;
	public int x = 0;
	public int y = 0;
	/**
	 * All positions and sizes stay 0 until the model definition sets them.
	 */
	public int SIZE = 0;
	public int color = 0;
	public int status = 0;
	public SAFTEDevice device = null;
	public SAFTEDevice device_redundant = null;
	HashMap ledMap;

	public Led(HashMap ledMap, int type) {
		this.ledMap = ledMap;
		this.type = type;
	}

	/**
	 * Binds the device whose status this LED shows and registers the LED under it in ledMap.
	 */
	public void setDevice(SAFTEDevice dev) {
		// The old device's entry is removed first, so one LED is never found through two main
		// devices.
		if (device != null && ledMap != null)
			ledMap.remove(device);
		device = dev;
		if (dev != null) {
			// The status is taken once, at binding time. Passing null unbinds the LED and leaves
			// the last status as it was.
			status = dev.getStatus();
			if (ledMap != null)
				ledMap.put(dev, this);
		}
	}

	/**
	 * Binds the partner controller's device of the same kind.
	 */
	public void setRedundantDevice(SAFTEDevice dev) {
		// Both the main and the partner device map to this same LED in ledMap. This method does
		// not change status.
		if (device_redundant != null && ledMap != null)
			ledMap.remove(device_redundant);
		device_redundant = dev;
		if (dev != null && ledMap != null)
			ledMap.put(dev, this);
	}
}
