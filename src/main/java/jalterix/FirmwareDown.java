/*
 * Drives firmware updates for a storage controller, its disks and its JBOD enclosures over one
 * Device connection, and reports their details and progress. login must run first: it builds the
 * Device, loads its data and caches info strings plus enclosure and slot arrays, treating entries
 * whose drive status high nibble is 0x80 as JBOD enclosures and all others as disks. Each
 * DownloadFirmwareTo* call checks downloadfirmwarethreadlist for a clashing request, then adds and
 * starts a DownloadFirmwareThread. The downloadto* methods take that thread and update its status
 * and statusstring, which the get*DownloadStatus methods read back. A controller download that
 * ends in success sets rollingornot, which RollingController needs before it restarts the
 * controller.
 */
package jalterix;

import jalterix.data.Disk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

/**
 * 此对象用分为五部分：(1)set/login(2)控制器升级(3)磁盘固件升级(4)SBOD升级(5)获取控制器、磁盘、SBOD信息
 */
public class FirmwareDown {
	/**
	 * Optional lock password; SetLock sends an empty string while this is null.
	 */
	private String password = null;
	int stat;
	String statstring;
	/**
	 * Null until login succeeds; methods that use it outside a try block throw if called before
	 * that.
	 */
	private Device device = null;

	/**
	 * 存储正在进行固件下载的线程对象（控制器、磁盘、SBOD）
	 */
	Vector downloadfirmwarethreadlist = new Vector();

	/**
	 * controller firmware download finished, it will be true until submit a
	 * RollingController task.
	 */
	boolean rollingornot = false;

	/* enclosure no, only JBOD */
	int[] sbodenclist = null;
	/* active alternate logical channels, only JBOD */
	int[][] redundantsbodenclist = null;
	/* enclosure no, excluding JBOD */
	int[] diskenclist = null;
	/* slot no, */
	int[] diskslotlist = null;
	/* disk info, excluding JBOD */
	String[] diskinfolist = null;
	/**
	 * Multi-line summary built by ListControllerInformation; stays null or partly built if a
	 * getter throws.
	 */
	String controllerinfo = null;
	/**
	 * Parallel to sbodenclist and redundantsbodenclist, one entry per JBOD enclosure in the same
	 * order.
	 */
	String sbodinfolist[] = null;
	/**
	 * Number of entries actually filled by the last ListDisksInformation run, which can be less
	 * than the array length after an exception.
	 */
	int diskcount = 0;
	int sbodcount = 0;

	// set
	public void setpassword(String passwd) {
		password = passwd;
	}

