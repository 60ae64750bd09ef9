package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.DriveReqSecCountStatistics;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import tool.Tool;

public class SHOW implements ICommand, ICommand2
{
    StdOutput stdOP = null;    
	/**
	 * This samples per-disk drive interface counters count+1 times, poll seconds apart, and prints
	 * read/write IOPS and MBPS for each interval. It returns 0 on success or the RaidToolLib
	 * result code on the first failure.
	 */
	private int showDiskStat(RaidCmd raidcmd, String[] arrayParms) throws AgentException, EIException
	{
		final int TARGET_ALL = -1;
		final int TARGET_SPECIFY = -2;
		// type: 0 = io, 1 = data, 2 = all
		int target = TARGET_ALL, type = 2, poll = 1, count = 1;
		boolean isOutputFile = false;
		String fileName = "";
		ArrayList<Integer> targetDiskList = new ArrayList<Integer>();
		boolean isInit = true;
		// -noinit is accepted anywhere after the first argument. The option loop below starts at
		// index 2, so -noinit at index 1 is never rejected as unknown. At index 2 or later,
		// though, it falls into the final else and is reported as an invalid parameter.
		for (int i=1; i<arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;				
			}			
		}
		
		// Disk indexes given in target= are positions in this list, so the same list must be used
		// both for validation and for the later lookups.
		ArrayList disksTotal = raidcmd.m_device.dataManager.getEIObjects(11);	
		if (isInit) {
			raidcmd.m_device.initPeripheralDevice();
		}
		
