/*
 * Handles the syslog command through four subcommands: status, act, view and options. Each handler
 * sends the whole command string to executeFSSCommand under its own operation key and parses the
 * reply. status and view read with the get parser and a key argument, act always writes, and
 * options reads or writes depending on the token count. Every handler passes true to
 * generalOutputSetting. Execution exceptions return the EIException code and JSON errors return
 * Fail.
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

public class Syslog implements ICommand{
	StdOutput stdOP;
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		this.stdOP = raidcmd.stdOP;
		int retCode = 0;
		// Index 1 is read only when present, so a bare "syslog" takes the unknown-parameter path.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		if(arrayParms.length < 2) retCode = RaidToolLib.unknownParamter(raidcmd);
		else if("status".equalsIgnoreCase(arrayParms[1])) retCode = syslogStatus(raidcmd, arrayParms, strParams);
		else if("act".equalsIgnoreCase(arrayParms[1])) retCode = syslogAct(raidcmd, arrayParms, strParams);
		else if("view".equalsIgnoreCase(arrayParms[1])) retCode = syslogView(raidcmd, arrayParms, strParams);
		else if("options".equalsIgnoreCase(arrayParms[1])) retCode = syslogOptions(raidcmd, arrayParms, strParams);
		else retCode = RaidToolLib.unknownParamter(raidcmd);
		
		return retCode;
	}
	private int syslogStatus(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "syslogStatus", "Get");
			// The get parser also receives "enabled" as a key argument, unlike the one-argument
			// form used elsewhere.
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "enabled");
			// All syslog handlers pass true here, while Sysconfig and System pass false.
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
	private int syslogAct(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			// Always a Set operation, whatever the token count; any arguments reach the agent only
			// inside cmdStr.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "syslogAct", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "syslogAct");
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
	private int syslogView(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "syslogView", "Get");
			// Passes "totalpages" as the parser key, where status used "enabled".
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "totalpages");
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
	private int syslogOptions(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			// Two or fewer tokens means a read: "syslog options" sends Get, while "syslog options
			// X" sends Set.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "syslogOptions", (arrayParms.length <=2) ? "Get" : "Set");
			// Both modes go through the set parser with the syslogOptions key, so the parser sees
			// the same name whether the operation was Get or Set.
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "syslogOptions");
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
