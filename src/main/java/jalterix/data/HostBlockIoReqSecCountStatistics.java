package jalterix.data;

import jalterix.Device;

/**
 * Host block I/O request and sector counts (statistics page 2), read
 * through HostBlockIoReqSecCountStatistics.def. The counters follow the 16-byte statistics header.
 */
public class HostBlockIoReqSecCountStatistics extends StatisticsObj {

	public HostBlockIoReqSecCountStatistics(byte[] source, Device device) {
		// Host-side counterpart of DriveReqSecCountStatistics; its counters follow the same
		// 16-byte header.
		super(source, 62, "HostBlockIoReqSecCountStatistics.def", device);
	}
}
