package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import tool.Tool;

public class DELETE implements ICommand
{

	/**
	 * standard output Object
	 */
	StdOutput stdOP;

	

	/**
	 * Delete SNMP trap receiver
	 * 
	 * @param raidcmd
	 *            - the command context
	 * @param arrayParms
	 *            - the array of parameters from command comes
	 * @return unique number for return value
	 */
	private int deleteSnmptrap(RaidCmd raidcmd, String[] arrayParms){
		byte[] snmpCfg = null;
		
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if (arrayParms.length > 2) 
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
		
		// The trap receiver list is stored in the reserved space, so without access there is
		// nothing to read or write.
		if (!raidcmd.m_device.isReservedSpaceAvailable())
			return RaidToolLib.Fail(raidcmd, "command_cannot_access_reserved_space", null);

		int CFG_HEADER_SIZE = 8;
		int CFG_RECEIVER_DATA_SIZE = 64;
		int toDelReceiverIdx = -1;
		int numOfReceivers;
		int newSnmpCfgLength; 
		byte[] snmpCfgToWrite;
		int offsetToWrite = CFG_HEADER_SIZE;
		
		try {
			toDelReceiverIdx = Integer.valueOf(arrayParms[1]);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		}
		// A negative index is rejected before the file is read, so the loop below never sees it.
		if (toDelReceiverIdx < 0) 
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { toDelReceiverIdx + "" });
		
		try {
			snmpCfg = raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg", raidcmd.m_device.deviceID);
		} catch (AgentException e) {
			return RaidToolLib.Fail(raidcmd, "command_SNMP_configure_not_exist", null);
		} catch (IOException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		
		
		if (snmpCfg == null || snmpCfg.length == 0)
			return RaidToolLib.Fail(raidcmd, "command_SNMP_configure_not_exist", null);
		
		numOfReceivers = Tool.getInt(snmpCfg, 4, 2);
		// Indexes are zero-based, so the index must be below the receiver count read from header
		// bytes 4 and 5. With 3 receivers, indexes 0 to 2 pass and 3 is rejected.
		if (numOfReceivers < toDelReceiverIdx + 1) // Currently Number of receivers need to bigger than max_idx_to_delete + 1
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { toDelReceiverIdx + "" });
		
		// Removing one receiver shrinks the file by exactly one 64-byte record; any bytes after
		// the last receiver record are copied only as far as the shrunken length allows. With 3
		// receivers and an 8-byte header, a 200-byte file becomes 136 bytes: header plus two
		// records.
		newSnmpCfgLength = snmpCfg.length - CFG_RECEIVER_DATA_SIZE; 
		snmpCfgToWrite = new byte[newSnmpCfgLength];
		// Only the 8-byte header is copied here; the count field inside it is overwritten just
		// below.
		System.arraycopy(snmpCfg, 0, snmpCfgToWrite, 0, CFG_HEADER_SIZE);
		
		// Update the trap receivers' number in SNMP configure header
		Tool.setValue(snmpCfgToWrite, numOfReceivers - 1, 4, 2);
		
		// Records are compacted in order, so receivers after the deleted index shift down by one
		// slot. Deleting index 1 of 0,1,2 leaves old 0 at offset 8 and old 2 at offset 72.
		for (int i = 0; i < numOfReceivers; i++)
			if (i != toDelReceiverIdx) {
				System.arraycopy(snmpCfg, CFG_HEADER_SIZE + i * CFG_RECEIVER_DATA_SIZE, snmpCfgToWrite, offsetToWrite, CFG_RECEIVER_DATA_SIZE);
				offsetToWrite += CFG_RECEIVER_DATA_SIZE;
			}
		
