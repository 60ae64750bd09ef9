/*
 * Runs the single refreshdu operation on the FSS agent for every invocation, with no subcommand
 * dispatch. execute splits the parameters, then always calls refresh, which sends the original
 * string in "Set" mode, parses the reply with the set-style parser and prints it through
 * generalOutputSettingforcheckhost. Agent, CLI and EI errors map to RaidToolLib.EIException, and
 * JSON errors map to RaidToolLib.Fail.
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
 * Refresh du.
 */
public class Refreshdu implements ICommand{
	StdOutput stdOP;
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		
		stdOP =  raidcmd.stdOP;
		int retCode = 0;
		String [] arrayParms = CommandHandler.cmdSplit(strParams);
		// No length check or token match comes first, so any argument string, including one with
		// no subcommand, reaches refresh.
		retCode  = refresh(raidcmd, arrayParms, strParams);
	
		return  retCode;
	}
	
	private int refresh(RaidCmd raidcmd, String[] arrayParms, String cmdStr)
	{
		try{
			// The agent receives the full original string; the split tokens are not read inside
			// refresh.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "refreshdu", "Set");
			JSONObject obj =  CommandHandler.generalSetCmdParser(raidcmd, oriResp, "refreshdu");
			// Uses the checkhost output variant, unlike the generalOutputSetting call in the other
			// FSS handlers shown here.
			return CommandHandler.generalOutputSettingforcheckhost(raidcmd, obj, true);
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
