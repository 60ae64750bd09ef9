package jalterix.data;

import jalterix.Device;

import tool.Tool;

/**
 * Typed view of page 24 (network protocols) at data index 17, from page24.def. From
 * ProtocolListOffset the page lists NumberofProtocolEntries entries: one byte protocol index, one
 * byte mode flags, one byte identifier length and the identifier text.
 */
public class PAGE24 extends EIObject {
	NetworkProtocal protocals = new NetworkProtocal();

	public PAGE24(byte[] source, Device device) {
		super(source, 17, "page24.def", device);
	}

	public PAGE24() {
		this.defFile = "page24.def";
		this.dataIndex = 17;
		initKeys();
	}

	/**
	 * Rebuilds the protocol list from the current page bytes.
	 */
	public void makeIdentifierList() {
		NetworkProtocal list = new NetworkProtocal();
		if (source != null) {
			int count = getIntValue("NumberofProtocolEntries");
			int offset = getIntValue("ProtocolListOffset");
			// The loop stops once fewer than 3 header bytes remain, so an overstated count never
			// reads past source.
			for (int i = 0; i < count && offset + 3 <= source.length; i++) {
				int index = Tool.getInt(source, offset, 1);
				int mode = Tool.getInt(source, offset + 1, 1);
				// The identifier length is cut to the bytes left after the 3-byte entry header.
				int len = Math.min(Tool.getInt(source, offset + 2, 1), source.length - offset - 3);
				String id = getStringValue(offset + 3, len);
				list.add(new NetworkProtocal(id, index, mode));
				// Entries are packed back to back; "HTTP" takes 3 + 4 = 7 bytes.
				offset += 3 + len;
			}
		}
		// The list is replaced whole, so a list a caller got earlier does not change.
		protocals = list;
	}

	/**
	 * The protocols as the current page bytes list them (the page may have been refreshed); each
	 * element is a NetworkProtocal entry.
	 */
	public NetworkProtocal getProtocals() {
		// The list is rebuilt on every call, so it follows the current source bytes.
		makeIdentifierList();
		return protocals;
	}
}
