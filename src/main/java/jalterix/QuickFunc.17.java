package jalterix;
import jalterix.data.Channel;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import java.io.File;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import tool.Tool;

@SuppressWarnings({"unchecked", "rawtypes"})
public class QuickFunc 
{
	
	//---------------------------------------------------------------
	//Check target side with no agent for volume copy and sched dup
	//---------------------------------------------------------------
	public static String checkVolumeFlushSetting(ArrayList objList)
	{
		boolean outband = false;
		for (int i=0; i<objList.size(); i++)
		{
			Object obj = objList.get(i);
			if (obj instanceof BAT)
			{
				BAT bat = (BAT)obj;
				if (bat.device.getAgent().inband == false)
				{
					outband = true;
					if (bat.getFlushInformationAttribute().equals(""))
					{
                    	return "Schedule_Message_CannotScheduleCheckFlushSetting";
					}
				}
			}
			else if (obj instanceof SMP)
			{
				SMP smp = (SMP)obj;
				// The source side's BAT is looked up through the SMP's source SMS; an SMP without
				// a source SMS, or whose affected media is not a BAT on this device, is not
				// checked.
				BAT bat = null;
				if (smp.sourceSMS != null && (bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId())) != null && bat.device.getAgent().inband == false)
				{
					outband = true;
					if (bat.getFlushInformationAttribute().equals(""))
					{
                    	return "message_CannotScheduleCheckFlushSetting";
					}
				}
			}
		}
		
