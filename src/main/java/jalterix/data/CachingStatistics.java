package jalterix.data;

import jalterix.Device;

/**
 * Caching statistics (statistics page 4, and page 0x12 for the SSD cache), read
 * through CachingStatistics.def. The counters follow the 16-byte statistics header.
 */
public class CachingStatistics extends StatisticsObj {

	public CachingStatistics(byte[] source, Device device) {
		// Both the page-4 and the page-0x12 replies are parsed by this one constructor.
		super(source, 61, "CachingStatistics.def", device);
	}
}
