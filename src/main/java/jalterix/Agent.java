/*
 * Wraps one management connection to an agent: most methods build a request with CreateAgentCmd or
 * CreateNASCmd, send it through io, the optional outbandIo or the NAS link nIo, call
 * Message.chkStatus, and decode fixed offsets of Message.data, where payloads mostly begin at byte
 * 40. Construction opens io; login then agrees a protocol version and getAllComm fills devices
 * before device commands run. Commands that needLock marks first pass checkLockStatus, which loops
 * until HASLOCK is set, possibly prompting through JPasswordPanel. HASLOCK, the passwords,
 * proMaj/proMin, EVTSIZE and event indexes are shared state, and only some methods are
 * synchronized. Block transfers retry status 0x163 after 100 ms sleeps.
 */
package jalterix;

import jalterix.EonPath.EonPathException;
import jalterix.EonPath.EonPathMain;
import jalterix.data.AgentChkRemoteLinkEntry;
import jalterix.data.EIObject;
import jalterix.data.EonPathDevStats;
import jalterix.data.EonPathLun;
import jalterix.data.EonPathMultipathDev;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.ProxyErrInfo;
import jalterix.event.Event;
import jalterix.event.EventHandler;
import jalterix.message.CreateAgentCmd;
import jalterix.message.CreateNASCmd;
import jalterix.message.Message;
import jalterix.snapshot.SnapshotCmd;
import jalterix.vds.event.VdsEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.json.JSONException;
import org.json.JSONObject;

import tool.Ipv6Tool;
import tool.Tool;
import tool.Utils;

public class Agent {
	/**
	 * Builds every request packet sent on io and outbandIo; its SSL flag is fixed by the
	 * constructor argument.
	 */
	CreateAgentCmd cmd ;
	public CreateNASCmd nasCmd;
	
	/**
	 * Protocol version offered at login; changeAgentVersion steps it down from 4.0 to 3.5, 3.4 and
	 * 3.2, and getAllComm picks the 64-byte entry layout only while it is still 4.0.
	 */
	byte proMaj = 4;
	byte proMin = 0;
	/**
	 * Byte size of one event record, used as the stride when slicing event replies. The event
	 * readers overwrite it with 152 or 528 and changeAgentVersion sets 60 at 3.2, so each read
	 * changes the stride that later readers such as getVdsEvent and getEventByte use.
	 */
	int EVTSIZE = 152;
	/**
	 * Byte size of one action-log record; getActionLog sets it to 528 before reading.
	 */
	int LOGSIZE = 528;
	byte clientType;
	IOService io;
	/**
	 * Second connection opened by connectOutbandIo; null when there is none. The pass-through
	 * methods and the block file readers try it first and fall back to io on failure.
	 */
	IOService outbandIo = null;
	/**
	 * Direct NAS connection; while null, AgentGetNASString tunnels its CLI text through io
	 * instead, and the RETRY thread keeps trying to create it.
	 */
	NASIOService nIo = null;
	public String outbandIp = "";
	public boolean IO_DOWN = false;
	public boolean IO_CANCEL = false;
	/**
	 * Ends the RETRY loop; reConnectClose sets it before interrupting the thread so the woken loop
	 * sees it and stops.
	 */
	public boolean reConnectStop = false;
	Device device;
	/**
	 * True after lock, forceLock, forceLockOnPrimaryAgent or lockAnyway succeeds, and false after
	 * unLock or a 0x168 reply to a locked command; checkLockStatus loops until it is true.
	 */
	public boolean HASLOCK = false;
	/**
	 * Password index of the last lock call; checkLockStatus and clearActionLog reuse it. It is
	 * assigned before the lock request is sent, so a failed request still changes it.
	 */
	int pwdIndex;
	/**
	 * Thread running RETRY, started by createNASSocket and interrupted by reConnectClose.
	 */
	Thread reConnect;
	
	//Proxy Agent's information
	public byte verMajor;
	/**
	 * verMajor, verMinor and verEngineer hold the agent version from bytes 44 to 46 of the login
	 * reply; checkVersion compares against them.
	 */
	public byte verMinor;
	public byte verEngineer;
	public byte[] pwd;
	/**
	 * Filled by getAgentConfig from the agent's configuration reply.
	 */
	public AgentConfigInfor configInfor;
    public byte supProMaj;
    public byte supProMin;
    /**
     * Device objects rebuilt by setAllCommReply; getAllComm and getBASData clear it first, and
     * close clears it too.
     */
    public ArrayList devices = new ArrayList();
    public boolean useSSL;
	public boolean nasSSL;
    /**
     * curEvtIndex and earliestEvtIndex are set by register, registerOnPrimary and updateEventIndex
     * and reset by clearLog; curActIndex and earliestActIndex are reset by clearActionLog.
     */
    public long curEvtIndex;
    public long earliestEvtIndex;
    public long curActIndex;
    public long earliestActIndex;
    
	public long curEvtIndex_cli;
	public long curActIndex_cli;
    	
    public EventObservable  evtObservable = new EventObservable();
    public ActionObservable  actObservable = new ActionObservable();
    
    /**
     * Event parser built on the device in most constructors; the simple and NAS-only constructors
     * leave it null.
     */
    public EventHandler evtParsing;
	
	public String ip;
	public int port;
	
	/**
	 * Password of the most recent lock; null after a cancelled prompt or a 345 status inside
	 * checkLockStatus, in which case getPassword returns "".
	 */
	public String lockPWD;

	public NotifyHandler handler;
	/**
	 * Output buffer size requested by the multipath listing and statistics commands.
	 */
	public int EonPath_max_output = 0x2000;
    /**
     * Set when byte 48 of the login reply is 1; block readers then use smaller sizes, such as 2048
     * instead of 8192 bytes, 64 KiB instead of 1 MiB, or 5 instead of 10 events.
     */
    public boolean inband = false;
    
    /**
     * Set only by proxyKeyAuthenticate; once true, the pass-through, batch and clearLog methods
     * skip checkLockStatus.
     */
    private boolean useProxyKeyAuthenticate = false;
	
	JPasswordPanel pwdPanel;

	public static final int NASCMD_PORT = 6100;
	public static final int NASCMD_SSL_PORT = 6101;
	
	public static final int NO_TIMEOUT = 0;
	public static final int UTILITY_DEFAULT = 1;
	public static final int UTILITY_RAIDWATCH = 2;
	public static final int UTILITY_CENTRALIZE_MANAGEMENT = 3;
	public static final int UTILITY_SANWATCH = 4;
	public static final int UTILITY_EONPATH = 5;
	
	/**
	 * Entry sizes in a getAllComm reply: 48 bytes under protocols below 4.0 and 64 bytes under
	 * 4.0.
	 */
	public static final int DeviceSizeIPv4 = 48;
	public static final int DeviceSizeIPv6 = 64;

	/**
	 * Remaining lock attempts in checkLockStatus when retryLock is set; reloaded to 10 on each
	 * call.
	 */
	private int retryTimes = 0;
	/**
	 * Device password used by checkLockStatus and loginOutband; forceLock, forceLockOnPrimaryAgent
	 * and authenticate overwrite it with the password that succeeded.
	 */
	private String password = "";
	/**
	 * When true, checkLockStatus retries with the stored password instead of prompting first, and
	 * gives up after ten attempts without throwing.
	 */
	private boolean retryLock = false;

	/**
	 * Set once any command judged by needLock to need the lock is sent; nothing here clears it.
	 */
	public boolean hasPassThroughOp = false;
	
	public static final byte PASS_CMD_TO_SECONDARY = 0x02;
	private boolean vssExistFlag = false;
	
	private Vector tempDBFSettings;
    public LockObject lockObject=new LockObject();
    public LockObject nasLockObject=new LockObject();
	/**
	 * Monitor the RETRY thread holds while it runs and waits on between attempts.
	 */
	public LockObject lockRetry=new LockObject();
	
	/**
	 * Cache for getM209Version; filled on first call, including the fallback value after a
	 * failure.
	 */
	private String m209Version=null;

