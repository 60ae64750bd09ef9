/*
 * Draws a console spinner, printing \, / and - in place with 500 ms between frames until
 * setRun(false) is called. The constructor starts the thread only when asked and the CLI mode is
 * not in its init state. The status field is shared with the caller: it is 1 while spinning and 0
 * once the final carriage return is printed, and setRun(false) waits on it.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

import java.io.File;

public class SpinProgressThread extends Thread
{
	private boolean run = true;
	private int status = 0;	// 0: thread ends   1: run
	private RaidCmd m_raidcmd = null;
	
	
	public SpinProgressThread(RaidCmd raidcmd, boolean start)
	{
		m_raidcmd = raidcmd;
		if(start == true)
		{
			if (!m_raidcmd.getCLIMode().isInit())
			{
				start();
			}
		}
	}
	
	public void run()
	{
		super.run();
		if (m_raidcmd == null)
				return;
		
		// no spinner when either of these jars is present
		if (new File("Configuration_esds.jar").exists() || new File("Configuration_esva.jar").exists()) {
			status = 0;
			return;
		}
		
		int sleepTime = 500;
		status = 1;
		// run is checked only after all three frames, so stopping can take up to about 1.5 s.
		while (run)
		{
			m_raidcmd.print("\r\\");
			try
			{	
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException ie){};
			m_raidcmd.print("\r/");
			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException ie){};
			m_raidcmd.print("\r-");
			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException ie){};
		}
		System.out.print("\r");
		status = 0;
	}
	
	public void setRun(boolean b)
	{
		run = b;
		if (run == false)
		{
			// Polls every 5 ms until the spinner loop ends; if the thread was never started,
			// status is 0 and this returns at once.
			while (status == 1)
			{
				try{Thread.sleep(5);}catch(InterruptedException ie){};
			}
		}
	}
}
