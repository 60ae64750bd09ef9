package jalterix.data;

import jalterix.Agent;

import tool.Tool;

/**
 * A VDS subsystem (one RAID system seen through a hardware provider): 4-byte record size, 16-byte
 * ID at 4, status at 20, name length at 24 and the name from 26.
 */
public class SubSystem extends EIObject {
	public int index;

	public SubSystem(byte[] data, Agent agent, int index) {
		this.source = data;
		this.dataIndex = VDS_SUB_SYSTEM;
		this.proxyAgent = agent;
		// The index is supplied by the caller, not read from the record.
		this.index = index;
	}

	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}

	public String getName() {
		// The length comes from the 2-byte field at 24; padding is not trimmed here.
		return getStringValue(26, Tool.getInt(source, 24, 2));
	}
}
