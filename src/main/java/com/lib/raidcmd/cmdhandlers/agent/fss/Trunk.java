/*
 * Handles the trunk command through three subcommands: add and delete are Set operations, and show
 * is a Get. Each handler sends the full command string under its own operation key. Add and delete
 * parse the reply with the set parser under that same key, and show uses the single-argument get
 * parser. Add and delete print with the false flag and show with true. Agent, CLI and EI failures
 * return the EIException code, and JSON errors return Fail with a fixed parse message.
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

public class Trunk implements ICommand{
	StdOutput stdOP;
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		this.stdOP = raidcmd.stdOP;
		int retCode = 0;
		// Index 1 is read only when present, so a bare "trunk" takes the unknown-parameter path.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		// Subcommands are matched without regard to case, so "ADD" and "add" reach the same
		// handler.
		if(arrayParms.length < 2) retCode = RaidToolLib.unknownParamter(raidcmd);
		else if("add".equalsIgnoreCase(arrayParms[1])) retCode = trunkAdd(raidcmd, arrayParms, strParams);
		else if("delete".equalsIgnoreCase(arrayParms[1])) retCode = trunkDelete(raidcmd, arrayParms, strParams);
		else if("show".equalsIgnoreCase(arrayParms[1])) retCode = trunkShow(raidcmd, arrayParms, strParams);
		else retCode = RaidToolLib.unknownParamter(raidcmd);
		
		return retCode;
	}
	private int trunkAdd(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
			try {
				// No arguments are checked here; whatever follows "add" reaches the agent only
				// inside cmdStr.
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "trunkAdd", "Set");
				// The set parser gets the same name as the operation key, trunkAdd.
				JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "trunkAdd");
				return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			}catch (AgentException e) {
				Tool.printErrorMsg("Failed to execute agent command", e);
				return RaidToolLib.EIException(raidcmd);
			}
			catch (NASCLIException e) {
				Tool.printErrorMsg("Failed to execute cli command",e);
				return RaidToolLib.EIException(raidcmd);
			} catch (JSONException e) {
				Tool.printErrorMsg("Failed to parse parameter", e);
				return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
			} catch (EIException e) {
				Tool.printErrorMsg("Failed to execute ei command", e);
				return RaidToolLib.EIException(raidcmd);
			}
	}
	private int trunkDelete(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
			try {	
				// Like add, deletion is sent as Set, with its arguments carried only in cmdStr.
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "trunkDelete", "Set");
				JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp,"trunkDelete");
				return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			}catch (AgentException e) {
				Tool.printErrorMsg("Failed to execute agent command", e);
				return RaidToolLib.EIException(raidcmd);
			}
			catch (NASCLIException e) {
				Tool.printErrorMsg("Failed to execute cli command",e);
				return RaidToolLib.EIException(raidcmd);
			} catch (JSONException e) {
				Tool.printErrorMsg("Failed to parse parameter", e);
				return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
			} catch (EIException e) {
				Tool.printErrorMsg("Failed to execute ei command", e);
				return RaidToolLib.EIException(raidcmd);
			}
	}
	private int trunkShow(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
			try{
				// Show ignores any tokens after the subcommand for mode selection; it always sends
				// Get.
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "trunkShow", "Get");
				JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
				// Show passes true here, unlike add and delete.
				return CommandHandler.generalOutputSetting(raidcmd, obj, true);
			}catch (AgentException e) {
				Tool.printErrorMsg("Failed to execute agent command", e);
				return RaidToolLib.EIException(raidcmd);
			}
			catch (NASCLIException e) {
				Tool.printErrorMsg("Failed to execute cli command",e);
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
