/*
 * Sends a controller reset/shutdown request to the RaidCmd's current device on a separate thread
 * started by Tstart. The agent's I/O timeout is set to 1 before miscResetShutdownController(1) is
 * called. On success the device is unlocked and the current device is cleared. AgentException
 * status 900–902 also clears it. EIException status 1 or 2 prints a status-21 message. Any
 * EIException then attempts an unlock and clears the device.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EIException;

import com.lib.raidcmd.RaidCmd;

/**
 * Resets/shuts down the controller of the current device in a separate thread
 */
class EngageThread extends Thread 
{
	
	protected RaidCmd m_raidcmd = null;

	public  EngageThread (RaidCmd raidcmd) {
		m_raidcmd = raidcmd;
	}
	
    public  void Tstart(){
		start();
	};

	public  void run() {
		
		if( m_raidcmd == null )
			return;
		
    	int rc = 0;
       	try {
       		Agent agent =m_raidcmd.m_device.getAgent();
       		Agent agent1 = m_raidcmd.m_device.getAgent();
       		agent1.setIOTimeout(1);
       		m_raidcmd.m_device.miscResetShutdownController(1);
       		interrupt();
       		m_raidcmd.m_device.unLock();
       		m_raidcmd.m_device = null;
       	}
       	catch (AgentException ae) {
			// device not ready, invalid response, timeout
			if( ae.status == 900 ||  
					ae.status == 901 || 
						ae.status == 902 )
			{
				m_raidcmd.m_device = null;
			}
       	} catch (EIException ee) {

       		// port disconnected or device down
       		if( ee.status == 1 || ee.status == 2 )
       		{
       			m_raidcmd.stdOP.setValues("", 1, 21, "", null, null, null);
    			m_raidcmd.println(m_raidcmd.stdOP.getOutput());
       		}

       		
       		interrupt();
       		try {
           		m_raidcmd.m_device.unLock();
           	} catch( Exception e){}
           	m_raidcmd.m_device = null;
       		return;
       	}
	}
}
