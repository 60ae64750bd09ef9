package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LunPackage;
import jalterix.data.wwnObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles the agent "create" command for host LUN maps; stdOP must be set before a map attempt
 * ends without a free LUN, since both map methods write their failure through it.
 */
public class CREATE implements ICommand 
{

	StdOutput stdOP = null;

	
	/**
	 * Set Host Channel Map object.
	 * Resolve the Alias Name or IQN for the filter, then check the
	 * LD/LV, partition, assignment and target id, and map the LUN.
	 * 
	 * @param chScsiId  Target ID
	 */
	private int setMap(RaidCmd raidcmd, int ldlvIdx, long basbatUid, int partIdx,int chPhyID,int chScsiId,int lunId, 
						boolean bSnapshotAlloc, boolean bIsLd, boolean bIsBAS, int primary, String filter, String mask, 
						String name, int filterType, int accessMode, String iqnOrAliasname) {
		// Returns an int status from RaidToolLib or stdOP; every rejected check returns at once,
		// so nothing reaches the device until the channel, partition and target id all pass.
		Device device =  raidcmd.m_device;
		boolean bFlag = false;
		boolean bIsMapping = false;
		Channel[] chs = device.getHostChannel();
		Channel ch = null;
		
		String iqnId = null;
		IscsiIQN selIQN = null;	
		
		try {
			// Refreshes iSCSI host attributes before aliases and IQNs are read; a failed refresh
			// is ignored and the cached objects are used.
			device.getAllISCSIHostAttribute();
		} catch (Exception e) {

		}
		
		if(iqnOrAliasname != null) {
		    boolean match = false;
		    Vector v = null;
			try {
				// Reads the existing LUN entries with 255 for both channel and LUN and 0 for the
				// id; if the read throws, v stays null and the loop below throws.
				v = device.getHostLun(255, 0, 255);	
			} catch(Exception e) {
				
			}

		    // check if it's an already existed alias.
            for (Iterator i = v.iterator(); i.hasNext(); ) {
                LunPackage entry = (LunPackage) i.next(); 
                if (iqnOrAliasname.equals(entry.getName().toString())) {
                	match = true;
                    // An existing alias supplies its host id as the filter, so no IQN lookup is
                    // done and iqnId stays null.
                    filter = entry.getHostId().toString();
                    break; //already have one
                }
            }
            
            if(!match) {
            	// Not a currently existing Alias, 
            	// If the array doesn't support IQN, no way this is a legal Alias
    		    if(!device.supportIscsiIQN()) {
    		        return RaidToolLib.notExist(raidcmd, 
    		        		"command_create_map_no_such_alias_name", 
    		        		new String[] {iqnOrAliasname+""});
    		    }         
                
                // Aliases are searched before IQNs, so a string matching one entry's alias wins
                // over another entry's IQN.
                ArrayList aIQNs = device.dataManager.getEIObjects(30);
                for (int i = 0; i < aIQNs.size(); i++) {
                	selIQN = (IscsiIQN) aIQNs.get(i);
                	
                	if (iqnOrAliasname.equals(selIQN.getAliasName())) {
                		// Found the Alias
                		match = true;
                		break;
                	}
                }
                
                if(!match) {
                	// Still not found the Alias, try IQN then
                    for (int i = 0; i < aIQNs.size(); i++) {
                    	selIQN = (IscsiIQN) aIQNs.get(i);
                    	
                    	if (iqnOrAliasname.equals(selIQN.getHostIQN())) {
                    		// Found the IQN
                    		match = true;
                    		break;
                    	}
                    }
                }
                
            	if(!match) {
	                return RaidToolLib.notExist(raidcmd,
	                        "command_create_map_no_such_alias_name", new String[] {iqnOrAliasname+""});
            	}
            	
    			// selIQN holds the matched entry here; after a miss it would be the last entry,
    			// which is why the not-found check comes first.
    			iqnId=selIQN.getHexIdString();//FC filter/ISCSI iqn id	
    			if(iqnId.length()==0||iqnId.equals(""))
    				return RaidToolLib.invalidParamter(raidcmd, "command_alias_name_invalid", null);
            }           
		}			
		
		for (int i = 0; i < chs.length; i++) {
			if(chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];	
				break;
			}				
		}	
		
