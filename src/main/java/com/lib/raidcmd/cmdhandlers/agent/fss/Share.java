/*
 * Routes share commands by the second token: status and options (case-insensitive) each have their
 * own helper, and any other word is taken as a path to share. Status sends a Get, extracts the
 * directory field and prints through dynamicKeyOutputSetting. Both the share and options paths use
 * executeFSSPathCommand with a path token, the argument 180 and a Set request, then use the
 * general set parser and output.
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

public class Share implements ICommand {
	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		// The initial 6 is overwritten on every branch below, so it is never returned.
		int retCode = 6;

		// Get parameter array
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = shareStatus(raidcmd, arrayParms, strParams);
		} else if ("options".equalsIgnoreCase(arrayParms[1])) {
			retCode = shareOptions(raidcmd, arrayParms, strParams);
		} else {
			// This is the fallthrough case: for tokens [cmd, /vol/a] the path passed on is
			// "/vol/a", so no word other than status or options is rejected by this dispatcher.
			retCode = share(raidcmd, arrayParms, strParams);
		}

		return retCode;
	}

	private int shareStatus(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "shareStatus", "Get");

			// Only the directory field is extracted, and output goes through
			// dynamicKeyOutputSetting instead of the generalOutputSetting used by the other
			// helpers.
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "directory");
			return CommandHandler.dynamicKeyOutputSetting(raidcmd, obj, true);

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

	private int share(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, "share", arrayParms[1],
					180, "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "share");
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

	/**
	 * The path comes from the third token, so tokens [cmd, options, /vol/a] target /vol/a. With
	 * only two tokens, arrayParms[2] throws ArrayIndexOutOfBoundsException, which none of the
	 * catch clauses handle, so it propagates out of execute.
	 */
	private int shareOptions(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, "shareOptions", arrayParms[2],
					180, "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "shareOptions");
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
