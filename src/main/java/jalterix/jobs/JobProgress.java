package jalterix.jobs;

import jalterix.Device;

import java.util.ArrayList;

/**
 * This class responses to hold progress information and status message key or
 * critical message of a running job.
 */
public class JobProgress {

	private String m_currJobKey;
	private String m_currStatusKey;

	/**
	 * STATE_IDLING: A job was just created but before a job was be executed
	 */
	public static final int STATE_IDLING = 0;
	/**
	 * WORKING: A job is being in progressing
	 */
	public static final int STATE_WORKING = 1;
	/**
	 * FAILED: A job was failed in progress.
	 */
	public static final int STATE_FAILED = 2;
	/**
	 * FINISHED: A job was finished without any error and exception.
	 */
	public static final int STATE_FINISHED = 3;

	private int m_currState = STATE_IDLING;

	private int m_totalStep;
	private int m_endStep = 0;

	private int m_currStep = 1;
	private int m_percentage = 0;

	/**
	 * "0x0" is the no-error code; every setFinish variant resets it to this value.
	 */
	private String m_msgCode = "0x0";
	private String m_hiddenMsg = "";
	/**
	 * Stays null unless the list form of setFinish is called.
	 */
	private ArrayList<String> m_hiddenMsg_array;
	
	private String [] m_replace = null;

	/**
	 * Item progress is mapped into the band from m_lower to m_upper percent, set by initItemCount.
	 */
	private int m_upper = 0;
	private int m_lower = 0;
	private int m_totalItem = 0;
	private int m_currItemCnt = 0;

	private String m_jsessionID = "";
	private long m_finishTime = 0L;

	private Device dev;

	/**
	 * constructor of JobProgress object
	 * 
	 * @param currJobKey
	 *            key string of job that is linked to this object
	 * @param totalStep
	 *            total counts that task is divided
	 */
	public JobProgress(String currJobKey, int totalStep) {
		m_currJobKey = currJobKey;
		m_totalStep = totalStep;
		m_currStatusKey = "";
		// An empty job key leaves the state at STATE_IDLING; any other key starts the job as
		// working.
		if (currJobKey.length() > 0) {
			m_currState = STATE_WORKING;
		}
	}

	/**
	 * constructor of JobProgress object
	 * 
	 * @param currJobKey
	 *            key string of job that is linked to this object
	 * @param totalStep
	 *            total counts that task is divided
	 * @param dev
	 *            device that linked to this object
	 */
	public JobProgress(String currJobKey, int totalStep, Device dev) {
		m_currJobKey = currJobKey;
		m_totalStep = totalStep;
		this.dev = dev;
		m_currStatusKey = "";
		if (currJobKey.length() > 0) {
			m_currState = STATE_WORKING;
		}
	}

	/**
	 * constructor of JobProgress object
	 * 
	 * @param currJobKey
	 *            key string of job that is linked to this object
	 * @param totalStep
	 *            total counts that task is divided
	 * @param jsessionID
	 *            device connected JSession ID
	 */
	public JobProgress(String currJobKey, int totalStep, String jsessionID) {
		m_currJobKey = currJobKey;
		m_totalStep = totalStep;
		m_jsessionID = jsessionID;
		m_currStatusKey = "";
		if (currJobKey.length() > 0) {
			m_currState = STATE_WORKING;
		}
	}

	/**
	 * create job process object with a single step
	 * 
	 * @param currJobKey
	 *            key string of job that process object is been linked.
	 */
	public JobProgress(String currJobKey) {
		this(currJobKey, 1);
	}

	/**
	 * get JSESSION IS of job that is associated with this object
	 * 
	 * @return job's JSESSION IS. otherwise, return empty string
	 */
	public String getJobJSessionID() {
		return m_jsessionID;
	}// end getJobJSessionID

	/**
	 * set assigned JSESSION ID to this object. Role of JSESSION ID in job
	 * define is the identification to login target device.
	 * 
	 * @param jsessionID
	 *            String value of JSESSION ID. If assign empty string as
	 *            parameter, means delete old value of JSESSION ID.
	 */
	public JobProgress setJobJSessionID(String jsessionID) {
		m_jsessionID = jsessionID;
		return this;
	}// end setJobJSessionID

	/**
	 * set percentage of job in progression
	 * 
	 * @param percentage
	 *            value of progression percentage
	 * @return this job progress object
	 */
	public JobProgress setProg(int percentage) {
		m_percentage = percentage;
		// Clamps to 0..100. Any value below 100 also forces the state back to working, even after
		// a finish or failure; 100 leaves the state as it was.
		if (m_percentage <= 0) {
			m_percentage = 0;
		}
		if (m_percentage >= 100) {
			m_percentage = 100;
		} else {
			m_currState = STATE_WORKING;
		}
		return this;
	}

	/**
	 * set forward of progression and change subtask of progression
	 * 
	 * @param currJobKey
	 *            key string of subtask.
	 * @return this JobProgress object
	 */
	public JobProgress setForward(String currJobKey) {
		m_currJobKey = currJobKey;
		// Stops at m_totalStep, so extra calls change the job key but not the step.
		if (m_currStep < m_totalStep) {
			m_currStep++;
		}
		return this;
	}

