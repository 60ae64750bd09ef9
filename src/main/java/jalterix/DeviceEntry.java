/*
 * Holds the connection details and display data of one storage device and formats them for
 * presentation. Values come from a seven-item string array, from capacity and status figures the
 * caller supplies, or from logging in to the device through an Agent to fetch the inband flag and,
 * if asked, the model and controller names. Sizes of -1 and a firmware of "Unknow" mean unknown
 * and are shown as empty strings.
 */
package jalterix;

import jalterix.data.PAGE18;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

public class DeviceEntry 
{
    public String ip;
    public int port;
    public int deviceID;
    public int uid;
    public boolean useSSL;
    public String password = null;
    public String modelName = null;
    public String ctlrName = null;
    public String fw = null;
    public boolean inband = false;
    
    private long m_freeSize = -1;
    private long m_usedSize = -1;
    private long m_totalSize = -1;
    private int m_freeUnit = 0;
    private int m_usedUnit = 0;
    private int m_totalUnit = 0;
    private int m_serviceProduct = -1;
    private ArrayList<Integer> m_systemStatus = null;
    
    /**
     * Expects at least seven entries, in the order ip, password, uid, deviceID, port, SSL flag and
     * model name. Non-integer numeric entries throw NumberFormatException, and underscores become
     * spaces, so "Model_X" becomes "Model X".
     */
    public DeviceEntry(String[] argu) 
    {
        ip = argu[0];
        password = argu[1];
        uid = Integer.valueOf(argu[2]);
        deviceID = Integer.valueOf(argu[3]); 
        port = Integer.valueOf(argu[4]);
        useSSL = Boolean.valueOf(argu[5]);
        modelName = argu[6].replaceAll("_", " ");
    }
    
    /**
     * Chains to the ten-argument constructor with readPage18 false, so a reachable device is still
     * logged in to for the inband flag but no page is read.
     */
    public DeviceEntry(String ip, int port, int devID, int uid, boolean ssl, boolean isIndependenceFW) throws IOException, ConnectException, AgentException ,EIException {
        this(ip, port, devID, uid, ssl, "Unknow", isIndependenceFW);
    }
    
    public DeviceEntry(String ip, int port, int devID, int uid, boolean ssl, String modelName, boolean isIndependenceFW) throws IOException, ConnectException, AgentException ,EIException {
        this(ip, port, devID, uid, ssl, modelName, "Unknow", "Unknow", false, isIndependenceFW);
    }
    
    // takes capacity, status and service values directly; never contacts the device
    public DeviceEntry(String ip, int port, int devID, int uid, boolean ssl, String sModelName, String mCtlrName, String fw, boolean readPage18, boolean isIndependenceFW,
                       long freeSize, int freeUnit, long usedSize, int usedUnit, long totalSize, int totalUnit, ArrayList<Integer> status, int serviceProduct) throws IOException, ConnectException, AgentException ,EIException {
        this.ip = ip;
        this.port = port;
        deviceID = devID;
        this.uid = uid;
        this.useSSL = ssl;
        this.fw = fw;

        if (sModelName != null)
           modelName = sModelName;
        if (mCtlrName != null)
           ctlrName = mCtlrName;
        
        m_freeSize = freeSize;
        m_freeUnit = freeUnit;
        m_usedSize = usedSize;
        m_usedUnit = usedUnit;
        m_totalSize = totalSize;
        m_totalUnit = totalUnit;
        m_systemStatus = status;
        m_serviceProduct = serviceProduct;
    }
    
