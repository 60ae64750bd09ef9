package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.QuickFunc;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class DELETE implements ICommand{
	
	private int deletePoolThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		long poolID;
		int levelIndex;
		
		// Expects at least four parameters with the pool ID in hexadecimal at index 2 and the
		// level index at index 3; a fifth parameter is tolerated, a sixth is rejected.
		if (arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							arrayParms[5]+""});
			
		try {
			//convert hexadecimal to decimal
			poolID = Long.parseLong(arrayParms[2], 16);
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							arrayParms[2]+""});
		}

		try {
			levelIndex = Integer.parseInt(arrayParms[3], 10);
			// A negative level index is routed into the same invalid-parameter reply as a
			// non-numeric one.
			if (levelIndex < 0) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							arrayParms[3]+""});
		}

		try {
			// get spaceThresholdDes of Pool
			Device dev = raidcmd.m_device;
			try
			{
				// Pool objects are loaded first so that getPoolObject can find the pool; a load
				// failure is ignored and then shows up as a missing pool.
				dev.initAllSASs();	
			}catch(Exception ignore){}
			SAS sas = dev.getPoolObject(poolID);
			SpaceThresholdDes space = null;

			// does the pool exist?
			if (sas == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_no_such_lv", 
						new String[]{
								arrayParms[2]+""});
			}
			else
			{
				sas.spaceThres = sas.getThreshold();
				if(sas.spaceThres==null || sas.spaceThres.levType.length==0)
				{
					space = null;
				}
				else
				{
					// The threshold is edited on a copy and only assigned back to the pool after
					// the deletion, so a rejected index leaves sas.spaceThres as read from the
					// device.
					space = sas.spaceThres.copy();
				}
			}
			// Each threshold level occupies two entries in the threshold count, so valid indexes
			// run from 0 to count/2-1; with a count of 6, indexes 0 to 2 are accepted and 3 is
			// rejected.
			if (space == null || levelIndex > ((space.getThresholdCount() / 2) - 1 ))
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
						new String[]{
								""+arrayParms[3]});
			}

		
			space.del(levelIndex);
			sas.spaceThres = space;
			
			// set space value for pool object
			sas.device.setSpaceThreadHold(sas);
			
			// In init mode the pool object is refreshed so later commands see the reduced
			// threshold list.
			if(raidcmd.getCLIMode().isInit()) sas.refreshData();
		
		} catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException e2) {
			return RaidToolLib.EIException(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}
	/**
	 * Only the "part" form is accepted, with the volume ID in hexadecimal at index 2 and the entry
	 * index at index 3.
	 */
	private int deleteVVFlushSetting(RaidCmd raidcmd, String[] arrayParms)
	{
		if(!arrayParms[1].equalsIgnoreCase("part"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[1]});
		}
		Device dev = raidcmd.m_device;
		BAT vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
		if(vv == null)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[2]});
		}
		
		if(!Tool.isNumberic(arrayParms[3]))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[3]});
		}
		int index = Integer.parseInt(arrayParms[3]);
		String[] flushSetArr = null;
		int len = 0;
		String[] newflushSetArr = null;
		// An empty flush attribute means there are no entries, which leaves len at 0 so any index
		// is rejected below.
		if(!vv.getFlushInformationAttribute().equals(""))
		{
			flushSetArr = vv.getFlushInformation();
			len = flushSetArr.length;
		}
		
		if(len ==0 || index>=len )
		{		
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{
							""+arrayParms[3]});
		}
		else
		{
			newflushSetArr = new String[len-1];
			// The entry at index is dropped by copying the parts before and after it; with len 4
			// and index 1, entries 0, 2 and 3 are kept in that order.
			System.arraycopy(flushSetArr, 0, newflushSetArr, 0, index);
			System.arraycopy(flushSetArr, index+1, newflushSetArr, index, len-index-1);
		
			try {
				vv.setFlushInformation(newflushSetArr);
			} catch (AgentException e) {
			    return RaidToolLib.Fail(raidcmd);
			} catch (EIException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
		}
	return RaidToolLib.Successful(raidcmd);
	}
	
	private int deleteCloudGatewaySetting(RaidCmd raidcmd, String[] arrayParms){
		if (arrayParms.length < 2)	return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 4)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[4]});
		int rc = 0;
		Device device = raidcmd.m_device;
		ArrayList<SAS> poolArray = new ArrayList<SAS>();
		if (!raidcmd.getCLIMode().isInit())
		{
			try
			{
				device.initAllSASAndBASAndBAT();
			}catch(Exception e) {return RaidToolLib.Fail(raidcmd);}
		}
		long poolId = -1;
		try
		{
			poolId = Long.parseLong(arrayParms[1], 16);
		}catch(Exception e){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[1]});
		}
		SAS poolObj = device.getPoolObject(poolId);
		if (poolObj == null) return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{arrayParms[1]});
		else poolArray.add(poolObj);
		boolean needPrompt = true;
		boolean needFullRestore = false;
		boolean forceDelete = false;
		// Only -y is allowed at index 2; -f or -d can therefore appear only from index 3 onward,
		// and the loop below scans from index 2 but will find them only there.
		if (arrayParms.length >2)
		{
			if (arrayParms[2].equalsIgnoreCase("-y"))
			{
				needPrompt = false;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[2]});
			}
		}
		if(needPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd, "This Operation will disable cloud provider!\nAre you sure to delete? (y or n)");
			if (!prompt.DoAsk("y", "n"))  return RaidToolLib.userAbort(raidcmd);
		}
		
		//check par -f and -d
		for (int i=2;i<arrayParms.length;i++){
			String cmd = arrayParms[i].toLowerCase();
			if(cmd.startsWith("-f"))
			{
				needFullRestore = true;
			}else if(cmd.startsWith("-d"))
			{
				forceDelete = true;
			}
		
		}
		boolean AllVVisLocal = true;
		boolean AllSIisLocal = true;
		ArrayList<BAT> vvList,snapshots;
		
		// With full restore, cloud volumes and backed-up snapshots are first scheduled for restore
		// to local storage; cloud attributes are cleared only for items whose restore progress
		// already reads RestoreComplete.
		if(needFullRestore){
			try{
				vvList = poolObj.getBelongVirtualVol();
				for(BAT vv:vvList){
					if (vv.getOwnBAS().isCloudVolume())
					{
						poolObj.checkandsetFullRestoreCache(vv.getOwnBAS(), vv, false, false,true);
					}
				}
				for(BAT vv:vvList){
					snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
					for(BAT si: snapshots){
						if(si.isBackupToCloudSI()  && !si.isCloudSIbyFW()){
							poolObj.checkandsetFullRestoreCache(si.getOwnBAS(), si, true, false,true);
						}
					}
				}
				for(BAT vv:vvList){
					snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
					for(BAT si: snapshots){
						if(si.isCloudSIbyFW()){
							si.clearCloudSI();
						}else
						if(si.isBackupToCloudSI()  && poolObj.getFullRestoreProgress(si)[0].startsWith("RestoreComplete")){
							si.clearCloudSI();
						}
					}
				}
				
				// get vv attr and call fw 
				for(BAT vv:vvList){
					if (vv.getOwnBAS().isCloudVolume() && poolObj.getFullRestoreProgress(vv)[0].startsWith("RestoreComplete"))
					{
						vv.getOwnBAS().checkAndDisableCloudVolume(vv, true);
					}
				}
			}catch(Exception e){
				RaidToolLib.printDbg("check and disable cloud volume with full restore is error",e);
				return RaidToolLib.Fail(raidcmd, "delete full volume", null);
			}
		}else{
			try{
				vvList = poolObj.getBelongVirtualVol();
				for(BAT vv: vvList){
					snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
					for(BAT si: snapshots){
						if(si.isBackupToCloudSI()){
							si.clearCloudSI();
						}
					}
				}
				for(BAT vv:vvList){
					if (vv.getOwnBAS().isCloudVolume())
						vv.getOwnBAS().deleteCloudVolumeAttrAndData(vv);
				}
			}catch(Exception e){
				RaidToolLib.printDbg("check and disable cloud volume with full restore is error",e);
				return RaidToolLib.Fail(raidcmd, "delete full volume", null);
			}
		}
		
		//disable cloud gateway, if no trans data, call fw directly, otherwise set setting to pool
		try{
			vvList = poolObj.getBelongVirtualVol();
			for(BAT vv:vvList){
				if (vv.getOwnBAS().isCloudVolume())	AllVVisLocal = false;
				snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
				for(BAT si: snapshots){
					if (si.isBackupToCloudSI()) AllSIisLocal = false;
				}
			}
		}catch(Exception e){
		}
		// Provider attributes are removed at once only when nothing remains on the cloud; -d skips
		// deleting the cloud data and clears the attributes directly.
		if(AllVVisLocal && AllSIisLocal)
		{
			if(forceDelete)
			{
				poolObj.clearCloudProviderAttributes();
			}else
			{
				int ret = poolObj.deleteCloudData(true);
				if(ret == 1) return RaidToolLib.Fail(raidcmd, "delete cloud data failed", null);
				String[] status = poolObj.getDeleteCloudDataStatus();
				// If the cloud data deletion has not reached DeleteComplete yet, the provider
				// attributes remain and the command still reports success.
				if(status[0].startsWith("DeleteComplete"))
				{
					poolObj.clearCloudProviderAttributes();
				}
			}
		}
		else
		{
			Tool.printDebugMsg("Need wait all bat is local...VV"+"/SI="+(AllVVisLocal)+"/"+(AllSIisLocal));
			String[] val = new String[1];
			String key = dataServiceCode.cloudGateway_Pool[17].replace("[BucketID]", SAS.bucketID);  
			val[0]="BucketWaiting";
			try{
				poolObj.updateCloudGatewayAttrID(null,key);
				// The attribute ID must be refreshed first so getAttrKeyToID returns the ID for
				// this bucket key.
				device.setDataServiceAttrOneKeyMultiValue(poolObj, key, val, poolObj.getTierAttrGenNum(), new Integer[]{(Integer) poolObj.getAttrKeyToID().get(key)});
			}catch(Exception e1){
				Tool.printDebugMsg("Exception happened in Setting SAS Attribute..."+dataServiceCode.cloudGateway_Pool[17],e1);
				return RaidToolLib.Fail(raidcmd, "delete cloud data failed", null);
			}
		}
		return RaidToolLib.Successful(raidcmd);
	}
	

	private int deleteInternalVV(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 2)	return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[3]});
		Device dev = raidcmd.m_device;
		int retCode = -1;
		Long vvID = Long.parseLong(arrayParms[1], 16);
		boolean needPrompt = true;
        // The prompt appears only when no third parameter was given, because -y is the sole
        // accepted value there.
        if (arrayParms.length == 3)
        {
            if(arrayParms[2].equalsIgnoreCase("-y"))
                needPrompt = false;
            else
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[2]});
        }
        else if(needPrompt){
            PromptMessage prompt= new PromptMessage(raidcmd,"This Operation will result in the LOSS OF ALL DATA on the partition!\nAre you sure to delete partition above ? (y or n)");
            if(!prompt.DoAsk("y", "n")) return RaidToolLib.userAbort(raidcmd);
        } 
		try {
			// All pool and volume objects are loaded before deleting; a load failure is ignored
			// and surfaces through deleteVV.
			dev.initAllSASAndBASAndBAT();
		} catch (Exception en) {} 
		try {
			retCode = QuickFunc.deleteVV (dev, vvID);
		} catch (Exception ec) {
			return RaidToolLib.Fail(raidcmd, "command_cannot_delete_volume", new String[]{arrayParms[1]});
		}
		// Any non-zero return from deleteVV is reported as a missing partition.
		if (retCode != 0) 
		    return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{arrayParms[1]});
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int DeleteSubfolder (RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 4)	return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",	new String[]{arrayParms[5]});
		Device dev = raidcmd.m_device;
		String desc = "";
		long vvID = 0L;
		int retCode = -1;
		boolean needPrompt = true;
		vvID = Long.parseLong(arrayParms[1], 16);        
		String vvName = arrayParms[2];
		String subfolderName = arrayParms[3];
		 // Every parameter after the subfolder name must be -y; anything else is rejected before
		 // the volume is looked up.
		 for (int i = 4 ; i < arrayParms.length; i++) 
		 {	       
			 //check the  y 
			 if (arrayParms[i].equalsIgnoreCase("-y"))
			 {
	                needPrompt = false;
	         }
			 else
			 {
	                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]});
	         }					        	
		 }
		 BAT vv = dev.getVirtualVolObject(vvID);
		 if(vv==null)
		 {
			return RaidToolLib.notExist(raidcmd, "command_create_part_not_found",new String[]{arrayParms[1]});
		} 
		// Subfolders exist only on file-system volumes, so other volumes are reported through the
		// not-exist reply.
		if (!vv.ownBAS.isFSVolume())
		{
				 return RaidToolLib.notExist(raidcmd, "command_not_filesystem_volume",new String[]{arrayParms[1]});
		}
		if(needPrompt)
		{
	           PromptMessage prompt= new PromptMessage(raidcmd,"This action will result in data loss and the data in the selected folder(s) can't be recovered. \nAre you sure to delete the folder(s)? (y or n)");
	           if(!prompt.DoAsk("y", "n")) return RaidToolLib.userAbort(raidcmd);
		}
		try {			
            String deleteFolderCmd = "folder options " + vv.getBATIdString() + " " + vvName + " -d " + subfolderName;
            // The deletion runs as a folder options command with -d, allowing up to 180 for it to
            // finish.
            String oriResp = CommandHandler.executeFSSCommand(raidcmd, deleteFolderCmd, "folderOptions", arrayParms[1],180,"Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
            retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
        } catch (AgentException | NASCLIException | JSONException
				| EIException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		// The result comes from the parsed command reply, not from a fixed success value.
		return retCode;
	}
}
