package jalterix.EonPath;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EIException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The EonPath (multipath I/O) view of one agent host. It keeps its own connection to the agent
 * (agent), so the EonPath commands do not queue behind the management connection, and holds the
 * LUNs and multipath devices last read from the driver.
 */
public class EonPathMain {

	public Agent agent;
	public String version = "";
	public ArrayList LUNs = new ArrayList();
	public ArrayList MDs = new ArrayList();

	public EonPathMain(Agent parent) throws IOException {
		// Opens its own Agent to parent's ip, port and SSL mode, so EonPath commands do not use
		// parent's connection.
		agent = new Agent(parent.ip, parent.port, (byte) 4, parent.useSSL);
	}

	/**
	 * Logs in on the EonPath connection, checks that the driver answers and reads its data.
	 */
	public void pingAndInit() throws AgentException, EIException, IOException {
		agent.login();
		agent.EonPathPing();
		init();
	}

	/**
	 * Reads the driver version, the LUNs and the multipath devices again.
	 */
	public void init() throws AgentException, EIException, IOException {
		// version is replaced first; if a later read throws, LUNs or MDs keep their previous
		// lists.
		version = agent.EonPathGetVersion();
		initLUNs();
		initMDs();
	}

	public void initLUNs() throws AgentException {
		LUNs = agent.EonPathGetLuns();
	}

	public void initMDs() throws AgentException {
		MDs = agent.EonPathGetMDs();
	}
}
