/*
 * Re-runs one entry from the shared history m_AllCommands. With no argument it asks getCommand for
 * index -1, and with one integer it asks for that index. When a command is found, it echoes it
 * after the CLI prompt, runs it through executeCommand and returns that code. Otherwise it prints
 * an error and returns 5.
 */
package com.lib.raidcmd.cmdhandlers.history;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.IHistory;

import java.util.StringTokenizer;

////////////////////////////////////////////////////////////////////
//
// Description:
//
//	Execute a command from the history.
//
// Synopsis:
//	! [index]
//
// Example:
//
//	! 11
//
//	Executes Command # 11 from history.
//
//	!
//
//	Executes the last command from history.
//
//////////////////////////////////////////////////////////////////////
public class COMMANDHISTORY implements ICommand {
	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return raidcmd.getProperty("singleLineHelp_command_history");
	}

	public String getManualString(RaidCmd raidcmd) {
		// The manual text reuses the single-line help property key.
		return raidcmd.getProperty("singleLineHelp_command_history");
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_COMMAND_HISTORY");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strParams) {
		StdOutput stdOP = raidcmd.stdOP;
		int retCode = 0;
		StringTokenizer st = new StringTokenizer(strParams);
		int iNumTokens = st.countTokens();

		IHistory commands = raidcmd.m_AllCommands;

		String strText = null;
		String strCmd = null;
		int index = -1;
		// Two or more tokens leave strCmd null, so they fall into the error branch with index
		// still -1.
		if (iNumTokens == 0) {
			strCmd = commands.getCommand(-1);
		} else if (iNumTokens == 1) {
			try {
				index = Integer.parseInt(st.nextToken());
				strCmd = commands.getCommand(index);
			}
			// Parameter not a integer
			catch (NumberFormatException nfe) {
				// A non-numeric token keeps index at -1, which affects the error chosen below.
				strCmd = null;
			}
		}

		if (strCmd != null) {
			raidcmd.print(raidcmd.getProperty("general_command_prompt_cli") + ":>" + strCmd + "\n");
			retCode = raidcmd.executeCommand(strCmd);
		} else {
			String status = null;
			// Any index below 256 looks up the "no such command" text, including -1. If that
			// property exists, the output code is 11. Otherwise, as for "! 300", the message is
			// invalid_param with code 5.
			if (index < 256)
				status = raidcmd.getProperty("command_exe_history_no_such_cmd");

			String code = "";
			if (status != null) {
				code = "command_exe_history_no_such_cmd";
			} else {
				code = "command_result_invalid_param";
			}

			String param[] = null;
			// The index is passed as a message parameter only when it is positive, so "! 0" and
			// non-numeric input get none.
			if (index > 0) {
				param = new String[] { "" + index };
			}

			stdOP.setValues("", 1, (status != null) ? 11 : 5, code, param, null, null);
			raidcmd.println(stdOP.getOutput());
			// The return value is 5 even when the printed code is 11.
			retCode = 5;

		}

		return retCode;
	}
}
