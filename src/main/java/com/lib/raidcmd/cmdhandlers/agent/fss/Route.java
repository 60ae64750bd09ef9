/*
 * Handles route subcommands by sending the full command string to the FSS agent and printing the
 * parsed reply. show uses a Get call whose reply is reshaped by a parser that inserts controller
 * ids under the "datalink" key. add and delete are Set calls, and an add whose third token is
 * SlotA or SlotB goes through a separate redundant path. Every handler calls generalOutputSetting
 * with false and maps exceptions to RaidToolLib codes the same way.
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

public class Route implements ICommand
{
	/**
	 * Refreshed from raidcmd on each execute call.
	 */
	StdOutput stdOP = null;
	public int execute(RaidCmd raidcmd, String strParams)
	{
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		// Guards arrayParms[1]; a command with fewer than two tokens never reaches the subcommand
		// checks.
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("show".equalsIgnoreCase(arrayParms[1]))
		{
			retCode = showRouting(raidcmd, arrayParms, strParams);
		} else if ("add".equalsIgnoreCase(arrayParms[1])) {
			// For add, the third token chooses the path: "slota" or "SLOTB" in any case goes to
			// addRoutingRedundant, and any other third token goes to the plain addRouting.
			if ("SlotA".equalsIgnoreCase(arrayParms[2])){				
				retCode = addRoutingRedundant(raidcmd, arrayParms, strParams); 
			} else if ("SlotB".equalsIgnoreCase(arrayParms[2])){
				retCode = addRoutingRedundant(raidcmd, arrayParms, strParams); 
			}else{			
				retCode = addRouting(raidcmd, arrayParms, strParams); 
			}	
		}else if ("delete".equalsIgnoreCase(arrayParms[1])){
			retCode = deleteRouting(raidcmd, arrayParms, strParams); 			
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		return retCode;
	}

	/**
	 * Public like the other handlers here. It sends a Get named RouteShow and parses the reply
	 * with getCmdParserByInsertingControllerId on "datalink", not with the "name"-keyed parser
	 * used by status commands.
	 */
	public int showRouting(RaidCmd raidcmd, String[] arrayParms, String cmdStr){
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RouteShow", "Get");
			JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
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
	 * Set operation RouteAdd, parsed under the same name; unlike the replicate and schedule Set
	 * handlers, it passes false to generalOutputSetting.
	 */
	public int addRouting(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{		
		try {			
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RouteAdd", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RouteAdd");
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (JSONException e) {
			// JSON errors become a Fail code with a fixed message; agent, CLI and EI errors all
			// return the single EI code.
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

	/**
	 * Differs from addRouting only in the parser: the reply goes through generalSetOneCmdParser
	 * instead of generalSetCmdParser.
	 */
	public int deleteRouting(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{			
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RouteDelete", "Set");
			JSONObject obj = CommandHandler.generalSetOneCmdParser(raidcmd, oriResp, "RouteDelete");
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
	 * Reached only when the third token is SlotA or SlotB, so arrayParms[2] is present here.
	 */
	public int addRoutingRedundant(RaidCmd raidcmd, String[] arrayParms, String cmdStr){
		try {
			// Uses the longer executeFSSCommand overload, passing the slot token as given (for
			// example "slotB" stays "slotB") and the number 180 in addition to the command string,
			// operation name and mode.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RouteAddRedundant", arrayParms[2], 180, "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RouteAddRedundant");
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
}
