/*
 * Runs the set, get and delete subcommands for access control lists. The second token picks the
 * action, and each helper forwards the whole command string through
 * CommandHandler.executeFSSPathCommand with the third token as the path. It then turns the reply
 * into JSON with the set or get parser and prints it through generalOutputSetting, whose code is
 * returned. Agent, CLI and EI failures are logged and all map to RaidToolLib.EIException; JSON
 * failures return a Fail carrying a message.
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

public class Acl implements ICommand{
	/**
	 * Reassigned from raidcmd.stdOP at the start of every execute call, so it holds the stream of
	 * the most recent command.
	 */
	StdOutput stdOP;
	
	/**
	 * Token 0 is not inspected; token 1 is matched case-insensitively, so "acl GET /share" reaches
	 * aclGet. Fewer than two tokens or any other word reports an unknown parameter.
	 */
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}else if ("set".equalsIgnoreCase(arrayParms[1])) {
			retCode = aclSet(raidcmd ,arrayParms, strParams);
		}else if ("get".equalsIgnoreCase(arrayParms[1])) {
			retCode = aclGet(raidcmd ,arrayParms, strParams);
		}else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = aclDelete(raidcmd ,arrayParms, strParams);
		}else{
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		
		return retCode;
	}
	private int aclSet(RaidCmd raidcmd , String[] arrayParms , String cmdStr) {
		try {
			// escape already-escaped quotes once more before forwarding the command
			cmdStr = cmdStr.replace("\\\"", "\\\\\"");
			// After the escaping above, a token written as a\"b is sent as a\\"b; the whole
			// command string is forwarded, with the third token passed separately as the path.
			String oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, "aclSet", arrayParms[2],180,"Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "aclSet");
			
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}
	/**
	 * Unlike set and delete, the string is forwarded without extra escaping, with 60 and "Get";
	 * the reply is parsed by generalGetCmdParser keyed on "id" and printed as a read (flag false).
	 */
	private int aclGet(RaidCmd raidcmd , String[] arrayParms, String cmdStr ) {
		try {
			String oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, "aclGet", arrayParms[2], 60, "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "id");
			
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}
	/**
	 * Mirrors aclSet step for step, with "aclDelete" as the key for both execution and parsing, so
	 * the reply is judged as a change ("Set", flag true).
	 */
	private int aclDelete(RaidCmd raidcmd , String[] arrayParms, String cmdStr) {
		try {
			// escape already-escaped quotes once more before forwarding the command
			cmdStr = cmdStr.replace("\\\"", "\\\\\"");
			String oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, "aclDelete", arrayParms[2],180,"Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "aclDelete");
			
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}
}
