/*
 * Ends the session: it unlocks and unregisters the current device, prints a success status, calls
 * raidcmd.Close and returns 0.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.AgentException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

////////////////////////////////////////////////////////////////////
//
// EXIT - Datasheet
//
// Name:
//
//  EXIT - Exits RaidCmd
//
// Synopsis:
//  EXIT
//	
// Descripton:
//
//  This command exits RaidCmd and returns to the operating system. 
//
// Example:
//
//  EXIT
//
///////////////////////////////////////////////////////////////////
public class EXIT implements ICommand {
	StdOutput stdOP;

	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return new String(raidcmd.getProperty("singleLineHelp_exit"));
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("manuals_EXIT");

		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_EXIT");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strUID) {
		stdOP = raidcmd.stdOP;
		// An AgentException, or a NullPointerException such as when m_device is null, is swallowed
		// so exit still proceeds. If unLock throws, unRegister is skipped.
		try {
			raidcmd.m_device.unLock();
			raidcmd.m_device.unRegister();
		} catch (AgentException | NullPointerException ae) {
		}

		// Success code 0 is printed no matter whether the device release above failed, and the
		// printing comes before Close.
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		raidcmd.Close();

		return 0;
	}
}
