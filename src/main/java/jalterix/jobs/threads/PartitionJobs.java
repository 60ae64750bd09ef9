/*
 * Runs partition, host LUN map and snapshot jobs against storage devices as a Runnable, and
 * reports each step through updateProg with a JobProgress. run() picks one branch by comparing
 * m_param.getType() with the Keys codes. Short steps call QuickFunc, Device or VirtualVolumeJobs
 * directly. Creating, mapping, deleting and snapshotting go through the public helpers further
 * down, which can also be called on their own. A DS or ESVA device names a partition by its BAT
 * uid, while other devices name it by a logical drive or volume id plus a partition index, and
 * most helpers branch on isDS or isESVA to pick the call.
 */
package jalterix.jobs.threads;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.PartitionParam;
import jalterix.jobs.params.PartitionParam.chlMapObj;
import jalterix.jobs.params.PartitionParam.delMapObj;
import jalterix.jobs.params.ThresholdParam;
import jalterix.snapshot.SnapshotVolInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import tool.Tool;

/**
 * Each instance runs one job chosen by its PartitionParam. The instance is also passed to
 * QuickFunc calls as the observer, so their progress lands on the same JobProgress.
 */
public class PartitionJobs extends MyObservable implements Runnable{
	/**
	 * code() is what run() compares with m_param.getType(), and key() is the JobProgress title
	 * that most branches use. PART_DELETEALLMAP has the same key as PART_DELETEMAP, and
	 * PART_CREATECROUPSNAPSHOT the same as PART_CREATESNAPSHOT, so their titles read alike.
	 */
	public enum Keys{
		PART_CREATE(0,"job_createpart"),
		PART_DELETE(1,"job_deletepart"),
		PART_EXPAND(2,"job_expandpart"),
		PART_RECLAIM(3,"job_reclaimpart"),
		PART_CONFIG(4,"job_configpart"),
		
		PART_CREATEMAP(5,"job_createmappart"),
		PART_DELETEMAP(6,"job_deletemappart"),
		PART_DELETEMAP_ES(7,"job_deletemapspart"),
		PART_DELETEALLMAP(8,"job_deletemappart"),
		PART_CREATESNAPSHOT(9,"job_createsipart"),
		PART_DELETESNAPSHOT(10,"job_deletesipart"),
		PART_DELETESNAPSHOTS(11,"job_deletesispart"),
		PART_SETSIROLLBACK(12,"job_setsirollback"),
		PART_EDITSI(13,"job_editsi"),
		
		PART_UNASSIGNPART(14,"job_unassignpart"),
		
		PART_SETFLUSHINFO(15,"job_setflushinfo"),
		
		PART_DELETEINVMAPS(16,"job_deleteinvmaps"),
		
		PART_CREATEHYBRIDMAP(17,"job_createhybridmappart"),
		PART_CREATEPARTTHENMAP(18,"job_createpartthenmap"),
		PART_CREATECROUPSNAPSHOT(19,"job_createsipart"), 
		
		/**
		 * run() has no branch for this code; its key only replaces the PART_DELETEINVMAPS title
		 * when the device is ESVA.
		 */
		PART_DELETEINVMAPSFORESVA(20,"job_deleteinvmapsForESVA");
		
		final private String m_key;
		final private int m_code;
		private Keys(int code, String key){
			m_code = code;
			m_key = key;
		}
		public String key(){
			return m_key;
		}
		public int code(){
			return m_code;
		}	
	}
	
	/**
	 * Job input. run() reads it, and so do several helpers, even when they also receive a param
	 * argument.
	 */
	PartitionParam m_param;
	/**
	 * Devices passed to VirtualVolumeJobs for the expand and unassign branches. It stays null when
	 * the one-argument constructor is used.
	 */
	ArrayList<Device> devList;
	
	public PartitionJobs(PartitionParam param) {
		m_param = param;
	}
	
	public PartitionJobs(PartitionParam param, ArrayList<Device> devList) {
		m_param = param;
		this.devList = devList;
	}
	
	/**
	 * run() dereferences m_param at once, so an instance made here only fits helpers that take all
	 * their input as arguments, such as createPartition, createESPartition or createSnapshotImage.
	 */
	public PartitionJobs() {
	}

