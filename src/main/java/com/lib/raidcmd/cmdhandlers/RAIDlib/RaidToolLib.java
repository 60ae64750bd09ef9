/*
 * Static helper library for the RAID command-line handlers. It keeps process-wide registries of
 * connected devices, their status pollers, per-device passwords and handlers, and the index
 * lookups resolve against these. It turns controller codes for channels, disks, logical drives,
 * RAID levels and enclosure sensors into display strings, and derives task codes and progress
 * percentages from logical-drive and disk state bits. Raw disk access goes through issueSimpleCmd,
 * then a receive or send step, then a response step, each retried while the controller reports
 * busy; the SMART, serial-number and read/write helpers all follow that order. Other groups
 * compute RAID capacities and partition layouts, create logical drives and default host LUN maps,
 * report result codes through the caller's StdOutput, and parse CLI JSON output, while the
 * snapshot and volume copy queries read a shared attribute map that initSnapshotValues or
 * initVolumeCopyMirrorValues must fill first.
 */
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
import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.LunPackage;
import jalterix.data.PAGE19;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.jobs.JobException;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.List;
import jalterix.IssueScsiCmdException;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import tool.Tool;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.PAGE00;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.AlgorithmParameters;
import java.util.Calendar;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import jalterix.data.ValidValueList;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.data.PAGE110;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;


public class RaidToolLib {

	/**
	 * Logical-drive task codes, 0x10 to 0x18. getLdStatusAndProgressTaskCode produces them and
	 * getLdTaskStatusAndProgress turns them back into text with a live percentage.
	 */
	public static int TASK_OFF_INIT = 0x10;
	public static int TASK_ON_INIT = 0x11;
	public static int TASK_REBUILD = 0x12;
	public static int TASK_PARITY = 0x13;
	public static int TASK_OFF_EXPAND = 0x14;
	public static int TASK_ON_EXPAND = 0x15;
	public static int TASK_ADDDRIVE= 0x16;
	public static int TASK_MIGRATE= 0x17;
	public static int TASK_ADD_MIGRATE_PAUSE= 0x18;	
	/**
	 * Disk-level task codes start at 0x20. getStatusAndProgressTaskCode produces them and
	 * getDiskTaskStatusAndProgress renders them.
	 */
	public static int TASK_CLONE= 0x20;
	public static int TASK_COPY = 0x21;
	public static int TASK_MEDIA_SCAN = 0x22;
	public static int TASK_READ_WRITE_FORMAT= 0x23;
	public static int TASK_SMP_COPY = 0x24;
	
	public static long  clockTimeBase = 946598400;
	
	/**
	 * State shared with the console spinner. The thread built by createRunningProgrss reads
	 * running, runningMsg and runningPercentage on every frame and advances runningTime once per
	 * second.
	 */
	static Thread runningThread;
	static boolean running=true;
	static String runningMsg = "";
	static String runningPercentage = "";
	static int		runningTime = 0;
	
