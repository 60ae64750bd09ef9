package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.event.Event;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import ndmp.data.nEvent;

public class SHOW implements ICommand, ICommand2
{
	StdOutput stdOP;
	
	public static int getEvents(RaidCmd raidcmd, int nLastCnt, boolean retVal, boolean bFirstLine, StdOutput stdOP)
	{
		if (stdOP == null)
			stdOP = raidcmd.stdOP;
    	
		String retstr = "";
		ArrayList itemList = new ArrayList();
        itemList.add(new String("#"));
        itemList.add(new String("(Severity)"));
        itemList.add(new String("Time"));
        itemList.add(new String("(Code)"));
        itemList.add(new String("Event"));
        itemList.add(new String("(Type)"));
        itemList.add(new String("(TypeStr)"));
        ArrayList valueList[] = null;
        int tol = 0;
        
		try {
			Agent agent = raidcmd.m_device.getAgent();
			if ((raidcmd.m_device.evtList != null)
					&& ((agent.curEvtIndex - agent.earliestEvtIndex >= raidcmd.m_device.evtList.size() &&
							agent.curEvtIndex_cli <= agent.curEvtIndex)))
  		    	raidcmd.m_device.getNewEvents();
		    else
		    	raidcmd.m_device.evtList = (LinkedList)raidcmd.m_device.getAllEvents();
			LinkedList evtList = raidcmd.m_device.evtList;
			int start = 0;
			if(nLastCnt > 0 && nLastCnt < evtList.size()) {
				start = evtList.size() - nLastCnt;
			}
			
			// count the rows first to size the array
			for (int i = start; i < evtList.size(); i++)
			{
	            Event evt = (Event) evtList.get(i);
	            if (evt.isValid())
	            {
	            	if (bFirstLine && !"".equals(evt.getFirstLineEvt())) 
		            	tol ++;
		            tol++;
	            }
			}

			valueList = new ArrayList[tol];
			int index = 0;
			for (int i = start; i < evtList.size(); i++)	
			{
				Event evt = (Event) evtList.get(i);
				if (evt.isValid())
				{
					int type = 2;
					String typeStr = "";
					switch(evt.getEventType()) {
						case 63:
							type = 2;
							typeStr = "System Event";
							break;
						case 1:
							type = 1;
							typeStr = "Controller Event";
							break;
						case 79:
							type = 8;
							typeStr = "Schedule Event";
							break;
						case 0:
							type = 7;
							typeStr = "File Server Event";
							break;
						case 17:
							type = 4;
							typeStr = "Drive Event";
							break;
						case 18:
							type = 3;
							typeStr = "Channel Event";
							break;
						case 33:
							type = 5;
							typeStr = "Logical Drive Event";
							break;
						default:
							type = 6;
							typeStr = "General Event";
							break;
					}
					
					String str = evt.getDate() + " " + evt.getTime();
	                valueList[index] = new ArrayList();
	                valueList[index].add(new String(String.valueOf(evt.index)));
	                valueList[index].add(new String(raidcmd.getProperty(evt.getSeverity())));
	                valueList[index].add(new String(str));
	                valueList[index].add(new String(evt.getEventCode()));
	                valueList[index].add(new String(evt.evtString));
	                valueList[index].add(Integer.valueOf(type));
	                valueList[index++].add(new String(typeStr));
	
					if (bFirstLine && !"".equals(evt.getFirstLineEvt())) {
						valueList[index] = new ArrayList();
		                valueList[index].add(new String(String.valueOf(evt.index)));
		                valueList[index].add(new String(evt.getSeverity()));
		                valueList[index].add(new String(str));
		                valueList[index].add(new String(evt.getEventCode()));
		                valueList[index].add(new String(evt.getFirstLineEvt()));
		                valueList[index].add(Integer.valueOf(type));
		                valueList[index++].add(new String(typeStr));
					}
					retstr += "<" + evt.index + ", " + str + ">: "+ evt.evtString+ "\n";
				}
			}
		}
		catch (AgentException e)
		{
			
		}
        stdOP.setValues("", 
                1, 
                0,
                "command_show_events_shown", 
                new String[] { ""+tol },
                itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
		return 0;
	}
	
	public static int getScheduleLogs(RaidCmd raidcmd, int nLastCnt, boolean retVal, StdOutput stdOP)
	{
		if (stdOP == null)
			stdOP = raidcmd.stdOP;
		SimpleDateFormat    FORMAT_TIME = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		String retstr = "";
		ArrayList itemList = new ArrayList();
        itemList.add(new String("#"));
        itemList.add(new String("Time"));
        itemList.add(new String("Server"));
        itemList.add(new String("Type"));
        itemList.add(new String("Log"));		
        ArrayList valueList[] = null;
        CopyOnWriteArrayList schlog = new CopyOnWriteArrayList();
        int tol = 0;
		try {
				ScheduleMgr scheMgr = null;
				scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
				if (scheMgr != null)
					schlog = scheMgr.getScheduleEventList();
				
				int start = 0;
				if(nLastCnt > 0 && nLastCnt < schlog.size())
					start = schlog.size() - nLastCnt;
	
				for(int i = start; i < schlog.size(); i++)
				{
					nEvent log = (nEvent) schlog.get(i);
							tol ++;
				}
			
				valueList = new ArrayList[tol];
				int index = 0;
				for(int i = start; i < schlog.size(); i++)
				{
					nEvent log = (nEvent) schlog.get(i);
					
					valueList[index] = new ArrayList();	        
					valueList[index].add((log.index + 1L) + "");
					valueList[index].add(FORMAT_TIME.format (new Date (log.time)));
					valueList[index].add(scheMgr.getAgentIp());
					valueList[index].add(log.getTypeToString());
					valueList[index++].add(log.msg);
				}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
        stdOP.setValues("", 
                1, 
                0,
                "command_show_events_shown", 
                new String[] { ""+tol },
                itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
		return 0;
	}
		
	public static int getActionLogs(RaidCmd raidcmd, int nLastCnt, boolean retVal)
	{
		return getActionLogs(raidcmd, nLastCnt, retVal, null);
	}
	
	public static int getActionLogs(RaidCmd raidcmd, int nLastCnt, boolean retVal, StdOutput stdOP)
	{
		if (stdOP == null)
			stdOP = raidcmd.stdOP;
		String retstr = "";
		ArrayList itemList = new ArrayList();
        itemList.add(new String("#"));
        itemList.add(new String("OperationID"));
        itemList.add(new String("Time"));
        itemList.add(new String("Log"));
        itemList.add(new String("Operation_Code"));
        itemList.add(new String("Operation"));
        itemList.add(new String("Target_Code"));
        itemList.add(new String("Target"));
        itemList.add(new String("UserType"));
        itemList.add(new String("UserName"));
        ArrayList valueList[] = null;
        int tol = 0;

		try {
					Agent agent = raidcmd.m_device.getAgent();
					if ((raidcmd.m_device.actList != null)
							&& ((agent.curActIndex - agent.earliestActIndex >= raidcmd.m_device.actList.size()) &&
									(agent.curActIndex_cli <= agent.curActIndex)))
				    	raidcmd.m_device.getNewActions();
				    else
				    	raidcmd.m_device.actList = (LinkedList)raidcmd.m_device.getAllActionLogs();
					LinkedList logList = raidcmd.m_device.actList;
					
					int start = 0;
					if(nLastCnt > 0 && nLastCnt < logList.size())
						start = logList.size() - nLastCnt;
		
					for(int i = start; i < logList.size(); i++)
					{
				        Event log = (Event) logList.get(i);
				        if (log.isValid())
				        {
								tol ++;
				        }
					}
				
					valueList = new ArrayList[tol];
					int index = 0;
					for (int i = start; i < logList.size(); i++)	
					{
						Event log = (Event) logList.get(i);
						if (log.isValid())
						{
							String str = log.getDate() + " " + log.getTime();
			                valueList[index] = new ArrayList();
			                valueList[index].add(new String(String.valueOf(log.index)));
			                valueList[index].add(new String(log.getEventCode()));
			                valueList[index].add(new String(str));
			                valueList[index].add(new String(log.evtString));
			                valueList[index].add(new String(log.actionLogOpCode));
			                valueList[index].add(new String(log.actionLogOperation));
			                valueList[index].add(new String(log.actionLogTarCode));
			                valueList[index].add(new String(log.actionLogTarget));
			                valueList[index].add(new String(log.actionLogUserType));
			                valueList[index++].add(new String(log.actionLogUserName));		                
			                
							retstr += "<" + log.index + ", " + str + ">: "+ log.evtString + "\n";
							
						}
					}
					
		}
		catch (AgentException e)
		{}
        stdOP.setValues("", 
                1, 
                0,
                "command_show_events_shown", 
                new String[] { ""+tol },
                itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
		return 0;		
	}
	
	String[] IdxToMin = { "", "1", "5", "10", "30", "60" };
	private int showLDSaving(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		Device device = raidcmd.m_device;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[] { "" + arrayParms[3] });
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++){
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
			}
		}
		
		try {
			int diskIdx = 0;
			if(isInit){
				try{
					device.initAllLogicalVolumes();
					device.initAllLogicalDrives();
					device.initPowerSavingTaskParameter();
				}catch(Exception e){}
			}
			ArrayList lds = device.dataManager.getEIObjects(12);
			ArrayList itemList = null;
			if (lds.size() > 0) {
				itemList = new ArrayList();
				itemList.add(new String("LD"));
				itemList.add(new String("ID"));
				itemList.add(new String("LV"));
				itemList.add(new String("Size"));
				itemList.add(new String("Disk"));
				itemList.add(new String("Status"));
				itemList.add(new String("Mode"));
				itemList.add(new String("Level1"));
				itemList.add(new String("Level2"));
			}
			ArrayList[] valueList = new ArrayList[lds.size()];
			for (int i = 0; i < lds.size(); i++) {
				LogicalDrive ld = (LogicalDrive) lds.get(i);
				valueList[i] = new ArrayList();
				valueList[i].add(String.valueOf(i));
				valueList[i].add(ld.getIdString().toUpperCase());
				
				// find embedded LV object's id
				String lvid = "";
				ArrayList<SAS> sass = ld.device.getPoolsByLdId(ld.getId());
				if (sass.size() > 0) {
					lvid = sass.get(0).getSASIdString();
				}
				
				valueList[i].add(lvid);
				valueList[i].add(new String(ld.getSize() + "MB"));
				valueList[i].add(Integer.valueOf(ld.getDiskList().size()));
				valueList[i].add(RaidToolLib.getLDStatusString(ld));

				int idle = 0;
				int sleep = 0;
				idle = ld.getPowerSavingIdleTimeIndex();
				sleep = ld.getPowerSavingSleepTimeIndex();
            
				int mode=0; //None
				if (idle == 0 && sleep == 0) {
					mode = 0;
				} else if (idle != 0 &&  sleep != 0) {
					mode = 1;//Both
				} else if (idle != 0 && sleep == 0) {
					mode = 2;
				} else {
					mode = 3;
				}
				
				valueList[i].add(String.valueOf(mode));
				valueList[i].add(IdxToMin[idle]);
				valueList[i].add(IdxToMin[sleep]);
			}
	        stdOP.setValues("", 
	                2, 
	                0,
	                "command_show_ld_shown", 
	                new String[] { lds.size() + "" },
	                itemList,
	                valueList);
			
	        if (retVal)
	        	raidcmd.println(stdOP.getOutput());
	        else
	        	raidcmd.println(stdOP.getResult());
			
	        return 0;
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}
	
	private int showLDDeleted(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		Device device = raidcmd.m_device;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[] { "" + arrayParms[3] });
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++){
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
			}
		}
		
