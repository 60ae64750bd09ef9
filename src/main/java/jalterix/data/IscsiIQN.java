/*
 * Wraps one iSCSI host entry held on the device, decoding a buffer of attribute records (one-byte
 * code, two-byte length at offset 2, data at offset 4) into string fields. The editing constructor
 * and setAttriData both push the attribute map to the device, read the entry back into a 512-byte
 * buffer and parse it after Tool.shiftByte(output, 28). Only the editing constructor adds the
 * object to data-manager list 30, and delMe takes it out again. Group membership is kept
 * separately in the device's alias-group Properties, keyed by the alias name (the part of the name
 * before the first "/").
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.LinkedHashMap;
import java.util.Properties;

import tool.Tool;

public class IscsiIQN
    extends EIObject {

    //data
    int id;
    String hostIQN = "";
    String userName = "";
    String userPwd = "";
    String targetName = "";
    String aliasName = "";
    String targetPwd = "";
    String Ip = "";
    String hexIdString = "";
    String netMask = "";
    /**
     * Number of attribute records jbInit reads; 0 passed in means 9.
     */
    int tolNoOfAttri;
    /**
     * Slash-separated group list; changes only through the setters or updateGroupSet, never while
     * parsing.
     */
    private String groupSet="";

    public IscsiIQN( int id, LinkedHashMap attriMap, Device device) throws AgentException,
        EIException {
        super(device.createOrEditISCSIHostAttribute(id, attriMap), 410, "iscsiIQN.def", device);
        // The id is read from the create/edit reply before the source buffer is replaced by the
        // full attribute fetch.
        this.id = Tool.getInt(source, 0, 4);

        this.hexIdString = Tool.getHexBytesString(source, 0, 4);
        byte[] output = new byte[512];
        device.getISCSIHostAttribute(this.id, 1, output);
        source = Tool.shiftByte(output,28);
        jbInit(0);
        device.dataManager.getEIObjects(30).add(this);
    }

    public void setAttriData(LinkedHashMap attriMap,Device device) throws AgentException,
        EIException {
        device.createOrEditISCSIHostAttribute(this.id, attriMap);
		byte[] output = new byte[512];
        device.getISCSIHostAttribute(this.id, 1, output);
        source = Tool.shiftByte(output,28);
        jbInit(0);
    }

    /**
     * Parses a buffer that is already loaded; this path does not register the object in list 30,
     * and id stays 0 unless a 0x01 record is present.
     */
    public IscsiIQN(byte[] source, Device device,int tolNoOfAttri) {
        super(source, 410, "iscsiIQN.def",device);
        jbInit(tolNoOfAttri);
    }

    /**
     * Walks the records in order; codes outside the switch are skipped, but their length still
     * moves the offset forward. For example, a 0x02 record of length 10 at offset 0 takes bytes 4
     * to 13 as the host IQN, and the next record starts at offset 14. The byte at offset+1 is
     * never read.
     */
    private void jbInit(int tolNoOfAttri) {
        this.tolNoOfAttri = (tolNoOfAttri == 0) ? 9 : tolNoOfAttri;

        int attriCode = 0;
        int attriDataLength = 0;
        byte[] data = null;
        int offset = 0;
        for (int i = 0; i < this.tolNoOfAttri; i++) {
            attriCode = Tool.getInt(source, offset, 1);
            attriDataLength = Tool.getInt(source, 2+offset, 2);
            data = Tool.getByte(source, 4+offset, attriDataLength);
            switch (attriCode) {
                case 0x01:
                    this.id = Tool.getInt(data, 0, data.length);
                    // Unlike the constructor's Tool.getHexBytesString, this gives lowercase hex
                    // with no leading zeros.
                    this.hexIdString = Integer.toHexString(id);
                    break;
                case 0x02:
                    // new String(byte[]) decodes with the platform default charset.
                    this.hostIQN = new String(Tool.getByte(data, 0, data.length));
                    break;
                case 0x03:
                    this.Ip = Tool.getIPString(data, 0);
                    break;
                case 0x04:
                    this.netMask = Tool.getIPString(data, 0);
                    break;
                case 0x05:
                    this.aliasName = new String(Tool.getByte(data, 0, data.length));
                    break;
                case 0x11:
                    this.targetName = new String(Tool.getByte(data, 0, data.length));
                    break;
                case 0x12:
                    this.targetPwd = new String(Tool.getByte(data, 0, data.length));
                    break;
                case 0x13:
                    this.userName = new String(Tool.getByte(data, 0, data.length));
                    break;
                case 0x14:
                    this.userPwd = new String(Tool.getByte(data, 0, data.length));
                    break;
            }
            offset += 4+attriDataLength;
        }

    }

    /**
     * The group entry is cleared while the alias is still available to build the property key,
     * before the device entry is deleted.
     */
    public void delMe() throws AgentException,EIException {
        // remove this alias from the saved group set
        if (groupSet.length() > 0) {
			setAndSaveGroupSet("");
        }
        device.deleteIscsiIQN(this);
        device.dataManager.getEIObjects(30).remove(this);
    }

    public int getTolNoOfAttri() {
        return tolNoOfAttri;
    }

    public String getHexIdString() {
        return hexIdString;
    }

    public int getId() {
        return id;
    }

    public String getHostIQN() {
        return hostIQN;
    }

    public String getIp() {
        return Ip;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPwd;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getName() {
        return aliasName;
    }

    public String getTargetPassword() {
        return targetPwd;
    }

    public byte[] getSource() {
        return source;
    }
    
    /**
     * "a/b" gives {"a","b"}; an empty set gives a one-element array holding "", never an empty
     * array.
     */
    public String[] getGroups() {
		try {
			if(groupSet.length()<=0)
				return new String[]{""};
			return groupSet.trim().split("[/]");
		} catch (Exception e) {
			return new String[]{""};
		}    	
    }
    
    public String getGroup() {
    	return groupSet;
    }

    /**
     * "host1/x" gives "host1"; a name with no slash is returned whole.
     */
    public String getAliasName() {
      try {
    	String name = getName();
    	if(name.indexOf("/")<0)
    		return name;
    	return getName().substring(0,getName().indexOf("/"));
      } catch (Exception e) {
    	return "";
      }
    }

    /**
     * An empty group removes the property key instead of storing "". The in-memory groupSet
     * changes only if the device accepts the new Properties, so on false the old value stays.
     */
    public boolean setAndSaveGroupSet(String group) throws AgentException {
		Properties prop = device.getAliasGroupSet();
		if (group.length() == 0)
			prop.remove(getAliasName());
		else
			prop.setProperty(getAliasName(), group);
		if (device.setAliasGroupSet(prop)) {
			this.groupSet = group;
			return true;
		}
		return false;
    }
    
    public void setGroupSet(String group) {
    	this.groupSet=group;
    }

	/**
	 * Reloads the group from the device, using "" when the alias has no entry.
	 */
	public void updateGroupSet() {
		this.setGroupSet(device.getAliasGroupSet().getProperty(getAliasName(), ""));
	}    
}
