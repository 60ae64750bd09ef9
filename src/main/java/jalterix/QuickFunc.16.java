package jalterix;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.AgentChkRemoteLinkEntry;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import jalterix.snapshot.SnapshotVolInfo;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;
import tool.Tool;

public class QuickFunc {
    /**
     * Flushes and locks the given snapshot source volumes. Returns a Vector of [Long status,
     * byte[] locked volumes or null, String message key]; status is -1 only for a reported failure
     * on a mapped volume.
     */
    public static Vector lockMultiVolume(Agent agent, ArrayList<SnapshotVolInfo> infos) {
        byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(agent);
		boolean verbose = false;
		for(SnapshotVolInfo ssinfo:infos) {
		    BAT bat=ssinfo.getVv();
			if(bat == null) {
				// Without a virtual volume, the BAT is looked up by a 64-bit key with the
				// partition tag in the upper 32 bits and the ldid in the lower 32, e.g. tag 2 and
				// ldid 5 give 0x0000000200000005.
				bat = ssinfo.getDev().getBATObject((long)ssinfo.getPartTag()<<32|ssinfo.getLdid());
			}
			// Errors are reported to the caller only when at least one source volume is mapped;
			// otherwise failures are only logged and ret stays 0.
			verbose |= bat.isMapped();
		}
		try {
			Tool.printDebugMsg("Flush source volume....");

			// With an empty list nothing is locked, retVol stays null, and the
			// "flushFailSpecifyVolRawDisk" message is returned with status 0.
			if(infos.size()>0){
				
				//without a volume name, lock by BAS/MediaMount
				if(infos.get(0).getVolName()==null){
					// Only entries whose basId resolves to a BAS or an SMS on their device are
					// passed on; the others are dropped silently.
					ArrayList<SnapshotVolInfo> newInfos = new ArrayList<SnapshotVolInfo>();
					for(SnapshotVolInfo ssinfo:infos) {
						if(ssinfo.getDev().getBASObject(ssinfo.getBasId()) !=null 
								|| ssinfo.getDev().getSMSObject(ssinfo.getBasId()) !=null){
							newInfos.add(ssinfo);
						}
					}	
					retVol = snap_cmd.lockMultiHostLunByBAS(newInfos);
				}
				else
                {
                    retVol = snap_cmd.lockMultiVols(infos);
                }
				
			}
			
			if(retVol==null){
				retStr = "IP: "+agent.ip+", "+"message_flushFailSpecifyVolRawDisk";  
			}
		} catch (SnapshotException sEx) {
			Tool.printDebugMsg("Flush failed ", sEx);
			if(verbose)
			{
				// Statuses other than these four leave retStr empty, although ret is still set to
				// -1.
				if(sEx.status == 65534)
					retStr = "IP: "+agent.ip+" "+
						"message_flush_filterError";			
				else if(sEx.status == 65533)
					retStr = "IP: "+agent.ip+" "+
						"configSnapshot_flushFail";	
				else if(sEx.status == 65532)
					retStr = "IP: "+agent.ip+" "+
						"configSnapshot_fsLocked";	
				else if(sEx.status == 65531)
					retStr = "IP: "+agent.ip+" "+
							"configSnapshot_flushTimeout";					
				ret = -1;	
			}
		} catch (DBFlushException ex) {
			Tool.printDebugMsg("Flush failed ", ex);
			if(verbose)
			{
				retStr = ex.getErrorStr();
				ret = -1;
			}
		} catch (Exception ex) {
			Tool.printDebugMsg("lockVolume ", ex);
			if(ex instanceof AgentException) {
				if(verbose)
				{
					retStr = "configSnapshot_flushFail";
					ret = -1;	
				}
			} else {
                // Any other exception is treated as an unmounted source volume, and the lock
                // result is discarded.
                retVol = null;
                if(verbose) {
                    retStr = "message_sourceVolNotMounted";
                }
            }
		}
        
		Vector<Object> v = new Vector<>();
		v.add(Long.valueOf(ret));
		v.add(retVol);
		v.add(retStr);
		return v;
    }

