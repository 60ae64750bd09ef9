package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.PartitionJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CREATE implements ICommand {
	StdOutput		stdOP;
	
	private ArrayList getSelectedVMs(ArrayList<Device> devList, long deviceID, String agentIP, String[]vvIdList) {
		ArrayList smpList = new ArrayList();
		for (int i = 0;i < vvIdList.length;++i)
		{
			String key = null;
			try {
				// The hex id from the command line is turned into a decimal key, so "1A" yields
				// "deviceID/agentIP/26". If parsing fails the exception is only printed and key
				// stays null, so the split below throws NullPointerException.
				key = new StringBuilder().append(deviceID).append("/").append(agentIP).append("/").append(Long.parseLong(vvIdList[i], 16)).toString();
			}
			catch (Exception e) {e.printStackTrace();}
			SMP smp = null;
			// Only mirror volumes are collected; ids that resolve to nothing or to a non-mirror
			// are dropped silently, so the returned list may be shorter than vvIdList.
			if( (smp = getVirtualVM(devList,key.split("[/]")))!= null)
				smpList.add(smp);
		}
		return smpList;
	}
	
	private SMP getVirtualVM(ArrayList<Device> devList,String[]key)
	{
		SMP smp = null;
		Device mgr = QuickFunc.getDeviceByKeyForAllKind(devList,key);
		if( (mgr!= null) && (key.length > 0))
		{
			// The last key segment is the decimal id built by the caller, so it must remain the
			// final element of the key.
			smp = (SMP)mgr.getSMPObject(Long.valueOf(key[(key.length - 1)]));
		}
		if( (smp != null) && (smp.isVolumeMirror()))
			return smp;
		return null;
	}
	
	private SMP getSelectedVC(ArrayList<Device> devList, long deviceID, String agentIP, String vvIdList) {
		SMP smp = null;
		String key = null;
		try {
			// Same hex-to-decimal key as in getSelectedVMs; an unparsable id leaves key null and
			// the split throws.
			key = new StringBuilder().append(deviceID).append("/").append(agentIP).append("/").append(Long.parseLong(vvIdList, 16)).toString();
		}
		catch (Exception e) {e.printStackTrace();}
		smp = getVirtualVC(devList,key.split("[/]"));
		return smp;
	}
	
	private SMP getVirtualVC(ArrayList<Device> devList,String[]key)
	{
		SMP smp = null;
		Device mgr = QuickFunc.getDeviceByKeyForAllKind(devList,key);
		if( (mgr!= null) && (key.length > 0))
		{
			smp = (SMP)mgr.getSMPObject(Long.valueOf(key[(key.length - 1)]));
		}
		// Returns the volume only when it is free for a volume copy schedule; any other state
		// yields null.
		if( (smp != null) && ( isCanCreateVolCopySchedule(smp)))
			return smp;
		return null;
	}
	
	/**
	 * A volume qualifies only with both source and destination set, not already a volume copy, and
	 * not synced, syncing, paused or split. Any exception while reading this state counts as
	 * "cannot".
	 */
	public boolean isCanCreateVolCopySchedule(SMP smp)
	{
		try
		{
			if (smp.sourceSMS == null || smp.destinationSMS == null || smp.isVolumeCopy())
				return false;
			if( (smp.syncComplete()) || (smp.syncIsInProgress()) || (smp.syncIsPaused()) || (smp.isVolSplit()))
				return false;
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Takes one snapshot per comma-separated hex id in arrayParms[2]. Options start at index 3, so
	 * at most three are accepted. The reply lists one SI-ID per volume, in input order.
	 */
	private int createMultiSnapshot(RaidCmd raidcmd, String[] arrayParms)
	{
		final boolean debug = false;
		String name = null;;
		String comment = null;
		Device device = raidcmd.m_device;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 6)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[5] });
		if(!raidcmd.getCLIMode().isInit())
		{
			// Objects are loaded here only outside init mode; a load failure is ignored and shows
			// up later as a volume that is not found.
			try{device.initAllSASAndBASAndBAT();}catch (Exception noBAT)	{}
		}
		for (int i=3;i<arrayParms.length;i++)
		{
			if(arrayParms[i].toLowerCase().startsWith("name="))
			{
				name = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				// Quotes are stripped only when the value both starts and ends with the same kind
				// of quote.
				if (name.startsWith("\"") && name.endsWith("\""))
					name = name.substring(1,name.length()-1);
				else if (name.startsWith("'") && name.endsWith("'"))
					name = name.substring(1,name.length()-1);
			}
			else if(arrayParms[i].toLowerCase().startsWith("desc="))
			{
				comment = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				if (comment.startsWith("\"") && comment.endsWith("\""))
					comment = comment.substring(1,comment.length()-1);
				else if (comment.startsWith("'") && comment.endsWith("'"))
					comment = comment.substring(1,comment.length()-1);
			}
		}
		
		ArrayList itemList = new ArrayList();
	    ArrayList<BAT> siList = new ArrayList<BAT>();
		itemList.add("(SI)");
		ArrayList valueList[] = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add("");
		
		String vvidStrs[] = arrayParms[2].split(",");
		boolean duplicates = false;
		// Ids are compared as text, ignoring case, so "1a" and "1A" are rejected as duplicates,
		// but "01A" and "1A" are not.
		for (int j=0; j<vvidStrs.length; j++)
			for(int k=j+1; k<vvidStrs.length; k++)
				if(k!=j)
					if(vvidStrs[k].equalsIgnoreCase(vvidStrs[j]))
					{
						duplicates = true;
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + vvidStrs[k] });
					}
		boolean backupToCloud = false;
		// Each volume is validated and snapshotted before the next one is checked, so an error
		// partway through leaves the earlier snapshots in place.
		for (String vvidStr : vvidStrs)
		{		
			BAT vv = null;
			device.dataManager.getEIObjects(35);
			if(arrayParms[1].equalsIgnoreCase("part")||arrayParms[1].equalsIgnoreCase("partition"))
			{
				  long vvid = 0;
				  try
				  {
				    vvid = Long.valueOf(vvidStr, 16).longValue();
				  }
				  catch (Exception e)
				  {
				    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[2] });
				  }
				  vv = device.getVirtualVolObject(vvid);
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[1] });
			if (vv == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{ "" + arrayParms[2] });
			}

			SAS poolObj = vv.getOwnSAS();
			vv.getOwnBAS();
			// The scan starts at 0, so "-c" anywhere, even the type word, requests cloud backup.
			// Every listed volume's pool then needs a cloud gateway.
			for (int i=0;i<arrayParms.length;i++)
			{
				if(arrayParms[i].toLowerCase().startsWith("-c"))
				{
					if(poolObj.hasCloudGateway())
					{
						backupToCloud = true;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
			}
			int rv = 0;
			rv = IftLicense.canDoSnapshot(vv);   		
			if(rv  == 32)
				return RaidToolLib.LicenseInvalid(raidcmd);
			else if(rv == 33)
				return RaidToolLib.LicenseExpired(raidcmd);
			else if(rv == 34)
				return RaidToolLib.LicenseExceeded(raidcmd);
			int codeVV = vv.getCodeOfCanDoOp(6);
			if (codeVV == 6)
				return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
			else if (codeVV == 21)
				return RaidToolLib.Fail(raidcmd, "command_lv_fail", null);

			ArrayList<BAT> batList = new ArrayList<BAT>();
			batList.add(vv);
			Map agentListForFlush = Collections.synchronizedMap(new HashMap());
			Agent host = vv.device.getAgent();
			if( host.inband){
				agentListForFlush.put(host.ip,host);
			}
			JobProgress prog = new JobProgress(PartitionJobs.Keys.PART_CREATESNAPSHOT.key(),1);
			PartitionJobs partJob = new PartitionJobs();
			ArrayList<Long> newSIId = new ArrayList<Long>();
			try{
				partJob.createSnapshotImage(agentListForFlush,vv.device, batList, prog, null, newSIId, name, comment);
			}
			catch(JobException jobEx)
			{
				return RaidToolLib.Fail(raidcmd, jobEx);
			}
			catch(EIException eiex)
			{
				return RaidToolLib.Fail(raidcmd, "Snapshot_CreateSI_Msg_takeSnapshotFailed", new String[]{ "" });
			}
			catch(AgentException agentEX)
			{
				return RaidToolLib.Fail(raidcmd, "Snapshot_CreateSI_Msg_takeSnapshotFailed", new String[]{ "" });
			}
			catch(Exception ex)
			{
				return RaidToolLib.Fail(raidcmd, "Snapshot_CreateSI_Msg_takeSnapshotFailed", new String[]{ "" });
			}
			
			// If the job returned no id, 0 is reported as the SI-ID and no object is added to
			// siList.
			long setActBATID = newSIId.size() >0?newSIId.get(0):0;
			BAT siObj = device.getBATObject(setActBATID);

			if(siObj != null)
				siList.add(siObj);
				
			itemList.add("(SI-ID)");
			valueList[0].add(Long.toHexString(setActBATID).toUpperCase());
		}
		// Name, description and the cloud flag are applied only after every snapshot exists. A
		// failure here returns while some snapshots are already updated, and exceptions other than
		// EI and Agent ones are skipped so the loop continues.
		for (BAT siObj : siList)
		{
			try {
				if(name!=null)
					siObj.setName(name);
				if(comment!=null)
					siObj.setComment(comment);
				// The cloud flag is set only when the snapshot's own set is a cloud volume and
				// "-c" was given; otherwise "-c" has no effect.
				if(siObj.getOwnBASForVirtualVol().isCloudVolume() && backupToCloud)
				{
					String[] val = new String[1];
					val[0] = "True";
					device.setDataServiceAttrOneKeyMultiValue(siObj, dataServiceCode.cloudGateway_Snapshot[0], val, siObj.getTierAttrGenNum(),new Integer[]{siObj.attrKeyToID.get(dataServiceCode.cloudGateway_Snapshot[0])});
				}
			} 
			catch (EIException eiex) 
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
			} 
			catch (AgentException agentEX) 
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });

			}
			catch(Exception ex)
			{
			}
			
		}
		return RaidToolLib.Successful(raidcmd, "", null, itemList, valueList);
	}
	/**
	 * Creates one snapshot of a single volume. Options run from index 3, so at most six are
	 * accepted. "-i" and "-f" require the pool to have a cloud gateway.
	 */
	private int createSnapshot(RaidCmd raidcmd, String[] arrayParms)
	{
		final boolean debug = false;
		String siName ="";
		String siDescription = "";
		String aliasBATIDforDR = "";
		Device device = raidcmd.m_device;
		boolean isInternal = false;
		boolean isFullRestore = false;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 9)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[7] });
		if(!raidcmd.getCLIMode().isInit())
		{
			try{device.initAllSASAndBASAndBAT();}catch (Exception noBAT)	{}
		}


			BAT vv = null;
			device.dataManager.getEIObjects(35);
			if(arrayParms[1].equalsIgnoreCase("part")||arrayParms[1].equalsIgnoreCase("partition"))
			{
				  long vvid = 0;
				  try
				  {
				    vvid = Long.valueOf(arrayParms[2], 16).longValue();
				  }
				  catch (Exception e)
				  {
				    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[2] });
				  }
				  vv = device.getVirtualVolObject(vvid);
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[1] });
			if (vv == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{ "" + arrayParms[2] });
			}

			SAS poolObj = vv.getOwnSAS();
			BAS BasForVV = vv.getOwnBAS();
			boolean backupToCloud = false;
			for (int i=3;i<arrayParms.length;i++)
			{
				if(arrayParms[i].toLowerCase().startsWith("alias="))
				{
					// The text after "alias=" is stored without parsing; an empty alias is
					// rejected.
					aliasBATIDforDR=arrayParms[i].substring(6);
					if (aliasBATIDforDR.equals(""))
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[i] });
				}
				else if(arrayParms[i].toLowerCase().startsWith("-i"))
				{
					if(poolObj.hasCloudGateway())
					{
						isInternal = true;
					}
					else
					{
					return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
				else if(arrayParms[i].toLowerCase().startsWith("-f"))
				{
					if(poolObj.hasCloudGateway())
					{
						isFullRestore = true;
					}
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
				else if(arrayParms[i].toLowerCase().startsWith("-c"))
				{
					if(poolObj.hasCloudGateway())
						backupToCloud = true;
					else
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set",new String[]{ "" + arrayParms[i] });
					}
				}
				else if(arrayParms[i].toLowerCase().startsWith("name="))
				{
					// Unlike createMultiSnapshot, quotes are kept as typed and an empty name is
					// rejected.
					siName = arrayParms[i].substring(5);
					if (siName.equals(""))
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[i] });
				}
				else if(arrayParms[i].toLowerCase().startsWith("desc="))
				{
					siDescription = arrayParms[i].substring(5);
					if (siDescription.equals(""))
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ "" + arrayParms[i] });
				}
			}
			int rv = 0;
			rv = IftLicense.canDoSnapshot(vv);   		
			if(rv  == 32)
				return RaidToolLib.LicenseInvalid(raidcmd);
			else if(rv == 33)
				return RaidToolLib.LicenseExpired(raidcmd);
			else if(rv == 34)
				return RaidToolLib.LicenseExceeded(raidcmd);
			int codeVV = vv.getCodeOfCanDoOp(6);
			if (codeVV == 6)
				return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
			else if (codeVV == 21)
				return RaidToolLib.Fail(raidcmd, "command_lv_fail", null);

			ArrayList<BAT> batList = new ArrayList<BAT>();
			batList.add(vv);
			Map agentListForFlush = Collections.synchronizedMap(new HashMap());
			Agent host = vv.device.getAgent();
			if( host.inband){
				agentListForFlush.put(host.ip,host);
			}
			JobProgress prog = new JobProgress(PartitionJobs.Keys.PART_CREATESNAPSHOT.key(),1);
			PartitionJobs partJob = new PartitionJobs();
			ArrayList<Long> newSIId = new ArrayList<Long>();
			try{
				partJob.createSnapshotImage(agentListForFlush,vv.device, batList, prog, null, newSIId, siName, siDescription);
			}
			catch(JobException jobEx)
			{
				return RaidToolLib.Fail(raidcmd, jobEx);
			}
			catch(EIException eiex)
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
			}
			catch(AgentException agentEX)
			{
				return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
			}
			catch(Exception ex)
			{
			}
			
			long setActBATID = newSIId.size() >0?newSIId.get(0):0;
			BAT siObj = device.getBATObject(setActBATID);
			String backupToCloud_key= dataServiceCode.cloudGateway_Snapshot[0];

			if(siObj != null)
			{
					if(!aliasBATIDforDR.equals(""))
					{
						// isInternal reaches the snapshot only through the alias; "-i" without
						// "alias=" has no effect.
						siObj.setOriginalBATIDforDR(aliasBATIDforDR,isInternal);
						
					}
			}
			if (backupToCloud)
			{
				try{
					String [] val = new String[1];
					val[0] = "True";
					// If creation produced no snapshot, siObj is null and this throws, which
					// becomes command_backup_cloudsi_failed.
					device.setDataServiceAttrOneKeyMultiValue(siObj, backupToCloud_key, val, siObj.getTierAttrGenNum(),new Integer[]{siObj.attrKeyToID.get(backupToCloud_key)});
				}catch (Exception ex){
					return RaidToolLib.Fail(raidcmd, "command_backup_cloudsi_failed", new String[]{ "" });
				}
			}
			if (siObj!=null)
			{
				if(isFullRestore)
				{
					// Full restore is configured after the optional cloud flag, so a failure here
					// leaves an already flagged snapshot in place.
					int err = poolObj.checkandsetFullRestoreCache(BasForVV,siObj,true,false);
					if (err == 1)//if setting full restore failed
						return RaidToolLib.Fail(raidcmd, "command_set_cloudfullrestore_failed", new String[]{ "" });
				}
			}
				
		ArrayList itemList = new ArrayList();
		itemList.add("(SI-ID)");
		ArrayList valueList[] = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add(Long.toHexString(setActBATID).toUpperCase());
		return RaidToolLib.Successful(raidcmd, "", null, itemList, valueList);
	}
	
