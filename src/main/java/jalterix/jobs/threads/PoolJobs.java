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

public class PoolJobs extends MyObservable implements Runnable {
	public static final int CREATE_POLICY = 3;
	
	// The following code is used to check if we need to enable rescue volume in distributed pool
	public static final boolean ENABLE_RESCUE_VOLUME = true;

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
	 * Static, so every PoolJobs instance shares it.
	 */
	private static ConcurrentHashMap<Long, HashSet<Long>> removeMEMap = new ConcurrentHashMap<Long, HashSet<Long>>();
	PoolParam m_param;

	private ArrayList<Device> devList = null;
	
	private ArrayList<String> poolIDandVVID = new ArrayList<String>();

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

	public void run() {
		// The job is picked by comparing the parameter type with each Keys code, so the codes must
		// stay unique; a type matching no key does nothing and sends no progress at all.
		if (m_param.getType() == Keys.POOL_CREATE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_CREATE.key(), 1);
			updateProg(prog.setProg(10));

			PoolDatabase poolDatabase = new PoolDatabase();
			
			
			SAS pool = null;
			try {
				boolean distribution = true;
				int rc;
				boolean sed;
				sed = false;
				Vector localMeListForTier = m_param.getMEListForTier();
				Vector localTierSetting = m_param.getTierData();
				rc = executeQCreatePool(localTierSetting,
						m_param.getRAIDLevel(), m_param.getMasterSAFTEUnit(),
						m_param.getMasterEUnit(), m_param.getEncMap(),
						m_param.getPoolName(), m_param.getDescription(),
						distribution, m_param.getVVList(), 2, true,
						m_param.getMaxSize(), m_param.isTierEnabled(),
						poolDatabase, sed, m_param.isInSysLBEnabled(),
						m_param.getThresParams(),
						m_param.getNeedSetDefaultThres(), prog);
				if (rc == 0) {
					pool = poolDatabase.getPool();
					// set default thresholds.
					if (!QuickFunc.isOwnPoolWithThreshold(pool)) {
						// Default thresholds start one point above the current usage and never
						// below 70. The levels are then raised to at least 80 and 90, fixed at 95,
						// and after that go up by one each. For example, with 85% used the eight
						// levels are 86, 86, 90, 95, 96, 97, 98, 99. The last argument is 1 for
						// the first three levels and 3 for the rest.
						int val = pool.getPoolUsedPercentage(true);
						val++;
						if (val < 70) {
							val = 70;
						}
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
					int rc1 = 0;
					if (m_param.isTierEnabled()) {
						pool = poolDatabase.getPool();
						try {
							// re-init SASMediaExtent
							pool.device.refreshMediaExtents(pool.getSASUid());
						} catch (Exception e) {
							Tool.printDebugMsg("re-init SASMediaExtent ", e);
						}
						ArrayList meList = pool.getBelongMediaExtent();
						Tool.printDebugMsg("meList " + meList);
						// The pool ID is added to the list that is passed to the finish update.
						poolIDandVVID.add(pool.SASId);
						
						// Tier indexes 0 to 3 each get a member list and a total size. A tier
						// value read from the settings must fall in this range.
						ArrayList[] tierMembers = new ArrayList[4];
						long[] tierSize = new long[4];
						for (int i = 0; i < tierMembers.length; i++) {
							tierMembers[i] = new ArrayList();
							tierSize[i] = 0;
						}
						Tool.printDebugMsg("meListForTier "
								+ localMeListForTier);
						for (int i = 0; i < meList.size(); i++) {
							SASMediaExtent me = (SASMediaExtent) meList.get(i);
							if (me != null) {
								int realIdx = -1;
								// Finds which selected disk (the index k) this media extent was
								// built from. That index also picks the matching row in the tier
								// settings.
								for (int k = 0; k < localMeListForTier
										.size(); k++) {
									Object obj = localMeListForTier
											.get(k);

									if (obj instanceof Disk) {

										// identify the disk belonging to this
										// media extent by its LD

										LogicalDrive mELD = me.getLD(devList);
										Disk diskInME = (Disk) obj;

										// A media extent whose logical drive can't be resolved
										// never matches, so it is left out of every tier.
										if (mELD == null) {
											continue;
										}

										// refresh disk data before checking
										// logicalDriveId
										try {
											// If the refresh fails the error is ignored and the
											// disk's cached logical drive ID is compared instead.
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

								// Extents with no matching disk, or with no tier settings row for
								// it, are left out of every tier.
								if (realIdx < 0
										|| realIdx >= localTierSetting
												.size()) {
									continue;
								}
								// Column 7 of a tier settings row holds the tier number. A value
								// of -1 means the disk is not put in any tier.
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

						if (ENABLE_MULTI_TIER_LEVEL_COMMAND) {
							rc1 = setDataTieringNew(false, pool, localTierSetting,
									tierMembers, tierSize,
									null, null);
						} else {
							rc1 = setDataTiering(false, pool, localTierSetting,
									tierMembers, tierSize,
									m_param.isTierEnabled(), false);
						}
						

						
						int tierCnt = 0;
						int firstTier = -1;
						// Counts the non-empty tiers and remembers the lowest one, which gets the
						// whole ratio when it is the only tier.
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

						if (tierCnt == 1) {
							// single Tier
							tierRatioList
									.add(new dataServiceCode.TierValueEntry(firstTier, 100));
						} else {
							// multiple Tier
							int chk = 4;
							for (int i = 0; i < tierMembers.length; i++) {
								ArrayList melist = (ArrayList) tierMembers[i];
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

						ArrayList vvList = m_param.getVVList();
						Tool.printDebugMsg("vvList " + vvList);
						// create VV and allocate them to host 
						try {
							if (vvList != null
									&& vvList.size() > 0) {
								// A false result sets rc1 to -4. Only -1 and -2 below roll back
								// the pool, so -3 and -4 still end in the success message.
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
							// A host-map failure with an empty message is dropped here. A
							// non-empty one is rethrown to the outer handler, which reports its
							// message without rolling back the pool.
							if(e.getMessage().length() > 0) {
								throw e;
							}
						}
					}
					// Only these two codes remove what was created; every other rc1 value reports
					// success.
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
						updateProg(prog.setProg(100));
						try {
							// Waits one second between the 100% update and the finish update. An
							// interrupt just cuts the wait short.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						updateProg(prog
								.setFinish("createPool_msg_expQCreateSuccessful",
										poolIDandVVID));
					}
				} else {
					// A non-zero result from the quick create rolls back the partly built pool. A
					// result of -2 is reported as a link failure.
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
				e.printStackTrace();
				Tool.printDebugMsg("Garbage collection");
				// Command errors roll back the partly built pool and report the command's own
				// error key.
				createPoolFailGarbageCollection(poolDatabase);
				updateProg(prog.setFailed(e.errKey));
			} catch (VMHostMapException e) {
				e.printStackTrace();
				updateProg(prog.setFailed(e.getMessage()));
			} catch (Exception e) {
				e.printStackTrace();
				updateProg(prog.setFailed("createPool_msg_createPoolFailed"));
			}
		} else if (m_param.getType() == Keys.POOL_DELETE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_DELETE.key(), 1);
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
				enableTier(m_param.getPool(), m_param.getLdList(), m_param
						.getTierNumList(), m_param.ifSupportTier());

				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}

				// The finish message depends on whether the device is ESVA and whether it supports
				// online tier changes.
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
				e.printStackTrace();
				updateProg(prog.setFailed());
			}
		} else if (m_param.getType() == Keys.POOL_ABORTMIGRATE.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_ABORTMIGRATE.key(), 1);
			updateProg(prog.setProg(10));

			try {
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
				// The exception is only logged as text, and every failure maps to the same message
				// key.
				Tool.printDebugMsg("Tier migration failed:" + e);

				updateProg(prog.setFailed("tierMigrate_msg_dataTierMigrateFailed"));
			}
		}else if (m_param.getType() == Keys.POOL_MAINTAINPOOL.code()) {
			// init progressValue
			JobProgress prog = new JobProgress(Keys.POOL_MAINTAINPOOL.key(), 1);
			updateProg(prog.setProg(10));

			try {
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
				disableTier(m_param.getPool());

				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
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
				// Configuring tiers uses the same call as enabling them; only the message keys
				// differ.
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

}
