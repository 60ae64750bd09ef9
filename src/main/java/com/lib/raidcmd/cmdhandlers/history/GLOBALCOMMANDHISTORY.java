/*
 * Shows or clears the shared command history. With no argument it prints m_AllCommands joined by
 * the platform line separator. With REMOVEALL, in any case, it empties both m_AllCommands and
 * m_Commands and saves the result to RaidCmd.HISTORY_FILE_NAME. Any other single token is passed
 * to getHistory as a second argument. Two or more tokens print nothing, and execute returns 0 in
 * every case.
 */
package com.lib.raidcmd.cmdhandlers.history;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.IHistory;

import java.util.StringTokenizer;

public class GLOBALCOMMANDHISTORY implements ICommand {
	StdOutput stdOP;

	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return new String(raidcmd.getProperty("singleLineHelp_global_command_history"));
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("manuals_GLOBAL_COMMAND_HISTORY");

		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_GLOBAL_COMMAND_HISTORY");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		StringTokenizer st = new StringTokenizer(strParams);
		int iNumTokens = st.countTokens();

		IHistory commands = raidcmd.m_AllCommands;

		String strText = null;
		if (iNumTokens == 0) {
			strText = commands.getHistory(System.getProperty("line.separator"));

			raidcmd.println(strText);
		} else if (iNumTokens == 1) {
			String strToken = st.nextToken();
			if (strToken.equalsIgnoreCase("REMOVEALL")) {
				raidcmd.m_AllCommands.removeAll();
				raidcmd.m_Commands.removeAll();
				// save is called after both removeAll calls, so what it is given is the cleared
				// history.
				raidcmd.m_AllCommands.save(RaidCmd.HISTORY_FILE_NAME);

				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
			} else {
				// The token is passed through as-is, and its meaning is decided by the IHistory
				// implementation.
				strText = commands.getHistory(System.getProperty("line.separator"), strToken);

				raidcmd.println(strText);
			}
		}

		return 0;
	}
}