	/**
	 * Each branch builds its own JobProgress and ends with setFinish or setFailed. A type code
	 * that matches no Keys entry makes run() return without any progress update.
	 */
	public void run(){
		// The raised priority holds for this worker thread for the whole job.
		Thread.currentThread().setPriority( Thread.MAX_PRIORITY );		
		if( m_param.getType() == Keys.PART_CREATE.code()){	 
			JobProgress prog = new JobProgress("job_partition_creating", 1);
			this.updateProg(prog.setProg(10));
			try {
				BAT part = null;
				boolean esCreate = false;
				// A DS device creates a new volume in the chosen pool. Other devices split an
				// existing partition through createESPartition.
				if( m_param.getDevice().isDS() ){
					// Pair types 1 and 2 get their own numbers for the single item. Any other
					// value uses 10 and 100.
					if( m_param.getTypeForPair() == 1){
						this.updateProg(prog.initItemCount(1, 10, 25));
					}else if( m_param.getTypeForPair() == 2){
						this.updateProg(prog.initItemCount(1, 30, 50));
					}else{
						this.updateProg(prog.initItemCount(1, 10, 100));						
					}

					// The fourth argument is the minimum size. A thin volume passes 0 when tiering
					// is on and getMinSize() otherwise, and a thick volume passes its full size,
					// so a thick 500 volume gets a minimum of 500. Passing this and prog lets
					// QuickFunc move this job's bar.
					part = QuickFunc.createVVforOnboardLB(m_param.getDevice(), 
									   					  m_param.getLv().getSASUid(), 
									   					  m_param.getPartSize(),
									   					  (m_param.isThinProvision()? (m_param.isTierEnabled())? 0: m_param.getMinSize() : m_param.getPartSize()),
									   					  m_param.getInitialize(),
									   					  m_param.getPartName(),
									   					  m_param.isTierEnabled(), 
									   					  m_param.getOptRatio(),
									   					  m_param.isAutoRatioEnabled(),
									   					  false,
									   					  false,
									   					  this,
								                          prog,
								                          true);
					
					// Thresholds supplied by the caller are written one by one to the new volume's
					// pool. Otherwise a default threshold is only added when the device supports
					// thin provisioning, the volume is thin and the pool has no threshold yet.
					if( m_param.getNeedSetDefaultThres() ){
						ArrayList<ThresholdParam> thresParams = m_param.getThresParams();
						SAS sas =  part.getOwnSAS();
						for(int i = 0 ; i < thresParams.size() ; i++){
							QuickFunc.setSASThreshold(sas,thresParams.get(i).getThresholdOperationType(),thresParams.get(i).getRowIdx(),
													  thresParams.get(i).getpercent(),thresParams.get(i).getPolicyCode());
						}
								
					}else{
						SAS sas =  part.getOwnSAS();
						boolean isThinProvision =  part.isThinProvision();
						if( m_param.getDevice().isThinProvisionSupport() && isThinProvision && (sas.getThreshold() == null || sas.getThresholdCount() == 0 )){
							QuickFunc.createDefaultThreshold(sas);				
						}						
					}
					this.updateProg(prog.completeItem());
					// Pair type 1 records the new BAT on its pool as pairSrcBAT, and type 2 as
					// pairTarBAT.
					if( m_param.getTypeForPair() == 1){
						part.getOwnSAS().pairSrcBAT = part;
					}else if( m_param.getTypeForPair() == 2){
						part.getOwnSAS().pairTarBAT = part;
					}
				}else{
					esCreate = createESPartition(m_param.getDevice(), 
												 m_param.getLDLVid(), 
												 (int) m_param.getESPartIndex(),
												 m_param.getPartSize(),
												 m_param.getPartName(), prog, true);
				}
							
				// A DS create yields a BAT and a non-DS create yields true. The job only fails
				// when neither happened.
				if( part == null && !esCreate){
					this.updateProg(prog.setFailed());
				}else{
					// Most branches pause for a second before finishing, and an interrupt during
					// the pause is ignored.
					try { Thread.sleep(1000); } catch (Exception e) {}
					this.updateProg(prog.setFinish("job_partition_create_finish"));
				}
			}catch(DSCmdException e){
				String msg = "";
				int status = e.status;
				// Each DSCmdException status from 1 to 7 picks a message key. Statuses 2 and 4
				// share the create-failure text, and status 3 uses the generic failure.
				switch (status) {
				case 1: this.updateProg(prog.setFailed("message_operationIsInProgress")); break;
				case 2: this.updateProg(prog.setFailed("quickSetup_summary_msg_createPartitionFail")); break;
				case 3: this.updateProg(prog.setFailed()); break;
				case 4: this.updateProg(prog.setFailed("quickSetup_summary_msg_createPartitionFail")); break;
				case 5: this.updateProg(prog.setFailed("createVV_msg_purgePolicyFailed")); break;
				case 6: this.updateProg(prog.setFailed("createPartition_msg_setMinSizeFail")); break;
				case 7: this.updateProg(prog.setFailed("createPartition_msg_setDescFail")); break;
				}
			}catch (Exception e){
				this.updateProg(prog.setFailed());
			}  	
		}else if( m_param.getType() == Keys.PART_DELETE.code() ){
			// One item on the bar, later completed by completeItem when the delete succeeds.
			JobProgress prog = new JobProgress(Keys.PART_DELETE.key(), 1);
			this.updateProg(prog.initItemCount(1, 1, 100));	
			// On a DS device QuickFunc.deletePartition removes the volume. If that returns false,
			// the DS device falls through to the final else and the job fails.
			if (m_param.getDevice().isDS() && QuickFunc.deletePartition(m_param.getPart(), this, prog, true)){
				this.updateProg(prog.completeItem());
				try { Thread.sleep(1000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());		
			}else if( !m_param.getDevice().isDS() && !m_param.getDevice().isESVA()){
				// Non-DS, non-ESVA devices merge the partition into a neighbour with
				// deleteESPartition. An ESVA device skips both branches and reaches the failure at
				// the end.
				if( deleteESPartition(m_param.getDevice(), 
									     m_param.getLDLVid(), 
									     (int) m_param.getESPartIndex() )){
					this.updateProg(prog.completeItem());
					try { Thread.sleep(1000); } catch (Exception e) {}
					this.updateProg(prog.setFinish());		
				}else{
					this.updateProg(prog.setFailed());		
				}				
			}else{
				this.updateProg(prog.setFailed());		
			}
		}else if( m_param.getType() == Keys.PART_EXPAND.code() ){
			JobProgress prog = new JobProgress(Keys.PART_EXPAND.key(), 1);	
			this.updateProg(prog.setProg(10));  
			// Uses the device list given to the two-argument constructor.
			VirtualVolumeJobs vvJobs = new VirtualVolumeJobs(devList);
			try{
				// A JobException keeps its own message. Any other exception reports the set-size
				// failure key.
				vvJobs.expandVV(m_param.getPart(), m_param.getExpandSize(), m_param.isTierEnabled(), false);
				this.updateProg(prog.setProg(100));  
				try { Thread.sleep(1000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());			
			}catch(JobException ex){
				this.updateProg(prog.setFailed(ex));;
			}catch(Exception ex){
				this.updateProg(prog.setFailed("expandPartition_msg_setSizeFail")); 
			}
		}else if( m_param.getType() == Keys.PART_RECLAIM.code() ){
			JobProgress prog = new JobProgress("job_reclaimPart", 1);	
			this.updateProg(prog.setProg(10));  
			try{
				// Reclaim builds a one-device list from the partition's own device instead of
				// using devList.
				ArrayList<Device> devList = new ArrayList <Device>();
				devList.add(((BAT)m_param.getPart()).device);
				VirtualVolumeJobs vvJobs = new VirtualVolumeJobs(devList);
				// The stop, start and priority values come straight from the param. A
				// DSCmdException reports its errKey.
				vvJobs.reclaimVV(m_param.getPart(), m_param.isStop(), m_param.isStart(), m_param.getPriority());
				this.updateProg(prog.setProg(100));
				try { Thread.sleep(2000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());			
			}catch(DSCmdException ex){
				this.updateProg(prog.setFailed(ex.errKey));
			}catch(Exception ex){
				this.updateProg(prog.setFailed("reclaimVV_msg_reclaimError")); 
			}
		}else if( m_param.getType() == Keys.PART_CONFIG.code()) {
			JobProgress prog = new JobProgress(Keys.PART_CONFIG.key(), 1);	
			this.updateProg(prog.setProg(10));  
			if( m_param.getDevice().isDS() ){
				try{
					// configPart returns false for plain failures and throws a JobException for
					// rule violations, whose key is shown. The return after that report ends
					// run().
					if( configPart(m_param.getDevice(), m_param.getPart().getBATUid(), m_param.getPartName(), m_param.getMinSize(), prog)){
						this.updateProg(prog.setProg(100));  
						try { Thread.sleep(1000); } catch (Exception e) {}
						this.updateProg(prog.setFinish());			
					}else{
						this.updateProg(prog.setFailed()); 
					}
	            }catch(JobException ex){
	            	this.updateProg(prog.setFailed(ex.getMsgKey())); 
	            	return;
	            }
			}else{
				try{
					// Non-DS devices only support renaming here: the name is set on the partition
					// at the given LD/LV id and index.
					m_param.getDevice().setPartition(m_param.getLDLVid(), (int)m_param.getESPartIndex(), m_param.getPartName());				
					this.updateProg(prog.setProg(100)); 
					try{
						// Logical drives and volumes are reloaded after the rename. Agent or EI
						// errors from this reload are caught by the outer handlers, which fail the
						// job, while the inner catch only handles an interrupted sleep.
						m_param.getDevice().initAllLogicalDrives();
						m_param.getDevice().initAllLogicalVolumes();		
						Thread.sleep(1000);
					}catch(InterruptedException e){
						this.updateProg(prog.setFailed()); 
						return;
					}
				}catch(AgentException e){
					this.updateProg(prog.setFailed()); 
					e.printStackTrace();
					return;
				}catch(EIException e){
					this.updateProg(prog.setFailed()); 
					e.printStackTrace();
					return;
				}
			
				this.updateProg(prog.setFinish());
			}
		}else if( m_param.getType() == Keys.PART_CREATEHYBRIDMAP.code() ){
			JobProgress prog = null;
			// An ESVA device shows the virtual volume mapping title instead of this class's key.
			if( m_param.getDevice().isESVA() ){
			    prog = new JobProgress(VirtualVolumeJobs.Keys.VV_CREATEMAP.key(), 1);
			}else{
				prog = new JobProgress(Keys.PART_CREATEHYBRIDMAP.key(), 1);
			}
			// createHybridHostLunMapHandler sets the progress values and the final finish or
			// failure itself.
			createHybridHostLunMapHandler(m_param,prog);			
		}else if( m_param.getType() == Keys.PART_CREATEPARTTHENMAP.code() ){
			JobProgress prog = new JobProgress(Keys.PART_CREATEPARTTHENMAP.key(), 1);
			// createPartThenMapHandler creates the partition and then maps it on the same progress
			// object.
			createPartThenMapHandler(m_param,prog);
		}else if( m_param.getType() == Keys.PART_DELETEMAP.code() ){
			JobProgress prog = new JobProgress(Keys.PART_DELETEMAP.key(), 1);
			this.updateProg(prog.setProg(0));  
			deleteHostLunMapHandler(m_param,prog);
		}else if( m_param.getType() == Keys.PART_DELETEMAP_ES.code() ){
			JobProgress prog = new JobProgress(Keys.PART_DELETEMAP_ES.key(), 1);
			// Counted before the loop for the progress step below. For example, 4 maps give 22,
			// 45, 67 and 90.
			int numOfMaps = m_param.getDelMapList().size();
			this.updateProg(prog.setProg(0));  
			boolean isSuccess = true;
			if( m_param.getDevice() != null ){
				try{
					int count = 0;
					ArrayList<delMapObj> sortDelMapObj = m_param.getDelMapList();
					// Entries are deleted from the highest entry index down, because the
					// comparator returns o2 minus o1.
					Collections.sort(sortDelMapObj, new Comparator<delMapObj>() {
					    public int compare(delMapObj o1, delMapObj o2) {
					        return o2.getEntryIndex() - o1.getEntryIndex();
					    }
					});
					for( delMapObj delMap : sortDelMapObj ){
						count++;
						// The first failed delete stops the loop. Host LUNs and alias groups are
						// still reloaded after it.
						if( !QuickFunc.deleteHostLunMapForES(m_param.getDevice(),
															 m_param.getESPartIndex(),
															 delMap.getChlNum(), 
															 delMap.getTargetScsiId(), 
															 delMap.getILun(),
															 delMap.getHLun(),	
															 delMap.getEntryIndex()) ){
							isSuccess = false;
							break;
						}
						this.updateProg(prog.setProg(90*count/numOfMaps));
					}
					m_param.getDevice().initAllHostLuns();
					m_param.getDevice().updateAliasGroupSet();
				}catch( Exception ex ){
					// After an exception isSuccess is cleared, so the code below reports failure.
					isSuccess = false;
					this.updateProg(prog.setFailed());  
				}
			}
			// Progress goes to 100 on both outcomes, and the call after the pause sets finished or
			// failed.
			this.updateProg(prog.setProg(100));  
			try { Thread.sleep(500); } catch (Exception e) {}
			if( isSuccess ){
				this.updateProg(prog.setFinish());
			}else{
				this.updateProg(prog.setFailed());
			}
		}else if( m_param.getType() == Keys.PART_DELETEINVMAPS.code() ){
			String partDelInvmap = Keys.PART_DELETEINVMAPS.key();
			// Same job, but an ESVA device gets its own title key.
			if(m_param.getDevice().isESVA()) {
				partDelInvmap = Keys.PART_DELETEINVMAPSFORESVA.key();
			}
			JobProgress prog = new JobProgress(partDelInvmap, 1);
			this.updateProg(prog.setProg(10));
			// Filters are also deleted in descending entry index order. This comparator compares
			// the indexes instead of subtracting them.
			Collections.sort(m_param.getInvMaps(), new Comparator<filterObject>() {
			    public int compare(filterObject o1, filterObject o2) {
			    	if (o1.getEntryIndex() > o2.getEntryIndex()) {
						return -1;
					} else if (o1.getEntryIndex() < o2.getEntryIndex()) {
						return 1;
					} else {
						return 0;
					}
			    }
			});
			int numOfMaps = m_param.getInvMaps().size();
			int count = 0;
			// A failed delMe is only logged and the loop moves on, so this job ends with setFinish
			// whatever the deletes returned.
			for( filterObject filter : m_param.getInvMaps()){
				try{
					count++;	
					filter.delMe();
					this.updateProg(prog.setProg(90*count/numOfMaps));
				}catch(AgentException e){
					Tool.printDebugMsg("", e);
				}catch(EIException e){
					Tool.printDebugMsg("", e);
				}	
			}			
			try {
				m_param.getDevice().initAllHostLuns();
			} catch (AgentException e) {
				Tool.printDebugMsg("", e);
			} catch (EIException e) {
				Tool.printDebugMsg("", e);
			}			
			this.updateProg(prog.setProg(100));
			try { Thread.sleep(1000); } catch (InterruptedException e) {}	
			this.updateProg(prog.setFinish());		
		}else if( m_param.getType() == Keys.PART_DELETEALLMAP.code() ){
			JobProgress prog = new JobProgress(Keys.PART_DELETEALLMAP.key(), 1);
			// deleteAllHostLunMaps removes every LUN filter that points at the partition. It
			// returns false only when one of those deletes threw.
			if( deleteAllHostLunMaps(	m_param.getDevice(),
										m_param.getPart(),
										prog)){
				try { Thread.sleep(1000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());		
			}else{
				this.updateProg(prog.setFailed());		
			}
		}else if( m_param.getType() == Keys.PART_CREATESNAPSHOT.code() ){
			JobProgress prog = new JobProgress(Keys.PART_CREATESNAPSHOT.key(), 1);	
			this.updateProg(prog.setProg(10));  
			try{
				// A one-element list lets the multi-volume createSnapshotImage handle a single
				// partition.
				ArrayList <BAT> batList = new ArrayList<BAT>();
				batList.add(m_param.getPart());
				// Requested thresholds go onto the partition's pool before the snapshot, since
				// createSnapshotImage only adds a default threshold to the snapshot BAS when it
				// finds none on its pool.
				if( m_param.getNeedSetDefaultThres() ){
					ArrayList<ThresholdParam> thresParams = m_param.getThresParams();
					SAS sas =  m_param.getPart().getOwnSAS();
					for(int i = 0 ; i < thresParams.size() ; i++){
						QuickFunc.setSASThreshold(sas,thresParams.get(i).getThresholdOperationType(),thresParams.get(i).getRowIdx(),
												  thresParams.get(i).getpercent(),thresParams.get(i).getPolicyCode());
					}
				}					
				// A null SMP id means this is not a target snapshot. A null id list means the new
				// snapshot ids are not collected.
				createSnapshotImage(m_param.agentListForFlush, m_param.getDevice(), batList, prog, null, null);		
			}catch( JobException e){
				e.printStackTrace();
				this.updateProg(prog.setFailed(e)); 
			}catch( Exception e){
				e.printStackTrace();
				this.updateProg(prog.setFailed("Snapshot_CreateSI_Msg_takeSnapshotFailed")); 
			}
		}else if( m_param.getType() == Keys.PART_DELETESNAPSHOT.code() ){
			JobProgress prog = new JobProgress(Keys.PART_DELETESNAPSHOT.key(), 1);	
			this.updateProg(prog.setProg(10));  
			// The snapshot image is addressed by its BAT uid. On success, pools, BAS objects and
			// BAT objects are reloaded from the device.
			if( QuickFunc.deleteSnapshotImage(m_param.getDevice(), m_param.getSI().getBATUid()) ){
				try{
					m_param.getDevice().initAllSASAndBASAndBAT();	
					this.updateProg(prog.setProg(100));  
					try { Thread.sleep(1000); } catch (Exception e) {}
					this.updateProg(prog.setFinish());		
				}catch(AgentException e){
					e.printStackTrace();
					this.updateProg(prog.setFailed()); 
				}catch(EIException e){
					e.printStackTrace();
					this.updateProg(prog.setFailed()); 
				}
			}else{
				this.updateProg(prog.setFailed()); 
			}
		}else if( m_param.getType() == Keys.PART_DELETESNAPSHOTS.code() ){
			JobProgress prog = new JobProgress(Keys.PART_DELETESNAPSHOTS.key(), 1);	
			if( deleteSnapshotImages(m_param.getDevice(), m_param.getToDelSIs(), prog)){
				this.updateProg(prog.setProg(100));  
				try { Thread.sleep(1000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());		
			}else{
				this.updateProg(prog.setFailed()); 
			}
		}else if( m_param.getType() == Keys.PART_SETSIROLLBACK.code() ){
			JobProgress prog = new JobProgress(Keys.PART_SETSIROLLBACK.key(), 1);	
			this.updateProg(prog.setProg(50));  
			// The result list holds a Boolean success flag at index 0. Index 1 is read as the
			// message key when that flag is false.
			ArrayList ret = QuickFunc.setSnapshotImageRollBack(m_param.getDevice(), m_param.getSI().getBATUid());
			if( (Boolean)ret.get(0) ){
				try{
					// Errors from the sleep or the reload are ignored, and the job still finishes.
					Thread.sleep(1000);
					m_param.getDevice().initAllSASAndBASAndBAT();	
				}catch(Exception e) {}
				this.updateProg(prog.setFinish());		
			}else{
				this.updateProg(prog.setFailed((String)ret.get(1))); 
			}
		}else if( m_param.getType() == Keys.PART_EDITSI.code() ){
			JobProgress prog = new JobProgress(Keys.PART_EDITSI.key(), 1);	
			this.updateProg(prog.setProg(10)); 
			// Name and comment are written in one call, and false from it fails the job.
			if( QuickFunc.setSnapshotImageNameComment(m_param.getDevice(), m_param.getSI().getBATUid(), m_param.getSIName(), m_param.getSIDesc()) ){
				this.updateProg(prog.setProg(100)); 
				try { Thread.sleep(1000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());		
			}else{
				this.updateProg(prog.setFailed()); 
			}
		}else if( m_param.getType() == Keys.PART_UNASSIGNPART.code() ){
			JobProgress prog = new JobProgress(Keys.PART_UNASSIGNPART.key(), 1);	
			this.updateProg(prog.setProg(10));  
			VirtualVolumeJobs vvJobs = new VirtualVolumeJobs(devList);
			try{
				// When unassignVV returns false, the status key it left in prog is reused as the
				// failure message.
				if ( vvJobs.unassignVV( m_param.getPart(), m_param.getFDelSMP(), this, prog) ){
					this.updateProg(prog.setProg(100));
					try { Thread.sleep(2000); } catch (Exception e) {}
					this.updateProg(prog.setFinish());			
				}else{
					this.updateProg(prog.setFailed(prog.getStatusKey()));				
				}				
			}catch(Exception ex){
				this.updateProg(prog.setFailed()); 
			}
		}else if( m_param.getType() == Keys.PART_SETFLUSHINFO.code() ){
			JobProgress prog = new JobProgress(Keys.PART_SETFLUSHINFO.key(), 1);	
			this.updateProg(prog.setProg(50)); 
			
			try{	
				String val = "";
				// The entries are joined with ';' only to measure their length, so {"a","bc"}
				// gives "a;bc", which is 4 characters. More than 1024 characters fails the job
				// before the partition is touched. The array itself, not the joined text, is what
				// gets stored.
				for( int i = 0 ; i < m_param.getFlushSetting().length ; i++){
					val += m_param.getFlushSetting()[i];
					if( i != m_param.getFlushSetting().length-1 ){
						val += ";";
					}
				}
				if( val.length() > 1024){
					this.updateProg(prog.setFailed("flushSetting_exceedlength")); 
					return;
				}
				m_param.getPart().setFlushInformation(m_param.getFlushSetting());
				this.updateProg(prog.setProg(100)); 
				try { Thread.sleep(1000); } catch (Exception e) {}
				this.updateProg(prog.setFinish());		
				
			}catch(Exception e){
				this.updateProg(prog.setFailed()); 
			}
		}else if( m_param.getType() == Keys.PART_CREATECROUPSNAPSHOT.code() ){
			JobProgress prog = new JobProgress(Keys.PART_CREATECROUPSNAPSHOT.key(), 1);	
			this.updateProg(prog.setProg(10));  
			try{
				// Each pool gets the thresholds listed under its SAS id string before the group
				// snapshot. An empty pool list skips this step.
				if(m_param.getSASList().size() > 0){
					for(SAS sas : m_param.getSASList()){
						ArrayList <ThresholdParam> thresParams = m_param.getThresList(sas.getSASIdString());
						for(int i = 0 ; i < thresParams.size() ; i++){
							QuickFunc.setSASThreshold(sas,thresParams.get(i).getThresholdOperationType(),thresParams.get(i).getRowIdx(),
													  thresParams.get(i).getpercent(),thresParams.get(i).getPolicyCode());
						}
					}
					
				}					
				// Volumes from several devices go into one createSnapshotImage call, which creates
				// one event generator per device.
				createSnapshotImage(m_param.agentListForFlush, m_param.getDeviceList(), m_param.getBATList(), prog, null, null);		
			}catch( JobException e){
				e.printStackTrace();
				this.updateProg(prog.setFailed(e)); 
			}catch( Exception e){
				e.printStackTrace();
				this.updateProg(prog.setFailed("Snapshot_CreateSI_Msg_takeSnapshotFailed")); 
			}
		}
	}
	
	/**
	 * Creates a partition as the PART_CREATE branch does, then maps it through
	 * createHybridHostLunMapHandler on the same JobProgress, which reports the mapping's finish or
	 * failure. Pair types 1 and 2 then set progress to 25 or 50 and record the new BAT as the
	 * pool's pair source or target. Any other type sets 100.
	 */
	public void createPartThenMapHandler(PartitionParam param, JobProgress prog){
		this.updateProg(prog.setProg(0));  
		try{
			BAT part = null;
			boolean esCreate = false;
			// The device type comes from param, while sizes, names and pair type come from
			// m_param. From run() both are the same object.
			if( param.getDevice().isDS() ){
				if( m_param.getTypeForPair() == 1){
					this.updateProg(prog.initItemCount(1, 0, 15));
				}else if( m_param.getTypeForPair() == 2){
					this.updateProg(prog.initItemCount(1, 0, 30));
				}else{
					this.updateProg(prog.initItemCount(1, 0, 50));
				}
				
				part = QuickFunc.createVVforOnboardLB(m_param.getDevice(), 
											   		  m_param.getLv().getSASUid(), 
											   		  m_param.getPartSize(),
											   		  (m_param.isThinProvision()? (m_param.isTierEnabled())? 0: m_param.getMinSize() : m_param.getPartSize()),
											   		  m_param.getInitialize(),
											   		  m_param.getPartName(),
											   		  m_param.isTierEnabled(), 
											   		  m_param.getOptRatio(),
											   		  m_param.isAutoRatioEnabled(),
											   		  false,
											   		  false,
											   		  this,
										              prog,
										              true);
				
				if( m_param.getNeedSetDefaultThres() ){
					ArrayList<ThresholdParam> thresParams = m_param.getThresParams();
					SAS sas =  part.getOwnSAS();
					for(int i = 0 ; i < thresParams.size() ; i++){
						QuickFunc.setSASThreshold(sas,thresParams.get(i).getThresholdOperationType(),thresParams.get(i).getRowIdx(),
												  thresParams.get(i).getpercent(),thresParams.get(i).getPolicyCode());
					}
							
				}else{
					SAS sas =  part.getOwnSAS();
					boolean isThinProvision =  part.isThinProvision();
					if( m_param.getDevice().isThinProvisionSupport() && isThinProvision && (sas.getThreshold() == null || sas.getThresholdCount() == 0 )){
						QuickFunc.createDefaultThreshold(sas);				
					}						
				}
				this.updateProg(prog.completeItem());	
			}else{
				// verbose is false, so createESPartition does not move this job's progress.
				esCreate = createESPartition(param.getDevice(), 
											 param.getLDLVid(), 
											 (int) param.getESPartIndex(),
											 param.getPartSize(),
											 param.getPartName(), prog, false);
			}
						
			if( part == null && !esCreate){
				// A create failure ends the job here, and the mapping step is skipped.
				this.updateProg(prog.setFailed("quickSetup_summary_msg_createPartitionFail"));
			}else{
				if( param.getDevice().isDS() ){
					// DS mapping finds the partition by BAT uid, so the new BAT is stored in param
					// first. Non-DS mapping uses the LD/LV id and partition index already held in
					// param.
					param.setPart(part);
				}
				this.createHybridHostLunMapHandler(param, prog);
				// These updates run after createHybridHostLunMapHandler has already set finish or
				// failure on prog.
				if( m_param.getTypeForPair() == 1){
					this.updateProg(prog.setProg(25));
					part.getOwnSAS().pairSrcBAT = part;
				}else if( m_param.getTypeForPair() == 2){
					this.updateProg(prog.setProg(50));
					part.getOwnSAS().pairTarBAT = part;
				}else{
					this.updateProg(prog.setProg(100));	
				}
			}
		}catch(DSCmdException e){
			String msg = "";
			int status = e.status;
			// Same status-to-message mapping as the PART_CREATE branch in run().
			switch (status) {
			case 1: this.updateProg(prog.setFailed("message_operationIsInProgress")); break;
			case 2: this.updateProg(prog.setFailed("quickSetup_summary_msg_createPartitionFail")); break;
			case 3: this.updateProg(prog.setFailed()); break;
			case 4: this.updateProg(prog.setFailed("quickSetup_summary_msg_createPartitionFail")); break;
			case 5: this.updateProg(prog.setFailed("createVV_msg_purgePolicyFailed")); break;
			case 6: this.updateProg(prog.setFailed("createPartition_msg_setMinSizeFail")); break;
			case 7: this.updateProg(prog.setFailed("createPartition_msg_setDescFail")); break;
			}
		}catch(Exception e){
			this.updateProg(prog.setFailed());
		}
	}
	
	/**
	 * Creates host LUN maps for param.getPart() on DS or ESVA devices, or for the partition at
	 * param's LD/LV id and index on other devices. Without default mapping it loops over every
	 * setting in getHybridMapSetting() and every channel in each setting. With default mapping it
	 * makes one map from param's own fields. Afterwards host LUNs and alias groups are reloaded,
	 * then the job is finished or failed with the key of the last JobException.
	 */
	public void createHybridHostLunMapHandler(PartitionParam param, JobProgress prog){
		boolean success = true;
		String mapfailMsg = "";
		// All channel maps are counted first, so progress can scale across every setting together.
		if( !param.getIfDefaultMap() ){
			int numOfChlMaps = 0;
			for( PartitionParam tmpParam : param.getHybridMapSetting()){
				numOfChlMaps += tmpParam.getChlMapList().size();
			}		
			int count = 0;
			// Pair type 2 starts the mapping part of the bar at 30, and every other type at 50.
			if( m_param.getTypeForPair() == 2){
				this.updateProg(prog.setProg(30));
			}else{
				this.updateProg(prog.setProg(50));
			}
			for( PartitionParam tmpParam : param.getHybridMapSetting()){			
				for( chlMapObj chlMap : tmpParam.getChlMapList() ){
					count++;
					try{
						// isSupportNewFilter chooses between QuickFunc.createHostLunMap and
						// CreateHostLunMapNewFilter. In both forms, DS or ESVA devices pass the
						// BAT uid and other devices pass the LD/LV id and partition index.
						if( !param.isSupportNewFilter() ){
							if( param.getDevice().isDS() || param.getDevice().isESVA()){
								QuickFunc.createHostLunMap( param.getDevice(),
															param.getPart().getBATUid(),
															param.getIfDefaultMap(),
															tmpParam.getDefaultMapType(),
															tmpParam.getIfFibreExtendedLunMap(),
															tmpParam.getIfISCSIExtendedLunMap(),
															chlMap.getChlNum(),
															chlMap.getScsiId(),
															tmpParam.getILunNum(),
															tmpParam.getWwn(),
															tmpParam.getIqn(),
															tmpParam.getHostAlias(),
															tmpParam.getMapGroupName(),
															tmpParam.getMask(),
															tmpParam.getMapName(),
															tmpParam.getMapType(),
															tmpParam.getMapMode(),
															chlMap.getAssignment(),
															tmpParam.getMapPriority());
							}else{
								// Where the DS or ESVA form takes the map priority, this form
								// takes false and 0.
								QuickFunc.createHostLunMap( param.getDevice(),
															param.getLDLVid(),
															param.getESPartIndex(),
															param.getIfDefaultMap(),
															tmpParam.getDefaultMapType(),
															tmpParam.getIfFibreExtendedLunMap(),
															tmpParam.getIfISCSIExtendedLunMap(),
															chlMap.getChlNum(),
															chlMap.getScsiId(),
															tmpParam.getILunNum(),
															tmpParam.getWwn(),
															tmpParam.getIqn(),
															tmpParam.getHostAlias(),
															tmpParam.getMapGroupName(),
															tmpParam.getMask(),
															tmpParam.getMapName(),
															tmpParam.getMapType(),
															tmpParam.getMapMode(),
															chlMap.getAssignment(),
															false, 0);	
							}				
						}else{
							if( param.getDevice().isDS() || param.getDevice().isESVA()){
								// The default map type here is read from param, not from the
								// per-setting tmpParam that the older call uses.
								QuickFunc.CreateHostLunMapNewFilter( param.getDevice(),
																	 param.getPart().getBATUid(),
																	 param.getIfDefaultMap(),
																	 param.getDefaultMapType(),
																	 chlMap.getChlNum(),
																	 chlMap.getScsiId(),
																	 tmpParam.getILunNum(),
																	 tmpParam.getLunNum(),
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
							}else{
								QuickFunc.CreateHostLunMapNewFilter( param.getDevice(),
																	 param.getLDLVid(),
																	 param.getESPartIndex(),
																	 param.getIfDefaultMap(),
																	 param.getDefaultMapType(),
																	 chlMap.getChlNum(),
																	 chlMap.getScsiId(),
																	 tmpParam.getILunNum(),
																	 tmpParam.getLunNum(),
																	 tmpParam.getIfFibreExtendedLunMap(),
																	 tmpParam.getIfISCSIExtendedLunMap(),
																	 tmpParam.getWwn(),
																	 tmpParam.getIqn(),
																	 tmpParam.getHostAlias(),
																	 tmpParam.getMapName(),
																	 tmpParam.getMapGroupName(),
																	 chlMap.getAssignment(),
																	 tmpParam.getMapBootable(),
																	 false,
																	 tmpParam.getMapPriority());	
							}							
						}

					}catch( JobException ee){
						// The key is kept for the failure report, and break leaves the channel
						// loop of the current setting.
						success = false;
						mapfailMsg = ee.getMsgKey();
						break;
					}
					// The step scales count over all channel maps. With 2 of 4 done, type 1 gives
					// 15 + 5 = 20, type 2 gives 35 + 7 = 42 (7.5 truncated), and other types give
					// 50 + 25 = 75.
					if( m_param.getTypeForPair() == 1){
						this.updateProg(prog.setProg(15+ (int)(((float)count/numOfChlMaps)*10)));	
					}else if( m_param.getTypeForPair() == 2){
						this.updateProg(prog.setProg(35 + (int)(((float)count/numOfChlMaps)*15)));	
					}else{
						this.updateProg(prog.setProg(50 + (int)(((float)count/numOfChlMaps)*50)));			
					}
				}
				
				// A two-second pause follows each setting's channels.
				try { Thread.sleep(2000); } catch (Exception e) {}
			}				
		}else{
			// A single default map starts at 15, 40 or 50 by pair type and moves to 20, 45 or 90
			// after the call.
			if( m_param.getTypeForPair() == 1){
				this.updateProg(prog.setProg(15));
			}else if( m_param.getTypeForPair() == 2){
				this.updateProg(prog.setProg(40));
			}else{
				this.updateProg(prog.setProg(50));			
			}		
			try{
				if( !param.isSupportNewFilter() ){
					if( param.getDevice().isDS() || param.getDevice().isESVA()){
						QuickFunc.createHostLunMap(param.getDevice(),
												   param.getPart().getBATUid(),
												   param.getIfDefaultMap(),
												   param.getDefaultMapType(),
												   param.getIfFibreExtendedLunMap(),
												   param.getIfISCSIExtendedLunMap(),
												   param.getChannelNum(),
												   param.getTargetScsiId(),
												   param.getILunNum(),
												   param.getWwn(),
												   param.getIqn(),
												   param.getHostAlias(),
												   param.getMapGroupName(),
												   param.getMask(),
												   param.getMapName(),
												   param.getMapType(),
												   param.getMapMode(),
												   param.getMapAssign(),
												   param.getMapPriority());
					}else{
						QuickFunc.createHostLunMap(param.getDevice(),
												   param.getLDLVid(),
												   param.getESPartIndex(),
												   param.getIfDefaultMap(),
												   param.getDefaultMapType(),
												   param.getIfFibreExtendedLunMap(),
												   param.getIfISCSIExtendedLunMap(),
												   param.getChannelNum(),
												   param.getTargetScsiId(),
												   param.getILunNum(),
												   param.getWwn(),
												   param.getIqn(),
												   param.getHostAlias(),
												   param.getMapGroupName(),
												   param.getMask(),
												   param.getMapName(),
												   param.getMapType(),
												   param.getMapMode(),
												   param.getMapAssign(),
												   false, param.getMapPriority());	
					}
						
				}else{
					if( param.getDevice().isDS() || param.getDevice().isESVA()){
						QuickFunc.CreateHostLunMapNewFilter( param.getDevice(),
															 param.getPart().getBATUid(),
															 param.getIfDefaultMap(),
															 param.getDefaultMapType(),
															 param.getChannelNum(),
															 param.getTargetScsiId(),
															 param.getILunNum(),
															 param.getLunNum(),
															 param.getIfFibreExtendedLunMap(),
															 param.getIfISCSIExtendedLunMap(),
															 param.getWwn(),
															 param.getIqn(),
															 param.getHostAlias(),
															 param.getMapName(),
															 param.getMapGroupName(),
															 param.getMapAssign(),
															 param.getMapBootable(),
															 param.getMapPriority());	
					}else{
						QuickFunc.CreateHostLunMapNewFilter( param.getDevice(),
															 param.getLDLVid(),
															 param.getESPartIndex(),
															 param.getIfDefaultMap(),
															 param.getDefaultMapType(),
															 param.getChannelNum(),
															 param.getTargetScsiId(),
															 param.getILunNum(),
															 param.getLunNum(),
															 param.getIfFibreExtendedLunMap(),
															 param.getIfISCSIExtendedLunMap(),
															 param.getWwn(),
															 param.getIqn(),
															 param.getHostAlias(),
															 param.getMapName(),
															 param.getMapGroupName(),
															 param.getMapAssign(),															 
															 param.getMapBootable(),
															 false,
															 param.getMapPriority());	
					}					
				}
			}catch( JobException ee){
				success = false;
				mapfailMsg = ee.getMsgKey();
			}
			// The end value is set whether or not the map call threw.
			if( m_param.getTypeForPair() == 1){
				this.updateProg(prog.setProg(20));
			}else if( m_param.getTypeForPair() == 2){
				this.updateProg(prog.setProg(45));				
			}else{
				this.updateProg(prog.setProg(90));
			}
		}
		// Reload errors are only logged, so they do not change the outcome.
		try {
			m_param.getDevice().initAllHostLuns();
			m_param.getDevice().updateAliasGroupSet();
		} catch (AgentException e1) {
			Tool.printDebugMsg("", e1);
		} catch (EIException e1) {
			Tool.printDebugMsg("", e1);
		}	
		// Pair types 1 and 2 leave progress below 100; only the other types set 100 here.
		if( m_param.getTypeForPair() == 1 || m_param.getTypeForPair() == 2){
			;
		}else{
			this.updateProg(prog.setProg(100));
		}
		try { Thread.sleep(2000); } catch (Exception e) {}
		// success is false only when a map call threw a JobException, and mapfailMsg then holds
		// its key.
		if( success ){
			this.updateProg(prog.setFinish());
		}else{
			this.updateProg(prog.setFailed(mapfailMsg));
		}			
	}
	
	/**
	 * Deletes the maps in m_param's delete list, highest entry index first, and stops at the first
	 * failure. Host LUNs and alias groups are reloaded either way and progress ends at 100. The
	 * job finishes only if every delete succeeded, and earlier deletes stay in place after a
	 * failure.
	 */
	public void deleteHostLunMapHandler(PartitionParam param, JobProgress prog){
		int numOfDelMaps = param.getDelMapList().size();
		int count = 0;
		boolean success = true; 
		ArrayList<delMapObj> sortDelMapObj = m_param.getDelMapList();
		Collections.sort(sortDelMapObj, new Comparator<delMapObj>() {
		    public int compare(delMapObj o1, delMapObj o2) {
		    	return o2.getEntryIndex()- o1.getEntryIndex();
		    }
		});
		for( delMapObj delMap : sortDelMapObj ){
			count++;
			if( !QuickFunc.deleteHostLunMap(param.getDevice(), 
											delMap.getBATVVorSI(),
											delMap.getChlNum(), 
											delMap.getTargetScsiId(), 
											delMap.getILun(),
											delMap.getHLun(),
											delMap.getEntryIndex())){
				success = false;
				break;
			}
			// Float division, scaled to 90. For example, 3 maps give 30, 60 and 90.
			this.updateProg(prog.setProg((int)((float)count/numOfDelMaps*90)));
		}
		try {
			param.getDevice().initAllHostLuns();
			param.getDevice().updateAliasGroupSet();
		} catch (AgentException e1) {
			Tool.printDebugMsg("", e1);
		} catch (EIException e1) {
			Tool.printDebugMsg("", e1);
		}	
		this.updateProg(prog.setProg(100));
		try { Thread.sleep(2000); } catch (Exception e) {}
		if( success ){
			this.updateProg(prog.setFinish());
		}else{
			this.updateProg(prog.setFailed());
		}	
	}	
	
	/**
	 * Deletes every LUN filter on the device whose snapshot LV id equals the partition's BAT uid,
	 * and returns true when all deletes worked. Progress rises to 90 over the deletes and reaches
	 * 100 after the reload. With no matching filters it goes straight to the reload.
	 */
	public boolean deleteAllHostLunMaps(Device dev, BAT part, JobProgress prog){
		ArrayList<filterObject> lunFilters = (ArrayList<filterObject>)dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		ArrayList<filterObject> toDelFilters = new ArrayList<filterObject>();
		for( filterObject lunFilter : lunFilters ){
			if( lunFilter.getSnapshotLVolId() == part.getBATUid() ){
				toDelFilters.add(lunFilter);	
			}
		}	
		int numOfToDelMaps = toDelFilters.size();

		int cnt = 0;
		for( filterObject lfo : toDelFilters ){
			cnt++;
			try{
				lfo.delMe();
				this.updateProg(prog.setProg( (int)((float)cnt/numOfToDelMaps*90)));
			}catch(Exception e){
				// The first failure returns false at once. Earlier deletes stay done and the
				// reload is skipped.
				return false; 
			}
		}
		try {
			dev.initAllHostLuns();
			dev.updateAliasGroupSet();
		} catch (AgentException e1) {
			Tool.printDebugMsg("", e1);
		} catch (EIException e1) {
			Tool.printDebugMsg("", e1);
		}			
		this.updateProg(prog.setProg(100));
		return true;
	}
	
	/**
	 * Splits partition partIndex of an LD or LV into a new partition of addPartSize followed by
	 * the remainder, then names both. The new layout is built from a clone of the current list of
	 * (offset, size) vectors. It returns false only when the LD/LV is not found or writing the
	 * layout throws. Naming errors are printed and ignored. verbose controls whether progress
	 * moves through 20, 40, 80 and 100.
	 */
	public boolean createESPartition(Device dev, Long ldlvid, int partIndex, long addPartSize, String name, JobProgress prog, boolean verbose){
		Object ldlvObj= QuickFunc.checkLDLVObj(dev,ldlvid);  
		ArrayList esLDLVParts =new ArrayList();
		String tempName ="";	
		if (ldlvObj == null) {
			return false;
		}
		
		if( ldlvObj instanceof LogicalVolume ){
			esLDLVParts = (ArrayList)((LogicalVolume)ldlvObj).getPartitionList().clone();
			tempName = ((LogicalVolume)ldlvObj).getPartitionName(partIndex);
		}else{
			esLDLVParts = (ArrayList)((LogicalDrive)ldlvObj).getPartitionList().clone();
			tempName = ((LogicalDrive)ldlvObj).getPartitionName(partIndex);
		}
		
		// When partIndex is at or past the partition count no split is made, but the naming below
		// still runs and true is returned.
		if(esLDLVParts.size() > partIndex){
			if (verbose) {
				this.updateProg(prog.setProg(20));
			}
			ArrayList temp = new ArrayList();
			for(int i=0;i<esLDLVParts.size();i++){
				// Element 1 of each partition vector is its size. Only sizes are kept, and offsets
				// are rebuilt below.
				Long size = (Long)((Vector)esLDLVParts.get(i)).get(1);
				temp.add(size);
			}			
			
			if (verbose) {
				this.updateProg(prog.setProg(40));
			}

			// With sizes [100, 400], partIndex 1 and addPartSize 150, newSize is 250. The add
			// gives [100, 150, 400], the remove gives [100, 150], and the final add gives [100,
			// 150, 250].
			Long newSize = (Long) temp.get(partIndex) - addPartSize;
			temp.add(partIndex, new Long(addPartSize));
			temp.remove(partIndex + 1);
			temp.add(partIndex + 1, new Long(newSize));

			// Offsets accumulate from 0, so [100, 150, 250] becomes (0,100), (100,150), (250,250).
			// This is the same layout setParitionFormat builds.
			long base = 0;
			int p = 0;
			ArrayList partData = new ArrayList();
			Vector vec = null;
			for (Iterator i = temp.iterator(); i.hasNext();){
				vec = new Vector();
				Long s = (Long) i.next();						
				vec.add(new Long(base));
				vec.add(s);	
				base +=s;				
				partData.add(vec);
			}
			
			if (verbose) {
				this.updateProg(prog.setProg(80));
			}

			try {
				if( ldlvObj instanceof LogicalVolume ){
					((LogicalVolume)ldlvObj).setPartition(partData);					
				}else{
					((LogicalDrive)ldlvObj).setPartition(partData);
				}
			} catch (AgentException e) {
				e.printStackTrace();
				return false;
			} catch (EIException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// The remainder, now at partIndex+1, takes the old name of the split partition. Then the
		// new partition at partIndex gets the requested name.
		try {
			dev.setPartition(ldlvid.longValue(),
							 partIndex+1,
							 tempName);
			
		} catch (AgentException e1) {
			e1.printStackTrace();
		} catch (EIException e2) {
			e2.printStackTrace();
		}
		
		try {
			dev.setPartition( ldlvid.longValue(), 
							  partIndex, 
							  name);
		} catch (AgentException e3) {
			e3.printStackTrace();
		} catch (EIException e4) {
			e4.printStackTrace();
		}
		
	    if (verbose) {
	        this.updateProg(prog.setProg(100));
		}
		
	    return true;
	}
	
	/**
	 * Removes partition partIndex by merging its space into the partition before it. Deleting
	 * partition 0 instead merges partition 1 into 0 and keeps partition 1's name on the result. It
	 * returns false when the LD/LV is missing or the new layout cannot be written. With one
	 * partition nothing changes and true is returned.
	 */
	public boolean deleteESPartition(Device dev, Long ldlvid, int partIndex){
		Object ldlvObj = QuickFunc.checkLDLVObj(dev,ldlvid);
		if (ldlvObj == null) {
			return false;
		}
		
		String tempName = null;
		ArrayList esLDLVParts =new ArrayList();

		if( ldlvObj instanceof LogicalVolume ){
			esLDLVParts = (ArrayList)((LogicalVolume)ldlvObj).getPartitionList().clone();
		}else{
			esLDLVParts = (ArrayList)((LogicalDrive)ldlvObj).getPartitionList().clone();
		}
			
		if(esLDLVParts.size() > 1){
			if(partIndex == 0){
				partIndex = 1;
				if( ldlvObj instanceof LogicalVolume ){
					tempName = ((LogicalVolume)ldlvObj).getPartitionName(partIndex);
				}else{
					tempName = ((LogicalDrive)ldlvObj).getPartitionName(partIndex);
				}
			}
			
			ArrayList temp = new ArrayList();
			for(int i=0;i<esLDLVParts.size();i++){
				Long size = (Long)((Vector)esLDLVParts.get(i)).get(1);
				temp.add(size);
			}
			
			// With sizes [100, 150, 250] and partIndex 1, newSize is 250. The remove gives [100,
			// 250], the add gives [250, 100, 250], and the last remove gives [250, 250].
			Long newSize = (Long) temp.get(partIndex) + (Long) temp.get(partIndex - 1);
			temp.remove(partIndex);
			temp.add(partIndex - 1, new Long(newSize));
			temp.remove(partIndex);
			

			ArrayList partData = setParitionFormat(temp);
			
			try {
				if( ldlvObj instanceof LogicalVolume ){
					((LogicalVolume)ldlvObj).setPartition(partData);					
				}else{
					((LogicalDrive)ldlvObj).setPartition(partData);
				}
			} catch (AgentException e) {
				e.printStackTrace();
				return false;
			} catch (EIException e) {
				e.printStackTrace();
				return false;
			}
		}	
	
		// tempName is only set when partition 0 was asked for. partIndex is then 1, so index 0
		// gets the kept name.
		if(tempName != null){
			try {
				dev.setPartition( ldlvid.longValue(), 
								  partIndex-1, 
								  tempName);
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Turns a list of Long sizes into consecutive (offset, size) vectors, the form handed to
	 * setPartition. For example, [250, 250] gives [(0, 250), (250, 250)].
	 */
	public ArrayList setParitionFormat(ArrayList temp){
		long base = 0;
		int p = 0;
		ArrayList partData = new ArrayList();
		Vector vec = null;
		for (Iterator i = temp.iterator(); i.hasNext();){
			vec = new Vector();
			Long s = (Long) i.next();						
			vec.add(new Long(base));
			vec.add(s);	
			base +=s;				
			partData.add(vec);
		}
		
		return partData;
	}
	
	/**
	 * Creates a BAS in pool and waits for it, then sets pre-allocation and the pool attribute and
	 * checks that the BAS can hold vvSize. Next it rounds the size to whole data blocks, creates
	 * and activates the BAT, and applies the minimum size, an optional default threshold and the
	 * description. It returns null when no BAS could be made or the space check fails. Later
	 * errors are mostly printed, and the created BAT, or null, is returned.
	 */
	public BAT createPartition(Device device, SAS pool, long vvSize, long minSize, String vvName, String vvDescription, boolean initialized, JobProgress prog, boolean verbose, boolean defThreshold) throws AgentException, EIException{		
		BAS bas[] = new BAS[2];
		BAT vv[] = new BAT[2];
		long setActBATID = -1;
		int purgeId = 0;
		
		for (int i=0; i<1; i++){
            try{
            	// The BAS is created with the device's maximum BAT count per BAS. The loop below
            	// re-reads it every second until its create/delete state is non-zero.
            	bas[i] = device.createAndGetBAS(pool.getSASUid(), 0, 0, 9, device.getMaxBATPerBAS());
        		if (verbose) {
        			this.updateProg(prog.setProg(20));
        		}

        		while (true){
        			if (bas[i].getCreateDeletState() != 0){
        				break;
        			}else{
        				Thread.sleep(1000);
        				device.updateBAS(bas[i], false);
        			}
        		}
        		
                if (verbose) {
                	this.updateProg(prog.setProg(30));
                }
                           		

                // A pre-allocation failure is only logged, and creation goes on.
                try{
            		bas[i].setPreallocate(initialized);
            	}catch( Exception ex){
            		Tool.printDebugMsg("bas "+bas[i].getBASIdString()+" set pre-alloc failed ",ex);
            	}
            	
                if (i == 0){
                	bas[i].setAttribute(dataServiceCode.virtualObjAttribute[4], pool.getSASIdString());
                } else if (i == 1){
                	bas[i].setAttribute(dataServiceCode.virtualObjAttribute[23], vv[0].getBATIdString());
                }
                
                if (verbose) {
                	this.updateProg(prog.setProg(50));
                }
            }catch(Exception ee){
            	Tool.printDebugMsg("createVV ", ee);
            	if ( ee instanceof EIException && ((EIException)ee).status == 1){
            		//operation is in progress;
            	}else if(bas[i] == null){
        			return null;
            	}
            }
            if (i==0){
            	//try to check if there's enough space
            	try{
            		// If the largest BAT this BAS can hold is smaller than vvSize, an empty BAS is
            		// deleted again and null is returned. The delete is retried every 250 ms while
            		// the device reports status 1.
            		long maxSize = device.getBATMaxSize(bas[i].getBASUid(), 0);
            		if (maxSize < vvSize){
                        boolean reTry;
						if (bas[i].getBelongBAT().size() == 0) {
                            do {
                                reTry = false;
                                try {
                                    bas[i].delMe();
                                } catch (EIException ei) {
                                    ei.printStackTrace();
                                    if (ei.status == 1) {
                                        //operation is in progress
                                        reTry = true;
                                        Thread.sleep(250);
                                    } else {
                                        throw ei;
                                    }
                                }
                            } while (reTry);
                        }
                		return null;
                	}
            	}catch(Exception ex){
            		
            	}            	
            }
            
            if (verbose) {
            	this.updateProg(prog.setProg(60));
            }
            
            try {
            	if (i == 0){           		
            		// Rounds up to whole DAS units. With vvSize 10 and dassize 4096, 10240 / 4096
            		// is 2 with remainder 2048, so val is 3. With a data block size of 2^22, 3 *
            		// 2^22 >> 20 gives 12.
            		long dassize = bas[0].getOwnSAS().getDASsize();
            		long mod = (vvSize*1024)%dassize;
            		long val = (vvSize*1024)/dassize + ((mod > 0)? 1: 0);
            		long tempVVSize = (val*bas[0].getDataBlockSize()) >> 20;

            		// When the minimum equalled the requested size, it follows the rounded size so
            		// the two stay equal.
            		if( vvSize == minSize){
            			minSize = tempVVSize;
            		}
            		vvSize = tempVVSize;         		
            		vv[i] = device.createAndGetBAT(bas[i].getBASUid(), 0, vvSize,vvName);
            	} else if (i == 1){ 
            		vv[i] = device.createAndGetBAT(bas[i].getBASUid(), 0, device.getVVContainerReqSize(vv[0]), "");
            	}
            	
            	if (verbose) {
                	this.updateProg(prog.setProg(70));
                }
            	
            	// Polls every 250 ms until the BAT is no longer creating. It then activates the
            	// BAS with purge id 0 and tags the BAT with the pool id and a partition index one
            	// above the pool's current maximum, so a maximum of 3 gives 4.
            	while (true){
            		if (!vv[i].isCreatingOrDeleting()){
            			if (verbose) {
            				this.updateProg(prog.setProg(80));
						}
            			setActBATID = device.setBASActive(bas[i].getSASUid(), bas[i].getBASUid(), 0, purgeId);
		            	if (i == 0){
		            		vv[i].setAttribute(dataServiceCode.virtualObjAttribute[6], pool.getSASIdString());
		            		vv[i].setAttribute( dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(), String.valueOf(pool.getCurrentMaxPartitionAttribute()+1));
		            	}
		            	break;
            		}else{
            			try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}
    					device.updateBAT(vv[i], false);
            		}
            	}
            }catch(Exception e){
            	
            }
        }
		if (verbose) {
			this.updateProg(prog.setProg(85));
		}
            
        if (vv[0] != null){
        	// Runs only when a BAT was created, using the pool's own device.
        	QuickFunc.createSSOfSI(pool.device, pool, vv[0]);
		}

		//Min size
		try {
            // A failed minimum-size write is printed and does not stop the method. The same holds
            // for the comment below.
            bas[0].setMinVirtualVolumeSize(minSize, vv[0]);
		} catch (Exception ex) {
			setActBATID = -1;
			ex.printStackTrace();
		}

        // defThreshold adds a default threshold only for a thin BAT on a device with thin
        // provisioning when the pool has none.
        if (defThreshold && vv[0] != null) {
			// Check threshold
			boolean isThinProvision = vv[0].isThinProvision();
			if (device.isThinProvisionSupport() && isThinProvision && (pool.getThreshold() == null || pool.getThresholdCount() == 0)){
				QuickFunc.createDefaultThreshold(pool);
			}
		}
	    
        if (verbose) {
        	this.updateProg(prog.setProg(90));
		}
        
        if (vv[0] != null){
        	try{
        		vv[0].setComment(vvDescription);
        	} catch (Exception ex) {
        		setActBATID = -1;
        		ex.printStackTrace();
        	}
        }  

		if (verbose) {
			this.updateProg(prog.setProg(100));
		}

		// The one-second pause runs whatever the outcome.
		try { Thread.sleep(1000);} catch (Exception e) {}
		
		return vv[0];	
	}
	
	/**
	 * Same as the full form with defThreshold set to true.
	 */
	public BAT createPartition(Device device, SAS pool, long vvSize, long minSize, String vvName, String vvDescription,
			boolean initialized, JobProgress prog, boolean verbose) throws AgentException, EIException {
		return this.createPartition(device, pool, vvSize, minSize, vvName, vvDescription, initialized, prog, verbose, true);
	}
	
	/**
	 * Changes the minimum allocation and the name of the BAT with id vvID. It returns false when
	 * the BAT is missing, when a basic size rule fails or when an unexpected error occurs. It
	 * throws a JobException with a message key when the new minimum breaks a pool or volume limit.
	 */
	private boolean configPart(Device dev, long vvID, String name, long min, JobProgress prog) throws JobException{
		try{
	        BAT vv = dev.getVirtualVolObject(vvID);
	        if (vv == null)
	            return false;
	        
	        long minOld = 0;
	        if (vv.getOwnBAS() != null){
	        	minOld = vv.getOwnBAS().getRealMinVirtualVolSize();
	        }
	        // A negative min means no change; for example, -1 leaves isChanged false and skips
	        // every check below.
	        boolean isChanged = (min >= 0) ? min != minOld : false;
	        
	        // For example, with minOld 100, min 300 and 150 free in the pool, the 200 increase
	        // exceeds 150 and throws minAllocTooLarge. A min below the used size throws
	        // CanNotShrink, and a min above the volume size throws minAllocLargerThanVV.
	        if( isChanged && min < vv.getVVUsedSize() ){
	        	throw new JobException(1, "configurePartition_CanNotShrink");
	        }
	        
	        if( isChanged && vv.getOwnBAS() != null && (min-minOld)>vv.getOwnSAS().getPoolAvailableSize() ){
	        	throw new JobException(1, "configurePartition_msg_minAllocTooLarge");
	        }
	        if( isChanged && vv.getOwnBAS() != null && min>vv.getVVSize() ){
	        	throw new JobException(1, "configurePartition_msg_minAllocLargerThanVV");
	        }
	        
			this.updateProg(prog.setProg(60)); 
	        
	        // When min is not -1, a min above getSize() or any min on a pre-allocated volume
	        // returns false without an exception, even if min equals the current minimum.
	        if (min != -1 && min > vv.getSize())
	            return false;
	
	        if (min != -1 && vv.isPreallocate())
	            return false;
	        
	        //Min size
	        if (isChanged && min != -1 && min >= 0 )
	            vv.getOwnBAS().setMinVirtualVolumeSize(min, vv);
	        
	        // An empty name keeps the current name.
	        if (!name.equalsIgnoreCase(""))
	            vv.setName(name);
			
			this.updateProg(prog.setProg(100)); 
	        return true;
		}catch(JobException e){
			// A JobException is rethrown as a new one with the same op code and key. Any other
			// exception returns false.
			throw new JobException(e.getOpCode(),e.getMsgKey());
		}catch(Exception e){
			return false;
		}
    }
	
	/**
	 * Deletes the images one at a time and stops at the first failure. Images already removed stay
	 * deleted, and run() then marks the job failed.
	 */
	private boolean deleteSnapshotImages(Device dev, ArrayList<BAT> toDelSIs, JobProgress prog){
		int numOfSIs = toDelSIs.size();		
		// The start value depends on the count: under 10 images starts at 10, up to 100 starts at
		// 1, and more starts at 0.
		if(numOfSIs < 10){
			this.updateProg(prog.setProg( 10 ));
		}else if ( numOfSIs <= 100 ){
			this.updateProg(prog.setProg( 1 ));
		}else{
			this.updateProg(prog.setProg( 0 ));
		}
		
		int count = 0;
		for( BAT si : toDelSIs ){
			count++;
			if( !QuickFunc.deleteSnapshotImage(dev, si.getBATUid()) ){
				return false; 
			}
			// Integer step. For example, 4 images give 25, 50, 75 and 100.
			this.updateProg(prog.setProg(100*count/numOfSIs));
		}
		return true;
	}
	
    /**
     * Single-device form that also names the new image. After the snapshot, the first id collected
     * in newSIId gets newSIName and newSIDescription when they are not null. newSIId must not be
     * null here, since its size is read.
     */
    public void createSnapshotImage(Map agentListForFlush,  
    							     Device device, 
    								 ArrayList batList, 
    								 JobProgress progress,
    								 String smpIdStr,
    								 ArrayList<Long> 
    								 newSIId, 
    								 String newSIName, 
    								 String newSIDescription ) 
    throws JobException, EIException, AgentException, Exception{
        ArrayList<Device> devList = new ArrayList<Device>();
        devList.add(device);
        createSnapshotImage(agentListForFlush, devList, batList, progress, smpIdStr, newSIId, newSIName, newSIDescription); 
        // Only the first new snapshot id is renamed. If no id came back (a VSS host takes the
        // image), id 0 is looked up instead and nothing is renamed when it is not there.
        long setActBATID = (newSIId.size()>0)? newSIId.get(0) : 0;
        BAT siObj = device.getBATObject(setActBATID);
        if(siObj!=null && newSIName!=null)
        	siObj.setName(newSIName);
        if(siObj!=null && newSIDescription!=null)
        	siObj.setComment(newSIDescription);
    }
    
    /**
     * Single-device form with an empty name and description. newSIId may be null, in which case no
     * ids are collected.
     */
    public void createSnapshotImage(Map agentListForFlush,  
    								Device device, 
    								ArrayList batList, 
    								JobProgress progress,
    								String smpIdStr,
    								ArrayList<Long> newSIId ) throws JobException{
        ArrayList<Device> devList = new ArrayList<Device>();
        devList.add(device);
        createSnapshotImage(agentListForFlush, devList, batList, progress, smpIdStr, newSIId, "", ""); 
    }
    
    /**
     * Multi-device form with an empty name and description.
     */
    public void createSnapshotImage(Map agentListForFlush,  
    								ArrayList<Device> deviceList, 
    								ArrayList batList, 
    								JobProgress progress,
    								String smpIdStr,
    								ArrayList<Long> newSIId ) throws JobException{
        createSnapshotImage(agentListForFlush, deviceList, batList, progress, smpIdStr, newSIId, "", ""); 
    }
    
    /**
     * Takes one snapshot image per BAT in batList. First it checks or prepares each volume's BAS,
     * threshold, purge schedule and target snapshot rules. Then it locks and flushes the volume on
     * the hosts that map it, activates the BAS to take the image, and unlocks on the same hosts.
     * Finally it prepares the next image, closes host agents that are not any volume's device
     * agent and refreshes pool data. A check failure throws JobException before any volume is
     * touched; later failures end in setFailed.
     */
    public void createSnapshotImage(Map agentListForFlush,  
    								ArrayList<Device> deviceList, 
    								ArrayList batList, 
    								JobProgress progress,
    								String smpIdStr,
    								ArrayList<Long> newSIId, 
    								String newSIName, 
    								String newSIDescription) 
    throws JobException{

    	// A non-null SMP id marks a target snapshot. Existing target snapshots are removed first,
    	// and the new image is named and tagged with that id.
    	boolean targetSnapshot = (smpIdStr != null) ? true : false;
		
		// One event generator per device, keyed by deviceID as a string, so each event goes to the
		// device that owns the BAS.
		HashMap<String, EventGenerater> evtGenMap = new HashMap<String, EventGenerater>();
		for (Device device: deviceList) {			
			EventGenerater evt = new EventGenerater(device);
			evtGenMap.put(String.valueOf(device.deviceID), evt);
		}
		
		Tool.printDebugMsg("vvList "+batList);
		// Index 1 of the result is the host agent list. Index 2 maps a host IP to the BAT uids
		// mapped on that host.
		Vector vec = QuickFunc.getAllHostFromList(agentListForFlush, batList);
		ArrayList<Agent> hostList = (ArrayList<Agent>) vec.get(1);
		HashMap<String, ArrayList<Long>> mapped = (HashMap<String, ArrayList<Long>>) vec.get(2);
		Agent inband = null;
		if (hostList.size() == 1){
			inband = ((Agent)hostList.get(0));
		}
		Tool.printDebugMsg("inband host agent List "+hostList);
 
		// These arrays are indexed like batList, so entry i always belongs to volume i.
		int purgeId[] = new int[batList.size()];

		BAS basForSI[] = new BAS[batList.size()];
		boolean createSI[] = new boolean[batList.size()];
		
		boolean availableSizeNotEnough = false;
		
		for (int i=0; i<batList.size(); i++){ // first check all attributes for all volumes
						
			BAT vv = (BAT)batList.get(i);
			
			BAS bas = null;
			int code = -1;

			// The volume's existing BAS is reused. Only when it has none is a new one created and
			// polled every 250 ms until ready.
			ArrayList belongBASs = vv.getBelongBASForVirtualSnapshot();
			if (belongBASs.size() != 0){
				bas = (BAS)belongBASs.get(0);
			}
			
			Tool.printDebugMsg("bas "+bas);
			long VVUid = vv.getBATUid();
			if (bas == null){
	            try{
	            	// The BAT uid is passed in two parts: the int cast keeps the low 32 bits and
	            	// the shift gives the high 32 bits.
	            	bas = vv.device.createAndGetBAS(vv.getSASUid(), (int)(VVUid&0xffffffff), (int)(VVUid>>32), 9, vv.device.getMaxBATPerBAS());
	            	while (true){
	            		if (bas.getCreateDeletState() != 0){
	            			break;
	            		}else{
	            			Thread.sleep(250);
	            			bas.device.updateBAS(bas, false);
	            		}
	            	}
	            	
	            }catch(Exception ee){
	            	Tool.printDebugMsg("create bas ", ee);
	            	// EI status 1 becomes op code 15 with the in-progress key. Every other error
	            	// becomes op code 1 with the generic failure key.
	            	if ( ee instanceof EIException && ((EIException)ee).status == 1){
	            		throw new JobException(15, "Snapshot_CreateSI_Msg_operationIsInProgress");
	            	}else{
	            		throw new JobException(1, "Snapshot_CreateSI_Msg_takeSnapshotFailed");
	            	}
	            }
			}
			
			//check for threshold of bas
			if (!QuickFunc.isOwnPoolWithThreshold(bas)){
				// A BAS whose own pool has no threshold gets a default one. If that fails, the
				// whole job stops.
				if (!QuickFunc.createDefaultThreshold(bas)){
					throw new JobException(1, "Snapshot_CreateSI_Msg_createThresholdFail");
				}
			}

			// A tiered pool needs the tier attributes completed on the BAS; a failure is only
			// logged.
			if (vv.getOwnSAS() != null && vv.getOwnSAS().getTierGroupCount() > 0 && bas != null){
                if (QuickFunc.completeBASTierAttribute(bas) != 0){
                	Tool.printDebugMsg("basForSI "+ bas.getBASIdString() + ", completeBASTierAttribute fail ");
                }
            }

			// A pool with zero space left does not stop the job. It only adds the pool-space hint
			// to a later failure message.
			if( vv.getOwnSAS() != null &&  vv.getOwnSAS().getPoolAvailableSize() == 0 ){
				availableSizeNotEnough = true;
			}
			
			// Results 5 and 9 from getCodeOfCanDoOp(2) stop the whole job with their own keys, and
			// other codes continue.
			code = bas.getCodeOfCanDoOp(2);
			if (code == 5){
				throw new JobException(1, "Snapshot_CreateSI_Msg_createBATMEFail");
			} else if (code == 9){
				throw new JobException(1, "Snapshot_CreateSI_Msg_createBATSASOffline");
			}
			
            // Without an SMP id, a volume assigned remotely is refused, and so is the target
            // volume of a pair whose SMP is not a completed rollback and has both SMS ends set.
            if (vv.device.supportTargetSnapshot() && !targetSnapshot)
            {
            	// can not take snapshot if target volume of VP.
            	if (vv.device.isVVAssignedRemote(vv.getBATUid())){
            		throw new JobException(1, "Snapshot_CreateSI_Msg_assignRemote");
            	} else if (vv.isTargetVolumeOfVP()){
            		ArrayList<SMP> smps = vv.device.getSMPsByDstBATUid(vv.getBATUid());
                	if (smps.size() > 0){
                		SMP smp = (SMP) smps.get(0);
                		if (!(smp.isRollBack() && smp.syncComplete()) && (smp.sourceSMS != null && smp.destinationSMS != null)){
                			throw new JobException(1, "Snapshot_CreateSI_Msg_tarOfPair");
                		}
                	}
            	}
            } 
			// a volume that already has target snapshots only allows another target snapshot
			if (vv.getBelongTargetSnapshot().size() > 0){
				if (!targetSnapshot){
					throw new JobException(1, "Snapshot_CreateSI_Msg_hasTargetSnapshot");	
				}else{
					// remove the existing target snapshots first
					for (BAT bat : ((ArrayList<BAT>)vv.getBelongTargetSnapshot())){
						// Delete errors are printed, and the loop goes on with the next target
						// snapshot.
						try{ 
							QuickFunc.deleteSnapshot(vv.device, bat.getBATUid());
						} catch (DSCmdException e){
							e.printStackTrace();
						}
					}
				}
			}
			
            // Kept for the lock, activate and unlock phases below.
            basForSI[i] = bas;
			//need to check before our operation
            int batCnt = bas.getBelongBAT().size();
			// If the BAS has no inactive BAT and room for more, createSI runs now. createSI[i]
			// marks that another one should be made after activation. For example, with a maximum
			// of 4 and 3 belonging BATs, 3 + 1 <= 4 gives true, while with 4 BATs it gives false.
			if (bas.getNonActBAT().size() == 0 && batCnt < bas.getMaximumNumOfBAT()){
				try{
					QuickFunc.createSI(bas);
					createSI[i] = (batCnt + 1) <= bas.getMaximumNumOfBAT();
				}catch(Exception ex){
					Tool.printDebugMsg("create SI failed ", ex);
				}
			}else if (bas.getNonActBAT().size() > 0){
				createSI[i] = (batCnt + 1) <= bas.getMaximumNumOfBAT();
			}
			
			try{
				// Only at snapshot product level 2 and when no BAT operation is running. A BAS
				// without a backup schedule gets an empty prune-only one, and the first schedule's
				// uid becomes the purge id used at activation.
				if (vv.device.getSnapshotProductLevel() == 2 && !bas.isBATOpInProgress()){
					ArrayList backs = vv.device.getBackupSchedule(bas);
					if (backs.size() == 0){
						BackupSchedule backup = BackupSchedule.createEmpty();
	            		// setPruneOnly gets the fixed values shown. The schedule replaces the
	            		// BAS's in-memory list before setBackupSchedule writes it.
	            		backup.setPruneOnly(4233600, 0);
	            		bas.backups.clear();
	            		bas.backups.add(backup);
	            		Tool.printDebugMsg("Set purge policy ...");
	            		vv.device.setBackupSchedule(bas);
					}
					//set snapshot schedule
					BackupSchedule sche = (BackupSchedule) vv.device.getBackupSchedule(bas).get(0);
					// Any error here leaves the purge id at 0, and activation still goes ahead.
					purgeId[i] = sche.uid;
				}
			}catch(Exception ex){
				Tool.printDebugMsg ("can't get purgeId!!!", ex);
				purgeId[i] = 0;
			}
		}
		
		boolean groupLunOk = true;
		
		boolean isThroughVSS = false;
		String flushRetStr = "";
		boolean verbose = false;
		
		// Null agents are dropped. Hosts without VSS are put at the front and VSS hosts at the
		// end, so non-VSS hosts are handled first. Any host with VSS sets isThroughVSS here, and
		// it is reassigned per volume below.
		ArrayList<Agent> newHostList = new ArrayList<Agent>();
		for (int h=0; h<hostList.size(); h++){
			Agent agent = (Agent) hostList.get(h);
			if (agent != null){
				agent.setVssExistFlag(QuickFunc.isVSSExist(agent, true));
				if (agent.isVssExistFlag()){
					isThroughVSS = true;
					newHostList.add(agent);
				}else{
					newHostList.add(0, agent);
				}
			}
		}
		
		//
		// Create snapshot volume
		//
		String[] vssCmdFileName = new String[newHostList.size()];
		// Holds the bytes each host's lock returned, by host position, and unlock hands the same
		// bytes back. Its length is hostList's size, which is never smaller than newHostList's.
		byte[][] retVol  = new byte[hostList.size()][]; 
		boolean[] isBATMappedOnVSSHost = new boolean[batList.size()];
		// A volume counts as mapped on a VSS host if any VSS host's entry in the mapped table
		// lists its BAT uid. A host with no entry is skipped through the empty catch.
		for (int h=0; h<newHostList.size(); h++){
			Agent agent = (Agent) newHostList.get(h);
			if (agent.isVssExistFlag()){
				for (int i=0; i<batList.size(); i++){
					BAT vv = (BAT)batList.get(i);
					try{
						isBATMappedOnVSSHost[i] |= ((ArrayList<Long>)mapped.get(agent.ip)).contains(vv.getBATUid());
					} catch (Exception e){}
					
				}
			}
		}
		// The checks are done, so the lock and activation phase starts at 50.
		this.updateProg(progress.setProg(50));
        for (int i=0; i<batList.size(); i++){	
			BAT vv = (BAT)batList.get(i);
			// A BAS with a non-empty VVFS_SYS attribute marks a file-system volume. Such a volume
			// is not locked through hosts; a system sync command is sent to the device instead.
			boolean isFSVol = (!vv.getOwnBAS().getVVFS_SYSAttribute().equalsIgnoreCase("")) ? true : false;
			try {
	        	// Only volumes that are mapped and are not file-system volumes are locked on the
	        	// hosts.
	        	if (vv.isMapped() && !isFSVol){
					for (int h=0; h<newHostList.size(); h++){
						try{
							Agent agent = (Agent) newHostList.get(h);
							Vector v = null;
							boolean outband = false;
							if (agent != null){
								ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
								// VSS is used for this volume only when the host has VSS and the
								// volume is mapped on some VSS host.
								isThroughVSS = agent.isVssExistFlag() && isBATMappedOnVSSHost[i];
								if (isThroughVSS){
									Vector fileData = new Vector();
									try{
										// The command file name is stored by host position so the
										// finally block can read the VSS result from it.
										vssCmdFileName[h] = agent.sendVSSCmdFile(vv.getBATIdString(), fileData, true, vv.device.deviceID);
									}catch(AgentException e){
										e.printStackTrace();
									}
								}
								// ---FLUSH---
								String[] flush = vv.getFlushInformation();
								// Each flush entry is split on commas into host IP, platform and
								// disk. An entry naming this host with exactly three fields
								// selects the out-band path.
								for (int j=0; j<flush.length; ++j) {
									String[] args = QuickFunc.splitWithNullString(flush[j], ",");
									if (agent.ip.equals(args[0]) && args.length == 3){
										// out band
										outband = true;
										String bas_disk_name = args[2];
										// Platform 0 turns the disk number into a
										// \\.\PhysicalDriveN path.
										if (BAT.parsePlatform(args[1]) == 0)
										{
											bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];
										}
										
										Tool.printDebugMsg(" bas_disk_name "+bas_disk_name);
										if (isThroughVSS){
											volinfos.add(new SnapshotVolInfo(vv.device, vv, (int)(vv.getBATUid()&0xffffffff), (int)(vv.getBATUid()>>32), bas_disk_name));
										}else{
											v = QuickFunc.lockVolume(agent, vv, bas_disk_name);
										}
										break;
									}
		   						}
		   						// With no matching flush entry the volume is locked in band, by
		   						// its BAS uid and the two halves of its BAT uid.
		   						if (!outband){
		   							// in band
		   							if (isThroughVSS){
		   								volinfos.add(new SnapshotVolInfo(vv.device, basForSI[i].getBASUid(), (int)(vv.getBATUid()&0xffffffff), (int)(vv.getBATUid()>>32)));
		   							}else{
		   								v = QuickFunc.lockVolume(vv.device, agent, basForSI[i].getBASUid(), (int)(vv.getBATUid()&0xffffffff), (int)(vv.getBATUid()>>32));
		   							}
		   						}
		   						// Messages from non-VSS locks are joined with ", <br>". Any
		   						// message on a mapped volume sets verbose, which changes the final
		   						// message text.
		   						if (!isThroughVSS){
									if (v != null){
										retVol[h] = (byte[])v.get(1);
			   							if (flushRetStr.length() == 0){
			   								flushRetStr = v.get(2).toString();
			   							}else{
			   								flushRetStr += ", <br>"+v.get(2).toString();
			   							}
			   						}
			   						if (flushRetStr.length() != 0 && vv.isMapped()){
										verbose = true;
									}
		   						}
		   						// VSS volumes are locked together through lockMultiVolume, with
		   						// the agent's IO timeout raised to 300000 for the call and then
		   						// set to 180000. Only the first message is kept.
		   						if (volinfos.size() > 0){
		   							if (isThroughVSS){
		   								agent.setIOTimeout(300000);
		   							}
		   							v = QuickFunc.lockMultiVolume(agent, volinfos);
		   							if (isThroughVSS){
		   								agent.setIOTimeout(180000);
		   							}
		   							if (v != null){
		   								retVol[h] = (byte[])v.get(1);
		   								if (flushRetStr.length() == 0){
		   									flushRetStr = v.get(2).toString();
		   								}
		   								if (flushRetStr.length() != 0){
		   									verbose = true;
		   								}
		   							}
		   						}
							} 
						}catch(Exception ex){
							// An error on one host is printed, and the next host is still tried.
							ex.printStackTrace();
						}
					}
				}
                // The sync command uses the backplane serial parsed as hex and the first logical
                // drive's controller name in lower case, with "auto" mapped to "a". The command
                // timeout is 180.
                if (isFSVol){
                	//Sync Nas Cache
                	try{
                		String cmdRet = "";
                		// A serial that is not valid hex throws here, and the catch below only
                		// prints the error.
                		int serviceId = Integer.parseInt(vv.device.backplaneSN, 16);
						ArrayList<LogicalDrive> arr = vv.getOwnSAS().getBelongLds();
						String assignCtrl = arr.get(0).getAssignControllerName().toLowerCase();
						if(assignCtrl.equals("auto")){
							assignCtrl = "a";
						}
                		String fssCmd = "system sync -p " + vv.getBATIdString() + " -a -z " + assignCtrl +"@"+serviceId;
                		Tool.printDebugMsg("Flush nas cache system sync command:" + fssCmd);
                		cmdRet = vv.device.executeSetFSSCommand(fssCmd, 180);
                		Tool.printDebugMsg("Flush nas cache system sync return: " + cmdRet);
                	} catch (Exception e){
                		e.printStackTrace();
                	}
                }
				// Activation takes the image. The first inactive BAT id is read beforehand so a
				// failure event can name it.
				if (basForSI[i] != null){
					ArrayList<BAT> nonActiveBATs = basForSI[i].getNonActBAT();
					long nonActiveBATid = 0;
					if (!nonActiveBATs.isEmpty()){
						
						nonActiveBATid = ((BAT)nonActiveBATs.get(0)).getBATUid();
					}
					// Skipped for volumes mapped on a VSS host.
					if (!isBATMappedOnVSSHost[i]){
						try{
							Tool.printDebugMsg ("Take a snapshot of source volume...");
							// setBASActive returns the new image's id, which is appended to
							// newSIId when a list was given.
							long snap_ID = ((BAS)basForSI[i]).device.setBASActive(basForSI[i].getSASUid(), basForSI[i].getBASUid(), 0, purgeId[i]);
							if (newSIId != null){
								newSIId.add(Long.valueOf(snap_ID));
							}
							BAT bat = ((BAS)basForSI[i]).device.getBATObject(snap_ID);
							// A target snapshot gets a fixed name and the SMP id as an attribute.
							if (targetSnapshot){
								bat.setName("Target Snapshot");
								bat.setAttribute( dataServiceCode.virtualObjAttribute[26], smpIdStr);
							}
							// The success event carries the new id in two numeric fields and the
							// given name in one string field. Overloads that pass "" give an empty
							// name.
							int idcode = 0x03100001;
							int valNameIdxArr[] = {10,11};
							long ValueArr[] = {snap_ID>>32,snap_ID & 0xffffffff};
							int strNameIdxArr[] = {9};

							String SIName = newSIName;
							String StringArr[] = {SIName};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);                        
							EventGenerater evt = (EventGenerater)evtGenMap.get(String.valueOf(((BAS)basForSI[i]).device.deviceID));
							evt.genEvtData(idcode, gen);

						}catch(Exception ex){
							// A failed activation marks the job failed, but later volumes are
							// still processed. The failure event carries the pending inactive BAT
							// id, and its reason is the exception text plus the first stack frame.
							groupLunOk = false;
							String reason = ex.toString() + "-" + ex.getStackTrace()[0].toString();
							int idcode = 0x23100002;
							int valNameIdxArr[] = {10,11};
							long ValueArr[] = {nonActiveBATid >> 32, nonActiveBATid & 0xffffffff};
							int strNameIdxArr[] = {9, 12};
							String StringArr[] = {newSIName, reason};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);                        
							EventGenerater evt = (EventGenerater)evtGenMap.get(String.valueOf(((BAS)basForSI[i]).device.deviceID));
							evt.genEvtData(idcode, gen);
							Tool.printDebugMsg("Activate failed ",ex);	
						}
					}
				}
			} finally {
				// Unlocking runs even if locking or activation threw. It walks the same hosts and
				// flush entries, so each host unlocks exactly what it locked, with the bytes saved
				// in retVol.
				if (vv.isMapped() && !isFSVol){
					//
					// Unlock volume. One vv must lock and unlock with the same devices
					//
					for (int h=0; h<newHostList.size(); h++){
						Agent agent = (Agent) newHostList.get(h);
						if (agent != null){						
							BAS ownBAS = vv.getOwnBAS();
							isThroughVSS = agent.isVssExistFlag() && isBATMappedOnVSSHost[i];
							if (isThroughVSS){
								try{
									// Index 2 of the VSS result is the id of the image the host
									// created; it is only logged.
									long batid = (Long)agent.readVSSCmdFile(
											vssCmdFileName[h], vv.device.deviceID).get(2);
									Tool.printDebugMsg("New SI ID = " + Long.toHexString(batid).toUpperCase());
								}catch(Exception e){
									e.printStackTrace();
									Tool.printDebugMsg("readVSSCmdFile: cmd fail", e);	
								}								
							}
							// ---FLUSH---
							boolean outband = false;
							String[] flush = vv.getFlushInformation();
							for (int j=0; j<flush.length; ++j) {
								String[] args = QuickFunc.splitWithNullString(flush[j], ",");
								// The out-band match mirrors the lock phase, so the disk name is
								// rebuilt the same way.
								if (agent.ip.equals(args[0]) && args.length == 3){
									// out band
									outband = true;
									String bas_disk_name = args[2];
									if (BAT.parsePlatform(args[1]) == 0)
									{
										bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];
									}	
									try{
										// Unlock errors are ignored, so one host's failure does
										// not stop the others from unlocking.
										QuickFunc.unlockVolume(agent, vv, bas_disk_name, retVol[h]); 
									} catch (Exception e) {}
									break;
								} 
							}
							if (!outband){
								// inband, by BAS id
								try{
									QuickFunc.unlockVolume(vv.device, agent, ownBAS.getBASUid(), (int)(vv.getBATUid()&0xffffffff), (int)(vv.getBATUid()>>32), retVol[h]);
								} catch (Exception e) {}
							}
						}
					}
				}
			}
		}
		
        // The lock and activation phase ends at 70.
        this.updateProg(progress.setProg(70));
        
		// Prepare to create snapshot 
		for (int i=0; i<basForSI.length; i++){
			// Each BAS marked in createSI gets QuickFunc.createSI again after activation, and its
			// device is flagged to store NVRAM.
			if (basForSI[i] != null){
				BAS ownBAS = basForSI[i];
				//
				// check to create snapshot
				//
            	try {
            		if (createSI[i]){
            			QuickFunc.createSI(ownBAS);
            		}
				}catch(Exception ex){
					Tool.printDebugMsg("create SI failed ",ex);	
				}
				if (ownBAS.device != null){		
					ownBAS.device.setNeedStoreNVRam(true);	
				}
				Tool.printDebugMsg("Non act bat num = "+ownBAS.getNonActBAT().size());
			}			
		} 
		
		// Close host agents that are not the agent of any volume's device
		Tool.printDebugMsg("mainframe.agentListForFlush "+agentListForFlush);
		// The IPs of every volume's device agent are collected once. Host agents whose IP is not
		// among them are closed, and close errors are printed.
		ArrayList allagentIP = new ArrayList();
		for(int a=0;a<batList.size();a++){
			BAT vv = (BAT)batList.get(a);
			if (!allagentIP.contains(vv.device.getAgent().ip)){
				allagentIP.add(vv.device.getAgent().ip);
			}			
		}
		for (int h=0; h<newHostList.size(); h++){
			boolean isExist = false;
			try{
				Agent flushAgent = (Agent)newHostList.get(h);
				for(int j=0;j<allagentIP.size();j++){
					if (allagentIP.get(j).equals(flushAgent.ip)){
						isExist = true;
					}
				}
				if (!isExist){
					flushAgent.close();
				}
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
		}
			
        
        this.updateProg(progress.setProg(95));

		// Pools, BAS objects and BATs are refreshed so the new image appears. A failure stops the
		// refresh of later BAS objects but not the result.
		try{
			for (int i=0; i<basForSI.length; i++){
				if (basForSI[i] != null){
					BAS ownBAS = basForSI[i];
					((BAS)basForSI[i]).device.updateSAS(ownBAS.getOwnSAS());
					((BAS)basForSI[i]).device.updateBAS(ownBAS);
					((BAS)basForSI[i]).device.refreshBATs(ownBAS.getOwnSAS().getSASUid(), ownBAS.getBASUid());
				}
			}
			
		}catch(AgentException e){
			e.printStackTrace();
		}catch(EIException e){
			e.printStackTrace();
		}
		// On success the key gains "," plus the flush text when verbose is set. On failure it
		// gains ",message_checkPoolAvailableSize" when a pool had no space, and otherwise the
		// flush text when verbose is set.
		if (groupLunOk){
			this.updateProg(progress.setProg(100));
			try { Thread.sleep(1000); } catch (Exception e) {}
			this.updateProg(progress.setFinish((verbose ? "Snapshot_CreateSI_Msg_takeSnapshotSuccessWithFlushErr," + flushRetStr : "Snapshot_CreateSI_Msg_takeSnapshotSuccess")));
		}else{
			this.updateProg(progress.setFailed("Snapshot_CreateSI_Msg_takeSnapshotFailed" + (availableSizeNotEnough ? ",message_checkPoolAvailableSize" : (verbose ? ("," + flushRetStr) : ""))));
		}	    	
	}	    
   }
