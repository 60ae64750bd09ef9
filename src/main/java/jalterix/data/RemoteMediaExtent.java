/*
 * Parses a media extent record whose layout is chosen by whether the device supports 256 disks.
 * The VPD 0x80 data holds identity fields as hex text at fixed character ranges: device UID,
 * partition index, logical volume ID and data service volume ID. The logical volume ID and
 * partition index are used to ask the Device for matching SAS or SMS objects, and canDO uses those
 * objects to answer.
 */
package jalterix.data;

import jalterix.Device;
import jalterix.dataService.SAS;
import jalterix.dataService.SMS;

import tool.Tool;

public class RemoteMediaExtent extends EIObject {
	public static final int OP_CREATE_ME = 1;
	
	public static final int CODE_ALLOW = 0;
	public static final int CODE_CREATED_SAS = 1;
	public static final int CODE_CREATED_SMS = 2;
	
	public RemoteMediaExtent(byte[] source, Device device) {
		// The 256-disk variant uses data index 38 and mediaExtent1k.def; otherwise the record uses
		// index 30 and mediaExtent.def.
		super(source, device.isFW256DiskSupport() ? 38 : 30, device.isFW256DiskSupport() ?  "mediaExtent1k.def" : "mediaExtent.def", device);
	}

	public int getPhysicalChannelNumber() {
		return getIntValue("PhysicalChannelNumber");
	}

	public int getSCSIID() {
		return getIntValue("SCSIID");
	}

	public int getSCSILUN() {
		return getIntValue("SCSILUN");
	}
	
	public int getExtentAttributes(){
		return getIntValue("ExtentAttributes");
	}

	public int getInquiryStringLength() {
		return getIntValue("IL");
	}

	public int getInquiryStringOffset() {
		return getIntValue("IO");
	}

	public String getInquiryString() {
		return getStringValue(getInquiryStringOffset(), getInquiryStringLength());
	}

	public int getVPD0x80DataLength() {
		return getIntValue("V80L");
	}

	public int getVPD0x80DataOffset() {
		return getIntValue("V80O");
	}

	public String getVPD0x80DataString() {
		return Tool.getHexBytesString(source, getVPD0x80DataOffset(), getVPD0x80DataLength());
	}
	
	public String getVPD0x80DataInASCIIString() {
		StringBuffer sb = new StringBuffer();
		sb.setLength(0);
		for (int i = getVPD0x80DataOffset(); i < getVPD0x80DataOffset() + getVPD0x80DataLength(); i++) {
			sb.append((char) source[i]);
		}
		return sb.toString();
	}

	public int getDeviceUid() {
		// Characters 0-5 of the VPD 0x80 data are parsed as hexadecimal; non-hex text throws
		// NumberFormatException.
		return Integer.parseInt(new String(Tool.getByte(source, getVPD0x80DataOffset() + 0, 6)), 16); 
	}
	
	public long getLogicalVolumeID(){
		// Characters 14-21 hold the logical volume ID; eight hex digits reach at most 0xFFFFFFFF,
		// which fits in a long.
		return Long.parseLong(new String(Tool.getByte(source, getVPD0x80DataOffset() + 14, 8)), 16); 
	}
	
	public String getLogicalVolumeIDString() {
		return Long.toHexString(Long.parseLong(new String(Tool.getByte(source, getVPD0x80DataOffset() + 14, 8)), 16)).toUpperCase();
	}
	
	public int getPartIdx() {
		return Integer.parseInt(new String(Tool.getByte(source, getVPD0x80DataOffset() + 6, 8)), 16); 
	}
	
	public boolean isBAT(){
		// Only the first three characters of the partition span are tested; any non-zero hex value
		// there counts.
		if (Integer.parseInt(new String(Tool.getByte(source, getVPD0x80DataOffset() + 6, 3)), 16) > 0)
			return true;
		return false;
	}
	
	public long getDataServiceVolumeID(){
		// This 16-character span covers both the partition index and the volume ID; parseLong
		// throws on a value above Long.MAX_VALUE.
		return Long.parseLong(new String(Tool.getByte(source, getVPD0x80DataOffset() + 6, 16)), 16); 
	}
	
	public String getDataServiceVolumeIDString() {
		return Long.toHexString(Long.parseLong(new String(Tool.getByte(source, getVPD0x80DataOffset() + 6, 16)), 16)).toUpperCase();
	}

	public int getVPD0x83DataLength() {
		return getIntValue("V83L");
	}

	public int getVPD0x83DataOffset() {
		return getIntValue("V83O");
	}

	public String getVPD0x83DataString() {
		return getStringValue(getVPD0x83DataOffset(), getVPD0x83DataLength());
	}
	
	public long getCapacity() {
		// Shifting by 11 divides by 2048, so 4096 gives 2 and any remainder is dropped.
		return getLongValue("MediaExtentCapacity") >> 11;
	}
	
	public int canDO(int op){
		int ret = CODE_ALLOW;
		if (op == OP_CREATE_ME){
			if (isSASMediaExtent())
				ret = CODE_CREATED_SAS;
			// The SMS check comes second, so when both objects exist the SMS code wins; any other
			// op returns CODE_ALLOW.
			if (isSMS())
				ret = CODE_CREATED_SMS;
		}
		return ret;
	}
	
	public boolean isSASMediaExtent(){
		if (getSASObject() != null)
			return true;
		return false;
	}
	
	public boolean isSMS(){
		if (getSMSObject() != null)
	 		return true;
		return false;
	}
	
	public SAS getSASObject() {
		SAS sas = null;
		// The ID is cast to int, so IDs from 0x80000000 upward arrive as negative numbers.
		if ((sas = device.getSASObject((int)getLogicalVolumeID(), getPartIdx())) != null)
			return sas;
		return null;
	}

	public SMS getSMSObject() {
		SMS sms = null;
		if ((sms = device.getSMSObject((int)getLogicalVolumeID(), getPartIdx())) != null)
			return sms;
		return null;
	}
	
	@Override
	public String toString(){
		// Each part re-parses the VPD text, so malformed data makes toString throw.
		return new StringBuilder().append("SubsystemUid: ").append(getDeviceUid()).append(",")
				  .append("LdLvId: ").append(getLogicalVolumeIDString()).append(",")
				  .append("Part: ").append(getPartIdx()).append(",")
				  .append("BAT : ").append(getDataServiceVolumeIDString()).toString();
	}
}
