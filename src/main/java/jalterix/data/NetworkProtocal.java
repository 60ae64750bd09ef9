package jalterix.data;

/**
 * One network protocol entry of page 24: its identifier ("HTTP", "TELNET", "PriAgent" ...), its
 * index on the page (the specific parameter used to set it) and its mode flags, where bit 0 means
 * the controller supports the protocol and bit 1 that it is enabled.
 */
public class NetworkProtocal {
	String id;
	int index;
	int mode;

	public NetworkProtocal(String id, int index, int mode) {
		this.id = id;
		this.index = index;
		this.mode = mode;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public boolean isSupport() {
		return (mode & 0x01) != 0;
	}

	public boolean isEnable() {
		return (mode & 0x02) != 0;
	}
}
