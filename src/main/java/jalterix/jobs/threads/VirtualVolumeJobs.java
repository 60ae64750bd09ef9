/*
 * Runs one virtual volume job on its own thread and reports progress to observers by passing a
 * JobProgress to updateProg. run() reads the type code in m_param to pick a branch: create,
 * delete, map deletion, assignment removal, reclaim, expand or tier-ratio change. The delete,
 * assignment-removal, reclaim, expand and tier-ratio branches hand the work to public helpers that
 * can also be called directly. Most helpers resolve devices, agents and mirror pairs through the
 * device list given to the constructor, so that list must be set before any of them runs. In most
 * branches a failure ends as a failed progress state with a message key, and no exception escapes
 * run().
 */
package jalterix.jobs.threads;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.JobStatusKeys;
import jalterix.jobs.params.PartitionParam;
import jalterix.jobs.params.ThresholdParam;
import jalterix.jobs.params.VirtualVolumeParam;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tool.Tool;

/**
 * The instance is its own observer: run() and the helpers call the inherited updateProg, and the
 * create and delete paths pass this into QuickFunc.createVVforOnboardLB and deleteVV so those
 * calls can report progress too.
 */
public class VirtualVolumeJobs extends MyObservable implements Runnable {
	
	public static final boolean ENABLE_RESCUE_VOLUME = true;
	/**
	 * run() compares each code() with m_param.getType() to pick a branch, and the matching key()
	 * becomes the job name given to JobProgress.
	 */
	public static enum Keys {
		VV_CREATE(0, "job_createVV"),
		VV_DELETE(1, "job_deleteVV"),
		VV_DELETEMAP(2, "job_deleteMap"),
		VV_ASSIGNMENTREMOVAL(3, "job_assignmentRemoval"), 
		VV_RECLAIM(4, "job_reclaimVV"),
		VV_EXPAND(5, "job_expandVV"),
		VV_CONFIGTIERRATIO(6, "job_configTierRatio"),
		VV_CREATEMAP(7, "job_createMap"),
		;		
		      
		private final String m_key;
		private final int m_code;
		Keys(int code, String key) {
			this.m_code = code;
			this.m_key = key;
		}
		public String key() {
			return this.m_key;
		}
		public int code() {
			return this.m_code;
		}
	};
	
	/**
	 * Holds every input of the job. run() reads it without a null check, so only an instance built
	 * with the two-argument constructor can run.
	 */
	VirtualVolumeParam m_param;	
	/**
	 * The devices searched when a helper looks up a device by uid, collects agents, or scans
	 * mirror pairs.
	 */
	private ArrayList<Device> devList = null;
	
	/**
	 * Constructor for creating virtual volume
	 * 
	 * @param devList
	 *            - The selected device list
	 */
	public VirtualVolumeJobs(ArrayList<Device> devList) {
		this.devList = devList;
	}

	/**
	 * Constructor with reference to the "VirtualVolumeParam" object which can be used for backward navigation.
	 * 
	 * @param devList
	 *            - The selected device list
	 * @param param
	 *            - reference of "VirtualVolumeParam" object
	 */
	public VirtualVolumeJobs(ArrayList<Device> devList, VirtualVolumeParam param) {
		this.devList = devList;
		this.m_param = param;
	}

	public VirtualVolumeParam getParam() {
		return m_param;
	}

