package com.lib.raidcmd.cmdhandlers.agent;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;

/**
 * Resets the controller after a download, asking first when a prompt is wanted. The reset runs in
 * a ResetThread and startExecute returns once the device has been released.
 */
public class ResetAction
{
	/**
	 * The controller was reset.
	 */
	public static final int RESULT_RESET = 0;

	/**
	 * The user declined, so the controller was not reset.
	 */
	public static final int RESULT_NOT_RESET = 1;

	private RaidCmd m_raidcmd = null;
	private boolean m_needPrompt = false;

	/**
	 * @param raidcmd the CLI with the selected device
	 * @param needPrompt true asks the user before resetting
	 */
	public ResetAction(RaidCmd raidcmd, boolean needPrompt)
	{
		m_raidcmd = raidcmd;
		m_needPrompt = needPrompt;
	}

	/**
	 * @return RESULT_RESET when the reset was done, RESULT_NOT_RESET when the user declined
	 */
	public int startExecute()
	{
		if (m_needPrompt)
		{
			PromptMessage prompt = new PromptMessage(m_raidcmd, m_raidcmd.getProperty("command_downlaod_ask_reset_ornot"));
			if (!prompt.DoAsk("y", "n"))
				return RESULT_NOT_RESET;
		}

		ResetThread resetThread = new ResetThread(m_raidcmd);
		resetThread.Tstart();
		// The wait polls every 500 ms with no time limit; an interrupt ends it early, and
		// RESULT_RESET is still returned.
		try
		{
			// Waits until the reset thread has released the device.
			while (!resetThread.canBeReturn)
				Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
		}
		return RESULT_RESET;
	}
}
