package jalterix.jobs;

/**
 * This class make programmer to throw a exception that has message key and
 * replace value against the message key; set this message key and replace
 * key make UI layer easy to print specific message only
 */
public class JobException extends Exception {
	/**
	 * Result codes run -2 to 21, then jump to 32 for the license group; values 22 to 31 are
	 * unassigned here.
	 */
	public final static int RESULT_DESC_ONLY = -2;
	public final static int RESULT_NON = -1;
	public final static int RESULT_SUCCESSFUL = 0;
	public final static int RESULT_FAILED = 1;
	public final static int RESULT_INCOMPLETE = 2;
	public final static int RESULT_NO_REQUIRED_PARM = 3;
	public final static int RESULT_UNKNOWN_PARAM = 4;
	public final static int RESULT_INVALID_PARAM = 5;
	public final static int RESULT_UNKNOWN_CMD = 6;
	public final static int RESULT_DEV_NONE = 7;
	public final static int RESULT_DEV_NO_SELECTION = 8;
	public final static int RESULT_DEV_NOT_CONNECTED = 9;
	public final static int RESULT_DEV_AUTH_FAILED = 10;
	public final static int RESULT_NOT_EXIST = 11;
	public final static int RESULT_DEV_NOT_SELECTED = 12;
	public final static int RESULT_DEV_LOCK_FAILED = 13;
	public final static int RESULT_NOT_SUPPORT = 14;
	public final static int RESULT_INVALID_STATUS = 15;
	public final static int RESULT_IN_PROGRESS = 16;
	public final static int RESULT_USER_ABORTED = 17;
	public final static int RESULT_FILE_OPEN_FAILED = 18;
	public final static int RESULT_INVALID_TARGET = 19;
	public final static int RESULT_INVALID_CONFIG = 20;
	public final static int RESULT_FIRMWARE_EXCEPTION = 21;
	
	public final static int RESULT_LICENSE_INVALID = 32;
	public final static int RESULT_LICENSE_EXPIRED = 33;
	public final static int RESULT_LICENSE_EXCEEDED = 34;

	/**
	 * Carried separately from the message key so callers can branch on a number while the UI
	 * prints by key.
	 */
	private int opCode = 0;

	/**
	 * Starts empty, so the no-argument constructor yields an exception whose key is "" and whose
	 * params are null.
	 */
	private String m_errKey = "";
	private String[] m_errParam = null;
	
	/**
	 * Nothing in this class assigns it, so getEndStep always returns 0.
	 */
	private int m_endStep = 0;

	
	/**
	 * Generate an empty JobException object.
	 */
	public JobException() {

	}

	/**
	 * Generate JobException object by assign message key and replace values to
	 * this object.
	 * 
	 * @param opCode
	 *            operation code of this error
	 * @param msgKey
	 *            message key that refer to this error output
	 * @param param
	 *            replace value of message that with above message key
	 */
	public JobException(int opCode, String msgKey, String[] param) {
		this.opCode = opCode;
		m_errKey = msgKey;
		m_errParam = param;
	}

	/**
	 * Generate JobException object by assign
	 * 
	 * @param opCode
	 *            operation code of this error
	 * @param msgKey
	 *            key string of this error.
	 */
	public JobException(int opCode, String msgKey) {
		this.opCode = opCode;
		m_errKey = msgKey;
	}

	/**
	 * Generate JobException object by assign operation code of this error
	 * 
	 * @param opCode
	 *            operation code of this error .
	 * 
	 */
	public JobException(int opCode) {
		this.opCode = opCode;
		// With only an op code, the key falls back to the general failure key so the UI still has
		// something to print.
		m_errKey = JobStatusKeys.FAIL_GENERAL.key();
	}

	/**
	 * get message key of this error
	 * 
	 * @return string of message key
	 */
	public String getMsgKey() {
		return m_errKey;
	}

	/**
	 * get string array that is to replace windows key value
	 * 
	 * @return string array that is to replace window key value
	 */
	public String[] getMsgParam() {
		// May be null when the exception was built without parameters; callers must check before
		// indexing.
		return m_errParam;
	}

	/**
	 * get The end step of when JobException occurs
	 * 
	 * @return end step
	 */
	public int getEndStep() {
		return m_endStep;
	}

	/**
	 * get the operation code of this JobException
	 * 
	 * @return opetation code of this JobException
	 */
	public int getOpCode() {
		return opCode;
	}

	/**
	 * get description of this JobException with opCode value
	 */
	@Override
	public String toString() {
		// Only op code and key are shown; the replace parameters are left out of the text.
		return new StringBuilder().append("opcode:").append(opCode).append(", key:").append(m_errKey).toString();
	}
}
