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
import jalterix.Device;
import jalterix.data.LunPackage;
import jalterix.data.PAGE110;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import jalterix.data.LogicalVolume;
import jalterix.DSCmdException;
import jalterix.NASCLIException;
import jalterix.QuickFunc;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import com.lib.raidcmd.cmdhandlers.RAIDlib.EnableFS;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import org.json.JSONException;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.jobs.threads.PoolJobs;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.wwnObject;
import java.util.HashSet;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.jobs.JobException;
import org.json.JSONObject;
import tool.MapEntry;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import jalterix.Agent;
import jalterix.event.EventGenerater;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import javax.xml.bind.DatatypeConverter;
import jalterix.dataService.SMP;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import wellano.ScheduleThread;
import wellano.Server;
import ntool.SchedulerLib;
import org.json.JSONArray;
import xdr.XdrException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.PartitionJobs;
import java.util.Map;
import jalterix.jobs.params.CreatePairParam;
import jalterix.jobs.threads.PairJobs;
import jalterix.jobs.threads.SEDJobs;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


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
	
	/**
	 * Adds a host WWN with an optional alias. Expects exactly the host id and the alias as
	 * arguments, and only works on fibre or SAS host channels.
	 */
	private int AddHbaWWnAlias(RaidCmd raidcmd, String[] arrayParms)
	{
		if(!(raidcmd.m_device.isHCFibre() || raidcmd.m_device.isHCSAS()))
		{
			return RaidToolLib.notSupportFW(raidcmd, "command_support_fibre_or_sas_host_channel_only", null);
		}

		if(arrayParms.length < 3)
			return  RaidToolLib.noRequiredParamter(raidcmd);
		else if(arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		
		Device device = raidcmd.m_device;
		String hostid = arrayParms[1];
		String AliasName = arrayParms[2];
		
		// Strips one pair of matching surrounding quotes so that quoted names containing spaces
		// are stored without the quotes.
		if((AliasName.startsWith("\"") && AliasName.endsWith("\"")) || (AliasName.startsWith("'") && AliasName.endsWith("'")))
			AliasName = AliasName.substring(1, AliasName.length() -1);

		String hostType = "";
		Vector<LunPackage> lps = null;
		try{
			lps =  raidcmd.m_device.getHostLun(255, 0, 255);
		}catch(Exception e){}
		
		if(arrayParms.length == 4)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		}
		// The alias length is checked after the quotes are stripped, so the quotes do not count
		// toward the 16-character limit.
		if(AliasName.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_alias_name_length_too_long", null);
		}
		//WWN need 16 Hex character.
		if(hostid.length() < 16)
		{
			String left = "0000000000000000";
			// Left-pads a short WWN with zeros to exactly 16 characters. For example, "1A2B"
			// becomes "00000000000000001A2B", and substring(4, 20) of that gives
			// "0000000000001A2B".
			hostid = (left + hostid).substring(hostid.length(),hostid.length()+16);
		}
		else if(hostid.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{hostid+""});
		}
		hostid = hostid.toUpperCase();
		// After upper-casing, every character must be 0-9 or A-F.
		for(int i=0;i<hostid.length();i++)
		{
			if(hostid.charAt(i) < '0' || hostid.charAt(i) > '9')
			{
				if(hostid.charAt(i) < 'A' || hostid.charAt(i) > 'F')
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{hostid+""});
			}
		}
		// All duplicate checks, for the alias and for the WWN, run against existing host LUN
		// entries before anything is written to the device. The WWN comparison ignores case.
		if(device.isAliasNameDuplicate(AliasName, hostid, true))
		{
			return RaidToolLib.invalidConfig(raidcmd, "Channel_SetAliasNameduplicated", new String[]{AliasName+""}); 
		}
		// An empty alias is allowed, and it is not compared against existing aliases.
		if(AliasName.length() > 0)
		{
			for(LunPackage lp: lps)
			{
				if(AliasName.equals(lp.getAliasName()))
					return RaidToolLib.invalidConfig(raidcmd, "command_invalid_config_alias_name_already_exist", new String[]{AliasName+""});
			}}
		for(LunPackage lp:lps)
		{
			if(hostid.equals(lp.getHostId().toUpperCase()))
				return RaidToolLib.invalidConfig(raidcmd, "command_host_id_with_name_already_exist", new String[]{hostid+""});
		}
		try
		{
			device.addWwn(hostid, AliasName);
		}
		catch(AgentException ae){
			return RaidToolLib.Fail(raidcmd);		
		} catch (EIException ae) {
			return RaidToolLib.EIException(raidcmd);	
		}
		// In init mode the cached WWN list is refreshed so that later commands see the new entry.
		if(raidcmd.getCLIMode().isInit())
		{
			try{
				device.initWWNs();
			}catch(Exception e){}
		}
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Parses a RAID level, then key=value options and a disk index list, and creates a logical
	 * drive. When show is set, the disk and drive caches are reloaded first. On success it prints
	 * the new LD index and ID.
	 */
	private int CreateLogicalDrive(RaidCmd raidcmd, String[] arrayParms, boolean show)
	{
		boolean needprompt = true;
		RaidCmd.Timer _timer = new RaidCmd.Timer(false);
		int writePolicy =0,stripe=0;
		int [] pdlist=null;
		String name = null;
		boolean on_line = true;
		int size = -1, RaidLevel=0, assign_slot = -1;
		Device device = raidcmd.m_device;
		
		PAGE110 page110 = null;
		String parm = null;
		
		if(show)
		{
			try{
				device.initAllDisks();
				device.initAllLogicalDrives();
			}catch(Exception e){}
		}
			
		if(arrayParms.length < 3)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
	//RAID Level
		if(arrayParms[1].equalsIgnoreCase("nr"))
			RaidLevel = 1;
		else if(arrayParms[1].equalsIgnoreCase("r0"))
			RaidLevel = 2;
		else if(arrayParms[1].equalsIgnoreCase("r1"))
			RaidLevel = 3;
		else if(arrayParms[1].equalsIgnoreCase("r3"))
			RaidLevel = 4;
		else if(arrayParms[1].equalsIgnoreCase("r4"))
			RaidLevel = 5;
		else if(arrayParms[1].equalsIgnoreCase("r5"))
			RaidLevel = 6;
		else if(arrayParms[1].equalsIgnoreCase("r6"))
		{
			page110 = device.getPage110();
			// RAID 6 needs 347 firmware, and also page 110 support whenever page 110 is available.
			if(!device.support347FW)
			{
				stdOP.setValues("", 1, 14, "command_creat_not_support_raid6", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 14;
			}
			if(page110 !=null && !page110.isSupportRAID6())
			{
				stdOP.setValues("", 1, 14, "command_creat_not_support_raid6", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 14;
			}
			RaidLevel = 7;
		}
		else
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// The default slot is 2 on 347 firmware and 0 otherwise. Naming slot A keeps this default,
		// and slot B becomes 3 or 1 to match.
		assign_slot = device.support347FW? 2:0;

		//parse the parameters
		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("assign=")){
				parm = arrayParms[i].substring(7);
				if(parm.equalsIgnoreCase(ArgString.slotA()))
				{
					// slot A keeps the default assignment
				}
				else if(parm.equalsIgnoreCase(ArgString.slotB()))
				{
					assign_slot= device.support347FW? 3: 1;
				}
				else if(parm.equalsIgnoreCase(ArgString.auto()) && device.isActiveMode())
				{
					// "auto" is accepted only in active mode. In any other mode it falls through
					// to the invalid-parameter branch.
					assign_slot = -1;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// When the low three bits of the redundant controller config are 0 or 7, the
				// secondary slot cannot be chosen. The check runs after the slot is parsed so the
				// rejection uses the firmware-dependent slot value.
				if((device.getPage51().getRControllerConfig() & 0x07) ==0 ||
						(device.getPage51().getRControllerConfig() & 0x07) == 0x07)
				{
					if(!device.support347FW && assign_slot == 1)
					{
						stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}
					else if(device.support347FW && assign_slot == 3)
					{
						stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}
				}
			}else if(arrayParms[i].startsWith("size="))
			{
				parm = arrayParms[i].substring(5);
				try{
					if(parm.indexOf("mb")>=0)
					{
						size = Integer.parseInt(parm.substring(0, parm.indexOf("mb")));
					}else if(parm.indexOf("gb")>=0){
						size = Integer.parseInt(parm.substring(0, parm.indexOf("gb")));
						// Gigabytes are converted to megabytes, so "2gb" gives 2048. Only
						// all-lowercase or all-uppercase suffixes are recognised. Mixed case such
						// as "Gb" reaches the plain parse and is rejected as invalid. A value with
						// no suffix is taken as megabytes.
						size = size * 1024;
					}
					else if(parm.indexOf("MB")>=0)
					{
						size = Integer.parseInt(parm.substring(0, parm.indexOf("MB")));
					}
					else if(parm.indexOf("GB")>=0)
					{
						size = Integer.parseInt(parm.substring(0, parm.indexOf("GB")));
						size = size * 1024;
					}
					else
					{
						size = Integer.parseInt(parm);
					}
				}
				catch(NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}else if(arrayParms[i].startsWith("stripe="))
			{
				parm = arrayParms[i].substring(7);
				try{
					stripe = Integer.parseInt(parm);
				}
				catch(NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

			}else if(arrayParms[i].startsWith("mode="))
			{
				parm = arrayParms[i].substring(5);
				if(parm.equalsIgnoreCase("online"))
				{
					on_line =true;
				}
				else if(parm.equalsIgnoreCase("offline"))
				{
					on_line = false;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

			
			}else if(arrayParms[i].startsWith("name="))
			{
				name = arrayParms[i].substring(5);
				if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")))
					name = name.substring(1, name.length() -1);
			}else if(arrayParms[i].startsWith("write="))
			{
				parm = arrayParms[i].substring(6);
				if(parm.equalsIgnoreCase("default"))
				{
					writePolicy = 0;
				}
				else if(parm.equalsIgnoreCase("write-through"))
				{
					// Write policy codes are 0 for default, 2 for write-through and 3 for
					// write-back. The logical volume path uses the same codes.
					writePolicy = 2;
				}
				else if(parm.equalsIgnoreCase("write-back"))
				{
					writePolicy = 3;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[i].equalsIgnoreCase("-y"))
			{
				needprompt = false;
			}else{
				// Any argument that matches no keyword is treated as a comma-separated disk index
				// list. If several such arguments are given, the last one wins.
				String [] _tmp = arrayParms[i].split(",");
				//make sure the parameter are disk index
				pdlist = new int[_tmp.length];
				for(int j =0;j<_tmp.length;j++)
				{
					try{
						pdlist[j]=Integer.parseInt(_tmp[j]);
					}
					catch(NumberFormatException nfe){
						raidcmd.println("Invalid Disk index: "+ _tmp[j]+" !\n");
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{_tmp[j]+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		} //Parameter parse end.
		
		// At least one disk list is required. Keyword options on their own are not enough.
		if(pdlist == null)
		{
			stdOP.setValues("", 1, 3, "command_please_specify_disk_indexes_to_create_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		if(pdlist.length > device.getSpecMaxDrviePerLD())
		{
			stdOP.setValues("", 1, 20, "command_maxDisk_perLD", 
					new String[]{device.getSpecMaxDrviePerLD()+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
	
		//check to make sure the maximal ld count not exceed
		if(device.checkSpecMaxLD())
		{
			int _c = device.getPage00().getMaxLDCount();
			stdOP.setValues("", 1, 20, "command_ld_reached_max_size", new String[]{_c+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		
		StringBuffer ld_index = new StringBuffer();
		int result_code = createLD(raidcmd,RaidLevel, pdlist, size, assign_slot, writePolicy,
				on_line, stripe, name, 0, ld_index, needprompt, _timer);	
		if(result_code == 0)
		{
			_timer.print();
			String ldID = "";
			try{
				ArrayList<LogicalDrive> lds= device.dataManager.getEIObjects(12);
				// createLD writes the new drive's index into ld_index, and that index selects the
				// drive from the refreshed list. If the lookup fails, the ID is reported as empty
				// rather than failing the command.
				LogicalDrive newld = lds.get(Integer.parseInt(ld_index.toString()));
				ldID = newld.getIdString();
			}catch(Exception e){}
			ArrayList<String> itemList = new ArrayList();
			itemList.add("(LD)");
			itemList.add("(LD-ID)");
			ArrayList<String>[] valueList = new ArrayList[1];
			valueList[0]=new ArrayList();
			valueList[0].add(ld_index.toString());
			valueList[0].add(ldID);
			return RaidToolLib.Successful(raidcmd, "", null , itemList, valueList);
		}
		return	result_code;
    }
	
	/**
	 * Creates a logical volume from a comma-separated LD index list in the first argument. The
	 * optional assign, write and raid options follow, and any other argument is rejected.
	 */
	private int CreateLogicalVolume(RaidCmd raidcmd, String [] arrayParms)
	{
		int assign_slot = 0, result_code,lv_write_policy=0, raid_level=0;
		Device device = raidcmd.m_device;
		boolean support_raid_1 = device.support349FW;
		
		if(arrayParms.length < 2)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		// Allows the LD list plus at most three options (assign, write, raid).
		if(arrayParms.length > 5){
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String parm = null;
		int[] ldlist=null;
		
		try{
			device.initAllLogicalDrives();
			device.initAllSASAndBASAndBAT();
		}catch(Exception e){}
		
		assign_slot = device.support351FW? 2:0;

		String [] _tmp = arrayParms[1].split(",");
		//make sure the parameter are LD indexes
		ldlist = new int[_tmp.length];

		for(int j=0;j<_tmp.length;j++)
		{
			try{
				ldlist[j]= Integer.parseInt(_tmp[j]);
			}
			catch(NumberFormatException nfe){
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{_tmp[j]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("assign=")){
				parm = arrayParms[i].substring(7);
				if(parm.equalsIgnoreCase(ArgString.slotA()))
				{
					assign_slot = 0;
				}
				else if(parm.equalsIgnoreCase(ArgString.slotB()))
				{
					assign_slot= 1;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				if((device.getPage51().getRControllerConfig() & 0x07)==0 ||
						(device.getPage51().getRControllerConfig() & 0x07)==0x07)
				{
					if(assign_slot == 1)
					{
						stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}
				}
			}else if(arrayParms[i].startsWith("write="))
			{
				parm = arrayParms[i].substring(6);
				if(parm.equalsIgnoreCase("default"))
				{
					lv_write_policy = 0;
				}
				else if(parm.equalsIgnoreCase("write-through"))
				{
					lv_write_policy = 2;
				}
				else if(parm.equalsIgnoreCase("write-back"))
				{
					lv_write_policy = 3;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}else if(arrayParms[i].startsWith("raid=")){
				// The raid option requires 349 firmware. Only r0 and r1 are accepted, and the
				// other known levels get a specific not-supported message.
				if(!support_raid_1)
				{
					stdOP.setValues("", 1, 14, "command_create_lv_raid_1_not_support", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 14;
				}
				parm = arrayParms[i].substring(5);
				if(parm.equalsIgnoreCase("r0")){
					raid_level = 2;
				}
				else if(parm.equalsIgnoreCase("r1"))
				{
					raid_level = 3;
				}
				else if(parm.equalsIgnoreCase("nr"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'nr'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r3"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r3'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r4"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r4'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r5"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r5'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else if(parm.equalsIgnoreCase("r6"))
				{
					stdOP.setValues("", 1, 5, "command_create_lv_raid_level_not_support", new String[]{"'r6'"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}else {
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		// Slot 2 is only the firmware default. It is mapped back to 0 before createLV, so only 0
		// or 1 are passed on.
		if(assign_slot == 2)
			assign_slot = 0;
		
		// RAID 0 needs at least two logical drives, and RAID 1 needs an even count. For example,
		// three drives with r1 are rejected.
		if(raid_level == 2 && ldlist.length<2)
		{
			stdOP.setValues("", 1, 20, "command_create_lv_raid_0_need_more_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		if(raid_level == 3 && (ldlist.length % 2 !=0))
		{
			stdOP.setValues("", 1, 20, "command_create_lv_raid_1_need_even_ld", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		
		result_code = createLV(raidcmd, ldlist, assign_slot, raid_level, lv_write_policy);
		return result_code;
	}
	
	/**
	 * Parses "<ld|lv> <index> <size> [part=N] [-y] [name=X]" and splits a partition. Returns 0 on
	 * success, otherwise the status code that was printed: 3 usage, 5 bad value, 11 not found, 15
	 * mapped, 19 already in use, 20 size or count limit, 1 or 21 agent failure.
	 */
	private int CreatePartition(RaidCmd raidcmd, String[] arrayParms) {
		
		if( arrayParms.length < 4 ) {
			
			stdOP.setValues("", 1, 3, 
							"command_use_help_or_man_for_more_information",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length > 6) {
			
			stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{arrayParms[6] + ""},
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		boolean 				isLD = true;
		// A value of -1 marks that no index was given.
		int 					idx = -1, partIdx = -1;
		long					partSize = -1;
		// Set to false by -y, but it is not read anywhere in this method.
		boolean 				bPrompt = true;
		
		Device 					device = raidcmd.m_device;
		
		ArrayList				aLDs = null;
		ArrayList				aLVs = null;
		
		// A failed refresh is only printed, and the command carries on with whatever the data
		// manager already holds.
		try {
			device.initAllDisks();
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
		}catch (Exception ae) {
			ae.printStackTrace();
		}
		
		// Type matching is case-insensitive. isLD decides which of aLDs or aLVs is non-null from
		// here on.
		if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))
		{
			aLDs = device.dataManager.getEIObjects(12);
			isLD = true;
		}
		else if (arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume"))
		{	
			aLVs = device.dataManager.getEIObjects(13);
			isLD = false;
		}
		else
		{	
			stdOP.setValues("", 1, 3, 
							"command_please_specify_ld_or_lv",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		try{
			idx = Integer.parseInt(arrayParms[2]);
			if (isLD)
			{
				// idx is a position in the list returned by getEIObjects. It is not the drive or
				// volume ID, which is looked up later.
				if ((idx < 0 || idx >= aLDs.size()))
				{
					stdOP.setValues("", 1, 11, 
									"command_show_ld_not_found",
									new String[]{idx + ""},
									null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
			else
			{
				if ((idx < 0 || idx >= aLVs.size()))
				{
					stdOP.setValues("", 1, 11, 
									"command_show_lv_not_found",
									new String[]{idx + ""},
									null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
		}catch(NumberFormatException nfe){
			
			stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{arrayParms[2] + ""},
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// size is kept in MB; a G/GB suffix is converted to MB
		try{
			
			// The two-letter suffixes are tested before the single letters. Otherwise "10mb" would
			// match "m" and leave "10" followed by a stray "b". Only all-lower or all-upper
			// suffixes are accepted, so "Mb" fails to parse. indexOf finds the first occurrence of
			// the suffix, so "1m5m" parses "1" and then fails.
			if (arrayParms[3].endsWith("mb")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("mb")));
			}
			else if (arrayParms[3].endsWith("MB")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("MB")));
			}
			else if (arrayParms[3].endsWith("m")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("m")));
			}
			else if (arrayParms[3].endsWith("M")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("M")));
			}
			else if (arrayParms[3].endsWith("gb")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("gb")));
				// 1 GB is stored as 1024 MB, so "3g" gives 3072. The multiply happens on a long,
				// so it cannot overflow an int value.
				partSize	*= 1024;
			}
			else if (arrayParms[3].endsWith("GB")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("GB")));
				partSize	*= 1024;
			}
			else if (arrayParms[3].endsWith("g")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("g")));
				partSize	*= 1024;
			}
			else if (arrayParms[3].endsWith("G")){
				
				partSize 	= Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].indexOf("G")));
				partSize	*= 1024;
			}
			else{
				// A value with no suffix is taken as MB.
				partSize 	= Integer.parseInt(arrayParms[3]);
			}
			
		}catch(NumberFormatException nfe){
			
			stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{arrayParms[3] + ""},
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String partName = "";
		
		// Options after the size can come in any order. A repeated option overwrites the earlier
		// one. Any other token ends the command with invalid-param.
		for(int j = 4; j < arrayParms.length; j++){
			
			if (arrayParms[j].startsWith("part=")){
				String parm = arrayParms[j].substring(5);
				try{
					partIdx 	= Integer.parseInt(parm);
				}catch(NumberFormatException nfe){
					
					stdOP.setValues("", 1, 5, 
							"command_result_invalid_param",
							new String[]{parm + ""},
							null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
	
				if(isLD)
				{
					// For N partitions, partIdx must lie in 0..N-1. partIdx+1 > N means the
					// partition does not exist.
					if((((LogicalDrive)aLDs.get(idx)).getPartitionCount() < partIdx+1) || (partIdx < 0)){
						
						stdOP.setValues("", 1, 11, 
										"command_create_part_not_found",
										new String[]{ partIdx + ""},
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					else if(((LogicalDrive)aLDs.get(idx)).getPartitionCount() >= 
				  			device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume"))
					{
						stdOP.setValues("", 1, 20, 
								"command_create_partition_exceed",
								new String[]{ device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""},
								null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if(partSize >= ((LogicalDrive)aLDs.get(idx)).partitionData[partIdx][1])
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_large",
										null,
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if (partSize <= 0)
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_small",
										new String[]{arrayParms[3] + ""}, 
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
				}
				else
				{	
					if((((LogicalVolume)aLVs.get(idx)).getPartitionCount() < partIdx+1) || (partIdx < 0)){
						
						stdOP.setValues("", 1, 11, 
										"command_create_part_not_found",
										new String[]{ partIdx + ""},
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					else if(((LogicalVolume)aLVs.get(idx)).getPartitionCount() >= 
				  			device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume"))
					{
						stdOP.setValues("", 1, 20, 
								"command_create_partition_exceed",
								new String[]{ device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""},
								null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if(partSize >= ((LogicalVolume)aLVs.get(idx)).partitionData[partIdx][1])
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_large",
										null,
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					else if (partSize <= 0)
					{
						stdOP.setValues("", 1, 20, 
										"command_create_size_to_small",
										new String[]{arrayParms[3] + ""}, 
										null, null);
						raidcmd.println(stdOP.getOutput());
						return 20;
					}
					
				}
			}
			else if (arrayParms[j].equalsIgnoreCase("-y")){
				
				bPrompt = false;
			}
			else if(arrayParms[j].startsWith("name=")){
				
				partName = arrayParms[j].substring(5);
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
												   new String[]{arrayParms[j] + ""});
				
		}
		
		int ldlvID = -1;
		
		try{
			
			if( isLD )
				ldlvID = ((LogicalDrive)aLDs.get(idx)).getLogicalDriveID();
			else
				ldlvID = ((LogicalVolume)aLVs.get(idx)).getId();
			
			ArrayList parts = device.getPartitionAllList(ldlvID);
			
			if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldlvID, (partIdx==-1)?0:partIdx)){
				
				stdOP.setValues("", 1, 15, 
						"command_create_snapshot_set_fail_partitionMapped",
						null, 
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			
			if (RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvID, (partIdx==-1)?0:partIdx)){
				
				stdOP.setValues("", 1, 19, 
						"command_create_snapshot_set_fail_alreadySS",
						null, 
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			
			if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvID, (partIdx==-1)?0:partIdx)){
				
				stdOP.setValues("", 1, 19, 
						"command_create_snapshot_set_fail_alreadySC",
						null, 
						null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			
			
			// Without part=, partition 0 is split, and the same index is used in the mapped and
			// in-use checks above. For example, "2g" becomes partSize 2048, which is cut from that
			// partition.
			raidcmd.m_device.setPartition(ldlvID, RaidToolLib.spilitPart(parts, ((partIdx==-1)?0:partIdx), partSize));
			
			// The name is applied after the split. When name= is absent, an empty name is passed.
			raidcmd.m_device.setPartition(ldlvID, 
								   ((partIdx==-1)?0:partIdx), 
								   partName);
			
			raidcmd.stdOP.setValues("", 1, 0, 
					"",
					null, 
					null, null);
			raidcmd.println(raidcmd.stdOP.getOutput());
			return 0;
		
		}catch(AgentException ae){
			stdOP.setValues("", 1, 1, "command_create_partition_failed",
							null, 
							null, null);
			raidcmd.println(stdOP.getOutput());	
			return 1;
		}
		catch(EIException ee){
			// An EIException prints status 21 with an empty message key.
			stdOP.setValues("", 1, 21, "",
							null, 
							null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
			
		}
		
	}
	
	/**
	 * Delegates to the non-interactive IQN routine and returns its status.
	 */
	private int iqnCreation(RaidCmd raidcmd, String[] arrayParms) {
		return nonInteractiveIqnCreation(raidcmd, arrayParms);
	}
	


	/**
	 * Returns the code from the RaidToolLib reply helper; every validation failure returns at
	 * once, so a command with several bad arguments reports only the first one found.
	 */
	private int createVirtualVolume(RaidCmd cmd, String[] arrayParms, boolean isInit) {
		long start_t = System.currentTimeMillis();

		RaidCmd.Timer timer = new RaidCmd.Timer(false);

		Device dev = cmd.m_device;

		// Base limit of 5 covers the command word, pool ID, name and two more arguments; each
		// supported feature raises the limit by the number of arguments it adds, so a device with
		// thin provisioning and compression allows 5 + 2 + 1 = 8.
		int maxParamNum = 5;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(cmd);
		if (dev.isThinProvisionSupport())
			maxParamNum += 2;
		if (dev.isStorageTieringEISupport())
			maxParamNum += 2;
		if (dev.isCloudGatewaySupport())
			maxParamNum += 8;
		if (dev.supportFullProvTiering())
			maxParamNum += 1;
		if (dev.isVolumeDeduplicationSupport())
			maxParamNum += 3;
		if (dev.supportCompression())
			maxParamNum += 1;
		
		// The first argument past the limit is the one echoed back in the error.
		if (arrayParms.length > maxParamNum)
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
					new String[] { (arrayParms[maxParamNum]) + "" });

		long poolID = 0;

		String name = "";
		long size = -1;
		long min = -1;
		String description = "";
		boolean initilize = true;

		ArrayList<Integer> tierLevels = new ArrayList<Integer>();
		ArrayList<Integer> tierRatios = new ArrayList<Integer>();

		boolean isSupportTiering = false;
		boolean isAllTier = true;
		boolean isAutoRatio = true;
		boolean isRecommend = false;
		boolean isThinProvisioning = false;
		boolean isCCVEnabled = false;
		boolean isFullRestore = false;
		boolean isEnableFileSystem = false;
		boolean isReplicationTarget = false;
		boolean isFullCache = false;
		boolean isVolumeDeduplication = false;
		boolean isClouddedup = false;
		boolean isCompression = false;
		boolean supportCompression = dev.supportCompression();

		// positions of the iofirst/threshold/compression arguments, -1 if not given
		int IOfirstIdx = -1, ThresholdIdx = -1, compressionIndex = -1;
		String cloudMode = "cache";
		String aliasBATIDforDR = "";
		long cachePeriod = -1;
		int clouddedupIdx = -1;
		boolean IOfirst = false;
		String threshold = "50";

		try {
			// LV-ID
			poolID = Long.parseLong(arrayParms[1], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
					new String[] { (arrayParms[1]) + "" });
		}

		name = arrayParms[2];

		// Quotes are stripped only when the same kind appears at both ends, so a name such as
		// "abc' stays as typed.
		if ((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'"))) {
			name = name.substring(1, name.length() - 1);
		}
		// The length limit is checked after quotes are stripped, so two quote characters do not
		// count toward the 32.
		if (name.length() > 32)
			return RaidToolLib.lengthTooLong(cmd, name);

		SAS pool = dev.getPoolObject(poolID);

		if (pool == null)
			return RaidToolLib.notExist(cmd, "command_no_such_lv",
					new String[] { (arrayParms[1] + "") });

		ArrayList<Integer> poolTiers = pool.getExistTiers();
		// Tiering is assumed whenever the pool has tiers and the firmware and license allow it,
		// even if no tier= argument is given.
		if (dev.isStorageTieringEISupport() && dev.isStorageTieringLicenseSupport() && poolTiers.size() > 0) {
			isSupportTiering = true;
		}

		// Arguments are read from index 3 on; a later duplicate of the same key overwrites the
		// earlier value.
		for (int i = 3; i < arrayParms.length; i++) {
			String param = "";

			if (arrayParms[i].startsWith("size=")) {

				try {
					// Sizes are in MB; a g or gb suffix multiplies by 1024, so size=2g gives 2048.
					// The "mb" test must come before "m" and "gb" before "g", otherwise a
					// two-letter suffix would leave "m" or "g" in the number and fail to parse.
					if (arrayParms[i].toLowerCase().endsWith("mb"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2));
					else if (arrayParms[i].toLowerCase().endsWith("m"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1));
					else if (arrayParms[i].toLowerCase().endsWith("gb"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2)) * 1024;
					else if (arrayParms[i].toLowerCase().endsWith("g"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1)) * 1024;
					else
						size = Long.parseLong(arrayParms[i].substring(5));

				} catch (Exception e) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			else if (arrayParms[i].startsWith("min=") && dev.isThinProvisionSupport()) {
				isThinProvisioning = true;
				try {

					if (arrayParms[i].toLowerCase().endsWith("mb"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 2));
					else if (arrayParms[i].toLowerCase().endsWith("m"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 1));
					else if (arrayParms[i].toLowerCase().endsWith("gb"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 2)) * 1024;
					else if (arrayParms[i].toLowerCase().endsWith("g"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 1)) * 1024;
					else
						min = Long.parseLong(arrayParms[i].substring(4));

				} catch (Exception e) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			else if (arrayParms[i].toLowerCase().startsWith("init=") && dev.isThinProvisionSupport()) {
				if (arrayParms[i].equalsIgnoreCase("init=enable")) {
					initilize = true;
				} else if (arrayParms[i].equalsIgnoreCase("init=disable")) {
					initilize = false;
				} else

					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });

			}

			else if (arrayParms[i].toLowerCase().startsWith("tier=")) {
				// tier = all / [ 1 ], [ 1, 2 ], ...
				// must be individual
				if (!dev.isStorageTieringEISupport())
					return RaidToolLib.notSupportFW(cmd, "command_create_tier_not_support", null);

				if (!dev.isStorageTieringLicenseSupport())
					return RaidToolLib.LicenseInvalid(cmd, "", null);

				if (poolTiers.size() == 0)
					return RaidToolLib.invalidConfig(cmd, "command_lv_with_name_has_no_tiered_config",
							new String[] { pool.getName() + "" });

				try {
					// Only the text after the first '=' is used, and it is split on commas, for
					// example tier=1,2 gives levels 1 and 2.
					String[] levels = arrayParms[i].trim().split("=")[1].split("[,]");

					for (String lev : levels) {
						// ex. [ 1 ] 2( error ), tier=3, [ 1 2 ]( error ), [ 1
						// all ]( error )

						if (lev.equalsIgnoreCase("all") && levels.length > 1) {
							return RaidToolLib.invalidConfig(cmd, "command_sys_invalid_config",
									new String[] { arrayParms[i] + "" });
						}

						else if (!lev.equalsIgnoreCase("all")) {
							isAllTier = false;

							int level = Integer.parseInt(lev);
							if (!QuickFunc.isTierValid(dev, level)) {
								return RaidToolLib.LicenseInvalid(cmd, "command_license_only_allows_max_tiers_per_lv",
										new String[] { dev.getValidTierLevel().length + "", level + "" });
							}

							if (!QuickFunc.isTierExist(pool, level)) {
								return RaidToolLib.invalidParamter(cmd, "command_lv_tiering_configureation_is",
										new String[] { (pool.getSASIdString() + ""),
												(QuickFunc.getArrayListToStr(poolTiers)) + "" });
							}

							tierLevels.add(level);
						}

					}
				} catch (Exception nfe) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			// Ex. ratio=30%,70%
			else if (arrayParms[i].toLowerCase().startsWith("ratio=") && cmd.getCLIMode().supportFullTier()) {

				if (!dev.isStorageTieringEISupport())
					return RaidToolLib.notSupportFW(cmd, "command_create_tier_not_support", null);

				if (!dev.isStorageTieringLicenseSupport())
					return RaidToolLib.LicenseInvalid(cmd, "", null);

				if (poolTiers.size() == 0)
					return RaidToolLib.invalidConfig(cmd, "command_lv_with_name_has_no_tiered_config",
							new String[] { pool.getName() + "" });
				try {

					String[] ratios = arrayParms[i].trim().split("=")[1].split("[,]");

					int sumRatio = 0;
					for (String ratio : ratios) {
						// Any explicit ratio turns off automatic ratio splitting, even if the
						// values later fail validation.
						isAutoRatio = false;

						if (!ratio.endsWith("%")) {
							return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
									new String[] { (arrayParms[i]) + "" });
						} else {
							ratio = ratio.substring(0, ratio.length() - 1);
							tierRatios.add(Integer.parseInt(ratio));
							sumRatio += Integer.parseInt(ratio);
						}
					}

					// Ratios must add up to exactly 100, for example ratio=30%,70%. Matching the
					// number of ratios to the number of tier levels is checked later.
					if (sumRatio != 100)
						return RaidToolLib.invalidConfig(cmd, "command_ratios_should_sum_to_hundred_percent", null);

				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			else if (arrayParms[i].toLowerCase().startsWith("impartial=") && dev.supportFullProvTiering()) {

				if (!dev.isStorageTieringEISupport())
					return RaidToolLib.notSupportFW(cmd, "command_create_tier_not_support", null);

				if (!dev.isStorageTieringLicenseSupport())
					return RaidToolLib.LicenseInvalid(cmd, "", null);

				if (poolTiers.size() == 0) {
					return RaidToolLib.invalidConfig(cmd, "command_lv_with_name_has_no_tiered_config",
							new String[] { pool.getName() + "" });
				}

				// Any value other than "enable", including a misspelled one, turns impartial off
				// without an error.
				String type = arrayParms[i].substring(10);
				isRecommend = type.equalsIgnoreCase("enable");
			} else if (arrayParms[i].toLowerCase().startsWith("-e")) {
				if (!dev.isEonServSupport() && !dev.isGS())
					return RaidToolLib.notSupportFW(cmd, "command_not_supported", new String[] { "file system is" });
				isEnableFileSystem = true;
			} else if (arrayParms[i].toLowerCase().startsWith("-c")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				if (!pool.hasCloudGateway()) {
					return RaidToolLib.invalidParamter(cmd, "command_sas_cloudgateway_not_set",
							new String[] { arrayParms[i] + "" });
				}
				isCCVEnabled = true;
			} else if (arrayParms[i].toLowerCase().startsWith("-f")) {
				if (!pool.hasCloudGateway()) {
					return RaidToolLib.invalidParamter(cmd, "command_sas_cloudgateway_not_set",
							new String[] { arrayParms[i] + "" });
				}
				isFullRestore = true;
			}

			else if (arrayParms[i].toLowerCase().startsWith("-t")) {
				if (!dev.isEonServSupport() && !dev.isGS())
					return RaidToolLib.notSupportFW(cmd, "command_not_supported", new String[] { "file system is" });
				isEnableFileSystem = true;
				isReplicationTarget = true;
			} else if (arrayParms[i].toLowerCase().startsWith("cloudmode=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				param = arrayParms[i].substring(10);
				if (param.equalsIgnoreCase("tier")) {
					cloudMode = "tier";
				} else if (param.equalsIgnoreCase("cache")) {
					cloudMode = "cache";
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("fullcache=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				param = arrayParms[i].substring(10);
				if (param.equalsIgnoreCase("enable")) {
					isFullCache = true;
				} else if (param.equalsIgnoreCase("disable")) {
					isFullCache = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("cloudperiod=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				param = arrayParms[i].substring(12);
				if (param.equals("")) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
				try {
					cachePeriod = Long.parseLong(param);
				} catch (Exception e) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
				// -1 is the only negative value accepted for cloudperiod and is kept as the "not
				// set" default; any other negative value is rejected.
				if (param.equals("-1")) {
					cachePeriod = -1;
				} else if (cachePeriod < 0) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("alias=")) {
				aliasBATIDforDR = arrayParms[i].substring(6);
				if (aliasBATIDforDR.equals("")) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().equals("-d")) {
				if (!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				isVolumeDeduplication = true;
			} else if (arrayParms[i].toLowerCase().startsWith("threshold=")) {
				if (!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				ThresholdIdx = i;
				param = arrayParms[i].substring(10);
				threshold = param;
			} else if (arrayParms[i].toLowerCase().startsWith("iofirst=")) {
				if (!dev.isVolumeDeduplicationLicenseSupport() && !dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				IOfirstIdx = i;
				param = arrayParms[i].substring(8);
				if (param.equalsIgnoreCase("enable")) {
					IOfirst = true;
				} else if (param.equalsIgnoreCase("disable")) {
					IOfirst = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("compression=")) {
				if (!dev.isVolumeDeduplicationLicenseSupport()) {
					return RaidToolLib.LicenseExpired(cmd);
				}
				if (!supportCompression) {
					return RaidToolLib.notSupportFW(cmd, "command_not_supported",
							new String[] { "compression function is" });
				}
				compressionIndex = i;
				param = arrayParms[i].substring(12);
				if (param.equalsIgnoreCase("enable")) {
					isCompression = true;
				} else if (param.equalsIgnoreCase("disable")) {
					isCompression = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("clouddedup=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				clouddedupIdx = i;
				param = arrayParms[i].substring(11);
				if (param.equalsIgnoreCase("enable")) {
					isClouddedup = true;
				} else if (param.equalsIgnoreCase("disable")) {
					isClouddedup = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else {
				return RaidToolLib.unknownParamter(cmd, "command_cmd_known_param",
						new String[] { (arrayParms[i]) + "" });
			}

		}

		// Cloud volumes (-c) need init=disable, because initialization defaults to true.
		if (isCCVEnabled && initilize) {
			return RaidToolLib.notSupportFW(cmd, "command_not_supported", new String[] { "cloud gateway function is" });
		}

		// Deduplication also needs init=disable and cannot be combined with -c.
		if (isVolumeDeduplication && (isCCVEnabled || initilize)) {
			return RaidToolLib.notSupportFW(cmd, "command_not_supported",
					new String[] { "volume deduplication function is" });
		}

		// threshold= and compression= are valid only with -d; iofirst= is valid with either -d or
		// -c.
		if (!isVolumeDeduplication) {
			if (ThresholdIdx != -1) {
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
						new String[] { (arrayParms[ThresholdIdx]) + "" });
			} else if (IOfirstIdx != -1 && !isCCVEnabled) {
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
						new String[] { (arrayParms[IOfirstIdx]) + "" });
			} else if (compressionIndex != -1) {
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
						new String[] { (arrayParms[compressionIndex]) + "" });
			}
		}

		ArrayList<dataServiceCode.TierValueEntry> tierRatioList = new ArrayList<dataServiceCode.TierValueEntry>();

		if (isSupportTiering) {
			// A thin-provisioned tiered volume must reserve 0, so min=0 is the only min value
			// accepted here.
			if (isThinProvisioning) {
				if (min != 0) {
					return RaidToolLib.invalidParamter(cmd, "command_min_reserve_must_be_zero_when_thin_provision",
							null);
				}

				if (isRecommend) {
					return RaidToolLib.notSupportFW(cmd, "command_tier_impartial_not_support", null);
				}

			} else {
				// A fully provisioned tiered volume must be initialized, and it can use more than
				// one tier only when the device supports full-provision tiering.
				if (!initilize) {
					return RaidToolLib.invalidParamter(cmd, "command_partition_must_be_initialized", null);
				}

				if (tierLevels.size() > 1 && !dev.supportFullProvTiering()) {
					return RaidToolLib.invalidParamter(cmd, "command_cannot_use_different_tier_levels_if_full_provision",
							null);
				}
			}

			if (isAllTier) {
				for (int poolTier : poolTiers) {
					tierLevels.add(poolTier);
				}
			}

			if (isAutoRatio) {
				// An initializing, non-GS volume gets a single tier at 100%; with two or more
				// tiers this is rejected.
				if (initilize && !dev.isGS()) {
					// GS support multiple tiers
					if (tierLevels.size() != 1) {
						return RaidToolLib.invalidConfig(cmd,
								"command_must_specify_only_one_tier_level_when_partition_is_initializing", null);
					}
					tierRatios.add(100);

				} else {

					// Splits 100 evenly and gives the remainder to the last tier, for example 3
					// tiers give 33, 33, 34.
					int count = 0;
					for (int i = 0; i < tierLevels.size(); i++) {

						// because of the int, count may less then 100.
						// it is because number of tiers can not be divided by
						// 100.
						if (i == tierLevels.size() - 1) {

							tierRatios.add(100 - count);
						} else {
							int ratio = 100 / tierLevels.size();
							tierRatios.add(ratio);
							count += ratio;
						}

					}

				}

			}

			int percentage = 1;
			// get the tier ration
			if (isRecommend) {

				// This loop indexes the pool's existing tiers by position, not the chosen
				// tierLevels, and sums the first tierLevels.size() of them.
				long sumTierSize = 0;
				for (int i = 0; i < tierLevels.size(); i++) {

					int tierLev = pool.getExistTiers().get(i);

					sumTierSize += pool.getTierSize(tierLev);
				}

				if (sumTierSize > 0L) {
					// Requested size as a percent of the summed tier size, for example 2048 MB of
					// 8192 MB gives 25. It stays 1 when the sum is 0 and is raised from 0 to 1
					// below.
					percentage = (int) ((size * 100) / sumTierSize);
				}

			}

			// Explicit ratios must pair one-to-one with the chosen tier levels.
			if (tierLevels.size() != tierRatios.size()) {
				return RaidToolLib.invalidConfig(cmd, "command_each_tier_level_should_specified_with_tier_ratio", null);
			}

			for (int i = 0; i < tierLevels.size(); i++) {

				// The impartial percentage is attached to every tier entry except the last.
				if (isRecommend && i < tierLevels.size() - 1) {

					tierRatioList.add(new dataServiceCode.TierValueEntry(tierLevels.get(i), tierRatios.get(i),
							percentage == 0 ? 1 : percentage));
				} else {
					tierRatioList.add(new dataServiceCode.TierValueEntry(tierLevels.get(i), tierRatios.get(i)));
				}

			}

		}

		// Refreshes logical drive and pool state before checking capacity; a failed refresh is
		// ignored and the checks run on whatever state is cached.
		if (isInit && !cmd.getCLIMode().isInit()) {

			try {
				// update logicaldrive status
				dev.initAllLogicalDrives();
				dev.initAllSASs();

			} catch (Exception e) {

			}
		}

		if (pool.checkSpecMaxVLvPartition()) {
			return RaidToolLib.invalidStatus(cmd, "createPartition_msg_exceedSpecMaxLVPart", null);
		}

		if (dev.checkSpecMaxSystemPartition()) {
			return RaidToolLib.invalidStatus(cmd, "createPartition_msg_exceedSpecMaxSystemPart", null);
		}
		RaidToolLib.printDbg("ME count: " + pool.getActualMECount() + ", Max ME count: " + pool.getMaxMECount());

		long maxAvailiable = 0;

		maxAvailiable = pool.getPoolAvailableSize();

		// Space is held back from the available size according to the pool's DAS size: 4096 MB
		// when it is 2048, 13312 MB when it is 8192.
		if (pool.getDASsize() == 2 * 1024)
			maxAvailiable -= (4096);
		else if (pool.getDASsize() == 8 * 1024)
			maxAvailiable -= (13312);

		if (maxAvailiable <= 0)
			return RaidToolLib.Fail(cmd, "command_no_available_space_in_target_lv", null);

		// With no min, the volume is fully provisioned: min equals size, and both default to all
		// available space.
		if (min == -1) {
			if (size == -1) {
				size = maxAvailiable;
				min = maxAvailiable;
			} else {
				min = size;
			}

			if (size > maxAvailiable) {
				return RaidToolLib.invalidConfig(cmd, "command_invalid_config_size_exceeds_available_space_in_mb",
						new String[] { maxAvailiable + "" });
			}
		} else {
			// For thin volumes, size may exceed available space but is capped by DAS size:
			// 536870912 MB when it is 2048, 2147483648 MB when it is 8192.
			if (size == -1) {
				size = maxAvailiable;
			}

			if (pool.getDASsize() == 2 * 1024) {
				if (size > 536870912L) {
					return RaidToolLib.invalidConfig(cmd, "command_invalid_config_size_exceeds_available_space_in_mb",
							new String[] { "536870912" });
				}
			} else if (pool.getDASsize() == 8 * 1024) {
				if (size > 2147483648L) {
					return RaidToolLib.invalidConfig(cmd, "command_invalid_config_size_exceeds_available_space_in_mb",
							new String[] { "2147483648" });
				}
			}
		}

		// Negative sizes, for example size=-5, pass parsing and are rejected only here.
		if (size < 0) {
			return RaidToolLib.invalidParamter(cmd, "command_invalid_size", null);
		}
		if (min < 0) {
			return RaidToolLib.invalidParamter(cmd, "command_invalid_min_reserve_size", null);
		}

		if (dev.isGS() && size < 10240) {
			return RaidToolLib.invalidConfig(cmd, "command_partlessThanMinPartSize", new String[] { size + "" });
		}

		if (min > maxAvailiable) {
			return RaidToolLib.invalidConfig(cmd, "command_min_reserve_size_exceeds_available_space_in_mb",
					new String[] { (maxAvailiable) + "" });
		}
		if (min > size) {
			return RaidToolLib.invalidConfig(cmd, "command_min_reserve_exceeds_size", null);
		}

		// A thin volume (min below size) cannot be initialized.
		if (min < size && initilize)
			return RaidToolLib.invalidConfig(cmd, "command_thin_provisioning_cannot_specify_volume_creation_initialization", null);

		timer.add("INIT");

		/* create virtual volume */
		if (IftLicense.isSupportThinProvision(pool) || (size <= maxAvailiable && min >= size)) {

		} else {
			return RaidToolLib.LicenseInvalid(cmd, "command_thin_provisioning_not_support", null);
		}

		timer.stop();
		BAT vv = null;
		// enableFSretcode starts at 1, so a volume without -E counts as success; 0 from
		// enableFileSystem means failure. The other codes treat 1 as failure.
		int enableFSretcode = 1, enableCCVretcode = 0, enableDeduplication = 0;
		try {
			// create VV for OnBoard
			vv = QuickFunc.createVVforOnboardLB(dev, pool.getSASUid(), size, isThinProvisioning ? min : size,
					initilize, name, isSupportTiering, tierRatioList, isAutoRatio, false, false, isEnableFileSystem,
					null, null, false);
			// if -E used, need to enable filesystem
			if (isEnableFileSystem) {
				if (dev.isEonServSupport() || dev.isGS()) {
					if (!isReplicationTarget) {
						enableFSretcode = EnableFS.enableFileSystem(cmd, vv, isInit);
						vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "true");
					} else
						vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "false");
				}
			}

			if (!aliasBATIDforDR.equals(""))
				vv.setOriginalBATIDforDR(aliasBATIDforDR, false);

			BAS BasForVV = vv.getOwnBAS();
			if (isCCVEnabled) {
				// The cloud mode must be set before the cloud volume is created; a return of 1
				// stops the command, but the volume already created stays.
				if (BasForVV.setCloudVolumeMode(vv, cloudMode, isFullCache, cachePeriod, false) == 1) {
					return RaidToolLib.Fail(cmd, "command_set_cloudcachemode_failed", new String[] { "" });
				}
				// iofirst applies to cloud volumes only when the device supports it; under -d it
				// is applied unconditionally below.
				if (IOfirstIdx != -1 && dev.supportCloudIOfirst()) {
					BasForVV.setDeduplicationIOfirst(IOfirst);
				}
				if (clouddedupIdx != -1) {
					BasForVV.setEnableCloudDeduplication(isClouddedup, vv.getBATIdString());
				}
				enableCCVretcode = BasForVV.createCloudVolume(vv);
				if (enableCCVretcode == 1) {
					return RaidToolLib.Fail(cmd, "command_enable_cloudvolume_failed", new String[] { "" });
				}
			}
			if (isFullRestore) {
				if (pool.checkandsetFullRestoreCache(BasForVV, vv, false, false) == 1)
					return RaidToolLib.Fail(cmd, "command_set_cloudfullrestore_failed", new String[] { "" });
			}
			if (isVolumeDeduplication) {
				enableDeduplication = BasForVV.enableDeduplicationVolume(pool, vv);
				if (enableDeduplication == 1) {
					return RaidToolLib.Fail(cmd, "command_set_cloudfullrestore_failed", new String[] { "" });
				}
				// The deduplication threshold is a string passed as given, defaulting to "50"; it
				// is not checked as a number.
				BasForVV.setDeduplicationThreshold(threshold);
				BasForVV.setDeduplicationIOfirst(IOfirst);
				if (supportCompression) {
					BasForVV.setCompression(isCompression);
				}
			}
		} catch (DSCmdException dscmdex) {
			String code = "";
			String[] param = null;
			switch (dscmdex.status) {
			// Maps DSCmdException status to a message key; status 3 reports the exception's own
			// description with an empty key, and unknown statuses fail with an empty key.
			case 1:
				code = "command_desired_operation_already_in_progress";
				break;
			case 2:
				code = "command_create_partition_failed";
				break;
			case 3:
				param = new String[] { dscmdex.errDesc + "" };
				break;
			case 4:
				code = "command_create_partition_failed";
				break;
			case 5:
				code = "command_set_purge_policy_failed";
				break;
			case 6:
				code = "command_set_min_partition_size_failed";
				break;
			case 7:
				code = "command_set_partition_description_failed";
				break;
			default:
				break;
			}
			return RaidToolLib.Fail(cmd, code, param);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(cmd);
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(cmd);
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(cmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(cmd);
		}
		timer.print();
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("(Partition-ID)");
		@SuppressWarnings("unchecked")
		ArrayList<String>[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList<String>();
		valueList[0].add(vv.getBATIdString());

		// A file system failure is reported only after the volume exists, so the ID list built
		// above is not returned in that case.
		if (enableFSretcode == 0) {
			return RaidToolLib.Fail(cmd, "command_enable_filesystem_failed", null);
		}
		return RaidToolLib.Successful(cmd, "", null, itemList, valueList);

	}


	// Builds a pool from a set of logical drives, parsing the options and setting up tiering.
	private int createPoolFromLD(RaidCmd raidcmd, String[] arrayParms, boolean show) {
		RaidCmd.Timer timer = new RaidCmd.Timer(false);
		System.currentTimeMillis();
		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 6) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});
		}
		Device dev =  raidcmd.m_device;
		ArrayList<LogicalDrive> memberLds = new ArrayList<LogicalDrive>();
		ArrayList<Integer> tierLevels = new ArrayList<Integer>();
		// Keeps the drives in command-line order so tierLevels.get(j) still matches
		// memberLdsOriSeq.get(j) after memberLds is sorted and its head removed.
		ArrayList<LogicalDrive> memberLdsOriSeq = new ArrayList<LogicalDrive>();
		boolean isTiering=false;
		String name ="";

		int maxSizeOption = 2;
		if (dev.isGS()) {
			maxSizeOption = 3;
		}
		int assign = 0;
		int writePolicy = 0;
		String[] idxs = arrayParms[1].split("[,]");
		name = arrayParms[2];
		if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'"))) {
			name = name.substring(1, name.length()-1);
		}
		ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
		for(int i=0;i<pools.size();i++) {
			String currentPoolName = pools.get(i).getName();
			if(name.equals(currentPoolName)) return RaidToolLib.Fail(raidcmd,"command_pool_name_already_exists",new String[]{""});
		}
		String des="";

		for (int i = 3; i < arrayParms.length; i++) {
			if (arrayParms[i].toLowerCase().startsWith("assign=")) {
				String parm = arrayParms[i].substring(7);
				if (parm.equalsIgnoreCase(ArgString.slotA())){
					assign = 0;
				}else if (parm.equalsIgnoreCase(ArgString.slotB()) ) {
					// Slot B maps to 3 on firmware flagged support347FW and to 1 otherwise; the
					// assignment check below compares against these codes.
					if(raidcmd.m_device.support347FW)
						assign = 3;
					else
						assign = 1;
				}else if (parm.equalsIgnoreCase(ArgString.auto()) && raidcmd.m_device.isActiveMode()) {
					assign = 2;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
				int redundantCfg = raidcmd.m_device.getPage51().getRControllerConfig();
				// When the low three bits of the redundant-controller config are all clear or all
				// set, any assign option is rejected; the checks only choose which error message
				// is shown.
				if((redundantCfg & 7)==0 || (redundantCfg & 7)==7){
					if (!raidcmd.m_device.support347FW && assign == 1 ) { 
						return RaidToolLib.notSupportFW(raidcmd,"command_not_to_use_option_of_assign", null);
					}
					if (raidcmd.m_device.support347FW && assign == 3 ) { 
						return RaidToolLib.invalidConfig(raidcmd,"command_options_assign_only_support_redundant_models", null);
					}
					if (raidcmd.m_device.support347FW && assign == 2 ) { 
						return RaidToolLib.invalidConfig(raidcmd,"command_options_assign_only_support_redundant_models", null);
					}
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
			} else if (arrayParms[i].toLowerCase().startsWith("write=")) {
				String parm = arrayParms[i].substring(6);
				if (parm.equalsIgnoreCase("default")) {
					writePolicy = 0;
				} else if (parm.equalsIgnoreCase("write-back")) {
					writePolicy = 3;
				} else if (parm.equalsIgnoreCase("write-through")) {
					writePolicy = 2;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
			}else if (arrayParms[i].toLowerCase().startsWith("tier=")) {
				if(!dev.isStorageTieringEISupport()) {
					return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
				}
				if(!dev.isStorageTieringLicenseSupport()) {
					return RaidToolLib.LicenseInvalid(raidcmd, "command_no_valid_license_for_tiering", null);
				}
				isTiering=true;
				try {
					String parm = arrayParms[i]. trim().split("=")[1];
					String[] tierStr = parm.split("[,]");
					for(String tmp:tierStr) {
						int tierLevel = Integer.parseInt(tmp);
						if(!QuickFunc.isTierValid(dev, tierLevel)) {
							return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv",
									new String[]{dev.getValidTierLevel().length+"",tierLevel+""});
						}
						tierLevels.add(tierLevel);
					}
				}catch(Exception nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// One tier level per listed LD is required; duplicate LD ids in arrayParms[1]
				// still count here even though duplicates are dropped later.
				if(tierLevels.size()!=idxs.length) {
					return RaidToolLib.invalidConfig(raidcmd, "command_tier_levels_must_specify_each_lds", null);
				}
			}else { // unknown parameter.
				return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param",new String[]{arrayParms[i]+""});
			}
		}

		// In show mode device data is loaded once here instead of refreshing each drive
		// separately.
		if (show && !raidcmd.getCLIMode().isInit()) {
			try {
				dev.initAllLogicalDrives();
				dev.initAllSASs();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
			} catch (Exception e) {
			}
		}

		ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);

		// The first id decides the numbering for the whole list: decimal index into lds if it
		// parses and is not above lds.size(), otherwise hex LD id. All later ids are parsed with
		// that same radix.
		String configMode = "index";
		try {
			int idx = Integer.parseInt(idxs[0], 10);
			if (idx > lds.size())
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			try {
				Integer.parseInt(idxs[0], 16);
				configMode = "id";
			} catch (NumberFormatException e1) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
			}
		}
		for (String idx : idxs) {
			LogicalDrive tmpLd =null;
			int ldid = Integer.parseInt(idx, (configMode.equals("index") ? 10 : 16));

			// An index equal to lds.size() passes the check above but falls through to an id
			// lookup here.
			if (configMode.equals("index") && ldid < lds.size())
				tmpLd = lds.get(ldid);
			else
				tmpLd = raidcmd.m_device.getLogicalDriveObject(ldid);

			if (tmpLd == null)
				return RaidToolLib.notExist(raidcmd,"command_show_ld_not_found", new String[]{idx});

			// Repeated ids are skipped, so each drive is added once.
			if (memberLds.contains(tmpLd))
				continue;

			if (!show) {
				timer.add("INIT");
				if (!raidcmd.getCLIMode().isInit()) {
					try {
						raidcmd.m_device.updateLogicalDriveData(tmpLd);
					} catch (Exception e) {
					}
				}
				timer.stop();
			}

			memberLds.add(tmpLd);
			memberLdsOriSeq.add(tmpLd);
		}

		if (memberLds.size() == 0)
			return RaidToolLib.notExist(raidcmd,"please_specify_available_ld",null);

		// Sorting ascending by size puts the smallest drive first, so the 20*1024 check below
		// tests every member and the smallest one becomes the pool's initial member. A failed size
		// read compares as equal rather than aborting.
		Collections.sort(memberLds, new Comparator<LogicalDrive>() {
			@Override
			public int compare(
					LogicalDrive o1, LogicalDrive o2) {
					try {
						if (o1.getSize() < o2.getSize())
							return -1;
						else if (o1.getSize() <= o2.getSize())
							return 0;
						else
							return 1;
					} catch (Exception e) {
					}
					return 0;
				}
		});

		// Size is compared as 20*1024, so the smallest member must be at least 20480 in getSize()
		// units.
		if (memberLds.get(0).getSize() < 20*1024) 
			return RaidToolLib.invalidConfig(raidcmd, "command_lv_must_contain_ld_larger_than_twenty_gb", null);

		for (LogicalDrive ld : memberLds) {
			if (!RaidToolLib.getLDStatusString(dev, ld).equalsIgnoreCase("good"))
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_status", new String[]{ld.getIdString()+"",RaidToolLib.getLDStatusString(dev, ld)+""});
			if (ld.isMapped())
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_mapped_to_host", new String[]{ld.getIdString()+""});
			if (ld.isPartitionSAS())
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_already_in_use", new String[]{ld.getIdString()+""});
			if (ld.isAssignedRemote())
				RaidToolLibVirtual.unassignLd(ld);
		}

		memberLds.get(0).getSize();
		for (LogicalDrive ld : memberLds) {
			// Every member's current controller assignment must match the requested assign value,
			// because the pool is built from drives owned by one controller.
			if (raidcmd.m_device.isActiveMode()) {
				// active active
				if((ld.getAssignController()==0 && assign!=0)
						|| (ld.getAssignController()==1 && assign!=3)
						|| (ld.getAssignController()==2 && assign!=2)
						){
					return RaidToolLib.Fail(raidcmd,"command_create_ld_fail_assignment_should_be_the_same",null);
				}
			} else {	
				// active standby or single
				if ((ld.getAssignController() == 0 && assign != 0) ||
						(ld.getAssignController() != 0	&& assign == 0)) {
					return RaidToolLib.Fail(raidcmd,"command_create_ld_fail_assignment_should_be_the_same",null);
				}
			}

			try {
				if (writePolicy != ld.getWritePolicy())
					ld.setWritePolicy(writePolicy);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd,"command_set_ld_write_policy_failed",null);
			}

			// A null result means unused partitions on the drive could not be merged, and pool
			// creation stops before any pool exists.
			ArrayList parts = RaidToolLib.mergeUnusedLDPartition(raidcmd, ld, true);
			if(parts==null){
				return RaidToolLib.Fail(raidcmd,"command_merge_ld_partition_failed",null);
			}

			timer.add("INIT");
			if (!raidcmd.getCLIMode().isInit()) {
				try{
					dev.updateLogicalDriveData(ld);
				}catch(AgentException|EIException ae){
				}
			}
			timer.stop();
		}

		SAS pool =null;
		try {
			// The smallest member (after the size sort) seeds the pool; the rest are added as
			// expansions afterwards, so memberLds no longer holds the seed after this line.
			LogicalDrive ld = memberLds.remove(0);

			RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, 0);

			timer.add("CMD");
			pool = raidcmd.m_device.createAndGetSAS(
					0L,
					0L,
					ld.getLogicalDriveID(),
					0, 
					0L, 
					ld.getSize(), 
					0, 
					Device.maxSectionCount[maxSizeOption][0],
					name);
			timer.stop();

			timer.add("POLL");
			// State 0 means the pool is still being created; this polls every 500 ms until that
			// changes, with no time limit.
			while (pool.getCreateDeleteState() == 0) {
				Thread.sleep(500);
				pool.device.updateSAS(pool, false);
			}
			timer.stop();

			timer.add("CMD");
			try {
				// set index and unique id
				pool.setAttribute(dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), String.valueOf(pool.device.getMaxVLvIndex() + 1));
			} catch (Exception e) {}
			pool.setVirtualAttribute(pool.getSASIdString());

			pool.spaceThres = new SpaceThresholdDes(9);
			int val = 70;
			// Twelve thresholds in pairs (j % 2 gives the second field): the first pair at 70,
			// then values 95, 95, 96, 96, 97, 97 and so on up to 99, 99, with the type 1 only for
			// the first pair.
			for (int j = 0; j < 12; j++) {
				pool.spaceThres.createNew(
						val,
						1,
						(j < 2) ? 1 :
							2,
							j % 2);

				if (j == 1)
					val = 95;
				else if (j > 1 && j % 2 == 1)
					val = val + 1;
			}
			try {
				dev.setSpaceThreadHold(pool);
			} catch (Exception e) {
				Tool.printDebugMsg("Exception happened in Setting Pool ThreadHold", e);
			}
			try {
				pool.setComment(des);
			} catch (Exception e) {
			} 

			// Tiered pools use LD section 0 and data section 3; plain pools use data section 0 and
			// LD section 1. Failures here are ignored.
			if(isTiering) {
				try {
					pool.setDistributeLDSection(0);
				} catch (Exception e) {
				}
				try {
					pool.setDistributeDataSection(3);
				} catch (Exception e) {
				}
			}else {
				try {
					pool.setDistributeDataSection(0);
				} catch (Exception e) {
				}
				try {
					pool.setDistributeLDSection(1);
				} catch (Exception e) {
				}
			}

			pool.device.updateSAS(pool, true);
			timer.stop();
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd,"command_create_lv_failed",null);
		}

		try{
			pool.device.refreshMediaExtents(pool.getSASUid());
		}catch(Exception ign){}

		if (isTiering)  {
			ArrayList meList = pool.getBelongMediaExtent();
			// Media extents can be missing right after creation, so a full refresh is tried once
			// before the list is read again.
			if (meList.size() == 0) {
				try {
					pool.device.refreshAllMediaExtents();
				} catch (Exception e) {
				}
				meList = pool.getBelongMediaExtent();
			}
			ArrayList tierMembers = new ArrayList();
			int tier=0;
			// Only the first non-null extent is used, together with the tier level at the same
			// position, to form the pool's single starting tier group.
			for(int j=0; j<meList.size();j++){
				SASMediaExtent me = (SASMediaExtent) meList.get(j);
				if(me!=null) {
					int t = tierLevels.get(j);
					tierMembers.add(me);
					tier=t;
					break;
				}
			}
			ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
			tierLists.add(new dataServiceCode.TierMEListEntry(tier, tierMembers));
			if (tierLists.size() > 0) {
				try {
					pool.setTierMediaExtentGroup(tierLists);
				} catch (Exception ign) {
				}
				ArrayList pollingThreads = new ArrayList();
				SASMediaExtent realSASMediaExtent = (SASMediaExtent)tierMembers.get(0);
				try {
					PoolJobs.PollingSASMeTierdMigrateThread pollingThread = new PoolJobs.PollingSASMeTierdMigrateThread(realSASMediaExtent, 5);
					pollingThread.start();
					pollingThreads.add(pollingThread);
				} catch (Exception ign) {
				}
				// Fails the create if starting the polling thread threw and the list stays empty.
				if (pollingThreads.size() == 0)
					return RaidToolLib.Fail(raidcmd,"command_create_lv_failed",null);
				while (pollingThreads.size() == 0) {
					try {
						Thread.sleep(5);
					} catch (Exception ign) {
					}
				}
				try {
					for (Iterator it = (Iterator)pollingThreads.iterator(); it.hasNext();) {
						PoolJobs.PollingSASMeTierdMigrateThread t = (PoolJobs.PollingSASMeTierdMigrateThread)it.next();
						do {
							try {
								Thread.sleep(1000);
							} catch (Exception ign) {
							}
						} while (t.isInProgress());
					}
				} catch (Exception ign) {
				}

				ArrayList tierValueLists = new ArrayList();
				ArrayList tierRatioLists = new ArrayList();

				int lastTier = -1;
				for (Iterator it = tierLists.iterator(); it.hasNext();) {
					dataServiceCode.TierMEListEntry tEntry = (dataServiceCode.TierMEListEntry)it.next();
					if (tEntry.getTier() > lastTier)
						lastTier= tEntry.getTier();
				}

				// Each tier's priority is its level plus one. The highest tier gets reserve ratio
				// 0 and every other tier gets 10.
				for (Iterator it = tierLists.iterator(); it.hasNext();) {
					dataServiceCode.TierMEListEntry tEntry= (dataServiceCode.TierMEListEntry)it.next();
					tierValueLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), (tEntry.getTier() + 1)));
					if (lastTier== tEntry.getTier())
						tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 0));
					else
						tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 10));
				}			
				pool.setTierPriority(tierValueLists);
				pool.setReserveRatio(tierRatioLists);
			}
		}

		try {
			for (LogicalDrive ld : memberLds) {
				// The return value may be the drive itself or a remote media extent, and expansion
				// is called with whichever form it has.
				Object member = RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, 0);
				if (member instanceof LogicalDrive) {
					RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, (LogicalDrive)member, 0, null);
				} else if (member instanceof RemoteMediaExtent) {
					RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, null, 0, (RemoteMediaExtent)member);
				}
			}
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd,"command_expand_lv_failed",null);
		}

		if (isTiering) {
			PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
			try{
				pool.device.refreshMediaExtents(pool.getSASUid());
			}catch(Exception ign){}
			int tiers[] = dev.getValidTierLevel();
			ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
			ArrayList[] tierMembers = new ArrayList[tiers.length];
			long tierSize[] = new long[tiers.length];
			for(int j=0;j<tierMembers.length;j++){
				tierMembers[j] = new ArrayList();
				tierSize[j]=0;
			}

			// put each member's media extent into the tier given for its LD
			for(int j=0; j<tierLevels.size();j++){
				int level = tierLevels.get(j);
				for(SASMediaExtent me:meList){
					// A member's extent is matched to its drive by id, and tierLevels indexes
					// tierMembers directly, so every level must be below tiers.length.
					if(me.getLdLvId() == memberLdsOriSeq.get(j).getId()){
						tierMembers[level].add(me);
						break;
					}
				}
			}
			poolJobs.setDataTieringNewCLI(dev, false, pool, tierMembers);
		}

		timer.print();

		ArrayList itemList = new ArrayList();
		itemList.add("(LV-ID)");
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add(pool.getSASIdString());

		return RaidToolLib.Successful(raidcmd,"", null, itemList, valueList);
	}


	/**
	 * Creates a pool from disks on one or more devices. Expects: token 1 "dev", token 2 a comma
	 * list of unique device indexes, token 3 the pool name, then up to three optional desc=, raid=
	 * and max-size= tokens. Returns the RaidToolLib result code; it stops at the first failure,
	 * leaving earlier spares and drives in place.
	 */
	private int createPoolFromDisk(RaidCmd raidcmd, String arrayParms[])
	{
		if (arrayParms.length < 4)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		if (arrayParms.length > 7)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[7] + ""});
		}

		Device dev = raidcmd.m_device;
		String name = "";
		int raidLevel = 6;
		String desc = "";

		int maxSizeOption = 1;

		// parse command line parameters
		if (!arrayParms[1].equalsIgnoreCase("dev"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
		}

		String devIds[] = arrayParms[2].split(",");
		ArrayList<Integer> idxs = new ArrayList<Integer>();

		for (int i = 0; i < devIds.length; i++)
		{
			try
			{
				int idx = Integer.parseInt(devIds[i]);

				// Indexes count JBOD sessions too, so the bound is the JBOD-inclusive device
				// count.
				if (idx >= RaidToolLib.getDeviceCountIncludeJBOD())
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
				}

				// A repeated index is rejected, not silently merged.
				for (int k : idxs)
				{
					if (k == idx)
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_index_repeated", new String[]{arrayParms[2] + ""});
					}
				}

				idxs.add(idx);
			}
			catch (NumberFormatException e)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
			}
		}

		name = arrayParms[3];

		for (int i = 4; i < arrayParms.length; i++)
		{
			try
			{
				if (arrayParms[i].toLowerCase().startsWith("desc="))
				{
					desc = arrayParms[i].substring(5);
				}
				else if (arrayParms[i].toLowerCase().startsWith("raid="))
				{
					String level = arrayParms[i].substring(5);
					if (level.equalsIgnoreCase("r1"))
					{
						// CLI names map to internal level codes: r1 -> 3, r5 -> 6 (the default),
						// r6 -> 7.
						raidLevel = 3;
					}
					else if (level.equalsIgnoreCase("r5"))
					{
						raidLevel = 6;
					}
					else if (level.equalsIgnoreCase("r6"))
					{
						raidLevel = 7;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
				}
				else if (arrayParms[i].toLowerCase().startsWith("max-size="))
				{
					String maxsize = arrayParms[i].substring(9);
					if (maxsize.equalsIgnoreCase("64tb"))
					{
						// The option is the row index into Device.maxSectionCount that sets the
						// pool's section limit; 64tb is the default.
						maxSizeOption = 1;
					}
					else if (maxsize.equalsIgnoreCase("256tb"))
					{
						maxSizeOption = 2;
					}
					else if (maxsize.equalsIgnoreCase("2pb"))
					{
						maxSizeOption = 3;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
				}

				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			}
			catch (Exception e)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			}
		}

		ArrayList<Device> tmpDevList = new ArrayList<Device>();
		boolean masterExist = false;
		for (int idx : idxs)
		{
			Device tmpDev = RaidToolLib.getDeviceByIdxIncludeJBOD(idx).getDevice();

			// Compared by reference: the master device must be among the selected devices, either
			// directly or through one of its JBODs.
			if (tmpDev == dev)
			{
				masterExist = true;
			}

			// All selected devices must share the master's host interface type (iSCSI or not).
			if (tmpDev == null || dev.isISCSI() != tmpDev.isISCSI())
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_select_devices_with_same_host_channel_interfaces", null);
			}

			if (!tmpDevList.contains(tmpDev))
			{
				tmpDevList.add(tmpDev);
			}
		}

		// Check license on devices
		int rv;
		// License result codes: 32 invalid, 33 expired, 34 exceeded; any other value lets creation
		// continue.
		if ((rv = IftLicense.canAddMediaExtent(tmpDevList)) == 32)
		{
			return RaidToolLib.LicenseInvalid(raidcmd);
		}
		else if (rv == 33)
		{
			return RaidToolLib.LicenseExpired(raidcmd);
		}
		else if (rv == 34)
		{
			return RaidToolLib.LicenseExceeded(raidcmd);
		}

		if (!masterExist)
		{
			return RaidToolLib.invalidConfig(raidcmd, "command_lv_must_containd_disks_in_master_device", null);
		}

		// device data init
		try
		{
			dev.initAllDisks();
			dev.initAllLogicalDrives();
			dev.initAllSASs();
			dev.initRemoteMediaExtents();
			dev.initAllMediaExtentId();
		}
		catch (Exception e1)
		{
		}

		ArrayList<ArrayList<Disk>> classiDisksForPool = null;
		ArrayList<ArrayList<ArrayList<Disk>>> classiDisksForPoolExp = new ArrayList<ArrayList<ArrayList<Disk>>>();

		// Sorting gives a fixed processing order by device index, whatever order the user typed.
		Collections.sort(idxs);

		for (int idx : idxs)
		{
			DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD(idx);
			Device tmpDev = session.getDevice();
			int jbodIndex = session.getJBODIndex();

			// tmpDev data init
			try
			{
				tmpDev.setJBODAndEnclosure();
			}
			catch (Exception e1)
			{
			}

			// check disks in dev
			ArrayList<ArrayList<Disk>> cDisks = RaidToolLibVirtual.getClassifiedDisksForPool(
					tmpDev, jbodIndex, 2,
					raidLevel, 1);

			// Every selected device must give at least one disk group; otherwise nothing is
			// created.
			if (cDisks.size() == 0)
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_not_enough_disk_in_device", new String[]{idx + ""});
			}
			// Only the first index that resolves to the master device supplies the groups that
			// create the pool; other sessions of the same device, such as its JBODs, go to the
			// expansion list.
			if (tmpDev == dev && classiDisksForPool == null)
			{
				classiDisksForPool = cDisks;
			}
			else
			{
				classiDisksForPoolExp.add(cDisks);
			}
		}

		try
		{
			int size = -1;
			int assignLD = 0;
			int on_line = 1;
			int stripe = 0;
			int hlun = 0;
			int writePolicy = 0;
			int slot = 0;

			SAS pool = null;

			// Each group either holds one disk, which becomes a spare, or several disks, which
			// become one logical drive that joins the pool.
			for (ArrayList<Disk> ddd : classiDisksForPool)
			{
				if (ddd.size() == 1)
				{
					Disk disk = null;
					try
					{
						disk = ddd.get(0);

						disk.device.addSpareDisk(3, 1, disk);
						disk.device.refreshEIObjectData(disk);
					}
					catch (Exception e)
					{
						// disk is assigned before any call that can throw; it is null here only if
						// ddd.get(0) itself failed.
						return RaidToolLib.Fail(raidcmd, "command_add_spare_drive_failed_for_device", new String[]{Long.toHexString(disk.device.getUID()).toUpperCase()});
					}
				}
				else
				{
					if (dev.isRedundantEnabled())
					{
						// assign to the controller other than the last logical drive's
						ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
						if (lds.size() > 0)
						{
							LogicalDrive ld = lds.get(lds.size() - 1);
							// With redundant controllers, the new drive goes to the controller
							// opposite the most recently listed logical drive (0 <-> 1),
							// alternating ownership.
							slot = 1 - ld.getAssignController();
						}
					}
					else
					{
						slot = 0;
					}
					LogicalDrive ld = null;
					if ((ld = RaidToolLib.createLD(raidcmd, raidLevel, ddd,
							size, slot, writePolicy, on_line, stripe, "", assignLD)) == null)
					{
						return RaidToolLib.Fail(raidcmd, "command_create_ld_failed_on_device", new String[]{Long.toHexString(dev.getUID()).toUpperCase()});
					}
					try
					{
						ld.device.initRemoteMediaExtents();
						ld.device.initAllMediaExtentId();
					}
					catch (Exception e1)
					{
					}

					Object member = RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, hlun);
					if (member instanceof LogicalDrive)
					{
						if (pool == null)
						{
							if (RaidToolLib.isPartitionSAS(dev, ld.getLogicalDriveID(), assignLD))
							{
								return RaidToolLib.invalidStatus(raidcmd, "command_ld_is_container", new String[]{Long.toHexString(ld.getLogicalDriveID()).toUpperCase()});
							}

							// The pool is created once, from the first logical drive that comes
							// back as a local LogicalDrive on the master device; every later drive
							// or remote extent only expands it.
							pool = dev.createAndGetSAS(0L, 0L,
									ld.getLogicalDriveID(), 0,
									0L, ld.getSize(), 0, Device.maxSectionCount[maxSizeOption][0], name);

							// wait until the pool creation has finished
							while (pool.getCreateDeleteState() == 0)
							{
								Thread.sleep(500L);
								pool.device.refreshEIObjectData(pool);
							}

							pool.setVirtualAttribute(pool.getSASIdString());

							// set default space thres
							pool.spaceThres = new SpaceThresholdDes(9);
							int val = 70;
							// Builds 12 threshold entries in pairs, the pair index picked by
							// thresIdx % 2. Values run 70,70, then 95,95, 96,96, 97,97, 98,98,
							// 99,99. Only the first pair uses type 1; the rest use type 2.
							for (int thresIdx = 0; thresIdx < 12; thresIdx++)
							{
								pool.spaceThres.createNew(val, (short) 1, (thresIdx < 2) ? (short) 1 : (short) 2, thresIdx % 2);
								if (thresIdx == 1)
								{
									val = 95;
								}
								else if (thresIdx > 1 && thresIdx % 2 == 1)
								{
									val++;
								}
							}
							try
							{
								dev.setSpaceThreadHold(pool);
							}
							catch (Exception e2)
							{
							}

							// add comments
							try
							{
								pool.setComment(desc);
							}
							catch (Exception e)
							{
							}

							// set distribute mode
							try
							{
								pool.setDistributeDataSection((short) 1);
							}
							catch (Exception e)
							{
							}
						}
						else
						{
							RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
									pool, (LogicalDrive) member, hlun, null);
						}
					}
					else if (member instanceof RemoteMediaExtent)
					{
						// If the first usable member is a RemoteMediaExtent, pool is still null
						// when it is passed here.
						RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
								pool, null, hlun, (RemoteMediaExtent) member);
					}
				}
			}

			for (ArrayList<ArrayList<Disk>> enc : classiDisksForPoolExp)
			{
				for (ArrayList<Disk> ddd : enc)
				{
					if (ddd.size() == 1)
					{
						Disk disk = null;
						try
						{
							disk = ddd.get(0);

							disk.device.addSpareDisk(3, 1, disk);
							disk.device.refreshEIObjectData(disk);
						}
						catch (Exception e)
						{
							return RaidToolLib.Fail(raidcmd, "command_add_spare_drive_failed_for_device", new String[]{Long.toHexString(disk.device.getUID()).toUpperCase()});
						}
					}
					else
					{
						Device d = ddd.get(0).device;

						if (d.isRedundantEnabled())
						{
							ArrayList<LogicalDrive> lds = d.dataManager.getEIObjects(12);
							if (lds.size() > 0)
							{
								LogicalDrive ld = lds.get(lds.size() - 1);
								slot = 1 - ld.getAssignController();
							}
						}
						else
						{
							slot = 0;
						}
						LogicalDrive ld = null;
						if ((ld = RaidToolLib.createLD(raidcmd, raidLevel, ddd,
								size, slot, writePolicy, on_line, stripe, "", assignLD)) == null)
						{
							return RaidToolLib.Fail(raidcmd, "command_create_ld_failed_on_device", new String[]{Long.toHexString(ddd.get(0).device.getUID()).toUpperCase()});
						}
						Object member = RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, hlun);
						if (member instanceof LogicalDrive)
						{
							// Expansion drives on other devices rely on pool already holding the
							// pool built from the master device's disks.
							RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
									pool, (LogicalDrive) member, hlun, null);
						}
						else if (member instanceof RemoteMediaExtent)
						{
							RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
									pool, null, hlun, (RemoteMediaExtent) member);
						}
					}
				}
			}
		}
		catch (EIException e1)
		{
			return RaidToolLib.EIException(raidcmd);
		}
		catch (Exception e1)
		{
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Creates an iSCSI host IQN entry from "create iqn <IQN> <alias> [user= password= target=
	 * target-password= ip= mask=]". Limits are alias 1-16 chars without "/", IQN 1-148, user and
	 * target names 32, and passwords 16. The alias and the IQN must each be unused.
	 */
	private int nonInteractiveIqnCreation(RaidCmd raidcmd, String arrayParms[])
	{
		// parameter check
		Device device = raidcmd.m_device;

		if (!device.isISCSI())
		{
			return RaidToolLib.InvalidTarget(raidcmd, "command_show_iqn_not_support", null);
		}

		// firmware support check
		if (!device.supportIscsiIQN())
		{
			return RaidToolLib.notSupportFW(raidcmd);
		}

		if (arrayParms.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 9)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[9]});
		}
		// get iscsi host id attr and iqn objects from dataManager
		try
		{
			device.getAllISCSIHostAttribute();
		}
		catch (Exception error)
		{ }

		ArrayList<IscsiIQN> aIscsiIQNs = device.dataManager.getEIObjects(30);
		// parse command line parameters
		String hostIQN = arrayParms[1];
		String aliasName = arrayParms[2];

		// strip surrounding quotes from the alias name
		if ((aliasName.startsWith("\"") && aliasName.endsWith("\"")) || (aliasName.startsWith("'") && aliasName.endsWith("'")))
		{
			aliasName = aliasName.substring(1, aliasName.length() - 1);
		}

		// optional parameters
		String userName = "";
		String userPwd = "";
		String targetName = "";
		String targetPwd = "";
		String ip = "0.0.0.0";
		String mask = "0.0.0.0";

		for (int i = 3; i < arrayParms.length; i++)
		{
			if (arrayParms[i].toLowerCase().startsWith("user="))
			{
				userName = arrayParms[i].substring(5);
				// A literal "" or '' given on the command line stands for an empty value.
				if (userName.equals("\"\"") || userName.equals("''"))
				{
					userName = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("password="))
			{
				userPwd = arrayParms[i].substring(9);
				if (userPwd.equals("\"\"") || userPwd.equals("''"))
				{
					userPwd = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("target="))
			{
				targetName = arrayParms[i].substring(7);
				if (targetName.equals("\"\"") || targetName.equals("''"))
				{
					targetName = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("target-password="))
			{
				targetPwd = arrayParms[i].substring(16);
				if (targetPwd.equals("\"\"") || targetPwd.equals("''"))
				{
					targetPwd = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("ip="))
			{
				ip = arrayParms[i].substring(3);
				if (ip.equals("\"\"") || ip.equals("''"))
				{
					ip = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("mask="))
			{
				mask = arrayParms[i].substring(5);
				if (mask.equals("\"\"") || mask.equals("''"))
				{
					mask = "";
				}
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]});
			}
		}

		// parameters validation check
		if (aliasName.equals("") || aliasName.length() == 0)
		{
			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"IQN-alias-name"});
		}
		else if (aliasName.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_iqn_alias_too_long", null);
		}
		else if (aliasName.contains("/"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_in_alias_name", null);
		}
		if (hostIQN.equals("") || hostIQN.length() == 0)
		{
			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"IQN"});
		}
		else if (hostIQN.length() > 148)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_iqn_iqn_too_long", null);
		}
		else if (device.isAliasNameDuplicate(aliasName, hostIQN, false))
		{
			return RaidToolLib.invalidConfig(raidcmd, "Channel_SetAliasNameduplicated", new String[]{aliasName + ""});
		}

		// duplicate check against existing IQNs
		for (IscsiIQN iqn : aIscsiIQNs)
		{
			// The alias is checked before the IQN for each entry, so a conflict on both reports
			// the alias.
			if (aliasName.equals(iqn.getAliasName()))
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_create_iqn_alias_name_exist", new String[]{aliasName + ""});
			}
			else if (hostIQN.equals(iqn.getHostIQN()))
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_create_iqn_exist", new String[]{hostIQN + ""});
			}
		}

		if (userName.length() > 32)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_user_name_too_long", null);
		}
		if (userPwd.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_user_pwd_too_long", null);
		}
		if (targetName.length() > 32)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_target_name_too_long", null);
		}
		if (targetPwd.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_target_pwd_too_long", null);
		}

		// ip mask validation check
		if (ip.length() == 0 || RaidCmd.isValidIp(ip))
		{
			if (mask.length() == 0 || RaidCmd.isValidIp(mask))
			{
				return createIQN(raidcmd, aliasName, hostIQN, userName, userPwd, targetName, targetPwd, ip, mask);
			}
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_mask", null);
		}
		else
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
		}
	}

	
	/**
	 * Set Host Channel Map object.
	 * Resolve the Alias Name or IQN for the filter, then check the
	 * LD/LV, partition, assignment and target id, and map the LUN.
	 * 
	 * @param chScsiId  Target ID
	 */
	private int setMap(RaidCmd raidcmd, int ldlvIdx, long basbatUid, int partIdx,int chPhyID,int chScsiId,int lunId, 
						boolean bSnapshotAlloc, boolean bIsLd, boolean bIsBAS, int primary, String filter, String mask, 
						String name, int filterType, int accessMode, String iqnOrAliasname) {
		// Returns an int status from RaidToolLib or stdOP; every rejected check returns at once,
		// so nothing reaches the device until the channel, partition and target id all pass.
		Device device =  raidcmd.m_device;
		boolean bFlag = false;
		boolean bIsMapping = false;
		Channel[] chs = device.getHostChannel();
		Channel ch = null;
		
		String iqnId = null;
		IscsiIQN selIQN = null;	
		
		try {
			// Refreshes iSCSI host attributes before aliases and IQNs are read; a failed refresh
			// is ignored and the cached objects are used.
			device.getAllISCSIHostAttribute();
		} catch (Exception e) {

		}
		
		if(iqnOrAliasname != null) {
		    boolean match = false;
		    Vector v = null;
			try {
				// Reads the existing LUN entries with 255 for both channel and LUN and 0 for the
				// id; if the read throws, v stays null and the loop below throws.
				v = device.getHostLun(255, 0, 255);	
			} catch(Exception e) {
				
			}

		    // check if it's an already existed alias.
            for (Iterator i = v.iterator(); i.hasNext(); ) {
                LunPackage entry = (LunPackage) i.next(); 
                if (iqnOrAliasname.equals(entry.getName().toString())) {
                	match = true;
                    // An existing alias supplies its host id as the filter, so no IQN lookup is
                    // done and iqnId stays null.
                    filter = entry.getHostId().toString();
                    break; //already have one
                }
            }
            
            if(!match) {
            	// Not a currently existing Alias, 
            	// If the array doesn't support IQN, no way this is a legal Alias
    		    if(!device.supportIscsiIQN()) {
    		        return RaidToolLib.notExist(raidcmd, 
    		        		"command_create_map_no_such_alias_name", 
    		        		new String[] {iqnOrAliasname+""});
    		    }         
                
                // Aliases are searched before IQNs, so a string matching one entry's alias wins
                // over another entry's IQN.
                ArrayList aIQNs = device.dataManager.getEIObjects(30);
                for (int i = 0; i < aIQNs.size(); i++) {
                	selIQN = (IscsiIQN) aIQNs.get(i);
                	
                	if (iqnOrAliasname.equals(selIQN.getAliasName())) {
                		// Found the Alias
                		match = true;
                		break;
                	}
                }
                
                if(!match) {
                	// Still not found the Alias, try IQN then
                    for (int i = 0; i < aIQNs.size(); i++) {
                    	selIQN = (IscsiIQN) aIQNs.get(i);
                    	
                    	if (iqnOrAliasname.equals(selIQN.getHostIQN())) {
                    		// Found the IQN
                    		match = true;
                    		break;
                    	}
                    }
                }
                
            	if(!match) {
	                return RaidToolLib.notExist(raidcmd,
	                        "command_create_map_no_such_alias_name", new String[] {iqnOrAliasname+""});
            	}
            	
    			// selIQN holds the matched entry here; after a miss it would be the last entry,
    			// which is why the not-found check comes first.
    			iqnId=selIQN.getHexIdString();//FC filter/ISCSI iqn id	
    			if(iqnId.length()==0||iqnId.equals(""))
    				return RaidToolLib.invalidParamter(raidcmd, "command_alias_name_invalid", null);
            }           
		}			
		
		for (int i = 0; i < chs.length; i++) {
			if(chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];	
				break;
			}				
		}	
		
		if(ch == null) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_ch", new String[] {chPhyID+""});
		}
		
		ArrayList partList = null;
		ArrayList LDorLV = null;
		int ldlvAssignment = 0;
		int ldlvId = 0;
		
		// Look up the LD/LV and its partitions unless allocating a snapshot that is not a BAS
		if((!bSnapshotAlloc) || bIsBAS) { 
			if (bIsLd) {
				LDorLV = device.dataManager.getEIObjects(12);
				
				LogicalDrive ld = null;
				for (int i = 0; i < LDorLV.size(); i++) {
					if (((LogicalDrive)LDorLV.get(i)).getLogicalDriveID() == ldlvIdx) {
						ld = (LogicalDrive)LDorLV.get(i);
						break;
					}
				}
				
				if(ld != null) {
					ldlvId = ld.getLogicalDriveID();
					// Controller assignment is moved to base 1 so it compares with primary (1
					// primary, 2 secondary); an assignment of 0 gives 1.
					ldlvAssignment = ld.getAssignController() + 1;
					// A drive that is a member of a volume can only be mapped through the volume,
					// except for snapshot allocation.
					if(!bSnapshotAlloc && ld.getLogicalVolumeID() != 0) {
						return RaidToolLib.InvalidTarget(raidcmd,
				        		"command_create_map_lv_member", null);
					}
				}
			} else {
				LDorLV = device.dataManager.getEIObjects(13);
				LogicalVolume lv = null;
				for (int i = 0; i < LDorLV.size(); i++) {
					if (((LogicalVolume)LDorLV.get(i)).getId() == ldlvIdx) {
						lv = (LogicalVolume)LDorLV.get(i);
						break;
					}
				}
				
				if(lv != null) {
					ldlvId = lv.getId();
					ldlvAssignment = lv.getAssignController() + 1;
				}
			}

			try {
				partList =  device.getPartitionAllList(ldlvId);
			} catch (AgentException ae){			
				return RaidToolLib.Fail(raidcmd);	
			} catch (EIException ee) {
				return RaidToolLib.EIException(raidcmd);
			}
			
			// partIdx equal to the list size still passes this check; only larger values are
			// rejected.
			if(partIdx > partList.size()) {
				return RaidToolLib.notExist(raidcmd,
		                "command_create_part_not_found", new String[] {partIdx+""});
			}
		}

		if(ch.getDriveHostMode() != Channel.HOST) {
			return RaidToolLib.InvalidTarget(raidcmd,
					"command_create_not_host_ch", null);		
		}

		int[] idList = null;
		// primary 0 means either controller: the primary id list is tried first, then the
		// secondary, and primary is set to whichever holds chScsiId. idList keeps the list that
		// was searched last and is reused for the LUN scan.
		if(primary == 0 || primary == 1) {
			idList = ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 1;
					bFlag = true;
					break;
				}
			}

		}

		if(!bFlag && (primary == 0 || primary == 2)) {
			idList = ch.getHostIdList(false);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 2;
					bFlag = true;
					break;
				}
			}			
		}

		if(!bFlag) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_target_id", new String[] {chScsiId+""});
		}
		
		/*
		 * An LD/LV assigned to one controller cannot be mapped to the other
		 * unless cross-controller mapping is supported.
		 */
		if (device.isAssignByLocation() && (primary != ldlvAssignment) && 
			(device.support348FW && !device.supportCrossCtlrMap())) 
		{
			return RaidToolLib.InvalidTarget(raidcmd,
					"command_invalid_target_cannot_map_to",
					new String[] {(primary == 1) ? "Primary" : "Secondary"});
		}
		
		// LUN numbers 0 to maxLun-1 are scanned; a lunId of maxLun or above never matches j, so
		// the command reports the LUN as occupied.
		int maxLun =  device.getPage61().getCurrentLuns();
		if(idList != null && idList.length > 0) {
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId) {
					try {
						for (int j = 0; j < maxLun; j++) {
							Vector v = null;
							v = device.getHostLun(ch.getLogicalChannelNumber(),chScsiId, j);	
							if((v != null) && (v.size() > 0)) {
								LunPackage Lun = (LunPackage)v.get(0);
								// With no filter and no IQN, any LUN already in use is skipped; if
								// that LUN is lunId, the continue also skips the mapping, so the
								// result is "occupied".
								if(filter == null && iqnId == null) {
									// no filter lun: this LUN is already in use
									continue;
								}
								// A single unfiltered entry (type 0) holds the whole LUN, so it is
								// skipped and cannot take more filters. A type 2 entry never
								// blocks reuse of its LUN number.
								if(v.size() == 1) {
									if(Lun.getPackageType() == 0) {
										//lun filter is null, can not be mapped more luns.
										continue;
									}
								} else if(Lun.getPackageType() != 2 && Lun.getLunNo() == lunId) {
									return RaidToolLib.InvalidTarget(raidcmd,"command_create_can_not_mapped_again", null);
								}
							}
							
							if(j == lunId) {
								if(bSnapshotAlloc) {
									if(!bIsBAS) {
										if(device.supportIscsiIQN()) {
											if(iqnId != null) {
												filter = iqnId;
											}
										}
										// A snapshot filter needs a value; an empty or missing one
										// becomes the 16-zero id.
										if(filter == null || filter.equals("")) {
											filter = "0000000000000000";
										}
										
										device.addSnapshotLunFilter_mask(ch.getLogicalChannelNumber(), chScsiId, j, 
												filterType, accessMode, basbatUid, mask, filter, name);
									}else {
										// Without filter or IQN the LUN is mapped to everyone;
										// otherwise the given filter wins over the IQN id.
										if(filter == null && iqnId == null) {
											device.setHostLun(ch.getLogicalChannelNumber(),
												chScsiId, j, -1, -1, ldlvId, partIdx);
										} else {
											if(filter != null) {
												device.addHostLunFilter(ch.getLogicalChannelNumber(),
														chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, filter, name);
											} else if(iqnId != null) {
												device.addHostLunFilter(ch.getLogicalChannelNumber(),
														chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, iqnId, name);												
											}
										}
									}
								} else {
									if(filter == null && iqnId == null) {
										device.setHostLun(ch.getLogicalChannelNumber(),
											chScsiId, j, -1, -1, ldlvId, partIdx);
									} else {
										if(filter != null) {
											device.addHostLunFilter(ch.getLogicalChannelNumber(),
													chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, filter, name);
										} else if(iqnId != null) {
											device.addHostLunFilter(ch.getLogicalChannelNumber(),
													chScsiId, j, filterType, accessMode, ldlvId, partIdx, mask, iqnId, name);												
										}
									}		
								}
								bIsMapping = true;
								break;
							}
						}			
					} catch (AgentException ae){			
						return RaidToolLib.Fail(raidcmd);	
					} catch (EIException ee) {
						return RaidToolLib.Fail(raidcmd,"command_add_host_lun_map_fail", null);	
					}
					// Only the first occurrence of chScsiId in idList is processed.
					break;
				}
			}

		}
		
		if(bIsMapping) {
			return RaidToolLib.Successful(raidcmd);
		} else {
			stdOP.setValues("",1,20,
					"command_create_map_lun_num_is_occupied", new String[] {lunId+""}, null, null);
			raidcmd.println(stdOP.getOutput());				
			return stdOP.getRetCode();
		}
	}

	/**
	 * Returns the LD/LV id for a BAS id, or for a BAT id through its parent BAS; returns -1 if
	 * neither id, or the BAT's BAS, is found. Ids compare without regard to case.
	 */
	private int getLdLvIdFromBasBat(RaidCmd raidcmd, String BasBatIdString) {
		int rc = -1;
		ArrayList aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
		ArrayList aBATs = raidcmd.m_device.dataManager.getEIObjects(23);
    	BAS bas = null;
    	BAT bat = null;

    	for (int i=0; i<aBASs.size(); i++) {
    		BAS candidate = (BAS)aBASs.get(i);
    		if (BasBatIdString.equalsIgnoreCase(candidate.getBASIdString())) {
    			bas = candidate;
    			break;
    		}
    	}
    	
    	if (bas == null) {
    		// the parameter is BAT
        	for (int i=0; i<aBATs.size(); i++) {
        		BAT candidate = (BAT)aBATs.get(i);
        		if (BasBatIdString.equalsIgnoreCase(candidate.getBATIdString())) {
        			bat = candidate;
        			break;
        		}
        	}    		 
        	if (bat == null) {
        		return rc;
        	}
    		
        	for (int i=0; i<aBASs.size(); i++) {
        		BAS candidate = (BAS)aBASs.get(i);
        		if (bat.getBASIdString().equalsIgnoreCase(candidate.getBASIdString())) {
        			bas = candidate;
        			break;
        		}
        	}
        	if (bas == null) {
        		return rc;
        	}
        	rc = bas.getLdLvId();
        	return rc;
    	}
    	
    	// get it
    	rc = bas.getLdLvId();
		return rc;
	}
	
	/**
	 * Set Host Channel Map object with new filter group.
	 * Resolve the Alias Name, Group Name, IQN or filter into host ids,
	 * check the channel and target id, then map the LUN for every host id.
	 * 
	 * @param chScsiId  Target ID
	 */
	private int setMapNewFilterGroup(RaidCmd raidcmd, long basbatUid, int chPhyID,int chScsiId,int lunId, 
									 boolean isVV, boolean isSI, boolean bIsGroup, 
									 int primary, String filter, String iqn, String AliasOrGroupname, 
									 int bootable, int priority, int mode) {
		Device device =  raidcmd.m_device;
		boolean bFlag = false;
		boolean bIsMapping = false;
		Channel[] chs = device.getHostChannel();
		Channel ch = null;
		
		String iqnId = null;
		IscsiIQN selIQN = null;	
		
		try {
			device.getAllISCSIHostAttribute();
		} catch (Exception e) {

		}
		
		ArrayList<IscsiIQN> aIQNs = null;
		ArrayList<wwnObject> wwns = null;
		
		// aIQNs stays null without IQN support; the iSCSI alias and IQN branches below would then
		// throw.
		if(device.supportIscsiIQN()) {
			aIQNs = device.dataManager.getEIObjects(30);
		}			
		
		HashSet<String> filters = new HashSet<String>();
		HashSet<String> iqnIds = new HashSet<String>();
		
		for (int i = 0; i < chs.length; i++) {
			if(chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];	
				break;
			}				
		}	
		
		if(ch == null) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_ch", new String[] {chPhyID+""});
		}
		
		if(ch.getDriveHostMode() != Channel.HOST) {
			return RaidToolLib.InvalidTarget(raidcmd,
					"command_create_not_host_ch", null);		
		}
		
		if(AliasOrGroupname != null) {	
			boolean found = false;
			if(ch.isFibreHost()) {
				ArrayList v = new ArrayList();
				try {
				    v = device.dataManager.getEIObjects(DataManager.WWN);
				} catch (Exception e) {
					
				}
			    for (Iterator i = v.iterator(); i.hasNext(); ) {
		    		// Group sets are refreshed before each entry's groups or alias are read.
		    		device.updateAliasGroupSet();
			        wwnObject wwn = (wwnObject)i.next();
			    	wwn.updateGroupSet();
			    	
			    	// A group name collects every matching host id, while an alias stops at the
			    	// first match.
			    	if(bIsGroup) {
			    		String[] grps = wwn.getGroups();
			    		for (int j = 0; j < grps.length; j++) { 	    		
			                if (AliasOrGroupname.equals(grps[j])) {
			                	found = true;
			                	filters.add(wwn.getHostId());
			                }		    			
			    		}
			    	} else if (AliasOrGroupname.equals(wwn.getAliasName())) {
			    		found = true;
			    		filters.add(wwn.getHostId());
		                break; //already have one
			    	}
			    }					
			}
			
			// iSCSI entries are searched only if the Fibre search found nothing.
			if(!found && ch.isNetHost()) {
			    for (int i = 0; i < aIQNs.size(); i++) {
			    	device.updateAliasGroupSet();
			    	selIQN = (IscsiIQN)aIQNs.get(i);
			    	selIQN.updateGroupSet();
			    	if(bIsGroup) {
			    		String[] grps = selIQN.getGroups();
			    		for (int j = 0; j < grps.length; j++) { 			    			
			                if (AliasOrGroupname.equals(grps[j])) {
			                	iqnId = selIQN.getHexIdString();//FC filter/ISCSI iqn id	
			                	if(iqnId.length()==0||iqnId.equals(""))
			                		return RaidToolLib.invalidParamter(raidcmd, "command_name_invalid",
			                				new String[] {bIsGroup?"group":"alias"});
			                	found = true;
			                	iqnIds.add(iqnId);
			                }		    			
			    		}			    		
			    	} else if (AliasOrGroupname.equals(selIQN.getAliasName())) {
		                iqnId = selIQN.getHexIdString();//FC filter/ISCSI iqn id	
		                if(iqnId.length()==0||iqnId.equals(""))
		                	return RaidToolLib.invalidParamter(raidcmd, "command_name_invalid",
		                			new String[] {bIsGroup?"group":"alias"});	
		                found = true;
		                iqnIds.add(iqnId);
		                break; //already have one
			    	}
			    }				
			}
			
			if(!found) {
				return RaidToolLib.notExist(raidcmd,
		                bIsGroup?"command_create_map_no_such_group_name":"command_create_map_no_such_alias_name", new String[] {AliasOrGroupname+""});
			}
		} else if(iqn != null) {
			boolean found = false;
		    for (int i = 0; i < aIQNs.size(); i++) {
		    	selIQN = (IscsiIQN)aIQNs.get(i);
		    	if(iqn.equals(selIQN.getHostIQN())) {
		    		found = true;
		    		break;
		    	}		    	

		    }	
			if(!found) {
				return RaidToolLib.notExist(raidcmd,
		                "command_specified_IQN_does_not_exist", new String[] {iqn+""});
			}
			
			iqnId = selIQN.getHexIdString();//FC filter/ISCSI iqn id	
			if(iqnId.length()==0||iqnId.equals(""))
				return RaidToolLib.invalidParamter(raidcmd, "command_IQN_value_invalid", null);
			iqnIds.add(iqnId);
		} else if(filter != null) {
			filters.add(filter);
		}			

		// Repeats the channel lookup done above; ch is already set and non-null at this point.
		for (int i = 0; i < chs.length; i++) {
			if(chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];	
				break;
			}				
		}
		
		// In a trunk group only the member with the lowest physical channel number may be mapped;
		// for example, with channels 2 and 3 trunked, only 2 is accepted.
		if (ch.isNetHost()) {
			ArrayList trunkGroupList = device.getTrunkGroupByChNum(ch.getPhysicalChannelNumber());
			int minChlNum = -1;
			
			if (trunkGroupList != null && trunkGroupList.size() > 0) {
				for (Object grpMember: trunkGroupList) {
					if (minChlNum == -1 || (minChlNum > ((Channel)grpMember).getPhysicalChannelNumber())) {
						minChlNum = ((Channel)grpMember).getPhysicalChannelNumber();
					}
				}
				
				if (ch.getPhysicalChannelNumber() != minChlNum) {
					return RaidToolLib.invalidConfig(raidcmd, 
							"command_only_the_channel_with_min_phy_channel_number_can_be_mapped", null);
				}				
			}
		}
		
		int[] idList = null;
		if(primary == 0 || primary == 1) {
			idList = ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 1;
					bFlag = true;
					break;
				}
			}

		}

		if(!bFlag && (primary == 0 || primary == 2)) {
			idList = ch.getHostIdList(false);
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId){
					if(primary == 0)
						primary = 2;
					bFlag = true;
					break;
				}
			}			
		}

		if(!bFlag) {
			return RaidToolLib.notExist(raidcmd,
	                "command_show_map_no_such_target_id", new String[] {chScsiId+""});
		}			
		
		boolean isWildCard = true;
		String zerox16 = "0000000000000000";
		HashSet<String> ids = new HashSet<String>();
		
		// iSCSI channels use IQN ids and other channels use filters; a filter given for an iSCSI
		// channel is ignored.
		if(ch.isNetHost()) {
			if(!iqnIds.isEmpty()) {
				ids = iqnIds;
			}
		} else if(!filters.isEmpty()) {
			ids = filters;
		}
		
		// The map counts as a wildcard only if every id is the 16-zero id. With no ids, one empty
		// id is added so the loop still maps once as a wildcard.
		if(!ids.isEmpty()) {		
			for (String id:ids) {
				if(!id.equalsIgnoreCase(zerox16)) {
					isWildCard = false;
					break;
				}
			}
		} else {
			ids.add("");
		}
		
		int mapCount = 0;
		int oriTimeoutType = device.getAgent().getIOTimeoutType();
		int maxLun =  device.getPage61().getCurrentLuns();
		
		if(lunId >= maxLun) {
			stdOP.setValues("",1,20,
					"command_lun_number_not_available", new String[] {lunId+""}, null, null);
			raidcmd.println(stdOP.getOutput());				
			return stdOP.getRetCode();
		}
		
		if(idList != null && idList.length > 0) {
			for (int i = 0; i < idList.length; i++) {
				if(idList[i] == chScsiId) {
					try {
						for (String id:ids) {
							// Host LUNs are reloaded for each id so maps added for earlier ids are
							// seen.
							device.initAllHostLuns();
							for (int j = 0; j < maxLun; j++) {
								Vector<LunPackage> v = null;
								v = device.getHostLun(ch.getLogicalChannelNumber(),chScsiId, j);
								if((v != null) && (v.size() > 0)) {
									// A wildcard map skips every used LUN; if lunId is in use, no
									// map is made for it and the command reports it as occupied.
									if(isWildCard) {
										//no need to check all luns, already have one lun before
										continue;
									}
									if(v.size() == 1) {
										LunPackage Lun = (LunPackage)v.get(0);
										if(Lun.getPackageType() == 0) {
											//lun filter is null, can not be mapped more luns.
											continue;
										} 
									} 
									
									for (LunPackage Lun : v) {
										if(Lun.getPackageType() != 2) {
											if(Lun.getLunNo() == lunId){
												return RaidToolLib.InvalidTarget(raidcmd,"command_create_can_not_mapped_again", null);									
											}											
										}
									}									
								} 
								
								if(j == lunId) {
									int actualLun = -1;
									if(isWildCard) {
										// The actual LUN is chosen by the device; a negative
										// result stops the command, and maps already made for
										// earlier ids remain.
										actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), 
												chScsiId, j, bootable, zerox16);
									} else {
										actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), 
												chScsiId, j, bootable, id);
									}
									
									if(actualLun < 0) {
										return RaidToolLib.Fail(raidcmd, "command_no_available_actual_lun", null);	
									}
									
									// The IO timeout is raised for the add calls; the finally
									// block restores the saved type on every exit, including
									// returns.
									device.getAgent().setIOTimeout(4);
									
									if(isWildCard) {
										device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 
												0, 0, basbatUid, zerox16, zerox16, null, 0);	
									} else {
										// Non-wildcard maps use an all-F mask, so the whole id
										// must match.
										device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 
												0, mode, basbatUid, "FFFFFFFFFFFFFFFF", id, null, priority);
									}
										
									bIsMapping = true;
									mapCount++;
									break;
								}
							}			
						}
					} catch (AgentException ae){			
						return RaidToolLib.Fail(raidcmd);	
					} catch (EIException ee) {
						return RaidToolLib.EIException(raidcmd);	
					} finally {
						device.getAgent().setIOTimeout(oriTimeoutType);
					}
					break;
				}
			}

		}	
		
		// Success requires one map per id; for example, a group of 3 hosts needs mapCount 3.
		if(bIsMapping && mapCount >= ids.size()) { 
			return RaidToolLib.Successful(raidcmd);
		} else {
			stdOP.setValues("",1,20,
					"command_create_map_lun_num_is_occupied", new String[] {lunId+""}, null, null);
			raidcmd.println(stdOP.getOutput());				
			return stdOP.getRetCode();
		}
	}
	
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
	
	


	/**
	 * Maps a partition or snapshot image to a host channel, target and LUN, optionally filtered to
	 * one host. arrayParms[1] is the volume kind, arrayParms[2] its hex id, and arrayParms[3..5]
	 * are the channel, target and LUN. Options start at index 6. Totals of 3 to 11 tokens are
	 * accepted; the 12th token is reported as the invalid one.
	 */
	private int CreateHostLunMapNewFilter(RaidCmd raidcmd, String[] arrayParms, boolean isInit) {
		
		Device device = raidcmd.m_device;
		if(arrayParms.length < 3){
			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		else if(arrayParms.length>11){
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", 
					new String[]{arrayParms[11]+""});
		}
		
		// Reloads device state only when the caller asks. Load failures are ignored, and later
		// lookups run on whatever data is present.
		if (isInit) {
			try {
				if (raidcmd.supportSnapshot()) {
					device.initAllSASAndBASAndBAT();
				}

				device.initAllDisks();
				device.initAllHostLuns();
				device.initAllChannels();
			}
			catch (Exception e) {
			}
		}
		
		ArrayList<BAT> vvs = device.dataManager.getEIObjects(35);
		
		ArrayList<BAT> bats = device.dataManager.getEIObjects(23);
		
		boolean isVV=false,isSI=false, isLD=false; 
		if(arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition"))
			isVV=true;
		else if(arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image"))
			isSI=true;
		else{
			return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", 
					new String[]{arrayParms[1]+""});
		}
		
		int ldlvIdx=-1;
		int ldlvID=-1;
		
		int i=0,partIdx=0;
		long batid=0L;
		BAT bat=null;
		LogicalDrive ld = null;
		if(isVV || isSI){
			try {
				// The id is read as hex, so "1A" gives 26. Any other text is rejected here.
				batid = Long.valueOf(arrayParms[2], 16);
			} 
			catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(
						raidcmd,
						"command_result_invalid_param",
						new String[]{arrayParms[2]+""});
			}
			
			if(isVV){
				// There is no break, so if several entries share the uid, the last one wins.
				for(i = 0; i < vvs.size(); i++){
					if(batid == vvs.get(i).getBATUid()){
						bat = vvs.get(i);
					}//end if
				}//end for
				
				if(bat == null || !bat.isVirtualVolume()){
					
					return RaidToolLib.notExist(raidcmd,"command_partition_not_exist", 
							new String[]{arrayParms[2]+""});
					
				}//end if
			}//end if
			else{
				
				for(i = 0; i < bats.size(); i++){
					if(batid == bats.get(i).getBATUid()){
						bat = bats.get(i);
					}//end if
				}//end for
				
				if(bat == null || !bat.isVirtualSnapshot()){
					
					return RaidToolLib.notExist(raidcmd,"command_snapshot_image_not_exist", 
							new String[]{arrayParms[2]+""});
					
				}//end if
				
			}//end else
		}//end if
		
		// Media extent ids and extended host info are loaded before the remote-assignment check
		// and the host-entry scan below.
		try{
			raidcmd.m_device.initAllMediaExtentId();
			raidcmd.m_device.initAllExtendedHostInfo();
		}catch(Exception e){}
		
		// A partition assigned to a remote subsystem can be mapped only in a CLI mode that allows
		// target mapping.
		if (raidcmd.m_device.isVVAssignedRemote(batid) && !raidcmd.getCLIMode().canDoTargetMapping()) {
                return RaidToolLib.invalidConfig(raidcmd, "command_partition_is_assigned_to_remote_subsystem", null);
        }
		
		// With 3 tokens, the highest-priority channel type present is used. With exactly 4, the
		// type comes from "default=<type>". Any other 4th token is an error.
		if(arrayParms.length<=4){
			String mapType="";
			if(arrayParms.length==3){
				mapType=QuickFunc.getHighestPriorityChannelType(raidcmd.m_device);
			}else if(arrayParms.length==4 && arrayParms[3].startsWith("default=")){
				mapType=arrayParms[3].substring("default=".length());
			}else{
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			try {
				QuickFunc.createDefaultMap(device, batid, null, false, mapType);
			} catch (JobException jobEx) {
				return RaidToolLib.Fail(raidcmd, jobEx);
			}
			return RaidToolLib.Successful(raidcmd);
		}
		
		// The explicit form needs at least channel, target and LUN, which is 6 tokens.
		if(arrayParms.length<6){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		// option prefixes that may not appear in place of the channel, target or LUN
		final String prefixParams[]={"wwn=","iqn=","host=","group=","bootable=","priority=","assign=","mode="};

		int chId=-1,scsiId=-1,lunId=-1;
		Channel chs[] = device.getHostChannel();
		Channel ch=null;
		
		try {
			chId = Integer.parseInt(arrayParms[3]);
			// The channel is matched by its physical number among host channels, and the first
			// match is used.
			for(i=0;i<chs.length;i++){
				if(chs[i].getPhysicalChannelNumber()==chId){
					ch=chs[i];
					break;
				}
			}

			if(ch==null){
				return RaidToolLib.notExist(raidcmd,"command_show_map_no_such_ch", 
						new String[]{arrayParms[3]+""});
				
			}
			
		} 
		catch (NumberFormatException nfe) {
			// The loop stops before the last prefix so that "mode=" gets its own message below.
			// "mode=" must stay the last entry of prefixParams for this split to hold.
			for(i=0;i<prefixParams.length-1;i++){
				if(arrayParms[3].startsWith(prefixParams[i])){
                        return RaidToolLib.invalidConfig(raidcmd,
                                "command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[3] + ""});
				}
			}
			if (arrayParms[3].startsWith(prefixParams[prefixParams.length - 1])) {
                return RaidToolLib.invalidConfig(raidcmd,
                        "command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[3] + ""});
			}
			else {
				return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", new String[]{arrayParms[3]+""});
			}
		}
		
		// check input is a number
		try {
			scsiId = Integer.parseInt(arrayParms[4]);
			// Negative targets are rejected; 0 is allowed.
			if(scsiId<0){
				return RaidToolLib.invalidParamter(
						raidcmd,"command_result_invalid_param", new String[]{arrayParms[4]+""});
			}
		} 
		catch (NumberFormatException nfe) {
			for(i=0;i<prefixParams.length-1;i++){
				if(arrayParms[4].startsWith(prefixParams[i])){
                    return RaidToolLib.invalidConfig(raidcmd,
                             "command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[4] + ""});
				}
			}
			if(arrayParms[4].startsWith(prefixParams[prefixParams.length-1])){
				return RaidToolLib.invalidConfig(raidcmd,
                        "command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[4] + ""});
			}
			else {
				return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", new String[]{arrayParms[4]+""});
			}
		}
		
		// check input is a number
		try {
			lunId = Integer.parseInt(arrayParms[5]);
			
			if ( !"auto".equalsIgnoreCase(arrayParms[5]) ) {
				lunId = Integer.parseInt(arrayParms[5] );
				if(lunId<0){
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[5]+""});
				}
			}
			
		} 
		catch (NumberFormatException nfe) {
			for(i=0;i<prefixParams.length-1;i++){
				if(arrayParms[5].startsWith(prefixParams[i])){
						return RaidToolLib.invalidConfig(raidcmd,
                                 "command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[5] + ""});
				}
			}
			if(arrayParms[5].startsWith(prefixParams[prefixParams.length-1])){
				return RaidToolLib.invalidConfig(raidcmd,
                        "command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[5] + ""});
			}
			else {
				return RaidToolLib.invalidParamter(
					raidcmd,"command_result_invalid_param", new String[]{arrayParms[5]+""});
			}
		}//end catch
		

		int primary=0;
		String wwn=null;
		String mask="FFFFFFFFFFFFFFFF";
		String name=null;
		String AliasOrGroupname=null;
		String iqn=null;
		int bootable=0;
		int priority=3;
		int mode=0;
		
		boolean bWwn=false,bIqn=false,bHost=false,bGroup=false;
		int iBootable=-1, iPriority=-1;
		String parm=null;

		for(i=6;i<arrayParms.length;i++){
			if(arrayParms[i].startsWith("wwn=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// Only one of wwn=, iqn=, host= or group= may appear in a command; a second one is
				// rejected.
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else
					bWwn=true;				
				
				// ch is non-null here because the channel number was resolved above. A WWN filter
				// is allowed only on Fibre or SAS host channels.
				if(!ch.isFibreHost() && !ch.isSASHost()) 
					return RaidToolLib.InvalidTarget(raidcmd,"command_parameter_is_only_used_for_fc_channel", new String[]{
							"wwn"
					});
					
				wwn=arrayParms[i].substring(4);
				// Short ids are left-padded to 16 hex digits: "ABC" becomes "0000000000000ABC".
				// Ids of 16 or more digits are kept as given and left to the hex check below.
				if(wwn.length()<16){
					// left-pad with zeros to 16 hex digits
					wwn = ("0000000000000000" + wwn).substring(wwn.length(), 16 + wwn.length());
					
				}
				wwn=wwn.toUpperCase();
				
				if (!RaidToolLib.checkIsValidFilterHexID(wwn)) {
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i].substring(4)+""});
				}

			}
			else if(arrayParms[i].startsWith("iqn=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else if(!ch.isNetHost())
					return RaidToolLib.InvalidTarget(raidcmd,"command_parameter_is_only_used_for_iscsi_channel", new String[]{
					"iqn"
					});
				else
					bIqn=true;
				
				iqn=arrayParms[i].substring(4);
			}
			else if(arrayParms[i].startsWith("host=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else
					bHost=true;
				
				AliasOrGroupname=arrayParms[i].substring(5);
				// A host alias wrapped in matching double or single quotes has the quotes removed.
				if ((AliasOrGroupname.startsWith("\"") && AliasOrGroupname.endsWith("\"")) || 
					(AliasOrGroupname.startsWith("\'") && AliasOrGroupname.endsWith("\'"))) {
					AliasOrGroupname = AliasOrGroupname.substring(1, AliasOrGroupname.length() - 1);
				}
			}
			else if(arrayParms[i].startsWith("group=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				else
					bGroup=true;
				
				AliasOrGroupname=arrayParms[i].substring(6);
			}
			else if(arrayParms[i].startsWith("assign=")){
					
				if( !device.isRedundantEnabled() )
					return RaidToolLib.notSupportFW(raidcmd, "command_sys_not_support", new String[]{arrayParms[i]+""});

				parm=arrayParms[i].substring(7);
				// The slotA or slotB argument sets primary to 1 or 2. 0 means no controller was
				// named, and assign= is only accepted when redundancy is enabled.
				if(parm.equalsIgnoreCase(ArgString.slotA()))
					primary=1;
				else if(parm.equalsIgnoreCase(ArgString.slotB()))
					primary=2;
				else
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
			else if(arrayParms[i].startsWith("bootable=")){
				if ( !RaidToolLib.isFilterEnabled(raidcmd) ) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				String strBoot=arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				iBootable=i;
				if(strBoot.equalsIgnoreCase("disable"))
					bootable=0;
				else if(strBoot.equalsIgnoreCase("enable"))
					bootable=1;
				else
					return RaidToolLib.invalidParamter(
							raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});

			}
			else if(arrayParms[i].startsWith("mask=") ||
					arrayParms[i].startsWith("type=") ||
					arrayParms[i].startsWith("mode=") ||
					arrayParms[i].startsWith("name=")){
				return RaidToolLib.notSupportFW(raidcmd, "command_sys_not_support", new String[]{arrayParms[i]+""});
			}
			else{
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});				
			}
		}
		
		// Without a host filter, bootable, priority and mode are refused. Index checks use > 0
		// because option indexes are always 6 or more.
		if(!bWwn && !bIqn && !bHost && !bGroup){ //without a host filter, extended LUN options are rejected
			if(iPriority > 0)
				return RaidToolLib.invalidConfig(raidcmd,
						"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iPriority]+""});
			if(iBootable > 0)
				return RaidToolLib.invalidConfig(raidcmd,
						"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iBootable]+""});
			if(mode > 0)
				return RaidToolLib.invalidConfig(raidcmd,
						"command_parameter_is_used_for_extended_lun_functionality", new String[]{"mode"});
		}

		try{
			
			if(bat != null){
				
				BAT batForCreateSAS = bat.getBelongBATForCreateSAS();
				
				ArrayList<ExtendedHostInfo> hostInfos=raidcmd.m_device.dataManager.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove=new ArrayList<ExtendedHostInfo>();
				
				for(i=0;i<hostInfos.size();i++){
					
					ExtendedHostInfo meHostInfo=hostInfos.get(i);
					// Collects host entries bound to this volume, or to the volume it creates its
					// SAS from. If any remain and the CLI mode cannot do target mapping, the user
					// must unassign first.
					if ( meHostInfo.getMediaExtentVolumeId() == bat.getBATUid() || 
							( batForCreateSAS != null && meHostInfo.getMediaExtentVolumeId() == batForCreateSAS.getBATUid())){
						
						hostInfosToRemove.add(meHostInfo);
						
					}//end if
				
				}//end for
				
				if (hostInfosToRemove.size() > 0 && !raidcmd.getCLIMode().canDoTargetMapping()){
	                return RaidToolLib.Fail(raidcmd, "command_target_has_assigned_unassign_first", null);
	            }
				
				boolean bFound = false;
				SAS belongSAS = bat.getBelongSAS();
				
				if(belongSAS != null){
				
					// wait up to 120 seconds for the SAS to come online
					for(int k=120;k>0;k--){
						
						raidcmd.m_device.refreshEIObjectData(belongSAS);
						if(belongSAS.isOnline()){
							
							bFound = true;
							break;
							
						}//end if
						
						try{
							
							Thread.sleep(1*1000);
							
						}catch(Exception e){}//end catch
						
						
					}//end for
				
					if (bFound == false) {
						PromptMessage prompt = new PromptMessage(
								raidcmd,
								"Target might still be in the progress of un-assigning, still want to map? (y or n)");
						if (!prompt.DoAsk("y", "n")) {
							return RaidToolLib.userAbort(raidcmd);
						}//end if
					}
					
				}//end if
			}
		} catch (Exception ie) {
			// Any exception while checking existing assignments or waiting on the SAS fails the
			// whole command.
			return RaidToolLib.Fail(raidcmd);
		}
		
		// WWN and iSCSI host attributes are loaded after validation, just before the mapping that
		// may need them.
		if (isInit) {
			try{
				device.initWWNs();
				device.getAllISCSIHostAttribute();
			}catch(Exception e){}
		}
		
		try {
				
			QuickFunc.setMapNewFilterGroup(
					device, 
					0L,
					batid, 
					chId, 
					scsiId, 
					lunId,
					-1 ,
					isVV,
					isSI,
					bGroup,
					primary, 
					wwn, 
					iqn, 
					name, 
					AliasOrGroupname, 
					bootable, 
					priority, 
					mode, 
					false);

		} catch (JobException exe) {
			// A JobException from the mapping is printed and then reported as the command failure.
			exe.printStackTrace();
		
			return RaidToolLib.Fail(raidcmd, exe);
		}
		
		return RaidToolLib.Successful(raidcmd);
		
	}// end CreateHostLunMapNewFilter
	

	/**
	 * Builds one host LUN mapping. arrayParms[1] is the target kind, arrayParms[2] the target id;
	 * with 3 to 5 args a default map is made, otherwise [3..5] are channel, SCSI id and LUN and
	 * [6..] are key=value options. Returns the status code from RaidToolLib, or nDSID when filter
	 * options lack a host.
	 */
	private int CreateHostLunMap(RaidCmd raidcmd, String[] arrayParms, boolean init) throws JSONException {
		final int nDFID = 1;
		final int nDSID = 20;
		String DMID = "command_result_invalid_param";

		RaidCmd.Timer time = new RaidCmd.Timer(false);
		long start = System.currentTimeMillis();
		// -----------Check-----------------

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		Device dev = raidcmd.m_device;
		final ArrayList aBASs, aLDs, aLVs;
		// Refresh failures are ignored, so the lookups below run on whatever data the device
		// already holds.
		if (init) {
			try {
				if (raidcmd.supportSnapshot()) {
					raidcmd.m_device.initAllSASAndBASAndBAT();
				}
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllLogicalVolumes();
				raidcmd.m_device.initAllDisks();
				raidcmd.m_device.initAllChannels();
				raidcmd.m_device.initAllHostLuns();
			} catch (Exception e) {

			}
		}

		// Object-type codes: 22 BAS, 23 BAT, 12 logical drives, 13 logical volumes.
		aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
		final ArrayList aBATs = raidcmd.m_device.dataManager.getEIObjects(23);
		aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		aLVs = raidcmd.m_device.dataManager.getEIObjects(13);

		boolean bIsLd = false;
		boolean bIsBAS = false;
		boolean bSnapshotAlloc = false;

		// "partition"/"part" and "si"/"snapshot-image" both select the snapshot path; any other
		// kind falls through to the LD/LV path.
		if (arrayParms[1].equalsIgnoreCase("partition")
				|| arrayParms[1].equalsIgnoreCase("part")) {
			bSnapshotAlloc = true;
		} else if (arrayParms[1].equalsIgnoreCase("si")
				|| arrayParms[1].equalsIgnoreCase("snapshot-image")) {
			bSnapshotAlloc = true;
		}

		// A kind matching neither pair leaves bIsLd false, so it is handled as a logical volume.
		if (arrayParms[1].equalsIgnoreCase("logical-drive")
				|| arrayParms[1].equalsIgnoreCase("ld")) {
			bIsLd = true;
		} else if (arrayParms[1].equalsIgnoreCase("logical-volume")
				|| arrayParms[1].equalsIgnoreCase("lv")) {
			bIsLd = false;
		}

		int ldlvIdx = -1;
		int partIdx = 0;
		long BasBatUid = -1;
		BAS bas = null;
		BAT bat = null;
		if (bSnapshotAlloc) {
			long ldlvbasbatID = 0;

			try {
				// On the snapshot path the id is read as hex, e.g. "1A" is 26; on the LD/LV path
				// it is a decimal list index.
				ldlvbasbatID = Long.valueOf(arrayParms[2], 16);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[2] + "" });
			}

			// bIsBAS is never set true here, so only the BAT branch below runs.
			if (bIsBAS) {
				// No break, so the last BAS with a matching uid wins.
				for (int i = 0; i < aBASs.size(); i++) {
					if (ldlvbasbatID == ((BAS) aBASs.get(i)).getBASUid()) {
						bas = (BAS) aBASs.get(i);
					}
				}
				if (bas == null) {
					return RaidToolLib.notExist(raidcmd,
							"command_sys_not_exist",
							new String[] { ldlvbasbatID + "" });
				}

				BasBatUid = bas.getBASUid();

				ldlvIdx = bas.getLdLvId();

				for (int i = 0; i < aLDs.size(); i++) {
					if (((LogicalDrive) aLDs.get(i)).getLogicalDriveID() == bas
							.getLdLvId()) {
						bIsLd = true;
					}
				}
				partIdx = bas.getPartitionTag();

				// only the first logical drive is compared here
				if (aLDs.size() > 0
						&& ldlvIdx == ((LogicalDrive) aLDs.get(0)).getLogicalDriveID()) {
					bIsLd = true;
				}
			}

			else // is BAT
			{
				// No break, so the last BAT with a matching uid wins.
				for (int i = 0; i < aBATs.size(); i++) {
					if (ldlvbasbatID == ((BAT) aBATs.get(i)).getBATUid()) {
						bat = (BAT) aBATs.get(i);
					}
				}

				if (bat == null) {
					return RaidToolLib.notExist(raidcmd,
							"command_create_part_not_found",
							new String[] { ldlvbasbatID + "" });
				}

				BasBatUid = bat.getBATUid();
				BAS tmpBas = null;
				// If no BAS owns this BAT, ldlvIdx stays -1 and partIdx stays 0.
				for (int i = 0; i < aBASs.size(); i++) {
					if (bat.getBASUid() == ((BAS) aBASs.get(i))
							.getBASUid()) {
						tmpBas = (BAS) aBASs.get(i);
						ldlvIdx = tmpBas.getLdLvId();
						partIdx = tmpBas.getPartitionTag();
						break;
					}
				}
			}

			// Reached only with a uid of -1, i.e. an input of "-1" matched an object with that
			// uid.
			if (BasBatUid == -1) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[2] + "" });
			}
		} else {
			// check arrayParms[2]
			try {
				// A negative index passes this parse and is not rejected by the size checks below.
				ldlvIdx = Integer.parseInt(arrayParms[2]);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[2] + "" });
			}

			if (bIsLd) {
				// The index counts positions in the list; it is swapped for the drive's own id
				// once canMap passes.
				if (ldlvIdx >= aLDs.size()) {
					String DMID2 = "command_show_ld_not_found";
					return RaidToolLib.notExist(raidcmd, DMID2,
							new String[] { ldlvIdx + "" });
				}

				LogicalDrive ld = (LogicalDrive) aLDs.get(ldlvIdx);
				if (!ld.canMap()) {
					DMID = "command_cannot_create_map_to_ld";
					return RaidToolLib.invalidStatus(raidcmd, DMID,
							new String[] { ldlvIdx + "" });
				}

				ldlvIdx = ((LogicalDrive) aLDs.get(ldlvIdx)).getLogicalDriveID();
			} else {
				if (ldlvIdx >= aLVs.size()) {
					String DMID2 = "command_show_lv_not_found";
					return RaidToolLib.notExist(raidcmd, DMID2,
							new String[] { ldlvIdx + "" });
				}

				LogicalVolume lv = (LogicalVolume) aLVs.get(ldlvIdx);
				if (!lv.canMap()) {
					DMID = "command_cannot_create_lv";
					return RaidToolLib.invalidStatus(raidcmd, DMID,
							new String[] { ldlvIdx + "" });
				}

				ldlvIdx = ((LogicalVolume) aLVs.get(ldlvIdx)).getId();
			}
		}

		Boolean isForAutoMap = false;
		Boolean isCustomLun = false;
		Boolean isCustomFibreHost = false;
		Boolean isCustomISCSIHost = false;
		Boolean isHLunEnabled = false;

		Boolean isDefaultMap = false;
		int lun = -1;

		String hostName = null;


		JSONObject gResult = new JSONObject();
		int chId = -1, scsiId = -1, lunId = -1, primary = 0;

		boolean bInit = false;
		// Scans every argument, including [0..2], so mapset= and -init are honoured before the
		// option loop. Each mapset= replaces the shared QuickFunc.mapSet, so entries from an
		// earlier command do not leak into this one.
		for (int i = 0; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mapset=")) {
				isForAutoMap = Boolean.parseBoolean(arrayParms[i].substring(7));
				if (QuickFunc.mapSet != null) {
					QuickFunc.mapSet.clear();
				}

				QuickFunc.mapSet = new ArrayList<MapEntry>();
			} else if (arrayParms[i].equalsIgnoreCase("-init")) {
				bInit = true;
			}

		}

		if (init) {
			try {
				raidcmd.m_device.initAllMediaExtentId();
				raidcmd.m_device.initAllExtendedHostInfo();
			} catch (Exception e) {

			}
		}

		// Without automap, a target already assigned to a remote subsystem is refused unless the
		// CLI mode allows target mapping. On the LD/LV path BasBatUid is still -1 here.
		if (!isForAutoMap
				&& raidcmd.m_device.isVVAssignedRemote(BasBatUid)
				&& !(raidcmd.getCLIMode().canDoTargetMapping()))
		{
			return RaidToolLib.invalidConfig(raidcmd,
					"command_partition_is_assigned_to_remote_subsystem", null);
		}

		// Lengths 4 and 5 need arrayParms[3] to start with "default="; with 5, arrayParms[4] is
		// ignored.
		if (arrayParms.length <= 5) {
			// create default map
			String defaultMap = "";
			if (arrayParms.length == 3) {
				defaultMap = QuickFunc.getHighestPriorityChannelType(raidcmd.m_device);
			} else if (arrayParms.length == 4
					&& arrayParms[3].startsWith("default=")) {
				defaultMap = arrayParms[3].substring("default=".length());
			} else if (arrayParms.length == 5
					&& arrayParms[3].startsWith("default=")) {
				defaultMap = arrayParms[3].substring("default=".length());
			} else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}

			try {
				QuickFunc.createDefaultMap(raidcmd.m_device, BasBatUid, null,
						isForAutoMap, defaultMap);
				isDefaultMap = true;
			} catch (JobException e) {
				return RaidToolLib.Fail(raidcmd, e);
			}

			if (isForAutoMap) {
				ArrayList itemList = new ArrayList();
				ArrayList[] valueList = new ArrayList[1];
				valueList[0] = new ArrayList();
				refreshList(dev, QuickFunc.mapSet, isDefaultMap, defaultMap,
						itemList, valueList);

				return RaidToolLib.Successful(raidcmd, "", null, itemList,
						valueList);
			} else {
				return RaidToolLib.Successful(raidcmd);
			}
		} else if (arrayParms.length < 6) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else {
			try {
				chId = Integer.parseInt(arrayParms[3]);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[3] + "" });
			}

			try {
				scsiId = Integer.parseInt(arrayParms[4]);
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[4] + "" });
			}
			// the LUN may be given as "auto"
			try {
				// "auto" leaves lunId at -1 and isCustomLun false.
				if (!"auto".equalsIgnoreCase(arrayParms[5])) {
					lunId = Integer.parseInt(arrayParms[5]);
					isCustomLun = true;

					if (lunId < 0) {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { arrayParms[5] + "" });
					}
				}
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, DMID,
						new String[] { arrayParms[5] + "" });
			}
		}

		String tempString = null;
		String iWwn = null;
		String iMask = "0000000000000000";
		String iName = null;
		String iIqn = null;
		String iAliasOrGroup = null;
		int iType = 0;
		int iChannelMode = 0;
		boolean bChannelMode = false;
		boolean bMask = false;
		boolean bWWN = false;
		boolean bName = false;
		boolean bType = false;
		boolean bIqn = false;
		boolean bHost = false;
		boolean bGroup = false;

		BAT batForCreateSAS;

		// Options start after channel, SCSI id and LUN.
		for (int idx = 6; idx < arrayParms.length; idx++) {
			if (arrayParms[idx].startsWith("wwn=")) {
				// The second isFilterEnabled check below can never fail, because this one already
				// returned.
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bWWN = true;
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.notSupportFW(raidcmd,
							"command_create_sys_not_support_filter", null);
				}

				iWwn = arrayParms[idx].substring("wwn=".length());
				// pad the wwn to 16 hex digits
				if (iWwn.length() < 16) {
					// Left-pads to 16 digits, e.g. "ABC" becomes "0000000000000ABC". Longer values
					// are kept as they are and go to the hex check.
					iWwn = new StringBuilder("0000000000000000").append(iWwn)
							.toString().substring(iWwn.length(),
									16 + iWwn.length());
				}
				iWwn = iWwn.toUpperCase();

				isCustomFibreHost = true;
				hostName = iWwn;

				if (!RaidToolLib.checkIsValidFilterHexID(iWwn)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx].substring(
									"wwn=".length()) + "" });
				}
			} else if (arrayParms[idx].startsWith("iqn=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bIqn = true;
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.notSupportFW(raidcmd,
							"command_create_sys_not_support_filter", null);
				}
				iIqn = arrayParms[idx].substring("iqn=".length());
			} else if (arrayParms[idx].startsWith("host=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bHost = true;
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.notSupportFW(raidcmd,
							"command_create_sys_not_support_filter", null);
				}

				iAliasOrGroup = arrayParms[idx].substring("host=".length());
				// strip surrounding quotes
				if ((iAliasOrGroup.startsWith("\"") && iAliasOrGroup.endsWith("\""))
						|| (iAliasOrGroup.startsWith("'") && iAliasOrGroup.endsWith("'"))) {
					iAliasOrGroup = iAliasOrGroup.substring(1, iAliasOrGroup.length() - 1);
				}
				isCustomISCSIHost = true;
				hostName = iAliasOrGroup;
			} else if (arrayParms[idx].startsWith("group=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				// group= must come after no wwn, iqn, host or group; a wwn/iqn/host given after a
				// group is not checked here.
				if (bWWN || bIqn || bHost || bGroup) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bGroup = true;
				iAliasOrGroup = arrayParms[idx].substring("group=".length());
			} else if (arrayParms[idx].startsWith("mask=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bMask = true;
				iMask = arrayParms[idx].substring("mask=".length());
				// Shorter masks are zero-padded to 16 digits; longer ones fail the length check
				// below.
				if (iMask.length() != 16) {
					int tmpLen = iMask.length();
					for (int i = 0; i < 16 - tmpLen; i++) {
						iMask = "0" + iMask;
					}
				}

				if (iMask.length() != 16
						|| !RaidToolLib.CheckIsValidFilterHexID(iMask, 16)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { iMask + "" });
				}

				// An all-zero mask is refused after padding, so "mask=0" is caught too.
				if (iMask.equalsIgnoreCase("0000000000000000")) {
					return RaidToolLib.invalidConfig(raidcmd,
							"command_host_id_wwn_mask_cannot_set_to_zero", null);
				}
			} else if (arrayParms[idx].startsWith("name=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}

				bName = true;
				iName = arrayParms[idx].substring("name=".length());
			} else if (arrayParms[idx].startsWith("type=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bType = true;
				tempString = arrayParms[idx].substring("type=".length());
				if (tempString.startsWith("include")) {
					iType = 0;
				} else if (tempString.startsWith("exclude")) {
					iType = 1;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { tempString + "" });
				}
			} else if (arrayParms[idx].startsWith("mode=")) {
				if (!RaidToolLib.isFilterEnabled(raidcmd)) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
				bChannelMode = true;
				tempString = arrayParms[idx].substring("mode=".length());

				if (!bSnapshotAlloc) {
					if (tempString.startsWith("read-write")) {
						iChannelMode = 0;
					} else if (tempString.startsWith("read-only")) {
						iChannelMode = 1;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { tempString + "" });
					}
				} else { // swap
					if (tempString.startsWith("read-only")) {
						iChannelMode = 1;
					} else if (tempString.startsWith("read-write")) {
						iChannelMode = 0;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { tempString + "" });
					}
				}
			} else if (arrayParms[idx].startsWith("part=") && !bSnapshotAlloc) {
				try {
					partIdx = Integer.parseInt(arrayParms[idx]
							.substring("part=".length()));
				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
			} else if (arrayParms[idx].startsWith("assign=")) {
				if (dev.isRedundantEnabled()) {
					String assignDest = arrayParms[idx]
							.substring("assign=".length());

					// primary: 1 for slot A, 2 for slot B, 0 when assign= is absent.
					if (assignDest.equalsIgnoreCase(ArgString.slotB())) {
						primary = 2;
					} else if (assignDest.equalsIgnoreCase(ArgString.slotA())) {
						primary = 1;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, DMID,
								new String[] { arrayParms[idx] + "" });
					}
				} else {
					DMID = "command_sys_not_support";
					return RaidToolLib.notSupportFW(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
			} else if (arrayParms[idx].startsWith("bootable=")) {
				// Not support
				return RaidToolLib.notSupportFW(raidcmd,
						"command_sys_not_support",
						new String[] { arrayParms[idx] + "" });
			} else if (arrayParms[idx].startsWith("mapset=")) {
				isForAutoMap = Boolean.parseBoolean(arrayParms[idx].substring(7));
			} else {
				if (arrayParms[idx].equalsIgnoreCase("-init")) {
					bInit = true;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, DMID,
							new String[] { arrayParms[idx] + "" });
				}
			}
		}

		// filter settings (type, mask, name or mode) need a wwn, iqn, host or group
		if ((bType || bMask || bName || bChannelMode)
				&& !(bWWN || bIqn || bHost || bGroup)) {
			stdOP.setValues("", nDFID, nDSID,
					"command_create_map_miss_filter_parameter", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return nDSID;
		}

		// WWN , IQN, HOST is exist . mask set 0xFFFFFFFFFFFFFFFF by default.
		if (((bWWN) || (bIqn) || (bHost) || (bGroup)) && (!bMask)) {
			iMask = "FFFFFFFFFFFFFFFF";
		}

		try {
			// Only a BAT target runs the remote-assignment and online checks.
			if (bat != null) {
				batForCreateSAS = bat.getBelongBATForCreateSAS();

				ArrayList<ExtendedHostInfo> hostInfos = raidcmd.m_device.dataManager
						.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove = new ArrayList<ExtendedHostInfo>();
				for (int i = 0; i < hostInfos.size(); i++) {
					ExtendedHostInfo meHostInfo = hostInfos.get(i);

					// Host info tied to this BAT, or to the BAT it belongs to for SAS creation,
					// means the target is already assigned.
					if (meHostInfo.getMediaExtentVolumeId() == bat.getBATUid()
							|| (batForCreateSAS != null && meHostInfo
									.getMediaExtentVolumeId() == batForCreateSAS
									.getBATUid())) {
						hostInfosToRemove.add(meHostInfo);
					}
				}

				if (!isForAutoMap && hostInfosToRemove.size() > 0
						&& !raidcmd.getCLIMode().canDoTargetMapping())
				{
					return RaidToolLib.Fail(raidcmd,
							"command_target_has_assigned_unassign_first", null);
				}

				SAS belongSAS = bat.getBelongSAS();
				if (belongSAS != null) {
					// wait up to 120 seconds for the target to come online
					int retryTimes = 120;
					boolean bOnline = false;
					// Polls once a second, refreshing the SAS each time, so the wait lasts at most
					// about 120 seconds before the user is asked.
					while (retryTimes > 0) {
						raidcmd.m_device.refreshEIObjectData(belongSAS);
						if (belongSAS.isOnline()) {
							bOnline = true;
							break;
						}

						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}

						retryTimes--;
					}

					if (!bOnline) {
						PromptMessage prompt = new PromptMessage(raidcmd,
								"Target might be un-assigning, still want to map? (y or n)");
						if (!prompt.DoAsk("y", "n")) {
							return RaidToolLib.userAbort(raidcmd);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception in the target checks, including a failed prompt, ends the command as a
			// plain failure.
			return RaidToolLib.Fail(raidcmd);
		}

		if (init) {
			try {
				raidcmd.m_device.initAllChannels();
				raidcmd.m_device.initAllHostLuns();
				raidcmd.m_device.getAllISCSIHostAttribute();
				raidcmd.m_device.initWWNs();
				raidcmd.m_device.updateAliasGroupSet();
			} catch (Exception e) {

			}
		}

		try {
			time.add("CMD");
			QuickFunc.setMap(raidcmd.m_device, ldlvIdx, BasBatUid, partIdx,
					chId, scsiId, lunId, bSnapshotAlloc, bIsLd, bIsBAS,
					bGroup, primary,
					iWwn, iMask, iName, iType, iChannelMode, iIqn,
					isForAutoMap, lun, iAliasOrGroup);
		} catch (JobException exe) {
			exe.printStackTrace();
			return RaidToolLib.Fail(raidcmd, exe);
		}
		time.stop();
		time.print();

		if (isForAutoMap) {
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			// Rewrites the entries that setMap put into the shared mapSet before the list is
			// built. isHLunEnabled is never set true here, so a custom LUN goes to entry.lun and
			// actualLun becomes -1.
			for (MapEntry entry : QuickFunc.mapSet) {
				if (isCustomLun) {
					entry.actualLun = lunId;
					if (isHLunEnabled) {
						entry.lun = getILunByHLun(entry.actualLun, dev);
					} else {
						entry.lun = entry.actualLun;
						entry.actualLun = -1;
					}
				} else {
					entry.actualLun = -1;
					entry.lun = -1;
				}

				// hostName is set by every wwn= or host= option that sets these flags, so mapto is
				// always 1 here.
				if (isCustomISCSIHost || isCustomFibreHost) {
					if (hostName != null) {
						entry.mapto = 1;
					} else {
						entry.mapto = 2;
					}
				}
			}
			refreshList(dev, QuickFunc.mapSet, isDefaultMap, "", itemList,
					valueList);

			return RaidToolLib.Successful(raidcmd, "", null, itemList,
					valueList);
		} else {
			// The page-61 refresh runs only in init mode, and its failures are ignored.
			if (raidcmd.getCLIMode().isInit()) {
				try {
					dev.getPage61().refreshData();
				} catch (Exception e) {

				}
			}
			return RaidToolLib.Successful(raidcmd);
		}
	}

	
	/**
	 * Create Schedule Task handler.
	 * 
	 * @param raidcmd Command input data transfer object.
	 * @return decoded result from the executor of command handler
	 */
	private int CreateScheduleTask(RaidCmd raidcmd, String[] arrayParms) {
		// The overall shape is CREATE <kind> <period> <date/day> <time> <object> scan [options]
		// [targets]. Fewer than 7 tokens cannot hold a full task, and more than 11 is rejected
		// naming the first extra token.
		if(arrayParms.length < 7)
			return RaidToolLib.noRequiredParamter(raidcmd);	
		else if(arrayParms.length > 11)
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[11],});
        
    	Device device = raidcmd.m_device; 
    	int[] vPeriod = null, vPriority = null;
    	long ctlrDateInMilliSec = 0;
    	int tz = 0;
    	// Element 1 of the controller time is its time-zone offset. If reading it fails, the
    	// offset stays 0, so the zone becomes GMT plus a zero offset.
    	try{tz = (Integer) raidcmd.m_device.getTime().get(1);}
    	catch(AgentException | EIException aee){}
    	final String tz1 = "GMT" + SHOW.getTimeZoneString(tz);
    	try
    	{
    		device.initAllDisks();
            device.initAllLogicalDrives();
    		vPeriod = device.getScheduleValueList(20);
    		vPriority = device.getScheduleValueList(12);
    		// Controller time element 0 is in seconds. If any of this fails, ctlrDateInMilliSec
    		// stays 0, vPeriod and vPriority stay null, and the daily and weekly loops below would
    		// throw on them.
    		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(tz1));
            cal.setTimeInMillis(((Long)raidcmd.m_device.getTime().get(0))*1000);
            ctlrDateInMilliSec = cal.getTimeInMillis();
    	}
    	catch(Exception ex){}
        
        int idx = 0;
    	int period = 0;
    	long startDate = 0;
        	
        // The period keyword decides where the time token is: daily uses [2], weekly uses [3] with
        // the weekday in [2], and once uses [2]=YYYYMMDD and [3]=HHMM. idx records the last token
        // consumed.
        if (!arrayParms[1].equalsIgnoreCase("once")) {

            if(arrayParms[1].equalsIgnoreCase("daily")) {
            	period = 86400;
            	if(arrayParms[2].length() != 4)
            	{
            		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            	}
            	else
            	{
            		try
            		{
            			// parseInt rejects non-digits before CheckDateHHMM validates the hour and
            			// minute range.
            			Integer.parseInt(arrayParms[2]);
            			if(!SET.CheckDateHHMM(arrayParms[2]))
                	   		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            		}
                	catch(NumberFormatException nfe)
                	{
                		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
                	}
            		// Builds today's date as YYYYMMDD in the controller's zone, zero-padding month
            		// and day, so it can be joined with the HHMM argument.
            		Calendar ctlrCal = Calendar.getInstance(TimeZone.getTimeZone(tz1));
    	            ctlrCal.setTimeInMillis(ctlrDateInMilliSec);
    	            String mm = String.valueOf((ctlrCal.get(Calendar.MONTH)+1));
    	            String dd = String.valueOf(ctlrCal.get(Calendar.DAY_OF_MONTH));
    	            String dateToday = String.valueOf(ctlrCal.get(Calendar.YEAR)) +
    						(mm.length() < 2 ? "0"+mm : mm) +
    						(dd.length() < 2 ? "0"+dd : dd);
                	startDate = SET.setControllerDateYYYYMMDDHHMM(raidcmd, dateToday, arrayParms[2]);
                	// If the HHMM time has already passed on the controller's clock today, the
                	// first run moves to tomorrow. startDate is in seconds and ctlrDateInMilliSec
                	// in milliseconds, so the latter is divided by 1000.
                	if(startDate <= (ctlrDateInMilliSec/1000))
                		startDate += 86400;
            	}
            	
            	// Replaces the period in seconds with its position in the controller's value list,
            	// counted from index 5 as 1. If no entry matches, period stays at 86400 seconds.
            	for(int i = 5; i < vPeriod.length; i++)
            	{
            		if(period == vPeriod[i])
            		{
            			period = i - 4;
            		}
            	}
            	idx = 3;
            } 
            else if (arrayParms[1].equalsIgnoreCase("weekly")){
            	period = 604800;
            	if(arrayParms[3].length() != 4)
            	{
            		stdOP.setValues("", 1, 3, "command_weekly", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 3;
            	}
            	else
            	{
            		try
            		{
            			Integer.parseInt(arrayParms[3]);
            			if(!SET.CheckDateHHMM(arrayParms[3]))
                	   		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
            		}
                	catch(NumberFormatException nfe)
                	{
                		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
                	}
                	int weekday = 0;
                	try
                	{
                		weekday = Integer.parseInt(arrayParms[2]);
                		if(!((weekday >= 1) && (weekday <= 7)))
                			return RaidToolLib.invalidParamter(raidcmd, "command_week_day", null);
                	}
                	catch(NumberFormatException nfe)
                	{
                		return RaidToolLib.invalidParamter(raidcmd, "command_week_day", null);
                	}
                	Calendar ctlrCal = Calendar.getInstance(TimeZone.getTimeZone(tz1));
                	ctlrCal.setTimeInMillis(ctlrDateInMilliSec);
                	String mm = String.valueOf((ctlrCal.get(Calendar.MONTH)+1));
    	            String dd = String.valueOf(ctlrCal.get(Calendar.DAY_OF_MONTH));
    	            String dateToday = String.valueOf(ctlrCal.get(Calendar.YEAR)) +
    						(mm.length() < 2 ? "0"+mm : mm) +
    						(dd.length() < 2 ? "0"+dd : dd);
                	startDate = SET.setControllerDateYYYYMMDDHHMM(raidcmd, dateToday, arrayParms[3]);
                	// Maps user weekday 1..7 (Monday..Sunday) onto Calendar.DAY_OF_WEEK, where
                	// Sunday is 1: for example 7 (Sunday) becomes 1 and 1 (Monday) becomes 2.
                	weekday = weekday%7 + 1;
                	new Date(startDate*1000);
                	// Same weekday as the controller's today: keep today's time if it is still
                	// ahead, otherwise move one week on.
                	if(weekday == ctlrCal.get(Calendar.DAY_OF_WEEK))
                	{
                		if(startDate <= (ctlrDateInMilliSec/1000))
                			startDate += 604800;	// 86400*7 = 604800
                	}
                	else if(weekday > ctlrCal.get(Calendar.DAY_OF_WEEK))
                		startDate += 86400*(weekday - ctlrCal.get(Calendar.DAY_OF_WEEK));
                	else if(weekday < ctlrCal.get(Calendar.DAY_OF_WEEK))
                	{
                		// Sunday (1) is the smallest DAY_OF_WEEK, so it is reached next week:
                		// today Wednesday (4) gives 8 - 4 = 4 days ahead.
                		if(weekday == 1)
                			startDate += 86400*(8 - ctlrCal.get(Calendar.DAY_OF_WEEK));
                		else
                			startDate += 86400*(weekday - ctlrCal.get(Calendar.DAY_OF_WEEK) + 7);
                	}
                	
            	}
            	// Same conversion as the daily branch. If 604800 is not in the list, the raw
            	// seconds value is kept.
            	for(int i = 5; i < vPeriod.length; i++)
            	{
            		if(period == vPeriod[i])
            		{
            			period = i - 4;
            		}
            	}
            	idx = 4;
            } 
            else if (arrayParms[1].equalsIgnoreCase("monthly")){
            	idx = 4;
            	stdOP.setValues("", 1, 14, "command_monthly", null, null, null);
            	raidcmd.println(stdOP.getOutput());
                return 14;
            }
            else {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]});
            }
        } 
        else {
        	if(arrayParms[2].length() != 8)
        		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", null);
        	else
        	{
        		try
        		{
        			Integer.parseInt(arrayParms[2]);
        			if(!SET.CheckDateYYYYMMDD(arrayParms[2]))
            	   		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", null);
        		}
            	catch(NumberFormatException nfe)
            	{
            		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", null);
            	}
        	}
        	if(arrayParms[3].length() != 4)
            {
        		// A quoted token here means the time was left out and a description string came in
        		// its place.
        		if(arrayParms[3].startsWith("\""))
        		{
        			stdOP.setValues("", 1, 3, "command_once", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 3;
        		}
        		else
        			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            }
            else
            {
            	try
            	{
            		Integer.parseInt(arrayParms[3]);
            		if(!SET.CheckDateHHMM(arrayParms[3]))
            			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
            	}
            	catch(NumberFormatException nfe)
            	{
            		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            	}
            }
        	period = 0;
        	idx = 4;
        	startDate = SET.setControllerDateYYYYMMDDHHMM(raidcmd, arrayParms[2], arrayParms[3]);
        	
        }

        // There must be at least two more tokens after idx: the object type and "scan".
        if(arrayParms.length <= (idx+1)) {
        	stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
        	raidcmd.println(stdOP.getOutput());
            return 3;
        }
        
        // Only a one-time task must start in the future. Daily and weekly tasks were already moved
        // forward above.
        if(startDate <= (ctlrDateInMilliSec/1000) && arrayParms[1].equalsIgnoreCase("once"))
        	return RaidToolLib.invalidParamter(raidcmd, "command_create_schedule_invalid_time", new String[]{arrayParms[2], arrayParms[3]});
        
        int taskType = -1;
        int objType = -1;
        
        idx++;
        
        // Matches by substring, so any token containing "disk" or "ld" followed by one containing
        // "scan" is accepted. Object type 0 means disks and 17 means logical drives.
        if (arrayParms[idx].indexOf("disk") >= 0 && arrayParms[idx + 1].indexOf("scan") >= 0) {
        	taskType = 0;
        	objType = 0;
        }
        else if(arrayParms[idx].indexOf("ld") >= 0 && arrayParms[idx + 1].indexOf("scan") >= 0) {
        	taskType = 0;
        	objType = 17;
        }
        
        if(taskType == -1 || objType == -1)
        {
        	String tmp = "";
        	for(int i = 0; i < arrayParms.length; i++)
        	{
        		if(arrayParms[i].startsWith("\""))
        		{
        			for(int j = i; j < arrayParms.length; j++)
        			{
        				if(j == i)
        					tmp += arrayParms[j];
        				else
        					tmp += (" " + arrayParms[j]);
        			}
        			break;
        		}
        	}
            return RaidToolLib.invalidParamter(raidcmd, "command_create_schedule_not_support_for_schedule", null);
        }

        int[] list =null; // List of choosen object
        int opType =-1; // Assigned by mode
        int priority = 30;
        boolean concurr = true;
        boolean init = false;
        boolean bChooseTarget = false;
        
        ArrayList disks = device.dataManager.getEIObjects(11);
        ArrayList aLDs = device.dataManager.getEIObjects(12);
        String configMode = "index";

        // Options start after the object and "scan" tokens and may come in any order. Any token
        // that has no known prefix is taken as the target list, and only one target (list or
        // target=) is allowed.
        for(int i = idx + 2; i < arrayParms.length; i ++){
        	String param = null;
        	if(arrayParms[i].startsWith("mode="))
        	{
        		param = arrayParms[i].substring(5, arrayParms[i].length());
                if(param.startsWith("continues")) {
                    concurr = false;
                    opType = 17;
                }else if(param.startsWith("one-pass")) {
                    concurr = true;
                    opType = 18;
                }else if(param.startsWith("abort")) {
                    opType = 145;
                } 
                else               
                	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        	else if(arrayParms[i].startsWith("priority="))
        	{
        		param = arrayParms[i].substring(9, arrayParms[i].length());
        		if(param.startsWith("default")) {
                    priority = 30;
                }
                else if(param.startsWith("low"))
                	priority = 0;
                else if(param.startsWith("normal")) {
                	priority = 30;
                }
                else if(param.startsWith("improved")) {
                	priority = 60;
                }
                else if(param.startsWith("high")) {
                	priority = 90;
                }
                else
                	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        	else if(arrayParms[i].startsWith("scan"))
        	{
        		continue;
        	}
        	else if(arrayParms[i].startsWith("init="))
        	{
        		param = arrayParms[i].substring(5, arrayParms[i].length());
        		if(param.equalsIgnoreCase("enable"))
                {
        			init = true;
                }
                else if(param.equalsIgnoreCase("disable"))
                {
                	init = false;
                }
                else
                	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        	else if(!arrayParms[i].startsWith("target="))
            {
        		if(bChooseTarget == true)
                    return RaidToolLib.invalidParamter(raidcmd, "command_target_has_assigned", null);
                else
                	bChooseTarget = true;
        		String[] ids = arrayParms[i].split(",");
        		list = new int[ids.length];
        		int radix = 10;        		
        		/* checking configuration mode */
        		try{
        			int ldidx = -1;
        			if(ids[0].endsWith("\""))
        				ldidx = Integer.parseInt(ids[0].substring(0,ids[0].indexOf("\"")), radix);
        			else
        				ldidx = Integer.parseInt(ids[0], radix);
        			// Uses > rather than >=, so an index equal to the LD count still counts as an
        			// index here and is rejected in the loop below.
        			if(ldidx > aLDs.size())
        				throw new NumberFormatException();
        		} 
        		catch(NumberFormatException nfe){ 
        			radix = 16;
        			try{
        				Integer.parseInt(ids[0], radix);
        				configMode = "id";
        			}
        			catch(NumberFormatException e){
        				// handling the object input error
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ids[0]});
        			}
        		}
        		
        		/* checking input object */
        		for(int j=0;j<ids.length;j++){
        			try{
                		if(ids[j].endsWith("\""))
                			list[j] = Integer.parseInt(ids[j].substring(0,ids[j].indexOf("\"")), radix);
                		else
                			list[j] = Integer.parseInt(ids[j], radix);
        				// check spare disk
        				if(objType == 0){
        					// Disk targets are indexes into the disk list, and each one must have
        					// drive status 9. Negative indexes are not checked here.
        					if(list[j]>=disks.size())
        						return RaidToolLib.notExist(raidcmd, "command_create_disk_not_found_specified", new String[]{String.valueOf(list[j])});
        					Disk d = (Disk)disks.get(list[j]);
        					if(d.getDriveStatus() != 9)
        						return RaidToolLib.invalidParamter(raidcmd, "command_create_select_one_global_spare", null);
        				}
        				else if(objType == 17 && configMode.equals("index")){
        					if(list[j]>=aLDs.size() || list[j] < 0)
        						return RaidToolLib.notExist(raidcmd, "command_remove_ld_specified_not_find", new String[]{String.valueOf(list[j])});
        				}
        			}
        			catch(NumberFormatException nfe){
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ids[j]});
        			}
        		}
            }
        	else
        	{
        		if(bChooseTarget == true)
                    return RaidToolLib.invalidParamter(raidcmd, "command_target_has_assigned", null);
                else
                	bChooseTarget = true;
                	
        		param = arrayParms[i].substring(7, arrayParms[i].length());
        		// For disks, target= picks a disk class instead of a list (spare 18, assigned 25,
        		// eligible 26), which replaces objType. For LDs, only target=all is accepted, and
        		// it leaves list null.
        		if(objType == 0){
        			if(param.equalsIgnoreCase("spare"))
                	{
                		objType = 18;
                	}
                	else if(param.equalsIgnoreCase("assigned"))
                	{
                		objType = 25;
                	}
                	else if(param.equalsIgnoreCase("eligible"))
                	{
                		objType = 26;
                	}
                	else
                		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        		}
        		else if(objType == 17){
        			if(param.equalsIgnoreCase("all"))
                	{
                		continue;
                	}
        			else
                		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        		}
        		else
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        }
        
        // With no target, the disk branch reports tokens [4] to [6], which exist because at least
        // 7 tokens are required.
        if(!bChooseTarget)
        {
        	if(objType == 0)
        		return RaidToolLib.invalidParamter(raidcmd, "command_command_syntax_error", 
        				new String[]{arrayParms[4], arrayParms[5], arrayParms[6]});
        	else if(objType == 17)
        		return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", 
        				new String[]{"Logical Drive index"});
        	else
        		return RaidToolLib.noRequiredParamter(raidcmd);
        }
        
        if(taskType == 0) {
            // Replaces the priority value (0, 30, 60 or 90) with its position in the controller's
            // list, counted from index 3 as 0. If nothing matches, the raw value is passed on.
            for(int i = 3; i < vPriority.length; i++)
        	{
        		if(priority == vPriority[i])
        		{
        			priority = i-3;
        			break;
        		}
        	}
            // Support no choice target to set schedule media-scan
            if(list != null)
            {
	            for(int i = 0; i < list.length; i++) {
	            	try {
	            		// Task list element 0 is passed as the first argument to
	            		// setMediaScanSchedule. A disk is addressed by channel, SCSI ID and LUN;
	            		// an LD by its ID. The loop stops at the first LD that is not good, and
	            		// any schedules already set stay in place.
	            		Vector taskList = device.getScheduledTaskList();
	            		int argList[] = null;
	            		if(objType == 0)
	            		{
	            			argList = new int[3];
	            			Disk disk = (Disk)disks.get(list[i]);
	            			argList[0] = disk.getPhysicalChannelNumber();
	            			argList[1] = disk.getScsiID();
	            			argList[2] = disk.getScsiLun();
	            		}
	            		else if(objType == 17)
	            		{
	            			argList = new int[1];
	            			LogicalDrive ld = null;
	            			if(configMode.equals("index"))
	            				ld = (LogicalDrive)aLDs.get(list[i]);
	            			else
	            				ld = raidcmd.m_device.getLogicalDriveObject(list[i]);
            				// Check LD status before issueing set schedule command
	            			if(!ld.isGood())
	            				return RaidToolLib.invalidStatus(raidcmd, "Schedule_Message_AddScheduleMediaScanFail_SelectedLdIsNotGood", null);
	            			argList[0] = ld.getLogicalDriveID();
	            		}
	            		// startDate is converted back to milliseconds for the device call.
	            		device.setMediaScanSchedule((Integer)taskList.get(0), 0, init, startDate*1000, period, concurr, priority, objType, argList);
	            	}
	            	catch (AgentException ae) {
	    	            return RaidToolLib.EIException(raidcmd);
	    	        }
	    	        catch (EIException ee) {
	    	        	return RaidToolLib.EIException(raidcmd);
	    	        }
	            }
            }
            else
            {
            	try
            	{
            		Vector taskList = device.getScheduledTaskList();
            		// With no explicit list, the schedule is refused once the task list holds 65
            		// or more entries. For all-LD scans, at least one LD must be good.
            		if(taskList.size() >= 65)
            			return RaidToolLib.invalidConfig(raidcmd, "schedule_message_addschedulemediascanfail_too_large", null);
            		// Check LD status
            		int argList[] = null;
            		boolean isExecutable = false;
            		if(objType == 17)
            		{
            			argList = new int[1];
            			argList[0] = 0;
            			for(int a = 0; a < aLDs.size(); a++)
            			{
            				LogicalDrive ld = (LogicalDrive)aLDs.get(a);
            				if(ld.isGood())
            				{
            					isExecutable = true;
            					break;
            				}
            			}
            			if(!isExecutable)
            				return RaidToolLib.invalidStatus(raidcmd, "Schedule_Message_AddScheduleMediaScanFail_NoLdIsGood", null);
            		}
            		device.setMediaScanSchedule((Integer)taskList.get(0), 0, init, startDate*1000, period, concurr, priority, objType, argList);
            	}
            	catch (AgentException ae) {
    	            return RaidToolLib.EIException(raidcmd);
    	        }
    	        catch (EIException ee) {
    	        	return RaidToolLib.EIException(raidcmd);
    	        }
            }
        }
        
        return RaidToolLib.Successful(raidcmd);		
        
    
	}
	
	/**
	 * This method create pool threshold.
	 * 
	 * @param raidcmd Command input data transfer object.
	 * @return decoded result from the executor of command handler
	 */
	private int createPoolThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		if(arrayParms.length < 4)
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	
    	// Expects CREATE <x> <poolID hex> <rules> plus at most one more token.
    	if(arrayParms.length > 4 + 1)
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]});
    	
    	long poolID = 0;
    	try
    	{
    		poolID = Long.parseLong(arrayParms[2], 16);
    	}
    	catch(NumberFormatException nfe)
    	{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]});
    	}
    	// Rules take the form "ratio,policy;ratio,policy". The ratio must be 0..99 and the policy
    	// 1..5. An empty or separator-only string gives zero rules and is rejected.
    	String[] ruleArr = arrayParms[3].split(";");
    	int ruleLen = ruleArr.length;
    	if(ruleLen == 0)
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
    	java.util.List<Integer> ratioList = new java.util.ArrayList<Integer>();
    	java.util.List<Integer> policyList = new java.util.ArrayList<Integer>();
    	for(int i = 0; i < ruleLen; i++)
    	{
    		String ruleStr = ruleArr[i];
    		String[] rule = ruleStr.split(",");
    		if(rule.length != 2)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ruleStr});
    		try
    		{
    			int ratio = Integer.parseInt(rule[0]);
    			int policy = Integer.parseInt(rule[1]);
    			if(ratio < 0 || ratio > 99)
    				throw new NumberFormatException("Out of range");
    			if(policy < 1 || policy > 5)
    				throw new NumberFormatException("Out of range");
    			ratioList.add(ratio);
    			policyList.add(policy);
    		}
    		catch(NumberFormatException nfe)
    		{
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ruleStr});
    		}
    	}
    	Device dev = raidcmd.m_device;
    	// A failure to load the pools is ignored. It then shows up as a null pool, which is
    	// reported as not found.
    	try{dev.initAllSASs();}catch(Exception e){}
		SAS sas = dev.getPoolObject(poolID);
		if(sas == null)
			return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]{arrayParms[2]});
		// Thresholds are applied one at a time and stop at the first failure. Ones already set are
		// not undone.
		for(int i = 0; i < ratioList.size(); i++)
		{
			if(!QuickFunc.setSASThreshold(sas, 1, 0, ratioList.get(i), policyList.get(i)))
				return RaidToolLib.Fail(raidcmd);
		}
    	if(raidcmd.getCLIMode().isInit())
    	{
    		try{sas.refreshData();}catch(AgentException | EIException aee){}
    	}
    	return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Validates a request to add one VV flush entry per disk for a host, then appends them to the
	 * VV's stored flush list. Parameters from index 2 on: VVID in hex, IP address, OS, and for
	 * every OS but ibm-aix a "disk=..." item.
	 */
	private int CreateVVFlushSetting(RaidCmd raidcmd, String[] arrayParms) throws AgentException, EIException
	{
		/**
		 * 1. Check the required parameters.
		 *    a) VVID, IPAddress, OS and, except for IBM AIX, the disk list
		 * 2. Verify the input parameters:
		 *    a) VVID names an existing VV;
		 *    b) IPAddress is a correct IP address format;
		 *    c) OS is one of OS types;
		 *    d) the disk list is given as "disk=..." (not for IBM AIX).
		 * 3. Check if flush setting existing duplication.
		 * 4. Set VV's flush setting.
		 */
		/** 1. Check the required parameters. */
		if(arrayParms.length < 5)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		// ibm-aix takes exactly five parameters, so any sixth one is rejected here before the
		// general limit of six is checked.
		if(arrayParms[4].equalsIgnoreCase("ibm-aix") && arrayParms.length > 5)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
		}
		if(arrayParms.length > 6)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[6] + "" });
		}

		/** 2. Verify the input parameters.*/
		/*Get the specify VV.*/
		Device dev = raidcmd.m_device;
		// VVID is parsed as hexadecimal, e.g. "1A" gives 26; a non-hex value throws
		// NumberFormatException instead of returning an invalid-parameter result.
		BAT vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
		/**a) VVID names an existing VV; */
		if(vv == null)
		{

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
		}

		/**b) IPAddress is a correct IP address format;*/
		if(!RaidToolLib.isIPValid(arrayParms[3], false))
		{
			return RaidToolLib.invalidParamter(raidcmd, "general_output_unknownIP", new String[] { arrayParms[3] + "" });
		}

		/**c) OS is one of OS types.*/
		String osType = arrayParms[4];
		if(!osType.equalsIgnoreCase("windows") && !osType.equalsIgnoreCase("solaris") && !osType.equalsIgnoreCase("linux") && !osType.equalsIgnoreCase("mac") && !osType.equalsIgnoreCase("hp-ux") && !osType.equalsIgnoreCase("ibm-aix"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
		}
		/**d) the disk list is given as "disk=..." (not for IBM AIX).*/
		if(!osType.equalsIgnoreCase("ibm-aix") && arrayParms.length < 6)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if(!osType.equalsIgnoreCase("ibm-aix") && !arrayParms[5].startsWith("disk="))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
		}

		/* Split the disk list; IBM AIX takes none.*/
		String[] diskArr = null;
		if(!osType.equalsIgnoreCase("ibm-aix"))
		{
			// "disk=" with nothing after it splits to one element, so an empty disk list is
			// rejected here.
			if(arrayParms[5].split("=").length == 1)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
			}
			diskArr = arrayParms[5].split("=")[1].split(",");
		}
		else
		{
			diskArr = new String[0];
		}
		
		if (osType.equalsIgnoreCase("windows"))
		{
			for (int i = 0; i < diskArr.length; i++)
			{
				// Only Windows disk entries must be numeric; other OS types accept any disk text.
				if (!Tool.isNumberic(diskArr[i]))
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
				}
			}
		}
		
		// The OS name is normalised to the stored spelling, because the duplicate check below
		// compares stored entries against this value.
		if(arrayParms[4].equalsIgnoreCase("windows"))
		{
			osType = "Windows";
		}
		else if(arrayParms[4].equalsIgnoreCase("solaris"))
		{
			osType = "Solaris";
		}
		else if(arrayParms[4].equalsIgnoreCase("linux"))
		{
			osType = "Linux";
		}
		else if(arrayParms[4].equalsIgnoreCase("mac"))
		{
			osType = "MacOS";
		}
		else if(arrayParms[4].equalsIgnoreCase("ibm-aix"))
		{
			osType = "IBM AIX";
		}
		else if(arrayParms[4].equalsIgnoreCase("hp-ux"))
		{
			osType = "HP-UX";
		}

		/**3. Check if flush setting existing duplication.*/
		/*1) check if specify device existed flush setting or not.  */
		/*2) check if specify disk existed flush setting or not.*/
		if(!vv.getFlushInformationAttribute().equals(""))
		{
			String[] flushSetting = vv.getFlushInformation();
			for(int i = 0; i < flushSetting.length; i++)
			{
				String[]  val = flushSetting[i].split("[,]");
				// Stored entries are "ip,os" or "ip,os,disk". An entry with no disk covers the
				// whole host, so it blocks any new setting for the same IP and OS.
				if(val[0].equalsIgnoreCase(arrayParms[3]) && val[1].equalsIgnoreCase(osType))
				{
					if(val.length > 2)
					{
						for(int j = 0; j < diskArr.length; j++)
						{
							if(diskArr[j].equalsIgnoreCase(val[2]))
							{
								return RaidToolLib.Fail(raidcmd, new JobException(1, "vvFlushSetting_existedWaring"));
							}
						}
					}
					else
					{
						return RaidToolLib.Fail(raidcmd, new JobException(1, "vvFlushSetting_existedWaring"));
					}
				}
			}
		}

		/**4. Set VV's flush setting.*/
		String flushSetStr = "";
		int len = diskArr.length;
		if(len > 0)
		{
			
			for(int i = 0; i < len; i++)
			{
				if (i != 0)
				{
					flushSetStr += ";";
				}
				// Each disk becomes its own entry, e.g. disk=1,2 for Windows gives
				// "ip,Windows,1;ip,Windows,2".
				flushSetStr += (arrayParms[3]+","+osType+","+diskArr[i]);
			}
		}
		else
		{
			flushSetStr += (arrayParms[3]+","+osType);
		}
		
		if(!vv.getFlushInformationAttribute().equals(""))
		{
			flushSetStr = vv.getFlushInformationAttribute() + ";" + flushSetStr;
		}
		// The limit applies to the whole joined list, existing entries included, so an append can
		// fail even when the new part is short.
		if(flushSetStr.length() > 1023)
		{
			return RaidToolLib.Fail(raidcmd, new JobException(1, "vvFlushSetting_exceedLength", new String[]{String.valueOf(1023)}));
		}

		vv.setFlushInformation(flushSetStr.split(";"));
		return RaidToolLib.Successful(raidcmd);
	}



	private int createCloudGateway(RaidCmd raidcmd, String[] arrayParms)
	{
		if( arrayParms.length < 4 )
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if( arrayParms.length > 14 )
		{			
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[14] + "" });
		}
		
		Device dev = raidcmd.m_device;
		SAS pool;
		ArrayList<Device> devs = new ArrayList<Device>();
		devs.add(dev);
		
		if( !dev.isCloudGatewayLicenseSupport() )
		{
			return RaidToolLib.LicenseExpired(raidcmd);
		}
		
		String providerName = "";
		String bucketName = "!!NewBucket!!";
		String accessKey = "";
		String secretKey = "";
		String authCode = "";
		String projectID = "";
		String server = "";
		String blockSize = "64KB";
		String encryption = "False";
		String encryptionKey = "";
		String compression = "False";
		String useSSL = "Disabled";
		String region = "";
		String param = null;
		boolean needRegion = false;
		int secretKeyIdx = 0;
		int authCodeIdx = 0;
		int projectIDIdx = 0;
		
		int index;
		String port = "0";
		
		if( arrayParms[1].equals("") )
		{
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{ arrayParms[1] + "" });
		}
		
		long poolId = Long.parseLong(arrayParms[1],16);
		try
		{
			pool = dev.getSASObject( poolId );
			if( pool.hasCloudGateway() )
			{
				return RaidToolLib.notExist(raidcmd, "command_selected_Pool_cloudgateway_exist", new String[]{ arrayParms[1] + "" });
			}
		}
		catch( Exception e )
		{
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{ arrayParms[1] + "" });
		}
		
		if( pool == null )
		{
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{ arrayParms[1] + "" });
		}
		
		
		if( arrayParms[2].equalsIgnoreCase("Aliyun_Object_Storage_Service") )
		{
			providerName = "Aliyun Object Storage Service";
			needRegion = true;
		}
		else if( arrayParms[2].equalsIgnoreCase("Amazon_S3_Storage") )
		{
			providerName = "Amazon S3 Storage";
			needRegion = true;
		}
		else if( arrayParms[2].equalsIgnoreCase("Google_Cloud_OAuth2.0") )
		{
			providerName = "Google Cloud OAuth2.0";
			needRegion = true;
		}
		else if( arrayParms[2].equalsIgnoreCase("Microsoft_Azure_Storage") )
		{
			providerName = "Microsoft Azure Storage";
		}
		else if( arrayParms[2].equalsIgnoreCase("OpenStack_Swift_Storage") )
		{
			providerName = "OpenStack Swift Storage";
		}
		else if( arrayParms[2].equalsIgnoreCase("KT_uCloud_Storage") )
		{
			providerName = "KT uCloud Storage";
		}
		else
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2] + "" });
		}
		
    	if( !dev.ProviderList.contains( providerName ) )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_not_supported", new String[]{ "the provider is" } );
		}
		
		accessKey = arrayParms[3];
		
		if( accessKey.startsWith("\"") && accessKey.endsWith("\"") )
		{
			accessKey = accessKey.substring(1, accessKey.length() - 1 );
			
		}
		
		if( accessKey.length() > 128 )
		{
			return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "access key" } );
		}
		
		for( int i = 4; i < arrayParms.length ; i++ )
		{
			param = null;
				
			if( arrayParms[i].toLowerCase().startsWith("secretkey=") )
			{
				param = arrayParms[i].substring(10);
				if( param.startsWith("\"") && param.endsWith("\"") )
				{
					param = param.substring(1, param.length() -1);
				}
				
				secretKeyIdx = i;
				
				if( providerName.equalsIgnoreCase("Microsoft Azure Storage") )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				
				secretKey = param;
				if( secretKey.length() > 128 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "secret key" } );
				}
			
				if( secretKey.length() < 1 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("authcode=") )
			{
				param = arrayParms[i].substring(9);
				if( param.startsWith("\"") && param.endsWith("\"") )
				{
					param = param.substring(1, param.length() -1);
				}
								
				authCodeIdx = i;
				
				if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
				{
					authCode = param;
					if( authCode.length() > 128 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "secret key" } );
					}
					
					if( authCode.length() < 1 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("projectid=") )
			{
				param = arrayParms[i].substring(10);
				if( param.startsWith("\"") && param.endsWith("\"") )
				{
					param = param.substring(1, param.length() -1);
				}
								
				projectIDIdx = i;
				
				if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
				{
					projectID = param;
					if( projectID.length() > 128 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "secret key" } );
					}
					
					if( projectID.length() < 1 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("enc=") )
			{
				param = arrayParms[i].substring(4);
				
				if( param.equalsIgnoreCase("enable") )
				{
					encryption = "True";
				}
				else if( param.equalsIgnoreCase("disable") )
				{
					encryption = "False";
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("enc-key=") )
			{
				param = arrayParms[i].substring(8);
				if( param.equals("") )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				encryptionKey = param;
				if( encryptionKey.length() > 128 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "encryption key" } );
				}
				
				if( encryptionKey.length() < 1 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("comp=") )
			{
				param = arrayParms[i].substring(5);
				if( param.equalsIgnoreCase("enable") )
				{
					compression = "True";
				}
				else if( param.equalsIgnoreCase("disable") )
				{
					compression = "False";
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}		
			}
			else if( arrayParms[i].toLowerCase().startsWith("ssl=") )
			{
				param = arrayParms[i].substring(4);
				if( param.equalsIgnoreCase("enable") )
				{
					useSSL = "Required";
				}
				else if( param.equalsIgnoreCase("disable") )
				{
					useSSL = "Disabled";
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}	
			}
			else if( arrayParms[i].toLowerCase().startsWith("server=") )
			{
				param = arrayParms[i].substring(7);
				if( param.split("/").length < 2 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				try
				{
					String server1_ip = "";
					String server2_ip = "";
					
					if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
					{
						if( param.split(":").length != 2 )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
						}
				
						server1_ip = param.split(":")[0].split("/")[0];
						port = param.split(":")[0].split("/")[1];
						server2_ip = param.split(":")[1].split("/")[0];
						if( !param.split(":")[1].split("/")[1].equals("443") && providerName.equalsIgnoreCase("Google Cloud OAuth2.0") )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
						}
					}
					else
					{
						if( param.split("/").length != 2 )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
						}
					
						server1_ip = param.split("/")[0];
						port = param.split("/")[1];
					}
					
					if( providerName.equalsIgnoreCase("OpenStack Swift Storage") )
					{
						if( Tool.isIllegalcharacter( server1_ip ) || !RaidCmd.isValidIp( server1_ip ) )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_invalid_ip_address", null );
						}	
					}
					else
					{
						if( Tool.isIllegalcharacter( server1_ip ) || Tool.isIllegalcharacter( server2_ip ) )
						{
							return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_Illegalcharacter", new String[]{ arrayParms[i] + "" });
						}	
					}
					
					if( !Tool.isNumberic( port ) )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
				}
				catch( Exception e )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				server = '\"' + providerName + '\"' + ":" + param;
			}
			else if( arrayParms[i].toLowerCase().startsWith("region=") )
			{
				param = arrayParms[i].substring(7);
				index = Integer.valueOf(param);
				if( !needRegion )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				else
				{
					if( dev.supportNewRegion() )
					{
						region = dev.getRegionStringbyProviderNew(providerName, index);
					}
					else
					{
						region = dev.getRegionStringbyProviderOld(providerName, index);
					}
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("blocksize=") )
			{
				param = arrayParms[i].substring(10);
				if( !param.equals("") )
				{
					blockSize = param;
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("dr=") )
			{				
				param = arrayParms[i].substring(3);
				bucketName = "!!DR!!" + param;
			}
			else
			{
				return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[]{ arrayParms[i] + "" });
			}
		}
		
		if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
		{
			if( secretKeyIdx == 0 || authCodeIdx == 0 || projectIDIdx == 0 )
			{
				return RaidToolLib.IncompleteCmd( raidcmd );
			}
		}
		else if( secretKeyIdx == 0 && !providerName.equalsIgnoreCase("Microsoft Azure Storage") )
		{
			return RaidToolLib.IncompleteCmd( raidcmd );
		}
		
		if( encryption.equalsIgnoreCase("true") && encryptionKey.equalsIgnoreCase("") )
		{
			return RaidToolLib.noRequiredParamter( raidcmd, "command_require_parameter", new String[]{ "enckey={key}" } );
		}
		else if( encryption.equalsIgnoreCase("false") && !encryptionKey.equalsIgnoreCase("") )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ "enckey={key}" } );
		}
		
		String ALIAttribute;
		if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
		{
			ALIAttribute = new String("\"" + accessKey + "\":\"" + secretKey + "\":\"" + projectID + "\":\"" + authCode + "\"");
		}
		else if( providerName.equalsIgnoreCase("Microsoft Azure Storage") )
		{
			ALIAttribute = new String("\"" + accessKey + "\"");
		}
		else
		{
			ALIAttribute = new String("\"" + accessKey + "\":\"" + secretKey + "\"");
		}
		
		boolean isSupportCloudProviderKeyEncryption = false;
		Agent agent = dev.getAgent();
		try {
			isSupportCloudProviderKeyEncryption = agent.isSupportCloudProviderKeyEncryption(raidcmd.m_device.uid);
		} catch (Exception e) {

		}
		
		String encrytedKey;	
		if(isSupportCloudProviderKeyEncryption) {			
			encrytedKey = encryptKeys(ALIAttribute);
		} else {
			encrytedKey = ALIAttribute;
		}
		
		HashMap<String, Integer> attrID = pool.getAttrKeyToID();
		String cgKey = "";
		String[] val = new String[1];
		
		for( int j=0; j<10; j++ )
		{
			if( ( j == 5 && encryption.equalsIgnoreCase("false") ) || ( j == 8 && !needRegion ) )
			{
				continue;
			}
			
			cgKey = dataServiceCode.cloudGateway_Pool[j];
			cgKey = cgKey.replace("[ProviderID]", SAS.providerID);
			cgKey = cgKey.replace("[BucketID]", SAS.bucketID);
					
			if( j == 0 )
			{
				val[0] = SAS.bucketID;
			}
			else if( j == 1 )
			{
				val[0] = server;
			}
			else if( j == 2 )
			{
				val[0] = encrytedKey;
			}
			else if( j == 3 )
			{
				val[0] = useSSL;
			}
			else if( j == 4 )
			{
				val[0] = blockSize;
			}
			else if( j == 5 )
			{
				val[0] = encryptionKey;
			}
			else if( j == 6 )
			{
				val[0] = encryption;
			}
			else if( j == 7 )
			{
				val[0] = compression;
			}
			else if( j == 8 )
			{
				val[0] = region;
			}
			else if( j == 9 )
			{
				val[0] = bucketName;
			}
			
			try{
				// Update attriID list
				pool.updateCloudGatewayAttrID(null, cgKey);

				dev.setDataServiceAttrOneKeyMultiValue( pool, cgKey, val, pool.getTierAttrGenNum(), new Integer[]{ attrID.get(cgKey) } );
			}
			catch( Exception e )
			{
				Tool.printDebugMsg("Exception happened in Setting Pool Attribute..." + cgKey, e);
				e.printStackTrace();
				try {
					//Update attriID list
					pool.updateCloudGatewayAttrID(null, cgKey);
					// keys are not written to the log
					Tool.printInfoMsg("Retry to create cloud provider in Setting Pool Attribute:" + cgKey + "/" + ( ( j == 2 || j == 5 ) ? "******" : val[0] ));
					dev.setDataServiceAttrOneKeyMultiValue( pool, cgKey, val, pool.getTierAttrGenNum(), new Integer[]{ attrID.get(cgKey) } );
				} catch(Exception reet) {
					Tool.printDebugMsg("Retry exception happened in Setting Pool Attribute..." + cgKey, reet);
					reet.printStackTrace();
					return RaidToolLib.Fail(raidcmd, "command_set_cloudgateway_failed", new String[]{ "" });
				}
			}
		}
		
		if( raidcmd.getCLIMode().isInit() )
		{
			try {
				pool.initAttribute();
			} 
			catch (Exception e) 
			{
				Tool.printDebugMsg("Exception happened in init Pool Attribute...", e);
			}
		}
		
		return RaidToolLib.Successful( raidcmd );
	}
	
    private String encryptKeys(String originalKeys)
    {
    	String shiftedStringBeforeConvertToBase64 = encryption_shift(originalKeys);
    	
    	String base64 = DatatypeConverter.printBase64Binary(shiftedStringBeforeConvertToBase64.getBytes(StandardCharsets.UTF_8));
    	
    	String shiftedStringAfterConvertToBase64 = encryption_shift(base64);
    	
    	return shiftedStringAfterConvertToBase64;
    }

    private String encryption_shift(String unshiftKeys)
    {
    	final int times = unshiftKeys.length()/4;    	
    	byte[] bytes = unshiftKeys.getBytes(StandardCharsets.UTF_8);
    	
        for (int i = 0; i < times; i++)
        {
        	final int firstChar = i*4;
        	final int lastChar = (i + 1) * 4 - 1; 

        	if ( i % 2 == 0)
        	{
        		//swap key[i*4], key[(i+1)*4 - 1]
        		swapTwoChar(bytes, firstChar, lastChar);
        		//swap key[i*4 + 1], key[(i+1)*4 - 2]
        		swapTwoChar(bytes, firstChar + 1, lastChar - 1);
        	}
        	else
        	{
        		//swap key[i*4], key[(i+1)*4 - 2]
        		swapTwoChar(bytes, firstChar, lastChar - 1);
        		//swap key[i*4 + 1], key[(i+1)*4 - 1]
        		swapTwoChar(bytes, firstChar + 1, lastChar);
        	}
        }
        
        String ret = new String(bytes, StandardCharsets.UTF_8);
        
        return ret;
    }
    
    private void swapTwoChar(byte[] bytes, int i, int j)
    {    	
    	byte swapByte = bytes[i];
    	bytes[i] = bytes[j];
    	bytes[j] = swapByte;
    }
	private int CreateActionLog( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 2 )
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if( arrayParms.length > 5 )
		{			
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4] + "" });
		}
		
		Device dev = raidcmd.m_device;
		ArrayList<Device> devs = new ArrayList<Device>();
		devs.add(dev);
		String[] valueArr = new String[0];
		String[] list = new String[0];
		String[] temp = new String[0];
		String param = "";
		String param2 = "";
		int valNameIdx = -1;
		int ValueIdx = -1;
		int userType = 2;
		boolean islastLog = false;
   		int i;
		
   		int LogID = Integer.parseInt( arrayParms[1], 16);
   		
		for( i = 2; i < arrayParms.length; i++ )
		{
			param = null;
			
			if( arrayParms[i].toLowerCase().startsWith("valuelist=") )
			{
				param = arrayParms[i].substring(10);
				if( ( param.startsWith("\"") && param.endsWith("\"") ) || 
					( param.startsWith("'")  && param.endsWith("'") )
				  )
				{
					param = param.substring(1, param.length() -1);
				}
				ValueIdx = i;
				temp = param.split(",,");
				
				try
				{
					list = new String[temp.length];
					for( int j=0; j< temp.length; j++ )
					{
						param2 = temp[j];
						if( ( param2.startsWith("\"") && param2.endsWith("\"") ) || 
							( param2.startsWith("'") && param2.endsWith("'") )
						  )
						{
							param2 = param2.substring(1, param2.length() -1);
						}
						list[j] = param2;			
					}
					
					valueArr = list;
				}
				catch( Exception e )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				
			}
			else if( arrayParms[i].toLowerCase().startsWith("usertype=") )
			{
				param = arrayParms[i].substring(9);
				int level = 2;
				try
				{
					level = Integer.parseInt( param );
					if( level < 0 || level > 2 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
					userType = level;
				}
				catch( Exception e )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("-i") )
			{
				islastLog = true;
			}
			else
			{
				return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
			}
		}
		
		EventGenerater evt = new EventGenerater(dev);
		
		try
		{
			evt.genActionLogData( LogID, valueArr, userType, islastLog );
		}
		catch( Exception e )
		{
			return RaidToolLib.Fail( raidcmd, "command_create_actionlog_failed", new String[]{ "" } );
		}

		return RaidToolLib.Successful(raidcmd);
	}
	

	/**
	 * Builds and stores one schedule from a command line. Positions: 2 is the name, 3 the type, 4
	 * the comma-separated target ids, 5 the start date as YYYYMMDD, 6 the start time as HHMM, and
	 * 7 onward are key=value options. Between 7 and 15 tokens are accepted. Every early return
	 * goes out before anything is added to the schedule manager, so a rejected command stores
	 * nothing.
	 */
	private int createHostScheduleTask(RaidCmd raidcmd, String[] arrayParms)
	{
		if(arrayParms.length < 7)
			 return RaidToolLib.noRequiredParamter(raidcmd);
		// Only the token at index 14, the first one past the limit, is echoed in the error.
		if(arrayParms.length > 15)
		{
			 return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[14]+""});
		}				
		Device dev = raidcmd.m_device;
		ArrayList<Device> devs = RaidToolLib.getDevicePool();
		int startYear = 0;
	    int startMonth = 0;
	    int startDate = 0;
	    int startHour = 0;
	    int startMinute = 0;
        int endYear = 0;
        int endMonth = 0;
        int endDate= 0;
        int endHour = 23;
        int endMinute = 59;
        String scheduleType = "";
        String bu_type = "";
        int backUpTimeInterval = -1;
	    // The purge defaults are a time rule with unit 3 (week) and amount 7. They apply when no
	    // purge or purge-number option is given.
	    int pruneRuleUnit = 3;
	    int pruneRuleAmount = 7;
	    String pruneRuleType = "time";
	    boolean needPruneRule = false;
        boolean isRepeat =  true;
        boolean isTakeOnce =  true;
        boolean isDaily    = true;
        boolean isRecurringWeekDay = false;
        boolean isRecurringFortnightDay = false;
        boolean isRecurringDaysOfMonth = false;
        boolean isMoreThanWeek = false;
        boolean isMoreThanMonth = false;
        JSONObject weekDaysObj = new JSONObject();
        JSONObject fortnightDaysObj = new JSONObject();
        JSONObject monthDaysObj = new JSONObject();
        String scheduleName = null;
        JSONArray AuthDataList = new JSONArray();
        ArrayList<BAT> selectVVList = new ArrayList<BAT>();
        JSONArray vvIdList = new JSONArray();
        // 0 = high, 1 = normal, 2 = low
        int priority = 1;
        
        // An index of -1 means the option was not seen. A non-negative index is where the option
        // sits in arrayParms, so later checks can quote that token back.
        int pruneRuleUnitIdx = -1;
        int pruneRuleAmountIdx = -1;
        int dayIdx = -1;
        int hasEndTimeIdx = -1;
        scheduleName = arrayParms[2]; 
        // Strips one pair of matching outer quotes, either double or single, so the quotes are not
        // stored as part of the name.
        if ((scheduleName.startsWith("\"") && scheduleName.endsWith("\"")) || (scheduleName.startsWith("'") && scheduleName.endsWith("'")))
        	scheduleName = scheduleName.substring(1, scheduleName.length()-1); 
        
        // The type token fixes both the stored scheduleType and the ScheduleThread bu_type. Only
        // the snapshot-producing types set needPruneRule, and that flag is what later allows purge
        // and purge-number.
        if(arrayParms[3].equalsIgnoreCase("si"))
        {
        	scheduleType = "snapshot";
        	bu_type =  ScheduleThread.TYPE_CREATEBAT;
        	needPruneRule = true;
        }
        else if(arrayParms[3].equalsIgnoreCase("cloud-si"))
        {
        	scheduleType = "cloudsnapshot";
        	bu_type =  ScheduleThread.TYPE_CREATECLOUDBAT;
        	needPruneRule = true;
        }
        else if(arrayParms[3].equalsIgnoreCase("async"))
        {
        	scheduleType = "vvmirror";
        	bu_type =  ScheduleThread.TYPE_STARTSYNCA;
        }
        else if(arrayParms[3].equalsIgnoreCase("async-si"))
        {
        	scheduleType = "vvmirror";
        	bu_type =  ScheduleThread.TYPE_STARTSYNCASNAP;
        	needPruneRule = true;
        }
        else if(arrayParms[3].equalsIgnoreCase("copy"))
        {
        	scheduleType = "vvcopy";
        	bu_type =  ScheduleThread.TYPE_VOLCOPY;
        }
        else if(arrayParms[3].equalsIgnoreCase("tier-migrate"))
        {
        	scheduleType = "tiermigra";
        	bu_type =  ScheduleThread.TYPE_SASTIERMIGRATE;
        }
        else{
        	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[3]+""});
        }
        // Target ids are hexadecimal and separated by commas. For copy and tier-migrate only the
        // first id is used.
        String[] targetIdList = arrayParms[4].split(",");
        
    	ArrayList smpList = null;
    	SMP selectedVC = null;
        if(bu_type.equals(ScheduleThread.TYPE_CREATEBAT) || bu_type.equals(ScheduleThread.TYPE_CREATECLOUDBAT))
        {
        	for(int cnt = 0; cnt < targetIdList.length; cnt++)
        	{
        		// Ids are parsed in base 16. One unknown id rejects the whole command, and the
        		// error names that id.
        		long vvId = Long.parseLong(targetIdList[cnt], 16);
        		BAT vv = QuickFunc.getBAT(devs, vvId);
        		if(vv == null){
        			return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{targetIdList[cnt]+""});
        		}
        		selectVVList.add(vv);
        	}
            if( selectVVList.size() == 0){
            	return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[4]+""});
            }
            
            for(int i=0; i<selectVVList.size(); i++){
            	String devIpbyOutband = "";
            	String devIpbyInband = "";
            	BAT vv = selectVVList.get(i);
                // A snapshot set object is derived for each volume so its BAS uid can go into the
                // auth data for that volume.
                BAS bas = QuickFunc.createSSOfSI(vv.device, vv.getOwnSAS(), vv);
                // The agent address fills the inband or the outband slot depending on how the
                // agent is connected. When it is inband, the outband slot falls back to the
                // agent's separate outbandIp.
                if(dev.getAgent().inband)
                {
                	devIpbyInband = dev.getAgent().ip;
                }
                else
                {
                	devIpbyOutband = dev.getAgent().ip;
                }
                
                if(devIpbyOutband.equals(""))
                {
                	devIpbyOutband = dev.getAgent().outbandIp;
                }
                AuthDataList = SchedulerLib.setScheduleAuthData(AuthDataList,devIpbyOutband, devIpbyInband, vv.getDeviceID(),
                			vv.getSASUid(), bas.getBASUid(), raidcmd.m_strPasswd);
                JSONObject Obj = new JSONObject();
                try
                {
	                Obj.put("vvId", vv.getBATIdString());
	                vvIdList.put(Obj);
                }
                catch(Exception e)
                {
                }
            }
            // This is a second pass over the same volumes. Each volume's BAS must already have its
            // own pool threshold or get a default one created. The first volume where neither
            // holds rejects the command, which happens before any schedule is stored.
            for(Object obj : selectVVList){
                BAT vv = (BAT) obj;
                BAS bas = QuickFunc.createSSOfSI(vv.device, vv.getOwnSAS(), vv);
                if(QuickFunc.isOwnPoolWithThreshold(bas))
                 	continue;
                else if(QuickFunc.createDefaultThreshold(bas))
                 	continue;
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{vv.getBATIdString().toUpperCase()+""});
            }
        }
        else if(bu_type.equals(ScheduleThread.TYPE_STARTSYNCA) || bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
        {
        	smpList = getSelectedVMs(devs, dev.getUID(), dev.getAgent().ip, targetIdList);
        	if(smpList.size() == 0){
    			return RaidToolLib.notExist(raidcmd, "command_show_vm_not_found", new String[]{arrayParms[4]+""});
    		}
        	else{
        		// args holds one row per mirror pair, in the same order as smpList. The second
        		// loop below reads it by that same index.
        		ArrayList<Device> slaveList = new ArrayList();
        		String[][] args = new String[smpList.size()][];
    			for(int i=0;i<smpList.size();i++){
    				SMP smp = (SMP)smpList.get(i);
    				if(smp != null){
        				BAS dstBAS_TakeSI = null;
        				String dstBASIdForTakeSI = null;
            			int dstDeviceUid = smp.getDstSMSSubsytemUid();
            			Device slave = QuickFunc.getDeviceByUidForAllKind(devs, dstDeviceUid);
            			if(slave != null)
            			{
            				slaveList.add(slave);
            			}
            			// The destination volume is looked up on the source pair's device first
            			// and then on the slave device. It is an error only if neither has it.
            			BAT dstVV = smp.device.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
            			if(dstVV == null){
            				if(slave != null)
            				{
            					dstVV = slave.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
            				}
            			}
            			if(dstVV == null){
            				return RaidToolLib.notExist(raidcmd, "command_show_vm_not_found", new String[]{arrayParms[4]+""});
            			}
            			SAS dstSAS = dstVV.getOwnSAS();
            			// When the destination lives on another known device, that device's copy
            			// of the volume and its pool take precedence over the local lookup.
            			if(dstDeviceUid != 0 && slave != null)
            			{
	            			dstVV = slave.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
	            			dstSAS = dstVV.getOwnSAS();
            			}
            			
                		String slaveIP = "";
                		String slavePwd = "";
                		String slaveUid = "";
                		String basUid = "";
                		// reuse the recorded take-SI BAS, otherwise find or create one on the destination device
            			if(!smp.getTargetBASForTakeSIAttribute().equals("") && smp.getTargetBASForTakeSIAttribute().length() != 0 && smp.getSrcBASForAsync() != null){
            				try{
            					// A malformed recorded id is only logged, and basUid stays empty.
            					basUid = String.valueOf(Long.parseLong(smp.getTargetBASForTakeSIAttribute(), 16));
            				}
            				catch(Exception e){
            					Tool.printDebugMsg("BASForTakeSI", e);
            				}
            			}
            			else{
            				try{
                				Device device = smp.device;
                				if(slave != null)
                				{
                					device = slave;
                				}
                				if(device != null)
                				{
                					// This reuses an existing snapshot BAS for the destination
                					// volume and creates one only when none is found.
                					dstBAS_TakeSI = device.getBASForSnapshotByVVUid(smp.destinationSMS.getAffLogicalMediaId());
                					if(dstBAS_TakeSI == null){
                						dstBAS_TakeSI = device.createAndGetBASForAsyncTakeSI(dstSAS.getSASUid(), smp.destinationSMS.getSMSUid(), smp.destinationSMS.getAffLogicalMediaId(), 9, dev.getMaxBATPerBAS(), false);
                					}
                				}
                				Tool.printDebugMsg("dstBAS_TakeSI complete " + (dstBASIdForTakeSI = dstBAS_TakeSI.getBASIdString()));
                				if(dstBASIdForTakeSI != null && dstBASIdForTakeSI.length() != 0){
                					// The new BAS id is recorded as attribute 16 of the pair, so
                					// later runs take the reuse branch above.
                					smp.setAttribute(dataServiceCode.virtualObjAttribute[16], dstBASIdForTakeSI);
                				}
        						smp.initAttribute();
        						// Any failure in this block is only logged, and basUid then stays
        						// "" in the remote argument.
        						basUid = String.valueOf(dstBAS_TakeSI.getBASUid());
        					}
        					catch(Exception e){
        						Tool.printDebugMsg("", e);
        					}
            			}
            			if(slave != null)
            			{
            				slaveIP = slave.getAgent().ip;
                			// The slave password is always sent as an empty string here.
                			slavePwd = "";
                			slaveUid = String.valueOf(slave.uid);
                			// With a slave, the row is ip, password, uid and BAS uid. Without one,
                			// it is only the BAS uid.
                			args[i] = new String[]{slaveIP, slavePwd, slaveUid, basUid};
            			}
            			else
            			{
            				args[i] = new String[]{basUid};
            			}
            			try{
            				smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "VolMirror_Async");
    					}
    					catch(Exception e){
    						e.printStackTrace();
    						Tool.printDebugMsg(e);
    					}	
    				}		
        		}	
        		for(int k=0;k<smpList.size();k++)
        		{
    				String devIpbyOutband = "";
                	String devIpbyInband = "";
        			SMP smp = (SMP)smpList.get(k);
        			BAT bat = null;
                    String remoteArg = "";
                    String remoteArgString = "";
					for (int i = 0; i < args[k].length; i++)
					{
						if (i == (args[k].length - 1)) {
							remoteArg += args[k][i];
						} else {
							remoteArg += args[k][i] + "/";
						}

					}
                    if(smp.device.getAgent().inband)
                    {
                    	devIpbyInband = smp.device.getAgent().ip;
                    }
                    else
                    {
                    	devIpbyOutband = smp.device.getAgent().ip;
                    }
                    
                    if(devIpbyOutband.equals(""))
                    {
                    	devIpbyOutband = smp.device.getAgent().outbandIp;
                    }
                    if (bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP)) 
                    {
                    	remoteArgString = String.valueOf(-1) + "+" + remoteArg;
                    }
                    else 
                    {
                    	remoteArgString = (args.length > 0) ? remoteArg : "";
                    }
                    
                    // The source volume is found through the source side's logical media id. Its
                    // pool uid is what goes into the auth data.
                    if(smp.sourceSMS != null)
                    {
                    	bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                    }
                    AuthDataList = SchedulerLib.setScheduleAuthData_VolumeMirror(AuthDataList, devIpbyOutband, devIpbyInband,
                    			smp.device.uid, bat.getOwnSAS().getSASUid(), smp.getSrcSMSUid(), smp.getSMPUid(), remoteArgString, raidcmd.m_strPasswd);
        		}	
        	}
        }
        else if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY))
        {
        	// A copy schedule targets a single pair, taken from the first id only.
        	selectedVC = getSelectedVC(devs, dev.getUID(), dev.getAgent().ip, targetIdList[0]);
        	if(selectedVC == null){
    			return RaidToolLib.notExist(raidcmd, "command_show_vc_not_found", new String[]{targetIdList[0]+""});
    		}
        	else
        	{
        		String devIpbyOutband = "";
            	String devIpbyInband = "";
        		SMP smp = selectedVC; 
        		BAT bat = null;
                String remoteArgString = "";
				if(smp.device.getAgent().inband)
                {
                	devIpbyInband = smp.device.getAgent().ip;
                }
                else
                {
                	devIpbyOutband = smp.device.getAgent().ip;
                }
                
                if(devIpbyOutband.equals(""))
                {
                	devIpbyOutband = smp.device.getAgent().outbandIp;
                }
                
                if(smp.sourceSMS != null)
                {
                	bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                }
                AuthDataList = SchedulerLib.setScheduleAuthData_VolumeMirror(AuthDataList, devIpbyOutband, devIpbyInband,
                			smp.device.uid, bat.getOwnSAS().getSASUid(), smp.getSrcSMSUid(), smp.getSMPUid(), remoteArgString, raidcmd.m_strPasswd);
        	}
        }
        else if(bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE))
        {
        	// Tier migration needs exactly one pool id. An empty id and a list of several ids get
        	// different errors.
        	if(targetIdList[0].equals(""))
        	{
        		return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{arrayParms[4]+""});
        	}
        	if(targetIdList.length != 1)
        	{
        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[4]+""} );
        	}
        	long poolId = Long.parseLong(targetIdList[0], 16);
        	SAS pool = dev.getSASObject(poolId);
        	// The pool needs at least two tier groups and at least one volume. Both failures
        	// report the same message key.
        	if(pool.getTierGroupCount()<2)
        	{
        		return RaidToolLib.InvalidTarget(raidcmd, "command_selected_PoolmorethanTwoTierlevel", new String[]{""});
        	}
        	if(pool.getBelongBAT().size()<1)
        	{
        		return RaidToolLib.InvalidTarget(raidcmd, "command_selected_PoolmorethanTwoTierlevel", new String[]{""});
        	}
        	selectVVList =  pool.getBelongBAT();
        	for(int i=0; i<selectVVList.size(); i++){
            	String devIpbyOutband = "";
            	String devIpbyInband = "";
            	BAT vv = selectVVList.get(i);
                // Only virtual volumes are added to the auth data and vvIdList. Other volumes in
                // the pool are skipped without an error.
                if(vv.isVirtualVolume())
                {
	                if(dev.getAgent().inband)
	                {
	                	devIpbyInband = dev.getAgent().ip;
	                }
	                else
	                {
	                	devIpbyOutband = dev.getAgent().ip;
	                }
	                
	                if(devIpbyOutband.equals(""))
	                {
	                	devIpbyOutband = dev.getAgent().outbandIp;
	                }
	                AuthDataList = SchedulerLib.setScheduleAuthData(AuthDataList,devIpbyOutband, devIpbyInband, vv.getDeviceID(),
	                			vv.getSASUid(), vv.getBASUid(), raidcmd.m_strPasswd);
	                JSONObject Obj = new JSONObject();
	                try
	                {
		                Obj.put("vvId", vv.getBATIdString());
		                vvIdList.put(Obj);
	                }
	                catch(Exception e)
	                {
	                }    
                }
        	}
        }
        try{
            // The date must pass the format check and be at most 8 characters. It is then split at
            // offsets 4 and 6 into year, month and day.
            if( !SET.CheckDateYYYYMMDD(arrayParms[5]) || arrayParms[5].length() > 8)
            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[5]+""});
            startYear = Integer.parseInt(arrayParms[5].substring(0, 4));
            startMonth = Integer.parseInt(arrayParms[5].substring(4, 6));
            startDate = Integer.parseInt(arrayParms[5].substring(6, 8));
        }
        catch(NumberFormatException nfe)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[5]+""});
        }
        catch(Exception e)
        {
        	return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[5]+""});
        }
 
        try{
            // The time is HHMM, at most 4 characters, split at offset 2 into hour and minute.
            if( !SET.CheckDateHHMM(arrayParms[6]) || arrayParms[6].length() > 4)
            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[6]+""});
            startHour = Integer.parseInt(arrayParms[6].substring(0, 2));
            startMinute = Integer.parseInt(arrayParms[6].substring(2, 4));
        }
        catch(NumberFormatException nfe){
          	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[6]+""});
        }
        catch(Exception e)
        {
        	return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[6]+""});
        }
        
        // Options can come in any order. A repeated key overwrites the earlier value, except that
        // an invalid value rejects the command at once.
        for(int i =7;i<arrayParms.length;i++){
        	String param = null;
        	if(arrayParms[i].toLowerCase().startsWith("end-date="))
        	{
        		param = arrayParms[i].substring(9);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// end-date=0 means no end, and the end date is then set equal to the start date.
        		// Any other value bounds the schedule and clears isRepeat.
        		if(Integer.parseInt(param) != 0)
        		{
        			isRepeat = false;
	        		try{
			            if( !SET.CheckDateYYYYMMDD(param) || param.length() > 8)
			            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param+""});
			            endYear = Integer.parseInt(param.substring(0, 4));
			            endMonth = Integer.parseInt(param.substring(4, 6));
			            endDate = Integer.parseInt(param.substring(6, 8));
		        	}
		        	catch(NumberFormatException nfe)
		        	{
		          		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param+""});
		        	}
		        	catch(Exception e)
		        	{
		        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
		        	}
        		}
        		else
        		{
        			isRepeat = true;
        			endYear = startYear;
        			endMonth = startMonth;
        			endDate = startDate;
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("end-time="))
        	{
        		param = arrayParms[i].substring(9);
        		// end-time is refused for copy and tier migration, because those schedules keep
        		// the fixed 23:59 end.
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY) || bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE) || bu_type.equals(ScheduleThread.TYPE_SASMIGRATE)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// The position is kept so the isTakeOnce check after the loop can require or
        		// reject end-time.
        		hasEndTimeIdx = i;
        		try{
		            if( !SET.CheckDateHHMM(param) || param.length() > 4)
		            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param+""});
		            endHour = Integer.parseInt(param.substring(0, 2));
		            endMinute = Integer.parseInt(param.substring(2, 4));
	        	}
	        	catch(NumberFormatException nfe)
	        	{
	          		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param+""});
	        	}
	        	catch(Exception e)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
	        	}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("period="))
        	{
        		param = arrayParms[i].substring(7);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// daily is the default. Any other period clears isDaily and needs a day list,
        		// which is checked after the loop.
        		if(!param.equalsIgnoreCase("daily")){
        			isDaily = false;
        			if(param.equalsIgnoreCase("weekly"))
        				isRecurringWeekDay = true;
        			else if(param.equalsIgnoreCase("fortnightly"))
        				isRecurringFortnightDay = true;
        			else if(param.equalsIgnoreCase("monthly"))
        				isRecurringDaysOfMonth = true;
        			else{
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param+""});
        			}
        		}
        		else
        			isDaily = true;
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("day="))
        	{
        		param = arrayParms[i].substring(4);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		dayIdx = i;
        		String[] days = param.split(",");
        		try{
	        		for(int k=0; k<days.length;k++)
	        		{
	        			// Days are only flagged here, not rejected, because period may come after
	        			// day. The range check waits until the period is known: more than 7 is too
	        			// many for weekly or fortnightly, more than 31 for monthly.
	        			if((Integer.parseInt(days[k]) > 7)) 
	        			{
	        				isMoreThanWeek = true;
	        			}
	        			if((Integer.parseInt(days[k]) > 31)) 
	        			{
	        				isMoreThanMonth = true;
	        			}
	        		}
        		}
        		catch(Exception e)
        		{
        			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
        		}
	        }
        	else if(arrayParms[i].toLowerCase().startsWith("repeat="))
        	{
        		param = arrayParms[i].substring(7);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY) || bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE) || bu_type.equals(ScheduleThread.TYPE_SASMIGRATE)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// The two arrays are parallel, mapping each key to minutes. For example "3h" gives
        		// 180 and "10m" gives 10. Matching is case-sensitive, unlike the option name.
        		final String[] repeat_Key = {
        				"10m","20m","30m",
        				"1h","2h","3h","4h","5h","6h","7h","8h","9h","10h","11h",
        				"12h","13h","14h","15h","16h","17h","18h","19h","20h","21h","22h","23h"};

        		final int[] repeat_Value = {10,20,30,
        				60,120,180,240,300,360,420,480,540,600,660,720,780,
        				840,900,960,1020,1080,1140,1200,1260,1320,1380};
        		boolean isfind = false;
        		// "once" keeps isTakeOnce, and backUpTimeInterval stays -1.
        		if(!param.equalsIgnoreCase("once")){
        			isTakeOnce = false;
        			for(int k=0; k<repeat_Key.length; k++)
        			{
        				if(param.equals(repeat_Key[k]))
        				{
        					backUpTimeInterval = repeat_Value[k];
        					isfind = true;
        					break;
        				}
        			}
	        		if(!isfind)
	        		{
	        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{param+""});
	        		}
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("purge="))
        	{
        		param = arrayParms[i].substring(6);
        		if(!needPruneRule){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		
        		// count-based pruning sets the unit to -1. Time-based pruning uses 1 for hour, 2
        		// for day and 3 for week.
        		if(param.equalsIgnoreCase("count"))
        		{
        			pruneRuleType = "count";
        			pruneRuleUnit = -1;
        		}
        		else
        		{
        			pruneRuleType = "time";
        			if(param.equalsIgnoreCase("hour"))
        				pruneRuleUnit = 1;
        			else if(param.equalsIgnoreCase("day"))
        				pruneRuleUnit = 2;
        			else if(param.equalsIgnoreCase("week"))
        				pruneRuleUnit = 3;
        			else{
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{param+""});
        			}
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("purge-number="))
        	{
        		param = arrayParms[i].substring(13);
        		if(!needPruneRule){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		try
        		{
        			pruneRuleAmount = Integer.parseInt(param);
        			// purge-number must lie in the range 1 to 999999.
        			if( pruneRuleAmount > 999999 || pruneRuleAmount < 1)
        			{
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        			}
        		}
        		catch(Exception e)
        		{
        			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("priority="))
        	{
        		param = arrayParms[i].substring(9);
        		if(!bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)&&!bu_type.equals(ScheduleThread.TYPE_SASMIGRATE)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		if(param.equalsIgnoreCase("high"))
        			priority = 0;
        		else if(param.equalsIgnoreCase("normal"))
        			priority = 1;
        		else if(param.equalsIgnoreCase("low"))
        			priority = 2;
        		else
        		{
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        	}
        	else{
        		return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param", new String[]{arrayParms[i]+""});
            }
        }
        if(!isDaily)
        {
	        // Weekly and fortnightly share the 7-slot day list. Monthly uses 31 slots. In both
	        // cases day is required.
	        if(isRecurringWeekDay || isRecurringFortnightDay)
	        {
	        	if(dayIdx == -1){
	        		return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});
	        	} 
	        	if(isMoreThanWeek){
	    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[dayIdx]+""});
	        	}
	        	// The day token is split again from the stored index, after the "day=" prefix of 4
	        	// characters.
	        	String[] days = arrayParms[dayIdx].substring(4).split(",");
	        	try
	        	{
	        		
	        		// Day n sets slot n-1. For example day=1,3 gives {"0":true,"1":false,"2":true,
	        		// ...}, with every slot written. A day of 0 or below matches no slot.
	        		for(int j=0; j<7; j++)
	        		{
	        			boolean value = false;
	        			for(int k=0; k<days.length;k++)
	        			{
	        				if(j==(Integer.parseInt(days[k])-1))
	        				{
	        					value = true;
	        				}
	        			}
	        			if(isRecurringWeekDay)
	        			{
	        				weekDaysObj.put(String.valueOf(j), value);
	        			}
	        			else
	        			{
	        				fortnightDaysObj.put(String.valueOf(j), value);
	        			}
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[dayIdx]+""});
	        	}
	        }
	        else if(isRecurringDaysOfMonth)
	        {
	        	if(dayIdx == -1){
	        		return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});
	        	}
	        	if(isMoreThanMonth){
	    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[dayIdx]+""});
	        	}
	        	String[] days = arrayParms[dayIdx].substring(4).split(",");
	        	try
	        	{
	        		for(int j=0; j<31; j++)
	        		{
	        			boolean value = false;
	        			for(int k=0; k<days.length;k++)
	        			{
	        				if(j==(Integer.parseInt(days[k])-1))
	        				{
	        					value = true;
	        				}
	        			}

	        			monthDaysObj.put(String.valueOf(j), value);
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[dayIdx]+""});
	        	}
	        }
        }
        else if(dayIdx != -1){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[dayIdx]+""});
        }
        
        // A count-based purge cannot keep more snapshots per volume than the device allows.
        if( needPruneRule && pruneRuleType.equalsIgnoreCase("count") && pruneRuleAmount > dev.maxSnapshotCountPerVolume())
        {
        	return RaidToolLib.LicenseExceeded(raidcmd, "general_output_license_exceeded", new String[]{""});
        }
        // A one-shot schedule is forced to end at 23:59 and must not have end-time. A repeating
        // one must have end-time.
        if(isTakeOnce){
    		endHour = 23;
    		endMinute = 59;
        	if(hasEndTimeIdx != -1){
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[hasEndTimeIdx]+""});
        	}
        }
        else{
        	if(hasEndTimeIdx == -1)
			 return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"end-time={time}"});	
        }
        JSONObject obj = new JSONObject();
        try {
        	// The uid is random and non-negative. It is not checked against existing schedules.
        	long uid = (long) (Math.random() * Long.MAX_VALUE);
        	obj.put("uid", uid);
			obj.put("version", Server.VER);
        	obj.put("scheduleName", scheduleName);
            obj.put("scheduleType", scheduleType);
        	obj.put("status", 1);
        	obj.put("bu_type", bu_type);
        	obj.put("startYear", startYear);
        	obj.put("startMonth", startMonth);
        	obj.put("startDate", startDate);
        	obj.put("startHour", startHour);
        	obj.put("startMinute", startMinute);
            obj.put("last_time", 0);
            obj.put("last_result", 0);
            // Copy schedules are stored as a fixed one-shot run on the start day. No prune,
            // recurrence or interval values from the options are used.
            if(bu_type == ScheduleThread.TYPE_VOLCOPY){
            	JSONObject emptyObj = new JSONObject();
            	obj.put("endYear", startYear);
            	obj.put("endMonth", startMonth);
            	obj.put("endDate", startDate);
            	obj.put("endHour", 23);
            	obj.put("endMinute", 59);
            	obj.put("isDaily", false);
            	obj.put("isRecurringWeekDay", false);
            	obj.put("weekDaysObj", emptyObj);
            	obj.put("isRecurringDaysOfMonth", false);
            	obj.put("monthDaysObj", emptyObj);
                obj.put("isRepeat", false);
                obj.put("isTakeOnce", true);       
                obj.put("backUpTimeInterval", -1);  
            }
            else{
	        	obj.put("endYear", endYear);
	        	obj.put("endMonth", endMonth);
	        	obj.put("endDate", endDate);
	        	obj.put("endHour", endHour);
	        	obj.put("endMinute", endMinute);
                obj.put("backUpTimeInterval", backUpTimeInterval);  
	    		obj.put("isDaily", isDaily);
	    		obj.put("isRecurringWeekDay", isRecurringWeekDay);
	    		obj.put("isRecurringFortnightDay", isRecurringFortnightDay);
	    		obj.put("isRecurringDaysOfMonth", isRecurringDaysOfMonth);
	    		obj.put("weekDays", weekDaysObj);
	    		obj.put("fortnightDays", fortnightDaysObj);
	    		obj.put("monthDays", monthDaysObj);
	            obj.put("isRepeat", isRepeat);
	            obj.put("isTakeOnce", isTakeOnce);
	            // Tier migration stores priority and migration flags instead of the prune rule.
	            if(bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE))
	            {
	            	obj.put("migrateDS", false);
	            	obj.put("priority", priority);
	            	obj.put("isDefault", false);
	            	obj.put("isFromDefaultToUser", false);
	            }
	            else
	            {
		            obj.put("pruneRuleUnit", pruneRuleUnit);
		            obj.put("pruneRuleAmount", pruneRuleAmount);
		            obj.put("pruneRuleType", pruneRuleType);
	            }
	            if(bu_type.equals(ScheduleThread.TYPE_CREATEBAT) || bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE) || bu_type.equals(ScheduleThread.TYPE_CREATECLOUDBAT))
	            {
	            	obj.put("vvIdList", vvIdList);	
	            }
	            if(bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
	            {
	            	obj.put("keepSyncPoint", true);	
	            }
            }
            // The rule must parse and must give a next run time greater than 0. Otherwise the
            // schedule is rejected before it is stored.
            ArrayList timeRules = SchedulerLib.getScheduleRule(obj);
            if(timeRules == null)
            {
	        	return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
            }
            if((ScheduleThread.next_schedule_time(timeRules) <= 0))
            {
            	return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
            }
            long nexttime = ScheduleThread.next_schedule_time(timeRules);
            obj.put("next_time", nexttime);
            ArrayList DeviceList = new ArrayList();
            ArrayList PoolList = new ArrayList();
            // Collects the distinct device ids and pool uids across all auth entries. For example,
            // three volumes in one pool give one device and one pool.
            for(int cnt = 0; cnt < AuthDataList.length(); cnt++)
            {
            	JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
            	if(!DeviceList.contains(AuthDataObj.get("DevID")))
            	{
            		DeviceList.add(AuthDataObj.get("DevID"));
            	}
            	if(!PoolList.contains(AuthDataObj.get("SASUid")))
            	{
            		PoolList.add(AuthDataObj.get("SASUid"));
            	}
            }
            obj.put("DeviceList", DeviceList);
            obj.put("PoolList", PoolList);
            // The whole auth list, including the password it was built with, is stored as one JSON
            // string.
            obj.put("AuthData_pwd", AuthDataList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        try
        {
	        ScheduleMgr scheMgr = null;
	        scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
	        ArrayList schedules = new ArrayList();
	        
	        if (scheMgr != null)
	        {
	        	// The local copy is refreshed first so the name check sees current schedules.
	        	// Names are compared case-insensitively.
	        	scheMgr.updateLocalSchedules();
	        	schedules = new ArrayList(scheMgr.getSchedules());	
	            JSONObject scheduleObj;
	            for (Object tempObj : schedules)
	            {
	                scheduleObj = new JSONObject(tempObj.toString());
	            	String ExistName = scheduleObj.getString("scheduleName");
	            	if(ExistName.equalsIgnoreCase(obj.getString("scheduleName")))
	            	{
							return RaidToolLib.invalidConfig(raidcmd, "command_schedule_name_exist", new String[]{""});
	            	}
	            }
	            scheMgr.getDataServer().IFT_SCHEDULE_ADD_JSON(obj.toString());
	        	// Refreshed again so the local list includes the schedule just added.
	        	scheMgr.updateLocalSchedules();
	        }
	        else
	        {
	        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
	        }        
        }
        catch(Exception e)
        {
        	if(e instanceof XdrException)
			{
        		// Only this error code maps to an invalid-rule result. Every other failure is
        		// reported as a connection failure.
        		if(((XdrException)e).errCode == 1245184)
        		{
		        	return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
        		}
        		else if(((XdrException)e).errCode == 1507328)
				{
		        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
				}
        		else
        		{
		        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
        		}
			}
        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
        }

        return RaidToolLib.Successful(raidcmd);
	}
	
	
	
	private ArrayList getSelectedVMs(ArrayList<Device> devList, long deviceID, String agentIP, String[]vvIdList) {
		ArrayList smpList = new ArrayList();
		for (int i = 0;i < vvIdList.length;++i)
		{
			String key = null;
			try {
				// The hex id from the command line is turned into a decimal key, so "1A" yields
				// "deviceID/agentIP/26". If parsing fails the exception is only printed and key
				// stays null, so the split below throws NullPointerException.
				key = new StringBuilder().append(deviceID).append("/").append(agentIP).append("/").append(Long.parseLong(vvIdList[i], 16)).toString();
			}
			catch (Exception e) {e.printStackTrace();}
			SMP smp = null;
			// Only mirror volumes are collected; ids that resolve to nothing or to a non-mirror
			// are dropped silently, so the returned list may be shorter than vvIdList.
			if( (smp = getVirtualVM(devList,key.split("[/]")))!= null)
				smpList.add(smp);
		}
		return smpList;
	}
	
	private SMP getVirtualVM(ArrayList<Device> devList,String[]key)
	{
		SMP smp = null;
		Device mgr = QuickFunc.getDeviceByKeyForAllKind(devList,key);
		if( (mgr!= null) && (key.length > 0))
		{
			// The last key segment is the decimal id built by the caller, so it must remain the
			// final element of the key.
			smp = (SMP)mgr.getSMPObject(Long.valueOf(key[(key.length - 1)]));
		}
		if( (smp != null) && (smp.isVolumeMirror()))
			return smp;
		return null;
	}
	
	private SMP getSelectedVC(ArrayList<Device> devList, long deviceID, String agentIP, String vvIdList) {
		SMP smp = null;
		String key = null;
		try {
			// Same hex-to-decimal key as in getSelectedVMs; an unparsable id leaves key null and
			// the split throws.
			key = new StringBuilder().append(deviceID).append("/").append(agentIP).append("/").append(Long.parseLong(vvIdList, 16)).toString();
		}
		catch (Exception e) {e.printStackTrace();}
		smp = getVirtualVC(devList,key.split("[/]"));
		return smp;
	}
	
	private SMP getVirtualVC(ArrayList<Device> devList,String[]key)
	{
		SMP smp = null;
		Device mgr = QuickFunc.getDeviceByKeyForAllKind(devList,key);
		if( (mgr!= null) && (key.length > 0))
		{
			smp = (SMP)mgr.getSMPObject(Long.valueOf(key[(key.length - 1)]));
		}
		// Returns the volume only when it is free for a volume copy schedule; any other state
		// yields null.
		if( (smp != null) && ( isCanCreateVolCopySchedule(smp)))
			return smp;
		return null;
	}
	
	/**
	 * A volume qualifies only with both source and destination set, not already a volume copy, and
	 * not synced, syncing, paused or split. Any exception while reading this state counts as
	 * "cannot".
	 */
	public boolean isCanCreateVolCopySchedule(SMP smp)
	{
		try
		{
			if (smp.sourceSMS == null || smp.destinationSMS == null || smp.isVolumeCopy())
				return false;
			if( (smp.syncComplete()) || (smp.syncIsInProgress()) || (smp.syncIsPaused()) || (smp.isVolSplit()))
				return false;
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Takes one snapshot per comma-separated hex id in arrayParms[2]. Options start at index 3, so
	 * at most three are accepted. The reply lists one SI-ID per volume, in input order.
	 */
	private int createMultiSnapshot(RaidCmd raidcmd, String[] arrayParms)
	{
		final boolean debug = false;
		String name = null;;
		String comment = null;
		Device device = raidcmd.m_device;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 6)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[5] });
		if(!raidcmd.getCLIMode().isInit())
		{
			// Objects are loaded here only outside init mode; a load failure is ignored and shows
			// up later as a volume that is not found.
			try{device.initAllSASAndBASAndBAT();}catch (Exception noBAT)	{}
		}
		for (int i=3;i<arrayParms.length;i++)
		{
			if(arrayParms[i].toLowerCase().startsWith("name="))
			{
				name = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				// Quotes are stripped only when the value both starts and ends with the same kind
				// of quote.
				if (name.startsWith("\"") && name.endsWith("\""))
					name = name.substring(1,name.length()-1);
				else if (name.startsWith("'") && name.endsWith("'"))
					name = name.substring(1,name.length()-1);
			}
			else if(arrayParms[i].toLowerCase().startsWith("desc="))
			{
				comment = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				if (comment.startsWith("\"") && comment.endsWith("\""))
					comment = comment.substring(1,comment.length()-1);
				else if (comment.startsWith("'") && comment.endsWith("'"))
					comment = comment.substring(1,comment.length()-1);
			}
		}
		
		ArrayList itemList = new ArrayList();
	    ArrayList<BAT> siList = new ArrayList<BAT>();
		itemList.add("(SI)");
		ArrayList valueList[] = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add("");
		
		String vvidStrs[] = arrayParms[2].split(",");
		boolean duplicates = false;
		// Ids are compared as text, ignoring case, so "1a" and "1A" are rejected as duplicates,
		// but "01A" and "1A" are not.
		for (int j=0; j<vvidStrs.length; j++)
			for(int k=j+1; k<vvidStrs.length; k++)
				if(k!=j)
					if(vvidStrs[k].equalsIgnoreCase(vvidStrs[j]))
					{
						duplicates = true;
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + vvidStrs[k] });
					}
		boolean backupToCloud = false;
		// Each volume is validated and snapshotted before the next one is checked, so an error
		// partway through leaves the earlier snapshots in place.
		for (String vvidStr : vvidStrs)
		{		
			BAT vv = null;
			device.dataManager.getEIObjects(35);
			if(arrayParms[1].equalsIgnoreCase("part")||arrayParms[1].equalsIgnoreCase("partition"))
			{
				  long vvid = 0;
				  try
				  {
				    vvid = Long.valueOf(vvidStr, 16).longValue();
				  }
				  catch (Exception e)
				  {
				    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[2] });
				  }
				  vv = device.getVirtualVolObject(vvid);
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[1] });
			if (vv == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{ "" + arrayParms[2] });
			}

			SAS poolObj = vv.getOwnSAS();
			vv.getOwnBAS();
			// The scan starts at 0, so "-c" anywhere, even the type word, requests cloud backup.
			// Every listed volume's pool then needs a cloud gateway.
			for (int i=0;i<arrayParms.length;i++)
			{
				if(arrayParms[i].toLowerCase().startsWith("-c"))
				{
					if(poolObj.hasCloudGateway())
					{
						backupToCloud = true;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
			}
			int rv = 0;
			rv = IftLicense.canDoSnapshot(vv);   		
			if(rv  == 32)
				return RaidToolLib.LicenseInvalid(raidcmd);
			else if(rv == 33)
				return RaidToolLib.LicenseExpired(raidcmd);
			else if(rv == 34)
				return RaidToolLib.LicenseExceeded(raidcmd);
			int codeVV = vv.getCodeOfCanDoOp(6);
			if (codeVV == 6)
				return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
			else if (codeVV == 21)
				return RaidToolLib.Fail(raidcmd, "command_lv_fail", null);

			ArrayList<BAT> batList = new ArrayList<BAT>();
			batList.add(vv);
			Map agentListForFlush = Collections.synchronizedMap(new HashMap());
			Agent host = vv.device.getAgent();
			if( host.inband){
				agentListForFlush.put(host.ip,host);
			}
			JobProgress prog = new JobProgress(PartitionJobs.Keys.PART_CREATESNAPSHOT.key(),1);
			PartitionJobs partJob = new PartitionJobs();
			ArrayList<Long> newSIId = new ArrayList<Long>();
			try{
				partJob.createSnapshotImage(agentListForFlush,vv.device, batList, prog, null, newSIId, name, comment);
			}
			catch(JobException jobEx)
			{
				return RaidToolLib.Fail(raidcmd, jobEx);
			}
			catch(EIException eiex)
			{
				return RaidToolLib.Fail(raidcmd, "Snapshot_CreateSI_Msg_takeSnapshotFailed", new String[]{ "" });
			}
			catch(AgentException agentEX)
			{
				return RaidToolLib.Fail(raidcmd, "Snapshot_CreateSI_Msg_takeSnapshotFailed", new String[]{ "" });
			}
			catch(Exception ex)
			{
				return RaidToolLib.Fail(raidcmd, "Snapshot_CreateSI_Msg_takeSnapshotFailed", new String[]{ "" });
			}
			
			// If the job returned no id, 0 is reported as the SI-ID and no object is added to
			// siList.
			long setActBATID = newSIId.size() >0?newSIId.get(0):0;
			BAT siObj = device.getBATObject(setActBATID);

			if(siObj != null)
				siList.add(siObj);
				
			itemList.add("(SI-ID)");
			valueList[0].add(Long.toHexString(setActBATID).toUpperCase());
		}
		// Name, description and the cloud flag are applied only after every snapshot exists. A
		// failure here returns while some snapshots are already updated, and exceptions other than
		// EI and Agent ones are skipped so the loop continues.
		for (BAT siObj : siList)
		{
			try {
				if(name!=null)
					siObj.setName(name);
				if(comment!=null)
					siObj.setComment(comment);
				// The cloud flag is set only when the snapshot's own set is a cloud volume and
				// "-c" was given; otherwise "-c" has no effect.
				if(siObj.getOwnBASForVirtualVol().isCloudVolume() && backupToCloud)
				{
					String[] val = new String[1];
					val[0] = "True";
					device.setDataServiceAttrOneKeyMultiValue(siObj, dataServiceCode.cloudGateway_Snapshot[0], val, siObj.getTierAttrGenNum(),new Integer[]{siObj.attrKeyToID.get(dataServiceCode.cloudGateway_Snapshot[0])});
				}
			} 
			catch (EIException eiex) 
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
			} 
			catch (AgentException agentEX) 
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });

			}
			catch(Exception ex)
			{
			}
			
		}
		return RaidToolLib.Successful(raidcmd, "", null, itemList, valueList);
	}
	/**
	 * Creates one snapshot of a single volume. Options run from index 3, so at most six are
	 * accepted. "-i" and "-f" require the pool to have a cloud gateway.
	 */
	private int createSnapshot(RaidCmd raidcmd, String[] arrayParms)
	{
		final boolean debug = false;
		String siName ="";
		String siDescription = "";
		String aliasBATIDforDR = "";
		Device device = raidcmd.m_device;
		boolean isInternal = false;
		boolean isFullRestore = false;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 9)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[7] });
		if(!raidcmd.getCLIMode().isInit())
		{
			try{device.initAllSASAndBASAndBAT();}catch (Exception noBAT)	{}
		}


			BAT vv = null;
			device.dataManager.getEIObjects(35);
			if(arrayParms[1].equalsIgnoreCase("part")||arrayParms[1].equalsIgnoreCase("partition"))
			{
				  long vvid = 0;
				  try
				  {
				    vvid = Long.valueOf(arrayParms[2], 16).longValue();
				  }
				  catch (Exception e)
				  {
				    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[2] });
				  }
				  vv = device.getVirtualVolObject(vvid);
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[1] });
			if (vv == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{ "" + arrayParms[2] });
			}

			SAS poolObj = vv.getOwnSAS();
			BAS BasForVV = vv.getOwnBAS();
			boolean backupToCloud = false;
			for (int i=3;i<arrayParms.length;i++)
			{
				if(arrayParms[i].toLowerCase().startsWith("alias="))
				{
					// The text after "alias=" is stored without parsing; an empty alias is
					// rejected.
					aliasBATIDforDR=arrayParms[i].substring(6);
					if (aliasBATIDforDR.equals(""))
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[i] });
				}
				else if(arrayParms[i].toLowerCase().startsWith("-i"))
				{
					if(poolObj.hasCloudGateway())
					{
						isInternal = true;
					}
					else
					{
					return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
				else if(arrayParms[i].toLowerCase().startsWith("-f"))
				{
					if(poolObj.hasCloudGateway())
					{
						isFullRestore = true;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
				else if(arrayParms[i].toLowerCase().startsWith("-c"))
				{
					if(poolObj.hasCloudGateway())
						backupToCloud = true;
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
				else if(arrayParms[i].toLowerCase().startsWith("name="))
				{
					// Unlike createMultiSnapshot, quotes are kept as typed and an empty name is
					// rejected.
					siName = arrayParms[i].substring(5);
					if (siName.equals(""))
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[i] });
				}
				else if(arrayParms[i].toLowerCase().startsWith("desc="))
				{
					siDescription = arrayParms[i].substring(5);
					if (siDescription.equals(""))
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[i] });
				}
			}
			int rv = 0;
			rv = IftLicense.canDoSnapshot(vv);   		
			if(rv  == 32)
				return RaidToolLib.LicenseInvalid(raidcmd);
			else if(rv == 33)
				return RaidToolLib.LicenseExpired(raidcmd);
			else if(rv == 34)
				return RaidToolLib.LicenseExceeded(raidcmd);
			int codeVV = vv.getCodeOfCanDoOp(6);
			if (codeVV == 6)
				return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
			else if (codeVV == 21)
				return RaidToolLib.Fail(raidcmd, "command_lv_fail", null);

			ArrayList<BAT> batList = new ArrayList<BAT>();
			batList.add(vv);
			Map agentListForFlush = Collections.synchronizedMap(new HashMap());
			Agent host = vv.device.getAgent();
			if( host.inband){
				agentListForFlush.put(host.ip,host);
			}
			JobProgress prog = new JobProgress(PartitionJobs.Keys.PART_CREATESNAPSHOT.key(),1);
			PartitionJobs partJob = new PartitionJobs();
			ArrayList<Long> newSIId = new ArrayList<Long>();
			try{
				partJob.createSnapshotImage(agentListForFlush,vv.device, batList, prog, null, newSIId, siName, siDescription);
			}
			catch(JobException jobEx)
			{
				return RaidToolLib.Fail(raidcmd, jobEx);
			}
			catch(EIException eiex)
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
			}
			catch(AgentException agentEX)
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
			}
			catch(Exception ex)
			{
			}
			
			long setActBATID = newSIId.size() >0?newSIId.get(0):0;
			BAT siObj = device.getBATObject(setActBATID);
			String backupToCloud_key= dataServiceCode.cloudGateway_Snapshot[0];

			if(siObj != null)
			{
					if(!aliasBATIDforDR.equals(""))
					{
						// isInternal reaches the snapshot only through the alias; "-i" without
						// "alias=" has no effect.
						siObj.setOriginalBATIDforDR(aliasBATIDforDR,isInternal);
						
					}
			}
			if (backupToCloud)
			{
				try{
					String [] val = new String[1];
					val[0] = "True";
					// If creation produced no snapshot, siObj is null and this throws, which
					// becomes command_backup_cloudsi_failed.
					device.setDataServiceAttrOneKeyMultiValue(siObj, backupToCloud_key, val, siObj.getTierAttrGenNum(),new Integer[]{siObj.attrKeyToID.get(backupToCloud_key)});
				}catch (Exception ex){
					return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
				}
			}
			if (siObj!=null)
			{
				if(isFullRestore)
				{
					// Full restore is configured after the optional cloud flag, so a failure here
					// leaves an already flagged snapshot in place.
					int err = poolObj.checkandsetFullRestoreCache(BasForVV,siObj,true,false);
					if (err == 1)//if setting full restore failed
						return RaidToolLib.Fail(raidcmd, "command_set_cloudfullrestore_failed", new String[]{ "" });
				}
			}
				
		ArrayList itemList = new ArrayList();
		itemList.add("(SI-ID)");
		ArrayList valueList[] = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add(Long.toHexString(setActBATID).toUpperCase());
		return RaidToolLib.Successful(raidcmd, "", null, itemList, valueList);
	}
	
