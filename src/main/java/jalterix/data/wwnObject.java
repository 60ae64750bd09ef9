/*
 * Holds a host ID label entry: a host ID left-padded to 16 hex digits, a name and an entry index,
 * built either from raw bytes through the wwnlab.def layout or in memory with no source.
 * Byte-backed objects read mode bits, channel number and raw bytes from the source, while
 * source-less ones fall back to fixed values or their string fields. The part of the name before
 * "/" keys a group set kept in the device's alias Properties, which updateGroupSet reads and
 * setAndSaveGroupSet writes back.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.Properties;

public class wwnObject extends EIObject {

	String hostId = null;
	String name = null;
	int entryIndex = -1;
	private String groupSet = "";

	public wwnObject(byte[] source, String id, StringBuffer name, int entryIndex, Device device) {
		super(source, 27, "wwnlab.def", device);
		this.hostId = id.toUpperCase();
		this.entryIndex = entryIndex;
		// left-pad to 16 hex digits
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), hostId.length() + 16);
		}
		this.name = name.toString().trim();
	}

	public wwnObject(String id, String name, int entryIndex, Device device) {
		super(null, 27, "wwnlab.def", device);
		this.hostId = id.toUpperCase();
		this.entryIndex = entryIndex;
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), hostId.length() + 16);
		}
		this.name = name.trim();
	}

	public boolean hasMoreDescriptor() {
		if(source != null) {
			// Bit 3 of modes; modes 0x9 makes this true and getDescriptorType return 1.
			if(((getIntValue("modes")&0x8)>>3)==1)
				return true;
			else
				return false;
		}
		return false;
	}

	public int getLogicaChannelNum() {
		if(source != null)
			return getIntValue("LogicalHostChannelNumber");
		return -1;
	}

	public byte[] getHostIdBytes() {
		if(source != null)
			return getByteValue("byteID-Template");
		// Source-less objects return the padded string's bytes in the platform charset.
		return hostId.getBytes();
	}

	public int getDescriptorType() {
		if(source != null)
			return getIntValue("modes")&0x1;
		return 0;
	}

	public byte[] getNameBytes() {
		if(source != null)
			return getByteValue("NameLabel");
		return name.getBytes();
	}

	/**
	 * Text before the first "/", e.g. "srv1/grpA" gives "srv1"; a null name ends in the catch and
	 * gives "".
	 */
	public String getAliasName() {
		try{
			String name = getName();
			if(name.indexOf("/") < 0)
				return name;
			return name.substring(0, name.indexOf("/"));
		}catch (Exception e) {
			return "";
		}
	}

	public String[] getGroups() {
		try{
			if(groupSet.length() <= 0) {
				return new String[] {""};
			}
			return groupSet.trim().split("[/]");
		}catch (Exception e) {
			return new String[] {""};
		}
	}

	public String getGroup() {
		return groupSet;
	}

	public String getName() {
		return name;
	}

	public String getHostId() {
		return hostId;
	}

	public int getEntryIndex() {
		return entryIndex;
	}

	public void setEntryIndex(int idx) {
		entryIndex = idx;
	}

	public void delMe() throws AgentException, EIException {
		// Refreshes the group set from the device first, so a stored group entry is cleared before
		// the entry is deleted; the save result is ignored.
		updateGroupSet();
		if(groupSet.length() >0)
			setAndSaveGroupSet("");
		device.deleteWwn(entryIndex);
		device.dataManager.getEIObjects(DataManager.WWN)
				.remove(this);
	}

	public boolean isInReserveSpace() {
		if(source == null)
			return true;
		return false;
	}

	/**
	 * Empty input removes the alias key. If the device write fails, the key is removed from the
	 * local Properties copy and groupSet keeps its old value.
	 */
	public boolean setAndSaveGroupSet(String newGroupSet) throws AgentException {
		Properties prop = device.getAliasGroupSet();
		if(newGroupSet.length() == 0) {
			prop.remove(getAliasName());
		}else {
			prop.setProperty(getAliasName(), newGroupSet);
		}
		if(device.setAliasGroupSet(prop)) {
			groupSet = newGroupSet;
			return true;
		}else {
			prop.remove(getAliasName());
			return false;
		}
	}
	public void setGroupSet(String newGroupSet) {
		groupSet = newGroupSet;
	}

	public void updateGroupSet() {
		setGroupSet(device.getAliasGroupSet().getProperty(getAliasName(), ""));
	}

}
