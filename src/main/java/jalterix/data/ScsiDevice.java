/*
 * Reads one SCSI device record whose layout depends on 256-disk support: index 39 with
 * scsiDevice1k.def, otherwise 31 with scsiDevice.def. Addressing fields are returned directly. The
 * inquiry, serial number and firmware strings are each located by an offset field and a length
 * field (IO/IL, SO/SL, FO/FL).
 */
package jalterix.data;

import jalterix.Device;

public class ScsiDevice extends EIObject {

	public ScsiDevice(byte[] source, Device device) {
		super(source, device.isFW256DiskSupport() ? 39 : 31, device.isFW256DiskSupport() ?  "scsiDevice1k.def" : "scsiDevice.def", device);
	}

	public int getLogicalChannelNumber() {
		return getIntValue("LogicalChannelNumber");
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

	public int getSlotNumber() {
		return getIntValue("SlotNumber");
	}

	public int getSCSIDeviceType() {
		return getIntValue("SCSIDeviceType");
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

	public int getSNStringLength() {
		return getIntValue("SL");
	}

	public int getSNStringOffset() {
		return getIntValue("SO");
	}

	public String getSNString() {
		return getStringValue(getSNStringOffset(), getSNStringLength());
	}

	public int getFWStringLength() {
		return getIntValue("FL");

	}

	public int getFWStringOffset() {
		return getIntValue("FO");
	}

	public String getFWString() {
		return getStringValue(getFWStringOffset(), getFWStringLength());
	}

	public long getCapacity() {
		// Returned as stored, with no shift, unlike the capacity in RemoteMediaExtent.
		return getLongValue("MediaExtentCapacity");
	}
}
