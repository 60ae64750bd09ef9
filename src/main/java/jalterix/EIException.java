/*
 * Exception for a failed EI command that always records the opcode and prints it in hex; status
 * and addStatus stay 0 unless the three-argument constructor supplies them.
 */
package jalterix;

public class EIException extends Exception {
    public int opcode;
    public int status, addStatus;
    /**
     * The arguments come in the order reason, addCode, then opcode.
     */
    public EIException(int reason, int addCode,int code)
    {
        super("EI command code:0x" + Integer.toHexString(code) + 
        " response error status:(" + reason + "," + addCode + ")");
        opcode = code;
        status = reason;
        addStatus = addCode;
    }
    public EIException(int code)
    {
        super("EI command code:0x" + Integer.toHexString(code) + 
        " response error");
        opcode = code;        
    }
    public EIException(int code, String description) {
        super("EI command code:0x" + Integer.toHexString(code) + 
        ", " + description);
        opcode = code;
    }
    
}
