/*
 * Turns cumulative counters read from a RAID device into rates, percentages and latencies by
 * keeping the previous sample of each source and differencing it against a fresh one. Controller
 * pages, host channels and single drives are queried through the device's statistics calls, with
 * controller code 0x00 for the primary and 0x02 for the secondary. Virtual-volume figures come
 * from data-service statistics, and file-system figures come from JSON returned by CLI commands.
 * Refresh methods move the current sample into an old-sample map and store the new one, and the
 * getters read both, so a getter gives a real delta only after two refreshes of the same object.
 */
package com.lib.raidcmd.utils;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.CachingStatistics;
import jalterix.data.Channel;
import jalterix.data.ControllerStatistics_EventCount;
import jalterix.data.Disk;
import jalterix.data.DriveReqSecCountStatistics;
import jalterix.data.EIObject;
import jalterix.data.HostBlockIoReqSecCountStatistics;
import jalterix.data.StatisticsObj;
import jalterix.dataService.BAT;
import jalterix.dataService.DataServiceStatistics;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.VirtualVolume_GetStatistics_OutputData;
import jalterix.jobs.object.DriveInfo;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.Tool;

/**
 * All sample history lives in this instance's maps, so a new instance has no previous samples and
 * its first readings fall back to cumulative totals or zeros.
 */
public class StatisticTool {

	/**
	 * Every statistics query and every tick-period lookup in this class goes through this device.
	 */
	private Device device;
    /**
     * Milliseconds since the epoch, set only by setCreateTime; it stays 0 until that is called.
     */
    private long createTime=0;
	public int diskInfoMapUpdate = -1;
	public boolean isCtrlDataMapInit = false;

	// For caching statistics
	private HashMap<String, EIObject> oldObjs = new HashMap<String, EIObject>();
	//for data-service-objects statistics
	HashMap<String, VirtualVolume_GetStatistics_OutputData> statGeneric = new HashMap<String, VirtualVolume_GetStatistics_OutputData>();
	/**
	 * Holds, per BAT id string, the sample that statGeneric held before the last refreshStatistics
	 * call. After the first refresh it maps to null, and the data-service rate getters then return
	 * 0.
	 */
	HashMap<String, VirtualVolume_GetStatistics_OutputData> oldStatGeneric = new HashMap<String, VirtualVolume_GetStatistics_OutputData>();
	/**
	 * Raw latency buffers keyed by the BAT id string followed by the decimal media-extent uid, as
	 * built in refreshLatency(BAT) and read back in getLatency(BAT). The old map receives the
	 * previous buffer on each refresh.
	 */
	HashMap<String, byte[]> statGenericLatency = new HashMap<String, byte[]>();
	HashMap<String, byte[]> oldstatGenericLatency = new HashMap<String, byte[]>();

	// For drive list
	private Map<Integer, DriveInfo> diskInfoMap = new TreeMap<Integer, DriveInfo>();
	private HashMap<String, LinkedList<Double>> diskInfo = new HashMap<String, LinkedList<Double>>();

	// Statistics map
	private HashMap<String, Double> channelDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> diskDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> poolDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> ctrlDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> partitionDataMap = new HashMap<String, Double>();

	/**
	 * This class only hands these maps and the ones above out through the getters and never fills
	 * or clears them itself.
	 */
	private HashMap<String, Double> diskOldDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> poolOldDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> ctrlOldDataMap = new HashMap<String, Double>();
	private HashMap<String, Double> partitionOldDataMap = new HashMap<String, Double>();
	
	//For FileSystem fss.
	public HashMap<String, JSONObject> oldFileChannelObjs = new HashMap<String, JSONObject>();
	/**
	 * Latest dladm sample per channel, keyed by datalink name plus P or S, for example "CH0P". The
	 * old map gets the previous value on each getAllFileChannelStat call.
	 */
	public HashMap<String, JSONObject> fileChannelObjs = new HashMap<String, JSONObject>();
	/**
	 * Per-volume iostat samples keyed by the "name" field of the reply. The BAT-based getters look
	 * them up by BAT id string, so they find data only where the two match.
	 */
	public HashMap<String, JSONObject> oldFSVolumeObjs = new HashMap<String, JSONObject>();
	public HashMap<String, JSONObject> fsVolumeObjs = new HashMap<String, JSONObject>();
	
	//latency group
	public double periodG1=0.001;
	public double periodG2=0.0015;
	public double periodG3=0.003;
	public double periodG4=0.006;
	public double periodG5=0.012;
	public double periodG6=0.024;
	public double periodG7=0.048;
	public double periodG8=0.096;
	public double periodG9=0.192;
	public double periodG10=0.384;
	public double periodG11=0.768;
	public double periodG12=1.536;
	public double periodG13=3.072;
	public double periodG14=6.144;
	public double periodG15=12.288;
	public double periodG16=24.576;
	public double periodG17=49.152;
	public double periodG18=98.304;
	public double periodG19=196.608;
	public double periodG20=393.216;
	public double periodG21=786.432;
	public double periodG22=1048.576;
	/**
	 * Weight of each of the 22 latency buckets in getLatency(BAT): every request counted in bucket
	 * i adds groupOfperiod[i]. From 0.0015 on each step doubles, except the last (786.432 to
	 * 1048.576). The array takes the field values when the instance is built, so changing a
	 * periodGn field later does not change the weights.
	 */
	public double[] groupOfperiod={ periodG1,periodG2,periodG3,periodG4,periodG5,periodG6,
									periodG7,periodG8,periodG9,periodG10,periodG11,periodG12,									
									periodG13,periodG14,periodG15,periodG16,periodG17,periodG18,									
									periodG19,periodG20,periodG21,periodG22 };
	
	/**
	 * Construction does no I/O; drive, sample and data maps all start empty.
	 */
	public StatisticTool(Device device){
		this.device = device;
	}

	/**
	 * Each constant names one figure for getStatisticsPageValue. page picks the switch case there:
	 * 260 equals 0x0104 and 2+16 equals 0x0012. type picks the sub-figure inside that page, and
	 * isPrimary picks controller code 0x00 or 0x02. key names the oldObjs slot holding this
	 * constant's previous sample, so primary and secondary keep separate history. hasRW is true
	 * for the two page-2 figures, which fill both v[0] and v[1].
	 */
	public enum STATKEYS 
	{
		// statistics keys
		// page, type_id, primary/secondary, key, hasRW, item
		DISKRW_PRI(2, 1, true, "diskrwp", true, "Pri-Disk"), DISKRW_SEC(2, 1, false, "diskrws", true, "Sec-Disk"),
		CTLR_IOPS_PRI(2, 3, true, "ctlriopsp", true, "Pri-IOPS"), CTLR_IOPS_SEC(2, 3, false, "ctlriopss", true, "Sec-IOPS"),
		CACHE_DIRTY(260, 0, true,  "cachedirty", false, "(Pri-Dirty-Cache)"), CACHE_DIRTY_SEC(260, 0, false, "cachedirtys", false, "(Sec-Dirty-Cache)"),
		CONTROLLER_PRI(1, 0, true, "ctlrcpup", false, "Pri-CPU"), CONTROLLER_SEC(1, 0, false, "ctlrcpus", false, "Sec-CPU"),
		SSD_CACHE_HIT_RATE_PRI(2+16, 1, true,  "rcachehitrate", false, "(Read-Cache-Hit-Rate)");

		private final String m_key;
		private final boolean m_primary, m_hasRW;
		private final int m_page, m_type;
		private final String m_itemName;
		
		STATKEYS(int page, int type, boolean getFromPrimary, String key, boolean hasRW, String itemName)
		{
			m_page = page;
			m_key = key;
			m_type = type;
			m_primary = getFromPrimary;
			m_hasRW = hasRW;
			m_itemName = itemName;
		}
		public String key()	{ return this.m_key; }
		public int page()	{ return m_page; }
		public int type()	{ return m_type; }
		public boolean isPrimary()	{ return m_primary; }
		public boolean hasRW()	{ return m_hasRW; }
		public String item() 	{ return m_itemName; }
	}
	
	/**
	 * Stamps the wall-clock time; callers read it back through getCreateTime.
	 */
	public void setCreateTime(){
		createTime = System.currentTimeMillis();
	}
	
	public long getCreateTime(){
		return createTime;
	}
	
	/**
	 * Returns {usable size, spare size, raw size}. Spares are left out of the smallest-size
	 * search, yet every disk, spares included, is counted at that smallest size. Example: members
	 * of 100 and 200 plus a spare of 300 give smallSize 100, config 100*(3-1)=200, spare 100*1=100
	 * and raw 600. With no disks, or only spares, smallSize stays -1, so both computed sizes are
	 * 0.
	 */
	public static long[] getDiskConfigSize(ArrayList<Disk> memberDisk) {
		long spareCnt = 0;
		long spareSize = 0;
		long configSize = 0;
		long smallSize = -1;
		long diskSize = 0;

		for(Disk d:memberDisk){
			if(d.isSpareDrive())
				spareCnt += 1;
			else if(smallSize==-1 || d.getDiskSize() < smallSize){
				smallSize = d.getDiskSize();
			}
			diskSize += d.getDiskSize();

		}
		if( smallSize != -1){
			// Usable capacity counts every non-spare member at the size of the smallest non-spare,
			// since spareCnt is subtracted from the member count.
			configSize = smallSize*(memberDisk.size()-spareCnt);
			spareSize = smallSize*spareCnt;
		}
		return new long[]{configSize, spareSize, diskSize};
	}
	
