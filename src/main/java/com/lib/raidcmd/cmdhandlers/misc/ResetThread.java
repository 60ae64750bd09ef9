package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.AgentException;
import jalterix.EIException;

import com.lib.raidcmd.RaidCmd;

/**
 * Resets the controller of the selected device (after "read" has restored a configuration) and
 * sets canBeReturn once the device reference has been dropped.
 */
class ResetThread extends Thread
{
	protected RaidCmd m_raidcmd = null;
	public boolean canBeReturn = false;

	public ResetThread(RaidCmd raidcmd)
	{
		m_raidcmd = raidcmd;
	}

	/**
	 * Runs on the caller's thread: waits 10 s, starts the reset, then checks up to 20 times at 9 s
	 * intervals and interrupts the reset if it is still running.
	 */
	public void Tstart()
	{
		try
		{
			sleep(10000);
		}
		catch (Exception e)
		{
		}

		start();

		int i = 0;
		for (i = 0; i < 20; i++)
		{
			if (!isAlive())
				break;
			try
			{
				sleep(9000);
			}
			catch (Exception e)
			{
			}
		}
		if (i >= 20)
		{
			try
			{
				interrupt();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void run()
	{
		canBeReturn = false;
		if (m_raidcmd == null || m_raidcmd.m_device == null)
		{
			canBeReturn = true;
			return;
		}
		try
		{
			m_raidcmd.m_device.getAgent().setIOTimeout(1);
			m_raidcmd.m_device.miscResetShutdownController(0);
			m_raidcmd.m_device = null;
			canBeReturn = true;
		}
		catch (AgentException ae)
		{
			// 900 to 902: the connection went down with the reset.
			if (ae.status == 900 || ae.status == 901 || ae.status == 902)
			{
				m_raidcmd.m_device = null;
				canBeReturn = true;
			}
		}
		catch (EIException ee)
		{
			try
			{
				m_raidcmd.m_device.unLock();
			}
			catch (Exception e)
			{
			}
			m_raidcmd.m_device = null;
			canBeReturn = true;
		}
	}
}
