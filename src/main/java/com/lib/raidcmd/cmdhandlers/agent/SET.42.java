package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

import wellano.ScheduleThread;

import ntool.SchedulerLib;
import org.json.JSONObject;

import xdr.XdrException;

public class SET implements ICommand
{
	StdOutput stdOP = null;
	
	
	/**
	 * Applies the name=value options from arrayParms[3] onward to an existing schedule, then
	 * pushes the whole edited schedule back through the schedule manager. Returns the RaidToolLib
	 * result code.
	 */
	private int setHostScheduleTask(RaidCmd raidcmd, String[] arrayParms)
	{
		String param = null;
		int dayIdx = -1;
		int hasEndTimeIdx = -1;
		boolean isMoreThanWeek = false;
		boolean isMoreThanMonth = false;
		String uid = "";
		String bu_type = "";
		boolean needPruneRule = false;
		Device dev = raidcmd.m_device;		
		ArrayList<Device> devs = new ArrayList<>();
		devs.add(dev);
		
        if(arrayParms.length < 2)
        	return RaidToolLib.noRequiredParamter(raidcmd);
        else if(arrayParms.length > 14)
        	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[14] + ""});       
        
        try {
        	// arrayParms[2] is the schedule id with its first character dropped. The remainder is
        	// compared as hex text. If fewer than three parameters are given, the exception lands
        	// here and the command returns 5.
        	uid = arrayParms[2].substring(1);
        }catch(Exception nfe) {
        	stdOP.setValues("", 1, 5, "command_result_invalid_param",new String[]{arrayParms[2] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;				
		}
        boolean isfound = false;
        //get original schedule settings
        JSONObject editSchObj = new JSONObject();
        ScheduleMgr scheMgr = null;
        
    	try {
    		scheMgr =  RaidToolLib.getScheduleMgr(raidcmd);
    		
    		if (scheMgr != null) {    			
    			// Iterates over a copy of the schedule list, so a refresh of the manager's list
    			// cannot change what is being scanned.
    			ArrayList<Object> schedules = new ArrayList<Object>(scheMgr.getSchedules());
				for(Object tempObj :schedules) {
					editSchObj = new JSONObject(tempObj.toString());
					// Long.toHexString has no leading zeros and the comparison ignores case. So
					// "0A1f" will not match uid 0xa1f, but "a1F" will.
					if(Long.toHexString(editSchObj.getLong("uid")).equalsIgnoreCase(uid)) {							
						isfound = true;
						break;
					};
				}
    		}
    		
    		// When nothing matches, editSchObj holds the last schedule scanned, so this return
    		// must stay before any use of editSchObj.
    		if(!isfound) {
    			stdOP.setValues("", 1, 11, "command_remove_schedule_job", new String[]{uid + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
			    return stdOP.getRetCode();
    		}
    		
    	}catch(Exception e1) {		
    		// Both catch blocks map two XDR error codes to messages: 1245184 becomes invalid rule
    		// and 1507328 becomes connect failed. Anything else is a generic failure.
    		if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1245184) {
    			return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});                	 
            }
    		else if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1507328){
				return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
    		}
			else {
				return RaidToolLib.Fail(raidcmd);
			}    		
    	}		
		
    	try {
    		
    		// Only these backup types accept purge and purge-number. For other types those options
    		// are rejected.
    		bu_type = editSchObj.getString("bu_type");
    		if(bu_type.equals(ScheduleThread.TYPE_CREATEBAT) || bu_type.equals(ScheduleThread.TYPE_CREATECLOUDBAT) || bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
				needPruneRule = true;
    		
    		// Options are applied in command-line order. A later option overrides an earlier one
    		// with the same name.
    		for(int i = 3; i < arrayParms.length; i++) {
    			
    			param = null;
    			
//--------add Name-------//     
    			if(arrayParms[i].toLowerCase().startsWith("name=")) {
					
					param = arrayParms[i].substring(5);
					if ((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("\'") && param.endsWith("\'")))
						param = param.substring(1, param.length() - 1);
					
					try {
						if (param.length() > 0) {
							editSchObj.put("scheduleName", param);
						}
						else {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						}
					}catch(Exception e) {
						//do nothing
					}
				}			
//---------Start Date---------//				
    			else if(arrayParms[i].toLowerCase().startsWith("start-date=")) {					
					
					int startYear = 0;
					int startMonth = 0;
					int startDate = 0;	
					param = arrayParms[i].substring(11);
					try {					
						if(!CheckDateYYYYMMDD(param) || param.length() > 8) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[i] + ""});
						}
						else {
							editSchObj.put("startYear", Integer.parseInt(param.substring(0, 4)));
							editSchObj.put("startMonth", Integer.parseInt(param.substring(4, 6)));
							editSchObj.put("startDate", Integer.parseInt(param.substring(6, 8)));									
							
						}
					}catch(NumberFormatException nfe) {
						return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[i] + ""});
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[i] + ""});	
					}				
				}

