package tool;

/**
 * A worker thread that can be paused, continued and stopped. The subclass's run loop reads
 * status: it works while it is STATUS_RUN, idles while it is STATUS_PAUSE and ends at
 * STATUS_STOP. A new thread starts paused.
 */
public class IftThread extends Thread
{
	public static final int STATUS_STOP = 0;
	public static final int STATUS_RUN = 1;
	public static final int STATUS_PAUSE = 2;

	/**
	 * Volatile so the run loop sees changes from other threads without locking.
	 */
	protected volatile int status = STATUS_PAUSE;

	public IftThread()
	{
		super();
	}

	/**
	 * Lets the run loop work again and wakes it if it waits on this thread.
	 */
	public synchronized void setContinue()
	{
		status = STATUS_RUN;
		notifyAll();
	}

	/**
	 * Asks the run loop to idle.
	 */
	public synchronized void setPause()
	{
		// No notifyAll is needed here; the loop sees the pause at its next check.
		status = STATUS_PAUSE;
	}

	/**
	 * Asks the run loop to end and wakes it if it waits on this thread.
	 */
	public synchronized void setStop()
	{
		status = STATUS_STOP;
		notifyAll();
	}
}
