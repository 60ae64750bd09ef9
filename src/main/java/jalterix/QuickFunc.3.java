package jalterix;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.MyObservable;
import java.util.ArrayList;
import tool.Tool;

public class QuickFunc {
	public static boolean deleteRescueVV(Device device, SAS pool) throws Exception{
		BAT oldvv = null;
		ArrayList<BAT> rbats = pool.getBelongRescueVV();
		// No rescue VV means nothing to delete; only the first one in the list is removed.
		if(rbats.size()==0) return false;
		oldvv = rbats.get(0);
		if(oldvv!=null){
			BAS oldbas =  oldvv.getOwnBAS();
			boolean reTry = false;
			try{
				// Status 1 means the delete can be retried after 250 ms; other EIException
				// statuses end the loop without deleting, yet the method still goes on.
				do{
					reTry = false;
					try{
						oldvv.delMe();
					}catch (EIException ei){
						ei.printStackTrace();
						// error status 1: retry the deletion
						if(ei.status==1){
							reTry = true;
							Thread.sleep(250);
						}else{
							reTry = false;
						}
					}catch (Exception ex){
						throw ex;
					}
				}while(reTry);
				// wait vv delete complete
				do{
					try{
						oldvv.device.updateBAT(oldvv, false);
						Thread.sleep(250);
					}catch(Exception ex){
						break;
					}
				}while(oldvv.isCreatingOrDeleting());

				// The owning BAS is removed only after its VV is deleted.
				if(oldbas!=null){
					try{
						oldbas.delMe();
					}catch(Exception ex){
						throw ex;
					}
				}
				return true;
			}catch(Exception ex){
				throw ex;
			}
		}
		return true;
	}
	public static boolean createRescueVV(Device device, SAS pool, boolean isTier){
		return createRescueVV(device, pool, 0, isTier);
	}
	public static boolean createRescueVV(Device device, SAS pool, long vvSize, boolean isTier){
		BAS bas=null;
		BAT vv=null;

		try {
			device.updateSAS(pool, false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A size of 0 means the size is derived from the pool.
		if(vvSize==0){
			long poolsize = pool.getPoolSize();
			// tiering policy ,  last tier size
			if(isTier){
				poolsize = pool.getLastTierSize();
			}
			vvSize=256;
			// The default size is 1% of the pool (or last tier), never below 256 and capped below
			// at 100*1024. Example: a pool of 2,000,000 gives 20,000; a pool of 10,000 gives 256.
			if((long)(poolsize*0.01) > vvSize) vvSize=(long)(poolsize*0.01);
			// cap the vv size at 100*1024
			if(vvSize>(100*1024)) vvSize=(100*1024);
			// Only an automatically sized VV is checked against free space; an explicit vvSize
			// skips this check.
			if(vvSize>pool.getPoolAvailableCurrentSize()) return false;
		}
		// if the pool already has a rescue VV, keep it when the size matches, otherwise delete it
		ArrayList<BAT> resVV = pool.getBelongRescueVV();
		if(!resVV.isEmpty()){
			BAT oriResVV = resVV.get(0);
			// check size, if yes, leave, if no, delete it
			if( oriResVV.getSize() == vvSize ) return true;
			try{
				deleteRescueVV(device, pool);
			}catch (Exception e1) {
				Tool.printDebugMsg("", e1);
			}
		}
		// create rescue volume

		try{
			Tool.printDebugMsg("Create BAS for VV ");
			bas = device.createAndGetBAS(pool.getSASUid(), 0,0,9,device.getMaxBATPerBAS());
			// The BAS is refreshed once a second until its create state leaves 0; at least one
			// refresh always happens.
			do{
				Thread.sleep(1000);
				device.updateBAS(bas, false);
				Tool.printDebugMsg("Polling create BAS for VV , BAS " + bas.getBASIdString() + ", bas.getCreateDeletState() " + bas.getCreateDeletState());
			}while(bas.getCreateDeletState()==0);

			// A failure here is only logged, so bas may still be null below and the tier and VV
			// steps then fail.
			bas.setPreallocate(true);
		} catch (Exception ee){
			Tool.printDebugMsg("Create BAS fail ", ee);
		}
		// set BAS attributes

		if(isTier){
			ArrayList<dataServiceCode.TierValueEntry> optRatio = new ArrayList<dataServiceCode.TierValueEntry>();
			ArrayList<Integer> tiers = pool.getExistTiers();
			for(int i=0; i<tiers.size(); i++){
				// The last existing tier gets 100 percent and all others 0, so rescue data goes to
				// the last tier.
				if(i<tiers.size()-1){
					optRatio.add(new dataServiceCode.TierValueEntry(tiers.get(i) ,0));
				}else{
					optRatio.add(new dataServiceCode.TierValueEntry(tiers.get(i), 100));
				}
			}
			// The tier settings are applied only when the database yields a maximum-ratio list.
			DataServiceDatabase dataServDB = new DataServiceDatabase();
			dataServDB.setOptTierRatioList(optRatio, pool.getTierPriority());
			ArrayList<dataServiceCode.TierValueEntry> maxRatio = dataServDB.getMaxTierRatioList();
			if(maxRatio.size()>0){
				ArrayList localPriority = dataServDB.getTierLocalPriority();
				ArrayList optimalRatio = dataServDB.getOptTierRatioList();

				Tool.printDebugMsg("setTierPriority " + bas.getBASIdString() +", " + localPriority);
				bas.setTierPriority(localPriority);
				Tool.printDebugMsg("setTierMaximumOccupiedSpace " + bas.getBASIdString() +", " + maxRatio);
				bas.setTierMaximumOccupiedSpace(maxRatio);
				Tool.printDebugMsg("setTierOptimalDistribution " + bas.getBASIdString() +", " + optimalRatio);
				bas.setTierOptimalDistribution(optimalRatio);
			}
			bas.setRescueAttr();
		}
		Tool.printDebugMsg("Create VV, bas " + bas.getBASIdString());

		try{
			vv = device.createAndGetBAT( bas.getBASUid(), 0, vvSize,  "RESCUE_SPACE");
			Tool.printDebugMsg("VV operation status " + vv);
			while(vv.isCreatingOrDeleting()){
				try{
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(vv, false);
				Tool.printDebugMsg("VV operation status " + vv);
			}
			// The BAS is activated only after the VV has left its creating state.
			device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
		} catch (Exception ee){
			Tool.printDebugMsg("Create VV exception ", ee);
		}

		try{
			Tool.printDebugMsg("setMinVirtualVolumeSize " + vvSize);
			// The minimum size equals the full size, so the rescue VV is sized up front.
			bas.setMinVirtualVolumeSize( vvSize , vv );
		} catch (Exception ee){
			Tool.printDebugMsg("", ee);
		}
		return true;
	}


	public static BAT createVVforOnboardLB(Device device, long poolUid, long vvSize, long minSize, boolean initialize, String vvName,
			boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatio, boolean isAutoRatio, boolean isCheckRescue, boolean isEnableInSysLB) throws DSCmdException{
		return createVVforOnboardLB(device, poolUid, vvSize, minSize, initialize, vvName, isSupportTiering, optRatio, isAutoRatio, isCheckRescue, isEnableInSysLB, false, null, null, false);
	}

	public static BAT createVVforOnboardLB(Device device, long poolUid, long vvSize, long minSize, boolean initialize, String vvName,
			boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatio, boolean isAutoRatio, boolean isCheckRescue, boolean isEnableInSysLB, MyObservable obs, JobProgress prog, boolean isVerbose) throws DSCmdException{
		return createVVforOnboardLB(device, poolUid, vvSize, minSize, initialize, vvName, isSupportTiering, optRatio, isAutoRatio, isCheckRescue, isEnableInSysLB, false, obs, prog, isVerbose);
	}

	public static BAT createVVforOnboardLB(Device device, long poolUid, long vvSize, long minSize, boolean initialize, String vvName,
			boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatio, boolean isAutoRatio, boolean isCheckRescue, boolean isEnableInSysLB, boolean isEnableFileSystem, MyObservable obs, JobProgress prog, boolean isVerbose) throws DSCmdException{
		BAS bas=null;
		BAT vv=null;

		int purgeId = 0;

		SAS pool = device.getPoolObject(poolUid);
		DataServiceDatabase dataServDB = new DataServiceDatabase();
		// A rescue VV is planned only when asked for, when the pool has no thin-provisioned VV
		// yet, and when the VV is not fully sized up front (minSize differs from vvSize). It is
		// created last, after the main VV is complete.
		boolean isCreateRescueVV = isCheckRescue? pool.getBelongThinProVirtualVol().size()==0 && minSize!=vvSize : false;
		if(isSupportTiering){
			if(optRatio==null){
				optRatio = new ArrayList<dataServiceCode.TierValueEntry>();
				ArrayList<dataServiceCode.TierMEListEntry> tierMediaExtentLists = DataServiceDatabase.sortTierMember(pool.getTierMediaExtentGroup());
				for(int i=0; i<tierMediaExtentLists.size(); i++){
					dataServiceCode.TierMEListEntry entry = tierMediaExtentLists.get(i);
					// With no ratio given, the first tier after sorting gets 100 percent and every
					// other tier 0, so data starts in that tier.
					if(i==0){
						optRatio.add(new dataServiceCode.TierValueEntry(entry.getTier(), 100));
					}else{
						optRatio.add(new dataServiceCode.TierValueEntry(entry.getTier(), 0));
					}
				}
			}
			dataServDB.setOptTierRatioList(optRatio, pool.getTierPriority());
		}

		try{
			Tool.printDebugMsg("Create BAS for VV ");
			// Same create-and-poll pattern as the rescue BAS: wait at least once, until the create
			// state is no longer 0.
			bas = device.createAndGetBAS(pool.getSASUid(), 0,0,9,device.getMaxBATPerBAS());
			do{
				Thread.sleep(1000);
				device.updateBAS(bas, false);
				Tool.printDebugMsg("Polling create BAS for VV , BAS " + bas.getBASIdString() + ", bas.getCreateDeletState() " + bas.getCreateDeletState());
			}while(bas.getCreateDeletState()==0);
			// set onboard load balancing attribute
			if(device.isESVA() && device.supportOnboardLoadBalanceVirVol()){
				if(!isSupportTiering){
					if(isEnableInSysLB){
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(), "Enable");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(), "Stripe");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey(), "SinglePortal");
					}else{
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(), "Default");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(), "Default");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey(), "Default");
					}
				}
			}
			if(isSupportTiering){

				ArrayList<dataServiceCode.TierValueEntry> maxRatio = dataServDB.getMaxTierRatioList();
				if(maxRatio.size()>0){
					ArrayList localPriority = dataServDB.getTierLocalPriority();
					ArrayList optimalRatio = dataServDB.getOptTierRatioList();

					Tool.printDebugMsg("setTierPriority " + bas.getBASIdString() +", " + localPriority);
					bas.setTierPriority(localPriority);
					Tool.printDebugMsg("setTierMaximumOccupiedSpace " + bas.getBASIdString() +", " + maxRatio);
					bas.setTierMaximumOccupiedSpace(maxRatio);
					Tool.printDebugMsg("setTierOptimalDistribution " + bas.getBASIdString() +", " + optimalRatio);
					bas.setTierOptimalDistribution(optimalRatio);
					bas.setEnableTierAutoRatio(isAutoRatio);

				}
			}

			bas.setPreallocate(initialize);

			bas.setAttribute(dataServiceCode.virtualObjAttribute[4], pool.getSASIdString());
			// the vv owner follows the controller assignment of the pool
			String value = "";
			ArrayList<LogicalDrive> lds = pool.getBelongLds();
			// Only the first logical drive of the pool is consulted; controller 0 or 2 maps to
			// DATA_A, anything else to DATA_B. An empty drive list throws here and is reported as
			// a BAS create failure.
			if(lds.get(0).getAssignController()==0 || lds.get(0).getAssignController()==2){
				value = "DATA_A";
			}else{
				value = "DATA_B";
			}
			if(isEnableFileSystem){
				if(device.isEonServSupport()){
					bas.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(), value);
				}else if(device.isGS()){
					bas.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(), value);
				}
			}else if(device.isEonServSupport()){
				bas.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(), value);
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create BAS fail ", ee);
			// Status 1 from the device is passed on with its opcode so the caller can tell it
			// apart from the generic 161 failure.
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 2);
		}

		try{
			long maxSize = device.getBATMaxSize(bas.getBASUid(), 0);
			if(maxSize < vvSize){
				// if there is no vv in bas, delete the newly created bas.
				if(bas.getBelongBAT().size()==0){
					boolean reTry = false;
					do{
						reTry = false;
						try{
							bas.delMe();
						}catch (EIException ei){
							ei.printStackTrace();
							// error status 1: retry the deletion
							if(ei.status==1){
								reTry = true;
								Thread.sleep(250);
							}else{
								reTry = false;
								throw ei;
							}
						}catch (Exception ex){
							throw ex;
						}
					}while(reTry);
				}
				// Size errors are rethrown as is; any other failure while reading the maximum size
				// is only logged and creation goes ahead.
				throw new DSCmdException(35, 3, "The virtual volume size can not exceed the available size(#AVAILABLE#).".replaceAll("#AVAILABLE#", Tool.getSizeUnitString(maxSize)));
			}
		}catch(DSCmdException ex){
			throw ex;
		}catch(Exception ex){
			Tool.printDebugMsg("Get VV max size ", ex);
		}


		// create online VV
		Tool.printDebugMsg("Create VV, bas " + bas.getBASIdString());
		try{
			vv = device.createAndGetBAT( bas.getBASUid(), 0, vvSize, vvName);
			Tool.printDebugMsg("VV operation status " + vv);
			while(vv.isCreatingOrDeleting()){
				// Progress is reported only in verbose mode, where obs and prog must not be null.
				if(isVerbose){
					obs.updateProg(prog.setItemProg(vv.getCompletePercentage()));
				}
				try{
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(vv, false);
				Tool.printDebugMsg("VV operation status " + vv);
			}
			device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, purgeId);
			vv.setAttribute(dataServiceCode.virtualObjAttribute[6],pool.getSASIdString());
			if(device.isDS()){
				//DS needs to set vlv partition index
				vv.setAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(), String.valueOf(pool.getCurrentMaxPartitionAttribute()+1));
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create VV exception ", ee);
			// On VV failure the empty BAS is deleted so no orphan remains; status 1 retries, and
			// any other error or an interrupted sleep ends the cleanup without hiding the original
			// error.
			boolean reTry = false;
			do{
				reTry = false;
				try{
					bas.delMe();
				}catch (EIException ei){
					ei.printStackTrace();
					// error status 1: retry the deletion
					if(ei.status==1){
						reTry = true;
						try {
							Thread.sleep(250);
						} catch (Exception ex) {
							break;
						}
					}else{
						reTry = false;
					}
				}catch (Exception ex){
					break;
				}
			}while(reTry);
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 4);
		}

		//create virtual snapshot bas
		BAS basForVSnapshot = null;
		long VVUid = vv.getBATUid();

		try{
			Tool.printDebugMsg("Create BAS for snapshot ");
			// The new VV's 64-bit uid is split into its low 32 bits and high 32 bits, passed as
			// two int arguments. Example: uid 0x0000000500000007 gives 7 and 5.
			basForVSnapshot = device.createAndGetBAS(pool.getSASUid(), (int)(VVUid&0x0FFFFFFFFL), (int)(VVUid>>32), 9, device.getMaxBATPerBAS());
			// Unlike the VV BAS loop, this one checks first and may not poll at all.
			while(basForVSnapshot.getCreateDeletState()==0){
				Thread.sleep(1000);
				device.updateBAS(basForVSnapshot, false);
				Tool.printDebugMsg("Polling create BAS for snapshot ");
			}
			// set BAS attributes

			if(isSupportTiering){
				ArrayList<dataServiceCode.TierValueEntry> maxRatio = dataServDB.getMaxTierRatioList();
				// The snapshot BAS uses the reversed tier priority of the VV.
				ArrayList<dataServiceCode.TierValueEntry> reservePriority = dataServDB.getReverseTierLocalPriority();
				Tool.printDebugMsg("setReserveTierPriority " + basForVSnapshot.getBASIdString() +", " + reservePriority);
				basForVSnapshot.setTierPriority(reservePriority);
				Tool.printDebugMsg("setTierMaximumOccupiedSpace " + basForVSnapshot.getBASIdString() +", " + maxRatio);
				basForVSnapshot.setTierMaximumOccupiedSpace(maxRatio);
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create VV", ee);
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 4);
		}

		// set snapshot schedule-------- online
		int purgeValue = 4233600;
		if(device.isSnapshotSchedulingSupported()){
			BackupSchedule purgeOnly = null;
			purgeOnly = BackupSchedule.createEmpty();
			purgeOnly.setPruneOnly(purgeValue,0);
			ArrayList tmpList = new ArrayList();
			tmpList.add(purgeOnly);
			basForVSnapshot.backups.clear();
			basForVSnapshot.backups.addAll(tmpList);
			// The schedule is sent to the device only when no BAT operation is running on the
			// snapshot BAS; otherwise it is just kept locally.
			if(!basForVSnapshot.isBATOpInProgress()){
				try{
					basForVSnapshot.device.setBackupSchedule(basForVSnapshot);
				}catch (Exception ee){
					Tool.printDebugMsg("", ee);
					throw  new DSCmdException(20, 5) ;
				}
			}
		}

		// create virtual snapshot -------- online
		Tool.printDebugMsg("Polling create Snapshot ");

		BAT virtualSnapshot =null;
		try{
			virtualSnapshot = device.createAndGetBAT(basForVSnapshot.getBASUid(), 0, 0);
			Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
			Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
			while(virtualSnapshot.isCreatingOrDeleting()){
				try{
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(virtualSnapshot, false);
				Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
				Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create SI exception ", ee);
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 4);
		}

		// set init size  --------- online
		try{
			Tool.printDebugMsg("setMinVirtualVolumeSize " + minSize);
			// The minimum size is set only after the snapshot exists; failure here is reported as
			// 20/6.
			bas.setMinVirtualVolumeSize( minSize , vv );
		} catch (Exception ee){
			Tool.printDebugMsg("", ee);
			throw new DSCmdException(20, 6);
		}

		Tool.printDebugMsg("Create VV complete");
		device.outputDataServiceInformation();
		if(isCreateRescueVV)
			QuickFunc.createRescueVV(device, pool, isSupportTiering);

		return vv;

	}

}
