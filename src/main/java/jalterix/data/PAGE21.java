package jalterix.data;

import jalterix.Device;

/**
 * Typed view of page 21 (RS-232 ports) at data index 3, from page21.def. The page holds one
 * port record per RS-232 port, each RS232PortRecordLength bytes long, the first at the offset of
 * "PortModeFlags".
 */
public class PAGE21 extends EIObject {

	public PAGE21(byte[] source, Device device) {
		super(source, 3, "page21.def", device);
	}

	public PAGE21() {
		this.defFile = "page21.def";
		this.dataIndex = 3;
		initKeys();
	}

	public int getRs232Count() {
		return getIntValue("RS232PortCount");
	}

	private int recordShift(int port) {
		// Port 0 reads at the def offsets. With a record length of 16, port 2 reads 32 bytes
		// further on.
		return port * getIntValue("RS232PortRecordLength");
	}

	/**
	 * Baud rate of the port as an exponent over 300 baud (index 5 is 9600).
	 */
	public int getCurrentBaudRateIndex(int port) {
		// The rate is 300 * 2^index, so index 5 gives 300 * 32 = 9600.
		return getIntValue("CurrentBaudRateIndex", recordShift(port));
	}

	/**
	 * Port mode flags: bit 0 terminal emulation, bit 4 PPP.
	 */
	public long getMode(int port) {
		return getLongValue("PortModeFlags", recordShift(port));
	}
}
