package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.EncUnit;
import jalterix.jobs.object.MeUnit;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingWorker;
import tool.Tool;

public class PoolJobs extends MyObservable implements Runnable {
	private ArrayList<Device> devList = null;
	/**
	 * Returns 0 on success, the last non-zero worker result, or -5 when some ME failed and verbose
	 * is false; with verbose set any failure throws instead.
	 */
	public int removePoolElement(SAS pool, ArrayList<SASMediaExtent> mes, 
			boolean verbose, boolean showProgress) throws DSCmdException {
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
		
		// The pool's extents are refreshed before each ME so one already gone from the pool is
		// skipped; a refresh failure is only logged and the ME is still deleted.
		for (SASMediaExtent me : mes) {
			// refresh SAS ME
			try {
				pool.device.refreshMediaExtents(pool.getSASUid());
				if (!pool.getBelongMediaExtent().contains(me)) {
					continue;
				}
			} catch (Exception ex) {
				Tool.printDebugMsg("update SASMe exception ", ex);
			}
			
			int ldId = me.getLdLvId();
			LogicalDrive ld = getLD(ldId);
			
			DeletMeAndDrawGUI deletMeAndDrawGUI = new DeletMeAndDrawGUI(me.getOwnSAS(), me, ld);
			threads.add(deletMeAndDrawGUI);
			// Each ME gets its own worker, so deletions run concurrently; results are collected
			// only after all are started.
			deletMeAndDrawGUI.execute();
			
			// Check if ME is in formatting
			pollFormattingMediaExtent(me, 1);
		}
		
		
 		// This check runs after the workers have been started, so deletions may already be under
 		// way when it throws.
 		if (verbose && pool.getTierGroupCount() <= 0 && QuickFunc.isPoolInMigration(pool)) {
 			// Add exception for migratePool job started or pool has MgPM
 			throw new DSCmdException("maintainPool_msg_migratePoolJobStarted");
 		}
		
		for (DeletMeAndDrawGUI deletMeAndDrawGUI : threads) {
			int val = 0;
			try {
				// get() blocks until that worker finishes. An exception here is only logged and
				// does not count the ME as failed.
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

		if (!delOk && verbose) {
			throw new DSCmdException("maintainPool_msg_deletePoolCreatePoolElementsFailed");
		}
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
			try {
				this.get();
				System.err.println("DeletMeAndDrawGUI done");
			} catch (Exception ex) {
				Tool.printDebugMsg("", ex);
			}
		}

		@Override
		protected Object  doInBackground() throws Exception {
			// Runs on the SwingWorker background thread, so the blocking delete and polling below
			// stay off the event thread; the returned int is what removePoolElement reads through
			// get().
			return meDeletingAndDrawGUI(pool, me, ld);
		}
	}
	
	private int meDeletingAndDrawGUI(SAS pool, SASMediaExtent me, LogicalDrive ld) {
		int ret = 0;
		String retStr = "";
		
		QuickFunc.getDeviceByUid(devList, pool.device.uid);
		
		// delete me, polling, unassign ld
		Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " deletion start...");
		boolean reTry = false;
		// Status 1 is retried every 10 s with no limit; any other failure stops retrying and
		// records -1, which the polling result below then overwrites.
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

		// Op 2 is polled first and op 1 only if that returned 0; a non-zero code from either skips
		// unassigning and deleting the logical drive.
		if ((ret = pollingForMEDeletingAndDrawGUI(pool, me, 2)) != 0) {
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
		
		// Unassign must come before the drive is deleted. Codes: -3 unassign failed, -4 delete
		// failed, -5 power-saving cleanup failed.
		if (ld != null && ret == 0) {
			try {
				Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " unassign...");
				Tool.printDebugMsg("unAssignLd Start for ld: " + ld.getIdString());
				QuickFunc.unAssignLd(ld);
				
				try {
					Tool.printDebugMsg("Device:" + ld.device.uid + ", Del LD " + ld.getIdString());
					ld.device.deleteLogicalDrive(ld);
					try {
						// Loops until the call reports nothing left to clear; an exception ends
						// the loop and marks -5.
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

	
	private static int pollingForMEDeletingAndDrawGUI(SAS pool, SASMediaExtent me, 
			int op) {
		int ret = 0;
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
				// An EIException on refresh ends polling with ret still 0, so the caller treats it
				// as success.
				break;
			} catch (AgentException e) {
				Tool.printDebugMsg("Polling SASMe ", e);
				ret = -4;
				return ret;
			}
			
			p = me.getCompletePercentage();
			// val is never read after this and is always 0, so this line has no effect on the
			// result.
			val = (val > 99)? 0: val;
			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + ", deleting and polling..." + 
					 "(CurrentOp: " + me.getCurrentOp() + ", Opstatus: "+  
					 me.getOpStatus() + ", getCreateDeleteState() " + me.getCreateDeleteState() + 
					 ", deleting " + me.isDeleting() + ", percent: " + p + ")" );
			// Still operating while the create/delete state is 0 and either the requested op is
			// below 100% or a later op (higher number) has taken over at 100%. The loop exits only
			// once this turns false after a full pass.
			operating = (me.getCreateDeleteState() == 0) && 
					((p < 100 && me.getCurrentOp() == op) || 
							(p == 100 && me.getCurrentOp() > op));

			Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " operating=" + operating);
			
			// Waits for the pool to come back online in 30 s steps against a 180000 ms budget
			// shared across all outer passes, so at most six sleeps happen in total; once it is
			// spent, each further pass checks online only once.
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
			
			// Return codes: -2 pool never came online, -3 the ME reports op status 1, -4 agent
			// failure while refreshing.
			if (!pool.isOnline()) {
				ret = -2;
				return ret;
			} else {
				if (me.getOpStatus() == 1) {
					Tool.printDebugMsg("Delete SAS Media Extent");
					ret = -3;
					return ret;
				} 
			}
			
			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
			}
		} while(operating);
		Tool.printDebugMsg("LOOOOOG: " + me.getMediaExtendIdString() + " end of polling");
		
		return ret;
	}
	
