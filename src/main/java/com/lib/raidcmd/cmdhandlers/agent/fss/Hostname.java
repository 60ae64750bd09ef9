/*
 * Gets or sets the host name depending only on the token count: with one token execute reads it,
 * and with two or more the second token itself is the new name, with no subcommand keyword. Both
 * paths pass the whole command line to CommandHandler.executeFSSCommand and print through
 * generalOutputSettingforcheckhost. Agent, CLI and EI failures map to RaidToolLib.EIException's
 * code, and JSON errors map to Fail.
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

public class Hostname implements ICommand {

	/**
	 * Reassigned from raidcmd.stdOP each time execute runs.
	 */
	StdOutput stdOP; 
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// Any token count of 0 or 1 goes to getHostName, so a lone command word is a read.
		if (arrayParms.length > 1) {
			retCode = setHostName(raidcmd, arrayParms, strParams);
		} else {
			retCode = getHostName(raidcmd, arrayParms, strParams);
		}
		
		return retCode;
	}
	/**
	 * Uses the chkName label with Get and parses the reply with
	 * getCmdParserByInsertingControllerId instead of a keyed get parser.
	 */
	private int getHostName(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "chkName", "Get");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp);
			retCode = CommandHandler.generalOutputSettingforcheckhost(raidcmd, obj, true);
   		
		} catch (AgentException e) {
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
	private int setHostName(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// arrayParms[1] is passed as the extra argument along with 180; execute calls this
			// only when that token exists.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "hostname", arrayParms[1], 180, "Set");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "hostname");
			retCode = CommandHandler.generalOutputSettingforcheckhost(raidcmd, obj, true);
    		
		} catch (AgentException e) {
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