		try {
			int diskIdx = 0;
			if(isInit){
				try{
					device.initAllLogicalDrives();
					device.initPowerSavingTaskParameter();
					device.initAllDeletedLDs();
					
				}catch(Exception e){}
			}
			ArrayList lds = device.dataManager.getEIObjects(15);			
			
			ArrayList itemList = new ArrayList();
			itemList.add(new String("LD"));
			itemList.add(new String("ID"));
			itemList.add(new String("RAID"));
			itemList.add(new String("Size"));
			itemList.add(new String("Stripe"));
			if(raidcmd.m_device.isRedundantEnabled()){
				itemList.add(new String("Assigned"));
			}		
			itemList.add(new String("Disk"));
			itemList.add(new String("Spare"));
			itemList.add(new String("Status"));
			itemList.add(new String("Name"));
			
			int cnt = lds.size();
			ArrayList[] valueList = new ArrayList[cnt];
			for (int i = 0; i < lds.size(); i++) {
				LogicalDrive ld = (LogicalDrive) lds.get(i);
				valueList[i] = new ArrayList();
				valueList[i].add(String.valueOf(i));
				valueList[i].add(new String(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase()));
				valueList[i].add(new String(RaidToolLib.getRaidLevelString(ld.getRaidLevel())));
				valueList[i].add(new String(String.valueOf(ld.getLogicalDriveSize())));
				valueList[i].add(new String((1<<((ld.getStripeIndex())-10)) + "KB"));
				if(raidcmd.m_device.isRedundantEnabled()){				
					if(!raidcmd.m_device.isAssignByLocation()){				
						if (ld.getAssignController() == 0) {
							valueList[i].add(new String("Primary"));
						} else if (ld.getAssignController() == 2) {
							valueList[i].add(new String("Auto"));
						} else {
							valueList[i].add(new String("Secondary"));
						}
					}else{
						if (ld.getAssignController() == 0) {
							valueList[i].add(new String("Slot A"));
						} else if (ld.getAssignController() == 2) {
							valueList[i].add(new String("Auto"));
						} else {
							valueList[i].add(new String("Slot B"));
						}
					}
				}
				valueList[i].add(new String(String.valueOf(ld.getDiskList().size())));
				valueList[i].add(new String(String.valueOf(ld.getSpareDriveCount())));
				valueList[i].add(new String("Deleted"));
				valueList[i].add(new String(ld.getLogicalDriveName()));
			}
			
	        stdOP.setValues("", 
	                2, 
	                0,
	                "command_show_ld_shown", 
	                new String[] { lds.size() + "" },
	                lds.size()==0?null:itemList,
	                valueList);
	        if (retVal)
	        	raidcmd.println(stdOP.getOutput());
	        else
	        	raidcmd.println(stdOP.getResult());
			
	        return 0;
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}

