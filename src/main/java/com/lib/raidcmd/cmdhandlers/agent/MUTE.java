package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

/**
 * This command mute the buzzer
 * 
 *
 */
public class MUTE implements ICommand
{
	StdOutput stdOP;

	// MUTE mute the buzzer alert
	// Return :
	// 		SUCCESSFUL (0), also when muting the buzzer fails
	// 		Device not connected : (device not connected)
	// 		Device not lock : (could not get the lock) (13)
	public int execute(RaidCmd raidcmd, String strParams)
	{
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device; 
		String password = raidcmd.m_strPasswd;
	
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String[] arrayParms = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens())
		{
			arrayParms[i] = st.nextToken();
			i++;
		}
		
		if( device == null )
			return RaidToolLib.DeviceNotConnected(raidcmd);

		//muting the buzzer require a lock
		try {
			device.forceLock(password,0);
		} catch (AgentException ae) {
			// Lock failure returns 13 and leaves the buzzer untouched.
			stdOP.setValues("", 1, 13, "", null, null, null);
    		raidcmd.println(stdOP.getOutput());
			return 13;
		}

		try {
			device.miscMuteBeeper();
			stdOP.setValues("", 1, 0, "", null, null, null);
    		raidcmd.println(stdOP.getOutput());
		}
		catch (Exception e){
			stdOP.setValues("", 1, 1, "command_mute_the_buzzer_fail", null, null, null);
    		raidcmd.println(stdOP.getOutput());
		}

		try {device.unLock();} catch (AgentException e) {}
		return 0;
	}
}
