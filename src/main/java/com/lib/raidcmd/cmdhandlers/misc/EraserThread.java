package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

public class EraserThread implements Runnable {
	private volatile boolean stop;
	protected RaidCmd m_raidcmd = null;

	/**
	 * @param prompt
	 *            the prompt displayed to the user
	 */
	public EraserThread(String prompt, RaidCmd raidcmd) {
		m_raidcmd = raidcmd;
		m_raidcmd.print(prompt);
	}

	/**
	 * Begin masking by repeatedly overwriting the echoed character
	 */
	public void run() {
		// The loop keeps running until stopMasking sets the flag false from another thread, which
		// is why the flag is volatile.
		stop = true;
		while (stop) {
			// Backspace then space erases whatever character was just echoed at the prompt.
			m_raidcmd.print("\b ");
			try {
				// attempt masking at this rate
				Thread.currentThread().sleep(1);
			} catch (InterruptedException iex) {
				iex.printStackTrace();
			}
		}
	}

	/**
	 * Instruct the thread to stop masking
	 */
	public void stopMasking() {
		this.stop = false;
	}
}
