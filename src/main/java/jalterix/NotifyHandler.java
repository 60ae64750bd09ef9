package jalterix;

/**
 * Receives the notifies that NotifyHandleThread has decoded (Agent.setNotifyHandler).
 * The long form carries the update type, the device uid, up to four decoded values of the notify
 * and its command code; the short form is used for the notifies that carry only one value.
 */
public interface NotifyHandler {
	/**
	 * Both forms take opCode first and cmdCode last; only this form carries the decoded values.
	 */
	public void notifyCall(int opCode, int updateType, int uid, int param1, int param2, long param3, int param4, int cmdCode);

	public void notifyCall(int opCode, int updateType, int uid, int cmdCode);
}