	/**
	 * set forward of progression and remain old subtask
	 * 
	 * @return this JobProgress object
	 */
	public JobProgress setForward() {
		return setForward(m_currJobKey);
	}

	/**
	 * set assigned value to job progress totalStep attribute
	 * 
	 * @param iTotalStep
	 *            value of total step that job need to complete
	 * 
	 * @return this JobProgress object
	 */
	public JobProgress setTotalStep(int iTotalStep) {
		m_totalStep = iTotalStep;
		// Resets the step to 0, while the constructors start at 1.
		m_currStep = 0;
		return this;
	}

	/**
	 * initial progression information of current job. This action will reset
	 * all progression information and mark upper bound and lower bound of job
	 * progression
	 * 
	 * @param totalItem
	 *            value of item contents current job to be processed.
	 * @param lower
	 *            the lower bound of progression of this job. unit in percentage
	 * @param upper
	 *            the upper bound of progression of this job. unit in percentage
	 * @return this JobProgress object
	 */
	public JobProgress initItemCount(int totalItem, int lower, int upper) {
		// A totalItem of 0 makes setItemProg divide by zero; completeItem guards against it,
		// setItemProg does not.
		m_totalItem = totalItem;
		m_currItemCnt = 0;
		m_percentage = lower;// initial status of this item
		m_lower = lower;
		m_upper = upper;
		return this;
	}// end initItemCount(int,int,int)

	/**
	 * initial progression information of current job. This action will reset
	 * all progression information and mark upper bound and lower bound of job
	 * progression automatically.
	 * 
	 * @param totalItem
	 * @return this JobProgress object
	 */
	public JobProgress initItemCount(int totalItem) {
		return initItemCount(totalItem, 0, 100);
	}// end initItemCount(int)

	/**
	 * set progression information of current item content has been processed.
	 * Beside set item progression value, it caculates percentage progression of
	 * all contents.
	 * 
	 * @param percentage
	 *            value of progress percentage to task itself.
	 * @return this JobProgress object
	 */
	public JobProgress setItemProg(int percentage) {
		if (percentage <= 0) {
			percentage = 0;
		}
		if (percentage >= 100) {
			percentage = 100;
		}
		// Base is the share of finished items within the band, then a slice for the current item
		// is added. Example: 4 items, band 0..100, 1 done, item at 50%: 25 +
		// round(0.25*100*0.5)=13, giving 38. Each term is rounded separately, so the sum can
		// differ by 1 from rounding the whole.
		m_percentage = (int) Math.round(((double) m_currItemCnt / (double) m_totalItem) * ((double) m_upper - (double) m_lower)) + m_lower;
		m_percentage += (int) Math.round((1D / (double) m_totalItem) * ((double) m_upper - (double) m_lower) * (double) percentage / (double) 100);
		return this;
	}

	/**
	 * set item has been processed and re-calculate progress percentage of
	 * current job.
	 * 
	 * @return this JobProgress object
	 */
	public JobProgress completeItem() {
		if (m_totalItem > 0) {
			// Caps the count at m_totalItem so repeated calls never push the percentage past
			// m_upper.
			if (m_currItemCnt < m_totalItem) {
				m_currItemCnt++;
			}
			m_percentage = (int) Math.round(((double) m_currItemCnt / (double) m_totalItem) * ((double) m_upper - (double) m_lower)) + m_lower;
		}
		return this;
	}

	/**
	 * set this job progress has finished and set final status key
	 * 
	 * @param statusKey
	 *            final status key value to be returned.
	 * @return This JobProgress object
	 */
	public JobProgress setFinish(String statusKey) {
		m_currState = STATE_FINISHED;
		m_currStatusKey = statusKey;
		// Finishing always reports 100 percent, whatever the item progress was.
		m_percentage = 100;
		m_msgCode = "0x0";
		return this;
	}

	/**
	 * set this job progress has finished and set final status key as assigned
	 * to general success status key.
	 * 
	 * @return This JobProgress object
	 */
	public JobProgress setFinish() {
		setFinish(JobStatusKeys.SUCCESS_GENERAL.key());
		return this;
	}// end setFinish()
	
	/**
	 * set this job progress has finished and set final status key
	 * 
	 * @param statusKey
	 *            final status key value to be returned.
	 * @param hiddenMsg
	 *            hidden message to be returned.
	 * @return This JobProgress object
	 */
	public JobProgress setFinish(String statusKey, String hiddenMsg) {
		m_currState = STATE_FINISHED;
		m_currStatusKey = statusKey;
		m_percentage = 100;
		m_msgCode = "0x0";
		m_hiddenMsg = hiddenMsg;
		return this;
	}

	/**
	 * set this job progress has finished and set final status key
	 * 
	 * @param statusKey
	 *            final status key value to be returned.
	 * @param hiddenMsg
	 *            hidden message to be returned.
	 * @return This JobProgress object
	 */
	public JobProgress setFinish(String statusKey, ArrayList<String> hiddenMsg) {
		m_currState = STATE_FINISHED;
		m_currStatusKey = statusKey;
		m_percentage = 100;
		m_msgCode = "0x0";
		m_hiddenMsg_array = hiddenMsg;
		return this;
	}

