package jalterix.data;

import jalterix.Agent;

import tool.Tool;

/**
 * A VDS provider (hardware or software) as the host agent lists it: 4-byte record size, 16-byte
 * ID at 4, provider type at 20 (1 basic, 2 dynamic software provider), flags at 24, name length at
 * 28 and the name from 30.
 */
public class VdsProvider extends EIObject {
	public int index;

	/**
	 * A provider hangs off the agent (proxyAgent), not off a VDS system or host.
	 */
	public VdsProvider(byte[] data, Agent agent, int index) {
		this.source = data;
		this.dataIndex = VDS_PROVIDER;
		this.proxyAgent = agent;
		this.index = index;
	}

	public byte[] getID() {
		return Tool.getByte(source, 4, 16);
	}

	public boolean isDynamic() {
		// Only type 2 counts as dynamic; type 1 and any other value give false.
		return Tool.getInt(source, 20, 4) == 2;
	}

	public String getName() {
		// The 2-byte length at 28 gives how many bytes of name to read from 30.
		return getStringValue(30, Tool.getInt(source, 28, 2));
	}

	@Override
	public String toString() {
		return getName();
	}
}
