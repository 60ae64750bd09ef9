package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

/**
 * Handler for the remote assignment command and for building the BAS output table.
 */
public class UTILITY implements ICommand
{
	/**
	 * Never assigned in the shown code, so getBASOutput depends on it being set before it runs.
	 */
	StdOutput stdOP = null;

	/**
	 * Get the information of BAS for execute result  
	 *
	 * @param cmd
	 * 			The handler of command line
	 * @param bass
	 * 			ArrayList<BAS>, the list of basInfo
	 * @param showList
	 * 			true for the placeholder list layout, false for the detailed BAS columns
	 * @return the StdOutput of BAS list
	 */
	private StdOutput getBASOutput(RaidCmd cmd, ArrayList<BAS> bass, boolean showList)
	{
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String>[] valueList = null;
		int cnt = 0;
		// One row per BAS, in the same order as bass; an empty list gives an empty table.
		valueList = new ArrayList[bass.size()];
		BAS bas = null;

		int itemLength = 0; 
		if(showList)
			itemList.add("Not avalable");
		else
		{
			itemList.add("BAS-UID");
			itemList.add("AffMedId");
			itemList.add("SAS-UID");
			itemList.add("CreateSASAttr");
			itemList.add("ActBatCount");
			itemList.add("Size");
			itemLength = 6;
		}	
		
		for(int i=0; i<bass.size(); i++)
		{
			bas = bass.get(i);
			try
			{
				valueList[i] = new ArrayList<String>();
				if(showList)
					valueList[i].add(":)");
				else
				{
					valueList[i].add(Long.toHexString(bas.getBASUid()).toUpperCase());
					valueList[i].add(bas.getAffLogicalMediaIdString());
					valueList[i].add(bas.getSASIdString());
					valueList[i].add(bas.getVVForCreateSASAttribute());
					valueList[i].add(Integer.toString(bas.getActivedBATCount()));
					valueList[i].add(Long.toString(bas.getSize()));
				}
			}
			catch(Exception e)
			{
				// Pads a row whose getter threw partway, so each row keeps itemLength cells; e.g.
				// a throw on the fourth getter leaves 3 values and, since the bound rereads size()
				// each pass, adds 2 empty strings for 5 cells. In list mode itemLength is 0 and
				// nothing is added.
				for(int j=0; j<itemLength-valueList[i].size(); j++)
				{
					valueList[i].add("");
				}
			}
		}

		// The second argument picks the layout: 1 for the single-column list, 2 for the detailed
		// BAS columns.
		if(showList)
			stdOP.setValues("", 1, -1, "", null, itemList, valueList);
		else
			stdOP.setValues("", 2, -1, "", null, itemList, valueList);

		return stdOP;
	}

