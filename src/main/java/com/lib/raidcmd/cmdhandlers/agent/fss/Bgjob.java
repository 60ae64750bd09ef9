/*
 * Handles the bgjob status and delete subcommands by forwarding the whole command string to the
 * file service through CommandHandler.executeFSSCommand, as a bgjobStatus Get or a bgjobDelete
 * Set. Both paths parse the reply with the key-less generalGetCmdParser and print it with false as
 * the output flag. Both map failures the same way: a JSONException becomes a Fail with "Failed to
 * parse parameter", and every other caught exception becomes the EIException code.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class Bgjob implements ICommand {

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		int retCode = 0;
		// Index 1 is read only when present, so a command of a single word is an unknown parameter.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = backGroundStatus(raidcmd, strParams);
		} else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = backGroundDelete(raidcmd, strParams);
		} else {
			// Any second word other than status or delete, compared without regard to case, gets
			// the unknown-parameter code.
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		return retCode;
	}

	/**
	 * Only cmdStr is passed on, so any words after "status" reach the file service through it.
	 */
	private int backGroundStatus(RaidCmd raidcmd, String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bgjobStatus", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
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
	 * Although the request is sent in Set mode, the delete reply goes through the same Get parser
	 * and false flag as status, not through generalSetCmdParser.
	 */
	private int backGroundDelete(RaidCmd raidcmd, String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bgjobDelete", "Set");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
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
}
