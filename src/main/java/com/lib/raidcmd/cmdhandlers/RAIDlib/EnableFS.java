/*
 * Turns a BAT partition into a file system in a fixed order: map it to the internal channel, scan
 * and show its disk, create a pool on that disk, then create a folder in the pool. Each step after
 * the map sends a text command through CommandHandler.executeFSSCommand and checks a status code
 * from the parsed JSON reply. When a step fails, the steps already done are undone in reverse,
 * ending with deletion of the partition, and the method returns 0. It returns 1 only once the
 * folder is created.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.IOService;
import jalterix.NASCLIException;
import jalterix.QuickFunc;
import jalterix.dataService.BAT;
import jalterix.jobs.JobException;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.agent.DELETE;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class EnableFS {
	/**
	 * Returns 1 on success and 0 after cleanup when a step fails. Exceptions from the cleanup
	 * commands, or from reading the disk list between steps, are not caught here and reach the
	 * caller. With isInit set, the device first reloads channels and host LUNs, plus SAS, BAS and
	 * BAT data when snapshots are supported.
	 */
	@SuppressWarnings("deprecation")
	public static int enableFileSystem(RaidCmd raidcmd,BAT bat,boolean isInit)
			throws AgentException, NASCLIException, JSONException, EIException {

		if(isInit){
			//Init All Channels, LUNS
			try{
				// Any failure in this refresh is swallowed, so the steps below run against
				// whatever state the device already held.
				if(raidcmd.supportSnapshot()){
					raidcmd.m_device.initAllSASAndBASAndBAT();
				}
				raidcmd.m_device.initAllChannels();
				raidcmd.m_device.initAllHostLuns();
			}catch(Exception e){
			}
		}
		long basbatUid = -1;
		// The UID selects the partition to map. The ID string names it in every delete command and
		// is later matched against disk serials to find its disk.
		basbatUid = bat.getBATUid();
		String batId = bat.getBATIdString();
		try {
			 Tool.printDebugMsg("Step:create map start");
			 raidcmd.println("Step:create map");
			 QuickFunc.createDefaultMap(raidcmd.m_device, basbatUid, null, false, "internal");
			 Tool.printDebugMsg("Step:create map end");
		}catch (JobException jobEx) {
			// Only the mapping has been attempted, so cleanup here deletes just the partition. A
			// JobException and any other exception are handled the same way.
			RaidToolLib.printDbg("jobException: create map to internal channel for NAS failed!",jobEx);
			Tool.printDebugMsg("delete part");
			DELETE delete = new DELETE(false);
			String strParams = "part " + batId + " " + "-y";
			delete.execute(raidcmd, strParams);	
			return 0;
		} catch (Exception  Ex) {
			RaidToolLib.printDbg("generalException: create map to internal channel for NAS failed!",Ex);
			Tool.printDebugMsg("delete part");
			DELETE delete = new DELETE(false);
			String strParams = "part " + batId + " " + "-y";
			delete.execute(raidcmd, strParams);
			return 0;
		}
		
		// This LUN number, read after mapping, picks the disk to scan here and to turn scanning
		// off for in every later cleanup.
		int LUNnumber = bat.getChannelLunNumber();
		
		try {
			String diskScanCommand = "disk scan -l "+ LUNnumber +" -c -m on";
			raidcmd.println("Step:disk scan");
			Tool.printDebugMsg("Step:disk scan start --"+ diskScanCommand);
			String oriResp = CommandHandler.executeFSSCommand(raidcmd,diskScanCommand,"diskScan","Set");
			Tool.printDebugMsg("Step:disk scan end");
			// The Set parser yields JSON whose cliCode array carries the command status in its
			// first entry's Return field.
			JSONObject obj = CommandHandler.generalSetOneCmdParser(raidcmd,oriResp,"diskScan");
			JSONArray cliCode = obj.getJSONArray("cliCode");
			JSONObject codeObj = cliCode.getJSONObject(0);
			String code = codeObj.getString("Return");
			// Return is hex after a two-character prefix. substring(2) drops the prefix, so a
			// value such as 0x10 parses to 16 and 0x00 to 0.
			int intCode = Integer.parseInt(code.substring(2), 16);
			// Any nonzero status becomes a JobException, so the shared cleanup below undoes the
			// scan, map and partition.
			if (intCode == 0) {
			}else{
				throw new JobException(1,"command_enable_filesystem_failed");
			}
			
			String diskShowAndPollingCommand = "disk show -f ";
			
			
			raidcmd.println("Step:disk show");
			Tool.printDebugMsg("Step:disk show start --"+ diskShowAndPollingCommand);
			oriResp = CommandHandler.executeFSSCommand(raidcmd,diskShowAndPollingCommand,"diskShow","Set");
			Tool.printDebugMsg("Step:disk show end");
			obj = CommandHandler.generalGetCmdParser(oriResp,"diskID");
			// Here the status comes from generalOutputSetting on the diskID reply rather than from
			// a cliCode entry; any nonzero value again fails the step.
			intCode = CommandHandler.generalOutputSetting(raidcmd,obj,false);
			
			if (intCode == 0) {
				
			}else{
				throw new JobException(1,"command_enable_filesystem_failed");
			}
			
		}catch (JobException jobEx) {
			
			RaidToolLib.printDbg("jobException: fs cmd -disk scan failed!",jobEx);
			Tool.printDebugMsg("disk scan");
			// Undo runs in reverse: scan off for the same LUN, then delete the map, then the
			// partition, with one DELETE reused for both. The other two catches repeat this.
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);
			
			return 0;
		} catch (NASCLIException e) {
			
			RaidToolLib.printDbg("NASCLI Exception: fs cmd -disk scan failed!",e);
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);
			
			return 0;
		} catch (Exception  e) {
			
			RaidToolLib.printDbg("generalException: fs cmd -disk scan failed!",e);
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);
			
			return 0;
		}
		
		//create pool
		String poolName = ""; 
		String diskID = "";
		JSONArray fsData = raidcmd.stdOP.getJSONfsData();
		// The pool takes the serial of the first disk whose serial equals the BAT ID, ignoring
		// case, along with that disk's ID. With no match, both stay empty and go into the command
		// as empty strings.
		for(int i=0; i<fsData.length(); i++){
			JSONObject diskData = fsData.getJSONObject(i);
			String serial = diskData.optString("serial");
			
			if(serial.equalsIgnoreCase(batId)){
				poolName = serial;
				diskID = diskData.optString("diskID");
				break;
			}
		}
		
		
		try {
			String poolCreateCommand = "pool create "+ poolName +" -d "+ diskID;
			raidcmd.println("Step:pool create");
			Tool.printDebugMsg("Step:pool create start --"+ poolCreateCommand);
			
			// Pool creation gets the longer testNasTimeout. Every catch resets IOService.Timeout
			// before cleanup, so the undo commands run with the normal value.
			raidcmd.m_device.getAgent().setIOTimeout(IOService.testNasTimeout);
			String oriResp = CommandHandler.executeFSSCommand(raidcmd,poolCreateCommand,"poolCreate",poolName,1200,"Set");
			Tool.printDebugMsg("Step:pool create end");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,oriResp,"poolCreate");
			JSONArray cliCode = obj.getJSONArray("cliCode");
			JSONObject codeObj = cliCode.getJSONObject(0);
			String code = codeObj.getString("Return");
			int intCode = Integer.parseInt(code.substring(2), 16);
			// Status 0 means the pool exists. 16 means a background job, whose ID is in the reply
			// data, is building it. Anything else fails the step.
			if (intCode == 0) {
			}else if(intCode==16){
				// pool creation runs as a background job; poll until it completes
				JSONArray data = obj.getJSONArray("data");
				JSONObject dataObj = data.getJSONObject(0);
				String jobId = dataObj.getString("jobID");
				
				boolean inProgress = true;
				String bgjobCommand = "bgjob status -i " + jobId;
				Tool.printDebugMsg("Check background process");
				// bgjob status is reissued back to back until the first data entry reports exactly
				// 100. A reply without a percentage throws, which leads to the cleanup catches.
				while(inProgress){
					oriResp = CommandHandler.executeFSSCommand(raidcmd,bgjobCommand,"bgjobStatus","Get");
					obj = CommandHandler.generalGetCmdParser(oriResp);
					data = obj.getJSONArray("data");
					dataObj = data.getJSONObject(0);
					int progress = dataObj.getInt("percentage");
					if(progress==100){
						inProgress=false;
						Tool.printDebugMsg("Process is finished");
					}
				}
			}else{
				throw new JobException(1,"command_enable_filesystem_failed");
			}
			
		}catch (JobException  jobEx) {
			raidcmd.m_device.getAgent().setIOTimeout(IOService.Timeout);
			RaidToolLib.printDbg("jobException: fs cmd -pool create failed!",jobEx);
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);		
					
			return 0;
		} catch (NASCLIException e) {
			raidcmd.m_device.getAgent().setIOTimeout(IOService.Timeout);
			RaidToolLib.printDbg("NASCLI Exception: fs cmd -pool create failed!",e);
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);				
			
			return 0;
		} catch (Exception  e) {
			raidcmd.m_device.getAgent().setIOTimeout(IOService.Timeout);
			RaidToolLib.printDbg("generalException: fs cmd -pool create failed!",e);
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);				
			
			return 0;
		} finally{
			// On success no catch ran, so this is where the timeout returns to normal.
			raidcmd.m_device.getAgent().setIOTimeout(IOService.Timeout);
		}
		
		//create folder
		String folderName = bat.getName();
		// The folder is named after the BAT and created in the pool found above.
		try {
			String folderCreateCommand = "folder create "+ poolName + " " + folderName;
			
			raidcmd.println("Step:folder create");
			Tool.printDebugMsg("Step:folder create start --"+ folderCreateCommand);
			String oriResp = CommandHandler.executeFSSCommand(raidcmd,folderCreateCommand,"folderCreate",poolName,180,"Set");
			Tool.printDebugMsg("Step:folder create end");
			
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,oriResp,"folderCreate");
			JSONArray cliCode = obj.getJSONArray("cliCode");
			JSONObject codeObj = cliCode.getJSONObject(0);
			String code = codeObj.getString("Return");
			
			int intCode = Integer.parseInt(code.substring(2), 16);
			
			if (intCode == 0) {
				// The only return of 1 in the method.
				return 1;
			}else{
				throw new JobException(1,"command_enable_filesystem_failed");
			}

		}catch (JobException  jobEx) {
			
			RaidToolLib.printDbg("jobException: fs cmd -folder create failed!",jobEx);
			Tool.printDebugMsg("pool destroy");
			// A folder failure has one more step to undo, so the pool is destroyed before the
			// scan-off, map and partition cleanup shared with the earlier stages.
			String poolDestroyCommand = "pool destroy "+ poolName;
			CommandHandler.executeFSSCommand(raidcmd,poolDestroyCommand,"poolDestroy",poolName,900,"Set");
			
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);				
			
			return 0;
		} catch (NASCLIException e) {
			RaidToolLib.printDbg("NASCLI Exception: fs cmd -folder create failed!",e);
			Tool.printDebugMsg("pool destroy");
			String poolDestroyCommand = "pool destroy "+ poolName;
			CommandHandler.executeFSSCommand(raidcmd,poolDestroyCommand,"poolDestroy",poolName,900,"Set");
			
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);				
			
			return 0;
		} catch (Exception  e) {
			RaidToolLib.printDbg("generalException: fs cmd -folder create failed!",e);
			Tool.printDebugMsg("pool destroy");
			String poolDestroyCommand = "pool destroy "+ poolName;
			CommandHandler.executeFSSCommand(raidcmd,poolDestroyCommand,"poolDestroy",poolName,900,"Set");
			
			Tool.printDebugMsg("disk scan");
			String diskScanCommandoff  = "disk scan -l "+ LUNnumber +" -m off";
			CommandHandler.executeFSSCommand(raidcmd,diskScanCommandoff,"diskScan","Set");
			
			Tool.printDebugMsg("delete map");
			DELETE delete = new DELETE(false);
			String deleteMap = "map part " + batId + " " + "-y";
			delete.execute(raidcmd, deleteMap);
			
			Tool.printDebugMsg("delete part");
			String deletePart = "part " + batId + " " + "-y";
			delete.execute(raidcmd, deletePart);				
			
			return 0;
		}
	}

}
