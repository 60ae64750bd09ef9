package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * CREATE command handler.
 */

public class CREATE implements ICommand {
	
	StdOutput stdOP;
	
	/**
	 * Create Schedule Task handler.
	 * 
	 * @param raidcmd Command input data transfer object.
	 * @return decoded result from the executor of command handler
	 */
	private int CreateScheduleTask(RaidCmd raidcmd, String[] arrayParms) {
		// The overall shape is CREATE <kind> <period> <date/day> <time> <object> scan [options]
		// [targets]. Fewer than 7 tokens cannot hold a full task, and more than 11 is rejected
		// naming the first extra token.
		if(arrayParms.length < 7)
			return RaidToolLib.noRequiredParamter(raidcmd);	
		else if(arrayParms.length > 11)
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[11],});
        
    	Device device = raidcmd.m_device; 
    	int[] vPeriod = null, vPriority = null;
    	long ctlrDateInMilliSec = 0;
    	int tz = 0;
    	// Element 1 of the controller time is its time-zone offset. If reading it fails, the
    	// offset stays 0, so the zone becomes GMT plus a zero offset.
    	try{tz = (Integer) raidcmd.m_device.getTime().get(1);}
    	catch(AgentException | EIException aee){}
    	final String tz1 = "GMT" + SHOW.getTimeZoneString(tz);
    	try
    	{
    		device.initAllDisks();
            device.initAllLogicalDrives();
    		vPeriod = device.getScheduleValueList(20);
    		vPriority = device.getScheduleValueList(12);
    		// Controller time element 0 is in seconds. If any of this fails, ctlrDateInMilliSec
    		// stays 0, vPeriod and vPriority stay null, and the daily and weekly loops below would
    		// throw on them.
    		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(tz1));
            cal.setTimeInMillis(((Long)raidcmd.m_device.getTime().get(0))*1000);
            ctlrDateInMilliSec = cal.getTimeInMillis();
    	}
    	catch(Exception ex){}
        
        int idx = 0;
    	int period = 0;
    	long startDate = 0;
        	
        // The period keyword decides where the time token is: daily uses [2], weekly uses [3] with
        // the weekday in [2], and once uses [2]=YYYYMMDD and [3]=HHMM. idx records the last token
        // consumed.
        if (!arrayParms[1].equalsIgnoreCase("once")) {

            if(arrayParms[1].equalsIgnoreCase("daily")) {
            	period = 86400;
            	if(arrayParms[2].length() != 4)
            	{
            		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            	}
            	else
            	{
            		try
            		{
            			// parseInt rejects non-digits before CheckDateHHMM validates the hour and
            			// minute range.
            			Integer.parseInt(arrayParms[2]);
            			if(!SET.CheckDateHHMM(arrayParms[2]))
                	   		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            		}
                	catch(NumberFormatException nfe)
                	{
                		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
                	}
            		// Builds today's date as YYYYMMDD in the controller's zone, zero-padding month
            		// and day, so it can be joined with the HHMM argument.
            		Calendar ctlrCal = Calendar.getInstance(TimeZone.getTimeZone(tz1));
    	            ctlrCal.setTimeInMillis(ctlrDateInMilliSec);
    	            String mm = String.valueOf((ctlrCal.get(Calendar.MONTH)+1));
    	            String dd = String.valueOf(ctlrCal.get(Calendar.DAY_OF_MONTH));
    	            String dateToday = String.valueOf(ctlrCal.get(Calendar.YEAR)) +
    						(mm.length() < 2 ? "0"+mm : mm) +
    						(dd.length() < 2 ? "0"+dd : dd);
                	startDate = SET.setControllerDateYYYYMMDDHHMM(raidcmd, dateToday, arrayParms[2]);
                	// If the HHMM time has already passed on the controller's clock today, the
                	// first run moves to tomorrow. startDate is in seconds and ctlrDateInMilliSec
                	// in milliseconds, so the latter is divided by 1000.
                	if(startDate <= (ctlrDateInMilliSec/1000))
                		startDate += 86400;
            	}
            	
            	// Replaces the period in seconds with its position in the controller's value list,
            	// counted from index 5 as 1. If no entry matches, period stays at 86400 seconds.
            	for(int i = 5; i < vPeriod.length; i++)
            	{
            		if(period == vPeriod[i])
            		{
            			period = i - 4;
            		}
            	}
            	idx = 3;
            } 
            else if (arrayParms[1].equalsIgnoreCase("weekly")){
            	period = 604800;
            	if(arrayParms[3].length() != 4)
            	{
            		stdOP.setValues("", 1, 3, "command_weekly", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 3;
            	}
            	else
            	{
            		try
            		{
            			Integer.parseInt(arrayParms[3]);
            			if(!SET.CheckDateHHMM(arrayParms[3]))
                	   		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
            		}
                	catch(NumberFormatException nfe)
                	{
                		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
                	}
                	int weekday = 0;
                	try
                	{
                		weekday = Integer.parseInt(arrayParms[2]);
                		if(!((weekday >= 1) && (weekday <= 7)))
                			return RaidToolLib.invalidParamter(raidcmd, "command_week_day", null);
                	}
                	catch(NumberFormatException nfe)
                	{
                		return RaidToolLib.invalidParamter(raidcmd, "command_week_day", null);
                	}
                	Calendar ctlrCal = Calendar.getInstance(TimeZone.getTimeZone(tz1));
                	ctlrCal.setTimeInMillis(ctlrDateInMilliSec);
                	String mm = String.valueOf((ctlrCal.get(Calendar.MONTH)+1));
    	            String dd = String.valueOf(ctlrCal.get(Calendar.DAY_OF_MONTH));
    	            String dateToday = String.valueOf(ctlrCal.get(Calendar.YEAR)) +
    						(mm.length() < 2 ? "0"+mm : mm) +
    						(dd.length() < 2 ? "0"+dd : dd);
                	startDate = SET.setControllerDateYYYYMMDDHHMM(raidcmd, dateToday, arrayParms[3]);
                	// Maps user weekday 1..7 (Monday..Sunday) onto Calendar.DAY_OF_WEEK, where
                	// Sunday is 1: for example 7 (Sunday) becomes 1 and 1 (Monday) becomes 2.
                	weekday = weekday%7 + 1;
                	new Date(startDate*1000);
                	// Same weekday as the controller's today: keep today's time if it is still
                	// ahead, otherwise move one week on.
                	if(weekday == ctlrCal.get(Calendar.DAY_OF_WEEK))
                	{
                		if(startDate <= (ctlrDateInMilliSec/1000))
                			startDate += 604800;	// 86400*7 = 604800
                	}
                	else if(weekday > ctlrCal.get(Calendar.DAY_OF_WEEK))
                		startDate += 86400*(weekday - ctlrCal.get(Calendar.DAY_OF_WEEK));
                	else if(weekday < ctlrCal.get(Calendar.DAY_OF_WEEK))
                	{
                		// Sunday (1) is the smallest DAY_OF_WEEK, so it is reached next week:
                		// today Wednesday (4) gives 8 - 4 = 4 days ahead.
                		if(weekday == 1)
                			startDate += 86400*(8 - ctlrCal.get(Calendar.DAY_OF_WEEK));
                		else
                			startDate += 86400*(weekday - ctlrCal.get(Calendar.DAY_OF_WEEK) + 7);
                	}
                	
            	}
            	// Same conversion as the daily branch. If 604800 is not in the list, the raw
            	// seconds value is kept.
            	for(int i = 5; i < vPeriod.length; i++)
            	{
            		if(period == vPeriod[i])
            		{
            			period = i - 4;
            		}
            	}
            	idx = 4;
            } 
            else if (arrayParms[1].equalsIgnoreCase("monthly")){
            	idx = 4;
            	stdOP.setValues("", 1, 14, "command_monthly", null, null, null);
            	raidcmd.println(stdOP.getOutput());
                return 14;
            }
            else {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]});
            }
        } 
        else {
        	if(arrayParms[2].length() != 8)
        		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", null);
        	else
        	{
        		try
        		{
        			Integer.parseInt(arrayParms[2]);
        			if(!SET.CheckDateYYYYMMDD(arrayParms[2]))
            	   		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", null);
        		}
            	catch(NumberFormatException nfe)
            	{
            		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", null);
            	}
        	}
        	if(arrayParms[3].length() != 4)
            {
        		// A quoted token here means the time was left out and a description string came in
        		// its place.
        		if(arrayParms[3].startsWith("\""))
        		{
        			stdOP.setValues("", 1, 3, "command_once", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 3;
        		}
        		else
        			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            }
            else
            {
            	try
            	{
            		Integer.parseInt(arrayParms[3]);
            		if(!SET.CheckDateHHMM(arrayParms[3]))
            			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
            	}
            	catch(NumberFormatException nfe)
            	{
            		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", null);
            	}
            }
        	period = 0;
        	idx = 4;
        	startDate = SET.setControllerDateYYYYMMDDHHMM(raidcmd, arrayParms[2], arrayParms[3]);
        	
        }

        // There must be at least two more tokens after idx: the object type and "scan".
        if(arrayParms.length <= (idx+1)) {
        	stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
        	raidcmd.println(stdOP.getOutput());
            return 3;
        }
        
        // Only a one-time task must start in the future. Daily and weekly tasks were already moved
        // forward above.
        if(startDate <= (ctlrDateInMilliSec/1000) && arrayParms[1].equalsIgnoreCase("once"))
        	return RaidToolLib.invalidParamter(raidcmd, "command_create_schedule_invalid_time", new String[]{arrayParms[2], arrayParms[3]});
        
        int taskType = -1;
        int objType = -1;
        
        idx++;
        
        // Matches by substring, so any token containing "disk" or "ld" followed by one containing
        // "scan" is accepted. Object type 0 means disks and 17 means logical drives.
        if (arrayParms[idx].indexOf("disk") >= 0 && arrayParms[idx + 1].indexOf("scan") >= 0) {
        	taskType = 0;
        	objType = 0;
        }
        else if(arrayParms[idx].indexOf("ld") >= 0 && arrayParms[idx + 1].indexOf("scan") >= 0) {
        	taskType = 0;
        	objType = 17;
        }
        
        if(taskType == -1 || objType == -1)
        {
        	String tmp = "";
        	for(int i = 0; i < arrayParms.length; i++)
        	{
        		if(arrayParms[i].startsWith("\""))
        		{
        			for(int j = i; j < arrayParms.length; j++)
        			{
        				if(j == i)
        					tmp += arrayParms[j];
        				else
        					tmp += (" " + arrayParms[j]);
        			}
        			break;
        		}
        	}
            return RaidToolLib.invalidParamter(raidcmd, "command_create_schedule_not_support_for_schedule", null);
        }

        int[] list =null; // List of choosen object
        int opType =-1; // Assigned by mode
        int priority = 30;
        boolean concurr = true;
        boolean init = false;
        boolean bChooseTarget = false;
        
        ArrayList disks = device.dataManager.getEIObjects(11);
        ArrayList aLDs = device.dataManager.getEIObjects(12);
        String configMode = "index";

        // Options start after the object and "scan" tokens and may come in any order. Any token
        // that has no known prefix is taken as the target list, and only one target (list or
        // target=) is allowed.
        for(int i = idx + 2; i < arrayParms.length; i ++){
        	String param = null;
        	if(arrayParms[i].startsWith("mode="))
        	{
        		param = arrayParms[i].substring(5, arrayParms[i].length());
                if(param.startsWith("continues")) {
                    concurr = false;
                    opType = 17;
                }else if(param.startsWith("one-pass")) {
                    concurr = true;
                    opType = 18;
                }else if(param.startsWith("abort")) {
                    opType = 145;
                } 
                else               
                	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        	else if(arrayParms[i].startsWith("priority="))
        	{
        		param = arrayParms[i].substring(9, arrayParms[i].length());
        		if(param.startsWith("default")) {
                    priority = 30;
                }
                else if(param.startsWith("low"))
                	priority = 0;
                else if(param.startsWith("normal")) {
                	priority = 30;
                }
                else if(param.startsWith("improved")) {
                	priority = 60;
                }
                else if(param.startsWith("high")) {
                	priority = 90;
                }
                else
                	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        	else if(arrayParms[i].startsWith("scan"))
        	{
        		continue;
        	}
        	else if(arrayParms[i].startsWith("init="))
        	{
        		param = arrayParms[i].substring(5, arrayParms[i].length());
        		if(param.equalsIgnoreCase("enable"))
                {
        			init = true;
                }
                else if(param.equalsIgnoreCase("disable"))
                {
                	init = false;
                }
                else
                	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        	else if(!arrayParms[i].startsWith("target="))
            {
        		if(bChooseTarget == true)
                    return RaidToolLib.invalidParamter(raidcmd, "command_target_has_assigned", null);
                else
                	bChooseTarget = true;
        		String[] ids = arrayParms[i].split(",");
        		list = new int[ids.length];
        		int radix = 10;        		
        		/* checking configuration mode */
        		try{
        			int ldidx = -1;
        			if(ids[0].endsWith("\""))
        				ldidx = Integer.parseInt(ids[0].substring(0,ids[0].indexOf("\"")), radix);
        			else
        				ldidx = Integer.parseInt(ids[0], radix);
        			// Uses > rather than >=, so an index equal to the LD count still counts as an
        			// index here and is rejected in the loop below.
        			if(ldidx > aLDs.size())
        				throw new NumberFormatException();
        		} 
        		catch(NumberFormatException nfe){ 
        			radix = 16;
        			try{
        				Integer.parseInt(ids[0], radix);
        				configMode = "id";
        			}
        			catch(NumberFormatException e){
        				// handling the object input error
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ids[0]});
        			}
        		}
        		
        		/* checking input object */
        		for(int j=0;j<ids.length;j++){
        			try{
                		if(ids[j].endsWith("\""))
                			list[j] = Integer.parseInt(ids[j].substring(0,ids[j].indexOf("\"")), radix);
                		else
                			list[j] = Integer.parseInt(ids[j], radix);
        				// check spare disk
        				if(objType == 0){
        					// Disk targets are indexes into the disk list, and each one must have
        					// drive status 9. Negative indexes are not checked here.
        					if(list[j]>=disks.size())
        						return RaidToolLib.notExist(raidcmd, "command_create_disk_not_found_specified", new String[]{String.valueOf(list[j])});
        					Disk d = (Disk)disks.get(list[j]);
        					if(d.getDriveStatus() != 9)
        						return RaidToolLib.invalidParamter(raidcmd, "command_create_select_one_global_spare", null);
        				}
        				else if(objType == 17 && configMode.equals("index")){
        					if(list[j]>=aLDs.size() || list[j] < 0)
        						return RaidToolLib.notExist(raidcmd, "command_remove_ld_specified_not_find", new String[]{String.valueOf(list[j])});
        				}
        			}
        			catch(NumberFormatException nfe){
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ids[j]});
        			}
        		}
            }
        	else
        	{
        		if(bChooseTarget == true)
                    return RaidToolLib.invalidParamter(raidcmd, "command_target_has_assigned", null);
                else
                	bChooseTarget = true;
                	
        		param = arrayParms[i].substring(7, arrayParms[i].length());
        		// For disks, target= picks a disk class instead of a list (spare 18, assigned 25,
        		// eligible 26), which replaces objType. For LDs, only target=all is accepted, and
        		// it leaves list null.
        		if(objType == 0){
        			if(param.equalsIgnoreCase("spare"))
                	{
                		objType = 18;
                	}
                	else if(param.equalsIgnoreCase("assigned"))
                	{
                		objType = 25;
                	}
                	else if(param.equalsIgnoreCase("eligible"))
                	{
                		objType = 26;
                	}
                	else
                		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        		}
        		else if(objType == 17){
        			if(param.equalsIgnoreCase("all"))
                	{
                		continue;
                	}
        			else
                		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        		}
        		else
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
        	}
        }
        
        // With no target, the disk branch reports tokens [4] to [6], which exist because at least
        // 7 tokens are required.
        if(!bChooseTarget)
        {
        	if(objType == 0)
        		return RaidToolLib.invalidParamter(raidcmd, "command_command_syntax_error", 
        				new String[]{arrayParms[4], arrayParms[5], arrayParms[6]});
        	else if(objType == 17)
        		return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", 
        				new String[]{"Logical Drive index"});
        	else
        		return RaidToolLib.noRequiredParamter(raidcmd);
        }
        
        if(taskType == 0) {
            // Replaces the priority value (0, 30, 60 or 90) with its position in the controller's
            // list, counted from index 3 as 0. If nothing matches, the raw value is passed on.
            for(int i = 3; i < vPriority.length; i++)
        	{
        		if(priority == vPriority[i])
        		{
        			priority = i-3;
        			break;
        		}
        	}
            // Support no choice target to set schedule media-scan
            if(list != null)
            {
	            for(int i = 0; i < list.length; i++) {
	            	try {
	            		// Task list element 0 is passed as the first argument to
	            		// setMediaScanSchedule. A disk is addressed by channel, SCSI ID and LUN;
	            		// an LD by its ID. The loop stops at the first LD that is not good, and
	            		// any schedules already set stay in place.
	            		Vector taskList = device.getScheduledTaskList();
	            		int argList[] = null;
	            		if(objType == 0)
	            		{
	            			argList = new int[3];
	            			Disk disk = (Disk)disks.get(list[i]);
	            			argList[0] = disk.getPhysicalChannelNumber();
	            			argList[1] = disk.getScsiID();
	            			argList[2] = disk.getScsiLun();
	            		}
	            		else if(objType == 17)
	            		{
	            			argList = new int[1];
	            			LogicalDrive ld = null;
	            			if(configMode.equals("index"))
	            				ld = (LogicalDrive)aLDs.get(list[i]);
	            			else
	            				ld = raidcmd.m_device.getLogicalDriveObject(list[i]);
            				// Check LD status before issueing set schedule command
	            			if(!ld.isGood())
	            				return RaidToolLib.invalidStatus(raidcmd, "Schedule_Message_AddScheduleMediaScanFail_SelectedLdIsNotGood", null);
	            			argList[0] = ld.getLogicalDriveID();
	            		}
	            		// startDate is converted back to milliseconds for the device call.
	            		device.setMediaScanSchedule((Integer)taskList.get(0), 0, init, startDate*1000, period, concurr, priority, objType, argList);
	            	}
	            	catch (AgentException ae) {
	    	            return RaidToolLib.EIException(raidcmd);
	    	        }
	    	        catch (EIException ee) {
	    	        	return RaidToolLib.EIException(raidcmd);
	    	        }
	            }
            }
            else
            {
            	try
            	{
            		Vector taskList = device.getScheduledTaskList();
            		// With no explicit list, the schedule is refused once the task list holds 65
            		// or more entries. For all-LD scans, at least one LD must be good.
            		if(taskList.size() >= 65)
            			return RaidToolLib.invalidConfig(raidcmd, "schedule_message_addschedulemediascanfail_too_large", null);
            		// Check LD status
            		int argList[] = null;
            		boolean isExecutable = false;
            		if(objType == 17)
            		{
            			argList = new int[1];
            			argList[0] = 0;
            			for(int a = 0; a < aLDs.size(); a++)
            			{
            				LogicalDrive ld = (LogicalDrive)aLDs.get(a);
            				if(ld.isGood())
            				{
            					isExecutable = true;
            					break;
            				}
            			}
            			if(!isExecutable)
            				return RaidToolLib.invalidStatus(raidcmd, "Schedule_Message_AddScheduleMediaScanFail_NoLdIsGood", null);
            		}
            		device.setMediaScanSchedule((Integer)taskList.get(0), 0, init, startDate*1000, period, concurr, priority, objType, argList);
            	}
            	catch (AgentException ae) {
    	            return RaidToolLib.EIException(raidcmd);
    	        }
    	        catch (EIException ee) {
    	        	return RaidToolLib.EIException(raidcmd);
    	        }
            }
        }
        
        return RaidToolLib.Successful(raidcmd);		
        
    
	}
	
	/**
	 * This method create pool threshold.
	 * 
	 * @param raidcmd Command input data transfer object.
	 * @return decoded result from the executor of command handler
	 */
	private int createPoolThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		if(arrayParms.length < 4)
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	
    	// Expects CREATE <x> <poolID hex> <rules> plus at most one more token.
    	if(arrayParms.length > 4 + 1)
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]});
    	
    	long poolID = 0;
    	try
    	{
    		poolID = Long.parseLong(arrayParms[2], 16);
    	}
    	catch(NumberFormatException nfe)
    	{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]});
    	}
    	// Rules take the form "ratio,policy;ratio,policy". The ratio must be 0..99 and the policy
    	// 1..5. An empty or separator-only string gives zero rules and is rejected.
    	String[] ruleArr = arrayParms[3].split(";");
    	int ruleLen = ruleArr.length;
    	if(ruleLen == 0)
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]});
    	java.util.List<Integer> ratioList = new java.util.ArrayList<Integer>();
    	java.util.List<Integer> policyList = new java.util.ArrayList<Integer>();
    	for(int i = 0; i < ruleLen; i++)
    	{
    		String ruleStr = ruleArr[i];
    		String[] rule = ruleStr.split(",");
    		if(rule.length != 2)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ruleStr});
    		try
    		{
    			int ratio = Integer.parseInt(rule[0]);
    			int policy = Integer.parseInt(rule[1]);
    			if(ratio < 0 || ratio > 99)
    				throw new NumberFormatException("Out of range");
    			if(policy < 1 || policy > 5)
    				throw new NumberFormatException("Out of range");
    			ratioList.add(ratio);
    			policyList.add(policy);
    		}
    		catch(NumberFormatException nfe)
    		{
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ruleStr});
    		}
    	}
    	Device dev = raidcmd.m_device;
    	// A failure to load the pools is ignored. It then shows up as a null pool, which is
    	// reported as not found.
    	try{dev.initAllSASs();}catch(Exception e){}
		SAS sas = dev.getPoolObject(poolID);
		if(sas == null)
			return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]{arrayParms[2]});
		// Thresholds are applied one at a time and stop at the first failure. Ones already set are
		// not undone.
		for(int i = 0; i < ratioList.size(); i++)
		{
			if(!QuickFunc.setSASThreshold(sas, 1, 0, ratioList.get(i), policyList.get(i)))
				return RaidToolLib.Fail(raidcmd);
		}
    	if(raidcmd.getCLIMode().isInit())
    	{
    		try{sas.refreshData();}catch(AgentException | EIException aee){}
    	}
    	return RaidToolLib.Successful(raidcmd);
	}
}
