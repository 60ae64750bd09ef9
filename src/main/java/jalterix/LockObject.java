/*
 * Holds the ID of the one pending request, -1 when there is none, and whether a reply is still
 * awaited; it has no locking of its own, so callers synchronize on the instance.
 */
package jalterix;

public class LockObject {

	private int requestID = -1;

	private boolean isProcessing = false;

	public boolean isProcessing() {
		return isProcessing;
	}

	public void setProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}

	public int getRequestID() {
		return requestID;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

}