	public DeviceEntry(String ip, int port, int devID, int uid, boolean ssl, String sModelName
								, String mCtlrName, String fw, boolean readPage18,boolean isIndependenceFW)
            throws AgentException, EIException, IOException, ConnectException
    {
        Agent ag=null;
        this.ip = ip;
        this.port = port;
        deviceID = devID;
        this.uid = uid;
        this.useSSL = ssl;
        this.fw = fw;
        
        if (sModelName != null)
           modelName = sModelName;
        if (mCtlrName != null)
           ctlrName = mCtlrName;
        
        // A deviceID or uid of -1, or independence firmware, skips all contact with the device, so
        // inband stays false and the names stay as passed.
        if (deviceID == -1 || uid == -1 || isIndependenceFW) return;
        try {
            // The session always uses port 58632; the port argument is only stored in the field.
            ag = new Agent(this.ip, 58632, (byte)4, ssl);
            ag.login();
            int len=0;
            if (readPage18) {
                // Finds the row of Device.CFG_PAGES whose first two entries are 1 and 8 and takes
                // its third entry as the read length; if there is no such row, len stays 0.
                for (int i=0; i < Device.CFG_PAGES.length; i++)
                {
                    if (Device.CFG_PAGES[i][0] == 1 &&
                        Device.CFG_PAGES[i][1] == 8)
                    {
                        len = Device.CFG_PAGES[i][2];
                        break;
                    }
                }
                PAGE18 p18 = (PAGE18)ag.getPageData(devID, 1,8,len);
                modelName = p18.getModelName();
                ctlrName = p18.getControllerName();
            }
            // inband is copied only after a successful login and any page read, so a failure
            // before this line leaves it false.
            inband = ag.inband;
            ag.logout();
        } catch (Exception e) {
            // an unreachable device keeps the values passed in
        } finally {
            // Runs on success and failure alike, so the Agent is closed even when login or the
            // page read threw.
            if (ag != null) {
                ag.close();
                ag = null;
            }
        }
    }
    
    public void setInband(boolean val)
    {
        inband = val;
    }
    
    public String toString() {
        return "Device IP=" + ip + ", UID=" + uid;
    }
    
    public String toString2() {
        return ip;
    }
    
    /**
     * Two entries match when ip, port and uid agree; deviceID, SSL and the names are ignored.
     */
    public boolean equals(Object obj) {
        boolean res = false;
        DeviceEntry dev = (DeviceEntry)obj;
        if (dev.ip.equals(ip) && dev.port == port && dev.uid == uid)
            res = true;
        return res;
    }
    
    public int hashCode() {
        // Concatenating the three values means equal ip, port and uid give equal hashes; for
        // example ip "h", port 80 and uid 3 give "h803".
        String tmpStr = ip + port + uid;
        return tmpStr.hashCode();
    }
    
    public String getFWVer()
    {
        return "Unknow".equals(fw) ? "" : fw;
    }
    
    public String getFreeSize()
    {
        // Example: size 512 with unit 3 gives "512 GB"; an unknown unit code gives "512 " with a
        // trailing space.
        return m_freeSize > -1 ? m_freeSize + " " + getUnit(m_freeUnit) : "";
    }
    
    public String getUsedSize()
    {
        return m_usedSize > -1 ? m_usedSize + " " + getUnit(m_usedUnit) : "";
    }
    
    public String getTotalSize()
    {
        return m_totalSize > -1 ? m_totalSize + " " + getUnit(m_totalUnit) : "";
    }    
    
    static String getUnit(int unit) 
    {
        switch (unit)
        {
            case 0:
                return "B";
            case 1:
                return "KB";
            case 2:
                return "MB";
            case 3:
                return "GB";
            case 4:
                return "TB";
            case 5:
                return "PB";
            default:
                return "";
        }        
    }
    
    public ArrayList<String> getStatus()
    {
        // When no status list was supplied, the result is an empty list rather than null.
        if (m_systemStatus != null)
            return QuickFunc.getSystemStatusByError(m_systemStatus);
        else
            return new ArrayList<>();
    }
    
    public String getServiceTypeString()
    {
        // The default of -1, left by constructors that take no service value, falls to "---", as
        // does any code outside 0 to 4.
        switch (m_serviceProduct)
        {
            case 0:
                return "No Service";
            case 1:
                return "ESVA";
            case 2:
                return "DS";
            case 3:
                return "Unified";            
            case 4: 
                return "Storage Server";
            default:
                return "---";
        }
    }
    public String getSupportSSL() {
        return (String.valueOf(useSSL));
    }
}
