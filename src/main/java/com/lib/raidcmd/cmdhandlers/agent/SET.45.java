package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import tool.Tool;

public class SET implements ICommand
{
	StdOutput stdOP;

	/**
	 * Usage: arguments 2 to 5 are start date, start time, end date and end time, then an optional
	 * offset=<minutes>. The return value is 0 on success, 3 or 5 on a bad argument, or the result
	 * of the RaidToolLib helper.
	 */
	private int setControllerDayLightSaving(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;

		int ret = 0;

		// Date and time arguments are read up to index 5, but only 4 are required, so a shorter
		// call throws ArrayIndexOutOfBoundsException from the first try block. The catch there
		// answers it as a non-numeric value.
		if (arrayParms.length < 4)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		int nStartMonth = 0, nStartWeek = 0, nStartDay = 0, nStartHour = 0, nStartMin = 0;
		// These start and end fields are never read; only the second counts below go to the
		// device.
		int nEndMonth = 0, nEndWeek = 0, nEndDay = 0, nEndHour = 23, nEndMin = 59;
		// -1 means no offset was given and selects the 24-byte record; an offset of 0 or more
		// selects the 36-byte one.
		int nDaylightOffset =-1;
		long startsecs1 = 0, startsecs2 = 0;
		long endsecs1 = 0, endsecs2 = 0;
                final long defaultTime;

                // Computed before any argument is checked; it is used only when no offset is
                // given, to turn the start into a relative value.
                defaultTime = setControllerDateYYYYMMDD(raidcmd,"19700101");
		try
		{
			// The format check runs before the length check, so it sees the raw argument first;
			// anything over 8 characters is refused.
			if (  !CheckDateYYYYMMDD(arrayParms[2]) || arrayParms[2].length() > 8  )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[] { arrayParms[2] + "" });
			}
			startsecs1 = setControllerDateYYYYMMDD(raidcmd,arrayParms[2]);
			if( startsecs1 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[] { arrayParms[2] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[2] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[2] + ""});
		}
		try
		{
			if (  !CheckDateHHMM(arrayParms[3]) || arrayParms[3].length() > 4 )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[3] + "" });
			}
			// The HHMM argument gets "00" appended so the HHMMSS parser can read it as whole
			// minutes.
			startsecs2 = setControllerDateHHMMSS(arrayParms[3]+"00");
			if( startsecs2 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[3] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[3] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[3] + ""});
		}
		try
		{
			if (  !CheckDateYYYYMMDD(arrayParms[4]) || arrayParms[4].length() > 8  )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[] { arrayParms[4] + "" });
			}
			endsecs1 = setControllerDateYYYYMMDD(raidcmd,arrayParms[4] );
			if( endsecs1 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[] { arrayParms[4] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[4] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[4] + ""});
		}
		try
		{
			if (  !CheckDateHHMM(arrayParms[5]) || arrayParms[5].length() > 4 )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[5] + "" });
			}
			endsecs2 = setControllerDateHHMMSS(arrayParms[5] + "00");
			if( endsecs2 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[5] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[5] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[5] + ""});
		}




		for (int iLoop = 6; iLoop < arrayParms.length; ++iLoop)
		{
			// A later offset= argument replaces an earlier one, and arguments without this prefix
			// are skipped. A value that is not a number throws NumberFormatException, since this
			// parse sits outside the try blocks.
			if (arrayParms[iLoop].startsWith("offset="))
			{
				String tmp = arrayParms[iLoop].substring(7);
				nDaylightOffset = Integer.parseInt(tmp);

				// offset is given in minutes and must be a multiple of 15
				if(nDaylightOffset%15 !=0 )
					return RaidToolLib.Fail(raidcmd);
				else
					nDaylightOffset = nDaylightOffset / 15;

			}
		}
		// Each bound is the date seconds plus the time-of-day seconds, so equal start and end
		// passes and only a strictly later start is refused.
		if((startsecs1+startsecs2) > (endsecs1+endsecs2) )
		{
			// end time is smaller than start time		
			return RaidToolLib.invalidParamter(raidcmd, "command_startTime_later_endTime", null);
		}

		// each entry is written as index, mask and value, 4 bytes apiece
		if (nDaylightOffset > -1)
		{
			// The offset record uses index 2, start index 3 and end index 4, giving 3 entries of
			// 12 bytes, 36 in all.
			int param_index = 2;	int param_start = 0;
			// This is the offset in 15-minute steps, for example 60 minutes is sent as 4.
			long param_value = nDaylightOffset;
			byte[] data = new byte[36];
			Tool.setValue(data, param_index, param_start+ 0, 4);
			Tool.setValue(data, param_start, param_start+ 4, 4);
			Tool.setValue(data, param_value, param_start+ 8, 4);
			param_index = 3;	param_start = 0;
			param_value = startsecs1 + startsecs2;
			Tool.setValue(data, param_index, param_start+ 12, 4);
			Tool.setValue(data, param_start, param_start+ 16, 4);
			Tool.setValue(data, param_value, param_start+ 20, 4);
			param_index = 4;	param_start = 0;
			param_value = endsecs1 + endsecs2;
			Tool.setValue(data, param_index, param_start+ 24, 4);
			Tool.setValue(data, param_start, param_start+ 28, 4);
			Tool.setValue(data, param_value, param_start+ 32, 4);

			try
			{
				device.setDayLightSavingsTimeNewVersion(data);
			}
			catch (EIException eiEx)
			{
				RaidToolLib.printDbg("EI Exception: " + eiEx.toString(), eiEx);
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
			catch (AgentException agEx)
			{
				RaidToolLib.printDbg("Agent Exception: " + agEx.toString(), agEx);
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
		}
		else
		{
			int param_index = 3;
			int param_start = 0;
			// When no offset is given, the start is sent relative to the value returned for
			// 19700101, while the end is sent as is.
			long param_value = ((startsecs1+startsecs2) - defaultTime);
			// Without an offset only indexes 3 and 4 are sent, so the buffer holds 2 entries of 12
			// bytes, 24 in all.
			byte[] data = new byte[24];
			Tool.setValue(data, param_index, param_start + 0, 4);
			Tool.setValue(data, param_start, param_start + 4, 4);
			Tool.setValue(data, param_value, param_start + 8, 4);
		
			param_index = 4;
			param_start = 0;
			param_value = (endsecs1+endsecs2);
			Tool.setValue(data, param_index,  param_start + 12, 4);
			Tool.setValue(data, param_start,  param_start + 16, 4);
			Tool.setValue(data, param_value,  param_start + 20, 4);


			try
			{
				device.setDayLightSavingsTimeNewVersion(data);
			}
			catch (EIException eiEx)
			{
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
			catch (AgentException agEx)
			{
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
		}

		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		// Done only after the device accepted the record, so a failed call leaves the date format
		// as it was.
		raidcmd.m_device.initDateFmt(); 
		return ret;
	}
	/**
	 * Arguments 3 and 4 are comma lists paired by position, so they must have the same length.
	 * Every index is checked against the member count before any status is sent, so one bad index
	 * sends nothing.
	 */
	private int setLDMstatus(RaidCmd raidcmd, String[] arrayParms)
	{
		Device dev = raidcmd.m_device;
		if(arrayParms.length>5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<5)
			return RaidToolLib.noRequiredParamter(raidcmd);

		int devID = dev.deviceID;
		// The drive ID is read as hexadecimal; here a non-numeric value is not caught and throws.
		int ldID=Integer.parseInt(arrayParms[2],16);
		LogicalDrive ld=dev.getLDObject(ldID);
		String p = arrayParms[3];
		String memIndexStr[] = p.split(",");
		int[] memIndex=new int[memIndexStr.length];
		for(int i=0;i<memIndexStr.length;i++)
			try
			{
				memIndex[i] = Integer.parseInt(memIndexStr[i]);
			}
			catch(NumberFormatException nex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { memIndexStr[i]+"" });
			}
		p = arrayParms[4];
		String memStatusStr[] = p.split(",");
		int[] status=new int[memStatusStr.length];
		for(int i=0;i<memStatusStr.length;i++)
			try
			{
				status[i] = Integer.parseInt(memStatusStr[i]);
			}
			catch(NumberFormatException nex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { memStatusStr[i]+"" });
			}

		// The lookup is checked only after both lists are parsed, so a parse error is reported
		// before a missing drive.
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});
		if(memIndex.length!=status.length)
			return RaidToolLib.notExist(raidcmd, "command_result_invalid_param", new String[]{""});
		// Each index i needs size at least i+1, so the valid range is 0 to size-1.
		for(int i=0;i<memIndex.length;i++)
			if(ld.getMemberDisk().size()<memIndex[i]+1)
				return RaidToolLib.invalidParamter(raidcmd, "command_memberIndex_outofbound",new String[]{memIndex[i]+""});

		// Statuses are sent one by one and the loop stops at the first failure, leaving earlier
		// members already changed.
		for(int i=0;i<memIndex.length;i++)
			try
			{
				dev.getAgent().setLDMemberStatus(devID,ld.getLogicalDriveID(),memIndex[i],status[i]);
			}
			catch (Exception e)
			{
				RaidToolLib.printDbg("Exception:" + e.toString(),e);
				return RaidToolLib.Fail(raidcmd);
			}
		return RaidToolLib.Successful(raidcmd);
	}
	/**
	 * Arguments are the drive ID in hexadecimal, the member index, and the SCSI ID of a disk that
	 * is already a member of that drive.
	 */
	private int setLDMorder(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		int memIndex;
		int diskSCI;
		if(arrayParms.length>5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<5)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
			memIndex=Integer.parseInt(arrayParms[3]);
			diskSCI=Integer.parseInt(arrayParms[4]);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}

		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});
		ArrayList<Disk> MemDisks = ld.getMemberDisk();
		// This test refuses index size-1 as well, so only 0 to size-2 get through.
		if(MemDisks.size()<=memIndex+1)
			return RaidToolLib.invalidParamter(raidcmd, "command_memberIndex_outofbound",new String[]{memIndex+""});

		boolean checkDiskExist=false;
		for(Disk disk:MemDisks)
			if(disk.getScsiID()==diskSCI)
				checkDiskExist=true;
		if(!checkDiskExist)
			return RaidToolLib.invalidParamter(raidcmd, "command_member_diskIndex_notExist",new String[]{diskSCI +""});
		try
		{
			dev.getAgent().setLDMemberOrder(devID,ld.getLogicalDriveID(),diskSCI,memIndex);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setLDStatus(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		int setValue;
		if(arrayParms.length>4)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<4)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
			setValue=Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}
		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});

		try
		{
			dev.getAgent().setLDStatus(devID,ld.getLogicalDriveID(),setValue);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setLDrestart(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		if(arrayParms.length>3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[3]+"" });
		if(arrayParms.length<3)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}
		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});

		try
		{
			dev.getAgent().setLDRestart(devID,ld.getLogicalDriveID());
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setLDconfig(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		if(arrayParms.length>3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[3]+"" });
		if(arrayParms.length<3)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}
		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});

		try
		{
			dev.getAgent().setLDWriteConfig(devID,ld.getLogicalDriveID());
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setBadDisk(RaidCmd raidcmd, String[] arrayParms)
	{
		String ONOFF="";
		// The switch word is argument 1, unlike the other commands here, which start at argument
		// 2.
		if(arrayParms.length>2)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[2]+"" });
		if(arrayParms.length<2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		int onOff=-1;
		try
		{
			ONOFF=arrayParms[1];
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}

		// Only "off" is sent, as 1; "on" is refused just like any unknown word.
		if(ONOFF.equalsIgnoreCase("on"))
			return RaidToolLib.invalidParamter(raidcmd, ONOFF);
		else if(ONOFF.equalsIgnoreCase("off"))
			onOff=1;
		else
			return RaidToolLib.invalidParamter(raidcmd, ONOFF);

		try
		{
			dev.getAgent().setBadDisk(devID,onOff);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setDiskPower(RaidCmd raidcmd, String[] arrayParms)
	{
		String ONOFF="";
		int diskIndex;
		if(arrayParms.length>4)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<4)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		int onOff=-1;
		// Object list 11 is read here and cast to Disk below.
		ArrayList disks = dev.dataManager.getEIObjects(11);
		try
		{
			ONOFF=arrayParms[2];
			diskIndex=Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}

		boolean found=false;
		// The disk must appear in the device's disk list; only then is the word on/off checked.
		for(Object obj:disks)
		{
			Disk disk=(Disk)obj;
			if(disk.getScsiID()==diskIndex)
			{
				found=true;
				break;
			}
		}
		if(!found)
			return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{"disk "+diskIndex});

		// Power on is sent as 2 and off as 0.
		if(ONOFF.equalsIgnoreCase("on"))
			onOff=2;
		else if(ONOFF.equalsIgnoreCase("off"))
			onOff=0;
		else
			return RaidToolLib.invalidParamter(raidcmd, ONOFF);

		try
		{
			dev.getAgent().setDiskPower(devID,onOff,diskIndex);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}

};
