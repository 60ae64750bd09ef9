/*
 * Handles the replicate subcommands. execute picks a handler from the second token of the split
 * command. Each handler passes the whole unsplit command string to
 * CommandHandler.executeFSSCommand under its own operation name, in Get or Set mode, parses the
 * raw reply into a JSONObject and returns the code from CommandHandler.generalOutputSetting. Only
 * status is sent as Get and parsed on a key field; the other seven subcommands are Set calls,
 * parsed under the same operation name they were sent with. Failures are logged through
 * Tool.printErrorMsg and returned as RaidToolLib codes rather than thrown.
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

/**
 * parse the replicate command
 * 
 */

public class Replicate implements ICommand {
	/**
	 * Reassigned from the RaidCmd at the start of every execute call, so it always holds the
	 * output object of the most recent command this instance ran.
	 */
	StdOutput stdOP = null;

	/**
	 * Dispatches on the second token of the split command, matched without regard to case; the
	 * first token is not examined here. A command with fewer than two tokens gets the
	 * unknown-parameter code before any dispatch.
	 */
	public int execute(RaidCmd raidcmd, String strParams)
	{
		stdOP = raidcmd.stdOP;
		// The starting zero is never returned, since every branch below assigns retCode.
		int retCode = 0;
		
		// The tokens only choose the handler; each handler forwards strParams itself, unsplit, to
		// the agent.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// Checked first so arrayParms[1] is never read from an empty or one-token array.
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("create".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateCreate(raidcmd, arrayParms, strParams); 
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateShow(raidcmd, arrayParms, strParams); 
		} else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateDelete(raidcmd, arrayParms, strParams); 
		} else if ("options".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateOptions(raidcmd, arrayParms, strParams); 
		} else if ("restore".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateRestore(raidcmd, arrayParms, strParams); 
		} else if ("start".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateStart(raidcmd, arrayParms, strParams); 
		} else if ("stop".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateStop(raidcmd, arrayParms, strParams); 
		} else if ("timeout".equalsIgnoreCase(arrayParms[1])) {
			retCode = replicateTimeout(raidcmd, arrayParms, strParams); 
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Sends the command as the Set operation replicateCreate and parses the reply under that same
	 * name. It returns the code from generalOutputSetting called with true, the flag every Set
	 * handler in this class passes and status does not.
	 */
	private int replicateCreate(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateCreate", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateCreate");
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
	 * The only Get operation in this class. Its reply goes to generalGetCmdParser keyed on "name"
	 * rather than to the Set parser, and output is requested with false.
	 */
	private int replicateShow(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateShow", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "name");
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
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
	 * Same pattern as replicateCreate, under the operation name replicateDelete, which is passed
	 * both to the agent call and to the parser.
	 */
	private int replicateDelete(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateDelete", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateDelete");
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
	 * Set handler for the options subcommand; the operation name sent and parsed is
	 * replicateOptions, plural, unlike scheduleOption in the schedule handler.
	 */
	private int replicateOptions(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateOptions", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateOptions");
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
	 * Set handler sending and parsing under replicateRestore, with output flag true.
	 */
	private int replicateRestore(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateRestore", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateRestore");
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
	 * Set handler for replicateStart; its error mapping is the same as in the other handlers: EI
	 * code for agent, CLI and EI failures, Fail for JSON errors.
	 */
	private int replicateStart(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateStart", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateStart");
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
	 * Set handler for replicateStop, built the same way as replicateStart.
	 */
	private int replicateStop(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateStop", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateStop");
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
	 * Set handler for replicateTimeout. Like the others, it ignores arrayParms and relies on the
	 * agent to read any timeout value from the unsplit command string.
	 */
	private int replicateTimeout(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "replicateTimeout", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "replicateTimeout");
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
