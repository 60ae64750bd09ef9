/*
 * Handles the sysinfo command, accepting network, cpu or memory as the second token; all three go
 * to one handler that issues the sysinfoNetwork Get operation with the full command string. The
 * reply is parsed by getCmdParserByInsertingControllerId with "Interface" as its key and then
 * printed through generalOutputSetting. Agent, CLI and EI failures return the EIException code,
 * and JSON errors return Fail.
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

public class Sysinfo implements ICommand{
	StdOutput stdOP;
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		this.stdOP = raidcmd.stdOP;
		int retCode = 0;
		// Index 1 is read only when present, so a bare "sysinfo" takes the unknown-parameter path.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		if(arrayParms.length < 2) retCode = RaidToolLib.unknownParamter(raidcmd);
		else if("network".equalsIgnoreCase(arrayParms[1])) retCode = sysinfoNetwork(raidcmd, arrayParms, strParams);
		else if("cpu".equalsIgnoreCase(arrayParms[1])) retCode = sysinfoNetwork(raidcmd, arrayParms, strParams);
		else if("memory".equalsIgnoreCase(arrayParms[1])) retCode = sysinfoNetwork(raidcmd, arrayParms, strParams);
		else retCode = RaidToolLib.unknownParamter(raidcmd);
		
		return retCode;
	}
	/**
	 * Serves all three subcommands; the forwarded cmdStr still carries whichever subcommand token
	 * the user typed, while the operation key stays sysinfoNetwork.
	 */
	private int sysinfoNetwork(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysinfoNetwork", "Get");	
			// Uses a different parser from the plain get handlers and passes "Interface" as its
			// key argument.
			JSONObject obj =  CommandHandler.getCmdParserByInsertingControllerId(oriResp, "Interface");	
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
}
