package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.threads.VirtualVolumeJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONObject;
import tool.Tool;

public class SHOW implements ICommand, ICommand2
{
	StdOutput stdOP;

	/**
	 * Builds one purge row per non-deleting BAS of each listed pool. basSize must be at least the
	 * total number of such BAS entries across sasList, or the array write below overflows; entries
	 * skipped as deleting leave trailing null slots.
	 */
	public static StdOutput getPoolVVPurgeOutput(RaidCmd raidcmd, ArrayList sasList, int basSize, boolean showList)
	{

		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[basSize];
		int retSize = 0;
		Iterator<SAS> it = sasList.iterator();
		while (it.hasNext())
		{
			SAS sas = it.next();
			// Each SAS yields the BAS entries that belong to it for virtual snapshots; a pool with
			// none adds no rows.
			ArrayList dummybass = sas.getBelongBASforVirtualSnapshot();
			int basLen = dummybass.size();
			for (int i = 0; i < basLen; i++)
			{
				BAS bas = (BAS) dummybass.get(i);
				BAT vv = bas.getOwnVV();
				// Deleting BAS entries are skipped and do not advance retSize, so valueList can
				// hold fewer rows than basSize.
				if (bas.deleting)
				{
					continue;
				}

				int period = -1;
				// Backup schedules are loaded lazily, only when the list is empty and no BAT
				// operation is running; a failed load is logged and the row is still built, which
				// then shows "--" for purge fields.
				if (bas.backups.size() == 0)
				{
					if (!bas.isBATOpInProgress())
					{
						try
						{
							bas.backups.addAll(bas.device.getBackupSchedule(bas));
						}
						catch (Exception ex)
						{
							Tool.printDebugMsg(ex);
						}
					}
				}

				valueList[retSize] = new ArrayList();
				valueList[retSize].add(vv.getBATIdString());
				valueList[retSize].add(vv.getName());
				valueList[retSize].add(sas.getSASIdString());
				// Shows active BAT count against the global limit from data-service map 24, for
				// example "3 / 32". A missing attribute makes toString throw and aborts the whole
				// listing.
				valueList[retSize].add(bas.getCurrentActivatedAndValidBATCnt() + " / " + Integer.parseInt(raidcmd.m_device.dataManager.getEIObjectsInMap(24).get(dataServiceCode.GlobalAttribute[1]).toString()));
				valueList[retSize].add(bas.isActive());
				BackupSchedule purgeOnly = bas.getBackupSchedule(0);
				if (purgeOnly != null)
				{
					int purgeValue = purgeOnly.purgeThres[0];
					String unit = "";

					// Type 0 stores seconds; the value is reduced to the largest whole unit. For
					// example 1209600 s becomes 336 h, then 14 d, then 2 weeks. 90000 s gives 25
					// h, which is not a whole day, so it stays hours; integer division drops any
					// leftover seconds.
					if (purgeOnly.purgeType[0] == 0)     //by time, threshold in seconds
					{
						purgeValue /= 3600;

						if (purgeValue % 24 == 0)   //day
						{
							purgeValue /= 24;

							if (purgeValue % 7 == 0)     //week
							{
								purgeValue /= 7;
								unit = "Week(s)";
								// Period code matches the unit: 0 hours, 1 days, 2 weeks; it stays
								// -1 for non-time purge types.
								period = 2;
							}
							else
							{
								unit = "Day(s)";
								period = 1;
							}
						}
						else
						{
							unit = "Hour(s)";
							period = 0;
						}

					}

					valueList[retSize].add(purgeOnly.purgeType[0]);
					// Count-based thresholds are shown one lower than stored, so a stored 5
					// displays as 4.
					valueList[retSize].add(new String(String.valueOf(purgeOnly.purgeType[0] == 0 ? purgeValue : (purgeValue - 1))));    
					valueList[retSize].add(new String(purgeOnly.purgeType[0] == 0 ? unit : "Count")); 
					valueList[retSize].add(period);
				}
				else
				{
					// Four placeholders keep this row the same width as the nine-column header.
					valueList[retSize].add(new String("--"));
					valueList[retSize].add(new String("--"));
					valueList[retSize].add(new String("--"));
					valueList[retSize].add(new String("--"));
				}

				retSize++;

			}
		}

		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LV-ID");
		// Parenthesised headers mark columns carried in the row data for internal use rather than
		// as visible labels.
		itemList.add("(image)");
		itemList.add("(isActive)");
		itemList.add("(purgeCode)");
		itemList.add("Number");
		itemList.add("Purge-type");
		itemList.add("(purgePeriod)");

		if (showList)
		{
			// Mode 1 is used for list output and 2 otherwise; with no rows the header list is
			// passed as null.
			raidcmd.stdOP.setValues("", 1, -1, "", null, retSize == 0 ? null : itemList, valueList);
		}
		else
		{
			raidcmd.stdOP.setValues("", 2, -1, "", null, retSize == 0 ? null : itemList, valueList);
		}
		return raidcmd.stdOP;
	}