	/**
	 * Set or clear (-d) the remote assignment of a logical drive or partition
	 *
	 * @param cmd
	 * 			The handler of command line
	 * @param arrayParms
	 * 			The command parameters
	 * @return the result code of the command
	 */
	private int setRemote(RaidCmd cmd, String[] arrayParms)
	{	
		if(arrayParms.length > 5)
		{
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[5]});
		}
		if(arrayParms.length<4)
		{
			return RaidToolLib.noRequiredParamter(cmd);
		}

		Device dev = cmd.m_device;
		// Media extent ids are refreshed before the lookups below; a failure here is ignored and
		// the cached data is used.
		try{dev.initAllMediaExtentId();}catch(Exception e){}
		ArrayList<Object> lds = dev.dataManager.getEIObjects(12);
		// These two results are discarded; the calls only load the object types into the data
		// manager.
		dev.dataManager.getEIObjects(23);
		dev.dataManager.getEIObjects(22);
		ArrayList<Object> hostInfos = dev.dataManager.getEIObjects(43);
		LogicalDrive ld = null;
		BAT vv = null;
		boolean isPrompt = true;
		boolean isLD = true;
		// -y can appear anywhere and turns off every confirmation prompt below.
		for(String s : arrayParms) if(s.equalsIgnoreCase("-y")) isPrompt = false;

		if(arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))
			isLD = true;
		else if(arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition"))
			isLD = false;
		else
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[1]});

		int ldIdx = 0;
		long vvID = 0;
		try
		{
			// An LD is chosen by its index in the list, while a partition is chosen by its hex id,
			// so "part 1A" means id 0x1A.
			if(isLD) ldIdx = Integer.parseInt(arrayParms[2]);
			else vvID = Long.parseLong(arrayParms[2], 16);
		}
		catch(NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[2]});
		}

		
		if(isLD)
		{
			if(ldIdx<0 || lds.size() <= ldIdx)
				return RaidToolLib.notExist(cmd, "command_ld_index_not_exist", new String[]{""+ldIdx});
			else
				ld = (LogicalDrive)lds.get(ldIdx);
		}
		else
		{
			vv = dev.getVirtualVolObject(vvID);
			// An unknown partition still reported as remotely assigned gets its stale assignment
			// cleared before notExist is returned; if no matching media extent is found, mediaID
			// stays null and the failure is ignored.
			if(vv==null)
			{
				if(dev.isVVAssignedRemote(vvID))
				{
					ArrayList<Object> meIds = dev.dataManager.getEIObjects(42);
					MediaExtentId mediaID = null;
					for(int i=0; i<meIds.size(); i++)
					{
						MediaExtentId meId = (MediaExtentId)meIds.get(i);
						if(meId.getMediaExtentVolumeId() == vvID)
						{
							mediaID = meId;
							break;
						}
					}
					try
					{dev.unSetMediaExtendedHostInfo(mediaID.source);}
					catch(Exception e){}
				}
				return RaidToolLib.notExist(cmd, "command_create_part_not_found", new String[]{""+Long.toHexString(vvID).toUpperCase()});
			}

		}
		int ldid = -1;
		// ldid is the controller-side id used to match host info entries, not the list index from
		// the command line.
		ldid = (isLD)?ld.getLogicalDriveID():vv.getLdLvId();

		MediaExtentId mediaID = null;
		if(dev.supportMediaExtentAccess)
		{
			ArrayList<Object> meIds = dev.dataManager.getEIObjects(42);
			// For an LD vvID is still 0, so this only finds a match for a partition.
			for(MediaExtentId meId:(ArrayList<MediaExtentId>)(Object)meIds)
			{
				if(meId.getMediaExtentVolumeId() == vvID)
				{
					mediaID = meId;
					break;
				}
			}
		}
		// A partition cannot be un-assigned or assigned without its media extent id, so the
		// command stops here.
		if(!isLD && mediaID == null)
		{
			return RaidToolLib.Fail(cmd);
		}

		// set remote assignment
		boolean exist = false;
		if(arrayParms.length >= 4 && arrayParms[3].equalsIgnoreCase("-d"))
		{
			try
			{


				if(isLD)
				{
					for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
					{
						if(extHostInfo.getLdLvId() == ldid)
						{
							exist = true;
							break;
						}
					}
					if(!exist)
						return RaidToolLib.notExist(cmd, "command_no_remote_assignment_for_ld", new String[]{""+Integer.toHexString(ldid).toUpperCase()});
					// Every device in the pool is scanned; if any has a SAS media extent on this
					// LD, clearing the assignment is refused.
					for(int i=0; i<RaidToolLib.getDevicePool().size(); i++)
					{
						Device dev2 = RaidToolLib.getDeviceByIdx(i);
						if(dev2.getSASMeObjectByLDID(ldid) != null)
							return RaidToolLib.invalidStatus(cmd, "command_remote_disk_used_by_lv", null);
					}
					if(isPrompt)
					{
						PromptMessage prompt = new PromptMessage(cmd, "Are you sure to clear the remote disk assignment? (y or n)");
						if(!prompt.DoAsk("y", "n"))
							return RaidToolLib.userAbort(cmd);
					}
					dev.setUnassignLDFromController(ldid);
				}
				else
				{
					for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
					{
						if(extHostInfo.getMediaExtentVolumeId() == vvID)
						{
							exist = true;
							break;
						}
					}

					if(!exist)
						return RaidToolLib.notExist(cmd, "command_no_remote_assignment_for_partition", new String[]{""+Long.toHexString(vvID).toUpperCase()});
					long vvIDforCreateSAS = 0;
					MediaExtentId mediaIDforCreateSAS = null;
					// A partition may have a BAT it belongs to for SAS creation; its id is looked
					// up so that assignment can be cleared too. With none, vvIDforCreateSAS stays
					// 0.
					if(vv.getBelongBATForCreateSAS()!=null)
						vvIDforCreateSAS = vv.getBelongBATForCreateSAS().getBATUid();
					ArrayList<Object> meIds = dev.dataManager.getEIObjects(42);
					for(MediaExtentId meId:(ArrayList<MediaExtentId>)(Object)meIds)
					{
						if(meId.getMediaExtentVolumeId() == vvIDforCreateSAS)
						{
							mediaIDforCreateSAS = meId;
							break;
						}
					}

					if(mediaIDforCreateSAS != null)
					{
						// The subsystem holding the replication source is found from the host
						// info; the prompts below only warn and never block when -y is given.
						for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
						{
							if(extHostInfo.getMediaExtentVolumeId() == vvID)
							{
								Device srcSMPDevice = RaidToolLib.getDeviceByUID(extHostInfo.getHI_subsystemUid());
								if(srcSMPDevice != null)
								{
									try{
										srcSMPDevice.initAllSMSAndSMP();
										
										SMS sms = srcSMPDevice.getSMSByBATUid(vvID);
										if(sms == null)
										{
											if(isPrompt)
											{
												PromptMessage prompt = new PromptMessage(cmd, "Might be a target of replication job, still want to un-assign? (y or n)");
												if(!prompt.DoAsk("y", "n"))
													return RaidToolLib.userAbort(cmd);
											}
										}
										else
										{
											ArrayList<SMP> smps = srcSMPDevice.getSMPsByDstBATUid(vvID);
											if(smps.size()>0)
											{
												int y= smps.size();
												for(int x=0; x<y; x++)
												{
													SMP smp = smps.get(x);
													// Volume-copy pairs are checked for sync completion,
													// other pairs for being split; each open pair
													// prompts separately.
													if(smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy"))
													{
														if(!smp.syncComplete())
														if(isPrompt)
														{
															PromptMessage prompt = new PromptMessage(cmd, "Related Volume-Copy not completed yet, still want to un-assign? (y or n)");
															if(!prompt.DoAsk("y", "n"))
																return RaidToolLib.userAbort(cmd);
														}
													}
													else
													{
														if(!smp.isVolSplit())
														if(isPrompt)
														{
															PromptMessage prompt = new PromptMessage(cmd, "Related replication-job not split yet, still want to un-assign? (y or n)");
															if(!prompt.DoAsk("y", "n"))
																return RaidToolLib.userAbort(cmd);
														}
													}
												}
											}
											else
											if(isPrompt)
											{
												PromptMessage prompt = new PromptMessage(cmd, "Might be a target of replication job, still want to un-assign? (y or n)");
												if(!prompt.DoAsk("y", "n"))
													return RaidToolLib.userAbort(cmd);
											}
										}
									}catch(Exception e)
									{
										if(isPrompt)
										{
											PromptMessage prompt = new PromptMessage(cmd, "Might be a target of replication job, still want to un-assign? (y or n)");
											if(!prompt.DoAsk("y", "n"))
												return RaidToolLib.userAbort(cmd);
										}
									}
									
								}
								else
								{
									if(isPrompt)
									{
										PromptMessage prompt = new PromptMessage(cmd, "Remote device unreachable, might be a target of replication job, still want to un-assign? (y or n)");
										if(!prompt.DoAsk("y", "n"))
											return RaidToolLib.userAbort(cmd);
									}
								}
								// Only the first host info entry for this partition is examined.
								break;
							}
						}
					}
					else
					{
						if(isPrompt)
						{
							PromptMessage prompt = new PromptMessage(cmd, "Are you sure to clear the remote disk assignment? (y or n)");
							if(!prompt.DoAsk("y", "n"))
								return RaidToolLib.userAbort(cmd);
						}
					}
	
					if(dev.isVVAssignedRemote(vvID))
						dev.unSetMediaExtendedHostInfo(mediaID.source);
					if(mediaIDforCreateSAS != null && dev.isVVAssignedRemote(vvIDforCreateSAS))
						dev.unSetMediaExtendedHostInfo(mediaIDforCreateSAS.source);
					
					// The two-minute sleep runs only after a partition un-assignment, never after
					// an LD un-assignment or any assignment; removing it returns success as soon
					// as the unset calls are issued.
					try{Thread.sleep(120000);}catch(InterruptedException e){}
				}
			}
			catch(Exception e)
			{
				return RaidToolLib.Fail(cmd);
			}
		}
		else
		{
			if(isLD)
			{
				for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
				{
					if(extHostInfo.getLdLvId() == ldid)
					{
						exist = true;
						break;
					}
				}
				if(exist)
					return RaidToolLib.invalidStatus(cmd, "command_remote_assignment_already_exist_for_ld", new String[]{""+Integer.toHexString(ldid).toUpperCase()});
			}
			else
			{
				for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
				{
					if(extHostInfo.getMediaExtentVolumeId() == vvID)
					{
						exist = true;
						break;
					}
				}
				if(exist)
					return RaidToolLib.invalidStatus(cmd, "command_remote_assignment_already_exist_for_partition", new String[]{""+Long.toHexString(vvID).toUpperCase()});
			}

			int controllerID = 0;
			try
			{
				// The controller id is read as hex and narrowed to int, so values above 0xFFFFFFFF
				// are truncated instead of rejected.
				controllerID = (int)Long.parseLong(arrayParms[3], 16);
			}
			catch(NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[3]});
			}
	
			try
			{
				// Only iSCSI models take the ip= fifth parameter, and they require it.
				if(!dev.isISCSI() && arrayParms.length == 5)
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});

				if(dev.isISCSI() && arrayParms.length == 4)
					return RaidToolLib.invalidConfig(cmd, "command_require_ip_address_of_target_device_for_iscsi_model", null);
	
				ArrayList<Long> vvIDs = new ArrayList<Long>();
				vvIDs.add(vvID);
	
				// When the partition has a BAT for SAS creation, its id is assigned together with
				// the partition; otherwise only vvID is sent. For an LD this list is unused.
				try{vvIDs.add(dev.getVirtualVolObject(vvID).getBelongBATForCreateSAS().getBATUid());}catch(Exception e){};
	
				if(arrayParms.length == 5)
				{
					if(arrayParms[4].startsWith("ip="))
					{
						// ip= is followed by one or more comma-separated addresses, each validated
						// before anything is assigned.
						String []ips = arrayParms[4].substring(3).split(",");
						for(int i=0; i<ips.length; i++)
						{
							if(!RaidToolLib.isIPValid(ips[i], false))
								return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});
						}
						if(isLD)
							dev.setAssignLDToController(ldid, ips, controllerID, true);
						else
							dev.setAssignVVToController(vvIDs, ips, controllerID);
					}
					else
						return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});;
				}
				else
				{
					if(isLD)
						dev.setAssignLDToController(ldid, "", controllerID, false);
					else
						dev.setAssignVVToController(vvIDs, "", controllerID);
				}
			}
			catch(Exception e)
			{
				return RaidToolLib.Fail(cmd);
			}
		}
		return RaidToolLib.Successful(cmd);
	}

}
