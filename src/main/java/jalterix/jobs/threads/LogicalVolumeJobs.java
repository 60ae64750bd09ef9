/*
 * Runs one of eleven logical-volume operations on a background thread, chosen by the type code in
 * its parameter object, and reports progress to observers through JobProgress objects passed to
 * updateProg. run() dispatches on that code. The creation paths build logical drives with
 * createLd. On pool devices (isDS) they then combine the drives into a pool (SAS) through
 * createVirtualLV, createPool and expandPool; on other devices they cut partitions from the first
 * drive. Pool deletion goes through deleteLV, which removes a pool's volumes, its dependent
 * objects and the pool before deleting its drives. Static helpers edit partition tables held as
 * lists of [start, size] vectors, poll device state with sleep loops and time-outs, and assign or
 * unassign media extents between devices.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LogicalVolume349;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.PoolDatabase;
import jalterix.jobs.params.LogicalVolumeParam;
import jalterix.jobs.params.PartitionParam;
import jalterix.jobs.params.ThresholdParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import tool.MapEntry;
import tool.Tool;

/**
 * Observers registered through MyObservable receive each JobProgress handed to updateProg. m_param
 * has to be set by the one-argument constructor before run() starts: run() reads it before
 * anything else, and the no-argument constructor leaves it null.
 */
public class LogicalVolumeJobs extends MyObservable implements Runnable {
	
	/**
	 * Holds every input of the job: the type code that selects the operation, the target Device,
	 * and the ids, sizes, names and policies that each branch reads.
	 */
	LogicalVolumeParam m_param;
	
	/**
	 * Each constant pairs the code compared with m_param.getType() in run() with the message key
	 * given to JobProgress as the job name. LV_EXPAND and LV_EXPAND_WITH_NEW_LD share the key
	 * job_expandLV, so a listener that looks only at the key sees the same job name for both.
	 */
	public enum Keys {
		/**
		 * Code 0 runs quickSetup, which creates the drives and, depending on the device, a pool,
		 * partitions, thresholds and mappings, all in one job.
		 */
		LV_CREATE(
				0,
				"job_createLD"), // just like quicksetup
		LV_DELETE(1, "job_deleteLV"), 
		LV_EXPAND(2, "job_expandLV"), 
		LV_DELPARTS(3, "job_deleteParts"),
		LV_CONFIG(4, "job_configureLV"),
		LV_THRESHOLD(5, "job_setThreshold"),
		LV_DELETE_THRESHOLD(6, "job_deleteThreshold"),
		/**
		 * Code 7 creates a logical volume directly from the drive list in the parameters, without
		 * the pool path that code 0 uses.
		 */
		LV_CREATE_ES(7, "job_createLV"),
		LV_RESTART(8, "job_restartLV"),
		LV_SHUTDOWN(9, "job_shutdownLV"),
		/**
		 * Code 10 creates new drives from the chosen disks and adds them to an existing pool
		 * selected by id.
		 */
		LV_EXPAND_WITH_NEW_LD(10, "job_expandLV");
		
		private final String m_key;
		private final int m_code;

