package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import java.util.ArrayList;
import org.json.JSONObject;
import tool.Tool;

public class SET implements ICommand {
	private int setVV(RaidCmd raidcmd, String[] arrayParms)
    { 	
    	Device dev = raidcmd.m_device;
    	if(arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
    	// check the parameter count against the features the device supports
    	if (dev.isThinProvisionSupport()) {
    		if (dev.isCloudGatewaySupport()) {
    			if (dev.isVolumeDeduplicationSupport()) {
    				if (dev.isVolumeDeduplicationSupport() && dev.supportCompression()) {
    					if (arrayParms.length > 14) {
    						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[14] + "" });
    					}
    				} else {
    					if (arrayParms.length > 13) {
    						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[13] + "" });
    					}
    				}
    			} else {
    				if (arrayParms.length > 10) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[10] + "" });
					}
    			}
    		} else {
    			if (dev.isVolumeDeduplicationSupport()) {
    				if (arrayParms.length > 6) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[6] + "" });
					}
    			} else {
    				if (arrayParms.length > 5) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
					}
    			}
    		}
    	} else {
    		if (arrayParms.length > 4) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
			}
    	}
    	
    	
    	long vvID = 0;
    	boolean paraExist = true;
    	String name = "";
    	String description = "";
    	boolean isCCVChanged = false, isCloud = false;
    	String cloudcache = "";
    	boolean isFullCache = false;
    	boolean toDoFullRestore = false;
    	boolean abortFullRestore = false;
    	boolean clearRestoreStatus = false;
    	boolean isDeduplication = false;
    	boolean deduplication = false;
    	// cloud dedup 
    	boolean isClouddedup = false;
    	boolean isCompression = false;
    	boolean needToMounted = false;
    	
    	boolean supportCompression = dev.supportCompression();
    	int IOfirstIdx = -1;
    	int ThresholdIdx = -1;
    	// cloud dedup 
    	int clouddedupIdx = -1;
    	int compressionIdx = -1;
    	boolean IOfirst = false;
    	String threshold = "50";
    	String cloudMode = "cache";
    	long cachePeriod = -1;
    	
    	long min = -1;
    	BAT vv;
    	
    	try
    	{
    		vvID = Long.parseLong(arrayParms[1],16);
    		if(!raidcmd.getCLIMode().isInit())
    			try{
    				dev.initAllSASAndBASAndBAT();
    				dev.initRemoteMediaExtents();
    				dev.initAllHostLuns();
    				dev.initAllSMSAndSMP();
    			}catch(Exception inite){}
    	
    		vv = dev.getVirtualVolObject(vvID);    
			if((vv == null))
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[1] + ""});
    	}catch(NumberFormatException nfe)
    	{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
    	}catch(Exception e)
    	{
    		return RaidToolLib.Fail(raidcmd);	
    	}    	
    	
    	SAS pool = vv.getOwnSAS();
    	BAS basForVV = vv.getOwnBAS();
    	boolean fileSystem =  vv.getOwnBAS().isFSVolume();
    	String poolname = vv.getBATIdString();
    	String vvname = vv.getName();
    	if(basForVV.isCloudVolume())
    	{
    		String CCA = basForVV.cacheMode;
    		if(CCA.equalsIgnoreCase(""))
    		{
    			cloudMode = "cache";
    			isFullCache = false;
    		}else
    		{
    			if(CCA.equalsIgnoreCase("cacheentirevolume")){
    				cloudMode = "cache";
        			isFullCache = true;
    			}else if(CCA.startsWith("MinimizeCloudCapacityUtilization")){
    				cloudMode = "tier";
    			}
    		}
    		
    		ArrayList belongBAS = vv.getBelongBASForVirtualSnapshot();
    		if (belongBAS.size() > 0) {
	    		BAS basForSI = (BAS) belongBAS.get(0);
	    		cachePeriod = basForSI.getCloudCachePeriodValue();
    		}
    	}
    	
    	for(int i=2; i < arrayParms.length; i++)
    	{
    		String param = "";
    		if(arrayParms[i].startsWith("min=") && dev.isThinProvisionSupport())
    		{
    			try{
	    				if(arrayParms[i].toLowerCase().endsWith("mb"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-2));
	    				}else if(arrayParms[i].toLowerCase().endsWith("m"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-1));
	    				}else if(arrayParms[i].toLowerCase().endsWith("gb"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-2)) * 1024;
	    				}else if(arrayParms[i].toLowerCase().endsWith("g"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-1)) * 1024;
	    				}else{
	    					min = Long.parseLong(arrayParms[i].substring(4));
	    				}
	    		}catch(Exception e)
    			{
	    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			}
	    		
    			paraExist = true;
    		}	
    		else if(arrayParms[i].startsWith("name="))
    		{
    			name = arrayParms[i].substring(5);
    			if( (name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")) )
    				name = name.substring(1, name.length()-1);

    			//check name is to long
    			if(name.length() > 32)	
    				return RaidToolLib.lengthTooLong(raidcmd, name);
    			// check name length less than 1
    			if(name.length() < 1)
    				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			
    			paraExist = true;
    		}else if(arrayParms[i].toLowerCase().startsWith("cloudcache="))
			{
    			if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
    			
    			if(!pool.hasCloudGateway())
    				return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set", new String[]{arrayParms[i] + ""});
    			
    			isCloud = true;
    			param = arrayParms[i].substring(11);
    			if(param.equalsIgnoreCase("enable"))
    			{
    				cloudcache = param;
    			}else if(param.equalsIgnoreCase("disable"))
    			{
    				cloudcache = param;
    			}else{
    				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			}
    			
    			if(!vv.isThinProvision())
    				return RaidToolLib.notSupportFW(raidcmd, "command_not_supported_full_provision_volume", new String[]{""});

    			if(basForVV.isCloudVolume() && cloudcache.equalsIgnoreCase("disable"))
					isCCVChanged = true;
				else if(!basForVV.isCloudVolume() && cloudcache.equalsIgnoreCase("enable"))
					isCCVChanged = true;
			}else if(arrayParms[i].toLowerCase().startsWith("cloudmode="))
			{
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				param = arrayParms[i].substring(10);
				if(param.equalsIgnoreCase("tier"))
				{
					cloudMode = "tier";
				}else if(param.equalsIgnoreCase("cache"))
				{
					cloudMode = "cache";
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
				
			}else if(arrayParms[i].toLowerCase().startsWith("fullcache="))
			{
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				param = arrayParms[i].substring(10);
				if(param.equalsIgnoreCase("enable"))
				{
					isFullCache = true;
				}else if(param.equalsIgnoreCase("disable"))
				{
					isFullCache = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
				
			}else if(arrayParms[i].toLowerCase().startsWith("cloudperiod="))
			{
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				param = arrayParms[i].substring(12);
				if(param.equals("")){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}else{
					try{
						cachePeriod = Long.parseLong(param);
					}catch(Exception nfe){
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					
					if (param.equals("-1")) {
						cachePeriod = -1;
					} else if (cachePeriod < 0) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
				}
			}else if(arrayParms[i].toLowerCase().startsWith("-f"))
			{
				if(!pool.hasCloudGateway())
    				return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set", new String[]{arrayParms[i] + ""});
				
				String[] status = pool.getFullRestoreProgress(vv);
				if(status[0].startsWith("RestoreInProgress") || status[1].startsWith("FullRestore") || status[0].startsWith("RestoreComplete"))
				{
					abortFullRestore = true;
					if(arrayParms.length == 3 && status[0].startsWith("RestoreComplete"))
						clearRestoreStatus = true;
				}else
					toDoFullRestore = true;
			}else if(arrayParms[i].toLowerCase().startsWith("dedup="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				if(!vv.isThinProvision())
					return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"volume deduplication function is"});	
				    	
    			isDeduplication = true;
    			param = arrayParms[i].substring(6);
    			if(param.equalsIgnoreCase("enable"))
    			{
    				deduplication = true;
    			}else if(param.equalsIgnoreCase("disable"))
    			{
    				deduplication = false;
    			}else{
    				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			}
			}else if(arrayParms[i].toLowerCase().startsWith("threshold="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				ThresholdIdx = i;
				param = arrayParms[i].substring(10);
				threshold = param;
			}else if(arrayParms[i].toLowerCase().startsWith("iofirst="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport() && !dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				IOfirstIdx = i;
				param = arrayParms[i].substring(8);
				if(param.equalsIgnoreCase("enable"))
				{
					IOfirst = true;
    			}else if(param.equalsIgnoreCase("disable"))
				{
    				IOfirst = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			}else if(arrayParms[i].toLowerCase().startsWith("compression="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				if (!supportCompression)
    				return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"compression function is"});	
				
				compressionIdx = i;
				param = arrayParms[i].substring(12);
				if(param.equalsIgnoreCase("enable"))
				{
					isCompression = true;
    			}else if(param.equalsIgnoreCase("disable"))
				{
    				isCompression = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			} else if(arrayParms[i].toLowerCase().startsWith("clouddedup="))
			{
				// cloud dedup 
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				clouddedupIdx = i;
				param = arrayParms[i].substring(11);
				if(param.equalsIgnoreCase("enable"))
				{
					isClouddedup = true;
    			}else if(param.equalsIgnoreCase("disable"))
				{
    				isClouddedup = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].toLowerCase().startsWith("-m")) {
    			needToMounted = true;
    		}else{
    			return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i] + ""});
    		}
    	}
    	
    	if(isCloud && isDeduplication)
    		return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"volume deduplication function is"});
    	

    	if(!deduplication && !basForVV.isDeduplicationVolume()) {
    		if(ThresholdIdx != -1)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[ThresholdIdx] + ""});
    		if(IOfirstIdx != -1 && !isCloud)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[IOfirstIdx] + ""});
    		if(compressionIdx != -1)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[compressionIdx] + ""});
    	}
    	
    	if(!paraExist)
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	
    	try
    	{		
    		if(min != -1 && min > vv.getSize())
    			return RaidToolLib.invalidConfig(raidcmd, "command_minimal_reserve_size_exceeds_partitions_size", null);
    		
    		if(min != -1)		
    		{
    			if(vv.isPreallocate())
    				return RaidToolLib.invalidStatus(raidcmd, "command_partition_is_full_provisioned", null); 
    			
    			if(!IftLicense.isSupportThinProvision(pool))
    				return RaidToolLib.LicenseInvalid(raidcmd, "command_thin_provisioning_not_support", null);
    		}
    		
    		if(min != -1 && min >= 0)		
    			basForVV.setMinVirtualVolumeSize(min, vv);
    		if(!name.equalsIgnoreCase(""))
    		{
    			if ( (!name.equalsIgnoreCase(vvname)) ) {
    				
	    			vv.setName(name);
	    			
	    			if(fileSystem)
	    			{
		    			if(vv.isMapped() && !needToMounted)
		    			{
		    				String folderOptionsCommand = "folder options " + poolname 
		    								+ " " + vvname + " -n " + name;
		    				try{
			    				String oriResp = CommandHandler.executeFSSCommand(raidcmd, folderOptionsCommand,
									"folderOptions", poolname, 180, "Set");
								JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
								JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);	
								String code = codeObj.getString("Return");
								int intCode = Integer.parseInt(code.substring(2),(0x10));
								if (intCode == 0 || intCode == 16)
								{

								}
								else
								{
									vv.setName(vvname);
									Tool.printDebugMsg("SetVV : folder options rename failed");
									return CommandHandler.generalOutputSetting(raidcmd, obj, false);
								}
									
		    				}catch(Exception ex){
		    					vv.setName(vvname);
		    					return RaidToolLib.Fail(raidcmd);
		    				}
		    			}else {
		    				int tmpretCode = -1;
		    				int Lun = -1;
		    				String diskScanCommand = "";
		    				String batID = "";
		    				String oriResp = "";
		    				boolean keepMap = true;
		    				// for disk scan single
		    				if(!vv.isMapped())
		    				{
		    					try{
		    						keepMap = false;
		    						QuickFunc.createDefaultMap(raidcmd.m_device,vv.getBATUid(), null, false,"internal");
		    					}catch(Exception ce)
		    					{
		    						vv.setName(vvname);
		    						Tool.printDebugMsg("SetVV : createDefaultMap failed");
		    						return RaidToolLib.Fail(raidcmd);
		    					}
		    				}
		    				Lun = vv.getChannelLunNumber();
		    				
		    				
				    		diskScanCommand = "disk scan -l " + Lun
				    				+" -w -m on -v "+ name;

				    		vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(),"true");
		    				try{
			    				oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand,
										"diskScanSingle", poolname, 180, "Set");
			    				
		    					JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "diskScanSingle");
								JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);	
								String code = codeObj.getString("Return");
								int intCode = Integer.parseInt(code.substring(2),(0x10));
								
								diskScanCommand = "disk scan -l " + Lun+" -m off";
				    			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand,
										"diskScanSingle", poolname, 180, "Set");
				    			if(!keepMap)
				    				tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd,poolname);
				    				
		    					vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(),"false");
				    			if(tmpretCode == 1 )
				    				Tool.printDebugMsg("SetVV : delete deleteHostLunMap failed");
				    		
								if (intCode == 0 || intCode == 16)
								{
									
								}
								else
								{
									vv.setName(vvname);
									Tool.printDebugMsg("SetVV : disk scan lun mount and rename failed");
									return CommandHandler.generalOutputSetting(raidcmd, obj, false);
								}												
		    				}catch(Exception ex){
		    					
		    					diskScanCommand = "disk scan -l " + Lun+" -m off";
		    	    			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand,
		    									"diskScanSingle", poolname, 180, "Set");
		    					
		    					if(!keepMap)
			    					tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd,poolname);
			    				
			    				vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(),"false");
				    			
		    					vv.setName(vvname);
		    					return RaidToolLib.Fail(raidcmd);
		    				}
		    			}
	    			
	    			}// filesystem
    			}// if old vv name 
    		}    		
    		if(!description.equalsIgnoreCase(""))
    		{
    			vv.setComment(description);
    		}
    			
    		if(isCCVChanged)
    		{
    			if(!cloudcache.equalsIgnoreCase("enable")){
    				if( vv.getOwnSAS().checkandsetFullRestoreCache(vv.getOwnBAS(), vv, false, false, true) == 1 )
    					return RaidToolLib.Fail(raidcmd, "command_set_cloudcachemode_failed", new String[]{""});
    				
    				ArrayList<BAT> snapshots = dev.getVirtualSnapshotsByVVUid(vv.getBATUid());
    				for(BAT si: snapshots){
    					if(si.isBackupToCloudSI() && !si.isCloudSIbyFW()){
    						pool.checkandsetFullRestoreCache(si.getOwnBAS(), si, true, false, true);
    					}
    				}
    				
    				for(BAT si: snapshots){
    					if(si.isCloudSIbyFW() || (si.isBackupToCloudSI() && pool.getFullRestoreProgress(si)[0].startsWith("RestoreComplete") ))
    						si.clearCloudSI();
    				}
    				if( basForVV.checkAndDisableCloudVolume(vv, true) == 1 )
    					return RaidToolLib.Fail(raidcmd, "command_disable_cloudvolume_failed", new String[]{""});
    			}else{
    				// check dedup first
    				if(basForVV.isDeduplicationVolume())
    					return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"cloud gateway function is"});

    				if(basForVV.setCloudVolumeMode(vv, cloudMode, isFullCache, cachePeriod, true) == 1)
    					return RaidToolLib.Fail(raidcmd, "command_set_cloudcachemode_failed", new String[]{""});

    				if(IOfirstIdx != -1 && dev.supportCloudIOfirst())
    					basForVV.setDeduplicationIOfirst(IOfirst);
    				// cloud dedup 
    				if(clouddedupIdx != -1 && dev.supportCloudDedup())
    					basForVV.setEnableCloudDeduplication(isClouddedup,vv.getBATIdString());
    				if( basForVV.createCloudVolume(vv) == 1 )
    					return RaidToolLib.Fail(raidcmd, "command_enable_cloudvolume_failed", new String[]{""});
    			}
    		}else{
    			if(!clearRestoreStatus && basForVV.isCloudVolume() && !toDoFullRestore)
        		{
    				if(basForVV.setCloudVolumeMode(vv, cloudMode, isFullCache, cachePeriod, true) == 1)
    					return RaidToolLib.Fail(raidcmd, "command_set_cloudcachemode_failed", new String[]{""});	
        		}
    			if(basForVV.isCloudVolume()){
    				if(IOfirstIdx != -1 && dev.supportCloudIOfirst())
    	    			basForVV.setDeduplicationIOfirst(IOfirst);
    	        		// cloud dedup 
    				if(clouddedupIdx != -1 && dev.supportCloudDedup())
    					basForVV.setEnableCloudDeduplication(isClouddedup,vv.getBATIdString());
    			}
    		}
    		
    		String[] status = pool.getFullRestoreProgress(vv);

    		
    		basForVV.initAttribute();
    		// full restore
        	if(toDoFullRestore)
        	{
        		if(!status[0].startsWith("RestoreInProgress") && !status[1].startsWith("FullRestore"))
        		{
        			if( pool.checkandsetFullRestoreCache(basForVV, vv, false, false) == 1 )
        				return RaidToolLib.Fail(raidcmd, "command_set_cloudfullrestore_failed", new String[]{""});
        		}
        	}else if(abortFullRestore)
        	{
        		if(!status[1].equals("FullRestoreThenDisable") && pool.abortFullRestoreCache(vv) == 1 )
        			return RaidToolLib.Fail(raidcmd, "command_abort_cloudfullrestore_failed", new String[]{""});
        	}
        	
        	if(isDeduplication){
        		if(deduplication){
        			if(basForVV.isCloudVolume())
            			return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"volume deduplication function is"});
        			
        			if(basForVV.isDeduplicationVolume())
        				return RaidToolLib.invalidStatus(raidcmd, "is enable", new String[]{""});
        			
        			if(basForVV.enableDeduplicationVolume(pool, vv) == 1)
        				return RaidToolLib.Fail(raidcmd, "deduplication failed", new String[]{""});
        			
        			if(ThresholdIdx != -1)
        				basForVV.setDeduplicationThreshold(threshold);

    				if(IOfirstIdx != -1)    			
    	       			basForVV.setDeduplicationIOfirst(IOfirst);
    				
    				if(compressionIdx != -1 && supportCompression)    			
       	       			basForVV.setCompression(isCompression);
        		}else{
        			if(!basForVV.isDeduplicationVolume())
        				return RaidToolLib.invalidStatus(raidcmd, "is not deduplication", new String[]{""});
        			SAS poolObj = vv.getOwnSAS();
        			if( poolObj.checkandsetFullRestoreCache(basForVV, vv, false, false, true) == 1 )
        				return RaidToolLib.Fail(raidcmd, "command_disable_dedupvolume_failed", new String[]{""});
        		}	
        	}else{
        		if(basForVV.isDeduplicationVolume()){
        			if(ThresholdIdx != -1)
        				basForVV.setDeduplicationThreshold(threshold);

    				if(IOfirstIdx != -1)    			
    	       			basForVV.setDeduplicationIOfirst(IOfirst);
    				
    				if(compressionIdx != -1 && supportCompression)    			
       	       			basForVV.setCompression(isCompression);
        		}
        	}
    	}catch(Exception ex)
    	{
    		return RaidToolLib.Fail(raidcmd);
    	}
    	
		if (!raidcmd.getCLIMode().isInit())
			try {
				dev.updateBAT(vv);
			} catch (Exception ex) {
			}
    	return RaidToolLib.Successful(raidcmd);	
    	
    }
}
