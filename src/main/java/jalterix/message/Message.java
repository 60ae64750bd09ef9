package jalterix.message;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EonPath.EonPathException;
import jalterix.NASCLIException;

import tool.Tool;

/**
 * Wraps a raw response buffer. All accessors read fixed offsets, so data must be long enough for
 * them or Tool.getInt is reached with offsets past the end.
 */
public class Message {
    public byte[] data;

    private Agent agent;

    public Message(byte[] data) {
        this.data = data;
        this.agent = agent;
    }

    public int getStatus() {
        // The status is two bytes at offset 16. chkStatus reads the same field.
        return Tool.getInt(data, 16, 2);
    }

    public int getInputSize() {
        return Tool.getInt(data, 20, 4);
    }

    /**
     * Check the return status of the command, throw an exception if the status is not good.
     */
    public void chkStatus() throws AgentException {
        int rc = Tool.getInt(this.data, 16, 2);
        int op = Tool.getInt(this.data, 4, 2);

        // 350 is the success status
        if (rc != 350) {
            int sub = Tool.getInt(this.data, 12, 4);
            throw new AgentException(rc, op, sub); // Just Throw This.
        } 
    }

    /**
     * Check the return status of the command, throw an exception if the status is not good.
     */
    public void chkEonPathStatus() throws EonPathException {
        // EonPath responses carry their result in a block starting at byte 40: the opcode at 40
        // and a 4-byte status at 44. Zero means success.
        int rc = Tool.getInt(this.data, 40 + 4, 4);
        int op = Tool.getInt(this.data, 40 + 0, 2);

        if (rc != 0) {
            throw new EonPathException(rc, op); // Just Throw This.
        }
    }

    /**
     * Check the operation status.
     */
    public void chkNASCLIStatus(String strCmd) throws NASCLIException {
        // A nonzero result at bytes 44 to 47 throws, with the command text attached for reporting.
        int rc = Tool.getInt(this.data, 44, 4);

        if (rc != 0) {
            throw new NASCLIException(rc, strCmd); // Just Throw This.
        }
    }
}
