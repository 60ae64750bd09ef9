/*
 * Runs one timed job of a scheduler: the job is a backup, a snapshot, a mirror with snapshot
 * pruning, a migration or a media scan. Each instance is built around either a Schedule object or
 * its JSON form, and it registers itself on the shared Timer of its ScheduleThread at the
 * schedule's next_time. When the timer fires, run() marks the job as running and hands the work to
 * a new thread. That thread picks a doTask_* method by substring tests on the bu_type string. Each
 * doTask_* method records last_time, does the work through a fresh SnapshotHandle, closes that
 * handle's devices, and then asks the ScheduleThread to compute the next run and to remove or save
 * the schedule.
 */
package ndmp.data;

import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimerTask;

import wellano.ScheduleThread;
import wellano.SnapshotHandle;

import ntool.SchedulerLib;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import tool.Tool;

/**
 * A TimerTask can be scheduled only once, so each run of a schedule needs a new ScheduleTask. The
 * constructors schedule it right away, and the object must be fully usable when they return.
 */
public class ScheduleTask extends TimerTask {
	static Logger log = Logger.getLogger("ndmp_log");
	/**
	 * Set only by the Schedule constructor and used by the older doTask_* paths. It stays null
	 * when the JSON constructor is used.
	 */
	public Schedule sche;
	/**
	 * Set only by the JSON constructor and used by the *_new paths and by run(). It stays null
	 * when the Schedule constructor is used.
	 */
	public JSONObject scheJSONObj;
	ScheduleThread scheduleThread;
	/**
	 * The thread started by run() to do the actual work. It is replaced each time run() fires.
	 */
	public Thread workThread;
	/**
	 * A new handle is created at the start of each doTask_* method except doTask(). Later steps in
	 * the same method read its device arrays, IDs and sch_result.
	 */
	public SnapshotHandle snapshotH;
	/**
	 * Wraps a Schedule object. The timer fires at next_time, which is taken as epoch milliseconds;
	 * a time already in the past makes Timer run the task at once.
	 */
	public ScheduleTask(ScheduleThread scheduleThread,Schedule schedule){
		this.sche = schedule;
		this.scheduleThread = scheduleThread;
		// Timer.schedule throws if next_time is negative or if the timer has been cancelled. That
		// exception leaves this constructor uncaught.
		this.scheduleThread.timer.schedule(this, new Date(this.sche.next_time));		
	}
	
