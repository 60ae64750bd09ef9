package jalterix.data;

import java.util.ArrayList;

/**
 * Network protocol settings of page 24. An entry is one protocol: its identifier ("HTTP",
 * "TELNET", "PriAgent" ...), its index on the page (the specific parameter used to set it) and its
 * mode flags, where bit 0 means the controller supports the protocol and bit 1 that it is enabled.
 * The page's whole protocol list is a NetworkProtocal too, holding the entries as its elements.
 */
public class NetworkProtocal extends ArrayList {
	String id = "";
	/**
	 * The index stays -1 on the list object, which is not a protocol itself.
	 */
	int index = -1;
	int mode = 0;

	/**
	 * An empty protocol list.
	 */
	public NetworkProtocal() {
	}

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
		// For example, mode 3 is supported and enabled; mode 1 is supported but disabled.
		return (mode & 0x01) != 0;
	}

	public boolean isEnable() {
		return (mode & 0x02) != 0;
	}
}
