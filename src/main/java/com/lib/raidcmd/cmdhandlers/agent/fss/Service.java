/*
 * Dispatches service subcommands (options, start, status, stop, restart), matched
 * case-insensitively on the second token, to one helper each; fewer than two tokens or any other
 * word returns the unknown-parameter code. Each helper sends the raw command string through
 * executeFSSCommand under its own property key, turns the reply into a JSONObject and returns
 * whatever generalOutputSetting returns. Only options escapes quotes and can send either a Get or
 * a Set. Start, stop and restart always send Set, and status is the only one whose reply goes to
 * serviceStatusGetCmdParser rather than generalSetCmdParser. The stdOP field is refreshed from
 * raidcmd on every execute call.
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

public class Service implements ICommand {
	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;

		// Get parameter array
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		// The length check comes first so that arrayParms[1] is never read from a split with fewer
		// than two tokens.
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("options".equalsIgnoreCase(arrayParms[1])) {
			retCode = serviceOptions(raidcmd, arrayParms, strParams);
		} else if ("start".equalsIgnoreCase(arrayParms[1])) {
			retCode = serviceStart(raidcmd, arrayParms, strParams);
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = serviceStatus(raidcmd, arrayParms, strParams);
		} else if ("stop".equalsIgnoreCase(arrayParms[1])) {
			retCode = serviceStop(raidcmd, arrayParms, strParams);
		} else if ("restart".equalsIgnoreCase(arrayParms[1])) {
			retCode = serviceRestart(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}

		return retCode;
	}

	/**
	 * The request type depends only on the token count: tokens [cmd, options, x] have length 3, so
	 * Get is sent, and one more token makes the length 4, so Set is sent.
	 */
	private int serviceOptions(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			// Escape quotes so the command survives being forwarded
			cmdStr = cmdStr.replace("\\\"", "\\\\\"");
			// This is the same two-step escaping used by the other forwarded commands: `name="a
			// b"` turns into `name=\"a b\"`, and an existing `\"` ends up as `\\\"`.
			cmdStr = cmdStr.replace("\"", "\\\"");

			// Without extra arguments the options are only queried
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "serviceOptions",
					(arrayParms.length <= 3) ? "Get" : "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "serviceOptions");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);

		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			// AgentException, NASCLIException and EIException are each logged with their own
			// message but all return the same EIException code; only a JSONException produces a
			// Fail result that carries a message.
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
	 * The command string is forwarded as given, without the quote escaping that serviceOptions
	 * applies, and is always sent as a Set request under the serviceStart key.
	 */
	private int serviceStart(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "serviceStart", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "serviceStart");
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
	 * This follows the same flow as serviceStart, with the serviceStop key and no quote escaping.
	 */
	private int serviceStop(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "serviceStop", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "serviceStop");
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

	private int serviceRestart(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "serviceRestart", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "serviceRestart");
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
	 * Status is sent as a Get request, and its reply is parsed by serviceStatusGetCmdParser, which
	 * takes only the raw reply and not raidcmd, before the shared output step.
	 */
	private int serviceStatus(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {

			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "serviceStatus", "Get");

			JSONObject obj = CommandHandler.serviceStatusGetCmdParser(oriResp);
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
