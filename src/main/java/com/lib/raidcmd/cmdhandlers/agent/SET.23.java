package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.dataService.BAS;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SpaceThresholdDes;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

/**
 * Agent "set" handlers. Each one prints exactly one status line through stdOP before returning,
 * and its return value matches the printed code: 0 success, 3 usage, 5 bad parameter, 20 no unique
 * target, 11 id not found, 1 device failure.
 */
public class SET implements ICommand {
	StdOutput stdOP;
	
	
	/**
	 * Passes the extension request to the device as given. Any exception becomes status 2, and
	 * nothing else about the failure is printed.
	 */
	private int expandSAS(RaidCmd raidcmd, long SASUid, long ldlvId, int partIdx, long MEOffset, long MESize){
		try {
			raidcmd.m_device.setSASExtend(SASUid, ldlvId, partIdx, MEOffset, MESize);
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} catch (Exception e) {
			stdOP.setValues("", 1, 2, "", null, null, null);
			raidcmd.println(stdOP.getOutput());	
			return 2;
		}
	}
	
	/**
	 * Sets or clears the space threshold of one SAS. Forms: "clear [scid=hex]" or "N% code
	 * [scid=hex]". Words 0 and 1 are not read here.
	 */
	private int setSASThreshold(RaidCmd raidcmd, String[] arrayParms){
		ArrayList<SAS> SASs;
		boolean NoRequireParm = false;
		
		// Three or four words with "clear" third take the clear branch; any other shape falls
		// through to the percentage and policy-code path below.
		if((arrayParms.length >= 3 && arrayParms.length <= 4) && arrayParms[2].equalsIgnoreCase("clear")){
			SASs = raidcmd.m_device.dataManager.getEIObjects(20);
			long scid = 0;
			if(arrayParms.length == 3){
				if(SASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_sc_fail_nosc",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				scid = SASs.get(0).getSASUid();
			}
			else{
				if(arrayParms[3].startsWith("scid=")){
					try {
						// The id after "scid=" is read as hexadecimal, so "scid=1A" looks up uid
						// 26. The not-found message prints it back in upper-case hex.
						scid = Long.valueOf(arrayParms[3].substring(5),16);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
				else{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			boolean NotFound = true;
			SAS sas = null;
			for(int i = 0; i < SASs.size(); i++){
				if(SASs.get(i).getSASUid() == scid){
					NotFound = false;
					sas = SASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(scid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				sas.spaceThres = sas.getThreshold();
				sas.spaceThres.clear();
				raidcmd.m_device.setSpaceThreadHold(sas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				stdOP.setValues("",1,1,"command_config_pool_threshold_failed",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
		else{
			if(arrayParms.length < 4 )
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			if(arrayParms.length > 5){
				// Six or more words always fail, and the sixth word is the one named in the
				// message.
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[5]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			
			
			int policyCode = 0;
			int policyValue = 0;
			// The threshold must end in "%", e.g. "80%" gives 80. Values over 100 are rejected,
			// but negative numbers are not checked here.
			if(arrayParms[2].endsWith("%")){
				try {
					policyValue = Integer.valueOf(arrayParms[2].substring(0,arrayParms[2].length()-1));
					if(policyValue > 100){
						stdOP.setValues("", 1, 5, "command_invalid_percentage", new String[]{policyValue+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			if(!NoRequireParm){
				try {
					policyCode = Integer.valueOf(arrayParms[3]);
					// Policy codes 1 to 5 are accepted here; the BAS threshold path allows only 1
					// to 4.
					if(policyCode <= 0 || policyCode >= 6){
						stdOP.setValues("", 1, 5, "command_unknown_policy_code", new String[]{policyCode+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			
			long scid = 0;
			if(!NoRequireParm){
				if(arrayParms.length == 5){
					if(arrayParms[4].startsWith("scid=")){
						try {
							scid = Long.valueOf(arrayParms[4].substring(5),16);
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[4]+""},null,null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
					else{
						// A fifth word without the "scid=" prefix is a usage error, reported just
						// below with code 3 rather than as an invalid parameter.
						NoRequireParm = true;
					}
				}
			}
			if(NoRequireParm){
				stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			SASs = raidcmd.m_device.dataManager.getEIObjects(20);
			// A zero id means none was given: the target is chosen only when exactly one object
			// exists, otherwise the command fails with code 20. An explicit "scid=0" is handled
			// the same way.
			if(scid == 0){
				if(SASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_sc_fail_nosc",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				scid = SASs.get(0).getSASUid();
			}
			boolean NotFound = true;
			SAS sas = null;
			for(int i = 0; i < SASs.size(); i++){
				if(SASs.get(i).getSASUid() == scid){
					NotFound = false;
					sas = SASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(scid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				sas.spaceThres = sas.getThreshold();
				// With no existing threshold a new SpaceThresholdDes(9) is made so createNew has
				// an object to fill; the clear branch does no such check.
				if(sas.spaceThres==null){
					sas.spaceThres = new SpaceThresholdDes(9);
				}
				sas.spaceThres.createNew(policyValue, 1, policyCode);
				raidcmd.m_device.setSpaceThreadHold(sas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				stdOP.setValues("",1,1,"command_config_pool_threshold_failed",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
	}
	
	/**
	 * Replaces a BAS's backup list with one prune-only schedule. Form: "time|count value
	 * [ssid=hex]", with time given in hours.
	 */
	private int setBASPurgePolicy(RaidCmd raidcmd, String[] arrayParms){
		ArrayList<BAS> BASs;
		boolean NoRequireParm = false;
		
		
		
			if(arrayParms.length < 4 )
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			if(arrayParms.length > 5){
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[5]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			
			
			int purgeType = 0;
			int purgeValue = 0;
			if(arrayParms[2].equalsIgnoreCase("time")){
				purgeType = 0;
				
			}
			else if(arrayParms[2].equalsIgnoreCase("count")){
				purgeType = 1;
			}
			else{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			try {
				purgeValue = Integer.valueOf(arrayParms[3]);
				if(purgeType == 0){
					// An hour count above about 596523 overflows int during this multiply and can
					// wrap to a value under the limit, or negative, and still pass.
					purgeValue = purgeValue*60*60;
				}
				// Hours become seconds before the check, so the limit 4233600 s is 1176 h (4233600
				// / 3600), the figure shown in the message. Count values get no upper bound here.
				if(purgeValue > 4233600 && purgeType == 0){
					stdOP.setValues("", 1, 20, "command_invalid_config_max_value", new String[]{"1176"},null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
			} catch (NumberFormatException nfe) {
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		
		
		long ssid = 0;
		if(arrayParms.length == 5){
				if(arrayParms[4].startsWith("ssid=")){
					try {
						// The id after "ssid=" is parsed as hex, in the same way scid is for SAS.
						ssid = Long.valueOf(arrayParms[4].substring(5),16);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[4]+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
				else{
					NoRequireParm = true;
				}
		}
		if(NoRequireParm){
			stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
		BASs = raidcmd.m_device.dataManager.getEIObjects(22);
		// With no ssid given, a single existing BAS is used; with zero or several, the command
		// fails with code 20.
		if(ssid == 0){
			if(BASs.size() != 1){
				stdOP.setValues("",1,20,"command_set_snapshot_ss_fail_noss",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}
			ssid = BASs.get(0).getBASUid();
		}
		boolean NotFound = true;
		BAS bas = null;
		for(int i = 0; i < BASs.size(); i++){
			if(BASs.get(i).getBASUid() == ssid){
				NotFound = false;
				bas = BASs.get(i);
				break;
			}
		}
		if(NotFound){
			stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(ssid).toUpperCase()+""},null,null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		try {
			//purge interval in seconds; purge type 0 = purge by minimum period, 1 = purge by maximum count
			BackupSchedule purgeOnly = null;
			purgeOnly = BackupSchedule.createEmpty();
			
			if(purgeType == 0){
				purgeOnly.setPruneOnly(purgeValue, purgeType);
			}else{
				purgeOnly.setPruneOnly(purgeValue, purgeType);
			}
			
			ArrayList<BackupSchedule> tmpList = new ArrayList<BackupSchedule>();
			tmpList.add(purgeOnly);
			
			// Any schedules already in the list are dropped, so after this call the BAS holds only
			// the prune entry.
			bas.backups.clear();
			bas.backups.addAll(tmpList);
			
			raidcmd.m_device.setBackupSchedule(bas);
			return RaidToolLib.Successful(raidcmd);
		} catch (Exception ex) {
			// A failure is reported as a plain fail when snapshot scheduling is supported, and as
			// unsupported firmware otherwise.
			if(RaidToolLib.isSnapshotSchedulingSupported())
				return RaidToolLib.Fail(raidcmd);
			else
				return RaidToolLib.notSupportFW(raidcmd);
		}
	}
	
	
	/**
	 * Same flow as setSASThreshold but for BAS objects from getEIObjects(22), selected by ssid.
	 * Its failure output carries no message key.
	 */
	private int setBASThreshold(RaidCmd raidcmd, String[] arrayParms){
		ArrayList<BAS> BASs;
		boolean NoRequireParm = false;
		
		if((arrayParms.length >= 3 && arrayParms.length <= 4) && arrayParms[2].equalsIgnoreCase("clear")){
			BASs = raidcmd.m_device.dataManager.getEIObjects(22);
			long ssid = 0;
			if(arrayParms.length == 3){
				if(BASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_ss_fail_noss",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				ssid = BASs.get(0).getBASUid();
			}
			else{
				if(arrayParms[3].startsWith("ssid=")){
					try {
						ssid = Long.valueOf(arrayParms[3].substring(5),16);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
				else{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			boolean NotFound = true;
			BAS bas = null;
			for(int i = 0; i < BASs.size(); i++){
				if(BASs.get(i).getBASUid() == ssid){
					NotFound = false;
					bas = BASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(ssid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				bas.spaceThres = bas.getThreshold();
				bas.spaceThres.clear();
				raidcmd.m_device.setSpaceThreadHold(bas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				// Unlike the SAS path, a failed clear here prints an empty message key.
				stdOP.setValues("",1,1,"",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
		else{
			if(arrayParms.length < 4 )
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			if(arrayParms.length > 5){
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[5]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			
			
			int policyCode = 0;
			int policyValue = 0;
			if(arrayParms[2].endsWith("%")){
				try {
					policyValue = Integer.valueOf(arrayParms[2].substring(0,arrayParms[2].length()-1));
					if(policyValue > 100){
						stdOP.setValues("", 1, 5, "command_invalid_percentage", new String[]{policyValue+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			if(!NoRequireParm){
				try {
					policyCode = Integer.valueOf(arrayParms[3]);
					// Policy codes 1 to 4 are accepted here, one fewer than the SAS threshold path
					// allows.
					if(policyCode <= 0 || policyCode >= 5){
						stdOP.setValues("", 1, 5, "command_unknown_policy_code", new String[]{policyCode+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			
			long ssid = 0;
			if(!NoRequireParm){
				if(arrayParms.length == 5){
					if(arrayParms[4].startsWith("ssid=")){
						try {
							ssid = Long.valueOf(arrayParms[4].substring(5),16);
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[4]+""},null,null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
					else{
						NoRequireParm = true;
					}
				}
			}
			if(NoRequireParm){
				stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			BASs = raidcmd.m_device.dataManager.getEIObjects(22);
			if(ssid == 0){
				if(BASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_ss_fail_noss",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				ssid = BASs.get(0).getBASUid();
			}
			boolean NotFound = true;
			BAS bas = null;
			for(int i = 0; i < BASs.size(); i++){
				if(BASs.get(i).getBASUid() == ssid){
					NotFound = false;
					bas = BASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(ssid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				bas.spaceThres = bas.getThreshold();
				if(bas.spaceThres==null){
					bas.spaceThres = new SpaceThresholdDes(9);
				}
				bas.spaceThres.createNew(policyValue, 1, policyCode);
				raidcmd.m_device.setSpaceThreadHold(bas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				stdOP.setValues("",1,1,"",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
	}
}
