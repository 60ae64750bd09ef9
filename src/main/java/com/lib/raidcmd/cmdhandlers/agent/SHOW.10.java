package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;
	
	/**
	 * Prints the network channel table for the current device and returns 0, or the code returned
	 * by the RaidToolLib error helper on a bad or unknown argument. Accepted arguments after index
	 * 0 are "id=<n>[,<n>...]", "-l" (adds mask, gateway, prefix and route columns) and "-noinit"
	 * (skips re-reading channels first).
	 */
	public int getNetwork(RaidCmd raidcmd, String arrayParms[], boolean useOutput) throws EIException, UnknownHostException {
    	String retstr = "";
        // At most three entries are accepted, so index 0 plus two options; a fourth entry is
        // reported as the invalid one.
        if(arrayParms.length>3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[3]} );
		}
		else if(arrayParms.length < 1) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
        boolean showList = false;
        boolean isInit = true;
        // Maps each requested channel ID to whether a matching channel was found; all start false
        // and are flipped during filtering. Repeated IDs collapse into one key.
        HashMap<Integer, Boolean> chIdMap = new HashMap();
		for(int i=1;i<arrayParms.length;i++) {
			String idList[] = null;
			if(arrayParms[i].startsWith("id=")) {
				idList = arrayParms[i].substring(3).split("[,]");
				for(String id : idList) { 
					try { 
						// A non-numeric or empty piece, as in "id=1,,2" or "id=a", fails parseInt
						// and the whole command is rejected with that piece named.
						chIdMap.put(Integer.parseInt(id), false);
					} catch(Exception e) { 
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+id} );
					}
				}
			}
			else if(arrayParms[i].equalsIgnoreCase("-l")) {
				showList = true;
			}
			else if(arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
			else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]} );
			}
		}
		
		Device dev = raidcmd.m_device;
		
        // A failed channel init is ignored on purpose so the table still prints from whatever
        // channel data the device already holds.
        if(isInit){
        	try{
        		dev.initAllChannels();
        	}
        	catch(AgentException e){
        		
        	}
        }
		
        Channel tmpChs[] = raidcmd.m_device.getNetworkChannel();
        
        ArrayList<Channel> chs = new ArrayList<Channel>();
        boolean existFileCh=false;
	    for(Channel c : tmpChs){
	    	// The same dedicated-file-channel test is repeated per row below; when it holds for
	    	// any channel, interface data must come from the file-service ifconfig output rather
	    	// than the channel's own IP entries.
	    	if(dev.isGS() && dev.isDedicatedMode() && c.isChannelShare()==0 && c.getChannelOwner()>0){
	    		existFileCh=true;
	    	}
	    	chs.add(c);
	    }
	    
	    // Keyed "<datalink>_<CONTROLLER>", such as "CH2_SLOTA" or "mgmt0_SLOTB"; the controller
	    // part is upper-cased so lookups below must use upper-case slot names.
	    HashMap<String, JSONObject> inetList  = new HashMap<String, JSONObject>();
	    HashMap<String, JSONObject> inet6List = new HashMap<String, JSONObject>();
	    
	    if(existFileCh){
	    	String ifconfigCommand = "ifconfig inet show";
	    	try{
	    		String oriResp = CommandHandler.executeFSSCommand(raidcmd, ifconfigCommand, "ifconfigInetShow", "Get");
		    	JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
		    	JSONArray data = obj.getJSONArray("data");
		    	JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
				String code = codeObj.getString("Return");
				// The return code is a "0x"-prefixed hex string, so the first two characters are
				// dropped; "0x0000001A" parses to 26. A non-zero code is only logged and any rows
				// returned are still used.
				int intCode = Integer.parseInt(code.substring(2), 16);
				
				if (intCode != 0) { // error
					RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet failed!" + obj.toString());
				}
		    	
		    	if(data.length() > 0){
		    		for(int i=0 ; i<data.length() ; ++i){
		    			JSONObject chObj = data.getJSONObject(i); 
		    			// Every datalink is stored whichever branch matches, since a name starting
		    			// with "CH" cannot also start with "mgmt".
		    			if(!chObj.getString("datalink").startsWith("CH")){
		    				inetList.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}else if(!chObj.getString("datalink").startsWith("mgmt")){
		    				inetList.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}
		    			
		    		}
		    	}
		    	
	    	}catch(Exception e){
	    		RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet failed!", e);
	    	}
	    	
	    	ifconfigCommand = "ifconfig inet6 show";
	    	try{
	    		String oriResp = CommandHandler.executeFSSCommand(raidcmd, ifconfigCommand, "ifconfigInet6Show", "Get");
		    	JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
		    	JSONArray data = obj.getJSONArray("data");
		    	JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
				String code = codeObj.getString("Return");
				int intCode = Integer.parseInt(code.substring(2), 16);
				
				if (intCode != 0) { // error
					RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet6 failed!" + obj.toString());
				}
		    	
		    	if(data.length() > 0){
		    		for(int i=0 ; i<data.length() ; ++i){
		    			JSONObject chObj = data.getJSONObject(i); 
		    			if(!chObj.getString("datalink").startsWith("CH")){
		    				inet6List.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}else if(!chObj.getString("datalink").startsWith("mgmt")){
		    				inet6List.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}
		    		}
		    	}
	    	}catch(Exception e){
	    		RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet6 failed!", e);
	    	}
	    	
	    }
        
        // Removes unrequested channels from the display list, then fails on the first requested ID
        // that matched no channel. Filtering runs after the ifconfig queries, so those always
        // cover every channel.
        if(chIdMap.size() > 0){ // filter out the displayed items and check invalid ones
            for(Channel ch : tmpChs){
            	if(chIdMap.get(ch.getPhysicalChannelNumber())!= null){
            		chIdMap.put(ch.getPhysicalChannelNumber(), true);
            	}else{
            		chs.remove(ch);
            	}
            }
            for(Integer chId : chIdMap.keySet()){
            	if(!chIdMap.get(chId)){
            		return RaidToolLib.notExist(raidcmd, "command_no_such_channel_id", new String[]{""+chId});
            	}
            }
        }
		boolean bRedundantEnabled = raidcmd.m_device.isRedundantEnabled();
		int cltrSlot =  raidcmd.m_device.getControllerSlot();
		
        ArrayList<String> itemList = new ArrayList<String>();
        // With redundancy on, each enabled channel may produce a second row for the partner
        // controller, so room is reserved for two rows per channel. Unused slots stay null.
        ArrayList<String> valueList[] = null;
        if (bRedundantEnabled)
            valueList = new ArrayList[chs.size()*2];
        else
            valueList = new ArrayList[chs.size()];

		// Column order here must match the order in which each row's values are added below,
		// including the optional "-l" and Dedicated columns.
		itemList.add("ID");
		itemList.add("MAC");
		itemList.add(showList ? "IPv4-mode":"Mode");
		itemList.add(showList ? "IPv4-address":"IPv4");
		if(showList){
			itemList.add("Net-mask");
			itemList.add("Gateway");
		}
		itemList.add(showList ? "IPv6-mode":"Mode");
		itemList.add(showList ? "IPv6-address":"IPv6");
		if(showList){
			itemList.add(new String("Prefix-length"));
			itemList.add(new String("Route"));
		}
		itemList.add("Slot");
		if(dev.isGS()){
			itemList.add("Dedicated");
		}
		

		int count = -1;
		for(Channel ch : chs){
			++count;
			valueList[count] = new ArrayList<String>();

			ArrayList<Integer> mechList = new ArrayList<Integer>();
			byte[] IPEntry = null, dynamicIPEntry = null, staticIPEntry=null;
			String strType="Static", strV6Type="Disable";
			int iptype=0, v6iptype=0;
			if(dev.isGS() && dev.isDedicatedMode() && ch.isChannelShare()==0 && ch.getChannelOwner()>0){
				// Slot 0 is the local controller A; the first row shows the local slot and the
				// redundant row swaps to the other one.
				String slot = cltrSlot==0?"slotA":"slotB";
				JSONObject inetObj;
		    	JSONObject inet6Obj;
				if(ch.isManagementPort()){
					inetObj = inetList.get("mgmt0_"+slot.toUpperCase());
					inet6Obj = inet6List.get("mgmt0_"+slot.toUpperCase());
				}else{
					inetObj = inetList.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
					inet6Obj = inet6List.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
				}
				valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
				try{
					valueList[count].add(inetObj.getString("MAC"));
					valueList[count].add(inetObj.getString("typeConfig"));
					valueList[count].add(inetObj.getString("IP"));
				}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");valueList[count].add("");}
				if(showList){
					try{
						valueList[count].add(inetObj.getString("netmask"));
						valueList[count].add(inetObj.getString("gateway"));
					}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");}
				}
				try{
					valueList[count].add(inet6Obj.getString("statusConfig"));
					valueList[count].add(inet6Obj.getString("IP"));
				}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");}
				if(showList){
					try{
						valueList[count].add(inet6Obj.getString("prefix"));
						valueList[count].add(inet6Obj.getString("gateway"));
					}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");}
				}
				// Logical channel number 255 marks a disabled channel; it gets blank slot and
				// Dedicated cells and no redundant row.
				if(ch.getLogicalChannelNumber() != 255) {
					valueList[count].add(slot);
					valueList[count].add(ch.getChannelOwner()==0?"block":"file");
				}else { ///looking for those disabled channels
					valueList[count].add("");
					valueList[count].add("");
				}
				
				if(bRedundantEnabled && ch.getLogicalChannelNumber() != 255){ // enabled channel
					++count;
					valueList[count] = new ArrayList<String>();
					slot=cltrSlot==0?"slotB":"slotA";
					inetObj = inetList.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
					inet6Obj = inet6List.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
					
					valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
					try{
					valueList[count].add(inetObj.getString("MAC"));
					valueList[count].add(inetObj.getString("typeConfig"));
					valueList[count].add(inetObj.getString("IP"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");valueList[count].add("");}
					if(showList){
						try{
						valueList[count].add(inetObj.getString("netmask"));
						valueList[count].add(inetObj.getString("gateway"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");}
					}
					try{
					valueList[count].add(inet6Obj.getString("statusConfig"));
					valueList[count].add(inet6Obj.getString("IP"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");}
					if(showList){
						try{
						valueList[count].add(inet6Obj.getString("prefix"));
						valueList[count].add(inet6Obj.getString("gateway"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");}
					}
					valueList[count].add(slot);
					valueList[count].add(ch.getChannelOwner()==0?"block":"file");
				}
				// Rows for dedicated file channels are complete here; the block-channel path below
				// must not add to them again.
				continue;
			}
			if(dev.supportNewIPStruc()){
				// Index 0 of the type pair is the IPv4 mode and index 1 the IPv6 mode; IP entry
				// index 0 is dynamic and index 1 static.
				iptype = ch.getV6ChannelType()[0];
                v6iptype = ch.getV6ChannelType()[1];
                dynamicIPEntry = ch.getV6IPEntry(mechList)[0];
                staticIPEntry = ch.getV6IPEntry(mechList)[1];
				switch(iptype){
					case 0: strType = "Static"; break;
					case 1: strType = "DHCP"; break;
					case 2: strType = "BOOTP"; break;
					case 3: strType = "RARP"; break;
					default: strType = "DHCP"; break;
				}
				
				switch(v6iptype){
					// A static IPv6 setup counts as configured only when address, mask and gateway
					// at index 1 are all non-empty; otherwise it is shown as disabled.
					case 0: if(ch.getIPStringArray(staticIPEntry)[1].length()==0 
				    		|| ch.getIPMaskStringArray(staticIPEntry)[1].length()==0 || ch.getIPGateStringArray(staticIPEntry)[1].length()==0)
								strV6Type = "Disabled";
						else
								strV6Type = "Static"; break;		    	
					case 1: strV6Type = "Auto"; break;
					default: strV6Type = "Disabled"; break;
				}
			}else{
				IPEntry = ch.getIPEntry(mechList);
			    // More than one address mechanism reported falls back to Static; an unknown single
			    // value keeps the Static default.
			    if(mechList.size()>1)
			    {
			    	iptype = 0;
					strType = "Static";
			    }else if(mechList.size()==1){
			    	int type = (int)mechList.get(0);
			    	if(type==1){
			    		iptype = 1;
			    		strType = "DHCP";
			    	}else if(type==2){
			    		iptype = 2;
			    		strType = "BOOTP";
					}else if(type==3){
						iptype = 3;
						strType = "RARP";
					}
			    }
			}
			try{
				    if(raidcmd.m_device.supportNewIPStruc()){
				    	String[] IPs    = new String[dev.supportRedundantIP()?4:2];
				    	String[] Masks  = new String[dev.supportRedundantIP()?4:2];
				    	String[] Gates  = new String[dev.supportRedundantIP()?4:2];
				    	
				    	String[] V6IPs    = new String[dev.supportRedundantIP()?4:2];
				    	String[] V6Masks  = new String[dev.supportRedundantIP()?4:2];
				    	String[] V6Gates  = new String[dev.supportRedundantIP()?4:2];
				    	// A non-static mode reads the dynamic entry when one exists, otherwise the
				    	// static one. In each array, index 0 is local IPv4, 1 local IPv6, 2
				    	// partner IPv4 and 3 partner IPv6, so indexes 2 and 3 require
				    	// supportRedundantIP.
				    	IPs = ch.getIPStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	Masks = ch.getIPMaskStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	Gates = ch.getIPGateStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	V6IPs = ch.getIPStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	V6Masks = ch.getIPMaskStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	V6Gates = ch.getIPGateStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	
				    	valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
				    	valueList[count].add(new String(ch.getMacHexString()));
				    	valueList[count].add(new String(strType));
						valueList[count].add(new String(IPs[0]));
						if(showList){
							valueList[count].add(new String(Masks[0]));
							valueList[count].add(new String(Gates[0]));
						}
						valueList[count].add(strV6Type);
						valueList[count].add(new String(V6IPs[1]));
						if(showList){
							valueList[count].add(new String(V6Masks[1]));
							valueList[count].add(new String(V6Gates[1]));
						}
						if(ch.getLogicalChannelNumber() != 255) {
							if (cltrSlot==0)
								valueList[count].add(ArgString.slotA());
							else
								valueList[count].add(ArgString.slotB());
							if(dev.isGS()){
								if(ch.isChannelShare()==0){
									valueList[count].add(ch.getChannelOwner()==0?"block":"file");
								}else{
									valueList[count].add("");
								}
							}
						}else { ///looking for those disabled channels
							valueList[count].add("");
							if(dev.isGS()){
								valueList[count].add("");
							}
						}
						
						
						if(bRedundantEnabled && ch.getLogicalChannelNumber() != 255){ // enabled channel
							++count;
							valueList[count] = new ArrayList<String>();
							valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
							valueList[count].add(new String(ch.getMacHexString_redundant()));
							valueList[count].add(new String(strType));
							valueList[count].add(new String(IPs[2]));
							if(showList){
								valueList[count].add(new String(Masks[2]));
								valueList[count].add(new String(Gates[2]));
							}
							valueList[count].add(new String(strV6Type));
							valueList[count].add(new String(V6IPs[3]));
							if(showList){
								valueList[count].add(new String(V6Masks[3]));
								valueList[count].add(new String(V6Gates[3]));
							}
							if (cltrSlot==0) // reverse the slot
								valueList[count].add(ArgString.slotB());
							else
								valueList[count].add(ArgString.slotA());
							if(dev.isGS()){
								if(ch.isChannelShare()==0){
									valueList[count].add(ch.getChannelOwner()==0?"block":"file");
								}else{
									valueList[count].add("");
								}
							}
						}
			    	}else{
			    		valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
			    		valueList[count].add(new String(ch.getMacHexString()));
			    		valueList[count].add(new String(strType));
			    		valueList[count].add(new String(ch.getIPString(IPEntry)));
						if(showList){
							valueList[count].add(new String(ch.getIPMaskString(IPEntry)));
							valueList[count].add(new String(ch.getIPGateString(IPEntry)));
						}
						
						// The legacy IP layout has no IPv6 data, so those columns stay blank to
						// keep the row aligned.
						valueList[count].add(new String(""));
						valueList[count].add(new String(""));
						if(showList){
							valueList[count].add(new String(""));
							valueList[count].add(new String(""));
						}
						
						if (cltrSlot==0)
							valueList[count].add(ArgString.slotA());
						else
							valueList[count].add(ArgString.slotB());
						if(dev.isGS()){
							if(ch.isChannelShare()==0){
								valueList[count].add(ch.getChannelOwner()==0?"block":"file");
							}else{
								valueList[count].add("");
							}
						}
					}
			}catch(Exception e) {

			}
		}

		if(showList){
			// The second argument selects the layout: 1 for the "-l" list view, 2 for the compact
			// table. The record count is the channel count, not the row count, which is larger
			// when redundant rows are added.
			stdOP.setValues("", 1, 0, "command_show_record_found", new String[] {""+chs.size()}, itemList, valueList);
			}
		else {
			stdOP.setValues("", 2, 0, "command_show_record_found", new String[] {""+chs.size()}, itemList, valueList);
		}

		if (useOutput)
			raidcmd.println(stdOP.getOutput());
		else 
			raidcmd.println(stdOP.getResult());

        return 0;
    }
}