	/**
	 * One purge row per volume; only the first BAS the volume belongs to supplies the schedule.
	 */
	public static StdOutput getVVPurgeOutput(RaidCmd raidcmd, ArrayList vvs, boolean showList)
	{
		int vvsize = vvs.size();

		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[vvsize];
		for (int i = 0; i < vvsize; i++)
		{
			BAT vv = (BAT) vvs.get(i);
			valueList[i] = new ArrayList();
			valueList[i].add(vv.getBATIdString());
			valueList[i].add(vv.getName());
			valueList[i].add(vv.getOwnSAS().getSASIdString());

			BackupSchedule purgeOnly = null;
			if (vv.getBelongBASs().size() > 0)
			{
				BAS bas = (BAS) vv.getBelongBASs().get(0);
				purgeOnly = bas.getBackupSchedule(0);
			}

			if (purgeOnly != null)
			{
				int purgeValue = purgeOnly.purgeThres[0];
				String unit = "";

				if (purgeOnly.purgeType[0] == 0)     //by time, threshold in seconds
				{
					purgeValue /= 3600;

					if (purgeValue % 24 == 0)   //day
					{
						purgeValue /= 24;

						if (purgeValue % 7 == 0)     //week
						{
							purgeValue /= 7;
							unit = "Week(s)";
						}
						else
						{
							unit = "Day(s)";
						}
					}
					else
					{
						unit = "Hour(s)";
					}

				}

				// Same conversion as the pool listing: time thresholds reduced to hours, days or
				// weeks, counts shown one lower.
				valueList[i].add(new String(String.valueOf(purgeOnly.purgeType[0] == 0 ? purgeValue : (purgeValue - 1))));
				valueList[i].add(new String(purgeOnly.purgeType[0] == 0 ? unit : "Count"));
			}
			else
			{
				valueList[i].add(new String("--"));
				valueList[i].add(new String("--"));
			}
		}

		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LV-ID");
		itemList.add("Number");
		itemList.add("Purge-type");

		if (showList)
		{
			raidcmd.stdOP.setValues("", 1, -1, "", null, vvs.size() == 0 ? null : itemList, valueList);
		}
		else
		{
			raidcmd.stdOP.setValues("", 2, -1, "", null, vvs.size() == 0 ? null : itemList, valueList);
		}
		return raidcmd.stdOP;
	}