//---------Start Time---------//  				
    			else if(arrayParms[i].toLowerCase().startsWith("start-time=")) {	   	    	   	    	   	    	   
					
				    int startHour = 0;
				    int startMinute = 0;
				    param = arrayParms[i].substring(11);					
					try {
						
						if(!CheckDateHHMM(param) || param.length() > 4) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[i] + ""});
						}
						
						else {
							editSchObj.put("startHour", Integer.parseInt(param.substring(0, 2)));
							editSchObj.put("startMinute", Integer.parseInt(param.substring(2, 4)));
						}
					}catch(NumberFormatException nfe) {
						return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[i] + ""});
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[i] + ""});	
					}					
				}   				
                 
//--------end-date--------//				
    			else if(arrayParms[i].toLowerCase().startsWith("end-date=")) {
					
					int endYear = 0;
					int endMonth = 0;
					int endDate = 0;
					param = arrayParms[i].substring(9);	
					
					// end-date=0 makes the schedule repeat, and its end date copies the start
					// fields as they are at this moment. So start-date must come before end-date
					// on the command line for a new start date to be copied.
					if(Integer.parseInt(param) == 0) {
						editSchObj.put("isRepeat", true);
						editSchObj.put("endYear", editSchObj.getInt("startYear"));
						editSchObj.put("endMonth", editSchObj.getInt("startMonth"));
						editSchObj.put("endDate", editSchObj.getInt("startDate"));						
						
					}
					else {
						// Any non-zero end-date is a one-shot end date and must be a valid
						// YYYYMMDD, for example 20240131 → 2024/1/31.
						editSchObj.put("isRepeat", false);
						
						try {					
							if(!CheckDateYYYYMMDD(param) || param.length() > 8) {
								return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param + ""});
							}
							else {
								
								editSchObj.put("endYear", Integer.parseInt(param.substring(0, 4)));
								editSchObj.put("endMonth", Integer.parseInt(param.substring(4, 6)));
								editSchObj.put("endDate", Integer.parseInt(param.substring(6, 8)));
								
							}
						}catch(NumberFormatException nfe) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param + ""});
						}catch(Exception e) {
							return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});	
						}
					}
				}			
    			
//-----------end-time-----------//	    	   
    			else if(arrayParms[i].toLowerCase().startsWith("end-time=")) {	    		    		    	   
					
					int endHour = 0;
					int endMinute = 0;
					param = arrayParms[i].substring(9);
					// Volume copy and SAS migration schedules take no end time. hasEndTimeIdx
					// records that one was given, because the check at the end needs it unless the
					// schedule is take-once.
					if((bu_type.equals(ScheduleThread.TYPE_VOLCOPY)) || (bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) || (bu_type.equals(ScheduleThread.TYPE_SASMIGRATE))){
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}					
					else
						hasEndTimeIdx = i;
					
					try {					
						if(!CheckDateHHMM(param) || param.length() > 4) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param + ""});
						}
						else {
							
							editSchObj.put("endHour", Integer.parseInt(param.substring(0, 2)));
							editSchObj.put("endMinute", Integer.parseInt(param.substring(2, 4)));
							
						}
					}catch(NumberFormatException nfe) {
						return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param + ""});
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});	
					}		    		    		    	   
	    	   }            			