	/***
	 * Create drive list
	 */
	public void createDriveList() {
		// The temporary map collects the disks the device reports now, keyed by slot. It is then
		// reconciled against diskInfoMap so that existing DriveInfo objects keep their history.
		Map<Integer, DriveInfo> diskInfoMapTemp = new TreeMap<Integer, DriveInfo>();
		ArrayList disks = device.dataManager.getEIObjects(11);
		long second = 150;
		int logSize = 1;
		DriveInfo driveInfoTemp = null;
		
		// Takes averageSecond and logSize from the lowest-slot existing entry, since the TreeMap
		// iterates in slot order, so new drives inherit the current window settings. With an empty
		// map the defaults of 150 and 1 stay.
		for(Map.Entry<Integer, DriveInfo> entry:getDiskInfoMap().entrySet()) {
			driveInfoTemp = entry.getValue();
			second = driveInfoTemp.averageSecond;
			logSize = driveInfoTemp.logSize;
			break;
		}
		
		for(Iterator i1 = disks.iterator(); i1.hasNext(); ) {
			Disk disk = (Disk) i1.next();
			// Only disks with a positive slot number enter the list, and the slot is the map key,
			// so two disks reporting the same slot leave only the later one.
			if(disk.getSlotNumber() > 0) {
				int slotNumber = disk.getSlotNumber();
				if(slotNumber==0)
					continue;
				DriveInfo driveInfo = new DriveInfo(disk.getPhysicalChannelNumber(), disk.getLogicalDriveID(), slotNumber, disk.getScsiID(), disk.getDriveStatus(), device);
				driveInfo.setAverageSecond(second);
				driveInfo.setLogSize(logSize);
				diskInfoMapTemp.put(disk.getSlotNumber(), driveInfo);
			}
		}
		//Update drive list
		for(Iterator<Map.Entry<Integer, DriveInfo>> it = getDiskInfoMap().entrySet().iterator(); it.hasNext(); ) {
			// Existing entries are updated in place instead of replaced, so their sample vectors
			// and last* counters survive a rescan. Slots no longer reported are removed through
			// the iterator, which keeps the loop valid while it deletes.
			Map.Entry<Integer, DriveInfo> entry = it.next();
			driveInfoTemp = entry.getValue();
			if(diskInfoMapTemp.containsKey(driveInfoTemp.getSlot())) {
				DriveInfo driveInfoUpdate = diskInfoMapTemp.get(driveInfoTemp.getSlot());
				driveInfoTemp.updateDriveInfo(driveInfoUpdate.getChannel(), driveInfoUpdate.getLogicalDriveID(), driveInfoUpdate.getScsiID(),driveInfoUpdate.device );
			}
			else {
				it.remove();//if disk plugged out, remove it
			}		
		}
		// Slots seen for the first time are added with the inherited window settings. Slots
		// already present keep the object updated by the loop above.
		for(Map.Entry<Integer, DriveInfo> entry:diskInfoMapTemp.entrySet()) {
			driveInfoTemp = entry.getValue();
			if(!getDiskInfoMap().containsKey(driveInfoTemp.getSlot())) {
				getDiskInfoMap().put(driveInfoTemp.getSlot(), driveInfoTemp);
			}		
		}
	}

	/**
	 * Result order: primary read and write MB/s, secondary read and write MB/s, then the same four
	 * slots for IOPS. When redundancy is off the secondary is never queried and its four entries
	 * stay 0.
	 */
	public double[] getChannelStat(Channel channel) {

		double readRate = 0, writeRate = 0;
		double readRate_sec = 0, writeRate_sec = 0;
		double readIOPS = 0, writeIOPS = 0;
		double readIOPS_sec = 0, writeIOPS_sec = 0;
		
		double[] rate = new double[2];
		byte primary = 0x00;
		byte secondary = 0x02;	
		
		rate = getChannelStatValue(channel, primary);
		readRate = rate[0];
		writeRate = rate[1];
		readIOPS = rate[2];
		writeIOPS = rate[3];
			
		if(channel.device.isRedundantEnabled()) {
			rate = getChannelStatValue(channel, secondary);		
			readRate_sec = rate[0];
			writeRate_sec = rate[1];
			readIOPS_sec = rate[2];
			writeIOPS_sec = rate[3];
		}
		return new double[]{readRate, writeRate,readRate_sec,writeRate_sec,
				readIOPS, writeIOPS,readIOPS_sec,writeIOPS_sec};
	}