		// Any object on an outband device makes the result a connect-failed message even when its
		// flush setting is present; "" is returned only when every object sits on an inband
		// device.
		if (outband)
		{
			return "message_schedulerConnectFailed";
		}
		else
			return "";
	}

	public static String checkAndAssignISNS(Device srcDevice, Device targetDevice, boolean verbose)
	{
		return checkAndAssignISNS(srcDevice, targetDevice, verbose, false);
	}
	
	//----------------
	// iSNS
	//----------------
	public static String checkAndAssignISNS(Device srcDevice, Device targetDevice, boolean verbose, boolean isRetry)
	{
		//only handle two different iSCSI devices that both support iSNS
		if (srcDevice.uid == targetDevice.uid || (!srcDevice.isISCSI() || !targetDevice.isISCSI() || !srcDevice.supportISNS() || !targetDevice.supportISNS()))
			return "";
		
		// Index order is (source, target, source redundant, target redundant); each true entry
		// means that address is already registered, so only the missing ones are added below.
		boolean[] found = checkAssignedISNS(srcDevice, targetDevice);
		if (found[0] && found[1] && found[2] && found[3])
			return "";
		
		boolean ipV6 = false;		//default ipv4
		boolean ipV6_r = false;	//default ipv4
		String IP = "";
		String IP_r = "";
		Vector param = srcDevice.getNetworkParameter();
		for (int j=0;j<param.size();j++)
		{
			String[] s = (String[])param.get(j);
			Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
			if (chl.isNetHost())
			{
				// Within one network entry the IPv4 address (index 11) wins over the IPv6 one
				// (index 14); only the first net-host channel that yields an address is used.
				if(IP.equals("") && s[11].length() > 0 && !s[11].equals("0.0.0.0"))
					IP = s[11];
				if(IP.equals("") && s[14].length() > 0 && !s[14].equals("0:0:0:0:0:0:0:0"))
				{
					ipV6 = true;
					IP = s[14];
				}
				if(!IP.equals(""))
					break;
			}
		}
		if (IP.equals(""))
		{
			Tool.printDebugMsg("data channel IP not found!");
			Tool.printDebugMsg("checkAndAssignISNS fail ");
			// A retry stays silent about the missing IP so the caller does not report it twice.
			if (verbose && isRetry == false)
				return "cfgParaPaneISNS_Msg_IPNotFound";	
			else
				return "";
		}
		
		try{
			// The same source data IP is registered on both devices, so the target also points at
			// the source's address.
			if (!found[0])
				srcDevice.setPageData(srcDevice.getPage69().getAddIPPageData(ipV6, IP));
			if (!found[1])
				targetDevice.setPageData(targetDevice.getPage69().getAddIPPageData(ipV6, IP));
		}catch(Exception ee){
			Tool.printDebugMsg("Set iSNS exception ", ee);
			Tool.printDebugMsg("checkAndAssignISNS fail ");
			if (verbose)
				return "cfgParaPaneISNS_Msg_AddIPReachLimit";	//iSNS exceed limit
			else
				return "";
		}

		// The redundant pass reads indexes 17 and 20 the same way as 11 and 14 above, and only
		// runs when redundancy is enabled on the source.
		if (srcDevice.isRedundantEnabled())
		{
			for (int j=0;j<param.size();j++)
			{
				String[] s = (String[])param.get(j);
				Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
				if (chl.isNetHost())
				{
					if(IP_r.equals("") && s[17].length() > 0&& !s[17].equals("0.0.0.0"))
						IP_r = s[17];
					if(IP_r.equals("") && s[20].length() > 0 && !s[20].equals("0:0:0:0:0:0:0:0"))
					{
						ipV6_r = true;
						IP_r = s[20];
					}
					if(!IP_r.equals(""))
						break;
				}
			}
			if (IP_r.equals(""))
			{
				Tool.printDebugMsg("data channel IP not found!");
				Tool.printDebugMsg("checkAndAssignISNS fail ");
				if (verbose && isRetry == false)
					return "cfgParaPaneISNS_Msg_IPNotFound";	
				else
					return "";
			}
			
			try{
				if (!found[2])
					srcDevice.setPageData(srcDevice.getPage69().getAddIPPageData(ipV6_r, IP_r));
				if (!found[3])
					targetDevice.setPageData(targetDevice.getPage69().getAddIPPageData(ipV6_r, IP_r));
			}catch(Exception ee){
				Tool.printDebugMsg("Set iSNS exception ", ee);
				Tool.printDebugMsg("checkAndAssignISNS fail ");
				if (verbose)
					return "cfgParaPaneISNS_Msg_AddIPReachLimit";	//iSNS exceed limit
				else
					return "";
			}			
		}
		return "";
	}
	

	//(src, dst, src_redundant, dst_redundant)
	private static boolean[] checkAssignedISNS(Device srcDevice, Device dstDevice)
	{	
		boolean[] found = new boolean[4];
		found[0] = false;
		found[1] = false;
		// Without redundancy the redundant slots start as true, so the caller's all-four check can
		// succeed on the primary entries alone.
		if (!srcDevice.isRedundantEnabled())
		{
			found[2] = true;
			found[3] = true;
		}
		else
		{
			found[2] = false;
			found[3] = false;
		}
		
		if (!srcDevice.isISCSI() || !dstDevice.isISCSI() || !srcDevice.supportISNS() || !dstDevice.supportISNS())
			return found;
		
		try{
			ArrayList srciSNS = new ArrayList(srcDevice.getPage69().getIPs(true));
			ArrayList dstiSNS = new ArrayList(dstDevice.getPage69().getIPs(true));

			Vector param = srcDevice.getNetworkParameter();
			for (int j=0;j<param.size();j++)
			{
				String[] s = (String[])param.get(j);
				Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
				if (chl.isNetHost())
				{
					// An address counts as found when it matches either the IPv4 or the IPv6
					// field; IPv6 text is compared ignoring case.
					for (Iterator i=srciSNS.iterator(); i.hasNext();)
					{
						String sIP = (String)i.next();
						
						if (s[11].equals(sIP))
							found[0] = true;
						if (s[14].equalsIgnoreCase(sIP))
							found[0] = true;
						if (s[17].equals(sIP))
							found[2] = true;
						if (s[20].equalsIgnoreCase(sIP))
							found[2] = true;
						if (found[0] && found[2])
							break;
					}
					for (Iterator k=dstiSNS.iterator(); k.hasNext();)
					{
						String dIP = (String)k.next();
						if (s[11].equals(dIP))
							found[1] = true;
						if (s[14].equalsIgnoreCase(dIP))
							found[1] = true;
						if (s[17].equals(dIP))
							found[3] = true;
						if (s[20].equalsIgnoreCase(dIP))
							found[3] = true;
						if (found[1] && found[3])
							break;
					}				
				}
			}
			return found;
		}
		catch(UnknownHostException e)
		{Tool.printDebugMsg("checkAssignTargetISNS exception ", e); return found;}
	}
	
	// Removes the source devices' IPs from the target's iSNS list only when no SMP pair still
	// links them; devices opened here are closed at the end, except the SMP device.
	public static void checkAndRemoveISNS(HashMap<Integer,Device> allDevices, Device smpDevice, Device targetDevice)
	{
		if (!targetDevice.isISCSI() || !targetDevice.supportISNS())
			return;
		
		// Object type 23 is used here for BAT lists.
		ArrayList BATs = new ArrayList(targetDevice.dataManager.getEIObjects(23));
		ArrayList<Integer> assignIDs = new ArrayList<Integer>();
		for(Iterator i = BATs.iterator(); i.hasNext();)
		{
			BAT bat = (BAT)i.next();
			ExtendedHostInfo hostInfo = null;
			int assignUID = 0;
			if((hostInfo = bat.device.getMeHostInfo(bat.getBATUid())) != null)
			{
				assignUID = hostInfo.getHI_subsystemUid();
				if (!assignIDs.contains(assignUID))
					assignIDs.add(assignUID);
			}
		}
		HashMap devList = new HashMap();
		ArrayList checkDev = new ArrayList();

		int uid;
		// Because of the break, at most one assigned device is added here, then the SMP device is
		// added below.
		for(int i=0; i<assignIDs.size(); i++)
		{
			uid = assignIDs.get(i).intValue();
			if(!devList.containsKey(uid))
			{
				Map deviceMgrList = null;
				Device device = null;
				try
				{
					device = allDevices.get(uid);
					
					if(device!=null && device.uid == uid) {
						devList.put(new Integer(device.uid), device);
						break;	//use the first assigned device found
					}
				}
				catch(Exception ee)
				{
					Tool.printDebugMsg("Login and get data failed ",ee);
				}
			}
		}
		Tool.printDebugMsg("InitDeviceSwingWorker devList "+devList);
		//init device data service records
		try{
			smpDevice.initAllSASs();
			smpDevice.initAllSMSAndSMP();
			targetDevice.initAllSASs();
			targetDevice.initAllSMSAndSMP();						
		}catch(Exception e){
			Tool.printDebugMsg("init target side data service exception ", e);
		}
		try{
			if(!devList.containsKey(smpDevice.uid))
				devList.put(new Integer(smpDevice.uid), smpDevice);
			Tool.printDebugMsg("devList "+devList);
		}
		catch(Exception ex){
			Tool.printDebugMsg("init device list exception ",ex);
		}

		if (devList != null) 
		{
			//BAT check
			ArrayList removeList = new ArrayList();
			// smpCnt is shared across all devices, so once any device has an SMP, later devices in
			// the loop are never added to checkDev.
			int smpCnt = 0;
				for (Iterator j=devList.values().iterator(); j.hasNext();)
				{
					Device srcDevice = (Device)j.next();
					if (srcDevice.uid == targetDevice.uid || (!srcDevice.isISCSI() || !srcDevice.supportISNS()))
						continue;

					for(Iterator i = BATs.iterator(); i.hasNext();)
					{
						BAT bat = (BAT)i.next();
						ArrayList smpList = srcDevice.getSMPList(bat.getBATUid());
						if (smpList.size() != 0)
						{
							smpCnt += smpList.size();
							break;	//cannot be removed, stop this device's BAT check
						}
						//search other side smp couple
						else if (smpList.size() == 0)
						{
							ArrayList dstSmpList = targetDevice.getSMPList(bat.getBATUid());
							for (Iterator p=dstSmpList.iterator(); p.hasNext();)
							{
								SMP dstsmp = (SMP)p.next();
								// A target SMP with no source SMS counts as a pair only if the
								// matching SMP on the source side also has no destination SMS.
								if (dstsmp.getSrcSMSUid() == 0)
								{
									SMP srcsmp = srcDevice.getSMPObject(dstsmp.getSMPUid());
									if (srcsmp != null && srcsmp.getDstSMSUid() == 0)
									{
										smpCnt ++;
										break;
									}
								}
							}
							if (smpCnt != 0)
								break;	//cannot be removed, stop this device's BAT check
						}
					}
					//no SMP pair found, so this device's IPs can be removed from iSNS
					if (smpCnt == 0)
						if (!checkDev.contains(srcDevice))
							checkDev.add(srcDevice);
				}

				//remove iSNS setting
				for(Iterator d = checkDev.iterator(); d.hasNext(); )
				{
					Device srcDevice = (Device)d.next();
					ArrayList dstiSNS = null;
					try{
						dstiSNS = new ArrayList(targetDevice.getPage69().getIPs(true));
					}catch(UnknownHostException e){
						Tool.printDebugMsg("checkAssignTargetISNS exception ", e);
					}
					if (dstiSNS != null)
					{
						for (Iterator ip=dstiSNS.iterator(); ip.hasNext();)
						{
							String IP = (String)ip.next();
							Vector param = srcDevice.getNetworkParameter();
							for (int p=0;p<param.size();p++)
							{
								String[] s = (String[])param.get(p);
								Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
								if (chl.isNetHost())
								{
									if (s[11].equals(IP) && !removeList.contains(s[11]))
										removeList.add(s[11]);
									// Matching is done against each IP from the target's
									// registered list, so only addresses of this source device
									// that the target actually holds end up in removeList;
									// duplicates are skipped before adding.
									if (s[14].equalsIgnoreCase(IP) && !removeList.contains(s[14]))
										removeList.add(s[14]);
									if (srcDevice.isRedundantEnabled())
									{
										if (s[17].equals(IP) && !removeList.contains(s[17]))
											removeList.add(s[17]);
										if (s[20].equalsIgnoreCase(IP) && !removeList.contains(s[20]))
											removeList.add(s[20]);
									}
								}
							}
						}
					}
				}
				for (Iterator ip=removeList.iterator(); ip.hasNext();)
				{
					String IP = (String)ip.next();
					try{
						// Each failed removal is logged and the rest of the list is still
						// attempted.
						targetDevice.setPageData(targetDevice.getPage69().getDelIPPageData(isIPv6Address(IP), IP));
						Tool.printDebugMsg("remove "+IP+" from "+Long.toHexString(targetDevice.uid).toUpperCase());
					}catch(Exception e){Tool.printDebugMsg("remove iSNS server ", e);}
				}
				//close all device connection
				for (Iterator j=devList.values().iterator(); j.hasNext();)
				{
					Device srcDevice = (Device)j.next();
					// The SMP device stays open because the caller passed it in; the other devices
					// in devList are closed.
					if (srcDevice.uid == smpDevice.uid)
						continue;
					try{srcDevice.forceClose();}
					catch(Exception ex){Tool.printDebugMsg("Device "+srcDevice.uid+" close fail ", ex);}
				}
		}
		return;
	}

	// Returns true only for text that resolves and contains ':'; a plain IPv4 address or a
	// hostname gives false, and any resolution error gives false.
	public static boolean isIPv6Address(String ip)
	{
		try{
			Inet6Address.getByName(ip);
			//58 is ':'
			if (ip.indexOf(58) != -1)
				return true;
			else
				return false;
		}
		catch(Exception e){return false;}
	}


	//--------------------------------------------
	//to check the DS limitation for snapshot
	//--------------------------------------------
	public static boolean checkSICount(ArrayList<Device> devList, Device device, long srcMediaId, int siCountPerSrc, int siCountPerPool)
	{
    	BAT bat = getBAT(devList, srcMediaId);
    	if (bat == null)
    		return false;
    	
		SAS pool = bat.getOwnSAS();
		if (pool == null)
			return false;

		//get all MEs uid in this pool
		ArrayList meList = pool.getBelongMediaExtent();
		ArrayList mgrList = new ArrayList();
		//add controllers to the mgrList
		for (Iterator i=meList.iterator(); i.hasNext();)
		{
			SASMediaExtent me = (SASMediaExtent) i.next();
			Device mgr;
			if ((mgr = getDeviceByUidForAllKind(devList, me.device.uid)) != null && !mgrList.contains(mgr))			
				mgrList.add(mgr);
			else if (mgr == null){
				Tool.printDebugMsg("Check support take SI, cannot find device: "+me.device.uid);
			}
			
			RemoteMediaExtent rDisk = getRemoteMeByAffId(devList, me.getLogicalMediaID());
			if (rDisk != null)
			{
				Device mgr1;
				if ((mgr1 = getDeviceByUidForAllKind(devList, rDisk.getDeviceUid())) != null && !mgrList.contains(mgr1))			
					mgrList.add(mgr1);
				else if (mgr1 == null){
					Tool.printDebugMsg("Check support take SI, cannot find device: "+rDisk.getDeviceUid());
				}
			}				
		}
		
		// A value of 1 means no limit known yet: the first device replaces it, later devices keep
		// the smaller one. If every device reports 1, the check below is skipped.
		int maxSIPerSrc = 1;
		int maxSIPerPool = 1;
		for (Iterator i=mgrList.iterator(); i.hasNext();)
		{
			Device dev = (Device)i.next();
			if (maxSIPerSrc == 1)
				maxSIPerSrc = dev.maxSnapshotCountPerVolume();
			else
				maxSIPerSrc = maxSIPerSrc > dev.maxSnapshotCountPerVolume()?dev.maxSnapshotCountPerVolume():maxSIPerSrc;
			if (maxSIPerPool == 1)
				maxSIPerPool = dev.maxSnapshotCountPerPool();
			else
				maxSIPerPool = maxSIPerPool > dev.maxSnapshotCountPerPool()?dev.maxSnapshotCountPerPool():maxSIPerPool;
		}
		Tool.printDebugMsg("maxSIPerSrc "+maxSIPerSrc+", maxSIPerPool "+maxSIPerPool);
		// Limits here are inclusive: with a limit of 8, a count of 8 passes and 9 fails.
		if (maxSIPerSrc != 1)
			if (siCountPerSrc > maxSIPerSrc) return false;

		if (maxSIPerPool != 1)
			if (siCountPerPool > maxSIPerPool) return false;
		
		return true;
	}

    // Returns "true" or a message key. Unlike the list version, the limit here is reached at
    // equality: with a limit of 8, 8 existing snapshots already fail. A missing BAT for srcMediaId
    // throws at getOwnSAS.
    public static String checkSICount(Device dev, long srcMediaId)
    {
    	ArrayList siList = new ArrayList(dev.dataManager.getEIObjects(23));
    	BAT bat = dev.getBATObject(srcMediaId);
    	SAS pool = bat.getOwnSAS();
    	
    	int siCountPerSrc = 0;
    	int siCountPerPool = 0;
    	int limit = 0;
    	int limitPerPool = 0; 
    	BAS ownbas;
    	int maxSIPerSrc = dev.maxSnapshotCountPerVolume();
    	int maxSIPerPool = dev.maxSnapshotCountPerPool();
    	for (Iterator i=siList.iterator(); i.hasNext();)
    	{
    		BAT si = (BAT) i.next();
    		BAT vv = si.getOwnVirtualVol();
    		ownbas = null;
    		// A snapshot counts if it is active, or was activated at some time, and belongs to a
    		// virtual snapshot BAS; per source it must also belong to the source volume.
    		if (si.isVirtualSnapshot() && (si.isActive() || si.getActActualTime() > 0)
    				&& (ownbas = si.getOwnBAS()) != null 
    				&& ownbas.isBASForVirtualSnapshot() && vv != null  
    				&& vv.getBATUid() == srcMediaId)
    		{
    			siCountPerSrc ++;
    		}
    		if (si.isVirtualSnapshot() && (si.isActive() || si.getActActualTime() > 0)
    				&& (ownbas = si.getOwnBAS()) != null 
    				&& ownbas.isBASForVirtualSnapshot() && bat != null && pool.getSASUid() == si.getSASUid())	
    		{
    			Tool.printDebugMsg("si "+si);
    			siCountPerPool ++;
    		}
    		ownbas = null;
    		if (limit == 0
    				&& vv != null && (ownbas = vv.getOwnBAS()) != null)
    		{
    			limit = ownbas.getGlobalMaxActBATCount();
    		}
    		if (limitPerPool == 0){
    			limitPerPool = dev.getMaxSnapshotImagesInAPool();	
    		}
    	}

    	// The pool limit is checked before the per-source limit, so the pool message wins when
    	// both are reached.
    	if (maxSIPerPool != 1)
    		if (siCountPerPool >= maxSIPerPool) 
    		{
    			if (dev.isESVA())
    				return "message_BATActiveCntReachThePoolLimit";
    			else
        			return "message_BATActiveCntReachTheLVLimit";
    		}
    	
    	if (maxSIPerSrc != 1)
    		if (siCountPerSrc >= maxSIPerSrc) return "message_BATActiveCntReachTheBASLimit";

    	return "true";
    }
    

    // Returns the first device's match in list order, or null if no device has the uid.
    public static BAS getBAS(ArrayList<Device> devList, long basUid)
    {
    	BAS bas = null;
    	for (Device dev:devList)
    		if ((bas = dev.getBASObject(basUid)) != null)
    			break;
		return bas;
    }

    public static BAT getBAT(ArrayList<Device> devList, long batUid)
    {
    	BAT bat = null;
    	for (Device mgr:devList)
    		if ((bat = mgr.getBATObject(batUid)) != null)
    			break;

    	return bat;
    }

    public static SAS getSAS(ArrayList<Device> devList, long sasUid)
    {
    	SAS sas = null;
    	for (Device mgr:devList)
    		if ((sas = mgr.getSASObject(sasUid)) != null)
    			break;
    	return sas;
    }
    
    //Check if all devices of the pool support data service statistics
	public static boolean isDataServiceStatisticsEISupport(ArrayList<Device> devList, SAS pool)
	{
		//get all MEs uid in this pool
		ArrayList meList = pool.getBelongMediaExtent();
		ArrayList mgrList = new ArrayList();
		//add controllers to the mgrList
		for (Iterator i=meList.iterator(); i.hasNext();)
		{
			SASMediaExtent me = (SASMediaExtent) i.next();
			Device mgr;
			// Unlike checkSICount, devices are resolved with getDeviceByUid here.
			if ((mgr = getDeviceByUid(devList, me.device.uid)) != null && !mgrList.contains(mgr))			
				mgrList.add(mgr);
			else if (mgr == null){
				Tool.printDebugMsg("Check StorageTiering, cannot find device: "+me.device.uid);
			}
			
			RemoteMediaExtent rDisk = getRemoteMeByAffId(devList, me.getLogicalMediaID());
			if (rDisk != null)
			{
				Device mgr1;
				if ((mgr1 = getDeviceByUid(devList, rDisk.getDeviceUid())) != null && !mgrList.contains(mgr1))			
					mgrList.add(mgr1);
				else if (mgr1 == null){
					Tool.printDebugMsg("Check StorageTiering, cannot find device: "+rDisk.getDeviceUid());
				}
			}				
		}
		
		for (Iterator i=mgrList.iterator(); i.hasNext();)
		{
			Device tmp = (Device)i.next();
			//if any device doesn't support DS Statistics, return false
			if (tmp != null && !tmp.isSupportDataServStatistics())
				return false;
		}
		
		return true;
	}


	public static String getSMPProgressString(ArrayList<Device> devList, SMP srcSMP)
	{
		// "--" is returned when no device holds a matching SMP that is syncing or paused; if
		// several match, the last one in devList order wins.
		String ret = "--";
		long smpUid = srcSMP.getSMPUid();
		//search both side
		for (Device dev:devList)
		{
			ArrayList smpList = new ArrayList(dev.dataManager.getEIObjects(44));
			for (Iterator i = smpList.iterator(); i.hasNext();)
			{
				SMP dsmp = (SMP)i.next();
				if (dsmp.getSMPUid() == smpUid && (dsmp.syncIsInProgress() || dsmp.syncIsPaused())){
					ret = dsmp.getSyncCompletePercentage()+" %";
				}
			}
		}
		return ret;
	}

	//recursive
	public static void deleteFile(String filepath) throws IOException{ 
		File f = new File(filepath);
		if (f.exists() && f.isDirectory()) { 
			if (f.listFiles().length == 0) {
				f.delete(); 
			} else { 
				File delFile[] = f.listFiles();
				// listFiles is called again for the count; this assumes the directory contents do
				// not change between calls.
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) { 
					if (delFile[j].isDirectory()) { 
						deleteFile(delFile[j].getAbsolutePath()); 
					} 
					delFile[j].delete(); 
				} 
			} 
		} 
		// This also deletes plain files and the emptied directory. Results of delete are ignored,
		// so a failure leaves the entry without any error.
		f.delete();
	 } 
}
