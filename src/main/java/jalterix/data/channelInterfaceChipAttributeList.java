package jalterix.data;

import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

/**
 * The chip attribute strings block of a channel (from ChannelInterfaceChipAttributeStringsList
 * Offset): a 4-byte header whose bytes 2-3 give the block length without its trailing 4-byte CRC,
 * then a 2-byte row count and a 2-byte count of attribute types per row. Each row holds one text
 * per type, each as a 2-byte length and the text; a text may list several values separated by
 * ','. Rows come back as String[] indexed by type.
 */
public class channelInterfaceChipAttributeList {
	ArrayList stringArrayList = new ArrayList();
	Device device;

	public channelInterfaceChipAttributeList(byte[] block, Device device) {
		this.device = device;
		// The header length excludes the CRC, so 4 + length ends before it; the end is capped at
		// the block size. For example, a length of 100 gives end 104.
		int end = Math.min(block.length, 4 + Tool.getInt(block, 2, 2));
		int rows = Tool.getInt(block, 4, 2);
		int types = Tool.getInt(block, 6, 2);
		int offset = 8;
		for (int r = 0; r < rows; r++) {
			String[] row = new String[types];
			for (int t = 0; t < types; t++) {
				// Once the data runs out, every remaining text of this and later rows is "".
				if (offset + 2 > end) {
					row[t] = "";
					continue;
				}
				// The length is clipped to the bytes left before end, so reading never passes end.
				int len = Math.min(Tool.getInt(block, offset, 2), end - offset - 2);
				row[t] = new String(Tool.getByte(block, offset + 2, len)).trim();
				offset += 2 + len;
			}
			stringArrayList.add(row);
		}
	}

	public ArrayList getStringArrayList() {
		return stringArrayList;
	}
}
