package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;
import jalterix.event.Event;
import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class UTILITY implements ICommand{
	
	/** The std op. */
	StdOutput stdOP;
	
	
	 /**************************************************************************
	 * <pre>
	 * Save internal events to a file.
	 *
	 * @param device the device
	 * @param newFilename the new filename
	 ***************************************************************************/
	private void getInternalEvent(Device device,String newFilename)
			throws AgentException, IOException {
		String filename = device.getUID() + "_InternalEvent.txt";
		// A null or empty name falls back to "<UID>_InternalEvent.txt".
		if( newFilename != null && (newFilename.length() > 0)) filename = newFilename;
		File file = new File(filename);
		LinkedList eventList = new LinkedList();
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		StringBuffer sBuf = new StringBuffer();
		
		// eventList is filled in place by this call before the header is built.
		device.getAgent().getAllEvent(device.deviceID, eventList, true);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sBuf.append("Time: " + sdf.format(new Date()) + "\r\n");
		sBuf.append("Model Name: " + device.getModelName() + "\r\n");
		sBuf.append("Serial Number: " + Long.toHexString(device.getPage00().getSerialNum()) + "\r\n");
		// An empty controller name is printed as "Not Set".
		sBuf.append("Controller Name: " + (device.getControllerName().equalsIgnoreCase("") ? "Not Set" : device.getControllerName()) + "\r\n\r\n");
		String format = "%-10s %-15s %-25s %s\r\n";
		sBuf.append(String.format(format, "Index", "Severity", 
					"Time", "Description"));
		for (Iterator<Event> j = eventList.iterator(); j.hasNext();) {
			Event evt = j.next();
			// An event index of 0 is printed as a blank column.
			sBuf.append(String.format(format, evt.index == 0 ? "" : evt.index,
					evt.getSeverity(), evt.getDate() + " " + evt.getTime(),
					evt.evtString));
		}
			
		/** Invert every byte before writing. */
		byte[] encBytes = sBuf.toString().getBytes();
		for( int i = 0;  i < encBytes.length ; ++ i ){
			// Compound assignment narrows the int back to a byte, so this flips all eight bits of
			// each byte, e.g. 0x41 becomes 0xBE. Applying the same step again restores the
			// original text.
			encBytes[i] ^= 0xFFFFFFFF;
		}
		out.write(encBytes);
		out.flush();
		out.close();
	}
	
	
	/**************************************************************************
	 * <pre>
	 * Export support data to a zip file.
	 *
	 * @param raidcmd the CLI object
	 * @param arrayParms the command parms from command line
	 * 
	 * @return the return value number
	 ***************************************************************************/
	private int getSupportFile(RaidCmd raidcmd, String[] arrayParms){
	    Device tempDevice = raidcmd.m_device;
	    String zipFile = "config.zip";
	    if(arrayParms.length > 1)
		zipFile = arrayParms[1];
	    // The extension check ignores case, so "a.ZIP" is kept as is while "a" becomes "a.zip".
	    if(!zipFile.toLowerCase().endsWith(".zip"))
		zipFile = zipFile + ".zip";
	    
	    XmlToolLib xmlToolLib = new XmlToolLib();
	    xmlToolLib.exportToZip(zipFile, tempDevice, InfoTreeNodeList.SWType.CLI_DS, false);
	    return RaidToolLib.Successful(raidcmd, "command_save_to", new String[]{zipFile + ""});
	}
	
	
	/**************************************************************************
	 * <pre>
	 * get event log
	 *
	 * @param raidcmd the CLI object
	 ***************************************************************************/
	private String getEventLog(RaidCmd raidcmd){
		
		/** Store result string */
		String retstr = "";
		
		ArrayList itemList = new ArrayList();		
		itemList.add(new String("#"));
		itemList.add(new String("Time"));
		itemList.add(new String("Event"));
		
		ArrayList [] valueList = null;
		
		LinkedList eventList;
		
		/** Value of the total number. */
		int tol = 0;
		try{
			// Register and unregister are done only outside JSON mode.
			if(!raidcmd.getCLIMode().isJSONMode())
				raidcmd.m_device.register();	
			eventList = (LinkedList)raidcmd.m_device.getAllEvents();
			
			/** The o index. */
			int Oindex = 0;
			
			// The first pass counts valid events so that valueList can be sized exactly. Invalid
			// events are skipped in both passes so the indexes line up.
			for( int i = Oindex  ;  i < eventList.size(); ++ i ){
				Event evt = (Event) eventList.get(i);
				if(evt.isValid())
					tol++;
			}
			valueList = new ArrayList[tol];
			
			/** The index. */
			int index = 0;
			for( int i = Oindex  ;  i < eventList.size(); ++ i ){
				Event evt = (Event) eventList.get(i);
				if(evt.isValid()){
					valueList[index] = new ArrayList();
					String str = evt.getDate() + " " + evt.getTime(); 
					
					valueList[index].add(new String(String.valueOf(evt.index)));
					valueList[index].add(new String(str));
					valueList[index++].add(new String(evt.evtString));
					
					String element = "<" + evt.index + ", " + str + ">: " + evt.evtString + "\n";
					retstr = retstr + element;
				}	
			}
				
			if(!raidcmd.getCLIMode().isJSONMode())
				raidcmd.m_device.unRegister();	
		}
		catch (AgentException exp)
		{
		}
		
		/** Set values. */
		stdOP.setValues("", 1, 0, "command_show_events_shown", new String[]{tol+""}, itemList, valueList);

		return stdOP.getResult();
	}
	
	
	/**************************************************************************
	 * <pre>
	 * Create the host mapping, for 'create map' cli.
	 *
	 * @param raidcmd the CLI object
	 * @param basbatUid the basbat uid
	 * @param chPhyID the ch phy id
	 * @param chScsiId the ch scsi id
	 * @param lunId the lun id
	 * @param isVV the is vv
	 * @param isSI the is si
	 * @param bIsGroup the b is group
	 * @param primary the primary : 1 - only primary path. 2 - only alternative path. 0 - auto.
	 * @param filter the filter
	 * @param iqn the iqn
	 * @param AliasOrGroupname the alias
	 * @param bootable the bootable
	 * @param priority the priority
	 * 
	 * @return the int
	 ***************************************************************************/
	private int setMapNewFilterGroup(RaidCmd raidcmd, long basbatUid, 
			int chPhyID, int chScsiId, int lunId, boolean isVV,
			boolean isSI, boolean bIsGroup, int primary, String filter, String iqn,
			String AliasOrGroupname, int bootable, int priority) {
		/** Whether the target ID was found on the channel. */
		boolean bFlag = false;
		/** Store execute status: is mapping failure or successful. */
		boolean bIsMapping = false;
		Device device = raidcmd.m_device;
		Channel[] chs = device.getHostChannel();
		Channel ch = null;
		String iqnId = null;
		IscsiIQN selIQN = null;
		/** Load all iSCSI host attributes. */
		try {
			device.getAllISCSIHostAttribute();
		}catch (Exception e){
			;
		}

		ArrayList<IscsiIQN> aIQNs = null;
		if (device.supportIscsiIQN()) {
			/** iSCSI target, get all ID/IQN sets. */
			aIQNs = (ArrayList<IscsiIQN>) device.dataManager
					.getEIObjects(30);
		}

		HashSet<String> filters = new HashSet<String>();
		/** IQN Id list.Not in iSCSI, it's empty. */
		HashSet<String> iqnIds = new HashSet<String>();

		boolean found = false;
		// An alias or group name takes precedence over iqn, and iqn over filter. Only the first
		// one given is used.
		if (AliasOrGroupname != null) {

			if (!device.supportIscsiIQN()) {
				Vector v = new Vector();
				try {
					v = device.getHostLun(0xFF, 0, 0xff);
				} catch (Exception ex) {
					;
				}
				/** Get lun List to search. */
				Iterator i = v.iterator();
				while (i.hasNext()) {
					LunPackage entry = (LunPackage) i.next();
					// A group collects the host ids of every matching entry, while an alias stops
					// at the first match.
					if (!AliasOrGroupname.equals(bIsGroup ? entry.getGroup()
							: entry.getAliasName())) {
						continue;
					}

					found = true;
					filters.add(entry.getHostId().toString());
					// Without this break an alias would keep adding the ids of later entries with
					// the same name.
					if (!bIsGroup)
						break;
					// for group we require to loop all
			
				}

				if (!found) {
					return RaidToolLib.notExist(raidcmd, bIsGroup ? "command_create_map_no_such_group_name" : "command_create_map_no_such_alias_name", new String[] { AliasOrGroupname + "" });
				}
			} else {
				/** iSCSI. */
				for (int i = 0; i < aIQNs.size(); i++) {
					selIQN = aIQNs.get(i);
					if (AliasOrGroupname
							.equals(bIsGroup ? selIQN.getGroup() : selIQN
									.getAliasName())) {
						iqnId = selIQN.getHexIdString();
						// An empty hex id string is rejected rather than mapped.
						if (iqnId.length() == 0 || iqnId.equals("")) {
							return RaidToolLib.invalidParamter(raidcmd,"command_name_invalid", new String[]{(bIsGroup ? "group" : "alias") + ""});
						}

						found = true;
						iqnIds.add(iqnId);
						if (!bIsGroup)
							break;
					}
				}

				if (!found) {
					return RaidToolLib.notExist(raidcmd, bIsGroup ? "command_create_map_no_such_group_name" : "command_create_map_no_such_alias_name", new String[] { AliasOrGroupname + "" });
				}
			}

		} else if (iqn != null) {
			for (int i = 0; i < aIQNs.size(); i++) {
				selIQN = aIQNs.get(i);
				// Matching is exact and case-sensitive against the host IQN.
				if (!iqn.equals(selIQN.getHostIQN()))
					continue;

				found = true;
				break;
			}

			if (!found) {
				return RaidToolLib.notExist(raidcmd, "command_specified_IQN_does_not_exist", new String[] { iqn + "" });
			}

			iqnId = selIQN.getHexIdString();
			if (iqnId.length() == 0 || iqnId.equals("")) {
				return RaidToolLib.invalidParamter(raidcmd, "command_IQN_value_invalid", null);
			}
			iqnIds.add(iqnId);
		} else if (filter != null) {
			filters.add(filter);
		}

		for (int i = 0; i < chs.length; i++) {
			if (chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];
				break;
			}
		}
		if (ch == null)
			return RaidToolLib.notExist(raidcmd,"command_show_map_no_such_ch", new String[] { chPhyID + "" });
		
		if (ch.getDriveHostMode() != Channel.HOST)
			return RaidToolLib.InvalidTarget(raidcmd,"command_create_not_host_ch",null);
		int[] idList = null;
		/** Check the target's priority. */
		if (primary == 0 || primary == 1) {
			idList = (int[]) ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if (idList[i] == chScsiId) {
					if (primary == 0)
						primary = 1;
					bFlag = true;
					break;
				}
			}
		}
		if (bFlag == false) {
			if (primary == 0 || primary == 2) {
				idList = (int[]) ch.getHostIdList(false);
				for (int i = 0; i < idList.length; i++) {
					if (idList[i] == chScsiId) {
						if (primary == 0)
							primary = 2;
						bFlag = true;
						break;
					}
				}
			}
		}
		
		if (bFlag == false)
			return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_target_id", new String[] { chScsiId + "" });
		boolean isWildCard = true;
		/** Default value of MASK/FC/Ch. */
		String zerox16 = "0000000000000000";
		HashSet<String> ids = new HashSet<String>();
		if (device.supportIscsiIQN()) {
			if (!iqnIds.isEmpty())
				ids = iqnIds;
		} else {
			if (!filters.isEmpty())
				ids = filters;
		}

		// The mapping is a wildcard only when every id equals zerox16. A non-zero id switches to
		// the masked filter path.
		if (!ids.isEmpty()) {
			for (String id : ids) {
				if (!id.equalsIgnoreCase(zerox16)) {
					isWildCard = false;
					break;
				}
			}
		} else {
			// The "" placeholder makes the mapping loop run exactly once, keeping the wildcard
			// path.
			ids.add("");
		}
		
		int mapCount = 0;
		int oriTimeoutType = device.getAgent().getIOTimeoutType();

		int maxLun = device.getPage61().getCurrentLuns();
		// lunId must be below the current LUN count, e.g. with 32 LUNs only 0 to 31 are accepted.
		if( lunId >= maxLun ){
			stdOP.setValues("",1,20,"command_lun_number_not_available",new String[]{ lunId + ""},null,null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		
	
		// Only an entry equal to chScsiId is used, and the break after the try block means the
		// mapping runs once even if the id appears twice.
		if (idList != null && idList.length > 0) {
			for (int i = 0; i < idList.length; i++) {
				if (idList[i] != chScsiId)
					continue;
				
				try {
					for (String id : ids) {
						/** Init for host LUN */
						device.initAllHostLuns();
						
						for( int j = 0; j < maxLun; ++ j ){
							
							Vector<LunPackage> v = null;
							v = device.getHostLun(ch.getLogicalChannelNumber(), chScsiId, j);
						
							if ( v != null && v.size() > 0 ){

								// In wildcard mode, LUN slots already in use are skipped without
								// checking them for a conflict with lunId.
								if(isWildCard){
									continue;
								}
								

								// A slot holding a single package of type 0 does not count as a
								// conflict.
								if (v.size() == 1){
									LunPackage Lun = v.get(0);
									if(Lun.getPackageType() == 0)
										continue;									
								}
																
								// Type 2 packages are ignored. Any other package already using
								// lunId stops the whole command.
								for (LunPackage Lun : v) {
									if(Lun.getPackageType() == 2)
										continue;								
									if(Lun.getLunNo() != lunId)
										continue;
									
									return RaidToolLib.InvalidTarget(raidcmd, "command_create_can_not_mapped_again", null);
								}
							}
							// Only the slot equal to lunId is mapped, then the scan for this id
							// stops. Earlier slots are scanned only for conflicts.
							if(j == lunId){
								
								int actualLun = -1;
								if (isWildCard) {
									actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), chScsiId, j,bootable, zerox16);
								} else {
									actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), chScsiId, j,bootable, id);
								}
								
								if (actualLun < 0){
									return RaidToolLib.Fail(raidcmd, "command_no_available_actual_lun", null);
								}

								System.out.println("[hLun]: " + actualLun);
								
								// The IO timeout is raised only around the filter write. The
								// finally block restores the saved type on every exit, including
								// the early returns inside the loop.
								device.getAgent().setIOTimeout(4);
								
								if (isWildCard)
									device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j,actualLun, 0, 0, basbatUid, zerox16, zerox16,null, 0);
								else
									device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), chScsiId, j,actualLun, 0, 0, basbatUid,"FFFFFFFFFFFFFFFF", id, null,priority);
									
								bIsMapping = true;
								++mapCount;
								break;
							}
						}
					}
				} catch (AgentException ae) {
					return RaidToolLib.Fail(raidcmd);
				} catch (EIException ee) {
					return RaidToolLib.EIException(raidcmd);
				} finally {
					device.getAgent().setIOTimeout(oriTimeoutType);
				}
				break;
			}
		}

		/// The last result
		if (bIsMapping && mapCount >= ids.size()) {
			return RaidToolLib.Successful(raidcmd);
		} else {
			stdOP.setValues("",1,20,"command_create_map_lun_num_is_occupied",new String[]{ lunId + ""},null,null);			
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
	}
	
	
}