		private Keys(int code, String key) {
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
	
	public LogicalVolumeJobs() {
	}

	public LogicalVolumeJobs(LogicalVolumeParam param) {
		m_param = param;
	}
	
	public LogicalVolumeParam getParam(){
		return m_param;
	}
	
	/**
	 * Dispatches on the type code. Each branch builds its own JobProgress, reports intermediate
	 * percentages and ends with setFinish or setFailed. Most branches turn exceptions into
	 * setFailed with a message key, and several pause one to three seconds after reporting 100
	 * before they finish.
	 */
	public void run() {
		if(m_param.getType() == Keys.LV_CREATE.code()) {
			JobProgress prog = new JobProgress(Keys.LV_CREATE.key(), 1);
			try {
				PoolDatabase poolDatabase = new PoolDatabase();
				// quickSetup does all the device work and may throw a DSCmdException that carries
				// an errKey. The drive cache is refreshed afterwards, so later reads include the
				// new drives.
				quickSetup(m_param, poolDatabase, prog);				
				m_param.getDevice().initAllLogicalDrives();
				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ex) {}
				ArrayList<Disk> avaDisks = new ArrayList<Disk>();
				ArrayList<Disk> allDisks = m_param.getDevice().dataManager.getEIObjects(11);
				for(int j=0; j<allDisks.size(); j++) {
					if(allDisks.get(j).canCreateLd()){
						avaDisks.add(allDisks.get(j));
					}
				}
				// On a pool device (isDS), the id string of the pool that quickSetup stored in
				// poolDatabase travels with the finish message as a hidden argument.
				ArrayList<String> hiddenMsg = new ArrayList<String>();
				if(m_param.getDevice().isDS()){
					hiddenMsg.add(poolDatabase.getPool().getSASIdString());
				}
				// The summary depends on whether partitions were requested: any PartitionParam
				// gives the quick-setup message, and none gives the volume-only message.
				updateProg(prog.setFinish(
						m_param.getPartParams().size() > 0 ? "quickSetup_summary_msg_quickSetupComplete" :
							"quickSetup_summary_msg_createLVComplete", hiddenMsg));
			} catch (DSCmdException ex) {
				// A DSCmdException carries the message key chosen where it was thrown, so the
				// listener sees the specific failure. Any other exception produces a generic
				// failure.
				ex.printStackTrace();
				updateProg(prog.setFailed(ex.errKey));
			} catch (Exception ex) {
				ex.printStackTrace();
				updateProg(prog.setFailed());
			}
		} else if(m_param.getType() == Keys.LV_DELETE.code()) {
			JobProgress prog = new JobProgress(Keys.LV_DELETE.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// Devices without pools delete the matching logical volumes one by one. Pool
				// devices go through deleteLV, which also removes the pool's volumes and drives.
				if(! m_param.getDevice().isDS()) {
					ArrayList<LogicalVolume> LVs = m_param.getDevice().dataManager.getEIObjects(13);
					for(int i=0; i < m_param.getLVIds().size(); i++) {					
						// Ids are compared as uppercase hex strings. For example, id 6699 gives
						// Long.toHexString "1a2b" and then "1A2B", which is matched against
						// getIdString(). A selected id with no match is passed over without an
						// error.
						String selId = String.valueOf(Long.toHexString(m_param.getLVIds().get(i)).toUpperCase());						
						for(int j=0;j<LVs.size();j++){
							LogicalVolume lv = LVs.get(j);
							if(lv.getIdString().equals(selId)){
								m_param.getDevice().deleteLogicalVolume(lv);
							}
						}
					}
					
				} else {
					deleteLV(m_param.getDevice(), m_param.getLVIds(), prog);
				}
				
				updateProg(prog.setProg(100));
				try {
					// Only InterruptedException is caught here. A failure while refreshing the
					// drives reaches the outer catch and reports job_deleteLVFail.
					m_param.getDevice().initAllLogicalDrives();
					Thread.sleep(1000);
				} catch (InterruptedException ex) {}
				updateProg(prog.setFinish("job_deleteLVSucceeded"));
			} catch (DSCmdException ce) {
				ce.printStackTrace();
				updateProg(prog.setFailed(ce.errKey));
			} catch (Exception exx) {
				exx.printStackTrace();
				updateProg(prog.setFailed("job_deleteLVFail"));
			}
		} else if(m_param.getType() == Keys.LV_EXPAND.code()) 	{ 
			/* LV or virtual LV Expansion Job*/
			JobProgress prog = new JobProgress(Keys.LV_EXPAND.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// Pool devices expand through expandVirtualLV. It checks the size against
				// getVirtualLVExpandableSize and returns false, rather than throwing, on most
				// failures.
				if(m_param.getDevice().isDS()){
					SAS sas = m_param.getDevice().getSASObject(m_param.getSelectedLVId());
					if(expandVirtualLV(m_param.getDevice(), sas , m_param.getExpandableSize(), prog)){
						updateProg(prog.setProg(100));
						try {
							m_param.getDevice().initAllLogicalVolumes();
							Thread.sleep(1000);
						} catch (InterruptedException ex) {}
						updateProg(prog.setFinish("job_expandLVSucceeded"));
					}
					else{
						updateProg(prog.setFailed("job_expandLVFail"));
					}
					
				}
				else {
					// Other devices look the volume up by its uppercase hex id and expand it in
					// place, passing the device's support349FW flag along.
					String SelectLVid = String.valueOf(Long.toHexString(m_param.getSelectedLVId()).toUpperCase());
					LogicalVolume configLV = m_param.getDevice().getLVInforStruct(SelectLVid);
					
					// Progress reaches 100 before the expansion command runs. An exception from
					// setLogicalVolumeExpand still ends the job through the outer catch with
					// job_expandLVFail.
					updateProg(prog.setProg(100));
					try {
						configLV.setLogicalVolumeExpand(m_param.getExpandableSize(), m_param.getDevice().support349FW);
						m_param.getDevice().initAllLogicalVolumes();
						Thread.sleep(1000);
						updateProg(prog.setFinish("job_expandLVSucceeded"));
					} catch (InterruptedException e) {
						updateProg(prog.setFailed("job_expandLVFail"));
					}
				}
			} catch (Exception e) {
				Tool.printFatalMsg("job_expandLV exception: " + e);
				updateProg(prog.setFailed("job_expandLVFail"));
			}
			
		} else if(m_param.getType() == Keys.LV_DELPARTS.code()) {
			
			JobProgress prog = new JobProgress(Keys.LV_DELPARTS.key(), 1);
			updateProg(prog.setProg(0));
			// deletePartitions reports progress per partition and returns false at the first
			// partition that QuickFunc cannot delete.
			if(deletePartitions(m_param.getToDelParts(), prog)) {
				updateProg(prog.setFinish("job_deletePartsSucceed"));
			} else {
				updateProg(prog.setFailed("job_deletePartsFail"));	
			}
		} else if(m_param.getType() == Keys.LV_CONFIG.code()) {
			/* LV or virtual LV configuration job */
			JobProgress prog = new JobProgress(Keys.LV_CONFIG.key(), 1);
			updateProg(prog.setProg(10));
			Device dev = m_param.getDevice();
			try {
				// On pool devices, the settings apply to every drive of the pool and to the pool
				// itself. Each setting is written only when it differs from the requested value.
				if(dev.isDS()) {
					SAS lv = dev.getSASObject(m_param.getSelectedLVId());
					int assignment = m_param.getAssignment();
					ArrayList<LogicalDrive> lds = lv.getBelongLds();
					// Counter i is shared with the controller-assignment loop below and is not
					// reset between the two loops.
					int i = 1;
					
					for(LogicalDrive ld : lds) {
						if(ld.getWritePolicy() != m_param.getWritePolicy())
							ld.setWritePolicy(m_param.getWritePolicy());
						// The step divides with integers before multiplying. With 3 drives, 33/3
						// is 11, giving 11, 22 and 33. With 4 drives, 33/4 is 8, giving 8 up to
						// 32. Above 33 drives, every step reports 0.
						updateProg(prog.setProg(33 / lds.size() * i));
						i ++;
					}
					
					try{Thread.sleep(500);} catch (Exception ex) {}
					if(!lv.getName().equals(m_param.getLVName()))
						lv.setName(m_param.getLVName());
					
					updateProg(prog.setProg(67));
					try{Thread.sleep(1000);} catch (Exception ex) {}
					// SED changes are tried only when the firmware and the device report
					// self-encrypting drive support. getSEDStatus returns 0, 1 or 2 for the pool.
					// Status 1 with SED requested, or status 0 with SED not requested, applies
					// m_param.isSED() to each drive. Status 2 with SED not requested turns SED off
					// on each drive. Status 2 with SED requested changes nothing.
					if (dev.support385Q4FW && dev.supportSelfEncryptDrive() && dev.isSelfEncryptDriveSupport()) {
						if ((getSEDStatus(lv) == 1 && m_param.isSED()) ||
							(getSEDStatus(lv) == 0 && !m_param.isSED())) {

							try {
								for(LogicalDrive ld : (ArrayList<LogicalDrive>) lv.getBelongLds()) {
									dev.setLogicalDriveSEDEnable(ld, m_param.isSED());
								}								
							} catch (AgentException ae) { ae.printStackTrace(); throw ae; }
							  catch (EIException ee) { ee.printStackTrace(); throw ee; }
						}
						else if(getSEDStatus(lv) == 2 && !m_param.isSED()) {
							try {
								for(LogicalDrive ld : (ArrayList<LogicalDrive>) lv.getBelongLds()) {
									dev.setLogicalDriveSEDEnable(ld, false);
								}
							} catch (AgentException ae) { ae.printStackTrace(); throw ae; } 
							  catch (EIException ee) { ee.printStackTrace(); throw ee; }
						}
					}

					// An EIException during reassignment marks the job as failed but still
					// refreshes the pool and drives below. Status 0xFFFB instead ends the job at
					// once with job_configureLVReassignFail and skips the refresh.
					boolean isAssignSucceed = true;
					try {
						for(LogicalDrive ld : lds) {
							if(ld.getAssignController() != assignment)
								ld.setAssignController(assignment);							
							updateProg(prog.setProg(67 + 23 / lds.size() * i));
							i ++;
						}
					} catch(EIException ex) {
						isAssignSucceed = false;
						if(ex.status == 0xFFFB) {
							updateProg(prog.setFailed("job_configureLVReassignFail"));
							return;
						}
					}

					// The cached pool and drive objects are reloaded from the device after the
					// changes.
					dev.updateSAS(lv, true);
					for(LogicalDrive ld : lds)
						dev.updateLogicalDriveData(ld);

					updateProg(prog.setProg(100));
				
					try{Thread.sleep(1000);} catch (Exception ex) {
						ex.printStackTrace();
						}
					if(isAssignSucceed)
					updateProg(prog.setFinish("job_configureLVSucceed"));
					else
					updateProg(prog.setFailed("job_configureLVFail"));	
				}
				else {
					// Devices without pools match volumes by uppercase hex id. The write policy is
					// written for any matching volume whose policy differs, but the name is
					// written only for LogicalVolume349 objects.
					String SelectLVid = String.valueOf(Long.toHexString(m_param.getSelectedLVId()).toUpperCase());
					ArrayList<LogicalVolume> LVs = dev.dataManager.getEIObjects(13);					
					for(int j=0;j<LVs.size();j++){
						LogicalVolume lv = LVs.get(j);
						if(lv.getIdString().equals(SelectLVid)){
							if(lv.getWritePolicy() != m_param.getWritePolicy())
								lv.setWritePolicy(m_param.getWritePolicy());								
							if(lv instanceof LogicalVolume349) {
								lv.setLogicalVolumeName(m_param.getLVName());
							}
						}
					}
					updateProg(prog.setProg(100));
					try {
						dev.initAllLogicalVolumes();
						Thread.sleep(1000);
					} catch (InterruptedException ex) {}
					updateProg(prog.setFinish("job_configureLVSucceed"));
				}
			} catch (AgentException e1) {
				e1.printStackTrace();
				updateProg(prog.setFailed("job_configureLVFail"));	
			} catch (EIException e1) {
				e1.printStackTrace();
				updateProg(prog.setFailed("job_configureLVFail"));	
			}
		}else if(m_param.getType() == Keys.LV_THRESHOLD.code()){
			// Threshold rows are edited on a copy of the pool's current SpaceThresholdDes, and
			// then the whole copy is written back with setSpaceThreadHold. With no thresholds, or
			// an empty levType array, a new SpaceThresholdDes(9) is the starting point.
			JobProgress prog = new JobProgress(Keys.LV_THRESHOLD.key(), 1);
			updateProg(prog.setProg(10));
			try {
				Device dev = m_param.getDevice();
				SAS sas = dev.getSASObject(m_param.getSelectedLVId());
				SpaceThresholdDes space = null;
				sas.spaceThres = sas.getThreshold();
				if (sas.spaceThres == null || sas.spaceThres.levType.length == 0) {
					space = null;
				}
				else  {
					space = sas.spaceThres.copy();
				}
				if(space == null) space = new SpaceThresholdDes(9);

				if(sas == null) return;

				// Operation type 0 changes the row chosen in the parameters. Any other type adds
				// two new entries with the same percent and policy that differ only in the last
				// argument, 0 then 1.
				if(m_param.getThresholdOperationType() == 0){
					space.modifyCurrent(m_param.getSelectedRow(),m_param.getPercent(),1,m_param.getPolicyCode(),0);
				}
				else{
					space.createNew(m_param.getPercent(),1,m_param.getPolicyCode(),0);
					space.createNew(m_param.getPercent(),1,m_param.getPolicyCode(),1);
				}
				// A second copy is stored on the pool, so later edits to space do not reach the
				// object passed to the device.
				sas.spaceThres = space.copy();
				sas.device.setSpaceThreadHold(sas);
				space = sas.getThreshold();
				
			} catch (Exception ee) {
				Tool.printDebugMsg(ee);
				ee.printStackTrace();
				updateProg(prog.setFailed("job_setThresholdFailed"));
				return;
			}
			updateProg(prog.setProg(100));
			try {Thread.sleep(1000);} catch (InterruptedException ex) {}
			updateProg(prog.setFinish("job_setThresholdSuccessful"));
		}else if (m_param.getType() == Keys.LV_DELETE_THRESHOLD.code()){
			JobProgress prog = new JobProgress(Keys.LV_DELETE_THRESHOLD.key(), 1);
			updateProg(prog.setProg(50));
			try {
				Device dev = m_param.getDevice();
				SAS sas = dev.getSASObject(m_param.getSelectedLVId());
				SpaceThresholdDes space = null;
				sas.spaceThres = sas.getThreshold();
				if (sas.spaceThres == null || sas.spaceThres.levType.length == 0) {
					space = null;
				}
				else  {
					space = sas.spaceThres.copy();
				}
				space.del(m_param.getSelectedRow());
				sas.spaceThres = space;
				sas.device.setSpaceThreadHold(sas);
				updateProg(prog.setProg(100));
				try {Thread.sleep(1000);} catch (InterruptedException ex) {}
				updateProg(prog.setFinish("job_deleteThresholdSuccessful"));
				
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
				updateProg(prog.setFailed("job_deleteThresholdFailed"));
			}
		} else if(m_param.getType() == Keys.LV_CREATE_ES.code()) {
			JobProgress prog = new JobProgress(Keys.LV_CREATE_ES.key() , 1);
			updateProg(prog.setProg(10));
			
			// this is es mode create lv
			int assign = 0;
			int index = 0;
			m_param.getId(); 
			String LvName = m_param.getLVName(); 
			m_param.getTatolSize();
			ArrayList lds = m_param.getLDList();
			int policy = m_param.getPolicyCode();
			int raidLev = m_param.getRaidLv();
			Device dev = m_param.getDevice();
			try {
				// With support349FW, the volume is created with fixed stripe, span and flag
				// arguments, then named, then its partition 0 is named "Partition 1", with
				// one-second pauses between the three commands. The hex id string is parsed to the
				// long id that setPartition expects. Without that flag,
				// createAndGetLogicalVolume347 uses RAID level 0 unless the "Support_RAID1_LV"
				// customization is active, in which case the requested level is passed.
				if(dev.support349FW){
					int stripeSize = 1;
					int spanDepth = 2;
					int spanIndex = 4;
					int drvSize = 0;
					int PinPolicy = 0;
					int ReadAlgorithm = 0;
					int overallSize = 0;
					boolean CPEnable = false;
					boolean PUBEnable = false;
					boolean FDEEnable = false;
					boolean DUALEnable = true;
					LogicalVolume lv = dev.createAndGetLogicalVolume349(raidLev, stripeSize, spanDepth, spanIndex, CPEnable, PUBEnable, FDEEnable, DUALEnable, policy, assign, drvSize, lds, PinPolicy, ReadAlgorithm, overallSize);
					Thread.sleep(1000);
					lv.setLogicalVolumeName(LvName);
					Thread.sleep(1000);
					dev.setPartition(Long.parseLong(lv.getIdString(),16), 0, "Partition 1");
				}
				else if(! dev.isCustomizedActive("Support_RAID1_LV"))
					dev.createAndGetLogicalVolume347(lds, policy, assign, 0, index);
				else
					dev.createAndGetLogicalVolume347(lds, policy, assign, raidLev, index);
				updateProg(prog.setProg(100));
				// The volume and drive caches are refreshed two seconds after creation. An
				// exception here other than InterruptedException goes to the outer catch and
				// reports a failure even though the volume was created.
				try{Thread.sleep(2000);
					dev.initAllLogicalVolumes();
					dev.initAllLogicalDrives();}catch(InterruptedException ex){}
				updateProg(prog.setFinish("quickSetup_LVCreation_msg_CreateLvComplete"));
			}catch (Exception e) {
				e.printStackTrace();
				updateProg(prog.setFailed());	
				return;// fail
			}
		}else if(m_param.getType() == Keys.LV_RESTART.code()){ 	/* restartLV Job*/
			JobProgress prog = new JobProgress(Keys.LV_RESTART.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// The restart command is called on the volume object taken from the parameters.
				// Only AgentException and EIException are caught, and each sets the restart
				// failure message.
				m_param.getLv().restartMe();
				updateProg(prog.setProg(100));
				try{Thread.sleep(3000);} catch (InterruptedException e) {}
				updateProg(prog.setFinish("LogicalVolume_msg_restartCmdOk"));
			} catch (AgentException e1) {
				e1.printStackTrace();
				updateProg(prog.setFailed("LogicalVolume_msg_restartCmdFail"));
			} catch (EIException e) {
				e.printStackTrace();
				updateProg(prog.setFailed("LogicalVolume_msg_restartCmdFail"));
			}
		}else if(m_param.getType() == Keys.LV_SHUTDOWN.code()){ 	/* shutdownLV Job*/
			JobProgress prog = new JobProgress(Keys.LV_SHUTDOWN.key(), 1);
			updateProg(prog.setProg(10));
			try {
				// Shutdown follows the same pattern as restart: a direct call on the volume
				// object, a 3-second pause after 100, and failure only on AgentException or
				// EIException.
				m_param.getLv().shutdownLogicalVolume();
				updateProg(prog.setProg(100));
				try{Thread.sleep(3000);} catch (InterruptedException e) {}
				updateProg(prog.setFinish("LogicalVolume_msg_shutdownCmdOk"));
			} catch (AgentException e1) {
				e1.printStackTrace();
				updateProg(prog.setFailed("LogicalVolume_msg_shutdownCmdFail"));
			} catch (EIException e) {
				e.printStackTrace();
				updateProg(prog.setFailed("LogicalVolume_msg_shutdownCmdFail"));
			}
		} else if(m_param.getType() == Keys.LV_EXPAND_WITH_NEW_LD.code())	{ 
			/* expand a pool with newly created LDs */
			JobProgress prog = new JobProgress(Keys.LV_EXPAND_WITH_NEW_LD.key(), 1);
			updateProg(prog.setProg(1));
			try	{
				SAS pool = m_param.getDevice().getSASObject(m_param.getSelectedLVId());
				// The pool's current drive count numbers the new drives. For example, a pool with
				// 2 drives that gets 2 more names them "Logical Drive 3" and "Logical Drive 4".
				int ldCount =  pool.getBelongLds().size();
				m_param.isTierEnabled();
				
				ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>();
				try	{		
					Device device = m_param.getDevice();
					int raidLv = m_param.getRaidLv();
					int stripeIndex = m_param.getSripeIndex();
					ArrayList<Disk> disks = m_param.getDisks();
					int writePolicy = m_param.getWritePolicy();
					int assignCtlr = m_param.getAssignment();
					int localSpareCnt = m_param.getSpare();
					boolean isOnLineInit = (m_param.getInitialization() == 1);//online initialization
					boolean isSED = m_param.isSED();
					// allocationLDList splits the chosen disks into groups, one per new drive,
					// using a requested count of 1 and the local spare count.
					ArrayList<ArrayList<Disk>> allocation = QuickFunc.allocationLDList(device, disks, 1, raidLv, localSpareCnt);
					// Two items are counted per group over the 10 to 90 percent band: one when the
					// drive is created here, and one when expandPool adds it to the pool.
					updateProg(prog.initItemCount(allocation.size()*2,10,90));
					for(int i = 0; i < allocation.size(); i++){
						// With assignment -1, decideLDAssignment picks the controller once, for
						// the first drive. That value is kept for the rest, because assignCtlr is
						// no longer -1.
						if (assignCtlr == -1){
							assignCtlr = decideLDAssignment(device);
						}
						LogicalDrive LD = createLd(device, raidLv, stripeIndex, allocation.get(i), writePolicy, assignCtlr, localSpareCnt != 0, localSpareCnt, isSED, isOnLineInit);	
						updateProg(prog.completeItem());
						// The job polls once a second, for up to two minutes, while the new drive
						// reports offline initialization. It then continues with the drive even if
						// it is still initializing.
						long startTime = System.currentTimeMillis();
						while(LD.isInitOffline()){// need more convenient way!!!
							try {
								Thread.sleep(1000);
							} catch (Exception e) {}
							if (System.currentTimeMillis() - startTime > 2 *60 * 1000)
								break;//give up waiting after 2 minutes
						}
						LD.setLogicalDriveName("Logical Drive " + (ldCount + i + 1));
						lds.add(LD);
						
						// Unused partitions of the new drive are merged, so its whole space
						// becomes partition 0, the index that createLVWithCreatedLDs passes to
						// expandPool.
						mergeUnusedLDPartition(LD, true);
					}
						
				} catch (DSCmdException e) {
					updateProg(prog.setFailed("job_expandLVFail"));
					return;
				}
	
				// A JobException from tier validation or from expansion carries its own message
				// key to the listener.
				createLVWithCreatedLDs(pool, lds, m_param.getTierLevel(), prog);
				updateProg(prog.setProg(100));
				Thread.sleep(1000);
				updateProg(prog.setFinish("job_addLDinLVSucceeded"));
			} catch (JobException e) {
				updateProg(prog.setFailed(e.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed("job_expandLVFail"));	
			} 
		}
	
	}
	/**
	 * Gives every drive the same tier; for example, 3 drives at tier 1 become the list [1, 1, 1].
	 */
	public void createLVWithCreatedLDs(SAS pool, ArrayList<LogicalDrive> lds, int tier, JobProgress prog) throws JobException{
		ArrayList<Integer> tiers = new ArrayList<Integer>();
		for (int i=0; i < lds.size(); i++)
			tiers.add(tier);
		
		createLVWithCreatedLDs(pool, lds, tiers, prog);
	}
	
	/**
	 * When the pool already has tier groups, each drive needs a tier. Tiers are matched by
	 * position and stored by drive id for setTierForMEAfterExpandLV, and a null or mismatched list
	 * throws before any change is made. Without tier groups, the tier list is ignored.
	 */
	public void createLVWithCreatedLDs(SAS pool, ArrayList<LogicalDrive> lds, ArrayList<Integer> tiers, JobProgress prog) throws JobException {		
		//prepare tier information
		HashMap<Integer, Integer> ldIdToTier = new HashMap<Integer, Integer>();
		if (pool.getTierGroupCount() > 0){
			if(tiers == null || lds.size() != tiers.size()){
				throw new JobException(1, "command_please_specify_tier_level");
			}else{
				for(int i = 0; i < lds.size(); i++){
					ldIdToTier.put(lds.get(i).getLogicalDriveID(), tiers.get(i));	
				}							
			}				
		}
		
		//expand LV
		ArrayList<Integer> partIdxs = new ArrayList<Integer>();
		// Every drive is added through its partition index 0.
		for (int i = 0; i < lds.size(); i ++)
			partIdxs.add(new Integer(0));
		if(expandPool(pool, lds, partIdxs, prog) == null)
			throw new JobException(1, "job_expandLVFail");
		// Tier assignment runs after the expansion. The final volume refresh ignores its own
		// errors.
		setTierForMEAfterExpandLV(pool, ldIdToTier);
		try{
			pool.device.initAllLogicalVolumes();
		}catch(Exception e){}
	}
	
	/**
	 * Builds the drives, then either a pool with virtual partitions (isDS) or plain partitions on
	 * the first drive, and then maps the partitions marked as mapped. The parameter m_param
	 * shadows the field of the same name. Failures are thrown as DSCmdException with a summary
	 * message key.
	 */
	private void quickSetup(LogicalVolumeParam m_param, PoolDatabase poolDatabase, JobProgress prog) throws DSCmdException, Exception {
		Device device = m_param.getDevice();		
		int raidLv = m_param.getRaidLv();
		int stripeIndex = m_param.getSripeIndex();
		ArrayList<Disk> disks = m_param.getDisks();
		int ldCount = 1; 
		int writePolicy = m_param.getWritePolicy();
		int assignCtlr = m_param.getAssignment();
		int localSpareCnt = m_param.getSpare();
		boolean isOnLineInit = (m_param.getInitialization() == 1);//online initialization
		String LVName = m_param.getLVName(); 
		ArrayList<PartitionParam> partParams = m_param.getPartParams();
		ArrayList<ThresholdParam> thresParams = m_param.getThresParams();
		boolean isCustomized = m_param.isCustomized();
		boolean isSED = m_param.isSED();
		boolean isSupportTiering = m_param.isTierEnabled();
		int tierLevel = m_param.getTierLevel();
		
		long drvsize = m_param.getAvailableDrvSize();

		disks.size();
		
		boolean isCreateVirtualPartition = (partParams.size() > 0) ? true: false;
		
		// totalStep counts progress items: one for the partition step when partitions are
		// requested, and one more when any of them is mapped. Two items per created drive are
		// added below. For example, 3 drives and 2 partitions with 1 mapped give 1 + 1 + 6 = 8.
		int totalStep = 0;		
		if(isCreateVirtualPartition){
			totalStep += 1;
			boolean isMap = false;
			
			for(PartitionParam param : partParams) {
				if(param.isMapped()){
					isMap = true;
					break;
				}
			}
			if(isMap){
				totalStep += 1;
			}
		}
		
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>();
		
		
		//eseries nonarm
		if(!device.isRedundantEnabled() && !isCustomized || !device.isDS()){
			//eseries
			if(!device.isRedundantEnabled() && !isCustomized){
				// Each RAID or JBOD unit is scanned through its slot map: getIdMap()[0] for RAID,
				// idMapMap by serial number for JBOD. Only disks that can still host a drive are
				// used, so the disks given in the parameters are not consulted on this path.
				ArrayList<SAFTEUnit> units = new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
				int current = 0;
				int ldIndex = -1;
				for(SAFTEUnit unit : units){
					if(!(unit.isRAID() || unit.isJBOD()))
						continue;
					
					Device.SlotInfor[][] smap = null;
					ArrayList<Disk> tmpDisks = new ArrayList<Disk>();
					
					if(unit.isRAID())
						smap = unit.device.getIdMap()[0];
					else if(unit.isJBOD())
						smap = unit.device.idMapMap.get(unit.SN);
					
					if(smap == null) continue;
					
					for(int i = 0; i < smap.length; i ++){
						for(int j = 0; j < smap[i].length; j ++) {
							Disk disk = unit.device.getDiskObjectByPhyChl(smap[i][j].chl, smap[i][j].id);
							if(disk.canCreateLd())
								tmpDisks.add(disk);
						}
					}
					
					if(tmpDisks.size() > 0) {
						// initItemCount is called again for each unit with the running total, so
						// the count grows as later units add drives.
						ArrayList<ArrayList<Disk>> allocation = QuickFunc.allocationLDList(device, tmpDisks, ldCount, raidLv, localSpareCnt);
						totalStep += allocation.size() * 2;
						updateProg(prog.initItemCount(totalStep,10,90));
						for(int i = 0; i < allocation.size(); i++){
							// ldIndex runs across all units, giving the names "Logical Drive 1",
							// "Logical Drive 2" and so on in creation order. The assignment is
							// recomputed for each drive from the current counts.
							ldIndex ++;
							assignCtlr = decideLDAssignment(device);
							prog.setJobKey("job_createLD");
							LogicalDrive LD = createLd(device, raidLv, stripeIndex, allocation.get(i), writePolicy, assignCtlr, localSpareCnt != 0, localSpareCnt, isSED, isOnLineInit);	
							updateProg(prog.completeItem());
							long startTime = System.currentTimeMillis();
							while(LD.isInitOffline()){// need more convenient way!!!
								try {
									Thread.sleep(1000);
								} catch (Exception e) {}
								if (System.currentTimeMillis() - startTime > 2 *60 * 1000)
									break;//give up waiting after 2 minutes
							}
							LD.setLogicalDriveName("Logical Drive " + (ldIndex + 1));
							lds.add(LD);
						}
					}
					current ++;
				}
			}else{
				totalStep += ldCount * 2;
				updateProg(prog.initItemCount(totalStep,10,90));
				for(int i = 0; i < ldCount; i++){
					if (assignCtlr == -1){
						assignCtlr = decideLDAssignment(device);
					}
					prog.setJobKey("job_createLD");
					// This form passes drvsize as the drive size, turns SED off, and names the
					// drive after the volume name instead of numbering it.
					LogicalDrive LD = createLd(device, raidLv, stripeIndex, disks, writePolicy, assignCtlr, localSpareCnt != 0, localSpareCnt, false, isOnLineInit, drvsize);	
					updateProg(prog.completeItem());
					LD.setLogicalDriveName(LVName);
					long startTime = System.currentTimeMillis();
					while(LD.isInitOffline()){// need more convenient way!!!
						try {
							Thread.sleep(1000);
						} catch (Exception e) {}
						if (System.currentTimeMillis() - startTime > 2 *60 * 1000)
							break;//give up waiting after 2 minutes
					}
					lds.add(LD);
				}
			}
		}
		else{
			ArrayList<ArrayList<Disk>> allocation = QuickFunc.allocationLDList(device, disks, ldCount, raidLv, localSpareCnt);
			totalStep += allocation.size() * 2;
			updateProg(prog.initItemCount(totalStep,10,90));
			// One drive is created per allocated group, numbered from "Logical Drive 1" in group
			// order. The controller is chosen once when the requested assignment is -1.
			for(int i = 0; i < allocation.size(); i++){
				if (assignCtlr == -1){
					assignCtlr = decideLDAssignment(device);
				}
				prog.setJobKey("job_createLD");
				LogicalDrive LD = createLd(device, raidLv, stripeIndex, allocation.get(i), writePolicy, assignCtlr, (localSpareCnt != 0), localSpareCnt, isSED, isOnLineInit);	
				updateProg(prog.completeItem());
				long startTime = System.currentTimeMillis();
				while(LD.isInitOffline()){// need more convenient way!!!
					try {
						Thread.sleep(1000);
					} catch (Exception e) {}
					if (System.currentTimeMillis() - startTime > 2 *60 * 1000)
						break;//give up waiting after 2 minutes
				}
				LD.setLogicalDriveName("Logical Drive " + (i + 1));
				lds.add(LD);
			}
		}
		
		// The drive cache is refreshed before the pool is built from these drives.
		m_param.getDevice().initAllLogicalDrives();
		
		if(device.isDS()){
			SAS vLV = null;
			prog.setJobKey("job_createLV");
			// createVirtualLV removes the drive chosen as the pool base from lds. A null pool
			// counts as a failure here only when offline initialization was chosen.
			vLV = createVirtualLV(lds, LVName, isSupportTiering, prog ,false);
			poolDatabase.setPool(vLV);
			if(vLV == null && (! isOnLineInit)){
				throw new DSCmdException("quickSetup_summary_msg_createLVFail");
			}
			
			// With tiering, the pool's media extents are fetched, refreshing the device's extents
			// once if none are listed. The first non-null extent forms the single tier group at
			// tierLevel.
			if(isSupportTiering){
				ArrayList<Device> devList = new ArrayList<Device>();
				devList.add(vLV.device);
				ArrayList<SASMediaExtent> meList = vLV.getBelongMediaExtent();
				if(meList.size() == 0){
					try{
						vLV.device.refreshAllMediaExtents();
					}
					catch(Exception ex){
						Tool.printDebugMsg( vLV +" refreahAllMediaExtents exception ");
					}
					meList = vLV.getBelongMediaExtent();
				}
				ArrayList tierMembers = new ArrayList();
				int tier = tierLevel;
				// only the first non-null media extent is put into the tier group
				for(int i=0;i<meList.size();i++){
					SASMediaExtent me = (SASMediaExtent)meList.get(i);
			
					if(me == null)
						continue;
					tierMembers.add(me);
					break;
				}
				Tool.printDebugMsg("tierMembers "+tierMembers);
			
				ArrayList<dataServiceCode.TierMEListEntry> tierLists =new ArrayList<dataServiceCode.TierMEListEntry>();
				
				tierLists.add(new dataServiceCode.TierMEListEntry(tier,tierMembers));

				if(tierLists.size() > 0){
			
					Tool.printDebugMsg("Enabled of tier function, tierLists: "+tierLists);
					vLV.setTierMediaExtentGroup(tierLists);
				
					ArrayList<PoolJobs.PollingSASMeTierdMigrateThread> pollingThreads = new ArrayList<PoolJobs.PollingSASMeTierdMigrateThread>();	
					SASMediaExtent realSASMediaExtent = (SASMediaExtent)tierMembers.get(0);
					try{
						// A PoolJobs polling thread, created with the argument 5, watches the
						// extent's tier migration. The loop below sleeps a second at a time until
						// the thread is no longer in progress.
						PoolJobs.PollingSASMeTierdMigrateThread pollingThread = new PoolJobs.PollingSASMeTierdMigrateThread(realSASMediaExtent, 5);
						pollingThread.start();
						pollingThreads.add(pollingThread);
					}						
					catch (Exception ex) {
						Tool.printDebugMsg("PollingSASMeThread exception ", ex);
					}				
				
					Tool.printDebugMsg("pollingThreads.size "+pollingThreads.size());
					if (pollingThreads.size() == 0)
						throw new DSCmdException("quickSetup_summary_msg_createLVFail");

					// The loop leaves only once the thread list is non-empty. An empty list fails
					// the setup before the loop is reached.
					while (true) {
						if (pollingThreads.size() != 0) {
							try {
								Iterator it = pollingThreads.iterator();
								while(it.hasNext()){
									PoolJobs.PollingSASMeTierdMigrateThread thread = (PoolJobs.PollingSASMeTierdMigrateThread)it.next();
									do{
										try {
											Thread.sleep(1000);
										} 
										catch (Exception e) {
										}			
									}while(thread.isInProgress());
								}
							}
							catch (Exception e) {
							}
							finally{
								Tool.printDebugMsg("End of polling SASMediaExtent ");
							}
				
							ArrayList<dataServiceCode.TierValueEntry> tierValueLists = new ArrayList<dataServiceCode.TierValueEntry>();
							ArrayList<dataServiceCode.TierValueEntry> tierRatioLists = new ArrayList<dataServiceCode.TierValueEntry>();

							// lastTier is the highest tier among the groups. That tier gets
							// reserve ratio 0 and every other tier gets 10, while each tier's
							// priority value is tier + 1. With the single group at tier 2, this
							// sets priority (2, 3) and ratio (2, 0).
							int lastTier = -1;
							Iterator tierListIt = tierLists.iterator();
							while(tierListIt.hasNext()){
								dataServiceCode.TierMEListEntry tEntry = (dataServiceCode.TierMEListEntry)tierListIt.next();
								if(tEntry.getTier() > lastTier)
									lastTier = tEntry.getTier();
							}

							Iterator tierValueIt = tierLists.iterator();
							while(tierValueIt.hasNext()){
								dataServiceCode.TierMEListEntry tEntry = (dataServiceCode.TierMEListEntry)tierValueIt.next();
								tierValueLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), tEntry.getTier()+1));
								if(lastTier == tEntry.getTier()){
									tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 0));
									continue;
								}
								tierRatioLists.add(new dataServiceCode.TierValueEntry(tEntry.getTier(), 10));
							}
							vLV.setTierPriority(tierValueLists);
							vLV.setReserveRatio(tierRatioLists);
							break;
						}
						try {
							Thread.sleep(5);
						} catch (Exception e) {}
					}
				}		
			}
			
			ArrayList<BAT> partitions = new ArrayList<BAT>();		
			PartitionJobs partJob = new PartitionJobs();
			boolean hasThinProvPart = false;
			try {
				if(isCreateVirtualPartition){
					for(int i = 0; i < partParams.size(); i++) {
						// Thin-provisioned partitions reserve 0 and skip initialization. The
						// others reserve their full size and are initialized. With tiering, each
						// partition puts ratio 100 on tierLevel.
						if (partParams.get(i).isThinProvision()) {
							hasThinProvPart = true;
						}
						
						int firstTier = tierLevel;
						ArrayList<dataServiceCode.TierValueEntry> tierRatioList = new ArrayList<dataServiceCode.TierValueEntry>();
						if(isSupportTiering)
							tierRatioList.add(new dataServiceCode.TierValueEntry(firstTier, 100));
						long size = partParams.get(i).getPartSize();
						boolean thinProv = partParams.get(i).isThinProvision();
						boolean initialize = ! thinProv;
						String name = partParams.get(i).getPartName();
						prog.setJobKey("job_createParts");
						// Item progress is i * 100 / count; with 4 partitions, it reports 0, 25,
						// 50 and 75 before each creation.
						updateProg(prog.setItemProg(i *100/ partParams.size()));
						BAT partition = QuickFunc.createVVforOnboardLB(vLV.device, vLV.getSASUid(), size, 
								(thinProv ? (long)0 : size), initialize, name, isSupportTiering, tierRatioList, false, false ,false);
						if(partParams.get(i).isMapped()){
							partitions.add(partition);
						}
					}
					// The thresholds in thresParams are applied when the caller asked for
					// defaults, the device supports thin provisioning and the pool has no
					// threshold. Otherwise, a default threshold is created if any partition is
					// thin and the pool has no threshold of its own.
					if (m_param.getNeedSetDefaultThres() && device.isThinProvisionSupport() && 
							(vLV.getThreshold() == null || 
							vLV.getThresholdCount() == 0)) {
						for (int i = 0; i < thresParams.size(); i++) {
							QuickFunc.setSASThreshold(vLV, thresParams.get(i).getThresholdOperationType(), 
									thresParams.get(i).getRowIdx(), 
									thresParams.get(i).getpercent(), 
									thresParams.get(i).getPolicyCode());
						}
					} else if (hasThinProvPart && device.isThinProvisionSupport() && !QuickFunc.isOwnPoolWithThreshold(vLV)) {
						QuickFunc.createDefaultThreshold(vLV);
					}
					updateProg(prog.completeItem());
				}			
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure in partition or threshold creation is reported as a single partition
				// failure.
				throw new DSCmdException("quickSetup_summary_msg_createPartitionFail");	
			}
		
			//Map partitions
			try {
				ArrayList<Vector<MapEntry>> maps = null;
				
				// The mapping channel type is chosen once and used for every mapped partition,
				// each identified by its BAT uid.
				String defaultMapType = QuickFunc.getHighestPriorityChannelType(device);
				for(int i = 0; i < partitions.size(); i++) {
					BAT part = (BAT)partitions.get(i);
					prog.setJobKey("job_mapParts");
					updateProg(prog.setItemProg(i *100/ partitions.size()));
					QuickFunc.createDefaultMap(device, -1, part.getBATUid(), null, false, defaultMapType);		
				}
				if(partitions.size() > 0){
					updateProg(prog.completeItem());
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				throw new DSCmdException("quickSetup_summary_msg_createMapFail");	
			}	
		}
		
		else{
			
			//nonarm
			long ldlvid = Long.parseLong(lds.get(0).getIdString(), 16);
			ArrayList<Integer> partitions = new ArrayList<Integer>();
			PartitionJobs partJob = new PartitionJobs();
			try {
				if(isCreateVirtualPartition){
					// The loop creates every requested partition except the last, which is only
					// named, at index count-1. For example, 3 requests create indexes 0 and 1 and
					// name index 2. Mapped requests are kept by index for mapping below. With no
					// requests, partition 0 is named "Partition 1" when the device supports
					// partition names.
					for(int i = 0; i < partParams.size() -1 ; i++) {
						prog.setJobKey("job_createParts");
						updateProg(prog.setItemProg(i *100/ partParams.size()));
						partJob.createESPartition(m_param.getDevice(), ldlvid, i, partParams.get(i).getPartSize(), partParams.get(i).getPartName(), prog, true);
						if(partParams.get(i).isMapped()){
							partitions.add(i);
						}
					}					
					if(partParams.get(partParams.size() - 1).isMapped()){
						partitions.add(partParams.size() - 1);
					}
					device.setPartition(ldlvid, partParams.size() - 1, partParams.get(partParams.size() - 1).getPartName());					
					updateProg(prog.completeItem());
				}else {
					if(device.supportPartitionName())
						device.setPartition(ldlvid, 0, "Partition 1");
				}			
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new DSCmdException("quickSetup_summary_msg_createPartitionFail");	
			}
		
			//Map partitions
			try {

				ArrayList<Vector<MapEntry>> maps = null;
				
				String defaultMapType = QuickFunc.getHighestPriorityChannelType(device);
				for(int i = 0; i < partitions.size(); i++) {
					prog.setJobKey("job_mapParts");
					updateProg(prog.setItemProg(i *100/ partitions.size()));
					// Non-pool partitions are mapped by drive id and partition index instead of by
					// a BAT uid.
					QuickFunc.createDefaultMap(device, lds.get(0).getId(), partitions.get(i).intValue(), null, false, defaultMapType);
				}
				if(partitions.size() > 0){
					updateProg(prog.completeItem());
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				throw new DSCmdException("quickSetup_summary_msg_createMapFail");	
			}	
		}	
	}
	
	/**
	 * Without redundancy, every drive goes to the device's own controller slot. Otherwise, drives
	 * assigned to 0 are counted against all the others, except those assigned to 2, and the less
	 * loaded side is returned. For example, 3 on 0 and 2 elsewhere gives 1, and a tie gives 0.
	 */
	public int decideLDAssignment(Device dev) {
		if(!dev.isRedundantEnabled()) return dev.getControllerSlot();
			
		ArrayList<LogicalDrive> LDs = dev.dataManager.getEIObjects(12);
		int slotA = 0;
		int slotB = 0;
		for(LogicalDrive LD : LDs) {
			if(LD.getAssignController() == 0) {
				slotA ++;
			} else if(LD.getAssignController() == 2) {
				continue;
			} else {
				slotB ++;
			}
		}
		
		if(slotA - slotB > 0)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Returns null for a null or empty disk list. When encSpare is set, the member count leaves
	 * out one disk. RAID 3 then needs an even count of at least 2, RAID 6 at least 3, and RAID 7
	 * at least 4. For example, 5 disks with encSpare give a count of 4, which passes all three
	 * rules.
	 */
	public static LogicalDrive createLd(Device device, int raidLv, int stripeIndex, ArrayList<Disk> disks, int writePolicy, int assignCtlr, boolean encSpare, int localSpareCnt, boolean sed, boolean isOnLineInit) throws DSCmdException {
		if(disks != null && disks.size() != 0) {
			boolean chkRaidLv = true;
			int count = disks.size();
			if(encSpare)
				count -= 1;
			if(raidLv == 3 && (count % 2 != 0 || count < 2))
				chkRaidLv = false;
			else if(raidLv == 6 && count < 3)
				chkRaidLv = false;
			else if(raidLv == 7 && count < 4)
				chkRaidLv = false;
				
			if(!chkRaidLv)
				throw new DSCmdException("quickSetup_summary_msg_createLDFail");
			
			LogicalDrive ld = null;
			
			ArrayList<Disk> member = new ArrayList<Disk>(disks.subList(0, disks.size()));
			try {				
				if (device.supportSelfEncryptDrive()) {
					    // Devices with self-encrypting drive support use the 385 call, which also
					    // takes sed. Levels above 6 pass 1 and 2 as the two arguments after the
					    // level; other levels pass 0 and 0.
					    ld = device.createAndGetLogicalDrive385(raidLv, (raidLv > 6) ? 1 : 0,
						(raidLv > 6) ? 2 : 0, stripeIndex, false, (localSpareCnt > 0), false, isOnLineInit, writePolicy,
						assignCtlr, 0, member, 0, 0, 0, sed);
				}
				else {
					ld = device.createAndGetLogicalDrive347(raidLv, (raidLv > 6) ? 1 : 0,
					(raidLv > 6) ? 2 : 0, stripeIndex, false, (localSpareCnt > 0), false, isOnLineInit, writePolicy,
					assignCtlr, 0, member, 0, 0, 0);
				}
			} catch (Exception ex) {
				// The creation failure is read as an EIException. addStatus 0x1 with status 0xFFFE
				// gives the LDSizeTooLarge64 message; anything else gives the general creation
				// failure.
				Tool.printDebugMsg("device.createAndGetLogicalDrive347() exception", ex);
				if(((EIException)ex).addStatus == 0x1 && ((EIException)ex).status == 0xFFFE)
					throw new DSCmdException("quickSetup_summary_msg_LDSizeTooLarge64");
				else
					throw new DSCmdException("quickSetup_summary_msg_createLDFail");
			}


			// Polls once a second until the drive is good, initializing online, degraded or
			// missing, and reports a nonzero size. Offline initialization is tolerated for about
			// three minutes: timeOut drops by 1000 per pass from 180000, and the throw comes once
			// it is below 0. Any other state throws at once. Other exceptions in the loop are
			// printed, and the last drive object is returned.
			try {
				int timeOut = 3 * 60 * 1000;
				
				while(true) {
					if(! (ld.isGood() || ld.isInitOnline() || ld.isDrvDegraded() || ld.isDrvMissing())) {
						if(!ld.isInitOffline()){
							Tool.printDebugMsg("LD Failed" + ld);
							throw new DSCmdException("quickSetup_summary_msg_createLDFail");
						}else if (ld.isInitOffline()){
							if (timeOut < 0) {
								Tool.printDebugMsg("LD offLine time-out " + ld);
								throw new DSCmdException("quickSetup_summary_msg_createLDFail");	
							}else
								timeOut -= 1000;
						}
					} else if(ld.getSize() != 0) {
						return ld;
					}
					Tool.printDebugMsg("LD " + ld + ", Scanning new logical drive status..., timeout " + timeOut);
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {}

					ld = device.updateLogicalDriveData(ld);
				}
			} catch (DSCmdException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ld;
		}
		
		return null;
	}
	
	
	/**
	 * Same checks and polling as the overload above, except that drvsize is passed to the create
	 * call where that overload passes 0.
	 */
	public static LogicalDrive createLd(Device device, int raidLv, int stripeIndex, ArrayList<Disk> disks, int writePolicy, int assignCtlr, boolean encSpare, int localSpareCnt, boolean sed, boolean isOnLineInit, long drvsize) throws DSCmdException {
		
		if(disks != null && disks.size() != 0) {
			boolean chkRaidLv = true;
			int count = disks.size();
			if(encSpare)
				count -= 1;
			if(raidLv == 3 && (count % 2 != 0 || count < 2))
				chkRaidLv = false;
			else if(raidLv == 6 && count < 3)
				chkRaidLv = false;
			else if(raidLv == 7 && count < 4)
				chkRaidLv = false;
				
			if(!chkRaidLv)
				throw new DSCmdException("quickSetup_summary_msg_createLDFail");
			
			LogicalDrive ld = null;
			
			ArrayList<Disk> member = new ArrayList<Disk>(disks.subList(0, disks.size()));
			try {
				if (device.supportSelfEncryptDrive()) {
					ld = device.createAndGetLogicalDrive385(raidLv, (raidLv > 6) ? 1 : 0, (raidLv > 6) ? 2 : 0, stripeIndex, false,
						(localSpareCnt > 0), false, isOnLineInit, writePolicy, assignCtlr, drvsize, member, 0, 0, 0, sed);	
				}
				else {
					ld = device.createAndGetLogicalDrive347(raidLv, (raidLv > 6) ? 1 : 0,
						(raidLv > 6) ? 2 : 0, stripeIndex, false, (localSpareCnt > 0), false, isOnLineInit,
						writePolicy, assignCtlr, drvsize, member, 0, 0, 0);	
				}
			} catch (Exception ex) {
				Tool.printDebugMsg("device.createAndGetLogicalDrive347() exception", ex);
				if(((EIException)ex).addStatus == 0x1 && ((EIException)ex).status == 0xFFFE)
					throw new DSCmdException("quickSetup_summary_msg_LDSizeTooLarge64");
				else
					throw new DSCmdException("quickSetup_summary_msg_createLDFail");
			}

			try {
				int timeOut = 3 * 60 * 1000;
				
				while(true) {
					if(! (ld.isGood() || ld.isInitOnline() || ld.isDrvDegraded() || ld.isDrvMissing())) {
						if(!ld.isInitOffline()){
							Tool.printDebugMsg("LD Failed" + ld);
							throw new DSCmdException("quickSetup_summary_msg_createLDFail");
						}else if (ld.isInitOffline()){
							if (timeOut < 0) {
								Tool.printDebugMsg("LD offLine time-out " + ld);
								throw new DSCmdException("quickSetup_summary_msg_createLDFail");	
							}else
								timeOut -= 1000;
						}
					} else if(ld.getSize() != 0) {
						return ld;
					}
					Tool.printDebugMsg("LD " + ld + ", Scanning new logical drive status..., timeout " + timeOut);
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {}
					ld = device.updateLogicalDriveData(ld);
				}
			} catch (DSCmdException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ld;
		}
		return null;
	}
	
	/**
	 * Returns null for an empty list. The pool is based on the smallest drive after unused
	 * partitions are merged, and ties keep the first; for example, sizes 500, 300 and 300 pick
	 * index 1. That drive is removed from the caller's list, and the remaining drives are added
	 * with partition 0. A failed pool creation returns null, while a failed later step throws
	 * DSCmdException.
	 */
	public SAS createVirtualLV(ArrayList<LogicalDrive> lds, String name, boolean isSupportTiering, JobProgress prog , boolean verbose) throws DSCmdException {
		SAS sas = null;
		try {
			if(lds.size() == 0)
				return null;
			
			int poolLDIndex = -1;
			long minSize = Long.MAX_VALUE;
			for(int i = 0; i < lds.size(); i ++) {			
				LogicalDrive ld = lds.get(i);
				mergeUnusedLDPartition(ld, true);
				if (ld.getSize() < minSize){
					poolLDIndex = i;
					minSize = ld.getSize();
				}
			}	
					
			if((sas = createPool(lds.get(poolLDIndex), name, isSupportTiering, prog)) == null)
				return null;
			updateProg(prog.completeItem());
			lds.remove(poolLDIndex);
			for(LogicalDrive ld: lds){
				mergeUnusedLDPartition(ld, true);
				ld.getSize();
			}
			ArrayList<Integer> partIdxs = new ArrayList<Integer>();
			for (int i = 0; i < lds.size(); i ++)
				partIdxs.add(new Integer(0));
			if(lds.size() > 0 && expandPool(sas, lds, partIdxs, prog) == null)
				throw new DSCmdException("quickSetup_summary_msg_createLVFail");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DSCmdException("quickSetup_summary_msg_createLVFail");	
		}
		
		return sas;
	}
	
	/**
	 * Returns null unless the drive leaves offline initialization within about 18 seconds, has
	 * exactly one partition, is not mapped and is not already a pool partition. Assigning the
	 * drive to its own device returns it as local, so no remote extent is waited for.
	 */
	public SAS createPool(LogicalDrive ld, String name, boolean isSupportTiering, JobProgress prog) {
		SAS sas = null;
		try {
			if(ld == null)
				return null;
			
			Device device = ld.device;
		
			int timeOut = 18000;

			try {
				
				ld = device.updateLogicalDriveData(ld);
				while(true) {
					if(! (ld.isGood() || ld.isInitOnline() || ld.isDrvDegraded() || ld.isDrvMissing())) {
						if(!ld.isInitOffline())
							return null;
						else if (ld.isInitOffline()){
							if (timeOut < 0)
								return null;
							else
								timeOut -= 1000;
						}
					} else if(ld.getSize() != 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {}
					ld = device.updateLogicalDriveData(ld);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			if(ld.getPartitionCount() != 1) {
				return null;
			}

			if(device.IsLdLvMapped(ld.getLogicalDriveID())) {
				return null;
			}

			int ldID = ld.getLogicalDriveID();
			device.getPartitionTag(ldID, 0);
			assignLdToRemote(device, device, ld, 0);
			
			if(device.isSASPartition(ldID, 0)) {
				System.out.println("LdCreatePane.createSASofLD(): LD " + ldID + "is SAS partition");
				return null;
			}

			// The pool is created over the whole drive size. It is polled every 500 ms while
			// getCreateDeleteState() is 0, and its completion percentage is reported as item
			// progress.
			sas = device.createAndGetSAS(0, 0, ldID, 0, 0, ld.getSize(), 0, Device.maxSectionCount[2][0], "");
				while (sas.getCreateDeleteState() == 0) {
					updateProg(prog.setItemProg(sas.getCompletePercentage()));
					try {
						Thread.sleep(500);
					} catch (Exception ex) {
					}
					device.updateSAS(sas, false);
					Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
				}

				try {
					// The pool's VLvIndex attribute is set one above the device's current maximum;
					// for example, 5 when the highest existing index is 4. Each attribute write
					// ignores its own failure.
					sas.setAttribute(dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), String.valueOf(device.getMaxVLvIndex() + 1));
				} catch (Exception ex) { ex.printStackTrace(); }
				sas.setVirtualAttribute(sas.getSASIdString());
			
				try {
					sas.setName(name);
				} catch (Exception ex) { ex.printStackTrace(); }

				// The two distribution sections are set in opposite order depending on tiering: LD
				// section 0 then data section 3 with tiering, and data section 0 then LD section 1
				// without.
				if(isSupportTiering){
					try {
						sas.setDistributeLDSection(0);
					} catch (Exception ex) { }

					try {
						sas.setDistributeDataSection(3);
					} catch (Exception ex) { }
				}
				else{
					try {
						sas.setDistributeDataSection(0);
					} catch (Exception ex) { }
					try {
						sas.setDistributeLDSection(1);
					} catch (Exception ex) { }
				}
				return sas;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for a null pool, an empty drive list, or an index list of a different length.
	 * Each drive is assigned between the pool's device and itself, and then a remote media extent
	 * or the local drive is added. The first failure returns null and leaves earlier drives added.
	 * One progress item completes per drive.
	 */
	private SAS expandPool(SAS sas, ArrayList<LogicalDrive> lds, ArrayList<Integer> partIdxs, JobProgress prg) {
		if(sas == null || lds.size() == 0 || (lds.size() != partIdxs.size()))
			return null;
		
		Device device = sas.device;
		SAS pool = null;
		
		for(int i = 0; i < lds.size(); i ++) {
			LogicalDrive ld = lds.get(i);
			Integer idx = partIdxs.get(i);
			
			Object rc = null;
			try {
				rc = assignLdToRemote(device, device, ld, idx);
				if(rc == null)
					return null;
				else if(rc instanceof RemoteMediaExtent) {
					pool = expandPoolByLdOrRemoteMediaExtent(sas, null, 0, (RemoteMediaExtent)rc, prg);	
				} else if(rc instanceof LogicalDrive) {
					// Partition data is reloaded before the extent offset and size are read from
					// ld.partitionData.
					device.updatePartitionData(ld, ld.getId());
					pool = expandPoolByLdOrRemoteMediaExtent(sas, (LogicalDrive)rc, idx, null, prg);					
				}
				if(pool == null)
					return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			
			updateProg(prg.completeItem());
		}
		
		return pool;
	}
	
	/**
	 * Returns false for a null pool, a size of 0 or less, or a size above
	 * getVirtualLVExpandableSize. It also returns false when any disk of a member drive reports
	 * drive status 17 or 19.
	 */
	public boolean expandVirtualLV(Device device, SAS sas, long size, JobProgress prog) {
		if((sas != null) && (size > 0)) {
			if(size < 0 || size > getVirtualLVExpandableSize(sas))
				return false;
			
			ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
			ArrayList<LogicalDrive> lds = sas.getBelongLds();
			ArrayList<LogicalDrive> expandLDs = new ArrayList<LogicalDrive>();
			updateProg(prog.initItemCount(lds.size(), 10, 90));
			for(LogicalDrive ld : lds) {
				for(Disk disk : disks) {
					if(disk.getLogicalDriveID() == ld.getLogicalDriveID()) {
						if(disk.getDriveStatus() == 17 || disk.getDriveStatus() == 19){
							return false;
						}
					}
				}
			}
		
			Tool.printDebugMsg("ToolLib.expandVirtualLV(): start expand LD");
			
			ArrayList<Integer> partIdxs = new ArrayList<Integer>();
			for(LogicalDrive ld : lds) {
				try {
					try {
						device.updatePartitionData(ld, ld.getId());
					} catch(Exception exx) {}
					// Unused trailing partitions are merged first. Without full-size support, a
					// last partition larger than the request is split so that the first piece has
					// the requested size. size << 11 multiplies by 2048, so 10 becomes 20480 raw.
					// The split adds a partition, so after the refresh the requested piece is at
					// index count-2; otherwise the whole last partition is used.
					ArrayList parts = mergeUnusedLDPartition(ld, true);
					if(! isFWsupportFullSizeExpand(device)) {
						if(parts == null) 
							return false;
						if(size < device.getSizeByLdLvId(ld.getLogicalDriveID(), ld.getPartitionCount() - 1)) {
							try {
								long rawSize = size << 11; 
								device.setPartitionByRawData(ld.getLogicalDriveID(), 
										spilitPart(parts, ld.getPartitionCount() - 1, rawSize));
								device.setPartition(ld.getLogicalDriveID(), 0, "");
							} catch(Exception ex) {
								return false;
							}
							try {
								device.updateLogicalDriveData(ld);
							} catch(Exception exx) {}
							partIdxs.add(new Integer(ld.getPartitionCount() - 2));
						} else {
							partIdxs.add(new Integer(ld.getPartitionCount() - 1));				
						}
						expandLDs.add(ld);
					} else {
						// With full-size support, a drive is added only when its last partition is
						// not already a pool partition, and no split is made.
						if(!device.isSASPartition(ld.getLogicalDriveID(), ld.getPartitionCount() - 1)) {
							expandLDs.add(ld);
							partIdxs.add(new Integer(ld.getPartitionCount() - 1));
						}
					}
				} catch(Exception ex) {
					return false;
				}
			}
			
			Tool.printDebugMsg("ToolLib.expandVirtualLV(): add sas element");
			
			try {
				if(expandPool(sas, expandLDs, partIdxs, prog) == null)
					return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			try {
				// No tier map is passed here, so untiered extents take their tier from other
				// extents on the same drive. A failure in this step is ignored.
				setTierForMEAfterExpandLV(sas, null);
			} catch (Exception ex) { }
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only when the pool has tier groups. Media extents are refreshed and their formatting is
	 * awaited; then each extent is counted into tierMembers and tierSize by tier, which must be 0
	 * to 3 because the arrays have four slots. An extent with tier -1 takes its tier from
	 * ldIdToTier by drive id, or, with a null map, from another SAS media extent on the same drive
	 * that has one. If it is still -1, a JobException is thrown; otherwise the extent goes into
	 * addMes.
	 */
	public void setTierForMEAfterExpandLV(SAS sas, HashMap<Integer, Integer> ldIdToTier) throws JobException{
		boolean supportTiering = (sas.getTierGroupCount() > 0);

		if (supportTiering) {
			ArrayList<Device> devList = new ArrayList<Device>();
			devList.add(sas.device);
			PoolJobs poolJobs = new PoolJobs(devList);
			
			
			//Collect tier information and do migration
			Vector localTierSetting = new Vector();
			if(sas != null && localTierSetting != null) {	
				HashMap removeMes = new HashMap();
				HashMap addMes = new HashMap();
				try {
					sas.device.refreshMediaExtents(sas.getSASUid());
					for (SASMediaExtent me : sas.getBelongMediaExtent())
						poolJobs.pollFormattingMediaExtent(me);
				} catch (Exception ex) {
					Tool.printDebugMsg("re-init sas me ", ex);
				}
				ArrayList<SASMediaExtent> tmpList = sas.getBelongMediaExtent();
				Tool.printDebugMsg("refreshMediaExtents, tmpList " + tmpList);
				ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>();
				meList.addAll(tmpList);

				Tool.printDebugMsg("Pool creation complete, meList " + meList);
				ArrayList tierMembers[] = new ArrayList[4];
				long tierSize[] = new long[4];
				for (int i = 0; i < tierMembers.length; i++) {
					tierMembers[i] = new ArrayList();
					tierSize[i] = 0;
				}
				for (int i = 0; i < meList.size(); i++) {
					SASMediaExtent me = (SASMediaExtent) meList.get(i);
					Tool.printDebugMsg("me " + me	+ ", removeMes.get(me.getMediaExtentUid()) "	+ removeMes.get(me.getMediaExtentUid()));
					if (me != null && removeMes.get(me.getMediaExtentUid()) == null) {
						LogicalDrive ld = me.getLD(devList);
						SAFTEUnit unit = me.device.getSAFTEUnitByLogicalDrive(ld);
						Vector row;
						int tier = me.getTier();
						if (tier == -1) {
							if (ldIdToTier == null ){
								ArrayList<SASMediaExtent> SASMElist = new ArrayList<SASMediaExtent>(
										(sas.device.dataManager
												.getEIObjects(21)));
								Iterator extIt = SASMElist.iterator();
								while(extIt.hasNext()){
									SASMediaExtent ext = (SASMediaExtent)extIt.next();
									if(ext.getLdLvId() == ld.getLogicalDriveID() && ext.getTier() != -1){
										tier = ext.getTier();
										if(tier != -1)
											break;
									}
								}
							} else {
								if (ldIdToTier.containsKey(ld.getLogicalDriveID())){
									tier = ldIdToTier.get(ld.getLogicalDriveID());
								}
							}
								
							if (tier == -1) {
								throw new JobException(1, "Failed to set tier level");
							} else {
								addMes.put(me.getMediaExtentUid(), me);
							}
						} 

						tierMembers[tier].add(me);
						tierSize[tier] += me.getMediaExtentSize();
						// Each row carries the tier as its eighth column; the first seven columns
						// are empty strings.
						row = new Vector(Arrays.asList("", "", "", "", "",
								"", "", Integer.toString(tier)));
						localTierSetting.add(row);
					}
				}
				if (localTierSetting != null) {
					// The PoolJobs.ENABLE_MULTI_TIER_LEVEL_COMMAND flag selects setDataTieringNew,
					// which also receives the added and removed extents, or otherwise
					// setDataTiering.
					if (PoolJobs.ENABLE_MULTI_TIER_LEVEL_COMMAND) {
						if (removeMes.size() > 0)
							sas.setPoolToRemoveMEAttr(new ArrayList(removeMes.values()));
						poolJobs.setDataTieringNew(false, sas, localTierSetting, tierMembers, tierSize, addMes, removeMes);
					} else {
						poolJobs.setDataTiering(false, sas, localTierSetting,tierMembers, tierSize, supportTiering, true);
					}
				}
				
			}
		}
	}
	
	/**
	 * Returns 0 for a null pool, or when any drive is offline, is at RAID level 1, or, without
	 * full-size support, already ends with a pool partition. A drive's free space is the sum of
	 * its partitions after the last pool partition. A drive with no pool partition counts 0,
	 * because the start index stays at Integer.MAX_VALUE.
	 */
	public static long getVirtualLVExpandableSize(SAS vLV) {
		if(vLV == null)
			return 0;
		
		Device device = vLV.device;
		long min = -1;
		long expandableSize = 0;
		
		ArrayList<LogicalDrive> lds = vLV.getBelongLds();
		
		for(LogicalDrive ld : lds) {
			if(ld.isOffLine())
				return 0;
			else if(ld.getRaidLevel() == 1)
				return 0;
			else if(! isFWsupportFullSizeExpand(device) && device.isSASPartition(ld.getLogicalDriveID(), ld.getPartitionCount() - 1))
				return 0;
			
			int firstPartIndex = Integer.MAX_VALUE;
			for(int i = 0; i < ld.getPartitionCount(); i ++) {
				if(device.isSASPartition(ld.getLogicalDriveID(), i))
					firstPartIndex = i + 1;
			}	
			
			long size = 0;
			for(int i = firstPartIndex; i < ld.getPartitionCount(); i ++) {
				size += device.getSizeByLdLvId(ld.getLogicalDriveID(), i);
				if(isFWsupportFullSizeExpand(device))
					expandableSize += device.getSizeByLdLvId(ld.getLogicalDriveID(), i);
			}	
			
			// Without full-size support, the result is the smallest drive total, so 100 and 60
			// give 60. With it, expandableSize sums across the drives and replaces min, so 100 and
			// 60 give 160.
			if (min == -1)
				min = size;
			else if (size < min && ! isFWsupportFullSizeExpand(device))
				min = size;
			else if (isFWsupportFullSizeExpand(device)) 
				min = expandableSize;
		}
		
		if (min < 0) min = 0;
		return min;
	}
	
	/**
	 * Returns null for a null drive or on any exception. Partitions after the last pool partition
	 * are merged into one, working from the last partition back; with no pool partition,
	 * everything merges into partition 0. For example, 4 partitions with the pool in partition 0
	 * merge 2 with 3, then 1 with the result, leaving two entries. The table is written to the
	 * device only when doRealMerge is set and the last index is not already the first free index.
	 */
	public static ArrayList mergeUnusedLDPartition(LogicalDrive ld, boolean doRealMerge) {

		if(ld == null) return null;
		Device device = ld.device;
		
		int firstPartIndex = 0;
		for(int i = 0; i < ld.getPartitionCount(); i ++) {
			if(device.isSASPartition(ld.getLogicalDriveID(), i))
				firstPartIndex = i + 1;
		}	
		
		ArrayList parts;
		try {
			parts = ld.getPartitionRawDataList();
			int i = ld.getPartitionCount() - 1;
			while(i > firstPartIndex) {
				parts = mergePart(parts, i);
				i --;
			}
			
			if(doRealMerge && ld.getPartitionCount() - 1 != firstPartIndex) {
				setLDLVPartition(device, ld.getLogicalDriveID(), parts, false);
			}
			return parts;
		} catch(Exception ex) { return null; }		
	}
	
	/**
	 * ArrayList entry (Vector): startPage, sizePage
	 * @param parts       input part info
	 * @param idx         need merge part with this part
	 * @return   merged partition data
	 */
	public static ArrayList mergePart(ArrayList<Vector> parts, int idx) {
		// Index -1 collapses the table to one entry, [0, start + size of the last entry]. Index 0
		// merges entries 0 and 1 into [0, end of entry 1]. Any other index merges idx-1 and idx,
		// keeping the start of idx-1. Unmerged entries are the same Vector objects as in the
		// input. For example, [[0,10],[10,20],[30,5]] gives [[0,10],[10,25]] with idx 2, and
		// [[0,30],[30,5]] with idx 0.
		ArrayList<Vector> tmp = new ArrayList<Vector>();
		
		if(idx == -1) {
			long size = (Long) parts.get(parts.size() - 1).get(0)
					+ (Long) parts.get(parts.size() - 1).get(1);
			Vector vect = new Vector();
			vect.add(new Long(0));
			vect.add(new Long(size));
			tmp.add(vect);
			return tmp;
		}
		
		for(int i = 0; i < parts.size(); i ++) {
			if(idx == 0 && i == 1)
				continue;
			if(i + 1 == idx)
				continue;
			
			Vector vect = new Vector();
			
			if(i == idx) {
				if(idx == 0) {
					long newsize =  (Long) parts.get(1).get(0) + (Long) parts.get(1).get(1);
					vect.add(new Long(0));
					vect.add(new Long(newsize));
				} else {
					long newsize = (Long) parts.get(idx - 1).get(1)
							+ (Long) parts.get(idx).get(1);

					vect.add((Long) parts.get(idx - 1).get(0));
					vect.add(new Long(newsize));	
				}
			}	else {
				vect = (Vector) parts.get(i);
			}
			
			tmp.add(vect);
		}
		return tmp;
	}
	
	/**
	 * Returns 73 after a successful write, and 78 for id 0 or a failed write. Callers in this
	 * class ignore the result.
	 */
	public static int setLDLVPartition(Device dev, int ldlvID, ArrayList parts, boolean verbose) {
		if(ldlvID != 0) {
			try {
				dev.setPartitionByRawData(ldlvID, parts);
				return 73;				
			} catch (Exception ex) {return 78;}
		}
		return 78;
	}
	
	/**
	 * Splits entry idx into [start, partSize] and [start + partSize, size - partSize]. It returns
	 * null when partSize is not smaller than the entry's size. For example, [[0,100]] with idx 0
	 * and 30 gives [[0,30],[30,70]].
	 */
	public static ArrayList spilitPart(ArrayList<Vector> parts, int idx, long partSize) {
		ArrayList<Vector> tmp = new ArrayList<Vector>();
		
		long newsize = 0;
		for(int i = 0; i < parts.size(); i ++) {
			Vector vect = new Vector();
			if(i == idx) {
				if((Long) parts.get(idx).get(1) - partSize <= 0)
					return null;
				newsize = (Long) parts.get(idx).get(1) - partSize;
				vect.add((Long) parts.get(idx).get(0));
				vect.add(new Long(partSize));

				tmp.add(vect);
				vect = new Vector();

				vect.add(new Long((Long) parts.get(idx).get(0) + partSize));
				vect.add(new Long(newsize));
			}	else {
				vect = (Vector) parts.get(i);
			}
			tmp.add(vect);
		}
		
		return tmp;
	}
	
	/**
	 * Returns null when any argument is null or either device lacks media-extent access. The
	 * slave's extent list is reloaded, and the extent for this drive and partition tag is assigned
	 * to the master, with the master's host-channel IP on iSCSI devices. An error during the
	 * assignment returns null.
	 */
	public Object assignLdToRemote(Device devMaster, Device devSlave, LogicalDrive ld, int partIdx) throws AgentException, EIException {
		RemoteMediaExtent remoteMe = null;
		
		if(devMaster == null || devSlave == null || ld == null ||
		   ! devMaster.supportMediaExtentAccess || ! devSlave.supportMediaExtentAccess)
			return null;
		
		long mediaId = ld.getLogicalDriveID();
		int partTag = devSlave.getPartitionTag(mediaId, partIdx);

		devSlave.initAllMediaExtentId();
		ArrayList<MediaExtentId> mes = new ArrayList<MediaExtentId>(devSlave.dataManager.getEIObjects(42));

		Iterator iMes = mes.iterator();
		while(iMes.hasNext()) {
			MediaExtentId meId = (MediaExtentId)iMes.next();
			
			if(meId.getLdLvId() == mediaId && meId.getPartitionTag() == partTag && 
					(meId.canDoOp(1) != 0)) {
				// a reused media extent already assigned to the master is rejected
				ArrayList<ExtendedHostInfo> his = new ArrayList<ExtendedHostInfo>(meId.getMeHostInfo());
				Iterator iHostInfo = his.iterator();
				while(iHostInfo.hasNext()) {
					ExtendedHostInfo extHostInfo = (ExtendedHostInfo)iHostInfo.next();
					if(extHostInfo.getHI_subsystemUid() == devMaster.uid)// agent side
						return null;
				}

				// unassign if reused
				try {
					devSlave.unSetMediaExtendedHostInfo(meId.source);
				} catch(Exception ex) {ex.printStackTrace();}
			}
			
			try {
				if(mediaId == meId.getLdLvId() && partTag == meId.getPartitionTag()) {
					if ( devSlave.isISCSI()) {
						//iSCSI assign
						devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid, devMaster.getHostChlIpAddress(), null);
					}
					else {
						//Assign VV or LD
						devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid, null, null);
					}
					break;
				}
			} catch (Exception ex) { return null; }
		}
		
		// For a different master, its remote extents are reloaded every 500 ms until one matches
		// the slave uid, drive id and partition index, or the 90000 ms budget, which shrinks by at
		// least 500 per pass, runs out; a time-out returns null. For the same device, the drive
		// itself is returned, which expandPool treats as a local add.
		int time = 90 * 1000;
		int sleepMS = 500;
		boolean isAssignToRemote = (devMaster.uid != devSlave.uid);

		if(isAssignToRemote) {
			while(true) {// poll until the remote media extent shows up or time runs out
				try {
					Thread.sleep(sleepMS);
					devMaster.initRemoteMediaExtents();
					ArrayList<RemoteMediaExtent> rmes = new ArrayList<RemoteMediaExtent>(devMaster.dataManager.getEIObjects(41));
					Tool.printDebugMsg("Polling Src " + devMaster.uid + ", MEDIA_EXTENT=" + rmes);
					if(rmes == null || rmes.size() == 0 ) { 
						time -= sleepMS;
					} else {
						Iterator rmeIt = rmes.iterator();
						while(rmeIt.hasNext()) {
							RemoteMediaExtent rme = (RemoteMediaExtent)rmeIt.next();
							if(rme.getDeviceUid() == devSlave.uid && rme.getLogicalVolumeID() == ld.getLogicalDriveID()
									&& rme.getPartIdx() == partIdx) {
								Tool.printDebugMsg("Scan success ! RemoteMe: " + rme);
								remoteMe = rme; 
								break;
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					time -= sleepMS;
				}
				
				if(remoteMe != null || time <= 0)
					break;
			}
			Tool.printDebugMsg("Scan Remote Me Finished, Remote Mes: " + devMaster.dataManager.getEIObjects(41));
			if(remoteMe == null) {
				Tool.printDebugMsg("Scan time-out ! RemoteMe id: " + ld.getLogicalDriveID());
				return null;
			}
			return remoteMe;
		} else {
			int appID = 0;
			try {
				int dotIdx = (ld.device.getPage18().getAppendFileId().lastIndexOf("."));
				appID = Integer.parseInt(ld.device.getPage18().getAppendFileId().substring(dotIdx + 1).trim());
			} catch (NumberFormatException nfe) {appID = 0;}
			
			
			return ld;
		}
	}
	/**
	 * Adds the extent to the pool, either from a remote extent with its capacity or from the drive
	 * partition's size and tag. If the new extent is online, it is polled each second while it is
	 * being created and below 100 percent. Each pass also waits for the pool to be online,
	 * sleeping 30 s at a time from a 180-second budget, and throws if the pool is still offline.
	 * The pool is returned without polling when no extent came back or the extent is offline, and
	 * null is returned on any exception.
	 */
	public SAS expandPoolByLdOrRemoteMediaExtent(SAS pool, LogicalDrive ld, int partIdx, RemoteMediaExtent remoteMe, JobProgress prg) {
		try {
			Device devMaster = pool.device;		
			
			int waitTime = 180000;
			SASMediaExtent realSASMediaExtent=null;
			if(remoteMe != null) {
				realSASMediaExtent = devMaster.setSASExtendFromRemoteMe(pool.getSASUid(),
						remoteMe.getLogicalVolumeID(), remoteMe.getPartIdx(), 0, remoteMe.getCapacity());
			}
			else if(ld != null && partIdx >= 0) {
				long meOffset = ld.partitionData[partIdx][0];
				long meSize = ld.partitionData[partIdx][1];
				Tool.printDebugMsg("[Debug] ToolLib.expandPoolByLdOrRemoteMediaExtent(): partag=" + ld.partIdx2partTag(partIdx) + ",mesize="
						+ meSize + ",ldID=" + ld.getLogicalDriveID());
				
				realSASMediaExtent = devMaster.setSASExtend(pool.getSASUid(), 0, ld.getLogicalDriveID(),
						ld.partIdx2partTag(partIdx), 0, 0, 0, meSize);				
			}
			
			// Polling again to wait offline system to be online
			
			if (realSASMediaExtent != null && realSASMediaExtent.isOnline()) {
				while (realSASMediaExtent.getCreateDeleteState()== 0 && realSASMediaExtent.getCompletePercentage() < 100)
				{
					updateProg(prg.setItemProg(realSASMediaExtent.getCompletePercentage()));
					Thread.sleep (1000);
					realSASMediaExtent.refreshData();
					while(true) {
						Tool.printDebugMsg("Polling SAS if online, timeout" + waitTime);
						pool.refreshData();
						if (! pool.isOnline()) {
							try {
								Thread.sleep(30 * 1000);
								waitTime -= 30 * 1000;
							} catch (Exception ex) {}
							if (waitTime > 0)
								continue;
						}
						if(! pool.isOnline()) {
							throw new Exception("Add element fail");
						}
						break;
					}
				}
			}
			return pool;
		} catch (Exception ex) { 
			Tool.printDebugMsg("Add Pool element fail ", ex);
		}
		return null;
	}
	/**
	 * For each selected pool, the method checks that it can be deleted and returns early when the
	 * device reports an IR command in progress. It refuses when a plain BAT owned by a BAS with
	 * affinity id 0 has an operation running. Then the virtual volumes are deleted, the remaining
	 * owned objects are cleared with up to 20 tries 500 ms apart, the pool is deleted, and finally
	 * its drives. Any failed stage throws a bare Exception.
	 */
	private void deleteLV(Device dev, ArrayList<Long> selIds, JobProgress prog) throws DSCmdException, Exception {
		
		
		for(int x = 0; x < selIds.size(); x++ ) {

			SAS sas = dev.getSASObject(selIds.get(x));
			ArrayList<LogicalDrive> lds = sas.getBelongLds();
			
			if (!canObjectDelete(sas)) 
				throw new DSCmdException("warningDeleteLV_msg_deleteLVFail");
			// Progress uses the integer 100/n; with 3 pools each gets 33, so pool 0 reports 9, 19
			// and 29 for its three stages, and pool 1 reports 42, 52 and 62.
			updateProg(prog.setProg((int)((x + 0.3) * (100 / selIds.size()))));
			if (sas.device.getIRCmdInProgress())
				return;
			ArrayList belongBATs = sas.getBelongBAT();
			Iterator batIt = belongBATs.iterator();
			while(batIt.hasNext()) {
				BAT bat = (BAT)batIt.next();
				BAS ownbas = bat.getOwnBAS();
				if(bat.isVirtualSnapshot() || bat.isVirtualVolume() || bat.isBATForAsync()) {
					// nothing to do
				} else if(ownbas == null || ownbas.getAffLogicalMediaId() != 0) {
					// nothing to do				
				} else {
					if (bat.isOpInProgress()) 
						throw new DSCmdException("warningDeleteLV_msg_deleteLVFailBecauseOfPartition");
				}
			}
					
			
			boolean delRelatedObjOK = false;
			boolean delPoolOK = false; 
			try {
				
				if(delVirtualLVPartitions(sas)) {// delete all partitions
					updateProg(prog.setProg((int)((x + 0.6) * (100 / selIds.size()))));
					int retryCnt = 20, retry = 0;
					while(retry < retryCnt) {
						Tool.printDebugMsg("Del Pool retry count " + retry);
						if((delRelatedObjOK = delPoolBelongObjProcess(sas)) == true){
							break;
						} else {
							try{Thread.sleep(500);}catch(Exception ex){}
						}
						retry ++;
					}
				}
				
				if(delRelatedObjOK){
					updateProg(prog.setProg((int)((x + 0.9) * (100 / selIds.size()))));
					delPoolOK = delPoolProcess(sas);
				}
			} catch (Exception ex) { ex.printStackTrace(); }
			if (delPoolOK) {
				for(LogicalDrive ld : lds)
					dev.deleteLogicalDrive(ld);
			} else { // fail
				throw new Exception();
			}
		}
	}
	
	/**
	 * Returns false for null. For a BAS, it returns true only when no virtual volume of the owning
	 * pool is assigned remotely and that pool has no pairs. Objects that are neither SAS nor BAS
	 * return true.
	 */
	public boolean canObjectDelete(Object object) {
		if(object == null)
			return false;
		
		if(object instanceof SAS) {
			int siCount = 0, siMapCount = 0, siAssignCount = 0;
			int vvCount = 0, vvMapCount = 0, vvAssignCount = 0;
			int volPairCount = 0;
			SAS sas = (SAS) object;
			Device device = sas.device;
			ArrayList<BAT> vvList = sas.getBelongVirtualVol();
			for (BAT vv : vvList) {
				ArrayList<BAT> sis = vv.getBelongVirtualSnapshot();
				for (BAT si : sis) {
					if(si.isVirtualSnapshot())
						siCount ++;
					
					if(si.isMapped())
						siMapCount ++;				
					
					if(device.isVVAssignedRemote(si.getBATUid()))
						siAssignCount ++;
					SMS sms = null;
					if((sms = vv.device.getSMSByBATUid(si.getBATUid())) != null && sms.getSMP() != null)
						volPairCount ++;
				}
				if(vv.isMapped())
					vvMapCount ++;
					
				if(device.isVVAssignedRemote(vv.getBATUid()))
					vvAssignCount ++;
				SMS sms = null;
				if((sms = vv.device.getSMSByBATUid(vv.getBATUid())) != null && sms.getSMP() != null)
					volPairCount ++;
				vvCount ++;
			}
				
			String msg = "";
			if(msg.length() > 0) 
				return false;
			else 
				return true;
		} else if(object instanceof BAS) {
			int siCount = 0, vvAssignCount = 0, pairCount = 0;
			BAS bas = (BAS)object;
			SAS sas = bas.getOwnSAS();
			ArrayList sis = bas.getBelongSI();
			ArrayList vvList = sas.getBelongVirtualVol();
			ArrayList pairList = sas.getBelongSMP();
			Iterator i = vvList.iterator();
			while(i.hasNext()) {
				BAT vv = (BAT)i.next();
				if(sas.device.isVVAssignedRemote(vv.getBATUid()))
					vvAssignCount ++;
			}
			pairCount = pairList.size();

			if(vvAssignCount + pairCount == 0)				
				return true;
			else
				return false;
			
		} 
		return true;
	}

	/**
	 * Returns false for a null pool. Otherwise, it deletes every virtual volume with deleteVV and
	 * returns true once the loop finishes.
	 */
	public static boolean delVirtualLVPartitions(SAS sas) throws DSCmdException {
		boolean ok = false;
		if(sas == null)
			return ok;
		
		ArrayList<BAT> parts = sas.getBelongVirtualVol();
		try{
			for(BAT part : parts) {
				deleteVV(part, false);
			}
			ok = true;
		}catch(Exception ex) {	ok = false; ex.printStackTrace();}
		return ok;
	}
	
	/**
	 * Deletion runs in dependency order. First come the objects under the volume's own SAS (SMS,
	 * BAT, BAS, then the SAS itself). Next come the volume's pairs and SMS list, its related BATs
	 * including the one used to create a SAS, and its related BASs and SMSs. Then the volume
	 * itself is deleted, and last its own BAS. Returns false if any exception escapes, and true
	 * otherwise.
	 */
	public static boolean deleteVV(BAT _vv, boolean verbose) {
		
		if(_vv == null)
			return false;
		
		BAT vv = (BAT)_vv;
		SAS pool = vv.getOwnSAS();
		ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
		boolean leftOne = (pool != null && pool.getBelongVirtualVol().size() == 1);
		ArrayList smsList = vv.getSMSList();
		ArrayList smpList = vv.getVolPairs();
		boolean inband = vv.device.getAgent().inband;

		BAS bas = vv.getOwnBAS();
		SAS sas = vv.getBelongSAS();
		BAT batForCreateSC = vv.getBelongBATForCreateSAS();
		BAS basForCreateSC = vv.getBelongBASForCreateSAS();
		try {
			if(sas != null && sas.getBelongSMS().size() != 0) {						
				Iterator smsIt = sas.getBelongSMS().iterator();
				while(smsIt.hasNext()) {
					SMS sms = (SMS)smsIt.next();
					sms.delMe();
				}					
			}			
		
			if(sas != null && sas.getBelongBAT().size() != 0) {						
				Iterator batIt = sas.getBelongBAT().iterator();
				while(batIt.hasNext()) {
					BAT currentBAT = (BAT)batIt.next();
					delBATProcess(currentBAT);
				}					
			}
			if(sas != null && sas.getBelongBAS().size() != 0) {						
				Iterator basIt = sas.getBelongBAS().iterator();
				while(basIt.hasNext()) {
					BAS currentBas = (BAS)basIt.next();
					delBASProcess(currentBas);
				}					
			}
			if(sas != null) {
				sas.delMe();
			}
			
			Iterator smpIt = smpList.iterator();
			while(smpIt.hasNext()){
				SMP smp = (SMP)smpIt.next();
				try {
					delSMPProcess(smp);
				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
			Iterator smsIt = smsList.iterator();
			while(smsIt.hasNext()){
				SMS sms = (SMS)smsIt.next();
				try {
					sms.delMe();
				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
			ArrayList belongBASs = vv.getBelongBASsForVV();
			ArrayList belongSMSs = vv.getBelongSMSsForVV();
			ArrayList belongBATs = vv.getBelongBATs();
			if(batForCreateSC != null)
				belongBATs.add(batForCreateSC);

			Iterator batListIt = belongBATs.iterator();
			while(batListIt.hasNext()){
				BAT snapshot = (BAT)batListIt.next();
				delBATProcess(snapshot);
			}
			if(basForCreateSC != null)
				belongBASs.add(basForCreateSC);


			Iterator basListIt = belongBASs.iterator();
			while(basListIt.hasNext()){
				BAS basForSnapshot = (BAS)basListIt.next();
				delBASProcess(basForSnapshot);
			}
			Iterator smsListIt = belongSMSs.iterator();
			while(smsListIt.hasNext()){
				SMS sms = (SMS)smsListIt.next();
				try {
					sms.delMe();					
				} catch (AgentException e) {
					throw e;
				} catch (EIException e2) {
					throw e2;
				}
			}
			// The volume delete is retried every 250 ms while the device answers with status 0x1.
			// Any other status leaves the method, which then returns false.
			boolean reTry = false;
			do {
				reTry = false;
				try {
					vv.delMe();
				} catch (EIException e2) {
					e2.printStackTrace();
					if(e2.status == 0x1) {
						reTry = true;
						Thread.sleep(250);
					} else {
						reTry = false;
						throw e2;
					}
				}
			} while(reTry);
			// wait until the VV is no longer being created or deleted
			do {
				try {
					vv.device.updateBAT(vv, false);								
					Thread.sleep(250);
				} catch (Exception ex1) {
					break;
				}
			} while(vv.isCreatingOrDeleting());	
			if(bas != null)
				try{
					bas.delMe();
				}catch (AgentException e) {
					e.printStackTrace();
				} catch (EIException e2) {
					e2.printStackTrace();
				}				
			return true;	
		} catch (Exception ex) {
			return false;
		}
	}


	/**
	 * Delete BAT
	 * @param bat
	 */
	public static void delBATProcess(BAT bat) throws AgentException, EIException {
		int deviceUid = bat.device.uid;
		bat.getBASUid();

		boolean reTry = false;
		do {
			reTry = false;
			try {
				bat.delMe();
			} catch (EIException e2) {
				if(e2.status == 0x0001) { 
					reTry = true;
					try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}
				} else { 
					reTry = false;
					throw e2;
				} 
			}
		} while(reTry);
		
		do {
			try {
				bat.device.updateBAT(bat, false);
				Thread.sleep(250);
			} catch (Exception ex1) {
				break;
			}
		} while(bat.isCreatingOrDeleting());
	}
	
	/**
	 * Retries on status 0x0001 the same way as delBATProcess, but does not wait for the BAS to
	 * disappear.
	 */
	public static void delBASProcess(BAS bas) throws EIException, AgentException {
		int deviceUid = bas.device.uid;
		bas.getSASUid();
		boolean reTry = false;
		do {
			reTry = false;
			try {	
				bas.delMe();
	
			} catch (EIException e2) {
				if(e2.status == 0x0001) {
					reTry = true;
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					reTry = false;
					throw e2;
				}
			}
		} while(reTry);
	}
	
	/**
	 * Deletes once, then polls every 300 ms. It returns as soon as the pair reaches 100 percent,
	 * reports op status 1 or 2, or the reload throws; otherwise it keeps polling while an
	 * operation is in progress.
	 */
	public static void delSMPProcess(SMP smp) throws AgentException, EIException {
		int deviceUid = smp.device.uid;
		smp.getSrcSMSUid();
		smp.delMe();		
		do {
			try {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				smp.device.updateSMP(smp, false);
				if ( smp.getCompletePercentage() == 100 || smp.getOpStatus() == 1 || 
						smp.getOpStatus() == 2)
					return;
			} catch (Exception ex) {return;}
		} while(smp.isOpInProgress());
	}
	/**
	 * @param sas
	 * @return true  if all bats, smss, bas are deleted from the array, else return false
	 */
	public static boolean delPoolBelongObjProcess(SAS sas) {
		boolean ret = true;
		Device device = sas.device;
		
		try {
			device.initAllSASAndBASAndBAT();					
		} catch (Exception ex) {ex.printStackTrace();}
		
		try {
			//Delete all the SMPs that are bound to the SAS
			Iterator smpIt = sas.getBelongSMP().iterator();
			while(smpIt.hasNext()) {
				SMP smp = (SMP)smpIt.next();
				BAT srcbat = null, dstbat = null;
				
				if(smp.sourceSMS != null) 
					srcbat = device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				
				if(smp.destinationSMS != null) 
					dstbat = device.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
		
				// A pair is kept when both sides exist, it carries a virtual-pair attribute, and
				// both sides sit on snapshot, virtual-volume or async BATs. Every other pair is
				// deleted, with errors ignored.
				if(smp.sourceSMS != null && smp.destinationSMS != null &&
				   smp.getVirtualPairAttribute() != null && smp.getVirtualPairAttribute().length() != 0 &&
				   srcbat != null && dstbat != null && 
				   ((srcbat == null || srcbat.isVirtualSnapshot() || srcbat.isVirtualVolume() || srcbat.isBATForAsync()) && 
				   (dstbat == null || dstbat.isVirtualSnapshot() || dstbat.isVirtualVolume() || dstbat.isBATForAsync()))){
					continue;				
				} else {
					try {
						delSMPProcess(smp);
					} catch (Exception ex) {}
				}
			}
			
			//Delete all the orphaned SMSs in the SAS
			Iterator smsIt = sas.getBelongSMS().iterator();
			while(smsIt.hasNext()){
				SMS sms = (SMS)smsIt.next();
				// An SMS is kept only when it has a SAS uid, did not fail to mount, has a nonzero
				// affinity id and belongs to a pair. The rest are deleted, with errors ignored.
				if(sms.getSASUid() != 0 && (! sms.isMountFailed()) && sms.getAffLogicalMediaId() != 0 && sms.getSMP() != null)
					continue;
				try {
					sms.delMe();
				} catch (Exception ex) {}
			}
			
			//Garbage collection
			ArrayList poolBats = new ArrayList(sas.getBelongBAT());
			ArrayList sass = new ArrayList(sas.getBelongSAS());
			ArrayList smps = new ArrayList(sas.getBelongSMP());
			
			
			//Delete all SMS pairs and SMS
			Iterator i = smps.iterator();
			while(i.hasNext()){
				SMP tmpsmp = (SMP)i.next();
				if(tmpsmp != null){
					try {
						delSMPProcess(tmpsmp);
					} catch(Exception ee) {}
					SMS tmpsrc = tmpsmp.sourceSMS;
					SMS tmpdst = tmpsmp.destinationSMS;
					if(tmpsrc != null) 
						try {
							tmpsrc.delMe();
						} catch (Exception ex) { }
					if(tmpdst != null) 
						try {
							tmpdst.delMe();
						} catch (Exception ex) { }
				}
			}
			
			//Delete all BAS and BAT
			i = sass.iterator();
			while(i.hasNext()){
				SAS tmpsas = (SAS)i.next();
				BAT tmpbat = null, vv = null;
				BAS tmpbas = null;
				// Uses the BAT that backs each child pool tmpsas in sass.
				if((tmpbat = tmpsas.getOwnBATBySASMe()) != null &&
					! tmpbat.isVirtualVolume()) {
					tmpbas = tmpbat.getOwnBAS();
					vv = tmpbat.getOwnVirtualVol();
					
					ArrayList meIds = sas.device.dataManager.getEIObjects(42);
					Iterator meIt = meIds.iterator();
					while(meIt.hasNext()) {
						MediaExtentId meId = (MediaExtentId)meIt.next();
						// Remote assignments of the child's backing BAT and of its virtual volume
						// are cleared before the BAT is deleted. The BAS is then deleted unless it
						// serves a virtual volume.
						if(sas.device.isVVAssignedRemote(tmpbat.getBATUid()) && meId.getMediaExtentVolumeId() == tmpbat.getBATUid())
							sas.device.unSetMediaExtendedHostInfo(meId.source);
						
						if(vv != null && sas.device.isVVAssignedRemote(vv.getBATUid()) && meId.getMediaExtentVolumeId() == vv.getBATUid())
							sas.device.unSetMediaExtendedHostInfo(meId.source);
					}
					
					delBATProcess(tmpbat);
					if(tmpbas != null  && ! tmpbas.isBASForVirtualVolume()) {
						delBASProcess(tmpbas);	
					}
				}
				tmpsas.delMe();
			}
			i = poolBats.iterator();
			while(i.hasNext()){

				BAT bat = (BAT)i.next();
				BAS ownbas = bat.getOwnBAS();
				ArrayList belongbas = bat.getBelongBASs();
				Tool.printDebugMsg("belongbas " + belongbas);
				// Snapshot, virtual-volume and async BATs are left alone. A BAT with its own BAS
				// that is not a virtual volume by BAS media id is unassigned if remote, then
				// deleted. Otherwise, every BAT of each BAS it belongs to is deleted along with
				// that BAS, and then the BAT itself.
				if(bat.isVirtualSnapshot() || bat.isVirtualVolume() || bat.isBATForAsync()) {
					// nothing to do
				} else if(ownbas != null && (! bat.isVirtualVolumeByBASMediaId())) {
					if(bat.device.isVVAssignedRemote(bat.getBATUid()))
						unAssignVV(null, bat.device, bat.getBATUid(), true, false);
										
					delBATProcess(bat);
				} else {
					Iterator basIt = belongbas.iterator();
					while(basIt.hasNext()) {
						BAS belongBAS = (BAS)basIt.next();
						ArrayList batBelongVV = new ArrayList(belongBAS.getBelongBAT()); 
						Tool.printDebugMsg("batBelong BAS " + batBelongVV);
						Iterator batOfBasIt = batBelongVV.iterator();
						while(batOfBasIt.hasNext()) {
							BAT belongBAT = (BAT)batOfBasIt.next();
							delBATProcess(belongBAT);
						}						
						delBASProcess(belongBAS);
					}
					if(bat.device.isVVAssignedRemote(bat.getBATUid()))
						unAssignVV(null, bat.device, bat.getBATUid(), true, false);

					delBATProcess(bat);
				}
			} 
			

			ArrayList baslist = new ArrayList(sas.getBelongBAS());
			Iterator basListIt = baslist.iterator();
			while(basListIt.hasNext()){
				BAS bas = (BAS)basListIt.next();
				ArrayList bats = new ArrayList(bas.getBelongBAT());
				Tool.printDebugMsg("bats belong bas " + bats);
				delBASProcess(bas);				
			}
			ret = true;
			
		} catch(Exception ee) {
			Tool.printDebugMsg("Garbage collection fail", ee);
			ee.printStackTrace();
			ret = false;
		}

		int status = SAS.STATUS_OK;
		if(sas != null && (status = sas.canDoOp(SAS.OP_DELETE)) != SAS.STATUS_OK) {
			if(status == SAS.STATUS_HAS_VOLUMES){
				Tool.printDebugMsg("Del Pool belong BASs " + sas.getBelongBAS());
				Tool.printDebugMsg("Del Pool belong VVs " + sas.getBelongBASforVirtualVol());
				Tool.printDebugMsg("Del Pool belong SMSs " + sas.getBelongSMS());
				return false;
			} 
		}
		
		return ret;
	}

	/**
	 * Returns 0 when the volume is not assigned remotely, -4 when master polling is requested
	 * without a master, and -1 when the volume is unknown or an unassign fails. After the extents
	 * of the volume and of its SAS-creating BAT are unassigned, optional polling checks the slave
	 * and the master. On the slave, -2 means the pool is not online and -3 means the original pair
	 * still has both sides. On the master, -5 means the pool is still present and -6 means remote
	 * extents remain. A later code overwrites an earlier one.
	 */
	public static int unAssignVV(Device devMaster, Device devSlave, long vvUid, boolean polling, boolean pollingMaster) {
		
		if(! devSlave.isVVAssignedRemote(vvUid))
			return 0;
		
		if(pollingMaster && devMaster == null) {
			Tool.printDebugMsg("Master Device not specified ");
			return - 4;
		}
		
		// find SMP uid if any
		SMS sms = null;
		SMP smp = null;
		long smpUid = 0;
		// The pair id is read from the master before unassigning, so the slave polling can look
		// the pair up again afterwards.
		if(devMaster != null && (sms = devMaster.getSMSByBATUid(vvUid)) != null && (smp = sms.getSMP()) != null)
			smpUid = smp.getSMPUid();
		Tool.printDebugMsg("SMP ID: " + Long.toHexString(smpUid).toUpperCase());
		
		int ret = 0;
		String retStr = "";

		BAT vv = devSlave.getBATObject(vvUid);
		BAT batForCreateSAS = (vv != null) ? vv.getBelongBATForCreateSAS() : null;
		Tool.printDebugMsg("vv for un-assign " + vv);
		Tool.printDebugMsg("bat for un-assign " + batForCreateSAS);
		
		if(vv == null) return -1;
		
		// find sas created by this vv
		long sasUid = 0;
		if(pollingMaster && devMaster != null && batForCreateSAS != null){
			SASMediaExtent me = devMaster.getSASMeObjectByMedaID(batForCreateSAS.getBATUid());
			Tool.printDebugMsg("Device: " + devMaster.uid + ", me " + me);
			if(me != null)
				sasUid = me.getSASUid();
		}
		Tool.printDebugMsg("sasCreatedByVV " + Long.toHexString(sasUid).toUpperCase());

		if(devSlave.supportMediaExtentAccess && devSlave.isVVAssignedRemote(vv.getBATUid())) {
			try {
				devSlave.initAllMediaExtentId();
				if(devMaster != null)
				Tool.printDebugMsg("Device: " + devSlave.uid + ", Remote Media Extent "  + new ArrayList(devMaster.dataManager.getEIObjects(41)));
			} catch(Exception ex) { Tool.printDebugMsg("Init All MediaExtentId fail ", ex);}
			try {
				devMaster.initRemoteMediaExtents();
				if(devMaster != null)
				Tool.printDebugMsg("Device: " + devMaster.uid + ", Remote Media Extent "  + new ArrayList(devMaster.dataManager.getEIObjects(41)));								
			} catch(Exception ex) { Tool.printDebugMsg("Init All RemoteDisk fail ", ex); }
			
			ArrayList meIds = devSlave.dataManager.getEIObjects(42);
			Tool.printDebugMsg("batForCreateSAS " + batForCreateSAS);
			long batForCreateSASUid = 0;
			if(batForCreateSAS != null)
				batForCreateSASUid = batForCreateSAS.getBATUid();
			if(devSlave.isVVAssignedRemote(vv.getBATUid())) {
				Iterator meIt = meIds.iterator();
				while(meIt.hasNext()) {
					MediaExtentId meId = (MediaExtentId)meIt.next();
					Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
					Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());
					if(meId.getMediaExtentVolumeId() != vv.getBATUid() && (batForCreateSAS == null || meId.getMediaExtentVolumeId() != batForCreateSAS.getBATUid())) 
						continue;
					
					Tool.printDebugMsg("Un-assign VV " + meId);
					try {
						devSlave.unSetMediaExtendedHostInfo(meId.source);
					} catch(Exception ex) {
						Tool.printDebugMsg("Un Assign fail ", ex);
						ret = -1;
						retStr += "Un-assign fail ";								
					}
				}
			}
			
			if(polling) {
				int timeout = 5 * 60 * 1000;
				SMP newSMP = null;
				SAS sas = null;
				// Polls every 20 s from a 5-minute budget, and the time-out only counts once the
				// budget goes below 0, so at most 16 passes run. Polling ends when the volume's
				// pool is online and either there was no pair and none is found, or the pair is
				// found with one side cleared.
				while(!((sas != null && sas.isOnline() &&
						((smpUid == 0 && newSMP == null) || 
						 (smpUid != 0 && newSMP != null && (newSMP.getDstSMSUid() == 0  || newSMP.getSrcSMSUid() == 0)))) ||
						timeout < 0)) {
					try {
						try {
							try {
								Thread.sleep(20 * 1000);						
							} catch(Exception ex1) { }
							
							devSlave.initAllSASs();
							sas = vv.getBelongSAS();
							if(smpUid != 0) {
								devSlave.initAllSMSAndSMP();
								newSMP = devSlave.getSMPObject(smpUid);
							}
							
							Tool.printDebugMsg("Polling SAS " + sas + ", SMP " + newSMP + ", time " + timeout);
						}finally {
							timeout -= 20 * 1000;
						}
					} catch (Exception ex) {
						Tool.printDebugMsg("Polling SAS ", ex);
					}
				}

				if(sas == null || 
						( sas != null && !sas.isOnline())) {
					ret = -2;
					retStr += "Un-assign and polling SAS fail ";
				}					

				if(newSMP != null && (newSMP.getDstSMSUid() != 0 && newSMP.getSrcSMSUid() != 0)) {
					ret = -3;
					retStr += "Un-assign and polling origin SMP fail ";
				}
			}
			
			if(pollingMaster && devMaster != null) {					
				RemoteMediaExtent rVV = null, rBAT = null;
				int timeout = 5 * 60 * 1000;
				SAS sas = null;
				// Stops once the master's pool is gone and neither remote extent is found, or on
				// time-out. The remote extents are looked up only while the pool lookup returns
				// null.
				while(!(sas == null && (rVV = devMaster.getRemoteMeByAffId(vvUid)) == null && 
						 (rBAT = devMaster.getRemoteMeByAffId(batForCreateSASUid)) == null || timeout < 0)) {
					try {
						try {
							try {
								Thread.sleep(20 * 1000);						
							} catch(Exception ex1) { }
							
							devMaster.initAllSASs();
							devMaster.initRemoteMediaExtents();
							
							sas = devMaster.getSASObject(sasUid);
							Tool.printDebugMsg("Polling Master SAS " + sas + ", time " + timeout);
							Tool.printDebugMsg("Remote Media Extent "  + new ArrayList(devMaster.dataManager.getEIObjects(41)));
						} finally {
							timeout -= 20 * 1000;						
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				if(sas != null){
					ret = -5;
					retStr += "Un-assign and polling SAS fail ";
				}
				if(rVV != null || rBAT != null) {
					ret = -6;
					retStr += "Un-assign and polling remote disk fail ";
				}
			}
				
			Tool.printDebugMsg("unassign fail " + ret + ", retStr " + retStr);
			return ret;
		}
		return 0;
	}
	
	/**
	 * Deletes the pool's BATs and BASs, printing errors, and collects the distinct drives behind
	 * its media extents before the pool is deleted. It then clears every media-extent assignment
	 * of those drives and returns true after a 1.5-second pause. Any other exception returns
	 * false.
	 */
	public static boolean delPoolProcess(SAS sas) {
		
		Device device = sas.device;
		
		Iterator batIt = sas.getBelongBAT().iterator();
		while(batIt.hasNext()) {
			BAT bat = (BAT)batIt.next();
			try {
				delBATProcess(bat);
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			}
		}
		
		Iterator basIt = sas.getBelongBAS().iterator();
		while(basIt.hasNext()) {
			BAS bas = (BAS)basIt.next();
			try {
				delBASProcess(bas);
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			}
		}
		
		try {
			ArrayList meList = sas.getBelongMediaExtent();
			ArrayList lds = new ArrayList();
			
			Iterator iME = meList.iterator();
			
			while(iME.hasNext()) {
				SASMediaExtent me = (SASMediaExtent)iME.next();
				LogicalDrive ld = device.getLDObject(me.getLdLvId());
				if(! lds.contains(ld))
					lds.add(ld);
			}
			
			Tool.printDebugMsg("me list " + meList);
			Tool.printDebugMsg("lds " + lds);
			Tool.printDebugMsg("bas list " + sas.getBelongBAS());
			Tool.printDebugMsg("bat list " + sas.getBelongBAT());
			Tool.printDebugMsg("sms list " + sas.getBelongSMS());
			Tool.printDebugMsg("smp list " + sas.getBelongSMP());

			sas.delMe();
			
			int retry = 5;
			
			while(retry > 0) {				
				
				boolean unassignOk = true;
				boolean delLdOk = true;
				boolean delRemoteLDOk = true; 
				boolean delPowSavingOk = true;
				boolean foundLocalLD = false;
				boolean foundRemoteLD = false;
				for(int ldIdx = 0; ldIdx < lds.size(); ldIdx ++) {
					LogicalDrive ld = (LogicalDrive)lds.get(ldIdx);				
					if(ld != null) {
						Tool.printDebugMsg(ld.device.uid + " Un-assign LD " + ld.getIdString());
						unAssignLd(ld, -1);
					}
				}
				
				try {Thread.sleep(1500);} catch(Exception exx) {}
				
				if(unassignOk && delLdOk && delPowSavingOk)
					return true;	
				
				retry --;
			}

			return true;
		} catch(Exception ex) {
			Tool.printDebugMsg("Del Pool fail or Pool already deleted", ex);
			return false;
		}
	}
	
	/**
	 * Reloads the extent list. partIdx -1 clears every extent of the drive; a real index clears
	 * only the extent with that partition tag and then stops. An error on one extent is printed,
	 * and the loop goes on.
	 */
	public static void unAssignLd(LogicalDrive ld, int partIdx) throws AgentException, EIException {
		Device device = ld.device;
		
		device.initAllMediaExtentId();	
		int mediaId = ld.getLogicalDriveID();
		int partTag = 0;
		
		if(partIdx != -1)
			partTag = device.getPartitionTag(mediaId, partIdx);
		
		ArrayList<MediaExtentId> mes = new ArrayList<MediaExtentId>(device.dataManager.getEIObjects(42));

		Iterator iMes = mes.iterator();
		while(iMes.hasNext()) {
			MediaExtentId meId = (MediaExtentId)iMes.next();
			
			try {
				if(meId.getLdLvId() != mediaId)
					continue;

				if(partIdx == -1) {
					device.unSetMediaExtendedHostInfo(meId.source);					
				} else {
					if(partTag != meId.getPartitionTag()) continue;						
					
					device.unSetMediaExtendedHostInfo(meId.source);
					break;
				}

			} catch (Exception ex) { ex.printStackTrace(); Tool.printDebugMsg("Unassign LD ", ex); }
		}
		return;
	}
	
	/**
	 * Passes this job to QuickFunc.deletePartition as the observable it reports through, and
	 * returns false at the first partition it cannot delete. An empty list returns true after the
	 * one-second pause.
	 */
	private boolean deletePartitions(ArrayList<BAT> parts, JobProgress prog){
		int numOfParts = parts.size();
		int count = 0;
		updateProg(prog.initItemCount(numOfParts));
		for(BAT part : parts) {
			
			count ++;
			if(! QuickFunc.deletePartition(part, this, prog, true)) {
				return false;
			}
			
			updateProg(prog.completeItem());
		}
		
		try {
			Thread.sleep(1000);
		} catch(Exception exx) {}
		
		return true;
	}
	
	/**
	 * Reports the device's support for full-size pool expansion. getVirtualLVExpandableSize and
	 * expandVirtualLV use it to choose between summing all free space and splitting partitions.
	 */
	private static boolean isFWsupportFullSizeExpand(Device dev) {
		return dev.supportDSFullSizeLV();
	}

	/**
	 * Returns -1 for a null pool or when the device lacks self-encrypting drive support. Drive
	 * statuses 0, 1 and 2 from LogicalDriveJobs set the three flags. The result is 2 for any
	 * partial drive, or for 0 mixed with 1; it is 1 for 1 without 0 or 2; and it is 0 otherwise,
	 * including an empty pool. For example, [0, 0, 1] gives 2 and [1, 1] gives 1.
	 */
	public static int getSEDStatus(SAS lv) {
		if (lv == null)
			return -1;

		ArrayList<LogicalDrive> lds = lv.getBelongLds();

		Boolean atLeastOneEnabled = false, atLeastOneDisabled = false,
				atLeastOnePartial = false;
		if (lv.device.support385Q4FW && lv.device.supportSelfEncryptDrive() && lv.device.isSelfEncryptDriveSupport()) {
			int status;
			for (LogicalDrive ld : lds) {
				status = LogicalDriveJobs.getSEDStatus(ld); 
				if (status == 0)
					atLeastOneEnabled = true;
				else if (status == 1)
					atLeastOneDisabled = true;
				else if (status == 2)
					atLeastOnePartial = true;
			}
			
			if ((atLeastOneEnabled && (atLeastOnePartial || atLeastOneDisabled)) ||
				(atLeastOnePartial))
				return 2;
			else if (atLeastOneDisabled)
				return 1;
			else
				return 0;
		}
		else {
			return -1;
		}
	
	}
}
