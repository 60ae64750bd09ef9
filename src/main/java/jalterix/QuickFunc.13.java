package jalterix;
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
import jalterix.jobs.JobException;
import java.util.ArrayList;
import java.util.Iterator;
import tool.Tool;

/**
 * This class provide several quick function implementation
 */
public class QuickFunc 
{
    /**
	 * Unassign Remote VV Process
	 * 
	 * 1. Unassign remote VV (and the BAT used to create its SC)
	 * 2. Polling slave side SAS/SMP
	 * 		Polling Condition:
	 * 			SMP Uid != 0, SMP Dst/Src SMS Uid != 0
	 * 			SAS of the VV online
	 * 3. Polling master side SAS and remote disks
	 * 		Boolean Condition:
	 * 			SAS has been deleted
	 * 			All remote Disks not exist
	 *
	 * @param devMaster
	 * 		device the VV is assigned to, may be null
	 * @param devSlave
	 * 		device owning the VV
	 * @param vvUid
	 * 		VV uid
	 * @return
	 * 		0 on success, otherwise a negative error code
	 */
	public static int unAssignVV(Device devMaster, Device devSlave, long vvUid) {
		// Nothing to do counts as success: a VV that is not assigned remotely returns 0 before any
		// lookup.
		if(!devSlave.isVVAssignedRemote(vvUid)) {
			return 0;
		}
		// A VV cannot be unassigned from the device that owns it, so matching master and slave
		// uids are rejected with -7.
		if(devMaster != null && devMaster.uid == devSlave.uid) {
			Tool.printDebugMsg("Master device uid == Slave device uid");
			return -7;
		}
		
		SMS sms = null;
		SMP smp = null;
		long smpUid = 0;
		// smpUid stays 0 when there is no master, no SMS for the VV, or no SMP. The slave polling
		// below reads 0 as "no origin SMP to watch".
		if(devMaster != null && (sms=devMaster.getSMSByBATUid(vvUid)) != null &&
				(smp=sms.getSMP()) != null) {
			smpUid = smp.getSMPUid();
		}
		Tool.printDebugMsg("SMP ID: " + Long.toHexString(smpUid).toUpperCase());
		int ret = 0;
		String retStr = "";
		BAT vv = devSlave.getBATObject(vvUid);

		// Source VV not exist
		if(vv == null) {
			return -1;
		}

		BAT batForCreateSAS = vv.getBelongBATForCreateSAS();
		long batForCreateSASUid = 0;
		Tool.printDebugMsg("un-assign vv "+vv);
		if(batForCreateSAS!=null){
			Tool.printDebugMsg("un-assign bat for sc "+batForCreateSAS);
			batForCreateSASUid = batForCreateSAS.getBATUid();
		}
		
		long sasUid = 0 ;
		
		// sasUid stays 0 without a master or a BAT for the SC. Both polling loops then skip the
		// SAS checks and wait only on the SMP or the remote VV.
		if(devMaster != null && batForCreateSAS != null){
			// get sas Uid from bat
			SASMediaExtent me = devMaster.getSASMeObjectByMedaID(batForCreateSAS.getBATUid());
			Tool.printDebugMsg("Device: " + devMaster.uid + ", me " + me);

			if(me!=null){
				sasUid=me.getSASUid();
			}
		}		

		Tool.printDebugMsg("sasCreatedByVV "+Long.toHexString(sasUid).toUpperCase());
		
		// The unassign and both polling phases run only when the slave supports media extent
		// access. Otherwise the method returns 0 without changing anything.
		if(devSlave.supportMediaExtentAccess && devSlave.isVVAssignedRemote(vv.getBATUid())) {
			try {
				// Refresh failures are only logged, so the unassign below still runs on whatever
				// identifiers were loaded before.
				devSlave.initAllMediaExtentId();
				Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER " + new ArrayList(devSlave.dataManager.getEIObjects(42)));
				Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO " + new ArrayList(devSlave.dataManager.getEIObjects(43)));
			} catch (Exception ex) {
				Tool.printDebugMsg("Init All MediaExtentId fail ", ex);
			}
			try {
				devMaster.initRemoteMediaExtents();
				Tool.printDebugMsg("Device: " + devMaster.uid + ", Remote Media Extent "+ new ArrayList(devMaster.dataManager.getEIObjects(41)));
			} catch (Exception ex) {
				Tool.printDebugMsg("Init All RemoteDisk fail ", ex);
			}
			// Un-assign VV
			ArrayList meIds = devSlave.dataManager.getEIObjects(42);
			if(devSlave.isVVAssignedRemote(vv.getBATUid())) {
				Iterator list = meIds.iterator();
				while(list.hasNext())
				{
					MediaExtentId meId = (MediaExtentId)list.next();
					Tool.printDebugMsg("meId.getSubsystemUid() "+meId.getSubsystemUid());
					Tool.printDebugMsg("meId.getMediaExtentVolumeId() "+meId.getMediaExtentVolumeId());
					// Host info is cleared for both the VV and the BAT used to create its SC. A
					// failure sets ret to -1 but does not stop the loop, so the other matches are
					// still tried.
					if(meId.getMediaExtentVolumeId() == vv.getBATUid() ||
						(batForCreateSAS!=null && meId.getMediaExtentVolumeId() == batForCreateSAS.getBATUid())) {
						Tool.printDebugMsg("Un-assign VV "+meId);
						try {
							devSlave.unSetMediaExtendedHostInfo(meId.source);
						} catch (Exception ex) {
							Tool.printDebugMsg("Un Assign fail ", ex);
							ret = -1;
							retStr += ",Un-assign fail ";
						}
					}
				}
			}
		
			// Polling target SAS
			if(devSlave != null) {
				// The budget is 300000 ms, spent in 20000 ms steps, which allows at most 15 polls
				// (about 5 minutes). The step is subtracted in finally, so a poll that throws
				// still uses up time.
				int timeout = 300000;
				SMP newSMP = null;
				SAS sas = null;
				// While the VV is still assigned, each pass only reloads identifiers and sleeps.
				// The exit checks run only after the unassign has taken effect.
				do {
					// VV still assigned, reload its media extent identifiers
					if(devSlave.isVVAssignedRemote(vvUid)) {
						try {
							devSlave.initAllMediaExtentId();
							Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER " + new ArrayList(devSlave.dataManager.getEIObjects(42)));
							Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO " + new ArrayList(devSlave.dataManager.getEIObjects(43)));
						} catch (Exception ex) {
							Tool.printDebugMsg("Init All MediaExtentId fail ", ex);
						}
					}
					// VV no longer assigned
					else {
						// Stop polling when the SAS is online (if there is one) and the origin SMP
						// is gone or has lost its source/destination SMS, or on timeout
				        if( sasUid !=0 && sas !=null && sas.isOnline() && 
				        		(smpUid==0&&newSMP==null 
				        		|| smpUid!=0&&newSMP != null && (newSMP.getDstSMSUid()==0 || newSMP.getSrcSMSUid()==0)) || 
				        		timeout < 0) {
				            break;
				        }
						// Without a SAS to wait for, the exit depends only on the SMP: either
						// there was none to watch, or the watched SMP has lost a source or
						// destination SMS.
						if(sasUid==0 && (smpUid==0&&newSMP==null
							|| smpUid!=0&&newSMP != null && (newSMP.getDstSMSUid()==0 || newSMP.getSrcSMSUid()==0)) ||
							timeout < 0) {
				        	break;
				        }
					}
					try {
						try {
							Thread.sleep(20000);
						} catch (Exception ex) {}
						devSlave.initAllSASs();
						sas = vv.getBelongSAS();				
						// check origin SMP state
						if(smpUid != 0) {
							devSlave.initAllSMSAndSMP();
							newSMP = devSlave.getSMPObject(smpUid);
						}
						Tool.printDebugMsg("Polling SAS " + sas+ ", SMP " + newSMP + ", time " + timeout);
					} catch (Exception ex) {
						Tool.printDebugMsg("Polling SAS ", ex);
					} finally {
						timeout -= 20000;
					}
				} while(timeout > 0);
				// Check the polling result
				if (sasUid != 0 && (sas == null || sas != null && !sas.isOnline())) {
					ret = -2;
					retStr += ",Un-assign and polling SAS fail ";
				}
				// Origin SMP still has both source and destination SMS
				if (newSMP != null && newSMP.getDstSMSUid() != 0 && newSMP.getSrcSMSUid() != 0) {
					ret = -3;
					retStr += ",Un-assign and polling origin SMP fail ";
				}
			}
			
			// Polling remote side Media Extent
			if(devMaster != null) {
				RemoteMediaExtent rVV = null;
				RemoteMediaExtent rBAT = null;
				int timeout = 300000;
				SAS sas = null;
				// Keep polling while the SAS or the remote disks still exist, until timeout
				do {
					try {
						if(sasUid != 0) {
							devMaster.initAllSASs();
						}
						devMaster.initAllSMSAndSMP();
						devMaster.initRemoteMediaExtents();
						sas = devMaster.getSASObject(sasUid);
						Tool.printDebugMsg("Polling Master SAS " + sas+ ", time " + timeout);
						Tool.printDebugMsg("Remote Media Extent "+ new ArrayList(devMaster.dataManager.getEIObjects(41)));
						// The SAS must be gone and both remote disks must be absent. Because of
						// short-circuiting, rBAT is looked up only after rVV is found to be null.
						if(sasUid != 0 && sas == null && (rVV = devMaster.getRemoteMeByAffId(vvUid)) == null && (rBAT = devMaster.getRemoteMeByAffId(batForCreateSASUid)) == null || 
								timeout < 0) {
							break;
						}
						// When there is no SAS, only the remote VV has to disappear. The BAT's
						// remote disk is not checked.
						if(sasUid == 0 && (rVV = devMaster.getRemoteMeByAffId(vvUid)) == null || 
							timeout < 0) {
							break;
						}
						try {
							Thread.sleep(20000);
						} catch (Exception ex) {
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}finally {
						timeout -= 20000;
					}
				} while(timeout > 0);
				// Check the polling result
				if (sas != null) {
					ret = -5;
					retStr += ",Un-assign and polling SAS fail ";
				}
				if (rVV != null || rBAT != null) {
					ret = -6;
					retStr += ",Un-assign and polling remote disk fail ";
				}
				Tool.printDebugMsg("SASs "+new ArrayList(devMaster.dataManager.getEIObjects(20)));
				Tool.printDebugMsg("SMPs "+new ArrayList(devMaster.dataManager.getEIObjects(32)));
				Tool.printDebugMsg("RDisks "+new ArrayList(devMaster.dataManager.getEIObjects(41)));
			}
			
			Tool.printDebugMsg("unassign fail "+ret+", retStr "+retStr);
			return ret;
		}
		return 0;
	}  
    
	/**
	 * Delete SMP and SMS
	 * 
	 * @param devList
	 * 		devices to look up source/destination objects in
	 * @param smp
	 * 		SMP object
	 * @param bForceUnassign
	 * 		whether the destination VV is unassigned after deleting the destination SMS
	 *
	 * @return operation status, 0 on success
	 */
	public static int delSMPAndSMSProcess(ArrayList<Device> devList, SMP smp, boolean bForceUnassign) {
		String agentIP = smp.device.getAgent().ip;
		int deviceUid = smp.device.uid;
		smp.getSrcSMSUid();
		BAT batForCreateSAS = null;
		boolean unassignDest = false;
		Device dev = null;
		
		SMP dsmp = null;
		int destUid = smp.getDstSMSSubsytemUid();
		Device dstDev = QuickFunc.getDeviceByUid(devList, destUid);
		// SMP destination not local, get the SMP from the destination device
		if(smp.getDstSMSUid() == 0 && destUid != 0) {
			dsmp = getSMPObjectByDeviceUid(devList, destUid, smp.getSMPUid());
		}
		
		// Both migration checks run before anything is deleted. In either case -100 is returned
		// and nothing is changed.
		if(!isStorageTieringEISupport(smp.device) && isDeviceMigrationInProgress(smp.device))
			return -100;
		if(dsmp != null && !isStorageTieringEISupport(dsmp.device) && isDeviceMigrationInProgress(dsmp.device))
			return -100;
		Tool.printDebugMsg("dest VSMDeviceMgr " + dstDev);
		
		// The SMS references are taken before the SMP is deleted so that they can still be used
		// for cleanup afterwards. The destination falls back to the remote copy's remoteDstSMS.
		SMS tempSrcSMS = (smp.sourceSMS == null)?smp.remoteSrcSMS:smp.sourceSMS;
		SMS tempDstSMS = smp.destinationSMS == null? (dsmp == null ? null : dsmp.remoteDstSMS): smp.destinationSMS;
		try {
			delSMPProcess(smp);			
		} catch (Exception ex) {
			Tool.printDebugMsg("Del SMP fail ", ex);
			return -1;
		}
		
		if(dsmp != null) {
			try {
				delSMPProcess(dsmp);
			} catch (Exception ex) {
				Tool.printDebugMsg("Del dst SMP fail ", ex);
				return -2;
			}
		}
		
		if (tempSrcSMS != null) {
			Tool.printDebugMsg("tempSrcSMS "+tempSrcSMS.getSMSIdString());
		}
		Tool.printDebugMsg("smps 2 "+smp.device.dataManager.getEIObjects(32)+", code "+smp.device.dataManager.getEIObjects(32).hashCode());
		if (tempSrcSMS != null) {
			Tool.printDebugMsg("SrcSMS is still Src ? "+smp.device.isSrcSMSObject(tempSrcSMS.getSMSUid()));
		}
		// Delete the source SMS once it is no longer a source
		if (tempSrcSMS != null && !smp.device.isSrcSMSObject(tempSrcSMS.getSMSUid())) {
			Tool.printDebugMsg("Del Src SMS "+tempSrcSMS.getSMSIdString());
			try {
				if(!isStorageTieringEISupport(tempSrcSMS.device) && isDeviceMigrationInProgress(tempSrcSMS.device))
					return -3;
				
				delSMSProcess(tempSrcSMS, getDeviceByUid(devList, smp.device.uid));
			} catch (Exception ex) {
				Tool.printDebugMsg("Del SMS fail ", ex);
				return -3;
			}
		}

		// Check whether target side exist
		RemoteMediaExtent remoteMe = null;
		if(tempDstSMS != null) remoteMe = getRemoteMeByAffId(devList, tempDstSMS.getAffLogicalMediaId());
		
		if(remoteMe != null) {
			// If a remote disk exists but the destination device is not in devList, 0 is returned
			// and the destination SMS is left in place.
			if(dstDev == null) {
				return 0;
			} 
			// unassignDest becomes true only when the destination VV is assigned remotely and
			// bForceUnassign is set.
			if(dstDev.isVVAssignedRemote(tempDstSMS.getAffLogicalMediaId())&& !bForceUnassign) {
				unassignDest = false;
			}
			if(dstDev.isVVAssignedRemote(tempDstSMS.getAffLogicalMediaId())&& bForceUnassign) {
				unassignDest = true;
			}
		}
		
		if (tempDstSMS != null) {
			Tool.printDebugMsg("Del Dst SMS "+tempDstSMS.getSMSIdString());
			try {
				Device slaveDev = destUid != 0 ? QuickFunc.getDeviceByUid(devList, destUid) : smp.device;
				delSMSProcess(tempDstSMS, slaveDev);
			} catch (Exception ex) {
				Tool.printDebugMsg("Del dest SMS fail ", ex);
			}
			// Unassign the destination VV from its master device
			if(unassignDest && (destUid != 0)) {
				int ret = 0;
				ExtendedHostInfo extHostInfo = dstDev.getMeHostInfo(tempDstSMS.getAffLogicalMediaId());
				Device masterDevice = null;
				Device masterMgr = null;
				// masterDevice stays null when there is no host info or its subsystem is not in
				// devList. unAssignVV then skips the master-side steps.
				if(extHostInfo != null && 
						(masterMgr = getDeviceByUid(devList, extHostInfo.getHI_subsystemUid())) != null) {
					masterDevice = masterMgr;
				}
				// Any nonzero unAssignVV code is passed straight to the caller.
				if((ret = unAssignVV(masterDevice, dstDev, tempDstSMS.getAffLogicalMediaId())) != 0) {
					return ret;
				}
			}
		}
		
		return 0;
	}
	
	/**
	* Get Remote Subsystem Id from SMP
	*/
	public static int getRemoteSubsystemUid(SMP smp) {
		return smp.getDstSMSSubsytemUid();
	}
	
	/**
	 * Create/Setup SMS Flow
	 * 
	 * BAS -> BAT -> SC -> SMS
	 * 
	 * 1.Create BAS, BAT and SC when the VV has no BAT for creating SC
	 * 2.If supportTiering, complete the tier attributes of the BAS
	 * 3.Create the SMS if it does not exist
	 *
	 * @return SMS uid, or a negative error code
	 */
	public static long createSMS(BAT vv, boolean supportTiering) throws JobException {
		// For a virtual snapshot, work on its own virtual volume
		BAT si = null;
		// For a snapshot, the BAS, BAT and SC are built for the owning VV, but the SMS is keyed on
		// the snapshot's own BAT uid.
		if(vv.isVirtualSnapshot()) {
			si = vv;
			vv = si.getOwnVirtualVol();
		}
		BAT bat = vv.getBelongBATForCreateSAS();
		Tool.printDebugMsg("bat for create sas "+bat);
		Device device = vv.device;
		if(bat==null){
			Tool.printDebugMsg("BATs "+new ArrayList(device.dataManager.getEIObjects(23)));
		}
		SMS sms = null;
		// An existing SAS is looked up only when a BAT for the SC already exists. A freshly
		// created BAT gets its SAS from createSCByVV below.
		SAS belongSAS = bat == null ? null : vv.getBelongSAS();
		BAS bas = null;
		if(bat==null){
			long setActBATID = -1;
			// BAS
			try {
				Tool.printDebugMsg("Create BAS ");
				bas = device.createAndGetBAS(vv.getSASUid(), 0, 0, (byte)9, device.getMaxBATPerBAS());
				Tool.printDebugMsg("Polling create BAS for VV , bas "+bas);
				// This polls every second with no timeout until the create/delete state is
				// nonzero.
				while(bas.getCreateDeletState() == 0) {
					Thread.sleep(1000);
					device.updateBAS(bas, false);
					Tool.printDebugMsg("Polling create BAS for VV , bas "+bas);
				}			

				bas.setAttribute(dataServiceCode.virtualObjAttribute[23], vv.getBATIdString());
				Tool.printDebugMsg("createBATForSC, supportTiering " + supportTiering);
			} 
			catch (Exception ee)
			{
				Tool.printDebugMsg("Create BAS fail ", ee);
				// operation is in progress
				if(ee instanceof EIException && ((EIException)ee).status==1)
				{
					throw new JobException(1, "message_operationIsInProgress");
				}
				return -1;
			}
			// A failure to turn off preallocation is only logged, and BAT creation goes on.
			try {
				bas.setPreallocate(false);
			} catch(Exception ex) {
				Tool.printDebugMsg("bas " + bas.getBASIdString() + " set pre-alloc failed ", ex);
			}
			// BAT, for volume
			Tool.printDebugMsg("Create BAT ");
			Tool.printDebugMsg("Create BAT, bas "+bas.getBASIdString());
			long vvContainerReq = device.getVVContainerReqSize(vv);
			try {
				bat = device.createAndGetBAT(bas.getBASUid(), 0, vvContainerReq, "");
				Tool.printDebugMsg("VV operation status " + bat);
				while(bat.isCreatingOrDeleting()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					device.updateBAT(bat, false);
					Tool.printDebugMsg("VV operation status " + bat);
				}
				
				setActBATID = device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
				// The new BAT's id is recorded on the VV's own BAS under the VVForSC key.
				vv.getOwnBAS().setAttribute(dataServiceCode.EonstorDSAttribute.VVForSC.getAttributeKey(), bat.getBATIdString());
			} catch(Exception ex) {
				Tool.printDebugMsg("Create BAT fail ", ex);
				// operation is in progress
				if (ex instanceof EIException && ((EIException) ex).status == 1) {
					throw new JobException(1, "message_operationIsInProgress");
				}
				return -2;
			}
		}	
		if(bat != null && supportTiering) {
			// A failure to complete the tier attributes is only logged and does not stop SMS
			// creation.
			if (completeBASTierAttribute(bat.getOwnBAS()) != 0 && bat.getOwnBAS() != null) {
				Tool.printDebugMsg("basForSC " + bat.getOwnBAS().getBASIdString() + ", completeBASTierAttribute fail ");
			}
		}
		
		// Get Src SAS, create it if missing
		try
		{
			if(bat !=null)
			{
				Tool.printDebugMsg("belongBAT.getSASUid() " + Long.toHexString(bat.getSASUid())+", belongBAT.getBASUid() " + Long.toHexString(bat.getBASUid())+", belongBAT.getBATUid() " + Long.toHexString(bat.getBATUid()));
				Tool.printDebugMsg("belong SAS (SC for Pair) " + belongSAS);
				Tool.printDebugMsg("vv " + vv.getBATIdString() + ", size " + vv.getSize() + ", bat " + bat.getBATIdString() + ", size " + bat.getSize());
				if(belongSAS == null) {
					belongSAS = createSCByVV(device, 0, bat.getSASUid(), bat.getBASUid(), 0, bat.getSize(), "");
					Tool.printDebugMsg("Create Src SAS OK " + belongSAS);
				}
			}
		}
		catch (Exception ex) 
		{
			Tool.printDebugMsg("Create SAS fail ", ex);
			// operation is in progress
			if (ex instanceof EIException && ((EIException) ex).status == 1) {
				throw new JobException(1, "message_operationIsInProgress");
			}
			return -3;
		}
		
		// Create Src SMS
		try {
			// An existing SMS is reused, so calling this again does not create a duplicate.
			if((sms = device.getSMSByBATUid(si!=null?si.getBATUid():vv.getBATUid())) == null) 
			{
				sms = device.createAndGetSMS(belongSAS.getSASUid(), si!=null?si.getBATUid():vv.getBATUid(), 0, 0, 0);
				// operation status polling
				while(sms.getCreateDeletState() == 0)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					device.refreshEIObjectData(sms);
					Tool.printDebugMsg("Polling SMS "+sms+", CreateDeletState "+sms.getCreateDeletState());
				}
				// wait until the SMS shows up in the data manager
				int timeout = 180000;
				while(timeout > 0 && device.getSMSObject(sms.getSMSUid()) == null) {
					try {
						device.initAllSMS(belongSAS.getSASUid());
					} catch(Exception ex) {
						Tool.printDebugMsg("initAllSMS failed ", ex);
					}
					
					try {
						Thread.sleep(5000);
						timeout -= 5000;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Tool.printDebugMsg("Polling targetSMS for dataManager: "+sms.getSMSIdString()+", timeout: "+timeout);
				}
			}
		}
		catch (Exception ex) {
			Tool.printDebugMsg("Create SMS fail ", ex);
			if (ex instanceof EIException && ((EIException) ex).status == 1) {
				throw new JobException(1, "message_operationIsInProgress");
			}
			return -4;
		}
		
		Object obj = device.getSMSObject(sms.getSMSUid());
		// If the SMS is still not in the data manager after the wait, -4 is returned, the same
		// code as a create failure.
		if(obj == null) {
			Tool.printDebugMsg("Create SMS fail and not found sms ");
			return -4;
		}
		
		// On success the return value is the SMS uid, which callers tell apart from the negative
		// error codes.
		return sms.getSMSUid();
	}
}
