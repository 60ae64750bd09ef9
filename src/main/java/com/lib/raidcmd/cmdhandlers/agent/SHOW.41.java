package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.ValidValueList;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleResource;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Command handler for the agent "show" subcommands. Each handler prints through stdOP and returns
 * 0 on success, or whatever the RaidToolLib error helper returns.
 */
public class SHOW
implements ICommand, ICommand2 {
	StdOutput stdOP;

	/**
	 * Prints one row per feature, each with five columns: Name, EI, License, Custom, Summary.
	 * arrayParms[2] may be "name=<feature>" to limit the table to one feature; the match ignores
	 * case. A fourth parameter is rejected.
	 */
	private int showDeviceSupport(RaidCmd raidcmd, String[] arrayParms, boolean useOutput) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3] + ""});
		}

		Device dev = raidcmd.m_device;

		ArrayList itemList = new ArrayList();
		itemList = new ArrayList();

		itemList.add("Name");
		itemList.add("EI");
		itemList.add("License");
		itemList.add("Custom");
		itemList.add("Summary");
		String name = "";
		if (arrayParms.length == 3) {
			if(! arrayParms[2].startsWith("name=")) {
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
			}
			// Drops the 5-character "name=" prefix, so "name=smart" gives "smart". A bare "name="
			// leaves an empty name, which lists every feature.
			name = arrayParms[2].substring(5);
		}

		ArrayList<ArrayList> infoList = new ArrayList<ArrayList>();
		ArrayList info = null;

		// Each block below runs when no filter was given or the filter matches its key. The
		// Summary column always repeats whichever of EI or License holds the answer.
		if ("".equals(name) || "target-si".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Target-snapshot");
			info.add(((Device)dev).supportTargetSnapshot() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(((Device)dev).supportTargetSnapshot() ? "Yes" : "No");
			infoList.add(info);
		}	
		if ("".equals(name) || "ds-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("DS-mode");
			info.add("");
			info.add((dev.dummyKeyType == 2) ? "Yes" : "No");
			info.add("");
			info.add((dev.dummyKeyType == 2) ? "Yes" : "No");
			infoList.add(info);
		}
		if ("".equals(name) || "esva-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("ESVA-mode");
			info.add("");
			info.add(dev.isESVA() ? "Yes" : "No");
			info.add("");
			info.add(dev.isESVA() ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		if ("".equals(name) || "fs-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("FS-mode");
			info.add("");
			info.add(dev.isGS() ? "Yes" : "No");
			info.add("");
			info.add(dev.isGS() ? "Yes" : "No");
			
			infoList.add(info);
		}	
		
		if ("".equals(name) || "ev-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("EV-mode");
			info.add("");
			info.add(dev.isEV() ? "Yes" : "No");
			info.add("");
			info.add(dev.isEV() ? "Yes" : "No");
			
			infoList.add(info);
		}
		if ("".equals(name) || "FourInOne-HostBoard".equalsIgnoreCase(name)) {
			info = new ArrayList();
			info.add("FourInOne-HostBoard");
			info.add(((Device)dev).isSupportFourInOneHostBoard() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(((Device)dev).isSupportFourInOneHostBoard() ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "CacheSyn_Write_Policy".equalsIgnoreCase(name)) {
			info = new ArrayList();
			info.add("CacheSyn_Write_Policy");
			info.add(((Device)dev).isFwSupport("CacheSyn_Write_Policy", raidcmd.m_device.getFWVersion()) ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(((Device)dev).isFwSupport("CacheSyn_Write_Policy", raidcmd.m_device.getFWVersion()) ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "3items_CacheSync_On_Write".equalsIgnoreCase(name)) {
			info = new ArrayList();
			info.add("3items_CacheSync_On_Write");
			info.add(RaidToolLib.isCustomizedActive(raidcmd.m_device, "support_3itemsCacheSyncOnWrite") ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(RaidToolLib.isCustomizedActive(raidcmd.m_device, "support_3itemsCacheSyncOnWrite") ? "Yes" : "No");
			infoList.add(info);
		}		
		
		
		// Host channel types are gathered once here because several rows below depend on which
		// interfaces the device exposes.
		Channel[] chls = dev.getHostChannel();
		boolean hasSATA = false ;
		boolean hasSCSI = false ;
		boolean hasFibre = false ;
		boolean hasiSCSI = false ;
		boolean hasSAS = false;
		
		// The type checks form an if/else chain, so each channel sets at most one flag. Other
		// channel types set none.
		for (int i=0; i<chls.length; i++)
		{
			Channel dch = chls[i];
			// the low six bits hold the channel type
			int chType = dch.getChannelType() & 0x3F;
			if( chType == Channel.FIBER ){
				hasFibre = true;
			}
			else if (chType == Channel.SCSI)
				hasSCSI = true;
			else if (chType == Channel.SATA)
				hasSATA = true;
			else if (chType == Channel.SAS)
				hasSAS = true;
			else if (chType == Channel.Network)
				hasiSCSI = true;
			
		}
		
		if ("".equals(name) || "peripheral-type".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Peripheral Device Type");
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "fibre-connection".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Fibre Channel Connection Option");
			info.add(hasFibre ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(hasFibre ? "Yes" : "No");
			infoList.add(info);
		}
		
		// CHAP support is reported only when at least one network (iSCSI) host channel is present.
		if ("".equals(name) || "login-with-chap".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Login Authentication with CHAP");
			info.add(hasiSCSI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(hasiSCSI ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "jumbo-frames".equalsIgnoreCase(name))
		{
			// Jumbo frames need both the 349 firmware flag and an iSCSI host channel.
			boolean supportEI = dev.support349FW && hasiSCSI;
			
			info = new ArrayList();
			info.add("Jumbo Frames");
			info.add(supportEI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportEI ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "max-concurrent".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Max Concurrent Host-LUN Connections");
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "tags-reserved".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Tags Reserved per Host-LUN Connection");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "peripheral-qualifier".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Peripheral Device Qualifier");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "removable-media".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Device Supports Removable Media");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		if ("".equals(name) || "lun-applicability".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("LUN Applicability");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		if ("".equals(name) || "chs".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Cylinder Head Sector");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		
		// This page-data query runs before any filter check, so a failure fails the whole command,
		// even when the requested feature does not use it.
		ValidValueList validValueList;
		try {
			validValueList = dev.getPageDataValueList(6, 2, 6);	
		}
		catch (AgentException e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		
		
		if ("".equals(name) || "ses-period".equalsIgnoreCase(name))
		{
			boolean supportSAFTECheckPeriod = true;
			// The check period is reported unsupported only on 347 firmware with an empty value
			// list. On any other firmware it shows Yes regardless of the list.
			if (dev.support347FW && validValueList.getNumberOfValue() == 0)
			{
				supportSAFTECheckPeriod = false;
			}
			info = new ArrayList();
			info.add("SAF-TE/SES Device Check Period");
			
			info.add(supportSAFTECheckPeriod ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportSAFTECheckPeriod ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "smart".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("SMART");
			
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "max-tags".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Maximum Number of Tags");
			
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			infoList.add(info);
		}	
		if ("".equals(name) || "motor-spin-up".equalsIgnoreCase(name)){
			info = new ArrayList();
			info.add("Drive Motor Spin Up");
			
			info.add(dev.isSupportMotorSpinup() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportMotorSpinup() ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "delay-write".equalsIgnoreCase(name)){
			
			// The non-short-circuit operators still follow normal precedence: & binds before |. So
			// this is support348FW OR (SATA drive channel AND support347FW).
			boolean supportDelay = dev.support348FW | dev.isDrvChlSATA() & dev.support347FW;
			info = new ArrayList();
			info.add("Drive Delayed Write");
			
			info.add(supportDelay ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportDelay ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "ssd-remaining-life".equalsIgnoreCase(name)){
			
			info = new ArrayList();
			info.add("SSD Remaining Life Notification");
			
			info.add(dev.isSupportSSDLifeRemainingNotification() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportSSDLifeRemainingNotification() ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "drive-check-period".equalsIgnoreCase(name)){
			// Reported as supported only when the 361 firmware flag is not set.
			boolean support = !dev.support361FW;
			
			info = new ArrayList();
			info.add("Drive Check Period");
			
			info.add(support ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(support ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "power-saving".equalsIgnoreCase(name)){
			
			boolean support = dev.isSupportPowerSaving();
			info = new ArrayList();
			info.add("Power Saving");			
			info.add(support ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(support ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "av-optimization-mode".equalsIgnoreCase(name)){
			boolean supportEI = dev.isFwSupport("AV_Optimization_Setting", raidcmd.m_device.getFWVersion());
			info = new ArrayList();
			info.add("av-optimization-mode");
			info.add(supportEI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportEI ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "maximun-drive-response-timeout".equalsIgnoreCase(name)){
			boolean supportEI = dev.isFwSupport("Maximum_Drive_Response_Timeout", raidcmd.m_device.getFWVersion());
			info = new ArrayList();
			info.add("maximun-drive-response-timeout");
			info.add(supportEI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportEI ? "Yes" : "No");
			infoList.add(info);
		}

		// This key is matched as written, so the user must type this exact spelling.
		if ("".equals(name) || "deuplication".equalsIgnoreCase(name)){
			boolean supportDeduplication = dev.isVolumeDeduplicationSupport();
			info = new ArrayList();
			info.add("Volume Deduplication");
			info.add(supportDeduplication ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportDeduplication ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "compression".equalsIgnoreCase(name)){
			boolean supportCompression = dev.supportCompression();
			info = new ArrayList();
			info.add("Compression");
			info.add(supportCompression ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportCompression ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "Cloud-IOfirst".equalsIgnoreCase(name)){
			boolean supportCloudIOfirst = dev.supportCloudIOfirst();
			info = new ArrayList();
			info.add("Cloud IOfirst");
			info.add(supportCloudIOfirst ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportCloudIOfirst ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "Cloud-Dedup".equalsIgnoreCase(name)){
			boolean supportCloudDedup = dev.supportCloudDedup();
			info = new ArrayList();
			info.add("Cloud Dedup");
			info.add(supportCloudDedup ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportCloudDedup ? "Yes" : "No");
			infoList.add(info);
		}

		// An empty table means the name= value matched no key. The error quotes arrayParms[1], not
		// the name given.
		if (infoList.size() == 0) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}


		// stdOP.setValues takes an array of rows, so the list is copied into one.
		ArrayList[] valueList = new ArrayList[infoList.size()];
		for (int i=0;i<infoList.size();i++)
		{
			valueList[i] = infoList.get(i); 
		}
		stdOP.setValues("", 2, 0, "", null, itemList, valueList);	
		// useOutput selects getOutput for printing. Otherwise getResult is printed.
		if (useOutput)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());
		return 0;
	}

	/**
	 * Takes exactly one argument after the command. Only "bas" is accepted, and it lists isolated
	 * BAS objects with their ID and LV-ID.
	 */
	private int showIsolate(RaidCmd raidcmd, String[] arrayParms) {
		Device dev = raidcmd.m_device;

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[2] + ""});
		}
		else if(arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList[] valueList = null;
		int len = 0;

		String showStr = "";

		if(arrayParms[1].equalsIgnoreCase("bas")){
			showStr = "command_show_isolated_BASs_shown";

			itemList = new ArrayList<String>();
			itemList.add("ID");	itemList.add("LV-ID");

			// The objects are copied into a new list before filtering, so the loop works on a
			// snapshot of the data manager's contents.
			ArrayList<BAS> BASs = new ArrayList<BAS>(dev.dataManager.getEIObjects(22));
			ArrayList<BAS> isolatedBASs = new ArrayList<BAS>();
			for (int i=0;i<BASs.size();i++)
			{
				BAS bas = BASs.get(i);
				if(bas.isIsolated()){
					isolatedBASs.add(bas);
				}
			}
			len = isolatedBASs.size();
			valueList = new ArrayList[len];
			for (int i=0;i<len;i++)
			{
				BAS bas = isolatedBASs.get(i);
				valueList[i] = new ArrayList<String>();
				valueList[i].add(bas.getBASIdString());
				valueList[i].add(bas.getSASIdString());
			}

			// len is passed as the message argument, so the output line reports the count of
			// isolated entries, which can be 0.
			stdOP.setValues("", 2, 0, showStr, new String[] {len + ""}, itemList, valueList);			
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
		else{
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}	
	}

	/**
	 * Returns "enabled", "disabled" or "---" for the pair's auto-map state. The state comes from
	 * /recover/IFTHA<pairId> read through each in-band agent of the same device.
	 */
	private static String getAutoMapString(SMP smp) {
		ArrayList<Device> devs = RaidToolLib.getDevicePool();
		ArrayList<Agent> agentlist = SHOW.getAgentListByUid(devs, smp.device.deviceID);
		boolean enable = false;
		boolean exist = false;
		for (Agent agent: agentlist) {
			String pairId = "";
			byte[] filedata = null;
			try {
				pairId = smp.getSMPIdString().trim();
				// Each agent is tried in turn. The first file containing "enablemap" ends the
				// search with enabled.
				filedata = agent.readFileExt3("/recover/IFTHA" + pairId, 0);
				exist = true;
				String filestr = new String(filedata);
				if (filestr.contains("enablemap")) {
					enable = true;
					break;
				}
			}catch(AgentException agex) {
				// Status 358 ends the search at once with "---". Other agent errors and I/O errors
				// are printed and the next agent is tried.
				if (agex.status == 358) {
					return "---";
				}
				agex.printStackTrace();
			}catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// The local source SMS is preferred, with the remote one as fallback. An existing file
		// without "enablemap" reads as disabled only when some source SMS is known.
		SMS srcSMS = smp.sourceSMS == null ? smp.remoteSrcSMS : smp.sourceSMS;
		if (enable) {
			return "enabled";
		}
		else if (!exist) {
			return "---";
		}
		else if (srcSMS != null) {
			return "disabled";
		}
		else {
			return "---";
		}
	}
	
    /**
     * Collects the agents of devices in the pool whose uid equals deviceUid and whose agent is
     * in-band. The result is empty when none match.
     */
    public static ArrayList getAgentListByUid(ArrayList<Device> devList, int deviceUid) {
      ArrayList ret = new ArrayList();
     Iterator i = devList.iterator();
     while(i.hasNext()) {
      Device dev = (Device)i.next();
      if( dev.getAgent().inband && dev.uid == deviceUid )
       ret.add( dev.getAgent() );
     }
     return ret;
    }
	/**
	 * True only when the pair is not initialised and either an async schedule or a volume-copy
	 * schedule refers to it.
	 */
	private static boolean hasScheduleNotInit(RaidCmd raidcmd, ScheduleResource scheResource, SMP smp) {
		ScheduleMgr scheMgr = null;

		scheMgr = RaidToolLib.getScheduleMgr(raidcmd);

		ArrayList scheduleServerList;
		if (scheMgr != null) {
			// When no schedule manager is available, the volume-copy check gets an empty list
			// instead of null.
			scheduleServerList = new ArrayList<>(scheMgr.getSchedules());
		} else {
			scheduleServerList = new ArrayList();
		}
		
		if (smp.notInit() &&(scheResource.hasAsyncSchedule(raidcmd, smp) ||
			scheResource.hasVolCopySchedule(scheduleServerList, smp))) {
			return true;
		}

		return false;
	}
	
	
	/**
	 * Searches the other devices in the pool for the target side of the pair. If none matches, it
	 * falls back to looking up the pair's destination device uid. It returns null when that uid is
	 * 0.
	 */
	public static Device tryGetSMPTarDev(SMP smp, ArrayList<Device> devs) {
		for (Device d: devs) {
			// Skips the device that owns this pair.
			if (smp.device.deviceID == d.deviceID) {
				continue;
			}

			// this side has no destination SMS, but the other device's copy of the pair does
			SMP dsmp = null;
			// The assignment inside the condition runs only when the local destination uid is 0.
			// The && chain also keeps the null result of getSMPObject from being dereferenced.
			if (smp.getDstSMSUid() == 0
					&& (dsmp = d.getSMPObject(smp.getSMPUid())) != null
					&& dsmp.getDstSMSUid() != 0) {
				return d;
			} else if (smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0 ) {
				//both SMS enabled
				if(smp.destinationSMS != null) {
					// With both SMS set, a device is taken as the target when it holds the BAT for
					// the destination SMS's affiliated logical media id.
					long targetVolUid = smp.destinationSMS.getAffLogicalMediaId();
					BAT targetVV = d.getBATObject(targetVolUid);
					if (targetVV != null) {
						return d;
					}
				}
			}
		}

		int did = smp.getDstDevUid();
		if (did != 0) {
			return RaidToolLib.getDeviceByUID(did);
		} else {
			return null;
		}
	}
	
	
}
