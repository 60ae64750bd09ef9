/*
 * Handles synccloud subcommands chosen by an exact, case-sensitive match on the second token:
 * start, stop, status, tasklist and usr. Each subcommand method is a thin wrapper that picks a
 * property key and forwards to executeSetCmd or executeGetCmd. Those two methods call the
 * six-argument executeFSSCommand with a Set or Get request, parse the reply and print it. Unlike
 * Service and Share, output is produced with generalOutputSetting's flag set to false.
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

public class Synccloud implements ICommand {
	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;

		// Get parameter array
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		if (arrayParms.length >= 2) {
			// A String switch compares with equals, so "Start" or "STATUS" fall through to default
			// and report an unknown parameter, unlike the equalsIgnoreCase checks used by the
			// other handlers.
			switch (arrayParms[1]) {
			case "start":
				retCode = cmdStart(raidcmd, arrayParms, strParams);
				break;
			case "stop":
				retCode = cmdStop(raidcmd, arrayParms, strParams);
				break;
			case "status":
				retCode = cmdStatus(raidcmd, arrayParms, strParams);
				break;
			case "tasklist":
				retCode = cmdTaskList(raidcmd, arrayParms, strParams);
				break;
			case "usr":
				retCode = cmdUser(raidcmd, arrayParms, strParams);
				break;
			default:
				retCode = RaidToolLib.unknownParamter(raidcmd);
			}
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}

		return retCode;
	}

	/**
	 * This is the shared Set path: the raw command string, property key and vvid are forwarded,
	 * and the reply is read by generalSetCmdParser under the same property key.
	 */
	private int executeSetCmd(RaidCmd raidcmd, String[] arrayParms, String cmdStr, String propertyKey, String vvid) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey, vvid,
					180, "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, propertyKey);
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);

		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

	/**
	 * This is the shared Get path: kwArgs names the reply fields that generalGetCmdParser
	 * extracts, for example cloudDatabase and cloudStatus for status.
	 */
	private int executeGetCmd(RaidCmd raidcmd, String[] arrayParms, String cmdStr, String propertyKey, String vvid, String... kwArgs) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, propertyKey, vvid,
					180, "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, kwArgs);
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);

		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
	}

	private int cmdStart(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		// vvid receives arrayParms[1], which is the subcommand word itself, here "start"; stop and
		// status pass their own word in the same way.
		return executeSetCmd(raidcmd, arrayParms, cmdStr, "synccloudStart", arrayParms[1]);
	}

	private int cmdStop(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		return executeSetCmd(raidcmd, arrayParms, cmdStr, "synccloudStop", arrayParms[1]);
	}

	private int cmdStatus(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		return executeGetCmd(raidcmd, arrayParms, cmdStr, "synccloudStatus", arrayParms[1], "cloudDatabase", "cloudStatus");
	}

	private int cmdUser(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		// Exactly four tokens with -u as the third (case-insensitive) send a Set, for example
		// [cmd, usr, -u, name]. Exactly two tokens read back user and uid. Three tokens, or four
		// without -u, are logged as a NASCLIException and return the EIException code without
		// calling executeFSSCommand.
		if (arrayParms.length == 4 && arrayParms[2].equalsIgnoreCase("-u")) {
			return executeSetCmd(raidcmd, arrayParms, cmdStr, "synccloudUsr", arrayParms[1]);
		} else if (arrayParms.length == 2) {
			return executeGetCmd(raidcmd, arrayParms, cmdStr, "synccloudUsr", arrayParms[1], "user", "uid");
		} else {
			Tool.printErrorMsg("Failed to execute command", new NASCLIException(16, cmdStr));
			return RaidToolLib.EIException(raidcmd);
		}
	}

	private int cmdTaskList(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		// Tasklist passes null as vvid and extracts only the uniqueID field.
		return executeGetCmd(raidcmd, arrayParms, cmdStr, "synccloudTasklist", null, "uniqueID");
	}

}
