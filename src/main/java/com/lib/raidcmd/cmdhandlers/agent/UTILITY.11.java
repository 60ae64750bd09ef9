package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Disk;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import tool.Tool;

/**
 * Disk utility commands: raw reads, firmware download, power-mode query and SMART status. Disks
 * are chosen by their index in the device's disk list.
 */
public class UTILITY implements ICommand
{
	/**
	 * This flashes a SATA disk. It reads the current log page, streams the file through ATA
	 * pass-through, then writes the log page back. arrayParms[1] is the file path and
	 * arrayParms[2] is the disk index.
	 */
	private void downloadSATADiskFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		System.out.println("filename="+arrayParms[1]+" index="+arrayParms[2]);

		String filename = arrayParms[1];
		String diskIndex = arrayParms[2];

		File f = new File(filename);
		FileInputStream fin = new FileInputStream(f);

		int rc = 0;
		long dataLength = f.length();	// all data length
		long offset = 0;
		byte[] cdb = null;
		String[] tmpParm = null;

		byte[] data = null;
		byte[] reservedData1 = new byte[252];
		byte[] reservedData2 = new byte[252];

		//----- LOG SENSE -------------------------------------------
		cdb = new byte[10];
		cdb[0] = (byte)0x4D;
		cdb[1] = (byte)0x00;
		cdb[2] = (byte)0x4F;
		cdb[3] = (byte)0x00;
		cdb[4] = (byte)0x00;
		cdb[5] = (byte)0x00;
		cdb[6] = (byte)0x00;
		cdb[7] = (byte)0x02;	//allocation length
		cdb[8] = (byte)0x04;	//allocation length
		cdb[9] = (byte)0x00;

		tmpParm = new String[5];
		tmpParm[0] = "read";
		tmpParm[1] = arrayParms[2];
		tmpParm[2] = Tool.getHexBytesString(cdb);
		tmpParm[3] = "516";
		tmpParm[4] = "SATA";
		// The 516 requested here matches the allocation length 0x0204 in CDB bytes 7..8.
		byte[] tmpData = readWithReturn(raidcmd, tmpParm, false);

		// The log page must be at least 512 bytes. Bytes 8..259 and 264..515 are saved so the LOG
		// SELECT below can write them back unchanged. Anything shorter aborts before the firmware
		// transfer starts.
		if (tmpData != null && tmpData.length >= 512)
		{
			for (int i=0; i<252; i++)
				reservedData1[i] = tmpData[i+8];
			for (int i=264, j=0; i<tmpData.length && j<252; i++, j++)
				reservedData2[j] = tmpData[i];
		}
		else
		{
			//reading the current log page failed
			RaidToolLib.Fail(raidcmd);
			return;
		}
		//-----------------------------------------------

		File TmpL = new File("TmpL");
		BufferedOutputStream out = null;

		//----- ATA_PASS_THROUGH -------------------------------------------
		tmpParm = new String[6];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "start";		//option "start"

		//prepare Parameter list
		data = new byte[0x1B];   //set byte length is '1B'

		data[0] = (byte)0x00;
		data[1] = (byte)0x00;

		//Timeout Value, byte 2~3
		data[2] = (byte)0x02;
		data[3] = (byte)0x00;

		//ATA FEATURE, bytes 4~5
		 //for master and slave device
		data[4] = (byte)0x07;	//Master
		data[5] = (byte)0x07;	//Slave

		//for master and slave device
		data[6] = (byte)0x01;	//Master
		data[7] = (byte)0x07;	//Slave

		//LBA mid, bytes 8~9
		 //for master and slave device
		data[8] = (byte)0x02;	//Master
		// The file length in 512-byte units is split across two bytes: the low byte goes in
		// data[9] and the next byte in data[11]. For example, a 300000-byte file gives 585 units,
		// so data[9] = 73 and data[11] = 2. Only 16 bits of the count fit.
		int tmpI = (int)Math.ceil(dataLength/512);
		data[9] = (byte)(tmpI%256);	//Slave

		//LBA high, bytes 10~11
		 //for master and slave device
		data[10] = (byte)0x03;	//Master
		data[11] = (byte)((Math.ceil(dataLength/512/256))%256);	//Slave

