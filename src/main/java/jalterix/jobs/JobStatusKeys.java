package jalterix.jobs;

/**
 * Enumerate definition of job result status. This enumerate maintained the
 * relationship between job status and it's key string to let UI layer
 * represent result message key value.
 */
public enum JobStatusKeys {

	/**
	 * job success key string
	 */
	SUCCESS_GENERAL(0, "msg_success"), // 通用返回成功狀態
	/**
	 * job failed key string
	 */
	FAIL_GENERAL(-1, "msg_failed");// 通用執行失敗狀態

	/**
	 * Keys are message lookup keys for the UI; codes are 0 for success and -1 for failure.
	 */
	private final String m_key;
	private final int m_code;

	JobStatusKeys(int code, String key) {
		m_code = code;
		m_key = key;
	}// end Constructor

	/**
	 * get key value of this job status
	 * 
	 * @return string value represents key value
	 */
	public String key() {
		return m_key;
	}// end key

	/**
	 * get code value of this job status
	 * 
	 * @return int status code
	 */
	public int code() {
		return m_code;
	}

}// end enum JobStatusKeys