	public void logout() {
		try {
			// Any exception from close is ignored, including the one raised when login never
			// created a device.
			device.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Sense response from the latest inquirytarget call, overwritten by each call.
	 */
	byte[] sensebuf = null;

	/**
	 * 锁定控制器
	 * 
	 * @return
	 */
	public boolean SetLock() {
		try {
			if (password == null) {
				// With no password set, an empty string is sent instead of null.
				device.forceLock("", 0);
			} else {
				device.forceLock(password, 0);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * login controller
	 * 
	 * @param ip
	 * @param port
	 * @return
	 */
	public boolean login(String ip, int port) {
		try {
			device = new Device(null, ip, port, (byte) 4, false);
			// Failures while loading controller pages or disks are only printed and login goes on;
			// a failure in the channel, peripheral or SAFTE steps makes login return false.
			try {
				device.initControllerPagesData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			device.initAllChannels();
			device.initPeripheralDevice();
			device.initAllSAFTEDevices();
			try {
				device.initAllDisks();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Caches are cleared first so that a list step that fails early leaves null rather
			// than data from an earlier login.
			sbodenclist = null;
			diskenclist = null;
			diskslotlist = null;
			diskinfolist = null;
			controllerinfo = null;
			sbodinfolist = null;
			redundantsbodenclist = null;
			// The three list methods swallow their own exceptions, so login still returns true
			// when they fail.
			ListControllerInformation();
			ListDisksInformation();
			ListSBodInformation();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean login(String ip) {
		// Default port used when none is given.
		return login(ip, 58632);
	}

	/**
	 * 重置控制器
	 * 
	 * @return
	 */
	public boolean resetController() {
		try {
			// The int argument selects the action: 2 here, 3 for shutdown, 1 for the restart in
			// RollingController.
			device.systemFunction.ResetShutDownEngageController(2);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 关闭控制器
	 * 
	 * @return
	 */
	public boolean shutdownController() {
		try {
			device.systemFunction.ResetShutDownEngageController(3);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 重启控制器使固件生效
	 * 
	 * @return
	 */
	public boolean RollingController() {
		// Refused until a controller download has reported success; the flag is cleared only after
		// the restart command succeeds, so a failed attempt can be repeated.
		if (!rollingornot)
			return false;
		try {
			device.systemFunction.ResetShutDownEngageController(1);
		} catch (Exception e) {
			return false;
		}
		rollingornot = false;
		return true;
	}

	/**
	 * 控制器信息
	 */
	private void ListControllerInformation() {
		try {
			// Built field by field; an exception stops the build and leaves the string partial.
			controllerinfo = "Model: " + device.getModelName() + "\n";
			controllerinfo += "Vendor: " + device.getLogoName() + "\n";
			controllerinfo += "Firmware version: " + device.getFWVersion() + "\n";
			controllerinfo += "Serial number: " + device.getSerialNum() + "\n";
			controllerinfo += "Uniqe ID: " + device.getUID() + "\n";
			controllerinfo += new String("Name: ") + device.getControllerName() + "\n";
			controllerinfo += new String("status: ") + device.getRedundantStatusString() + "\n";
			controllerinfo += "CPU: " + device.getCPUType() + "\n";
			controllerinfo += "Memory: " + device.getCachesize();
		} catch (Exception e) {
		}
	}

	/**
	 * 列出所有磁盘信息
	 */
	private int ListDisksInformation() {
		// Two passes over the disk objects: the first counts, the second fills arrays sized from
		// that count.
		int iii = 0;
		try {
			Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
			Iterator iter1 = diskobj.iterator();
			while (iter1.hasNext()) {
				Disk disk = (Disk) iter1.next();
				// The high nibble 0x80 marks JBOD enclosure entries, which ListSBodInformation
				// handles; they are skipped here.
				int drivestatus = disk.getDriveStatus() & 0xf0;
				if (drivestatus == 0x80) {
					continue;
				}
				// Only good disks are counted, and the second pass applies the same two filters so
				// indexes stay within the arrays.
				if (disk.isGood())
					iii++;
			}
			int ii = 0;
			diskinfolist = new String[iii];
			diskenclist = new int[iii];
			diskslotlist = new int[iii];
			iii = 0;
			diskobj = new Vector(device.dataManager.getEIObjects(11));
			iter1 = diskobj.iterator();
			while (iter1.hasNext()) {
				Disk disk = (Disk) iter1.next();
				int drivestatus = disk.getDriveStatus() & 0xf0;
				if (drivestatus == 0x80) {
					continue;
				}
				if (!disk.isGood()) {
					continue;
				}
				// The returned vector holds the enclosure number at index 0 and the slot number at
				// index 2 as strings; for example "3" and "7" give enclosure 3, slot 7.
				Vector v = device.getSlotOfEnclosureByDisk(disk);
				String temp = (String) v.get(0);
				ii = Integer.parseInt(temp);
				diskenclist[iii] = ii;

				temp = (String) v.get(2);
				ii = Integer.parseInt(temp);
				diskslotlist[iii] = ii;

				diskinfolist[iii] = "enclose no: " + (String) v.get(0) + "\n";
				diskinfolist[iii] += "slot no: " + (String) v.get(2) + "\n";
				diskinfolist[iii] += "size : " + disk.getDiskSize() + "\n";
				diskinfolist[iii] += "status: " + disk.getDriveStatusString() + "\n";
				diskinfolist[iii] += "vendor: " + disk.getVendor() + "\n";
				diskinfolist[iii] += "Firmware: " + disk.getFWString() + "\n";
				diskinfolist[iii] += "Serial number: " + disk.getSerialNumber();
				iii++;
			}
		} catch (Exception e) {
		}
		// Also stores the filled count in diskcount; after a swallowed exception this is the
		// number of entries filled before it.
		return (diskcount = iii);
	}

	/**
	 * 列出所有JBOD信息
	 */
	private int ListSBodInformation() {
		// Same count-then-fill pattern as ListDisksInformation, but keeping only entries with
		// status high nibble 0x80.
		int iii = 0;
		try {
			Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
			Iterator iter1 = diskobj.iterator();
			while (iter1.hasNext()) {
				Disk disk = (Disk) iter1.next();
				int drivestatus = disk.getDriveStatus() & 0xf0;
				if (drivestatus == 0x80) {
					iii++;
				}
			}
			int ii = 0;
			sbodinfolist = new String[iii];
			sbodenclist = new int[iii];
			redundantsbodenclist = new int[iii][];
			iii = 0;
			diskobj = new Vector(device.dataManager.getEIObjects(11));
			iter1 = diskobj.iterator();
			while (iter1.hasNext()) {
				Disk disk = (Disk) iter1.next();
				int drivestatus = disk.getDriveStatus() & 0xf0;
				if (drivestatus != 0x80) {
					continue;
				}
				Vector v = device.getSlotOfEnclosureByDisk(disk);
				String temp = (String) v.get(0);
				ii = Integer.parseInt(temp);
				sbodenclist[iii] = ii;

				sbodinfolist[iii] = "enclose no: " + (String) v.get(0) + "\n";
				sbodinfolist[iii] += "status: " + disk.getDriveStatusString();
				sbodinfolist[iii] += "vendor: " + disk.getVendor();
				sbodinfolist[iii] += "Firmware: " + disk.getFWString();
				sbodinfolist[iii] += "Serial number: " + disk.getSerialNumber();
				// More than one active alternate logical channel marks a redundant JBOD; its
				// channel array is kept, otherwise the slot holds null.
				if (disk.getActiveAltLogicalChl().length > 1) {
					redundantsbodenclist[iii] = disk.getActiveAltLogicalChl();
					sbodinfolist[iii] += "redudant jbod: enabled";
				} else {
					redundantsbodenclist[iii] = null;
					sbodinfolist[iii] += "redudant jbod: disabled";
				}
				iii++;
			}
		} catch (Exception e) {
		}
		return (sbodcount = iii);
	}

	/**
	 * get controller firmware downloading status
	 * 
	 * @return
	 */
	public int getControllerDownloadStatus() {
		// Returns the status of the first controller thread in the list, or 0 when none has been
		// started.
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.type != DownloadFirmwareThread.CONTROLLER) {
				continue;
			}
			return df.status;
		}
		return 0;
	}

	public String getControllerDownloadStatusString() {
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.type != DownloadFirmwareThread.CONTROLLER) {
				continue;
			}
			return df.statusstring;
		}
		return "";
	}

	/**
	 * get firmware downloading status of specified disk
	 * 
	 * @param encno:
	 *            enclosure no
	 * @param slotno
	 *            slot no
	 * @return
	 */
	public int getDiskDownloadStatus(int encno, int slotno) {
		// Locates the disk by enclosure and slot. With no match, disk keeps the last entry
		// visited; only an empty object list leaves it null.
		Disk disk = null;
		Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
		Iterator iter1 = diskobj.iterator();
		while (iter1.hasNext()) {
			disk = (Disk) iter1.next();
			int drivestatus = disk.getDriveStatus() & 0xf0;
			if (drivestatus == 0x80) {
				continue;
			}
			Vector v = device.getSlotOfEnclosureByDisk(disk);
			String temp = (String) v.get(0);
			int ii = Integer.parseInt(temp);

			temp = (String) v.get(2);
			int jj = Integer.parseInt(temp);
			if (ii == encno && jj == slotno) {
				break;
			}
		}
		// Threads are matched by logical channel and SCSI ID only, without checking their type.
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.logChlNo == disk.getLogicalChannelNumber() && df.deviceId == disk.getScsiID()) {
				return df.status;
			}
		}
		return 0;
	}

	/**
	 * Same lookup as getDiskDownloadStatus, returning the status text, or "" when no thread
	 * matches.
	 */
	public String getDiskDownloadStatusString(int encno, int slotno) {
		Disk disk = null;
		Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
		Iterator iter1 = diskobj.iterator();
		while (iter1.hasNext()) {
			disk = (Disk) iter1.next();
			int drivestatus = disk.getDriveStatus() & 0xf0;
			if (drivestatus == 0x80) {
				continue;
			}
			Vector v = device.getSlotOfEnclosureByDisk(disk);
			String temp = (String) v.get(0);
			int ii = Integer.parseInt(temp);

			temp = (String) v.get(2);
			int jj = Integer.parseInt(temp);
			if (ii == encno && jj == slotno) {
				break;
			}
		}
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.logChlNo == disk.getLogicalChannelNumber() && df.deviceId == disk.getScsiID()) {
				return df.statusstring;
			}
		}
		return "";
	}

	/**
	 * get SBOD's firmware downloading status
	 * 
	 * @param encno
	 * @return
	 */
	public int getSbodDownloadStatus(int encno) {
		// Only JBOD entries are considered, and the match uses the enclosure number alone; index 2
		// is read but not compared.
		Disk disk = null;
		Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
		Iterator iter1 = diskobj.iterator();
		while (iter1.hasNext()) {
			disk = (Disk) iter1.next();
			int drivestatus = disk.getDriveStatus() & 0xf0;
			if (drivestatus != 0x80) {
				continue;
			}
			Vector v = device.getSlotOfEnclosureByDisk(disk);
			String temp = (String) v.get(0);
			int ii = Integer.parseInt(temp);

			temp = (String) v.get(2);
			if (ii == encno) {
				break;
			}
		}
		// Null here means the object list was empty; without a match, disk is the last entry
		// visited.
		if (disk == null) {
			return 0;
		}
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.logChlNo == disk.getLogicalChannelNumber() && df.deviceId == disk.getScsiID()) {
				return df.status;
			}
		}
		return 0;
	}

	/**
	 * Same lookup as getSbodDownloadStatus, returning the status text, or "" when nothing matches.
	 */
	public String getSbodDownloadStatusString(int encno) {
		Disk disk = null;
		Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
		Iterator iter1 = diskobj.iterator();
		while (iter1.hasNext()) {
			disk = (Disk) iter1.next();
			int drivestatus = disk.getDriveStatus() & 0xf0;
			if (drivestatus != 0x80) {
				continue;
			}
			Vector v = device.getSlotOfEnclosureByDisk(disk);
			String temp = (String) v.get(0);
			int ii = Integer.parseInt(temp);

			temp = (String) v.get(2);
			if (ii == encno) {
				break;
			}
		}
		if (disk == null) {
			return "";
		}
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.logChlNo == disk.getLogicalChannelNumber() && df.deviceId == disk.getScsiID()) {
				return df.statusstring;
			}
		}
		return "";
	}

	/**
	 * 将固件文件下载到控制器
	 * 
	 * @param filename
	 * @return 为true表示没有下载同类固件（控制器）
	 */
	public boolean DownloadFirmwareToController(String filename) {
		// Any controller thread already in the list blocks a new one, so the list holds at most
		// one controller thread.
		Iterator iter = downloadfirmwarethreadlist.iterator();
		while (iter.hasNext()) {
			DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
			if (df.type != DownloadFirmwareThread.CONTROLLER) {
				continue;
			}
			return false;
		}
		// Channel, ID and LUN arguments are zero because a controller download needs only the
		// file.
		DownloadFirmwareThread df = new DownloadFirmwareThread(this, DownloadFirmwareThread.CONTROLLER, 0, 0, 0, 0, filename);
		downloadfirmwarethreadlist.add(df);
		df.start();
		return true;
	}

	/**
	 * download firmware to specified disk
	 * 
	 * @param filename
	 * @param encno
	 *            enclosure no
	 * @param slotno
	 *            slot no
	 * @return
	 */
	public boolean DownloadFirmwareToDisks(String filename, int encno, int slotno) {
		// Parse or device errors while searching are swallowed and give false.
		try {
			Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
			Iterator iter1 = diskobj.iterator();
			while (iter1.hasNext()) {
				Disk disk = (Disk) iter1.next();
				int drivestatus = disk.getDriveStatus() & 0xf0;
				if (drivestatus == 0x80) {
					continue;
				}
				Vector v = device.getSlotOfEnclosureByDisk(disk);
				String temp = (String) v.get(0);
				int ii = Integer.parseInt(temp);

				temp = (String) v.get(2);
				int jj = Integer.parseInt(temp);

				// The request is refused if a DISK thread already targets the same logical channel
				// and SCSI ID, or if the disk is not good.
				if (ii == encno && jj == slotno) {
					Iterator iter = downloadfirmwarethreadlist.iterator();
					while (iter.hasNext()) {
						DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
						if (df.type != DownloadFirmwareThread.DISK) {
							continue;
						}
						if (df.logChlNo == disk.getLogicalChannelNumber() && df.deviceId == disk.getScsiID()) {
							return false;
						}
					}
					if (!disk.isGood()) {
						return false;
					}
					// The thread gets the logical and physical channel numbers and SCSI ID, with
					// LUN 0.
					DownloadFirmwareThread df = new DownloadFirmwareThread(this, DownloadFirmwareThread.DISK, disk.getLogicalChannelNumber(), disk.getPhysicalChannelNumber(),
							disk.getScsiID(), 0, filename);
					downloadfirmwarethreadlist.add(df);
					df.start();
					return true;
				}
			}
		} catch (Exception ee) {
		}
		return false;
	}

	/**
	 * download firmware to specified SBOD
	 * 
	 * @param filename
	 * @param encno
	 *            enclosure no
	 * @return
	 */
	public boolean DownloadFirmwareToSBods(String filename, int encno) {
		Disk disk = null;
		// A separate flag is needed because disk keeps the last entry visited even when no
		// enclosure matches.
		boolean found = false;
		try {
			Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
			Iterator iter1 = diskobj.iterator();
			while (iter1.hasNext()) {
				disk = (Disk) iter1.next();
				int drivestatus = disk.getDriveStatus() & 0xf0;
				if (drivestatus != 0x80) {
					continue;
				}
				Vector v = device.getSlotOfEnclosureByDisk(disk);
				String temp = (String) v.get(0);
				int ii = Integer.parseInt(temp);
				if (ii == encno) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
			Iterator iter = downloadfirmwarethreadlist.iterator();
			while (iter.hasNext()) {
				DownloadFirmwareThread df = (DownloadFirmwareThread) iter.next();
				// Duplicate rejection covers only SBOD threads on the same logical channel and
				// SCSI ID.
				if (df.type != DownloadFirmwareThread.SBOD) {
					continue;
				}
				if (df.logChlNo == disk.getLogicalChannelNumber() && df.deviceId == disk.getScsiID()) {
					return false;
				}
			}
			DownloadFirmwareThread df = new DownloadFirmwareThread(this, DownloadFirmwareThread.SBOD, disk.getLogicalChannelNumber(), disk.getPhysicalChannelNumber(), disk.getScsiID(), 0,
					filename);
			downloadfirmwarethreadlist.add(df);
			df.start();
			return true;
		} catch (Exception ee) {
		}
		return false;
	}

	/**
	 * 向目标发送INQUIRY命令
	 * 
	 * @param logChlNo
	 * @param id
	 * @param lun
	 * @return
	 */
	private synchronized byte[] inquirytarget(int logChlNo, int id, int lun) {
		long commandtag;
		// Builds a 6-byte SCSI INQUIRY CDB (opcode 18) with an allocation length of 252, matching
		// the receive length below.
		int options = 144;
		byte cdb[] = new byte[6];
		byte[] data = null;
		int[] status_copylen_senselen = new int[2];

		try {
			// Issuing is retried while the exception status is 1; any other status gives null.
			while (true) {
				try {
					cdb[0] = 18;
					cdb[4] = (byte) 0xfc;
					commandtag = device.issueSimpleCmd(logChlNo, id, lun, options, 32, 252, 20, cdb);
					break;
				} catch (IssueScsiCmdException e) {
					if (e.status == 1) {
						continue;
					}
					return null;
				}
			}
			while (true) {
				try {
					// Receives up to 252 bytes; the payload is read from device.issuerecvData
					// after the call.
					status_copylen_senselen = device.issueScsiCmdRecv(commandtag, 0, 252);
					data = device.issuerecvData;
					break;
				} catch (IssueScsiCmdException e) {
					if (e.status == 1) {
						continue;
					}
					return null;
				}
			}
			/* 读取sense信息 */
			while (true) {
				try {
					sensebuf = device.issueScsiCmdGetResp(commandtag, 0, 32);
					break;
				} catch (IssueScsiCmdException e) {
					// Getting the response is retried while status is 1 or ioOpStatus is 65535;
					// otherwise null is returned.
					if (e.status != 1 && e.ioOpStatus != 65535)
						return null;
				}
			}
		} catch (Exception e) {
			return null;
		}
		// Returns the inquiry data; the sense bytes stay in sensebuf.
		return data;
	}

	/**
	 * 下载固件到SBOD
	 * 
	 * @param logChlNo
	 * @param id
	 * @param lun
	 * @param filename
	 * @return
	 */
	protected boolean downloadtoSBod(DownloadFirmwareThread downloadfirmwarethread, int logChlNo, int id, int lun, String filename) {
		byte cdboffwnloadfirmware[] = new byte[10];
		byte readecdb[] = new byte[512];
		byte data[] = null;
		int readb;
		int offset = 0;
		int secscount = 0;
		int result;
		// Stays -1 when the JBOD has no redundant path; otherwise it holds the alternate logical
		// channel.
		int redudantsbodlogChlNo = -1;
		try {
			Vector diskobj = new Vector(device.dataManager.getEIObjects(11));
			Iterator iter1 = diskobj.iterator();
			Disk disk = null;
			while (iter1.hasNext()) {
				disk = (Disk) iter1.next();
				// Finds the entry for this channel and ID and takes an alternate channel that
				// differs from the primary; if there are several, the last one wins.
				if (disk.getLogicalChannelNumber() != logChlNo || disk.getScsiID() != id) {
					continue;
				}
				if (disk.getActiveAltLogicalChl().length > 1) {
					for (int j = 0; j < disk.getActiveAltLogicalChl().length; j++) {
						if (disk.getActiveAltLogicalChl()[j] != disk.getLogicalChannelNumber()) {
							redudantsbodlogChlNo = disk.getActiveAltLogicalChl()[j];
						}
					}
				}
			}
			// One pass per path: first on logChlNo, then again on the redundant channel. The loop
			// ends after one pass without redundancy, or after the pass on the alternate channel.
			do {
				offset = 0;
				File infile = new File(filename);
				// A new stream each pass means the second path gets the file again from its start.
				FileInputStream is = new FileInputStream(infile);
				long srcfilelen = infile.length();
				if (srcfilelen <= 0)
					return false;
				// SCSI WRITE BUFFER (0x3B). A 128-byte header goes first, carrying the file length
				// at byte 12. Its checksum is computed while bytes 8 and 9 are still zero from the
				// fill and then stored there.
				cdboffwnloadfirmware[0] = 0x3B;
				cdboffwnloadfirmware[1] = (byte) 0x81;
				Tool.setValue(cdboffwnloadfirmware, 0, 2, 2);
				Tool.setValue(cdboffwnloadfirmware, 128, 4, 2);
				data = new byte[128];
				Arrays.fill(data, (byte) 0x00);
				Tool.setValue(data, 0xface, 0, 2);
				Tool.setValue(data, 0x0101, 2, 2);
				Tool.setValue(data, 128, 4, 2);
				Tool.setValue(data, 1 + 0x0080, 6, 2);
				Tool.setValue(data, (int) srcfilelen, 12, 4);
				Tool.setValue(data, 0x0bad2bad, 16, 4);
				Tool.setValue(data, device.sdp_checksum(data, data.length), 8, 2);
				// Header send: a positive result continues, -2 retries, and any other value
				// aborts.
				while (true) {
					result = device.SendCommandtoTarget(1, logChlNo, id, lun, cdboffwnloadfirmware, data, 0);
					if (result > 0)
						break;
					if (result == -2)
						continue;
					return false;
				}

				secscount = 0;
				while (offset < srcfilelen) {
					cdboffwnloadfirmware[0] = 0x3B;
					cdboffwnloadfirmware[1] = (byte) 0x82;

					// Reads up to 512 bytes per chunk; status is 1 while sending and 2 once the
					// final chunk is reached.
					readb = is.read(readecdb);
					downloadfirmwarethread.status = 1;
					if (redudantsbodlogChlNo == -1) {
						downloadfirmwarethread.statusstring = "signle sbod firmware file is sending " + (offset + readb) + "/" + srcfilelen;
					} else {
						// On the second pass logChlNo equals the redundant channel, which picks
						// the "second" text.
						if (redudantsbodlogChlNo == logChlNo) {
							downloadfirmwarethread.statusstring = "second redudant sbod firmware file is sending " + (offset + readb) + "/" + srcfilelen;
						} else {
							downloadfirmwarethread.statusstring = "first redudant sbod firmware file is sending " + (offset + readb) + "/" + srcfilelen;
						}
					}
					if (offset + readb >= srcfilelen) {
						if (redudantsbodlogChlNo == -1) {
							downloadfirmwarethread.statusstring = "signle sbod firmware is downloading";
						} else {
							if (redudantsbodlogChlNo == logChlNo) {
								downloadfirmwarethread.statusstring = "second redudant sbod firmware is downloading";
							} else {
								downloadfirmwarethread.statusstring = "first redudant sbod firmware is downloading";
							}
						}
						downloadfirmwarethread.status = 2;
					}
					// Bytes 2 and 3 carry the chunk index, not a byte offset: the third 512-byte
					// chunk is sent with index 2.
					Tool.setValue(cdboffwnloadfirmware, secscount++, 2, 2); // 作为写缓冲的偏移
					Tool.setValue(cdboffwnloadfirmware, readb, 4, 2);

					// Retries while the result is zero or negative, except -1, which aborts;
					// offset then advances by the count the device returns.
					do {
						result = device.SendCommandtoTarget(1, logChlNo, id, lun, cdboffwnloadfirmware, readecdb, 0); // 发送写缓冲命令
					} while (result <= 0 && result != -1);

					if (result <= 0) {
						return false;
					}
					offset += result;
				}
				try {
					// A 15 second pause follows each path before the next pass or the final wait.
					Thread.sleep(15000);
				} catch (Exception e) {
				}
				if (redudantsbodlogChlNo == -1) {
					break;
				}
				if (redudantsbodlogChlNo >= 0 && redudantsbodlogChlNo == logChlNo) {
					break;
				}
				// The second pass runs on the alternate channel; the check above then ends the
				// loop after it.
				logChlNo = redudantsbodlogChlNo;
			} while (true);
		} catch (Exception ee) {
			return false;
		}
		try {
			// A 150 second wait follows before the download is reported finished with status 0.
			Thread.sleep(150000);
		} catch (Exception e) {
		}
		downloadfirmwarethread.statusstring = "sbod firmware was downloaded";
		downloadfirmwarethread.status = 0;
		return true;
	}

	/**
	 * 下载固件到磁盘
	 * 
	 * @param logChlNo
	 * @param id
	 * @param lun
	 * @param filename
	 * @return
	 */
	protected boolean downloadtoDisk(DownloadFirmwareThread downloadfirmwarethread, int logChlNo, int id, int lun, String filename) {
		int readb = 0;
		BufferedInputStream bis = null;
		byte cdboffwnloadfirmware[] = new byte[10];
		byte readecdb[] = new byte[2048];
		byte data[] = null;
		int result;
		int offset = 0;
		try {
			FileInputStream fis = new FileInputStream(filename);
			File srcfile = new File(filename);
			long srcfilelen = srcfile.length();
			if (srcfilelen <= 0)
				return false;
			// The loop body ends with break, so the file is sent exactly once.
			do {
				offset = 0;
				while (offset < srcfilelen) {
					readb = fis.read(readecdb);
					cdboffwnloadfirmware[0] = 0x3B;
					cdboffwnloadfirmware[1] = 0x07;
					// WRITE BUFFER with a 3-byte buffer offset at byte 3 and a 3-byte length at
					// byte 6, each then passed through Tool.offsetbytereverse. For example, the
					// second 2048-byte chunk goes with offset 2048.
					Tool.setValue(cdboffwnloadfirmware, offset, 3, 3);
					Tool.setValue(cdboffwnloadfirmware, readb, 6, 3);
					cdboffwnloadfirmware = Tool.offsetbytereverse(cdboffwnloadfirmware, 3, 3);
					cdboffwnloadfirmware = Tool.offsetbytereverse(cdboffwnloadfirmware, 6, 3);

					downloadfirmwarethread.status = 1;
					downloadfirmwarethread.statusstring = "disk firmware file is sending " + (offset + readb) + "/" + srcfilelen;
					if (offset + readb >= srcfilelen) {
						downloadfirmwarethread.statusstring = "disk firmware is downloading";
						downloadfirmwarethread.status = 2;
					}
					// Same retry rule as the JBOD path: zero or negative results are retried
					// except -1, which aborts.
					do {
						result = device.SendCommandtoTarget(1, logChlNo, id, lun, cdboffwnloadfirmware, readecdb, 0);
					} while (result <= 0 && result != -1);
					if (result <= 0) {
						return false;
					}
					offset += result;
				}
				break;
			} while (true);
		} catch (Exception ee) {
			return false;
		}
		// An INQUIRY follows the download; its data is discarded and only sensebuf is updated.
		inquirytarget(logChlNo, id, lun);
		downloadfirmwarethread.statusstring = "disk firmware was downloaded";
		downloadfirmwarethread.status = 0;
		return true;
	}

	/**
	 * 下载固件文件到控制器
	 * 
	 * @return
	 */
	protected synchronized boolean downloadtoController(DownloadFirmwareThread downloadfirmwarethread, String filename) {
		long srcfilelen = 0;
		int offset = 0;
		int len = -1;
		int bufferLength = 2048;
		byte[] cdbbuffer = new byte[bufferLength];
		int i = 0;
		int[] ei_status = null;
		try {
			File srcfile = new File(filename);
			srcfilelen = srcfile.length();
			if (srcfilelen <= 0) {
				return false;
			}
			// 发送第一次命令
			device.systemFunction.DownloadFirmwareBootRecordFirstRecord(0, (int) srcfilelen, 0);
			offset = 0;
			if (srcfilelen > 0) {
				FileInputStream fis = new FileInputStream(srcfile);
				while (offset < srcfilelen) {
					// i tracks the same running offset as offset and is passed as the record
					// position.
					len = fis.read(cdbbuffer);
					downloadfirmwarethread.status = 1;
					downloadfirmwarethread.statusstring = "controller firmware file is sending " + (offset + len) + "/" + srcfilelen;
					if (offset + len >= srcfilelen) {
						downloadfirmwarethread.statusstring = "controller firmware is downloading";
						downloadfirmwarethread.status = 2;
						// The I/O timeout is set to 0 only around the final record and then set
						// back to 1.
						device.agent.setIOTimeout(0);
						ei_status = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(cdbbuffer, i, len);
						device.agent.setIOTimeout(1);
					} else {
						ei_status = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(cdbbuffer, i, len);
					}
					offset += len;
					i += len;
				}
				// Only the status of the final record decides rollingornot. An empty or missing
				// file is refused with false before any command is sent.
				if ((null != ei_status)) {
					if ((0 == ei_status[0]) && (1 == ei_status[1])) {
						rollingornot = true;
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reported finished with status 0 even when the final status did not set rollingornot.
		downloadfirmwarethread.statusstring = "controller firmware was downloaded";
		downloadfirmwarethread.status = 0;
		return true;
	}

}