	public ArrayList<SASMediaExtent> getRemovedMEByEncunitByPool(
			SAS pool, ArrayList<EncUnit> removedUnits) {
		ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>();
		for (Iterator<EncUnit> it = removedUnits.iterator(); it.hasNext(); ) {
			EncUnit u = it.next();
			Tool.printDebugMsg("EncUnit to remove = " + u);
			for (Iterator<MeUnit> itMe = u.MEs.iterator(); itMe.hasNext(); ) {
				MeUnit meU = itMe.next();
				Tool.printDebugMsg("MeUnit: " + meU);
				// Pool membership is matched by SAS uid, and only MEs marked removed are
				// collected.
				if (meU.isRemoved() && pool.getSASUid() == meU.getME().getSASUid()) {
					meList.add(meU.getME());
				}
				
			}
		}
		return meList;
	}
	
	private int getLdCountByUnits(ArrayList<SAFTEUnit> totalUnits) {
		int ret = 0;
		ArrayList<LogicalDrive> lds = null;
		for (Iterator<SAFTEUnit> unitIt = totalUnits.iterator(); unitIt.hasNext(); ) {
			SAFTEUnit unit = unitIt.next();
			for (Iterator<Device> devIt = devList.iterator(); devIt.hasNext(); ) {
				Device dev = devIt.next();
				if (dev.uid == unit.device.uid) {
					lds = dev.getLogicalDrivesBySafteUnit(unit);
				}
			}
			// lds keeps the value from an earlier unit when no device matches this one, and is
			// null if the first unit has no match.
			ret += lds.size();
		}
		return ret;
	}
	