		//ATA DEVICE, bytes 12~13
		 //for master and slave device
		data[12] = (byte)0x04;	//Master
		data[13] = (byte)0x00;	//Slave

		//ATA Command, bytes 14~15
		 //for master and slave device
		data[14] = (byte)0x05;	//Master
		data[15] = (byte)0x00;	//Slave

		//ATA BSL, bytes 16~17
		 //for master and slave device
		data[16] = (byte)0x06;	//Master
		data[17] = (byte)0x00;	//Slave

		//ATA Mode, bytes 18~19
		 //for master and slave device
		data[18] = (byte)0x07;	//Master
		data[19] = (byte)0x92;	//Slave

			//Ending CDB, bytes 20~26
		data[20] = (byte)0x01;
		data[21] = (byte)0x02;
		data[22] = (byte)0x03;
		data[23] = (byte)0x04;
		data[24] = (byte)0x05;
		data[25] = (byte)0x06;
		data[26] = (byte)0x07;

		tmpParm[2] = Tool.getHexBytesString(data);
		tmpParm[3] = String.valueOf(dataLength);
		tmpParm[4] = "write";
		tmpParm[5] = "SATA";
		// The order is fixed: one "start" command, then every "data" block, then "end", and only
		// after that the LOG SELECT. The "start" command announces the full byte count in
		// tmpParm[3].
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out first command
		//-----------------------------------------------

		//data content
		long tmpDataLen = dataLength;
		int bufLen = 2048;
		byte[] dataContent = null;

		raidcmd.println("Transfering data ...");

		// The file is sent in 2048-byte blocks, with a shorter final block. For example, 5000
		// bytes go as 2048, 2048 and 904. An empty file sends no data blocks at all but still
		// sends "end".
		while (true)
		{
			bufLen = 2048;
			if (tmpDataLen < 2048)
				bufLen = (int)tmpDataLen;
			if (bufLen <= 0)
				break;

			dataContent = new byte[bufLen];
			rc = fin.read(dataContent);

			//----- ATA_PASS_THROUGH -------------------------------------------
			tmpParm = new String[4];
			tmpParm[0] = diskIndex;
			tmpParm[1] = "data";		//option "data"
			tmpParm[2] = String.valueOf(offset);
			tmpParm[3] = Tool.getHexBytesString(dataContent);
			PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out data block
			//-----------------------------------------------

			offset += rc;
			tmpDataLen -= bufLen;
		}
		raidcmd.println("Transfering data finished.");
		raidcmd.println("Send last command.");

		//----- ATA_PASS_THROUGH -------------------------------------------
		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "end";		//option "end"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out last command
		//-----------------------------------------------

		//----- LOG SELECT -------------------------------------------
		cdb = new byte[10];
		cdb[0] = (byte)0x4C;
		cdb[1] = (byte)0x01;
		cdb[2] = (byte)0x40;
		cdb[3] = (byte)0x00;
		cdb[4] = (byte)0x00;
		cdb[5] = (byte)0x00;
		cdb[6] = (byte)0x00;
		cdb[7] = (byte)0x02;	//parameter length
		cdb[8] = (byte)0x04;	//parameter length 0204h = 516
		cdb[9] = (byte)0x00;

		//---------------------------------------------

		data = new byte[516];

