package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class UTILITY implements ICommand
{
	RaidCmd m_raidcmd = null;

	private int clearDriveLog(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
		int chl = 0;
		int id = 0;
		int lun = 0;
		chl = (Integer) ar.get(0);
		id = (Integer) ar.get(1);

		// With a second argument "s" the commands go to the non-primary path until the end of the
		// method.
		if (arrayParms.length == 2 && arrayParms[1].equalsIgnoreCase("s"))
			RaidToolLib.setSendCmdToPrimary(false);
		else
			RaidToolLib.setSendCmdToPrimary(true);
		byte cdb[] = new byte[3];
		cdb[0] = (byte) 0x3c;
		cdb[1] = (byte) 0x01;
		cdb[2] = (byte) 0x00;
		byte[] rHandle = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 128);
		if (rHandle == null)
		{
			return RaidToolLib.Fail(raidcmd, "command_get_handle_failed", null);
		}
		ArrayList handles = new ArrayList();
		// The reply holds up to 32 four-byte handles; a value of -1 ends the list early.
		for (int i = 0; i < 128; i = i + 4)
		{
			if (Tool.getInt(rHandle, i, 4) == -1)
				break;
			// The -1 check uses Tool.getInt, while the stored handle is read with
			// Tool.getIntInBig.
			handles.add(Tool.getIntInBig(rHandle, i, 4));
		}

		cdb = new byte[8];
		cdb[0] = (byte) 0x3c;
		cdb[1] = (byte) 0x01;
		cdb[2] = (byte) 0x02;

		int cdbTmp = 0;
		int phyID = 0;
		byte[] logData = null;
		for (int i = 0; i < handles.size(); i++)
		{
			cdbTmp = (Integer) handles.get(i);

			// handle
			cdb[3] = (byte) ((cdbTmp & 0xff000000) >>> 24);
			cdb[4] = (byte) ((cdbTmp & 0x00ff0000) >>> 16);
			cdb[5] = (byte) ((cdbTmp & 0x0000ff00) >>> 8);
			cdb[6] = (byte) ((cdbTmp & 0x000000ff));
			raidcmd.println("handle=" + Tool.getHexBytesString(cdb, 3, 4));

			// Handle 0 gets 8 phy indexes and every other handle gets 36; cdb[7] carries the
			// index.
			if (cdbTmp == 0)
				phyID = 8;
			else
				phyID = 36;
			for (int j = 0; j < phyID; j++)
			{
				cdb[7] = (byte) j;
				// Each reply overwrites logData; only the sending of the command is used here.
				logData = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 128);
			}
		}
		// Restores sending to primary so that the "s" option affects only this command.
		RaidToolLib.setSendCmdToPrimary(true);
		return RaidToolLib.Successful(raidcmd);
	}

	private int getDriveErrorLog(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ "" + arrayParms[3] });
		
		// A failure to refresh disks is ignored; the lookup below uses whatever disk list is
		// already held.
		try
		{
			raidcmd.m_device.initAllDisks();
		}
		catch (Exception e1)
		{
		}
		
		int chl = 0;
		int id = 0;
		int lun = 0;
		Disk disk = null;
		// Any exception in this block is swallowed, leaving chl, id and lun at 0 and the read
		// going to that address.
		try
		{
			int diskIdx = 0;
			try
			{
				diskIdx = Integer.parseInt(arrayParms[1]);
			}
			catch (Exception e)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
				{ "" + arrayParms[1] });
			}
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			// Only the upper bound is checked; a negative index throws and is swallowed by the
			// catch below.
			if (diskIdx >= disks.size())
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
				{ "" + arrayParms[1] });
			disk = (Disk) disks.get(diskIdx);
			if (disk.getDriveStatus() == 63 || disk.getDriveStatus() == 255 || disk.getDriveStatus() == 254)
			{
				return RaidToolLib.invalidStatus(raidcmd, "", null);
			}
			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
			lun = 0;
			if (disk.isSATAChannel() || (disk.isSASChannel() && disk.isSASMixedSATA2()))
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_command_not_support_sata_drive", null);
			}
		}
		catch (Exception e)
		{
		}
		// isSATA is set from the optional third argument but the request below does not depend on
		// it.
		boolean isSATA = false;
		if (arrayParms.length == 3)
		{
			if (arrayParms[2].equalsIgnoreCase("SATA"))
			{
				isSATA = true;
			}
			else
			{
				isSATA = false;
			}
		}
		byte[] cdb = new byte[10];
		cdb[0] = (byte) 0x4d;
		cdb[1] = (byte) 0x00;
		cdb[2] = (byte) 0x58;
		cdb[3] = (byte) 0x00;
		cdb[4] = (byte) 0x00;
		cdb[5] = (byte) 0x00;
		cdb[6] = (byte) 0x00;
		cdb[7] = (byte) 0x02;
		cdb[8] = (byte) 0x00;
		cdb[9] = (byte) 0x00;
		byte[] rErrorLog = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 512);
		if (rErrorLog == null)
			return RaidToolLib.Fail(raidcmd, "command_get_error_log_fail", null);

		byte tmp[] = new byte[4];
		tmp = Tool.getByteReverse(rErrorLog, 0, 4);
		// The first four bytes are reversed and the low byte taken as the total length; only 0x70
		// and 0xd8 are accepted as a log.
		int TotalLogLen = tmp[0] & 0xff;
		if (TotalLogLen == 0x70 || TotalLogLen == 0xd8)
		{

			int LogPacketLen = 0;
			StringBuffer stb = new StringBuffer();
			int offset = 4;
			ArrayList<String> resultArray = new ArrayList<String>();

			// Each packet starts with a length and the next packet starts 4 bytes after it, e.g. a
			// packet length of 0x30 at offset 4 moves to offset 56.
			while (offset < TotalLogLen)
			{
				tmp = Tool.getByteReverse(rErrorLog, offset, 4);
				LogPacketLen = tmp[0];

				stb.setLength(0);
				// Prints four 4-byte words starting 40 bytes into each packet.
				tmp = Tool.getByte(rErrorLog, offset + 40, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				tmp = Tool.getByte(rErrorLog, offset + 44, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				tmp = Tool.getByte(rErrorLog, offset + 48, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				tmp = Tool.getByte(rErrorLog, offset + 52, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				offset = offset + LogPacketLen + 4;
				resultArray.add(stb.toString());
			}
			raidcmd.println("Channel:" + chl + " SCSI ID:" + id);

			for (int i = 0; i < resultArray.size(); i++)
			{
				raidcmd.println(resultArray.get(i));
			}
		}
		else
		{
			// Any other length is dumped raw and reported as a failure.
			RaidToolLib.formatOutput(raidcmd, rErrorLog);
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

	private void downloadFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length > 2)
		{
			RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ "" + arrayParms[2] });
			return;
		}

		String filename = "fw.bin_e";
		InputStream fin = null;
		int status[] = null;
		Device dev = raidcmd.m_device;

		try
		{
			// The device is force-locked with the stored password before any download step.
			dev.forceLock(raidcmd.m_strPasswd, 0);
		}
		catch (AgentException ae)
		{
			RaidToolLib.Fail(raidcmd, "command_device_lock_fail", null);
			return;
		}

		try
		{
			fin = RaidCmd.class.getResourceAsStream(filename);
		}
		catch (Exception e)
		{
			RaidToolLib.Fail(raidcmd, "command_read_file_error", null);
			return;
		}
		Vector<Byte> inputBytes = new Vector<Byte>();
		int b = -1;
		// The whole resource is buffered byte by byte because its length is needed for the first
		// record.
		while ((b = fin.read()) != -1)
		{
			inputBytes.add((byte) b);
		}

		try
		{
			int fileLen = inputBytes.size();
			byte[] data = new byte[fileLen];
			for (int i = 0; i < data.length; i++)
			{
				data[i] = inputBytes.get(i);
			}
			fin.close();
			byte[] decipheredData = RaidToolLib.decode(data);

			int download_code = 0;
			status = null;

			// A timeout of 0 is set for the flash transfer and reset to 1 in the finally block.
			dev.getAgent().setIOTimeout(0);
			status = dev.systemFunction.DownloadFirmwareBootRecordFirstRecord(download_code, fileLen, 0);
			if (status[0] != 0)
			{
				RaidToolLib.Fail(raidcmd, "command_sys_failed", new String[]
				{ "fail" });
				return;
			}

			raidcmd.println("Downloading...");
			int len = 1024;
			byte[] tmpData = new byte[len];
			for (int offset = 0; offset < fileLen; offset += len)
			{
				// A full chunk is 0x400 (1024) bytes; only the last chunk can be shorter, e.g. a
				// 2500-byte image sends 1024, 1024, 452.
				if ((fileLen - offset) >= 0x400)
					len = 1024;
				else
					len = fileLen - offset;
				for (int i = 0; i < len; i++)
				{
					tmpData[i] = decipheredData[offset + i];
				}

				System.out.print("\r" + String.format("%02d", (int) (((float) (offset) / fileLen) * 100)) + "%");
				if ((offset + len) >= fileLen)
				{
					System.out.print("\r" + 100 + "%");
					System.out.print("\n\n");
					raidcmd.println("Flash Programming...");
				}
				status = dev.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(tmpData, offset, len);
			}

			// Only the status of the last chunk is checked; earlier chunk results are overwritten
			// inside the loop.
			if (status[0] != 0)
			{
				RaidToolLib.Fail(raidcmd, "command_sys_failed", new String[]
				{ "fail" });
				return;
			}
		}
		catch (Exception e)
		{
			RaidToolLib.Fail(raidcmd);
			return;
		}
		finally
		{
			// Restores the I/O timeout that was set to 0 for the download, on success, failure or
			// exception alike.
			dev.getAgent().setIOTimeout(1);
		}

		raidcmd.println("Resetting Controller...");
		// The reset thread is built from the m_raidcmd field, not from the raidcmd parameter.
		ResetThread m_resetThread = new ResetThread(m_raidcmd);
		m_resetThread.Tstart();
		try
		{
			// Blocks until the reset thread sets canBeReturn; an exception during the wait ends
			// the wait early.
			while (m_resetThread.canBeReturn != true)
				Thread.sleep(500);
		}
		catch (Exception e)
		{
		}
		RaidToolLib.Successful(raidcmd);
	}

	private void encodeFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		String filename = arrayParms[1];
		File fi = new File(filename);
		FileInputStream fin = new FileInputStream(fi);
		int fileLen = (int) fi.length();
		int gap = 0;
		// The length is padded up to a multiple of 8 with zero bytes before encoding, e.g. 1001
		// bytes gives gap 7 and 1008 bytes.
		if (0 != (fileLen % 8))
		{
			gap = 8 - (fileLen % 8);
			fileLen = fileLen + gap;
		}
		byte[] data = new byte[fileLen];
		for (int i = 0; i < fileLen; i++)
		{
			data[i] = 0x00;
		}
		// Reads only the real file length; the trailing gap bytes stay zero.
		fin.read(data, 0, fileLen - gap);
		fin.close();

		raidcmd.println("file size = " + String.valueOf(data.length));

		byte[] cipheredData = RaidToolLib.encode(data);

		// Writes next to the input with an "_e" suffix, the same suffix downloadFirmware expects
		// in "fw.bin_e".
		File fo = new File(filename + "_e");
		FileOutputStream fout = new FileOutputStream(fo);
		fout.write(cipheredData);
		fout.flush();
		fout.close();

		RaidToolLib.Successful(raidcmd);
	}

	private int createPool(RaidCmd raidcmd, String[] arrayParms)
	{

		if (arrayParms.length < 4)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		// Up to four options after the pool name are accepted; the ninth argument is named in the
		// error.
		if (arrayParms.length > 8)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[7] + "" });
		}

		Device dev = raidcmd.m_device;

		int ldIdx = 0;
		String name = "";
		// * arrayParms[2] ld index
		// * arrayParms[3] pool name
		// * arrayParms[4...] options: desc=, dist=, partcnt=, vvcnt=
		if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))
		{

		}
		else
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[1] + "" });
		}
		try
		{
			ldIdx = Integer.parseInt(arrayParms[2]);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[2] + "" });
		}
		name = arrayParms[3];
		String des = "";
		int partCnt = 1;
		int vvCnt = 0;
		boolean dist = true;
		// Unknown options are rejected; partcnt and vvcnt values that are not numbers throw out of
		// the method.
		for (int i = 4; i < arrayParms.length; i++)
		{
			if (arrayParms[i].startsWith("desc="))
			{
				des = arrayParms[i].substring(5);
				continue;
			}
			if (arrayParms[i].equalsIgnoreCase("dist=enable"))
			{
				dist = true;
				continue;
			}
			if (arrayParms[i].equalsIgnoreCase("dist=disable"))
			{
				dist = false;
				continue;
			}
			if (arrayParms[i].toLowerCase().startsWith("partcnt="))
			{
				partCnt = Integer.valueOf(arrayParms[i].substring(8));
				continue;
			}
			if (arrayParms[i].toLowerCase().startsWith("vvcnt="))
			{
				vvCnt = Integer.valueOf(arrayParms[i].substring(6));
				continue;
			}
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[i] + "" });

		}

		try
		{
			dev.initAllLogicalDrives();
			dev.initAllSASs();
			dev.initRemoteMediaExtents();
			dev.initAllMediaExtentId();
		}
		catch (Exception e)
		{
		}
		// check if dev has ld[ldIdx]
		ArrayList lds = dev.dataManager.getEIObjects(12);
		if (ldIdx >= lds.size())
		{
			return RaidToolLib.notExist(raidcmd, "command_ld_index", new String[]
			{ "" + ldIdx });
		}
		// check if ld is good status
		LogicalDrive ld = (LogicalDrive) lds.get(ldIdx);
		if (!RaidToolLib.getLDStatusString(dev, ld).equalsIgnoreCase("good"))
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_invalis_status_ld_status", new String[]
			{ RaidToolLib.getLDStatusString(dev, ld) + "" });
		}
		// check partCnt
		int ldid = ld.getLogicalDriveID();
		// partcnt must equal the drive's partition count, which is checked again against the
		// partition list below.
		if (ld.getPartitionCount() != partCnt)
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_number_of_partition_count_mismatch", null);
		}
		// check if ld is mapped to host
		if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldid, 0))
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_source_partition_mapped_to_host", null);
		}

		ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
		long mediaId = -1;
		int partTag = -1;
		try
		{
			mediaId = ld.getLogicalDriveID();
			partTag = dev.getPartitionTag(mediaId, 0);
		}
		catch (Exception e2)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		Iterator<MediaExtentId> iter = meIds.iterator();
		while (iter.hasNext())
		{
			MediaExtentId meId = iter.next();
			int status = meId.canDoOp(1);
			// An extent of this drive that cannot take operation 1 is unassigned, unless it
			// belongs to another subsystem, which aborts the command.
			if (meId.getLdLvId() == mediaId && status != 0)
			{
				ArrayList hostInfo = meId.getMeHostInfo();
				Iterator i = hostInfo.iterator();
				// assigned to another subsystem: refuse
				while (i.hasNext())
				{
					ExtendedHostInfo extHostInfo = (ExtendedHostInfo) i.next();
					if (extHostInfo.getHI_subsystemUid() != dev.uid)
					{
						return RaidToolLib.Fail(raidcmd, "command_ld_mapped", null);
					}
				}
				try
				{
					dev.unSetMediaExtendedHostInfo(meId.source);
				}
				catch (Exception e)
				{
					return RaidToolLib.Fail(raidcmd, "command_unassign_ld_failed", null);
				}
			}
			// The extent matching the drive and its partition-0 tag is then assigned to this
			// subsystem, with the host channel IP on iSCSI.
			if (mediaId == meId.getLdLvId() && partTag == meId.getPartitionTag())
			{
				try
				{
					if (dev.isISCSI())
					{
						dev.setMediaExtendedHostInfo(meId.source, dev.uid, dev.getHostChlIpAddress(), null);
					}
					else
					{
						dev.setMediaExtendedHostInfo(meId.source, dev.uid, null, null);
					}
				}
				catch (Exception e)
				{
					return RaidToolLib.Fail(raidcmd, "command_assign_ld_failed", null);
				}
				break;
			}
		}

		ArrayList<Vector> partData = ld.getPartitionList();
		if (partCnt != partData.size())
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_number_of_partition_count_mismatch", null);
		}
		long partSize = ld.getSize();
		try
		{
			// create lv
			raidcmd.println("creating LV");
			SAS sc = null;
			if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldid, 0))
				return RaidToolLib.invalidStatus(raidcmd, "command_ld_is_container", null);
			// The first LV uses partition 0's size; element 1 of each partition entry holds its
			// size.
			partSize = (Long) partData.get(0).get(1);

			sc = raidcmd.m_device.createAndGetSAS(0, ldid, 0, 0, 0, partSize);
			// Polls every 500 ms until the create state leaves 0.
			while (sc.getCreateDeleteState() == 0)
			{
				Thread.sleep(500);
				sc.device.refreshEIObjectData(sc);
			}
			sc.spaceThres = new SpaceThresholdDes(9);
			int i = 0;
			int val = 70;
			// Creates 12 threshold entries. The values are 70 and 70 for i=0,1, then 95, 95, 96,
			// 96, 97, 97, 98, 98, 99, 99.
			while (i < 12)
			{
				sc.spaceThres.createNew(val, 1, i < 2 ? 1 : 2, i % 2);
				if (i == 1)
					val = 95;
				else if (i > 1 && (i % 2) == 1)
					val++;
				i++;
			}
			try
			{
				dev.setSpaceThreadHold(sc);
			}
			catch (Exception e1)
			{
			}
			try
			{
				sc.setName(name);
			}
			catch (Exception e1)
			{
			}
			try
			{
				sc.setComment(des);
			}
			catch (Exception e1)
			{

			}
			;
			try
			{
				sc.setDistributeDataSection(dist ? 1 : 0);
			}
			catch (Exception e1)
			{

			}
			;
			try
			{
				dev.refreshEIObjectData(sc);
			}
			catch (Exception e2)
			{
			}
			// create me
			raidcmd.println("creating ME");
			SASMediaExtent me;
			// Partitions 1 to partCnt-1 become media extents of the same container; partition 0 is
			// already used by the LV.
			for (i = 1; i < partCnt; i++)
			{
				// calculate partition size
				partSize = (Long) partData.get(i).get(1);
				me = dev.setSASExtend(sc.getSASUid(), ldid, i, 0, partSize);
				try
				{
					while (me.getCreateDeleteState() == 0)
					{
						Thread.sleep(250);
						dev.refreshEIObjectData(me);
					}
				}
				catch (Exception e1)
				{

				}
			}
			// create vv
			if (vvCnt <= 0)
			{
				return RaidToolLib.Successful(raidcmd);
			}
			BAT vv;
			BAS bas;
			raidcmd.println("create vv. Total count=" + vvCnt);
			Calendar rightNow = Calendar.getInstance();
			long before = 0, after = 0;
			for (i = 0; i < vvCnt; i++)
			{
				rightNow = Calendar.getInstance();
				before = rightNow.getTimeInMillis();
				raidcmd.println("create BAS");
				bas = dev.createAndGetBAS(sc.getSASUid(), 0, 0, 9,
						dev.getMaxBATPerBAS());
				while (bas.getCreateDeletState() == 0)
				{
					Thread.sleep(250);
					dev.refreshEIObjectData(bas);
				}
				raidcmd.println("create VV");
				vv = dev.createAndGetBAT(bas.getBASUid(), 0, 100);
				while (vv.isCreateComplete() != true)
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					dev.refreshEIObjectData(vv);
				}
				raidcmd.println("set Active");
				// The BAS is made active only after its BAT reports create complete.
				dev.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
				rightNow = Calendar.getInstance();
				after = rightNow.getTimeInMillis();
				raidcmd.println("vv created " + i + " cost=" + (after - before) + " ms");

			}

		}
		catch (Exception e)
		{
			return RaidToolLib.EIException(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

}
