/*
 * Decides whether copy, sync-mirror and async-mirror pairs may be created for an SMP, and formats
 * the media scan schedule periods as display text. The canDo* methods combine three inputs:
 * whether the pair is remote (source SMS present plus a nonzero target and destination subsystem
 * uid), per-device license status read through getLicenseStatus(true) and dummyKeyType, and the
 * schedule list. The sync and async checks also refuse any SMP that is tied to volume copy, either
 * by its own flags or by a VOLUMECOPY schedule naming its uid. Failed license checks log their
 * inputs through Tool.printDebugMsg.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;

import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.Tool;

public class ScheduleResource {
	private Map agentListForFlush =Collections.synchronizedMap(new HashMap());
	/**
	 * Returns true when any schedule of type VOLUMECOPY lists this SMP's uid among the SMPUid
	 * entries of its AuthData_pwd array.
	 */
	public boolean hasVolCopySchedule(ArrayList scheduleServerList, SMP smp){
		try{
			for(Iterator j = scheduleServerList.iterator(); j.hasNext();){
				JSONObject sche = (JSONObject)j.next();
				long smpUid = 0;
				// This is an exact match, unlike the substring test for ASYNC in hasAsyncSchedule.
				if(sche.getString("bu_type").equals("VOLUMECOPY")){
					// AuthData_pwd holds a JSON array encoded as a string, so it is parsed again
					// before its SMPUid fields can be read.
					JSONArray AuthDataList = new JSONArray(sche.getString("AuthData_pwd"));
					for(int k=0; k<AuthDataList.length(); k++){
						JSONObject AuthDataObj = AuthDataList.getJSONObject(k);
						smpUid = Long.valueOf(AuthDataObj.getLong("SMPUid"));
						if(smpUid == smp.getSMPUid()){
							return true;
						}
					}
				}
			}	
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Like hasVolCopySchedule, but reads the schedules from the ScheduleMgr that RaidToolLib
	 * resolves for raidcmd, and matches any bu_type that contains ASYNC; returns false when no
	 * manager is found.
	 */
	public boolean hasAsyncSchedule(RaidCmd raidcmd, SMP smp){
		ScheduleMgr scheMgr = null;
		scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
		if(scheMgr != null){
			// Iterates a copy of the manager's schedule list.
			ArrayList cloneDeviceMgrList = new ArrayList(Collections.singletonList(scheMgr));
			try{
				for(Iterator i = cloneDeviceMgrList.iterator(); i.hasNext(); ){
					ScheduleMgr mgr = (ScheduleMgr)i.next();
					// The schedules are iterated over a fresh ArrayList, so the loop does not walk
					// the manager's own list directly.
					for(Iterator j = new ArrayList(mgr.getSchedules()).iterator(); j.hasNext();){
						JSONObject sche = (JSONObject)j.next();
						long smpUid = 0;
						// Substring match: any bu_type that contains ASYNC counts.
						if(sche.getString("bu_type").indexOf("ASYNC")!=-1){
							JSONArray AuthDataList = new JSONArray(sche.getString("AuthData_pwd"));
							for(int k=0; k<AuthDataList.length(); k++){
								JSONObject AuthDataObj = AuthDataList.getJSONObject(k);
								smpUid = Long.valueOf(AuthDataObj.getLong("SMPUid"));
								if(smpUid == smp.getSMPUid()){
									return true;
								}
							}
						}
					}
				}			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * A remote pair needs a remote sync or async license on mgr; a local pair needs the copy
	 * license on the device that owns the source media.
	 */
	public boolean canDoCopyFunction(Device mgr, ArrayList<Device> devList, SMP smp){
		boolean isRemotePair = false, supportCoppy = false, supportRemoteCopy = false;
		// All three parts must hold for a pair to be treated as remote; a missing source SMS makes
		// it local.
		isRemotePair = ((smp.sourceSMS != null) &&( getTargetUid(devList, smp) != 0) && (smp.getDstSMSSubsytemUid() != 0));
		supportCoppy = ((mgr != null) && (smp.sourceSMS != null) && isSupportCopyFunction(devList, smp.sourceSMS.getAffLogicalMediaId()));
		supportRemoteCopy = ((mgr != null) && (isSupportRemoteSyncFunction(mgr) || isSupportRemoteAsyncFunction(mgr)));

		// All three flags are computed first, but a volume mirror is refused whatever they hold.
		if(smp.isVolumeMirror()) return false;
		if(isRemotePair){
			if(supportRemoteCopy) return true;
		}else{
			if(supportCoppy) return true;
		}
		return false;
	}
	/**
	 * Resolves the remote device uid for the pair, preferring a device found by search over the
	 * SMP's own destination subsystem uid.
	 */
	private long getTargetUid(ArrayList<Device> devList, SMP smp){
		long ret = 0;
		int destUidByAttr = getRemoteSubsystemUid(smp);
		int destUidBySearch = 0;
		ArrayList cloneDeviceMgrList = devList;
		Device mgr = null, dev = null;
		if(smp.getSrcSMS()!=null){
			search:
			for(Iterator j = cloneDeviceMgrList.iterator(); j.hasNext(); ){
				mgr = (Device)j.next();
				dev = mgr;
				// Scans each device's SMP objects, kind 32 from its data manager, for the same SMP
				// uid as seen from the side with no source SMS.
				ArrayList smpList =new ArrayList(dev.dataManager.getEIObjects(32));
				for(Iterator i = smpList.iterator(); i.hasNext(); ){
					SMP pair = (SMP)i.next();
					if(pair.getSrcSMSUid() == 0 && pair.getSMPUid() == smp.getSMPUid()){
						destUidBySearch = pair.device.uid;
						// The labelled break leaves both loops on the first match, so later
						// devices are not searched.
						break search;
					}
				}
			}
		}
		// Example: attribute 7 and search 0 gives 7; attribute 7 and search 9 gives 9; when both
		// are 0 the result is 0, which the callers treat as not remote.
		if((destUidByAttr == destUidBySearch) || (destUidBySearch == 0)){
			ret = destUidByAttr;
		}else{
			ret = destUidBySearch;
		}
		return ret;
	}
	public int getRemoteSubsystemUid(SMP smp){
		int uid = 0;
		uid = smp.getDstSMSSubsytemUid();
		return uid;
	}
	/**
	 * Looks up the BAT holding srcMediaId, then the device owning that BAT, and checks the copy
	 * license on that device.
	 */
	private boolean isSupportCopyFunction(ArrayList<Device> devList, long srcMediaId){
		BAT bat = QuickFunc.getBAT(devList, srcMediaId);
		Device mgr = null;
		if(bat != null){
			mgr = QuickFunc.getDeviceByUidForAllKind(devList, bat.device.uid);
			if(mgr != null){
				int[][] status = mgr.getLicenseStatus(true);
				// dummyKeyType must be 1 to 4, row 3 of the status must show a count above 0, and
				// its second value must be neither 65535 nor 65534.
				if(( (mgr.dummyKeyType == 1) || ((mgr.dummyKeyType >= 2) && (mgr.dummyKeyType <= 4))) && 
					(status[3][0] > 0) && 
					(status[3][1] != 65535) && (status [3][1] != 65534))
				return true;
				else
				Tool.printDebugMsg("Device:" + mgr.uid + ", support Copy " + status[3][0] + ", expire " + status[3][1]);
			}
		}
		return false;
	}
	/**
	 * Unlike the copy check, this reads row 1 of the status, allows dummyKeyType up to 5, and also
	 * needs remote sync support and media extent access.
	 */
	private boolean isSupportRemoteSyncFunction(Device mgr){
		int[][] status = mgr.getLicenseStatus(true);
		int[] remoteReplicationStatus = status[1];

		if(
			((mgr.dummyKeyType == 1) || ((mgr.dummyKeyType >= 2) && (mgr.dummyKeyType <= 5))) &&
			mgr.isRemoteSyncSupport() &&
			mgr.supportMediaExtentAccess &&
			(remoteReplicationStatus[1] != 65535) &&
			(remoteReplicationStatus[1] != 65534)){
			return true;
		}else{
			Tool.printDebugMsg("Device:" + mgr.uid + ", support RemoteSync " + mgr.isRemoteSyncSupport()+ ", expire " + remoteReplicationStatus[1]);
			return false;
		}
	}
	/**
	 * Same test as isSupportRemoteSyncFunction, but it requires remote async support instead of
	 * remote sync.
	 */
	private boolean isSupportRemoteAsyncFunction(Device mgr){
		int[][] status = mgr.getLicenseStatus(true);
		int[] remoteReplicationStatus = status[1];

		if(
			((mgr.dummyKeyType == 1) || ((mgr.dummyKeyType >= 2) && (mgr.dummyKeyType <= 5))) &&
			mgr.isRemoteAsyncSupport()&&
			mgr.supportMediaExtentAccess &&
			(remoteReplicationStatus[1] != 65535) &&
			(remoteReplicationStatus[1] != 65534)){
			return true;
		}else{
			Tool.printDebugMsg("Device:" + mgr.uid + ", support RemoteAsync " + mgr.isRemoteAsyncSupport() +", expire " + remoteReplicationStatus[1]);
			return false;
		}
	}
	/**
	 * Returns a JSON array string that starts with "Execution Once" and adds one label for each
	 * schedule value from index 5 onward; if reading the values throws, the array as built so far
	 * is returned.
	 */
	public String getPeriod(Device dev){
		JSONArray obj = new JSONArray();
		int[] rv = null;
		int val = 0;
		String str = "";
		try
		{
			rv = dev.getMediaScanScheduleValueList();
			obj.put("Execution Once");
			// Entries before index 5 are skipped and produce no labels.
			for(int i=5;i<rv.length;i++)
			{
				// Each value takes the largest unit that divides it exactly: 172800 is not a
				// multiple of 604800 but is of 86400, giving "2 Days"; 5400 is not a whole number
				// of hours, so it becomes "90 Minutes".
				if((rv[i]%(60*60*24*7))==0)
				{
					if(rv[i] == 60*60*24*7)
						obj.put("1 Week");
					else
						obj.put((rv[i]/(60*60*24*7))+" Weeks");
				}
				else if((rv[i]%(60*60*24))==0)
				{
					if(rv[i] == 60*60*24)
						obj.put("1 Day");
					else
						obj.put((rv[i]/(60*60*24))+" Days");
				}
				else if((rv[i]%(60*60))==0)
				{
					if(rv[i] == 60*60)
						obj.put("1 Hour");
					else
						obj.put((rv[i]/(60*60))+" Hours");
				}
				else if((rv[i]%(60))==0)
				{
					if(rv[i] == 60)
						obj.put("1 Minute");
					else
						obj.put((rv[i]/60)+" Minutes");
				}
				else
				{
					if(rv[i] == 1)
						obj.put("1 Second");
					else
						obj.put(rv[i]+" Seconds");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Refuses pairs tied to volume copy, then allows a remote pair when mgr has the remote sync
	 * license and a local pair when the source media's device has the license from
	 * isSupportMirrorFunction.
	 */
	public boolean canDoSyncFunction(Device mgr, ArrayList<Device> devList, ArrayList scheduleServerList, SMP smp){
		boolean isRemotePair = false, supportRemoteSync = false, supportMirror = false;
		
		isRemotePair = ((smp.sourceSMS != null) &&( getTargetUid(devList, smp) != 0) && (smp.getDstSMSSubsytemUid() != 0));
		supportRemoteSync = ((mgr != null) && isSupportRemoteSyncFunction(mgr));
		supportMirror = ((mgr != null) && (smp.sourceSMS != null) && isSupportMirrorFunction(devList, smp.sourceSMS.getAffLogicalMediaId()));
		
		// A volume-copy SMP missing either end, or having a zero uid at either end, is refused
		// here.
		if(smp.isVolumeCopy() && ((smp.getSrcSMS() == null) || (smp.getSrcSMSUid() == 0) || (smp.getDestSMS()==null) || (smp.getDstSMSUid() == 0)))
		{
			return false;
		}
		// Any other link to volume copy also refuses sync: the SMP's own flag, a virtual pair
		// attribute starting with VolCopy, or a VOLUMECOPY schedule for its uid.
		if((smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy") || hasVolCopySchedule(scheduleServerList, smp))){
			return false;
		}
		if(isRemotePair){
			if(supportRemoteSync) return true;
		}else{
			if(supportMirror) return true;
		}
		return false;
	}
	/**
	 * Same lookup and row-3 test as isSupportCopyFunction, except that dummyKeyType may also be 5.
	 */
	private boolean isSupportMirrorFunction(ArrayList<Device> devList, long srcMediaId){
		BAT bat = QuickFunc.getBAT(devList, srcMediaId);
		Device mgr = null;
		if(bat != null){
			mgr = QuickFunc.getDeviceByUidForAllKind(devList, bat.device.uid);
			if(mgr != null){
				int[][] status = mgr.getLicenseStatus(true);
				
				if(( (mgr.dummyKeyType == 1) || ((mgr.dummyKeyType >= 2) && (mgr.dummyKeyType <= 5))) && 
						(status[3][0] > 0) && 
						(status[3][1] != 65535) && (status [3][1] != 65534))
					return true;
				else
				Tool.printDebugMsg("Device:" + mgr.uid + ", support Mirror " + status[3][0] + ", expire " + status[3][1]);
			}
		}
		return false;
	}
	// Checks whether an asynchronous pair can be done for the given SMP
	public boolean canDoAsyncFunction(Device mgr, ArrayList<Device> devList, ArrayList scheduleServerList, SMP smp){
		
		// Follows canDoSyncFunction step for step, but the remote branch needs the remote async
		// license instead of the remote sync one.
		boolean isRemotePair = false, supportRemoteAsync = false, supportMirror = false;
		isRemotePair = ((smp.sourceSMS != null) &&( getTargetUid(devList, smp) != 0) && (smp.getDstSMSSubsytemUid() != 0));
		supportRemoteAsync = ((mgr != null) && isSupportRemoteAsyncFunction(mgr));
		supportMirror = ((mgr != null) && (smp.sourceSMS != null) && isSupportMirrorFunction(devList, smp.sourceSMS.getAffLogicalMediaId()));
		
		if(smp.isVolumeCopy() && ((smp.getSrcSMS() == null) || (smp.getSrcSMSUid() == 0) || (smp.getDestSMS()==null) || (smp.getDstSMSUid() == 0)))
		{
			return false;
		}
		if((smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy") || hasVolCopySchedule(scheduleServerList, smp))){
			return false;
		}
		if(isRemotePair){
			if(supportRemoteAsync) return true;
		}else{
			if(supportMirror) return true;
		}
		return false;
	}
}
