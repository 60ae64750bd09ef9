/*
 * A command handler that hands its whole parameter string to RaidCmd.executeCommand and returns
 * that call's code unchanged; its help texts come from RaidCmd properties.
 */
package com.lib.raidcmd.cmdhandlers.exec;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

public class EXECUTECOMMAND implements ICommand {
	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return new String(raidcmd.getProperty("singleLineHelp_exec_command"));
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("manuals_EXECUTE_COMMAND");

		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_EXECUTE_COMMAND");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strParams) {
		// The parameters run as a nested command line, so the nested command's result is this
		// command's result.
		return raidcmd.executeCommand(strParams);
	}
}
