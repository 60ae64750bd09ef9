package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import wellano.ScheduleThread;

import ntool.SchedulerLib;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHOW implements ICommand, ICommand2
{
	private String GetTaskSchedulePeriodString( int period )
	{
		String ret = "";
	    // The period is shown in the largest unit that divides it evenly. For example, 172800
	    // gives "2 Days", 5400 gives "90 Mins" and 90 gives "90 Secs". A period of 0 means "Once".
	    if (period == 0)
	        ret = "Once";
	    else if (period % (60 * 60 * 24 * 7) == 0) {
	        if (period == 7 * 24 * 60 * 60) 
	            ret = "1 Week";
	        else if (period != 8 * 7 * 24 * 60 * 60)
	            ret = period / (7 * 24 * 60 * 60) + " Weeks";
	    }
	    else if (period % (60 * 60 * 24) == 0){
	        if (period == 60 * 60 * 24) 
	            ret = "1 Day";
	        else
	            ret = period / (60 * 60 * 24) + " Days";
	    }
	    else if (period % (60 * 60) == 0){
	        if (period == 60 * 60)
	            ret = "1 Hour";
	        else
	            ret = period / (60 * 60) + " Hours";
	    }
	    else if (period % 60 == 0){
	        if (period == 60)
	            ret = "1 Min";
	        else
	            ret = period / 60  + " Mins";
	    }
	    else if (period == 1)
	        ret = "1 Sec";
	    else
	    	ret= period + " Secs";
	    
	    return ret;
	}
	
	private int getHostScheduleTask(RaidCmd raidcmd,String[] arrayParms,boolean showCount)
	{
		// Arguments start at index 2, so at most three options are accepted. Anything at index 5
		// or beyond is rejected before parsing.
		if(arrayParms.length>5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});	
		
		boolean showList = false;
		boolean showJson = false;
		boolean isInit = true;
		String param = null;
		String[] schIdList = null;
		
		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].toLowerCase().startsWith("id="))
			{
				// Everything after "id=" is split on commas. If "id=" appears more than once, only
				// the last one counts.
				param = arrayParms[i].substring(3);
				schIdList = param.split(",");
			}
			else if(arrayParms[i].equalsIgnoreCase("-l"))
			{
				showList = true;
			}
			else if(arrayParms[i].equalsIgnoreCase("-j"))
			{
				showJson = true;
			}
			else if(arrayParms[i].equalsIgnoreCase("-noinit"))
			{
				isInit = false;
			}
			else
			{
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i]+""});	
			}
		}
		Device device = raidcmd.m_device;
		ArrayList schedules = new ArrayList<>();
		ArrayList schedulesOut = new ArrayList<>();

        	try
        	{	ScheduleMgr scheMgr=null;
        		scheMgr=RaidToolLib.getScheduleMgr(raidcmd);
        		if(scheMgr==null)
        			return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
        		// Local schedule data is refreshed first, so getSchedules returns the device's
        		// current list.
        		scheMgr.updateLocalSchedules();//it will update local schedule data for device
        		schedules = new ArrayList(scheMgr.getSchedules());
        		for(Object scheduleEntry : schedules)
                {
                	JSONObject scheduleObj = new JSONObject(scheduleEntry.toString());
                	// The key is "Z" plus the uid in lowercase hex, but the comparison ignores
                	// case, so the uppercase IDs printed by the listing also match. For example,
                	// uid 255 gives "Zff" here and is shown as "ZFF".
                	String tmpKey = "Z"+Long.toHexString(scheduleObj.getLong("uid"));
                	JSONArray DeviceList = scheduleObj.getJSONArray("DeviceList");
            		if(schIdList == null)
            		{
            			for (int j = 0; j < DeviceList.length(); j++)
            			{
            				String devUid = DeviceList.get(j).toString();
            				// Each DeviceList entry is parsed as a long and compared to this
            				// device's UID. A schedule that lists the device twice is added twice.
            				if (device.getUID() == Long.parseLong(devUid))
            				{
            					schedulesOut.add(scheduleObj);
            					
            				}
            			}
            		}
            		else
            		{
            			// Each matching ID is checked against the device on its own, so a repeated
            			// ID in the list adds the same schedule more than once.
            			for (int i = 0; i < schIdList.length; i++)
            			{
            				if(schIdList[i].equalsIgnoreCase(tmpKey))
            				{
            					for (int j = 0; j < DeviceList.length(); j++)
        		    			{
        		    				String devUid = DeviceList.get(j).toString();
        		    				if (device.getUID() == Long.parseLong(devUid))
        		    				{
        		    					schedulesOut.add(scheduleObj);
        		    					
        		    				}
        		    			}
            				}
            			}
            		}           
                }	
        	}
        	catch(Exception e)
        	{
        		return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
        	}
	
		// The count variant prints the same table wrapped in a "found" message that includes the
		// number of matched schedules.
		if(showCount) {
			raidcmd.println(getHostScheduleOutput(raidcmd,schedulesOut,showList,showJson).getOutput(0, "command_show_schedule_found", new String[]{schedulesOut.size()+""}));		
		}
		else {
			raidcmd.println(getHostScheduleOutput(raidcmd,schedulesOut,showList,showJson).getResult());
		}
		return 0;
	}
	public static StdOutput getHostScheduleOutput(RaidCmd raidcmd,ArrayList schedulesList,boolean showList, boolean showJson)
	{
		int schedulessize = schedulesList.size();
		Device dev = raidcmd.m_device;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[schedulessize];
		// Minutes: 10 to 30 in steps of 10, then whole hours from 60 to 1380. For example, 120
		// maps to "2h".
		int[] repeat_Key = {10,20,30,
				60,120,180,240,300,360,420,480,540,600,660,720,780,
				840,900,960,
				1020,1080,1140,1200,1260,
				1320,1380};
							
		String[] repeat_Value = {"10m","20m","30m",
								 "1h","2h","3h","4h","5h","6h","7h","8h","9h","10h","11h","12h","13h",
								 "14h","15h","16h",
								 "17h","18h","19h","20h","21h",
								 "22h","23h"};
		
		// The purge-rule column is all or nothing. If any schedule has raw type "si" or
		// "mirror-si", every row gets the column, so the rows stay in line with the header added
		// below.
		boolean isNeedPruneRule = false;
		try
		{ 
			for (int i = 0; i < schedulessize; i++)
			{
				JSONObject scheduleObj = (JSONObject) schedulesList.get(i);
				String scheduleType = scheduleObj.getString("bu_type");
				if(scheduleType.equalsIgnoreCase("si") || scheduleType.equalsIgnoreCase("mirror-si"))
				{
					isNeedPruneRule = true;
					break;
				}
			}
			for (int i = 0; i < schedulessize; i++)
			{
				ArrayList DeviceList = new ArrayList();
				ArrayList PoolList = new ArrayList();
				JSONObject scheduleObj = (JSONObject) schedulesList.get(i);
				// Values are added in the same order as the headers in itemList. A new column has
				// to be added in both places at the same position.
				valueList[i] = new ArrayList<String>();
				valueList[i].add("Z" + Long.toHexString(scheduleObj.getLong("uid")).toUpperCase());
				valueList[i].add(scheduleObj.getString("scheduleName"));

				String scheduleType = scheduleObj.getString("bu_type");
				// Raw bu_type values are mapped to short display names. Any type not listed shows
				// as "--".
				if(scheduleType.equals(ScheduleThread.TYPE_CREATEBAT))
					scheduleType = "si";	
				else if(scheduleType.equals(ScheduleThread.TYPE_CREATECLOUDBAT))
					scheduleType = "cloud-si";
				else if (scheduleType.equals(ScheduleThread.TYPE_STARTSYNCA))
					scheduleType = "async";
				else if (scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
					scheduleType = "async-si";
				else if (scheduleType.equals(ScheduleThread.TYPE_SASTIERMIGRATE))
					scheduleType = "tiermigra";
				else if (scheduleType.equals(ScheduleThread.TYPE_VOLCOPY))
					scheduleType = "vvcopy";
				else
					scheduleType = "--";
				
				valueList[i].add(scheduleType);

				SimpleDateFormat FORMAT_TIME2 = new SimpleDateFormat("MM/dd/yyyy HH:mm ", Locale.ENGLISH);

				String lastResult = "--";
				int lastResultValue = scheduleObj.getInt("last_result");
				if (lastResultValue == 1)
					lastResult = "Success";
				else if (lastResultValue == 2)
					lastResult = "Error";
				else if (lastResultValue == 3)
					lastResult = "Warning";
				// A time of zero or less means the schedule never ran or has no next run, and is
				// shown as "--".
				valueList[i].add((scheduleObj.getLong("last_time") <= 0l) ? "--" : FORMAT_TIME2.format(new Date(scheduleObj.getLong("last_time"))));
				valueList[i].add(lastResult);
				valueList[i].add((scheduleObj.getLong("next_time") <= 0l) ? "--" : FORMAT_TIME2.format(new Date(scheduleObj.getLong("next_time"))));
				
				if (showList)
				{
					String start = "";
					String end = "";
					String period = "";
					String repeat = "";
					String purge_rule = "";
					String startDate = "";
					String startTime = "";
					String endDate = "";
					String endTime = "";
					String pruneRuleType = "";
					int pruneRuleUnit = 0;
					int pruneRuleAmount = 0;

					boolean isDaily = false;
					boolean isWeekly = false;
					boolean isFortnightly = false;
					boolean isMonthly = false;
					boolean isOnce = false;
					boolean isRepeat = false;

					JSONObject weekDays = new JSONObject();
					JSONObject fortnightDays = new JSONObject();
					JSONObject monthDays = new JSONObject();
                    ArrayList schesList = SchedulerLib.parseScheduleRule(scheduleObj);
					for (int deviceIdx = 0; deviceIdx < scheduleObj.getJSONArray("DeviceList").length(); deviceIdx++)
						DeviceList.add(Integer.toHexString(scheduleObj.getJSONArray("DeviceList").getInt(deviceIdx)).toUpperCase());
					valueList[i].add(DeviceList);
					
					for (int poolIdx = 0; poolIdx < scheduleObj.getJSONArray("PoolList").length(); poolIdx++)
					{
						String SASIdString = Long.toHexString(scheduleObj.getJSONArray("PoolList").getLong(poolIdx)).toUpperCase();
						// Pool IDs are left-padded with zeros to 16 hex digits. For example,
						// 0x1A2B becomes "0000000000001A2B".
						PoolList.add("0000000000000000".substring(0, 16 - SASIdString.length()) + SASIdString);
					}
					valueList[i].add(PoolList);
                    // The casts rely on the element order returned by parseScheduleRule: 1 week, 2
                    // month, 3 interval, 4 backup window, 5 start/stop date, 6 fortnight.
                    int[] week = (int[])schesList.get(1);
                    int[] month = (int[])schesList.get(2);
                    long[] interval = (long[])schesList.get(3);
                    long[] backupWindow = (long[])schesList.get(4);
                    long[] startStopDate = (long[])schesList.get(5);
                    int[] fortnight = (int[])schesList.get(6);
					SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

					startDate = df.format(new Date(startStopDate[0]));
					// A stop date of 0 means there is no end date, so the End-time column shows
					// "--".
					if (startStopDate[1] == 0)
					{
						endDate = startDate;
						isRepeat = true;
					}
					else
						endDate = df.format(new Date(startStopDate[1]));

					df = new SimpleDateFormat("HH:mm");
					startTime = df.format(new Date(interval[0]));
					// An interval end of 0 marks a single run per day, and repeat is then shown as
					// "once".
					if (interval[1] == 0)
					{
						isOnce = true;
						endTime = startTime;
					}
					else						
						endTime = df.format(new Date(interval[1]));

					start = startDate + " " + startTime;
					valueList[i].add(start);
					if (isRepeat)
						end = "--";
					else
						end = endDate + " " + endTime;
					valueList[i].add(end);

					JSONArray tmpArr = new JSONArray(); 
					// Element 0 of each day array is the enable flag. Week and fortnight days are
					// stored 0-based (j - 1), while month days keep their 1-based index. Weekly
					// takes precedence over fortnightly, then monthly, then daily.
					if (week[0] == 1)
					{
						isWeekly = true;
						for (int j = 1; j < week.length; j++)
							if (week[j] == 1)
								tmpArr.put(j - 1);
						weekDays.put("days", tmpArr);
						period = "weekly";
					}
					else if (fortnight[0] == 1)
					{
						isFortnightly = true;
						for (int j = 1; j < fortnight.length; j++)
							if (fortnight[j] == 1)
								tmpArr.put(j - 1);
						fortnightDays.put("days", tmpArr);
						period = "fortnightly";
					}
					else if (month[0] == 1)
					{
						isMonthly = true;
						for (int j = 1; j < month.length; j++)
							if (month[j] == 1)
								tmpArr.put(j);
						monthDays.put("days", tmpArr);
						period = "monthly";
					}
					else
					{
						isDaily = true;
						period = "daily";
					}
					valueList[i].add(period);

					if (!isOnce)
					{
						int backUpTimeInterval = scheduleObj.getInt("backUpTimeInterval");
						// backUpTimeInterval is given in minutes and looked up in repeat_Key. A
						// value not in the table leaves repeat empty. repeat_Key and repeat_Value
						// must stay parallel and the same length.
						for (int k = 0; k < repeat_Key.length; k++)
						{
							if (backUpTimeInterval == repeat_Key[k]) 
							{
								repeat = repeat_Value[k];
								break;
							}
						}
					}
					else
						repeat = "once";
					valueList[i].add(repeat);

					if (!scheduleType.equals(ScheduleThread.TYPE_CREATEBAT) && !scheduleType.equals(ScheduleThread.TYPE_CREATECLOUDBAT) && !scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
						purge_rule = "--";
					}else{
						pruneRuleAmount = scheduleObj.optInt("pruneRuleAmount");
						// Any pruneRuleType other than "count" is shown as a retention period.
						// Unit 1 means hours, 2 means days, and anything else means weeks.
						pruneRuleType = scheduleObj.optString("pruneRuleType").equalsIgnoreCase("count") ? "Image Count" : "Retention Period";
						pruneRuleUnit = scheduleObj.optInt("pruneRuleUnit");
						
						purge_rule = pruneRuleType + " ";
						if (scheduleObj.getString("pruneRuleType").equalsIgnoreCase("count")) {
							purge_rule += pruneRuleAmount;
						}else{
							if (pruneRuleUnit == 1){
								purge_rule += pruneRuleAmount + " Hours";
							}else if (pruneRuleUnit == 2){
								purge_rule += pruneRuleAmount + " Days";
							}else{
								purge_rule += pruneRuleAmount + " Weeks";
							}	
						}						
					}

					if(isNeedPruneRule){
						valueList[i].add(purge_rule);
					}
					
					if(showJson)
						valueList[i].add(scheduleObj.toString());
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		itemList.add("ID");
		itemList.add("Name");
		itemList.add("Type");
		itemList.add("Last-run");
		itemList.add("Last-result");
		itemList.add("Next-run");
		if(showList)
		{
			itemList.add("Device-List");
			itemList.add("Pool-List");
			itemList.add("Start-time");
			itemList.add("End-time");
			itemList.add("period");
			itemList.add("repeat");
			if (isNeedPruneRule)
				itemList.add("purge-rule");
			if (showJson)
				itemList.add("json-data");
		}

		// When the list is empty, null headers are passed instead of itemList. The two modes
		// differ only in the second argument, 1 with -l and 2 without.
		if(showList)
			raidcmd.stdOP.setValues("", 1, -1, "", null, schedulesList.size() == 0 ? null : itemList, valueList);
		else	
			raidcmd.stdOP.setValues("", 2, -1,"", null, schedulesList.size() == 0 ? null : itemList, valueList);
		return raidcmd.stdOP;
	}

}
