package jalterix;

/**
 * The agent configuration as read by Agent.getAgentConfig and written back by
 * CreateAgentCmd.saveConfigInfor: SSL flag, listen port, auto-report address and port, pull period.
 */
public class AgentConfigInfor {
    public boolean ssl;
    public int listenPort;
    public byte[] autoIP;
    public int autoPort;
    public int pull;

    public AgentConfigInfor(boolean ssl, int listenPort, byte[] autoIP, int autoPort, int pull)
    {
        this.ssl = ssl;
        this.listenPort = listenPort;
        this.autoIP = autoIP;
        this.autoPort = autoPort;
        this.pull = pull;
    }
}