	public void tierMigrate(SAS sas, boolean migrateDS, ArrayList<BAS> selectedBASList, Device dev, int priority, JobProgress progress) throws Exception {
		boolean ok = true;
		boolean isTierMigrationInprogressing = false;
		ArrayList<BAS> inprogressingBASList = new ArrayList<BAS>();
		JobProgress prg = progress;
    	if (prg != null) {
    		this.updateProg(prg.initItemCount(selectedBASList.size(), 10, 90));
    	}
    	
		ArrayList<BAT> batList = sas.getBelongBAT();
		// Any BAT with tier migration in progress makes the whole pool's migration abort; only
		// virtual-volume BATs add their BAS to be re-ratioed.
		for (Iterator<BAT> batIt = batList.iterator(); batIt.hasNext();) {
			BAT bat = batIt.next();
			if (bat.isDataTieredMigrationInProgressIncludeDS() == true) {
				isTierMigrationInprogressing = true;
				if (bat.isVirtualVolume()) {
						inprogressingBASList.add(bat.getOwnBAS());
				}
			}
		}
		if (isTierMigrationInprogressing) {
			Tool.printDebugMsg("Abort cruuent tier migration job in progressing for pool:" + (sas.getSASUid()));
			sas.abortMigrate();
		}
		
		for (Iterator<BAS> basIt = inprogressingBASList.iterator(); basIt.hasNext();) {
			Tool.printDebugMsg("BASForVV, for in progressing tier migration " + inprogressingBASList);
			BAS bas = basIt.next();
			if (bas == null) {
				ok = false;
				continue;
			}

			Tool.printDebugMsg("BAS:" + bas.getBASIdString() + ", set optimal ratio ");
			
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
			if (bas != null) {
				// BASes already handled in the in-progress pass are skipped so their ratio is not
				// set twice, and their priority is left unchanged.
				for (Iterator<BAS> inProgIt = inprogressingBASList.iterator(); inProgIt.hasNext(); ) {
					BAS inprogressingbas = inProgIt.next();
					if (bas.getBASUid() == inprogressingbas.getBASUid()) {
						isinprogressingBAS = true;
						break;
					}
				}
				if(!isinprogressingBAS){
				
					// Migration priority is set only on devices whose CPU reports stronger than
					// G7i; the log line below is written either way.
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
			if (prg != null) {
				this.updateProg(prg.completeItem());
			}
		}

		// Any null BAS or ratio failure throws a bare Exception before the pool reserve ratio is
		// touched; a failure of the reserve ratio call itself does not throw.
		if (ok) {		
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
	
	public int setTierOptimalRatioForMigrate(BAS bas, ArrayList<dataServiceCode.TierValueEntry> setOptRatio,boolean migrateSI) {
		int ret = 0;
		
		// Update BAS values
		try {
			bas.updateTierMaximumOccupiedSpace();
			bas.updateTierOptimalDistribution();
		} catch (Exception ex) {
			Tool.printDebugMsg("updateTierMaximumOccupiedSpace/updateTierOptimalDistribution fail ", ex);
		}
		
		ArrayList<dataServiceCode.TierValueEntry> ratioToSet = setOptRatio;

		boolean newAutoRatio = false;
		ArrayList<BAT> bVVs = bas.getBelongVV();
		if (ratioToSet == null) {
			// Without an explicit ratio, auto-ratio BASes with at least one VV derive it from the
			// first VV; the rest use the stored optimal distribution.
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
		// The database orders the ratios by the owning pool's tier priority and also yields a
		// separate list and a reverse priority for the snapshot BAS.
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
			// A failure to store the new auto ratio is logged only and does not change ret.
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
		BAT vv = (vvList.size() > 0)? vvList.get(0): null;
		
		BAS basForSI = null;
	
		// The first virtual-snapshot BAT under the first VV supplies the snapshot BAS. Codes: -4
		// priority failed, -1 its migrate ratio failed, -3 the main BAS failed.
		if(migrateSI){
			if (vv != null) {
				ArrayList<BAT> batList = vv.getBelongBATs();
				Tool.printDebugMsg("batBelongVV " + batList);
				for (BAT bat : batList) {
					if (bat == null) {
						continue;
					}
					if (bat.isVirtualSnapshot()) {
						basForSI = bat.getOwnBAS();
						if (basForSI != null) {
							break;
						}
					}
				}
				// set tier info for SI
				if (basForSI != null) {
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
	
		
		// BAS data is pushed to the device only when every step succeeded; update exceptions are
		// ignored.
		if (ret == 0) {
			try {
				bas.device.updateBAS(bas, false);
				if(basForSI==null);
				else basForSI.device.updateBAS(basForSI, false);
			} catch (Exception ex) {
			}
		}
		
		return ret;
	}
	


}
