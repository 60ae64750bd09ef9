/*
 * Runs one logical-drive job on a background thread, picked by the type code in a
 * LogicalDriveParam, and publishes each progress change of a JobProgress through updateProg. The
 * Keys enum pairs each job code with the progress message key shown for it. run compares the
 * parameter's type with each key's code in turn, calls the matching device, drive or disk
 * operation, and then marks the job finished or failed; most branches also reload the device's
 * drive data before finishing. Restart and shutdown go through restartLD and shutdownLD, which
 * poll the drive for up to a minute and report failure as a JobException carrying a message key.
 * getSEDStatus sorts a drive's member disks by encryption state for the configuration job.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.LogicalDriveParam;

import java.util.ArrayList;

import tool.Tool;

/**
 * One instance carries out one job: the constructor stores the parameters, and run is meant to be
 * called once, for example by a Thread, and sends every state change to observers through
 * updateProg.
 */
public class LogicalDriveJobs extends MyObservable implements Runnable {

	/**
	 * Sole input for the job; run reads the type code, device, target drive, disk list and per-job
	 * settings from it, and restartLD and shutdownLD read its SSD flag to pick message keys.
	 */
	LogicalDriveParam m_param;

	/**
	 * Job types: code is compared with LogicalDriveParam.getType in run, and key is the label
	 * given to each JobProgress. Keys are not unique, since LD_DELETE and LD_DELETE_ES both use
	 * job_deleteLD, while the scan, rebuild and regen pairs share a command string.
	 */
	public static enum Keys {
		LD_CREATE(0, "job_createLD", ""),
		LD_DELETE(1, "job_deleteLD", ""),
		LD_CONFIG_ADDDISK(2, "job_setLDAddDisk", "adddisk"),
		LD_CONFIG_ADDSPARE(3, "job_setLDAddSpare", "addspare"),
		LD_CONFIG_EXPAND(4, "job_setLDExpand", "expand"),
		LD_CONFIG_REBUILD(5, "job_setLDRebuild", "rebuild"),
		LD_CONFIG_REGEN(6,"job_setLDRegenParity", "regen"),
		LD_CONFIG(7, "job_setLDConfig", "config"),
		LD_CONFIG_POWERSAV(8, "job_setPowerSaving","power"),
		LD_CONFIG_MEDIASCAN(9,"job_setLDMediaScan","scan"),
		LD_CONFIG_MEDIASCANABORT(10, "job_setLDMediaScanAbort", "scan"),
		LD_CONFIG_REBUILDABORT(11, "job_setLDRebuildAbort", "rebuild"),
		LD_CONFIG_REGENABORT(12, "job_setLDRegenParityAbort", "regen"),
		LD_DELETE_ISOLATE(13, "job_deleteIsolateLD", ""),
		LD_RESTART(14, "job_restartLD", "restart"),
		LD_SHUTDOWN(15, "job_shutdownLD", "shutdown"),
		LD_DELETE_ES(16, "job_deleteLD", ""), // delete empty space LD
		LD_Migrate(17, "job_migrate", "migrate");

		private final String m_key;
		private final int m_code;
		private final String m_strcode;


		/**
		 * Arguments come in the order code, key, command string, which differs from the order in
		 * which the fields are declared.
		 */
		Keys(int code, String key, String strcode){
			this.m_code = code;
			this.m_key = key;
			this.m_strcode = strcode;
		}

		public String key(){
			return m_key;
		}

		public String strCode(){
			return m_strcode;
		}

		public int code(){
			return m_code;
		}
	}


	public LogicalDriveJobs(LogicalDriveParam param){
		m_param = param;
	}

