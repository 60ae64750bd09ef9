package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Disk;
import jalterix.data.PAGE00;
import com.lib.raidcmd.RaidCmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.AlgorithmParameters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import tool.Tool;

// Helper methods for reading disk SMART data, timing, controller and serial checks,
// license key tools, CPU ID checks, encryption, and RAID capacity calculations.
public class RaidToolLib {
	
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
	
	static long timeTage;
	public static void setTimeTage(){
		timeTage = System.nanoTime();
	}
	public static long getTimeTage(long lastTimeTage){
		return System.nanoTime();
	}
	public static long getElapseTime(long lastTimeTage){
		long now = System.nanoTime();
		return (now-lastTimeTage);
	}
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
    		int rStatus = dev.getPeripheralDeviceStatus().getRedundantStatus();
	    	if(rStatus!=17&&rStatus!=18){
	    		return 0;
	    	}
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
    public static boolean verifyCPUID() throws Exception{
    	String id = execFile("GetId.exe", "-cpuid");
    	id = id.substring(10);
    	
    	for(int i=0;i<CPUID_TABLE.length;i++){
    		if(id.equalsIgnoreCase(CPUID_TABLE[i].substring(10)))
    			return true;
    	}

    	return false;
    }
    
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
	public static byte[] encode(byte[] inputBytes) throws Exception { 
		Cipher cipher = initCipher(Cipher.ENCRYPT_MODE);
        byte[] encryptedBytes = new byte[0];
        encryptedBytes = cipher.doFinal(inputBytes);
        return encryptedBytes;
    }
    public static byte[] decode(byte[] encryptedBytes) throws Exception {
		Cipher cipher = initCipher(Cipher.DECRYPT_MODE);
        byte[] decryptedBytes = new byte[0];
		decryptedBytes = cipher.doFinal(encryptedBytes);
        return decryptedBytes;
    }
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
		

    	long sn1 = RaidToolLib.getSerialNumber(dev);
    	long sn2 = RaidToolLib.getRedundantSerialNumber(dev);
		boolean redundant = dev.isRedundantEnabled(); 
    	if(redundant&&sn2==0){
			System.out.println("Secondary controller is missing.");
    		return false;
		}
		
    	for(int i=0;i<sns.length;i++){
    		String[] sn = sns[i].split(",");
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
    	try{
    		Calendar rightNow = Calendar.getInstance();
    		System.out.println(String.format("[%02d:%02d:%02d] ",rightNow.get(Calendar.HOUR_OF_DAY),
    				rightNow.get(Calendar.MINUTE),rightNow.get(Calendar.SECOND))+msg);
    		Tool.printDebugMsg(msg);
    	}catch(Exception err){}
    }
    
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
	
	public static int getMaxRaidCapacity(ArrayList diskArray, int raidLevel, StringBuffer strRet)
	{
		// Initial Value
		int totalCap    = 0;
		int minCap      = 0;
		int maxCap      = 0;
		int diskCount   = diskArray.size();
		Disk disk = null;
		if(diskCount>0){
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
	public static final int ReservedSpace	= 512;
  
}