	/**
	 * Returns {read MB/s, write MB/s, read IOPS, write IOPS} for one controller by differencing
	 * the new host-channel sample against the one stored on the previous call.
	 */
	private double[] getChannelStatValue(Channel channel, byte primaryOrSecondary){

		String PorS = (primaryOrSecondary==0x02)?"S":"P";
		double[] Rate = new double[4];

		// The previous sample is keyed by physical channel number plus P or S, while the query
		// below uses the logical channel number.
		EIObject oldObj = oldObjs.get("channel"+channel.getPhysicalChannelNumber()+PorS);
		EIObject newObj = null;
		ArrayList<HostBlockIoReqSecCountStatistics> channelStatArray = null;

		newObj = device.getHostChannelStatistics(channel.getLogicalChannelNumber(), 0,0,primaryOrSecondary);

		// When the controller returns nothing, the stored sample is left unchanged and all four
		// rates are 0.
		if( newObj == null ) return Rate; //new obj is null from controller

		// The new sample is stored before the deltas are taken; oldObj still refers to the earlier
		// one.
		oldObjs.put("channel"+channel.getPhysicalChannelNumber()+PorS, newObj);

		float tickPeriod = this.getTickPeriod();
		double readRate = 0, writeRate = 0;
		double readIOPS = 0, writeIOPS = 0;

		int readSectors = 0, writeSectors = 0, tick = 0, readReq = 0, writeReq = 0;
		// On the first call oldObj is null and the getIntValue call on it throws. The catch then
		// falls back to the new sample's cumulative totals over its whole window.
		try {
			readSectors=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsRead") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfSectorsRead");
			writeSectors=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsWritten") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfSectorsWritten");
			tick=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("HostStatsTimeWindowLengthInTicks") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("HostStatsTimeWindowLengthInTicks");
			readReq=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfReadRequests") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfReadRequests");
			writeReq=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfWriteRequests") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfWriteRequests");
		} catch (Exception ex) {
			readSectors=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsRead");
			writeSectors=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsWritten");
			tick=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("HostStatsTimeWindowLengthInTicks");
			readReq=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfReadRequests");
			writeReq=((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfWriteRequests");
		}

		// Example: 20480 sectors read over tick delta 80 with a tick period of 0.125 gives
		// 20480/2048 = 10, then 10/0.125 = 80, then 80/80 = 1.0 MB/s. A zero or negative tick
		// delta leaves every rate at 0.
		if( tick > 0 ) {
			readRate = readSectors/2048.0/tickPeriod/tick ;
			writeRate = writeSectors/2048.0/tickPeriod/tick ;

			readIOPS = (double) readReq /tickPeriod/tick;
			writeIOPS = (double) writeReq /tickPeriod/tick;
		}
		Rate[0] = readRate;
		Rate[1] = writeRate;
		Rate[2] = readIOPS;
		Rate[3] = writeIOPS;

		return Rate;
	}

	/**
	 * Decodes the controller's tick-period word into seconds per tick, or returns 0.125 when there
	 * is no device.
	 */
	private float getTickPeriod(){
		
		int period;
		float tick = (float)0.125;  // 1/8 each tick
		if(device != null){
			period = device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
			// The low 25 bits form a fraction added to an implicit 0x2000000 and divided by 2^25,
			// giving a factor from 1 up to just under 2. It is scaled by 2 to the signed value of
			// the bits from 26 upward. Example: mantissa 0 with exponent -3 gives 1.0 * 2^-3 =
			// 0.125; mantissa 0x1000000 with exponent 0 gives 1.5.
			tick = (float) (((period & 0x1FFFFFF)+0x2000000)/33554432.0F * (float)Math.pow(2.0, (period >> 26)));
		}
		return tick;
	}

	/**
	 * Reads one statistics page for the figure named by statkeys and returns v. v[0] holds the
	 * main value and v[1] is used only by the page-2 read/write pairs. Most pages difference
	 * against the sample kept under statkeys.key() in oldObjs and then replace it. Page 0x0104
	 * keeps no history.
	 */
	public double[] getStatisticsPageValue(STATKEYS statkeys) {
		
		int pageNum = statkeys.page();
		int type = statkeys.type();
		boolean getFromPrimary = statkeys.isPrimary();
		String key = statkeys.key();

		int value=0, value2=0, tick = -1;
		double[] v = new double[2];
		EIObject newObj = null;

		// Previous sample, used to compute deltas
		EIObject oldObj = oldObjs.get(key);
		byte[] outputData = null;
		byte[] parameterTargetQualifier = new byte[8];
		byte[] dataQualifier = new byte[8];
		// Both 4-byte halves of the data qualifier are set to all ones for every page.
		Tool.setValue(dataQualifier, 0xffffffff, 0, 4);
		Tool.setValue(dataQualifier, 0xffffffff, 4, 4);
		byte ControllerCode = 0x02;

		// 0x00 addresses the primary controller and 0x02 the secondary, matching the codes used in
		// getChannelStat.
		if(getFromPrimary)
			ControllerCode = 0x00;
		else
			ControllerCode = 0x02;

		float tickPeriod =  getTickPeriod();

		boolean getStatisticsfail = false;
		switch(pageNum){
		// Read (type 1) or write (type 2) cache hit rate from page 4. A failed query is only
		// logged, and the reply buffer is parsed anyway.
		case 0x0004:   // Page 04, Caching Statistics
			outputData = new byte[92];
			try {
				device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			}

			newObj = new CachingStatistics(Tool.shiftByte(outputData,20), device);
			// Hit rate is the hit delta divided by the request delta, times 100. Example: hits
			// going 900 to 980 against requests going 1000 to 1100 give 80/100*100 = 80.0. With no
			// old sample the cast null throws and v[0] becomes 0.
			try {
				if(type==0x01) // read cache hit rate
					v[0] = (double)(((CachingStatistics)newObj).getIntValue("EntireCacheHitCountForReads") - ((CachingStatistics)oldObj).getIntValue("EntireCacheHitCountForReads")) /
							(((CachingStatistics)newObj).getIntValue("TotalCacheReadRequestCount") - ((CachingStatistics)oldObj).getIntValue("TotalCacheReadRequestCount")) * 100.0;
				else if(type==0x02)  // write cache hit rate
					v[0] = (double)(((CachingStatistics)newObj).getIntValue("EntireCacheHitCountForWrites") - ((CachingStatistics)oldObj).getIntValue("EntireCacheHitCountForWrites")) /
					(((CachingStatistics)newObj).getIntValue("TotalCacheWriteRequestCount") - ((CachingStatistics)oldObj).getIntValue("TotalCacheWriteRequestCount")) * 100.0;
			} catch ( Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
				v[0] = 0;
			}
			oldObjs.put(key, newObj);
			break;

		// CPU busy percentage from page 1.
		case 0x0001:   // Page 01, Controller Statistic - Event Count
			outputData = new byte[180];
			Tool.setValue(parameterTargetQualifier, 0, 0, 8);
			try {
				if( getFromPrimary )
					device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
				else {
					// The secondary is read only when the peripheral status reports redundancy
					// 0x11 or 0x12. Any other status, or an exception, gives zeros and leaves the
					// stored sample as it was, because the break comes before the put.
					int rStatus = device.getPeripheralDeviceStatus().getRedundantStatus();
					if( rStatus == 0x11 || rStatus == 0x12 )
						device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
					else
						getStatisticsfail = true;
				}
			} catch (EIException eiex) {
				getStatisticsfail = true;
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
				getStatisticsfail = true;
			}
			
			if(getStatisticsfail){
				v[0] = 0;
				v[1] = 0;
				break;
			}

			newObj = new ControllerStatistics_EventCount(Tool.shiftByte(outputData,20), device);
			// The percentage is worked out from the new and old samples together, and v[1] stays 0
			// for this page.
			int val = ((ControllerStatistics_EventCount)newObj).getCpuBusyPercentage( (ControllerStatistics_EventCount)oldObj );
			oldObjs.put(key, newObj);  // Save EIObject
			v[0] = val;
			break;

		// Page 2 gives host block I/O. Type 1 yields read and write MB/s and type 3 read and write
		// requests per second.
		case 0x0002:   // Page 02, Host Statistic - HostBlockIoReqSecCount
			outputData = new byte[180];

			// Types 1 and 3 query every channel with target 0. Types 4 and 5 only set the
			// sequential flag and channel field, and neither computation below runs for them, so
			// their v stays 0.
			if( type == 0x01 ) {
				Tool.setValue(parameterTargetQualifier, 0xffffffff, 0, 4); // ChannelId=0xffffffff
				Tool.setValue(parameterTargetQualifier, 0x00000000, 4, 4); // ScsiTarget=0x00000000
			} else if( type == 0x03 ) {
				Tool.setValue(parameterTargetQualifier, 0xffffffff, 0, 4); // ChannelId=0xffffffff
				Tool.setValue(parameterTargetQualifier, 0x00000000, 4, 4); // ScsiTarget=0x00000000
			} else if( type == 0x04 ) {
				Tool.setValue(parameterTargetQualifier, 0x00000000, 0, 1); // SequentialHostStatsRequested=0
				Tool.setValue(parameterTargetQualifier, 0x00ffffff, 1, 3); // ChannelId=0xffffff
			} else if( type == 0x05 ) {
				Tool.setValue(parameterTargetQualifier, 0x00000001, 0, 1); // SequentialHostStatsRequested=1
				Tool.setValue(parameterTargetQualifier, 0x00ffffff, 1, 3); // ChannelId=0xffffff
			}

			try {
				if( getFromPrimary )
					device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
				else {
					int rStatus = device.getPeripheralDeviceStatus().getRedundantStatus();
					if( rStatus == 0x11 || rStatus == 0x12 )
						device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
					else
						getStatisticsfail = true;
				}
			} catch (EIException eiex) {
				getStatisticsfail = true;
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
				getStatisticsfail = true;
			}

			newObj = new HostBlockIoReqSecCountStatistics(Tool.shiftByte(outputData,20), device);

			try {
				// With an old sample present, value and value2 are deltas over the tick delta.
				// Without one, the catch uses the new sample's totals.
				if( type == 0x01 ) {		// 0x01: sectors read and written
					value = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsRead") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfSectorsRead");
					value2 = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsWritten") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfSectorsWritten");
				} else if( type == 0x03 ) {	// 0x03: read and write requests
					value = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfReadRequests") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfReadRequests");
					value2 = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfWriteRequests") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("TotalNumberOfWriteRequests");
				}

				tick = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("HostStatsTimeWindowLengthInTicks") - ((HostBlockIoReqSecCountStatistics)oldObj).getIntValue("HostStatsTimeWindowLengthInTicks");
			} catch (Exception ex) {
				if( type == 0x01 ) {
					value = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsRead");
					value2 = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfSectorsWritten");
				} else if( type == 0x03 ) {
					value = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfReadRequests");
					value2 = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("TotalNumberOfWriteRequests");
				}

				tick = ((HostBlockIoReqSecCountStatistics)newObj).getIntValue("HostStatsTimeWindowLengthInTicks");
			}

			// The sample is stored before the failure check below, so it replaces the previous one
			// even when the read failed.
			oldObjs.put(key, newObj);  // Save EIObject

			// Example for type 1: 204800 sectors over tick delta 800 with period 0.125 gives
			// 204800/2048 = 100, then 100/0.125 = 800, then 800/800 = 1.0 MB/s. Type 3 skips the
			// 2048 divisor and gives requests per second.
			if( type == 0x01 ) {
				v[0] = (double) value/2048/tickPeriod/tick;
				v[1] = (double) value2/2048/tickPeriod/tick;
			} else if( type == 0x03 ) {
				v[0] = (double) value/tickPeriod/tick;
				v[1] = (double) value2/tickPeriod/tick;
			}
			if(getStatisticsfail){
				v[0] = 0;
				v[1] = 0;
				break;
			}
			break;

		// Page 3 gives drive sector counts for every logical drive. Read and written sectors are
		// added into one delta, so v[0] is combined MB/s and v[1] stays 0.
		case 0x0003:   // Page 03, drive request sector count statistics
			outputData = new byte[68];

			Tool.setValue(parameterTargetQualifier, 0xffffffff, 4, 4); // LdId=0xffffffff
			try {
				device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			}

			newObj = new DriveReqSecCountStatistics(Tool.shiftByte(outputData,20), device);

			try {
				value = ((DriveReqSecCountStatistics)newObj).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") +
						((DriveReqSecCountStatistics)newObj).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive") -
						((DriveReqSecCountStatistics)oldObj).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") -
						((DriveReqSecCountStatistics)oldObj).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");

				tick = ((DriveReqSecCountStatistics)newObj).getIntValue("DriveAccessStatsTimeWindowLengthinTicks") - ((DriveReqSecCountStatistics)oldObj).getIntValue("DriveAccessStatsTimeWindowLengthinTicks");
			} catch (Exception ex) {
				value = ((DriveReqSecCountStatistics)newObj).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") + ((DriveReqSecCountStatistics)newObj).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");
				tick = ((DriveReqSecCountStatistics)newObj).getIntValue("DriveAccessStatsTimeWindowLengthinTicks");
			}

			oldObjs.put(key, newObj);  // Save EIObject
			v[0] = (double) value/2048/tickPeriod/tick;
			break;

		// SSD read-cache figures from page 0x12.
		case 0x0012:   // Page 12, SSD Read caching statistics
			outputData = new byte[92];

			try {
				device.getStatistics(pageNum, 8, 1,parameterTargetQualifier,dataQualifier,outputData, ControllerCode);
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			}

			newObj = new CachingStatistics(Tool.shiftByte(outputData,20), device);
			try {
				// Type 1 divides the new sample's cumulative hit sectors by its cumulative read
				// sectors, with no delta. Example: 300 of 1200 gives 25.0. Type 2 uses deltas
				// against the stored sample, as on page 4.
				if(type == 0x01) // ssd read cache hit rate
					v[0] = (double)((CachingStatistics)newObj).getIntValue("TotalCacheHitSectorCountForReads") / ((CachingStatistics)newObj).getIntValue("TotalCacheReadSectorCount") * 100;
				else if(type==0x02)  // ssd write cache hit rate
					v[0] = (double)(((CachingStatistics)newObj).getIntValue("EntireCacheHitCountForWrites") - ((CachingStatistics)oldObj).getIntValue("EntireCacheHitCountForWrites")) /
					(((CachingStatistics)newObj).getIntValue("TotalCacheWriteRequestCount") - ((CachingStatistics)oldObj).getIntValue("TotalCacheWriteRequestCount")) * 100.0;
			} catch ( Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
				v[0] = 0;
			}

			oldObjs.put(key, newObj);  // Save EIObject
			break;

		// Dirty-cache percentage, read straight from the current cache-block counts with no
		// history.
		case 0x0104:   // Page 104, dirty cache percentage
			int[][] cfgPages = {{0x0003, 1, 24}};
			// The default length of 24 is replaced by the size the device reports for
			// configuration page 3 before the pages are requested.
			cfgPages[0][2] = device.getPageSize(3, 1);
			outputData = new byte[24];

			Tool.setValue(parameterTargetQualifier, 0xffffffff, 0, 4);
			// The primary refreshes the controller pages and then takes page 31 from the device.
			// The secondary requests the pages from controller 0x02 and takes entry 31 from the
			// returned map, leaving newObj null if that call throws.
			if( getFromPrimary) {
				try {
					device.initControllerPagesDataNoSync(cfgPages);
				} catch (Exception ex) {
					Tool.printDebugMsg(ex);
					ex.printStackTrace();
				}
				newObj = device.getPage31();
			} else {
				try {
					HashMap pages = device.getControllerPagesData(cfgPages, ControllerCode);
					newObj = (EIObject) pages.get(31);
				} catch (AgentException | EIException ex){}
			}

			// Example: 250 dirty blocks of 1000 gives 250 * (100.0/1000) = 25.0. A null newObj
			// makes getIntValue throw, and v[0] falls back to 0.
			try {
				value= newObj.getIntValue("NumberofDirtyCacheBlocks");
				v[0] = (double) value * (100.0/ newObj.getIntValue("TotalNumberofCacheBlocks"));

			} catch ( Exception ex) {
				Tool.printDebugMsg(ex);
				v[0] = 0;
			}
			break;
		}

		return v;
	}

	/**
	 * Reads drive statistics from the primary, and also from the secondary when redundancy is on,
	 * then folds them into driveInfo's sliding windows through updateDriveInfo.
	 */
	public void getStatisticsInfo(DriveInfo driveInfo) {
		StatisticsObj primaryStat = null;
		StatisticsObj secondaryStat = null;

		byte primary = 0x00;
		byte secondary = 0x02;

		try{
			if(driveInfo.device.isRedundantEnabled() ) {
				primaryStat = (StatisticsObj)getStatistics(driveInfo, primary );
				// Only the redundant branch stores the primary sample on driveInfo.statisticsObj.
				// Any exception, including one raised inside updateDriveInfo, is swallowed and
				// leaves the windows as far as they got.
				driveInfo.statisticsObj = primaryStat;
				secondaryStat = (StatisticsObj)getStatistics(driveInfo, secondary );
				updateDriveInfo(driveInfo, primaryStat, (StatisticsObj)secondaryStat);
			} else {
				primaryStat = (StatisticsObj)getStatistics(driveInfo, primary );
				updateDriveInfo(driveInfo, primaryStat,null);
			}
		} catch (Exception e){ }
	}

	/**
	 * Queries page 3 for one drive by channel and SCSI id and wraps the reply as a StatisticsObj.
	 * It returns null when the call throws.
	 */
	public StatisticsObj getStatistics(DriveInfo driveInfo, byte primaryOrSecondary ) {
		byte[] parameterTargetQualifier = null;
		byte[] dataQualifier = new byte[8];
		// Casting to byte keeps the low 8 bits, so the first two qualifier bytes are 0xF0 and the
		// other six stay 0.
		dataQualifier[0] = (byte)0xfffffff0;
		dataQualifier[1] = (byte)0xfffffff0;
		byte[] outputData = new byte[24+252];
		byte maj=0, min=0;
		int outputOffset = 20;

		// With 256-disk support the call uses version 0.1, a 12-byte target qualifier with a
		// 2-byte SCSI id at offset 6, and a reply offset of 24. Otherwise it uses an 8-byte
		// qualifier with a 1-byte SCSI id at offset 5 and offset 20.
		if( driveInfo.device.isFW256DiskSupport() ) {
			maj = 0x00;
			min = 0x01;
			outputOffset = 24;
			parameterTargetQualifier = new byte[12];
			Tool.setValue(parameterTargetQualifier, driveInfo.getChannel(), 4, 1); // Channel=Channel
			Tool.setValue(parameterTargetQualifier, driveInfo.getScsiID(), 6, 2); // ScsiTarget=SCSIID
			Tool.setValue(parameterTargetQualifier, 0x00000000, 8, 1);
			Tool.setValue(parameterTargetQualifier, 0x00000000, 9, 3);
		} else {
			parameterTargetQualifier = new byte[8];
			Tool.setValue(parameterTargetQualifier, driveInfo.getChannel(), 4, 1); // Channel=Channel
			Tool.setValue(parameterTargetQualifier, driveInfo.getScsiID(), 5, 1); // ScsiTarget=SCSIID
			Tool.setValue(parameterTargetQualifier, 0x00000000, 6, 1);
			Tool.setValue(parameterTargetQualifier, 0x00000000, 7, 1);
		}

		try {
			// The reply buffer holds 24+252 bytes. Any exception returns null, which
			// updateDriveInfo treats as a missed sample after trimming the windows.
			driveInfo.device.getStatistics(maj, min, 3, 8, 1, parameterTargetQualifier, dataQualifier, outputData, primaryOrSecondary);
		} catch (Exception exceptio) {
			return null;
		}
		return new StatisticsObj(Tool.shiftByte(outputData, outputOffset),0x3f,"DriveReqSecCountStatistics.def", driveInfo.device);
	}

	/*
	 * Add read/write latency and read/write IO per second information into DriveInfo object
	 */
	public void updateDriveInfo(DriveInfo driveInfo, StatisticsObj primaryStat, StatisticsObj secondaryStat) {

		// Primary and secondary counters are summed and then differenced against the last* totals
		// stored on driveInfo. Each new figure is appended to its vector, and the averages are
		// recomputed over the window.
		long numberOfReadReq = 0;
		long numberOfWriteReq = 0;

		long numberOfReadSector = 0;
		long numberOfWriteSector = 0;

		long accumulatedReadReqLatency = 0;
		long accumulatedWriteReqLatency = 0;

		long tick = 0;

		// Same tick-period decoding as getTickPeriod, but read from the drive's own device.
		int period = driveInfo.device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
		float tickPeriod = (float) (((period & 0x1FFFFFF)+0x2000000)/33554432.0F * (float)Math.pow(2.0, (period >> 26)));

		// Trims from the front until fewer than averageSecond samples remain, so after the append
		// below each window holds at most averageSecond entries. The six vectors are trimmed
		// together and stay the same length.
		while(driveInfo.readLatency.size() >= driveInfo.averageSecond) {
			driveInfo.readLatency.remove(0);
			driveInfo.writeLatency.remove(0);
			driveInfo.readRate.remove(0);
			driveInfo.writeRate.remove(0);
			driveInfo.readIoPerSec.remove(0);
			driveInfo.writeIoPerSec.remove(0);
		}

		// A missed sample still trims the windows but adds nothing and leaves the last* totals
		// alone, so the next good sample covers both intervals.
		if(primaryStat == null) {
			return ;
		}
		numberOfReadReq += primaryStat.getIntValue("NumberofReadReqforEachLDSCSIDrive");
		numberOfWriteReq += primaryStat.getIntValue("NumberofWriteReqforEachLDSCSIDrive");

		numberOfReadSector += primaryStat.getIntValue("NumberofSectorsReadforEachLDSCSIDrive");
		numberOfWriteSector += primaryStat.getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");

		accumulatedReadReqLatency += primaryStat.getLongValue("AccumulatedReadReqLatencyforEachLDSCSIDrive");
		accumulatedWriteReqLatency += primaryStat.getLongValue("AccumulatedWriteReqLatencyforEachLDSCSIDrive");

		// The tick window comes from the primary only, even when the secondary's counts are added.
		tick = primaryStat.getIntValue("DriveAccessStatsTimeWindowLengthinTicks");

		if(secondaryStat != null) {

			numberOfReadReq += secondaryStat.getIntValue("NumberofReadReqforEachLDSCSIDrive");
			numberOfWriteReq += secondaryStat.getIntValue("NumberofWriteReqforEachLDSCSIDrive");

			numberOfReadSector += secondaryStat.getIntValue("NumberofSectorsReadforEachLDSCSIDrive");
			numberOfWriteSector += secondaryStat.getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");

			accumulatedReadReqLatency += secondaryStat.getLongValue("AccumulatedReadReqLatencyforEachLDSCSIDrive");
			accumulatedWriteReqLatency += secondaryStat.getLongValue("AccumulatedWriteReqLatencyforEachLDSCSIDrive");
		}

		// Latency is the accumulated-latency delta times 0.001 divided by the request delta.
		// Example: 50000 over 100 requests gives 0.5. When no requests arrived, 0 is recorded.
		if(numberOfReadReq-driveInfo.lastNumberOfReadReq!=0) {
			driveInfo.readLatency.add(((double)(accumulatedReadReqLatency - driveInfo.lastAccumulatedReadReqLatency)*1.0*0.001/
										(numberOfReadReq - driveInfo.lastNumberOfReadReq)));
		} else {
			driveInfo.readLatency.add((double)0);
		}

		if(numberOfWriteReq - driveInfo.lastNumberOfWriteReq!=0) {
			driveInfo.writeLatency.add(((double)(accumulatedWriteReqLatency - driveInfo.lastAccumulatedWriteReqLatency)*1.0*0.001/
										(numberOfWriteReq - driveInfo.lastNumberOfWriteReq)));
		} else {
			driveInfo.writeLatency.add(0.0);
		}

		// IOPS and rate are computed only when the accumulated latency moved, not when the request
		// count moved. The IOPS divide the request delta by tick period and tick delta.
		if((accumulatedReadReqLatency - driveInfo.lastAccumulatedReadReqLatency)!=0) {
			driveInfo.readIoPerSec.add((double)((numberOfReadReq - driveInfo.lastNumberOfReadReq)/
										tickPeriod	/(tick - driveInfo.lastTick)));
		} else {
			driveInfo.readIoPerSec.add((double)0);
		}

		if((accumulatedWriteReqLatency - driveInfo.lastAccumulatedWriteReqLatency)!=0) {
			driveInfo.writeIoPerSec.add((double)((numberOfWriteReq - driveInfo.lastNumberOfWriteReq)/
										tickPeriod	/(tick-driveInfo.lastTick)));
		} else {
			driveInfo.writeIoPerSec.add((double)0);
		}

		// Rate example: 4096 sectors over tick delta 16 with period 0.125 gives 4096/2048 = 2,
		// then 2/0.125 = 16, then 16/16 = 1.0 MB/s.
		if((accumulatedReadReqLatency - driveInfo.lastAccumulatedReadReqLatency)!=0) {
			driveInfo.readRate.add(((double)(numberOfReadSector - driveInfo.lastNumberOfReadSector)/2048.0)/
										tickPeriod/(tick-driveInfo.lastTick));
		} else {
			driveInfo.readRate.add((double)0);
		}

		if((accumulatedWriteReqLatency - driveInfo.lastAccumulatedWriteReqLatency)!=0) {
			driveInfo.writeRate.add(((double)(numberOfWriteSector - driveInfo.lastNumberOfWriteSector)/2048.0)/
					tickPeriod/(tick-driveInfo.lastTick));
		} else {
			driveInfo.writeRate.add((double)0);
		}

		// The totals are saved only after all six figures use the previous values, so the next
		// call differences against this sample.
		driveInfo.lastAccumulatedReadReqLatency = accumulatedReadReqLatency;
		driveInfo.lastAccumulatedWriteReqLatency = accumulatedWriteReqLatency;

		driveInfo.lastNumberOfReadReq = numberOfReadReq;
		driveInfo.lastNumberOfWriteReq = numberOfWriteReq;

		driveInfo.lastNumberOfReadSector = numberOfReadSector;
		driveInfo.lastNumberOfWriteSector = numberOfWriteSector;

		driveInfo.lastTick = tick;
		// Each vector gained an entry above, so the averages divide by at least one.
		driveInfo.averageReadLatency = (double)calculateAverage(driveInfo.readLatency);
		driveInfo.averageWriteLatency = (double)calculateAverage(driveInfo.writeLatency);
		driveInfo.averageReadRate = (double)calculateAverage(driveInfo.readRate);
		driveInfo.averageWriteRate = (double)calculateAverage(driveInfo.writeRate);
		driveInfo.averageReadIOPS = (double)calculateAverage(driveInfo.readIoPerSec);
		driveInfo.averageWriteIOPS = (double)calculateAverage(driveInfo.writeIoPerSec);
	}

	/**
	 * Arithmetic mean of the vector. An empty vector gives 0.0/0.0, which is NaN.
	 */
	public double calculateAverage(Vector<Double> elements) {
		double sum = 0;
		for(int j=0; j<elements.size(); j++) {
			sum += elements.get(j).doubleValue();
		}
		return sum / (double) elements.size();
	}

	/**
	 * Newest sample of a window, or 0 when it is empty.
	 */
	public double getLastElement(Vector<Double> elements) {
		if(elements.size()>0) {
			return elements.get(elements.size()-1).doubleValue();
		} else {
			return 0;
		}
	}

	/**
	 * The getters return the live maps, so changes made by callers are seen here and the reverse.
	 */
	public Map<Integer, DriveInfo> getDiskInfoMap() {
		return this.diskInfoMap;
	}
	public HashMap<String, Double> getChannelDataMap() {
		return this.channelDataMap;
	}
	public HashMap<String, Double>  getDiskDataMap() {
		return this.diskDataMap;
	}
	public HashMap<String, Double> getPoolDataMap() {
		return this.poolDataMap;
	}
	public HashMap<String, Double> getCtrlDataMap() {
		return this.ctrlDataMap;
	}
	public HashMap<String, Double> getPartitionDataMap() {
		return this.partitionDataMap;
	}

	public HashMap<String, Double> getDiskOldDataMap() {
		return this.diskOldDataMap;
	}
	public HashMap<String, Double> getPoolOldDataMap() {
		return this.poolOldDataMap;
	}
	public HashMap<String, Double> getCtrlOldDataMap() {
		return this.ctrlOldDataMap;
	}
	public HashMap<String, Double> getPartitionOldDataMap() {
		return this.partitionOldDataMap;
	}

	/*
	 * Container should refresh statistics of VVs
	 */
	public void refreshStatistics(SAS sas){
		// Refreshes every virtual volume in the pool; nothing happens when the device lacks
		// data-service statistics.
		if(!device.isSupportDataServStatistics()) return;
		ArrayList vvs = sas.getBelongVirtualVol();

		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			refreshStatistics(vv);
		}
	}

	/**
	 * Takes one new data-service sample for a mapped volume and moves the previous one into
	 * oldStatGeneric. Unmapped volumes keep whatever samples they had.
	 */
	public void refreshStatistics(BAT vv){
		if(!device.isSupportDataServStatistics()) return;
		SAS pool = vv.getOwnSAS();
		ArrayList mes = pool.getBelongMediaExtent();
		long[] meIds = new long[mes.size()];
		int i=0;
		for(Iterator it = mes.iterator();it.hasNext();){
			SASMediaExtent me = (SASMediaExtent) it.next();
			meIds[i++] = me.getMediaExtentUid();
		}

		VirtualVolume_GetStatistics_OutputData stat, oldStat;
		try{
			if(vv.isMapped()){
				// Only the first media extent of the owning pool is queried. An empty extent list
				// makes this index throw, and the catch leaves both maps unchanged.
				long fromId = meIds[0];
				stat = device.getDataServObjectStatistics(vv, 1, true, false, false, false, DataServiceStatistics.VirVol_GenericPage.getDataQualifiers(), fromId, 0L);
				// The previous sample is moved before the new one is stored; on the first refresh
				// it is null.
				oldStat = statGeneric.get(vv.getBATIdString());
				oldStatGeneric.put(vv.getBATIdString(),oldStat);
				statGeneric.put(vv.getBATIdString(),stat);
			}
		}catch (AgentException | EIException ex){
		}catch (Exception ex){
		}
	}
	
	// Return MB for MB/Sec
	public double getVVReadMbps(BAT vv) {
		// Each getVV* method returns the single-volume figure behind the capability check. The SAS
		// overloads add that figure up over every volume the pool owns.
		if(!device.isSupportDataServStatistics()) return 0;
		double mbps = 0;
		mbps += getReadMbps(vv);
		return mbps;
	}

	// Return MB for MB/Sec
	public double getReadMbps(SAS sas){
		if(!device.isSupportDataServStatistics()) return 0;
		double mbps = 0;
		// Pool throughput is the plain sum of its volumes' read MB/s.
		ArrayList vvs = sas.getBelongVirtualVol();
		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			mbps += getReadMbps(vv);
		}
		return mbps;
	}
	
	// Return MB for MB/Sec
	public double getVVWriteMbps(BAT vv){
		if(!device.isSupportDataServStatistics()) return 0;
		double mbps = 0;
		mbps += getWriteMbps(vv);
		return mbps;
	}
	
	// Return MB for MB/Sec
	public double getWriteMbps(SAS sas){
		if(!device.isSupportDataServStatistics()) return 0;
		double mbps = 0;
		ArrayList vvs = sas.getBelongVirtualVol();
		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			mbps += getWriteMbps(vv);
		}
		return mbps;
	}
	
	public double getVVReadIOPS(BAT vv) {
		if(!device.isSupportDataServStatistics()) return 0;
		double iops = 0;
		iops += getReadIOPS(vv);
		return iops;
	}

	public double getReadIOPS(SAS sas){
		if(!device.isSupportDataServStatistics()) return 0;
		double iops = 0;
		ArrayList vvs = sas.getBelongVirtualVol();
		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			iops += getReadIOPS(vv);
		}
		return iops;
	}
	
	public double getVVWriteIOPS(BAT vv){
		if(!device.isSupportDataServStatistics()) return 0;
		double iops = 0;
		iops += getWriteIOPS(vv);
		return iops;
	}
	
	public double getWriteIOPS(SAS sas){
		if(!device.isSupportDataServStatistics()) return 0;
		double iops = 0;
		ArrayList vvs = sas.getBelongVirtualVol();
		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			iops += getWriteIOPS(vv);
		}
		return iops;
	}
	
	// Return MB for MB/Sec
	public double getReadMbps(BAT bat){
		
		// Read MB/s for one volume from one of two sources. For a file-system volume on a device
		// that passes the NAS CLI version check, it uses the two iostat samples. Otherwise it uses
		// the two data-service samples.
		double mbps = 0;
		long stat_period = 1;
		long value, tick;
		String fileSystem = bat.getOwnBAS().getVVFS_SYSAttribute();
		boolean isSupportFSVolumeIOstat = false;
        // The NAS CLI version check runs only on devices for which isGS() is true; for the rest
        // this stays false.
        if (device.isGS())
            isSupportFSVolumeIOstat = CommandHandler.isSupportNASCLIVer("2.2.4", device.cliver_nas);
        
		if ( isSupportFSVolumeIOstat && fileSystem!=null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO")) ) {
			try {
				JSONObject  oldVolumeObj = oldFSVolumeObjs.get(bat.getBATIdString());
				JSONObject volumeObj = fsVolumeObjs.get(bat.getBATIdString());
				// Bytes are turned into MiB and divided by the rounded seconds between samples.
				// Example: 10485760 bytes over 5 s gives 10/5 = 2.0. A missing sample throws and
				// the result stays 0.
				value = volumeObj.getLong("read_bytes")-oldVolumeObj.getLong("read_bytes");
				stat_period = Math.round(volumeObj.getDouble("cur_sec")) - Math.round(oldVolumeObj.getDouble("cur_sec"));
				if(stat_period>0)
					mbps = (value/1024.0/1024.0)/ (double)stat_period;
			} catch (Exception ex){}
		} else {
			// The tick period is decoded before the capability check, so the device's page 0 is
			// read even when the method then returns 0.
			int period = device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
			float tickPeriod = (float) (((period & 0x1FFFFFF)+0x2000000)/33554432.0F * (float)Math.pow(2.0, (period >> 26)));
			
			if(!device.isSupportDataServStatistics()) return 0;
			VirtualVolume_GetStatistics_OutputData stat, oldStat;
			stat = statGeneric.get(bat.getBATIdString());
			oldStat = oldStatGeneric.get(bat.getBATIdString());
			
			// Both samples must exist, which needs two refreshStatistics calls on this volume.
			// Statistic 17 is differenced for reads and statistic 0 for the tick window.
			if(stat!=null && oldStat!=null){
				value = stat.getStatisticsLongValueByIndex(17)-oldStat.getStatisticsLongValueByIndex(17);
				tick = stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
				if(value==0||tick==0)
					System.out.print("");
				// Example: 4096 over tick delta 16 with period 0.125 gives 4096/2048 = 2, then
				// 2/0.125 = 16, then 16/16 = 1.0 MB/s.
				mbps += (value/2048.0)/tickPeriod/tick;
			}
		}
		return mbps;
	}
	
	// Return MB for MB/Sec
	public double getWriteMbps(BAT bat){
		
		double mbps = 0;
		long stat_period = 1;
		long value, tick;
		
		String fileSystem = bat.getOwnBAS().getVVFS_SYSAttribute();
		boolean isSupportFSVolumeIOstat = false;
		if (device.isGS()) 
			isSupportFSVolumeIOstat =  CommandHandler.isSupportNASCLIVer("2.2.4", device.cliver_nas);
			
		if ( isSupportFSVolumeIOstat && fileSystem!=null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO")) ) {
			try{
				JSONObject  oldVolumeObj = oldFSVolumeObjs.get(bat.getBATIdString());
				JSONObject volumeObj = fsVolumeObjs.get(bat.getBATIdString());
				value = volumeObj.getLong("write_bytes")-oldVolumeObj.getLong("write_bytes");
				stat_period = Math.round(volumeObj.getDouble("cur_sec")) - Math.round(oldVolumeObj.getDouble("cur_sec"));
				if(stat_period>0)
					mbps = (value/1024.0/1024.0)/ (double)stat_period;
			} catch (Exception ex){}
		} else {
			int period = device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
			float tickPeriod = (float) (((period & 0x1FFFFFF)+0x2000000)/33554432.0F * (float)Math.pow(2.0, (period >> 26)));
			
			if(!device.isSupportDataServStatistics()) return 0;
			VirtualVolume_GetStatistics_OutputData stat, oldStat;
			stat = statGeneric.get(bat.getBATIdString());
			oldStat = oldStatGeneric.get(bat.getBATIdString());
			
			if(stat!=null && oldStat!=null){
				// Same layout as the read path, but differencing statistic 18.
				value = stat.getStatisticsLongValueByIndex(18)-oldStat.getStatisticsLongValueByIndex(18);
				tick =  stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
				mbps += (value/2048.0)/tickPeriod/tick;
			}
		}
		return mbps;
	}
	
	public double getReadIOPS(BAT bat) {
		
		double iops = 0;
		long stat_period = 1;
		long value, tick;
		String fileSystem = bat.getOwnBAS().getVVFS_SYSAttribute();
		boolean isSupportFSVolumeIOstat = false;
        if (device.isGS())
            isSupportFSVolumeIOstat = CommandHandler.isSupportNASCLIVer("2.2.4", device.cliver_nas);
        
		if ( isSupportFSVolumeIOstat && fileSystem!=null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO")) ) {
			try {
				JSONObject  oldVolumeObj = oldFSVolumeObjs.get(bat.getBATIdString());
				JSONObject volumeObj = fsVolumeObjs.get(bat.getBATIdString());
				// Both operands are long, so the division truncates: 7 calls over 2 s gives 3.
				value = volumeObj.getLong("read_calls")-oldVolumeObj.getLong("read_calls");
				stat_period = Math.round(volumeObj.getDouble("cur_sec")) - Math.round(oldVolumeObj.getDouble("cur_sec"));
				if(stat_period>0)
					iops =  value/ stat_period;	
			} catch (Exception ex){}
		} else {
			int period = device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
			float tickPeriod = (float) (((period & 0x1FFFFFF)+0x2000000)/33554432.0F * (float)Math.pow(2.0, (period >> 26)));
			
			if(!device.isSupportDataServStatistics()) return 0;
			VirtualVolume_GetStatistics_OutputData stat, oldStat;
			stat = statGeneric.get(bat.getBATIdString());
			oldStat = oldStatGeneric.get(bat.getBATIdString());
			
			if(stat!=null && oldStat!=null){
				// Statistic 9 is differenced here without the 2048 divisor, giving requests per
				// second.
				value = stat.getStatisticsLongValueByIndex(9)-oldStat.getStatisticsLongValueByIndex(9);
				tick = stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
				iops += (value/tickPeriod/tick);			
			}
		}
		return iops;
	}
	
	public double getWriteIOPS(BAT bat) {
		
		double iops = 0;
		long stat_period = 1;
		long value, tick;
		String fileSystem = bat.getOwnBAS().getVVFS_SYSAttribute();
		boolean isSupportFSVolumeIOstat = false;
        if (device.isGS())
            isSupportFSVolumeIOstat = CommandHandler.isSupportNASCLIVer("2.2.4", device.cliver_nas);
        
		if ( isSupportFSVolumeIOstat && fileSystem!=null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO")) ) {
			try {
				JSONObject  oldVolumeObj = oldFSVolumeObjs.get(bat.getBATIdString());
				JSONObject volumeObj = fsVolumeObjs.get(bat.getBATIdString());
				// Write calls over whole seconds, truncated as in getReadIOPS.
				value = volumeObj.getLong("write_calls")-oldVolumeObj.getLong("write_calls");
				stat_period = Math.round(volumeObj.getDouble("cur_sec")) - Math.round(oldVolumeObj.getDouble("cur_sec")) ;
				if(stat_period>0)
					iops = value/ stat_period;	
			} catch (Exception ex){}
		} else {
			int period = device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
			float tickPeriod = (float) (((period & 0x1FFFFFF)+0x2000000)/33554432.0F * (float)Math.pow(2.0, (period >> 26)));
			
			if(!device.isSupportDataServStatistics()) return 0;
			VirtualVolume_GetStatistics_OutputData stat, oldStat;
			stat = statGeneric.get(bat.getBATIdString());
			oldStat = oldStatGeneric.get(bat.getBATIdString());
			
			if(stat!=null && oldStat!=null){
				// Statistic 10 is differenced here without the 2048 divisor, giving requests per
				// second.
				value = stat.getStatisticsLongValueByIndex(10)-oldStat.getStatisticsLongValueByIndex(10);
				tick = stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
				iops += (value/tickPeriod/tick);
			}
		}
		return iops;
	}	
	
	/**
	 * Refreshes the latency buffers of every volume in the pool.
	 */
	public void refreshLatency(SAS sas){
		if(!device.isSupportDataServStatistics()) return;
		ArrayList vvs = sas.getBelongVirtualVol();

		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			refreshLatency(vv);
		}
	}
	
	
	/**
	 * Unlike refreshStatistics, this queries once per media extent of the owning pool and keeps a
	 * separate buffer pair for each extent.
	 */
	public void refreshLatency(BAT vv){
		if(!device.isSupportDataServStatistics()) return;
		SAS pool = vv.getOwnSAS();
		ArrayList mes = pool.getBelongMediaExtent();
		long[] meIds = new long[mes.size()];
		int i=0;
		for(Iterator it = mes.iterator();it.hasNext();){
			SASMediaExtent me = (SASMediaExtent) it.next();
			meIds[i++] = me.getMediaExtentUid();
		}

		byte[] stat, oldStat;
		try{
			if(vv.isMapped()){
				for(int from=0; from <meIds.length; from++){
					long fromId = meIds[from];
					stat = device.getDataServObjectStatisticsAndLatency(vv, 1, true, false, true, true, DataServiceStatistics.VirVol_GenericPage.getDataQualifiers(), fromId, 0L);
					// The key is the BAT id string followed by the decimal uid, for example id "5"
					// and uid 12 give "512". getLatency(BAT) builds the same string.
					oldStat = statGenericLatency.get(vv.getBATIdString()+new Long(fromId));
					oldstatGenericLatency.put(vv.getBATIdString()+new Long(fromId),oldStat);
					statGenericLatency.put(vv.getBATIdString()+new Long(fromId),stat);
				}
			}
		}catch (AgentException | EIException ex){
		}catch (Exception ex){
		}
	}
	
	
	/**
	 * Returns {read, write} for one volume, or {0, 0} without data-service support.
	 */
	public double[] getVVLatency(BAT vv) {
		
		double[] latency = new double[]{0,0};
		
		if(!device.isSupportDataServStatistics()) return latency;
		latency = getLatency(vv);
		return latency;
	}

	/**
	 * Averages {read, write} over the pool's volumes. Volumes without data still count, so they
	 * pull the average down.
	 */
	public double[] getLatency(SAS sas) {
		
		double[] latency = new double[]{0,0};
		if(!device.isSupportDataServStatistics()) return latency;
		double[] tempLatency;
		int count = 0;
		ArrayList vvs = sas.getBelongVirtualVol();
		for(Iterator it = vvs.iterator();it.hasNext();){
			BAT vv = (BAT) it.next();
			tempLatency = getLatency(vv);
			for(int i=0;i<latency.length;i++){
				latency[i] += tempLatency[i];
			}
			count++;
		}
		
		// Example: volumes with read latency 0.004 and 0 give 0.004/2 = 0.002.
		if(count>0){latency[0]/=count;latency[1]/=count;}
		return latency;
	}
	
	/**
	 * Returns {read, write}. A file-system volume uses iostat seconds per call. Any other volume
	 * adds a bucket-weighted average latency from each media extent of its pool.
	 */
	public double[] getLatency(BAT bat){
		
		if(!device.isSupportDataServStatistics()) return new double[2];
		double readLatency = 0;
		double writeLatency = 0;
		
		double[] latency = new double[2];
		SAS pool = bat.getOwnSAS();
		ArrayList<SASMediaExtent> mes = pool.getBelongMediaExtent();
		
		for(SASMediaExtent me : mes){
			Long meId = (Long)me.getMediaExtentUid();
			
			String fileSystem = bat.getOwnBAS().getVVFS_SYSAttribute();
			// This branch skips the NAS CLI version check that the rate getters apply. It gives
			// the same value for every extent, since each pass assigns rather than adds and then
			// continues.
			if ( fileSystem!=null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO")) ) {
				try {
					JSONObject  oldVolumeObj = oldFSVolumeObjs.get(bat.getBATIdString());
					JSONObject volumeObj = fsVolumeObjs.get(bat.getBATIdString());
					Double readValue = volumeObj.getDouble("read_calls")-oldVolumeObj.getDouble("read_calls");
					Double writeValue = volumeObj.getDouble("write_calls")-oldVolumeObj.getDouble("write_calls");
					// Example: 10 seconds over 500 read calls gives 10/500 = 0.02. With no calls,
					// latency stays 0.
					Double timePeriod = (double) (Math.round(volumeObj.getDouble("cur_sec")) - Math.round(oldVolumeObj.getDouble("cur_sec")));
					
					if(readValue>0)
						readLatency = timePeriod / readValue;	
					if(writeValue>0)
						writeLatency =  timePeriod / writeValue;	
				} catch (Exception ex){}
				continue;
			}
			
			// Both buffers are needed, so an extent must have gone through two refreshLatency
			// calls.
			byte[] stat = statGenericLatency.get(bat.getBATIdString()+meId);
			byte[] oldStat = oldstatGenericLatency.get(bat.getBATIdString()+meId);
			
			if(stat!=null && oldStat!=null){
				int offset = 22*8;
				int len=8;
				int range = 16;
				
					// The read table starts at byte 576 and holds one 8-byte counter for each of
					// the 22 buckets.
					offset = 72*8;
					range=22;					
					
				int[] TableOfNumberOfReadRequestsPerIO = new int[groupOfperiod.length];
				int[] OldTableOfNumberOfReadRequestsPerIO = new int[groupOfperiod.length];
				for(int i=0;i<groupOfperiod.length;i++){
					TableOfNumberOfReadRequestsPerIO[i] = Tool.getInt(stat, offset, len);
					OldTableOfNumberOfReadRequestsPerIO[i] =  Tool.getInt(oldStat, offset, len);
					offset += len;
				}
				
				// The write table starts at byte 800, with the same 22 counters of 8 bytes each.
				offset = 100*8;
				range = 22;
				
				int[] TableOfNumberOfWriteRequestsPerIO = new int[groupOfperiod.length];
				int[] OldTableOfNumberOfWriteRequestsPerIO = new int[groupOfperiod.length];
				for(int i=0;i<groupOfperiod.length;i++){
					TableOfNumberOfWriteRequestsPerIO[i] = Tool.getInt(stat, offset, len);
					OldTableOfNumberOfWriteRequestsPerIO[i] =  Tool.getInt(oldStat, offset, len);
					offset += len;
				}
				int totalReadIOCount = 0;
				int totalWriteIOCount = 0;
				
				double totalReadAmountLatency = 0;
				double totalWriteAmountLatency = 0;
				// Each bucket's count delta is weighted by its groupOfperiod value and the total
				// is divided by the count. Example: 10 reads in bucket 0 and 10 in bucket 1 give
				// (10*0.001 + 10*0.0015)/20 = 0.00125.
				for(int i=0;i<groupOfperiod.length;i++){
					int DifferenceOfIOCount = TableOfNumberOfReadRequestsPerIO[i] - OldTableOfNumberOfReadRequestsPerIO[i];
					// Buckets whose count went down or stayed the same add nothing.
					if(DifferenceOfIOCount>0){
						totalReadAmountLatency+=DifferenceOfIOCount*groupOfperiod[i];
						totalReadIOCount += DifferenceOfIOCount;
					}
				}
				
				if(totalReadIOCount<=0){
					readLatency += 0;
				}else{
					// Each extent's average is added to the total, so a pool with several extents
					// returns their sum rather than their mean.
					readLatency += totalReadAmountLatency/totalReadIOCount;
				}
				
				for(int i=0;i<groupOfperiod.length;i++){
					int DifferenceOfIOCount = TableOfNumberOfWriteRequestsPerIO[i] - OldTableOfNumberOfWriteRequestsPerIO[i];
					if(DifferenceOfIOCount>0){
						totalWriteAmountLatency+=DifferenceOfIOCount*groupOfperiod[i];
						totalWriteIOCount += DifferenceOfIOCount;
					}
				}
				
				if(totalWriteIOCount<=0){
					writeLatency += 0;
				}else{
					writeLatency += totalWriteAmountLatency/totalWriteIOCount;
				}
			}
		}
		latency[0]= readLatency;
		latency[1] = writeLatency;
		return latency;
	}
	
	/**
	 * Runs "dladm show -s" and stores each CH datalink's reply as the new sample under name plus P
	 * or S. The previous sample moves into oldFileChannelObjs. Any failure is only logged.
	 */
	public void getAllFileChannelStat(RaidCmd raidcmd) {

		try{
			// Execute command...
			String dladmCommand = "dladm show -s";
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, dladmCommand,"dladmShow", "Get");
			JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
			JSONArray data = obj.getJSONArray("data");
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			// The return code drops its first two characters and parses the rest as hexadecimal,
			// so "0x0" gives 0. A nonzero code is logged, and any rows in the reply are still
			// processed.
			int intCode = Integer.parseInt(code.substring(2), 16);
			if (intCode != 0)
				RaidToolLib.printDbg("jobException: fs cmd -dladm show -s failed! "+obj.toString());
			
			if(data.length()>0){
				//get
				String pri = (raidcmd.m_device.getControllerSlot()==0)?"SlotA":"SlotB";
				for (int i = 0; i < data.length(); i++) {
					JSONObject chObj = data.getJSONObject(i);
					if(chObj.getString("name").startsWith("CH")){
						String PorS= (pri.equals(chObj.getString("controller")))?"P":"S";
						String key = chObj.getString("name")+PorS;
						JSONObject oldObj = fileChannelObjs.get(key);
						// The previous value is moved before the new one is stored; on the first
						// run it is null.
						oldFileChannelObjs.put(key, oldObj);
						fileChannelObjs.put(key, chObj);
					}
				}
			}
		}catch(Exception jobEx){
			RaidToolLib.printDbg("jobException: fs cmd -dladm show -s failed!",jobEx);
		}
	}
	
	/**
	 * Rates from the two datalink samples of each controller. The ts deltas are in milliseconds
	 * and are divided by 1000.0 to give fractional seconds. The order of the result matches
	 * getChannelStat.
	 */
	public double[] getFileChannelStat(Channel channel) {
		
		// Missing or unparsable samples, such as on the first call, make the try throw. The catch
		// then sets period 1000 with zero counts, so that side's rates are 0.
		String pri = (channel.device.getControllerSlot()==0)?"SlotA":"SlotB";
		
		JSONObject oldPriObj = oldFileChannelObjs.get("CH"+channel.getPhysicalChannelNumber()+"P");
		JSONObject oldSecObj = oldFileChannelObjs.get("CH"+channel.getPhysicalChannelNumber()+"S");
		JSONObject newPriObj = fileChannelObjs.get("CH"+channel.getPhysicalChannelNumber()+"P");
		JSONObject newSecObj = fileChannelObjs.get("CH"+channel.getPhysicalChannelNumber()+"S");
		
		double readThroughput=0, writeThroughput=0;
		double readIOPS=0, writeIOPS=0;
		double readThroughput_sec=0, writeThroughput_sec=0;
		double readIOPS_sec=0, writeIOPS_sec=0;
		
		long readReq=0, writeReq=0, readReq_sec=0, writeReq_sec=0;
		long readIO=0, writeIO=0, readIO_sec=0, writeIO_sec=0;
		long period=0,period_sec=0;
		
		try{
			// rx counters are treated as reads and tx counters as writes: bytes for throughput and
			// ok-frame counts for IOPS.
			period  = Long.parseLong(newPriObj.getString("ts")) - Long.parseLong(oldPriObj.getString("ts"));
			readReq  = Long.parseLong(newPriObj.getString("rx_byte")) - Long.parseLong(oldPriObj.getString("rx_byte"));
			writeReq = Long.parseLong(newPriObj.getString("tx_byte")) - Long.parseLong(oldPriObj.getString("tx_byte"));
			readIO  = Long.parseLong(newPriObj.getString("rx_ok")) - Long.parseLong(oldPriObj.getString("rx_ok"));
			writeIO = Long.parseLong(newPriObj.getString("tx_ok")) - Long.parseLong(oldPriObj.getString("tx_ok"));
		}catch(Exception ex){
			period = 1000;
			readReq = 0;writeReq = 0;readIO = 0;writeIO = 0;
		}
		
		try{
			period_sec  = Long.parseLong(newSecObj.getString("ts")) - Long.parseLong(oldSecObj.getString("ts"));
			readReq_sec  = Long.parseLong(newSecObj.getString("rx_byte")) - Long.parseLong(oldSecObj.getString("rx_byte"));
			writeReq_sec = Long.parseLong(newSecObj.getString("tx_byte")) - Long.parseLong(oldSecObj.getString("tx_byte"));
			readIO_sec  = Long.parseLong(newSecObj.getString("rx_ok")) - Long.parseLong(oldSecObj.getString("rx_ok"));
			writeIO_sec = Long.parseLong(newSecObj.getString("tx_ok")) - Long.parseLong(oldSecObj.getString("tx_ok"));
		}catch(Exception ex){
			period_sec = 1000;
			readReq_sec = 0;writeReq_sec = 0;readIO_sec = 0;writeIO_sec = 0;
		}
		
		try{
			// A zero ts delta skips the division and leaves that side's rates at 0.
			if(period!=0){
				double readCountity =  readReq/1024.0/1024.0;
				double writeCountity = 	writeReq/1024.0/1024.0;
				
				// Example: 2097152 bytes over a ts delta of 2000 gives 2 MiB / 2.0 s = 1.0 MB/s.
				readThroughput = readCountity/(period/1000.0);
				writeThroughput = writeCountity/(period/1000.0);
				
				readIOPS = readIO/(period/1000.0);
				writeIOPS = 	writeIO/(period/1000.0);
			}
		}catch(Exception ex){
			readThroughput=0; writeThroughput=0;
			readIOPS=0; writeIOPS = 0;  
		}
		
		try{
			if(period_sec!=0){
				double readCountity_sec =  readReq_sec/1024.0/1024.0;
				double writeCountity_sec = 	writeReq_sec/1024.0/1024.0;
				
				readThroughput_sec = readCountity_sec/(period_sec/1000.0);
				writeThroughput_sec = writeCountity_sec/(period_sec/1000.0);
				
				readIOPS_sec = readIO_sec/(period_sec/1000.0);
				writeIOPS_sec = 	writeIO_sec/(period_sec/1000.0);
			}
		}catch(Exception ex){
			readThroughput_sec=0; writeThroughput_sec=0;
			readIOPS_sec=0; writeIOPS_sec = 0;   
		}
		
		return new double[]{readThroughput,writeThroughput,readThroughput_sec,writeThroughput_sec,
				readIOPS, writeIOPS,readIOPS_sec,writeIOPS_sec};
	}
		
	
	/**
	 * Runs "system iostat" and rotates each volume's reply row into oldFSVolumeObjs and
	 * fsVolumeObjs, keyed by the row's name. Failures are only logged.
	 */
	public void getAllFSVolumeStat(RaidCmd raidcmd) {
		try{
			// Execute command...
			String systemCommand = "system iostat";
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, systemCommand,"systemIostat", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "name");
			JSONArray data = obj.getJSONArray("data");
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			int intCode = Integer.parseInt(code.substring(2), 16);
			if (intCode != 0)
				RaidToolLib.printDbg("jobException: fs cmd -system iostat failed! "+obj.toString());
			
			if(data.length()>0){
				//get
				for (int i = 0; i < data.length(); i++) {
					JSONObject volumeObj = data.getJSONObject(i);
					// The BAT-based getters look these rows up by BAT id string, so only rows
					// whose name equals a BAT id string feed them.
					String key = volumeObj.getString("name");
					JSONObject oldObj = fsVolumeObjs.get(key);
					oldFSVolumeObjs.put(key, oldObj);
					fsVolumeObjs.put(key, volumeObj);
				}
			}
		}catch(Exception jobEx){
			RaidToolLib.printDbg("jobException: fs cmd -dladm show -s failed!",jobEx);
		}
	}
	
}
