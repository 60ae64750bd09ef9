/*
 * Runs scheduled storage jobs against the devices listed in a schedule. It takes snapshot images
 * (BATs) of snapshot sets (BASs), starts mirror sync, split, async or volume copy on pairs (SMPs),
 * sets pool and tier migration, and programs media scans. Each entry method fills the shared
 * per-task arrays (sDevice, snap_*_id, mirror_*) and checks licenses and volume state. It then
 * calls a worker: makeSnapshot_EI2, makeMirror_EI or the tier-migrate overloads. The workers lock
 * or flush host volumes through agents, issue device commands, unlock in finally blocks and prune
 * or create spare images. All state lives in instance fields, so an instance runs one job at a
 * time and the entry method must run before its worker; outcomes go out as events and through
 * sch_result.
 */
package wellano;

import jalterix.Agent;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.SnapVss;
import jalterix.snapshot.SnapshotCmd;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import ndmp.data.Rule;
import ndmp.data.Schedule;
import ntool.SchedulerLib;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import jalterix.AgentException;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import java.util.Iterator;
import tool.Tool;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.DataServiceDatabase;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import jalterix.data.LogicalDrive;
import jalterix.data.SnapVol;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.snapshot.SnapshotVolInfo;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import jalterix.data.Channel;
import jalterix.data.filterObject;
import java.util.HashSet;
import java.util.Set;
import jalterix.data.DataManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;




/**
 * make snapshot
 */
public class SnapshotHandle {

  static Logger log = Logger.getLogger("ndmp_log");
  /**
   * Gives access to evtMgr and issueNewEvent, used for every server-side event here, and to
   * scheduleThread, whose lockLockVol/unLockLockVol calls bracket each host-volume lock taken by
   * this class.
   */
  Server server;
  /**
   * Set by makeSnapshot and read in two places. makeSnapshot_VSS takes the volume name from its
   * second '_'-separated field. close deletes the VSS snapshot only when this contains "vss" and
   * not "backupagent".
   */
  String snapshot_str;
  /**
   * Byte offset of the pool (SAS) uid inside raw BAS data, read as 8 bytes with Tool.getLong.
   */
  static int BAS_DATA_SAS_UID;
  /**
   * Byte offset of the pool uid inside raw BAT data, used wherever a BAT record must be tied back
   * to its pool.
   */
  static int BAT_DATA_SAS_UID;
  
  
  /**
   * Offsets of the pool uid inside raw SMS and SMP records; SMP_DATA_SAS_UID is used when reading
   * and writing a pair's label attributes in startAsync.
   */
  static int SMS_DATA_SAS_UID;
  static int SMP_DATA_SAS_UID;
  
  int map_logicalChl = -1;
  int map_scsiid = -1;
  int map_lunNo = -1;
  
  /**
   * Schedule objects for the paths driven by a Schedule (makeMediaScan, makeBATTierMigrate) and
   * read by startSync, lock_vol_mirror and unLock_vol_mirror; the JSON-driven entry points use
   * CurrSchedule instead.
   */
  public Schedule[] schedules ;
  /**
   * JSON of the schedule being run. Its bu_type string selects the mirror mode, and its
   * AuthData_pwd string holds a JSON array with one object per task.
   */
  public org.json.JSONObject CurrSchedule ;
  /**
   * connectIP records the address whose Device constructor threw in getConnectedDevice.
   * schedule_Uid is the schedule uid in upper-case hex; it keys every event and is the owner value
   * written on images this schedule creates.
   */
  public String connectIP = "", schedule_Uid ;
  public String schedule_Name = "" ;
  /**
   * Per-task ids, indexed like sDevice. snap_bas_id is the snapshot set (the "SS ID" in events),
   * snap_sas_id its pool and snap_bat_id the image taken or reused (the "SI ID").
   */
  public Long[] snap_bas_id;
  public Long[] snap_bat_id;
  public Long[] snap_sas_id;
  /**
   * Raw BAT data of the image taken for each task, filled at the end of makeSnapshot_EI2 and
   * appended to belongBATs.
   */
  public byte[][] snap_bat_data;
  /**
   * Per-task flag, true unless the set already holds more active images than the global limit.
   * When false, no spare image is created, and a run that finds no spare image throws.
   */
  public boolean[] createNewBAT ;
  /**
   * Raw BAT data of every image in each task's snapshot set, from GatherBATs_raw.
   * BASHasBATACount_raw and BASHasEmptyBAT_raw read only this list, so it must be refreshed before
   * either is called.
   */
  public ArrayList [] belongBATs ;
  
  /**
   * Snapshot-set uids (pair uids in mirror runs) whose license check failed; canDoSnapshot and the
   * mirror start loops skip these ids.
   */
  ArrayList<Long> licenseExpired = new ArrayList<>();
  /**
   * Pair uids whose target volume is already mapped to a host; startAsync, startSync and
   * startVolCopy skip these pairs.
   */
  ArrayList<Long> targetMapped = new ArrayList<>();
  /**
   * Snapshot-set uids that makeSnapshot2 excludes because the source volume is assigned to another
   * controller, is the target of a copy/mirror pair, or already has a target-snapshot image.
   */
  ArrayList<Long> assignRemote = new ArrayList<>();
  ArrayList<Long> tarVolOfPair = new ArrayList<>();
  ArrayList<Long> hasTargetSI = new ArrayList<>();
  ArrayList<Long> enableCloudCache = new ArrayList<>();
  /**
   * Rule objects from SchedulerLib. A type 3 rule carries a count to keep (or a priority in
   * migrate jobs) in every_time, and a type 4 rule carries an age limit compared against image
   * activation times.
   */
  ArrayList CurrScheduleRules = new ArrayList();                // schedule rules
  /**
   * Reason code per task index, written into the delete event by snapshot_prune: 1 when pruned by
   * age, 2 by the count rule or target-snapshot cleanup, 3 when the device per-volume active limit
   * was reached.
   */
  HashMap<Integer, Integer> prune_bat_datas_reason = new HashMap<>() ;
  /**
   * Mirror per-task arrays. The second index is 0 for the source-side snapshot set and 1 for the
   * target-side one, and a snapshot-set id of -1 means that side has none.
   */
  public long[][] mirror_snap_bas_id;
  public long[][] mirror_snap_bat_id;
  public long[][] mirror_snap_sas_id;
  public byte[][][] mirror_snap_bat_data;
  public boolean[][] mirror_createNewBAT ;
  public ArrayList[][] mirror_belongBATs ;
  /**
   * Per pair task: source SMS uid, destination SMS uid read from the pair data, pair (SMP) uid,
   * and the raw pair data buffer that updateSMPData refreshes.
   */
  public long[] mirror_src_sms_id;
  public long[] mirror_dst_sms_id;
  public long[] mirror_smp_id;
  public byte[][] mirror_smp_data;
  /**
   * Snapshot set that receives the async image for each pair, read from the pair's label attribute
   * in startAsync or created there when missing.
   */
  public long[] mirror_src_async_bas_id;
  /**
   * Logical-drive id and partition tag per task. They are used to find the volume on an in-band
   * host and as the keys passed to lockLockVol/unLockLockVol.
   */
  public int[] target_ld_id;
	public int[] target_ld_tag;
	
  /**
   * BAT uids, as strings, owned by the current schedule for the task being processed; in async
   * runs they are prefixed "0:" or "1:" for the side. The list is rebuilt for each task.
   */
  public ArrayList tasks = new ArrayList();
  /**
   * Task index to its owned-image list. makeSnapshot_EI2 prunes from these lists and startAsync
   * appends the new images to them.
   */
  public HashMap<Integer, ArrayList> belongScheduleSnapshot = new HashMap<>();
  /**
   * Index i is the device for task i; getConnectedDevice reuses an entry with the same IP, so
   * several tasks can share one Device object.
   */
  public Device sDevice [] =null;                    // start device
  /**
   * Stays null for a pair whose target is on the source device; every user then falls back to
   * sDevice for the same index.
   */
  public Device rDevice [] =null;                    // remote sync device
  String snap_volName;
	/**
	 * Number of tasks, i.e. entries in the schedule's AuthData_pwd array; every per-task array in
	 * the JSON paths is sized from it.
	 */
	public int scheTaskLength = 0;
	SnapshotCmd snap ;
	/**
	 * Per-task command channel to the in-band host agent, shared by tasks that name the same
	 * in-band IP; null when a task has no in-band IP.
	 */
	SnapshotCmd[] snapCmd_data;
	/**
	 * In-band agents opened by makeMirror_EI; startAsync and startVolCopy add them to the flush
	 * host list.
	 */
	public ArrayList<Agent> agentListForFlush_pair;
    /**
     * Outcome code for the caller. It stays 0 on success, is set to 2 when a step fails and to 3
     * when the source volume is unmapped or no flush agent connected.
     */
    public int sch_result = 0;
    SnapVss snapVss;
    /**
     * Local agent created by makeSnapshot_VSS or initSnapCmd. When set, it joins the flush hosts,
     * and close() releases it.
     */
    Agent agent;
    /**
     * Milliseconds since the epoch when the job finished, or the VSS creation timestamp in the VSS
     * path.
     */
    public long snapshot_time;
    public String new_backup_path;
	static final boolean ENABLE_DIFF_MIGRATE_EXEC_TOGETHER = false;
		
  /**
   * Only stores the server; every entry point sets up its own per-task state before use.
   */
  public SnapshotHandle(Server server) {
    this.server = server;
  }

