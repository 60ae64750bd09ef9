package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handlers for the agent's "set" sub-commands; each returns the numeric code it reports through
 * stdOP, with 0 meaning success.
 */
public class SET implements ICommand
{
	StdOutput stdOP = null;
	
	/**
	 * Sets name and comment of a snapshot set: cmds[2] is the name, optionally wrapped in matching
	 * double or single quotes, followed by up to two tokens, "comment=..." and "ssid=<hex>".
	 */
	private int setBASNameComment(RaidCmd cmd, String[] cmds)
	{
		if(cmds.length < 3)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			cmd.println(stdOP.getOutput());
			return 3;
		}
		
		if(cmds.length > 5)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + cmds[5]}, null, null);
			cmd.println(stdOP.getOutput());
			return 5;
		}
		long ssid = 0;
		String name = "";
		String comment = "";
		// A name is required, so a first argument that is itself one of the option keys is
		// rejected with the usage message.
		if(!cmds[2].startsWith("comment=") && !cmds[2].startsWith("ssid="))
		{
			if(cmds[2].startsWith("\"") && cmds[2].endsWith("\""))
			{
				name = cmds[2].substring(1, cmds[2].length()-1);
			}
			else if(cmds[2].startsWith("'") && cmds[2].endsWith("'"))
			{
				name = cmds[2].substring(1, cmds[2].length()-1);
			}
			else
			{
				name = cmds[2];
			}
			
			for(int j = 3; j < cmds.length; j++)
			{
				if(cmds[j].startsWith("comment="))
				{
					comment = cmds[j].substring(8);
					if(comment.startsWith("\"") && comment.endsWith("\""))
					{
						comment = comment.substring(1, comment.length() - 1);
					}
					else if(comment.startsWith("'") && comment.endsWith("'"))
					{
						comment = comment.substring(1, comment.length() - 1);
					}
	            }
	            else if(cmds[j].startsWith("ssid="))
	            {
	            	try
	            	{
	            		// ssid is parsed as hexadecimal, so "ssid=1A" selects set 26.
	            		ssid = Long.valueOf(cmds[j].substring(5),16).longValue();
	            	}
	            	catch(NumberFormatException nfe)
	            	{
	            		stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + cmds[j]}, null, null);
	        			cmd.println(stdOP.getOutput());
	        			return 5;
	            	}
	            }
	            else
	            {
	            	stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + cmds[j]}, null, null);
	        		cmd.println(stdOP.getOutput());
	        		return 5;
	            }
	        }
			// Both limits are checked after quote stripping; a quoted 34-character token holds a
			// 32-character name and passes.
			if(name.length() > 32)
			{
				stdOP.setValues("", 1, 5, "command_set_snapshot_name_too_long", new String[]{"" + name}, null, null);
				cmd.println(stdOP.getOutput());
				return 5;
			}
			if(comment.length() > 32)
			{
				stdOP.setValues("", 1, 5, "command_set_snapshot_comment_too_long", new String[]{"" + comment}, null, null);
				cmd.println(stdOP.getOutput());
				return 5;
			}
			ArrayList<BAS> BASs = cmd.m_device.dataManager.getEIObjects(22);
			
			// Without an explicit ssid the target is implied only when exactly one set exists;
			// zero or several sets fail with code 20.
			if(ssid == 0)
			{
				if(BASs.size() != 1)
				{
					stdOP.setValues("", 1, 20, "command_set_snapshot_ss_fail_noss", null, null, null);
					cmd.println(stdOP.getOutput());
					return 20;
				}
				else
				{
					ssid = BASs.get(0).getBASUid();
				}
			}
			boolean NotFound = true;
			BAS bas = null;
			for(int i = 0; i < BASs.size(); i++)
			{
				if(BASs.get(i).getBASUid() == ssid)
				{
					NotFound = false;
					bas = BASs.get(i);
					break;
				}
			}
			if(NotFound)
			{
				// The id is echoed in upper-case hex, matching the form the user typed.
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{"" + Long.toHexString(ssid).toUpperCase()}, null, null);
				cmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			
			try
			{
				bas.setName(name);
				bas.setComment(comment);
				
				stdOP.setValues("", 1, 0, "", null, null, null);
				cmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			catch(Exception ex)
			{
				stdOP.setValues("", 1, 1, "", null, null, null);
				cmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
		else
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			cmd.println(stdOP.getOutput());
			return 3;
		}
	}
	
	/**
	 * Rolls the virtual volume back to the snapshot image whose hex id is cmds[2]; an optional
	 * fourth token "-y" skips the confirmation prompt.
	 */
	private int setBATRollback(RaidCmd cmd, String[] cmds)
	{
		boolean debug = false;
		long siid = -1;
		if(cmds.length < 3)
		{
			return RaidToolLib.noRequiredParamter(cmd);
		}
		
		if(cmds.length > 4)
		{
			return RaidToolLib.invalidParamter(cmd ,"command_result_invalid_param",new String[]{"" + cmds[4]});
		}
		
		try
		{
			siid = Long.parseLong(cmds[2], 16);
		}
		catch(Exception e)
		{
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",new String[]{"" + cmds[2]});
		}
		
		boolean prompt = true;
		if(cmds.length == 4)
		{
			if(cmds[3].equalsIgnoreCase("-y"))
			{
				prompt = false;
			}
			else
			{
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",new String[]{"" + cmds[3]});
			}
		}
		
		Device device = cmd.m_device;
		
		try
		{
			// Failures while loading device objects are ignored, so the lookup below may simply
			// find nothing and report a missing image.
			device.initAllSASAndBASAndBAT();
			device.initAllSMSAndSMP();
			device.initAllHostLuns();
		}
		catch(Exception ex)
		{
		}
		
		BAT bat = device.getVirtualSnapshotObject(siid);
		
		if(bat == null)
		{
			return RaidToolLib.notExist(cmd, "command_remove_snapshot_image_specified_not_find",new String[]{"" + cmds[2]});
		}
		
		BAS basForSI = bat.getOwnBAS();
		ArrayList BATList = basForSI.getBelongSI();
		// Images after this one in the owning set, taken from index+1 onward; these are the ones
		// deleted before the rollback.
		ArrayList<BAT> delBATList = basForSI.getBelongSIFromIndex(bat.getIndexOfBAT() + 1);
		if(basForSI.getOwnVV().getOwnBAS().isCloudVolume())
		{
			return RaidToolLib.invalidStatus(cmd,"command_si_cannot_rollback_cloud",null);
		}
		if(basForSI.getOwnVV().getOwnBAS().isDeduplicationVolume())
		{
			return RaidToolLib.invalidStatus(cmd,"command_si_cannot_rollback_dedup",null);
		}
		// Operation 4 is checked here for the selected image; any code not listed falls through
		// and the rollback proceeds.
		int code = bat.getCodeOfCanDoOp(4);
		switch(code)
		{
		case 32:
			return RaidToolLib.invalidStatus(cmd,"command_volume_pair_count_has_reached_lv_limit",null);
		case 33:
			return RaidToolLib.invalidStatus(cmd,"command_target_volume_count_has_reached_source_volume_limit",null);
		case 6:
			return RaidToolLib.invalidStatus(cmd,"command_rollback_is_in_progress",null);
		case 7:
			return RaidToolLib.invalidStatus(cmd,"command_partition_has_mapped_to_host",null);
		case 16:
			return RaidToolLib.invalidStatus(cmd,"command_partition_has_allocated_for_target_volume_set",null);
		case 9:
			return RaidToolLib.invalidStatus(cmd,"command_partition_has_allocated_for_source_volume_set",null);
		case 25:
			return RaidToolLib.invalidStatus(cmd,"command_source_volume_count_has_reached_lv_limit",null);
		case 8:
			return RaidToolLib.invalidStatus(cmd,"command_images_have_mapped_and_activated_time_is_larger_than_selected_one",null);
		default:
		}
				
		// the images taken after the selected one are deleted by the rollback, so each must be deletable
		for(BAT tmpBat : delBATList)
		{
			if(tmpBat.isMapped())
			{
				return RaidToolLib.invalidStatus(cmd,"command_si_taken_after_target_are_mapped_to_host",null);
			}
			
			// The rollback pair on each later image is removed before its deletability is checked
			// with operation 2, where only code 1 allows continuing.
			tmpBat.deleteRollbackSMP();
			
			code = 1;
			code = tmpBat.getCodeOfCanDoOp(2);
			switch(code)
			{
			case 1:
				break;
			case 6:
				return RaidToolLib.invalidStatus(cmd,"command_rollback_is_in_progress",null);
			case 2:
				return RaidToolLib.invalidStatus(cmd,"command_snapshot_image_has_mapped_to_host",new String[]{"" + cmds[2]});
			case 34:
				return RaidToolLib.invalidStatus(cmd,"command_si_is_the_source_of_pair",new String[]{"" + cmds[2]});
			default:
				return RaidToolLib.Fail(cmd);
			}
		}
		
		
		if(prompt)
		{
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			tmp.add(bat);
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);
			cmd.println(SHOW.getSIOutput(cmd,devices, tmp, false).getOutput());
			PromptMessage prompt2 = new PromptMessage(cmd,"Are you sure to rollback to this SI? (y or n)");
			if(!prompt2.DoAsk("y","n"))
			{
				return RaidToolLib.userAbort(cmd);
			}
		}
		SMP smp = null;
		SMS destSMS = null;
		SMS srcSMS = null;
		
		try
		{
			// delete the images taken after the selected one and wait until the device reports completion
			try
			{
				if( delBATList.size() > 0)
				{
					device.setDelMultiplePercentComplete(0);
					// The full image list and the sub-list to delete are both passed; progress is
					// then polled every 1.5 seconds until it reads exactly 100, with no upper
					// bound on the wait.
					device.deleteMultipleObjects(bat.getSASUid(), bat.getBASUid(), 18, BATList, delBATList, false);
					int count = 0;
					while(count != 100)
					{
						try
						{
							Thread.sleep(1500);
						}
						catch(Exception e)
						{
						}
						count = device.getDelMultiplePercentComplete();
					}
				}
			}
			catch(AgentException e)
			{
				if(debug) e.printStackTrace(System.out);
			}
			catch(EIException e)
			{
				if(debug) e.printStackTrace(System.out);
			}
			
			BAT vv = bat.getOwnVirtualVol();
			
			vv.deleteRollbackSMP();
			
			// Source and destination sessions are reused when they already exist, otherwise
			// created and polled every 250 ms while their create state is still 0.
			destSMS = device.getSMSByBATUid(vv.getBATUid());
			if(destSMS == null)
			{
				try
				{
					destSMS = device.createAndGetSMS(vv.getSASUid(), vv.getBATUid(), 0,0,0);
					while(destSMS.getCreateDeletState() == 0)
					{
						Thread.sleep(250);
						device.refreshEIObjectData(destSMS);
					}
				}
				catch(Exception e)
				{
					if(debug) e.printStackTrace(System.out);
				}
			}
			srcSMS = device.getSMSByBATUid(bat.getBATUid());
			if(srcSMS == null)
			{
				try
				{
					srcSMS = device.createAndGetSMS(bat.getSASUid(), bat.getBATUid(), 0,0,0);
					while(srcSMS.getCreateDeletState() == 0)
					{
						Thread.sleep(250);
						device.refreshEIObjectData(srcSMS);
					}
				}
				catch(Exception e)
				{
					if(debug) e.printStackTrace(System.out);
				}
			}
			
			Thread.sleep(1000);
			
			// If session creation failed above, srcSMS or destSMS can still be null here, and the
			// resulting exception is reported as a generic rollback failure.
			smp = device.createAndGetSMP(srcSMS.getSMSUid(), destSMS.getSMSUid(), "Rollback from CLI");
			
			RaidToolLibVirtual.isSMPCreateComplete(smp);
			
			// The pair is created first and must finish creating before op 2 is set on it.
			smp.setOp(2);
		}
		catch(Exception ex)
		{
			if(ex instanceof SnapshotException)
			{	
				// These four statuses map to specific messages; a SnapshotException with any other
				// status matches none of the branches, so execution continues past the catch and
				// returns success.
				if(((SnapshotException)ex).status == 0xFFFE)
				{
					return RaidToolLib.Fail(cmd,"command_filter_driver_not_install_or_running_may_cause_data_inconsistence",null);
				}
				else if(((SnapshotException)ex).status == 0xFFFD)
				{
					return RaidToolLib.Fail(cmd,"command_flush_file_system_failed",null);
				}
				else if(((SnapshotException)ex).status == 0xFFFC)
				{
					return RaidToolLib.Fail(cmd,"command_fie_system_has_locked",null);
				}
				else if(((SnapshotException)ex).status == 0xFFFB)
				{
					return RaidToolLib.Fail(cmd,"command_flush_system_timeout",null);
				}
			}
			else if(ex instanceof DBFlushException)
			{
				return RaidToolLib.Fail(cmd,"command_db_flush_exception",new String[]{((DBFlushException)ex).getErrorStr() + ""});
			}
			else
			{
				if(debug) ex.printStackTrace(System.out);
				return RaidToolLib.Fail(cmd,"command_rollback_command_failed",null);
			}
		}
		finally
		{
			try
			{
				// Runs even on failure; when smp was never assigned the call throws and is
				// swallowed, so the label is set only on a created pair.
				smp.setAttribute(dataServiceCode.virtualObjAttribute[9], "Rollback:" + smp.getSMPIdString());
			}
			catch(Exception ex)
			{
				if(debug) ex.printStackTrace(System.out);
			}
		}
		
		// The set and its images are refreshed only in init mode so that later commands in the
		// same session see the post-rollback state.
		if(cmd.getCLIMode().isInit())
		{
			try
			{
				basForSI.refreshData();
				
				BATList = basForSI.getBelongSI();
				
				Iterator iBATs = BATList.iterator();
				BAT iBat;
				while(iBATs.hasNext())
				{
					iBat = (BAT)iBATs.next();
					iBat.refreshData();
				}
			}
			catch(AgentException ex)
			{
				
			}
			catch(EIException ex)
			{
				
			}
		}
		
		return RaidToolLib.Successful(cmd);
	}
}
