package jalterix.data;

import jalterix.Agent;

/**
 * Error information of a device as the agent (proxy) keeps it, answered to a GetDeviceErrInfo
 * request; the bytes are kept as they came.
 */
public class ProxyErrInfo extends EIObject {

	public ProxyErrInfo(byte[] source, Agent agent) {
		// No def file is read; getters taking keys have no layout here.
		this.source = source;
		this.dataIndex = PROXY_ERR_INFO;
		this.proxyAgent = agent;
	}
}
