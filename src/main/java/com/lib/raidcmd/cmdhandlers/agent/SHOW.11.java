package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LunPackage;
import jalterix.data.PAGE41;
import jalterix.data.ValidValueList;
import jalterix.data.wwnObject;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command handler for the SHOW family; each method fills an item list and a parallel value list
 * and hands both to StdOutput.
 */
public class SHOW implements ICommand, ICommand2  {

	StdOutput stdOP;

	/**
	 * Shows disk array Parameters. 
	 * 
	 * @param raidcmd RaidCmd
	 * @param arrayParms array of parameters
	 * @param toOutput true --> print the formatted output, false --> print the raw result
	 * @return 0
	 */
	public int getDiskArrayParameter(RaidCmd raidcmd, String[] arrayParms, boolean toOutput) {
		// Labels and values are matched by position, so every label added must be followed by
		// exactly one value in the same order.
		ArrayList itemList = new ArrayList();
		itemList.add(new String("Rebuild-priority"));
		itemList.add(new String("Initialization-write-verify"));
		itemList.add(new String("Rebuild-write-verify"));
		itemList.add(new String("Normal-write-verify"));
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		PAGE41 page41 = raidcmd.m_device.getPage41();
		boolean isInit = true;
		// Index 0 is skipped; any later "-noinit" argument suppresses the device refresh.
		for (int i=1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		// With -noinit, or when the refresh fails (failures are swallowed), the values below come
		// from whatever page 41 already holds.
		if(isInit)
			try {
				page41.refreshData();
			} catch (AgentException e) {
			} catch (EIException e) {
			}
		String timeout = "";
		String rebuild = "";
		long mode = page41.getWriteVeriMode();
		// Indexes 1 and 2 both read as "Normal"; any other index leaves the value empty, but one
		// value is still added.
		switch (page41.getCurrentRebuildPriIndex()){
		case 0:
			rebuild = "Low";
			break;
		case 1:
			rebuild = "Normal";
			break;
		case 2:
			rebuild = "Normal";
			break;
		case 3:
			rebuild = "High";
			break;
		default:
			break;
		}
		valueList[0].add(new String(rebuild));
		// Write-verify bits: 2 is initialization, 4 is rebuild, 1 is normal. For example, mode 6
		// gives Enabled, Enabled, Disabled.
		valueList[0].add(new String(((mode & 2) > 0)? "Enabled":"Disabled"));
		valueList[0].add(new String(((mode & 4) > 0)? "Enabled":"Disabled"));
		valueList[0].add(new String(((mode & 1) > 0)? "Enabled":"Disabled"));

		try{
			itemList.add(new String("Max-drive-response-timeout"));

			ValidValueList vl = raidcmd.m_device.getPageDataValueList(4, 1, 4);
			int v[] = vl.getValueList();
			if (v.length > 0){
				// A timeout index of 0 means disabled. Any other index selects from the
				// valid-value list, so index 2 prints v[2] + " ms".
				if (page41.getMaximumDriveResponseTimeout() == 0){
					timeout = "Disabled";
				}else{
					timeout = v[page41.getMaximumDriveResponseTimeout()] + " ms";
				}
				valueList[0].add(new String(timeout));
			}
		}catch(Exception e){
		}

		int avIndex = raidcmd.m_device.getPage41().getAVOptimizationValidOptionDescList();
		AvOptimizationDescriptor lst = null;
		try {
			itemList.add(new String("AV-optimization"));
			lst = raidcmd.m_device.getAvOptDescriptor(4, 1, 5);
			HashMap avOptMap = lst.getAvOpMap();
			Iterator i = avOptMap.keySet().iterator();
			Integer key;
			while (i.hasNext()){
				key = (Integer)i.next();
				// Only the descriptor whose key equals the current AV-optimization index
				// contributes a value.
				if (key.intValue() == avIndex){
					valueList[0].add(new String((String)avOptMap.get(key)));
				}
			}
		}catch(Exception e){}

		int readAheadIndex = raidcmd.m_device.getPage31().getReadaheadOptionDescList();
		try{
			itemList.add(new String("Read-ahead"));
			// Read-ahead index 0 to 3 maps to a fixed label; any other index still adds an empty
			// value to keep rows aligned.
			if (readAheadIndex == 0){
				valueList[0].add("Disabled");
			}else if (readAheadIndex==1){
				valueList[0].add("50Mb/s");
			}else if (readAheadIndex==2){
				valueList[0].add("100Mb/s");
			}else if (readAheadIndex==3){
				valueList[0].add("100Mb/s+");
			}else{
				valueList[0].add("");
			}
		}catch (Exception e){
		}
		
		itemList.add(new String("POST"));
		// Without support371FW, an empty value keeps the POST row in place.
		if(raidcmd.m_device.support371FW){
			valueList[0].add(new String(raidcmd.m_device.getPOSTSupport()?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));	
		}else{
			valueList[0].add("");	
		}

		// The SNMP settings must be loaded before agentConfig is read.
		raidcmd.m_device.initSNMPConfig();
		itemList.add(new String("SNMP"));
		// An empty community string is shown as "--" in both the SNMP and SNMPCommunity rows.
		if (raidcmd.m_device.agentConfig.getSNMPCommunity().equals("")){
			valueList[0].add("--");
		}else{
			valueList[0].add(raidcmd.m_device.agentConfig.getSNMPCommunity());			
		}
		itemList.add(new String("SNMPCommunity"));
		if (raidcmd.m_device.agentConfig.getSNMPCommunity().equals("")){
			valueList[0].add("--");
		}else{
			valueList[0].add(raidcmd.m_device.agentConfig.getSNMPCommunity());			
		}
		itemList.add(new String("SNMPVer"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPCfgVer());
		itemList.add(new String("SNMPSecurityName"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPSecurityName());
		itemList.add(new String("SNMPv1"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPv1Mode());
		itemList.add(new String("SNMPv3"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPv3Mode());
		itemList.add(new String("SNMPAuth"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPAuth());
		itemList.add(new String("SNMPAuthPW"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPAuthPw());
		itemList.add(new String("SNMPPrivacy"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPPrivacy());
		itemList.add(new String("SNMPPrivacyPW"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPPrivacyPw());

		// The SNTP settings must be loaded before the server list and poll time are read.
		raidcmd.m_device.initSNTPConfig();
		itemList.add(new String("SNTP"));
		if (raidcmd.m_device.agentConfig.getSNTPIP().length != 0){
			String ips[] = raidcmd.m_device.agentConfig.getSNTPIP();
			String concate_ips = "";
			// Servers are joined with commas, so {"a","b"} becomes "a,b". An empty array, or one
			// that joins to "", is shown as "--".
			for (int i=0;i<ips.length;i++){
				concate_ips += ips[i];
				if (i < (ips.length-1))
					concate_ips += ",";
			}
			if (concate_ips.equals("")){
				valueList[0].add("--");
			}else{
				valueList[0].add(concate_ips);
			}
		}else{
			valueList[0].add("--");
		}
		itemList.add(new String("SNTP-Poll"));
		// A poll time of -1 is displayed as "0".
		if (raidcmd.m_device.agentConfig.getSNTPPollTime() == -1){
			valueList[0].add("0");
		}else{
			valueList[0].add(raidcmd.m_device.agentConfig.getSNTPPollTime());
		}

		// This produces a single column of values, one per label.
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		if (toOutput){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}


	/**
	 * Displays the current status of the redundant controller configuration.
	 * @param raidcmd RaidCmd
	 * @param arrayParms array of parameters
	 * @param toOutput true --> print the formatted output, false --> print the raw result
	 * @return 0
	 */
	public int getRedundancyStatus(RaidCmd raidcmd, String[] arrayParms, boolean toOutput) {
		// Lists the redundancy state, communication channel and mode options read from page 52 and
		// the channel list.
		String ret = "";
		boolean isInit = true;
		for (int i=1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		if(isInit){
			try {
				raidcmd.m_device.initPeripheralDevice();
			} catch (AgentException e) { 
			} catch (EIException e) {
			}
		}
		boolean hasRedundantWritePolicy = true;
		boolean hasRedundantWritePolicy3item = false;
		boolean hasAdaptivePolicy = true;
		boolean hasCtlrAssign = false;
		boolean hasLdAssign = false;
		boolean hasRemoteRedundant = false;
		
		ArrayList itemList = new ArrayList();
		itemList.add(new String("Redundancy"));
		

		Device device = raidcmd.m_device;
		String curFW = device.getFWVersion();
		int modeFlags = device.getPage52().getCurrentRedundantConMode();

		hasRedundantWritePolicy = device.isFwSupport("CacheSyn_Write_Policy", curFW);
		hasRedundantWritePolicy3item = RaidToolLib.isCustomizedActive(device, "support_3itemsCacheSyncOnWrite");
		hasAdaptivePolicy = RaidToolLib.isCustomizedActive(device, "Adaptive_Write_Policy");

		hasCtlrAssign = device.getPage52().getModeConfigurable(0x100);
		hasLdAssign = device.getPage52().getModeConfigurable(0x200);

		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		//Redundancy status 
		if (raidcmd.m_device.isRedundantEnabled()){
			// Statuses 17/18 and 0/1 use the device's own status text, and 63 is reported as
			// degraded. Any other status adds no value for this row.
			if (raidcmd.m_device.getRedundantStatus() == 17 || raidcmd.m_device.getRedundantStatus() == 18){
				valueList[0].add(new String(raidcmd.m_device.getRedundantStatusString()));
			}else if (raidcmd.m_device.getRedundantStatus() == 0 || raidcmd.m_device.getRedundantStatus() == 1){
				valueList[0].add(new String(raidcmd.m_device.getRedundantStatusString()));					
			}else if (raidcmd.m_device.getRedundantStatus() == 63){
				valueList[0].add(new String(raidcmd.getProperty("command_show_redundancy_degraded")));					
			}
		}else{
			valueList[0].add(new String(raidcmd.getProperty("general_disabled")));
		}
		
		//show each ctrl status
		if (raidcmd.m_device.getControllerSlot() == 0){
			itemList.add(new String("Controller-A-status"));
			itemList.add(new String("Controller-B-status"));
		}else{
			itemList.add(new String("Controller-B-status"));
			itemList.add(new String("Controller-A-status"));
		}
		// The local controller is always reported as present. The peer is reported present only
		// for status 17 or 18.
		valueList[0].add(new String("true"));
		if (raidcmd.m_device.getRedundantStatus() == 17 || raidcmd.m_device.getRedundantStatus() == 18){
			valueList[0].add(new String("true"));
		}else{
			valueList[0].add(new String("false"));
		}
		
		//Redundant controller communication channel
		itemList.add(new String("Redundant Controller Communication Channel"));
		int rccChanelType = device.getPage52().getCurrentRedundantConRccChannelType();
		//RCC mode
		int rccType = 0;
		int hcType = -1;
		ArrayList<Channel> channels = device.dataManager.getEIObjects(10);
		Iterator chs_itr = channels.iterator();
		while(chs_itr.hasNext()){
			Channel channel = (Channel)chs_itr.next();
			// Non-network channels are always considered; network channels only when mode bit 1 is
			// set.
			if( channel.getChannelType() != Channel.Network || (channel.getChannelMode()&1)>0 ) { 
				int mode = channel.getChannelMode();
				// Bit 0x40 marks a channel used for controller communication, and the low six bits
				// hold its type. For example, type 0x44 gives rccType 4, shown as SATA.
				if( (channel.getChannelType() &0x40) > 0 ){
					if( (mode&1) != 0 ) {
						rccType = channel.getChannelType() & 0x3F;				
					}
				}else if( (mode&1)==1 && (mode&0x200)==0 ) {
					hcType = channel.getChannelType();
				}
			}
		} 	
		// Type 0 is serial and type 1 is resolved from the scanned channels. Any other type, or an
		// unmatched type-1 case, adds no value.
		if( rccChanelType == 0 ) {
			valueList[0].add(new String("RS 232"));
		}else if( rccChanelType == 1 ){
			if(rccType==4){
				valueList[0].add(new String("SATA Channel"));
			}else if(rccType==Channel.PCIE){
				valueList[0].add(new String("PCI-E Channel"));
			}else if( hcType==0 ){
				valueList[0].add(new String("SCSI Channel"));
			}else if( hcType==2 ){
				valueList[0].add(new String("Fibre Channel"));
			}
		}
		
		// This row appears only when redundancy is enabled; bit 0x4000 selects Enable.
		if (device.isRedundantEnabled()) {
			itemList.add(new String("Controller Reduction"));
			if ( (modeFlags&0x4000)>0) {
				valueList[0].add(new String("Enable"));
			}else{
				valueList[0].add(new String("Disable"));
			}
		}
		
		// The three-way wording is used only when both the firmware feature and the customization
		// are active. Otherwise policy 0 or 1 maps to Disable or Enable.
		if( hasRedundantWritePolicy && hasRedundantWritePolicy3item ){
			itemList.add(new String("Cache Synchronization on Write-Through"));
			
			if( RaidToolLib.getRedundantWritePolicy(device) == 2 ){
				valueList[0].add(new String("RC backup for Write-back and Write-Through"));
			}else if( RaidToolLib.getRedundantWritePolicy(device) == 1 ){
				valueList[0].add(new String("RC backup for Write-back only"));
			}else{
				valueList[0].add(new String("No RC backup for either Write-back or Write-Through"));
			}
		}else{
			itemList.add(new String("Cache Synchronization on Write-Through"));

			if( RaidToolLib.getRedundantWritePolicy(device) == 0 ){
				valueList[0].add(new String("Disable"));
			}else if( RaidToolLib.getRedundantWritePolicy(device) == 1 ){
				valueList[0].add(new String("Enable"));
			}
		}
		if( hasCtlrAssign ){
			itemList.add(new String("Redundant Controller Resource Assignment Policy"));
			// Bit 0x100 set means assignment by location, clear means by role. The row appears
			// only when page 52 reports the mode as configurable.
			if( (modeFlags & 0x100)>0 ){
				valueList[0].add(new String("Resource Assignment by Controller Location"));
			}else{
				valueList[0].add(new String("Resource Assignment by Controller Role"));
			}
		}
			
		if( hasLdAssign ){
			itemList.add(new String("Redundant Controller Logical Drive Assignment Method"));
			// Bit 0x200 set means automatic drive assignment.
			if( (modeFlags&0x200)>0 ){
				valueList[0].add(new String("Logical Drive Assignment is Automatic"));
			}else{
				valueList[0].add(new String("Logical Drive Assignment is User-Configurable"));
			}
		}
		
		if( hasAdaptivePolicy ){
			itemList.add(new String("Adaptive Write Policy"));
			// Bit 0x10 drives the adaptive write policy row.
			if( (modeFlags & 0x10)>0 ){
				valueList[0].add(new String("Enable"));
			}else{
				valueList[0].add(new String("Disable"));
			}
		}
		
		if( hasRemoteRedundant ){
			itemList.add(new String("Remote Redundant Controller"));
			if( (modeFlags&4)>0 ){
				valueList[0].add(new String("Enable"));
			}else{
				valueList[0].add(new String("Disable"));
			}
		}
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		if (toOutput){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}

	/**
	 * Returns a list of host wwn with alias, if existed
	 * @param device Device
	 * @return String
	 * @see Device
	 */
	public String getHostWWN(Device device){
		// Builds one line per fibre host-channel port WWN, followed by a symbolic name when a
		// matching host LUN package exists.
		String str="Fibre channel does not exist!";

		Channel[] chs= device.getHostChannel(); 
		str ="";
		Vector wwns = null;
		try {
			// If the lookup fails, wwns stays null and no symbolic names are appended.
			wwns = device.getHostLun(255, 255, 255);
		} catch (AgentException e) {
		} catch (EIException e) {
		}

		for (int i = 0; i < chs.length; i++) {
			Channel ch = chs[i];
			if (Channel.FIBER == ch.getChannelType() && ch.getDriveHostMode() == Channel.HOST) {

				String[][] ids = null;
				try {
					ids = device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
				} catch (AgentException e) {
				} catch (EIException e) {
				}

				for (int j=0; j<ids.length; j++){
					str = str + "[" + ch.getPhysicalChannelNumber() + "] Port_Name WWN: " + ids[j][2];
					if ( (wwns != null) && (wwns.size() > 0)) {
						LunPackage lun = null;
						for (int k = 0; k < wwns.size(); k++) {
							lun = (LunPackage) wwns.get(k);
							// Only type-1 packages are matched, and the WWN comparison ignores
							// case. The first match is used.
							if (lun.getPackageType() == 1 && lun.getHostId().equalsIgnoreCase(ids[j][2])) {
								str = str + " SymbolicName: " + lun.getName();
								break;
							}
						}
					}
					str = str +"\n";
				}
			} 
		}
		return str;
	}

	/**
	 * Displays the current WWNs on the SAN
	 * 
	 * @param raidcmd RaidCmd
	 * @param arrayParms array of parameters
	 * @param toOutput true --> print the formatted output, false --> print the raw result
	 * @param final_or_not true --> list layout, false --> alternate layout
	 * @return 0, or the result of the invalid parameter report
	 */
	private  int showHostWWN(RaidCmd raidcmd , String[] arrayParms , boolean toOutput, boolean final_or_not) throws AgentException, EIException{
		// At most one argument after the command is accepted; otherwise the third element is
		// reported as invalid.
		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[2]
					                                                          + "" });
		}
		Device device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		boolean isInit = true;
		for(int i = 1; i < arrayParms.length; i ++){
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
			}
		}

		if(isInit){
			device.initWWNs();
		}

		ArrayList<wwnObject> wwns = device.dataManager.getEIObjects(DataManager.WWN);
		ArrayList<Channel> channels = device.dataManager.getEIObjects(10);
		int len = 0;
		ArrayList itemList = new ArrayList();
		ArrayList tempValList = new ArrayList();
		ArrayList[] valueList = null;

		itemList.add(new String("CH"));
		itemList.add(new String("Attached"));
		itemList.add(new String("WWN"));
		itemList.add(new String("Alias"));   
		itemList.add(new String("Group"));
	
		int wwnObjSize = wwns.size();
		// Maps are keyed by host ID, so a duplicate ID keeps the last object. wwnMap_Check ends up
		// holding the known WWNs not seen on any channel.
		HashMap<String, wwnObject> wwnMap = new HashMap<String, wwnObject>();
		HashMap<String, wwnObject> wwnMap_Check = new HashMap<String, wwnObject>();
		for(int i=0; i<wwnObjSize; i++){
			wwnObject wwn = wwns.get(i);
			wwnMap.put(wwn.getHostId(), wwn);
			wwnMap_Check.put(wwn.getHostId(), wwn); 
		}
		
		Iterator chs_itr = channels.iterator();
		while(chs_itr.hasNext()){
			Channel channel = (Channel)chs_itr.next();
			if( channel.getChannelType() != Channel.Network || (channel.getChannelMode()&1)>0 ){
				if( channel.isHost() ){
					int idslength=0;
					String[][] ids = null;
					try{
						ids = (String[][])channel.getHostIdentifier();
						idslength=ids.length;
					}catch (Exception e){
					}
				
					String[] wwnId = new String [idslength];
					int delNum = 0;
					for(int j=0; j<idslength; j++){
						// Empty identifiers, and those with "00D023" starting at index 4, are not
						// listed.
						if( !"".equals(ids[j][2]) && ids[j][2].indexOf("00D023") != 4){
							String chl = String.valueOf(channel.getPhysicalChannelNumber());
							String slot = "";
							wwnObject wwn = null;

							// Column 3 holds the slot letter; any other value leaves Attached
							// empty.
							if("A".equals(ids[j][3])){
								slot = "Slot A";
							}else if("B".equals(ids[j][3])){
								slot = "Slot B";
							}
							
							ArrayList value = new ArrayList();
							value.add(chl);
							value.add(slot);
							if((wwn = wwnMap.get(ids[j][2])) != null){
								value.add(wwn.getHostId());
								value.add(wwn.getAliasName());
								value.add(wwn.getGroup());
								// Matched IDs are collected here and removed from wwnMap_Check
								// after the channel's last identifier. Unused entries are null,
								// which HashMap.remove ignores.
								wwnId[delNum] = ids[j][2];
								delNum = delNum+1;
							}else{
								value.add(ids[j][2]);
								value.add(new String());
								value.add(new String());
							}
							tempValList.add(value);
							len++;
						}
						if(j == idslength-1){
							for(int y=0; y<wwnId.length; y++){
								wwnMap_Check.remove(wwnId[y]);
							}							
						}
					}	
				}
			}
		}
		
		wwnObject wwn;
		// Known WWNs with no channel entry are listed with empty CH and Attached columns.
		Iterator it = wwnMap_Check.values().iterator();
		while (it.hasNext()) {
			wwn = (wwnObject)it.next();
			ArrayList value = new ArrayList();
			value.add(new String());
			value.add(new String());
			value.add(wwn.getHostId());
			value.add(wwn.getAliasName());
			value.add(wwn.getGroup());
			
			tempValList.add(value);
			len++;					
		}
		
		// len equals the number of rows in tempValList, so the array is filled completely.
		valueList = new ArrayList[len];
		for(int i=0; i<tempValList.size(); i++){
			valueList[i] = (ArrayList)tempValList.get(i);
		}

		if(final_or_not == true){
			// Layout 1 or 2 is chosen by final_or_not. Headers are dropped when there are no rows.
			raidcmd.stdOP.setValues("", 1, -1, "", null, (len == 0) ? null : itemList, valueList);
		}else{
			raidcmd.stdOP.setValues("", 2, -1, "", null, (len == 0) ? null : itemList, valueList);
		}
		if(toOutput){
			raidcmd.println(stdOP.getOutput(0,
					"command_show_host-wwn_shown",
					new String[] { len + "" }));
		}else{
			raidcmd.println(stdOP.getResult());
		}

		return 0;
	}

	/**
	 * Returns if a LUN is mapped to an ID Chl
	 * @param dev Device
	 * @param logicalChlNum logical channel number
	 * @param scsiIdP scsi identifier
	 * @param iLun in LUN
	 * @return boolean
	 */
	private boolean isILunMapped(Device dev, int logicalChlNum, int scsiIdP, int iLun){
		// Simple and wildcard mappings are checked first. Filter mapping is consulted only for
		// non-iSCSI channels on devices without filter support.
		boolean enableFilter = dev.supportFilter();
		boolean enableWWn = false;
		boolean enableAdvIscsi = false;
		if (dev.isLogicalChannelNumISCSI(logicalChlNum)){
			enableAdvIscsi = true;
		}else{
			enableWWn = true;
		}
		if (dev.isSimpleMapped(logicalChlNum, scsiIdP, iLun) == 1){
			return true;
		}else if (dev.isWildCardMapped(logicalChlNum, scsiIdP, iLun) == 1){
			return true;
		}else if (enableAdvIscsi || (enableFilter && enableWWn) ){
			// filter mapping is not checked in this case
		}else if (dev.isFilterMapped(logicalChlNum, scsiIdP, iLun) == 1){
			return true;
		}

		return false;
	}
}