	/**
	 * Wraps the JSON form of a schedule. Any failure, such as a missing or non-numeric next_time
	 * key, is printed and swallowed, so the object exists but is never scheduled.
	 */
	public ScheduleTask(ScheduleThread scheduleThread,JSONObject schedule){
		try{
			this.scheJSONObj = schedule;
			this.scheduleThread = scheduleThread;
			// next_time must be a long in epoch milliseconds, the same as the Schedule form.
			this.scheduleThread.timer.schedule(this, new Date(this.scheJSONObj.getLong("next_time")));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs a dump or zip backup through BackupTask. The count is increased and a task record is
	 * stored only when the backup returns normally. The next run is computed in every case,
	 * including after a failure.
	 */
	public void doTask(){
		// The task name is built from the schedule uid in hex. Tape rewind is honoured only on the
		// first run: with count 0 the stored rewindTape flag is passed, and with count 3 the value
		// false is passed.
		BackupTask task = new BackupTask("BackupSchedule_"+Long.toHexString(this.sche.uid),this.sche.bu_type, this.sche.bu_envs, this.sche.sourceIP,this.sche.targetIP,this.sche.targetTape, this.sche.sourceAuth, this.sche.targetAuth,this.sche.uid,this.sche.count>0?false:this.sche.rewindTape );
		try {
			// last_time is set to the timer's planned start, not to the actual start, and it is
			// set before the backup so it is kept even if the backup throws.
			this.sche.last_time = scheduledExecutionTime();
			task.doTask();


			log.debug("My Schedule Task FINISH:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));			

			// count is increased only after task.doTask() returns without throwing. A failed run
			// therefore keeps the rewind-on-first-run rule in force for the next try.
			this.sche.count++;
			this.scheduleThread.addScheduleTaskRecord(this.sche, task);			
			
		} catch (Exception e) {
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		// This sits outside the try block, so the schedule always gets a new next time whether the
		// backup worked or not.
		this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
		
	}
	
	/**
	 * Linear search through a raw list that returns the first BAT whose uid matches, or null when
	 * none does. Every element must be a BAT, or the cast throws ClassCastException.
	 */
	BAT getBATByUID(ArrayList bats, long BATUID){
		Iterator i = bats.iterator();
		while(i.hasNext()){
			BAT bat = (BAT)i.next();
			if(bat.getBATUid()==BATUID)
				return bat;
		}
		return null;
	}
	
	/**
	 * Older SAS migrate path driven by the Schedule object. The count is increased before any
	 * work. The devices held by the handle are closed, and the schedule is then either removed or
	 * moved on to its next time.
	 */
	public void doTask_SASMigrate(){
		int rc = 0;
		snapshotH = new SnapshotHandle(scheduleThread.server);
		String snapshot_str = "agent_"+sche.targetAuth.id+"_"+sche.targetAuth.pwd;
		// The count is increased up front, so it goes up even when the steps below throw.
		sche.count++;
		try {
			this.sche.last_time = scheduledExecutionTime();
			
		} catch (Exception e) {
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		// The loop length comes from the handle's schedules array, while the index is used on
		// sDevice. Each forceClose has its own try block, so one failing or missing device does
		// not stop the rest from closing.
		for(int i=0;i<snapshotH.schedules.length;i++){
			try{ snapshotH.sDevice[i].forceClose(); }catch(Exception e){}			
		}
		
		// This runs after every device is closed, whatever the earlier steps did.
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		// A result of 1 removes the schedule from the ScheduleThread. Any other value computes the
		// next time and persists the schedule.
		if(rc == 1){
			this.scheduleThread.removeSchedule(this.sche);
		}else{
			// The save is guarded by containSchedule, so nothing is written for a schedule the
			// ScheduleThread no longer holds.
			this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
			if(this.scheduleThread.containSchedule(this.sche)){
				this.scheduleThread.saveSchedule(this.sche);
			}
		}
	}
	
	/**
	 * Works the same way as doTask_SASMigrate, except for the result handling: a result of 1
	 * removes only a schedule that is not marked Default.
	 */
	public void doTask_SASTierMigrate(){
		int rc = 0;
		snapshotH = new SnapshotHandle(scheduleThread.server);
		String snapshot_str = "agent_"+sche.targetAuth.id+"_"+sche.targetAuth.pwd;
		sche.count++;
		try {
			this.sche.last_time = scheduledExecutionTime();
			
		} catch (Exception e) {
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		
		for(int i=0;i<snapshotH.schedules.length;i++){
			try{ snapshotH.sDevice[i].forceClose(); }catch(Exception e){}			
		}
		
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		// When rc is 1, a Default schedule is kept and rescheduled just as in the non-1 case, and
		// only a schedule that is not Default is removed.
		if(rc == 1){
			if(!this.sche.Default){
				this.scheduleThread.removeSchedule(this.sche);
			}else{
				this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
				if(this.scheduleThread.containSchedule(this.sche)){
					this.scheduleThread.saveSchedule(this.sche);
				}
			}
		}else{
			this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
			if(this.scheduleThread.containSchedule(this.sche)){
				this.scheduleThread.saveSchedule(this.sche);
			}
		}
		
	}
	
	/**
	 * JSON-based pool migrate. makeSASMigrate returns rc, and sch_result tracks success (1) or
	 * failure (2) for the stored schedule. A failure issues an event before the devices are
	 * closed, and the stored JSON schedule is updated with the run times and the result.
	 */
	public void doTask_SASMigrate_new(){
		int rc = 0;
		snapshotH = new SnapshotHandle(scheduleThread.server);
		// The result starts as success and is changed to 2 only inside the failure branch, after
		// the event has been issued.
		snapshotH.sch_result = 1;
		try {
			// last_time is put into the JSON object before the migrate runs, so the later restore
			// call can read it even when makeSASMigrate throws.
			scheJSONObj.put("last_time", scheduledExecutionTime());
			rc = snapshotH.makeSASMigrate(scheJSONObj);
		} catch (Exception e) {
			log.debug("PoolMigrate Exception Debug!!!");
			e.printStackTrace();
			try {
				long idx = 0;
				// An empty connectIP leads to a message naming the first pool ID. Otherwise the
				// message names the device IP that failed. Both messages use the schedule name and
				// uid that the handle filled in.
				if(snapshotH.connectIP.equals("")){
					idx = scheduleThread.server.evtMgr.issueEvent(12, "Schedule Name:"+snapshotH.schedule_Name+" POOL ID:0x"+Long.toHexString(this.snapshotH.snap_sas_id[0]).toUpperCase()+" Exception:"+e.getMessage()+" Migration Fail", this.snapshotH.schedule_Uid);
				}else{
					idx = scheduleThread.server.evtMgr.issueEvent(12, "Schedule Name:"+snapshotH.schedule_Name+" Exception:"+e.getMessage()+" device(IP:"+snapshotH.connectIP+") Fail", this.snapshotH.schedule_Uid);
				}
	            scheduleThread.server.issueNewEvent(idx);
	            // If issuing the event throws, this line is skipped and sch_result stays 1,
	            // because e2 is swallowed.
	            snapshotH.sch_result = 2;
			} catch (Exception e2) {
			}
			log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
		}
		
		// Each index closes both the device and its inband command channel in one try block, so a
		// failing forceClose also skips closeInbandSnapCmd for that index. The loop runs over
		// sDevice.length.
		for(int i=0;i<snapshotH.sDevice.length;i++){
			try{
				snapshotH.sDevice[i].forceClose();
			}catch(Exception e){}
		}
		
		// The closeSnapCmd call comes after the per-device closes.
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+SchedulerLib.toScheduleString(this.scheJSONObj)+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		try{
			// When rc is 1 the schedule is removed. Otherwise the next time is computed and the
			// stored copy in schedules_JSON is updated.
			if(rc == 1){
				this.scheduleThread.removeSchedule(this.scheJSONObj);				
			}else{
				// This is expected to write a new next_time into scheJSONObj, which the restore
				// call below reads back.
				this.scheduleThread.run_schedule_time(this.scheJSONObj,Calendar.getInstance(), true);
				
				if(this.scheduleThread.containSchedule(this.scheJSONObj)){
					// The stored JSON object is fetched by uid from the static map that run()
					// filled in when the task started.
					JSONObject schObj = (JSONObject)ScheduleThread.schedules_JSON.get(this.scheJSONObj.getLong("uid"));
					
					// Copies last_time, next_time, the constant 1 and this run's sch_result into
					// the stored schedule object.
					SchedulerLib.restoreScheduleJSONObj(schObj, this.scheJSONObj.getLong("last_time"), this.scheJSONObj.getLong("next_time"), 1, snapshotH.sch_result);
				}				
			}
		}catch(Exception e){
			log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
		}
		
	}
	
	/**
	 * JSON-based tier migrate. It follows doTask_SASMigrate_new, with two changes: the failure
	 * message tells a DS device (LV ID) from other devices (POOL ID), and a result of 1 removes
	 * only a schedule that is not marked isDefault.
	 */
	public void doTask_SASTierMigrate_new(){
		int rc = 0;
		snapshotH = new SnapshotHandle(scheduleThread.server);
		snapshotH.sch_result = 1;
		try {
			scheJSONObj.put("last_time", scheduledExecutionTime());
			rc = snapshotH.makeSASTierMigrate(scheJSONObj);
		} catch (Exception e) {
			log.debug("TierMigrate Exception Debug!!!");
			e.printStackTrace();
			try {
				long idx = 0;
				if(snapshotH.connectIP.equals("")){
					// The device type is checked on sDevice[0]. If that device is missing, the
					// check throws inside the event try block, and no event is issued.
					if(this.snapshotH.sDevice[0].isDS()){
						idx = scheduleThread.server.evtMgr.issueEvent(12, "Schedule Name:"+this.snapshotH.schedule_Name+" LV ID:0x"+Long.toHexString(this.snapshotH.snap_sas_id[0]).toUpperCase()+" Exception:"+e.getMessage()+" Tier Migration Fail", this.snapshotH.schedule_Uid);
					}else{
						idx = scheduleThread.server.evtMgr.issueEvent(12, "Schedule Name:"+this.snapshotH.schedule_Name+" POOL ID:0x"+Long.toHexString(this.snapshotH.snap_sas_id[0]).toUpperCase()+" Exception:"+e.getMessage()+" Tier Migration Fail", this.snapshotH.schedule_Uid);						
					}
				}else{
					idx = scheduleThread.server.evtMgr.issueEvent(12, "Schedule Name:"+this.snapshotH.schedule_Name+" Exception:"+e.getMessage()+" device(IP:"+this.snapshotH.connectIP+") Fail", this.snapshotH.schedule_Uid);
				}
	            scheduleThread.server.issueNewEvent(idx);
	            this.snapshotH.sch_result = 2;
			} catch (Exception e2) {
			}
			log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
		}
		
		for(int i=0;i<snapshotH.sDevice.length;i++){
			try{
				snapshotH.sDevice[i].forceClose();
			}catch(Exception e){}
		}
		
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+SchedulerLib.toScheduleString(this.scheJSONObj)+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		try{
			// When rc is 1, an isDefault schedule is rescheduled and its stored copy is updated
			// just as for other results, and only a schedule that is not a default one is removed.
			// A missing isDefault key makes getBoolean throw, and that is caught below.
			if(rc == 1){
				if(!(this.scheJSONObj.getBoolean("isDefault"))){
					this.scheduleThread.removeSchedule(this.scheJSONObj);
				}else{
					this.scheduleThread.run_schedule_time(this.scheJSONObj,Calendar.getInstance(), true);
					if(this.scheduleThread.containSchedule(this.scheJSONObj)){
						JSONObject schObj = (JSONObject)ScheduleThread.schedules_JSON.get(this.scheJSONObj.getLong("uid"));
						SchedulerLib.restoreScheduleJSONObj(schObj, this.scheJSONObj.getLong("last_time"), this.scheJSONObj.getLong("next_time"), 1, snapshotH.sch_result);
					}
				}
			}else{
				this.scheduleThread.run_schedule_time(this.scheJSONObj,Calendar.getInstance(), true);
				if(this.scheduleThread.containSchedule(this.scheJSONObj)){
					JSONObject schObj = (JSONObject)ScheduleThread.schedules_JSON.get(this.scheJSONObj.getLong("uid"));
					SchedulerLib.restoreScheduleJSONObj(schObj, this.scheJSONObj.getLong("last_time"), this.scheJSONObj.getLong("next_time"), 1, snapshotH.sch_result);
				}
			}
		}catch(Exception e){
			log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
		}
	}
	
	/**
	 * Schedule-object tier migrate for BATs. The handle receives an agent string built from the
	 * target credentials together with the schedule. Its rc decides between removal (1) and
	 * rescheduling.
	 */
	public void doTask_BATTierMigrate(){
		int rc = 0;
		snapshotH = new SnapshotHandle(scheduleThread.server);
		String snapshot_str = "agent_"+sche.targetAuth.id+"_"+sche.targetAuth.pwd;
		sche.count++;
		try {
			this.sche.last_time = scheduledExecutionTime();
			// rc stays 0 if makeBATTierMigrate throws, so a failed run is rescheduled instead of
			// removed.
			rc = snapshotH.makeBATTierMigrate(snapshot_str, this.sche);
			
		} catch (Exception e) {
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		for(int i=0;i<snapshotH.schedules.length;i++){
			try{ snapshotH.sDevice[i].forceClose(); }catch(Exception e){}			
		}
		
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		if(rc == 1){
			this.scheduleThread.removeSchedule(this.sche);
		}else{
			this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
			if(this.scheduleThread.containSchedule(this.sche)){
				this.scheduleThread.saveSchedule(this.sche);
			}
		}
	}
	
	/**
	 * Media scan driven by fields that are reused from the Schedule's auth entries. sourceAuth.id
	 * holds the scan type and sourceAuth.pwd holds the numeric target. targetAuth.pwd holds three
	 * values separated by underscores: run-on-init, run-concurrently and priority.
	 */
	public void doTask_MediaScan(){
		snapshotH = new SnapshotHandle(scheduleThread.server);
		
		String mediaScanScheduleType = sche.sourceAuth.id;
		String devIdStr = sche.targetAuth.id;
		// This parse happens before the try block. A non-numeric value throws out of the method
		// before count is increased or the schedule is moved on, and the exception reaches the
		// worker thread's catch.
		int mediaScanTarget = Integer.parseInt(sche.sourceAuth.pwd);
		// With a pwd of "true_false_5", field 0 is "true", so run-on-init is true; field 1 is
		// "false", so concurrent is false; and field 2 gives priority 5. With fewer than three
		// fields the split indexing throws. Boolean.parseBoolean returns false for any text other
		// than "true", ignoring case.
		int mediaScanPriority = Integer.parseInt(sche.targetAuth.pwd.split("_")[2]);
		boolean isMediaScanExecuteOnInit = Boolean.parseBoolean(sche.targetAuth.pwd.split("_")[0]);
		boolean isMediaScanExecuteConcurr = Boolean.parseBoolean(sche.targetAuth.pwd.split("_")[1]);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		
		
		// The count is increased before the scan. A scan that throws still counts and is still
		// rescheduled.
		sche.count++;
		try {
			log.debug("makeMediaScan, type=" + mediaScanScheduleType + ", target=" + mediaScanTarget + ", exeOnInit=" + isMediaScanExecuteOnInit
					 + ", exeConcurr=" + isMediaScanExecuteConcurr + ", priority=" + mediaScanPriority);
			this.sche.last_time = scheduledExecutionTime();
			
			snapshotH.makeMediaScan(mediaScanScheduleType, mediaScanTarget, 
					isMediaScanExecuteOnInit, isMediaScanExecuteConcurr, mediaScanPriority, sche);
		} catch (Exception e) {
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		// This runs after the try block, so rescheduling happens whether the scan worked or
		// failed.
		this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
		if(this.scheduleThread.containSchedule(this.sche)){
			this.scheduleThread.saveSchedule(this.sche);
		}
		
	}
	
	/**
	 * Older snapshot path on the Schedule object. It only records last_time, closes the handle's
	 * devices and command channel, and moves the schedule to its next time.
	 */
	public void doTask_snapshot(){
		snapshotH = new SnapshotHandle(scheduleThread.server);
		String snapshot_str = "agent_"+sche.targetAuth.id+"_"+sche.targetAuth.pwd;
		sche.count++;
		try {
			this.sche.last_time = scheduledExecutionTime();
		} catch (Exception e) {
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		
		for(int i=0;i<snapshotH.schedules.length;i++){
			try{
				snapshotH.sDevice[i].forceClose();
			}catch(Exception e){}
		}
		
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		{
			this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
			if(this.scheduleThread.containSchedule(this.sche)){
				this.scheduleThread.saveSchedule(this.sche);
			}
		}
	}
	
	/**
	 * JSON-based snapshot. makeSnapshot2 does the work. A failure issues an event and sets
	 * sch_result to 2, and the stored schedule is then updated with the run times and the result.
	 */
	public void doTask_snapshot_new(){
		snapshotH = new SnapshotHandle(scheduleThread.server);
		snapshotH.sch_result = 1;
		try {
			scheJSONObj.put("last_time", scheduledExecutionTime());
			snapshotH.makeSnapshot2(scheJSONObj);
		} catch (Exception e) {
			log.debug("snapshot Exception Debug!!!");
			e.printStackTrace();				
			try {
				long idx = 0;
				if(snapshotH.connectIP.equals("")){
		            idx = scheduleThread.server.evtMgr.issueEvent(3, "Schedule Name:"+snapshotH.schedule_Name+" Exception:"+e.getMessage()+" Snapshot Fail", snapshotH.schedule_Uid);
				}else{
					idx = scheduleThread.server.evtMgr.issueEvent(3, "Schedule Name:"+snapshotH.schedule_Name+" Exception:"+e.getMessage()+" device(IP:"+snapshotH.connectIP+") Fail", snapshotH.schedule_Uid);						
				}
	            scheduleThread.server.issueNewEvent(idx);
	            this.snapshotH.sch_result = 2;
			} catch (Exception e2) {
			}
			log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
		}
		
		// There is no final closeSnapCmd here. Each device's inband channel is closed in the same
		// try block as the device itself.
		for(int i=0;i<snapshotH.sDevice.length;i++){
			try{
				snapshotH.sDevice[i].forceClose();
				snapshotH.closeInbandSnapCmd(i);
			}catch(Exception e){}
		}
		
		log.debug("My Schedule Task FINISH:"+SchedulerLib.toScheduleString(this.scheJSONObj)+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		{
			try{
				// The reschedule and the update of the stored copy share one try block. If
				// run_schedule_time throws, the stored object is not updated.
				this.scheduleThread.run_schedule_time(this.scheJSONObj,Calendar.getInstance(), true);
				if(this.scheduleThread.containSchedule(this.scheJSONObj)){
					JSONObject schObj = (JSONObject)ScheduleThread.schedules_JSON.get(this.scheJSONObj.getLong("uid"));
					
					SchedulerLib.restoreScheduleJSONObj(schObj, this.scheJSONObj.getLong("last_time"), this.scheJSONObj.getLong("next_time"), 1, snapshotH.sch_result);
				}
			}catch(Exception e){
				log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
			}
		}
	}
	
	/**
	 * Older mirror path on the Schedule object. For the STARTSYNCASNAP type it also prunes
	 * snapshots on the source and target devices. The rules come from the prune schedules in the
	 * same group, and each side is pruned by count, by the device's per-volume limit, or by age.
	 */
	public void doTask_mirror(){
		snapshotH = new SnapshotHandle(scheduleThread.server);
		String snapshot_str = "agent_"+sche.targetAuth.id+"_"+sche.targetAuth.pwd;
		sche.count++;
		try {
			this.sche.last_time = scheduledExecutionTime();
		} catch (Exception e) {
			// The event mentions copy or async failure depending on whether the type is VOLCOPY.
			// It uses the name of the first rule and the first VP ID.
			try {
				String SchFail = "";
				if(this.sche.bu_type.equals(ScheduleThread.TYPE_VOLCOPY)){
					SchFail = " Copy Fail";
				}else{
					SchFail = " Async Fail";
				}
				
				long idx = 0;
	            idx = scheduleThread.server.evtMgr.issueEvent(7, "Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" VP:0x"+Long.toHexString(snapshotH.mirror_smp_id[0]).toUpperCase()+" Exception:"+e.getMessage()+SchFail, Long.toHexString(this.sche.uid).toUpperCase());
	            scheduleThread.server.issueNewEvent(idx);	            
			} catch (Exception e2) {
			}
			
			log.debug("My Schedule Task Error:"+this.sche, e);
		}
		
		try{
			// Pruning runs only for this exact type, and it is an equality test, not the substring
			// test used in run().
			if(this.sche.bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
				
				// The prune schedules are taken once for the group and then applied to every entry
				// in the handle's schedules.
				ArrayList prune_sches = scheduleThread.getPruneSchedules(this.sche.group);
				for(int s=0;s<snapshotH.schedules.length;s++){

					// Fills in the source-device details for this entry before its snapshot sets
					// are read.
					snapshotH.getSetSourceDevice(snapshotH.sDevice[s], snapshotH.schedules[s]);
					
					ArrayList prune_bat_datas[]= new ArrayList[2];//SourceDevice,TargetDevice 
					ArrayList tmpTasks = new ArrayList();
					// xx is 0 for the source side and 1 for the target side. With no rDevice, the
					// target pass reuses the source device.
					for(int xx=0;xx<2;xx++){
						Device selDevice = (Device)snapshotH.sDevice[s];						
						if(xx==1 && snapshotH.rDevice[s]!=null){
							selDevice = (Device)snapshotH.rDevice[s];
						}
						tmpTasks.clear();
						//make the tasks which has the same source or target IP
						for(Iterator sss = snapshotH.schedules[s].tasks.iterator();sss.hasNext();){
							// Task strings look like side:id. A string is kept when it contains
							// "0:" or "1:" for the current side, and the id is read later as the
							// field after the colon, so "1:42" gives id 42 on the target side.
							String batidstr = sss.next().toString();
							if(batidstr.indexOf(xx+":")>=0){
								tmpTasks.add(batidstr);
							}							
						}
						
						prune_bat_datas[xx] = new ArrayList();
						int pruneSIreason = 0;
						
						try {
							// belongBATs is replaced with a one-slot array, so the
							// BASHasBATACount_raw(0) calls below count the set gathered here.
							snapshotH.belongBATs = new ArrayList[1];
							//get all BATs belong this BAS
							snapshotH.belongBATs[0] = selDevice.GatherBATs_raw(snapshotH.mirror_snap_sas_id[s][xx], snapshotH.mirror_snap_bas_id[s][xx]);
							
							for(Iterator iii=prune_sches.iterator();iii.hasNext();){
								Schedule prune_sche = (Schedule)SchedulerLib.getCorrectSerializedSchedule(iii.next());
								// Prune schedules with status 4 are skipped entirely.
								if(prune_sche.status == 4){
									continue;
								}
								for(Iterator i=prune_sche.rules.iterator();i.hasNext();){
									Rule rule = (Rule)i.next();
									// A type 3 rule prunes by count. When the active count has
									// reached the device's per-volume maximum, entries are taken
									// from the front of the list to get back under the limit.
									// Otherwise enough entries are pruned to leave every_time of
									// them.
									if(rule.type == 3){
										int ActivedBATSperBAScount =  snapshotH.BASHasBATACount_raw(0)[1];
										
										if(ActivedBATSperBAScount >= selDevice.maxSnapshotCountPerVolume()){
											pruneSIreason = 3;
											int prune_l = ActivedBATSperBAScount - selDevice.maxSnapshotCountPerVolume();
											log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+" prune_sches tasks:"+tmpTasks+", tmpTasks.size():"+tmpTasks.size()+", rule.every_time:"+rule.every_time+",prune_c:"+prune_l);
											// The loop is inclusive, so it removes prune_l + 1
											// entries: an active count of 10 with a maximum of 10
											// removes one. Reaching the snapshot this run keeps
											// stops the pass, and that id is taken out of tmpTasks
											// without being pruned. An empty list makes remove(0)
											// throw, which the prune catch handles.
											for(int l=0;l<=prune_l;l++){
												long batid = Long.parseLong(tmpTasks.remove(0).toString().split("[:]")[1]);
												if(batid == snapshotH.mirror_snap_bat_id[s][xx]){//this m_snapshot_bat_id must keep
													break;
												}
												try {
													prune_bat_datas[xx].add(selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[s][xx], snapshotH.mirror_snap_bas_id[s][xx], batid));
												} catch (Exception e) {
													log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+", failed getBATData_raw:"+Long.toHexString(batid), e);
												}
											}
											// After the over-limit pass, this moves on to the next
											// rule and skips the count-based pass.
											continue;
										}else{
											pruneSIreason = 2;
											// With 7 tasks and every_time 5, prune_c is 2, so the
											// first two entries are pruned. A zero or negative
											// prune_c prunes nothing.
											int prune_c = tmpTasks.size() - rule.every_time;
											log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+" prune_sches tasks:"+tmpTasks+", tmpTasks.size():"+tmpTasks.size()+", rule.every_time:"+rule.every_time+",prune_c:"+prune_c);
											for(int c=0;c<prune_c;c++){										
												long batid = Long.parseLong(tmpTasks.remove(0).toString().split("[:]")[1]);
												if(batid == snapshotH.mirror_snap_bat_id[s][xx]){//this m_snapshot_bat_id must keep
													break;
												}
												try {
													prune_bat_datas[xx].add(selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[s][xx], snapshotH.mirror_snap_bas_id[s][xx], batid));
												} catch (Exception e) {
													log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+", failed getBATData_raw:"+Long.toHexString(batid), e);
												}
											}
										}
									}
									else if(rule.type == 4){
										// A type 4 rule prunes by age, unless the per-volume limit
										// has been reached. In that case the same over-limit pass
										// as in type 3 runs instead, and the age check is skipped.
										int ActivedBATSperBAScount = snapshotH.BASHasBATACount_raw(0)[1];
										
										if(ActivedBATSperBAScount >= selDevice.maxSnapshotCountPerVolume()){
											pruneSIreason = 3;
											int prune_l = ActivedBATSperBAScount - selDevice.maxSnapshotCountPerVolume();
											log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+" prune_sches tasks:"+tmpTasks+", tmpTasks.size():"+tmpTasks.size()+", rule.every_time:"+rule.every_time+",prune_c:"+prune_l);
											for(int l=0;l<=prune_l;l++){
												long batid = Long.parseLong(tmpTasks.remove(0).toString().split("[:]")[1]);
												if(batid == snapshotH.mirror_snap_bat_id[s][xx]){//this m_snapshot_bat_id must keep
													break;
												}
												try {
													prune_bat_datas[xx].add(selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[s][xx], snapshotH.mirror_snap_bas_id[s][xx], batid));
												} catch (Exception e) {
													log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+", failed getBATData_raw:"+Long.toHexString(batid), e);
												}
											}
											continue;
										}
										// pruneSIreason records which pass chose the entries: 1
										// for age, 2 for count, 3 for the per-volume limit, and 0
										// when no rule ran. It is passed to async_snapshot_close.
										pruneSIreason = 1;
										// The reference value is the 4-byte int at offset 40 of
										// the kept snapshot's data. Every other entry is compared
										// with it at the same offset.
										int basetime = Tool.getInt(snapshotH.mirror_snap_bat_data[s][xx], 40, 4);
										for(Iterator j=tmpTasks.iterator();j.hasNext();){
											long batuid = Long.parseLong(j.next().toString().split("[:]")[1]);
											if(batuid == snapshotH.mirror_snap_bat_id[s][xx]){//this m_snapshot_bat_id must keep
												continue;
											}
											byte[] bat_data = null;
											try {
												bat_data = selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[s][xx], snapshotH.mirror_snap_bas_id[s][xx], batuid);
											} catch (Exception e) {
												log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+", failed getBATData_raw:"+Long.toHexString(batuid), e);
											}
											// An entry whose data cannot be read is dropped from
											// the list without being pruned.
											if(bat_data == null){
												j.remove();
												continue;
											}
											// With a reference of 1000, an entry value of 400 and
											// every_time 500, the difference is 600, which is at
											// least 500, so the entry is pruned.
											if(basetime - Tool.getInt(bat_data, 40, 4) >= rule.every_time){
												prune_bat_datas[xx].add(bat_data);
												j.remove();
											}
										}										
									}
								}
							}
							// The selected entries for this side are closed in one call, after all
							// prune rules have been applied.
							log.debug("Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+", prune_bat_datas:"+prune_bat_datas[xx].size());
							//prune the snapshot
							snapshotH.async_snapshot_close(prune_bat_datas[xx], xx, s, selDevice, pruneSIreason);
														
						} catch (Exception e) {
							// A prune failure produces both a device event (schedule name and hex
							// device ID) and a server event naming the snapshot set. If either of
							// them throws, the rest is skipped.
							try {
								EventGenerater evt = new EventGenerater(selDevice);
								int idcode = 0x1318008D;
								int[] valNameIdxArr = new int[0];
								long[] ValueArr = new long[0];
								GenEventDataArr gen;
								int[] strNameIdxArr = new int[]{
										20,
										14,
								};
								String ScheduleName = snapshotH.schedule_Name;
								String DeviceID = Integer.toHexString(selDevice.deviceID).toUpperCase();							
								// An empty schedule name is replaced by "--" so the device event
								// always has a value in that string slot.
								if(ScheduleName.equals(""))
									ScheduleName="--";

								String[] StringArr = new String[]{ScheduleName, DeviceID };
								gen = new GenEventDataArr( valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
								evt.genEvtData(idcode, gen, 1, 2, 79);
								
								long idx = 0;
					            idx = scheduleThread.server.evtMgr.issueEvent(3, "Schedule Name:"+((Rule)this.sche.rules.get(0)).name+" SS ID:"+Long.toHexString(snapshotH.mirror_snap_bas_id[s][xx])+" Prune Exception:"+e.getMessage(), Long.toHexString(this.sche.uid).toUpperCase());
					            scheduleThread.server.issueNewEvent(idx);	            
							} catch (Exception e2) {
							}
							log.debug("My Schedule Task Error:"+this.sche, e);
						}
					}	
				}
			}
			
			
		}catch(Exception eo){
			log.debug("", eo);
		}
		
		// The source and target devices are closed in separate try blocks, so a failure on one
		// does not keep the other open.
		for(int i=0;i<snapshotH.schedules.length;i++){
			try{ snapshotH.sDevice[i].forceClose(); }catch(Exception e){}
			try{
				if(snapshotH.rDevice[i]!=null)
					snapshotH.rDevice[i].forceClose();
			}catch(Exception e){}
		}
		
		snapshotH.closeSnapCmd();
		
		log.debug("My Schedule Task FINISH:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		{
			this.scheduleThread.do_schedule_time(this.sche,Calendar.getInstance(), true);
			if(this.scheduleThread.containSchedule(this.sche)){
				this.scheduleThread.saveSchedule(this.sche);
			}
		}
	}

	/**
	 * JSON-based mirror. makeMirror does the work. On failure a server event and a device event
	 * are issued and sch_result becomes 2. For STARTSYNCASNAP, both sides are then pruned using
	 * the schedule's own rule list, and the stored schedule is updated.
	 */
	public void doTask_mirror_new(){
		snapshotH = new SnapshotHandle(scheduleThread.server);
		snapshotH.sch_result = 1;
		try {
			scheJSONObj.put("last_time", scheduledExecutionTime());
			snapshotH.makeMirror(scheJSONObj);
		} catch (Exception e) {
			log.debug("Mirror Exception Debug!!!");
			e.printStackTrace();				
			try {
				String FailMessage = "";
				int idcode = 0;
				// The event ID code and the message suffix both depend on whether the type is
				// VOLCOPY.
				if(this.scheJSONObj.getString("bu_type").equals(ScheduleThread.TYPE_VOLCOPY)){
					FailMessage = " Copy Fail";
					idcode = 0x131800AC;
				}else{
					FailMessage = " Async Fail";
					idcode = 0x131800A8;
				}
				
				long idx = 0;
				if(snapshotH.connectIP.equals("")){
		            idx = scheduleThread.server.evtMgr.issueEvent(7, "Schedule Name:"+snapshotH.schedule_Name+" VP:0x"+Long.toHexString(snapshotH.mirror_smp_id[0]).toUpperCase()+" Exception:"+e.getMessage()+FailMessage, snapshotH.schedule_Uid);
				}else{
					idx = scheduleThread.server.evtMgr.issueEvent(7, "Schedule Name:"+snapshotH.schedule_Name+" Exception:"+e.getMessage()+" device(IP:"+snapshotH.connectIP+") Fail", snapshotH.schedule_Uid);						
				}
				// The device event uses sDevice[0]. If that device is missing, this throws, and
				// issueNewEvent and the change of sch_result to 2 are skipped.
				EventGenerater evt = new EventGenerater(snapshotH.sDevice[0]);
				int[] valNameIdxArr = new int[0];
				long[] ValueArr = new long[0];
				GenEventDataArr gen;
				int[] strNameIdxArr = new int[]{
						20,
						14,
				};
				String ScheduleName = snapshotH.schedule_Name;
				String DeviceID = Integer.toHexString(snapshotH.sDevice[0].deviceID).toUpperCase();							
				if(ScheduleName.equals(""))
					ScheduleName="--";

				String[] StringArr = new String[]{ScheduleName, DeviceID };
				gen = new GenEventDataArr( valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				evt.genEvtData(idcode, gen, 1, 2, 79);
				
	            scheduleThread.server.issueNewEvent(idx);
	            this.snapshotH.sch_result = 2;
			} catch (Exception e2) {
			}
			log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
		}
		
		try{
			// This is an equality test, so pruning runs only for STARTSYNCASNAP, not for the other
			// mirror types that run() sends here.
			if(this.scheJSONObj.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
				
				// scheTaskLength and belongScheduleSnapshot are expected to have been filled by
				// makeMirror. If they are not, an exception lands in the outer catch.
				for(int cnt=0;cnt<snapshotH.scheTaskLength;cnt++){

					ArrayList prune_bat_datas[]= new ArrayList[2];//SourceDevice,TargetDevice 
					ArrayList tmpTasks = new ArrayList();
					for(int xx=0;xx<2;xx++){
						Device selDevice = (Device)snapshotH.sDevice[cnt];						
						// The same side selection as in doTask_mirror: index 1 uses rDevice when
						// present and falls back to the source device otherwise.
						if(xx==1 && snapshotH.rDevice[cnt]!=null){
							selDevice = (Device)snapshotH.rDevice[cnt];
						}
						tmpTasks.clear();
						//make the tasks which has the same source or target IP
						for(Iterator sss = snapshotH.belongScheduleSnapshot.get(cnt).iterator();sss.hasNext();){
							String batidstr = sss.next().toString();
							if(batidstr.indexOf(xx+":")>=0){
								tmpTasks.add(batidstr);
							}							
						}
						
						prune_bat_datas[xx] = new ArrayList();
						int pruneSIreason = 0;
						
						try {
							snapshotH.belongBATs = new ArrayList[1];
							//get all BATs belong this BAS
							snapshotH.belongBATs[0] = selDevice.GatherBATs_raw(snapshotH.mirror_snap_sas_id[cnt][xx], snapshotH.mirror_snap_bas_id[cnt][xx]);
							
							// The rules come from this schedule's own JSON, not from separate
							// prune schedules in the group.
							ArrayList rulelistdata = SchedulerLib.getScheduleRuleList(this.scheJSONObj);
							for(Iterator i=rulelistdata.iterator();i.hasNext();){
								Rule rule = (Rule) i.next();
								if(rule.type == 3){
									int ActivedBATSperBAScount =  snapshotH.BASHasBATACount_raw(0)[1];
									
									// Unlike doTask_mirror, after the over-limit pass there is no
									// continue here, so the count-based pass below also runs on
									// what remains, and pruneSIreason ends as 2.
									if(ActivedBATSperBAScount >= selDevice.maxSnapshotCountPerVolume()){
										pruneSIreason = 3;
										int prune_l = ActivedBATSperBAScount - selDevice.maxSnapshotCountPerVolume();
										log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+" prune_sches tasks:"+tmpTasks+", tmpTasks.size():"+tmpTasks.size()+", rule.every_time:"+rule.every_time+", prune_c:"+prune_l);
										for(int l=0;l<=prune_l;l++){
											long batid = Long.parseLong(tmpTasks.remove(0).toString().split("[:]")[1]);
											if(batid == snapshotH.mirror_snap_bat_id[cnt][xx]){//this m_snapshot_bat_id must keep
												break;
											}
											try {
												prune_bat_datas[xx].add(selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[cnt][xx], snapshotH.mirror_snap_bas_id[cnt][xx], batid));
											} catch (Exception e) {
												log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+", failed getBATData_raw:"+Long.toHexString(batid), e);
											}
										}
									}
									// With 6 remaining tasks and every_time 4, the first two are
									// pruned, unless the kept snapshot is reached first.
									pruneSIreason = 2;
									int prune_c = tmpTasks.size() - rule.every_time;
									log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+" prune_sches tasks:"+tmpTasks+", tmpTasks.size():"+tmpTasks.size()+", rule.every_time:"+rule.every_time+", prune_c:"+prune_c);
									for(int c=0;c<prune_c;c++){										
										long batid = Long.parseLong(tmpTasks.remove(0).toString().split("[:]")[1]);
										if(batid == snapshotH.mirror_snap_bat_id[cnt][xx]){//this m_snapshot_bat_id must keep
											break;
										}
										try {
											prune_bat_datas[xx].add(selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[cnt][xx], snapshotH.mirror_snap_bas_id[cnt][xx], batid));
										} catch (Exception e) {
											log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+", failed getBATData_raw:"+Long.toHexString(batid), e);
										}
									}
								}
								else if(rule.type == 4){
									// With no continue after the over-limit pass, the age-based
									// pass below still runs over the remaining entries, and
									// pruneSIreason ends as 1.
									int ActivedBATSperBAScount = snapshotH.BASHasBATACount_raw(0)[1];
									
									if(ActivedBATSperBAScount >= selDevice.maxSnapshotCountPerVolume()){
										pruneSIreason = 3;
										int prune_l = ActivedBATSperBAScount - selDevice.maxSnapshotCountPerVolume();
										log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+" prune_sches tasks:"+tmpTasks+", tmpTasks.size():"+tmpTasks.size()+", rule.every_time:"+rule.every_time+", prune_c:"+prune_l);
										for(int l=0;l<=prune_l;l++){
											long batid = Long.parseLong(tmpTasks.remove(0).toString().split("[:]")[1]);
											if(batid == snapshotH.mirror_snap_bat_id[cnt][xx]){//this m_snapshot_bat_id must keep
												break;
											}
											try {
												prune_bat_datas[xx].add(selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[cnt][xx], snapshotH.mirror_snap_bas_id[cnt][xx], batid));
											} catch (Exception e) {
												log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+", failed getBATData_raw:"+Long.toHexString(batid), e);
											}
										}
									}
									// The reference value is read at offset 40 of the kept
									// snapshot's data. An entry is pruned when that value minus
									// its own is at least every_time.
									pruneSIreason = 1;
									int basetime = Tool.getInt(snapshotH.mirror_snap_bat_data[cnt][xx], 40, 4);
									for(Iterator j=tmpTasks.iterator();j.hasNext();){
										long batuid = Long.parseLong(j.next().toString().split("[:]")[1]);
										if(batuid == snapshotH.mirror_snap_bat_id[cnt][xx]){//this m_snapshot_bat_id must keep
											continue;
										}
										byte[] bat_data = null;
										try {
											bat_data = selDevice.getBATData_raw(snapshotH.mirror_snap_sas_id[cnt][xx], snapshotH.mirror_snap_bas_id[cnt][xx], batuid);
										} catch (Exception e) {
											log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+", failed getBATData_raw:"+Long.toHexString(batuid), e);
										}
										if(bat_data == null){
											j.remove();
											continue;
										}
										if(basetime - Tool.getInt(bat_data, 40, 4) >= rule.every_time){
											prune_bat_datas[xx].add(bat_data);
											j.remove();
										}
									}										
								}
							}
							log.debug("Schedule Name:"+snapshotH.schedule_Name+" Snapshot Set:0x"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+", prune_bat_datas:"+prune_bat_datas[xx].size());
							// Closes the entries selected for this side, passing the reason from
							// the last pass that ran.
							snapshotH.async_snapshot_close(prune_bat_datas[xx], xx, cnt, selDevice, pruneSIreason);
														
						} catch (Exception e) {
							try {
								EventGenerater evt = new EventGenerater(selDevice);
								int idcode = 0x1318008D;
								int[] valNameIdxArr = new int[0];
								long[] ValueArr = new long[0];
								GenEventDataArr gen;
								int[] strNameIdxArr = new int[]{
										20,
										14,
								};
								String ScheduleName = snapshotH.schedule_Name;
								String DeviceID = Integer.toHexString(selDevice.deviceID).toUpperCase();							
								if(ScheduleName.equals(""))
									ScheduleName="--";

								String[] StringArr = new String[]{ScheduleName, DeviceID };
								gen = new GenEventDataArr( valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
								evt.genEvtData(idcode, gen, 1, 2, 79);
								
								long idx = scheduleThread.server.evtMgr.issueEvent(3, "Schedule Name:"+snapshotH.schedule_Name+" SS ID:"+Long.toHexString(snapshotH.mirror_snap_bas_id[cnt][xx])+" Prune Exception:"+e.getMessage(), snapshotH.schedule_Uid);
					            scheduleThread.server.issueNewEvent(idx);
					            // A prune failure marks the whole run as failed in the stored
					            // schedule.
					            snapshotH.sch_result = 2;
							} catch (Exception e2) {
							}
							log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
						}
					}
				}
			}
		}catch(Exception eo){
			log.debug("", eo);
		}
		
		// The target device and the inband channel share a try block with the source close, so a
		// failure there skips them for that index.
		for(int i=0;i<snapshotH.sDevice.length;i++){
			try{
				snapshotH.sDevice[i].forceClose();
				if(snapshotH.rDevice[i]!=null)
					snapshotH.rDevice[i].forceClose();
				snapshotH.closeInbandSnapCmd(i);
			}catch(Exception e){}
		}
		
		log.debug("My Schedule Task FINISH:"+SchedulerLib.toScheduleString(this.scheJSONObj)+" on:"+Rule.FORMAT_TIME2.format(Calendar.getInstance().getTime()));
		{
			try{
				// Computing the next time and writing back the stored schedule happen in every
				// case, including after a failed mirror or a failed prune.
				this.scheduleThread.run_schedule_time(this.scheJSONObj,Calendar.getInstance(), true);
				
				if(this.scheduleThread.containSchedule(this.scheJSONObj)){
					JSONObject schObj = (JSONObject)ScheduleThread.schedules_JSON.get(this.scheJSONObj.getLong("uid"));
					
					SchedulerLib.restoreScheduleJSONObj(schObj, this.scheJSONObj.getLong("last_time"), this.scheJSONObj.getLong("next_time"), 1, snapshotH.sch_result);
				}
			}catch(Exception e){
				log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(this.scheJSONObj), e);
			}
		}
	}
	
	@Override
	public void run() {
		// Runs on the Timer thread. It marks the stored schedule as running and then starts a
		// worker thread, so a long job does not hold back the timer's later tasks.
		log.debug("My Schedule Task START:"+this.sche+" on:"+Rule.FORMAT_TIME2.format(new Date(this.scheduledExecutionTime())));
		
		try{
			// With the Schedule constructor scheJSONObj is null. This throws, the exception is
			// printed, and the task still runs.
			this.scheJSONObj.put("status", 2);
			ScheduleThread.schedules_JSON.put(this.scheJSONObj.getLong("uid"), this.scheJSONObj);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The work happens on a separate thread because Timer runs all its tasks one after another
		// on a single thread.
		this.workThread = new Thread(){
			@Override
			public void run() {
				try {
					// Uses the JSON bu_type when a JSON schedule is present and otherwise the
					// Schedule's field.
					String buType = (scheJSONObj != null) ? scheJSONObj.getString("bu_type") : sche.bu_type;
					// Types containing DUMP or ZIP go to the backup path. Every other type is
					// matched by substring in the order below, and the first match wins.
					if((buType.indexOf(ScheduleThread.TYPE_DUMP) < 0) && 
							(buType.indexOf(ScheduleThread.TYPE_ZIP) < 0)){
						
						// A type that matches none of these branches runs no task, but the
						// schedule update below is still issued.
						if(buType.indexOf(ScheduleThread.TYPE_CREATEBAT) >=0 ||
								buType.indexOf(ScheduleThread.TYPE_CREATECLOUDBAT) >=0){
							doTask_snapshot_new();
						}else if(buType.indexOf(ScheduleThread.TYPE_STARTSYNC) >=0 || 
								buType.indexOf(ScheduleThread.TYPE_STARTSPLIT) >=0 || 
								buType.indexOf(ScheduleThread.TYPE_VOLCOPY) >=0 ||
								buType.indexOf(ScheduleThread.TYPE_STARTSYNCA) >=0 || 
										buType.indexOf(ScheduleThread.TYPE_STARTSYNCASNAP) >=0 ){
							doTask_mirror_new();
						}else if(buType.indexOf(ScheduleThread.TYPE_SASMIGRATE) >=0){
							doTask_SASMigrate_new();
						}else if(buType.indexOf(ScheduleThread.TYPE_SASTIERMIGRATE) >=0){
							doTask_SASTierMigrate_new();
						}else if(buType.indexOf(ScheduleThread.TYPE_BATTIERMIGRATE) >=0){
							doTask_BATTierMigrate();
						}else if(buType.indexOf(ScheduleThread.TYPE_MEDIASCAN) >=0){
							doTask_MediaScan();
						}
					}else{
						// The backup path reads sche, so it needs the Schedule constructor.
						doTask();
					}					
					
					// Runs after any doTask_* method that returns normally. An exception thrown
					// out of a task skips it and is only logged.
					scheduleThread.server.issueSchduleUpdate("");				
				} catch (Exception e) {
					log.debug("", e);
				}
			}
		};
		
		// run() returns once the thread has started. The job and the rescheduling go on in
		// parallel with the Timer thread.
		this.workThread.start();		
	}	
}