	/**
	 * A type code that matches no branch ends run without sending any progress. The branches that
	 * sleep for a second after posting 100 hold that state for that time before setFinish is
	 * posted.
	 */
	@Override
	public void run() {

		if(m_param.getType() == Keys.LD_CREATE.code()){
			JobProgress prog = new JobProgress(Keys.LD_CREATE.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// Only DSCmdException is caught here, so any other failure leaves the job at 10
				// with no failed state posted. On success, the new drive's id string goes into the
				// finish state.
				LogicalDrive ld = QuickFunc.createLd(
						m_param.getDevice(),
						m_param.getRaidLv(),
						m_param.getDefaultIdx(),
						m_param.getDisks(),
						m_param.getAssignCtlr(),
						false,
						m_param.getLocalSpareCnt(),
						false);

				updateProg(prog.setFinish(ld.getIdString()));



			} catch (DSCmdException e) {
				updateProg(prog.setFailed());
			}

			// LogicalDrive Delete
		}else if(m_param.getType() == Keys.LD_DELETE.code()){

			JobProgress prog = new JobProgress(Keys.LD_DELETE.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// Reloading all drives after the delete refreshes the device's list so the removed
				// drive no longer appears to observers.
				m_param.getDevice().deleteLogicalDrive(m_param.getLd());

				m_param.getDevice().initAllLogicalDrives();
				updateProg(prog.setProg(100));

				try {Thread.sleep(1000);} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}
		}else if(m_param.getType() == Keys.LD_Migrate.code()){
			JobProgress prog = new JobProgress(Keys.LD_Migrate.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// Both extra migration arguments stay 0 unless the requested RAID level is 7, in
				// which case they become 1 and 2.
				int variation=0;
				int raidNlevel=0;
				if(m_param.getRaidLv()==7){    //RAID KEY
					variation = 1 ;  // RAID KEY
					raidNlevel = 2 ;  // RAID level
				}

				m_param.getLd().MigrateLD(m_param.getStripIdx(), m_param.getRaidLv(), variation, raidNlevel, m_param.getDrvSize(), m_param.getDisks());
				m_param.getDevice().initAllLogicalDrives();

				updateProg(prog.setProg(100));

				try {Thread.sleep(1000);} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				// Status 0xfffe with additional status 1 becomes a size-exceeded message, and
				// supportLD4PBEI picks which of the two keys is used; every other EIException
				// gives a plain failure.
				if(e.status==0xfffe && e.addStatus==1) {
					if(m_param.getDevice().supportLD4PBEI())
						updateProg(prog.setFailed("msg_configLD_SizeExceeded4PB"));
					else
						updateProg(prog.setFailed("msg_configLD_SizeExceeded64"));
				}else
					updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.LD_DELETE_ISOLATE.code()){

			JobProgress prog = new JobProgress(Keys.LD_DELETE_ISOLATE.key(), 1);
			// The item count is the number of isolated drives, with 10 and 80 passed as bounds;
			// the branch then posts 90 and 100 itself after the loop.
			updateProg(prog.initItemCount(m_param.getIsoLDs().size(), 10, 80) );

			try{
				for(int i=0; i<m_param.getIsoLDs().size(); i++){

					LogicalDrive ld = (LogicalDrive) m_param.getIsoLDs().get(i);
					// Each drive is unassigned before it is deleted. An exception on any drive
					// ends the loop, so drives handled before it stay deleted and the job is
					// marked failed.
					QuickFunc.unAssignLd(ld);
					m_param.getDevice().deleteLogicalDrive(ld);
					updateProg(prog.completeItem());
				}

				try{
					// The cleanup call repeats until it returns true, with one debug line per
					// pass. Any exception ends the loop and is only logged, so the job still goes
					// on and finishes.
					while(m_param.getDevice().clearInvalidPowerSavingScheduledTask() != true){
						Tool.printDebugMsg("Clean one power saving setting...");
					}
				}catch(Exception e){
					Tool.printDebugMsg("Auto delete Power Saving Failed!");
				}

				updateProg(prog.setProg(90));

				m_param.getDevice().initAllLogicalDrives();
				updateProg(prog.setProg(100));

				try {Thread.sleep(1000);} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());

			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

			// LogicalDrive Delete Empty Space
		}else if(m_param.getType() == Keys.LD_DELETE_ES.code()){

			JobProgress prog = new JobProgress(Keys.LD_DELETE_ES.key(), 1);
			updateProg(prog.initItemCount(m_param.getIsoLDs().size(), 10, 90) );

			try{
				// Unlike the isolate branch, drives are deleted without unassigning, and
				// completeItem is never called, so progress goes straight from the initial state
				// to 100.
				for(int i=0; i<m_param.getIsoLDs().size(); i++){

					LogicalDrive ld = (LogicalDrive) m_param.getIsoLDs().get(i);
					m_param.getDevice().deleteLogicalDrive(ld);
				}
				updateProg(prog.setProg(100));

				try {Thread.sleep(1000);} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());

			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_ADDDISK.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG_ADDDISK.key(), 1);
			updateProg(prog.setProg(10));
			try {

				// Size-limit errors from adding disks get the same two size-exceeded message keys
				// as migration.
				m_param.getLd().AddDisks(m_param.getDisks() );
				m_param.getDevice().initAllLogicalDrives();
				updateProg(prog.setProg(100));

				try {Thread.sleep(1000);} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				if(e.status==0xfffe && e.addStatus==1){
					if(m_param.getDevice().supportLD4PBEI())
						updateProg(prog.setFailed("msg_configLD_SizeExceeded4PB"));
					else
						updateProg(prog.setFailed("msg_configLD_SizeExceeded64"));
				}else
					updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_ADDSPARE.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG_ADDSPARE.key(), 1);
			updateProg(prog.setProg(10));


			try {
				// The disks in the parameter are added as spares to the target drive, and then all
				// drives are reloaded.
				m_param.getLd().AddSpareDisks(m_param.getDisks() );
				m_param.getDevice().initAllLogicalDrives();
				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ie) {}
				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_EXPAND.code()){
			JobProgress prog = new JobProgress(Keys.LD_CONFIG_EXPAND.key(), 1);
			updateProg(prog.setProg(10));
			try {

				// On a DS device the drive is grown by its whole expandable size, and the size in
				// the parameter is ignored; other devices use the requested size.
				if( m_param.getDevice().isDS() ) {
					m_param.getLd().setLogicalDriveExpand(m_param.getLd().getExpandableSize(), m_param.isExpandOnline() );
				}else {
					m_param.getLd().setLogicalDriveExpand(m_param.getExpandSize(), m_param.isExpandOnline() );
				}
				updateProg(prog.setProg(90));


				// Only this drive's data is refreshed, not the device's full list as in the other
				// branches.
				m_param.getDevice().updateLogicalDriveData(m_param.getLd());
				updateProg(prog.setProg(100));

				try {Thread.sleep(1000);} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());

			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG.key(), 1);
			updateProg(prog.setProg(10));
			try {

				// The rename is sent only when compareTo reports a difference, so an unchanged
				// name costs no device call.
				if(m_param.getName().compareTo(m_param.getLd().getLogicalDriveName()) != 0){
					m_param.getLd().setLogicalDriveName(m_param.getName());
				}
				updateProg(prog.setProg(50));

				try {Thread.sleep(500);} catch (InterruptedException ie) {}

				// As with the name, the write policy is set only when it differs from the drive's
				// current value.
				if(m_param.getLd().getWritePolicy() != m_param.getWritePolicy()){
					m_param.getLd().setWritePolicy(m_param.getWritePolicy());
				}
				Device dev = m_param.getLd().device;
				if( dev.support385Q4FW && dev.supportSelfEncryptDrive() &&	dev.isSelfEncryptDriveSupport() ) {
					// The SED call is made when the requested state matches the current one
					// (status 1 with true, status 0 with false), and when status 2 is asked to
					// turn off; failures here are printed and then fail the job.
					if((getSEDStatus(m_param.getLd())==1 && m_param.isSed() == true)
							|| (getSEDStatus(m_param.getLd())==0 && m_param.isSed() == false)){
						try {
							dev.setLogicalDriveSEDEnable(m_param.getLd(), m_param.isSed());
						} catch (AgentException e1) {
							e1.printStackTrace();
							throw e1;
						} catch (EIException e1) {
							e1.printStackTrace();
							throw e1;
						}
					}else if( getSEDStatus(m_param.getLd()) == 2 && m_param.isSed() == false) {
						try {
							dev.setLogicalDriveSEDEnable(m_param.getLd(), false);
						} catch (AgentException e1) {
							e1.printStackTrace();
							throw e1;
						} catch (EIException e1) {
							e1.printStackTrace();
							throw e1;
						}
					}


				}

				updateProg(prog.setProg(100));
				// This try catches only InterruptedException, so an AgentException or EIException
				// from reloading the drives reaches the outer catches and fails the job.
				try {
					m_param.getDevice().initAllLogicalDrives();
					Thread.sleep(1000);
				} catch (InterruptedException ie) {}

				updateProg(prog.setFinish());

			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

			// MediaScan
		}else if (m_param.getType() == Keys.LD_CONFIG_MEDIASCAN.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG_MEDIASCAN.key(), 1);

			// Every disk is counted as a completed item, whether it is scanned or skipped. An
			// exception on one disk does not stop the loop, and the job still ends with setFinish.
			ArrayList<Disk> disks = m_param.getLd().getDiskList();

			updateProg(prog.initItemCount(disks.size()));

			boolean fail = false;
			for(Disk d : disks ){
				if( !d.isMediaCheckInProgress()		// 1. NOT In progress
						&& d.getDriveStatus()!=18){	// 2. NOT Dedicated-Hotspare 	// do not affect DS Spare Disk
					try {
						d.setMediaScan(m_param.getScanMode(), m_param.getScanPrior() );
					} catch (Exception e) {
						fail = true;
					}
				} // if
				updateProg(prog.completeItem());
			} // for

			updateProg(prog.setProg(100));
			try {Thread.sleep(1000);} catch (InterruptedException ie) {}

			updateProg(prog.setFinish());

		}
		else if(m_param.getType() == Keys.LD_CONFIG_MEDIASCANABORT.code()){
			JobProgress prog = new JobProgress(Keys.LD_CONFIG_MEDIASCANABORT.key(), 1);

			// Only disks with a scan in progress get an abort; errors are swallowed, so this job
			// always finishes.
			ArrayList<Disk> disks = m_param.getLd().getDiskList();
			updateProg(prog.initItemCount(disks.size()));

			for(Disk d : disks ){
				if(d.isMediaCheckInProgress() ) // In progress
					try {
						d.setMediaScanAbort();
					} catch (Exception e) {  }
				updateProg(prog.completeItem());
			} // for

			updateProg(prog.setProg(100));
			try {Thread.sleep(1000);} catch (InterruptedException ie) {}

			updateProg(prog.setFinish());
		}
		else if(m_param.getType() == Keys.LD_CONFIG_REBUILD.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG_REBUILD.key(), 1);
			updateProg(prog.setProg(10));

