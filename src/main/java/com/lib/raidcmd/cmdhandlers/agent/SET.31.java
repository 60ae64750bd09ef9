package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Command handler for the agent "set" subcommands; each helper returns the status code produced by
 * a RaidToolLib result method.
 */
public class SET implements ICommand
{
	/**
	 * Turns a device flash mode on or off. Expects at least 3 arguments and at most 4:
	 * arrayParms[2] is a comma list of device indexes that count JBODs, and the optional
	 * arrayParms[3] is "mode=on" or "mode=off" (the default is on).
	 */
	private int setDeviceFlash(RaidCmd raidcmd, String[] arrayParms)
	{
		try
		{
			Device dev;
			
			if(arrayParms.length <3)
			{
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			else if(arrayParms.length > 4)
			{
				// With more than 4 arguments, only the first extra one, arrayParms[4], is reported
				// back.
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4]});
			}
			
			dev = raidcmd.m_device;
			String [] ids = arrayParms[2].split(",");
			
			try
			{
				dev.setJBODAndEnclosure();
			}
			catch(Exception e){} 
			
			// Every index is parsed and range-checked before any device is touched, so one bad
			// entry such as "0,x" changes nothing.
			int [] idxs = new int[ids.length];
			for(int j=0; j <ids.length; j++)
			{
				try
				{
					idxs[j] = Integer.parseInt(ids[j]);
					// Only the upper bound is checked here; a negative index passes this test and
					// reaches getDeviceByIdxIncludeJBOD.
					if( idxs[j] >= RaidToolLib.getDeviceCountIncludeJBOD())
					{
						return RaidToolLib.notExist(raidcmd, "command_no_such_session_for_device", new String[] { ids[j]});
					}
				}
				catch(java.lang.NumberFormatException nfe)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { ids[j]});
				}
			}
			boolean setON=true;
			int enclosure=0;
			String tmpStr;
			if(arrayParms.length==4)
			{
				if(arrayParms[3].equalsIgnoreCase("mode=on"))
				{
					setON=true;
				}
				else if(arrayParms[3].equalsIgnoreCase("mode=off"))
				{
					setON=false;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]});	
				}
			}
			
			// Devices are written one by one; a failure on a later index returns at once and
			// leaves the earlier devices already changed.
			for(int i=0; i<idxs.length; i++)
			{
				DeviceSession session =  RaidToolLib.getDeviceByIdxIncludeJBOD(idxs[i]);
				Device tmpDev = session.getDevice();
				int jbodIdx = session.getJBODIndex();
				
				try
				{
					// Refreshes the enclosure and JBOD data so the enclosure number read below is
					// current; a failure is ignored, and a missing or stale entry then shows up as
					// the not-supported result.
					tmpDev.setJBODAndEnclosure();
				}
				catch(Exception e) {}

				// A JBOD index of -1 marks the controller itself, whose enclosure number sits at
				// element 5 of its own enclosure vector. A JBOD reads element 5 of its entry in
				// the JBOD list instead.
				if(jbodIdx == -1)
				{
					try
					{
						tmpStr = (String)tmpDev.enclosure.get(5);
						enclosure = Integer.parseInt(tmpStr);
						// Bit 0x40 is the mask. On writes 0 and off writes 0x40, so the bit is
						// clear while the mode is on.
						tmpDev.setDeviceConfigurationModeValue(1,enclosure, 1, 0x40, setON ? 0 : 0x40);															
					}
					catch(Exception e)
					{
						return RaidToolLib.InvalidTarget(raidcmd, "command_command_is_not_support_for_device_with_name", new String[] { String.valueOf(idxs[i])});
					}
				}
				else
				{
					Vector enclosure_info = (Vector)tmpDev.dataManager.getEIObjects(DataManager.JBOD).get(jbodIdx); 
					try
					{
						tmpStr = (String)enclosure_info.get(5);
						enclosure = Integer.parseInt(tmpStr);
						tmpDev.setDeviceConfigurationModeValue(1,enclosure, 1, 0x40, setON ? 0 : 0x40);															
					}
					catch(Exception e)
					{
						return RaidToolLib.InvalidTarget(raidcmd, "command_command_is_not_support_for_device_with_name", new String[] { String.valueOf(idxs[i])});
					}
				}
				tmpDev = null;
			}
		}
		catch(Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Expands the pool whose hex UID is arrayParms[2]. The members are logical drives ("ld"),
	 * remote disks ("rd"), or devices ("dev") whose free disks are made into new logical drives or
	 * spares. arrayParms[4] is a comma list of indexes, and an optional sixth argument sets
	 * migrate-priority.
	 */
	private int setPoolExpand(RaidCmd raidcmd, String[] arrayParms)
	{
		if(arrayParms.length <5)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if(arrayParms.length > 6)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[6]});
		}
		
		long poolID = 0; 
		int memberType = -1;
		Integer migratePriority = null;
		ArrayList<Integer> idxs = new ArrayList<Integer>();
		
		try
		{
			// The pool ID is parsed as hexadecimal, so "1A" means 26.
			poolID = Long.parseLong(arrayParms[2], 16);
		}
		catch(java.lang.NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]});
		}
		
		if(arrayParms[3].equalsIgnoreCase("ld") || arrayParms[3].equalsIgnoreCase("logical-drive"))
		{
			memberType = 0;
		}
		else if(arrayParms[3].equalsIgnoreCase("rd") || arrayParms[3].equalsIgnoreCase("remote-disk"))
		{
			memberType = 1;
		}
		else if(arrayParms[3].equalsIgnoreCase("dev"))
		{
			memberType = 2;
		}
		else 
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]});
		}
		
		try
		{
			String [] sss = arrayParms[4].split("[,]");
			for(String s : sss)
			{
				idxs.add(Integer.valueOf(s));
			}
		}
		catch(Exception e)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4]});
		}
		
		// Only migrate-priority= is accepted after the index list. The names map to the values
		// low=0, normal=3, high=5.
		for(int i=5; i<arrayParms.length; i++)
		{
			if(arrayParms[i].toLowerCase().startsWith("migrate-priority=") == false)
			{
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { arrayParms[i]});
			}
			else
			{
				// value after "migrate-priority="
				String priority = arrayParms[i].substring(17);
				if(priority.equalsIgnoreCase("low"))
				{
					migratePriority = 0;
				}
				else if(priority.equalsIgnoreCase("normal"))
				{
					migratePriority = 3;
				}
				else if(priority.equalsIgnoreCase("high"))
				{
					migratePriority = 5;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]});
				}
			}
		}
		
		try
		{
			Device dev = raidcmd.m_device;
			try
			{
				// Reloads pools, logical drives, LUNs and remote extents so the lookups below see
				// the current configuration. A failed reload is ignored.
				dev.initAllSASs();
				dev.initAllLogicalDrives();
				dev.initAllHostLuns();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
			}
			catch(Exception e) {}
			
			ArrayList<Object> members = new ArrayList<Object>();
			ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
			SAS pool = null;
			for(SAS p : pools)
			{
				if(p.getSASUid()==poolID)
				{
					pool = p;
					break;
				}
			}
			if(pool==null)
			{
				return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[]{arrayParms[2]});
			}
			
			ArrayList<Device> tmpDevList = new ArrayList<Device>();
			// Expansion is refused unless every device already backing the pool is connected.
			// Those devices seed the list used for the license check.
			if(RaidToolLib.isAllDeviceUnderPoolConnected(pool) == false)
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_connect_to_all_devices_contained_in_lv_before_expansion", null);
			}
			tmpDevList.addAll(RaidToolLib.getDeviceUnderPool(pool));
			
			switch(memberType)
			{
				case 0:
					ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
					LogicalDrive ld = null;
					for(int idx : idxs)
					{
						if(idx<0 || idx>=lds.size())
						{
							return RaidToolLib.notExist(raidcmd, "command_no_such_ld_with_index", new String[]{String.valueOf(idx)});
						}
						if((ld=lds.get(idx))==null)
						{
							return RaidToolLib.notExist(raidcmd, "command_no_such_ld_with_index", new String[]{String.valueOf(idx)});
						}
						else
						{
							members.add(ld);
						}
					}
					break;
					
				case 1:
					ArrayList<RemoteMediaExtent> rds = dev.dataManager.getEIObjects(41);
					RemoteMediaExtent rd = null;
					for(int idx : idxs)
					{
						if(idx<0 || idx>=rds.size())
						{
							return RaidToolLib.notExist(raidcmd, "command_remote_disk_not)exist", new String[]{String.valueOf(idx)});
						}
						if((rd=rds.get(idx))==null)
						{
							return RaidToolLib.notExist(raidcmd, "command_remote_disk_not)exist", new String[]{String.valueOf(idx)});
						}
						else
						{
							members.add(rd);
						}
						
						Device d = null;
						// The source device of each remote disk must be connected, and it joins
						// the set of devices whose license is checked.
						if((d=RaidToolLib.getDeviceByUID(rd.getDeviceUid()))==null)
						{
							return RaidToolLib.invalidConfig(raidcmd, "command_connect_to_the_source_device_of_remote_disk", new String[]{String.valueOf(idx)});
						}
						else
						{
							if(tmpDevList.contains(d) == false)
							{
								tmpDevList.add(d);
							}
						}
					}
					// A result of 32 means invalid, 33 expired, and 34 exceeded. Any other value
					// lets the expansion go on.
					int rv = IftLicense.canAddMediaExtent(tmpDevList);
					if (rv == 32)
					{
						return RaidToolLib.LicenseInvalid(raidcmd);
					}
					else if(rv == 33)
					{
						return RaidToolLib.LicenseExpired(raidcmd);
					}
					else if(rv == 34)
					{
						return RaidToolLib.LicenseExceeded(raidcmd);
					}
					break;
					
				case 2:
					// New logical drives use the RAID level of the pool's first logical drive. If
					// no such drive can be read, the command fails instead of falling back to the
					// initial 6.
					int raidLevel = 6;
					try
					{
						raidLevel = ((LogicalDrive)pool.getBelongLds().get(0)).getRaidLevel();
					}
					catch(Exception e)
					{
						return RaidToolLib.Fail(raidcmd, "command_fail_to_get_raid_level_of_lv_element", null);
					}
					ArrayList<ArrayList<ArrayList<Disk>>> classiDisksForPoolExp = new ArrayList<ArrayList<ArrayList<Disk>>>();
					for(int idx : idxs)
					{
						DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD(idx);
						if(session == null)
						{
							return RaidToolLib.notExist(raidcmd, "command_not_exist_device", new String[]{String.valueOf(idx)});
						}
						
						Device tmpDev = session.getDevice();
						int jbodIndex = session.getJBODIndex();
						
						try
						{
							tmpDev.setJBODAndEnclosure();
						}
						catch(Exception e) {}
						// The disks are grouped per device. An empty result means the device has
						// nothing usable, and the whole command stops before anything is created.
						ArrayList<ArrayList<Disk>> cDisks = RaidToolLibVirtual.getClassifiedDisksForPool(tmpDev, jbodIndex, 2, raidLevel, 1);
						if(cDisks.size()==0)
						{
							return RaidToolLib.InvalidTarget(raidcmd, "command_no_available_drives_on_device_with_name", new String[]{String.valueOf(idx)});
						}
						
						classiDisksForPoolExp.add(cDisks);
						if(tmpDevList.contains(tmpDev) == false)
						{
							tmpDevList.add(tmpDev);
						}
					}
					
					// The license is checked before any drive is created. From here on a failure
					// can leave earlier spares or logical drives already in place.
					rv = IftLicense.canAddMediaExtent(tmpDevList);
					if (rv == 32)
					{
						return RaidToolLib.LicenseInvalid(raidcmd);
					}
					else if(rv == 33)
					{
						return RaidToolLib.LicenseExpired(raidcmd);
					}
					else if(rv == 34)
					{
						return RaidToolLib.LicenseExceeded(raidcmd);
					}
					
					int size = -1;
					int on_line = 1;
					int stripe = 0;
					int writePolicy = 0;
					int primary = 0;
					
					
					for(ArrayList<ArrayList<Disk>> enc : classiDisksForPoolExp)
					{
						for(ArrayList<Disk> ddd : enc)
						{
							// A group of exactly one disk is added as a spare and does not become
							// a pool member. Larger groups become logical drives that are added as
							// members.
							if(ddd.size()==1)
							{
								try
								{
									Disk disk = ddd.get(0);
									disk.device.addSpareDisk(3, 1, disk);
									disk.device.refreshEIObjectData(disk);
								}
								catch(Exception e)
								{
									return RaidToolLib.Fail(raidcmd, "command_add_spare_failed", null);
								}
							}
							else
							{
								ld = null;
								try
								{
									// A size of -1, with the other zero or empty defaults, is
									// handed to createLD unchanged.
									if((ld=RaidToolLib.createLD(raidcmd, raidLevel, ddd, size, primary, writePolicy, on_line, stripe, "", 0))==null)
									{
										return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", null);
									}
								}
								catch(Exception e)
								{
									return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", null);
								}
								members.add(ld);
							}
						}
					}
					break;
					
				default:
					return RaidToolLib.Fail(raidcmd, "command_unknown_type_of_lv_member", null);
			}
			
			// Checks the size limit only when the device supports it and the pool has a positive
			// maximum. The sum covers logical drive sizes and remote disk capacities, so a pool of
			// 100 plus a member of 30 gives 130, which must not exceed the maximum.
			if (dev.supportDSMaxSize() && pool.getMaxSize() > 0)
			{
				long poolSizeAfterExpand = pool.getPoolSize();
					for (Object member : members)
					{
					if(member instanceof LogicalDrive)
					{
						LogicalDrive ld_ = (LogicalDrive) member;
						poolSizeAfterExpand += ld_.getSize();
					}
					else if(member instanceof RemoteMediaExtent)
					{
						RemoteMediaExtent rd_ = (RemoteMediaExtent) member;
						poolSizeAfterExpand += rd_.getCapacity();
					}
				}
				
				if (poolSizeAfterExpand > pool.getMaxSize())
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_vv_size_after_expanding_exceeds_the_size_limit", null);
				}
			}
			
			// The priority is set before expandPool runs, so it stays applied even if the
			// expansion itself fails.
			if(migratePriority != null)
			{
				try
				{
					pool.setMigrationPriority(migratePriority);
				}
				catch(Exception e)
				{
					return RaidToolLib.EIException(raidcmd, "command_set_migration_priority_fail", null);
				}
			}
			
			return expandPool(raidcmd, pool, members);
		}
		catch(Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
	}
}