//-----------period---------//
    			else if(arrayParms[i].toLowerCase().startsWith("period=")) {					
					
				    // Exactly one of the four period flags ends up true. "daily" clears the other
				    // three.
				    boolean isDaily = true;
				    boolean isRecurringWeekDay = false;
				    boolean isRecurringFortnightDay = false;
				    boolean isRecurringDaysOfMonth = false;
					param = arrayParms[i].substring(7);
					
					if(param.equalsIgnoreCase("daily")) {
						isDaily = true;
					}					
					else if(param.equalsIgnoreCase("weekly")) {
						isDaily = false;
						isRecurringWeekDay = true;
					}					
					else if(param.equalsIgnoreCase("fortnightly")) {
						isDaily = false;
						isRecurringFortnightDay = true;
					}					
					else if(param.equalsIgnoreCase("monthly")) {
						isDaily = false;
						isRecurringDaysOfMonth = true;
					}										
					else
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
					
					
					editSchObj.put("isDaily", isDaily);
					editSchObj.put("isRecurringWeekDay", isRecurringWeekDay);
					editSchObj.put("isRecurringFortnightDay", isRecurringFortnightDay);
					editSchObj.put("isRecurringDaysOfMonth", isRecurringDaysOfMonth);					
				}   	

//--------day-------//	       			
     			
				else if(arrayParms[i].toLowerCase().startsWith("day=")) {				
				
					param = arrayParms[i].substring(4);
					
					// Only the index is kept here. Day values are range-checked later, because
					// whether the limit is 7 or 31 depends on the period, which may be given after
					// day=.
					if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					else						
						dayIdx = i;
					
					String days[] = param.split(",");
					
					try {					
						for(int k=0;k < days.length;k++) {							
							// These flags record a value over 7 or over 31. Which one is applied
							// is decided after the loop, by the final period.
							if(Integer.parseInt(days[k]) > 7)
								isMoreThanWeek = true;
							
							if(Integer.parseInt(days[k]) > 31)
								isMoreThanMonth = true;							
						}						
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});
					}				
				}

//--------repeat------//	    	   
    			else if(arrayParms[i].toLowerCase().startsWith("repeat=")) {	    		    		    	   
					
					param = arrayParms[i].substring(7);
					if((bu_type.equals(ScheduleThread.TYPE_VOLCOPY)) || (bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) || (bu_type.equals(ScheduleThread.TYPE_SASMIGRATE))){
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					
					// repeat_Key and repeat_Value are parallel arrays, giving the interval in
					// minutes, for example "2h" → 120. The match is case-sensitive, so "2H" is
					// rejected.
					String repeat_Key[] = {"10m", "20m", "30m", "1h", "2h", "3h", "4h", "5h", "6h", "7h", "8h", "9h", "10h","11h", "12h", "13h", "14h", "15h",
							"16h", "17h", "18h", "19h", "20h", "21h", "22h","23h"};	
					
					int repeat_Value[] = {10,   20,   30,    60,   120,  180,  240,  300,  360,  420,  480, 540,  600, 660, 720,  780,  840,  900,
                            960, 1020, 1080, 1140, 1200, 1260,  1320, 1380};
					
					boolean isfind = false;					
					
					// "once" stores interval -1 and marks the schedule take-once. Any listed
					// interval clears take-once.
					if(!param.equalsIgnoreCase("once")) {
						editSchObj.put("isTakeOnce", false);
						for(int k=0;k < repeat_Key.length;k++) {						
							if (param.equals(repeat_Key[k])) {								
								editSchObj.put("backUpTimeInterval", repeat_Value[k]);
								isfind = true;
								break;
							}
						}
						
						if(!isfind){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
						}					
							
					}
					else {
						editSchObj.put("isTakeOnce", true);
						editSchObj.put("backUpTimeInterval", -1);
					
					}
					
				}		
				
//--------purge-------//	    	   
				else if(arrayParms[i].toLowerCase().startsWith("purge=")) {	    		 
					
					int pruneRuleUnit = 3;
					String pruneRuleType = "";
					
					param = arrayParms[i].substring(6);					
					
					if(!needPruneRule) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					else {			
						
					    //set parameter name as pruneRuleType						
						
						if(param.equalsIgnoreCase("count")) {
							// A count rule has no time unit, so the unit is -1. For time rules the
							// units are hour=1, day=2 and week=3.
							pruneRuleType ="count"; // Count							
							pruneRuleUnit = -1;
						}							
						else{
							pruneRuleType ="time";						
							
							if(param.equalsIgnoreCase("hour")) {
								pruneRuleUnit = 1;
							}							
							else if(param.equalsIgnoreCase("day")) {
								pruneRuleUnit = 2;
							}							
							else if(param.equalsIgnoreCase("week")) {
								pruneRuleUnit = 3;
							}								
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});							
						}
						
						editSchObj.put("pruneRuleUnit", pruneRuleUnit);
						editSchObj.put("pruneRuleType", pruneRuleType);
					}		    		    		    	   
				}  
				
