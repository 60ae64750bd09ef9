package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;

public class CREATE implements ICommand {

	/**
	 * Maps a partition or snapshot image to a host channel, target and LUN, optionally filtered to
	 * one host. arrayParms[1] is the volume kind, arrayParms[2] its hex id, and arrayParms[3..5]
	 * are the channel, target and LUN. Options start at index 6. Totals of 3 to 11 tokens are
	 * accepted; the 12th token is reported as the invalid one.
	 */
	private int CreateHostLunMapNewFilter(RaidCmd raidcmd, String[] arrayParms, boolean isInit) {
		
		Device device = raidcmd.m_device;
		if(arrayParms.length < 3){
			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		else if(arrayParms.length>11){
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", 
					new String[]{arrayParms[11]+""});
		}
		
		// Reloads device state only when the caller asks. Load failures are ignored, and later
		// lookups run on whatever data is present.
		if (isInit) {
			try {
				if (raidcmd.supportSnapshot()) {
					device.initAllSASAndBASAndBAT();
				}

				device.initAllDisks();
				device.initAllHostLuns();
				device.initAllChannels();
			}
			catch (Exception e) {
			}
		}
		
		ArrayList<BAT> vvs = device.dataManager.getEIObjects(35);
		
		ArrayList<BAT> bats = device.dataManager.getEIObjects(23);
		
		boolean isVV=false,isSI=false, isLD=false; 
		if(arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition"))
			isVV=true;
		else if(arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image"))
			isSI=true;
		else{
			return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", 
					new String[]{arrayParms[1]+""});
		}
		
		int ldlvIdx=-1;
		int ldlvID=-1;
		
		int i=0,partIdx=0;
		long batid=0L;
		BAT bat=null;
		LogicalDrive ld = null;
		if(isVV || isSI){
			try {
				// The id is read as hex, so "1A" gives 26. Any other text is rejected here.
				batid = Long.valueOf(arrayParms[2], 16);
			} 
			catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(
						raidcmd,
						"command_result_invalid_param",
						new String[]{arrayParms[2]+""});
			}
			
			if(isVV){
				// There is no break, so if several entries share the uid, the last one wins.
				for(i = 0; i < vvs.size(); i++){
					if(batid == vvs.get(i).getBATUid()){
						bat = vvs.get(i);
					}//end if
				}//end for
				
				if(bat == null || !bat.isVirtualVolume()){
					
					return RaidToolLib.notExist(raidcmd,"command_partition_not_exist", 
							new String[]{arrayParms[2]+""});
					
				}//end if
			}//end if
			else{
				
				for(i = 0; i < bats.size(); i++){
					if(batid == bats.get(i).getBATUid()){
						bat = bats.get(i);
					}//end if
				}//end for
				
				if(bat == null || !bat.isVirtualSnapshot()){
					
					return RaidToolLib.notExist(raidcmd,"command_snapshot_image_not_exist", 
							new String[]{arrayParms[2]+""});
					
				}//end if
				
			}//end else
		}//end if
		
		// Media extent ids and extended host info are loaded before the remote-assignment check
		// and the host-entry scan below.
		try{
			raidcmd.m_device.initAllMediaExtentId();
			raidcmd.m_device.initAllExtendedHostInfo();
		}catch(Exception e){}
		
		// A partition assigned to a remote subsystem can be mapped only in a CLI mode that allows
		// target mapping.
		if (raidcmd.m_device.isVVAssignedRemote(batid) && !raidcmd.getCLIMode().canDoTargetMapping()) {
                return RaidToolLib.invalidConfig(raidcmd, "command_partition_is_assigned_to_remote_subsystem", null);
        }
		
		// With 3 tokens, the highest-priority channel type present is used. With exactly 4, the
		// type comes from "default=<type>". Any other 4th token is an error.
		if(arrayParms.length<=4){
			String mapType="";
			if(arrayParms.length==3){
				mapType=QuickFunc.getHighestPriorityChannelType(raidcmd.m_device);
			}else if(arrayParms.length==4 && arrayParms[3].startsWith("default=")){
				mapType=arrayParms[3].substring("default=".length());
			}else{
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			try {
				QuickFunc.createDefaultMap(device, batid, null, false, mapType);
			} catch (JobException jobEx) {
				return RaidToolLib.Fail(raidcmd, jobEx);
			}
			return RaidToolLib.Successful(raidcmd);
		}
		
		// The explicit form needs at least channel, target and LUN, which is 6 tokens.
		if(arrayParms.length<6){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		// option prefixes that may not appear in place of the channel, target or LUN
		final String prefixParams[]={"wwn=","iqn=","host=","group=","bootable=","priority=","assign=","mode="};

		int chId=-1,scsiId=-1,lunId=-1;
		Channel chs[] = device.getHostChannel();
		Channel ch=null;
		
		try {
			chId = Integer.parseInt(arrayParms[3]);
			// The channel is matched by its physical number among host channels, and the first
			// match is used.
			for(i=0;i<chs.length;i++){
				if(chs[i].getPhysicalChannelNumber()==chId){
					ch=chs[i];
					break;
				}
			}

			if(ch==null){
				return RaidToolLib.notExist(raidcmd,"command_show_map_no_such_ch", 
						new String[]{arrayParms[3]+""});
				
			}
			
		} 
		catch (NumberFormatException nfe) {
			// The loop stops before the last prefix so that "mode=" gets its own message below.
			// "mode=" must stay the last entry of prefixParams for this split to hold.
			for(i=0;i<prefixParams.length-1;i++){
				if(arrayParms[3].startsWith(prefixParams[i])){
                        return RaidToolLib.invalidConfig(raidcmd,
                                "command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[3] + ""});
				}
			}
			if (arrayParms[3].startsWith(prefixParams[prefixParams.length - 1])) {
                return RaidToolLib.invalidConfig(raidcmd,
                        "command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[3] + ""});
			}
			else {
				return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", new String[]{arrayParms[3]+""});
			}
		}
		
		// check input is a number
		try {
			scsiId = Integer.parseInt(arrayParms[4]);
			// Negative targets are rejected; 0 is allowed.
			if(scsiId<0){
				return RaidToolLib.invalidParamter(
						raidcmd,"command_result_invalid_param", new String[]{arrayParms[4]+""});
			}
		} 
		catch (NumberFormatException nfe) {
			for(i=0;i<prefixParams.length-1;i++){
				if(arrayParms[4].startsWith(prefixParams[i])){
                    return RaidToolLib.invalidConfig(raidcmd,
                             "command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[4] + ""});
				}
			}
			if(arrayParms[4].startsWith(prefixParams[prefixParams.length-1])){
				return RaidToolLib.invalidConfig(raidcmd,
                        "command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[4] + ""});
			}
			else {
				return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", new String[]{arrayParms[4]+""});
			}
		}
		
		// check input is a number
		try {
			lunId = Integer.parseInt(arrayParms[5]);
			
			if ( !"auto".equalsIgnoreCase(arrayParms[5]) ) {
				lunId = Integer.parseInt(arrayParms[5] );
				if(lunId<0){
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[5]+""});
				}
			}
			
		} 
		catch (NumberFormatException nfe) {
			for(i=0;i<prefixParams.length-1;i++){
				if(arrayParms[5].startsWith(prefixParams[i])){
						return RaidToolLib.invalidConfig(raidcmd,
                                 "command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[5] + ""});
				}
			}
			if(arrayParms[5].startsWith(prefixParams[prefixParams.length-1])){
				return RaidToolLib.invalidConfig(raidcmd,
                        "command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[5] + ""});
			}
			else {
				return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", new String[]{arrayParms[5]+""});
			}
		}//end catch
		

		int primary=0;
		String wwn=null;
		String mask="FFFFFFFFFFFFFFFF";
		String name=null;
		String AliasOrGroupname=null;
		String iqn=null;
		int bootable=0;
		int priority=3;
		int mode=0;
		
		boolean bWwn=false,bIqn=false,bHost=false,bGroup=false;
		int iBootable=-1, iPriority=-1;
		String parm=null;

		for(i=6;i<arrayParms.length;i++){
			if(arrayParms[i].startsWith("wwn=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// Only one of wwn=, iqn=, host= or group= may appear in a command; a second one is
				// rejected.
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else
					bWwn=true;				
				
				// ch is non-null here because the channel number was resolved above. A WWN filter
				// is allowed only on Fibre or SAS host channels.
				if(!ch.isFibreHost() && !ch.isSASHost()) 
					return RaidToolLib.InvalidTarget(raidcmd,"command_parameter_is_only_used_for_fc_channel", new String[]{
							"wwn"
					});
					
				wwn=arrayParms[i].substring(4);
				// Short ids are left-padded to 16 hex digits: "ABC" becomes "0000000000000ABC".
				// Ids of 16 or more digits are kept as given and left to the hex check below.
				if(wwn.length()<16){
					// left-pad with zeros to 16 hex digits
					wwn = ("0000000000000000" + wwn).substring(wwn.length(), 16 + wwn.length());
					
				}
				wwn=wwn.toUpperCase();
				
				if (!RaidToolLib.checkIsValidFilterHexID(wwn)) {
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i].substring(4)+""});
				}

			}
			else if(arrayParms[i].startsWith("iqn=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else if(!ch.isNetHost())
					return RaidToolLib.InvalidTarget(raidcmd,"command_parameter_is_only_used_for_iscsi_channel", new String[]{
					"iqn"
					});
				else
					bIqn=true;
				
				iqn=arrayParms[i].substring(4);
			}
			else if(arrayParms[i].startsWith("host=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else
					bHost=true;
				
				AliasOrGroupname=arrayParms[i].substring(5);
				// A host alias wrapped in matching double or single quotes has the quotes removed.
				if ((AliasOrGroupname.startsWith("\"") && AliasOrGroupname.endsWith("\"")) || 
					(AliasOrGroupname.startsWith("\'") && AliasOrGroupname.endsWith("\'"))) {
					AliasOrGroupname = AliasOrGroupname.substring(1, AliasOrGroupname.length() - 1);
				}
			}
			else if(arrayParms[i].startsWith("group=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else
					bGroup=true;
				
				AliasOrGroupname=arrayParms[i].substring(6);
			}
			else if(arrayParms[i].startsWith("assign=")){
					
				if( !device.isRedundantEnabled() )
					return RaidToolLib.notSupportFW(raidcmd, "command_sys_not_support", new String[]{arrayParms[i]+""});

				parm=arrayParms[i].substring(7);
				// The slotA or slotB argument sets primary to 1 or 2. 0 means no controller was
				// named, and assign= is only accepted when redundancy is enabled.
				if(parm.equalsIgnoreCase(ArgString.slotA()))
					primary=1;
				else if(parm.equalsIgnoreCase(ArgString.slotB()))
					primary=2;
				else
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
			else if(arrayParms[i].startsWith("bootable=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				String strBoot=arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				iBootable=i;
				if(strBoot.equalsIgnoreCase("disable"))
					bootable=0;
				else if(strBoot.equalsIgnoreCase("enable"))
					bootable=1;
				else
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});

			}
			else if(arrayParms[i].startsWith("mask=") ||
					arrayParms[i].startsWith("type=") ||
					arrayParms[i].startsWith("mode=") ||
					arrayParms[i].startsWith("name=")){
				return RaidToolLib.notSupportFW(raidcmd, "command_sys_not_support", new String[]{arrayParms[i]+""});
			}
			else{
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});				
			}
		}
		
		// Without a host filter, bootable, priority and mode are refused. Index checks use > 0
		// because option indexes are always 6 or more.
		if(!bWwn && !bIqn && !bHost && !bGroup){ //without a host filter, extended LUN options are rejected
			if(iPriority > 0)
				return RaidToolLib.invalidConfig(raidcmd,
						"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iPriority]+""});
			if(iBootable > 0)
				return RaidToolLib.invalidConfig(raidcmd,
						"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iBootable]+""});
			if(mode > 0)
				return RaidToolLib.invalidConfig(raidcmd,
						"command_parameter_is_used_for_extended_lun_functionality", new String[]{"mode"});
		}

		try{
			
			if(bat != null){
				
				BAT batForCreateSAS = bat.getBelongBATForCreateSAS();
				
				ArrayList<ExtendedHostInfo> hostInfos=raidcmd.m_device.dataManager.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove=new ArrayList<ExtendedHostInfo>();
				
				for(i=0;i<hostInfos.size();i++){
					
					ExtendedHostInfo meHostInfo=hostInfos.get(i);
					// Collects host entries bound to this volume, or to the volume it creates its
					// SAS from. If any remain and the CLI mode cannot do target mapping, the user
					// must unassign first.
					if ( meHostInfo.getMediaExtentVolumeId() == bat.getBATUid() || 
							( batForCreateSAS != null && meHostInfo.getMediaExtentVolumeId() == batForCreateSAS.getBATUid())){
						
						hostInfosToRemove.add(meHostInfo);
						
					}//end if
				
				}//end for
				
				if (hostInfosToRemove.size() > 0 && !raidcmd.getCLIMode().canDoTargetMapping()){
	                return RaidToolLib.Fail(raidcmd, "command_target_has_assigned_unassign_first", null);
	            }
				
				boolean bFound = false;
				SAS belongSAS = bat.getBelongSAS();
				
				if(belongSAS != null){
				
					// wait up to 120 seconds for the SAS to come online
					for(int k=120;k>0;k--){
						
						raidcmd.m_device.refreshEIObjectData(belongSAS);
						if(belongSAS.isOnline()){
							
							bFound = true;
							break;
							
						}//end if
						
						try{
							
							Thread.sleep(1*1000);
							
						}catch(Exception e){}//end catch
						
						
					}//end for
				
					if (bFound == false) {
						PromptMessage prompt = new PromptMessage(
								raidcmd,
								"Target might still be in the progress of un-assigning, still want to map? (y or n)");
						if (!prompt.DoAsk("y", "n")) {
							return RaidToolLib.userAbort(raidcmd);
						}//end if
					}
					
				}//end if
			}
		} catch (Exception ie) {
			// Any exception while checking existing assignments or waiting on the SAS fails the
			// whole command.
			return RaidToolLib.Fail(raidcmd);
		}
		
		// WWN and iSCSI host attributes are loaded after validation, just before the mapping that
		// may need them.
		if (isInit) {
			try{
				device.initWWNs();
				device.getAllISCSIHostAttribute();
			}catch(Exception e){}
		}
		
		try {
				
			QuickFunc.setMapNewFilterGroup(
					device, 
					0L,
					batid, 
					chId, 
					scsiId, 
					lunId,
					-1 ,
					isVV,
					isSI,
					bGroup,
					primary, 
					wwn, 
					iqn, 
					name, 
					AliasOrGroupname, 
					bootable, 
					priority, 
					mode, 
					false);

		} catch (JobException exe) {
			// A JobException from the mapping is printed and then reported as the command failure.
			exe.printStackTrace();
		
			return RaidToolLib.Fail(raidcmd, exe);
		}
		
		return RaidToolLib.Successful(raidcmd);
		
	}// end CreateHostLunMapNewFilter
	
}//end CREATE class