	/**
	 * Accepts up to two options after the command words: lv=<hex ids, comma separated> and
	 * -noinit. An id that is not hex throws NumberFormatException out of this method.
	 */
	private int showVirtualVolumePurge(RaidCmd raidcmd, String[] arrayParms, boolean n_flag)
	{ //part1: lv=id, part2: -noinit
		if (arrayParms.length > 4)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[4] + ""
					});
		}

		// showList is never set here, so this output always uses mode 2.
		boolean showList = false;
		boolean isInit = true;

		ArrayList<Long> poolList = new ArrayList();
		if (arrayParms.length >= 3)
		{
			for (int i = 2; i < arrayParms.length; i++)
			{
				if (arrayParms[i].startsWith("lv="))
				{
					String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
					for (int j = 0; j < ids.length; j++)
					{
						poolList.add(Long.parseLong(ids[j], 16));
					}
				}

				else if (arrayParms[i].equals("-noinit"))
				{
					isInit = false;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
								{
									arrayParms[i] + ""
								});
				}
			}
		}

		ArrayList<SAS> successSasList = new ArrayList();
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);

		ArrayList<SAS> checkPoolList = new ArrayList<SAS>();
		for (Device dev : devices)
		{
			boolean poolExist = false;

			SpinProgressThread spThread = null;

			if (isInit)
			{
				try
				{
					spThread = new SpinProgressThread(raidcmd, true);
					// Refreshes SAS, BAS and BAT data before listing unless -noinit is given; init
					// failures are ignored and the cached objects are used.
					dev.initAllSASAndBASAndBAT();
				}
				catch (Exception ex)
				{
				}
				finally
				{
					// Stops the spinner even if the init throws.
					spThread.setRun(false);
				}
			}
		}

		int allCheckBASSize = 0;
		boolean poolExist = false;

		// Every requested id must exist; the first missing one ends the command with an error,
		// printed in hex.
		for (int j = 0; j < poolList.size(); j++)
		{
			SAS pool = raidcmd.m_device.getSASObject(poolList.get(j));

			if (pool == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]
						{
							Long.toHexString(poolList.get(j)) + ""
						});
			}
			// The row array is sized from the same per-pool BAS lists that getPoolVVPurgeOutput
			// walks, so counts must be taken after the init above.
			allCheckBASSize += pool.getBelongBASforVirtualSnapshot().size();
			checkPoolList.add(pool);
		}

		if (poolList.size() == 0)   //all pools
		{
			// With no lv= option, every object of type 33 is listed.
			ArrayList<SAS> pools = raidcmd.m_device.dataManager.getEIObjects(33);
			checkPoolList.addAll(pools);
			Iterator<SAS> it = pools.iterator();
			while (it.hasNext())
			{
				SAS pool = it.next();
				allCheckBASSize += pool.getBelongBASforVirtualSnapshot().size();
			}
		}

		if (n_flag)
		{
			raidcmd.println(getPoolVVPurgeOutput(raidcmd, checkPoolList, allCheckBASSize, showList).getOutput(0));
		}
		else
		{
			raidcmd.println(getPoolVVPurgeOutput(raidcmd, checkPoolList, allCheckBASSize, showList).getResult());
		}
		return 0;
	}

	/**
	 * Reports whether one volume, given as a hex id in the third argument, can be reclaimed. Every
	 * refusal is printed as a success result whose canReclaim field carries a message key.
	 */
	private int showVirtualVolumeReclaim(RaidCmd raidcmd, String[] arrayParms, boolean n_flag)
	{
		JSONObject out = new JSONObject();
		if (arrayParms.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		if (arrayParms.length > 4)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[4] + ""
					});
		}
		long vvID = 0;

		boolean isInit = true;
		// -noinit may appear in any position after the first word; other extra words are not
		// rejected.
		for (int i = 1; i < arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
			{
				isInit = false;
			}
		}

		try
		{
			vvID = Long.parseLong(arrayParms[2], 16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[2] + ""
					});
		}
		String retStr = "";
		Device dev = raidcmd.m_device;
		if (dev == null)
		{
			return RaidToolLib.Fail(raidcmd);
		}

		else
		{
			if (isInit)
			{
				try
				{
					dev.initAllSASAndBASAndBAT();
					dev.initAllHostLuns();
				}
				catch (Exception ex)
				{
				}
			}
			BAT vv = dev.getVirtualVolObject(vvID);
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			itemList.add("partition-ID");
			valueList[0].add(arrayParms[2]);
			if (vv == null)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_CreateVolumeNotFound");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			if (vv.device.supportReclaim() == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_VolumeNotSupportReclaim");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}
			// Volumes with an owning BAS must be thin-provisioned; volumes without one skip this
			// check.
			if (vv.getOwnBAS() != null && vv.isThinProvision() == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_ReclaimOnlySupportThinProvisioningVolume");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			if (vv.isMapped() == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_VolumeIsNotMappedToHost");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			if (vv.device.getAgent().inband == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_ReclaimMustBeOperatedUnderInbandConnection");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			try
			{
				ArrayList<Device> devList = new ArrayList();
				devList.add(dev);

				VirtualVolumeJobs job = new VirtualVolumeJobs(devList);
				// Refreshes reclaim status before it is read; on failure the current cached state
				// is still reported.
				vv.getReclaimVolStatus(devList, job.getAgentListForFlush());
			}
			catch (Exception e)
			{

			}
			itemList.add("canReclaim");
			valueList[0].add("true");
			itemList.add("isRecliaming");
			valueList[0].add(vv.isReclaiming());
			itemList.add("RecliamingPercentage");
			valueList[0].add(vv.getReclaimPercentage());
			stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
	}

	/**
	 * Lists pools with a cloud gateway. lv=<hex ids> limits the pools; lv=0 together with -l asks
	 * for the provider list instead.
	 */
	private int showCloudGateway(RaidCmd raidcmd, String[] arrayParms, boolean n_flag)
	{ //part1: lv=id, part2: -l
		if (arrayParms.length > 3)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[3] + ""
					});
		}
		boolean showList = false;
		boolean showAll = true;
		boolean isGetProviderList = false;

		long providerListKey = 0;
		int lvitemIdx = -1;
		ArrayList poolArray = new ArrayList();
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();

		// The license check runs before arguments are parsed, so a bad argument is not reported
		// without the license.
		if (raidcmd.m_device.isCloudGatewayLicenseSupport() == false)
		{
			return RaidToolLib.LicenseExpired(raidcmd);
		}
		for (int i = 1; i < arrayParms.length; i++)
		{
			try
			{
			if (arrayParms[i].startsWith("lv="))
			{
				showAll = false;
				lvitemIdx = i;
				String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
				for (int j = 0; j < ids.length; j++)
				{
					// Each id starts as not found and is set true once a matching gateway pool is
					// seen.
					poolIds.put(Long.parseLong(ids[j], 16), false);
				}
				if (poolIds.isEmpty())
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
								{
									arrayParms[i] + ""
								});
				}
			}
			else if (arrayParms[i].equalsIgnoreCase("-l"))
			{
				showList = true;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
							{
								arrayParms[i] + ""
							});
			}
			}
			catch (Exception ex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
							{
								arrayParms[i] + ""
							});
			}
		}


		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);

		for (Device dev : devices)
		{
			try
			{
				dev.initAllSASs();
			}
			catch (Exception ex)
			{

			}
			ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
			try
			{

				if (poolIds.size() <= 0)
				{

					for (SAS pool : pools)
					{
						pool.initAttribute();
						if (pool.hasCloudGateway())
						{
							poolArray.add(pool);
						}

					}
				}
				else if (poolIds.get(providerListKey) == null)
				{
					for (SAS pool : pools)
					{
						if (poolIds.get(pool.getSASUid()) != null)
						{
							pool.initAttribute();
							if (pool.hasCloudGateway())
							{
								poolArray.add(pool);
								poolIds.put(pool.getSASUid(), true);
							}
						}
					}
				}
				else if (showList)
				{
					poolArray.add(providerListKey); // 0 for providerList
					isGetProviderList = true;
				}
				else
				{
					// Asking for id 0 without -l is rejected.
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
							{
								arrayParms[lvitemIdx] + ""
							});
				}
			}
			catch (Exception ex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
						{
							arrayParms[1] + ""
						});
			}

		}

		if (isGetProviderList == false)
		{
			for (Long id : poolIds.keySet())  //report ids that were not found
			{
				// An id that names an existing pool with no gateway is silently left out; only ids
				// with no pool at all are reported.
				if (poolIds.get(id) == false)
				{
					boolean poolExist = false;
					for (Device dev : devices)
					{
						if (dev.getPoolObject(id) != null)
						{
							poolExist = true;
							break;
						}
					}

					if (!poolExist)
					{
						return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]
								{
									Long.toHexString(id).toUpperCase() + ""
								});
					}
				}
			}
		}
		if (n_flag)
		{
			raidcmd.println(getCloudGatewayOutput(raidcmd, poolArray, isGetProviderList, showList).getOutput(0, "command_show_lv_shown", new String[]
					{
						poolArray.size() + ""
					}));
		}
		else
		{
			raidcmd.println(getCloudGatewayOutput(raidcmd, poolArray, isGetProviderList, showList).getResult());
		}
		return 0;
	}

}