  /**
   * create a snapshot according to backup type
   * @param snapshot_str: backup way and backup type
   * @param backup_path
   * @return null if the backup type is not supported
   * @throws Exception 
   */
  public String makeSnapshot(String snapshot_str, String backup_path) throws Exception{
      // Reset per-call state. This entry point handles a single task, so each id array gets one
      // slot.
      map_logicalChl = -1;
      map_scsiid = -1;
      map_lunNo = -1;
      this.snapshot_str = snapshot_str;
      snap_bas_id = new Long[1];
      snap_bat_id = new Long[1];
      snap_sas_id = new Long[1];
      snap_bat_data = new byte[1][];
      belongBATs = new ArrayList[1];

    // The "agent" test comes first, so a string containing both words takes the agent path. That
    // path returns new_backup_path as it stands and takes no snapshot.
    if (snapshot_str.indexOf("agent")>=0){
      return makeSnapshot_EI(backup_path);
    } else if(snapshot_str.indexOf("vss")>=0){
      return makeSnapshot_VSS(backup_path);
    }
    // Neither word is present: nothing is done and the caller receives null.
    return null;
  }

  
	  /**
	   * start sync for the given schedule: connect the devices of every task
	   * and prepare the mirror data, then call makeMirror_EI
	   */
  public void makeMirror(org.json.JSONObject scheduleJSONObject) throws Exception{
		CurrSchedule = scheduleJSONObject;
  	CurrScheduleRules = SchedulerLib.getScheduleRuleList(CurrSchedule);
		// Upper-case hex uid: the key for every event and the owner value compared against each
		// image's schedule attribute.
		schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase() ;
		schedule_Name = CurrSchedule.getString("scheduleName") ;

		// Each array element describes one pair task (addresses, DevID, SrcSMSUid, SMPUid,
		// remoteArg); the array length sizes all per-task arrays below.
		JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));

		scheTaskLength = AuthDataList.length();
			mirror_src_sms_id = new long[scheTaskLength];
			mirror_dst_sms_id = new long[scheTaskLength];
                		  mirror_smp_id = new long[scheTaskLength];
			mirror_smp_data = new byte[scheTaskLength][];
			agentListForFlush_pair = new ArrayList<>();
			target_ld_id = new int[scheTaskLength];
			target_ld_tag = new int[scheTaskLength];
            
            rDevice = new Device[scheTaskLength];
            sDevice = new Device[scheTaskLength];
			// Only the async modes need the two-sided snapshot arrays and the async snapshot-set
			// slot; for other modes these arrays are not reallocated here.
			if (CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_STARTSYNCA)>=0 || CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_STARTSYNCASNAP)>=0){
					mirror_snap_bas_id = new long[scheTaskLength][];
	                    mirror_snap_bat_id = new long[scheTaskLength][];
	                    mirror_snap_sas_id = new long[scheTaskLength][];
	                    mirror_belongBATs = new ArrayList[scheTaskLength][];
	                    mirror_snap_bat_data = new byte[scheTaskLength][][];
						mirror_createNewBAT = new boolean[scheTaskLength][];
                        // sync A
                        mirror_src_async_bas_id = new long[scheTaskLength];
			} else if (CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_STARTSYNCA)>=0){
					mirror_src_async_bas_id = new long[scheTaskLength];
			}
		for (int cnt = 0;cnt<scheTaskLength;cnt++){
			org.json.JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
	  		// getConnectedDevice returns an already connected entry with the same IP, so tasks on
	  		// one array share a Device object.
	  		sDevice[cnt] = getConnectedDevice(AuthDataObj, sDevice);
	  		mirror_src_sms_id[cnt] = AuthDataObj.getLong("SrcSMSUid");
	  		mirror_smp_id[cnt] = AuthDataObj.getLong("SMPUid");
				// remoteArg is '+'-separated. In async-with-snapshot mode the first part is the
				// source snapshot set, and the second is either a target set uid or
				// "ip/pwd/uid/targetSetUid" for a remote device. For example,
				// "1234+host/pw/7/5678" gives ids {1234, 5678} and a remote Device with uid 7.
				String[] idstr = AuthDataObj.getString("remoteArg").split("[+]");
				if (CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_STARTSYNCASNAP)>=0 ){
		                  mirror_snap_bas_id[cnt] = new long[2];
		                  mirror_snap_bat_id[cnt] = new long[2];
		                  mirror_snap_sas_id[cnt] = new long[2];
		                  mirror_belongBATs[cnt] = new ArrayList[2];
	                    mirror_snap_bat_data[cnt] = new byte[2][];
	                    
	                     // The first '+' field is the source-side snapshot set uid, parsed as
	                     // decimal.
	                     mirror_snap_bas_id[cnt][0] = Long.parseLong(idstr[0]);     //get bas id 
                         if (idstr[1].indexOf("/")>=0){
                             int retc = 3;
                             String[] strs = idstr[1].split("[/]");
                             String rdev_ip=strs[0] ;
                             String rdev_pwd=strs[1] ;
                             int rdev_uid=Integer.parseInt(strs[2]) ;
                             mirror_snap_bas_id[cnt][1] = Long.parseLong(strs[3]);
                                 // The remote device is opened with the password-less constructor;
                                 // only its IP and uid are taken from remoteArg.
                                 rDevice[cnt] = new Device(rdev_ip, 58632, rdev_uid, rdev_uid, (byte) 8, false, true);
                             rDevice[cnt].getAgent().setIOTimeout(4);
                             // Up to four attempts: the body runs once, and the post-decrement
                             // lets three retries pass (retc 3, 2, 1), with a 200 ms sleep after
                             // each failed attempt.
                             do {				// retry on failure
                                 rDevice[cnt].initObjInterfaceIdentifierCode();
                                 if (rDevice[cnt].objInterfaceIdCode<=0){
                                     try {
                                         Thread.currentThread().sleep(200);
                                     } catch (Exception e) {}
                                 }
                             } while (rDevice[cnt].objInterfaceIdCode<=0 && (retc--)>0);
                             // A remote device without a usable interface code aborts the whole
                             // mirror setup; its slot is cleared before the throw.
                             if (rDevice[cnt].objInterfaceIdCode<=0) {
                                 log.debug("rDevice.objInterfaceIdCode not acceptable!! = "+rDevice[cnt].objInterfaceIdCode);
                                 rDevice[cnt]= null;
                                 throw new EIException(1, "rDevice.objInterfaceIdCode not acceptable!!");
                             }
                         } else {
                             // No '/' means the target set lives on the source device, so rDevice
                             // stays null for this task.
                             mirror_snap_bas_id[cnt][1] = Long.parseLong(idstr[1]);
                         } 
							            		            
		                  mirror_createNewBAT[cnt] = new boolean[2];
		                  mirror_createNewBAT[cnt][0] = false;
		                  mirror_createNewBAT[cnt][1] = false;               

				} else if (CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_STARTSYNCA)>=0 ){
			  	mirror_snap_bas_id[cnt] = new long[2];
              mirror_snap_bat_id[cnt] = new long[2];
              mirror_snap_sas_id[cnt] = new long[2];
              mirror_belongBATs[cnt] = new ArrayList[2];
              mirror_snap_bat_data[cnt] = new byte[2][];
              mirror_snap_bas_id[cnt][0] = -1;
              
	              mirror_createNewBAT[cnt] = new boolean[2];
	              mirror_createNewBAT[cnt][0] = false;
	              mirror_createNewBAT[cnt][1] = false;  
	              if (idstr.length == 1 && idstr[0].indexOf("/")>=0){
		                 int retc = 3;
                     String[] strs = idstr[0].split("[/]");
                     String rdev_ip=strs[0] ;
                     String rdev_pwd=strs[1] ;
                     int rdev_uid=Integer.parseInt(strs[2]) ;
                     // A three-field remote entry has no strs[3]. The index exception lands here,
                     // and the target set becomes -1, meaning no target-side snapshot.
                     try{
                         mirror_snap_bas_id[cnt][1] = Long.parseLong(strs[3]);
                     } catch (Exception e){
                         //old schedule setting, it needs to update
                         log.debug("old schedule setting, it needs to be updated");
                         mirror_snap_bas_id[cnt][1] = -1;
                     }
                     rDevice[cnt] = new Device(rdev_ip, 58632, rdev_uid, rdev_uid, (byte) 8, false, true);
                     rDevice[cnt].getAgent().setIOTimeout(4);
                     do {				// retry on failure
                         rDevice[cnt].initObjInterfaceIdentifierCode();
                         if (rDevice[cnt].objInterfaceIdCode<=0){
                             try {
                                 Thread.currentThread().sleep(200);
                             } catch (Exception e) {}
                         }
                     } while (rDevice[cnt].objInterfaceIdCode<=0 && (retc--)>0);
                     if (rDevice[cnt].objInterfaceIdCode<=0) {
                         log.debug("rDevice.objInterfaceIdCode not acceptable!! = "+rDevice[cnt].objInterfaceIdCode);
                         rDevice[cnt]= null;
                         throw new EIException(1, "rDevice.objInterfaceIdCode not acceptable!!");
                     }
                 } else {
                     // A bare number is the target set on the source device.
                     mirror_snap_bas_id[cnt][1] = Long.parseLong(idstr[0]);
                 } 
			} 
	        	// Buffer that updateSMPData fills from the device; its length decides how much
	        	// pair data is copied.
	        	mirror_smp_data[cnt] = new byte[SMP_DATA_LEN];
		}
	  	// All tasks are connected and parsed before any pair work starts, so a connection failure
	  	// aborts before anything is changed.
	  	makeMirror_EI();   
  }

  /**
   * Returns a connected Device for an id string of the form "ip/pwd/uid" or a bare uid, which
   * means localhost. An existing entry with the same IP is returned as is, without comparing uid.
   */
  public Device getHaveConnectedDevice(String idStr, Device[] devices) throws Exception{
    String ip, pwd;
    int uid;
    if(idStr.indexOf("/")>=0){
      String[] strs = idStr.split("[/]");
      ip = strs[0];
      pwd = strs[1];
      uid = Integer.parseInt(strs[2]);
    }else{
      ip = "localhost";
      pwd = "";
      uid = Integer.parseInt(idStr);
    }
    for(int i=0; i<devices.length; i++){
      if(devices[i]!=null && devices[i].getAgent().ip.equals(ip)){
        return devices[i];
      }
    }
    // Same connect-and-retry scheme as getConnectedDevice: up to four interface-code attempts, 200
    // ms apart.
    Device rc = new Device(ip, 58632, uid, uid, (byte) 8, false, true);
rc.getAgent().setIOTimeout(4);
    int retc = 3;
   do {				// retry on failure
      	rc.initObjInterfaceIdentifierCode();
      	if (rc.objInterfaceIdCode<=0){
	        try {
	          Thread.currentThread().sleep(200);
	        } catch (Exception e) {}
      	}
      } while (rc.objInterfaceIdCode<=0 && (retc--)>0);
	    // Only ESVA and DS devices are rejected when no interface code was obtained; other device
	    // types are returned even with a code of 0 or less.
	    if (rc.objInterfaceIdCode<=0 && (rc.isESVA()||rc.isDS())){
      	log.debug("device.objInterfaceIdCode not acceptable!! = "+rc.objInterfaceIdCode);
	    	throw new EIException(1, "device.objInterfaceIdCode not acceptable!!");
      }
    return rc;
  }
    
  /**
   * Connects to the device described by one AuthData object, preferring the out-of-band address
   * and falling back to the in-band one. The password comes from ScheduleThread's per-device map,
   * keyed by the uid in upper-case hex, or else from the object's "Pwd".
   */
  public Device getConnectedDevice(org.json.JSONObject devData, Device[] devices) throws Exception{
    String ip, pwd = "";
    int uid = 0;
    String Outbandip = "" ; 
    String Inbandip = "";
    // A missing key or password is only logged; the defaults above (empty addresses, uid 0) are
    // then used for the connection.
    try{
      Outbandip = devData.getString("Outbandip") ;
	    Inbandip = devData.getString("Inbandip") ;
      uid = devData.getInt("DevID");
      ScheduleThread scheduleThread = this.server.scheduleThread;
      // An empty map entry falls back to the JSON's own password field.
      pwd = (String) ScheduleThread.schedules_DevicePWD.get(Integer.toHexString(uid).toUpperCase());
      if (pwd.equals("")) {
        pwd = devData.optString("Pwd");
      }
    }catch (Exception e){
      log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(devData) ,e);     
    }  	
    // The out-of-band address wins when present; with both empty the IP is "" and the lookup and
    // connect below use that.
    if(Outbandip.equals("")){
      ip = Inbandip;
    } else {
      ip = Outbandip;
    }
    // Reuse: the first non-null entry with the same agent IP is returned, so the caller's array
    // may hold one Device in several slots.
    for(int i=0; i<devices.length; i++){
      if(devices[i]!=null && devices[i].getAgent().ip.equals(ip)){
        return devices[i];
      }
    }
    
    Device rc = null;
    try{
      rc = new Device(ip, 58632, uid, uid, (byte) 8, false, pwd);
    }catch (Exception e){
      // Remember the address that failed so the caller can report it, then rethrow unchanged.
      connectIP = ip;
      throw(e);
    }
    // Device ids are taken from DevID after construction, overriding whatever the constructor set.
    rc.uid = uid;
    rc.deviceID = uid;
    rc.getAgent().setIOTimeout(4);
    int retc = 3;
    do {				// retry on failure
      rc.initObjInterfaceIdentifierCode();
      if (rc.objInterfaceIdCode<=0){
        try {
          Thread.currentThread().sleep(200);
        } catch (Exception e) {}
      }
    } while (rc.objInterfaceIdCode<=0 && (retc--)>0);
    if (rc.objInterfaceIdCode <= 0 && ( rc.isESVA()||rc.isDS() )) {
      log.debug("device.objInterfaceIdCode not acceptable!! = "+rc.objInterfaceIdCode);
      throw new EIException(1, "device.objInterfaceIdCode not acceptable!!");
    }                                                                               

    return rc;
  }  
  
  /**
   * Sets uid and deviceID of the given device from the schedule's target id ("ip/pwd/uid" or a
   * bare uid; "host/pw/12" gives 12) and returns the same object, not a copy.
   */
  public Device getSetSourceDevice(Device device, Schedule schedule){
    String  idStr = schedule.targetAuth.id;
    int uid;
    if(idStr.indexOf("/")>=0){
      String[] strs = idStr.split("[/]");
    	uid = Integer.parseInt(strs[2]);
    }else{
      uid = Integer.parseInt(idStr);
    }
	device.uid = uid;
	device.deviceID = uid;
    return device;
  }
  
  /**
   * Programs a media-scan task on the device named by sche.targetAuth.id. The scan type picks the
   * id type and argument array passed to setMediaScanSchedule. Any failure is reported as event 14
   * and is not rethrown.
   */
  public void makeMediaScan(String mediaScanScheduleType, int mediaScanTarget, boolean isMediaScanExecuteOnInit
  												, boolean isMediaScanExecuteConcurr, int mediaScanPriority, Schedule sche) throws Exception
  {
    sDevice = new Device[1];
    // sDevice is a fresh array here, so the lookup finds nothing and opens a new connection.
    sDevice[0] = getHaveConnectedDevice(sche.targetAuth.id, sDevice);
    schedules = new Schedule[1];
    schedules[0] = sche;
    
    int idType = 0;
    int[] argv = null;    
    try {
    	// drive: the target is a slot number, turned into physical channel, SCSI id and LUN from
    	// the device's disk list, which is loaded first.
    	if ( mediaScanScheduleType.equalsIgnoreCase("drive") )
    	{
        idType = 0;
        argv = new int[3];
        sDevice[0].initAllDisks();
        Disk disk = sDevice[0].getDriveBySlot(mediaScanTarget);
        argv[0] = disk.getPhysicalChannelNumber();
            			argv[1] = disk.getScsiID();
            			argv[2] = disk.getScsiLun();
        log.debug("in drive type, argv[0]="+argv[0]+", argv[1]="+argv[1]+", argv[2]="+argv[2]);
    	}
    	else if ( mediaScanScheduleType.equalsIgnoreCase("member") )
    	{
        // member: the target value itself is the single argument.
        idType = 17;
        argv = new int[1];
        argv[0] = mediaScanTarget;
        log.debug("in member type, argv[0]="+argv[0]);
    	}        
      else if ( mediaScanScheduleType.equalsIgnoreCase("ld") )
      {
        idType = 17;
        argv = new int[1];
        argv[0] = 0;	// scsi port
        log.debug("in ld type");
      }
			else if ( mediaScanScheduleType.equalsIgnoreCase("globalspare") )
    	{
        idType = 18;
        log.debug("in globalspare type");
    	}
			else if ( mediaScanScheduleType.equalsIgnoreCase("assign") )
    	{
        idType = 25;
        log.debug("in assign type");
    	}
			else if ( mediaScanScheduleType.equalsIgnoreCase("eligible") )
    	{
        idType = 26;
        log.debug("in eligible type");
    	}

    	// The first element of the scheduled-task list is used as the sequence number for the new
    	// task.
    	Vector rv = sDevice[0].getScheduledTaskList();
      int taskSeqNum = (Integer) rv.get(0);
      String temp = "null";
      // An unrecognised type leaves idType 0 and argv null, and the call below still runs.
      if ( argv != null )
      	temp = argv.toString();
      
      // Start time is the device clock in seconds times 1000 plus 30000, i.e. 30 s from now in
      // milliseconds; a device time of 1000 gives 1030000.
      log.debug("setMediaScanSchedule("+taskSeqNum+",0,"+isMediaScanExecuteOnInit+", "+( ((Long) sDevice[0].getTime().get(0)).longValue() * 1000 + 30000L )+", 0, "+isMediaScanExecuteConcurr+", "+mediaScanPriority+", "+idType+", "+temp);
    	sDevice[0].setMediaScanSchedule(taskSeqNum, 0, isMediaScanExecuteOnInit,
      					((Long) sDevice[0].getTime().get(0)).longValue() * 1000 + 30000L, 0, isMediaScanExecuteConcurr, mediaScanPriority, idType, argv);
      try
      {
        // Success is event 13, carrying the first rule's name, the scan type and the schedule uid;
        // event failures are only logged.
        long idx = server.evtMgr.issueEvent(13, "Schedule Name:"+((Rule) schedules[0].rules.get(0)).name+" mediaScanScheduleType:"+mediaScanScheduleType, Long.toHexString(sche.uid).toUpperCase() );
        server.issueNewEvent(idx); 
      }
      catch (Exception e)
      {
      	log.debug("", e);
      }
    }
    catch (Exception ex)
    {
      log.debug("setMediaScanSchedule error, "+ex.toString() );
      try
      {
        long idx = server.evtMgr.issueEvent(14, "Schedule Name:"+((Rule) schedules[0].rules.get(0)).name+" mediaScanScheduleType:"+mediaScanScheduleType, Long.toHexString(sche.uid).toUpperCase() );
        server.issueNewEvent(idx); 
      }
      catch (Exception e)
      {
      	log.debug("", e);
      }
    }
    
  }//end of makeMediaScan()  

	
	/**
	 * Entry point for JSON snapshot schedules. It fills per-task ids and devices, marks snapshot
	 * sets that must not get a new image, then calls makeSnapshot_EI2. Exclusions are recorded in
	 * lists that canDoSnapshot consults later; excluded sets still go through pruning and
	 * spare-image creation.
	 */
	public void makeSnapshot2(JSONObject scheduleJSONObject) throws Exception
	{
		CurrSchedule = scheduleJSONObject;
		CurrScheduleRules = SchedulerLib.getScheduleRuleList(CurrSchedule);
		schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase();
		schedule_Name = CurrSchedule.getString("scheduleName");
		
		JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
		scheTaskLength = AuthDataList.length();
		
		snap_bas_id = new Long[scheTaskLength];
		snap_bat_id = new Long[scheTaskLength];
		snap_sas_id = new Long[scheTaskLength];
		snap_bat_data = new byte[scheTaskLength][];
		belongBATs = new ArrayList[scheTaskLength];
		// Start by allowing a new spare image for every task; makeSnapshot_EI2 clears the flag
		// when the set is full.
		createNewBAT = new boolean[scheTaskLength];
		sDevice = new Device[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		// These lists belong to the instance and persist across runs, so they are emptied first.
		licenseExpired.clear();
		assignRemote.clear(); 
		tarVolOfPair.clear(); 
		hasTargetSI.clear(); 
		
		for(int i = 0;i<scheTaskLength;i++)
		{
			createNewBAT[i] = true;
			JSONObject AuthDataObj = AuthDataList.getJSONObject(i);
			snap_bas_id[i] = AuthDataObj.getLong("BASUid");
			
			sDevice[i] = getConnectedDevice(AuthDataObj, sDevice);
			EventGenerater evt = new EventGenerater(sDevice[i]);
			
			// An expired snapshot license does not stop the loop. The set is recorded in
			// licenseExpired, an event is raised and sch_result becomes 2.
			if(!hasSnapshotLicense(sDevice[i]))
			{
				log.debug(Integer.toHexString(this.sDevice[i].deviceID).toUpperCase() + " Snapshot License Expire");
				if(!licenseExpired.contains(snap_bas_id[i]))
					licenseExpired.add(snap_bas_id[i]);
				
				int idcode = 320340107;
				int[] valNameIdxArr = {};
				long[] ValueArr = {};
				int[] strNameIdxArr = {20, 14};
				String ScheduleName = schedule_Name;
				String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
				
				if(ScheduleName.equals(""))
					ScheduleName = "--";
					
				String[] StringArr = {ScheduleName,DeviceID};
				
				GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
					
				// Each problem is raised twice: genEvtData creates the device-side event, and
				// issueEvent/issueNewEvent create the server-side one keyed by schedule_Uid.
				evt.genEvtData(idcode, gen, 1, 2, 79);
				
				try{
					long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase() + " License Expire", schedule_Uid);
					server.issueNewEvent(idx);
					sch_result = 2;
				}catch(Exception e){}
			}
			
			// Only devices that support target snapshots get the three exclusion checks below.
			if(this.sDevice[i].supportTargetSnapshot())
			{
				// The BAS record gives the pool uid and, as 8 bytes at the affiliated-media
				// offset, the source volume id used in the checks and messages.
				byte[] bas_data = this.sDevice[i].getBASData_raw(0L, snap_bas_id[i]);
				snap_sas_id[i] = Tool.getLong(bas_data, BAS_DATA_SAS_UID, 8);
				bat_ID[i] = Tool.getLong(bas_data, BAS_DATA_AFFMEDIA_LOW, 8);
				belongBATs[i] = this.sDevice[i].GatherBATs_raw(snap_sas_id[i], snap_bas_id[i]);
				
				int[][] CFG_PAGES = {{1,8,256}};
				this.sDevice[i].initAllMediaExtentId();
				this.sDevice[i].initControllerPagesData(CFG_PAGES);
				this.sDevice[i].refreshAllSASs();
				// Extents, controller pages, pools and SMS/SMP objects are refreshed before the
				// host-info and pair lists below are read from dataManager.
				this.sDevice[i].initAllSMSAndSMP();
				
				// Any image with a non-empty target-snapshot attribute (attribute 26) excludes the
				// whole set; the contains test keeps one entry per set.
				Iterator iter = belongBATs[i].iterator();
				while(iter.hasNext())
				{
					byte[] bat_data = (byte[])iter.next();
					String isTargetSnapshotStr = this.sDevice[i].getObjectAttri_raw(18, Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8), Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8), Tool.getLong(bat_data, BAT_DATA_BAT_UID, 8), dataServiceCode.virtualObjAttribute[26]);
					if((isTargetSnapshotStr.length()>0) && (!hasTargetSI.contains(snap_bas_id[i])))
					{
						hasTargetSI.add(snap_bas_id[i]);
						break;
					}
				}
				if(hasTargetSI.contains(snap_bas_id[i])) 
				{
					try{
						int idcode = 320340108;
						int[] valNameIdxArr = {};
						long[] ValueArr = {};
						int[] strNameIdxArr = {20, 14};
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
						
						if(ScheduleName.equals(""))
							ScheduleName = "--";
							
						String[] StringArr = {ScheduleName,DeviceID};
						
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
							
						evt.genEvtData(idcode, gen, 1, 2, 79);
						
						String msg = "Source volume(0x" + Long.toHexString(bat_ID[i]).toUpperCase() + ") has a target snapshot";
						log.debug(msg);
						
						long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase()+ " "+ msg, schedule_Uid);
						server.issueNewEvent(idx);
						sch_result = 2;
					}catch(Exception e){}
				}
				
				// Host info objects (type 43): when the volume appears under a subsystem uid other
				// than this device's, the set is treated as assigned to the remote controller.
				ArrayList hostInfos = this.sDevice[i].dataManager.getEIObjects(43);
				Iterator iter1 = hostInfos.iterator();
				while(iter1.hasNext())
				{
					ExtendedHostInfo extHostInfo = (ExtendedHostInfo)iter1.next();
					if((extHostInfo.getMediaExtentVolumeId()==bat_ID[i]) && (extHostInfo.getHI_subsystemUid()!=this.sDevice[i].uid) && (!assignRemote.contains(snap_bas_id[i])))
					{
						assignRemote.add(snap_bas_id[i]);
						break;
					}
				}
				if(assignRemote.contains(snap_bas_id[i])) 
				{
					try{
						int idcode = 320340108;
						int[] valNameIdxArr = {};
						long[] ValueArr = {};
						int[] strNameIdxArr = {20, 14};
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
						
						if(ScheduleName.equals(""))
							ScheduleName = "--";
							
						String[] StringArr = {ScheduleName,DeviceID};
						
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
							
						evt.genEvtData(idcode, gen, 1, 2, 79);
						String msg = "Source volume(0x" + Long.toHexString(bat_ID[i]).toUpperCase() + ") is assigned to the remote controller";
						log.debug(msg);
						long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase()+ " "+ msg, schedule_Uid);
						server.issueNewEvent(idx);
						sch_result = 2;
					}catch(Exception e){}
				}
				
				// A copy of the pair list is scanned. A pair whose destination SMS is this volume,
				// with both ends present, makes the set the target of a pair.
				ArrayList smpList = new ArrayList(this.sDevice[i].dataManager.getEIObjects(32));
				Iterator iter2 = smpList.iterator();
				while(iter2.hasNext())
				{
					SMP smp = (SMP)iter2.next();
					SMS dstSMS = smp.getDestSMS();
					if(dstSMS != null && dstSMS.getAffLogicalMediaId()==bat_ID[i] && smp.sourceSMS != null && smp.destinationSMS != null && (!tarVolOfPair.contains(snap_bas_id[i]))) {
						tarVolOfPair.add(snap_bas_id[i]);
						break;
					}
				}
				if(tarVolOfPair.contains(snap_bas_id[i])) 
				{
					try{
						int idcode = 320340108;
						int[] valNameIdxArr = {};
						long[] ValueArr = {};
						int[] strNameIdxArr = {20, 14};
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(this.sDevice[i].deviceID).toUpperCase();
						
						if(ScheduleName.equals(""))
							ScheduleName = "--";
							
						String[] StringArr = {ScheduleName,DeviceID};
						
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
							
						evt.genEvtData(idcode, gen, 1, 2, 79);
						
						String msg = "Source volume(0x" + Long.toHexString(bat_ID[i]).toUpperCase() + ") is the target of a volume copy/mirror pair";
						log.debug(msg);
						
						long idx = server.evtMgr.issueEvent(3, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[i].deviceID).toUpperCase()+ " "+ msg, schedule_Uid);
						server.issueNewEvent(idx);
						sch_result = 2;
					}catch(Exception e){}
				}
			}
		}
		
		// Runs even when every set was excluded; canDoSnapshot then keeps those sets from being
		// activated.
		this.makeSnapshot_EI2();
	}
	
	/**
	 * Checks each pool listed in the schedule and re-applies the type 3 rule priority to pools
	 * still migrating. Returns 1 only when every pool reports migration finished. A license, read
	 * or tier-migration problem returns 0 at once.
	 */
	public int makeSASMigrate(JSONObject scheduleJSONObject) throws Exception
	{
		CurrSchedule = scheduleJSONObject;
		CurrScheduleRules = SchedulerLib.getScheduleRuleList(CurrSchedule);
		schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase();
		schedule_Name = CurrSchedule.getString("scheduleName");
		int result = 1;
		snap_sas_id = new Long[1];
		
		// AuthData is grouped three ways: entries per device, entries per pool, and the pools of
		// each device. DeviceList and PoolList keep first-seen order without duplicates.
		HashMap DeviceGroup = new HashMap(); 
		HashMap PoolGroup = new HashMap(); 
		HashMap PoolbyDeviceMap = new HashMap(); 
		ArrayList DeviceList = new ArrayList(); 
		ArrayList PoolList = new ArrayList(); 
		
		JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
		for(int cnt = 0; cnt < AuthDataList.length(); cnt++)
		{
			JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			// The boxed Long values compare by equals, so contains finds duplicates by value.
			if(!DeviceList.contains(AuthDataObj.getLong("DevID")))
				DeviceList.add(AuthDataObj.getLong("DevID"));
			if(!PoolList.contains(AuthDataObj.getLong("SASUid")))
				PoolList.add(AuthDataObj.getLong("SASUid"));
			DeviceGroup.put(AuthDataObj.getLong("DevID"), SchedulerLib.getSameDevbyObj(AuthDataObj.getLong("DevID"), AuthDataList));
			PoolGroup.put(AuthDataObj.getLong("SASUid"), SchedulerLib.getSamePoolbyObj(AuthDataObj.getLong("SASUid"), AuthDataList));
			PoolbyDeviceMap.put(AuthDataObj.getLong("DevID"), SchedulerLib.getSameDevbyPool(AuthDataObj.getLong("DevID"), AuthDataList));
		}
		// One result slot per distinct pool, filled in visit order through count.
		int[] tempResult = new int[PoolList.size()];
		int count = 0;
		sDevice = new Device[DeviceGroup.size()];
		for(int cnt = 0; cnt < DeviceList.size(); cnt++)
		{
			JSONArray sameDevice =   (JSONArray)DeviceGroup.get( (Long)DeviceList.get(cnt));
			// The first entry for a device supplies its connection data.
			JSONObject deviceData = sameDevice.getJSONObject(0);
			sDevice[cnt] = getConnectedDevice(deviceData, sDevice);
			ArrayList poolList = (ArrayList)PoolbyDeviceMap.get((Long)DeviceList.get(cnt));
			for(int cnt1 = 0; cnt1 < poolList.size(); cnt1++)
			{
				EventGenerater evt = new EventGenerater(sDevice[cnt]);
				
				// Only one slot is used; it holds the pool being checked in this iteration.
				snap_sas_id[0] = (Long) poolList.get(cnt1);
				
				if(!hasVirtualLicense(sDevice[cnt]))
				{
					log.debug(Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase() + " Virtual License Expire");
					
					int idcode = 320340128;
					int[] valNameIdxArr = {};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20, 14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase();
					
					if(ScheduleName.equals(""))
						ScheduleName = "--";
						
					String[] StringArr = {ScheduleName,DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
						
					evt.genEvtData(idcode, gen, 1, 2, 79);
					
					long idx = server.evtMgr.issueEvent(12, "Schedule Name:"+schedule_Name+" Device ID:" + Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase()+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " License Expire", schedule_Uid);

					server.issueNewEvent(idx);
					sch_result = 2;
					return 0;
				}
				
				// A pool that cannot be read returns 0 without raising an event.
				try
				{
					sDevice[cnt].getSASData_raw(snap_sas_id[0]);
				}
				catch(Exception e)
				{
					log.debug("getSASData_raw error:", e);
					return 0;
				}
				
				log.debug("isPoolTierMigrateInProgress: "+isPoolTierMigrateInProgress(sDevice[cnt],snap_sas_id[0]));
				if(sDevice[cnt].isPoolTierMigrateInProgress(snap_sas_id[0]))
				{
					log.debug("Can not do pool migration because tier is migrating!");
					
					int idcode = 320340129;
					int[] valNameIdxArr = {};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20, 14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(this.sDevice[cnt].deviceID).toUpperCase();
					
					if(ScheduleName.equals(""))
						ScheduleName = "--";
						
					String[] StringArr = {ScheduleName,DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
					
					evt.genEvtData(idcode, gen, 1, 2, 79);
					
					long idx = server.evtMgr.issueEvent(12, "Schedule Name:"+schedule_Name+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " Tier is migrating! ", schedule_Uid);
					server.issueNewEvent(idx);
					sch_result = 2;
					return 0;
				}
				
				boolean isInMigrating = false;
				if(sDevice[cnt].isSASInMigrating_raw(snap_sas_id[0]))
				{
					isInMigrating = true;
				}
				// Migration is still running: re-apply the priority and count the pool as not
				// finished.
				if(isInMigrating)
				{
					int priority = -1;
					Iterator i = CurrScheduleRules.iterator();
					while(i.hasNext())
					{
						ndmp.data.Rule r = (ndmp.data.Rule)i.next();
						if(r.type == 3)
						{
							priority = r.every_time;
							break;
						}
					}
					if(priority != -1)
					{
						sDevice[cnt].setSASMigratePriority_raw(snap_sas_id[0], priority);
						try
						{
							// map the rule priority to its display index
							if (priority == 3)
								priority = 1;
							else if (priority == 5)
								priority = 3;
							else if (priority == 6)
								priority = 5;
							// Values other than 3, 5 and 6 index dataServiceCode.priority
							// unchanged; for example, 4 stays 4.
							long idx = server.evtMgr.issueEvent(10, "Schedule Name:"+schedule_Name+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " Migration Priority:"+dataServiceCode.priority[priority], schedule_Uid);
							server.issueNewEvent(idx);
							
						}catch(Exception e){}
					}
					else
					{
						log.debug("makeSASMigrate can't find priority rule");
					}
					// A pool still migrating makes the overall result 0.
					tempResult[count] = 0;
				}
				else
				{
					try
					{
						long idx = server.evtMgr.issueEvent(10, "Schedule Name:"+schedule_Name+" POOL ID:0x"+Long.toHexString(snap_sas_id[0]).toUpperCase()+ " Migration Completed", schedule_Uid);
						server.issueNewEvent(idx);
					}catch(Exception e){}
					tempResult[count] = 1;
				}
				count++;
			}
		}
		// Any slot other than 1, including one never filled, gives 0.
		for(int i = 0; i < tempResult.length; i++)
		{
			if(tempResult[i] != 1)
			{
				result = 0;
			}
		}
		if(result ==0 )
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
	
	
	/**
	 * Tier-migrates the first snapshot set named in the schedule's target password string. The
	 * string also yields the pool and a second set id, but the two-argument overload reads only
	 * snap_sas_id[0] and snap_bas_id[0].
	 */
	public int makeBATTierMigrate(String snapshot_str, Schedule schedule) throws Exception
	{
		snap_sas_id = new Long[1];
		snap_bas_id = new Long[2];
		schedules = new Schedule[1];
		sDevice = new Device[schedules.length];
		schedules[0] = schedule;
		
		// pwd holds "<SASUid>+<BASUid>+<BASUid>"
		String[] ids = schedule.targetAuth.pwd.split("[+]");
		snap_sas_id[0] = Long.parseLong(ids[0]);
		snap_bas_id[0] = Long.parseLong(ids[1]);
		snap_bas_id[1] = Long.parseLong(ids[2]);
		sDevice[0] = this.getHaveConnectedDevice(schedules[0].targetAuth.id, sDevice);
		
		// No tiering license: an event is raised with the first rule's name, and the pool is left
		// untouched with result 0.
		if(!hasStorageTieringLicense(sDevice[0]))
		{
			log.debug(Integer.toHexString(this.sDevice[0].deviceID).toUpperCase() + " Tier License Expire");
			EventGenerater evt = new EventGenerater(sDevice[0]);
			
			int idcode = 320340128;
			int[] valNameIdxArr = {};
			long[] ValueArr = {};
			int[] strNameIdxArr = {20, 14};
			String ScheduleName = schedule_Name;
			String DeviceID = Integer.toHexString(this.sDevice[0].deviceID).toUpperCase();
			
			if(ScheduleName.equals(""))
				ScheduleName = "--";
				
			String[] StringArr = {ScheduleName,DeviceID};
			
			GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				
			evt.genEvtData(idcode, gen, 1, 2, 79);
			
			
			long idx = server.evtMgr.issueEvent(12, "Schedule Name:"+((Rule)schedules[0].rules.get(0)).name+" Device ID:" + Integer.toHexString(this.sDevice[0].deviceID).toUpperCase()+" POOL ID:0x"+Long.toHexString(snap_sas_id[0])+ " License Expire", Long.toHexString(schedules[0].uid).toUpperCase());

			server.issueNewEvent(idx);
			return 0;
		}
		
		// Passes every image of the pool; the overload then works on snap_bas_id[0].
		ArrayList bat_datas = this.sDevice[0].GatherBATs_raw(snap_sas_id[0]);
		return makeBATTierMigrate(snapshot_str, bat_datas);
	}
	
	/**
	 * True when the pool's distribute-data section index is 3; here only used in debug logs.
	 */
	private boolean isNoRedistribution(Device device, long SASUid) throws AgentException, EIException
	{		
		int sasTierMigrationMode = device.getDistributeDataSectionIdx_raw(SASUid);
		if(sasTierMigrationMode == 3)
			return true;
		else
			return false;
	}

	/**
	 * Reports whether any set in the pool has a tier migration in progress. It replaces
	 * snap_sas_id, snap_bas_id and snap_bat_id with new one-slot arrays and leaves them holding
	 * the last image read. isBASTierMigrationInProgress logs that last image.
	 */
	private boolean isPoolTierMigrateInProgress (Device device, long SASUid)
			throws AgentException, EIException {
		this.snap_sas_id = new Long[1];
		this.snap_bas_id = new Long[1];
		this.snap_bat_id = new Long[1];
		// Raw BAT layout used here: pool uid at 0, set uid at 8 and image uid at 16, 8 bytes each.
		ArrayList ori_bat_datas = device.GatherBATs_raw(SASUid);
		ArrayList bat_datas = new ArrayList();
		Iterator i = ori_bat_datas.iterator();
		while (i.hasNext()) {
			byte[] rawData = (byte[]) i.next();
			this.snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
			this.snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
			this.snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
			// The first pass drops images whose set cannot be read (null or exception), so the
			// second pass only reads sets known to exist.
			boolean found = true;
			byte [] rawBas = null;
			try {
				rawBas = (byte[]) device.GatherBAS_raw(this.snap_sas_id[0], this.snap_bas_id[0]);
				if (rawBas == null) {
					found =false;
				}
			} catch (Exception ex) {
				found =false;
				log.debug("cannot find bas:" + Long.toHexString(this.snap_bas_id[0])
						.toUpperCase());
			}
			if (found == true){
				bat_datas.add(rawData);
			}
		}

		i = bat_datas.iterator();
		while (i.hasNext()) {
			byte[] rawData = (byte[]) i.next();
			this.snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
			this.snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
			this.snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
			log.debug("BAT:"
					+ Long.toHexString(this.snap_bat_id[0]).toUpperCase());
			byte [] rawBas = null;
			rawBas = (byte[]) device.GatherBAS_raw(this.snap_sas_id[0], this.snap_bas_id[0]);
			if (isBASTierMigrationInProgress(rawBas)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts data tier migration for the pools in the schedule. For each pool it aborts a running
	 * migration and builds the list of virtual-volume sets and snapshot-image sets to move. It
	 * then checks license, set availability and pool state, and sets each set's optimal
	 * distribution through makeBATTierMigrate. It returns from inside the loop once the first pool
	 * reaches the final check; later pools are reached only when earlier ones are skipped by
	 * continue.
	 */
	public int makeSASTierMigrate(JSONObject scheduleJSONObject) throws Exception {
		CurrSchedule = scheduleJSONObject;
        CurrScheduleRules = SchedulerLib.getScheduleRuleList(scheduleJSONObject);
        schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase();
        schedule_Name = CurrSchedule.getString("scheduleName");
		int result = 0;
		String params [] = null;
        this.snap_sas_id = new Long[1];
        this.snap_bas_id = new Long[1];
        this.snap_bat_id = new Long[1];
		HashMap DeviceGroup = new HashMap();
		HashMap PoolGroup = new HashMap();
		HashMap PoolbyDeviceMap = new HashMap();
		ArrayList DeviceList = new ArrayList();
		ArrayList PoolList = new ArrayList();
		JSONArray AuthDataList = new JSONArray (CurrSchedule.getString("AuthData_pwd"));
		// Priority comes from the first type 3 rule and defaults to 5 when the schedule has none.
		int priority = -1;
		Iterator j = CurrScheduleRules.iterator();
    	while (j.hasNext()){
    		Rule rule = (Rule)j.next();
    		if(rule.type == 3){
    			priority = rule.every_time;
    			break;
    		}
    	}
    	if(priority == -1)
    		priority = 5;
		
		for(int cnt = 0; cnt<AuthDataList.length(); cnt ++)
		{
			JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			if(!DeviceList.contains(AuthDataObj.getLong("DevID")))
					DeviceList.add(AuthDataObj.getLong("DevID"));
			if(!PoolList.contains(AuthDataObj.getLong("SASUid")))
					PoolList.add(AuthDataObj.getLong("SASUid"));
			DeviceGroup.put(AuthDataObj.getLong("DevID"),SchedulerLib.getSameDevbyObj(AuthDataObj.getLong("DevID"),AuthDataList));
			PoolGroup.put(AuthDataObj.getLong("SASUid"),SchedulerLib.getSamePoolbyObj(AuthDataObj.getLong("SASUid"),AuthDataList));
			PoolbyDeviceMap.put(AuthDataObj.getLong("DevID"),SchedulerLib.getSameDevbyPool(AuthDataObj.getLong("DevID"),AuthDataList));
		}				
        this.sDevice = new Device[DeviceGroup.size()];
		// Label used in event text: "POOL" on ESVA devices and "LV" otherwise.
		String[] Type = new String[DeviceGroup.size()];
		for(int cnt = 0; cnt<DeviceList.size(); cnt++)
		{
			JSONArray deviceDatas = (JSONArray) DeviceGroup.get(DeviceList.get(cnt));
			JSONObject deviceData = (JSONObject) deviceDatas.getJSONObject(0);
			sDevice[cnt] = getConnectedDevice(deviceData, sDevice);
			if(sDevice[cnt].isESVA()) Type[cnt] = "POOL";
			else Type[cnt] = "LV";
			ArrayList poolList = (ArrayList)PoolbyDeviceMap.get(DeviceList.get(cnt));
			for(int cnt1 = 0; cnt1<poolList.size(); cnt1++)
			{				
				boolean isTierMigrationInprogressing = false;
				// Per-pool working state: sets found migrating, the pool's BAS objects, the
				// '+'-joined id strings and a record of ids already added.
				ArrayList<BAS> inprogressingBASList = new ArrayList<BAS>();
				ArrayList<BAS> BASListbySAS = new ArrayList<BAS>();
				String Tempparams_all = "";
				String Defaultparams_vv = "";
				String Defaultparams_si = "";
				String Tempparams = "";
				HashMap<Long,String> BASrecord = new HashMap<Long,String>();
				snap_sas_id[0] = (Long)poolList.get(cnt1);
//abort tier migration job which is already running
		        byte[] sasRowData=sDevice[cnt].getSASData_raw(snap_sas_id[0]);
		        // A SAS object is built from the raw pool data so its sets can be listed and a
		        // running migration aborted.
		        SAS sasObj=new SAS(sasRowData);
		        sasObj.device = sDevice[cnt];
		        sasObj.mapping(true);
		        sDevice[cnt].initAllBAS_raw(sasObj.getSASUid(), sDevice[cnt]);
		        // Sets flagged as tier migrating are remembered so they can be re-added to the
		        // work list after the abort.
		        BASListbySAS = sasObj.getBelongBAS();
				for(Iterator j1 = BASListbySAS.iterator(); j1.hasNext();){
					BAS BasObj = (BAS)j1.next();
					if(BasObj.isVVDataTieredMigrating()){
						isTierMigrationInprogressing = true;
						inprogressingBASList.add(BasObj);
					}
				}
				
				// Work string: the pool uid, then "+vv" ids, then "+si" ids, e.g. "100+7+9+12"; it
				// is later split on '+', with index 0 as the pool.
				Tempparams_all = String.valueOf(snap_sas_id[0]);
				
				// Default schedules and DS devices take every set in the pool; others take only
				// the sets listed for this pool in AuthData.
				if(CurrSchedule.getBoolean("isDefault") || sDevice[0].isDS())
				{
					ArrayList all_bas_datas = sDevice[cnt].GatherBASs_raw(snap_sas_id[0]);
					for (Iterator i = all_bas_datas.iterator(); i.hasNext();)
		            {
		                byte[] rawData = (byte[]) i.next();
		                String vvAttri = (String) sDevice[cnt].getObjectAttri_raw(17, Tool.getLong(rawData, 0, 8), Tool.getLong(rawData, 8, 8),
		                        0L, dataServiceCode.virtualObjAttribute[4]);
		                String scAttri = sDevice[cnt].getObjectAttri_raw(17, Tool.getLong(rawData, 0, 8), Tool.getLong(rawData, 8, 8),
		                        0L, dataServiceCode.virtualObjAttribute[23]);
		                // A set with a virtual-volume attribute goes to the VV list. A set with
		                // neither that nor attribute 23 goes to the snapshot-image list, and any
		                // other set is left out. BASrecord keeps each id once.
		                if(vvAttri.trim().length()!=0)
		                {
		                	String isVVRecord = BASrecord.get(Tool.getLong(rawData, 8, 8));
		                	if(isVVRecord == null)
		                	{
			                    Defaultparams_vv = Defaultparams_vv + "+" + Tool.getLong(rawData, 8, 8);
			                    BASrecord.put(Tool.getLong(rawData, 8, 8),"true");
		                	}
		                }
		                else if(scAttri.trim().length() == 0)
		                {
		                	String isSIRecord = BASrecord.get(Tool.getLong(rawData, 8, 8));
		                	if(isSIRecord == null)
		                	{
		                		Defaultparams_si = Defaultparams_si + "+" + Tool.getLong(rawData, 8, 8);
		                		BASrecord.put(Tool.getLong(rawData, 8, 8),"true");
		                	}
		                }
		            }
				}
				else {
					JSONArray SASAuthDataList = (JSONArray) PoolGroup.get(snap_sas_id[0]);
					for(int a = 0; a<SASAuthDataList.length(); a++)
					{
						JSONObject AuthDataObj = SASAuthDataList.getJSONObject(a);
		                String vvAttri = (String) sDevice[cnt].getObjectAttri_raw(17, snap_sas_id[0], ((Long) AuthDataObj.get("BASUid")),
		                        0L, dataServiceCode.virtualObjAttribute[4]);
		                String scAttri = sDevice[cnt].getObjectAttri_raw(17, snap_sas_id[0], ((Long) AuthDataObj.get("BASUid")),
		                        0L, dataServiceCode.virtualObjAttribute[23]);
		                if(vvAttri.trim().length()!=0)
		                {
		                	String isVVRecord = BASrecord.get(((Long) AuthDataObj.get("BASUid")));
		                	if(isVVRecord == null)
		                	{
			                    Defaultparams_vv = Defaultparams_vv + "+" + ((Long) AuthDataObj.get("BASUid"));
			                    BASrecord.put(((Long) AuthDataObj.get("BASUid")),"true");
		                	}
		                }
		                else if(scAttri.trim().length() == 0)
		                {
		                	String isSIRecord = BASrecord.get(((Long) AuthDataObj.get("BASUid")));
		                	if(isSIRecord == null)
		                	{
			                    Defaultparams_si = Defaultparams_si + "+" + ((Long) AuthDataObj.get("BASUid"));
			                    BASrecord.put(((Long) AuthDataObj.get("BASUid")),"true");
		                	}
		                }
					}
				}
				if(isTierMigrationInprogressing)
				{
					// The abort covers the whole pool and happens before any new distribution is
					// set.
					tool.Tool.printDebugMsg("Abort cruuent tier migration job in progressing for pool:" + sasObj.getSASUid());
					sasObj.abortMigrate();
					// On non-DS devices, sets that were migrating but are missing from the list
					// are appended by kind, so the restart covers them.
					if(!sDevice[cnt].isDS())
					{
						Tempparams = String.valueOf(snap_sas_id[0]) + Defaultparams_vv + Defaultparams_si;
						String []Tempparams_vvandsi = Tempparams.split("[+]");
						boolean isExistinList = false;
						for(Iterator m = inprogressingBASList.iterator(); m.hasNext();){
							isExistinList = false;
							BAS inprogressingBasObj = (BAS)m.next();
							for(int n=0; n<Tempparams_vvandsi.length; n++)
							{
								if(inprogressingBasObj.getBASUid()==Long.parseLong(Tempparams_vvandsi[n])){
									isExistinList = true;
									break;
								}
							}
							if(isExistinList==false){
								if(inprogressingBasObj.isBASForVirtualVolume()){
									Defaultparams_vv = Defaultparams_vv + "+" + String.valueOf(inprogressingBasObj.getBASUid());
								}
								else{
									Defaultparams_si = Defaultparams_si + "+" + String.valueOf(inprogressingBasObj.getBASUid());
								}
									
							}
						}
					}
				}
				Tempparams_all = Tempparams_all + Defaultparams_vv + Defaultparams_si;

				params = Tempparams_all.split("[+]");

				// Ids after the pool uid; "100+7+9+12" gives {"7","9","12"}.
				String todo_bas_id[] = new String[params.length-1];
			    for(int i=1; i<params.length; i++)
	            {
	                todo_bas_id[i-1] = params[i];
	            }
				if(!hasStorageTieringLicense(sDevice[cnt])) {
					log.debug(Integer.toHexString(sDevice[cnt].deviceID).toUpperCase() + " Tier License Expire");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A0; 
					int []valNameIdxArr= new int[0];
					long []ValueArr = new long[0];
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[0].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name + " Device ID:"+Integer.toHexString(sDevice[cnt].deviceID).toUpperCase()+ Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " License Expire",schedule_Uid);
					server.issueNewEvent(idx);
					this.sch_result = 2;
					return 0;
				}
				
				// Keep only images whose set can be read. If none can, including an empty pool
				// where 0 equals 0, an event is raised and the next pool is tried.
				ArrayList ori_bat_datas = sDevice[cnt].GatherBATs_raw(snap_sas_id[0].longValue());
				int basErrCnt = 0;
				int cntVV = 0;
				int cntSI = 0;
				ArrayList bat_datas = new ArrayList();
				for (Iterator i = ori_bat_datas.iterator(); i.hasNext();) {
					byte[] rawData = (byte[]) i.next();
					snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
					snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
					snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
					boolean found = true;
					byte [] rawBas = null;
					try {
						rawBas = (byte[]) sDevice[cnt].GatherBAS_raw(snap_sas_id[0], snap_bas_id[0]);
						if (rawBas == null) {
							basErrCnt++;
							found =false;
						} 
					} catch (Exception ex) {
						basErrCnt++;
						found =false;
						log.debug("cannot find bas:" + Long.toHexString(snap_bas_id[0])
								.toUpperCase());
					}
					if (found == true){
						bat_datas.add(rawData);
					}
				}
				int ret = 0;
				if (basErrCnt == ori_bat_datas.size()) {
					ret = 1;
					log.debug("All the bas list not found!");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A2; 
					int []valNameIdxArr= {};
					long []ValueArr = {};
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[cnt].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};
					
					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name + Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Specified volumes not found! ",schedule_Uid);
					server.issueNewEvent(idx);
					this.sch_result = 2;
					continue;
				}
				
				log.debug("isSASInMigrating_raws: " + sDevice[cnt].isSASInMigrating_raw(snap_sas_id[0].longValue()));
				log.debug("isSASInMigratingPaused_raw: " + sDevice[cnt].isSASInMigratingPaused_raw(snap_sas_id[0].longValue()));
				log.debug("isNoRedistribution: " + isNoRedistribution(sDevice[cnt], snap_sas_id[0].longValue())
						+ ", getDistributeDataSectionIdx_raw: " + sDevice[cnt].getDistributeDataSectionIdx_raw(snap_sas_id[0].longValue()));
				// A running, unpaused pool migration blocks tier migration and ends the method
				// with 0.
				if(this.sDevice[cnt].isSASInMigrating_raw(this.snap_sas_id[0])
						&& !this.sDevice[cnt].isSASInMigratingPaused_raw(this.snap_sas_id[0])){
    				log.debug("Can not do tier migration because pool is migrating!");
	                long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name + Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + Type[cnt]+" is migrating! ",schedule_Uid);
	                server.issueNewEvent(idx);
	                this.sch_result = 2;
	                return 0;
				}

				// Counts scheduled sets whose image has a VV attribute. Each image's pending
				// migrate distribution is also cleared before new ratios are set.
				for (Iterator i = bat_datas.iterator(); i.hasNext();) {
					byte[] rawData = (byte[]) i.next();
					snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
					snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
					snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
					boolean isSched = false;
					for (int k=0; k<todo_bas_id.length; k++) {
						if (Long.parseLong(todo_bas_id[k]) == snap_bas_id[0]) {
							isSched = true;
							break;
						}
					}
					String vvAttri = (String) sDevice[cnt].getObjectAttri_raw(18, snap_sas_id[0], snap_bas_id[0], snap_bat_id[0], dataServiceCode.virtualObjAttribute[6]);
					if (vvAttri.trim().length()!=0 && isSched){
						cntVV++;
					}
					log.debug("BAT:"
							+ Long.toHexString(snap_bat_id[0]).toUpperCase());
					// A pending migrate distribution is cleared by writing an empty list; a
					// failure is only logged.
					ArrayList TireOptimalDistribution = sDevice[cnt].getTireOptimalDistributionForMigrate_raw(snap_sas_id[0],snap_bas_id[0]);
					if(TireOptimalDistribution.size()>0)
					{
						boolean ret12 = sDevice[cnt].setTierOptimalDistributionForMigrate_raw(snap_sas_id[0],snap_bas_id[0],new ArrayList());
						if (ret12 == false) {
							log.debug("BAS " + Long.toHexString(snap_bas_id[0]).toUpperCase() 
									+ ", clearTierOptimalDistributionForMigrate_raw failed");
						}
					}
                }
				cntSI = params.length - 1 - cntVV;
				log.debug("cntVV = " + cntVV + ", cntSI = " + cntSI + ", params.length = " + params.length);

				todo_bas_id = new String[cntVV];
			    for (int i=1; i<todo_bas_id.length+1; i++) {
			    	todo_bas_id[i-1] = params[i];
			    }
			    String todo_dsbas_id[] = new String[cntSI];
			    for (int i=cntVV+1; i<todo_dsbas_id.length+1+cntVV; i++) {
			    	todo_dsbas_id[i-(cntVV+1)] = params[i];
			    }
				// Media extents of the pool; their count is passed when the volume's capacity
				// distribution is recomputed.
				ArrayList me_datas = this.sDevice[cnt].GatherMEs_raw(snap_sas_id[0]);
				
				byte[] rawSas = this.sDevice[cnt].getSASData_raw(snap_sas_id[0]);
				// das = 2^(byte 12 + 9) / 2^10, so a stored 3 gives 4; it scales the minimum-size
				// value below.
				long das = 1 << (Tool.getInt(rawSas, 12, 1) + 9 - 10);
				// Tier groups list the media extent uids of each tier, used to sum the volume's
				// size per tier.
				ArrayList <jalterix.dataService.dataServiceCode.TierMEListEntry> tierGrps = sDevice[cnt].getTierMediaExtentGroup_raw(snap_sas_id[0]);

				for (Iterator i = bat_datas.iterator(); i.hasNext();) {
					byte[] rawData = (byte[]) i.next();
					snap_sas_id[0] = tool.Tool.getLong(rawData, 0, 8);
					snap_bas_id[0] = tool.Tool.getLong(rawData, 8, 8);
					snap_bat_id[0] = tool.Tool.getLong(rawData, 16, 8);
					String vvAttri = (String) this.sDevice[cnt].getObjectAttri_raw(18, snap_sas_id[0], snap_bas_id[0], snap_bat_id[0], dataServiceCode.virtualObjAttribute[6]);
					log.debug("BAT:"
							+ Long.toHexString(snap_bat_id[0]).toUpperCase());

					/* Wait up to 3 minutes while tier migration of this BAS is in progress.
					 */
					int timeOut = 60*3; // in seconds
					byte [] rawBas = null;
					// Polls every 3 s for up to 180 s. It stops early when the set reports
					// complete or aborted, has no extra-info offset (MSEIO 0), or is no longer in
					// progress.
					do {
						rawBas = (byte[]) sDevice[cnt].GatherBAS_raw(snap_sas_id[0], snap_bas_id[0]);
                        int MSEIO = Tool.getInt(rawBas, 18, 2);
						if (isBASTierMigrationComplete(rawBas)) {
							break;
						} else if (isBASTierMigrationAborted(rawBas)) {
							break;
                        } else if (MSEIO==0) {
                            break;
                        }
						try {
							Thread.sleep(1000*3);
						}
						catch (Exception ex) {}
						timeOut -= 3;
                        log.debug("BAS " + Long.toHexString(snap_bas_id[0]).toUpperCase() + 
                        		", tier migration is in progress...");
                        if (!isBASTierMigrationInProgress(rawBas)) {
                            break;
                        }
					} while (timeOut > 0);
					boolean foundBas = false;
					boolean foundDsBas = false;
					// Only images with a VV attribute are matched against the VV list; any image
					// not found there may match the snapshot-image list.
					if(vvAttri.trim().length()!=0 ){
						for(int t=0; t<todo_bas_id.length; t++){
							String bas_id = todo_bas_id[t];
							if(Long.parseLong(bas_id) == snap_bas_id[0]){
								foundBas = true;
								break;
							}
						}
					}
					if(!foundBas){
						for(int t=0; t<todo_dsbas_id.length; t++){
							String bas_id = todo_dsbas_id[t];
							if(Long.parseLong(bas_id) == snap_bas_id[0]){
								foundDsBas = true;
								break;
							}
						}
					}

					// Sector count at offset 76 times 512 bytes, shifted right by 20 into MiB;
					// 4194304 sectors give 2048.
					long vvSize = tool.Tool.getLong(rawData, 76, 8) * 512L >>20;
					String min = (String) this.sDevice[cnt].getObjectAttri_raw(17, snap_sas_id[0], snap_bas_id[0], 0L,
	                         dataServiceCode.preDefinedObjAttribute[8]);
					long minVirtualVolSize = 0;
					if (min.equals("")) {
						minVirtualVolSize = 0;
					} else {
						try {
							// The minimum-size attribute is hex, scaled by das/1024: "400" with
							// das 4 gives 1024 * 4 / 1024 = 4. A blank or unparsable value counts
							// as 0.
							minVirtualVolSize = Long.parseLong(min, 16) * das /1024 ;
						} catch (NumberFormatException e) {
							minVirtualVolSize = 0;
						}
					}
					log.debug("size " +  vvSize + ", minVirtualVolSize " + minVirtualVolSize);
					// Without full-provision tiering, a VV no larger than the minimum is migrated
					// only when its current per-tier sizes disagree with the optimal distribution;
					// otherwise the image is skipped.
					if (this.sDevice[cnt].supportFullProvTiering() == false 
							&& vvSize <= minVirtualVolSize && foundBas == true) {
						boolean changed = false;
						HashMap <Long, Long> distOverME = new HashMap <Long, Long> ();
						try {
							distOverME = new HashMap (this.sDevice[cnt].updateCatacityDistriOverMe_raw (snap_sas_id[0].longValue(), snap_bas_id[0].longValue(), das, me_datas.size()));
						} catch (Exception e){ e.printStackTrace(); }
						// Size per tier, indexed by tier number and summed over the media extents
						// listed in each tier group.
						long [] VVTierSize = new long [4];
						for (int t=0; t<tierGrps.size(); t++){
							for (int k=0; k<tierGrps.get(t).getUidList().size(); k++){
								Long size = (Long) distOverME.get (tierGrps.get(t).getUidList().get(k));
								if (size != null){
									VVTierSize [tierGrps.get(t).getTier()] += size;
								}
							}
						}
						ArrayList <jalterix.dataService.dataServiceCode.TierValueEntry> optForMigrate = this.sDevice[cnt].getTireOptimalDistribution_raw(snap_sas_id[0],snap_bas_id[0]);
						if (optForMigrate != null && optForMigrate.size() > 0) {
							for (int t=0; t < VVTierSize.length; t++){
								long size = VVTierSize [t];
								boolean found = false;
								for (Iterator opt = optForMigrate.iterator(); opt.hasNext(); ) {
									jalterix.dataService.dataServiceCode.TierValueEntry entry = (jalterix.dataService.dataServiceCode.TierValueEntry) opt.next();
									if (entry.getTier() == t) {
										found = true;
										// A mismatch is a tier holding data with a zero ratio, or
										// a tier with a positive ratio and no data. A tier with
										// data and no ratio entry also counts as changed.
										if ((size > 0 && entry.getValue() == 0) || (size == 0 && entry.getValue()>0)) {
											log.debug("Check full provisioning, Tier " + t + " modified, set optimal ratio ");

											changed = true;
										}
									}
								}
								if (found == false && size > 0) {
									changed = true;
								}
							}
						}
						// Nothing changed, which is also the result when no optimal distribution
						// exists: skip this image.
						if (changed == false) {
	                        continue;
						}
					}
					// Set uid from the raw BAS at offset 20, used to find the BAS object whose
					// migrate priority is set.
					long BASUid_priority = Tool.getLong(rawBas, 20, 8);
					boolean isExistinList = false;
					for(Iterator k = inprogressingBASList.iterator(); k.hasNext();){
						BAS inprogressingBasObj = (BAS)k.next();
						if(inprogressingBasObj.getBASUid()==BASUid_priority){
							isExistinList = true;
						}
					}
					// BAS object from the device cache, or else from the pool's own list.
					BAS obj=this.sDevice[cnt].getBASObject(BASUid_priority);
					if(obj==null){
						for(Iterator j2 = BASListbySAS.iterator(); j2.hasNext();){
							BAS BasObj = (BAS)j2.next();
							if(BASUid_priority==BasObj.getBASUid()){
								obj = BasObj;
								break;
							}
						}
					}
					// DS devices always get the priority. Other devices get it only for sets that
					// were not migrating before the abort. Both cases apply only when
					// isCPUStrongerThanG7i() is true.
					if(sDevice[cnt].isDS()){
						if (sDevice[cnt].isCPUStrongerThanG7i()) {
							obj.setTierMigratePriority(priority);
						}
						}
					else{
						if(isExistinList==false){
							if (sDevice[cnt].isCPUStrongerThanG7i()) {
								obj.setTierMigratePriority(priority);
						}
						}					
					}

					// A VV set migrates with its own ratio. A snapshot-image set (migrateDS) uses
					// the ratio of its volume's set. A fresh copy of the image list is passed each
					// time.
					if(foundBas){
                        ret = makeBATTierMigrate(this.snapshot_str, new ArrayList<byte[]>(bat_datas), rawBas, false);
    	                if(ret != 0){
    	                	long BASUid = Tool.getLong(rawBas, 20, 8);
    	                    log.debug("Schedule "+CurrSchedule+", BASForVV "+ Long.toHexString(BASUid).toUpperCase()+" makeSASTierMigrate failed, ret " + ret);
    	                }
					}
					if(foundDsBas){
						ret = makeBATTierMigrate(this.snapshot_str, new ArrayList<byte[]>(bat_datas), rawBas, true);
		                if(ret != 0){
		                	long BASUid = Tool.getLong(rawBas, 20, 8);
		                    log.debug("Schedule "+CurrSchedule+", BASForSI "+ Long.toHexString(BASUid).toUpperCase()+" makeSASTierMigrate failed, ret " + ret);
		                }
					}					
				}
				// Re-applies the pool's reserve ratio for migration; a failure marks the job
				// failed.
				boolean okReserve = this.sDevice[cnt].setReserveRatioForMigrate_raw(snap_sas_id[0],
						this.sDevice[cnt].getsReserveRatio_raw(snap_sas_id[0]));
				if(!okReserve){
					ret = 1;
				}
				// Fewer than two tier groups leaves nothing to migrate between: an event is raised
				// and 2 is returned.
				if(sasObj.getTierGroupCount()<2){
					log.debug("It's must more than one tier should exist in the pool");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A3; 
					int []valNameIdxArr= {};
					long []ValueArr = {};
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[cnt].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};

					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name +Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Only one tier exist in the "+Type[cnt]+"! ",schedule_Uid);
	               	server.issueNewEvent(idx);
					this.sch_result = 2;
					return 2;
				}
				// ret holds the result of the last makeBATTierMigrate call, or 1 from the
				// reserve-ratio failure.
				if (ret == 1) {
					log.debug("Set pool migration failed!");
					EventGenerater evt = new EventGenerater(sDevice[cnt]);
					int idcode = 0x131800A4; 
					int []valNameIdxArr= {};
					long []ValueArr = {};
					int []strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[cnt].deviceID).toUpperCase();
		            if (ScheduleName.equals("")) {
		            	ScheduleName = "--";
		            }
					String []StringArr = {ScheduleName, DeviceID};

					GenEventDataArr gen = new GenEventDataArr (valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					long idx = server.evtMgr.issueEvent(12,"Schedule Name:"+schedule_Name +Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Data Tiered Migration failed",schedule_Uid);
	               	server.issueNewEvent(idx);
					this.sch_result = 2;
				} else {
	                long idx = server.evtMgr.issueEvent(11,"Schedule Name:"+schedule_Name + Type[cnt]+" ID:0x" + Long.toHexString(this.snap_sas_id[0]).toUpperCase() + " Data Tiered Migration started",schedule_Uid);
	                server.issueNewEvent(idx);
				}
				return ret;
		    }
			}
		return result;
	}

/**
 * Sets the migrate distribution of one set: the pool uid is at offset 0 and the set uid at 20 of
 * the raw BAS. A snapshot-image set (migrateDS) takes its ratio from the set of the volume image
 * named at offset 28. "auto" ratios are recalculated, others read from VV_OPTIMAL_DISTRIBUTION,
 * and then merged with the pool priority. Returns 1 only when the device rejects the distribution.
 */
private  int makeBATTierMigrate(String snapshot_str, ArrayList<byte[]> bat_dataList, byte[] bas_data, boolean migrateDS) throws Exception{
    
    byte[] sas_data;
    this.snapshot_str = snapshot_str;

    long  SASUid = Tool.getLong(bas_data, 0, 8);
    long BASUid = Tool.getLong(bas_data, 20, 8);
    
    // An unreadable pool is logged and treated as success.
    try{
        sas_data =sDevice[0].getSASData_raw(SASUid);
    }
    catch (Exception e){
        log.debug("getSASData_raw error:",e);
        return 0; 
    }
    
    
       try {
            
            String TempAttrName = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute()
                                    + "." + Tool.getObjectIdString(BASUid, 8);
             // get BAS attr : VV_OPTIMAL_DISTRIBUTION
            Vector optRatio = null;
            boolean isAuto = false;
            
            // For a snapshot-image set, find the image whose uid matches the set's affiliated
            // media. If none matches, optRatio stays null and the catch below returns 0.
            if (migrateDS) {
                long vvBAT = Tool.getLong(bas_data, 28, 8);
                for (int i = 0; i < bat_dataList.size(); i++) {
                    byte[] bat_data = bat_dataList.get(i);
                    if (Tool.getLong(bat_data, 16, 8) == vvBAT) {
                         long vvBASUid = Tool.getLong(bat_data, 8, 8);
                         // check if is auto bas 
                         Vector getAutoAttr = sDevice[0].getTierAttr_raw(17, SASUid, vvBASUid, 0L,
                                    dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO.TieringAttribute());
                         
                         String vvratioStr = (String) getAutoAttr.get(0);

                        //如果是自动的，要重新计算比例
                        if (vvratioStr.equalsIgnoreCase("auto")) {

                            byte[] vvbas_data = sDevice[0].getBASData_raw(SASUid, vvBASUid);
                            optRatio = sDevice[0].calculateAutoRatioForVV_raw(sas_data, bat_dataList, vvbas_data);
                            isAuto = true;
                            
                        } else {
                        
                            // get BAS attr : VV_OPTIMAL_DISTRIBUTION
                            TempAttrName = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION
                                                    .TieringAttribute()
                                                    + "."
                                                    + Tool.getObjectIdString(vvBASUid, 8);
                            optRatio = sDevice[0].getTierValues_raw(17, SASUid, vvBASUid, 0L,
                                                            TempAttrName);
                        }
                        
                        break;
                    }        
                }
               
            } else {
                 // A VV set reads its own auto-ratio attribute; "auto" recalculates from the pool,
                 // the image list and this BAS.
                 Vector getAutoAttr = sDevice[0].getTierAttr_raw(17, SASUid, BASUid, 0L,
                                    dataServiceCode.TieringAttribute.VV_AUTO_TIER_RATIO.TieringAttribute());

                String ratioStr = (String) getAutoAttr.get(0);



                //如果是自动的，要重新计算比例
                if (ratioStr.equalsIgnoreCase("auto")) {


                    optRatio = sDevice[0].calculateAutoRatioForVV_raw(sas_data, bat_dataList, bas_data);
                    
                    isAuto = true;
                } else {

                    optRatio = sDevice[0].getTierValues_raw(17, SASUid, BASUid, 0L,
                                    TempAttrName);
                }
            }
            
            // get pool attr : POOL_PRIORITY
            TempAttrName = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
             Vector globalPriority = sDevice[0].getTierValues_raw(1, SASUid, 0L, 0L,
                         TempAttrName);


            log.debug("Set migrate, optRatio "+ optRatio); 
            log.debug("Set migrate, globalPriority "+ globalPriority);
            // DataServiceDatabase combines per-tier ratios with the pool priority; snapshot-image
            // sets use its SI list instead of the plain one.
            DataServiceDatabase dataServDB = new DataServiceDatabase();
            dataServDB.setOptTierRatioList ((ArrayList) optRatio.get(0),(ArrayList) globalPriority.get(0));
            ArrayList optimalRatio = new ArrayList<>(dataServDB.getOptTierRatioList());

            if (migrateDS) {
                optimalRatio = new ArrayList<>(dataServDB.getOptTierRatioListForSI());
                log.debug("Set migrate, DataServiceDatabase.getOptTierRatioListForSI() "+ optimalRatio);
            } else {
                log.debug("Set migrate, DataServiceDatabase.getOptTierRatioList() "+ optimalRatio);
            }
            // Recalculated ratios of a VV set are also written with
            // setTierOptimalDistributionForSave_raw; a failure there is only logged.
            if (isAuto && !migrateDS && !sDevice[0].setTierOptimalDistributionForSave_raw(SASUid, BASUid, optimalRatio)) {
                log.debug("makeBATTierMigrate save bas distri attr failed " + Long.toHexString(BASUid).toUpperCase());
            }
            // An empty ratio list sends nothing and still returns 0.
            int ret = 0;
                       
           //set migrate bas
            if (optRatio.size() != 0
                    && !sDevice[0].setTierOptimalDistributionForMigrate_raw(SASUid, BASUid, optimalRatio)) {
                ret = -3;
                log.debug("BAS " + Long.toHexString(BASUid).toUpperCase() + ", setTierOptimalDistributionForMigrate_raw failed");
            }

            if(ret != 0){
                log.debug("makeBATTierMigrate set bas tiered migrate failed " + Long.toHexString(BASUid).toUpperCase());
                return 1;
            }
            log.debug("makeBATTierMigrate set bas tiered migrate " + Long.toHexString(BASUid).toUpperCase());

        } catch (Exception Invalid) {
            log.debug("makeBATTierMigrate set bas tiered migrate Exception", Invalid);
        }
    return 0;
}

/**
 * Older single-set path: reads the ratios for snap_bas_id[0] in pool snap_sas_id[0] and applies
 * them. A running, unpaused pool migration raises an event and returns 0.
 */
private  int makeBATTierMigrate(String snapshot_str, ArrayList bat_datas)throws Exception{
    this.snapshot_str = snapshot_str;
    try{
        // A pool read failure returns 0, the same value as success.
        sDevice[0].getSASData_raw(snap_sas_id[0]);
    }
    catch (Exception e){
        log.debug("getSASData_raw error:",e);
        return 0; 
    }
    
    log.debug("isSASInMigrating_raws: "+ sDevice[0].isSASInMigrating_raw(snap_sas_id[0]));
    log.debug("isSASInMigratingPaused_raw: "+ sDevice[0].isSASInMigratingPaused_raw(snap_sas_id[0]));
    log.debug("isNoRedistribution: "+ isNoRedistribution(sDevice[0],snap_sas_id[0])+ ", getDistributeDataSectionIdx_raw: "+ sDevice[0].getDistributeDataSectionIdx_raw(snap_sas_id[0]));
    
    // pool is migrating and the migration is not paused
    if (sDevice[0].isSASInMigrating_raw(snap_sas_id[0])
    && !sDevice[0].isSASInMigratingPaused_raw(snap_sas_id[0])){
            log.debug("Can not do tier migration because pool is migrating!");
            long idx = server.evtMgr.issueEvent(12,
                    "Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name +  " POOL ID:0x" + Long.toHexString(snap_sas_id[0]) + " "
                    + "Pool is migrating! ", Long.toHexString(schedules[0].uid).toUpperCase());
            server.issueNewEvent(idx);
            return 0;
    }
  
  try{
                        String TempAttrName = dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute()
                                + "." + Tool.getObjectIdString(snap_bas_id[0], 8);
                        // get BAS attr : VV_OPTIMAL_DISTRIBUTION
                        Vector optRatio = sDevice[0].getTierValues_raw(17, snap_sas_id[0], snap_bas_id[0], 0L,
                                TempAttrName);
                       

                        // get POOL attr : POOL_PRIORITY
                        TempAttrName = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
                        Vector globalPriority = sDevice[0].getTierValues_raw(1, snap_sas_id[0], 0L, 0L,
                                TempAttrName);
                        

            log.debug("Set migrate, optRatio "+ optRatio); 
            log.debug("Set migrate, globalPriority "+ globalPriority);
            DataServiceDatabase dataServDB = new DataServiceDatabase();
            dataServDB.setOptTierRatioList ((ArrayList) optRatio.get(0),(ArrayList) globalPriority.get(0));
            ArrayList optimalRatio = new ArrayList<>(dataServDB.getOptTierRatioList());

            log.debug("Set migrate, DataServiceDatabase.getOptTierRatioList() "+ optimalRatio);
            int ret = 0;
                       
           //set migrate bas
                    if (optRatio.size() != 0
                            && !sDevice[0].setTierOptimalDistributionForMigrate_raw(snap_sas_id[0], snap_bas_id[0], optimalRatio)) {
                        ret = -3;
                        log.debug("BAS " + Long.toHexString(snap_bas_id[0]).toUpperCase() + ", setTierOptimalDistributionForMigrate_raw failed");
                    }

        			if(ret != 0){
        				log.debug("makeBATTierMigrate set bas tiered migrate failed " + Long.toHexString(snap_bas_id[0]).toUpperCase());
        				return 1;
        			}
        			log.debug("makeBATTierMigrate set bas tiered migrate " + Long.toHexString(snap_bas_id[0]).toUpperCase());

        		} catch (Exception Invalid) {
        			log.debug("makeBATTierMigrate set bas tiered migrate Exception", Invalid);
        		}
    return 0;
}
  /**
   * Takes a VSS snapshot of the volume named in snapshot_str through the local agent and rewrites
   * the backup path onto the exposed snapshot. The first character is swapped and the original one
   * appended: exposeName "X..." with "D:\data" gives "X:\data{0,1,D}".
   */
  public String makeSnapshot_VSS(String backup_path) throws AgentException, EIException, IOException, SnapshotException{    
      agent=new Agent("localhost",58632,(byte) 4, false);
   agent.setIOTimeout(4);
    agent.login(); 
    // snapshot_str is '_'-separated with the volume name second; "vss_D" gives "D".
    String[] para=snapshot_str.split("_");
    String volName=para[1];
    SnapshotCmd snap = new SnapshotCmd(agent);
    snapVss = snap.vssCreateSnap(volName, null);
        // Creation time used as the job time; snapVss is kept so close() can delete the snapshot.
        snapshot_time=snapVss.getCreateTimeStamp();
    log.debug("new snapshot vol:"+snapVss.exposeName);
    char new_char=snapVss.exposeName.charAt(0);
    this.new_backup_path=new_char+backup_path.substring(1)+"{0,1,"+backup_path.substring(0,1)+"}";
    log.debug("new backup path:"+this.new_backup_path);
   return  new_backup_path;
}
public String makeSnapshot_EI(String backup_path) throws AgentException, EIException, IOException, DBFlushException, SnapshotException{
      return  new_backup_path;
}
	
	
	/**
	 * Takes one snapshot image per task in four phases. Phase one reads each set's volume ids and
	 * prepares in-band agents. Phase two checks purge ids, plans prunes from the rules, checks
	 * image limits, makes sure a spare image exists and collects flush agents. Phase three locks
	 * and flushes the volume on each host (or syncs the NAS cache), activates the spare and
	 * unlocks in finally. Phase four labels each image, prunes and creates the next spare.
	 */
	public void makeSnapshot_EI2() throws AgentException, EIException, IOException, SnapshotException, DBFlushException{
        int retc = 3;
        HashMap prune_bat_datas_byBAS = new HashMap();
        ConcurrentHashMap<String, Agent> agentListForFlush = new ConcurrentHashMap<String, Agent>();
        ArrayList<Agent> newHostList = new ArrayList<Agent>();
        // Global data-service attributes (object type 24). Entry 0 selects purge handling and
        // entry 1 is the active-image limit.
        HashMap globalVal = sDevice[0].dataManager
        .getEIObjectsInMap(24);
        HashMap<Long, Long> nonActiveBATmap = new HashMap<Long, Long>();
        HashMap<String, SnapshotCmd> snapCmd_ip = new HashMap<String, SnapshotCmd>();
        // Per-task in-band command objects, host disks, purge ids and volume ids, all indexed by
        // task.
        snapCmd_data = new SnapshotCmd[scheTaskLength];
  		SnapVol[] disk_bas = new SnapVol[scheTaskLength];
  		int[] purge_id= new int[scheTaskLength];
  		target_ld_id = new int[scheTaskLength];
  		target_ld_tag = new int[scheTaskLength];
  		
  		long[] bat_ID = new long[scheTaskLength];
  		long[] bas_ID = new long[scheTaskLength];
  		for (int i = 0; i < scheTaskLength; i++) {	
  			// From the set's BAS: the pool uid, the volume's logical-drive id (low 4 bytes) and
  			// tag (next 4), and the whole 8-byte volume id. unlockVolume later splits that id back
  			// into the same low and high halves.
  			byte[] bas_data = sDevice[i].getBASData_raw(0, snap_bas_id[i]);
  			snap_sas_id[i] = Tool.getLong(bas_data, BAS_DATA_SAS_UID, 8);
  			target_ld_id[i] = Tool.getInt(bas_data, BAS_DATA_AFFMEDIA_LOW, 4);
  			target_ld_tag[i] = Tool.getInt(bas_data, BAS_DATA_AFFMEDIA_HIGH, 4);

  			bat_ID[i] = Tool.getLong(bas_data, BAS_DATA_AFFMEDIA_LOW, 8); 
  			// The volume's own image record gives the set uid that getFlushInformation needs.
  			byte[] vv_data = sDevice[i].getBATData_raw(snap_sas_id[i], 0, bat_ID[i]);
  			bas_ID[i] = Tool.getLong(vv_data, BAT_DATA_BAS_UID, 8);

  			log.debug("bas_ld_id:" + Integer.toHexString(target_ld_id[i]) + " bas_ld_tag:" + target_ld_tag[i]);

  			Iterator ite;

  			boolean hasLocalInbandAgent = false;	//set local flush agent, if scheme do't contains local ip flush volume.
  			// Excluded sets get no in-band agent and therefore no disk ownership check.
  			if (canDoSnapshot(snap_bas_id[i])) {
  				try {
  					JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
  					for (int j = 0; j < scheTaskLength; j++) {
  						JSONObject AuthDataObj = AuthDataList.getJSONObject(j);
  						if (snap_bas_id[i] == AuthDataObj.getLong("BASUid")) {
  							String inbandip = AuthDataObj.getString("Inbandip");
  							if (!inbandip.equals("")) {
  								hasLocalInbandAgent = true;
  								// One agent and SnapshotCmd per in-band IP; tasks with the same IP
  								// share them.
  								if (!snapCmd_ip.containsKey(inbandip)) {
  									Agent agent = initInbandSnapCmd(inbandip);
  									agentListForFlush.put(inbandip, agent);
  									SnapshotCmd snap = new SnapshotCmd(agent);
  									snapCmd_ip.put(inbandip, snap);
  									snapCmd_data[i] = snap;
  								} else {
  									snapCmd_data[i] = snapCmd_ip.get(inbandip);
  								}
  							}
  						}
  					}

  				} catch (Exception e) {
  					hasLocalInbandAgent = false;
  					e.printStackTrace();
  					log.debug("Schedule Name:" + schedule_Name + " set inband flush agent and SnapshotCmd error");
  				}
  				if (hasLocalInbandAgent) {
  					SnapVol disk;
  					// The volume is looked up first in getVols2(true), then in getVols2(), by
  					// logical-drive id and tag.
  					for (ite = snapCmd_data[i].getVols2(true).iterator(); ite.hasNext();) {
  						disk = (SnapVol) ite.next();
  						log.debug("snap.getVols() " + "disk.getLdLvId:"
  								+ Integer.toHexString(disk.getLdLvId()) + " disk.getPartTag:" + disk.getPartTag());

  						if ((disk.getLdLvId() == target_ld_id[i])
  								&& (disk.getPartTag() == target_ld_tag[i])) {
  							disk_bas[i] = disk;
  							break;
  						}
  					}

  					if (disk_bas[i] == null) {
  						for (ite = snapCmd_data[i].getVols2().iterator(); ite.hasNext();) {
  							disk = (SnapVol) ite.next();
  							log.debug("snap.getVols() " + "disk.getLdLvId:"
  									+ Integer.toHexString(disk.getLdLvId()) + " disk.getPartTag:" + disk.getPartTag());

  							if ((disk.getLdLvId() == target_ld_id[i])
  									&& (disk.getPartTag() == target_ld_tag[i])) {
  								disk_bas[i] = disk;
  								break;
  							}
  						}
  					}

  					if (disk_bas[i] == null) {
  						log.debug("makeSnapshot_EI2() Can't find BAS disk on host, the bas_ld_id="
  								+ Integer.toHexString(target_ld_id[i]) + " bas_ld_tag="
  								+ Integer.toHexString(target_ld_tag[i]));
  					} else if ((disk_bas[i] != null) && (!isDiskOwner(snapCmd_data[i], disk_bas[i].getPhysicalDiskNum()))) {
  						log.debug("Schedule Name:" + schedule_Name + " ignore for no disk:"
  								+ disk_bas[i].getPhysicalDiskNum() + " Owner");
  						// When the host does not own the disk, the whole run ends here. No task
  						// gets an image, and nothing has been locked yet.
  						return;
  					}
  				}
  			}
  		}

        for(int i=0;i<scheTaskLength;i++){	
        	EventGenerater evt = new EventGenerater(sDevice[i]);
        	// When the global purge mode is 2, each set needs a purge id. A missing one gets a
        	// prune-only backup schedule and is read again, and if it is still missing the run
        	// throws.
        	if (Integer.parseInt(globalVal.get(dataServiceCode.GlobalAttribute[0]).toString()) == 2) {
        		
        		purge_id[i] = sDevice[i].getBASPurgeID_raw(snap_sas_id[i], snap_bas_id[i]);
				if (purge_id[i] < 0) {
					/* 确保backup策略可用 */
					BackupSchedule backup = BackupSchedule.createEmpty();
					backup.setPruneOnly(4233600, 0);
					sDevice[i].setBackupSchedule_raw(snap_sas_id[i], snap_bas_id[i], backup);
				}

				/* 再次得到SS的purge id */
				purge_id[i] = sDevice[i].getBASPurgeID_raw(snap_sas_id[i], snap_bas_id[i]);
        		
				if(purge_id[i] < 0){
					log.debug("Can't get purge_id for BAS:0x" + Long.toHexString(snap_bas_id[i]));
			       throw new SnapshotException(
			                 "Can't get purge_id for BAS:0x" + Long.toHexString(snap_bas_id[i]));
				}
        	}
			// Images carrying this schedule's uid in their schedule attribute are the ones the
			// rules may prune.
			tasks = new ArrayList();
			belongBATs[i] = sDevice[i].GatherBATs_raw(snap_sas_id[i], snap_bas_id[i]);
			ArrayList alls = new ArrayList();
			Iterator iii = belongBATs[i].iterator();
			while (iii.hasNext()) {
				byte[] batdata = (byte[]) iii.next();
				long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID, 8);

				try {
					String n = sDevice[i].getBATsScheduleUID_raw(snap_sas_id[i], snap_bas_id[i],
							batid);
					if (n.equals(schedule_Uid)) {
						tasks.add(batid + "");
					} 
				} catch (Exception e) {
					log.debug(
							"getBATLabel_raw error On BAT:" + Long.toHexString(batid), e);
				}
			}

			belongScheduleSnapshot.put(i, tasks);
			
			boolean needReloadBATs = false;
			int belongScheduleSnapshot_cnt = 0;
			try {
				ArrayList prune_bat_datas = new ArrayList();
				
				ArrayList tmpTasks = (ArrayList) belongScheduleSnapshot.get(i);
				belongScheduleSnapshot_cnt = tmpTasks.size();
				
				Iterator pi;
				for (pi = CurrScheduleRules.iterator(); pi.hasNext();) {
					Rule rule = (Rule) pi.next();
					if (rule.type == 3) {
						// Count rule. If active images already reach the device per-volume
						// maximum, (active - max + 1) entries are first taken off the front. Then
						// prune_c = remaining - every_time, and the loop removes prune_c + 1 more.
						// With 5 owned and every_time 3, prune_c is 2 and 3 are removed, leaving 2
						// plus the new image; with 2 owned, prune_c is -1 and none go.
						int ActivedBATSperBAScount = BASHasBATACount_raw(i)[1];
						if (ActivedBATSperBAScount >= sDevice[i].maxSnapshotCountPerVolume()) {
							int prune_l = ActivedBATSperBAScount - sDevice[i].maxSnapshotCountPerVolume();
							// remove(0) on an empty list throws; the outer catch turns that into a
							// prune exception event.
							for (int l = 0; l <= prune_l; l++) {
								long batid = Long.parseLong(tmpTasks.remove(0).toString());

								try {
									prune_bat_datas.add(sDevice[i].getBATData_raw(
											snap_sas_id[i], snap_bas_id[i], batid));
									log.debug("Schedule Name:"
											+ schedule_Name
											+ " Snapshot Set:0x"
											+ Long.toHexString(snap_bas_id[i])
											+ ", activated SI count has reached the maximum number");
									prune_bat_datas_reason.put(i, 3);
								} catch (Exception e) {
								}
							}
						}

						int prune_c = tmpTasks.size() - rule.every_time;
						log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
								+ Long.toHexString(snap_bas_id[i]) + " prune_sches tasks:"
								+ tmpTasks + ", tmpTasks.size():" + tmpTasks.size()
								+ ", rule.every_time:" + rule.every_time + ",prune_c:"
								+ prune_c);
						for (int c = 0; c <= prune_c; c++) {
							long batid = Long.parseLong(tmpTasks.remove(0).toString());
							try {
								prune_bat_datas.add(sDevice[i].getBATData_raw(
										snap_sas_id[i], snap_bas_id[i], batid));
								prune_bat_datas_reason.put(i, 2);
							} catch (Exception e) {
								log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
										+ Long.toHexString(snap_bas_id[i])
										+ ", failed getBATData_raw:"
										+ Long.toHexString(batid), e);
							}
						}
					} else if (rule.type == 4) {
						int ActivedBATSperBAScount = BASHasBATACount_raw(i)[1];
						if (ActivedBATSperBAScount >= sDevice[i].maxSnapshotCountPerVolume()) {
							int prune_l = ActivedBATSperBAScount
									- sDevice[i].maxSnapshotCountPerVolume();
							for (int l = 0; l <= prune_l; l++) {
								long batid = Long.parseLong(tmpTasks.remove(0).toString());
								try {
									prune_bat_datas.add(sDevice[i].getBATData_raw(
											snap_sas_id[i], snap_bas_id[i], batid));
									log.debug("Schedule Name:"
											+ schedule_Name
											+ " Snapshot Set:0x"
											+ Long.toHexString(snap_bas_id[i])
											+ ", activated SI count has reached the maximum number");
									prune_bat_datas_reason.put(i, 3);
								} catch (Exception e) {
								}
							}
						}
						// Age rule: basetime is the device time minus Device.BASETIME. An image
						// whose activation time (offset 40) is at least every_time older is
						// pruned: basetime 10000, time 4000 and every_time 3600 give 6000 >= 3600.
						int basetime = 0;
						try {
							basetime = (((Long) sDevice[i].getTime().get(0)).intValue() - ((int) Device.BASETIME));
						} catch (Exception ex) {
							log.debug("device.getTime()failed");
						}
						Iterator j;
						for (j = tmpTasks.iterator(); j.hasNext();) {
							long batuid = Long.parseLong(j.next().toString());

							byte[] bat_data = null;
							try {
								bat_data = sDevice[i].getBATData_raw(snap_sas_id[i],
										snap_bas_id[i], batuid);
							} catch (Exception e) {
								log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
										+ Long.toHexString(snap_bas_id[i])
										+ ", failed getBATData_raw:"
										+ Long.toHexString(batuid), e);
							}

							// Images that cannot be read are dropped from the owned list without
							// being pruned.
							if (bat_data == null) {
								j.remove();
								continue;
							}

							if (basetime - Tool.getInt(bat_data, 40, 4) >= rule.every_time) {
								prune_bat_datas.add(bat_data);
								prune_bat_datas_reason.put(i, 1);

								j.remove();
							}
						}
					}
				}
				
				// Pruning is only planned here; the images are deleted after the new image has
				// been taken.
				prune_bat_datas_byBAS.put(i, prune_bat_datas);

				log.debug("Schedule Name:" + schedule_Name + " Snapshot Set:0x"
						+ Long.toHexString(snap_bas_id[i]).toUpperCase() + ", prune_bat_datas:"
						+ prune_bat_datas.size());
				
				if (prune_bat_datas.size() > 0) {
					needReloadBATs = true;
				}
			} catch (Exception e) {
				// A prune failure is reported, and the run continues with the limit checks for
				// this task.
				int idcode = 320340109;
				int[] valNameIdxArr = new int[0];
				long[] ValueArr = new long[0];
				int[] strNameIdxArr = new int[2];
				strNameIdxArr[0] = 20;
				strNameIdxArr[1] = 14;
				String ScheduleName = schedule_Name;
				String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
				if (ScheduleName.equals("")) {
					ScheduleName = "--";
				}
				String[] StringArr = { ScheduleName, DeviceID };
				GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
						strNameIdxArr, StringArr);
				evt.genEvtData(idcode, gen, 1,
						2,
						79);
				
				try {
					long idx = 0;
					idx = server.evtMgr.issueEvent(3, "Schedule Name:"
							+ schedule_Name + " SS ID:"
							+ Long.toHexString(snap_bas_id[i]).toUpperCase()
							+ " Prune Exception:" + e.getMessage() , schedule_Uid);
					server.issueNewEvent(idx);
					
					sch_result = 2;
				} catch (Exception e1) {
				}
				
				log.debug("My Schedule Prune Exception:" + SchedulerLib.toScheduleString(CurrSchedule), e);
			}

			// After planning, the image list and owned list are re-read; here ownership is tested
			// by the image label.
			if (needReloadBATs) {
				belongBATs[i] = sDevice[i].GatherBATs_raw(snap_sas_id[i], snap_bas_id[i]);
				tasks = new ArrayList();
				
				iii = belongBATs[i].iterator();
				while (iii.hasNext()) {
					byte[] batdata = (byte[]) iii.next();
					long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID, 8);
					
					try {
						String n = sDevice[i].getBATLabel_raw(snap_sas_id[i], snap_bas_id[i],
								batid, true);
						if (n.equals(schedule_Uid)) {
							tasks.add(batid + "");
						} 
					} catch (Exception e) {
						log.debug("getBATLabel_raw error On BAT:" + Long.toHexString(batid), e);
					}
				}

				belongScheduleSnapshot.put(i, tasks);
			}
			
			int[] batCount = BASHasBATACount_raw(i);
			int totalActiveSI_cnt = batCount[1];
			
			// Active images not owned by this schedule, counted using the owned count from before
			// pruning. Reaching the global limit stops the run with SnapshotException before any
			// host lock is taken.
			int notIncludeSchSI_cnt = totalActiveSI_cnt - belongScheduleSnapshot_cnt;
			
			if(notIncludeSchSI_cnt >= Integer.parseInt(globalVal.get(dataServiceCode.GlobalAttribute[1]).toString()) )
			{	
				log.debug("BAS:0x"+Long.toHexString(snap_bas_id[i]) + " has reached MAX Actived Snapshot images:"+batCount[1]);
				createNewBAT[i]=false;
				
				try {
					int idcode = 320340110;
					int[] valNameIdxArr = new int[1];
					valNameIdxArr[0] = 22;  
					long[] ValueArr = new long[1];
					ValueArr[0] = batCount[1];
					int[] strNameIdxArr = new int[2];
					strNameIdxArr[0] = 20;
					strNameIdxArr[1] = 14;
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if (ScheduleName.equals("")) {
						ScheduleName = "--";
					}
					String[] StringArr = { ScheduleName, DeviceID };
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
							strNameIdxArr, StringArr);
					evt.genEvtData(idcode, gen,
							1,
							2,
							79);

					long idx = 0;
					idx = server.evtMgr.issueEvent(3, "Schedule Name:"
							+ schedule_Name + " SS ID:" + Long.toHexString(snap_bas_id[i]).toUpperCase()
							+ " has reached MAX Actived Snapshot images:"+batCount[1] , schedule_Uid);
					server.issueNewEvent(idx);
					
					sch_result = 2;

				} catch (Exception e) {
					log.debug("" , e);
				}
				throw new SnapshotException(
		                "Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + " has reached MAX Actived Snapshot images:"+batCount[1]);
			}
			else if(batCount[1] > Integer.parseInt(globalVal.get(dataServiceCode.GlobalAttribute[1]).toString()))
			{
				// Active total above the limit while the foreign count is below it: no new spare
				// will be created, but a spare already present can still be used.
				log.debug("BAS:0x"+Long.toHexString(snap_bas_id[i]) + " has reached MAX Snapshot images:"+batCount[1]);
				createNewBAT[i]=false;
			}
			
			// A spare is an image with activation time 0. If none exists, one is created, unless
			// creation is blocked, in which case the run throws.
			snap_bat_id[i] = BASHasEmptyBAT_raw(i);
			if(snap_bat_id[i]== 0){ // no snapshot image can use, need create new one
				if(!createNewBAT[i]){
					try {
						int idcode = 320340110;
						int[] valNameIdxArr = new int[1];
						valNameIdxArr[0] = 22;  
						long[] ValueArr = new long[1];
						ValueArr[0] = batCount[1];
						int[] strNameIdxArr = new int[2];
						strNameIdxArr[0] = 20;
						strNameIdxArr[1] = 14;
						String ScheduleName = schedule_Name;
						String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
						if (ScheduleName.equals("")) {
							ScheduleName = "--";
						}
						String[] StringArr = { ScheduleName, DeviceID };
						GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
								strNameIdxArr, StringArr);
						evt.genEvtData(idcode, gen,
								1,
								2,
								79);

						long idx = 0;
						idx = server.evtMgr.issueEvent(3, "Schedule Name:"
								+ schedule_Name + " SS ID:"
								+ Long.toHexString(snap_bas_id[i]).toUpperCase()
								+ " has reached MAX Snapshot images:"+batCount[0] , schedule_Uid);
						server.issueNewEvent(idx);

						sch_result = 2;

					} catch (Exception e) {
					}
					throw new SnapshotException("Schedule Name:"
							+ schedule_Name + " Snapshot Set:0x"
							+ Long.toHexString(snap_bas_id[i])
							+ " has reached MAX Snapshot images:"+batCount[0]);
				}
				// Status 1 from the device means retry: sleep 3.5 s and try again with no limit;
				// other errors propagate.
				while(true){
					try{
						snap_bat_id[i] = Tool.getLong(sDevice[i].createAndGetBAT_raw(snap_bas_id[i], 0), BAT_DATA_BAT_UID, 8);
						break;
					}catch(EIException e){
						if(e.status == 1){
							try{
								Thread.currentThread().sleep(3500);
							}catch(InterruptedException ex){}
						}else{
							throw e;
						}
					}
				}
				log.debug("create new batid:" + Long.toHexString(snap_bat_id[i]));
			}
			// Remember a spare id so the failure event can name it if activation throws.
			nonActiveBATmap.put(snap_bas_id[i], BASHasEmptyBAT_raw(i));
			
			// Flush information is a ';'-separated list of "ip,platform,disk" entries. Each
			// distinct IP with three fields gets one logged-in agent; a login failure is reported
			// and that host is skipped.
			String[] flush = getFlushInformation(sDevice[i], snap_sas_id[i],bas_ID[i], bat_ID[i]).split("[;]");
            
            for (int j = 0; j < flush.length; j++) {
                log.debug("flush[" + j + "]: "+ flush[j]);

                String[] args = splitWithNullString(flush[j], ",");

                if (args.length == 3) {
                    String ip = args[0];

                    if (!agentListForFlush.containsKey(ip)) {
                        try {
                            // Flush agents use the constructor with type byte 4, as the local
                            // agent in makeSnapshot_VSS does.
                            Agent agent = new Agent(ip, 58632,
                                    (byte) 4, false,
                                    false, false);
                            log.debug("IP: " + ip + " init Agent");

                            agent.login();
                            agentListForFlush.put(agent.ip, agent);

                        } catch (Exception e) {
                            try {
                                int idcode = 320340112;
                                int[] valNameIdxArr = new int[0];
                                long[] ValueArr = new long[0];
                                int[] strNameIdxArr = new int[3];
                                strNameIdxArr[0] = 20;
                                strNameIdxArr[1] = 14;
                                strNameIdxArr[2] = 19;
                                String ScheduleName = schedule_Name;
                                String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();

                                if (ScheduleName.equals("")) {
                                    ScheduleName = "--";
                                }

                                String[] StringArr = { ScheduleName, DeviceID, ip };
                                GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
                                        ValueArr, strNameIdxArr, StringArr);
                                evt.genEvtData(idcode, gen,
                                        1, 2,
                                        79);

                                long idx = 0;
                                idx = server.evtMgr.issueEvent(3,
                                        "Schedule Name:" + schedule_Name + " SS ID:"
                                        + Long.toHexString(snap_bas_id[i]).toUpperCase()
                                        + " Exception: Flush agent connect failed", schedule_Uid);
                                server.issueNewEvent(idx);
                                sch_result = 2;
                            } catch (Exception e1) {
                            }

                            log.debug("IP: " + ip + " Login Fail: " + e.getMessage());
                        }
                    }
                }
            }
  		}
  		
  		/* hosts with VSS go last, the others first */
        if((agent != null) && (!agentListForFlush.containsKey(agent.ip))){
        	agentListForFlush.put(agent.ip, agent);
        }
        
        // Non-VSS hosts are inserted at the front and VSS hosts appended, so plain locks are taken
        // before VSS ones.
        for (String ip : agentListForFlush.keySet()) {
        	Agent a = (Agent) agentListForFlush.get(ip);
        	SnapshotCmd snapCmd = new SnapshotCmd(a);
        	a.setVssExistFlag(snapCmd.isVSSExist());
        	
        	if(a.isVssExistFlag() == true){
        		newHostList.add(a);
        	}else{
        		newHostList.add(0, a);
        	}
        }
        
        String vssCmdFileName[] = new String[newHostList.size()];
        byte retVol[][] = new byte[newHostList.size()][]; /* the data for unlockHostLunByDisk */
        boolean isBATMapOnHost[] = new boolean[newHostList.size()];
        // Per task: true when a VSS host took the image, so the direct activation below is
        // skipped.
        boolean isBATMappedOnVSSHost[] = new boolean[snap_bas_id.length];
        
        String flushRetStr ="";
        
        boolean isThroughVSS = false;

        // Marks these logical drives as locked by this job in the schedule thread; unLockLockVol
        // in the finally block below releases them.
        server.scheduleThread.lockLockVol(target_ld_id, target_ld_tag, this, schedule_Name);
        for(int i = 0; i < snap_bas_id.length; i++){
            
        	Device device = sDevice[i];
            EventGenerater evt = new EventGenerater(device);

            // The volume image id comes from the first vvIdList entry, read as hex. A VVFS_SYS
            // attribute on its set marks a NAS file-system volume, which is flushed by a system
            // sync instead of a host lock.
            JSONArray vvIdList = CurrSchedule.optJSONArray("vvIdList");
            JSONObject vvObj = vvIdList.optJSONObject(0);
            String vvIDStr = vvObj.optString("vvId");
            long vv_bat_id = Long.parseLong(vvIDStr, 16);

            // Image record read with pool and set 0, then its set record; vvIdList must exist and
            // hold at least one entry.
            BAT volBat = new BAT(sDevice[i].getBATData_raw(0l, 0l, vv_bat_id), sDevice[i]);
            long vv_bas_id = volBat.getBASUid();
            BAS volBas = new BAS(sDevice[i].getBASData_raw(0, vv_bas_id), 0, sDevice[i]);
            boolean isFSVol = !volBas.getVVFS_SYSAttribute().equalsIgnoreCase("") ? true : false;
            /* 判断是否是FS卷, 是FS卷不需要lock */
            
        	try {
        		if(!isFSVol) {/* not fssNasCache Volume */
					for (int h = 0; h < newHostList.size(); h++) {
						try {
							Agent a = (Agent) newHostList.get(h);
							String bas_disk_name;
							Vector v = null; /* return data when lockVolume */
							SnapshotCmd snapCmd = new SnapshotCmd(a);
							boolean outband = false;
							if (a != null) {
								ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();

								// Only hosts that see the volume take part. A VSS host gets a
								// command file and a multi-volume lock; other hosts lock the
								// volume directly.
								isBATMapOnHost[h] = snapCmd.isBATMapOnHost(bat_ID[i]);
								if (isBATMapOnHost[h]) {
									isThroughVSS = a.isVssExistFlag();

									/* flush before snapshot */
									/* 执行pre flush command */
									if (isThroughVSS) {
										isBATMappedOnVSSHost[i] = true;
										Vector fileData = new Vector();

										try {
											// The command file carries no device commands here
											// because fileData is empty; per the activation log,
											// the image is then taken during the VSS lock.
											vssCmdFileName[h] = a.sendVSSCmdFile(
													Long.toHexString(snap_bas_id[i]),
													fileData, true, device.deviceID);
										} catch (AgentException e) {
											log.debug("makeSnapshot_EI2 sendVSSCmdFile=", e);
											e.printStackTrace();
										}
									}

									String[] flush = getFlushInformation(device,
											snap_sas_id[i], bas_ID[i], bat_ID[i]).split("[;]");
									// outband ends true only for the flush entry naming this host;
									// with no match it stays false, and the in-band disk is used
									// instead.
									for (int j = 0; j < flush.length; j++) {
										String[] args = splitWithNullString(flush[j], ",");

										/* check whether local flush */
										if (outband = (a.ip.equals(args[0])
												&& (args.length == 3))) {
											bas_disk_name = args[2];
											// Platform 0 entries give a disk number that becomes a
											// \\.\PhysicalDriveN path; other platforms give the
											// path as is.
											if (BAT.parsePlatform(args[1]) == 0) {
												bas_disk_name = "\\\\.\\PhysicalDrive"
														+ args[2];
											}

											log.debug(" bas_disk_name " + bas_disk_name);
											
											if(isThroughVSS){ 
												volinfos.add(new SnapshotVolInfo(null, null,
														target_ld_id[i], target_ld_tag[i],
														bas_disk_name));
											}else{
												/* lockVolume */
												v = lockVolume(a, bas_disk_name, target_ld_id[i],
														target_ld_tag[i]);
											}
											break;
										}
									}

									/* 如果該次檢查無local flush */
									if (!outband && disk_bas[i] != null) {
										// VSS hosts get a volume info with mode 1 for the in-band
										// disk, and non-VSS hosts lock that physical drive
										// directly.
										if(isThroughVSS){
											SnapshotVolInfo volInfo = new SnapshotVolInfo(
													target_ld_id[i], target_ld_tag[i],
													disk_bas[i].getPhysicalDiskNum(),
													1);
											volInfo.setVolName("\\\\.\\PhysicalDrive"
													+ disk_bas[i].getPhysicalDiskNum());
											volinfos.add(volInfo);
										}else{
											bas_disk_name = "\\\\.\\PhysicalDrive"
													+ disk_bas[i].getPhysicalDiskNum();
											v = lockVolume(a, bas_disk_name, target_ld_id[i],
													target_ld_tag[i]);
										}
									}
									if(!isThroughVSS){
										if (v != null) {
											retVol[h] = (byte[]) v.get(1);

											// Only the first non-empty result string is kept; once
											// it is set, every later host raises the event again.
											if(flushRetStr.length() == 0){
												flushRetStr = v.get(2).toString();
											}
										}
										
										if (flushRetStr.length() != 0) {
											int idcode = stringToEventId(flushRetStr); /* get the event code. */
											int[] valNameIdxArr = new int[0];
											long[] ValueArr = new long[0];
											int[] strNameIdxArr = new int[2];
											strNameIdxArr[0] = 20;
											strNameIdxArr[1] = 14;
											String ScheduleName = schedule_Name;
											String DeviceID = Integer.toHexString(
													sDevice[i].deviceID).toUpperCase();
											if (ScheduleName.equals("")) {
												ScheduleName = "--";
											}
											String[] StringArr = { ScheduleName, DeviceID };
											GenEventDataArr gen = new GenEventDataArr(
													valNameIdxArr, ValueArr, strNameIdxArr,
													StringArr);
											evt.genEvtData(idcode, gen,
													1,
													2,
													79);

											long idx = 0;
											idx = server.evtMgr.issueEvent(
													3,
													"Schedule Name:"
															+ schedule_Name
															+ " SS ID:"
															+ Long.toHexString(
																	snap_bas_id[i]).toUpperCase()
															+ " Take SI ID:"
															+ Long.toHexString(
																	snap_bat_id[i])
																	.toUpperCase() + " "
															+ flushRetStr, schedule_Uid);
											server.issueNewEvent(idx);

											sch_result = 2;
										}
									}

								} else {
									// The volume not being visible on a flush host is reported
									// (sch_result 2), and that host is skipped.
									log.debug("The BAT("+bat_ID[i]+") is not Map On the Host, so it's not lock Volume and Flush.");
									String type = "";
				                    if (sDevice[i].isESVA()) {
				                        type = "volume";
				                    } else {
				                        type = "partition";
				                    }
									int idcode = 320340119;
									int[] valNameIdxArr = new int[0];
									long[] ValueArr = new long[0];
									int[] strNameIdxArr = new int[3];
									strNameIdxArr[0] = 20;
									strNameIdxArr[1] = 14;
									strNameIdxArr[2] = 19;
									String ScheduleName = schedule_Name;
									String DeviceID = Integer.toHexString(
											sDevice[i].deviceID).toUpperCase();
									if (ScheduleName.equals("")) {
										ScheduleName = "--";
									}
									String[] StringArr = { ScheduleName, DeviceID, a.ip };
									GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
											ValueArr, strNameIdxArr, StringArr);
									evt.genEvtData(idcode, gen,
											1, 2,
											79);

									long idx = 0;
									idx = server.evtMgr.issueEvent(3,
											"Schedule Name:"
													+ schedule_Name
													+ " "+type+" ID:"
													+ Long.toHexString(bat_ID[i])
															.toUpperCase()
													+ " is not map on the host(IP:"
													+ a.ip + ") for flush data", schedule_Uid);
									server.issueNewEvent(idx);
									sch_result = 2;
								}

								if (volinfos.size() > 0) {
									/* mapping a volume through VSS needs a longer timeout */
									if(isThroughVSS){
										a.setIOTimeout(300000);
									}
									
									// One multi-volume lock per VSS host; its handle is kept for
									// the matching unlock.
									v = lockMultiVolume(a, volinfos);

									/* restore default timeout. */
									if(isThroughVSS){
										a.setIOTimeout(60000);
									}

									if (v != null) {
										retVol[h] = (byte[]) v.get(1);
										if(flushRetStr.length() == 0){
											flushRetStr = v.get(2).toString();
										}
									}
								}
							}
						} catch (Exception ex) {
							// An error with one host is printed and the next host is tried.
							ex.printStackTrace();
						}
					}
				} else {// for fssNasCache volume
					try {
						String cmdRet = "";
						// backplaneSN is set to "0" before parsing, so the service id is always 0.
						device.backplaneSN = "0";
						int serviceId = Integer.parseInt(device.backplaneSN, 16);
						
						device.initAllLogicalDrives();
						device.refreshMediaExtents(volBat.getOwnSAS().getSASUid());
						device.initPeripheralDevice();
						ArrayList<LogicalDrive> arr = volBat.getOwnSAS().getBelongLds();
						
						/* 得到LD的Assign Controller */
						String assignCtrl = arr.get(0).getAssignControllerName().toLowerCase();
						// An "auto" controller assignment is sent as controller "a".
						if ("auto".equals(assignCtrl)) {
							assignCtrl = "a";
						}
						
						/* flush nas cache before snapshot. */
						String fssCmd = "system sync -p "+volBat.getBATIdString()+" -a -z "+assignCtrl+"@"+serviceId;
						Tool.printDebugMsg("Flush nas cache system sync command:" + fssCmd);
						// Runs the NAS system sync with a timeout value of 180; errors are printed
						// and the snapshot still proceeds.
						cmdRet = device.executeSetFSSCommand(fssCmd, 180);
						Tool.printDebugMsg("Flush nas cache system sync return: " + cmdRet);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Excluded sets are not activated. On a VSS host the image was already taken
				// during the lock.
				if(canDoSnapshot(snap_bas_id[i])){

					log.debug("INactive batid");
					
					if(isBATMappedOnVSSHost[i] == true){
						log.debug("Agent is for Exchange 2010, SI taken when lock");
					}else{
						
						boolean takeSISuccessfully = true;
						
						try {
							// Activation turns the spare into the new image and returns its id.
							// The event carries the id split into high and low 32 bits, so
							// 0x100000002 gives 1 and 2.
							snap_bat_id[i] = sDevice[i].setBASActive(snap_sas_id[i], snap_bas_id[i], 0, purge_id[i]);
							
							int idcode = 51380225;
							int[] valNameIdxArr = new int[2];
							valNameIdxArr[0] = 10;
							valNameIdxArr[1] = 11;  
							long[] ValueArr = new long[2];				
							ValueArr[0] = snap_bat_id[i]>>32;
							ValueArr[1] = snap_bat_id[i] & 0xffffffffl;
							
							
							int[] strNameIdxArr = new int[1];
							strNameIdxArr[0] = 9;					
							
							String SIName = schedule_Name;
							if (SIName.equals("")) {
								SIName = "--";
							}
							String[] StringArr = { SIName };
							
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
									ValueArr, strNameIdxArr, StringArr);
							evt.genEvtData(idcode, gen,
									1,
									1,
									79);

						} catch (Exception e) {
							// On failure the event names the spare id noted earlier, or 0 if none
							// was noted.
							long nonActiveBATid = 0;
							if(nonActiveBATmap.get(snap_bas_id[i]) != null){
								nonActiveBATid = nonActiveBATmap.get(snap_bas_id[i]);
							} 
							
													
							takeSISuccessfully = false;
							String reason = e.toString() + "-" + e.getStackTrace()[0].toString();
							
							int idcode = 588251138;
							int[] valNameIdxArr = new int[2];
							valNameIdxArr[0] = 10;
							valNameIdxArr[1] = 11;  
							long[] ValueArr = new long[2];				
							ValueArr[0] = nonActiveBATid>>32;
							ValueArr[1] = nonActiveBATid & 0xffffffffl;
													
							int[] strNameIdxArr = new int[2];
							strNameIdxArr[0] = 9;					
							strNameIdxArr[1] = 12;
							String[] StringArr = { schedule_Name, reason};
							
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
									ValueArr, strNameIdxArr, StringArr);
							evt.genEvtData(idcode, gen,
									1,
									3,
									79);
						}
							
						try {
							if(!takeSISuccessfully){
								int idcodeFor86 = 320340120;
								int[] valNameIdxArrFor86 = new int[0];
								long[] ValueArrFor86 = new long[0];
								int[] strNameIdxArrFor86 = new int[2];
								strNameIdxArrFor86[0] = 20;
								strNameIdxArrFor86[1] = 14;
								String ScheduleName = schedule_Name;
								String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
								if (ScheduleName.equals("")) {
									ScheduleName = "--";
								}
								String[] StringArrFor86 = { ScheduleName, DeviceID };
								GenEventDataArr genTakeSIFail = new GenEventDataArr(valNameIdxArrFor86, ValueArrFor86, strNameIdxArrFor86, StringArrFor86);
								evt.genEvtData(idcodeFor86, genTakeSIFail, 1, 2, 79);
							}
							
							long idx = 0;
							idx = server.evtMgr.issueEvent(takeSISuccessfully? 1 : 3, "Schedule Name:"
									+ schedule_Name + " SS ID:"
									+ Long.toHexString(snap_bas_id[i]).toUpperCase()
									+ " Take SI ID:"
									+ Long.toHexString(snap_bat_id[i]).toUpperCase()
									+ (takeSISuccessfully ? "" : " Take SI Fail"), schedule_Uid);
							
							server.issueNewEvent(idx);
							if(!takeSISuccessfully){
								sch_result = 2;
							}
							
						} catch (Exception e) {
							log.debug("" , e);
						}
					}
                    
					log.debug("OUTactive batid:" + Long.toHexString(snap_bat_id[i]));
				}
        	} finally{
        		ArrayList<Integer> initializedDevList = new ArrayList<Integer>();/* used for the isMapped check */
                	try{
                		if (!isFSVol) {
							for (int h = 0; h < newHostList.size(); h++) {
								Agent a = (Agent) newHostList.get(h);

								// Unlock only on hosts where the volume was mapped; VSS hosts
								// first return the command file result.
								if (isBATMapOnHost[h] && a != null) {

									isThroughVSS = a.isVssExistFlag();
									
									if (isThroughVSS) {
										try {
											// VSS hosts: read back the image id the host created;
											// a failure is logged.
											Vector v = a.readVSSCmdFile(vssCmdFileName[h],
													sDevice[i].deviceID);
											long batid = (Long) v.get(2);
											log.debug("New SI ID = "
													+ Long.toHexString(batid).toUpperCase());
										} catch (Exception e) {
											e.printStackTrace();
											log.debug(
													"readVSSCmdFile: cmd fail",
													e);
										}
									}

									String bas_disk_name;
									boolean outband = false;
									String[] flush = getFlushInformation(sDevice[i],
											snap_sas_id[i], bas_ID[i], bat_ID[i]).split(
											"[;]");
									for (int j = 0; j < flush.length; j++) {
										String[] args = splitWithNullString(flush[j], ",");

										if (outband = (a.ip.equals(args[0])
												&& (args.length == 3))) {
											bas_disk_name = args[2];
											if (BAT.parsePlatform(args[1]) == 0) {
												bas_disk_name = "\\\\.\\PhysicalDrive"
														+ args[2];
											}
											try {
												unlockVolume(a, bat_ID[i], bas_disk_name,
														retVol[h]);
											} catch (Exception e) {
											}
											break;
										}
									}

									// No matching flush entry means the lock was in-band, so the
									// task's SnapshotCmd releases it.
									if (!outband && disk_bas[i] != null)
									{
										snapCmd_data[i].unLockHostLunByDisk(
												target_ld_id[i], target_ld_tag[i],
												disk_bas[i].getPhysicalDiskNum(), retVol[h]);
									}
								}
								
								// The device's channel data is re-read only for the first task on
								// each device in this pass.
								boolean initialized = initializedDevList
										.contains(sDevice[i].deviceID);
								
								if(!isMapped(sDevice[i], Long.toString(bat_ID[i]), !initialized)) {
									
									String msg = " Source volume(0x"+Long.toHexString(bat_ID[i]).toUpperCase()+") is not mapped";
									log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);
									
									try{
										int idcode = 320340121;
										int[] valNameIdxArr = new int[0];
										long[] ValueArr = new long[0];
										int[] strNameIdxArr = new int[2];
										strNameIdxArr[0] = 20;
										strNameIdxArr[1] = 14;
										String ScheduleName = schedule_Name;
										String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
										if (ScheduleName.equals("")) {
											ScheduleName = "--";
										}
										String[] StringArr = { ScheduleName, DeviceID };
										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr, strNameIdxArr,
												StringArr);
										evt.genEvtData(idcode, gen,
												1,
												2,
												79);

										long idx = 0;
										idx = server.evtMgr.issueEvent(3, "Schedule Name:"
												+ schedule_Name  +msg, schedule_Uid);
										server.issueNewEvent(idx);
										
										sch_result = 3;
									}catch (Exception e) {
									}
								}
								if(!initialized) 
									initializedDevList.add(sDevice[i].deviceID);
							}
						}
                	}catch(SnapshotException ex){
                		String msg = null;
                		// Status 65531 in the low 16 bits is the flush timeout code that
                		// lockVolume also maps.
                		if((ex.status & 0xffff) == 65531){
                			msg = " UnLock Flush Timeout";
                		}
                		
                		if(msg != null){
                			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);
                			try{
                                int idcode = 320340122;
                                int[] valNameIdxArr = new int[0];
                                long[] ValueArr = new long[0];
                                int[] strNameIdxArr = new int[2];
                                strNameIdxArr[0] = 20;
                                strNameIdxArr[1] = 14;
                                String ScheduleName = schedule_Name;
                                String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
            					if (ScheduleName.equals("")) {
            						ScheduleName = "--";
            					}
                                String[] StringArr = { ScheduleName , DeviceID };
                                GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
                                        strNameIdxArr,       StringArr);
                                evt.genEvtData(idcode, gen, 1,
                                        2,
                                        79);

                                long idx = 0;
                                idx = server.evtMgr.issueEvent(3, "Schedule Name:"
                                        + schedule_Name + " SS ID:"
                                        + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
                                server.issueNewEvent(idx);
                                
                                sch_result = 2;

            		        } catch (Exception e) {
            		        }
                		}
                		
                	}catch(DBFlushException e){
                		String msg = " DB UnLock Error for "+e.getErrorStr();
            			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);
            			
            			try{
                            int idcode = 320340123;
                            int[] valNameIdxArr = new int[0];
                            long[] ValueArr = new long[0];
                            int[] strNameIdxArr = new int[2];
                            strNameIdxArr[0] = 20;
                            strNameIdxArr[1] = 14;
                            String ScheduleName = schedule_Name;
                            String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
        					if (ScheduleName.equals("")) {
        						ScheduleName = "--";
        					}
                            String[] StringArr = { ScheduleName , DeviceID };
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
                                    strNameIdxArr,      StringArr);
                            evt.genEvtData(idcode, gen, 1,
                                    2,
                                    79);

                            long idx = 0;
                            idx = server.evtMgr.issueEvent(3, "Schedule Name:"
                                    + schedule_Name + " SS ID:"
                                    + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
                            server.issueNewEvent(idx);
                            
                            sch_result = 2;

        		        } catch (Exception e1) {
        		        }
                	}catch(AgentException e1){
                		String msg = null;
                		log.debug("AgentException e1 status"+e1.status);
                		// Agent status 900 in the low 16 bits is reported as an unlock timeout;
                		// other agent errors raise no event.
                		if((e1.status & 0xffff) ==  900){
                			msg = " UnLock Flush Timeout";
                		}
                		
                		if(msg != null){
                			try{
                			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);

                            int idcode = 320340122;
                            int[] valNameIdxArr = new int[0];
                            long[] ValueArr = new long[0];
                            int[] strNameIdxArr = new int[2];
                            strNameIdxArr[0] = 20;
                            strNameIdxArr[1] = 14;
                            String ScheduleName = schedule_Name;
                            String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
        					if (ScheduleName.equals("")) {
        						ScheduleName = "--";
        					}
                            String[] StringArr = { ScheduleName , DeviceID };
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
                                    strNameIdxArr,       StringArr);
                            evt.genEvtData(idcode, gen, 1,
                                    2,
                                    79);
                            
                            long idx = 0;
                            idx = server.evtMgr.issueEvent(3, "Schedule Name:"
                                    + schedule_Name + " SS ID:"
                                    + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
                            server.issueNewEvent(idx);
                            
                            sch_result = 2;
                            
            		        } catch (Exception e) {
            		        }
                		}
                		
                	}
	                catch(Exception e2){
	                	String msg = null;
                		log.debug("Exception e2 status" + e2.getMessage());
                		msg = " Exception occur";
	                		try{
	                			log.debug("Snapshot Set:0x"+Long.toHexString(snap_bas_id[i]) + msg);

	                            long idx = 0;
	                            idx = server.evtMgr.issueEvent(3, "Schedule Name:"
	                                    + schedule_Name + " SS ID:"
	                                    + Long.toHexString(snap_bas_id[0]).toUpperCase()+msg, schedule_Uid);
	                            server.issueNewEvent(idx);
	                            
	                            sch_result = 2;
	                            
	            		        } catch (Exception e) {
	            		        }
	                }
                
                		// Runs for every task, whatever happened above.
                		server.scheduleThread.unLockLockVol(target_ld_id, target_ld_tag, this, schedule_Name);

                /* no flush agent is connected: check the mapping here */
                if (newHostList.isEmpty() && !isFSVol) {
                	boolean initialized = initializedDevList
    				.contains(sDevice[i].deviceID);

                    if (!isMapped(sDevice[i], Long.toString(bat_ID[i]),
                                    !initialized)) {

                        String msg = " Source volume(0x"
                                + Long.toHexString(bat_ID[i]).toUpperCase()
                                + ") is not mapped";
                        log.debug("Snapshot Set:0x"
                                + Long.toHexString(snap_bas_id[i]) + msg);

                        try {
                            int idcode = 320340121;
                            int[] valNameIdxArr = new int[0];
                            long[] ValueArr = new long[0];
                            int[] strNameIdxArr = new int[2];
                            strNameIdxArr[0] = 20;
                            strNameIdxArr[1] = 14;
                            String ScheduleName = schedule_Name;
                            String DeviceID = Integer.toHexString(
                                            sDevice[i].deviceID).toUpperCase();

                            if (ScheduleName.equals("")) {
                                ScheduleName = "--";
                            }

                            String[] StringArr = { ScheduleName, DeviceID };
                            GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
                                            ValueArr, strNameIdxArr, StringArr);
                            evt.genEvtData(idcode, gen,
                                    1,
                                    2,
                                    79);
                            long idx = 0;
                            idx = server.evtMgr.issueEvent(
                                            3,
                                            "Schedule Name:"
                                                    + schedule_Name + msg,
                                            schedule_Uid);
                            server.issueNewEvent(idx);

                            sch_result = 3;
                        } catch (Exception e) {
                        }
                    }

                    if (!initialized) {
						initializedDevList.add(sDevice[i].deviceID);
					}
                    
					log.debug("Schedule: " + schedule_Name
							+ " No anyone connected flush agent");
					
					try {
						int idcode = 320340124;
	                    int[] valNameIdxArr = new int[0];
	                    long[] ValueArr = new long[0];
	                    int[] strNameIdxArr = new int[2];
	                    strNameIdxArr[0] = 20;
	                    strNameIdxArr[1] = 14;
	                    String ScheduleName = schedule_Name;
	                    String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
						if (ScheduleName.equals("")) {
							ScheduleName = "--";
						}
	                    String[] StringArr = { ScheduleName , DeviceID };
	                    GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr,
	                            strNameIdxArr,       StringArr);
	                    evt.genEvtData(idcode, gen, 1,
	                            2,
	                            79);
	                    
	                    long idx = 0;
	                    idx = server.evtMgr.issueEvent(3, "Schedule Name:"
	                            + schedule_Name  +" No anyone connected flush agent", schedule_Uid);
	                    server.issueNewEvent(idx);
	                    
	                    sch_result = 3;
					} catch (Exception e) {
					}
				}
			}
		}

		/* close the flush agent connections */
		for (int h = 0; h < newHostList.size(); h++) {
			try{
				Agent a = (Agent) newHostList.get(h);
				a.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		snapshot_time = new Date().getTime();
		for(int i=0;i<snap_bas_id.length;i++){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Label: the schedule name, '_', then the four-digit year and the zero-padded month,
			// day, hour and minute of the local clock.
			sDevice[i].setBATLabel_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i], true, schedule_Name+"_" +
            calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + 
            (calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE)) + 
            (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY))+(calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)));	
     
			// Marks the image as owned by this schedule, which is how later runs find it for
			// pruning.
			sDevice[i].setBATsScheduleUID_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i],schedule_Uid);
			try{
				// Cloud backup schedules also tag the image with CGA.SI.BTC set to "True". A
				// failure raises an event keyed by the image id.
				if(CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_CREATECLOUDBAT) >= 0){//need check Backup Cloud Image item			
					BAT batObj = new BAT(sDevice[i].getBATData_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i]),sDevice[i]);
					String key = dataServiceCode.cloudGateway_Snapshot[0];/* CGA.SI.BTC */
					String[] val = new String[1];
					val[0] = "True";
					log.debug("Set SI bat attribute CGA.SI.BTC for backup to cloud is start");
					sDevice[i].setDataServiceAttrOneKeyMultiValue(batObj, key, val);
					log.debug("Set SI bat attribute CGA.SI.BTC for backup to cloud is finished");
				}
			}catch(Exception e){
				log.debug("Set SI bat attribute CGA.SI.BTC for backup to cloud is failed");
				
				EventGenerater evt = new EventGenerater(sDevice[i]);					
				int idcode = 320340125;
				int[] valNameIdxArr = new int[0];
				long[] ValueArr = new long[0];
				int[] strNameIdxArr = new int[2];
				strNameIdxArr[0] = 20;
				strNameIdxArr[1] = 14;
				String ScheduleName = schedule_Name;
				String DeviceID = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
				if (ScheduleName.equals("")) {
					ScheduleName = "--";
				}
				String[] StringArr = { ScheduleName, DeviceID };
				GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				evt.genEvtData(idcode, gen, 1, 2, 79);
				
				long idx = 0;
				idx = server.evtMgr.issueEvent(3, "Schedule Name:"
						+ schedule_Name + " Set snapshot to cloud is failed", snap_bat_id[i].toString());
				server.issueNewEvent(idx);
				sch_result = 2;
								
				e.printStackTrace();
			}
			
			//prune the backups
			ArrayList prune_bat_byBAS = (ArrayList) prune_bat_datas_byBAS.get(i);
			
			// Planned prunes are deleted only now, after the new image exists.
			if(prune_bat_byBAS!=null&&prune_bat_byBAS.size()>0)
				{
				log.debug("after active SI, delete the oldest BAT when the active BAT count in same Group more than user set max Snapshot schedule count");
				snapshot_prune(sDevice[i], (ArrayList)prune_bat_datas_byBAS.get(i), i);
				
				}	
			//create a free BAT with the BAS	
			log.debug("after active SI, create a free BAT to used for next time");
			// Creates the next spare if allowed, then stores the new image's data and appends it
			// to the set's image list.
			createEmptyBAT_Snapshot(i);
			snap_bat_data[i] = sDevice[i].getBATData_raw(snap_sas_id[i], snap_bas_id[i], snap_bat_id[i]);
			belongBATs[i].add(snap_bat_data[i]);
		}
        
	}
	
	
	
	/**
	 * False for any set found in the license, target-snapshot, remote-assignment or pair-target
	 * lists.
	 */
	private boolean canDoSnapshot(long basId) {
		if(licenseExpired.contains(basId)
				|| hasTargetSI.contains(basId)
				|| assignRemote.contains(basId)
				|| tarVolOfPair.contains(basId))
			return false;
		else 
			return true;
	}
	
	/**
	 * Reads the flushInformation attribute of an image and falls back to the tiering attribute
	 * store when the first is empty. Any exception gives "", which splits into one empty entry
	 * that matches no host.
	 */
	private String getFlushInformation(Device device, long SASUid, long BASUid, long BATUid) {
		try {
			String flush = device.getObjectAttri_raw(18, SASUid, BASUid, BATUid, dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey());
			if(flush.equals("")) {
				flush  = (String)device.getTierAttr_raw(18, SASUid, BASUid, BATUid, dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey()).get(0);
			}
			return flush;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Locks and flushes one volume on a host and returns [ret, handle bytes, message], with ret -1
	 * on failure. Snapshot statuses 65534, 65533, 65532 and 65531 map to Lock Failed, Flush
	 * Failed, Locked By Others and Flush Timeout, the strings stringToEventId converts. A
	 * non-agent exception gives "Source Not Mount" with ret 0.
	 */
	private Vector lockVolume(Agent _agent, String volStr, int ldid, int partTag) {
		byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(_agent);
		try {
			log.debug("Flush source volume....");

			retVol = snap_cmd.lockVol(volStr, ldid, partTag, 1);
			// A null handle without an exception means the path is not a lockable volume.
			if (retVol == null) {
				log.debug("IP: " + _agent.ip
						+ " Flush failed, because the volume or directory is not specified or a raw disk.");
				retStr = "Flush Failed";
				ret = -1;
			}
		} catch (SnapshotException sEx) {
			log.debug("IP: " + _agent.ip + " Flush failed ", sEx);
			if (sEx.status == 65534)
				retStr = "Lock Failed";
			else if (sEx.status == 65533)
				retStr = "Flush Failed";
			else if (sEx.status == 65532)
				retStr = "Locked By Others";
			else if (sEx.status == 65531)
				retStr = "Flush Timeout";
			ret = -1;
		} catch (DBFlushException ex) {
			log.debug("IP: " + _agent.ip + " DB Flush failed ", ex);
			retStr = "DB Flush Failed";
			ret = -1;
		} catch (Exception ex) {
			log.debug("IP: " + _agent.ip + " lockVolume ", ex);
			if (ex instanceof AgentException) {
				retStr = "Flush Failed";
				ret = -1;
			} else {
				retVol = null;
				retStr = "Source Not Mount";
			}
		}
		Vector v = new Vector();
		v.add(ret);
		v.add(retVol);
		v.add(retStr);
		return v;
	}
    
    /**
     * Multi-volume version for VSS hosts, with the same return shape. An empty list leaves the
     * handle null and reports Flush Failed.
     */
    private Vector lockMultiVolume(Agent _agent, ArrayList<SnapshotVolInfo> infos) {
		byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(_agent);
		try {
			Tool.printDebugMsg("Flush source volume....");
            
            if(infos.size() > 0)
                retVol = snap_cmd.lockMultiVols(infos);
			if (retVol == null) {
				log.debug("IP: " + _agent.ip
						+ " Flush failed");
				retStr = "Flush Failed";
				ret = -1;
			}
		} catch (SnapshotException sEx) {
			log.debug("IP: " + _agent.ip + " Flush failed ", sEx);
			if (sEx.status == 65534)
				retStr = "Lock Failed";
			else if (sEx.status == 65533)
				retStr = "Flush Failed";
			else if (sEx.status == 65532)
				retStr = "Locked By Others";
			else if (sEx.status == 65531)
				retStr = "Flush Timeout";
			ret = -1;
		} catch (DBFlushException ex) {
			log.debug("IP: " + _agent.ip + " DB Flush failed ", ex);
			retStr = "DB Flush Failed";
			ret = -1;
		} catch (Exception ex) {
			log.debug("IP: " + _agent.ip + " lockVolume ", ex);
			if (ex instanceof AgentException) {
				retStr = "Flush Failed";
				ret = -1;
			} else {
				retVol = null;
				retStr = "Source Not Mount";
			}
		}
		Vector v = new Vector();
		v.add(ret);
		v.add(retVol);
		v.add(retStr);
		return v;
	}
	
	/**
	 * Unlocks with the image id split into its low 32 bits and high 32 bits. Agent, snapshot and
	 * DB flush errors are rethrown for the caller's handlers; others are only logged.
	 */
	private void unlockVolume(Agent _agent, long batID, String disStr, byte[] vols) throws Exception {
		try {
			SnapshotCmd snap_cmd = new SnapshotCmd(_agent);
			Tool.printDebugMsg("Unlock volume ...");
			snap_cmd.unlockVol(disStr,
					(int) (batID & 0x00000000ffffffffL), (int) (batID >> 32), vols);
		} catch (Exception ex) {
			Tool.printDebugMsg("Unlock volume ", ex);
			if (ex instanceof AgentException
					|| ex instanceof SnapshotException
					|| ex instanceof DBFlushException)
				throw ex;
		}
	}
	
	/**
	 * Splits on a single-character separator but restores one trailing empty field that
	 * String.split drops: "host,0," gives {"host","0",""}. Only one is restored, so "host,," stays
	 * {"host"}. Flush entries need three fields, so an entry with an empty last field still
	 * counts.
	 */
	private String[] splitWithNullString(String val, String regex) {
		int countRegex = 0;
		for (int i = 0; i < val.length(); i++) {
			if ((val.substring(i, i + 1)).equals(regex))
				countRegex++;
		}

		// The separator is wrapped in a character class so it is matched literally.
		String[] vals = val.split("[" + regex + "]");
		if (vals.length == countRegex) {
			String[] vals1 = new String[countRegex + 1];
			for (int i = 0; i < vals.length; i++) {
				vals1[i] = vals[i];
			}
			vals1[vals1.length - 1] = "";
			vals = vals1;
		}

		return vals;
	}
	
	/**
	 * Logs in to the local agent and keeps it in agent, so close() releases it and it joins the
	 * flush hosts; the command object is stored in snap.
	 */
	public SnapshotCmd initSnapCmd() throws IOException, AgentException {
		Agent _agent = new Agent("localhost", 58632, (byte) 8, false, null, true);
		_agent.login();
		this.agent = _agent;
		snap = new SnapshotCmd(_agent);
		return snap;
	}

	/**
	 * Opens and logs in an agent at the in-band IP; the caller keeps and closes it.
	 */
	public Agent initInbandSnapCmd(String inbandIP) throws IOException, AgentException {
		Agent _agent = new Agent(inbandIP, 58632, (byte) 8, false, null, true);
		_agent.login();
		return _agent;
	}
	
	public void closeSnapCmd() {
		if (snap != null) {
			snap.close();
		}
	}
	
	public void closeInbandSnapCmd(int i) {
		if (snapCmd_data[i] != null) {
			snapCmd_data[i].close();
		}
	}

	
	/**
	 * True if any host LUN on a host-mode channel maps the given image id. doInit first re-reads
	 * controller pages and channels, ignoring errors. Channels lacking mode bit 0 are skipped, at
	 * most the host channel count are checked, and every primary and secondary host id is tried
	 * for each LUN up to the current LUN count.
	 */
	private boolean isMapped(Device device, String BATUid, boolean doInit) throws AgentException, EIException {
		if(doInit) {
			try {
				device.initControllerPagesData();
				device.initAllChannels();
			} catch (AgentException | EIException e) {}
		}
		int chCnt = device.getPage00().getHostChannelCount();
		int i = 0;
		// object type 10 holds the channels
		Iterator kk = device.dataManager.getEIObjects(10).iterator();
		while (kk.hasNext() && i < chCnt) {
			Channel ch = (Channel) kk.next();
			if((ch.getChannelMode() & 0x0001) != 1)
				continue;
			int lunCnt = device.getPage61().getCurrentLuns();
			int[] pids = ch.getHostIdList(true);
			int[] sids = ch.getHostIdList(false);
			try {
				for (int j = 0; j < pids.length; j++) {
					for (int k = 0; k < lunCnt; k++) {
						Vector v = device.getHostLun_1(ch.getLogicalChannelNumber(), pids[j], k);
						for (int s = 0; s <  v.size(); s++) {
							if (v.elementAt(s) instanceof filterObject) {
								filterObject filterObj = (filterObject) v
										.elementAt(s);
								if (filterObj.getSnapshotLVolId() == Long
										.parseLong(BATUid))
									return true;
							} 
						}
					}
				}
				for (int j = 0; j < sids.length; j++) {
					for (int k = 0; k < lunCnt; k++) {
						Vector v = device.getHostLun_1(ch.getLogicalChannelNumber(), sids[j], k);
						for (int s = 0; s <  v.size(); s++) {
							if (v.elementAt(s) instanceof filterObject) {
								filterObject filterObj = (filterObject) v
										.elementAt(s);
								if (filterObj.getSnapshotLVolId() == Long
										.parseLong(BATUid))
									return true;
							} 
						}
					}
				}
			} catch (Exception qq) {
				 // A query error on one channel is printed, and the next channel is tried.
				 qq.printStackTrace();
			}
			i++;
		}
		return false;
	}
	
	/**
	 * Refreshes smpdata from the device. The returned pair uid must match before copying; a
	 * mismatch throws SnapshotException and leaves smpdata unchanged.
	 */
	private void updateSMPData(Device device, long srcSMSUid, long SMPUid, byte[] smpdata) throws AgentException, SnapshotException, EIException {

		// the SMP data follows a 24-byte header
		byte[] rc = new byte[24 + smpdata.length];
		device.getSMPData(0L, srcSMSUid, SMPUid, rc);
		if ((Tool.getLong(rc, 24 + SMP_DATA_SMP_UID, 8)) != SMPUid) {
			log.debug("updateSMPData smp id:0x" + Long.toHexString(SMPUid)
					+ " parameter id error:0x"
					+ Long.toHexString((Tool.getLong(rc, 24 + SMP_DATA_SMP_UID, 8))));
			throw new SnapshotException("SMP ID:0x" + Long.toHexString(SMPUid)
					+ " Get Parameter Error!");
		}
		System.arraycopy(rc, 24, smpdata, 0,
				smpdata.length);
	}
	/**Prepare snapshot schedule execute process information.
	 *	
	 * @throws Exception
	 * @throws AgentException
	 * @throws EIException
	 * @throws IOException
	 * @throws DBFlushException
	 * @throws SnapshotException
	 */
	public void makeMirror_EI() throws Exception, AgentException, EIException, IOException, DBFlushException, SnapshotException{
		int retc = 3;
		HashMap<String,SnapshotCmd> snapCmd_ip = new HashMap<String,SnapshotCmd>();
		// Per-task in-band command objects, shared per in-band IP as in makeSnapshot_EI2.
		snapCmd_data = new SnapshotCmd[scheTaskLength];
		SnapVol[] disk_src_sms = new SnapVol[scheTaskLength];
		byte[] handles = null;
		int[] split_time = new int[scheTaskLength];
		licenseExpired.clear();
		targetMapped.clear();
		/** prepare each snapshot volume prcoess parameter. */
		for(int i=0;i<scheTaskLength;i++){
			
			/** update Snapshot Mirror pair data. */
			updateSMPData(sDevice[i],mirror_src_sms_id[i],mirror_smp_id[i],mirror_smp_data[i]);

			/** get snapshot Destination SMSID. */
			mirror_dst_sms_id[i] = Tool.getLong(mirror_smp_data[i], SMP_DATA_DSTSMS_UID, 8);	     
			// A task without a remote device uses the source device as its target.
			Device targetDevice =(rDevice[i]==null)?sDevice[i]:rDevice[i];

			/** get target component device information. */
			Long batId = 0L;
			// A destination SMS of 0 means a broken pair. The target checks are skipped, and the
			// start methods abort the task.
			if(mirror_dst_sms_id[i]!=0){
				/** Initial target device HostLun & Channel information. */
				try {
					byte[] dstSMS_raw = sDevice[i].getSMSData_raw(0, mirror_dst_sms_id[i]);	        	              
					// The destination SMS record holds its volume image id at offset 28. Channels
					// and host LUNs are loaded before isVolumeMapped reads the device's LUN filter
					// objects.
					batId = Tool.getLong(dstSMS_raw, 28, 8);

					targetDevice.initAllChannels();
					targetDevice.initAllHostLuns();
				} catch (Exception e) {
					e.printStackTrace();
					log.debug("Pair ID:"+mirror_smp_id[i]+" can not find target sms");
				}
			}

			/** Check target device mapped? */
			/** Check licenseExpired?	 */

			if(CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNC)){
				// Sync and volume copy check hasSyncLicense, async modes hasAsyncLicense. A mapped
				// target or a missing license puts the pair in targetMapped or licenseExpired,
				// which the start methods skip.
				if(!(mirror_dst_sms_id[i] == 0)){
					if(isVolumeMapped(targetDevice,batId)){
						if(!targetMapped.contains(mirror_smp_id[i]))
							targetMapped.add(mirror_smp_id[i]);
						try {
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A5;
							int[] valNameIdxArr={};
							long[] ValueArr = {};
							int[] strNameIdxArr = {20,14};
							String ScheduleName  = schedule_Name;
							String DeviceID  = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
							if(ScheduleName.equals(""))ScheduleName = "--";
							String[] StringArr = {ScheduleName,DeviceID};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
							
							long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" Task Abort for target volume(0x"+Long.toHexString(batId).toUpperCase()+") has been mapped" ,schedule_Uid);
							server.issueNewEvent(idx);												
							sch_result = 2;
						} catch (Exception e) {
						}			
					}
				}
				           
				if(hasSyncLicense(sDevice[i],rDevice[i]) == false){
					log.debug(Integer.toHexString(sDevice[i].deviceID).toUpperCase()+" Sync License Expire");
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode = 0x131800A6;
					int[] valNameIdxArr={};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20,14};
					String ScheduleName  = schedule_Name;
					String DeviceID  =Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if(ScheduleName.equals("")) ScheduleName="--";
					String[] StringArr = {ScheduleName,DeviceID};
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					if(!licenseExpired.contains(Long.valueOf(mirror_smp_id[i])))
					licenseExpired.add(mirror_smp_id[i]);	            					
					try {

						long idx = server.evtMgr.issueEvent(7,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" License Expire" ,schedule_Uid);
						server.issueNewEvent(idx);												
						sch_result = 2;				
					} catch (Exception e) {
					}								        			       	    		
				}		   		
			}
			else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSPLIT)){
				/** Split needs no mapping or license check. */
			}
			else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_VOLCOPY)){						
				if(!(mirror_dst_sms_id[i] == 0)){
					if(isVolumeMapped(targetDevice,batId)){
						if(!targetMapped.contains(mirror_smp_id[i]))
							targetMapped.add(mirror_smp_id[i]);
						try {
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A5;
							int[] valNameIdxArr={};
							long[] ValueArr = {};
							int[] strNameIdxArr = {20,14};
							String ScheduleName  = schedule_Name;
							String DeviceID  = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
							if(ScheduleName.equals(""))ScheduleName = "--";
							String[] StringArr = {ScheduleName,DeviceID};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
							
							long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" Task Abort for target volume(0x"+Long.toHexString(batId).toUpperCase()+") has been mapped" ,schedule_Uid);
							server.issueNewEvent(idx);												
							sch_result = 2;							
						} catch (Exception e) {
						}			
					}
				}//has map volume
				           
				if(hasSyncLicense(sDevice[i],rDevice[i]) == false){
					log.debug(Integer.toHexString(sDevice[i].deviceID).toUpperCase()+" Copy License Expire");
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode = 0x131800AB;
					int[] valNameIdxArr={};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20,14};
					String ScheduleName = schedule_Name;
					String DeviceID  =Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if(ScheduleName.equals("")) ScheduleName="--";
					String[] StringArr = {ScheduleName,DeviceID};
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					if(!licenseExpired.contains(Long.valueOf(mirror_smp_id[i])))
					licenseExpired.add(mirror_smp_id[i]);
					try {

						long idx = server.evtMgr.issueEvent(16,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" License Expire" ,schedule_Uid);
						server.issueNewEvent(idx);												
						sch_result = 2;				
					} catch (Exception e) {
					}								        					           	    		
				}				
			}
			else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCA) || CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
				if(!(mirror_dst_sms_id[i] == 0)){
					if(isVolumeMapped(targetDevice,batId)){
						if(!targetMapped.contains(mirror_smp_id[i]))
							targetMapped.add(mirror_smp_id[i]);
						try {
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A5;
							int[] valNameIdxArr={};
							long[] ValueArr = {};
							int[] strNameIdxArr = {20,14};
							String ScheduleName  = schedule_Name;
							String DeviceID  = Integer.toHexString(sDevice[i].deviceID).toUpperCase();
							if(ScheduleName.equals(""))ScheduleName = "--";
							String[] StringArr = {ScheduleName,DeviceID};
							GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					
							evt.genEvtData(idcode, gen, 1, 2, 79);
							
							long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" Task Abort for target volume(0x"+Long.toHexString(batId).toUpperCase()+") has been mapped" ,schedule_Uid);
							server.issueNewEvent(idx);												
							sch_result = 2;					
						} catch (Exception e) {
						}			
					}
				}//has map volume
				
				
				if(hasAsyncLicense(sDevice[i],rDevice[i]) == false){
					log.debug(Integer.toHexString(sDevice[i].deviceID).toUpperCase()+" Aync License Expire");
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode = 0x131800A6;
					int[] valNameIdxArr={};
					long[] ValueArr = {};
					int[] strNameIdxArr = {20,14};
					String ScheduleName  = schedule_Name;
					String DeviceID  =Integer.toHexString(sDevice[i].deviceID).toUpperCase();
					if(ScheduleName.equals("")) ScheduleName="--";
					String[] StringArr = {ScheduleName,DeviceID};
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);
					if(!licenseExpired.contains(Long.valueOf(mirror_smp_id[i])))
					licenseExpired.add(mirror_smp_id[i]);
					try {
								
						long idx = server.evtMgr.issueEvent(15,"Schedule Name:"+schedule_Name+" VP ID:"+Long.toHexString(mirror_smp_id[i]).toUpperCase()+" License Expire" ,schedule_Uid);
						server.issueNewEvent(idx);												
						sch_result = 2;			
					} catch (Exception e) {
					}
				}		
						
			}
			// Source SMS record: logical-drive id at 52 and tag at 56, the keys for finding the
			// disk on the in-band host.
			byte[]mirror_sms_ouput=new byte[152];  
			sDevice[i].getSMSData(0,mirror_src_sms_id[i],mirror_sms_ouput);
			target_ld_id[i] = Tool.getInt(mirror_sms_ouput,52,4);
			target_ld_tag[i] = Tool.getInt(mirror_sms_ouput,56,4);
			log.debug("source sms_ld_id:0x"+Integer.toHexString(target_ld_id[i])+" sms_ld_tag:"+target_ld_tag[i]);
			// Same in-band agent setup as makeSnapshot_EI2, matched by pair uid instead of set
			// uid.
			boolean hasLocalInbandAgent  = false;
			try{
				JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));
				for (int j = 0; j < scheTaskLength; j++) {
					JSONObject AuthDataObj2 = AuthDataList.getJSONObject(j);
					if(mirror_smp_id[i]== AuthDataObj2.getLong("SMPUid")){
						String inbandip = AuthDataObj2.getString("Inbandip");										
						if(!inbandip.equals("")) {		
							hasLocalInbandAgent = true;
							if(!snapCmd_ip.containsKey(inbandip)){
								/** Setting Agent route information , for Inband **/
								Agent flushAgent = initInbandSnapCmd(inbandip);
								agentListForFlush_pair.add(flushAgent);
								SnapshotCmd snap = new SnapshotCmd(flushAgent);	
								snapCmd_ip.put(inbandip, snap);
								snapCmd_data[i] = snap;
							}										
							else
								snapCmd_data[i] = snapCmd_ip.get(inbandip);									
						}
						
					}
				} 
			}
			catch(Exception e){
				e.printStackTrace();
				log.debug("Schedule Name:"+schedule_Name+" set inband flush agent and SnapshotCmd error");
			}
			
			/** If setting inband ip backup, backup source agent should modify to flush agent. **/
			if(hasLocalInbandAgent){
				Iterator ite = snapCmd_data[i].getVols2(true).iterator();	    	
				while(ite.hasNext()){
					SnapVol disk = (SnapVol)ite.next();   
					log.debug("snap.getVols() disk.getLdLvId:"+Integer.toHexString(disk.getLdLvId())+" disk.getPartTag:"+disk.getPartTag());
					if(disk.getLdLvId() == target_ld_id[i]&& disk.getPartTag() == target_ld_tag[i]){
						disk_src_sms[i] = disk;
						break;
					}
				}	
				if(disk_src_sms[i] == null){				
					Iterator ite1 = snapCmd_data[i].getVols2().iterator();	 				
					while(ite1.hasNext()){
						SnapVol disk = (SnapVol)ite1.next();   
						log.debug("snap.getVols() disk.getLdLvId:"+Integer.toHexString(disk.getLdLvId())+" disk.getPartTag:"+disk.getPartTag());
						if(disk.getLdLvId() == target_ld_id[i]&& disk.getPartTag() == target_ld_tag[i]){
							disk_src_sms[i] = disk;
							break;    	       				    	
						}
					}	
				}	
				if(disk_src_sms[i] != null){					
					if(isDiskOwner(snapCmd_data[i],disk_src_sms[i].getPhysicalDiskNum())== false){
						log.debug("Schedule Name:"+schedule_Name+"ignore for not disk:"+disk_src_sms[i].getPhysicalDiskNum()+" Owner");  
						// The host not owning the disk ends the whole run before any pair is
						// started.
						return;
					}				
				}
			}
			// Split time from the pair data at offset 44; 0 aborts sync and async tasks.
			split_time[i] = Tool.getInt(mirror_smp_data[i],44,4);					
		}  
		/** Perfrom Sync Snapshot data.**/	
		if(CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNC)){	
			// The snap field is passed as is; the start methods take their locks through flush
			// agents.
			startSync( snap,disk_src_sms,split_time);
		}
		/** Perfrom Split Snapshot data.**/	
		else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSPLIT)){	
			startSplit(snap,disk_src_sms,split_time);
		}
		/** Perfrom Volume copy Snapshot data.**/	
		else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_VOLCOPY)){	
			startVolCopy(snap,disk_src_sms);
		}
		/** Perfrom Async Snapshot data.**/	
		else if (CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCA) || CurrSchedule.getString("bu_type").equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
			startAsync(snap,disk_src_sms ,split_time);
		}
		/** Set snapshot startup time. **/	
		snapshot_time = new Date().getTime();			
	}  	

	/**
	 * Starts async replication per pair, with optional snapshots on both sides. Any pair that is
	 * unsplit, resyncing, paused or broken cancels the whole run through canwork. Otherwise it
	 * readies a spare async image per pair, encodes device commands for VSS hosts and locks hosts.
	 * It then activates images, continues async and syncs, and unlocks in finally.
	 */
	private void startAsync(SnapshotCmd snap, SnapVol[] disk_src_sms,
			int[] split_time) throws Exception, AgentException, EIException,
			IOException, DBFlushException, SnapshotException {
		// Lock all of them at first, then info back and start Async

		byte[][][] handles = null;
		boolean canwork = true;
		ArrayList<Long> emptyBATID = new ArrayList<Long>();

		for (int i = 0; i < scheTaskLength; i++) {
			if (licenseExpired.contains(mirror_smp_id[i])) {
				continue;
			} else if (targetMapped.contains(mirror_smp_id[i])) {
				continue;
			}
			// Pair state bits: 1 split, 2 resync, 4 paused
			if (split_time[i] == 0
					|| ((Tool.getInt(mirror_smp_data[i], 34, 2) & 7) != 1)
					|| mirror_dst_sms_id[i] == 0) {
				// The state bits at offset 34 must equal exactly 1. A value of 5 has bit 4 set and
				// aborts with "pair paused", and a value with bit 2 set aborts as resync in
				// progress.
				String reason = " Task Abort for invalid config";
				canwork = false;
				if (split_time[i] == 0
						|| ((Tool.getInt(mirror_smp_data[i], 34, 2) & 7) != 1)) {
					if (split_time[i] == 0) {
						reason = " Task Abort for pair is not split";
					} else if ((Tool.getInt(mirror_smp_data[i], 34, 2) & 2) == 2) {
						reason = " Task Abort for pair is Resync in progress";
					} else if ((Tool.getInt(mirror_smp_data[i], 34, 2) & 4) == 4) {
						reason = " Task Abort for pair paused";
					}
				} else if (mirror_dst_sms_id[i] == 0) {
					reason = " Task Abort for broken pair";
				}

				try {
					log.debug("smp " + Long.toHexString(mirror_smp_id[i])
							+ " async error " + reason);
					EventGenerater evt = new EventGenerater(sDevice[i]);
					int idcode;
					int valNameIdxArr[];
					long ValueArr[];
					int strNameIdxArr[];
					String StringArr[];

					// Log error messages
					idcode = 320340135;
					valNameIdxArr = new int[] {};
					ValueArr = new long[] {};
					strNameIdxArr = new int[] { 20, 14, 21 };
					String ScheduleName = schedule_Name;
					String DeviceID = Integer.toHexString(sDevice[i].deviceID)
							.toUpperCase();
					if (ScheduleName.equals(""))
						ScheduleName = "--";
					StringArr = new String[] { ScheduleName, DeviceID, reason };
					GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,
							ValueArr, strNameIdxArr, StringArr);
					evt.genEvtData(idcode, gen, 1, 2, 79);

					// Gen event from ec handle
					long idx = server.evtMgr.issueEvent(7, "Schedule Name:"
							+ schedule_Name + " VP ID:"
							+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
							+ reason, schedule_Uid);
					server.issueNewEvent(idx);
					sch_result = 2;
				} catch (Exception xe) {
					log.debug("", xe);
				}
			}
		}

		if (canwork) {
			// Per pair: {pool, spare} for the async set, and the purge ids for the two snapshot
			// sets.
			long[][] src_async_id = new long[scheTaskLength][];
			long[][] dst_async_id = new long[scheTaskLength][];
			int[] src_snap_purge_id = new int[scheTaskLength];
			int[] dst_snap_purge_id = new int[scheTaskLength];

			for (int i = 0; i < scheTaskLength; i++) {
				if (licenseExpired.contains(mirror_smp_id[i])) {
					continue;
				} else if (targetMapped.contains(mirror_smp_id[i])) {
					continue;
				}

				Device sourcedevice = sDevice[i];
				Device targetDevice = (rDevice[i]) == null ? sDevice[i]
						: rDevice[i];
				// smp KEY
				try {
					// Label attribute 11 names the pair's async snapshot set in hex. If it is
					// missing or unparsable, the pair record is checked, and a new async set is
					// created on the source volume and written back to the label.
					mirror_src_async_bas_id[i] = Long.parseLong(
							sourcedevice.getSMPLabel_raw(
									Tool.getLong(mirror_smp_data[i],
											SMP_DATA_SAS_UID, 8),
									Tool.getLong(mirror_smp_data[i],
											SMP_DATA_SMP_UID, 8),
									Tool.getLong(mirror_smp_data[i],
											SMP_DATA_SRCSMS_UID, 8),
									dataServiceCode.virtualObjAttribute[11]),
							16);
				} catch (Exception e) {
					byte[] smpRowData = sourcedevice.getSMPData_raw(
							Tool.getLong(mirror_smp_data[i], SMP_DATA_SAS_UID,
									8),
							Tool.getLong(mirror_smp_data[i], SMP_DATA_SRCSMS_UID,
									8),
							Tool.getLong(mirror_smp_data[i], SMP_DATA_SMP_UID,
									8));
					SMP srcSMP = new SMP(smpRowData, sourcedevice, true);
					if (srcSMP.getSrcBASForAsync() == null) {
						byte[] smsRowData = sourcedevice.getSMSData_raw(0L, Tool.getLong(mirror_smp_data[i], SMP_DATA_SRCSMS_UID,8));
						SMS srcSMS = new SMS(smsRowData, 0L, sourcedevice);
						Long sas_UID = Tool.getLong(sourcedevice.getBATData_raw(0L, 0L, srcSMS.getAffLogicalMediaId()),
								BAT_DATA_SAS_UID, 8);
						String asyncBasId = sourcedevice.createAndGetBASForAsync_ndmp(srcSMS.getAffLogicalMediaId(),
								sas_UID, 9,
								sourcedevice.getMaxBATPerBAS(), false, false).getBASIdString();
						mirror_src_async_bas_id[i] = Long.parseLong(asyncBasId, 16);
						srcSMP.setAttribute(dataServiceCode.virtualObjAttribute[11], asyncBasId);
					}
					else {
						mirror_src_async_bas_id[i] = srcSMP.getSrcBASForAsync().getBASUid();
					}
				}
				// Deletes the async set's previous images and returns {pool, spare} for this run.
				src_async_id[i] = makeAsyncBATReady(sourcedevice,
						mirror_src_async_bas_id[i], null, true);
				// Start Async and connect all snapshots!
				if ((CurrSchedule.getString("bu_type")
						.equals(ScheduleThread.TYPE_STARTSYNCA) || (CurrSchedule
								.getString("bu_type")
								.equals(ScheduleThread.TYPE_STARTSYNCASNAP)))) {
					tasks = new ArrayList();
					// Snapshot sets keep their old images (no delete). The owned ones are tagged
					// "0:" for the source side and "1:" for the target side.
					if (mirror_snap_bas_id[i][0] != -1) {
						mirror_belongBATs[i][0] = new ArrayList();
						long[] rc = makeAsyncBATReady(sourcedevice,
								mirror_snap_bas_id[i][0],
								mirror_belongBATs[i][0], false);
						mirror_snap_sas_id[i][0] = rc[0];
						mirror_snap_bat_id[i][0] = rc[1];
						emptyBATID.add(mirror_snap_bat_id[i][0]);
						src_snap_purge_id[i] = sourcedevice
								.getBASPurgeID_raw(mirror_snap_sas_id[i][0],
										mirror_snap_bas_id[i][0]);
						// A missing purge id (-1) is sent as 0.
						if (src_snap_purge_id[i] == -1)
							src_snap_purge_id[i] = 0;
						Iterator iii = mirror_belongBATs[i][0].iterator();
						while (iii.hasNext()) {
							byte[] batdata = (byte[]) iii.next();
							long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID,
									8);
							try {
								String n = sourcedevice.getBATLabel_raw(
										mirror_snap_sas_id[i][0],
										mirror_snap_bas_id[i][0], batid, true);
								if (n.equals(schedule_Uid))
									tasks.add("0:" + batid);
							} catch (Exception eee) {
								log.debug("getBATLabel_raw error On BAT:"
										+ Long.toHexString(batid), eee);
							}
						}
					}
					if (mirror_snap_bas_id[i][1] != -1) {
						mirror_belongBATs[i][1] = new ArrayList();
						long[] rc = makeAsyncBATReady(targetDevice,
								mirror_snap_bas_id[i][1],
								mirror_belongBATs[i][1], false);
						mirror_snap_sas_id[i][1] = rc[0];
						mirror_snap_bat_id[i][1] = rc[1];
						emptyBATID.add(mirror_snap_bat_id[i][1]);
						dst_snap_purge_id[i] = targetDevice
								.getBASPurgeID_raw(mirror_snap_sas_id[i][1],
										mirror_snap_bas_id[i][1]);
						if (dst_snap_purge_id[i] == -1)
							dst_snap_purge_id[i] = 0;
						Iterator iii = mirror_belongBATs[i][1].iterator();
						while (iii.hasNext()) {
							byte[] batdata = (byte[]) iii.next();
							long batid = Tool.getLong(batdata, BAT_DATA_BAT_UID,
									8);
							try {
								String n = targetDevice.getBATLabel_raw(
										mirror_snap_sas_id[i][1],
										mirror_snap_bas_id[i][1], batid, true);
								if (n.equals(schedule_Uid))
									tasks.add("1:" + batid);
							} catch (Exception eee) {
								log.debug("getBATLabel_raw error On BAT:"
										+ Long.toHexString(batid), eee);
							}
						}
					}
					belongScheduleSnapshot.put(i, tasks);
				}
			}
			// Ready to flush the ndmp;
			String[][] vssFileName = null;
			ArrayList<Agent> newHostAgent = getFlushAgent();

			// In-band agents from makeMirror_EI are added to the flush hosts.
			for (int ff = 0; ff < agentListForFlush_pair.size(); ff++) {
				if (agentListForFlush_pair.get(ff) != null) {
					Agent flushagent = agentListForFlush_pair.get(ff);
					if (!newHostAgent.contains(flushagent.ip)) {
						newHostAgent.add(flushagent);
					}
				}
			}

			boolean jobCompleted = true;
			try {
				Vector[] cmdForVSS = new Vector[scheTaskLength];

				// For VSS hosts the device commands are encoded in order: activate the async
				// image, then activate the source and target snapshot images (async-with-snapshot
				// only), then continue async. The host agent runs them from the command file.
				for (int seqNo = 0; seqNo < scheTaskLength; seqNo++) {
					if (licenseExpired.contains(mirror_smp_id[seqNo]))
						continue;
					else if (targetMapped.contains(mirror_smp_id[seqNo]))
						continue;
					Device sourcedevice = sDevice[seqNo];
					Device targetDevice = (rDevice[seqNo]) == null ? sDevice[seqNo]
							: rDevice[seqNo];

					cmdForVSS[seqNo] = new Vector();
					cmdForVSS[seqNo].add(sourcedevice.getSetBASActiveBytes(
							src_async_id[seqNo][0],
							mirror_src_async_bas_id[seqNo], 0, 0));

					if (CurrSchedule.getString("bu_type").equals(
							ScheduleThread.TYPE_STARTSYNCASNAP)) {
						if (mirror_snap_bas_id[seqNo][0] != -1) {
							cmdForVSS[seqNo].add(sourcedevice
									.getSetBASActiveBytes(
											mirror_snap_sas_id[seqNo][0],
											mirror_snap_bas_id[seqNo][0], 0,
											src_snap_purge_id[seqNo]));
						}

						if (mirror_snap_bas_id[seqNo][1] != -1) {
							cmdForVSS[seqNo].add(targetDevice
									.getSetBASActiveBytes(
											mirror_snap_sas_id[seqNo][1],
											mirror_snap_bas_id[seqNo][1], 0,
											dst_snap_purge_id[seqNo]));
						}
					}
					cmdForVSS[seqNo].add(sourcedevice
							.getAsyncAndContinueExistingSMPCmd(0,
									mirror_src_sms_id[seqNo],
									mirror_smp_id[seqNo],
									src_async_id[seqNo][1]));
				}

				boolean[] isBATMappedOnVSSHost = new boolean[scheTaskLength];
				Vector lockResult = lock_vol_mirror2(newHostAgent,
						disk_src_sms, schedule_Name, cmdForVSS,
						isBATMappedOnVSSHost);
				// Element 0 holds handles per [task][host]; element 1 exists only when a VSS host
				// was used.
				handles = (byte[][][]) lockResult.get(0);
				if (lockResult.size() >= 2)
					vssFileName = (String[][]) lockResult.get(1);

				for (int seqNo = 0; seqNo < scheTaskLength; seqNo++) {
					if (licenseExpired.contains(mirror_smp_id[seqNo]))
						continue;
					else if (targetMapped.contains(mirror_smp_id[seqNo]))
						continue;

					EventGenerater evt = new EventGenerater(
							sDevice[seqNo]);
					try {
						Device targetDevice = (rDevice[seqNo] == null) ? sDevice[seqNo] : rDevice[seqNo];
						EventGenerater targetEvt = new EventGenerater(targetDevice);
						/*
						 * src async data
						 */
						log.debug("INactive src aync_batid");
						// Pairs on a VSS host were activated through the command file, so the
						// direct calls are skipped.
						if (!isBATMappedOnVSSHost[seqNo]) {
							try {
								src_async_id[seqNo][1] = sDevice[seqNo]
										.setBASActive(
												src_async_id[seqNo][0],
												mirror_src_async_bas_id[seqNo],
												0, 0);
								int idcode = 0x03100001;
								int valNameIdxArr[] = { 10, 11 };
								long ValueArr[] = { src_async_id[seqNo][1] >> 32,
										src_async_id[seqNo][1] & 0x00000000FFFFFFFF };
								int strNameIdxArr[] = { 9 };
								String SIName = schedule_Name;
								if (SIName.equals(""))
									SIName = "--";
								String StringArr[] = { SIName };
								GenEventDataArr gen = new GenEventDataArr(
										valNameIdxArr, ValueArr, strNameIdxArr,
										StringArr);
								evt.genEvtData(idcode, gen, 1, 1, 79);
							} catch (Exception eee) {
								// After a failed activation the image list is re-read so the event
								// can name the spare.
								belongBATs[seqNo] = sDevice[seqNo]
										.GatherBATs_raw(
												src_async_id[seqNo][0],
												mirror_src_async_bas_id[seqNo]);
								long nonActiveBATid = BASHasEmptyBAT_raw(seqNo);
								String reason = eee.toString() + "-"
										+ eee.getStackTrace()[0].toString();

								int idcode = 0x23100002;
								int valNameIdxArr[] = { 10, 11 };
								long ValueArr[] = { nonActiveBATid >> 32,
										nonActiveBATid & 0x00000000FFFFFFFF };
								int strNameIdxArr[] = { 9, 12 };
								String StringArr[] = { schedule_Name, reason };
								GenEventDataArr gen = new GenEventDataArr(
										valNameIdxArr, ValueArr,
										strNameIdxArr, StringArr);
								evt.genEvtData(idcode, gen, 1, 3, 79);
							}
						}
						log.debug("OUTactive src aync_batid:"
								+ Long.toHexString(src_async_id[seqNo][1]));

						// Label attribute 25 set to "Enable" turns on target snapshots for the
						// pair.
						String targetSnapshotStr = sDevice[seqNo]
								.getSMPLabel_raw(
										Tool.getLong(
												mirror_smp_data[seqNo],
												SMP_DATA_SAS_UID, 8),
										Tool.getLong(
												mirror_smp_data[seqNo],
												SMP_DATA_SMP_UID, 8),
										Tool.getLong(
												mirror_smp_data[seqNo],
												SMP_DATA_SRCSMS_UID, 8),
										dataServiceCode.virtualObjAttribute[25]);
						boolean target_snapshot = targetSnapshotStr
								.equals("Enable");

						// Existing target-snapshot images on the target set are deleted (reason 2)
						// before a new one is taken.
						mirror_belongBATs[seqNo][1] = targetDevice
								.GatherBATs_raw(mirror_snap_sas_id[seqNo][1],
										mirror_snap_bas_id[seqNo][1]);
						// Collect the target snapshot SIs
						ArrayList belongTargetSIs = new ArrayList();
						Iterator iii = mirror_belongBATs[seqNo][1]
								.iterator();
						while (iii.hasNext()) {
							byte[] bat_data = (byte[]) iii.next();

							String isTargetSnapshotStr = targetDevice
									.getObjectAttri_raw(
											18,
											Tool.getLong(bat_data,
													BAT_DATA_SAS_UID, 8),
											Tool.getLong(bat_data,
													BAT_DATA_BAS_UID, 8),
											Tool.getLong(bat_data,
													BAT_DATA_BAT_UID, 8),
											dataServiceCode.virtualObjAttribute[26]);
							if (isTargetSnapshotStr.length() > 0) {
								belongTargetSIs.add(bat_data);
							}
						}
						if (belongTargetSIs.size() > 0) {
							prune_bat_datas_reason.put(seqNo, 2);
							snapshot_prune(targetDevice,
									belongTargetSIs, seqNo);
						}

						// Snapshots are taken when the device supports target snapshots and the
						// pair enables them, and always in async-with-snapshot mode.
						if ((sDevice[seqNo].supportTargetSnapshot() && target_snapshot)
								|| (CurrSchedule
										.getString("bu_type")
										.equals(ScheduleThread.TYPE_STARTSYNCASNAP))) {
							/*
							 * src snapshot Data
							 */
							if (mirror_snap_bas_id[seqNo][0] != -1) {
								log.debug("INactive src aync_snap_batid");
								if (!isBATMappedOnVSSHost[seqNo]) {
									boolean takeSISuccessfully = true;
									try {
										mirror_snap_bat_id[seqNo][0] = sDevice[seqNo]
												.setBASActive(
														mirror_snap_sas_id[seqNo][0],
														mirror_snap_bas_id[seqNo][0],
														0,
														src_snap_purge_id[seqNo]);
										int idcode = 0x03100001;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												mirror_snap_bat_id[seqNo][0] >> 32,
												mirror_snap_bat_id[seqNo][0] & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9 };
										String SIName = schedule_Name;
										if (SIName.equals(""))
											SIName = "--";
										String StringArr[] = { SIName };
										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										evt.genEvtData(idcode, gen, 1, 1, 79);
									} catch (Exception e) {
										// In case of fail, we still need to
										// gather BATs
										takeSISuccessfully = false;
										belongBATs[seqNo] = sDevice[seqNo]
												.GatherBATs_raw(
														mirror_snap_sas_id[seqNo][0],
														mirror_snap_bas_id[seqNo][0]);
										long nonActiveBATid = BASHasEmptyBAT_raw(seqNo);
										String reason = e.toString()
												+ "-"
												+ e.getStackTrace()[0]
														.toString();
										int idcode = 0x23100002;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												nonActiveBATid >> 32,
												nonActiveBATid & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9, 12 };
										String StringArr[] = {
												schedule_Name, reason };

										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										evt.genEvtData(idcode, gen, 1, 3, 79);
									}
									try {
										long idx = server.evtMgr
												.issueEvent(
														takeSISuccessfully ? 1
																: 3,
														"Schedule Name:"
																+ schedule_Name
																+ " SS ID:"
																+ Long.toHexString(
																		mirror_snap_bas_id[seqNo][0])
																		.toUpperCase()
																+ " Take SI ID:"
																+ Long.toHexString(
																		mirror_snap_bat_id[seqNo][0])
																		.toUpperCase()
																+ (takeSISuccessfully ? ""
																		: " Take SI Fail"),
														schedule_Uid);
										server.issueNewEvent(idx);
										if (!takeSISuccessfully) {
											sch_result = 2;
										}
									} catch (Exception xe) {
										log.debug("", xe);
									}
								}

								log.debug("OUTactive src aync_snap_batid:"
										+ Long.toHexString(mirror_snap_bat_id[seqNo][0]));
								// Marks this side as needing a new spare, which
								// async_snapshot_close creates.
								mirror_createNewBAT[seqNo][0] = true;
							}

							/*
							 * dst snapshot Data
							 */
							if (mirror_snap_bas_id[seqNo][1] != -1) {
								log.debug("INactive dst aync_snap_batid");
								if (!isBATMappedOnVSSHost[seqNo]) {
									boolean takeSISuccessfully = true;
									try {
										String SIName = "";
										mirror_snap_bat_id[seqNo][1] = targetDevice
												.setBASActive(
														mirror_snap_sas_id[seqNo][1],
														mirror_snap_bas_id[seqNo][1],
														0,
														dst_snap_purge_id[seqNo]);
										// On devices supporting target snapshots, the new target
										// image gets the "Target Snapshot" label and attribute 26
										// holding the pair uid in hex, the attribute makeSnapshot2
										// checks.
										if (sDevice[seqNo]
												.supportTargetSnapshot()) {
											targetDevice
													.setBATLabel_raw(
															mirror_snap_sas_id[seqNo][1],
															mirror_snap_bas_id[seqNo][1],
															mirror_snap_bat_id[seqNo][1],
															true,
															"Target Snapshot");
											SIName = "Target Snapshot";
											targetDevice
													.setDataServiceObjectLabel(
															18,
															mirror_snap_sas_id[seqNo][1],
															mirror_snap_bas_id[seqNo][1],
															mirror_snap_bat_id[seqNo][1],
															dataServiceCode.virtualObjAttribute[26],
															Long.toHexString(mirror_smp_id[seqNo]));
										}
										targetDevice
												.setBATLabel_raw(
														mirror_snap_sas_id[seqNo][1],
														mirror_snap_bas_id[seqNo][1],
														mirror_snap_bat_id[seqNo][1],
														false,
														schedule_Name);

										int idcode = 0x03100001;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												mirror_snap_bat_id[seqNo][1] >> 32,
												mirror_snap_bat_id[seqNo][1] & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9 };
										if (SIName.equals(""))
											SIName = "--";
										String StringArr[] = { SIName };
										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										targetEvt.genEvtData(idcode, gen, 1, 1, 79);
									} catch (Exception e) {
										takeSISuccessfully = false;
										belongBATs[seqNo] = targetDevice
												.GatherBATs_raw(
														mirror_snap_sas_id[seqNo][1],
														mirror_snap_bas_id[seqNo][1]);
										long nonActiveBATid = BASHasEmptyBAT_raw(seqNo);
										String reason = e.toString()
												+ "-"
												+ e.getStackTrace()[0]
														.toString();
										int idcode = 0x23100002;
										int valNameIdxArr[] = { 10, 11 };
										long ValueArr[] = {
												nonActiveBATid >> 32,
												nonActiveBATid & 0x00000000FFFFFFFF };
										int strNameIdxArr[] = { 9, 12 };
										String StringArr[] = {
												schedule_Name, reason };

										GenEventDataArr gen = new GenEventDataArr(
												valNameIdxArr, ValueArr,
												strNameIdxArr, StringArr);
										targetEvt.genEvtData(idcode, gen, 1, 3, 79);
									}
									try {
										long idx = server.evtMgr
												.issueEvent(
														takeSISuccessfully ? 1
																: 3,
														"Schedule Name:"
																+ schedule_Name
																+ " SS ID:"
																+ Long.toHexString(
																		mirror_snap_bas_id[seqNo][1])
																		.toUpperCase()
																+ " Take SI ID:"
																+ Long.toHexString(
																		mirror_snap_bat_id[seqNo][1])
																		.toUpperCase()
																+ (takeSISuccessfully ? ""
																		: " Take SI Fail"),
														schedule_Uid);
										server.issueNewEvent(idx);
										if (!takeSISuccessfully) {
											sch_result = 2;
										}
									} catch (Exception xe) {
										log.debug("", xe);
									}
								}

								log.debug("OUTactive dst aync_snap_batid:"
										+ Long.toHexString(mirror_snap_bat_id[seqNo][1]));
								mirror_createNewBAT[seqNo][1] = true;
							}
						}
						// Start Async
						log.debug("before asyncAndContinueExistingSMP VP ID:"
								+ Long.toHexString(mirror_smp_id[seqNo]));

						// Continue async from the activated image. syncSMP is then sent through
						// the source agent and, for remote pairs, through the remote agent.
						if (!isBATMappedOnVSSHost[seqNo]) {
							sDevice[seqNo]
									.asyncAndContinueExistingSMP(
											0,
											mirror_src_sms_id[seqNo],
											mirror_smp_id[seqNo],
											src_async_id[seqNo][1]);
						}

						// fastpassing sync smp:
						sDevice[seqNo]
								.getAgent()
								.syncSMP(
										0,
										mirror_smp_id[seqNo],
										mirror_src_async_bas_id[seqNo],
										src_async_id[seqNo][1], -1, -1,
										sDevice[seqNo].uid);
						if (rDevice[seqNo] != null) {
							rDevice[seqNo]
									.getAgent()
									.syncSMP(
											0,
											mirror_smp_id[seqNo],
											mirror_src_async_bas_id[seqNo],
											src_async_id[seqNo][1], -1, -1,
											rDevice[seqNo].uid);
						}

						log.debug("after asyncAndContinueExistingSMP VP ID:"
								+ Long.toHexString(mirror_smp_id[seqNo]));
					} catch (Exception xe) {
						jobCompleted = false;
						log.debug("Async Exception "
								+ Long.toHexString(mirror_smp_id[seqNo]));
						throw xe;
					}
					// Gen event from ec handle
					try {
						if (!jobCompleted) { // unsuccess
							int idcode = 0x131800A8;
							int valNameIdxArr[] = {};
							long ValueArr[] = {};
							int strNameIdxArr[] = { 20, 14 };
							String ScheduleName = schedule_Name;
							String DeviceID = Integer
									.toHexString(
											sDevice[seqNo].deviceID)
									.toUpperCase();
							if (ScheduleName.equals(""))
								ScheduleName = "--";
							String StringArr[] = { ScheduleName,
									DeviceID };
							GenEventDataArr gen = new GenEventDataArr(
									valNameIdxArr, ValueArr,
									strNameIdxArr, StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
						}

						// Event 9 for a started async, 15 otherwise.
						long idx = server.evtMgr
								.issueEvent(
										jobCompleted ? 9 : 15,
										"Schedule Name:"
												+ schedule_Name
												+ " VP ID:"
												+ Long.toHexString(
														mirror_smp_id[seqNo])
														.toUpperCase()
												+ " VS ID:"
												+ Long.toHexString(
														mirror_src_sms_id[seqNo])
														.toUpperCase()
												+ (jobCompleted ? " Start Async"
														: " Async Fail"),
										schedule_Uid);
						server.issueNewEvent(idx);
					} catch (Exception xe) {
						log.debug("", xe);
					}
				}
			} finally {
				unLock_vol_mirror2(newHostAgent, disk_src_sms, handles,
						schedule_Name, vssFileName);
				// No flush host connected: each source volume's mapping is checked (id at offset
				// 52 of the SMS record), and one no-agent event is raised per distinct device.
				if (newHostAgent.isEmpty()) {
					for (int i = 0; i < scheTaskLength; i++) {
						long bat_ID = 0;
						byte[] mirror_sms_ouput = new byte[152];
						try {
							sDevice[i].getSMSData(0L,
									mirror_src_sms_id[i], mirror_sms_ouput);
							bat_ID = Tool.getLong(mirror_sms_ouput, 52, 8);
						} catch (Exception ee) {
						}

						if (!isMapped(sDevice[i], Long.toString(bat_ID), true)) {
							String msg = " Source volume(0x"
									+ Long.toHexString(bat_ID).toUpperCase()
									+ ") is not mapped";
							log.debug("VS ID:"
									+ Long.toHexString(mirror_src_sms_id[i])
											.toUpperCase() + msg);
							// Log error messages
							EventGenerater evt = new EventGenerater(sDevice[i]);
							int idcode = 0x131800A9;
							int valNameIdxArr[] = {};
							long ValueArr[] = {};
							int strNameIdxArr[] = { 20, 14 };
							String ScheduleName = schedule_Name;
							String DeviceID = Integer.toHexString(
									sDevice[i].deviceID).toUpperCase();
							if (ScheduleName.equals(""))
								ScheduleName = "--";
							String StringArr[] = { ScheduleName, DeviceID };
							GenEventDataArr gen = new GenEventDataArr(
									valNameIdxArr, ValueArr, strNameIdxArr,
									StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
							try {
								long idx = server.evtMgr
										.issueEvent(
												15,
												"Schedule Name:"
														+ schedule_Name
														+ " VP ID:"
														+ Long.toHexString(
																mirror_smp_id[i])
																.toUpperCase()
														+ msg, schedule_Uid);
								server.issueNewEvent(idx);
							} catch (Exception xe) {
							}
						}
					}
					log.debug("Schedule: " + schedule_Name
							+ " No anyone connected flush agent");
					try {
						Set<Device> intSet = new HashSet<Device>();
						for (int i = 0; i < scheTaskLength; i++) {
							intSet.add(sDevice[i]);
						}
						Iterator iterator = intSet.iterator();
						while (iterator.hasNext()) {
							Device element = (Device) iterator.next();
							EventGenerater evt = new EventGenerater(element);
							int idcode = 0x131800AA;
							int valNameIdxArr[] = {};
							long ValueArr[] = {};
							int strNameIdxArr[] = { 20, 14 };
							String ScheduleName = schedule_Name;
							String DeviceID = Integer.toHexString(
									element.deviceID).toUpperCase();
							if (ScheduleName.equals(""))
								ScheduleName = "--";
							String StringArr[] = { ScheduleName, DeviceID };
							GenEventDataArr gen = new GenEventDataArr(
									valNameIdxArr, ValueArr, strNameIdxArr,
									StringArr);
							evt.genEvtData(idcode, gen, 1, 2, 79);
						}
						long idx = server.evtMgr.issueEvent(15,
								"Schedule Name:" + schedule_Name
										+ " No anyone connected flush agent",
								schedule_Uid);
						server.issueNewEvent(idx);
					} catch (Exception xe) {
					}
				}
			}

			// connect them
			if ((CurrSchedule.getString("bu_type")
					.equals(ScheduleThread.TYPE_STARTSYNCASNAP))) {

				// Async-with-snapshot: each new image is labelled with the schedule uid (owner)
				// and the schedule name, its data is saved and its id appended to the owned list.
				for (int i = 0; i < scheTaskLength; i++) {
					Device sourcedevice = sDevice[i];
					Device targetDevice = (rDevice[i]) == null ? sDevice[i]
							: rDevice[i];

					tasks = new ArrayList();
					tasks = belongScheduleSnapshot.get(i);
					if (mirror_snap_bas_id[i][0] != -1) {
						sDevice[i].setBATLabel_raw(
								mirror_snap_sas_id[i][0],
								mirror_snap_bas_id[i][0],
								mirror_snap_bat_id[i][0], true, schedule_Uid);
						sDevice[i].setBATLabel_raw(
								mirror_snap_sas_id[i][0],
								mirror_snap_bas_id[i][0],
								mirror_snap_bat_id[i][0], false,
								schedule_Name);
						mirror_snap_bat_data[i][0] = sDevice[i]
								.getBATData_raw(mirror_snap_sas_id[i][0],
										mirror_snap_bas_id[i][0],
										mirror_snap_bat_id[i][0]);
						tasks.add("0:" + mirror_snap_bat_id[i][0]);
					}
					if (mirror_snap_bas_id[i][1] != -1) {
						targetDevice.setBATLabel_raw(
								mirror_snap_sas_id[i][1],
								mirror_snap_bas_id[i][1],
								mirror_snap_bat_id[i][1], true, schedule_Uid);
						targetDevice.setBATLabel_raw(
								mirror_snap_sas_id[i][1],
								mirror_snap_bas_id[i][1],
								mirror_snap_bat_id[i][1], false,
								schedule_Name);
						mirror_snap_bat_data[i][1] = targetDevice
								.getBATData_raw(mirror_snap_sas_id[i][1],
										mirror_snap_bas_id[i][1],
										mirror_snap_bat_id[i][1] );
						tasks.add("1:" + mirror_snap_bat_id[i][1]);
					}
					belongScheduleSnapshot.put(i, tasks);
				}
			}
		}
	}

	/**
	 * Does nothing; split schedules only pass through the checks in makeMirror_EI.
	 */
	private void startSplit(SnapshotCmd snap, SnapVol[] disk_src_sms,
			int[] split_time) throws AgentException, IOException,
			DBFlushException, SnapshotException, EIException {
	}

	/**
	 * Starts sync for each pair. If the group has a follow-up split schedule, it then waits
	 * according to that schedule's rule and splits, or syncs and splits, under host locks. Pairs
	 * with license or mapping problems are skipped. Starting sync is also skipped, with an event,
	 * for unsplit or broken pairs or when the follow-up wait time is 0.
	 */
	private void startSync(SnapshotCmd snap, SnapVol[] disk_src_sms,
			int[] split_time) throws AgentException, EIException, IOException,
			DBFlushException, SnapshotException {
		byte[][][] handles = null;
		ArrayList thenSchedules = server.scheduleThread
				.getMirrorThenSchedules(schedules[0].group);
		for (int i = 0; i < schedules.length; i++) {
			Device device = getSetSourceDevice(sDevice[i], schedules[i]);

			if (licenseExpired.contains(new Long(mirror_smp_id[i]))
					|| targetMapped.contains(mirror_smp_id[i]))
				continue;
			/**
			 * sync task aborts when its relative split task (split before) is
			 * not finished OR dst_ID of that pair is 0 OR sync task with split
			 * configuration is not applicable
			 */
			if ((split_time[i] == 0) || (mirror_dst_sms_id[i] == 0)
					|| ((thenSchedules.size() > 0) && (((Rule) SchedulerLib
							.getCorrectSerializedSchedule(thenSchedules.get(0)).rules.get(0)).every_time == 0))) {
				String abort_reason = " Task Abort for invalid config";
				if (split_time[i] == 0)
					abort_reason = " Task Abort for Still Sync";
				else if (mirror_dst_sms_id[i] == 0)
					abort_reason = " Task Abort for broken pair";

				try {
					log.debug("smp sync" + abort_reason);
					long idx = server.evtMgr.issueEvent(
							7,
							"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name
									+ " VP ID:"
									+ Long.toHexString(mirror_smp_id[i])
											.toUpperCase() + abort_reason,
							schedule_Uid);
					server.issueNewEvent(idx);
				} catch (Exception ex) {
					log.debug("", ex);
				}

				continue;
			}
			// The device uid is set from the schedule's target id before each call.
			device.syncExistingSMP(0, mirror_src_sms_id[i], mirror_smp_id[i]);
			try {
				long idx = server.evtMgr.issueEvent(
						4,
						"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name + " VP ID:"
								+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
								+ " VS ID:"
								+ Long.toHexString(mirror_src_sms_id[i]).toUpperCase()
								+ " Start Sync", Long.toHexString(
								schedules[0].uid).toUpperCase());
				server.issueNewEvent(idx);
			} catch (Exception ex) {
			}
		}

		//time to split based on the wait time option: wait_time==-1, wait for sync complete; wait_time>0, number of seconds; wait_time=0, sync_with_split
		boolean[] syncwithsplit = new boolean[schedules.length];
		if (thenSchedules.size() > 0) {
			int wait_time = ((Rule) SchedulerLib.getCorrectSerializedSchedule(thenSchedules.get(0)).rules.get(0)).every_time;
			// A positive wait is in seconds; every_time 30 sleeps 30000 ms.
			if (wait_time > 0) {
				try {
					log.debug("wait to split after time:" + wait_time);
					Thread.currentThread().sleep(wait_time * 1000);
				} catch (Exception ex) {
					log.debug("", ex);
				}
			} else if (wait_time == -1) {
				log.debug("wait to split after sync complete");
				boolean wait = true;
				// Polls every 10 s until every pair reports sync complete, with no overall
				// timeout. A read error on one pair is logged and skipped for that pass.
				while (wait) {
					wait = false;
					for (int i = 0; i < schedules.length; i++) {
						Device device = getSetSourceDevice(sDevice[i], schedules[i]);
						try {
							updateSMPData(device, mirror_src_sms_id[i], mirror_smp_id[i],
									mirror_smp_data[i]);
							if (!isSMPSyncComplete(mirror_smp_data[i])) {
								wait = true;
								break;
							}
						} catch (Exception ex) {
							log.debug("", ex);
						}
					}
					if (wait) //wait for next check
					{
						try {
							Thread.currentThread().sleep(10000);
						} catch (Exception ex) {
						}
					}
				}
			} else if (wait_time == 0) {
				log.debug("sync with split");
				for (int i = 0; i < schedules.length; i++) {
					// Sync-with-split only applies to pairs that were split before.
					if (split_time[i] != 0) {
						syncwithsplit[i] = true;
					} else {
						syncwithsplit[i] = false;
					}
				}
			}
			String[][] vssFileName = null;
			ArrayList<Agent> newHostAgent = getFlushAgent();
			try {
				Vector cmdForVSS[] = new Vector[schedules.length];
				for (int i = 0; i < schedules.length; i++) {
					Device device = getSetSourceDevice(sDevice[i], schedules[i]);

					cmdForVSS[i] = new Vector();
					if (syncwithsplit[i]) {
						cmdForVSS[i].add(device.getStartSyncSplitExistingSMPCmd(0,
								mirror_src_sms_id[i], mirror_smp_id[i]));
					} else {
						cmdForVSS[i].add(device.getSplitOffSMPBytes(0,
								mirror_src_sms_id[i], mirror_smp_id[i]));
					}

				}
				boolean[] isBATMappedOnVSSHost = new boolean[schedules.length];
				Vector v = lock_vol_mirror2(newHostAgent, disk_src_sms,
						((Rule) schedules[0].rules.get(0)).name, cmdForVSS, isBATMappedOnVSSHost);
				handles = (byte[][][]) v.get(0);
				if (v.size() >= 2) {
					vssFileName = (String[][]) v.get(1);
				}
				for (int i = 0; i < schedules.length; i++) {
					if (licenseExpired.contains(new Long(mirror_smp_id[i]))
							|| targetMapped.contains(mirror_smp_id[i]))
						continue;
					Device device = getSetSourceDevice(sDevice[i], schedules[i]);
					boolean jobCompleted = true;
					//If the bat is mapped on any VSS host, we just ignore splitting operation.
					if (!isBATMappedOnVSSHost[i]) {
						try {
							if (syncwithsplit[i]) {
								device.startSyncSplitExistingSMP(0,
										mirror_src_sms_id[i], mirror_smp_id[i]);

							} else {
								device.splitOffSMP(0, mirror_src_sms_id[i],
										mirror_smp_id[i]);
							}

						} catch (Exception ex) {
							jobCompleted = false;
						}
					}
					try {
						int type;
						// Event type 6 for sync plus split, 5 for a split alone, 7 on failure.
						if (wait_time == 0) {
							type = jobCompleted ? 6 : 7;
						} else {
							type = jobCompleted ? 5 : 7;
						}
						long idx = server.evtMgr.issueEvent(
								type,
								"Schedule Name:"
										+ ((Rule) schedules[0].rules.get(0)).name
										+ " VP ID:"
										+ Long.toHexString(mirror_smp_id[i])
												.toUpperCase()
										+ " VS ID:"
										+ Long.toHexString(mirror_src_sms_id[i])
												.toUpperCase()
										+ (wait_time == 0 ? " Sync+Split" : " Split")
										+ (jobCompleted ? "" : " Failed"),
								Long.toHexString(schedules[0].uid).toUpperCase());
						server.issueNewEvent(idx);
					} catch (Exception ex) {
					}
				}
			} finally {
				unLock_vol_mirror2(newHostAgent, disk_src_sms, handles,
						((Rule) schedules[0].rules.get(0)).name, vssFileName);
			}
		}
	}

	/**
	 * Starts volume copy for every pair under host locks; pairs on VSS hosts are started by the
	 * command file. A failure gives event 16 and sch_result 2.
	 */
	private void startVolCopy(SnapshotCmd snap, SnapVol[] disk_src_sms)
			throws AgentException, IOException, DBFlushException,
			SnapshotException, EIException {
		byte[][][] handles = null;
		String[][] vssFileName = null;
		ArrayList<Agent> newHostAgent = getFlushAgent();
		for (int j = 0; j < agentListForFlush_pair.size(); j++) {
			if (agentListForFlush_pair.get(j) != null) {
				Agent flushAgent = (Agent) agentListForFlush_pair.get(j);
				if (newHostAgent.contains(flushAgent.ip) == false) {
					newHostAgent.add(flushAgent);
				}
			}
		}
		try {
			Vector cmdForVSS[] = new Vector[scheTaskLength];
			for (int i = 0; i < scheTaskLength; i++) {
				cmdForVSS[i] = new Vector();
				byte[] cmd = sDevice[i].getStartCopySMPCmd(0,
						mirror_src_sms_id[i], mirror_smp_id[i], true);
				cmdForVSS[i].add(cmd);
			}
			boolean[] isBATMappedOnVSSHost = new boolean[scheTaskLength];
			Vector v = lock_vol_mirror2(newHostAgent, disk_src_sms,
					schedule_Name, cmdForVSS, isBATMappedOnVSSHost);
			handles = (byte[][][]) v.get(0);
			if (v.size() >= 2) {
				vssFileName = (String[][]) v.get(1);
			}
			for (int i = 0; i < scheTaskLength; i++) {
				if (licenseExpired.contains(new Long(mirror_smp_id[i]))
						|| targetMapped.contains(mirror_smp_id[i]))
					continue;
				boolean jobCompleted = true;
				if (!isBATMappedOnVSSHost[i]) {
					try {
						sDevice[i].startCopySMP(0, mirror_src_sms_id[i],
								mirror_smp_id[i]);
					} catch (Exception e) {
						jobCompleted = false;
						EventGenerater evtGen = new EventGenerater(sDevice[i]);
						int errCode = 320340140;
						int[] object_idArr = {};
						long[] val_arr = {};
						int[] str_type_idArr = { 20, 14 };
						String scheduleName = schedule_Name;
						String deviceID = Integer.toHexString(sDevice[i].deviceID)
								.toUpperCase();
						if (scheduleName.equals(""))
							scheduleName = "--";
						String[] str_arr = { scheduleName, deviceID };
						GenEventDataArr gen = new GenEventDataArr(object_idArr,
								val_arr, str_type_idArr, str_arr);
						evtGen.genEvtData(errCode, gen, 1, 2, 79);
					}
				}
				try {
					long idx = server.evtMgr.issueEvent(
							(jobCompleted ? 8 : 16),
							"Schedule Name:" + schedule_Name + " VP ID:"
									+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
									+ " VS ID:"
									+ Long.toHexString(mirror_src_sms_id[i]).toUpperCase()
									+ (jobCompleted ? " Start Copy" : " Copy Failed"),
							schedule_Uid);
					server.issueNewEvent(idx);
					if (!jobCompleted)
						sch_result = 2;
				} catch (Exception ex) {
				}
			}

		} finally {
			unLock_vol_mirror2(newHostAgent, disk_src_sms, handles,
					schedule_Name, vssFileName);
			// With no flush host, each source volume's mapping is checked, and a no-agent event is
			// raised per distinct device.
			if (newHostAgent.isEmpty()) {
				for (int i = 0; i < scheTaskLength; i++) {
					byte smsData[] = new byte[152];
					long bat_ID = 0;
					try {
						sDevice[i].getSMSData(0, mirror_src_sms_id[i], smsData);
						bat_ID = Tool.getLong(smsData, 52, 8);
					} catch (Exception ex) {
					}
					if (!isMapped(sDevice[i], Long.toString(bat_ID), true)) {
						String mString = " Source volume(0x"
								+ Long.toHexString(bat_ID).toUpperCase()
								+ ") is not mapped";
						log.debug(" VP ID:"
								+ Long.toHexString(mirror_smp_id[i]).toUpperCase()
								+ mString);

						EventGenerater evtGen = new EventGenerater(sDevice[i]);
						int errCode = 320340137;
						int[] object_idArr = {};
						long[] val_arr = {};
						int[] str_type_idArr = { 20, 14 };
						String scheduleName = schedule_Name;
						String deviceID = Integer.toHexString(sDevice[i].deviceID)
								.toUpperCase();
						if (scheduleName.equals(""))
							scheduleName = "--";
						String[] str_arr = { scheduleName, deviceID };
						GenEventDataArr gen = new GenEventDataArr(object_idArr,
								val_arr, str_type_idArr, str_arr);
						evtGen.genEvtData(errCode, gen, 1, 2, 79);
						try {
							long idx = server.evtMgr.issueEvent(
									15,
									"Schedule Name:" + schedule_Name + " VP ID:"
											+ Long.toHexString(mirror_smp_id[i])
													.toUpperCase() + mString,
									schedule_Uid);
							server.issueNewEvent(idx);
						} catch (Exception ex) {
						}

					}
				}
				log.debug("Schedule: " + schedule_Name
						+ " No anyone connected flush agent.");
				Set<Device> intSet = new HashSet<Device>();
				for (int i = 0; i < scheTaskLength; i++) {
					intSet.add(sDevice[i]);
				}
				Iterator<Device> it = intSet.iterator();
				while (it.hasNext()) {
					Device tmpDevice = it.next();
					EventGenerater evtGen = new EventGenerater(tmpDevice);
					int errCode = 320340138;
					int[] object_idArr = {};
					long[] val_arr = {};
					int[] str_type_idArr = { 20, 14 };
					String scheduleName = schedule_Name;
					String deviceID = Integer.toHexString(tmpDevice.deviceID)
							.toUpperCase();
					if (scheduleName.equals(""))
						scheduleName = "--";
					String[] str_arr = { scheduleName, deviceID };
					GenEventDataArr gen = new GenEventDataArr(object_idArr,
							val_arr, str_type_idArr, str_arr);
					evtGen.genEvtData(errCode, gen, 1, 2, 79);
				}
				try {
					long idx = server.evtMgr.issueEvent(
							15,
							"Schedule Name:" + schedule_Name
									+ " No anyone connected flush agent",
							schedule_Uid);
					server.issueNewEvent(idx);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * 
	 * @param device
	 *            Device
	 * @param basUid
	 *            long basuid
	 * @param batdata_list
	 *            ArrayList byte[]
	 * @param needDelOld
	 *            boolean delete the old not normal state bat or not
	 * @throws IOException
	 * @throws AgentException
	 * @return long[]
	 */
	private long[] makeAsyncBATReady(Device device, long basUid,
			ArrayList batdata_list, boolean needDelOld) throws IOException,
			EIException, AgentException {
		// rc is {pool uid, spare image uid}. Every image is scanned: a spare has activation time
		// 0, and the last spare found wins. With needDelOld every non-spare image is deleted. If
		// no spare exists, one is created, retrying every 1.5 s while the device returns status 1.
		long rc[] = new long[2]; //the 1st is sasuid, the second is batuid ready
		rc[0] = 0;
		rc[1] = 0;
		byte[] bas_data = device.getBASData_raw(0, basUid);
		rc[0] = Tool.getLong(bas_data, BAS_DATA_SAS_UID, 8);
		ArrayList bat_datas = device.GatherBATs_raw(rc[0], basUid);
		// The caller's list receives the images as read, before any deletion.
		if (batdata_list != null) {
			batdata_list.addAll(bat_datas);
		}
		for (Iterator i = bat_datas.iterator(); i.hasNext();) { //find a useful bat if existed
			byte[] rawData = (byte[]) i.next();
			if (Tool.getInt(rawData, BAT_DATA_ACTTIME, 4) == 0) {
				rc[1] = Tool.getLong(rawData, BAT_DATA_BAT_UID, 8);
				continue;
			} else if (needDelOld) {
				device.deleteBAT_raw(rawData);
			}
		}
		if (rc[1] != 0) {
			return rc;
		}
		for (;;)
			try {
				byte[] bat_data = device.createAndGetBAT_raw(basUid, 0);
				rc[1] = Tool.getLong(bat_data, BAT_DATA_BAT_UID, 8);
				log.debug("makeAsyncBATReady create new batid:"
						+ Long.toHexString(rc[1]));
				break;
			} catch (EIException ex) {
				// status 1: retry after a short pause
				if (ex.status == 1) {
					try {
						Thread.currentThread().sleep(1500);
					} catch (InterruptedException iex) {
					}
				} else {
					throw ex;
				}
			}
		return rc;
	}


	/**
	 * Older lock routine using one SnapshotCmd. It locks every task's host disk, or writes a VSS
	 * command file and adds the disk to a multi-volume lock. Status 0xFFFC (locked by others)
	 * retries every 5 s without limit. Lock, flush and timeout failures are reported, and the task
	 * continues unlocked.
	 */
	private Vector lock_vol_mirror (SnapshotCmd snap,SnapVol[] disk_src_sms, String scheduleName, Vector<byte[]>[] cmdForVSS)
	throws AgentException,IOException, DBFlushException, SnapshotException	{
		Vector ret = new Vector();
		byte[][] handles = new byte[disk_src_sms.length][];
		int[] ldid = new int[disk_src_sms.length];
		int[] ldtag = new int[disk_src_sms.length];
		for (int i = 0; i < disk_src_sms.length; i++){
			if (disk_src_sms[i] != null){
				ldid[i] = disk_src_sms[i].getLdLvId();
				ldtag[i] = disk_src_sms[i].getPartTag();
			}
			else{
				ldid[i] = 0;
				ldtag[i] = 0;
			}
		}
		boolean isVSS2010 = snap.isVSSExist();
		boolean isAnyVSS = false;
		String[] vssCmdFileName = new String[disk_src_sms.length];
		server.scheduleThread.lockLockVol(ldid, ldtag, this,scheduleName);
		ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
		for (int i = 0; i < disk_src_sms.length; i++){
			getSetSourceDevice(sDevice[i],schedules[i]);
			if (disk_src_sms[i] == null)
				continue;
			boolean retry;
			do{
				retry = false;
				try{
					log.debug("INlockHostLunBySrcSMSid:"+Long.toHexString(mirror_src_sms_id[i]));
					if (isVSS2010){
						isAnyVSS = true;
						// The VSS command file is keyed by tag << 32 | drive id in hex; tag 1 and
						// id 0x20 give "100000020".
						vssCmdFileName[i] = writeVSSCmdFile(Long.toHexString(
								(((long) disk_src_sms[i].getPartTag() << 32) |
										(long) disk_src_sms[i].getLdLvId())).toUpperCase(),
										cmdForVSS[i],true);
						volinfos.add(new SnapshotVolInfo(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), 3));
					}else{
						handles[i] = snap.lockHostLunByDisk(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), 3);
					}
					log.debug("OUTlockHostLunBySrcSMSid:"+Long.toHexString(mirror_src_sms_id[i]));
				}catch(SnapshotException e){
					String msg = null;
					if ((e.status & 0xFFFF) == 0xFFFE )
						msg = " Lock Failed";
					else if ((e.status & 0xFFFF) == 0xFFFD)
						msg = " Flush Failed";
					else if ((e.status & 0xFFFF) == 0xFFFB)
						msg = " Flush Timeout";
					else if ((e.status & 0xFFFF) == 0xFFFC ){
						try{
							log.debug("lockHostLunBySMS wait and retry...");
							Thread.currentThread().sleep(5000);
							retry = true;
						}catch (Exception e1){}
					}
					if (msg != null){
						log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
						try{
							long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name + " VS ID:" + Long.toHexString(mirror_src_sms_id[i]) + msg,Long.toHexString(schedules[0].uid).toUpperCase());
							server.issueNewEvent(idx);
						}catch (Exception e1){}

					}
				}catch(DBFlushException e){
					String msg = " DB Lock Error for " + e.getErrorStr();
					log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
					try{
						long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + ((Rule) schedules[0].rules.get(0)).name + " VS ID:" + Long.toHexString(mirror_src_sms_id[i]) + msg,Long.toHexString(schedules[0].uid).toUpperCase());
						server.issueNewEvent(idx);
					}catch (Exception e1){
					}
				}
			}while(retry);

			if (!isVSS2010){
				if (handles[i] == null){
					log.debug("lock smsid:" +Long.toHexString(mirror_src_sms_id[i]) +" failed on vol not init" );
				}
				else
					log.debug("lock smsid:" +Long.toHexString(mirror_src_sms_id[i])+" handles:" + handles.length);
			}
		}
		if (isAnyVSS){
			// The multi-volume handle is stored in slot 0.
			handles[0] = snap.lockMultiHostLunByDisk(volinfos);
			if (handles[0] == null){
				log.debug("lock multi smsid: "+ mirror_src_sms_id +" failed on vol not init" );
			}
			else
				log.debug("lock multi smsid: "+ mirror_src_sms_id + " handles:" + handles.length);
		}
		ret.add(handles);
		if (isAnyVSS)
			ret.add(vssCmdFileName);
		return ret;
	}

	/**
	 * Locks each pair's source volume on every flush host that sees it. The volume image id comes
	 * from the source SMS (offset 52) and its pool and set from the image record; read failures
	 * become 0. VSS hosts get command files and one multi-volume lock per host, others a direct
	 * lock per volume. Returns handles by task and host, plus VSS file names by host and task when
	 * a VSS host was used.
	 */
	private Vector lock_vol_mirror2 (ArrayList<Agent> newHostList, SnapVol[] disk_src_sms, String scheduleName,
			Vector<byte[]>[] cmdForVSS, boolean[] isBATMappedOnVSSHost)
	throws AgentException,IOException, DBFlushException, SnapshotException 	{
		long[] sas_ID = new long[scheTaskLength];
		long[] bas_ID = new long[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		for ( int i = 0; i < scheTaskLength; i++){
			byte[] mirror_sms_ouput = new byte[152];
			try{
				sDevice[i].getSMSData(0l, mirror_src_sms_id[i], mirror_sms_ouput);
				bat_ID[i] = Tool.getLong(mirror_sms_ouput, 52, 8);
			}catch(Exception e){
				bat_ID[i] = 0l;
			}
			try{
				byte[] bat_data=  sDevice[i].getBATData_raw(0l,0l,bat_ID[i]);
				sas_ID[i] = Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8);
				bas_ID[i] = Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8);
			}catch (Exception e){
				sas_ID[i] = 0l;
				bas_ID[i] = 0l;
			}
		}

		Vector ret = new Vector();

		byte[][] handles = new byte[scheTaskLength][];
		String[][] vssCmdFileName = new String[newHostList.size()][scheTaskLength];
		byte[][][] retVol = new byte[scheTaskLength][newHostList.size()][];
		String flushRetStr = "";
		boolean isAnyVSS = false;
		boolean isThroughVSS = false;


		server.scheduleThread.lockLockVol(target_ld_id, target_ld_tag, this, scheduleName);
		for (int h=0;h<newHostList.size();h++){
			Agent flushAgent = newHostList.get(h);
			Vector v = null;
			SnapshotCmd snapCmd = new SnapshotCmd(flushAgent);
			boolean outband = false;
			// agentList only contains host distinct ip host
			if(flushAgent != null){
				ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
				for (int i = 0; i < scheTaskLength; i++){
					if(snapCmd.isBATMapOnHost(bat_ID[i])){
						// isThroughVSS reflects the host of the last mapped task, and it decides
						// how the collected volume list is locked.
						isThroughVSS = flushAgent.isVssExistFlag();
						if(isThroughVSS){
							isAnyVSS = true;
							isBATMappedOnVSSHost[i] = true;
							try {
								vssCmdFileName[h][i] = flushAgent.sendVSSCmdFile(Long.toHexString(
										((long) target_ld_tag[i] << 32) |
										((long) target_ld_id[i])).toUpperCase(),//ldid on Lun and ldtag on lun
										cmdForVSS[i],true,sDevice[i].deviceID);
							} catch (AgentException e) {
								e.printStackTrace();
							}
						}

						String[] flush= getFlushInformation(sDevice[i], sas_ID[i], bas_ID[i], bat_ID[i]).split("[;]");
						for(int j= 0; j< flush.length; j++){
							String[] args = splitWithNullString (flush[j], ",");
							if ((outband = (flushAgent.ip.equals(args[0]) && args.length == 3))){
								String bas_disk_name = args[2];
								if (BAT.parsePlatform(args[1]) == 0x00)
									bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];

								log.debug(" bas_disk_name " + bas_disk_name );
								if (isThroughVSS){
									isAnyVSS = true;
									volinfos.add(new SnapshotVolInfo(null, null,target_ld_id[i], target_ld_tag[i], bas_disk_name));
								}else{
									v= lockVolume(flushAgent, bas_disk_name, target_ld_id[i], target_ld_tag[i]);
								}
								break;
							}
						}
						// No matching flush entry: the in-band disk number from disk_src_sms is
						// used.
						if(!outband){
							if (isThroughVSS){
								isAnyVSS = true;
								SnapshotVolInfo volInfo = new SnapshotVolInfo(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), 1);
								volInfo.setVolName("\\\\.\\PhysicalDrive" + disk_src_sms[i].getPhysicalDiskNum());
								volinfos.add(volInfo);
							}else{
								String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_src_sms[i].getPhysicalDiskNum();
								v= lockVolume(flushAgent, bas_disk_name, disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag());
							}
						}
						if(!isThroughVSS){
							if (v != null) {
								retVol[i][h]= (byte[]) v.get(1);
								if (flushRetStr.length() == 0)
									flushRetStr = v.get(2).toString();
							}
							if(flushRetStr.length() != 0){
								log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) +" "+ flushRetStr);
								try{
									long idx= server.evtMgr.issueEvent(7,"Schedule Name:"+ schedule_Name + " VS ID:" +
											Long.toHexString(mirror_src_sms_id[i]) +" "+ flushRetStr, schedule_Uid);
									server.issueNewEvent(idx);
									sch_result = 2;
								}catch (Exception e1){}
							}
						}
					}
				}
				if(volinfos.size() > 0){
					if(isThroughVSS){
						flushAgent.setIOTimeout(300000);
					}
					v = lockMultiVolume(agent, volinfos);
					//Reset flushAgent timeout to 60s
					if(isThroughVSS){
						flushAgent.setIOTimeout(60000);
					}
					if (v != null){
						if (v.get(1) == null)
							log.debug("lock multi smsid: "+ mirror_src_sms_id +" failed on vol not init" );
						else
							log.debug("lock multi smsid: "+ mirror_src_sms_id + " handles:" + scheTaskLength);

						// The single multi-volume handle is stored for every task on this host.
						for (int i= 0; i < scheTaskLength; i++){
							retVol[i][h]= (byte[])v.get(1);
						}
						if (flushRetStr.length() == 0)
							flushRetStr = v.get(2).toString();
					}
				}
			}
		}

		ret.add(retVol);
		if (isAnyVSS){
			ret.add(vssCmdFileName);
		}
		return ret;
	}

	/**
	 * Builds the flush host list for pair tasks: one logged-in agent per distinct IP in the
	 * volumes' flush information, plus the local agent, with non-VSS hosts first. Login failures
	 * are only logged. A failed VSS probe leaves the agent's flag unchanged.
	 */
	private ArrayList<Agent> getFlushAgent(){
		ConcurrentHashMap<String, Agent> agentListForFlush = new ConcurrentHashMap<String, Agent>();
		ArrayList<Agent> newHostList = new ArrayList<Agent>();
		long[] sas_ID = new long[scheTaskLength];
		long[] bas_ID = new long[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		for ( int i = 0; i < scheTaskLength; i++){
			byte[] mirror_sms_ouput = new byte[152];
			try{
				sDevice[i].getSMSData(0l, mirror_src_sms_id[i], mirror_sms_ouput);
				bat_ID[i] = Tool.getLong(mirror_sms_ouput, 52, 8);
			}catch(Exception e){
				bat_ID[i] = 0l;
			}
			try{
				byte[] bat_data=  sDevice[i].getBATData_raw(0l,0l,bat_ID[i]);
				sas_ID[i] = Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8);
				bas_ID[i] = Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8);
			}catch (Exception e){
				sas_ID[i] = 0l;
				bas_ID[i] = 0l;
			}
		}

		for ( int i = 0; i < scheTaskLength; i++){
			String[] flush= getFlushInformation(sDevice[i], sas_ID[i], bas_ID[i], bat_ID[i]).split("[;]");
			for(int j= 0; j< flush.length; j++){
				log.debug("flush["+j+"]: " + flush[j]);
				String[] args = splitWithNullString(flush[j], ",");
				if (args.length == 3){
					String ip = args[0];
					if(!agentListForFlush.containsKey(ip)){
						try{
							Agent flushAgent = new Agent(ip, 58632, (byte) 4, false, false, false);
							log.debug("IP: "+ip+" init Agent");
							flushAgent.login();
							agentListForFlush .put(flushAgent.ip, flushAgent);
						}catch(Exception e){
							log.debug("IP: "+ip +" Login Fail");
						}
					}
				}
			}
		}
		if(agent != null && !agentListForFlush .containsKey(agent.ip)){
			agentListForFlush.put(agent.ip, agent);
		}

		// hosts without VSS are put first in the list, hosts with VSS are appended
		Iterator itr = agentListForFlush.keySet().iterator();
		while (itr.hasNext()) {
			String ip = (String) itr.next();
			Agent flushAgent = agentListForFlush.get(ip);
			SnapshotCmd snapCmd = new SnapshotCmd(flushAgent);
			try {
				flushAgent.setVssExistFlag(snapCmd.isVSSExist());
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (SnapshotException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(flushAgent.isVssExistFlag()){
				newHostList.add(flushAgent);
			}else{
				newHostList.add(0,flushAgent);
			}

		}
		return newHostList;
	}

	/**
	 * Releases what lock_vol_mirror2 took, host by host and task by task, using the same flush
	 * matching. VSS hosts also read the command file result and delete the image the host created,
	 * retrying every 1.5 s on status 1. Each host's command channel is closed, and unLockLockVol
	 * always runs.
	 */
	private void unLock_vol_mirror2 (
			ArrayList<Agent> newHostList, SnapVol[] disk_src_sms,
			byte[][][] retVol, String scheduleName, String[][] vssCmdFileName)
	throws AgentException,IOException 	{
		long[] sas_ID = new long[scheTaskLength];
		long[] bas_ID = new long[scheTaskLength];
		long[] bat_ID = new long[scheTaskLength];
		for ( int i = 0; i < scheTaskLength; i++){
			Device device = sDevice[i];
			byte[] mirror_sms_ouput = new byte[152];
			try{
				device.getSMSData(0l, mirror_src_sms_id[i], mirror_sms_ouput);
				bat_ID[i] = Tool.getLong(mirror_sms_ouput, 52, 8);
			}catch(Exception e){
				bat_ID[i] = 0l;
			}
			try{
				byte[] bat_data=  device.getBATData_raw(0l,0l,bat_ID[i]);
				sas_ID[i] = Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8);
				bas_ID[i] = Tool.getLong(bat_data, BAT_DATA_BAS_UID, 8);
			}catch (Exception e){
				sas_ID[i] = 0l;
				bas_ID[i] = 0l;
			}
		}

		try{
			for(int h=0;h<newHostList.size();h++){
				Agent flushAgent = newHostList.get(h);

				SnapshotCmd snapCmd= new SnapshotCmd(flushAgent);
				for (int i = 0; i < scheTaskLength; i++){	
					try{
						if(snapCmd.isBATMapOnHost(bat_ID[i])){
							boolean outband= false;
							String[] flush= getFlushInformation(sDevice[i], sas_ID[i], bas_ID[i], bat_ID[i]).split("[;]");
							for(int j= 0; j< flush.length; j++){
								String[] args= splitWithNullString (flush[j], ",");
								if ((outband= (flushAgent.ip.equals(args[0]) && args.length == 3))){
									String bas_disk_name= args[2];
									if (BAT.parsePlatform(args[1]) == 0x00)
										bas_disk_name= "\\\\.\\PhysicalDrive" + args[2];
									try{
										unlockVolume(flushAgent, bat_ID[i], bas_disk_name, retVol[i][h]);
									}catch(Exception e){}
									break;
								}
							}
							// Without a flush entry for this host the lock was taken in-band, so
							// the task's in-band SnapshotCmd releases it.
							if (!outband){
								snapCmd_data[i].unLockHostLunByDisk(disk_src_sms[i].getLdLvId(), disk_src_sms[i].getPartTag(), disk_src_sms[i].getPhysicalDiskNum(), retVol[i][h]);
							}
							// VSS: the host-made image is read from the result file and deleted
							// from the device.
							if (vssCmdFileName != null){
								try {
									Vector ret = flushAgent.readVSSCmdFile(vssCmdFileName[h][i],sDevice[i].deviceID);
									long sasID = (Long)ret.get(0);
									long basID = (Long)ret.get(1);
									long batID = (Long)ret.get(2);
									log.debug("VSS SI ID = " + Long.toHexString(batID).toUpperCase());
									log.debug("SAS BAS ID = " + Long.toHexString(sasID) + ", " +Long.toHexString(basID));
									byte[] batdata = sDevice[i].getBATData_raw(sasID, basID, batID);
									boolean reTry = false;
									do{
										reTry = false;
										try{
											sDevice[i].deleteBAT_raw(batdata);
										}catch (Exception e){
											if (e instanceof EIException && (((EIException)e).status == 1))
												reTry = true;
											if (reTry)
												Thread.sleep(1500);
											else
												log.debug("Error when delete BAT by VSS",e);
										}
									}while(reTry);
								} catch (Exception e) {
									log.debug("Error when read BAT by VSS",e);
								}
							}
						}
					}catch(SnapshotException e){
						String msg = null;
						if ((e.status & 0xFFFF) == 0xFFFB)
							msg = " UnLock Flush Timeout";
						if (msg != null){
							log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
							try{
								long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + schedule_Name+ " VS ID:" + Long.toHexString(mirror_src_sms_id[i]).toUpperCase()  + msg,schedule_Uid );
								server.issueNewEvent(idx);
								sch_result = 2;
							}catch (Exception e1){
							}
						}
					}catch(DBFlushException e){
						String msg = " DB UnLock Error for " + e.getErrorStr();
						log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i]) + msg);
						try{
							long idx = server.evtMgr.issueEvent(7,"Schedule Name:" + schedule_Name+ " VS ID:" + Long.toHexString(mirror_src_sms_id[i]).toUpperCase()  + msg,schedule_Uid );
							server.issueNewEvent(idx);
							sch_result = 2;
						}catch (Exception e1){
						}
					}
				}
				snapCmd.close();
			}
		}finally{
			server.scheduleThread.unLockLockVol(target_ld_id, target_ld_tag, this,scheduleName);
		}
	}
	
	
	/**
	 * Older counterpart of lock_vol_mirror. A failed VSS result read skips that task's unlock.
	 */
	private void unLock_vol_mirror(SnapshotCmd snap,SnapVol disk_src_sms[], byte[][] handles,String scheduleName, String[] vssFileName)throws AgentException,IOException
	{
		int[] ldid = new int[disk_src_sms.length];
		int[] ldtag = new int[disk_src_sms.length];
		for(int i = 0 ; i < disk_src_sms.length ; i++)
		{
			if(disk_src_sms[i]!=null)
			{
				ldid[i] = disk_src_sms[i].getLdLvId();
				ldtag[i] = disk_src_sms[i].getPartTag();
			}
			else
			{
				ldid[i] = 0;
				ldtag[i] = 0;
			}
		}
		try
		{
			for (int i = 0; i < disk_src_sms.length; i++)
			{
				Device device = getSetSourceDevice(sDevice[i], schedules[i]);
				if(disk_src_sms[i]!=null)
				{
					try
					{
						/**
						 * clean sas if vss.
						 */
						if ( vssFileName != null)
						{
							try
							{
								Vector ret = readVSSCmdFile(vssFileName[i]);
								long sasID = (Long)ret.get(0);
								long basID = (Long)ret.get(1);
								long batID = (Long)ret.get(2);

								log.debug("VSS SI ID = " + Long.toHexString(batID).toUpperCase());
								log.debug("SAS BAS ID = " + Long.toHexString(sasID) + ", " + Long.toHexString(basID));

								byte[] batdata = device.getBATData_raw(sasID, basID, batID);
								boolean reTry = false;
								do
								{
									reTry = false;
									try
									{
										device.deleteBAT_raw(batdata);
									}
									catch (Exception e)
									{
										if (e instanceof EIException)
										{
											if (((EIException)e).status == 1){
												reTry = true;
												Thread.sleep(1500);
											}
										}
										if (!reTry) log.debug("Error when delete BAT by VSS", e);
									}
								} while (reTry);

							}
							catch (Exception e)
							{
								log.debug("Error when read BAT by VSS", e);
								continue;
							}
						}

						log.debug(("INUnLockHostLunBySrcSMSid:")+Long.toHexString(mirror_src_sms_id[i]));
						// A task without a handle is unlocked with four zero bytes.
						if(handles[i] == null)
							handles[i] = new byte[4];
						snap.unLockHostLunByDisk(ldid[i], ldtag[i], disk_src_sms[i].getPhysicalDiskNum(), handles[i]);
						log.debug("OUTUnLockHostLunBySrcSMSid:"+Long.toHexString(mirror_src_sms_id[i]));
					}
					catch(SnapshotException e)
					{
						String msg = null;
						if(((e.status)&0xffff)==0xfffb)
						{
							msg = " UnLock Flush Timeout";
						}
						if(msg!=null)
						{
							log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i])+msg);
							try{
								long idx = server.evtMgr.issueEvent(7,"Schedule Name:"+((Rule)schedules[0].rules.get(0)).name+" VS ID:"+Long.toHexString(mirror_src_sms_id[i])+msg,Long.toHexString(schedules[0].uid).toUpperCase());
								server.issueNewEvent(idx);
							}catch(Exception e1){}
						}
					}
					catch(DBFlushException e)
					{
						String msg = " DB UnLock Error for "+e.getErrorStr();
						log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i])+msg);
						try{
							long idx = server.evtMgr.issueEvent(7,"Schedule Name:"+((Rule)schedules[0].rules.get(0)).name+" VS ID:"+Long.toHexString(mirror_src_sms_id[i])+msg,Long.toHexString(schedules[0].uid).toUpperCase());
							server.issueNewEvent(idx);
						}
						catch(Exception e1)
						{}
					}
				}
			}
		}
		finally
		{
			server.scheduleThread.unLockLockVol(ldid,ldtag,this,scheduleName);
		}
	}
	
	/**
	 * Execute the snapshot prune function of BAT in device
	 * @throws AgentException 
	 * 
	 */
	public void snapshot_prune(Device device,ArrayList prune_bats,int index)throws AgentException
	{

		// Deletes each listed image that is active (by flag or actual time) and has a create time;
		// others are skipped. Status 1 retries every 3.5 s without limit. Other device errors are
		// reported, and the next image is tried. The delete event carries the reason stored for
		// this task index.
		EventGenerater evt = new EventGenerater(device);

		Iterator i = prune_bats.iterator();
		while(i.hasNext())
		{
			byte[] bat_data = (byte[])i.next();


			/*
			 *  Only snapshot images that are active (or have an actual time) and have a
			 *  create time are pruned; the others are skipped.
			 */
			try
			{
				BAT bat = new BAT (bat_data);

				boolean isActive = (bat.isActive() || bat.getActActualTime() > 0) && (bat.getCreateTime() > 0) ;

				if (!isActive) continue;
			}
			catch (EIException e1)
			{
				e1.printStackTrace();
			}

			log.debug("IN "+"deleteBAT:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
			while(true)
			{
				try {
						device.deleteBAT_raw(bat_data);
					
					// Generate Event
					{
						int idcode = 0x03100003;
						int[] valNameIdxArr ={10,11,13};
						long[] ValueArr = {	Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)>>32,
												Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)&0xffffffffl,
												this.prune_bat_datas_reason.get(index)
						};

						int[] strNameIdxArr={9};
						String SIName = this.schedule_Name;
                                                // Target-snapshot images are named "Target Snapshot"
                                                // in the event instead of the schedule name.
                                                if (device.supportTargetSnapshot())
						{
							try
							{
								String n = device.getBATLabel_raw(Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8), Tool.getLong(bat_data,BAT_DATA_BAS_UID,8),Tool.getLong(bat_data, BAT_DATA_BAT_UID, 8), true);
								if (n.equals("Target Snapshot"))
									SIName = n;
							}
							catch (Exception e) {}

						}
						if(SIName.equals(""))
							SIName = "--";
                        
                        	String[] StringArr = {SIName};
                        	GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        	evt.genEvtData(idcode, gen,1,1, 0x4f);
					}

					try{
						long idx = server.evtMgr.issueEvent(2,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAS_UID,8)).toUpperCase()+" Del SI ID:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)).toUpperCase()+" Successful",this.schedule_Uid);
						server.issueNewEvent(idx);
					}catch(Exception e){
						log.debug("",e);
					}
					break;
				}
				catch(EIException e){
					String reason =e.toString()+"-"+e.getStackTrace()[0].toString();
					{
						int idcode = 0x23100004;
						int[] valNameIdxArr ={10,11};
						long[] ValueArr = {Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)>>32,Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)&0xffffffffl};
						int[] strNameIdxArr={12};
                        String[] StringArr = {reason};
                        GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        evt.genEvtData(idcode, gen,1,3, 0x4f);
					}
					if(e.status==1){

						try {Thread.currentThread().sleep(3500l);}
						catch(InterruptedException e1){}
						continue;	
					} else {
						log.debug("",e);
					}
					try{
						long idx = server.evtMgr.issueEvent(3,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAS_UID,8)).toUpperCase()+" Del SI ID:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)).toUpperCase()+" Failed",this.schedule_Uid);
						server.issueNewEvent(idx);
						this.sch_result = 2;
					}catch(Exception ex){
						log.debug("",ex);
					}
					
					break;
				}
			}
			log.debug("OUT "+"deleteBAT:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
		}
	}	
	/**
	 * Create an empty BAT in the snapshot set when createNewBAT is set for the index
	 */
	public void createEmptyBAT_Snapshot(int index)throws AgentException{
		// Creates a spare only when createNewBAT[index] is set. Status 1 retries every 3.5 s;
		// other failures raise a Create Snapshot Failed event and set sch_result to 2.
		if(this.createNewBAT[index]){
			try{
				log.debug("Snapshot Set:0x"+Long.toHexString(this.snap_bas_id[index])+" Create new BAT");
				while(true)
				{
					try{
						byte[] bat_data = this.sDevice[index].createAndGetBAT_raw(this.snap_bas_id[index],0);
						log.debug("New empty BATid:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
					}catch(EIException e){
						if(e.status==1){
    				              	 try {Thread.currentThread().sleep(3500);}
                                   				catch(InterruptedException e1){}
								continue;	
						}else throw e;
					}
					break;
				}
			}catch(Exception e){
				log.debug("",e);
				try{
					EventGenerater evt = new EventGenerater(this.sDevice[index]);
					int idcode = 0x1318009E;
					int[] valNameIdxArr ={};
					long[] ValueArr = {};
					int[] strNameIdxArr={20,14};
					String ScheduleName = this.schedule_Name;
					String DeviceID = Integer.toHexString(this.sDevice[index].deviceID).toUpperCase();
					if(ScheduleName.equals(""))
						ScheduleName = "--";
                        		String[] StringArr = {ScheduleName,DeviceID};
                        		GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        		evt.genEvtData(idcode, gen,1,2, 0x4f);
					
					long idx = server.evtMgr.issueEvent(3,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(this.snap_bas_id[index]).toUpperCase()+" Create Snapshot Failed",this.schedule_Uid);
					server.issueNewEvent(idx);
					this.sch_result = 2;
				}catch(Exception xe){
                      log.debug("",xe);
				}
			}
		}
	}	

	/**
	 * Deletes the given images on selDevice like snapshot_prune, but without the active check and
	 * with pruneSIreason in the event. If mirror_createNewBAT[sIndex][index] is set and the set id
	 * is not -1, it then creates a new spare in mirror_snap_bas_id[sIndex][index].
	 */
	public void async_snapshot_close(ArrayList prune_bats, int index, int sIndex,Device selDevice, int pruneSIreason)throws AgentException
	{
		EventGenerater evt = new EventGenerater(selDevice);

		Iterator i = prune_bats.iterator();
		while(i.hasNext())
		{
			byte[] bat_data = (byte[])i.next();
			log.debug("IN "+"deleteBAT:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
			while(true)
			{
				try {
						selDevice.deleteBAT_raw(bat_data);

					{
						int idcode = 0x03100003;
						int[] valNameIdxArr ={10,11,13};
						long[] ValueArr = {Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)>>32,
								Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)&0xffffffffl,
								pruneSIreason
								};
						int[] strNameIdxArr={9};
						String SIName = this.schedule_Name;
						if(SIName.equals(""))
							SIName = "--";
                        
                        	String[] StringArr = {SIName};
                        	GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        	evt.genEvtData(idcode, gen,1,1, 0x4f);
					}

					
					try{
						long idx = server.evtMgr.issueEvent(2,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(this.mirror_snap_bas_id[sIndex][index]).toUpperCase()+" Del SI ID:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)).toUpperCase()+" Successful",this.schedule_Uid);
						server.issueNewEvent(idx);
					}catch(Exception e){
						log.debug("",e);
					}
					break;
				}catch(EIException e){
					String reason =e.toString()+"-"+e.getStackTrace()[0].toString();
					{
						int idcode = 0x23100004;
						int[] valNameIdxArr ={10,11};
						long[] ValueArr = {Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)>>32,Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)&0xffffffffl};
						int[] strNameIdxArr={12};
                        String[] StringArr = {reason};
                        GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        evt.genEvtData(idcode, gen,1,3, 0x4f);
					}
					if(e.status==1){

						try {Thread.currentThread().sleep(3500l);}
						catch(InterruptedException e1){}
						continue;	
					} else {
						log.debug("",e);
					}
					try{
						long idx = server.evtMgr.issueEvent(3,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(this.mirror_snap_bas_id[sIndex][index]).toUpperCase()+" Del SI ID:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)).toUpperCase()+" Failed",this.schedule_Uid);
						server.issueNewEvent(idx);
						this.sch_result = 2;
					}catch(Exception ex){
						log.debug("",ex);
					}
					
					break;
				}
			}
			log.debug("OUT "+"deleteBAT:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
		}
		try
		{
			if(this.mirror_snap_bas_id[sIndex][index] != -1)
			{
				if(this.mirror_createNewBAT[sIndex][index])
				{
					log.debug("Snapshot Set:0x"+Long.toHexString(this.mirror_snap_bas_id[sIndex][index])+" Create new BAT");
					while(true)
					{
						try{
								byte[] bat_data = selDevice.createAndGetBAT_raw(this.mirror_snap_bas_id[sIndex][index],0);
								log.debug("New empty BATid:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
						}catch(EIException e){
							if(e.status==1){
	    				              	 try {Thread.currentThread().sleep(3500);}
	                                   				catch(InterruptedException e1){}
									continue;	
							}else throw e;
						}
						break;
					}

				}
			}
		}catch(Exception e){
			log.debug("",e);
			try{
				int idcode = 0x1318009E;
				int[] valNameIdxArr ={};
				long[] ValueArr = {};
				int[] strNameIdxArr={20,14};
				String ScheduleName = this.schedule_Name;
				String DeviceID = Integer.toHexString(this.sDevice[index].deviceID).toUpperCase();
				if(ScheduleName.equals(""))
					ScheduleName = "--";
                        		String[] StringArr = {ScheduleName,DeviceID};
                        		GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        		evt.genEvtData(idcode, gen,1,2, 0x4f);
				long idx = server.evtMgr.issueEvent(3,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(this.mirror_snap_bas_id[sIndex][index]).toUpperCase()+" Create Snapshot Failed",this.schedule_Uid);
				server.issueNewEvent(idx);
			}
			catch(Exception xe)
			{
                      log.debug("",xe);
			}
		}
	}
	/**
	 * Deletes the VSS snapshot for VSS runs (but not for backupagent strings), then always closes
	 * and clears the agent; errors are logged or ignored.
	 */
	public void close()
	{
		try{
			if(this.snapshot_str.indexOf("backupagent")<0)
			{
				if(this.snapshot_str.indexOf("vss")>=0)
				{
					SnapshotCmd snap = new SnapshotCmd(this.agent);
					snap.vssDelSnap(snapVss);
				}
			}
		}
		catch(Exception e)
		{				
			log.debug("",e);
		}
		finally
		{
			try
			{
				this.agent.close();
			}
			catch(Exception e){}
			this.agent = null;
		}
	}
	
	/**
	 * Returns {images in the set, images with non-zero activation time at offset 40}; 5 images
	 * including 2 spares give {5, 3}.
	 */
	public int[] BASHasBATACount_raw(int index)
	{
		int[] rc = new int[2];
		rc[0] = this.belongBATs[index].size();
		Iterator i = this.belongBATs[index].iterator();
		while(i.hasNext())
		{
			byte[] rawData = (byte[])i.next();
			if(Tool.getInt(rawData, 40, 4)==0)
				continue;
			rc[1]++;
		}
		return rc;
	}
	/**
	 * Returns the first image with activation time 0 (a spare), or 0 when there is none.
	 */
	public long BASHasEmptyBAT_raw(int index)
	{
		long BATUid = 0;
		Iterator i = this.belongBATs[index].iterator();
		while(i.hasNext())
		{
			byte[] rawData = (byte[])i.next();
			BATUid = Tool.getLong(rawData, BAT_DATA_BAT_UID, 8);
			if(Tool.getInt(rawData, 40, 4)==0)
				return BATUid;
		}
		return 0;
	}
	/**
	 * checkCluster succeeding, or failing with status 0xfff4 or 0xfff6, counts as owning the disk;
	 * any other error means not owner.
	 */
	public boolean isDiskOwner(SnapshotCmd cmd, int diskNo)
	{
		try
		{
			cmd.checkCluster(diskNo);
		}
		catch(SnapshotException ex)
		{
			log.debug("",ex);
			if((ex.status!=0xfff4)&&(ex.status!=0xfff6))
				return false;
		}
		catch(Exception ex)
		{
			log.debug("",ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Complete when the 4-byte value at offset 52 is non-zero and bit 4 of the state at offset 34,
	 * the paused bit in startAsync, is clear.
	 */
	public boolean isSMPSyncComplete(byte[] smpData)
	{
		if((Tool.getInt(smpData,26+26,4) != 0&&(Tool.getInt(smpData,26+8,2)&0x4)==0))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Walks the set's extra info: offset 18 points to the mount extra info, and its offset 10
	 * points to check info 4 bytes further on. Mount completion status 3 with progress 0, op code
	 * 1 and a percentage below 100 means in progress.
	 */
	public boolean isBASTierMigrationInProgress(byte[] rawBas)
	{
		if (rawBas != null)
		{
			int BASMSEIO = 0;
			if((BASMSEIO=Tool.getInt(rawBas, 18, 2)) != 0)
			{
				byte[] mountExtraInfor = Tool.getByte(rawBas, BASMSEIO, rawBas.length-BASMSEIO);
				int SCEIO = 0;
				if((SCEIO=Tool.getInt(mountExtraInfor, 10, 2)) != 0)
				{
					byte[] checkExtraInfor = Tool.getByte(mountExtraInfor, SCEIO+4, mountExtraInfor.length-SCEIO-4);
					int mountCompletionStatus = Tool.getBitValue(Tool.getInt(mountExtraInfor, 4, 1), 0, 3);
					if (mountCompletionStatus == 3)	//Tier Migration status
					{
						int progress = Tool.getBitValue(Tool.getInt(checkExtraInfor, 2, 4), 8, 15);
						int opCode = Tool.getBitValue(Tool.getInt(checkExtraInfor, 0, 2), 5, 7);
						if (progress == 0 && opCode == 1)	//Tier Migration in progress
						{
							int percentage = Tool.getBitValue(Tool.getInt(checkExtraInfor, 2, 4), 0, 7);
							if (percentage < 100)
							{
								log.debug("BAT:"+Long.toHexString(this.snap_bat_id[0]).toUpperCase()+" tier migration is in progress");
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Controller pages loaded by initAllLicense.
	 */
	static int[][] cfg_pages = new int[][]{
		{0, 0, 96},
		{1, 8, 108},
		{6, 1, 24},
	};

	/**
	 * Bytes of pair data that updateSMPData copies.
	 */
	static int SMP_DATA_LEN = 96; 
	/**
	 * Byte offsets into raw media extent, BAS, BAT, SMS and SMP records, read with Tool.getLong or
	 * Tool.getInt.
	 */
	static int ME_DATA_STATUS = 20;
	static int ME_DATA_MSEIO = 22;
	static int BAS_DATA_BAS_UID = 20;
	static int BAS_DATA_AFFMEDIA_LOW = 28;
	static int BAS_DATA_AFFMEDIA_HIGH = 32;
	static int BAT_DATA_BAS_UID = 8;
	static int BAT_DATA_BAT_UID = 16;
	static int BAT_DATA_ACTTIME = 40;
	static int SMS_DATA_SMS_UID = 20;
	static int SMP_DATA_SRCSMS_UID = 8;
	static int SMP_DATA_DSTSMS_UID = 16;
	static int SMP_DATA_SMP_UID = 24;

	/**
	 * @param rawBas - raw BAS data
	 * @return true if the BAS is mounted and its tier migration reports the aborted progress state
	 */
	public boolean isBASTierMigrationAborted(byte[] rawBas){
		// Same walk as isBASTierMigrationInProgress; a progress field of 1 counts as aborted
		// whatever the op code.
		if(rawBas != null){
			int BASMSEIO = 0;
			if((BASMSEIO = Tool.getInt(rawBas, 0x12, 2)) != 0){
				byte[] mountExtraInfor = Tool.getByte(rawBas, BASMSEIO, rawBas.length - BASMSEIO);
				int SCEIO = 0;
				if((SCEIO = Tool.getInt(mountExtraInfor, 0x0A, 2)) != 0){
					byte[] checkExtraInfor = Tool.getByte(mountExtraInfor, SCEIO + 4, mountExtraInfor.length - SCEIO - 4);
					int mountCompletionStatus = Tool.getBitValue(Tool.getInt(mountExtraInfor, 0x4, 1), 0, 3);
					if(mountCompletionStatus == 0x03){
						int progress = Tool
								.getBitValue(Tool.getInt(checkExtraInfor, 0x2, 4), 8, 15);
						if(progress == 0x01){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param rawBas - raw BAS data
	 * @return true if the BAS is mounted and its tier migration completed at 100 percent
	 */
	public boolean isBASTierMigrationComplete(byte[] rawBas){
		// Same walk; progress 0, op code 1 and a percentage of exactly 100 count as complete.
		if(rawBas != null){
			int BASMSEIO = 0;
			if((BASMSEIO = Tool.getInt(rawBas, 0x12, 2)) != 0){
				byte[] mountExtraInfor = Tool.getByte(rawBas, BASMSEIO, rawBas.length - BASMSEIO);
				int SCEIO = 0;
				if((SCEIO = Tool.getInt(mountExtraInfor, 0x0A, 2)) != 0){
					byte[] checkExtraInfor = Tool.getByte(mountExtraInfor, SCEIO + 4, mountExtraInfor.length - SCEIO - 4);
					int mountCompletionStatus = Tool.getBitValue(Tool.getInt(mountExtraInfor, 0x4, 1), 0, 3);
					if(mountCompletionStatus == 0x03){ // mount
						int progress = Tool
								.getBitValue(Tool.getInt(checkExtraInfor, 0x2, 4), 8, 15);
						int opCode = Tool.getBitValue(Tool.getInt(checkExtraInfor, 0x0, 2), 5, 7);
						if(progress == 0 && opCode == 1){ //complete operation code=1
							int percentage = Tool.getBitValue(Tool.getInt(checkExtraInfor, 0x2, 4), 0, 7);
							if(percentage == 100){
								log.debug("BAT:" + Long.toHexString((snap_bat_id[0].longValue())).toUpperCase() + " tier migration aborted");
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Directory, relative to the working directory, for VSS command and result files.
	 */
	String DATPATH = "dat";
	/**
	 * Reads the host's result for a command file, 512 bytes of "<name>_ret", then deletes both
	 * files. The header's two version bytes must be 0, followed by the command count and the
	 * image, set and pool uids at 4, 12 and 20, all positive. Entries (op, length) follow from 28,
	 * outputs after them: a count of 2 puts entries at 28 and 32 and outputs from 36. A non-zero
	 * output status throws EIException; the method returns {pool, set, image}.
	 */
	public Vector readVSSCmdFile(String fileName) throws AgentException, EIException,
			IOException {
		log.debug("readVSSCmdFile name=" + fileName);
		Vector ret = new Vector();
		int maj, min, count;
		long              batID;
		long               basID;
		long              sasID;

		byte[] retFile = readFile(fileName + "_ret", 512);
		// delete cmdFile & retFile
		deleteFile(fileName);
		deleteFile(fileName + "_ret");
		maj = Tool.getInt(retFile, 0, 1);
		min = Tool.getInt(retFile, 1, 1);
		count = Tool.getInt(retFile, 2, 2);
		batID = Tool.getLong(retFile, 4, 8);
		basID = Tool.getLong(retFile, 12, 8);
		sasID = Tool.getLong(retFile, 20, 8);
		// VSS Start Return
		if (maj == 0 && min == 0 && batID > 0 && basID > 0 && sasID > 0) {
			int off = 4 + 8 * 3; // offset
			int rstart = off + 4 * count; // output start

			for (int i = 0; i < count; i++) {
				int op, status, addstatus;

				op = Tool.getInt(retFile, off + 0, 2);
				int len = Tool.getInt(retFile, off + 2, 2);
				byte[] out = Tool.getByte(retFile, rstart, len);
				byte[] output = Tool.shiftByte(out, 16);
				op = Tool.getInt(output, 2, 2);
				status = Tool.getInt(output, 4, 2);
				addstatus = Tool.getInt(output, 6, 2);

				if (status != 0) {
					log.debug("EIException in VSS File cmd idx=" + i);
					throw new EIException(status, addstatus, op);
				}

				off += 4;
				rstart += len;
			}
			ret.add(Long.valueOf(sasID));
			ret.add(Long.valueOf(basID));
			ret.add(Long.valueOf(batID));
		} else {
			log.debug("Error In VSS Return File: maj=" + maj + " min=" + min
					+ " batID=" + batID);
			throw new IOException("Error In VSS Return File");
		}

		return ret;
	}

	/**
	 * @param batIDStr
	 * @param fileData
	 * @param isPostSIAct
	 * @return
	 * @throws AgentException
	 */
	public String writeVSSCmdFile(String batIDStr, Vector fileData, boolean isPostSIAct)
			throws AgentException {
		// generate VSS file data
		int outSize = 4;
		// Layout: two zero bytes, a 2-byte count, one (offset, length) pair of 2-byte values per
		// command, then the command bytes. Commands of 10 and 6 bytes give 28 bytes with entries
		// (12,10) and (22,6).
		outSize += 4 * fileData.size();

		for (int i = 0; i < fileData.size(); i++) {
			outSize += ((byte[]) fileData.get(i)).length;
		}
		byte[] out = new byte[outSize];

		// header
		out[0] = 0x00;
		out[1] = 0x00;
		Tool.setValue(out, fileData.size(), 2, 2);

		// cmd
		int off = 4 + 4 * fileData.size();
		for (int i = 0; i < fileData.size(); i++) {
			byte[] data = (byte[]) fileData.get(i);

			// cmd len
			Tool.setValue(out, off, 4 + i * 4, 2);
			Tool.setValue(out, data.length, 4 + i * 4 + 2, 2);
			// cmd
			System.arraycopy(data, 0, out, off, data.length);
			off += data.length;
		}
		// File name "vsscmd/<id>_<hex millis>_post" or "_pre"; it is returned so the caller can
		// read the result later.
		String ret = "vsscmd/" + batIDStr + "_"
				+ Long.toHexString(System.currentTimeMillis()) + "_"
				+ (isPostSIAct ? "post" : "pre");

		log.debug("writeVSSCmdFile name=" + ret);
		writeFile(ret, 0, out.length, out, 1);

		return ret;

	}
	
//==============================
	/**
	 * 
	 * <pre>
	 * read file
	 * </pre>
	 * 
	 * @param name -
	 *            file name
	 * @param dataLen -
	 *            read data length
	 * @return byte[] contain the file data, the size is dataLen rounded up to a
	 *         multiple of 4; null if the file doesn't exist or is empty
	 */
	public byte[] readFile(String name, int dataLen) {
		// A single read of up to dataLen bytes; the copy is padded with zeros to a multiple of 4,
		// so 510 becomes 512. A missing or empty file returns null.
		RandomAccessFile in = null;
		long fileSize;
		byte data[] = null; // file data
		byte buf[] = new byte[dataLen];
		// read up to dataLen bytes of the file into the buffer
		try {
			if (new File(DATPATH + File.separator + name).exists()) {
				in = new RandomAccessFile(DATPATH + File.separator + name, "r");
				fileSize = in.length(); 
				if (0L < fileSize) {
					// move
					in.seek(0x00);
					in.read(buf);
					// memory align.dataLen is not multiple of 4.it isneccessary to adjust the memory
					int adjustbytes = dataLen % 4 > 0 ? dataLen + 4 - dataLen % 4
							: dataLen;
					data = new byte[adjustbytes];
					// copy data
					System.arraycopy(buf, 0, data, 0,
							dataLen > buf.length ? buf.length : dataLen);

				}
				in.close();
			}
		} catch (IOException e) {
			log.debug("", e);
		}
		
		return data;
	}
	
	/**
	 * 
	 * <pre>
	 * delete file from the "dat" directory
	 * </pre>
	 * 
	 * @param name -
	 *            delete file name
	 * @return - success of rc
	 */
	public int deleteFile(String name) {
		// Mode 1 with length 0 deletes an existing file and writes nothing; if the directory does
		// not exist yet, it is created instead.
		return writeFile(name, 0, 0, null, 1);
	}
	
	/**
	 * 
	 * <pre>
	 * write the data to the file at startpos
	 * </pre>
	 * 
	 * @param name -
	 *            file name in the directory "dat"
	 * @param startPos -
	 *            start position to be write to file
	 * @param dataLen -
	 *            data length
	 * @param data -
	 *            data buffer
	 * @param append_or_overwrite -
	 *            overwrite or append the data
	 * @return error code
	 */
	public synchronized int writeFile(String name, int startPos, int dataLen,
			byte[] data, int append_or_overwrite) {
		// Returns 350 normally, 359 if the file cannot be opened and 357 on other I/O errors. Mode
		// 1 first deletes an existing file, but only when the directory already exists; other
		// modes write into the file at startPos. synchronized so calls on one instance do not
		// interleave.
		RandomAccessFile in = null;
		int offset = startPos;
		int rc = 350;

		name = DATPATH + File.separator + name; // path
		
		// create the parent directory
		String dir = new File(name).getParent();
		if (!new File(dir).exists()) {
			new File(dir).mkdirs();
		} else if (append_or_overwrite == 1
				&& new File(name).exists()) {
			try {
				new File(name).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if (append_or_overwrite != 1
					|| dataLen != 0) {
				in = new RandomAccessFile(name, "rw");
				// move to the offset
				in.seek(offset);
				// wirte file
				in.write(data, 0, dataLen);

				in.close();
			}
		} catch (FileNotFoundException e) {
			log.debug("", e);
			rc = 359;
		} catch (IOException e) {
			log.debug("", e);
			rc = 357;
		}
		return rc;
	}
	
//==============================
	private void initAllLicense(Device dev) {
		// Loads the controller pages listed in cfg_pages and the interface code; errors are
		// logged.
		try {
			dev.initControllerPagesData(cfg_pages);
			dev.initObjInterfaceIdentifierCode();
		} catch (Exception e) {
			log.debug("", e);
		}
	}
	
	private boolean hasVirtualLicense(Device dev) {
		return isSupportVirtualFunction(dev);
	}

	private boolean hasSnapshotLicense(Device dev) {
		return isSupportSnapshotFunction(dev);
	}

	/**
	 * @param srcDev
	 * @param targetDev
	 * @return
	 */
	private boolean hasCopyLicense(Device srcDev, Device targetDev) {
		// Local copy (no target, or the same device id) needs the copy function; remote copy needs
		// remote sync or remote async on both devices.
		if(targetDev == null || srcDev.deviceID == targetDev.deviceID){
			if(!isSupportCopyFunction(srcDev))
				return false;
		}else if((isSupportRemoteSyncFunction(srcDev) || isSupportRemoteAsyncFunction(srcDev))
			&& (isSupportRemoteSyncFunction(targetDev) || isSupportRemoteAsyncFunction(targetDev))){
			return true;
		}else{
			return false;
		}
		return true;
	}

	/**
	 * @param srcDev
	 * @param targetDev
	 * @return
	 */
	private boolean hasSyncLicense(Device srcDev, Device targetDev) {
		// Local pairs need the mirror function; remote pairs need remote sync on both ends.
		if(targetDev == null || srcDev.deviceID == targetDev.deviceID){
			if(!isSupportMirrorFunction(srcDev))
				return false;
		}else if((isSupportRemoteSyncFunction(srcDev))
			&& (isSupportRemoteSyncFunction(targetDev))){
			return true;
		}else{
			return false;
		}
		return true;
	}

	/**
	 * @param srcDev
	 * @param targetDev
	 * @return
	 */
	private boolean hasAsyncLicense(Device srcDev, Device targetDev) {
		// Local pairs need the mirror function; remote pairs need remote async on both ends.
		if(targetDev == null || srcDev.deviceID == targetDev.deviceID){
			if(!isSupportMirrorFunction(srcDev))
				return false;
		}else if((isSupportRemoteAsyncFunction(srcDev))
			&& (isSupportRemoteAsyncFunction(targetDev))){
			return true;
		}else{
			return false;
		}
		return true;
	}

	private boolean hasStorageTieringLicense(Device dev) {
		if(dev.isStorageTieringLicenseSupport() && dev.isStorageTieringEISupport())
			return true;
		else
			return false;
	}
	
	/**
	 * check the device support the virtual volume license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportVirtualFunction(Device dev) {
		// Licensed when the first value is positive and the second, logged as expire, is neither
		// 65535 nor 65534.
		boolean result = false;
		int[] virtualStatus = dev.getVirtualVolumeInfo();

		if (virtualStatus[0] > 0) {
			if (virtualStatus[1] != 65535
					&& virtualStatus[1] != 65534) {
				result = true;
			} else {
				log.debug("Device:" + dev.deviceID + ", support VirtualVolume "
						+ virtualStatus[0] + ", expire " + virtualStatus[1]);
				result = false;
			}
		} else {
			log.debug("Device:" + dev.deviceID + ", support VirtualVolume "
					+ virtualStatus[0] + ", expire " + virtualStatus[1]);
			result = false;
		}

		return result;
	}

	/**
	 * check the device support the snapshot license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportSnapshotFunction(Device dev) {
		// Same test as the virtual-volume check, applied to the snapshot info.
		boolean result = false;
		int[] siStatus = dev.getSnapshotInfo();

		if (siStatus[0] > 0) {
			if (siStatus[1] != 65535
					&& siStatus[1] != 65534) {
				result = true;
			} else {
				log.debug("Device:" + dev.deviceID + ", support Snapshot "
						+ siStatus[0] + ", expire " + siStatus[1]);
				result = false;
			}
		} else {
			log.debug("Device:" + dev.deviceID + ", support Snapshot "
					+ siStatus[0] + ", expire " + siStatus[1]);
			result = false;
		}

		return result;
	}

	/**
	 * check the device support the volume copy license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportCopyFunction(Device dev) {
		// Requires volume copy support and an expire value other than 65535 and 65534.
		boolean result = false;
		int[] vcvmStatus = dev.getVolCopyInfo();

		if (dev.isVolCopySupport() && vcvmStatus[1] != 65535
				&& vcvmStatus[1] != 65534) {
			result = true;
		} else {
			log.debug("Device:" + dev.deviceID + ", support Copy "
					+ dev.isVolCopySupport() + ", expire " + vcvmStatus[1]);
			result = false;
		}
		return result;
	}

	/**
	 * check the device support the volume remote replication synchronous volume
	 * mirroring license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportRemoteSyncFunction(Device dev) {
		boolean result = false;
		int[] remoteReplicationStatus = dev.getRemoteReplicationInfo();

		// Any one of three signs suffices, including an expire value other than 65535; a value of
		// 65534 always fails.
		if ((dev.isRemoteSyncSupport() || dev.supportMediaExtentAccess || remoteReplicationStatus[1] != 65535)  // check support
				&& remoteReplicationStatus[1] != 65534) { // check not valid
			result = true;
		} else {// no support
			log.debug("Device:" + dev.deviceID + ", support RemoteSync "
					+ dev.isRemoteSyncSupport() + ", expire "
					+ remoteReplicationStatus[1]);
			result = false;
		}
		return result;
	}

	/**
	 * check the device support the volume remote replication asynchronous volume
	 * mirroring license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportRemoteAsyncFunction(Device dev) {
		boolean result = false;
		int[] remoteReplicationStatus = dev.getRemoteReplicationInfo();

		// Every condition is required: remote async support, media extent access, and an expire
		// value that is neither 65535 nor 65534.
		if (dev.isRemoteAsyncSupport()
				&& dev.supportMediaExtentAccess // extent accessible
				&& remoteReplicationStatus[1] != 65535
				&& remoteReplicationStatus[1] != 65534) {
			result = true;
		} else {
			log.debug("Device:" + dev.deviceID + ", support RemoteAsync "
					+ dev.isRemoteAsyncSupport() + ", expire "
					+ remoteReplicationStatus[1]);
			result = false;
		}

		return result;
	}

	/**
	 * check the device support the volume volume mirroring license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportMirrorFunction(Device dev) {
		boolean result = false;
		// Mirror support plus an expire value from the volume copy info other than 65535 and
		// 65534.
		int[] vcvmStatus = dev.getVolCopyInfo();

		if (dev.isVolMirrorSupport() && vcvmStatus[1] != 65535
				&& vcvmStatus[1] != 65534) {
			result = true;
		} else {
			log.debug("Device:" + dev.deviceID + ", support Mirror "
					+ dev.isVolMirrorSupport() + ", expire " + vcvmStatus[1]);
			result = false;
		}

		return result;
	}
	
	/**
	 * Searches the device's cached LUN filter objects for the image id without refreshing them, so
	 * callers load host LUNs first.
	 */
	private boolean isVolumeMapped(Device dev, long batId){
		boolean result = false;
		filterObject lunFilter = null;
		ArrayList lunFilters = dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		for(Iterator iter=lunFilters.iterator(); iter.hasNext();){
			 lunFilter = (filterObject) iter.next();
		     if(lunFilter.getSnapshotLVolId() == batId){
		    	 result = true;
		    	 break;
		     }
		}
		return result;
	}
	
	/**
	 * @param event
	 * @return the event id code for the event text, 0 if unknown
	 */
	private int stringToEventId(String event) {
		// Maps the messages built by lockVolume and lockMultiVolume to event ids; unknown text
		// gives 0.
		int idcode = 0;

		if (event.equals("Lock Failed")) {
			idcode = 320340113;
		} else if (event.equals("Flush Failed")) {
			idcode = 320340114;
		} else if (event.equals("Locked By Others")) {
			idcode = 320340115;
		} else if (event.equals("Flush Timeout")) {
			idcode = 320340116;
		} else if (event.equals("DB Flush Failed")) {
			idcode = 320340117;
		} else if (event.equals("Source Not Mount")) {
			idcode = 320340118;
		}

		return idcode;
	}
	
}
