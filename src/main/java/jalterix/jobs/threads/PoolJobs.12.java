package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.EncUnit;
import jalterix.jobs.object.LdBlueprint;
import jalterix.jobs.object.PoolDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import tool.Tool;

/**
 * Builds pools out of LDs: creates each LD, hands it to the pool's device and waits for the new
 * media extent to finish formatting and migrating. Progress is reported through the observable.
 */
public class PoolJobs extends MyObservable implements Runnable {
	/**
	 * Shared by all instances, keyed by SAS uid. The map is concurrent but each inner HashSet is a
	 * plain set.
	 */
	private static ConcurrentHashMap<Long, HashSet<Long>> removeMEMap = new ConcurrentHashMap<Long, HashSet<Long>>();

	private ArrayList<Device> devList = null;

	/**
	 * Background poller that returns only once the media extent is online and no longer in
	 * progress, or once the pool stays offline past the timeout. isInProgress() lets callers check
	 * whether it is still running.
	 */
	static public class PollingSASMeTierdMigrateThread extends Thread {
		int pollingPeriod = 5;

		SASMediaExtent realSASMediaExtent;

		public PollingSASMeTierdMigrateThread(SASMediaExtent realSASMediaExtent, int pp) {
			super(new StringBuilder("PollingSASMeThread:").append(realSASMediaExtent.getMediaExtendIdString())
			        .toString());
			this.realSASMediaExtent = realSASMediaExtent;
			pollingPeriod = pp;
		}

		private boolean inProgress = false;

		public boolean isInProgress() {
			return inProgress;
		}

