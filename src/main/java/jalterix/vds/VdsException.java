package jalterix.vds;

/**
 * A VDS request that failed: the status of the reply (CreateVdsCmd.checkVDSStatus) or a lookup
 * of the VDS object model that found nothing.
 */
public class VdsException extends Exception {
	public int status;

	public VdsException(int status, String msg) {
		// The status also appears in the message text.
		super("VDS error status:(" + status + ") " + msg);
		this.status = status;
	}
}
