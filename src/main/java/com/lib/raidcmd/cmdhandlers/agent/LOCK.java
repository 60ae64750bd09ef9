package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

/**
 * This command lock the device connected with the password.
 * 
 *
 */
public class LOCK implements ICommand
{
	StdOutput stdOP;

	// LOCK lock the device
	// Return :
	// 		SUCCESSFUL
	// 		Device not connected : (device not connected)
	// 		Get Lock fail : (could not get the lock)
	public int execute(RaidCmd raidcmd, String strParams)
	{
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		int retCode = 0;

		// A device whose agent reports IO_DOWN counts as not connected.
		if( device == null || device.getAgent().IO_DOWN)
			return RaidToolLib.DeviceNotConnected(raidcmd);

		// the lock is only taken when the CLI is not in init mode
		if( !raidcmd.getCLIMode().isInit())
		{
			try {
				device.forceLock(password,0);
			} catch (AgentException ae) {
				return RaidToolLib.DeviceNotLocked(raidcmd);
			}
		}
		retCode = RaidToolLib.Successful(raidcmd);
		if( !raidcmd.getCLIMode().isInit())
		{
			// The lock is released right away, so success only shows that the lock could be taken.
			try {device.unLock();} catch (AgentException e) {}
		}
		return retCode;
	}
}
