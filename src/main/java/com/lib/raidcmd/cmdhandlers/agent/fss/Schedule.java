/*
 * Handles schedule subcommands: status, delete, options and create. execute chooses a handler from
 * the second token. Each handler sends the unsplit command string to the FSS agent through
 * CommandHandler.executeFSSCommand, parses the reply into a JSONObject and returns the code from
 * generalOutputSetting. status is the single Get call, parsed on the "name" key with output flag
 * false; the three Set calls parse under their own operation names and pass true. Exceptions are
 * logged and converted to RaidToolLib codes, so execute always returns an int.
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
 * parse the schedule command
 * 
 */

public class Schedule implements ICommand {
	/**
	 * Overwritten with raidcmd.stdOP each time execute runs.
	 */
	StdOutput stdOP = null;

	/**
	 * Dispatches on the second token, matched without case; fewer than two tokens and unknown
	 * tokens return the unknown-parameter code.
	 */
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		// Every branch below assigns retCode, so this zero is never what execute returns.
		int retCode = 0;
		
		// Only arrayParms[1] decides the branch; the handlers send strParams, not the tokens.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = scheduleShow(raidcmd, arrayParms, strParams); 
		} else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = scheduleDelete(raidcmd, arrayParms, strParams); 
		} else if ("options".equalsIgnoreCase(arrayParms[1])) {
			retCode = scheduleOption(raidcmd, arrayParms, strParams); 
		} else if ("create".equalsIgnoreCase(arrayParms[1])) {
			retCode = scheduleCreate(raidcmd, arrayParms, strParams); 
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		
		return retCode;
	}

	/**
	 * Get operation scheduleShow; the reply is parsed by generalGetCmdParser on the "name" key,
	 * the same way replicate status is.
	 */
	private int scheduleShow(RaidCmd raidcmd, String[] arrayParms, String cmdStr){
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "scheduleShow", "Get");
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
	 * Set operation scheduleDelete, sent and parsed under the same name, with output flag true.
	 */
	private int scheduleDelete(RaidCmd raidcmd, String[] arrayParms, String cmdStr){
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "scheduleDelete", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "scheduleDelete");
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
	 * Handles the "options" token but sends the singular operation name scheduleOption, and parses
	 * the reply under that same singular name.
	 */
	private int scheduleOption(RaidCmd raidcmd, String[] arrayParms, String cmdStr){
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "scheduleOption", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "scheduleOption");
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
	 * Set operation scheduleCreate. It follows the same steps and error mapping as the other Set
	 * handlers, so a change to that shared pattern must be repeated in each one.
	 */
	private int scheduleCreate(RaidCmd raidcmd, String[] arrayParms, String cmdStr){
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "scheduleCreate", "Set");			
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "scheduleCreate");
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
