package jalterix;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;
import jalterix.data.lunObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.jobs.JobException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import tool.MapEntry;
import tool.Tool;

public class QuickFunc {
	
	// map entries recorded for HA setup instead of being mapped on the device
	public static ArrayList<MapEntry> mapSet;

	/**
	 * Set a map of Volume/Snapshot on a channel by the following parameters.
	 * 
	 * [Parameters]
	 * Device device (the device to be executed on)
	 * int ldlvIdx (logical drive and logical volume index)
	 * long basbatUid (BAS and BAT uid)
	 * int partIdx (partition index)
	 * int chPhyID (channel physical id)
	 * int chScsiId (target SCSI id)
	 * int lunId (lun idx, -1 to take the first free one)
	 * boolean bDataService (is data service)
	 * boolean bIsLd (is logical drive)
	 * boolean bIsBAS (is Basic Snapshot)
	 * boolean bIsGroup (is Host Group)
	 * int primary (assigned controller id)
	 * String filter
	 * String mask (host id filter mask)
	 * String name (host id or user alias)
	 * int filterType (filter type)
	 * int accessMode
	 * String iqn
	 * boolean isForHA (only record the map for HA setup reference)
	 * int priority
	 * String aliasOrGroupName (host group name or user alias/iscsi group name)
	 ***********************************************************************/
	public static void setMap( Device device, int ldlvIdx, long basbatUid, int partIdx,
			int chPhyID, int chScsiId, int lunId,
			boolean bDataService, boolean  bIsLd, boolean bIsBAS,
			boolean bIsGroup, int primary, String filter, String mask,
			String name, int filterType, int accessMode, String iqn,
			boolean isForHA, int priority, String aliasOrGroupName ) throws JobException {

		boolean bFlag = false;
		boolean bIsMapping = false;
		Channel[] chs = device.getHostChannel();
		Channel[] lanChs = device.getNetworkChannel();
		Boolean isDedicateFile = false;
		Channel ch = null;
		MapEntry m = new MapEntry();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].getPhysicalChannelNumber() == chPhyID) {
				// On GS devices, a network channel whose LAN entry has an owner above zero is
				// dedicated, and the map is refused below.
				if(device.isGS() && chs[i].isNetwork()) {
					for(int j = 0; j < lanChs.length; j++) {
						if(lanChs[j].getPhysicalChannelNumber() == chPhyID
								&& lanChs[j].getChannelOwner() > 0) {
							isDedicateFile =  true;
							break;
						}
					}
				}
				ch = chs[i];
				break;
			}
		}
		if(device.isGS() && isDedicateFile) {
			throw new JobException(15, "command_channel_dedicated_file", new String[]{String.valueOf(chPhyID)});
		}

		if (ch == null) {
			throw new JobException(11,
					"job_createMap_noSuchChl", new String[]{String.valueOf(chPhyID)});
		}
		if (ch.getDriveHostMode() != Channel.HOST) {
			throw new JobException(19,
					"job_createMap_notHostChl");
		}
		// A channel in an iSCSI group can only be mapped through the group's master channel.
		if (ch.getIscsiGroupIdx() >= 0 && !isChlMcsGrpMaster(device, ch.getPhysicalChannelNumber())) {
			throw new JobException(20,
					"job_createMap_minChlNumberInTrunkCanMap");
		}

		// setup target ctrl
		ArrayList partList = null;
		ArrayList LDorLV = null;
		int ldlvAssignment = 0;
		int ldlvId = 0;
		
		if (!bDataService || bIsBAS) {
			if (bIsLd) {
				// get assigned controller of the ld
				LDorLV = device.dataManager.getEIObjects(12);
				LogicalDrive ld = null;
				for (int idx = 0; idx < LDorLV.size(); idx++) {
					if (((LogicalDrive) LDorLV.get(idx)).getLogicalDriveID() == ldlvIdx) {
						ld = (LogicalDrive) LDorLV.get(idx);
						break;
					}
				}
				if (ld != null) {
					ldlvId = ld.getLogicalDriveID();
					ldlvAssignment = ld.getAssignController(); 
					// The assigned controller index is raised by one so it matches the primary
					// numbering used below: 1 for the primary host id list, 2 for the secondary
					// list.
					++ldlvAssignment;
					// A logical drive that belongs to a logical volume cannot be mapped directly,
					// except through a basic snapshot data service.
					if (!bDataService && ld.getLogicalVolumeID() != 0){
						throw new JobException(19,
								"job_createMap_mapLDIsLVmember");
					}
				}
			} else {
				// get assigned controller of the lv
				LDorLV = device.dataManager.getEIObjects(13);
				LogicalVolume lv = null;
				for (int idx = 0; idx < LDorLV.size(); idx++) {
					if (((LogicalVolume) LDorLV.get(idx)).getId()
							== ldlvIdx) {
						lv = (LogicalVolume) LDorLV.get(idx);
						break;
					}
				}
				if (lv != null) {
					ldlvId = lv.getId();
					ldlvAssignment = lv.getAssignController(); 
					++ldlvAssignment;
				}
			}

			try {
				partList = device.getPartitionAllList(ldlvId);
			} catch (AgentException e1) {
				throw new JobException(11,
						"job_createMap_noSuchVolume");
			} catch (EIException e2) {
				throw new JobException(11,
						"job_createMap_noSuchVolume");
			}
			// partIdx may equal the list size and still pass this check.
			if (partIdx > partList.size()) {
				throw new JobException(11,
						"job_createMap_noSuchVolume", new String[]{String.valueOf(partIdx)});
			}
		}

		// setup target channel id
		int[] idList = null;
		// primary 0 means "either controller". The primary id list is searched first, and a match
		// turns 0 into 1.
		if ((primary == 0)
				|| (primary == 1)) {
			idList = ch.getHostIdList(true);
			for (int idx = 0; idx < idList.length; idx++) {
				if (idList[idx] == chScsiId) {
					if (primary == 0) {
						primary = 1;
					}
					bFlag = true;
					break;
				}
			}
		}

		if (!bFlag) {
			// The secondary id list is only searched on redundant devices, and only when no
			// primary id matched. A match turns primary 0 into 2.
			if ((primary == 0)
					|| (primary == 2)) {
				if (device.isRedundantEnabled()) {
					idList = ch.getHostIdList(false);
					for (int idx = 0; idx < idList.length; idx++) {
						if (idList[idx] == chScsiId) {
							if (primary == 0) {
								primary = 2;
							}
							bFlag = true;
							break;
						}
					}
				}
			}
		}
		if (!bFlag) {
			throw new JobException(11,
					"job_createMap_noSuchTarget");
		}

		// create host luns
		String zerox16 = "0000000000000000";
		HashSet<String> ids = getMapHostIds(device, ch, primary, filter, iqn,
				chScsiId, aliasOrGroupName, bIsGroup);

		// The map is a wildcard only when every host id is the sixteen-zero id. An empty id set
		// also counts as a wildcard.
		boolean isWildCard = true;
		for (String id : ids) {
			if (!id.equalsIgnoreCase(zerox16)) {
				isWildCard = false;
				break;
			}
		}
		
		// Here primary has already been resolved to 1 or 2. On assign-by-location devices that
		// cannot cross-map, it must equal the volume's controller number.
		if(device.isAssignByLocation() && primary != ldlvAssignment &&
				device.support348FW && !device.supportCrossCtlrMap()) {
			throw new JobException(19,"job_createMap_cannotDoCrossMap");
		}
		

		// lun maps can exist on same lun
		int mapCount = 0;
		int maxLun = device.getPage61().getCurrentLuns();
		    
		if ((idList != null) && (idList.length > 0)) {
			idLoop:
			for (int idx = 0; idx < idList.length; idx++) {
				if (idList[idx] != chScsiId) {
					continue;
				}            

				try {
					for (int j = 0; j < maxLun; j++) {
						boolean canDoMap = true;
						Vector v = null;
						// The lun loop only acts on the requested lun, or, when lunId is -1, on
						// every lun in turn until one is free for all host ids.
						if (j == lunId || lunId == -1) {
							for (String hostID : ids) {
								boolean isFilter = true;
								// The sixteen-zero host id means no host filter, so the lun check
								// is made without one.
								if (hostID.equals(zerox16)) {
									isFilter = false;
								}

								//choose a lun from any filter
								if (j == lunId && lunId != -1) {
									// An explicit lun that is already taken for any host id fails
									// the whole job; a lun taken during the -1 search is only
									// skipped.
									if (isLunMapped(device, ch.getLogicalChannelNumber(), 
											chScsiId, j, isFilter, hostID,
											mask, name, priority, true, filterType,
											accessMode)) {
										throw new JobException(20,
												"job_createMap_lunNumOccupied", new String[]{String.valueOf(lunId)});
									}
								} else if (lunId == -1 &&
										isLunMapped(device, ch.getLogicalChannelNumber(),
												chScsiId, j, isFilter, hostID, mask,
												name, priority, true, filterType, accessMode)) {
									canDoMap = false;
									break;
								}
							}
							if (canDoMap) {
								for (String hostID : ids) {
									if(bDataService) {
										if(bIsGroup) {
											// For a host group, the group name replaces the host
											// name in snapshot filters.
											name = aliasOrGroupName;
										}
										if(!bIsBAS)
										{
											if(isForHA) {
												addEntryToMapSet(ch.getLogicalChannelNumber(),
														chScsiId, j, j,	filterType,
														accessMode, mask, hostID, name, isWildCard, priority);
												// In HA mode only the first host id is recorded. The
												// method returns before any device call, refresh or
												// count check.
												return;
											} else {
												device.addSnapshotLunFilter_mask(ch.getLogicalChannelNumber(), chScsiId,
														j, filterType, accessMode, basbatUid, mask, hostID, name, priority);
											}
										} else {
											if(isWildCard) {
												if(isForHA) {
													addEntryToMapSet(ch.getLogicalChannelNumber(),
															chScsiId, j, j, -1,
															-1, null, null, null, true, 0);
													return;
												} else {
													device.setHostLun(ch.getLogicalChannelNumber(),
															chScsiId, j, -1, -1, ldlvId, partIdx);
												}
											} else {
												if(isForHA) {
													addEntryToMapSet(ch.getLogicalChannelNumber(),
															chScsiId, j, j, filterType,
															accessMode, mask, hostID, name, false, priority);
													return;
												} else {
													device.addHostLunFilter(ch.getLogicalChannelNumber(), chScsiId,
															j, filterType, accessMode, ldlvId, partIdx, mask, hostID, name);
												}
											}
										}
									} else {
										if(isWildCard) {
											if(isForHA) {
												addEntryToMapSet(ch.getLogicalChannelNumber(),
														chScsiId, j, j, -1, -1, null,
														null, null, true, 0);
												return;
											} else {
												device.setHostLun(ch.getLogicalChannelNumber(),
														chScsiId, j, -1, -1, ldlvId, partIdx);
											}
										} else {
											if(isForHA) {
												addEntryToMapSet(ch.getLogicalChannelNumber(),
														chScsiId, j, j, filterType,
														accessMode, mask, hostID, name, false, priority);
												return;
											}
											device.addHostLunFilter(ch.getLogicalChannelNumber(), chScsiId,
													j, filterType, accessMode, ldlvId, partIdx, mask, hostID, name);
										}
									}
									
									
									bIsMapping = true;
									++mapCount;
								}
								// once mapped, refresh the host luns and stop looking for luns
								if (bIsMapping) {
									try {
										device.refreshHostLuns(ch.getLogicalChannelNumber(), chScsiId, j);
									} catch (Exception e) {
										// a failed refresh does not undo the mapping
									}
									// Once a lun has been mapped for the host ids, both the lun
									// loop and the id loop end, so only one lun is used.
									break idLoop;
								}
							}               
						}
					}
				} catch (AgentException e1) {
					throw new JobException(1,
							"job_createMap_createCustomMapFail");
				} catch (EIException e2) {
					// This status pair gets its own error telling the user a reset is needed;
					// every other device error reports a generic map failure.
					if(e2.status == 65436 && 
							e2.addStatus == 1) {
						throw new JobException(1,
								"job_createMap_createMapFailNeedReset");
					}
					throw new JobException(1,
							"job_createMap_createCustomMapFail");
				}
				// Only the first id entry equal to chScsiId is tried. If no lun was free there,
				// other entries are not searched.
				break;
			}
		}

		// Success needs at least one mapping plus one mapping per host id. An empty id set with no
		// mapping ends in the no-available-lun error.
		if (bIsMapping && (mapCount >= ids.size()) ) {
		} else {
			throw new JobException(15,
					"job_createMap_noAvailableActualLun", new String[]{String.valueOf(lunId)});
		}

	}
	
	private static void addEntryToMapSet(int channel,
			int scsiID,int lun, int actualLun, int filterType,
			int accessMode, String IDMask, String hostID, String strName, boolean isWildCard,
			int priority) {
		MapEntry entry = new MapEntry();
		entry.channel = channel;
		entry.scsiID = scsiID;
		entry.lun = lun;
		entry.actualLun = actualLun;
		entry.filterType = filterType;
		entry.accessMode = accessMode;
		entry.isWildCard = isWildCard;
		entry.priority = priority;
		if(IDMask != null) {
			entry.IDMask = IDMask;
		}
		if(hostID != null) {
			entry.hostID = hostID;
		}
		if(strName != null) {
			entry.strName = strName;
		}
		// mapSet must already be assigned by the caller; this method only appends to it.
		mapSet.add(entry);
	}

	/**
	 * Delete the host LUN filter of a snapshot image that matches the given
	 * channel, target, lun, actual lun (-1 for any) and entry index.
	 * 
	 * [Return Value]
	 *  false if deleting the filter fails
	 ***********************************************************************/
	public static boolean deleteHostLunMap(Device dev, BAT part, int chlNum, int tgtScsiId, int lunNum, int actualLun, int entryIndex)
	{
		ArrayList<filterObject> lunFilters = dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		
		filterObject lfo = null;
		for (filterObject lunFilter : lunFilters) {
			// The filter must match the snapshot image uid, channel, target, lun and entry index.
			// An actualLun of -1 accepts any actual lun.
			if ((lunFilter.getSnapshotLVolId() == part.getBATUid()) &&
				(lunFilter.getChannelNum() == chlNum) &&
				(lunFilter.getScsiID() == tgtScsiId) &&
				(lunFilter.getLunNum() == lunNum) &&
				(lunFilter.getEntryIndex() == entryIndex) &&
				((actualLun == -1) || (lunFilter.getActualLun() == actualLun)) ) {
					lfo = lunFilter;
					break;
			}
		}
				
		// When no filter matches, nothing is deleted and the result is still true.
		if (lfo != null) {
			try {
				lfo.delMe();
			} catch (Exception e) {
				Tool.printDebugMsg("Exception: " + e);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Delete the host LUN filter and the host LUN map of a partition that match
	 * the given channel, target and lun.
	 * 
	 * [Return Value]
	 *  false if deleting fails
	 ***********************************************************************/
	public static boolean deleteHostLunMapForES(Device dev, long partIndex, int chlNum,
			int tgtScsiId, int lunNum, int actualLun, int entryIndex) {
		ArrayList<filterObject> lunFilters = dev.dataManager
				.getEIObjects(DataManager.LUN_FILTER);

		filterObject lfo = null;
		for (filterObject lunFilter : lunFilters) {
			if ((lunFilter.getPartitionNo() == partIndex)
					&& (lunFilter.getChannelNum() == chlNum)
					&& (lunFilter.getScsiID() == tgtScsiId)
					&& (lunFilter.getLunNum() == lunNum)
					&& (lunFilter.getEntryIndex() == entryIndex)
					&& ((actualLun == -1) || (lunFilter.getActualLun() == actualLun))) {
				lfo = lunFilter;
				break;
			}
		}

		if (lfo != null) {
			try {
				lfo.delMe();
			} catch (Exception e) {
				Tool.printDebugMsg("Exception: " + e);
				return false;
			}
		}

		// The host lun map is searched only after the filter has been deleted. It matches on
		// partition, channel, target and lun, without entry index or actual lun.
		ArrayList<lunObject> lunObjs = dev.dataManager
				.getEIObjects(DataManager.HOST_LUN_MAP);

		lunObject delLunObj = null;
		for (lunObject lunObj : lunObjs) {
			if ((lunObj.getPartitionNo() == partIndex)
					&& (lunObj.getChannelNum() == chlNum)
					&& (lunObj.getScsiID() == tgtScsiId)
					&& (lunObj.getLunNum() == lunNum)) {
				delLunObj = lunObj;
				break;
			}
		}

		if (delLunObj != null) {
			try {
				delLunObj.delMe();
			} catch (Exception e) {
				Tool.printDebugMsg("Exception: " + e);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Delete all host LUN filters of a snapshot image.
	 * 
	 * [Return Value]
	 *  false if deleting a filter fails
	 ***********************************************************************/
	public static boolean deleteAllHostLunMaps(Device dev,BAT part)
	{
		ArrayList<filterObject> lunFilters = dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		// The matching filters are collected first, so the scan finishes before any deletion
		// starts.
		ArrayList<filterObject> toDelFilters = new ArrayList<filterObject>();
		for (filterObject lunFilter : lunFilters) {
			if (lunFilter.getSnapshotLVolId() == part.getBATUid()) {
				toDelFilters.add(lunFilter);
			}
		}

		for (filterObject lfo:toDelFilters) {
			try {
				lfo.delMe();
			} catch (Exception e) {
				// The first failed deletion stops the loop, so later filters stay in place.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Create SI(Snapshot Image) according to the parameters
	 * 
	 * [Parameters]
	 * @param bas :BAS object from which the SI(Snapshot Image) will be created
	 * 
	 * [Return Value]
	 *  BAT object which is the newly created SI
	 * 
	 * @throws Exception 
	 ***********************************************************************/
	public static BAT createSI(BAS bas) throws Exception {
		Device device = bas.device;
		BAT virtualSnapshot =null;
		try {
			virtualSnapshot = device.createAndGetBAT(bas.getBASUid(),0);
			// Status is polled every 250 ms until creation ends. An interrupt is printed and
			// polling goes on.
			while(virtualSnapshot.isCreatingOrDeleting())
			{
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				virtualSnapshot.device.updateBAT(virtualSnapshot,false);
				Tool.printDebugMsg("bat create percentage "+virtualSnapshot.getOperationStatus());
			}
			return virtualSnapshot;
		} catch(Exception ex) {
			throw ex;
		}

	}

	/**
	 * Check VSS
	 * 
	 * [Return Value]
	 *  false if the check is disabled or fails
	 **********************************************************************/
	public static boolean isVSSExist(Agent agent,boolean ENABLE_DSCMD_VIA_VSS){
	    // When the switch is off, no snapshot command is built and VSS is reported absent.
	    if(!ENABLE_DSCMD_VIA_VSS)    return false;
		SnapshotCmd snap_cmd = new SnapshotCmd(agent);
		Tool.printDebugMsg("Check VSS Exist...");
		try {
			boolean ret = snap_cmd.isVSSExist();
			Tool.printDebugMsg("VSS Exists = "+ret);
			return ret;
		} catch (AgentException e) {
			e.printStackTrace();
		} catch (SnapshotException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any command failure is reported as VSS absent.
		return false;
	}

	/**
	 * Delete SI(Snap Image) and wait until deleting is complete
	 * 
	 * [Parameters]
	 * Device device (the device to be executed on)
	 * long batid (BAT uid of the snapshot image)
	 * 
	 * [Return Value]
	 *  false if the snapshot image is not found or deleting fails
	 **********************************************************************/
	public static boolean deleteSnapshotImage(Device device,long batid )
	{
	    EventGenerater evt = new EventGenerater(device);
	    BAT VirtualSnapshot = device.getVirtualSnapshotObject(batid);
	    // An unknown uid returns false without raising any event.
	    if(VirtualSnapshot == null)
	            return false;
		ArrayList<BAT> batList = new ArrayList<BAT>();
		batList.add(VirtualSnapshot);

		int idcode;
		int[] valNameIdxArr,strNameIdxArr;
		long[] ValueArr;
		String[] StringArr;
		GenEventDataArr gen;
		
		Iterator<BAT> iBAT = batList.iterator();
		while(iBAT.hasNext()){
			VirtualSnapshot= iBAT.next();
			try {
				boolean reTry=false;
				do{
					try {
						reTry=false;
						VirtualSnapshot.delMe();
                    
                        // This event is raised right after delMe succeeds, before the deletion has
                        // finished on the device.
                        idcode = 0x3100003;
                        valNameIdxArr = new int[]{10, 11, 13};
                        // The 64-bit uid is passed as two values, the first being the upper 32
                        // bits. The third value is 0.
                        ValueArr = new long[]{
                                                VirtualSnapshot.getBATUid() >> 32,
                                                VirtualSnapshot.getBATUid() & 0xFFFFFFFF,
                                                0
                                                                 };
                        strNameIdxArr = new int[]{9};
                        String name = VirtualSnapshot.getName();
                        // An empty name is sent as "--" in the event.
                        if(name.equals("")) name = "--";
                        StringArr = new String[]{name};
                        gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                        evt.genEvtData(idcode,gen);
                    } catch (EIException ei) {
                        // Status 1 is the only status that is retried, every 1.5 s and without
                        // limit. Any other status raises a failure event and returns false.
                        if (ei.status != 1) {
                            String reason = "EI command code:0x" + Integer.toHexString(ei.opcode) + " response error status:(" + ei.status + "," + ei.addStatus + ")";
                            
                            idcode = 0x23100004;
                            valNameIdxArr = new int[]{10, 11};
                            ValueArr = new long[]{VirtualSnapshot.getBATUid() >> 32,
                                                        VirtualSnapshot.getBATUid() & 0xFFFFFFFF
                                                        };
                            strNameIdxArr = new int[]{9, 12};
                            String name = VirtualSnapshot.getName();
                            if(name.equals("")) name = "--";
                            StringArr = new String[]{name, reason};
                            gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                            evt.genEvtData(idcode,gen);
                            reTry=false;
                            return false;
                        }
                        reTry=true;
                        Thread.sleep(1500);
                    }
				}while(reTry);

				// The image is refreshed every 1.5 s until deletion completes. A refresh exception
				// ends the wait, and the method still returns true.
				do {
					try {
						Thread.sleep(1500);
						VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
						
					} catch (Exception e) {
						break;
					}
				}while(!VirtualSnapshot.isDeleteComplete());
			} catch (Exception ex) {
				
				// For errors outside the EI path, the reason combines the exception text with its
				// first stack frame.
				String reason = ex.toString()+"-"+ex.getStackTrace()[0].toString();
				
				idcode = 0x23100004;
				valNameIdxArr = new int[]{10, 11};
                ValueArr = new long[]{VirtualSnapshot.getBATUid() >> 32,
                						VirtualSnapshot.getBATUid() & 0xFFFFFFFF
                					 };
                strNameIdxArr = new int[]{9, 12};
				// Unlike the EI branch, this branch sends the name without replacing an empty one.
				StringArr = new String[]{VirtualSnapshot.getName(),reason};
				gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				evt.genEvtData(idcode,gen);
				return false;
			}
		}
		return true;
	}
	
}
