/*
 * Routes antivirus subcommands to five helpers, each of which forwards the raw command string
 * through CommandHandler and prints the parsed JSON with generalOutputSetting. execute uses tokens
 * 1 and 2 and the token count to decide whether a request reads state or changes it. Each helper
 * picks a property key, switching it when a flag such as -f, -d or -r appears. That key also
 * selects which executeFSSCommand or executeFSSPathCommand form is called and which parser reads
 * the reply. Errors are handled the same way in every helper: execution failures map to
 * EIException and JSON failures to Fail.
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

public class Antivirus implements ICommand{
	StdOutput stdOP;
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}else if ("schedule".equalsIgnoreCase(arrayParms[1])) {
			// Token 2 is compared case-sensitively here, although token 1 was matched ignoring
			// case; only the five listed words reach antivirusSchedule.
			switch (arrayParms[2]) {
			case "options":
			case "create": 
			case "delete": 
			case "execute": 
			case "stop": 
				retCode = antivirusSchedule(raidcmd ,arrayParms, strParams);
				break;
			default:
				retCode = RaidToolLib.unknownParamter(raidcmd);
				break;
			}
		}else if ("service".equalsIgnoreCase(arrayParms[1])) {
			// All three words, including status, go to antivirusService, which always runs in
			// "Set" mode.
			switch (arrayParms[2]) {
			case "disable": 
			case "enable": 
			case "status": 
				retCode = antivirusService(raidcmd ,arrayParms, strParams);
				break;
			default:
				retCode = RaidToolLib.unknownParamter(raidcmd);
				break;
			}
		}else if ("quarantine".equalsIgnoreCase(arrayParms[1])) {
			// No subcommand check is made here; antivirusQuarantine decides between read and
			// change by scanning for -d or -r.
			retCode = antivirusQuarantine(raidcmd ,arrayParms, strParams);
		}else{
			// A String switch compares with equals, so these words must be lower case. For the
			// first four, the bare keyword reads and any extra token changes: "antivirus pua"
			// reads, "antivirus pua enable" sets.
			switch (arrayParms[1]) {
			case "options":
			case "whitelist":
			case "pua": 
			case "filetype": 
				if (arrayParms.length <= 2) {
					retCode = antivirusGet(raidcmd ,arrayParms, strParams);
				}else{
					retCode = antivirusSetting(raidcmd ,arrayParms, strParams);
				}
				break;
			case "scanstart": 
			case "scanstop": 
				retCode = antivirusSetting(raidcmd ,arrayParms, strParams);
				break;
			case "info": 
				retCode = antivirusGet(raidcmd ,arrayParms, strParams);
				break;
			// Exactly two tokens reads the update state; anything longer goes to antivirusSetting,
			// which forces the antivirusSingleCommand key for update.
			case "update": 
				if (arrayParms.length == 2) {
					retCode = antivirusGet(raidcmd ,arrayParms, strParams);
				}else{
					retCode = antivirusSetting(raidcmd ,arrayParms, strParams);
				}
				break;
			case "status": 
				retCode = antivirusGet(raidcmd ,arrayParms, strParams);
				break;
			case "log": 
				// Changes when there are more than two tokens and either at most four tokens or
				// token 2 is -d. For example, "log x" (3 tokens) sets, "log -d a b c" (6) sets,
				// "log a b c d" (6) reads, and "log" (2) reads.
				if (arrayParms.length != 2 && (arrayParms.length <= 4 || "-d".equalsIgnoreCase(arrayParms[2]))) {
					retCode = antivirusSetting(raidcmd ,arrayParms, strParams);
				}else{
					retCode = antivirusGet(raidcmd ,arrayParms, strParams);
				}
				break;
			default:
				retCode = RaidToolLib.unknownParamter(raidcmd);
				break;
			}
		}
		
		return retCode;
	}
	/**
	 * Scans every token for an exact "-f". If one is found, the antivirusSingleCommand key is used
	 * with the fourth token, 180 and "Set"; otherwise antivirusSchedule is sent through the
	 * shorter form. The same key is then handed to the parser.
	 */
	private int antivirusSchedule(RaidCmd raidcmd , String[] arrayParms, String cmdStr ) {
		try {

			String propertyKey = "antivirusSchedule";
			String oriResp ="";
			int index = 0;
			for (int i = 0; i < arrayParms.length; i++) {
				String arg = arrayParms[i];
				if ("-f".equals(arg)) {
					propertyKey = "antivirusSingleCommand";
					index = i;
					break;
				}
			}
			if ("antivirusSingleCommand".equals(propertyKey)) {
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey, arrayParms[3] ,180,"Set");
			}else{
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey ,"Set");
			}

			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, propertyKey);
			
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
	private int antivirusService(RaidCmd raidcmd , String[] arrayParms, String cmdStr ) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "antivirusService" ,"Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "antivirusService");
			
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
	 * A case-sensitive -d or -r anywhere turns this into a change that passes token 2 and uses the
	 * set parser. Otherwise it reads with antivirusGet through the controller-inserting parser
	 * with an empty key. isSet follows the branch taken, so output matches the parser used.
	 */
	private int antivirusQuarantine(RaidCmd raidcmd , String[] arrayParms, String cmdStr ) {
		try {
			String propertyKey = "antivirusGet";
			String oriResp ="";
			int index = 0;
			for (int i = 0; i < arrayParms.length; i++) {
				String arg = arrayParms[i];
				if ("-d".equals(arg) || "-r".equals(arg)) {
					propertyKey = "antivirusSingleCommand";
					index = i;
					break;
				}
			}

			JSONObject obj = null;
			boolean isSet = false;
			if ("antivirusSingleCommand".equals(propertyKey)) {
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey, arrayParms[2], 180, "Set");
				obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, propertyKey);
				isSet = true;
			}else{
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey ,"Get");
				obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "");
				isSet = false;
			}
			
			return CommandHandler.generalOutputSetting(raidcmd, obj, isSet);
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
	 * Maps token 1 to the key the reply parser needs. A token not listed leaves the key empty, and
	 * the reply then goes to generalGetCmdParser with "".
	 */
	private int antivirusGet(RaidCmd raidcmd , String[] arrayParms, String cmdStr ) {
		try {
			String key = "";
			switch (arrayParms[1]) {
			case "options":
				key = "controller"; 
				break;
			case "info": 
				key = "controller"; 
				break;
			case "status": 
				key = "uuid";
				key = "controller"; 
				break;
			case "log": 
				key = "controller"; 
				break;
			case "filetype":
				key = "isEnabled"; 
				break;
			case "update":
				key = "controller"; 
				break;
			case "whitelist":
				key = "status"; 
				break;
			case "pua":
				key = "status"; 
				break;
			default:
				break;
			}
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "antivirusGet", "Get");
			JSONObject obj = null;
			// Only the "controller" key takes the parser that inserts a controller id. filetype
			// uses isEnabled, whitelist and pua use status, and these go to generalGetCmdParser.
			if ("controller".equals(key)) {
				obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, key);
			}else{
				obj = CommandHandler.generalGetCmdParser(oriResp, key);
			}
			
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
	 * There are three routes. "update" always uses antivirusSingleCommand with token 2. Otherwise
	 * an exact "-f" anywhere selects antivirusSingleFolderCommand through the path form. Any other
	 * command uses antivirusSet without extra arguments.
	 */
	private int antivirusSetting(RaidCmd raidcmd , String[] arrayParms, String cmdStr ) {
		try {

			String propertyKey = "antivirusSet";
			String oriResp ="";
			int index = 0;
			if (!"update".equals(arrayParms[1])) {
				for (int i = 0; i < arrayParms.length; i++) {
					String arg = arrayParms[i];
					if ("-f".equals(arg)) {
						propertyKey = "antivirusSingleFolderCommand";
						index = i;
						break;
					}
				}
			}else{
				propertyKey = "antivirusSingleCommand";
			}
			
			if ("antivirusSingleCommand".equals(propertyKey)) {
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey, arrayParms[2] ,180,"Set");
			}else if ("antivirusSingleFolderCommand".equals(propertyKey)) {
				// The token right after -f is the path, so "antivirus scanstart -f /vol/a" passes
				// "/vol/a".
				oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, propertyKey, arrayParms[index+1] ,180,"Set");
			}else{
				oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey ,"Set");
			}

			// The key chosen above also selects how the reply is parsed, so execution and parsing
			// always agree on it.
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, propertyKey);
			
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
