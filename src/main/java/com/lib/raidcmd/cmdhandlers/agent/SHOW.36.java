package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {
    StdOutput stdOP;

    private int showSnmptrap(RaidCmd raidcmd, String[] arrayParms) {
        
        // No arguments are accepted after the subcommand itself.
        if(arrayParms.length>1)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
        
        // The configuration file lives in the reserved space, so without it there is nothing to
        // read.
        if(!raidcmd.m_device.isReservedSpaceAvailable())	return RaidToolLib.Fail(raidcmd, "command_cannot_access_reserved_space", null);
        
        byte[] snmpCfg =null;
        try{
        	snmpCfg= raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg",raidcmd.m_device.deviceID);
        }catch(AgentException e){
    		return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist", null);
    	}catch(IOException e){
    		return RaidToolLib.Fail(raidcmd);
    	}
        if(snmpCfg == null || snmpCfg.length==0)
        	return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist", null);
        
        ArrayList<String> itemList=new ArrayList<String>();
        ArrayList[] valueList=null;
        
        itemList.add("Receiver");
        itemList.add("IP");
		itemList.add("Severity");
		final int CFG_HEADER_SIZE = 8;
		final int CFG_RECEIVER_DATA_SIZE = 64;//each receiver have 64 bytes
		int serviceEnabled=0, serviceSeverity=0, numOfReceivers=0;

        try {
        	if(snmpCfg != null && snmpCfg.length >0){
        		// Header layout: byte 2 is the enabled flag, bytes 4-5 are the receiver count, and
        		// byte 6 is the service severity.
        		serviceEnabled = Tool.getInt(snmpCfg, 2, 1);
        		numOfReceivers = Tool.getInt(snmpCfg, 4, 2);
        		serviceSeverity = Tool.getInt(snmpCfg, 6, 1);
        		System.out.println("service:  " + ((serviceEnabled==0)?"Disabled":"Enabled"));
        		System.out.println("severity: " + ((serviceSeverity==1)?"Notification":(serviceSeverity==2?"Warning":"Critical")));
        		// The receiver count comes from the file header. A buffer shorter than 8+count*64
        		// bytes makes Tool.getByte/getInt fail, and the catch below turns that into a
        		// generic failure.
        		valueList =new ArrayList[numOfReceivers];
        		for(int i=0;i<numOfReceivers;i++)
        		{
        			valueList[i] = new ArrayList();
        			// Each receiver record is 64 bytes after the 8-byte header. The first 63 bytes
        			// hold the IP text and are trimmed, and the last byte holds the severity. For
        			// example, receiver 2 starts at 8+2*64=136 and its severity byte is at 199.
        			String ip = (new String(Tool.getByte(snmpCfg, CFG_HEADER_SIZE+(i*CFG_RECEIVER_DATA_SIZE), CFG_RECEIVER_DATA_SIZE-1))).trim();
        			// Any severity other than 1 or 2 is shown as "Critical", the same mapping used
        			// for the service severity.
        			int severity = Tool.getInt(snmpCfg, CFG_HEADER_SIZE+(i*CFG_RECEIVER_DATA_SIZE)+(CFG_RECEIVER_DATA_SIZE-1), 1);
        			
            		valueList[i].add(i);
            		valueList[i].add(ip);
            		valueList[i].add(((severity==1?"Notification":(severity==2?"Warning":"Critical"))));
         		}
    		}
			else	return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist", null);

			
      	} catch(Exception e) {
       		return RaidToolLib.Fail(raidcmd);
       	} 
        
        stdOP.setValues("", 2, 0, "command_show_receiver_shown", new String[]{numOfReceivers+""}, itemList, valueList);

        raidcmd.println(stdOP.getOutput());
        return 0;
	}
    

	
    private int showReplica(RaidCmd raidcmd, String[] arrayParms, boolean script){
		if (arrayParms.length > 5)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});

		boolean doInit=true;
		boolean showList = false, showAll = false;
		String parm="";
		
		HashMap<Long,Boolean> parmIDs = new HashMap<Long,Boolean>();
		
		for(int i=1;i<arrayParms.length;++i){
			try{
				if(arrayParms[i].equalsIgnoreCase("-l"))	showList = true;
				else if(arrayParms[i].startsWith("id=")){
					parm=arrayParms[i].substring("id=".length());
					StringTokenizer st=new StringTokenizer(parm,",");
					while(st.hasMoreTokens()){
						// IDs are hexadecimal and comma separated. A token that cannot be parsed
						// rejects the whole argument through the catch below.
						Long id=new Long(Long.parseLong(st.nextToken(), 16));
						// Each requested ID starts as not found. It is set to true when a matching
						// SMP is seen, so any ID still false afterwards is reported as
						// nonexistent.
						parmIDs.put(id, false);
					}
				}
				else if(arrayParms[i].startsWith("-a") && !showAll)	showAll = true;
                else if (arrayParms[i].equals("-noinit"))    doInit = false;
				else	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
			catch(Exception e){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
		}

		ArrayList<SMP> smps=new ArrayList<SMP>();
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev: devices) {
	        SpinProgressThread spThread=null;
	        if(doInit)	{
	            try	{
	                // The spinner is created before the init calls, so the finally block always
	                // has a thread to stop, even when initialisation fails.
	                spThread = new SpinProgressThread(raidcmd, true);
	                dev.initAllSASAndBASAndBAT();
	        		dev.initAllSMSAndSMP();
                    dev.initRemoteMediaExtents();
                    dev.initDateFmt();
				} catch(Exception e){
				} finally	{
				    spThread.setRun(false);
				}
	        }
			
			ArrayList<SMP> tmpSMPs = dev.dataManager.getEIObjects(32);
			// The return value is not used here. The call only fetches type-44 objects into the
			// data manager alongside the SMPs.
			dev.dataManager.getEIObjects(44);
			// An empty parm means no "id=" argument was given, so every job is listed. Rolled-back
			// jobs are kept only with -a.
			if(parm.equalsIgnoreCase("")){
				for(SMP smp: tmpSMPs){
					if(smp.isRollBack() && !showAll)	continue;
					smps.add(smp);
				}
			}
			else{
				for(SMP smp: tmpSMPs){
					if(parmIDs.get(smp.getSMPUid())!=null){
						// A requested job that is rolled back, without -a, stays marked as not
						// found and therefore produces the no-such-job error.
						if(smp.isRollBack() && !showAll)	continue;
						else{
							smps.add(smp);
							parmIDs.put(smp.getSMPUid(), true);
						}
					}
				}
			}
		}
		for(Long id: parmIDs.keySet()){
			if(parmIDs.get(id)==false)	return RaidToolLib.notExist(raidcmd,"command_no_such_replication_job", new String[]{Long.toHexString(id).toUpperCase()+""});
		}

		if(script){
			raidcmd.println(getReplicaOutput(raidcmd, smps, showList).getOutput(0, "command_show_replication_job_shown", new String[]{smps.size()+""}));
		}else{
			raidcmd.println(getReplicaOutput(raidcmd, smps, showList).getResult());
		}
		
		return 0;
	}
	
	private int showTrunkGroups(RaidCmd raidcmd, String[] arrayParms, boolean script){
		Device device = raidcmd.m_device;
		// At most one extra argument is accepted, which can only be -noinit.
		if(arrayParms.length>2)	return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[2]+""});
		boolean doInit = true;
		for(int i =1; i<arrayParms.length; ++i)	{
			if(arrayParms[i].equals("-noinit"))	doInit = false;
		}

		if(doInit){
			try{
				device.initAllChannels();
			}catch(Exception e){
				return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_data_fail", null);
			}
		}

		// Support is checked after initialisation, because it may depend on the channel data just
		// loaded.
		if(!device.isSupportTrunkGroup())	return RaidToolLib.notSupportFW(raidcmd, "", null);

		ArrayList<ArrayList<Channel>> tgs = device.getAllTrunkGroups();

		
		JSONArray fsTrunkData = new JSONArray();
		int fsTrunkSize = 0;
		// On a GS device in dedicated mode, trunks reported by the file-service CLI are appended
		// after the controller trunk groups. Any failure leaves fsTrunkSize at 0, so only
		// controller rows are shown.
		if(device.isGS() && device.isDedicatedMode()){
			try {
				String trunkCmd = "trunk show -s";
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, trunkCmd, "trunkShow", "Get");
				JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
				fsTrunkData = obj.getJSONArray("data");
				
				JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
				String code  = codeObj.getString("Return");
				// The return code is a "0x"-prefixed hex string. A nonzero code is only logged,
				// and the data is still used.
				int intCode = Integer.parseInt(code.substring(2), 16);
				if(intCode != 0){
					RaidToolLib.printDbg("Exception: fs cmd -trunk show failed!" + obj.toString());
				}
				// A single empty object in "data" means no trunks, so the size stays 0.
				if(obj.optJSONArray("data").getJSONObject(0).keys().hasNext()){
					fsTrunkSize = fsTrunkData.length(); //trunk number
				}
			} catch (Exception e) {
				RaidToolLib.printDbg("Exception: fs cmd -trunk show failed!", e);
			}
		}

		ArrayList<String> itemList=null;
		ArrayList[] valueList=null;
		
		int index=0;
		if(tgs!=null && tgs.size()>0){
			itemList=new ArrayList<String>();
			// The array is sized for both controller and FSS rows, and index keeps counting across
			// both loops.
			valueList=new ArrayList[tgs.size()+fsTrunkSize];
			
			itemList.add("Index");
			itemList.add("Channel-IDs");
			itemList.add("IPv4");
			itemList.add("IPv6");
			if(device.isGS() && device.isDedicatedMode()){
				itemList.add("Name");
			}
			
			for(ArrayList<Channel> tmp: tgs){
				valueList[index]=new ArrayList();
				String channels="";
				String ipv4="";
				String ipv6="";
				Vector<Integer> phhynum=new Vector<Integer>();
				for(Iterator<Channel> j=tmp.iterator();j.hasNext();){
					Channel c=j.next();
					channels+=Integer.toString(c.getPhysicalChannelNumber());
					if(j.hasNext())	channels+=", ";
				}
				
				// Addresses are read from the first channel, so every channel in a group is
				// treated as sharing one IP configuration.
				Channel cc = tmp.get(0);
				int ipv4Type=cc.getV6ChannelType()[0] ;
				int ipv6Type=cc.getV6ChannelType()[1] ;
				ArrayList<Object> listIndex =new ArrayList<Object>();
				byte[][] IPEntry =cc.getV6IPEntry(listIndex);
				// type 0: static, type 1: DHCP / auto
				if(ipv4Type==0){
					// IPEntry[1] holds the static entry and IPEntry[0] the dynamic one. Element 0
					// of each string array is IPv4 and element 1 is IPv6.
					byte[] stIPv6En=IPEntry[1];
					try {
						ipv4= cc.getIPStringArray(stIPv6En)[0];
					} catch (EIException e) {
					}
					
				}else{
					ipv4="DHCP";
					byte[] dyIPv6En=IPEntry[0];
					try {
						String ipDHCP= cc.getIPStringArray(dyIPv6En)[0];
						if(ipDHCP.length()!=0){
							ipDHCP=ipDHCP+" ";
							ipDHCP=ipDHCP+"(";
							ipDHCP=ipDHCP+ipv4+")";
							
							ipv4=ipDHCP;
						}
					} catch (EIException e) {
					}
				}
				
				if(ipv6Type==0){
					byte[] stIPv6En=IPEntry[1];
					try {
						// A static IPv6 setting counts as configured only when the address, mask
						// and gateway are all present.
						if(cc.getIPStringArray(stIPv6En)[1].length()==0 ||
								cc.getIPMaskStringArray(stIPv6En)[1].length()==0 ||
								cc.getIPGateStringArray(stIPv6En)[1].length()==0){
							ipv6="Disabled";									
						}else{									
							ipv6= cc.getIPStringArray(stIPv6En)[1];	
						}
					} catch (EIException e) {
					}
					
				}else if(ipv6Type==1) {
					ipv6="Auto";
					byte[] dyIPv6En=IPEntry[0];
					try {
						String ipDHCP= cc.getIPStringArray(dyIPv6En)[1];
						if(ipDHCP.length()!=0){
							ipDHCP=ipDHCP+" ";
							ipDHCP=ipDHCP+"(";
							ipDHCP=ipDHCP+ipv6+")";
							ipv6=ipDHCP;
						}
					} catch (EIException e) {								
					}
				
				}else{
					ipv6="Disabled";
				}
				
				valueList[index].add(Integer.toString(index));
				valueList[index].add(channels);
				valueList[index].add(ipv4);
				// Collapses runs of two or more ":0" groups into "::" (e.g. "fe80:0:0:0:1" becomes
				// "fe80::1"), but only when the same run does not appear again later in the
				// address.
				valueList[index].add(ipv6.replaceAll("((?::0\\b){2,}):?(?!\\S*\\b\\1:0\\b)(\\S*)", "::$2"));
				if(device.isGS() && device.isDedicatedMode()){
					valueList[index].add("");
				}
				index++;
			}
		}else if(fsTrunkSize > 0){
			itemList=new ArrayList<String>();
			valueList=new ArrayList[fsTrunkSize];
			
			itemList.add("Index");
			itemList.add("Channel-IDs");
			itemList.add("IPv4");
			itemList.add("IPv6");
			if(device.isGS() && device.isDedicatedMode()){
				itemList.add("Name");
			}
		}
		//fss trunk data
		if(fsTrunkSize > 0){
			for(int trunkIdx = 0; trunkIdx < fsTrunkData.length(); trunkIdx++){
				try{
					valueList[index] = new ArrayList();
					JSONObject trunkObj = fsTrunkData.getJSONObject(trunkIdx);
					String trunkName = "";
					Iterator<String> keys = trunkObj.keys();
					while(keys.hasNext()){
						String key = keys.next();
						// The trunk's name is the first key starting with "trunk", and it also
						// keys its channel list.
						if(key.matches("trunk.*")){
							trunkName = key;
							break;
						}
					}
					JSONArray chList = trunkObj.getJSONArray(trunkName);
					
					String chListStr = "";
					// masterCh is computed here but not used further in this method.
					int masterCh = 99;
					for(int j = 0; j< chList.length(); j++){
						String ch = chList.getString(j);
						// Each channel string carries a two-character prefix before its number,
						// and the prefix is dropped for display.
						String tempCh = ch.substring(2);
						if(Integer.parseInt(tempCh) < masterCh){ masterCh = Integer.parseInt(tempCh); }
						chListStr += tempCh;
						// isNull(j+1) is true past the end of the array, so no separator follows
						// the last channel.
						if( ! chList.isNull(j+1) ){
							chListStr += ", ";
						}
					}
				
					valueList[index].add(Integer.toString(index));
					valueList[index].add(chListStr);
					valueList[index].add(trunkObj.getString("ipv4"));
					valueList[index].add(trunkObj.getString("ipv6"));
					if(device.isGS() && device.isDedicatedMode()){
						valueList[index].add(trunkName);
					}
					index++;
				}catch(Exception e){
					
				}
			}
		}
		
		// When tgs is null, the count is the FSS trunks alone.
		stdOP.setValues("", 2, 0, "command_show_trunk_group_shown", new String[]{Integer.toString(tgs==null? fsTrunkSize:tgs.size()+fsTrunkSize)}, itemList, valueList);
		if(script){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}
	
	/**
	 * Returns one asterisk per character, so only the length of the password is revealed.
	 */
	private String passwordDisplay(String pwd){
		String ret="";
		int length=pwd.length();
		for(int i=0;i<length;i++){
			ret=ret.concat("*");
		}
		return ret;
	}
	
	private int showVVFlushSetting(RaidCmd raidcmd, String[] arrayParms, boolean script, boolean list) {
        Device dev = raidcmd.m_device;		
		StdOutput stdOP = raidcmd.stdOP;
		
        BAT vv=null;
        try{
        // The partition ID is given as hex in arrayParms[2]. The BAT lookup happens before -noinit
        // is parsed and before any re-initialisation.
        vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
        }catch(NumberFormatException nfe){
        	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
        }
        if(vv==null)	return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{arrayParms[2]+""});

        boolean doInit=true;
        for(int i=1;i<arrayParms.length;++i){
            if(arrayParms[i].equals("-noinit"))    doInit = false;
        }
        
        if(doInit)	{
        	try	{
        		dev.initAllSASAndBASAndBAT();
			} catch(Exception e){
			}
		}

        
        String[] flushSetArr = null;
         int len = 0;
         
        // An empty flush attribute means no entries, and len stays 0.
        if(!vv.getFlushInformationAttribute().equals("")){
        	flushSetArr=vv.getFlushInformation();
        	len=flushSetArr.length;
        }


        ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[len];


        
		itemList.add("Index");
		itemList.add("Agent-IP");
		itemList.add("OS");
		itemList.add("Disk");

		String[] val;
		for(int i = 0 ; i<len;++i){	    
			// Each entry is "agent-ip,os[,disk]". A missing disk field is shown as blank.
			val = flushSetArr[i].split(",");
			valueList[i] = new ArrayList();
								
			valueList[i].add(String.valueOf(i));				
			valueList[i].add(val[0]);
			valueList[i].add(val[1]);				
			if(val.length>2){
				valueList[i].add(val[2]);
                            }
			else{
				valueList[i].add("");
			}
		}				
												
		// Mode 1 prints a list and mode 2 a table. With no rows, no header is passed.
		if(list)     raidcmd.stdOP.setValues("", 1, -1, "", null, len==0 ? null:itemList, valueList);
		else		 raidcmd.stdOP.setValues("", 2, -1, "", null, len==0 ? null:itemList, valueList);
		if(script)	raidcmd.println(stdOP.getOutput(0, "command_show_vvFlushSetting_shown", new String[]{""+len}));
		else		raidcmd.println(stdOP.getResult());
		return 0;
	}
    
    /**
	 * Shows the system information status table (only the "status" item is handled).
	 * @param raidcmd The object of RaidCmd.
	 * @param arrayParms The command parameters; arrayParms[1] is the item to query.
	 * @param script Print the script form of the output or the plain result.
	 * @param list Print the values as a list instead of a table.
	 */
    private int showSystemInfo(RaidCmd raidcmd, String[] arrayParms, boolean script, boolean list) throws JSONException {
    	// More than two arguments after the command is reported as a missing-parameter error.
    	if (arrayParms.length > 3) return RaidToolLib.noRequiredParamter(raidcmd);
    	Device target = raidcmd.m_device;
        StdOutput stdOP = raidcmd.stdOP;
        boolean doInit = true;

        for (int i = 1; i < arrayParms.length; i++) {
            String parm = arrayParms[i];
            if (parm.equals("-noinit"))     doInit = false;
        }
		
        // Only the "status" item produces output. Any other item returns 0 without printing
        // anything.
        if(arrayParms[1].equalsIgnoreCase("status")){
			if(doInit)	{
				try{
					target.initAllSAFTEDevices();
        		} catch(AgentException e){
        			e.printStackTrace();
        		} catch(EIException e){
        			e.printStackTrace();
        		}
			}
			// Each element is a five-entry array in the same order as the column headers below.
			JSONArray arr = getSystemInfoStatus(target);
			ArrayList itemList = new ArrayList();
			int len = arr.length();
			ArrayList[] valueList = new ArrayList[len];
			itemList.add("Type");
			itemList.add("Item");
			itemList.add("Value");
			itemList.add("Status");
			itemList.add("Replace");
			
			for(int i=0; i<len; ++i){
				JSONArray statusArr = arr.getJSONArray(i);
				valueList[i] = new ArrayList();
				
				valueList[i].add(statusArr.get(0));
				valueList[i].add(statusArr.get(1));
				valueList[i].add(statusArr.get(2));
				valueList[i].add(statusArr.get(3));
				valueList[i].add(statusArr.get(4));
			}
			
			if(list)     raidcmd.stdOP.setValues("", 1, -1, "", null, len==0 ? null:itemList, valueList);
			else		 raidcmd.stdOP.setValues("", 2, -1, "", null, len==0 ? null:itemList, valueList);
			if(script)	raidcmd.println(stdOP.getOutput(0, "command_show_systemInfoStatus _shown", new String[]{""+len}));
			else		raidcmd.println(stdOP.getResult());
		}
        return 0;
    }
    
    
}
