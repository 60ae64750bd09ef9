package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SAS;
import jalterix.dataService.SpaceThresholdDes;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.ArrayList;
import java.util.Collections;

public class CREATE implements ICommand
{
	/**
	 * Creates a pool from disks on one or more devices. Expects: token 1 "dev", token 2 a comma
	 * list of unique device indexes, token 3 the pool name, then up to three optional desc=, raid=
	 * and max-size= tokens. Returns the RaidToolLib result code; it stops at the first failure,
	 * leaving earlier spares and drives in place.
	 */
	private int createPoolFromDisk(RaidCmd raidcmd, String arrayParms[])
	{
		if (arrayParms.length < 4)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		if (arrayParms.length > 7)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[7] + ""});
		}

		Device dev = raidcmd.m_device;
		String name = "";
		int raidLevel = 6;
		String desc = "";

		int maxSizeOption = 1;

		// parse command line parameters
		if (!arrayParms[1].equalsIgnoreCase("dev"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
		}

		String devIds[] = arrayParms[2].split(",");
		ArrayList<Integer> idxs = new ArrayList<Integer>();

		for (int i = 0; i < devIds.length; i++)
		{
			try
			{
				int idx = Integer.parseInt(devIds[i]);

				// Indexes count JBOD sessions too, so the bound is the JBOD-inclusive device
				// count.
				if (idx >= RaidToolLib.getDeviceCountIncludeJBOD())
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
				}

				// A repeated index is rejected, not silently merged.
				for (int k : idxs)
				{
					if (k == idx)
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_index_repeated", new String[]{arrayParms[2] + ""});
					}
				}

				idxs.add(idx);
			}
			catch (NumberFormatException e)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
			}
		}

		name = arrayParms[3];

		for (int i = 4; i < arrayParms.length; i++)
		{
			try
			{
				if (arrayParms[i].toLowerCase().startsWith("desc="))
				{
					desc = arrayParms[i].substring(5);
				}
				else if (arrayParms[i].toLowerCase().startsWith("raid="))
				{
					String level = arrayParms[i].substring(5);
					if (level.equalsIgnoreCase("r1"))
					{
						// CLI names map to internal level codes: r1 -> 3, r5 -> 6 (the default),
						// r6 -> 7.
						raidLevel = 3;
					}
					else if (level.equalsIgnoreCase("r5"))
					{
						raidLevel = 6;
					}
					else if (level.equalsIgnoreCase("r6"))
					{
						raidLevel = 7;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
				}
				else if (arrayParms[i].toLowerCase().startsWith("max-size="))
				{
					String maxsize = arrayParms[i].substring(9);
					if (maxsize.equalsIgnoreCase("64tb"))
					{
						// The option is the row index into Device.maxSectionCount that sets the
						// pool's section limit; 64tb is the default.
						maxSizeOption = 1;
					}
					else if (maxsize.equalsIgnoreCase("256tb"))
					{
						maxSizeOption = 2;
					}
					else if (maxsize.equalsIgnoreCase("2pb"))
					{
						maxSizeOption = 3;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
				}

				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			}
			catch (Exception e)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			}
		}

		ArrayList<Device> tmpDevList = new ArrayList<Device>();
		boolean masterExist = false;
		for (int idx : idxs)
		{
			Device tmpDev = RaidToolLib.getDeviceByIdxIncludeJBOD(idx).getDevice();

			// Compared by reference: the master device must be among the selected devices, either
			// directly or through one of its JBODs.
			if (tmpDev == dev)
			{
				masterExist = true;
			}

			// All selected devices must share the master's host interface type (iSCSI or not).
			if (tmpDev == null || dev.isISCSI() != tmpDev.isISCSI())
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_select_devices_with_same_host_channel_interfaces", null);
			}

			if (!tmpDevList.contains(tmpDev))
			{
				tmpDevList.add(tmpDev);
			}
		}

		// Check license on devices
		int rv;
		// License result codes: 32 invalid, 33 expired, 34 exceeded; any other value lets creation
		// continue.
		if ((rv = IftLicense.canAddMediaExtent(tmpDevList)) == 32)
		{
			return RaidToolLib.LicenseInvalid(raidcmd);
		}
		else if (rv == 33)
		{
			return RaidToolLib.LicenseExpired(raidcmd);
		}
		else if (rv == 34)
		{
			return RaidToolLib.LicenseExceeded(raidcmd);
		}

		if (!masterExist)
		{
			return RaidToolLib.invalidConfig(raidcmd, "command_lv_must_containd_disks_in_master_device", null);
		}

		// device data init
		try
		{
			dev.initAllDisks();
			dev.initAllLogicalDrives();
			dev.initAllSASs();
			dev.initRemoteMediaExtents();
			dev.initAllMediaExtentId();
		}
		catch (Exception e1)
		{
		}

		ArrayList<ArrayList<Disk>> classiDisksForPool = null;
		ArrayList<ArrayList<ArrayList<Disk>>> classiDisksForPoolExp = new ArrayList<ArrayList<ArrayList<Disk>>>();

		// Sorting gives a fixed processing order by device index, whatever order the user typed.
		Collections.sort(idxs);

		for (int idx : idxs)
		{
			DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD(idx);
			Device tmpDev = session.getDevice();
			int jbodIndex = session.getJBODIndex();

			// tmpDev data init
			try
			{
				tmpDev.setJBODAndEnclosure();
			}
			catch (Exception e1)
			{
			}

			// check disks in dev
			ArrayList<ArrayList<Disk>> cDisks = RaidToolLibVirtual.getClassifiedDisksForPool(
					tmpDev, jbodIndex, 2,
					raidLevel, 1);

			// Every selected device must give at least one disk group; otherwise nothing is
			// created.
			if (cDisks.size() == 0)
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_not_enough_disk_in_device", new String[]{idx + ""});
			}
			// Only the first index that resolves to the master device supplies the groups that
			// create the pool; other sessions of the same device, such as its JBODs, go to the
			// expansion list.
			if (tmpDev == dev && classiDisksForPool == null)
			{
				classiDisksForPool = cDisks;
			}
			else
			{
				classiDisksForPoolExp.add(cDisks);
			}
		}

		try
		{
			int size = -1;
			int assignLD = 0;
			int on_line = 1;
			int stripe = 0;
			int hlun = 0;
			int writePolicy = 0;
			int slot = 0;

			SAS pool = null;

			// Each group either holds one disk, which becomes a spare, or several disks, which
			// become one logical drive that joins the pool.
			for (ArrayList<Disk> ddd : classiDisksForPool)
			{
				if (ddd.size() == 1)
				{
					Disk disk = null;
					try
					{
						disk = ddd.get(0);

						disk.device.addSpareDisk(3, 1, disk);
						disk.device.refreshEIObjectData(disk);
					}
					catch (Exception e)
					{
						// disk is assigned before any call that can throw; it is null here only if
						// ddd.get(0) itself failed.
						return RaidToolLib.Fail(raidcmd, "command_add_spare_drive_failed_for_device", new String[]{Long.toHexString(disk.device.getUID()).toUpperCase()});
					}
				}
				else
				{
					if (dev.isRedundantEnabled())
					{
						// assign to the controller other than the last logical drive's
						ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
						if (lds.size() > 0)
						{
							LogicalDrive ld = lds.get(lds.size() - 1);
							// With redundant controllers, the new drive goes to the controller
							// opposite the most recently listed logical drive (0 <-> 1),
							// alternating ownership.
							slot = 1 - ld.getAssignController();
						}
					}
					else
					{
						slot = 0;
					}
					LogicalDrive ld = null;
					if ((ld = RaidToolLib.createLD(raidcmd, raidLevel, ddd,
							size, slot, writePolicy, on_line, stripe, "", assignLD)) == null)
					{
						return RaidToolLib.Fail(raidcmd, "command_create_ld_failed_on_device", new String[]{Long.toHexString(dev.getUID()).toUpperCase()});
					}
					try
					{
						ld.device.initRemoteMediaExtents();
						ld.device.initAllMediaExtentId();
					}
					catch (Exception e1)
					{
					}

					Object member = RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, hlun);
					if (member instanceof LogicalDrive)
					{
						if (pool == null)
						{
							if (RaidToolLib.isPartitionSAS(dev, ld.getLogicalDriveID(), assignLD))
							{
								return RaidToolLib.invalidStatus(raidcmd, "command_ld_is_container", new String[]{Long.toHexString(ld.getLogicalDriveID()).toUpperCase()});
							}

							// The pool is created once, from the first logical drive that comes
							// back as a local LogicalDrive on the master device; every later drive
							// or remote extent only expands it.
							pool = dev.createAndGetSAS(0L, 0L,
									ld.getLogicalDriveID(), 0,
									0L, ld.getSize(), 0, Device.maxSectionCount[maxSizeOption][0], name);

							// wait until the pool creation has finished
							while (pool.getCreateDeleteState() == 0)
							{
								Thread.sleep(500L);
								pool.device.refreshEIObjectData(pool);
							}

							pool.setVirtualAttribute(pool.getSASIdString());

							// set default space thres
							pool.spaceThres = new SpaceThresholdDes(9);
							int val = 70;
							// Builds 12 threshold entries in pairs, the pair index picked by
							// thresIdx % 2. Values run 70,70, then 95,95, 96,96, 97,97, 98,98,
							// 99,99. Only the first pair uses type 1; the rest use type 2.
							for (int thresIdx = 0; thresIdx < 12; thresIdx++)
							{
								pool.spaceThres.createNew(val, (short) 1, (thresIdx < 2) ? (short) 1 : (short) 2, thresIdx % 2);
								if (thresIdx == 1)
								{
									val = 95;
								}
								else if (thresIdx > 1 && thresIdx % 2 == 1)
								{
									val++;
								}
							}
							try
							{
								dev.setSpaceThreadHold(pool);
							}
							catch (Exception e2)
							{
							}

							// add comments
							try
							{
								pool.setComment(desc);
							}
							catch (Exception e)
							{
							}

							// set distribute mode
							try
							{
								pool.setDistributeDataSection((short) 1);
							}
							catch (Exception e)
							{
							}
						}
						else
						{
							RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
									pool, (LogicalDrive) member, hlun, null);
						}
					}
					else if (member instanceof RemoteMediaExtent)
					{
						// If the first usable member is a RemoteMediaExtent, pool is still null
						// when it is passed here.
						RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
								pool, null, hlun, (RemoteMediaExtent) member);
					}
				}
			}

			for (ArrayList<ArrayList<Disk>> enc : classiDisksForPoolExp)
			{
				for (ArrayList<Disk> ddd : enc)
				{
					if (ddd.size() == 1)
					{
						Disk disk = null;
						try
						{
							disk = ddd.get(0);

							disk.device.addSpareDisk(3, 1, disk);
							disk.device.refreshEIObjectData(disk);
						}
						catch (Exception e)
						{
							return RaidToolLib.Fail(raidcmd, "command_add_spare_drive_failed_for_device", new String[]{Long.toHexString(disk.device.getUID()).toUpperCase()});
						}
					}
					else
					{
						Device d = ddd.get(0).device;

						if (d.isRedundantEnabled())
						{
							ArrayList<LogicalDrive> lds = d.dataManager.getEIObjects(12);
							if (lds.size() > 0)
							{
								LogicalDrive ld = lds.get(lds.size() - 1);
								slot = 1 - ld.getAssignController();
							}
						}
						else
						{
							slot = 0;
						}
						LogicalDrive ld = null;
						if ((ld = RaidToolLib.createLD(raidcmd, raidLevel, ddd,
								size, slot, writePolicy, on_line, stripe, "", assignLD)) == null)
						{
							return RaidToolLib.Fail(raidcmd, "command_create_ld_failed_on_device", new String[]{Long.toHexString(ddd.get(0).device.getUID()).toUpperCase()});
						}
						Object member = RaidToolLibVirtual.assignLdToRemote(raidcmd, dev, ld.device, ld, hlun);
						if (member instanceof LogicalDrive)
						{
							// Expansion drives on other devices rely on pool already holding the
							// pool built from the master device's disks.
							RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
									pool, (LogicalDrive) member, hlun, null);
						}
						else if (member instanceof RemoteMediaExtent)
						{
							RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(
									pool, null, hlun, (RemoteMediaExtent) member);
						}
					}
				}
			}
		}
		catch (EIException e1)
		{
			return RaidToolLib.EIException(raidcmd);
		}
		catch (Exception e1)
		{
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Creates an iSCSI host IQN entry from "create iqn <IQN> <alias> [user= password= target=
	 * target-password= ip= mask=]". Limits are alias 1-16 chars without "/", IQN 1-148, user and
	 * target names 32, and passwords 16. The alias and the IQN must each be unused.
	 */
	private int nonInteractiveIqnCreation(RaidCmd raidcmd, String arrayParms[])
	{
		// parameter check
		Device device = raidcmd.m_device;

		if (!device.isISCSI())
		{
			return RaidToolLib.InvalidTarget(raidcmd, "command_show_iqn_not_support", null);
		}

		// firmware support check
		if (!device.supportIscsiIQN())
		{
			return RaidToolLib.notSupportFW(raidcmd);
		}

		if (arrayParms.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 9)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[9]});
		}
		// get iscsi host id attr and iqn objects from dataManager
		try
		{
			device.getAllISCSIHostAttribute();
		}
		catch (Exception error)
		{ }

		ArrayList<IscsiIQN> aIscsiIQNs = device.dataManager.getEIObjects(30);
		// parse command line parameters
		String hostIQN = arrayParms[1];
		String aliasName = arrayParms[2];

		// strip surrounding quotes from the alias name
		if ((aliasName.startsWith("\"") && aliasName.endsWith("\"")) || (aliasName.startsWith("'") && aliasName.endsWith("'")))
		{
			aliasName = aliasName.substring(1, aliasName.length() - 1);
		}

		// optional parameters
		String userName = "";
		String userPwd = "";
		String targetName = "";
		String targetPwd = "";
		String ip = "0.0.0.0";
		String mask = "0.0.0.0";

		for (int i = 3; i < arrayParms.length; i++)
		{
			if (arrayParms[i].toLowerCase().startsWith("user="))
			{
				userName = arrayParms[i].substring(5);
				// A literal "" or '' given on the command line stands for an empty value.
				if (userName.equals("\"\"") || userName.equals("''"))
				{
					userName = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("password="))
			{
				userPwd = arrayParms[i].substring(9);
				if (userPwd.equals("\"\"") || userPwd.equals("''"))
				{
					userPwd = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("target="))
			{
				targetName = arrayParms[i].substring(7);
				if (targetName.equals("\"\"") || targetName.equals("''"))
				{
					targetName = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("target-password="))
			{
				targetPwd = arrayParms[i].substring(16);
				if (targetPwd.equals("\"\"") || targetPwd.equals("''"))
				{
					targetPwd = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("ip="))
			{
				ip = arrayParms[i].substring(3);
				if (ip.equals("\"\"") || ip.equals("''"))
				{
					ip = "";
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("mask="))
			{
				mask = arrayParms[i].substring(5);
				if (mask.equals("\"\"") || mask.equals("''"))
				{
					mask = "";
				}
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]});
			}
		}

		// parameters validation check
		if (aliasName.equals("") || aliasName.length() == 0)
		{
			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"IQN-alias-name"});
		}
		else if (aliasName.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_iqn_alias_too_long", null);
		}
		else if (aliasName.contains("/"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_in_alias_name", null);
		}
		if (hostIQN.equals("") || hostIQN.length() == 0)
		{
			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"IQN"});
		}
		else if (hostIQN.length() > 148)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_iqn_iqn_too_long", null);
		}
		else if (device.isAliasNameDuplicate(aliasName, hostIQN, false))
		{
			return RaidToolLib.invalidConfig(raidcmd, "Channel_SetAliasNameduplicated", new String[]{aliasName + ""});
		}

		// duplicate check against existing IQNs
		for (IscsiIQN iqn : aIscsiIQNs)
		{
			// The alias is checked before the IQN for each entry, so a conflict on both reports
			// the alias.
			if (aliasName.equals(iqn.getAliasName()))
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_create_iqn_alias_name_exist", new String[]{aliasName + ""});
			}
			else if (hostIQN.equals(iqn.getHostIQN()))
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_create_iqn_exist", new String[]{hostIQN + ""});
			}
		}

		if (userName.length() > 32)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_user_name_too_long", null);
		}
		if (userPwd.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_user_pwd_too_long", null);
		}
		if (targetName.length() > 32)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_target_name_too_long", null);
		}
		if (targetPwd.length() > 16)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_target_pwd_too_long", null);
		}

		// ip mask validation check
		if (ip.length() == 0 || RaidCmd.isValidIp(ip))
		{
			if (mask.length() == 0 || RaidCmd.isValidIp(mask))
			{
				return createIQN(raidcmd, aliasName, hostIQN, userName, userPwd, targetName, targetPwd, ip, mask);
			}
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_mask", null);
		}
		else
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
		}
	}
}
