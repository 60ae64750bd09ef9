/*
 * Handles the scheduleRR command, and only its "create" subcommand, which is matched
 * case-insensitively on the second token; fewer than two tokens or any other word is reported as
 * an unknown parameter. For create, quotes in the raw command string are escaped. The string is
 * then sent through executeFSSCommand as a Set request under the "scheduleRRcreate" key, the reply
 * is parsed by generalSetCmdParser, and whatever generalOutputSetting returns becomes the exit
 * code.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class ScheduleRR implements ICommand {
	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;

		// Get parameter array
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("create".equalsIgnoreCase(arrayParms[1])) {
			retCode = scheduleRRcreate(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}

		return retCode;
	}

	private int scheduleRRcreate(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			// Escape quotes so the command survives being forwarded
			cmdStr = cmdStr.replace("\\\"", "\\\\\"");
			// The order of the two replacements matters. Backslash-quote pairs are doubled first,
			// and then every bare quote is escaped, so `say "hi"` becomes `say \"hi\"` and an
			// existing `\"` becomes `\\"` and then `\\\"`. Swapping the steps would double the
			// backslashes just inserted.
			cmdStr = cmdStr.replace("\"", "\\\"");

			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "scheduleRRcreate", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "scheduleRRcreate");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);

		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

}
