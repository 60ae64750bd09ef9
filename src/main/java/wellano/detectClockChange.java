/*
 * Watches the wall clock: observers are notified when the gap measured across a one-minute sleep
 * strays too far.
 */
package wellano;

import java.util.Observable;

public class detectClockChange extends Observable implements Runnable
{
	long startTime = 0;
	long timeZone = 60000; // 1 min
	
	public void run()
	{
		try
		{
			startTime = System.currentTimeMillis();
			while(true)
			{
				long endTime = System.currentTimeMillis();
				// Over 65000 ms means a forward jump beyond 5 s or a late wake; below -65000 means
				// a backward jump beyond 125 s.
				if( endTime - startTime > timeZone+5000 
						|| endTime - startTime < -1*(timeZone+5000) )
				{
					this.setChanged();
					this.notifyObservers();
				}
				
				startTime = System.currentTimeMillis();
				Thread.currentThread();
				Thread.sleep(timeZone);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
