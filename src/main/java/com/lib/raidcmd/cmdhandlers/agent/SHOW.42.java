package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.IscsiIQN;
import jalterix.data.wwnObject;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

import tool.MapEntry;

public class SHOW implements ICommand,ICommand2{

	StdOutput stdOP;
	boolean isRedundant = false;
	
	//-------------------------------------------------------------//                                   
	//	show replica agent list <pair-id>                          //
	//-------------------------------------------------------------//
	private int showReplicaAgentList(RaidCmd raidcmd, String[] arrayParms ,boolean isJson){
		// Handles "show replica agent list <pair-id>": one row per agent of this device, with the
		// pair ID, the agent ip and whether automap is enabled.
		if(arrayParms.length>3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });       
		int cnt = 0;
        Device dev = raidcmd.m_device;
        JSONArray jsonArray = new JSONArray();
        long pid=0; 
		try {
			// The pair ID is parsed as hexadecimal. A missing or non-hex argument is reported as a
			// nonexistent pair.
			pid = Long.parseLong(arrayParms[2], 16);
			
		} catch (Exception ee) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+""} );
		}
		SMP smp = dev.getSMPObject(pid);
		if( smp==null ) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+"" } );
		}
	    ArrayList<Device> devs = RaidToolLib.getDevicePool();
        ArrayList<Agent> agentlist =  getAgentListByUid(devs,dev.deviceID);
        ArrayList<String> itemList = new ArrayList<String>();
        ArrayList valueList[] = null;	
        
        valueList = new ArrayList[agentlist.size()];
        int itemLength = 0;
       
    	itemList.add("Pair-ID");
    	itemList.add("ip");
    	itemList.add("status");
    	Agent agent= null;
    	for (int i=0; i<agentlist.size();i++){
 			agent = (Agent) agentlist.get(i);
 			// Every row must end up with three values to match itemList. If reading the file
 			// fails, the status column is filled with "--" below.
 			valueList[i] = new ArrayList();
 			valueList[i].add(smp.getSMPIdString());
 			valueList[i].add(agent.ip.toString());
            String pairId = ""; 
 			byte[] filedata = null;
			try {
				pairId = smp.getSMPIdString().trim();
				filedata = agent.readFileExt3( ("/recover/IFTHA" + pairId), 0);
				String filestr = new String(filedata);
				// The status is decided only by whether the recover file contains the text
				// "enablemap".
				if ( filestr.contains("enablemap") ) { 
				valueList[i].add("Enabled");
				} else {
				valueList[i].add("Disabled");
				}
				raidcmd.println("/recover/IFTHA" + pairId);
				
			} catch (AgentException agex) {
				// status 358: the recover file does not exist
				if( agex.status!=358 ) {
					agex.printStackTrace();
				}else {
					raidcmd.println("Recover File Do Not Exist! " + pairId);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (filedata==null){
				valueList[i].add("--");
			}				
 		}
    			
    	stdOP.setValues("", 2, 0, "command_show_replica_agent_shown", 
			new String[]{ agentlist.size()+"" }, agentlist.size()==0?null:itemList, valueList);
         // use getOutput() or getResult() by situation, getOutput() is for json 
        if (isJson)
                raidcmd.println( stdOP.getOutput() ); 
        else
                raidcmd.println( stdOP.getResult() );
              
        return 0;
	}
	//
	//-------------------------------------------------------------//                                   
	//	show replica automap <pair-id> <ip>                        //
	//-------------------------------------------------------------//
	private int showReplicaAutomap(RaidCmd raidcmd, String[] arrayParms ,boolean isJson){
		if(arrayParms.length>4)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" });       
		int cnt = 0;
        Device dev = raidcmd.m_device;
        JSONArray jsonArray = new JSONArray();
        long pid=0; 
        String ip="";
		try {
			pid = Long.parseLong(arrayParms[2], 16);
			ip = arrayParms[3];
		} catch (Exception ee) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+""} );
		}
		SMP smp = dev.getSMPObject(pid);
		if( smp==null ) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+"" } );
		}
	 
	    ArrayList<Device> devs = RaidToolLib.getDevicePool();
	    SMS targetSMS = null;
	    int dstDeviceUid = QuickFunc.getRemoteSubsystemUid(smp);
	    Device targetDev = QuickFunc.getDeviceByUid(devs, dstDeviceUid);
	    ArrayList<Agent> agentlist =  getAgentListByUid(devs,dev.deviceID);
    	if (agentlist.size()==0) { 
			return RaidToolLib.invalidStatus(raidcmd, "command_set_automap_not_inband", new String[]{ip+""} );
    	}
    	ArrayList<String> itemList = new ArrayList<String>();
        ArrayList valueList[] = null;	
        
        valueList = new ArrayList[agentlist.size()];
        int itemLength = 0;
       
    	itemList.add("Pair-ID");
    	itemList.add("enableAutoMap");
    	itemList.add("time");
    	itemList.add("isTrigger");
    	itemList.add("fileName");
    	itemList.add("isDefaultMap");
    	itemList.add("defaultMapType");
    	itemList.add("mapto");
    	itemList.add("channel");
    	itemList.add("target");
    	itemList.add("lun");
    	itemList.add("hlun");
    	itemList.add("hostID");
    	itemList.add("hostName");
    	itemList.add("alias");
    	itemList.add("group");
    	itemList.add("priority");
    	itemList.add("accessMode");
    	
    	Agent agent= null;
    	// Finds the agent whose ip equals the given ip. A mismatch sets agent to null before
    	// continuing, so if no agent matches, agent is null after the loop.
    	for (int i=0; i<agentlist.size();i++){
 			agent = (Agent) agentlist.get(i);
 			if ( !agent.ip.equals(ip) ) {
 				agent = null;
 				continue;
 			}
 			break;	
 		}
    	
    			Boolean enableAutoMap = false;
    			String time = "";
    			Boolean isTrigger = false;
    		    String fileName = "";
    		    Boolean isDefaultMap = false;
    		    String defaultMapType = "";
    			String mapto = "";
    			int tempMapto = -1;
    			String channel = "";
    			String target = "";
    			String lun = "";
    			String hlun = "";
    			String hostID = "";
    			String hostName = "";
    			String alias = "";
    			String group = "";
    			String priority = "";
    			String accessMode = "";
    			String pair_Id = "";
    			byte[] filedata = null;
 	            try {
     				pair_Id = smp.getSMPIdString().trim();
     				filedata = agent.readFileExt3( ("/recover/IFTHA" + pair_Id), 0);
			    	System.out.println("/recover/IFTHA" + pair_Id);
			    	String filestr = new String(filedata);
				    if(filestr.contains("maptype=default"))
						isDefaultMap=true;
					if ( filestr.contains("enablemap") ) 
					enableAutoMap=true;
					else 
					enableAutoMap=false;	
					String[] row = filestr.split("\n");
					// The default map type is the 11th space-separated token of the first line. A
					// shorter line throws ArrayIndexOutOfBoundsException, which the generic catch
					// below turns into Fail.
					if(isDefaultMap)
						defaultMapType = row[0].split(" ")[10];
						
					// A recover file with fewer than two lines is treated as a failure even when
					// it was read successfully.
					if(row.length<2){
						return RaidToolLib.Fail(raidcmd);
					}
					
				} catch (AgentException agex) {
					// status 358: the recover file does not exist
					if( agex.status!=358 ) {
						agex.printStackTrace();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return RaidToolLib.Fail(raidcmd);
				} catch (Exception ex){
                    return RaidToolLib.Fail(raidcmd);
                }

				if (filedata==null) {
			    	System.out.println("Recover File Do Not Exist! " + pair_Id);
				}	
	           
	     try {
 				String pairId = smp.getSMPIdString().trim();
 				filedata = agent.readFileExt3( ("/data/IFTHA" + pairId), 0);
		    	System.out.println("/data/IFTHA" + pairId);
			    	
 			} catch (AgentException agex) {
 				if( agex.status!=358 ) {
 					agex.printStackTrace();
 				}else {
 					System.out.println("Data File Do Not Exist! " + pair_Id);
 				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		String filestr = "";
		if ( filedata!=null )
			filestr = new String(filedata);
			
		// Each line of the file holds space-separated key=value tokens. Each token updates the
		// display strings and the MapEntry for that line.
		String[] row = filestr.split("\n");
		for (int i=0; i<row.length;i++){
	 		String[] item = row[i].split(" ");
	 		MapEntry entry = new MapEntry();
	 		for (int j=0; j<item.length; j++) {
		    	String[] value = item[j].split("="); 
		    	// The poll interval in seconds maps to an index: 15 gives 0, 30 gives 1, 60 gives
		    	// 2 and 300 gives 3. Any other value leaves time unchanged.
		    	if(value[0].equals("poll")) { 
					if(value[1].equals("15")){
					time = "0" ;
					}else if(value[1].equals("30")){
					time = "1";
					}else if(value[1].equals("60")){
					time = "2";
					}else if(value[1].equals("300")){
					time = "3";
					}
		    	}else if(value[0].equals("filename")){
				fileName = value[1];
		    	}else if(value[0].equals("enablescript")){
				isTrigger = true;
		    	}		
	    	
				// Values from all lines are appended with a trailing space. For example, lines
				// with channel=0 and channel=1 give "0 1 ".
				if(value[0].equals("channel")){
					channel = channel + value[1] + " " ;
						entry.channel = Integer.parseInt(value[1]);
					
				}else if(value[0].equals("target")){
					target = target + value[1] + " " ;
						entry.scsiID =  Integer.parseInt(value[1]);
					
				}else if(value[0].equals("hlun")){
					hlun = hlun + value[1] + " " ;
					entry.actualLun = Integer.parseInt(value[1]);
					
				}else if(value[0].equals("lun")){
					lun = lun + value[1] + " " ;
					entry.lun = Integer.parseInt(value[1]);
					
				}else if(value[0].equals("mapto")){
					entry.mapto = Integer.parseInt(value[1]);
						tempMapto = entry.mapto;
					mapto = mapto + entry.mapto + " " ;
					
				}else if(value[0].equals("iqn") ||  value[0].equals("wwn")){
					entry.hostID = value[1];
					// For iSCSI, hostName and alias come from the IQN lookup. When no IQN matches,
					// only hostID gets a value, so the columns can have different numbers of
					// entries.
					if (dev.isLogicalChannelNumISCSI(entry.channel)) {
						// mapto 2: mapped to a host group
						if(tempMapto ==  2 ){
							hostID = hostID +"(Group) ";
							hostName = hostName + "(Group) ";
						}else{
							hostID = hostID + entry.hostID + " ";
						IscsiIQN iqn = dev.getIQNByID(entry.hostID);
						if (iqn!=null){
							hostName = hostName + iqn.getHostIQN() + " ";
							alias = alias + iqn.getAliasName() + " ";
						}
	 					}
					}else if (dev.isLogicalChannelNumFibreSCSISAS(entry.channel)) {
						// For Fibre, SCSI or SAS, the WWN itself is used as the host name. Only
						// the alias comes from the lookup.
						if(tempMapto ==  2 ){
							hostID = hostID +"(Group) ";
							hostName = hostName + "(Group) ";
						}else{
							hostID = hostID + entry.hostID + " ";
							hostName = hostName + entry.hostID + " ";
						wwnObject wwn = dev.getWWNByID(entry.hostID);
						if (wwn!=null){
							alias = alias + wwn.getAliasName() + " ";
						}
						}
					}
					
				}else if(value[0].equals("group")){
					entry.strName = value[1];
					// Group names store spaces as "#SPACE#", because a real space would split the
					// token.
					group = group + entry.strName.replaceAll("#SPACE#", " ") + " ";
					
				}else if(value[0].equals("priority")){
					// Matching is case-insensitive. Anything other than default, high or low
					// becomes priority 3.
					if(value[1].toLowerCase().equals("default"))
						entry.priority = 0;
					else if(value[1].toLowerCase().equals("high"))
						entry.priority = 1;
					else if(value[1].toLowerCase().equals("low"))
						entry.priority = 2;
					else
						entry.priority = 3;
					priority = priority + entry.getPriorityString() + " ";
					
				}else if(value[0].equals("mode")){
					// Any mode other than read-write is shown as Read-Only.
					if(value[1].toLowerCase().equals("read-write"))
						entry.accessMode = 0;
					else
						entry.accessMode = 1;
					accessMode = accessMode + (entry.accessMode==0?"Read/Write ":"Read-Only ");
				}
    	
			}
		}
    	
    	// Automap output is always a single row, whatever the number of agents or file lines.
    	int total = 1;
    	valueList = new ArrayList[total];
 		for (int i=0; i<total;i++){
 			valueList[i] = new ArrayList();
 			valueList[i].add(pair_Id);
 			valueList[i].add(Boolean.toString(enableAutoMap));
 			valueList[i].add(time);
 			valueList[i].add(Boolean.toString(isTrigger));
 			valueList[i].add(fileName);
 			valueList[i].add(Boolean.toString(isDefaultMap));
 			valueList[i].add(defaultMapType);
 			valueList[i].add(mapto);
 			valueList[i].add(channel);
 			valueList[i].add(target);
 			valueList[i].add(lun);
 			valueList[i].add(hlun);
 			valueList[i].add(hostID);
 			valueList[i].add(hostName);
 			valueList[i].add(alias);
 			valueList[i].add(group);
 			valueList[i].add(priority);
 			valueList[i].add(accessMode);
 		}	
    	stdOP.setValues("", 2, 0, "command_show_replica_agent_shown", 
			new String[]{ agentlist.size()+"" }, agentlist.size()==0?null:itemList, valueList);
         // use getOutput() or getResult() by situation, getOutput() is for json 
        if (isJson)
                raidcmd.println( stdOP.getOutput() ); 
        else
                raidcmd.println( stdOP.getResult() );
              
        return 0;
	}
	//------------------------------------------------------------//
	//	show nas os state
	//------------------------------------------------------------//
	/**
	  * Show NAS OS Information
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */     
	private int showNasOSState( RaidCmd raidcmd, String[] arrayParms) {
			int retCode = 0;
			ArrayList valueList[] = null;
			ArrayList itemList = new ArrayList();
			itemList.add(new String("State"));
			valueList = new ArrayList[1];
    		valueList[0] = new ArrayList();
	
			// Accepts no extra argument. Any extra argument is answered with invalid-parameter
			// code 5.
			if (arrayParms.length==1) {
				 
				Device device = raidcmd.m_device;
				int deviceID = device.deviceID;
				boolean isRedundant = device.isRedundantEnabled();
				boolean isCtrlAPrimary = device.getControllerSlot()==0;
				int retSlotA = 0;
				int retSlotB = 0;
				int ret_connection = 0;
				try {
					// The last argument selects the controller slot: 0 is slot A and 1 is slot B.
					// Slot B is queried only when redundancy is enabled.
					retSlotA = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,0,0);
					if (isRedundant) {
						retSlotB = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,0,1);
					}
				} catch (AgentException e) {
					// On AgentException, the slot values stay 0, so the state prints as
					// NASOS_STATE_UNKNOWN and the return code is 1.
					retCode = 1;
				}
				
				if (isRedundant) {
					// State 12 (HA_Ready) from either slot wins. Otherwise the state of the
					// primary controller's slot is shown.
					if ((retSlotA==12) || (retSlotB==12)) { //HA_Ready
						valueList[0].add("NASOS_STATE_HA_READY");
					} else {
						if (isCtrlAPrimary) {
							valueList[0].add(getNASStateString(retSlotA));
						} else {
							valueList[0].add(getNASStateString(retSlotB));
						}
					}
				} else {
					valueList[0].add(getNASStateString(retSlotA));
				}
				/********************************************************************
				 * Check the NAS connection
				 ********************************************************************/
				if ( valueList[0].contains("NASOS_STATE_HA_READY") ) {
					try {
						// The connection is checked only in the HA-ready state. A result of -1
						// replaces the state with NASOS_AGENT_NOT_CONNECTED, and an exception
						// keeps HA ready.
						ret_connection = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,1,0);
						
						if ( (ret_connection!=0) && (ret_connection==-1) ) {
							valueList[0].clear();
							valueList[0].add("NASOS_AGENT_NOT_CONNECTED");
						}
					} catch (AgentException e) 
					{}
				}

				stdOP.setValues("", 2, 0, "", null, itemList, valueList);
				raidcmd.println( stdOP.getOutput() );
			} else {
				 stdOP.setValues("", 1, 5, 
				"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
				 raidcmd.println( stdOP.getOutput() ); 
				 retCode = 5;
			}
			return retCode;
	}
	
	
      
	/**
	 * Maps NAS OS state codes 0 to 25 to their names. Any other code maps to NASOS_STATE_UNKNOWN.
	 */
	private String getNASStateString(int state) {
		String ret = "" ;
			if(state==0)  ret = "NASOS_STATE_UNKNOWN" ;
		else if(state==1)  ret = "NASOS_STATE_INSTALL_INPROG" ;
		else if(state==2)  ret = "NASOS_STATE_INSTALL_COMPLETE" ;
		else if(state==3)  ret = "NASOS_STATE_INSTALL_FAILED" ;
		else if(state==4)  ret = "NASOS_STATE_READY_TO_BOOT" ;
		else if(state==5)  ret = "NASOS_STATE_START_TO_BOOT" ;
		else if(state==6)  ret = "NASOS_STATE_KERNEL_INIT" ;
		else if(state==7)  ret = "NASOS_STATE_CONFIG_INIT" ;
		else if(state==8)  ret = "NASOS_STATE_UPDATE_INFO" ;
		else if(state==9)  ret = "NASOS_STATE_NETWORK_RESTORE" ;
		else if(state==10) ret = "NASOS_STATE_POOL_RESTORE" ;
		else if(state==11) ret = "NASOS_STATE_SERVICE_RESTORE" ;
		else if(state==12) ret = "NASOS_STATE_HA_READY" ;
		else if(state==13) ret = "NASOS_STATE_SHUTDOWN_INPROG" ;
		else if(state==14) ret = "NASOS_STATE_SHUTDOWN_COMPLETE" ;
		else if(state==15) ret = "NASOS_STATE_RESET_IN_PROG" ;
		else if(state==16) ret = "NASOS_STATE_SUICIDE_START" ;
		else if(state==17) ret = "NASOS_STATE_SUICIDE_COMPLETE" ;
		else if(state==18) ret = "NASOS_STATE_SUICIDE_FAIL" ;
		else if(state==19) ret = "NASOS_STATE_HOLD_START" ;
		else if(state==20) ret = "NASOS_STATE_HOLD_COMPLETE" ;
		else if(state==21) ret = "NASOS_STATE_HOLD_FAIL" ;
		else if(state==22) ret = "NASOS_STATE_HELD_RESET" ;
		else if(state==23) ret = "NASOS_STATE_RAID_FAIL" ;
		else if(state==24) ret = "NASOS_STATE_ROLLUPGRADE_START" ;
		else if(state==25) ret = "NASOS_STATE_ROLLUPGRADE_COMPLETE" ;	
		else   ret = "NASOS_STATE_UNKNOWN" ;
		
		return ret;
	}
	
	//------------------------------------------------------------//
	//	show nas OS connection status
	//------------------------------------------------------------//
	
	 private String getNASConnectionStatusString(int state)
	 {
		// Maps 0 to success and -1 to fail. Any other code gives an empty string.
		String ret = "" ;
			 if(state==0) ret = "NAS_CONNECTION_STATUS_SUCCESS" ;
		else if(state==-1) ret = "NAS_CONNECTION_STATUS_FAIL" ;
		return ret;
	 }
      
	/**
	  * Show NAS OS Connection Status
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */ 
    private int showNasConnectionStatus( RaidCmd raidcmd, String[] arrayParms) {
	    int retCode = 0;
		ArrayList valueList[] = null;
		ArrayList itemList = new ArrayList();
		itemList.add(new String("State"));
 		valueList = new ArrayList[1];
 	    valueList[0] = new ArrayList();

		// Accepts no extra argument. Any extra argument returns invalid-parameter code 5.
		if (arrayParms.length==1) {
			 
			Device device = raidcmd.m_device;
			int deviceID = device.deviceID;
			int ret = 0;
			try {
				// The return code is 0 for result 0, 1 for result -1 and -1 for an AgentException.
				// After an exception, ret is still 0, so the printed text is the success string.
				ret = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,1,0);
				if ( ret==0  ){
					retCode = 0;
				}
				else if ( ret == -1 ){
					retCode = 1;
				}
			} catch (AgentException e1) {
					retCode = -1;
			}
			valueList[0].add(getNASConnectionStatusString(ret));
			stdOP.setValues("", 2, 0, "", null, itemList, valueList);
			raidcmd.println( stdOP.getOutput() );
		} else {
			 stdOP.setValues("", 1, 5, 
			"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
			 raidcmd.println( stdOP.getOutput() ); 
			 retCode = 5;
		}
		return retCode;
    }
   
	
	//---------------------------------------------------------------------------//
	//	show management port counter
	//---------------------------------------------------------------------------//
	/**
	  *  Get management port counter
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */
	private int getManagementPortCounter(RaidCmd raidcmd, String[] arrayParms ) {
		int retCode = 0;
		ArrayList valueList[] = null;
		ArrayList itemList = new ArrayList();
		itemList.add("mgmtCounter");           
		valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		// Accepts no extra argument. Any extra argument returns invalid-parameter code 5.
		if ( arrayParms.length==1 ) 
		{
			valueList[0].add("" + raidcmd.m_device.getAgent().getManagementPortCounter(raidcmd.m_device.deviceID));	
			stdOP.setValues("", 2, 0, "", null, itemList, valueList);
			raidcmd.println( stdOP.getOutput() );
		}  else{
			 stdOP.setValues("", 1, 5, 
			"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
			 raidcmd.println( stdOP.getOutput() ); 
			
			 retCode = 5;
		}
		
		return retCode;
	}
	
	//---------------------------------------------------------------------------//
	//	show isSupportPowerSchedule - Get if support power schedule or not
	//---------------------------------------------------------------------------//
	/**
	  *  Get if support power schedule or not
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */
	private int getIsSupportPowerSchedule(RaidCmd raidcmd, String[] arrayParms ) {
		int retCode = 0;
		ArrayList valueList[] = null;
		ArrayList itemList = new ArrayList();
		itemList.add("isSupportPowerSchedule");           
		valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		// Accepts no extra argument. Any extra argument returns invalid-parameter code 5. The
		// result is printed as the string form of the agent's answer.
		if ( arrayParms.length==1 ) 
		{
			valueList[0].add("" + raidcmd.m_device.getAgent().isSupportPowerSchedule(raidcmd.m_device.deviceID));	
			stdOP.setValues("", 2, 0, "", null, itemList, valueList);
			raidcmd.println( stdOP.getOutput() );
		}  else{
			 stdOP.setValues("", 1, 5, 
			"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
			 raidcmd.println( stdOP.getOutput() ); 
			
			 retCode = 5;
		}
		
		return retCode;
	}
}
