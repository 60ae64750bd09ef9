package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LunPackage;
import jalterix.data.filterObject;
import jalterix.dataService.BAT;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class UTILITY implements ICommand {
    StdOutput stdOP;
    /**
     * Lists the host LUN mappings of the device's host channels as a table and returns the
     * output's return code. The optional second argument is a comma-separated list of physical
     * channel numbers. Further arguments may be "id=" or "lun=" lists that narrow the targets and
     * LUNs. Any other extra argument is rejected.
     */
    public int getHostLunMaps(RaidCmd raidcmd, String[] arrayParms, boolean useOutput)
    {
        boolean nonRetCode = false;
        Device device = raidcmd.m_device;
        // Copy the parameters before the -status flag is stripped from them
        String[] tmp = arrayParms.clone();
        for (int i=0; i<tmp.length; i++) {
            if (tmp[i].equalsIgnoreCase("-status")) {
                nonRetCode = true;

                break;
            }
        }

        if (nonRetCode) {
            // When -status is present, only the last argument is dropped, whatever position
            // -status actually held. So the flag is expected to come last, and a -status placed
            // earlier would both remove another argument and still be parsed from the copy.
            arrayParms = new String[tmp.length - 1];
            for (int i = 0; i < arrayParms.length; i++)
                arrayParms[i] = tmp[i];
        }

        boolean bFindFlag = false;
        // One ArrayList of cell strings per row. The cells must line up with the headers in
        // itemList, including the optional LUN-Set-ID, Mask and Bootable columns.
        ArrayList[] valueList = null;
        ArrayList<String> itemList = null;
        int tol = 0;
        int[] iaId = null;
        ArrayList<Integer> scsiIDs = new ArrayList<Integer>();
        ArrayList<Integer> lunIDs = new ArrayList<Integer>();
        // Filters are only parsed when a channel list is present. With a single argument, every
        // host channel, ID and LUN is listed and iaId stays null. The null iaId also selects the
        // short table layout below.
        if(arrayParms.length >= 2)
        {
            String[] str = arrayParms[1].split(",");
            iaId = new int[str.length];
            for(int i = 0; i < str.length; i++)
            {
                try
                {
                    // A non-numeric channel fails the command at once, naming the offending token.
                    // For example "0,x" is rejected at "x".
                    iaId[i] = Integer.parseInt(str[i]);
                }
                catch(NumberFormatException nfe)
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_invalid_channel_id", new String[]{""+str[i]});
                }
            }
            for(int i = 2; i < arrayParms.length; i++)
            {
                // "id=1,3" restricts the listing to host IDs 1 and 3, and "lun=0,2" restricts it
                // to LUNs 0 and 2. An empty list after "=" fails Integer.parseInt and is reported
                // as invalid.
                if(arrayParms[i].startsWith("id="))
                {
                    String[] ids = arrayParms[i].substring(3).split(",");
                    for(int j = 0; j < ids.length; j++)
                    {
                        try
                        {
                            scsiIDs.add(Integer.parseInt(ids[j]));
                        }
                        catch(Exception e)
                        {
                            return RaidToolLib.invalidFile(raidcmd, arrayParms[i]);
                        }
                    }
                }
                else if(arrayParms[i].startsWith("lun="))
                {
                    String[] ids = arrayParms[i].substring(4).split(",");
                    for(int j = 0; j < ids.length; j++)
                    {
                        try
                        {
                            lunIDs.add(Integer.parseInt(ids[j]));
                        }
                        catch(Exception e)
                        {
                            return RaidToolLib.invalidFile(raidcmd, arrayParms[i]);
                        }
                    }
                }
                else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});

            }
        }

        // The load calls are grouped so that a failure in any of them is ignored. The tables below
        // are then built from whatever channel, LUN and BAT data was already loaded.
        try {
            device.initAllChannels();
            device.initAllHostLuns();
            device.initAllSASAndBASAndBAT();
        } catch (Exception e) {
            // the map is built from whatever data could be loaded
        }

        // The table is built in two passes over the same filters: the first only counts packages,
        // the second fills one row per package. Keep the filter logic of both passes identical.
        try {
            Channel[] chs = (Channel[])device.getHostChannel();
            for(Channel ch: chs){
            	if(iaId != null)
                {
                    boolean chFound = false;
                    for(int id : iaId)
                    {
                        if(ch.getPhysicalChannelNumber() == id)
                        {
                            chFound = true;
                            break;
                        }
                    }
                    if(!chFound)
                        continue;
                }
            	// Every LUN number from 0 up to the controller's current LUN count is probed for
            	// each host ID.
            	int lunCnt = device.getPage61().getCurrentLuns();
            	// The true list is used for primary-controller IDs and the false list for
            	// secondary ones. The Assign column below reports Primary/SlotA for the first list
            	// and Secondary/SlotB for the second.
            	int[] pids = ch.getHostIdList(true);
            	int[] sids = ch.getHostIdList(false);
            	for(int pid: pids){
            		if(scsiIDs.size() > 0)
                    {
                    	boolean scsiFound = false;
                        for(Integer scsiID : scsiIDs)
                        {
                            if(pid == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                           continue;
                    }
            		// A lun= filter skips LUNs outside the list. LUNs at or above the current LUN
            		// count are never probed, even if they are listed.
            		for(int lun=0;lun<lunCnt;lun++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID: lunIDs){
            					if(lun == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> v = device.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
            			tol +=  v.size();
            		}
            	}
            	for(int sid: sids){
            		if(scsiIDs.size() > 0)
                    {
                    	boolean scsiFound = false;
                        for(Integer scsiID : scsiIDs)
                        {
                            if(sid == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                           continue;
                    }
            		for(int lun=0;lun<lunCnt;lun++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID: lunIDs){
            					if(lun == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> v = device.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
                        tol +=  v.size();
            		}
            	}
            }
            // The row count found by the first pass sizes valueList. The second pass below must
            // visit exactly the same channels, IDs, LUNs and packages, or index will not match the
            // array. When tol is 0 the array stays null, so the second pass adds nothing only if
            // getHostLun returns no packages again.
            if(tol != 0)
                valueList = new ArrayList[tol];
            int index = 0;
            for(Channel ch: chs){
            	if(iaId != null)
                {
                    boolean chFound = false;
                    for(int id : iaId)
                    {
                        if(ch.getPhysicalChannelNumber() == id)
                        {
                            chFound = true;
                            break;
                        }
                    }
                    if(!chFound)
                        continue;
                }
            	int lunCnt = device.getPage61().getCurrentLuns();
            	int[] pids = ch.getHostIdList(true);
            	int[] sids = ch.getHostIdList(false);
            	boolean isAssignByLocation = raidcmd.m_device.isAssignByLocation();
                boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
            	for(int j=0;j<pids.length;j++){
            		if(scsiIDs.size() > 0){
            			boolean scsiFound = false;
            			for(Integer scsiID : scsiIDs)
                        {
                            if(pids[j] == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                            continue;
            		}
            		for(int k=0;k<lunCnt;k++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID : lunIDs)
                            {
            					if(k == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), pids[j], k);
            			for(LunPackage lunPack: lunPacks) {
                            bFindFlag = true;
                            LogicalDrive ld = null;
                            boolean isFilter = false;
                            boolean isVV = false;
                            boolean isSI = false;
                            // A type-2 package with a non-zero snapshot volume ID is looked up
                            // first as a drive by BAT UID; a match marks the row as SI. If no
                            // drive matches, the code falls back to the logical volume ID. If that
                            // also fails, the BAT object decides whether the row is a virtual
                            // volume or virtual snapshot.
                            if(((lunPack.getPackageType() == 2) && (lunPack.getSnapshotLVolId() != 0)))
                            {
                            	ld = (LogicalDrive) device.getLDObjectByBATUid(lunPack.getSnapshotLVolId());
                            	if(ld != null)
                            		isFilter = true;
                            	else
                            		ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            	if(ld == null && lunPack.getSnapshotLVolId() != 0){
                            		BAT bat = device.getBATObject(lunPack.getSnapshotLVolId());
                               		if(bat != null){
                               			isVV = bat.isVirtualVolume();
                               			isSI = bat.isVirtualSnapshot();
                               		}
            					}
                            }
                            else{
                            	ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            }
                            // Rows that are neither VV nor SI describe a logical drive, or else a
                            // logical volume, with its index, hex ID and partition.
                            if(!isVV && !isSI){
                            	if(ld != null){
                                    device.refreshEIObjectData(ld);
                                    valueList[index] = new ArrayList<String>();
                                    valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                    valueList[index].add(String.valueOf(pids[j]));
                                    valueList[index].add(String.valueOf(k));
                                    if(iaId != null && device.isSupportNewFilter)
                                        valueList[index].add(lunPack.getActualLun());
                                    if(isFilter)
                                        valueList[index].add("SI");
                                    else
                                    {
                                        if(device.isBASSourcePartition(ld.getId(), lunPack.getPartitionNo()))
                                            valueList[index].add("SS");
                                        else
                                            valueList[index].add("LD");
                                    }
                                    DataManager dataManager = device.dataManager;
                                    dataManager.getEIObjects(12);
                                    int displayIdx = 0;
                                    if(ld.getIndex() != -1)
                                        valueList[index].add(String.valueOf(ld.getIndex()-1));
                                    else
                                        valueList[index].add("---");
                                    if(isFilter)
                                        valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                    else
                                        valueList[index].add(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase());
                                    valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                    valueList[index].add(isRedundant?((isAssignByLocation)?"SlotA":"Primary"):"");
                                }
                                else{
                                	LogicalVolume lv = device.getLogicalVolumeObject(lunPack.getLogicalVolumeId());
                                    if(lv != null){
                                    	device.refreshEIObjectData(lv);
                                        valueList[index] = new ArrayList<String>();
                                        valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                        valueList[index].add(String.valueOf(pids[j]));
                                        valueList[index].add(String.valueOf(k));
                                        if(iaId != null && device.isSupportNewFilter)
                                            valueList[index].add(lunPack.getActualLun());
                                        valueList[index].add("LV");
                                        DataManager dataManager = device.dataManager;
                                        dataManager.getEIObjects(13);
                                        int displayIdx = 0;
                                    	if(lv.getIndex() != -1)
                                            valueList[index].add(String.valueOf(lv.getIndex()-1));
                                    	else
                                            valueList[index].add("---");
                                    	valueList[index].add(Integer.toHexString(lv.getId()).toUpperCase());
                                        valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                        valueList[index].add(isRedundant?((isAssignByLocation)?"SlotA":"Primary"):"");
                                    }
                                    else{
                                    	// This break leaves the loop over this LUN's packages
                                    	// without adding a row or advancing index. Any later
                                    	// packages for the same LUN are skipped, and the slot
                                    	// reserved by the first pass stays null.
                                    	break;
                                    }
                                }
                            }
                            else{
                            	valueList[index] = new ArrayList<String>();
                                valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                valueList[index].add(String.valueOf(pids[j]));
                                valueList[index].add(String.valueOf(k));
                                if(iaId != null && device.isSupportNewFilter)
                                    valueList[index].add(lunPack.getActualLun());
                                if(isVV)
                                    valueList[index].add("VV");
                                else if(isSI)
                                    valueList[index].add("SI");
                                else
                                    valueList[index].add("---");
                                valueList[index].add("---");    /* Index */
                                valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                valueList[index].add("---");
                                valueList[index].add(isRedundant?((isAssignByLocation)?"SlotA":"Primary"):"");
                            }
                            // The filter columns are appended after the common columns. In the
                            // short layout (iaId null) a single Filter cell is added and index
                            // advances in the same statement. In the long layout (channels given)
                            // the Filter, Mask, Type, Access and Filter-name cells are added, plus
                            // Bootable and Priority when isSupportNewFilter is set, and index
                            // advances separately.
                            if (lunPack.getPackageType() == 2) {
                                if(!isVV && !isSI){
                                	if(lunPack.getSnapshotLVolId() != 0){
                                        // filter object
                                        if (iaId == null) {
                                        	if(isFilter)
                                        		valueList[index++]
                                                               .add(new String(""));
                                        	else
                                        		valueList[index++]
                                                               .add(new String(Long.toHexString(lunPack.getSnapshotLVolId())).toUpperCase());
                                        } else {
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            if(raidcmd.m_device.isSupportNewFilter)
                                            {
                                                valueList[index].add("");
                                                valueList[index].add("");
                                            }

                                            index++;
                                        }
                                        // The continue after each branch skips the non-filter
                                        // handling below. Each branch must advance index exactly
                                        // once.
                                        continue;
                                	}
                                	else{
                                		if(!raidcmd.m_device.isISCSI())
                                        {
                                            if (iaId == null) {
                                                if(isFilter)
                                                	valueList[index++].add("");
                                                else
                                                	valueList[index++]
                                                                  .add(lunPack.getHostId());
                                            } else {
                                            	valueList[index]
                                                          .add(lunPack.getHostId());
                                                valueList[index]
                                                          .add(lunPack.getIdMask());
                                                if(device.isSupportNewFilter)
                                                {
                                                    valueList[index].add("");
                                                    valueList[index].add("");
                                                }
                                                else
                                                {
                                                    valueList[index]
                                                        .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                                    valueList[index]
                                                        .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                                }

                                                valueList[index].add(lunPack.getName());
                                                if(raidcmd.m_device.isSupportNewFilter)
                                                {
                                                    valueList[index].add(lunPack.isBootable().toString());
                                                    valueList[index].add(lunPack.getPriorityString());
                                                }
                                                index++;
                                            }
                                            continue;
                                        }
                                		else
                                        {
                                            if (iaId == null) {
                                                valueList[index++]
                                                               .add(new String("YES"));
                                            } else {
                                                valueList[index]
                                                          .add("");
                                                valueList[index]
                                                          .add("");
                                                if(device.isSupportNewFilter)
                                                {
                                                    valueList[index].add("");
                                                    valueList[index].add("");
                                                }
                                                else
                                                {
                                                    valueList[index]
                                                         .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                                    valueList[index]
                                                         .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                                }

                                                valueList[index]
                                                          .add("Alias Name: " + RaidToolLib.getIscsiIQNbyId(raidcmd, lunPack.getHostId()).getAliasName());
                                                if(raidcmd.m_device.isSupportNewFilter)
                                                {
                                                    valueList[index].add(lunPack.isBootable().toString());
                                                    valueList[index].add(lunPack.getPriorityString());
                                                }
                                                index++;
                                            }
                                            continue;
                                        }
                                	}

                                }
                                else{
                                	filterObject filter = null;
                                	// For VV/SI rows the filter is found in the LUN filter list by
                                	// snapshot volume, channel, SCSI ID, LUN and entry index. When
                                	// no entry matches, filter stays null and the row counts as
                                	// not wildcard.
                                	ArrayList list = (ArrayList)device.dataManager.getEIObjects(DataManager.LUN_FILTER);
                                	Iterator it = list.iterator();
                                	while(it.hasNext()){
                                		filterObject tmpfilter = (filterObject)it.next();
                                		if(tmpfilter.getSnapshotLVolId() == lunPack.getSnapshotLVolId() &&
                                				tmpfilter.getChannelNum() == lunPack.getLogicalChlNum() &&
                                				tmpfilter.getScsiID() == lunPack.getScsiID() &&
                                				tmpfilter.getLunNum() == lunPack.getLunNo() &&
                                				tmpfilter.getEntryIndex() == lunPack.getEntryIndex()){
                                			filter = tmpfilter;
                                			break;
                                		}
                                	}
                                	boolean isWildCard = false;
                                    if(raidcmd.m_device.isSupportNewFilter)
                                    {
                                    	if(filter != null){
                                    		if(filter.isWildCard()){
                                    			isWildCard = true;
                                    		}
                                    		else{
                                    			isWildCard = false;
                                    		}
                                    	}
                                    }
                                    else
                                    {
                                    	if(filter != null){
                                    		// Older firmware filters are tested for wildcard by
                                    		// RaidToolLib, and newer ones report it themselves. In
                                    		// the short layout a wildcard shows "NO" and any other
                                    		// filter "YES".
                                    		if((isWildCard = RaidToolLib.isOldFilterWildCard(filter)) == true)
                                                isWildCard = true;
                                    		else
                                    			isWildCard = false;
                                    	}
                                    }
                                    if(iaId == null)
                                    {
                                    	if(!isWildCard)
                                    		valueList[index++].add("YES");
                                        else
                                        	valueList[index++].add("NO");
                                    }
                                    else
                                    {
                                    	// In the long layout these cells read the matched filter
                                    	// directly, so a row whose filter was not found has no
                                    	// object to read from.
                                    	valueList[index].add(!isWildCard?filter.getHostId():"");
                                        valueList[index].add(!isWildCard?filter.getIdMask():"");
                                        valueList[index].add("");
                                        valueList[index].add("");
                                        valueList[index].add(filter.getName());
                                        if(raidcmd.m_device.isSupportNewFilter)
                                        {
                                            valueList[index].add(lunPack.isBootable().toString());
                                            valueList[index].add(lunPack.getPriorityString());
                                        }
                                        index++;
                                    }
                                }
                            } else {
                                if(iaId == null)
                                    valueList[index++].add(new String("NO"));
                                else
                                {
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    if(raidcmd.m_device.isSupportNewFilter)
                                    {
                                        valueList[index].add("");
                                        valueList[index].add("");
                                    }
                                    index++;
                                }
                            }
                        }
            		}
            	}
            	for(int j=0;j<sids.length;j++){
            		if(scsiIDs.size() > 0){
            			boolean scsiFound = false;
            			for(Integer scsiID : scsiIDs)
                        {
                            if(sids[j] == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                            continue;
            		}
            		for(int k=0;k<lunCnt;k++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID : lunIDs)
                            {
            					if(k == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), sids[j], k);
            			for(LunPackage lunPack: lunPacks) {
                            bFindFlag = true;
                            LogicalDrive ld = null;
                            boolean isFilter = false;
                            boolean isVV = false;
                            boolean isSI = false;
                            if(((lunPack.getPackageType() == 2) && (lunPack.getSnapshotLVolId() != 0)))
                            {
                            	ld = (LogicalDrive) device.getLDObjectByBATUid(lunPack.getSnapshotLVolId());
                            	if(ld != null)
                            		isFilter = true;
                            	else
                            		ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            	if(ld == null && lunPack.getSnapshotLVolId() != 0){
                            		BAT bat = device.getBATObject(lunPack.getSnapshotLVolId());
                               		if(bat != null){
                               			isVV = bat.isVirtualVolume();
                               			isSI = bat.isVirtualSnapshot();
                               		}
            					}
                            }
                            else{
                            	ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            }
                            if(!isVV && !isSI){
                            	if(ld != null){
                                    device.refreshEIObjectData(ld);
                                    valueList[index] = new ArrayList<String>();
                                    valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                    valueList[index].add(String.valueOf(sids[j]));
                                    valueList[index].add(String.valueOf(k));
                                    if(iaId != null && device.isSupportNewFilter)
                                        valueList[index].add(lunPack.getActualLun());
                                    if(isFilter)
                                        valueList[index].add("SI");
                                    else
                                    {
                                        if(device.isBASSourcePartition(ld.getId(), lunPack.getPartitionNo()))
                                            valueList[index].add("SS");
                                        else
                                            valueList[index].add("LD");
                                    }
                                    DataManager dataManager = device.dataManager;
                                    dataManager.getEIObjects(12);
                                    int displayIdx = 0;
                                    if(ld.getIndex() != -1)
                                        valueList[index].add(String.valueOf(ld.getIndex()-1));
                                    else
                                        valueList[index].add("---");
                                    if(isFilter)
                                        valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                    else
                                        valueList[index].add(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase());
                                    valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                    valueList[index].add(isRedundant?((isAssignByLocation)?"SlotB":"Secondary"):"");
                                }
                                else{
                                	LogicalVolume lv = device.getLogicalVolumeObject(lunPack.getLogicalVolumeId());
                                    if(lv != null){
                                    	device.refreshEIObjectData(lv);
                                        valueList[index] = new ArrayList<String>();
                                        valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                        valueList[index].add(String.valueOf(sids[j]));
                                        valueList[index].add(String.valueOf(k));
                                        if(iaId != null && device.isSupportNewFilter)
                                            valueList[index].add(lunPack.getActualLun());
                                        valueList[index].add("LV");
                                        DataManager dataManager = device.dataManager;
                                        dataManager.getEIObjects(13);
                                        int displayIdx = 0;
                                    	if(lv.getIndex() != -1)
                                            valueList[index].add(String.valueOf(lv.getIndex()-1));
                                    	else
                                            valueList[index].add("---");
                                    	valueList[index].add(Integer.toHexString(lv.getId()).toUpperCase());
                                        valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                        valueList[index].add(isRedundant?((isAssignByLocation)?"SlotB":"Secondary"):"");
                                    }
                                    else{
                                    	break;
                                    }
                                }
                            }
                            else{
                            	valueList[index] = new ArrayList<String>();
                                valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                valueList[index].add(String.valueOf(sids[j]));
                                valueList[index].add(String.valueOf(k));
                                if(iaId != null && device.isSupportNewFilter)
                                    valueList[index].add(lunPack.getActualLun());
                                if(isVV)
                                    valueList[index].add("VV");
                                else if(isSI)
                                    valueList[index].add("SI");
                                else
                                    valueList[index].add("---");
                                valueList[index].add("---");    /* Index */
                                valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                valueList[index].add("---");
                                valueList[index].add(isRedundant?((isAssignByLocation)?"SlotB":"Secondary"):"");
                            }
                            // The secondary-ID pass checks VV/SI before the package type, while
                            // the primary pass checks the package type first. Rows of other types
                            // therefore take different branches in the two passes. A VV/SI row
                            // with a package type other than 2 gets a wildcard filter lookup here,
                            // but "NO" in the primary pass.
                            if(!isVV && !isSI){
                            	if (lunPack.getPackageType() == 2) {
                                    if(lunPack.getSnapshotLVolId() != 0){
                                        // filter object
                                        if (iaId == null) {
                                        	if(isFilter)
                                          	  valueList[index++].add("");
                                            else
                                            	valueList[index++]
                                                   .add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                        } else {
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            if(raidcmd.m_device.isSupportNewFilter)
                                            {
                                                valueList[index].add("");
                                                valueList[index].add("");
                                            }
                                            index++;
                                        }
                                        continue;
                                    }
                                    else{
                                    	if(!raidcmd.m_device.isISCSI())
                                    	{
                                    		if (iaId == null) {
                                    			if(isFilter)
                                              	  valueList[index++].add("");
                                                else
                                                	valueList[index++]
                                                       .add(lunPack.getHostId());
                                		} else {
                                			valueList[index]
                                                    .add(lunPack.getHostId());
                                			valueList[index]
                                                    .add(lunPack.getIdMask());
                                			if(device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add("");
                                        	    valueList[index].add("");
                                        	}
                                        	else
                                        	{
                                        		valueList[index]
                                        	         .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                        	    valueList[index]
                                        	         .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                        	}

                                			valueList[index].add(lunPack.getName());
                                        	if(raidcmd.m_device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add(lunPack.isBootable().toString());
                                        	    valueList[index].add(lunPack.getPriorityString());
                                        	}
                                            index++;
                                    	}
                                		continue;
                                	}
                                	else
                                	{
                                        if (iaId == null) {
                                            valueList[index++]
                                                   .add(new String("YES"));
                                        } else {
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                        	if(device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add("");
                                        	    valueList[index].add("");
                                        	}
                                        	else
                                        	{
                                        		valueList[index]
                                        	         .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                        	    valueList[index]
                                        	         .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                        	}

                                            valueList[index]
                                                      .add("Alias Name: " + RaidToolLib.getIscsiIQNbyId(raidcmd, lunPack.getHostId()).getAliasName());
                                        	if(raidcmd.m_device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add(lunPack.isBootable().toString());
                                        	    valueList[index].add(lunPack.getPriorityString());
                                        	}
                                            index++;
                                        }
                                        continue;
                                	}
                                    }
                                } else {
                                    if(iaId == null)
                                        valueList[index++].add("NO");
                                    else
                                    {
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		// Unlike the primary pass, this pass puts the package name
                                		// in the Filter-name column for non-filter rows.
                                		valueList[index].add(lunPack.getName());
                                    	if(raidcmd.m_device.isSupportNewFilter)
                                    	{
                                    	    valueList[index].add("");
                                    	    valueList[index].add("");
                                    	}
                                        index++;
                                	}
                                }
                            }
                            else{
                            	filterObject filter = null;
                            	ArrayList list = (ArrayList)device.dataManager.getEIObjects(DataManager.LUN_FILTER);
                            	Iterator it = list.iterator();
                            	while(it.hasNext()){
                            		filterObject tmpfilter = (filterObject)it.next();
                            		if(tmpfilter.getSnapshotLVolId() == lunPack.getSnapshotLVolId() &&
                            				tmpfilter.getChannelNum() == lunPack.getLogicalChlNum() &&
                            				tmpfilter.getScsiID() == lunPack.getScsiID() &&
                            				tmpfilter.getLunNum() == lunPack.getLunNo() &&
                            				tmpfilter.getEntryIndex() == lunPack.getEntryIndex()){
                            			filter = tmpfilter;
                            			break;
                            		}
                            	}
                            	boolean isWildCard = false;
                                if(raidcmd.m_device.isSupportNewFilter)
                                {
                                	if(filter != null){
                                		if(filter.isWildCard()){
                                			isWildCard = true;
                                		}
                                		else{
                                			isWildCard = false;
                                		}
                                	}
                                }
                                else
                                {
                                	if(filter != null){
                                		if((isWildCard = RaidToolLib.isOldFilterWildCard(filter)) == true)
                                            isWildCard = true;
                                		else
                                			isWildCard = false;
                                	}
                                }
                                if(iaId == null)
                                {
                                	if(!isWildCard)
                                		valueList[index++].add("YES");
                                    else
                                    	valueList[index++].add("NO");
                                }
                                else
                                {
                                	valueList[index].add(!isWildCard?filter.getHostId():"");
                                    valueList[index].add(!isWildCard?filter.getIdMask():"");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    if(raidcmd.m_device.isSupportNewFilter)
                                    {
                                        valueList[index].add(lunPack.isBootable().toString());
                                        valueList[index].add(lunPack.getPriorityString());
                                    }
                                    index++;
                                }
                            }
                        }
            		}
            	}
            }
        } catch (Exception E) {
            return RaidToolLib.Fail(raidcmd);
        }


        // If no package was seen, tol is forced to 0, so the output reports "no such channel" when
        // channels were given, or an empty map otherwise.
        if(bFindFlag == false)
        {
            tol = 0;
        }
        else
        {
            // The header order must match the order in which the cells are appended to each row.
            itemList = new ArrayList<String>();
            itemList.add(new String("Ch"));
            itemList.add(new String("Target"));
            itemList.add(new String("LUN"));

            if(iaId != null && device.isSupportNewFilter)
                itemList.add(new String("LUN-Set-ID"));

            itemList.add(new String("Media"));
            itemList.add(new String("Index"));
            itemList.add(new String("ID"));
            itemList.add(new String("Part"));
            itemList.add(new String("Assign"));

            itemList.add(new String("Filter"));
            if(iaId != null)
            {
                itemList.add(new String("Mask"));
                itemList.add(new String("Type"));
                itemList.add(new String("Access"));
                itemList.add(new String("Filter-name"));
                if(raidcmd.m_device.isSupportNewFilter)
                {
                    itemList.add(new String("Bootable"));
                    itemList.add(new String("Priority"));
                }
            }
        }
        if(tol != 0)
        {
            // Presentation type 2 is used for the full listing and 1 when channels were given.
            // With -status the output uses type 2 and return code -1 instead of 0.
            int presentType = (iaId == null) ? 2 : 1;
            stdOP.setValues("",
             				nonRetCode?2:presentType,
                            nonRetCode?-1:0,
                            "command_show_map_shown",
                            new String[]{""+tol},
                            itemList,
                            valueList);
         }
         else if(bFindFlag == false)
         { //if input ch id has no host id, iaId's size must be equal 1
        	// Only the first requested channel is named in the message, even when several were
        	// given.
        	if(iaId != null)
        		stdOP.setValues("",
        						1,
        						11,
        						"command_show_map_no_such_ch",
        						new String[]{""+String.valueOf(iaId[0])},
        						itemList,
        						valueList);
        	else
        		stdOP.setValues("",
        	         			(iaId == null) ? 2 : 1,
        					    0,
        					    "command_show_map_shown",
        					    new String[]{""+tol},
        					    itemList,
        					    valueList);
         }
         else
        	stdOP.setValues("",
      	         			(iaId == null) ? 2 : 1,
      	         			11,
      	         			"command_show_map_no_such_ch",
          					new String[]{""+String.valueOf(iaId[0])},
          					itemList,
          					valueList);
         // The caller chooses between the formatted output and the bare result. Either way the
         // return code from stdOP is returned.
         if (useOutput)
           raidcmd.println(stdOP.getOutput());
         else
           raidcmd.println(stdOP.getResult());
         return stdOP.getRetCode();
    }

}
