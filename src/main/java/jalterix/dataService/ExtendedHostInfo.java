/*
 * Wraps a raw host-information record, read through its base class with a field definition and
 * tied to a media extent id. The constructor calls parseInfo, which copies three optional sections
 * (host info, IP, IQN) out of the record using offset and length fields; an offset of zero leaves
 * that section null. The getters decode those arrays on demand and fall back to false, 0, null or
 * an empty string when a section is missing. The id getters forward to the stored MediaExtentId.
 */
package jalterix.dataService;

import jalterix.Device;
import jalterix.data.EIObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

import tool.Tool;

public class ExtendedHostInfo extends EIObject {

	MediaExtentId mediaId;
	public byte [] HI = null;
	public byte [] IP = null;
	public byte [] IQN = null;
	
	public ExtendedHostInfo(byte[] source, Device device, MediaExtentId mediaId) {
		super(source, 601, "meExtendedHostInfo.def", device);
		this.mediaId = mediaId;
		parseInfo ();
	}
	
	/**
	 * Must run before any decoder, and the constructor calls it once. Calling it again re-reads
	 * the same record and replaces the three arrays.
	 */
	public void parseInfo () {
		int HISO = getIntValue ("HISO");
		int HISL = getIntValue ("HISL");
		
		if (HISO != 0) {
			HI = getByteValue (HISO, HISL);
		}
		
		int IPO = getIntValue ("IPO");
		int IPL = getIntValue ("IPL");
		if (IPO != 0) {
			IP = getByteValue (IPO, IPL);
		}
		
		int IQO = getIntValue ("IQO");
		int IQL = getIntValue ("IQL");
		if (IQO != 0) {
			IQN = getByteValue (IQO, IQL);
		}
	}
	
	public boolean getHI_isReadOnly () {
		if (HI != null) {
			// Takes the big-endian 32-bit word at byte 8 of the host info and keeps only its top
			// bit, so 0x80000123 gives 1 and the result is read-only.
			int s = (Tool.getIntInBig(HI, 8, 4) & 0x80000000) >>> 31;
			if (s == 1) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public int getHI_subsystemUid () {
		if (HI != null) {
			// Keeps the low 20 bits of the same word at byte 8, so 0x80000123 yields 0x123 (291).
			int s = Tool.getIntInBig(HI, 8, 4) & 0x000FFFFF;
			return s;
		}
		else {
			return 0;
		}
	}
	
	public byte [] getIP_ipAddress () {
		if (IP != null) {
			int len = 0;
			// flag 0x10 marks an IPv6 address
			if ((Tool.getInt(IP, 2, 1) & 0x10) > 0) {
				len = 16;
			}
			else {
				len = 4;
			}
			// Address bytes start at offset 4 of the IP section, and the flag decides whether 16
			// or 4 of them are taken.
			return Tool.getByte(IP, 4, len);
		}
		else {
			return null;
		}
	}
	
	public String getIP_ipAddressString () {
		if (IP != null) {
			try {
				// getByAddress accepts only 4- or 16-byte arrays, which is what getIP_ipAddress
				// hands it. On UnknownHostException the method logs and falls through to an empty
				// string.
				InetAddress ia = InetAddress.getByAddress(getIP_ipAddress ());
				return ia.getHostAddress();
			} catch (UnknownHostException e) {
				Tool.printDebugMsg("ExtendedHostInfo getIPAddress UnknownHostException ", e);
			}
		}
		return "";
	}
	
	public String getIQN_IQNString () {
		if (IQN != null) {
			// The 2-byte value at offset 2 holds the name length above its low 4 bits, so 0x0150
			// gives 21 bytes read from offset 4. Those bytes are decoded with the platform default
			// charset.
			int len = Tool.getInt(IQN, 2, 2) >> 4;
			String s = new String (Tool.getByte(IQN, 4, len));
			return s;
		}
		else {
			return null;
		}
	}

	public long getMediaExtentVolumeId () {
		return mediaId.getMediaExtentVolumeId();
	}
	
	public long getLdLvId () {
		return mediaId.getLdLvId();
	}
	
	public long getPartitionTag() {
		return mediaId.getPartitionTag();
	}
	
	public MediaExtentId getMediaExtentId () {
		return mediaId;
	}
	
	public String toString () {
		String rc = "SubsystemUid: " + getHI_subsystemUid() + ", Ld ID: " + Long.toHexString(getLdLvId()).toUpperCase() + ", part: " + getPartitionTag();
		rc += ", DataService ID: " + Long.toHexString(getMediaExtentVolumeId()).toUpperCase();
		rc += ", IP: " + this.getIP_ipAddressString();
		rc += ", IQN: " + this.getIQN_IQNString();
		return rc + "; ";
	}
	
	public boolean equals (Object obj) {
		if (obj instanceof ExtendedHostInfo) {
			ExtendedHostInfo ex = (ExtendedHostInfo) obj;
			// Equal only when the raw records have the same length, Tool.compareData returns -1
			// for them, and the media extent ids are equal.
			if (source.length == ex.source.length && Tool.compareData(source, ex.source) == -1 && getMediaExtentId ().equals(ex.getMediaExtentId ())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A positive partition tag counts as BAT; zero or a negative tag does not.
	 */
	public boolean isBAT () {
		if (getPartitionTag() > 0) {
			return true;
		}
		return false;
	}

}