		for (int i=2; i<arrayParms.length; i++) {
			String parm = arrayParms[i];
			if (parm.startsWith("target=")) {
				String targetStr = parm.substring("target=".length());
				if (!targetStr.equalsIgnoreCase("all")) {
					target = TARGET_SPECIFY;
					String[] targetArr = targetStr.split(",");					
					for (String tgt : targetArr) {
						if (tgt == null || tgt.length() == 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm + ""});
						}
						int diskIdx = -1;
						try {
							diskIdx = Integer.parseInt(tgt.trim());
							// The upper check equals diskIdx >= size. A disk that is not good is
							// rejected, but an explicit target is not tested for isNotReady the
							// way "all" is.
							if (diskIdx < 0 || (diskIdx + 1) > disksTotal.size()) {
								return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] {tgt + ""});
							}
							Disk diskObj = (Disk) disksTotal.get(diskIdx);
							if (!diskObj.isGood()) {
								return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] {tgt + ""});
							}
						}
						catch (NumberFormatException nfe) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {tgt + ""});
						}
						// Repeated indexes are not removed, so "target=1,1" samples disk 1 twice
						// and prints two rows for it.
						targetDiskList.add(diskIdx);
					}
				}				
			}
			else if (parm.startsWith("type=")) {
				String typeStr = parm.substring("type=".length());
				if (typeStr.equalsIgnoreCase("io")) {
					type = 0;
				}
				else if (typeStr.equalsIgnoreCase("data")) {
					type = 1;
				}
				else if (typeStr.equalsIgnoreCase("all")) {
					type = 2;
				}
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {typeStr + ""});
				}
			}
			else if (parm.startsWith("poll=")) {
				try {
					poll = Integer.parseInt(parm.substring("poll=".length()));
				}
				catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm.substring("poll=".length()) + ""});
				}
				// Only these poll intervals, in seconds, are accepted.
				if (poll != 1 && poll != 5 && poll != 10 && poll != 20 && poll != 30 && poll != 60) {
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] {parm + ""});
				}
			}
			else if (parm.startsWith("count=")) {
				try {
					count = Integer.parseInt(parm.substring("count=".length()));
				}
				catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm.substring("count=".length()) + ""});
				}
				// Only zero is rejected here.
				if (count == 0)
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] {parm + ""});
				}
			}
			else if (parm.startsWith("output=")) {
				fileName = parm.substring("output=".length());
				if (fileName.length() == 0) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm + ""});
				}
				isOutputFile = true;
			}			
			else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm + ""});
			}
		}

		// "all", or no target= at all, selects every disk that is good and ready. A list that ends
		// up empty still runs and prints only the header and times.
		if (target == TARGET_ALL) {					
			for (int i=0; i<disksTotal.size(); i++) {				
				if (((Disk) disksTotal.get(i)).isGood() && !((Disk) disksTotal.get(i)).isNotReady()) {
					targetDiskList.add(i);
				}
			}
		}
		
		int rStatus = raidcmd.m_device.getPeripheralDeviceStatus().getRedundantStatus();
		boolean isRedundantExist = true;
		// Only redundant status 17 or 18 turns on sampling of the secondary statistics (byte 2).
		// Every later isRedundantExist branch depends on this single decision.
		if (rStatus == 17 || 
			rStatus == 18) {
			isRedundantExist = true;
		}
		else {
			isRedundantExist = false;
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);		
		Date startDate = null, endDate = null;
		
		ArrayList[] objArrs = new ArrayList[targetDiskList.size()];
		ArrayList[] secondaryObjArrs = new ArrayList[targetDiskList.size()];
		try {			
			// Statistics must be enabled before the baseline read, and the one-second sleep lets
			// the counters start before sample 0 is taken. They are disabled again after the last
			// sample. The early returns in between leave them enabled.
			raidcmd.m_device.setStatistics(true, (byte) 0);			
			if (isRedundantExist) {
				raidcmd.m_device.setStatistics(true, (byte) 2);
			}
			Thread.sleep(1*1000);
			int cnt = 0;
			Iterator<Integer> it = targetDiskList.iterator();
			DriveReqSecCountStatistics tmpObj = null;
			// This is the baseline pass. Index cnt follows targetDiskList order, so objArrs[j] and
			// secondaryObjArrs[j] always line up with targetDiskList.get(j) in the output loop.
			while (it.hasNext()) {
				int tgtDiskId = it.next();
				Disk diskObj = (Disk) disksTotal.get(tgtDiskId);

				tmpObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun());					

				if (tmpObj == null) {
					return RaidToolLib.Fail(raidcmd);
				}
				if (objArrs[cnt] == null)
				{
					objArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
				}
				objArrs[cnt].add(tmpObj);			
				
				if (isRedundantExist) {
					DriveReqSecCountStatistics secondaryObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun(), (byte) 2);
					if (secondaryObj == null) {
						return RaidToolLib.Fail(raidcmd);
					}
					if (secondaryObjArrs[cnt] == null) {
						secondaryObjArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
					}
					secondaryObjArrs[cnt].add(secondaryObj);
				}
				cnt++;
			}
			startDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
		}
		catch (AgentException agex) {
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException eiex) {
			return RaidToolLib.EIException(raidcmd);
		}
		catch (InterruptedException e) {
			return RaidToolLib.Fail(raidcmd);
		}
						
		// Each of the count rounds waits poll seconds and then appends one sample per disk. A
		// negative count passes validation but skips this loop, and then line 250 throws
		// NegativeArraySizeException.
		for (int i=0; i<count; i++) {
			try {
				Thread.sleep(poll*1000);
			}
			catch (InterruptedException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			int cnt = 0;
			Iterator<Integer> it = targetDiskList.iterator();
			while (it.hasNext()) {
				int tgtDiskId = it.next();
				Disk diskObj = (Disk) disksTotal.get(tgtDiskId);
				DriveReqSecCountStatistics tmpObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun());
				if (tmpObj == null) {
					return RaidToolLib.Fail(raidcmd);
				}
				if (objArrs[cnt] == null)
				{
					objArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
				}
				objArrs[cnt].add(tmpObj);
				if (isRedundantExist) {
					DriveReqSecCountStatistics secondaryObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun(), (byte) 2);
					if (secondaryObj == null) {
						return RaidToolLib.Fail(raidcmd);
					}
					if (secondaryObjArrs[cnt] == null) {
						secondaryObjArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
					}
					secondaryObjArrs[cnt].add(secondaryObj);
				}
				cnt++;
			}				
		}
		try {
			endDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
			raidcmd.m_device.setStatistics(false, (byte) 0);
			if (isRedundantExist) {
				raidcmd.m_device.setStatistics(false, (byte) 2);
			}
		}
		catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException e1) {
			return RaidToolLib.EIException(raidcmd);
		}
		
		
		ArrayList<String> itemList = new ArrayList<String>();
		// There is one row per disk per interval, laid out interval-major: all disks for interval
		// 1, then all disks for interval 2, and so on.
		ArrayList[] valueList = new ArrayList[count*targetDiskList.size()];
		int valueListCnt = 0;
		itemList.add("Disk");
		if(type == 0 
				|| type == 2){
			itemList.add("IOPS(R/W)");
		}
		if(type == 1 
				|| type == 2){
			//count MB
			itemList.add("Data(R/W MBPS)");
		}

		int tick;
		float iopsR, iopsW;
		float mbpsRead, mbpsWrite;
		int secR, secW;
		int reqR, reqW;
		float tickPeriod = raidcmd.m_device.getTickPeriod();
		for (int p=0; p<count+1; p++) {	
			if (p==0) {
				continue;
			}
			for (int j=0; j<targetDiskList.size(); j++) {					
				valueList[valueListCnt] = new ArrayList<String>();
				valueList[valueListCnt].add(targetDiskList.get(j).toString());
				// Each interval p compares sample p with sample p-1, and sample 0 is the baseline
				// taken before polling. So with count=3 there are 4 samples per disk and 3 output
				// rows per disk.
				tick = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("DriveAccessStatsTimeWindowLengthinTicks") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("DriveAccessStatsTimeWindowLengthinTicks");
				reqR = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofReadReqforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofReadReqforEachLDSCSIDrive");
				reqW = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofWriteReqforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofWriteReqforEachLDSCSIDrive");
				// With a redundant controller, the secondary's counters are added to the
				// primary's, so the rate covers traffic through both paths.
				if (isRedundantExist) {
					reqR += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofReadReqforEachLDSCSIDrive") 
							- ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofReadReqforEachLDSCSIDrive");
					reqW += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofWriteReqforEachLDSCSIDrive") 
								- ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofWriteReqforEachLDSCSIDrive");
				}
				// Rates are counter deltas divided by elapsed ticks times tickPeriod. For example,
				// 500 requests over 100 ticks at tickPeriod 0.05 gives 500/0.05/100 = 100 IOPS. A
				// tick delta of 0 gives Infinity or NaN, and the int cast turns that into
				// MAX_VALUE or 0.
				iopsR = reqR/tickPeriod/(float)tick;
				iopsW = reqW/tickPeriod/(float)tick;
				
				if(type == 0 
						|| type == 2){
					// Rates are rounded up, so any non-zero activity shows as at least 1.
					valueList[valueListCnt].add(new StringBuilder().append((int)Math.ceil(iopsR)).append("/").append((int)Math.ceil(iopsW)).toString());
				}
				
				if(type == 1 
						|| type == 2){
					//count MB
					secR = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive");
					secW = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");
					if (isRedundantExist) {
						secR += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive");
						secW += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");
					}
					// Dividing by 2048 turns sectors into MB, which assumes 512-byte sectors (2048
					// * 512 = 1 MiB). For example, 20480 sectors over a 10-second window gives 10
					// MBPS.
					mbpsRead = secR/2048F/tickPeriod/tick;	// count by MB
					mbpsWrite = secW/2048F/tickPeriod/tick;
					valueList[valueListCnt].add(new StringBuilder().append((int)Math.ceil(mbpsRead)).append("/").append((int)Math.ceil(mbpsWrite)).toString());
				}							
				valueListCnt++;
			}
		}
		// The reported period comes from the device clock (seconds since the epoch, scaled to ms),
		// not the local clock, so it includes the initial one-second sleep and the request
		// latency.
		int timePeriod = (int) ((endDate.getTime()-startDate.getTime())/1000);
		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second", new String[] {df.format(startDate)+"",df.format(endDate)+"",timePeriod+""}, itemList, valueList);
		if (isOutputFile) {
			File outputFile = new File(fileName);			
			try {
				FileWriter fw = new FileWriter(outputFile);
				fw.write(stdOP.getOutput());
				fw.close();
			}
			catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		raidcmd.println(stdOP.getOutput());		
		return 0;		
	}
	
	/**
	 * This prints promotion, demotion and migration figures per tiered pool and per partition, as
	 * a snapshot rather than a polled sample. type=, poll= and count= are rejected as unsupported.
	 */
	private int showTierStat(RaidCmd raidcmd, String[] arrayParms)
	{
		final int TARGET_ALL = -1; 
		final int TARGET_SPECIFY = 1;
		int target = TARGET_ALL, poll = 1, count = 1;
		boolean isOutputFile = false;
		String fileName = "";
		Device dev = raidcmd.m_device;
		boolean isInit = true;
		for (int i=1; i<arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;				
			}			
		}
		
		if (!dev.isStorageTieringEISupport())
        {
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        }
        if (!dev.isStorageTieringLicenseSupport())
        {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        }
        // Refresh failures are ignored so the statistics can still be shown from whatever data is
        // cached.
        if(isInit) {
			try {
				dev.initAllSASs();
			}catch (Exception ex) {				
			} 
        }
		ArrayList targetPoolList = new ArrayList();
		
		for (int i=2; i<arrayParms.length; i++)
		{
			String parm = arrayParms[i];
			if (parm.startsWith("target="))
			{
				String targetStr = parm.substring("target=".length());
				if (!targetStr.equalsIgnoreCase("all"))
				{
					
					StringTokenizer st = null;
                    String tmpSt = "";
                    
                    parm = arrayParms[i].substring("target=".length());
					st = new StringTokenizer( parm ,",");
					
					while( st.hasMoreTokens() )
					{
					    tmpSt = st.nextToken();
					    // Pool ids are parsed as hex. A non-hex token throws NumberFormatException
					    // out of this method, because nothing here catches it.
					    Long id = Long.parseLong(tmpSt, 16);
	                    SAS pool = dev.getPoolObject(id);
	                    
	                    if (pool == null)
	                    {
	                    	return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] { arrayParms[i] + "" });
	                    }
	                    if (pool.getTierGroupCount() <=0)
	                    {
	                    	return RaidToolLib.invalidParamter(raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[i] + "" });
	                    }
	                    targetPoolList.add(pool);
					}
					target = TARGET_SPECIFY;
				}
			}
			else if (parm.startsWith("type="))
			{
				return RaidToolLib.notSupportFW(raidcmd);
			}
			else if (parm.startsWith("poll="))
			{
				return RaidToolLib.notSupportFW(raidcmd);
			}
			else if (parm.startsWith("count="))
			{
				return RaidToolLib.notSupportFW(raidcmd);
			}
			else if (parm.startsWith("output="))
			{
				fileName = parm.substring("output=".length());
				if (fileName.length() == 0)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { parm + "" });
				}
				isOutputFile = true;
			}			
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { parm + "" });
			}
		}
		if (target == TARGET_ALL)
		{
			ArrayList poolTotal = raidcmd.m_device.dataManager.getEIObjects(33);
			// "all" includes pools without tiering. Those are skipped silently at the
			// getTierGroupCount check below, rather than rejected as explicit targets are.
			targetPoolList.addAll(poolTotal);
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);		
		Date startDate = null, endDate = null;
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		ArrayList poolItemList = new ArrayList();
		poolItemList.add("LV-Name");
		poolItemList.add("Tier");
		poolItemList.add("Promoted");
		poolItemList.add("Demoted");
		poolItemList.add("Migrate-In");
		poolItemList.add("Reside Settings");
		
		ArrayList vvItemList = new ArrayList();
		vvItemList.add("Partition-Name");
		vvItemList.add("Tier");
		vvItemList.add("Promoted");
		vvItemList.add("Demoted");
		vvItemList.add("Migrate-In");
		vvItemList.add("Reside Settings");
		ArrayList<String> outputList = new ArrayList<String>();			
        try
        {			
			startDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
			for(int i=0; i<targetPoolList.size(); i++) {					
				SAS pool = (SAS) targetPoolList.get(i);
				if (isInit) {
					try { // refresh stat data
						pool.device.refreshMediaExtents(pool.getSASUid());
						pool.updateAllTieringAttribute(null);
					}catch (Exception exx) {
		            	Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
					}
				}
				
				if (pool.getTierGroupCount() > 0)
				{	
					int minUsedTier = pool.getFirstTier();
					int maxUsedTier = pool.getLastTier();
					// Four slots, one per tier. The partition pass fills them first and the pool
					// pass reads them, so getStatTierVVOutput must run before
					// getTierStatPoolOutput.
					long[] resideSizeByTier = new long[4];
					for(int j = 0; j < 4; j++)
					{
						resideSizeByTier[j] = 0;
					}

					ArrayList[] vvValueList = getStatTierVVOutput(raidcmd, resideSizeByTier, pool, nf, minUsedTier, maxUsedTier);
					ArrayList[] poolValueList = getTierStatPoolOutput(pool, resideSizeByTier, nf, minUsedTier, maxUsedTier);	
						
					// The same stdOP is reused, so each table's text is captured into outputList
					// before the next setValues overwrites it.
					stdOP.setValues("", 2, -1, "", null, poolItemList, poolValueList);
					raidcmd.println(stdOP.getOutput());
					outputList.add(stdOP.getOutput());

					stdOP.setValues("", 2, -1, "", null, vvItemList, vvValueList);
					raidcmd.println(stdOP.getOutput());
					outputList.add(stdOP.getOutput());
				}	
			}
			endDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
		}
        catch (AgentException agex)
        {
        	return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException eiex)
		{
			return RaidToolLib.EIException(raidcmd);
		}		
		int timePeriod = (int) ((endDate.getTime()-startDate.getTime())/1000);
		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second", new String[] {df.format(startDate)+"",df.format(endDate)+"",timePeriod+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		outputList.add(stdOP.getOutput());
		if (isOutputFile)
		{
			File outputFile = new File(fileName);			
			try
			{
				FileWriter fw = new FileWriter(outputFile);
				for (String ouputStr : outputList) {
					// Tables are written with CRLF separators in the same order they were printed.
					// The file is only written after the console output.
					fw.write(ouputStr + "\r\n");
				}				
				fw.close();
			}
			catch (IOException e)
			{
				return RaidToolLib.Fail(raidcmd);
			}
		}
		return 0;
	}

}
