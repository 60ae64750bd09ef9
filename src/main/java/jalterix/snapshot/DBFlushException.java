package jalterix.snapshot;

/**
 * The additional status of a snapshot agent reply (bytes 10-11 after the head code): the database
 * that could not be flushed, by the same type codes as the DB flush settings.
 */
public class DBFlushException extends Exception {
	public int opCode;	// command code
	public int status;	// database type that failed

	public DBFlushException(int opcode, int status) {
		super("Snapshot command code:0x" + Integer.toHexString(opcode)
				+ " database flush error:(" + status + ")");
		this.opCode = opcode;
		this.status = status;
	}

	/**
	 * Name of the database that failed: 1 Oracle, 2 SQL Server, 3 MySQL, any other code MS
	 * Exchange (the same codes as QuickFunc.getDBFobj).
	 */
	public String getErrorStr() {
		// Any code besides 1-3 maps to MS Exchange, 0 included.
		switch (status) {
		case 1:
			return "Oracle";
		case 2:
			return "SQL Server";
		case 3:
			return "MySQL";
		default:
			return "MS Exchange";
		}
	}
}
