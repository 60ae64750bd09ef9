/*
 * Checked exception for a failed NASCLI command: one constructor takes a response status and the
 * command text and builds its message from both, and the other takes a command code; the fields
 * are public for callers to read.
 */
package jalterix;

public class NASCLIException extends Exception
{
    public static final int NAS_RET_PARSE_ERROR = 0x0010;
    
    public int status;   // response error status
    public int opcode;   // command code
    public int reqId;
    
    public NASCLIException(int status, String cmd)
    {
        super("NASCLI command:\"" + cmd + "\", response error status:" + "(" + status + ")");
        
        this.status = status;
        this.opcode = opcode;
    }
    
    public NASCLIException(int opcode)
    {
        super("NASCLI command code:" + opcode + " response error");
        
        this.opcode = opcode;
    }
}