    /*
     * Dummy assign the target device's host channel IPs on the source device
     * */
    public static void doDummyAssign(Device sourceDev, Device targetDev)throws AgentException {
        // Addresses that cannot be converted are skipped, so the count passed below can be smaller
        // than the number of channels.
        Vector<String> targetHostChlIPs = new Vector<>();
        byte[][] hostChlIps = targetDev.getHostChlIpAddress();
        if(hostChlIps.length == 0) {
        	return;
        }
        for (byte[] ipArr : hostChlIps) {
            try {
                targetHostChlIPs.add(Tool.getIPStringV6Compatible(ipArr));
            } catch (UnknownHostException ignored) {
            }
        }
        // The same assignment is sent twice, differing only in the last flag, and both calls are
        // needed.
        sourceDev.getAgent().setDummyAssignByIPs(sourceDev.deviceID, true, targetHostChlIPs.size(), targetHostChlIPs, true);
        sourceDev.getAgent().setDummyAssignByIPs(sourceDev.deviceID, true, targetHostChlIPs.size(), targetHostChlIPs, false);
    }

    /*
     * The ways of checkRemoteLinkStatus are divided in two parts, One part is commands, the other part is polling the return value of the commands.
     * We choose the combination for application's behavior: (start command)poll...(start command)cancel(abort).
     */
    public static int gChkRemotePkgAmount = -1;
    public static int gChkRemoteTargetIndex = -1;
    public static long gChkRemoteTargetID = -1;
    static int gSerialMP2P = 0; //serial for Mirror Path to peer
    static int gSerialMP2S = 0; //serial for Mirror Path to spare
    static int gSerialSP2S = 0; //serial for Rep Path to spare
    /**
     * Starts the remote link tests, waits, then queries once. Serials are kept in the static
     * fields so that the poll-only and abort-only methods can reach the same tests later. The
     * forward direction runs peer and spare tests from the source; the reverse direction runs a
     * single test from the target.
     */
    public static ArrayList<AgentChkRemoteLinkEntry> getRemoteChlPathDiagnostic(Device sourceDev, Device targetDev, int testPacketAmount, boolean isReverseRequest) throws AgentException, EIException {
    	Agent sourceAgent = sourceDev.getAgent();
        Agent targetAgent = targetDev.getAgent();
        //doDummyAssign in TGT site if iSCSI chip in both sites
        if (sourceDev.isISCSI() && targetDev.isISCSI()) {
			// Each side is given the other's host channel IPs; the 8 s pause gives the assignment
			// time to take effect before testing.
			doDummyAssign(sourceDev, targetDev);
            doDummyAssign(targetDev, sourceDev);
			try {
				Thread.sleep(8000);
			} catch(Exception fx) {}
        }
        int serialP2P = 0;
        int serialP2S = 0;
        gChkRemotePkgAmount = testPacketAmount;
        if(!isReverseRequest) {
            //abort previous remote link first
   			int queryId = 0;
            if(gSerialMP2P > 0 || gSerialMP2S > 0) {
				// Aborts any test still running from an earlier call before new serials replace
				// the old ones.
				sourceAgent.checkRemoteLinkStatus_abort(sourceDev.deviceID, queryId, true);
            }
            //send remote link test command
            gSerialMP2P = sourceAgent.checkRemoteLinkStatus_new(sourceDev.deviceID, targetDev.deviceID, 60, testPacketAmount,(testPacketAmount > 5 ? 5 : testPacketAmount),true, false, true);
            serialP2P = gSerialMP2P;
            gSerialMP2S = sourceAgent.checkRemoteLinkStatus_new(sourceDev.deviceID, targetDev.deviceID, 60, testPacketAmount, (testPacketAmount > 5 ? 5 : testPacketAmount), false, false, true);
            serialP2S = gSerialMP2S;
        } else {
            //abort previous remote link first
			int localIndex = 0;
            if(gSerialSP2S > 0) {
                targetAgent.checkRemoteLinkStatus_abort(targetDev.deviceID, localIndex, true);
            }
			//send remote link test command
			gSerialSP2S = targetAgent.checkRemoteLinkStatus_new(targetDev.deviceID, sourceDev.deviceID, 60, 
					testPacketAmount, (testPacketAmount > 5 ? 5 : testPacketAmount), false, false, true);
			serialP2S = gSerialSP2S;
		}        	
        //poll the report
        Agent.remoteLinkStatusReturn retP2P = null;
        Agent.remoteLinkStatusReturn retP2S = null;
        
        // A 5 s wait before the first query, taken only when some test was started.
        if(serialP2P != 0 || serialP2S != 0)
        {
            try {
                Thread.sleep(5000);
            } catch(Exception fx) {}
        }
        
        //query the report
        if(serialP2P != 0) {
            retP2P = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, serialP2P, true);
        }
        //query the report
        if(!isReverseRequest){
            if(serialP2S != 0) {
                //query the report
                retP2S = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, serialP2S, true);
            }
        } else {
            //query the report
    		if(serialP2S != 0) {
        		retP2S = targetAgent.checkRemoteLinkStatus_query(targetDev.deviceID, serialP2S, true);
    		}
        }

        // Peer results come before spare results; an empty list means no report came back.
        ArrayList<AgentChkRemoteLinkEntry> ret = new ArrayList<>();
        if(retP2P != null && retP2P.getReportEntrys().size() > 0) {
            ret.addAll(retP2P.getReportEntrys());
        }
		if(retP2S != null && retP2S.getReportEntrys().size() > 0) {
			ret.addAll(retP2S.getReportEntrys());
		}
		
		return ret;
    }
    
    /**
     * Queries only the tests started by the last getRemoteChlPathDiagnostic call in the same
     * direction; it returns an empty list if none are recorded.
     */
    public static ArrayList<AgentChkRemoteLinkEntry> getRemoteChlPathDiagnosticPollOnly(Device sourceDev, Device targetDev, boolean isReverseRequest) throws AgentException, EIException {
        ArrayList<AgentChkRemoteLinkEntry> ret = new ArrayList<>();
        Agent sourceAgent = sourceDev.getAgent();
        Agent targetAgent = targetDev.getAgent();
        
        if(!isReverseRequest){
            if(gSerialMP2P != 0) {
                //query the report
                Agent.remoteLinkStatusReturn retMP2P = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, gSerialMP2P, true);
                if(retMP2P != null && retMP2P.getReportEntrys().size() > 0) {
                    ret.addAll(retMP2P.getReportEntrys());
                }
            }
            if(gSerialMP2S != 0) {
                //query the report
                Agent.remoteLinkStatusReturn retMP2S = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, gSerialMP2S, true);
                if(retMP2S != null && retMP2S.getReportEntrys().size() > 0) {
                    ret.addAll(retMP2S.getReportEntrys());
                }
            }
        }
        else{
            if(gSerialSP2S != 0) {
                //query the report
                Agent.remoteLinkStatusReturn retSP2S = targetAgent.checkRemoteLinkStatus_query(targetDev.deviceID, gSerialSP2S, true);
                if(retSP2S != null && retSP2S.getReportEntrys().size() > 0) {
                    ret.addAll(retSP2S.getReportEntrys());
                }
            }
        }
        return ret;
    }
    
    /**
     * Serials are reset so that later polls skip the aborted tests. The forward abort passes index
     * 0, while the reverse abort passes the stored serial.
     */
    public static void getRemoteChlPathDiagnosticAbortOnly(Device sourceDev, Device targetDev, boolean isReverseRequest) throws AgentException, EIException{
        Agent sourceAgent = sourceDev.getAgent();
        Agent targetAgent = targetDev.getAgent();
        
        if(!isReverseRequest){
            if(gSerialMP2P != 0 || gSerialMP2S != 0) {
				int localIndex = 0;
				sourceAgent.checkRemoteLinkStatus_abort(sourceDev.deviceID, localIndex, true);
                gSerialMP2P = 0;
                gSerialMP2S = 0;
            }   
        }
        else{
            if(gSerialSP2S != 0) {
				targetAgent.checkRemoteLinkStatus_abort(targetDev.deviceID, gSerialSP2S, true);
                gSerialSP2S = 0;
            }
        }
    }
    
    /**
     * Probes support by querying serial 65535; any AgentException is taken to mean the device does
     * not support this, while an EIException still propagates.
     */
    public static boolean getRemoteChlPathDiagnosticSupportOnly(Device sourceDev)throws EIException{
        Agent sourceAgent = sourceDev.getAgent();
        try {
        	sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, 65535, true);
            return true;
        } catch(AgentException ax) {
            //the device does not support check remote link
        } 
        return false;
    }
	
    public static final long specMinFreeSpaceReserve = 4096;

    /**
     * Returns logical drives of type 12 that no type-33 pool uses as a media extent. Only the
     * first drive with a matching ID is removed per extent.
     */
    public static ArrayList<LogicalDrive> getAllIsolatedPoolElement(ArrayList<Device> devs) {
        ArrayList<LogicalDrive> ret = new ArrayList<>();
        for (Device dev : devs) {
            ret.addAll(dev.dataManager.getEIObjects(12));
        }
        for (Device dev : devs) {
            ArrayList<SAS> poolList = new ArrayList<>(dev.dataManager.getEIObjects(33));
            for (SAS pool : poolList) {
                if (pool != null) {
                    ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
                    for (SASMediaExtent me : meList) {
                        for (LogicalDrive ld : ret) {
                            if (ld.getLogicalDriveID() == me.getLdLvId()) {
                                ret.remove(ld);
                                break;
                            }
                                }
                            }
                        }
                    }
                }
                return ret;
            }

    /**
     * Collects ESVA pools that have at least one media extent backed by a logical drive on tardev;
     * each pool is added at most once per device.
     */
    public static ArrayList<SAS> getInvolvedPools(Device tardev, ArrayList<Device> devList) {
        ArrayList<SAS> invPools = new ArrayList<>();
        for (Device dev : devList) {
            if (dev.isESVA()) {
                ArrayList<SAS> poolList = dev.dataManager.getEIObjects(33);
                for (SAS pool : poolList) {
                    for (SASMediaExtent me : pool.getBelongMediaExtent()) {
                        if (tardev.getLDObject(me.getLdLvId()) != null)
                        {
                            invPools.add(pool);
                            break;
                        }
                    }
                }
            }
        }
        return invPools;
    }

    /**
     * Returns a message key explaining why the pool cannot be shut down, or null if it can. A
     * source side blocks when its pair is unsynced or syncing; a destination side blocks only
     * while syncing. Pairs with a zero SMS uid on either side are ignored.
     */
    public static String canShutdownPool(ArrayList<Device> devs, SAS pool) {
        if (pool.isPoolInMigration()) return "dialog_customizeDevShutdown_poolMigrating";
        ArrayList<BAT> vvList = pool.getBelongVirtualVol();
        for (BAT vv : vvList) {
            for (Device dev : devs) {
                boolean warn = false;
                ArrayList<SMP> pairs = new ArrayList<>(dev.dataManager.getEIObjects(32));
                for (SMP smp : pairs) {
                    if (smp.getSrcSMSUid() == 0 || smp.getDstSMSUid() == 0) continue;

                    if (smp.getSrcSMS() != null && smp.getSrcSMS().getAffLogicalMediaId() == vv.getBATUid())  // left group of this pair
                    {
                        if (!smp.syncComplete() || smp.syncIsInProgress()) {
                            warn = true;
                            break;
                        }
                    }
                    if (smp.getDestSMS() != null && smp.getDestSMS().getAffLogicalMediaId() == vv.getBATUid())  // right group of this pair
                    {
                        if (smp.syncIsInProgress()) {
                            warn = true;
                            break;
                        }
                    }
                }
                if (warn) return "dialog_customizeDevShutdown_pairNotSyncComplete";
            }
        }
        ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
        for (SASMediaExtent realSASMediaExtent : meList) {
            // An online extent with create/delete state 0 that is less than 100% complete and does
            // not have op status 1 counts as still migrating.
            if (realSASMediaExtent != null && realSASMediaExtent.isOnline() && realSASMediaExtent.getCreateDeleteState() ==
                    0 && realSASMediaExtent.getCompletePercentage() < 100
                    && realSASMediaExtent.getOpStatus() != 1) {
                return "dialog_customizeDevShutdown_poolMigrating";
            }
        }
        return null;
    }

    public static Device getDeviceByUidForAllKind(ArrayList<Device> devList, int uid) {
        Device ret = null;
        for (Device dev : devList) {
            if (dev != null)
            {
                if (dev.uid == uid) {
                    ret = dev;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Unlike getDeviceByUidForAllKind, this keeps scanning and returns the last match. It rewrites
     * key[0] in the caller's array, and a non-numeric uid throws.
     */
    public static Device getDeviceByKeyForAllKind(ArrayList<Device> devList, String[] key) {
        Device ret = null;
        for (Device dev : devList) {
            String ip = dev.getAgent().ip;
            if (ip == null) ip = dev.getOutBandV4IP();
            if ("".equals(key[0])) key[0] = "0"; //treat an empty uid as 0
            if (key.length >= 2) {
                if (dev.uid == Integer.valueOf(key[0]).intValue() && ip.equals(key[1]))
                    ret = dev;
            }
        }
        return ret;
    }

    public static Device getDeviceByUid(ArrayList<Device> devList, int uid) {
        Device ret = null;
        for (Device dev : devList) {
            if (dev != null && dev.uid == uid) {
                ret = dev;
                break;
            }
        }
        return ret;
    }

    /**
     * Only ESVA devices match; a device whose lookup throws is skipped after its stack trace is
     * printed. The last match wins.
     */
    public static Device getDeviceByKey(ArrayList<Device> devList, String[] key) {
        Device ret = null;
        for (Device dev : devList) {
            try {
                String ip = dev.getAgent().ip;
                if (ip == null) ip = dev.getOutBandV4IP();
                if (dev.isESVA() && key.length >= 2) {
                    if (dev.uid == Integer.valueOf(key[0]).intValue() && ip.equals(key[1]))
                        ret = dev;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
	
	/**
	 * Only unit types 3 and 4 are considered. An enclosureID of -1 selects the RAID unit; the
	 * first matching unit in key-set order is returned.
	 */
	public static SAFTEUnit getSafteUnit(Device device, int enclosureID)
	{
		if(device == null)
		{
			return null;
		}
		ArrayList<SAFTEUnit> units= new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
		for(SAFTEUnit unit:units)
		{
			if(unit.typeCode==3||unit.typeCode==4)
			{	
				if(device.isRaidSafteUnit(unit) && enclosureID == -1) 
				{
					return unit;
				}
				else if(unit.enclosureID ==enclosureID)
				{
					return unit;
				}
			}
		}	
		return null;
	}
	
	public static SMS getSMS(ArrayList<Device> devList, long batUid){
		SMS sms = null;		
		for(Device device : devList){
			sms = device.getSMSByBATUid(batUid);
			if(sms !=null){
				break;
			}
			
		}
		return sms;		
	}

    /**
     * A pool counts as migrating if it reports migration itself or has any tier waiting to be
     * migrated.
     */
    public static boolean isPoolInMigration(SAS sas){
        if (sas ==null) return false;
        if((sas.isPoolInMigration() || isAtLeastOneMediaExtentToBeMigrated(sas)) ){
            return true;
        }
        return false;
    }
    
    public static boolean isAtLeastOneMediaExtentToBeMigrated(SAS pool){
        if(pool ==null){
            return false;
        }
            Vector tierVec = pool.getTierToBeMigrated();
            if(tierVec==null)
            {
                return false;
            }
            if(tierVec.size() == 0)
            {
                return false;
            }    
            return true;
    }
    
	/**
	 * Matches the destination side before the source side and returns the first pair found across
	 * all devices.
	 */
	public static SMP getSMPObjectByTargetVolUid(ArrayList<Device> devList, long targetVolUid){
		for(Device dev: devList){
			ArrayList<SMP> smpList = new ArrayList<SMP>(dev.dataManager.getEIObjects(32));
			for(SMP smp:smpList){
				SMS dstSMS = null;
				SMS srcSMS= null;
				if((dstSMS = smp.getDestSMS()) != null){
					if(dstSMS.getAffLogicalMediaId() == targetVolUid){
						return  smp;
					}
				}
				if((srcSMS = smp.getSrcSMS()) != null){
					if(srcSMS.getAffLogicalMediaId() == targetVolUid){
						return  smp;
					}
				}
			}
		}
		return null;        
	}
	
	public static SMP getSMPObjectByDeviceUid(ArrayList<Device> devList, int devicUid, long SMPUid){
		SMP smp = null;
		for(Device dev: devList){
			if(dev.uid == devicUid){
				if((smp = dev.getSMPObject(SMPUid)) != null){
					return smp;
				}
			}
		}
		return null;
	}
	
	public static boolean isStorageTieringEISupport(Device device)
    {   
		if(device == null){
			return false;
		}
		return device.supportTiering();
    }
	
	public static boolean isDeviceMigrationInProgress(Device dev){
		ArrayList<SAS> sasList = new ArrayList<SAS>(dev.dataManager.getEIObjects(20));
		for(SAS sas : sasList){
			if(QuickFunc.isPoolInMigration(sas)){
				return true;
			}
		}
		return false;
	}
	
	public static RemoteMediaExtent getRemoteMeByAffId(ArrayList<Device> devList, long AffId){
		RemoteMediaExtent ret = null;
		for(Device dev : devList){
			if((ret = dev.getRemoteMeByAffId(AffId)) != null){
				return ret;
			}
		}
		return null;		
	}
    /**
     * Requires dummyKeyType 2 to 4, snapshot support and a positive product level. After that, the
     * snapshot info must have a positive first value and a second value other than 65535 or 65534.
     */
    public static boolean canCreateSI(Device device)
    {
        boolean ret = true;
        if(!((device.dummyKeyType >= 2 && device.dummyKeyType <= 4) &&
                device.supportSnapshot && device.getSnapshotProductLevel() > 0))  //check if support SI
        {
            ret = false;
        }
        else
        {
            int [] siStatus = device.getSnapshotInfo();
            if(siStatus[0] <= 0||siStatus[1] == 65535
                    ||siStatus[1] == 65534)
            {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Check pool threshold before modify pool threshold
     * @param obj Object may be SAS, BAT, BAS, SMS or SMP
     * @return boolean true ::object have own threshold; false :object have no threshold, please
     * publish threshold immediately
     */
    public static boolean isOwnPoolWithThreshold(Object obj)
    {
        boolean ret = true;
        if(obj ==null)
        {
            return ret;
        }
        SAS sas =null;
        if(obj instanceof SAS)
        {
            sas = (SAS)obj;
        }
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof BAS)
        {
            BAS bas =(BAS)obj;
            sas = bas.getOwnSAS();
        }
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof SMS)
        {
            SMS sms =(SMS)obj;
            sas = sms.getOwnSAS();
        }
        if(obj instanceof SMP)
        {
            SMP smp =(SMP)obj;
            sas = smp.getOwnSAS();
        }
        if(sas !=null)
        {
            // Caches the fetched threshold on the pool itself, so a missing threshold or one with
            // no levels makes this return false.
            sas.spaceThres = sas.getThreshold();
            if( sas.spaceThres ==null)
            {
                ret =false;
            }
            else if(sas.spaceThres.levType.length ==0)
            {
                ret= false;
            }
        }
        return ret;
    }

    /**
     * Create pool threshold immediately
     * @param obj Object may be SAS, BAT, BAS, SMS or SMP
     * @return boolean true  ::publish pool threshold success  false :publish pool threshold failure
     */
    public static boolean createDefaultThreshold(Object obj)
    {
        boolean ret =false;
        if(obj ==null)
        {
            return ret;
        }
        SAS sas =null;
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof BAS)
        {
            BAS bas =(BAS)obj;
            sas = bas.getOwnSAS();
        }
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof SMS)
        {
            SMS sms =(SMS)obj;
            sas = sms.getOwnSAS();
        }
        if(obj instanceof SMP)
        {
            SMP smp =(SMP)obj;
            sas = smp.getOwnSAS();
        }
        if(obj instanceof SAS)
        {
            sas = (SAS) obj;
        }
        try
        {
            new SpaceThresholdDes(9);
            // The first level sits one above the current usage, clamped to 70 to 99: 40% used
            // gives 70, 85% gives 86, and 99% gives 99. Fixed levels of type 3 follow at 95 to 99.
            int levValue =sas.getPoolUsedPercentage(true);
            levValue++;
            if(levValue< 70)
            {
                levValue =70;
            }
            else if(levValue >99)
            {
                levValue =99;
            }
            setSASThreshold(sas,1,0,levValue,1);
            setSASThreshold(sas,1,0,95,3);
            setSASThreshold(sas,1,0,96,3);
            setSASThreshold(sas,1,0,97,3);
            setSASThreshold(sas,1,0,98,3);
            setSASThreshold(sas,1,0,99,3);
            ret =true;
        }
        catch (Exception e)
        {
            ret =false;
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
        return ret;
    }

}