	public void run() {		
		// Pair creation uses only part of the progress bar. Primary volumes start at 5 and finish
		// at 25, secondary volumes start at 25 and finish at 50, and normal creation starts at 10
		// and runs to 100.
		if (m_param.getType() == Keys.VV_CREATE.code()) {
			JobProgress prog = new JobProgress(Keys.VV_CREATE.key(), 1);			
			if (m_param.getTypeForPair() == 1) // Type for pair primary
				updateProg(prog.setProg(5));
			else
				if (m_param.getTypeForPair() == 2)
					updateProg(prog.setProg(25)); // Type for pair secondary				
				else updateProg(prog.setProg(10)); // Not for creating pair volumes			
			try {	
				boolean availableSizeNotEnough = false;
				boolean poolIsEnabledTier = m_param.isTierEnabled();
				SAS pool = m_param.getPool();
				if (pool != null) {				
					availableSizeNotEnough = pool.getPoolAvailableSize() == 0 ? true : false;
										
					// Adds up the real minimum size of every volume already in the pool; volumes
					// without a BAS add nothing. Example: existing minimums of 100 and 200, a new
					// minimum of 50 and a pool of 350 give 350 >= 350, so creation fails, because
					// equality is also rejected.
					long minSubtotal = 0;
					Iterator i = pool.getBelongVirtualVol().iterator();
					while (i.hasNext()) {
						BAT belongVV = (BAT)i.next();
						BAS bas = null;
						if ((bas = belongVV.getOwnBAS())!=null)
							minSubtotal+=bas.getRealMinVirtualVolSize(); //minSubtotal + vvmin size
                    }            
					// When the pool is too small, a failure is reported and creation stops.
					if (minSubtotal + m_param.getMinSize() >= pool.getPoolSize()) {
						updateProg(prog.setFailed("createVV_msg_TotalVVSizeTooLarge"));		
						return;
					}
				}
				// The range arguments differ for each mode and match the later setProg values. For
				// example, normal creation ends this item before mapping moves the bar from 80 to
				// 100.
				if (m_param.getTypeForPair() == 1) // Type for pair primary
					updateProg(prog.initItemCount(1, 10, 20));
				else if (m_param.getTypeForPair() == 2) // Type for pair secondary
					updateProg(prog.initItemCount(1, 30, 40)); 
				else updateProg(prog.initItemCount(1, 20, 80)); // Normal volume creation				
				// Stays null when creation throws. Later code treats a null vv as a failed
				// creation.
				BAT vv = null;
				try {
					// The minimum-size argument is 0 for thin-provisioned tiered volumes and
					// getMinSize() for thin-provisioned untiered volumes. For full provisioning it
					// is the whole volume size, which is why expandVV later raises the minimum to
					// the new total. If pool is null, dereferencing pool.device throws, and the
					// catch below lets vv stay null.
					vv = QuickFunc.createVVforOnboardLB(pool.device, pool.getSASUid(),
							m_param.getVVSize(),
							m_param.isThinProvision() ? (m_param.isTierEnabled() ?
                                    0L : m_param.getMinSize())
                                    : m_param.getVVSize(),
                            m_param.getInitialize(),
                            m_param.getVVName(), 
                            m_param.isTierEnabled(),
                            m_param.getOptRatio(), 
                            m_param.isAutoRatioEnabled(), 
                            true, // support LB
                            m_param.isInSysLBEnabled(),
							this,
							prog,
							true);
					// Each requested threshold is applied in list order. Without explicit
					// thresholds, a default threshold set is created only for thin-provisioned
					// volumes on thin-capable devices whose pool has no thresholds yet.
					if (m_param.getNeedSetDefaultThres()) {
						// Support set Default Threshold
						ArrayList<ThresholdParam> thresParams = m_param.getThresParams();
						for(int i=0; i<thresParams.size(); i++) {
							QuickFunc.setSASThreshold(pool,
									thresParams.get(i).getThresholdOperationType(),
									thresParams.get(i).getRowIdx(),
									thresParams.get(i).getpercent(),
									thresParams.get(i).getPolicyCode());
						}
					} else if (m_param.isThinProvision()
								&& pool.device.isThinProvisionSupport()
								&& (pool.getThreshold()==null
								|| pool.getThresholdCount()==0) ) {	
						// Create default threshold
						if (!QuickFunc.createDefaultThreshold(pool)) {
							throw new DSCmdException("Snapshot_CreateSI_Msg_createThresholdFail");							
						}
					}
										
				} catch (Exception createEx) {
					Tool.printDebugMsg("createVV exception ", createEx);						
					// DSCmdException statuses 1 to 7 each end the job with their own message key;
					// status 3 fails with no key. Other statuses and other exception types fall
					// through to completeItem, and if vv is still null the job then fails as
					// createVVFailed.
					if (createEx instanceof DSCmdException) {
						String msg = "";						
                        int	status = ((DSCmdException)createEx).status;
						switch(status){
							case 1:
								updateProg(prog.setFailed("message_operationIsInProgress"));
								return;
							case 2:
								updateProg(prog.setFailed("createVV_msg_createVVFailed"));
								return;
							case 3:
								updateProg(prog.setFailed());
								return;
							case 4:
								updateProg(prog.setFailed("createVV_msg_createVVFailed"));
								return;
							case 5:
								updateProg(prog.setFailed("createVV_msg_purgePolicyFailed"));
								return;
							case 6:
                                updateProg(prog.setFailed("createVV_msg_setMinVirtualVolSizeFail"));
                                return;
							case 7:
                                updateProg(prog.setFailed("createVV_msg_setVirtualVolDescFail"));
                                return;
							default:;
						}
					}					
				}
				updateProg(prog.completeItem());
				// A created volume is needed to continue. If vv is null, the final else reports
				// createVVFailed.
				if (vv!=null && m_param.getDescription()!=null && m_param.getDescription().equals("")) {					
					if (m_param.isMapped()) {		
						boolean success = true;								
						String mapfailMsg = "";
						// Hybrid mapping creates one host LUN map per channel entry of every
						// PartitionParam. The total count is computed first so that progress can
						// be scaled by the share of maps done.
						if (m_param.getIfDefaultMap() == false) { // Hybrid mapping								
							int numOfChlMaps = 0;
							int count = 0;									
							for(PartitionParam tmpParam : m_param.getHybridMapSetting()) {
								numOfChlMaps += tmpParam.getChlMapList().size();
							}
							for(PartitionParam tmpParam : m_param.getHybridMapSetting()){
								for(PartitionParam.chlMapObj chlMap : tmpParam.getChlMapList()){
									count++;							
									try {
										// The two QuickFunc calls take different argument sets.
										// The new-filter call passes both the internal LUN and the
										// LUN plus a bootable flag, and leaves out mask, map type
										// and map mode.
										if (m_param.isSupportNewFilter()==false) {								    	
											QuickFunc.createHostLunMap(
											        pool.device,
											        vv.getBATUid(),
											        m_param.getIfDefaultMap(),
											        m_param.getDefaultMapType(),
											        tmpParam.getIfFibreExtendedLunMap(),
											        tmpParam.getIfISCSIExtendedLunMap(),
											        chlMap.getChlNum(),
											        chlMap.getScsiId(),
											        tmpParam.getILunNum(),
											        tmpParam.getWwn(),
											        tmpParam.getIqn(),
											        tmpParam.getHostAlias(),
											        tmpParam.getMapGroupName() ,
											        tmpParam.getMask(),
											        tmpParam.getMapName(),
											        tmpParam.getMapType(),
											        tmpParam.getMapMode(),
											        chlMap.getAssignment(),
											        tmpParam.getMapPriority());								    	
										} else {
											QuickFunc.CreateHostLunMapNewFilter(
											        pool.device,
											        vv.getBATUid(),
											        m_param.getIfDefaultMap(),
											        m_param.getDefaultMapType(),
											        chlMap.getChlNum(),
											        chlMap.getScsiId(),	
											        tmpParam.getILunNum(), // ILun
											        tmpParam.getLunNum(), // Lun
											        tmpParam.getIfFibreExtendedLunMap(),
											        tmpParam.getIfISCSIExtendedLunMap(),
											        tmpParam.getWwn(),
											        tmpParam.getIqn(),
											        tmpParam.getHostAlias(),
											        tmpParam.getMapName(),
											        tmpParam.getMapGroupName(),
											        chlMap.getAssignment(),
											        tmpParam.getMapBootable(), 
											        tmpParam.getMapPriority());
										}										
									} catch (JobException ee) { 
										// Records the failure key and stops mapping the remaining
										// channels of this PartitionParam; success stays false, so
										// the job ends as failed.
										success = false;
										mapfailMsg = ee.getMsgKey();
										break;
									}
									Tool.printDebugMsg("Map process complete");																		
									
									// Progress scales the share of maps done into each mode's
									// band. Example with 4 maps after the second: normal creation
									// gives 80 + (int)(0.5*20) = 90, and primary pair creation
									// gives 20 + (int)(0.5*5) = 22.
									if (m_param.getTypeForPair() == 1) 
										updateProg(prog.setProg(20+(int)(((float)count/(float)numOfChlMaps)*5))); // Type for pair Primary									
									else if (m_param.getTypeForPair() == 2)																			 
										updateProg(prog.setProg(45+(int)(((float)count/(float)numOfChlMaps)*5))); // Type for pair Secondary									
									else updateProg(prog.setProg(80+(int)(((float)count/(float)numOfChlMaps)*20)));															
								}
							}
						} else {
							try {
								if (m_param.isSupportNewFilter()==false) {
									QuickFunc.createHostLunMap(
									        pool.device,
									        vv.getBATUid(),
									        m_param.getIfDefaultMap(),
									        m_param.getDefaultMapType(),
									        m_param.getIfFibreExtendedLunMap(),
									        m_param.getIfISCSIExtendedLunMap(),
									        m_param.getChannelNum(),
									        m_param.getTargetScsiId(),
									        m_param.getILunNum(),
									        m_param.getWwn(),
									        m_param.getIqn(),
									        m_param.getHostAlias(),
									        m_param.getMapGroupName() ,
									        m_param.getMask(),
									        m_param.getMapName(),
									        m_param.getMapType(),
									        m_param.getMapMode(),
									        m_param.getMapAssign(),
									        m_param.getMapPriority());								    	
								} else {									
									QuickFunc.CreateHostLunMapNewFilter(
									        pool.device,
									        vv.getBATUid(),
									        m_param.getIfDefaultMap(),
									        m_param.getDefaultMapType(),
									        m_param.getChannelNum(),
									        m_param.getTargetScsiId(),
									        m_param.getILunNum(),
									        m_param.getLunNum(),
									        m_param.getIfFibreExtendedLunMap(),
									        m_param.getIfISCSIExtendedLunMap(),
									        m_param.getWwn(),
									        m_param.getIqn(),
									        m_param.getHostAlias(),
									        m_param.getMapName(),
									        m_param.getMapGroupName(), 
									        m_param.getMapAssign(),
									        m_param.getMapBootable(), 
									        m_param.getMapPriority());
								}
							} catch (JobException ee) { 
								success = false;
								mapfailMsg = ee.getMsgKey();
							}
						}					
						try {
							Thread.sleep(1000);
						} catch (Exception e) { }																								
						if (success) {							
							// The device is flagged only after mapping succeeds; the unmapped path
							// below does not flag it.
							pool.device.setNeedStoreNVRam(true);
								
							if (m_param.getTypeForPair() == 1) {
								updateProg(prog.setProg(25)); // Type for pair primary
								// Pair creation stops at 25 for a primary or 50 for a secondary,
								// not 100, and records the new volume in the pool's pairSrcBAT or
								// pairTarBAT field.
								pool.pairSrcBAT = vv;	
								
							}	else if (m_param.getTypeForPair() == 2) {
								updateProg(prog.setProg(50)); // Type for pair secondary
								pool.pairTarBAT = vv;
							} else updateProg(prog.setProg(100));
							
							updateProg(prog.setFinish("createVV_msg_createVVSuccess"));
							return;
						} else {						
							updateProg(prog.setFailed(mapfailMsg));							
							return;
						}
					} else {						
						if (m_param.getTypeForPair() == 1) {
							updateProg(prog.setProg(25)); // Type for pair primary
							pool.pairSrcBAT = vv;
						} else if (m_param.getTypeForPair() == 2) {
							updateProg(prog.setProg(50)); // Type for pair secondary
							pool.pairTarBAT = vv;
						} else updateProg(prog.setProg(100));
						try {
							Thread.sleep(1000);
						} catch (Exception e) { }									
                        updateProg(prog.setFinish("createVV_msg_createVVSuccess"));
                        return;
					}
				} else {									
					updateProg(prog.setFailed("createVV_msg_createVVFailed")); // Create volume fail
					return;
				}				
			} catch (Exception outerEx) {
				Tool.printDebugMsg("", outerEx);
				updateProg(prog.setFailed("createVV_msg_createVVFailed")); // Outer Exception				
				return;
			}
		} else if (m_param.getType() == Keys.VV_DELETE.code()) {
			// Each volume is one progress item. Any exception stops the loop, and volumes deleted
			// before it stay deleted.
			JobProgress prog = new JobProgress(Keys.VV_DELETE.key(), 1);			
			updateProg(prog.setProg(0));
			try {
				ArrayList<BAT> vvList = m_param.getVVList();
				int numOfVVs = vvList.size();
				updateProg(prog.initItemCount(numOfVVs));
				boolean delPool = m_param.deletePool();					
				for (int i=0; i<vvList.size(); i++) {
					BAT vv = vvList.get(i);
					// Only the last volume carries the delete-pool flag, so the pool is removed at
					// most once, after all its listed volumes are gone.
					deleteVV(vv, i==vvList.size()-1 ? delPool : false, this, prog, true);
					updateProg(prog.completeItem());
				}		
				try {
					Thread.sleep(2000);
				} catch (Exception e) {	}
				updateProg(prog.setFinish("deleteVV_msg_deleteVVSuccessed"));
			} catch (Exception ex) {			
				Tool.printDebugMsg("Delete Virtual Volume exception ",ex);
				updateProg(prog.setFailed("deleteVV_msg_deleteVVFailed"));										
			}
		} else if (m_param.getType() == Keys.VV_DELETEMAP.code()) {
			boolean success = true;
			JobProgress prog = new JobProgress(Keys.VV_DELETEMAP.key(), 1);						
			updateProg(prog.setProg(0));
			int numOfDelMaps = m_param.getDelMapList().size();
			int count = 0;
			try {
				// The sort works in place on the list held by m_param.
				ArrayList<PartitionParam.delMapObj> sortDelMapObj = m_param.getDelMapList();
				// Delete the maps with the highest entry index first
				Collections.sort(sortDelMapObj, new Comparator<PartitionParam.delMapObj>() {
				    public int compare(PartitionParam.delMapObj o1, PartitionParam.delMapObj o2) {							        			        	
				        return o2.getEntryIndex() - o1.getEntryIndex();				        
				    }
				});				
				updateProg(prog.setProg(50));			
				for (PartitionParam.delMapObj delMap : sortDelMapObj) {
					count++;
					// The first map that reports failure stops the loop. Each success moves
					// progress to count/total*90; with 3 maps, the first success gives 30.
					if (QuickFunc.deleteHostLunMap(
					        m_param.getDevice(),
					        delMap.getBATVVorSI(),
					        delMap.getChlNum(),
					        delMap.getTargetScsiId(),
					        delMap.getILun(),
					        delMap.getHLun(),
					        delMap.getEntryIndex()) == false) {
						success = false;					
						break;
					} else {
						float progInt = (((float)count/(float)numOfDelMaps)*90);
						updateProg(prog.setProg((int) progInt));
					}
				}
				// The host LUN and alias group refresh run even after a failed deletion, and their
				// exceptions are only logged, so the success flag alone decides the outcome.
				try {
					updateProg(prog.setProg(95));
					m_param.getDevice().initAllHostLuns();
					updateProg(prog.setProg(97));
					m_param.getDevice().updateAliasGroupSet();
				} catch (AgentException agentEx) {
					Tool.printDebugMsg("", agentEx);
				} catch (EIException eiEx) {
					Tool.printDebugMsg("", eiEx);
				}
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(2000);
				} catch (Exception e) { }
				if (success) {
					updateProg(prog.setFinish());
				} else {
					updateProg(prog.setFailed());
				}
			} catch (Exception e) {				
				updateProg(prog.setFailed());
			}
		} else if (m_param.getType() == Keys.VV_ASSIGNMENTREMOVAL.code()) {
			JobProgress prog = new JobProgress(Keys.VV_ASSIGNMENTREMOVAL.key(), 1);			
			updateProg(prog.setProg(10));
			try {
				// On failure, unassignVV stores its message key in prog's status key, which the
				// else branch passes to setFailed.
				boolean successFlag = unassignVV(m_param.getVV(), m_param.getFDelSMP(), this, prog);
				if (successFlag) {
					updateProg(prog.setProg(100));
					try {
						Thread.sleep(2000);
					} catch (Exception e) { }
					updateProg(prog.setFinish());
				} else {					
					updateProg(prog.setFailed(prog.getStatusKey()));
				}
			} catch (Exception ex) {			
				updateProg(prog.setFailed("oneVV_msg_unasignVolFailed"));
			}			
		} else if (m_param.getType() == Keys.VV_RECLAIM.code()) {
			JobProgress prog = new JobProgress(Keys.VV_RECLAIM.key(), 1);			
			updateProg(prog.setProg(10));
			try {
				updateProg(prog.setProg(50));			
				// getPriority() is passed down to reclaimVol as its sectionUnitCount argument.
				reclaimVV(m_param.getVV(), m_param.isStop(), m_param.isStart(), m_param.getPriority());
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(2000);
				} catch (Exception e) { }
				updateProg(prog.setFinish());
			} catch (DSCmdException ex) {			
				updateProg(prog.setFailed(ex.errKey));
			} catch (Exception ex) {			
				updateProg(prog.setFailed("reclaimVV_msg_reclaimError"));
			}			
		} else if (m_param.getType() == Keys.VV_EXPAND.code()) {
			JobProgress prog = new JobProgress(Keys.VV_EXPAND.key(), 1);			
			updateProg(prog.setProg(10));
			try {
				// The volume is never unassigned here, because doUnassign is false. A JobException
				// thrown by the checks keeps its own key through setFailed(ex).
				expandVV(m_param.getVV(), m_param.getExpandSizeInESVA(), m_param.isTierEnabled(), false);
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(2000);
				} catch (Exception e) { }
				updateProg(prog.setFinish());
			} catch (JobException ex) {
				updateProg(prog.setFailed(ex));
			} catch (Exception ex) {
				updateProg(prog.setFailed("expandVV_msg_setVirtualVolSizeFail"));
			}			
		} else if (m_param.getType() == Keys.VV_CONFIGTIERRATIO.code()) {
			JobProgress prog = new JobProgress(Keys.VV_CONFIGTIERRATIO.key(), 1);			
			updateProg(prog.setProg(10));
			try {
				configTierRatio(m_param.getVV(), m_param.getOptRatio(), m_param.isAutoRatioEnabled());
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(2000);
				} catch (Exception e) { }
				updateProg(prog.setFinish("configTierRatio_msg_engageDataTieredMigrationOperationNoDiff"));
			} catch (DSCmdException ex) {
				updateProg(prog.setFailed(ex.errKey));
			} catch (Exception ex) {
				updateProg(prog.setFailed());
			}			
		}
	}
	/** Configure Tiering Ratio.
	 * @param vv
	 * @param ratio 
	 * @param isAutoRatio
	 * @throws DSCmdException 
	 */
	public void configTierRatio(BAT vv, ArrayList<dataServiceCode.TierValueEntry> ratio, boolean isAutoRatio) throws DSCmdException  {
		// Sets the auto-ratio flag first, then writes the optimal tier distribution only when
		// checkTierEntry reports a difference. An empty ratio list or a volume without a BAS does
		// nothing and throws nothing. A failed write or any exception, including a null ratio
		// list, sets rc to -1, and the finally block turns that into a DSCmdException.
		int rc = 0;
		int diff = 0;
		BAS bas = vv.getOwnBAS();
		boolean autoMod = false;
		try {
			if (ratio.size() > 0) {
				if (bas != null) {
					autoMod = bas.setEnableTierAutoRatio(isAutoRatio);
					// The ratio is written only when it differs from the current one. If nothing
					// changes, no exception is thrown, because the finally block throws only
					// after a failed write or an exception.
					if ((diff = DataServiceDatabase.checkTierEntry(bas.getTierOptimalDistribution(), ratio)) != 0) {
						rc = bas.setTierOptimalDistribution(ratio) ? 0 : -1;						
						if (rc == 0) {
							bas.updateTierOptimalDistribution();
							Tool.printDebugMsg("BAS "+bas.getBASIdString() +", opt ratio "+bas.getTierOptimalDistribution());
							// After a successful write, tier attributes are refreshed for the
							// volume's BAS, the first snapshot BAS if there is one, the async-pair
							// BAS and the async take-SI BAS.
							QuickFunc.completeBASTierAttribute(bas, true, null);
							
							BAS basForSI = null;
							BAS basForAsync = null;
							BAS basForAsyncTakeSI = null;
							
							ArrayList belongBAS = vv.getBelongBASForVirtualSnapshot();
							if (belongBAS.size() > 0) {
								basForSI = ((BAS)belongBAS.get(0));
								QuickFunc.completeBASTierAttribute(basForSI, true, null);
							}
							
							basForAsync = vv.getBelongBASForVolPairAsync();
							QuickFunc.completeBASTierAttribute(basForAsync, true, null);							
							
							basForAsyncTakeSI = vv.getBelongBASForAsyncTakeSI();
							QuickFunc.completeBASTierAttribute(basForAsyncTakeSI, true, null);			
						}
					}
				}				
			}
		} catch (Exception ex) {
			rc = -1;
			Tool.printDebugMsg("setTierMaximumOccupiedSpace/setTierOptimalDistribution " , ex);
		} finally {
			if (rc != 0)
				throw new DSCmdException("configTierRatio_msg_setVolResidingFailed");
		}
	}
	
	/**
	 * Expand Virtual Volume Size.
	 * 
	 * @param vv
	 *            - The "BAT" object for the Virtual Volume.
	 * @param expandSize
	 *            - The expand size.
	 * @param supportTiering
	 *            - Support general tiering or not.
	 * @param doUnassign
	 *            - Release host mapping or not.
	 * @throws AgentException
	 * @throws EIException
	 * @throws JobException
	 */
	public void expandVV(BAT vv, long expandSize, boolean supportTiering, boolean doUnassign) throws AgentException, EIException, JobException {
		// Validates the request in order: optional unassign, size, pool limit, mirror pairs,
		// rollback, migration, remote assignment, pair partner size, capacity, tiers, DAS
		// alignment and device maximum. It then resizes the volume, waits for the expansion,
		// adjusts the minimum size and tier limits, and recreates reserved snapshot images.
		// Failures throw JobException with code 5, 15, 20 or 1 and a message key chosen by whether
		// the device is an ESVA.
		BAS bas = vv.getOwnBAS();
		SAS pool = vv.getOwnSAS();
		HashMap<String, String> replace = new HashMap<String, String>();
		// The target total size that later checks compare against and that is written to the
		// volume.
		long curTotalSize = vv.getSize() + expandSize;
		boolean isFullProvisioning = !vv.isThinProvision();
		long budgetDataVolSize = 0;
		if (supportTiering) {
			pool.getCapacityAllocOverMes();
		}
		boolean needUnassign = doUnassign;
		Device masterDevice = null;
		long poolMaxSize = vv.getOwnSAS().getMaxSize();
		// When host info exists, the master device is the device in devList whose uid matches the
		// host info's subsystem uid. Otherwise it is the volume's own device.
		ExtendedHostInfo extHostInfo = vv.device.getMeHostInfo(vv.getBATUid());
		if ( extHostInfo != null) {
			masterDevice = QuickFunc.getDeviceByUid(devList, extHostInfo.getHI_subsystemUid());
		} else {
			masterDevice = vv.device;
		}
		if (needUnassign) {
			if (QuickFunc.unAssignVV(masterDevice, vv.device, vv.getBATUid()) != 0) {
				throw new JobException(15, "expandVV_msg_unasignVolFailed");
			}
		}

		Tool.printDebugMsg("VV:" + vv.getBATIdString() + ",Meta Data " + vv.getMetaData());

		if (expandSize <= 0) {
			throw new JobException(5, "createPool_msg_VVSizeInvalid");
		}
		if (masterDevice.supportESVAMaxSize()) {
			// A pool maximum of 0 means no limit. Example: with a maximum of 1000 and a volume of
			// 900, expanding by 200 gives 1100 > 1000, so the request is rejected with the limit
			// in the message.
			if (poolMaxSize != 0 && curTotalSize > poolMaxSize) {
				if (vv.device.isESVA()) {
					replace.put("#POOL_LIMIT#", Tool.getSizeUnitString(poolMaxSize));
					throw new JobException(20, "createPool_msg_VVSizeCannotExceedPoolLimit",
							new String[]{Tool.getSizeUnitString(poolMaxSize)+""});
				} else {
					replace.put("#MaxPartSize#", Tool.getSizeUnitString(poolMaxSize));
					throw new JobException(20, "quickSetup_partCreation_msg_largerThanMaxPartSize",
							new String[]{Tool.getSizeUnitString(poolMaxSize)+""});
				}
			}
		}
		// SMP
		ArrayList smpList = getSMPList(devList, vv.getBATUid());
		for (Iterator i=smpList.iterator(); i.hasNext();) {
			SMP smp = (SMP) i.next();
			if (smp.isVolumeCopy() && smp.isOpInProgress()) {
				throw new JobException(15, vv.device.isESVA() ? "expandVV_msg_volumeCopyInProgress" : "expandPartition_msg_volumeCopyInProgress");
			} else if (!smp.isVolSplit()) {
				throw new JobException(15, vv.device.isESVA() ? "expandPartition_msg_expandSplitFirst" : "expandPartition_msg_expandSplitFirst");
			}
		}
		
		if (vv != null && vv.vvRollbackInProgress()) {
			throw new JobException(15, "expandVV_msg_rollBackInProgress2");
		}
		if (!vv.device.isStorageTieringEISupport() && vv.device.isDeviceMigrationInProgress()) {
			throw new JobException(15, "maintainPool_msg_migrationJobInProgress");
		}
	
		boolean inTieredMigrating = vv.isDataTieredMigrationInProgressIncludeDS();
		if (inTieredMigrating) {
			throw new JobException(15, vv.device.isESVA() ? "expandVV_msg_dataTieredMigrationInProgressSimple" :"expandPartition_msg_dataTieredMigrationInProgressSimple");
		}
	
		// assigned remote, but past expired time
		if (!needUnassign && pool.device!=null && vv.device.isVVAssignedRemote(vv.getBATUid())) {			
			throw new JobException(15, vv.device.isESVA() ? "expandVV_msg_expandAssignRemoteAndNotConnected" :"expandPartition_msg_expandAssignRemoteAndNotConnected");
		}
		
		// Result of getVVMaxExpandSize: 0 means no pair limit, and -1 means the partner volume
		// could not be resolved. Any other value caps the new size. Example: a 100 volume whose
		// partner is 150 can grow by at most 50, so a request of 60 is rejected with 50 in the
		// message.
		long maxSize = getVVMaxExpandSize(devList, vv.getBATUid());
		if (maxSize != 0) {
			if (maxSize == -1) {
				throw new JobException(15, vv.device.isESVA() ? "expandVV_msg_expandAssignRemoteAndNotConnected":"expandPartition_msg_expandAssignRemoteAndNotConnected");
			} else {
					if ((maxSize - vv.getSize()) < expandSize) {
						replace.put("#MAX#", Tool.getSizeUnitString(maxSize - vv.getSize()));
						if (vv.device.isESVA()) {
							throw new JobException(20, "expandVV_msg_expandAndNeedCheckSize", new String[]{Tool.getSizeUnitString(maxSize - vv.getSize())+""});
						} else {
							throw new JobException(20, "expandPartition_msg_expandAndNeedCheckSize", new String[]{Tool.getSizeUnitString(maxSize - vv.getSize())+""});
						}
					}
			}
		}

		Tool.printDebugMsg("vv.getSize() " + vv.getSize() + ", bas.getMinVirtualVolSize() " + bas.getMinVirtualVolSize());

		if (isFullProvisioning) {
			// Full provisioning keeps 1024 of pool space in reserve. Example: with 10240 available
			// the limit is 9216, so a request of 9300 is rejected. The new total also may not fall
			// below the space the volume already uses.
			if (expandSize > (pool.getPoolAvailableSize() - 1024)) {
				throw new JobException(20, vv.device.isESVA() ? "expandVV_msg_expandVVExceedAvailable" : "expandPartition_LargerThanAvailable");
			} else if (curTotalSize < vv.getVVUsedSize()) {
				throw new JobException(20, vv.device.isESVA() ? "expandVV_msg_fullProvisioningTooSmall" : "expandPartition_msg_fullProvisioningTooSmall");
			}

			// With tier groups, the free space of the tiers the volume resides on is added up. The
			// request fails when that sum is zero or negative, or when it is positive but smaller
			// than the request.
			if (pool.getTierGroupCount() > 0 ) {
				if (bas != null) {
					ArrayList<Integer> tierResided = bas.getTierResided();
					long available = 0;				
					for (Integer tier : tierResided) {
						available += pool.getAvailableByTier(tier);
					}
					if(( (available < expandSize && available>0) || available<=0)){
						throw new JobException(20, vv.device.isESVA() ? "expandVV_msg_fullProvisioningTooSmall" : "expandPartition_msg_fullProvisioningTooSmall");
					}
				}				
			}
		}

		long DASSize = pool.getDASsize();
		// Shifting left by 10 multiplies by 1024, putting the size on the KB scale used for
		// DASSize in the message. Example: with DASSize 4096, an expansion of 100 gives 102400,
		// which is a multiple, but 3 gives 3072, which is rejected.
		if ((expandSize<<10)% DASSize > 0) {
			replace.put("#DASSize#", DASSize + "KB");
			throw new JobException(20, vv.device.isESVA() ? "createVV_msg_shouldBeMultiplesOfDASSize":"createPartition_msg_shouldBeMultiplesOfDASSize", new String[]{DASSize + "KB"});
		}

		// The device-reported maximum for this BAT is the last bound; the total must not exceed
		// it.
		long max = vv.device.getBATMaxSize(vv.getBASUid(), vv.getBATUid());	
		Tool.printDebugMsg("Available " + max);
		Tool.printDebugMsg("curTotalSize" + curTotalSize);
		if (max < curTotalSize) {
			throw new JobException(20, vv.device.isESVA() ? "expandVV_msg_VVSizeTooLarge" : "expandPartition_LargerThanAvailable");
		}
		try {
			boolean reTry = false;
			// Status 1 is retried every 250 ms with no retry limit. Any other EIException is
			// rethrown, and the outer catch turns it into JobException 15.
			do {
				reTry = false;
				try {			
					vv.setVirtualVolumeSize(curTotalSize);
				} catch (EIException ei) {
					ei.printStackTrace();
					// status 1: another operation is in progress, retry
					if (ei.status == 1) {
						reTry = true;
						Thread.currentThread().sleep(250);
					} else {
						reTry = false;
						throw ei;
					}
				}
			} while (reTry);

			// Refreshes the BAT at least once, then every 250 ms until isExpandComplete. On the
			// newer data structure, operation identifier 3 with status 1 also ends the wait. Any
			// exception during polling ends it silently.
			do {
				try {
					vv.device.updateBAT(vv, false);
					Tool.printDebugMsg("VV expanding " + vv.getCompletePercentage());
					Tool.printDebugMsg("Operation status " + vv.getOperationStatusMap());
					if (vv.isSupportNewDataStructure()) {
						if (vv.getOperationIdentifier() == 3 && vv.getOperationStatus() == 1) {
							break;
						}
					}
					Thread.currentThread().sleep(250);
				} catch (Exception ex) {
					break;
				}
			} while (!vv.isExpandComplete());

			// Keeps a full-provisioned volume's minimum equal to its size, the same rule used at
			// creation.
			if (isFullProvisioning) {
				try {
					Tool.printDebugMsg("setMinVirtualVolumeSize " + curTotalSize);
					bas.setMinVirtualVolumeSize(curTotalSize, vv);
				} catch (Exception ex) {
					throw new JobException(1, "expandVV_msg_fullProvisioningAdjustFailed");
				}
			}

			// Reapplies the BAS's current tier maximum-occupied-space list to the BAS itself and
			// to every snapshot BAS. Failures are only logged.
			if (supportTiering) {
				if (pool.getTierGroupCount() > 0 && bas != null) {
					ArrayList<dataServiceCode.TierValueEntry> tierMaxSpaceLists = bas.getTierMaximumOccupiedSpace();
					Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierMaximumOccupiedSpace, tierMaxSpaceLists "+tierMaxSpaceLists);
					if (!bas.setTierMaximumOccupiedSpace(tierMaxSpaceLists)) {
						Tool.printDebugMsg("BAS "+bas.getBASIdString()+" setTierMaximumOccupiedSpace fail");
					}					
					ArrayList sibas = (ArrayList) (vv.getBelongBASForVirtualSnapshot());
					for (int sibIndex = 0; sibIndex < sibas.size(); sibIndex++) {
						BAS basForSI = ((BAS) sibas.get(sibIndex));
						if (!basForSI.setTierMaximumOccupiedSpace(tierMaxSpaceLists)) {
							Tool.printDebugMsg("basForSI "+basForSI.getBASIdString()+" setTierMaximumOccupiedSpace fail");
						}
					}
				}
			}

			// Recreate the reserved SI
			ArrayList belongBASs = vv.getBelongBASForVirtualSnapshot();
			BAS basSI = null;
			if (belongBASs.size() != 0) {
				BAS belongBAS = (BAS) belongBASs.get(0);
				basSI = belongBAS;
			}
			if (basSI != null) {
				Tool.printDebugMsg("basSI " + basSI);
				ArrayList<BAT> resSIs = basSI.getNonActBAT();
				if (resSIs.size() != 0) {
					try {
						for (int resIndex = 0; resIndex < resSIs.size(); resIndex++) {
							BAT resSI = (BAT) resSIs.get(resIndex);
							if (resSI != null) {
								Tool.printDebugMsg("resSI " + resSI.getBATIdString() + " totalBlock " + resSI.getTotalDataBlockEntrySize());
								QuickFunc.delBATProcess(resSI);
								Thread.currentThread().sleep(1500);
							}
						}
						BAT newSI = basSI.device.createAndGetBAT(basSI.getBASUid(), 0, 0);
						Tool.printDebugMsg("Snapshot operation status " + newSI.getOperationStatusMap());
						Tool.printDebugMsg("Snapshot create percentage "+newSI.getOperationCompletionPercentage());
						while (newSI.isCreatingOrDeleting()) {
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							basSI.device.updateBAT(newSI, false);
							Tool.printDebugMsg("Snapshot operation status "+newSI.getOperationStatusMap());
							Tool.printDebugMsg("Snapshot create percentage "+newSI.getOperationCompletionPercentage());
						}
						if (newSI != null) {
							Tool.printDebugMsg("newSI " + newSI.getBATIdString() + " totalBlock " + newSI.getTotalDataBlockEntrySize());
						}
					} catch (Exception ex) {
						Tool.printDebugMsg("Re create reserved SI failed ", ex);
					}
				}	
			}

		} catch (JobException ex) {
			throw ex;
		} catch (Exception ex) {
			Tool.printDebugMsg("Set vv size fail ", ex);
			throw new JobException(15, vv.device.isESVA() ? "expandVV_msg_setVirtualVolSizeFail" : "expandPartition_msg_setSizeFail");
		}
	}

	/**
	 * Stops a running reclaim when asked. If a restart is also wanted, it polls the status once a
	 * second for up to 30 seconds while the volume is still reclaiming. A new reclaim starts only
	 * if the volume no longer reports reclaiming, so a stop that takes longer than 30 seconds
	 * means no restart and no error.
	 */
	public void reclaimVV(BAT vv, boolean fisStop, boolean fisStart, int priority) throws DSCmdException, Exception {
		if (fisStop && vv.isReclaiming()) {	
			stopReclaimVol(vv);
			if (fisStart) {
				int timeout = 30;
				while (vv.isReclaiming() && timeout > 0) {
					try {
						timeout--;
						Thread.sleep(1000);
						vv.getReclaimVolStatus(devList, getAgentListForFlush());
					} catch (Exception ex) {
	            	}
	            }
			}				
		}
		if (fisStart && !vv.isReclaiming()) {				
			reclaimVol(vv, true, priority);
			vv.getReclaimVolStatus(devList, getAgentListForFlush());
		}
	}

	/**
	 * Sends the reclaim command through every agent that serves the volume, and marks the volume
	 * reclaiming after each success. With verbose set, statuses 65535, 65534 and 65526 and any
	 * exception other than SnapshotException throw a DSCmdException with the matching key, while
	 * 65533 and other statuses move on to the next agent. Without verbose, every failure is only
	 * logged.
	 */
	public void reclaimVol(BAT vv, boolean verbose, int sectionUnitCount) throws DSCmdException, Exception {
		ArrayList agentList = vv.getAgentList(devList, getAgentListForFlush());
		SAS pool = vv.getOwnSAS();
		int sectionSizeInSectorExp = pool.getDataAreaSectionSize();
		String retStr = null;
		for (Iterator i=agentList.iterator(); i.hasNext();) {
			Agent agent = (Agent) i.next();
			SnapshotCmd snap_cmd = new SnapshotCmd(agent);
			Tool.printDebugMsg("Reclaim volume ...");
			try {
				snap_cmd.reclaim(null, vv.getSASUid(), vv.getBASUid(), vv.getBATUid(), sectionSizeInSectorExp, sectionUnitCount);
				Tool.printDebugMsg("Reclaim volume OK");
				vv.setReclaiming(true);
			} catch(Exception ex) {
				Tool.printDebugMsg("Reclaim volume failed ", ex);
				if (verbose) {
					if (ex instanceof SnapshotException) {
						if (((SnapshotException)ex).status == 65535) {
							throw new DSCmdException("reclaimVV_msg_reclaimError");
						} else if (((SnapshotException)ex).status == 65534) {
							throw new DSCmdException("reclaimVV_msg_reclaimErrorVolNotFound");	
						} else if (((SnapshotException)ex).status == 65533) {
							// ignored, go on with the next agent
						} else if (((SnapshotException)ex).status == 65526) {
							throw new DSCmdException("reclaimVV_msg_reclaimErrorNotSupport");	
						}
					} else {
						throw new DSCmdException("reclaimVV_msg_reclaimError");	
					}
				}	
			} 
		}
	}

	/**
	 * Sends reclaim operation 3 through every agent of the volume and refreshes the reclaim status
	 * after each success. SnapshotException statuses 65535 and 65534 and all other exception types
	 * throw a DSCmdException; other SnapshotException statuses are skipped.
	 */
	public void stopReclaimVol(BAT vv) throws DSCmdException, Exception {
		ArrayList agentList = vv.getAgentList(devList, getAgentListForFlush());
		SAS pool = vv.getOwnSAS();
		int sectionSizeInSectorExp = pool.getDataAreaSectionSize();
		String retStr = null;
		for (Iterator i=agentList.iterator(); i.hasNext();) {
			Agent agent = (Agent) i.next();
			SnapshotCmd snap_cmd = new SnapshotCmd(agent);
			Tool.printDebugMsg("Stop reclaiming volume ...");
			try {
				// operation 3: stop reclaiming
				snap_cmd.reclaim_op(null, vv.getBATUid(), 3);
				Tool.printDebugMsg("Stop reclaiming volume OK");		
				vv.getReclaimVolStatus(devList, getAgentListForFlush());
			} catch(Exception ex) {
				Tool.printDebugMsg("Stop reclaiming volume failed ", ex);
				if (ex instanceof SnapshotException) {
					if (((SnapshotException)ex).status == 65535) {
						throw new DSCmdException("reclaimVV_msg_reclaimError");
					} else if (((SnapshotException)ex).status == 65534) {
						throw new DSCmdException("reclaimVV_msg_reclaimErrorVolNotFound");	
					}
				} else {
					throw new DSCmdException("reclaimVV_msg_reclaimError");	
				}
			}
		}
	}

	/**
	 * Builds a new synchronized map from agent IP to agent on each call. A device whose agent
	 * lookup throws is logged and left out. When two devices share an IP, the later device's agent
	 * replaces the earlier one.
	 */
	public Map getAgentListForFlush() {
		Map agentListForFlush = Collections.synchronizedMap(new HashMap());
		Tool.printDebugMsg("init Agent ");
		for (Iterator i = devList.iterator(); i.hasNext();) {	
			Device dev = (Device) i.next();	
			Agent agent = null;
			try {
				agent = (Agent) dev.getAgent();
				agentListForFlush.put((String) dev.getAgent().ip, agent);
			} catch (Exception ex) {
				Tool.printDebugMsg("login agent failed ", ex);    					
			}	
		}
		return agentListForFlush;
	}	
		
	/**
	 * Deletes a volume and everything that depends on it, in order. First come the SAS that
	 * belongs to the volume and that SAS's pairs, SMSs, BATs and BASs. Next come the remote
	 * assignment, the volume's mirror pairs and SMSs, and the collected dependent objects. Last
	 * come the volume itself with retry and progress polling, its BAS, and optionally the pool.
	 * AgentException and EIException from most steps propagate, while several cleanup failures are
	 * only logged.
	 */
	public void deleteVV(BAT vv, boolean delPool, MyObservable obs, JobProgress prog, boolean isVerbose) throws AgentException, EIException, InterruptedException {	
		boolean unassignRemote = false;
		ExtendedHostInfo hostInfo = vv.device.getMeHostInfo(vv.getBATUid());
		SAS sas = vv.getBelongSAS();	// Target SAS		
		// Remote unassignment later needs both a remote assignment and host info that names the
		// master device.
		unassignRemote = vv.device.isVVAssignedRemote(vv.getBATUid()) 
		&& (hostInfo = vv.device.getMeHostInfo(vv.getBATUid()))!=null;
							
		if (sas != null)
			Tool.printDebugMsg("SMP belong the SAS created by BAT " + sas.getBelongSMP());
		if (sas == null || sas.getBelongSMP().size() == 0);
		else {
			// Virtual pairs are skipped. For every other pair the pair is deleted first, then its
			// destination and source SMS; errors from the SMS deletions are ignored.
			for (Iterator i=sas.getBelongSMP().iterator(); i.hasNext();) {
				SMP smp = (SMP) i.next();				
				SMS src = smp.sourceSMS;
				SMS dst = smp.destinationSMS;
				if (smp.isVirtualSMP()) {
					continue;
				}
				QuickFunc.delSMPProcess(smp);
				try {
					if (dst!= null)
						dst.delMe();
					if (src!= null)
						src.delMe();
				} catch (Exception ex) {  
					
				}
			}
		}
		if (sas == null || sas.getBelongSMS().size() == 0);
		else {
			for (Iterator i=sas.getBelongSMS().iterator(); i.hasNext();) {
				SMS sms = (SMS) i.next();				
				sms.delMe();
			}
		}
		
		if (sas == null || sas.getBelongBAT().size() == 0);
		else {
			for (Iterator i=sas.getBelongBAT().iterator(); i.hasNext();) {
				BAT bat = (BAT) i.next();				
				QuickFunc.delBATProcess(bat);
			}
		}
		
		if (sas == null || sas.getBelongBAS().size() == 0);
		else {
			for (Iterator i=sas.getBelongBAS().iterator(); i.hasNext();) {
				BAS bas = (BAS) i.next();				
				QuickFunc.delBASProcess(bas);
			}
		}
		if (unassignRemote) {
			Device masterDevice = null;			
			if (hostInfo != null) {
				masterDevice = QuickFunc.getDeviceByUid(devList, hostInfo.getHI_subsystemUid());
			}
			// The master device comes from the host info's subsystem uid. Both it and the volume's
			// device are then flagged so they store NVRAM.
			QuickFunc.unAssignVV(masterDevice, vv.device, vv.getBATUid());
			if (masterDevice != null)
				masterDevice.setNeedStoreNVRam(true);				
			Device device = QuickFunc.getDeviceByUid(devList, vv.device.uid);
			if (device != null)
				device.setNeedStoreNVRam(true);
		}		
		ArrayList belongSASs = new ArrayList();		
		if (sas != null)
			belongSASs.add(sas);

    	ArrayList smsList = vv.getSMSList();
    	ArrayList smpList = getSMPList(devList, vv.getBATUid());
    	
    	
    	// Pairs found by scanning every device are deleted next, except virtual ones. A failure is
    	// printed and the loop moves on to the next pair.
    	for (Iterator i=smpList.iterator(); i.hasNext();) {
    		SMP smp = (SMP) i.next();
    		if (smp.isVirtualSMP()) {
    			continue;
    		} else { 
    			try {
    				QuickFunc.delSMPProcess(smp);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}    		
    	}
    	    	
    	for (Iterator i=smsList.iterator(); i.hasNext();) {
			SMS sms = (SMS) i.next();
			try {
				sms.delMe();
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}

    	// Collect the objects belonging to the VV for deletion
    	ArrayList belongBASs = vv.getBelongBASsForVV();
    	ArrayList belongSMSs = vv.getBelongSMSsForVV();
    	ArrayList belongBATs = vv.getBelongBATs();
    	// The BAT and BAS owned through the target SAS are deleted together with the volume's own
    	// dependents.
    	BAT batForCreateSC = (sas!=null) ? sas.getOwnBATBySASMe() : null;
    	BAS basForCreateSC = batForCreateSC!=null ? batForCreateSC.getOwnBAS() : null;
    	if (batForCreateSC!=null) {
    		belongBATs.add(batForCreateSC);
    	}
    	if (basForCreateSC!=null) {
    		belongBASs.add(basForCreateSC);
    	}    	
    	
    	PoolJobs poolJobs = new PoolJobs(devList);
    	// Remote BAT for SC 
    	BAT remoteBATForSC = (BAT) poolJobs.getRemoteBATForContainer(vv);
    	BAS remoteBASForSC = null;
    	// A remote container BAT on the same device is removed only when the volume named in its
    	// BAS attribute no longer exists. In that case its BAT, its BAS and its SAS, if any, are
    	// added to the lists.
    	if (remoteBATForSC != null && remoteBATForSC.device.uid==vv.device.uid && (remoteBASForSC = remoteBATForSC.getOwnBAS())!=null) {
    	    String snapVolUidStr = remoteBASForSC.getVVForCreateSASAttribute();    	       
    	    // The attribute holds a hexadecimal uid, so "1A" gives 26. A string that is not
    	    // hexadecimal throws NumberFormatException out of this method.
    	    long targetVVUid = Long.parseLong(snapVolUidStr, 16);
    	    BAT targetVV = poolJobs.getBAT(targetVVUid);
    	    if (targetVV==null) {
    	      belongBATs.add(remoteBATForSC);
    	      belongBASs.add(remoteBASForSC);
      	      SAS remoteSAS = remoteBATForSC.getBelongSAS();
      	      if (remoteSAS!=null) {
      	        belongSASs.add(remoteSAS);
      	      }
    	    }
    	}
    	Tool.printDebugMsg("Del SASs belong VV " + belongSASs);
    	Tool.printDebugMsg("Del BASs belong VV " + belongBASs);
    	Tool.printDebugMsg("Del BATs belong VV " + belongBATs);
    	Tool.printDebugMsg("Del SMSs belong VV " + belongSMSs);
    	    
    	// SASs are deleted first, then BATs, then BASs, then SMSs. Only the SMS loop rethrows its
    	// exceptions explicitly.
    	for (Iterator i=belongSASs.iterator(); i.hasNext();) {
    		SAS belongSAS = (SAS) i.next();
    		belongSAS.delMe();    	
    	}
    	
    	for (Iterator i=belongBATs.iterator(); i.hasNext();) {
    		BAT snapshot = (BAT) i.next();
    		QuickFunc.delBATProcess(snapshot);
    	}

    	for (Iterator i=belongBASs.iterator(); i.hasNext();) {
			BAS basForSnapshot = (BAS) i.next();					
			QuickFunc.delBASProcess(basForSnapshot);
		}	
    	
    	for (Iterator i=belongSMSs.iterator(); i.hasNext();) {
    		SMS sms = (SMS) i.next();
    		try {
    			sms.delMe();
    		} catch (AgentException agentEx) { 
    			throw agentEx;
    		} catch (EIException eiEx) {
    			throw eiEx;
    		}    		
    	}	    	
        	
		BAS bas = vv.getOwnBAS();
		// The minimum size is cleared to 0 before deletion, reversing what creation and expansion
		// set for full provisioning.
		bas.setMinVirtualVolumeSize(0, vv);
		int uid = vv.device.uid;
			
		// As in expandVV, status 1 is retried every 250 ms with no limit, and other EIExceptions
		// are rethrown.
		boolean reTry = false;
		do {
			reTry = false;
			try {
				vv.delMe();
			} catch (EIException ei) {
				ei.printStackTrace();
				// status 1: another operation is in progress, retry
				if (ei.status == 1) {
					reTry = true;
					Thread.currentThread().sleep(250);
				} else {
					reTry = false;
					throw ei;
				}
				
			}
			
		} while (reTry);
		// Polls every 250 ms while the BAT is creating or deleting, and with isVerbose set passes
		// the completion percentage to the observer as item progress. The first exception, which
		// may be the refresh failing once the BAT is gone, ends the wait.
		do{
			try{
				vv.device.updateBAT(vv, false);
				Tool.printDebugMsg("bat del status " + vv);
				if (isVerbose) {
					obs.updateProg(prog.setItemProg(vv.getCompletePercentage()));
				}
				Thread.currentThread().sleep(250);
			}catch (Exception ex){	
				break;
			}
		}while (vv.isCreatingOrDeleting());
			
		SAS pool = vv.getOwnSAS();
		Device device = (Device) QuickFunc.getDeviceByUid(devList,uid); 
		if (device != null)
			device.setNeedStoreNVRam(true);

		long basUid = vv.getBASUid();
		try {
			// Refreshes the BAT list of the pool and BAS after the deletion; failures are ignored.
			vv.device.refreshBATs(pool.getSASUid(), basUid);
		} catch (Exception ex) {
			
		}
				
		if (bas != null) {
			try {							
				bas.delMe();
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			}
		}
		boolean delOK = false;
		boolean delPoolOk = false;
		long sasUid = pool.getSASUid();
		if (delPool) {			
			// don't delete the pool if a migration job is currently in progress.
			if (QuickFunc.isPoolInMigration(pool))
				return;	
			
			try{
				int retryCnt = 20;
				// Up to 20 attempts with 500 ms pauses. After the second failed attempt, index 1,
				// the device's data service objects are reloaded, and if the SAS is gone the pool
				// counts as deleted. Example: attempts 0 and 1 fail and the reload finds no SAS,
				// so the loop ends with delOK true.
				for (int retryIdx=0; retryIdx<retryCnt; retryIdx++) {
					Tool.printDebugMsg("Del Pool retry count "+retryIdx);
					if (delOK = poolJobs.delPoolProcess(pool)) {
						break;
					} else if (retryIdx == 1) {
						Device dev = pool.device;
						Tool.printDebugMsg("Re-init data service");
						try {
							dev.initAllSASAndBASAndBAT();
							dev.initAllSMSAndSMP();
							if (dev.getSASObject(sasUid) == null) {
								delOK = true;
								break;
							}
						} catch (Exception ex) {
							Tool.printDebugMsg("init data service failed ", ex);
						}																
					}
					try { 
						Thread.sleep(500);
					} 
					catch (Exception e) { }
				}
								
				Tool.printDebugMsg("delOK "+delOK);
				if (delOK) {
					// A second deletion pass takes the pool's media extents and the logical drives
					// they resolve to in devList; extents without a drive are left out of the
					// drive list.
					ArrayList meList = pool.getBelongMediaExtent();
					ArrayList lds = new ArrayList();			
					Tool.printDebugMsg("me list " + meList);
					for (Iterator meIter = meList.iterator(); meIter.hasNext(); ) {
						SASMediaExtent mediaExt = (SASMediaExtent) meIter.next();
						LogicalDrive ld = mediaExt.getLD(devList);
						if (ld != null)
							lds.add(ld);
					}
					Tool.printDebugMsg("lds " + lds);
					delPoolOk = poolJobs.delPoolProcess(pool, meList, lds);			
				}
			} catch (Exception ex) {
				Tool.printDebugMsg("Del pool Fail Exception ", ex);
			}
		}
	}
	
	/**
	 * Collects the pairs on every device whose source, destination, remote source or remote
	 * destination SMS has vvUid as its affected logical media id. A pair that appears more than
	 * once is added only once. Each device's objects of type code 32 are copied into a new list
	 * before they are iterated.
	 */
	public ArrayList getSMPList(ArrayList<Device> devList, long vvUid) {
		ArrayList ret = new ArrayList();
		for(Iterator i = devList.iterator(); i.hasNext();) {
			Device dev = (Device)i.next();
			
			ArrayList smps = new ArrayList(dev.dataManager.getEIObjects(32));
			
			for (Iterator j=smps.iterator(); j.hasNext();) {
				SMP smp = (SMP) j.next();			
				if (
						( smp.sourceSMS!=null && smp.sourceSMS.getAffLogicalMediaId()==vvUid ) ||
						( smp.destinationSMS!=null && smp.destinationSMS.getAffLogicalMediaId()==vvUid ) ||
						( smp.remoteSrcSMS!=null && smp.remoteSrcSMS.getAffLogicalMediaId()==vvUid ) ||
						( smp.remoteDstSMS!=null && smp.remoteDstSMS.getAffLogicalMediaId()==vvUid )
				) {
					if (!ret.contains(smp))
						ret.add(smp);
				}
				
			}		
		}		
		
		return ret;
	}	
	
	/**
	 * Returns 0 when the volume has no pairs or is the destination in any of them, and returns at
	 * the first destination match found. For source pairs it takes the largest size among partner
	 * volumes found through the local destination SMS, or through the remote destination SMS when
	 * there is no local one. Example: partners of 150 and 200 give 200. If no partner resolves,
	 * the result is -1.
	 */
	public long getVVMaxExpandSize(ArrayList<Device> devList, long vvUid) {
		PoolJobs poolJobs = new PoolJobs(devList);
		// Find out target volume
		ArrayList smpList = getSMPList(devList, vvUid);
		long maxSize = 0;
		
		if (smpList.size() == 0) {
			return 0;
		}
		
		for (Iterator i=smpList.iterator(); i.hasNext();) {
			SMP smp = (SMP) i.next();
			if (
					( smp.destinationSMS!=null && smp.destinationSMS.getAffLogicalMediaId()==vvUid ) ||
					( smp.remoteDstSMS!=null && smp.remoteDstSMS.getAffLogicalMediaId()==vvUid )
			) {
				return 0;
			} else if ( 
					( smp.sourceSMS!=null && smp.sourceSMS.getAffLogicalMediaId()==vvUid ) ||
					( smp.remoteSrcSMS!=null && smp.remoteSrcSMS.getAffLogicalMediaId()==vvUid )
					) {
				if (smp.destinationSMS == null) {
					BAT vv;
					if ( ( smp.remoteDstSMS!=null && 
							((vv = poolJobs.getBAT(smp.remoteDstSMS.getAffLogicalMediaId()))!=null)) ) {
						if (vv != null && vv.getVVSize() > maxSize) {
							maxSize = vv.getVVSize();
						}
					}
				} else {
					BAT vv;
					if ((vv = poolJobs.getBAT(smp.destinationSMS.getAffLogicalMediaId()))!=null) {
						if (vv != null && vv.getVVSize() > maxSize) {
							maxSize = vv.getVVSize();
						}
					}
				}
			}	
		}
		return maxSize > 0 ? maxSize : -1;

	}

	/**
	 * Returns true on success. On failure it stores a message key in prog's status key and returns
	 * false for the caller to report. Only a volume assigned to a remote host has its target
	 * snapshot deleted, its pair optionally removed and its assignment released. Afterwards an
	 * unsplit pair is split off unless fDelSMP was set.
	 */
	public boolean unassignVV(BAT virtualVol, boolean fDelSMP, MyObservable ob, JobProgress prog) {
		SMS sms = QuickFunc.getSMS(devList, virtualVol.getBATUid());
		SMP tmpSMP = QuickFunc.getSMPObjectByTargetVolUid(devList, virtualVol.getBATUid());
		ExtendedHostInfo hostInfo;
		boolean assigned;
		hostInfo = virtualVol.device.getMeHostInfo(virtualVol.getBATUid());
		assigned = virtualVol.device.isVVAssignedRemote(virtualVol.getBATUid());
		try {						
			if (assigned) {
				// delete target snapshot if necessary
				int ret = 0;
				QuickFunc.deleteTargetSnapshot(virtualVol.device, tmpSMP);
				if (fDelSMP) {
					if (tmpSMP != null) {
						// To delete tmpSMM: pass SMP object and true(default)
						if ((ret = QuickFunc.delSMPAndSMSProcess(devList, tmpSMP, true)) == -100) {
							prog.setStatusKey("SplitMirror_DelSMPFailed");
							return false;
						}
					}
				}
				
				Device masterDevice = null;
				Device masterMgr = null;
				// The master device stays null when there is no host info or when the subsystem
				// uid matches no device in devList.
				if (hostInfo!=null && (masterMgr=QuickFunc.getDeviceByUid(devList, hostInfo.getHI_subsystemUid()))!=null) {
					masterDevice = masterMgr;
				}				
				
				if (QuickFunc.unAssignVV(masterDevice, virtualVol.device, virtualVol.getBATUid()) != 0) {
					if (virtualVol.device.isDS())
						prog.setStatusKey(JobStatusKeys.FAIL_GENERAL.key());
					else
						prog.setStatusKey("oneVV_msg_unasignVolFailed");
					return false;
				}
			}
			if (ob != null) 
				ob.updateProg(prog.setProg(70));
							
			// Nothing more is needed when the volume was not remotely assigned, has no SMS or
			// pair, is already split, or had its pair deleted above.
			if (!assigned || sms == null || tmpSMP == null || tmpSMP.isVolSplit() || fDelSMP){				
				return true;
			} else {
				try {
					// The argument is true when the pair's source SMS uid is 0. The pair object is
					// refreshed from the device after the split.
					tmpSMP.splitOff(tmpSMP.getSrcSMSUid()==0);
					tmpSMP.device.updateSMP(tmpSMP);
					return true;
				} catch (Exception ex) {
					Tool.printDebugMsg("Split-off VV ", ex);
					prog.setStatusKey("message_volumePairSplitFailed");
				}
			}
			// Reached only after the split failed; the status key has already been set.
			return false;
			
		} catch (Exception e) {
			Tool.printDebugMsg("Map VV fail ", e);
			if (virtualVol.device.isDS())
				prog.setStatusKey(JobStatusKeys.FAIL_GENERAL.key());
			else
				prog.setStatusKey("oneVV_msg_unasignVolFailed");
			return false;
		}			
	}
}
