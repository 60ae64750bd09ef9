package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.UPS;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public
class SHOW
	implements ICommand, ICommand2
{
      StdOutput stdOP ;


    /**
     * Builds the bucket table and returns the shared output object without printing it. Row
     * indexes are 1-based, so the first bucket is shown as 1.
     */
    public static StdOutput getCloudGatewayBucketListOutput(RaidCmd thisObj, ArrayList<String> BucketNameList, JSONArray BATsData, boolean showList){
	Device dev = thisObj.m_device;
	StdOutput stdOP = thisObj.stdOP;
	
        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[BucketNameList.size()];
        
        for (int i=0; i<BucketNameList.size(); i++){
            valueList[i] = new ArrayList();
            valueList[i].add(i+1);
            valueList[i].add(BucketNameList.get(i));
            // The BAT column is filled from BATsData by the same position as the bucket name. If
            // that entry cannot be read, the row is left one value short rather than failing the
            // whole list.
            if(showList){
        	try{
                    valueList[i].add(BATsData.get(i));
        	}catch(Exception ex){
                    
        	}
            }
        }

        itemList.add("Index");
        itemList.add("Bucket-Name");

        if(showList){
            itemList.add("BAT-List");
        }

        // Mode 1 is used when the BAT column is shown and mode 2 otherwise. With no buckets, null
        // headers are passed, so no column titles are printed.
        if(showList){
            thisObj.stdOP.setValues("", 1, -1, "", null, (BucketNameList.size() == 0 ? null : itemList), valueList);
        }

        else{
            thisObj.stdOP.setValues("", 2, -1, "", null, (BucketNameList.size() == 0 ? null : itemList), valueList);
        }
        
	return thisObj.stdOP;
    }

    /**
     * Show the SED key; nothing is shown yet, always succeeds.
     */
    private int showSEDkey(RaidCmd thisObj, String[] arrayParms) {
    	int ret = 0;
        return ret;
	}

    /**
     * Check the Controller Daylight Saving Time
     */
    private int GetControllerDaylightSaving(RaidCmd thisObj, String[] arrayParms, boolean printFlag) {
	// Output is a single row of offset, start and end. The offset is printed in minutes.
	int ret = 0;
	
        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
        itemList.add("offset");
        itemList.add("Start-time");
        itemList.add("End-time");
        try{                
        	// Start and end values of 0 mean no period is set. In that case both times are shown
        	// as midnight on January 1 of the current year.
        	if(thisObj.m_device.getDayLightSavingsTimeNewVersion().get(2).equals(0L) && thisObj.m_device.getDayLightSavingsTimeNewVersion().get(3).equals(0L)){
                SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                // The year is formatted in GMT so that it matches how the stored start and end
                // times are formatted in the other branch.
                sdf_year.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                
                int offset = (Integer)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(1);
                
                Date startTime = new Date();
                Date endTime = new Date();
                
                // The offset is stored in 15-minute steps, so 4 is shown as 60.
                valueList[0].add(offset*15);
                valueList[0].add("Thu Jan 01 00:00:00" + " " + sdf_year.format(startTime));
                valueList[0].add("Thu Jan 01 00:00:00" + " " + sdf_year.format(endTime));
        	}else{
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                
                int offset = (Integer)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(1);
                // The stored times are in seconds, and Date takes milliseconds. For example, 1000
                // seconds becomes 1000000 ms.
                Date startTime = new Date((Long)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(2)* 1000l);
                Date endTime = new Date((Long)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(3)* 1000l);
                
                valueList[0].add(offset*15);
                valueList[0].add(sdf.format(startTime));
                valueList[0].add(sdf.format(endTime));
        	}
        	
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(printFlag){
                thisObj.println(stdOP.getOutput());
            }else{
                thisObj.println(stdOP.getResult());
            }
		} catch (AgentException e) {
	        RaidToolLib.printDbg("Agent Exception:" + e.toString(), e);
	        return RaidToolLib.Fail(thisObj);
		} catch (EIException e) {
	        RaidToolLib.printDbg("EI Exception:" + e.toString(), e);
	        return RaidToolLib.Fail(thisObj);
		}
		
		return ret;
	}

    /**
     * Get VendorName
     */
    private int showDeviceVender(RaidCmd thisObj, boolean printFlag)
    {
        Device dev = thisObj.m_device;
        
        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
        itemList.add("Vender");
        
        try
        {
            valueList[0].add(dev.getVendorName());
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(printFlag){
                thisObj.println(stdOP.getOutput());
            }else{
                thisObj.println(stdOP.getResult());
            }
            
        }catch (Exception e){
            RaidToolLib.printDbg("Exception:" + e.toString(), e);
            return RaidToolLib.Fail(thisObj);
        }
        return 0;
    }
    
    /**
     * LD Member fail state
     */
    private int showLDMfailstate(RaidCmd thisObj, String[] arrayParms, boolean printFlag) {
        
        // The command takes exactly four parameters: index 2 is the LD ID in hex and index 3 is
        // the member index in decimal.
        if (arrayParms.length > 4)
            return RaidToolLib.invalidParamter(thisObj, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
        
        if  (arrayParms.length < 4)
            return RaidToolLib.noRequiredParamter(thisObj);
            
        Device dev = thisObj.m_device;
        int devID = dev.deviceID;
        int ldID = Integer.parseInt(arrayParms[2], 16);
        int ldMId = Integer.parseInt(arrayParms[3]);
        
        //===get ld object
        LogicalDrive ld = dev.getLDObject(ldID);
        if (ld == null){
            return RaidToolLib.notExist(thisObj, "command_create_ld_not_found", new String[]{""});
        }
        else{
            int LDMNum = ld.getMemberDisk().size();
        	// The member index is 0-based and must be below the member count. With 3 member disks,
        	// only 0, 1 and 2 are accepted.
        	if (ldMId + 1 > LDMNum){
        		return RaidToolLib.invalidParamter(thisObj, String.valueOf(ldMId));
        	}
        }

        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
        itemList.add("Ld-ID");
        itemList.add("Member-index");
        itemList.add("State");
        
        try
        {
            // The LD ID is echoed in upper-case hex, in the same form the user entered it.
            valueList[0].add(new String(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase()));
            valueList[0].add(arrayParms[3]);
            valueList[0].add(dev.getAgent().getLDMemberfailState(devID, ld.getLogicalDriveID(), ldMId));
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(printFlag){
                thisObj.println(stdOP.getOutput());
            }else{
                thisObj.println(stdOP.getResult());
            }
            
        }catch (Exception e){
            RaidToolLib.printDbg("Exception:" + e.toString(), e);
            return  RaidToolLib.Fail(thisObj);
        }
        return 0;
    }
    
    /**
     * Show UPS settings
     */
	private int showDeviceUPS(RaidCmd thisObj, String[] arrayParms, boolean b) throws JSONException
	{
		boolean do_init = true;
    	Device dev = thisObj.m_device;
    	StdOutput stdOP = thisObj.stdOP;
    	UPS myUPS = null;
    	int communityStringCount = 0;
    	// A "-noinit" anywhere after the first parameter skips re-reading the SAFTE devices, and
    	// the cached state is used instead.
    	for(int index=1; index<arrayParms.length;index++)
   		{
    		if(arrayParms[index].equals("-noinit"))
    			do_init = false;
   		}
		
		if (do_init)
		{
			try
			{
				dev.initAllSAFTEDevices();
			}
			catch (AgentException e)
			{
				RaidToolLib.printDbg("Agent Exception:" + e.toString(), e);
				return RaidToolLib.Fail(thisObj);
			}
			catch (EIException e)
			{
				RaidToolLib.printDbg("EI Exception:" + e.toString(), e);
				return RaidToolLib.Fail(thisObj);
			}
		}
		
		// the UPS is a type-4 device under a type-5 SAFTE unit; the last one found is used
		ArrayList<SAFTEUnit> SAFTEUList = new ArrayList<SAFTEUnit>(dev.SAFTEDevices.keySet());
		for(SAFTEUnit su:SAFTEUList)
		{
			if(su.typeCode == 5){
				Iterator itr_inner = ((CopyOnWriteArrayList) dev.SAFTEDevices.get(su)).iterator();
				while(itr_inner.hasNext()){
					SAFTEDevice sd = (SAFTEDevice) itr_inner.next();
					if(sd.typeCode == 4){
						myUPS = (UPS)sd;
					}
				}
			}
		}
		// The community string count is taken from the UPS only when one was found. Without a UPS
		// it stays 0.
		if(myUPS != null)
			communityStringCount = myUPS.getMaxCommunityStringCount();
		
		ArrayList[] valueList = null;
		ArrayList itemList = new ArrayList();
		itemList.add("IP");
        itemList.add("SNMP Version");
        itemList.add("Manufacturer");
        itemList.add("Model");
        itemList.add("Community String");
        itemList.add("Status");
        itemList.add("Battery Capacity");
        
        valueList = new ArrayList[1];
        
        // Without a UPS, the single row is never created, and only the headers are printed.
        if(myUPS != null)
        {
        	valueList[0] = new ArrayList();
        	valueList[0].add(myUPS.getUPSACIPstring());
        	// supported SNMP versions as bit flags: 1h = v1, 2h = v2, 4h = v3
        	if ((myUPS.getSNMPVersionsSupport() & 0x1) == 0x1 ) {
        		valueList[0].add(new String("SNMP v1"));
        	} else if ((myUPS.getSNMPVersionsSupport() & 0x2) == 0x2) {
        		 valueList[0].add(new String("SNMP v2"));
        	} else if ((myUPS.getSNMPVersionsSupport() & 0x4) == 0x4) {
        		valueList[0].add(new String("SNMP v3"));
        	} else {
        		valueList[0].add(new String("--"));
        	}
        	valueList[0].add(myUPS.getManufacturerString());
        	valueList[0].add(myUPS.getModelString());
        	// all community strings, comma separated
        	String strCommunityValue = new String("");
        	boolean bfirst = true;
        	// Only the first communityStringCount entries are joined, so two entries give "a,b".
        	for(int i=0;i<communityStringCount;i++){
        		if(bfirst){
        			strCommunityValue += myUPS.getCommunityStringList()[i];
        			bfirst = false;
        		}else{
        			strCommunityValue += ("," + myUPS.getCommunityStringList()[i]);
        		}	        		
        	}	        	
        	valueList[0].add(strCommunityValue);
        	valueList[0].add(myUPS.getStatusString());
    		valueList[0].add(myUPS.getDeviceValueString());
        }
        thisObj.stdOP.setValues("",2,-1,"",null,itemList, valueList);
        if(b)
        	thisObj.println(thisObj.stdOP.getOutput(0,	"command_show_types_shown", new String[]{""}));
        else
        	thisObj.println(thisObj.stdOP.getResult());
		return 0;
	}
	
	/**
	 * Splits the JBODs on this channel into "connect" and "disconnect" lists. Each entry is a
	 * String array of serial number, logical channel and enclosure ID. Host-mode channels return
	 * both lists empty.
	 */
	public JSONObject jbodChannelStatus(Channel thisChannel, Device dev){
		JSONObject ret = new JSONObject();
		ArrayList con = new ArrayList();
		ArrayList discon = new ArrayList();
		ArrayList allJbods = Channel.JBODMap.get((Object) thisChannel.device.deviceID);
		int matchLogicalChannelNum = -1;
		if(thisChannel.getDriveHostMode()==Channel.DRIVE)
		{
		  ArrayList<SAFTEUnit> SAFTEUList = new ArrayList<SAFTEUnit>(thisChannel.device.SAFTEDevices.keySet());
		     for(SAFTEUnit su:SAFTEUList)
		     {	      
		        if(!su.isJBOD())
					continue;
		       
		        // Type 11 objects are the disks. A disk matching the JBOD's SCSI ID and physical
		        // channel gives the JBOD's path list.
		        ArrayList EIList = thisChannel.device.dataManager.getEIObjects(11);//get disk list
				Disk singleTDisk;
				for(int ei=0; ei<EIList.size(); ei++)
				{
				  singleTDisk = (Disk)EIList.get(ei);
				  if((singleTDisk.getScsiID() == su.deviceID) && (singleTDisk.getPhysicalChannelNumber() == su.channelNum)){
					// Each path is a pair of state and logical channel, where a state of 0 means
					// the path is connected.
					int[][] thisJBODLogicalChl = singleTDisk.getAltPathLogicalChlNo();
				    // When redundancy is off or inactive, only connected paths are kept. The
				    // logical channel of any other path is recorded on the device as the unactive
				    // JBOD channel.
				    if(dev.isRedundantEnabled() == false || dev.getRedundantStatusString().equals("Inactive")){
				    	int[][] temp= new int[1][2];;
						for(int j=0; j<thisJBODLogicalChl.length; j++){
							if(thisJBODLogicalChl[j][0] == 0){
								temp[j][0] = thisJBODLogicalChl[j][0];
								temp[j][1] = thisJBODLogicalChl[j][1];
							}
							else{
								matchLogicalChannelNum = thisJBODLogicalChl[j][1];
								dev.setunActiveJBODCHNum(dev.uid, matchLogicalChannelNum);
							}
						}
						thisJBODLogicalChl = temp;
					}	
				    String ConJBODEnclosureID = String.valueOf(su.enclosureID);
				    String ConJBODSN = String.valueOf(su.SN);
				    for(int i=0; i<thisJBODLogicalChl.length; i++ ){
						if(thisChannel.getLogicalChannelNumber() == thisJBODLogicalChl[i][1]){
						  // serial number, channel, enclosure ID
						  String[] JBODInfor = new String[3];
						  String ConJBODChannel = String.valueOf(thisJBODLogicalChl[i][1]);
						  JBODInfor[0] = ConJBODSN; 
						  JBODInfor[1] = ConJBODChannel;
						  JBODInfor[2]= ConJBODEnclosureID;
						  if(thisJBODLogicalChl[i][0] == 0){
						    con.add(JBODInfor);
						  }
						  else{
						    discon.add(JBODInfor);
						  }  
						}
					}   
			     }
			  }
		    }
		    try{
		    	int j=0;
				// Second pass: JBODs known for this device on this channel that were not seen in
				// the first pass are added to "disconnect".
				for(;j < (allJbods == null ? 0 : allJbods.size());j ++){
					boolean exiting = false;
				  String allJbodSN = ((String[])allJbods.get(j))[0];
				  String allJbodChannel = ((String[])allJbods.get(j))[1];
				  String allJbodEnclosure = ((String[])allJbods.get(j))[2];
				  for(int i=0; i<con.size();i++){
				    String[] JBODInfor = (String[])con.get(i);
				    if(allJbodSN.equals(JBODInfor[0]) && allJbodChannel.equals(JBODInfor[1]) && allJbodEnclosure.equals(JBODInfor[2])){
							exiting = true;	
						}	
					}
					for(int i=0; i<discon.size();i++){
					  String[] JBODInfor = (String[])discon.get(i);
					  if(allJbodSN.equals(JBODInfor[0]) && allJbodChannel.equals(JBODInfor[1]) && allJbodEnclosure.equals(JBODInfor[2])){
					    exiting = true;
					    break;
					  }	
					}	
					if(!exiting && allJbodChannel.equals(String.valueOf(thisChannel.getLogicalChannelNumber()))){
					  if(dev.isRedundantEnabled() == false || dev.getRedundantStatusString().equals("Inactive") ){
						// When this channel is the inactive path found above, the JBOD is left out
						// of both lists.
						if(matchLogicalChannelNum == thisChannel.getLogicalChannelNumber()){
						// inactive secondary path: not listed
					  }else if(matchLogicalChannelNum == -1){ 
						  
					  		// When no inactive path was found in this call, a channel recorded
					  		// earlier as unactive also suppresses the entry.
					  		if(dev.getunActiveJBODCHNum(dev.uid) != null){
					  			if(!(dev.getunActiveJBODCHNum(dev.uid) == thisChannel.getLogicalChannelNumber())){
					  					discon.add(allJbods.get(j));
					  			}
					  		}else{
					  			discon.add(allJbods.get(j));
					  		}	
					}else
							discon.add(allJbods.get(j));
					}
					else
						discon.add(allJbods.get(j));
				}
			}
		    }catch(NullPointerException ne){
		    	 ne.printStackTrace();
			}
		}
			try {
				ret.put("connect", con);
				ret.put("disconnect", discon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
	}
	
	/**
	 * Entry 0 of the receiver list holds the global SNMP settings read by getSNMPStatus. Receivers
	 * start at entry 1, so row i-1 comes from entry i.
	 */
	private int getSNMPReceiver(RaidCmd thisObj, String[] arrayParms){
		Device dev = thisObj.m_device;
    	ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        itemList.add("ip");
        itemList.add("recvSeverity");
        itemList.add("version");
        itemList.add("name");
        itemList.add("auth");
        itemList.add("authPW");
        itemList.add("privacy");
        itemList.add("privacyPW");
		List snmpSettings = null;
		try {
			snmpSettings = dev.getSNMPReceivers();
			valueList = new ArrayList[snmpSettings.size()-1];
			for(int i = 1 ; i < snmpSettings.size() ; i++){
				valueList[i-1] = new ArrayList();
				HashMap ss = (HashMap)(snmpSettings.get(i));
				try {
					// Each field is read on its own, so a missing or bad value prints as an empty
					// cell without dropping the row.
					valueList[i-1].add(ss.get("ip").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int recvSeverity = Integer.parseInt(ss.get("recvSeverity").toString());
					valueList[i-1].add(getSeverity(recvSeverity));
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int version = Integer.parseInt(ss.get("version").toString());
					String ver = "";
					// Version codes other than 0 and 1 print as empty.
					switch(version){
					case 0:
						ver = "SNMPv1";
						break;
					case 1:
						ver = "SNMPv3";
						break;
					}
					valueList[i-1].add(ver);
				} catch (Exception e) {
					valueList[i-1].add("");
				}
				try {
					valueList[i-1].add(ss.get("name").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int auth = Integer.parseInt(ss.get("auth").toString());
					String authStr = "";
					switch(auth){
					case 0:
						authStr = "none";
						break;
					case 1:
						authStr = "MD5";
						break;
					case 2:
						authStr = "SHA-1";
						break;
					}
					valueList[i-1].add(authStr);
				} catch (Exception e) {
					valueList[i-1].add("");
				}
				try {
					valueList[i-1].add(ss.get("authPw").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int privacy = Integer.parseInt(ss.get("privacy").toString());
					String privacyStr = "";
					switch(privacy){
					case 0:
						privacyStr = "none";
						break;
					case 1:
						privacyStr = "AES";
						break;
					case 2:
						privacyStr = "DES";
						break;
					}
					valueList[i-1].add(privacyStr);
				} catch (Exception e) {
					valueList[i-1].add("");
				}
				try {
					valueList[i-1].add(ss.get("privacyPw").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
			}
		} catch (Exception e) {
			
		}
        stdOP.setValues("",2,0,"",null,itemList, valueList);
        thisObj.println(stdOP.getOutput());
		return 0;
	}
	
	
	private int getSNMPStatus(RaidCmd thisObj, String[] arrayParms){
		Device dev = thisObj.m_device;
    	ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        itemList.add("status");
        itemList.add("severity");
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
		List snmpSettings = null;
		try {
			// Reads the global enable flag and severity from entry 0. With no entries, or if
			// reading fails, it shows "disable" with "Warning".
			snmpSettings = dev.getSNMPReceivers();
			if(snmpSettings.size() > 0){
				HashMap ss = (HashMap)(snmpSettings.get(0));
				try{
				int enable = Integer.parseInt(ss.get("enable").toString());
				
				String statusStr = "disable";
				switch(enable){
				case 0:
					statusStr="disable";
					break;
				case 1:
					// Enable value 1 shows as "enableV1" only when the device supports the SNMP
					// test; otherwise it shows as plain "enable".
					statusStr = dev.getAgent().isSupportTestSnmp(dev.deviceID)?"enableV1":"enable";
					break;
				case 2:
					statusStr = "enableV3";
					break;
				case 3:
					statusStr = "enable";
					break;
				}
				valueList[0].add(statusStr);
				}catch(Exception e){
					valueList[0].add("");
				}
				try {
					int severity = Integer.parseInt(ss.get("severity").toString());
					valueList[0].add(getSeverity(severity));
				} catch(Exception e) {
					valueList[0].add("");
				}	
			}else{
				valueList[0].add("disable");
				valueList[0].add("Warning");
			}
		} catch (Exception e) {
			valueList[0].add("disable");
			valueList[0].add("Warning");
			
		}
        stdOP.setValues("",2,0,"",null,itemList, valueList);
        thisObj.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Maps codes 1 to 4 to names. Any other code, including 0, shows as "Information".
	 */
	private String getSeverity(int s){
		String status = "";
		switch(s){
		case 1:
			status = "Information";
			break;
		case 2:
			status = "Warning";
			break;
		case 3:
			status = "Error";
			break;
		case 4:
			status = "Critical";
			break;
		default:
			status = "Information";
		}
		return status;
	}
	
    private int checkNTPNetworkService(RaidCmd thisObj, String[] arrayParms)
    {
    	try
        {
            Device dev = thisObj.m_device;
            StdOutput stdOP = thisObj.stdOP;
            Agent myAgent = dev.getAgent();
            int devID = dev.deviceID;

            // The NIC name is taken from parameter 1, so only one argument after the command is
            // accepted.
            if (arrayParms.length > 2)
                return RaidToolLib.noRequiredParamter(thisObj);
            String nicName = arrayParms[1];
            String status = myAgent.getNTPState(devID, nicName);
            ArrayList[] valueList = null;
            ArrayList itemList = new ArrayList();
            itemList.add(new String("Status"));
            valueList = new ArrayList[1];
            valueList[0] = new ArrayList();
            valueList[0].add(status);
            stdOP.setValues("",2,0,"",null, itemList, valueList);
            thisObj.println(stdOP.getOutput());
        }
        catch(Exception e)
        {
            // Any failure, including a missing parameter or an agent error, is reported as an
            // unknown issue with the exception message.
            return	RaidToolLib.Fail(thisObj, new String("Unknown issue: " + e.getMessage().toString()), null);
        }
        return 0;
    }

}
