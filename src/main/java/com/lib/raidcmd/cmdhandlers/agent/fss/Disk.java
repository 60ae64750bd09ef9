/*
 * Handles the disk show, scan and expand subcommands by sending the command string to the file
 * service through CommandHandler.executeFSSCommand and printing the parsed reply. show chooses
 * between a full listing and a single-disk lookup based on its third word, and scan goes through
 * generalSetOneCmdParser. expand makes two calls in order: a single-disk show built from the disk
 * ID, then the expand request, which passes along the serial read from that show. Every handler
 * maps a JSONException to a Fail with "Failed to parse parameter" and the other caught exceptions
 * to the EIException code.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class Disk implements ICommand {

	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		this.stdOP = raidcmd.stdOP;
		int retCode = 0;
		String[] arrayParms = CommandHandler.cmdSplit(strParams);

		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("show".equalsIgnoreCase(arrayParms[1])) {
			retCode = diskShow(raidcmd, arrayParms, strParams);
		} else if ("scan".equalsIgnoreCase(arrayParms[1])) {
			retCode = diskScan(raidcmd, arrayParms, strParams);
		} else if ("expand".equalsIgnoreCase(arrayParms[1])) {
			retCode = diskExpand(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		return retCode;
	}

	private int diskShow(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {

		try {
			// Two words, or a third word of -f in any case, both send diskShow and print with
			// false. Any other third word, as in "disk show 3", is taken as a disk ID, sent as
			// diskShowDiskid and printed with true.
			if (arrayParms.length == 2) {
				String oriResp = CommandHandler.executeFSSCommand(raidcmd,
						cmdStr, "diskShow", "Get");
				JSONObject obj = CommandHandler.generalGetCmdParser(oriResp,
						"diskID");
				return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			} else {
				if ("-f".equalsIgnoreCase(arrayParms[2])) {
					String oriResp = CommandHandler.executeFSSCommand(raidcmd,
							cmdStr, "diskShow", "Get");
					JSONObject obj = CommandHandler.generalGetCmdParser(
							oriResp, "diskID");
					return CommandHandler.generalOutputSetting(raidcmd, obj,
							false);
				} else {
					String oriResp = CommandHandler.executeFSSCommand(raidcmd,
							cmdStr, "diskShowDiskid", "Get");
					JSONObject obj = CommandHandler.generalGetCmdParser(
							oriResp, "diskID");
					return CommandHandler.generalOutputSetting(raidcmd, obj,
							true);
				}
			}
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

	private int diskScan(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {

		try {
			// Scan is the only handler in this class that parses with generalSetOneCmdParser
			// rather than generalSetCmdParser.
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"diskScan", "Set");
			JSONObject obj = CommandHandler.generalSetOneCmdParser(raidcmd,
					oriResp, "diskScan");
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
	 * Reads arrayParms[2] as the disk ID and builds the lookup command from it. The lookup thus
	 * uses its own command string, while the expand request forwards the user's cmdStr unchanged.
	 */
	private int diskExpand(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {

		try {
			// need to know the vv ID of current disk.
			String diskShowCmd = "disk show " + arrayParms[2];

			// look up the disk to read its serial.
			String Resp = CommandHandler.executeFSSCommand(raidcmd,
					diskShowCmd, "diskShowDiskid", "Get");

			// A disk the file service does not list is not expanded: its answer (the disk does not
			// exist) is the result.
			JSONObject diskobj = CommandHandler.generalGetCmdParser(Resp,
					"diskID");

			// getJSONArray throws a JSONException when the reply has no data array; the catch
			// below turns this into the parse-failure result without sending the expand.
			JSONArray diskList = diskobj.getJSONArray("data");
			if (diskList.length() == 0)
				return CommandHandler.generalOutputSetting(raidcmd, diskobj, false);
			// Only the first listed disk is used. getString throws a JSONException if that disk
			// has no serial, which again stops before the expand request.
			JSONObject disk = diskList.getJSONObject(0);
			String vvid = disk.getString("serial");

			// expand the disk identified by its vvid
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"diskExpand", vvid, 60, "Set");
			// The expand reply is parsed under the diskExpand name. The request before it used the
			// executeFSSCommand overload that also takes the serial and the number 60.
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "diskExpand");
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
