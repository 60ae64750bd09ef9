package jalterix.data;

import jalterix.Agent;

import tool.Tool;

/**
 * A VSS snapshot on the host (48 fixed bytes, 8 more, then the exposed name): 16-byte snapshot
 * ID at 0, creation time (milliseconds since 1970) at 16, length of the exposed name at 48 and the
 * name (such as "F:") from 56.
 */
public class SnapVss extends EIObject {
	public String exposeName;

	public SnapVss(byte[] source, Agent agent) {
		this.source = source;
		this.dataIndex = SNAP_SNAP;
		this.proxyAgent = agent;
		// The name length is cut to the bytes after 56. For example, length 2 reads "F:".
		exposeName = getStringValue(56, Math.min(Tool.getInt(source, 48, 2), source.length - 56))
				.replace('\0', ' ').trim();
	}

	public byte[] getSnapshotID() {
		return Tool.getByte(source, 0, 16);
	}

	public long getCreateTimeStamp() {
		return Tool.getLong(source, 16, 8);
	}
}
