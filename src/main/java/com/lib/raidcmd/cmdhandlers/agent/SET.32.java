package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.LogicalVolumeParam;
import jalterix.jobs.threads.LogicalVolumeJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.ArrayList;
import tool.Tool;

/**
 * CLI handlers that add logical drives to a pool or expand a pool's virtual volume; each one
 * returns the status code produced by RaidToolLib.
 */
public class SET implements ICommand
{
    /**
     * Adds LDs to a pool. When tiers are given, the count must equal the number of LDs. showAllMsg
     * forces a full reload of device objects before the LDs are checked.
     */
    private int setPoolAdd(RaidCmd raidcmd, String[] arrayParms, boolean showAllMsg)
    {
        // params: [2] pool id (hex), [3] comma-separated LD indexes or ids, [4] optional tier=level,...

    	if (arrayParms.length < 4) return RaidToolLib.noRequiredParamter(raidcmd); 
    	if (arrayParms.length > 5) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});

		Device dev = raidcmd.m_device;
		// Failures here are ignored so that a partial refresh still lets the pool lookup below
		// run.
		try {dev.initAllSASs();} catch (Exception ex) {}

    	String[] keyArrayParms = null;
    	SAS pool = null;
    	
    	// Runs after the length check, so index 3 always exists and keyArrayParms is never null
    	// afterwards.
    	for(int i=2; i<arrayParms.length; i++)
    	{
    		switch (i)
    		{
    		case 2 :		
    			long lvId = 0;
				try { lvId = Long.parseLong(arrayParms[i],16);} 
				catch (NumberFormatException nfe)
				{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});				
				}
				// Index 2 is handled before index 3 in this loop, so pool is known before the tier
				// loop dereferences it.
				pool = dev.getPoolObject(lvId);
				if (pool == null) 
		        	return RaidToolLib.notExist(raidcmd, "command_show_lv_not_found", new String[] {arrayParms[i] + ""});	
				break;
    		case 3 :
        		keyArrayParms = arrayParms[i].split("[,]");
        		break;  
    		}
    	}    	
    	
    	
    	// optional tier levels, one per LD
		ArrayList<Integer> tierLevels = new ArrayList<Integer> ();
    	for (int i = 4; i < arrayParms.length; i++)
    	{
    		String param = null;
    		if (arrayParms[i].toLowerCase().startsWith("tier="))
    		{
    			// A tier argument is only accepted if the pool already has tier groups.
    			if ( pool.getTierGroupCount() == 0)
    			{
    				return RaidToolLib.invalidConfig(raidcmd, "command_lv_with_name_has_no_tiered_config", new String[] {pool.getName() + ""}); 
    			}
    			param = arrayParms[i].substring(5);
        		try
        		{
        			String[] levels = param.split("[,]");
        			for (String level : levels)
        			{
        				// Any non-integer level, including an empty one from "tier=1,,2", is
        				// caught below and reported as an invalid param.
        				int intLevel = Integer.parseInt(level);
        				if (!QuickFunc.isTierValid(dev, intLevel)) 
        				{
        					return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] {"" + (dev.getValidTierLevel().length), level + ""});
        				} 
        				tierLevels.add(intLevel);
        			}	        				
        		} 
	        	catch (Exception nfe)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});				
	        	}
        		// The LD list is split on commas before duplicates are removed, so "1,1" needs two
        		// tier levels even though only one LD is added.
        		if (tierLevels.size() != keyArrayParms.length) //count of tier MUST same as LDs.
        			return RaidToolLib.invalidConfig(raidcmd, "command_tier_levels_must_specify_each_lds", null);
    		}
    		else
    		{
    			return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param" , new String[] {arrayParms[i] + ""});				
    		}        		
    	}
    	
    	
    	try
    	{
			// Refreshes the pool's extents and tiering before the LDs are checked; a failure here
			// is only logged.
			pool.device.refreshMediaExtents(pool.getSASUid());
        	pool.updateAllTieringAttribute(null); 
    	}
    	catch (Exception exx)
    	{
    		Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
    	}
    	
    	
    	if (showAllMsg) 
    	{
    		try
    		{
    			dev.initAllSASs();
    			dev.initAllLogicalDrives();
    			dev.initAllHostLuns();
    			dev.initRemoteMediaExtents();
    			dev.initAllMediaExtentId();
			} 
    		catch (Exception e) {}
    	}

    	
    	
    	//
    	// verify disk
    	//
    	
    	ArrayList<LogicalDrive> addLDs = new ArrayList<LogicalDrive>();
		ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
        String configMode = "index";
        int radix = 10;		
		
        // decimal values within range are indexes, otherwise hex LD ids
        try 
        { 
        	// The first entry decides the mode for the whole list. For example, "3" with 5 LDs
        	// means index 3, but "1a", or "7" with 5 LDs, switches every entry to hex ids. An
        	// index equal to lds.size() still counts as decimal; the loop below then falls back to
        	// an id lookup for it.
        	int idx = Integer.parseInt(keyArrayParms[0], radix);  
        	if (idx > lds.size()) throw new NumberFormatException();
        }
        catch (NumberFormatException n)	  
        {
        	radix = 16;		        	
    		try 
    		{
    			Integer.parseInt(keyArrayParms[0], radix);
    			configMode = "id";
			} 
    		catch (NumberFormatException nx)	  
			{
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3]});
			}	
        }    	
    	
    	// Later entries are not checked up front, so a malformed one throws NumberFormatException
    	// out of this method.
    	for(String idx : keyArrayParms)
    	{
    		LogicalDrive ld = null;
			int ldid = Integer.parseInt(idx, radix);
    	
			// In index mode an out-of-range value is treated as an LD id instead.
			if (configMode.equals("index")
					&& ldid < lds.size())
			{
				ld = lds.get(ldid);
			}
			else
			{
				ld = raidcmd.m_device.getLogicalDriveObject(ldid);
			}
			if (ld == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[] {idx});				
			}
			else if (addLDs.contains(ld))
			{
				continue;
			}
			
			try {dev.updateLogicalDriveData(ld);} catch (Exception ex) {}

			if (!RaidToolLib.getLDStatusString(dev, ld).equalsIgnoreCase("good")) 
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_status", new String[] {ld.getIdString(), RaidToolLib.getLDStatusString(dev, ld)});
			} 
	    	
			if(ld.isMapped())
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_ld_has_mapped_to_host_with_name", new String[] {idx + ""});
			} 
			
			if(ld.isPartitionSAS())
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_ld_is_in_used_with_name", new String[] {idx + ""});
			} 
			
			// Remote assignment is removed at this point, before the later checks; an early return
			// afterwards leaves it removed.
			if (ld.isAssignedRemote())
			{
				RaidToolLibVirtual.unassignLd(ld);
			}
			
			addLDs.add(ld);			
		}

    	// This is only reached when at least one entry was given, because any missing LD returns
    	// notExist earlier.
    	if (addLDs.size() == 0)
    		return RaidToolLib.notExist(raidcmd, "please_specify_available_ld", null);	


    	//validate parameters
		int assign = -1; // no assignment
		int writePolicy = -1;
    	ArrayList<LogicalDrive> belongLDs = pool.getBelongLds();
		// The pool's first existing member sets the controller assignment and write policy that
		// new LDs must follow; -1 means the pool has no members yet, so any value is accepted.
		if (belongLDs.size() > 0) 
		{
			LogicalDrive ld = belongLDs.get(0);
			assign = ld.getAssignController();
			writePolicy = ld.getWritePolicy();
		}
		
	
		
		for (LogicalDrive ld : addLDs)
		{
			// assignment check
			if (assign != -1 && 
					assign != ld.getAssignController())
			{
				return RaidToolLib.Fail(raidcmd, "command_ld_assignment_of_all_members_should_be_the_same_with_lv", null);
			}
			
			if (writePolicy != -1 && 
					writePolicy != ld.getWritePolicy())
			{
				try
				{ 
					// A different write policy is changed to match the pool, whereas a different
					// assignment is refused.
					ld.setWritePolicy(writePolicy); 
				} 
				catch (Exception ex) 
				{
					return RaidToolLib.Fail(raidcmd, "command_set_ld_write_policy_failed", null);
				}
			}
			
        	// Free partitions are merged first; null means the merge failed. LDs handled earlier
        	// in this loop keep their changes.
        	ArrayList parts = RaidToolLib.mergeUnusedLDPartition(raidcmd, ld, true);
        	if (parts == null)
        	{
				return RaidToolLib.Fail(raidcmd, "command_merge_ld_partition_failed", null);
        	}
			
			try
			{
				dev.updateLogicalDriveData(ld);
			} 
			catch (EIException e) {} 
			catch (AgentException e) {}
		}

    	
    	try 
    	{
			JobProgress prog = new JobProgress(LogicalVolumeJobs.Keys.LV_EXPAND_WITH_NEW_LD.key(),1);
			LogicalVolumeJobs lvJobs = new LogicalVolumeJobs(new LogicalVolumeParam(LogicalVolumeJobs.Keys.LV_EXPAND_WITH_NEW_LD.code()));
			// The pool is expanded with the prepared LDs, passing the tier levels in the same
			// order as addLDs.
			lvJobs.createLVWithCreatedLDs(pool, addLDs, tierLevels, prog); 
			// The device cache is refreshed only in init CLI mode.
			if (raidcmd.getCLIMode().isInit())
			{
		   		// refresh media extents
				pool.device.refreshMediaExtents(pool.getSASUid());													
				
	        	// update Segment Tier Attribute
				pool.updateAllTieringAttribute(null);
				dev.initAllSASAndBASAndBAT();
			}			
			
		} 
    	catch (JobException jobEx) 
		{
			return RaidToolLib.Fail(raidcmd, jobEx);
		} 
    	catch (Exception jobEx) 
		{
			return RaidToolLib.Fail(raidcmd);
		}    	
		

		return RaidToolLib.Successful(raidcmd);
    }
    
    /**
     * Expands a pool's virtual volume. The size is in MB and defaults to the largest expandable
     * size.
     */
    private int setPoolLVExpand(RaidCmd raidcmd, String[] arrayParms)
    {
    	// params: [2] pool id (hex), [3] optional size=N[m|mb|g|gb]
    	
    	if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd); 
    	if (arrayParms.length > 4) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[4] + ""});

    	long poolID = 0;
    	long size = -1;
    	
		boolean isInputSize = false;
		try { poolID = Long.parseLong(arrayParms[2],16);} 
		catch (NumberFormatException nfe)
		{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[2] + ""});				
		}	
    	for (int i = 3; i < arrayParms.length; i++)
    	{
			// Only the lowercase "size=" prefix is matched, so any other fourth argument is
			// silently ignored.
			if (arrayParms[i].startsWith("size="))
			{
				isInputSize = true;
				try
        		{
        			String strSize = arrayParms[i].toLowerCase();
        			// Suffixes are checked longest first so that "mb" is not cut as "m". For
        			// example, "size=2gb" gives 2 * 1024 = 2048 MB, and a bare number is taken as
        			// MB.
        			if (strSize.endsWith("mb"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2));
        			else if (strSize.endsWith("m"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1));
        			else if (strSize.endsWith("gb"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2)) * 1024L;
        			else if (strSize.endsWith("g"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1)) * 1024L;
        			else
        				size = Long.parseLong(arrayParms[i].substring(5));
        		} 
	        	catch (Exception nfe)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});				
	        	}
			}
    	}
    	
    	
    	try
    	{
    		Device dev = raidcmd.m_device;
    		try 
        	{
    			dev.initAllSASs();
    			dev.initAllLogicalDrives();
    			dev.initAllHostLuns();
    			dev.initRemoteMediaExtents();
    			dev.initAllMediaExtentId();
			} 
    		catch (Exception e) {}
			
			//find pool
			ArrayList<SAS> pools = new ArrayList<SAS> ();
	    	pools = dev.dataManager.getEIObjects(33);
	    	SAS pool = null;
			for (SAS p : pools)
			{
				// The pool id is matched by SAS uid against all pools after a reload, not through
				// getPoolObject.
				if (p.getSASUid() == poolID) 
				{
					pool = p;
					break;
				}
			}					

			if (pool == null) 
				return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[] {arrayParms[2] + ""});	
			
			
			
			//find selected devices
			
			boolean canFindDev = true;
			ArrayList<Device> tmpDevList = new ArrayList<Device>();
			//check that all devices under the pool are connected
			if (RaidToolLib.isAllDeviceUnderPoolConnected(pool))
			{
				tmpDevList.addAll(RaidToolLib.getDeviceUnderPool(pool));
			}
			else
			{
				canFindDev = false;
			}
			
			if (canFindDev)
			{
				int rv = IftLicense.canAddMediaExtent(tmpDevList);
				// 32, 33 and 34 are the license results for invalid, expired and exceeded; any
				// other value allows the expansion.
				if (rv==32) return RaidToolLib.LicenseInvalid(raidcmd);
				else if (rv==33) return RaidToolLib.LicenseExpired(raidcmd);
				else if (rv==34) return RaidToolLib.LicenseExceeded(raidcmd);
			}
			else
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_connect_to_all_devices_contained_in_lv_before_expansion", null);
			}
			
			//validate parameters
			if (!isInputSize)
			{
				size = RaidToolLib.getVirtualLVExpandableSize(pool);
				// With no size given, 1024 MB is the lower limit and the default is the whole
				// expandable size.
				if (size < 1024L)
					return RaidToolLib.invalidConfig(raidcmd, "command_expandable_size_in_mb_expand_size_must_larger_than_in_mb", new String[] {size + "", "1024"});
			}
			
			if (size < 1024L)
				return RaidToolLib.invalidConfig(raidcmd, "command_expand_size_must_larger_than_in_mb", new String[] {"1024"});
			// The expandable size is computed again here, so a stated size is checked against the
			// current value.
			if (size > RaidToolLib.getVirtualLVExpandableSize(pool))
				return RaidToolLib.invalidConfig(raidcmd, "command_max_expandable_size_is_in_mb", new String[] {RaidToolLib.getVirtualLVExpandableSize(pool) + ""});

			return expandVLV(raidcmd, pool, size);
    	}
        catch (Exception err)
        {
        	return RaidToolLib.Fail(raidcmd);
        }		    	
    }
    
    /**
     * Expands the pool by the same size on each member LD, then adds each one's last usable
     * partition as a media extent.
     */
    private int expandVLV(RaidCmd raidcmd, SAS sas, long size)
    {    	
    	try
    	{
    		if (sas == null || size <=0) return RaidToolLib.Fail(raidcmd);
    		
    		Device device = sas.device;
    		ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
			ArrayList<LogicalDrive> lds = sas.getBelongLds();
			// refuse when a member disk of any LD has status 17 or 19
			for (LogicalDrive ld : lds)
			{
		    	for (Disk disk : disks)
				{
					if (disk.getLogicalDriveID() == ld.getLogicalDriveID()
							&& ( 
									disk.getDriveStatus() == 17
									|| disk.getDriveStatus() == 19)
									)
	    			{
						return RaidToolLib.invalidStatus(raidcmd, "command_cannot_expand_member_ld", null);
	    			}
				}
			}
			
			// partIdxs holds one entry per LD, in the same order as lds, and the loop below relies
			// on that pairing.
			ArrayList<Integer> partIdxs = new ArrayList<Integer>();
	    	for (LogicalDrive ld : lds)
			{
	    		try
	    		{
	    			try { device.updatePartitionData(ld, ld.getId()); } catch (Exception ex) {}
					ArrayList parts = RaidToolLib.mergeUnusedLDPartition(raidcmd, ld, true);
					if (parts == null)
					{
	    				return RaidToolLib.Fail(raidcmd, "command_merge_partition_of_ld_failed", new String[] {Integer.toHexString(ld.getLogicalDriveID()) + ""});
					}

					try { device.updateLogicalDriveData(ld); } catch (Exception ex) {}
					
					
					// When the last partition is larger than size, it is split so that a partition
					// of the requested size becomes second-to-last; otherwise the whole last
					// partition is used.
					if (size < device.getSizeByLdLvId(ld.getLogicalDriveID(), ld.getPartitionCount()-1) )
					{
						try
						{
							device.setPartition(ld.getLogicalDriveID(), RaidToolLib.spilitPart(parts, ld.getPartitionCount() - 1, size));
							// Partition 0 is set to an empty string after the split.
							device.setPartition(ld.getLogicalDriveID(), 0, "");
							
						} 
						catch (Exception eiex) 
						{
							return RaidToolLib.Fail(raidcmd, "command_merge_ld_partition_failed", null);
						}
						
						try { device.updateLogicalDriveData(ld); } catch (Exception ex) {}						
						partIdxs.add(ld.getPartitionCount()-2);
					}
					else
					{
						partIdxs.add(ld.getPartitionCount()-1);
					}					
					
	    		}
	    		catch (Exception err)
	    		{
	    			return RaidToolLib.Fail(raidcmd);
	    		}
			}


	    	try
			{	    				
				int j = lds.size();
				for (int i=0; i<j; i++) 
				{
					LogicalDrive ld = lds.get(i);
					int partIdx = partIdxs.get(i); 
					
					// The LD is assigned to remote before it is added to the pool; a null extent
					// aborts, leaving earlier LDs already added.
					RaidToolLibVirtual.assignLdToRemote(raidcmd, device, ld.device, ld, partIdx);

					if (RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(sas, ld, partIdx, null) == null)
					{
						return RaidToolLib.Fail(raidcmd);
					}
				}
			} 
	    	catch (Exception e) 
	    	{
	    		return RaidToolLib.Fail(raidcmd);
			}
			
			
			
			
			LogicalVolumeJobs lvJobs = new LogicalVolumeJobs();
			// Tier settings for the new media extents are applied after all LDs have been added.
			lvJobs.setTierForMEAfterExpandLV(sas, null);
			
			if (raidcmd.getCLIMode().isInit())
	    	{
				sas.refreshData();	    			    		
		    }
			
			return RaidToolLib.Successful(raidcmd);			
			
    	}
        catch (Exception err)
        {
        	return RaidToolLib.Fail(raidcmd);
        }		
    	
    }
    
    
    /**
     * Adds LDs or remote media extents to a pool; an empty list fails. Any other object type is
     * skipped.
     */
    private int expandPool(RaidCmd raidcmd, SAS pool, ArrayList<Object> members)
    {
    	
    	try
    	{
    		if (members.size() == 0)
    			return RaidToolLib.Fail(raidcmd);

    		for (Object member : members)
			{				
				if (member instanceof LogicalDrive)
				{
    		        LogicalDrive ld = (LogicalDrive)member;
					//check ld
					if (!RaidToolLib.getLDStatusString(ld.device, ld).equalsIgnoreCase("good")) 
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_status", new String[] {ld.getIdString() + "", RaidToolLib.getLDStatusString(ld.device, ld) + ""});
					} 
					// A local LD must be good, have exactly one partition, be unmapped, not
					// assigned, and not already used by a SAS or BAS.
					if (ld.getPartitionCount() != 1)
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_ld_with_name_has_more_than_one_partition", new String[] {ld.getIdString() + ""});
					}			    	
					if(ld.isMapped())
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_mapped_to_host", new String[] {ld.getIdString() + ""});
					}
					if(ld.isAssignedRemote())
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_ld_with_name_has_assigned_to_remote", new String[] {ld.getIdString() + ""});
					}	
					if(ld.isPartitionSAS() || ld.isPartitionBAS())
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_already_in_use", new String[] {ld.getIdString() + ""});
					}
					
    	    	

        			// the member is replaced by what the assignment returns
        			member = RaidToolLibVirtual.assignLdToRemote(raidcmd, pool.device, ld.device, ld, 0);
        		}
        		
    			SASMediaExtent sasME = null;
        		if (member instanceof LogicalDrive)       			
        		{
        			LogicalDrive ld = (LogicalDrive)member;
        			sasME = RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, ld, 0, null);
        			if (sasME == null)
        			{
        				return RaidToolLib.Fail(raidcmd);
        			}       		
            			
        		}
        		else if (member instanceof RemoteMediaExtent)
        		{
        			RemoteMediaExtent rd = (RemoteMediaExtent)member;
        			// A remote extent that is already a BAT or is in an SMS job is refused.
        			if (rd.isBAT())
        			{
        				return RaidToolLib.invalidStatus(raidcmd, "command_remote_disk_is_already_a_partition", null);
        			}
        			if (rd.isSMS())
        			{
        				return RaidToolLib.invalidStatus(raidcmd, "command_remote_disk_is_in_a_replication_job", null);
        			}
        			sasME = RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, null, 0, rd);
        			if (sasME == null)
	    			{
	    				return RaidToolLib.Fail(raidcmd);
	    			}
        		}        		

					
			}
			
			return RaidToolLib.Successful(raidcmd);			
			
    	}
        catch (Exception err)
        {
        	return RaidToolLib.Fail(raidcmd);
        }		
    	
    }
    

}