		if(ch == null) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_ch", new String[] {chPhyID+""});
		}
		
		ArrayList partList = null;
		ArrayList LDorLV = null;
		int ldlvAssignment = 0;
		int ldlvId = 0;
		
		// Look up the LD/LV and its partitions unless allocating a snapshot that is not a BAS
		if((!bSnapshotAlloc) || bIsBAS) { 
			if (bIsLd) {
				LDorLV = device.dataManager.getEIObjects(12);
				
				LogicalDrive ld = null;
				for (int i = 0; i < LDorLV.size(); i++) {
					if (((LogicalDrive)LDorLV.get(i)).getLogicalDriveID() == ldlvIdx) {
						ld = (LogicalDrive)LDorLV.get(i);
						break;
					}
				}
				
				if(ld != null) {
					ldlvId = ld.getLogicalDriveID();
					// Controller assignment is moved to base 1 so it compares with primary (1
					// primary, 2 secondary); an assignment of 0 gives 1.
					ldlvAssignment = ld.getAssignController() + 1;
					// A drive that is a member of a volume can only be mapped through the volume,
					// except for snapshot allocation.
					if(!bSnapshotAlloc && ld.getLogicalVolumeID() != 0) {
						return RaidToolLib.InvalidTarget(raidcmd,
				        		"command_create_map_lv_member", null);
					}
				}
			} else {
				LDorLV = device.dataManager.getEIObjects(13);
				LogicalVolume lv = null;
				for (int i = 0; i < LDorLV.size(); i++) {
					if (((LogicalVolume)LDorLV.get(i)).getId() == ldlvIdx) {
						lv = (LogicalVolume)LDorLV.get(i);
						break;
					}
				}
				
				if(lv != null) {
					ldlvId = lv.getId();
					ldlvAssignment = lv.getAssignController() + 1;
				}
			}

			try {
				partList =  device.getPartitionAllList(ldlvId);
			} catch (AgentException ae){			
				return RaidToolLib.Fail(raidcmd);	
			} catch (EIException ee) {
				return RaidToolLib.EIException(raidcmd);
			}
			
			// partIdx equal to the list size still passes this check; only larger values are
			// rejected.
			if(partIdx > partList.size()) {
				return RaidToolLib.notExist(raidcmd,
		                "command_create_part_not_found", new String[] {partIdx+""});
			}
		}

		if(ch.getDriveHostMode() != Channel.HOST) {
			return RaidToolLib.InvalidTarget(raidcmd,
					"command_create_not_host_ch", null);		
		}

		int[] idList = null;
		// primary 0 means either controller: the primary id list is tried first, then the
		// secondary, and primary is set to whichever holds chScsiId. idList keeps the list that
		// was searched last and is reused for the LUN scan.
		if(primary == 0 || primary == 1) {
			idList = ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 1;
					bFlag = true;
					break;
				}
			}

		}

		if(!bFlag && (primary == 0 || primary == 2)) {
			idList = ch.getHostIdList(false);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 2;
					bFlag = true;
					break;
				}
			}			
		}

		if(!bFlag) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_target_id", new String[] {chScsiId+""});
		}
		
		/*
		 * An LD/LV assigned to one controller cannot be mapped to the other
		 * unless cross-controller mapping is supported.
		 */
		if (device.isAssignByLocation() && (primary != ldlvAssignment) && 
			(device.support348FW && !device.supportCrossCtlrMap())) 
		{
			return RaidToolLib.InvalidTarget(raidcmd,
					"command_invalid_target_cannot_map_to",
					new String[] {(primary == 1) ? "Primary" : "Secondary"});
		}
		
		// LUN numbers 0 to maxLun-1 are scanned; a lunId of maxLun or above never matches j, so
		// the command reports the LUN as occupied.
		int maxLun =  device.getPage61().getCurrentLuns();
		if(idList != null && idList.length > 0) {
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId) {
					try {
						for (int j = 0; j < maxLun; j++) {
							Vector v = null;
							v = device.getHostLun(ch.getLogicalChannelNumber(),chScsiId, j);	
							if((v != null) && (v.size() > 0)) {
								LunPackage Lun = (LunPackage)v.get(0);
								// With no filter and no IQN, any LUN already in use is skipped; if
								// that LUN is lunId, the continue also skips the mapping, so the
								// result is "occupied".
								if(filter == null && iqnId == null) {
									// no filter lun: this LUN is already in use
									continue;
								}
								// A single unfiltered entry (type 0) holds the whole LUN, so it is
								// skipped and cannot take more filters. A type 2 entry never
								// blocks reuse of its LUN number.
								if(v.size() == 1) {
									if(Lun.getPackageType() == 0) {
										//lun filter is null, can not be mapped more luns.
										continue;
									}
								} else if(Lun.getPackageType() != 2 && Lun.getLunNo() == lunId) {
									return RaidToolLib.InvalidTarget(raidcmd,"command_create_can_not_mapped_again", null);
								}
							}
							
							if(j == lunId) {
								if(bSnapshotAlloc) {
									if(!bIsBAS) {
										if(device.supportIscsiIQN()) {
											if(iqnId != null) {
												filter = iqnId;
											}
										}
										// A snapshot filter needs a value; an empty or missing one
										// becomes the 16-zero id.
										if(filter == null || filter.equals("")) {
											filter = "0000000000000000";
										}
										
										device.addSnapshotLunFilter_mask(ch.getLogicalChannelNumber(), chScsiId, j, 
												filterType, accessMode, basbatUid, mask, filter, name);
									}else {
										// Without filter or IQN the LUN is mapped to everyone;
										// otherwise the given filter wins over the IQN id.
										if(filter == null && iqnId == null) {
											device.setHostLun(ch.getLogicalChannelNumber(),
												chScsiId, j, -1, -1, ldlvId, partIdx);
										} else {
											if(filter != null) {
												device.addHostLunFilter(ch.getLogicalChannelNumber(),
														chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, filter, name);
											} else if(iqnId != null) {
												device.addHostLunFilter(ch.getLogicalChannelNumber(),
														chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, iqnId, name);												
											}
										}
									}
								} else {
									if(filter == null && iqnId == null) {
										device.setHostLun(ch.getLogicalChannelNumber(),
											chScsiId, j, -1, -1, ldlvId, partIdx);
									} else {
										if(filter != null) {
											device.addHostLunFilter(ch.getLogicalChannelNumber(),
													chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, filter, name);
										} else if(iqnId != null) {
											device.addHostLunFilter(ch.getLogicalChannelNumber(),
													chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, iqnId, name);												
										}
									}		
								}
								bIsMapping = true;
								break;
							}
						}			
					} catch (AgentException ae){			
						return RaidToolLib.Fail(raidcmd);	
					} catch (EIException ee) {
						return RaidToolLib.Fail(raidcmd,"command_add_host_lun_map_fail", null);	
					}
					// Only the first occurrence of chScsiId in idList is processed.
					break;
				}
			}

		}
		
		if(bIsMapping) {
			return RaidToolLib.Successful(raidcmd);
		} else {
			stdOP.setValues("",1,20,
					"command_create_map_lun_num_is_occupied", new String[] {lunId+""}, null, null);
			raidcmd.println(stdOP.getOutput());				
			return stdOP.getRetCode();
		}
	}

	/**
	 * Returns the LD/LV id for a BAS id, or for a BAT id through its parent BAS; returns -1 if
	 * neither id, or the BAT's BAS, is found. Ids compare without regard to case.
	 */
	private int getLdLvIdFromBasBat(RaidCmd raidcmd, String BasBatIdString) {
		int rc = -1;
		ArrayList aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
		ArrayList aBATs = raidcmd.m_device.dataManager.getEIObjects(23);
    	BAS bas = null;
    	BAT bat = null;

    	for (int i=0; i<aBASs.size(); i++) {
    		BAS candidate = (BAS)aBASs.get(i);
    		if (BasBatIdString.equalsIgnoreCase(candidate.getBASIdString())) {
    			bas = candidate;
    			break;
    		}
    	}
    	
    	if (bas == null) {
    		// the parameter is BAT
        	for (int i=0; i<aBATs.size(); i++) {
        		BAT candidate = (BAT)aBATs.get(i);
        		if (BasBatIdString.equalsIgnoreCase(candidate.getBATIdString())) {
        			bat = candidate;
        			break;
        		}
        	}    		 
        	if (bat == null) {
        		return rc;
        	}
    		
        	for (int i=0; i<aBASs.size(); i++) {
        		BAS candidate = (BAS)aBASs.get(i);
        		if (bat.getBASIdString().equalsIgnoreCase(candidate.getBASIdString())) {
        			bas = candidate;
        			break;
        		}
        	}
        	if (bas == null) {
        		return rc;
        	}
        	rc = bas.getLdLvId();
        	return rc;
    	}
    	
    	// get it
    	rc = bas.getLdLvId();
		return rc;
	}
	
	/**
	 * Set Host Channel Map object with new filter group.
	 * Resolve the Alias Name, Group Name, IQN or filter into host ids,
	 * check the channel and target id, then map the LUN for every host id.
	 * 
	 * @param chScsiId  Target ID
	 */
	private int setMapNewFilterGroup(RaidCmd raidcmd, long basbatUid, int chPhyID,int chScsiId,int lunId, 
									 boolean isVV, boolean isSI, boolean bIsGroup, 
									 int primary, String filter, String iqn, String AliasOrGroupname, 
									 int bootable, int priority, int mode) {
		Device device =  raidcmd.m_device;
		boolean bFlag = false;
		boolean bIsMapping = false;
		Channel[] chs = device.getHostChannel();
		Channel ch = null;
		
		String iqnId = null;
		IscsiIQN selIQN = null;	
		
		try {
			device.getAllISCSIHostAttribute();
		} catch (Exception e) {

		}
		
		ArrayList<IscsiIQN> aIQNs = null;
		ArrayList<wwnObject> wwns = null;
		
		// aIQNs stays null without IQN support; the iSCSI alias and IQN branches below would then
		// throw.
		if(device.supportIscsiIQN()) {
			aIQNs = device.dataManager.getEIObjects(30);
		}			
		
		HashSet<String> filters = new HashSet<String>();
		HashSet<String> iqnIds = new HashSet<String>();
		
		for (int i = 0; i < chs.length; i++) {
			if(chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];	
				break;
			}				
		}	
		
		if(ch == null) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_ch", new String[] {chPhyID+""});
		}
		
		if(ch.getDriveHostMode() != Channel.HOST) {
			return RaidToolLib.InvalidTarget(raidcmd,
					"command_create_not_host_ch", null);		
		}
		
		if(AliasOrGroupname != null) {	
			boolean found = false;
			if(ch.isFibreHost()) {
				ArrayList v = new ArrayList();
				try {
				    v = device.dataManager.getEIObjects(DataManager.WWN);
				} catch (Exception e) {
					
				}
			    for (Iterator i = v.iterator(); i.hasNext(); ) {
		    		// Group sets are refreshed before each entry's groups or alias are read.
		    		device.updateAliasGroupSet();
			        wwnObject wwn = (wwnObject)i.next();
			    	wwn.updateGroupSet();
			    	
			    	// A group name collects every matching host id, while an alias stops at the
			    	// first match.
			    	if(bIsGroup) {
			    		String[] grps = wwn.getGroups();
			    		for (int j = 0; j < grps.length; j++) { 	    		
			                if (AliasOrGroupname.equals(grps[j])) {
			                	found = true;
			                	filters.add(wwn.getHostId());
			                }		    			
			    		}
			    	} else if (AliasOrGroupname.equals(wwn.getAliasName())) {
			    		found = true;
			    		filters.add(wwn.getHostId());
		                break; //already have one
			    	}
			    }					
			}
			
			// iSCSI entries are searched only if the Fibre search found nothing.
			if(!found && ch.isNetHost()) {
			    for (int i = 0; i < aIQNs.size(); i++) {
			    	device.updateAliasGroupSet();
			    	selIQN = (IscsiIQN)aIQNs.get(i);
			    	selIQN.updateGroupSet();
			    	if(bIsGroup) {
			    		String[] grps = selIQN.getGroups();
			    		for (int j = 0; j < grps.length; j++) { 			    			
			                if (AliasOrGroupname.equals(grps[j])) {
			                	iqnId = selIQN.getHexIdString();//FC filter/ISCSI iqn id	
			                	if(iqnId.length()==0||iqnId.equals(""))
			                		return RaidToolLib.invalidParamter(raidcmd, "command_name_invalid",
			                				new String[] {bIsGroup?"group":"alias"});
			                	found = true;
			                	iqnIds.add(iqnId);
			                }		    			
			    		}			    		
			    	} else if (AliasOrGroupname.equals(selIQN.getAliasName())) {
		                iqnId = selIQN.getHexIdString();//FC filter/ISCSI iqn id	
		                if(iqnId.length()==0||iqnId.equals(""))
		                	return RaidToolLib.invalidParamter(raidcmd, "command_name_invalid",
		                			new String[] {bIsGroup?"group":"alias"});	
		                found = true;
		                iqnIds.add(iqnId);
		                break; //already have one
			    	}
			    }				
			}
			
			if(!found) {
				return RaidToolLib.notExist(raidcmd,
		                bIsGroup?"command_create_map_no_such_group_name":"command_create_map_no_such_alias_name", new String[] {AliasOrGroupname+""});
			}
		} else if(iqn != null) {
			boolean found = false;
		    for (int i = 0; i < aIQNs.size(); i++) {
		    	selIQN = (IscsiIQN)aIQNs.get(i);
		    	if(iqn.equals(selIQN.getHostIQN())) {
		    		found = true;
		    		break;
		    	}		    	

		    }	
			if(!found) {
				return RaidToolLib.notExist(raidcmd,
		                "command_specified_IQN_does_not_exist", new String[] {iqn+""});
			}
			
			iqnId = selIQN.getHexIdString();//FC filter/ISCSI iqn id	
			if(iqnId.length()==0||iqnId.equals(""))
				return RaidToolLib.invalidParamter(raidcmd, "command_IQN_value_invalid", null);
			iqnIds.add(iqnId);
		} else if(filter != null) {
			filters.add(filter);
		}			

		// Repeats the channel lookup done above; ch is already set and non-null at this point.
		for (int i = 0; i < chs.length; i++) {
			if(chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];	
				break;
			}				
		}
		
		// In a trunk group only the member with the lowest physical channel number may be mapped;
		// for example, with channels 2 and 3 trunked, only 2 is accepted.
		if (ch.isNetHost()) {
			ArrayList trunkGroupList = device.getTrunkGroupByChNum(ch.getPhysicalChannelNumber());
			int minChlNum = -1;
			
			if (trunkGroupList != null && trunkGroupList.size() > 0) {
				for (Object grpMember: trunkGroupList) {
					if (minChlNum == -1 || (minChlNum > ((Channel)grpMember).getPhysicalChannelNumber())) {
						minChlNum = ((Channel)grpMember).getPhysicalChannelNumber();
					}
				}
				
				if (ch.getPhysicalChannelNumber() != minChlNum) {
					return RaidToolLib.invalidConfig(raidcmd, 
							"command_only_the_channel_with_min_phy_channel_number_can_be_mapped", null);
				}				
			}
		}
		
		int[] idList = null;
		if(primary == 0 || primary == 1) {
			idList = ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 1;
					bFlag = true;
					break;
				}
			}

		}

		if(!bFlag && (primary == 0 || primary == 2)) {
			idList = ch.getHostIdList(false);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 2;
					bFlag = true;
					break;
				}
			}			
		}

		if(!bFlag) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_target_id", new String[] {chScsiId+""});
		}			
		
		boolean isWildCard = true;
		String zerox16 = "0000000000000000";
		HashSet<String> ids = new HashSet<String>();
		
		// iSCSI channels use IQN ids and other channels use filters; a filter given for an iSCSI
		// channel is ignored.
		if(ch.isNetHost()) {
			if(!iqnIds.isEmpty()) {
				ids = iqnIds;
			}
		} else if(!filters.isEmpty()) {
			ids = filters;
		}
		
		// The map counts as a wildcard only if every id is the 16-zero id. With no ids, one empty
		// id is added so the loop still maps once as a wildcard.
		if(!ids.isEmpty()) {		
			for (String id:ids) {
				if(!id.equalsIgnoreCase(zerox16)) {
					isWildCard = false;
					break;
				}
			}
		} else {
			ids.add("");
		}
		
		int mapCount = 0;
		int oriTimeoutType = device.getAgent().getIOTimeoutType();
		int maxLun =  device.getPage61().getCurrentLuns();
		
		if(lunId >= maxLun) {
			stdOP.setValues("",1,20,
					"command_lun_number_not_available", new String[] {lunId+""}, null, null);
			raidcmd.println(stdOP.getOutput());				
			return stdOP.getRetCode();
		}
		
		if(idList != null && idList.length > 0) {
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId) {
					try {
						for (String id:ids) {
							// Host LUNs are reloaded for each id so maps added for earlier ids are
							// seen.
							device.initAllHostLuns();
							for (int j = 0; j < maxLun; j++) {
								Vector<LunPackage> v = null;
								v = device.getHostLun(ch.getLogicalChannelNumber(),chScsiId, j);
								if((v != null) && (v.size() > 0)) {
									// A wildcard map skips every used LUN; if lunId is in use, no
									// map is made for it and the command reports it as occupied.
									if(isWildCard) {
										//no need to check all luns, already have one lun before
										continue;
									}
									if(v.size() == 1) {
										LunPackage Lun = (LunPackage)v.get(0);
										if(Lun.getPackageType() == 0) {
											//lun filter is null, can not be mapped more luns.
											continue;
										} 
									} 
									
									for (LunPackage Lun : v) {
										if(Lun.getPackageType() != 2) {
											if(Lun.getLunNo() == lunId){
												return RaidToolLib.InvalidTarget(raidcmd,"command_create_can_not_mapped_again", null);									
											}											
										}
									}									
								} 
								
								if(j == lunId) {
									int actualLun = -1;
									if(isWildCard) {
										// The actual LUN is chosen by the device; a negative
										// result stops the command, and maps already made for
										// earlier ids remain.
										actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), 
												chScsiId, j, bootable, zerox16);
									} else {
										actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), 
												chScsiId, j, bootable, id);
									}
									
									if(actualLun < 0) {
										return RaidToolLib.Fail(raidcmd, "command_no_available_actual_lun", null);	
									}
									
									// The IO timeout is raised for the add calls; the finally
									// block restores the saved type on every exit, including
									// returns.
									device.getAgent().setIOTimeout(4);
									
									if(isWildCard) {
										device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 
												0, 0, basbatUid, zerox16, zerox16, null, 0);	
									} else {
										// Non-wildcard maps use an all-F mask, so the whole id
										// must match.
										device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 
												0, mode, basbatUid, "FFFFFFFFFFFFFFFF", id, null, priority);
									}
										
									bIsMapping = true;
									mapCount++;
									break;
								}
							}			
						}
					} catch (AgentException ae){			
						return RaidToolLib.Fail(raidcmd);	
					} catch (EIException ee) {
						return RaidToolLib.EIException(raidcmd);	
					} finally {
						device.getAgent().setIOTimeout(oriTimeoutType);
					}
					break;
				}
			}

		}	
		
		// Success requires one map per id; for example, a group of 3 hosts needs mapCount 3.
		if(bIsMapping && mapCount >= ids.size()) { 
			return RaidToolLib.Successful(raidcmd);
		} else {
			stdOP.setValues("",1,20,
					"command_create_map_lun_num_is_occupied", new String[] {lunId+""}, null, null);
			raidcmd.println(stdOP.getOutput());				
			return stdOP.getRetCode();
		}
	}
}
