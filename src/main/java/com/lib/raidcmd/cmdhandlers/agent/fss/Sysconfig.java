/*
 * Handles the sysconfig command by routing its second token to handlers for password policy, TCP
 * keepalive and read-ahead settings. Each handler forwards the whole raw command string to
 * CommandHandler.executeFSSCommand with an operation key and a Get or Set mode. It then parses the
 * reply with the matching get or set parser and passes the JSON to generalOutputSetting, whose int
 * becomes the command's return code. Whether a handler reads or writes depends on how many tokens
 * follow the subcommand.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

/**
 * Holds no state besides stdOP; each execute call splits its own input and returns the code of the
 * branch it picks.
 */
public class Sysconfig implements ICommand{
	/**
	 * Copied from the RaidCmd at the start of every execute call, so it refers to the most recent
	 * caller's output.
	 */
	StdOutput stdOP;
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		this.stdOP = raidcmd.stdOP;
		int retCode = 0;
		// A command with no subcommand is reported through unknownParamter.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		if(arrayParms.length < 2) retCode = RaidToolLib.unknownParamter(raidcmd);
		else if("pwdpolicy".equalsIgnoreCase(arrayParms[1])) retCode = sysconfigPwdpolicy(raidcmd, arrayParms, strParams);
		else if("tcpkeepalive".equalsIgnoreCase(arrayParms[1])) retCode = sysconfigTcpkeepalive(raidcmd, arrayParms, strParams);
		else if("rah".equalsIgnoreCase(arrayParms[1])) {
			// For rah, any token after the subcommand means a write: "sysconfig rah" has two
			// tokens and reads, while "sysconfig rah X" has three and goes to the Set handler.
			if(arrayParms.length > 2) retCode = sysconfigRahSet(raidcmd, arrayParms, strParams);
			else retCode = sysconfigRahGet(raidcmd, strParams);
		}
		else retCode = RaidToolLib.unknownParamter(raidcmd);
		
		// Every branch above assigns retCode, so the initial 0 is never what gets returned.
		return retCode;
	}

	private int sysconfigRahSet(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = "";
			JSONObject obj = null;
			// The original command string is sent, not the split tokens; arrayParms was only used
			// to choose this path.
			oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysconfigRah", "Set");
			// Unlike the other set handlers, this one passes an empty name to the set parser
			// instead of its operation key.
			obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "");
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);			
		} 
		catch (AgentException e) {
			// Agent, CLI and EI failures all return the same EIException code; only the logged
			// message tells them apart.
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		} 
		catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			// JSON errors, from parsing or from reshaping, return Fail with a fixed message
			// instead of the EI code.
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} 
		catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

	private int sysconfigRahGet(RaidCmd raidcmd, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysconfigRah", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
			JSONArray tmp = new JSONArray();
			// getJSONArray throws JSONException if "data" is missing or is not an array, and that
			// exception ends in the parse-failure branch.
			tmp = obj.getJSONArray("data");
			JSONObject tmpObj = new JSONObject();
			Map<String, String> dataMap = new HashMap<String, String>();
			obj.remove("data");
			// Only the first element is read; on an empty array getJSONObject(0) throws
			// JSONException.
			tmpObj = tmp.getJSONObject(0);
			// Renames the key, so data [{"read-ahead":"X", ...}] becomes data [{"rah":"X"}],
			// dropping any other fields of that element; the map is wrapped as a JSON object when
			// it is put into the array.
			dataMap.put("rah", tmpObj.getString("read-ahead"));
			JSONArray tempArr = new JSONArray();
			tempArr.put(dataMap);
			obj.put("data", tempArr);
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}
		catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		} 
		catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} 
		catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

	private int sysconfigTcpkeepalive(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = "";
			JSONObject obj = null;
	
			// Exactly two tokens (command plus subcommand) means a read; any extra token switches
			// to Set.
			if(arrayParms.length == 2){
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysconfigTcpkeepalive", "Get");
				obj = CommandHandler.generalGetCmdParser(oriResp);
			}
			else{
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysconfigTcpkeepalive", "Set");
				// The set parser receives the operation key here, unlike the rah Set path.
				obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "sysconfigTcpkeepalive");
			}
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			
		}catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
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

	private int sysconfigPwdpolicy(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		try {
			String oriResp = "";
			JSONObject obj = null;
	
			if(arrayParms.length == 2){
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysconfigPwdpolicy", "Get");
				obj = CommandHandler.generalGetCmdParser(oriResp);
			}
			else{
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "sysconfigPwdpolicy", "Set");
				obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "sysconfigPwdpolicy");
			}
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			
		}catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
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
