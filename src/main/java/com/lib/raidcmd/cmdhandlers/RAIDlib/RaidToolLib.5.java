package com.lib.raidcmd.cmdhandlers.RAIDlib;
import jalterix.Device;
import jalterix.IssueScsiCmdException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import com.lib.raidcmd.RaidCmd;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tool.Tool;

public class RaidToolLib {
	public static boolean isPartitionSAS(Device device, int ldlvID, int idx) {
		List SASlist = device.dataManager.getEIObjects(20);
		Iterator i = SASlist.iterator();
		SAS sas = null;
		while (i.hasNext()) {
			sas = (SAS) i.next();
			if (sas.containsPartition(ldlvID, idx)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPartitionBAS(Device device, int ldlvID, int idx) {
		List BASlist = device.dataManager.getEIObjects(22);
		Iterator i = BASlist.iterator();
		BAS bas = null;
		while (i.hasNext()) {
			bas = (BAS) i.next();
			if (bas.containsPartition(ldlvID, idx)) {
				return true;
			}
		}
		return false;
	}

	public static int getActivedBATCount(Device device) {
		ArrayList<BAT> BATs = (ArrayList<BAT>) device.dataManager
				.getEIObjects(23);
		int count = 0;
		for (int i = 0; i < BATs.size(); i++) {
			if (BATs.get(i).isValidActive()) {
				count++;
			}
		}
		return count;
	}

	/*
	 * This function will check if all devices in session can be found in
	 * device pool
	 */
	public static boolean isMediaExtentDeviceInSession(Device dev,
			ArrayList<SASMediaExtent> elementArray) {
		// Only the first failing extent matters: for each extent, every remote part with the same
		// logical volume ID must have its device in the pool. An empty elementArray returns true.
		ArrayList remoteParts = dev.dataManager
				.getEIObjects(41);
		int elementsize = elementArray.size();
		ArrayList[] valueList = new ArrayList[elementsize];

		for (int j = 0; j < elementsize; j++) {
			SASMediaExtent sasme = (SASMediaExtent) elementArray.get(j);
			for (int h = 0; h < remoteParts.size(); h++) {
				RemoteMediaExtent mediaID = (RemoteMediaExtent) remoteParts
						.get(h);
				if (mediaID.getLogicalVolumeID() == sasme.getLdLvId()) {
					if (!isDevicePoolContains(mediaID.getDeviceUid())) {
						return false;
					}
				}
			}
		}

		return true;
	}

	static HashMap globalAttributeMap = new HashMap();

	public static boolean initSnapshotValues(Device device) {
		try {
			// Replaces the shared attribute map that every getSnapshot* getter and
			// initVolumeCopyMirrorValues read; those getters need this (or
			// initVolumeCopyMirrorValues) to have run first. Any exception leaves the old map or
			// expiry value in place and returns false.
			globalAttributeMap = device.dataManager
					.getEIObjectsInMap(24);

			// Element 1 of the returned array is the remaining-days value; 65534 there is what
			// isDataServiceExpired treats as expired.
			setDataServiceExpireDay(device.miscGetDataServiceLicenseRemainingDays()[1]);
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	static int DataServiceExpireDay = 0;

	private static void setDataServiceExpireDay(int day) {
		DataServiceExpireDay = day;
	}

	public static boolean isDataServiceExpired() {
		return DataServiceExpireDay == 65534;
	}

	public static String getSnapshotProductLevelString() {
		int lev;
		String rc = null;
		lev = getSnapshotProductLevel();
		switch (lev) {
		case 0:
			rc = "Not Support";
			break;
		case 1:
			rc = "Express";
			break;
		case 2:
			rc = "Professional";
			break;
		}
		return rc;
	}

	public static int getSnapshotProductLevel() {

		try {
			// A missing key unboxes null and throws, which is caught here and reported as level 0.
			// The Max* getters below have no such catch and throw NullPointerException on a
			// missing key.
			return (Integer) globalAttributeMap.get("DataServicesSupportLevel");
		} catch (Exception ex) {
			return 0;
		}
	}

	public static boolean isSnapshotSASExtendSupported() {
		boolean rc = false;

		// String.valueOf turns a missing key into "null", so parseInt throws
		// NumberFormatException; there is no catch here, unlike isSnapshotSchedulingSupported.
		int val = Integer.parseInt(String.valueOf(globalAttributeMap
				.get("SectAllocSysExtendSupport")));
		if (val == 1) {
			rc = true;
		}
		return rc;
	}

	public static int getSnapshotMaxBATPerBAS() {
		return (Integer) globalAttributeMap
				.get("MaxBlkAssocTablesPerBlkAssocSet");
	}

	public static int getSnapshotMaxBATPerSys() {
		return (Integer) globalAttributeMap.get("MaxBlkAssocTablesPerSystem");
	}

	public static int getSnapshotMaxBATcanMap() {
		return (Integer) globalAttributeMap.get("MaxBlkAssocTableMapsPerSystem");
	}

	public static int getSnapshotMaxBASPerSys() {
		return (Integer) globalAttributeMap.get("MaxSourceVolumes");
	}

	public static boolean isOldFilterWildCard(filterObject filter) {
		if (filter == null) {
			return false;
		}
		try {
			// The host ID is parsed as hex; an all-zero ID counts as the wildcard. A null, empty
			// or non-hex ID falls into the catch and yields false.
			if (Long.parseLong(filter.getHostId(), 16) == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSnapshotSchedulingSupported() {
		boolean rc = false;
		int val = 0;
		try {
			val = Integer.parseInt(String
					.valueOf(globalAttributeMap
							.get(dataServiceCode.GlobalAttribute[5])));
			if (val == 1) {
				rc = true;
			}
		} catch (Exception ex) {
			rc = false;
		}

		return rc;
	}

	public static ArrayList<String> getVolumeCMHelpString(RaidCmd raidcmd,
			int type) {
		ArrayList<String> strings = new ArrayList<String>();
		if (raidcmd.m_device == null)
			return strings;
		// Help text needs both snapshot support on the device and a nonzero product level; unknown
		// type values give an empty list.
		boolean VolumeCMSupport = raidcmd.m_device.supportSnapshot
				&& RaidToolLib.getSnapshotProductLevel() != 0;
		if (!VolumeCMSupport) {

			switch (type) {
			case 0:
				strings.add(raidcmd
						.getProperty("fullHelp_CREATE_VC_NOT_SUPPORT"));
				strings.add(raidcmd
						.getProperty("fullHelp_CREATE_VM_NOT_SUPPORT"));
				break;
			case 1:
				strings.add(raidcmd
						.getProperty("fullHelp_REMOVE_VS_NOT_SUPPORT"));
				break;
			case 2:
				strings.add(raidcmd.getProperty("fullHelp_SET_VC_NOT_SUPPORT"));
				strings.add(raidcmd.getProperty("fullHelp_SET_VM_NOT_SUPPORT"));
				break;
			case 3:
				strings.add(raidcmd
						.getProperty("fullHelp_SHOW_VC_NOT_SUPPORT"));
				strings.add(raidcmd
						.getProperty("fullHelp_SHOW_VM_NOT_SUPPORT"));
				break;
			case 4:
				strings.add(raidcmd
						.getProperty("fullHelp_STOP_VC_NOT_SUPPORT"));
				strings.add(raidcmd
						.getProperty("fullHelp_STOP_VM_NOT_SUPPORT"));
				break;
			default:
			}
		} else {
			switch (type) {
			case 0:
				strings.add(raidcmd.getProperty("fullHelp_CREATE_VC"));
				strings.add(raidcmd.getProperty("fullHelp_CREATE_VM"));
				break;
			case 1:
				strings.add(raidcmd.getProperty("fullHelp_REMOVE_VS"));
				break;
			case 2:
				strings.add(raidcmd.getProperty("fullHelp_SET_VC"));
				strings.add(raidcmd.getProperty("fullHelp_SET_VM"));
				break;
			case 3:
				strings.add(raidcmd.getProperty("fullHelp_SHOW_VC"));
				strings.add(raidcmd.getProperty("fullHelp_SHOW_VM"));
				strings.add(raidcmd.getProperty("fullHelp_SHOW_VS"));
				break;
			case 4:
				strings.add(raidcmd.getProperty("fullHelp_STOP_VC"));
				strings.add(raidcmd.getProperty("fullHelp_STOP_VM"));
				break;
			default:
			}
		}

		return strings;
	}

	public static ArrayList<String> getVolumeCMManualString(RaidCmd raidcmd,
			int type) {
		ArrayList<String> strings = new ArrayList<String>();
		// This flag is computed but the manual text is the same either way; raidcmd.m_device is
		// not null-checked here, unlike in the help method.
		boolean VolumeCMSupport = raidcmd.m_device.supportSnapshot
				&& RaidToolLib.getSnapshotProductLevel() != 0
				&& raidcmd.supportVolumeCM();

		switch (type) {
		case 0:
			strings.add(raidcmd.getProperty("manuals_CREATE_VC"));
			strings.add(raidcmd.getProperty("manuals_CREATE_VM"));
			break;
		case 1:
			strings.add(raidcmd.getProperty("manuals_REMOVE_VS"));
			break;
		case 2:
			strings.add(raidcmd.getProperty("manuals_SET_VC"));
			strings.add(raidcmd.getProperty("manuals_SET_VM"));
			break;
		case 3:
			strings.add(raidcmd.getProperty("manuals_SHOW_VC"));
			strings.add(raidcmd.getProperty("manuals_SHOW_VM"));
			strings.add(raidcmd.getProperty("manuals_SHOW_VS"));
			break;
		case 4:
			strings.add(raidcmd.getProperty("manuals_STOP_VC"));
			strings.add(raidcmd.getProperty("manuals_STOP_VM"));
			break;
		default:
		}
		return strings;
	}

	public static boolean isSMS(Device dev, long ldlvid, int idx) {
		ArrayList smss = dev.dataManager.getEIObjects(31);
		SMS sms;
		for (int i = 0; i < smss.size(); i++) {
			sms = (SMS) smss.get(i);
			if (sms.getLdLvId() == ldlvid && sms.getPartitionIndex() == idx) {
				return true;
			}
		}
		return false;
	}

	public static SMS getSMS(Device device, int ldlvId, int part) {
		SMS sms = null;
		sms = device.getSMSObject(ldlvId, part);
		return sms;
	}

	public static boolean initVolumeCopyMirrorValues(Device device) {
		try {
			globalAttributeMap = device.dataManager
					.getEIObjectsInMap(24);
			
			// Shares globalAttributeMap with initSnapshotValues, so whichever runs last sets the
			// map both features read.
			setVolumCMExpireDay(device.miscGetVolCopyLicenseRemainingDays()[1]);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static int VolumeCMExpireDay = 0;

	private static void setVolumCMExpireDay(int day) {
		VolumeCMExpireDay = day;
	}

	public static boolean isVolumeCMExpired() {
		return VolumeCMExpireDay == 65534;
	}

	public static boolean isCLISupportVolumeCM(RaidCmd raidcmd) {
		// Throws NullPointerException if the "supportVolumeCM" setting is absent.
		if (RaidCmd.getSets("supportVolumeCM").equals("true"))
			return true;
		else
			return false;
	}

	public static boolean isControllerSupportVolumeCM(Device device) {
		if (device.isVolCopySupported_EI() && device.isVolCopySupported_GlobalAttribute()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refreshes the object before reading the percentage; any failure reports 0, the same as no
	 * progress.
	 */
	public static int getVolumeCMProgress(Device device, SMP smp) throws Exception {
		int percentage=0;
		try {
			device.refreshEIObjectData(smp);
			percentage = smp.getSyncCompletePercentage();
			return percentage;
		} catch (Exception e) {
			return 0;
		}

	}

	public static ArrayList<Device> getDeviceUnderPool(SAS pool) {
		ArrayList<Device> devList = new ArrayList<Device>();

		ArrayList<SASMediaExtent> MEList = pool.getBelongMediaExtent();
		LogicalDrive ld = null;
		for (SASMediaExtent sasme : MEList) {
			// A null result counts as an unconnected device and is skipped; devices are kept once
			// each, in first-seen order.
			if ((ld = RaidToolLibVirtual.getLD(sasme.getLdLvId())) != null) {
				if (!devList.contains(ld.device))
					devList.add(ld.device);
			}
		}
		return devList;
	}

	public static boolean isAllDeviceUnderPoolConnected(SAS pool) {
		ArrayList<SASMediaExtent> MEList = pool.getBelongMediaExtent();
		for (SASMediaExtent sasme : MEList) {
			if (RaidToolLibVirtual.getLD(sasme.getLdLvId()) == null) {
				return false;
			}
		}
		return true;
	}

	static boolean SendToPrimary = true;

	public static void setSendCmdToPrimary(boolean bl) {
		SendToPrimary = bl;
	}

	/*
	 * This function is used to issue a simple command to target disk
	 */

	synchronized public static long issueSimpleCmd(Device device, int logChlNo,
			int deviceId, int deviceLun, int totalLength, byte[] data,
			boolean isSATA, boolean isWrite) {
		return issueSimpleCmd(device, logChlNo, deviceId, deviceLun,
				totalLength, data, 0, isSATA, isWrite);
	}

	/**
	 * Retries forever while the device reports busy (status 1 or ioOpStatus 0xFFFF), sleeping 100
	 * ms between tries; any other failure returns 0 as the command tag. Callers must treat 0 as
	 * "no command issued". The lock is the class monitor, so all the synchronized SCSI helpers
	 * here run one at a time.
	 */
	synchronized public static long issueSimpleCmd(Device device, int logChlNo,
			int deviceId, int deviceLun, int totalLength, byte[] data,
			int timetick, boolean isSATA, boolean isWrite) {
		byte[] cdb = null;
		while (true) {
			try {
				// Direction and the SATA flag are packed into the options byte: a read on SATA
				// gives 0x92 + 32 = 0xB2, a write on a non-SATA disk gives 0x90 + 1 = 0x91.
				int direction = isWrite ? 1 : 32;
				int options;
				long commandtag;
				if (isSATA) {
					options = (byte) (0x92 + direction);
				} else {
					options = (0x90 + direction);
				}

				cdb = data;
				// SendToPrimary picks the overload; when false, every send, receive and response
				// call in this class passes the extra byte 2 instead.
				if (SendToPrimary) {
					commandtag = device.issueSimpleCmd(logChlNo, deviceId,
							deviceLun, options, 0x40, totalLength, timetick, cdb);
				} else {
					commandtag = device.issueSimpleCmd(logChlNo, deviceId,
							deviceLun, options, 0x40, totalLength, timetick,
							cdb, (byte) 2);
				}
				return commandtag;
			} catch (IssueScsiCmdException e) {

				// busy: wait and retry
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
					}

				} else {
					return 0;
				}
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Always asks for 512 bytes at offset 0; the offset parameter is not passed on. Loops on busy
	 * like issueSimpleCmd and returns null on any other failure.
	 */
	synchronized public static byte[] issueSCSIRecvCmd(Device device,
			long cmdtag, int offset) {
		byte[] output = null;
		while (true) {
			try {
				if (SendToPrimary) {
					device.issueScsiCmdRecv(cmdtag, 0, 512);
				} else {
					device.issueScsiCmdRecv(cmdtag, 0, 512, (byte) 2);
				}

				output = device.getIssueRecvData();

				return output;
			} catch (IssueScsiCmdException e) {
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
					}
				} else
					return null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * A null data array is sent with length 0. Returns true once the send call completes, false on
	 * a non-busy failure.
	 */
	synchronized public static boolean issueSCSISendCmd(Device device,
			long cmdtag, int offset, byte[] data) {
		while (true) {
			try {
				int len = 0;
				if (data != null)
					len = data.length;
				if (SendToPrimary)
					device.issueScsiCmdSend(cmdtag, offset, len, data,
							0);
				else
					device.issueScsiCmdSend(cmdtag, offset, len, data,
							0, (byte) 2);

				return true;
			} catch (IssueScsiCmdException e) {
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
						;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;

			}
		}
	}

	public static void deleteLDPowerSaving(Device device, LogicalDrive ld) {
		if (!device.isSupportPowerSaving()) {
			return;
		}
		try {
			
			// Spins with no delay until the call reports true; an exception ends the loop.
			while(!device.clearInvalidPowerSavingScheduledTask()){}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the response for a tag with timeout 0; callers in this class call it after each
	 * receive even when the receive returned null, and ignore the result.
	 */
	synchronized public static byte[] issueSCSIResponseCmd(Device device,
			long cmdtag) {
		byte[] senseBuf = null;
		int timeout = (byte) 0x00;

		while (true) {
			try {
				if (SendToPrimary)
					senseBuf = device.issueScsiCmdGetResp(cmdtag, timeout, 0x40);
				else
					senseBuf = device.issueScsiCmdGetResp(cmdtag, timeout,
							0x40, (byte) 2);
				return senseBuf;
			} catch (IssueScsiCmdException e) {
				if (e.status == 1 || e.ioOpStatus == 0xFFFF) {
					try {
						Thread.sleep(100);
					} catch (Exception sl) {
						;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;

			}
		}
	}

	private static int chkStatus(byte[] source) {

		int senseKey = Tool.getInt(source, 2, 2);
		int status = Tool.getInt(source, 4, 2);
		int adqual = Tool.getInt(source, 6, 2);
		return status;
	}


	synchronized public static byte[] getDiskSN(Device device, int logChlNo,
			int deviceId, int deviceLun, boolean isSATA) {
		long cmdtag = 0;
		byte[] output = null;

		int offset = 0;
		byte[] data;

		// INQUIRY, EVPD page 0x80 (unit serial number)
		data = new byte[6];
		// Six-byte INQUIRY with EVPD set for page 0x80, asking for up to 0xFC (252) bytes, the
		// same value passed as totalLength.
		data[0] = 0x12;
		data[1] = 0x01;
		data[2] = (byte) 0x80;
		data[3] = 0x00;
		data[4] = (byte) 0xFC;
		data[5] = 0x00;

		cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 0xFC,
				data, isSATA, false);

		output = issueSCSIRecvCmd(device, cmdtag, offset);

		issueSCSIResponseCmd(device, cmdtag);
		// output is null when the receive failed, so this throws NullPointerException. The page
		// length is read from byte 3 as a signed byte, and the serial number starts at byte 4.
		int len = output[3];

		return Tool.getByte(output, 4, len);
	}

	/**
	 * Resolves channel and SCSI ID from the disk list (object type 11) by index; if the lookup
	 * throws, channel 0 and ID 0 are used silently. Up to 5 attempts, 3 s apart; if all fail, the
	 * access to output[3] below throws.
	 */
	synchronized public static byte[] getDiskSN(Device device, int diskIdx,
			boolean isSATA) {
		long cmdtag = 0;
		byte[] output = null;

		int chl = 0;
		int id = 0;
		int lun = 0;

		try {
			ArrayList disks = (ArrayList) device.dataManager
					.getEIObjects(11);

			Disk disk = (Disk) disks.get(diskIdx);
			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		} catch (Exception e) {

		}
		lun = 0;

		int offset = 0;
		byte[] data;

		// INQUIRY, EVPD page 0x80 (unit serial number)
		data = new byte[6];
		data[0] = 0x12;
		data[1] = 0x01;
		data[2] = (byte) 0x80;
		data[3] = 0x00;
		data[4] = (byte) 0xFC;
		data[5] = 0x00;

		for (int retry = 0; retry < 5; retry++) {
			cmdtag = issueSimpleCmd(device, chl, id, lun, 0xFC, data, isSATA,
					false);
			output = issueSCSIRecvCmd(device, cmdtag, offset);
			issueSCSIResponseCmd(device, cmdtag);

			if (output != null)
				break;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
		int len = output[3];

		return Tool.getByte(output, 4, len);
	}

	static RaidCmd raidcmd = null;

	public static void setRaidCmd(RaidCmd rd) {
		raidcmd = rd;
	}

	public static void unsetRaidCmd() {
		raidcmd = null;
	}

	synchronized public static byte[] readDisk(Device device, int logChlNo,
			int deviceId, int deviceLun, byte[] cdb, int length) {
		long cmdtag = 0;
		byte[] output = null;

		int offset = 0;

		// Up to 5 attempts with a 3 s pause after each failed one, so a dead disk costs about 15 s
		// before null is returned.
		for (int retry = 0; retry < 5; retry++) {
			cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun,
					length, cdb, false, false);
			output = issueSCSIRecvCmd(device, cmdtag, offset);
			issueSCSIResponseCmd(device, cmdtag);

			if (output != null)
				break;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
		return output;
	}

	synchronized public static byte[] readSATADisk(Device device, int logChlNo,
			int deviceId, int deviceLun, byte[] cdb, int length) {
		long cmdtag = 0;
		byte[] output = null;

		int offset = 0;

		for (int retry = 0; retry < 5; retry++) {
			cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun,
					length, cdb, true, false);
			output = issueSCSIRecvCmd(device, cmdtag, offset);
			issueSCSIResponseCmd(device, cmdtag);

			if (output != null)
				break;

			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
		return output;
	}

}
