package jalterix.EonPath;

/**
 * An EonPath (multipath driver) reply whose result status (4 bytes at reply byte 44) is not 0.
 * -1 = not supported, 1 = failed, 2 = invalid device, 3 = invalid status.
 */
public class EonPathException extends Exception {
	public int status;	// result status
	public int opcode;	// EonPath command code

	public EonPathException(int status, int opcode) {
		// The opcode is shown as lower-case hex without padding, e.g. 26 gives 0x1a.
		super("EonPath command code:0x" + Integer.toHexString(opcode)
				+ " response error status:(" + status + ")");
		this.status = status;
		this.opcode = opcode;
	}
}
