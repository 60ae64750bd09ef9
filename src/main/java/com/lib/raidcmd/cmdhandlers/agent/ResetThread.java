/*
 * Carries out the controller reset on a background thread that the RESET command waits for. Tstart
 * runs on the caller's thread. run issues the reset calls, clears raidcmd.m_device, then sets
 * canBeReturn, which the caller polls.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EIException;

import com.lib.raidcmd.RaidCmd;

class ResetThread extends Thread {
	protected RaidCmd m_raidcmd = null;
	protected boolean FLUSH;
	public boolean canBeReturn = false;

	public ResetThread(RaidCmd raidcmd) {
		m_raidcmd = raidcmd;
	}

	public void setFlush(boolean flush) {
		this.FLUSH = flush;
	}

	/**
	 * sleep is static, so this blocks the calling thread: 10 s before start, then up to 20 isAlive
	 * checks 9 s apart. That is at most about 190 s before interrupt is requested.
	 */
	public void Tstart() {

		try {
			sleep(10000);
		} catch (Exception e) {
		}

		start();

		int i = 0;

		for (i = 0; i < 20; i++) {
			if (!isAlive()) {
				break;
			}

			try {
				sleep(9000);
			} catch (Exception e) {
			}
		}
		if (i >= 20) {// if timeout
			try {
				interrupt();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void run() {
		int status;
		canBeReturn = false;
		if (m_raidcmd == null)
			return;
		try {
			Agent agent=m_raidcmd.m_device.getAgent();
			m_raidcmd.m_device.getAgent();

			agent.setIOTimeout(1);

			// With flush, code 4 is sent first. A returned status of 3 goes straight to code 0,
			// and any other status sends 3 and then 0. Without flush only code 0 is sent.
			if (FLUSH) {
				status = m_raidcmd.m_device
						.miscResetShutdownController(4);
				if (status == 3)
					m_raidcmd.m_device
							.miscResetShutdownController(0);
				else {
					m_raidcmd.m_device
							.miscResetShutdownController(3);
					m_raidcmd.m_device
							.miscResetShutdownController(0);
				}
			} else
				m_raidcmd.m_device
						.miscResetShutdownController(0);

			this.interrupt();
			m_raidcmd.m_device = null;
			canBeReturn = true;
		} catch (AgentException ae) {
			// Only statuses 900 to 902 mark the reset finished here. Any other AgentException
			// leaves canBeReturn false.
			if (ae.status == 900
					|| ae.status == 901
					|| ae.status == 902) {
				ae.printStackTrace();
				m_raidcmd.m_device = null;
				canBeReturn = true;
			}
		} catch (EIException ee) {
			this.interrupt();
			try {
				m_raidcmd.m_device.unLock();
			} catch (Exception e) {
			}
			m_raidcmd.m_device = null;
			canBeReturn = true;
		}
	}
}
