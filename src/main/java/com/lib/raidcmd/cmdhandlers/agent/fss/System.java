/*
 * Handles the system command, whose only accepted subcommand is iostat. That handler sends the
 * full command string as the systemIostat Get operation and parses the reply with the get parser
 * keyed on "name". It then prints the result through generalOutputSetting with the false flag.
 * Agent, CLI and EI failures return the EIException code, and JSON errors return Fail.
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

public class System implements ICommand {
	StdOutput stdOP;
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		this.stdOP = raidcmd.stdOP;
		int retCode = 0;
		// Index 1 is read only when present, so a bare "system" takes the unknown-parameter path.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		// Any subcommand other than iostat, matched without regard to case, also returns the
		// unknown-parameter code.
		if(arrayParms.length < 2) retCode = RaidToolLib.unknownParamter(raidcmd);
		else if("iostat".equalsIgnoreCase(arrayParms[1])) retCode = systemIostat(raidcmd, arrayParms, strParams);
		else retCode = RaidToolLib.unknownParamter(raidcmd);
		
		return retCode;
	}

	private int systemIostat(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "systemIostat", "Get");
			// The key argument "name" is passed to the get parser.
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "name");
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
