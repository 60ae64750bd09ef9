package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import java.util.ArrayList;

import wellano.ScheduleThread;
import wellano.Server;

import ntool.SchedulerLib;

import org.json.JSONArray;
import org.json.JSONObject;
import tool.Tool;

import xdr.XdrException;

public class CREATE implements ICommand
{
	/**
	 * Builds and stores one schedule from a command line. Positions: 2 is the name, 3 the type, 4
	 * the comma-separated target ids, 5 the start date as YYYYMMDD, 6 the start time as HHMM, and
	 * 7 onward are key=value options. Between 7 and 15 tokens are accepted. Every early return
	 * goes out before anything is added to the schedule manager, so a rejected command stores
	 * nothing.
	 */
	private int createHostScheduleTask(RaidCmd raidcmd, String[] arrayParms)
	{
		if(arrayParms.length < 7)
			 return RaidToolLib.noRequiredParamter(raidcmd);
		// Only the token at index 14, the first one past the limit, is echoed in the error.
		if(arrayParms.length > 15)
		{
			 return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[14]+""});
		}				
		Device dev = raidcmd.m_device;
		ArrayList<Device> devs = RaidToolLib.getDevicePool();
		int startYear = 0;
	    int startMonth = 0;
	    int startDate = 0;
	    int startHour = 0;
	    int startMinute = 0;
        int endYear = 0;
        int endMonth = 0;
        int endDate= 0;
        int endHour = 23;
        int endMinute = 59;
        String scheduleType = "";
        String bu_type = "";
        int backUpTimeInterval = -1;
	    // The purge defaults are a time rule with unit 3 (week) and amount 7. They apply when no
	    // purge or purge-number option is given.
	    int pruneRuleUnit = 3;
	    int pruneRuleAmount = 7;
	    String pruneRuleType = "time";
	    boolean needPruneRule = false;
        boolean isRepeat =  true;
        boolean isTakeOnce =  true;
        boolean isDaily    = true;
        boolean isRecurringWeekDay = false;
        boolean isRecurringFortnightDay = false;
        boolean isRecurringDaysOfMonth = false;
        boolean isMoreThanWeek = false;
        boolean isMoreThanMonth = false;
        JSONObject weekDaysObj = new JSONObject();
        JSONObject fortnightDaysObj = new JSONObject();
        JSONObject monthDaysObj = new JSONObject();
        String scheduleName = null;
        JSONArray AuthDataList = new JSONArray();
        ArrayList<BAT> selectVVList = new ArrayList<BAT>();
        JSONArray vvIdList = new JSONArray();
        // 0 = high, 1 = normal, 2 = low
        int priority = 1;
        
        // An index of -1 means the option was not seen. A non-negative index is where the option
        // sits in arrayParms, so later checks can quote that token back.
        int pruneRuleUnitIdx = -1;
        int pruneRuleAmountIdx = -1;
        int dayIdx = -1;
        int hasEndTimeIdx = -1;
        scheduleName = arrayParms[2]; 
        // Strips one pair of matching outer quotes, either double or single, so the quotes are not
        // stored as part of the name.
        if ((scheduleName.startsWith("\"") && scheduleName.endsWith("\"")) || (scheduleName.startsWith("'") && scheduleName.endsWith("'")))
        	scheduleName = scheduleName.substring(1, scheduleName.length()-1); 
        
        // The type token fixes both the stored scheduleType and the ScheduleThread bu_type. Only
        // the snapshot-producing types set needPruneRule, and that flag is what later allows purge
        // and purge-number.
        if(arrayParms[3].equalsIgnoreCase("si"))
        {
        	scheduleType = "snapshot";
        	bu_type =  ScheduleThread.TYPE_CREATEBAT;
        	needPruneRule = true;
        }
        else if(arrayParms[3].equalsIgnoreCase("cloud-si"))
        {
        	scheduleType = "cloudsnapshot";
        	bu_type =  ScheduleThread.TYPE_CREATECLOUDBAT;
        	needPruneRule = true;
        }
        else if(arrayParms[3].equalsIgnoreCase("async"))
        {
        	scheduleType = "vvmirror";
        	bu_type =  ScheduleThread.TYPE_STARTSYNCA;
        }
        else if(arrayParms[3].equalsIgnoreCase("async-si"))
        {
        	scheduleType = "vvmirror";
        	bu_type =  ScheduleThread.TYPE_STARTSYNCASNAP;
        	needPruneRule = true;
        }
        else if(arrayParms[3].equalsIgnoreCase("copy"))
        {
        	scheduleType = "vvcopy";
        	bu_type =  ScheduleThread.TYPE_VOLCOPY;
        }
        else if(arrayParms[3].equalsIgnoreCase("tier-migrate"))
        {
        	scheduleType = "tiermigra";
        	bu_type =  ScheduleThread.TYPE_SASTIERMIGRATE;
        }
        else{
        	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[3]+""});
        }
        // Target ids are hexadecimal and separated by commas. For copy and tier-migrate only the
        // first id is used.
        String[] targetIdList = arrayParms[4].split(",");
        
    	ArrayList smpList = null;
    	SMP selectedVC = null;
        if(bu_type.equals(ScheduleThread.TYPE_CREATEBAT) || bu_type.equals(ScheduleThread.TYPE_CREATECLOUDBAT))
        {
        	for(int cnt = 0; cnt < targetIdList.length; cnt++)
        	{
        		// Ids are parsed in base 16. One unknown id rejects the whole command, and the
        		// error names that id.
        		long vvId = Long.parseLong(targetIdList[cnt], 16);
        		BAT vv = QuickFunc.getBAT(devs, vvId);
        		if(vv == null){
        			return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{targetIdList[cnt]+""});
        		}
        		selectVVList.add(vv);
        	}
            if( selectVVList.size() == 0){
            	return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[4]+""});
            }
            
            for(int i=0; i<selectVVList.size(); i++){
            	String devIpbyOutband = "";
            	String devIpbyInband = "";
            	BAT vv = selectVVList.get(i);
                // A snapshot set object is derived for each volume so its BAS uid can go into the
                // auth data for that volume.
                BAS bas = QuickFunc.createSSOfSI(vv.device, vv.getOwnSAS(), vv);
                // The agent address fills the inband or the outband slot depending on how the
                // agent is connected. When it is inband, the outband slot falls back to the
                // agent's separate outbandIp.
                if(dev.getAgent().inband)
                {
                	devIpbyInband = dev.getAgent().ip;
                }
                else
                {
                	devIpbyOutband = dev.getAgent().ip;
                }
                
                if(devIpbyOutband.equals(""))
                {
                	devIpbyOutband = dev.getAgent().outbandIp;
                }
                AuthDataList = SchedulerLib.setScheduleAuthData(AuthDataList,devIpbyOutband, devIpbyInband, vv.getDeviceID(),
                			vv.getSASUid(), bas.getBASUid(), raidcmd.m_strPasswd);
                JSONObject Obj = new JSONObject();
                try
                {
	                Obj.put("vvId", vv.getBATIdString());
	                vvIdList.put(Obj);
                }
                catch(Exception e)
                {
                }
            }
            // This is a second pass over the same volumes. Each volume's BAS must already have its
            // own pool threshold or get a default one created. The first volume where neither
            // holds rejects the command, which happens before any schedule is stored.
            for(Object obj : selectVVList){
                BAT vv = (BAT) obj;
                BAS bas = QuickFunc.createSSOfSI(vv.device, vv.getOwnSAS(), vv);
                if(QuickFunc.isOwnPoolWithThreshold(bas))
                 	continue;
                else if(QuickFunc.createDefaultThreshold(bas))
                 	continue;
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{vv.getBATIdString().toUpperCase()+""});
            }
        }
        else if(bu_type.equals(ScheduleThread.TYPE_STARTSYNCA) || bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
        {
        	smpList = getSelectedVMs(devs, dev.getUID(), dev.getAgent().ip, targetIdList);
        	if(smpList.size() == 0){
    			return RaidToolLib.notExist(raidcmd, "command_show_vm_not_found", new String[]{arrayParms[4]+""});
    		}
        	else{
        		// args holds one row per mirror pair, in the same order as smpList. The second
        		// loop below reads it by that same index.
        		ArrayList<Device> slaveList = new ArrayList();
        		String[][] args = new String[smpList.size()][];
    			for(int i=0;i<smpList.size();i++){
    				SMP smp = (SMP)smpList.get(i);
    				if(smp != null){
        				BAS dstBAS_TakeSI = null;
        				String dstBASIdForTakeSI = null;
            			int dstDeviceUid = smp.getDstSMSSubsytemUid();
            			Device slave = QuickFunc.getDeviceByUidForAllKind(devs, dstDeviceUid);
            			if(slave != null)
            			{
            				slaveList.add(slave);
            			}
            			// The destination volume is looked up on the source pair's device first
            			// and then on the slave device. It is an error only if neither has it.
            			BAT dstVV = smp.device.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
            			if(dstVV == null){
            				if(slave != null)
            				{
            					dstVV = slave.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
            				}
            			}
            			if(dstVV == null){
            				return RaidToolLib.notExist(raidcmd, "command_show_vm_not_found", new String[]{arrayParms[4]+""});
            			}
            			SAS dstSAS = dstVV.getOwnSAS();
            			// When the destination lives on another known device, that device's copy
            			// of the volume and its pool take precedence over the local lookup.
            			if(dstDeviceUid != 0 && slave != null)
            			{
	            			dstVV = slave.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
	            			dstSAS = dstVV.getOwnSAS();
            			}
            			
                		String slaveIP = "";
                		String slavePwd = "";
                		String slaveUid = "";
                		String basUid = "";
                		// reuse the recorded take-SI BAS, otherwise find or create one on the destination device
            			if(!smp.getTargetBASForTakeSIAttribute().equals("") && smp.getTargetBASForTakeSIAttribute().length() != 0 && smp.getSrcBASForAsync() != null){
            				try{
            					// A malformed recorded id is only logged, and basUid stays empty.
            					basUid = String.valueOf(Long.parseLong(smp.getTargetBASForTakeSIAttribute(), 16));
            				}
            				catch(Exception e){
            					Tool.printDebugMsg("BASForTakeSI", e);
            				}
            			}
            			else{
            				try{
                				Device device = smp.device;
                				if(slave != null)
                				{
                					device = slave;
                				}
                				if(device != null)
                				{
                					// This reuses an existing snapshot BAS for the destination
                					// volume and creates one only when none is found.
                					dstBAS_TakeSI = device.getBASForSnapshotByVVUid(smp.destinationSMS.getAffLogicalMediaId());
                					if(dstBAS_TakeSI == null){
                						dstBAS_TakeSI = device.createAndGetBASForAsyncTakeSI(dstSAS.getSASUid(), smp.destinationSMS.getSMSUid(), smp.destinationSMS.getAffLogicalMediaId(), 9, dev.getMaxBATPerBAS(), false);
                					}
                				}
                				Tool.printDebugMsg("dstBAS_TakeSI complete " + (dstBASIdForTakeSI = dstBAS_TakeSI.getBASIdString()));
                				if(dstBASIdForTakeSI != null && dstBASIdForTakeSI.length() != 0){
                					// The new BAS id is recorded as attribute 16 of the pair, so
                					// later runs take the reuse branch above.
                					smp.setAttribute(dataServiceCode.virtualObjAttribute[16], dstBASIdForTakeSI);
                				}
        						smp.initAttribute();
        						// Any failure in this block is only logged, and basUid then stays
        						// "" in the remote argument.
        						basUid = String.valueOf(dstBAS_TakeSI.getBASUid());
        					}
        					catch(Exception e){
        						Tool.printDebugMsg("", e);
        					}
            			}
            			if(slave != null)
            			{
            				slaveIP = slave.getAgent().ip;
                			// The slave password is always sent as an empty string here.
                			slavePwd = "";
                			slaveUid = String.valueOf(slave.uid);
                			// With a slave, the row is ip, password, uid and BAS uid. Without one,
                			// it is only the BAS uid.
                			args[i] = new String[]{slaveIP, slavePwd, slaveUid, basUid};
            			}
            			else
            			{
            				args[i] = new String[]{basUid};
            			}
            			try{
            				smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "VolMirror_Async");
    					}
    					catch(Exception e){
    						e.printStackTrace();
    						Tool.printDebugMsg(e);
    					}	
    				}		
        		}	
        		for(int k=0;k<smpList.size();k++)
        		{
    				String devIpbyOutband = "";
                	String devIpbyInband = "";
        			SMP smp = (SMP)smpList.get(k);
        			BAT bat = null;
                    String remoteArg = "";
                    String remoteArgString = "";
					for (int i = 0; i < args[k].length; i++)
					{
						if (i == (args[k].length - 1)) {
							remoteArg += args[k][i];
						} else {
							remoteArg += args[k][i] + "/";
						}

					}
                    if(smp.device.getAgent().inband)
                    {
                    	devIpbyInband = smp.device.getAgent().ip;
                    }
                    else
                    {
                    	devIpbyOutband = smp.device.getAgent().ip;
                    }
                    
                    if(devIpbyOutband.equals(""))
                    {
                    	devIpbyOutband = smp.device.getAgent().outbandIp;
                    }
                    if (bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP)) 
                    {
                    	remoteArgString = String.valueOf(-1) + "+" + remoteArg;
                    }
                    else 
                    {
                    	remoteArgString = (args.length > 0) ? remoteArg : "";
                    }
                    
                    // The source volume is found through the source side's logical media id. Its
                    // pool uid is what goes into the auth data.
                    if(smp.sourceSMS != null)
                    {
                    	bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                    }
                    AuthDataList = SchedulerLib.setScheduleAuthData_VolumeMirror(AuthDataList, devIpbyOutband, devIpbyInband,
                    			smp.device.uid, bat.getOwnSAS().getSASUid(), smp.getSrcSMSUid(), smp.getSMPUid(), remoteArgString, raidcmd.m_strPasswd);
        		}	
        	}
        }
        else if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY))
        {
        	// A copy schedule targets a single pair, taken from the first id only.
        	selectedVC = getSelectedVC(devs, dev.getUID(), dev.getAgent().ip, targetIdList[0]);
        	if(selectedVC == null){
    			return RaidToolLib.notExist(raidcmd, "command_show_vc_not_found", new String[]{targetIdList[0]+""});
    		}
        	else
        	{
        		String devIpbyOutband = "";
            	String devIpbyInband = "";
        		SMP smp = selectedVC; 
        		BAT bat = null;
                String remoteArgString = "";
				if(smp.device.getAgent().inband)
                {
                	devIpbyInband = smp.device.getAgent().ip;
                }
                else
                {
                	devIpbyOutband = smp.device.getAgent().ip;
                }
                
                if(devIpbyOutband.equals(""))
                {
                	devIpbyOutband = smp.device.getAgent().outbandIp;
                }
                
                if(smp.sourceSMS != null)
                {
                	bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                }
                AuthDataList = SchedulerLib.setScheduleAuthData_VolumeMirror(AuthDataList, devIpbyOutband, devIpbyInband,
                			smp.device.uid, bat.getOwnSAS().getSASUid(), smp.getSrcSMSUid(), smp.getSMPUid(), remoteArgString, raidcmd.m_strPasswd);
        	}
        }
        else if(bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE))
        {
        	// Tier migration needs exactly one pool id. An empty id and a list of several ids get
        	// different errors.
        	if(targetIdList[0].equals(""))
        	{
        		return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{arrayParms[4]+""});
        	}
        	if(targetIdList.length != 1)
        	{
        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[4]+""} );
        	}
        	long poolId = Long.parseLong(targetIdList[0], 16);
        	SAS pool = dev.getSASObject(poolId);
        	// The pool needs at least two tier groups and at least one volume. Both failures
        	// report the same message key.
        	if(pool.getTierGroupCount()<2)
        	{
        		return RaidToolLib.InvalidTarget(raidcmd, "command_selected_PoolmorethanTwoTierlevel", new String[]{""});
        	}
        	if(pool.getBelongBAT().size()<1)
        	{
        		return RaidToolLib.InvalidTarget(raidcmd, "command_selected_PoolmorethanTwoTierlevel", new String[]{""});
        	}
        	selectVVList =  pool.getBelongBAT();
        	for(int i=0; i<selectVVList.size(); i++){
            	String devIpbyOutband = "";
            	String devIpbyInband = "";
            	BAT vv = selectVVList.get(i);
                // Only virtual volumes are added to the auth data and vvIdList. Other volumes in
                // the pool are skipped without an error.
                if(vv.isVirtualVolume())
                {
	                if(dev.getAgent().inband)
	                {
	                	devIpbyInband = dev.getAgent().ip;
	                }
	                else
	                {
	                	devIpbyOutband = dev.getAgent().ip;
	                }
	                
	                if(devIpbyOutband.equals(""))
	                {
	                	devIpbyOutband = dev.getAgent().outbandIp;
	                }
	                AuthDataList = SchedulerLib.setScheduleAuthData(AuthDataList,devIpbyOutband, devIpbyInband, vv.getDeviceID(),
	                			vv.getSASUid(), vv.getBASUid(), raidcmd.m_strPasswd);
	                JSONObject Obj = new JSONObject();
	                try
	                {
		                Obj.put("vvId", vv.getBATIdString());
		                vvIdList.put(Obj);
	                }
	                catch(Exception e)
	                {
	                }    
                }
        	}
        }
        try{
            // The date must pass the format check and be at most 8 characters. It is then split at
            // offsets 4 and 6 into year, month and day.
            if( !SET.CheckDateYYYYMMDD(arrayParms[5]) || arrayParms[5].length() > 8)
            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[5]+""});
            startYear = Integer.parseInt(arrayParms[5].substring(0, 4));
            startMonth = Integer.parseInt(arrayParms[5].substring(4, 6));
            startDate = Integer.parseInt(arrayParms[5].substring(6, 8));
        }
        catch(NumberFormatException nfe)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[5]+""});
        }
        catch(Exception e)
        {
        	return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[5]+""});
        }
 
        try{
            // The time is HHMM, at most 4 characters, split at offset 2 into hour and minute.
            if( !SET.CheckDateHHMM(arrayParms[6]) || arrayParms[6].length() > 4)
            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[6]+""});
            startHour = Integer.parseInt(arrayParms[6].substring(0, 2));
            startMinute = Integer.parseInt(arrayParms[6].substring(2, 4));
        }
        catch(NumberFormatException nfe){
          	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[6]+""});
        }
        catch(Exception e)
        {
        	return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[6]+""});
        }
        
        // Options can come in any order. A repeated key overwrites the earlier value, except that
        // an invalid value rejects the command at once.
        for(int i =7;i<arrayParms.length;i++){
        	String param = null;
        	if(arrayParms[i].toLowerCase().startsWith("end-date="))
        	{
        		param = arrayParms[i].substring(9);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// end-date=0 means no end, and the end date is then set equal to the start date.
        		// Any other value bounds the schedule and clears isRepeat.
        		if(Integer.parseInt(param) != 0)
        		{
        			isRepeat = false;
	        		try{
			            if( !SET.CheckDateYYYYMMDD(param) || param.length() > 8)
			            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param+""});
			            endYear = Integer.parseInt(param.substring(0, 4));
			            endMonth = Integer.parseInt(param.substring(4, 6));
			            endDate = Integer.parseInt(param.substring(6, 8));
		        	}
		        	catch(NumberFormatException nfe)
		        	{
		          		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param+""});
		        	}
		        	catch(Exception e)
		        	{
		        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
		        	}
        		}
        		else
        		{
        			isRepeat = true;
        			endYear = startYear;
        			endMonth = startMonth;
        			endDate = startDate;
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("end-time="))
        	{
        		param = arrayParms[i].substring(9);
        		// end-time is refused for copy and tier migration, because those schedules keep
        		// the fixed 23:59 end.
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY) || bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE) || bu_type.equals(ScheduleThread.TYPE_SASMIGRATE)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// The position is kept so the isTakeOnce check after the loop can require or
        		// reject end-time.
        		hasEndTimeIdx = i;
        		try{
		            if( !SET.CheckDateHHMM(param) || param.length() > 4)
		            	return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param+""});
		            endHour = Integer.parseInt(param.substring(0, 2));
		            endMinute = Integer.parseInt(param.substring(2, 4));
	        	}
	        	catch(NumberFormatException nfe)
	        	{
	          		return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param+""});
	        	}
	        	catch(Exception e)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
	        	}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("period="))
        	{
        		param = arrayParms[i].substring(7);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// daily is the default. Any other period clears isDaily and needs a day list,
        		// which is checked after the loop.
        		if(!param.equalsIgnoreCase("daily")){
        			isDaily = false;
        			if(param.equalsIgnoreCase("weekly"))
        				isRecurringWeekDay = true;
        			else if(param.equalsIgnoreCase("fortnightly"))
        				isRecurringFortnightDay = true;
        			else if(param.equalsIgnoreCase("monthly"))
        				isRecurringDaysOfMonth = true;
        			else{
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param+""});
        			}
        		}
        		else
        			isDaily = true;
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("day="))
        	{
        		param = arrayParms[i].substring(4);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		dayIdx = i;
        		String[] days = param.split(",");
        		try{
	        		for(int k=0; k<days.length;k++)
	        		{
	        			// Days are only flagged here, not rejected, because period may come after
	        			// day. The range check waits until the period is known: more than 7 is too
	        			// many for weekly or fortnightly, more than 31 for monthly.
	        			if((Integer.parseInt(days[k]) > 7)) 
	        			{
	        				isMoreThanWeek = true;
	        			}
	        			if((Integer.parseInt(days[k]) > 31)) 
	        			{
	        				isMoreThanMonth = true;
	        			}
	        		}
        		}
        		catch(Exception e)
        		{
        			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
        		}
	        }
        	else if(arrayParms[i].toLowerCase().startsWith("repeat="))
        	{
        		param = arrayParms[i].substring(7);
        		if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY) || bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE) || bu_type.equals(ScheduleThread.TYPE_SASMIGRATE)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		// The two arrays are parallel, mapping each key to minutes. For example "3h" gives
        		// 180 and "10m" gives 10. Matching is case-sensitive, unlike the option name.
        		final String[] repeat_Key = {
        				"10m","20m","30m",
        				"1h","2h","3h","4h","5h","6h","7h","8h","9h","10h","11h",
        				"12h","13h","14h","15h","16h","17h","18h","19h","20h","21h","22h","23h"};

        		final int[] repeat_Value = {10,20,30,
        				60,120,180,240,300,360,420,480,540,600,660,720,780,
        				840,900,960,1020,1080,1140,1200,1260,1320,1380};
        		boolean isfind = false;
        		// "once" keeps isTakeOnce, and backUpTimeInterval stays -1.
        		if(!param.equalsIgnoreCase("once")){
        			isTakeOnce = false;
        			for(int k=0; k<repeat_Key.length; k++)
        			{
        				if(param.equals(repeat_Key[k]))
        				{
        					backUpTimeInterval = repeat_Value[k];
        					isfind = true;
        					break;
        				}
        			}
	        		if(!isfind)
	        		{
	        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{param+""});
	        		}
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("purge="))
        	{
        		param = arrayParms[i].substring(6);
        		if(!needPruneRule){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		
        		// count-based pruning sets the unit to -1. Time-based pruning uses 1 for hour, 2
        		// for day and 3 for week.
        		if(param.equalsIgnoreCase("count"))
        		{
        			pruneRuleType = "count";
        			pruneRuleUnit = -1;
        		}
        		else
        		{
        			pruneRuleType = "time";
        			if(param.equalsIgnoreCase("hour"))
        				pruneRuleUnit = 1;
        			else if(param.equalsIgnoreCase("day"))
        				pruneRuleUnit = 2;
        			else if(param.equalsIgnoreCase("week"))
        				pruneRuleUnit = 3;
        			else{
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{param+""});
        			}
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("purge-number="))
        	{
        		param = arrayParms[i].substring(13);
        		if(!needPruneRule){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		try
        		{
        			pruneRuleAmount = Integer.parseInt(param);
        			// purge-number must lie in the range 1 to 999999.
        			if( pruneRuleAmount > 999999 || pruneRuleAmount < 1)
        			{
        				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        			}
        		}
        		catch(Exception e)
        		{
        			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{param+""});
        		}
        	}
        	else if(arrayParms[i].toLowerCase().startsWith("priority="))
        	{
        		param = arrayParms[i].substring(9);
        		if(!bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)&&!bu_type.equals(ScheduleThread.TYPE_SASMIGRATE)){
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        		if(param.equalsIgnoreCase("high"))
        			priority = 0;
        		else if(param.equalsIgnoreCase("normal"))
        			priority = 1;
        		else if(param.equalsIgnoreCase("low"))
        			priority = 2;
        		else
        		{
        			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[i]+""});
        		}
        	}
        	else{
        		return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param", new String[]{arrayParms[i]+""});
            }
        }
        if(!isDaily)
        {
	        // Weekly and fortnightly share the 7-slot day list. Monthly uses 31 slots. In both
	        // cases day is required.
	        if(isRecurringWeekDay || isRecurringFortnightDay)
	        {
	        	if(dayIdx == -1){
	        		return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});
	        	} 
	        	if(isMoreThanWeek){
	    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[dayIdx]+""});
	        	}
	        	// The day token is split again from the stored index, after the "day=" prefix of 4
	        	// characters.
	        	String[] days = arrayParms[dayIdx].substring(4).split(",");
	        	try
	        	{
	        		
	        		// Day n sets slot n-1. For example day=1,3 gives {"0":true,"1":false,"2":true,
	        		// ...}, with every slot written. A day of 0 or below matches no slot.
	        		for(int j=0; j<7; j++)
	        		{
	        			boolean value = false;
	        			for(int k=0; k<days.length;k++)
	        			{
	        				if(j==(Integer.parseInt(days[k])-1))
	        				{
	        					value = true;
	        				}
	        			}
	        			if(isRecurringWeekDay)
	        			{
	        				weekDaysObj.put(String.valueOf(j), value);
	        			}
	        			else
	        			{
	        				fortnightDaysObj.put(String.valueOf(j), value);
	        			}
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[dayIdx]+""});
	        	}
	        }
	        else if(isRecurringDaysOfMonth)
	        {
	        	if(dayIdx == -1){
	        		return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});
	        	}
	        	if(isMoreThanMonth){
	    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[dayIdx]+""});
	        	}
	        	String[] days = arrayParms[dayIdx].substring(4).split(",");
	        	try
	        	{
	        		for(int j=0; j<31; j++)
	        		{
	        			boolean value = false;
	        			for(int k=0; k<days.length;k++)
	        			{
	        				if(j==(Integer.parseInt(days[k])-1))
	        				{
	        					value = true;
	        				}
	        			}

	        			monthDaysObj.put(String.valueOf(j), value);
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic",new String[]{arrayParms[dayIdx]+""});
	        	}
	        }
        }
        else if(dayIdx != -1){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[dayIdx]+""});
        }
        
        // A count-based purge cannot keep more snapshots per volume than the device allows.
        if( needPruneRule && pruneRuleType.equalsIgnoreCase("count") && pruneRuleAmount > dev.maxSnapshotCountPerVolume())
        {
        	return RaidToolLib.LicenseExceeded(raidcmd, "general_output_license_exceeded", new String[]{""});
        }
        // A one-shot schedule is forced to end at 23:59 and must not have end-time. A repeating
        // one must have end-time.
        if(isTakeOnce){
    		endHour = 23;
    		endMinute = 59;
        	if(hasEndTimeIdx != -1){
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[hasEndTimeIdx]+""});
        	}
        }
        else{
        	if(hasEndTimeIdx == -1)
			 return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"end-time={time}"});	
        }
        JSONObject obj = new JSONObject();
        try {
        	// The uid is random and non-negative. It is not checked against existing schedules.
        	long uid = (long) (Math.random() * Long.MAX_VALUE);
        	obj.put("uid", uid);
			obj.put("version", Server.VER);
        	obj.put("scheduleName", scheduleName);
            obj.put("scheduleType", scheduleType);
        	obj.put("status", 1);
        	obj.put("bu_type", bu_type);
        	obj.put("startYear", startYear);
        	obj.put("startMonth", startMonth);
        	obj.put("startDate", startDate);
        	obj.put("startHour", startHour);
        	obj.put("startMinute", startMinute);
            obj.put("last_time", 0);
            obj.put("last_result", 0);
            // Copy schedules are stored as a fixed one-shot run on the start day. No prune,
            // recurrence or interval values from the options are used.
            if(bu_type == ScheduleThread.TYPE_VOLCOPY){
            	JSONObject emptyObj = new JSONObject();
            	obj.put("endYear", startYear);
            	obj.put("endMonth", startMonth);
            	obj.put("endDate", startDate);
            	obj.put("endHour", 23);
            	obj.put("endMinute", 59);
            	obj.put("isDaily", false);
            	obj.put("isRecurringWeekDay", false);
            	obj.put("weekDaysObj", emptyObj);
            	obj.put("isRecurringDaysOfMonth", false);
            	obj.put("monthDaysObj", emptyObj);
                obj.put("isRepeat", false);
                obj.put("isTakeOnce", true);       
                obj.put("backUpTimeInterval", -1);  
            }
            else{
	        	obj.put("endYear", endYear);
	        	obj.put("endMonth", endMonth);
	        	obj.put("endDate", endDate);
	        	obj.put("endHour", endHour);
	        	obj.put("endMinute", endMinute);
                obj.put("backUpTimeInterval", backUpTimeInterval);  
	    		obj.put("isDaily", isDaily);
	    		obj.put("isRecurringWeekDay", isRecurringWeekDay);
	    		obj.put("isRecurringFortnightDay", isRecurringFortnightDay);
	    		obj.put("isRecurringDaysOfMonth", isRecurringDaysOfMonth);
	    		obj.put("weekDays", weekDaysObj);
	    		obj.put("fortnightDays", fortnightDaysObj);
	    		obj.put("monthDays", monthDaysObj);
	            obj.put("isRepeat", isRepeat);
	            obj.put("isTakeOnce", isTakeOnce);
	            // Tier migration stores priority and migration flags instead of the prune rule.
	            if(bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE))
	            {
	            	obj.put("migrateDS", false);
	            	obj.put("priority", priority);
	            	obj.put("isDefault", false);
	            	obj.put("isFromDefaultToUser", false);
	            }
	            else
	            {
		            obj.put("pruneRuleUnit", pruneRuleUnit);
		            obj.put("pruneRuleAmount", pruneRuleAmount);
		            obj.put("pruneRuleType", pruneRuleType);
	            }
	            if(bu_type.equals(ScheduleThread.TYPE_CREATEBAT) || bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE) || bu_type.equals(ScheduleThread.TYPE_CREATECLOUDBAT))
	            {
	            	obj.put("vvIdList", vvIdList);	
	            }
	            if(bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
	            {
	            	obj.put("keepSyncPoint", true);	
	            }
            }
            // The rule must parse and must give a next run time greater than 0. Otherwise the
            // schedule is rejected before it is stored.
            ArrayList timeRules = SchedulerLib.getScheduleRule(obj);
            if(timeRules == null)
            {
	        	return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
            }
            if((ScheduleThread.next_schedule_time(timeRules) <= 0))
            {
            	return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
            }
            long nexttime = ScheduleThread.next_schedule_time(timeRules);
            obj.put("next_time", nexttime);
            ArrayList DeviceList = new ArrayList();
            ArrayList PoolList = new ArrayList();
            // Collects the distinct device ids and pool uids across all auth entries. For example,
            // three volumes in one pool give one device and one pool.
            for(int cnt = 0; cnt < AuthDataList.length(); cnt++)
            {
            	JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
            	if(!DeviceList.contains(AuthDataObj.get("DevID")))
            	{
            		DeviceList.add(AuthDataObj.get("DevID"));
            	}
            	if(!PoolList.contains(AuthDataObj.get("SASUid")))
            	{
            		PoolList.add(AuthDataObj.get("SASUid"));
            	}
            }
            obj.put("DeviceList", DeviceList);
            obj.put("PoolList", PoolList);
            // The whole auth list, including the password it was built with, is stored as one JSON
            // string.
            obj.put("AuthData_pwd", AuthDataList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        try
        {
	        ScheduleMgr scheMgr = null;
	        scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
	        ArrayList schedules = new ArrayList();
	        
	        if (scheMgr != null)
	        {
	        	// The local copy is refreshed first so the name check sees current schedules.
	        	// Names are compared case-insensitively.
	        	scheMgr.updateLocalSchedules();
	        	schedules = new ArrayList(scheMgr.getSchedules());	
	            JSONObject scheduleObj;
	            for (Object tempObj : schedules)
	            {
	                scheduleObj = new JSONObject(tempObj.toString());
	            	String ExistName = scheduleObj.getString("scheduleName");
	            	if(ExistName.equalsIgnoreCase(obj.getString("scheduleName")))
	            	{
							return RaidToolLib.invalidConfig(raidcmd, "command_schedule_name_exist", new String[]{""});
	            	}
	            }
	            scheMgr.getDataServer().IFT_SCHEDULE_ADD_JSON(obj.toString());
	        	// Refreshed again so the local list includes the schedule just added.
	        	scheMgr.updateLocalSchedules();
	        }
	        else
	        {
	        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
	        }        
        }
        catch(Exception e)
        {
        	if(e instanceof XdrException)
			{
        		// Only this error code maps to an invalid-rule result. Every other failure is
        		// reported as a connection failure.
        		if(((XdrException)e).errCode == 1245184)
        		{
		        	return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
        		}
        		else if(((XdrException)e).errCode == 1507328)
				{
		        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
				}
        		else
        		{
		        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
        		}
			}
        	return RaidToolLib.Fail(raidcmd,"Schedule_Message_ConnectFailed", new String[]{""});
        }

        return RaidToolLib.Successful(raidcmd);
	}
	
	
}
