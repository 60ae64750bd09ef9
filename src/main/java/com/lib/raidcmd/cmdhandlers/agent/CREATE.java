package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.ValidValueList;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;
import tool.Tool;

/**
 * Command handler that creates logical drives, logical volumes, snapshot sets and images, and
 * iSCSI host entries; each helper prints its own result and returns the exit code.
 */
public class CREATE implements ICommand
{
	StdOutput stdOP;
	public static final int ldlvDizeLimit = 65536 * 1024;
	public static final long ldlvSizeLimit4PB = 65536l*65536;

	/**
	 * Returns 0 on success or the printed error code; on success the new drive's index in the
	 * device's drive list is appended to newLdIdx. A size of -1 means use the full capacity.
	 */
	private int createLD(RaidCmd raidcmd, int raidLevel, int[] diskArray, int size,
			int primary, int writePolicy, boolean isOnline, int stripeSize, String name, int containerSize, StringBuffer newLdIdx,
			boolean needPrompt, RaidCmd.Timer timer)
	{
		int stripeIdx = -1;
		ValidValueList[] raidLvList = null;
		try
		{
			if(raidLevel >= 2)
			{
				timer.add("CMD");
				raidLvList = raidcmd.m_device.getLogicalDriveStripeValueList();
				timer.stop();

				// The stripe table is indexed from RAID level 2, so level 2 reads entry 0; lower
				// levels never touch the table.
				ValidValueList v = raidLvList[raidLevel - 2];
				if (stripeSize != 0)
				{
					int[] vList = v.getValueList();
					for (int i = 0; i < vList.length; i++)
					{
						// A listed stripe value v means a stripe of 2^(v-1); e.g. value 7 matches
						// a requested stripeSize of 64 (1 << 6).
						if (((1 << (vList[i] - 1))) == stripeSize)
						{
							stripeIdx = v.getBaseIndex() + i;
							break;
						}
					}
				}
				else
				{
					stripeIdx = v.getDefaultIndex();
				}

			}
			else
			{
				if (stripeSize >= 0)
				{
					stripeIdx = 0;
				}
			}

			// A non-zero stripe size with no match in the list, or a negative size for levels
			// below 2, leaves the index at -1 and is rejected here.
			if (stripeIdx < 0)
			{
				stdOP.setValues("", 1, 5,
						"command_create_ld_invalid_stripe_size",
						new String[] { stripeSize + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			stdOP.setValues("", 1, 1,
					"command_create_ld_failed", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;

		}

		ArrayList aDiskPool = new ArrayList();
		ArrayList disksTotal = raidcmd.m_device.dataManager.getEIObjects(11);
		long totalSize = 0;
		int selDiskDifferentType = -1;


		for (int i = 0; i < diskArray.length; i++)
		{
			// Disk numbers index the device's disk list directly, so a number past its end is
			// reported as not found.
			if (diskArray[i] >= disksTotal.size())
			{
				stdOP.setValues("", 1, 11,
						"command_create_disk_not_found_specified",
						new String[] { "" + diskArray[i] }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			Disk disk = (Disk)disksTotal.get(diskArray[i]);

			if (!raidcmd.m_device.isSupportMixDrive())
			{
				// Without mixed-drive support, the first disk sets the type and every later disk
				// must match it.
				if (selDiskDifferentType == -1)
					selDiskDifferentType = disk.getType();
				else if (selDiskDifferentType != disk.getType())
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_create_ld_cant_mix_disk", null);
				}
			}

			timer.add("INIT");
			try
			{	//A failed refresh is ignored and the check goes on.
				raidcmd.m_device.refreshEIObjectData(disk);
			}
			catch (AgentException | EIException e)
			{

			}
			timer.stop();

			//Check Free Disk
			if (disk.getLogicalDriveID() != 0)
			{
				stdOP.setValues("", 1, 15,
			      			"command_create_ld_assign_created_disk",
			        		new String[] { "" + diskArray[i] }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}

			//Check disk State
			if ((disk.getDriveStatus() != 0) &&
			    (disk.getDriveStatus() != 2))
			{
				stdOP.setValues("", 1, 15,
					"command_sys_invalid_status", 
					new String[] { "" + disk.getDriveStatusString() }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}

			aDiskPool.add(disk);
			totalSize += disk.getDiskSize();
		}

		// For level 1 the full disk total is checked; otherwise the requested per-disk size, or
		// the smallest member disk when size is -1, is passed to the total-size calculation.
		long ttlLDSize = 0;
		if (raidLevel == 1)
			ttlLDSize = totalSize;
		else{
			long tmpsize = size;
			if (tmpsize == -1)
			{
				//get min disk
				for (Object dsk : aDiskPool)
				{
					if (tmpsize == -1 ||
					    tmpsize > ((Disk)dsk).getDiskSize())
						tmpsize = ((Disk)dsk).getDiskSize();
				}
			}
			ttlLDSize = Tool.queryLdTotalSize(raidLevel, aDiskPool.size(),tmpsize);
		}

		// With large-drive support, sizes up to ldlvSizeLimit4PB are allowed, and sizes above
		// ldlvDizeLimit need a yes at the prompt when prompting is on; without it, ldlvDizeLimit
		// is the hard limit.
		if (raidcmd.m_device.supportLD64TBEI()){

			if (ttlLDSize > ldlvSizeLimit4PB)
				return RaidToolLib.Fail(raidcmd,"command_create_ld_max_size_exceed",null);
			else if (needPrompt && ttlLDSize > ldlvDizeLimit){
				PromptMessage prompt = new PromptMessage(raidcmd, raidcmd.getProperty("command_create_ld_size_exceed_64TB"));
				if (!prompt.DoAsk("y","n"))
					return RaidToolLib.userAbort(raidcmd);
			}
		} else if (ttlLDSize > ldlvDizeLimit)
			return RaidToolLib.Fail(raidcmd,"command_create_ld_max_size_exceed",null);

		StringBuffer strBuf = new StringBuffer();
		int capacity = RaidToolLib.getMaxRaidCapacity(aDiskPool, raidLevel, strBuf);
		if (capacity == -1)
		{
			stdOP.setValues("", 1, 20,
					"command_sys_invalid_config", new String[]
					{strBuf.toString()}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}

		//Check Size
		if (RaidToolLib.getTotalDiskSize(raidLevel, size, aDiskPool.size()) > capacity)
		{
			stdOP.setValues("", 1, 20,
					"command_create_size_to_large", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}

		int singleSize = 0;
		// singleSize stays 0 when size is -1 or for level 1, so the device is asked for its
		// default size.
		if ((size != -1)&&(raidLevel!=1))
		{
			int ldSize = size == -1 ? capacity :
			             RaidToolLib.getTotalDiskSize(raidLevel, size, aDiskPool.size());
			singleSize = RaidToolLib.getSingleDiskSize(raidLevel, ldSize, aDiskPool.size());
		}

		LogicalDrive newLd = null;
		try
		{
			if (raidcmd.m_device.support347FW && raidcmd.m_device.getPage110().isSupportRAID6() )
			{

				// Level 7 is sent as variation 1 with an N-level of 2; other levels send 0 and 0.
				int var = (raidLevel == 7) ? 1:0;
				int nLev = (raidLevel == 7) ? 2:0;

                // This path takes primary values 0 and 1 only, so 2 becomes 0 and 3 becomes 1.
                if (primary == 2)
                    primary = 0;
                else if (primary == 3)
                    primary = 1;

				timer.add("CMD");
			    newLd = raidcmd.m_device.createAndGetLogicalDrive347(raidLevel,var,nLev,stripeIdx,false,false,false,isOnline,writePolicy,primary,singleSize,aDiskPool,0,0,0);
			    timer.stop();
			}
            else
                newLd = raidcmd.m_device.createAndGetLogicalDrive342(raidLevel,stripeIdx,false,false,false,isOnline,writePolicy,primary == 2 ? 0:primary,singleSize,aDiskPool,0,0);
			timer.add("POLL");
			// Only an online-initialized drive is polled until it is complete; an offline one
			// moves on at once.
			while (!newLd.isComplete() && isOnline)
			{
				Thread.sleep(1000);
				raidcmd.m_device.updateLogicalDriveData(newLd);
			}
			timer.stop();

			timer.add("INIT");
			for (int j = 0; j < aDiskPool.size(); j++)
			{
				Disk d = (Disk)aDiskPool.get(j);
				raidcmd.m_device.refreshEIObjectData(d);
			}
			timer.stop();


			timer.add("CMD");

			if (name != null)
			{
				newLd.setLogicalDriveName(name);
			}
			timer.stop();

			if (containerSize > 0)
			{
				// The partition layout needs a known size and an initialized drive, so this waits
				// for both, with no time limit.
				while(newLd.getSize()==0 || newLd.isInitOffline())
				{
					try
					{
						Thread.sleep(1000);
						raidcmd.m_device.updateLogicalDriveData(newLd);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}

				ArrayList<Vector> tmpS = newLd.getPartitionList();
				ArrayList<Vector> tmpT = new ArrayList<Vector>();

				long originalSize = ((Long)tmpS.get(0).get(1)).longValue();

				// The drive is split into a first partition of 512 and a second one holding the
				// rest of the first partition's size.
				Vector vec = new Vector();
				vec.add(new Long(0));
				vec.add(new Long(512));
				tmpT.add(vec);
				//LD start from second sector.

	                    vec = new Vector();
                    vec.add(new Long(512));
                    vec.add(new Long(originalSize - 512));
                    tmpT.add(vec);

				raidcmd.m_device.setPartition(newLd.getLogicalDriveID(),tmpT);
				// Waits until the device reports the two partitions just set.
				while(newLd.getPartitionCount()!=2)
				{
					try
					{
						Thread.sleep(1000);
						raidcmd.m_device.updateLogicalDriveData(newLd);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}

			// A failed reload is ignored; the index lookup below then uses whatever list is
			// already held.
			try{
	  				raidcmd.m_device.initAllLogicalDrives();
			}
			catch(Exception e)
			{
			}
			ArrayList<LogicalDrive> lds = raidcmd.m_device.dataManager.getEIObjects(12);
			for (int i = 0; i < lds.size(); i++)
			{
				LogicalDrive ld = (LogicalDrive)lds.get(i);
				if (newLd.getId() == ld.getId())
				{
					newLdIdx.append(String.valueOf(i));
					break;
				}
			}

		}
		catch (Exception e)
		{
			// Status 0xFFFE with added status 0x0001 is reported as the maximum-size error rather
			// than a general failure.
			if ((e instanceof EIException)            		&&
					(((EIException) e).status == 0xFFFE)       &&
					(((EIException) e).addStatus == 0x0001))
			{
				return RaidToolLib.Fail(raidcmd,"command_create_ld_max_size_exceed",null);
			}

			stdOP.setValues("", 1, 1,
					"command_create_ld_failed", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		strBuf = null;
		aDiskPool = null;
		return 0;
	}

	/**
	 * Builds a logical volume from logical drive indexes; every drive must pass all checks or
	 * nothing is created.
	 */
	private int createLV(RaidCmd raidcmd, int[] ldArray, int primary, int raidLevel, int writePolicy)
	{
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		ArrayList aLdPool = new ArrayList();

		// check duplicate ID
		Arrays.sort(ldArray);
		for (int i = 1; i < ldArray.length; i++)
		{
			if (ldArray[i-1] == ldArray[i])
			{
				stdOP.setValues("", 1, 5,
						"command_create_id_should_different", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		for (int i = 0 ; i < ldArray.length; i++)
		{
			if (ldArray[i] >= aLDs.size())
			{
				stdOP.setValues("", 1, 11,
						"command_show_ld_not_found", new String[]
						{"" + ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			LogicalDrive ld = (LogicalDrive)aLDs.get(ldArray[i]);

			if (ld.isShutdown())
			{
				stdOP.setValues("", 1, 15,
						"command_cannot_create_lv", new String[]
						{"" + ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}

			ArrayList aPartList = null;
			try
			{
				aPartList = raidcmd.m_device.getPartitionAllList(ld.getLogicalDriveID());
			}
			catch(Exception e)
			{}
			// A drive with more than one partition is refused. If the partition list cannot be
			// read, the check is skipped.
			if(aPartList!=null&&aPartList.size()!=1)
			{
				stdOP.setValues("", 1, 15,
						"command_create_lv_partitioned", new String[]
						{"" + ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}

			if (ld.getLogicalVolumeID() != 0)
			{
				stdOP.setValues("", 1, 15,
						"command_create_ld_belong_to_lv", new String[]
						{"" + ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}

			if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ld.getLogicalDriveID()))
			{
				stdOP.setValues("", 1, 15,
						"command_remove_ld_mapped", new String[] {"" + ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}

			if(RaidToolLib.isPartitionBAS(raidcmd.m_device,ld.getLogicalDriveID(),0))
			{
				stdOP.setValues("", 1, 15,
						"command_remove_ld_alreadySS", new String[] {"" + ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			if(RaidToolLib.isPartitionSAS(raidcmd.m_device,ld.getLogicalDriveID(),0))
			{
				stdOP.setValues("", 1, 15,
						"command_remove_ld_alreadySC", new String[] {""+ldArray[i]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			aLdPool.add(ld);
		}

		// Only reached with an empty index array, since any drive that fails a check returns
		// early.
		if(aLdPool.size() == 0)
		{
			stdOP.setValues("", 1, 1,
					"command_crate_belong_to_lv_or_not_found", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		try
		{
			if (raidcmd.m_device.support349FW)
			{
				// The 349 path always creates with online initialization and a fixed stripe index
				// of 4.
				int raidVariation = 1, raidNLev = 2, stripeIdx =4;
				int drvSize=0, spareCount=0, reserve=0, idx=0;
				boolean mapLun=false, mapSpare=false, mapVolume=false, initOnLine=true;
				raidcmd.m_device.createAndGetLogicalVolume349(raidLevel, raidVariation, raidNLev, stripeIdx, mapLun, mapSpare,mapVolume,
															  initOnLine, writePolicy, primary, drvSize, aLdPool, spareCount, reserve, idx);
			}
			else
			{
				raidcmd.m_device.createAndGetLogicalVolume347(aLdPool, 0, primary, 0, 0);
			}
			for (int j = 0; j < aLdPool.size(); j++)
			{
				LogicalDrive ld = (LogicalDrive)aLdPool.get(j);
				raidcmd.m_device.refreshEIObjectData(ld);
			}
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
		catch (Exception e)
		{
			stdOP.setValues("", 1, 1,
					"command_create_lv_failed", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

	}
	
	/**
	 * Creates a snapshot set and waits, with no time limit, until its create state leaves 0. When
	 * scheduling is supported, its schedules are replaced by a single prune-only entry.
	 */
	private int createBAS(RaidCmd raidcmd,long SASUid,int ldlvId,int partIdx,int dataBlkIdx, int maxBATBlks, int purgeType, int purgeValue)
	{
		BAS bas = null;
		try
		{
			bas = raidcmd.m_device.createAndGetBAS(SASUid,ldlvId,partIdx,dataBlkIdx,maxBATBlks);
			while(bas.getCreatDeletState()==0)
			{
				
				try 
				{
					Thread.sleep(500);
				} catch(InterruptedException e)
				{
					e.printStackTrace();
				}					
				bas.device.refreshEIObjectData(bas);
			}		
			
			if(RaidToolLib.isSnapshotSchedulingSupported())
			{
				BackupSchedule purgeOnly = null;
				purgeOnly = BackupSchedule.createEmpty();

				// Both branches make the same call; purgeType is passed through either way.
				if (purgeType == 0) purgeOnly.setPruneOnly(purgeValue, purgeType);
				else purgeOnly.setPruneOnly(purgeValue, purgeType);

				ArrayList<Object> tmpList = new ArrayList<Object>();
				tmpList.add(purgeOnly);

				bas.backups.clear();
				bas.backups.addAll(tmpList);
				raidcmd.m_device.setBackupSchedule(bas);
			}
			return RaidToolLib.Successful(raidcmd);
		}
		catch(Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
	}
	
	/**
	 * Creates an image for the set and waits, with no time limit, while its status is 1. Errors
	 * while refreshing are ignored and the wait goes on.
	 */
	private int createAndActiveBAT(RaidCmd raidcmd,BAS bas)
	{
		try
		{
			BAT bat = null;	
			try
			{
				bat = raidcmd.m_device.createAndGetBAT(bas.getBASUid(),0l);
				
				if (bat == null)
					throw new Exception("Created BAT is null.");
			}
			catch(Exception e)
			{
				return RaidToolLib.Fail(raidcmd);
			}
			
			while(bat.getStatus()==1)
			{
				try
				{
					Thread.sleep(500);			
					bat.device.refreshEIObjectData(bat);	
				}
				catch(Exception e){
				}
			}

			// The objects are reloaded before activation so that the set's backup schedule is
			// current.
			raidcmd.m_device.initAllSASAndBASAndBAT();

			if (RaidToolLib.isSnapshotSchedulingSupported())
			{
				// Activation uses the first schedule, which createBAS set as the prune-only entry.
				BackupSchedule sche = bas.getBackupSchedule(0);
				raidcmd.m_device.setBASActive(bas.getSASUid(), bas.getBASUid(),0L,sche.uid);
			}

			return RaidToolLib.Successful(raidcmd);
		}
		catch(Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
	}

    /**
     * Adds an iSCSI host entry; the keys are attribute codes sent to the device as they stand.
     */
    private int createIQN(RaidCmd raidcmd, String aliasName, String hostIQN, String userName, String userPassword, String targetName,
			String targetPassword, String ip, String mask){
    	
    	LinkedHashMap<Integer,String> attriData = new LinkedHashMap<Integer,String>();
    	
		attriData.put(new Integer(1),new String(String.valueOf(0)));
		attriData.put(new Integer(2),new String(hostIQN));
		attriData.put(new Integer(3),ip);
		attriData.put(new Integer(4),mask);
		attriData.put(new Integer(5),aliasName);
		attriData.put(new Integer(17),targetName);
		attriData.put(new Integer(18),targetPassword);
		attriData.put(new Integer(19),userName);
		attriData.put(new Integer(20),userPassword);
		
		String ret_tmp = "";
		try
		{
			new IscsiIQN(0,attriData,raidcmd.m_device);
		}catch(EIException eex)
        {
			// Added-status codes under status 65535 map to specific messages; any other code
			// prints an empty message key, but the exit code is still 1.
			if (eex.status == 65535)
			{
				switch(eex.addStatus)
				{
				case 65535:
					ret_tmp = "command_entry_not_found";
					break;
				case 65534:
					ret_tmp = "command_too_many_entry_added";
					break;
				case 65533:
					ret_tmp = "command_invalid_attr_data";
					break;
				case 65532:
					ret_tmp = "command_not_enough_nvram_to_hold_attr_data";
					break;
				case 65531:
					ret_tmp = "command_illegal_EI_request";
					break;
				case 65530:
					ret_tmp = "command_duplicated_alias_name_or_not_set";
					break;
				case 65529:
					ret_tmp = "command_duplicated_initiator_name";
					break;
					default:
						break;
				}
			}
			stdOP.setValues("", 1, 1,
					ret_tmp, null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;     
        }catch(AgentException aex){
        	return RaidToolLib.Fail(raidcmd);
        }
        // The host attributes are reloaded only in init mode, and a failed reload still counts as
        // success.
        if ( raidcmd.getCLIMode().isInit() )
        {
            try
            { // reload the iSCSI host attributes
                raidcmd.m_device.getAllISCSIHostAttribute();
            }
            catch(Exception e)
            {}
        }

		return RaidToolLib.Successful(raidcmd);
	}
}
