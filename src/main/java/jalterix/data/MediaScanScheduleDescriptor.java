package jalterix.data;

import jalterix.Device;

/**
 * Task parameters of a "MediaScan" scheduled task, from mediaScanScheduleDescriptor.def (the
 * block CreateEICmd.setMediaScanSchedule builds). Destination type 0 or 1 is one drive (channel,
 * ID, LUN; the ID is two bytes wide on firmware with 1K-drive support), 17 a logical drive (0 for
 * all), 18 all global spares, 25 assigned and 26 eligible drives.
 */
public class MediaScanScheduleDescriptor extends EIObject {
	boolean drive1K = false;

	public MediaScanScheduleDescriptor(byte[] source, Device device) {
		super(source, SCHEDULE_DESCRIPTOR_MEDIA_SCAN, "mediaScanScheduleDescriptor.def", device);
		// Without a device the narrow ID and LUN fields are read.
		if (device != null)
			drive1K = device.isFW256DiskSupport();
	}

	/**
	 * Bit 0 set means the scan does not run concurrently.
	 */
	public int getMode() {
		return getIntValue("ModeFlags");
	}

	public int getPriority() {
		return getIntValue("Priority");
	}

	public int getDestinationIdentifierType() {
		return getIntValue("DestinationIdentifierType");
	}

	public int getLogicalChannelNumber() {
		return getIntValue("LogicalChannelNumber");
	}

	public int getDriveId() {
		// The ID and LUN keys switch together because the 1K-drive layout differs.
		return getIntValue(drive1K ? "SCSIID1K" : "SCSIID");
	}

	public int getLun() {
		return getIntValue(drive1K ? "SCSILUN1K" : "SCSILUN");
	}

	public int getLogicalDriveId() {
		return getIntValue("LogicalDriveID");
	}
}