	private int showRemote(RaidCmd raidcmd, String[] param, boolean retVal)
	{
		boolean showAll = false;
		boolean isInit = true;
		if(param.length > 1){
			for(int i=1;i<param.length;i++){
				if(param[i].equals("-noinit")){
					isInit = false;
				}else{
					if (!param[i].equalsIgnoreCase("-a")) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
								new String[] { "" + param[i] });
					}
					showAll = true;
				}
			}
		}
		long partSize;
		
		Device dev = raidcmd.m_device;
		SpinProgressThread spThread = null;
		if(isInit){			
			try{
				spThread = new SpinProgressThread(raidcmd,true);
				dev.initAllSASAndBASAndBAT();
				dev.initAllMediaExtentId();		
				dev.initAllLogicalDrives();
			} catch(Exception e) {
			} finally {
				spThread.setRun(false);
			}
		}
		ArrayList<ExtendedHostInfo> hostInfos = dev.dataManager.getEIObjects(43);
	    ExtendedHostInfo hostinfo = null;
	    ArrayList itemList = new ArrayList();
	    ArrayList valueList[] = new ArrayList[hostInfos.size()];
	    int cnt = 0;
	    
		try{
		    for(int i = 0; i < hostInfos.size(); i++) {
	    	   ExtendedHostInfo extHostInfo =  hostInfos.get(i);
	    	   LogicalDrive ld = dev.getLDObject((int)extHostInfo.getLdLvId());
	    	   int partTag = 0;
	    	   partSize = 0;
	    	   if(ld != null) {
	    		   valueList[i] = new ArrayList();
	    		   partTag = (int)extHostInfo.getPartitionTag();
	    		   partSize = RaidToolLib.getPartitionSize(dev, ld.getLogicalDriveID(), partTag);
	    		   valueList[i].add("LD");
	    		   valueList[i].add(Long.toHexString(extHostInfo.getLdLvId()).toUpperCase());
	    		   valueList[i].add(String.valueOf(partTag));
	    		   valueList[i].add(String.valueOf(partSize));
	    		   valueList[i].add(RaidToolLib.getLdStatusAndProgress(raidcmd.m_device, ld));
	    		   long deviceID=0;
	    		   String IP="";
	    		   for(int j=0; j<hostInfos.size(); j++){
	    			   ExtendedHostInfo info = hostInfos.get(j);
	    			   if(info.getLdLvId() == ld.getLogicalDriveID() && info.getPartitionTag() == partTag) {
	    				  deviceID = info.getHI_subsystemUid(); 
	    				  IP = RaidToolLib.getIpString(info.getIP_ipAddress());
	    				  break;
	    			   }
	    		   }
	    		   valueList[i].add(Long.toHexString(deviceID).toUpperCase());
	    		   valueList[i].add(IP);
	    	   } else {
	    		   BAT bat = dev.getBATObject(extHostInfo.getMediaExtentVolumeId());
	    		   // non-virtual BAT volumes are listed only with -a
	    		   if(bat == null || !showAll && !bat.isVirtualVolume()) {
	    			   continue;
	    		   }
	    		   valueList[i] = new ArrayList();
	    		   if(showAll && !bat.isVirtualVolume()) {
	    			   valueList[i].add("BAT");
	    		   } else {
	    			   valueList[i].add("PART");
	    		   }
	    		   valueList[i].add(Long.toHexString(extHostInfo.getMediaExtentVolumeId()).toUpperCase());
	    		   valueList[i].add("--");
	    		   valueList[i].add(Long.toString(bat.getSize()));
	    		   valueList[i].add("Good");
	    		   valueList[i].add(Long.toHexString(extHostInfo.getHI_subsystemUid()).toUpperCase());
	    		   valueList[i].add(RaidToolLib.getIpString(extHostInfo.getIP_ipAddress()));
	    	   }
	    	   cnt++;
	       }
		} catch(Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	    itemList.add("Type");
	    itemList.add("ID");
	    itemList.add("Part");
	    itemList.add("Size");
	    itemList.add("Status");
	    itemList.add("Device");
	    itemList.add("Assigned-IP");
	    
        stdOP.setValues("", 
                2, 
                0,
                "command_show_assigned_remote_disk_shown", 
                new String[] { new StringBuilder().append(cnt).toString() },
                cnt==0?null:itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
	    return 0;
	} 
	
	private static String getExpireDayString(int value) {
		if (value == 0)
		   return "No due Day";
		else if (value == (int)((1l<<16)-1))
		   return "Not Available";
		else if (value == (int)((1l<<16)-2))
		   return "Expired";
		else if (value == (int)((1l<<16)-3))
		   return "Not expired until reset";
		else if(value > 0)
		   return value + " Days";
		else
		   return "";
	}
}
