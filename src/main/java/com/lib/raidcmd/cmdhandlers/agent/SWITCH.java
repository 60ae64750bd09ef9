/*
 * Runs a switch command: checks that the first parameter is numeric, force-locks the connected
 * device, prints status 0 through the shared StdOutput, then unlocks. Bad parameters return 1, a
 * lock failure returns 13, and a missing device returns whatever RaidToolLib.DeviceNotConnected
 * gives.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class SWITCH implements ICommand
{
	StdOutput 	stdOP;
	
	@Override
	public int	execute(RaidCmd raidcmd, String strParams)
	{
		// Stored in the field, so each call replaces the output object from the previous call.
		stdOP = raidcmd.stdOP;
		Device 	device = raidcmd.m_device;
		String	password = raidcmd.m_strPasswd;
		
		// An empty parameter string yields no tokens and is reported as status 1.
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String []	arrayParms = new String[st.countTokens()];
		
		int k = 0;
		while(st.hasMoreTokens())
			arrayParms[k++] = st.nextToken();
		
		raidcmd.println("ready to switch--------------------");
		if (arrayParms.length == 0) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		raidcmd.println("switch Index:" + arrayParms[0]);
		
		// The index must be numeric; the parsed value itself is not used.
		try {
			Integer.valueOf(arrayParms[0]).intValue();
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		
		if (device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);
		
		try {
			// If locking fails, no lock is held, so the method returns 13 without unlocking.
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 13, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		
		try {
			// If printing fails, status 1 is printed instead, but execute still returns 0.
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
		} catch (Exception e) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
		}
		
		try {
			// Unlock errors are ignored and do not change the result.
			device.unLock();
		} catch (AgentException e) {
			//do nothing.
		}
	
		return 0;
	}
}
