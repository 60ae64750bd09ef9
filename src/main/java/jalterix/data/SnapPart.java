package jalterix.data;

import jalterix.Agent;

import tool.Tool;

/**
 * A partition of a host disk as the snapshot agent reports it (GetPartitions, 60 bytes): size in
 * bytes at 0, drive letter text (such as "C:") at 8, volume name at 12.
 */
public class SnapPart extends EIObject {

	public SnapPart(byte[] source, Agent agent) {
		this.source = source;
		this.dataIndex = SNAP_PART;
		this.proxyAgent = agent;
	}

	public long getSize() {
		// Eight bytes at offset 0 give the size in bytes.
		return Tool.getLong(source, 0, 8);
	}

	public String getDrvLetter() {
		return getStringValue(8, 4).replace('\0', ' ').trim();
	}

	public String getVolumeName() {
		// The 48 name bytes from 12 end the 60-byte record.
		return getStringValue(12, 48).replace('\0', ' ').trim();
	}
}
