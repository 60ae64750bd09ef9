package com.lib.raidcmd.cmdhandlers.RAIDlib;
import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.PAGE52;

import com.lib.raidcmd.DeviceHandler;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.utils.DeviceStatPoller;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaidToolLib {

	public static int TASK_OFF_INIT = 0x10;
	public static int TASK_ON_INIT = 0x11;
	public static int TASK_REBUILD = 0x12;
	public static int TASK_PARITY = 0x13;
	public static int TASK_OFF_EXPAND = 0x14;
	public static int TASK_ON_EXPAND = 0x15;
	public static int TASK_ADDDRIVE= 0x16;
	public static int TASK_MIGRATE= 0x17;
	public static int TASK_ADD_MIGRATE_PAUSE= 0x18;	
	public static int TASK_CLONE= 0x20;
	public static int TASK_COPY = 0x21;
	public static int TASK_MEDIA_SCAN = 0x22;
	public static int TASK_READ_WRITE_FORMAT= 0x23;
	public static int TASK_SMP_COPY = 0x24;
	
	public static long  clockTimeBase = 946598400;
	
	static Thread runningThread;
	static boolean running=true;
	static String runningMsg = "";
	static String runningPercentage = "";
	static int		runningTime = 0;
	
	/**
	 * Call this before startRunningProgrss. It builds a new thread each time because a Java Thread
	 * can only be started once.
	 */
	public static void createRunningProgrss(){
		running=true;
		runningMsg = "";
		runningPercentage = "";
		runningTime = 0;
		// The spinner redraws one frame per second and checks running between frames, so a stop is
		// noticed within about a second. runningTime counts those seconds.
		runningThread =new Thread(){
			public void run(){
				try {
					while(true){
						System.out.print(runningMsg+"/"+runningPercentage+"\r");
						// On stop the last message line gets "done" and a newline, so later output
						// starts on a fresh line.
						if(!running){
							System.out.println(runningMsg+"done");
							break;
						}
						sleep(1000);
						runningTime++;
						System.out.print(runningMsg+"-"+runningPercentage+"\r");
						if(!running){
							System.out.println(runningMsg+"done");
							break;
						}
						sleep(1000);
						runningTime++;
						System.out.print(runningMsg+"\\"+runningPercentage+"\r");
						if(!running){
							System.out.println(runningMsg+"done");
							break;
						}
						sleep(1000);
						runningTime++;
						System.out.print(runningMsg+"|"+runningPercentage+"\r");
						if(!running){
							System.out.println(runningMsg+"done");
							break;
						}
						sleep(1000);
						runningTime++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};		
	}
	
	/**
	 * Passing a negative value clears the percentage; for example, 40 shows as "(40%)".
	 */
	public static void setRunningProgressPercentage(int percentage){
		if(percentage>=0){
			runningPercentage = "("+percentage+"%"+")";
		}else{
			runningPercentage = "";
		}
	}
	
	public static void setRunningProgressMessage(String msg){
		runningMsg = msg;
	}
	
	public static void startRunningProgrss(){
		if(runningThread != null)
			runningThread.start();
	}
	
	/**
	 * This expects createRunningProgrss to have run, since it joins runningThread. It blocks until
	 * the spinner prints its final "done" line.
	 */
	public static void stopRunningProgrss(){
		running=false;
		try {
			runningThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Roughly the seconds elapsed since the spinner started, counted in one-second sleeps.
	 */
	public static int getRunningTime() {
		return runningTime;
	}
	
	private static ArrayList<Device> DevicePool=new ArrayList<Device>();
	private static ArrayList<DeviceStatPoller> statPollerPool=new ArrayList<DeviceStatPoller>();
	private static HashMap<Long, String> PwdMap=new HashMap<Long, String>();
	private static HashMap<Long, DeviceHandler> deviceHandlerPool=new HashMap<Long, DeviceHandler>();
	
	
	public static void addPwd(Long devID, String pwd){
		PwdMap.put(devID, pwd);
	}
	
	public static void rmPwd(Long devID){
		PwdMap.remove(devID);
	}
	
	/**
	 * An unknown device ID gives "" rather than null.
	 */
	public static String getPwd(Long devID){
		String ret=PwdMap.get(devID);
		return ret == null ? "" : ret;
	}
	
	/**
	 * Matching is by identity, not by uid; -1 means the object is not in the pool.
	 */
	public static int getDeviceIdx(Device dev)
	{
		for ( int i = 0; i < DevicePool.size(); i++ )
		{
			Device d = DevicePool.get(i);
			if ( d == dev )
				return i;
		}
		return -1;
	}
	
	/**
	 * Every device takes one slot plus one per JBOD. For example, if device A has 2 JBODs, A is at
	 * 0, its JBODs at 1 and 2, and the next device at 3.
	 */
	public static int getDeviceIdxIncludeJBOD(Device dev)
	{
		int index = 0;
		for ( int i = 0; i < DevicePool.size(); i++ )
		{
			Device d = DevicePool.get(i);
			if ( d == dev )
				return index;
			index += d.getJBODCount() + 1;
		}
		return -1;
	}
	
	/**
	 * An index outside the pool gives null instead of throwing.
	 */
	public static Device getDeviceByIdx(int idx)
	{
		try{
			return DevicePool.get(idx);
		}catch(Exception e){
			return null;
		}
	}
	
	public static DeviceStatPoller getStatPollerByIdx(int idx)
	{
		try
		{
			return statPollerPool.get(idx);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static DeviceStatPoller getStatPoller(Device device)
	{
		DeviceStatPoller statPoller = null;
		for(int i =0;i<statPollerPool.size();i++)
		{
			statPoller = statPollerPool.get(i);
			if(statPoller.getDevice() == device)
				return statPoller;
			
		}
		return statPoller;
	}
	
	/**
	 * Only inband agents are added. Agents are keyed by IP, and devices are keyed by "uid/ip".
	 */
	public static void getInbandAgentListByDeviceUID(long uid,Map agentListForFlush,Map filteredDeviceMgrList)
	{
		Device dev = getDeviceByUID(uid) ;
			if(dev!= null)
			{	if(dev.getAgent().inband)
				{
					agentListForFlush.put(dev.getAgent().ip, dev.getAgent());
					  filteredDeviceMgrList.put(new String(dev.uid + "/" + dev.getAgent().ip),dev);
				}
			}
			
		
	}
	
	/*
	 * The index runs over every device and its JBODs; the returned DeviceSession
	 * holds the device, its poller and the JBOD number (-1 for the device itself).
	 */
	public static DeviceSession getDeviceByIdxIncludeJBOD(int idx)
	{
		try{
			int curIdx = 0;
			for ( Device d : DevicePool )
			{
				// A device and its JBODs cover curIdx through curIdx + JBOD count.
				if ( idx >= curIdx && idx <= curIdx + d.getJBODCount() )
				{
					// For example, if A has 2 JBODs, idx 0 gives -1 (A itself) and idx 2 gives
					// JBOD 1. idx 3 moves on to the next device.
					return new DeviceSession(d,getStatPoller(d), idx - curIdx - 1);
				}
				curIdx += d.getJBODCount() + 1; 
			}
			return null;
		}catch(Exception e){
			return null;
		}
	}
	
	public static Device getDeviceByUID(long uid){
		for(int i=0;i<DevicePool.size();i++){
			if(DevicePool.get(i).uid==uid)
				return DevicePool.get(i);
		}
		return null;
	}
	
	public static void addStatPollerToPool(DeviceStatPoller statPoller){
		statPollerPool.add(statPoller);
	}
	
	public static boolean removeStatPoller(Device device){
		DeviceStatPoller statPoller = null;
		for(int i =0;i<statPollerPool.size();i++){
			statPoller = statPollerPool.get(i);
			if(statPoller!=null)
				if(statPoller.getDevice() == device)
				{
					statPollerPool.remove(i);
					break;
				}
		}
        
		return true;
	}
	
	public static void addDevHandlerPool(long devID, DeviceHandler devHandler)
	{
		deviceHandlerPool.put(devID, devHandler);
	}
	
	public static void removeDevHandlerInPool(long devID)
	{
		deviceHandlerPool.remove(devID);		
	}
	
	public static DeviceHandler getDevHandler(long devID)
	{
		return deviceHandlerPool.get(devID);
	}
	
	public static void addDeviceToPool(Device device){
		DevicePool.add(device);
	}
	
	/**
	 * Removes the first entry that is the same object and returns true whether or not one was
	 * found. A null argument matches nothing.
	 */
	public static boolean removeDeviceInPool(Device device){
		for(int i =0;i<DevicePool.size();i++){
			if(DevicePool.get(i)==device){
				DevicePool.remove(i);
				break;
			}
		}
		return true;
	}

	public static boolean removeDeviceInPoolByUID(long uid){
		if(removeDeviceInPool(getDeviceByUID(uid)))
			return true;
		else return false;
	}
	
	public static ArrayList<Device> getDevicePool(){
		return DevicePool;
	}
	
	public static boolean isDevicePoolContains(Device device){
		for(int i=0;i<DevicePool.size();i++){
			Device d = DevicePool.get(i);
			// A device counts as present only if both uid and agent IP (ignoring case) match. The
			// long overload below checks uid alone.
			if((d.uid == device.uid)&&(d.getAgent().getIP().equalsIgnoreCase(device.getAgent().getIP())))
				return true;
		}
		return false;
	}
	
	public static boolean isDevicePoolContains(long deviceid){
		for(int i=0;i<DevicePool.size();i++){
			if(DevicePool.get(i).uid == deviceid)
				return true;
		}
		return false;
	}
	
	public static int getDeviceCount(){
		return DevicePool.size();
	}
	
	public static int getDeviceCountIncludeJBOD()
	{
		int cnt = 0;
		for ( Device d : DevicePool )
			cnt += 1 + d.getJBODCount();
		return cnt;
	}
	
	/**
	 * Redundancy counts as enabled when the current redundant-controller config is 1 or 2.
	 */
	public static boolean isRedundantEnabled(Device device)
	{
		boolean ret=false;
		PAGE52 p52 = (PAGE52)device.dataManager.getEIObject(7);
		if(p52.getCurrentRedundantConCfg() == 1 || p52.getCurrentRedundantConCfg() == 2)
			ret = true;
		return ret;
	}

	public static final int CREATE=0,DEL=1,SET=2,SHOW=3,STOP=4;
	
	// Finds the iSCSI host IQN whose hex id matches Id; if none matches, the last one checked is returned
	public static IscsiIQN getIscsiIQNbyId(RaidCmd raidcmd, String Id){
		// Any failure while refreshing host attributes is ignored, and the search runs on whatever
		// data is already cached.
		Device device=raidcmd.m_device;
		try {
			device.getAllISCSIHostAttribute();
		} catch (Exception e) {
		}
		ArrayList aIQNs = device.dataManager.getEIObjects(30);
 		IscsiIQN iqn = null;
		for( int i=0; i<aIQNs.size(); i++ )
		{
			iqn = (IscsiIQN)aIQNs.get(i);
			if(Id.equals(iqn.getHexIdString())){
				break;
			}
		}
		return iqn;
	}
	
	public static String getRedundantStatusStr(int status){
		String str = "";
        switch( status )
        {
        case 0x00: /* 空閒 */
        	str = "In Active";
            break;
        case 0x01: /* 搜尋中 */
        	str = "Scanning";
            break;
        case 0x11: /* 搜尋到 */
        	str = "Detected";
            break;
        case 0x12: /* 已啟用 */
        	str = "Enabled";
            break;
        case 0x3f: /* Controller Failed */ 
        	str = "Controller Failed";
            break;
        default:
        	str = "Unknown";
           
        }
        return str;
	}
	
	/**
	 * Java bytes are signed, so negative values get 256 added. For example, (byte)-64 prints as
	 * 192. A null array gives "", and any length other than 4 gives the error text.
	 */
	public static String getIpString(byte[] ip){
		String str = "";
		
		int nIP = 0;

		if(ip == null)
			return "";
		
		if(ip.length != 4)
			return "Illegal IP address!";
		
		for(int i=0; i<4; i++){
			if(ip[i] >= 0)
				nIP = ip[i];
			else
				nIP = 256+ip[i];
			str = str + nIP;			
			if(i != 3)
				str = str + ".";
		}
		return str;
	}
	
	public static String getTransferWidthString(Channel ch, int width, String sync){
		String ret="";
		// Only the low 6 bits select the type; bit 0x40 is tested on its own below.
		int channelType = ch.getChannelType()&0x3F;
		if (channelType == 0) {
			if (width == 0) {
				ret = "Narrow";
			} else {
				ret = "Wide";
			}
		} else if (channelType ==2){
			// For these serial types an empty sync string means no transfer, so the result is
			// empty.
			if (sync.equals("")) {
				ret = "";
			} else {
				ret = "Serial";
			}
		} else if (channelType == 0x11){
			boolean bHost = false;
			// With bit 0x40 set the channel always reports "Network I/O". Otherwise the drive/host
			// mode decides.
			if ((ch.getChannelType()& 0x40)>0) {
				bHost = false;
			} else {
				bHost = ( ch.getDriveHostMode() == 0) ? false : true ;
			}
			if (bHost) {
				ret = "iSCSI";
			} else {
				ret = "Network I/O";
			}
				
		} else if (channelType ==3){
			if (sync.equals("")) {
				ret = "";
			} else {
				ret = "PATA";
			}
		} else if (channelType ==4){
			if (sync.equals("")) {
				ret = "";
			} else {
				ret = "SATA";
			}
		} else if (channelType ==5){
			if (sync.equals("")) {
				ret = "";
			} else {
				ret = "SAS";
			}
		} else if (channelType ==6){
			if (sync.equals("")) {
				ret = "";
			} else {
				ret = "iSCSI";
			}
		}
		return ret;
	}

	public static String getChannelTypeString(int ChannelType){
		String str = "";
		switch( ChannelType )
		{
		case 0x00: /* SCSI channel */
			str = "SCSI";
			break;
		case 0x01: /* PCI channel */
			str = "PCI";
			break;
		case 0x02: /* FIBRE channel */
			str = "FIBRE";
			break;
		case 0x03: /* IDE,PATA channel */
			str = "IDE";
			break;
		case 0x04: /* IDE,SATA channel */
			str = "SATA";
			break;
		case 0x05: /* SAS channel */
			str = "SAS";
			break;
		case 0x40: /* communication channel */
			str = "COMMUNICATION";
			break;
		case 0x11: /* NetworkLAN */
			str = "NETWORK";
			break;
		case 0x12: /* PCI-E */
			str = "PCI-E";
			break;
		default:
			str = "Unknown";
		
		}
		return str;
	}
	
	

	public static String getRaidLevelString(int RAIDcode)
	{
		String str = "";
		switch( RAIDcode ) 
		{
		case 0x00: /* Drive  */
			str = "Single Drive";
			break;
		case 0x01: /* NRAID  */
			str = "NRAID";
			break;
		case 0x02: /* RAID0  */
			str = "RAID0";
			break;
		case 0x03: /* RAID1  */
			str = "RAID1";
			break;
		case 0x04: /* RAID3  */
			str = "RAID3";
			break;
		case 0x05: /* RAID4  */
			str = "RAID4";
			break;
		case 0x06: /* RAID5  */
			str = "RAID5";
			break;
		case 0x07: /* RAID6  */
			str = "RAID6";
			break;
		case 0x0F:
			str = "NOT DEFINED";
			break;
		default:
			str = "Unknown";
			
		}
		return str;
	}

	public static String getSafteTypeString(int safeteType)
    {	        	
		String retstr = "";
        switch( safeteType )
        {
        case 0x01: // power supply
        	retstr = "Power supply";
        	break;
        case 0x02: // fan
        	retstr = "Fan";
        	break; 
        case 0x03: // temperature sensor
        	retstr = "Temperature sensor";
        	break;
        case 0x04: // UPS
        	retstr = "UPS";
        	break;       
        case 0x05: // voltage sensor
        	retstr = "Voltage sensor";
        	break;
        case 0x06: // current sensor
        	retstr = "Current sensor";
        	break;
        case 0x08: // out-of-range flags
        	retstr = "Temperature Out-of-Range Flags";
        	break;
        case 0x09: // door
        	retstr = "Door";
        	break;
        case 0x0a: // speaker
        	retstr = "Speaker";
        	break;
        case 0x0B: // backup battery
        	retstr = "Battery-backup battery";
        	break;
        case 0x11: // slot states
        	retstr = "Slot states";
        	break;
        default:
        	retstr = "Unknown";
        	break;                
        }
        return retstr;
    }

	public static byte[] getIpByte(String ip){
		byte ipByte[] = new byte[4];
		String ipStr[] = {"", "", "", ""};
		int ipInt;
		int count = 0;

		// Characters between dots go to the four parts. A fifth part throws
		// ArrayIndexOutOfBoundsException before the count check runs.
		for(int i=0; i<ip.length(); i++){
			if(ip.charAt(i) != '.')
				ipStr[count] += ip.charAt(i);
			else
				count++;
		}

		if(count != 3)
			return null;

		for(int i=0; i<4; i++){
			// An empty or non-numeric part throws NumberFormatException.
			ipInt = Integer.parseInt(ipStr[i]);
			if(ipInt > 127)
				ipByte[i] = (byte)ipInt;
			else
				ipByte[i] = (byte)(ipInt-256);
		}
			
		return ipByte;
	}
	
	public static String getDiskStatusString(Disk disk)
	{
		String strStatus="";

		int  diskStatus = disk.getDriveStatus();
		int  state = disk.getDriveState();
		switch(diskStatus)
		{
		case 0:    strStatus ="New";        break;
		case 1:    strStatus ="On-Line";    break;
		case 2:    strStatus ="Used";       break;
		case 3:    strStatus ="Spare";      break;
		case 4:    strStatus ="Initializing";break;
		case 5:    strStatus ="Rebuilding"; break;
		case 6:	   strStatus = "Adding";	break;
		// For status 9 the logical drive ID picks the spare kind. Any other ID leaves the text
		// empty.
		case 9:
			if(disk.getLogicalDriveID() == 0)
				strStatus = "Global Spare";
			else if(disk.getLogicalDriveID() == 1)
				strStatus = "Enclosure Spare";
			break;
		case 0x11: strStatus = "Cloning";	break;
		case 0x12: strStatus = "valid Clone";	break;
		case 0x13: strStatus = "Copying";	break;
		case 0x19: strStatus = "Read-Write In Progress";break;
		case 0xfc: strStatus = "Missing Global";break;
		case 0xfd: strStatus = "Missing Spare";break;
		case 0xfe: strStatus = "Failed";		break;
		case 0xff: strStatus = "Drive Missing";break;
		case 0x3f: strStatus = "Absent"; break;		/* not exist */
		default:   strStatus ="Unknown "+Integer.toString(diskStatus);
		}
		// State flags are appended straight after the status text, with no separator.
		if( (state & 0x01) == 0x01 )
			strStatus += "Media check";
		if( (state & 0x80) == 0x80 )
			strStatus += "Off-line";
		return strStatus;
	}
	
	public static String getLDStatusString(LogicalDrive ld)
	{
		return getLDStatusString(null, ld);
	}

	public static String getLDStatusString(Device device, LogicalDrive ld)
	{
		String strStatus ="";

		int  nStatus = ld.getStatus();
		long  state = ld.getState();
		int fullStatus = ld.getFullStatus();
		int	stateCondition347=ld.getStateConditions();
		
		switch(nStatus)
		{
		case 0:		strStatus ="Good";
			if((state & 0x01) == 0x01)
				strStatus +="(checking/updating parity)";
			break;
		case 1:		strStatus ="Rebuilding";
			break;
		case 2:		strStatus ="Off-line Initializing";
			break;
		case 3:		strStatus ="Degraded";
			if((state & 0x01) == 0x01)
				strStatus +="(rebuilding)";
			break;
		case 4:		strStatus ="Dead";
			break;
		case 5:		strStatus ="Invalid";
			break;
		case 6:		strStatus ="Incomplete";
			break;
		case 7:		strStatus ="Drive Missing";
			break;
		default:	strStatus ="Unknown";
		}
		// Only one of these flags is shown, in the order expanding, adding, then adding paused.
		if((state & 0x02) == 0x02)
			strStatus +="Expanding";
		else if((state & 0x04) == 0x04)
			strStatus +="Adding";
		else if((state & 0x80) == 0x80)
			strStatus +="Adding Paused";		
		
		// "Shutdown" replaces all the text built above. Which bit signals it depends on
		// support347FW. With no device, as in the one-argument overload, this check is skipped.
		if(device != null){
			if((device.support347FW == false)&&(fullStatus&0x80)==0x80)
				strStatus = "Shutdown";
			else if((device.support347FW == true)&&((stateCondition347&0x02) == 0x02))
				strStatus = "Shutdown";
		}
		return strStatus;
		
	}
}