	/**
	 * set this job progress has been failed and set final status key
	 * 
	 * @param statusKey
	 *            final status key value that refer to job failed.
	 * @return This JobProgress object
	 */
	public JobProgress setFailed(String statusKey) {
		m_currState = STATE_FAILED;
		m_currStatusKey = statusKey;
		try {
			// A device with no agent tags the status with ",msg_connectionFail", so the key may
			// hold two comma-separated keys. Any error while checking is swallowed so failing
			// never throws.
			if (dev != null && dev.getAgent() == null) {
				m_currStatusKey += ",msg_connectionFail";
			}
		} catch (Exception ex) {
		}
		m_percentage = 100;
		return this;
	}

	/**
	 * set progress failed by providing job exception
	 * 
	 * @param jobEx
	 *            job exception that response failed reason
	 * @return this JobProgress object
	 */
	public JobProgress setFailed(JobException jobEx) {
		m_currState = STATE_FAILED;
		m_currStatusKey = jobEx.getMsgKey();
		// Keeps the exception's replace values, which may be null, for the UI to fill into the
		// message.
		m_replace = jobEx.getMsgParam();
		try {
			if (dev != null && dev.getAgent() == null) {
				m_currStatusKey += ",msg_connectionFail";
			}
		} catch (Exception ex) {
		}
		m_percentage = 100;
		return this;
	}// end setFailed(JobException)

	/**
	 * Set progress failed with general fail status key. Beside, call setFailed
	 * method with replace key of
	 * jalterix.jobs.JobStatusKeys#FAIL_GENERAL by default.
	 * 
	 * @return this JobProgress object
	 */
	public JobProgress setFailed() {
		setFailed(JobStatusKeys.FAIL_GENERAL.key());
		return this;
	}

	/**
	 * set progress failed by using end step and error code.
	 * 
	 * @param endStep
	 * @param errCode
	 */
	public JobProgress setFailed(int endStep, String errCode) {
		// Here the status key is left unchanged and only the message code is set; endStep is not
		// stored.
		m_currState = STATE_FAILED;
		m_percentage = 100;
		m_msgCode = errCode;
		return this;
	}

	/**
	 * get job key string that relative to this job progress object
	 * 
	 * @return job key string
	 */
	public String getJobKey() {
		return m_currJobKey;
	}

	/**
	 * set specific job key string to this job progress object
	 * 
	 * @param jobKey
	 *            key string of job
	 * 
	 * @return this JobProgress object
	 */
	public JobProgress setJobKey(String jobKey) {
		m_currJobKey = jobKey;
		return this;
	}// end setJobKey

	/**
	 * get progress status key String
	 * 
	 * @return progress status key
	 */
	public String getStatusKey() {
		return m_currStatusKey;
	}

	/**
	 * set status key string to job progress
	 * 
	 * @param statusKey
	 *            key string of job status
	 */
	public void setStatusKey(String statusKey) {
		m_currStatusKey = statusKey;
	}

	/**
	 * get current step of job task
	 * 
	 * @return value of current step
	 */
	public int getStep() {
		return m_currStep;
	}

	/**
	 * get total step of job task
	 * 
	 * @return value of total step
	 */
	public int getTotalStep() {
		return m_totalStep;
	}

	/**
	 * get progress percentage of job task
	 * 
	 * @return value of percentage progress
	 */
	public int getPercentage() {
		return m_percentage;
	}

	/**
	 * get state code of job progress
	 * 
	 * @return state value linked to this object
	 * @see jalterix.jobs.JobProgress#STATE_FAILED
	 * @see jalterix.jobs.JobProgress#STATE_FINISHED
	 * @see jalterix.jobs.JobProgress#STATE_IDLING
	 * @see jalterix.jobs.JobProgress#STATE_WORKING
	 */
	public int getState() {
		return m_currState;
	}

	/**
	 * get end step of job task
	 * 
	 * @return end step of job
	 */
	public int getEndStep() {
		return m_endStep;
	}

	/**
	 * get error code of job progress if job process be done with failed or
	 * other un-process state.
	 * 
	 * @return error code of job progress
	 */
	public String getMsgCode() {
		return m_msgCode;
	}

	/**
	 * get hidden message of this object
	 * 
	 * @return hidden message string
	 */
	public String getHiddenMsg() {
		return m_hiddenMsg;
	}
	
	public ArrayList<String> getHiddenMsg_array(){
		return m_hiddenMsg_array;
	}

	/**
	 * get time marked when job progress was done.
	 * 
	 * @return long value segments if system time
	 */
	public long getFinishTime() {
		return m_finishTime;
	}

	/**
	 * set job progress finish time by using given long format of system time.
	 * 
	 * @param finishTime
	 *            long value of system time of job progress done.
	 */
	public void setFinishTime(long finishTime) {
		m_finishTime = finishTime;
	}
	
	/**
	 * Set only by setFailed(JobException); otherwise null.
	 */
	public String[] getReplace(){
		return m_replace;
	}
}
