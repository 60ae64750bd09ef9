package jalterix.jobs.object;

import jalterix.Device;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.StatisticsObj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class DriveInfo {

	/** Channel number */
	private int channel;
	/** Slot number */
	private int slot;
	private int realSlot;
	/** device of current driver object */
	public Device device;
	/** disk of current driver object */
	public Disk disk;
	/** Logical Drive ID */
	private int logicalDriveID;
	/** SCSI ID */
	private int scsiID;
	/** Show in current page or not */
	private boolean draw;
	/** If this drive is spare disk */
	public boolean isSpare;
	/** JBOD ID if available, default value is -1 */
	public int jbodId = -1;

	/**
	 * Static, so one counter is shared by all DriveInfo instances.
	 */
	static int recordTime = 0;
	public boolean isNoDisk;
	/** Drive status */
	public String status = "";
	/** Read latency vector (msec unit) */
	public Vector<Double> readLatency = new Vector<Double>();
	/** Write latency vector (msec unit) */
	public Vector<Double> writeLatency = new Vector<Double>();

	/** Read rate vector (MB/s unit) */
	public Vector<Double> readRate = new Vector<Double>();
	;
	/** Write rate vector (MB/s unit) */
	public Vector<Double> writeRate = new Vector<Double>();
	/** Read IOPS vector (IO/s unit) */
	public Vector<Double> readIoPerSec = new Vector<Double>();
	;
	/** Write IOPS vector (IO/s unit) */
	public Vector<Double> writeIoPerSec = new Vector<Double>();

	/** Read latency log (msec unit) */
	public Vector<Double> readLogLatency = new Vector<Double>();
	/** Write latency log (msec unit) */
	public Vector<Double> writeLogLatency = new Vector<Double>();
	/** Read rate log (MB/s unit) */
	public Vector<Double> readLogRate = new Vector<Double>();
	;
	/** Write rate log (MB/s unit) */
	public Vector<Double> writeLogRate = new Vector<Double>();

	/** Average read latency */
	public double averageReadLatency;
	/** Average write latency */
	public double averageWriteLatency;

	/** Average read Rate (MB/s unit) */
	public double averageReadRate;
	/** Average write Rate (MB/s unit) */
	public double averageWriteRate;
	/** Average read IOPS (IO/s unit) */
	public double averageReadIOPS;
	/** Average write IOPS (IO/s unit) */
	public double averageWriteIOPS;

	/** Accumulated Latency of Read request in milliseconds */
	public long lastAccumulatedReadReqLatency = 0;

	/** Accumulated Latency of Write request in milliseconds */
	public long lastAccumulatedWriteReqLatency = 0;

	/** Number of the read request */
	public long lastNumberOfReadReq = 0;

	/** Number of the write request */
	public long lastNumberOfWriteReq = 0;

	/** Number of the read sectors */
	public long lastNumberOfReadSector = 0;

	/** Number of the written sectors */
	public long lastNumberOfWriteSector = 0;

	/** log time to calculate average in milliseconds */
	public long lastTick = 0;

	/** calculate average second number */
	public long averageSecond = -1;

	/** Log size */
	public int logSize = 150;

	/** Statistics object */
	public StatisticsObj statisticsObj;

	/**
	 * Get disk object by slot number
	 * 
	 * @param device
	 *            Device object which the disk is belonged
	 * @param slot
	 *            slot number
	 * @return Disk object
	 **/
	private Disk getDiskBySlotNumber(Device device, int slot) {

		// Category 11 is the source both disk lookups scan; the first disk whose slot matches
		// wins, and null means no disk is in that slot.
		ArrayList eiObject = device.dataManager.getEIObjects(11);
		Disk dEObj;
		int _slot;

		for (Iterator it = eiObject.iterator(); it.hasNext();) {
			dEObj = (Disk) it.next();
			_slot = dEObj.getSlotNumber();
			if (slot != _slot) {
				continue;
			}
			return dEObj;
		}

		return null;
	}

	/**
	 * Get drive status key string by slot number
	 * 
	 * @param device
	 *            Device object which the disk is belonged
	 * @param slot
	 *            slot number
	 * @return Drive status key string
	 **/
	private String getDriveStatusKeyString(Device device, int slot) {

		ArrayList eiObject = device.dataManager.getEIObjects(11);
		Disk dEObj;
		int _slot;

		for (Iterator it = eiObject.iterator(); it.hasNext();) {
			dEObj = (Disk) it.next();
			_slot = dEObj.getSlotNumber();
			if (slot != _slot) {
				continue;
			}
			return dEObj.getDriveStatusKeyString();
		}

		// An empty string means no disk matched the slot.
		return "";
	}

	/**
	 * The slot is not updated here; lookups use the slot stored at construction.
	 */
	public void updateDriveInfo(int channel, int logicalDriveID, int scsiID, Device device) {
		this.channel = channel;

		this.logicalDriveID = logicalDriveID;
		this.scsiID = scsiID;
		this.device = device;
		// Stays true when no disk is found; otherwise it is true only when the drive status is 63
		// or above.
		this.isNoDisk = true;
		this.status = getDriveStatusKeyString(device, slot);
		Disk disk = getDiskBySlotNumber(device, slot);
		this.disk = disk;
		if (disk != null) {
			// realSlot takes the disk's raw-data slot number and is left unchanged when no disk is
			// found.
			this.realSlot = disk.getSlotNumberPerRawData();
			this.jbodId = device.getJBODIdByDisk(disk);
			this.isNoDisk = (disk.getDriveStatus() >= 63 ? true : false);
		} else {
			this.jbodId = -1;
		}
		// drive status 3 or 9 marks a spare drive
		if ((disk != null)
				&& ((disk.getDriveStatus() == 3) || (disk.getDriveStatus() == 9))) {
			this.isSpare = true;
		} else {
			this.isSpare = false;
		}
	}

	/**
	 * Spare and no-disk flags come from the passed status here, while updateDriveInfo reads them
	 * from the looked-up disk.
	 */
	public DriveInfo(int channel, int logicalDriveID, int slot, int scsiID, int status, Device device) {
		this.channel = channel;
		this.logicalDriveID = logicalDriveID;
		this.slot = slot;
		// Defaults to the logical slot until a matching disk supplies its raw-data slot.
		this.realSlot = slot;
		this.scsiID = scsiID;
		this.device = device;
		this.isNoDisk = (status >= 63 ? true : false);

		this.status = getDriveStatusKeyString(device, slot);
		Disk disk = getDiskBySlotNumber(device, slot);
		this.disk = disk;
		if (disk != null) {
			this.realSlot = disk.getSlotNumberPerRawData();
			this.jbodId = device.getJBODIdByDisk(disk);
		} else {
			this.jbodId = -1;
		}
		// drive status 3 or 9 marks a spare drive
		if ((status == 3) || (status == 9)) {
			this.isSpare = true;
		} else {
			this.isSpare = false;
		}
	}

	public int getScsiID() {
		return (scsiID);
	}

	public boolean getDraw() {
		return (draw);
	}

	public int getChannel() {
		return (channel);
	}

	public int getSlot() {
		return (slot);
	}

	public int getRealSlot() {
		return (realSlot);
	}

	public int getLogicalDriveID() {
		return (logicalDriveID);
	}

	public void setDraw(boolean show) {
		this.draw = show;
	}

	public void setAverageSecond(long intAverageSecond) {
		averageSecond = intAverageSecond;
	}

	public void setLogSize(int intLogSize) {
		logSize = intLogSize;
	}

}// end class DriveInfo
