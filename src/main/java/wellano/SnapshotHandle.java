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

/**
 * make snapshot
 */
public class SnapshotHandle {

  static Logger log = Logger.getLogger("ndmp_log");
  Server server;
  String snapshot_str;
  
  /*
   *setting data   
   */
  static int [][] cfg_pages ;
  static int SMP_DATA_LEN;
  static int ME_DATA_STATUS;
  static int ME_DATA_MSEIO ;
  static int BAS_DATA_SAS_UID;
  static int BAS_DATA_BAS_UID;
  static int BAS_DATA_AFFMEDIA_LOW;
  static int BAS_DATA_AFFMEDIA_HIGH;
  static int BAT_DATA_SAS_UID;
  static int BAT_DATA_BAS_UID;
  static int BAT_DATA_BAT_UID;
  static int BAT_DATA_ACTTIME;
  
  
  static int SMS_DATA_SAS_UID;
  static int SMS_DATA_SMS_UID;
  static int SMP_DATA_SAS_UID;
  static int SMP_DATA_SRCSMS_UID ;
  static int SMP_DATA_DSTSMS_UID;
  static int SMP_DATA_SMP_UID;
  
  int map_logicalChl = -1;
  int map_scsiid = -1;
  int map_lunNo = -1;
  
  public Schedule[] schedules ;
  public org.json.JSONObject CurrSchedule ;
  public String connectIP = "", schedule_Uid ;
  public String schedule_Name = "" ;
  public Long[] snap_bas_id;
  public Long[] snap_bat_id;
  public Long[] snap_sas_id;
  public byte[][] snap_bat_data;
  public boolean[] createNewBAT ;
  public ArrayList [] belongBATs ;
  
  ArrayList<Long> licenseExpired = new ArrayList<>();
  ArrayList<Long> targetMapped = new ArrayList<>();
  ArrayList<Long> assignRemote = new ArrayList<>();
  ArrayList<Long> tarVolOfPair = new ArrayList<>();
  ArrayList<Long> hasTargetSI = new ArrayList<>();
  ArrayList<Long> enableCloudCache = new ArrayList<>();
  ArrayList CurrScheduleRules = new ArrayList();                // schedule rules
  HashMap<Integer, Integer> prune_bat_datas_reason = new HashMap<>() ;
  public long[][] mirror_snap_bas_id;
  public long[][] mirror_snap_bat_id;
  public long[][] mirror_snap_sas_id;
  public byte[][][] mirror_snap_bat_data;
  public boolean[][] mirror_createNewBAT ;
  public ArrayList[][] mirror_belongBATs ;
  public long[] mirror_src_sms_id;
  public long[] mirror_dst_sms_id;
  public long[] mirror_smp_id;
  public byte[][] mirror_smp_data;
  public long[] mirror_src_async_bas_id;
  public int[] target_ld_id;
	public int[] target_ld_tag;
	
  public ArrayList tasks = new ArrayList();
  public HashMap<Integer, ArrayList> belongScheduleSnapshot = new HashMap<>();
  public Device sDevice [] =null;                    // start device
  public Device rDevice [] =null;                    // remote sync device
  String snap_volName;
	public int scheTaskLength = 0;
	SnapshotCmd snap ;
	SnapshotCmd[] snapCmd_data;
	public ArrayList<Agent> agentListForFlush_pair;
    public int sch_result = 0;
    SnapVss snapVss;
    Agent agent;
    public long snapshot_time;
    public String new_backup_path;
	static final boolean ENABLE_DIFF_MIGRATE_EXEC_TOGETHER = false;
		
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
      // Resets the mapping from any earlier run so a failed or skipped mapping step never reuses
      // old values.
      map_logicalChl = -1;
      map_scsiid = -1;
      map_lunNo = -1;
      this.snapshot_str = snapshot_str;
      // Single-slot arrays: a plain snapshot handles exactly one volume.
      snap_bas_id = new Long[1];
      snap_bat_id = new Long[1];
      snap_sas_id = new Long[1];
      snap_bat_data = new byte[1][];
      belongBATs = new ArrayList[1];

