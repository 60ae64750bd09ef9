/*
 * Exception carrying the result of a storage command in one of two forms. The code and reason
 * constructors record a numeric status from the constants below and build a message that names the
 * command opcode in hex. The key-based constructors instead store a lookup key or plain text plus
 * a message type, which leaves status at 0 and the exception message null. Callers read the public
 * fields directly.
 */
package jalterix;

/**
 * Status constants are grouped by tens for each operation family, for example 1 to 7 for creation
 * steps, 41 to 47 for flushes and 51 to 59 for LD work; gaps such as 8 to 10 are unassigned.
 */
public class DSCmdException extends Exception {
    public final static int STATUS_IR_CMD_IN_PROGRESS = 1;
    public final static int STATUS_CREATE_BAS_FOR_VV_FAIL    = 2;
    public final static int STATUS_CREATE_VV_EXCEED_AVAILABLE= 3;
    public final static int STATUS_CREATE_VV_FAIL    = 4;
    public final static int STATUS_SET_PURGE_POLICY_FAIL    = 5;
    public final static int STATUS_SET_MINIMAL_RESERVE_FAIL = 6;
    public final static int STATUS_SET_VV_DESCRIPTION_FAIL  = 7;
    public final static int STATUS_DELETE_VV_FAIL             = 11;
    public final static int STATUS_DELETE_BAS_FOR_VV_FAIL    = 12;
    public final static int STATUS_CREATE_BAS_FOR_SI_FAIL    = 21;
    public final static int STATUS_CREATE_SI_FAIL             = 22;
    public final static int STATUS_TAKE_SI_FAIL             = 23;
    public final static int STATUS_DELETE_SI_FAIL             = 31;
    public final static int STATUS_DELETE_BAS_FOR_SI_FAIL    = 32;
    public final static int STATUS_DB_FLUSH_FAILED            = 41;
    public final static int STATUS_FLUSH_TO_RAW_DISK_FAIL     = 42;
    public final static int STATUS_FLUSH_DRIVER_NOT_INSTALLED   = 43;
    public final static int STATUS_FLUSH_FAILED    = 44;
    public final static int STATUS_FLUSH_SYSTEM_HAS_LOCKED    = 45;
    public final static int STATUS_FLUSH_FILE_SYSTEM_TIMEOUT  = 46;
    public final static int STATUS_FLUSH_SOURCE_VOL_NOT_MOUNTED = 47;
    public static final int STATUS_CREATE_LD_FAIL = 51;
    public static final int STATUS_CREATE_LD_SIZE_TOO_LARGE = 52;
    public static final int STATUS_CREATE_LD_TOO_FEW_DRIVES = 53;
    public static final int STATUS_CREATE_LD_SET_SED_FAIL = 54;
    public static final int STATUS_CREATE_LD_SET_ENCSPARE_FAIL = 55;    
    public static final int STATUS_CREATE_LD_GET_STRIPE_INDEX_FAIL = 56;
    public static final int STATUS_ASSIGN_LD_FAIL = 57;
    public static final int STATUS_ASSIGN_LD_MAPPED = 58;
    public static final int STATUS_ASSIGN_LD_SCAN_MEDIA_TIMEOUT = 59;    
    public static final int STATUS_CREATE_POOL_FAIL = 61;
    public static final int STATUS_CREATE_POOL_ELEMENT_FAIL = 62;
    public static final int STATUS_NOTSUPPORTFW = 71;
    public static final int INVALID_CONFIG = 72;
    public static final int RESULT_SUCCESSFUL = 73;
    public static final int RESULT_LICENSE_INVALID = 74;
    public static final int RESULT_LICENSE_EXPIRED = 75;
    public static final int RESULT_LICENSE_EXCEEDED = 76;
    public static final int RESULT_INVALID_STATUS = 77;
    public static final int RESULT_FAILED = 78;
    public static final int INVALID_STATUS = 79;
    public static final int RESULT_NOT_EXIST = 80;
    public static final int WARNING = 100;
    public static final int ERROR = 101;    
    
    public int status;
    public String errDesc = "";
    public String errKey = "";
    public int messageType;
    public boolean isKey;
    /**
     * Example: code 0x33, reason 52 and desc "big" give the message "EI command code:0x33,
     * response error status:(52)big" and set status to 52; desc is appended with no separator.
     */
    public DSCmdException(int code, int reason, String desc)
    {
        super("EI command code:0x" + Integer.toHexString(code) + ", " 
                + " response error status:(" + reason + ")" + desc);
        this.status = reason;
        this.errDesc = desc;
    }
    public DSCmdException(int code, int reason) {
        this(code, reason, "");
    }
    /**
     * Only errKey is set; errDesc stays empty, status and messageType stay 0, and isKey stays
     * false.
     */
    public DSCmdException(String key){
        super();
        errKey = key;
    }
    /**
     * isKey decides which field gets the text: true stores it in errKey, false stores it in
     * errDesc, and the other field keeps its empty default.
     */
    public DSCmdException(String message,int messageType,boolean isKey) {
        super();
        this.isKey=isKey;
        if(isKey) {
            errKey = message;
        } else {
            errDesc=message;
        }
        this.messageType=messageType;
    }
}
