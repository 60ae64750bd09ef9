/*
 * Reports the version from a cliver Get on the file service and keeps the first version it reads
 * on raidcmd through setFSSCliver. When the reply's data array is empty, it is replaced with one
 * entry holding defaultVer. An empty reply therefore still prints a version, but nothing is stored
 * on raidcmd.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class Cliver implements ICommand {

	/**
	 * Used only when the reply's data array is empty.
	 */
	private static String defaultVer = "2.0.1";

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		int retCode = 0;
		retCode = CliverGet(raidcmd, strParams);
		return retCode;
	}

	private int CliverGet(RaidCmd raidcmd, String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"cliver", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
			int len = obj.optJSONArray("data").length();
			if (len == 0) {
				obj.remove("data");
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("version", defaultVer);
				JSONArray tempArr = new JSONArray();
				// JSONArray.put(Map) wraps the map as a JSONObject, so the data becomes
				// [{"version":"2.0.1"}].
				tempArr.put(dataMap);
				obj.put("data", tempArr);
			} else {
				// Only the first entry's version is kept, and only while none is stored yet, so
				// later calls do not replace it.
				if (raidcmd.getFSSCliver() == null) {
					raidcmd.setFSSCliver(obj.getJSONArray("data").getJSONObject(
							0).optString("version"));
				}
			}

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
