package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.IscsiIQN;
import jalterix.data.PAGE18;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {
	
	StdOutput stdOP;
	private int GetControllerIscsiIQN(RaidCmd rc,String[] reqParm, boolean EnableOutput){
        // check ISCSI IQN
        Device raidDev = rc.m_device;
        boolean list = false;
        boolean InitMap = true;
        for (int i=1; i < reqParm.length; i++) {
            if (reqParm[i].equals("-noinit")) {   
                InitMap = false;
                break;
            }
        }
		try {
			// Without "-noinit" the host attributes are reloaded from the device first; a failed
			// reload is ignored and the cached IQN list is shown.
			if (InitMap) {
				raidDev.getAllISCSIHostAttribute();
			} 
		} catch (Exception e) {
		}
			for(int i=0;i<reqParm.length;i++)
			{
				if(reqParm[i].equalsIgnoreCase("-l"))
				{
					list = true;
				}
			}
			
			String discoveryOutput = "";
            String hostOutput = "";
            // More than two parameters is rejected with code 5 before anything is printed;
            // parameters are only read from index 1, so "-noinit" and "-l" can each be given alone
            // or together.
            if(reqParm!= null && reqParm.length >2)
            {
            	stdOP.setValues("", 1, 5, "" , null, null,null);
            	rc.println(stdOP.getOutput());
        		return 5;
            }
			
            ArrayList aIscsiIQNs = raidDev.dataManager.getEIObjects(30);
            boolean SupportLongPwd = false;
            int HostIQNs = aIscsiIQNs.size();
            // check whether any host IQN is longer than 30 characters
			for (int i=0; i<HostIQNs; i++)
			{
				IscsiIQN oInitiator = (IscsiIQN)aIscsiIQNs.get(i);
				String sPassword = oInitiator.getHostIQN();
				if (sPassword.length()>30)
				{
					SupportLongPwd = true;
					break;
				}
			}
            
            Vector vIscsiDiscovery = null;
            try {
                vIscsiDiscovery = raidDev.getCurrentDiscoveryList();
            }
            catch (Exception e) {
                vIscsiDiscovery = null;
            }  
            ArrayList itemList=null;
            ArrayList[] valueList=null;
            ArrayList<String> TemvalueList = new ArrayList<String>();
            if (vIscsiDiscovery != null) {
                int size = vIscsiDiscovery.size();
                int removeTargetIQN_count = 0;
                for (int i=0; i<size; i++)
                {
                	String sDiscovery = (String)vIscsiDiscovery.get(i);
                	// Only discovered IQNs without this substring are kept, so the listing shows
                	// hosts and leaves out entries matching the storage target name; the count
                	// sizes valueList so each row holds one IQN.
                	if(sDiscovery.indexOf("com.infortrend:raid") < 0)
                	{
                		removeTargetIQN_count++;
                		TemvalueList.add(sDiscovery);
                	}	
                }
                
                valueList=new ArrayList[removeTargetIQN_count];
                for(int j=0;j<removeTargetIQN_count;j++)
                {
                	valueList[j]=new ArrayList();
                	valueList[j].add(TemvalueList.get(j));
                }
                	
                itemList=new ArrayList();
                itemList.add("IQN");
            }
            
            
            // With "-l" only the discovery table is printed; otherwise it is printed together with
            // the configured initiator table below.
            if (vIscsiDiscovery != null) {
                stdOP.setValues("Detected host IQN:", 2, 0, "", null, itemList,valueList);
                if(EnableOutput)
                	discoveryOutput = stdOP.getOutput();
                else
                	discoveryOutput = stdOP.getResult();
                if (list) 
                    rc.println(discoveryOutput);
            }
            if (!list) {
            	ArrayList ihitemList=null;
            	ArrayList [] ihvalueList =null;
            	// With no configured initiators the item and value lists stay null, and the
            	// heading is still printed with a count of 0.
            	if( HostIQNs > 0 )
				{
					ihitemList=new ArrayList();
	        		ihvalueList=new ArrayList[HostIQNs];
	        		ihitemList.add(new String("Name"));
	        		ihitemList.add(new String("Group"));
	        		ihitemList.add(new String("(Host-ID)"));
	        		ihitemList.add(new String("IQN"));
	        		ihitemList.add(new String("User"));
	        		ihitemList.add(new String("Password"));
	        		ihitemList.add(new String("Target"));
	        		ihitemList.add(new String("Target-Password"));
	        		ihitemList.add(new String("IP"));
	        		ihitemList.add(new String("Mask"));
	        		
	        		int index = 0;
	        		for( int i = 0; i < HostIQNs; i++ )
					{
	        			ihvalueList[index] = new ArrayList();
						IscsiIQN oInitiator = (IscsiIQN)aIscsiIQNs.get(i);
						String sHostID = oInitiator.getHexIdString().toUpperCase();
						// Left-pads the hex host ID with zeros to 16 characters, e.g. "1A2B"
						// becomes "0000000000001A2B": the prefix plus the ID is 16 + n long, and
						// taking from n to n + 16 keeps the last 16.
						if (sHostID.length()<16) sHostID = ("0000000000000000"+sHostID).substring(sHostID.length(),sHostID.length()+16);
						ihvalueList[index].add(new String(oInitiator.getAliasName()));
						ihvalueList[index].add(new String(oInitiator.getGroup()));
						ihvalueList[index].add(new String(sHostID));
						ihvalueList[index].add(new String(oInitiator.getHostIQN()));
						ihvalueList[index].add(new String(oInitiator.getUserName()));
						ihvalueList[index].add(new String(passwordDisplay(oInitiator.getUserPassword())));
						ihvalueList[index].add(new String(oInitiator.getTargetName()));
						ihvalueList[index].add(new String(passwordDisplay(oInitiator.getTargetPassword())));
						ihvalueList[index].add(new String("0.0.0.0".equals(oInitiator.getIp()) ? "" : oInitiator.getIp()));
						ihvalueList[index].add(new String(oInitiator.getNetMask()!= null && !("0.0.0.0".equals(oInitiator.getNetMask())) ? oInitiator.getNetMask() : ""));
						index++;
	        		}
				}
				
                stdOP.setValues("List of initiator IQN(s):\n--------------------------", 1, 0, "command_show_iqn_show", new String[]{HostIQNs + ""}, ihitemList,ihvalueList);
                if(EnableOutput)
                	hostOutput = stdOP.getOutput();
                else
                	hostOutput =stdOP.getResult();
                rc.println(discoveryOutput+"\n"+hostOutput);
            }
        return 0;
	}
	/**
	 * Prints the serial number of the disk at the given index in the disk list; "-noinit" skips
	 * refreshing the disk list first.
	 */
	private int showDiskSN(RaidCmd rc,String[] reqParm){
        Device raidDev = rc.m_device;
        boolean InitDisk = true;
        for (int i=1; i<reqParm.length; i++){
            if (reqParm[i].equals("-noinit")) {   
                InitDisk = false;
                break;
            }
        }
        try{
            int diskChlId = 0;
            int diskId = 0;
            int diskIdx = 0;
            try{
                diskIdx = Integer.parseInt(reqParm[1]);
            }catch(Exception e){
                   return RaidToolLib.invalidParamter(rc,"command_result_invalid_param",new String[]{reqParm[0] + ""});

            }
            try{
                if(InitDisk){
                    rc.m_device.initAllDisks();
                }
                ArrayList disks = rc.m_device.dataManager.getEIObjects(11);
                // A negative index is not rejected here; disks.get then throws, the inner catch
                // swallows it, and channel 0, ID 0 is queried.
                if (diskIdx >= disks.size()) {   
                    return RaidToolLib.invalidParamter(rc,"command_result_invalid_param",new String[]{reqParm[0] + ""});
                }
                Disk curDisk = (Disk)disks.get(diskIdx);
                // Drives with these status values are refused as invalid status rather than
                // queried.
                if (curDisk.getDriveStatus() == 0x3F||curDisk.getDriveStatus() == 0xFF||curDisk.getDriveStatus() == 0xFE) {   
                    return RaidToolLib.invalidStatus(rc,"command_invalid_status_disk",new String[] {diskIdx + ""});
                }
                diskChlId = curDisk.getLogicalChannelNumber();
                diskId = curDisk.getScsiID();
            }catch(Exception e){
            }
            byte[] bResult = RaidToolLib.getDiskSN(raidDev, diskChlId, diskId, 0,false);
            if (bResult == null) {
                rc.println("return null of get disk firmware command");
                return 0;
            }
            String SN = tool.Tool.getBytesString(bResult);
            rc.println(SN);
            return 0;
        } catch(Exception e){
            rc.println(e.toString());
        }
		return 0;
	}
	/**
	 * Indexed by a setting value: index 0 is empty and 1 to 5 map to these minute strings.
	 */
	String[] IdxToMin = {"","1","5","10","30","60"};
	/**
	 * Prints the error status of the current device as one comma-joined "Status" cell; a missing
	 * device or a device whose agent reports IO down is reported as not connected.
	 */
	private int showDeviceFinderEntity(RaidCmd rc,StdOutput stdOP,boolean EnableOutput){
		try {
			if ((rc.m_device == null) || rc.m_device.getAgent().IO_DOWN) {
                return RaidToolLib.DeviceNotConnected(rc, stdOP);
            }
			ConcurrentHashMap intErrorStatusMap = QuickFunc.refreshDeviceErrInfo(rc.m_device);
	    	final ArrayList<Integer> KeyIntegerList = new ArrayList<>(intErrorStatusMap.keySet());
	    	
	        ArrayList<String> strErrorList = QuickFunc.getSystemStatusByError(KeyIntegerList);
	        
	        ArrayList<String> itemList =new ArrayList();
	    	        		
    		itemList.add(new String("Status"));
    		ArrayList [] valueListST = new ArrayList[1];
    		valueListST[0]=new ArrayList();
    		valueListST[0].add(new String(rc.getProperty(strErrorList,",")));
			
	        stdOP.setValues("",2,0, "", null, itemList,valueListST);
			
		} catch (Exception e){
			RaidToolLib.printDbg("show device fail", e);
			return RaidToolLib.Fail(rc);
		}
		if(EnableOutput)
    		rc.println(stdOP.getOutput());
    	else
    		rc.println(stdOP.getResult());
		return 0;
	}
	/**
	 * Lists every device and the JBODs attached to it, one row each; the current device's index is
	 * marked with "*".
	 */
	private int showDeviceSession(RaidCmd rc,boolean EnableOutput){
		try {
			Device currentDev = rc.m_device;
	    	ArrayList itemList=null;
	    	ArrayList[]  valueList=null;
			
        	// With no devices, code 15 is returned after printing the no-agent message.
        	if(RaidToolLib.getDeviceCount() == 0)
        	{
        		itemList=new ArrayList();
            	valueList=null;
        		stdOP.setValues("",2,15,"command_no_exist_agent",null, itemList,valueList);
        		rc.println(stdOP.getOutput());
        		return 15;
        	}
        	try{
        		// Enclosure data is refreshed first so JBOD mapping and capacities are current; a
        		// failure leaves the older data in place.
        		currentDev.setJBODAndEnclosure();
        	}catch(Exception e){
        		
        	}
        	RaidToolLib.getDevicePool();
        	 
        	itemList=new ArrayList<String>();
        	itemList.add("Index");
        	itemList.add("ID");
        	itemList.add("Model");
        	itemList.add("Name");
        	itemList.add("Connected-IP");
        	itemList.add("JBOD-ID");
        	itemList.add("Capacity");
        	itemList.add("Service-ID");
        	
        	// Column order here fixes the order values are added per row below; both lists must
        	// change together.
        	itemList.add("(Status)");
        	if(currentDev.isGS()){
        		itemList.add("(Share)");
        		itemList.add("(Dedicated)");
        		itemList.add("(isAllDedicatedFile)");
        		itemList.add("(supportBigBuffer)");
        		itemList.add("(isSupportChangeStatisticFrequency)");
        		itemList.add("(isSupportWakeOnLan)");
        	}
        	itemList.add("(SupportPairSIEnhancement)");
        	itemList.add("(specMaxDriveCountPerLD)");
        	itemList.add("(Provider-List)");
        	itemList.add("(isSupportNewRegionFW)");
        	itemList.add("(hasSEDkey)");
        	itemList.add("(SEDkeyType)");
        	itemList.add("(Active-Actvie-Mode)");
        	itemList.add("(SupportActionLog)");
        	itemList.add("(isInband)");
        	itemList.add("(supportJbodBuzzerNotify)");
        	itemList.add("(supportTestSNMPTrap)");

        	valueList=new ArrayList[RaidToolLib.getDeviceCountIncludeJBOD()];
        	
        	// The bound j is read once, before the loop, because the body also moves i forward for
        	// JBOD rows; rows are filled device first, then that device's JBODs, in index order.
        	for (int i = 0, j = RaidToolLib.getDeviceCountIncludeJBOD(); i < j; i++) {
        		
	            	int deviceID=0;
	            	deviceID=i;
	            	Device device = RaidToolLib.getDeviceByIdxIncludeJBOD(i).getDevice();
	            	
	            	long totalDiskCap = 0;
                    ArrayList<Disk> aDisks = device.dataManager.getEIObjects(11);
                    for (Disk d : aDisks) {
                        // Only disks not mapped to a JBOD (ID -1) count toward the device
                        // capacity; JBOD disks are summed on their JBOD's row.
                        if (device.getJBODIdByDisk(d)==-1) //only internal disk
                        	totalDiskCap += d.getDiskSize();
                    }
                    
                    String devName = "";   
                    // A failed read of the controller name leaves the Name column empty instead of
                    // failing the whole listing.
                    try{
                    	PAGE18 p18 = device.getPage18();
                        p18.refreshData();
                        devName = p18.getControllerName();
                    }
                    catch(Exception e){
                    	devName = "";
                    }
                	valueList[i]=new ArrayList();
                	
                	valueList[i].add(String.valueOf(deviceID)+(device == currentDev ? "*" : ""));
                	valueList[i].add(Long.toHexString(device.uid).toUpperCase());
                	valueList[i].add(device.getModelName());
                	valueList[i].add(devName);
                	valueList[i].add(device.getAgent().getIP());
                	valueList[i].add("N/A");
                	valueList[i].add(tool.Tool.getSizeUnitString(totalDiskCap));
                	// The backplane serial is hex text shown in decimal as the Service-ID; an
                	// empty serial gives an empty cell.
                	valueList[i].add((device.backplaneSN.equalsIgnoreCase("")) ? "" : Long.parseLong(device.backplaneSN, 16)+"");
                	
                	ConcurrentHashMap intErrorStatusMap = QuickFunc.refreshDeviceErrInfo(device);
        	    	final ArrayList<Integer> KeyIntegerList = new ArrayList<>(intErrorStatusMap.keySet());
        	    	
        	        ArrayList<String> strErrorList = QuickFunc.getSystemStatusByError(KeyIntegerList);
        	        valueList[i].add(rc.getProperty(strErrorList,","));
        	        if(currentDev.isGS()){
        	        	valueList[i].add((device.isSharedMode()) ? "enable" : "disable");
        	        	valueList[i].add((device.isDedicatedMode()) ? "enable" : "disable");
        	        	// True only when every used host channel (logical number not 255) is a
        	        	// network or internal channel, and every used network channel is unshared
        	        	// with a nonzero owner.
        	        	if(device.isDedicatedMode()){
        	        		boolean isAllDedicatedFile = true;
        	        		// These channel checks read the current device's channels, not the
        	        		// device of this row.
        	        		for (Channel chl : rc.m_device.getHostChannel()) {
        	        			if (chl.getLogicalChannelNumber() != 255 
        	        					&& (chl.isNetHost()==false ) && chl.isInternalChannel()==false) {   
        	        				isAllDedicatedFile = false;
        	        				break;
        	        			}
        	        		}
        	        		if (isAllDedicatedFile == true) {
        	        			for (Channel chl : rc.m_device.getNetworkChannel()) {
        	        				if (chl.getLogicalChannelNumber() != 255 
        	        						&& (chl.isChannelShare()!=0 || chl.getChannelOwner() ==0)) {   
        	        					isAllDedicatedFile = false;
        	        					break;
        	        				}
        	        			}
        	        		}
        	        		if(isAllDedicatedFile)
        	        			valueList[i].add("true");
        	        		else
        	        			valueList[i].add("false");
        	        	}
        	        	else{
        	        		valueList[i].add("false");
        	        	}
        	        	valueList[i].add((device.isSupportBigBuffer())?"true":"false");
        	        	valueList[i].add((device.isSupportChangeStatisticFrequency())?"true":"false");
        	        	valueList[i].add((device.isSupportWakeOnLan())?"true":"false");
        	        }
        	        // This column reflects the current device for every row, not the row's device.
        	        if(currentDev.supportPairSIEnhancement() )
        	        	valueList[i].add("true");
        	        else
        	        	valueList[i].add("false");
        	        valueList[i].add(Integer.toString(device.getSpecMaxDrviePerLD()));
        	        valueList[i].add(device.ProviderList.toString());
        	        valueList[i].add((device.supportNewRegion())?"true":"false");
        	        if (device.isSupportSEDKeyType()) {
        				try {
        					HashMap<String, String> SEDkey = device.getDefaultSEDEncryptionKey(0);
        					// An empty stored key is reported as no SED key; if reading the key
        					// fails the row shows "false" and "N/A".
        					valueList[i].add(Boolean.toString(!SEDkey.get("SEDKey").equals("")));
        					valueList[i].add(SEDkey.get("SEDKeyType"));
    					} catch (Exception e) {
    						valueList[i].add("false");
    						valueList[i].add("N/A");
    					}
    				} else {
    					valueList[i].add((device.hasGlobalSEDEncryptionKey())?"true":"false");
    					valueList[i].add("N/A");
    				}
        	        valueList[i].add((device.isActiveMode())?"true":"false");
        	        valueList[i].add((device.isSupportActionLog ==1)?"true":"false");
        	        valueList[i].add((device.getAgent().inband)?"true":"false");
        	        valueList[i].add((device.fwFeatureSupporter.isSupportJbodBuzzerNotify()) ? "true" : "false");
        	        valueList[i].add((device.getAgent().isSupportTestSnmp(device.deviceID)) ? "true" : "false");
        	      
	                ArrayList<Vector> eiJbod = device.dataManager.getEIObjects(DataManager.JBOD);
	                
	                for (Vector oJBOD : eiJbod) {
	                	String strModel_JD = "";                    
	                    // The outer loop index is advanced here so each JBOD behind this device
	                    // gets its own row right after the device's row; valueList was sized by
	                    // getDeviceCountIncludeJBOD, so the count of JBOD rows must match what
	                    // that count includes or the array write below goes out of bounds.
	                    i++;
	                    long totalCapacity = 0;
	                    // Element 4 of a JBOD entry is its enclosure ID and element 1 its device
	                    // ID; both are matched against the SAF-TE units.
	                    Integer JBOD_ID = (Integer) oJBOD.get(4);
	                    for (Disk disk : aDisks) {
	                        if (device.getJBODIdByDisk(disk)== (int) JBOD_ID)
	                        	totalCapacity += disk.getDiskSize();
	                    }
	                 
	                    valueList[i]=new ArrayList();
	                    valueList[i].add(String.valueOf(i));
	                    valueList[i].add("");
	               
		                    Iterator oJBODVec = device.SAFTEDevices.keySet().iterator();
		                   
		                    while (oJBODVec.hasNext()) {
		                        SAFTEUnit entry = (SAFTEUnit)oJBODVec.next();
		                       
		                        if ((entry.deviceID) == (int) oJBOD.get(1) && (entry.enclosureID) == (int) oJBOD.get(4)) {
		                            strModel_JD = entry.HWSettingModelString;
		                            break;
		                        } 
		                    }
						
		                    valueList[i].add(strModel_JD);
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add(JBOD_ID.toString());
		                    valueList[i].add(tool.Tool.getSizeUnitString(totalCapacity));
		                    String strServiceID = "";
		                    Iterator oJBODVec1 = device.SAFTEDevices.keySet().iterator();
		                  
		                    while (oJBODVec1.hasNext()) {
		                        SAFTEUnit entry = (SAFTEUnit)oJBODVec1.next();
		                        // Units with an empty serial are skipped; a serial that is not
		                        // valid hex gives a Service-ID of 0.
		                        if (entry.SN == "") continue;
		                        if ((entry.deviceID) == (int) oJBOD.get(1)) {
		                        	int serviceID = 0;   
			            	        try{  
			            	        	serviceID = Integer.parseInt(entry.SN, 16);
			            	        }
			            	        catch(Exception e){ //parseInt fail.
			            	        }
		                            strServiceID += serviceID;
		                            break;
		                        }
		                    }
		                    valueList[i].add(strServiceID);
		                    valueList[i].add("");
		                    // JBOD rows need the same number of cells as device rows, so six
		                    // blanks stand in for the GS-only columns exactly when the header
		                    // added them.
		                    if(currentDev.isGS()){
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        	}
		                    // Eleven blanks match the eleven trailing columns from
		                    // SupportPairSIEnhancement to supportTestSNMPTrap; adding a header
		                    // column means adding a cell here and in the device row.
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
	                }
	        }
        	stdOP.setValues("",2,0, "command_device_found", new String[]{RaidToolLib.getDeviceCountIncludeJBOD() + ""}, itemList,valueList);
        	
        	if(EnableOutput)
        		rc.println(stdOP.getOutput());
        	else
        		rc.println(stdOP.getResult());
            
		} catch (Exception e){
			RaidToolLib.printDbg("show device fail", e);
			return RaidToolLib.Fail(rc);
		}
		return 0;
	}
	
}
