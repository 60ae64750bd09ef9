package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive347;
import jalterix.data.PAGE62;
import jalterix.data.ValidValueList;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import tool.Tool;

public class SHOW implements ICommand2 ,ICommand
{
	StdOutput stdOP;
	String[] IdxToMin={"", "1", "5", "10", "30", "60"};
	
	private int showSSDCacheDisk(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting)
	{
		if(arrayParms.length>3){
			return RaidToolLib.invalidParamter(
					raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[3]+""});
		}
		Device dev = raidcmd.m_device;
		
		ArrayList<Disk> elementArray = new ArrayList<Disk>();
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}

		// Refresh failures are ignored on purpose so the command still prints whatever data is
		// already cached.
		try
		{
			if (isInit == true) {
				dev.initAllSAFTEDevices();
				dev.initAllDisks();
				dev.initAllSSDCachePools();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
		
		// Every logical drive of EI object type 50 is treated as an SSD cache pool; the disk table
		// lists the member disks of all of them.
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(dev.dataManager.getEIObjects(50));
		for(int idx=0;idx<lds.size();idx++){
			LogicalDrive ld = lds.get(idx);
			elementArray.addAll(ld.getMemberDisk());
		}
		int tol=elementArray.size();			
		
		//print the output
		if(directPrinting==true)
			raidcmd.println(getSSDCacheDiskOutput(raidcmd,elementArray,tol)
					.getOutput(0, "command_show_ssd_disk_shown", new String[]{tol+""}));
		else
			raidcmd.println(getSSDCacheDiskOutput(raidcmd, elementArray, tol).getResult());		
		
		return 0;
	}
	
	private int showSSDCache(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting)
	{
		if(arrayParms.length>2){
			return RaidToolLib.invalidParamter(
					raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[2]+""});
		}		
		
		Device dev = raidcmd.m_device;
		
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}

		try
		{
			if (isInit == true) {
				dev.initAllSAFTEDevices();
				dev.initAllDisks();
				dev.initAllSSDCachePools();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
		
		LogicalDrive targetLD = null;
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(dev.dataManager.getEIObjects(50));
		int tol = lds.size();
		String msg="";
		// Zero pools print the "none shown" message, a single pool prints no summary, and two or
		// more print the count.
		if(tol==0){
			msg="command_show_no_ssd_cache_pool_shown";
			
		}else if(tol==1){
			msg="";
		}else{
			msg="command_show_ssd_cache_pool_shown";
		}			
        
		//print the output
		if(directPrinting==true)
			raidcmd.println(getSSDCacheOutput(raidcmd,lds,tol)
					.getOutput(
						0, 
						msg,
						tol>1 ?new String[]{tol+""} : null
							)
						);
		else
			raidcmd.println(getSSDCacheOutput(raidcmd, lds, tol).getResult());		
		
		return 0;
	}

	public static StdOutput getSSDCacheOutput(
			RaidCmd raidcmd, ArrayList<LogicalDrive> lds, int tol){
		
		ArrayList<String> sList = new ArrayList<String>();	
		sList.add("Size");
		sList.add("Member Disk");
		sList.add("Abnormal Disk");
		sList.add("Status");
		sList.add("SED Status");
		sList.add("LD_index");
		sList.add("LD_id");
        // The row array is sized by tol, so tol has to equal lds.size() or rows will be lost or
        // the array overrun.
        ArrayList[] value = new ArrayList[tol];
		
		for (int i=0; i<lds.size(); i++) {
			LogicalDrive targetLD = lds.get(i);
			String status = "";
			String sed = "";
			String size = "";
			int total = 0;
			int abnormal =0;
			String LD_index=Integer.toString(targetLD.getIndex());
			String LD_id=Integer.toString(targetLD.getId());
			
			size = Tool.getSizeUnitString(targetLD.getSize());
			ArrayList<Disk> darr = targetLD.getMemberDiskbyOrder();
			for(Disk d:darr){
				if(!d.isGood()) abnormal++;
				total++;
			}
			
			status = (targetLD.isShutdown()) ? raidcmd.getProperty("general_disable") : raidcmd.getProperty("general_enable");	
						
			boolean isSEDEnabled = false;
			boolean isAllSEDDrive = false;
			boolean isLocked = false;
						
			if (targetLD instanceof LogicalDrive347)
			{
				isSEDEnabled = ((LogicalDrive347)targetLD).isSEDEnabled();
				isAllSEDDrive = ((LogicalDrive347)targetLD).isALLSEDDrive();
				isLocked = ((LogicalDrive347)targetLD).isLocked();
			}
				
			// The SED column reads locked or enabled only when SED is on; drives that are not
			// LogicalDrive347 always show disabled.
			if (isSEDEnabled) sed = isLocked ? raidcmd.getProperty("general_locked") : raidcmd.getProperty("general_enable");
			else sed = raidcmd.getProperty("general_disable");			
			
			value[i] = new ArrayList<String>();
			
			value[i].add(size);
			value[i].add(total);
			value[i].add(abnormal);
			value[i].add(status);
			value[i].add(sed);
			value[i].add(LD_index);
			value[i].add(LD_id);
		}

		raidcmd.stdOP
			.setValues(
				"",
				1,
				-1, "", null, 
				sList, value);		

		return raidcmd.stdOP;
	}
	
	public static StdOutput getSSDCacheDiskOutput(
			RaidCmd raidcmd, ArrayList<Disk> elementArray, int tol){
		
		Device dev = raidcmd.m_device;
		  ArrayList[] value = new ArrayList[tol];
		  int index = 0;
		  int indexDisplay = 0;
		  for (int i = 0; i < elementArray.size(); i++)
		  {
		    Disk disk = elementArray.get(i);
		    int slot = -1;
		    
		    slot = disk.getSlotNumberNoCumu();
		    // Disks with slot -1 get no row, so value can keep null entries at the end when tol
		    // counts every member disk.
		    if (slot != -1)
		    {
		      String Ldid = null; 
		      String drvSize = null;
		      String strStatusProgress = "";

			  strStatusProgress = disk.getDriveStatusStringAndProgress();
		      boolean isBad = false;
		      // A status of 0xFF with state 0 marks the disk as bad, and its speed is then left
		      // blank.
		      if ((disk.getDriveStatus() == 0xFF) && (disk.getDriveState() == 0)) {
		        isBad = true;
		      }
		      
		      boolean isAbsent = false;
		      if (disk.getDriveStatus() == 0x3F)
		    	  isAbsent = true;		     
			  
			  if (disk.getDiskSize() == 0L) 
		      	drvSize = "";
		      else
		        drvSize = "" + disk.getDiskSize();
		      
		      value[index] = new ArrayList<String>();
		      // The Index column shows the disk's position in the full member list, not its row
		      // number, so a skipped disk leaves a gap.
		      value[index].add(Integer.toString(i));
		      int tmp=-1;
		      if((tmp=dev.getJBODIdByDisk(disk))==-1){
		    	  value[index].add("");
		      }else{
		    	  value[index].add(Integer.toString(tmp));
		      }
		      // Slot 0 is shown as a blank cell rather than "0".
		      if(slot==0){
		    	  value[index].add("");
		      }else{
		    	  value[index].add(Integer.toString(slot));
		      }
		      value[index].add(new String(
					dev.isDrvChlSATA() ? "" : 
						disk.getAltPhysicalChlString()+"-"+disk.getScsiID()));

		      value[index].add(new String((drvSize==null||drvSize.equals("")||drvSize.length()==0) ? "" : drvSize + "MB"));
		      value[index].add(new String((isAbsent ? "" : (isBad) ? "" : disk.getSpeedString())));
		      value[index].add(disk.isSSD() && (disk.getSSDinfo().get("SSD Wear Life Remaining")!=null)?disk.getSSDinfo().get("SSD Wear Life Remaining"):"");
		      value[index].add(disk.isSSD() && (disk.getSSDinfo().get("SSD Wear Life Remaining Hours")!=null)?disk.getSSDinfo().get("SSD Wear Life Remaining Hours"):"");
		      value[index].add(new String(strStatusProgress));
		      value[index].add(new String((isAbsent ? "" : disk.getFWString())));
		      value[index].add((isAbsent ? "" : disk.getUnformattedCap()));
		      String vendorString = disk.getVendor();
		      value[index].add(new String((isAbsent ? "" : vendorString)));		      
		      index++; indexDisplay++;
		    }
		  }
		  
		  ArrayList<String> sList = new ArrayList<String>();

		  sList = new ArrayList<String>();
		  sList.add("Index");
		  sList.add("JBOD");
		  sList.add("Slot");
		  sList.add("Ch-ID");
		  sList.add("Size");
		  sList.add("Speed");
		  sList.add("Life Remaining");
		  sList.add("Life Remaining Hours");
		  sList.add("Status");
		  sList.add("Rev");
		  sList.add("Blocks");
		  sList.add("Model");
		  raidcmd.stdOP
		    .setValues("",
		    		2,
		    		-1,"", null, 
		    		elementArray.size()==0?null:sList, value);
		  
		  return raidcmd.stdOP;
	}
	
	private int showThreshold(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting)
	{
		if(arrayParms.length>2){
			return RaidToolLib.invalidParamter(
					raidcmd, 
					arrayParms[2]+"");
		}
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}
		Device dev = raidcmd.m_device;

		try
		{
			if (isInit == true)
			{
				dev.initAllSAFTEDevices();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}

		ArrayList<SAFTEDevice> safteDevList = new ArrayList<SAFTEDevice>();

		Iterator units = dev.SAFTEDevices.keySet().iterator();
		while (units.hasNext())
		{
			SAFTEUnit unit = (SAFTEUnit)units.next();

			if (unit.typeCode == 2)
			{
				int cState = unit.controllerState;

				// skip units whose controller state has bit 1 set
				if (((cState>>1) & 1) == 1) {
					continue;
				}

				// The device list is walked once to count it and again to fill an array of exactly
				// that size; the devindex bound stops the copy if the list grew between the two
				// walks.
				int tmpDevCount = 0;
				Iterator devs = ((CopyOnWriteArrayList)dev.SAFTEDevices.get(unit)).iterator();
			    while (devs.hasNext()) {
			    	SAFTEDevice tmp = (SAFTEDevice)devs.next();
			    	tmpDevCount++;
			    }
			    SAFTEDevice[] tmpDevices = new SAFTEDevice[tmpDevCount];

			    Iterator devs1 = ((CopyOnWriteArrayList)dev.SAFTEDevices.get(unit)).iterator();
			    for (int devindex = 0; devs1.hasNext() && devindex < tmpDevices.length; devindex++) {
			    	SAFTEDevice tmp = (SAFTEDevice)devs1.next();
					tmpDevices[devindex] = tmp;
				}

				for (int i = 0; i < tmpDevices.length; i++)
				{
					SAFTEDevice tmp = tmpDevices[i];

					// Only temperature (type 3) and voltage (type 5) devices are kept, and those
					// whose names start with the generic sensor labels are left out.
					if( (( tmp.typeCode == 3) && (!tmp.deviceString.startsWith("Temperature Sensor")))
						|| ( (tmp.typeCode == 5) && (!tmp.deviceString.startsWith("Voltage Sensor"))) )
					{
						// Sensors with no current reading are dropped, as is "Board2 Temp Sensor";
						// controller temperature sensors stay only when their name contains a "1".
						if (!tmp.getDeviceValueString().equals("") 
							&& !tmp.toString().equals("Board2 Temp Sensor") 
							&& (!tmp.toString().startsWith("Controller Temperature") || tmp.toString().indexOf("1") >= 0))
						{
							safteDevList.add(tmp);
						}
					}
				}
			}
		}

		int tol = safteDevList.size();

		if(directPrinting==true)
			raidcmd.println(getThresholdOutput(raidcmd, safteDevList, tol)
					.getOutput(0, "command_show_safte_device_shown", new String[]{tol+""}));
		else
			raidcmd.println(getThresholdOutput(raidcmd, safteDevList, tol).getResult());		
		
		return 0;
	}

	public static StdOutput getThresholdOutput(
			RaidCmd raidcmd, ArrayList<SAFTEDevice> safteDevList, int tol){
		Device dev = raidcmd.m_device;
		
		ArrayList<String> sList = new ArrayList<String>();	
		sList.add("SAF-TE-ID");
		sList.add("Device");
		sList.add("Current");
		sList.add("Min");
		sList.add("Max");
		sList.add("Status");
		sList.add("Lower-bound");
		sList.add("Upper-bound");

			// Rows are sorted by descriptor so the SAF-TE-ID column ascends no matter how the
			// devices were stored.
			Collections.sort(safteDevList, new Comparator<SAFTEDevice>() {
				public int compare(SAFTEDevice arg0, SAFTEDevice arg1) {
					int id1 = arg0.descriptor;
					int id2 = arg1.descriptor;
					if(id1 > id2) {
						return 1;
					} else if(id1 < id2) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		ArrayList[] value = new ArrayList[tol];

		for (int i = 0; i < safteDevList.size(); i++) {
			SAFTEDevice tmp = safteDevList.get(i);
			float[] data = null;

			if (tmp.typeCode == 5) {
				VoltageSensor sensor = (VoltageSensor) tmp;
				data = sensor.getVoltageThreshold();

			} else if(tmp.typeCode == 3) {
				TemperatureSensor sensor = (TemperatureSensor) tmp;
				data = sensor.getTemperatureThreshold();
			}	
			value[i] = new ArrayList<String>();

			value[i].add(tmp.descriptor);

			value[i].add(RaidToolLib.getSAFTEDevice(tmp));
			value[i].add(tmp.getDeviceValueString());
			value[i].add(RaidToolLib.getSAFTEMinMaxStr(tmp, true));
			value[i].add(RaidToolLib.getSAFTEMinMaxStr(tmp, false));
			value[i].add(tmp.getStatusString());
			// Each bound column joins two threshold entries: entries 1 and 0 give the lower bound,
			// entries 5 and 4 the upper bound.
			value[i].add(data[1]+","+data[0]);
			value[i].add(data[5]+","+data[4]);
		}
		
		raidcmd.stdOP
			.setValues(
				"",
				2,
				-1, "", null, 
				sList, value);

		return raidcmd.stdOP;
	}
	public int GetControllerDriveSideParameters(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting){

		Device device = raidcmd.m_device;
		String swap = "", smart="";
		PAGE62 page62 = device.getPage62();
		
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList[] value = new ArrayList[1];
		value[0] = new ArrayList<String>();
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}
		if (isInit == true) {
			try {
				page62.refreshData();
			} catch (AgentException e) {
			} catch (EIException e) {
			}
		}
		
		// A period of zero means the check is off and is shown as disabled; otherwise the raw
		// value is in hundredths of a second.
		if (page62.getCurrentAutoDetectFailedDrivePeriod() == 0) {
			swap = raidcmd.getProperty("general_disabled");
		} else {
			// The division is integer division before the float cast, so fractions are dropped:
			// 250 becomes 2.0 sec, not 2.5 sec.
			swap = ((float)(page62.getCurrentAutoDetectFailedDrivePeriod()/100)) + " sec";
		}
		
		// Drive-side option flags live in the upper half of the mode word, so it is shifted right
		// by 16 before any bit is tested.
		long mode = page62.getMode();
		mode >>= 16;
		
		// The SMART mode joins bits 0-1 with bit 3 moved down to bit 2: shifted mode 0b1001 gives
		// 1 | 4 = 5, which matches no branch below and leaves the text empty.
		long smartMode = (mode & 3) | ((mode & 8)>>1);
		if (smartMode == 0) {
			smart = raidcmd.getProperty("general_disabled");
		} else if (smartMode == 1) {
			smart = raidcmd.getProperty("command_show_disk_parm_detect_only");
		} else if (smartMode == 2) {
			smart = raidcmd.getProperty("command_show_disk_parm_clone_drv");
		} else if (smartMode == 3) {
			smart = raidcmd.getProperty("command_show_disk_parm_clone_replace");
		} else if (smartMode == 4) {
			smart = raidcmd.getProperty("command_show_disk_parm_fail_drive");
		}
		
		itemList.add(new String("Disk Access Delay Time"));
		itemList.add(new String("SCSI I/O Timeout"));
		try {
			// The mode is read again unshifted here, so the bit tests below (bit 18, bit 0, bit 2)
			// index the raw word, not the shifted one used for SMART.
			mode = page62.getMode();
			// The raw access delay counts in 5-second steps and the I/O timeout in 10 ms steps: a
			// delay of 3 prints "15 sec", a timeout of 700 prints "7000 ms".
			value[0].add(new String(((page62.getCurrentTimeDelayToAccess() * 5) + " sec")));
			value[0].add(new String((page62.getCurrentSCSIIOTimeout() * 10) + " ms"));
            
            ValidValueList v = device.getPageDataValueList(0x6, 0x2, 0x6);
            
            // On 347 firmware the polling row is shown only when the controller reports valid
            // values for it; older firmware always shows it.
            if (!device.support347FW || v.getNumberOfValue() != 0)
            {                
    			itemList.add(new String("Periodic SAF-TE and SES Device Check Time"));
    			if(page62.getCurrentSAFTEPollingPeriod() == 0){
    				value[0].add(new String(raidcmd.getProperty("general_disabled")));
    			}
    			else if (page62.getCurrentSAFTEPollingPeriod() >= 100) {
    				value[0].add(new String((page62.getCurrentSAFTEPollingPeriod()/100) + " sec"));
    			}
    			else {
    				value[0].add(new String((page62.getCurrentSAFTEPollingPeriod()*10) + " ms"));
    			}  
            }
            
			itemList.add(new String("Periodic Auto-Detect Failure Drive Swap Check Time"));
			value[0].add(new String(swap));
			itemList.add(new String("Auto-Assign Global Spare Drive"));
			value[0].add(new String(((mode >> 18) & 1) == 1 ? 
					raidcmd.getProperty("general_enable") : raidcmd.getProperty("general_disable")));
	      
	      //check main bus type
		  Channel[] chs = device.getDriveChannel();
		  boolean hasSATA = false, hasScsi = false, hasFibre = false;
		  boolean hasIScsi = false, hasSAS = false;
		  
		  for(int chIdx=0;chIdx<chs.length;chIdx++){
			  Channel dch = chs[chIdx];
			  int chType = dch.getChannelType() & 0x3F;
			  if(chType==Channel.FIBER){
				  hasFibre = true;
			  }else if(chType==Channel.SCSI){
				  hasScsi = true;
			  }else if(chType==Channel.SATA){
				  hasSATA = true;
			  }
			  else if (chType == Channel.SAS)
			  {
				  hasSAS = true;
			  }
		  }		  
			
	      if (device.isSupportMotorSpinup())
	      {
	    	  itemList.add(
					new String("SCSI Motor Spin-Up"));
	    	  value[0].add(
					new String( ((mode & 1l) == 1) ? raidcmd.getProperty("general_enable") 
							: raidcmd.getProperty("general_disable")));
	      }
	      
		  
		  if (device.isSupportSMART())
	      {
	    	  itemList.add(
					new String("Maximum tag queuing count"));
			  itemList.add(
					new String("Drive Predictable Failure Mode(SMART)"));
			  
	    	  value[0].add( 
	    			  	new String(page62.getCurrentGlobalSCSITags() == 
	    			  						0 ? raidcmd.getProperty("general_disabled") 
	    			  								: "" + (1 << (page62.getCurrentGlobalSCSITags()-1))));
			  value[0].add(
					new String(smart));
	      }
		  
		  
	      
		  if (device.isSupportDriveDelayWrite() && !device.isDS())
		  {
			  itemList.add(
					new String("Drive Delay Write"));
	    	  value[0].add(
					new String( (mode & 4l) > 0  ? 
							raidcmd.getProperty("general_disabled") : raidcmd.getProperty("general_enabled") ));
		  }
			
		  
		  if (device.isSupportSSDLifeRemainingNotification())
		  {
			  int lifeIdx = page62.getBadBlockReassignWarningThresholdIndex();
			  
			  int optionList[] = (device.getPageDataValueList(0x6, 0x2, 0x9)).getValueList();
			  
			  String lifeVal =  "";
		      if (lifeIdx == 0) lifeVal = raidcmd.getProperty("general_disabled");
		      else {
		    	  // With a three-entry option list the index maps linearly in steps of four (index
		    	  // 2 gives "8"); otherwise index n reads entry n-1 of the list, stored in
		    	  // hundredths (1500 gives "15.0").
		    	  if(optionList.length==3){
		    		  lifeVal= (lifeIdx*4) + "";
		    	  }else{
		    		  int lifeValues[] = 
			    		  (device.getPageDataValueList(0x6, 0x2, 0x9)).getValueList(); 
		    		  lifeVal = (lifeValues[lifeIdx-1]/100d)+"";
		    	  }
		      }
		      itemList.add(
		    		  new String("SSD Remaining Life Notification"));
		      value[0].add(new String(lifeVal));
		  }
		  
		  if(device.isSupportPowerSaving()){
			  // The power-saving parameters must be loaded before their indexes are read, or the
			  // indexes may be out of date.
			  device.initPowerSavingTaskParameter();

			  itemList.add(new String("(Level1)"));
			  int idle = device.getPowerSavingGlobalIdleTimeIdx();
			  // The idle and sleep indexes pick minutes from IdxToMin; index 0 maps to an empty
			  // string, and an index above 5 throws and ends the table early.
			  value[0].add((String)this.IdxToMin[idle]);
			  
			  itemList.add(new String("(Level2)"));
			  int sleep = device.getPowerSavingGlobalSleepIdx();
			  value[0].add((String)this.IdxToMin[sleep]);
		  }
		  
		  } catch (Exception e) {
	      }
		  
		  
		  stdOP.setValues("",
				1,0,"", null,
				itemList, value);

		  if (directPrinting)
		  {
			  raidcmd.println(stdOP.getOutput());
		  }
		  else
		  {
			  raidcmd.println(stdOP.getResult());
		  }
	      
		return 0;
	}
	
	public static int getEvents(RaidCmd raidcmd, int nLastCnt, boolean retVal, boolean bFirstLine)
	{
		return getEvents(raidcmd, nLastCnt, retVal, bFirstLine, null);
	}
}
