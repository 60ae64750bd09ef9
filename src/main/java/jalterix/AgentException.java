package jalterix;

/**
 * A reply from the agent whose status (reply bytes 16-17) is not 350.
 * status is the agent status, opcode the command code of the reply, reqId the request id.
 */
public class AgentException extends Exception {
    public int status;   // response error status
    public int opcode;   // command code
    public int reqId;

    public AgentException(int status, int opcode)
    {
        super("Agent command code:0x" + Integer.toHexString(opcode) +
        " response error status:(" + status + ")");
        this.status = status;
        this.opcode = opcode;
    }

    public AgentException(int status, int opcode, int reqId)
    {
        this(status, opcode);
        this.reqId = reqId;
    }
}