    // "agent" is checked before "vss", so a string containing both goes the agent route.
    if (snapshot_str.indexOf("agent")>=0){
      return makeSnapshot_EI(backup_path);
    } else if(snapshot_str.indexOf("vss")>=0){
      return makeSnapshot_VSS(backup_path);
    }
    return null;
  }

  
	  /**
	   * start sync for the given schedule: connect the devices of every task
	   * and prepare the mirror data, then call makeMirror_EI
	   */
  public void makeMirror(org.json.JSONObject scheduleJSONObject) throws Exception{
		CurrSchedule = scheduleJSONObject;
  	CurrScheduleRules = SchedulerLib.getScheduleRuleList(CurrSchedule);
		schedule_Uid = Long.toHexString(CurrSchedule.getLong("uid")).toUpperCase() ;
		schedule_Name = CurrSchedule.getString("scheduleName") ;

		JSONArray AuthDataList = new JSONArray(CurrSchedule.getString("AuthData_pwd"));

		// Every per-task array below is sized from this count, so the loop index cnt addresses the
		// same task in all of them.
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
			// The combined test means the first branch also covers plain sync A, so the else-if
			// branch is reached only when neither type matches and never allocates here.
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
		// One task per AuthData entry; devices already connected by an earlier task with the same
		// ip are reused through getConnectedDevice.
		for (int cnt = 0;cnt<scheTaskLength;cnt++){
			org.json.JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
	  		sDevice[cnt] = getConnectedDevice(AuthDataObj, sDevice);
	  		mirror_src_sms_id[cnt] = AuthDataObj.getLong("SrcSMSUid");
	  		mirror_smp_id[cnt] = AuthDataObj.getLong("SMPUid");
				// remoteArg is split on "+"; for the snapshot sync type it must hold at least two
				// fields or idstr[1] throws.
				String[] idstr = AuthDataObj.getString("remoteArg").split("[+]");
				if (CurrSchedule.getString("bu_type").indexOf(ScheduleThread.TYPE_STARTSYNCASNAP)>=0 ){
		                  mirror_snap_bas_id[cnt] = new long[2];
		                  mirror_snap_bat_id[cnt] = new long[2];
		                  mirror_snap_sas_id[cnt] = new long[2];
		                  mirror_belongBATs[cnt] = new ArrayList[2];
	                    mirror_snap_bat_data[cnt] = new byte[2][];
	                    
	                     mirror_snap_bas_id[cnt][0] = Long.parseLong(idstr[0]);     //get bas id 
                         // A remoteArg second field holding "/" names a remote device as
                         // ip/pwd/uid/basId; without "/" it is a plain local BAS id.
                         if (idstr[1].indexOf("/")>=0){
                             int retc = 3;
                             String[] strs = idstr[1].split("[/]");
                             String rdev_ip=strs[0] ;
                             String rdev_pwd=strs[1] ;
                             int rdev_uid=Integer.parseInt(strs[2]) ;
                             mirror_snap_bas_id[cnt][1] = Long.parseLong(strs[3]);
                                 rDevice[cnt] = new Device(rdev_ip, 58632, rdev_uid, rdev_uid, (byte) 8, false, true);
                             rDevice[cnt].getAgent().setIOTimeout(4);
                             // Up to four attempts: the first try plus three retries counted down
                             // by retc, with a 200 ms pause after each failure, so about 800 ms
                             // before giving up.
                             do {				// retry on failure
                                 rDevice[cnt].initObjInterfaceIdentifierCode();
                                 if (rDevice[cnt].objInterfaceIdCode<=0){
                                     try {
                                         Thread.currentThread().sleep(200);
                                     } catch (Exception e) {}
                                 }
                             } while (rDevice[cnt].objInterfaceIdCode<=0 && (retc--)>0);
                             // The slot is cleared before throwing so later code never sees a
                             // half-connected remote device for this task.
                             if (rDevice[cnt].objInterfaceIdCode<=0) {
                                 log.debug("rDevice.objInterfaceIdCode not acceptable!! = "+rDevice[cnt].objInterfaceIdCode);
                                 rDevice[cnt]= null;
                                 throw new EIException(1, "rDevice.objInterfaceIdCode not acceptable!!");
                             }
                         } else {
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
              // Slot 0 is -1 for plain sync A: no source-side BAS id is taken from remoteArg in
              // this mode.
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
                     // Older schedules store only ip/pwd/uid without a BAS id, so a missing or
                     // unparsable fourth field becomes -1 instead of failing the whole schedule.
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
                     mirror_snap_bas_id[cnt][1] = Long.parseLong(idstr[0]);
                 } 
			} 
	        	// Allocated for every task whatever the sync type; SMP_DATA_LEN must be set before
	        	// this runs, as the static default of zero gives an empty buffer.
	        	mirror_smp_data[cnt] = new byte[SMP_DATA_LEN];
		}
	  	makeMirror_EI();   
  }

  public Device getHaveConnectedDevice(String idStr, Device[] devices) throws Exception{
    String ip, pwd;
    int uid;
    // idStr is either ip/pwd/uid for a remote device or a bare uid meaning the local device.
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
    // Reuses a device already in the array when its agent ip matches; null slots are skipped.
    for(int i=0; i<devices.length; i++){
      if(devices[i]!=null && devices[i].getAgent().ip.equals(ip)){
        return devices[i];
      }
    }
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
	    // The retry loop leaves rc unconnected when all attempts fail; only ESVA or DS devices
	    // turn that into an error, any other device is returned with objInterfaceIdCode still zero
	    // or negative.
	    if (rc.objInterfaceIdCode<=0 && (rc.isESVA()||rc.isDS())){
      	log.debug("device.objInterfaceIdCode not acceptable!! = "+rc.objInterfaceIdCode);
	    	throw new EIException(1, "device.objInterfaceIdCode not acceptable!!");
      }
    return rc;
  }
    
  public Device getConnectedDevice(org.json.JSONObject devData, Device[] devices) throws Exception{
    String ip, pwd = "";
    int uid = 0;
    String Outbandip = "" ; 
    String Inbandip = "";
    try{
      Outbandip = devData.getString("Outbandip") ;
	    Inbandip = devData.getString("Inbandip") ;
      uid = devData.getInt("DevID");
      ScheduleThread scheduleThread = this.server.scheduleThread;
      // Assumes the password map has an entry for this uid; a missing entry makes pwd null and the
      // equals call throws, which the catch below only logs.
      pwd = (String) ScheduleThread.schedules_DevicePWD.get(Integer.toHexString(uid).toUpperCase());
      if (pwd.equals("")) {
        pwd = devData.optString("Pwd");
      }
    }catch (Exception e){
      log.debug("My Schedule Task Error:"+SchedulerLib.toScheduleString(devData) ,e);     
    }  	
    // The out-of-band address wins; the in-band one is used only when no out-of-band ip is set.
    if(Outbandip.equals("")){
      ip = Inbandip;
    } else {
      ip = Outbandip;
    }
    for(int i=0; i<devices.length; i++){
      if(devices[i]!=null && devices[i].getAgent().ip.equals(ip)){
        return devices[i];
      }
    }
    
    Device rc = null;
    try{
      rc = new Device(ip, 58632, uid, uid, (byte) 8, false, pwd);
    }catch (Exception e){
      // Records the ip that could not be reached so the caller can report it.
      connectIP = ip;
      throw(e);
    }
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
    // Same rule as in getHaveConnectedDevice: a failed handshake is fatal only for ESVA or DS
    // devices, otherwise the device is handed back as it is.
    if (rc.objInterfaceIdCode <= 0 && ( rc.isESVA()||rc.isDS() )) {
      log.debug("device.objInterfaceIdCode not acceptable!! = "+rc.objInterfaceIdCode);
      throw new EIException(1, "device.objInterfaceIdCode not acceptable!!");
    }                                                                               

    return rc;
  }  
  
  public Device getSetSourceDevice(Device device, Schedule schedule){
    String  idStr = schedule.targetAuth.id;
    int uid;
    // Picks the uid out of ip/pwd/uid or takes the whole string as the uid, then sets it on the
    // given device.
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
  
  public void makeMediaScan(String mediaScanScheduleType, int mediaScanTarget, boolean isMediaScanExecuteOnInit
  												, boolean isMediaScanExecuteConcurr, int mediaScanPriority, Schedule sche) throws Exception
  {
    sDevice = new Device[1];
    sDevice[0] = getHaveConnectedDevice(sche.targetAuth.id, sDevice);
    schedules = new Schedule[1];
    schedules[0] = sche;
    
    int idType = 0;
    int[] argv = null;    
    try {
    	// The scan type picks the idType and argument list sent to the device; an unknown type
    	// keeps idType 0 with argv null.
    	if ( mediaScanScheduleType.equalsIgnoreCase("drive") )
    	{
        idType = 0;
        argv = new int[3];
        sDevice[0].initAllDisks();
        // Drive scans address the disk by physical channel, SCSI id and LUN, read from a fresh
        // disk list.
        Disk disk = sDevice[0].getDriveBySlot(mediaScanTarget);
        argv[0] = disk.getPhysicalChannelNumber();
            			argv[1] = disk.getScsiID();
            			argv[2] = disk.getScsiLun();
        log.debug("in drive type, argv[0]="+argv[0]+", argv[1]="+argv[1]+", argv[2]="+argv[2]);
    	}
    	else if ( mediaScanScheduleType.equalsIgnoreCase("member") )
    	{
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

    	Vector rv = sDevice[0].getScheduledTaskList();
      // The first element of the task list is used as the sequence number for the new schedule.
      int taskSeqNum = (Integer) rv.get(0);
      String temp = "null";
      if ( argv != null )
      	temp = argv.toString();
      
      log.debug("setMediaScanSchedule("+taskSeqNum+",0,"+isMediaScanExecuteOnInit+", "+( ((Long) sDevice[0].getTime().get(0)).longValue() * 1000 + 30000L )+", 0, "+isMediaScanExecuteConcurr+", "+mediaScanPriority+", "+idType+", "+temp);
    	// Start time is the device clock in seconds converted to ms plus 30 s, e.g. 1000 s becomes
    	// 1,030,000 ms.
    	sDevice[0].setMediaScanSchedule(taskSeqNum, 0, isMediaScanExecuteOnInit,
      					((Long) sDevice[0].getTime().get(0)).longValue() * 1000 + 30000L, 0, isMediaScanExecuteConcurr, mediaScanPriority, idType, argv);
      try
      {
        // Event 13 reports success and event 14 failure; the rule name comes from the schedule's
        // first rule, so a schedule without rules fails here.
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
}
