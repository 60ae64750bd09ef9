package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.RemoteMediaExtent;
import jalterix.message.SetPageData;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PASSWORD;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

public class SET implements ICommand
{
	StdOutput stdOP;

	/**
	 * Applies cache options to page 3, block 1, optionally resetting the controller; -y skips the
	 * reset confirmation. Returns 0 on success, 3 for missing arguments, 5 for a bad option, 1 on
	 * a failed write.
	 */
	private int setControllerCache(RaidCmd raidcmd, String szCommand[])
	{
		Device device = raidcmd.m_device;
		boolean bReset = false;
		boolean bPrompt = false;
		String status = null;

		// Needs at least one option after the command word; every exit path releases the device
		// lock first.
		if (szCommand.length <= 1)
		{
			stdOP
					.setValues(
							"",
							1,
							3,
							"command_use_help_or_man_for_more_information",
							null, null, null);
			raidcmd.println(stdOP.getOutput());

			try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
			return 3;
		}

		/* scrub cache */
		if (szCommand[1].equalsIgnoreCase("scrub"))
		{
			try
			{
				// A scrub request ends the command here and returns 14 whether or not the flush
				// succeeded.
				device.miscFlushCache(0);
			}
			catch (AgentException e)
			{
			}
			catch (EIException ee)
			{
				stdOP
						.setValues("", 1,
								14,
								"command_set_srub_not_support", null, null,
								null);
				raidcmd.println(stdOP.getOutput());
			}
			try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
			return 14;
		}

		/* cache options */
		long dataMask = 0;
		long dataValue = 0;
		boolean changeOptimize = false;
		String param = null;
		// Options are parsed in any order and combined into one mask/value pair, so one page write
		// applies them all; the first bad option aborts before anything is written.
		for (int i = 1; i < szCommand.length; i++)
		{
			param = null;
			/* write policy */
			if (szCommand[i].startsWith("write="))
			{
				// Bit 0 selects the write policy: 1 is write-back, 0 is write-through, so only the
				// mask bit is needed to force write-through.
				dataMask |= 1;
				param = szCommand[i].substring(6);
				if (param.startsWith("write-back"))
				{
					dataValue |= 1;
				}
				else if (param.startsWith("write-through"))
				{
					dataValue |= 0;
				}
				else
				{
					stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[]
							{ param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
					return 5;
				}
			}
			else if (szCommand[i].startsWith("access="))
			{
				// Bit 8 selects the access pattern; setting the mask with value 0 selects random.
				dataMask |= 0x100;
				param = szCommand[i].substring(7);
				changeOptimize = true;
				if (param.startsWith("random"))
				{
					dataValue |= 0;
				}
				else if (param.startsWith("sequential"))
				{
					dataValue |= 0x100;
				}
				else
				{
					stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[]
							{ param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
					return 5;
				}
			}
			/* sync-period */
			else if (szCommand[i].startsWith("sync-period="))
			{
				// Claims the whole three-bit field 0x70000 so that "disable" (value 0) clears any
				// period already set, not just leaves it.
				dataMask |= 0x70000;
				param = szCommand[i].substring(12);

				if (!param.equalsIgnoreCase("disable"))
				{
					try
					{
						// A period of 0 is sent as field value 1, the same slot the first list
						// entry would get.
						if (Integer.parseInt(param) == 0)
						{
							dataValue |= 0x10000;
						}
						else
						{
							// Asks the controller for the sync periods it accepts; if this query
							// throws AgentException or EIException the option is silently left at
							// 0 while the mask still covers the field.
							int[] v = raidcmd.m_device.getPageDataValueList(
									3,
									1,
									268435457)
									.getValueList();

							// the period is stored as its 1-based index in the controller's list
							boolean found = false;
							for (int j = 0; j < v.length; j++)
							{
								if (Integer.parseInt(param) == v[j])
								{
									// The controller stores the period as its 1-based position in
									// the list at bits 16-18, so the value found at index 1 is
									// written as 2 * 0x10000 = 0x20000; zero is kept for
									// "disable".
									dataValue |= (j + 1) * 0x10000;
									found = true;
									break;
								}
							}
							if (!found)
							{
								stdOP
										.setValues(
												"",
												1,
												5,
												"command_result_invalid_param",
												new String[]
												{ param + "" }, null, null);
								raidcmd.println(stdOP.getOutput());
								try
								{
									device.unLock();
								}
								catch (Exception e)
								{
								}
								return 5;
							}
						}
					}
					catch (AgentException e)
					{
					}
					catch (EIException e)
					{
					}
					catch (NumberFormatException e)
					{
						stdOP.setValues("", 1,
								5,
								"command_result_invalid_param",
								new String[]
								{ param + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						try
						{
							device.unLock();
						}
						catch (Exception e2)
						{
						}
						return 5;
					}
				}
				else
				{
					dataValue |= 0;
				}
			}
			/* -r */
			else if (szCommand[i].equalsIgnoreCase("-r"))
			{
				bReset = true;
			}
			else if (szCommand[i].equalsIgnoreCase("-y"))
			{
				bPrompt = true;
			}
			else
			{
				stdOP.setValues("", 1,
						5, "command_result_invalid_param",
						new String[]
						{ szCommand[i] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				try
				{
					device.unLock();
				}
				catch (Exception e)
				{
				}
				return 5;
			}
		}

		if (szCommand.length < 2)
		{
			stdOP
					.setValues(
							"",
							1,
							3,
							"command_use_help_or_man_for_more_information",
							null, null, null);
			raidcmd.println(stdOP.getOutput());

			try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
			return 3;
		}

		// Only -r or -y without a cache option leaves the mask at 0, and nothing is written.
		if (dataMask > 0)
		{

			SetPageData pageData = new SetPageData();
			pageData.clearPageData();
			pageData.setPageNumber(3,
					1);
			pageData.addDataBlock(1L,
					dataMask, dataValue);
			try
			{
				device.setPageData(pageData);
				/* prompt message */
				if (bReset && !bPrompt)
				{
					PromptMessage prompt = new PromptMessage(raidcmd,
							"Are you sure to reset controller ? (y or n)");
					if (prompt.DoAsk("y", "n"))
					{
						ResetThread m_resetThread = new ResetThread(raidcmd);
						m_resetThread.Tstart();
						try
						{
							// Polls every 500 ms until the reset thread reports it may return; an
							// interrupt leaves status unset.
							while (!m_resetThread.canBeReturn)
							{
								Thread.currentThread().sleep(500);
							}
							status = "command_reset_re_connect_after_ready";
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						status = "command_downlaod_take_effect_after_reset";
					}
				}
				else if (bReset && bPrompt)
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try
					{
						while (!m_resetThread.canBeReturn)
						{
							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}
					catch (Exception e)
					{
					}
				}
				else if (!bReset && bPrompt)
				{
					status = "command_downlaod_take_effect_after_reset";
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					// A mask of 0x70000 or more means sync-period was given, and that change needs
					// no reset note; a smaller mask means only write or access options changed.
					if (dataMask < 0x70000)
						status = "command_downlaod_take_effect_after_reset";
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
				}
			}
			catch (EIException eiEx)
			{
				stdOP
						.setValues("", 1,
								21, "",
								null, null, null);
				raidcmd.println(stdOP.getOutput());
				try
				{
					device.unLock();
				}
				catch (Exception e2)
				{
				}
				return 1;
			}
			catch (AgentException agEx)
			{
				stdOP
						.setValues(
								"",
								1,
								1,
								"command_set_fail_to_set_write_operation_and_cache_sync_period",
								null, null, null);
				raidcmd.println(stdOP.getOutput());
				try
				{
					device.unLock();
				}
				catch (Exception e)
				{
				}
				return 1;
			}

			// An access-pattern change always reports that a reset is needed unless a reset was
			// just done, overriding any status chosen above.
			if (changeOptimize && !bReset)
			{
				status = "command_downlaod_take_effect_after_reset";
			}

		}

		try
		{
			device.unLock();
		}
		catch (Exception e)
		{
		}
		stdOP.setValues("", 1, 0,
				status == null ? "" : status, null, null, null);
		raidcmd.println(stdOP.getOutput());
		return stdOP.getRetCode();

	}

	/**
	 * Changes the password from "password=old,new"; a third argument "isEmbedded=true" skips
	 * comparing the old password with the stored one and keeps the stored one unchanged.
	 */
	private int setControllerPassword(RaidCmd raidcmd, String szCommand[])
	{
		int retCode = 0;

		if (szCommand.length < 1)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand.length > 3)
		{
			return RaidToolLib
					.unknownParamter(
							raidcmd,
							"command_cmd_known_param",
							new String[]
							{ szCommand[2] + "" });
		}

		if (szCommand.length == 1)
		{
			PASSWORD pass = new PASSWORD();
			retCode = pass.getPasswordPrompt(raidcmd);
		}
		else if (szCommand.length > 1)
		{
			boolean isEmbedded = false;

			if (szCommand.length > 2
					&& szCommand[2].toLowerCase().startsWith("isembedded="))
			{
				String tmp = szCommand[2].substring(11).toString();
				if (tmp.toLowerCase().equals("true"))
				{
					isEmbedded = true;
				}
			}
			if (!szCommand[1].toLowerCase().startsWith("password="))
			{
				return RaidToolLib
						.unknownParamter(
								raidcmd,
								"command_cmd_known_param",
								new String[]
								{ szCommand[1] + "" });
			}
			else
			{
				// exactly one comma separates the old and the new password
				if (szCommand[1].length()
						- szCommand[1].replace(",", "").length() != 1)
				{
					return RaidToolLib
							.invalidParamter(
									raidcmd,
									"command_result_invalid_param",
									new String[]
									{ szCommand[1] + "" });
				}

				String oldPass = "";
				String newPass = "";
				String originalPass = "";
				// The 9 characters skipped are "password=". An empty new password
				// ("password=old,") yields one element, leaving newPass as "".
				String[] pwds = szCommand[1].substring(9).split("[,]");
				if (pwds.length >= 1)
				{
					oldPass = pwds[0];
				}
				if (pwds.length >= 2)
				{
					newPass = pwds[1];
				}
				// Only the old password has surrounding quotes removed; the new one is stored as
				// typed.
				if (oldPass.startsWith("\"") && oldPass.endsWith("\"")
						|| oldPass.startsWith("'") && oldPass.endsWith("'"))
				{
					oldPass = oldPass.substring(1, oldPass.length() - 1);
				}
				originalPass = raidcmd.m_strPasswd;
				if (!isEmbedded && !oldPass.equalsIgnoreCase(originalPass))
				{
					return RaidToolLib
							.authenticateFailed(raidcmd,
									"command_incorrect_old_password", null);
				}

				try
				{
					// Locking with the old password is what proves it to the controller; this
					// check runs even when the stored-password comparison is skipped.
					raidcmd.m_device.forceLock(oldPass,
							0);
				}
				catch (Exception ex)
				{
					return RaidToolLib
							.authenticateFailed(raidcmd,
									"command_incorrect_old_password", null);
				}
				try
				{
					raidcmd.m_device.setPassword(
							0, newPass);
					if (!isEmbedded)
						raidcmd.m_strPasswd = newPass;
					// Records the new password under the controller's UID, and also in the session
					// unless isEmbedded is set, so later commands can lock with it.
					RaidToolLib.addPwd(raidcmd.m_device.getUID(), newPass);
				}
				catch (Exception exx)
				{
					return RaidToolLib.Fail(raidcmd);
				}
			}
		}

		stdOP.setValues("", 1, 0, "", null,
				null, null);
		raidcmd.println(stdOP.getOutput());
		return retCode;

	}

	// set password=new change password

	private int setControllerPasswordNoConfirm(RaidCmd raidcmd,
			String szCommand[])
	{
		int retCode = 0;

		if (szCommand.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand.length > 3)
		{
			return RaidToolLib
					.unknownParamter(
							raidcmd,
							"command_cmd_known_param",
							new String[]
							{ szCommand[3] + "" });
		}

		if (szCommand.length == 3)
		{
			if (szCommand[2].toLowerCase().startsWith("password="))
			{
				String oldPass = raidcmd.m_strPasswd;
				String newPass = szCommand[2].substring(9);
				if (newPass.startsWith("\"") && newPass.endsWith("\"")
						|| newPass.startsWith("'") && newPass.endsWith("'"))
				{
					newPass = newPass.substring(1, newPass.length() - 1);
				}
				try
				{
					raidcmd.m_device.forceLock(oldPass,
							0);
				}
				catch (Exception ex)
				{
					return RaidToolLib
							.authenticateFailed(raidcmd,
									"command_incorrect_old_password", null);
				}
				try
				{
					raidcmd.m_device.setPassword(
							0, newPass);
					raidcmd.m_strPasswd = newPass;
					RaidToolLib.addPwd(raidcmd.m_device.getUID(), newPass);
				}
				catch (Exception exx)
				{
					return RaidToolLib
							.Fail(raidcmd, "command_set_password_failed",
									new String[]
									{ "" });
				}
			}
			else
			{
				return RaidToolLib
						.unknownParamter(
								raidcmd,
								"command_cmd_known_param",
								new String[]
								{ szCommand[1] + "" });
			}
		}
		else
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		stdOP.setValues("", 1, 0, "", null,
				null, null);
		raidcmd.println(stdOP.getOutput());
		return retCode;

	}

	/**
	 * Dispatches on the word after the command; unknown words return 5.
	 */
	private int setControllerSetting(RaidCmd raidcmd, String szCommand[])
	{
		int retCode = 0;

		if (szCommand.length <= 1)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand[1].equalsIgnoreCase("name"))
		{
			retCode = setControllerName(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("date"))
		{
			retCode = setControllerDate(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("trigger"))
		{
			retCode = setControllerTrigger(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("parm"))
		{
			retCode = setControllerDiskRaidParams(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("uid"))
		{
			retCode = setControllerUID(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("default"))
		{
			retCode = setControllerDefault(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("redundancy"))
		{
			retCode = setControllerRedundancy(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("timezone"))
		{
			retCode = setControllerTimeZone(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("daylight-saving"))
		{
			retCode = setControllerDayLightSaving(raidcmd, szCommand);
		}
		else
		{
			stdOP.setValues("", 1,
					5, "command_result_invalid_param",
					new String[]
					{ szCommand[1] + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			retCode = 5;
		}
		return retCode;
	}

	/**
	 * Restores controller NVRAM to factory defaults after confirmation unless -y is given, then
	 * optionally resets with -r; -y also skips the reset confirmation.
	 */
	private int setControllerDefault(RaidCmd raidcmd, String szCommand[])
	{
		boolean skipPrompt = false;
		boolean bReset = false;
		int retCode = 0;
		String status = null;

		if (szCommand.length >= 3)
		{
			for (int i = 2; i < szCommand.length; i++)
			{
				if (szCommand[i].equalsIgnoreCase("-r"))
				{
					bReset = true;
				}
				if (szCommand[i].equalsIgnoreCase("-y"))
				{
					skipPrompt = true;
				}
			}
		}
		if (szCommand.length < 3 || !skipPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to restore NVRAM of controller to default ? (y or n)");
			if (!prompt.DoAsk("y", "n"))
			{
				stdOP.setValues("", 1,
						17, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}

		try
		{
			raidcmd.m_device
					.miscRestoreFactoryDefault(18);
			// prompt message

			if (bReset && !skipPrompt)
			{
				PromptMessage prompt = new PromptMessage(raidcmd,
						"Are you sure to reset controller ? (y or n)");
				if (prompt.DoAsk("y", "n"))
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try
					{
						while (!m_resetThread.canBeReturn)
						{
							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					status = "command_downlaod_take_effect_after_reset";
				}

			}
			else if (bReset && skipPrompt)
			{
				ResetThread m_resetThread = new ResetThread(raidcmd);
				m_resetThread.Tstart();
				try
				{
					while (!m_resetThread.canBeReturn)
					{
						Thread.currentThread().sleep(500);
					}
					status = "command_reset_re_connect_after_ready";
				}
				catch (Exception e)
				{
				}
			}
			else if (!bReset && skipPrompt)
			{
				status = "command_downlaod_take_effect_after_reset";
			}
			else
			{
				status = "command_downlaod_take_effect_after_reset";
			}
			stdOP.setValues("", 1, 0,
					status == null ? "" : status, null, null, null);
			raidcmd.println(stdOP.getOutput());

		}
		catch (Exception ex)
		{
			stdOP
					.setValues("", 1,
							1,
							"command_set_fail_to_restore_nvram_to_default",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		return retCode;
	}

	/**
	 * Sets the controller unique ID from a hexadecimal argument; -y skips both confirmations and
	 * -r resets afterwards.
	 */
	private int setControllerUID(RaidCmd raidcmd, String szCommand[])
	{
		Device device = raidcmd.m_device;
		int retCode = 0;
		boolean bPrompt = false;
		boolean bReset = false;
		String status = null;

		if (szCommand.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand.length > 5)
		{
			return RaidToolLib
					.invalidParamter(
							raidcmd,
							"command_result_invalid_param",
							new String[]
							{ szCommand[5] + "" });
		}
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();
		pageData.setPageNumber(1,
				8);
		for (int i = 3; i < szCommand.length; i++)
		{
			if (szCommand[i].equalsIgnoreCase("-y"))
			{
				bPrompt = true;
			}
			if (szCommand[i].equalsIgnoreCase("-r"))
			{
				bReset = true;
			}
		}

		int v = -1;

		try
		{
			// the unique ID is given in hexadecimal
			v = Integer.parseInt(szCommand[2], 16);
		}
		catch (NumberFormatException ex)
		{
			return RaidToolLib
					.invalidParamter(
							raidcmd,
							"command_result_invalid_param",
							new String[]
							{ szCommand[2] + "" });
		}

		// 1048575 is 0xFFFFF, so at most five hex digits are accepted; parseInt already rejects a
		// leading minus through the range check.
		if (v < 0 || v > 1048575)
		{
			stdOP
					.setValues("", 1,
							5,
							"command_set_uid_range_is_exceeded",
							new String[]
							{ szCommand[2] + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		if (!bPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to set controller unique ID to "
							+ szCommand[2] + " ? (y or n)");
			if (!prompt.DoAsk("y", "n"))
			{
				stdOP.setValues("", 1,
						17, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}

		// Writes the ID as a 4-byte block at offset 0 of block 9 in page 1, subpage 8.
		pageData.addDataBlock(9L, 0L,
				4L, v);

		try
		{
			device.setPageData(pageData);
			/* prompt message */
			if (bReset && bPrompt)
			{
				ResetThread m_resetThread = new ResetThread(raidcmd);
				m_resetThread.Tstart();
				try
				{
					while (!m_resetThread.canBeReturn)
					{
						Thread.currentThread().sleep(500);
					}
					status = "command_reset_re_connect_after_ready";
				}
				catch (Exception e)
				{
				}
			}
			else if (bReset && !bPrompt)
			{
				PromptMessage prompt = new PromptMessage(raidcmd,
						"Are you sure to reset controller ? (y or n)");
				if (prompt.DoAsk("y", "n"))
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try
					{
						while (!m_resetThread.canBeReturn)
						{
							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					status = "command_downlaod_take_effect_after_reset";
				}
			}
			else
			{
				status = "command_downlaod_take_effect_after_reset";
			}

			String remoteMsg = "";
			try
			{
				// Re-reads host and remote extent data so a warning can be shown when other
				// subsystems refer to this controller by its old ID; a failure here is ignored and
				// no warning is shown.
				device.initAllExtendedHostInfo();
				device.initRemoteMediaExtents();
			}
			catch (Exception ex)
			{
			}
			ArrayList remoteParts = device.dataManager
					.getEIObjects(41);

			if (remoteParts.size() > 0)
			{
				RemoteMediaExtent mediaID = (RemoteMediaExtent) remoteParts
						.get(0);
				if (mediaID.isBAT())
				{
					remoteMsg = "remote assignment was found in specific replication pair of subsystem, please re-assgin related partitions from remote subsystems!";
				}
				else
				{
					remoteMsg = "LD from another subsystem was found, please re-assgin related LD from remote subsystems!";
				}

			}
			stdOP.setValues("", 1, 0,
					status == null ? "" : status, new String[]
					{ remoteMsg }, null, null);
			raidcmd.println(stdOP.getOutput());
		}
		catch (EIException eiEx)
		{
			stdOP
					.setValues("", 1,
							21, "",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
		catch (AgentException agEx)
		{
			stdOP
					.setValues("", 1,
							1,
							"command_set_fail_to_configure_controller_uid",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		return retCode;
	}

}
