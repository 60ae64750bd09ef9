/*
 * Static helpers that drive a storage device's virtual objects through the Device API: mirror
 * pairs (SMP) and their SMS endpoints, BAS/BAT containers, SAS pools, and media extents shared
 * between devices. Many operations issue a request on a Device or object, then loop, sleeping and
 * refreshing that object until a state value changes or a time budget runs out, so callers can
 * block for seconds or minutes. Methods that take a RaidCmd return the status built by
 * RaidToolLib's Successful, Fail, InvalidTarget or invalidStatus helpers; the others return
 * numeric codes, objects or null. Cross-device lookups walk RaidToolLib's device pool in index
 * order and return the first match.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.threads.PoolJobs;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotException;

import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

/**
 * Holds no instance state: every method is static and the only field is the scan timeout constant.
 */
public class RaidToolLibVirtual {
	
	/**
	 * Scan timeout in seconds. unassignVV polls for SCAN_TIME_OUT * 1000 ms, which is 120,000 ms.
	 * assignVV polls for SCAN_TIME_OUT * 10 * 1000 ms, which is 1,200,000 ms.
	 */
	public static final int SCAN_TIME_OUT = 120;
	
	/* SMS Operations */
	public static SMS getSMS(Device dev, long batid) {
		// A null device yields null. Otherwise the SMS is looked up by BAT uid, and that lookup
		// may itself return null.
		if (null == dev)
			return null;
		
		return dev.getSMSByBATUid(batid);
	}
	
	/**
	 * Unlike getSMS, dev must not be null, because the lookup is called on it directly.
	 */
	public static boolean isSMS(Device dev, long batid) {
		if (null != dev.getSMSByBATUid(batid)) {
			return true;
		}
		return false;
	}
	
	/* SAS Operations */
	public static SAS createSCByVV(Device dev, long SASUid, long SASUidForFileId,
			                   long BASUidOrSASFileId, long MEOffset,
			                   long MESize, String sasName) throws Exception {
		// Creates a SAS under a forced device lock and blocks until the device reports its
		// create/delete state has left 0. It then refreshes the new SAS's media extents and
		// returns the SAS. This method does not release the lock.
		SAS sas = null;
		try {
			// The lock uses the password RaidToolLib holds for this device's uid.
			dev.forceLock(RaidToolLib.getPwd(dev.getUID()), 0);
			sas = dev.createAndGetSAS(SASUid, 0, SASUidForFileId, BASUidOrSASFileId,
					                  MEOffset, MESize, 0 , 0, sasName);
			// Polls once a second with no timeout, so the call waits as long as the state stays 0.
			while (sas.getCreateDeleteState() == 0) {
				Thread.sleep(1000);
				dev.refreshEIObjectData(sas);
			}
			// Reloads the media extents of the new SAS uid so that callers can see them right
			// away.
			dev.refreshMediaExtents(sas.getSASUid());
		} catch (Exception ex) {
			// The catch only rethrows, so any failure from locking, creating or polling reaches
			// the caller unchanged.
			throw ex;
		}
		
		return sas;
	}
	
	/* Mirror pair operations */
	public static void isSMPCreateComplete(SMP smp) throws AgentException, EIException {
		// Waits until the pair's op status reads 1, refreshing the pair from its device every 500
		// ms. Any exception raised while refreshing ends the wait silently, so a normal return
		// does not by itself show that the status reached 1.
		try {
			while (smp.getOpStatus() != 1) {
				try {Thread.sleep(500);} catch (InterruptedException e) {}
				smp.device.refreshEIObjectData(smp);
			}
		} catch (Exception ex) {}
	}	
	
