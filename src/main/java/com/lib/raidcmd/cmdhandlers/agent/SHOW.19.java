package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.PAGE61;
import jalterix.data.PAGE69;
import jalterix.dataService.SMP;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Handler for SHOW subcommands that report controller state. Every method fills stdOP with an item
 * list (column names) and a value list (rows), then prints either the formatted output or the raw
 * result, depending on bOutput.
 */
public class SHOW implements ICommand, ICommand2
{
    StdOutput stdOP;
    
    //--------------------------------------------------------------------------- 
    private int GetControllerDbFlushTestInfo(RaidCmd raidcmd, String[] arrayParms, boolean bOutput)
    {
        String user = "";
        String pass = "";
        String ip = "";
        String port = "";
        String dbname = "";
        String enable = "Disable";
        String clusterModel = "";
        boolean cluster = false;
        int state = 0;
        String type = "";
	
		if(arrayParms.length > 11)
		{
	        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[11]+""});
		}
		else if( arrayParms.length < 3 )
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		int retCode = 0;
        Device device = raidcmd.m_device;
        Agent agent = device.getAgent();
        String agentip = arrayParms[1];
        
        ArrayList itemList = new ArrayList();
        ArrayList []valueList = null;
        
        // The msexchange type reports success right away, with no agent contact and no test job.
        if(agentip.equals("type=msexchange"))
        {
	        itemList.add(new String("status"));
	    	valueList = new ArrayList[1];
	    	valueList[0] = new ArrayList();
	    	valueList[0].add(new String("success"));
        
	    	stdOP.setValues("", 1, 0, "", null, itemList, valueList);
	    	if(bOutput) {
	    		raidcmd.println(stdOP.getOutput());
	    	}
			else {
				raidcmd.println(stdOP.getResult());
			}
	    	return retCode;
        }
        try
        {
            // For an out-of-band agent, one flush agent per host IP is cached on the device. It is
            // created and logged in only on first use and reused after that.
            if(agent != null && agent.inband == false)
            {
            	agent = device.getFlushAgentMap(agentip);
                if(agent == null)
                {
                    // New agents use port 58632.
                    agent = new Agent(agentip, 58632, (byte) 4, false, false, false);
                    agent.login();
                    agent.getAllComm();
                    device.setFlushAgentMap(agentip, agent);
                }
                
    			agent.forceLock("", 0, 0);
            }
        }
        catch (AgentException e)
        {
			e.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
        }
		catch (ConnectException e)
		{
			e.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			retCode = 1;
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		}
        
        try
        {
        	// The host is always arrayParms[1]. Parsing of the key=value pairs starts at index 2,
        	// and unknown keys are ignored.
        	ip = arrayParms[1];
            for (int i = 2; i < arrayParms.length; i++) 
            {
				if (arrayParms[i].startsWith("type=")) 
				{
					type = arrayParms[i].substring("type=".length());
				}
				else if (arrayParms[i].startsWith("user=")) 
				{
					user = arrayParms[i].substring("user=".length());
				}
				else if (arrayParms[i].startsWith("pass=")) 
				{
					pass = arrayParms[i].substring("pass=".length());
				}
				else if (arrayParms[i].startsWith("port=")) 
				{
					port = arrayParms[i].substring("port=".length());
				} 
				else if (arrayParms[i].startsWith("dbname=")) 
				{
					dbname = arrayParms[i].substring("dbname=".length());
				}
				else if (arrayParms[i].startsWith("enable=")) 
				{
					enable = arrayParms[i].substring("enable=".length());
				}
				else if (arrayParms[i].startsWith("clustermodel=")) 
				{
					clusterModel = arrayParms[i].substring("clustermodel=".length());
				}
				else if (arrayParms[i].startsWith("cluster=")) 
				{
					// Any value other than "true" (in any case) leaves cluster false.
					cluster = arrayParms[i].substring("cluster=".length()).equalsIgnoreCase("true");
				}
				else if (arrayParms[i].startsWith("state=")) 
				{
					// A non-numeric state throws, which is caught below and gives code 21.
					state = Integer.parseInt(arrayParms[i].substring("state=".length()));
				}
            }
            
            DBFTestConnectJob job = new DBFTestConnectJob(agent, type);
            job.setValue(ip, port, dbname, user, pass, enable, clusterModel, cluster, state);
            String str = job.run();
			
    		// Any job result other than exactly "success" is reported as "error".
    		if(str.equals("success")) {
    			str = "success";
    		}
    		else {
    			str = "error";
    		}

    		itemList.add(new String("status"));
			valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			valueList[0].add(new String(str));
		}
        catch(Exception e)
        {
        	// On failure, itemList and valueList may still be empty or null when they are printed
        	// below.
        	retCode = 21;
        }
        
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
    	if(bOutput) {
    		raidcmd.println(stdOP.getOutput());
    	}
		else {
			raidcmd.println(stdOP.getResult());
		}
    	
    	return retCode;
	}	
	
    //--------------------------------------------------------------------------- 
    private int GetControllerShutdownStatus(RaidCmd raidcmd, boolean bOutput)
    {
        Device device = raidcmd.m_device;
        int retCode = 0;
		ArrayList itemList = new ArrayList();
		ArrayList []valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		int state;

        try
        {                
            state = device.miscResetShutdownController(4);
            itemList.add(new String("Status"));
            if(state == 0) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_no_pre_cmd")));
			}
			else if(state == 1) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_busy")));
			}
			else if(state == 2) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_in_progress")));
			}
			else if(state == 3) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_complete")));
			}
		}
        catch(AgentException ae)
        {
            retCode = 1;
        }
        catch(EIException ee)
        {
        	retCode = 21;
        }
        
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
    	if(bOutput) {
    		raidcmd.println(stdOP.getOutput());
    	}
		else {
			raidcmd.println(stdOP.getResult());
		}

   		return retCode;
	}
    
	//--------------------------------------------------------------------------- 
    private int GetControllerChannelSetting(RaidCmd raidcmd, String[] arrayParms)
    {
        int retCode = 0;
        // Accepts either no extra argument or exactly one "-noinit".
        if(arrayParms.length != 1 && (arrayParms.length != 2 || arrayParms[1].equalsIgnoreCase("-noinit") == false))
        {
        	// This runs only when an extra argument exists, because the check above lets a length
        	// of 1 through. So arrayParms[1] is always present here.
        	stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[1]+""}, null, null);
    		raidcmd.println(stdOP.getOutput());
			retCode = 5;
        }
        else
        {
	        retCode = GetControllerAllChannels(raidcmd, arrayParms);
        }
    
        return retCode;
    }
	
	//---------------------------------------------------------------------------	
	private String GetControllerPeripheralDeviceTypeTypeString(int pType)
	{
		if(pType==0) return "No Device Present (Type=0x7f)";
		else if(pType==1) return "Direct-access Device (Type=0)";
		else if(pType==2) return "Sequential-access Device (Type=1)";
		else if(pType==3) return "Processor Device (Type=3)";
		else if(pType==4) return "CD-ROM Device (Type=5)";
		else if(pType==5) return "Scanner Device (Type=6)";
		else if(pType==6) return "MO Device (Type=7)";
		else if(pType==7) return "Storage Array Controller Device (Type=0xc)";
		else if(pType==8) return "Enclosure Services Device (Type=0xd)";
		else if(pType==9) return "Unknown Device (Type=0x1f)";
		else return "Unknown Device (Type="+pType+")";
	}    
	
	//--------------------------------------------------------------------------- 
	private int GetControllerHostSideCHS(RaidCmd raidcmd, String[] arrayParms)
	{
    	Device device = raidcmd.m_device;
        HashMap valueCountMap = null;
        String []value = null;
		String str = "";
		
    	ArrayList itemList = new ArrayList();
		itemList.add(new String("Index"));
		itemList.add(new String("Cylinder"));
		itemList.add(new String("Head"));
		itemList.add(new String("Sector"));
		
		ArrayList []valueList=null;
		try
		{
			// The map is keyed by CHS index from 1 to its size. Row 0 is a fixed "Variable" entry.
			// A key outside 1..size would fall outside the array.
			valueCountMap = device.getHostSideValidValueList(6, 1, 8).getvalueCountMap();
				
			// This text table is built but never printed. Only valueList reaches the output.
			str += "Index\tCylinder Head\t  Sector\n";
			str += "---------------------------------------------\n";
			
			value = null;
			valueList = new ArrayList[valueCountMap.size()+1];
			
			valueList[0] = new ArrayList();
			valueList[0].add(new String("0"));	
			valueList[0].add(new String("Variable"));
			valueList[0].add(new String("Variable"));
			valueList[0].add(new String("Variable"));
			
			Iterator j = valueCountMap.keySet().iterator();
			while(j.hasNext()){
				Integer key = (Integer)j.next();
				value = (String[])valueCountMap.get(key);
				
				valueList[key.intValue()] = new ArrayList();
				valueList[key.intValue()].add(new String(key.toString()));
				// A null entry or a "0" limit is shown as "Variable". Otherwise the value is shown
				// as an upper bound, such as "<1024".
				valueList[key.intValue()].add(new String((value != null && value[0].compareTo("0") != 0)?"<"+value[0]:"Variable"));
				valueList[key.intValue()].add(new String((value != null && value[1].compareTo("0") != 0)?"<"+value[1]:"Variable"));
				valueList[key.intValue()].add(new String((value != null && value[2].compareTo("0") != 0)?"<"+value[2]:"Variable"));
				
				str += key.intValue() + "\t" + (value != null && value[0].compareTo("0") != 0 ? "< "+ value[0] + "\t" : "Variable") + " " ; 
				str += (value != null && value[1].compareTo("0") != 0 ? value[1]+  "\t" : "Variable") + "  ";
				str += (value != null && value[2].compareTo("0") != 0 ? value[2]  : "Variable") +"\n";
			}
		} 
		catch(AgentException ae){
		} 
		catch(EIException ee){
		}
		
		stdOP.setValues("", 2, 0, "", null, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		
		return 0;
	}
    
	//---------------------------------------------------------------------------
	private int GetControllerHostSideParameters(RaidCmd raidcmd, String[] arrayParms, boolean bOutput)
	{
    	Device device = raidcmd.m_device;
        PAGE61 page61 = device.getPage61();
        PAGE69 page69 = device.getPage69();
    	device.getHostChannel();
        long mode;
        int curLoginAuth=0, curJumboFrameEn=0, curWakeOnLan=0;
    	int pmode;
		boolean bHaveFibre = false, bHaveISCSI=false;
		boolean isInit = true;

        // "-noinit" anywhere after the subcommand skips the refresh of page 61. Cached values are
        // shown instead.
        for(int i = 1; i < arrayParms.length; i++)
        {
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
				break ;
			}
		}
				
    	ArrayList itemList = new ArrayList();
		ArrayList []valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		if(isInit){
			try
			{
			   page61.refreshData();
			}
			catch(AgentException ae){
			}
			catch(EIException ee){
			}	
		}
			
		mode = page61.getMode();
		if(device.isFibre()) {
			itemList.add(new String("Fibre connection option"));

			// Bits 4-5 of the mode select the Fibre topology. The pattern 0x30 has no label and
			// adds an item with no value.
			if((mode&0x30L)==0x00L) {
				valueList[0].add(new String("Loop only"));
			}
			else if((mode&0x30L)==0x10L) {
				valueList[0].add(new String("Point to point only"));
			}
			else if((mode&0x30L)==0x20L) {
				valueList[0].add(new String("Loop preferred"));
			}
		}
		
		itemList.add(new String("Max queued count"));
		if(page61.getCurrentHostQueCount()==0x00) {
			valueList[0].add(new String("Auto"));
		}
		else {
			// A queue count code n is shown as 2^(n-1). For example, a code of 4 is shown as 8.
			// Code 0 means Auto.
			valueList[0].add(new String(String.valueOf((1<<(page61.getCurrentHostQueCount()-1)))));
		}

		itemList.add(new String("Max LUN per ID"));
		valueList[0].add(new String(String.valueOf(page61.getCurrentLuns())));
		
		if(device.getPage69()!=null)
		{
			int mode69 = page69.getMode();
			// Bit 0 is CHAP login authentication and bit 1 is jumbo frames. Bit 8 is wake-on-LAN,
			// read only on GS devices.
			curLoginAuth=mode69&1;
			curJumboFrameEn=(mode69&2)>>1;
			if(device.isGS()) {
				curWakeOnLan=(mode69&0x100)>>8;
			}
		}
	
		if(device.isISCSI()) {
			itemList.add(new String("CHAP"));
			valueList[0].add(new String((curLoginAuth==0x00)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));
		}
		
		if((device.isISCSI()) && device.support349FW) {
			itemList.add(new String("Jumbo frame"));
			valueList[0].add(new String((curJumboFrameEn==0x00)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));
		}
							
		if(device.isGS() && device.isISCSI()) {
			itemList.add(new String("Wake-on-Lan"));
			valueList[0].add(new String((curWakeOnLan==0x00)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));
		}
		
		if(device.support347FW) {
			itemList.add(new String("Max concurrent LUN connection"));
			itemList.add(new String("LUN connection reserved tags"));
			valueList[0].add(new String(String.valueOf(page61.getMaximumConcurrentHostLUNConnections())));
			valueList[0].add(new String(String.valueOf(page61.getNumberOfReservedIOResourcesperHostLUNConnection())));
			pmode = page61.getPeripheralDeviceModesFlags();
			
			itemList.add(new String("Peripheral device type"));
			valueList[0].add(new String(GetControllerPeripheralDeviceTypeTypeString(page61.getPeripheralDeviceType())));
			
			itemList.add(new String("Peripheral device qualifier"));
			// Bit 0 selects the qualifier, bit 1 removable media, and bit 4 the LUN applicability.
			valueList[0].add(new String(((pmode&0x01)==0)?"Connected":"Supported"));
			
			itemList.add(new String("Removable media support"));
			valueList[0].add(new String(((pmode&0x02)==0)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));	
			
			itemList.add(new String("LUN applicability"));
			valueList[0].add(new String(((pmode&0x10)==0)?"First Undefined LUN":"Undefined LUN-0's Only"));
			
			HashMap valueCountMap = null;
	        String []value = null;
	
			try {
					valueCountMap = device.getHostSideValidValueList(6, 1, 8).getvalueCountMap();
					device.getHostSideValidValueList(6, 1, 8).getcylinderValueList();
					
					// The current CHS mapping index is looked up in the same valid-value map used
					// by the CHS listing.
					value = (String [])valueCountMap.get(new Integer(page61.getCylinderHeadSectorMappingIndex()));
			
					itemList.add(new String("Supported CHS Cylinder"));
					itemList.add(new String("Supported CHS Head"));
					itemList.add(new String("Supported CHS Sector"));
					itemList.add(new String("(Cylinder Head Sector Index)"));
					valueList[0].add(new String((value != null && value[0].compareTo("0") != 0 ? "< "+ value[0]: "Variable")));
					valueList[0].add(new String((value != null && value[1].compareTo("0") != 0 ? value[1]: "Variable")));
					valueList[0].add(new String((value != null && value[2].compareTo("0") != 0 ? value[2]: "Variable")));
					valueList[0].add(new String(Integer.toString(page61.getCylinderHeadSectorMappingIndex())));
			}
			catch(AgentException ae){
			}
			catch(EIException ee){
			}
		}
			
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		if(bOutput) {
			raidcmd.println(stdOP.getOutput());
		}
		else {
			raidcmd.println(stdOP.getResult());
		}
	
    	return 0;
	}
	
    //---------------------------------------------------------------------------
	private int GetControllerTaskList(RaidCmd raidcmd, String[] arrayParms, boolean bOutput)
	{
    	Device device = raidcmd.m_device;
    	int []taskCode = null;
    	int index = 0;
    	int taskCount = 0;
    	int smpCnt = 0;
    	boolean isInit = true;
    	
    	for(int i = 1; i < arrayParms.length; i++){
			
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
				break ;
			}
		
		}
		
		// The SMP list is read only when volume copy/mirror is supported. Both the count and the
		// rows later depend on this same check.
		if(raidcmd.supportVolumeCM() ){
			if(isInit){
				try {
					device.initAllSASs();
					device.initAllSMSAndSMP();
				} 
				catch (Exception e) {}
			}

			ArrayList<SMP> tmpSMPs = device.dataManager.getEIObjects(32);
			smpCnt = tmpSMPs.size();
		}

		try 
		{
			// With -noinit, the cached disk and LD lists are used without a refresh. Refresh
			// failures are ignored, and the cached lists are used anyway.
			if(isInit){
				device.initAllDisks();
				device.initAllLogicalDrives();
			}
		}
		catch(AgentException ae){
		}
		catch(EIException ee){
		}
		
		ArrayList disks = device.dataManager.getEIObjects(11);
		ArrayList aLDs = device.dataManager.getEIObjects(12);
		
		for(int i=0; i<disks.size(); i++)
		{
			Disk disk = (Disk)disks.get(i);
			taskCode = RaidToolLib.getStatusAndProgressTaskCode(device, disk);
			int slot = -1;
			slot = raidcmd.getDriveSlotNum(disk);
			if(slot != -1 && slot != 0)
			{
				for(int j=0; j<taskCode.length; j++)
				{
					if(taskCode[j] > 0)
					{
						taskCount++;
					}
				}	
			} 
		}
			
		for(int i=0; i<aLDs.size(); i++)
		{
			LogicalDrive ld = (LogicalDrive)aLDs.get(i);
			taskCode = RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
				
			for(int j=0; j<taskCode.length; j++)
			{
				if(taskCode[j] > 0)
				{
					taskCount++;
				}
			}
		}

		ArrayList []valueList = null;
		// Every SMP is counted as one task, without checking for a task code. The later loop
		// writes one row per SMP, so this count keeps room for those rows.
		taskCount += smpCnt;
		// With no tasks, valueList stays null. The row loops then write nothing, and the "0 found"
		// branch passes that null along.
		if(taskCount != 0)
			valueList = new ArrayList[taskCount];
		
		for(int i=0; i<disks.size(); i++)
		{
			Disk disk = (Disk)disks.get(i);
			taskCode = RaidToolLib.getStatusAndProgressTaskCode(device, disk);
			int slot = -1;
			slot = raidcmd.getDriveSlotNum(disk);
			if(slot != -1 && slot != 0)
			{
				for(int j=0; j<taskCode.length; j++)
				{
					if(taskCode[j] > 0)
					{
						// ID: task code followed by two-digit hex channel, SCSI ID and LUN
						String id = "";
						String temp = Integer.toHexString(disk.getLogicalChannelNumber()).toUpperCase();
						id += Integer.toHexString(taskCode[j]) + (temp.length() == 1 ? "0" : "") + temp;
						
						temp = Integer.toHexString(disk.getScsiID()).toUpperCase();
						id += (temp.length() == 1 ? "0" : "") + temp;
						
						temp = Integer.toHexString(disk.getScsiLun()).toUpperCase();
						id += (temp.length() == 1 ? "0" : "") + temp;
							
						valueList[index] = new ArrayList();
						valueList[index].add(new String(id));	
						valueList[index].add(new String("Disk Slot: "+slot+", "+RaidToolLib.getDiskTaskStatusAndProgress(device, disk, taskCode[j])));	
						index++;	
					}
				}
			}	
		}
	
		for(int i=0; i<aLDs.size(); i++)
		{
			LogicalDrive ld = (LogicalDrive)aLDs.get(i);
			taskCode = RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
				
			for(int j=0; j<taskCode.length; j++)
			{
				if(taskCode[j] > 0)
				{
					// The LD ID is appended in hex with no padding, unlike the disk IDs.
					String temp = Integer.toHexString(ld.getLogicalDriveID()).toUpperCase();
						
					valueList[index] = new ArrayList();
					valueList[index].add(new String(Integer.toHexString(taskCode[j])+temp));	
					valueList[index].add(new String("LD: "+ld.getIdString()+", "+RaidToolLib.getLdTaskStatusAndProgress(device, ld, taskCode[j])));	
					index++;
				}
			}
		}

		if(raidcmd.supportVolumeCM() ) {		
			ArrayList<SMP> tmpSMPs = device.dataManager.getEIObjects(32);
			for(int i = 0; i < tmpSMPs.size(); i++)
			{
				SMP smp = tmpSMPs.get(i);
				String temp = smp.getSMPIdString();
					
				// The row is created before the progress call. If that call throws, index is not
				// advanced, so the next SMP overwrites this partly filled row.
				valueList[index] = new ArrayList();
				valueList[index].add(new String(Integer.toHexString(RaidToolLib.TASK_SMP_COPY)+temp));
				try
				{ 
					valueList[index].add(new String("Volume-copy/mirror: "+smp.getSMPIdString()+", "+RaidToolLib.getVolumeCMProgress(raidcmd.m_device, smp)+"%"));
					index++;
				}
				catch (Exception e) 
				{ 
				}
			}
		}
  		
		ArrayList itemList = new ArrayList();
		// A row count above zero uses layout mode 2, the table. Zero uses mode 1 with the same
		// found message and a count of "0".
		if(taskCount > 0){
			itemList.add(new String("ID"));
			itemList.add(new String("Status"));
			stdOP.setValues("", 2, 0, "command_show_task_found", new String[] {taskCount+""}, itemList, valueList);

		}
		else {
			stdOP.setValues("", 1, 0, "command_show_task_found", new String[] {"0"}, itemList, valueList);
		}
		
  		if(bOutput) {
  			raidcmd.println(stdOP.getOutput());
  		}
    	else {
    		raidcmd.println(stdOP.getResult());
		}
				
		return 0;
	}	
	
	//-----------------------------------------------	
}