		data[0] = (byte)0x0F;
		data[1] = (byte)0x00;
		data[2] = (byte)0x02;
		data[3] = (byte)0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte)0x83;
		data[7] = (byte)0xFC;

		// These bytes land at the same offsets they came from in the LOG SENSE reply (8..259), so
		// that part of the page is preserved.
		for (int i=8; i<=259; i++)
			data[i] = reservedData1[i-8];  //taken from the log page read above

		data[260] = (byte)0x00;
		data[261] = (byte)0x01;
		data[262] = (byte)0x83;
		data[263] = (byte)0xFC;

		// The same applies to the second saved block, offsets 264..515. Bytes 260..263 between the
		// two blocks are rebuilt above rather than copied.
		for (int i=264; i<=515; i++)
			data[i] = reservedData2[i-264]; //taken from the log page read above

		tmpParm = new String[6];
		tmpParm[0] = "write";
		tmpParm[1] = arrayParms[2];
		tmpParm[2] = Tool.getHexBytesString(cdb);
		tmpParm[3] = "516";
		tmpParm[4] = Tool.getHexBytesString(data);
		tmpParm[5] = "SATA";
		write(raidcmd, tmpParm);		//send out LOG SELECT
	}


	/**
	 * arrayParms[0] is checked against the disk list and its status, but the writes are addressed
	 * with arrayParms[2]. arrayParms[1] is the firmware file.
	 */
	private void downloadDiskFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		int diskIdx = 0;

		try {
			diskIdx = Integer.parseInt(arrayParms[0]);
		}
		catch (Exception e)
		{
			RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[1]+""});
			return ;
		}

		System.out.println("filename="+arrayParms[1]+" index="+arrayParms[2]);

		String filename = arrayParms[1];
		String diskIndex = arrayParms[2];

		File f = new File(filename);
		FileInputStream fin = new FileInputStream(f);

		int rc = 0;
		int chl=0, id=0, lun=0;

		try {
			raidcmd.m_device.initAllDisks();
			// Disks are looked up by position in this list. Statuses 63, 255 and 254 are rejected
			// before anything is sent to the disk.
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
			{
				RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[0]+""});
				return ;
			}

			Disk disk = (Disk)disks.get(diskIdx);
			if (disk.getDriveStatus() == 63
				|| disk.getDriveStatus() == 255
				|| disk.getDriveStatus() == 254)
			{
				RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk", new String[]{diskIdx+""});
				return ;
			}

			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		}
		catch (Exception e) {}

		lun = 0;
		String[] tmpParm = new String[5];

		long dataLength = f.length();
		int transLen = 512;
		long offset = 0;
		byte[] data = null;

		do {
			//----- WRITE BUFFER -------------------------------------------
			byte[] cdb = new byte[10];

			cdb[0] = (byte)0x3B;
			cdb[1] = (byte)0x06;
			cdb[2] = (byte)0x00;
			// The byte offset is packed big-endian into CDB bytes 3..5, so only its low 24 bits
			// are sent. For example, offset 70144 (0x011200) becomes 01 12 00.
			cdb[3] = (byte)((offset & 0x00FF0000) >>> 16);
			cdb[4] = (byte)((offset & 0x0000FF00) >>> 8);
			cdb[5] = (byte)(offset & 0x000000FF);
			raidcmd.println("offset[0]="+cdb[3]);
			raidcmd.println("offset[1]="+cdb[4]);
			raidcmd.println("offset[2]="+cdb[5]);
			cdb[6] = (byte)(0x00);
			cdb[7] = (byte)(0x00);
			cdb[8] = (byte)(0x00);
			cdb[9] = (byte)(0x00);

			// The firmware is sent as WRITE BUFFER chunks of at most 512 bytes, and offset grows
			// by each chunk. A 1300-byte file goes as 512, 512 and 276 at offsets 0, 512 and 1024.
			// An empty file still sends one zero-length write, because the check comes after the
			// body.
			if (dataLength >= 512)
				transLen = 512;
			else
				transLen = (int)dataLength;
			data = new byte[transLen];
			fin.read(data);

			tmpParm[0] = "write";
			tmpParm[1] = arrayParms[2];
			tmpParm[2] = Tool.getHexBytesString(cdb);
			tmpParm[3] = String.valueOf(transLen);
			tmpParm[4] = Tool.getHexBytesString(data);
			write(raidcmd, tmpParm);
			//-----------------------------------------------

			dataLength -= transLen;
			offset += transLen;

		} while (dataLength > 0);

	}


	private int checkPowerModePre(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		String diskIndex = arrayParms[1];

		//----- ATA_PASS_THROUGH -------------------------------------------
		String[] tmpParm = new String[6];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "start";		//option "start"

		//prepare Parameter list

		byte[] data = new byte[0x1B];   //Length in bytes

		data[0] = (byte)0x00;
		data[1] = (byte)0x00;

		data[2] = (byte)0x02;	//Timeout
		data[3] = (byte)0x00;

		data[4] = (byte)0x07;
		data[5] = (byte)0x07;

		data[6] = (byte)0x01;
		data[7] = (byte)0x00;

		data[8] = (byte)0x02;
		data[9] = (byte)0x01;

		data[10] = (byte)0x03;
		data[11] = (byte)0x00;

		data[12] = (byte)0x04;
		data[13] = (byte)0x00;

		data[14] = (byte)0x05;
		data[15] = (byte)0x00;

		data[16] = (byte)0x06;
		data[17] = (byte)0x40;

		data[18] = (byte)0x07;
		data[19] = (byte)0x20;

			//Ending CDB
		data[20] = (byte)0x01;
		data[21] = (byte)0x02;
		data[22] = (byte)0x03;
		data[23] = (byte)0x04;
		data[24] = (byte)0x05;
		data[25] = (byte)0x06;
		data[26] = (byte)0x07;

		tmpParm[2] = Tool.getHexBytesString(data);
		// This variant requests a 512-byte read in its "start" command, unlike checkPowerMode.
		tmpParm[3] = String.valueOf(512);
		tmpParm[4] = "read";
		tmpParm[5] = "SATA";
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
		//-----------------------------------------------

		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "get";		//option "get"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command

		raidcmd.println("Transfering data finished.");
		raidcmd.println("Send last command.");

		//----- ATA_PASS_THROUGH -------------------------------------------
		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "end";		//option "end"
		return PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
	}


	/**
	 * This runs the same start/get/end sequence as checkPowerModePre, but with a zero transfer
	 * length. The result is read from byte 24 (index 23) of PASSTHROUGH.senseData left by those
	 * calls.
	 */
	private int checkPowerMode(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		String diskIndex = arrayParms[1];

		//----- ATA_PASS_THROUGH -------------------------------------------
		String[] tmpParm = new String[6];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "start";		//option "start"

		//prepare Parameter list
		byte[] data = new byte[0x1B];   //Length in bytes

		data[0] = (byte)0x00;
		data[1] = (byte)0x00;

		//Timeout Value, byte 2~3
		data[2] = (byte)0x01;
		data[3] = (byte)0x00;

		//ATA FEATURE, bytes 4~5
			//for master and slave device
		data[4] = (byte)0x07;	//Master
		data[5] = (byte)0x07;	//Slave

		//for master and slave device
		data[6] = (byte)0x01;	//Master
		data[7] = (byte)0x00;	//Slave

		//LBA mid, bytes 8~9
			//for master and slave device
		data[8] = (byte)0x02;	//Master
		data[9] = (byte)0x00;	//Slave

		//LBA high, bytes 10~11
			//for master and slave device
		data[10] = (byte)0x03;	//Master
		data[11] = (byte)0x00;	//Slave

		//ATA DEVICE, bytes 12~13
			//for master and slave device
		data[12] = (byte)0x04;	//Master
		data[13] = (byte)0x00;	//Slave

		//ATA Command, bytes 14~15
			//for master and slave device
		data[14] = (byte)0x05;	//Master
		data[15] = (byte)0x00;	//Slave

		//ATA BSL, bytes 16~17
			//for master and slave device
		data[16] = (byte)0x06;	//Master
		data[17] = (byte)0x00;	//Slave

		//ATA Mode, bytes 18~19
			//for master and slave device
		data[18] = (byte)0x07;	//Master
		data[19] = (byte)0xE5;	//Slave

			//Ending CDB, bytes 20~26
		data[20] = (byte)0x01;
		data[21] = (byte)0x02;
		data[22] = (byte)0x03;
		data[23] = (byte)0x04;
		data[24] = (byte)0x05;
		data[25] = (byte)0x06;
		data[26] = (byte)0x07;

		tmpParm[2] = Tool.getHexBytesString(data);
		// No data phase is requested; the answer is expected in the sense data.
		tmpParm[3] = String.valueOf(0);
		tmpParm[4] = "read";
		tmpParm[5] = "SATA";
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
		//-----------------------------------------------

		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "get";		//option "get"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command

		//-----------------------------------------------
		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "end";		//option "end"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
		//-----------------------------------------------

		if (PASSTHROUGH.senseData == null)
		{
			RaidToolLib.Fail(raidcmd, "command_get_error", null);
		}
		else
		{
			if (PASSTHROUGH.senseData[23] >= 0 && PASSTHROUGH.senseData[23] < 128)
				raidcmd.println("Disk is in stand-by mode");

			if ((PASSTHROUGH.senseData[23] >= 128 && PASSTHROUGH.senseData[23] < 254))
				raidcmd.println("Disk is in idle mode");
			else if (PASSTHROUGH.senseData[23] == (byte)0xFF)
				raidcmd.println("Disk is in Active/Idle mode");
			else
			{
				raidcmd.println("Value of Byte 24 is "+PASSTHROUGH.senseData[23]);
				raidcmd.println("Please contact Kim or Lee");
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}


	private byte[] getDiskSMART(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA)
	{
		long cmdtag = 0L;
		byte[] output = null;

		byte[] data = new byte[0x1B];

		data[0] = 0;
			data[1] = 0;

			//Timeout Value, byte 2~3
			data[2] = (byte)0x02;
			data[3] = (byte)0;

			//ATA FEATURE, bytes 4~5

				//for master and slave device
			data[4] = (byte)0x07;	//Master
			data[5] = (byte)0x07;	//Slave

			//for master and slave device
			data[6] = (byte)0x01;	//Master
			data[7] = (byte)0xD0;	//Slave

			//LBA mid, bytes 8~9
				//for master and slave device
			data[8] = (byte)0x02;
			data[9] = (byte)0x00;

			//LBA high, bytes 10~11
				//for master and slave device
			data[10] = (byte)0x03;
			data[11] = (byte)0x00;

			//ATA DEVICE, bytes 12~13
				//for master and slave device
			data[12] = (byte)0x04;
			data[13] = (byte)0x4F;

			//ATA Command, bytes 14~15
				//for master and slave device
			data[14] = (byte)0x05;
			data[15] = (byte)0xC2;

			//ATA BSL, bytes 16~17
				//for master and slave device
			data[16] = (byte)0x06;
			data[17] = (byte)0x00;

			//ATA Mode, bytes 18~19
				//for master and slave device
			data[18] = (byte)0x07;
			data[19] = (byte)0xB0;	//SMART command

			//Ending CDB, bytes 20~26
			data[20] = (byte)0x01;
			data[21] = (byte)0x02;
			data[22] = (byte)0x03;
			data[23] = (byte)0x04;
			data[24] = (byte)0x05;
			data[25] = (byte)0x06;
			data[26] = (byte)0x07;
		isSATA = true;

		// Each pass-through goes through three steps: issue with a 512-byte transfer, fetch the
		// returned bytes by tag, then send the response for the same tag. The steps are not
		// reordered.
		cmdtag = RaidToolLib.issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false);
		output = RaidToolLib.issueSCSIRecvCmd(device, cmdtag, 0);
		RaidToolLib.issueSCSIResponseCmd(device, cmdtag);

		return output;
	}


	/**
	 * <pre>
	 * Parameters: &lt;disk index&gt; &lt;CDB:Hex&gt; &lt;data length&gt; [ATA|SATA]
	 * This function issued read CDB command to data block of disk. It can issue both SCSI and SATA disk.
	 * </pre>
	 * @param raidcmd
	 * @param arrayParms
	 * @return result code
	 * @throws Exception
	 */
	private static int read(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[4]+""});

		int diskIdx=0, length=0;
		try {
			diskIdx = Integer.parseInt(arrayParms[1]);
		}
		catch (Exception e)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[0]+""});
		}

		try {
			length = Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[3]+""});
		}

		boolean isSATA = true;
		// The disk is treated as SATA unless a fifth parameter is present and is something other
		// than "SATA", compared without regard to case.
		if (arrayParms.length == 5 && !arrayParms[4].equalsIgnoreCase("SATA"))
			isSATA = false;

		int chl=0, id=0, lun=0;
		try {
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[0]+""});

			Disk disk = (Disk)disks.get(diskIdx);
			if (disk.getDriveStatus() == 63
				|| disk.getDriveStatus() == 255
				|| disk.getDriveStatus() == 254)
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk", new String[]{diskIdx+""});
			}

			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		}
		catch (Exception e) {}

		lun = 0;

		// For SATA disks, SMART is switched on before the read CDB is issued.
		if (isSATA == true)
			RaidToolLib.setSMARTEnable(raidcmd.m_device, chl, id, true);

		byte[] cdb;
		// The CDB is given as hex text, two characters per byte: "4D00" becomes {0x4D, 0x00}. An
		// odd trailing character is ignored, and any non-hex pair rejects the whole parameter.
		cdb = new byte[arrayParms[2].length()/2];

		try {
			for (int i=0; i<cdb.length; i++)
				cdb[i] = (byte)Integer.parseInt(arrayParms[2].substring(i*2, i*2+2), 16);
		}
		catch (Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[2]+""});
		}

		byte[] re = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, length);
		if (re == null)
		{
			raidcmd.println("return null while reading data");
		}
		else
		{
			RaidToolLib.formatOutput(raidcmd, re);
		}

		return RaidToolLib.Successful(raidcmd);
	}


	/**
	 * <pre>
	 * Parameters: &lt;disk index&gt; &lt;CDB:Hex&gt; &lt;data length&gt; [ATA|SATA]
	 * This function issued read CDB command to data block of disk. It can issue both SCSI and SATA disk.
	 * </pre>
	 * @param raidcmd
	 * @param arrayParms
	 * @param show
	 * @return byte[] result, or null on invalid parameters
	 * @throws Exception
	 */
	private static byte[] readWithReturn(RaidCmd raidcmd, String[] arrayParms, boolean show) throws Exception
	{
		// This does the same parsing and checks as read(), but every rejected parameter returns
		// null and prints nothing. Callers have to test for null themselves.
		byte[] re = null;

		if (arrayParms.length < 4)
			return re;
		if (arrayParms.length > 5)
			return re;

		int diskIdx=0, length=0;
		try {
			diskIdx = Integer.parseInt(arrayParms[1]);
		}
		catch (Exception e)
		{
			return re;
		}

		try {
			length = Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			return re;
		}

		boolean isSATA = true;
		if (arrayParms.length == 5 && !arrayParms[4].equalsIgnoreCase("SATA"))
			isSATA = false;

		int chl=0, id=0, lun=0;
		try {
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
				return re;

			Disk disk = (Disk)disks.get(diskIdx);
			if (disk.getDriveStatus() == 63
				|| disk.getDriveStatus() == 255
				|| disk.getDriveStatus() == 254)
			{
				return re;
			}

			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		}
		catch (Exception e) {}

		lun = 0;

		if (isSATA == true)
			RaidToolLib.setSMARTEnable(raidcmd.m_device, chl, id, true);

		byte[] cdb;
		cdb = new byte[arrayParms[2].length()/2];

		try {
			for (int i=0; i<cdb.length; i++)
				cdb[i] = (byte)Integer.parseInt(arrayParms[2].substring(i*2, i*2+2), 16);
		}
		catch (Exception ex)
		{
			return re;
		}

		re = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, length);

		// Output is printed only when show is true. The bytes are returned either way.
		if (show == true)
		{
			if (re == null)
			{
				raidcmd.println("return null while reading data");
			}
			else
			{
				RaidToolLib.formatOutput(raidcmd, re);
			}
		}


		return re;
	}

	private int identifyDrive(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length>2)
			return  RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[1]+""});
		if (arrayParms.length<2)
			return  RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;

		int diskIdx=0, chl=0, devid=0, lun=0;
		ArrayList disks = dev.dataManager.getEIObjects(11);
		// A non-numeric index throws out of this method, because nothing here catches the parse
		// failure.
		diskIdx = Integer.parseInt(arrayParms[1]);

		// Only the entry whose position equals diskIdx is used. An index past the end, or a disk
		// with status 63, leaves chl and devid at 0.
		for (int i = 0; i < disks.size(); i++)
		{
			if (i != diskIdx)
				continue;
			Disk disk = (Disk)disks.get(i);
			if (disk.getDriveStatus() == 63)
			{
				break;
			}

			chl = disk.getLogicalChannelNumber();
			devid = disk.getScsiID();
		}

		// Support and enabled state are both queried on the resolved channel and id, with lun
		// fixed at 0.
		if (RaidToolLib.isSupportSMART(dev, chl, devid, lun, true) == true)
		{
			raidcmd.println("SMART: SMART SUPPORT");
			if (RaidToolLib.isSMARTEnabled(dev, chl, devid, lun, true) == true)
				raidcmd.println("       SMART ENABLED");
			else
				raidcmd.println("       SMART DISABLED");
		}
		else
		{
			raidcmd.println("SMART: SMART NOT SUPPORT");
		}

		return 0;
	}

}
