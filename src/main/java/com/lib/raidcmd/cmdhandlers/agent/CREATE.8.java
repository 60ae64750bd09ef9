package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LunPackage;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class CREATE implements ICommand
{
	StdOutput stdOP;
	
	/**
	 * Maps one LD/LV partition (or a BAT/snapshot image) to a host channel, target ID and LUN,
	 * with an optional host or IQN mask. Returns the code from the RaidToolLib/StdOutput helper it
	 * ends on.
	 */
	private int setMapNewFilter(RaidCmd raidcmd, int tarLdlv, long usrBatName, int tarPart, int chId, int scsiId, int lun,
			boolean bIsBATFilter, boolean bIsSnapshotFilter, boolean bIsLD, boolean bIsBasFilter, int ctrl, String hostMask, String lunmask, String name,
			int accessmode, int unbus, String aliasname, int bootable, int lunPriority)
	{
		Device device = raidcmd.m_device;
		
		boolean bFlag = false;
		boolean bIsMapping = false;
	
		Channel chArray[] = device.getHostChannel();
		Channel ch = null;
		String iqn_id = null;
		Vector data_vt;
		IscsiIQN selIQN = null;
		// Snapshot requests take the same path as BAT filters from here on.
		boolean isBATFilter = bIsBATFilter || bIsSnapshotFilter;

		try
		{
			// Failures here are ignored; the alias lookup below works from whatever the device
			// already holds.
			device.getAllISCSIHostAttribute();
		}
		catch (Exception ex)
		{

		}

		// The alias is looked up first among the existing host LUN entries, then among IQN alias
		// names, then among IQN strings. A match in the host LUN entries replaces hostMask but
		// leaves iqn_id null.
		if (aliasname != null)
		{
			boolean bFound = false;
			Vector v = null;
			try
			{
				// If this call throws, v stays null and the iterator call below fails with a
				// NullPointerException.
				v = device.getHostLun(255, 0, 255);
			}
			catch (Exception ex)
			{				
			}
			Iterator it = v.iterator();
			while (it.hasNext())
			{
				LunPackage entry = (LunPackage) it.next();
				if (aliasname.equals(entry.getAliasName()))
				{
					bFound = true;
					hostMask = entry.getHostId().toString();
					break;
				}
			}

			if (bFound == false)
			{
				if (device.supportIscsiIQN())
				{
					
					ArrayList iqnList = device.dataManager.getEIObjects(30);
					for(int i=0 ; i < iqnList.size() ; i++ )
					{
						selIQN = (IscsiIQN) iqnList.get(i);
						if (aliasname.equals(selIQN.getAliasName()))
						{
							bFound = true;
							break;
						}
					}
					if (bFound == false)
					{
						for(int i=0 ; i < iqnList.size() ; i++)
						{
							selIQN = (IscsiIQN) iqnList.get(i);
							if (aliasname.equals(selIQN.getHostIQN()))
							{
								bFound = true;
								break;
							}
						}
					}
				}

				if (bFound == false)
				{
					return RaidToolLib.notExist(raidcmd,"command_create_map_no_such_alias_name", new String[]{aliasname+""});
				}

				iqn_id = selIQN.getHexIdString();
				if (iqn_id.length() == 0 || iqn_id.equals(""))
				{
					return RaidToolLib.invalidParamter(raidcmd,"command_alias_name_invalid", null);
				}
			}
		}

		for (int i = 0; i < chArray.length; i++)
		{
			if (chArray[i].getPhysicalChannelNumber() == chId)
			{
				ch = chArray[i];
				break;
			}
		}
		if (ch == null)
		{
			return RaidToolLib.notExist(raidcmd,"command_show_map_no_such_ch", new String[]{chId+""});
		}
		
		ArrayList LDorLV = null;
		ArrayList partArrayList = null;
		
		int assignment = 0;
		int tarId = 0;
		
		// LD/LV and partition checks run for plain mappings and for BAS filters. BAT and snapshot
		// filters skip them, so tarId and assignment stay 0.
		if (isBATFilter == false || bIsBasFilter)
		{
			if (bIsLD)
			{
				LDorLV = device.dataManager.getEIObjects(12);
				LogicalDrive POLL_LD = null;
				for(int i=0 ; i < LDorLV.size() ; i++)
				{
					if (((LogicalDrive) LDorLV.get(i)).getLogicalDriveID() == tarLdlv)
					{
						POLL_LD = (LogicalDrive) LDorLV.get(i);
						break;
					}					
				}
				if (POLL_LD != null)
				{
					tarId = POLL_LD.getLogicalDriveID();
					// The LD's assigned controller is 0-based, so the +1 lines it up with ctrl (1
					// or 2) in the location check below.
					assignment = POLL_LD.getAssignController() + 1;

					if (isBATFilter == false)
					{
						// An LD that belongs to a logical volume cannot be mapped on its own.
						if (POLL_LD.getLogicalVolumeID() != 0)
						{
							return RaidToolLib.InvalidTarget(raidcmd,"command_create_map_lv_member", null);
						}
					}
				}

			}
			else
			{				
				LDorLV = device.dataManager.getEIObjects(13);
				LogicalVolume POLL_LV = null;
				for(int i=0 ; i < LDorLV.size() ; i++)
				{
					if (((LogicalVolume) LDorLV.get(i)).getId() == tarLdlv)
					{
						POLL_LV = (LogicalVolume) LDorLV.get(i);
						break;
					}					
				}
				if (POLL_LV != null)
				{
					tarId = POLL_LV.getId();
					assignment = POLL_LV.getAssignController() + 1;
				}
			}
			
			try
			{
				partArrayList = device.getPartitionAllList(tarId);
			}
			catch(AgentException ae)
			{
				return RaidToolLib.Fail(raidcmd);
			}
			catch(EIException ee)
			{
				return RaidToolLib.EIException(raidcmd);
			}						

			// tarPart equal to the partition count still passes this check.
			if (tarPart > partArrayList.size())
			{
				return RaidToolLib.notExist(raidcmd,"command_create_part_not_found", new String[]{tarPart+""});
			}
		}

		if (ch.getDriveHostMode() != Channel.HOST)
		{			
			return RaidToolLib.InvalidTarget(raidcmd,"command_create_not_host_ch", null);
		}

		int tmp[] = null;
		// ctrl 0 means "either controller". The first controller's ID list whose list holds scsiId
		// decides the value: 1, then 2. tmp keeps the list that matched and is reused by the LUN
		// loop.
		if (ctrl == 0 || ctrl == 1)
		{
			tmp = ch.getHostIdList(true);
			for (int i = 0; i < tmp.length; i++)
			{
				if (tmp[i] == scsiId)
				{
					if (ctrl == 0)
					{
						ctrl = 1;
					}
					bFlag = true;
					break;
				}
			}
		}
		if (bFlag == false && (ctrl == 0 || ctrl == 2))
		{
			tmp = ch.getHostIdList(false);
			for (int i = 0; i < tmp.length; i++)
			{
				if (tmp[i] == scsiId)
				{
					if (ctrl == 0)
					{
						ctrl = 2;
					}
					bFlag = true;
					break;
				}
			}
		}

		if (bFlag == false)
		{
			return RaidToolLib.notExist(raidcmd,"command_show_map_no_such_target_id", new String[]{scsiId+""});
		}

		if (device.isAssignByLocation())
		{
			// In assign-by-location mode on 348 firmware without cross-controller mapping, the
			// target must sit on the controller the LD/LV is assigned to.
			if (ctrl != assignment && device.support348FW == true && device.supportCrossCtlrMap() == false)
			{
				return RaidToolLib.InvalidTarget(raidcmd,"command_invalid_target_cannot_map_to", new String[]{(ctrl==1 ? "Primary" : "Secondary")+""});
			}
		}

		boolean isAllFilter = true;
		String FILTER_MASK = "0000000000000000";
		String NON_FILTER_MASK = "FFFFFFFFFFFFFFFF";
		String tmpMask = "";
		// On iSCSI-IQN devices only the IQN id counts as a mask and hostMask is ignored. An
		// all-zero mask counts the same as having no mask.
		if (device.supportIscsiIQN() == true)
		{
			if (iqn_id != null && iqn_id.equalsIgnoreCase(FILTER_MASK) == false)
			{
				isAllFilter = false;
				tmpMask = iqn_id;
			}
		}
		else
		{
			if (hostMask != null && hostMask.equalsIgnoreCase(FILTER_MASK) == false)
			{
				isAllFilter = false;
				tmpMask = hostMask;
			}
		}
		int target_lunID = -1;

		int cur_timeout_type = device.getAgent().getIOTimeoutType();
		int actual_lun_per_target = device.getPage61().getCurrentLuns();
		if (tmp != null && tmp.length > 0)
		{
			for (int i = 0; i < tmp.length; i++)
			{
				if (tmp[i] == scsiId)
				{
					try
					{
						//send filter command
						for (int j = 0; j < actual_lun_per_target; j++)
						{
							data_vt = null;
							data_vt = device.getHostLun(ch.getLogicalChannelNumber(), scsiId, j);
							if (data_vt != null && data_vt.size() > 0)
							{
								LunPackage Lun = (LunPackage) data_vt.get(0);
								if (hostMask == null)
								{
									continue;
								}
								else
								{
									// A single entry of package type 0 is taken as a plain mapping
									// that does not block a filter. With several entries, any
									// non-type-2 entry already on this LUN rejects the request.
									if (data_vt.size() == 1)
									{
										if (Lun.getPackageType() == 0)
										{
											continue;
										}
									}
									else
									{


										if (Lun.getPackageType() != 2)
										{
											if (Lun.getLunNo() == lun)
											{
												return RaidToolLib.InvalidTarget(raidcmd,"command_create_can_not_mapped_again", null);
											}
										}

									}
								}
							}
							if (j == lun)
							{
								target_lunID = -1;
								if (isAllFilter)
								{
									target_lunID = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), scsiId, j, bootable, FILTER_MASK);
								}
								else
								{
									target_lunID = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), scsiId, j, bootable, tmpMask);
								}

								if (target_lunID < 0)
								{
									return RaidToolLib.Fail(raidcmd,"command_no_available_actual_lun", null);
								}
								// The I/O timeout is raised only around the mapping commands. The
								// finally block restores the previous type on every exit path,
								// including the early returns.
								device.getAgent().setIOTimeout(4);
								if (isBATFilter)
								{
									if (isAllFilter)
									{
										device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), scsiId, j,
												target_lunID, 0, 0, usrBatName, FILTER_MASK, FILTER_MASK, name, 0);
									}
									else
									{
										device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), scsiId, j,
												target_lunID, 0, 0, usrBatName, NON_FILTER_MASK, tmpMask, name, lunPriority);
									}
								}
								else
								{
									if (isAllFilter)
									{
										device.setHostLun(ch.getLogicalChannelNumber(), scsiId, j, -1, -1, tarId, tarPart);
									}
									else
									{
										//create lun filter with new command
										device.addHostLunFilterNew(ch.getLogicalChannelNumber(), scsiId, j, target_lunID, 0, 0, tarId, tarPart, NON_FILTER_MASK, tmpMask, name);
									}
								}
								bIsMapping = true;
								break;
							}
						}
					}
					catch(AgentException ae)
					{
						return RaidToolLib.Fail(raidcmd);
					}
					catch(EIException ee)
					{
						return RaidToolLib.EIException(raidcmd);
					}
					finally
					{
						device.getAgent().setIOTimeout(cur_timeout_type);
					}
					break;
				}
			}
		}

		// The loop can end without mapping when lun is at or above the current LUN count or scsiId
		// is not in tmp. Both cases are reported as an occupied LUN.
		if (bIsMapping == false)
		{
			stdOP.setValues("", 1, 20, "command_create_map_lun_num_is_occupied",
					new String[]{lun+""}, null, null );
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		else
		{
			return RaidToolLib.Successful(raidcmd);
		}
	}
	
	
}