//--------purge-number-------//	    	   
				else if(arrayParms[i].toLowerCase().startsWith("purge-number=")) {	    		   
					
					int pruneRuleAmount = 0;
					param = arrayParms[i].substring(13);
					
					if(!needPruneRule) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					else {					
						
						try {
							pruneRuleAmount = Integer.parseInt(param);
							
							// Accepted range is 1 to 999999. For count rules, the device snapshot
							// limit is checked after the loop.
							if(pruneRuleAmount > 999999 || pruneRuleAmount < 1) {
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
							}
							
						}catch(Exception e) {
							return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});
						}		
						
						editSchObj.put("pruneRuleAmount", pruneRuleAmount);						
					}		    		    		    	   
				} 				
//---------------------priority---------------------//
				else if(arrayParms[i].toLowerCase().startsWith("priority=")) {					
					
					int priority = 1;
					param = arrayParms[i].substring(9);
					// Priority only applies to SAS migration types, with high=0, normal=1 and
					// low=2.
					if((bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) || (bu_type.equals(ScheduleThread.TYPE_SASMIGRATE))) {
						if(param.equalsIgnoreCase("high"))
							priority = 0;
						else if(param.equalsIgnoreCase("normal"))
							priority = 1;
						else if(param.equalsIgnoreCase("low"))
							priority = 2;
						else
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						
					}
					else
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					
					editSchObj.put("priority", priority);
					
				}
				
				else
					return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i] + ""});
							
    		}
    		
    		JSONObject weekDaysObj = new JSONObject();
    		JSONObject fortnightDaysObj = new JSONObject();
    		JSONObject monthDaysObj = new JSONObject();
    		
         	// If period= was not given, the period flags stored in the existing schedule decide
         	// which day list is built.
         	if(!editSchObj.getBoolean("isDaily")) {    		
         		
        		if(editSchObj.getBoolean("isRecurringWeekDay") || editSchObj.getBoolean("isRecurringFortnightDay")) {
        			
        			// Weekly and fortnightly schedules need day=1..7. Each day d sets key d-1, so
        			// day=1,3 gives {"0":true,"1":false,"2":true,...,"6":false}. Values below 1
        			// match no key and are dropped.
        			if (dayIdx == -1)
        				return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});

            		if(isMoreThanWeek) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[dayIdx] + ""});
            		}            		
            		
            		String days[] = arrayParms[dayIdx].substring(4).split(",");
            		
            		try {                				
        				
        				for (int j=0; j<7; j++)
        		        {
        		        	boolean value = false;
        		        	for (int k = 0; k < days.length; k++)
        		        	{
        		        		if (j == (Integer.parseInt(days[k]) - 1))
        		        		{
        		        			value = true;
        		        		}
        		        	}
        		        	
        		        	if(editSchObj.getBoolean("isRecurringWeekDay")) {
        		        		weekDaysObj.put(String.valueOf(j), value);   
        		        	}
        		        	else {
        		        		fortnightDaysObj.put(String.valueOf(j), value);
        		        	}        		        	
        		        	
        		        }
                		
            		}catch(Exception e) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[dayIdx] + ""});
            		}  
            				            		
        		}
        		else {

            		// Monthly schedules need day=1..31, mapped to keys "0".."30" in the same way.
            		if (dayIdx == -1)
            			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});          		
            		
            		if(isMoreThanMonth) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[dayIdx] + ""});
            		}

            		String days[] = arrayParms[dayIdx].substring(4).split(",");

            		try{                				
        				
        				for (int j=0; j<31; j++)
        		        {		        			      		           
        		        	boolean value = false;

        		        	for (int k = 0; k < days.length; k++)
        		        	{        		        			
        		        		if (j == (Integer.parseInt(days[k]) - 1))
        		        		{
        		        			value = true;
        		        		}
        		        	}        		        	
        		        	
        		        	monthDaysObj.put(String.valueOf(j), value);        		        	
        		        }
            			
            		}catch(Exception e) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[dayIdx] + ""});
            		}    

        		}        		
        		
        	}    		
        	else if(dayIdx != -1) {
        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[dayIdx] + ""});
        	}         	
         	
         	// All three day maps are always written. The ones that do not apply to the period are
         	// empty, which replaces any day lists stored before.
         	editSchObj.put("weekDays", weekDaysObj);
         	editSchObj.put("fortnightDays", fortnightDaysObj);
         	editSchObj.put("monthDays", monthDaysObj);         		         	
         	
         	
        	// A count-based purge cannot keep more snapshots than the device allows per volume.
        	if(needPruneRule && editSchObj.getString("pruneRuleType").equalsIgnoreCase("count")) {
				if (editSchObj.getInt("pruneRuleAmount") > dev.maxSnapshotCountPerVolume())
					return RaidToolLib.LicenseExceeded(raidcmd, "general_output_license_exceeded", new String[]{""});
			}  
        	
     		// A take-once schedule ends at 23:59 on its end date, so end-time is not required. Any
     		// other schedule must have end-time on this command line.
     		if(editSchObj.getBoolean("isTakeOnce")) {     			
     			editSchObj.put("endHour", 23);
     			editSchObj.put("endMinute", 59);     			
            }
     		else {
     			if (hasEndTimeIdx == -1)
     	    		{
     	    			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"end-time={time}"});
     	    		} 
     		}
          
        	// A null rule list means the combined fields do not form a valid schedule.
        	ArrayList timeRules = SchedulerLib.getScheduleRule(editSchObj);
        	
    		if (timeRules == null) {
    			return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
    		}

    		// A next run time of zero or less means the schedule would never fire again, so it is
    		// rejected.
    		if (ScheduleThread.next_schedule_time(timeRules) <= 0L) {
    			return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
    		}        	
    		
    		long nexttime = ScheduleThread.next_schedule_time(timeRules);
    		editSchObj.put("next_time", nexttime);
    		try
    		{
    			// Sends the full edited object, original uid included. The local list is then
    			// reloaded so it matches the data server.
    			scheMgr.getDataServer().IFT_SCHEDULE_ADD_JSON(editSchObj.toString());
    			scheMgr.updateLocalSchedules();
    		}
    		catch (Exception e1)
    		{
    			if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1245184)
    			{
    				return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
    			}
    			else if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1507328) {
    				return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
    			}
    			else
    			{
    				return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
    			}
    		}
    		
    		
    	}catch(Exception e) {
    		
    	}

	    return RaidToolLib.Successful(raidcmd);
	}	
}
