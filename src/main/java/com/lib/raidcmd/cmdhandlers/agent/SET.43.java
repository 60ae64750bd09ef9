package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;
import jalterix.data.filterObject;
import jalterix.data.wwnObject;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

/**
 * Handles "set" subcommands; each handler returns a status code, prints its own result through
 * stdOP, and takes its operands from fixed positions in arrayParms.
 */
public class SET implements ICommand{

	StdOutput stdOP;

	/* set 'controller time zone' */	
	private int setControllerTimeZone( RaidCmd raidcmd,String [] arrayParms ){
		int status = 0; 
		String daylightZoneStringIdx;
		long startinx;
		Device _device = raidcmd.m_device;

		boolean isTimeZoneSetted = false;
		boolean isDaylightSet = false;
		// This value means "no zone parsed". The parser returns it on bad input, and the checks
		// below compare against it.
		startinx = -268435456L; 
		int city = -1;
		
		// At least three tokens are needed because the zone string is read from arrayParms[2].
		if (	arrayParms.length <= 2	){			
			stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
			status = 3;
			raidcmd.println(stdOP.getOutput());
			return status;
		}
		
		// parse input parameter
		// 2: time zone, e.g. +08
		// 3: city=<index> (optional)
		
		if (arrayParms.length == 4 && arrayParms[3].startsWith("city=")) {
			daylightZoneStringIdx = arrayParms[3].substring(5);
			city = Integer.parseInt(daylightZoneStringIdx);
			isDaylightSet = city > -1;
		}
		
		if ((arrayParms[2].indexOf("+") == 0) && (arrayParms[2].indexOf("-") == 0)) {			
			//do error message
			
			stdOP.setValues("", 1, 5,
					"command_result_invalid_param", new String[] { arrayParms[2] + "" },null,null); 
			
			status = 5;
			raidcmd.println(stdOP.getOutput());
			return status;
		}
		
		// A bare sign such as "+" has nothing after it to parse and is rejected here.
		if ((arrayParms[2].substring(1)).length() == 0){
			//do error message
			stdOP.setValues("", 1, 5,
					"command_result_invalid_param", new String[] { arrayParms[2] + ""},null,null); 

			status = 5;
			raidcmd.println(stdOP.getOutput());
			return status; 
		}
		else {
			startinx = setControllerDateParseTimeZone(arrayParms[ 2 ]); 
			if (startinx == -268435456){
				//do error message

				stdOP.setValues("", 1, 5,
						"command_result_invalid_param", new String[] { arrayParms[2] + ""},null,null); 
				
				status = 5;
				raidcmd.println(stdOP.getOutput());
				return status;
			}
		}
		
		if (startinx != -268435456){
			isTimeZoneSetted = true;
		}
		
		// The zone is written before the daylight setting. If the zone write fails, the method
		// returns and the city is never sent.
		if (isTimeZoneSetted) {
			try{
				// data block: field id, mask, value (4 bytes each)
				int field = 5;
				int mask = 0;
				
				// Twelve bytes: field id at offset 0, mask at 4 and value at 8, each four bytes
				// wide. Field 5 carries the zone offset.
				byte[] value = new byte[12];
				
				Tool.setValue(value, field, 0, 4);
				Tool.setValue(value, mask, 4, 4);
				Tool.setValue(value, startinx, 8, 4);
				
				_device.setDateTimeNewVersion(value);

			}catch( EIException eiex) {
				return RaidToolLib.Fail(raidcmd);
			}catch( AgentException Ex ){
				return RaidToolLib.Fail(raidcmd);
			}
		}
		if (isDaylightSet){
			try{
				// data block: field id, mask, value (4 bytes each)
				int field = 1;
				int mask = 0;
				
				byte[] value = new byte[12];
				
				Tool.setValue(value, field, 0, 4);
				Tool.setValue(value, mask, 4, 4);
				Tool.setValue(value, city, 8, 4);
				_device.setDayLightSavingsTimeNewVersion(value);

			}catch( EIException eiex) {
				return RaidToolLib.Fail(raidcmd);
			}catch( AgentException Ex ){
				return RaidToolLib.Fail(raidcmd);
			}
		}


		stdOP.setValues("",1,0,"",null,null,null);
		raidcmd.println(stdOP.getOutput());
		// The date format is rebuilt only after both writes succeed, so later output uses the new
		// zone.
		raidcmd.m_device.initDateFmt();
		
		return status;
	}
	