		@Override
		public void run() {
			// Set here and cleared in finally, so isInProgress() is false again after every exit
			// path, including exceptions.
			inProgress = true;

			try {
				SAS pool = null;

				pool = realSASMediaExtent.getOwnSAS();
				if (realSASMediaExtent != null) {
					// The pool-online wait totals 180 s in 30 s steps, so at most 6 sleeps. The
					// budget is not reset for later passes, so once it is spent each pass checks
					// only once.
					int timeout = 180 * 1000;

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

							// Any refresh failure above is only logged, so the online check uses
							// whatever state was last read.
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

						// Ends polling through the outer catch when the pool is still offline
						// after the budget.
						if (pool.isOnline() == false) {
							throw new Exception("Add element fail");
						}
						Tool.printDebugMsg("Sleep");

						try {
							// Waits pollingPeriod seconds only while the extent is still in
							// progress in state 0. Otherwise the next pass starts at once.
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
		// Disks are tagged as in use before any LD is built and released at the end, so concurrent
		// views do not offer them twice.
		JobProgress prg = progress;
		// Add disks to hashSet for concurrently displaying
		ArrayList<Disk> ret = null;
		if (poolTarget.device != null) ret = tagDisksAsUsing(poolTarget.device, poolTarget.getSASUid(), members, customizeMap);

		// Execute expand pool when creating pool
		if (incluseSpare && members != null && members.size() > 0) {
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
			// Drops that group from the caller's Vector so the loop below does not build an LD
			// from the spares.
			members.remove(0);
		}
		int i;
		// Each group of disks becomes one LD on the device of its first disk. Empty groups are
		// skipped, and the controller is picked automatically.
		for (i = 0; members != null && i < members.size(); i++) {
			ArrayList<Disk> mem = members.get(i);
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

		// Each enclosure unit that has an LD blueprint adds one more LD, built from the channel
		// and id lists in that blueprint.
		if (customizeMap != null) {
			Iterator<EncUnit> it = customizeMap.keySet().iterator();

			while (it.hasNext()) {
				EncUnit u = it.next();
				SAFTEUnit unit = customizeMap.get(u);
				LdBlueprint ldSetting = u.ldSetting;

				if (ldSetting == null) continue;

				ArrayList<Disk> mem = getLdSettingDisks(ldSetting.dskChl, ldSetting.dskId, unit);
				ArrayList<Disk> spare = getLdSettingDisks(ldSetting.spareChl, ldSetting.spareId, unit);

				// With encSpare the spare disks become enclosure spares. Otherwise, if
				// spareDiskCnt is nonzero, they join the LD's disk list and are passed on as its
				// local spare count.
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
					// An enclosure that yields no member disks is only logged, not treated as an
					// error.
					Tool.printDebugMsg(unit + " getLdSettingDisks() check & get member disk is 0!");
				}

			}
		}

		if (poolTarget.device != null) poolTarget.device.removeDisksToCreateME(poolTarget.getSASUid(), ret);
	}

	/**
	 * Registers every member and customized disk as pending for this SAS, and returns the full
	 * list so the caller can release the same disks later.
	 */
	public ArrayList<Disk> tagDisksAsUsing(
	                                       Device device,
	                                       Long SASUid,
	                                       Vector<ArrayList<Disk>> members,
	                                       HashMap<EncUnit, SAFTEUnit> customizeMap
	) {
		ArrayList<Disk> ret = new ArrayList<Disk>();

		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				ArrayList<Disk> mem = members.get(i);

				device.addDisksToCreateME(SASUid, mem);
				ret.addAll(mem);
			}
		}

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
		Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool Disks ").append(disks).toString());

		JobProgress prg = progress;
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
			// The name counts the extents the pool already has. With 2 existing extents the new LD
			// is named "Pool Element 3". A failure to rename is only printed and does not stop the
			// expand.
			ld.setLogicalDriveName(new StringBuilder("Pool Element ")
			        .append(Integer.toString(pool.getBelongMediaExtent().size() + 1)).toString());
		}
		catch (AgentException e) {
			e.printStackTrace();
		}
		catch (EIException e) {
			e.printStackTrace();
		}

		// When a pool that is not scale-out receives an LD from another device, in-system LB is
		// switched off on each of its virtual volumes that has it.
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
			rc = QuickFunc.assignLdToRemote(pool.device, devSlave, ld);
		}
		catch (Exception e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
		}
		// A null result from the remote assignment ends the call with null.
		if (rc == null) {
			poolDatabase.setLds(ld.getLogicalDriveID());
			return null;
		}
		else if (rc instanceof RemoteMediaExtent) {
			rme = (RemoteMediaExtent) rc;
			// For a remote extent, ld is cleared so the expand below takes the remote-extent path.
			// Any other non-null result keeps the local LD path.
			ld = null;
		}

		// This item covers LD creation and assignment. expandPoolByLdOrRemoteMediaExtent completes
		// one more item.
		if (verbose) updateProg(prg.completeItem());

		if (expandPoolByLdOrRemoteMediaExtent(pool, ld, rme, prg, verbose) == null) {
			pool = null;
		}

		// Mark the involved devices to store NVRAM
		Device dev = null;

		// The pool's device is marked only when the expand succeeded. The device holding the LD is
		// always marked when it is found in devList.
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

			// A remote extent takes precedence over ld. If both are null, nothing is added.
			if (remoteMe != null) {
				realSASMediaExtent = devMaster
				        .setSASExtendFromRemoteMe(pool.getSASUid(),
				                                  remoteMe.getLogicalVolumeID(),
				                                  remoteMe.getPartIdx(),
				                                  0L,
				                                  remoteMe.getCapacity());
			}
			else if (ld != null) {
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
				return null;
			}

			Tool.printDebugMsg(new StringBuilder("expandPoolByLdOrRemoteMediaExtent realSASMediaExtent ")
			        .append(realSASMediaExtent).toString());

