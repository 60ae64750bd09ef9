/*
 * Handles the HA command, whose only subcommand is status, matched ignoring case; a missing or
 * different second token returns RaidToolLib.unknownParamter's code.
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

public class HA implements ICommand {

	/**
	 * Reassigned from raidcmd.stdOP each time execute runs.
	 */
	StdOutput stdOP; 
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// arrayParms[1] is read only when present; a bare command is an unknown parameter.
		if(arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = HAStatus(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}

		return retCode;
	}
	
	/**
	 * Sends the whole command line as a Get labelled HAStatus, reads the reply with
	 * generalGetCmdParser keyed on "HADetailStageA", and returns generalOutputSetting's code with
	 * the flag set to true.
	 */
	private int HAStatus(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "HAStatus", "Get");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "HADetailStageA");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
    		
		} catch (AgentException e) {
			// Agent, CLI and EI failures all return RaidToolLib.EIException's code; only a
			// JSONException gets the separate Fail result.
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
}
