/*
 * Dispatches the pwrsche command line to one of four handlers based on its second token, and turns
 * the FSS agent's reply into the command's return code. execute splits the parameter string with
 * CommandHandler.cmdSplit and compares token 1, ignoring case, against list, add, edit and del.
 * Each handler sends the full unsplit string to CommandHandler.executeFSSCommand under its own
 * operation name, parses the reply and prints it through CommandHandler.generalOutputSetting.
 * Agent, CLI and EI failures map to RaidToolLib.EIException, while JSON errors map to
 * RaidToolLib.Fail.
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
 * Handles the pwrsche list, add, edit and del subcommands.
 */
public class Pwrsche implements ICommand{
	/**
	 * Output sink copied from the RaidCmd at the start of every execute call, so it holds the
	 * value from the most recent invocation.
	 */
	StdOutput stdOP;
	
	/**
	 * Returns the code chosen by the matching handler. Matching ignores case, so "LIST" and "list"
	 * take the same branch, and any other token 1 yields the unknown-parameter code.
	 */
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		
		stdOP =  raidcmd.stdOP;
		int retCode = 0;
		// Index 1 holds the subcommand, so the split must yield at least two tokens. With fewer,
		// the first branch returns the unknown-parameter code.
		String [] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// parameter 1 - target
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		else if ("list".equalsIgnoreCase(arrayParms[1])) {
			retCode = pwrscheList(raidcmd, arrayParms, strParams);
		} 
		
		else if("add".equalsIgnoreCase(arrayParms[1]))
		{
			retCode  = pwrscheAdd(raidcmd, arrayParms, strParams);
		}
		
		else if ("edit".equalsIgnoreCase(arrayParms[1])) {
			retCode  = pwrscheEdit(raidcmd, arrayParms, strParams);
		}
		else if("del".equalsIgnoreCase(arrayParms[1])) {
			retCode = pwrscheDelete(raidcmd, arrayParms, strParams);
		}

		else
		{
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		return retCode;
	}

	private int pwrscheList(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try
		{
			// Sends the whole original string rather than the split tokens, in "Get" mode. List is
			// the only pwrsche path that uses this mode.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pwrscheList", "Get");
			// The reply goes through the get-style parser keyed on "id", unlike add, edit and del,
			// which use the set-style parser.
			JSONObject obj =  CommandHandler.generalGetCmdParser(oriResp, "id");
			// Passes false here, while the three modifying handlers pass true, so a query result
			// gets a different output setting from a change result.
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);	
		}
		catch (AgentException e)
		{
			// Agent, CLI and EI failures all return the same EIException code; only the logged
			// message tells them apart.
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
			// A JSON parse error returns a Fail result carrying this fixed message instead of the
			// EIException code.
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		}
		catch (EIException e)
		{
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}

	}

	private int pwrscheAdd(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// The operation name given here is repeated to the parser on the next line, so the two
			// must change together; edit and del follow the same pattern with their own names.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pwrscheAdd", "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "pwrscheAdd");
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

	private int pwrscheEdit(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// Same flow as add, differing only in the operation name sent to the agent and to the
			// parser.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pwrscheEdit", "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "pwrscheEdit");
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

	private int pwrscheDelete(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// The operation name is "pwrscheDelete", although the subcommand token that selects
			// this handler is "del".
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pwrscheDelete", "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "pwrscheDelete");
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
}