	/**
	 * Most constructors follow the same steps: store the connection fields, create the
	 * EventHandler for the device, and open io to the address from getConnectIP, so a failed
	 * connect surfaces as IOException here. port is assigned before the IOService is built because
	 * getConnectIP reads this.port for IPv6 targets.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl, Device device) throws IOException
	{
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port);
	}
	
	/**
	 * Same as the first constructor but also stores the device password that checkLockStatus and
	 * loginOutband later use.
	 */
	public Agent(String ip, String password, int port, byte clientType, boolean ssl, Device device) throws IOException
	{
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.password = password;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port);
	}

	/**
	 * Variant that forwards the simple flag to IOService and builds no EventHandler, so evtParsing
	 * stays null.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl, Device device, boolean simple) throws IOException
	{
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		IO_DOWN=false;
		io = new IOService(this,getConnectIP(ip),port, simple);
	}

	/**
	 * Variant that forwards the ses and notify flags to IOService.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl, Device device, boolean ses, boolean notify) throws IOException
	{
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port, ses, notify);
	}
	
	/**
	 * Background retry loop for the direct NAS link. It holds lockRetry throughout; while nIo
	 * exists it waits on that monitor, and while nIo is null and the main socket is open it tries
	 * a new NASIOService. A failed attempt waits up to ten minutes, which releases the monitor,
	 * before the next try. The loop ends only when reConnectStop is seen at the top of an
	 * iteration.
	 */
	class RETRY implements Runnable 
	{
		String cIp;
		Agent nasAgent;
		
		public RETRY(Agent nAgent,String nIp)
		{
			nasAgent=nAgent;
			cIp=nIp;
		}

		@Override
		public void run()
		{
			synchronized(lockRetry){
				while(reConnectStop!=true)
				{
					try { 
						if (nIo!=null)  { 
							Tool.printDebugMsg("Retry_NASConnect thread wait");
							// The wait has no timeout, so the thread sleeps here until lockRetry
							// is notified or the thread is interrupted by reConnectClose.
							lockRetry.wait();
						}
					} catch (InterruptedException e) { 
						Tool.printDebugMsg("Retry_NASConnect InterruptedException:",e);
					}
						
					try 
					{
						// Reconnecting is skipped once the main agent socket is closed, and the
						// loop goes round again.
						if( nIo == null && //retry
							!io.so.isClosed()) 		   //main agent connection still open
					    {
							nIo=new NASIOService(nasAgent,getConnectIP(cIp));
							Tool.printDebugMsg("NASIOService reconnect");
					    }
					}
					catch(Exception ie)//connect fail  wait 10 min
					{
						Tool.printDebugMsg("NASIOService Exception:",ie);
						try {
							Tool.printDebugMsg("NASIOService Exception wait 10 min");
							// 10 * 60 * 1000 ms is ten minutes; an interrupt cuts the wait short
							// and is ignored so reConnectStop can be checked.
							lockRetry.wait(10*60*1000);
						} catch (InterruptedException e) {}
					}
				}
				Tool.printDebugMsg("NASIoservice re-connect thread stop");
			}
		}
	}
	
	/**
	 * Variant that also sets retryLock and the password, so checkLockStatus retries with that
	 * password instead of prompting.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl, Device device, boolean ses, boolean notify, boolean retryLock, String password) throws IOException
	{
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port, ses, notify);

		this.retryLock = retryLock;
		this.password = password;
	}

	/**
	 * Variants without a Device: device stays null, so lock checks guarded by device != null are
	 * skipped and getDeviceUID returns 0.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl) throws IOException, ConnectException
	{
		cmd = new CreateAgentCmd(ssl);
        this.clientType = clientType;
		useSSL = ssl;
		this.ip = ip;
		this.port = port;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port);
	}

	public Agent(String ip, int port, byte clientType, boolean ssl, boolean ses, boolean notify) throws IOException, ConnectException
	{
		cmd = new CreateAgentCmd(ssl);
        this.clientType = clientType;
		useSSL = ssl;
		this.ip = ip;
		this.port = port;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port, ses, notify);
	}
	
	/**
	 * NAS-only variant: builds nasCmd with SSL on and creates no EventHandler.
	 */
	public Agent(String ip, int port, boolean ssl) throws IOException, ConnectException
	{
		cmd = new CreateAgentCmd(ssl);
		nasCmd = new CreateNASCmd(true);
		
		useSSL = ssl;
		this.ip = ip;
		this.port = port;
        IO_DOWN=false;
        io = new IOService(this,getConnectIP(ip),port);
	}
	
	/**
	 * Resolves the name; for an IPv6 address it asks Ipv6Tool for the address to connect to, using
	 * this.port and a 15000 timeout. IPv4 addresses and names that fail to resolve are returned
	 * unchanged, the latter after the stack trace is printed.
	 */
	String getConnectIP(String ip)
	{
		String rc = ip;
		try
		{
			InetAddress addr = InetAddress.getByName(ip);

			if (addr instanceof Inet6Address)
			{
				rc = Ipv6Tool.getConnectIp(ip, this.port, 15000);
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}

		return rc;
	}
	
	public String getIP()
	{
		return ip;
	}
	
	/**
	 * Returns the password of the last lock (lockPWD), which can differ from getDevicePassword's
	 * stored device password after a prompt.
	 */
	public String getPassword()
	{
	    if(lockPWD != null)
	        return lockPWD;
	    else
	        return "";
	}
	
	public String getDevicePassword()
	{
		if (password != null)
		{
			return password;
		}
		else
		{
			return "";
		}
	}
	
	public void setDevicePassword(String password)
	{
		this.password = password;
	}
	
	public IOService getIO()
	{
		return io;
	}
	
	public void setNotifyHandler(NotifyHandler handle)
	{
		handler = handle;
	}

	/**
	 * Refreshes devices through getAllComm and ignores its AgentException; since getAllComm clears
	 * the list first, a failed refresh returns an empty list.
	 */
	public ArrayList getDeviceObjects()
	{
	    try
	    {
	        getAllComm();
	    }
	    catch(AgentException e)
	    {	        
	    }
		return devices;
	}
	
    /**
     * Opens the direct NAS link and starts the RETRY thread whether or not the first connect
     * worked; a failed connect is only logged and leaves nIo null for the thread to retry.
     */
    public void createNASSocket(boolean ssl)
    {
        nasSSL = ssl;
        nasCmd = new CreateNASCmd(nasSSL);
        try
        {
            // these addresses are reached through the local host
            if(ip.equalsIgnoreCase("10.254.254.254") ||
                ip.equalsIgnoreCase("10.254.255.254"))
            {
                // The field ip itself is overwritten, so getIP and the RETRY thread also use the
                // loopback address from now on.
                ip = "127.0.0.1";
            }
            nIo = new NASIOService(this,getConnectIP(ip));
        }
        catch(IOException ie)
        {
            Tool.printDebugMsg("NASIOService IOException "+this.ip,ie);
        }
        // Named after ip as it stands after the rewrite above.
        reConnect=new Thread(new RETRY(this,ip),"Retry_NASConnect_"+ip);
        reConnect.start();
    }
	
	/**
	 * Builds the 8-byte request block for reading one configuration page: the op field in bytes
	 * 2–3 set to 2, a flag in byte 5, and page and subpage in bytes 6 and 7. getPageData sends it,
	 * and needLock reads its op and so takes case 2.
	 */
	public byte[] getControllerConfig(int page, int subpage)
	{
		byte[] rc = new byte[8];
		
		rc[0] = 0x00;
		rc[1] = 0x01;
		Tool.setValue(rc, 1, 2, 2);
		// Only page 0/subpage 0 and page 5/subpage 2 get byte 5 set to 1; every other page leaves
		// it 0.
		if((page == 0 && subpage == 0) || (page==5&&subpage==2))
		{
			rc[5] = 1;
		}
		rc[6] = (byte)page;
		rc[7] = (byte)subpage;
		return rc;
	}
	
	/**
	 * Reads one config page. The reply is instantiated as class
	 * jalterix.data.PAGE<page><subpage>; for example, page 1, subpage 8 gives PAGE18. Data
	 * starts at offset 52. If the class is missing, the error is only printed and null is
	 * returned.
	 */
	public synchronized EIObject getPageData(int deviceID, int page, int subpage, int size) throws AgentException, EIException
	{
		byte[] outputData = new byte[size + 12];
		byte[] IPB = getControllerConfig(page, subpage);
		// needLock judges the same request block, so the lock decision follows the op written by
		// getControllerConfig.
		boolean lock = needLock(IPB);
		
		if (lock)
		{
			hasPassThroughOp = true;
		}
		
		// Judge if lock is needed
        if (!useProxyKeyAuthenticate) 
        {
			// Skipped when the session used proxyKeyAuthenticate or there is no device.
			if(lock && device != null)
	        	checkLockStatus(deviceID);
	    }
		
		Message msg = null;
		
        //send selected , then return message
        byte[] pack = cmd.ndPassThrough( IPB, outputData.length, deviceID, lock);
        // funcCode is set from bytes 2–3 of the request block before sending.
        io.funcCode = Tool.getInt(IPB, 2, 2);
		msg = io.sendAndReceive( pack);
        msg.chkStatus();
		// The reply from byte 40 is cut to the shorter of the reported input size and the buffer,
		// which was sized size + 12.
		System.arraycopy(msg.data, 40, outputData, 0, Math.min(msg.getInputSize(), outputData.length));
        int op = Tool.getInt(outputData, 2, 2);
        int status = Tool.getInt(outputData, 4, 2);
        int addstatus = Tool.getInt(outputData, 6, 2);
        int reqId=Tool.getInt(msg.data, 12, 4);
        // A nonzero status inside the returned block is only logged with a hex dump, not thrown.
        if(status != 0)
        {
        	String buffer = "EI command code:0x" + Integer.toHexString(op) + " response error status:(" + status + "," + addstatus + ")" +
        							" request Id:(" + reqId + ")";
            Tool.printHexBytes(msg.data, buffer);
        }
        msg.chkStatus();
		
		EIObject rc = null;
		try
		{
			String pageclass = "jalterix.data.PAGE" + page + subpage;
			Class cl = this.getClass().getClassLoader().loadClass(pageclass);
			rc = (EIObject)cl.newInstance();
			
			// The page object gets getInputSize() - 8 bytes starting at byte 52; a missing class
			// or a failed copy is only printed and leaves rc null, so callers must check for null.
			byte[] soc = new byte[msg.getInputSize() - 8];
			System.arraycopy(msg.data, 52, soc, 0, soc.length);
			rc.source = soc;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Lists devices from 16-byte entries starting at byte 40; each entry holds the device id, uid,
	 * IP, port and an SSL byte. For each uid it also reads pages 1/8 and 1/9 with
	 * getDevicePageData to fill model, controller name and firmware text; any failure there leaves
	 * those strings empty but still adds the entry.
	 */
	public synchronized ArrayList getAllDevices(int type) throws AgentException, EIException, IOException, ConnectException
	{	
		ArrayList rc = new ArrayList();
		
		Message msg = io.sendAndReceive( cmd.getAllDevices(type));
		msg.chkStatus();
				
		// The loop stops 4 bytes before the end so the trailing 4 bytes are never taken as an
		// entry; the second entry starts at 56 and the third at 72.
		for(int i = 40; i < msg.data.length - 4; i += 16)
		{
			int deviceID = Tool.getInt(msg.data, i, 4);
			int uid = Tool.getInt(msg.data, i + 4, 4);
			String ip = Tool.getIPString(msg.data, i + 8);
			int port = Tool.getInt(msg.data, i + 12, 2);
			// SSL is on only when the byte is exactly 1.
			boolean ssl = Tool.getInt(msg.data, i + 14, 1) == 1;
			String modelName = "";
			String ctlrName = "";
			String fw = "";
			
			try
			{
				PAGE18 p18 = (PAGE18)getDevicePageData(uid, 1, 8);
				
				if(p18 != null)
				{
					modelName = p18.getModelName();
					ctlrName = p18.getControllerName();
				}
				
				PAGE19 p19 = (PAGE19)getDevicePageData(uid, 1, 9);
				
				if(p19 != null)
				{
					fw = p19.getExFwWithNoInter();
				}				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try 
			{
                rc.add(new DeviceEntry(ip, port, deviceID, uid, ssl, modelName, ctlrName, fw, false, true));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Tool.printDebugMsg(ex);
			}
		}

		return rc;
	}
	
	/**
	 * Registers a primary address and port with the agent; a failing status is thrown.
	 */
	public synchronized void addPrimaryIP(String ip, int port) throws AgentException
    {
		Message msg = io.sendAndReceive( cmd.addPrimary( ip, port));
		msg.chkStatus();
    }
	
	//Multicast a "Get All HBA" notification
	public synchronized void sendGetAllHbaNotify()
	{
		byte[] data = new byte[1024];

		try
		{
			MulticastSocket so = new MulticastSocket(58631);
			InetAddress iadr = InetAddress.getByName("224.224.224.224");
			so.setInterface(InetAddress.getLocalHost());
			so.joinGroup(iadr);
			
			Tool.setValue(data, 250, 0, 1);
			Tool.setValue(data, 174, 1, 1);
			Tool.setValue(data, 1, 2, 1);
			Tool.setValue(data, 0, 3, 1);

			// Only the first 4 bytes of the 1024-byte buffer are sent; any failure, including
			// joining the group, is only printed.
			DatagramPacket packet = new DatagramPacket(data, 4, iadr, 58631);
			so.send(packet);
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Requests an authentication key for the password and index. The reply holds a length byte at
	 * 40 and the key bytes from 44.
	 */
	public synchronized BigInteger getProxyAuthenticateKey(String pwd, int index) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.getAuthenticateKey(pwd, index));
		msg.chkStatus();
		
		byte[] val = new byte[Tool.getInt(msg.data, 40, 1)];
		System.arraycopy(msg.data, 44, val, 0, val.length);
		// The bytes are reversed before BigInteger, which reads big-endian; e.g. bytes 01 02 03
		// become 03 02 01, the value 0x030201. A leading byte with its top bit set gives a
		// negative value. proxyKeyAuthenticate reverses them back.
		val = Tool.reverse(val);
		
		return new BigInteger(val);
	}
	
	/**
	 * Same reflection scheme as getPageData, but sent as a device-page request by uid with no lock
	 * check, and the page data is copied from byte 48.
	 */
	public synchronized EIObject getDevicePageData(int uid, int page, int subpage) throws AgentException
	{	
		Message msg = io.sendAndReceive( cmd.getDevicePage( uid, page, subpage));
		msg.chkStatus();

		EIObject rc = null;
		try
		{
			String pageclass = "jalterix.data.PAGE" + page + subpage;
			Class cl = this.getClass().getClassLoader().loadClass(pageclass);
			rc = (EIObject)cl.newInstance();
			
			byte[] soc = new byte[msg.getInputSize() - 8];
			System.arraycopy(msg.data, 48, soc, 0, soc.length);
			rc.source = soc;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * The payload length is read from bytes 20–23 of the reply, and that many bytes from byte 40
	 * go to ProxyErrInfo.
	 */
	public synchronized ProxyErrInfo getDeviceErrInfo(int major, int minor, int infoType) throws AgentException, IOException, ConnectException, EIException
	{
		Message msg = io.sendAndReceive(cmd.getDeviceErrInfo(major, minor, infoType));
		msg.chkStatus();

		int inputSize = Tool.getInt(msg.data, 20, 4);
		byte[] soc = new byte[inputSize];
		System.arraycopy(msg.data, 40, soc, 0, soc.length);
		ProxyErrInfo proxyErrInfo = new ProxyErrInfo(soc, this);
		
		return proxyErrInfo;
	}

	/**
	 * Steps the offered protocol down one notch: 4.0 to 3.5, 3.5 to 3.4, and 3.4 to 3.2, which
	 * also shrinks EVTSIZE to 60. At 3.2 or any other value nothing changes.
	 */
	private void changeAgentVersion()
	{
		if(proMaj == 4 && proMin == 0)
		{
			proMaj = 3;
			proMin = 5;
		}
		else if(proMaj == 3 && proMin == 5)
		{
			proMin = 4;
		}
		else if(proMaj == 3 && proMin == 4)
		{
			proMin = 2;
			EVTSIZE = 60;
		}
	}
	
	/**
	 * Logs in, walking proMaj/proMin down until the agent accepts. Each pass sends login with the
	 * local socket address; status 0x15b steps the version down and resends, any other failure is
	 * thrown. For an out-of-band agent (reply byte 48 not 1) at protocol 4 or above, a miscInfo(2,
	 * 0, 0) probe must also succeed, otherwise the version steps down and login is sent again.
	 * Version and support fields are read from the accepted reply.
	 */
	public void login() throws AgentException
	{	
		boolean needRetry = true;
		Message msg = null;
		Message mistInfoMsg = null;
		
		while(needRetry)
		{
			msg = io.sendAndReceive(cmd.login(clientType, proMaj, proMin, io.getSockInfo().getLocalAddress().getAddress()));
			
			try
			{
				msg.chkStatus();
				
				// Byte 48 of the login reply is 1 for an in-band connection; that flag decides
				// whether the probe below runs.
				inband = (msg.data[48] == 1);
				
				if(!inband && proMaj >= 4)
				{
					//Add an extra check for the self-define command as version check
					mistInfoMsg = io.sendAndReceive(cmd.miscInfo(2, 0, 0));
					
					try
					{
						mistInfoMsg.chkStatus();
					}
					catch(AgentException ex)
					{
						changeAgentVersion();
						// continue resends login at the version lowered by changeAgentVersion.
						continue;
					}
				}
				
				needRetry = false;
			}
			catch(AgentException e)
			{
				if(e.status == 0x15b)
				{
					changeAgentVersion();
					continue;
				}
				
				throw e;
			}
		}
		
		// The probe is sent once more after the loop; failing it steps down and calls login
		// recursively, and the fields below are then read from this call's reply.
		if(!inband && proMaj >= 4)
		{
			//Add an extra check for the self-define command as version check
			mistInfoMsg = io.sendAndReceive(cmd.miscInfo(2, 0, 0));
			try
			{
				mistInfoMsg.chkStatus();
			}
			catch(AgentException ex)
			{
				changeAgentVersion();
				login();
			}
		}
		// Reply layout: supported protocol at bytes 40–41, agent version at 44–46, in-band flag at
		// 48.
		supProMaj = msg.data[40];
    	supProMin = msg.data[41];
    	verMajor = msg.data[44];
    	verMinor = msg.data[45];
    	verEngineer = msg.data[46];
    	inband = (msg.data[48] == 1);
    	Tool.printDebugMsg("Agent version:" + verMajor + "." + verMinor + (byte)(64 + verEngineer));
    	Tool.printDebugMsg("Agent Support Protocol:" + supProMaj + "." + supProMin);
	}
	
	 /**
	  * Logs in on outbandIo and does nothing when it is null. If the reply marks the link as
	  * in-band (byte 48 equal to 1) it returns at once without authenticating. Otherwise, at
	  * protocol 4 or above, the miscInfo probe must pass, stepping the version down on failure,
	  * and the stored password is then sent with authenticate for device.deviceID.
	  */
	 public void loginOutband() throws AgentException
    {	
	     boolean needRetry = true;
	     Message msg = null;
	     Message mistInfoMsg = null;
	     Message msgGetAuth = null;
	     
	     if(outbandIo == null) return;
	     
	     while(needRetry)
	     {
	    	 msg = outbandIo.sendAndReceive(cmd.login(clientType, proMaj, proMin, outbandIo.getSockInfo().getLocalAddress().getAddress()));		      
	    	 try
		     {
		    	 msg.chkStatus();
		    	 
		    	 if(msg.data[48] != 1) //not outband
		    	 {
			    	 if(proMaj >= 4)
				     {
		                  //Add an extra check for the self-define command as version check
		                  mistInfoMsg = outbandIo.sendAndReceive(cmd.miscInfo(2, 0, 0));
				             
		                  try
			              {
			            	  mistInfoMsg.chkStatus();
			              }
			              catch(AgentException ex)
			              {
				              // A failed probe steps the version down and resends login.
				              changeAgentVersion();
				              continue;
			              }
		              }
		    		 
		    		  needRetry = false;
		    		  continue;
		    	  }
		    	  else //outband
		    	  {
		    		  // Returns without the authenticate step below.
		    		  return;
		    	  }
		     }
	         catch(AgentException e)
		     {
		    	 // Status 0x15b is swallowed and login is resent without changing the version; any
		    	 // other status is thrown.
		    	 if(e.status != 0x15b)
		    	 {
		    		throw e;
		    	 }
		     }
		} //while(needRetry)
	    
	    // device.deviceID is dereferenced here, so this path needs a device.
	    msgGetAuth = outbandIo.sendAndReceive(cmd.authenticate(password, device.deviceID));
	    msgGetAuth.chkStatus();
	    
	    Tool.printDebugMsg("Agent version:" + verMajor + "." + verMinor + (byte)(64 + verEngineer));
    	Tool.printDebugMsg("Agent Support Protocol:" + supProMaj + "." + supProMin);
    }
		
	/**
	 * Formats the currently offered protocol, e.g. "3.5" after one step down from 4.0.
	 */
	public String getVersion()
	{
		return new String(proMaj + "." + proMin);
	}
	
	/**
	 * Asks the agent once for a product and version triple and caches "product.major.minor";
	 * product is the 2-byte value at 44, major and minor are bytes 46 and 47. A failed request is
	 * printed and caches "0.0.0", so it is not asked again.
	 */
	public String getM209Version()
	{
		if (m209Version == null)
		{
			int product = 0;
			byte maj = 0, min = 0;
			
			try
			{
				Message msg = io.sendAndReceive(cmd.getVersion(device.deviceID));
				msg.chkStatus();
				
				product = Tool.getInt(msg.data, 44, 2);
				maj = msg.data[46];
				min = msg.data[47];
				
				m209Version = new String(product + "." + maj + "." + min);
			}
			catch (AgentException e)
			{
				e.printStackTrace();
				m209Version = new String("0.0.0");
			}
		}
		
		return m209Version;
	}

	//0:equal; 1:agent > in; -1:agent < in
	public long checkVersion(int major, int minor, int engineer)
	{
		// Packs each version as major << 16 + minor << 8 + engineer, e.g. 3.5.2 gives 0x030502,
		// and compares the two numbers; the agent fields are Java bytes, so they sign-extend
		// before packing.
		long in = (major << 16) + (minor << 8) + engineer;
		long ver = (verMajor << 16) + (verMinor << 8) + verEngineer;
		
		return in == ver ? 0 : ver > in ? 1 : -1;
	}

	public void logout() throws AgentException
	{		
		Message msg = io.sendAndReceive( cmd.logout());
		msg.chkStatus();
	}
	
	/**
	 * Sends alive with onlySend, which does not wait for a reply.
	 */
	public void alive() throws AgentException
	{
		io.onlySend(cmd.alive());
	}
	
	/**
	 * Appends one Device per entry of deviceSize bytes from byte 40, stopping 4 bytes before the
	 * end. Byte 0 of an entry is the path, byte 1 the type, bytes 4–7 the device id, and the uid
	 * sits at 36 for 48-byte entries or 52 for 64-byte entries. Example: the second 64-byte entry
	 * starts at 104, so its uid is read at 156. Existing entries are not cleared here.
	 */
	public void setAllCommReply(Message msg,int deviceSize)
	{
		for(int i = 40; i < msg.data.length - 4; i += deviceSize)
		{
			int deviceID = Tool.getInt(msg.data, i + 4, 4);
			int uid = Tool.getInt(msg.data, i + ((deviceSize == DeviceSizeIPv6)?52:36), 4);
			Device device = new Device(uid, deviceID,this);
			devices.add(device);
			device.path = msg.data[i];
			device.type = msg.data[i + 1];
		}
	}

	/**
	 * Rebuilds devices from the agent's communication list; the list is cleared before sending, so
	 * a failed request leaves it empty.
	 */
	public void getAllComm() throws AgentException
	{	
		devices.clear();
		
		Message msg = io.sendAndReceive( cmd.getAllComm());
		msg.chkStatus();

		// Only protocol 4.0 replies with 64-byte entries; all lower versions use 48 bytes.
		if(proMaj == 4 && proMin == 0)
		{
			setAllCommReply(msg,DeviceSizeIPv6);
		}
		else
		{
			setAllCommReply(msg,DeviceSizeIPv4);
		}
	}
	
	/**
	 * Returns the uid of the first entry only, at the same uid offsets as setAllCommReply;
	 * connectOutbandIo compares it to the device's uid.
	 */
	public int setAllCommReplyOutband(Message msg,int deviceSize)
	{
		int deviceID = Tool.getInt(msg.data, 40 + 4, 4);
		int uid = Tool.getInt(msg.data, 40 + ((deviceSize == DeviceSizeIPv6)?52:36), 4);
		
		return uid;
	}
	
	/**
	 * Same request as getAllComm on outbandIo, which must be non-null.
	 */
	public int getAllCommOutband() throws AgentException
	{	
		Message msg = outbandIo.sendAndReceive( cmd.getAllComm());
		msg.chkStatus();

		if(proMaj == 4 && proMin == 0)
		{
			return setAllCommReplyOutband(msg,DeviceSizeIPv6);
		}
		else
		{
			return setAllCommReplyOutband(msg,DeviceSizeIPv4);
		}
	}

	/**
	 * Count of BatchEICmd calls; totalCmdCount also grows there.
	 */
	public int BatchEICmdCount = 0;
	
	public void BatchEICmd(byte[] IPB, byte[] outputData, int deviceID) throws AgentException
	{
		// lock is fixed at false, so no lock check runs and the packet carries no lock flag.
		boolean lock = false;
		
		// Judge if lock is needed
        if (!useProxyKeyAuthenticate) 
        {
			if(lock && device != null)
	        	checkLockStatus(deviceID);
	    }
		
		Message msg = null;
		
        //send selected , then return message
        byte[] pack = cmd.BatchEICmd( IPB, outputData.length, deviceID, lock);
        
        // Both counters rise before sending, so failed sends are counted too.
        BatchEICmdCount ++;
		 totalCmdCount ++;
       
        msg = io.sendAndReceive( pack);
        
        msg.chkStatus();
		
			System.arraycopy(msg.data, 40, outputData, 0, Math.min(msg.getInputSize(), outputData.length));
	        int op = Tool.getInt(outputData, 2, 2);
	        int status = Tool.getInt(outputData, 4, 2);
	        int addstatus = Tool.getInt(outputData, 6, 2);
	        int reqId=Tool.getInt(msg.data, 12, 4);
	        // A nonzero status in the returned block is only logged.
	        if(status != 0)
	        {
	        	String buffer = "EI command code:0x" + Integer.toHexString(op) + " response error status:(" + status + "," + addstatus + ")" +
						" request Id:(" + reqId + ")";
	            Tool.printHexBytes(msg.data, buffer);
	        }
	}
	
	/**
	 * Like BatchEICmd but with lock fixed at true, so a device-bound, non-proxy session first
	 * acquires the controller lock; hasPassThroughOp is not touched.
	 */
	public void BatchEIObj(int ObjectType,int subObjectType,byte[] IPB, byte[] outputData, int deviceID) throws AgentException
	{
		boolean lock = true;
		
		// Judge if lock is needed
        if (!useProxyKeyAuthenticate) 
        {
			if(lock && device != null)
	        	checkLockStatus(deviceID);
	    }
		
		Message msg = null;
		
        //send selected , then return message
        byte[] pack = cmd.BatchEIObj(ObjectType,subObjectType,IPB, outputData.length, deviceID, lock);
       
        msg = io.sendAndReceive( pack);
        msg.chkStatus();
		
			System.arraycopy(msg.data, 40, outputData, 0, Math.min(msg.getInputSize(), outputData.length));
	        int op = Tool.getInt(outputData, 2, 2);
	        int status = Tool.getInt(outputData, 4, 2);
	        int addstatus = Tool.getInt(outputData, 6, 2);
	        int reqId=Tool.getInt(msg.data, 12, 4);
	        if(status != 0)
	        {
	        	String buffer = "EI command code:0x" + Integer.toHexString(op) + " response error status:(" + status + "," + addstatus + ")" +
						" request Id:(" + reqId + ")";
	            Tool.printHexBytes(msg.data, buffer);
	        }
	}
	
	/**
	 * Check the link status of current controller following Snapshot Manual under Snapshot command. <p>
	 * It will return a serial number for the user to get the link status of current controller later.
	 * 
	 * @param deviceID
	 * @param timeOut	timeout of this detection.
	 * @param srcVec	source IPv4 addresses vector
	 * @param trgVec	target IPv4 addresses vector in order.
	 * @param primary	test primary controller or not
 	 * 
	 * @return returned SNMP_UID, will be used to get later link status
	 * 
	 * @throws AgentException
	 */
	public int checkLinkStatus_new(int deviceID, short timeOut, Vector<String> srcVec, Vector<String> trgVec, boolean primary) throws AgentException
	{
		// bitFlag 0 starts a new test; checkLinkStatus_new_abort sends the same request with
		// bitFlag 1. Both return the 4-byte number at reply byte 44.
		byte addSrcAutoIpFlag=0, bitFlag=0;
		byte[] pack = cmd.CheckLinkStatus(deviceID, addSrcAutoIpFlag, bitFlag, timeOut, (short)(srcVec.size()), (short)(trgVec.size()), srcVec, trgVec, primary);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
		
		int serialNum = Tool.getInt(msg.data, 40 + 4, 4);
		return serialNum;
	}
	
	/**
	 * Abort the link test .
	 * 
	 * @param deviceID
	 * @param timeOut	timeout of this detection.
	 * @param srcVec	source IPv4 addresses vector
	 * @param trgVec	target IPv4 addresses vector in order.
	 * @param primary	test primary controller or not
 	 * 
	 * @return returned SNMP_UID
	 * 
	 * @throws AgentException
	 */
	public int checkLinkStatus_new_abort(int deviceID, short timeOut, Vector<String> srcVec, Vector<String> trgVec, boolean primary) throws AgentException
	{
		byte addSrcAutoIpFlag=0, bitFlag=1;
		byte[] pack = cmd.CheckLinkStatus(deviceID, addSrcAutoIpFlag, bitFlag, timeOut, (short)(srcVec.size()), (short)(trgVec.size()), srcVec, trgVec, primary);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
		
		int serialNum = Tool.getInt(msg.data, 40 + 4, 4);
		return serialNum;
	}
	
	/**
 	 * Get the link status of current controller following Snapshot Manual under Snapshot command.
 	 * 
	 * @param deviceID
	 * @param serialNum		the serial number from checkLinkStatus_new 
	 * 
	 * @return	link status
	 * 
	 * @throws AgentException
	 */
	public int checkLinkStatus_query(int deviceID, int serialNum, boolean primary) throws AgentException
	{
		// The query reuses the check command with the serial number in place of the flags and
		// empty address lists; the status comes from the 2-byte field at reply byte 50.
		byte[] pack = cmd.CheckLinkStatus(deviceID, serialNum, (short)0, (short)0, (short)0, (short)0, null, null, primary);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
		
		int status = Tool.getInt(msg.data, 40 + 10, 2);
		
		return status;
	}


	/**
	 * Check remote device link status
	 * @param deviceID
	 * @param remoteCtlrUID			controller uid to be checked
	 * @param timeoutSec			in second
	 * @param continueIfFail		continue to check next pair if first one fails
	 * @param sendFromPrimary		use primary to send
	 * @return serial number of the check
	 * @throws AgentException
	 */
	public int checkRemoteLinkStatus_new(int deviceID, int remoteCtlrUID, int timeoutSec, int testCount, int outstandCount, boolean isRemotePrimary, boolean continueIfFail, boolean sendFromPrimary) throws AgentException
	{
		// flag selects the action for CheckRemoteLinkStatus: 0 starts a check here, 1 queries and
		// 2 aborts. The serial number comes back at reply byte 44.
		byte flag = 0;
		
		byte[] pack = cmd.CheckRemoteLinkStatus(flag, deviceID, remoteCtlrUID, 0, timeoutSec, testCount, outstandCount, isRemotePrimary, continueIfFail, sendFromPrimary);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
		
		int sn = Tool.getInt(msg.data, 40 + 4, 4);
		Tool.getInt(msg.data, 40 + 14, 1); //count
		Tool.getInt(msg.data, 40 + 15, 1); //size
		return sn;
	}
	
	/**
	 * Abort remote link check
	 * @param deviceID
	 * @param sn
	 * @param sendFromPrimary
	 * @throws AgentException
	 */
	public void checkRemoteLinkStatus_abort(int deviceID, int sn, boolean sendFromPrimary) throws AgentException
	{
		// Abort sends flag 2 with the serial number; the other test parameters are zeros or fixed
		// defaults.
		byte flag = 2;
		
		byte[] pack = cmd.CheckRemoteLinkStatus(flag, deviceID, 0, sn, 0, 0, 0, true, true, sendFromPrimary);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
		
		Tool.getInt(msg.data, 40 + 14, 1); //count
		Tool.getInt(msg.data, 40 + 15, 1); //size
	}
	
	//returns status and report entry list
	public class remoteLinkStatusReturn
	{
		/**
		 * Result of checkRemoteLinkStatus_query: the 2-byte status and any parsed report entries.
		 */
		public int retStatus;
		public ArrayList<AgentChkRemoteLinkEntry> reportEntrys;
		
		public remoteLinkStatusReturn(int retStatus, ArrayList<AgentChkRemoteLinkEntry> reportEntrys)
		{
			this.retStatus = retStatus;
			this.reportEntrys = reportEntrys;
		}
		
		public int getRetStatus()
		{
			return retStatus;
		}
		
		public ArrayList<AgentChkRemoteLinkEntry> getReportEntrys()
		{
			return reportEntrys;
		}
	}

	/**
	 * Query remote detect status
	 * @param deviceID
	 * @param sn
	 * @param sendFromPrimary
	 * @return
	 * @throws AgentException
	 */
	public remoteLinkStatusReturn checkRemoteLinkStatus_query(int deviceID, int sn, boolean sendFromPrimary) throws AgentException
	{
		// Query is flag 1. Entries are parsed only for status 1, 2 or 3; any other status returns
		// an empty list.
		byte flag = 1;
		
		byte[] pack = cmd.CheckRemoteLinkStatus(flag, deviceID, 0, sn, 0, 0, 0, true, true, sendFromPrimary);
		
		ArrayList<AgentChkRemoteLinkEntry> reportEntrys = new ArrayList<AgentChkRemoteLinkEntry>();
		
		Message msg = io.sendAndReceive(pack);
		msg.chkStatus();
		
		int status = Tool.getInt(msg.data, 40 + 10, 2);
		if (status == 1 || status == 2 || status == 3)
		{
			int count = Tool.getInt(msg.data, 40 + 14, 1); //count
			int entry_size = Tool.getInt(msg.data, 40 + 15, 1); //size
			
			for (int j = 0; j < count; j++)
			{
				// Entries start at byte 56 with the size given by byte 55; e.g. count 2 and size
				// 24 read entries at 56 and 80.
				int off = 40 + 16 + j * entry_size;
				AgentChkRemoteLinkEntry entry = new AgentChkRemoteLinkEntry(Tool.getByte(msg.data, off, entry_size), device);
				reportEntrys.add(entry);
			}
		}
		
		return new remoteLinkStatusReturn(status, reportEntrys);
	}
	
	/**
 	 * Set dummy assign by IPs to remote device. <p>
 	 * 
	 * @param deviceID
	 * @param sendToPrimaryCtlr		the command is issued by primary or secondary ctlr
	 * @param srcIPCnt				count of source IPv4 addresses
	 * @param srcVec				source IPv4 addresses vector
	 * @param sendFromPrimary		command sent by primary or secondary ctlr
	 * 
	 * @throws AgentException
	 */
	public void setDummyAssignByIPs(int deviceID, boolean sendToPrimaryCtlr, int srcIPCnt, Vector<String> srcVec, boolean sendFromPrimary) throws AgentException
	{
		// Sends the dummy assignment request; only a failing status is reported.
		byte[] pack = cmd.SetDummyAssignToRemoteByIPs(deviceID, sendToPrimaryCtlr, srcIPCnt, srcVec, sendFromPrimary);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
	}
	
	/**
	 * Synchronize SMP
	 * @param typeAsync
	 * @param SMPUid
	 * @param srcBASUid
	 * @param srcBATUid
	 * @param targetBASUid
	 * @param targetBATUid
	 * @param deviceID
	 * @throws AgentException
	 */
	public void syncSMP(int typeAsync, long SMPUid, long srcBASUid, long srcBATUid, long targetBASUid, long targetBATUid, 
						 int deviceID) throws AgentException
	{				
		// Sends the SMP sync request with the given ids; only the reply status is checked.
		byte[] pack = cmd.Sync_SMP(typeAsync, SMPUid, srcBASUid, srcBATUid, targetBASUid, targetBATUid, deviceID);
		Message msg = io.sendAndReceive( pack);
		msg.chkStatus();
	}

	public int ndPassThroughCmdCount = 0;
	public int totalCmdCount = 0;
	
	// to avoid threads block when sending a new format EIPB to an old FW, the utility will send it through out-band first.
	public void ndPassThrough(byte[] IPB, byte[] outputData, int deviceID) throws AgentException
	{
		// Sends one request block and copies the reply into outputData, retrying across the two
		// links. needLock decides whether a lock is needed; if so, and the session is not
		// proxy-authenticated and has a device, checkLockStatus runs and the send goes in-band.
		// Otherwise it goes out-of-band first when outbandIo exists. A failed out-of-band send or
		// status drops to in-band, a 0x168 status clears HASLOCK and loops to lock again, and any
		// other in-band failure is thrown.
		boolean lock = needLock(IPB);
		
		if (lock)
		{
			hasPassThroughOp = true;
		}
		
		// Starts true so the first pass prefers outbandIo; the lock check below and each
		// out-of-band failure turn it off for the remaining passes.
		boolean sendOutband = true;
		
		Message msg = null;
		
		while (true)
		{
			// Judge if lock is needed
	        if (!useProxyKeyAuthenticate) 
	        {
				if(lock && device != null)
				{
		        	checkLockStatus(deviceID);
		        	//so just send through inband
		        	sendOutband = false;
				}
		    }
			
	        byte[] pack;
	        
	        // This overload reads device.support348FW without a null check, so it needs a device.
	        if (device.support348FW)
	        {
	        	// With 348 support the packet carries the computed lock need; otherwise it carries
	        	// the current HASLOCK.
	        	pack = cmd.ndPassThrough( IPB, outputData.length, deviceID, lock);
	        }
			else
			{
	        	// without 348 firmware support, pass the current lock state
	        	pack = cmd.ndPassThrough( IPB, outputData.length, deviceID, HASLOCK);
			}
	        
	        byte[] agentCmd = pack;
	        
			if (sendOutband && outbandIo != null)
			{
				try
				{
					outbandIo.funcCode = Tool.getInt(IPB, 2, 2);
					msg = outbandIo.sendAndReceive(pack);
					sendOutband = true;
				}
				catch (AgentException ae)
				{
					// A send failure on outbandIo retries the same request in-band.
					sendOutband = false;
					continue;
				}
			}
	        else
	        {
				// funcCode is set from bytes 2–3 of the request block before each send.
				io.funcCode = Tool.getInt(IPB, 2, 2);
	        	msg = io.sendAndReceive( pack);
	        }
	        	
			try
			{
				// chkStatus throws for a failed agent status; a nonzero status inside the returned
				// block is only logged below.
				msg.chkStatus();
		        
					System.arraycopy(msg.data, 40, outputData, 0, Math.min(msg.getInputSize(), outputData.length));
			        int op = Tool.getInt(outputData, 2, 2);
			        int status = Tool.getInt(outputData, 4, 2);
			        int addstatus = Tool.getInt(outputData, 6, 2);
			        int reqId=Tool.getInt(msg.data, 12, 4);
			        if(status != 0)
			        {
			        	String buffer = "EI command code:0x" + Integer.toHexString(op) + " response error status:(" + status + "," + addstatus + ")" +
										" request Id:(" + reqId + ")";
			            Tool.printHexBytes(msg.data, buffer);
			        }
				
				// got response, out loop
				return;
			}
			catch (AgentException ex)
			{
				// Status 0x168 clears HASLOCK and forces lock to true, so the next pass runs
				// checkLockStatus and resends in-band. Trace: the out-of-band send fails, the
				// in-band reply is 0x168, and the third pass locks and resends in-band.
				if (ex.status == 0x168)
				{
			        HASLOCK = false;
			        lock = true;
					continue;
				}
				else if (sendOutband) //sending out-band has exception
				{
					// A failed status from outbandIo is retried in-band.
					sendOutband = false;
					continue;
				}
				// real exception, throw out
				else
					throw ex;
			}
		}
		
	}
	
	/**
	 * Same retry scheme as the overload above, but the block length is passed explicitly, the copy
	 * is bounded by output_len instead of the buffer length, and device may be null.
	 */
	public void ndPassThrough(byte[] IPB_buf, int IPB_len, byte[] outputData, int output_len, int deviceID) throws AgentException
	{
		boolean lock = needLock(IPB_buf);
		
		if (lock)
		{
			hasPassThroughOp = true;
		}
		
		boolean sendOutband = true;
		
		Message msg = null;
		
		while (true)
		{
			// Judge if lock is needed
	        if (!useProxyKeyAuthenticate) 
	        {
				if(lock && device != null)
				{
		        	checkLockStatus(deviceID);
		        	//so just send through inband
		        	sendOutband = false;
				}
		    }
			
	        byte[] pack;
	        
	        if ((device != null) && device.support348FW)
	        {
	        	pack = cmd.ndPassThrough( IPB_buf, IPB_len, outputData.length, deviceID, lock);
	        }
			else
			{
	        	// without 348 firmware support, pass the current lock state
	        	pack = cmd.ndPassThrough( IPB_buf, IPB_len, outputData.length, deviceID, HASLOCK);
			}
	        
	        byte[] agentCmd = pack;
	        
			if (sendOutband && outbandIo != null)
			{
				try
				{	
					outbandIo.funcCode = Tool.getInt(IPB_buf, 2, 2);
					msg = outbandIo.sendAndReceive(pack);
					sendOutband = true;
				}
				catch (AgentException ae)
				{
					sendOutband = false;
					continue;
				}
			}
			else
			{	
				io.funcCode = Tool.getInt(IPB_buf, 2, 2);
				msg = io.sendAndReceive( pack);
			}
	        	
			try
			{
				msg.chkStatus();
		        
					// output_len must not exceed outputData.length, or the copy throws.
					System.arraycopy(msg.data, 40, outputData, 0, Math.min(msg.getInputSize(), output_len));
			        int op = Tool.getInt(outputData, 2, 2);
			        int status = Tool.getInt(outputData, 4, 2);
			        int addstatus = Tool.getInt(outputData, 6, 2);
			        int reqId=Tool.getInt(msg.data, 12, 4);
			        if(status != 0)
			        {
			        	String buffer = "EI command code:0x" + Integer.toHexString(op) + " response error status:(" + status + "," + addstatus + ")" +
										" request Id:(" + reqId + ")";
			            Tool.printHexBytes(msg.data, buffer);
			        }
				
				// got response, out loop
				return;
			}
			catch (AgentException ex)
			{
				if (ex.status == 0x168)
				{
			        HASLOCK = false;
			        lock = true;
					continue;
				}
				else if (sendOutband) //sending out-band has exception
				{
					sendOutband = false;
					continue;
				}
				// real exception, throw out
				else
					throw ex;
			}
		}
		
	}
	
	//to indicate primary or secondary controller using this API
	public void ndPassThrough(byte[] IPB, byte[] outputData, int deviceID, byte primaryOrSecondary) throws AgentException
	{
		// Same retry scheme as the first overload, forwarding primaryOrSecondary to the packet
		// builder; device must be non-null here as well.
		boolean lock = needLock(IPB);
	
		if (lock)
		{
			hasPassThroughOp = true;
		}
		
		boolean sendOutband = true;
		
		Message msg = null;
		
		while (true)
		{
			// Judge if lock is needed
	        if (!useProxyKeyAuthenticate) 
	        {
				if(lock && device != null)
				{
		        	checkLockStatus(deviceID);
		        	//so just send through inband
		        	sendOutband = false;
				}
		    }
			
	        byte[] pack;
	        
	        if (device.support348FW)
	        {
	        	pack = cmd.ndPassThrough( IPB, outputData.length, deviceID, lock, primaryOrSecondary);
	        }
			else
			{
	        	// without 348 firmware support, pass the current lock state
	        	pack = cmd.ndPassThrough( IPB, outputData.length, deviceID, HASLOCK, primaryOrSecondary);
			}
	        
	        byte[] agentCmd = pack;
	        
			if (sendOutband && outbandIo != null)
			{	
				try
				{
					outbandIo.funcCode = Tool.getInt(IPB, 2, 2);
					msg = outbandIo.sendAndReceive(pack);
					sendOutband = true;
				}
				catch (AgentException ae)
				{
					sendOutband = false;
					continue;
				}
			}
	        else
	        {
	        	io.funcCode = Tool.getInt(IPB, 2, 2);
	        	msg = io.sendAndReceive( pack);
	        }
	        	
			try
			{
				msg.chkStatus();
		        
					System.arraycopy(msg.data, 40, outputData, 0, Math.min(msg.getInputSize(), outputData.length));
			        int op = Tool.getInt(outputData, 2, 2);
			        int status = Tool.getInt(outputData, 4, 2);
			        int addstatus = Tool.getInt(outputData, 6, 2);
			        int reqId=Tool.getInt(msg.data, 12, 4);
			        if(status != 0)
			        {
			        	String buffer = "EI command code:0x" + Integer.toHexString(op) + " response error status:(" + status + "," + addstatus + ")" +
										" request Id:(" + reqId + ")";
			            Tool.printHexBytes(msg.data, buffer);
			        }
				
				// got response, out loop
				return;
			}
			catch (AgentException ex)
			{
				if (ex.status == 0x168)
				{
			        HASLOCK = false;
			        lock = true;
					continue;
				}
				else if (sendOutband) //sending out-band has exception
				{
					sendOutband = false;
					continue;
				}
				// real exception, throw out
				else
					throw ex;
			}
		}
		
	}
	
	/**
	 * Runs the lock loop only when the lock is not already held.
	 */
	public void checkLocked(int deviceID) throws AgentException
	{
	    if (!HASLOCK)
		    checkLockStatus(deviceID);
	}
	
	/**
	 * Locks through the default, non-primary agent.
	 */
	private void checkLockStatus(int deviceID) throws AgentException
	{
		checkLockStatus(deviceID, false);
	}

	/**
	 * Loops until HASLOCK is true. Each pass starts from the stored password; with a GUI creator
	 * and no retryLock, a modal JPasswordPanel replaces it, and a cancelled dialog throws
	 * AgentException(0x385, 0). Without retryLock it sends forceLock, or forceLockOnPrimaryAgent
	 * when onPrimary, and rethrows any failure but 345. With retryLock it makes up to ten
	 * attempts, prompting once after a 345 when a device exists, then leaves the loop with HASLOCK
	 * possibly still false.
	 */
	private void checkLockStatus(int deviceID, boolean onPrimary) throws AgentException
	{
		// retryTimes is reloaded on every call, so each call gets ten attempts.
		if (retryLock)
		{
			retryTimes = 10;
		}
		
	    while(!HASLOCK)
	    {
	    	// Each pass resets lockPWD to the stored device password before any prompt.
	    	lockPWD = password;
	    	
	    	if(device != null)
	    	{
		        if(device.creater != null && retryLock == false)
		        {
		        	if (device.creater instanceof JInternalFrame)
		        	{
		        		pwdPanel	 = new JPasswordPanel(JOptionPane.getFrameForComponent(device.creater));
		    	    	pwdPanel.setVisible(true);
		        		lockPWD = pwdPanel.password;
		        	}
		        	else
		        	{
		        		pwdPanel	 = new JPasswordPanel(JOptionPane.getFrameForComponent(device.creater));
		    	    	pwdPanel.setVisible(true);
		        		lockPWD = pwdPanel.password;
		        	}
		        }
		        
		        // A null lockPWD with a GUI creator comes from Cancel in the dialog and ends the
		        // lock attempt with status 0x385.
		        if(device.creater != null && lockPWD == null)
		        {
		            throw new AgentException(0x385, 0);
		        }
	    	}
	
	    	try
	    	{
	    		if (retryLock == false)
	    		{
		    		if (onPrimary)
		    			forceLockOnPrimaryAgent(lockPWD, pwdIndex, deviceID);
		    		else
		    			forceLock(lockPWD, pwdIndex, deviceID);
	    		}
	    		else
	    		{
	    			// Once the ten attempts are used the loop breaks without throwing, so callers
	    			// go on with HASLOCK false.
	    			if (retryTimes > 0)
	    			{
		    			try
		    			{
				    		if (onPrimary)
				    			forceLockOnPrimaryAgent(lockPWD, pwdIndex, deviceID);
				    		else
				    			forceLock(lockPWD, pwdIndex, deviceID);
		    			}
		    			catch (AgentException e)
		    			{
		    				//only GUI can let user enter password again
		    				if (device != null && e.status == 345)
		    				{
			    				pwdPanel = new JPasswordPanel(JOptionPane.getFrameForComponent(device.creater));
			    		    	pwdPanel.setVisible(true);
			    		    	
			    		    	if (onPrimary)
			    		    		forceLockOnPrimaryAgent(pwdPanel.password, pwdIndex, deviceID);
			    		    	else
			    		    		forceLock(pwdPanel.password, pwdIndex, deviceID);
		    				}
		    			}
		    			
		    			// An attempt is counted whether or not it succeeded; success ends the loop
		    			// through HASLOCK anyway.
		    			retryTimes--;
	    			}
	    			else
	    			{
	    				break;
	    			}
	    		}
	    	}
	    	catch(AgentException e)
	    	{
	    	    // Status 345 without a device or a GUI creator is thrown; with a creator, lockPWD
	    	    // is cleared and the loop runs again, reloading the password and prompting once
	    	    // more.
	    	    if(e.status == 345)
                {
                    if (device == null)
                        throw e;
                        
                    if(device.creater == null)
                        throw e;
                        
                    lockPWD = null;
                }
                else if (retryLock == false)
    			{
    				// Without retryLock, other statuses are rethrown as a new AgentException
    				// carrying the same status and opcode; with retryLock they are dropped and the
    				// loop repeats.
    				throw new AgentException(e.status, e.opcode);
    			}
	    	}
	    	catch(NullPointerException e)
	    	{
	    		// A NullPointerException inside the attempt leads to one lock request with an
	    		// empty password and index 0, whose own failure is not caught here.
	    		if (onPrimary)
	    			forceLockOnPrimaryAgent("", 0, deviceID);
	    		else
	    			forceLock("", 0, deviceID);
	    	}
	    }
	}
	
	//decides from the op code and parameters in the IPB whether the command needs the controller lock
	private boolean needLock(byte[] IPB)
	{
		// clientType 8 never takes the lock, whatever the request.
		if(clientType==8)
		{
			return false;
		}
		// Copies the request block to offset 48 of a zero-filled buffer so the byte positions
		// below match a full message: msg[48 + k] is IPB[k]. The op is IPB bytes 2–3, and, for
		// example, msg[54] is IPB[6].
		byte[] msg = new byte[IPB.length + 48];
		
		for(int i = 0; i < IPB.length + 48; i++)
		{
			if(i >= 48)
				msg[i] = IPB[i - 48];
		}
		
		boolean rc = false;
		int op = Tool.getInt(msg, 50, 2);
		
        switch(op)
        {
            // Op 1 locks when IPB[6] and IPB[7] are both 1 and IPB[11] is '+' or '-'; or when
            // IPB[6] is 1, IPB[7] is 2, the interface id at IPB[8..9] equals
            // device.objInterfaceIdCode, the word at IPB[14..15] is 1 and the action byte IPB[16]
            // is in the listed set. These branches read device fields, so op 1 needs a device.
            case 1       	: if(msg[54] == 1 && msg[55] == 1)
            				{
            					if(msg[59] == (byte)'+' || msg[59] == (byte)'-')
            					{
            						rc = true;
            					}
            				}
            
	            			if(msg[54] == 1 && msg[55] == 2 && Tool.getInt(msg, 56, 2) == device.objInterfaceIdCode){
	            				if(Tool.getInt(msg, 62, 2) == 0x01)
	            				{
	            					if(msg[64] == 0x12 || msg[64] == 0x14
	            					|| msg[64] == 0x21 || msg[64] == 0x23
	            					|| msg[64] == 0x25 || msg[64] == 0x22
	            					|| Tool.getInt(msg, 64, 1) == 0xAA
	            					|| msg[64] == (byte)0xA1 || msg[64] == (byte)0xA2
	            					|| msg[64] == (byte)0xA3 || msg[64] == 0x33
	            					|| msg[64] == 0x34)
	            					{
	            					rc = true;
	            					}
	            				}
	            			}
	            			
	            			// Also locks for the media-extent-access interface id when the word at
	            			// IPB[14..15] is 3 and IPB[16] is 2.
	            			if(msg[54]==0x01&& msg[55]==2
	            			&& Tool.getInt(msg,56,2)==device.objInterfaceIdCode_mediaExtentAccess
	            			&& Tool.getInt(msg,62,2)==3 && msg[64]==2)
	            			{
	            				rc=true;
	            			}

	            			break;
	
	        // Op 2 locks unless the request is page 2/subpage 4 with a zero word at IPB[12..13],
	        // or the word at IPB[8..9] is zero and the request is not page 2/subpage 1.
	        case 2       	: if((msg[54]==2&&msg[55]==4&&Tool.getInt(msg, 60, 2)==0x00)
	        					|| (Tool.getInt(msg, 56, 2) == 0x00 && (msg[54]!=2||msg[55]!=1)))
	        				{
	        					break;
	        				}
	        				rc = true;
	        				break;
	        				    
	        // These ops always take the lock.
	        case 6			:
            case 18         : 
            case 20         : 
            case 51         : 
            case 52         :
            case 53			:
            case 55			: 
            case 66			: 
            case 82         : 
            case 83         : 
            case 99			:
            case 100		:
            case 101		:
            case 102		: 
            case 130		: rc = true; break;
                
            // Op 8 is judged by IPB[4] and IPB[8]: it locks for IPB[4] of 0x12, 0x21, 0x81 or
            // 0x82, and for the listed pairs, such as 0x01 with IPB[8] not 4, or 0x03 with IPB[8]
            // positive. Example: IPB[4] = 0x14 with IPB[8] = 3 locks; IPB[4] = 0x14 with IPB[8] =
            // 2 does not.
            case 8       	: if(msg[52] == 0x12 || msg[52] == 0x21 || msg[52] == (byte)0x81 || msg[52] == (byte)0x82)
    						{
    							rc = true;
    							break;
    						}		
    						if (msg[52] == 0x01 && msg[56] != 0x04)
    						{
    							rc = true;
    							break;
    						}
    				            			        						
                            if(msg[52] == 0x02 && msg[56] == 0x01) {
			    	    			rc = true;
			    	    			break;
			    	    		}
			    	    		
			    	    		if(msg[52] == 0x03 && msg[56] > 0x00) {
			    					rc = true;
			    					break;
			    	    		}
			    	    		
			    	    		if(msg[52] == 0x11 && msg[56] == 0x01) {
			    	    			rc = true;
			    	    			break;
			    	    		}
			    	    		
			    	    		if(msg[52] == 0x14 && (msg[56] == 0x01 || msg[56] == 0x03)) {
			    	    			rc = true;
			    	    			break;
			    	    		}
			    	    
			    	    		if(msg[52] == (byte)0x84) {
			    	    	
			    					if(msg[52] == 0x11 || msg[56] == 0x12 || msg[56] == 0x02 || msg[56] == 0x22) {
			    	    				rc = true;
			    	    				break;
			    	    			}
			    				}
			    				
			    				if (msg[52] == (byte)0x87)
			    				{
			    					if (msg[56] == 4)
			    					{
			    						rc = true;
			    					}
			    				}
			    			   break;

            // Op 35 reads IPB[1]; at 2 or more the checked word moves from IPB[8..9] to
            // IPB[12..13], and a zero word there means no lock.
            case 35			:  if(msg[49] >= 2)
                               { 
								   if (Tool.getInt(msg, 60, 2) == 0x0000)
								   {
									   break;
								   }
                               }
                               else
                               { 
								   if (Tool.getInt(msg, 56, 2) == 0x0000)
                               	   {
                            		   break;
                               	   }
                               }
                	
            				   rc = true; 
							   break;
            				     
            // Op 36 uses the same IPB[1] switch: no lock when the checked byte is 0x09 with the
            // byte two further on 0x00 or 0x04, or when it is 0x11; otherwise lock.
            case 36 		: if(msg[49] >= 2)
            				{	              
            				  if(( (msg[60]==0x09) && ((msg[62]==0x00)||(msg[62]==0x04)) ) || (msg[60]==0x11) )
            				  { 
            		            	break;  
            				  }
            				}
            				else
            				{
            				  if(( (msg[56]==0x09) && ((msg[58]==0x00)||(msg[58]==0x04)) ) || (msg[56]==0x11))
            				  {
            		            break; 
            				  }
            				}
				        
            				rc = true; 
							break;
            // Op 89 locks only when IPB[4] and IPB[6] are both 2. Ops not listed never lock.
            case 89 		: if(msg[52] == 0x02 && msg[54] == 0x02)
    			    		{
    			        		rc = true;
    			        	}
            				break;
        }
		
		return rc;
	}
	
	/**
	 * Plain lock: on success sets HASLOCK and lockPWD but leaves the stored device password
	 * unchanged.
	 */
	public void lock(String pwd, int pwIndex, int deviceID) throws AgentException
	{	
		pwdIndex = pwIndex;
        Message msg = io.sendAndReceive( cmd.lock(pwd, pwIndex, deviceID));
        msg.chkStatus();
		HASLOCK = true;
		lockPWD = pwd;
	}
	
	/**
	 * Forced lock used by checkLockStatus; on success stores the password in both password and
	 * lockPWD, so later lock loops reuse it.
	 */
	public void forceLock(String pwd, int pwIndex, int deviceID) throws AgentException
	{	
		pwdIndex = pwIndex;
        Message msg = io.sendAndReceive( cmd.forceLock(pwd, pwIndex, deviceID));
        msg.chkStatus();
		HASLOCK = true;
		password = pwd;
		lockPWD = pwd;
	}
	
	/**
	 * Forced lock on the primary agent; on success updates password but not lockPWD.
	 */
	public void forceLockOnPrimaryAgent(String pwd, int pwIndex, int deviceID) throws AgentException 
	{
		pwdIndex = pwIndex;
	    Message msg = io.sendAndReceive( cmd.forceLockOnPrimaryAgent(pwd, pwIndex, deviceID));
	    msg.chkStatus();
	    
		HASLOCK = true;
		
		password = pwd;
	}
	
	/**
	 * Lock with no password; on success only sets HASLOCK.
	 */
	public void lockAnyway(int deviceID) throws AgentException
	{	
        Message msg = io.sendAndReceive( cmd.lockAnyway(deviceID));
        msg.chkStatus();
		HASLOCK = true;
	}
	
	public void scanScsiBus() throws AgentException
	{	
        Message msg = io.sendAndReceive( cmd.scanScsiBus());
        msg.chkStatus();
	}
	
	/**
	 * HASLOCK is cleared only after the agent accepts the unlock; a failure leaves it set.
	 */
	public void unLock(int deviceID) throws AgentException
	{	
        Message msg = io.sendAndReceive( cmd.unLock(deviceID));
        msg.chkStatus();
		HASLOCK = false;
	}
	
	/**
	 * 得到Action Log的最老index 和最新index 和下一个index
	 * @param deviceID
	 * @return
	 * @throws AgentException
	 */
	public long[] getActionLogIndex(int deviceID) throws AgentException
	{
		long[] ret = new long[3];
		
		Message msg = io.sendAndReceive( cmd.getActionLogIndex(deviceID));
		msg.chkStatus();
		
		// The reply holds three 4-byte indexes from byte 48; getAllActionLog starts reading at
		// ret[2].
		ret[0] = Tool.getLong(msg.data, 48, 4);	// Next index 
		ret[1] = Tool.getLong(msg.data, 48 + 4, 4);	// Last index
		ret[2] = Tool.getLong(msg.data, 48 + 8, 4);	// Earliest index
		
		return ret;
	}
	
	/**
	 * Returns next, last, sync and earliest event indexes from four 4-byte fields at bytes 44, 48,
	 * 52 and 56; getAllEvent starts at ret[3].
	 */
	public long[] getEventIndex(int deviceID) throws AgentException
	{
		long[] ret = new long[4];
		
		Message msg = io.sendAndReceive( cmd.getEventIndex(deviceID));
		msg.chkStatus();

		ret[0] = Tool.getLong(msg.data, 44, 4);	//next index
		ret[1] = Tool.getLong(msg.data, 44 + 4, 4);	//last index
		ret[2] = Tool.getLong(msg.data, 44 + 8, 4);	//sync index
		ret[3] = Tool.getLong(msg.data, 44 + 12, 4);	//earlist index
		
		return ret;
	}
	
	/**
	 * Same layout as getEventIndex, asked of the primary agent.
	 */
	public long[] getPrimaryEventIndex(int deviceID) throws AgentException
	{
		long[] ret = new long[4];
		
		Message msg = io.sendAndReceive( cmd.getPrimaryEventIndex(deviceID));
		msg.chkStatus();

		ret[0] = Tool.getLong(msg.data, 44, 4);
		ret[1] = Tool.getLong(msg.data, 44 + 4, 4);
		ret[2] = Tool.getLong(msg.data, 44 + 8, 4);
		ret[3] = Tool.getLong(msg.data, 44 + 12, 4);
		
		return ret;
	}
	
	/**
	 * Refreshes curEvtIndex and earliestEvtIndex from the primary agent; any failure is printed
	 * and both keep their old values, so the declared AgentException never escapes.
	 */
	public void updateEventIndex(int deviceID) throws AgentException
	{
		try
		{
			long [] tmpIndex = new long [4];
			tmpIndex = getPrimaryEventIndex(deviceID);
			curEvtIndex = tmpIndex[0];
			earliestEvtIndex = tmpIndex[3];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registers for events and takes the current and earliest indexes from bytes 44 and 56 of the
	 * reply, the positions getEventIndex uses for its first and fourth values.
	 */
	public void register(int deviceID) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.register(deviceID));
		msg.chkStatus();
		
		curEvtIndex = Tool.getLong(msg.data, 44, 4);
		earliestEvtIndex = Tool.getLong(msg.data, 44 + 12, 4);
	}
	
	/**
	 * Same as register, through the primary agent.
	 */
	public void registerOnPrimary(int deviceID) throws AgentException 
	{
		Message msg = io.sendAndReceive( cmd.register_primary(deviceID));
		msg.chkStatus();
	    
		curEvtIndex = Tool.getLong(msg.data, 44, 4);
		earliestEvtIndex = Tool.getLong(msg.data, 44 + 12, 4);
	}
	
	public void unRegister(int deviceID) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.unRegister(deviceID));
		msg.chkStatus();
	}
	
	/**
	 * Reads events from sIndex and returns the 48-byte reply header followed by whole records of
	 * EVTSIZE bytes.
	 */
	public byte[] getEventByte(long sIndex, int outputSize, int deviceID) throws AgentException
	{
		//to make sure the bytes returned are proper in size
		if (((outputSize - 8) % EVTSIZE) != 0)
		{
			//make sure the size to read will be the multiple of event #
			int evtCnt = (outputSize - 8) / EVTSIZE;
			
			// Rounds down so the payload after the 8-byte header holds whole records; e.g. with
			// EVTSIZE 152 and outputSize 1000, 992 / 152 = 6, giving 6 * 152 + 8 = 920.
			outputSize = (evtCnt * EVTSIZE) + 8;
		}
		
		byte[] ipb = cmd.getEvent(sIndex, outputSize, deviceID);
		
		Message msg = io.sendAndReceive( ipb);
		msg.chkStatus();
		
		// The record count comes from the reported input size, not the requested size.
		int count = (msg.getInputSize() - 8) / EVTSIZE;
		int pos = 48;

		byte[] ret = new byte[pos + (count * EVTSIZE)];
		
		Tool.setValue(ret, Tool.getByte(msg.data, 0, pos), 0, pos);
		
		for(int i = 0; i < count; i++)
			Tool.setValue(ret, Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE), pos + i * EVTSIZE, EVTSIZE);

		return ret;
	}
	
	
	/**
	 * 得到internal Event
	 * @param deviceID
	 * @return
	 * @throws AgentException 
	 * @throws IOException 
	 */
    public byte[] getInternalEvent(int deviceID, List evtList) throws AgentException, IOException
	{
        // Reads all internal events in 1520-byte blocks, both appending each block's raw bytes
        // after byte 48 to the returned array and adding parsed Events to evtList, numbered from
        // the starting index.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Message msg = null;
        // A first request with output size 8 only returns the starting index, at byte 44; its
        // status is not checked.
        msg = io.sendAndReceive( cmd.getInternalEvent(8, deviceID, 0));
        int index = Tool.getInt(msg.data, 44, 4);
        int blk = 1520;
        int retry = 5;
        while(true)
        {
    		try
    		{
				msg = io.sendAndReceive( cmd.getInternalEvent(blk + 8, deviceID, index));
				msg.chkStatus();
	            out.write(msg.data, 48, msg.data.length - 48);
	            int count = (msg.getInputSize() - 8) / EVTSIZE;
	            int pos = 48;
	            for(int i = 0; i < count; i++)
	            {
		            evtList.add(Event.getEvent(Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE), this, index++, device));
	            }
			}
    	    catch(AgentException e)
    		{
    			// Status 0x163 is retried after 100 ms, with five retries in total for the whole
    			// call; any other failure, or a sixth 0x163, is thrown.
    			if(e.status == 0x163 && retry-- > 0)
    			{
        			try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e1)
        			{
        			}
        			continue;
    			}
    			else
    			{
    			    throw e;
    			}
			}
            // A reply shorter than a full block plus its 8-byte header marks the last block.
            if(msg.data.length < blk + 8)
            {
				break;
			}
        }
        
        out.close();

        return out.toByteArray();
	}

    /**
     * Reads every event with no count limit.
     */
    public void getAllEvent(int deviceID, List evtList,boolean withIntrenal) throws AgentException, IOException
    {
    	this.getAllEvent(deviceID, evtList,withIntrenal, -1);
    }
    
    /**
     * Reads events from the earliest index in blocks, optionally adds internal events, and merges
     * the two lists by time. New-format devices use 528-byte records in 2640-byte blocks (5
     * records), old ones 152-byte records in 1520-byte blocks (10 records). Reading stops at a
     * short block or once evtList holds at least evtCount entries; -1 means no limit. The budget
     * of five 0x163 retries is shared by both loops.
     */
    public void getAllEvent(int deviceID, List evtList, boolean withIntrenal, int evtCount) throws AgentException, IOException
	{
        Message msg = null;
        long index = 0;
        int blk = 1520;
        int retry = 5;
		// Sets the shared EVTSIZE, which later event readers also use.
		if (device.isSupportNewEvent == 1)
		{
			EVTSIZE = 528;
			blk = 2640;
		}
		else
		{
			EVTSIZE = 152;
		}
		
		index = getEventIndex(deviceID)[3];
        
		while(true)
        {
			int count = 0;
    		try
    		{
    			if (device.isSupportNewEvent == 1)
    			{
    				msg = io.sendAndReceive( cmd.getNewEvent(index, blk + 8, deviceID));
    			}
    			else
    			{
    				msg = io.sendAndReceive( cmd.getEvent(index, blk + 8, deviceID));
    			}
    			msg.chkStatus();
    			count = (msg.getInputSize() - 8) / EVTSIZE;
	            int pos = 48;
	            for(int i = 0; i < count; i++)
	            {
	            	byte[] bs = Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE);
		            evtList.add(Event.getEvent(bs, this, index++, device));
	            }
			}
    	    catch(AgentException e)
    		{
    			if(e.status == 0x163 && retry-- > 0)
    			{
        			try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e1)
        			{
        			}
        			continue;
    			}
    			else
    			{
    			    throw e;
    			}
			}
        	// Fewer records than a full block means the end was reached; e.g. 3 new-format records
        	// end the loop, 5 do not.
        	if (device.isSupportNewEvent == 1 ? count < 5 : count < 10) // last block read
			{ 
				break;
			}
			else if (evtCount != -1 && evtList.size() >= evtCount)
			{
				break;
			}
        }
		
        index = 0;
		// The internal-event start index is requested even when internal events are not wanted.
		msg = io.sendAndReceive( cmd.getInternalEvent(8, deviceID, 0));
        index = Tool.getInt(msg.data, 44, 4);
        
		List evtListInternalOnly = new LinkedList();
		if(withIntrenal)
		{
		while(true)
        {
    		try
    		{
				msg = io.sendAndReceive( cmd.getInternalEvent(blk + 8, deviceID, index));
				msg.chkStatus();
	            int count = (msg.getInputSize() - 8) / EVTSIZE;
	            int pos = 48;
	            for(int i = 0; i < count; i++)
	            {
		            evtListInternalOnly.add(Event.getEvent(Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE), this, 0, device));
		            index ++;
	            }
	            // The internal-event loop stops on a short block: fewer than 5 new-format 528-byte
	            // records or fewer than 10 old-format records.
	            if (device.isSupportNewEvent == 1 ? count < 5 : count < 10)
	            	break;
			}
    	    catch(AgentException e)
    		{
    			if(e.status == 0x163 && retry-- > 0)
    			{
        			try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e1)
        			{
        			}
    			}
    			else
    			{
    			    throw e;
    			}
			}
        }
		}
		
		// merge internal events into the list by time
		int indexInternal = 0;
		// Assumes both lists are in ascending time order. Each internal event is inserted before
		// the first main event that is not earlier; because the insert shifts that event to j + 1,
		// it is compared again with the next internal event. Example: main times 10, 30 and
		// internal 20, 40 give 10, 20, 30 here, and 40 is appended below.
		for (int j=0; j<evtList.size() && indexInternal<evtListInternalOnly.size(); j++)
		{
			Event evt = ((Event)evtList.get(j));
			
			Event evtInternal = ((Event)evtListInternalOnly.get(indexInternal));

			if (evt.getTimeInMillSecs() >= evtInternal.getTimeInMillSecs())
			{
				evtList.add(j, evtInternal);
				indexInternal++;
			}
		}
		
		// Internal events later than every main event go at the end.
		for (int j=indexInternal; j<evtListInternalOnly.size(); j++)
		{
			Event evtInternal = ((Event)evtListInternalOnly.get(j));
			evtList.add(evtInternal);
		}
    }
    
	/**
	 * Reads every action-log record with no count limit.
	 */
	public void getAllActionLog(int deviceID, List logList) throws AgentException, IOException
	{
		this.getAllActionLog(deviceID, logList, -1);
	}
	
    /**
     * Reads action-log records from the earliest index in 2640-byte blocks of five 528-byte
     * records, with a 12-byte header, until a short block or logCount is reached; -1 means no
     * limit. Status 0x163 is retried five times in total, and Events are built with the action-log
     * flag set.
     */
    public void getAllActionLog(int deviceID, List logList, int logCount) throws AgentException, IOException
	{
        Message msg = null;
        long index = 0;
		int blk = 1520;
        int retry = 5;
		blk = 2640;
		index = getActionLogIndex(deviceID)[2];
		while (true)
        {
			int count = 0;
    		try
    		{
				msg = io.sendAndReceive( cmd.getActionLog(index, blk + 12, deviceID));
    			msg.chkStatus();

    			// Records start at byte 52 and the count is taken from the input size minus the
    			// 12-byte header.
    			count = (msg.getInputSize() - 12) / LOGSIZE;
	            int pos = 52;
	            for(int i = 0; i < count; i++)
	            {
	            	byte[] bs = Tool.getByte(msg.data, pos + i * LOGSIZE, LOGSIZE);
		            logList.add(Event.getEvent(bs, this, index++, device, true));
	            }
			}
    	    catch(AgentException e)
    		{
    			if(e.status == 0x163 && retry-- > 0)
    			{
        			try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e1)
        			{
        			}
        			continue;
    			}
    			else
    			{
    			    throw e;
    			}
			}
        	// Fewer than five records means the last block was read.
        	if (count < 5) 
			{ 
				break;
			}
			else if (logCount != -1 && logList.size() >= logCount)
			{
				break;
			}
        }
	}
	
	/**
	 * 取得 event log 內容
	 * @param sIndex 開始取得 log 位置 之index
	 * @param outputSize 要取得log之內容大小
	 * @param evtList 要儲存取得log內容之 EventList object
	 * @param deviceID
	 * @param dev
	 * @return 傳回目前firmware中最後一筆log位置之index
	 * @throws AgentException
	 */
	public long getEvent(long sIndex, int outputSize, List evtList, int deviceID, Device dev) throws AgentException
	{
		// Reads one block of events for dev and returns the 4-byte value at reply byte 44, which
		// also numbers the first parsed record. Devices marked 0 or 1 use the new command with
		// 528-byte records in a 2648-byte request (5 × 528 + 8); others use the old command with
		// 152-byte records and a size rounded down to whole records. Status 0x163 is retried up to
		// ten times, 100 ms apart.
		long rc = -1;
		long retry = 10;
		
		if (dev.isSupportNewEvent == 0 || dev.isSupportNewEvent == 1)
		{
			EVTSIZE = 528; //should be 528 always
			outputSize = 2648; //always read 5 entry a time is proper
		}
		else
		{
			EVTSIZE = 152;
			
			if (((outputSize - 8) % EVTSIZE) != 0)
			{
				//make sure the size to read will be the multiple of event #
				int evtCnt = (outputSize - 8) / EVTSIZE;
				
				outputSize = (evtCnt * EVTSIZE) + 8;
			}
		}
		
		while (true)
		{
			try
			{
				byte[] ipb;
				
				//for old firmware, use old event reading command!!
				if (dev.isSupportNewEvent == 0 || dev.isSupportNewEvent == 1)
					ipb = cmd.getNewEvent(sIndex, outputSize, deviceID);
				else
					ipb = cmd.getEvent(sIndex, outputSize, deviceID);
				
				Message msg = io.sendAndReceive( ipb);
				msg.chkStatus();
		
				// A first successful new-format read on a device marked 0 promotes it to 1 and
				// sets a 32-byte event header length, so the next call takes the same path.
				if (dev.isSupportNewEvent == 0)
				{
					dev.isSupportNewEvent = 1; //supported!
					dev.EventHEADLEN = 32; //new struct has 32 bytes header
				}
				
				long index;
				int count;
				rc = index = Tool.getLong(msg.data, 44, 4);
				count = (msg.getInputSize() - 8) / EVTSIZE;
				
				int pos = 48;
		
				//parse it
				for (int i = 0; i < count; i++)
				{
					byte[] bs = Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE);
					
					evtList.add(Event.getEvent(bs, this, index++, dev));
				}
				
				//if no exception, out!!
				return rc;
			}
			catch(AgentException ae)
			{
				// retry is decremented only here, so eleven 0x163 replies in a row end with the
				// exception.
				if (ae.status == 0x163 && (retry-- > 0))
				{
    				try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e)
        			{
        			}

				}
				else
				{
				    throw ae;
				}
			}
		}
	}
	
	/**
	 * Same request and retry rules as getEvent for the agent's own device, but returns only the
	 * index at byte 44 without parsing records. Out-of-band sessions ask for 5288 bytes (ten
	 * records) and in-band ones 2648.
	 */
	public long getEvent_no_page_cache(long sIndex, int outputSize, List evtList, int deviceID) throws AgentException
	{
		long rc = -1;
		long retry = 10;
		
		if (device.isSupportNewEvent == 0 || device.isSupportNewEvent == 1)
		{
			EVTSIZE = 528; //should be 528 always
			if (inband)
				outputSize = 2648;
			else
				outputSize = 5288;	//10 entry
		}
		else
		{
			EVTSIZE = 152;
			
			if (((outputSize - 8) % EVTSIZE) != 0)
			{
				//make sure the size to read will be the multiple of event #
				int evtCnt = (outputSize - 8) / EVTSIZE;
				
				outputSize = (evtCnt * EVTSIZE) + 8;
			}
		}
		
		while (true)
		{
			try
			{
				byte[] ipb;
				
				//for old firmware, use old event reading command!!
				if (device.isSupportNewEvent == 0 || device.isSupportNewEvent == 1)
					ipb = cmd.getNewEvent(sIndex, outputSize, deviceID);
				else
					ipb = cmd.getEvent(sIndex, outputSize, deviceID);
				
				Message msg = io.sendAndReceive( ipb);
				msg.chkStatus();
		
				if (device.isSupportNewEvent == 0)
				{
					device.isSupportNewEvent = 1; //supported!
					device.EventHEADLEN = 32; //new struct has 32 bytes header
				}
				
				long index;
				rc = index = Tool.getLong(msg.data, 44, 4);
			
				return rc;
			}
			catch(AgentException ae)
			{
				if (ae.status == 0x163 && (retry-- > 0))
				{
    				try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e)
        			{
        			}

				}
				else
				{
				    throw ae;
				}
			}
		}
	}
	
	/**
	 * 取得 event log 內容
	 * @param sIndex 開始取得 log 位置 之index
	 * @param outputSize 要取得log之內容大小
	 * @param evtList 要儲存取得log內容之 EventList object
	 * @param deviceID
	 * @return 傳回目前firmware中最後一筆log位置之index
	 * @throws AgentException
	 */
	public long getEvent(long sIndex, int outputSize, List evtList, int deviceID) throws AgentException
	{
		// Same as the five-argument getEvent but for the agent's own device, and the new-format
		// size depends on inband: 2648 bytes (5 records) in-band, 5288 (10 records) otherwise.
		long rc = -1;
		long retry = 10;
		
		if (device.isSupportNewEvent == 0 || device.isSupportNewEvent == 1)
		{
			EVTSIZE = 528; //should be 528 always
			if (inband)
				outputSize = 2648;
			else
				outputSize = 5288;	//10 entry
		}
		else
		{
			EVTSIZE = 152;
			
			if (((outputSize - 8) % EVTSIZE) != 0)
			{
				//make sure the size to read will be the multiple of event #
				int evtCnt = (outputSize - 8) / EVTSIZE;
				
				outputSize = (evtCnt * EVTSIZE) + 8;
			}
		}
		
		while (true)
		{
			try
			{
				byte[] ipb;
				
				//for old firmware, use old event reading command!!
				if (device.isSupportNewEvent == 0 || device.isSupportNewEvent == 1)
					ipb = cmd.getNewEvent(sIndex, outputSize, deviceID);
				else
					ipb = cmd.getEvent(sIndex, outputSize, deviceID);
				
				Message msg = io.sendAndReceive( ipb);
				msg.chkStatus();
		
				if (device.isSupportNewEvent == 0)
				{
					device.isSupportNewEvent = 1; //supported!
					device.EventHEADLEN = 32; //new struct has 32 bytes header
				}
				
				long index;
				int count;
				rc = index = Tool.getLong(msg.data, 44, 4);
				count = (msg.getInputSize() - 8) / EVTSIZE;
				
				int pos = 48;
		
				//parse it
				for (int i = 0; i < count; i++)
				{
					byte[] bs = Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE);
					
					evtList.add(Event.getEvent(bs, this, index++, device));
				}
				
				//if no exception, out!!
				return rc;
			}
			catch(AgentException ae)
			{
				if (ae.status == 0x163 && (retry-- > 0))
				{
    				try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e)
        			{
        			}

				}
				else
				{
				    throw ae;
				}
			}
		}
	}
	
	/**
	 * 取得 action log 內容
	 * @param sIndex 開始取得 log 位置 之index
	 * @param outputSize 要取得log之內容大小
	 * @param logList 要儲存取得log內容之 LogList object
	 * @param deviceID
	 * @return 傳回目前firmware中最後一筆log位置之index
	 * @throws AgentException
	 */
	public long getActionLog(long sIndex, int outputSize, List logList, int deviceID) throws AgentException
	{
		// Reads one block of five action-log records from sIndex into logList and returns the
		// index at reply byte 48, which also numbers the first record.
		long rc = -1;
		// Up to 100 retries of status 0x163, 100 ms apart.
		long retry = 100;
		
		LOGSIZE = 528; //should be 528 always
		outputSize = 2648;
		
		while (true)
		{
			try
			{
				byte[] ipb;
				ipb = cmd.getActionLog(sIndex, outputSize, deviceID);
				
				Message msg = io.sendAndReceive( ipb);
				msg.chkStatus();
		
				// A success marks the device as supporting action logs (1).
				if (device.isSupportActionLog == 0)
				{
					device.isSupportActionLog = 1; //supported!
				}
				
				long index;
				int count;
				// Records start at byte 52, right after the 4-byte index at 48.
				rc = index = Tool.getLong(msg.data, 48, 4);
				// The count and the record stride use LOGSIZE.
				count = (msg.getInputSize() - 8) / LOGSIZE;
				
				int pos = 52;
		
				//parse it
				for (int i = 0; i < count; i++)
				{
					byte[] bs = Tool.getByte(msg.data, pos + i * LOGSIZE, LOGSIZE);
					
					logList.add(Event.getEvent(bs, this, index++, device, true));
				}
				
				//if no exception, out!!
				return rc;
			}
			catch(AgentException ae)
			{
				if (ae.status == 0x163 && (retry-- > 0))
				{
    				try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e)
        			{
        			}

				}
				else if ( ae.status == 0x15C)
				{
					//firmware does not support
					if (device.isSupportActionLog == 0)
					{
						// Status 0x15C marks a device still at 0 as unsupported (2) and returns -1
						// without throwing.
						device.isSupportActionLog = 2; //not supported
					}
					
					return rc;
				}
				else
				{
					throw ae;
				}
			}
		}
	}
	
	//GENERATE_EVENT_REQ
	public long GenerateEvent(int deviceID, int state, int Severity, boolean isInternal, 
		                                              boolean ispopRS232, int eventID, byte[] eventData, boolean isGS) throws AgentException
	{	
        // Asks the agent to generate an event with the given fields and returns the 4-byte value
        // at reply byte 44.
        byte[] ipb = cmd.GenerateEvent( deviceID,  state,  Severity, isInternal, 
        		ispopRS232, eventID, eventData, isGS);
        Message msg = io.sendAndReceive( ipb);
		msg.chkStatus();		
        
        long rc = Tool.getLong(msg.data, 44, 4);
		
		return rc;
	}
	
	//work akin to GenerateEvent
    public long GenerateActionLog(int deviceID, int state, int Severity, boolean isInternal, 
        boolean ispopRS232, int eventID, byte[] eventData, boolean isGS, int userType, boolean islastLog) throws AgentException
    {   
        // Same request shape as GenerateEvent for an action-log entry, with the last-log flag
        // added; returns the value at reply byte 44.
        byte[] ipb = cmd.GenerateActionLog( deviceID,  state,  Severity, isInternal, 
            ispopRS232, eventID, eventData, isGS, islastLog);
        Message msg = io.sendAndReceive( ipb);
        msg.chkStatus();
        
        long rc = Tool.getLong(msg.data, 44, 4);    
        return rc;
    }
    
	/**
	 * Reads events for device id 0 and builds VdsEvents, using whatever EVTSIZE the last event
	 * read left; returns the index at byte 44, which also numbers the first record.
	 */
	public long getVdsEvent(long sIndex, int outputSize, List evtList) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.getEvent( sIndex, outputSize, 0));
		msg.chkStatus();

		long index;
		int count;		    
    	long rc = index = Tool.getLong(msg.data, 44, 4);
    	count = (msg.getInputSize() - 8) / EVTSIZE;
		    
		int pos = 48;

	    for(int i = 0; i < count; i++)
		{
			byte[] bs = Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE);
			evtList.add(VdsEvent.getEvent(bs, index++));
		}
		    
		return rc;
	}
	
    /**
     * Clears the event log from sIndex. The request block is judged by needLock like a
     * pass-through command; a 0x168 status clears HASLOCK and loops to lock again, any other
     * failure is thrown. Returns the 4-byte value at reply byte 44.
     */
    public long clearLog(long sIndex, int deviceID) throws AgentException
    {
        long rc = 0;
        byte[] IPB = cmd.clearLog(sIndex, deviceID);
        boolean lock = needLock(IPB);
        Message msg = null;
        while (true)
        {
            // Judge if lock is needed
            if (!useProxyKeyAuthenticate)
            {
                if(lock && device != null)	                
                    checkLockStatus(deviceID);
            }
            // funcCode is taken from bytes 2–3 of the request block before each send.
            io.funcCode = Tool.getInt(IPB, 2, 2);
            msg = io.sendAndReceive( IPB);
            try
            {
                msg.chkStatus();
                break;
                
            }
            catch (AgentException ex)
            {
                if (ex.status == 0x168)
                {
                    HASLOCK = false;
                    lock = true;
                }
                else
                    throw ex;
            }
        }
        
        if (sIndex == 0){
        	earliestEvtIndex = 0;
        	curEvtIndex = 0;
        }
        
        // earliestEvtIndex ends equal to sIndex in every case; curEvtIndex is reset only when
        // sIndex is 0.
        earliestEvtIndex = sIndex;
        rc = Tool.getLong(msg.data, 40+4, 4);
        return rc;
    }
    
    /**
     * Forces the lock with the last lock password and index before clearing, then returns the
     * value at reply byte 44; earliestActIndex ends at sIndex and curActIndex is reset only when
     * sIndex is 0.
     */
    public long clearActionLog(long sIndex, int deviceID) throws AgentException
    {
        long rc = 0;
    	
    	forceLock(lockPWD, pwdIndex, deviceID);
    	
        Message msg = io.sendAndReceive( cmd.clearActionLog(sIndex, deviceID));
        msg.chkStatus();
        
        if (sIndex == 0)
        {
        	earliestActIndex = 0;
        	curActIndex = 0;
        }
        
        earliestActIndex = sIndex;
        rc = Tool.getLong(msg.data, 40+4, 4);
        return rc;
    }

    public String[][] getFileList(int deviceID, String pathName) throws AgentException
    {
    	return this.getFileList(deviceID, pathName, true);
    }

    /**
     * Lists files under pathName with a 1 KiB reply buffer. The count is the 2-byte value at byte
     * 46 and entries start at 48; each entry gives its own length at +0, the name length at +2, a
     * mode word at +4 whose bit 0 is 0 for a file ("F") and 1 for a directory ("D"), and the name
     * from +6. The next entry starts after the entry length, not the name length.
     */
    public String[][] getFileList(int deviceID, String pathName, boolean passthru) throws AgentException
    {
        long rc = 0;
    	Message msg;
        msg = io.sendAndReceive( cmd.getFileList(1*1024, deviceID, pathName, passthru));
    	msg.chkStatus();
    	int count = Tool.getInt(msg.data, 40+6, 2);
    	int offset = 40+8;
    	int modeFlag = 0;
    	int fileDirectoryNameLength = 0;
    	String[][] ret = new String[count][2];
    	for(int i=0;i<count;i++){
    		fileDirectoryNameLength = Tool.getInt(msg.data, offset+2, 2);    	
    		modeFlag = Tool.getBitValue(Tool.getInt(msg.data, offset+4, 2),0,1);
    		if(modeFlag == 0)
    			ret[i][0] = "F";
    		else
    			ret[i][0] = "D";
    		ret[i][1] = new String(Tool.getByte(msg.data, offset+6, fileDirectoryNameLength));
    		offset += Tool.getInt(msg.data, offset, 2);
    	}
    	return ret;
    }
    
    /**
     * Get request: forwards reqType 0 with telType 0.
     */
    public String AgentGetNASString(int deviceId, int timeout, String cliCmd) throws AgentException, NASCLIException
	{
		String ret = "";
		
		String temp = this.AgentGetNASString( deviceId, 0, 0, timeout, cliCmd);
		
		return temp;
	}
    /**
     * Set request: the same call with reqType 1.
     */
    public String AgentSetNASString(int deviceId, int timeout, String cliCmd) throws AgentException, NASCLIException
	{
		String ret = "";
		
		String temp = this.AgentGetNASString( deviceId, 0, 1, timeout, cliCmd);
		
		return temp;
	}

    /**
     * Runs one NAS CLI command and returns its text reply, paging through long replies. The first
     * request carries reqType and later ones 2 with the current offset. Through the agent, the
     * reply gives the total length at byte 56, this page's offset at 60, its length at 64 and the
     * text from 68. Through nIo the length is the 4-byte value at byte 8 minus 16 and the text
     * starts at 16; the total stays 0 there, so a single page is read.
     */
    public String AgentGetNASString(int deviceId, int telType, int reqType, int timeout, String cliCmd) throws AgentException, NASCLIException
	{		
		Message msg;
    	
    	// Paging example: total 25000 with 10000-byte pages gives offsets 0, 10000 and 20000;
    	// after the third page 20000 + 5000 is not below 25000, so the loop ends.
    	long totalRespStrLen = 0;
    	long currOffset = 0;
    	long currRespStrLen = 0;

    	StringBuilder response = new StringBuilder();
    	
    	do
    	{
    		// The next request asks from the end of the previous page.
    		currOffset += currRespStrLen;
    		
    		if(nIo!=null)
            {
    			Tool.printDebugMsg("NAS_Directly_Connect = "+cliCmd);
                msg = nIo.sendAndReceive(nasCmd.NasCliCmd(10*1024,deviceId,telType,currOffset==0?reqType:2,timeout,currOffset,cliCmd));
                currRespStrLen = Tool.getLong(msg.data, 8, 4) - 16;
            }
            else
            {
            	Tool.printDebugMsg("NAS_Directly_Disconnect = "+cliCmd);
            	msg = io.sendAndReceive( cmd.AgentNasCliCmd(10*1024, deviceId, telType, currOffset==0?reqType:2, timeout, currOffset, cliCmd) );
		    	// Through the agent both the agent status and the CLI status are checked; the nIo
		    	// path checks neither.
		    	msg.chkStatus();
		    	msg.chkNASCLIStatus(cliCmd);
		    	
		    	if(totalRespStrLen == 0)
		    	{
		    		totalRespStrLen = Tool.getLong(msg.data, 56, 4);
		    	}
		    	
		    	currOffset = Tool.getLong(msg.data, 60, 4);
		    	currRespStrLen = Tool.getLong(msg.data, 64, 4);
            }
	    	
	    	String jsonStr;

	    	try 
	    	{
	    		// UTF-8 is tried first; the fallback uses the platform default charset.
	    		jsonStr = new String(Tool.getByte(msg.data, nIo!=null?16:68, (int)currRespStrLen), "UTF-8");
	    	}
	    	catch(UnsupportedEncodingException e)
	    	{
		    	Tool.printErrorMsg(e.getMessage() ,e);
		    	
	    		jsonStr = new String(Tool.getByte(msg.data, nIo!=null?16:68, (int)currRespStrLen));
	    	}
	    	
	    	response.append(jsonStr);
    	}
    	while(currOffset + currRespStrLen < totalRespStrLen);
		
		return response.toString();
	}
    
    /**
     * Sends an in-band discovery request with the device uid (0 without a device), the agent ip
     * and fixed ports 58640 and 58641, and returns the whole raw reply.
     */
    public byte[] AgentInbandDiscovery() throws AgentException
    {
    	Message msg = io.sendAndReceive( cmd.getInbandDiscovery(this.getDeviceUID(), this.ip, 58640, 58641) );
    	msg.chkStatus();
    	
    	return msg.data;
    }
    
	/**
	 * Both supported info types return byte 52 of the reply; any other type returns 0 after a
	 * successful request.
	 */
	public int AgentGetNASMiscInfo(int deviceID, int major, int minor, int infoType, int sourceBit) throws AgentException
	{
		int ret = 0;
		
		Message msg = io.sendAndReceive(cmd.AgentNASMiscInfo(deviceID,major, minor, infoType, sourceBit));
		msg.chkStatus();
		
		if(infoType == 0x00)
		{
			ret = Tool.getInt(msg.data, 52, 1);
		}
		else if(infoType == 0x01)
		{
			ret = Tool.getInt(msg.data, 52, 1);
		}
		
		return ret;
	}
	
	/**
	 * Op codes 0 and 1 return byte 48 of the reply; others return 0.
	 */
	public int AgentGetCustomizableFeatures(int deviceID, int OpCode) throws AgentException
	{
		int ret = 0;
		
		Message msg = io.sendAndReceive(cmd.CustomizableFeatures(OpCode, deviceID));
		msg.chkStatus();
		
		if(OpCode == 0x00)
		{
			ret = Tool.getInt(msg.data, 48, 1);
		}
		else if(OpCode == 0x01)
		{
			ret = Tool.getInt(msg.data, 48, 1);
		}
		
		return ret;
	}
	
	/**
	 * Asks through device.getAgent() for feature 0; when that request fails, the counter stays 1.
	 */
	public int getManagementPortCounter(int deviceID)
	{
		int mgmtCounter = 1;
		int ret = -1;
		
		try
		{
			ret = device.getAgent().AgentGetCustomizableFeatures(deviceID, 0x00);
		}
		catch (AgentException e)
		{
		}
		
		// ret keeps -1 only when the request threw.
		mgmtCounter = (ret != -1)?ret:mgmtCounter;
		
		return mgmtCounter;
	}
	
	/**
	 * Feature 1 counts as supported only when the returned byte is exactly 1; a failed request
	 * gives false.
	 */
	public boolean isSupportPowerSchedule(int deviceID)
	{
		boolean isSupportPowerSchedule = false;
		int ret = -1;
		
		try
		{
			ret = device.getAgent().AgentGetCustomizableFeatures(deviceID, 0x01);
		}
		catch (AgentException e)
		{
		}
		
		isSupportPowerSchedule = (ret != -1)?(ret == 0x01):isSupportPowerSchedule;
		
		return isSupportPowerSchedule;
	}
    
	/**
	 * Sends LD rescue op 0x0001 with filled value 5 and returns the 2-byte value at byte 46 only
	 * when the echoed op at byte 44 is 1; otherwise 0.
	 */
	public int getLDMemberfailState(int deviceID, int LdId, int MemberIdx) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0001;
		int filled = 5;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, 0, MemberIdx, 0, 0));
		msg.chkStatus();
		
		int op = Tool.getInt(msg.data, 44, 2);
		
		if(op == 1)
		{
			ret = Tool.getInt(msg.data, 46, 2);
		}
		
		return ret;
	}

	/**
	 * The set rescue methods differ only in op code (0x0101 to 0x0108), the filled value and which
	 * arguments are placed; each returns 0 when the status passes and throws otherwise.
	 */
	public int setLDMemberOrder(int deviceID, int LdId, int PdskIdx, int MemberIdx) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0101;
		int filled = 7;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, PdskIdx, MemberIdx, 0, 0));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setLDMemberStatus(int deviceID, int LdId, int MemberIdx , int state) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0102;
		int filled = 0x0105;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, 0, MemberIdx, state, 0));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setLDStatus(int deviceID, int LdId, int state) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0103;
		int filled = 0x0101;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, 0, 0, state, 0));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setLDRestart(int deviceID, int LdId) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0104;
		int filled = 0x0001;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, 0, 0, 0, 0));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setLDWriteConfig(int deviceID, int LdId) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0105;
		int filled = 0x0001;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, 0, 0, 0, 0));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setLDShutdown(int deviceID, int LdId, int flag) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0106;
		int filled = 0x0201;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, LdId, 0, 0, 0, flag));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setBadDisk(int deviceID, int option) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0107;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, 0, 0, 0, 0, 0, 0));
		msg.chkStatus();
		
		return ret;
	}
	
	public int setDiskPower(int deviceID, int flag, int PdskIdx) throws AgentException
	{
		int ret = 0;
		
		int opCode = 0x0108;
		int filled = 0x0202;
		
		Message msg = io.sendAndReceive(cmd.LDrescue(deviceID, opCode, filled, 0, PdskIdx, 0, 0, flag));
		msg.chkStatus();
		
		return ret;
	}
	
	/**
	 * Writes a CRC-32 of all bytes except the last four into those last four, least significant
	 * byte first; e.g. 0x12345678 is stored as 78 56 34 12. Nothing is written under SSL.
	 */
	private void setCRC(byte[] msg) 
	{
		if(useSSL)
			return;
		
		int len = msg.length - 4;
		
		CRC32 crc = new CRC32();
		crc.update(msg, 0, len);
		
		long chk = crc.getValue();

		for(int i = 0; i < 4; i++)
		{
			msg[len + i] = (byte)(chk & 0xffL);
			chk >>= 8;
		}
	}
	
	/**
	 * Exports every core dump into a folder named after fileName without ".zip", then zips that
	 * folder to the given name. It locks on the primary agent first when a device exists, picks an
	 * in-band block size, writes normal dumps and, when the firmware supports it, forced dumps
	 * too. The outband flag only selects the 1 MiB request size in writeCoredump. Returns 0.
	 */
	public int ExportCoreDump(String fileName, int deviceId, boolean outband) throws AgentException, IOException
	{
		if(device != null)
			checkLockStatus(device.deviceID, true);
		
		boolean tryOutband = false;
		
		int inband_buffer = 0xF800;
		
		if(outband)
		{
			tryOutband = true;
		}
		else
		{
			// The in-band block size follows the OS of both ends: 4000 if either the agent's host
			// or this JVM runs macOS, 0xF800 if both run Windows, else 0x7C00. Each
			// getAgentResidedHostInformation(0) call is a separate request.
			String osName = System.getProperty ("os.name").toUpperCase();
			if(getAgentResidedHostInformation(0)[1].toUpperCase().startsWith("MAC OS X") || osName.startsWith("MAC OS X"))
			{
				inband_buffer = 4000;
			}
			else if(getAgentResidedHostInformation(0)[1].toUpperCase().startsWith("WIN") && osName.startsWith("WIN"))
			{
				inband_buffer = 0xF800;
			}
			else
			{
				inband_buffer = 0x7C00;
			}
		}
		
		Tool.printDebugMsg("tryOutband ="+tryOutband+" \n");     
		
		// replaceAll takes a regex and removes every ".zip", e.g. "dump.zip" gives the folder
		// "dump" and the archive "dump.zip".
		Path downloadPath = Paths.get(fileName.replaceAll("\\.zip", ""));
		File downloadDir = downloadPath.toFile();
		Files.createDirectories(downloadPath);
		
		writeCoredump(deviceId, downloadPath, inband_buffer, tryOutband, false);
		
        // device is dereferenced here, so this method needs a device.
        if(device.fwFeatureSupporter.isSupportForceCoredump()){
        	writeCoredump(deviceId, downloadPath, inband_buffer, tryOutband, true);
		}
        
        Utils.zipFile(downloadPath + ".zip", true, downloadPath.toString(), downloadDir.list());
        return 0;
	}

	/**
	 * Downloads each core dump file named by the agent into downloadPath. A first request (mode 2
	 * for forced dumps, else 0) lists the names; an empty list throws FileNotFoundException unless
	 * forced. Each file not already present is then read in mode 1 blocks, appending data from
	 * byte 56 until the offset reaches the reported size or a block returns nothing. All requests
	 * go on io; tryOutband only switches the block size to 1 MiB until the third failure.
	 */
	private void writeCoredump(int deviceId, Path downloadPath, int inband_buffer, boolean tryOutband, boolean forceCoredump) 
			throws AgentException, IOException {
		
		int blk;
		int offset;
		int retry;
		short sendCount = 0;
		boolean forceRetry = false;
		int fileSize = 0;
		int outputLength = 0;
		int file_name_length = 0;
		int file_list_count = 0;
		int entry_List_offset = 48;
		int outband_buffer = 0x100000;
		Message msg;
		
		msg = io.sendAndReceive(cmd.GetCoreDump(forceCoredump?2:0, 0, 1024, "", 0, 0, deviceId));
		msg.chkStatus();
		// The file count is at byte 44, and each name entry from byte 48 is a 2-byte length
		// followed by the name.
		file_list_count = Tool.getInt(msg.data,44,4);
		String [] fileNames = new String[file_list_count];
		File [] files = new File[file_list_count];
		
	    //throws exception when there is no file and command is not force export
	    if(!forceCoredump && file_list_count == 0){
	        throw new FileNotFoundException();
	    }
		
		for(int i = 0 ; i<file_list_count ; i ++){
			file_name_length = Tool.getInt(msg.data,entry_List_offset ,2);
			fileNames[i] = new String(Tool.getByte(msg.data, entry_List_offset+2, file_name_length));
			// Each name is resolved inside downloadPath; a name that leaves the folder stops the
			// whole export with IOException.
			Path filePath = resolveInsideDir(downloadPath, fileNames[i]);
		    files[i] = filePath.toFile();
		    Tool.printDebugMsg("export coredump -- get file name -- [" + fileNames[i] + "]");
			entry_List_offset =  entry_List_offset + 2 +file_name_length;
		}
		
		for(int i = 0 ; i<files.length ; i ++){
			Path filePath = files[i].toPath();
			//in case there are duplicated files
			if(!Files.exists(filePath)){
				// A file that already exists, e.g. a name listed twice, is not downloaded again.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filePath.toString()));
				
				fileSize = 0;
				offset = 0;
				blk = inband_buffer;
				outputLength = 0;
				retry = 5;
				sendCount = 0;
				
				while(true) {
					forceRetry = false;
					try {
						if(tryOutband)
						{
							// The last argument is 0 on the first request of a file and the block
							// size afterwards.
							msg = this.io.sendAndReceive(cmd.GetCoreDump(1, fileSize, outband_buffer, fileNames[i], offset, sendCount++==0?0:outband_buffer, deviceId));
						}
						else
						{
							msg = this.io.sendAndReceive(cmd.GetCoreDump(1, fileSize, blk, fileNames[i], offset, sendCount++==0?0:blk, deviceId));
						}
						
						// Size and length are read before chkStatus, so a failed reply still
						// updates them for the retry decision below.
						fileSize = Tool.getInt(msg.data,44, 4);
						outputLength = Tool.getInt(msg.data,48, 4);
						
					    msg.chkStatus();
					    
						Tool.printDebugMsg(files[i].getName()+" -- ("+fileSize+" / "+offset+")"+"---"+((float)offset/(float)fileSize)*100+"%");
						
						if(outputLength > 0) {
							out.write(msg.data, 40+16, outputLength);
							offset += outputLength;
						}
					}
					catch(AgentException e) {
						if(tryOutband) {
							if(offset >= fileSize || outputLength <= 0)
								forceRetry = true;
							
							// In 1 MiB mode retry starts at 5, so the third failure sees 3 and
							// falls back to the in-band block size. A failure with nothing left to
							// read sets forceRetry so the loop does not end on that reply.
							if(retry-- <= 3)
								tryOutband = false;
							
							try {
								Thread.currentThread().sleep(100);
							}
							catch(Exception ex) {
								Tool.printDebugMsg("Exception = "+ex.getMessage());
							}
						}
						else {
							// In-band, only status 0x163 is retried, five times in all; anything
							// else ends the export.
							if(e.status == 0x163 && retry-- > 0) {
								try {
									Thread.currentThread().sleep(100);
								}
								catch(Exception ex) {
									Tool.printDebugMsg("Exception = "+ex.getMessage());
								}
							}
							else {
								Tool.printDebugMsg("export coredump fail"+e.getMessage());
								throw e;
							}
						}
					}
					
					// sendCount > 1 keeps the loop going after the first request, so at least two
					// requests are made per file.
					if((offset >= fileSize || outputLength <= 0) && forceRetry == false && sendCount > 1) {
						Tool.printDebugMsg(files[i].getName()+" -- Finished.");
						out.close();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Resolves name against the absolute, normalized folder and rejects any result outside it or
	 * equal to it: "a/b" is accepted, while "../x" and "." throw IOException.
	 */
	private static Path resolveInsideDir(Path baseDir, String name) throws IOException
	{
		Path root = baseDir.toAbsolutePath().normalize();
		Path target = root.resolve(name).normalize();
		if (!target.startsWith(root) || target.equals(root))
		{
			throw new IOException("Invalid core dump file name: " + name);
		}
		return target;
	}
	
	/**
	 * Reads one slice of a file in a single request, after locking on the primary agent when a
	 * device exists, and parses it as Properties text. The data length is the 4-byte value at byte
	 * 44 and data starts at 52; a parse failure is ignored, so a partial or empty Properties is
	 * returned.
	 */
	public Properties readFileExt(int outputSize, String fileName, int filePositionForReading, int dataLength, int deviceId) throws AgentException
	{
		if(device != null)
			checkLockStatus(device.deviceID, true);
		
		Message msg = io.sendAndReceive(cmd.readFileExt(outputSize, fileName, filePositionForReading, dataLength, deviceId));
		msg.chkStatus();
		int outputLength = Tool.getInt(msg.data,44, 4);
		ByteArrayInputStream in = new ByteArrayInputStream(Tool.getByte(msg.data, 40 + 12, outputLength));
		
		Properties rc = new Properties();
		try 
		{
			rc.load(in);
		} 
		catch (Exception e)
		{
		}
		return rc;
	}

	/**
	 * Uses device id 0.
	 */
	public Properties readFileExt(int outputSize, String fileName, int filePositionForReading, int dataLength) throws AgentException
	{	
		return this.readFileExt( outputSize, fileName, filePositionForReading, dataLength, 0);
	}
	
	//the first 4 bytes of the result are the returned flag, followed by the data
	public byte[] readFileExt2(int outputSize, String fileName, int filePositionForReading, int dataLength, int deviceId) throws AgentException
	{
		// Same request and lock as readFileExt, returning raw bytes instead.
		if(device != null)
			checkLockStatus(device.deviceID, true);
		
		Message msg = io.sendAndReceive(cmd.readFileExt(outputSize, fileName, filePositionForReading, dataLength, deviceId));
		msg.chkStatus();
		
		int outputLength = Tool.getInt(msg.data,44, 4);
		
		byte[] rc = new byte[outputLength + 4];
		
		// Result layout: the 4 bytes from reply byte 40, then outputLength data bytes; e.g. 100
		// data bytes give a 104-byte array.
		System.arraycopy(msg.data, 40 + 12, rc, 4, outputLength);//data after the 4 byte flag
		System.arraycopy(msg.data, 40, rc, 0, 4);//frist 4 byte is flag
		
		return rc;
	}
	
	public byte[] readFileExt2(int outputSize, String fileName, int filePositionForReading, int dataLength) throws AgentException
	{
		return this.readFileExt2( outputSize, fileName, filePositionForReading, dataLength, 0);
	}
	
	public byte[] readFileExt3(String fileName, int deviceId) throws AgentException, IOException
	{
		return this.readFileExt3(fileName, deviceId, true);
	}
	
	public byte[] readFileExt3(String fileName) throws AgentException, IOException
	{
		return this.readFileExt3(fileName, 0);
	}
					
	/**
	 * Reads a whole file in 2048-byte slices, locking first when a device exists. Out-of-band is
	 * used only when outbandIo exists and deviceId is positive. Each reply gives the file size at
	 * byte 40 and the slice length at 44, read before chkStatus, with data from 52. The loop ends
	 * when the offset reaches the size or a slice is empty; e.g. a 5000-byte file takes slices of
	 * 2048, 2048 and 904.
	 */
	public byte[] readFileExt3(String fileName, int deviceId, boolean onPrimary) throws AgentException, IOException
	{
		if(device != null)
			checkLockStatus(device.deviceID, onPrimary);

		boolean tryOutband = false;
		boolean forceRetry = false;
		
		if(outbandIo == null || deviceId <= 0)
		{
		}
		else 
		{
			tryOutband = true;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		int blk = 2048, filesize = 0, retry = 5;
		
		int outputLength = 0;

		do
		{
			forceRetry = false;
			try
			{
				Message msg = null;
				
				if(tryOutband)
				{
					msg = outbandIo.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, blk, deviceId));
				}
				else
				{
					msg = io.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, blk, deviceId));
				}
				
				outputLength = Tool.getInt(msg.data,44, 4);
				filesize = Tool.getInt(msg.data, 40, 4);
				
				msg.chkStatus();
				
				if(outputLength > 0)
				{
					out.write(msg.data, 40 + 12, outputLength);
					offset += outputLength;
				}
			}
			catch(AgentException e)
			{
				if(tryOutband)
				{
					// A failure with nothing left to read forces one more pass so the loop does
					// not end on the failed reply.
					if(offset >= filesize || outputLength <= 0)
						forceRetry = true;
					
					// retry starts at 5, so the third out-of-band failure sees 3 and switches to
					// io.
					if(retry-- <= 3)
						tryOutband = false;
					
					try
					{
						Thread.currentThread().sleep(100);
					}
					catch(Exception e1)
					{
					}
				}
				else
				{
					// In-band, status 0x163 is retried five times in all; other failures are
					// thrown.
					if(e.status == 0x163 && retry-- > 0)
					{
						try
						{
							Thread.currentThread().sleep(100);
						}
						catch(Exception e1)
						{
						}
					}
					else
					{
					    throw e;
					}
				}
			}
	
		}while(!(offset >= filesize || outputLength <= 0) || forceRetry);
		
        out.close();
	    return out.toByteArray();
	}
	
	public byte[] getNasFileViaAgent(String fileName, int deviceId) throws AgentException, IOException
	{
		return this.getNasFileViaAgent(fileName, deviceId, true);
	}
	
	/**
	 * Reads a NAS file through the agent. The first request asks for 0 bytes and only learns the
	 * file size from byte 40; later requests ask for 2048-byte slices at the current offset.
	 * Locking, out-of-band choice and retries follow readFileExt3.
	 */
	public byte[] getNasFileViaAgent(String fileName, int deviceId, boolean onPrimary) throws AgentException, IOException
	{
		if(device != null)
			checkLockStatus(device.deviceID, onPrimary);

		boolean tryOutband = false;
		boolean forceRetry = false;
		
		if(outbandIo == null || deviceId <= 0)
		{
		}
		else 
		{
			tryOutband = true;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		int blk = 2048, filesize = 0, retry = 5;
		
		Message msg = null;
		int outputLength = 0;

		do
		{
			forceRetry = false;
			try
			{
				msg = null;
				
				// the first request only queries the file size
				if(tryOutband)
				{
					msg = outbandIo.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, (filesize == 0?0:blk), deviceId));
				}
				else
				{
					msg = io.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, (filesize == 0?0:blk), deviceId));
				}
				
				// While filesize is still 0 the reply is the size query, so no data is taken from
				// it; a reported size of 0 ends the loop after that first request.
				outputLength = (filesize == 0?0:Tool.getInt(msg.data,44, 4));
				filesize = (filesize == 0?Tool.getInt(msg.data, 40, 4):filesize);
				
				msg.chkStatus();
				
				if(outputLength > 0)
				{
					out.write(msg.data, 40 + 12, outputLength);
					offset += outputLength;
				}
				
				// Bumping a zero length to 1 keeps the size query from ending the loop.
				outputLength = (outputLength == 0?1:outputLength);
			}
			catch(AgentException e)
			{
				if(tryOutband)
				{
					if(offset >= filesize || outputLength <= 0)
						forceRetry = true;
					
					if(retry-- <= 3)
						tryOutband = false;
					
					try
					{
						Thread.currentThread().sleep(100);
					}
					catch(Exception e1)
					{
					}
				}
				else
				{
					if(e.status == 0x163 && retry-- > 0)
					{
						try
						{
							Thread.currentThread().sleep(100);
						}
						catch(Exception e1)
						{
						}
					}
					else
					{
					    throw e;
					}
				}
			}
	
		}while(!(offset >= filesize || outputLength <= 0) || forceRetry);
		
        out.close();
	    return out.toByteArray();
	}
	
	public byte[] exportNasFile(String pathName, int deviceId, int controller) throws AgentException, IOException
	{
		return this.exportNasFile(pathName, deviceId, controller, true);
	}
		
	/**
	 * Exports a NAS file in slices: the first request asks for 0 bytes and learns the total size
	 * from byte 48, later ones read bufferSize bytes at the offset. Each reply gives the slice
	 * length at byte 56 and data from byte 60. Out-of-band use and retries follow readFileExt3.
	 * device is read unguarded for the buffer size, so a device is needed.
	 */
	public byte[] exportNasFile(String pathName, int deviceId, int controller, boolean onPrimary) throws AgentException, IOException
	{
		if(device != null)
			checkLockStatus(device.deviceID, onPrimary);

		boolean tryOutband = false;
		boolean forceRetry = false;
		
		if(outbandIo == null || deviceId <= 0)
		{
		}
		else 
		{
			tryOutband = true;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		int dataLength = 0, retry = 5;
		// bufferSize below is 64 KiB when device.getAgent() is in-band and 1 MiB otherwise.
		int totalFileSize = 0;
		
		//for inband query, setting to 64K
		int bufferSize = (device.getAgent().inband)?0x10000:0x100000;
		
		Message msg = null;

		do
		{
			forceRetry = false;
			try
			{
				msg = null;
				
				if(tryOutband)
				{
					msg = outbandIo.sendAndReceive(cmd.exportNASFile(bufferSize + 20, deviceId, controller,
							pathName, totalFileSize, offset, (totalFileSize == 0?0:bufferSize)));
				}
				else
				{
					msg = io.sendAndReceive(cmd.exportNASFile(bufferSize + 20, deviceId, controller,
							pathName, totalFileSize, offset, (totalFileSize == 0?0:bufferSize)));
				}
				
				msg.chkStatus();
				
				if(totalFileSize == 0)
				{
					totalFileSize = Tool.getInt(msg.data, 48, 4);
				}
				
				dataLength = Tool.getInt(msg.data,56, 4);
				
				if(dataLength > 0)
				{
					out.write(msg.data, 40 + 20, dataLength);
					offset += dataLength;
				}
				
				// Same bump as in getNasFileViaAgent, so the size-only reply does not end the
				// loop.
				dataLength = (dataLength == 0?1:dataLength);
			}
			catch(AgentException e)
			{
				if(tryOutband)
				{
					if(offset >= totalFileSize || dataLength <= 0)
						forceRetry = true;
					
					if(retry-- <= 3)
						tryOutband = false;
					
					try
					{
						Thread.currentThread().sleep(100);
					}
					catch(Exception e1)
					{
					}
				}
				else
				{
					if(e.status == 0x163 && retry-- > 0)
					{
						try
						{
							Thread.currentThread().sleep(100);
						}
						catch(Exception e1)
						{
						}
					}
					else
					{
					    throw e;
					}
				}
			}
	
		}while(!(offset >= totalFileSize || dataLength <= 0) || forceRetry);
		
        out.close();
	    return out.toByteArray();
	}
	
	public byte[] readFileExt_9K(String fileName, int deviceId) throws AgentException, IOException
	{
		return this.readFileExt_9K(fileName, deviceId, true);
	}
	
	public byte[] readFileExt_9K(String fileName) throws AgentException, IOException
	{
		return this.readFileExt_9K(fileName, 0);
	}
	
	/**
	 * Same as readFileExt3 but with 8192-byte slices, or 2048 when in-band.
	 */
	public byte[] readFileExt_9K(String fileName, int deviceId, boolean onPrimary) throws AgentException, IOException
	{
		if(device != null)
			checkLockStatus(device.deviceID, onPrimary);

		boolean tryOutband = false;
		boolean forceRetry = false;
		
		if(outbandIo == null || deviceId <= 0)
		{
		}
		else 
		{
			tryOutband = true;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		int blk = 8192;
		int filesize = 0, retry = 5;
		
		if(inband)
		{
			blk = 2048;
		}
		
		int outputLength = 0;

		do
		{
			forceRetry = false;
			try
			{
				Message msg = null;
				
				if(tryOutband)
				{
					msg = outbandIo.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, blk, deviceId));
				}
				else
				{
					msg = io.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, blk, deviceId));
				}
				
				outputLength = Tool.getInt(msg.data,44, 4);
				filesize = Tool.getInt(msg.data, 40, 4);
				
				msg.chkStatus();
				
				if(outputLength > 0)
				{
					out.write(msg.data, 40 + 12, outputLength);
					offset += outputLength;
				}
			}
			catch(AgentException e)
			{
				if(tryOutband)
				{
					if(offset >= filesize || outputLength <= 0)
						forceRetry = true;
					
					if(retry-- <= 3)
						tryOutband = false;
					
					try
					{
						Thread.currentThread().sleep(100);
					}
					catch(Exception e1)
					{
					}
				}
				else
				{
					if(e.status == 0x163 && retry-- > 0)
					{
						try
						{
							Thread.currentThread().sleep(100);
						}
						catch(Exception e1)
						{
						}
					}
					else
					{
					    throw e;
					}
				}
			}
	
		}while(!(offset >= filesize || outputLength <= 0) || forceRetry);
		
        out.close();
	    return out.toByteArray();
	}
	
	/**
	 * Downloads the file "NAS_SLOG" into naslog. A first request with length 0 learns the size,
	 * and its failures propagate. Slices are 2048 bytes in-band, 1 MiB out-of-band when
	 * isNAS_SLOGBuffer1M reports it, else 8192. The slice loop, fallback and retries follow
	 * readFileExt3, writing through a buffered file stream.
	 */
	public void read_NAS_SLOG(int deviceId, File naslog) throws AgentException, IOException
	{
		String fileName="NAS_SLOG";
		boolean tryOutband = (outbandIo == null || deviceId <= 0)?false:true;
		boolean forceRetry = false;

		int offset = 0,blk = 8192,filesize = 0,retry = 5,outputLength = 0;
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(naslog));
		
		if(inband){
			blk = 2048;
		}else{
			if(this.isNAS_SLOGBuffer1M(deviceId)){
		    	blk = 0x100000;
			}
		}
    	
		// first request only queries the file size
		try{
			Message msg = null;
            if(tryOutband) {
            	msg = outbandIo.sendAndReceive(cmd.readFileExt(blk + 20, fileName, 0, 0, deviceId));
            } else {
            	msg = io.sendAndReceive(cmd.readFileExt(blk + 20, fileName, 0, 0, deviceId));
            }
        	
            outputLength = Tool.getInt(msg.data,44, 4);
			filesize = Tool.getInt(msg.data, 40, 4);
			msg.chkStatus();

		}catch(AgentException e)
		{
		    throw e;
		}
		
		Tool.printDebugMsg("Get FileSysLog.zip, filesize = " + filesize + ",   outband = "+tryOutband);

		do
		{
			forceRetry = false;
			try
			{
	            Tool.printDebugMsg("before send");
				Message msg = null;
				if(tryOutband){
					msg = outbandIo.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, blk, deviceId));
				}else{
					msg = io.sendAndReceive(cmd.readFileExt(blk + 20, fileName, offset, blk, deviceId));
				}
				
				outputLength = Tool.getInt(msg.data,44, 4);
				filesize = Tool.getInt(msg.data, 40, 4);
				
				msg.chkStatus();
				
				if(outputLength > 0)
				{
					out.write(msg.data, 40+12, outputLength);
					offset += outputLength;
				}
				
	            Tool.printDebugMsg(" -- ("+filesize+" / "+offset+")"+"---"+((float)offset/(float)filesize)*100+"%");
			}
			catch(AgentException e)
			{
				if(tryOutband){
					if(offset >= filesize || outputLength <= 0)
						forceRetry = true;
					
					if(retry-- <= 3)
						tryOutband = false;
					
					try{
						Thread.currentThread().sleep(100);
					}catch(Exception e1){
		                Tool.printErrorMsg(" exception 1 = "+e1.getMessage());
					}
				}else{
					if(e.status == 0x163 && retry-- > 0)
					{
						try
						{
							Thread.currentThread().sleep(100);
						}
						catch(Exception e1)
						{
			                Tool.printErrorMsg(" exception 2 = "+e1.getMessage());
						}
					}
					else
					{
		                Tool.printErrorMsg(" exception 3 = "+e.getMessage());
					    throw e;
					}
				}
			}

		}while(!(offset >= filesize || outputLength <= 0) || forceRetry);
        out.close();
	}
	
	/**
	 * Sends miscInfo type 13 and reports true only when byte 52 of the reply is 1.
	 */
	private boolean isNAS_SLOGBuffer1M(int deviceID)
	{
		String rc = "";
		Message msg = null;
		
		try
		{
			msg = this.io.sendAndReceive(this.cmd.miscInfo(13, 0, deviceID));
			msg.chkStatus();
		}
		catch(AgentException e)
		{
			e.printStackTrace();
		}

		int length = Tool.getInt(msg.data, 52, 1);
		if(length == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Writes text to a file after taking the lock on the non-primary agent when a device exists.
	 */
	public void writeFileExt(String fileName, String data, int filePositionForWriting, int append_or_overwrite, int deviceId) throws AgentException
	{
		if(device != null)
			checkLockStatus(device.deviceID);
		
	    Message msg = io.sendAndReceive(cmd.writeFileExt(fileName, data, filePositionForWriting, append_or_overwrite, deviceId));
	    msg.chkStatus();
	}
	
	public void writeFileExt(String fileName, String data, int filePositionForWriting, int append_or_overwrite) throws AgentException
	{
		this.writeFileExt(fileName, data, filePositionForWriting, append_or_overwrite, 0);
	}
	
	/**
	 * Writes bytes to a file; the lock is taken on the primary agent when deviceId is nonzero,
	 * else on the default agent.
	 */
	public void writeFileExt2(String fileName, byte[] data, int filePositionForWriting, int append_or_overwrite, int deviceId) throws AgentException
	{
		if(device != null)
			checkLockStatus(device.deviceID, (deviceId != 0));
		
	    Message msg = io.sendAndReceive(cmd.writeFileExt2(fileName, data, filePositionForWriting, append_or_overwrite, deviceId));
	    msg.chkStatus();
	}
	
	public void writeFileExt2(String fileName, byte[] data, int filePositionForWriting, int append_or_overwrite) throws AgentException
	{			
		this.writeFileExt2(fileName, data, filePositionForWriting, append_or_overwrite, 0);
	}
	
	//deletes a file by overwriting it with empty data
	public void deleteFileExt(String fileName, int deviceId) throws AgentException
	{	
		// Uses mode 1, the mode writeFileExt3 uses for its first block. Any failure is rethrown,
		// after a 100 ms pause when the status is 0x163.
		int retry=5;
		
		try 
		{
			this.writeFileExt2(fileName, new byte[0], 0, 1, deviceId);
		}
		catch(AgentException e)
		{			
			if(e.status == 0x163 && retry-- > 0)
			{
    			try
    			{
    				Thread.currentThread().sleep(100);
    			}
    			catch(Exception e1)
    			{
    			}
            }
			throw e;
		}
	}
	
	//writes the file in blocks with multiple write commands
	public void writeFileExt3(String fileName, byte[] data, int deviceId) throws AgentException
	{
		// Writes data in 2048-byte pieces at their offsets; the first piece uses mode 1 and later
		// ones mode 0. Example: 5000 bytes go as 2048 at 0, 2048 at 2048 and 904 at 4096. Empty
		// data sends nothing. A 0x163 status resends the same piece, five times at most across the
		// call.
		int blk = 2048;
		int offset = 0;
		
		int retry=5;
		
		while (offset < data.length)
		{
			try
			{
				byte[] bs = new byte[((data.length - offset) > blk)?(blk):(data.length - offset)];
	
			    System.arraycopy(data, offset, bs, 0, bs.length);
			
			    this.writeFileExt2(fileName, bs, offset, (offset == 0)?1:0, deviceId);
		
			    offset += bs.length;
			}
			catch(AgentException e)
			{
				if(e.status == 0x163 && retry-- > 0)
				{
    				try
        			{
        				Thread.currentThread().sleep(100);
        			}
        			catch(Exception e1)
        			{
        			}
        			continue;
                }
				throw e;
			}
		    
		}
	}
	
	public void writeFileExt3(String fileName, byte[] data) throws AgentException
	{
		this.writeFileExt3(fileName, data, 0);
	}
	
	/**
	 * Authenticates for the device and, on success, stores the password for later lock loops.
	 */
	public void authenticate(String pwd, int deviceID) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.authenticate(pwd, deviceID));
		msg.chkStatus();
		
		password = pwd;
	}
	
	/**
	 * Same request without storing the password.
	 */
	public void authenticatePWD(String pwd, int deviceID) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.authenticate(pwd, deviceID));
		msg.chkStatus();
	}
	
	public void authenticateOnPrimaryAgent(String pwd, int deviceID) throws AgentException 
	{
	    Message msg = io.sendAndReceive( cmd.authenticateOnPrimaryAgent(pwd, deviceID));
	    msg.chkStatus();
	}
	
	/**
	* 向controller讀回設定檔案的內容
	*/	
	public byte[] readFile(int outputSize, String fileName, int filePositionForReading, int dataLength) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.readFile(outputSize, fileName, filePositionForReading, dataLength));
		msg.chkStatus();
		// The data length is the 4-byte value at byte 44 and data starts at 52.
		int outputLength = Tool.getInt(msg.data,44, 4);
		byte[] rc = new byte[outputLength];
		System.arraycopy(msg.data, 52, rc, 0, outputLength);
		 
        return rc;		
	}
	
	/**
	* 向controller寫入設定檔案的內容
	*/	
	public void writeFile(String fileName, byte[] data, int filePositionForWriting) throws AgentException
	{
		// Writes data at the given position with no lock check.
		Message msg = io.sendAndReceive(cmd.writeFile(fileName, filePositionForWriting, data));
		msg.chkStatus();
	}
	
	/**
	 * The device uid comes from getDeviceUID, 0 when there is no device.
	 */
	public void writeFileToNAS(String fileName, byte[] data, int dataLen, int filePositionForWriting, int append_or_overwrite, boolean lastPacket) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.writeFileToNAS( fileName, data, dataLen, 
				this.getDeviceUID(), filePositionForWriting, append_or_overwrite, lastPacket));
		msg.chkStatus();
	}
	
	public void importNASFile(String pathName, byte[] data, int dataLen, int filePositionForWriting, int totalFileSize, int controller) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.importNASFile( pathName, data, dataLen, 
				this.getDeviceUID(), filePositionForWriting, totalFileSize, controller));
		msg.chkStatus();
	}
	
	public void checkVDSSupport() throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.vdsSupport());
		msg.chkStatus();
	}

	public void miscRequest(int opCode) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.miscRequest((byte)opCode));
		msg.chkStatus();
	}
	
	/**
	 * Takes the non-primary lock first when a device exists.
	 */
	public void miscRequest(int opCode, int deviceID) throws AgentException
	{
		if(device != null)
        	checkLockStatus(device.deviceID);
		
		Message msg = io.sendAndReceive(cmd.miscRequest((byte)opCode, deviceID));
		msg.chkStatus();
	}
	
	/**
	 * Type 0 returns bit 0 of byte 52; every other type returns bit 15 of the 2-byte value at 52,
	 * e.g. 0x8001 gives 1 and 0x7FFF gives 0.
	 */
	public int misInfor(int infoType, int phyChlNo, int deviceID) throws AgentException	{
		int rc =-1;
		Message msg  = io.sendAndReceive( cmd.miscInfo(infoType, phyChlNo, deviceID));
		msg.chkStatus();
		if(infoType == 0) {
				rc = Tool.getInt(msg.data, 52, 1) & 0x01;
		} else {
				rc = (Tool.getInt(msg.data, 52, 2) & 0x8000)>>15;
		}
		
		return rc;
	}
	
	//for ctlr service version EIP_GET_SERVICE_VERSION
	public JSONObject getCtlrServiceVersion(int deviceID) throws AgentException
	{
		Message msg  = io.sendAndReceive(cmd.miscInfo(6, 0, deviceID));
		msg.chkStatus();
		
		JSONObject jObj = new JSONObject();
		try 
		{
			// Each service version is a high byte and a low byte, e.g. bytes 2 and 1 give 513; a
			// JSON error leaves the later keys out.
			jObj.put("snmp",	(Tool.getInt(msg.data, 52, 1) << 8) + Tool.getInt(msg.data,53, 1));
			jObj.put("email", 	(Tool.getInt(msg.data, 54, 1) << 8) + Tool.getInt(msg.data,55, 1));
			jObj.put("broadcast", (Tool.getInt(msg.data, 56, 1) << 8) + Tool.getInt(msg.data,57, 1));
			jObj.put("sntp", 	(Tool.getInt(msg.data, 58, 1) << 8) + Tool.getInt(msg.data,59, 1));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return jObj;
	}
	
	public String getRealModelName(int deviceID) throws AgentException
	{
		String rc = "";
		
		// Length byte at 52, name bytes from 53.
		Message msg = io.sendAndReceive(cmd.miscInfo(3, 0, deviceID));
		msg.chkStatus();
		
		int length = Tool.getInt(msg.data, 52, 1);
		byte[] buf = new byte[length];
		System.arraycopy(msg.data, 53, buf, 0, length);
		rc = new String(buf);
		
		return rc;
	}
	
	/*begin: event listener add/remove*/
	public void addEvtListener(Observer observer)
	{
		evtObservable.addObserver(observer);
	}
	
	public void removeEvtListener(Observer observer)
	{
		evtObservable.deleteObserver(observer);
	}
	
	public void removeAllEvtListener()
	{
		evtObservable.deleteObservers();
	}
	
	/*begin: action listener add/remove*/
	public void addActListener(Observer observer)
	{
		actObservable.addObserver(observer);
	}
	
	public void removeActListener(Observer observer)
	{
		actObservable.deleteObserver(observer);
	}
	
	public void removeAllActListener()
	{
		actObservable.deleteObservers();
	}
	
	/*begin: VDS support*/
	public int[][] getHostSCSIDeviceList() throws AgentException
	{
	    // Count at byte 40, then 4-byte entries from 44 of which the first three bytes are kept;
	    // they are Java bytes, so values above 127 come out negative.
	    Message msg = io.sendAndReceive(cmd.getHostSCSIDeviceList());
	    msg.chkStatus();
		int count = Tool.getInt(msg.data, 40, 2);
		int[][] rc = new int[count][3];
		int i, pos;
		for(i = 0, pos = 44; i < count; i++, pos += 4)
		{
			rc[i][0] = msg.data[pos];
			rc[i][1] = msg.data[pos + 1];
			rc[i][2] = msg.data[pos + 2];
		}
		return rc;
	}
	
	public byte[] getHostSCSIDeviceQueryData(int path, int id, int lun) throws AgentException
	{
		byte[] rc;
		
	    Message msg = io.sendAndReceive(cmd.getHostSCSIDeviceInfor(path, id, lun));
	    msg.chkStatus();
	    
	    rc = new byte[256];
	    // Copies exactly 256 bytes from byte 40.
	    System.arraycopy(msg.data, 40, rc, 0, 256);
	    
		return rc;
	}
	
	public Vector getHostDirView(String dir, int type) throws AgentException
	{
		Vector rc = new Vector();
		int i, len, count, offset;
		String name;
		
		Message msg = io.sendAndReceive(cmd.getHostDirView(dir, type));
		msg.chkStatus();
	    
		// The count is a 4-byte value at 40; each name that follows is a 2-byte length and that
		// many bytes.
		count = Tool.getInt(msg.data, 40, 4);
		offset = 44;
		
	    for(i = 0; i < count; i++)
		{
			len = Tool.getInt(msg.data, offset, 2);
			offset += 2;
			name = new String(Tool.getByte(msg.data, offset, len));
			rc.add(name);
			offset += len;
		}
	    
		return rc;
	}
	
	public String getHostName() throws AgentException
	{
		int count;
		String rc;
		
		Message msg = io.sendAndReceive(cmd.getHostName());
		msg.chkStatus();
	    
		// The name length is a 2-byte value at 40 and the text starts at 42.
		count = Tool.getInt(msg.data, 40, 2);
		rc = new String(Tool.getByte(msg.data, 42, count));
		
	    return rc;
	}
	/*end: VDS support*/
	
	// authenticate without lock
	public void proxyKeyAuthenticate(BigInteger key) throws AgentException
	{    	
	    // Reverses the key bytes, undoing the reversal in getProxyAuthenticateKey, and on success
	    // sets useProxyKeyAuthenticate so pass-through commands skip the lock.
	    Message msg = io.sendAndReceive(cmd.proxyKeyAuthenticate(Tool.reverse(key.toByteArray())));
	    msg.chkStatus();
	    useProxyKeyAuthenticate = true;
	}
	
	public void pauseNRC(int sec) throws AgentException
	{
		// cmdOnNRC(true, sec) pauses; startNRC sends cmdOnNRC(false, 0) to resume.
		Message msg = io.sendAndReceive(cmd.cmdOnNRC(true, sec));
		msg.chkStatus();
	}

	public void startNRC() throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.cmdOnNRC(false, 0));
        msg.chkStatus();
	}

	public void pauseScanScsi(int secs) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.pauseScanScsi(secs));
		msg.chkStatus();
	}
	
	/*begin: host info of the agent's host*/
	public String[] getAgentResidedHostInformation(int type) throws AgentException
	{
		int DataBlockLen = 0;
		// Host information comes back as consecutive blocks, each starting with a 2-byte length
		// that includes an 8-byte header before the text. Type 0 returns all six strings in order;
		// types 1 to 6 fill only that slot and leave the rest null. Example: with type 0 and a
		// first block of length 20, ret[0] is 12 bytes from 52 and the next block starts at 64.
		int offset = 44;
		
		Message msg = io.sendAndReceive(cmd.getAgentResidedHostInformation(1024, type));
		msg.chkStatus();
		
		String[] ret = new String[6];
		
		if((type == 0) || (type == 1))
		{
			DataBlockLen = Tool.getInt(msg.data, offset, 2);
			ret[0] = new String(Tool.getByte(msg.data, offset + 8, DataBlockLen - 8));
			offset += DataBlockLen;
		}
		
		if((type == 0) || (type == 2))
		{
			DataBlockLen = Tool.getInt(msg.data, offset, 2);
			ret[1] = new String(Tool.getByte(msg.data, offset + 8, DataBlockLen - 8));
			offset += DataBlockLen;
		}
		
		if((type == 0) || (type == 3))
		{
			DataBlockLen = Tool.getInt(msg.data, offset, 2);
			ret[2] = new String(Tool.getByte(msg.data, offset + 8, DataBlockLen - 8));
			offset += DataBlockLen;
		}
		
		if((type == 0) || (type == 4))
		{
			DataBlockLen = Tool.getInt(msg.data, offset, 2);
			ret[3] = new String(Tool.getByte(msg.data, offset + 8, DataBlockLen - 8));
			offset += DataBlockLen;
		}
		
		if((type == 0) || (type == 5))
		{
			DataBlockLen = Tool.getInt(msg.data, offset, 2);
			ret[4] = new String(Tool.getByte(msg.data, offset + 8, DataBlockLen - 8));
			offset += DataBlockLen;
		}
		
		if((type == 0) || (type == 6))
		{
			DataBlockLen = Tool.getInt(msg.data, offset, 2);
			ret[5] = new String(Tool.getByte(msg.data, offset + 8, DataBlockLen - 8));
			offset += DataBlockLen;
		}
		
		return ret;
	}
	
	/* begin: agent config*/
	public boolean isSupportedConfig()
	{
	    // Agent configuration counts as supported from agent major version 3.
	    if(verMajor >= 3)
	        return true;
	    else
	        return false;
	}
	
	public void getAgentConfig() throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.getConfigInfor());
		msg.chkStatus();
		
		// Layout: SSL flag byte at 40, listen port at 42, a 4-byte address at 44, its port at 48
		// and the pull period at 50.
		boolean ssl = (msg.data[40] == 1);
		int listenPort = Tool.getInt(msg.data, 42, 2);
		byte[] autoIP = new byte[4];
		System.arraycopy(msg.data, 44, autoIP, 0, 4);
		int autoPort = Tool.getInt(msg.data, 48, 2);
		int pull = Tool.getInt(msg.data, 50, 2);
		configInfor = new AgentConfigInfor(ssl, listenPort, autoIP, autoPort, pull);
	}
	
	//just get pull period and return
	public void getDevicePullPeriod(int uid, int[] pull) throws AgentException
	{
		// Scans 8-byte entries from byte 52, each a 4-byte uid and a 2-byte period, and stores the
		// first match in pull[0]; the array needs at least one slot.
		Message msg = io.sendAndReceive( cmd.getConfigInfor());
		msg.chkStatus();
		
		
		int i;
		for(i = 52; i < msg.data.length - 4; i += 8)
		{
			int id = Tool.getInt(msg.data, i, 4);
			if (id == uid)
			{
				pull[0] = Tool.getInt(msg.data, i+4, 2);
				break;
			}
		}
		
		// No matching uid throws AgentException(349, 0x66).
		if(i >= msg.data.length - 4){
			throw new AgentException(349, 0x66);
		}
	}
	
	public void saveAgentConfig(AgentConfigInfor infor) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.saveConfigInfor(infor));
		msg.chkStatus();		
	}
	
	public void agentAuthenticate(String pwd) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.agentAuthenticate(pwd));
		msg.chkStatus();
	}
	
	public void setAgentPassWD(String pwd) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.setAgentPassWD(pwd));
		msg.chkStatus();
	}
	/* end: agent config*/
	
	/* begin: quick clear*/
	public int getDeviceQuickClearLDProgress(int id, int cmdIndex) throws AgentException
	{
		// Reads byte 48 of the immediate-return status for the command index returned by
		// setDeviceQuickClearLD.
		Message msg = io.sendAndReceive(cmd.getAgentImmediatelyReturnCmd(id, 0, cmdIndex));
		msg.chkStatus();

		int progressStatus = Tool.getInt(msg.data, 40 + 8, 1);
		
		return progressStatus;
	}
	
	public int[] getDeviceQuickClearLDStatus(int id, int cmdIndex) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.getAgentImmediatelyReturnCmd(id, 0, cmdIndex));
		msg.chkStatus();
		
		int progressStatus = Tool.getInt(msg.data, 40 + 8, 1);
		
		// The step field lies at a variable offset given by the 2-byte value at byte 54, plus 6.
		int responseOffset = Tool.getInt(msg.data, 40 + 14, 2); 
		int step = Tool.getInt(msg.data, 40 + responseOffset + 6, 2);
		
		int[] progress = new int[2];
		progress[0] = step;
		progress[1] = progressStatus;
		
		return progress;
	}
	
	public int setDeviceQuickClearLD(int id) throws AgentException
	{
		// Wraps the quick-clear command in an immediate-return request and returns the command
		// index at byte 45, which the progress and status methods take.
		Message msg = io.sendAndReceive(cmd.setAgentImmediatelyReturnCmd(id, 1, cmd.setAgentQuickCmd(id, 0)));
		msg.chkStatus();
		
		int progressStatus = Tool.getInt(msg.data, 40 + 4, 1);
		int cmdIndex = Tool.getInt(msg.data, 40 + 5, 1);
		
		return cmdIndex;
	}
	
	public void setDeviceQuickClearLDshutdown(int id) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.setAgentQuickCmd(id, 1));
		msg.chkStatus();
	}
	
	/* end: quick clear*/
	
	public void setPullPeriod(int id, int period) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.pullEventPeriod(id, period));
		msg.chkStatus();
	}
	
	public void reset(int op) throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.reset(op));
		msg.chkStatus();
	}
	
	/**
	 * Closes io, stops the NAS retry thread and link, closes outbandIo and empties devices;
	 * closeIo does the same but keeps devices.
	 */
	public void close()
	{
		io.close();
		reConnectClose();
		
		if (outbandIo != null)
			outbandIo.close();
		
		devices.clear();
	}
	
	public void closeIo()
	{
		io.close();
		reConnectClose();
		if (outbandIo != null)
			outbandIo.close();
	}
	
	public void reConnectClose()
	{
		if(nIo!=null) {
			nIo.close();
			Tool.printDebugMsg("Close NASIOService_nIo");
		}
		// Set before the interrupt so the RETRY loop, once woken, sees the flag and ends; nIo
		// itself is closed but not set to null.
		reConnectStop=true;
		if(reConnect!=null){
			try {
				reConnect.interrupt();
				Tool.printDebugMsg("Clear NAS thread");
			} catch (Exception e) {
				Tool.printDebugMsg("reConnect interrupt Exception:",e);
			}
		}
	}
	
	public int getDeviceUID(){
		if(this.device==null) return 0;
		return this.device.uid;
	}
	
	public Device getCurrentDevice()
	{
		return this.device;
	}
	
    /**
     * IOService.Timeout is static, so the timeout is shared by every Agent.
     */
    public int getIOTimeout()
    {
    	return IOService.Timeout;
    }
    
    public int getIOTimeoutType()
    {
    	// Maps the shared timeout back to a UTILITY_ constant; a value matching none of them
    	// returns IOService.DefaultManageTimeout itself.
    	int ret = IOService.DefaultManageTimeout;
    	
    	if(IOService.Timeout == IOService.NoTimeout) 
    	{ 
    		ret = Agent.NO_TIMEOUT;
    	}
    	else if(IOService.Timeout == IOService.DefaultManageTimeout)
    	{ 
    		ret = Agent.UTILITY_DEFAULT;
    	}
    	else if(IOService.Timeout == IOService.RAIDWatchMiscTimeout)
    	{ 
    		ret = Agent.UTILITY_RAIDWATCH;
    	}
    	else if(IOService.Timeout == IOService.SANWatchTimeout)
    	{ 
    		ret = Agent.UTILITY_SANWATCH;
    	}
    	else if(IOService.Timeout == IOService.CentralManageTimeout)
    	{ 
    		ret = Agent.UTILITY_CENTRALIZE_MANAGEMENT;
    	}
    	else if(IOService.Timeout == IOService.EonPathTimeout)
    	{
    		ret = Agent.UTILITY_EONPATH;
    	}
    	
    	return ret;
    }
    
    public void setIOTimeout(int utility)
    {
	    switch(utility)
		{
		case Agent.NO_TIMEOUT	: IOService.Timeout = IOService.NoTimeout; break;
		case Agent.UTILITY_DEFAULT					: IOService.Timeout = IOService.DefaultManageTimeout; break;
		case Agent.UTILITY_RAIDWATCH				: IOService.Timeout = IOService.RAIDWatchMiscTimeout; break;
		case Agent.UTILITY_SANWATCH					: IOService.Timeout = IOService.SANWatchTimeout; break;
		case Agent.UTILITY_CENTRALIZE_MANAGEMENT	: IOService.Timeout = IOService.CentralManageTimeout; break;
		case Agent.UTILITY_EONPATH					: IOService.Timeout = IOService.EonPathTimeout; break;
		// An unknown utility value is taken as a raw timeout, changing the static timeout for
		// every connection.
		default : IOService.Timeout = utility;
		}
    }
	
	/*begin: EonPath ping command*/
	public void EonPathPing() throws AgentException
	{
		Message msg = io.sendAndReceive( cmd.Ping());
		msg.chkStatus();
	}
	/*end: EonPath ping command*/
	
	/*begin: EonPath ListLun command, for network device access*/
	public ArrayList EonPathGetLuns() throws AgentException
	{
		// Lists LUNs as 96-byte records from byte 48 with the count at byte 44; a reported input
		// size below 8 means no records. Each LUN keeps its reply position in index before the
		// list is sorted by unique id.
		Message msg = io.sendAndReceive( cmd.ListLun(EonPath_max_output));
		msg.chkStatus();
		
		ArrayList luns = new ArrayList();
		
		int count = Tool.getInt(msg.data, 44, 4);
		int idx = 48;
				
		count = (Tool.getInt(msg.data, 20, 4) < 8) ? 0 : count;
		
		for(int i = 0; i < count; i++)
		{
			EonPathLun lun = new EonPathLun(Tool.getByte(msg.data, idx + i * 96, 96), this);
			lun.index = i;
			luns.add(lun);
		}
		
		Collections.sort(luns, new Comparator()
		{
			   public int compare(Object o1, Object o2)
			   {
				   EonPathLun u1 = (EonPathLun)o1;
				   EonPathLun u2 = (EonPathLun)o2;
				   
				   return (int)(u1.getUniqueId() - u2.getUniqueId());
			   }
			  }
		);
		
		return luns;
	}
	/*end: EonPath ListLun command, for network device access*/
	
	/*begin: EonPath ListMd command, for network device access*/
	public ArrayList EonPathGetMDs() throws AgentException
	{
		// Same layout as EonPathGetLuns for multipath devices, without sorting.
		Message msg = io.sendAndReceive( cmd.ListMd(EonPath_max_output));
		msg.chkStatus();
		
		ArrayList MDs = new ArrayList();
		
		int count = Tool.getInt(msg.data, 44, 4);
		int idx = 48;
		
		count = (Tool.getInt(msg.data, 20, 4) < 8) ? 0 : count;
		
		for(int i = 0; i < count; i++)
		{
			EonPathMultipathDev md = new EonPathMultipathDev(Tool.getByte(msg.data, idx + i * 96, 96), this);
			md.index = i;
			MDs.add(md);
		}
		
		return MDs;
	}
	/*end: EonPath ListMd command, for network device access*/
	
	/*begin: EonPath MakeMd command, for network device access*/
	public void EonPathMakeMD(long uidOfMD) throws AgentException, EonPathException
	{
		Message msg = io.sendAndReceive(cmd.MakeMd(uidOfMD));
		
		msg.chkStatus();
		// chkStatus covers the agent status and chkEonPathStatus the driver's own status, thrown
		// as EonPathException.
		msg.chkEonPathStatus();
	}
	/*end: EonPath MakeMd command, for network device access*/
	
	/*begin: EonPath DeleteMd command, for network device access*/
	public void EonPathDelMD(long uidOfMD) throws AgentException, EonPathException
	{
		Message msg = io.sendAndReceive(cmd.DeleteMd(uidOfMD));

		msg.chkStatus();
		msg.chkEonPathStatus();
	}
	/*end: EonPath DeleteMd command, for network device access*/
	
	/*begin: EonPath AddPath command, for network device access*/
	public void EonPathAddPath(long uidOfMD, long uidOfLUN) throws AgentException, EonPathException
	{
		Message msg = io.sendAndReceive(cmd.AddPath(uidOfMD, uidOfLUN));

		msg.chkStatus();
		msg.chkEonPathStatus();
	}
	/*end: EonPath AddPath command, for network device access*/
	
	/*begin: EonPath RemovePath command, for network device access*/
	public void EonPathRemovePath(long uidOfMD, long uidOfLUN) throws AgentException, EonPathException
	{
		Message msg = io.sendAndReceive(cmd.RemovePath(uidOfMD, uidOfLUN));

		msg.chkStatus();
		msg.chkEonPathStatus();
	}
	/*end: EonPath RemovePath command, for network device access*/
	
	/*begin: EonPath SetDisk command, for network device access*/
	public void EonPathSetDisk(long uidOfMD, long uidOfLUN, int state) throws AgentException, EonPathException
	{
		Message msg = io.sendAndReceive(cmd.SetDisk(uidOfMD, uidOfLUN, state));

		msg.chkStatus();
		msg.chkEonPathStatus();
	}
	/*end: EonPath SetDisk command, for network device access*/
	
	/*begin: EonPath SetLB command, for network device access*/
	public void EonPathSetLB(long uidOfMD, int lbPolicy) throws AgentException, EonPathException
	{
		Message msg = io.sendAndReceive(cmd.SetLB(uidOfMD, lbPolicy));

		msg.chkStatus();
		msg.chkEonPathStatus();
	}
	/*end: EonPath SetLB command, for network device access*/
	
	/*begin: EonPath GetStats command, for network device access*/
	public ArrayList EonPathGetStats() throws AgentException
	{
		// Statistics records are variable length: each takes 16 bytes plus 32 per member device,
		// so with two members the next record starts 80 bytes later.
		Message msg = io.sendAndReceive(cmd.getStatistics(EonPath_max_output));
		msg.chkStatus();
		
		ArrayList devStats = new ArrayList();
		
		int offset = 44;
		int devCount = Tool.getInt(msg.data, offset, 4);
		offset += 4;
		
		for(int i = 0; i < devCount; i++)
		{
			EonPathDevStats devStat = new EonPathDevStats(Tool.shiftByte(msg.data, offset), this);
			devStats.add(devStat);
			offset += 16 + 32 * devStat.getMemberDeviceCount();
		}
		
		return devStats;
	}
	/*end: EonPath GetStats command, for network device access*/

	/*begin: EonPath GetStats command, keyed by (major << 32 | minor)*/
	public HashMap<Long, EonPathDevStats> EonPathGetStatsMap() throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.getStatistics(EonPath_max_output));
		msg.chkStatus();
		
		HashMap<Long, EonPathDevStats> devStats = new HashMap<Long, EonPathDevStats>();
		
		int offset = 44;
		int devCount = Tool.getInt(msg.data, offset, 4);
		offset += 4;
		
		for(int i = 0; i < devCount; i++)
		{
			EonPathDevStats devStat = new EonPathDevStats(Tool.shiftByte(msg.data, offset), this);
			
			// The key is major << 32 | minor with both treated as unsigned 32-bit, e.g. major 8
			// and minor 3 give 0x0000000800000003; a repeated key keeps the last record.
			Long key = new Long(((0x00000000FFFFFFFFL&devStat.getMajorNumber()) << 32) | (0x00000000FFFFFFFFL&devStat.getMinorNumber()));

			devStats.put(key, devStat);

			offset += 16 + 32 * devStat.getMemberDeviceCount();
		}
		
		return devStats;
	}
	/*end: EonPath GetStats command, for network device access*/
	
	/*begin: EonPath GetVersion command, for network device access*/
	public String EonPathGetVersion() throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.getDriverVersion());
		msg.chkStatus();
		String rc = "";

		int offset = 44;
		int len = 48;
		int temp=0;
		// Counts the leading nonzero bytes of the 48-byte version field; e.g. "1.2" followed by 0
		// gives 3, and the string is cut to that length and trimmed.
		for(int i = 1; i <= len;i++)
		{
			if(Tool.getInt(msg.data, offset++, 1) == 0)
				break;
			temp = i;
		}
		
		rc = new String(Tool.getByte(msg.data, 44, 48)).substring(0, temp);
		
		return rc.trim();
	}
	/*end: EonPath GetVersion command, for network device access*/
	
	//MPIO control model per IP
	private static HashMap<String,EonPathMain> myMpio=new HashMap<String,EonPathMain>();
	/**
	 * Result of the last initMPIOData call; the values are listed in the trailing comment.
	 */
	public int mpiostate=0; //0: no init action yet; 1: connect pass; -1: not supported by firmware; -2: connect fail; -3: status 902
	/**
	 * Returns the shared multipath model for this ip, creating and ping-initializing it on first
	 * use or re-initializing the cached one. The cache is static, so agents to the same ip share
	 * one model. Statuses 371 and 348 record -1, 902 records -3 and any other failure -2; on
	 * failure the model's agent connection is closed. Returns the cached entry, which is null if
	 * the first creation failed.
	 */
	public EonPathMain initMPIOData(){
		EonPathMain mpio=null;
		
		try{
			if(myMpio.get(ip)==null){
				mpio=new EonPathMain(this);
				mpio.pingAndInit();
				myMpio.put(ip,mpio);
			}else{
				mpio=myMpio.get(ip);
				myMpio.get(ip).init();
			}
			
			mpiostate=1;
		}catch(AgentException e){
			if(e.status==371 || e.status == 348){
				mpiostate=-1;//old firm ware
			}
			else if(e.status ==902){
				mpiostate=-3;
			}else{
				mpiostate=-2;
			}
			
			if(mpio!=null&&mpio.agent!=null)mpio.agent.closeIo(); //dont want to keep this IO socket!! close it!
		}catch(Exception e){
			mpiostate=-2;
			if(mpio!=null&&mpio.agent!=null)mpio.agent.closeIo();
		}
		return myMpio.get(ip);
	}

	/**
	 * Drops the cached model for this ip, so the next initMPIOData builds a new one.
	 */
	public void deleteMPIO()
	{
		myMpio.remove(ip);
	}
	
	public EonPathMain getMPIO()
	{
		return myMpio.get(ip);
	}
	
	///for default windows password dialog
	public class JPasswordPanel extends JDialog {
	    JLabel labPassword = new JLabel();
	    JLabel labMsg = new JLabel();
		JPasswordField txtPassword = new JPasswordField();
	    JPanel panPassword = new JPanel();
	    JPanel panUpper = new JPanel();
	    JButton butOk = new JButton();
	    JButton butCancel = new JButton();
	    
	    /**
	     * null until OK is pressed; Cancel or closing the dialog leaves it null, which
	     * checkLockStatus treats as a cancel.
	     */
	    String password = null;

	    Frame parent = null;

	    /**
	     * Modal dialog owned by parent; layout errors are only printed.
	     */
	    public JPasswordPanel(Frame parent) {
	        super(parent, "Warning ", true);
	        this.parent = parent;

	        try {
	            jbInit();
	            pack();
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	        
	    }

	    private void jbInit() throws Exception {
	        labMsg.setText("You had lost the controller's lock, please Input Controller's Password:");
	        labPassword.setText("Controller Password:");
	        txtPassword.setText("");
	        txtPassword.enableInputMethods(true);
	        txtPassword.setPreferredSize(new Dimension(140, 25));
	        getContentPane().setLayout(new BorderLayout());

	        butOk.setText("OK");
	        butOk.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                butOk_actionPerformed(e);
	            }
	        });
	        butCancel.setText("Cancel");
	        butCancel.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                butCancel_actionPerformed(e);
	            }
	        });

	        panUpper.add(labMsg, null);
	        panPassword.add(labPassword, null);
	        panPassword.add(txtPassword, null);
	        panPassword.add(butOk, null);
	        panPassword.add(butCancel, null);
	        getContentPane().add("North", panUpper);
	        getContentPane().add("South", panPassword);
	        getRootPane().setDefaultButton(butOk);
	    }
	    /**
	     * Clears the previous answer, then centers the dialog on the parent, capping the size used
	     * for centering at the parent's size. Example: a 400×100 dialog over an 800×600 parent at
	     * (100, 50) is placed at (300, 300). parent must be non-null. Being modal, showing it
	     * blocks until the dialog is disposed.
	     */
	    public void setVisible(boolean b) {
	        password = null;
	        txtPassword.requestFocus(true);

	        Dimension screenSize = parent.getSize();
	        Dimension frameSize = getSize();
	        if (frameSize.height > screenSize.height) {
	            frameSize.height = screenSize.height;
	        }
	        if (frameSize.width > screenSize.width) {
	            frameSize.width = screenSize.width;
	        }
	        // center on the parent frame
	        setLocation((int)parent.getX() + (screenSize.width - frameSize.width) / 2,
  	        			(int)parent.getY() + (screenSize.height - frameSize.height) / 2);
	        super.setVisible(b);
	    }
	    
	    /**
	     * An empty field yields "" rather than null, so it is sent as an empty password.
	     */
	    void butOk_actionPerformed(ActionEvent e) {
	        password = txtPassword.getText();
	        if(password == null) password = "";
	        dispose();
	    }

	    void butCancel_actionPerformed(ActionEvent e) {
	        password = null;
	        dispose();
	    }
	}
	
	
	/**
	 * Repeats getAllComm's rebuild of devices.
	 */
	public void getBASData(long basUID, int deviceUID) throws AgentException
	{
		devices.clear();
		Message msg = io.sendAndReceive( cmd.getAllComm());
		msg.chkStatus();

		if(proMaj == 4 && proMin == 0)
		{
			setAllCommReply(msg,DeviceSizeIPv6);
		}
		else
		{
			setAllCommReply(msg,DeviceSizeIPv4);
		}
	}
	
	//VSS support
	public String sendVSSCmdFile(String batIDStr, Vector fileData, boolean isPostSIAct, int deviceID) throws AgentException 
	{
		// Packs the command blocks into one file and writes it. Layout: two zero bytes, the block
		// count at bytes 2–3, a table of 2-byte offset and 2-byte length per block, then the
		// blocks. Example: blocks of 10 and 20 bytes give a 12-byte header, entries (12, 10) and
		// (22, 20), 42 bytes in all. Offsets are 2-byte fields, so they fit only while the file
		// stays within 65535 bytes. Returns the file name used.
		int outSize = 4;
		
		outSize += 4 * fileData.size();
		
		for (int i=0;i<fileData.size();i++)
		{
			outSize += ((byte[])fileData.get(i)).length;
		}
		
		byte[] out = new byte[outSize];
		
		out[0] = 0x00;
		out[1] = 0x00;
		
		Tool.setValue(out, fileData.size(), 2, 2);
		
		int off = 4 + 4 * fileData.size();
		
		for (int i=0;i<fileData.size();i++)
		{
			byte[] data = (byte[])fileData.get(i);
			
			Tool.setValue(out, off, 4 + i*4, 2);
			Tool.setValue(out, data.length, 4 + i*4 + 2, 2);
			
			System.arraycopy(data, 0, out, off, data.length);
			
			off += data.length;
		}
		
		// The name is "vsscmd/", the batch id, the current time in hex milliseconds and "post" or
		// "pre".
		String ret = "vsscmd/" + batIDStr + "_" + Long.toHexString(System.currentTimeMillis()) + "_" + (isPostSIAct?"post":"pre");
		
		// The lock is taken here; writeFileExt3 with device id 0 then checks it again on the
		// default agent.
		checkLockStatus(deviceID, false);
		writeFileExt3(ret, out);
		
		return ret;
	}
	
	public Vector readVSSCmdFile(String fileName, int deviceID) throws AgentException, EIException, IOException
	{
		// Reads the agent's result file (fileName + "_ret"), deletes both files, and checks every
		// command result in it. Returns the SAS, BAS and BAT ids in that order.
		byte[] retFile = null; 
		
		checkLockStatus(deviceID, false);
		
		try
		{
			retFile = readFileExt3(fileName + "_ret", 0, false);
		}
		catch(AgentException ae)
		{
			// When reading the result fails, the command file is still deleted before the
			// exception is passed on.
			deleteFileExt(fileName, 0);
			
			throw ae;
		}
		
		deleteFileExt(fileName, 0);
		deleteFileExt(fileName + "_ret", 0);
		
		Vector ret = new Vector();
		
		int maj, min, count, off, rstart;
		long batID, basID, sasID;
		
		// Header: major and minor bytes at 0 and 1 (both must be 0), the count at 2–3, and three
		// 8-byte ids at 4, 12 and 20, each of which must be positive.
		maj = Tool.getInt(retFile, 0, 1);
		min = Tool.getInt(retFile, 1, 1);
		count = Tool.getInt(retFile, 2, 2);
		batID = Tool.getLong(retFile, 4, 8);
		basID = Tool.getLong(retFile, 12, 8);
		sasID = Tool.getLong(retFile, 20, 8);
		
		if(!(maj == 0 && min == 0 && batID > 0 && basID > 0 && sasID > 0))
		{
			Tool.printDebugMsg("Error In VSS Return File: maj=" + maj + " min=" + min + " batID=" + batID);
			throw new IOException("Error In VSS Return File");
		}
		
		off = 28;
		// The table starts at 28 with 4 bytes per command (an index and a length), and the results
		// follow it; e.g. with 3 commands the first result starts at 40.
		rstart = 28 + 4 * count;
		
		for (int i=0;i<count;i++)
		{
			int sidx = Tool.getInt(retFile, off, 2);
			int len = Tool.getInt(retFile, off + 2, 2);
			
			byte[] out = Tool.getByte(retFile, rstart, len);
			// The first 16 bytes of each result are skipped; op, status and extra status are then
			// read at 2, 4 and 6, and the first nonzero status throws EIException.
			byte[] output = Tool.shiftByte(out, 16);
			
			int op = Tool.getInt(output, 2, 2);
			int status = Tool.getInt(output, 4, 2);
			int addstatus = Tool.getInt(output, 6, 2);
	        
	        if(status != 0)
	        {
	        	Tool.printDebugMsg("EIException in VSS File cmd idx=" + i);
	            
	            throw new EIException(status, addstatus, op);
	        }
			
			off += 4;
			rstart += len;
		}
		
		ret.add(new Long(sasID));
		ret.add(new Long(basID));
		ret.add(new Long(batID));
		
		return ret;
	}
	
	public void setVssExistFlag(boolean vssExistFlag)
	{
		this.vssExistFlag = vssExistFlag;
	}
	
	public boolean isVssExistFlag()
	{
		return vssExistFlag;
	}

	/**
	 * Any failure of the snapshot check is logged and reported as false.
	 */
	public boolean isVSSExist()
	{
	   SnapshotCmd snap_cmd = new SnapshotCmd(this);
		
		Tool.printDebugMsg("Check VSS Exist...");
		
		try {
			boolean ret = snap_cmd.isVSSExist();
			Tool.printDebugMsg("VSS Exists = " + ret);
			return ret;
		} catch (Exception e) {
			Tool.printDebugMsg("", e);
			e.printStackTrace();
		}
		
		return false;
	}

	public Vector getTempDBFSettings() {
		return tempDBFSettings;
	}

	public void setTempDBFSettings(Vector tempDBFSettings) {
		this.tempDBFSettings = tempDBFSettings;
	}

	/**
	 * Opens the out-of-band connection and keeps it only if it reaches the same device. It
	 * connects to port 58630 under SSL or this agent's port otherwise, sends alive, logs in with
	 * loginOutband and compares the first uid from getAllCommOutband with device.uid. A mismatch,
	 * an IOException or an AgentException closes and nulls outbandIo and returns false.
	 */
	public boolean connectOutbandIo(String ip, boolean useSSL){
		try{
			
			if(ip == null || ip.equals(""))
				return false;
			
			int port = (useSSL)?(58630):(this.port);
						
			outbandIo = new IOService(this, getConnectIP(ip), port, 1);
			outbandIo.onlySend(cmd.alive());
			// The flag is set only after the first alive is sent.
			outbandIo.isOutband = true;
			loginOutband();
			if(getAllCommOutband()!=this.device.uid){
				outbandIo.close();
				outbandIo = null;
				return false;
			}
			
			outbandIp = ip;
			return true;
			
		} catch(IOException e) {
			e.printStackTrace();
			if(outbandIo!=null) outbandIo.close();
			outbandIo = null;
			outbandIp = "";
			return false;
		} catch(AgentException ae) {
			ae.printStackTrace();
			if(outbandIo!=null) outbandIo.close();
			outbandIo = null;
			outbandIp = "";
			return false;
		}
	}
	
	/**
	 * True only when an out-of-band link is open to exactly this address string.
	 */
	public boolean hasOutbandIo(String ip)
	{
		if(outbandIo!=null && outbandIp.equals(ip)) return true;
		else return false;
	}
	
	public int[] getToken(int deviceID, int eventType, int lastIndex) throws AgentException
	{
		int[] ret = new int[2];
		
		Message msg = io.sendAndReceive( cmd.getToken(deviceID, eventType, lastIndex));
		msg.chkStatus();

		// Token status is byte 44 and the event index the 4-byte value at 48.
		int tokenStatus = Tool.getInt(msg.data, 44, 1);
		int eventIdx = Tool.getInt(msg.data, 48, 4);
		
		ret[0] = tokenStatus;
		ret[1] = eventIdx;
		
		return ret;
		
	}
	
	// get buzzer status
	public String getBuzzerState(int deviceID) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.miscInfo(8, 0, deviceID));
		msg.chkStatus();

		// Only bit 0 of byte 52 is read: 1 gives "On", 0 gives "Off".
		int state = Tool.getInt(msg.data, 52, 1) & 0x01;
		String buzzerState = (state == 1)?"On":"Off";
		
		return buzzerState;
	}
	
	// check status of NTP
	public String getNTPState(int deviceID, String NTPName) throws AgentException
	{
		Message msg = io.sendAndReceive(cmd.getNTPStatus(deviceID, NTPName));
		msg.chkStatus();

		int state = Tool.getInt(msg.data, 48, 2);
		String NTPState="";
		// States other than 0, 1 and 2 return an empty string.
		switch (state) {
		case 0:
			NTPState = "Success";
			break;
		case 1:
			NTPState = "Ping unreachable";
			break;
		case 2:
			NTPState = "Fail";
			break;
		}
		
		return NTPState;
	}
	
	public String getGroupSetFileName(int deviceID) throws AgentException
	{
		String rc = "";
		
		Message msg = io.sendAndReceive(cmd.miscInfo(7, 0, deviceID));
		msg.chkStatus();
		
		// The name length is a 4-byte value at byte 52 and the text starts at 56.
		int fileNameLength = Tool.getInt(msg.data, 52, 4);
		byte[] buf = new byte[fileNameLength];
		
		System.arraycopy(msg.data, 56, buf, 0, fileNameLength);
		rc = new String(buf);
		
		return rc;
	}
	
	public boolean isSupportCloudProviderKeyEncryption(int deviceID) throws AgentException
	{
		boolean rc = false;
		Message msg = io.sendAndReceive(cmd.getSupportFeatureMap(deviceID));
		msg.chkStatus();
		
		// Bit 2 (0x4) of the first feature word at byte 48.
		rc =  (Tool.getInt(msg.data, 48, 4) & 0x00000004) == 0x00000004;
		return rc;
	}
	
	/**
	 * Checks whether the given bit is set in the firmware support feature map.
	 * @param deviceID
	 * @param fwSupBit
	 * @return
	 * @throws AgentException
	 */
	public boolean isFWSupportFeature(int deviceID, int fwSupBit) throws AgentException
	{
		boolean rc = false;
		// Bit n lives in 4-byte word n / 32 from byte 48, at position n % 32; e.g. bit 37 is mask
		// 0x20 of the word at 52. Bit 31 gives a negative int mask, which the equality test still
		// handles.
		int idx = fwSupBit / 32;
		int left = fwSupBit % 32;
		int targetBit = 1 << left;
		
		Message msg = io.sendAndReceive(cmd.getSupportFeatureMap(deviceID));
		msg.chkStatus();
		
		// Reads the one 4-byte word that holds the bit.
		rc =  (Tool.getInt(msg.data, 48 + 4*idx, 4) & targetBit) == targetBit;
		
		return rc;
	}
	
	public int sendDummyNotification(int deviceID, int type) throws AgentException
	{
		int ret = 0;
		
		Message msg = io.sendAndReceive(cmd.sendDummyNotification(type, deviceID));
		msg.chkStatus();
		
		// Returns the 4-byte value at byte 44.
		ret = Tool.getInt(msg.data, 44, 4);
		return ret;
	}

	public void reloadSnmpAgent(int deviceID) throws AgentException{
		Message msg = io.sendAndReceive(cmd.reloadSnmpAgent(deviceID));
		msg.chkStatus();
	}
	
	public boolean isSupportTestSnmp(int deviceID) throws AgentException
	{
		boolean rc = false;
		Message msg = io.sendAndReceive(cmd.getSupportFeatureMap(deviceID));
		msg.chkStatus();
		
		// Bit 5 (0x20) of the first feature word at byte 48.
		rc =  (Tool.getInt(msg.data, 48, 4) & 0x00000020) == 0x00000020;
		return rc;
	}
	
}