	private int setWwnGroupAssign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;	
		boolean doMap = false;

		// Operands sit at index 3 (host id) and 4 (group). An optional fifth, "-m", also maps the
		// group's LUNs; any other fifth token is rejected. Seven or more tokens pass without a
		// check.
		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				doMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String host_id = arrayParms[3];
		String group_name = arrayParms[4];
		try{
			assignWwnGroup(raidcmd, host_id, group_name, doMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);		
	}
	
	private int setWwnGroupUnassign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;		
		boolean delMap = false;

		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				delMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String host_id = arrayParms[3];
		String group_name = arrayParms[4];
		
		try{
			unassignWwnGroup(raidcmd, host_id, group_name, delMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}
	
	private int setIqnGroupAssign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;		
		boolean doMap = false;

		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				doMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String iqn = arrayParms[3];
		String group_name = arrayParms[4];
		
		try{
			assignIqnGroup(raidcmd, iqn, group_name, doMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}
	
	private int setIqnGroupUnassign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;		
		boolean delMap = false;

		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				delMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String iqn = arrayParms[3];
		String group_name = arrayParms[4];
		
		try{
			unassignIqnGroup(raidcmd, iqn, group_name, delMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}

	/**
	 * Adds group to the host's slash-separated group list and saves it. With doMap set, the LUN
	 * filters already defined for that group are then mapped to this host.
	 */
	public void assignWwnGroup(RaidCmd raidcmd, String hostId, String group, boolean doMap) throws JobException {
		Device dev = raidcmd.m_device;
		wwnObject wwn = null;
		int ret = -1;

		// The WWN is found by host id, trimmed on both sides and compared without regard to case.
		// Only the first match is used.
		ArrayList<wwnObject> wwnList = new ArrayList<wwnObject>(dev.dataManager.getEIObjects(DataManager.WWN));
		Iterator<wwnObject> it = wwnList.iterator();
		
		wwnObject tmpWwn;
		while(it.hasNext()) {
			tmpWwn = it.next();
			if (tmpWwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				wwn = tmpWwn;
				break;
			}
		}
				
		if (wwn == null) {
			//WwnNotFound
			throw new JobException(11, "command_sys_not_exist", new String[]{hostId + ""});	
		}
		
		int tempCount = 0;
		
		// ret is reset to 0 on entry, so the body runs once unless a throw ends it earlier.
		while (ret != 0 && tempCount < 5) {
			ret = 0;
			dev.updateAliasGroupSet();

	
			// This check is case-sensitive, unlike the removal in unassignWwnGroup, which ignores
			// case.
			for (String g : wwn.getGroups()) {
				if ( group.equals(g) ) {
					//group name is already exists.
					throw new JobException(5, "command_invalid_config_group_name_already_exist", new String[]{group + ""});	
				}
			}
			
			String allGrp = "";
			
			allGrp = wwn.getGroup();
			
			// The separator is added only when groups already exist. For example, "A" plus "B"
			// gives "A/B", and "" plus "B" gives "B".
			if (allGrp.length() != 0) {
				allGrp = allGrp + "/";
			}
	
			allGrp = allGrp + group;
	
			try {
				if (wwn.setAndSaveGroupSet(allGrp)) {
								dev.updateAliasGroupSet();
					} else {
						throw new JobException(1, "command_assign_group_failed");
					}
			} catch (AgentException e) {
				throw new JobException(1, "command_assign_group_failed");
			}
			tempCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException Ex) {
				// do nothing
			}
		}	
		
		if (doMap) {
			doMapAfterAssignGroup(dev, wwn.getHostId(), wwn.getAliasName(), group);
		}
	}
	
	/**
	 * Removes every group equal to group, ignoring case, and keeps the others in their order. A
	 * group that is not present still causes the list to be saved again unchanged.
	 */
	public void unassignWwnGroup(RaidCmd raidcmd, String hostId, String group, boolean delMap) throws JobException {
		Device dev = raidcmd.m_device;
		wwnObject wwn = null;
		int ret = -1;
		
		ArrayList<wwnObject> wwnList = new ArrayList<wwnObject>(dev.dataManager.getEIObjects(DataManager.WWN));
		Iterator<wwnObject> it = wwnList.iterator();
		
		wwnObject tmpWwn;
		while(it.hasNext()) {
			tmpWwn = it.next();
			if (tmpWwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				wwn = tmpWwn;
				break;
			}
		}
				
		if (wwn == null) {
			//WwnNotFound
			throw new JobException(11, "command_sys_not_exist", new String[]{hostId + ""});	
		}
		
		int tempCount = 0;
		
		
		String ex = "";
		
		while (ret != 0 && tempCount < 5) {
			ret = 0;
			dev.updateAliasGroupSet();
	
			
			String tmpGrps[] = wwn.getGroups();
			String tmpAllGrp = "";
			for (int i = 0; i < tmpGrps.length; i++) {
				if (!tmpGrps[i].equalsIgnoreCase(group)) {
					if (tmpAllGrp.length() != 0) {
							tmpAllGrp = tmpAllGrp + "/";
					}
					tmpAllGrp = tmpAllGrp + tmpGrps[i];
				}
			}
			
			try {
				if (wwn.setAndSaveGroupSet(tmpAllGrp)) {
								dev.updateAliasGroupSet();
				} else {
						throw new JobException(1, "command_unassign_group_failed");
				}
			} catch (AgentException e) {
				throw new JobException(1, "command_unassign_group_failed");
			}
			tempCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException Ex) {
				//do nothing	
			}
		}
		
		if (delMap) {
			delMapAfterUnassignGroup(dev, wwn.getHostId(), group);
		}
		
	}
	
	public void assignIqnGroup(RaidCmd raidcmd, String iqn, String group, boolean doMap) throws JobException {
		Device dev = raidcmd.m_device;
		IscsiIQN selectedIqn = null;
		
		// Type 30 selects the iSCSI initiator objects. The IQN is matched without regard to case
		// and is not trimmed.
		ArrayList<IscsiIQN> iqnList = new ArrayList<IscsiIQN>(dev.dataManager.getEIObjects(30));
		Iterator<IscsiIQN> it = iqnList.iterator();
		
		IscsiIQN tmpIqn;
		while(it.hasNext()) {
			tmpIqn = it.next();
			if (tmpIqn.getHostIQN().equalsIgnoreCase(iqn)) {
				selectedIqn = tmpIqn;
				break;
			}
		}
		
		if (selectedIqn == null) {
			throw new JobException(11, "command_sys_not_exist", new String[]{iqn + ""});	
		}
		
		dev.updateAliasGroupSet();
		for (String g : selectedIqn.getGroups()) {
			if ( group.equals(g) ) {
				//group name is already exists.
				throw new JobException(5, "command_invalid_config_group_name_already_exist", new String[]{group + ""});	
			}
		}
				
			String allGrp = "";
			
			allGrp = selectedIqn.getGroup();
			
			if (allGrp.length() != 0) {
				allGrp = allGrp + "/";
			}
	
			allGrp = allGrp + group;
			
			try {
				if (selectedIqn.setAndSaveGroupSet(allGrp)) {
								dev.updateAliasGroupSet();
					} else {
						throw new JobException(1, "command_assign_group_failed");		
					}
			} catch (AgentException agex) {
				throw new JobException(1, "editHostAlias_assignGroupFail");	
			}

		// The host id is left-padded with zeros to 16 hex digits so it matches the form used by
		// the LUN filters. For example, "1A2B" becomes "0000000000001A2B". Ids that are already 16
		// characters or longer are left as they are.
		String hostId = selectedIqn.getHexIdString().toUpperCase();
		
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), 16 + hostId.length());
		}

		if (doMap) {
			doMapAfterAssignGroup(dev, hostId, selectedIqn.getAliasName(), group);	
		}
		
	}
	
	public void unassignIqnGroup(RaidCmd raidcmd, String iqn, String group, boolean delMap) throws JobException {
		Device dev = raidcmd.m_device;
		
		IscsiIQN selectedIqn = null;
		
		ArrayList<IscsiIQN> iqnList = new ArrayList<IscsiIQN>(dev.dataManager.getEIObjects(30));
		Iterator<IscsiIQN> it = iqnList.iterator();
		
		IscsiIQN tmpIqn;
		while(it.hasNext()) {
			tmpIqn = it.next();
			if (tmpIqn.getHostIQN().equalsIgnoreCase(iqn)) {
				selectedIqn = tmpIqn;
				break;
			}
		}
		
		if (selectedIqn == null) {
			throw new JobException(11, "command_sys_not_exist", new String[]{iqn + ""});	
		}

			dev.updateAliasGroupSet();
			
			
			String tmpGrps[] = selectedIqn.getGroups();
			String tmpAllGrp = "";
			
			for (int i = 0; i < tmpGrps.length; i++) {
				// An empty group name keeps no entries, so the whole group list is cleared.
				if (! group.equals("") && ! tmpGrps[i].equalsIgnoreCase(group)) {
					if (tmpAllGrp.length() != 0) {
						tmpAllGrp = tmpAllGrp + "/";
					}
					tmpAllGrp = tmpAllGrp + tmpGrps[i];
				}
			}
			
			try {
				if (selectedIqn.setAndSaveGroupSet(tmpAllGrp)) {
						dev.updateAliasGroupSet();
				} else {	
					throw new JobException(1, "command_unassign_group_failed");	
				}
			} catch (AgentException agex) {
				throw new JobException(1, "msg_generalFail");
			}

		String hostId = selectedIqn.getHexIdString().toUpperCase();
		
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), 16 + hostId.length());
		}
	
		if (delMap) {
			delMapAfterUnassignGroup(dev, hostId, group);

			// In init mode the host LUN cache is reloaded so it reflects the removed mappings. A
			// failure during this reload does not fail the unassign.
			if (raidcmd.getCLIMode().isInit()) {
				try {
					dev.initAllHostLuns();
				} catch (AgentException | EIException ex) {
					// a failed reload of the host LUNs is ignored
				}
			}
		}
	}
	
	/**
	 * For each filter of this group that belongs to another host, the same mapping is repeated for
	 * hostId. Filters already on hostId are skipped. A failing mapping is printed and does not
	 * stop the remaining filters.
	 */
	public void doMapAfterAssignGroup(Device dev, String hostId, String aliasName, String groupName) {
		ArrayList<filterObject> filterList = new ArrayList<filterObject>(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		Iterator<filterObject> it = filterList.iterator();
		
		filterObject lunFilter;
		
		int phyChlNum;
		
		while(it.hasNext()) {
			lunFilter = it.next();
			if (lunFilter.getName().equalsIgnoreCase(groupName) && ! lunFilter.getHostId().equals(hostId)) {
				phyChlNum = dev.transferLogicalChannelToPhysical(lunFilter.getChannelNum());
				
				try {
					if (! dev.isSupportNewFilter) {
						QuickFunc.setMap(dev, lunFilter.getLogicalVolumeId(), lunFilter.getSnapshotLVolId(), lunFilter.getPartitionNo(),
	                            phyChlNum, 
	                            lunFilter.getScsiID(), !dev.isSupportNewFilter ? lunFilter.getLunNum() : lunFilter.getActualLun(), dev.isDS() || dev.isESVA(), lunFilter
	                                    .isLd(), false, false, 
	                            lunFilter.isPrimary() ? 1 : 2, null,
	                            lunFilter.getIdMask(), lunFilter.getName(), lunFilter.getIncludeMode(), lunFilter.getProtectMode(), null,
	                            false, lunFilter.getPriority(), aliasName);
					}
					else {

						
						// With the new filter scheme, the first host LUN in the list that isn't
						// yet mapped on this channel, target and LUN is used. If all of them are
						// mapped, nothing is mapped.
						for (int page = 0; page < dev.hLunList[lunFilter.getLunNum()].size(); page++) {
							int hLun = dev.hLunList[lunFilter.getLunNum()].get(page);
							if (dev.isHLunMapped(lunFilter.getChannelNum(), lunFilter.getScsiID(), lunFilter.getLunNum(), hLun) == 0) {

									QuickFunc.setMapNewFilterGroup(dev, lunFilter.getLogicalVolumeId(), lunFilter.getSnapshotLVolId(), 
	                                phyChlNum, lunFilter.getScsiID(), lunFilter.getLunNum(), hLun,
	                                true, false, false, lunFilter.isPrimary() ? 1 : 2, null, null, lunFilter.getName(), aliasName, 0, lunFilter.getPriority(), lunFilter.getProtectMode(), false);
									break;
							}
						}
					}
					
				} catch (JobException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes this host's filters for the group. The group name is compared without regard to
	 * case, and the host id must match exactly.
	 */
	public void delMapAfterUnassignGroup(Device dev, String hostId, String groupName) {
		ArrayList<filterObject> filterList = new ArrayList<filterObject>(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		Iterator<filterObject> it = filterList.iterator();
		
		filterObject lunFilter;
	
		ArrayList<filterObject> delList = new ArrayList<filterObject>();
		
		while(it.hasNext()) {
			lunFilter = it.next();
			if (lunFilter.getName().equalsIgnoreCase(groupName) && lunFilter.getHostId().equals(hostId)) {
				delList.add(lunFilter);
			}
		}
		 
		// The filters are sorted by entry index, highest first, so they are deleted from the top
		// down.
		Collections.sort(delList, new Comparator<filterObject> (){
			@Override
			public int compare(filterObject o1, filterObject o2) {
				return o2.getEntryIndex() - o1.getEntryIndex();
			}
		});

		// Each delete is attempted separately, and a failure does not stop the rest.
		for (filterObject i : delList) {
			try {
				i.delMe();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void checkHbaWWnAlias(Device device, String wwn, String alias) throws JobException {

        // Only fibre or SAS host channels have WWN aliases.
        if (!device.isHCFibre() && !device.isHCSAS()) {
            throw new JobException(0x14, "channel_editWwnFailMsg");
        }

        String id = wwn;
        String name = alias;

        String group = "";

        Vector<LunPackage> v = null;
        LunPackage editLun = null;

        try {
            // Here 0xff is passed for the first and third arguments and 0 for the second, which
            // fetches host LUN entries across those selectors.
            v = device.getHostLun(0xff, 0, 0xff);
        } catch (Exception Ex) {
        }

        for (LunPackage entry : v) {
            // An empty alias is exempt from this duplicate check.
            if (alias.length() > 0 && alias.equals(entry.getAliasName())) {
                throw new JobException(0x5, "Channel_SetAliasNameduplicated");
            }

        }

        for (LunPackage entry : v) {
            // The comparison upper-cases only the entry's id, so id must already be in upper case
            // to match here.
            if (id.equals(entry.getHostId().toUpperCase())) {
                editLun = entry;
                break;
            }
        }

        if (device.isAliasNameDuplicate(name, editLun.getHostId(), true)) {
            throw new JobException(0x5, "Channel_SetAliasNameduplicated");
        }

        if (name.length() > 16) {
            throw new JobException(0x5, "Channel_SetAliasnameExceed16Chars");
        }

        // A short WWN is zero-padded on the left to 16 characters, and a longer one is rejected.
        // After padding, every character must be a hex digit 0-9 or A-F.
        if (id.length() < 16) {
            id = ("0000000000000000" + id).substring(id.length(), 16 + id.length());
        } else if (id.length() > 16) {
            throw new JobException(0x5, "Channel_SetWWNExceed16Chars");
        }

        id = id.toUpperCase();
        for (int i = 0; i < id.length(); i++) {
            if ((id.charAt(i)) >= '0' && id.charAt(i) <= '9') {
                // ok
            } else {
                if ((id.charAt(i)) >= 'A' && id.charAt(i) <= 'F') {
                    // ok
                } else {
                    throw new JobException(0x5, "Channel_SetInvalidWWNName");
                }
            }
        }
    }
	
	/**
	 * Returns the first BAT for mediaId whose owning SAS pool has no fatal failure, searching the
	 * devices in list order. It returns null when there is none.
	 */
	public BAT getOnlineBATByMediaExtent(ArrayList<Device> devList, long mediaId) {
		BAT bat;
		SAS sas = null;
		
		for (Device currentDev : devList) {
			if ((bat = currentDev.getBATObject(mediaId)) != null) {
				if ((sas = bat.getOwnSAS()) != null) {
					if (! sas.isPoolElementFatalFail(devList)) {
						return bat;
					}
				}
			}
		}
		return null;
	}
}