	/**
	 * Requests deletion of the pair, then uses the same 500 ms wait as isSMPCreateComplete until
	 * op status is 1. Exceptions from delMe propagate, but exceptions raised while polling end the
	 * wait quietly.
	 */
	public static void delSMPProcess(SMP smp) throws AgentException, EIException {
		smp.delMe();
		try {
			while (smp.getOpStatus() != 1) {
				try {Thread.sleep(500);} catch (InterruptedException e) {}
				smp.device.refreshEIObjectData(smp);
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Deletes an SMS and then clears the async containers that slaveDevice keeps for the SMS's
	 * media id. First each BAT of the matching BAS is deleted, then that BAS if it lists no BAT,
	 * and finally a bulk delete of all async BAS/BAT objects for the media id.
	 */
	public static void delSMSProcess(SMS sms, Device slaveDevice) throws AgentException, EIException {
    	// The media id is captured before delMe so that the slave lookup below can still use it.
    	long mediaId 	 = sms.getAffLogicalMediaId();
    	Device srcDevice = sms.device;
    	sms.delMe();
    	
    	ArrayList batList = new ArrayList();
    	ArrayList basList = new ArrayList();

		BAS basForAsync = slaveDevice.getBASForAsyncByBATUid(mediaId);
		// When the slave has no async BAS for this media id, both lists stay empty and only the
		// final bulk delete runs.
		if (null != basForAsync) {
			batList.addAll(basForAsync.getBelongBAT());
			basList.add(basForAsync);					
		}
    	
		Iterator iterator = batList.iterator();
    	while (iterator.hasNext()) {
    		boolean reTry = false;
    		BAT bat = (BAT)iterator.next();
    		boolean delOk = true;
    		do {
    			reTry = false;
    			try {
    				bat.delMe();
    			} catch (EIException ei) {
    				ei.printStackTrace();
    				// An EIException with status 1 triggers a retry after 250 ms, with no cap on
    				// attempts. Any other status marks the BAT as not deleted and skips the
    				// completion wait.
    				if (ei.status == 1) {
    					reTry = true;
    					try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}				
					} else {							
						reTry = false;
						delOk = false;
						Tool.printDebugMsg(ei);
					}
    			}
    		} while(reTry);
    		
			// Polls every 250 ms until the device reports the delete complete. An exception while
			// refreshing or sleeping ends the wait for this BAT.
			while (delOk) {
				try {bat.device.refreshEIObjectData(bat); Thread.sleep(250);} catch (Exception ex) {break;}
				if (bat.isDeleteComplete()) break;
			}			
    	}
    	
    	iterator = basList.iterator();
    	while (iterator.hasNext()) {
    		BAS bas = (BAS)iterator.next();
    		ArrayList belongBATs = bas.getBelongBAT();
    		// The BAS is deleted only when getBelongBAT now returns an empty list. Errors from
    		// that delete are ignored.
    		if (belongBATs.size() == 0) {
    			try {
            		bas.delMe();
                } catch (Exception ex) {}
    		}
    	}
    	
    	// Last, the slave is asked to delete every async BAS/BAT it holds for the SMS's media id.
    	slaveDevice.delAllBasBatForAsyncByMediaId(sms.getAffLogicalMediaId());
    }
	
	/**
	 * Asks each pooled device in index order for a remote media extent with this affiliated id.
	 * Returns the first one found, or null if no device has one.
	 */
	public static RemoteMediaExtent getRemoteMeByAffId(long affId) {
		RemoteMediaExtent ret = null;
		for (int i = 0; i < RaidToolLib.getDevicePool().size(); i++) {
			Device dev = RaidToolLib.getDeviceByIdx(i);
			if (null != (ret = dev.getRemoteMeByAffId(affId))) {
				return ret;
			}
		}
		return ret;
	}
	
	
	/**
	 * True when the device lists at least one SMP whose source BAT uid is batid.
	 */
	public static boolean isSrcSMS(Device dev, long batid) {
		return (dev.getSMPsBySrcBATUid(batid).size() > 0);
	}
	
	/**
	 * Scans the device's SMS objects for those on batid. An SMS with no SMP returns false at once,
	 * and an SMS that is its pair's destination returns true. An SMS that is its pair's source
	 * decides nothing, so the scan goes on.
	 */
	public static boolean isTargetSMS(Device dev, long batid) {
		ArrayList smss = dev.dataManager.getEIObjects(31);
		for (int i = 0; i < smss.size(); i++) {
			SMS sms = (SMS) smss.get(i);
			if (sms.getAffLogicalMediaId() == batid) {
				if (null == sms.getSMP()) {
					return false;
				}
				if (sms.getSMP().getDstSMSUid() == sms.getSMSUid()) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Vets a BAT as a mirror pair source (isSrc true) or target. Returns 1 when allowed, or the
	 * code of the first failed check: -1 if a target is not a virtual volume, -2 if the BAT is
	 * already a pair target, -3 if a target candidate is already a pair source, -4 if
	 * isVVAssignedRemote is true, and -5 if a target is mapped.
	 */
	public static int isValidVVforSMPSourceOrTarget(Device dev, BAT bat, boolean isSrc) {
		if (!bat.isVirtualVolume() && !isSrc) {
			return -1;
		}
		
		RemoteMediaExtent remoteMe;
		
		// When this device holds an SMS on the BAT, the pair checks run against this device.
		if (isSMS(dev, bat.getBATUid())) {
			if (isTargetSMS(dev, bat.getBATUid())) {
				return -2;				
			}
			else if (!isSrc && isSrcSMS(dev, bat.getBATUid())) {
				return -3;
			} else if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
				return -4;
			}				
		} else if (null != (remoteMe = getRemoteMeByAffId(bat.getBATUid()))) {
			if (isTargetSMS(remoteMe.device, bat.getBATUid())) {
				return -2;				
			} else if (!isSrc && isSrcSMS(remoteMe.device, bat.getBATUid())) {
				return -3;
			}
		} else if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
			return -4;
		}	
		// Mapping is rejected only for targets, so a source may remain mapped.
		if (!isSrc && bat.isMapped()) {
			return -5;
		}
		return 1;
	}
	
	/**
	 * Starts a resync of a pair after canDoOp("reSync") has been checked, and reports the outcome
	 * through raidcmd.
	 */
	public static int syncSMP(RaidCmd raidcmd, SMP smp) {
		if (null == smp) {
			return RaidToolLib.InvalidTarget(raidcmd, "command_replication_job_not_exist", null);
		}
		
		// Codes 4 to 8 and 13 map to specific invalid-status messages. Every other code, including
		// ones not listed, falls through to the default branch and starts the sync.
		switch (smp.canDoOp("reSync")) {
		case 4:
			return RaidToolLib.invalidStatus(raidcmd, "command_source_volume_is_shutdown", null);
		case 5:
			return RaidToolLib.invalidStatus(raidcmd, "command_target_volume_is_shutdown", null);	
		case 6:
			return RaidToolLib.invalidStatus(raidcmd, "command_source_volume_block_size_larger_than_target_cannot_volume_mirror_sync", null);
		case 7:
			return RaidToolLib.invalidStatus(raidcmd, "command_volume_copy_can_not_resync", null);
		case 8:
			return RaidToolLib.invalidStatus(raidcmd, "command_please_unmap_the_target_volume_from_host", null);
		case 13:
			return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_already_setup_async_schedule", null);

		default:
			try {	
				if (smp.isAsyncVolPair()) {
					// For an async pair, the adaptive split timeout is set to 1 before the sync op
					// is issued.
					smp.setAdaptiveSplitTimeout(1);
				}			
				// setOp and the label attribute ("VolMirror Sync:" plus the pair id) must both
				// succeed. An exception from either returns Fail, even though setOp may already
				// have taken effect.
				smp.setOp(6);
				smp.setAttribute(dataServiceCode.virtualObjAttribute[9],
						"VolMirror Sync:"+smp.getSMPIdString());
			} catch (Exception ex) {
				return RaidToolLib.Fail(raidcmd);
			}			
		}
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Switches a mirror pair to async mode. It validates the pair, pool space and state, then
	 * locates the target device and volume and pauses sync. Next it creates and activates a new
	 * async BAS/BAT on the source device and records their ids as pair attributes. If the pair
	 * already had an async source BAS, the old containers are then deleted.
	 */
	public static int asyncSMP(RaidCmd raidcmd, SMP smp) {
		if (null == smp) {
			return RaidToolLib.InvalidTarget(raidcmd, "command_invalid_target_no_such_volume_pair", null);
		}
		
		ArrayList<Device> hostList = new ArrayList<Device>();		
		hostList.add(raidcmd.m_device);		
		if (null == hostList) {
			return RaidToolLib.Fail(raidcmd);
		} 
		
		// The pool holding the source BAT must exist and have nonzero available size. This is
		// checked before anything changes.
		SAS pool = smp.device.getPoolObject(smp.getSrcSMS().getSrcBAT().getSASUid());
		if (null == pool || 0 == pool.getPoolAvailableSize()) {
			return RaidToolLib.invalidStatus(raidcmd, "command_lv_has_no_available_size_for_storing_async_metadata", null);
		}
		
		// Volume copies are refused whether isVolumeCopy says so or the pair attribute only starts
		// with "VolCopy".
		if (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) {
			return RaidToolLib.InvalidTarget(raidcmd, "command_operation_cannot_apply_to_volume_copy", null);
		}
		
		switch (smp.canDoOp("reAsync")) {
		case 4:
			return RaidToolLib.invalidStatus(raidcmd, "command_source_volume_is_shutdown", null);
		case 5:
			return RaidToolLib.invalidStatus(raidcmd, "command_target_volume_is_shutdown", null);	
		case 6:
			return RaidToolLib.invalidStatus(raidcmd, "command_source_volume_block_size_larger_than_target_cannot_async", null);
		case 8:
			return RaidToolLib.invalidStatus(raidcmd, "command_please_unmap_the_target_volume_from_host", null);	
		case 12:
			return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_already_setup_sync_schedule", null);
		case 15:
			return RaidToolLib.invalidStatus(raidcmd, "command_cannot_async_split_off_volume_pair_first", null);
		default:			
			break;	
		}		
		
		Device srcDevice = smp.device;
		Device dstDevice = null;
		// The target device is found from where the destination SMS's volume lives. If the source
		// device holds that virtual volume, it is used itself. Otherwise the device whose uid is
		// on a matching remote media extent is used. Lookup errors leave dstDevice null.
		SMS dstSMS = srcDevice.getSMSObject(smp.getDstSMSUid());
		
		try {
			if (null != dstSMS) {
				if (null != srcDevice.getVirtualVolObject(dstSMS.getAffLogicalMediaId())) {
					dstDevice = srcDevice;
				} else {
					RemoteMediaExtent rME = srcDevice.getRemoteMeByAffId(dstSMS.getAffLogicalMediaId());
					if (null != rME) {
						dstDevice = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
					}
				}
			}
		} catch (Exception ex) {}
		
		// A mapped target volume is rejected here, before the checks below report a missing SMS,
		// device or volume.
		if (null != dstDevice) {
			BAT dstVV = null;
			if ((null != dstSMS) && 
				(null != (dstVV = dstDevice.getBATObject(dstSMS.getAffLogicalMediaId())))) {
				if (dstVV.isMapped()) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_volume_is_mapped", null);
				}
			}
		}
		
		try {
			if (null == dstSMS) {
				return RaidToolLib.Fail(raidcmd,"command_volume_pair_broken_reassign_if_remote_volume_pair", null);
			}
			if (null == dstDevice) {
				return RaidToolLib.Fail(raidcmd,"command_target_device_not_connected", null);
			}
			BAT targetVV = dstDevice.getBATObject(dstSMS.getAffLogicalMediaId());
			if (null == targetVV) {
				return RaidToolLib.Fail(raidcmd,"command_target_volume_not_found", null);
			}
			
			// Decided before any new container exists: a pair with no async source BAS is going
			// from sync to async, and then no old containers are deleted at the end.
			boolean syncToAsync = (null == smp.getSrcBASForAsync())?true:false;
			BAS targetBAS_Async = null,targetBASForSnapshot = null;
			targetVV.getBelongBATForVolPairAsync();
			ArrayList targetBATForSnapShot = targetVV.getBelongBASForVirtualSnapshot();
			// The target's snapshot BAS list must be non-empty. On an empty list, get(0) throws
			// and the outer catch returns Fail before sync is paused.
			targetBASForSnapshot = (BAS)(targetBATForSnapShot.get(0));
			// Sync is paused before the new async containers are created and the pair is switched
			// to them.
			smp.pauseSync();
			
			long srcMediaID = 0;
			if (smp.sourceSMS != null) srcMediaID = smp.sourceSMS.getAffLogicalMediaId();
			// The returned array holds the new BAS uid at index 0 and the new BAT uid at index 1,
			// as read just below.
			long newSrcBasBatUid[] = smp.device.createBasBatForAsync(srcMediaID, true, true);
	
			long srcBASUid = newSrcBasBatUid[0];
			long srcBATUid = newSrcBasBatUid[1];
			BAS srcBAS_Async = smp.device.getBASObject(srcBASUid);
			BAT srcBAT_Async = smp.device.getBATObject(srcBATUid);			
			
			if (null == srcBAS_Async) {
				//src container create fail
				return RaidToolLib.Fail(raidcmd,"command_async_source_volume_container_missing", null);
			}
		
			Long srcBATId_Async = smp.device.setBASActive(srcBAS_Async.getSASUid(), 
										srcBAS_Async.getBASUid(), 0, 0);
			// setBASActive returns -1 when activation fails; the pair is then not switched to
			// async and failure is returned.
			if (srcBATId_Async != -1) {
				// The pair is switched only after activation succeeds, so a failed activation
				// leaves the pair paused but not async.
				smp.reAsync(srcBAT_Async, null, true);
			} else {
				return RaidToolLib.Fail(raidcmd);
			}
					
			// Recording is best-effort. The pair stores the new BAS and BAT id strings and an
			// async label, and the new BAT stores the source media id in hex, so 255 becomes "ff".
			// A failure here does not undo the switch.
			try {
				if (null != srcBAS_Async) {
					smp.setAttribute(dataServiceCode.virtualObjAttribute[11], srcBAS_Async.getBASIdString());
				}
				if (null != srcBAT_Async) {
					srcBAT_Async.setAttribute(dataServiceCode.virtualObjAttribute[17], Long.toHexString(smp.sourceSMS.getAffLogicalMediaId()));
					smp.setAttribute(dataServiceCode.virtualObjAttribute[18], srcBAT_Async.getBATIdString());
				}
				smp.setAttribute(dataServiceCode.virtualObjAttribute[9],
						"VolMirror Async:"+smp.getSMPIdString());
			} catch (Exception ex) {}
				
			try {
				// When the pair already had async containers, the old ones are removed. The source
				// side also loses its emptied BAS (srcDelBas true), while the target side keeps
				// its BAS (dstDelBas false). Errors are ignored.
				if (!syncToAsync) {
					deleteOldBasBatForAsync(raidcmd,srcDevice,dstDevice,smp,true,false);			
				}
			} catch (Exception ex) {}
			
		} catch (Exception ex) {
			// SnapshotException and DBFlushException get their own messages, and the flush error
			// string is passed as the message argument. Any other exception yields a plain Fail.
			if (ex instanceof SnapshotException) {
				return RaidToolLib.Fail(raidcmd, "command_flush_fail", null);
			} else if (ex instanceof DBFlushException) {
				return RaidToolLib.Fail(raidcmd, "command_sys_failed",new String[] { ((DBFlushException)ex).getErrorStr()+""});
			} else {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		return RaidToolLib.Successful(raidcmd);
	}		
	
	/**
	 * Deletes a pair's async containers on both sides, except those named by the pair's current
	 * async attributes. The target side is handled first, then the source side. srcDelBas and
	 * dstDelBas decide whether each side's BAS objects are deleted after their BATs.
	 */
	public static void deleteOldBasBatForAsync(RaidCmd raidcmd,Device srcDev,Device trgDev,SMP smp,
			boolean srcDelBas, boolean dstDelBas) {
		// When both devices share a uid, the target-side pass runs on smp.device.
		if (srcDev.getUID() == trgDev.getUID()) {
			deleteBasBatForAsync(smp.device,smp,false,dstDelBas,false);
		}
		else if (null != trgDev) {
			deleteBasBatForAsync(trgDev,smp,false,dstDelBas,false);
		}
		deleteBasBatForAsync(smp.device,smp,true,srcDelBas,false);
	}
	
	/**
	 * Iterates over copies of the device's BAS and BAT lists. It skips snapshot containers and
	 * handles only BAS objects whose media id matches the chosen side's volume. For each, it
	 * deletes the BATs and optionally the BAS. Unless delAll is set, the BAS named by this side's
	 * async attribute is kept.
	 */
	private static void deleteBasBatForAsync(Device device, SMP _smp, boolean srcSide, boolean delBAS, boolean delAll) {
		if(null == _smp)
			return;
		SMS sms = srcSide ? _smp.getSrcSMS() : _smp.getDestSMS();
		if (sms == null)
			return;
		long mediaId = srcSide ? _smp.getSrcSMS().getAffLogicalMediaId() : _smp.getDestSMS().getAffLogicalMediaId();
		// Other pairs using the same source volume are gathered so that the BAS each names as its
		// source async BAS can be spared below.
		ArrayList smpList = device.getSMPsBySrcBATUid(mediaId);
		String basAsync = srcSide? _smp.getSourceBASForAsyncAttribute() : _smp.getTargetBASForAsyncAttribute();
		ArrayList basList = new ArrayList(device.dataManager.getEIObjects(40));
		ArrayList batList = new ArrayList(device.dataManager.getEIObjects(37));
		
		Iterator j = basList.iterator();
		while (j.hasNext()) {
			BAS bas = (BAS) j.next();
			if (bas.isBASForVirtualSnapshot())	{
				continue;
			}
			
			if (srcSide) {
				// On the source side, a media id with no listed pairs leaves every BAS untouched.
				// A BAS that another pair names as its source async BAS is also kept.
				if (smpList.size() == 0) {
					continue;
				}
				boolean findedSMP = false;
				Iterator p = smpList.iterator();
				while (p.hasNext()) {
					SMP smpp = (SMP) p.next();
					if (smpp.getSMPUid() != _smp.getSMPUid()) {
						if (bas.getBASIdString().equals(smpp.getSourceBASForAsyncAttribute())) {
							findedSMP = true;
							break;
						}
					}
				}
				if (findedSMP) {
					continue;
				}
			}
			
			// Example: with delAll false and basAsync naming BAS X, a BAS Y on the same media id
			// is cleared and X is kept. With delAll true, X is cleared as well.
			if ((delAll || (!bas.getBASIdString().equals(basAsync))) && (bas.getAffLogicalMediaId() == mediaId)) {
				Iterator i = bas.getBelongBAT().iterator();
				while(i.hasNext()) {
					boolean reTry = false;
					BAT bat = (BAT)i.next();
					boolean	delOk = true;
					do {
						reTry = false;
						try {
							bat.delMe();
							delOk = true;
						} catch (Exception ei) {
							// EIExceptions with status 1 are retried every 250 ms without limit.
							// Any other exception leaves delOk false, so no wait follows for that
							// BAT.
							if (ei instanceof EIException && ((EIException) ei).status == 1) {
								reTry = true;
								try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}				
							} else {							
								reTry = false;
								delOk = false;
							}
						}
					} while(reTry);
					
					if (delOk) {
						// Polls every 250 ms via updateBAT until the BAT is no longer creating or
						// deleting. An exception ends the wait.
						while (true) {
							try {bat.device.updateBAT(bat, false); Thread.sleep(250);} catch (Exception ex) {break;}
							if (!bat.isCreatingOrDeleting()) break;
						}
					} 
				}
				// The BAS is deleted only when delBAS is set, after all its BATs have been
				// processed. Errors from that delete are ignored.
				if (delBAS) {
					try {
	            		bas.delMe();
	                } catch (Exception ex) {}					
				}
			}
		}
	}
		
	/**
	 * Swaps source and target of a split-off pair. A target on another device first has its object
	 * caches reloaded. After the swap, and only when both devices support media extent access, the
	 * target volume's remote assignment is cleared. The method then waits up to 300 s for the
	 * target's SAS to come online and points the source volume's media extents at the target
	 * device.
	 */
	public static int roleSwitchSMP(RaidCmd raidcmd, SMP smp) {		
		if (null == smp) {
			return RaidToolLib.InvalidTarget(raidcmd, "command_invalid_target_no_such_volume_pair", null);
		}
		Device srcDevice = smp.device;
		
		Device targetDevice = RaidToolLib.getDeviceByUID(smp.getDstSMSSubsytemUid());
		boolean isRemote = false;
		
		// A missing target device, or one with the source's uid, is treated as local. A failure
		// while reloading a remote device leaves isRemote false, which skips the extent handover
		// below.
		if (null == targetDevice || targetDevice.uid == srcDevice.uid) {
			targetDevice = srcDevice;
		} else {
			try {				
				targetDevice.initAllSASAndBASAndBAT();
				targetDevice.initAllSMSAndSMP();
				targetDevice.initAllMediaExtentId();
				targetDevice.initRemoteMediaExtents();
				targetDevice.initAllExtendedHostInfo();
				isRemote = true;
			} catch (Exception ex) {
			}
		}
		
		SMS srcSMS = smp.getSrcSMS();
		SMS targetSMS = smp.getDestSMS();
		
		// Checks run in a fixed order: both SMS exist, neither side is mapped, the pair is split
		// off, the sizes are equal, and no other pair shares the source volume.
		if (null == srcSMS || null == targetSMS) {
			return RaidToolLib.invalidStatus(raidcmd, "command_target_volume_unreachable_reassign_target_to_source_device", null);
		}
		
		if (srcSMS.isSrcMapped()) {
			return RaidToolLib.invalidStatus(raidcmd, "command_source_volume_mapped_to_host", null);
		}
		
		if (targetSMS.isSrcMapped()) {
			return RaidToolLib.invalidStatus(raidcmd, "command_target_volume_mapped_to_host", null);
		}
		
		if (!smp.isVolSplit()) {
			return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_not_in_split_off_status", null);
		}
		
		if (!smp.isVolSplit() && smp.syncIsInProgress()) {
			return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_still_synccing", null);
		}
		
		if (smp.getSrcSMS().getSize() != smp.getDestSMS().getSize()) {
			return RaidToolLib.invalidStatus(raidcmd, "command_source_and_target_volume_size_different", null);
		}
		
		if (isSMPOneToMany(smp)) {
			return RaidToolLib.invalidStatus(raidcmd, "command_source_volume_is_source_of_other_volume_pair", null);
		}		
		
		try {
			// Records the source device uid on the pair. For an async pair, it also swaps the
			// source and target BAS/BAT attribute values so that they follow the role change.
			// Failures are ignored.
			smp.setAttribute(dataServiceCode.virtualObjAttribute[21], Integer.toString(srcDevice.uid));
			if (smp.isAsyncVolPair()) {
				String srcBASForAsync = smp.getSourceBASForAsyncAttribute();
				String srcBATForAsync = smp.getSourceBATForAsyncAttribute();
				String targetBASForAsync = smp.getTargetBASForAsyncAttribute();
				String targetBATForAsync = smp.getTargetBATForAsyncAttribute();    			
				smp.setAttribute(dataServiceCode.virtualObjAttribute[11], targetBASForAsync);
				smp.setAttribute(dataServiceCode.virtualObjAttribute[18], targetBATForAsync);
				smp.setAttribute(dataServiceCode.virtualObjAttribute[15], srcBASForAsync);
				smp.setAttribute(dataServiceCode.virtualObjAttribute[19], srcBATForAsync);
			}
		} catch (Exception ex){}
		
		try {
			smp.switchSrcTarget();
		} catch (Exception ex) {
			return RaidToolLib.Fail(raidcmd, "command_switch_source_and_target_fail", null);
		}
		
		try {
			BAT srcVV = srcDevice.getBATObject(srcSMS.getAffLogicalMediaId());
			// The target BAT is read from the target device only when isRemote is true. Otherwise
			// both BATs come from the source device.
			BAT targetVV = isRemote ? targetDevice.getBATObject(targetSMS.getAffLogicalMediaId()) : 
														srcDevice.getBATObject(targetSMS.getAffLogicalMediaId());

			if (isRemote 
					&& targetDevice.supportMediaExtentAccess
					&& srcDevice.supportMediaExtentAccess) {
				
				// If the target volume is assigned remotely, host info is cleared on the target
				// device for its extents and for those of the BAT it was created from.
				if (targetDevice.isVVAssignedRemote(targetSMS.getAffLogicalMediaId())) {
					Long targetBatId 							= targetVV.getBATUid();
					Long targetBelongBatIdForCreateSAS 	= targetVV.getBelongBATForCreateSAS().getBATUid();
		
					ArrayList meIds = targetDevice.dataManager.getEIObjects(42);
					for (int i = 0; i < meIds.size(); i++) {
						MediaExtentId meId = (MediaExtentId) meIds.get(i);
						if (meId.getMediaExtentVolumeId() == targetBatId ||
							meId.getMediaExtentVolumeId() == targetBelongBatIdForCreateSAS) {
							targetDevice.unSetMediaExtendedHostInfo(meId.source);
						}
					}
				}		
				
				// Each round sleeps 10 s, reloads the target's SAS objects and fetches the target
				// volume's SAS, deducting 10,000 ms from a 300,000 ms budget. That allows at most
				// 30 rounds before failing.
				int timeout = 300000;
				int sleepTime = 10000;
				
				boolean sasIsBack = false;
				SAS sas = null;
				
				while(true) {
					if (null != sas) {
						if (sas.isOnline()) {
							sasIsBack = true;
							break;
						}
					}
					try {
						Thread.sleep(sleepTime);
					} catch (Exception ex) {}
					try {
						targetDevice.initAllSASs();
						sas = targetVV.getBelongSAS();
					} catch (Exception ex) {
						// An exception while reloading fails the command at once. The finally
						// block still deducts that round's time.
						return RaidToolLib.Fail(raidcmd, "command_unassign_target_assign_source_volume_to_target_device", null);
					} finally {
						timeout -= sleepTime;
					}
					
					if (timeout <= 0) {
						break;
					}
				}
				
				if (!sasIsBack) {
					return RaidToolLib.Fail(raidcmd, "command_unassign_target_assign_source_volume_to_target_device", null);
				}
				
				// Reloads the source's media extent ids before matching the extents of the source
				// volume and of the BAT it was created from.
				srcDevice.initAllMediaExtentId();
				ArrayList meIds = srcDevice.dataManager.getEIObjects(42);
				Long srcBatId = srcVV.getBATUid();
				Long srcBatIdForCreateSAS = srcVV.getBelongBATForCreateSAS().getBATUid();
				
				for (Iterator list = meIds.iterator();list.hasNext();) {
					MediaExtentId meId = (MediaExtentId) list.next();
					if (!(((meId.getMediaExtentVolumeId() == srcBatId) || (meId.getMediaExtentVolumeId() == srcBatIdForCreateSAS)))) {
						continue;
					}
					
					// Each matching extent first drops any remote assignment and is then assigned
					// to the target device uid. On iSCSI devices the target's host channel IP
					// address is passed too.
					if (srcDevice.isVVAssignedRemote(meId.getMediaExtentVolumeId())) {
						srcDevice.unSetMediaExtendedHostInfo(meId.source);						
					}
					
					if (srcDevice.isISCSI()) {
						srcDevice.setMediaExtendedHostInfo(meId.source, targetDevice.uid, targetDevice.getHostChlIpAddress(), null);
					} else {
						srcDevice.setMediaExtendedHostInfo(meId.source, targetDevice.uid, null, null);
					}
				}
			}
		} catch (Exception ex) {
			// Failures here are reported as a failed command.
			return RaidToolLib.Fail(raidcmd, "", null);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Formats the completion percentage only while a sync is running or paused, so 42 becomes "42
	 * %". Otherwise it returns an empty string.
	 */
	public static String getSMPProgressString(SMP smp) {
		String ret = "";
		if (smp.syncIsInProgress() || smp.syncIsPaused()) {
			int percent = smp.getSyncCompletePercentage();
			ret = new StringBuilder().append(percent).append(" %").toString();
		}
		return ret;
	}
	
	/**
	 * Returns the first pooled device, in index order, that holds a virtual volume with this id,
	 * or null.
	 */
	public static Device getDeviceByVVID(long vvID) {
		for (int i = 0; i < RaidToolLib.getDeviceCount(); i++) {
			if (null != RaidToolLib.getDeviceByIdx(i).getVirtualVolObject(vvID)) {
				return RaidToolLib.getDeviceByIdx(i);
			}
		}
		return null;
	}
	
	/**
	 * Deletes a BAT, retrying every 250 ms while delMe throws an EIException with status 1 and
	 * rethrowing any other status. It then polls every 250 ms until the delete completes, and
	 * returns early if refreshing or sleeping throws.
	 */
	public static void delBATProcess(BAT bat) throws AgentException, EIException {
		boolean reTry = false;
		do {
			reTry = false;
			try {
				bat.delMe();
			} catch (EIException ei) {
				if (ei.status == 1) {
					reTry = true;
					try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}				
				} else {							
					reTry = false;
					throw ei;		
				}
			}
		} while(reTry);
		
		while (true) {
			try {bat.device.refreshEIObjectData(bat); Thread.sleep(250);} catch (Exception ex) {return;}
			if (bat.isDeleteComplete()) break;
		}
	}
	
	/**
	 * True when at least two SMPs on the device share this pair's source volume. Because the pair
	 * counts itself, one other pair is enough. A pair without a source SMS gives false.
	 */
	public static boolean isSMPOneToMany(SMP smp) {
		int count = 0;
		SMS srcSMS = smp.getSrcSMS();
		if (null != srcSMS) {
			long vvUid = srcSMS.getAffLogicalMediaId();
			ArrayList<SMP> smps = smp.device.dataManager.getEIObjects(32);
			Iterator iterator = smps.iterator();
			while (iterator.hasNext()) {
				SMP tmpSMP = (SMP) iterator.next();
				if (null != tmpSMP.getSrcSMS()) {
					if (tmpSMP.getSrcSMS().getAffLogicalMediaId() == vvUid) {
						count ++;
						// Counting stops at two, since that already settles the result.
						if (count > 1) break;
					}
				}
			}
		}
		return (count > 1) ? true : false;
	}

	/**
	 * Same retry rule as delBATProcess, applied to a BAS, but without waiting for the delete to
	 * complete.
	 */
	public static void delBASProcess(BAS bas) throws EIException, AgentException {
		boolean reTry = false;
		do {
			reTry = false;
			try {
				bas.delMe();
			} catch (EIException ei) {
				if (ei.status == 1) {
					reTry = true;
					try {Thread.sleep(250);} catch (InterruptedException e) {}				
				} else {							
					reTry = false;
					throw ei;					
				}
			}
		} while(reTry);
	}

	/**
	 * Unassigns with polling enabled, so it waits for the volume's SAS to be found again.
	 */
	public static int unassignVV(Device dev, long vvUID) {
		return unassignVV(dev, vvUID, true);
	}
	
	//only for VV unassign from remote
	public static int unassignVV(Device dev, long vvUID, boolean polling) {			    
    	// Returns -2 when the device lacks media extent access and -1 when the volume is not
    	// assigned remotely. Otherwise it returns 1, even if clearing host info on some extents
    	// failed.
    	if (!dev.supportMediaExtentAccess) {
    		Tool.printDebugMsg("!dev.supportMediaExtentAccess");
    		return -2;
    	}
		BAT vv = dev.getVirtualVolObject(vvUID);
		
		if (!dev.isVVAssignedRemote(vvUID)) {
			Tool.printDebugMsg("!dev.isVVAssignedRemote(vvUID)");
			return -1;
		}    		
		
		ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);    		
		// A missing volume gives no creating BAT, which leaves batIDForCreateSAS at 0 and skips
		// the polling below.
		BAT batForCreateSAS = (null == vv) ? null : vv.getBelongBATForCreateSAS();
		long batIDForCreateSAS = (null == batForCreateSAS) ? 0 : batForCreateSAS.getBATUid();
		
		MediaExtentId meID;   		
		for (Iterator<MediaExtentId> iter = meIds.iterator();iter.hasNext();) {			
			meID = (MediaExtentId) iter.next();	
			
			if (meID.getMediaExtentVolumeId() == vvUID) {
				try {
					Tool.printDebugMsg("meID.getMediaExtentVolumeId() == vvUID");
					dev.unSetMediaExtendedHostInfo(meID.source);							
				} catch (Exception ex) {}
			} else if (meID.getMediaExtentVolumeId() == batIDForCreateSAS) {
				try {
					Tool.printDebugMsg("meID.getMediaExtentVolumeId() == batIDForCreateSAS");
					if (dev.isVVAssignedRemote(batIDForCreateSAS)) {
						Tool.printDebugMsg("dev.isVVAssignedRemote(batIDForCreateSAS)");
						dev.unSetMediaExtendedHostInfo(meID.source);	
					}
				} catch (Exception ex) {}	
			}    				
		}
		
		// Reloads SAS objects once a second for up to 120 rounds until the volume's SAS can be
		// fetched. Running out of time still returns 1.
		if (polling && null != batForCreateSAS) {
			SAS sas = null;
			int timeout = SCAN_TIME_OUT * 1000;
			while (null == sas && timeout > 0) {
				try {
					dev.initAllSASs();
				} catch (Exception ex) {}
				sas = vv.getBelongSAS();				
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {}
				timeout -= 1000;
			}
		}
		return 1;
	}
	
	//for LD assign to remote
	public static Object assignLdToRemote(RaidCmd raidcmd, Device devMaster, Device devSlave, LogicalDrive ld, int partIdx)
			throws AgentException, EIException {		
		// Assigns one partition of a logical drive on devSlave to devMaster by setting host info
		// on the matching media extent. When the devices differ, it polls devMaster for the
		// matching remote media extent and returns it. Returns null on invalid input, when the
		// extent belongs to a third subsystem, on a failed set, or on timeout. When both are the
		// same device, it returns the LogicalDrive.
		RemoteMediaExtent remoteMe = null;
		if (null == devMaster || null == devSlave || null == ld 
				|| !devMaster.supportMediaExtentAccess
				|| !devSlave.supportMediaExtentAccess) {
			return remoteMe;
		}
		long mediaId = ld.getLogicalDriveID();    	
		// The partition index is converted to the slave's partition tag, because media extent ids
		// are matched by LD/LV id and tag.
		int partTag = devSlave.getPartitionTag(mediaId, partIdx);
    	
		devSlave.initAllMediaExtentId();
    	ArrayList<MediaExtentId> mes = new ArrayList<MediaExtentId>(devSlave.dataManager.getEIObjects(42));    	
    	MediaExtentId meId;
    	
    	for (Iterator iMes = mes.iterator(); iMes.hasNext(); ) {
    		meId = (MediaExtentId) iMes.next();
    		if (meId.getLdLvId() == mediaId && meId.getPartitionTag() == partTag) {   	                    			
    			// When canDoOp(1) is nonzero, existing host info is checked. Any entry for a
    			// subsystem other than devMaster returns null. Otherwise the extent's host info is
    			// cleared before it is reassigned.
    			if (0 != meId.canDoOp(1)) {
    				ArrayList<ExtendedHostInfo> his = new ArrayList<ExtendedHostInfo>(meId.getMeHostInfo());
        			for (Iterator iHostInfo = his.iterator(); iHostInfo.hasNext();) {
        				ExtendedHostInfo extHostInfo = (ExtendedHostInfo) iHostInfo.next();
        				// already assigned to another subsystem
        				if (extHostInfo.getHI_subsystemUid() != devMaster.uid) {
        					return null; 
        				}
        			}
        			try {
    					devSlave.unSetMediaExtendedHostInfo(meId.source);
    				} catch (Exception ex) {ex.printStackTrace();}	
    			}
    		}

        	// The first matching extent is assigned to devMaster and the scan stops. iSCSI slaves
        	// also pass the master's host channel IP.
        	if (mediaId == meId.getLdLvId() && 
    			partTag == meId.getPartitionTag()) {
    			try {
    				if (devSlave.isISCSI()) {
    					devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid, devMaster.getHostChlIpAddress(), null);
    				} else {
    					devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid, null, null);
    				}	    						
    			} catch (Exception ex) {
    				return null;
    			}
    			break;
    		}    			    		   			
    	}
    	
		// The budget is 90,000 ms. Each round deducts 500 ms in finally, and rounds that list no
		// extents deduct another 500 ms. With 500 ms sleeps, that gives about 90 s when extents
		// are listed and about 45 s when none are.
		int time = 90000;
		int sleepMS = 500;
		boolean isAssignToRemote = (devMaster.uid != devSlave.uid) ? true : false;
		if (isAssignToRemote) {
	    	while (true) {
		    	try {     
		    		Thread.sleep(sleepMS);
		    		devMaster.initRemoteMediaExtents();
		    		ArrayList<RemoteMediaExtent> rmes = new ArrayList<RemoteMediaExtent>(devMaster.dataManager.getEIObjects(41));
		    		Tool.printDebugMsg("Polling Src "+devMaster.uid+", MEDIA_EXTENT="+rmes);
		    		
		    		if (rmes == null || 0 == rmes.size()) {
		    			time -= sleepMS;
		    		} else {
			    		for (Iterator iPort = rmes.iterator();
			    		     iPort.hasNext();
			    		     ) {
			    			RemoteMediaExtent rme = (RemoteMediaExtent) iPort.next();
			    			
			    			// A remote extent matches when its device uid is the slave's, its
			    			// volume id is the drive's, and its partition index equals partIdx.
			    			if (rme.getDeviceUid() == devSlave.uid &&
			    				rme.getLogicalVolumeID() == ld.getLogicalDriveID() &&
			    				rme.getPartIdx() == partIdx) {
			    				Tool.printDebugMsg("Scan success ! RemoteMe: "+rme);				
			    				remoteMe = rme;
			    				break;
			    			}
			    		}
		    		}
		    	} catch (Exception ex) {ex.printStackTrace();} finally {time -= sleepMS;}
		    	
		    	if (null != remoteMe) break;
		    	if (time <= 0) break;
	    	}
	    	Tool.printDebugMsg("Scan Remote Me Finished, Remote Mes: "+
	        devMaster.dataManager.getEIObjects(41));
	    	
	    	if (null == remoteMe) {
	    		Tool.printDebugMsg("Scan time-out ! RemoteMe id: "+ld.getLogicalDriveID());
	        	return null;
	    	}
	    	return remoteMe;
		}
		// Same-device path: appID is parsed from the digits after the last dot of the drive's
		// append file id, and falls back to 0 when they are not a number. The LogicalDrive is then
		// returned.
		int appID = 0;
		try {
			int dotIdx = ld.device.getPage18().getAppendFileId().lastIndexOf(".");
			appID = Integer.parseInt(ld.device.getPage18().getAppendFileId().substring(dotIdx+1).trim());
		} catch (NumberFormatException nfe) {
			appID = 0;
		}
		return ld;
	}
				
	
	/**
	 * Assigns a virtual volume on srcDev to tgtDevice. It sets host info on the volume's media
	 * extents, then on those of the BAT the volume was created from, and then waits for the target
	 * to see the result. Returns -1 for a null device, a missing volume, mixed transports, a set
	 * failure or a timeout, and 1 otherwise.
	 */
	public static int assignVV(Device srcDev, Device tgtDevice, long vvUID) {
    	if (srcDev == null || tgtDevice == null)
    		return -1;
		
    	try {
    		srcDev.initAllMediaExtentId();
    		srcDev.initAllSASAndBASAndBAT();
    	} catch (Exception ex) {}
		BAT vv = srcDev.getVirtualVolObject(vvUID);
		if (null == vv) {
			return -1;
		}
		
		BAT batForCreateSAS = vv.getBelongBATForCreateSAS();
		long batIDForCreateSAS = (null == batForCreateSAS) ? 0 : batForCreateSAS.getBATUid();		
		
		SAS belongSAS = vv.getBelongSAS();
		long belongSASUID = (null == belongSAS) ? 0 : belongSAS.getSASUid();
		
		try {
			ArrayList<MediaExtentId> meIds = srcDev.dataManager.getEIObjects(42);
			for (MediaExtentId meId : meIds) {
				if (meId.getMediaExtentVolumeId() == vvUID) {
					try {
						// Both devices must be iSCSI, which also passes the target's host channel
						// IP, or both fibre. Any other combination returns -1, possibly after
						// earlier extents have already been set.
						if (srcDev.isISCSI() && tgtDevice.isISCSI()) {
							srcDev.setMediaExtendedHostInfo(meId.source, tgtDevice.uid, tgtDevice.getHostChlIpAddress(), null);
						} else if (srcDev.isHCFibre() && tgtDevice.isHCFibre()) {
							srcDev.setMediaExtendedHostInfo(meId.source, tgtDevice.uid, null, null);
						} else {
							return -1;
						}
					} catch (Exception ex) {
						return -1;
					}
				} else {
					continue;
				}				
			}
			for (MediaExtentId meId : meIds) {
				if (meId.getMediaExtentVolumeId() == batIDForCreateSAS) {
					try {
						if (srcDev.isISCSI() && tgtDevice.isISCSI()) {
							srcDev.setMediaExtendedHostInfo(meId.source, tgtDevice.uid, tgtDevice.getHostChlIpAddress(), null);
						} else if (srcDev.isHCFibre() && tgtDevice.isHCFibre()) {
							srcDev.setMediaExtendedHostInfo(meId.source, tgtDevice.uid, null, null);
						} else {
							return -1;
						}
					} catch (Exception ex) {
						return -1;
					}
				} else {
					continue;
				}				
			}    				
		
			// With a creating BAT and a SAS, it waits until the target has that SAS online and a
			// remote extent for the volume. Otherwise it waits only for the remote extent, and
			// that path returns 1 even if the extent never appears.
			if (0 != batIDForCreateSAS && 0 != belongSASUID) { 		    					
				SAS sas = tgtDevice.getSASObject(belongSASUID);			
				// 1,200,000 ms checked in 5,000 ms steps allows at most 240 rounds.
				int timeout = SCAN_TIME_OUT * 10 * 1000;
				
				while ((null == sas || !sas.isOnline() || 
							null == tgtDevice.getRemoteMeByAffId(vvUID))
						&& timeout > 0) {
					try {
						tgtDevice.initAllSASs();
						tgtDevice.initRemoteMediaExtents();
					} catch (Exception ex) {}
					sas = tgtDevice.getSASObject(belongSASUID);
					try {
						Thread.sleep(5000);
					} catch (Exception ex) {}
					timeout-=5000;
				}
				if (null != sas && sas.isOnline() 
						&& null != tgtDevice.getRemoteMeByAffId(vvUID)) {
					return 1;
				} else {
					return -1;
				}
			} else {
				RemoteMediaExtent remoteMe = tgtDevice.getRemoteMeByAffId(vvUID);
				int timeout = SCAN_TIME_OUT * 10 * 1000;
				while(null == remoteMe && timeout > 0) {
					tgtDevice.initRemoteMediaExtents();
					remoteMe = tgtDevice.getRemoteMeByAffId(vvUID);
					try {
						Thread.sleep(5000);
					} catch (Exception ex) {}
					timeout-=5000;								
				}
			}
			return 1;
		} catch (Exception ex) {
			return -1;
		}    				
	}
	
	/**
	 * Grows a pool by a new media extent, taken from remoteMe when one is given and otherwise from
	 * partition partIdx of ld. It waits for the extent to finish while keeping the pool online.
	 * Returns the pool, or null when any step throws, including when the pool stays offline.
	 */
	public static SAS expandPoolByLdOrRemoteMediaExtent(SAS pool, LogicalDrive ld, int partIdx, RemoteMediaExtent remoteMe) {
		try {
        	//Expand Pool
	    	Device devMaster = pool.device;		    		    	
	    	SASMediaExtent realSASMediaExtent = null;
    		int timeout = 180000;
    		if (null != remoteMe) {
    			realSASMediaExtent = devMaster.setSASExtendFromRemoteMe(pool.getSASUid(), 
    														remoteMe.getLogicalVolumeID(),
    														remoteMe.getPartIdx(), 
    														0, 
    														remoteMe.getCapacity());	
    				    					
    		} else if (null != ld && partIdx >= 0) {
    			// Only meSize is passed to setSASExtend, together with the drive id and the
    			// partition tag derived from partIdx. The offset argument is 0.
    			long meOffset = ld.partitionData[partIdx][0];
    			long meSize = ld.partitionData[partIdx][1];			
    			Tool.printDebugMsg("[Debug] ToolLib.expandPoolByLdOrRemoteMediaExtent(): partag="+ld.partIdx2partTag(partIdx)+",mesize="+meSize+",ldID="+ld.getLogicalDriveID());
    			realSASMediaExtent = devMaster.setSASExtend(pool.getSASUid(), 0, ld.getLogicalDriveID(), 
    					ld.partIdx2partTag(partIdx), 0, 0, 0, meSize);	    					
    		}
    		// A null extent, or one that is not online, skips all waiting and returns the pool.
    		if (null != realSASMediaExtent && realSASMediaExtent.isOnline()) {
				// While the extent is in state 0 and under 100 %, it is refreshed each second and
				// the pool is checked. An offline pool is rechecked every 30 s from a 180,000 ms
				// budget shared across iterations, and it throws once that budget is spent.
				while (realSASMediaExtent.getCreateDeleteState() == 0 &&
						realSASMediaExtent.getCompletePercentage() < 100) {						
					Thread.sleep(1000);
					realSASMediaExtent.refreshData();
					
    				while (true) {
    					Tool.printDebugMsg("Polling SAS if online, timeout"+timeout);
    					pool.refreshData();
        				if (pool.isOnline()) {
        					break;
        				}
        				try {
        					Thread.sleep(30000);
        					timeout-=30000;
        				} catch (Exception ex) {}				    				
        				if (timeout <= 0) {
        					break;
        				}
    				}
					if (!pool.isOnline()) {
						throw new Exception("Add element fail");
					}						
				}
			}						        	
	    } catch (Exception ex) {
	    	Tool.printDebugMsg("Add Pool element fail ",ex);
	    	return null;
	    }							    				
		return pool;
	}
	
	/**
	 * Splits the free disks of one enclosure into lists for pool building. Single-disk lists are
	 * spares, and longer lists are logical drive groups. Returns an empty list when there are too
	 * few free disks or no group forms. Otherwise, disks with drive status 0x09 in the result are
	 * added as spares.
	 */
	public static ArrayList<ArrayList<Disk>> getClassifiedDisksForPool(Device device, int jbodIndex, int ldCount, int raidLevel, int spareCount) {
		try {device.initAllDisks();} catch (Exception ex) {}
		
		ArrayList<ArrayList<Disk>> ret = new ArrayList<ArrayList<Disk>>();
		//JBOD Filter
		int jbodId = -1; 
		// A jbodIndex of -1 keeps jbodId at -1. Otherwise the id is element 4 of that JBOD's entry
		// vector.
		if (-1 != jbodIndex) {
			jbodId = (Integer) ((Vector)device.dataManager.getEIObjects(DataManager.JBOD).get(jbodIndex)).get(4);
		}		
		//Free Enclosure Disks
		ArrayList<Disk> allDisks = device.dataManager.getEIObjects(11);
		ArrayList<Disk> curEncDisks = new ArrayList<Disk>();
		
		int diskCount = 0, allLDDiskCount = 0;
		
		// Skips SES devices and disks from other enclosures. Free disks (canCreateLd or status
		// 0x09) are collected, and other disks with a nonzero drive id are counted as in use.
		for (Disk disk : allDisks) {
			if (device.getJBODIdByDisk(disk) != jbodId || disk.isSESDevice()) {			
				continue;
			}
			if (disk.canCreateLd() || disk.getDriveStatus() == 0x09) {
				curEncDisks.add(disk);
			} else {
				if (0 != disk.getLogicalDriveID()) {
					allLDDiskCount ++;		
				}
			}
			diskCount ++;
		}
		
		// For a specific JBOD, diskCount becomes its slot count, columns times rows at index
		// jbodIndex + 1, replacing the counted total.
		if (-1 != jbodIndex) {
			diskCount = device.numOfCol[jbodIndex + 1] * device.numOfRow[jbodIndex + 1];
		}
		
		// Example: 24 slots and ldCount 2 need at least 12 free disks, and also at least
		// spareCount.
		if (curEncDisks.size() < spareCount ||
				curEncDisks.size() < (diskCount/ldCount)) {
			return ret;
		}
		
		// largest disks first
		Collections.sort(curEncDisks, new Comparator<Disk>(){
			@Override
			public int compare(Disk o1,Disk o2){
				try {
					if(o1.getDiskSize()>o2.getDiskSize())
						return -1;
					else if(o1.getDiskSize()<o2.getDiskSize())
						return 1;
					else
						return 0;
				}catch(Exception ex)
				{
					
				}
				return 0;
			}
		});
		
		/* Assign for spare disk */
		boolean isFull = false;
		// The enclosure counts as full when in-use plus free disks fill every slot. Only then are
		// spares taken up front, the largest disks first because of the sort.
		if (allLDDiskCount + curEncDisks.size() == diskCount) {
			isFull = true;
		}
		if (isFull) {
			for (int i = 0; i < spareCount; i++) {
				ArrayList<Disk> spare = new ArrayList<Disk>();
				spare.add(curEncDisks.remove(0));
				ret.add(spare);
			}
			
			if (3 == raidLevel && curEncDisks.size()%2 == 1) {
				//logicalDrive can only take even number of disks
				//Allocate the last disk to the spare pool
				ArrayList<Disk> spare = new ArrayList<Disk>();
				spare.add(curEncDisks.remove(0));
				ret.add(spare);
				spareCount++;
			}
		} 		
		
		// Example, full enclosure, 24 slots, ldCount 2, spareCount 1: the first group targets 12
		// disks and the last targets 12 - 1 = 11. When not full, every group subtracts spareCount.
		int tmpSpareCount = isFull ? 0 : spareCount;
		
		/* Assign for ld  */
		for (int i = 0; i < ldCount; i++) {
			ArrayList<Disk> ldDisk = new ArrayList<Disk>();
			if (i + 1 == ldCount) {
				tmpSpareCount = spareCount;
			}
			// Level 3 takes disks in pairs and keeps a group only at exactly the target size with
			// at least two disks. Levels 6 and 7 take one disk at a time and need more than two.
			// Other levels form no groups.
			if (3 == raidLevel) {
				while(curEncDisks.size() >= 2 && ldDisk.size() + 2 <= ((diskCount / ldCount) - tmpSpareCount)) {
					ldDisk.add(curEncDisks.remove(0));
					ldDisk.add(curEncDisks.remove(0));
				}							
				
				if (ldDisk.size() > 1 && ldDisk.size() == (diskCount / ldCount) - tmpSpareCount) {
					ret.add(ldDisk);
				}			
			} else if (6 == raidLevel || 7 == raidLevel) {
				while(curEncDisks.size() > 0 && ldDisk.size() + 1 <= ((diskCount / ldCount) - tmpSpareCount)) {
					ldDisk.add(curEncDisks.remove(0));
				}							
				if (ldDisk.size() > 2 && ldDisk.size() == (diskCount / ldCount) - tmpSpareCount) {
					ret.add(ldDisk);
				}			
			}
		}
		// If no list holds more than one disk, the spares alone are not returned.
		boolean hasLdGroup = false;
		for (ArrayList<Disk> dd : ret) {
			if (dd.size() > 1) {
				hasLdGroup = true;
				break;
			}
		}
		if (!hasLdGroup) {
			return new ArrayList<ArrayList<Disk>>();
		}
		// Disks with status 0x09 in any returned list are added as spare disks and refreshed.
		// Errors are ignored.
		for (ArrayList<Disk> dd1 : ret) {
			for (Disk disk : dd1) {
				if (disk.getDriveStatus() == 0x09) {
					try {
						device.addSpareDisk(0, -1, disk);
						device.refreshEIObjectData(disk);
					} catch (Exception ex) {}
				}
			}
		}
		return ret;
	}

	/**
	 * After reloading disks and drives, returns the logical drives that own at least one non-SES
	 * disk in enclosure jbodId, in the device's drive-list order.
	 */
	public static ArrayList<LogicalDrive> getLDBySession(Device device, int jbodId) {
		try {device.initAllDisks(); device.initAllLogicalDrives();} catch (Exception ex) {}
		ArrayList<LogicalDrive> ret = new ArrayList<LogicalDrive>();
		ArrayList<Disk> allDisks = device.dataManager.getEIObjects(11);
		ArrayList<LogicalDrive> allLDs = device.dataManager.getEIObjects(12);
		HashMap<Integer, Boolean> mapDisk = new HashMap<Integer, Boolean>();
		
		for (Disk disk : allDisks) {
			if (device.getJBODIdByDisk(disk) != jbodId || disk.isSESDevice()) {			
				continue;
			}
			if (0 != disk.getLogicalDriveID()) {
				mapDisk.put(disk.getLogicalDriveID(), true);		
			}
		}
		
		for (LogicalDrive ld : allLDs) {
			if (null != mapDisk.get(ld.getLogicalDriveID())) {
				ret.add(ld);
			}
		}
		return ret;
	}

	/**
	 * Refreshes the drive's data on each device in index order and returns the first device's
	 * copy. Refresh errors are skipped, and any other exception yields null.
	 */
	public static LogicalDrive getLD(int ldID) {
		try {
			for (int i = 0; i < RaidToolLib.getDeviceCount(); i++) {
				Device device = RaidToolLib.getDeviceByIdx(i);
				try {device.updateLogicalDriveData(device.getLogicalDriveObject(ldID));} catch (Exception ex) {}				
				LogicalDrive ld = null;
				if ((null != (ld = device.getLogicalDriveObject(ldID)))) {
					return ld;
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}
	
	
    /**
     * Creates a BAS in the volume's own SAS and tags it with the target BAT's id string. It then
     * creates a BAT of the target's size inside it and activates the BAS. Returns the new BAT, or
     * null on any failure.
     */
    public static BAT createBATForContainer(BAT vv, BAT target) {
    	BAS bas = null;
    	BAT bat = null;
    	Device dev = vv.device;
    	long sasID = vv.getOwnSAS().getSASUid();
    	int purgeId = 0;
    	try {
    		bas = dev.createAndGetBAS(sasID, 0, 0, 9, dev.getMaxBATPerBAS());
            // Both creation waits poll every 250 ms with no time limit.
            while (bas.getCreateDeletState() == 0) {
                Thread.sleep(250);
                dev.refreshEIObjectData(bas);
            }
            try {
            	bas.setAttribute(dataServiceCode.virtualObjAttribute[23], target.getBATIdString());
            } catch (Exception ex) {}
            RaidToolLib.printDbg(bas);
            
            bat = dev.createAndGetBAT(bas.getBASUid(), 0, target.getSize());
            while (!bat.isCreateComplete()) {
                try {Thread.sleep(250);} catch (InterruptedException e) {}
                dev.refreshEIObjectData(bat);
            }
            try {
                dev.refreshEIObjectData(bat);
            } catch (Exception ex) {            	
            }
            dev.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, purgeId);
    	} catch (Exception ex) {
    		return null;
    	}
    	return bat;
    }
    
    /**
     * Returns the first SAS media extent with this id across devices in index order, or null,
     * including when a lookup throws.
     */
    public static SASMediaExtent getSASMe(long meID) {
    	try {
    		for (int i = 0; i < RaidToolLib.getDeviceCount(); i++) {    		
	    		Device device = RaidToolLib.getDeviceByIdx(i);
	    		SASMediaExtent sasme = null;
	    		if (null != (sasme = (SASMediaExtent) device.getSASMeObject(meID))) {
	    			return sasme;
	    		}
    		}
    	} catch (Exception ex) {
    		return null;
    	}
    	return null;
    }
    
    /**
     * Returns 1 when a pool volume is the source of a pair that is not synced or is syncing, or
     * the target of a syncing pair. Returns 2 when a member extent is online but still in state 0
     * below 100 %. Returns 0 otherwise. Pair checks run first.
     */
    public static int canShutdownPool(RaidCmd raidcmd, SAS pool) {
    	//Check for virtual volume and SMP
    	ArrayList<BAT> vvList = pool.getBelongVirtualVol();
    	for (Iterator iterator = vvList.iterator(); iterator.hasNext();) {
    		BAT vv = (BAT) iterator.next();
    		ArrayList<SMP> pairs = pool.device.dataManager.getEIObjects(32);
    		for (Iterator iterator1 = pairs.iterator(); iterator1.hasNext();) {
    			SMP smp = (SMP) iterator1.next();
    			if (null != smp.getSrcSMS()) {
        			if (smp.getSrcSMS().getAffLogicalMediaId() == vv.getBATUid()) {
        				if (!smp.syncComplete() || smp.syncIsInProgress()) 
        					return 1;	
        			}
    			}
    			if (null != smp.getDestSMS()) {
    				if (smp.getDestSMS().getAffLogicalMediaId() == vv.getBATUid()) {
        				if (smp.syncIsInProgress()) 
        					return 1;
        			}
    			}
			}
		}
    	
    	ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
    	for (Iterator iterator = meList.iterator(); iterator.hasNext();) {
    		SASMediaExtent me = (SASMediaExtent) iterator.next();
    		if (null == me) {
    			continue;
    		}
    		// media extent still being added
    		if (me.isOnline() && 
    				me.getCreateDeleteState() == 0 &&
    				me.getCompletePercentage() < 100) {
    			return 2;
    		}
    	}

    	return 0;    
    }
    
    /**
     * True as soon as any member media extent is offline. A pool with no extents is not broken.
     */
    public static boolean isPoolBroken(RaidCmd raidcmd, SAS pool) {
    	ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
    	for (Iterator iterator = meList.iterator(); iterator.hasNext();) {
    		SASMediaExtent me = (SASMediaExtent) iterator.next();
    		
    		if (!me.isOnline()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Collects pairs whose destination SMS and its volume are both found on this device, dropping
     * duplicates.
     */
    public static ArrayList<SMP> getLocalSMP(Device device) {    	
    	ArrayList<SMP> ret = new ArrayList<SMP>();
    	ArrayList<SMP> smps = device.dataManager.getEIObjects(32);
    	
    	for (Iterator iterator = smps.iterator();iterator.hasNext();) {
    		SMP smp = (SMP) iterator.next();
    		SMS dstSMS = device.getSMSObject(smp.getDstSMSUid());
    		if (null != dstSMS && null != device.getVirtualVolObject(dstSMS.getAffLogicalMediaId())) {
    			if (!ret.contains(smp)) {
    				ret.add(smp);
    			}
    			continue;
    		}
		}
		return ret;    	
    }
    
    /**
     * The complement of getLocalSMP: each pair whose destination SMS, or that SMS's volume, is not
     * found on this device.
     */
    public static ArrayList<SMP> getRemoteSMP(Device device) {    	
    	ArrayList<SMP> ret = new ArrayList<SMP>();
    	ArrayList<SMP> smps = device.dataManager.getEIObjects(32);
    	
    	for (Iterator iterator = smps.iterator();iterator.hasNext();) {
    		SMP smp = (SMP) iterator.next();
    		SMS dstSMS = device.getSMSObject(smp.getDstSMSUid());
    		if (null != dstSMS && null != device.getVirtualVolObject(dstSMS.getAffLogicalMediaId())) {
				continue;	
    		}
    		if (!ret.contains(smp)) {
    			ret.add(smp);
    		}    		
		}
		return ret;    	
    }
    
    /**
     * Local pairs, by the same test as getLocalSMP, whose source SMS sits on this BAT.
     */
    public static ArrayList<SMP> getLocalSMPBySrcBAT(BAT bat) {
    	ArrayList<SMP> ret = new ArrayList<SMP>();
    	
    	Device device = bat.device;
    	ArrayList<SMP> smps = device.dataManager.getEIObjects(32);
    	
    	for (Iterator iterator = smps.iterator();iterator.hasNext();) {
    		SMP smp = (SMP) iterator.next();
    		SMS srcSMS = smp.getSrcSMS();
    		SMS dstSMS = device.getSMSObject(smp.getDstSMSUid());
    		if (null != dstSMS && null != device.getVirtualVolObject(dstSMS.getAffLogicalMediaId())) {
    			if (null != srcSMS) {
    				if (srcSMS.getAffLogicalMediaId() == bat.getBATUid()) {
        				if (!ret.contains(smp)) {
            				ret.add(smp);
            			}
    				}
    			}
    		}
		}
		return ret;    	
    }
    
    /**
     * Remote pairs, by the same test as getRemoteSMP, whose source SMS sits on this BAT.
     */
    public static ArrayList<SMP> getRemoteSMPBySrcBAT(BAT bat) {    	
    	ArrayList<SMP> ret = new ArrayList<SMP>();
    	Device device = bat.device;
    	ArrayList<SMP> smps = device.dataManager.getEIObjects(32);
    	
    	for (Iterator iterator = smps.iterator();iterator.hasNext();) {
    		SMP smp = (SMP) iterator.next();
    		SMS srcSMS = smp.getSrcSMS();
    		SMS dstSMS = device.getSMSObject(smp.getDstSMSUid());
    		if (null != dstSMS && null != device.getVirtualVolObject(dstSMS.getAffLogicalMediaId())) {
				continue;	
    		} else {
    			if (null != srcSMS) {
    				if (srcSMS.getAffLogicalMediaId() == bat.getBATUid()) {
        				if (!ret.contains(smp)) {
            				ret.add(smp);
            			}
    				}
    			}
    		}
		}
		return ret;    	
    }
    
    /**
     * Clears host info on each media extent of the drive. The first failure returns false, leaving
     * the remaining extents unchanged.
     */
    public static boolean unassignLd(LogicalDrive ld) {
    	ArrayList<MediaExtentId> meIds = ld.device.dataManager.getEIObjects(42);
		for (Iterator<MediaExtentId> iter = meIds.iterator(); iter.hasNext(); ) {
			MediaExtentId meId = (MediaExtentId)iter.next();
			if (meId.getLdLvId() == ld.getLogicalDriveID()) {
				try {
					ld.device.unSetMediaExtendedHostInfo(meId.source);
				} catch (Exception ex) {
					return false;
				}
			}
		}
		return true;
    }
    
    /**
     * Sorts the list returned by the data manager in place by ascending VLv index value and
     * returns that same list. A comparator exception treats the two pools as equal.
     */
    public static ArrayList<SAS> getSortedPoolLV(Device device) {
    	ArrayList<SAS> pools = device.dataManager.getEIObjects(33);    	
    	Collections.sort(pools, new Comparator<SAS>(){
			@Override
			public int compare(SAS o1, SAS o2) {
				try {
					if (o1.getVLvIndexValue() < o2.getVLvIndexValue()) {
						return -1;
					} else if (o1.getVLvIndexValue() > o2.getVLvIndexValue()) {
						return 1;
					} else {
						return 0;
					}					
				} catch (Exception ex) {}
				return 0;
			}
    	});
    	return pools;
    }
    
    /**
     * Only pools not created by a BAT are checked. For each LD/LV info entry, element 0 is the
     * drive id, which is looked up through a PoolJobs built for this device alone. Any fatally
     * failed drive gives true.
     */
    public static boolean isPoolMemberFatalFail(SAS sas) {
    	ArrayList<Device> devList = new ArrayList<Device>();
		devList.add(sas.device);
		PoolJobs poolJobs = new PoolJobs(devList);
		if (!sas.isSASCreatedByBAT()) {
			ArrayList ldLvInfos = sas.getLdLvInfo();
			for (int i = 0; i < ldLvInfos.size(); i++) {
				Vector ldLvEntry = (Vector) ldLvInfos.get(i);
				int ldLvId = (Integer)ldLvEntry.get(0);
				LogicalDrive ld = poolJobs.getLD(ldLvId);
				if (null != ld) {
					if (ld.isFatalFail()) {
						return true;
					}
				}
			}					
		}
		return false;
    }
}
