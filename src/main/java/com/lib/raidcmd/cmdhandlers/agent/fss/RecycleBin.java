/*
 * Routes the recyclebin subcommands (config, enable, disable, clear, priv_set and recover) to
 * handlers that each send one operation to the FSS agent and print the parsed reply. execute
 * splits the parameters with CommandHandler.cmdSplit and matches token 1 without regard to case;
 * too few tokens or an unmatched word returns RaidToolLib.unknownParamter. Enable, disable,
 * priv_set and recover use the longer executeFSSCommand overload, which also receives the last
 * token and the value 180. Config and clear use the short form. Every handler maps agent, CLI and
 * EI errors to RaidToolLib.EIException and JSON errors to RaidToolLib.Fail.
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

public class RecycleBin implements ICommand{
	/**
	 * Copied from the RaidCmd on each execute call.
	 */
	StdOutput stdOP;
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		
		stdOP =  raidcmd.stdOP;
		int retCode = 0;
		// Token 1 names the subcommand; the handlers still receive both the tokens and the
		// original string, and the original string is what goes to the agent.
		String [] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// Guards the arrayParms[1] read below; a split with fewer than two tokens would otherwise
		// throw ArrayIndexOutOfBoundsException.
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		else if ("config".equalsIgnoreCase(arrayParms[1])) {
			retCode  = recycleBinConfig(raidcmd, arrayParms, strParams);
		}
		
		else if("enable".equalsIgnoreCase(arrayParms[1]))
		{
			retCode  = recycleBinEnable(raidcmd, arrayParms, strParams);
		}
		
		else if ("disable".equalsIgnoreCase(arrayParms[1])) {
			retCode  = recycleBinDisable(raidcmd, arrayParms, strParams);

		}
		else if ("clear".equalsIgnoreCase(arrayParms[1])) {
			retCode = recycleBinClear(raidcmd, arrayParms, strParams);

		}
		else if ("priv_set".equalsIgnoreCase(arrayParms[1])) {
			retCode = recycleBinPrivSet(raidcmd, arrayParms, strParams);

		}
		else if ("recover".equalsIgnoreCase(arrayParms[1])) {
			retCode = recycleBinRecover(raidcmd, arrayParms, strParams);

		}
		
		else
		{
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		return retCode;
	}
	
	private int recycleBinPrivSet(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// Passes the final token as an extra argument alongside the full string. For tokens
			// {a, priv_set, b}, b is passed; with only two tokens, the subcommand word "priv_set"
			// itself is passed.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinPrivSet", arrayParms[arrayParms.length-1],180, "Set");
			// The parser is given the same operation name as the command, so a rename has to touch
			// both arguments.
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinPrivSet");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		}
		catch (AgentException e)
		{
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e)
		{
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (JSONException e)
		{
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}

	}
	
	private int recycleBinConfig(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		String oriResp = null;
		JSONObject obj = null;
		try{
			// without setting values the current config is queried
			if(arrayParms.length<5){
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinGetConfig", "Get");
				// The get result is still read with the set-style parser and printed with the
				// set-style flag on the next step, so get and set share one output format.
				obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinGetConfig");
			}
			else{
			oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinSetConfig", "Set");
			obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinSetConfig");
			}
			// obj is assigned on both branches before this line, so it is never passed here as
			// null from the initial assignment.
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		}
		catch (AgentException e)
		{
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e)
		{
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (JSONException e)
		{
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}

	}
	
	
	private int recycleBinEnable(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// With exactly two tokens, arrayParms[length-1] is the word "enable", because nothing
			// follows the subcommand.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinEnable", arrayParms[arrayParms.length-1],180, "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinEnable");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		}
		catch (AgentException e)
		{
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e)
		{
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (JSONException e)
		{
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}

	}

	private int recycleBinDisable(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// Same shape as enable, differing only in the operation name given to the agent and
			// the parser.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinDisable", arrayParms[arrayParms.length-1],180, "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinDisable");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		}
		catch (AgentException e)
		{
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e)
		{
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (JSONException e)
		{
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

	private int recycleBinClear(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// Unlike enable or recover, clear uses the overload without the trailing token or the
			// value 180.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinClear", "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinClear");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		}
		catch (AgentException e)
		{
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e)
		{
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (JSONException e)
		{
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}
	
	private int recycleBinRecover(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// The last token is forwarded just as in enable; for tokens {a, recover, b}, b is the
			// extra argument.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "RecycleBinRecover", arrayParms[arrayParms.length-1],180, "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "RecycleBinRecover");
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);
		}
		catch (AgentException e)
		{
			// The error handling matches every other handler in this class: three exception types
			// give the EIException code, and JSON errors give a Fail result.
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e)
		{
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (JSONException e)
		{
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}
	
	
	}