	/**
	 * Resets the spinner state and builds a new thread without starting it. A Thread can be
	 * started only once, so this must be called again before each startRunningProgrss. The thread
	 * rewrites one console line using a carriage return, cycling through /, -, a backslash and |
	 * once per second, and prints the message followed by done when running turns false.
	 */
	public static void createRunningProgrss(){
		running=true;
		runningMsg = "";
		runningPercentage = "";
		runningTime = 0;
		runningThread =new Thread(){
			public void run(){
				try {
					while(true){
						System.out.print(runningMsg+"/"+runningPercentage+"\r");
						// The running flag is checked after every frame, so the thread ends at
						// most one sleep after stopRunningProgrss clears it.
						if(!running){
							System.out.println(runningMsg+"done");
							break;
						}
						sleep(1000);
						// runningTime counts one per second slept, so getRunningTime gives the
						// whole seconds elapsed in the current run.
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
	 * Negative percentages clear the suffix. For example, 40 gives (40%) after the spinner
	 * character, and -1 gives nothing.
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
	
	/**
	 * Does nothing if createRunningProgrss has never built a thread.
	 */
	public static void startRunningProgrss(){
		if(runningThread != null)
			runningThread.start();
	}
	
	/**
	 * Clears the flag and waits for the spinner thread, so its final done line is printed before
	 * the caller writes anything else. It relies on createRunningProgrss having built the thread.
	 */
	public static void stopRunningProgrss(){
		running=false;
		try {
			runningThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static int getRunningTime() {
		return runningTime;
	}
	
	/**
	 * Process-wide registries shared by every command handler: devices in connection order, status
	 * pollers, passwords keyed by device id and handlers keyed by device id. The indexes used by
	 * the lookups below are positions in DevicePool.
	 */
	private static ArrayList<Device> DevicePool=new ArrayList<Device>();
	private static ArrayList<DeviceStatPoller> statPollerPool=new ArrayList<DeviceStatPoller>();
	private static HashMap<Long, String> PwdMap=new HashMap<Long, String>();
	private static HashMap<Long, DeviceHandler> deviceHandlerPool=new HashMap<Long, DeviceHandler>();
	
	
	/**
	 * A second password for the same id replaces the first.
	 */
	public static void addPwd(Long devID, String pwd){
		PwdMap.put(devID, pwd);
	}
	
	public static void rmPwd(Long devID){
		PwdMap.remove(devID);
	}
	
	/**
	 * A device with no stored password yields an empty string rather than null.
	 */
	public static String getPwd(Long devID){
		String ret=PwdMap.get(devID);
		return ret == null ? "" : ret;
	}
	
	/**
	 * Matches by object identity, not by uid; -1 means this instance is not pooled.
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
	 * Each pooled device takes one index for itself, followed by one per JBOD. With device A
	 * holding 2 JBODs and device B holding none, A is at 0 and B at 3. Returns -1 if the instance
	 * is absent.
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
	 * Out-of-range or negative indexes return null instead of throwing.
	 */
	public static Device getDeviceByIdx(int idx)
	{
		try{
			return DevicePool.get(idx);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * statPollerPool is a separate list, so this index lines up with DevicePool only when pollers
	 * were added in the same order as their devices.
	 */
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
	
	/**
	 * Finds the poller whose device is the same instance. Returns null when none was registered
	 * through addStatPollerToPool.
	 */
	public static DeviceStatPoller getStatPoller(Device device)
	{
		DeviceStatPoller statPoller = null;
		for(int i =0;i<statPollerPool.size();i++)
		{
			statPoller = statPollerPool.get(i);
			if(statPoller.getDevice() == device)
				return statPoller;
			
		}
		return null;
	}
	
	/**
	 * Only in-band agents are recorded. The agent goes into agentListForFlush keyed by its IP, and
	 * the device goes into filteredDeviceMgrList keyed by uid/ip, for example 5/10.0.0.2. An
	 * unknown uid leaves both maps untouched.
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
				// idx falls in this device's block when it lies between curIdx and curIdx plus the
				// JBOD count. With A holding 2 JBODs, idx 0 gives JBOD number -1 (A itself) and
				// idx 2 gives 2-0-1 = 1, the second JBOD.
				if ( idx >= curIdx && idx <= curIdx + d.getJBODCount() )
				{
					return new DeviceSession(d,getStatPoller(d), idx - curIdx - 1);
				}
				curIdx += d.getJBODCount() + 1; 
			}
			return null;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Returns the first pooled device with this uid, or null.
	 */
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
	
	/**
	 * Removes the first poller whose device is the same instance. The result is true whether or
	 * not one was found.
	 */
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
	
	/**
	 * One handler per device id; a second put replaces the first.
	 */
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
	
	/**
	 * No duplicate check is made, so adding an instance twice leaves two entries and shifts every
	 * later index.
	 */
	public static void addDeviceToPool(Device device){
		DevicePool.add(device);
	}
	
	/**
	 * Removes only the first entry that is this exact instance. It reports true even when nothing
	 * was removed.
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

	/**
	 * Resolves the uid first; an unknown uid passes null on, so nothing is removed.
	 */
	public static boolean removeDeviceInPoolByUID(long uid){
		if(removeDeviceInPool(getDeviceByUID(uid)))
			return true;
		else return false;
	}
	
	/**
	 * Returns the live list itself, so changes made by the caller alter the pool.
	 */
	public static ArrayList<Device> getDevicePool(){
		return DevicePool;
	}
	
	/**
	 * Two devices count as the same when their uids match and their agents' IP strings are equal
	 * ignoring case.
	 */
	public static boolean isDevicePoolContains(Device device){
		for(int i=0;i<DevicePool.size();i++){
			Device d = DevicePool.get(i);
			if((d.uid == device.uid)&&(d.getAgent().getIP().equalsIgnoreCase(device.getAgent().getIP())))
				return true;
		}
		return false;
	}
	
	/**
	 * Matches on uid only, ignoring the agent address.
	 */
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
	
	/**
	 * Total number of indexes accepted by getDeviceByIdxIncludeJBOD. Each device contributes
	 * itself plus its JBODs, so devices with 2 and 0 JBODs give 4.
	 */
	public static int getDeviceCountIncludeJBOD()
	{
		int cnt = 0;
		for ( Device d : DevicePool )
			cnt += 1 + d.getJBODCount();
		return cnt;
	}
	
	/**
	 * Reads the PAGE52 object held under data-manager type 7. Current redundant configuration
	 * values 1 and 2 both count as enabled.
	 */
	public static boolean isRedundantEnabled(Device device)
	{
		boolean ret=false;
		PAGE52 p52 = (PAGE52)device.dataManager.getEIObject(7);
		if(p52.getCurrentRedundantConCfg() == 1 || p52.getCurrentRedundantConCfg() == 2)
			ret = true;
		return ret;
	}

	/**
	 * Operation selectors numbered like the type argument of the snapshot and volume copy help
	 * builders: 0 create, 1 delete or remove, 2 set, 3 show, 4 stop.
	 */
	public static final int CREATE=0,DEL=1,SET=2,SHOW=3,STOP=4;
	
	// Finds the iSCSI host IQN whose hex id matches Id; if none matches, null is returned
	public static IscsiIQN getIscsiIQNbyId(RaidCmd raidcmd, String Id){
		// Refreshes the iSCSI host entries first and ignores any failure, so an older cached list
		// may still be searched.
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
			// The comparison is exact and case-sensitive on the hex string. getIQNByID instead
			// compares the parsed numbers.
			if(Id.equals(iqn.getHexIdString())){
				return iqn;
			}
		}
		return null;
	}
	
	/**
	 * Maps the redundancy state byte to text. 0x11 Detected and 0x12 Enabled are the same values,
	 * 17 and 18, that getRedundantSerialNumber requires.
	 */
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
	 * Renders a four-byte address as dotted decimal. Java bytes are signed, so negative values are
	 * shifted by 256: byte -64 prints as 192. Null gives an empty string, and any length other
	 * than four gives an error message instead of an address.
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
	
	/**
	 * The channel type is the low six bits of the channel type field. For types 2 to 6 an empty
	 * sync string gives an empty result. Type 0 picks Narrow or Wide from width, and types not
	 * listed give an empty string.
	 */
	public static String getTransferWidthString(Channel ch, int width, String sync){
		String ret="";
		int channelType = ch.getChannelType()&0x3F;
		if (channelType == 0) {
			if (width == 0) {
				ret = "Narrow";
			} else {
				ret = "Wide";
			}
		} else if (channelType ==2){
			if (sync.equals("")) {
				ret = "";
			} else {
				ret = "Serial";
			}
		} else if (channelType == 0x11){
			// For network channels, bit 0x40 of the raw type forces the non-host label. Otherwise
			// a non-zero drive/host mode labels the port iSCSI.
			boolean bHost = false;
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

	/**
	 * Codes not listed here, including 0x06, give Unknown.
	 */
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
	
	

	/**
	 * Codes 2 to 7 name RAID0, RAID1, RAID3, RAID4, RAID5 and RAID6, in that order. The capacity
	 * helpers in this class use the same codes, so code 6 there means RAID5.
	 */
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

	/**
	 * Code 0x0B is the device type isCBM looks for when it searches for a cache battery.
	 */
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

	/**
	 * Characters are gathered into four slots, starting a new slot at each dot. Fewer than three
	 * dots returns null, and a non-numeric part makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static byte[] getIpByte(String ip){
		byte ipByte[] = new byte[4];
		String ipStr[] = {"", "", "", ""};
		int ipInt;
		int count = 0;

		for(int i=0; i<ip.length(); i++){
			if(ip.charAt(i) != '.')
				ipStr[count] += ip.charAt(i);
			else
				count++;
		}

		if(count != 3)
			return null;

		for(int i=0; i<4; i++){
			ipInt = Integer.parseInt(ipStr[i]);
			if(ipInt > 127)
				ipByte[i] = (byte)ipInt;
			else
				ipByte[i] = (byte)(ipInt-256);
		}
			
		return ipByte;
	}
	
	/**
	 * Status 9 is a spare whose logical drive id gives its scope: 0 global, 1 enclosure; any other
	 * id leaves the text empty. State flags are appended with no separator: bit 0x01 adds Media
	 * check and bit 0x80 adds Off-line.
	 */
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
		if( (state & 0x01) == 0x01 )
			strStatus += "Media check";
		if( (state & 0x80) == 0x80 )
			strStatus += "Off-line";
		return strStatus;
	}
	
	/**
	 * Delegates without a device, so the Shutdown override below is skipped.
	 */
	public static String getLDStatusString(LogicalDrive ld)
	{
		return getLDStatusString(null, ld);
	}

	/**
	 * Builds the text from the status code, then adds state bits. Bit 0x01 qualifies Good or
	 * Degraded. At most one of Expanding (0x02), Adding (0x04) or Adding Paused (0x80) is
	 * appended, checked in that order.
	 */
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
		if((state & 0x02) == 0x02)
			strStatus +="Expanding";
		else if((state & 0x04) == 0x04)
			strStatus +="Adding";
		else if((state & 0x80) == 0x80)
			strStatus +="Adding Paused";		
		
		// When a device is given, Shutdown replaces everything. Older firmware signals it with bit
		// 0x80 of the full status; firmware flagged support347FW uses bit 0x02 of the state
		// conditions.
		if(device != null){
			if((device.support347FW == false)&&(fullStatus&0x80)==0x80)
				strStatus = "Shutdown";
			else if((device.support347FW == true)&&((stateCondition347&0x02) == 0x02))
				strStatus = "Shutdown";
		}
		return strStatus;
		
	}
	
	/**
	 * Builds the fuller status line used in listings. It starts with base text from the status
	 * code and progress fetched live from the device, adds expansion, initialization, add-drive
	 * and migration phases for Good (0) and Degraded (3) drives, and ends with the Shutdown
	 * override. Every percentage is capped at 100. An EIException or AgentException while fetching
	 * progress leaves the percentage off rather than failing.
	 */
	public static String getLdStatusAndProgress(Device dev,LogicalDrive thisLd){
		String strStatus="";		 			
		int nStatus=thisLd.getStatus();
		long state=thisLd.getState();
		int fullStatus=thisLd.getFullStatus();
		int stateCondition347=thisLd.getStateConditions();
		
		// A locked drive shows Locked instead of its status text, but the phase checks below still
		// run on its status code.
		if (thisLd.isLocked()){
			strStatus= "Locked";
		}else{
			switch(nStatus) {
	        	case 0:
	        		strStatus="Good";
	        		if ((state&1) == 1) {
	        			strStatus+=", checking/updating parity";
	        			try {
	        				// Parity progress is fetched only while state bit 0x01 is set.
	        				int percent=dev.getLogicalDriveRegenerateParityCompletedStatus(thisLd);
	        				if(percent>100){
	        					percent=100;
	        				}
							strStatus+=" "+percent+"%";
						} catch (EIException e) {
						} catch (AgentException e) {
						}
	        		}
	        		
	        		break;
	        	case 1:
	        		strStatus="Rebuilding";
	        		try {
		        		int percent=dev.getLogicalDriveRebuildingCompletedStatus(thisLd);
		        		if(percent>100){
        					percent=100;
        				}			        				
	        			strStatus+=" "+percent+"%";
	        		} catch (EIException e) {
					} catch (AgentException e) {
					}
	        		break;	
	        	case 2:
	        		strStatus="Off-line Initializing";
	        		try { 
	        			int percent=dev.getLogicalDriveInitializationCompletedStatus(thisLd);
	        			if(percent>100){
        					percent=100;
        				}	
	        			strStatus+=" "+percent+"%";
	        		} catch (EIException e) {
					} catch (AgentException e) {
					}				            			
	        		break;
	        	case 3:
	        		strStatus="Degraded";
	        		if ((state&1) == 1) {
	        			strStatus+=", rebuilding";
	        			try {
	        				int percent=dev.getLogicalDriveRebuildingCompletedStatus(thisLd);
	        				if(percent>100){
	        					percent=100;
	        				}			        				
	        				strStatus+=" "+percent+"%";
						} catch (EIException e) {
						} catch (AgentException e) {
						}
	        		}
					break;
	        	case 4:
	        		strStatus="Fatal Fail";
	        		break;
	        	case 5:
	        		strStatus="Invalid";
	        		break;
	        	case 6:
	        		strStatus="Incomplete";
	        		break;
	        	case 7:
	        		strStatus="Drive Missing";
	        		break;	            		
	        	default:
	        		strStatus="Unknown";
        	}
		}
		
		// Only Good and Degraded drives get phase text. For Good the phase replaces the text; for
		// Degraded it is appended after a comma.
		if(nStatus==0 || nStatus==3){
	        // Firmware flagged support347FW packs the phase into fields of state. Bits 2-3 give 1
	        // off-line expand, 2 on-line initialize, 3 on-line expand; bits 4-5 give 1 adding, 2
	        // migrating. For example, state 0x0C gives (0x0C>>2)&3 = 3, so a Good drive reads
	        // On-Line Expanding with its percentage.
	        if (dev.support347FW){
	        	if (( (state>>2) & 0x3) == 1) {
					if(nStatus==0){
						strStatus="Off-Line Expanding";
					}else{
						strStatus+=", Off-Line Expanding";
					}
					
					try {
						// Off-line expand, on-line initialize and on-line expand all read the same
						// expand-completion counter.
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>2) & 0x3) == 2) {
					if(nStatus ==0){
						strStatus="On-Line Initializing";
					}else{
						strStatus+=", On-Line Initializing";
					}
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>2) & 0x3) == 3) {
					if(nStatus ==0){
						strStatus="On-Line Expanding";
					}else{
						strStatus+=", On-Line Expanding";
					}
					
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>4) & 0x3) == 1) {
					if(nStatus==0){
						strStatus="Adding";
					}else{
						strStatus+=", Adding";
					}
										
					try {
						// Add-drive progress is a float, so it prints with a decimal part, for
						// example 37.5%.
						float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
						if (percent>100){
							percent=(float)100.0;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>4) & 0x3) == 2) {
					if(nStatus==0){
						strStatus="Migrating";
					}else{
						strStatus+=", Migrating";
					}
										
					try {
						float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
						if (percent>100){
							percent=(float)100.0;
						}
										
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if((state>>20) == 1) {
					strStatus+=", Add/Migrate Paused";
				}
	        }else{
	        	if ((state&2) == 2) {
					if(thisLd.getLogicalDriveSize() == thisLd.getSizeToBeSize()) {
						strStatus=(nStatus==0?"":strStatus+", ")+"On-line initializing"; 
					}else if(thisLd.getLogicalDriveSize()!=thisLd.getSizeToBeSize()) {
						strStatus=(nStatus==0?"":strStatus+", ")+"Off-line Expanding";
					}
										
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
										
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state) & 0x4) == 4) {					
					if(nStatus==0){
						strStatus="Adding";
					}else{
						strStatus+=", Adding";
					}
										
					try {
						float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
						if (percent>100){
							percent=(float)100.0;
						}
										
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state) & 0x80) == 0x80) {
					strStatus+=", Adding Paused";
				}
	        }	
		}
				
		// Shutdown overrides everything built above, including Locked, using the same
		// firmware-dependent bits as getLDStatusString.
		if (!dev.support347FW && ( (fullStatus&0x80)
				==0x80)){
			strStatus = "Shutdown";
		}else if( dev.support347FW && ( (stateCondition347&2)
				==2)){
			strStatus = "Shutdown";
		}
		
		return strStatus;
	}
	
	/**
	 * Renders one task code from getLdStatusAndProgressTaskCode with its live percentage capped at
	 * 100. Codes not listed, including the disk task codes, give an empty string. Device errors
	 * drop only the percentage.
	 */
	public static String getLdTaskStatusAndProgress(Device dev,LogicalDrive thisLd,int taskCode){
		String strStatus="";		 			
		thisLd.getStatus();
		thisLd.getState();
		
		if(taskCode==TASK_PARITY){
	        strStatus+="Checking/Updating parity";
			try {
				int percent=dev.getLogicalDriveRegenerateParityCompletedStatus(thisLd);
				if(percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
			
		}else if(taskCode==TASK_REBUILD){
			strStatus="Rebuilding";
			try {
				int percent=dev.getLogicalDriveRebuildingCompletedStatus(thisLd);
				if(percent>100){
					percent=100;
				}			        				
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_OFF_INIT){
			strStatus="Initializing";
			try { 
				int percent=dev.getLogicalDriveInitializationCompletedStatus(thisLd);
				if(percent>100){
					percent=100;
				}	
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_OFF_EXPAND){
			strStatus+="Off-Line Expanding";
			try {
				int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
				if (percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
			
		}else if(taskCode==TASK_ON_INIT){
			strStatus+="On-Line Initializing";
			try {
				int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
				if (percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_ON_EXPAND){
			strStatus+="On-Line Expanding";					
			try {
				int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
				if (percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_ADDDRIVE){
			strStatus+="Adding";
			try {
				float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
				if (percent>100){
					percent=(float)100.0;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_MIGRATE){
			strStatus+="Migrating";
			try {
				float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
				if (percent>100){
					percent=(float)100.0;
				}								
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_ADD_MIGRATE_PAUSE){
			strStatus+="Add/Migrate Paused";
		}
				
		return strStatus;
	}
	
	/**
	 * Lists every task active on a logical drive in a fixed order, using a 20-slot scratch array.
	 * Only the filled part is copied out, so an idle drive gives a zero-length array.
	 */
	public static int[] getLdStatusAndProgressTaskCode(Device dev,LogicalDrive thisLd) {
		int tempCode[]=new int[20];
		int idx=0;
		
		int nStatus=thisLd.getStatus();
		long state=thisLd.getState();
		
		// Parity checking is listed for a Good drive with state bit 0x01.
		if (nStatus==0 && (state&1) == 1) {
			tempCode[idx++]=TASK_PARITY;
		}
		
		if(nStatus==1){
			tempCode[idx++]=TASK_REBUILD;
		}
		
		if(nStatus==2) {
        	tempCode[idx++]=TASK_OFF_INIT;
		}
		
		// A Degraded drive can report rebuild, add-drive, on-line init and migration at once.
		// Apart from the rebuild bit, these come from the drive's own flags rather than from state
		// fields.
		if(nStatus==3 ) {
			if ((state&1) == 1) {
				tempCode[idx++]=TASK_REBUILD;
			}
			
			if (thisLd.isAddingDrive()) {
				tempCode[idx++]=TASK_ADDDRIVE;
			}
			
			if (thisLd.isInitOnline()) {
				tempCode[idx++]=TASK_ON_INIT;
			}
			
			if (thisLd.isMigrateDrive()) {
				tempCode[idx++]=TASK_MIGRATE;
			}
		}
		
		if(nStatus==0){
			// On support347FW firmware the fields follow getLdStatusAndProgress. For example,
			// state 0x100010 sets bit 4 (16) and bit 20 (1048576), so TASK_ADDDRIVE is listed, and
			// because state>>20 is 1, TASK_ADD_MIGRATE_PAUSE is listed too.
			if(dev.support347FW){
				if (( (state>>2) & 0x3) == 1) {
			    	tempCode[idx++]=TASK_OFF_EXPAND;
				}
				if (( (state>>2) & 0x3) == 2) {
			    	tempCode[idx++]=TASK_ON_INIT;
				}
				if (( (state>>2) & 0x3) == 3) {
			    	tempCode[idx++]=TASK_ON_EXPAND;
				}
				if (thisLd.isRebuild()) {
			    	tempCode[idx++]=TASK_REBUILD;
				}
				if (( (state>>4) & 0x3) == 2) {
			    	tempCode[idx++]=TASK_MIGRATE;
				}
				if ((state&16)>0 ||(state&1048576)>0) {
			    	tempCode[idx++]=TASK_ADDDRIVE;
				}
				if ((state>>20) == 1) {
			    	tempCode[idx++]=TASK_ADD_MIGRATE_PAUSE;
				}
			}else{
				// Older firmware uses the drive's own flags for off-line expansion and on-line
				// init, and raw bits 0x04 and 0x80 for adding and paused.
				if (thisLd.isExpandOffline()) {
			    	tempCode[idx++]=TASK_OFF_EXPAND;
				}
				if (thisLd.isInitOnline()) {
			    	tempCode[idx++]=TASK_ON_INIT;
				}
				if ((state&4)==4) {
			    	tempCode[idx++]=TASK_ADDDRIVE;
				}
				if ( (state&0x80) == 0x80) {
			    	tempCode[idx++]=TASK_ADD_MIGRATE_PAUSE;
				}
			}
		}
		
		// The result array is sized exactly to the codes found.
		int [] retCode=new int[idx];
		System.arraycopy(tempCode, 0, retCode, 0, idx);
		return retCode;
	}
	
	/**
	 * Renders one disk task code. Clone and copy both use the clone-completion query, keyed by the
	 * disk's channel, id and LUN. Read/write/format text needs opt[0] equal to 1 and opt[1] equal
	 * to 20, 23 or 17, and stays empty otherwise. Media-scan progress is opt[1] of its query,
	 * capped at 100.
	 */
	public static String getDiskTaskStatusAndProgress(Device dev,Disk thisDisk,int taskCode) {
		String strStatus="";		 			
		thisDisk.getDriveStatus();
		thisDisk.getDriveState();
		
		if(taskCode==TASK_CLONE){
			strStatus="Cloning";
			try {
				int nPercent = dev.getLogicalDriveCloneCompletedStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun());
				if (nPercent>100){
        			nPercent=100;
        		}
        		strStatus+=" "+nPercent+"%";
			} catch (AgentException e) {
			} catch (EIException e) {
			}  		
		}else if(taskCode==TASK_COPY){
			strStatus="Copying";
			try {
				int nPercent = dev.getLogicalDriveCloneCompletedStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun());
				if (nPercent>100){
        			nPercent=100;
        		}
        		strStatus+=" "+nPercent+"%";
			} catch (AgentException e) {
			} catch (EIException e) {
			}  		
		}else if(taskCode==TASK_READ_WRITE_FORMAT){
			try {
				int opt[] = dev.getFormatReadWriteStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun(),
	        				  9, 0);
				if(opt[0]==1 && opt[1]==20){
					strStatus="Read-only In Progress";
				}else if(opt[0]==1 && opt[1]==23){
					strStatus="Read-Write In Progress";
				}else if(opt[0]==1 && opt[1]==17){
					strStatus="Format In Progress";
				}
			} catch (AgentException e) {
			} catch (EIException e) {
			}				
		}else if(taskCode==TASK_MEDIA_SCAN){
			strStatus="Media Scan";
			try {
				int opt[] = dev.getLogicalMediaScanCompletedStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun());
        		int nPercent=opt[1];
				if (nPercent>100){
        			nPercent=100;
        		}
        		strStatus+=" "+nPercent+"%";
			} catch (AgentException e) {
			} catch (EIException e) {
			}				
		}				
		return strStatus;
	}
	
	/**
	 * Returns the first logical drive (object type 12) whose id equals the disk's logical drive
	 * id, or null if none matches.
	 */
	public static LogicalDrive getDiskBelongLD(Device dev,Disk thisDisk){
		LogicalDrive thisLD=null;
	    ArrayList ldList=dev.dataManager.getEIObjects(12);
	    
	    for(int iLDIndex=0;iLDIndex<ldList.size();iLDIndex++){
	    	LogicalDrive tempLD=(LogicalDrive)ldList.get(iLDIndex);
	    	if(thisDisk.getLogicalDriveID()==tempLD.getLogicalDriveID()){
	    		thisLD=tempLD;
	    		break;
	    	}
	    }
	    
	    return thisLD;
	}
	
	/**
	 * Disk statuses 17, 19 and 25 are the 0x11 Cloning, 0x13 Copying and 0x19 Read-Write codes of
	 * getDiskStatusString. State bit 0x01, shown there as Media check, adds TASK_MEDIA_SCAN. At
	 * most four codes can be set, well within the 10-slot scratch array.
	 */
	public static int[] getStatusAndProgressTaskCode(Device dev,Disk thisDisk) {
		int tempCode[]=new int[10];
		int idx=0;
		
		int nStatus=thisDisk.getDriveStatus();
		int state=thisDisk.getDriveState();		
		
		if(nStatus==17) {
        	tempCode[idx++]=TASK_CLONE;
		}
		
		if(nStatus==19) {
        	tempCode[idx++]=TASK_COPY;
		}
		
		if(nStatus==25) {
        	tempCode[idx++]=TASK_READ_WRITE_FORMAT;
		}
		if ((state&1) == 1) {
			tempCode[idx++]=TASK_MEDIA_SCAN;
		}
		
		int [] retCode=new int[idx];
		System.arraycopy(tempCode, 0, retCode, 0, idx);
		return retCode;
	}
	
	/**
	 * Estimates a logical drive's capacity from its member disks. Member sizes are summed and
	 * their minimum kept, while the disk count comes from the drive's On-LineSCSIDriveCount value.
	 * For code 6 (RAID5) with 4 disks and a smallest size of 100: 100*(4-1) = 300.
	 */
	public static long getLdMaxCap(LogicalDrive thisLD,Device dev){
		long ret=0;
		
		int DiskCount=thisLD.getIntValue("On-LineSCSIDriveCount");
		int RaidLevel=thisLD.getRaidLevel();  			
		long maxCap=0;
		long minCap=0;
        
    	ArrayList diskTotalList=dev.dataManager.getEIObjects(11);
   		for (int i = 0; i < diskTotalList.size(); i++) {
   			Disk dev2=(Disk) diskTotalList.get(i);
   			if (dev2.getLogicalDriveID()==thisLD.getLogicalDriveID()){				
   				if (minCap==0)
   					minCap=dev2.getDiskSize();
   				else
   					minCap=Math.min(minCap, dev2.getDiskSize());
   				maxCap+=dev2.getDiskSize();
   			}
   		}
   		
   		switch(RaidLevel){
   			case 1:
   				ret=maxCap;
   				break;
   			case 2:
   				// Code 1 (NRAID) uses the plain sum above. Code 2 (RAID0) multiplies the smallest
   				// size by the disk count, and code 3 (RAID1) halves that.
   				ret=minCap*DiskCount;
   				break;
   			case 3:
   				ret=minCap*DiskCount/2;
   				break;
   			case 4:
   			case 5:
   			case 6:
   				// Codes 4 to 6 give up one disk's worth of space; code 7 and any unlisted code
   				// give up two.
   				ret=minCap*(DiskCount-1);
   				break;
   			case 7:
   				ret=minCap*(DiskCount-2);
   				break;
   			default:
   				ret=minCap*(DiskCount-2);
   				break;
   		}
   		
   		return ret;
	}


    /**
     * Returns four strings for the first network channel whose physical number is chl: whether it
     * is the management port (true or false), address, mask and gateway. No match gives an empty
     * list. assign equal to slotB selects the second controller's IPv4 fields, which are filled
     * only on new-structure firmware with redundant IP and are empty strings otherwise.
     */
    public static ArrayList getNetworkParamters(RaidCmd raidcmd,int chl,String assign){
		Device device = raidcmd.m_device;
		Channel[] lans = raidcmd.m_device.getNetworkChannel();
		// Scratch slots 0 to 22, all preset to empty strings. Slots 0 and 5 hold the IPv4 and IPv6
		// assignment types, 1 the MAC, 2 the physical channel, 3 the port label, 11-16 slot A and
		// 17-22 slot B.
		String[] lanPortParam = new String[23];
		for(int i = 0; i < 23; i++){
			lanPortParam[i] = "";
		}
		ArrayList info = new ArrayList();
		for(int i = 0; i < lans.length; i++){
			if ((int) lans[i].getPhysicalChannelNumber() != chl) {
				continue;
			}
			ArrayList mechList = new ArrayList();
			byte[] IPEntry = null;
			byte[] dynamicIPEntry = null;
			byte[] staticIPEntry = null;
			
			int iptype=0;
			int v6iptype=0;
			// New-structure firmware reports IPv4 and IPv6 types directly and supplies a dynamic
			// and a static entry.
			if (device.supportNewIPStruc()){
	        	iptype=lans[i].getV6ChannelType()[0];
	        	v6iptype=lans[i].getV6ChannelType()[1];
	        	dynamicIPEntry = lans[i].getV6IPEntry(mechList)[0];
	        	staticIPEntry  = lans[i].getV6IPEntry(mechList)[1];
	        }
			else{
				// Older firmware reports a list of assignment methods. More than one method gives
				// type 0; exactly one gives its own value when that is 1, 2 or 3.
				IPEntry = lans[i].getIPEntry(mechList);
				if (mechList.size() > 1) {
					iptype= 0;
				}
				else if (mechList.size() == 1) {
					int type = ((Integer) mechList.get(0)).intValue();
					if (type == 1) {
						iptype=1;
					} else if (type == 2) {
						iptype=2;
					}else if (type == 3) {
						iptype=3;
					}
				}
			}
			lanPortParam[0] = Integer.toString(iptype);
			lanPortParam[5] = Integer.toString(v6iptype);
			
			if (device.supportNewIPStruc()){
				try{
					String[] IPs = new String[device.supportRedundantIP()?4:2];
					String[] Masks = new String[device.supportRedundantIP()?4:2];
					String[] Gates = new String[device.supportRedundantIP()?4:2];
					String[] V6IPs = new String[device.supportRedundantIP()?4:2];
					String[] V6Masks = new String[device.supportRedundantIP()?4:2];
					String[] V6Gates = new String[device.supportRedundantIP()?4:2];
					
	                // A non-zero type with a dynamic entry present reads from the dynamic entry;
	                // otherwise the static one is used. Any failure leaves the slots as empty
	                // strings.
	                IPs = lans[i].getIPStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                Masks = lans[i].getIPMaskStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                Gates = lans[i].getIPGateStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                V6IPs = lans[i].getIPStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                V6Masks = lans[i].getIPMaskStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                V6Gates = lans[i].getIPGateStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                
	                // slot A: IPv4 address, subnet, gateway, then IPv6 address, subnet, gateway
	                lanPortParam[11] = IPs[0];
	                lanPortParam[12] = Masks[0];
	                lanPortParam[13] = Gates[0];
	                lanPortParam[14] = V6IPs[1];
	                lanPortParam[15] = V6Masks[1];
	                lanPortParam[16] = V6Gates[1];
	                if (device.supportRedundantIP()){
	                	// slot B, same layout as slot A
	                	lanPortParam[17] = IPs[2];
	                	lanPortParam[18] = Masks[2];
	                	lanPortParam[19] = Gates[2];
	                	lanPortParam[20] = V6IPs[3];
	                	lanPortParam[21] = V6Masks[3];
	                	lanPortParam[22] = V6Gates[3];
	                }
	            } catch (Exception V6IPException) {
	            }
			}
			else{
				try {
					lanPortParam[11] = lans[i].getIPString(IPEntry);
					lanPortParam[12] = lans[i].getIPMaskString(IPEntry);
					lanPortParam[13] = lans[i].getIPGateString(IPEntry);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
            
			lanPortParam[1] = lans[i].getMacHexString();
			lanPortParam[2] = Integer.toString(lans[i].getPhysicalChannelNumber());
			
			String ip="";
			String mask="";
			String gw="";
			String managePort="true";
			// Logical channel number 255 marks the management port.
			if (((int) lans[i].getLogicalChannelNumber()) == 255) {
				lanPortParam[3] = "Management port";
				managePort="true";
			} else {
				lanPortParam[3] = "";
				managePort="false";
			}
			// slotB is compared ignoring case; any other value selects slot A.
			if (assign.equalsIgnoreCase(ArgString.slotB())) {
				ip=lanPortParam[17];
				mask=lanPortParam[18];
				gw=lanPortParam[19];
			} else {
				ip=lanPortParam[11];
				mask=lanPortParam[12];
				gw=lanPortParam[13];
			}
			info.add(managePort);
			info.add(ip);
			info.add(mask);
			info.add(gw);
			// Only the first matching channel is reported.
			break;
			
		}
		return info;
	}
    /**
     * Each of the three partition getters fetches the partition record again. Element 0 is the
     * offset, 1 the size and 2 the name.
     */
    public static long  getPartitionOffset(Device dev,long ldid,int partindex) throws Exception{
    	Vector v = dev.getPartitionData(ldid, partindex);
    	return ((Long)v.get(0)).longValue();
    }
    public static long  getPartitionSize(Device dev,long ldid,int partindex) throws Exception{
    	Vector v = dev.getPartitionData(ldid, partindex);
    	return ((Long)v.get(1)).longValue();
    }
    public static String getPartitionName(Device dev,long ldid,int partindex) throws Exception{
    	Vector v = dev.getPartitionData(ldid, partindex);
    	return ((String)v.get(2));
    }

    /**
    * This function is used to check ip isvalid
    *
    * @param strIp String
    * @param isIPv6 boolean
    * @return boolean
    */
   public static boolean isIPValid(String strIp, boolean isIPv6) {
     // A string that parses as a plain integer is rejected first, so a bare number such as 12345
     // is never handed to InetAddress.
     InetAddress addr = null;
     try {
       Integer.valueOf(strIp);
       return false;
     } catch (Exception e) {
       try {
         // Host names also pass getByName, possibly after a name lookup. Dotted input must then
         // have exactly four fields, so 10.0.0 fails with three. A % is refused, and null also
         // ends as false.
         addr = InetAddress.getByName(strIp);
         if(strIp == null || strIp.length() == 0 || strIp.indexOf("%") != -1) return false;
         if(strIp.indexOf(".") != -1){
           String[] fields = strIp.split("[.]");
           if(fields.length != 4) return false;
         }
       } catch (Exception ex) {
         return false;
       }
       // When IPv6 is not allowed, any resolved address longer than four bytes fails.
       if (!isIPv6) {
         if (addr.getAddress().length > 4) {
           return false;
         }
       }
       return true;
     }
   }
   /**
    * Per-disk size for a target total, inverting getTotalDiskSize with integer division. For
    * example, code 6 (RAID5), total 300 and 4 disks give 300/3 = 100. Code 2 divides by 2 whatever
    * the disk count, and unlisted codes such as 5 give 0.
    */
   public static long CaculateSingleDiskSize(int raidLevel,long totalSize,int diskCnt){
       long singleDriveSize = 0;
       if (raidLevel == 1) {
           singleDriveSize = totalSize;
       } else if (raidLevel == 2) {
           singleDriveSize = totalSize / 2;
       } else if (raidLevel == 3) {
           singleDriveSize = (totalSize * 2) / diskCnt;
       } else if (raidLevel == 4) {
           singleDriveSize = totalSize / (diskCnt - 1);
       } else if (raidLevel == 6) {
           singleDriveSize = totalSize / (diskCnt - 1);
       } else if (raidLevel == 7) {
           singleDriveSize = totalSize / (diskCnt - 2);
       }
       return singleDriveSize;
  }
    
   /**
    * Same inversion, rounded up. For example, total 301 over 4 disks at code 6 gives ceil(301/3) =
    * 101.
    */
   public static long CaculateSingleDiskSize2(int raidLevel,long totalSize,int diskCnt){
       long singleDriveSize = 0;
       double size=(double)totalSize;
       if (raidLevel == 1) {
           singleDriveSize = (long)totalSize;
       } else if (raidLevel == 2) {
           singleDriveSize = (long)Math.ceil(size / (double)2);
       } else if (raidLevel == 3) {
           singleDriveSize = (long)Math.ceil((size * (double)2) / (double)(diskCnt));
       } else if (raidLevel == 4) {
           singleDriveSize = (long)Math.ceil((size / (double)(diskCnt - 1)));
       } else if (raidLevel == 6) {
           singleDriveSize = (long)Math.ceil(size /(double) (diskCnt - 1));
       } else if (raidLevel == 7) {
           singleDriveSize = (long)Math.ceil(size /(double) (diskCnt - 2));
       }
       return singleDriveSize;
   }
    public static long CaculateSingleDiskSize3(ArrayList disks){
    	long minVal = 60;
    	Disk drv=null;
    	for (int i=0; i<disks.size();i++){
    		drv=(Disk)disks.get(i);
    		minVal =(minVal>drv.getDiskSize())?minVal:drv.getDiskSize();
    	}
    	return minVal;
    }
    /**
     * Unsigned value of a byte: -1 gives 255 and 0x7F gives 127.
     */
    public static int getIntValue(byte b){
        int value = 0;
        if( b >= 0 ){
            value = (int)b;
        }
        else{
            value = 256 + b;
        }
        return value;
    }
    /**
     * Searches every LUN of every host channel, on primary and secondary ids, for a mapping of
     * this logical drive or volume and partition. The channel count comes from page 00 and the LUN
     * count from page 61 as currently set. Any failure prints a stack trace and gives false.
     */
    public static boolean IsLdLvMapped(Device realDevice,long id,int partId){
        boolean ret = false;
        try{
           int chCnt = realDevice.getPage00().getHostChannelCount();
           for( int i=0;i<chCnt;i++ ){
              Channel ch = realDevice.getChannelObject(i,1);
              int lunCnt = realDevice.getPage61().getCurrentLuns();
              int[]  pids = ch.getHostIdList(true);
              int[]  sids = ch.getHostIdList(false);
              for(int j=0;j<pids.length;j++){
                 for(int k=0;k<lunCnt;k++){
                     Vector v = realDevice.getHostLun(i,pids[j],k);
                     for(int s=0;s<v.size();s++){
                        LunPackage lun = (LunPackage)v.elementAt(s);
                        if( lun.getLogicalVolumeId() == id && partId==lun.getPartitionNo())
                            return true;
                     }
                 }
              }
              for(int j=0;j<sids.length;j++){
                 for(int k=0;k<lunCnt;k++){
                     Vector v = realDevice.getHostLun(i,sids[j],k);
                     for(int s=0;s<v.size();s++){
                        LunPackage lun = (LunPackage)v.elementAt(s);
                        if( lun.getLogicalVolumeId() == id && partId==lun.getPartitionNo())
                            return true;
                     }
                 }
              }
           }
        }
        catch(Exception E){
           E.printStackTrace();
           ret = false;
        }
        return ret;      
    }

    /**
     * Same walk as the overload above, but it matches the volume id on any partition and swallows
     * failures silently.
     */
    public static boolean IsLdLvMapped(Device realDevice,long id){
    boolean ret = false;
    try{
       int chCnt = realDevice.getPage00().getHostChannelCount();
       for( int i=0;i<chCnt;i++ ){
          Channel ch = realDevice.getChannelObject(i,1);
          int lunCnt = realDevice.getPage61().getCurrentLuns();
          int[]  pids = ch.getHostIdList(true);
          int[]  sids = ch.getHostIdList(false);
          for(int j=0;j<pids.length;j++){
             for(int k=0;k<lunCnt;k++){
                 Vector v = realDevice.getHostLun(i,pids[j],k);
                 for(int s=0;s<v.size();s++){
                    LunPackage lun = (LunPackage)v.elementAt(s);
                    if( lun.getLogicalVolumeId() == id )
                        return true;
                 }
             }
          }
          for(int j=0;j<sids.length;j++){
             for(int k=0;k<lunCnt;k++){
                 Vector v = realDevice.getHostLun(i,sids[j],k);
                 for(int s=0;s<v.size();s++){
                    LunPackage lun = (LunPackage)v.elementAt(s);
                    if( lun.getLogicalVolumeId() == id )
                        return true;
                 }
             }
          }
       }
    }
    catch(Exception E){
        ret = false;
    }
    return ret;      
    }
    /**
     * Checks whether LUN lunIdx of host id chScsiID on physical host channel chPhyID has a
     * mapping. The channel is found by walking logical numbers below the host channel count and
     * taking the channel with that number whose mode bit 0x01 is set. The id must appear in its
     * primary or secondary list before the LUN is queried, and any exception gives false.
     */
    public static boolean IsLunExist(Device realDevice,int chPhyID,int chScsiID, int lunIdx){
        boolean ret = false;
        try{
           int chCnt = realDevice.getPage00().getHostChannelCount();
           Channel ch = null;
           for( int i=0;i<chCnt;i++ ){
              DataManager dataManager = realDevice.dataManager;
              ArrayList chls =dataManager.getEIObjects(10);
              Iterator k = chls.iterator(); 
              while( k.hasNext()){
                  Channel tt = (Channel)k.next();
                  if(tt.getLogicalChannelNumber()==i && (tt.getChannelMode()&1)==1){
                      ch = tt;
                      break;
                  }
              }
              if( ch.getPhysicalChannelNumber() ==  chPhyID )
                  break;
              else
                  ch = null;
           }
           boolean bIsFound = false;
           if( ch!=null ){
               int[]  pids = ch.getHostIdList(true);
               for(int i=0;i<pids.length;i++){
                  if( pids[i] == chScsiID ){
                      bIsFound = true;
                      break;
                  }
               }
               if( !bIsFound ){
                   int[] sids = ch.getHostIdList(false);
                   for(int i=0;i<sids.length;i++){
                      if( sids[i] == chScsiID ){
                          bIsFound = true;
                          break;
                      }
                   }
               }
           }
           if( ch!=null && bIsFound){
                 Vector v = realDevice.getHostLun(ch.getLogicalChannelNumber(),chScsiID,lunIdx);
                 if(v.size()>0)
                    ret = true;
           }
        }
        catch(Exception E){
           E.printStackTrace();
           ret = false;
        }
        return ret;      
    }
    /**
     * Firmware versions are compared as plain strings, character by character. For example, 3.63A
     * against 3.63 gives true, because the longer string sorts after its prefix.
     */
    public static boolean CheckFwVersion(String checkedFw,Device device){
    	PAGE19 page19 = device.getPage19();
    	if( page19.getExFwVersion().compareTo(checkedFw)>=0 )
    		return true;
    	return false;
    }
    /**
     * Partitions are Vectors of [offset, size]. idx -1 collapses everything into one partition
     * from 0 to the end of the last one. idx 0 merges partitions 0 and 1, and any other idx merges
     * idx into idx-1. On [(0,100),(100,50),(150,30)], idx 2 gives [(0,100),(100,80)] and idx 0
     * gives [(0,150),(150,30)]. Untouched entries are the same Vector objects as in parts.
     */
    public static ArrayList mergePart( ArrayList<Vector> parts, int idx ){
    	ArrayList<Vector> tmp=new ArrayList<Vector>();
    	Vector vect=null;
    	if( idx==-1 ){
            long size=(Long)parts.get(parts.size()-1).get(0)+(Long)parts.get(parts.size()-1).get(1);
            vect=new Vector();
            vect.add(new Long(0));
            vect.add(size);
    		tmp.add(vect);
            return tmp;    		
    	}
       	for(int i=0; i<parts.size();i++){
            if( idx==0 && i==1){// index 1 is merged into 0
              continue;
          	}  
           	// Partition idx-1 is skipped here because it is written, merged, when i reaches idx.
           	if( (i+1)==idx ){
           		continue;
           	}
           	vect=new Vector();
           	if( i==idx ){
               if( idx==0){
                   long newsize= (Long)parts.get(1).get(0)+(Long)parts.get(1).get(1);
                   vect.add(new Long(0));
                   vect.add(newsize);
           		}
                else{	
               		long newsize= (Long)parts.get(idx-1).get(1)+(Long)parts.get(idx).get(1);
               		vect.add((Long)parts.get(idx-1).get(0));
               		vect.add(newsize);
                }
           	}
           	else{
           		vect=parts.get(i);
           	}
        	tmp.add(vect);
       	}
       	return tmp;
	}
    /**
     * Splits partition idx at partSize from its start and reuses the other entries. For example,
     * (100,80) split at 30 becomes (100,30) and (130,50). A partSize equal to or larger than the
     * partition returns null.
     */
    public static ArrayList spilitPart( ArrayList<Vector> parts,int idx,long partSize){
        ArrayList<Vector> tmp=new ArrayList<Vector>();
        Vector vect=null;
        long newsize=0;
        for(int i=0; i<parts.size();i++){
           vect=new Vector();
           if( i==idx ){
                   if( (Long)parts.get(idx).get(1)-partSize<=0 )
                      return null;
                   newsize=(Long)parts.get(idx).get(1)-partSize;
                   vect.add((Long)parts.get(idx).get(0));
                   vect.add(partSize);
                   tmp.add(vect);
                   vect=new Vector();
                   vect.add((Long)parts.get(idx).get(0)+partSize);
                   vect.add(newsize);
           }
           else{
        	   vect=parts.get(i);
           }
           tmp.add(vect);                
        }
        return tmp;
    }
    
    public static int setLDLVPartition(RaidCmd raidcmd,int ldlvID,ArrayList parts) {
    	return setLDLVPartition(raidcmd,ldlvID,parts,true);
    }
    /**
     * Writes a partition list to the device and returns 0 on success or 1 on failure. Id 0 is
     * refused without contacting the device. With verbose set, the outcome is also printed through
     * raidcmd.stdOP: code 0, or code 1 with the pool-failure message key.
     */
    public static int setLDLVPartition(RaidCmd raidcmd,int ldlvID,ArrayList parts,boolean verbose) {
    	if( ldlvID!=0){
    		try{
    	    	raidcmd.m_device.setPartition(ldlvID,parts);
    	    	if( verbose ){
    				raidcmd.stdOP.setValues("", 1,
    						0, "",
                            null, null,null);
    				raidcmd.println(raidcmd.stdOP.getOutput());
    	    	}
    	    	return 0;
    		}
    		catch(Exception e){
    			if( verbose ){
    				raidcmd.stdOP.setValues("", 1,
    						1, "command_fail_to_perform_operation_of_pool",
                       null, null,null);
    				raidcmd.println(raidcmd.stdOP.getOutput());
    			}
    			return 1;
    		}
    	}
    	else{
    		if( verbose ){
    			raidcmd.stdOP.setValues("", 1,
    					1, "command_fail_to_perform_operation_of_pool",
                   null, null,null);
    			raidcmd.println(raidcmd.stdOP.getOutput());
    		}    	
    		return 1;		
    	}
    }

    /**
     * True when every character is 0-9, A-F or a-f; an empty string is accepted. Scanning
     * continues after a bad character, but the result cannot turn back to true.
     */
    public static boolean checkIsValidFilterHexID(String id) {
        boolean ret = true;

        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) < '0' || id.charAt(i) > '9') {
                // not 0~9
                if (!(id.charAt(i) >= 'A' && id.charAt(i) <= 'F')) {
                    // not A~F
                    if (!(id.charAt(i) >= 'a' && id.charAt(i) <= 'f')) {
                        // not a~f
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Each character must parse as a single digit in base; with base 16, the string 1G fails at G.
     * An empty string is accepted.
     */
    public static boolean CheckIsValidFilterHexID( String id , int base ) {
        boolean ret = true;
        for (int i = 0; i < id.length(); i++) {
          try{
            Byte.parseByte( id.substring(i,i+1) , base );
          } catch(java.lang.NumberFormatException nfe) {
            ret = false;
            break;
          }
        }
        return ret;
    }
    public static boolean isFilterEnabled(RaidCmd raidcmd) {
        boolean ret = false;

        ret = raidcmd.m_device.isCustomizedActive("supportLunFilter");


        return ret;
    }
    /**
     * Reorders migrateList to match the member order the device reports for the logical drive,
     * matching disks by channel, id and LUN. Disks not found among the members keep their original
     * order at the end, and if the device query fails the rest are appended as they stand.
     */
    public static ArrayList  sortingDiskList(Device device, LogicalDrive ld, ArrayList migrateList){
		ArrayList tmpList=new ArrayList(migrateList);
		ArrayList retDisks=new ArrayList();		

		try{
			int[][] dd=device.getSCSIDriveDeviceList(
					255, 0, ld.getLogicalDriveID());
			for(int i=0; i<dd.length;i++){
				Device m_device=device;
				Disk disk=m_device.getDiskObject(dd[i][0], dd[i][1]);
				Disk mDisk;
				for( int j=0;j<tmpList.size();j++ ){
					mDisk=(Disk)tmpList.get(j);
					if(disk.getLogicalChannelNumber()==mDisk.getLogicalChannelNumber() &&
							disk.getScsiID()==mDisk.getScsiID() &&
							disk.getScsiLun()==mDisk.getScsiLun() ){
						retDisks.add((Disk)tmpList.get(j));
						// Removing the matched disk from the copy stops it matching twice and
						// leaves only unmatched disks for the final append.
						tmpList.remove((Disk)tmpList.get(j));
						break;
					}
				}
			}
		}catch(Exception e){}
		retDisks.addAll(tmpList);
		return retDisks;
	}
	/**
	 * The result helpers below share one pattern. Each sets raidcmd.stdOP, or a given StdOutput,
	 * with a status code, message key and parameters, prints its output, and returns the status
	 * code. This one uses code 10.
	 */
	public static int authenticateFailed(
			RaidCmd raidcmd ) {
		return authenticateFailed(raidcmd,"",null);
	}
	public static int authenticateFailed(
			RaidCmd raidcmd , String des , String[] param ) {
		raidcmd.stdOP.setValues("",
                1,
                10, des, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 10;
	}
		public static int unknownParamter(
			RaidCmd raidcmd) {
		return unknownParamter(raidcmd,"general_avail_cmd_not_exist",null,null);
	}


    public static int unknownParamter(RaidCmd raidcmd, String des, String[] param) {
        return unknownParamter(raidcmd, des, param, null);
    }

    /**
     * A null stdOP falls back to raidcmd.stdOP; the other helpers that take a StdOutput use the
     * same fallback.
     */
    public static int unknownParamter(RaidCmd raidcmd, String des, String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        stdOP.setValues("", 1, 4, des, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 4;
    }

    public static int noRequiredParamter(RaidCmd raidcmd) {
        return noRequiredParamter(raidcmd, "command_use_help_or_man_for_more_information", null);
    }

    public static int noRequiredParamter(RaidCmd raidcmd, StdOutput stdOP) {
        return noRequiredParamter(raidcmd, "command_use_help_or_man_for_more_information", null, stdOP);
    }

    public static int noRequiredParamter(RaidCmd raidcmd, String des, String[] param) {
        return noRequiredParamter(raidcmd, des, param, null);
    }

    public static int noRequiredParamter(RaidCmd raidcmd, String des, String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        stdOP.setValues("", 1, 3, des, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 3;
    }

    public static int noDeviceForSelection(RaidCmd raidcmd) {
        return noDeviceForSelection(raidcmd, "", null);
    }

    public static int noDeviceForSelection(RaidCmd raidcmd, String des, String[] param) {
        raidcmd.stdOP.setValues("", 1, 8, des, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 3;
    }

    public static int invalidConfig(RaidCmd raidcmd) {
        return invalidConfig(raidcmd, "", null);
    }

    public static int invalidConfig(RaidCmd raidcmd, String des, String[] param) {
        raidcmd.stdOP.setValues("", 1, 20, des, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 20;
    }

    public static int lengthTooLong(RaidCmd raidcmd, String name) {
        return invalidParamter(raidcmd, "general_output_length_too_long", new String[]{name});
    }

    public static int invalidParamter(RaidCmd raidcmd, String param) {
        return invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
    }

    public static int invalidParamter(RaidCmd raidcmd, String ErrorParmater, String[] param) {
        return invalidParamter(raidcmd, ErrorParmater, param, null);
    }

    /**
     * A null message key becomes an empty string before it is stored.
     */
    public static int invalidParamter(RaidCmd raidcmd, String ErrorParmater, String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        String desc = "";
        if (ErrorParmater != null) {
            desc = ErrorParmater;
        }
        stdOP.setValues("", 1, 5, desc, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 5;
    }

    public static int invalidFile(RaidCmd raidcmd, String ErrorParmater) {
        raidcmd.stdOP.setValues("", 1, 18, "command_sys_file_open_failed", new String[]{ErrorParmater}, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 18;
    }

    public static int notSupportFW(RaidCmd raidcmd) {
        return notSupportFW(raidcmd, "", null);
    }

    public static int notSupportFW(RaidCmd raidcmd, String errMsg, String[] param) {
        raidcmd.stdOP.setValues("", 1, 14, errMsg, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 14;
    }

    public static int userAbort(RaidCmd raidcmd) {
        return userAbort(raidcmd, "", null);
    }

    public static int userAbort(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 17, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 17;
    }

    public static int invalidStatus(RaidCmd raidcmd, String ErrorStatus, String[] param) {
        raidcmd.stdOP.setValues("", 1, 15, ErrorStatus, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 15;
    }

    public static int opInProgress(RaidCmd raidcmd, String ErrorStatus, String[] param) {
        raidcmd.stdOP.setValues("", 1, 16, ErrorStatus, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 15;
    }

    public static int EIException(RaidCmd raidcmd) {
        return EIException(raidcmd, "", null);
    }

    public static int EIException(RaidCmd raidcmd, String errMsg, String[] param) {
        raidcmd.stdOP.setValues("", 1, 21, errMsg, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 21;
    }

    public static int Successful(RaidCmd raidcmd) {
        return Successful(raidcmd, "", null);
    }

    /**
     * With showConsole false the result is recorded in stdOP without printing, so the caller can
     * print it later.
     */
    public static int Successful(RaidCmd raidcmd, String desc, String[] param, Boolean showConsole) {
        if (!showConsole) {
            raidcmd.stdOP.setValues("", 1, 0, desc, param, null, null);
        } else {
            raidcmd.stdOP.setValues("", 1, 0, desc, param, null, null);
            raidcmd.println(raidcmd.stdOP.getOutput());
        }
        return 0;
    }

    public static int Successful(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1,
                0, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 0;
    }

    public static int Successful(RaidCmd raidcmd, String desc, String[] param,
                                 ArrayList itemList, ArrayList[] valueList) {
        raidcmd.stdOP.setValues("", 1,
                0, desc, param, itemList, valueList);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 0;
    }

    public static int Fail(RaidCmd raidcmd) {
        return Fail(raidcmd, "", null);
    }

    public static int Fail(RaidCmd raidcmd, String reason, String[] param) {
        return Fail(raidcmd, reason, param, null);
    }

    public static int Fail(RaidCmd raidcmd, String reason,
                           String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        stdOP.setValues("", 1, 1, reason, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 1;
    }

    /**
     * Uses the exception's own op code both in the output and as the return value, together with
     * its message key and parameters.
     */
    public static int Fail(RaidCmd raidcmd, JobException jobEx) {
        String reason = jobEx.getMsgKey();
        String param[] = jobEx.getMsgParam();

        raidcmd.stdOP.setValues("", 1, jobEx.getOpCode(), reason, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return jobEx.getOpCode();
    }

    /**
     * Reports all failures together under code 1. Message keys and parameter arrays are collected
     * in the order of jobExs.
     */
    public static int Fail(RaidCmd raidcmd, ArrayList<JobException> jobExs) {
        ArrayList<String> msgkeys = new ArrayList<String>();
        ArrayList<String[]> msgParams = new ArrayList<String[]>();
        for (JobException jobEx : jobExs) {
            msgkeys.add(jobEx.getMsgKey());
            msgParams.add(jobEx.getMsgParam());
        }

        raidcmd.stdOP.setValues("", 1, 1, msgkeys, msgParams, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 1;
    }

    public static int notExist(RaidCmd raidcmd, String reason, String[] param) {
        raidcmd.stdOP.setValues("", 1, 11, reason, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 11;
    }

    public static int InvalidTarget(RaidCmd raidcmd, String reason, String[] param) {
        raidcmd.stdOP.setValues("", 1, 19, reason, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 19;
    }

    public static int IncompleteCmd(RaidCmd raidcmd) {
        return IncompleteCmd(raidcmd, null);
    }

    public static int IncompleteCmd(RaidCmd raidcmd, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }

        stdOP.setValues("", 1, 2, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 2;
    }

    public static int DeviceNotConnected(RaidCmd raidcmd) {
        return DeviceNotConnected(raidcmd, null);
    }

    public static int DeviceNotConnected(RaidCmd raidcmd, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }

        stdOP.setValues("", 1, 9, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 9;
    }

    public static int DeviceNotSelected(RaidCmd raidcmd) {
        raidcmd.stdOP.setValues("", 1, 12, "", null, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 12;
    }

    public static int DeviceNotLocked(RaidCmd raidcmd) {
        raidcmd.stdOP.setValues("", 1, 13, "", null, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 13;
    }

    public static int LicenseInvalid(RaidCmd raidcmd) {
        return LicenseInvalid(raidcmd, "", null);
    }

    public static int LicenseInvalid(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 32, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 32;
    }

    public static int LicenseExceeded(RaidCmd raidcmd) {
        return LicenseExceeded(raidcmd, "", null);
    }

    public static int LicenseExceeded(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 34, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 34;
    }

    public static int LicenseExpired(RaidCmd raidcmd) {
        return LicenseExpired(raidcmd, "", null);
    }

    public static int LicenseExpired(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 33, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 33;
    }

    /**
     * The id is narrowed to int for the lookup.
     */
    public static boolean isLD(Device device, long ldID) {
        if (device.getLDObject((int) ldID) == null) {
            return false;
        }

        return true;
    }

    public static boolean isLV(Device device, long lvID) {
        if (device.getLogicalVolumeObject((int) lvID) == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns help lines for a snapshot command type. An empty list comes back when no device is
     * selected or the CLI setting disables snapshots. The device counts as supporting snapshots
     * only if its flag is set and the product level in the shared attribute map is non-zero, so
     * initSnapshotValues must run first or the not-supported texts are chosen.
     */
    public static ArrayList<String> getSnapshotHelpString(RaidCmd raidcmd, int type) {
        ArrayList<String> strings = new ArrayList<String>();
        boolean SnapshotSupport = false;
        boolean CLISupport = false;
        if (raidcmd.m_device == null) {
            return strings;
        }

        CLISupport = isCLISupportSnaoshot(raidcmd);
        if (!CLISupport) {
            return strings;
        }
        SnapshotSupport = raidcmd.m_device.supportSnapshot && (getSnapshotProductLevel() != 0);

        // type: 0 create, 1 remove, 2 set, 3 show
        switch (type) {
            case 0:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SC"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SS"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SI_NOT_SUPPORT"));
                }
                break;
            case 1:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SC"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SS"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SI_NOT_SUPPORT"));
                }
                break;
            case 2:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_SC_EXTEND"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_THRESHOLD"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_RECOVERY"));
                    strings.add(raidcmd.getProperty("fullHelp_SS_THRESHOLD"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SC_EXTEND_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_THRESHOLD_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_RECOVERY_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SS_THRESHOLD_NOT_SUPPORT"));
                }
                break;
            case 3:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_SHOW_SNAPSHOT"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SHOW_SNAPSHOT_NOT_SUPPORT"));
                }
                break;
            default:
                break;
        }
        return strings;
    }

    /**
     * Like getSnapshotHelpString, but returns manual texts. The not-supported cases reuse the
     * fullHelp not-supported keys, and the CLI setting is checked before the device.
     */
    public static ArrayList<String> getSnapshotManualString(RaidCmd raidcmd, int type) {
        ArrayList<String> strings = new ArrayList<String>();
        boolean SnapshotSupport = false;
        boolean CLISupport = false;
        CLISupport = isCLISupportSnaoshot(raidcmd);
        if (!CLISupport) {
            return strings;
        }
        if (raidcmd.m_device == null) {
            return strings;
        }
        SnapshotSupport = raidcmd.m_device.supportSnapshot && (getSnapshotProductLevel() != 0);

        // type: 0 create, 1 remove, 2 set, 3 show
        switch (type) {
            case 0:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_CREATE_SC"));
                    strings.add(raidcmd.getProperty("manuals_CREATE_SS"));
                    strings.add(raidcmd.getProperty("manuals_CREATE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SI_NOT_SUPPORT"));
                }
                break;
            case 1:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_REMOVE_SC"));
                    strings.add(raidcmd.getProperty("manuals_REMOVE_SS"));
                    strings.add(raidcmd.getProperty("manuals_REMOVE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SI_NOT_SUPPORT"));
                }
                break;
            case 2:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_SC_EXTEND"));
                    strings.add(raidcmd.getProperty("manuals_SC_THRESHOLD"));
                    strings.add(raidcmd.getProperty("manuals_SC_RECOVERY"));
                    strings.add(raidcmd.getProperty("manuals_SS_THRESHOLD"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SC_EXTEND_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_THRESHOLD_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_RECOVERY_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SS_THRESHOLD_NOT_SUPPORT"));
                }
                break;
            case 3:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_SHOW_SNAPSHOT"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SHOW_SNAPSHOT_NOT_SUPPORT"));
                }
                break;
            default:
                break;
        }
        return strings;
    }

    /**
     * True only if the CLI setting supportSnapshot is exactly the lower-case string true.
     */
    public static boolean isCLISupportSnaoshot(RaidCmd raidcmd) {
        String flag = RaidCmd.getSets("supportSnapshot");
        if (flag.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean isControllerSupportSnapshot(Device device) {
        return device.supportSnapshot;
    }

    /**
     * Returns the first SAS object (type 20) that contains the given partition, or null.
     */
    public static SAS getSAS(Device device, int ldlvID, int idx) {
        List SASlist = device.dataManager.getEIObjects(20);
        Iterator i = SASlist.iterator();
        SAS sas;
        while (i.hasNext()) {
            sas = (SAS) i.next();
            if (sas.containsPartition(ldlvID, idx)) {
                return sas;
            }
        }
        return null;
    }

    /**
     * Refreshes SAS and media extent data, ignoring failures, then looks for the SAS that owns a
     * media extent with this logical drive or volume id and partition tag. If none is found, it
     * falls back to each SAS's own containsPartition check. Returns the SAS uid, or 0 when nothing
     * matches.
     */
    public static long getSASID(Device dev, int ldlvid, int partidx) {
        try {

            dev.initAllSASs();
            dev.initAllMediaExtentId();
        } catch (Exception ex) {
        }
        ArrayList SASs = dev.dataManager.getEIObjects(20);

        for (int i = 0; i < SASs.size(); i++) {
            SAS sas = (SAS) SASs.get(i);
            for (int j = 0; j < sas.getBelongMediaExtent().size(); j++) {
                SASMediaExtent sasme = (SASMediaExtent) sas.getBelongMediaExtent().get(j);
                if (sasme.getLdLvId() == ldlvid && sasme.getPartitionTag() == partidx) {
                    return sas.getSASUid();
                }
            }
        }

        if (SASs == null) {
            return 0;
        }
        // Fall back to the SAS's own partition lookup
        Iterator i = SASs.iterator();
        SAS sas;
        while (i.hasNext()) {
            sas = (SAS) i.next();
            if (sas.containsPartition(ldlvid, partidx)) {
                return sas.getSASUid();
            }
        }
        return 0;
    }

	/**
	 * Same search as getSAS, returned as a boolean.
	 */
	public static boolean isPartitionSAS(Device device, int ldlvID, int idx) {
		List SASlist = device.dataManager.getEIObjects(20);
		Iterator i = SASlist.iterator();
		SAS sas = null;
		while (i.hasNext()) {
			sas = (SAS) i.next();
			if (sas.containsPartition(ldlvID, idx)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same check over BAS objects (type 22).
	 */
	public static boolean isPartitionBAS(Device device, int ldlvID, int idx) {
		List BASlist = device.dataManager.getEIObjects(22);
		Iterator i = BASlist.iterator();
		BAS bas = null;
		while (i.hasNext()) {
			bas = (BAS) i.next();
			if (bas.containsPartition(ldlvID, idx)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the BAT objects (type 23) whose isValidActive is true.
	 */
	public static int getActivedBATCount(Device device) {
		ArrayList<BAT> BATs = (ArrayList<BAT>) device.dataManager
				.getEIObjects(23);
		int count = 0;
		for (int i = 0; i < BATs.size(); i++) {
			if (BATs.get(i).isValidActive()) {
				count++;
			}
		}
		return count;
	}

	/*
	 * This function will check if all devices in session can be found in
	 * device pool
	 */
	public static boolean isMediaExtentDeviceInSession(Device dev,
			ArrayList<SASMediaExtent> elementArray) {
		// Every remote media extent (type 41) that shares a volume id with one of the given
		// extents must point to a device uid in DevicePool; the first that does not gives false.
		// Extents with no remote counterpart pass.
		ArrayList remoteParts = dev.dataManager
				.getEIObjects(41);
		int elementsize = elementArray.size();
		ArrayList[] valueList = new ArrayList[elementsize];

		for (int j = 0; j < elementsize; j++) {
			SASMediaExtent sasme = (SASMediaExtent) elementArray.get(j);
			for (int h = 0; h < remoteParts.size(); h++) {
				RemoteMediaExtent mediaID = (RemoteMediaExtent) remoteParts
						.get(h);
				if (mediaID.getLogicalVolumeID() == sasme.getLdLvId()) {
					if (!isDevicePoolContains(mediaID.getDeviceUid())) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Attribute map (object type 24) shared by the snapshot and volume copy queries below. Both
	 * init methods replace it with a fresh copy, and the getters read it by attribute name.
	 */
	static HashMap globalAttributeMap = new HashMap();

	/**
	 * Loads the attribute map and the data-service license days, taking element 1 of the
	 * remaining-days array. Returns false if either step throws; the map may already have been
	 * replaced by then.
	 */
	public static boolean initSnapshotValues(Device device) {
		try {
			globalAttributeMap = device.dataManager
					.getEIObjectsInMap(24);

			setDataServiceExpireDay(device.miscGetDataServiceLicenseRemainingDays()[1]);
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	static int DataServiceExpireDay = 0;

	private static void setDataServiceExpireDay(int day) {
		DataServiceExpireDay = day;
	}

	/**
	 * Only the exact value 65534 counts as expired; 0, the value before any init, does not.
	 */
	public static boolean isDataServiceExpired() {
		return DataServiceExpireDay == 65534;
	}

	/**
	 * Levels other than 0, 1 and 2 give null.
	 */
	public static String getSnapshotProductLevelString() {
		int lev;
		String rc = null;
		lev = getSnapshotProductLevel();
		switch (lev) {
		case 0:
			rc = "Not Support";
			break;
		case 1:
			rc = "Express";
			break;
		case 2:
			rc = "Professional";
			break;
		}
		return rc;
	}

	/**
	 * Before the map is loaded the attribute is missing, so the null unboxing throws and the level
	 * reads as 0.
	 */
	public static int getSnapshotProductLevel() {

		try {
			return (Integer) globalAttributeMap.get("DataServicesSupportLevel");
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * A missing attribute becomes the text null, which parseInt rejects, and the
	 * NumberFormatException reaches the caller.
	 */
	public static boolean isSnapshotSASExtendSupported() {
		boolean rc = false;

		int val = Integer.parseInt(String.valueOf(globalAttributeMap
				.get("SectAllocSysExtendSupport")));
		if (val == 1) {
			rc = true;
		}
		return rc;
	}

	/**
	 * This getter and the three maximum getters below unbox the attribute directly, so a missing
	 * entry throws NullPointerException; the map must be loaded first.
	 */
	public static int getSnapshotMaxBATPerBAS() {
		return (Integer) globalAttributeMap
				.get("MaxBlkAssocTablesPerBlkAssocSet");
	}

	public static int getSnapshotMaxBATPerSys() {
		return (Integer) globalAttributeMap.get("MaxBlkAssocTablesPerSystem");
	}

	public static int getSnapshotMaxBATcanMap() {
		return (Integer) globalAttributeMap.get("MaxBlkAssocTableMapsPerSystem");
	}

	public static int getSnapshotMaxBASPerSys() {
		return (Integer) globalAttributeMap.get("MaxSourceVolumes");
	}

	/**
	 * A host id whose hex value is 0, such as 0000000000000000, is the wildcard. A null filter, or
	 * an id that does not parse as a signed 64-bit hex value such as FFFFFFFFFFFFFFFF, gives
	 * false.
	 */
	public static boolean isOldFilterWildCard(filterObject filter) {
		if (filter == null) {
			return false;
		}
		try {
			if (Long.parseLong(filter.getHostId(), 16) == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the attribute named by dataServiceCode.GlobalAttribute[5]. Value 1 means supported;
	 * anything else, or a parse failure, means not.
	 */
	public static boolean isSnapshotSchedulingSupported() {
		boolean rc = false;
		int val = 0;
		try {
			val = Integer.parseInt(String
					.valueOf(globalAttributeMap
							.get(dataServiceCode.GlobalAttribute[5])));
			if (val == 1) {
				rc = true;
			}
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	/**
	 * Returns help lines for volume copy/mirror commands, with type numbered like CREATE to STOP.
	 * Support needs the device snapshot flag and a non-zero product level. An absent device gives
	 * an empty list.
	 */
	public static ArrayList<String> getVolumeCMHelpString(RaidCmd raidcmd,
			int type) {
		ArrayList<String> strings = new ArrayList<String>();
		if (raidcmd.m_device == null)
			return strings;
		boolean VolumeCMSupport = raidcmd.m_device.supportSnapshot
				&& RaidToolLib.getSnapshotProductLevel() != 0;
		if (!VolumeCMSupport) {

			switch (type) {
			case 0:
				strings.add(raidcmd
						.getProperty("fullHelp_CREATE_VC_NOT_SUPPORT"));
				strings.add(raidcmd
						.getProperty("fullHelp_CREATE_VM_NOT_SUPPORT"));
				break;
			case 1:
				strings.add(raidcmd
						.getProperty("fullHelp_REMOVE_VS_NOT_SUPPORT"));
				break;
			case 2:
				strings.add(raidcmd.getProperty("fullHelp_SET_VC_NOT_SUPPORT"));
				strings.add(raidcmd.getProperty("fullHelp_SET_VM_NOT_SUPPORT"));
				break;
			case 3:
				strings.add(raidcmd
						.getProperty("fullHelp_SHOW_VC_NOT_SUPPORT"));
				strings.add(raidcmd
						.getProperty("fullHelp_SHOW_VM_NOT_SUPPORT"));
				break;
			case 4:
				strings.add(raidcmd
						.getProperty("fullHelp_STOP_VC_NOT_SUPPORT"));
				strings.add(raidcmd
						.getProperty("fullHelp_STOP_VM_NOT_SUPPORT"));
				break;
			default:
			}
		} else {
			switch (type) {
			case 0:
				strings.add(raidcmd.getProperty("fullHelp_CREATE_VC"));
				strings.add(raidcmd.getProperty("fullHelp_CREATE_VM"));
				break;
			case 1:
				strings.add(raidcmd.getProperty("fullHelp_REMOVE_VS"));
				break;
			case 2:
				strings.add(raidcmd.getProperty("fullHelp_SET_VC"));
				strings.add(raidcmd.getProperty("fullHelp_SET_VM"));
				break;
			case 3:
				strings.add(raidcmd.getProperty("fullHelp_SHOW_VC"));
				strings.add(raidcmd.getProperty("fullHelp_SHOW_VM"));
				strings.add(raidcmd.getProperty("fullHelp_SHOW_VS"));
				break;
			case 4:
				strings.add(raidcmd.getProperty("fullHelp_STOP_VC"));
				strings.add(raidcmd.getProperty("fullHelp_STOP_VM"));
				break;
			default:
			}
		}

		return strings;
	}

	/**
	 * Returns manual texts for each type, using the same numbering as getVolumeCMHelpString.
	 */
	public static ArrayList<String> getVolumeCMManualString(RaidCmd raidcmd,
			int type) {
		ArrayList<String> strings = new ArrayList<String>();
		boolean VolumeCMSupport = raidcmd.m_device.supportSnapshot
				&& RaidToolLib.getSnapshotProductLevel() != 0
				&& raidcmd.supportVolumeCM();

		switch (type) {
		case 0:
			strings.add(raidcmd.getProperty("manuals_CREATE_VC"));
			strings.add(raidcmd.getProperty("manuals_CREATE_VM"));
			break;
		case 1:
			strings.add(raidcmd.getProperty("manuals_REMOVE_VS"));
			break;
		case 2:
			strings.add(raidcmd.getProperty("manuals_SET_VC"));
			strings.add(raidcmd.getProperty("manuals_SET_VM"));
			break;
		case 3:
			strings.add(raidcmd.getProperty("manuals_SHOW_VC"));
			strings.add(raidcmd.getProperty("manuals_SHOW_VM"));
			strings.add(raidcmd.getProperty("manuals_SHOW_VS"));
			break;
		case 4:
			strings.add(raidcmd.getProperty("manuals_STOP_VC"));
			strings.add(raidcmd.getProperty("manuals_STOP_VM"));
			break;
		default:
		}
		return strings;
	}

	/**
	 * Matches SMS objects (type 31) by logical drive or volume id and partition index.
	 */
	public static boolean isSMS(Device dev, long ldlvid, int idx) {
		ArrayList smss = dev.dataManager.getEIObjects(31);
		SMS sms;
		for (int i = 0; i < smss.size(); i++) {
			sms = (SMS) smss.get(i);
			if (sms.getLdLvId() == ldlvid && sms.getPartitionIndex() == idx) {
				return true;
			}
		}
		return false;
	}

	public static SMS getSMS(Device device, int ldlvId, int part) {
		SMS sms = null;
		sms = device.getSMSObject(ldlvId, part);
		return sms;
	}

	/**
	 * Same as initSnapshotValues, but records the volume copy license days. Both methods replace
	 * the one shared attribute map.
	 */
	public static boolean initVolumeCopyMirrorValues(Device device) {
		try {
			globalAttributeMap = device.dataManager
					.getEIObjectsInMap(24);
			
			setVolumCMExpireDay(device.miscGetVolCopyLicenseRemainingDays()[1]);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static int VolumeCMExpireDay = 0;

	private static void setVolumCMExpireDay(int day) {
		VolumeCMExpireDay = day;
	}

	public static boolean isVolumeCMExpired() {
		return VolumeCMExpireDay == 65534;
	}

	/**
	 * True only if the CLI setting supportVolumeCM is exactly true.
	 */
	public static boolean isCLISupportVolumeCM(RaidCmd raidcmd) {
		if (RaidCmd.getSets("supportVolumeCM").equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Both the EI report and the global attribute must report support.
	 */
	public static boolean isControllerSupportVolumeCM(Device device) {
		if (device.isVolCopySupported_EI() && device.isVolCopySupported_GlobalAttribute()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refreshes the SMP object before reading its sync percentage. Any failure gives 0 rather than
	 * propagating, despite the throws clause.
	 */
	public static int getVolumeCMProgress(Device device, SMP smp) throws Exception {
		int percentage=0;
		try {
			device.refreshEIObjectData(smp);
			percentage = smp.getSyncCompletePercentage();
			return percentage;
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * Returns the devices that own the logical drives behind the pool's media extents, each listed
	 * once in first-seen order. Extents whose logical drive RaidToolLibVirtual cannot resolve are
	 * skipped.
	 */
	public static ArrayList<Device> getDeviceUnderPool(SAS pool) {
		ArrayList<Device> devList = new ArrayList<Device>();

		ArrayList<SASMediaExtent> MEList = pool.getBelongMediaExtent();
		LogicalDrive ld = null;
		for (SASMediaExtent sasme : MEList) {
			if ((ld = RaidToolLibVirtual.getLD(sasme.getLdLvId())) != null) {
				if (!devList.contains(ld.device))
					devList.add(ld.device);
			}
		}
		return devList;
	}

	/**
	 * Returns false as soon as one media extent's logical drive cannot be resolved through
	 * RaidToolLibVirtual.
	 */
	public static boolean isAllDeviceUnderPoolConnected(SAS pool) {
		ArrayList<SASMediaExtent> MEList = pool.getBelongMediaExtent();
		for (SASMediaExtent sasme : MEList) {
			if (RaidToolLibVirtual.getLD(sasme.getLdLvId()) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Selects how the raw SCSI helpers call the device. true uses the device calls as they are;
	 * false adds the argument (byte) 2 to every issue, receive, send and response call.
	 */
	static boolean SendToPrimary = true;

	public static void setSendCmdToPrimary(boolean bl) {
		SendToPrimary = bl;
	}

	/*
	 * This function is used to issue a simple command to target disk
	 */

	synchronized public static long issueSimpleCmd(Device device, int logChlNo,
			int deviceId, int deviceLun, int totalLength, byte[] data,
			boolean isSATA, boolean isWrite) {
		// Passes timetick 0.
		return issueSimpleCmd(device, logChlNo, deviceId, deviceLun,
				totalLength, data, 0, isSATA, isWrite);
	}

	/**
	 * Opens a raw command with the CDB in data and returns its command tag, or 0 on failure. The
	 * direction flag is 1 for writes and 32 for reads, added to base 0x90, or to 0x92 narrowed
	 * through a byte cast for SATA; a non-SATA read gives 0x90+32 = 0xB0. A busy reply (status 1
	 * or ioOpStatus 0xFFFF) sleeps 100 ms and retries; any other failure returns 0. The static
	 * synchronized methods share the class lock, so only one raw command step runs at a time.
	 */
	synchronized public static long issueSimpleCmd(Device device, int logChlNo,
			int deviceId, int deviceLun, int totalLength, byte[] data,
			int timetick, boolean isSATA, boolean isWrite) {
		byte[] cdb = null;
		while (true) {
			try {
				int direction = isWrite ? 1 : 32;
				int options;
				long commandtag;
				if (isSATA) {
					options = (byte) (0x92 + direction);
				} else {
					options = (0x90 + direction);
				}

				cdb = data;
				if (SendToPrimary) {
					commandtag = device.issueSimpleCmd(logChlNo, deviceId,
							deviceLun, options, 0x40, totalLength, timetick, cdb);
				} else {
					commandtag = device.issueSimpleCmd(logChlNo, deviceId,
							deviceLun, options, 0x40, totalLength, timetick,
							cdb, (byte) 2);
				}
				return commandtag;
			} catch (IssueScsiCmdException e) {

				// busy: wait and retry
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					// Busy retries have no limit, so a device that stays busy keeps the caller
					// waiting, and the class lock held, for as long as it lasts.
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
					}

				} else {
					return 0;
				}
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Reads up to 512 bytes of the command's data from offset 0 and returns them, with the same
	 * busy retry. Any other failure gives null.
	 */
	synchronized public static byte[] issueSCSIRecvCmd(Device device,
			long cmdtag, int offset) {
		byte[] output = null;
		while (true) {
			try {
				if (SendToPrimary) {
					device.issueScsiCmdRecv(cmdtag, 0, 512);
				} else {
					device.issueScsiCmdRecv(cmdtag, 0, 512, (byte) 2);
				}

				output = device.getIssueRecvData();

				return output;
			} catch (IssueScsiCmdException e) {
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
					}
				} else
					return null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Sends data for the command at the given offset, retrying while busy. Null data sends length
	 * 0, which writeDisk uses after the payload. Any other failure gives false.
	 */
	synchronized public static boolean issueSCSISendCmd(Device device,
			long cmdtag, int offset, byte[] data) {
		while (true) {
			try {
				int len = 0;
				if (data != null)
					len = data.length;
				if (SendToPrimary)
					device.issueScsiCmdSend(cmdtag, offset, len, data,
							0);
				else
					device.issueScsiCmdSend(cmdtag, offset, len, data,
							0, (byte) 2);

				return true;
			} catch (IssueScsiCmdException e) {
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
						;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;

			}
		}
	}

	/**
	 * Does nothing when power saving is unsupported. Otherwise it keeps asking the device to clear
	 * invalid scheduled tasks until it reports success, and stops early only if the call throws.
	 */
	public static void deleteLDPowerSaving(Device device, LogicalDrive ld) {
		if (!device.isSupportPowerSaving()) {
			return;
		}
		try {
			
			while(!device.clearInvalidPowerSavingScheduledTask()){}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the command's response buffer with timeout 0 and the same busy retry, or null on
	 * failure. Every raw command in this class ends with this call after its data phase.
	 */
	synchronized public static byte[] issueSCSIResponseCmd(Device device,
			long cmdtag) {
		byte[] senseBuf = null;
		int timeout = (byte) 0x00;

		while (true) {
			try {
				if (SendToPrimary)
					senseBuf = device.issueScsiCmdGetResp(cmdtag, timeout, 0x40);
				else
					senseBuf = device.issueScsiCmdGetResp(cmdtag, timeout,
							0x40, (byte) 2);
				return senseBuf;
			} catch (IssueScsiCmdException e) {
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
						;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;

			}
		}
	}

	/**
	 * Returns the two-byte field at offset 4 of the buffer.
	 */
	private static int chkStatus(byte[] source) {

		int senseKey = Tool.getInt(source, 2, 2);
		int status = Tool.getInt(source, 4, 2);
		int adqual = Tool.getInt(source, 6, 2);
		return status;
	}


	/**
	 * Reads the unit serial number page in a single attempt. The allocation length 0xFC (252) is
	 * both the CDB's length byte and the transfer length. Byte 3 of the reply is the page length
	 * and the serial starts at byte 4, so a length of 12 yields bytes 4 to 15.
	 */
	synchronized public static byte[] getDiskSN(Device device, int logChlNo,
			int deviceId, int deviceLun, boolean isSATA) {
		long cmdtag = 0;
		byte[] output = null;

		int offset = 0;
		byte[] data;

		// INQUIRY, EVPD page 0x80 (unit serial number)
		data = new byte[6];
		data[0] = 0x12;
		data[1] = 0x01;
		data[2] = (byte) 0x80;
		data[3] = 0x00;
		data[4] = (byte) 0xFC;
		data[5] = 0x00;

		cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 0xFC,
				data, isSATA, false);

		// Receive comes before response, the order every raw helper here keeps.
		output = issueSCSIRecvCmd(device, cmdtag, offset);

		issueSCSIResponseCmd(device, cmdtag);
		int len = output[3];

		return Tool.getByte(output, 4, len);
	}

	/**
	 * Resolves the disk by its position in the disk list (object type 11) and always uses LUN 0;
	 * if the lookup fails, channel and id stay 0. Up to five attempts are made 3 s apart, and each
	 * completes the command with a response call whether or not data came back.
	 */
	synchronized public static byte[] getDiskSN(Device device, int diskIdx,
			boolean isSATA) {
		long cmdtag = 0;
		byte[] output = null;

		int chl = 0;
		int id = 0;
		int lun = 0;

		try {
			ArrayList disks = (ArrayList) device.dataManager
					.getEIObjects(11);

			Disk disk = (Disk) disks.get(diskIdx);
			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		} catch (Exception e) {

		}
		lun = 0;

		int offset = 0;
		byte[] data;

		// INQUIRY, EVPD page 0x80 (unit serial number)
		data = new byte[6];
		data[0] = 0x12;
		data[1] = 0x01;
		data[2] = (byte) 0x80;
		data[3] = 0x00;
		data[4] = (byte) 0xFC;
		data[5] = 0x00;

		for (int retry = 0; retry < 5; retry++) {
			cmdtag = issueSimpleCmd(device, chl, id, lun, 0xFC, data, isSATA,
					false);
			output = issueSCSIRecvCmd(device, cmdtag, offset);
			issueSCSIResponseCmd(device, cmdtag);

			if (output != null)
				break;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
		int len = output[3];

		return Tool.getByte(output, 4, len);
	}

	static RaidCmd raidcmd = null;

	public static void setRaidCmd(RaidCmd rd) {
		raidcmd = rd;
	}

	public static void unsetRaidCmd() {
		raidcmd = null;
	}

	/**
	 * Reads with the caller's CDB and transfer length. Up to five attempts are made 3 s apart,
	 * each ending with a response call, and null is returned after five failures.
	 */
	synchronized public static byte[] readDisk(Device device, int logChlNo,
			int deviceId, int deviceLun, byte[] cdb, int length) {
		long cmdtag = 0;
		byte[] output = null;

		int offset = 0;

		for (int retry = 0; retry < 5; retry++) {
			cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun,
					length, cdb, false, false);
			output = issueSCSIRecvCmd(device, cmdtag, offset);
			issueSCSIResponseCmd(device, cmdtag);

			if (output != null)
				break;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
		return output;
	}

	/**
	 * Same as readDisk, but flags the command as SATA.
	 */
	synchronized public static byte[] readSATADisk(Device device, int logChlNo,
			int deviceId, int deviceLun, byte[] cdb, int length) {
		long cmdtag = 0;
		byte[] output = null;

		int offset = 0;

		for (int retry = 0; retry < 5; retry++) {
			cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun,
					length, cdb, true, false);
			output = issueSCSIRecvCmd(device, cmdtag, offset);
			issueSCSIResponseCmd(device, cmdtag);

			if (output != null)
				break;

			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
		return output;
	}



    /**
     * Writes data with the caller's CDB, using data.length as the transfer length. Each attempt
     * sends the payload, sends a zero-length block, then fetches the response. A failed payload
     * send waits 3 s and retries, up to five attempts.
     */
    public static synchronized boolean writeDisk(Device device, int logChlNo, int deviceId, int deviceLun, byte[] cdb, byte[] data) {
        long cmdtag = 0;
        boolean success = false;
        for (int retry = 0; retry < 5; retry++) {
            cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, data.length, cdb, false, true);
            success = issueSCSISendCmd(device, cmdtag, 0, data);
            issueSCSISendCmd(device, cmdtag, 0, null);
            issueSCSIResponseCmd(device, cmdtag);
            if (success) {
                break;
            } else {
                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    
                }
            }
        }
        return success;
    }

    /**
     * SATA variant of writeDisk with the same steps.
     */
    public static synchronized boolean writeSATADisk(Device device, int logChlNo, int deviceId, int deviceLun, byte[] cdb, byte[] data) {
        long cmdtag = 0;
        boolean success = false;
        for (int retry = 0; retry < 5; retry++) {
            cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, data.length, cdb, true, true);
            success = issueSCSISendCmd(device, cmdtag, 0, data);
            issueSCSISendCmd(device, cmdtag, 0, null);
            issueSCSIResponseCmd(device, cmdtag);
            if (success) {
                break;
            } else {
                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    
                }
            }
        }
        return success;
    }

    /**
     * Prints a hex dump of 16 bytes per line: the hex column from Tool.getBytesString, a bar, then
     * the characters. Only bytes 0x21 to 0x7E print as themselves. Space, control bytes and bytes
     * 0x80 and above (negative as Java bytes) show as a dot, so 0x41 shows as A and 0x20 as a dot.
     */
    public static void formatOutput(RaidCmd raidcmd, byte[] data) {
        long len = data.length;
        String[] Hex = new String[16];
        String[] ASCII = new String[16];
        byte[] tmpByte = new byte[1];

        int l = 0;
        // l counts the bytes placed in the current row, so the last row prints only as many
        // columns as remain.
        for (int i = 0; i < len; l = 0) {
            for (int j = 0; (j < 16) && (i < len); l++) {
                tmpByte[0] = data[i];
                Hex[j] = Tool.getBytesString(tmpByte);
                if ((tmpByte[0] > 0x20) && (tmpByte[0] < 0x7F)) {
                    ASCII[j] = String.valueOf((char) tmpByte[0]);
                } else {
                    ASCII[j] = ".";
                }
                j++;
                i++;
            }
            for (int k = 0; k < l; k++) {
                raidcmd.print(Hex[k] + " ");
            }
            raidcmd.print(" | ");
            for (int k = 0; k < l; k++) {
                raidcmd.print(ASCII[k] + " ");
            }
            raidcmd.println(" ");
        }
    }

    /**
     * One SMART attribute entry: id, two status bytes, current (nominal) and worst values, six raw
     * bytes, and a threshold supplied separately. The int getters return unsigned values.
     */
    public static class SMART {

        byte attributIdx = 0;
        byte[] status = new byte[2];
        byte nominal = 0;
        byte worst = 0;
        byte[] raw = new byte[6];
        byte threshold = 0;

        public void setValue(byte[] value) {
            setValue(value, (byte) 0);
        }

        /**
         * value holds one 12-byte attribute entry, of which bytes 0 to 10 are copied.
         */
        public void setValue(byte[] value, byte thres) {
            attributIdx = value[0];
            status[0] = value[1];
            status[1] = value[2];
            nominal = value[3];
            worst = value[4];
            threshold = thres;
            raw[0] = value[5];
            raw[1] = value[6];
            raw[2] = value[7];
            raw[3] = value[8];
            raw[4] = value[9];
            raw[5] = value[10];
        }
        /**
         * Self-test progress and status, copied onto each entry by the attribute parser below.
         */
        int SMARTSTpercenage = 0;
        int SMARTSTstatus = 0;

        public void setSMARTST(int SMARTSTpercenage, int SMARTSTstatus) {
            this.SMARTSTpercenage = SMARTSTpercenage;
            this.SMARTSTstatus = SMARTSTstatus;
        }

        public int getSMARTSTpercenage() {
            return SMARTSTpercenage;
        }

        public int getSMARTSTstatus() {
            return SMARTSTstatus;

        }

        public int getAttributIdx() {
            return Tool.getInt(attributIdx);
        }

        /**
         * Names come from the attribute id; ids not listed give (unknown attribute).
         */
        public String getAttributString() {
            int att = Tool.getInt(attributIdx);
            String retString = "";
            switch (att) {
                case 1:
                    retString = "Read Error Rate";
                    break;
                case 2:
                    retString = "Throughput Performance";
                    break;
                case 3:
                    retString = "Spin-Up Time";
                    break;
                case 4:
                    retString = "Start/Stop Count";
                    break;
                case 5:
                    retString = "Reallocated Sectors Count";
                    break;
                case 6:
                    retString = "Read Channel Margin";
                    break;
                case 7:
                    retString = "Seek Error Rate";
                    break;
                case 8:
                    retString = "Seek Time Performance";
                    break;
                case 9:
                    retString = "Power-On Hours";
                    break;
                case 10:
                    retString = "Spin Retry Count";
                    break;
                case 12:
                    retString = "Drive Power Cycle Count";
                    break;
                case 13:
                    retString = "Soft Read Error Rate";
                    break;
                case 0xAA:
                    retString = "Reserve Block Count";
                    break;
                case 0xAB:
                    retString = "Program Fail Count";
                    break;
                case 0xAC:
                    retString = "Erase Fail Count";
                    break;
                case 0xAE:
                    retString = "Unknown Attribute";
                    break;
                case 0xB4:
                    retString = "Unused Reserved Block Count Total";
                    break;
                case 0xB7:
                    retString = "SATA Downshift Error Count";
                    break;
                case 0xB8:
                    retString = "End-to-End error / IOEDC";
                    break;
                case 0xB9:
                    retString = "Head Stability";
                    break;
                case 0xBA:
                    retString = "Induced Op-Vibration Detection";
                    break;
                case 0xBB:
                    retString = "Reported Uncorrectable Errors";
                    break;
                case 0xBC:
                    retString = "Command Timeout Count";
                    break;
                case 0xBD:
                    retString = "High Fly Writes";
                    break;
                case 0xBE:
                    retString = "Airflow Temperature";
                    break;
                case 0xBF:
                    retString = "G-sense Error Rate";
                    break;
                case 0xC0:
                    retString = "Unsafe Shutdown Count";
                    break;
                case 0xC1:
                    retString = "Load Cycle Count";
                    break;
                case 0xC2:
                    retString = "Temperature";
                    break;
                case 0xC3:
                    retString = "Hardware ECC Recovered";
                    break;
                case 0xC4:
                    retString = "Reallocation Event Count";
                    break;
                case 0xC5:
                    retString = "Current Pending Sector Count";
                    break;
                case 0xC6:
                    retString = "Uncorrectable Sectors Count";
                    break;
                case 0xC7:
                    retString = "UltraDMA CRC Error Count";
                    break;
                case 0xC8:
                    retString = "Write Error Rate";
                    break;
                case 0xC9:
                    retString = "Soft Read Error Rate";
                    break;
                case 0xCA:
                    retString = "Data Address Mark errors";
                    break;
                case 0xCB:
                    retString = "Run Out Cancel";
                    break;
                case 0xCC:
                    retString = "Soft ECC Correction";
                    break;
                case 0xCD:
                    retString = "Thermal Asperity Rate";
                    break;
                case 0xCE:
                    retString = "Flying Height";
                    break;
                case 0xCF:
                    retString = "Spin High Current";
                    break;
                case 0xD0:
                    retString = "Spin Buzz";
                    break;
                case 0xD1:
                    retString = "Offline Seek Performance";
                    break;
                case 0xD2:
                    retString = "Vibration During Write";
                    break;
                case 0xD3:
                    retString = "Vibration During Write";
                    break;
                case 0xD4:
                    retString = "Shock During Write";
                    break;
                case 0xDC:
                    retString = "Disk Shift";
                    break;
                case 0xDD:
                    retString = "G-Sense Error Rate";
                    break;
                case 0xDE:
                    retString = "Loaded Hours";
                    break;
                case 0xDF:
                    retString = "Load/Unload Retry Count";
                    break;
                case 0xE0:
                    retString = "Load Friction";
                    break;
                case 0xE1:
                    retString = "Host Writes";
                    break;
                case 0xE2:
                    retString = "Load 'In'-time";
                    break;
                case 0xE3:
                    retString = "Torque Amplification Count";
                    break;
                case 0xE4:
                    retString = "Power-Off Retract Cycle";
                    break;
                case 0xE6:
                    retString = "GMR Head Amplitude";
                    break;
                case 0xE7:
                    retString = "Temperature";
                    break;
                case 0xE8:
                    retString = "Available Reservd Space";
                    break;
                case 0xE9:
                    retString = "Media Wearout Indicator";
                    break;
                case 0xF0:
                    retString = "Head Flying Hours";
                    break;
                case 0xF1:
                    retString = "LifeTime Writes from Host";
                    break;
                case 0xF2:
                    retString = "LifeTime Reads from Host";
                    break;
                case 0xFA:
                    retString = "Read Error Retry Rate";
                    break;
                case 0xFE:
                    retString = "Free Fall Protection";
                    break;
                default:
                    retString = "(unknown attribute)";
                    break;
            }
            return retString;
        }

        /**
         * Combines the two status bytes into one integer via Tool.getInt.
         */
        public int getStatus() {
            return Tool.getInt(status, 0, 2);
        }

        public int getNominal() {
            return Tool.getInt(nominal);
        }

        public int getWorst() {
            return Tool.getInt(worst);
        }

        /**
         * Returns the internal array itself, so changes made by the caller alter this entry.
         */
        public byte[] getRaw() {
            return raw;
        }

        public int getThreshold() {
            return Tool.getInt(threshold);
        }
    }
    /**
     * The last self-test progress and status seen by the attribute parser, readable through the
     * getters below.
     */
    static int SMARTSTstatus = 0;
    static int SMARTSTpercenage = 0;
    static long timeTage;

    public static int getSMARTSelftestStatus() {
        return SMARTSTstatus;
    }

    public static int getSMARTSelftestPercentage() {
        return SMARTSTpercenage;
    }

    /**
     * Reads the SMART data. A missing reply or a zero at offset 409 counts as disabled.
     */
    public static boolean isSMARTEnabled(Device device, int chl, int devid) {
        byte[] outcome = getDiskSMART(device, chl, devid, 0, false);
        if (outcome == null) {
            return false;
        }
        if (Tool.getInt(outcome[409]) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Reads the SMART data and thresholds and parses the data into attribute entries. Self-test
     * state is in byte 363: percentage = 100 - (low nibble * 10), and status is the high nibble,
     * so 0xF3 gives status 15 and 70%. Returns null when no data came back, or when offset 409 is
     * zero and no attribute was found.
     */
    public static ArrayList<SMART> getSMARTFromSeagateSASDrive(Device device, int chl, int devid) {
        ArrayList<SMART> SMARTContainer = new ArrayList<SMART>();
        byte[] outcome = getDiskSMART(device, chl, devid, 0, false); // SATA SMART command
        byte[] outcomeThres = getDiskSMARTThreshold(device, chl, devid, 0, false);
        // The static self-test fields are reset before parsing, so a failed read leaves them at 0.
        SMARTSTstatus = 0;
        SMARTSTpercenage = 0;
        if (outcome != null) {
            SMARTSTpercenage = 100 - (outcome[363] & 0xF) * 10;
            SMARTSTstatus = (outcome[363] & 0xF0) >> 4;
            //_______________parsing smart data_______________/
            byte[] tmp = new byte[12];
            byte[] tmpThres = new byte[12];
            // Attribute entries are 12 bytes each, starting at offset 2 while the offset stays
            // below 0x169, which gives 30 entries at offsets 2, 14, ..., 350. Each threshold is
            // byte 1 of the matching 12-byte entry in the threshold table, or 0 without a
            // threshold reply. Entries with id 0 are empty slots and are dropped.
            for (int i = 2, j = 0; i < 0x169; i += 0x0C, j++) {
                for (int k = 0; k < 0x0C; k++) {
                    tmp[k] = outcome[i + k];
                    tmpThres[k] = (outcomeThres == null) ? 0 : outcomeThres[i + k];
                }
                SMART smart = new SMART();
                smart.setValue(tmp, tmpThres[1]);
                smart.setSMARTST(SMARTSTpercenage, SMARTSTstatus);
                if (smart.getAttributIdx() != 0) {
                    SMARTContainer.add(smart);
                }
            }
        }
        if (outcome == null || (Tool.getInt(outcome[409]) == 0 && SMARTContainer.size() == 0)) {
            return null;
        } else {
            return SMARTContainer;
        }
    }

    /**
     * Builds the 27-byte SMART package with feature 0xD8 to enable or 0xD9 to disable, sends it,
     * then fetches the response. There is no receive step, and the method returns null.
     */
    public static synchronized byte[] setSMARTEnable(Device device, int logChlNo, int deviceId, boolean enable) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 1;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        // The feature byte is the only difference between enabling and disabling.
        data[7] = (byte) (enable ? 0xD8 : 0xD9); // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0x4F;
        data[14] = (byte) 5;
        data[15] = (byte) 0xC2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xB0;
        // Indexes 20 to 26 hold the values 1 to 7, as in every package built in this class.
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }

        // 512 is given as the transfer length even though nothing is read back.
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, 0, 512, data, true, false); // SATA SMART command size:512
        issueSCSIResponseCmd(device, cmdtag);
        return output;
    }

    /**
     * Starts the SMART self-test chosen by mode; unmatched names fall back to the short off-line
     * test. For off-line tests it polls the SMART data once a second while the console spinner
     * shows progress. Returns 0 when status 0 is reported, or for captive tests once the command
     * completes; the status nibble for any other finished status; and -1 if offset 409 reads zero.
     * The command is issued with timetick Integer.MAX_VALUE.
     */
    public static synchronized int setSMARTSelfTest(Device device, int logChlNo, int deviceId, String mode) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        int op = 0x01; // Offline short self-test
        if (mode.equalsIgnoreCase("OfflineShortSelfTest")) {
            op = 0x01; // Offline short self-test
        } else if (mode.equalsIgnoreCase("OfflineExtendSelfTest")) {
            op = 0x02; // Offline extended self-test
        } else if (mode.equalsIgnoreCase("CaptiveShortSelftTest")) {
            op = 0x81; // Captive short self-test
        } else if (mode.equalsIgnoreCase("CaptiveExtendSelftTest")) {
            op = 0x82; // Captive extended self-test
        }
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 1;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0xD4; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        // The self-test code goes in the slot at index 11, which the read packages leave at 0.
        data[11] = (byte) op;
        data[12] = (byte) 4;
        data[13] = (byte) 0x4F;
        data[14] = (byte) 5;
        data[15] = (byte) 0xC2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xB0;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }

        int timetick = Integer.MAX_VALUE;
        RaidToolLib.createRunningProgrss();
        RaidToolLib.setRunningProgressMessage("Processing ...  ");
        // Only off-line tests show a percentage, starting at (0%); captive tests show just the
        // spinner.
        if (op == 0x01 || op == 0x02) {// Offline self-tests
            RaidToolLib.setRunningProgressPercentage(0);
        }
        RaidToolLib.startRunningProgrss();
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, 0, 512, data, timetick, true, false); // SATA SMART command size:512
        issueSCSIResponseCmd(device, cmdtag);
        int percentage = 0;
        int status = 0;
        if (op == 0x01 || op == 0x02) {// Offline self-tests
            // The low nibble never exceeds 15, so this loop ends only through break or return.
            while (percentage <= 100) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                }
                output = getDiskSMART(device, logChlNo, deviceId, 0, false); // SATA SMART command
                // A zero at offset 409 ends the wait with -1. The progress display is stopped
                // before this return and before the error-status return below.
                if (output[409] == 0) {
                    RaidToolLib.stopRunningProgrss();
                    return -1;
                }
                // A high nibble of 0xF means the test is still running, and the low nibble counts
                // the remaining tenths, so 0xF7 shows (10-7)*10 = 30%.
                percentage = output[363] & 0xF;
                status = output[363] & 0xF0;
                if (status == 0) {
                    break;
                } else if (status != 0xF0) {
                    RaidToolLib.stopRunningProgrss();
                    return status >> 4;
                } else {
                    RaidToolLib.setRunningProgressPercentage((10 - percentage) * 10);
                }
            }
        }
        RaidToolLib.stopRunningProgrss();
        return 0;
    }

    /**
     * Reads the 512-byte SMART data block with feature 0xD0. isSATA is overwritten with true, so
     * every call is flagged SATA. Returns null if the receive fails.
     */
    public static synchronized byte[] getDiskSMART(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0xD0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0x4F;
        data[14] = (byte) 5;
        data[15] = (byte) 0xC2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xB0;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // SATA SMART command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        return output;
    }

    /**
     * Sends IDENTIFY DEVICE (command byte 0xEC, no feature) and returns the 512-byte reply, or
     * null. isSATA is forced to true.
     */
    public static synchronized byte[] identifyDrive(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0;
        data[14] = (byte) 5;
        data[15] = (byte) 2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xEC;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // IDENTIFY DEVICE command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        return output;
    }

    /**
     * The model name is the 40 bytes starting at offset 54, words 27 to 46 of the IDENTIFY data.
     * After the pairwise swap, stored bytes BADC read back as ABCD, and trailing padding is
     * trimmed. Replies shorter than 135 bytes give an empty string.
     */
    public static synchronized String getDriveModelName(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        byte[] output = null;
        output = identifyDrive(device, logChlNo, deviceId, deviceLun, true);
        if (output == null || output.length < 135) {
            return "";
        }
        
        byte[] name = new byte[40];
        for (int i = 0; i < 40; i++) {
            name[i] = output[54 + i];
        }
        String driveModelName = Tool.getASCIIFromBytes(name);
        // ATA strings store two characters per word in swapped order
        StringBuffer revBuf = new StringBuffer();
        for (int i = 0; i < driveModelName.length(); i += 2) {
            revBuf.append(driveModelName.charAt(i + 1));
            revBuf.append(driveModelName.charAt(i));
        }
        return revBuf.toString().trim();
    }

    /**
     * Sends the same IDENTIFY command as identifyDrive and tests bit 0 of byte 170, the low byte
     * of word 85. A reply shorter than 171 bytes gives false.
     */
    public static synchronized boolean isSMARTEnabled(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0;
        data[14] = (byte) 5;
        data[15] = (byte) 2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xEC;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // IDENTIFY DEVICE command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        if (output == null || output.length < 171) {
            return false;
        }
        
        byte result = output[170];
        if ((result & 0x01) != 0x01) {
            return false;
        }
        return true;
    }

    /**
     * Same IDENTIFY request, testing bit 0 of byte 164, the low byte of word 82. A reply shorter
     * than 165 bytes gives false.
     */
    public static synchronized boolean isSupportSMART(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0;
        data[14] = (byte) 5;
        data[15] = (byte) 2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xEC;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // IDENTIFY DEVICE command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        
        if (output == null || output.length < 165) {
            return false;
        }
        byte result = output[164];
        if ((result & 0x01) != 0x01) {
            return false;
        }
        return true;
    }

	
	/**
	 * Get the  Smart Threshold value
	 * @param device
	 * @param logChlNo
	 * @param deviceId
	 * @param deviceLun
	 * @param isSATA
	 */
	public static synchronized byte[] getDiskSMARTThreshold(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA){
		byte output[] = null;
		byte data[] = new byte[27];
		data[0] = 0;
		data[1] = 0;
		data[2] = (byte)0x02;
		data[3] = 0;
		data[4] = (byte)0x07;
		data[5] = (byte)0x07;
		data[6] = (byte)0x01;
		// Feature 0xD1 selects the threshold table, whose 12-byte entries line up with the data
		// entries parsed by the attribute parser.
		data[7] = (byte)(0xd1);
		data[8] = (byte)0x02;
		data[9] = 0;
		data[10] = (byte)0x03;
		data[11] = 0x00;
		data[12] = (byte)0x04;
		data[13] = (byte)0x4f;
		data[14] = (byte)0x05;
		data[15] = (byte)0xc2;
		data[16] = (byte)0x06;
		data[17] = 0;
		data[18] = (byte)0x07;
		data[19] = (byte)(0xb0);
		for(int i=1;i<=7;i++){
			data[19+i] = (byte)i;
		}
		
		isSATA		= true;
		long cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false);
		output		= issueSCSIRecvCmd(device, cmdtag, 0);
		issueSCSIResponseCmd(device, cmdtag);
		return output;
	}
	/**
	 * Stores a start time in nanoseconds for the no-argument and titled showElapseTime.
	 */
	public static void setTimeTage(){
		timeTage = System.nanoTime();
	}
	/**
	 * Ignores its argument and returns the current nanosecond time.
	 */
	public static long getTimeTage(long lastTimeTage){
		return System.nanoTime();
	}
	public static long getElapseTime(long lastTimeTage){
		long now = System.nanoTime();
		return (now-lastTimeTage);
	}
	/**
	 * Prints the nanoseconds elapsed since the given start, without scaling.
	 */
	public static void showElapseTime(long lastTimeTage){
		long now = System.nanoTime();
		System.out.println(now-lastTimeTage);
	}
	public static void showElapseTime(){
		long now = System.nanoTime();
		System.out.println(now-timeTage);
	}
	public static void showElapseTime(String title){
		long now = System.nanoTime();
		System.out.println(title+" = "+(now-timeTage));
	}
	
	/**
	 * Get the SerialNumber 
	 * @param dev
	 * @return
	 */
	public static long getSerialNumber(Device dev){
		// A null device gives 0.
		if(dev!=null){
			PAGE00 page00 = dev.getPage00();
			return page00.getSerialNum();
		}
		return 0;
	}
	
	/**
	 * Get The Slave SerialNumber 
	 * @param dev
	 * @return
	 */
	public static long getRedundantSerialNumber(Device dev){
		int retry = 3;
		if(dev.isRedundantEnabled()){
    		// The redundancy state must be 17 (0x11) or 18 (0x12), the Detected and Enabled codes
    		// of getRedundantStatusStr; otherwise the result is 0.
    		int rStatus = dev.getPeripheralDeviceStatus().getRedundantStatus();
	    	if(rStatus!=17&&rStatus!=18){
	    		return 0;
	    	}
    		// Only the CFG_PAGES entry whose first two fields are both 0 is read, into a buffer 12
    		// bytes larger than its listed size, and the serial is the four-byte integer at offset
    		// 28. A failed read moves on to later entries and ends with 0.
    		for(int i=0;i<Device.CFG_PAGES.length;i++){
				String title        = "PAGE"+Device.CFG_PAGES[i][0]+""+Device.CFG_PAGES[i][1];
				String className    = "jalterix.data.PAGE"+Device.CFG_PAGES[i][0]+""+Device.CFG_PAGES[i][1];
				int size            = Device.CFG_PAGES[i][2];
				byte data[]         = new byte[size+12];
				if(Device.CFG_PAGES[i][0]==0&&Device.CFG_PAGES[i][1]==0){
				    try{
					    dev.getRedundantControllerConfiguration(Device.CFG_PAGES[i][0], Device.CFG_PAGES[i][1], data);
					    return Tool.getInt(data,28,4);
                    }catch(Exception err){}
			    }
	    		}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Returns channel, ID and LUN of the first device of type 141, or an empty list.
	 * @param dev
	 * @return
	 */
	public static ArrayList<Integer> getSESChlIDLun(Device dev){
		ArrayList<Integer> re = new ArrayList<Integer>();
		int[][] list = null;
		try{
			list = dev.getSCSIDriveDeviceList(255, 255, 0);
		}catch(Exception err){
			
		}
		// Each row holds channel, id and LUN in fields 0 to 2 and a type in field 3. Only the
		// first row of type 141 is returned.
		for(int i=0;i<list.length;i++){
			if( list[i][3] ==141 ){
				re.add(list[i][0]);
				re.add(list[i][1]);
				re.add(list[i][2]);
				return re;
			}
		}
		return re;
	}
	
	/**
	 * If CBM Exist, return true
     * @return boolean */
    public static boolean isCBM(Device device){
    	try{
    		// Units are checked only when typed 2 (Controller in getSAFTEUnit), or 3 (I2C Device)
    		// with I2C index 0. Within them, a device of type 11 (the battery type in
    		// getSafteTypeString) counts if its status lacks bit 0x40 and its text contains Cache.
    		// Any exception gives false.
    		if(device.isCBMDeviceExist())
    			return true;
    		Set set = device.SAFTEDevices.keySet();
    		for( Iterator it = set.iterator(); it.hasNext(); ){
    			SAFTEUnit unit = (SAFTEUnit) it.next();
    			if( unit.typeCode==2 ||
    					unit.typeCode==3){
    				if(unit.typeCode==3){
		    			if(unit.I2CIndex!=0)continue;	// Only Primary Device has CBM
	    			}
    			}else{
    				continue;
    			}
    			// The unit's device list is copied first, so the scan runs over a fixed copy.
    			CopyOnWriteArrayList list = new CopyOnWriteArrayList();
    			list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));//copy
		    	for(Iterator iter = list.iterator();iter.hasNext();){
		    		SAFTEDevice dev = (SAFTEDevice)iter.next();
					if( dev.typeCode==11 ){
						if( ((dev.status&0x40)!=0x40)&&
							(dev.toString().indexOf("Cache")!=-1) )
								return true;	// Has Battery
			        }
    			}
    		}
    	}catch(Exception err){
    		return false;
    	}
    	return false;
	}
    	
    /**
     * Copies the URL response body to the file in 1 KB chunks, overwriting any existing file.
     */
    public static void getFileByURL(String Link, String Filename) throws Exception{  
		URL url = new URL(Link);  
		URLConnection conn = url.openConnection();  
		InputStream   in = conn.getInputStream();  
		File f = new File(Filename);  
		FileOutputStream   out = new FileOutputStream(f);  
		byte  buffer[] = new byte[1024];  
		int i = -1;  
		while((i =in.read(buffer))!=-1){  
			out.write(buffer, 0, i);  
		}  
		in.close();  
		out.close();  
	}
    /**
     * Runs file with request appended after a space and returns only the first line of its output,
     * or an empty string when there is none. The \n\r appended to that line is removed again by
     * the length check, and the process is not waited for.
     */
    public static String execFile(String file, String request) throws Exception {  
        Runtime rn = Runtime.getRuntime();
        java.lang.Process p = rn.exec(file+" "+request);
        String msg = "";
        BufferedReader buff = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuffer strbuff = new StringBuffer();
        if ((msg = buff.readLine()) != null)
        	strbuff.append(msg+"\n\r");
        if(strbuff.length()>=2)
        	strbuff.delete(strbuff.length()-2,strbuff.length());
        return strbuff.toString();
	}
    /**
     * Runs the external license executable with -hddlicence plus OEM id, drive serial, model and
     * output file name, adding -codeid only when codeid is non-empty, and blocks until it exits.
     * Arguments are passed as an array, so values containing spaces stay single arguments.
     */
    public static void generateLicenseKey4Disk(String oemid, String sn, String model, String filename, String codeid) throws Exception {  
    	ArrayList<String> cmd = new ArrayList<String>();
    	cmd.add("hdd_1_0_0_6_01.exe");
    	cmd.add("-hddlicence");
    	cmd.add("-oem");
    	cmd.add(oemid);
    	cmd.add("-drivesn");
    	cmd.add(sn);
    	cmd.add("-model");
    	cmd.add(model);
    	cmd.add("-filename");
    	cmd.add(filename);
    	if(!codeid.equalsIgnoreCase("")){
    		cmd.add("-codeid");
    		cmd.add(codeid);
    	}
        Runtime rn = Runtime.getRuntime();
        Process p = rn.exec(cmd.toArray(new String[cmd.size()]));
        p.waitFor();
	}
    /**
     * Runs the same executable with -readhddlicence and returns every output line, each followed
     * by \n\r, reading until the output stream ends.
     */
    public static String getLicenseKeyInfo4Disk(String sn, String code) throws Exception {  
    	String[] cmd = new String[]{"hdd_1_0_0_6_01.exe", "-readhddlicence", "-drivesn", sn, "-code", code};
        Runtime rn = Runtime.getRuntime();
        Process p = rn.exec(cmd);
        BufferedReader buff = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String msg = "";
        StringBuffer strbuff = new StringBuffer();
        while ((msg = buff.readLine()) != null){
        	strbuff.append(msg+"\n\r");
        }
        return strbuff.toString();
	}
    /**
     * Accepted processor id strings; only the text after the first 10 characters is compared.
     */
    static String[] CPUID_TABLE = new String[]{
    	"00000F4A060208000000641DBFEBFBFF0117DB04152F4F080117DB04152F4F08",
    	"00000F49000108000000651DBFEBFBFF01E62B0417471708",
    	"000306A9001008007FBAE3FFBFEBFBFF913623042F4F8708",
    	"00000F43000208000000649DBFEBFBFF010E9F040F370F0801879B041526AF08",
    	"00000F250702080B00004400BFEBFBFF01EA13040F66A70801EA13040F66A708",
    	"00000F250001080B00004400BFEBFBFF01B72F0415D7EF0801EA83040F673F0801EA83040F673F08",
    	"00000F250001080B00004400BFEBFBFF010EA7040F373F0801EA13040F66A70801EA13040F66A708",
    	"00000F250702080B00004400BFEBFBFF01B7EF0415EE8F0801EA13040F66470801EA13040F664708",
    	"00000F250102080B00004400BFEBFBFF01F347043566A70801EA13040F66970801EA13040F669708",
    	"00000F250102080B00004400BFEBFBFF010EA3040F37070801EA37040F5FFF0801EA37040F5FFF08",
    	"00000F250102080B00004400BFEBFBFF0123CF0405AF370801EA83040F673F0801EA83040F673F08",
    	"00000F250702080B00004400BFEBFBFF01238F0405B7970801EA13040F66670801EA13040F666708",
    	"00000F250601080B00004400BFEBFBFF01238F0405B72F0801EA13040F669F0801EA13040F669F08",
    	"00000F250102080B00004400BFEBFBFF010EA3040F37770801EA83040F67470801EA83040F674708",
    	"00000F4A010208000000641DBFEBFBFF0117230415264708011723041526470801EB77040737B70801EB77040737B708",
    	"00000F4A010208000000641DBFEBFBFF01EBE704070F170801237F0405DF9F0801237F0405DF9F08",
    	"00000F250102080B00004400BFEBFBFF01469F04176EC70801238F0405B7C70801EA13040F66A70801EA13040F66A708",
    	"00000F250702080B00004400BFEBFBFF01238F0405B7BF0801EA37040F5FC70801EA37040F5FC708",
    	"00000F4A060208000000641DBFEBFBFF0123E30405AEFF0801EB97040737370801EB970407373708",
    	"00000F41010208000000641DBFEBFBFF01832304E536B70801832304E536B708",
    	"000006F6000208000004E33DBFEBFBFF014AC3043566BF08014AC3043566BF08",
    	"00000F41010208000000641DBFEBFBFF01832304E536070801832304E5360708",
    	"00000F47000208000000641DBFEBFBFF09271F040506170801E69F04178EEF08",
    	"00000F270001080A00004400BFEBFBFF01832F04E5270F0801832F04E5270F08",
    	"00000F270602080B00004400BFEBFBFF01B3670407AF2F0801B3670407AF7F08",
    	"00000F250001080B00004400BFEBFBFF01EACF040F367F0801EACF040F367F08",
    	"00000F270001080A00004400BFEBFBFF01832F04E5270F08",
    	"0001067A000208000400E39DBFEBFBFF011F1704257767080156030455C607080156030455C60F08",
    	};
    /**
     * Runs the external id program with -cpuid and compares its first output line, minus the first
     * 10 characters, with each table entry minus its first 10 characters, ignoring case. Output
     * shorter than 10 characters makes substring throw.
     */
    public static boolean verifyCPUID() throws Exception{
    	String id = execFile("GetId.exe", "-cpuid");
    	id = id.substring(10);
    	
    	for(int i=0;i<CPUID_TABLE.length;i++){
    		if(id.equalsIgnoreCase(CPUID_TABLE[i].substring(10)))
    			return true;
    	}

    	return false;
    }
    
    /**
     * Same check, printing the id read and each table entry tried.
     */
    public static boolean verifyCPUID(RaidCmd raidcmd) throws Exception{
    	String id = execFile("GetId.exe", "-cpuid");
    	id = id.substring(10);
    	
    	raidcmd.println("id:"+id);
    	for(int i=0;i<CPUID_TABLE.length;i++){
    		raidcmd.println(CPUID_TABLE[i]);
    		if(id.equalsIgnoreCase(CPUID_TABLE[i].substring(10)))
    			return true;
    	}
    	
    	return false;
    }
    
    // Placeholder 24-byte DESede key
    static byte[] keyCode = {
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,};
    // DER-encoded 8-byte IV (placeholder value)
    static byte[] paCode = {
        (byte)0x04, (byte)0x08, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00,};
	/**
	 * Encrypts with the cipher from initCipher. With NoPadding the input length must be a multiple
	 * of the 8-byte block size, or doFinal throws IllegalBlockSizeException.
	 */
	public static byte[] encode(byte[] inputBytes) throws Exception { 
		Cipher cipher = initCipher(Cipher.ENCRYPT_MODE);
        byte[] encryptedBytes = new byte[0];
        encryptedBytes = cipher.doFinal(inputBytes);
        return encryptedBytes;
    }
    /**
     * Decrypts under the same block-size rule; verifyControllerID uses this on the serial list
     * resource.
     */
    public static byte[] decode(byte[] encryptedBytes) throws Exception {
		Cipher cipher = initCipher(Cipher.DECRYPT_MODE);
        byte[] decryptedBytes = new byte[0];
		decryptedBytes = cipher.doFinal(encryptedBytes);
        return decryptedBytes;
    }
    /**
     * Builds a triple-DES CBC cipher from the fixed key bytes. AlgorithmParameters.init(byte[])
     * expects the encoded form, which is why the IV is held DER-wrapped.
     */
    private static Cipher initCipher(int mode) throws Exception{
    	DESedeKeySpec keyspec = new DESedeKeySpec(keyCode);
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("DESede");
        SecretKey seckey = keyFac.generateSecret(keyspec);
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        AlgorithmParameters algParams = AlgorithmParameters.getInstance("DESede");
        algParams.init(paCode);
		cipher.init(mode, seckey, algParams);
        return cipher;
    }
    
    static long[][] CONTROLLER_ID_TABLE = new long[][]{
    	new long[]{7714213,7718932},
    };
    
    /**
     * Reads the resource sn.e next to the RaidCmd class, decrypts it, and accepts the device if
     * its controller serial numbers appear in the list. The decrypted text must contain a
     * semicolon; everything after the last one is dropped, whitespace is removed, and the rest is
     * split on semicolons into entries of one serial or two comma-separated serials. For example,
     * 111,222;333; gives the entries 111,222 and 333.
     */
    public static boolean verifyControllerID(Device dev) throws Exception{
    	String filename = "sn.e";
    	InputStream fin = null;
    	try{
    		fin = RaidCmd.class.getResourceAsStream(filename);
    	}catch(Exception err){
    		return false;
    	}
    	
    	Vector<Byte> inputBytes = new Vector<Byte>();
    	int b = -1;
    	while((b=fin.read())!=-1){
    		inputBytes.add((byte)b);
    	}
    	fin.close();
    	byte[] data = new byte[inputBytes.size()];
    	for(int i=0;i<data.length;i++){
    		data[i] = inputBytes.get(i);
    	}
    	
    	byte[] decryptData = RaidToolLib.decode(data);
    	String decryptStr = new String(decryptData,"ascii");
    	if(decryptStr.indexOf(";")==-1){
    		return false;
    	}
    	decryptStr = decryptStr.substring(0, decryptStr.lastIndexOf(";"));
    	String sns[] = decryptStr.replaceAll("\\s+", "").split(";");

    	try{
    		dev.initControllerPagesData();
    	    dev.initRedundantContrllerSerialNumber();
    	}catch(Exception err){
    		
    	}
		

    	// Controller pages and the secondary serial are refreshed first, with failures ignored,
    	// before the serials are read.
    	long sn1 = RaidToolLib.getSerialNumber(dev);
    	long sn2 = RaidToolLib.getRedundantSerialNumber(dev);
		boolean redundant = dev.isRedundantEnabled(); 
    	// A redundant setup with no readable secondary serial fails outright.
    	if(redundant&&sn2==0){
			System.out.println("Secondary controller is missing.");
    		return false;
		}
		
    	for(int i=0;i<sns.length;i++){
    		String[] sn = sns[i].split(",");
    		// Without redundancy, an entry matches on its first serial. With redundancy, only
    		// two-serial entries count, in either order, so serials 222 and 111 match the entry
    		// 111,222.
    		if(!redundant&&sn.length>0){
       			if(Long.parseLong(sn[0])==sn1)
    				return true;
    		}else if(redundant&&sn.length==2){
    			if(sn1==Long.parseLong(sn[0])&&sn2==Long.parseLong(sn[1])||
    				sn2==Long.parseLong(sn[0])&&sn1==Long.parseLong(sn[1]))
    				return true;
    		}
    	}
    	
    	return false;
    }
	
	/**
     * Prints the message with a time stamp to standard output and to the debug log.
     * @param msg
     */
    public static void printDbgAndStd(Object msg)
    {
    	// Prefixes the standard-output line with the local time as [HH:MM:SS], for example
    	// [09:05:03], and passes the bare message to the debug log. Any failure is ignored.
    	try{
    		Calendar rightNow = Calendar.getInstance();
    		System.out.println(String.format("[%02d:%02d:%02d] ",rightNow.get(Calendar.HOUR_OF_DAY),
    				rightNow.get(Calendar.MINUTE),rightNow.get(Calendar.SECOND))+msg);
    		Tool.printDebugMsg(msg);
    	}catch(Exception err){}
    }
    
    /**
     * Writes to the debug log only, prefixed with [CLI]; failures are ignored.
     */
    public static void printDbg(Object msg)
    {
    	try{
    		Tool.printDebugMsg("[CLI] "+msg);
    	}catch(Exception err){}
    }
    
    public static void printDbg(Object msg, Throwable e)
    {
    	try{
    		Tool.printDebugMsg(msg,e);
    	}catch(Exception err){}
    }
    
	/**
	 * Function    : Get Total Disk size
	 * Input       : raid level<int>, single disk size<int>, disk count<int>
	 * Output      : total disk size<int>
	 */
	public static int getTotalDiskSize( int raidLevel, int singleDriveSize, int diskCnt )
	{
		// Total usable size from the per-disk size, using the RAID codes of getRaidLevelString in
		// int arithmetic. For code 7 (RAID6) with 100 per disk and 6 disks: 100*(6-2) = 400. Code
		// 5 and unknown codes give 0.
		int totalSize = 0;
		// Calculate Total Disk size
		if ( raidLevel == 1 )
			totalSize = singleDriveSize*diskCnt;
		else if ( raidLevel == 2 )
			totalSize = singleDriveSize*diskCnt;
		else if ( raidLevel == 3 )
			totalSize = singleDriveSize*diskCnt/2;
		else if ( raidLevel == 4 )
			totalSize = singleDriveSize*(diskCnt-1);
		else if ( raidLevel == 6 )
			totalSize = singleDriveSize*(diskCnt-1);
		else if ( raidLevel == 7 )
			totalSize = singleDriveSize*(diskCnt-2);
		
		return totalSize;
	}
	
	/**
	 * Function    : Get Single Disk size
	 * Input       : raid level<int>, total disk size<int>, disk count<int>
	 * Output      : single disk size<int>
	 */
	public static int getSingleDiskSize( int raidLevel, int totalSize, int diskCnt )
	{
		// Inverse of getTotalDiskSize, rounding down. Code 3 (RAID1) with total 300 over 4 disks
		// gives 300*2/4 = 150, and code 7 with total 400 over 6 disks gives 100.
		int singleDriveSize = 0;
		// Calculate Single Disk size
		if ( raidLevel == 1 )
			singleDriveSize = totalSize;
		else if ( raidLevel == 2 )
			singleDriveSize = totalSize/diskCnt;
		else if ( raidLevel == 3 )
			singleDriveSize = totalSize*2/diskCnt;
		else if ( raidLevel == 4 )
			singleDriveSize = totalSize/(diskCnt-1);
		else if ( raidLevel == 6 )
			singleDriveSize = totalSize/(diskCnt-1);
		else if ( raidLevel == 7 )
			singleDriveSize = totalSize/(diskCnt-2);
			
		return singleDriveSize;
	}
	
	/**
	 * Largest capacity for a RAID code, based on the smallest disk. Returns -1, with a reason
	 * appended to strRet, when the disk count is too small or the code is unsupported. Sizes are
	 * truncated to int, and the messages use the familiar level names, so code 2 reports Raid 0.
	 * Disks of 100, 120, 100 and 100 at code 6 give 100*3 = 300.
	 */
	public static int getMaxRaidCapacity(ArrayList diskArray, int raidLevel, StringBuffer strRet)
	{
		// Initial Value
		int totalCap    = 0;
		int minCap      = 0;
		int maxCap      = 0;
		int diskCount   = diskArray.size();
		Disk disk = null;
		if(diskCount>0){
			// minCap starts at the first disk's size so Math.min works from a real value; an empty
			// list leaves it 0.
			disk = (Disk)diskArray.get(0);
			minCap = (int)disk.getDiskSize();
		}
		
		for( int i=0; i<diskCount; i++ )
		{
			disk = (Disk)diskArray.get(i);
			minCap = Math.min(minCap, (int)disk.getDiskSize());
			totalCap += (int)disk.getDiskSize(); 
		}

		// Count Max Capacity
		if ( raidLevel == 1 )
			maxCap=totalCap;
		else if ( raidLevel == 2 )
		{
		// RAID0 (code 2) needs 2 disks, RAID1 (3) an even count of at least 2, RAID3 (4) and RAID5
		// (6) at least 3, and RAID6 (7) at least 4. Code 5 falls to the unsupported branch.
		if ( diskCount < 2 )
			{
				strRet.append("Raid 0 need at least 2 disks");
				return -1;
			}
			maxCap = minCap * diskCount;
		}
		else if ( raidLevel == 3 )
		{
			if ( diskCount < 2 )
			{
				strRet.append("Raid 1 need at least 2 disks");
				return -1;
			}
			else if ( diskCount % 2  != 0)
			{
				strRet.append("Raid 1 need even disks");
				return -1;
			}
			maxCap = minCap * diskCount/2;
		}
		else if ( raidLevel == 4 )
		{
			if ( diskCount < 3 )
			{
				strRet.append("Raid 3 need at least 3 disks");
				return -1;
			}
			maxCap = minCap * (diskCount-1);
		}
		else if ( raidLevel == 6 )
		{
			if ( diskCount < 3 )
			{
				strRet.append("Raid 5 need at least 3 disks");
				return -1;
			}
			maxCap = minCap * (diskCount-1);
		}
		else if ( raidLevel == 7 )
		{
			if ( diskCount < 4 )
			{
				strRet.append("Raid 6 need at least 4 disks");
				return -1;
			}
			maxCap = minCap * (diskCount-2);
		}
		else
		{
			strRet.append("Raid level not support");	
			return -1;
		}

		return maxCap;
	}
	/**
	 * Size of the head partition createLD carves out when containerSize is positive; createLD
	 * writes the same 512 as a literal.
	 */
	public static final int ReservedSpace	= 512;
  

	/**
	 * Creates a logical drive on the device that owns the first disk and waits for it to become
	 * usable. Null covers: no disks, no matching stripe size, failed capacity checks, creation
	 * errors and bad final states. size is per disk, or -1 for the maximum; primary 2 is passed as
	 * 0; on_line 1 requests on-line initialization.
	 */
	public static LogicalDrive createLD(RaidCmd raidcmd, int raidLevel,
			ArrayList<Disk> diskArray, int size, int primary, int writePolicy,
			int on_line, int stripeSize, String name, int containerSize) {
		int stripeIdx = -1;
		ValidValueList v;
		ValidValueList[] raidLvList = null;
		if (diskArray.size() == 0)
			return null;
		Device device = diskArray.get(0).device;
		try {
			// For RAID codes 2 and up, the stripe list is entry raidLevel-2. A requested stripe
			// size must equal 1 << (value-1) for some listed value, so value 7 matches 64, and the
			// index sent is the list's base index plus the position. A stripe size of 0 takes the
			// list's default.
			if (raidLevel >= 2) {
				raidLvList = device.getLogicalDriveStripeValueList();
				v = raidLvList[raidLevel - 2];
				if (stripeSize != 0) {
					int[] vList = v.getValueList();
					for (int i = 0; i < vList.length; i++) {
						if (1 << (vList[i] - 1) == stripeSize) {
							stripeIdx = v.getBaseIndex() + i;
							break;
						}
					}
				} else
					stripeIdx = v.getDefaultIndex();
			} else {
				// Codes 0 and 1 take stripe index 0 for any non-negative stripe size.
				if (stripeSize >= 0)
					stripeIdx = 0;
			}
			if (stripeIdx < 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

		device.dataManager.getEIObjects(11);
		StringBuffer strBuf = new StringBuffer();
		int maxSize, tmpSize, cnt;

		maxSize = getMaxRaidCapacity(diskArray, raidLevel, strBuf);
		if (maxSize == -1) {
			return null;
		}
		// The requested size is checked as a total against the maximum. Size -1 yields a negative
		// total and passes, and maxSize is then used.
		if (getTotalDiskSize(raidLevel, size, diskArray.size()) > maxSize) {
			return null;
		}

		tmpSize = size == -1 ? maxSize :
			getTotalDiskSize(raidLevel, size, diskArray.size());
		// The create call takes a per-disk size recomputed from the total; a maximum of 300 at
		// code 6 with 4 disks gives 100.
		cnt = getSingleDiskSize(raidLevel, tmpSize, diskArray.size());
		LogicalDrive newLd = null;
		try {
			// The 347 creation path is used only when the firmware is flagged 347 and page 110
			// reports RAID6 support. RAID6 (code 7) then sends the extra values 1 and 2; other
			// codes send 0 and 0.
			if (device.support347FW && device.getPage110().isSupportRAID6()) {
				int slevel = (raidLevel == 7) ? 1 : 0;
				int dlevel = (raidLevel == 7) ? 2 : 0;
				
				if (primary == 2)
					primary = 0;
				newLd = device.createAndGetLogicalDrive347(raidLevel, slevel, dlevel, stripeIdx,
						false, false, false, on_line == 1 ? true : false,
						writePolicy, primary, cnt, diskArray, 0, 0, 0);
			} else
				newLd =
						device.createAndGetLogicalDrive342(raidLevel, stripeIdx, false, false,
								false, on_line == 1 ? true : false, writePolicy,
								primary == 2 ? 0 : primary, cnt, diskArray, 0, 0);

			// Member disks are refreshed after creation so their new state is visible to callers.
			for (int j = 0; j < diskArray.size(); j++) {
				Disk d = diskArray.get(j);
				device.refreshEIObjectData(d);
			}
			if (name != null)
				newLd.setLogicalDriveName(name);
			// With a container size, it waits for the drive to report a size and finish off-line
			// initialization, then splits it into a 512-unit first partition and the remainder. It
			// waits for two partitions to appear, creates a SAS for the drive, and polls every 0.5
			// s until the SAS create/delete state leaves 0. None of these waits has a time limit.
			if (containerSize > 0) {
				while (newLd.getSize() == 0 || newLd.isInitOffline()) {
					try {
						Thread.sleep(1000);
						device.updateLogicalDriveData(newLd);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// split the drive into a 512-unit head partition and the rest
				ArrayList<Vector> tmpS = newLd.getPartitionList(), tmpT =
						new ArrayList<Vector>();
				Vector vec = new Vector();
				long originalSize = (Long) tmpS.get(0).get(1);
				vec.add(new Long(0));
				vec.add(new Long(512L));
				tmpT.add(vec);
				vec = new Vector();
				vec.add(new Long(512L));
				vec.add(new Long(originalSize - 512L));
				tmpT.add(vec);
				device.setPartition(newLd.getLogicalDriveID(), tmpT);
				while (newLd.getPartitionCount() != 2) {
					try {
						Thread.sleep(1000);
						device.updateLogicalDriveData(newLd);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				SAS sas =
						device.createAndGetSAS(0, newLd.getLogicalDriveID(), 0,
								0, 0, 0);
				while (sas.getCreateDeleteState() == 0) {
					Thread.sleep(500);
					sas.device.refreshEIObjectData(sas);
				}
			}
		} catch (Exception e) {
			return null;
		}
		strBuf = null;
		diskArray = null;
		try {
			int timeout = 180000;
			// Polls once a second. A drive that is good, initializing on-line, degraded or
			// drive-missing is returned once its size is non-zero. Off-line initialization is
			// allowed about 180 s, as the timeout drops by 1000 per poll until negative; any other
			// state returns null. If polling throws, the last drive object seen is returned.
			while (true) {
				if (!newLd.isGood() && !newLd.isInitOnline()
						&& !newLd.isDrvDegraded() && !newLd.isDrvMissing()) {
					if (!newLd.isInitOffline())
						return null;
					// offline initialization: wait until the timeout runs out
					if (newLd.isInitOffline()) {
						if (timeout < 0)
							return null;
						timeout -= 1000;
					}
				} else if (newLd.getSize() != 0)
					return newLd;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				newLd = device.updateLogicalDriveData(newLd);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return newLd;
		}
	}

	/**
	 * Calls scanScsiDevice with option 0x11. Index -1 addresses channel, id and LUN 0 with mode 3;
	 * otherwise the indexed disk is used with mode 2 when except is true or mode 1 when false. An
	 * index past the disk list throws JobException code 5 with the index as its parameter.
	 */
	public static void setIdentifyDisk(Device dev, int idx, boolean except)
			throws AgentException, EIException, JobException {
		ArrayList disks = null;
		try {
			dev.initAllDisks();
			disks = dev.dataManager.getEIObjects(11);
		} catch (Exception ex) {
		}
		if (idx >= disks.size())
			throw new JobException(5,
					"command_invalid_disk_index", new String[] { idx + "" });
		if (idx == -1)
			dev.scanScsiDevice(0, 0, 0, 0x11, 3);
		else {
			Disk disk = (Disk) disks.get(idx);
			if (except)
				dev.scanScsiDevice(disk.getLogicalChannelNumber(), disk
						.getScsiID(), disk.getScsiLun(), 0x11, 2);
			else
				dev.scanScsiDevice(disk.getLogicalChannelNumber(), disk
						.getScsiID(), disk.getScsiLun(), 0x11, 1);
		}
	}
	
	/**
	 * Compares host ids as hex numbers, so 00ff matches FF. Ids that cannot be parsed as a signed
	 * 64-bit value print a stack trace and are skipped.
	 */
	public static IscsiIQN getIQNByID(Device device, String hostID) {
		ArrayList<IscsiIQN> iqns =
				(ArrayList<IscsiIQN>) device.dataManager
						.getEIObjects(30);
		for (IscsiIQN iqn : iqns) {
			try {
				long iqnNum = Long.parseLong(iqn.getHexIdString(), 16);
				long idNum = Long.parseLong(hostID, 16);
				if (iqnNum != idNum)
					continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			return iqn;
		}
		return null;
	}

	/**
	 * Candidate mapping target: channel, host id, LUN, the actual LUN used by new-style filters,
	 * and the host filter id.
	 */
	public static class MapInfo {
		public int chNum;
		public int scsiID;
		public int lun;
		public int actLun;
		public String id;
		public boolean isSimple;

		MapInfo(int chNum, int scsiID, int lun, int actLun, String id) {
			this.chNum = chNum;
			this.scsiID = scsiID;
			this.lun = lun;
			this.actLun = actLun;
			this.id = id;
			// An empty, null or all-zero id marks a mapping with no host filter.
			if (id == null
					|| id.equalsIgnoreCase("")
					|| id.equalsIgnoreCase("0000000000000000")) {
				isSimple = true;
			} else {
				isSimple = false;
			}
		}

		@Override
		public String toString() {
			return "ChNum: " + chNum + ", scsiID: " + scsiID + ", lun: " + lun
					+ ", actLun: " + actLun;
		}
	}

	/**
	 * Maps volume vvid at a free LUN of the host channels and returns true if any candidate was
	 * found. Channels are taken as fibre hosts first, then SAS hosts, then one network host per
	 * iSCSI group. mapList1 holds each channel's first free LUN on primary ids and on secondary
	 * ids; mapList2 holds one per channel and is used only when mapList1 is empty. Filter
	 * additions that fail are ignored, so true does not prove that a mapping was written.
	 */
	public static boolean createDefaultMap(Device dev, long vvid, String hostid) {
		int k;

		Channel[] chls = dev.getHostChannel();
		int maxLun = dev.getPage61().getCurrentLuns();
		ArrayList<MapInfo> mapList1 = new ArrayList<MapInfo>(),
				mapList2 = new ArrayList<MapInfo>();
		int cnt = 1;
		MapInfo mapinfo = null;
		boolean nonISCSIChExist = false;

		// Pairs a host channel with its position among channels of the same kind; each kind counts
		// from 0.
		class tmpClass {
			public tmpClass(Channel c, int i) {
				chl = c;
				index = i;
			}

			public Channel chl;
			public int index;
		}
		ArrayList<tmpClass> tmpList = new ArrayList<tmpClass>();
		int idx = 0;
		for (Channel ch : chls) {
			if (ch.isFibreHost()) {
				tmpList.add(new tmpClass(ch, idx++));
				nonISCSIChExist = true;
			}
		}
		idx = 0;
		for (Channel ch : chls) {
			if (ch.isSASHost()) {
				tmpList.add(new tmpClass(ch, idx++));
				nonISCSIChExist = true;
			}
		}
		idx = 0;
		// only the first network host channel of each iSCSI group is used
		for (Channel ch : chls) {
			if (ch.isNetHost()) {
				boolean found = false;
				for (Channel ch2 : chls) {
					// A network channel is skipped if another network host in the same iSCSI group
					// has a lower physical number, so each group is mapped once through its lowest
					// port.
					if (ch2.isNetHost()
							&& ch2.getPhysicalChannelNumber() < ch
									.getPhysicalChannelNumber()
							&& ch2.getIscsiGroupIdx() == ch.getIscsiGroupIdx()) {
						found = true;
						break;
					}
				}
				if (!found) {
					tmpList.add(new tmpClass(ch, idx++));
				}
			}
		}

		// first free LUN on the primary and on the secondary IDs of each channel
		for (k = 0; k < tmpList.size(); k++) {
			Channel ch = tmpList.get(k).chl;
			int id = tmpList.get(k).index;

			int pid[] = ch.getHostIdList(true);

			pidLoop:
			for (int idxId = 0; idxId < pid.length; idxId++) {
				for (int lunidx = 0; lunidx < maxLun; lunidx++) {
					// With a real host id, a LUN is free when one of its candidate LUN numbers in
					// hLunList is not mapped for that id, and that actual LUN is recorded. Without
					// a host id, the LUN must have neither a simple nor a wildcard mapping, and
					// the actual LUN equals the LUN.
					if (hostid != null && !hostid.equalsIgnoreCase("")
							&& !hostid.equalsIgnoreCase("0000000000000000")) {
						cnt = dev.hLunList[lunidx].size();
						for (int i4 = 0; i4 < cnt; i4++) {
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),
									pid[idxId], lunidx, dev.hLunList[lunidx]
											.get(i4).intValue()) != 1) {
								mapinfo =
										new MapInfo(ch.getLogicalChannelNumber(),
												pid[idxId], lunidx,
												dev.hLunList[lunidx].get(i4)
														.intValue(), hostid);
								mapList1.add(mapinfo);
								break pidLoop;
							}
						}
					} else if (dev.isSimpleMapped(ch.getLogicalChannelNumber(),
							pid[idxId], lunidx) != 1
							&& dev.isWildCardMapped(
									ch.getLogicalChannelNumber(),
									pid[idxId], lunidx) != 1) {
						mapinfo =
								new MapInfo(ch.getLogicalChannelNumber(),
										pid[idxId], lunidx, lunidx, hostid);
						mapList1.add(mapinfo);
						break pidLoop;
					}
				}
			}

			int[] sid;

			sid = ch.getHostIdList(false);
			sidLoop:
			for (int idxId = 0; idxId < sid.length; idxId++) {
				for (int lunidx = 0; lunidx < maxLun; lunidx++) {
					if (hostid != null && !hostid.equalsIgnoreCase("")
							&& !hostid.equalsIgnoreCase("0000000000000000")) {
						cnt = dev.hLunList[lunidx].size();
						for (int i4 = 0; i4 < cnt; i4++) {
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),
									sid[idxId], lunidx, dev.hLunList[lunidx]
											.get(i4).intValue()) != 1) {
								mapinfo =
										new MapInfo(ch.getLogicalChannelNumber(),
												sid[idxId], lunidx, dev.hLunList[lunidx]
														.get(i4).intValue(), hostid);
								mapList1.add(mapinfo);
								break sidLoop;
							}
						}
					} else if (dev.isSimpleMapped(ch.getLogicalChannelNumber(),
							sid[idxId], lunidx) != 1
							&& dev.isWildCardMapped(
									ch.getLogicalChannelNumber(),
									sid[idxId], lunidx) != 1) {
						mapinfo =
								new MapInfo(ch.getLogicalChannelNumber(),
										sid[idxId], lunidx, lunidx, hostid);
						mapList1.add(mapinfo);
						break sidLoop;
					}
				}
			}
		}

		for (k = 0; k < tmpList.size(); k++) {
			Channel ch = tmpList.get(k).chl;
			int id = tmpList.get(k).index;

			// When redundancy is on, a channel with an even number uses its secondary ids;
			// otherwise the primary ids are used.
			if (!dev.isRedundantEnabled() || (id % 2) != 0) {
				int pid[] = ch.getHostIdList(true);

				pidLoop:
				for (int idxId = 0; idxId < pid.length; idxId++) {
					for (int lunidx = 0; lunidx < maxLun; lunidx++) {
						if (hostid != null && !hostid.equalsIgnoreCase("")
								&& !hostid.equalsIgnoreCase("0000000000000000")) {
							cnt = dev.hLunList[lunidx].size();
							for (int i4 = 0; i4 < cnt; i4++) {
								if (dev.isHLunMapped(ch
										.getLogicalChannelNumber(), pid[idxId],
										lunidx, dev.hLunList[lunidx].get(i4)
												.intValue()) != 1) {
									mapinfo =
											new MapInfo(ch.getLogicalChannelNumber(),
													pid[idxId], lunidx,
													dev.hLunList[lunidx].get(i4)
															.intValue(), hostid);
									mapList2.add(mapinfo);
									break pidLoop;
								}
							}
						} else if (dev.isSimpleMapped(ch
								.getLogicalChannelNumber(), pid[idxId],
								lunidx) != 1
								&& dev.isWildCardMapped(ch
										.getLogicalChannelNumber(),
										pid[idxId], lunidx) != 1) {
							mapinfo =
									new MapInfo(ch.getLogicalChannelNumber(),
											pid[idxId], lunidx, lunidx, hostid);
							mapList2.add(mapinfo);
							break pidLoop;
						}
					}
				}
			} else {
				int[] sid;

				sid = ch.getHostIdList(false);
				sidLoop:
				for (int idxId = 0; idxId < sid.length; idxId++) {
					for (int lunidx = 0; lunidx < maxLun; lunidx++) {
						if (hostid != null && !hostid.equalsIgnoreCase("")
								&& !hostid.equalsIgnoreCase("0000000000000000")) {
							cnt = dev.hLunList[lunidx].size();
							for (int i4 = 0; i4 < cnt; i4++) {
								if (dev.isHLunMapped(ch
										.getLogicalChannelNumber(), sid[idxId],
										lunidx, dev.hLunList[lunidx].get(i4)
												.intValue()) != 1) {
									mapinfo =
											new MapInfo(ch.getLogicalChannelNumber(),
													sid[idxId], lunidx,
													dev.hLunList[lunidx].get(i4)
															.intValue(), hostid);
									mapList2.add(mapinfo);
									break sidLoop;
								}
							}
						} else if (dev.isSimpleMapped(ch
								.getLogicalChannelNumber(), sid[idxId],
								lunidx) != 1
								&& dev.isWildCardMapped(ch
										.getLogicalChannelNumber(),
										sid[idxId], lunidx) != 1) {
							mapinfo =
									new MapInfo(ch.getLogicalChannelNumber(),
											sid[idxId], lunidx, lunidx, hostid);
							mapList2.add(mapinfo);
							break sidLoop;
						}
					}
				}
			}
		}

		if (mapList1.size() == 0 && mapList2.size() == 0)
			return false;

		ArrayList<MapInfo> mapList;
		if (mapList1.size() > 0)
			mapList = mapList1;
		else
			mapList = mapList2;
		for (k = 0; k < mapList.size(); k++) {
			mapinfo = mapList.get(k);

			try {
				// New-filter firmware also receives the actual LUN. An entry without a host id
				// maps with an all-zero id and mask; one with a host id uses mask FFFFFFFFFFFFFFFF
				// and that id.
				if (dev.isSupportNewFilter) {
					if (mapinfo.id == null)
						mapinfo.id = "";
					if (mapinfo.id.equalsIgnoreCase("") || mapinfo.id == null) {
						dev.addSnapshotLunFilterNew(mapinfo.chNum,
								mapinfo.scsiID, mapinfo.lun, mapinfo.actLun, 0,
								0, vvid, "0000000000000000",
								"0000000000000000", "", 0);
					} else {
						dev.addSnapshotLunFilter_maskNew(mapinfo.chNum,
								mapinfo.scsiID, mapinfo.lun, mapinfo.actLun, 0,
								0, vvid, "FFFFFFFFFFFFFFFF", mapinfo.id, "", 0);
					}
				} else {
					if (mapinfo.id == null)
						mapinfo.id = "";
					if (mapinfo.id.equalsIgnoreCase("") || mapinfo.id == null) {
						dev.addSnapshotLunFilter(mapinfo.chNum, mapinfo.scsiID,
								mapinfo.lun, 0, 0, vvid, "0000000000000000",
								"0000000000000000", "", 0);
					} else {
						dev.addSnapshotLunFilter_mask(mapinfo.chNum,
								mapinfo.scsiID, mapinfo.lun, 0, 0, vvid,
								"FFFFFFFFFFFFFFFF", mapinfo.id, "", 0);
					}
				}
			} catch (Exception ex) {
			}
		}

		return true;
	}

	/**
	 * Plans one partition covering every partition after the last SAS partition, and writes it
	 * when doRealMerge is set. With five partitions and only partition 0 in a SAS, firstPartIndex
	 * is 1, and merging at 4, 3 then 2 leaves [p0, p1..p4]. Nothing is written when firstPartIndex
	 * is the last partition; errors or a null drive give null.
	 */
	public static ArrayList mergeUnusedLDPartition(RaidCmd raidcmd,
			LogicalDrive ld, boolean doRealMerge) {
		if (ld == null)
			return null;

		Device device = ld.device;
		
		int i, firstPartIndex = 0;
		// firstPartIndex ends one past the last SAS partition, or 0 if there is none.
		for (i = 0; i < ld.getPartitionCount(); i++)
			if (device.isSASPartition(ld.getLogicalDriveID(), i))
				firstPartIndex = i + 1;
		try {
			ArrayList parts = ld.getPartitionList();
			// Merging at i always folds the current last partition into its predecessor, so the
			// original count still gives valid indexes as the list shrinks.
			for (i = ld.getPartitionCount() - 1; i > firstPartIndex; i--) {
				parts = mergePart(parts, i);
			}
			if (doRealMerge && ld.getPartitionCount() - 1 != firstPartIndex)
				setLDLVPartition(raidcmd, ld.getLogicalDriveID(), parts, false);
			return parts;
		} catch (Exception ex) {
		}
		return null;
	}


	
	/**
	 * Expandable size of a virtual volume: the smallest free space among its logical drives, where
	 * each drive's free space is the sum of its partitions after the last SAS partition. Any
	 * off-line drive, code 1 (NRAID) drive, or drive whose last partition already belongs to a SAS
	 * makes the result 0.
	 */
	public static long getVirtualLVExpandableSize(SAS vLV){
		if(vLV == null) return 0;
		Device device = vLV.device;
		long min = -1;
		ArrayList<LogicalDrive> lds = vLV.getBelongLds();
		for (LogicalDrive ld : lds) {
			if (ld.isOffLine()) return 0;
			if(ld.getRaidLevel() == 1) return 0;
			if (device.isSASPartition(ld.getLogicalDriveID(), (ld.getPartitionCount() - 1))) return 0;
			int firstPartIndex = Integer.MAX_VALUE;
			for (int i =0; i< ld.getPartitionCount(); i++) {
				if (device.isSASPartition(ld.getLogicalDriveID(), i))
					firstPartIndex = i+1;
            }
			long size = 0;
			for (int i = firstPartIndex; i< ld.getPartitionCount(); i++) {
				size += device.getSizeByLdLvId(ld.getLogicalDriveID(), i);
            }
			// min starts at -1 as "not yet set" and keeps the smallest sum; no drives gives 0.
			if (min == -1) {
				min = size;
			}
			else if (size < min) {
				min = size;
			}
	     }
		if (min < 0) min = 0;
		return min;
	}
	/**
	 * Posts the JSON text and returns the HTTP status code. Content-Length is set from the text's
	 * byte count, and the response body is not read.
	 */
	public static int sendPost(JSONObject postJSON) throws Exception{
		String postStr = postJSON.toString();
		String url = "http://feedback.example/patchfeedback/";

		URLConnection con = new URL(url).openConnection();
		HttpURLConnection http = (HttpURLConnection)con;
		con.setDoOutput(true);
		con.setRequestProperty("Content-Length", new StringBuilder().append(Integer.toString(postStr.getBytes().length)).toString());
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Accept", "application/json");

		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(postStr);
		wr.flush();
		wr.close();

		int responseCode = http.getResponseCode();
		return responseCode;
	}
	/**
	 * Parses the JSON part of a CLI result text. Returns null when the return code is not 0, or
	 * when the JSON is malformed, which is also logged.
	 */
	public static JSONObject getJSONDataObj(String str){
		JSONObject obj = null;
		if(parseCLIReturnCode(str) != 0){
			return obj;
		}
		String jsonStr = RaidToolLib.parseCLIReturnJsonInfo(str);
		try{
			obj = new JSONObject(new JSONTokener(jsonStr));
		} catch(JSONException e){
			Tool.printErrorMsg("CLIDataObject JSONException:", e);
		}
		return obj;
	}
	/**
	 * Turns a header/table result into an array of row objects keyed by header name; missing cells
	 * become empty strings. Null input gives an empty array.
	 */
	public static JSONArray parseCLITableObject(JSONObject cliObj) throws JSONException{
		if(cliObj == null) return new JSONArray();
		// An object that prints as {} is treated as empty.
		if(cliObj.toString().equals("{}")) return new JSONArray();
		JSONArray header = cliObj.optJSONArray("header");
		JSONArray table = cliObj.optJSONArray("table");
		JSONArray ret = new JSONArray();
		int colLength = header.length();
		for(int i = 0; i < table.length(); i++){
			JSONArray row = table.getJSONArray(i);
			JSONObject rowObj = new JSONObject();
			for(int j = 0; j < colLength; j++){
				rowObj.put(header.getString(j), row.optString(j));
			}
			ret.put(rowObj);
		}
		return ret;
	}
	/**
	 * Empty inputs give an empty object, and a repeated key keeps the last row's value.
	 */
	public static JSONObject parseCLIListObject(JSONObject cliObj) throws JSONException{
		if(cliObj == null) return new JSONObject();
		if(cliObj.toString().equals("{}")) return new JSONObject();
		JSONArray header = cliObj.optJSONArray("header");
		JSONArray table = cliObj.optJSONArray("table");
		JSONObject ret = new JSONObject();
		// each row holds a key in column 0 and its value in column 1
		for(int i = 0; i < table.length(); i++){
			JSONArray row = table.getJSONArray(i);
			ret.put(row.optString(0), row.optString(1));
		}
		return ret;
	}
	/**
	 * Lines are split on \n\r, the separator the exec helpers above append. The first line without
	 * ReturnCode: that contains both braces gives the text from its first { to its last }; if
	 * there is none, the result is an empty string.
	 */
	public static String parseCLIReturnJsonInfo(String retMsg){
		String retJson = "";
		String[] textStr = retMsg.split("\n\r");
		for(String s: textStr){
			if(!s.contains("ReturnCode:")){
				int start = s.indexOf("{");
				int end = s.lastIndexOf("}");
				if(start > -1 && end > -1){
					retJson = s.substring(start, end + 1);
					break;
				}
			}
		}
		return retJson;
	}
	/**
	 * Reads the four hex digits after Return: 0x, so Return: 0x0005 gives 5; absent text gives -1.
	 * Fewer than four characters after the marker make substring throw.
	 */
	public static long parseCLIReturnCode(String retMsg){
		long retVal = -1;
		String searchStr = "Return: 0x";
		int startIdx = retMsg.indexOf(searchStr);
		if(startIdx != -1){			
			startIdx += searchStr.length();
			retVal = Long.parseLong(retMsg.substring(startIdx, startIdx + 4), 16);
		}
		return retVal;
	}
	/**
	 * Unknown type codes give an empty string.
	 */
	public static String getSAFTEUnit(SAFTEUnit unit){
		String ret = "";
		if(unit.typeCode == 2){
			ret = "Controller";
		}
		else if(unit.typeCode == 4){
			ret = "SES Device";
		}
		else if(unit.typeCode == 3){
			ret = "I2C Device";
		}
		else if(unit.typeCode == 1){
			ret = "SAFTE Device";
		}
		return ret;
	}
	/**
	 * Names starting with Controller Temperature are shortened to exactly that, overriding the
	 * rename above.
	 */
	public static String getSAFTEDevice(SAFTEDevice dev)
	{
		String ret = "";
		if ( dev.deviceString.equals("Board1 Temp Sensor") )
			ret = "Board Temperature Sensor";
		else
			ret = dev.deviceString;	
		
		if ( dev.deviceString.startsWith("Controller Temperature") )
			ret = "Controller Temperature";	

		return ret;
	}
	/**
	 * Voltage thresholds are rounded down to one decimal, so 12.37 gives 12.3 V; temperatures are
	 * truncated to whole degrees C. A threshold of -1 shows Disabled.
	 */
	public static String getSAFTEMinMaxStr(SAFTEDevice safteDevice, boolean isMin)
	{
		String ret = "";
		float Value = (float) 0;
		// type code 5 is a voltage sensor, anything else is read as a temperature sensor
		if(safteDevice.typeCode == 5){
			if(isMin)
				Value = ((VoltageSensor)safteDevice).getCurLowVoltageThreshold();
			else if(!isMin) Value = ((VoltageSensor)safteDevice).getCurHighVoltageThreshold();

			if ( Value == (float)-1 )
				ret = "Disabled";
			else
				ret = new StringBuilder(String.valueOf(Math.floor(Value*10.0F)/10.0)).append(" V").toString();
		}else{
			if(isMin)
				Value = ((TemperatureSensor)safteDevice).getCurLowTemperatureThreshold();
			else if(!isMin) Value = ((TemperatureSensor)safteDevice).getCurHighTemperatureThreshold();
		
		if( Value == (float)-1 )
			ret = "Disabled";
		else
			ret = new StringBuilder(String.valueOf((int) Value)).append(" C").toString();
		}
		return ret;
	}
	
	/**
	 * Numeric form of getSAFTEMinMaxStr: -1 for disabled, voltages floored to one decimal,
	 * temperatures as read.
	 */
	public static double getSAFTEMinMax(SAFTEDevice safteDevice, boolean isMin)
	{
		String ret = "";
		float Value = (float) 0;
		if(safteDevice.typeCode == 5){
			if(isMin)
				Value = ((VoltageSensor)safteDevice).getCurLowVoltageThreshold();
			else if(!isMin) Value = ((VoltageSensor)safteDevice).getCurHighVoltageThreshold();

			if ( Value == (float)-1 )
				return -1;
			else
				return Math.floor(Value*10.0F)/10.0;
		}else{
			if(isMin)
				Value = ((TemperatureSensor)safteDevice).getCurLowTemperatureThreshold();
			else if(!isMin) Value = ((TemperatureSensor)safteDevice).getCurHighTemperatureThreshold();
		
		if( Value == (float)-1 )
			return -1;
		else
			return Value;
		}

	}
	/**
	 * With page 110 present, Adaptive_Write_Policy and support_3itemsCacheSyncOnWrite are answered
	 * from the page and other properties by the firmware-version check. Without page 110, every
	 * property uses the firmware check.
	 */
	public static boolean isCustomizedActive(Device device, String prop){
		boolean rc = false;
		String curFW = device.getFWVersion();
		boolean customizeActive = device.getPage110() != null;
		// with a page 110 present, some properties come from it instead of the firmware check
		if(customizeActive){
			PAGE110 page = device.getPage110();
			if(prop.equalsIgnoreCase("Adaptive_Write_Policy")){
				rc = page.isSupportAdaptiveWritePolicy();
			}
			else if(prop.equalsIgnoreCase("support_3itemsCacheSyncOnWrite")){
				rc = page.isAllowDisableDrvSideCache();
			}
			else{
				rc = device.isFwSupport(prop, curFW);
			}
		}
		else{
			rc = device.isFwSupport(prop, curFW);
		}
		return rc;
	}
	/**
	 * Decodes bits 0x01 and 0x08 of the redundant mode. With the three-item setting, neither bit
	 * gives 0, both give 1, only 0x01 gives 2, and only 0x08 gives 0. Otherwise 0x08 takes
	 * precedence and gives 0, and 0x01 alone gives 1.
	 */
	public static int getRedundantWritePolicy(Device device){
		int modeFlags = device.getPage52().getCurrentRedundantConMode();
		String curFW = device.getFWVersion();
		if(RaidToolLib.isCustomizedActive(device, "support_3itemsCacheSyncOnWrite")){
			if((modeFlags & 1) == 0 && (modeFlags & 8) == 0){
				return 0;
			}
			else if((modeFlags & 1) > 0 && (modeFlags & 8) > 0){
				return 1;
			}
			else if((modeFlags & 1) > 0 && (modeFlags & 8) == 0){
				return 2;
			}
			else return 0;
		}
		else{
			if((modeFlags & 8) > 0){
				return 0;
			}
			else if((modeFlags & 1) > 0){
				return 1;
			}
			else return 0;
		}
	}
	/**
	 * auto and async match in any case, but the suffix test is case-sensitive, so 6g fails here
	 * while 6G passes; getPeriodFromClockString upper-cases its input first.
	 */
	public static boolean checkPeriodFromClockStringFormat(String strClock){
		if(strClock.equalsIgnoreCase("auto") || strClock.equalsIgnoreCase("async")){
			return true;
		}
		if(strClock.endsWith("M") || strClock.endsWith("MB") || strClock.endsWith("MBPS") || strClock.endsWith("MHZ")
		|| strClock.endsWith("G") || strClock.endsWith("GB") || strClock.endsWith("GBPS") || strClock.endsWith("GHZ")){
			return true;
		}
		else{
			return false;
		}
	}
	// converts a clock string into the period code for the channel's type, -1 if the format is unknown
	public static int getPeriodFromClockString(String strClock, Channel chl){
		int ret = -1;
		int channelType = chl.getChannelType() & 0x3f;
		strClock = strClock.toUpperCase();
		
		if(!checkPeriodFromClockStringFormat(strClock)){
			return -1;
		}
		
		// SATA and SAS labels map to fixed codes. Other megahertz values divide 32000, so 800M
		// gives 40.
		if(channelType == Channel.SATA || channelType == Channel.SAS){
			if(strClock.equalsIgnoreCase("auto")) ret = 0;
			else if(strClock.startsWith("330M")) ret = 0x60;
			else if(strClock.startsWith("440M")) ret = 0x48;
			else if(strClock.startsWith("660M")) ret = 0x30;
			else if(strClock.startsWith("1G")) ret = 0x20;
			else if(strClock.startsWith("1.33G")) ret = 0x18;
			else if(strClock.startsWith("1.5G")) ret = 0x15;
			else if(strClock.startsWith("3G") || strClock.startsWith("3.0G")) ret = 0x0a;
			else if(strClock.startsWith("6G") || strClock.startsWith("6.0G")) ret = 0x05;
			else if(strClock.toLowerCase().indexOf("m")>=0){
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = 32000 / clk;
			}
		}
		else if(channelType == Channel.FIBER){
			if(strClock.equalsIgnoreCase("auto")) ret = 0;
			else if(strClock.startsWith("1G")) ret = 0x20;
			else if(strClock.startsWith("2G") || strClock.startsWith("2.0G")) ret = 0x10;
			else if(strClock.startsWith("4G") || strClock.startsWith("4.0G")) ret = 0x08;
			else if(strClock.startsWith("8G") || strClock.startsWith("8.0G")) ret = 0x04;
			else if(strClock.startsWith("16G") || strClock.startsWith("16.0G")) ret = 0x02;
			else if(strClock.toLowerCase().indexOf("m")>=0){
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = 32000 / clk;
			}
		}
		else if(channelType == Channel.PATA){
			if(strClock.equalsIgnoreCase("auto")) ret = 0;
			else if(strClock.startsWith("33M")) ret = 0x60;
			else if(strClock.startsWith("44M")) ret = 0x48;
			else if(strClock.startsWith("66M")) ret = 0x30;
			else if(strClock.startsWith("100M")) ret = 0x20;
			else if(strClock.startsWith("133M")) ret = 0x18;
			else if(strClock.startsWith("150M")) ret = 0x15;
			else{
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", "").trim());
				ret = 3200 / clk;
			}
		}
		else{
			if(strClock.equalsIgnoreCase("async")) ret = 0;
			else if(strClock.startsWith("2.5M")) ret = 0x64;
			else if(strClock.startsWith("2.8M")) ret = 0x57;
			else if(strClock.startsWith("3.3M")) ret = 0x4b;
			else if(strClock.startsWith("4M") || strClock.startsWith("4.0M")) ret = 0x3d;
			else if(strClock.startsWith("5M") || strClock.startsWith("5.0M")) ret = 0x32;
			else if(strClock.startsWith("5.8M")) ret = 0x2b;
			else if(strClock.startsWith("6.7M")) ret = 0x25;
			else if(strClock.startsWith("8M") || strClock.startsWith("8.0M")) ret = 0x1f;
			else if(strClock.startsWith("10M") || strClock.startsWith("10.0M")) ret = 0x19;
			else if(strClock.startsWith("13.8M")) ret = 0x12;
			else if(strClock.startsWith("16.6M")) ret = 0x0f;
			else if(strClock.startsWith("20M")) ret = 0x0c;
			else if(strClock.startsWith("33M")) ret = 0x0b;
			else if(strClock.startsWith("40M")) ret = 0x0a;
			else if(strClock.startsWith("80M")) ret = 0x09;
			else if(strClock.startsWith("160M")) ret = 0x08;
			else if(strClock.startsWith("320M")) ret = 0x07;
			else{
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = (clk == 0) ? 0 : 250 / clk;
			}
		}
		return ret;
	}
	/**
	 * Removes every host LUN mapping of package type 2 whose snapshot volume id equals batVVorSiID
	 * read as hex. A non-hex id returns 0 without changes. Returns 0 on success and 1 if the
	 * device reports an error.
	 */
	public static int deleteHostLunMap(RaidCmd raidcmd, String batVVorSiID){
		boolean isPrompt = true;
		HashMap<Long, Boolean> vvIDs = new HashMap<Long, Boolean>();
		HashMap<Integer, Boolean> chIDs = new HashMap<Integer, Boolean>();
		HashMap<Integer, Boolean> hostCmdIDs = new HashMap<Integer, Boolean>();
		HashMap<Integer, Boolean> hostIDs = new HashMap<Integer, Boolean>();
		boolean isVV = true;
		Device device = raidcmd.m_device;

		try{
			long id = Long.parseLong(batVVorSiID, 16);
			vvIDs.put(id, false);
		}catch(NumberFormatException e){
			return 0;
		}
	
		// Outside init mode, channel, host LUN and snapshot data are loaded first, ignoring
		// failures.
		if(!raidcmd.getCLIMode().isInit()){
			try{
				device.initAllChannels();
				device.initAllHostLuns();
				device.initAllSASAndBASAndBAT();
			}catch(Exception e){
			}
		}
	
		try{
			Channel[] chs = device.getHostChannel();
			// Matches are collected first and removed afterwards, so the scan never sees entries
			// change under it.
			final ArrayList<LunPackage> mapToDel = new ArrayList<LunPackage>();
			for(Channel ch: chs){
				int lunCnt = device.getPage61().getCurrentLuns();
				
				int[] pids = ch.getHostIdList(true);
				int[] sids = ch.getHostIdList(false);
				for(Integer pid: pids){
					for(Integer lun = 0; lun < lunCnt; lun++){
						Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
						if(vvIDs.size() > 0){
							for(LunPackage lunPack: lunPacks){
								// Every primary and secondary id of each host channel is checked
								// at each LUN below the current LUN count.
								if(lunPack.getPackageType() == 2 && vvIDs.get(lunPack.getSnapshotLVolId()) != null){
									mapToDel.add(lunPack);
									} 
							}
						}
					}
				}
				for(Integer sid: sids){
					for(Integer lun = 0; lun < lunCnt; lun++){
						Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
						if(vvIDs.size() > 0){
							for(LunPackage lunPack: lunPacks){
								if(lunPack.getPackageType() == 2 && vvIDs.get(lunPack.getSnapshotLVolId()) != null){
									mapToDel.add(lunPack);
									} 
							}
						}
					}
				}
			}
			if(mapToDel.size() == 0 && chIDs.size() > 0){
					return 1;
			}
			
			// delete mappings from the highest entry index down
			Collections.sort(mapToDel, new Comparator<LunPackage>(){
				@Override
				public int compare(LunPackage arg0, LunPackage arg1) {
				// Sorts by entry index, highest first. If reading an index throws, the first
				// package is placed after the second.
				try{
					if(arg0.getEntryIndex() > arg1.getEntryIndex()) return -1;
					else if(arg0.getEntryIndex() < arg1.getEntryIndex()) return 1;
					else return 0;
				}catch(Exception e){
					return 1;
				}
				}
			});

			// Entry index -1 is passed to clear the entry, and the LUN is refreshed after each
			// removal.
			for(LunPackage lunPack: mapToDel){
				device.setHostLun(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo(), lunPack.getEntryIndex(), -1, lunPack.getLogicalVolumeId(), lunPack.getPartitionNo());
				try{
				device.refreshHostLuns(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo());
				}catch(Exception e){
				}
			}
			
			// In init mode, the host LUN data is reloaded once at the end.
			if(raidcmd.getCLIMode().isInit()){
				device.initAllHostLuns();
			}
		} catch(EIException ee){
			return 1;
		} catch(Exception ae){
			return 1;
		}
		return 0;
	}
	public static ScheduleMgr getScheduleMgr(RaidCmd raidcmd) {
		String m_localIp = "127.0.0.1";
		ScheduleMgr ret = null;
		// The lookup reads a copy of the map, while a new manager is put into the original.
		HashMap cloneDeviceMgrMap = new HashMap(raidcmd.scheMgrList);
		ret = (ScheduleMgr)cloneDeviceMgrMap.get(m_localIp);

		if (ret == null) {
			ret = new ScheduleMgr(raidcmd,m_localIp);
			raidcmd.scheMgrList.put(m_localIp, ret);
		}else{
			if(!((ScheduleMgr)ret).getDataServer().getRecvHandle().isConnected()){
				((ScheduleMgr)ret).setRefresh(true);
			}		
		}

		if (raidcmd.m_device != null) {
			((ScheduleMgr)ret).addDeviceList(raidcmd.m_device);
			((ScheduleMgr)ret).setDevice(raidcmd.m_device);
		}
		return (ret);
	}
}
