package jalterix.snapshot;

/**
 * A snapshot agent reply whose status (bytes 8-9 after the head code) is not 0, or a failure
 * described by text only. Statuses 0xFFFB to 0xFFFE are the flush failures the callers test for.
 */
public class SnapshotException extends Exception {
	public int opCode;	// command code
	public int status;	// response error status

	/**
	 * Use this constructor when the reply gives a status.
	 */
	public SnapshotException(int opcode, int status) {
		super("Snapshot command code:0x" + Integer.toHexString(opcode)
				+ " response error status:0x" + Integer.toHexString(status));
		this.opCode = opcode;
		this.status = status;
	}

	/**
	 * Use this for text-only failures; opCode and status stay 0.
	 */
	public SnapshotException(String msg) {
		super(msg);
	}
}