			if (realSASMediaExtent != null) {
				JobProgress fprg = prg;
				boolean fverbose = verbose;

				if (realSASMediaExtent.isOnline()) {
					// On devices that allow it, migration is followed on a separate thread and
					// this call returns without waiting for it. Otherwise it blocks until
					// migration is done.
					if (pool.device.supportConfigNonTierPoolWithoutPolling()) {
						// These finals and the fprg and fverbose copies exist only so the
						// anonymous thread can capture them.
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

			// One progress item is completed whether the add succeeds or fails.
			if (verbose) updateProg(prg.completeItem());

			return null;
		}

		if (verbose) updateProg(prg.completeItem());

		return realSASMediaExtent;
	}

	/**
	 * Polls a creation, op 0.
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

		Tool.printDebugMsg(new StringBuilder("poll for formatting op=").append(createOrDel).toString());
		// Loops only while the state is 0, the matching create or delete (by parity of
		// createOrDel) is under way, current op is 1, and time is left. That is at most 300 s, or
		// 60 polls of 5 s.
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

			// && binds tighter than ||. Polling ends either when the op leaves 1 during the
			// matching create or delete, or, for createOrDel of 2 or more, when mount state is 1
			// and the extent is neither creating nor deleting.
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
				// An interrupted sleep skips the decrement, so that pass does not count against
				// the timeout.
				mountTimeout -= 5000;
			}
			catch (Exception e) {
			}
		}

		// Returns false only when the time ran out. Leaving early or never entering the loop
		// returns true.
		if (mountTimeout <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Reports migration percentage until the extent leaves state 0 or reaches 100 %, while keeping
	 * the pool online. Exceptions are logged and polling goes on.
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

				if (pool.isOnline() == false) throw new Exception("Add element fail");

				try {
					Tool.printDebugMsg("Sleep");
					// Fixed 10 s gap between migration checks.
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
		// A null device defaults to controller 0.
		if (device == null) return 0;

		int cntA = 0;
		int cntB = 0;
		// Works on a copy of the LD list taken from the data manager.
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(device.dataManager.getEIObjects(12));
		LogicalDrive ld;

		for (int l = 0; l < lds.size(); l++) {
			if ((ld = lds.get(l)).getAssignController() == 0)
				++cntA;
			else if (ld.getAssignController() == 2)
				; // controller 2 is not counted
			else
				++cntB;
		}

		// Ties go to controller 0, and controller 2 is ignored. With A=3 and B=3 this returns 0.
		// With A=4 and B=3 it returns 1.
		return (cntA <= cntB) ? 0 : 1;
	}

	public void setSASMEToBeRemoved(Long SASUid, Long meID) {
		Tool.printDebugMsg(new StringBuilder("setSASToBeMigrated, SASUid ")
		        .append(Long.toHexString(SASUid).toUpperCase()).append(", meID ")
		        .append(Long.toHexString(meID).toUpperCase()).toString());

		HashSet<Long> set = removeMEMap.get(SASUid);

		// Creates the set for a SAS on first use. An meID of 0 or less still creates the entry but
		// adds no id.
		if (set == null) {
			set = new HashSet<Long>();
			removeMEMap.put(SASUid, set);
		}
		if (meID > 0) set.add(meID);
	}

	public void clearSASMEToBeRemoved(Long SASUid, Long meID) {
		Tool.printDebugMsg(new StringBuilder("clearSASMEToBeRemoved, SASUid ")
		        .append(Long.toHexString(SASUid).toUpperCase()).append(", meID ")
		        .append(Long.toHexString(meID).toUpperCase()).toString());

		HashSet<Long> set = removeMEMap.get(SASUid);

		if (set != null) {
			set.remove(meID);
			// Drops an empty set so the map holds only SAS uids that still have marked extents.
			if (set.isEmpty()) removeMEMap.remove(SASUid);
		}
	}

	/**
	 * @param SASUid
	 * @param meID
	 * @return true if such ME is marked as "to be removed".
	 */
	public boolean isSASMEToBeRemoved(Long SASUid, Long meID) {
		if (removeMEMap.get(SASUid) == null) return false;
		return removeMEMap.get(SASUid).contains(meID);
	}

}
