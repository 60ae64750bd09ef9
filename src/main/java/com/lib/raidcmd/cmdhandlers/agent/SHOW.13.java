package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.HostBoard;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.PAGE00;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.PAGE21;
import jalterix.data.PAGE51;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.ValidValueList;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class SHOW implements ICommand, ICommand2
{
	StdOutput stdOP;
	private int getDevicePlaneID(RaidCmd raidcmd, String[] arrayParms)
	{
		String blank = "";
		String result = "";
		Device device = raidcmd.m_device;
		// Units are scanned in key-set order, and a later unit that matches overrides the ID found
		// earlier.
		SAFTEUnit unit = null;
		boolean foundID = false;
		boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}	
		
		try
		{
			if(isInit) device.initAllSAFTEDevices();
			String planeID = "";
			Iterator units = device.SAFTEDevices.keySet().iterator();
			while(units.hasNext())
			{
				unit = (SAFTEUnit)units.next();
				// Only plane units with type code 3 are searched, and within them only devices
				// with type code 15. If no unit has such a device, the result is return code 14.
				if (unit.typeCode == 3)
				{
					Iterator devs = ((CopyOnWriteArrayList)device.SAFTEDevices.get(unit)).iterator();
					while(devs.hasNext())
					{
						SAFTEDevice dev = (SAFTEDevice)devs.next();
						if (dev.typeCode == 15)
						{
							byte[] id = device.getDevicePlaneID(dev.descriptor);
							StringBuffer stringBuf = new StringBuffer();
							// Each byte is widened to a char one by one, with no charset decoding.
							for(int i=0; i<id.length; i++)stringBuf.append((char)id[i]);
							planeID = stringBuf.toString();
						    foundID = true;
						    // only the first plane device of each unit is read
						    break;
						}
					}
				}
			}
			if(foundID)
			{
			    ArrayList itemList = new ArrayList();
				ArrayList[] valueList = new ArrayList[1];
				valueList[0] = new ArrayList();
				itemList.add(new String("Optional Product ID"));
				// A single-space ID is shown as empty.
				if(planeID.equalsIgnoreCase(" ")) planeID = "";
				valueList[0].add(new String(planeID));
				stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		    	raidcmd.println(stdOP.getOutput());
				return 0;
			}
			else
			{
				stdOP.setValues("", 1, 14, "", null, null, null);
		    	raidcmd.println(stdOP.getOutput());
				return 14;
			}
		}
		catch (Exception ex)
		{
			// On any exception nothing is printed and 1 is returned.
			return 1;
		}
	}
	
	
	private int GetControllerInformation(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		Device device = raidcmd.m_device;
    	StdOutput stdOP = raidcmd.stdOP;
		int retCode = 0;
		
        PAGE00 page00 = device.getPage00();
        PAGE18 page18 = device.getPage18();
        PAGE19 page19 = device.getPage19();
	    
        boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}	
        if(isInit)
        {
			// Refresh failures are ignored, so the values printed below may come from earlier
			// data.
			try
			{
		        page00.refreshData();
		        page18.refreshData();
		        if (device.isRedundantEnabled())
		        {
		        	device.initControllerPagesData();
					device.initRedundantContrllerSerialNumber();
		        }
			}catch(Exception e){}
		}
	    try
	    {    
		    ArrayList itemList = new ArrayList();
		    // Redundant mode gives a second column for the partner controller. The size is read
		    // here, so a change in isRedundantEnabled() between this line and the check below
		    // could leave valueList[1] null.
		    ArrayList[] valueList = new ArrayList[device.isRedundantEnabled() ? 2 : 1];
		    itemList.add(new String("Name"));                     //index:0
		    itemList.add(new String("Logo"));
		    itemList.add(new String("Vendor"));
		    itemList.add(new String("Unique-ID"));
		    itemList.add(new String("Model"));
		    itemList.add(new String("CPU-Type"));
		    itemList.add(new String("Cache"));
		    itemList.add(new String("FW-version"));
		    itemList.add(new String("BR-version"));
		    itemList.add(new String("SN"));
		    itemList.add(new String("NVRAM-ID"));
		    itemList.add(new String("Location"));
		    itemList.add(new String("Host Board"));
		    itemList.add(new String("(Assign-by-location)"));
		    itemList.add(new String("(isSupportRollingUpgrade)"));
		    itemList.add(new String("buzzerState"));
		    
		    Vector[][] vHBs = device.getHostBoardDetail();
		    String hostboard0 = "";
		    String hostboard1 = "";
		    for(int s=0; s<vHBs.length; s++)
		    {
		    	Vector[] hbs = vHBs[s];
		    	
		    	for (int h = 0; h < hbs.length; h++)
		    	{
		    		Vector oneHostBoardDetail = hbs[h];
		    		if (oneHostBoardDetail != null)
		    		{
		    			// Element layout of a host board detail: 0 is the board index, 1 the name,
		    			// 2 enabled, 3 the serial number and 4 the controller slot it belongs to.
		    			int sn		= (Integer)oneHostBoardDetail.get(3);
		    			boolean enabled = (Boolean)oneHostBoardDetail.get(2);

		    			String strSN		= "";
		    			if (device.isSupportDualHostBoard())
		    			{
		    				// Board numbers are shown 1-based when dual host boards are supported.
		    				strSN += (" #"+((Integer)oneHostBoardDetail.get(0)+1)+": ");
		    			}
			    		strSN += (enabled ? ((String)oneHostBoardDetail.get(1)+", SN:"+sn+" (0x"+Integer.toHexString(sn).toUpperCase()+")") : "--");
		    			
		    			if((Boolean)oneHostBoardDetail.get(2))
		    			{
			    			// Boards in this controller's slot go to hostboard0, the first column.
			    			// All other enabled boards go to hostboard1, the partner column.
			    			// Several boards are joined with "; ".
			    			if(device.getControllerSlot() == (Integer)oneHostBoardDetail.get(4))
			    			{	
			    				if(!"".equals(hostboard0)) hostboard0+="; ";
			    				hostboard0+=strSN;
			    			}
			    			else
			    			{
			    				if(!"".equals(hostboard1)) hostboard1+="; ";
			    				hostboard1+=strSN;
			    			}
		    			}
		    		}
		    		
		    	}
		    }
		    
		    valueList[0] = new ArrayList();
	        valueList[0].add(new String(page18.getControllerName() == null || page18.getControllerName().equalsIgnoreCase("") ? "" : page18.getControllerName()));
	        valueList[0].add(new String(page18.getLogoName()));
            valueList[0].add(new String(page18.getVendorName()));
            // A UID of 0 is shown as empty, not as "0".
            valueList[0].add(new String(page18.getUID() == 0 ? "" : new String(Long.toHexString(page18.getUID())).toUpperCase()));
            valueList[0].add(new String(page18.getModelName()));
            valueList[0].add(new String(page00.getCPUType()));
            valueList[0].add(new String(this.getCacheSize(page00.getCacheSize(), raidcmd.m_device.getMemoryType())));
            valueList[0].add(new String(page19.getExFwVersion()));
            valueList[0].add(new String(page00.getBRVersion()));
            valueList[0].add(new String(String.valueOf(page00.getSerialNum())+" (0x"+Integer.toHexString(page00.getSerialNum()).toUpperCase()+")"));
            valueList[0].add(new String(page18.getAppendFileId() == null || page18.getAppendFileId().equalsIgnoreCase("") ? "" : page18.getAppendFileId()));
        	// The value at this index is "Location" and its order must match itemList; slot 0 is A
        	// and any other slot is B.
        	valueList[0].add(device.getControllerSlot() == 0 ? "Slot A" : "Slot B");
		    valueList[0].add(hostboard0);
        	valueList[0].add(device.isAssignByLocation() ? "Yes" : "No");
        	valueList[0].add(device.isCustomizedActive("Rolling_FW_Upgrade") ? "Yes" : "No");
        	try
        	{
        		// If the buzzer state cannot be read, an empty value is added so the row keeps the
        		// same number of entries as itemList.
        		valueList[0].add(device.getAgent().getBuzzerState(device.deviceID));
        	}catch (Exception e){valueList[0].add("");}
        	
			if (device.isRedundantEnabled())
			{
				valueList[0].trimToSize();
				valueList[1] = new ArrayList();
				for(int j=0; j<valueList[0].size(); j++) valueList[1].add("");
			    // Collections.copy needs the destination size to be at least the source size,
			    // which is why valueList[1] is first filled with blanks. The second controller row
			    // starts as a copy of the first; only SN (9), Location (11) and Host Board (12)
			    // are then replaced, so those indexes must follow the itemList order above.
			    Collections.copy(valueList[1], valueList[0]);
				// Index 9 must stay in step with "SN" in itemList.
				valueList[1].set(9, device.redundantSerialNumber);
				valueList[1].set(11, device.getControllerSlot() == 1 ? "Slot A" : "Slot B");
				valueList[1].set(12, hostboard1);
			}
		    		    
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(fullOutput) raidcmd.println(raidcmd.stdOP.getOutput() + "\n");
            else raidcmd.println(raidcmd.stdOP.getResult() + "\n");
        }
    	catch (Exception e)
    	{
    		return RaidToolLib.Fail(raidcmd);
    	}
		return retCode;
	}
	
	public String getHostBoardName(Device target)
	{
		SAFTEUnit unit = null;
		SAFTEDevice dev = null;
		Iterator units = target.SAFTEDevices.keySet().iterator();
	    while(units.hasNext())
	    {
			unit = (SAFTEUnit)units.next();
			if (unit.typeCode == 2)
			{
				Iterator devs = ((CopyOnWriteArrayList)target.SAFTEDevices.get(unit)).iterator();
				while(devs.hasNext())
				{
					dev = (SAFTEDevice)devs.next();
					if (dev.typeCode == 14) return ((HostBoard)dev).deviceString;
				}
			}
		}
		return "";
	}
	
	public static String getTimeZoneString(int tz)
	{
	    String timeZone;
	    if (tz < 0) {
	        timeZone = "-";
	        tz = tz * -1;
	    }
	    else {
	        timeZone = "+";
	    }
	    // Units are quarter hours: the whole part tz/4 is the hour, padded to two digits, and tz%4
	    // times 15 gives the minutes. Example: -22 becomes "-05:30" and 8 becomes "+02:00". The
	    // sign is taken off first so that / and % work on a non-negative value.
	    timeZone += ((tz / 4 < 10 ) ? "0" : "" ) + Integer.toString(tz / 4)
	                + ":" + (tz % 4 == 0 ? "00" : Integer.toString((tz % 4) * 15));
	    return timeZone;
	}
	
	public static int getCtlrTimeDiff(RaidCmd raidcmd)
	{
		try
		{
			// Index 1 of getTime() holds the zone in quarter hours. Any failure, including a null
			// or a wrong element type, makes the method return 0.
			String timeZone = "GMT" + getTimeZoneString(((Integer)raidcmd.m_device.getTime().get(1)).intValue());
		    TimeZone tzRemote = TimeZone.getTimeZone(timeZone);
		    TimeZone tzLocal = TimeZone.getDefault();
		    // The remote zone is a fixed GMT offset, so getOffset(0) is its raw offset. The local
		    // offset is read at the instant getDSTSavings() milliseconds after the epoch, not at
		    // the current time. The result is remote minus local, in milliseconds.
		    return tzRemote.getOffset(0) - tzLocal.getOffset(tzLocal.getDSTSavings());
		}
		catch (Exception e){}
		return 0;
	}
	
	public static int getCtlrTimeOffset(RaidCmd raidcmd)
	{
		try
		{
			String timeZone = "GMT" + getTimeZoneString(((Integer)raidcmd.m_device.getTime().get(1)).intValue());
		    TimeZone tzRemote = TimeZone.getTimeZone(timeZone);
		    return tzRemote.getOffset(0);
		}
		catch (Exception e){}
		return 0;
	}
	
	private int GetControllerDateTime(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
	    ArrayList itemList = new ArrayList();
	    ArrayList[] valueList = new ArrayList[1];
	    valueList[0] = new ArrayList();
		int retCode = 0;
		int cityIndex = -1;
        itemList.add("Time-zone");
        itemList.add("Current");
        itemList.add("Uptime");
        if (raidcmd.m_device.isGS()) itemList.add("(City-index)");
        try
        {
		    SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		    Date date;
		    int zone;
		    if (raidcmd.m_device.isGS()) {
		        // GS devices give the time in epoch seconds, the zone in quarter hours, and the
		        // city index in a separate call.
		        date = new Date(((Long)raidcmd.m_device.getTimeNewVersion().get(0)).longValue() * 1000);
		        zone = ((Integer)raidcmd.m_device.getTimeNewVersion().get(1)).intValue();
			    cityIndex = ((Integer)raidcmd.m_device.getDayLightSavingsTimeNewVersion().get(0)).intValue();
			}
		    else {
			    date = new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000);
		    	zone = ((Integer)raidcmd.m_device.getTime().get(1)).intValue();
		    }
    
		    String tz = new String(getTimeZoneString(zone));
		    valueList[0].add(tz);
		    df.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
		    valueList[0].add(df.format(date));
		    // Index 2 of getTime() is read in both branches; it is formatted with the same zone as
		    // the uptime.
		    date.setTime(((Long)raidcmd.m_device.getTime().get(2)).longValue() * 1000);
		    valueList[0].add(df.format(date));
		    if (raidcmd.m_device.isGS()) valueList[0].add(cityIndex);
		    stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		    if(fullOutput) raidcmd.println(stdOP.getOutput());
		    else raidcmd.println(stdOP.getResult());
        }
	    catch (AgentException ae)
        {
            retCode = 1;
        }
        catch (EIException ee)
        {
            retCode = 21;
        }
		return retCode;
	}
	
	private int GetControllerEventTrigger(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		PAGE51 page51 = raidcmd.m_device.getPage51();
		String str = "";
		int temp = 0;
        boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}	
        try
        {
            if(isInit) page51.refreshData();
	
            // Only the low 4 bits select the shutdown delay. 0 means it is enabled with no delay;
            // n picks entry n-1 of the valid value list.
            temp = page51.getIntValue("ForceControllerShutdownConditions") & 0xF;
            if(page51.getEventTrigger(5))
            {
                ValidValueList tempValueList = raidcmd.m_device.getPageDataValueList(5, 1, 12);
    
                if (temp == 0)
                    str = raidcmd.getProperty("general_enabled");
                else
                {
                    temp = tempValueList.getValueList()[temp - 1];
                    // Seconds are shown in hours when they divide exactly by 3600, otherwise in
                    // minutes when they divide by 60. Any other value leaves str empty.
                    if (temp == 3600)
                        str = "1 Hour";
                    else if (temp % 3600 == 0)
                        str = String.valueOf(temp / 3600) + " Hours";
                    else if (temp == 60)
                        str = "1 Min";
                    else if (temp % 60 == 0)
                        str = String.valueOf(temp / 60) + " Mins";
                }
            }
            else
                str = raidcmd.getProperty("general_disabled");
        }
        catch(Exception e){}
        
        PAGE21 page21 = raidcmd.m_device.getPage21();
        int rs232Cnt = page21.getRs232Count();
        
    	ArrayList itemList = new ArrayList();
    	ArrayList[] valueList = new ArrayList[1];
    	valueList[0] = new ArrayList();
    	
		if(RaidToolLib.isRedundantEnabled(raidcmd.m_device))
		{
			itemList.add(new String("Controller-failed"));
			valueList[0].add(new String(page51.getEventTrigger(0)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
		}
        
        Iterator units = raidcmd.m_device.SAFTEDevices.keySet().iterator();
        boolean bbuEnable = false;
        boolean isCBM = false;
        int powCount = 0;
        while(units.hasNext())
        {
        	SAFTEUnit unit = (SAFTEUnit)units.next();
            // Only units with type code 2 and the type 3 unit at I2C index 0 are checked for
            // battery devices.
            if (!(unit.typeCode == 2) && !(unit.typeCode == 3 && unit.I2CIndex==0))
                continue;

            CopyOnWriteArrayList list = new CopyOnWriteArrayList();
            // The devices are copied into a new list before they are iterated.
            list.addAll((CopyOnWriteArrayList)raidcmd.m_device.SAFTEDevices.get(unit));
            Iterator devs = list.iterator();
            while(devs.hasNext())
            {
            	SAFTEDevice dev = (SAFTEDevice)devs.next();
            	// Status bit 0x40 set means the device is not counted as a present battery or
            	// module.
            	if (dev.typeCode == 13 && (dev.status & 0x40) != 0x40)
            	{
            		bbuEnable = true;
            		isCBM = true;
            	}
            	if (dev.typeCode == 11 && (dev.status & 0x40) != 0x40) 
            	{
            		bbuEnable = true;
            		if(dev.toString().indexOf("Cache Backup Module") != -1) isCBM = true;
            	}
            	// powCount is counted here but never read.
            	if(dev.typeCode == 1) powCount++;
            }
        }
        if(bbuEnable)
        {
        	itemList.add(new String(RaidToolLib.isCBM(raidcmd.m_device)?"CBM-low-or-failed":"BBU-low-or-failed"));
        	valueList[0].add(new String(page51.getEventTrigger(1) ? raidcmd.getProperty("general_enabled") : raidcmd.getProperty("general_disabled")));
        }
        
        // The UPS item is shown for any RS-232 count other than exactly 1.
        if(rs232Cnt != 1)
        {
			itemList.add(new String("UPS-AC-power-loss"));
			valueList[0].add(new String(page51.getEventTrigger(2)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
        }
        
        itemList.add(new String("Power-supply-failed"));
        itemList.add(new String("FAN-failed"));
        itemList.add(new String("Temperature-exceeds-threshold"));
        valueList[0].add(new String(page51.getEventTrigger(3)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
        valueList[0].add(new String(page51.getEventTrigger(4)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
        // The last value pairs with "Temperature-exceeds-threshold" and holds the shutdown
        // condition text built above.
        valueList[0].add(new String(str));
            
        stdOP.setValues("", 1, 0, "", null, itemList, valueList);
        if(fullOutput) raidcmd.println(stdOP.getOutput());
        else raidcmd.println(stdOP.getResult());
     	return 0;
	}
	
	private int GetControllerDiskRaidParams(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		return this.getDiskArrayParameter(raidcmd, arrayParms, fullOutput);
	}
	
	private int GetControllerUniqueIdentifier(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		itemList.add(new String("Unique-ID"));
        valueList[0].add(new String(Long.toHexString(raidcmd.m_device.getUID()).toUpperCase()));
        stdOP.setValues("", 1, 0, "", null, itemList, valueList);
        if(fullOutput) raidcmd.println(stdOP.getOutput());
        else raidcmd.println(stdOP.getResult());
        return 0;
	}
	
	private int GetControllerRedundancyStatus(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		return this.getRedundancyStatus(raidcmd, arrayParms, fullOutput);
	}
	
	private int showRemoteDisks(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		// At most three parameters are accepted; the fourth one is reported as an invalid file.
		if(arrayParms.length>3) return RaidToolLib.invalidFile(raidcmd, arrayParms[3]);
		Device dev = raidcmd.m_device;
		boolean isInit = true;
		
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))isInit = false;
		}
		if(isInit)
		{
			try
			{
				dev.initAllExtendedHostInfo();
				dev.initRemoteMediaExtents();
				dev.initAllLogicalDrives();
			}catch(Exception e){}
		}
		// Object type 41 is read as RemoteMediaExtent in the loop below.
		ArrayList remoteParts = dev.dataManager.getEIObjects(41);
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[remoteParts.size()];
		RemoteMediaExtent mediaID;
		
		int idx = 0;
		for(int j=0; j<remoteParts.size(); j++)
		{
			valueList[j] = new ArrayList();
			mediaID = ((RemoteMediaExtent)remoteParts.get(j));
			// idx always equals j, so the index column is 0-based and in list order.
			valueList[j].add(Integer.toString(idx));
			valueList[j].add(Long.toHexString(mediaID.getDataServiceVolumeID()).toUpperCase());
			valueList[j].add(Long.toHexString(mediaID.getDeviceUid()).toUpperCase());
			valueList[j].add(mediaID.isBAT() ? "PART" : "LD");
			valueList[j].add(Integer.toHexString((int)mediaID.getLogicalVolumeID()).toUpperCase());
			// BAT entries always show partition 0.
			valueList[j].add(String.valueOf(mediaID.isBAT() ? 0 : mediaID.getPartIdx()));
			valueList[j].add(mediaID.getCapacity()+"MB");
			idx++;
		}
		itemList.add("Index");
		itemList.add("ID");
		itemList.add("Device");
		itemList.add("LD/PART");
		itemList.add("LD ID");
		itemList.add("Partition");
		itemList.add("Size");		
		
		// With no remote parts, the item list is left out and only the count message is shown.
		stdOP.setValues("", 2, 0, "command_show_part_shown", new String[] {remoteParts.size()+""}, remoteParts.size() == 0 ? null : itemList, valueList);

    	if(fullOutput)raidcmd.println(stdOP.getOutput());
		else raidcmd.println(stdOP.getResult());
		
		return 0;
	}
}
