package jalterix.data;

/**
 * One sample of the read/write request and sector counters of either the host side (statistics
 * page 2) or the drive side (statistics page 3). Two samples differ where I/O happened between
 * them.
 */
public class HostDriveStatisticsPage_RWCount {
	long readRequest;
	long writeRequest;
	long sectorRead;
	long sectorWrite;

	public HostDriveStatisticsPage_RWCount(long readRequest, long writeRequest, long sectorRead, long sectorWrite) {
		this.readRequest = readRequest;
		this.writeRequest = writeRequest;
		this.sectorRead = sectorRead;
		this.sectorWrite = sectorWrite;
	}

	/**
	 * Pass the earlier sample as before. For example, 1500 now and 1200 before gives 300. The
	 * result is negative when the samples are swapped or the counter went down between them.
	 */
	public long diffOfReadRequest(HostDriveStatisticsPage_RWCount before) {
		return readRequest - before.readRequest;
	}

	public long diffOfWriteRequest(HostDriveStatisticsPage_RWCount before) {
		return writeRequest - before.writeRequest;
	}

	public long diffOfSectorRead(HostDriveStatisticsPage_RWCount before) {
		return sectorRead - before.sectorRead;
	}

	public long diffOfSectorWrite(HostDriveStatisticsPage_RWCount before) {
		return sectorWrite - before.sectorWrite;
	}
}