/************************************************************
 *  Block Association Table
 */
	
	private int CreateBlockAssocTable(RaidCmd raidcmd, String[] arrayParms)
	{
		// The snapshot limits must be loaded before the limit checks below read them.
		RaidToolLib.initSnapshotValues(raidcmd.m_device);

		// check license	
		if (RaidToolLib.isDataServiceExpired()) 
		{
			stdOP.setValues("", 1, 32, "command_create_snapshot_license_expired", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 32;
		}
		
		// check snapshot table count limitation
		if (RaidToolLib.getActivedBATCount(raidcmd.m_device)
			>= RaidToolLib.getSnapshotMaxBATPerSys())
		{
			stdOP.setValues("", 1, 20, "command_create_snapshot_sc_exceed_sys_limit", 
							new String[]{ ""+RaidToolLib.getSnapshotMaxBATPerSys() }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;		
		}
		
		long BASUid = 0;
		
		// arrayParms holds one or two entries here: one means the single existing set is used; two
		// means arrayParms[1] must be "ssid=<hex>".
		if (arrayParms.length < 1)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length >= 3)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{ "" +arrayParms[2] }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		else if (arrayParms.length != 1)
		{
			// snapset specified, parse snapset id			
			try
			{
				if (!arrayParms[1].startsWith("ssid="))
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{ "" +arrayParms[1] }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;				
				}
				// "ssid=1F" selects set uid 31. A bad hex value returns code 5.
				BASUid = Long.parseLong( arrayParms[1].substring(5), 16);
			}
			catch (NumberFormatException nfe)
			{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{ "" +arrayParms[1] }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;				
			}			
		}
		else
		{
			// snapset not specified, use the only snapshot set 
			try{raidcmd.m_device.initAllSASAndBASAndBAT();}catch (Exception noBAT){}
			ArrayList<BAS> BASs = (ArrayList<BAS>)raidcmd.m_device.dataManager.getEIObjects(22);
			// exactly one snapshot set is required
			if (BASs.size()!=1)
			{
				stdOP.setValues("", 1, 20, "command_set_snapshot_ss_fail_noss", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;	
			}
			BASUid = ((BAS) BASs.get(0)).getBASUid();
		}
		
		// specified snapshot set
		ArrayList BASs = raidcmd.m_device.dataManager.getEIObjects(22);;
		boolean NotFound = true;
		BAS bas = null;
		for (int i=0; i<BASs.size(); i++)
		{
			if (((BAS) BASs.get(i)).getBASUid() == BASUid)
			{
				NotFound = false;
				bas = (BAS) BASs.get(i);
				break;
			}
		}
		if (NotFound)
		{
			// snapset specified but not found in the system
			stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", 
						 	new String[]{ ""+Long.toHexString(BASUid).toUpperCase() }, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
			
		}
		else
		{
			// check Table count under specified snapSet
			if (bas.getCurrentActivatedAndValidBATCnt()
					>= RaidToolLib.getSnapshotMaxBATPerBAS())
			{
				stdOP.setValues("", 1, 20, "command_create_snapshot_sc_exceed_ss_limit", 
								new String[]{ ""+RaidToolLib.getSnapshotMaxBATPerBAS() }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;		
			}		
		}
		return createAndActiveBAT(raidcmd, bas);
	}	
	
	private int createBASSchedule(RaidCmd raidcmd, BAS bas)
	{
		try{
			raidcmd.m_device.setBackupSchedule(bas);
			stdOP.setValues("", 1, 0, "", null, null, null);	
			raidcmd.println(stdOP.getOutput());
			return 0;
		}catch(Exception ex){
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}
	// rc[0] holds the prune value (seconds for "time"/"day", a number for "count"), rc[1] its kind (0 = time, 1 = count)
	private int[] insertPrune(int strIndex,String[] tmpPrune){
		int[] rc = new int[2];
		if (tmpPrune[strIndex].endsWith("time")){
			rc[1]=0;
			rc[0]=Integer.valueOf(tmpPrune[strIndex+1]);
		}
		if (tmpPrune[strIndex].endsWith("day")){
			rc[1]=0;
			// A "day" value becomes seconds: 2 days gives 2*24*60*60 = 172800, stored in rc[0]
			// with kind 0, the same kind as "time". Large day counts overflow int without any
			// check.
			rc[0]=Integer.valueOf(tmpPrune[strIndex+1]).intValue()*24*60*60;
		}
		if (tmpPrune[strIndex].endsWith("count")){
			rc[1]=1;
			rc[0]=Integer.valueOf(tmpPrune[strIndex+1]);
		}
		return rc;
	}


	/**
	 * Appends one purge policy from tmpPurge[strIndex..strIndex+2]: suffix, threshold, priority.
	 * Returns a list of [purgePri, purgeThres, purgeType]; the caller's arrays are never modified,
	 * new ones are built. A null purgePri starts fresh arrays of length 1.
	 */
	private ArrayList insertPurge( BAS bas, int[] purgePri, int purgeThres[], int purgeType[], int strIndex, String[] tmpPurge ) {
		
		ArrayList 	rc 		= new ArrayList();

		if ( tmpPurge[strIndex].endsWith("time")) {
			// Time policy
			if( purgePri != null ) {
				// The three arrays are parallel, so all grow together and index i describes one
				// policy; purgeThres and purgeType are assumed at least as long as purgePri.
				int	newc = purgePri.length + 1;
				int newPurgePri[] = new int[newc];
				int newPurgeThres[] = new int[newc];
				int newPurgeType[] = new int[newc];
				for( int i=0; i<newc; i++ ){
					if( i == newc - 1 ) {
						// insert
						newPurgePri[i] = Integer.valueOf(tmpPurge[strIndex + 2]);
						newPurgeThres[i] = Integer.valueOf(tmpPurge[strIndex + 1]);
						newPurgeType[i] = 0;
					} else {
						newPurgePri[i] = purgePri[i];
						newPurgeThres[i] = purgeThres[i];
						newPurgeType[i] = purgeType[i];
					}
				}
				purgePri = newPurgePri;
				purgeThres = newPurgeThres;
				purgeType = newPurgeType;
			} else {
				purgePri = new int[1];
				purgeThres = new int[1];
				purgeType = new int[1];
				purgePri[0] = Integer.valueOf(tmpPurge[strIndex + 2]);
				purgeThres [0] = Integer.valueOf(tmpPurge[strIndex + 1]);
				purgeType[0] = 0;
			}
		}
		// These checks are not else-if, so a token ending in more than one suffix would append
		// more than once; none of "time", "day" and "count" ends with another.
		if ( tmpPurge[strIndex].endsWith("day")) {
			// Date policy
			if( purgePri != null ) {
				int	newc = purgePri.length + 1;
				int newPurgePri[] = new int[newc];
				int newPurgeThres[] = new int[newc];
				int newPurgeType[] = new int[newc];
				for( int i=0; i<newc; i++ ){
					if( i == newc - 1 ) {
						// insert
						newPurgePri[i] = Integer.valueOf(tmpPurge[strIndex + 2]);
						// Days are stored as seconds, e.g. 3 days gives 3 * 86400 = 259200; the
						// int product overflows past about 24855 days.
						newPurgeThres[i] = Integer.valueOf(tmpPurge[strIndex + 1]) * 24 * 60 * 60;
						newPurgeType[i] = 0;
					} else {
						newPurgePri[i] = purgePri[i];
						newPurgeThres[i] = purgeThres[i];
						newPurgeType[i] = purgeType[i];
					}
				}
				purgePri = newPurgePri;
				purgeThres = newPurgeThres;
				purgeType = newPurgeType;
			} else {
				purgePri = new int[1];
				purgeThres = new int[1];
				purgeType = new int[1];
				purgePri[0] = Integer.valueOf(tmpPurge[strIndex + 2]);
				purgeThres [0] = Integer.valueOf(tmpPurge[strIndex + 1]) * 24 * 60 * 60;
				purgeType[0] = 0;
			}
		}
		// Count policies use type 1; time and day policies both use type 0.
		if ( tmpPurge[strIndex].endsWith("count")) {
			// Count policy
			if( purgePri != null ) {
				int	newc = purgePri.length + 1;
				int newPurgePri[] = new int[newc];
				int newPurgeThres[] = new int[newc];
				int newPurgeType[] = new int[newc];
				for( int i=0; i<newc; i++ ){
					if( i == newc - 1 ) {
						// insert
						newPurgePri[i] = Integer.valueOf(tmpPurge[strIndex + 2]);
						newPurgeThres[i] = Integer.valueOf(tmpPurge[strIndex + 1]);
						newPurgeType[i] = 1;
					} else {
						newPurgePri[i] = purgePri[i];
						newPurgeThres[i] = purgeThres[i];
						newPurgeType[i] = purgeType[i];
					}
				}
				purgePri = newPurgePri;
				purgeThres = newPurgeThres;
				purgeType = newPurgeType;
			} else {
				purgePri = new int[1];
				purgeThres = new int[1];
				purgeType = new int[1];
				purgePri[0] = Integer.valueOf(tmpPurge[strIndex + 2]);
				purgeThres [0] = Integer.valueOf(tmpPurge[strIndex + 1]);
				purgeType[0] = 1;
			}
		}

		// A token with no known suffix returns the input arrays unchanged.
		rc.add(0, purgePri);		
		rc.add(1, purgeThres);		
		rc.add(2, purgeType);		

		return rc;
	}

	/**
	 * Appends one schedule to parallel arrays: interval in seconds and, per interval, a list of
	 * base times. Returns [interval, baseTimes, retString], where retString is null on success or
	 * an error message. Errors do not stop the append, so callers must check retString.
	 */
	private ArrayList insertRepeat( RaidCmd raidcmd, int[] interval, int[][] baseTimes, int strIndex, String[] tmpSche ) {
		
		String retString = null;
		ArrayList 	rc 							= new ArrayList();
		Date curDate = null;
		long startDate = 0;
		int zone = 0;
		
		try {
			// Controller time is in seconds, scaled to milliseconds and shifted by the controller
			// time difference. Failures are ignored, leaving curDate null, which makes the daily
			// and weekly branches throw.
			curDate = new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000 + SHOW.getCtlrTimeDiff(raidcmd));
			zone  = ((Integer)raidcmd.m_device.getTime().get(1)).intValue();
		} catch (Exception e) {
		}
		
		if( tmpSche[strIndex].endsWith("period") ){
			// yyyyMMdd[HHmmss]
			startDate = SET.setControllerDateYYYYMMDD(raidcmd, tmpSche[strIndex + 2]) + SET.setControllerDateHHMMSS(tmpSche[strIndex + 3]);
			startDate = startDate - RaidToolLib.clockTimeBase;
			// zone counts quarter hours, e.g. zone 8 adds 8 * 900 = 7200 seconds.
			startDate = startDate + zone * 15 * 60;
			if( interval != null ) {
				int scheIndex = -1;
				int baseTimesCnt = 0;
				for( int i=0; i<interval.length; i++) {
					// A period reuses an existing slot only when its interval matches exactly;
					// otherwise a new slot is added at the end.
					if(Integer.parseInt(tmpSche[strIndex + 1]) == interval[i] ) {
						scheIndex = i;
						break;
					}
				}
				if( scheIndex == -1 ) {
					int newc = interval.length + 1;
					int[]	newinterval 		= new int[newc];
					int[][] 	newbaseTimes 	= new int [newc][];
					for( int i=0; i<newc; i++ ){
						if( i == newc - 1 ) {
							int[] newbaseTimeValue 		= new int[1];
							newbaseTimeValue[0] 	= (int)startDate;
							newinterval[i] 			= Integer.parseInt(tmpSche[strIndex + 1]);
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newinterval[i] 			= interval[i];
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					interval = newinterval;
					baseTimes = newbaseTimes;
				} else {
					// This loop only sets baseTimesCnt to baseTimes[scheIndex].length; the new
					// time is then appended to that slot's list.
					for( int i=0; i<baseTimes[scheIndex].length; i++) {
						baseTimesCnt ++;
					}
					int[][] newbaseTimes 		= new int [interval.length][];
					for( int i=0; i<newbaseTimes.length; i++) {
						if( i == scheIndex ) {
							int[] newbaseTimeValue 		= new int[baseTimesCnt + 1];
							for( int j=0; j<newbaseTimeValue.length; j++) {
								if( j < baseTimesCnt  ) {
									newbaseTimeValue[j] = baseTimes[i][j];
								} else {
									newbaseTimeValue[j] = (int)startDate;
								}
							}
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					baseTimes = newbaseTimes;
				}
			} else {
				interval = new int[1];
				baseTimes = new int[1][1];
				interval[0] = Integer.parseInt(tmpSche[strIndex + 1]);
				baseTimes[0][0] = (int)startDate;
			}			
		}
		if( tmpSche[strIndex].endsWith("daily") ){
			// Daily
			// hhmmss
			if( tmpSche[strIndex + 1].length() != 6 ) {
				retString = "Invalid hhmmss date format !\n";
			}
			try {
				Integer.parseInt(tmpSche[strIndex + 1]);
				if( !SET.CheckDateHHMMSS(tmpSche[strIndex + 1])) {
					retString = "Invalid hhmmss date value: " + tmpSche[strIndex + 1] + " !\n";
				}				
			} catch (NumberFormatException nfe ) {
				retString = "Invalid hhmmss date format !\n";
			} 
			// Truncates to midnight in seconds, e.g. 90000000 ms / 86400000 * 86400 = 86400, then
			// adds the hhmmss offset.
			startDate = curDate.getTime() / 86400000 * 86400 + SET.setControllerDateHHMMSS(tmpSche[strIndex + 1]);
			startDate = startDate - RaidToolLib.clockTimeBase;
			// If today's time has already passed, the first run moves to the same time tomorrow.
			if ( startDate <= (curDate.getTime() - RaidToolLib.clockTimeBase - SHOW.getCtlrTimeDiff(raidcmd)) / 1000 ) {
				startDate += 86400;	
			}
			if( interval != null ) {
				int scheIndex = -1;
				int baseTimesCnt = 0;
				for( int i=0; i<interval.length; i++) {
					// Daily schedules are keyed by the fixed interval 86400, so all daily times
					// share one slot.
					if(interval[i] == 86400 ) {
						scheIndex = i;
						break;
					}
				}
				if( scheIndex == -1 ) {
					int newc = interval.length + 1;
					int[]	newinterval 		= new int[newc];
					int[][] 	newbaseTimes 	= new int [newc][];
					for( int i=0; i<newc; i++ ){
						if( i == newc - 1 ) {
							int[] newbaseTimeValue 		= new int[1];
							newbaseTimeValue[0] 	= (int)startDate;
							newinterval[i] 			= 86400;
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newinterval[i] 			= interval[i];
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					interval = newinterval;
					baseTimes = newbaseTimes;
				} else {
					for( int i=0; i<baseTimes[scheIndex].length; i++) {
						baseTimesCnt ++;
					}
					int[][] newbaseTimes 		= new int [interval.length][];
					for( int i=0; i<newbaseTimes.length; i++) {
						if( i == scheIndex ) {
							int[] newbaseTimeValue 		= new int[baseTimesCnt + 1];
							for( int j=0; j<newbaseTimeValue.length; j++) {
								if( j < baseTimesCnt  ) {
									newbaseTimeValue[j] = baseTimes[i][j];
								} else {
									newbaseTimeValue[j] = (int)startDate;
								}
							}
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					baseTimes = newbaseTimes;
				}
			} else {
				interval = new int[1];
				baseTimes = new int[1][1];
				interval[0] = 86400;
				baseTimes[0][0] = (int)startDate;
			}
		}
		if( tmpSche[strIndex].endsWith("weekly") ){
			// Weekly
			// day_of_week[1 ~ 7], hhmmss
			if( tmpSche[strIndex + 2].length() != 6 ) {
				retString = "Invalid hhmmss date format !\n";
			}
			try {
				Integer.parseInt(tmpSche[strIndex + 2]);
				if( !SET.CheckDateHHMMSS(tmpSche[strIndex + 2])) {
					retString = "Invalid hhmmss date value: " + tmpSche[strIndex + 2] + " !\n";
				}				
			} catch (NumberFormatException nfe ) {
				retString = "Invalid hhmmss date format !\n";
			} 
			int weekday = 0;
			try {
				weekday = Integer.parseInt(tmpSche[strIndex + 1]);
				if( weekday < 1 || weekday > 7 ) {
					retString = "Invalid week-day value !\n";
				}
			} catch (NumberFormatException nfe) {
				retString = "Invalid week-day value !\n";
			}
			Calendar cal = Calendar.getInstance();			
			cal.setTimeInMillis((curDate.getTime() / 86400000 * 86400 + SET.setControllerDateHHMMSS(tmpSche[strIndex + 2]) - RaidToolLib.clockTimeBase) * 1000);
			// Maps input 1..7 to Calendar days: 7 becomes 1 and n becomes n+1, so input 1 is
			// Monday, assuming Calendar's Sunday=1 numbering.
			if( weekday == 7 ) {
				weekday = 0;
			}
			weekday ++;
			// Here weekday turns into days to add. On the same day, a time already past moves the
			// run a full week; an earlier weekday gets a fixed 6.
			if( weekday == cal.get(Calendar.DAY_OF_WEEK) ) {
				if ( curDate.getTime() - RaidToolLib.clockTimeBase - SHOW.getCtlrTimeDiff(raidcmd) >= cal.getTimeInMillis() ) {
					weekday = 7;
				} else {
					weekday = 0;
				}				
			} else if ( weekday < cal.get(Calendar.DAY_OF_WEEK) ) {
				weekday = 6;
			} else if ( weekday >= cal.get(Calendar.DAY_OF_WEEK) ) {
				// A later weekday adds the gap, e.g. Friday(6) minus Wednesday(4) gives 2 days.
				weekday = weekday - cal.get(Calendar.DAY_OF_WEEK);
			}
			startDate = cal.getTimeInMillis()/1000;
			startDate += 86400 * weekday;
			if( interval != null ) {
				int scheIndex = -1;
				int baseTimesCnt = 0;
				for( int i=0; i<interval.length; i++) {
					// Weekly schedules share the single 604800 (7 * 86400) slot.
					if(interval[i] == 604800 ) {
						scheIndex = i;
						break;
					}
				}
				if( scheIndex == -1 ) {
					int newc = interval.length + 1;
					int[]	newinterval 		= new int[newc];
					int[][] 	newbaseTimes 	= new int [newc][];
					for( int i=0; i<newc; i++ ){
						if( i == newc - 1 ) {
							int[] newbaseTimeValue 		= new int[1];
							newbaseTimeValue[0] 	= (int)startDate;
							newinterval[i] 			= 604800;
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newinterval[i] 			= interval[i];
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					interval = newinterval;
					baseTimes = newbaseTimes;
				} else {
					for( int i=0; i<baseTimes[scheIndex].length; i++) {
						baseTimesCnt ++;
					}
					int[][] newbaseTimes 		= new int [interval.length][];
					for( int i=0; i<newbaseTimes.length; i++) {
						if( i == scheIndex ) {
							int[] newbaseTimeValue 		= new int[baseTimesCnt + 1];
							for( int j=0; j<newbaseTimeValue.length; j++) {
								if( j < baseTimesCnt  ) {
									newbaseTimeValue[j] = baseTimes[i][j];
								} else {
									newbaseTimeValue[j] = (int)startDate;
								}
							}
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					baseTimes = newbaseTimes;
				}
			} else {
				interval = new int[1];
				baseTimes = new int[1][1];
				interval[0] = 604800;
				baseTimes[0][0] = (int)startDate;
			}
		}
		// Monthly only sets an error; interval and baseTimes are returned unchanged.
		if( tmpSche[strIndex].endsWith("monthly") ) {
			// Monthly
			retString = "Currently not support monthly policy !\n";
		}

		rc.add(0, interval);		
		rc.add(1, baseTimes);		
		rc.add(2, retString);

		return rc;
	}


	private int createReplica(RaidCmd raidcmd, String[] arrayParms, boolean isInit) {
		final boolean debug = false;
		final boolean ENABLE_ASYNC_TARGET_SI = false;
		
		if (arrayParms.length < 6) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 14) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[12] + ""});
		}
		
		// init data for upper layer features.
		Device dev = raidcmd.m_device;
		// Device data is loaded only when the caller asks for it and the CLI has not already
		// loaded it. Failures are ignored and the checks below run on whatever was loaded.
		if (isInit && !raidcmd.getCLIMode().isInit()) {
			try {
				dev.initGlobalAttribute();
				dev.initAllHostLuns();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
				dev.initAllSASAndBASAndBAT();
				dev.initAllSMSAndSMP();
			} catch (Exception ex) {
				
			}
		}
		
		// name check here
		String name = "";
		// One pair of matching outer quotes is stripped before the length check. The name must
		// then be 1 to 32 characters long.
		name = arrayParms[1];
		if(null != name && ((name.startsWith("\"") && name.endsWith("\"")) ||
				(name.startsWith("\'") && name.endsWith("\'")))){
			name = name.substring(1, name.length() - 1);
		}
		if(name.length() > 32)
			return RaidToolLib.lengthTooLong(raidcmd, name);
		else if(name.length() < 1)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[1] + ""});
		long srcID = 0;
		long targetID = 0;
		String type = "copy";
		Integer priority = 3;
		// description
		String description = "";
		Integer syncTimeout = null;
		Boolean incRecover = null;
		Boolean compression = null;
		Boolean enableSchedule = null;
		// Default enable initialization
		Boolean initCopy = true;
		boolean isSrcVV = true;
		boolean isTargetVV = true;
		Boolean takeTargetSI = null;
		
		if(arrayParms[2].equalsIgnoreCase("part") || arrayParms[2].equalsIgnoreCase("partition"))
			isSrcVV = true;
		else if(arrayParms[2].equalsIgnoreCase("si") || arrayParms[2].equalsIgnoreCase("snapshot-image"))
			isSrcVV = false;
		else
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_source_type", 
					new String[]{arrayParms[2] + ""});			
		try {
			// IDs are parsed as hexadecimal, so "1A" gives 26. Messages show IDs back in
			// upper-case hexadecimal.
			srcID = Long.valueOf(arrayParms[3], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[3] + ""});
		}
		if(arrayParms[4].equalsIgnoreCase("part") || arrayParms[4].equalsIgnoreCase("partition")){
			isTargetVV = true;
		}else{
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_target_type", 
				new String[]{arrayParms[4] + ""});
		}
		try {
			targetID = Long.valueOf(arrayParms[5], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[5] + ""});
		}
			
		// Options after the sixth argument can come in any order. A repeated option overwrites the
		// earlier one, and an unknown option rejects the whole command.
		for (int i = 6; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("type=")) {
				String s = arrayParms[i].substring("type=".length());
				if (s.equalsIgnoreCase("copy") || 
						s.equalsIgnoreCase("mirror") || 
						s.equalsIgnoreCase("async")) {
					type = s;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("priority=")) {
				// The priority levels map to 1, 3 and 5. When no priority= option is given, normal
				// (3) applies.
				String s = arrayParms[i].substring("priority=".length());
				if (s.equalsIgnoreCase("low")) {
					priority = 1;
				} else if (s.equalsIgnoreCase("normal")) {
					priority = 3;
				} else if (s.equalsIgnoreCase("high")) {
					priority = 5;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("desc=")) {
				// The description is stripped of quotes the same way. It may be empty, but it may
				// not be longer than 128 characters.
				String s = arrayParms[i].substring("desc=".length());
				description = s;
				if (description.startsWith("\"") && description.endsWith("\"") || 
						description.startsWith("'") && description.endsWith("'")) {
					description = description.substring(1, description.length() - 1);
				}
				// Should not be longer than 128 characters.
				if (description.length() > 128) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if(arrayParms[i].startsWith("incremental=")) {
				String s = arrayParms[i].substring("incremental=".length());
				if (s.equalsIgnoreCase("enable")) {
					incRecover = true;
				} else if (s.equalsIgnoreCase("disable")) {
					incRecover = false;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("timeout=")) {
				try{
					String s = arrayParms[i].substring("timeout=".length());
					if (s.equalsIgnoreCase("max")) {
						syncTimeout = 5;
					} else {
						int t = Integer.parseInt(s);
						if (t == 10 || t == 30 || t == 60 || t == 90 ||t == 120 ) {
							// Maps the allowed seconds to a level by integer division: 10 gives 0,
							// 30 gives 1, 60 gives 2, 90 gives 3, 120 gives 4, and "max" above
							// gives 5. Any other value is rejected, so the level stays within 0 to
							// 5.
							syncTimeout = t / 30;
						} else {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
									new String[]{arrayParms[i] + ""});
						}
					}
				}catch(NumberFormatException e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("compression=")) {
				try{
					String s = arrayParms[i].substring("compression=".length());
					if (s.equalsIgnoreCase("enable")) {
						compression = true;
					} else if (s.equalsIgnoreCase("disable")) {
						compression = false;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[]{arrayParms[i] + ""});
					}
				}catch(NumberFormatException e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("init=")) {
				try{
					String s = arrayParms[i].substring("init=".length());
					// init=enable turns the initial copy on and the schedule off, and init=disable
					// does the reverse. The schedule is used only for non-mirror pairs and
					// defaults to false.
					if (s.equalsIgnoreCase("enable")) {
						// -init=enable means to enable initial copy, and to disable schedule.
						enableSchedule = false;
						initCopy = true;
					} else if (s.equalsIgnoreCase("disable")) {
						// -init=disable means to disable initial copy, and to enable schedule.
						enableSchedule = true;
						initCopy = false;
					}else {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[]{arrayParms[i] + ""});
					}
				}catch(NumberFormatException e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if(arrayParms[i].startsWith("si=")){
				// The firmware support check comes before the value is read, so even si=disable
				// fails on devices without target snapshot support.
				if(!raidcmd.m_device.supportTargetSnapshot())return RaidToolLib.notSupportFW(raidcmd,"command_set_replica_take_snapshot_not_support",null);
				String str = arrayParms[i].substring("si=".length());
				if(str.equalsIgnoreCase("enable"))takeTargetSI = true;
				else if(str.equalsIgnoreCase("disable"))takeTargetSI = false;
				else return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[]{arrayParms[i] + ""});
			} else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[]{arrayParms[i] + ""});
			}
		}
		
		// only volume copy can use a snapshot image as source.
		if(type.equalsIgnoreCase("copy") || isSrcVV){
			if(targetID == srcID)return RaidToolLib.invalidConfig(raidcmd,"command_source_and_target_cannot_be_the_same",null);
		}else{
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_only_volume_copy_can_use_si_as_source", null);
		}
		
		// incremental= may only be given for async. For copy and mirror the value is set further
		// down whatever the user asked for.
		if(!(incRecover == null || type.equalsIgnoreCase("async"))){
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_incremental_is_for_async_volume_mirror_only", null);
		}
		
		Device srcDevice = raidcmd.m_device;
		Device targetDevice = null;
		BAT srcVVorSI = null;
		BAT targetVV = null;
		RemoteMediaExtent targetRD = null;

		// find source partition
		if(isSrcVV){
			srcVVorSI = srcDevice.getVirtualVolObject(srcID);
			if (srcVVorSI == null)
				return RaidToolLib.notExist(raidcmd, 
						"command_create_part_not_found", new String[]{Long.toHexString(srcID).toUpperCase()});
		}else{
			srcVVorSI = srcDevice.getBATObject(srcID);
			if (srcVVorSI == null || !srcVVorSI.isVirtualSnapshot())
				return RaidToolLib.notExist(raidcmd, 
					"command_remove_snapshot_image_specified_not_find", new String[]{Long.toHexString(srcID).toUpperCase()});
		}

		// find target partition
		if(!isTargetVV){
			ArrayList remoteParts = dev.dataManager.getEIObjects(41);
			for(int i = 0;i < remoteParts.size();i++){
				RemoteMediaExtent mediaID = (RemoteMediaExtent)remoteParts.get(i);
				if(mediaID.getLogicalVolumeID() == targetID){
					targetRD = mediaID;
					break;
				}
			}
			if(targetRD == null)
				return RaidToolLib.notExist(raidcmd, 
						"command_no_such_remote_disk", new String[]{Long.toHexString(targetID).toUpperCase()});
		}else{
			targetDevice = srcDevice;
			targetVV = targetDevice.getVirtualVolObject(targetID);
			if(targetVV == null){
				// A target volume that is not on the source device is looked up on any known
				// device, and that device then owns the target.
				targetDevice = RaidToolLibVirtual.getDeviceByVVID(targetID);
				if(targetDevice == null)
					return RaidToolLib.notExist(raidcmd, 
							"command_create_part_not_found", new String[]{Long.toHexString(targetID).toUpperCase()});
				targetVV = targetDevice.getVirtualVolObject(targetID);
				if(targetVV == null)
					return RaidToolLib.notExist(raidcmd, 
							"command_create_part_not_found", new String[]{Long.toHexString(targetID).toUpperCase()});
			}
			
			// The target device is loaded the same way as the source. This is done only when it is
			// a separate device, so the same device is not initialised twice.
			if(isInit && !raidcmd.getCLIMode().isInit() && srcDevice != targetDevice)
				try{
					targetDevice.initGlobalAttribute();
					targetDevice.initAllHostLuns();
					targetDevice.initRemoteMediaExtents();
					targetDevice.initAllMediaExtentId();
					targetDevice.initAllSASAndBASAndBAT();
					targetDevice.initAllSMSAndSMP();
				} catch (Exception ex) {
					
				}
		}
		// Check the source and target partition status.
		int srcValid = RaidToolLibVirtual.isValidVVforSMPSourceOrTarget(srcDevice, srcVVorSI, true);
		// Positive results pass. For a source, -1, -3 and -5 are also accepted. Any other
		// non-positive code is rejected, and -2 and -4 each get their own message.
		if (srcValid <= 0 && srcValid != -1) {
			if (srcValid == -2) {
				return RaidToolLib.invalidStatus(raidcmd, "command_source_is_another_pairs_target", null);
			} else if (srcValid == -3 || srcValid == -5) {
				// a source that is another pair's source or mapped to a host is accepted
			} else if (srcValid == -4) {
				return RaidToolLib.invalidStatus(raidcmd, "command_source_has_assigned_to_remote", null);
			} else {
				return RaidToolLib.InvalidTarget(raidcmd, "command_invalid_source_check_in_use_ort_assigned_to_remote", null);
			}
		}
		// A snapshot image cannot be copied into the very volume it was taken from. The volumes
		// are compared by BAT uid.
		if(!isSrcVV){
			BAT siOwnVV = srcVVorSI.getOwnVirtualVol();
			if(siOwnVV != null && siOwnVV.getBATUid() == targetVV.getBATUid())
				return RaidToolLib.InvalidTarget(raidcmd, "command_target_is_si_source_partition", null);
		}
		if(isTargetVV){
			// target must not be mapped to a host
			if (targetVV.isMapped())
				return RaidToolLib.invalidStatus(raidcmd, "command_target_has_mapped_to_host", null);
			int targetValid = RaidToolLibVirtual.isValidVVforSMPSourceOrTarget(targetDevice, targetVV, false);
			// The target is stricter than the source: every non-positive code, including -1,
			// rejects the pair.
			if (targetValid <= 0) {
				if (targetValid == -1) {
					return RaidToolLib.InvalidTarget(raidcmd, "command_target_must_be_partition", null);
				} else if (targetValid == -2) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_is_alreadyanother_pairs_target", null);
				} else if (targetValid == -3) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_is_alreadyanother_pairs_source", null);
				} else if (targetValid == -4) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_has_assigned_to_remote", null);
				} else if (targetValid == -5) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_has_mapped_to_host", null);
				} else {
					return RaidToolLib.InvalidTarget(raidcmd, "command_invalid_target_check_in_use_ort_assigned_to_remote", null);
				}
			}
		}
		// CHeck the source volume size.
		if(isTargetVV){
			// The source must fit in the target. An equal size is accepted.
			if (srcVVorSI.getSize() > targetVV.getSize())
				return RaidToolLib.Fail(raidcmd, "command_source_exceed_target_size", null);
		}else{
			if (srcVVorSI.getSize() > targetRD.getCapacity())
				return RaidToolLib.Fail(raidcmd, "command_source_exceed_target_size", null);
		}
		// The pair is local when both devices have the same uid. This also holds when the target
		// volume was found on the source device itself.
		boolean isLocalPair = targetDevice.uid == srcDevice.uid;
		// compression= is allowed only on a remote async pair. When it is not given, it is passed
		// on as false.
		if(!(compression == null || (!isLocalPair && type.equalsIgnoreCase("async")))){
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_compression_is_for_remote_async_volume_mirror_only", null);
		}
		boolean isSameSectionSize = (srcVVorSI.getOwnSAS().getDataAreaSectionSize() ==
				targetVV.getOwnSAS().getDataAreaSectionSize());
		
		// Both devices must agree on pair SI enhancement support. Once they do, devices with the
		// enhancement also need equal data area section sizes.
		if(srcDevice.supportPairSIEnhancement() != targetDevice.supportPairSIEnhancement()){
			Tool.printDebugMsg("FW version are not the same!");
			return RaidToolLib.notSupportFW(raidcmd, "command_DSFWNotCompatibleRR",null);
		}
		
		if(srcDevice.supportPairSIEnhancement() && !isSameSectionSize){
			Tool.printDebugMsg("Section size are not the same!");
			return RaidToolLib.notSupportFW(raidcmd, "command_DASInconsistentRR", null);
		}
		
		// The incremental-recovery rules for async are as follows. A local pair must have it and
		// defaults to on. A remote pair with equal section sizes defaults to off. A remote pair
		// with different section sizes must have it and defaults to on.
		if (type.equalsIgnoreCase("async")) {
			if(isLocalPair){
				if(incRecover == null)incRecover = true;
				else if(!incRecover)return RaidToolLib.invalidParamter(raidcmd,
						"command_local_async_volume_pair_must_enable_incremental_recovery",null);
			}else{
				if(isSameSectionSize){
					if(incRecover == null)incRecover = false;
				}else{
					if(incRecover == null)incRecover = true;
					else if(!incRecover)return RaidToolLib.invalidParamter(raidcmd,
							"command_source_and_target_volume_section_size_different_do_incremental_recovery",null);
				}
			}
			// target snapshot defaults to disabled for async mode
			if(takeTargetSI == null) takeTargetSI = false;
		}else if (type.equalsIgnoreCase("copy")){
			// Copy ignores the user's choice here. Recovery is on for local pairs and for remote
			// pairs whose section sizes differ, and off only for remote pairs with equal section
			// sizes.
			if(isLocalPair){
				incRecover = true;
			}else{
				if(isSameSectionSize){
					incRecover = false;
				}else{
					incRecover = true;
				}
			}
			// target snapshot is only for async mode.
			if(takeTargetSI != null){
				return RaidToolLib.invalidParamter(raidcmd, 
						"command_create_replica_si_not_for_mode",null);
			}else{
				takeTargetSI = false;
			}
		}else if(type.equalsIgnoreCase("mirror")){
			incRecover = true;
			if(takeTargetSI != null){
				return RaidToolLib.invalidParamter(raidcmd, 
						"command_create_replica_si_not_for_mode",null);
			}else{
				takeTargetSI = false;
			}
		}
		if(!(syncTimeout == null || isLocalPair)){
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_timeout_is_for_remote_pair_only", null);
		}else if(syncTimeout == null && !isLocalPair){
			// A remote pair with no timeout= option gets level 1, the same level that timeout=30
			// gives. A local pair keeps null here and is passed on as -1.
			syncTimeout = 1;
		}
		
        // Check pair licenses
        int lic = 0;
        // For this device family, one combined license check covers every pair type. Otherwise the
        // check depends on local or remote and on the type.
        if(dev.isGS())
            lic = IftLicense.checkPairLicense_new(srcVVorSI, targetVV, !isLocalPair, type,compression != null? compression:false);
        else{
            if(isLocalPair){
                if (type.equalsIgnoreCase("copy")) {
                    lic = IftLicense.localVolumeCopy(srcVVorSI);
                } else {
                    lic = IftLicense.localVolumeMirror(srcVVorSI);
                }
            }
            else{
                if (type.equalsIgnoreCase("copy")) {
                    lic = IftLicense.remoteVolumeCopy(srcVVorSI, targetVV);
                } else if (type.equalsIgnoreCase("mirror")) {
                    lic = IftLicense.remoteVolumeMirrorSync(srcVVorSI, targetVV);
                } else if (type.equalsIgnoreCase("async")) {
                    lic = IftLicense.remoteVolumeMirrorAsync(srcVVorSI, targetVV, compression != null ? compression : false);
                }
            }
        }        

		// License codes 32, 33 and 34 stop the command. Any other value lets creation go ahead.
		if (lic == 32) {
		    return RaidToolLib.LicenseInvalid(raidcmd);
		} else if (lic == 33) {
		    return RaidToolLib.LicenseExpired(raidcmd);
		} else if (lic == 34) {
		    return RaidToolLib.LicenseExceeded(raidcmd);
		}
		// check host connection and compatibility.
		if(!isLocalPair){
			ArrayList<Device> devChk = new ArrayList<Device>();
			devChk.add(targetDevice);
			// The target device is loaded with its channels before the host connection check.
			// Errors while loading are ignored.
			if(devChk.size() > 0){
				try {
					srcDevice.initAllChannels();
					targetDevice.initAllChannels();
				} catch (Exception e1) {
				}
				ArrayList<Device> failedDevs = QuickFunc.checkCtlrHostConnection(srcDevice, devChk, true);
				// When the connection check fails, the target partition with targetID is deleted
				// before the error is returned. The first failed device is the one named in the
				// message.
				if (failedDevs.size() > 0) {
					//remove the target partition.
					ArrayList<BAT> createdParts = new ArrayList<BAT>();
					Device tarDev = devChk.get(0);
					BAT volObj = tarDev.getVirtualVolObject(targetID);
					QuickFunc.deletePartition(volObj, null, null, false);
					
					Device errDev = failedDevs.get(0);
					String errMsg = String.format("%s, ID %X", errDev.getModelName(), errDev.getUID());
					return RaidToolLib.invalidStatus(raidcmd, 
						"maintainPool_msg_enclosureHostChlConnectionProblem", 
						new String[]{errMsg});
				}
				ArrayList<Device> compfailedDevs = QuickFunc.checkDataServivceCompatibilityForPair(srcDevice, devChk);
				// The message names two devices, taken as the first two entries of the
				// incompatible list.
				if(compfailedDevs.size() > 0){
					Device errDev1 = compfailedDevs.get(0);
					Device errDev2 = compfailedDevs.get(1);
					
					String errMsg = String.format("%s%s: %s (ID %X) & %s (ID %X).", 
							raidcmd.getProperty("message_DSFWNotCompatibleRR"), 
							raidcmd.getProperty("createPool_element_tableDevice"),
							errDev1.getModelName(), 
							errDev1.getUID(),
							errDev2.getModelName(), 
							errDev2.getUID());
					return RaidToolLib.invalidStatus(raidcmd, 
							"command_sys_invalid_status", 
							new String[]{errMsg});
				}
			}
		}
		//Start to create data replication
		int step = 3;
		boolean isMirror = (type.equalsIgnoreCase("async") || type.equalsIgnoreCase("mirror"));
		boolean isAsync =  type.equalsIgnoreCase("async");
		// The pools record which BAT is the source and which is the target before the job runs.
		// The create parameters below take these pools.
		srcVVorSI.getOwnSAS().pairSrcBAT = srcVVorSI;
		targetVV.getOwnSAS().pairTarBAT = targetVV;
		CreatePairParam param = new CreatePairParam(PairJobs.Keys.PAIR_CREATE.code());
        param.setDevice(dev);
        param.setStep(step);
        param.srcPool = srcVVorSI.getOwnSAS();
        param.tarPool = targetVV.getOwnSAS();
        param.setTarDevice(targetDevice);
        param.setRemote(!isLocalPair);
        param.setPriority(priority);
        param.setMirror(isMirror);
        param.setInitCopy(initCopy);
        // The target check already ran above, so creation is forced. setRRTimeout receives -1 when
        // no timeout level applies.
        param.setForceCreate(true);
        param.setRRTimeout(syncTimeout != null ? syncTimeout : -1);
        // Async, compression, incremental recovery and target snapshot are set only for mirror
        // pairs. Copy pairs get only the schedule flag.
        if(param.isMirror()){
        	param.setAsync(isAsync);
        	param.setCompress(compression != null ? compression : false);
	        param.setIR(incRecover);
	        param.setTargetSnapshot(takeTargetSI);
        } else {
        	param.setScheduleEnabled(enableSchedule != null ? enableSchedule : false);
        }
        param.setName(name);
        param.setSupportTierUI(true);
        param.setDescription(description);
        
		JobProgress prog = new JobProgress(PairJobs.Keys.PAIR_CREATE.key(), 1);
		PairJobs pairJob = new PairJobs(RaidToolLib.getDevicePool());
		SMP smp = null;
		try{
	        // A JobException is reported with its own details. Any other failure gives a generic
	        // failure result.
	        smp = pairJob.createPair(param, prog);
		}catch(JobException jobEx){
			return RaidToolLib.Fail(raidcmd, jobEx);
		}catch(Exception ex){
			return RaidToolLib.Fail(raidcmd);
		}
		
		ArrayList itemList = new ArrayList();
		itemList.add("(Pair-ID)");
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		// On success the command returns one row, "(Pair-ID)", holding the new pair's ID string.
		valueList[0].add(smp.getSMPIdString());
		return RaidToolLib.Successful(raidcmd, "", null, itemList, valueList);
	}

	private int createSnmptrap(RaidCmd raidcmd, String[] arrayParms) 
	{
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
	
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""} );
			

		// The configuration file lives in reserved space, so nothing is read or written when that
		// space is unavailable.
		if (!raidcmd.m_device.isReservedSpaceAvailable())
			return RaidToolLib.Fail(raidcmd, "command_cannot_access_reserved_space", null);
			
		String ip = "0.0.0.0";
		int severityIdx = -1;
		
		// IP
		ip = arrayParms[1];
		// A quoted empty argument becomes an empty string so it fails the IP check below instead
		// of being taken as text.
		if( ip.equals("\"\"") || ip.equals("''") )
			ip = "";
		
		if( ip.length() == 0 || RaidCmd.isValidIpGeneral(ip)==false )
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
		
		
		// severity
		if( arrayParms.length == 3 )
		{
			if( arrayParms[2].startsWith("severity=")==false )
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""} );
			else
			{
				// The value after the 9-character "severity=" prefix maps to 1, 2 or 3; with no
				// severity argument, 1 is used.
				if( arrayParms[2].substring(9).equalsIgnoreCase("notification") )
					severityIdx = 1;
				else if( arrayParms[2].substring(9).equalsIgnoreCase("warning") )
					severityIdx = 2;
				else if( arrayParms[2].substring(9).equalsIgnoreCase("critical") )
					severityIdx = 3;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""} );
			}
		}
		else
			severityIdx = 1;
		
		// Begin
		final int CFG_HEADER_SIZE = 8;
		final int CFG_RECEIVER_DATA_SIZE = 64;
		boolean isSnmpCfgExist = true;
				
		byte[] snmpCfg = null;
		
		
		try
		{
			snmpCfg = raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg", raidcmd.m_device.deviceID);
		}
		catch (AgentException e) 
		{
			// A read failure from the agent is treated as no file yet, so a new file is built from
			// scratch; an I/O failure aborts instead.
			isSnmpCfgExist = false;
		}
		catch (IOException e) 
		{
			return RaidToolLib.Fail(raidcmd);
		}		
		
		// A null or empty result also means the file is rebuilt from scratch rather than appended
		// to.
		if( snmpCfg == null )
			isSnmpCfgExist = false;
		else if( snmpCfg.length == 0 )
			isSnmpCfgExist = false;
			
		byte[] snmpCfgToWrite = null;
		int newSnmpCfgLength = 0;
		
		
		if( isSnmpCfgExist )
		{
			// The new buffer is the old file plus one 64-byte record; with two receivers, 8 + 2*64
			// = 136 bytes grows to 200.
			newSnmpCfgLength = snmpCfg.length + CFG_RECEIVER_DATA_SIZE;
			
			snmpCfgToWrite = new byte[newSnmpCfgLength];
			System.arraycopy(snmpCfg, 0, snmpCfgToWrite, 0, snmpCfg.length);
			
			// The header's receiver count is a 2-byte field at offset 4; a file already holding 25
			// receivers is refused before anything is written.
			int numOfReceivers = Tool.getInt(snmpCfg, 4, 2);
			
			if( numOfReceivers >= 25 )
				return RaidToolLib.invalidConfig(raidcmd, "command_max_number_for_snmp_trap_receiver_is_twenty_five", null);
			
			for( int i = 0 ; i < numOfReceivers ; i++ )
			{
				// Each receiver record is 64 bytes after the 8-byte header; the IP text fills the
				// first 63 bytes and is trimmed before comparing, so the severity byte never takes
				// part in the duplicate check.
				String existIp = new String( Tool.getByte(snmpCfg, CFG_HEADER_SIZE + i * CFG_RECEIVER_DATA_SIZE, CFG_RECEIVER_DATA_SIZE - 1) ).trim();	
				
				if( existIp.equalsIgnoreCase(ip) )
					return RaidToolLib.invalidConfig(raidcmd, "command_receiver_ip_address_already_exists", new String[]{ip + ""} );
			}
			
			// set number of receivers
			Tool.setValue(snmpCfgToWrite, numOfReceivers + 1, 4, 2);
						
			// append the new receiver at the end, its last byte holds the severity
			Tool.setValue(snmpCfgToWrite, ip.getBytes(), snmpCfg.length, ip.getBytes().length);
			// The severity goes in the last byte of the appended record, which is the last byte of
			// the whole buffer, so appending only works while records stay at the tail of the
			// file.
			Tool.setValue(snmpCfgToWrite, severityIdx, newSnmpCfgLength - 1, 1);
		}			
		else
		{
			// all from scratch

			newSnmpCfgLength = CFG_HEADER_SIZE + CFG_RECEIVER_DATA_SIZE;;
			
			snmpCfgToWrite = new byte[newSnmpCfgLength];
			
			Tool.setValue(snmpCfgToWrite, 1, 0, 1);
			Tool.setValue(snmpCfgToWrite, 0, 1, 1);
			Tool.setValue(snmpCfgToWrite, 0, 2, 1);
			// The receiver count at offset 4 starts at 1, matching the one record written below.
			Tool.setValue(snmpCfgToWrite, 1, 4, 2);
			Tool.setValue(snmpCfgToWrite, 1, 6, 1);
			Tool.setValue(snmpCfgToWrite, ip.getBytes(), CFG_HEADER_SIZE, ip.getBytes().length);
			Tool.setValue(snmpCfgToWrite, severityIdx, newSnmpCfgLength - 1, 1);
			
		}
		
		//	update
		try
		{
			raidcmd.m_device.getAgent().writeFileExt3("/cfg/snmp.cfg",snmpCfgToWrite,raidcmd.m_device.deviceID);
		}
		catch (AgentException e) 
		{
			return RaidToolLib.Fail(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}

	
    /**
     * Command Function include:
     * 1.Create logical drive, host lun map, wwn alias, schedule, cloud gateway
     * 2.Create IQN, ISNS, trunk group
     * 3.Create snapshot image, multi snapshot image, logical volume, partition, replica
     * 4.Create snmp trap receiver, sed keyfile, flush setting, actionlog, subfolder
     */
    @Override
    public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;

		Device device = raidcmd.m_device;

		int retCode = 0;
		String password = raidcmd.m_strPasswd;
		StringTokenizer st = new StringTokenizer(strParams, " ");
		
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(strParams + " ");
		int len = 0;
		int matchTotal = 0;

		// The first pass only counts the non-blank matches so the argument array can be sized
		// exactly; the second pass fills it in the same order.
		while (mat.find()) {
			if (!"".equals(mat.group().trim()))
				len++;
			matchTotal++;
		}
		String arrayParms[] = new String[len];
		mat.reset();
		mat = pat.matcher(strParams + " ");

		int idx = 0;
		int scanned = 0;

		while (mat.find()) {
			if (!"".equals(mat.group().trim())) {
				arrayParms[idx] = mat.group().trim();
				idx++;
			}
			scanned++;
		}

		if (arrayParms.length <= 0)
			return RaidToolLib.IncompleteCmd(raidcmd);
		
			
		if (device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);
					
        boolean isInit = false;
		try 
		{
			// The device is locked for the whole command; a lock failure prints status 13 and
			// returns before any handler runs.
			device.forceLock(password, 0);
		}
		catch(AgentException ae)
		{
		    stdOP.setValues("", 1, 13, 
		    		"", null, null,null);
			raidcmd.println(stdOP.getOutput());
		    RaidToolLib.printDbg(ae.toString(), ae);
		    return 13;
		}
		
		try 
		{	
			
		
			if (arrayParms[0].equalsIgnoreCase("ld") || arrayParms[0].equalsIgnoreCase("logical-drive")) 			// logical-drive
			{
				retCode = CreateLogicalDrive(raidcmd, arrayParms, isInit);
			} 
			else if (arrayParms[0].equalsIgnoreCase("map"))															// host lun
			{
		        if (!device.isSupportNewFilter)
		        {
					retCode = CreateHostLunMap(raidcmd, arrayParms, isInit);
				}
		        else
		        {
					retCode = CreateHostLunMapNewFilter(raidcmd, arrayParms, isInit);
			    }
			}
			else if (arrayParms[0].equalsIgnoreCase("wwn")) 						// wwn Group
			{
		        if (!raidcmd.m_device.isCustomizedActive("supportLunFilter"))
		        {
	    			retCode = RaidToolLib.invalidStatus(raidcmd,"command_show_wwn_filter_disable",null);
		        }
		        else
		        {
					retCode = AddHbaWWnAlias(raidcmd, arrayParms);
			    }
			}
			else if (arrayParms[0].equalsIgnoreCase("schedule"))					// schedule
		    {
		        if( arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("host") )
		            retCode = createHostScheduleTask(raidcmd, arrayParms);
		        else
		    	    retCode = CreateScheduleTask(raidcmd, arrayParms);
		    } 
			else if (arrayParms[0].equalsIgnoreCase("cloudgateway"))
		    {
				retCode = createCloudGateway(raidcmd, arrayParms);
			}    
			else if (arrayParms[0].equalsIgnoreCase("iqn")) // iqn 
		    {
				retCode = iqnCreation(raidcmd, arrayParms);
			} 
			else if (arrayParms[0].equalsIgnoreCase("isns")) 
			{
				retCode = createISNS(raidcmd, arrayParms);
			}
			else if (arrayParms[0].equalsIgnoreCase("trunk")) 
			{
				retCode =  createTrunkGroup(raidcmd, arrayParms);
			}
			else if (arrayParms[0].equalsIgnoreCase("si") 
					|| arrayParms[0].equalsIgnoreCase("snapshot-image"))  // snapshot image (sas)
			{
				retCode =   createSnapshot(raidcmd, arrayParms);
			}
			else if (arrayParms[0].equalsIgnoreCase("multi-si"))					// multi-snapshot image (Multi-sas)
			{
				retCode =  createMultiSnapshot(raidcmd, arrayParms);
			} 
			else if (arrayParms[0].equalsIgnoreCase("lv")
					|| arrayParms[0].equalsIgnoreCase("logical-volume")) 		// logical-volume (bas)
			{
			    if( arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("threshold") )  // create threshold
    			    retCode =  createPoolThreshold(raidcmd, arrayParms);
			    else
			        retCode =  createPoolFromLD(raidcmd, arrayParms, isInit);  // create pool
			} 
			else if (arrayParms[0].equalsIgnoreCase("part")
					|| arrayParms[0].equalsIgnoreCase("partition")) 			// partition - create volume (bat)
			{
				retCode =  createVirtualVolume(raidcmd, arrayParms,  isInit);
			}
	 		else if (arrayParms[0].equalsIgnoreCase("replica"))						// replica - snapshot volume (sas)
			{
				retCode =  createReplica(raidcmd, arrayParms,  isInit);
			}
	 		else if(arrayParms[0].equalsIgnoreCase("snmptrap"))
	 		{
	 			retCode =  createSnmptrap(raidcmd, arrayParms);
	 		}
	 		else if(arrayParms[0].equalsIgnoreCase("sed"))
	 		{
	 			if( arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("keyfile"))
	 			{
	 				retCode =  createSEDKeyFile(raidcmd, arrayParms);
	 			}
	 			else
	 			{
	 				// Reached when "sed" has no second argument too, in which case indexing
	 				// arrayParms[1] throws and the outer handler reports a plain failure.
	 				retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""} );
	 			}
	 			
	 		}
	 		else if(arrayParms[0].equalsIgnoreCase("flush"))
	 		{
	 			retCode =  CreateVVFlushSetting(raidcmd, arrayParms);
	 		}
	 		else if (arrayParms[0].equalsIgnoreCase("actionlog"))							// actionlog
	        {
	 			retCode =  CreateActionLog(raidcmd, arrayParms);
	        }
	 		else if (arrayParms[0].equalsIgnoreCase("subfolder"))							// subfolder
	        {
	 			retCode =  CreateSubfolder(raidcmd, arrayParms);
	        }
			else 
			{
			    retCode = RaidToolLib.unknownParamter(raidcmd);
			}

		}catch(Exception e)
		{
		    retCode = RaidToolLib.Fail(raidcmd);
		}
		
		// Unlock runs on every path once the lock is held, including after a handler throws; its
		// own failures are ignored so the return code is kept.
		try {device.unLock();}catch(Exception e){}
		return retCode;
	}

	private int createISNS(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
		boolean reset = false;
		boolean noPrompt = false;
		boolean cmdNeedReset = true;
		StdOutput stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		if (!device.supportISNS())
			return RaidToolLib.notSupportFW(raidcmd, "", null);
		
		for (int i = 1; i < arrayParms.length; i++)
		{
			// Spaces are stripped and the argument is split on commas, so "-r" and "-y" are
			// recognised only as the first item of an argument.
			String[] ips = arrayParms[i].replace(" ", "").split("[,]");
			
			if (ips[0].equalsIgnoreCase("-r"))
			{
				reset = true;
			}
			else if (ips[0].equalsIgnoreCase("-y"))
			{
				noPrompt = true;
			}
			else
			{
				for (int j = 0; j < ips.length; j++)
				{
					String ip = ips[j].trim();
					if (!RaidCmd.isValidIp(ip))
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ip + ""} );
					
					try
					{
						// clear the flag first, then read whether this change needs a reset
						device.getAndClearShouldResetFlag();
						device.setPageData(device.getPage69().getAddIPPageData(false, ip));
						cmdNeedReset = device.getAndClearShouldResetFlag();
					}
					catch (Exception ee)
					{
						return RaidToolLib.Fail(raidcmd, "command_set_ip_fail", new String[]{ip + ""} );
					}
				}
			}
		}
		
		String status = "";
		// With no IP argument at all, cmdNeedReset stays true and the reset step still runs.
		if (cmdNeedReset)
			status = UTILITY.doReset(raidcmd, reset, noPrompt);
		
		return RaidToolLib.Successful(raidcmd, status, null);
	}

	private int createTrunkGroup(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
		boolean reset = false;
		boolean noPrompt = false;
		int addStatus = 1;
		
		if (!device.isISCSI())
			return RaidToolLib.InvalidTarget(raidcmd, "command_show_iqn_not_support", null);
		
		try
		{
			device.initAllChannels();
			device.initAllHostLuns();
		}
		catch (Exception e)
		{
			return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_data_fail", null);
		}
		
		if (!device.isSupportTrunkGroup())
			return RaidToolLib.notSupportFW(raidcmd, "", null);
		
		ArrayList<Integer> argChs = new ArrayList<>();
		for (int i = 1; i < arrayParms.length; i++)
		{
			String[] phyChNums = arrayParms[i].replace(" ", "").split("[,]");
			
			if (phyChNums[0].equalsIgnoreCase("-r"))
			{
				reset = true;
			}
			else if (phyChNums[0].equalsIgnoreCase("-y"))
			{
				noPrompt = true;
			}
			else
			{
				for (int j = 0; j < phyChNums.length; j++)
				{
					try
					{
						argChs.add(Integer.valueOf(Integer.parseInt(phyChNums[j].trim())));
					}
					catch (Exception e)
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{phyChNums[j] + ""} );
					}
				}
			}
		}
		
		// every given channel must be a host channel
		Channel[] chs = device.getHostChannel();
		for (int iPhy : argChs)
		{
			boolean exist = false;
			for (Channel ch : chs)
			{
				if (ch.getPhysicalChannelNumber() == iPhy)
				{
					exist = true;
					break;
				}
			}
			if (!exist)
				return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_ch", new String[]{iPhy + ""} );
		}
		
		// At least two channels are needed, and the count may not exceed
		// Device.TRUNK_GRP_MAX_CHL_COUNT.
		if (argChs.size() < 2)
			return RaidToolLib.Fail(raidcmd, "command_trunk_group_contain_at_least_two_iscsi_channels", null);
		
		ArrayList<Channel> iChs = device.getISCSI_Channel();
		
		if (argChs.size() > Device.TRUNK_GRP_MAX_CHL_COUNT)
			return RaidToolLib.invalidParamter(raidcmd, "command_channel_count_exceed_trunk_group", new String[]{Device.TRUNK_GRP_MAX_CHL_COUNT + ""} );
		
		// mark which of the given iSCSI channels are file channels
		boolean existFileCh = false;
		boolean[] trunkCh = new boolean[argChs.size()];
		int len = 0;
		for (int iPhy : argChs)
		{
			boolean exist = false;
			// The flag is reset for each requested channel, so trunkCh[len] records only whether
			// that channel is a file channel.
			existFileCh = false;
			for (Channel c : iChs)
			{
				if (c.getPhysicalChannelNumber() != iPhy)
					continue;
				
				if (device.isGS() && device.isDedicatedMode() && c.isChannelShare() == 0 && c.getChannelOwner() > 0)
					existFileCh = true;
				
				exist = true;
				trunkCh[len] = existFileCh;
				
				// A channel that cannot be trunked stops the command before anything is created.
				if (!c.isTrunkable())
					return RaidToolLib.invalidConfig(raidcmd, "command_channel_belongs_to_MCS_trunk_group_or_is_mapped_to_host", new String[]{iPhy + ""} );
				
				break;
			}
			if (!exist)
				return RaidToolLib.notExist(raidcmd, "command_iscsi_channel_not_exist", new String[]{iPhy + ""} );
			
			len++;
		}
		
		int fileCh = 0;
		for (boolean s : trunkCh)
		{
			if (s)
				fileCh++;
		}
		
		// all file channels - create the trunk through the file service
		if (fileCh == trunkCh.length)
		{
			int[] candi = new int[argChs.size()];
			String trunkName = "";
			String trunkChannel = "";
			for (int i = 0; i < candi.length; i++)
			{
				// The trunk name and member list come from the channel numbers; channels 1 and 2
				// give "trunk add -n trunk_1_2 -m ch1 ch2".
				trunkName = trunkName + "_" + argChs.get(i);
				trunkChannel = trunkChannel + " ch" + argChs.get(i);
			}
			String trunkAddCommand = "trunk add -n trunk" + trunkName + " -m" + trunkChannel;
			try
			{
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, trunkAddCommand, "trunkAdd", "Set");
				JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "trunkAdd");
				return CommandHandler.generalOutputSetting(raidcmd, obj, false);
			}
			catch (Exception ex)
			{
				return RaidToolLib.Fail(raidcmd);
			}
		}
		
		// no file channels - create the trunk on the device
		if (fileCh == 0)
		{
			try
			{
				int[] candi = new int[argChs.size()];
				for (int i = 0; i < candi.length; i++)
					candi[i] = argChs.get(i).intValue();
				
				addStatus = device.createTrunkGroup(candi);
				// A negative status is a failure; a positive one means the change needs a
				// controller reset, and zero needs none.
				if (addStatus < 0)
					return RaidToolLib.Fail(raidcmd);
			}
			catch (Exception e)
			{
				return RaidToolLib.Fail(raidcmd);
			}
			
			if (raidcmd.getCLIMode().isInit())
			{
				// In init mode the cached channel data is reloaded so later commands see the new
				// trunk group.
				try {device.initAllChannels();}catch(Exception e){}
			}
			
			String status = "";
			if (addStatus > 0)
				status = UTILITY.doReset(raidcmd, reset, noPrompt);
			
			return RaidToolLib.Successful(raidcmd, status, null);
		}
		
		return RaidToolLib.invalidParamter(raidcmd, "command_trunking_include_mix_channels", new String[]{""});
	}

	private int createSEDKeyFile(RaidCmd raidcmd, String[] arrayParms)
	{
		int minParam = 3;
		int maxParam = 3;
		
		if (arrayParms.length < minParam)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if (arrayParms.length > maxParam)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[maxParam] + ""} );
		
		Device dev = raidcmd.m_device;
		
		if (!dev.supportSelfEncryptDrive())
			return RaidToolLib.notSupportFW(raidcmd, "SSD_Cache_Pool_msg_FWNotSupport", null);
		
		if (!dev.isSelfEncryptDriveSupport())
			return RaidToolLib.LicenseInvalid(raidcmd, "SSD_Cache_Pool_msg_NoValidLicense", null);
		
		String param = "";
		for (int i = 2; i < arrayParms.length; i++)
		{
			switch (i)
			{
				case 2:
					// key file name
					param = arrayParms[i];
					// Only the third argument, the key file name, is read; the argument count is
					// fixed at exactly three.
					if ("".equals(param))
						return RaidToolLib.invalidParamter(raidcmd, "command_please_enter_file_name", null);
					break;
				default:
					break;
			}
		}
		
		SEDJobs sedJobs = new SEDJobs();
		try
		{
			sedJobs.createSEDKeyFile("", param);
		}
		catch (JobException e)
		{
			return RaidToolLib.Fail(raidcmd, e);
		}
		
		if (raidcmd.getCLIMode().isInit())
		{
			// In init mode the SED key is preloaded after the key file is created; a failure there
			// does not change the success result.
			try {dev.preLoadSEDKey();}catch(Exception e){}
		}
		
		return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{param + ""} );
	}

	private int enableFileSystem(RaidCmd raidcmd,BAT vvId) 
	{
        long basbatUid = -1;
        
    	basbatUid = vvId.getBATUid();
        
        try 
        {
        	QuickFunc.createDefaultMap(raidcmd.m_device, basbatUid, null, false, "internal");
        	return 0;
        }
        catch (JobException jobEx) 
        {
            // Cannot do map - refresh the device data and report the failure
        	try 
        	{
				raidcmd.m_device.initAllSASAndBASAndBAT();
	        	raidcmd.m_device.initRemoteMediaExtents();
	        	raidcmd.m_device.initAllHostLuns();
	        	raidcmd.m_device.initAllSMSAndSMP();
        	} 
        	catch (Exception e2) 
        	{}
        	return RaidToolLib.Fail(raidcmd, jobEx);
        }
    }
	

    public void refreshList(Device dev, ArrayList<MapEntry> mapSet, Boolean isDefaultMap, String mapType, ArrayList itemList, ArrayList[] valueList) throws JSONException {
		JSONObject eleobj = new JSONObject();
		JSONArray eleArray = new JSONArray();
		// Key names are added in the same order as the values at the end, so position i in
		// itemList pairs with position i in valueList[0].
		itemList.add("isDefaultMap");
		itemList.add("defaultMapType");
		itemList.add("mapSet");
		
		for(MapEntry entry : mapSet) {
			eleobj = new JSONObject();
			eleobj.put("channel", entry.channel);
			eleobj.put("target", entry.scsiID);
			eleobj.put("lun", entry.lun);
			eleobj.put("hlun", entry.actualLun);
			// Wildcard entries have no specific host, so host, alias and group are blank.
			if(entry.isWildCard) {
				eleobj.put("hostID", "");
				eleobj.put("alias", "");
				eleobj.put("group", "");
			}else if(dev.isLogicalChannelNumISCSI(entry.channel)) {
				// mapto 2 marks a mapping to a host group, shown by its group name.
				if(entry.mapto == 2) {
					eleobj.put("hostID", "(Group)");
					eleobj.put("hostName", "(Group)");
					eleobj.put("group", entry.strName);
				} else {
					eleobj.put("hostID", entry.hostID);
					IscsiIQN iqn = dev.getIQNByID(entry.hostID);
					if(iqn != null) {
						eleobj.put("hostName", iqn.getHostIQN());
						eleobj.put("alias", iqn.getAliasName());
					}
				}
			}else if(dev.isLogicalChannelNumFibreSCSISAS(entry.channel)) {
				if(entry.mapto == 2) {
					eleobj.put("hostID", "(Group)");
					eleobj.put("hostName", "(Group)");
					eleobj.put("group", entry.strName);
				}else {
					eleobj.put("hostID", entry.hostID);
					eleobj.put("hostName", entry.hostID);
					wwnObject wwn = dev.getWWNByID(entry.hostID);
					if(wwn != null) {
						eleobj.put("alias", wwn.getAliasName());
					}
				}
			}
			eleobj.put("mapto", entry.mapto);
			// Default maps show "Default" instead of each entry's own priority.
			eleobj.put("priority", isDefaultMap ? "Default" : entry.getPriorityString());
			// Access mode 0 is read-write; any other value is shown as read-only.
			eleobj.put("accessMode", entry.accessMode == 0 ? "Read-Write" : "Read-Only");
			eleArray.put(eleobj);
		}
		valueList[0].add(isDefaultMap);
		valueList[0].add(mapType);
		valueList[0].add(eleArray);
	}
    
    private int getILunByHLun(int hLun, Device device) {
    	HashMap<Integer, Integer> iLunMap = new HashMap<Integer, Integer>();
    	int iLun;
		// Builds a reverse index from every host LUN to the internal LUN whose list contains it; a
		// host LUN listed twice keeps the higher internal LUN.
		for(iLun = 0; iLun < device.getPage61().getCurrentLuns(); iLun++) {
			for(int page=0; page<device.hLunList[iLun].size(); page++) {
				iLunMap.put(device.hLunList[iLun].get(page), iLun);
			}
		}
		return iLunMap.get(hLun);
    }
    
    private int CreateSubfolder(RaidCmd raidcmd, String[] arrayParms){
		if(arrayParms.length < 4) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}else if(arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[4]+""});
		}
		Device dev = raidcmd.m_device;
		String desc = "";
		long vvID = 0;
		int retCode = -1;
		boolean descModified = false;
		// The volume ID argument is hexadecimal; "1A" gives 26.
		vvID = Long.parseLong(arrayParms[1], 16);
		String vvName = arrayParms[2];
		String subfolderName = arrayParms[3];
		// Names are limited to letters, digits, hyphen, underscore and dot, and a leading hyphen
		// is refused so a name cannot pass for a command-line option.
		String pattern = "[a-zA-Z0-9-_.]*";
		if(!vvName.matches(pattern) || vvName.startsWith("-")) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {vvName + ""});
		}
		if(!subfolderName.matches(pattern) || subfolderName.startsWith("-")) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {subfolderName + ""});
		}
		// The length check above allows at most one extra argument, so this loop runs zero or one
		// time and index 4 must be a desc= option.
		for(int i=4; i<arrayParms.length;i++) {
			if(!arrayParms[i].startsWith("desc=")) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
			}
			descModified = true;
			desc = arrayParms[i].substring(5);
			// One matching pair of surrounding quotes is removed, so desc="my files" and desc='my
			// files' both store my files.
			if((desc.startsWith("\"") && desc.endsWith("\"")) 
					|| (desc.startsWith("'") && desc.endsWith("'"))) {
				desc = desc.substring(1, desc.length() - 1);
			}
			// The description is embedded inside double quotes in the backend command, so quotes,
			// backslashes and line breaks are rejected.
			if(desc.contains("\"") || desc.contains("\\") || desc.contains("\n") || desc.contains("\r")) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
			}
		}
		BAT vv = dev.getVirtualVolObject(vvID);
		if(vv == null) {
			return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[] {arrayParms[1]+""});
		}
		// Subfolders can only be made on a volume that carries a file system.
		if(!vv.ownBAS.isFSVolume()) {
			return RaidToolLib.notExist(raidcmd, "command_not_filesystem_volume", new String[] {arrayParms[1]+""});
		}
		try {
			String folderCmd = "folder options " + vv.getBATIdString() + " " + vvName + " -c " + subfolderName;
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, folderCmd, "folderOptions", arrayParms[1], 180, "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			// Return holds a two-character prefix followed by hex digits, so the prefix is dropped
			// before parsing; a value ending in "0000" gives 0, meaning success.
			int intCode = Integer.parseInt(code.substring(2), 16);
			// The description is only set once the folder exists; if creation failed, the first
			// reply is reported as is and no second command runs.
			if(descModified && intCode == 0) {
				String descCmd = "folder options " + vv.getBATIdString() + " " + vvName + " -x " + subfolderName +" description=\"" + desc + "\"";
				oriResp = CommandHandler.executeFSSCommand(raidcmd, descCmd, "folderOptions", arrayParms[1], 180, "Set");
				obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
				retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
			} else {
				retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
			}
		} catch (AgentException | NASCLIException | JSONException | EIException e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return retCode;
    }
}
//end CREATE class
 // end of class