		try {
			raidcmd.m_device.getAgent().writeFileExt3("/cfg/snmp.cfg", snmpCfgToWrite, raidcmd.m_device.deviceID);
		} catch (AgentException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Delete a session from local device pool.
	 * 
	 * @param raidcmd
	 *            - the command context
	 * @param arrayParms
	 *            - parameters from command
	 * @return the code of return value
	 */
	private int deleteSession(RaidCmd raidcmd, String[] arrayParms) {
		long uid = 0L;
		boolean prompt = true;

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });

		try {
			// Session UIDs are entered in hexadecimal. Zero is rejected as a UID even though it
			// parses.
			uid = Long.valueOf(arrayParms[1], 16);
			if (uid == 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		} catch (NumberFormatException nfe) {
			RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
			// This path returns 5 directly rather than the value returned by the invalid-parameter
			// call.
			return 5;
		}

		// A third argument is accepted only as "-y", which skips the confirmation prompt.
		if (arrayParms.length == 3) {
			if (!arrayParms[2].equalsIgnoreCase("-y"))
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });

			prompt = false;
		}

		if (prompt) {
			PromptMessage pt = new PromptMessage(raidcmd, "Are you sure to delete the session ? (y or n)");
			if(! pt.DoAsk("y", "n"))
			{
				stdOP.setValues("", 1, 0x11, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0x11;
			}
		}

		final Device dev = raidcmd.m_device;

		if (! RaidToolLib.isDevicePoolContains(uid)) {
			return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] { String.valueOf(uid) });
		}
		
		// The session the command is currently running on cannot be removed.
		if(dev.uid == uid)
			return RaidToolLib.Fail(raidcmd,"command_session_is_in_use", null);

		try {
			RaidToolLib.removeDeviceInPoolByUID(uid);
			// The stored password is removed only once no pool entry with this UID remains.
			if (! RaidToolLib.isDevicePoolContains(uid))
				RaidToolLib.rmPwd(uid);
		} catch (Exception e) {
			return RaidToolLib.EIException(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

	@SuppressWarnings("rawtypes")
	private int deletePool(RaidCmd raidcmd, String[] arrayParms) {
		long poolID = 0;
		int poolIdx = -1;
		boolean prompt = true;
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });

		try {
			// A leading "#" selects the pool by its position in the sorted list; otherwise the
			// argument is a hexadecimal pool UID. Either way, zero with no index given is
			// rejected.
			if (arrayParms[1].startsWith("#")) {
				poolIdx = Integer.parseInt(arrayParms[1].substring(1));
			} else
				poolID = Long.parseLong(arrayParms[1], 16);
			if (poolID == 0 && poolIdx == -1)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		}

		if (arrayParms.length == 3) {

			if (!arrayParms[2].equalsIgnoreCase("-y"))
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });

			prompt = false;
		}

		final Device dev = raidcmd.m_device;
		
		// Failures while loading device objects are ignored, so the checks below work on whatever
		// was loaded.
		try {
			dev.initAllSASAndBASAndBAT();
			dev.initRemoteMediaExtents();
			dev.initAllMediaExtentId();
			dev.initAllHostLuns();
			dev.initAllSMSAndSMP();
		} catch (Exception e) {}

	
		ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
		ArrayList<SAS> poolArray = new ArrayList<SAS>();
		
		boolean showList = false;
		SAS sas = null;
		
		// An index out of range falls through to a UID search. There poolID is still 0, so it
		// matches only a pool whose UID is 0.
		if ( (poolIdx >= 0 && poolIdx < pools.size() ) )
		{
			poolArray.add(pools.get(poolIdx)); // by idx
		}
		else
		{
			for(int i = 0; i < pools.size(); i++)
			{
				SAS pool = pools.get(i);
				if(poolID == pool.getSASUid()) // by UID
				{
					poolArray.add(pool);
					break;
				}
			}
		}
	
		if(poolArray.size() == 0)
			return RaidToolLib.notExist(raidcmd, "command_show_lv_not_found", new String[] { arrayParms[1] + "" });
		
		
		
		sas = poolArray.get(0);
			
			// refuse while an unmapped partition of the pool has an operation in progress
			ArrayList<BAT> belongBATs = sas.getBelongBAT();
			for (BAT bat : belongBATs) {
				
				BAS ownbas = bat.getOwnBAS();
				
				if (!bat.isVirtualSnapshot() &&
					!bat.isVirtualVolume() &&
					!bat.isBATForAsync() &&
					ownbas != null) {
					
					if (ownbas.getAffLogicalMediaId() == 0 && bat.isOpInProgress()) {
						return RaidToolLib.invalidStatus(raidcmd, "command_partition_busy_or_operation_in_progress", null);	
					}
				}
			}

		ArrayList<SAS> belongSASs = sas.getBelongSAS();

		// Volume pairs on the pool or on any of its member pools block deletion.
		for (SAS sas2 : belongSASs) {
			if (sas2.getBelongSMP().size() != 0)
				return RaidToolLib.invalidStatus(raidcmd, "command_lv_contains_volume_pair", null);
		}
		if (sas.getBelongSMP().size() != 0)
			return RaidToolLib.invalidStatus(raidcmd, "command_lv_contains_volume_pair", null);
		if (sas.getBelongVirtualVol().size() != 0) {
			Iterator iterVV = sas.getBelongVirtualVol().iterator();
			while (iterVV.hasNext()) {
				BAT vv = (BAT) iterVV.next();
				if(vv.isMapped())
					return RaidToolLib.invalidStatus(raidcmd, "command_lv_partition_has_mapped_to_host", null);	
				
				if (vv.device.isVVAssignedRemote(vv.getBATUid()))
					return RaidToolLib.invalidStatus(raidcmd, "command_lv_partition_has_assigned_to_remote", null);
			}
		}
		if (sas.getBelongVirtualSnapshot().size() != 0)
			return RaidToolLib.invalidStatus(raidcmd, "command_lv_contains_snapshot_images", null);
		
		if (prompt) {
			
			raidcmd.println(SHOW.getPoolOutput(raidcmd, poolArray, showList).getOutput());
			
			PromptMessage prpt = new PromptMessage(raidcmd, "This Operation will result in the LOSS OF ALL DATA on the Logical Volume!\n" +
					"Are you sure to delete? (y or n)");
			
			if(!prpt.DoAsk("y", "n"))
				return RaidToolLib.userAbort(raidcmd);
		}
		
			
			// A second confirmation is asked only in prompt mode. With "-y" the delete proceeds
			// even when member devices are unreachable.
			if (!RaidToolLib.isMediaExtentDeviceInSession(dev, sas.getBelongMediaExtent()))
				if (prompt) {
					final PromptMessage prpt = new PromptMessage(raidcmd, "Can't reach the device of the element(s), are you sure to delete? (y or n)");
					if(! prpt.DoAsk("y", "n"))
						return RaidToolLib.userAbort(raidcmd);
				}
			try {
				Iterator iterSMSOfSAS = sas.getSMSOfBelongSAS().iterator();
				while (iterSMSOfSAS.hasNext())
				{
					SMS sms = (SMS) iterSMSOfSAS.next();
					// Sessions that are extended, mounted, mapped and paired are kept. All others
					// are deleted, and any failure is ignored.
					if( (sms.getSASUid() != 0) && //is extended
						(! sms.isMountFailed()) && //pool is not broken
						(sms.getAffLogicalMediaId() != 0) && //is mapped
						(sms.getSMP() != null) //is a session
					)
						continue;
					try {
						sms.delMe();
					} catch (Exception e) {
						// ignore
					}
				}
				Iterator iterSMS = sas.getBelongSMS().iterator();
				while (iterSMS.hasNext())
				{
					SMS sms = (SMS) iterSMS.next();
					if( (sms.getSASUid() != 0) && //is extended
						(! sms.isMountFailed()) && //pool is not broken
						(sms.getAffLogicalMediaId() != 0) && //is mapped
						(sms.getSMP() != null) //is a session
					)
						continue;
					try {
						sms.delMe();
					} catch (Exception e) {
						// ignore
					}
				}
				
				// Media extent IDs are loaded once and reused by the loops below to clear remote
				// host assignments.
				ArrayList<MediaExtentId> meIds = sas.device.dataManager.getEIObjects(42);
				for(SAS tmpsas : belongSASs){
					BAT tmpbat = null;
					BAT vv = null;
					BAS tmpbas = null;
					// This checks the BAT of the parent pool on every pass, not one tied to
					// tmpsas.
					if( (tmpbat = sas.getOwnBATBySASMe()) != null && !tmpbat.isVirtualVolume()){
						tmpbas = tmpbat.getOwnBAS();
						vv = tmpbat.getOwnVirtualVol();
						// unset FW remote volume relation if exist
						boolean isBATAssigned = sas.device.isVVAssignedRemote(tmpbat.getBATUid());
						boolean isVVAssigned = vv != null && sas.device.isVVAssignedRemote(vv.getBATUid());
						for(MediaExtentId meId : meIds){
							if(isBATAssigned && meId.getMediaExtentVolumeId() == tmpbat.getBATUid()){
								sas.device.unSetMediaExtendedHostInfo(meId.source);
							}
							if( vv != null && isVVAssigned && meId.getMediaExtentVolumeId() == vv.getBATUid()){
								sas.device.unSetMediaExtendedHostInfo(meId.source);
							}
						}
						if ( tmpbas != null && !tmpbas.isBASForVirtualVolume() )
							RaidToolLibVirtual.delBASProcess(tmpbas);
					}
					tmpsas.delMe();
				}

				// delete all belonging bats and bases
				
				final HashSet<Long> deletedBATs = new HashSet<Long>();
				final HashSet<Long> deletedBASs = new HashSet<Long>();
				final HashSet<BAT> vvs = new HashSet<BAT>();


				for(BAT bat : belongBATs){

					BAS ownbas = bat.getOwnBAS();

					// Virtual volumes are set aside and removed after the plain BATs, together
					// with their own BASes and BATs.
					if (bat.isVirtualVolume()) {
						vvs.add(bat);
						continue;						
					} else if (bat.device.isVVAssignedRemote(bat.getBATUid()))
						for (MediaExtentId meId : meIds)
							if (bat.device.isVVAssignedRemote(meId.getMediaExtentVolumeId()))
								try {
									bat.device.unSetMediaExtendedHostInfo(meId.source);
								} catch (Exception e) {}

					final HashMap<String, String> ret = dev.getDataServiceAttribute(ownbas, dataServiceCode.internalBASandBAT);
					// A BAS with no internal attribute is deleted outright. One marked as internal
					// is deleted only when it is not tagged "InternalVVForHotness".
					if (ret.isEmpty()) {
						if (!deletedBATs.contains(bat.getBATUid())) {
							RaidToolLibVirtual.delBATProcess(bat);
							deletedBATs.add(bat.getBATUid());
						}
						continue;
					}

					for(String key : ret.keySet()) {
				    	if (key.equals(dataServiceCode.internalBASandBAT[0]))
				    		if(!ret.get(key).contains("InternalVVForHotness"))
				    			if (!deletedBATs.contains(bat.getBATUid())) {
				    				RaidToolLibVirtual.delBATProcess(bat);
				    				deletedBATs.add(bat.getBATUid());
				    			}
				    }
				}
				// delete the virtual volumes with their bats and bases

				for (BAT vv : vvs) {
					final ArrayList<BAS> belongbas = vv.getBelongBASs();
					for(BAS belongBAS : belongbas){
						final ArrayList<BAT> batBelongVV = belongBAS.getBelongBAT();
						for (BAT belongBAT : batBelongVV)
							if (!deletedBATs.contains(belongBAT.getBATUid())) {
								RaidToolLibVirtual.delBATProcess(belongBAT);
								deletedBATs.add(belongBAT.getBATUid());
							}
						if (!deletedBASs.contains(belongBAS.getBASUid())) {
							RaidToolLibVirtual.delBASProcess(belongBAS);
							deletedBASs.add(belongBAS.getBASUid());
						}
					}

					if(vv.device.isVVAssignedRemote(vv.getBATUid()))// unset FW remote volume relation if exist
						for (MediaExtentId meId : meIds)
							if (vv.device.isVVAssignedRemote(meId.getMediaExtentVolumeId()))
								try {
									vv.device.unSetMediaExtendedHostInfo(meId.source);
								} catch (Exception e) {}
					
					if(!deletedBATs.contains(vv.getBATUid())) {
						RaidToolLibVirtual.delBATProcess(vv);
						deletedBATs.add(vv.getBATUid());
					}
				}

				// delete all quiet firmware volume BASes
				
				final ArrayList<BAS> baslist = new ArrayList<BAS>(sas.getBelongBAS());
				// The list is iterated over a copy because deleting a BAS may change the pool's
				// own list.
				Iterator<BAS> i = baslist.iterator();
				while(i.hasNext()) {
					BAS bas = i.next();
					final HashMap<String, String> ret = dev.getDataServiceAttribute(bas, dataServiceCode.internalBASandBAT);
					if (ret.isEmpty()) {
						if (!deletedBASs.contains(bas.getBASUid())) {
							try {
								RaidToolLibVirtual.delBASProcess(bas);
								deletedBASs.add(bas.getBASUid());
							} catch (Exception e) {
								RaidToolLib.printDbg("delete fw vol BAS ", e);
							}
						}
						continue;
					}

					for(String key : ret.keySet()) {
					    	if (key.equals(dataServiceCode.internalBASandBAT[0]))
					    		if(! ret.get(key).contains("InternalVVForHotness"))
					    			if (! deletedBASs.contains(bas.getBASUid())) {
					    				try {
					    					RaidToolLibVirtual.delBASProcess(bas);
					    					deletedBASs.add(bas.getBASUid());
					    				} catch (Exception e) {
					    					RaidToolLib.printDbg("delete fw vol BAS ", e);
					    				}
					    			}
					}
				}
				
				ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>();
				ArrayList<SASMediaExtent> meList = sas.getBelongMediaExtent();
				ArrayList<RemoteMediaExtent> remoteMEs = dev.dataManager.getEIObjects(41);
				
				// Logical drives are collected before the pool is removed, because they are
				// unassigned only after deleteSAS succeeds.
				for (SASMediaExtent me:meList) {
					
					// When the drive is not on the media extent's own device, the remote media
					// extent list is used to find the device that owns it.
					LogicalDrive ld = me.device.getLDObject(me.getLdLvId());
					if (ld == null)
					{
						// look the LD up on the device owning the remote media extent
						for(RemoteMediaExtent rME :remoteMEs){
							if(rME.getLogicalVolumeID() == me.getLdLvId()){
								Device tempDev = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
								if(tempDev != null)
									ld = tempDev.getLDObject(me.getLdLvId());
							}
						}
					}
					if ((ld != null) && (! lds.contains(ld)))
						lds.add(ld);
				}
				// A failure here returns before any drive is unassigned, but the sessions, BATs
				// and BASes removed above stay deleted.
				try {
					dev.deleteSAS(sas);
				} catch (Exception e1) {
					return RaidToolLib.Fail(raidcmd);
				}
				
				for (LogicalDrive ld : lds)
					if (ld != null)
						RaidToolLibVirtual.unassignLd(ld);				
			} catch (EIException ee) {
				return RaidToolLib.EIException(raidcmd);
			} catch (Exception ae) {
				return RaidToolLib.Fail(raidcmd);
			}
		
		return RaidToolLib.Successful(raidcmd);
	}

	

}
