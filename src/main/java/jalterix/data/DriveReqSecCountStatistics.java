package jalterix.data;

import jalterix.Device;

/**
 * Drive request and sector counts (statistics page 3), read
 * through DriveReqSecCountStatistics.def. The counters follow the 16-byte statistics header.
 */
public class DriveReqSecCountStatistics extends StatisticsObj {

	public DriveReqSecCountStatistics(byte[] source, Device device) {
		// Drive-side counterpart of HostBlockIoReqSecCountStatistics, sharing the 16-byte
		// statistics header.
		super(source, 63, "DriveReqSecCountStatistics.def", device);
	}
}
