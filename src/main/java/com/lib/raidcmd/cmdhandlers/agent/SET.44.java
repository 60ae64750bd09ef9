package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import org.json.JSONObject;
import tool.Tool;

public class SET implements ICommand
{	
	StdOutput stdOP;
	
	private int setVVorSIMount(RaidCmd raidcmd, String[] arrayParms){
		Device dev = raidcmd.m_device;
		if(!dev.isEonServSupport() && !dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if(arrayParms.length > 3){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[3]).toString()});
		} 
		if(!dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		boolean isVV = true;
		boolean isPrompt = true;
		if(arrayParms[0].equalsIgnoreCase("part")|| arrayParms[0].equalsIgnoreCase("partition")){
			isVV = true;
		} else if(arrayParms[0].equalsIgnoreCase("si")|| arrayParms[0].equalsIgnoreCase("snapshot-image")){
			isVV = false;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[0]).toString()});
		}
	
		// In init mode the cached BAT, disk, LUN and channel objects are used without a refresh.
		// Refresh failures are swallowed, so lookups may run on stale data.
		if(!raidcmd.getCLIMode().isInit()) {			
			// update vv related objects
			
			try {	
				// update BASBAT first
				if(raidcmd.supportSnapshot())
					dev.initAllSASAndBASAndBAT();
				dev.initAllDisks();
				dev.initAllHostLuns();			
				dev.initAllChannels();
			}
			catch(Exception e) {}
		}
		
		// Type code 35 returns the BAT list searched for the partition id. When several entries
		// share an id, the last match wins.
		ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
		long batid = 0;
		BAT vvBat= null;
		BAT siBat = null;
		LogicalDrive ld=null;
		
		try {
			// The id argument is hexadecimal, so "1A" gives 26.
			batid = Long.valueOf(arrayParms[2], 16);
			
		} catch(NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		
		if(isVV){
			for(int i=0;i<vvs.size();i++){
				if(batid==vvs.get(i).getBATUid()){
					vvBat =vvs.get(i);
				}
			}
	    }else{
	    	 siBat = dev.getVirtualSnapshotObject(batid);
	    	 // A snapshot image is mounted through its parent volume, so batid is replaced with
	    	 // the parent VV's id before the vvs search. If the snapshot id matches nothing, siBat
	    	 // is null and this line throws before the not-exist check below.
	    	 batid = Long.valueOf(siBat.getOwnBAS().getOwnVV().getBATIdString(),16);
	    	 for(int i=0;i<vvs.size();i++){
	    	 		if(batid==vvs.get(i).getBATUid()){
	    	 			vvBat =vvs.get(i);
	    	 		}
	    	 	}
	    }
		
		if((vvBat==null)){
			if(isVV)
				return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.notExist(raidcmd, "command_snapshot_image_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		// This is a reference comparison against the "" literal, so it is true only when the
		// attribute is that same interned instance. A separately built empty string passes
		// through.
		if(vvBat.getOwnBAS().getVVFS_SYSAttribute() ==""){
			if(isVV)
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv_for_SI" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});	
		}
			
		
		try{
			String oriResp = "";
			
			 
			String diskScanCommand ="";
			int tmpretCode = -1;
			int Lun = -1;
			String batID = "";
			boolean isMap =  true;
			if(isVV){
				Lun = vvBat.getChannelLunNumber();
				if(Lun==-1){
					isMap = false;
					// When the target has no LUN yet, a default internal map is created and the
					// LUN read again. isMap=false records that this call created the map, so a
					// failed scan removes only maps made here.
					QuickFunc.createDefaultMap(raidcmd.m_device, vvBat.getBATUid(),null,false,"internal");
					Lun = vvBat.getChannelLunNumber();
				}
				
				// diskscan lun command.
				diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -w -m on").toString();
				
				// mark as mounted.
				vvBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "true");
				batID = vvBat.getBATIdString();
				
			}else{
				Lun = siBat.getChannelLunNumber();
				if(Lun==-1){
					isMap= false;
					QuickFunc.createDefaultMap(raidcmd.m_device, siBat.getBATUid(),null,false,"internal");
					Lun = siBat.getChannelLunNumber();
				}
				
				// diskscan lun command.
				diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -r -m on").toString();
				
				// mark as mounted.
				siBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "true");
				batID = siBat.getBATIdString();
				
			}
			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand, "diskScanSingle", batID ,180 ,"Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "diskScanSingle");
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			// The "Return" value carries a two-character prefix that is dropped before hex
			// parsing, so "0x10" gives 16. Only 0 and 16 count as a successful scan. Any other
			// code triggers the rollback below, and a non-hex remainder goes to the generic catch.
			int intCode = Integer.parseInt(code.substring(2) ,16);
			// On a failed mount the scan is switched off. The FS_SYS_MOUNT attribute set to "true"
			// above is left as is, and the original scan result is still what gets reported.
			if(intCode !=0 && intCode !=16){
				// Mount Fail , so do disk scan off.
				diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -m off").toString();
			
				oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand, "diskScanSingle", batID ,180 ,"Set");
				Tool.printErrorMsg("Mount failed and do disk scan off : "+oriResp);
				// delete map when disk scan fail , and host map is not exist at this time.
				if(!isMap){
					// Only a map created by this call is deleted. The removal is keyed by the raw
					// id argument, including when a snapshot image was mounted.
					tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd, arrayParms[2]);
				}
			}
		
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
		} catch (JobException JobEx) {
			Tool.printErrorMsg("Failed to parse parameter", JobEx);
			return RaidToolLib.Fail(raidcmd,"Failed to parse parameter" ,null);
		} catch(AgentException e){
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch(EIException e){
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch(Exception e1){
			Tool.printErrorMsg("Failed to mount volume/snapshot", e1);
			return RaidToolLib.EIException(raidcmd);
		}
	}
	private int setVVorSIUnmount(RaidCmd raidcmd, String[] arrayParms){
		long basbatUid = -1;
		Device dev = raidcmd.m_device;
		if(!dev.isEonServSupport() && !dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if(arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[4]).toString()});
		} 
		if(!dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		boolean isVV = true;
		boolean isPrompt = true;
		if(arrayParms[0].equalsIgnoreCase("part")|| arrayParms[0].equalsIgnoreCase("partition")){
			isVV = true;
		} else if(arrayParms[0].equalsIgnoreCase("si")|| arrayParms[0].equalsIgnoreCase("snapshot-image")){
			isVV = false;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[0]).toString()});
		}
		
		// The fourth argument may only be "-y", which skips the confirmation. A number there is
		// reported as a missing parameter, and any other text as an invalid one.
		if(arrayParms.length ==4){
			if(arrayParms[3].equalsIgnoreCase("-y")){
				isPrompt = false;
			}else{
				try{
					Integer.parseInt(arrayParms[3]);
					return RaidToolLib.noRequiredParamter(raidcmd);
				}catch(NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[3]).toString()});
				}
				
			}
		}
		
	
		try {	
			// update BASBAT first
			if(raidcmd.supportSnapshot())
				dev.initAllSASAndBASAndBAT();
			dev.initAllDisks();
			dev.initAllHostLuns();			
			dev.initAllChannels();
		}
		catch(Exception e) {}
		
		
		
		ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
		long batid = 0;
		BAT vvBat= null;
		BAT siBat = null;
		LogicalDrive ld=null;
		
		try {
			batid = Long.valueOf(arrayParms[2], 16);
			
		} catch(NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		
		if(isVV){
			for(int i=0;i<vvs.size();i++){
				if(batid==vvs.get(i).getBATUid()){
					vvBat =vvs.get(i);
				}
			}
	    }else{
	    	 siBat = dev.getVirtualSnapshotObject(batid);
	    	 batid = Long.valueOf(siBat.getOwnBAS().getOwnVV().getBATIdString(),16);
	    	 for(int i=0;i<vvs.size();i++){
	    	 		if(batid==vvs.get(i).getBATUid()){
	    	 			vvBat =vvs.get(i);
	    	 		}
	    	 	}
	    }
		
		if((vvBat==null)){
			if(isVV)
				return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.notExist(raidcmd, "command_snapshot_image_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		basbatUid = vvBat.getBATUid();
		if(vvBat.getOwnBAS().getVVFS_SYSAttribute() ==""){
			if(isVV)
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv_for_SI" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});	
		}
		
		if(isPrompt){
			 PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to Un-Map lun ? (y or n)");
			if (!prompt.DoAsk("y", "n"))
		    {
			    return RaidToolLib.userAbort(raidcmd);
		    }
		}
		try{
			String poolExportCommand="";
			String oriResp = "";
			// export fs. 
			poolExportCommand = new StringBuilder("pool export ").append(arrayParms[2]).toString();
			if(isVV){
				oriResp = CommandHandler.executeFSSCommand(raidcmd, poolExportCommand, "poolExport", arrayParms[2] ,60 ,"Set");
			}else{
				// For a snapshot image the export is addressed by the parent VV id, while the
				// command text still carries the id as typed.
				String vvId = siBat.getOwnBAS().getOwnVV().getBATIdString();
				oriResp = CommandHandler.executeFSSCommand(raidcmd, poolExportCommand, "poolExport", vvId ,60 ,"Set");
			}
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "poolExport");
			
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			int intCode = Integer.parseInt(code.substring(2) ,16);
			if(intCode !=0){
				return RaidToolLib.Fail(raidcmd);
			}
			
			int Lun = -1;
			int tmpretCode = -1;
			if(isVV){
				Lun = vvBat.getChannelLunNumber();
			}else{
				Lun = siBat.getChannelLunNumber();
			}
			// disk scan off.
			String diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -m off").toString();
			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand, "diskScan", "Set");
			obj = CommandHandler.generalSetOneCmdParser(raidcmd, oriResp, "diskScan");
			codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			code = codeObj.getString("Return");
			 intCode = Integer.parseInt(code.substring(2) ,16);
			if(intCode !=0){
				return RaidToolLib.Fail(raidcmd);
			}
			
			// delete HostLunMap.
			if(isVV){
				tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd, arrayParms[2]);
				// The mount flag is cleared only after the map is deleted. tmpretCode 1 means the
				// deletion failed, yet the flag is already "false" by then.
				vvBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "false");
			}else{
				tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd, arrayParms[2]);
				siBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "false");
			}
			if(tmpretCode ==1){
				return RaidToolLib.Fail(raidcmd);
			}
			
		}catch(Exception ex){
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setControllerChannelOwner(RaidCmd raidcmd, String[] arrayParms) {
		Device dev = raidcmd.m_device;
		if(!dev.isGS())
			return RaidToolLib.notSupportFW(raidcmd);
		int phyId = -1;
		// 0 = block, 1 = file
		int chOwnerType =0;
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if(arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[4]).toString()});
		} 
		
		if(arrayParms.length == 4){
			if(arrayParms[3].equalsIgnoreCase("block"))
				chOwnerType = 0;
			else if(arrayParms[3].equalsIgnoreCase("file"))
				chOwnerType = 1;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[3]).toString()});
		}
		
		try {
			raidcmd.m_device.initControllerPagesData();
			raidcmd.m_device.initAllChannels();			
		} catch(Exception e) {}
		
		Channel ch = null;
		Channel[] tmpChs;
		
		
		tmpChs = dev.getNetworkChannel();
		ArrayList<Channel> chls = new ArrayList<Channel>();
		String status = null;		
		for(Channel c :tmpChs){
			chls.add(c);
		}		
		
		try {
			phyId = Integer.parseInt(arrayParms[2]);
			// After the loop, ch is non-null only when a network channel with this physical number
			// exists.
			for( int i=0 ; i<chls.size(); i++ ){				
				    ch = chls.get(i);
					if( ch.getPhysicalChannelNumber() == phyId ){
						break;
					}
					else
						ch = null;		
			}
			
			if(ch== null){
				return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_ch" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			}
			// The channel must be trunkable. The failure message names MCS trunk membership or
			// host mapping as the blocking conditions.
			if(!ch.isTrunkable()){
				return RaidToolLib.Fail(raidcmd, "command_channel_belongs_to_MCS_trunk_group_or_is_mapped_to_host",new String[]{new StringBuilder().append(phyId).toString()});
			}
			
			
		} catch(NumberFormatException nfe) {
			return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_ch" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});     
		}
		
		try {
			// Only iSCSI devices with an unshared channel (isChannelShare 0) can be made
			// dedicated.
			if(!dev.isISCSI() || ch.isChannelShare()!=0){
				return RaidToolLib.Fail(raidcmd, "command_channel_can_not_set_dedicated",new String[]{new StringBuilder().append(phyId).toString()});
			}
			// The masked owner bit is written, then the cached channel is refreshed from the
			// device. The change takes effect only after a reset, as the status message says.
			ch.setChannelOwner(1,0x2000,(chOwnerType <<13));
			dev.refreshEIObjectData(ch);
			status = "command_downlaod_take_effect_after_reset";
		} catch (Exception e1){
			return  RaidToolLib.EIException(raidcmd);
		}
		
		// stdOP is never assigned in this class, so it must be set before this point.
		stdOP.setValues("",1 , 0,  status==null? "" :status , null , null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	
	
	
}
