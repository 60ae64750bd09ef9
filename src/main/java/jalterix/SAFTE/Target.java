package jalterix.SAFTE;

import jalterix.Device;

/**
 * One addressable object of an enclosure (a logical unit or one of its devices), kept as the raw
 * descriptor block read from the controller together with its descriptor number.
 */
public abstract class Target {
	public Device device;
	public byte[] rawData;
	public int descriptor;

	/**
	 * The array is stored as passed, not copied, so later changes to it show in rawData.
	 */
	public Target(Device device, byte[] data, int descriptor) {
		this.device = device;
		this.rawData = data;
		this.descriptor = descriptor;
	}

	/**
	 * Reads the fixed fields of rawData.
	 */
	public abstract void parseFields();

	/**
	 * Reads the status reply of this target.
	 */
	public abstract void parseStatus(byte[] data);
}