			try {

				// The rebuild is only started here; the job does not wait for it to finish.
				m_param.getLd().setLogicalDriveRebuild();

				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ie) {}
				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_REGEN.code() ){


			JobProgress prog = new JobProgress(Keys.LD_CONFIG_REGEN.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// Parity regeneration is started with argument 0 and is not waited on.
				m_param.getLd().setRegenerateParity(0);

				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ie) {}
				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_REBUILDABORT.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG_REBUILDABORT.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// Only the abort request is sent; the drive's data is not reloaded afterwards.
				m_param.getLd().setLogicalDriveRebuildAbort();
				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ie) {}
				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_REGENABORT.code()){

			JobProgress prog = new JobProgress(Keys.LD_CONFIG_REGENABORT.key(), 1);
			updateProg(prog.setProg(10));

			try {
				// As with the rebuild abort, the request is sent and the job finishes without
				// refreshing the drive.
				m_param.getLd().abortRegenerateParity() ;
				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ie) {}
				updateProg(prog.setFinish());
			} catch (AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_CONFIG_POWERSAV.code()){
			JobProgress prog = new JobProgress(Keys.LD_CONFIG_POWERSAV.key(), 1);
			// One-element array holding the target drive id, reused for the idle and sleep
			// schedule calls.
			int[] argv = new int[1];
			updateProg(prog.setProg(10));

			try{
				// The idle schedule is replaced only when the index changes. The old task is
				// cleared only when both the device's sequence number and the drive's idle
				// identifier are not -1, and the new index is then stored on the drive so the next
				// comparison sees it.
				if(m_param.getLd().getPowerSavingIdleTimeIndex() != m_param.getIdleIdx()){
					/* Set new idle time */
					m_param.getDevice().initPowerSavingTaskParameter();
					if(m_param.getDevice().getScheduledTaskSeqNumber()!= -1 &&
							m_param.getLd().getPowerSavingIdleIdentifier() != -1)
						m_param.getDevice().clearScheduledTask(m_param.getLd().getPowerSavingIdleIdentifier());
					argv[0] = m_param.getLd().getLogicalDriveID();
					m_param.getDevice().setPowerSaving(0, 3, m_param.getIdleIdx(), 17, argv);
					m_param.getLd().setPowerSavingIdleTimeIndex(m_param.getIdleIdx());
				}
				updateProg(prog.setProg(55));

				// Same steps as the idle setting, but for the sleep index, with 2 in place of 3 as
				// the second setPowerSaving argument; either part can run without the other.
				if(m_param.getLd().getPowerSavingSleepTimeIndex() != m_param.getSleepIdx()){
					/* Set new sleep time */
					m_param.getDevice().initPowerSavingTaskParameter();
					if(m_param.getDevice().getScheduledTaskSeqNumber()!= -1 &&
							m_param.getLd().getPowerSavingSleepIdentifier() != -1)
						m_param.getDevice().clearScheduledTask(m_param.getLd().getPowerSavingSleepIdentifier());
					argv[0] = m_param.getLd().getLogicalDriveID();
					m_param.getDevice().setPowerSaving(0, 2, m_param.getSleepIdx(), 17, argv);
					m_param.getLd().setPowerSavingSleepTimeIndex(m_param.getSleepIdx());
				}

				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ie) {}
				updateProg(prog.setFinish());

			}catch(AgentException e){
				updateProg(prog.setFailed());
			}catch(EIException e){
				updateProg(prog.setFailed());
			}

		}else if(m_param.getType() == Keys.LD_RESTART.code()){
			JobProgress prog = null;
			// The progress label switches to the SSD cache key when the device supports SSD
			// caching and has a pool object for this drive's id. The finish message is chosen
			// separately, from the parameter's SSD flag.
			if( (((LogicalDrive) m_param.getLd()).device.supportSSDAsCacheEI() )
					&& (((LogicalDrive) m_param.getLd()).device.getSSDCachePoolObject(m_param.getLd().getId()) != null)){
				prog = new JobProgress("job_restartSSDCache", 1);
			}
			else{
				prog = new JobProgress(Keys.LD_RESTART.key(), 1);
			}

			updateProg(prog.setProg(10));

			try{
				// A JobException's message key becomes the failed state, and the return skips the
				// finish steps.
				restartLD(m_param.getLd());
			}catch(JobException jobEx){
				updateProg(prog.setFailed((String) jobEx.getMsgKey() ));
				return;
			}
			updateProg(prog.setProg(100));
			try {Thread.sleep(3000);} catch (InterruptedException ie) {}

			if(m_param.isSsd()){
				updateProg(prog.setFinish("SSD_Cache_Pool_msg_restartCmdOk"));
			}
			else{
				updateProg(prog.setFinish("LogicalDrive_msg_restartCmdOk"));
			}

		}else if(m_param.getType() == Keys.LD_SHUTDOWN.code()){

			JobProgress prog = null;
			if( (((LogicalDrive) m_param.getLd()).device.supportSSDAsCacheEI() )
					&& (((LogicalDrive) m_param.getLd()).device.getSSDCachePoolObject(m_param.getLd().getId()) != null)){
				prog = new JobProgress("job_shutdownSSDCache", 1);
			}
			else{
				prog = new JobProgress(Keys.LD_SHUTDOWN.key(), 1);
			}

			updateProg(prog.setProg(10));

			try{
				// Failure is reported the same way as for restart, with the shutdown message keys.
				shutdownLD(m_param.getLd());
			}catch(JobException jobEx){
				updateProg(prog.setFailed((String) jobEx.getMsgKey()));
				return;
			}
			updateProg(prog.setProg(100));
			try {Thread.sleep(3000);} catch (InterruptedException ie) {}

			if(m_param.isSsd()){
				updateProg(prog.setFinish("SSD_Cache_Pool_msg_shutdownCmdOk"));
			}
			else{
				updateProg(prog.setFinish("LogicalDrive_msg_shutdownCmdOk"));
			}
		}
	}

	/**
	 * restartMe is called again at once, with no delay or retry limit, while it returns 1 or 2.
	 * Only 0 or 3 is accepted; any other value throws. The drive is then reloaded once a second
	 * while it still reports shutdown, for at most 60000 ms; a drive still down after that ends
	 * the wait without an error.
	 */
	public void restartLD(LogicalDrive ld) throws JobException{

		int status = 0;
		// Retry while the command reports status 1 or 2
		do{
			try{
				status = (int) ld.restartMe();

			}catch(Exception ex){
				if(m_param.isSsd()){
					throw new JobException(1, "SSD_Cache_Pool_msg_restartCmdFail");
				}
				throw new JobException(1, "LogicalDrive_msg_restartCmdFail");
			}
		}while(status == 1 || status == 2);

		if(status != 0 && status != 3){
			if(m_param.isSsd()){
				throw new JobException(1, "SSD_Cache_Pool_restartCmdFail");
			}
			throw new JobException(1, "LogicalDrive_msg_restartCmdFail");
		}

		try{
			long startTime = System.currentTimeMillis();
			do{
				ld.device.updateLogicalDriveData(ld);
				Thread.sleep(1000);
			}while(ld.isShutdown() && (System.currentTimeMillis() - startTime < 60000));

		}catch(Exception e){
			if(m_param.isSsd()){
				throw new JobException(1, "SSD_Cache_Pool_msg_restartCmdFail");
			}
			throw new JobException(1, "LogicalDrive_msg_restartCmdFail");
		}
	}

	/**
	 * The start time is taken before the shutdown command, so the command's own time counts toward
	 * the 60000 ms limit. Polling stops once the drive reports shutdown or the limit passes, and
	 * timing out is not treated as an error.
	 */
	public void shutdownLD(LogicalDrive ld) throws JobException{

		try{
			long startTime = System.currentTimeMillis();
			ld.shutdownLogicalDrive();
			do{
				ld.device.updateLogicalDriveData(ld);
				Thread.sleep(1000);
			}while(!ld.isShutdown() && (System.currentTimeMillis() - startTime < 60000));

		}catch(Exception ex){
			if(m_param.isSsd()){
				throw new JobException(1, "SSD_Cache_Pool_msg_shutdownCmdFail");
			}
			throw new JobException(1, "LogicalDrive_msg_shutdownCmdFail");
		}
	}

	/**
	 * Returns -1 for a null drive or when any of the three device encryption checks is false.
	 * Otherwise, for example, one disk with encryption enabled plus one disk without encryption
	 * support gives 2; all disks supporting it with none enabled gives 1; an empty disk list also
	 * gives 1, because both flags keep their starting values.
	 */
	public static int getSEDStatus(LogicalDrive ld){
		if(ld == null)
			return -1;
		ArrayList<Disk> drvs = ld.getDiskList();
		Boolean isAllSEDDrive = true;
		Boolean isOneDriveSEDEnabled = false;

		if( ld.device.support385Q4FW && ld.device.supportSelfEncryptDrive() &&	ld.device.isSelfEncryptDriveSupport() ) {
			for(Disk drv: drvs){
				if(!drv.isEncryptionSupported())
					isAllSEDDrive = false;
				else{
					if(drv.isEncryptionEnabled())
						isOneDriveSEDEnabled = true;
				}
			}

			if(isAllSEDDrive == false){
				if(isOneDriveSEDEnabled == false)
					return 1;	//Not Security Drive
				else
					return 2;	//at least one of the Drive is Not Security Drive
			}
			else{
				if(isOneDriveSEDEnabled == false)
					return 1;	//Not Security Drive
				else
					return 0;	//Security Drive
			}
		}
		else
			return -1;			//Not Support ( False )
	}

}
