package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.PAGE21;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;

	/**
	 * Lists logical volumes as a table. Accepts at most two arguments after "-status" is removed;
	 * the second argument, if present, is a comma-separated list of volume indexes. Returns 5 for
	 * bad parameters, 11 for an unknown volume, otherwise the output's return code.
	 */
	public int GetControllerLogicalVolume(RaidCmd raidcmd, String[] arrayParms, boolean fAllOutput) {
		boolean bShowStatus = false;
		boolean bDoInit = true; // whether the RAID data is refreshed first
		String ArrayParms[] = arrayParms.clone();
		for (int j = 0; j < ArrayParms.length; j++) {
			if (ArrayParms[j].equalsIgnoreCase("-status")) {
				bShowStatus = true;
			}
			else if (arrayParms[j].equals("-noinit")) {
				bDoInit = false;
			}
		}
		if (bShowStatus) {
			// drop the last parameter
			arrayParms = new String[ArrayParms.length - 1];
			for (int j = 0; j < arrayParms.length; j++) {
				arrayParms[j] = ArrayParms[j];
			}
		}
		// Errors while refreshing are ignored, so the table may show data from before the refresh.
		if (bDoInit) {
			try {
				raidcmd.m_device.initAllLogicalVolumes();
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllDisks();
			}
			catch (Exception e) {

			}
		}

		if (arrayParms.length >= 3) {
			stdOP.setValues("", 1, 5, "", null, null, null); // invalid parameter
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		ArrayList itemList = new ArrayList();
		itemList.add(new String("LV"));
		itemList.add(new String("ID"));
		itemList.add(new String("RAID"));
		itemList.add(new String("Size"));
		if (raidcmd.m_device.isRedundantEnabled()) {
			itemList.add(new String("Assigned"));
		}
		itemList.add(new String("LD"));
		itemList.add(new String("Member-LD"));

		int[] iArrayLVID = null; // logical volume ids given by the caller
		ArrayList alLVs = raidcmd.m_device.dataManager.getEIObjects(13); // logical volumes
		int iTableFormat = -1;
		if (arrayParms.length == 2 && !bShowStatus) {
			// the "Policy" column is only shown for specific logical volumes without "-status"
			iTableFormat = 1;
			String strLV[] = arrayParms[1].split(",");
			iArrayLVID = new int[strLV.length];
			for (int k = 0; k < strLV.length; k++) {
				try {
					iArrayLVID[k] = Integer.parseInt(strLV[k]);

					// The id is used as an index into the logical-volume list, so valid ids run
					// from 0 to size-1; with three volumes, "0,2" passes and "3" returns code 11.
					if (iArrayLVID[k] < 0 || iArrayLVID[k] >= alLVs.size()) {
						stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[] { strLV[k] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
				}
				catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] { strLV[k] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			itemList.add(new String("Policy"));
		}
		else {
			iTableFormat = 2;
		}

		// With specific ids, only that many rows are built; otherwise there is one row per logical
		// volume. For "1,2" on a device with five volumes, iTotal is 2.
		int iTotal = (iArrayLVID != null && iArrayLVID.length > 0) ? iArrayLVID.length : alLVs.size();

		int counter = 0;
		ArrayList valueList[] = new ArrayList[iTotal];
		if (iTotal > 0) {
			ArrayList alLDs = raidcmd.m_device.dataManager.getEIObjects(12); // logical drives
			for (int i = 0; i < alLVs.size(); i++) {
				LogicalVolume lvLogicalVolume = null;
				if (iArrayLVID != null && iArrayLVID.length > 0) {
					// The loop runs over all volumes but stops once every requested id has
					// produced a row, so the index i walks the id array, not the volume list.
					if (i >= iArrayLVID.length) {
						break;
					}
					lvLogicalVolume = (LogicalVolume) alLVs.get(iArrayLVID[i]);
					valueList[counter] = new ArrayList();
					valueList[counter].add(new String(String.valueOf(iArrayLVID[i])));
					valueList[counter].add(new String(lvLogicalVolume.getIdString().toUpperCase()));
					valueList[counter].add(new String(""));
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getSize())));

					if (raidcmd.m_device.isRedundantEnabled()) {
						valueList[counter].add(new String(((raidcmd.m_device.isAssignByLocation()) ? ((lvLogicalVolume.getAssignController() == 0) ? "Slot A" : "Slot B") : ((lvLogicalVolume
								.getAssignController() == 0) ? "Primary" : "Secondary"))));
					}
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getLdCount())));
				}
				else {
					lvLogicalVolume = (LogicalVolume) alLVs.get(i);

					valueList[counter] = new ArrayList();
					// This branch is reached only when no ids were given, so iArrayLVID is null
					// here and the volume's list index is shown.
					valueList[counter].add(new String((iArrayLVID == null) ? Integer.toString(i) : Integer.toString(iArrayLVID[0])));
					valueList[counter].add(new String(lvLogicalVolume.getIdString().toUpperCase()));
					valueList[counter].add(new String(""));
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getSize())));

					if (raidcmd.m_device.isRedundantEnabled()) {
						valueList[counter].add(new String(((raidcmd.m_device.isAssignByLocation()) ? ((lvLogicalVolume.getAssignController() == 0) ? "Slot A" : "Slot B") : ((lvLogicalVolume
								.getAssignController() == 0) ? "Primary" : "Secondary"))));
					}
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getLdCount())));
				}

				if (lvLogicalVolume == null) {
					break;
				}
				String strchunkID = "";
				boolean bstruct = false;

				// Member logical drives are listed by their index in the logical-drive list,
				// joined with commas, for example "0,3,4" when drives 0, 3 and 4 belong to this
				// volume.
				for (int j = 0; j < alLDs.size(); j++) {
					LogicalDrive logicalDrive = (LogicalDrive) alLDs.get(j);
					if (lvLogicalVolume.getId() == logicalDrive.getLogicalVolumeID()) {
						try {
							// A failed refresh is ignored so that one drive does not stop the
							// listing; the drive is still counted as a member.
							raidcmd.m_device.refreshEIObjectData(logicalDrive);
						}
						catch (Exception e) {

						}
						if (bstruct) {
							strchunkID = strchunkID + ",";
						}
						strchunkID = strchunkID + String.valueOf(j);
						bstruct = true;
					}
				}
				// member LDs
				valueList[counter].add(new String(strchunkID));

				// In format 2 the row is finished here; in format 1 the counter advances only
				// after the Policy column is appended, so each row gets exactly one increment.
				if (iTableFormat == 2) {
					counter++;
				}

				if (iTableFormat == 1) {
					String iLVPolicy = "";
					// Write-policy values other than 0, 2 and 3 leave the Policy cell empty.
					switch (lvLogicalVolume.getWritePolicy()) {
						case 0:
							iLVPolicy = "Default";
							break;

						case 2:
							iLVPolicy = "Write-through";
							break;

						case 3:
							iLVPolicy = "Write-back";
							break;

						default:
							break;
					}
					valueList[counter++].add(new String(iLVPolicy));
				}
			}

			// "-status" forces table format 2 and return code -1 regardless of the format chosen
			// above.
			stdOP.setValues("", bShowStatus ? 2 : iTableFormat, bShowStatus ? -1 : 0, "", null, itemList, valueList);
		}
		else {
			// With no logical volumes, a message reporting zero volumes is produced instead of a
			// table.
			stdOP.setValues("", bShowStatus ? 2 : 1, bShowStatus ? -1 : 0, "command_show_lv_shown", new String[] { "0" },
					null, null);
		}
		if (fAllOutput) {
			raidcmd.println(stdOP.getOutput());
		}
		else {
			raidcmd.println(stdOP.getResult());
		}
		return stdOP.getRetCode();
	}

	/**
	 * Builds a partition table for either one logical drive (lvid == -1) or one logical volume
	 * (ldid == -1); at least one of the two must be given. partIdx == -1 selects all partitions;
	 * otherwise only that one is listed.
	 */
	public StdOutput getPartitions(RaidCmd cmd, int lvid, int ldid, boolean bGetStatus, boolean bGetSpecPartitoin, int partIdx) {
		boolean bLVFlag = false;
		int iLVCnt = 0;
		int iLDCnt = 0;
		ArrayList alPartData = null;
		ArrayList alLD = cmd.m_device.dataManager.getEIObjects(12); // logical drives
		ArrayList alLV = cmd.m_device.dataManager.getEIObjects(13); // logical volumes
		if (lvid == -1 && ldid == -1) {
			stdOP.setValues("", 1, 11, "", null, null, null);
			return stdOP;
		}
		else {
			if (lvid != -1 && ldid == -1) {
				iLVCnt = lvid;
				// The index is checked with ">" against the list size, so an index equal to the
				// size passes this check.
				if (iLVCnt > alLV.size()) {
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[] { lvid + "" }, null, null);
					return stdOP;
				}
			}
			else {
				if (lvid == -1 && ldid != -1) {
					iLDCnt = ldid;
					if (iLDCnt > alLD.size()) {
						stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[] { ldid + "" }, null, null);
						return stdOP;
					}
				}
			}
		}
		if (lvid != -1) {
			bLVFlag = true;
		}
		else {
			bLVFlag = false;
		}
		boolean bLDFlag = false;
		if (ldid != -1) {
			bLDFlag = true;
		}
		else {
			bLDFlag = false;
		}

		ArrayList row = new ArrayList();
		row.add(new String("LD/LV"));
		row.add(new String("Index"));
		row.add(new String("ID"));
		row.add(new String("Part-index"));
		row.add(new String("Size"));
		row.add(new String("Mapped"));
		row.add(new String("Name"));
		int tol = 0;

		// counting the total partition
		for (int i = 0; i < iLDCnt && !bLVFlag; i++) {
			LogicalDrive logicalDrive = (LogicalDrive) alLD.get(i);
			try {
				cmd.m_device.refreshEIObjectData(logicalDrive);
				alPartData = cmd.m_device.getPartitionAllList(logicalDrive.getLogicalDriveID());

				tol = tol + alPartData.size();
			}
			catch (Exception e) {

			}
		}
		// Only one of these loops runs, because bLVFlag and bLDFlag exclude each other once one id
		// is -1.
		for (int j = 0; j < iLVCnt && !bLDFlag; j++) {
			LogicalVolume lvLogicalVolume = (LogicalVolume) alLV.get(j);
			try {
				cmd.m_device.refreshEIObjectData(lvLogicalVolume);
				alPartData = cmd.m_device.getPartitionAllList(lvLogicalVolume.getId());

				tol = tol + alPartData.size();
			}
			catch (Exception e) {

			}
		}

		// This array is used only when bGetSpecPartitoin is false; the specific branches
		// reallocate it to the size they need.
		ArrayList valueList[] = new ArrayList[tol];
		int count = 0;

		if (!bGetSpecPartitoin) {
			// show all partition
			for (int i = 0; i < iLDCnt && !bLVFlag; i++) {
				LogicalDrive logicalDrive = (LogicalDrive) alLD.get(i);
				try {
					cmd.m_device.refreshEIObjectData(logicalDrive);
					alPartData = cmd.m_device.getPartitionAllList(logicalDrive.getLogicalDriveID());
					long pdata[][] = logicalDrive.partitionData;
					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(logicalDrive.getLogicalDriveID(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LD"));
						valueList[count].add(new String(String.valueOf(i)));
						valueList[count].add(new String(Long.toString(logicalDrive.getLogicalDriveID(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						// The size column comes from column 1 of the cached partitionData table,
						// while the specific branches read it from the partition vector.
						valueList[count].add(new String(String.valueOf(pdata[k][1])));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, logicalDrive.getLogicalDriveID(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							// Element 2 of the partition vector holds the name; it is read only
							// when the device supports partition names, otherwise an empty cell
							// keeps the column count fixed.
							valueList[count].add(new String((String) pVector.get(2)));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				catch (Exception e) {

				}

			}
			for (int j = 0; j < iLVCnt && !bLDFlag; j++) {
				LogicalVolume lvLogicalVolume = (LogicalVolume) alLV.get(j);
				try {
					cmd.m_device.refreshEIObjectData(lvLogicalVolume);
					alPartData = cmd.m_device.getPartitionAllList(lvLogicalVolume.getId());
					long pdata[][] = lvLogicalVolume.partitionData;

					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(lvLogicalVolume.getId(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LV"));
						valueList[count].add(new String(String.valueOf(j)));
						valueList[count].add(new String(Long.toString(lvLogicalVolume.getId(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						valueList[count].add(new String(String.valueOf(pdata[k][1])));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, lvLogicalVolume.getId(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							valueList[count].add(new String((String) pVector.get(2)));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				catch (Exception e) {

				}
			}
		}
		else if (!bLVFlag) {
			// show partition of spec LD
			LogicalDrive logicalDrive = (LogicalDrive) alLD.get(ldid);

			try {
				cmd.m_device.refreshEIObjectData(logicalDrive);

				alPartData = cmd.m_device.getPartitionAllList(logicalDrive.getLogicalDriveID());
				if (partIdx == -1) { // no spec partitoin
					// Rows are sized from the partition count of this drive alone, replacing the
					// array sized by the counting pass.
					valueList = new ArrayList[alPartData.size()];
					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(logicalDrive.getLogicalDriveID(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LD"));
						valueList[count].add(new String(String.valueOf(ldid)));
						valueList[count].add(new String(Long.toString(logicalDrive.getLogicalDriveID(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, logicalDrive.getLogicalDriveID(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							valueList[count].add((String) pVector.get(2));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				else {
					// partIdx is passed unchecked; a failure here lands in the catch below and
					// leaves an empty row array.
					Vector pVector = cmd.m_device.getPartitionData(logicalDrive.getLogicalDriveID(), partIdx);
					valueList = new ArrayList[1];
					valueList[count] = new ArrayList();
					valueList[count].add(new String("LD"));
					valueList[count].add(new String(String.valueOf(ldid)));
					valueList[count].add(new String(Long.toString(logicalDrive.getLogicalDriveID(), 16).toUpperCase()));
					valueList[count].add(new String(String.valueOf(partIdx)));
					valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
					String mapped = "";
					if (RaidToolLib.IsLdLvMapped(cmd.m_device, logicalDrive.getLogicalDriveID(), partIdx)) {
						mapped = "Mapped";
					}
					else {
						mapped = "Not";
					}
					valueList[count].add(new String(mapped));
					if (cmd.m_device.supportPartitionName()) {
						valueList[count].add((String) pVector.get(2));
					}
					else {
						valueList[count].add("");
					}
					count++;
				}
			}
			catch (Exception e) {

			}
		}
		else if (!bLDFlag) {
			// show partition of spec LV
			LogicalVolume lvLogicalVolume = (LogicalVolume) alLV.get(lvid);
			try {

				cmd.m_device.refreshEIObjectData(lvLogicalVolume);

				alPartData = cmd.m_device.getPartitionAllList(lvLogicalVolume.getId());
				if (partIdx == -1) { // no spec partition
					valueList = new ArrayList[alPartData.size()];
					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(lvLogicalVolume.getId(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LV"));
						valueList[count].add(new String(String.valueOf(lvid)));
						valueList[count].add(new String(Long.toString(lvLogicalVolume.getId(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, lvLogicalVolume.getId(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							valueList[count].add((String) pVector.get(2));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				else {
					Vector pVector = cmd.m_device.getPartitionData(lvLogicalVolume.getId(), partIdx);
					valueList = new ArrayList[1];
					valueList[count] = new ArrayList();
					valueList[count].add(new String("LV"));
					valueList[count].add(new String(String.valueOf(lvid)));
					valueList[count].add(new String(Long.toString(lvLogicalVolume.getId(), 16).toUpperCase()));
					valueList[count].add(new String(String.valueOf(partIdx)));
					valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
					String mapped = "";
					if (RaidToolLib.IsLdLvMapped(cmd.m_device, lvLogicalVolume.getId(), partIdx)) {
						mapped = "Mapped";
					}
					else {
						mapped = "Not";
					}
					valueList[count].add(new String(mapped));
					if (cmd.m_device.supportPartitionName()) {
						valueList[count].add((String) pVector.get(2));
					}
					else {
						valueList[count].add("");
					}
					count++;
				}
			}
			catch (Exception e) {

			}
		}

		// The table always uses format 2; bGetStatus selects return code -1 instead of 0.
		stdOP.setValues("", 2, bGetStatus ? -1 : 0, "", null, row, valueList);

		return stdOP;
	}

	// SHOW RS232 parameter
	private int getRS232Parameters(RaidCmd cmd, String[] arrayParms, boolean fAllOutput) {
		String userinput = "";

		PAGE21 pg21 = cmd.m_device.getPage21();

		// One row per RS232 port reported by page 21.
		int rs232PortCnt = pg21.getRs232Count();

		ArrayList row = new ArrayList();
		row.add(new String("Port"));
		row.add(new String("Baud-rate"));
		row.add(new String("Terminal-emulation"));

		ArrayList valueList[] = new ArrayList[rs232PortCnt];

		for (int i = 0; i < rs232PortCnt; i++) {
			valueList[i] = new ArrayList();

			int baudRate = pg21.getCurrentBaudRateIndex(i);
			// The stored value is an exponent over 300 baud: index 0 gives 300, index 5 gives
			// 9600, index 7 gives 38400.
			baudRate = (300 * (1 << baudRate));

			long mode = pg21.getMode(i);
			// Bit 0 of the mode word is the terminal-emulation flag shown in the table. Bit 4 is
			// read into PPPStatus but not displayed.
			int termEmuStatus = (mode & 0x00000001) > 0 ? 1 : 0;
			int PPPStatus = (mode & 0x00000010) > 0 ? 1 : 0;

			// Ports are numbered from 1 in the output although they are read by a zero-based
			// index.
			valueList[i].add(new String(cmd.getProperty("command_show_rs232_port_id") + String.valueOf(i + 1)));
			valueList[i].add(new String(String.valueOf(baudRate)));

			valueList[i].add(new String((termEmuStatus == 1) ? cmd.getProperty("general_enable") : cmd.getProperty("general_disable")));
		}

		stdOP.setValues("", 2, 0, "command_show_record_found", new String[] { rs232PortCnt + "" }, row, valueList);
		if (fAllOutput) {
			cmd.println(stdOP.getOutput());
		}
		else {
			cmd.println(stdOP.getResult());
		}
		return 0;
	}
}