/************************************************************
 *  Block Association Table
 */
	
	private int CreateBlockAssocTable(RaidCmd raidcmd, String[] arrayParms)
	{
		// The snapshot limits must be loaded before the limit checks below read them.
		RaidToolLib.initSnapshotValues(raidcmd.m_device);

		// check license	
		if (RaidToolLib.isDataServiceExpired()) 
		{
			stdOP.setValues("", 1, 32, "command_create_snapshot_license_expired", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 32;
		}
		
		// check snapshot table count limitation
		if (RaidToolLib.getActivedBATCount(raidcmd.m_device)
			>= RaidToolLib.getSnapshotMaxBATPerSys())
		{
			stdOP.setValues("", 1, 20, "command_create_snapshot_sc_exceed_sys_limit", 
							new String[]{ ""+RaidToolLib.getSnapshotMaxBATPerSys() }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 20;		
		}
		
		long BASUid = 0;
		
		// arrayParms holds one or two entries here: one means the single existing set is used; two
		// means arrayParms[1] must be "ssid=<hex>".
		if (arrayParms.length < 1)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length >= 3)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{ "" +arrayParms[2] }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		else if (arrayParms.length != 1)
		{
			// snapset specified, parse snapset id			
			try
			{
				if (!arrayParms[1].startsWith("ssid="))
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{ "" +arrayParms[1] }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;				
				}
				// "ssid=1F" selects set uid 31. A bad hex value returns code 5.
				BASUid = Long.parseLong( arrayParms[1].substring(5), 16);
			}
			catch (NumberFormatException nfe)
			{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{ "" +arrayParms[1] }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;				
			}			
		}
		else
		{
			// snapset not specified, use the only snapshot set 
			try{raidcmd.m_device.initAllSASAndBASAndBAT();}catch (Exception noBAT){}
			ArrayList<BAS> BASs = (ArrayList<BAS>)raidcmd.m_device.dataManager.getEIObjects(22);
			// exactly one snapshot set is required
			if (BASs.size()!=1)
			{
				stdOP.setValues("", 1, 20, "command_set_snapshot_ss_fail_noss", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;	
			}
			BASUid = ((BAS) BASs.get(0)).getBASUid();
		}
		
		// specified snapshot set
		ArrayList BASs = raidcmd.m_device.dataManager.getEIObjects(22);;
		boolean NotFound = true;
		BAS bas = null;
		for (int i=0; i<BASs.size(); i++)
		{
			if (((BAS) BASs.get(i)).getBASUid() == BASUid)
			{
				NotFound = false;
				bas = (BAS) BASs.get(i);
				break;
			}
		}
		if (NotFound)
		{
			// snapset specified but not found in the system
			stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", 
						 	new String[]{ ""+Long.toHexString(BASUid).toUpperCase() }, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
			
		}
		else
		{
			// check Table count under specified snapSet
			if (bas.getCurrentActivatedAndValidBATCnt()
					>= RaidToolLib.getSnapshotMaxBATPerBAS())
			{
				stdOP.setValues("", 1, 20, "command_create_snapshot_sc_exceed_ss_limit", 
								new String[]{ ""+RaidToolLib.getSnapshotMaxBATPerBAS() }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;		
			}		
		}
		return createAndActiveBAT(raidcmd, bas);
	}	
	
	private int createBASSchedule(RaidCmd raidcmd, BAS bas)
	{
		try{
			raidcmd.m_device.setBackupSchedule(bas);
			stdOP.setValues("", 1, 0, "", null, null, null);	
			raidcmd.println(stdOP.getOutput());
			return 0;
		}catch(Exception ex){
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}
	// rc[0] holds the prune value (seconds for "time"/"day", a number for "count"), rc[1] its kind (0 = time, 1 = count)
	private int[] insertPrune(int strIndex,String[] tmpPrune){
		int[] rc = new int[2];
		if (tmpPrune[strIndex].endsWith("time")){
			rc[1]=0;
			rc[0]=Integer.valueOf(tmpPrune[strIndex+1]);
		}
		if (tmpPrune[strIndex].endsWith("day")){
			rc[1]=0;
			// A "day" value becomes seconds: 2 days gives 2*24*60*60 = 172800, stored in rc[0]
			// with kind 0, the same kind as "time". Large day counts overflow int without any
			// check.
			rc[0]=Integer.valueOf(tmpPrune[strIndex+1]).intValue()*24*60*60;
		}
		if (tmpPrune[strIndex].endsWith("count")){
			rc[1]=1;
			rc[0]=Integer.valueOf(tmpPrune[strIndex+1]);
		}
		return rc;
	}
}
