/*
 * Fetches the servicesSwitch settings for the services named in keys. The whole parameter string
 * is forwarded unsplit as a Get request, the reply is parsed for those keys by
 * generalGetCmdParser, and the output result is returned as the exit code. There are no
 * subcommands, so any arguments go straight into the forwarded command.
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

public class ServicesSwitch implements ICommand {
	StdOutput stdOP;
	/**
	 * These names are handed to generalGetCmdParser as the fields to read from the reply. Because
	 * the array is public, static and mutable, every instance shares it, and any change made to it
	 * by other code affects all later calls.
	 */
	public static String[] keys = { "antivirus", "explorer", "ldapserver", "proxy", "syslog", "synccloud", "vpn", "nvr",
			"dnssvr", "websvr", "cifs", "ftp", "sftp", "nfs", "afp", "webdav", "rsyncd", "nis", "oss" };

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = getactcfg(raidcmd, strParams);
		return retCode;
	}

	private int getactcfg(RaidCmd raidcmd, String cmdStr) {
		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "servicesSwitch", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, keys);
			return CommandHandler.generalOutputSetting(raidcmd, obj, true);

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
