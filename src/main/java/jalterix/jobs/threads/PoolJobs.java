/*
 * Runs pool jobs on storage devices: creating a pool from enclosure disks, deleting or shutting it
 * down, enabling, configuring or disabling tiers, tier migration, and adding or removing pool
 * elements. run() picks one branch by the job code in m_param, calls the helper for that job and
 * reports progress through updateProg with a JobProgress, ending with a success or failure key.
 * Pool creation builds logical drives from disk groups, assigns them, creates the pool, expands
 * it, then sets tier groups, priorities, reserve ratios and virtual volumes. Many steps send a
 * command and then wait on PollingSASMeTierdMigrateThread threads until each reports it is no
 * longer in progress. The static maps MaintainPoolDatabase and removeMEMap are shared by every
 * instance and track, per pool uid, the maintenance record and the media extents marked for
 * removal.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.PoolDatabase;
import jalterix.jobs.object.VMHostMapException;
import jalterix.jobs.params.PoolParam;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import tool.Tool;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.jobs.object.EncUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.DataServiceDatabase;
import jalterix.jobs.object.MeUnit;
import javax.swing.SwingWorker;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import java.io.IOException;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import jalterix.data.ValidValueList;
import jalterix.jobs.object.LdBlueprint;
import jalterix.jobs.params.ThresholdParam;
import tool.MapEntry;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.data.RemoteMediaExtent;

public class PoolJobs extends MyObservable implements Runnable {
	public static final int CREATE_POLICY = 3;
	
	// The following code is used to check if we need to enable rescue volume in distributed pool
	public static final boolean ENABLE_RESCUE_VOLUME = true;

	/**
	 * Each job kind pairs the numeric code that run() compares with m_param.getType() and the
	 * resource key passed to JobProgress as the job name. The POOL_PRINTMSG branch reuses the
	 * POOL_MAINTAINPOOL key instead of its own.
	 */
	public enum Keys {
		POOL_CREATE(0, "job_createPool"), POOL_DELETE(1, "job_deletePool"), POOL_SHUTDOWN(
				2, "job_shutdownPool"), POOL_ENABLETIER(3, "job_enableTier"), POOL_ABORTMIGRATE(
				4, "job_abortMigrate"), POOL_TIERMIGRATE(5, "job_tierMigrate"), POOL_MAINTAINPOOL(
				6, "job_maintainPool"), POOL_PRINTMSG(7, "job_printMsg"), POOL_DISABLETIER(
				8, "job_disableTier"), POOL_CONFIGTIER(9, "job_configTier");

		private final String m_key;
		private final int m_code;

		Keys(int code, String key) {
			m_code = code;
			m_key = key;
		}

		public String key() {
			return m_key;
		}

		public int code() {
			return m_code;
		}
	};

	// Control Multi Tier Level command.
	public static boolean ENABLE_MULTI_TIER_LEVEL_COMMAND = true;
	public static final boolean ENABLE_CREATE_MULTI_TIER_LEVEL = true;
	// Disable config multi-tier level.
	public static final boolean ENABLE_CONFIG_MULTI_TIER_LEVEL = false;

	/** for scenarios that need to maintain one Pool. */
	public static ConcurrentHashMap<Long, PoolDatabase> MaintainPoolDatabase = new ConcurrentHashMap<Long, PoolDatabase>();
	/**
	 * Per pool uid, the set of media extent uids marked for removal. setSASMEToBeRemoved fills it,
	 * clearSASMEToBeRemoved empties it and drops the pool's entry once its set is empty. Being
	 * static, it is shared by every PoolJobs instance and every thread that runs one.
	 */
	private static ConcurrentHashMap<Long, HashSet<Long>> removeMEMap = new ConcurrentHashMap<Long, HashSet<Long>>();
	/**
	 * Job description read by run() and by executeQCreateVVThenMap. The one-argument constructor
	 * leaves it null, so those two need an instance built with one of the other constructors.
	 */
	PoolParam m_param;

	/**
	 * Devices searched by getLD, getBAT, getSASMe, the container lookups and several cleanup
	 * steps; in every such search the first device in list order that has a match wins.
	 */
	private ArrayList<Device> devList = null;
	
	/**
	 * Collects the new pool id and, when tiering is on, the id of each created VV; on success it
	 * is handed to setFinish as the result of the create job.
	 */
	private ArrayList<String> poolIDandVVID = new ArrayList<String>();

	/**
	 * Read only by checkDataServiceAndGarbageCollection, which skips tier garbage collection for
	 * every pool when it is false. It stays true unless the three-argument constructor sets it.
	 */
	private boolean confSupportTiering = true;

	public PoolJobs(ArrayList<Device> devList) {
		this.devList = devList;
	}

	public PoolJobs(ArrayList<Device> devList, PoolParam param) {
		this.devList = devList;
		m_param = param;
	}

	public PoolJobs(ArrayList<Device> devList, boolean confSupportTiering,
			PoolParam param) {
		this.devList = devList;
		this.confSupportTiering = confSupportTiering;
		m_param = param;
	}

	public PoolParam getParam() {
		return m_param;
	}

	/**
	 * Dispatches on m_param.getType(); a code matching no Keys entry does nothing and reports no
	 * progress. Most branches start progress at 10, run the job, set 100, pause one second so the
	 * full bar is visible, then report finish. Failures become setFailed, with the key carried by
	 * a DSCmdException or JobException where one is caught and a fixed key otherwise.
	 */
	public void run() {
		if (m_param.getType() == Keys.POOL_CREATE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_CREATE.key(), 1);
			// A fresh poolDatabase per create job records every VV, LD and the pool that get
			// created, so createPoolFailGarbageCollection can undo exactly this job's work.
			updateProg(prog.setProg(10));

			PoolDatabase poolDatabase = new PoolDatabase();
			
			
			SAS pool = null;
			try {
				// Quick create always asks for distribution, so createPool sets the pool's data
				// section distribution to 1.
				boolean distribution = true;
				int rc;
				boolean sed;
				sed = false;
				Vector localMeListForTier = m_param.getMEListForTier();
				Vector localTierSetting = m_param.getTierData();
				// Passes 2 as ldCntOfNoJbodRaid and true for hasEncSpare. With tiering on,
				// executeQCreatePool returns right after expanding the pool, before thresholds and
				// VV creation, so this method sets default thresholds and creates the VVs itself
				// once the tier layout is in place.
				rc = executeQCreatePool(localTierSetting,
						m_param.getRAIDLevel(), m_param.getMasterSAFTEUnit(),
						m_param.getMasterEUnit(), m_param.getEncMap(),
						m_param.getPoolName(), m_param.getDescription(),
						distribution, m_param.getVVList(), 2, true,
						m_param.getMaxSize(), m_param.isTierEnabled(),
						poolDatabase, sed, m_param.isInSysLBEnabled(),
						m_param.getThresParams(),
						m_param.getNeedSetDefaultThres(), prog);
				// 0 means the pool exists and poolDatabase holds it; -2 is reported below as a
				// link failure and any other non-zero value as a generic create failure, both
				// after garbage collection.
				if (rc == 0) {
					pool = poolDatabase.getPool();
					// set default thresholds.
					if (!QuickFunc.isOwnPoolWithThreshold(pool)) {
						// Builds eight thresholds starting one percent above current usage, with
						// floors of 70, 80 and 90 for the first three and 95 fixed for the fourth;
						// the last four count up from there. Example: 10% used gives 70, 80, 90,
						// 95, 96, 97, 98, 99; 85% used gives 86, 86, 90, 95, 96, 97, 98, 99.
						int val = pool.getPoolUsedPercentage(true);
						val++;
						if (val < 70) {
							val = 70;
						}
						// The first three thresholds use policy code 1 and the other five code 3;
						// the index 3 value is 95 whatever the usage is.
						for (int i = 0; i < 8; i++) {
							if (i == 1 && val < 80) {
								val = 80;
							} else if (i == 2 && val < 90) {
								val = 90;
							} else if (i == 3) {
								val = 95;
							} else if (i > 3) {
								val++;
							}
							QuickFunc
									.setSASThreshold(pool, 1, 0, val, i < 3 ? 1:3);
						}
					}
					// rc1 collects failures after the pool exists: -1 from the tier setup, -2 from
					// an EIException, -3 from an AgentException and -4 when a VV was not created
					// or mapped.
					int rc1 = 0;
					// The tier branch needs the pool's media extents after the expand step, so it
					// re-reads the pool from poolDatabase and refreshes the extents first.
					if (m_param.isTierEnabled()) {
						pool = poolDatabase.getPool();
						try {
							// re-init SASMediaExtent
							pool.device.refreshMediaExtents(pool.getSASUid());
						} catch (Exception e) {
							Tool.printDebugMsg("re-init SASMediaExtent ", e);
						}
						// A refresh failure above is only logged, so this list may be the one
						// cached before the expand step.
						ArrayList meList = pool.getBelongMediaExtent();
						Tool.printDebugMsg("meList " + meList);
						// The pool id is added here only on the tiering path; it is the first
						// entry of the list reported on success.
						poolIDandVVID.add(pool.SASId);
						
						// Four buckets indexed by tier number 0 to 3, each with the summed media
						// extent size of its members; setDataTieringNew takes both arrays.
						ArrayList[] tierMembers = new ArrayList[4];
						long[] tierSize = new long[4];
						for (int i = 0; i < tierMembers.length; i++) {
							tierMembers[i] = new ArrayList();
							tierSize[i] = 0;
						}
						Tool.printDebugMsg("meListForTier "
								+ localMeListForTier);
						// localMeListForTier and localTierSetting are parallel: the disk at index
						// k belongs to setting row k, whose column 7 holds the tier. Each media
						// extent is placed in the tier of the first disk that matches it.
						for (int i = 0; i < meList.size(); i++) {
							SASMediaExtent me = (SASMediaExtent) meList.get(i);
							if (me != null) {
								int realIdx = -1;
								for (int k = 0; k < localMeListForTier
										.size(); k++) {
									Object obj = localMeListForTier
											.get(k);

									// Only Disk entries can match. A disk belongs to the extent
									// when its logical drive id equals that of the extent's LD, or
									// when the LD contains the disk's channel and SCSI id on the
									// same device.
									if (obj instanceof Disk) {

										// identify the disk belonging to this
										// media extent by its LD

										LogicalDrive mELD = me.getLD(devList);
										Disk diskInME = (Disk) obj;

										// An extent whose LD is on no device in devList can match
										// no disk; continue tries the next entry, and realIdx
										// stays -1.
										if (mELD == null) {
											continue;
										}

										// refresh disk data before checking
										// logicalDriveId
										try {
											// A failed refresh is ignored, so the comparison then
											// uses the disk's cached logical drive id.
											diskInME.device
													.refreshEIObjectData(diskInME);
										} catch (Exception ef) {

										}

										if (diskInME.getLogicalDriveID() == mELD
												.getLogicalDriveID()) {
											// belong to this me
											realIdx = k;
											break;
										} else if (mELD.containsDisk(
												diskInME
														.getPhysicalChannelNumber(),
												diskInME.getScsiID())
												&& mELD.device.deviceID == diskInME.device.deviceID) {
											// belong to this me
											realIdx = k;
											break;
										}
									}
								}

								// Extents that match no disk, or a disk index past the end of the
								// tier setting, go into no tier.
								if (realIdx < 0
										|| realIdx >= localTierSetting
												.size()) {
									continue;
								}
								// Column 7 is the tier number as text; -1 leaves the extent
								// untiered, and any other value must be 0 to 3 to index
								// tierMembers.
								int tier = Integer.valueOf(
										((Vector) localTierSetting.get(
												realIdx)).get(7).toString())
										.intValue();
								if (tier != -1) {
									tierMembers[tier].add(me);
									tierSize[tier] += me.getMediaExtentSize();
								}
							}
						}
						Tool.printDebugMsg("pool " + pool.getSASIdString()
								+ ", Device " + pool.device.uid
								+ ", setDataTiering getTierSetting "
								+ localTierSetting);

						// Passing null for both maps makes setDataTieringNew treat this as a fresh
						// layout: reserve ratios are not copied from the pool, every tier but the
						// highest gets 10 and the highest gets 0.
						if (ENABLE_MULTI_TIER_LEVEL_COMMAND) {
							rc1 = setDataTieringNew(false, pool, localTierSetting,
									tierMembers, tierSize,
									null, null);
						} else {
							rc1 = setDataTiering(false, pool, localTierSetting,
									tierMembers, tierSize,
									m_param.isTierEnabled(), false);
						}
						

						
						// Counts the tiers that received members and remembers the lowest one,
						// which gets 100 percent when it is the only tier.
						int tierCnt = 0;
						int firstTier = -1;
						for (int i = 0; i < tierMembers.length; i++) {
							ArrayList melist = (ArrayList) tierMembers[i];
							if (melist != null && melist.size() > 0) {
								if (firstTier == -1) {
									firstTier = i;
								}
								tierCnt++;
							}
						}

						// set Tier ratio
						ArrayList<dataServiceCode.TierValueEntry> tierRatioList = new ArrayList<dataServiceCode.TierValueEntry>();

						// Splits 100 percent over the tiers with members in tier order: each gets
						// 100/tierCnt and the last one the remainder. Three tiers give 33, 33, 34;
						// two give 50, 50; one gets 100. With no tiered member the list stays
						// empty.
						if (tierCnt == 1) {
							// single Tier
							tierRatioList
									.add(new dataServiceCode.TierValueEntry(firstTier, 100));
						} else {
							// multiple Tier
							int chk = tierCnt;
							for (int i = 0; i < tierMembers.length; i++) {
								ArrayList melist = (ArrayList) tierMembers[i];
								if (melist == null || melist.size() == 0) {
									continue;
								}
								if (chk > 1) {
									tierRatioList.add(new dataServiceCode.TierValueEntry(i,
											100 / tierCnt));
								} else if (chk == 1) {
									tierRatioList.add(new dataServiceCode.TierValueEntry(i,
											(100 - ((100 / tierCnt) * (tierCnt - 1)))));
								}
								chk--;
							}
						}

						// VVs are created here only on the tiering path, with the ratio list built
						// above; without tiering executeQCreatePool already created and mapped
						// them.
						ArrayList vvList = m_param.getVVList();
						Tool.printDebugMsg("vvList " + vvList);
						// create VV and allocate them to host 
						try {
							// executeQCreateVVThenMap returns false when a VV could not be
							// created; it throws a VMHostMapException when mapping problems were
							// collected.
							if (vvList != null
									&& vvList.size() > 0) {
								if (!executeQCreateVVThenMap(pool.device, pool,
										vvList, m_param.isTierEnabled(), tierRatioList, poolDatabase, m_param.isInSysLBEnabled(), prog)) {
									rc1 = -4;
								}
							}
						} catch (EIException ee) {
							ee.printStackTrace();
							rc1 = -2;
						} catch (AgentException ee) {
							ee.printStackTrace();
							rc1 = -3;
						} catch(VMHostMapException e) {
							// A VMHostMapException with an empty message is ignored; one with a
							// message is rethrown, reported by the outer handler with that message
							// and without garbage collection.
							if(e.getMessage().length() > 0) {
								throw e;
							}
						}
					}
					// Only -1 and -2 lead to cleanup of everything in poolDatabase and a failed
					// job; any other value, including -3 and -4, reaches the finishing branch.
					if (rc1 == -1) {
						Tool.printDebugMsg("Garbage collection");
						createPoolFailGarbageCollection(poolDatabase);
						updateProg(prog
								.setFailed("createPool_msg_setTieredMigrationFailed"));
					} else if (rc1 == -2) {
						Tool.printDebugMsg("Garbage collection");
						createPoolFailGarbageCollection(poolDatabase);
						updateProg(prog
								.setFailed("createPool_msg_createPoolFailedCheckLink"));
					} else {
						// The one-second pause after reaching 100 lets the completed progress show
						// before the finish message replaces it.
						updateProg(prog.setProg(100));
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						updateProg(prog
								.setFinish("createPool_msg_expQCreateSuccessful",
										poolIDandVVID));
					}
				} else {
					// The pool or its first LD may exist only partly;
					// createPoolFailGarbageCollection deletes whatever poolDatabase recorded
					// before the failure is reported.
					Tool.printDebugMsg("Garbage collection");
					createPoolFailGarbageCollection(poolDatabase);
					if (rc == -2) {
						updateProg(prog
								.setFailed("createPool_msg_createPoolFailedCheckLink"));
					} else {
						updateProg(prog
								.setFailed("createPool_msg_createPoolFailed"));
					}
				}
			} catch (DSCmdException e) {
				// A DSCmdException carries its own message key; the partly built pool is cleaned
				// up before the key is reported.
				e.printStackTrace();
				Tool.printDebugMsg("Garbage collection");
				createPoolFailGarbageCollection(poolDatabase);
				updateProg(prog.setFailed(e.errKey));
			} catch (VMHostMapException e) {
				// Mapping failures keep the created pool and VVs and report the exception's
				// message as the key.
				e.printStackTrace();
				updateProg(prog.setFailed(e.getMessage()));
			} catch (Exception e) {
				// Other exceptions report the generic create failure without cleanup.
				e.printStackTrace();
				updateProg(prog.setFailed("createPool_msg_createPoolFailed"));
			}
		} else if (m_param.getType() == Keys.POOL_DELETE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_DELETE.key(), 1);
			// deletePool throws a DSCmdException with a key when the pool was not removed; that
			// key is reported as the failure.
			updateProg(prog.setProg(10));
			try {
				deletePool(m_param.getPool());
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				updateProg(prog.setFinish("deletePool_msg_deletePoolSuccessed"));
			} catch (DSCmdException e) {
				e.printStackTrace();
				updateProg(prog.setFailed(e.errKey));
			} catch (Exception e) {
				e.printStackTrace();
				updateProg(prog.setFailed("deletePool_msg_deletePoolFailed"));
			}
		} else if (m_param.getType() == Keys.POOL_SHUTDOWN.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_SHUTDOWN.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// shutdownPool returns once the pool's LDs are shut down and the pool went offline
				// or 30 s passed.
				shutdownPool(m_param.getPool());
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				updateProg(prog
						.setFinish("shutdownPool_msg_shutdownPoolSuccessed"));
			} catch (DSCmdException e) {
				e.printStackTrace();
				updateProg(prog.setFailed(e.errKey));
			} catch (Exception e) {
				e.printStackTrace();
				updateProg(prog
						.setFailed("shutdownPool_msg_shutdownPoolFailed"));
			}
		} else if (m_param.getType() == Keys.POOL_ENABLETIER.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_ENABLETIER.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// enableTier validates the request, clears any existing tiers when online change
				// is allowed, then assigns the LD extents to tiers; every failure is a
				// JobException.
				enableTier(m_param.getPool(), m_param.getLdList(), m_param
						.getTierNumList(), m_param.ifSupportTier());

				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}

				// The success key depends on the device family (isESVA) and on whether tiers can
				// change online, so the user sees the message that fits the device.
				if (m_param.getPool().device.isESVA()) {
					if (m_param.getPool().device.supportTierOnlineChange()) {
						updateProg(prog
								.setFinish("enableTier_msg_enablingTierSuccess2"));
					} else {
						updateProg(prog
								.setFinish("enableTier_msg_enablingTierSuccess"));
					}
				} else {
					if (m_param.getPool().device.supportTierOnlineChange()) {
						updateProg(prog
								.setFinish("enableTier_msg_enablingTierSuccess2_forDS"));
					} else {
						updateProg(prog
								.setFinish("enableTier_msg_enablingTierSuccess_forDS"));
					}
				}
			} catch (Exception e) {
				// Any exception, JobException included, gives a failure without a specific key.
				e.printStackTrace();
				updateProg(prog.setFailed());
			}
		} else if (m_param.getType() == Keys.POOL_ABORTMIGRATE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_ABORTMIGRATE.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// The pool itself stops any running tier migration; there is no further polling
				// here.
				m_param.getPool().abortMigrate();
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				updateProg(prog.setFinish("msg_generalSucceed"));
			} catch (Exception e) {
				e.printStackTrace();
				updateProg(prog.setFailed());
			}
		} else if (m_param.getType() == Keys.POOL_TIERMIGRATE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_TIERMIGRATE.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// tierMigrate aborts any running migration, resets migration targets on the
				// selected volumes and throws a bare Exception on failure.
				tierMigrate(m_param.getPool(), m_param.getMigrateDS(), m_param
						.getSelectedBASList(), m_param.getDevice(), m_param
						.getPriority(), prog);
				
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				updateProg(prog.setFinish());
			} catch (Exception e) {
				// The exception is only logged before the fixed migrate-failed key is reported.
				Tool.printDebugMsg("Tier migration failed:" + e);

				updateProg(prog.setFailed("tierMigrate_msg_dataTierMigrateFailed"));
			}
		}else if (m_param.getType() == Keys.POOL_MAINTAINPOOL.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_MAINTAINPOOL.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// maintainPool receives every edit from m_param: added and removed enclosures,
				// RAID level, priority, name, description, size, tier rows and the count of
				// editable rows. Progress goes through prog only when isBlockIRCmd is set.
				maintainPool(m_param.getPool(), m_param.isTierEnabled(),
						m_param.getAddedMap(), m_param.getRemovedMap(),
						m_param.getRAIDLevel(), m_param.getPriority(),
						m_param.getPoolName(), m_param.getDescription(),
						m_param.isSEDEnabled(), m_param.getPoolSize(),
						m_param.isBlockIRCmd(), m_param.isNoRedistribution(),
						m_param.getTierData(), m_param.getMEListForTier(),
						m_param.getCanEditRowCount(), prog, true, m_param.getEnableDiffMigrationExecTogether());

				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				// When the pool is still migrating after the edit, the user is told that migration
				// has started instead of that it finished.
				if (!m_param.getPool().isPoolInMigration()) {
					updateProg(prog.setFinish("maintainPool_msg_migratePoolSucceededNew"));
				} else {
					updateProg(prog.setFinish("maintainPool_msg_succeedAndMigrateStart"));
				}
			} catch (DSCmdException e) {
				e.printStackTrace();
				updateProg(prog.setFailed(e.errKey));
			} catch (Exception e) {
				e.printStackTrace();
				updateProg(prog
						.setFailed("tierMigrate_msg_dataTierMigrateFailed"));
			}
		} else if (m_param.getType() == Keys.POOL_PRINTMSG.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_MAINTAINPOOL.key(), 1);

			// No work is done: the result and key were decided by the caller and are only
			// displayed.
			if (m_param.isSuccessful()) {
				updateProg(prog.setFinish(m_param.gerErrKey()));
			} else {
				updateProg(prog.setFailed(m_param.gerErrKey()));
			}
		} else if (m_param.getType() == Keys.POOL_DISABLETIER.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_DISABLETIER.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// Only JobException is caught in this branch; any other exception leaves run()
				// without a progress update.
				disableTier(m_param.getPool());

				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				// The success key is chosen by device family as in the enable branch.
				updateProg(prog
						.setFinish(m_param.getPool().device.isESVA() ? "disableTier_msg_success"
								: "disableTier_msg_success_forDS"));
			} catch (JobException e) {
				updateProg(prog.setFailed(e.getMsgKey()));
			}
		} else if (m_param.getType() == Keys.POOL_CONFIGTIER.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_CONFIGTIER.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// Configuring tiers reuses enableTier, which first disables existing tiers when
				// the device supports online change.
				enableTier(m_param.getPool(), m_param.getLdList(), m_param
						.getTierNumList(), m_param.ifSupportTier());

				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				updateProg(prog
						.setFinish(m_param.getPool().device.isESVA() ? "configTier_msg_success"
								: "configTier_msg_success_forDS"));
			} catch (JobException e) {
				updateProg(prog.setFailed(e.getMsgKey()));
			}
		}
	}


    /**
     * Applies a pool edit: removes enclosures' media extents, adds new enclosures as pool
     * elements, renames and re-describes the pool, sets distribution and migration priority, and
     * with tiering rebuilds the tier groups. It holds the device's IR-command flag from the start,
     * and finally clears it together with the MaintainPoolDatabase entry. rc1, rc2 and rc3 are
     * combined at the end into one failure key. Any DSCmdException is rethrown with its key; any
     * other exception becomes the tier-migrate failure key.
     */
    public void maintainPool(SAS pool, boolean supportTiering, LinkedHashMap<EncUnit, SAFTEUnit> addedMap, LinkedHashMap<EncUnit, SAFTEUnit> removeMap,
           int raidLv, int priority, String name, String description, boolean isSEDEnabled, long poolSize, boolean isBlockIRCmd, boolean isNoRedistribution,
            Vector tierSetting, Vector meListForTier, int canEditRowCount, JobProgress prg, boolean verbose, boolean enableDiffMigrationExecTogether) throws DSCmdException{
        PoolDatabase poolDatabase = new PoolDatabase();
        Device dev = null;
        Vector localMeListForTier  = new Vector();
        Vector localTierSetting  = new Vector();
        int rc1 = 0;
        int rc2 = 0;
        int rc3 = 0;

        // The tier data is copied into local vectors, so the steps below never change the caller's
        // vectors.
        if(supportTiering) {
            localMeListForTier.addAll(meListForTier);
            Vector tSettings = tierSetting;
            if(tSettings!=null)
                localTierSetting.addAll(tSettings);
            
            Tool.printDebugMsg("localMeListForTier " +localMeListForTier);
        }

        try {
            int cnt = 0;
            dev = pool.device;

            // Only the tiering path waits for another IR command on the device to end, checking
            // every 10 s; an interrupt stops the wait early. Both paths then set the flag, which
            // finally clears.
            if (supportTiering) {
                // wait until no other IR cmd is in progress on the device
                while (dev.getIRCmdInProgress()) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException iex) {
                        break;
                    }
                }
            }
            dev.setIRCmdInProgress(true);
            
            if (supportTiering) {
                // Reloads the media extents of this pool before the tiering calculations below
                // read them.
                dev.initAllMediaExtents(pool.getSASUid());
            }
            
            // encMap is the caller's addedMap itself, so taking the new-wizard units out of it
            // below also changes addedMap, which isOnlyAdd reads later.
            LinkedHashMap<EncUnit, SAFTEUnit> encMap = addedMap;
            ArrayList<SAFTEUnit> addUnit = new ArrayList<SAFTEUnit>();

            // when removing enclosures, count the LDs in the removed units
            if (removeMap.size() > 0) {
                // cnt sums the LDs on the removed units, the auto-built disk groups after the
                // spare group, and the custom units; it is only written to the log.
                cnt += getLdCountByUnits(new ArrayList(removeMap.values()));
            }
            // move the new wizard units out of encMap into addUnit
            ArrayList<EncUnit> remEncList = new ArrayList<EncUnit>();;
            // Units with a new-wizard unit get automatic disk grouping. They are collected first
            // and removed afterwards, because removing from the map while iterating its keySet
            // would throw ConcurrentModificationException.
            for(EncUnit obj : encMap.keySet() ){
                if(obj.isContainNewWizardUnit()){
                    addUnit.add(encMap.get(obj));
                    remEncList.add(obj);
                }
            }
            for(int remIdx=0; remIdx<remEncList.size(); remIdx++){
                encMap.remove(remEncList.get(remIdx));
            }
            
            // Units left in encMap that carry their own LD blueprint, including children, become
            // one custom LD each.
            HashMap<EncUnit, SAFTEUnit> customMap = getCustomEncUnits(encMap, false);
            // RAID code, auto units, 2 LDs per enclosure, enclosure spares allowed and layout type
            // 3. When any unit is given, entry 0 is the enclosure-spare list and each later entry
            // holds one LD's disks.
            Vector<ArrayList<Disk>> cases = getDiskGroupBySafteUnits(raidLv, addUnit, 2, true, 3);
            Tool.printDebugMsg("cnt "+cnt+", cases.size() " +cases.size()+", customMap.size() "+customMap.size() );
            // Example: cases holding the spare list plus two groups and one custom unit add 2 + 1
            // = 3.
            cnt += (cases.size() >0?(cases.size()-1):cases.size() ) + customMap.size(); 
            Tool.printDebugMsg("set cnt " +cnt);
 
            // get the tier which should be maintained.
            Vector tiersToBeMigrated = getTierToBeMigrated(localTierSetting, canEditRowCount);
  
            // The editable rows are the last canEditRowCount rows of the tier setting; their tiers
            // seed tmpTier, the list of tiers the migration view shows.
            Vector tmpTier = new Vector(tiersToBeMigrated);
            ArrayList<Integer> tiersTobeRemoved = new ArrayList<Integer>();
            // Each extent of a removed enclosure is marked in removeMEMap before anything is
            // deleted, so other code can see it is going away.
            if (removeMap.size() > 0) {
                ArrayList<SASMediaExtent> meForRemove = getRemovedMEByEncunitByPool(pool, new ArrayList(removeMap.keySet()));
                ArrayList<SASMediaExtent> mes = new ArrayList<SASMediaExtent>(meForRemove);

                for (int m = 0; m < mes.size(); m++) {
                    SASMediaExtent me = mes.get(m);
                    setSASMEToBeRemoved(pool.getSASUid(), me.getMediaExtentUid());
                }

                // check whether all media extents of a tier are removed
                boolean removeOneTier = false;
                
                // A tier counts as wholly removed when every uid in its group belongs to a removed
                // extent; such tiers go to tiersTobeRemoved once each.
                ArrayList<dataServiceCode.TierMEListEntry> grp = pool.getTierMediaExtentGroup();
                for (Iterator i = grp.iterator(); i.hasNext();) {
                    dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) i.next();
                    ArrayList uids = entry.getUidList();
                    int foundCnt = 0;
                    for (int u = 0; u < uids.size(); u++) {
                        long uid = (Long) uids.get(u);
                        for (int m = 0; m < mes.size(); m++) {
                            SASMediaExtent me = mes.get(m);
                            if (me.getMediaExtentUid() == uid) {
                                foundCnt++;
                            }
                        }
                    }
                    if (foundCnt == uids.size()) {
                        removeOneTier = true;
                        if(!tiersTobeRemoved.contains(entry.getTier()))
                            tiersTobeRemoved.add(entry.getTier());
                    }
                }
                
                // When any tier disappears completely, every tier of the pool is listed for
                // migration; otherwise only the tiers of the removed extents are added.
                if (removeOneTier) {
                    for (Iterator i = grp.iterator(); i.hasNext();) {
                        dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) i.next();
                        if (!tmpTier.contains(entry.getTier())) {
                            tmpTier.add(entry.getTier());
                        }
                    }
                } else {
                    for (Iterator i = mes.iterator(); i.hasNext();) {
                        SASMediaExtent me = (SASMediaExtent) i.next();
                        if (!tmpTier.contains(me.getTier())) {
                            tmpTier.add(me.getTier());
                        }
                    }
                }
            }

            if (supportTiering) {
                // Unless different migrations may run together, a running tier migration blocks
                // the edit when extents are removed, or when redistribution is wanted with a
                // priority other than 7.
                if (!enableDiffMigrationExecTogether && ((pool.device.isPoolTierMigrateInProgress(pool.getSASUid()) || pool.isPoolTierMigrateInProgress()))) {
                    if (removeMap.size() > 0 || (priority != 7 && !isNoRedistribution)) {
                        throw new DSCmdException("maintainPool_msg_migrationJobInProgress");
                    }
                }
                // Records on the pool which tiers the migration view must show and which tiers are
                // being removed; finally clears the view again unless only enclosures were added.
                pool.setSASToBeMigrated(tmpTier);
                pool.setTiersToRemove(tiersTobeRemoved);
            } else {
                pool.setSASToBeMigrated(new Vector());
            }

            // Two progress steps per LD to build. Example: cases of size 3 (the spare list plus
            // two groups) and one custom unit give (2 + 1) * 2 = 6; with no cases only the custom
            // units count.
            int stepCnt = 0;
            if(cases == null || cases.size() == 0){
                stepCnt = customMap.size()*2;
            }else{
                stepCnt = ((cases.size()-1)+customMap.size())*2;
            }

            // Progress items are set up only when the job blocks IR commands and progress is
            // wanted.
            if(isBlockIRCmd && verbose)
                updateProg(prg.initItemCount(stepCnt, 10, 100));

            // Migration priority matters only when data is redistributed, so it is left unchanged
            // otherwise.
            if (!isNoRedistribution) {
                Tool.printDebugMsg("set migration priority " + priority);
                pool.setMigrationPriority(priority);
            }
            
            // Name and comment are sent only when they differ from the pool's; a failure is logged
            // and the edit goes on.
            if (!pool.getName().equals(name)) {
                try {
                    pool.setName(name);
                } catch (Exception ex) {
                    Tool.printDebugMsg("Set pool name ", ex);
                }
            }

            if (!pool.getComment().equals(description)) {
                try {
                    pool.setComment(description);
                } catch (Exception ex) {
                    Tool.printDebugMsg("Set pool description ", ex);
                }
            }

            try {
                // The data section distribution becomes 3 when no redistribution is wanted and 1
                // otherwise; a failure is logged only.
                pool.setDistributeDataSection(isNoRedistribution ? 3 : 1);
            } catch (Exception e) {
                Tool.printDebugMsg("Set pool distribution ", e);
            }

            // Registers a fresh record for this pool in the shared MaintainPoolDatabase, so the
            // expand step can record created LDs and deletePool can find and remove them while
            // this job runs.
            poolDatabase.setVVs(0L);
            poolDatabase.setPool(pool);
            poolDatabase.setLds(0);
            MaintainPoolDatabase.put(pool.getSASUid(), poolDatabase);
            boolean sed = isSEDEnabled;

            boolean reCreateRescue = false;
            try {
                // Any rescue VV is deleted before the pool changes and re-created near the end
                // only when a deletion was reported; an exception counts as nothing deleted.
                reCreateRescue = QuickFunc.deleteRescueVV(dev, pool);
            } catch (Exception e) {
                Tool.printDebugMsg("", e);
                reCreateRescue = false;
            }

            try { 
                // Adds the auto groups and custom units as pool elements. On failure the LDs
                // recorded in poolDatabase are removed before the exception goes to the outer
                // catch.
                executeQExpandPool(pool, raidLv, cases, 2, true,
                       customMap, poolDatabase, sed, poolSize, prg, verbose);
            } catch (DSCmdException dscmd) {
                Tool.printDebugMsg("executeQExpandPool rc1 " + rc1 + ", " + "GarbageCollection ");
                createPoolFailGarbageCollection(poolDatabase);
                throw dscmd;
            }

            // Rebuilds the tier members from the refreshed extent list, leaving out extents of
            // removed enclosures, and collects in addMes the extents matched to newly listed
            // disks.
            if (supportTiering && pool != null && localTierSetting != null) {
                // get the media extent added
                HashMap removeMes = new HashMap();// SASMEUid, SASMediaExtent
                HashMap addMes = new HashMap();
               try{
                    // Refreshes the pool's extents and waits while any is still formatting after
                    // creation; a failure is logged and the cached list is used.
                    pool.device.refreshMediaExtents(pool.getSASUid());

                    for(SASMediaExtent me :  pool.getBelongMediaExtent()){
                        pollFormattingMediaExtent(me);
                    }
               }catch( Exception ex){
                    Tool.printDebugMsg("re-init sas me ", ex);
               }
                ArrayList<SASMediaExtent> tmpList = pool.getBelongMediaExtent();
                Tool.printDebugMsg("refreshMediaExtents, tmpList " + tmpList);

                //convert
                ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>();

                // Extents of removed enclosures are keyed by uid in removeMes, so the lookups
                // below can leave them out of every tier.
                HashMap<EncUnit, SAFTEUnit> rmMap = removeMap;
                if (rmMap.size() > 0) {
                    ArrayList<SASMediaExtent> rmMe2 = getRemovedMEByEncunitByPool(pool, new ArrayList(rmMap.keySet()));
                    ArrayList<SASMediaExtent> rmMe = getRemovedMEByEncunitByPool(pool, new ArrayList(removeMap.keySet()));
                    Tool.printDebugMsg("old way to get rmMe = " + rmMe2);
                    Tool.printDebugMsg("Remove map is not empty, rmMe = " + rmMe);
                    // HashMap<meUid, SASMediaExtent>
                    for (Iterator<SASMediaExtent> it = rmMe.iterator(); it.hasNext();) {
                        // Both lists above come from the same call on the same map; only rmMe is
                        // used.
                        SASMediaExtent me = it.next();
                        removeMes.put(me.getMediaExtentUid(), me);
                    }

                    for(Iterator i = tmpList.iterator(); i.hasNext();){
	                    SASMediaExtent me = (SASMediaExtent) i.next();			
	                    if(removeMes.get(me.getMediaExtentUid()) == null){
				meList.add(me);			
	                    }
                    }
                } else {
                    meList.addAll(tmpList);
                }
                // firstTier starts at 4, one above the highest tier index, and ends as the lowest
                // tier that received a member; it is only logged.
                int firstTier = 4;

                Tool.printDebugMsg("Pool creation complete, meList " + meList);

                ArrayList tierMembers[] = new ArrayList[4];
                long tierSize[] = new long[4];
                for (int i = 0; i < tierMembers.length; i++) {
                    tierMembers[i] = new ArrayList();
                    tierSize[i] = 0L;
                }

                Tool.printDebugMsg("meListForTier " + localMeListForTier + ", meList " + meList);
                // get first tier
                for (int i = 0; i < meList.size(); i++) {
                    SASMediaExtent me = meList.get(i);
                    Tool.printDebugMsg("me " + me + ", removeMes.get(me.getMediaExtentUid()) " + removeMes.get(me.getMediaExtentUid()));
                    if (me != null && removeMes.get(me.getMediaExtentUid()) == null) {
                        int realIdx = -1;
                        Object obj;
                        int k = 0;
                        // An entry of the tier list is either a SASMediaExtent, matched by uid, or
                        // a Disk, matched through its LD as in run(). Only disk matches go into
                        // addMes, which marks the extents built on newly added disks.
                        for (; k < localMeListForTier.size(); k++) {
                            obj = localMeListForTier.get(k);

                            if (obj instanceof SASMediaExtent) {
                                if (me.getMediaExtentUid() == ((SASMediaExtent) obj).getMediaExtentUid()) {
                                    realIdx = k;
                                    break;
                                }
                            } else if (obj instanceof Disk) {
                                // An extent whose LD is on no device in devList cannot match a
                                // disk and is passed over for this entry.
                                LogicalDrive mELD = me.getLD(devList);
                                Disk diskInME = (Disk) obj;
                                if (mELD != null) {
                                    try {
                                        diskInME.device.refreshEIObjectData(diskInME);
                                    } catch (Exception e) {
                                    }
                                    Tool.printDebugMsg("diskInME.getLogicalDriveID() " + diskInME.getLogicalDriveID() + ", mELD.getLogicalDriveID() " + mELD.getLogicalDriveID());
                                    if (diskInME.getLogicalDriveID() == mELD.getLogicalDriveID()) {
                                        realIdx = k;
                                        addMes.put(me.getMediaExtentUid(), me);
                                        break;
                                    } else if (mELD.containsDisk(diskInME.getPhysicalChannelNumber(), diskInME.getScsiID()) && mELD.device.deviceID == diskInME.device.deviceID) {
                                        realIdx = k;
                                        addMes.put(me.getMediaExtentUid(), me);
                                        break;
                                    }
                                }
                            }
                        }
                        // Matched extents go into the tier named in column 7 of their row; an
                        // index past the end of the tier setting leaves the extent untiered.
                        if (realIdx >= 0 && realIdx < localTierSetting.size()) {
                            Vector row = (Vector) localTierSetting.get(realIdx);
                            int tier = Integer.valueOf(row.get(7).toString());
                            tierMembers[tier].add(me);
                            tierSize[tier] += me.getMediaExtentSize();
                            if (tier < firstTier) {
                                firstTier = tier;
                            }
                        }
                    }
                }
                Tool.printDebugMsg("firstTier " + firstTier);
                if (localTierSetting != null) {  
                    if (ENABLE_MULTI_TIER_LEVEL_COMMAND) {
                        // Before setDataTieringNew rewrites the groups, the removed extents' tier
                        // attributes are saved on the pool so they survive a tier that is deleted
                        // along with its enclosure.
                        if(removeMes.size()>0){// get the removed me and keep the me attributes before delete one tier in delete enclosure
                            pool.setPoolToRemoveMEAttr(new ArrayList(removeMes.values()));
                        }
                        // With both maps given, setDataTieringNew keeps extents that are neither
                        // added nor removed in the tiers the pool already has them in.
                        rc3 = setDataTieringNew(false, pool, localTierSetting, tierMembers, tierSize, addMes, removeMes);
                    } else {

                        rc3 = setDataTiering(false, pool, localTierSetting, tierMembers, tierSize, supportTiering, true);
                    }
                }
            }

            // Reloads the pool's attributes after the tier changes so the steps below read current
            // values.
            pool.initAttribute();

            //if add enclosure only, do not listing the migration view.
            if(isOnlyAdd(addedMap, removeMap)){
                // An edit that only adds enclosures clears the migration view at once; otherwise
                // finally clears it.
                pool.setSASToBeMigrated(null);
            }

            Tool.printDebugMsg("removeMap "+removeMap.values());
            // Extents whose operation status is 1 are taken out of the deletion list and counted
            // as failed; the others are deleted by removePoolElement with verbose on, so a delete
            // failure throws.
            if (removeMap.size() > 0) {
                ArrayList<SASMediaExtent> mes = new ArrayList<SASMediaExtent>(getRemovedMEByEncunitByPool(pool, new ArrayList(removeMap.keySet())));

                ArrayList<Long> meIDs = new ArrayList<Long>();
                ArrayList<SASMediaExtent> mesMigrateFailed = new ArrayList<SASMediaExtent>();
                for (int m = 0; m < mes.size(); m++) {
                    SASMediaExtent sasMe = mes.get(m);
                    meIDs.add(sasMe.getMediaExtentUid());
                    if (sasMe.getOpStatus() == 1 && !mesMigrateFailed.contains(sasMe)) {
                        mesMigrateFailed.add(sasMe);
                        if (mes.contains(sasMe)) {
                            mes.remove(sasMe);
                        }
                    }
                }

                /** remove pool element */
                rc2 = removePoolElement(pool, mes, true, isBlockIRCmd);

                // After deletion, any extent still in the list whose operation status became 1 is
                // added to the failures.
                for (Iterator i = mes.iterator(); i.hasNext();) {
                    SASMediaExtent sasMe = (SASMediaExtent) i.next();
                    if (sasMe != null) {
                        if (sasMe.getOpStatus() == 1 ) {
                            if(!mesMigrateFailed.contains(sasMe))
                                mesMigrateFailed.add(sasMe);
                        }
                    }
                }

                // Only with tiering does a failed extent turn into rc3 -2, which starts the
                // restore thread below.
                if (supportTiering) {
                    if (mesMigrateFailed.size() > 0) {
                        rc3 = -2;
                    }
                }
                Tool.printDebugMsg("pool.getTierMEToRemove() "+pool.getTierMEToRemove());
                // The saved to-remove lists are kept while any extent failed, so
                // checkAndRestoreMeToBeRemoved can still use them.
                if(pool.getTierMEToRemove().size()>0){
                    if(mesMigrateFailed.size() == 0)
                        pool.clearTierMEToRemove();
                }
                // Every extent marked at the start is unmarked, failed or not.
                for (int m = 0; m < meIDs.size(); m++) {
                    long meID = meIDs.get(m);
                    clearSASMEToBeRemoved(pool.getSASUid(), meID);
                }
                if(supportTiering)
                    pool.clearTiersToRemove(tiersTobeRemoved);
            }

            // Re-creates the rescue VV deleted before the expand step, now that the pool layout is
            // final.
            if(reCreateRescue)
                QuickFunc.createRescueVV(dev, pool, supportTiering);
            
            // rc3 takes precedence. -2 starts a checkMeToBeRemovedThread (verbose on, no garbage
            // collection) to restore leftover extents and fails with the check-availability key;
            // other rc3 values give the tier-migration key. Otherwise a non-zero rc1 + rc2 gives a
            // replace-element key, the link variant when rc1 is -2.
            if (rc1 + rc2 + rc3 != 0) {
                if (rc3 != 0) {
                     if(rc3 == -2){
                        new PoolJobs.checkMeToBeRemovedThread(dev, true, false).start();
                        throw new DSCmdException("maintainPool_msg_migrateFailedCheckAvail");
                    }else{
                        throw new DSCmdException("maintainPool_msg_setTieredMigrationFailed");
                    }
                } else if (rc1 + rc2 != 0) {
                    String errKey = (rc1 == (-0x02))
                            ? "maintainPool_msg_replacePoolElementFailedCheckLink"
                                    : "maintainPool_msg_replacePoolElementFailed";
                    throw new DSCmdException(errKey);
                }
            }

        } catch ( DSCmdException ee ) {
            // Rethrown as a new exception carrying only the message key.
            throw new DSCmdException ( ee.errKey );
        } catch (Exception ee) { 
            Tool.printDebugMsg("Pool configure ", ee);
            throw new DSCmdException("tierMigrate_msg_dataTierMigrateFailed");
        } finally {
            // Runs on every exit: drops the shared record, clears the migration view unless only
            // enclosures were added, and releases the IR-command flag so other jobs can proceed.
            MaintainPoolDatabase.remove(pool.getSASUid());
            // if Only add unpresent enclsoure, migration view should be shown as normal.
            if (!isOnlyAdd(addedMap, removeMap))
                pool.setSASToBeMigrated(null);
            dev.setIRCmdInProgress(false);
        }
    }

    /**
     * True only when nothing is removed and at least one enclosure is added; a null removeMap
     * counts as empty. maintainPool passes addedMap after taking its new-wizard units out, so an
     * edit adding only such units gives false.
     */
    private boolean isOnlyAdd( LinkedHashMap<EncUnit, SAFTEUnit> addMap,LinkedHashMap<EncUnit, SAFTEUnit> removeMap ){
        if(removeMap == null || removeMap.size() == 0 ){
            if(addMap!= null && addMap.size()>0)
                return true;
            else
                return false;
        }else{
            return false;
        }
    }

   
    /**
     * Collects the distinct tiers of the last canEditRowCount setting rows.
     */
    public Vector getTierToBeMigrated(Vector wholeDataSetting, int canEditRowCount) {
        int tier;
        Vector tierVec = new Vector();
        if (wholeDataSetting != null) {
            // Column 7 of each row holds the tier. Example: five rows with canEditRowCount 2 read
            // rows 3 and 4. Boxing makes contains compare tier values, so each tier appears once;
            // a null setting gives an empty vector.
            for (int i = wholeDataSetting.size() - canEditRowCount; i < wholeDataSetting.size(); i++) {
                Vector row1 = (Vector) wholeDataSetting.get(i);
                tier = Integer.parseInt(row1.get(7).toString());
                if(!tierVec.contains(tier))
                    tierVec.add(tier);
            }
            return tierVec;
        } else {
            return tierVec;
        }
    }

    /*try to remove the mes from a device*/
    public class checkMeToBeRemovedThread extends Thread {

        Device dev;
        boolean verbose;
        boolean garbageCollection;

        /**
         * The thread name carries the device uid in upper-case hex, so its log lines can be told
         * apart per device.
         */
        public checkMeToBeRemovedThread(Device d, boolean bVerbose, boolean bGC) {
            super("checkMeToBeRemovedThread " + Long.toHexString(d.uid).toUpperCase());
            dev = d;
            verbose = bVerbose;
            garbageCollection = bGC;
        }
        
        @Override
        public void run(){
            try {
                // verbose and garbageCollection are passed through; a DSCmdException, raised only
                // when verbose and the restore failed, is just printed.
                checkAndRestoreMeToBeRemoved(dev, verbose, garbageCollection);
            } catch (DSCmdException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * polling SASMedia Extent in migration status and restore media extents left in the to-remove lists
	 * @param dev
	 * @param verbose
	 * @param garbageCollection
	 * @throws DSCmdException
	 */
	public void checkAndRestoreMeToBeRemoved(Device dev, boolean verbose, boolean garbageCollection) throws DSCmdException {
		// Works on a copy of the device's objects of code 20, each treated as a SAS, so the list
		// can be walked while device data changes; entries that are not pools are skipped.
		ArrayList sasList = new ArrayList<>(dev.dataManager.getEIObjects(20));
		for (Iterator iSAS = sasList.iterator(); iSAS.hasNext(); ) {
			SAS pool = (SAS) iSAS.next();
			if (!pool.isPool()) continue;
			
			// tierGrp is the pool's current tier layout, meListForRemove the tier groups saved
			// when elements started to be removed, and tierToRem the tiers marked for removal.
			ArrayList<dataServiceCode.TierMEListEntry> tierGrp = pool.getTierMediaExtentGroup();
			ArrayList<dataServiceCode.TierMEListEntry> meListForRemove = pool.getTierMEToRemove();
			ArrayList<Integer> tierToRem = pool.getTiersToRemove();
			
			Tool.printDebugMsg("Device " + Long.toHexString(dev.uid).toUpperCase() + ", TIER GRP " + tierGrp);
			Tool.printDebugMsg("Device " + Long.toHexString(dev.uid).toUpperCase() + ", meListForRemove " + meListForRemove);
			
			// A non-empty to-remove list means a remove-element job left work behind; otherwise
			// only stale tiers-to-remove marks are cleared while the pool is migrating.
			if (meListForRemove.size() > 0) { //only for remove element job
				
				// migarteOk drops when a remaining extent has operation status 1; migrating stays
				// true only while every remaining extent checked is in progress, and starts true.
				boolean migarteOk = true;
				boolean migrating = true;

				/** store SAS mediaExtent list for polling */
				ArrayList<SASMediaExtent> meListToPoll = new ArrayList<>();
				/** priorities of the tiers from meListForRemove that are missing in the tier group */
				HashMap tierPrioritys = new HashMap<>();
				
				/** removing tiers, need move back */
				ArrayList<Integer> tierToDoList = new ArrayList<>();
				/** removing tier members list */
				ArrayList[] tierMembers = new ArrayList[4];
				/** checking remove list in orignal tier group attribute */
				for (Iterator i = meListForRemove.iterator(); i.hasNext(); ) {
					// For each saved tier, tierMembers[tier] becomes the uids to write back if
					// deletion fails, and its existing extents join the poll list.
					dataServiceCode.TierMEListEntry removeEntry = (dataServiceCode.TierMEListEntry) i.next();
					boolean foundInTierGrp = false;
					
					for (Iterator j = tierGrp.iterator(); j.hasNext(); ) {
						dataServiceCode.TierMEListEntry tierEntry = (dataServiceCode.TierMEListEntry) j.next();
						
						/** found the same tier grouop */
						if (removeEntry.getTier() == tierEntry.getTier()) {
							
							/** collect the elements of the remove list and the tier group that still exist */
							ArrayList<Long> removeUids = removeEntry.getUidList();
							ArrayList<Long> tmpUids = new ArrayList<>();
							ArrayList<Long> tierUids = tierEntry.getUidList();
							// first put the remove elements that still exist
							for (Iterator r = removeUids.iterator(); r.hasNext(); ) {
								// Existing extents of the saved list come first, then those of the
								// current group not already listed, so the restore list keeps the
								// saved order.
								long removeUid = (Long) r.next();
								SASMediaExtent me = this.getSASMe(removeUid);
								if (me != null) {
									tmpUids.add(removeUid);
								}
							}
							// then put the back element from tier attri
							for (Iterator t = tierUids.iterator(); t.hasNext(); ) {
								long tierUid = (long) t.next();
								SASMediaExtent sasMe = getSASMe(tierUid);
								if (sasMe != null)
									if (!tmpUids.contains(tierUid)) // already in the list, so not add again
										tmpUids.add(tierUid);
							}
							
							// The tier is queued to be written back only when at least one of its
							// extents still exists.
							if (tmpUids.size() > 0) { // if any element still exists, the tier need to back
								tierToDoList.add(tierEntry.getTier());
								tierMembers[tierEntry.getTier()] = tmpUids;
								for (Iterator id = tierMembers[tierEntry.getTier()].iterator(); id.hasNext();) {
									long sasMeUid = (long) id.next();
									SASMediaExtent sasMe = getSASMe(sasMeUid);
									if (sasMe != null)
										if (!meListToPoll.contains(sasMe)) // add me into poll list
											meListToPoll.add(sasMe);
								}
							}

							foundInTierGrp = true;
						}
					}
					
					// A tier that is gone from the pool is queued with its saved uid list and a
					// default priority of tier + 1, so tier 2 gets priority 3.
					if (!foundInTierGrp) {
						tierToDoList.add(removeEntry.getTier());
						tierMembers[removeEntry.getTier()] = removeEntry.getUidList();
						tierPrioritys.put(removeEntry.getTier(), new dataServiceCode.TierValueEntry(removeEntry.getTier(), removeEntry.getTier() + 1));
						/** add me into poll list */
						for (Iterator id = tierMembers[removeEntry.getTier()].iterator(); id.hasNext();) {
							long sasMeUid = (long) id.next();
							SASMediaExtent sasMe = getSASMe(sasMeUid);
							if (sasMe != null) {
								if (!meListToPoll.contains(sasMe))
									meListToPoll.add(sasMe);
							}
						}
						
					}
					else {
						/** check the remove list still exists in migrating, and continue polling */
						ArrayList removeUidList = removeEntry.getUidList();
						// Only for tiers still present: each saved extent that still exists
						// updates migarteOk and migrating, and extents still in progress are
						// polled.
						for (int uidIdx = 0; uidIdx < removeUidList.size(); uidIdx++) {
							SASMediaExtent sasMe = getSASMe((long) removeUidList.get(uidIdx));
							if (sasMe != null) {
								if (sasMe.getOpStatus() == 1)
									migarteOk = false;
								migrating &= sasMe.isInProgress();
								if (sasMe.isInProgress()) {// polling thread
									if (!meListToPoll.contains(sasMe))
										meListToPoll.add(sasMe);
								}
							}
						}
					}
				} /** end of checking remove list in orignal tier group attribute */
				
				Tool.printDebugMsg("migarteOk " + migarteOk + ", migrating " + migrating);
				
				// The wait happens only while every checked extent was still in progress.
				if (migrating) {
					if (meListToPoll.size() > 0) {
						pollAndWaitMediaExtent(meListToPoll);
					}
				}
				
				/** need remove elements List*/
				ArrayList<SASMediaExtent> mes = new ArrayList<>();
				/** check again about remove elements */
				for (Iterator meIter = meListForRemove.iterator(); meIter.hasNext(); ) {
					dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) meIter.next();
					
					// After the wait, a saved extent is deleted only when it still exists, belongs
					// to this pool, is no longer in progress and is not back in its tier group.
					ArrayList uids = entry.getUidList();
					for (Iterator j = uids.iterator(); j.hasNext(); ) {
						long sasMeUid = (long) j.next();
						SASMediaExtent me = getSASMe(sasMeUid);
						
						if (me != null) { // found it
							boolean foundMEInTierAttr = false;
							
							for (Iterator k = tierGrp.iterator(); k.hasNext(); ) {
								dataServiceCode.TierMEListEntry tierEntry = (dataServiceCode.TierMEListEntry) k.next();
								
								if (entry.getTier() == tierEntry.getTier()) { // found same tier list
									ArrayList tierUids = tierEntry.getUidList();
									
									if (tierUids.contains(sasMeUid)) { // found it
										/** MediaExtent already in pool tier attribute */
										foundMEInTierAttr = true;
										break;
									}
								}
								
							}
							
							if (pool.getSASUid() == me.getSASUid() && !me.isInProgress() && !foundMEInTierAttr) { // not in progress, & not in tier attr, remove it
								mes.add(me); // need remove element list
							}
						}
					}
				}
				
				/** remove media extent from pool */
				boolean cmdOk = true;
				
				if (mes.size() > 0) {
					// Non-verbose removal returns a code instead of throwing, so a failure leads
					// to the restore path below.
					if (removePoolElement(pool, mes, false, false) != 0) {
						cmdOk = false;
						Tool.printDebugMsg("remove pool element fail! ");
					}
				}

				boolean recoverOk = true;
				
				// With the extents deleted, the saved lists and tier marks are no longer needed
				// and are cleared.
				if (cmdOk) { // remove pool element sucess, then reset tier groups
					
					try {
						pool.device.refreshMediaExtents(pool.getSASUid());
					} catch (Exception e) {
					}
					
					try {
						pool.clearTierMEToRemove(); // clear to-remove lists
						pool.clearTiersToRemove(null); // clear tiers attributes
					} catch (Exception e) {
						Tool.printDebugMsg("Pool:" + pool.getSASIdString() + ", clearTierMEToRemove ", e);
					}
				}
				else { /** remove elements fail, will move back tier attibute */
					// When deletion fails, the saved tier groups are written back one tier at a
					// time, the extents are polled, and the to-remove lists are cut down to
					// extents still outside every tier group.
					recoverOk = true;
					
					Tool.printDebugMsg("checkAndRestoreMeToBeRemoved, tierToDoList " + tierToDoList);
					
					/** set tier groups */
					recoverOk = true;
					
					// tierToDoList may name a tier more than once; each entry rewrites that tier's
					// group with its uid list.
					for (int k = 0; k < tierToDoList.size(); k++) { // tier list
						int tier = (int) tierToDoList.get(k);
						ArrayList melist = tierMembers[tier];
						
						if (melist != null) { // add me list
							// The uid list is copied into a primitive array because
							// TierMEListEntry is built from long values here.
							long meArr[] = new long[melist.size()];
							for (int idx = 0; idx < melist.size(); idx++) {
								meArr[idx] = (long) melist.get(idx);
							}
							
							ArrayList<dataServiceCode.TierMEListEntry> tierGroupLists = new ArrayList<>();
							tierGroupLists.add(new dataServiceCode.TierMEListEntry(tier, meArr));
							
							Tool.printDebugMsg("checkAndRestoreMeToBeRemoved setTierMediaExtentGroup " + tierGroupLists);
							
							// One tier that fails to be written back marks the whole restore as
							// failed.
							if (!pool.setTierMediaExtentGroup(tierGroupLists, false)) {
								recoverOk = false;
							}
						}
					}
					
					// poll the me
					if (meListToPoll.size() > 0) {
						// Waits for the migration started by writing the groups back.
						pollAndWaitMediaExtent(meListToPoll);
					}
					
					/** keep in the remove lists only the polled elements that are not in any tier group */
					ArrayList<dataServiceCode.TierMEListEntry> tmpMEList = new ArrayList<>();
					
					// For each polled extent, its uid is kept in the matching saved tier list only
					// if checkInTierGroup finds it in no tier group of its own pool.
					for (Iterator iMe = meListToPoll.iterator(); iMe.hasNext(); ) {
						SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
						
						ArrayList<dataServiceCode.TierMEListEntry> tierMEToRemoveLists = pool.getTierMEToRemove();
						
						for (Iterator jMe = tierMEToRemoveLists.iterator(); jMe.hasNext(); ) {
							dataServiceCode.TierMEListEntry removeEntry = (dataServiceCode.TierMEListEntry) jMe.next();
							
							ArrayList tmpUids = new ArrayList<>();
							ArrayList uidList = removeEntry.getUidList();
							for (Iterator u = uidList.iterator(); u.hasNext(); ) {
								long meUid = (long) u.next();
								if (meUid == realSASMediaExtent.getMediaExtentUid()) {// found the same element
									boolean chk = this.checkInTierGroup(realSASMediaExtent.getOwnSAS(), realSASMediaExtent);
									if (!chk)
										tmpUids.add(realSASMediaExtent.getMediaExtentUid());
								}
							}
							
							if (tmpUids.size() > 0) {
								long uidsArr[] = new long[tmpUids.size()];
								for (int idx = 0; idx < tmpUids.size(); idx++) {
									uidsArr[idx] = (long) tmpUids.get(idx);
								}
								
								tmpMEList.add(new dataServiceCode.TierMEListEntry(removeEntry.getTier(), uidsArr));
							}
						}
					}
					
					Tool.printDebugMsg("checkAndRestoreMeToBeRemoved setTierMEToRemove " + tmpMEList);
					
					// With nothing left to remove, the saved lists and tier marks are cleared
					// instead of rewritten.
					if (tmpMEList.size() > 0)
						pool.setTierMEToRemove(tmpMEList);
					else {
						pool.clearTierMEToRemove(); // clear to-remove lists
						pool.clearTiersToRemove(null); // clear tiers attributes
					}
					
					/** set tier priority */
					if (recoverOk) {
						// The default priorities of tiers that were gone are appended to the
						// pool's current priority list before it is written back.
						ArrayList<dataServiceCode.TierValueEntry> globalPri = pool.getTierPriority();
						globalPri.addAll(tierPrioritys.values());
						
						if (globalPri.size() > 0) {
							Tool.printDebugMsg("setTierPriority " + globalPri);
							pool.setTierPriority(globalPri);
						}
					}
				}
				
				// A failed restore reaches the caller only in verbose mode; the thread started by
				// maintainPool passes verbose on.
				if (!recoverOk) {
					// move back failed
					if (verbose)
						throw new DSCmdException("maintainPool_msg_migrateFailedAndRecoverFailed");
				}
			} // end of remove pool element function
			else { // remove tier function
				// Tier marks are cleared only while the pool is in migration; otherwise they stay.
				if (tierToRem.size() > 0 && QuickFunc.isPoolInMigration(pool)) {
					/** clear tiers in removing */
					try {
						pool.clearTiersToRemove(null);
					} catch (Exception e) {
						Tool.printDebugMsg("Pool:" + pool.getSASIdString() + ", clearTiersToRemove ", e);
					}
				}
			}
		} // end of for loop about SAS list
		
		// Garbage collection runs once for the whole device, after every pool has been checked.
		if (garbageCollection) {
			checkDataServiceAndGarbageCollection(dev);
		}
	}
	
	
	/** 
	 * check tiering data service and also run garbage collection job
	 * @param device
	 * @return 0 on success, otherwise an error code
	 */
	public int checkDataServiceAndGarbageCollection(Device device) {
		// ret keeps the last error: -7 when a polling thread could not start, -6 when waiting
		// failed, -1 when setting a tier group threw; processing goes on with the next tier and
		// pool.
		int ret = 0;
		
		// A copy of the device's objects of code 20, each treated as a SAS.
		ArrayList poolList = new ArrayList(device.dataManager.getEIObjects(20));
		// Labelled so that a pool found in migration during the extent scan can be skipped at
		// once.
		poolLoop:
		for (Iterator j = poolList.iterator(); j.hasNext(); ) {
			SAS pool = (SAS) j.next();
			
			ArrayList[] toBeRemoved = new ArrayList[4];
			ArrayList meForPolling = null;
			
			if (pool != null) {
				// Only online-tiered pools with more than one extent, not migrating, and only when
				// confSupportTiering is set, are examined.
				if (pool.isPool() &&
						pool.getBelongMediaExtent().size() > 1 && // has more than one me in pool
						confSupportTiering && pool.getTierGroupCount() > 0 &&
						!QuickFunc.isPoolInMigration(pool)) {
					ArrayList meList = pool.getBelongMediaExtent();
					ArrayList vvLsit = pool.getBelongVirtualVol();
					
					/** update capacity distribution of each VV over the media extents */
					for (Iterator i = vvLsit.iterator(); i.hasNext(); ) {
						// Each VV's capacity distribution over the extents is refreshed first, so
						// hasVVCapacityDistribute below reads current values; failures are logged.
						BAT vv = (BAT) i.next();
						
						try {
							Tool.printDebugMsg("VV " + vv.getBATIdString() + ", updateCatacityDistriOverMe ");
							pool.device.updateCatacityDistriOverMe(vv, meList.size());
						} catch (Exception e) {
							Tool.printDebugMsg("updateCatacityDistriOverMe Exception ", e);
						}
					} /** end of vv list */
					
					
					/** check media extend tier attributes, do garbage collection */
					for (Iterator k = meList.iterator(); k.hasNext(); ) {
						// An extent is garbage when it still has a tier, but that tier has no pool
						// priority, no VV holds capacity on it and no BAS lists the tier in its
						// maximum occupied space.
						SASMediaExtent me = (SASMediaExtent) k.next();
						
						Tool.printDebugMsg("ME: " + me.getMediaExtendIdString() + ", hasVVTierGroupAttribute " + hasVVTierGroupAttribute(me));
						
						if (hasTierGroupAttribute(me) && !hasTierPriorityAttribute(me) && !hasVVCapacityDistribute(me) && !hasVVTierGroupAttribute(me)) {
							// A pool that started migrating meanwhile is skipped entirely,
							// including any buckets gathered so far.
							if (QuickFunc.isPoolInMigration(pool)) // pool in migration, skip this pool
								continue poolLoop;
							
							/*
							 * unset tier attribute me from tier group
							 */
							if (toBeRemoved[me.getTier()] == null) { // null arraylist
								toBeRemoved[me.getTier()] = new ArrayList<>();
							}
							
							// The tier's bucket starts as all members of its current group, and
							// each garbage extent is then taken out, leaving the members to keep.
							if (toBeRemoved[me.getTier()].size() == 0)
								toBeRemoved[me.getTier()].addAll(new ArrayList(pool.getTierMediaExtentGroupByTier(me.getTier()).values()));
							
							if (toBeRemoved[me.getTier()].contains(me))
								toBeRemoved[me.getTier()].remove(me);
							
							// meForPolling is replaced by each extent that sets it, so the group
							// of the last such extent's tier is the one polled for every tier
							// written below.
							meForPolling = new ArrayList<>(pool.getTierMediaExtentGroupByTier(me.getTier()).values());
						}
						else { // already clean or migrating
							// An extent with neither a tier nor VV capacity also points the
							// polling at its tier's group.
							if (!hasTierGroupAttribute(me) && !hasVVCapacityDistribute(me))
								meForPolling = new ArrayList<>(pool.getTierMediaExtentGroupByTier(me.getTier()).values());
						}
					}
				}
			}
			
			HashMap<Integer, ArrayList<SASMediaExtent>> setTierGroup = new HashMap<>();
			
			// A bucket is written back when it still has members, or when it is empty while the
			// pool still has a group for that tier, which resets the tier to an empty member list.
			for (int t = 0; t < toBeRemoved.length; t++) {
				if (toBeRemoved[t] != null) {
					ArrayList<SASMediaExtent> remove = (ArrayList<SASMediaExtent>) toBeRemoved[t];
					Tool.printDebugMsg("tier " + t + ", remove" + remove);
					
					if (remove.size() != 0) {
						setTierGroup.put(t, remove);
					}
					else {
						if (pool.getTierMediaExtentGroupByTier(t).size() != 0) {
							setTierGroup.put(t, remove);
						}
					}
				}
			}
			
			Tool.printDebugMsg("garbage collection, setTierGroup " + setTierGroup);
			
			// Each tier to reset is written separately, then its extents are polled until the
			// migration finishes.
			for (Iterator i = setTierGroup.keySet().iterator(); i.hasNext(); ) {
				int tier = (int) i.next();
				ArrayList melist = setTierGroup.get(tier);
				
				ArrayList<dataServiceCode.TierMEListEntry> setGroupList = new ArrayList<>();
				
				setGroupList.add(new dataServiceCode.TierMEListEntry(tier, melist));
				
				Tool.printDebugMsg("tier " + tier + ", MEs For polling " + meForPolling + ", setGroupList " + setGroupList);
				/** reset garbage media extents */
				try {
					if (setGroupList.size() > 0) {
						pool.setTierMediaExtentGroup(setGroupList, false);
						
						/** polling thread to wait garbage collection completed */
						ArrayList<Long> PollThrdMEIDlist = new ArrayList<>(); // for remove duplicate device and avoiding duplicate creating of thread
						ArrayList pollingThreads = new ArrayList(); // storing thread information
						
						// One polling thread per distinct extent uid, checking every 30 s.
						for (Iterator iMe = meForPolling.iterator(); iMe.hasNext(); ) {
							SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
							
							if (PollThrdMEIDlist.contains(realSASMediaExtent.getMediaExtentUid())) continue; // already polling
							else { // ME uid no track
								PollThrdMEIDlist.add(realSASMediaExtent.getMediaExtentUid());
								
								try {
									PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 30);
									pollingThread.start();
									pollingThreads.add(pollingThread); // adding threads
								} catch (Exception ex) {
									Tool.printDebugMsg("PollingSASMeThread exception ", ex);
									
									ret = -7;
								}
							}
						} // end of ME list
						
						Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
						// With no thread started there is nothing to wait for, so the next tier
						// follows.
						if (pollingThreads.size() == 0)
							continue;
						
						/** wait thread ready */
						while (pollingThreads.size() == 0) {
							try { Thread.sleep(5);
							} catch (Exception e) {
							}
						}
						
						try {
							/** waiting for thread completed */
							for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
								// Waits on each thread in turn in one-second steps until it
								// reports it is no longer in progress.
								PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread) p.next();
								
								do {
									try { Thread.sleep(1000);
									} catch (Exception e) {
									}
								} while (thread.isInProgress());
								
							} // end of pollingThreads for loop
							
							Tool.printDebugMsg("End of polling SASMediaExtent ");
						} catch (Exception ex) {
							Tool.printDebugMsg("polling exception ", ex);
							ret = -6;
						}
					}
				} catch (Exception ex) {
					Tool.printDebugMsg("GarbageCollection, setTierMediaExtentGroup exception ", ex);
					
					ret = -1;
				}
				
			}
			
		} /** end of SAS list */
		
		return ret;
	}
	
	/**
	 * check if media extent has tiering attributes
	 * @param me
	 * @return true if has tiering attributes
	 */
	private boolean hasTierGroupAttribute(SASMediaExtent me) {
		// -1 marks an extent that has no tier.
		if (me.getTier() != -1) return true;
		else return false;
	}
	
	private boolean hasVVCapacityDistribute(SASMediaExtent me) {
		// True when any capacity on the extent is allocated to VVs.
		if (me.getAllocSizeForVV() > 0)
			return true;
		return false;
	}
	
	/**
	 * check if media extent has priority tiering attributes
	 * @param me
	 * @return true if the pool has a priority for the tier of the media extent
	 */
	private boolean hasTierPriorityAttribute(SASMediaExtent me) {
		// Looks the extent's tier up in its own pool's global priority list; an untiered extent
		// returns false without asking the pool.
		SAS pool = me.getOwnSAS();
		boolean foundPriority = false;
		int tier = me.getTier();
		
		if (tier != -1) {
			ArrayList<dataServiceCode.TierValueEntry> globalPriority = pool.getTierPriority();
			Iterator i = globalPriority.iterator();
			while (i.hasNext()) {
				dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) i.next();
				if (tier == entry.getTier()) {
					foundPriority = true;
					break;
				}
			} /** end of iteration: global priority */
		}
		
		return foundPriority;
	}

	/**
	 * 
	 * Description: check if media extent has vv tier group attribute
	 *
	 * @param me
	 * @return	true if found, otherwise false
	 */
	private boolean hasVVTierGroupAttribute(SASMediaExtent me) {
		// Scans every BAS of the extent's pool; found when any BAS lists the extent's tier in its
		// maximum occupied space. The inner break ends that BAS's list; the outer check then stops
		// the scan.
		SAS pool = me.getOwnSAS();
		boolean foundAttri = false;
		int tier = me.getTier();
		
		if (tier != -1) {
			ArrayList basList = pool.getBelongBAS();
			Iterator i = basList.iterator();
			while (i.hasNext()) {
				BAS bas = (BAS) i.next();
				ArrayList<dataServiceCode.TierValueEntry> max = bas.getTierMaximumOccupiedSpace();
				for (Iterator j = max.iterator(); j.hasNext(); ) {
					dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) j.next();
					if (entry.getTier() == tier) {
						foundAttri = true;
						break;
					}
				}
				if (foundAttri)
					break;
			}
		}
		return foundAttri;
	}
	
	/**
	 * Returns true as soon as the extent's uid appears in any tier group of the given pool,
	 * whatever the tier.
	 */
	private boolean checkInTierGroup(SAS pool, SASMediaExtent sasMe) {
		ArrayList<dataServiceCode.TierMEListEntry> tierMediaExtentLists = pool.getTierMediaExtentGroup();
		for (Iterator iGrp = tierMediaExtentLists.iterator(); iGrp.hasNext(); ) {
			dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) iGrp.next();
			ArrayList uids = entry.getUidList();
			for (Iterator jUid = uids.iterator(); jUid.hasNext(); ) {
				long meUid = (long) jUid.next();
				if (meUid == sasMe.getMediaExtentUid()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Starts one PollingSASMeTierdMigrateThread per distinct extent uid, polling every 60 s, and
	 * blocks until every started thread stops. A thread that failed to start is logged and that
	 * extent is not waited on.
	 */
	private void pollAndWaitMediaExtent(ArrayList<SASMediaExtent> meListToPoll) {
		/** now polling until completed */
		ArrayList<Long> PollThrdMEIDlist = new ArrayList<>(); // for remove duplicate device and avoiding duplicate creating of thread
		ArrayList pollingThreads = new ArrayList(); // storing thread information
		
		for (Iterator iMe = meListToPoll.iterator(); iMe.hasNext(); ) {
			SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
			
			if (PollThrdMEIDlist.contains(realSASMediaExtent.getMediaExtentUid())) continue; // already polling
			else { // ME uid no track
				PollThrdMEIDlist.add(realSASMediaExtent.getMediaExtentUid());
				
				try {
					
					PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
					pollingThread.start();
					pollingThreads.add(pollingThread); // adding threads
				} catch (Exception ex) {
					Tool.printDebugMsg("PollingSASMeThread exception ", ex);
				}
			}
		} // end of ME list
		
		Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
		// Nothing to wait for when no thread started.
		if (pollingThreads.size() == 0)
			return;
		
		/** wait thread ready */
		while (pollingThreads.size() == 0) {
			try {Thread.sleep(5);} catch (Exception e) {}
		}
		
		try {
			/** waiting for thread completed */
			for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
				PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread) p.next();
				do {
					try {Thread.sleep(1000);} catch (Exception e) {}
				} while (thread.isInProgress());
			} // end of pollingThreads for loop
			
		} catch (Exception ex) {
		} finally {
			Tool.printDebugMsg("End of polling SASMediaExtent ");
		}
	}

	/**
	 * Deletes the given extents from the pool in parallel SwingWorkers, each deleting its extent,
	 * polling it and deleting its LD, then collects their results. With verbose any failure
	 * throws; without it a failed extent is reported as -5. An exception from a worker's get() is
	 * only logged and not counted as a failure.
	 */
	public int removePoolElement(SAS pool, ArrayList<SASMediaExtent> mes, 
			boolean verbose, boolean showProgress) throws DSCmdException {
		// Waits first while any extent is still formatting from its creation.
		for (SASMediaExtent me : mes) {
			pollFormattingMediaExtent(me);
		}
		
		
		Tool.printDebugMsg("removePoolElement, pool " + pool + ", mes " + mes);
		
		int ret = 0;
		
		Device dev = null;
		ArrayList<LogicalDrive> lds = null;
		ArrayList<LogicalDrive> unAssignFailedLds = new ArrayList<LogicalDrive>();
		ArrayList<SASMediaExtent> delFailedMes = new ArrayList<SASMediaExtent>();
		
		boolean delOk = true;
		
		ArrayList<DeletMeAndDrawGUI> threads = new ArrayList<DeletMeAndDrawGUI>();
		
		for (SASMediaExtent me : mes) {
			// refresh SAS ME
			try {
				// The pool's extents are refreshed before each one, and extents no longer in the
				// pool are skipped; a refresh error is logged and the extent is still processed.
				pool.device.refreshMediaExtents(pool.getSASUid());
				if (!pool.getBelongMediaExtent().contains(me)) {
					continue;
				}
			} catch (Exception ex) {
				Tool.printDebugMsg("update SASMe exception ", ex);
			}
			
			// The LD behind the extent is looked up by id across all devices in devList; it may be
			// null.
			int ldId = me.getLdLvId();
			LogicalDrive ld = getLD(ldId);
			
			DeletMeAndDrawGUI deletMeAndDrawGUI = new DeletMeAndDrawGUI(me.getOwnSAS(), me, ld);
			threads.add(deletMeAndDrawGUI);
			// execute() runs the deletion on a SwingWorker background thread. The mode 1 wait
			// after it holds the loop while this extent is being deleted with current op 1, up to
			// five minutes, before the next extent starts.
			deletMeAndDrawGUI.execute();
			
			// Check if ME is in formatting
			pollFormattingMediaExtent(me, 1);
		}
		
		
 		// In verbose mode a pool with no tier groups that is now in migration stops the job before
 		// the results are collected.
 		if (verbose && pool.getTierGroupCount() <= 0 && QuickFunc.isPoolInMigration(pool)) {
 			// Add exception for migratePool job started or pool has MgPM
 			throw new DSCmdException("maintainPool_msg_migratePoolJobStarted");
 		}
		
		for (DeletMeAndDrawGUI deletMeAndDrawGUI : threads) {
			int val = 0;
			try {
				// get() blocks until the worker finishes and returns the code from
				// meDeletingAndDrawGUI; any non-zero code marks the extent as failed.
				if ((val = (Integer) deletMeAndDrawGUI.get()) != 0) {
					delOk = false;
					ret = val;
					if (!delFailedMes.contains(deletMeAndDrawGUI.getMe())) {
						delFailedMes.add(deletMeAndDrawGUI.getMe());
					}
				}
			} catch (Exception e) {
				Tool.printDebugMsg("", e);
			}
		}

		// Verbose callers get an exception for any failure; the others get a code.
		if (!delOk && verbose) {
			throw new DSCmdException("maintainPool_msg_deletePoolCreatePoolElementsFailed");
		}
		// The failed extents' ids are joined with commas, though only whether the result is
		// non-empty decides what follows.
		if (delFailedMes.size() != 0) {
			String Ids = "";
			for (SASMediaExtent me : delFailedMes) {
				if (!Ids.equals("")) {
					Ids += ", "; 
					
				}
				Ids += me.getMediaExtendIdString();
			}
			if (!Ids.equals("")) {
				if (verbose) {
					throw new DSCmdException("maintainPool_msg_deletePoolCreatePoolElementsFailed");
				} else {
					return -5;
				}
			}
		}
		
		return ret;
	}

	/**
	 * SwingWorker wrapping meDeletingAndDrawGUI for one extent; removePoolElement reads its result
	 * with get() and uses getMe to record which extent failed.
	 */
	public class DeletMeAndDrawGUI extends SwingWorker<Object, Object> {
		
		SAS pool;
		SASMediaExtent me;
		LogicalDrive ld;
		
		public DeletMeAndDrawGUI(SAS pool, SASMediaExtent me, LogicalDrive ld) {
			super();
			this.pool = pool;
			this.me = me;
			this.ld = ld;
		}

		public SASMediaExtent getMe() {
			return me;
		}

		public LogicalDrive getLd() {
			return ld;
		}

		@Override
		protected void done() {
			// done() calls get() so an exception thrown in the background reaches the log.
			try {
				this.get();
				System.err.println("DeletMeAndDrawGUI done");
			} catch (Exception ex) {
				Tool.printDebugMsg("", ex);
			}
		}

		@Override
		protected Object  doInBackground() throws Exception {
			// Runs off the calling thread; the returned Integer is the deletion result code.
			return meDeletingAndDrawGUI(pool, me, ld);
		}
	}
	
	/**
	 * Deletes one media extent and its LD. Returns 0 on success, -1 when the delete command
	 * failed, -2, -3 or -4 from polling, and after a clean poll -3 when unassigning the LD threw,
	 * -4 when deleting it threw, or -5 when clearing power-saving tasks threw. retStr only goes to
	 * the log.
	 */
	private int meDeletingAndDrawGUI(SAS pool, SASMediaExtent me, LogicalDrive ld) {
		int ret = 0;
		String retStr = "";
		
		QuickFunc.getDeviceByUid(devList, pool.device.uid);
		
		// delete me, polling, unassign ld
		Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " deletion start...");
		// An EIException with status 1 is treated as busy and retried.
		boolean reTry = false;
		// Status 1 is retried every 10 s with no limit; any other failure stops retrying and
		// records -1, which skips the polling and the logical drive cleanup below.
		do {
			reTry = false;
			try {
				Tool.printDebugMsg("SAS ME " + me + ", deleting...");
				me.delMe();
			} catch (Exception ei) {
				Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " deletion exception...");
				Tool.printDebugMsg("SAS ME delete failed ", ei);
				
				// try again for BUSY error
				if (ei instanceof EIException 
						&& (((EIException) ei).status == 1)) {
					reTry = true;
					Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " deletion -> busy");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} else {
					reTry = false;
					ret = -1;
					retStr += "Remove SAS MediaExtent Command fail";
				}
				
			}
		} while(reTry);

		// Polls op 2 first and then op 1, each step only when everything before returned 0, so the
		// first error code is kept.
		if (ret == 0 && (ret = pollingForMEDeletingAndDrawGUI(pool, me, 2)) != 0) {
			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " polling 1 error: " + ret);
			if (ret == -2) {
				retStr += ", Polling SAS online timeout";
			} else if (ret == -3) {
				retStr += ", Remove SAS MediaExtent fail";
			} else if (ret == -4) {
				retStr += ", Pool Master Device AgentException, Disconnect?";
			} 
		}
		
		if (ret == 0 
				&& (ret = pollingForMEDeletingAndDrawGUI(pool, me, 1)) != 0) {
			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " polling 1 error: " + ret);
			
			if (ret == -2) {
				retStr += ", Polling SAS online timeout";
			} else if (ret == -3) {
				retStr += ", Remove SAS MediaExtent fail";
			} else if (ret == -4) {
				retStr += ", Pool Master Device AgentException, Disconnect?";
			} 
		}
		
		// The LD is unassigned and deleted only when it was found and everything before succeeded.
		if (ld != null && ret == 0) {
			try {
				Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " unassign...");
				Tool.printDebugMsg("unAssignLd Start for ld: " + ld.getIdString());
				// An unassign failure jumps to the outer catch and returns -3 without deleting the
				// LD.
				QuickFunc.unAssignLd(ld);
				
				try {
					Tool.printDebugMsg("Device:" + ld.device.uid + ", Del LD " + ld.getIdString());
					ld.device.deleteLogicalDrive(ld);
					try {
						// clearInvalidPowerSavingScheduledTask is called again until it returns
						// true.
						while (!ld.device.clearInvalidPowerSavingScheduledTask()){
							Tool.printDebugMsg("Clear one power saving setting...");
						}
					} catch (Exception ex) {
						Tool.printDebugMsg("Auto delete Power Saving Failed!", ex);
						ret = -5;
					}
					
				} catch (Exception e1) {
					Tool.printDebugMsg("Delete LD fail ", e1);
					ret = -4;
				}
				
				
			} catch (Exception ex) {
				ret = -3;
			}
		}

		Tool.printDebugMsg("Remove SAS MediaExtent return value " + retStr);
		return ret;
	}

	
	/**
	 * Polls one extent while it performs operation op, each round first waiting for the pool to be
	 * online. Returns 0 when the operation is over, -2 when the pool stays offline, -3 when the
	 * extent reports operation status 1, and -4 on an AgentException. An EIException while
	 * refreshing the extent ends polling and returns 0.
	 */
	private static int pollingForMEDeletingAndDrawGUI(SAS pool, SASMediaExtent me, 
			int op) {
		int ret = 0;
		// The timeout is not reset between rounds, so all the offline waiting of one call together
		// lasts at most 180 s.
		int timeout = 180000;
		
		int p = 0;
		int val = 0;
		boolean operating = true;
		
		
		do {
			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " Polling start op = " + op);
			try {
				pool.device.refreshEIObjectData(me);
			} catch (EIException ex) {
				Tool.printDebugMsg("Polling SASMe ", ex);
				break;
			} catch (AgentException e) {
				Tool.printDebugMsg("Polling SASMe ", e);
				ret = -4;
				return ret;
			}
			
			p = me.getCompletePercentage();
			val = (val > 99)? 0: val;
			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + ", deleting and polling..." + 
					 "(CurrentOp: " + me.getCurrentOp() + ", Opstatus: "+  
					 me.getOpStatus() + ", getCreateDeleteState() " + me.getCreateDeleteState() + 
					 ", deleting " + me.isDeleting() + ", percent: " + p + ")" );
			// Still running when the create/delete state is 0 and either the op is below 100
			// percent with current op equal to op, or it is at 100 percent and the extent has
			// moved to a higher op. Example with op 2: 40 percent and current op 2 keeps polling,
			// 100 percent and op 3 keeps polling, current op 1 stops.
			operating = (me.getCreateDeleteState() == 0) && 
					((p < 100 && me.getCurrentOp() == op) || 
							(p == 100 && me.getCurrentOp() > op));

			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " operating=" + operating);
			
			// Checks the pool every 30 s; once the budget is used up, each later round checks just
			// once.
			do {
				Tool.printDebugMsg("Polling SAS if online, timeout" + timeout);
				
				// Update Pool SAS
				try {
					pool.refreshData();
				} catch (EIException ex) {
					Tool.printDebugMsg("update pool ", ex);
				} catch (AgentException e) {
					Tool.printDebugMsg("update pool ", e);
					ret = -4;
					return ret;
				}
				Tool.printDebugMsg("pool.isOnline() " + pool.isOnline());
				// An online pool ends the wait at once.
				if (pool.isOnline()) {
					break;
				}
				try {
					Thread.sleep(30000);
					timeout -= 30000;
				} catch (Exception ex) {
				}
			} while(timeout > 0);
			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " pool is online");
			
			// A pool still offline after the wait fails with -2.
			if (!pool.isOnline()) {
				ret = -2;
				return ret;
			} else {
				// Operation status 1 on the extent ends polling with -3.
				if (me.getOpStatus() == 1) {
					Tool.printDebugMsg("Delete SAS Media Extent");
					ret = -3;
					return ret;
				} 
			}
			
			// Five seconds between rounds.
			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
			}
		} while(operating);
		Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " end of polling");
		
		return ret;
	}
	
	/**
	 * Collects, from each removed enclosure unit, the extents flagged as removed that belong to
	 * this pool; extents of other pools are left out.
	 */
	public ArrayList<SASMediaExtent> getRemovedMEByEncunitByPool(
			SAS pool, ArrayList<EncUnit> removedUnits) {
		ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>();
		for (Iterator<EncUnit> it = removedUnits.iterator(); it.hasNext(); ) {
			EncUnit u = it.next();
			Tool.printDebugMsg("EncUnit to remove = " + u);
			for (Iterator<MeUnit> itMe = u.MEs.iterator(); itMe.hasNext(); ) {
				MeUnit meU = itMe.next();
				Tool.printDebugMsg("MeUnit: " + meU);
				// The unit also lists extents of other pools, so the pool uid check keeps only
				// this pool's.
				if (meU.isRemoved() && pool.getSASUid() == meU.getME().getSASUid()) {
					meList.add(meU.getME());
				}
				
			}
		}
		return meList;
	}
	
	/**
	 * Sums, for each unit, the LDs on the device in devList that has the unit's device uid.
	 */
	private int getLdCountByUnits(ArrayList<SAFTEUnit> totalUnits) {
		int ret = 0;
		ArrayList<LogicalDrive> lds = null;
		for (Iterator<SAFTEUnit> unitIt = totalUnits.iterator(); unitIt.hasNext(); ) {
			SAFTEUnit unit = unitIt.next();
			for (Iterator<Device> devIt = devList.iterator(); devIt.hasNext(); ) {
				Device dev = devIt.next();
				// A later device with the same uid replaces an earlier match.
				if (dev.uid == unit.device.uid) {
					lds = dev.getLogicalDrivesBySafteUnit(unit);
				}
			}
			ret += lds.size();
		}
		return ret;
	}
	
	/**
	 * Resets migration targets: aborts any tier migration running on the pool's BATs, re-sets the
	 * optimal ratio of the VV BASes that were migrating, then for each other selected BAS sets
	 * priority and migrate ratio, and finally asks the pool to apply its reserve ratio for
	 * migration. A failure before that last step throws a bare Exception, which run() reports with
	 * the migrate-failed key.
	 */
	public void tierMigrate(SAS sas, boolean migrateDS, ArrayList<BAS> selectedBASList, Device dev, int priority, JobProgress progress) throws Exception {
		boolean ok = true;
		boolean isTierMigrationInprogressing = false;
		ArrayList<BAS> inprogressingBASList = new ArrayList<BAS>();
		JobProgress prg = progress;
    	if (prg != null) {
    		// One progress item per selected BAS between 10 and 90 percent.
    		this.updateProg(prg.initItemCount(selectedBASList.size(), 10, 90));
    	}
    	
		ArrayList<BAT> batList = sas.getBelongBAT();
		for (Iterator<BAT> batIt = batList.iterator(); batIt.hasNext();) {
			BAT bat = batIt.next();
			// Migration in progress on any BAT counts, including data-service volumes; only VVs
			// contribute their owner BAS to the list.
			if (bat.isDataTieredMigrationInProgressIncludeDS() == true) {
				isTierMigrationInprogressing = true;
				if (bat.isVirtualVolume()) {
						inprogressingBASList.add(bat.getOwnBAS());
				}
			}
		}
		// One abort stops the whole pool's migration before any target is changed.
		if (isTierMigrationInprogressing) {
			Tool.printDebugMsg("Abort cruuent tier migration job in progressing for pool:" + (sas.getSASUid()));
			sas.abortMigrate();
		}
		
		for (Iterator<BAS> basIt = inprogressingBASList.iterator(); basIt.hasNext();) {
			Tool.printDebugMsg("BASForVV, for in progressing tier migration " + inprogressingBASList);
			BAS bas = basIt.next();
			// A missing owner BAS marks the job failed but the other BASes are still processed.
			if (bas == null) {
				ok = false;
				continue;
			}

			Tool.printDebugMsg("BAS:" + bas.getBASIdString() + ", set optimal ratio ");
			
    		// A null ratio lets setTierOptimalRatioForMigrate pick the auto or stored optimal
    		// ratio; the first failure stops this loop.
    		int ret = setTierOptimalRatioForMigrate(bas,null,migrateDS);
    		
    		if (ret != 0) {
    			ok = false;
    			Tool.printDebugMsg("setTierOptimalDistributionForMigrate failed, ret = " + ret);
    			break;
    		}
		}
		
		Tool.printDebugMsg("BASForVV, for tier migration " + selectedBASList);
		for (Iterator<BAS> selBasIt = selectedBASList.iterator(); selBasIt.hasNext();) {
			boolean isinprogressingBAS = false;
			BAS bas = selBasIt.next();
			// BASes handled above are skipped, so none gets its ratio set twice.
			if (bas != null) {
				for (Iterator<BAS> inProgIt = inprogressingBASList.iterator(); inProgIt.hasNext(); ) {
					BAS inprogressingbas = inProgIt.next();
					if (bas.getBASUid() == inprogressingbas.getBASUid()) {
						isinprogressingBAS = true;
						break;
					}
				}
				if(!isinprogressingBAS){
				
					// Priority is only set on devices whose isCPUStrongerThanG7i check passes.
					if (dev.isCPUStrongerThanG7i()) {
						bas.setTierMigratePriority(priority);
					}
					
					Tool.printDebugMsg("BAS:" + bas.getBASIdString() + ", set priority: " + priority);
					
					
					Tool.printDebugMsg("BAS:" + bas.getBASIdString() + ", set optimal ratio ");
					
		    		int ret = setTierOptimalRatioForMigrate(bas,null,migrateDS);
		    		if (ret != 0) {
		    			ok = false;
		    			Tool.printDebugMsg("setTierOptimalDistributionForMigrate failed, ret = " + ret);
		    			break;
		    		}
				}
	    		
			} else {
				ok = false;
			}
			// One progress item is completed per selected entry, including null ones.
			if (prg != null) {
				this.updateProg(prg.completeItem());
			}
		}

		if (ok) {		
			// Failure here is only logged; the method then returns normally.
			if (sas.setReserveRatioForMigrate()) {
				Tool.printDebugMsg("Set Pool tier migrate succeed!");
			} else {
				ok = false;
				Tool.printDebugMsg("Set Pool tier migrate failed!");
			}
		} else {
			Tool.printDebugMsg("Set VVs tier opt failed!");
			throw new Exception();
		}
	
	}
	
	/**
	 * Writes the ratio to migrate towards onto the BAS and, with migrateSI, onto the BAS of the
	 * VV's first virtual snapshot. Returns 0, -3 when the BAS rejects the migrate ratio, and -4 or
	 * -1 when the snapshot BAS rejects priority or ratio.
	 */
	public int setTierOptimalRatioForMigrate(BAS bas, ArrayList<dataServiceCode.TierValueEntry> setOptRatio,boolean migrateSI) {
		int ret = 0;
		
		// Update BAS values
		try {
			// Both values are refreshed before use; a failure is logged and the cached values are
			// used.
			bas.updateTierMaximumOccupiedSpace();
			bas.updateTierOptimalDistribution();
		} catch (Exception ex) {
			Tool.printDebugMsg("updateTierMaximumOccupiedSpace/updateTierOptimalDistribution fail ", ex);
		}
		
		ArrayList<dataServiceCode.TierValueEntry> ratioToSet = setOptRatio;

		boolean newAutoRatio = false;
		ArrayList<BAT> bVVs = bas.getBelongVV();
		// With no ratio given, auto-ratio BASes with a VV get a ratio calculated from the first VV
		// and the tiers it resides on; others reuse their stored optimal distribution.
		if (ratioToSet == null) {
			if (bas.isTierAutoRatioEnabled() && !bVVs.isEmpty()) {
				// Using Auto ratio for migration
				ratioToSet = QuickFunc.calculateTierOptimalRatioForVV(bVVs.get(0),
							bas.getTierResided(), false);
				
				newAutoRatio = true;
			} else {
				// Using optimal tier ratio for migration
				ratioToSet = bas.getTierOptimalDistribution();
			}
		}

		DataServiceDatabase dataServDB = new DataServiceDatabase();
		// DataServiceDatabase turns the ratio and the pool's tier priority into the ratio list, a
		// variant for snapshots and a reversed local priority.
		dataServDB.setOptTierRatioList(ratioToSet, bas.getOwnSAS().getTierPriority());
		
		ArrayList<dataServiceCode.TierValueEntry> optRatio = dataServDB.getOptTierRatioList();
		ArrayList<dataServiceCode.TierValueEntry> optRatioForSI = dataServDB.getOptTierRatioListForSI();
		
		ArrayList reservePriority = dataServDB.getReverseTierLocalPriority();
		
		Tool.printDebugMsg("Set migrate, DataServiceDatabase.getReverseTierLocalPriority() " + reservePriority);
		Tool.printDebugMsg("Set migrate, DataServiceDatabase.getOptTierRatioList() " + optRatio);
		Tool.printDebugMsg("Set migrate, DataServiceDatabase.getOptTierRatioListForSI() " + optRatioForSI);
		Tool.printDebugMsg("BAS " + bas.getBASIdString());
		// Set new Auto ratio to BAS, if needed
		if (newAutoRatio) {
			// A freshly calculated auto ratio is also stored as the BAS's optimal distribution; a
			// failure is only logged.
			if (ret == 0 && !bas.setTierOptimalDistribution(optRatio)) {
				Tool.printDebugMsg("BAS " + bas.getBASIdString() + 
						", setTierOptimalDistribution failed" );
			}
		}
		
		if (ret == 0 && !bas.setTierOptimalDistributionForMigrate(optRatio)) {
			ret = -3;
			Tool.printDebugMsg("BAS " + bas.getBASIdString() + 
					", setTierOptimalDistributionForMigrate failed" );
		}
		
		ArrayList<BAT> vvList = bas.getBelongVV();
		// The first VV of the BAS, if any, is the one whose snapshots are checked.
		BAT vv = (vvList.size() > 0)? vvList.get(0): null;
		
		BAS basForSI = null;
	
		if(migrateSI){
			if (vv != null) {
				ArrayList<BAT> batList = vv.getBelongBATs();
				Tool.printDebugMsg("batBelongVV " + batList);
				for (BAT bat : batList) {
					if (bat == null) {
						continue;
					}
					// Uses the owner BAS of the first virtual snapshot that has one.
					if (bat.isVirtualSnapshot()) {
						basForSI = bat.getOwnBAS();
						if (basForSI != null) {
							break;
						}
					}
				}
				// set tier info for SI
				if (basForSI != null) {
					// The snapshot BAS gets the reversed priority and the snapshot variant of the
					// ratio.
					if (ret == 0 && !basForSI.setTierPriority(reservePriority)) {
						ret = -4;
						Tool.printDebugMsg("basForSI " + basForSI.getBASIdString() + 
								", set Reserve TierPriority failed" );
					}
					if (ret == 0 && !basForSI.setTierOptimalDistributionForMigrate(optRatioForSI)) {
						ret = -1;
						Tool.printDebugMsg("basForSI " + basForSI.getBASIdString() + 
								", setTierOptimalDistributionForMigrate failed" );
					}
				}
			}
	
		}
	
		
		if (ret == 0) {
			try {
				// On success the BAS, and the snapshot BAS when one was found, are re-read from
				// the device; errors are ignored.
				bas.device.updateBAS(bas, false);
				if(basForSI==null);
				else basForSI.device.updateBAS(basForSI, false);
			} catch (Exception ex) {
			}
		}
		
		return ret;
	}
	


	
	/**
	 * Turns on tiering for a pool with no tier groups yet: puts each extent in a tier from
	 * assingTierList, either the single entry for all or one entry per controller slot of its LD,
	 * then writes groups, priorities, reserve ratios and an optimal ratio, and completes tier
	 * settings on each BAS. Throws a bare Exception when tiering is unsupported or the pool is not
	 * an online pool; later failures are only logged, and a pool that already has groups is left
	 * as it is.
	 */
	public void checkPoolAndAssignTier(SAS sas, ArrayList<Integer> assingTierList, boolean hasAutoTierExtension) throws Exception {
		//1. Check if SAS/Auto-storage-tiering is supported by the pool and firmware
		//2. Media extents of slot A LDs go to the first assigned tier, those of slot B LDs to the second
		if (!hasAutoTierExtension 
			|| !sas.isStorageTieringSupport(this.devList, hasAutoTierExtension) 
			|| !sas.isPool()
			|| !sas.isOnline()) {
			throw new Exception();
		}
		
		try { 
            // Get storage pool's tier media extent group (TierME) list
            ArrayList<dataServiceCode.TierMEListEntry> targetTierMEGrpList = sas.getTierMediaExtentGroup();
            Tool.printDebugMsg("checkPoolAndAssignTier, tierMeList " + targetTierMEGrpList);
            // Only a pool without tier groups is changed.
            if (targetTierMEGrpList.size() == 0) {
            	// On DS devices the LD section is set to 0 and the data section to 3 first; errors
            	// are ignored.
            	if (sas.device.isDS()) {
            		int DS_LD = 0; 
            	    try {
            			sas.setDistributeLDSection(DS_LD);
            		} catch(Exception ex) {            			
            		}
            		
            	    int DS_REP = 3;
            	    try {
            	    	sas.setDistributeDataSection(DS_REP);
            		} catch(Exception ex) {
            		}
            	}
            	
                // Get media extents in the pool
                // Assign the media extents by TierId to the target TierME
                ArrayList<SASMediaExtent> meList = sas.getBelongMediaExtent();
                Tool.printDebugMsg("checkPoolAndAssignTier, meList " + meList);
                
                // Used sizes are summed over all extents and over slot A only, to split the
                // optimal ratio below.
                int totalPoolUsedSize = 0;
                int totalSlotA_PoolUsedSize = 0;
                ArrayList[] tierMEGrp = new ArrayList[4];
                for (int i=0; i < tierMEGrp.length; i++) tierMEGrp[i] = new ArrayList();
                for (int i=0; i < meList.size(); i++) {
                	SASMediaExtent me = meList.get(i);
                	if (me == null) continue;
                	
                	String raidLev = "";
            		LogicalDrive currentLD = me.getLD(this.devList);
            		Disk dsk = null;
					if (null != currentLD) {
						raidLev = getRaidLevelString(currentLD.getRaidLevel());
						// The LD may have no disk
						dsk = currentLD.getDiskList().size() > 0 ? (Disk)(currentLD.getDiskList().get(0)) : null;
					}
					
                	// With more than one entry, assingTierList is indexed by the LD's assigned
                	// controller, so entry 0 serves slot A LDs and entry 1 slot B LDs.
                	if (1 == assingTierList.size()) {
                		// If only one instance in assignTierList, then the all LD will be set the same tier from assignTierList.get(0).
                		tierMEGrp[assingTierList.get(0)].add(me);
                	} else {
                		tierMEGrp[assingTierList.get(currentLD.getAssignController())].add(me);
                		
                		totalPoolUsedSize += currentLD.getUsedSize();
                		if (currentLD.getAssignController() == 0)
                			totalSlotA_PoolUsedSize += currentLD.getUsedSize();
                	}
                }
                
                ArrayList<dataServiceCode.TierValueEntry> tierPriorityList = new ArrayList<dataServiceCode.TierValueEntry>();
                ArrayList<dataServiceCode.TierValueEntry> reserveRatioList = new ArrayList<dataServiceCode.TierValueEntry>();
                ArrayList<dataServiceCode.TierValueEntry> optimalTierValueList = new ArrayList<dataServiceCode.TierValueEntry>();
                
                // lastUsedTier is the highest tier that received an extent; it alone gets reserve
                // ratio 0.
                int lastUsedTier = -1;
                for (int i=0; i < tierMEGrp.length; i++) {
                	ArrayList meGrp = tierMEGrp[i];
                	if (null != meGrp && meGrp.size() > 0)
                		lastUsedTier = i;
                }
                
                // Tiers are written in ascending order; only the first call passes true. Priority
                // is tier + 1 and the reserve ratio 10, except 0 for the highest used tier.
                // Example: tiers 0 and 2 used give priorities 1 and 3 and ratios 10 and 0.
                boolean first = true;
                for (int i=0; i < tierMEGrp.length; i++) {
                	ArrayList meGrp = tierMEGrp[i];
                	if (null == meGrp || meGrp.size() <= 0) {
                		continue;
                	}
                	
                	ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
                	tierLists.add(new dataServiceCode.TierMEListEntry(i, meGrp));
                	tierPriorityList.add(new dataServiceCode.TierValueEntry(i, i+1));
                	if (i == lastUsedTier)
                		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 0));
                	else
                		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 10));
                	
                	Tool.printDebugMsg("checkPoolAndAssignTier, tierLists " + tierLists);
                	sas.setTierMediaExtentGroup(tierLists, first);
                	first = false;
                	
                	Tool.printDebugMsg("meList of tier " + i + " : " + meGrp);               	
                	
                	// Each tier's extents are polled every 60 s, and the next tier is written only
                	// after all of them stop.
                	ArrayList<Thread> pollingThreads = new ArrayList<Thread>();
                	Iterator iMe = meGrp.iterator();
                	while (iMe.hasNext()) {
                		SASMediaExtent realSASMediaExtent = (SASMediaExtent)iMe.next();
                		try {
                			int pollingInterval = 60;
                			PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, pollingInterval);
                			pollingThread.start();
                			pollingThreads.add(pollingThread);
                		} catch (Exception ex) {
                			Tool.printDebugMsg("PollingSASMeThread exception ", ex);
                		}
    				}
                	
                	Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
                	// No thread to wait on is treated as a failure; the outer catch logs it and
                	// the remaining tiers and settings are skipped.
                	if (pollingThreads.size() == 0)
                		throw new Exception();
                	// Wait until every polling thread has finished the tier migration
                	while(true) {
    					// The list is never empty here, so the loop waits on the threads once and
    					// breaks on its first pass.
    					if (pollingThreads.size() != 0) {
    						try {
    							for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
    								PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread)p.next();
    								do {
    									try {
    										Thread.sleep(1L * 1000L);
    									}
    									catch(Exception ex) {
    									}
    								} while (thread.isInProgress());
    							}
    						}
    						catch(Exception ex_1) { 
    						}
    						finally {
    							Tool.printDebugMsg("End of polling SASMediaExtent ");
    						}
    						break;
    					}
    					
    					try {
    						Thread.sleep(5L);
    					}
    					catch(Exception ex) {
    					}
    				}
                }
                
                Tool.printDebugMsg("checkPoolAndAssignTier, priorityValueLists " + tierPriorityList);                
                Tool.printDebugMsg("checkPoolAndAssignTier, reserveRatioLists " + reserveRatioList);
                
                DataServiceDatabase dataServDB = new DataServiceDatabase();
                
                // With one tier, or no used size to weigh, the first listed tier gets 100 percent.
                // Otherwise slot A's share of the used size goes to the first tier and the rest to
                // the second: 300 of 1000 on slot A gives 30 and 70, rounded down.
                if(assingTierList.size() == 1 || totalPoolUsedSize == 0) { // If all LD had set the same tier, then the percentage of that tier should be 100%.
                	optimalTierValueList.add(new dataServiceCode.TierValueEntry(assingTierList.get(0), 100));
                	dataServDB.setOptTierRatioList(optimalTierValueList, tierPriorityList);
                } else {
                	int tierUsedPercentageInSlotA = 100 * totalSlotA_PoolUsedSize / totalPoolUsedSize;
                	optimalTierValueList.add(new dataServiceCode.TierValueEntry(assingTierList.get(0), tierUsedPercentageInSlotA));
                	optimalTierValueList.add(new dataServiceCode.TierValueEntry(assingTierList.get(1), 100-tierUsedPercentageInSlotA));
                	dataServDB.setOptTierRatioList(optimalTierValueList, tierPriorityList);
                }
                
                try {
                    // Pool priority and reserve ratio are written after all groups; an exception
                    // here skips the BAS pass.
                    sas.setTierPriority(tierPriorityList);
                    sas.setReserveRatio(reserveRatioList);
                    
                    ArrayList basList = sas.getBelongBAS();
                    Iterator itrBAS = basList.iterator();
                	while (itrBAS.hasNext()) {
                		BAS tmpBAS = (BAS)itrBAS.next();
                		Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", TODO: completeBASTierAttribute");
                		/*
                		 * no tier priority yet : first time to enable auto-tier
                		 */
                		boolean bReset = tmpBAS.getTierPriority().size() == 0 ? true : false;
                		// A BAS without tier priority is being tiered for the first time, so its
                		// tier attributes are reset rather than completed.
                		int errorModule = QuickFunc.completeBASTierAttribute(tmpBAS, bReset, optimalTierValueList);
                		if (errorModule != 0)
                		    Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", completeBASTierAttribute fail ");
                		
                		if (tmpBAS.isBASForVirtualVolume()) {
                			ArrayList batlist = tmpBAS.getBelongVV();
                			if (batlist.size() > 0) {
                				BAT bat = (BAT)batlist.get(0);
                				
                				// Reset the min virtual volume size of non-preallocated volumes without tier priority
                				if (tmpBAS.getTierPriority().size() == 0 &&
                					tmpBAS.getMinVirtualVolSize() != 0 &&
                					!tmpBAS.isPreallocate()) {
                					
                					// A VV BAS that still has no tier priority, a non-zero minimum
                					// virtual volume size and no preallocation gets its minimum
                					// size reset to 0 through its first VV.
                					try {
                						tmpBAS.setMinVirtualVolumeSize(0, bat);
                					}
                					catch (Exception e) {
                						Tool.printDebugMsg("setMinVirtualVolumeSize exception ", e);
                					}
                    			}
                			}
                		}
                	}
                } catch (Exception ex) {
                	Tool.printDebugMsg("setTier failed ", ex);
                }
            }
        } catch (Exception ex) {
        	Tool.printDebugMsg("checkPoolAndAssignTier failed ", ex);
        }
	}
	
	/**
	 * Throws JobException 14 when tiering is unsupported or the pool is not an online pool, and 20
	 * when the tier count does not fit.
	 */
	void checkEnableTierSetting(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList, boolean hasAutoTierExtension) throws JobException {
        //Step 1. throws exception if target device not support Auto-tiering or current pool is not an online SAS pool.
        if(!hasAutoTierExtension ||
            !sas.isStorageTieringSupport(this.devList, hasAutoTierExtension) || 
            !sas.isPool() || 
            !sas.isOnline()) {
            throw new JobException(14, "msg_funNotSupport");
        }
        
        //Step 2. If the SAS pool contains block allocation-based virtual volume, 
        //it must try to enable two-tier. Otherwise one tier only, unless the device supports online tier change.
    	if (sas.hasInSysLBVV()) {
        	// Example: a pool with in-system LB VVs needs exactly two tiers, one per controller
        	// slot.
        	if (tierList.size() != 2) {
    			throw new JobException(20, "onePool_tasks_msg_enableTier_onboardLBWithTwoTier");
            }
    	} else if (!sas.device.supportTierOnlineChange() ) {
    		//Without online tier change, only one tier can be set.
    		if(tierList.size() != 1) {
    			throw new JobException(20, "onePool_tasks_msg_enableTier_canUseOneTierOnly");
    	    }
    	} else {
    		// Either one tier for all LDs or one tier per LD: three LDs with tiers [0, 1] fail,
    		// [0] or [0, 1, 2] pass.
    		if (tierList.size() != 1 && ldList.size() != tierList.size()) {
    			//With several tiers, number of LD and RAID tier count must equal.
    			throw new JobException(20, "onePool_tasks_msg_enableTier_LDCountEqaulTierCount");
    		}
    	}
	}
	
	/**
	 * Removes all tier settings from a pool. Fails with code 14 unless the device supports tiering
	 * and online tier change, and with code 1 when the pool has no tier group or any BAS or the
	 * pool refuses to clear its tier attributes. The first BAS failure stops the loop, leaving
	 * earlier BASes already cleared.
	 */
	public void disableTier(SAS sas) throws JobException {
		if (!sas.device.isStorageTieringEISupport() || !sas.device.supportTierOnlineChange()) {
			throw new JobException(14, "msg_funNotSupport");
		}
        
        try {
		    // A refresh failure is ignored, so the group count below may come from cached values.
		    sas.updateAllTieringAttribute();
        } catch (Exception ex) {
        	
        }

        // Fails if the pool has no tier group
        final int srcTierCount = sas.getTierGroupCount();
        if (srcTierCount <= 0) {
        	throw new JobException(1, "onePool_tasks_msg_disableTierFail");
        }
        
        ArrayList<BAS> basList = sas.getBelongBAS();
        Iterator itrBAS = basList.iterator();
    	while (itrBAS.hasNext()) {
    		BAS tmpBAS = (BAS)itrBAS.next();
    		if (!tmpBAS.clearTierAttr4VV()) {
    			throw new JobException(1, "onePool_tasks_msg_disableTierFail");
    		}
    	}
    	
    	if (!sas.clearTierAttr4Pool()) {
    		throw new JobException(1, "onePool_tasks_msg_disableTierFail");
    	}
    	
    	// On DS devices the data section is set to 0 and the LD section to 1; errors are ignored.
    	if (sas.device.isDS()) {
    		int DS_LD = 0; 
    		try {
    			sas.setDistributeDataSection(DS_LD);
    		} catch(Exception ex) {            			
    		}
    		
    	    int DS_REP = 1;
    	    try {
    	    	sas.setDistributeLDSection(DS_REP);
    		} catch(Exception ex) {
    		}
    	}
	}
	
	/**
	 * Validates, clears existing tiers when online change allows it, then assigns the LD extents
	 * to tiers through setSASTierAttribute and completes the tier settings of each BAS. Existing
	 * tiers on a device without online change fail with 15. Any failure after that point,
	 * including a JobException from setSASTierAttribute, becomes JobException 21; a failure inside
	 * disableTier propagates as is.
	 */
	public void enableTier(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList, boolean hasAutoTierExtension) throws JobException {
        //1. Check if SAS/Auto-storage-tiering is supported by the pool and firmware
        //2. Assign the media extents of the LDs to the given tiers
		checkEnableTierSetting(sas, ldList, tierList, hasAutoTierExtension);
		
        // If the SAS pool already has tiers configured,
        // disable them first when online tier change is supported.
		try {
		    // A refresh failure is ignored, so the group check below may use cached values.
		    sas.updateAllTieringAttribute();
        } catch (Exception ex) {
        	
        }
		if (sas.getTierMediaExtentGroup().size() != 0) {
			if (!sas.device.supportTierOnlineChange()) {
				throw new JobException(15, "msg_Tieralreadyenabled");
	        }else{
	        	disableTier(sas);
	        }
        }
        
        try {
			// On DS devices the LD section is set to 0 and the data section to 3, the reverse of
			// what disableTier sets; errors are ignored.
			if (sas.device.isDS()) {
				int DS_LD = 0; 
	    		try {
	    			sas.setDistributeLDSection(DS_LD);
	    		} catch(Exception ex) {            			
	    		}
	    		
	    	    int DS_REP = 3;
	    	    try {
	    	    	sas.setDistributeDataSection(DS_REP);
	    		} catch(Exception ex) {
	    		}
			}
        	
        	setSASTierAttribute(sas, ldList, tierList);
        	
        	// check all BAS, if it hasn't tier attribute, add tier attribute to it.
        	ArrayList<dataServiceCode.TierValueEntry> optimalTierValueList = null;
        	// Pools with in-system LB VVs get an optimal ratio from the LDs' used sizes; other
        	// pools pass null to completeBASTierAttribute.
        	if (sas.hasInSysLBVV()) {
        		optimalTierValueList = calculateTierOptimalRatioForInSysLBVV(sas, ldList, tierList);
        	}
        	
        	ArrayList basList = sas.getBelongBAS();
            Iterator itrBAS = basList.iterator();
        	while (itrBAS.hasNext()) {
        		BAS tmpBAS = (BAS)itrBAS.next();
        		Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", TODO: completeBASTierAttribute");
        		/*
        		 * no tier priority yet : first time to enable auto-tier
        		 */
        		boolean bReset = tmpBAS.getTierPriority().size() == 0 ? true : false;
        		// A BAS without tier priority is being tiered for the first time, so its
        		// attributes are reset rather than completed; a failure is only logged.
        		int errorModule = QuickFunc.completeBASTierAttribute(tmpBAS, bReset, optimalTierValueList);
        		if (errorModule != 0)
        		    Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", completeBASTierAttribute fail ");
        		
        		if (tmpBAS.isBASForVirtualVolume()) {
        			ArrayList batlist = tmpBAS.getBelongVV();
        			if (batlist.size() > 0) {
        				BAT bat = (BAT)batlist.get(0);
        				
        				// Reset the min virtual volume size of non-preallocated volumes without tier priority
        				if (tmpBAS.getTierPriority().size() == 0 &&
        					tmpBAS.getMinVirtualVolSize() != 0 &&
        					!tmpBAS.isPreallocate()) {
        					
        					try {
        						tmpBAS.setMinVirtualVolumeSize(0, bat);
        					}
        					catch (Exception e) {
        						Tool.printDebugMsg("setMinVirtualVolumeSize exception ", e);
        					}
                		}
        			}
        		}
        	}
		} catch (Exception ex) {
			Tool.printDebugMsg("Failed to enable tier:" + ex.toString());
			throw new JobException(21, "onePool_tasks_msg_enableTierFail");
		}
	}
	
	/**
	 * Groups the pool's extents by tier from the LD list, writes the groups in ascending tier
	 * order waiting for each tier's migration, then sets priorities and reserve ratios. Any
	 * failure becomes JobException 21.
	 */
	public void setSASTierAttribute(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList) throws JobException {
        try { 
            ArrayList[] tierMEGrp = new ArrayList[4];
            for (int i=0; i < tierMEGrp.length; i++) tierMEGrp[i] = new ArrayList();
            for(int ldSeq = 0; ldSeq<ldList.size();ldSeq++){
            	int tier = -1;
            	// In-system LB pools pick the tier by the LD's controller slot; one tier means
            	// every LD shares it; otherwise ldList and tierList are parallel. Example: ldList
            	// [5, 7] with tierList [0, 1] puts LD 5's extents in tier 0 and LD 7's in tier 1.
            	if (sas.hasInSysLBVV()) {
            		//The tier is chosen by the controller slot the LD is assigned to.
            		LogicalDrive ld = sas.device.getLDObject(ldList.get(ldSeq));
            		tier = tierList.get(ld.getAssignController());
            	} else if(tierList.size() == 1) {
            		tier = tierList.get(0);
    			} else {
    				tier = tierList.get(ldSeq);
    			}
            	
            	ArrayList<SASMediaExtent> mes = sas.getBelongMediaExtent();
            	for(SASMediaExtent me : mes){
            		// Extents are matched to the LD by their LD id.
            		if(me.getLdLvId()==ldList.get(ldSeq)){
            			tierMEGrp[tier].add(me);
            		}
            	}
            }
            
            ArrayList<dataServiceCode.TierValueEntry> tierPriorityList = new ArrayList<dataServiceCode.TierValueEntry>();
            ArrayList<dataServiceCode.TierValueEntry> reserveRatioList = new ArrayList<dataServiceCode.TierValueEntry>();
            
            // lastUsedTier is the highest tier with members; it alone gets reserve ratio 0.
            int lastUsedTier = -1;
            for (int i=0; i < tierMEGrp.length; i++) {
            	ArrayList meGrp = tierMEGrp[i];
            	if (null != meGrp && meGrp.size() > 0)
            		lastUsedTier = i;
            }
            
            boolean first = true;
            // Tiers are written in ascending order; only the first call passes true, and each tier
            // gets priority tier + 1 and reserve ratio 10, except 0 for the highest.
            for (int i=0; i < tierMEGrp.length; i++) {
            	ArrayList meGrp = tierMEGrp[i];
            	if (null == meGrp || meGrp.size() <= 0) {
            		continue;
            	}
            	
            	ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
            	tierLists.add(new dataServiceCode.TierMEListEntry(i, meGrp));
            	tierPriorityList.add(new dataServiceCode.TierValueEntry(i, i+1));
            	if (i == lastUsedTier)
            		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 0));
            	else
            		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 10));
            	
            	Tool.printDebugMsg("checkPoolAndAssignTier, tierLists " + tierLists);
            	sas.setTierMediaExtentGroup(tierLists, first);
            	first = false;
            	
            	Tool.printDebugMsg("meList of tier " + i + " : " + meGrp);               	
            	
            	ArrayList<Thread> pollingThreads = new ArrayList<Thread>();
            	Iterator iMe = meGrp.iterator();
            	while (iMe.hasNext()) {
            		SASMediaExtent realSASMediaExtent = (SASMediaExtent)iMe.next();
            		try {
            			int pollingInterval = 60;
            			PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, pollingInterval);
            			pollingThread.start();
            			pollingThreads.add(pollingThread);
            		} catch (Exception ex) {
            			Tool.printDebugMsg("PollingSASMeThread exception ", ex);
            		}
				}
            	
            	Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
            	// No thread to wait on fails the whole enable.
            	if (pollingThreads.size() == 0)
            		throw new JobException(21, "onePool_tasks_msg_enableTierFail");
            	// Wait until every polling thread has finished the tier migration
            	while(true) {
					if (pollingThreads.size() != 0) {
						try {
							for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
								PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread)p.next();
								do {
									try {
										Thread.sleep(1L * 1000L);
									}
									catch(Exception ex) {
									}
								} while (thread.isInProgress());
							}
						}
						catch(Exception ex_1) { 
						}
						finally {
							Tool.printDebugMsg("End of polling SASMediaExtent ");
						}
						break;
					}
					
					try {
						Thread.sleep(5L);
					}
					catch(Exception ex) {
					}
				}
            }
            
            Tool.printDebugMsg("checkPoolAndAssignTier, priorityValueLists " + tierPriorityList);                
            Tool.printDebugMsg("checkPoolAndAssignTier, reserveRatioLists " + reserveRatioList);
            
            try {
                // Priority and reserve ratio follow the groups, so each tier already has members
                // when these are written.
                sas.setTierPriority(tierPriorityList);
                sas.setReserveRatio(reserveRatioList);
            } catch (Exception ex) {
            	Tool.printDebugMsg("setTierPriority & setReserveRatio failed ", ex);
            	throw new JobException(21, "onePool_tasks_msg_enableTierFail");
            }
            
            try {
            	// Reloads every tier attribute after the changes; a failure is only logged.
            	sas.updateAllTieringAttribute();
            } catch (Exception ex) {
            	Tool.printDebugMsg("updateAllTieringAttribute failed ", ex);
            }
        
        } catch (Exception ex) {
        	Tool.printDebugMsg("setSASTierAttribute failed ", ex);
        	throw new JobException(21, "onePool_tasks_msg_enableTierFail");
        }
	}
	
	/**
	 * Calculate optimal tier ratio from the used size of the LDs in each tier
	 */
	private ArrayList<dataServiceCode.TierValueEntry> calculateTierOptimalRatioForInSysLBVV(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList) {
		// Sums used size per tier, choosing the tier by the LD's controller slot as
		// setSASTierAttribute does for in-system LB pools.
		HashMap<Integer, Long> tierToTotoalLDSize = new HashMap<Integer, Long>();
		for (int i = 0; i < ldList.size(); i++) {
			LogicalDrive ld = sas.device.getLDObject(ldList.get(i));
    		int tierLv = tierList.get(ld.getAssignController());
    		long size = ld.getUsedSize();
    		if (tierToTotoalLDSize.containsKey(tierLv)) {
    			size += (tierToTotoalLDSize.get(tierLv).longValue());
    		}
    		tierToTotoalLDSize.put(tierLv, size);
		}
    		
		long totalUsedSize = 0;
		for (int tier: tierToTotoalLDSize.keySet()) {
   			totalUsedSize += tierToTotoalLDSize.get(tier).longValue();
   		}
    		
   		ArrayList<dataServiceCode.TierValueEntry> optRatio = new ArrayList<dataServiceCode.TierValueEntry>();
   		int cnt = 0, totalRatio = 0;
   		// Ratios follow HashMap key order: each is the tier's share of used size rounded down but
   		// at least 1, and the last key takes what is left, so the sum is 100. Examples: 300 and
   		// 700 give 30 and 70; 5 and 995 give 1 (0 raised to 1) and 99. With zero total, each but
   		// the last gets 100/n.
   		for (int tier: tierToTotoalLDSize.keySet()) {
   			long size = tierToTotoalLDSize.get(tier);
   			int ratio = 0;
   			if (cnt == tierToTotoalLDSize.size() - 1) {
   				// For last tier, recalculate ratio.
   				ratio = 100 - totalRatio;
  			} else if (totalUsedSize == 0) {
  				ratio = 100 / tierToTotoalLDSize.size();
  			} else {
  				ratio = (int) (100 * size / totalUsedSize) == 0 ? 1 : (int) (100 * size / totalUsedSize);
  			}
    			
   			optRatio.add(new dataServiceCode.TierValueEntry(tier, ratio));
   			totalRatio = totalRatio + ratio;
   			cnt++;
   		}
   		
   		return optRatio;
    }
   
	/**
	 * Maps the device's RAID code to a display name; 15 means not defined and any unlisted code
	 * gives Unknown.
	 */
	public String getRaidLevelString(int RAIDcode)
	{
		String str = "";
		switch (RAIDcode)
		{
			case 0:
				str = "Single Drive";
				break;

			case 1:
				str = "NRAID";
				break;

			case 2:
				str = "RAID0";
				break;

			case 3:
				str = "RAID1";
				break;

			case 4:
				str = "RAID3";
				break;

			case 5:
				str = "RAID4";
				break;

			case 6:
				str = "RAID5";
				break;

			case 7:
				str = "RAID6";
				break;

			case 15:
				str = "NOT DEFINED";
				break;

			default:
				str = "Unknown";
		}
		return str;
	}
	
	
	
	/**
	 * Shuts down every LD behind the pool, then waits up to 30 s, checking every 100 ms, for the
	 * pool to go offline; a pool still online after the wait is not an error. Any failure in the
	 * LD step becomes a DSCmdException with the pool-shutdown failure key.
	 */
	public void shutdownPool(SAS sas) throws DSCmdException
	{
		try
		{
			this.shutdownPoolAndLightSrvLed(sas);
			long time = System.currentTimeMillis();
			while ((System.currentTimeMillis() - time) <= 30000)
			{
				try
				{
					Thread.currentThread().sleep(100);
					if (sas == null || !sas.isOnline())
					{
						break;
					}
				}
				catch(Exception e)
				{					
				}
			}
		}
		catch(Exception e)
		{
			Tool.printDebugMsg("shutdownPoolAndLightSrvLed failed", e);
			throw new DSCmdException("message_customizeDevShutdown_pool_failed");
		}
	}
	/**
	 * Collects the LD ids of the pool's extents and shuts down matching LDs first on the pool's
	 * own device, allowing 180 s each, then on every device in devList, allowing 30 s each. An LD
	 * not shut down by the end of its wait throws IOException.
	 */
	public void shutdownPoolAndLightSrvLed(SAS sas) throws IOException, AgentException, EIException
	{
		if (sas == null) throw new IOException("Can't find SAS object");
		Device masterMgr = sas.device;

		// A null pool was rejected above, so its extents can be read here.
		ArrayList mes = sas.getBelongMediaExtent();
		ArrayList ldids = new ArrayList();
		Iterator ii = mes.iterator();
		while (ii.hasNext())
		{
			SASMediaExtent sasme = (SASMediaExtent) ii.next();
			ldids.add(new Integer(sasme.getLdLvId()));
		}

		ArrayList masterLdList = new ArrayList(masterMgr.dataManager.getEIObjects(12));
		Iterator j = masterLdList.iterator();
		// After a match the id is removed and the scan moves to the next LD, so each id is shut
		// down at most once over both passes.
		masterLoop:
		while (j.hasNext())
		{
			LogicalDrive ld = (LogicalDrive) j.next();
			Iterator ids = ldids.iterator();
			while (ids.hasNext())
			{
				int ldId = ((Integer) ids.next()).intValue();
				if (ld.getLogicalDriveID() == ldId)
				{
					ids.remove();
					ld.shutdownLogicalDrive();
					long time = System.currentTimeMillis();
					// Checks every 100 ms; refresh errors are ignored and the check repeats.
					while ((System.currentTimeMillis() - time) <= 180000)
					{
						try
						{
							Thread.currentThread().sleep(100);
							ld.refreshData();
							if(ld.isShutdown()) break;
						}
						catch(Exception e)
						{
							
						}
					}
					if (!ld.isShutdown())
					{
						throw new IOException("LD:" + ld.getId() + " shutdown failed");
					}
					continue masterLoop;
				}
			}
		}
		// The second pass looks for the ids not found on the pool's own device.
		Iterator deviter = devList.iterator();
		while (deviter.hasNext())
		{
			Device dev = (Device) deviter.next();
			ArrayList ldList = new ArrayList(dev.dataManager.getEIObjects(12));
			Iterator j1 = ldList.iterator();
			loop:
			while (j1.hasNext())
			{
				LogicalDrive ld = (LogicalDrive) j1.next();
				Iterator ids = ldids.iterator();
				while (ids.hasNext())
				{
					int ldId = ((Integer) ids.next()).intValue();
					if (ld.getLogicalDriveID() == ldId)
					{
						ids.remove();
						ld.shutdownLogicalDrive();
						long time = System.currentTimeMillis();
						while ((System.currentTimeMillis() - time) <= 30000)
						{
							try
							{
								Thread.currentThread().sleep(100);
								ld.refreshData();
								if(ld.isShutdown()) break;
							}
							catch(Exception e)
							{
								
							}
						}
						if (!ld.isShutdown())
						{
							throw new IOException("LD:" + ld.getId() + " shutdown failed");
						}
						continue loop;
					}
				}
			}
		}
	}
	/**
	 * Resets enclosure spares of enclosures whose LDs are all elements of this pool, removes the
	 * pool's data service objects with retries, then deletes the pool and its LDs. Throws the
	 * delete-failed key whenever the final delete did not succeed, including after an exception,
	 * which is logged first.
	 */
	public void deletePool(SAS sas) throws DSCmdException
	{
	   
	   // Enclosures whose LDs all belong to this pool get their enclosure spare drives reset
	   ArrayList<SAFTEUnit> Enclosures = sas.getPoolElementSafteDevices(this.devList);
	   for(SAFTEUnit Enclosure:Enclosures){
	      ArrayList<LogicalDrive> enclosureLDs = Enclosure.getLogicalDrives();
	      ArrayList<SASMediaExtent> virtualLDs = Enclosure.getPoolElement(sas);
	      // Equal counts of the enclosure's LDs and of this pool's elements on it lead to its
	      // enclosure spare drives being reset with setSpareDrive(2, 1); errors are printed and
	      // skipped.
	      if( enclosureLDs.size() == virtualLDs.size() )
	      {
	         ArrayList<Disk> enclosureDisks = Enclosure.getEnclosureSpareDrives();
	         for(Disk enclosureDisk:enclosureDisks){
	            try
               {
                  enclosureDisk.setSpareDrive(2, 1);
               }
               catch (AgentException e)
               {
                  e.printStackTrace();
               }
               catch (EIException e)
               {
                  e.printStackTrace();
               }
	         } 
	      }
	   }
		boolean delOK = false;
		boolean delPoolOk = false;
		try
		{
			// Up to 20 attempts, 500 ms apart. After the second failed attempt the device's data
			// service objects are reloaded once, and a pool no longer found counts as deleted.
			int retryCnt = 20;
			for (int i = 0; i < retryCnt; i++)
			{
				Tool.printDebugMsg("Del Pool retry count " + i);
				delOK = this.delPoolProcess(sas);
				if(delOK) break;
				if (i == 1)
				{
					Device dev = sas.device;
					long sasUid = sas.getSASUid();
					Tool.printDebugMsg("Re-init data service");
					try
					{
						dev.initAllSASAndBASAndBAT();
						dev.initAllSMSAndSMP();
						if (dev.getSASObject(sasUid) == null)
						{
							delOK = true;
							break;
						}
					}
					catch(Exception ex)
					{
						Tool.printDebugMsg("init data service failed ", ex);
					}
				}
				try
				{
					Thread.currentThread().sleep(500);
				}
				catch(Exception e)
				{
					
				}
			}
			Tool.printDebugMsg("delOK "+ delOK);
			// Only after the dependents are gone are the pool and its LDs deleted.
			if (delOK)
			{
				// LDs are gathered before the pool is deleted, while its extents can still be
				// read; extents whose LD is on no device are skipped.
				ArrayList meList = sas.getBelongMediaExtent();
				ArrayList lds = new ArrayList();
				Tool.printDebugMsg("me list "+ meList);
				Iterator iME = meList.iterator();
				while (iME.hasNext())
				{
					SASMediaExtent me = (SASMediaExtent) iME.next();
					LogicalDrive ld = me.getLD(this.devList);
					if (ld != null)
					{
						lds.add(ld);
					}
				}
				Tool.printDebugMsg("lds "+ lds);
				delPoolOk = delPoolProcess(sas, meList, lds);
			}
			
			try
			{
				// When a maintain job registered this pool and it is in migration, the LDs that
				// job already created are removed as well.
				if(delPoolOk && QuickFunc.isPoolInMigration(sas))
				{
					PoolDatabase pdb = MaintainPoolDatabase.get(new Long(sas.getSASUid()));
					if(pdb != null)
					{
						ArrayList<Integer>ldids = new ArrayList<Integer>(pdb.getLds());
						Tool.printDebugMsg("Clear LDs created for this pool: LDs= "+ldids);
						if(ldids.size() > 0)
						{
							createPoolFailGarbageCollection(pdb);
						}	
					}				
				}
			 }
	       catch(Exception ee)
	       {
	          Tool.printDebugMsg("Clear garbage LDs Exception: ", ee);
	       }
		}
		catch (Exception ex)
		{
			Tool.printDebugMsg("Del pool Fail Exception ", ex);
		}
		finally{
		  // Raised from finally, so it replaces the outcome of the try block whenever the final
		  // delete did not succeed.
		  if(!delPoolOk)
		  {
		     throw new DSCmdException("deletePool_msg_deletePoolFailed");
		  }
		}
	}
	
	
	/**
	 * Undoes a failed create or expand from what poolDatabase recorded. A VV that cannot be
	 * deleted stops everything with -1 before any LD is touched; non-VV BATs are deleted, -2 on
	 * error. Then each recorded LD is unassigned (-3 on error) and deleted (-4 on error), later
	 * errors replacing earlier ones. A pool with no recorded LDs returns 0 straight after the VV
	 * step.
	 */
	public int createPoolFailGarbageCollection(PoolDatabase poolDatabase)
	{
		int ret = 0;
		ArrayList vvList = poolDatabase.getVVs();
		SAS pool = poolDatabase.getPool();
		ArrayList lds = poolDatabase.getLds();
		for(int i=0;i<vvList.size();i++)
		{
			// Recorded ids are parsed from their string form, so either Long or String entries
			// work.
			long vvId = Long.parseLong(vvList.get(i).toString());
			BAT vv = this.getBAT(vvId);
			if(vv != null && vv.isVirtualVolume())
			{
				// canObjectDelete returns an empty string when the VV has no mapping, snapshot or
				// pair; anything else stops the cleanup.
				String msg = this.canObjectDelete(vv);
				if(!msg.equals(""))
				{
					ret = -1;
					break;
				}
			}
			else if(vv != null && !vv.isVirtualVolume())
			{
				// Non-VV BATs are deleted straight away; an error is kept as -2 and the loop
				// continues.
				try
				{
					QuickFunc.delBATProcess(vv);
				}
				catch(Exception ex)
				{
					ret = -2;
				}
			}
		}
		// A VV failure stops the cleanup before any LD is touched.
		if(ret != 0)
		{
			return ret;
		}
		if(pool != null && lds.size() == 0)
		{
			ret = 0;
		}
		else
		{
			for(int i=0;i<lds.size();i++)
			{
				// LD ids are parsed from string form and looked up across all devices.
				int ldId = Integer.parseInt(lds.get(i).toString());
				LogicalDrive ld = this.getLD(ldId);
				if(ld!= null)
				{
					boolean unassignOk = true;
					try
					{
						// An LD that could not be unassigned is not deleted.
						QuickFunc.unAssignLd(ld);
					}
					catch(Exception ex)
					{
						Tool.printDebugMsg("Garbage collection, unassign fail ", ex);
						unassignOk = false;
						ret = -3;
					}
					if(unassignOk)
					{
						try
						{
							Tool.printDebugMsg(ld.device.uid + " Del LD " + ld.getIdString());
							ld.device.deleteLogicalDrive(ld);
                     // clearInvalidPowerSavingScheduledTask is called again until it returns true;
                     // a failure is only logged.
                     try
                     {
                        while (! ld.device.clearInvalidPowerSavingScheduledTask())
                        {
                           Tool.printDebugMsg("Clean one power saving setting...");
                        }
                     }
                     catch (Exception ex)
                     {
                        Tool.printDebugMsg("Auto delete Power Saving Failed!", ex);
                     }
						}
						catch(Exception e)
						{
							Tool.printDebugMsg("Garbage collection, del Remote ld fail ", e);
							ret = -4;
						}
					}
				}
			}
			
		}
		Tool.printDebugMsg("createPoolFailGarbageCollection ret " + ret);
		return ret;
	}
	
   /**
    * Returns the first LD with this id across devList in list order, or null.
    */
   public LogicalDrive getLD(int ldId)
   {
      LogicalDrive ret = null;
      Iterator i = this.devList.iterator();
      iloop: while(i.hasNext())
      {
         Device dev = (Device)i.next();
         ArrayList ldList = new ArrayList(dev.dataManager.getEIObjects(12));
         Iterator j = ldList.iterator();
         while (j.hasNext())
         {
            LogicalDrive ld = (LogicalDrive) j.next();
            if(ld.getLogicalDriveID() == ldId)
            {
               ret = ld;
               break iloop;
            }
         }
      }
      return ret;
   }
	/**
	 * Returns an empty string when the object can be deleted, or a comma-separated list of message
	 * keys: a general failure key, then the reasons. For a SAS it counts VVs, their snapshots,
	 * mapped VVs and volume pairs; ESVA devices get pool keys, others LV keys. For a BAT, a non-VV
	 * always fails and a VV fails when mapped, when it has snapshots or when it is in a pair. Any
	 * other type returns empty.
	 */
	public String canObjectDelete(Object object)
	{
		String msg = "";
		int count = 0;
		if(object instanceof SAS)
		{
			int vvCount=0,siCount=0,vvMapCount=0,volPairCount=0;
			SAS sas = (SAS)object;
			ArrayList vvList = sas.getBelongVirtualVol();
			Iterator i = vvList.iterator();
			while(i.hasNext())
			{
				BAT vv = (BAT)i.next();
				SMS sms = null;
				if(vv.isVirtualVolume())
				{
					vvCount++;
					ArrayList siList = vv.getBelongVirtualSnapshot();
					Iterator j = siList.iterator();
					while(j.hasNext())
					{
						BAT si = (BAT)j.next();
						if(si.isVirtualSnapshot()) siCount++;
						// Each snapshot that has an SMS with a pair counts as one volume pair.
						if( (sms = vv.device.getSMSByBATUid(si.getBATUid()))!= null && sms.getSMP() !=null)
						{
							volPairCount++;
							sms = null;
						}
					}
					if(vv.isMapped()) vvMapCount++;
				}
				// Each BAT of the pool, VV or not, also counts as a pair when its own SMS has one.
				if(( sms = vv.device.getSMSByBATUid(vv.getBATUid()))!= null && sms.getSMP() !=null)
				{
					volPairCount++;
					sms = null;
				}
			}
			// With no snapshots or pairs the pool is deletable only when it has no VVs; otherwise
			// the has-VV reason is given.
			if(siCount + volPairCount == 0)
			{
				if(vvCount == 0)
				{
					return msg;
				}
				else
				{
						if(sas.device.isESVA())
				   	{
				   		msg += "deletePool_msg_canNotDeletePool";
				   		msg += ",deletePool_msg_canNotDeletePoolHasVV";
				   	}
				   	else
				   	{
				   		msg += "warningDeleteLV_msg_deleteLVFail";
				   		msg += ",warningDeleteLV_msg_canNotDeleteLVHasVV";
				   	}
					return msg;
				}
			}
			else
			{
				// Example on an ESVA device with one mapped VV and one snapshot: the general key,
				// the has-mapped key and the has-data-service key.
				if(sas.device.isESVA())
		   	{
		   		msg += "deletePool_msg_canNotDeletePool";
		   		if(vvMapCount !=0) msg += ",deletePool_msg_canNotDeletePoolHasMapped";
		   		if(vvCount !=0 || siCount !=0 || volPairCount != 0)	msg += ",deletePool_msg_canNotDeletePoolHasDataService";			   		
		   	}
		   	else
		   	{
		   		msg += "warningDeleteLV_msg_deleteLVFail";
		   		if(vvMapCount !=0) msg += ",warningDeleteLV_msg_canNotDeleteLVHasMapped";
		   		if(vvCount !=0 || siCount !=0 || volPairCount != 0)msg += ",warningDeleteLV_msg_canNotDeleteLVHasDataService";			   		
		   	}
			}
			return msg;
		}
		else if(object instanceof BAT)
		{
			BAT vv = (BAT)object;
			int siCount=0,vvMapCount=0,siMapCount=0,volPairCount=0;
			// Only virtual volumes can be deleted through this path.
			if(!vv.isVirtualVolume())
			{
				msg += "deletePool_msg_canNotDeleteVV";
				return msg;
			}
			else
			{
				if(vv.isMapped()) vvMapCount++;
				SMS sms = null;
				ArrayList siList = vv.getBelongVirtualSnapshot();
				Iterator j = siList.iterator();
				while(j.hasNext())
				{
					BAT si = (BAT)j.next();
					if(si.isVirtualSnapshot())
					{
						siCount++;
						if(si.isMapped()) siMapCount ++;
					}
					// Pairs are found through the SMS looked up across every device in devList.
					if( (sms = QuickFunc.getSMS(this.devList, si.getBATUid()))!= null && sms.getSMP() !=null)
					{
						volPairCount++;
						sms = null;
					}
				}
				SMP smp = null;
				// The VV's own pair counts only when it is a virtual pair that still has a source
				// or destination side.
				if( (sms = QuickFunc.getSMS(this.devList, vv.getBATUid()))!= null && (smp = sms.getSMP()) !=null)
				{
					if(smp.isVirtualSMP() && (smp.sourceSMS != null || smp.destinationSMS != null))
					{
						volPairCount++;
						sms = null;
					}
				}
				// Example: a VV mapped once with no snapshots gives the general key and the
				// has-mapped key.
				if(volPairCount == 0)
				{
					if(vvMapCount+siCount == 0)
					{
						return msg;
					}
					else
					{
						msg += "deletePool_msg_canNotDeleteVV";
						if(vvMapCount !=0) msg += ",deletePool_msg_canNotDeleteVVHasMapped";
						if(siCount !=0) msg += ",deletePool_msg_canNotDeleteVVHasSI";
						return msg;
					}
				}
				else
				{
					msg += "deletePool_msg_canNotDeleteVV";
					msg += ",deletePool_msg_canNotDeleteVVHasVolPair";
					return msg;
				}
			}
		}
		return msg;
	}
	
	/**
	 * Final delete: deletes every BAT and then every BAS of the pool, deletes the pool itself,
	 * then unassigns and deletes each LD, up to five passes 1.5 s apart. Returns false only when
	 * an exception escapes, such as from sas.delMe() or unAssignLd; LD deletion errors only cause
	 * another pass.
	 */
	public boolean delPoolProcess(SAS sas, ArrayList meList, ArrayList lds)
	{
		// Errors deleting BATs and BASes are printed and the delete goes on.
		Iterator i = sas.getBelongBAT().iterator();
		while(i.hasNext())
		{
			BAT bat = (BAT)i.next();
			try
			{
				QuickFunc.delBATProcess(bat);
			}
			catch (AgentException e)
			{
				e.printStackTrace();
			}
			catch (EIException e)
			{
				e.printStackTrace();
			}	
		}
		Iterator i1 = sas.getBelongBAS().iterator();
		while(i1.hasNext())
		{
			BAS bas = (BAS)i1.next();
			try
			{
				QuickFunc.delBASProcess(bas);
			}
			catch (AgentException e)
			{
				e.printStackTrace();
			}
			catch (EIException e)
			{
				e.printStackTrace();
			}	
		}
		Tool.printDebugMsg("me list "+ meList);
		Tool.printDebugMsg("lds "+ lds);
		try
		{
			Tool.printDebugMsg("bas list "+ sas.getBelongBAS());
			Tool.printDebugMsg("bat list "+ sas.getBelongBAT());
			Tool.printDebugMsg("sms list "+ sas.getBelongSMS());
			Tool.printDebugMsg("smp list "+ sas.getBelongSMP());
			
			// The pool is deleted before its LDs, which cannot be removed while the pool still
			// uses them.
			sas.delMe();
			
			int retry = 5;
			while(retry > 0)
			{
				boolean unassignOk = true;
				boolean delLdOk = true;
				boolean delRemoteLDOk = true, delPowSavingOk = true;
				boolean foundLocalLD  = false;
				boolean foundRemoteLD = false;
				{
						LogicalDrive ld = null;
						// An unassign failure throws out to the catch below and ends with false.
						for (int i2 = 0; i2 < lds.size(); i2++)
						{
							ld = (LogicalDrive) lds.get(i2);
							if (ld != null)
							{
								Tool.printDebugMsg(ld.device.uid + " Un-assign LD " + ld.getIdString());
								QuickFunc.unAssignLd(ld);
								
								try
								{
									Tool.printDebugMsg(ld.device.uid + " Del LD " + ld.getIdString());
									// A deleted LD marks its device as needing its NVRAM stored.
									ld.device.deleteLogicalDrive(ld);						
									Device dev = QuickFunc.getDeviceByUid(this.devList, ld.device.uid);
									if(dev!=null) dev.setNeedStoreNVRam(true);
								}
								catch(Exception e)
								{
									delLdOk = false;
									Tool.printDebugMsg("Del Remote ld fail ", e);
								}
								
                  // clearInvalidPowerSavingScheduledTask is called until it returns true; an error
                  // marks this pass as failed.
                  try
                  {
                     while (! ld.device.clearInvalidPowerSavingScheduledTask())
                     {
                        Tool.printDebugMsg("Clean one power saving setting...");
                     }
                  }
                  catch (Exception ex)
                  {
                     delPowSavingOk = false;
                     Tool.printDebugMsg("Auto delete Power Saving Failed!", ex);
                  }
							}
						}
					}
				try
				{
					Thread.currentThread().sleep(1500);
				}
				catch(Exception e)
				{
					
				}
				// A fully clean pass returns true at once.
				if(unassignOk && delLdOk && delPowSavingOk)
				{
					return true;
				}
				retry--;
			}
			// After five passes the result is true even when some LD deletions failed.
			return true;
		}
		catch(Exception ex)
		{
			Tool.printDebugMsg("Del Pool fail or Pool already deleted", ex);
			return false;
		} 
	}

    /**
     * Removes the pool's data service dependents in order: pairs not purely between virtual
     * volumes, SMS objects without a live pair, the remaining non-virtual pairs with their SMS
     * ends, child pools with their backing BATs, BATs that are not virtual snapshots, VVs or
     * async, then every BAS. Returns false if any step threw, or if the pool still reports having
     * volumes when asked about deletion.
     */
    public boolean delPoolProcess(SAS sas) {
        boolean ret = true;

        try {

            // Pairs linking only virtual snapshots, virtual volumes or async BATs, with a virtual
            // pair attribute, are kept; every other pair is deleted, errors ignored.
            Iterator smpIter = sas.getBelongSMP().iterator();

            while (smpIter.hasNext()) {
                SMP smp = (SMP) smpIter.next();

                BAT srcbat = null;
                BAT dstbat = null;

                if (smp.sourceSMS != null) {
                    srcbat = getBAT(smp.sourceSMS.getAffLogicalMediaId());
                }
                if (smp.destinationSMS != null) {
                    dstbat = getBAT(smp.destinationSMS.getAffLogicalMediaId());
                }

                // virtual pairs whose source and destination volumes are both virtual are kept
                if (smp.sourceSMS == null || smp.destinationSMS == null || smp.getVirtualPairAttribute() == null
                        || smp.getVirtualPairAttribute().length() == 0 || srcbat == null || dstbat == null
                        || (!srcbat.isVirtualSnapshot() && !srcbat.isVirtualVolume() && !srcbat.isBATForAsync())
                        || (!dstbat.isVirtualSnapshot() && !dstbat.isVirtualVolume() && !dstbat.isBATForAsync())) {
                    try {
                        QuickFunc.delSMPProcess(smp);
                    } catch (Exception e2) {
                    }
                }
            }

            Iterator smsIter = sas.getBelongSMS().iterator();

            while (smsIter.hasNext()) {
                SMS sms = (SMS) smsIter.next();

                // An SMS is deleted when it has no pool, failed to mount, has no media id or no
                // pair.
                if ((sms.getSASUid() == 0) || (sms.isMountFailed())
                        || (sms.getAffLogicalMediaId() == 0)
                        || (sms.getSMP() == null)) {
                    try {
                        sms.delMe();
                    } catch (Exception ex3) {
                    }
                }
            }

            // Copies are taken before deleting, so the loops below do not walk lists that deletion
            // changes.
            ArrayList belongBATs = new ArrayList(sas.getBelongBAT());
            ArrayList belongSASs = new ArrayList(sas.getBelongSAS());
            ArrayList belongSMPs = new ArrayList(sas.getBelongSMP());

            Iterator belongSmpIter = belongSMPs.iterator();

            while (belongSmpIter.hasNext()) {
                SMP tmpsmp = (SMP) belongSmpIter.next();

                // Non-virtual pairs are deleted along with their source and destination SMS;
                // errors are ignored.
                if ((tmpsmp != null) && (!tmpsmp.isVirtualSMP())) {
                    try {
                        QuickFunc.delSMPProcess(tmpsmp);
                    } catch (Exception e3) {
                    }

                    SMS tmpsrc = tmpsmp.sourceSMS;
                    SMS tmpdst = tmpsmp.destinationSMS;

                    if (tmpsrc != null) {
                        try {
                            tmpsrc.delMe();
                        } catch (Exception e4) {
                        }
                    }
                    if (tmpdst != null) {
                        try {
                            tmpdst.delMe();
                        } catch (Exception e5) {
                        }
                    }
                }
            }

            Iterator sasIter = belongSASs.iterator();

            while (sasIter.hasNext()) {
                SAS tmpsas = (SAS) sasIter.next();

                BAT tmpbat = null;
                BAT vv = null;
                BAS tmpbas = null;

                // Uses the BAT that backs each child pool tmpsas in belongSASs.
                if (((tmpbat = tmpsas.getOwnBATBySASMe()) != null)
                        && (!tmpbat.isVirtualVolume())) {
                    // For a child pool backed by a non-VV BAT, host info of remotely assigned
                    // entries is unset before the BAT, and a non-VV BAS, are deleted.
                    tmpbas = tmpbat.getOwnBAS();
                    vv = tmpbat.getOwnVirtualVol();
                    // The device's objects of code 42, each treated as a MediaExtentId.
                    ArrayList meIds = sas.device.dataManager.getEIObjects(42);
                    Iterator list = meIds.iterator();

                    while (list.hasNext()) {
                        MediaExtentId meId = (MediaExtentId) list.next();

                        if ((sas.device.isVVAssignedRemote(tmpbat
                                .getBATUid()))
                                && (meId.getMediaExtentVolumeId() == tmpbat
                                .getBATUid())) {
                            sas.device.unSetMediaExtendedHostInfo(meId.source);
                        }

                        if ((vv != null)
                                && (sas.device.isVVAssignedRemote(vv
                                .getBATUid()))
                                && (meId.getMediaExtentVolumeId() == vv
                                .getBATUid())) {
                            sas.device.unSetMediaExtendedHostInfo(meId.source);
                        }
                    }

                    QuickFunc.delBATProcess(tmpbat);

                    if ((tmpbas != null) && (!tmpbas.isBASForVirtualVolume())) {
                        QuickFunc.delBASProcess(tmpbas);
                    }
                }
                // The child pool itself is deleted whether or not it had such a BAT.
                tmpsas.delMe();
            }

            Iterator batIter = belongBATs.iterator();

            while (batIter.hasNext()) {
                BAT bat = (BAT) batIter.next();
                BAS ownbas = bat.getOwnBAS();
                ArrayList belongbas = bat.getBelongBASs();

                Tool.printDebugMsg("belongbas " + belongbas);

                // Virtual snapshots, VVs and async BATs stay; they belong to pairs kept above.
                if ((bat.isVirtualSnapshot()) || (bat.isVirtualVolume()) || bat.isBATForAsync()) {
                    continue;
                }

                // A BAT with an owner BAS and no VV media id is unassigned from its master device,
                // if assigned remotely, and deleted.
                if ((ownbas != null) && (!bat.isVirtualVolumeByBASMediaId())) {
                    if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
                        ExtendedHostInfo extHostInfo = bat.device
                                .getMeHostInfo(bat.getBATUid());
                        Device masterDevice = null;

                        if (extHostInfo != null) {
                            masterDevice = QuickFunc.getDeviceByUid(devList,
                                    extHostInfo.getHI_subsystemUid());
                        }
                        QuickFunc.unAssignVV(masterDevice, bat.device,
                                bat.getBATUid());
                    }

                    QuickFunc.delBATProcess(bat);
                } else {
                    // Otherwise the BATs of each BAS it belongs to are deleted, then that BAS,
                    // then the BAT itself after unassignment.
                    Iterator ibas = belongbas.iterator();

                    while (ibas.hasNext()) {
                        BAS belongBAS = (BAS) ibas.next();
                        ArrayList batBelongVV = new ArrayList(
                                belongBAS.getBelongBAT());
                        Iterator ibat = batBelongVV.iterator();

                        while (ibat.hasNext()) {
                            BAT belongBAT = (BAT) ibat.next();

                            QuickFunc.delBATProcess(belongBAT);
                        }
                        QuickFunc.delBASProcess(belongBAS);
                    }
                    if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
                        ExtendedHostInfo extHostInfo = bat.device
                                .getMeHostInfo(bat.getBATUid());
                        Device masterDevice = null;

                        if (extHostInfo != null) {
                            masterDevice = QuickFunc.getDeviceByUid(devList,
                                    extHostInfo.getHI_subsystemUid());
                        }
                        QuickFunc.unAssignVV(masterDevice, bat.device,
                                bat.getBATUid());
                    }

                    Tool.printDebugMsg("bat " + bat.getBATIdString());
                    QuickFunc.delBATProcess(bat);
                }
            }

            // Remaining BASes are deleted last, after every BAT that used them.
            ArrayList baslist = new ArrayList(sas.getBelongBAS());
            Iterator basIter = baslist.iterator();

            while (basIter.hasNext()) {
                BAS bas = (BAS) basIter.next();

                QuickFunc.delBASProcess(bas);
            }
        } catch (Exception ee) {
            Tool.printDebugMsg("Garbage collection fail",ee);
            ee.printStackTrace();
            ret = false;
        }

        int status = SAS.STATUS_OK;

        // Of the statuses from canDoOp, only STATUS_HAS_VOLUMES changes the result to false; the
        // remaining dependents are logged.
        if ((sas != null)
                && ((status = sas.canDoOp(SAS.OP_DELETE)) != SAS.STATUS_OK)) {
            if (status == SAS.STATUS_HAS_VOLUMES) {
                Tool.printDebugMsg(
                        "Del Pool belong BASs " + sas.getBelongBAS());
                Tool.printDebugMsg(
                        "Del Pool belong VVs " + sas.getBelongBASforVirtualVol());
                Tool.printDebugMsg("Del Pool belong SMSs " + sas.getBelongSMS());

                return false;
            }
        }

        return ret;
    }



    /**
     * Returns the first device's BAT with this uid in devList order, or null.
     */
    public BAT getBAT(long batUid) {
        BAT bat = null;
        Iterator iterator = devList.iterator();

        while (iterator.hasNext()) {
            Device device = (Device) iterator.next();
            if ((bat = device.getBATObject(batUid)) != null) {
                return bat;
            }
        }

        return bat;
    }

    /**
     * Tier update used when ENABLE_MULTI_TIER_LEVEL_COMMAND is false. Compares the wanted members
     * per tier with the pool's current groups, classes tiers as added, modified or removed, strips
     * removed tiers from VV settings, writes each changed tier's group and waits for its extents,
     * sets priority tier + 1 and reserve ratio 10 for each tier in mediaSetting, and adds new
     * tiers to VV settings. In singleTierMode the writes are batched into
     * setDataServiceAttrMultiKeyValue calls. Returns 0 or -1.
     */
    public int setDataTiering(boolean create, SAS pool, Vector mediaSetting, ArrayList[] tierMembers, long[] tierSize, boolean isSupportTiering, boolean singleTierMode) {
        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", Device " + pool.device.uid + ", setDataTiering mediaSetting " + mediaSetting);

        int rc1 = 0;
        if(pool != null){
            boolean[] modified = new boolean[4];

            // oriGroup is the pool's current layout; oriTierMembers gets its extents per tier, so
            // both old and new members can be polled.
            ArrayList<TierMEListEntry> oriGroup = pool.getTierMediaExtentGroup();
            ArrayList[] oriTierMembers = new ArrayList[tierMembers.length];

            if (oriGroup == null)
                oriGroup = new ArrayList<TierMEListEntry>();
            Tool.printDebugMsg("oriGroup " + oriGroup);
            ArrayList<Integer> tierToDoList = new ArrayList<Integer>();
            ArrayList<Integer> tierToAddList = new ArrayList<Integer>();
            ArrayList<Integer> tierToModList = new ArrayList<Integer>();
            ArrayList<Integer> tierToRemList = new ArrayList<Integer>();

            for (int t = 0; t < tierMembers.length; t++) {
                modified[t] = false;
                oriTierMembers[t] = new ArrayList();
            }
            for (int tier = 0; tier < tierMembers.length; tier++) {
                ArrayList melist = tierMembers[tier];
                Tool.printDebugMsg("tier " + tier + ", melist " + melist);
                boolean found = false;
                TierMEListEntry orientry;
                for (Iterator ORI = oriGroup.iterator(); ORI.hasNext();) {
                    orientry = (TierMEListEntry) ORI.next();
                    int tierOfEntry = orientry.getTier();
                    if (tierOfEntry == tier) {
                        found = true;
                        ArrayList oriUids = orientry.getUidList();

                        for (Iterator iOld = oriUids.iterator(); iOld.hasNext(); ) {
                            long oldid = (Long)iOld.next();
                            oriTierMembers[tier].add(getSASMe(oldid));
                        }

                        // A tier whose new member list is empty is only marked modified; the loop
                        // below then queues it as removed.
                        if (melist.size() == 0) {
                            modified[tier] = true;
                            break;
                        }
                        // matchid counts new extents found among the old uids; a tier is unchanged
                        // only when that count equals both list sizes. Example: old [a, b], new
                        // [a, c] gives 1 and is modified.
                        int matchid = 0;
                        for (Iterator iNew = melist.iterator(); iNew.hasNext(); ) {
                            SASMediaExtent me = (SASMediaExtent) iNew.next();
                            long newid = me.getMediaExtentUid();
                            for (Iterator iOld = oriUids.iterator(); iOld
                                    .hasNext(); ) {
                                long oldid = (Long)iOld.next();
                                if (newid == oldid) {
                                    matchid++;
                                }
                            }
                        }
                        if ((matchid != melist.size())
                                || (matchid != oriUids.size())) {
                            modified[tier] = true;
                            tierToDoList.add(Integer.valueOf(tier));
                            tierToModList.add(Integer.valueOf(tier));
                        }
                        break;
                    }
                }
                // A tier the pool lacks but that now has members is queued as added.
                if ((!found) && (melist.size() != 0)) {
                    modified[tier] = true;
                    tierToDoList.add(Integer.valueOf(tier));
                    tierToAddList.add(Integer.valueOf(tier));
                }
            }
            // A tier marked modified but not yet queued is one that lost all its members: it is
            // queued as removed.
            for (int t = 0; t < tierMembers.length; t++) {
                if (modified[t]) {
                    if (!tierToDoList.contains(Integer.valueOf(t))) {
                        tierToDoList.add(Integer.valueOf(t));
                        tierToRemList.add(Integer.valueOf(t));
                    }
                }
            }
            // size counts added and modified tiers; priority and ratio are written after the last
            // of them, or before the loop when only removals are queued.
            int size = tierToAddList.size() + tierToModList.size();
            HashMap initTierPrioritys = new HashMap();
            HashMap initTierRatios = new HashMap();
            // Every tier named in mediaSetting gets priority tier + 1 and reserve ratio 10; later
            // rows for the same tier replace earlier ones.
            for (int iTier = 0; iTier < mediaSetting.size(); iTier++) {
                int tier = Integer.valueOf(((Vector) mediaSetting.get(iTier)).get(7).toString());
                initTierPrioritys.put(tier, (Object) new TierValueEntry(tier, tier + 1));
                initTierRatios.put(tier, (Object) new TierValueEntry(tier, 10));
            }
            try {
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                ArrayList<Integer> IDs = new ArrayList<>();

                // Removed tiers leave the VV settings first; a failure marks -1 but the rest
                // continues.
                if (removeVVTierbySAS(pool, tierToRemList) < 0)
                    rc1 = -1;
                if ((size == 0) && (tierToDoList.size() > 0)) {
                    if (singleTierMode) {
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                            Vector[] vec = pool.getSetTierPriorityVectors(new ArrayList(initTierPrioritys.values()));
                            if (vec != null) {
                                keys.addAll(vec[0]);
                                values.addAll(vec[1]);
                                IDs.addAll(vec[2]);
                            }
                        }
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                            Vector[] vec = pool.getSetReserveRatioVectors(new ArrayList(initTierRatios.values()));
                            if (vec != null) {
                                keys.addAll(vec[0]);
                                values.addAll(vec[1]);
                                IDs.addAll(vec[2]);
                            }
                        }
                    } else {
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                            pool.setTierPriority(new ArrayList(initTierPrioritys.values()));
                        }
                        if (initTierPrioritys.size() != 0) {
                            Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                            pool.setReserveRatio(new ArrayList(initTierRatios.values()));
                        }
                    }
                }
                for (int todocount = 0; todocount < tierToDoList.size(); todocount++) {
                    int tierNum = ((Integer) tierToDoList.get(todocount)).intValue();
                    ArrayList melist = tierMembers[tierNum];
                    // Both new and old members of the tier are polled, since extents moving in or
                    // out both migrate.
                    ArrayList melist2 = new ArrayList();
                    melist2.addAll(melist);
                    melist2.addAll(oriTierMembers[tierNum]);
                    if (melist != null) {
                        ArrayList<TierMEListEntry> tierGroupLists = new ArrayList<TierMEListEntry>();
                        tierGroupLists.add(new TierMEListEntry(tierNum, melist));
                        Tool.printDebugMsg(
                                "setTierMediaExtentGroup " + tierGroupLists);
                        if (singleTierMode) {
                            Vector[] vec = pool.getSetTierMediaExtentGroupVectors(tierGroupLists, create);
                            if (vec != null) {
                                keys.addAll(vec[0]);
                                values.addAll(vec[1]);
                                IDs.addAll(vec[2]);
                            }
                        } else {
                            pool.setTierMediaExtentGroup(tierGroupLists, create);
                        }
                        // Queued tiers follow added and modified ones, so index size - 1 is the
                        // last of those.
                        if (todocount == size - 1) {
                            if (singleTierMode) {
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                                    Vector[] vec = pool.getSetTierPriorityVectors(new ArrayList(initTierPrioritys.values()));
                                    if (vec != null) {
                                        keys.addAll(vec[0]);
                                        values.addAll(vec[1]);
                                        IDs.addAll(vec[2]);
                                    }
                                }
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                                    Vector[] vec = pool.getSetReserveRatioVectors(new ArrayList(initTierRatios.values()));
                                    if (vec != null) {
                                        keys.addAll(vec[0]);
                                        values.addAll(vec[1]);
                                        IDs.addAll(vec[2]);
                                    }
                                }
                            } else {
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setTierPriority " + initTierPrioritys.values());
                                    pool.setTierPriority(new ArrayList(initTierPrioritys.values()));
                                }
                                if (initTierPrioritys.size() != 0) {
                                    Tool.printDebugMsg("setReserveRatio " + initTierRatios.values());
                                    pool.setReserveRatio(new ArrayList(initTierRatios.values()));
                                }
                            }
                        }
                        // The entries gathered so far go to the device in one call per tier.
                        if (singleTierMode && keys.size() > 0) {
                            pool.device.setDataServiceAttrMultiKeyValue(pool, keys.toArray(new String[keys.size()])
                                    , values.toArray(new String[values.size()])
                                    , pool.device.DSAttrGenNum
                                    , IDs.toArray(new Integer[IDs.size()]));
                        }

                        Tool.printDebugMsg("melist2 (ME to poll)" + melist2);
                        if (melist2.size() == 0) {
                            continue;
                        }
                        ArrayList<Long> PollThrdMEIDlist = new ArrayList<Long>();

                        ArrayList pollingThreads = new ArrayList();
                        // start one polling thread per Media Extent to follow its tier migration

                            SASMediaExtent realSASMediaExtent;
                            for (Iterator iMe = melist2.iterator(); iMe.hasNext(); ) {
                                realSASMediaExtent = (SASMediaExtent) iMe.next();
                                if (PollThrdMEIDlist.contains(realSASMediaExtent.getMediaExtentUid())) {
                                    continue;
                                }

                                PollThrdMEIDlist.add(realSASMediaExtent.getMediaExtentUid());

                                try {
                                    PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
                                    pollingThread.start();
                                    pollingThreads.add(pollingThread);
                                } catch (Exception e) {
                                    Tool.printDebugMsg("PollingSASMeThread exception ", e);
                                }

                            }
                        Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
                        // If no thread could be started, the tier setting fails here.
                        if (pollingThreads.size() == 0)
                            throw new Exception("no polling thread started");
                        // The list is not empty here, so this loop does not wait.
                        while (pollingThreads.size() == 0) {
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                            }
                        }
                        // wait until every polling thread has finished
                        try {
                            // Waits on each thread in turn in one-second steps until it reports it
                            // is no longer in progress.
                            for (Iterator<PollingSASMeTierdMigrateThread> it = pollingThreads.iterator(); it.hasNext(); ) {
                                PollingSASMeTierdMigrateThread pollingThread = it.next();
                                while (true) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                    }
                                    if (!pollingThread.isInProgress()) {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            Tool.printDebugMsg("End of polling SASMediaExtent ");
                        }
                        continue;

                    }

                }
                // The reserve ratio is written once more after every tier has been handled.
                pool.setReserveRatio(new ArrayList(initTierRatios.values()));
                if (addVVTierbySAS(pool, tierToAddList) < 0) {
                    rc1 = -1;
                }
                return rc1;
            }


            catch (Exception xe) {
                // Any exception ends the update with -1; steps already done stay done.
                rc1 = -1;
                Tool.printDebugMsg("set data tier failed ",xe);
                return rc1;
            }
        }
        return rc1;
    }

    
    /**
    * Set the tiering configuration
    * 
    * @param mediaSetting
    * @return int
    */
	public int setDataTieringNew(boolean create, SAS pool, Vector mediaSetting, ArrayList tierMembers[], long[] tierSize, HashMap addMes, HashMap removeMes) {
		// Rebuilds the pool's tier groups from tierMembers, then priorities and reserve ratios,
		// and strips or adds tiers in VV settings. With addMes and removeMes (maintenance) only
		// extents named there may change tier; with both null it is a fresh layout. Returns 0, or
		// -1 when any step failed.
		Tool.printDebugMsg("pool "+pool.getSASIdString()+", Device "+pool.device.uid+", setDataTiering mediaSetting "+mediaSetting);
		// dev is the devList copy of the pool's device, used to ask whether several extents may
		// migrate at once.
		Device dev = QuickFunc.getDeviceByUid(devList,pool.device.uid);
		int  rc = 0;
		if ( pool != null ) {
            try {
                // Reloads the pool attributes so the current groups and ratios are compared.
                pool.initAttribute();    
            } catch(Exception e) {
                Tool.printDebugMsg("pool initAttribute exception ", e);
            }			
            
			boolean isCreate = false;
			// Both maps null marks a fresh layout, which decides how reserve ratios are chosen
			// below.
			if ( addMes == null && removeMes == null ) {
				isCreate = true;
			}

			ArrayList<dataServiceCode.TierMEListEntry> tierGroupLists;
			ArrayList[] oriTierMembers = new ArrayList[tierMembers.length];
			boolean modified[] = {false, false, false, false};
			ArrayList<dataServiceCode.TierMEListEntry> oriGroup = pool.getTierMediaExtentGroup();
			if ( oriGroup == null ) oriGroup = new ArrayList<dataServiceCode.TierMEListEntry>();
			Tool.printDebugMsg("oriGroup "+oriGroup);
			ArrayList<Integer> tierToDoList = new ArrayList<Integer>();
			ArrayList<Integer> tierToAddList = new ArrayList<Integer>();
			ArrayList<Integer> tierToModList = new ArrayList<Integer>();
			ArrayList<Integer> tierToRemList = new ArrayList<Integer>();
			ArrayList<SASMediaExtent> meListToPoll = new ArrayList<SASMediaExtent>();
			for(int tier=0;tier<tierMembers.length;tier++) {
				modified[tier] = false;
				oriTierMembers[tier] = new ArrayList();
			}
			// With both maps, the wanted members are trimmed to real changes: an extent new to a
			// tier stays only if it is in addMes, and an extent that left a tier is put back
			// unless it is in removeMes. So an existing extent keeps its current tier here.
			if ( addMes != null && removeMes != null ) {				
				Tool.printDebugMsg("setDataTieringNew... addMes "+addMes.keySet());
				Tool.printDebugMsg("setDataTieringNew... removeMes "+removeMes.keySet());
				for(int tier=0;tier<tierMembers.length;tier++) {
					ArrayList melist = tierMembers[tier];
					boolean found = false;
					for ( dataServiceCode.TierMEListEntry orientry : oriGroup) {
						int oriTier = orientry.getTier();
						if ( oriTier == tier ) {
							found = true;
							ArrayList oriUids = orientry.getUidList();
							// check new mes not in old mes group
							for(Iterator iNew=melist.iterator();iNew.hasNext();) {
								SASMediaExtent me = (SASMediaExtent)iNew.next();
								long newid = me.getMediaExtentUid();
								boolean newFoundinOld = false;
								loopOri2:
								for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
									long oldid = (Long) iOld.next();
									if ( newid == oldid ) {
										newFoundinOld = true;
										break loopOri2;
									}
								}
								// Example: extent 7 appears in tier 1 but is already in tier 0 and
								// not in addMes; it is dropped from tier 1 here and, as a leaver
								// of tier 0 not in removeMes, added back to tier 0 below.
								if ( !newFoundinOld ) {
									Tool.printDebugMsg("is me for add "+newid);
									if ( addMes.get(newid) == null ) {
										// melist is tierMembers[tier], so the element is removed
										// through its open iterator.
										iNew.remove();
										Tool.printDebugMsg("me not for add "+newid);
									}		
								}
							}
							// check old mes group in new mes 
							for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
								long oldid = (Long) iOld.next();
								boolean oldFoundinNew = false;
								loopNew3:
									for(Iterator iNew=melist.iterator();iNew.hasNext();) {
										SASMediaExtent me = (SASMediaExtent)iNew.next();
										long newid = me.getMediaExtentUid();
										if ( newid == oldid ) {
											oldFoundinNew = true;
											break loopNew3;
										}
									}
								if ( !oldFoundinNew ) {
									Tool.printDebugMsg("is me for remove "+oldid);
									// getSASMe searches every device, so the extent can be put
									// back even when the list did not contain it.
									if ( removeMes.get(oldid) == null ) {
										SASMediaExtent newMe = getSASMe(oldid);
										tierMembers[tier].add(newMe);
										Tool.printDebugMsg("me not for remove "+oldid);		
									}		
								}
							}
						}
					}
					// For a tier the pool lacks, only extents in addMes may join it.
					if ( !found ) {
						for(Iterator iNew=melist.iterator();iNew.hasNext();) {
							SASMediaExtent me = (SASMediaExtent)iNew.next();
							long newid = me.getMediaExtentUid();
							Tool.printDebugMsg("is me for add "+newid);
							if ( addMes.get(newid) == null ) {
								iNew.remove();
								Tool.printDebugMsg("me not for add "+newid);
							}		
						}
					}
				}				
			}
			// Classes each tier: unchanged, modified (member lists differ), added (new tier with
			// members) or, when all members left, removed by the loop after this one.
			for(int tier=0;tier<tierMembers.length;tier++) {
				ArrayList melist = tierMembers[tier];
				Tool.printDebugMsg("tier "+tier+", melist "+melist);
				boolean found = false;
				loop0:
				for ( dataServiceCode.TierMEListEntry orientry : oriGroup) {
					int oriTier = orientry.getTier();
					if ( oriTier == tier ) {
						found = true;
						ArrayList oriUids = orientry.getUidList();
						for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
							long oldid = (Long) iOld.next();
							oriTierMembers[tier].add(getSASMe(oldid));
						}
						Tool.printDebugMsg("tier "+tier+", oriTierMembers "+oriTierMembers[tier]);
						// A tier left with no members is only marked modified here; the next loop
						// queues it as removed.
						if ( melist.size() == 0 ) {
							modified[tier] = true;
							break loop0;
						}
						int matchid = 0;
						for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
							long oldid = (Long) iOld.next();
							boolean meFound = false;
							for(Iterator iNew=melist.iterator();iNew.hasNext();) {
								SASMediaExtent me = (SASMediaExtent)iNew.next();
								long newid = me.getMediaExtentUid();
								if ( newid == oldid ) {											
									matchid ++;
									meFound = true;
								}
							}
							// Old extents missing from the new list are queued for polling, since
							// they migrate out.
							if ( !meFound ) {
								meListToPoll.add(getSASMe(oldid));
							}
						}
						// The tier is unchanged only when every old uid matched and both lists
						// have that many extents.
						if ( matchid == melist.size() && matchid == oriUids.size() ) {
							// no change
						} else {
							modified[tier] = true;
							tierToDoList.add(tier);
							tierToModList.add(tier);
						}
						break loop0;
					}
				}
				if ( !found ) {
					if ( melist.size() == 0 ) {
						// no change
					} else {
						modified[tier] = true;
						tierToDoList.add(tier);
						tierToAddList.add(tier);
					}					
				}
			}

			// A tier marked modified but not queued lost all its members: it is queued as removed
			// and all its old extents are polled.
			for(int tier=0;tier<tierMembers.length;tier++) {
				// check if this tier is removed
				if (modified[tier] && !tierToDoList.contains(tier)) {
					tierToDoList.add(tier);
					tierToRemList.add(tier);
					meListToPoll.addAll(oriTierMembers[tier]);
				}
			}
			
			int tiersToModOrAdd = tierToAddList.size()+tierToModList.size();
			Tool.printDebugMsg("tierToDoList "+tierToDoList);
			Tool.printDebugMsg("tierToModList "+tierToModList);
			Tool.printDebugMsg("tierToAddList "+tierToAddList);
			Tool.printDebugMsg("tierToRemList "+tierToRemList);

			HashMap initTierPrioritys = new HashMap();
			HashMap initTierRatios = new HashMap();
			HashMap oriTierRatios = new HashMap();

			// Priority is tier + 1 for each tier in mediaSetting. The highest tier there gets
			// ratio 0; others keep the pool's current ratio when editing, unless the tier was the
			// old highest with ratio 0, and get 10 on create or when no ratio is stored. Example:
			// old tiers 0 and 1 with ratios 10 and 0, new tiers 0 to 2: tier 0 keeps 10, tier 1
			// gets 10, tier 2 gets 0.
			ArrayList<dataServiceCode.TierValueEntry> oriRatio = pool.getReserveRatio();
			int oriLastTier = -1, lastTier = -1;			 
			for(int i=0;i<oriRatio.size();i++) {
				oriTierRatios.put(oriRatio.get(i).getTier(), oriRatio.get(i));
				if ( oriRatio.get(i).getTier() > oriLastTier ) oriLastTier = oriRatio.get(i).getTier();
			}
			for(int i=0;i<mediaSetting.size();i++) {
				int tier = Integer.valueOf(((Vector)mediaSetting.get(i)).get(7).toString());
				if ( tier > lastTier ) lastTier = tier;
			}
			for(int i=0;i<mediaSetting.size();i++) {
				int tier = Integer.valueOf(((Vector)mediaSetting.get(i)).get(7).toString());
				initTierPrioritys.put(tier,new dataServiceCode.TierValueEntry(tier,tier+1));
				if ( tier == lastTier ) {
					initTierRatios.put(tier,new dataServiceCode.TierValueEntry(tier,0));
				} else {
					if (oriTierRatios.get(tier) != null && !isCreate && !( tier == oriLastTier && ((dataServiceCode.TierValueEntry)oriTierRatios.get(tier)).getValue() == 0 )) {
						initTierRatios.put(tier,oriTierRatios.get(tier));
					} else {
						initTierRatios.put(tier,new dataServiceCode.TierValueEntry(tier,10));
					}
				}
			}
			
			try {
				// Removed tiers leave the VV settings first; a failure marks -1 and the rest goes
				// on.
				if ( removeVVTierbySAS(pool, tierToRemList) < 0 ) {
					rc = -1;
				}
								
				// With only removals queued, priority and ratio are written before the groups,
				// including the ratio used for migration.
				if ( tiersToModOrAdd == 0 && tierToDoList.size() > 0 ) {
	            	// setTierPriority 
	            	if ( initTierPrioritys.size() != 0 ) {
	            		Tool.printDebugMsg("setTierPriority "+initTierPrioritys.values());
	            		pool.setTierPriority(new ArrayList(initTierPrioritys.values()));
	            	}
		            
		            // setReserveRatio 
	            	if ( initTierPrioritys.size() != 0 ) {
	            		Tool.printDebugMsg("setReserveRatio "+initTierRatios.values());
	            		pool.setReserveRatio(new ArrayList(initTierRatios.values()));
		            	pool.setReserveRatioForMigrate(new ArrayList(initTierRatios.values()));
	            	}
				}

				ArrayList priList=null, ratioList=null;
				for(int i=0;i<tierToDoList.size();i++) {

					int tier = Integer.valueOf(tierToDoList.get(i));
					ArrayList melist = tierMembers[tier];
					if ( melist != null ) {
						tierGroupLists = new ArrayList<dataServiceCode.TierMEListEntry>();
						tierGroupLists.add(new dataServiceCode.TierMEListEntry(tier,melist));
						// setTierMediaExtentGroup
						Tool.printDebugMsg("setTierMediaExtentGroup "+tierGroupLists);
						// Each queued tier's group is written with its full member list, even an
						// empty one for a removed tier.
						pool.setTierMediaExtentGroup(tierGroupLists,create);
						
						// Devices that migrate one extent at a time wait for this tier's extents
						// before the next tier is written.
						if ( melist.size() > 0 && !dev.supportMultipleMEmigration() ) {
							Tool.printDebugMsg("meList of tier "+tier+" : "+melist);
							ArrayList pollingThreads = new ArrayList();
							for ( Iterator iMe = melist.iterator(); iMe.hasNext(); ) {
								SASMediaExtent realSASMediaExtent = (SASMediaExtent)iMe.next();
								try {
									PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
									pollingThread.start();
									pollingThreads.add(pollingThread);
								} catch (Exception e) {
									Tool.printDebugMsg("PollingSASMeThread exception ", e);
								}
							}
							Tool.printDebugMsg("pollingThreads.size "+pollingThreads.size());
							if (pollingThreads.size() == 0)
								throw new Exception("no polling thread started");
							// wait until a polling thread is available
							while(pollingThreads.size() == 0) {
								try {
									Thread.sleep(5);
								} catch (Exception e) {}
							}
							try {
								for ( Iterator iThread = pollingThreads.iterator(); iThread.hasNext(); ) {								
									PollingSASMeTierdMigrateThread poolingthread = (PollingSASMeTierdMigrateThread)iThread.next();
									do {
										try {
											Thread.sleep(1000);
										} catch (Exception e) {}
									} while ( poolingthread.isInProgress() );
								}
							} catch (Exception e ) {
								// ignored, polling ends here
							} finally {
								Tool.printDebugMsg("End of polling SASMediaExtent ");
							}
						}
					}
					// On such devices the extents leaving tiers are also waited on after each
					// queued tier.
					if ( !dev.supportMultipleMEmigration() ) pollingSASME(meListToPoll);
					// Queued tiers list added and modified ones first, so this is the last of
					// them; priority and ratio are written then.
					if ( i == tiersToModOrAdd - 1 ) {
						if (initTierPrioritys.size() != 0 ) priList = new ArrayList(initTierPrioritys.values());
						if (initTierPrioritys.size() != 0 ) ratioList = new ArrayList(initTierRatios.values());
						
						if ( priList != null ) {
		            		Tool.printDebugMsg("setTierPriority "+priList);
		            		pool.setTierPriority(priList);
		            	}
		            
						if ( ratioList != null ) {
							Tool.printDebugMsg("setReserveRatio "+ratioList);
		            		pool.setReserveRatio(ratioList);
			            }
					}
				}
				// Devices that migrate several extents at once wait for the leaving extents only
				// once, after every group is written.
				if ( dev.supportMultipleMEmigration() ) pollingSASME(meListToPoll);
				// New tiers are added to VV settings last, once their groups exist.
				if ( addVVTierbySAS(pool, tierToAddList) < 0 ) {
					rc = -1;
				}
		      
			} catch (Exception e) {
				rc = -1;
				Tool.printDebugMsg("set data tier failed ", e);
			}
			try {
                // Reloads the pool attributes so later reads see the new layout, whether or not
                // the update failed.
                pool.initAttribute();    
            } catch(Exception e) {
                Tool.printDebugMsg("pool initAttribute exception ", e);
            }
		}
	    return rc;
	}



	
	/**
	 * Add the tiering setting for virtual volume. It contains the priority to allocate capacity to tier and the maximum belong capacity of Tier on Virtual Volume.
	 * @param sas the thin pool object.
	 * @param tiersToAdd the Tier which is own SASMediaExtent and need be added. 
	 * @return 0 on success, -1 if any virtual volume failed.
	 */
	public int addVVTierbySAS( SAS sas , ArrayList<Integer> tiersToAdd){
		int ret=0;
		// Nothing to add leaves every VV unchanged.
		if( tiersToAdd.size()==0 ) return ret;
		ArrayList batList = sas.getBelongVirtualVol();
		Iterator iBAT = batList.iterator();
		BAT vv = null;
		BAS bas = null;
		while( iBAT.hasNext() ){
			vv = ( BAT )iBAT.next();
			bas = vv.getOwnBAS();
			// Each VV's BAS is refreshed first, so the lists copied below are current.
			try{
				// update tiering attribute
				bas.updateAllTieringAttribute();
				// create new tiering attribute members for add tier in VV
				ArrayList<TierValueEntry> localPriority =  new ArrayList<TierValueEntry>();
				ArrayList<TierValueEntry> maxRatio =  new ArrayList<TierValueEntry>();
				localPriority.addAll( bas.getTierPriority() );
				maxRatio.addAll( bas.getTierMaximumOccupiedSpace() );
				
				
				// A tier not yet in the VV's priority list is added with priority 255 minus the
				// tier, e.g. 253 for tier 2; tiers already listed keep their values.
				for(int k = 0 ; k<tiersToAdd.size();k++){
					int tier= tiersToAdd.get( k );
					boolean existTier = false;
					for(int i = 0 ; i <localPriority.size() ;i++){ 	
						if( localPriority.get( i ).getTier()==tier ) existTier=true;
					}
					if( !existTier){ 	
						TierValueEntry entry = new TierValueEntry( tier , 255 - tier );
						localPriority.add( entry );
					}
				}
				Tool.printDebugMsg("vv setTierPriority "+localPriority );
				if( ! bas.setTierPriority( localPriority) )Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierPriority failed" );
				
				// A new tier gets a maximum occupied space of 100; tiers already listed keep
				// theirs.
				for( int k = 0 ; k<tiersToAdd.size();k++){
					int tier= tiersToAdd.get( k );
					boolean existTier = false;
					for( int i = 0 ; i <maxRatio.size() ;i++){
						if( maxRatio.get( i ).getTier()==tier ) existTier=true;
					}
					if( !existTier ){
						maxRatio.add(   new TierValueEntry( tier , 100 ) );
					}
				}
				Tool.printDebugMsg("setTierMaximumOccupiedSpace "+vv.getBATIdString()+", "+maxRatio);
				if( !  bas.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				
				// set tiering attribute for VV snapshot
				DataServiceDatabase dataServDB = new DataServiceDatabase (  );
				// The reversed priority comes from the BAS's optimal distribution and the pool's
				// tier priority; it is given to the snapshot BAS and the async BASes, while the
				// shared containers get the local priority.
				dataServDB.setOptTierRatioList( bas.getTierOptimalDistribution() , sas.getTierPriority()  );
				ArrayList<TierValueEntry> reservePriority = dataServDB.getReverseTierLocalPriority();
				// Only the first BAS the VV belongs to is treated as the snapshot BAS.
				ArrayList belongBAS = vv.getBelongBASs(); // for take snapshot
				BAS basForVSnapshot = null;
				if( belongBAS.size()>0 ){
					basForVSnapshot = ( BAS)belongBAS.get( 0 );
					if( basForVSnapshot!=null ){
						Tool.printDebugMsg("vv set reverse TierPriority "+reservePriority);
						if( ! basForVSnapshot.setTierPriority( reservePriority) )Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierPriority failed" );
						if( !  basForVSnapshot.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					}
				}
				// set tiering attribute for local shared container
				BAT batForSC=null, rbatForSC=null;
				BAS basForSC=null,rbasForSC=null;
				// The local container is searched on every device, the remote one only on the VV's
				// own device.
				batForSC=getBATForContainer(vv); 
				if( batForSC!=null )basForSC=batForSC.getOwnBAS();
				if( basForSC!=null ){ 
					if( ! basForSC.setTierPriority( localPriority) )Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierPriority failed" );
					if( !  basForSC.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				// set tiering attribute for remote shared container
				rbatForSC=getRemoteBATForContainer( vv ); 
				if( rbatForSC!=null )rbasForSC=rbatForSC.getOwnBAS();
				if( rbasForSC!=null ){ 
					if( ! rbasForSC.setTierPriority( localPriority) )Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierPriority failed" );
					if( !  rbasForSC.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				
				// set tiering attribute for volume pair or take SI for current VV 
				BAS basForAsync=vv.getBelongBASForVolPairAsync();
				// Pair and take-snapshot BASes get the reversed priority like the snapshot BAS.
				BAS basForAsyncSI=vv.getBelongBASForAsyncTakeSI();
				
				if( basForAsync!=null ){
					if( ! basForAsync.setTierPriority( reservePriority) )Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsync.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				if( basForAsyncSI!=null ){ 
					if( ! basForAsyncSI.setTierPriority( reservePriority) )Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsyncSI.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				
				
			}catch (Exception ex){
				// One VV's failure sets -1, and the loop goes on with the next VV.
				ret=-1;
				Tool.printDebugMsg("addVVTierbySAS ",ex);
			}

		}

		return ret;
		
	}
	
	/**
	 * Get the progress of tiered migrate and wait it complete.
	 * @param meListToPoll the SASMediaExtent object list.
	 */
	public void pollingSASME(ArrayList<SASMediaExtent> meListToPoll){
		// An empty list returns at once; duplicate uids get only one thread.
		if( meListToPoll.size()==0 ) return;
		Tool.printDebugMsg("meListToPoll "+meListToPoll);
		ArrayList< Long > PollThrdMEIDlist = new ArrayList< Long >(); // mark the SASME which is running in thread
		// start threads to migrate the media extents and wait them complete.
		ArrayList pollingThreads = new ArrayList();
		Iterator iMe = meListToPoll.iterator();
		SASMediaExtent realSASMediaExtent ;
		while( iMe.hasNext() ) {
			realSASMediaExtent = (SASMediaExtent)iMe.next();
			if( PollThrdMEIDlist.contains( realSASMediaExtent.getMediaExtentUid() )) continue; // filter duplicate SASME
			PollThrdMEIDlist.add( realSASMediaExtent.getMediaExtentUid() ); // mark which SASME is running in thread.
			try {
				PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread ( realSASMediaExtent  , 60);
				pollingThread.start();
				pollingThreads.add(pollingThread);
			} catch (Exception ex){
				Tool.printDebugMsg("PollingSASMeThread exception ",ex);
			}
		}
		// wait all thread complete.
		Tool.printDebugMsg("pollingThreads.size "+pollingThreads.size());
		// The loop waits on the threads once and then breaks; it only repeats when the list is
		// empty, which returns.
		while( true ){
			if( pollingThreads.size() ==0 ){
				return;
			}
			try{
				Iterator p = pollingThreads.iterator();
				PollingSASMeTierdMigrateThread thread = null;
				while( p.hasNext( ) ){
					thread = (PollingSASMeTierdMigrateThread)p.next();
					while(true){
						// The state is read before the one-second sleep, so the wait ends about a
						// second after the thread reports done.
						boolean inProgress = thread.isInProgress() ;
						try {Thread.sleep(1000);}catch(Exception ex){}
						if( inProgress==false ) {
							break;
						}
					}
				}
				break;
			}catch (Exception ex){
				break;
			} finally{
				Tool.printDebugMsg("End of polling SASMediaExtent ");
			}
		}
	}
	
	/**
	 * Remove the tiering setting for virtual volume. It contains the priority to allocate capacity to tier and the maximum belong capacity of Tier on Virtual Volume.
	 * @param sas the thin pool object.
	 * @param tiersToRem the Tier which is own SASMediaExtent and need be removed. 
	 * @return 0 on success, -1 if any virtual volume failed.
	 */
	public int removeVVTierbySAS( SAS sas , ArrayList<Integer> tiersToRem ){
		int ret=0;
		if( tiersToRem.size()==0 ) return ret;
		ArrayList batList = sas.getBelongVirtualVol();
		Iterator iBAT = batList.iterator();
		BAT vv = null;
		BAS bas = null;
		while( iBAT.hasNext() ){
			vv = ( BAT )iBAT.next();
			Tool.printDebugMsg("removeVVTierbySAS, VV "+vv.getBATIdString() );
			bas = vv.getOwnBAS();
			try{
				// update tiering attribute
				bas.updateAllTieringAttribute();
				
				// read current tiering attribute members of VV
				ArrayList<TierValueEntry> vvTierOptLists =  bas.getTierOptimalDistribution();
				// The three lists are read after the refresh; entries for removed tiers are
				// filtered out below and the rest written back.
				ArrayList<TierValueEntry> vvTierPriorLists =  bas.getTierPriority();
				ArrayList<TierValueEntry> vvTierMaxRatLists = bas.getTierMaximumOccupiedSpace();
				
				// reverse priority used for VV snapshot and async volumes
				DataServiceDatabase dataServDB = new DataServiceDatabase (  );
				// The reversed priority is derived before filtering, from the VV's current optimal
				// distribution and the pool's tier priority.
				dataServDB.setOptTierRatioList( vvTierOptLists , sas.getTierPriority()  );
				ArrayList<TierValueEntry> reservePriority = dataServDB.getReverseTierLocalPriority();
				
				ArrayList<TierValueEntry> localPriority = new ArrayList<TierValueEntry>( );  
				// Keeps the entries whose tier is not being removed; example: priorities for tiers
				// 0, 1, 2 with tier 1 removed leave tiers 0 and 2.
				for(int i = 0 ;i < vvTierPriorLists.size() ;i++){
					if( !tiersToRem.contains( vvTierPriorLists.get( i ).getTier() ) ) localPriority.add( vvTierPriorLists.get( i ) );
				}
				ArrayList< TierValueEntry> seReservePriority = new ArrayList<TierValueEntry>( );  
				for(int i = 0 ;i < reservePriority.size() ;i++){
					if( !tiersToRem.contains( reservePriority.get( i ).getTier() ) ) seReservePriority.add( reservePriority.get( i ) );
				}
				ArrayList<TierValueEntry> optRatio = new ArrayList<TierValueEntry>( ); 
				for(int i = 0 ;i < vvTierOptLists.size() ;i++){
					if( !tiersToRem.contains( vvTierOptLists.get( i ).getTier() ) ) optRatio.add( vvTierOptLists.get( i ) );
				}
				ArrayList<TierValueEntry> maxRatio = new ArrayList<TierValueEntry>( ); 
				for(int i = 0 ;i < vvTierMaxRatLists.size() ;i++){
					if( !tiersToRem.contains( vvTierMaxRatLists.get( i ).getTier() ) ) maxRatio.add( vvTierMaxRatLists.get( i ) );
				}
				Tool.printDebugMsg("removeVVTierbySAS, vv setTierPriority "+localPriority );
				if( ! bas.setTierPriority( localPriority) ) Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierPriority failed" );
				Tool.printDebugMsg("setTierMaximumOccupiedSpace "+vv.getBATIdString()+", "+maxRatio );
				if( !  bas.setTierMaximumOccupiedSpace(  maxRatio )  ) Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				Tool.printDebugMsg("setTierOptimal "+vv.getBATIdString()+", "+optRatio);
				if( !  bas.setTierOptimalDistribution( optRatio)  ) Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierOptimalDistribution failed");
				// The migrate distribution is cleared so no pending migration target still names a
				// removed tier.
				if( !  bas.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("BAS:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				
				// Only the first BAS the VV belongs to is treated as the snapshot BAS.
				ArrayList belongBAS = vv.getBelongBASs(); // for take snapshot
				Tool.printDebugMsg("removeVVTierbySAS, belongBAS "+belongBAS );
				BAS basForVSnapshot = null;
				if( belongBAS.size()>0 ){
					basForVSnapshot = ( BAS)belongBAS.get( 0 );
					if( basForVSnapshot!=null ){
						Tool.printDebugMsg("vv set reverse TierPriority "+seReservePriority);
						if( ! basForVSnapshot.setTierPriority( seReservePriority) ) Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierPriority failed" );
						if( !  basForVSnapshot.setTierMaximumOccupiedSpace( maxRatio )  ) Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierMaximumOccupiedSpace failed");
						if( !  basForVSnapshot.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
					}
				}
								
				// set tiering attribute for local shared container
				BAT batForSC=null, rbatForSC=null;
				BAS basForSC=null,rbasForSC=null;
				// The local container is searched on every device, the remote one only on the VV's
				// own device.
				batForSC=getBATForContainer(vv); 
				
				if( batForSC!=null )basForSC=batForSC.getOwnBAS();
				if( basForSC!=null ){
					if( ! basForSC.setTierPriority( localPriority) ) Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierPriority failed" );
					if( !  basForSC.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  basForSC.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				// set tiering attribute for remote shared container
				rbatForSC=getRemoteBATForContainer( vv ); 
				if( rbatForSC!=null )rbasForSC=rbatForSC.getOwnBAS();
				if( rbasForSC!=null ){ 
					if( ! rbasForSC.setTierPriority( localPriority) ) Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierPriority failed" );
					if( !  rbasForSC.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  rbasForSC.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				
				// set tiering attribute for volume pair or take SI for current VV 
				BAS basForAsync=vv.getBelongBASForVolPairAsync();
				// Pair and take-snapshot BASes get the filtered reversed priority like the
				// snapshot BAS.
				BAS basForAsyncSI=vv.getBelongBASForAsyncTakeSI();
				if( basForAsync!=null ){
					if( ! basForAsync.setTierPriority( seReservePriority) ) Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsync.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  basForAsync.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				if( basForAsyncSI!=null ){ 
					if( ! basForAsyncSI.setTierPriority( seReservePriority) ) Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsyncSI.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  basForAsyncSI.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				
			}catch (Exception ex){
				// One VV's failure sets -1, and the loop goes on with the next VV.
				ret=-1;
				Tool.printDebugMsg("removeVVTierbySAS ",ex);	
			}

		}
	
		return ret;
		
	}
	
	/**
	 * Get the BAT object on the device of "vv" whose source BAS is the own BAS of "vv".<br>
	 * @param vv which need find it's container.
	 * @return the BAT object, or null if none is found.
	 */
	public BAT getRemoteBATForContainer( BAT vv ){
		// Returns null at once when the VV has no owner BAS.
		BAT targetVV=vv,bat=null;
		BAS ownBAS=targetVV.getOwnBAS();
		ArrayList batList = new ArrayList(  vv.device.dataManager.getEIObjects(23) ); // BAT, obj type 23
		if( ownBAS!=null ){
			Iterator i = batList.iterator();
			while( i.hasNext() ) {
				bat = (BAT)i.next();
				// A BAT matches when its source-BAS attribute equals the VV's owner BAS id string;
				// only the VV's own device is searched.
				if( bat.getSrcBASForVVAttribute().equals( ownBAS.getBASIdString())   ) return bat;
			}
		}
		return null;
		
	}
	
	/**
	 * Search all devices for the container BAT created for "vv".<br>
	 * @param vv which need find it's container.
	 * @return the BAT object, or null if none is found.
	 */
	public BAT getBATForContainer(BAT vv){
		// Devices are searched in devList order; the first container found is returned.
		Iterator iterator = devList.iterator();
		Device dev = null;
		BAT batForSC = null;
		while (  iterator.hasNext() ){
			dev= ( Device) iterator.next() ;
			batForSC = getBATForContainer(dev, vv );
			if( batForSC != null ) return batForSC;
		}
		return null;
	}
	
	/**
	 * Get the container BAT created for the virtual volume on the device.<br>
	 * @param device which storage the container.
	 * @param targetVV which want to find it's container on the device.
	 * @return the BAT object, or null if none is found.
	 */
	public BAT getBATForContainer(Device device,BAT targetVV){
		ArrayList belongBAT = null;
		BAT batForSC = null;
		BAS basForSC = null;
		ArrayList basList = new ArrayList(  device.dataManager.getEIObjects(22) ); // BAS, obj type 22
		Iterator i = basList.iterator();
		while( i.hasNext() ) {
			basForSC = (BAS)i.next();
			// Matches the BAS whose VV-for-create-SAS attribute equals the VV's id string and
			// returns its first BAT; a matching BAS with no BATs is passed over.
			if( basForSC.getVVForCreateSASAttribute().equals( targetVV.getBATIdString())  ) {
				belongBAT = basForSC.getBelongBAT();
				if( belongBAT.size()!=0 ) {
					batForSC = (BAT)belongBAT.get( 0);
					return batForSC;
				}
			}
		}
		return batForSC;
	}
	
	/**
	 * Get SASMediaExtent object by the identifier.
	 * @param sasMeUid SASMediaExtent m_uid
	 * @return SASMediaExtent object.
	 */
	public SASMediaExtent getSASMe(long sasMeUid){
		// Returns the first device's extent with this uid in devList order, or null.
		Iterator iterator = devList.iterator();
		SASMediaExtent me = null;
		Device dev = null;
		while( iterator.hasNext() ) {
			dev= ( Device)iterator.next() ;
			if( (me=dev.getSASMeObject( sasMeUid ))!=null )break;
		}
		return me; 
	}

    /**
     * Quick pool creation. Builds disk groups for enclosures without an LD blueprint, creates the
     * first LD from the first group or the master unit's blueprint, assigns it, creates the pool
     * on it, puts the first extent in a tier group when tiering, then expands the pool with the
     * other groups and custom units. Without tiering it also sets thresholds and creates and maps
     * VVs. Returns 0, -1 when pool creation failed, -2 or -3 for EIException or AgentException;
     * other failures throw DSCmdException. A RAID code of 1 or less does nothing and returns 0.
     */
    public int executeQCreatePool(Vector localTierSetting, int raidLv, SAFTEUnit master, EncUnit masterEncUnit, LinkedHashMap<EncUnit, SAFTEUnit> encMap, String poolName, String comment, boolean distribution, ArrayList vvList, int ldCntOfNoJbodRaid, boolean hasEncSpare, int maxSizeIndex, boolean isSupportTiering, final PoolDatabase poolDatabase, boolean sed, boolean isEnableInSysLB, ArrayList<ThresholdParam> thresParams, boolean needSetThres, final JobProgress progress) throws DSCmdException, VMHostMapException {

        int rc = 0;
        final JobProgress prg = progress;
        try {
            Device device = master.device;
            int defaultIdx = 0;

            LogicalDrive ld;
            // RAID codes 0 and 1 skip every step below.
            if (raidLv > 1) {
                try {
                    // The device must have a stripe value list for this RAID code at index raidLv
                    // - 2; a missing entry fails the create with the stripe-index key.
                    ValidValueList valueList = device.getLogicalDriveStripeValueList()[raidLv - 2];
                } catch (Exception e1) {
                    e1.printStackTrace();
                    rc = -1;
                    throw new DSCmdException("createPool_msg_setPoolGetSripeIdxFailed");
                }
                ArrayList<SAFTEUnit> saftes = new ArrayList<>();
                // Without a blueprint, the master unit joins the auto-grouped units and leaves
                // encMap, so it is not built twice.
                if (masterEncUnit.ldSetting == null) {
                    saftes.add(master);
                    encMap.remove(masterEncUnit);
                }
                ArrayList<EncUnit> remEncList = new ArrayList<>();
                // Units without a blueprint are collected first and removed afterwards, because
                // removing while iterating the keySet would throw ConcurrentModificationException.
                for (EncUnit obj : encMap.keySet()) {
                    if (obj.ldSetting == null) {
                        saftes.add(encMap.get(obj));
                        remEncList.add(obj);
                    }
                }
                for (int remIdx = 0; remIdx < remEncList.size(); remIdx++) {
                    encMap.remove(remEncList.get(remIdx));
                }
                // Units left in encMap with their own blueprint become custom LDs, built by the
                // expand step.
                HashMap<EncUnit, SAFTEUnit> customMap = getCustomEncUnits(encMap, false);
                // Entry 0 is the enclosure-spare list; the remaining entries are one LD's member
                // disks each.
                Vector<ArrayList<Disk>> cases = getDiskGroupBySafteUnits(raidLv, saftes, 2, hasEncSpare, 3);

                // The spare list is set up and dropped only when member groups follow it.
                if (cases.size() > 1) {
                    ArrayList<Disk> mem = cases.get(0);
                    for (int i = 0; i < mem.size(); i++) {
                        try {
                            mem.get(i).setEnclosureSpare();
                        } catch (Exception ex) {
                            Tool.printDebugMsg("Disk setEnclosureSpare() exception", ex);
                            throw new DSCmdException("createPool_msg_expQSetEncSpareFailed");
                        }
                    }
                    cases.remove(0);
                }
                // Two steps per LD still to build, one fewer when the first LD comes from the
                // groups, one more for a blueprint LD, plus two per VV and one per VV to map.
                // Example: 3 groups, no custom unit, 2 VVs with one mapped: 6 - 1 + 4 + 1 = 10.
                int stepCnt = (cases.size() + customMap.size()) * 2;
                LdBlueprint ldSetting = masterEncUnit.ldSetting;
                if (ldSetting == null) {
                    stepCnt--;
                } else {
                    stepCnt++;
                }
                if ((vvList != null) && (vvList.size() > 0)) {
                    stepCnt = stepCnt + vvList.size() * 2;
                    for (int vvCnt = 0; vvCnt < vvList.size(); vvCnt++) {
                        Vector v = (Vector) vvList.get(vvCnt);
                        if (Boolean.parseBoolean(v.get(3).toString())) {
                            stepCnt++;
                        }
                    }
                }

                updateProg(prg.initItemCount(stepCnt, 10, 90));
                updateProg(prg.setJobKey("job_createPoolElement"));
                ld = null;
                // createLd failures are printed and leave ld null, which fails with the create-LD
                // key below. The first group is consumed either way.
                if (ldSetting == null) {
                    try {
                        ld = QuickFunc.createLd(device, raidLv, defaultIdx, cases.get(0), 0, false, 0, sed);
                    } catch (DSCmdException e) {
                        e.printStackTrace();
                    }
                    cases.remove(0);
                } else {
                    // Blueprint disks are chosen by channel and SCSI id; spares either become
                    // enclosure spares or join the LD as local spares.
                    ArrayList<Disk> mem = getLdSettingDisks(ldSetting.dskChl, ldSetting.dskId, master);
                    ArrayList<Disk> spare = getLdSettingDisks(ldSetting.spareChl, ldSetting.spareId, master);
                    if (ldSetting.encSpare) {
                        for (int i = 0; i < spare.size(); i++) {
                            try {
                                spare.get(i).setEnclosureSpare();
                            } catch (Exception ex) {
                                Tool.printDebugMsg("Disk setEnclosureSpare() exception", ex);
                                rc = -1;
                                throw new DSCmdException("createPool_msg_expQSetEncSpareFailed");
                            }
                        }
                    } else if (ldSetting.spareDiskCnt != 0) {
                        mem.addAll(spare);
                    }
                    try {
                        // An assigned controller of -1 means none was chosen, so controller 0 is
                        // used.
                        ld = QuickFunc.createLd(device, ldSetting.raidLv, defaultIdx, mem, (ldSetting.assignCtlr == -1 ? 0 : ldSetting.assignCtlr), false,
                                (ldSetting.encSpare ? 0 : spare.size()), ldSetting.sed);
                    } catch (DSCmdException e) {
                        e.printStackTrace();
                    }
                }
                if (ld == null) {
                    rc = -1;
                    throw new DSCmdException("createPool_msg_expQCreateLdFailed");
                } else {

                    updateProg(prg.setJobKey("job_setPoolElement"));
                    // The first LD is recorded before it is assigned, so cleanup can delete it if
                    // anything later fails.
                    poolDatabase.setVVs(0l);
                    poolDatabase.setPool(null);
                    poolDatabase.setLds(0);
                    poolDatabase.setLds(ld.getLogicalDriveID());
                    // The first LD is always named Pool Element 1; later ones are numbered from
                    // the pool's element count.
                    ld.setLogicalDriveName("Pool Element 1");
                    Object ret = null;
                    try {
                        // A null result means the assignment failed; that is reported with the
                        // assign-LD key and code -2.
                        ret = QuickFunc.assignLdToRemote(device, ld.device, ld);
                        if (ret == null) {
                            poolDatabase.setLds(ld.getLogicalDriveID());
                            rc = -2;
                            throw new DSCmdException("createPool_msg_expQAssignLdFailed");
                        }
                    } catch (Exception e) {
                        Tool.printDebugMsg("assignLdToRemote() exception", e);
                        rc = -2;
                        throw new DSCmdException("createPool_msg_expQAssignLdFailed");
                    }
                    updateProg(prg.setJobKey("job_createPool"));
                    // A failed pool returns -1; the LD stays recorded for the caller's cleanup.
                    SAS pool = createPool(device, ld, maxSizeIndex, poolName, comment, distribution, prg);
                    if (pool == null) {
                        rc = -1;
                        poolDatabase.setLds(ld.getLogicalDriveID());
                        return rc;
                    }

                    // A refresh failure is ignored; the extent list may then be the cached one.
                    try {
                        // refresh the media extents of the new pool
                        pool.device.refreshMediaExtents(pool.getSASUid());

                    } catch (Exception e) {
                    }

                    Tool.printDebugMsg("POOL " + pool.getSASIdString() + ",pool.getBelongMediaExtent() " + pool.getBelongMediaExtent());
                    poolDatabase.setPool(pool);
                    // Only the first non-null extent of the new pool goes into a tier group here,
                    // because the pool has just one element yet.
                    if (isSupportTiering) {
                        ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
                        // An empty list triggers a refresh of every extent on the device before
                        // trying again.
                        if (meList.size() == 0) {
                            try {
                                pool.device.refreshAllMediaExtents();
                            } catch (Exception ex) {
                                Tool.printDebugMsg(pool + " refreahAllMediaExtents exception ");
                            }
                            meList = pool.getBelongMediaExtent();
                        }
                        ArrayList<SASMediaExtent> tierMembers = new ArrayList<SASMediaExtent>();
                        int tier = 0;
                        // only the first existing media extent is put into the tier group
                        for (int i = 0; i < meList.size(); i++) {
                            SASMediaExtent me = meList.get(i);
                            if (me == null) {
                                continue;
                            }
                            int t = 0;
                            // Disks are reloaded so the extent's LD and enclosure unit are found.
                            me.device.initAllDisks();
                            SAFTEUnit unit = me.getLD(devList).getSAFTEUnit();
                            for (int j = 0; j < localTierSetting.size(); j++) {
                                // The tier setting row matches when column 2, read as hex, equals
                                // the unit's device id, and column 3 equals the enclosure id, with
                                // n/a standing for the RAID unit (-1). Its column 7 gives the
                                // tier; no match leaves tier 0.
                                int currDevID = Integer.parseInt(((Vector) localTierSetting.get(j)).get(2).toString(), 16);
                                String currJbodStr = ((Vector) localTierSetting.get(j)).get(3).toString().toLowerCase();
                                int currJbodIdx = currJbodStr.equals("n/a") ? -1 : Integer.parseInt(currJbodStr);
                                if (currDevID == unit.device.deviceID) {
                                    int jbodIdx = -1;
                                    if (unit.device.isRaidSafteUnit(unit)) {
                                        jbodIdx = -1;
                                    } else {
                                        jbodIdx = unit.enclosureID;
                                    }
                                    if (currJbodIdx == jbodIdx) {
                                        t = Integer.valueOf(((Vector) localTierSetting.get(j)).get(7).toString());
                                        break;
                                    }
                                }
                            }
                            tierMembers.add(me);
                            tier = t;
                            break;
                        }
                        Tool.printDebugMsg("tierMembers " + tierMembers);
                        ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
                        tierLists.add(new dataServiceCode.TierMEListEntry(tier, tierMembers));
                        if (tierLists.size() > 0) {
                            Tool.printDebugMsg("Enabled of tier function, tierLists: " + tierLists);
                            // The one-argument form is used here, unlike the two-argument calls
                            // elsewhere.
                            pool.setTierMediaExtentGroup(tierLists);

                            ArrayList<PollingSASMeTierdMigrateThread> pollingThreads = new ArrayList<PollingSASMeTierdMigrateThread>();
                            SASMediaExtent realSASMediaExtent = tierMembers.get(0);
                            try {
                                // Polls the first extent every 5 s until its migration ends.
                                PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 5);
                                pollingThread.start();
                                pollingThreads.add(pollingThread);
                            } catch (Exception ex) {
                                Tool.printDebugMsg("PollingSASMeThread exception ", ex);
                            }
                            Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
                            // A thread that could not start fails the tier setup.
                            if (pollingThreads.size() == 0) {
                                throw new DSCmdException("createPool_msg_setTieredMigrationFailed");
                            }

                            // The loop ends only after a polling thread is added. An empty list
                            // fails the create before the loop is reached.
                            while (true) {
                                if (pollingThreads.size() != 0) {
                                    try {
                                        for (PollingSASMeTierdMigrateThread thread : pollingThreads) {
                                            do {
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (Exception e) {
                                                    // Ignore this
                                                }
                                            } while (thread.isInProgress());
                                        }
                                    } catch (Exception e) {
                                        // polling ends on any failure
                                    } finally {
                                        Tool.printDebugMsg("End of polling SASMediaExtent ");
                                    }

                                    ArrayList<dataServiceCode.TierValueEntry> tierValueLists = new ArrayList<dataServiceCode.TierValueEntry>();
                                    ArrayList<dataServiceCode.TierValueEntry> tierRatioLists = new ArrayList<dataServiceCode.TierValueEntry>();
                                    // With a single tier entry, priority is tier + 1 and the
                                    // reserve ratio 0, as that tier is also the last one.
                                    int lastTier = -1;

                                    for (dataServiceCode.TierMEListEntry tEntry : tierLists) {
                                        if (tEntry.getTier() > lastTier) {
                                            lastTier = tEntry.getTier();
                                        }
                                    }
                                    for (dataServiceCode.TierMEListEntry tEntry : tierLists) {
                                        tierValueLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), tEntry.getTier() + 1));
                                        if (lastTier == tEntry.getTier()) {
                                            tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 0));
                                        } else {
                                            tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 10));
                                        }
                                    }

                                    pool.setTierPriority(tierValueLists);
                                    pool.setReserveRatio(tierRatioLists);
                                    break;
                                }
                                try {
                                    Thread.sleep(5);
                                } catch (Exception e) {
                                    // Ignore this
                                }
                            }
                        }

                    }

                    // The first LD's progress item completes here, before the remaining groups are
                    // added.
                    updateProg(prg.completeItem());
                    updateProg(prg.setJobKey("job_expandPool"));

                    // The spare list was already handled above, so the expand step is told not to
                    // treat group 0 as spares.
                    executeQExpandPool(pool, raidLv, cases, ldCntOfNoJbodRaid, false, customMap, poolDatabase, sed, -1L, prg, true);
                    // With tiering the caller sets thresholds, tier ratios and VVs itself, so the
                    // method returns here.
                    if (isSupportTiering) {
                        return rc;
                    }
                    // Only non-tiering creation applies the user's thresholds here.
                    if (needSetThres) {
                        for (int i = 0; i < thresParams.size(); i++) {
                            QuickFunc.setSASThreshold(pool, thresParams.get(i).getThresholdOperationType(), thresParams.get(i).getRowIdx(), thresParams.get(i).getpercent(), thresParams.get(i).getPolicyCode());
                        }
                    }
                    // A VV that was not created gives -4; mapping problems raise a
                    // VMHostMapException.
                    if ((vvList != null) && (vvList.size() > 0)) {
                        if (!executeQCreateVVThenMap(device, pool, vvList, isSupportTiering, null, poolDatabase, isEnableInSysLB, prg)) {
                            rc = -4;
                        }
                    }
                }
            }
        } catch (EIException ee) {
            ee.printStackTrace();
            rc = -2;
        } catch (AgentException ee) {
            ee.printStackTrace();
            rc = -3;
        } catch (VMHostMapException e) {
            // A mapping exception with an empty message is ignored; one with a message goes to the
            // caller.
            if (e.getMessage().length() > 0) {
                throw e;
            }
        }
        return rc;
    }


    /**
     * Creates each VV described in vvList and maps those whose index 3 flag is true to host LUN
     * sets from QuickFunc.getMapSet. The first VV that fails to be created returns false. Mapping
     * problems are collected in one VMHostMapException, thrown at the end when it has a message.
     */
    public boolean executeQCreateVVThenMap(Device device, SAS pool, ArrayList vvList, boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatioList, final PoolDatabase poolDatabase, boolean isEnableInSysLB, final JobProgress progress) throws AgentException, EIException, VMHostMapException, DSCmdException {
        final JobProgress prg = progress;
        // The channel data is loaded before the channels are read below.
        device.getHostChannel();
        int vvMapCnt = 0;
        int currentMapCnt = 0;
        // Counts the VVs to map, so getMapSet returns that many map sets.
        for (int vvCnt = 0; vvCnt < vvList.size(); vvCnt++) {
            Vector v = (Vector) vvList.get(vvCnt);
            if (Boolean.parseBoolean(v.get(3).toString())) {
                vvMapCnt++;
            }
        }

        // type becomes the bit of the first of four channel priority flags set: 1, 2, 4 or 8; 0
        // when none is set or there are no channels.
        int type = 0;
        ArrayList channels = device.dataManager.getEIObjects(10);
        if (channels != null) {
            if (channels.size() > 0) {
                ArrayList chlPriority = device.getChlPrority(channels);
                if (chlPriority.get(0) != null && (Boolean) chlPriority.get(0)) {
                    type = 0x01;
                } else {
                    if (chlPriority.get(1) != null && (Boolean) chlPriority.get(1)) {
                        type = 0x02;
                    } else {
                        if (chlPriority.get(2) != null && (Boolean) chlPriority.get(2)) {
                            type = 0x04;
                        } else {
                            if (chlPriority.get(3) != null && (Boolean) chlPriority.get(3)) {
                                type = 0x08;
                            }
                        }
                    }
                }
            }
        }

        // With tiering, in-system LB is not passed to the map set lookup.
        ArrayList<Vector<MapEntry>> mapSet = QuickFunc.getMapSet(device, vvMapCnt, false, "0000000000000000", "0000000000000000", "", 0, true, 0, 0, type, (isSupportTiering) ? false : isEnableInSysLB);
        VMHostMapException except = new VMHostMapException();
        boolean doMap = false;
        updateProg(prg.setTotalStep(vvList.size()));
        for (int vvCnt = 0; vvCnt < vvList.size(); vvCnt++) {
            updateProg(prg.setJobKey("job_createVV"));
            updateProg(prg.setForward());
            Vector v = (Vector) vvList.get(vvCnt);
            BAT vv = executeQCreateVV(pool, device, v, isSupportTiering, optRatioList, isEnableInSysLB, prg);
            boolean hostLunMap = Boolean.parseBoolean(v.get(3).toString());
            if (vv != null) {
                if (hostLunMap) {
                    // Each VV to map takes the next map set; when the sets run out, the VV number
                    // is recorded as a mapping failure and its uid goes into poolDatabase.
                    if (mapSet.size() > currentMapCnt) {
                        doMap = true;
                        Vector<MapEntry> maps = mapSet.get(currentMapCnt++);
                        updateProg(prg.setJobKey("job_createMap"));
                        for (int mapsCnt = 0; mapsCnt < maps.size(); mapsCnt++) {
                            ArrayList<Integer> m = new ArrayList<Integer>();
                            MapEntry map = maps.get(mapsCnt);
                            m.add(map.channel);
                            m.add(map.scsiID);
                            m.add(map.lun);
                            // Devices with the new filter need the actual LUN as a fourth value,
                            // which mapVV checks by list size.
                            if (device.isSupportNewFilter) {
                                m.add(map.actualLun);
                            }
                            // A failed map records the VV number, channel and LUN, and the loop
                            // goes on.
                            if (!mapVV(vv, m)) {
                                except.putException(vvCnt + 1, map.channel, m.get(2));
                            }
                        }
                        updateProg(prg.completeItem());
                    } else {
                        except.putException(vvCnt + 1);
                        poolDatabase.setVVs(vv.getBATUid());
                    }
                }
            }
            // Reads m_param, so this needs an instance built with a PoolParam.
            if (vv != null && m_param.isTierEnabled()) {
                poolIDandVVID.add(String.valueOf(vv.getBATIdString()));
            }
            if (vv == null) {
                return false;
            }
        }
        updateProg(prg.setTotalStep(0));
        // Host LUNs are reloaded once after all mappings rather than after each one.
        if (doMap) {
            device.initAllHostLuns();
        }
        if (except.getMessage().length() > 0) {
            throw except;
        }
        return true;
    }

    /**
     * Adds a host LUN filter for the VV on its own device. m holds channel, id and LUN, plus the
     * actual LUN on devices with the new filter; a list of the wrong size returns false. Any
     * exception is logged and gives false.
     */
    public boolean mapVV(BAT vv, ArrayList<Integer> m) {
        Device device;
        int channel = -1;
        int id = -1, lun = -1, actLun = -1;
        try {
            device = vv.device;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (device.isSupportNewFilter) {
            if (m.size() == 4) {
                channel = m.get(0);
                id = m.get(1);
                lun = m.get(2);
                actLun = m.get(3);
            } else {
                return false;
            }
        } else if (m.size() == 3) {
            channel = m.get(0);
            id = m.get(1);
            lun = m.get(2);
        } else {
            return false;
        }


        String id_ = "0000000000000000";
        String id2_ = "0000000000000000";
        String id3_ = "";
        // For iSCSI channels the second id argument is replaced by "0".
        if (device.isLogicalChannelNumISCSI(channel)) {
            id2_ = "0";
        }
        try {

            if (device.isSupportNewFilter) {
                device.addSnapshotLunFilterNew(channel, id, lun, actLun, 0, 0, vv.getBATUid(), id_, id2_, id3_, 0);
            } else {
                device.addSnapshotLunFilter(channel, id, lun, 0, 0, vv.getBATUid(), id_, id2_, id3_, 0);
            }
            return true;
        } catch (Exception e) {
            if (!device.isSupportNewFilter) {
                Tool.printDebugMsg("device.addSnapshotLunFilterNew() exception, CHL:" + channel + " ID:" + id + " LUN:" + lun + " BAT:" + vv.getBATUid(), e);
            } else {
                Tool.printDebugMsg("device.addSnapshotLunFilterNew() exception, CHL:" + channel + " ID:" + id + " LUN:" + lun + " actLun:" + actLun + " BAT:" + vv.getBATUid(), e);
            }
        }
        return false;
    }


    /**
     * Parses one VV row and creates the VV in the pool through QuickFunc.createVVforOnboardLB.
     * DSCmdExceptions with status 1, 2, 4, 5, 6 or 7 are rethrown with a message key; other
     * exceptions are logged and the BAT built so far is returned, possibly null.
     */
    public BAT executeQCreateVV(SAS mediaExtent,Device dev,Vector vvInfo,boolean isSupportTiering,ArrayList<dataServiceCode.TierValueEntry> optRatioList,boolean applyToAll,JobProgress prg) throws AgentException, EIException, DSCmdException
    {       
        String name = (String)vvInfo.get(0);      
        String desc = "";        
        // Size is parsed as a double and truncated, so "10.9" gives 10.
        long size = (long)Double.parseDouble(vvInfo.get(1).toString());
        boolean thinProv = Boolean.parseBoolean(vvInfo.get(2).toString());
        boolean Lock = Boolean.parseBoolean(vvInfo.get(3).toString());
        boolean formate = Boolean.parseBoolean(vvInfo.get(4).toString());
        String ratio = "";
        // Without tiering the ratio stays empty, so optRatioList is used.
        if(isSupportTiering)
            ratio = vvInfo.get(5).toString();
        ArrayList<dataServiceCode.TierValueEntry> realRatio;
        boolean isAutoRatio=false;
        if(ratio.isEmpty())
            realRatio = optRatioList;
        else
        {
            // Any other string is parsed by getVVTierSettingFromTierString; All also selects the
            // auto ratio.
            realRatio = getVVTierSettingFromTierString(mediaExtent.getAllTierGroupCount(),ratio);
            if(ratio.equalsIgnoreCase("All"))
                isAutoRatio = true;
        }
        BAT bat=null;
        try
        {
            updateProg(prg.setJobKey("job_createVV"));
            // A thin VV passes 0 as its reserved size, a thick one its full size.
            bat = QuickFunc.createVVforOnboardLB(mediaExtent.device,mediaExtent.getSASUid(), size, thinProv?0:size, formate, name, isSupportTiering, realRatio, isAutoRatio, true, applyToAll,this,prg,true);
            if(thinProv)
            {
                // A thin VV makes sure its pool has thresholds, creating the default ones when it
                // has none.
                if(!QuickFunc.isOwnPoolWithThreshold(mediaExtent))
                {
                    boolean success = QuickFunc.createDefaultThreshold(mediaExtent);
                    if(!success)
                        throw new DSCmdException("Snapshot_CreateSI_Msg_createThresholdFail");
                }
            }
            updateProg(prg.completeItem());
            if(!desc.equals(""))
            {
                try
                {
                    Tool.printDebugMsg("set VV Description ");
                    updateProg(prg.setJobKey("job_setDescription"));
                    bat.setComment(desc);
                }
                catch(Exception ee)
                {
                    Tool.printDebugMsg("", ee);
                    throw new DSCmdException(((EIException)ee).opcode,7);
                }
            }
            
            // The pool's device is marked as needing its NVRAM stored after the VV was added.
            if(mediaExtent.device != null)
                mediaExtent.device.setNeedStoreNVRam(true);
            updateProg(prg.completeItem());
        }
        catch(Exception ee)
        {
            Tool.printDebugMsg("createVV exception ", ee);
            if(ee instanceof DSCmdException)
            {
                String msg = "";
                int status = ((DSCmdException)ee).status;
               // Statuses without a key fall through, leaving the BAT as it is.
               switch(status)
                {
                    case 1:
                        msg = "createPool_msg_operationIsInProgress";
                        break;
                    case 2:
                        msg = "createVV_msg_createVVFailed";
                        break;
                    case 4:
                        msg = "createVV_msg_createVVFailed";
                        break;
                    case 5:
                        msg = "createVV_msg_purgePolicyFailed";
                        break;
                    case 6:
                        msg = "createVV_msg_setMinVirtualVolSizeFail";
                        break;
                    case 7:
                        msg = "createVV_msg_setVirtualVolDescFail";
                        break;
                    default:
                        break;
                }
                if(!msg.equals(""))
                {
                    bat = null;
                    throw new DSCmdException(msg);
                }
            }
        }
        return bat;
    }
    /**
     * All spreads 100 percent over the pool tiers with a positive count: each gets 100/n and the
     * last takes the rest, so three tiers give 33, 33, 34. T0 to T3, in any case, give that tier
     * 100. Any other string gives an empty list.
     */
    public ArrayList<dataServiceCode.TierValueEntry> getVVTierSettingFromTierString(int[] poolTiers,String tierStr)
    {
        ArrayList<dataServiceCode.TierValueEntry> realRatio = new ArrayList<dataServiceCode.TierValueEntry>();
        if(tierStr.equalsIgnoreCase("All"))//ALL tier
        {
            int cnt=0;
            for(int i=0;i<poolTiers.length;i++)
            {
                if(poolTiers[i] > 0)
                    cnt++;
            }
            int portion = 100/cnt;
            int tt=0;
            for(int i=0;i<poolTiers.length;i++)
            {
                if(poolTiers[i] > 0)
                {
                    cnt--;
                    if(cnt > 0)
                    {
                        realRatio.add(new dataServiceCode.TierValueEntry(i,portion));
                        tt+=portion;
                    }
                    else if(cnt == 0)
                        realRatio.add(new dataServiceCode.TierValueEntry(i,100-tt));
                }
            }           
        }
        else
        {
            for(int i=0;i<4;i++)
            {
                if(tierStr.equalsIgnoreCase("T"+i))
                {
                    realRatio.add(new dataServiceCode.TierValueEntry(i,100));
                }
            }
        }
        return realRatio;
    }
    /**
     * Picks units with their own LD blueprint: a top-level unit when isMasterJBOD is set or its
     * mater is not selected, and every child with a blueprint, mapped to the parent's SAFTE unit.
     * The order follows encMap.
     */
    public LinkedHashMap<EncUnit,SAFTEUnit> getCustomEncUnits(LinkedHashMap<EncUnit,SAFTEUnit> encMap,boolean isMasterJBOD)
    {
        LinkedHashMap<EncUnit,SAFTEUnit> workMap = new LinkedHashMap<EncUnit,SAFTEUnit>();
        Iterator<EncUnit> it = encMap.keySet().iterator();
        while(it.hasNext()){
            EncUnit obj = it.next();
            SAFTEUnit sf = obj.getSAFTEUnit();
            if (obj.ldSetting != null && (isMasterJBOD || !obj.mater.isSelected())) {//add raid/mater JBOD
                        workMap.put(obj, sf);   
            }               
            Iterator<EncUnit> itc = obj.childs.iterator();
            while(itc.hasNext()){
                EncUnit child = itc.next();
                if (child.ldSetting != null) {
                    workMap.put(child, sf);   
                }
            }
        }
        return workMap;
    }    
    /**
     * Splits the disks of the given enclosures into LD member groups. Entry 0 is the list of disks
     * picked as enclosure spares; each later entry is one LD's members. Per device, a RAID
     * enclosure on its own is split alone; otherwise every unit of that device is split
     * separately. Finally the groups are reordered so those of the first enclosure's device come
     * first.
     */
    public Vector<ArrayList<Disk>> getDiskGroupBySafteUnits(int RAIDLevel,ArrayList<SAFTEUnit> enclosures, int ldEncCount,boolean isUseSpare,int type)
    {
        //grps : 0:encSpare, others:member disks
        Vector<ArrayList<Disk>> grps = new Vector<ArrayList<Disk>>();
        ArrayList<Disk> spares = new ArrayList<Disk>();
        // Empty input or a non-positive LD count returns an empty vector without the spare entry.
        if(enclosures == null || enclosures.size() == 0 || ldEncCount <= 0)
            return grps;
        Device devMaster = enclosures.get(0).device;
        grps.add(spares);
        boolean encSpr=isUseSpare;
        int encSprCnt = 0;
        int raidLdEncCnt = 0;
        // HashMap order decides which device is handled first, which is why the result is
        // reordered at the end.
        HashMap<Device, ArrayList<SAFTEUnit>> sets = splitSafteUnitsByDevice(enclosures);
        Iterator iSets = sets.keySet().iterator();
        while(iSets.hasNext())
        {
            // RAID codes 1 and 2 never get an enclosure spare.
            if(RAIDLevel == 1 || RAIDLevel == 2)// no enclosure spare for these RAID levels
             encSpr=false;        
            encSprCnt = encSpr?1:0;
            raidLdEncCnt = ldEncCount;
            Device dev = (Device)iSets.next();            
            ArrayList<SAFTEUnit> units = sets.get(dev);            
            SAFTEUnit raidUnt = null;
            ArrayList<SAFTEUnit> jbodUnits = new ArrayList<SAFTEUnit>();
            for(int u=0;u<units.size();u++)
            {
                SAFTEUnit unt = units.get(u);
                if(dev.isRaidSafteUnit(unt))
                    raidUnt = unt;
                else
                    jbodUnits.add(unt);
            }
            // Layout by size: a unit larger than 134217728 uses layout 5 (four LDs per unit), one
            // larger than 67108864 layout 4 (two LDs), otherwise the caller's type.
            if(raidUnt != null && jbodUnits.size() == 0 )//RAID enclosure without JBODs
            {
                ArrayList<Disk> disks = raidUnt.getDrivesForCreateLd();
                ArrayList<SAFTEDevice> slots = raidUnt.getSlots();
                int ghostDisk = 0;
                int acualMemCntForZeroGhost = 0;
                long ldSize = 0;
                int oldNewType = 0;
                ldSize = LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel,disks,0);
                if(ldSize > 134217728L)
                    oldNewType = 5;
                else if(ldSize > 67108864L)
                    oldNewType = 4;
                else
                    oldNewType = type;

                // Layouts 3 to 5 size the LDs by slot count and recompute the spare count: 0 when
                // the unit already has an enclosure spare, 1 when it already has LDs, else 0.
                switch(oldNewType)
                {
                    case 3:
                        // Layout 3 applies only when the unit has empty slots: one LD of half the
                        // slots minus the spare. Example: 24 slots with no spare give 12 members.
                        if(disks.size() < slots.size())//no empty slot don't use ghost grid 
                        {
                            if(raidUnt.getEncSpareCount() > 0)
                                encSprCnt = 0;
                            else if(dev.getLogicalDrivesBySafteUnit(raidUnt).size() > 0)
                                encSprCnt = 1;
                            else
                                encSprCnt = 0;
                            acualMemCntForZeroGhost = (slots.size()/2-encSprCnt);//slot number is spares also
                            raidLdEncCnt = 1;
                            ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                        }
                        break;
                    // Layout 4 example: 24 slots and one spare give two LDs of 11 members each.
                    case 4:
                        if(raidUnt.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(raidUnt).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 2;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                    case 5:
                        if(raidUnt.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(raidUnt).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 4;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                }                
                // Without a layout size, the disks left after spares are shared evenly, and the
                // rest go one per LD. Example: 12 disks, one spare, two LDs: 11 members, 5 each, 1
                // extra, so 6 and 5.
                if(ghostDisk == 0)
                {
                    acualMemCntForZeroGhost = disks.size()-encSprCnt;
                    ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                }
                // RAID code 3 rounds the members per LD down to an even count; 5 becomes 4, and
                // the extra disks are added in pairs.
                if(RAIDLevel==3 && ghostDisk%2 != 0)
                {
                    int tt=ghostDisk/2;
                    ghostDisk = tt*2;
                }
                // A unit that cannot give each LD the minimum members for this RAID code is
                // skipped.
                if(ghostDisk < LogicalDrive.getMinMemberCntByRaidLv(RAIDLevel))
                    continue;
                
                int acualMemCnt = acualMemCntForZeroGhost;
                
                int freeDisks = acualMemCnt-raidLdEncCnt*ghostDisk;
                ArrayList<Disk> members;
                Disk member;
                // Spares are taken first, largest good disk first, so members come from the rest.
                for(int d=0;d<encSprCnt;d++)
                {
                    Disk spare = getMaxSizeDisk(disks);
                    disks.remove(spare);
                    spares.add(spare);
                }
                dev = raidUnt.device;
                // Each LD takes the largest remaining good disks; a group is kept only when its
                // disks give a non-zero LD size.
                for(int l=0;l<raidLdEncCnt;l++)
                {
                    members = new ArrayList<Disk>();
                    for(int c=0;c<ghostDisk;c++)
                    {
                        member = getMaxSizeDisk(disks);
                        disks.remove(member);
                        members.add(member);
                    }     
                    if(freeDisks > 0)
                    {
                        if(RAIDLevel==3)
                        {
                            if(freeDisks >= 2 && disks.size() >= 2)
                            {                               
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);

                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=2;
                            }
                        }
                        else
                        {
                            if(disks.size() >= 1)
                            {
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=1;
                            }
                        }
                    }
                    if(LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel, members,0)!=0)
                        grps.add(members);
                }
            }
            else if(raidUnt != null)
                jbodUnits = units;
            
            // Each unit is split on its own with the same sizing as above.
            for(int j=0;j<jbodUnits.size();j++)
            {
                SAFTEUnit jbod = jbodUnits.get(j);
                ArrayList<Disk> disks = jbod.getDrivesForCreateLd();
                ArrayList<SAFTEDevice> slots = jbod.getSlots();
                int oldNewType = 0;
                int ghostDisk = 0;
                int acualMemCntForZeroGhost = 0;
                long ldSize = LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel,disks,0);
                if(ldSize > 134217728L)
                    oldNewType = 5;
                else if(ldSize > 67108864L)
                    oldNewType = 4;
                else
                    oldNewType = type;
                switch(oldNewType)
                {
                    case 3:
                        if(disks.size() < slots.size())//no empty slot don't use ghost grid 
                        {
                            if(jbod.getEncSpareCount() > 0)
                                encSprCnt = 0;
                            else if(dev.getLogicalDrivesBySafteUnit(jbod).size() > 0)
                                encSprCnt = 1;
                            else
                                encSprCnt = 0;
                            acualMemCntForZeroGhost = (slots.size()/2-encSprCnt);//slot number is spares also
                            raidLdEncCnt = 1;
                            ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                        }
                        break;
                    case 4:
                        if(jbod.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(jbod).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 2;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                    case 5:
                        if(jbod.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(jbod).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 4;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                }                
                if(ghostDisk == 0)
                {
                    acualMemCntForZeroGhost = disks.size()-encSprCnt;
                    ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                }
                // In this pass the even rounding and minimum check use the member count before it
                // is divided between LDs.
                if(RAIDLevel==3 && acualMemCntForZeroGhost%2 != 0)
                {
                    int tt=acualMemCntForZeroGhost/2;
                    acualMemCntForZeroGhost = tt*2;
                }
                
                if(acualMemCntForZeroGhost < LogicalDrive.getMinMemberCntByRaidLv(RAIDLevel))
                    continue;
                
                int freeDisks = acualMemCntForZeroGhost-raidLdEncCnt*ghostDisk;
                ArrayList<Disk> members;
                Disk member;
                for(int d=0;d<encSprCnt;d++)
                {
                    Disk spare = getMaxSizeDisk(disks);
                    disks.remove(spare);
                    spares.add(spare);
                }
                for(int l=0;l<raidLdEncCnt;l++)
                {
                    members = new ArrayList<Disk>();
                    for(int c=0;c<ghostDisk;c++)
                    {
                        member = getMaxSizeDisk(disks);
                        disks.remove(member);
                        members.add(member);
                    }     
                    if(freeDisks > 0)
                    {
                        if(RAIDLevel==3)
                        {
                            if(freeDisks >= 2 && disks.size() >= 2)
                            {                               
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);

                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=2;
                            }
                        }
                        else
                        {
                            if(disks.size() >= 1)
                            {
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=1;
                            }
                        }
                    }
                    if(LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel, members,0)!=0)
                        grps.add(members);
                }
            }
        }
        //move grps master to first
        Vector<ArrayList<Disk>> grps2 = new Vector<ArrayList<Disk>>();      
        // Entry 0, the spare list, stays first.
        ArrayList<Disk> s2 = grps.get(0);
        grps2.add(s2);
        grps.remove(s2);
        ArrayList<Disk> m2=null;
        Device devCur=devMaster;
        // Groups of the current device are moved in order, then the device of the first remaining
        // group is taken, until no group remains.
        do
        {//change order
            for(int g=0;g<grps.size();g++)
            {
                m2 = grps.get(g);
                if(m2.get(0).device.equals(devCur))
                {
                    grps2.add(m2);
                    grps.remove(m2);
                    g=0;
                }
            }
            if(grps.size() > 0)
            {
                m2 = grps.get(0);
                devCur = m2.get(0).device;
            }
        }while(grps.size() > 0);
        grps = grps2;
        return grps;
    }
    /**
     * Buckets units by their device. Map order is not input order, so callers must not rely on the
     * order of the devices.
     */
    public HashMap<Device, ArrayList<SAFTEUnit>> splitSafteUnitsByDevice(ArrayList<SAFTEUnit> units)
    {
        HashMap<Device,ArrayList<SAFTEUnit>> devs = new HashMap<Device,ArrayList<SAFTEUnit>>();
        Iterator iUnits = units.iterator();
        while(iUnits.hasNext())
        {
            SAFTEUnit unit = (SAFTEUnit)iUnits.next();
            Device dev = unit.device;
            ArrayList<SAFTEUnit> vUnits = devs.get(dev);
            if (vUnits == null)
            {
                vUnits = new ArrayList<SAFTEUnit>();
            }
            vUnits.add(unit);
            devs.put(dev, vUnits);
        }
        return devs;
    }   
    /**
     * Returns the largest disk reporting isGood; ties keep the earlier disk, and null is returned
     * when none is good.
     */
    public Disk getMaxSizeDisk(ArrayList<Disk> disks)
    {
        Disk disk=null;
        long size=0;
        for(int d=0;d<disks.size();d++)
        {
            Disk dsk = disks.get(d);
            if(dsk.isGood() && dsk.getDiskSize() > size)
            {
                disk = dsk;
                size = disk.getDiskSize();
            }
        }
        return disk;
    }
    /**
     * chls and ids are parallel; each pair picks the unit's first disk with that channel and SCSI
     * id, in blueprint order. Pairs with no disk are skipped, so the result may be shorter than
     * the blueprint.
     */
    public ArrayList<Disk> getLdSettingDisks(ArrayList<Integer> chls,ArrayList<Integer> ids,SAFTEUnit unit)
    {
        ArrayList<Disk> members = new ArrayList<Disk>();
        ArrayList<Disk> disks = unit.device.getDrivesBySafteUnit(unit);
        for(int i=0;i<chls.size();i++)
        {
            int chl = chls.get(i);
            int id = ids.get(i);        
            for(int j=0;j<disks.size();j++)
            {
                Disk dsk = disks.get(j);
                if(dsk.getPhysicalChannelNumber() == chl && dsk.getScsiID() == id)
                {
                    members.add(dsk);
                    break;
                }
            }
        }
        Tool.printDebugMsg(unit+" getLdSettingDisks() chls "+chls+", ids "+ids);
        return members;
    }
    /**
     * Creates the pool on the LD, waits for creation and mounting, then sets its space threshold,
     * comment, distribution and default migration priority. Returns null when no pool object was
     * obtained; failures of later steps are printed and the pool is still returned.
     */
    public SAS createPool(Device dev,LogicalDrive ld,int maxSizeIndex,String poolName,String comment,boolean distribution,JobProgress prg)
    {
        SAS sas=null;
        try
        {
            try
            {
                // Maximum size comes from Device.maxSectionCount[maxSizeIndex][0]; the LD's full
                // size becomes the pool's first element.
                sas = dev.createAndGetSAS(0,0,ld.getLogicalDriveID(),0, 0, ld.getSize(), 0, Device.maxSectionCount[maxSizeIndex][0],poolName);
                Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
                // Polls every 250 ms while the create/delete state is 0, reporting the pool's
                // completion percentage as item progress.
                while(sas.getCreateDeleteState() == 0)
                {
                    updateProg(prg.setItemProg(sas.getCompletePercentage()));
                    try
                    {
                        Thread.sleep(250);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    dev.updateSAS(sas, false);
                    Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
                }                
                Tool.printDebugMsg("SASs " + new ArrayList(dev.dataManager.getEIObjects(20)));

                // Each extent is refreshed so later code reads its state after creation; errors
                // are ignored.
                for(Iterator i = sas.getBelongMediaExtent().iterator();i.hasNext();)
                {
                    SASMediaExtent me = (SASMediaExtent)i.next();
                    try
                    {
                        me.refreshData();
                    }
                    catch(Exception e){}
                }
                // The virtual attribute is set to the pool's own id string.
                sas.setVirtualAttribute(sas.getSASIdString());
            }            
            catch (Exception ee)
            {
                Tool.printDebugMsg("", ee);
                throw new DSCmdException("createPool_msg_createPoolFailed");
            }
            // Polling until the SAS is mounted.
            do
            {
                // Polls every 250 ms with no time limit until the mount state is 1.
                try
                {
                    Thread.sleep(250);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                try {
                    dev.refreshEIObjectData(sas);
                } catch (AgentException e) {
                    e.printStackTrace();
                } catch (EIException e) {
                    e.printStackTrace();
                }
            } while (sas.getMountState() != 1);
            try
            {
                // A failure setting the space threshold is printed and creation goes on.
                dev.setSpaceThreadHold(sas);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // An empty comment is not sent; a failure to set a non-empty one is reported with its
            // own key.
            if(0 != comment.length())
            {
                try
                {
                    sas.setComment(comment);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    throw new DSCmdException("createPool_msg_setPoolDescFail");
                }
            }
            // Distribution section 1 when requested, else 0.
            sas.setDistributeDataSection(distribution?1:0);
            sas.setAttribute(dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(),"Default");
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return sas;
    }

	/**
	 * Background poller for one media extent: refreshes it and its pool until the extent is
	 * neither in progress nor offline, sleeping pollingPeriod seconds while a create/delete is
	 * running. Callers start it and wait by checking isInProgress() repeatedly.
	 */
	static public class PollingSASMeTierdMigrateThread extends Thread {
		/**
		 * Seconds between checks while the extent is busy; the constructor always replaces this
		 * default.
		 */
		int pollingPeriod = 5;

		SASMediaExtent realSASMediaExtent;

		public PollingSASMeTierdMigrateThread(SASMediaExtent realSASMediaExtent, int pp) {
			super(new StringBuilder("PollingSASMeThread:").append(realSASMediaExtent.getMediaExtendIdString())
			        .toString());
			this.realSASMediaExtent = realSASMediaExtent;
			pollingPeriod = pp;
		}

		/**
		 * True only while run() executes, so it reads false before the thread starts running and
		 * after it ends.
		 */
		private boolean inProgress = false;

		public boolean isInProgress() {
			return inProgress;
		}

		@Override
		public void run() {
			inProgress = true;

			try {
				SAS pool = null;

				pool = realSASMediaExtent.getOwnSAS();
				if (realSASMediaExtent != null) {
					// One 180 s budget for waiting on an offline pool, shared by every round.
					int timeout = 180 * 1000;

					// Repeats while the extent is in progress or offline; an offline pool after
					// the budget ends the loop with an exception.
					do {
						try {
							realSASMediaExtent.refreshData();
						}
						catch (Exception e) {
							Tool.printDebugMsg("update sas me exception ", e);
						}
						Tool.printDebugMsg(new StringBuilder("PollingSASMeThread sasMe status ")
						        .append(realSASMediaExtent.getMediaExtendIdString()).append(", ")
						        .append(realSASMediaExtent.getCreateDeleteState()).append(", percent ")
						        .append(realSASMediaExtent.getCompletePercentage()).append(", status ")
						        .append(realSASMediaExtent.isInProgress()).toString());

						// Checks the pool every 30 s until it is online; refresh errors are
						// logged.
						do {
							Tool.printDebugMsg(new StringBuilder("PollingSASMeThread SAS if online, timeout")
							        .append(timeout).toString());
							try {
								pool.refreshData();
								pool.device.refreshMediaExtents(pool.getSASUid());
								Tool.printDebugMsg(new StringBuilder("state ")
								        .append(realSASMediaExtent.getCreateDeleteState()).append(" percentage ")
								        .append(realSASMediaExtent.getCompletePercentage()).toString());
								Tool.printDebugMsg(new StringBuilder("PollingSASMeThread sasMe status ")
								        .append(realSASMediaExtent.getMediaExtendIdString()).append(", ")
								        .append(realSASMediaExtent.getCreateDeleteState()).append(", percent ")
								        .append(realSASMediaExtent.getCompletePercentage()).append(", status ")
								        .append(realSASMediaExtent.isInProgress()).toString());
							}
							catch (Exception ex) {
								Tool.printDebugMsg("init me list fail ", ex);
							}

							if (pool.isOnline()) {
								break;
							}

							try {
								Thread.sleep(30000);
								timeout -= 30000;
							}
							catch (Exception e) {
							}
						}
						while (timeout > 0);

						// The exception is caught below and logged, ending the polling.
						if (pool.isOnline() == false) {
							throw new Exception("Add element fail");
						}
						Tool.printDebugMsg("Sleep");

						// Sleeps only while a create/delete is running and the extent is in
						// progress; otherwise the next round starts at once.
						try {
							if (realSASMediaExtent.getCreateDeleteState() == 0
							        && realSASMediaExtent.isInProgress() == true) {
								Thread.sleep(1000 * pollingPeriod);
							}
						}
						catch (InterruptedException e) {
							Tool.printDebugMsg("", e);
						}
						Tool.printDebugMsg(new StringBuilder("ME ")
						        .append(realSASMediaExtent.getMediaExtendIdString()).append(" isInProgress() ")
						        .append(realSASMediaExtent.isInProgress()).append(" isOnline() ")
						        .append(realSASMediaExtent.isOnline()).toString());
					}
					while (realSASMediaExtent.isInProgress() == true || realSASMediaExtent.isOnline() == false);
				}
			}
			catch (Exception e) {

				Tool.printDebugMsg("PollingSASMeThread sas status exception ", e);
			}
			finally {
				inProgress = false;
			}
		}
	}

	/**
	 * Adds elements to a pool: each non-empty disk group becomes one LD on its disks' device,
	 * assigned to the controller with fewer LDs, followed by each custom unit's blueprint LD. Each
	 * LD is created, assigned and added through createLdThenExpandPool, and any failure throws the
	 * create-element key.
	 */
	public void executeQExpandPool(
	                               SAS poolTarget,
	                               int raidLv,
	                               Vector<ArrayList<Disk>> members,
	                               int ldCntOfNoJbodRaid,
	                               boolean incluseSpare,
	                               HashMap<EncUnit, SAFTEUnit> customizeMap,
	                               PoolDatabase poolDatabase,
	                               boolean sed,
	                               long pooltotalsize,
	                               JobProgress progress,
	                               boolean verbose
	                               
	) throws DSCmdException {
		JobProgress prg = progress;
		// Add disks to hashSet for concurrently displaying
		ArrayList<Disk> ret = null;
		// The disks are tagged on the pool's device as being used for this pool before any LD is
		// built; the spare list is tagged too, since tagging runs before it is removed.
		if (poolTarget.device != null) ret = tagDisksAsUsing(poolTarget.device, poolTarget.getSASUid(), members, customizeMap);

		// Execute expand pool when creating pool
		if (incluseSpare && members != null && members.size() > 0) {
			// With incluseSpare, group 0 is made of enclosure spares and removed from the caller's
			// vector.
			ArrayList<Disk> mem = members.get(0);
			int i;
			for (i = 0; i < mem.size(); i++) {
				try {
					mem.get(i).setEnclosureSpare();
				}
				catch (Exception ex) {
					Tool.printDebugMsg("Disk setEnclosureSpare() exception", ex);
					throw new DSCmdException("createPool_msg_expQSetEncSpareFailed");
				}
			}
			members.remove(0);
		}
		int i;
		for (i = 0; members != null && i < members.size(); i++) {
			ArrayList<Disk> mem = members.get(i);
			// Empty groups are skipped.
			if (mem.size() > 0) {
				Device device = mem.get(0).device;
				if (createLdThenExpandPool(
				                           device,
				                           raidLv,
				                           mem,
				                           getDeviceNextLdAssignment(device),
				                           false,
				                           0,
				                           poolTarget,
				                           poolDatabase,
				                           sed,
				                           prg,
				                           verbose
				) == null) {
					throw new DSCmdException("createPool_msg_setPoolCreatePoolElementFailed");
				}
			}
		}

		if (customizeMap != null) {
			Iterator<EncUnit> it = customizeMap.keySet().iterator();

			while (it.hasNext()) {
				EncUnit u = it.next();
				SAFTEUnit unit = customizeMap.get(u);
				LdBlueprint ldSetting = u.ldSetting;

				// Only units with a blueprint are built.
				if (ldSetting == null) continue;

				ArrayList<Disk> mem = getLdSettingDisks(ldSetting.dskChl, ldSetting.dskId, unit);
				ArrayList<Disk> spare = getLdSettingDisks(ldSetting.spareChl, ldSetting.spareId, unit);

				// Blueprint spares become enclosure spares, or local spares that join the LD when
				// their count is non-zero.
				if (ldSetting.encSpare == true) {
					for (i = 0; i < spare.size(); i++) {
						try {
							spare.get(i).setEnclosureSpare();
						}
						catch (Exception ex) {
							Tool.printDebugMsg("Disk setEnclosureSpare() exception", ex);
							throw new DSCmdException("createPool_msg_expQSetEncSpareFailed");
						}
					}
				}
				else if (ldSetting.spareDiskCnt != 0) {
					mem.addAll(spare);
				}

				if (mem.size() > 0) {
					Device device = mem.get(0).device;

					// An assigned controller of -1 means none was chosen, so the controller with
					// fewer LDs is used.
					if (createLdThenExpandPool(
					                           device,
					                           ldSetting.raidLv,
					                           mem,
					                           ldSetting.assignCtlr == -1 ? getDeviceNextLdAssignment(device)
					                                   : ldSetting.assignCtlr,
					                           false,
					                           ldSetting.encSpare ? 0 : ldSetting.spareDiskCnt,
					                           poolTarget,
					                           poolDatabase,
					                           ldSetting.sed,
					                           prg,
					                           verbose
					) == null) {
						throw new DSCmdException("createPool_msg_setPoolCreatePoolElementFailed");
					}
				}
				else {
					Tool.printDebugMsg(unit + " getLdSettingDisks() check & get member disk is 0!");
				}

			}
		}

		// The tags set at the start are removed once every element was added.
		if (poolTarget.device != null) poolTarget.device.removeDisksToCreateME(poolTarget.getSASUid(), ret);
	}

	/**
	 * Registers every disk of every group and every custom unit's member and spare disks with the
	 * device under the pool uid, returning the same disks so removeDisksToCreateME can later drop
	 * them.
	 */
	public ArrayList<Disk> tagDisksAsUsing(
	                                       Device device,
	                                       Long SASUid,
	                                       Vector<ArrayList<Disk>> members,
	                                       HashMap<EncUnit, SAFTEUnit> customizeMap
	) {
		ArrayList<Disk> ret = new ArrayList<Disk>();

		// A null group vector tags nothing from groups.
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				ArrayList<Disk> mem = members.get(i);

				device.addDisksToCreateME(SASUid, mem);
				ret.addAll(mem);
			}
		}

		// Without a custom map, only the group disks are returned.
		if (customizeMap != null) {
			Iterator<EncUnit> it = customizeMap.keySet().iterator();

			while (it.hasNext()) {
				EncUnit u = it.next();
				SAFTEUnit unit = customizeMap.get(u);
				LdBlueprint ldSetting = u.ldSetting;

				if (ldSetting == null) continue;

				ArrayList<Disk> mem = getLdSettingDisks(ldSetting.dskChl, ldSetting.dskId, unit);
				ArrayList<Disk> spare = getLdSettingDisks(ldSetting.spareChl, ldSetting.spareId, unit);

				device.addDisksToCreateME(SASUid, mem);
				device.addDisksToCreateME(SASUid, spare);

				ret.addAll(mem);
				ret.addAll(spare);
			}
		}
		else {
			return ret;
		}

		return ret;
	}

	/**
	 * Creates an LD on the given disks and adds it to the pool.
	 * 
	 * @return the expanded pool; null if the LD could not be created or added.
	 */
	public SAS createLdThenExpandPool(
	                                  Device devSlave,
	                                  int raidLv,
	                                  ArrayList<Disk> disks,
	                                  int assignCtlr,
	                                  boolean encSpr,
	                                  int localSpareCnt,
	                                  SAS pool,
	                                  PoolDatabase poolDatabase,
	                                  boolean sed,
	                                  JobProgress progress,
	                                  boolean verbose
	) throws DSCmdException {
		// Creates one LD on the disks, names it as the next pool element, assigns it to the pool's
		// device and adds it to the pool. Returns the pool, or null when the LD could not be
		// created, assigned or added; the LD id is recorded in poolDatabase as soon as it exists.
		Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool Disks ").append(disks).toString());

		JobProgress prg = progress;
		// The LD uses index 0 and the given controller, spare setting and SED flag.
		LogicalDrive ld = QuickFunc.createLd(
		                                     devSlave,
		                                     raidLv,
		                                     0,
		                                     disks,
		                                     assignCtlr,
		                                     encSpr,
		                                     localSpareCnt,
		                                     sed
		);

		// Stop if the LD could not be created.
		if (ld == null) {
			Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool device:").append(devSlave)
			        .append(", createLd failed!").toString());
			return null;
		}
		else {
			Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool device:").append(devSlave).append(", createLd ok!")
			        .toString());
		}

		// Save created LD id
		poolDatabase.setLds(ld.getLogicalDriveID());

		try {
			// Named from the pool's current element count: a pool with two extents names the new
			// LD Pool Element 3. A naming failure is printed and the LD is still used.
			ld.setLogicalDriveName(new StringBuilder("Pool Element ")
			        .append(Integer.toString(pool.getBelongMediaExtent().size() + 1)).toString());
		}
		catch (AgentException e) {
			e.printStackTrace();
		}
		catch (EIException e) {
			e.printStackTrace();
		}

		// When an LD from another device joins a pool that is not scale-out, in-system LB is
		// turned off on the pool's VVs that use it.
		if (pool.isScaleOut() == false &&
		        pool.device != ld.device &&
		        pool.hasInSysLBVV()) {
			ArrayList<BAT> vvList = pool.getBelongVirtualVol();
			for (BAT vv : vvList) {
				if (vv.isInSysLBVV()) {
					vv.disableInSysLB();
				}
			}
		}

		// Assign LD to remote device
		RemoteMediaExtent rme = null;
		Object rc = null;

		try {
			// A null result means the assignment failed; a RemoteMediaExtent means the LD lives on
			// another device.
			rc = QuickFunc.assignLdToRemote(pool.device, devSlave, ld);
		}
		catch (Exception e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
		}
		// A failed assignment returns null; the LD stays recorded for cleanup.
		if (rc == null) {
			poolDatabase.setLds(ld.getLogicalDriveID());
			return null;
		}
		else if (rc instanceof RemoteMediaExtent) {
			// In the remote case the extent replaces the LD, so the expand call adds the remote
			// extent.
			rme = (RemoteMediaExtent) rc;
			ld = null;
		}

		// One progress item for building and assigning the LD.
		if (verbose) updateProg(prg.completeItem());

		// A failed expand makes the whole call return null.
		if (expandPoolByLdOrRemoteMediaExtent(pool, ld, rme, prg, verbose) == null) {
			pool = null;
		}

		// Mark the involved devices to store NVRAM
		Device dev = null;

		// Both the pool's device and the LD's device are marked as needing their NVRAM stored; the
		// pool's only when the expand succeeded.
		if (pool != null && (dev = QuickFunc.getDeviceByUid(devList, pool.device.uid)) != null) {
			dev.setNeedStoreNVRam(true);
		}

		if ((dev = QuickFunc.getDeviceByUid(devList, devSlave.uid)) != null) {
			dev.setNeedStoreNVRam(true);
		}

		return (pool);
	}

	/**
	 * Adds a SASMediaExtent to a SAS, built from either a LogicalDrive or a RemoteMediaExtent.
	 * 
	 * @param pool
	 *            Pool to be added to
	 * @param ld
	 *            LD to be added to the pool; can be null.
	 * @param remoteMe
	 *            RemoteMediaExtent to be added to the pool; can be null.
	 * @return New added SASMediaExtent; null means add SASMediaExtent failed.
	 */
	public SASMediaExtent expandPoolByLdOrRemoteMediaExtent(
	                                                        SAS pool,
	                                                        LogicalDrive ld,
	                                                        RemoteMediaExtent remoteMe,
	                                                        JobProgress progress,
	                                                        boolean verbose
	) {
		SASMediaExtent realSASMediaExtent = null;
		JobProgress prg = progress;

		try {
			Device devMaster = pool.device;

			// A remote extent takes precedence; the LD is used only when no remote extent is
			// given.
			if (remoteMe != null) {
				realSASMediaExtent = devMaster
				        .setSASExtendFromRemoteMe(pool.getSASUid(),
				                                  remoteMe.getLogicalVolumeID(),
				                                  remoteMe.getPartIdx(),
				                                  0L,
				                                  remoteMe.getCapacity());
			}
			else if (ld != null) {
				// Adds the whole LD from partition 0 with its full size.
				realSASMediaExtent = devMaster
				        .setSASExtend(
				                      pool.getSASUid(),
				                      0l,
				                      ld.getLogicalDriveID(),
				                      ld.partIdx2partTag(0),
				                      0,
				                      0,
				                      0L,
				                      ld.getSize());
			}

			// Since realSASMediaExtent may start in a "Formatting" period, the following polling code will wait for completion of formatting
			if (pollFormattingMediaExtent(realSASMediaExtent) == false) {
				// A formatting wait that runs the full five minutes makes the expand fail.
				return null;
			}

			Tool.printDebugMsg(new StringBuilder("expandPoolByLdOrRemoteMediaExtent realSASMediaExtent ")
			        .append(realSASMediaExtent).toString());

			if (realSASMediaExtent != null) {
				JobProgress fprg = prg;
				boolean fverbose = verbose;

				// Migration is watched only for an extent already online.
				if (realSASMediaExtent.isOnline()) {
					// On devices that allow non-tier pool changes without polling, the migration
					// is watched in a separate thread, and this method only waits for formatting
					// again; otherwise it blocks until the extent reaches 100 percent.
					if (pool.device.supportConfigNonTierPoolWithoutPolling()) {
						final SASMediaExtent fSASMediaExtent = realSASMediaExtent;

						new Thread() {
							@Override
							public void run() {
								meMigratingAndDrawGUI(pool, fSASMediaExtent, fprg, fverbose);
							}
						}.start();

						pollFormattingMediaExtent(realSASMediaExtent);
					}
					else {
						meMigratingAndDrawGUI(pool, realSASMediaExtent, fprg, fverbose);
					}
				}
			}

		}
		catch (Exception e1) {
			Tool.printDebugMsg("Add Pool element fail ", e1);

			// The progress item is still completed on failure, so the step count stays right.
			if (verbose) updateProg(prg.completeItem());

			return null;
		}

		if (verbose) updateProg(prg.completeItem());

		return realSASMediaExtent;
	}

	/**
	 * Mode 0 waits for formatting during creation.
	 */
	public boolean pollFormattingMediaExtent(SASMediaExtent realSASMediaExtent) {
		return pollFormattingMediaExtent(realSASMediaExtent, 0);
	}

	/**
	 * Waits while the media extent is being formatted during creation or deletion.
	 * 
	 * @param realSASMediaExtent
	 * @param createOrDel
	 *            even values poll a creation, odd values a deletion
	 * @return false if polling timed out
	 */
	public boolean pollFormattingMediaExtent(SASMediaExtent realSASMediaExtent, int createOrDel) {
		// Since realSASMediaExtent may start in a "Formatting" period, the following polling code will wait for completion of formatting
		int mountTimeout = 300 * 1000;

		// Polls every 5 s for up to 300 s while the state is 0, the extent is creating (even mode)
		// or deleting (odd mode), and its current op is 1.
		Tool.printDebugMsg(new StringBuilder("poll for formatting op=").append(createOrDel).toString());
		while (realSASMediaExtent.getCreateDeleteState() == 0 &&
		        ((realSASMediaExtent.isCreating() && createOrDel % 2 == 0) ||
		        (realSASMediaExtent.isDeleting() && createOrDel % 2 == 1)) &&
		        realSASMediaExtent.getCurrentOp() == 1 &&
		        mountTimeout > 0) {
			// update data
			try {
				realSASMediaExtent.refreshData();
			}
			catch (Exception ex) {
				Tool.printDebugMsg("Add/Remove mediaExtent failed ", ex);
			}
			Tool.printDebugMsg(new StringBuilder("poll for formatting ")
			        .append(realSASMediaExtent.getMediaExtendIdString()).append(", state ")
			        .append(realSASMediaExtent.getCreateDeleteState()).append(", op ")
			        .append(realSASMediaExtent.getCurrentOp()).append(", isCreating ")
			        .append(realSASMediaExtent.isCreating()).append(", isDeleting ")
			        .append(realSASMediaExtent.isDeleting()).append(", mountState ")
			        .append(realSASMediaExtent.getMountState())
			        .append(", timeout ").append(mountTimeout).toString());

			// Stops early when the op moved away from 1 during the tracked create or delete, or,
			// for modes 2 and above, when the extent is mounted and neither creating nor deleting.
			if (realSASMediaExtent.getCreateDeleteState() == 0 &&
			        ((realSASMediaExtent.isCreating() && createOrDel % 2 == 0) ||
			        (realSASMediaExtent.isDeleting() && createOrDel % 2 == 1)) &&
			        realSASMediaExtent.getCurrentOp() != 1 ||
			        (createOrDel >= 2 &&
			                realSASMediaExtent.getMountState() == 1 &&
			                !realSASMediaExtent.isCreating() &&
			                !realSASMediaExtent.isDeleting())) {
				// Finish polling
				break;
			}

			try {
				Thread.sleep(5000);
				mountTimeout -= 5000;
			}
			catch (Exception e) {
			}
		}

		// False only when the full 300 s ran out; an extent that was not formatting returns true
		// at once.
		if (mountTimeout <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Blocks until the extent's create/delete state leaves 0 or its completion reaches 100
	 * percent, refreshing every 10 s and reporting the percentage when verbose. Waiting for an
	 * offline pool shares one 180 s budget over every round; an offline pool throws inside the
	 * loop, is logged, and the loop goes on.
	 */
	private void meMigratingAndDrawGUI(SAS pool, SASMediaExtent realSASMediaExtent, JobProgress prg, boolean verbose) {
		int timeout = 180 * 1000;

		do {
			try {
				realSASMediaExtent.refreshData();
				Tool.printDebugMsg(new StringBuilder("polling sasMe status ")
				        .append(realSASMediaExtent.getMediaExtendIdString()).append(", ")
				        .append(realSASMediaExtent.getCreateDeleteState()).append(", percent ")
				        .append(realSASMediaExtent.getCompletePercentage()).toString());

				do {
					Tool.printDebugMsg(new StringBuilder("Polling SAS if online, timeout")
					        .append(timeout).toString());
					try {
						// Percentage is shown as item progress only in verbose mode.
						if (verbose) updateProg(prg.setItemProg(realSASMediaExtent
						        .getCompletePercentage()));
						pool.refreshData();
						pool.device.refreshMediaExtents(pool.getSASUid());
						Tool.printDebugMsg(new StringBuilder("state ")
						        .append(realSASMediaExtent.getCreateDeleteState()).append(" percentage ")
						        .append(realSASMediaExtent.getCompletePercentage()).toString());
					}
					catch (Exception ex) {
						Tool.printDebugMsg("init me list fail ", ex);
					}

					if (pool.isOnline()) break;

					try {
						Thread.sleep(30000);
						timeout -= 30000;
					}
					catch (Exception e) {
					}
				}
				while (timeout > 0);

				// The exception is caught below, so the outer loop goes on with the next round.
				if (pool.isOnline() == false) throw new Exception("Add element fail");

				try {
					Tool.printDebugMsg("Sleep");
					Thread.sleep(10000);
				}
				catch (Exception e) {
				}
			}
			catch (Exception ex) {
				Tool.printDebugMsg("polling exception ", ex);
			}
		}
		while (realSASMediaExtent.getCreateDeleteState() == 0 &&
		        realSASMediaExtent.getCompletePercentage() < 100);
	}

	/**
	 * Auto assign LD to controller which has less LD.
	 * 
	 * @param device
	 * @return 0 or 1 (assigned controller)
	 */
	public int getDeviceNextLdAssignment(Device device) {
		// A null device gets controller 0.
		if (device == null) return 0;

		int cntA = 0;
		int cntB = 0;
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(device.dataManager.getEIObjects(12));
		LogicalDrive ld;

		for (int l = 0; l < lds.size(); l++) {
			// LDs on controller 0 count as A and every other LD except controller 2 as B; ties go
			// to 0. Example: 3 and 3 give 0, 4 and 3 give 1.
			if ((ld = lds.get(l)).getAssignController() == 0)
				++cntA;
			else if (ld.getAssignController() == 2)
				; // controller 2 is not counted
			else
				++cntB;
		}

		return (cntA <= cntB) ? 0 : 1;
	}

	/**
	 * A uid of 0 or less still creates the pool's empty set but is not added.
	 */
	public void setSASMEToBeRemoved(Long SASUid, Long meID) {
		Tool.printDebugMsg(new StringBuilder("setSASToBeMigrated, SASUid ")
		        .append(Long.toHexString(SASUid).toUpperCase()).append(", meID ")
		        .append(Long.toHexString(meID).toUpperCase()).toString());

		// The set is created on first use and stored in the shared map.
		HashSet<Long> set = removeMEMap.get(SASUid);

		if (set == null) {
			set = new HashSet<Long>();
			removeMEMap.put(SASUid, set);
		}
		if (meID > 0) set.add(meID);
	}

	/**
	 * Once the last marked extent of a pool is cleared, the pool's entry is dropped.
	 */
	public void clearSASMEToBeRemoved(Long SASUid, Long meID) {
		Tool.printDebugMsg(new StringBuilder("clearSASMEToBeRemoved, SASUid ")
		        .append(Long.toHexString(SASUid).toUpperCase()).append(", meID ")
		        .append(Long.toHexString(meID).toUpperCase()).toString());

		HashSet<Long> set = removeMEMap.get(SASUid);

		if (set != null) {
			set.remove(meID);
			if (set.isEmpty()) removeMEMap.remove(SASUid);
		}
	}

	/**
	 * @param SASUid
	 * @param meID
	 * @return true if such ME is marked as "to be removed".
	 */
	public boolean isSASMEToBeRemoved(Long SASUid, Long meID) {
		// A pool without an entry has nothing marked.
		if (removeMEMap.get(SASUid) == null) return false;
		return removeMEMap.get(SASUid).contains(meID);
	}



    /**
     * Applies a tier layout given per index: tierMembers[i] holds the extents for tier tiers[i],
     * for the tiers listed by dev.getValidTierLevel(). Each tier's group is written, then on
     * devices that migrate one extent at a time its extents are waited on, first by its own
     * threads and then by pollingSASME. Finally tiers with members get priority tier + 1 and
     * reserve ratio 10, or 0 for the last tier with members.
     */
    public void setDataTieringNewCLI(Device dev, boolean create , SAS pool, ArrayList[] tierMembers) {
        HashMap<Integer, TierValueEntry> initTierPrioritys = new HashMap();
        HashMap<Integer, TierValueEntry> initTierRatios = new HashMap();
        // tierMembers must have at least as many entries as tiers, each non-null for the size
        // checks.
        int[] tiers = dev.getValidTierLevel();
        int lastTier = 0;

        // find out which tier is the last tier with existing extents to set reserve ratio of the last tier to 0
        for(int i =0; i< tiers.length; i++){
            // lastTier becomes the last listed tier with members; with none it stays 0.
            if(tierMembers[i].size() > 0){
                lastTier = tiers[i];
            }
        }
        // set priority and ratio
        for(int i =0; i< tiers.length; i++){
            // Example: members in tiers 0 and 2 give priorities 1 and 3 with ratios 10 and 0.
            if(tierMembers[i].size() > 0) {
                initTierPrioritys.put(tiers[i], new TierValueEntry(tiers[i], tiers[i] + 1));
                if (tiers[i] == lastTier) {
                    initTierRatios.put(tiers[i], new TierValueEntry(tiers[i], 0));
                } else {
                    initTierRatios.put(tiers[i], new TierValueEntry(tiers[i], 10));
                }
            }
        }
        // get member extents and assign to pool
        for(int i =0; i< tiers.length; i++){
            // Every tier is written, including empty ones, so a tier with no members is emptied.
            ArrayList melist = tierMembers[i];
            if(melist != null){
                ArrayList<TierMEListEntry> tierGroupLists = new ArrayList<TierMEListEntry>();
                tierGroupLists.add(new TierMEListEntry(tiers[i],melist));
                pool.setTierMediaExtentGroup(tierGroupLists, create);
                // If a device doesn't support multiple migration,
                // after assigning each extent to a pool, wait till the extent's disk migration finishes
                if (melist.size() > 0 && !dev.supportMultipleMEmigration()) {
                    // One thread per extent, polling every 60 s; failures to start are ignored.
                    ArrayList pollingThreads = new ArrayList();
                    Iterator iMe = melist.iterator();
                    while (iMe.hasNext()) {
                        SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
                        try {
                            PollingSASMeTierdMigrateThread pollingThread =
                                    new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
                            pollingThread.start();
                            pollingThreads.add(pollingThread);
                        } catch (Exception e) {
                        }
                    }
                    // No started thread skips the waiting for this tier, including the second wait
                    // below.
                    if (pollingThreads.size() == 0) {
                        continue;
                    }
                    while (pollingThreads.size() == 0) {
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                        }
                    }
                    ;
                    try {
                        for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
                            PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread) p.next();
                            do {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                ;
                            } while (thread.isInProgress());
                        }
                    } catch (Exception e) {
                    }
                }
                // The same extents are then polled again through pollingSASME.
                if (!dev.supportMultipleMEmigration()) {
                    pollingSASME(melist);
                }
            }
        }

        ArrayList priList = null;
        ArrayList ratioList = null;
        // Priority and ratio lists are built only when some tier has members, and written after
        // every group.
        if(initTierPrioritys.size() != 0){
            priList = new ArrayList<TierValueEntry>(initTierPrioritys.values());
        }
        if(initTierPrioritys.size() != 0){
            ratioList = new ArrayList<TierValueEntry>(initTierRatios.values());
        }
        if(priList != null)
            pool.setTierPriority(priList);
        if(ratioList != null)
            pool.setReserveRatio(ratioList);
    }
}
