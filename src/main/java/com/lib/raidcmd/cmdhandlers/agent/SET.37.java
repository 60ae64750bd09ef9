package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.DeviceParam;
import jalterix.jobs.threads.DeviceJobs;
import jalterix.jobs.threads.SEDJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handlers for the SED enable, disable and unlock commands, SED erase and the hostboard channel
 * type. Each one returns the code from RaidToolLib, and a failed check returns at once, before any
 * job runs.
 */
public class SET implements ICommand{
	
	private int setLDSED(RaidCmd raidcmd, String[] arrayParms, boolean isEnable)
	{
		int minParam = 4;
		int maxParam = 5;

		if ( arrayParms.length <  minParam)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if ( arrayParms.length >  maxParam)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[maxParam] +""});

		Device device = raidcmd.m_device;

		//check fw is supported
		if (device.supportSelfEncryptDrive() == false)
			return RaidToolLib.notSupportFW(raidcmd, "msg_SED_FWNotSupport", null);
		//check license is supported
		if(device.isSelfEncryptDriveSupport() == false)
			return RaidToolLib.LicenseInvalid(raidcmd, "msg_SED_NoValidLicense", null);

		boolean isKeyFile = false;
		ArrayList<LogicalDrive> selectedLDList = new ArrayList<LogicalDrive>();
		
		
		String sedPassword =null;
		// Only one password= or keyfile= argument is accepted. Once a value is set, any further
		// argument is rejected as a multiple operation.
		for (int i = minParam ; i < arrayParms.length ; i++)
		{
			if (sedPassword != null)
				return RaidToolLib.invalidParamter(raidcmd, "command_cannot_do_multiple_operation", null);
			
			if ( arrayParms[i].toLowerCase().startsWith("password=") )
			{
				isKeyFile = false;
				// Offset 9 is the length of "password=". The prefix is matched case-insensitively,
				// but the value keeps its case.
				sedPassword = arrayParms[i].substring(9);
			}
			else if ( arrayParms[i].toLowerCase().startsWith("keyfile=") )
			{
				isKeyFile = true;
				sedPassword = arrayParms[i].substring(8);							
				
				// A key file path wrapped in matching double or single quotes has the quotes
				// removed. For example, keyfile="a b.key" becomes a b.key.
				if ((sedPassword.startsWith("\"") && sedPassword.endsWith("\"") == true) || (sedPassword.startsWith("'") && sedPassword.endsWith("'") == true) )
					sedPassword = sedPassword.substring(1, sedPassword.length() - 1);
			}
			else 
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{ arrayParms[i] + ""});
		}
		
		
		// Load failures are ignored here. A drive missing after this shows up below as a not-found
		// or out-of-range index.
		try {		
			
				device.preLoadSEDKey();
				device.initAllLogicalDrives();
				device.initAllDisks();
			
						
        } catch (Exception e) { }
         
        

		DataManager dataManager = device.dataManager;
		ArrayList<LogicalDrive> realDeviceList = new ArrayList<LogicalDrive>(dataManager.getEIObjects(12));
		String paramValue = arrayParms[3];
		// An empty selection is rejected before the comma split, since "".split(",") would yield
		// one empty token.
		if ( paramValue.equalsIgnoreCase("") )
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3] + ""});

		boolean isIDMode = false;
		String [] valueList = paramValue.split(",");
		// The first token decides how the whole list is read. A decimal value no larger than the
		// drive count means list indexes. Otherwise the list is read as hex drive IDs. For
		// example, with 3 drives, "2" is an index, while "5" and "1a" are IDs. A value equal to
		// the count still counts as an index and is rejected as out of range in the loop.
		try {;
			int newValue = Integer.parseInt(valueList[0], 10);

			if (newValue > realDeviceList.size())
				throw new NumberFormatException();
			
		}catch(NumberFormatException e2){
			try {
				
				//check valu is a valid hex
				int newValue = Integer.parseInt(valueList[0], 16);
				isIDMode = true;
				
			}catch(NumberFormatException e){
				// This reports arrayParms[1], not the bad token.
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1] + ""});
			}			
		}		
		
		// Every token is parsed in the mode chosen by the first one. One bad token aborts the
		// command before any drive is changed.
		for (String value : valueList)
		{
			try
			{
				int newValue;
				if ( isIDMode == true )
				{
					newValue = Integer.parseInt(value, 16);
					LogicalDrive ld = null;
					if ( ( ld = device.getLogicalDriveObject(newValue) ) != null )
					{
						selectedLDList.add(ld);
					}
					else
					{
						return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{ Integer.toHexString(newValue) });
					}
				}
				else
				{
					newValue = Integer.parseInt(value, 10);
					// Indexes are zero-based positions in the data manager's drive list.
					if ( newValue < 0 || newValue >= realDeviceList.size() )
						return RaidToolLib.notExist(raidcmd, "command_invalid_ld_index", new String[]{ newValue+""});
					else
						selectedLDList.add(realDeviceList.get(newValue));
				}
			}
			catch (NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ value + ""});
			}
		}
		
		SEDJobs sedJob = new SEDJobs();

		for (LogicalDrive logicalDrive : selectedLDList)
		{
			try {
				// When key types are supported, an enable with no password uses the global key.
				// Otherwise the device's global-key state decides.
				if(isEnable == true)
					sedJob.enableSEDKey( device.isSupportSEDKeyType() ?(sedPassword == null ? true : false):device.hasGlobalSEDEncryptionKey(),device, logicalDrive, sedPassword, isKeyFile);
				else{
					// In key-type mode, disable needs sedPassword to be set, because it is
					// compared against the default key.
					if(device.isSupportSEDKeyType() ){
						String globalKey = device.getDefaultSEDEncryptionKey(false);
						// the key is global when the given password (or key file content) matches the default key
						boolean isGlobalKey = isKeyFile? sedJob.getSEDKeyByFile(sedPassword).equals(globalKey):sedPassword.equals(globalKey);
						sedJob.disableSEDKey(isGlobalKey, device, logicalDrive, sedPassword, isKeyFile);
					}
					else
						sedJob.disableSEDKey(device.hasGlobalSEDEncryptionKey(),device, logicalDrive, sedPassword, isKeyFile);
				}

				// In init mode, the drive and each of its member disks are refreshed, so the data
				// shown afterwards reflects the new state.
				if (raidcmd.getCLIMode().isInit())
				{
					device.refreshEIObjectData(logicalDrive);
					ArrayList disk = logicalDrive.getDiskList();
					for (int idx = 0 ; idx < disk.size() ; idx++)
					{
						Disk dk = (Disk)disk.get(idx);
						dk.refreshData();
					}
				}
		        
			} catch (JobException e) {
				return RaidToolLib.Fail(raidcmd, e);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
		}

		return RaidToolLib.Successful(raidcmd);			
	}

	
	/**
	 * Same argument rules as setLDSED, except that key file paths are used as given, with no quote
	 * stripping.
	 */
	private int setLDSEDUnlock(RaidCmd raidcmd, String[] arrayParms)
	{
		int minParam = 4;
		int maxParam = 5;
		
		if ( arrayParms.length <  minParam)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if ( arrayParms.length >  maxParam)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[maxParam] +""});

		Device device = raidcmd.m_device;

		//check fw is supported
		if (device.supportSelfEncryptDrive() == false)
			return RaidToolLib.notSupportFW(raidcmd, "msg_SED_FWNotSupport", null);
		//check license is supported
		if(device.isSelfEncryptDriveSupport() == false)
			return RaidToolLib.LicenseInvalid(raidcmd, "msg_SED_NoValidLicense", null);

		boolean isKeyFile = false;
		ArrayList<LogicalDrive> selectedLDList = new ArrayList<LogicalDrive>();

		
		String sedPassword =null;
		for (int i = minParam ; i < arrayParms.length ; i++)
		{
			if (sedPassword != null)
				return RaidToolLib.invalidParamter(raidcmd, "command_cannot_do_multiple_operation", null);
			
			if ( arrayParms[i].toLowerCase().startsWith("password=") )
			{
				isKeyFile = false;
				sedPassword = arrayParms[i].substring(9);
			}
			else if ( arrayParms[i].toLowerCase().startsWith("keyfile=") )
			{
				isKeyFile = true;
				sedPassword = arrayParms[i].substring(8);				
			}
			else 
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{ arrayParms[i] + ""});
		}
		try {		
			
				device.preLoadSEDKey();
				device.initAllLogicalDrives();
				device.initAllDisks();
			
							
        } catch (Exception e) { }
         
		DataManager dataManager = device.dataManager;
		ArrayList<LogicalDrive> realDeviceList = new ArrayList<LogicalDrive>(dataManager.getEIObjects(12));
		String paramValue = arrayParms[3];
		if ( paramValue.equalsIgnoreCase("") )
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3] + ""});
		
		boolean isIDMode = false;
		String [] valueList = paramValue.split(",");
		
		// The same index-or-hex-ID rule as in setLDSED applies here.
		try {
			int newValue = Integer.parseInt(valueList[0], 10);
			if (newValue > realDeviceList.size())
				throw new NumberFormatException();
		}catch(NumberFormatException e2){
			try {
				
				//check valu is a valid hex
				int newValue = Integer.parseInt(valueList[0], 16);
				isIDMode = true;
				
			}catch(NumberFormatException e){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1] + ""});
			}			
		}	
		
		for (String value : valueList)
		{
			try
			{
				int newValue;
				if ( isIDMode == true )
				{
					newValue = Integer.parseInt(value, 16);
					LogicalDrive ld = null;
					if ( ( ld = device.getLogicalDriveObject(newValue) ) != null )
					{
						selectedLDList.add(ld);
					}
					else
					{
						return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{ Integer.toHexString(newValue) });
					}
				}
				else
				{
					newValue = Integer.parseInt(value, 10);
					if ( newValue < 0 || newValue >= realDeviceList.size() )
						return RaidToolLib.notExist(raidcmd, "command_invalid_ld_index", new String[]{ newValue+""});
					else
						selectedLDList.add(realDeviceList.get(newValue));
				}
			}
			catch (NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ value + ""});
			}
		}
		
		SEDJobs sedJob = new SEDJobs();

		// Drives are unlocked in selection order. A failure returns at once, and earlier unlocks
		// stay in effect.
		for (LogicalDrive logicalDrive : selectedLDList)
		{
			try {
				sedJob.unlockSEDKey( device, logicalDrive, sedPassword, isKeyFile);
			} catch (JobException e) {
				return RaidToolLib.Fail(raidcmd, e);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
		}
		// After unlocking in init mode, the SAS, BAS and BAT objects are reloaded. A reload
		// failure does not change the successful result.
		if ( raidcmd.getCLIMode().isInit() )
	    {
	        try
	        {
	            device.initAllSASAndBASAndBAT();
	        }
	        catch (AgentException ae)
	        {

	        }
	        catch (EIException ee)
	        {

	        }		   
	     }
		
		return RaidToolLib.Successful(raidcmd);	
	}
	/**
	 * Takes exactly three arguments. arrayParms[2] is a comma-separated list of decimal disk
	 * indexes. Every disk is checked before any erase starts.
	 */
	private int setSEDErase(RaidCmd raidcmd, String[] arrayParms)
	{
			int minParam = 3;
			int maxParam = 3;

			/*simple check length first*/
			if ( arrayParms.length < minParam  )
				return RaidToolLib.noRequiredParamter(raidcmd);
			else if ( arrayParms.length > maxParam  )
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[maxParam] + ""});
			
			//prepare
			Device device = raidcmd.m_device;

			//Check
			if (device.supportSelfEncryptDrive() == false)
				return RaidToolLib.notSupportFW(raidcmd, "msg_SED_FWNotSupport", null);
			if(device.isSelfEncryptDriveSupport() == false)
				return RaidToolLib.LicenseInvalid(raidcmd, "msg_SED_NoValidLicense", null);
			/*get all items*/
			ArrayList<Integer> items = new ArrayList<Integer>();
			// Only position 2 holds data. Positions 0 and 1 are the command words.
			for (int i = 2; i < arrayParms.length; i++)
			{
				switch(i)
				{
					case 2:
						String valueList = arrayParms[i];
						if ( valueList.equalsIgnoreCase("") == true )
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + ""});
						
						String [] checkerList = valueList.split(",");
						for (String value : checkerList)
						{
							try
							{
								int newValue = Integer.parseInt(value);
								items.add(newValue);
							}
							catch (NumberFormatException nfe)
							{
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ value + ""});
							}
						}						
						break;
				}
			}
			
			/*check device 	exist*/
			try{
				device.initAllDisks();
			}catch(Exception e){
			}

			DataManager dataManager = device.dataManager;

			ArrayList<Disk> realDeviceList = new ArrayList<Disk>(dataManager.getEIObjects(11));

            
            // Any failing disk aborts the whole command, so either all listed disks are erased or
            // none are.
            for (int itemIndex:items) {
                if (itemIndex < 0 || itemIndex >= realDeviceList.size()) {
                    return RaidToolLib.notExist(raidcmd, "command_invalid_disk_index", new String[]{ itemIndex+""});
                }
                Disk disk = realDeviceList.get(itemIndex);
                int slotnum = disk.getSlotNumberNoCumu();
                String configure = "";
                // Disks in an expansion enclosure are reported as "jbar:<id>:<slot>". Other disks
                // are reported by slot number only.
                configure = device.getJBODIdByDisk(disk) == -1?"":"jbar:"+device.getJBODIdByDisk(disk)+":";
                
                if (!disk.isEncryptionSupported()) {
                    return RaidToolLib.invalidConfig(raidcmd, "command_disk_with_name_doesnot_support_sed", new String[]{configure+slotnum});
                }
                int ldid = disk.getLogicalDriveID(),ds = disk.getDriveStatus();
                // A disk belonging to a logical drive is refused unless its drive status is 0 or
                // 9.
                if (ldid != 0 && ds != 0
						&& ds != 9
                ) {
                    return RaidToolLib.invalidConfig(raidcmd, "command_disk_with_name_is_member_of_ld_or_ssd_cache_pool", new String[]{configure+slotnum});
                }
                if (!disk.isEncryptionEnabled()) {
                    return RaidToolLib.invalidConfig(raidcmd, "command_disk_with_name_doesnot_enable_sed_function", new String[]{configure+slotnum});
                }               
            }
			// The erase itself is delegated to the controller disk clear handler, which receives
			// the same arguments.
			return this.setControllerDiskClear(raidcmd, arrayParms);

	}

		
    /**
     * Arguments: [1] is the one-based hostboard number, [2] is the type index, and the rest are
     * the optional flags -r and -y, given in any order.
     */
    private int setHostboard(RaidCmd raidcmd, String[] arrayParms, boolean init)
    {
    	
    	//check parameter
    	if ( arrayParms.length < 3 )
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	if ( arrayParms.length > 5 )
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5] + ""});
    	
    	Device device = raidcmd.m_device;
    	
    	if ( device.isSupportFourInOneHostBoard() == false )
    	{
    		//If hostboard type is not supported, should not support set hostboard channel type.
    		return RaidToolLib.notSupportFW(raidcmd);
    	}
    	
    	//get hostboard index
    	int user_hbIndex = -1, hbIndex = -1, typeIndex = -1;
    	ArrayList<Integer> channelList = new ArrayList<Integer>();
    	SAS device_disk = null;
    	
    	
    	for (int i = 1 ; i < arrayParms.length ; i++)
    	{
    		switch (i)
    		{
    			case 1:
    				try
    				{
    					user_hbIndex = Integer.parseInt(arrayParms[i]);
    					// The user gives a one-based number, and the device API takes a zero-based
    					// index. For example, 1 becomes 0.
    					hbIndex = user_hbIndex -1;
    				}
    				catch (NumberFormatException nfe)
    				{
    					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + ""});
    				}
    				
    				if (hbIndex < 0)
    					return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", new String[]{user_hbIndex+""});
    				
    				break;
    						
    			case 2:
    				try{
    					typeIndex = Integer.parseInt(arrayParms[i]);
    				}
    				catch (NumberFormatException nfe)
    				{
    					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + ""});
    				}
    				
    				if (typeIndex < 0)
    					return RaidToolLib.notExist(raidcmd, "command_no_such_type_index", new String[]{typeIndex+""});

    	    		break;

    		}
    	}	
    	
		boolean bReset = false;
		boolean bPrompt = false;
    	// Any argument from position 3 on that is not -r or -y is rejected.
    	for (int idx = 3; idx < arrayParms.length; idx++)
    	{
    		if (arrayParms[idx].equalsIgnoreCase("-r"))
    		{
    			bReset = true;
    		}
    		else
    		{
    			if (arrayParms[idx].equalsIgnoreCase("-y") == false)
    			{
			    	return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[idx]});
    			}

    			bPrompt = true;
    		}
    	}

		// Channels and host LUNs are loaded so the mapping check below can run. Load errors are
		// ignored.
		try
		{
			device.initAllChannels();
			device.initAllSAFTEDevices();
			device.initAllHostLuns();
		}
		catch (Exception e)
		{
			
		}
		
		//Get all Hostboard in the same index
		Vector	HBList = device.getHostBoardByIndex(hbIndex);
		
		//check exist??
		if (HBList.size() == 0)
		{
			return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", new String[]{user_hbIndex+""});
		}
		
		//Check
		for (int idx = 0 ; idx < HBList.size() ; idx++)
		{
			// Each entry is a Vector. Element 0 is an Integer and element 5 is the list of channel
			// numbers.
			Vector HB = (Vector)HBList.get(idx);
						
			int hotIdx = ((Integer)HB.get(0)).intValue();
			ArrayList<Integer> channels = (ArrayList<Integer>)HB.get(5);
			
			// The type cannot change while any channel on this hostboard has a LUN mapping.
			for (int chlIndex : channels)
			{
				Channel channel = device.getChannelObject(chlIndex);
				if (channel != null && channel.isMapped() == true)
					return RaidToolLib.invalidConfig(raidcmd, "command_channel_on_target_hostboard_has_lun_mapping_configure", null);
			}
		}
				
			
        
 		if ( bPrompt == false )
 		{

 			int nResult = -1;
 			PromptMessage PromptMsg = new PromptMessage(raidcmd, "Are you sure to change hostboard channel type ? (y or n)");
 
 			// The prompt is repeated until an answer arrives. A result of -1 aborts with no
 			// change.
 			do
 			{
 				nResult = PromptMsg.DoAsk("y", "n", "");
 			}while (nResult == PromptMessage.NO_INPUT);			
 			
 			if (nResult == -1)
 			{
 				return RaidToolLib.userAbort(raidcmd);
 			}
 			
         }
		
		
     
		try
		{
			JobProgress jobProgress = new JobProgress(DeviceJobs.Keys.DEVICE_SETHOSTBOARDTYPE.key(), 1);
			DeviceParam jobParam = new DeviceParam(DeviceJobs.Keys.DEVICE_SETHOSTBOARDTYPE.code());
	    	DeviceJobs deviceJobs = new DeviceJobs(jobParam);
	    	deviceJobs.setHostboardType(device, hbIndex, typeIndex, jobProgress);
	    	

			// In init mode, the SAFTE devices are reloaded after the change, and a reload error is
			// ignored.
			if ( raidcmd.getCLIMode().isInit() )
			{
		        try
		        {
		            device.initAllSAFTEDevices();
		    	}
		        catch (Exception ae)
		        {

		        }		
			}	
			
		}
		catch (JobException jex)
		{
			return RaidToolLib.Fail(raidcmd, jex);
		}
		catch (Exception ex)
		{
			return RaidToolLib.EIException(raidcmd);
		}
		
	

		// The reset happens only after a successful type change. Passing bPrompt decides whether
		// the reset is confirmed again.
		String statusMessage = UTILITY.doReset(raidcmd, bReset, bPrompt);
  		return RaidToolLib.Successful(raidcmd, statusMessage, null);


    }
}
