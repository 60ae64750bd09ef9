package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;
import jalterix.dataService.BAS;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DELETE implements ICommand {
	StdOutput stdOP;
	Boolean showConsole = true;
	/**
	 * Returns the logical number of the host channel with the given physical number, or -1 if no
	 * host channel matches.
	 */
	public int getChannelLogicalFromPhysicalNumber(RaidCmd raidcmd, int ID){
		int ret = -1;
		
		// 10: channel objects
		ArrayList chls = raidcmd.m_device.dataManager.getEIObjects(10);
		int i = 0;
		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if(ch.getDriveHostMode() == Channel.HOST && ch.getPhysicalChannelNumber() == ID){
				ret = ch.getLogicalChannelNumber();
				break;
			}
			i++;
		}
		return ret;
	}
private int deleteHostLunMap(RaidCmd raidcmd, String[] arrayParms, boolean init){
		
		boolean isPrompt = true;
		// Accepted forms take 3, 4, 6, 7, 8 or 9 arguments; counts of 5 fall through to the final
		// missing-parameter case.
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		else if(arrayParms.length > 9){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[7]+""});	
		}
		
		long vvID = 0;
		int chId = -1;
		int scsiId = -1;
		int lunId = -1;
		String hostId = "";
		HashMap<Long, Boolean> vvIDs = new HashMap<Long, Boolean>();
		ArrayList<Integer> chIDs = new ArrayList<Integer>();
		ArrayList<Integer> scsiIDs = new ArrayList<Integer>();
		ArrayList<Integer> lunIDs = new ArrayList<Integer>();
		ArrayList<String> hostIDs = new ArrayList<String>();
		
		boolean checkHostID = false;
		boolean isVV = true;
		Device device = raidcmd.m_device;
		if(arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition")){
			isVV = true;
		}
		else if(arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image")){
			isVV = false;
		}
		else{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[1]+""});
		}
		
		boolean isInit = false;
		int startPos = 6;
		try {
			// The volume or image id is hexadecimal without a prefix, e.g. "1A2B" parses to 6699.
			long id = Long.parseLong(arrayParms[2], 16);
			vvIDs.put(id, false);
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]+""});	
		}
		
		// The loop only sets isInit; the refresh below is driven by the init argument instead.
		for (int i = startPos; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-init")) {
				isInit = true; 
			}
		}
		
		if(arrayParms.length == 3){
			//one vvid
		}
		else if(arrayParms.length == 4){
			if(arrayParms[3].equalsIgnoreCase("-y")){
				//one vvID
				isPrompt = false;
			}else{
				try {
					// A single numeric fourth argument is read as a channel list with no id and
					// lun, so it reports a missing parameter rather than an invalid one.
					Integer.parseInt(arrayParms[3]);
					return RaidToolLib.noRequiredParamter(raidcmd);
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]+""});	
				}
				
			}
		}
		else if(arrayParms.length == 6 || arrayParms.length == 7){
			try {
				try {
					String[] ids = arrayParms[3].split(",");
					for (String id : ids) {
						chIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
				}
				try {
					String[] ids = arrayParms[4].split(",");
					for (String id : ids) {
						scsiIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
				}
				try { 
					String[] ids = arrayParms[5].split(",");
					for(String id: ids){
						lunIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
				}
			} catch (IndexOutOfBoundsException e) {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			
			if(arrayParms.length == 7){ //-y or host-id
				if(arrayParms[6].equalsIgnoreCase("-y")){
					isPrompt = false;
				}
				else{
					// The eight characters of "host-id=" are cut off before splitting the rest on
					// commas.
					if (arrayParms[6].startsWith("host-id=")) {
						checkHostID = true;
						String[] ids = arrayParms[6].substring(8).split(",");
						for(String id: ids){
							hostIDs.add(id);
						}
					}
					else{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});
						
					}
				}
			}
		}
		else if(arrayParms.length == 8 || arrayParms.length == 9 ){
			try {
				try {
					String[] ids = arrayParms[3].split(",");
					for (String id : ids) {
						chIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
				}
				
				try {
					String[] ids = arrayParms[4].split(",");
					for (String id : ids) {
						scsiIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
				}
				
				try { 
					String[] ids = arrayParms[5].split(",");
					for(String id: ids){
						lunIDs.add(Integer.parseInt(id));
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
				}
				
				if (arrayParms[6].startsWith("host-id=")) {
					checkHostID = true;
					String[] ids = arrayParms[6].substring(8).split(",");
					for(String id: ids){
						hostIDs.add(id);
					}
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});
				}
				
				if(arrayParms[7].equalsIgnoreCase("-y")){
					isPrompt = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[7]+""});
				}
			} catch (IndexOutOfBoundsException e) {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		else{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		// Comma lists pair up by position, so "0,1 112,113 0,0" means channel 0/id 112/lun 0 and
		// channel 1/id 113/lun 0; every list must have the same length.
		if(chIDs.size() > 0){
			if (chIDs.size() != scsiIDs.size()) {
				return RaidToolLib.invalidParamter(raidcmd, "command_mapping_list_not_match", new String[]{scsiIDs+""});
			}
			if (chIDs.size() != lunIDs.size()) {
				return RaidToolLib.invalidParamter(raidcmd, "command_mapping_list_not_match", new String[]{lunIDs+""});
			}
			
			if(checkHostID == true && chIDs.size() != hostIDs.size()){
				return RaidToolLib.invalidParamter(raidcmd, "command_mapping_list_not_match", new String[]{hostIDs+""});
			}
		}
		
		// Cached channels, host LUNs and allocation sections are reloaded before searching; any
		// failure is ignored and the search runs on whatever is cached.
		if (init) {
			try {
				device.initAllChannels();
				device.initAllHostLuns();
				device.initAllSASAndBASAndBAT();
			} catch (Exception ex) {
			}
		}
		
		try {
			Channel[] chs = device.getHostChannel();
			ArrayList<LunPackage> mapToDel = new ArrayList<LunPackage>();
			
			if(chIDs.size() > 0){
				for (int idx = 0; idx < chIDs.size(); idx++) {
					chId = chIDs.get(idx);
					scsiId = scsiIDs.get(idx);
					lunId = lunIDs.get(idx);
					
					if(hostIDs.size() > 0){
						// hostIDs is indexed in step with chIDs, which the size check above
						// guarantees when host-id= was given.
						hostId = hostIDs.get(idx);
					}
					
					for (Channel ch : chs) {
						// Users give physical channel numbers, but host LUN lookups need the
						// logical number, so the physical number is matched first.
						if(chId == ch.getPhysicalChannelNumber() ) {
							Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), scsiId, lunId);
							if(vvIDs.size() > 0){
								for (LunPackage lunPack : lunPacks) {
									// Only packages of type 2 are compared against the requested
									// id; other mapping types are never removed by this command.
									if(lunPack.getPackageType() == 2){
										// vvIDs holds only the id parsed from the third argument,
										// so a lookup here matches just mappings of that one
										// volume; the Boolean value is never read.
										if (vvIDs.get(lunPack.getSnapshotLVolId()) != null) {
											boolean isValidHostLun = true;
											// A host id of "-1" in the list disables host
											// filtering for that one triple only; network hosts
											// are compared by IQN, others by the stored host id.
											if(checkHostID == true && hostId.equalsIgnoreCase("-1") == false){
												if(ch.isNetHost()){
													IscsiIQN iqn = RaidToolLib.getIQNByID(device, lunPack.getHostId());
													if(iqn.getHostIQN().equalsIgnoreCase(hostId)==false)
														isValidHostLun = false; //just remove iqn match
												}else{
													if(lunPack.getHostId().equalsIgnoreCase(hostId)==false)
														isValidHostLun = false;//just remove wwn match
												}
											}
											if(isValidHostLun==true){
												mapToDel.add(lunPack);
											}
										}	
									}
								}			
							}
						}
					}
				}
			}
			else{
				
				for (Channel ch : chs) {
					// chIDs is always empty on this branch, so the get call never runs; every host
					// channel is scanned, every primary and secondary host id, and LUNs from 0 up
					// to the current LUN count.
					if(chIDs.size()<=0 || chIDs.get(ch.getPhysicalChannelNumber()) != null){
						int lunCnt = device.getPage61().getCurrentLuns();
						int[] pids = ch.getHostIdList(true);
						int[] sids = ch.getHostIdList(false);
						for (Integer pid : pids) {
							if(scsiIDs.size() <= 0 || scsiIDs.get(pid)!=null){
								for (Integer lun = 0; lun < lunCnt; lun++) {
									if(lunIDs.size() <= 0 || lunIDs.get(lun) != null){
										Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
										if(vvIDs.size() > 0){
											for (LunPackage lunPack : lunPacks) {
												if(lunPack.getPackageType() == 2){
													if (vvIDs.get(lunPack.getSnapshotLVolId()) != null) {
														mapToDel.add(lunPack);
													}	
												}
			                                   
											}			
										}
									}
								}
							}
						}
						for (Integer sid : sids) {
							if(scsiIDs.size() <= 0 || scsiIDs.get(sid)!=null){
								for (Integer lun = 0; lun < lunCnt; lun++) {
									if(lunIDs.size() <= 0 || lunIDs.get(lun) != null){
										Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
										if(vvIDs.size() > 0){
											for (LunPackage lunPack : lunPacks) {
												if(lunPack.getPackageType() == 2){
													if (vvIDs.get(lunPack.getSnapshotLVolId()) != null) {
														mapToDel.add(lunPack);
													}	
												}
			                                   
											}			
										}
									}
								}
							}
						}
						
					}
				}
			}
			
			// The message depends on the form used: an explicit mapping list, a partition, or a
			// snapshot image.
			if(mapToDel.size()==0){
				if (chIDs.size()>0)
					return RaidToolLib.notExist(raidcmd, "command_no_such_mapping", null);
				else if(isVV) 
					return RaidToolLib.notExist(raidcmd, "command_no_mapping_for_partition", new String[]{arrayParms[2]});
				else
					return RaidToolLib.notExist(raidcmd, "command_no_mapping_for_snapshot_image", new String[]{arrayParms[2]});
			}
			
			if(isPrompt){
				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to Un-Map lun ? (y or n)");
				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}
			// remove mappings from the highest entry index down
			Collections.sort(mapToDel , new Comparator<LunPackage>() {
				@Override
				public int compare(LunPackage arg0, LunPackage arg1) {
			        try {
			            if(arg0.getEntryIndex() > arg1.getEntryIndex()){
			            	return -1;
			            }else if(arg0.getEntryIndex() < arg1.getEntryIndex()){
			            	return 1;
			            }else {
			            	return 0;
			            }
			        } catch (Exception e) {
			            return 0;
			        }
			    }
			});
			for (LunPackage lunPack : mapToDel) {
	            // Entries go out highest index first, so removing one never shifts the index of an
	            // entry still waiting in the list; the -1 in the fifth argument clears the
	            // mapping.
	            device.setHostLun(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo(), lunPack.getEntryIndex(), -1, lunPack.getLogicalVolumeId(), lunPack.getPartitionNo());
			    try { device.refreshHostLuns(lunPack.getLogicalChlNum(),lunPack.getScsiID(),lunPack.getLunNo()); } catch (Exception ex) { }
			}
			// Refreshing page 61 only in init mode keeps the current LUN count in step after
			// unmapping.
			if(raidcmd.getCLIMode().isInit()){
				try { device.getPage61().refreshData(); } catch (Exception ex) { }
			}
		} catch (EIException eiException) {
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e){
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd, "", null, showConsole);		
	}
private int DeleteSectionAllocSystem(RaidCmd raidcmd, String[] arrayParms) {
		
		boolean bPrompt = true;
		SAS sas = null;
		long SASUid = 0;
		
		
		try {
			raidcmd.m_device.initAllSASAndBASAndBAT();
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
		
		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length >= 3 && 
				(arrayParms.length != 3 || !arrayParms[2].equalsIgnoreCase("-y"))) {	
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[2]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		else if (arrayParms.length == 3) {
			bPrompt = false;
		}

		
		
		try {
			// The section id is read as hexadecimal with no prefix.
			SASUid = Long.parseLong(arrayParms[1], 16);
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[1]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		// 20: storage allocation section objects
		ArrayList SASs = raidcmd.m_device.dataManager.getEIObjects(20);
		boolean NotFound = true;
		// A section is looked up by uid among cached objects; the first match wins.
		for (int i = 0; i < SASs.size(); i++) {
			if (((SAS)SASs.get(i)).getSASUid() == SASUid) {
				sas = (SAS)SASs.get(i);
				NotFound = false;
				break;
			}
		}
		if (NotFound) {
			stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[] {Long.toHexString(SASUid)+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		
		return deleteSAS(raidcmd, sas, bPrompt);
	}

private int DeleteBASSchedule(RaidCmd raidcmd, String[] arrayParms) {
	boolean bPrompt = true;
	boolean found = false;
	long BASUid = -1;
	long[] IDs = null;
	BAS bas = null;
		
	if(!RaidToolLib.isSnapshotSchedulingSupported())
		return RaidToolLib.notSupportFW(raidcmd);
	
	
	// 22: backup allocation section objects
	ArrayList aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
	if(aBASs.size() == 0)
		return RaidToolLib.notExist(raidcmd, "command_remove_no_snapshot_set", null);
	for(int i = 1; i < arrayParms.length; i++){
		if(arrayParms[i].equalsIgnoreCase("-y")){
			bPrompt = false;
		}
		else if(arrayParms[i].startsWith("policyid=")){
			String idString = "";
			// Everything from the "policyid=" argument to the end is joined, so ids split by
			// spaces such as "policyid=0x1, 0x2" still form one comma list.
			for (int k = i; k < arrayParms.length; k++){
				idString += arrayParms[k];
			}
			idString.replaceAll(" ", "");
			String[] tmpIDs = idString.split(",");
			IDs = new long[tmpIDs.length];
			for(int k = 0; k < IDs.length; k++){
				IDs[k] = -1;
			}
			for(int k = 0; k < tmpIDs.length; k++){
				// Only the first item carries the "policyid=0x" prefix; later items must start
				// with "0x" or "0X", otherwise the command stops before anything is removed.
				if(tmpIDs[k].startsWith("policyid=0x")){
					IDs[k] = Long.parseLong(tmpIDs[k].substring(11), 16);
				}
				else if(tmpIDs[k].toUpperCase().startsWith("0X")){
					IDs[k] = Long.parseLong(tmpIDs[k].substring(2), 16);
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_remove_snapshot_policy_start", null);
				}
			}
		}
		else if(arrayParms[i].toUpperCase().startsWith("0X")){
			// A uid argument must carry a "0x" prefix and must name an existing backup section, or
			// the command stops with not-found.
			BASUid = Long.parseLong(arrayParms[i].substring(2), 16);
			for (int k = 0; k < aBASs.size(); k++) {
				if (((BAS)aBASs.get(k)).getBASUid() == BASUid) {
					bas = (BAS)aBASs.get(k);
					found = true;
					break;
				}
			}
			if (!found) {
				return RaidToolLib.notExist(raidcmd, "command_show_SS_ss_not_found", new String[] {arrayParms[i]+""});
			}
		}
	}
	
	if(IDs != null){
		for(int k = 0; k < IDs.length; k++){
			boolean foundBackup = false;
			// Each listed policy id must match at least one schedule in the section; the first id
			// with no match ends the command, though schedules already removed for earlier ids
			// stay removed from the cached list.
			if(IDs[k] != -1){	
				for(int m = 0; m < bas.backups.size(); m++){
					BackupSchedule backup = (BackupSchedule) bas.backups.get(m);
					if(backup.uid == IDs[k]){
						foundBackup = true;
						bas.backups.remove(backup);
					}
				}
			}
			if(!foundBackup){
				return RaidToolLib.notExist(raidcmd, "command_remove_policy_specified_not_find", new String[] {Long.toHexString(IDs[k])+""});
			}
		}
	}else{
		// Without a policy list every schedule of the section is cleared before the section is
		// written back.
		bas.backups.clear();
	}
	return deleteBASSchedule(raidcmd, bas, bPrompt);
}

}
