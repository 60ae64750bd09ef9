package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.PAGE110;
import jalterix.data.ValidValueList;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;

public class SET implements ICommand
{
	StdOutput stdOP;

	//---------------------------------------------------------------------------
	private int setNewLogicalDriveMigrate(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;

		int retCode = 0;

		if (device.support347FW == false)
		{
			stdOP.setValues("", 1,
					14,
					"command_set_migrate_not_support",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 14;
		}

		// Only 3 to 5 parameters are accepted: the LD, then up to two of level and append. Fewer
		// gives a usage hint; more is rejected as invalid.
		if (arrayParms.length <= 2)
		{
			stdOP.setValues("", 1,
					3,
					"command_use_help_or_man_for_more_information",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length >= 6)
		{
			stdOP.setValues("", 1,
					5,
					"",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		//----------------------------------------------------------
		//parse the parameter
		String parm = null;

		// A failed refresh is ignored, so the LD and disk lists below may be empty or stale.
		// Lookups then fail with their own not-found messages.
		try
	    {
			device.initAllLogicalDrives();
			device.initAllDisks();
	    }
	    catch (Exception e)
	    {
	    	//ignore
	    }

		int iRaidLvl = -1;
		int ldIdx = -1;

		ArrayList aLDs = device.dataManager.getEIObjects(12);

		LogicalDrive ld = null;

		// The logical drive is given either as a decimal index or as a hex id
		String configMode = "index";

		int radix = 10;
		try
		{
			// The drive is first read as a decimal index. If that fails, or the number is above
			// the LD count, it is re-read as hex and treated as an id. With 3 LDs, "10" is read as
			// hex 0x10 = 16, and "1f" becomes 31.
			ldIdx = Integer.parseInt(arrayParms[2], radix);
			if (ldIdx > aLDs.size() )
			{
				throw new NumberFormatException();
			}
		}
		catch (NumberFormatException e)
		{
			radix = 16;
			try
			{
				ldIdx = Integer.parseInt(arrayParms[2], radix);
				configMode = "id";
			}
			catch (NumberFormatException ex)
			{
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { arrayParms[2].toString() },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		String id = "";

		// A decimal value equal to the LD count passes the range check above but fails here. It is
		// then looked up as an id, and its text is reported in hex.
		if (configMode.equals("index") && ldIdx < aLDs.size())
		{
			ld = (LogicalDrive) aLDs.get(ldIdx);
			id = String.valueOf(ldIdx);
		}
		else
		{
			ld = raidcmd.m_device.getLogicalDriveObject(ldIdx);
			id = Integer.toHexString(ldIdx);
		}

		if (ld == null)
		{
			stdOP.setValues("", 1,
					11,
					"command_show_ld_not_found",
					new String[] { arrayParms[2] },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 11;
		}

		int size = -1;
		int[] append = null;
		int validMixLevel = 0;
		int validMixDrv = 0;

		ArrayList disks = device.dataManager.getEIObjects(11);

		for (int i = 3; i < arrayParms.length; i++)
		{
			if (arrayParms[i].equalsIgnoreCase("r0"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r1"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r3"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r4"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r5"))
			{
				// Levels are kept as internal codes: r5 is code 6 and r6 is code 7, the same codes
				// that ld.getRaidLevel() returns.
				iRaidLvl = 6;
			}
			else if (arrayParms[i].equalsIgnoreCase("r6"))
			{
				iRaidLvl = 7;
			}
			else if (arrayParms[i].startsWith("append="))
			{
				parm = arrayParms[i].substring(7);
				String[] ids = parm.split(",");
				append = new int[ids.length];

				// Only a single appended disk is accepted. The loop therefore runs once, and any
				// list with commas is refused below.
				if (ids.length == 1)
				{
					for (int j = 0; j < ids.length; j++)
					{
						try
						{
							append[j] = Integer.parseInt(ids[j]);

							if (append[j] < 0 || append[j] >= disks.size())
							{
								stdOP.setValues("", 1,
										11,
										"command_show_disk_not_found",
										new String[] {
												append[j] + "" },
										null,
										null);

								raidcmd.println(stdOP.getOutput());
								return 11;
							}

							Disk d = (Disk) disks.get(append[j]);

							// Only disks with status 0 or 2 may be appended. Status 1 and 63 get
							// their own messages, and every other status is rejected.
							if (d.getDriveStatus() == 1)
							{
								stdOP.setValues("", 1,
										15,
										"command_set_ld_migrate_append_online_disk",
										new String[] {
												append[j] + "" },
										null,
										null);

								raidcmd.println(stdOP.getOutput());
								return 15;
							}
							else if (d.getDriveStatus() == 63)
							{
								return RaidToolLib.invalidStatus(raidcmd,
										"command_specified_disk_is",
										new String[] { "" + append[j], "" + d.getDriveStatusStringAndProgress() });
							}
							else if ((d.getDriveStatus() == 0) || (d
									.getDriveStatus() == 2))
							{
								//valid status
							}
							else
							{
								stdOP.setValues("", 1,
										15,
										"command_specified_disk_is",
										new String[] {
												append[j] + "", "" + d.getDriveStatusStringAndProgress() },
										null,
										null);

								raidcmd.println(stdOP.getOutput());
								return 15;
							}

							if (ld.isSEDEnabled() && (!d.isEncryptionSupported()))
							{
								return RaidToolLib.InvalidTarget(raidcmd,
										"message_custom_ld_diskShouldSupportSED",
										new String[] { "" + append[j] });
							}

							// the appended disk must not be smaller than every member disk
							if (!isDriveLargeMemberDrive(d, ld.getMemberDisk()))
							{
								return RaidToolLib.invalidStatus(raidcmd,
										"command_migrate_disk_larger_memberDisk",
										new String[] { "" });
							}

						}
						catch (NumberFormatException nfe)
						{
							stdOP.setValues("", 1,
									5,
									"command_result_invalid_param",
									new String[] { "" + ids[j] },
									null,
									null);

							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}// end of for (j =0; j < ids.length; j++)
				}// end of if (ids.length == 1)
				else
				{
					return RaidToolLib.invalidConfig(
									raidcmd,
									"command_set_migrate_support_1_disk_append",
									new String[] { "" + parm });
				}
			}
			else if (arrayParms[i].startsWith("remove="))
			{
				// migration only supports adding disk
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[i] },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[i] });
			}

		}

		// check RAID level
		if (ld.getRaidLevel() == 7)
		{
			// With no level given, the target defaults to the other level. A code 7 LD migrates to
			// 6, and a code 6 LD migrates to 7.
			if (iRaidLvl < 0)
			{
				iRaidLvl = 6;
			}

			if (iRaidLvl != 6)
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else
			{
				// Going to code 6 removes a disk, so an append is refused here.
				if (append != null && append.length != 0)
				{
					stdOP.setValues("", 1,
							19,
							"command_set_migrate_r5_can_append",
							null,
							null,
							null);

					raidcmd.println(stdOP.getOutput());
					return 19;
				}
			}
		}
		else if (ld.getRaidLevel() == 6)
		{
			if (iRaidLvl < 0)
			{
				iRaidLvl = 7;
			}

			if (iRaidLvl != 7)
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
		}

		if (ld.isAddingDrive())
		{
			stdOP.setValues("", 1,
					15,
					"command_set_migrate_failed_ld_adding",
					new String[] {
							id },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 15;
		}

		if (ld.isInitOnline())
		{
			stdOP.setValues("", 1,
					15,
					"command_set_migrate_failed_ld_online_init",
					new String[] {
							id },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 15;
		}

		if (ld.isExpand())
		{
			stdOP.setValues("", 1,
					15,
					"command_set_migrate_failed_ld_expanding",
					new String[] {
							id },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 15;
		}

		PAGE110 page110 = device.getPage110();

		if (page110.isSupportLDMigration())
		{
			// With LD migration support, both source and target must be code 6 or above, and a
			// target still at -1 also fails. Without it, RAID6 support alone is required.
			if ((iRaidLvl < 6) || (ld.getRaidLevel() < 6))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
		}
		else
		{
			if (!page110.isSupportRAID6())
			{
				stdOP.setValues("", 1,
						14,
						"command_set_migrate_not_support",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 14;
			}
		}

		// RAID levels 0 and 1 can not be migrated
		int rlvl = ld.getRaidLevel();
		if (rlvl <= 1)
		{
			stdOP.setValues("", 1,
					19,
					"command_target_with_name_is_invalid",
					new String[] {
							RaidToolLib.getRaidLevelString(ld.getRaidLevel()) + "" },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 19;
		}

		// Only a move to code 7 sets the mix flags, to 1 and 2. Every other target passes 0 for
		// both.
		validMixLevel = iRaidLvl == 7 ? 1 : 0;
		validMixDrv = (iRaidLvl == 7) ? 2 : 0;

		ArrayList disk = new ArrayList();
		ArrayList tdisk = ld.getDiskList();

		// Member disks with status 3 are left out. The list passed to the migration holds only the
		// remaining members.
		for (int i = 0; i < tdisk.size(); i++)
		{
			Disk d = (Disk) tdisk.get(i);
			if (d.getDriveStatus() == 3)
			{
				continue;
			}
			disk.add(d);
		}

		// Moving to code 7 needs exactly one appended disk. Moving to code 6 must not have one.
		if (append == null && iRaidLvl == 7)
		{
			stdOP.setValues("", 1,
					20,
					"command_set_migrate_need_one_more_disk",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		else if (append != null && iRaidLvl == 6)
		{
			stdOP.setValues("", 1,
					5,
					"",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		if (iRaidLvl == 7)
		{
			Disk d = null;

			if (append[0] > disks.size())
			{
				stdOP.setValues("", 1,
						11,
						"command_create_disk_not_found_specified",
						new String[] {
								append[0] + "" },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			else
			{
				d = (Disk) disks.get(append[0]);

				for (int i = 0; i < disk.size(); i++)
				{
					Disk tmpDrv = (Disk) disk.get(i);
					// Channel, SCSI id and LUN together identify one physical disk. A match means
					// the appended disk is already a member of this LD.
					if (d.getLogicalChannelNumber() == tmpDrv.getLogicalChannelNumber() &&
							d.getScsiID() == tmpDrv.getScsiID() &&
							d.getScsiLun() == tmpDrv.getScsiLun())
					{
						stdOP.setValues("", 1,
								19,
								"command_set_migrate_shoud_not_within_source_ld",
								null,
								null,
								null);

						raidcmd.println(stdOP.getOutput());
						return 19;
					}
				}

				if (d == null)
				{
					stdOP.setValues("", 1,
							11,
							"command_create_disk_not_found_specified",
							null,
							null,
							null);

					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				else if ((d.getLogicalDriveID() != ld.getLogicalDriveID()) &&
						(d.getDriveStatus() != 0) &&
						(d.getDriveStatus() != 2))
				{
					stdOP.setValues("", 1,
							15,
							"command_specified_disk_is",
							new String[] { "" + append[0],
									"" + d.getDriveStatusStringAndProgress() },
							null,
							null);

					raidcmd.println(stdOP.getOutput());
					return 15;
				}

				// The appended disk is added after sorting, so it always ends up last in the list.
				disk = RaidToolLib.sortingDiskList(raidcmd.m_device, ld, disk);
				disk.add(d);
			}
		}
		else if (iRaidLvl == 6)
		{
			Disk d = null;

			// For code 6, the last disk in sorted order is the one dropped from the LD. It is
			// checked first, then removed from the list that is sent.
			ArrayList raid6List = RaidToolLib.sortingDiskList(raidcmd.m_device, ld, disk);

			d = (Disk) raid6List.get(raid6List.size() - 1);

			if (d.getLogicalDriveID() != ld.getLogicalDriveID() &&
					(d.getDriveStatus() != 0) &&
					(d.getDriveStatus() != 2))
			{
				stdOP.setValues("", 1,
						15,
						"command_slot_is",
						new String[] { "" + d.getSlotNumber(),
								"" + d.getDriveStatusStringAndProgress() },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			raid6List.remove(raid6List.size() - 1);
			disk = raid6List;
		}

		long totalSize = ld.getSize();

		// The per-disk size is the LD size divided by the old data-disk count. For example, an LD
		// of 300 on 4 disks gives 300 / 3 = 100 when going to code 7, and 300 / 2 = 150 when going
		// to code 6.
		if (iRaidLvl == 7)
		{
			size = (int) totalSize / (ld.getDiskList().size() - 1); // 1 more disk
		}
		else if (iRaidLvl == 6)
		{
			size = (int) totalSize / (ld.getDiskList().size() - 2); // 1 less disk
		}

		//--------------------------------------
		//Check the stripe size for the target level
		int stripeSize = ld.getStripeSize();
		int stripeIdx = -1;
		ValidValueList[] raidLvList = null;

		try
		{
			if (iRaidLvl >= 2)
			{
				raidLvList = device.getLogicalDriveStripeValueList();

				// The stripe value lists start at level code 2, so code 6 uses entry 4 and code 7
				// uses entry 5.
				ValidValueList v = raidLvList[iRaidLvl - 2];

				// A stripe size of 0 means none is set, so the list's default index is used
				// instead.
				if (stripeSize != 0)
				{
					int[] vList = v.getValueList();

					for (int i = 0; i < vList.length; i++)
					{
						// Each list entry is an exponent code. For example, code 5 gives 1 << 4 =
						// 16, which must equal the LD's current stripe size. If no entry matches,
						// stripeIdx stays -1 and the migration is refused.
						int vLen = 1 << (vList[i]-1);
						if (vLen == stripeSize)
						{
							stripeIdx = v.getBaseIndex() + i;
							break;
						}
					}
				}
				else
				{
					//Use default value for strip size
					stripeIdx = v.getDefaultIndex();
				}
			}
			else
			{
				// Targets below code 2 use index 0 whenever the stripe size is not negative.
				if (stripeSize >= 0)
				{
					stripeIdx = 0;
				}
			}

			if (stripeIdx < 0)
			{
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] {
								"Stripe size" },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			stdOP.setValues("", 1,
					1,
					"command_set_failed_to_perform_ld_migration",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		// Without mixed drive support, every disk must match the single disk type of the LD
		try
		{
			// Without mixed drive support, the LD must hold exactly one disk type, and every disk
			// sent must be of that type.
			if (!raidcmd.m_device.isSupportMixDrive()
					)
			{
				HashMap diskTypes = ld.getDiskTypeList();
				for (int i = 0; i < disk.size(); i++)
				{
					Disk d = (Disk) disk.get(i);
					if (diskTypes.size() == 1 && diskTypes.get(new Integer(d.getType())) != null)
					{
						continue;
					}

					return RaidToolLib.invalidConfig(raidcmd, "command_create_ld_cant_mix_disk", null);
				}
			}

			device.setLogicalDriveMigrate(ld, stripeIdx, iRaidLvl, validMixLevel, validMixDrv, size, disk);
		}
		catch (AgentException ae)
		{
			stdOP.setValues("", 1,
					1,
					"command_set_failed_to_perform_ld_migration",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		catch (EIException ee)
		{
			// Status 0xFFFE with additional status 1 is reported as the maximum LD size being
			// exceeded. Any other agent status returns 21.
			if (ee.status == 0xFFFE && ee.addStatus == 1)
			{
				return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
			}
			else
			{
				stdOP.setValues("", 1,
						21,
						"",
						null,
						null,
						null);
				raidcmd.println(stdOP.getOutput());
				return 21;
			}
		}

		// The migration has already been issued by this point. Refresh errors are ignored so that
		// the command still reports success.
		try
		{
			ld.refreshData();
			for (int i = 0; i < disk.size(); i++)
			{
				((Disk) disk.get(i)).refreshData();
			}

			// In init mode, the first pool built on this LD gets its media extents and tiering
			// attributes refreshed, so they reflect the new layout.
			if (raidcmd.getCLIMode().isInit())
			{
				ArrayList<SAS> sass = ld.device.getPoolsByLdId(ld.getId());
				if (sass.size() > 0)
				{
					SAS pool = sass.get(0);
					pool.device.refreshMediaExtents(pool.getSASUid());
					pool.updateAllTieringAttribute(null);
				}
			}

		}
		catch (Exception e)
		{
			// ignore
		}

		stdOP.setValues("", 1,
				0,
				"",
				null,
				null,
				null);

		raidcmd.println(stdOP.getOutput());
		return retCode;
	}

	/**
	 * Checks whether the disk is at least as large as some member disk.
	 */
	private boolean isDriveLargeMemberDrive(Disk disk, ArrayList<Disk> memberDrives)
	{
		// The result is true as soon as one member disk is the same size or smaller. An empty
		// member list gives false.
		boolean isLarge = false;

		for (int i = 0; i < memberDrives.size(); i++)
		{
			Disk membDisk = memberDrives.get(i);
			if (disk.getDiskSize() >= membDisk.getDiskSize())
			{
				isLarge = true;
				break;
			}
		}

		return isLarge;
	}

}
