package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.data.IscsiIQN;
import jalterix.data.wwnObject;
import jalterix.dataService.BAT;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.MapEntry;

public class CREATE implements ICommand {
    public void refreshList(Device dev, ArrayList<MapEntry> mapSet, Boolean isDefaultMap, String mapType, ArrayList itemList, ArrayList[] valueList) throws JSONException {
		JSONObject eleobj = new JSONObject();
		JSONArray eleArray = new JSONArray();
		// Key names are added in the same order as the values at the end, so position i in
		// itemList pairs with position i in valueList[0].
		itemList.add("isDefaultMap");
		itemList.add("defaultMapType");
		itemList.add("mapSet");
		
		for(MapEntry entry : mapSet) {
			eleobj = new JSONObject();
			eleobj.put("channel", entry.channel);
			eleobj.put("target", entry.scsiID);
			eleobj.put("lun", entry.lun);
			eleobj.put("hlun", entry.actualLun);
			// Wildcard entries have no specific host, so host, alias and group are blank.
			if(entry.isWildCard) {
				eleobj.put("hostID", "");
				eleobj.put("alias", "");
				eleobj.put("group", "");
			}else if(dev.isLogicalChannelNumISCSI(entry.channel)) {
				// mapto 2 marks a mapping to a host group, shown by its group name.
				if(entry.mapto == 2) {
					eleobj.put("hostID", "(Group)");
					eleobj.put("hostName", "(Group)");
					eleobj.put("group", entry.strName);
				} else {
					eleobj.put("hostID", entry.hostID);
					IscsiIQN iqn = dev.getIQNByID(entry.hostID);
					if(iqn != null) {
						eleobj.put("hostName", iqn.getHostIQN());
						eleobj.put("alias", iqn.getAliasName());
					}
				}
			}else if(dev.isLogicalChannelNumFibreSCSISAS(entry.channel)) {
				if(entry.mapto == 2) {
					eleobj.put("hostID", "(Group)");
					eleobj.put("hostName", "(Group)");
					eleobj.put("group", entry.strName);
				}else {
					eleobj.put("hostID", entry.hostID);
					eleobj.put("hostName", entry.hostID);
					wwnObject wwn = dev.getWWNByID(entry.hostID);
					if(wwn != null) {
						eleobj.put("alias", wwn.getAliasName());
					}
				}
			}
			eleobj.put("mapto", entry.mapto);
			// Default maps show "Default" instead of each entry's own priority.
			eleobj.put("priority", isDefaultMap ? "Default" : entry.getPriorityString());
			// Access mode 0 is read-write; any other value is shown as read-only.
			eleobj.put("accessMode", entry.accessMode == 0 ? "Read-Write" : "Read-Only");
			eleArray.put(eleobj);
		}
		valueList[0].add(isDefaultMap);
		valueList[0].add(mapType);
		valueList[0].add(eleArray);
	}
    
    private int getILunByHLun(int hLun, Device device) {
    	HashMap<Integer, Integer> iLunMap = new HashMap<Integer, Integer>();
    	int iLun;
		// Builds a reverse index from every host LUN to the internal LUN whose list contains it; a
		// host LUN listed twice keeps the higher internal LUN.
		for(iLun = 0; iLun < device.getPage61().getCurrentLuns(); iLun++) {
			for(int page=0; page<device.hLunList[iLun].size(); page++) {
				iLunMap.put(device.hLunList[iLun].get(page), iLun);
			}
		}
		return iLunMap.get(hLun);
    }
    
    private int CreateSubfolder(RaidCmd raidcmd, String[] arrayParms){
		if(arrayParms.length < 4) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}else if(arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[4]+""});
		}
		Device dev = raidcmd.m_device;
		String desc = "";
		long vvID = 0;
		int retCode = -1;
		boolean descModified = false;
		// The volume ID argument is hexadecimal; "1A" gives 26.
		vvID = Long.parseLong(arrayParms[1], 16);
		String vvName = arrayParms[2];
		String subfolderName = arrayParms[3];
		// Names are limited to letters, digits, hyphen, underscore and dot, and a leading hyphen
		// is refused so a name cannot pass for a command-line option.
		String pattern = "[a-zA-Z0-9-_.]*";
		if(!vvName.matches(pattern) || vvName.startsWith("-")) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {vvName + ""});
		}
		if(!subfolderName.matches(pattern) || subfolderName.startsWith("-")) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {subfolderName + ""});
		}
		// The length check above allows at most one extra argument, so this loop runs zero or one
		// time and index 4 must be a desc= option.
		for(int i=4; i<arrayParms.length;i++) {
			if(!arrayParms[i].startsWith("desc=")) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
			}
			descModified = true;
			desc = arrayParms[i].substring(5);
			// One matching pair of surrounding quotes is removed, so desc="my files" and desc='my
			// files' both store my files.
			if((desc.startsWith("\"") && desc.endsWith("\"")) 
					|| (desc.startsWith("'") && desc.endsWith("'"))) {
				desc = desc.substring(1, desc.length() - 1);
			}
			// The description is embedded inside double quotes in the backend command, so quotes,
			// backslashes and line breaks are rejected.
			if(desc.contains("\"") || desc.contains("\\") || desc.contains("\n") || desc.contains("\r")) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
			}
		}
		BAT vv = dev.getVirtualVolObject(vvID);
		if(vv == null) {
			return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[] {arrayParms[1]+""});
		}
		// Subfolders can only be made on a volume that carries a file system.
		if(!vv.ownBAS.isFSVolume()) {
			return RaidToolLib.notExist(raidcmd, "command_not_filesystem_volume", new String[] {arrayParms[1]+""});
		}
		try {
			String folderCmd = "folder options " + vv.getBATIdString() + " " + vvName + " -c " + subfolderName;
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, folderCmd, "folderOptions", arrayParms[1], 180, "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			// Return holds a two-character prefix followed by hex digits, so the prefix is dropped
			// before parsing; a value ending in "0000" gives 0, meaning success.
			int intCode = Integer.parseInt(code.substring(2), 16);
			// The description is only set once the folder exists; if creation failed, the first
			// reply is reported as is and no second command runs.
			if(descModified && intCode == 0) {
				String descCmd = "folder options " + vv.getBATIdString() + " " + vvName + " -x " + subfolderName +" description=\"" + desc + "\"";
				oriResp = CommandHandler.executeFSSCommand(raidcmd, descCmd, "folderOptions", arrayParms[1], 180, "Set");
				obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
				retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
			} else {
				retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
			}
		} catch (AgentException | NASCLIException | JSONException | EIException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return retCode;
    }
}
