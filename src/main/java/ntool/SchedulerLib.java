/*
 * Builds Schedule objects for command strings such as STARTSYNC, STARTASYNC, STARTASYNCSNAP,
 * CREATEBAT, DELBAT, MEDIASCAN and SASMIGRATE, and submits them in one list to
 * DataServer.IFT_SCHEDULE_ADD. It also converts schedule rules to and from the JSON form fields
 * and the day tables used for display. The setSchedule* and editSchedule* methods read
 * process-wide static state: the rule list, the prune rule, the periodic and keep-sync-point
 * flags, and the stored original schedules. Callers must set that state first and then call one of
 * them, and schedules submitted together share a group id taken from the clock. getScheduleRule
 * and getScheduleRules turn a schedule JSON object into Rule lists, and parseSchedules and
 * parseScheduleRule fold rules into day tables that isDayHaveSchedules and getScheduleDescription
 * read.
 */
package ntool;

import jalterix.Device;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import ndmp.data.AuthData;
import ndmp.data.Rule;
import ndmp.data.Schedule;

import peltarel.data.DataServer;

import wellano.ScheduleThread;
import wellano.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member shown is static, so the class carries its state only in static fields that persist
 * between calls.
 */
public class SchedulerLib {
    public static int IFT_CONNECT_BROKEN_REQUEST = 100;
    public static int IFT_NOTIFY_SCHEDULE_REQUEST = 101;
    public static int IFT_NOTIFY_EVENT_REQUEST = 102;

    /**
     * Submits the sync schedule for one SMP using the static rule list. Afterwards it labels the
     * destination SMS with the source SMS uid, split time, getLdLvId and partition index joined by
     * colons. The label is written even when the rule list is empty and nothing is submitted.
     */
    public static void setScheduleVM(DataServer sproc, SMP smp) throws Exception {
        if (SchedulerLib.getScheduleRuleList().size() > 0) {
            String cmd = "";
            // The command depends on the two static flags: periodic with keep-sync-point gives
            // STARTASYNCSNAP, periodic alone gives STARTASYNC, and otherwise STARTSYNC.
            // Keep-sync-point has no effect when periodic sync is off.
            if (SchedulerLib.isPeriodicSync()) {
                if (SchedulerLib.isKeepSyncPoint()) {
                    cmd = "STARTASYNCSNAP";
                } else {
                    cmd = "STARTASYNC";
                }
            } else {
                cmd = "STARTSYNC";
            }
            AuthData auth = null;
            if (cmd.equalsIgnoreCase("STARTASYNCSNAP")) {
                // For STARTASYNCSNAP the auth password field is srcSMSUid+SMPUid+-1+target, where
                // the target BAS attribute is parsed as hexadecimal and written in decimal. For
                // example, attribute "1f" with uids 7 and 9 gives "7+9+-1+31". A non-hex attribute
                // throws NumberFormatException out of this method before anything is submitted or
                // labelled.
                auth = new AuthData(String.valueOf(smp.device.uid), smp.getSrcSMSUid() + "+" + smp.getSMPUid() + "+" + -1 + "+" + Long.parseLong(smp.getTargetBASForTakeSIAttribute(), 16));
            } else {
                auth = new AuthData(String.valueOf(smp.device.uid), smp.getSrcSMSUid() + "+" + smp.getSMPUid());
            }

            ArrayList newSchs = new ArrayList();

            Schedule sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", cmd, null, null, auth, false);
            // The current time in milliseconds becomes the group id shared by the sync schedule
            // and its DELBAT schedule, which ties the pair together.
            sch.group = new Date().getTime();
            newSchs.add(sch);
            if (cmd.equalsIgnoreCase("STARTASYNCSNAP")) {
                ArrayList pruneList = new ArrayList();
                // The DELBAT schedule carries only the static prune rule and reuses the sync
                // schedule's auth, so it addresses the same source SMS and SMP. If setPruneRule
                // was never called, a null element is placed in its rule list.
                pruneList.add(SchedulerLib.getPruneRule());

                if (pruneList.size() > 0) {
                    Schedule sch1 = new Schedule(pruneList, "", "", "", "DELBAT", null, null, auth, false);
                    sch1.group = sch.group;
                    newSchs.add(sch1);
                }
            }
            // Both schedules go in one call, with the sync schedule first and the DELBAT schedule
            // after it.
            sproc.IFT_SCHEDULE_ADD(newSchs);
        }

        //setPostProcess
        smp.getDestSMS().setLabel(dataServiceCode.preDefinedObjAttribute[0],
                smp.getSrcSMS().getSMSUid() + ":" + smp.getSplitTime() + ":" + smp.getSrcSMS().getLdLvId() + ":" + smp.getSrcSMS().getPartitionIndex());
    }

    /**
     * Passes {-1, -1} so both schedules keep freshly generated uids, and discards the returned
     * uids.
     */
    public static void setScheduleVM(DataServer sproc, SMP smp, String args[], int test) throws Exception {
        long[] uid = new long[2];
        uid[0] = -1;
        uid[1] = -1;
        setScheduleVM(sproc, smp, args, test, uid);
    }

    /**
     * Returns the uids created here: slot 0 for the sync schedule and slot 1 for the DELBAT
     * schedule. A caller uid other than 0 or -1 is reused, and its result slot stays 0. For
     * example, uid {42, -1} sets sch.uid to 42 and returns {0, newPruneUid}. An empty rule list
     * submits nothing and returns {0, 0}. Unlike the two-argument form, this overload sets no
     * destination label.
     */
    public static long[] setScheduleVM(DataServer sproc, SMP smp, String args[], int test, long[] uid) throws Exception {
        long[] retUid = new long[2];
        if (SchedulerLib.getScheduleRuleList().size() <= 0)
            return retUid;

        String cmd = "";
        if (SchedulerLib.isPeriodicSync()) {
            if (SchedulerLib.isKeepSyncPoint()) {
                cmd = "STARTASYNCSNAP";
            } else {
                cmd = "STARTASYNC";
            }
        } else {
            cmd = "STARTSYNC";
        }
        AuthData auth = null;
        // With test 1 the auth is empty and args is never read. Otherwise args is read only for
        // STARTASYNCSNAP, and it must then be non-null.
        if (test != 1) {

            if (cmd.equalsIgnoreCase("STARTASYNCSNAP")) {
                String remoteArg = "";
                // Joins args with '/' and no trailing separator, so {"a","b","c"} becomes "a/b/c"
                // and an empty array gives an empty string.
                for (int i = 0; i < args.length; i++) {
                    if (i == args.length - 1)
                        remoteArg += args[i];
                    else
                        remoteArg += args[i] + "/";
                }

                tool.Tool.printDebugMsg("authData " + String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid()) + "+" + String.valueOf(-1) + "+" + remoteArg);
                auth = new AuthData(String.valueOf(smp.device.uid), String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid()) + "+" + String.valueOf(-1) + "+" + remoteArg);
            } else {
                auth = new AuthData(String.valueOf(smp.device.uid), String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid()));
            }
        } else {
            auth = new AuthData("", "");
        }

        ArrayList newSchs = new ArrayList();

        Schedule sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", cmd, null, null, auth, false);
        // Both 0 and -1 mean that no uid was supplied. In that case the uid the Schedule
        // constructor produced is kept and reported back in the result.
        if (uid[0] != 0 && uid[0] != -1)
            sch.uid = uid[0];
        else
            retUid[0] = sch.uid;

        sch.group = new Date().getTime();
        newSchs.add(sch);
        if (cmd.equalsIgnoreCase("STARTASYNCSNAP")) {
            ArrayList pruneList = new ArrayList();
            pruneList.add(SchedulerLib.getPruneRule());
            if (pruneList.size() > 0) {
                Schedule sch1 = new Schedule(pruneList, "", "", "", "DELBAT", null, null, auth, false);

                if (uid[1] != 0 && uid[1] != -1)
                    sch1.uid = uid[1];
                else
                    retUid[1] = sch1.uid;

                sch1.group = sch.group;
                newSchs.add(sch1);
            }
        }

        // The test value is forwarded unchanged. Here it only decides whether the auth is empty.
        sproc.IFT_SCHEDULE_ADD(newSchs, test);
        return retUid;
    }
    
    /**
     * The first schedule always carries the command STARTSYNC. With periodic sync on, a THENSPLIT
     * schedule with the same rules, auth and group id follows it. Keep-sync-point is not consulted
     * and no prune schedule is built. Like the two-argument setScheduleVM, the destination SMS is
     * labelled afterwards whether or not rules exist.
     */
    public static void setScheduleLocalVM(DataServer sproc, SMP smp) throws Exception {
        if (SchedulerLib.getScheduleRuleList().size() > 0) {
            String cmd = "";
            if (SchedulerLib.isPeriodicSync()) {
                cmd = "STARTSYNC+THENSPLIT";
            } else {
                cmd = "STARTSYNC";
            }
            AuthData auth = null;
            auth = new AuthData(String.valueOf(smp.device.uid), String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid()));

            ArrayList newSchs = new ArrayList();
            Schedule sch = null;
            long id = new Date().getTime();
            // The literal STARTSYNC is passed rather than cmd; cmd only decides whether the
            // THENSPLIT follow-on is added.
            sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", "STARTSYNC", null, null, auth, false);
            sch.group = id;
            newSchs.add(sch);
            if (cmd.equalsIgnoreCase("STARTSYNC+THENSPLIT")) {
                sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", "THENSPLIT", null, null, auth, false);
                sch.group = id; 
                newSchs.add(sch);   
            }

            sproc.IFT_SCHEDULE_ADD(newSchs);
        }
        //setPostProcess
        smp.getDestSMS().setLabel(dataServiceCode.preDefinedObjAttribute[0],
                smp.getSrcSMS().getSMSUid() + ":" + smp.getSplitTime() + ":" + smp.getSrcSMS().getLdLvId() + ":" + smp.getSrcSMS().getPartitionIndex());
    
    }
    
    //one sche, multi volumes
    public static void editScheduleVM(DataServer sproc, int test) throws Exception {

        // Resubmits the stored original schedules. The first takes the current static rule list
        // and each later one gets an empty rule list, so the first schedule alone carries the
        // timing. The Schedule objects are changed in place, because getCorrectSerializedSchedule
        // only casts. setOriginalSchedules must hold a non-null list, since size() is called on
        // it.
        ArrayList newSchs = new ArrayList();
        
        for (int i = 0; i < SchedulerLib.getOriginalSchedules().size(); i++) {

            Schedule sche = SchedulerLib.getCorrectSerializedSchedule(getOriginalSchedules().get(i));
            if (i == 0)
                sche.rules = SchedulerLib.getScheduleRuleList();
            else
                sche.rules = new ArrayList();
            newSchs.add(sche);
        }

        // The prune schedule is appended only when both flags are on and an original prune
        // schedule was stored. Its rules are replaced by a list holding just the current prune
        // rule.
        if (SchedulerLib.isKeepSyncPoint() && SchedulerLib.isPeriodicSync()) {
            Schedule pruneSche =  SchedulerLib.getOriginalPruneSchedules();
            ArrayList pruneList = new ArrayList();
            pruneList.add(SchedulerLib.getPruneRule());

            if (pruneSche != null) {
                pruneSche.rules = pruneList;
                newSchs.add(pruneSche);
            }
        }

        sproc.IFT_SCHEDULE_ADD(newSchs, test);
    }
    
    //	Scheduling VirtualCopy Task of mediascan
    public static void editScheduleMediaScan(DataServer sproc, int test, 
    		Device dev, boolean isMediaScanExecuteOnInit, boolean isMediaScanExecuteConcurr, int mediaScanPriority) throws Exception {
    	// Follows the same first-schedule-gets-the-rules pattern as editScheduleVM. In addition,
    	// the first schedule's targetAuth is replaced with the device id and the media-scan option
    	// string.
    	ArrayList newSchs = new ArrayList();
    	// For an inband agent the id is the bare device uid. Otherwise it is the agent ip, agent
    	// password and device uid joined by '/'. The same expression builds the per-device id in
    	// every method that needs one.
    	String id = dev.getAgent().inband?String.valueOf(dev.uid):dev.getAgent().ip + "/" + dev.getAgent().getPassword() + "/" + dev.uid;

    	// The password field packs the options as init_concurrent_priority; for example, true,
    	// false and 3 give "true_false_3".
    	AuthData trgAuth = new AuthData(id, String.valueOf(isMediaScanExecuteOnInit)+"_"+String.valueOf(isMediaScanExecuteConcurr)+"_"+mediaScanPriority);
    	for (int i = 0; i < SchedulerLib.getOriginalSchedules().size(); i++) {

            Schedule sche = SchedulerLib.getCorrectSerializedSchedule(getOriginalSchedules().get(i));
            if (i == 0){
                sche.rules = SchedulerLib.getScheduleRuleList();
                sche.targetAuth = trgAuth;
            }else
            	sche.rules = new ArrayList();
            newSchs.add(sche);
        }
    	sproc.IFT_SCHEDULE_ADD(newSchs, test);
    }
    
    //	Activate TakeSI
    public static void editScheduleTakeSI(DataServer sproc, int test) throws Exception {

        // Works like editScheduleVM, but the stored prune schedule is appended without checking
        // the flags. setOriginalPruneSchedules must hold a non-null schedule, because its rules
        // field is assigned directly.
        ArrayList newSchs = new ArrayList();
        
        for (int i = 0; i < SchedulerLib.getOriginalSchedules().size(); i++) {

            Schedule sche = SchedulerLib.getCorrectSerializedSchedule(getOriginalSchedules().get(i));
            if (i == 0)
                sche.rules = SchedulerLib.getScheduleRuleList();
            else
                sche.rules = new ArrayList();
            newSchs.add(sche);
        }

        Schedule pruneSche =  SchedulerLib.getOriginalPruneSchedules();
        ArrayList pruneList = new ArrayList();
        pruneList.add(SchedulerLib.getPruneRule());
        pruneSche.rules = pruneList;
        newSchs.add(pruneSche);
        sproc.IFT_SCHEDULE_ADD(newSchs, test);
    }
    /**
     * Passes {-1, -1} so all schedules keep generated uids, and ignores the returned uids.
     */
    public static void setScheduleTakeSI(DataServer sproc, ArrayList BASs, int test) throws Exception {
    	long[] uid = new long[2];
    	uid[0] = -1;
    	uid[1] = -1;
    	setScheduleTakeSI(sproc, BASs, test, uid);
    }
    
    //	Scheduling TakeSI task with its prune schedule
    public static long[] setScheduleTakeSI(DataServer sproc, ArrayList BASs, int test, long[] uid) throws Exception {
    	// All schedules built here share this clock-based group id, including one CREATEBATS
    	// schedule per extra BAS.
    	long groupId = new Date().getTime();  
    	long[] retUid = new long[2];
    	// BASs must hold at least one BAS, since get(0) is read. The first BAS's device id and BAS
    	// uid form the auth used by both the CREATEBAT schedule, which carries the rules, and the
    	// DELBAT prune schedule.
    	BAS bas = (BAS) BASs.get(0);
    	String id = bas.device.getAgent().inband?String.valueOf(bas.device.uid):bas.device.getAgent().ip + "/" + bas.device.getAgent().getPassword() + "/" + bas.device.uid;
    	AuthData auth = new AuthData(id, String.valueOf(((BAS) BASs.get(0)).getBASUid()));
        ArrayList newSchs = new ArrayList();
        Schedule sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", "CREATEBAT", null, null, auth, false);
        // The uid rule matches setScheduleVM: a caller uid other than 0 or -1 is reused with
        // result slot 0; otherwise the new uid is reported back.
        if (uid[0] != 0 && uid[0] != -1)
            sch.uid = uid[0];
        else
            retUid[0] = sch.uid;
        
        sch.group = groupId;
        newSchs.add(sch);
        // Each BAS after the first gets a CREATEBATS schedule with an empty rule list and its own
        // device id and BAS uid. Its uid is neither set from nor reported to the caller.
        for(int i=1; i<BASs.size(); i++){
        	BAS iBas = (BAS) BASs.get(i);
        	String iId = iBas.device.getAgent().inband?String.valueOf(iBas.device.uid):iBas.device.getAgent().ip + "/" + iBas.device.getAgent().getPassword() + "/" + iBas.device.uid;
        	AuthData authData = new AuthData(iId, String.valueOf(((BAS) BASs.get(i)).getBASUid()));
    		Schedule csch = new Schedule(new ArrayList(), "", "", "", "CREATEBATS", null, null, authData, false);
            csch.group = groupId;
            newSchs.add(csch);
        }
        
        ArrayList pruneList = new ArrayList();
    	pruneList.add(SchedulerLib.getPruneRule());
        if (pruneList.size() > 0) {
            // The DELBAT schedule reuses the first BAS's auth, not the auth of the last BAS in the
            // loop.
            Schedule psch = new Schedule(pruneList, "", "", "", "DELBAT", null, null, auth, false);
            if (uid[1] != 0 && uid[1] != -1)
                psch.uid = uid[1];
            else
                retUid[1] = psch.uid;
            
            psch.group = groupId;
            newSchs.add(psch);
        }

        sproc.IFT_SCHEDULE_ADD(newSchs, test);
        return retUid;
    }
    
    //	Scheduling VirtualCopy Task of mediascan
    public static long[] setScheduleMediaScan(DataServer sproc, int test, long[] uid, Device dev,
    		String mediaScanScheduleType, int mediaScanTarget, boolean isMediaScanExecuteOnInit, boolean isMediaScanExecuteConcurr, int mediaScanPriority, Date startTime) throws Exception {
    	long groupId = new Date().getTime();  
    	long[] retUid = new long[2];
    	String id = dev.getAgent().inband?String.valueOf(dev.uid):dev.getAgent().ip + "/" + dev.getAgent().getPassword() + "/" + dev.uid;

        // The source auth holds the scan type and the target number as a string. The target auth
        // holds the device id and the init_concurrent_priority option string.
        AuthData srcAuth = new AuthData(mediaScanScheduleType, String.valueOf(mediaScanTarget));
    	AuthData trgAuth = new AuthData(id, String.valueOf(isMediaScanExecuteOnInit)+"_"+String.valueOf(isMediaScanExecuteConcurr)+"_"+mediaScanPriority);
        ArrayList newSchs = new ArrayList();
        Schedule sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", "MEDIASCAN", null, srcAuth, trgAuth, false);
        // Only one MEDIASCAN schedule is built, so only slot 0 of the result can be filled and
        // slot 1 always stays 0.
        if (uid[0] != 0 && uid[0] != -1)
            sch.uid = uid[0];
        else
            retUid[0] = sch.uid;
            
        sch.group = groupId;
        newSchs.add(sch);

        sproc.IFT_SCHEDULE_ADD(newSchs, test);
        return retUid;
    }
    
    //	*	SASMigrate Task
    public static long[] setScheduleMigrate(DataServer sproc, SAS sas, int test) throws Exception {
    	long[] retUid = new long[2];
    	// The id follows the same inband or ip/password/uid rule as the other methods, and the SAS
    	// uid forms the password field.
    	String id = sas.device.getAgent().inband?String.valueOf(sas.device.uid):sas.device.getAgent().ip + "/" + sas.device.getAgent().getPassword() + "/" + sas.device.uid;
    	AuthData auth = new AuthData(id, String.valueOf(sas.getSASUid()));
    	
    	//debug
    	ArrayList rules = SchedulerLib.getScheduleRuleList();
    	System.err.println(rules+", code "+rules.hashCode());
    	
    	ArrayList newSchs = new ArrayList();
    	// The SASMIGRATE schedule carries the static rule list. Its new uid is always reported in
    	// slot 0, because no caller uid is accepted.
    	Schedule sch = new Schedule(rules, "", "", "", "SASMIGRATE", null, null, auth, false);
        retUid[0] = sch.uid;
        newSchs.add(sch);
        // The same list is submitted twice: first with test 1, then with the caller's test value.
        sproc.IFT_SCHEDULE_ADD(newSchs, 1);
        sproc.IFT_SCHEDULE_ADD(newSchs, test);
        return retUid;
    }
    //one sche, multi volumes
    public static void editScheduleMigrate(DataServer sproc, SAS sas, int test) throws Exception {         
    	// Only the first stored schedule is resubmitted, with the current rule list. Any later
    	// originals are left out of the submitted list rather than given empty rules.
    	ArrayList newSchs = new ArrayList();
        for (int i = 0; i < SchedulerLib.getOriginalSchedules().size(); i++) {
            Schedule sche = SchedulerLib.getCorrectSerializedSchedule(getOriginalSchedules().get(i));
            if (i == 0){
                sche.rules = SchedulerLib.getScheduleRuleList();
                newSchs.add(sche);
            }
        }
        
        sproc.IFT_SCHEDULE_ADD(newSchs, test);
    }
    
    //multi sche, one per SMP
    public static void setScheduleVM(DataServer sproc, ArrayList SMPs, String args[][], int test) throws Exception {
    	// Passes {-1, -1} and drops the returned uids.
    	long[] uid = new long[2];
    	uid[0] = -1;
    	uid[1] = -1;
    	setScheduleVM(sproc, SMPs, args, test, uid);
    }

    //multi sche, one per SMP; schedules after the first get an "S" suffix
    public static long[] setScheduleVM(DataServer sproc, ArrayList SMPs, String args[][], int test, long[] uid) throws Exception {
    	// One group id from the clock is shared by every per-SMP schedule and the optional DELBAT
    	// schedule.
    	long groupId = new Date().getTime();  
        long[] retUid = new long[2];
        if (SchedulerLib.getScheduleRuleList().size() > 0) {	
        	ArrayList newSchs = new ArrayList();
        	String cmd="";
        	for (int k=0;k<SMPs.size();k++){
        		SMP smp = (SMP) SMPs.get(k);
        		// The base command is chosen only for the first SMP. At k == 1 an 'S' is appended
        		// and kept, so every later SMP uses the suffixed command; for example, three SMPs
        		// with periodic sync give STARTASYNC, STARTASYNCS and STARTASYNCS.
        		// isDayHaveSchedules treats a grouped schedule whose type ends in 'S' as a
        		// follow-on.
        		if(k==0){
        			if (SchedulerLib.isPeriodicSync()) {
                        if (SchedulerLib.isKeepSyncPoint()) {
                            cmd = "STARTASYNCSNAP";
                        } else {
                            cmd = "STARTASYNC";
                        }
                    } else {
                        cmd = "STARTSYNC";
                    }
        		} else if( k==1 ){
        				cmd += "S";
        		}
                AuthData auth = null;
                
                // When test is not 1, args needs one row per SMP, indexed by k. Each row is joined
                // with '/' in the same way as in the single-SMP form.
                if (test != 1) {
                	String remoteArg = "";
                    for (int i = 0; i < args[k].length; i++) {
                        if (i == args[k].length - 1)
                            remoteArg += args[k][i];
                        else
                            remoteArg += args[k][i] + "/";
                    }
                    
                    String id = smp.device.getAgent().inband?String.valueOf(smp.device.uid):smp.device.getAgent().ip + "/" + smp.device.getAgent().getPassword() + "/" + smp.device.uid;
                    
                    if (cmd.indexOf("STARTASYNCSNAP")!=-1) {
                    	tool.Tool.printDebugMsg("authData idx  "+ ""+k+" "+String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid()) + "+" + String.valueOf(-1) + "+" + remoteArg);
                        auth = new AuthData( id,  String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid()) + "+" + String.valueOf(-1) + "+" + remoteArg);
                    } else {
                        // For the non-snapshot commands the joined row is appended after a '+'
                        // whenever args has at least one row. For example, uids 7 and 9 with row
                        // {"a","b"} give "7+9+a/b".
                        auth = new AuthData( id,  String.valueOf(smp.getSrcSMSUid()) + "+" + String.valueOf(smp.getSMPUid())
                        		+ (args.length>0?("+" + remoteArg):""));
                    }
                } else {
                    auth = new AuthData("", "");
                }

                Schedule sch = new Schedule(SchedulerLib.getScheduleRuleList(), "", "", "", cmd, null, null, auth, false);
                // Only the first SMP's schedule can take the caller's uid or report its new one.
                // Later schedules keep generated uids that are not returned.
                if (k==0){
                	if (uid[0] != 0 && uid[0] != -1)
                        sch.uid = uid[0];
                    else
                        retUid[0] = sch.uid;
                }
                    
                sch.group = groupId;
                newSchs.add(sch);
        	}

            // The prune schedule reuses the targetAuth and group of the first SMP's schedule,
            // which requires SMPs to be non-empty, since get(0) is read. The check uses indexOf,
            // so it still matches after the 'S' suffix turned cmd into STARTASYNCSNAPS.
            Schedule sch = SchedulerLib.getCorrectSerializedSchedule(newSchs.get(0));
            AuthData auth = sch.targetAuth;
            if (cmd.indexOf("STARTASYNCSNAP")!=-1) {
                ArrayList pruneList = new ArrayList();
                pruneList.add(SchedulerLib.getPruneRule());
                if (pruneList.size() > 0) {
                    Schedule sch1 = new Schedule(pruneList, "", "", "", "DELBAT", null, null, auth, false);
                    if (uid[1] != 0 && uid[1] != -1)
                        sch1.uid = uid[1];
                    else
                        retUid[1] = sch1.uid;
                    
                    sch1.group = sch.group;
                    newSchs.add(sch1);
                }
            }

            // As in setScheduleMigrate, the list is submitted first with test 1 and then with the
            // caller's test value.
            sproc.IFT_SCHEDULE_ADD(newSchs, 1);
            sproc.IFT_SCHEDULE_ADD(newSchs, test);
            return retUid;
        }
        
        return retUid;
    }

    /**
     * Folds the rules of schs[0] into seven arrays in a fixed order: daily, week, month,
     * minInterval, backupWindow, startStopDate, fortnight. Slot 0 of daily, week, month and
     * fortnight is a mode flag. Week and fortnight slots 1..7 follow Calendar.DAY_OF_WEEK, with 1
     * meaning Sunday, and month slots 1..31 are days of the month. Each day slot is 1 for
     * scheduled and 0 for not.
     */
    public static ArrayList parseSchedules(Schedule schs[]) {
        // parse a schedule rule to day, week, month, timeinterval, backupwindow
        ArrayList ret = new ArrayList();
        Schedule sch = schs[0];

        int daily[] = new int[1];
        int week[] = new int[8];
        int fortnight[] = new int[8];
        int month[] = new int[32];
        long minInterval[] = new long[2];
        long backupWindow[] = new long[1];
        long startStopDate[] = new long[2];
        int defaultValue = 0;

        // The value -1 marks a day that no rule set, so the pass after the loop can tell untouched
        // days from days a filter cleared to 0.
        daily[0] = -1;
        for (int i = 1; i < week.length; i++)
            week[i] = -1;
        for (int i = 1; i < fortnight.length; i++)
            fortnight[i] = -1;
        for (int i = 1; i < month.length; i++)
            month[i] = -1;
        
        boolean repeatily = false;
        boolean once = true;
        // Type 0 is a one-shot rule at on_time, type 5 is a filter like those getScheduleRules
        // emits, and type 2 marks a repeating schedule. Type 3 rules, which include the count
        // prune rules and the priority rules, are skipped and never reach the tables.
        for (Iterator i = sch.rules.iterator(); i.hasNext();) {
            Rule rule = (Rule) i.next();
            if (rule.type == 0) {
                daily[0] = 1;
                month[0] = 0;
                week[0] = 0;
                fortnight[0] = 0;
                startStopDate[0] = rule.on_time;
                startStopDate[1] = startStopDate[0];

                minInterval[0] = rule.on_time;
                minInterval[1] = 0;
                once = true;
            } else if (rule.type != 3) {
                // Any filter makes the schedule count as not once, so the end of minInterval
                // becomes the stop instant after the loop. Filters also leave the start and stop
                // instants from the main rule untouched.
                boolean filter = rule.type == 5;
                if(filter){
                    once = false;
                }
                if(rule.type == 2){
                    repeatily = true;
                }
                
                if(!filter){
                    startStopDate[0] = rule.interval_from_time;
                    startStopDate[1] = rule.interval_to_time;
                }
                
                switch (rule.period) {
                // Period 0, normal rule: every_time is the repeat interval and is stored in
                // backupWindow. Period 0, filter with every_time -1 (the time-of-day filter
                // getScheduleRules emits): defaultValue becomes 1, so every day is on unless a
                // later exclusion filter clears it.
                case 0:
                    if (filter) {
                        daily[0] = 1;
                        if (rule.every_time != -1) {
                            startStopDate[0] = rule.interval_from_time;
                            startStopDate[1] = rule.interval_to_time;
                        } else {
                            minInterval[0] = rule.interval_from_time;
                            minInterval[1] = rule.interval_to_time;

                            defaultValue = 1;
                        }
                    } else {
                        backupWindow[0] = rule.every_time;
                        minInterval[0] = startStopDate[0];
                        minInterval[1] = startStopDate[1];
                        daily[0] = 1;
                        month[0] = 0;
                        week[0] = 0;
                        fortnight[0] = 0;
                    }
                    break;
                // Period 2, filter: clears month day every_time and switches to month mode. Period
                // 2, normal rule (the isDaily rule of getScheduleRules): switches to daily mode.
                case 2:
                    if (filter) {
                        month[rule.every_time] = filter ? 0 : 1;
                        daily[0] = 0;
                        month[0] = 1;
                    } else {
                        daily[0] = 1;
                        month[0] = 0;
                    }
                    week[0] = 0;
                    fortnight[0] = 0;
                    break;
                // Period 3: inc 1 selects the weekly table and any other inc selects the fortnight
                // table. every_time is the DAY_OF_WEEK slot, set to 1 by a normal rule and to 0 by
                // a filter. For example, an interval schedule excluding Sunday yields a filter
                // with every_time 1, so week[1] becomes 0 and, with defaultValue 1, week[2..7]
                // become 1.
                case 3:
                    if (rule.inc == 1) {
                        week[rule.every_time] = filter ? 0 : 1;
                        week[0] = 1;
                    } else {
                        fortnight[rule.every_time] = filter ? 0 : 1;
                        fortnight[0] = 1;
                    }
                    daily[0] = 0;
                    month[0] = 0;
                    break;
                // Period 4 takes the day of month from on_time in the default time zone.
                // getScheduleRules stores every_time 1 for every one of these rules, so the day
                // exists only in on_time.
                case 4:
                    Calendar tmpcal = Calendar.getInstance();
                    tmpcal.setTime(new Date(rule.on_time));
                    month[tmpcal.get(Calendar.DATE)] = filter ? 0 : 1;
                    month[0] = 1;
                    week[0] = 0;
                    fortnight[0] = 0;
                    daily[0] = 0;
                    break;
                }
            }
        }

        // Days still at -1 take defaultValue, which is 0 unless a period-0 filter with every_time
        // -1 was seen.
        for (int i = 1; i < week.length; i++)
            if (week[i] == -1)
                week[i] = defaultValue;
        for (int i = 1; i < fortnight.length; i++)
            if (fortnight[i] == -1)
                fortnight[i] = defaultValue;
        for (int i = 1; i < month.length; i++)
            if (month[i] == -1)
                month[i] = defaultValue;

        // minInterval is rebuilt from startStopDate after the loop. The start is the start
        // instant; the end is 0 for a once schedule or the stop instant when a filter was seen.
        minInterval[0] = startStopDate[0];
        if(once){
            minInterval[1] = 0;
        }else{
            minInterval[1] = startStopDate[1];
        }
        
        // A repeating rule clears the stop instant to 0, which isDayHaveSchedules and
        // getScheduleDescription read as open-ended.
        if(repeatily){
            startStopDate[1] = 0;
        }
        
        ret.add(0, daily);
        ret.add(1, week);
        ret.add(2, month);
        ret.add(3, minInterval);
        ret.add(4, backupWindow);
        ret.add(5, startStopDate);
        ret.add(6, fortnight);
        //startStopDate[0] start day
        //startStopDate[1] stop day
        //minInterval[0] start time
        //minInterval[1] stop time
        //backupWindow[0] periodically time interval
        return ret;
    }
    
    /**
     * Same mapping as parseSchedules, but the rules are built from the schedule JSON through
     * getScheduleRule. That call returns null on a missing field, which is then read as no rules.
     */
    public static ArrayList parseScheduleRule(JSONObject scheduleObj) {
        // parse a schedule rule to day, week, month, timeinterval, backupwindow
        ArrayList ret = new ArrayList();
        int daily[] = new int[1];
        int week[] = new int[8];
        int fortnight[] = new int[8];
        int month[] = new int[32];
        long minInterval[] = new long[2];
        long backupWindow[] = new long[1];
        long startStopDate[] = new long[2];
        int defaultValue = 0;

        daily[0] = -1;
        for (int i = 1; i < week.length; i++)
            week[i] = -1;
        for (int i = 1; i < fortnight.length; i++)
            fortnight[i] = -1;
        for (int i = 1; i < month.length; i++)
            month[i] = -1;
        
        boolean repeatily = false;
        boolean once = true;
        // The rules are rebuilt from JSON on each call. For every type except vvcopy this goes
        // through getScheduleRules, which also resets or sets getScheduleRulesErrorString.
        ArrayList newRules = SchedulerLib.getScheduleRule(scheduleObj);
        if (newRules == null)
            newRules = new ArrayList();
        for (Iterator i = newRules.iterator(); i.hasNext();) {
            Rule rule = (Rule) i.next();
            if (rule.type == 0) {
                daily[0] = 1;
                month[0] = 0;
                week[0] = 0;
                fortnight[0] = 0;
                startStopDate[0] = rule.on_time;
                startStopDate[1] = startStopDate[0];

                minInterval[0] = rule.on_time;
                minInterval[1] = 0;
                once = true;
            } else if (rule.type != 3) {
                boolean filter = rule.type == 5;
                if(filter){
                    once = false;
                }
                if(rule.type == 2){
                    repeatily = true;
                }
                
                if(!filter){
                    startStopDate[0] = rule.interval_from_time;
                    startStopDate[1] = rule.interval_to_time;
                }
                
                switch (rule.period) {
                case 0:
                    if (filter) {
                        daily[0] = 1;
                        if (rule.every_time != -1) {
                            startStopDate[0] = rule.interval_from_time;
                            startStopDate[1] = rule.interval_to_time;
                        } else {
                            minInterval[0] = rule.interval_from_time;
                            minInterval[1] = rule.interval_to_time;

                            defaultValue = 1;
                        }
                    } else {
                        backupWindow[0] = rule.every_time;
                        minInterval[0] = startStopDate[0];
                        minInterval[1] = startStopDate[1];
                        daily[0] = 1;
                        month[0] = 0;
                        week[0] = 0;
                        fortnight[0] = 0;
                    }
                    break;
                case 2:
                    if (filter) {
                        month[rule.every_time] = filter ? 0 : 1;
                        daily[0] = 0;
                        month[0] = 1;
                    } else {
                        daily[0] = 1;
                        month[0] = 0;
                    }
                    week[0] = 0;
                    fortnight[0] = 0;
                    break;
                case 3:
                    if (rule.inc == 1) {
                        week[rule.every_time] = filter ? 0 : 1;
                        week[0] = 1;
                    } else {
                        fortnight[rule.every_time] = filter ? 0 : 1;
                        fortnight[0] = 1;
                    }
                    daily[0] = 0;
                    month[0] = 0;
                    break;
                case 4:
                    Calendar tmpcal = Calendar.getInstance();
                    tmpcal.setTime(new Date(rule.on_time));
                    month[tmpcal.get(Calendar.DATE)] = filter ? 0 : 1;
                    month[0] = 1;
                    week[0] = 0;
                    fortnight[0] = 0;
                    daily[0] = 0;
                    break;
                }
            }
        }

        for (int i = 1; i < week.length; i++)
            if (week[i] == -1)
                week[i] = defaultValue;
        for (int i = 1; i < fortnight.length; i++)
            if (fortnight[i] == -1)
                fortnight[i] = defaultValue;
        for (int i = 1; i < month.length; i++)
            if (month[i] == -1)
                month[i] = defaultValue;

        minInterval[0] = startStopDate[0];
        if(once){
            minInterval[1] = 0;
        }else{
            minInterval[1] = startStopDate[1];
        }
        
        if(repeatily){
            startStopDate[1] = 0;
        }
        
        // The layout of the returned list matches parseSchedules, so callers read both by the same
        // indices.
        ret.add(0, daily);
        ret.add(1, week);
        ret.add(2, month);
        ret.add(3, minInterval);
        ret.add(4, backupWindow);
        ret.add(5, startStopDate);
        ret.add(6, fortnight);
        //startStopDate[0] start day
        //startStopDate[1] stop day
        //minInterval[0] start time
        //minInterval[1] stop time
        //backupWindow[0] periodically time interval
        return ret;
    }
    
    public static boolean isDayHaveSchedules(Schedule sch, Calendar cal){
        // Grouped follow-on schedules (DELBAT, THENSYNC, THENSPLIT, or a type ending in 'S' as
        // built for later SMPs) return false, so a group is reported only through its lead
        // schedule. A group of -1 bypasses this check. For grouped schedules bu_type must be
        // non-empty, since its last character is read.
        if(sch.group!=-1 && ( sch.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_DELBAT) || sch.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_THENSYNC) || sch.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_THENSPLIT) ||  sch.bu_type.charAt(sch.bu_type.length() - 1) == 'S'))
            return false;
        
        // Status 0 and status 4 both count as scheduled on no day.
        if(sch.status != 0 && sch.status != 4){
        boolean ret = false;
        Schedule [] sches = new Schedule[1];
        sches[0] = sch;

        ArrayList scheduleParm = parseSchedules(sches);
        int [] daily = (int[])scheduleParm.get(0);
        int [] week = (int[])scheduleParm.get(1);
        int [] month = (int[])scheduleParm.get(2);
        long [] minInterval = (long[])scheduleParm.get(3);
        long [] backupWindow = (long[])scheduleParm.get(4);
        long [] startStopDate = (long[])scheduleParm.get(5); 
         
        // The day window runs from 00:00:00.000 to 23:59:59.999 in the default time zone on cal's
        // date.
        Calendar from = Calendar.getInstance();
        from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = Calendar.getInstance();
        to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
        to.set(Calendar.MILLISECOND, 999);
        
        // The window overlaps the schedule when it ends on or after the start instant and starts
        // on or before the stop instant; a stop of 0 means the schedule has no end.
        if(to.getTimeInMillis() >= startStopDate[0] && (startStopDate[1] == 0 || from.getTimeInMillis() <= startStopDate[1])){
            if(daily[0] == 1){
                return true;
            }else{
                // Week, fortnight and month tables are tested here; a fortnight day is matched by
                // its weekday.
                int [] fortnight = (int[])scheduleParm.get(6);
                // The modes are checked in the order week, month, fortnight, and only the first
                // flag that is 1 is tested. The week table is indexed by DAY_OF_WEEK and the month
                // table by DATE.
                if (week[0] == 1) {
                    if (week[cal.get(Calendar.DAY_OF_WEEK)] == 1) {
                        ret |= true;
                    }
                } else if (month[0] == 1) {
                    if(month[cal.get(Calendar.DATE)] == 1){
                        ret |= true;
                    }
                } else if (fortnight[0] == 1) {
                    if (fortnight[cal.get(Calendar.DAY_OF_WEEK)] == 1) {
                        ret |= true;
                    }
                }
                return ret;
            }
        }else{
            return false;
        }
        }
        return false;
    }
    
    public static String getScheduleDescription(Schedule sch) {
        // get string of schedule for showing in GUI
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH:mm", Locale.ENGLISH);

        StringBuffer ret = new StringBuffer();
        Schedule [] sches = new Schedule[1];
        sches[0] = sch;
        ArrayList scheduleParm = parseSchedules(sches);
        int [] daily = (int[])scheduleParm.get(0);
        int [] week = (int[])scheduleParm.get(1);
        int [] month = (int[])scheduleParm.get(2);
        long [] minInterval = (long[])scheduleParm.get(3);
        long [] backupWindow = (long[])scheduleParm.get(4);
        long [] startStopDate = (long[])scheduleParm.get(5);
        
        ret.append("Scheduling ");
        
        // The first rule's type decides the wording, so the rule list must be non-empty.
        Rule rule = (Rule)sch.rules.get(0);
        
        // Type 0 prints the one-shot start. Types 1 and 2 print "repeatedly" when the stop instant
        // is 0 (always the case for type 2 after parseSchedules) or a from/to range otherwise.
        if(rule.type == 0){
            ret.append("once, start on " + sdf.format(new Date(startStopDate[0])) + ", ");
        }else if(rule.type == 1 || rule.type == 2){
            if(startStopDate[1] == 0){
                ret.append("repeatedly, start on " + sdf.format(new Date(startStopDate[0])) + ", ");
            }else{
                ret.append("from " + sdf.format(new Date(startStopDate[0])));
                ret.append(" to " + sdf.format(new Date(startStopDate[1])) + ", ");
            }
        }
      
        if(rule.type == 1 || rule.type == 2){
            // Period 0 is an interval schedule. A backupWindow of 60 or more prints as whole hours
            // by integer division, so 90 shows as 1; values under 60 print as minutes.
            if(rule.period == 0){
                String backWin;
                if(backupWindow[0] >= 60){
                    backWin = (backupWindow[0] / 60) + " hours ";
                }else{
                    backWin = backupWindow[0] + " mins ";
                }
                ret.append(" every " + backWin);
            }else if(daily[0] == 1 && startStopDate[1] != 0){
                ret.append( "from "+ sdf.format(new Date(startStopDate[0])) + " to " + sdf.format(new Date(startStopDate[1])));
            }else if(week[0] == 1){
                ret.append("weekly on ");
                // Slots 1 to 7 map to Sunday through Saturday, matching Calendar.DAY_OF_WEEK.
                for(int i = 1; i < week.length; i++){
                    if(week[i] == 1){
                        switch(i){
                        case 1:
                            ret.append("Sunday, ");
                            break;
                        case 2:
                            ret.append("Monday, ");
                            break;
                        case 3:
                            ret.append("Tuesday, ");
                            break;
                        case 4:
                            ret.append("Wednesday, ");
                            break;
                        case 5:
                            ret.append("Thursday, ");
                            break;
                        case 6:
                            ret.append("Friday, ");
                            break;
                        case 7:
                            ret.append("Saturday, ");
                            break;
                        }
                    }
                }
            }else if(month[0] == 1){
                ret.append("monthly on ");
                for(int i = 1; i < month.length; i++){
                    if(month[i] == 1){
                        ret.append(String.valueOf(i) + ", ");
                    }
                }
            }
        }
        
        // Removes the last two characters. After a date or list entry this is the ", " separator.
        // In the interval case it is the "s " of "hours " or "mins ", so 120 ends as "every 2
        // hour".
        ret.delete(ret.length() - 2, ret.length());
        return ret.toString();
    }
    
    /**
     * A process-wide flag read by every method that chooses a sync command; it stays set between
     * calls until it is set again.
     */
    static boolean enablePeriodicSync = false;
    public static void setPeriodicSync(boolean enable) {
        enablePeriodicSync = enable;
    }

    public static boolean isPeriodicSync() {
        return enablePeriodicSync;
    }

    /**
     * Adds a snapshot prune step to periodic sync only; it is ignored when enablePeriodicSync is
     * false.
     */
    static boolean eanbleKeepSyncPoint = false;
    public static void setKeepSyncPoint(boolean enable) {
        eanbleKeepSyncPoint = enable;
    }

    public static boolean isKeepSyncPoint() {
        return eanbleKeepSyncPoint;
    }

    /**
     * Holds the schedules that the editSchedule* methods resubmit. Each element is cast to
     * Schedule and modified in place. The field is null until set.
     */
    static ArrayList originalSchedules = null;
    public static void setOriginalSchedules(ArrayList schedules) {
        originalSchedules = schedules;
    }

    public static ArrayList getOriginalSchedules() {
        return originalSchedules;
    }

    /**
     * Holds the prune schedule that editScheduleVM and editScheduleTakeSI append. It is null until
     * set, and editScheduleTakeSI needs it non-null.
     */
    static Schedule originalPruneSchedule = null;
    public static void setOriginalPruneSchedules(Schedule schedule) {
        originalPruneSchedule = schedule;
    }
    public static Schedule getOriginalPruneSchedules() {
        return originalPruneSchedule;
    }
    /**
     * Holds the rule list for the next submission. It starts empty, and an empty list makes the
     * setScheduleVM variants submit nothing and return zeros.
     */
    static ArrayList scheduleRuleList = new ArrayList();
    public static void setScheduleRuleList(ArrayList rules) {
        scheduleRuleList = rules;
    }

    public static ArrayList getScheduleRuleList() {
        return scheduleRuleList;
    }

    /**
     * Holds the prune rule placed in every DELBAT schedule built from static state. It stays null
     * until setPruneRule is called.
     */
    static Rule pruneRule = null;
    public static void setPruneRule(Rule rule) {
        pruneRule = rule;
    }
    
    public static Rule getPruneRule() {
        return pruneRule;
    }
    
    /**
     * Only casts, so the result is the same instance and edits to it change the stored original. A
     * null argument returns null, and any object that is not a Schedule throws ClassCastException.
     */
    public static Schedule getCorrectSerializedSchedule(Object scheObj) {
        Schedule sche = null;
        sche = (Schedule) scheObj;
        return sche;
    }
    
    public static Rule getPruneRule(String scheduleName, int pruneRuleType, int pruneRuleAmount, int pruneRuleUnit){
    	// Type 4 is an age rule. The amount is scaled by its unit to minutes (unit 1 hours, 2
    	// days, 3 weeks, any other unit already minutes) and then to seconds. For example, amount
    	// 2 with unit 2 gives 2*60*24 = 2880 minutes and 172800 seconds. The arithmetic is in int,
    	// which holds the result only up to about 3550 weeks. Any other type, such as count 3,
    	// keeps the amount unchanged.
    	if (pruneRuleType == 4){
    		//Age: convert the amount to minutes, then to seconds
    		if(pruneRuleUnit == 1)
    			pruneRuleAmount = pruneRuleAmount*60;
    		else if(pruneRuleUnit == 2)
				pruneRuleAmount = pruneRuleAmount*60*24;
    		else if(pruneRuleUnit == 3)
				pruneRuleAmount = pruneRuleAmount*60*24*7;
    		pruneRuleAmount = pruneRuleAmount*60;
    	}
    	Rule pruneRule = new Rule(scheduleName, pruneRuleType, 0,pruneRuleAmount, 0, 0, 0);
		return pruneRule;
    }
    
    public static String toScheduleString(JSONObject obj){
    	String result = "";
    	try{
	       	// A missing bu_type, uid or AuthData_pwd falls to the catch and returns the empty
	       	// string.
	       	String bu_type = obj.getString("bu_type");
	       	Long uid = obj.getLong("uid");
	       	String targetAuthData = obj.getString("AuthData_pwd");
	        // Matching is by substring and runs in this order, so the first hit decides the label:
	        // CREATEBAT, SASMIGRATE, SASTIERMIGRATE, STARTSYNCA or STARTSYNCASNAP, VOLCOPY,
	        // CREATECLOUDBAT. A type matching none of them also returns the empty string.
	        if(bu_type.indexOf(ScheduleThread.TYPE_CREATEBAT)>=0){
	        	return "Schedule Snapshot Task:"+bu_type+" Target Data List:"+targetAuthData+" uid:"+uid;
	        }else if(bu_type.indexOf(ScheduleThread.TYPE_SASMIGRATE)>=0){
	        	return "Schedule Data Migrate of SAS Task: bu_type:"+bu_type+" Target Data List:"+targetAuthData+" uid:"+uid;
	        }else if(bu_type.indexOf(ScheduleThread.TYPE_SASTIERMIGRATE)>=0){
	        	return "Schedule Data Tiered Migrate of SAS Task: bu_type:"+bu_type+" Target Data List:"+targetAuthData+" uid:"+uid;
	        }else if(bu_type.indexOf(ScheduleThread.TYPE_STARTSYNCA)>=0
	        || bu_type.indexOf(ScheduleThread.TYPE_STARTSYNCASNAP)>=0){
	        	return "Schedule Mirror Task: bu_type:"+bu_type+" Target Data List:"+targetAuthData+" uid:"+uid;
	        }else if(bu_type.indexOf(ScheduleThread.TYPE_VOLCOPY)>=0){
	        	return "Schedule Mirror Task: bu_type:"+bu_type+" Target Data List:"+targetAuthData+" uid:"+uid;
	        }else if(bu_type.indexOf(ScheduleThread.TYPE_CREATECLOUDBAT)>=0){
	        	return "Schedule Snapshot Task:"+bu_type+" Target Data List:"+targetAuthData+" uid:"+uid;
	        }
    	}catch(Exception e){
    		// malformed schedule object: return the empty string
    	}
        return result;
    }
    //Scheduling VirtualCopy Time Rule
    public static JSONObject getVolCopyScheduleTimeRule(String scheduleName, String scheduleType,int startYear,int startMonth,int startDate,int startHour,int startMinute){
    	// Builds a one-shot form for getScheduleRule: the end date equals the start date, the end
    	// time is 23:59, isTakeOnce is true, the interval is 60 and every recurrence flag is
    	// false. Because those flags are false, the empty day objects are never read. With
    	// scheduleType vvcopy, getScheduleRule turns this into a single type 0 rule at the start
    	// time.
    	JSONObject tempObj = new JSONObject();
    	try{
    		JSONObject emptyObj = new JSONObject();
    		tempObj.put("scheduleName",scheduleName);
    		tempObj.put("scheduleType",scheduleType);
    		tempObj.put("startYear",startYear);
    		tempObj.put("startMonth",startMonth);
    		tempObj.put("startDate",startDate);
    		tempObj.put("startHour",startHour);
    		tempObj.put("startMinute",startMinute);
    		tempObj.put("endYear",startYear);
    		tempObj.put("endMonth",startMonth);
    		tempObj.put("endDate",startDate);
    		tempObj.put("endHour",23);
    		tempObj.put("endMinute",59);
    		tempObj.put("isDaily",false);
    		tempObj.put("isRecurringWeekDay",false);
    		tempObj.put("weekDaysObj",emptyObj);
    		tempObj.put("isRecurringDaysOfMonth",false);
    		tempObj.put("monthDaysObj",emptyObj);
    		tempObj.put("isRepeat",false);
    		tempObj.put("isTakeOnce",true);
    		tempObj.put("backUpTimeInterval",60);
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return tempObj;
    }
    /**
     * Returns the entries whose DevID equals deviceUid, in input order. A JSONException on any
     * entry, such as a missing DevID, stops the scan and returns the matches collected so far.
     */
    public static JSONArray getSameDevbyObj(Long deviceUid, JSONArray AuthDataList){
    	JSONArray AuthDataGroupbyDev = new JSONArray();
    	try{
    		for(int cnt=0;cnt<AuthDataList.length();cnt++){
		    	JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			if(AuthDataObj.getLong("DevID")==deviceUid.longValue()){
    			AuthDataGroupbyDev.put(AuthDataObj);
    			}
	    	}
    		return AuthDataGroupbyDev;
    	}catch(JSONException e){e.printStackTrace();
    	}
    	return AuthDataGroupbyDev;	
    }
    
    /**
     * Works like getSameDevbyObj but compares SASUid. The same early stop on a JSONException
     * applies.
     */
    public static JSONArray getSamePoolbyObj(Long PoolUid, JSONArray AuthDataList){
    	JSONArray AuthDataGroupbyPool = new JSONArray();
    	try{
    		for(int cnt=0;cnt<AuthDataList.length();cnt++){
		    	JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			if(AuthDataObj.getLong("SASUid")==PoolUid.longValue()){
    			AuthDataGroupbyPool.put(AuthDataObj);
    			}
	    	}
    		return AuthDataGroupbyPool;
    	}catch(JSONException e){e.printStackTrace();
    	}
    	return AuthDataGroupbyPool;	
    }
    /**
     * Collects distinct SASUid values for the given device in first-seen order; contains compares
     * boxed Long values by equals. For example, entries (dev 1, pool 5), (dev 1, pool 5), (dev 2,
     * pool 6) and (dev 1, pool 8) with deviceUid 1 give [5, 8].
     */
    public static ArrayList getSameDevbyPool(Long deviceUid, JSONArray AuthDataList){
    	ArrayList poolListbyDev = new ArrayList();
    	try{
    		for(int cnt=0;cnt<AuthDataList.length();cnt++){
		    	JSONObject AuthDataObj = AuthDataList.getJSONObject(cnt);
			if(AuthDataObj.getLong("DevID")==deviceUid.longValue() && (!(poolListbyDev.contains(AuthDataObj.getLong("SASUid"))))){
    			poolListbyDev.add(AuthDataObj.getLong("SASUid"));
    			}
	    	}
    		return poolListbyDev;
    	}catch(JSONException e){e.printStackTrace();
    	}
    	return poolListbyDev;	
    }
    /**
     * Appends one entry to targetAuth and returns the same array, so calls can be chained.
     * org.json's put drops a key whose value is null, so a null IP or password leaves that key out
     * of the entry.
     */
    public static JSONArray setScheduleAuthData(JSONArray targetAuth,String OutbandIp,String InbandIp,long DevID,long SASUid,long BASUid,String pwd){
    	JSONObject tempObj = new JSONObject();
    	try{    		
    		tempObj.put("Outbandip",OutbandIp);
    		tempObj.put("Inbandip", InbandIp);
    		tempObj.put("DevID",DevID);
    		tempObj.put("Pwd",pwd);
    		tempObj.put("SASUid",SASUid);
    		tempObj.put("BASUid",BASUid);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	targetAuth.put(tempObj);
    	return targetAuth;
    }
    /**
     * Works like setScheduleAuthData, but the entry carries SrcSMSUid, SMPUid and remoteArg
     * instead of BASUid.
     */
    public static JSONArray setScheduleAuthData_VolumeMirror(JSONArray targetAuth,String OutbandIp,String InbandIp,long DevID,long SASUid,long SrcSMSUid,long SMPUid,String remoteArg,String pwd){
    	JSONObject tempObj = new JSONObject();
    	try{    		
    		tempObj.put("Outbandip",OutbandIp);
    		tempObj.put("Inbandip", InbandIp);
    		tempObj.put("DevID",DevID);
    		tempObj.put("Pwd",pwd);
    		tempObj.put("SASUid",SASUid);
    		tempObj.put("SrcSMSUid",SrcSMSUid);
    		tempObj.put("SMPUid",SMPUid);
    		tempObj.put("remoteArg",remoteArg);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	targetAuth.put(tempObj);
    	return targetAuth;
    }
    /**
     * Writes the run state into schObj in place, serializes it with the platform default charset,
     * and stores it through ScheduleThread.saveSchedule under the object's uid. Any failure,
     * including a missing uid, is printed and otherwise ignored, and schObj stays modified.
     */
    public static void restoreScheduleJSONObj(JSONObject schObj,long last_time,long next_time,int status,int last_result){
    	ByteArrayOutputStream ob = new ByteArrayOutputStream();
    	try{
    		schObj.put("last_time",last_time);
    		schObj.put("next_time",next_time);
    		schObj.put("status",status);
    		schObj.put("last_result",last_result);
			ob.write(schObj.toString().getBytes());
			ScheduleThread.saveSchedule(ob.toByteArray(), Long.valueOf(schObj.getLong("uid")));
    	}catch(Exception e1){
			e1.printStackTrace();
		}
    	
    }
    /**
     * Reads the schedule form fields and turns them into time rules. Each field read is mandatory,
     * and a missing or mistyped one returns null. A date or time validation failure inside
     * getScheduleRules also returns null.
     */
    public static ArrayList getScheduleRule(JSONObject obj){
    	ArrayList newRules = new ArrayList();
        String scheduleName = "";
        String scheduleType = "";
        int startYear = 0;
        int startMonth = 0;
        int startDate = 0;
        int startHour = 0;
        int startMinute = 0;
        int endYear = 0;
        int endMonth = 0;
        int endDate = 0;
        int endHour = 0;
        int endMinute = 0;
        int backUpTimeInterval = 0;
        boolean isRepeat = false;
        boolean isTakeOnce = false;
        boolean isDaily = false;
        boolean isRecurringWeekDay = false;
        boolean isRecurringFortnightDay = false;
        boolean isRecurringDaysOfMonth = false;
        boolean migrateDS = false;
        boolean isDefault =false;
        boolean[] weekDays = new boolean[7];
        boolean[] fortnightDays = new boolean[7];
        boolean[] monthDays = new boolean[31];
        JSONObject weekDaysObj = new JSONObject();
        JSONObject fortnightDaysObj = new JSONObject();
        JSONObject monthDaysObj = new JSONObject();
    	try{
        	scheduleName = obj.getString("scheduleName");
            scheduleType =  obj.getString("scheduleType");
            startYear = obj.getInt("startYear");
            startMonth = obj.getInt("startMonth");
            startDate = obj.getInt("startDate");
            startHour = obj.getInt("startHour");
            startMinute = obj.getInt("startMinute");
            endYear = obj.getInt("endYear");
            endMonth = obj.getInt("endMonth");
            endDate = obj.getInt("endDate");
            // For tiermigra and datamigra the end time is fixed at 23:59 rather than read from the
            // object.
            if(scheduleType.equals("tiermigra")||scheduleType.equals("datamigra")){
            	endHour = 23;
                endMinute = 59;
            }else{
            	endHour = obj.getInt("endHour");
                endMinute = obj.getInt("endMinute");            	            	
            }            
			backUpTimeInterval = obj.getInt("backUpTimeInterval");
			isDaily = obj.getBoolean("isDaily");
			isRecurringWeekDay = obj.getBoolean("isRecurringWeekDay");
			// Day flags come from string keys: weekDays "0" to "6", where 0 becomes DAY_OF_WEEK 1
			// (Sunday) in getScheduleRules, and monthDays "0" to "30" for days 1 to 31.
			if(isRecurringWeekDay){
			    weekDaysObj = obj.getJSONObject("weekDays");
			    for (int j = 0; j<7; j++) {
			        weekDays[j] = weekDaysObj.getBoolean(String.valueOf(j));
			    }
			}
			// Fortnight days are read only for tiermigra; every other type leaves all fortnight
			// flags false.
			if(scheduleType.equals("tiermigra")){
				isRecurringFortnightDay = obj.getBoolean("isRecurringFortnightDay");
				if(isRecurringFortnightDay){
				    fortnightDaysObj = obj.getJSONObject("fortnightDays");
				    for (int j = 0; j<7; j++) {
				    	fortnightDays[j] = fortnightDaysObj.getBoolean(String.valueOf(j));
				    }
				}
			}
			isRecurringDaysOfMonth = obj.getBoolean("isRecurringDaysOfMonth");
			if(isRecurringDaysOfMonth){
			    monthDaysObj = obj.getJSONObject("monthDays");
			    for (int j = 0; j<31; j++) {
			        monthDays[j] = monthDaysObj.getBoolean(String.valueOf(j));
			    }
			}
			isRepeat = obj.getBoolean("isRepeat");
			isTakeOnce = obj.getBoolean("isTakeOnce");	
			if(scheduleType.equals("vvcopy")){
				Date StartDate=new Date();
				Calendar tmpcalfrom = Calendar.getInstance();
	        	// Months in the object are 1-based and converted to Calendar's 0-based month;
	        	// seconds are 0.
	        	tmpcalfrom.set(startYear,startMonth-1,startDate,startHour,startMinute,0);
	        	StartDate = tmpcalfrom.getTime();
	        	Rule rule = new Rule(scheduleName, 0, 0, 0, 0, 0, StartDate.getTime());
	        	newRules.add(rule);
			}else{
				newRules = getScheduleRules(scheduleName,startYear,startMonth,startDate,startHour,startMinute,endYear,endMonth,endDate,endHour,endMinute,isRepeat,isTakeOnce,backUpTimeInterval,isRecurringWeekDay,weekDays,isRecurringFortnightDay,fortnightDays,isRecurringDaysOfMonth,monthDays,isDaily);
			}
			
			return newRules;
        }
        catch(Exception e1){
        	return null;
        } 
    }
    /**
     * Adds a prune rule (type 3 for count, 4 for age) or a priority rule (type 3) to the time
     * rules. If getScheduleRule returns null, null is returned.
     */
    public static ArrayList getScheduleRuleList(JSONObject obj){
    	ArrayList newRules = new ArrayList();
    	String scheduleName = "";
        try{
        	// bu_type is read before the rules are built, so a missing bu_type returns the empty
        	// initial list rather than null.
        	String scheduleType =  obj.getString("bu_type");
			newRules = getScheduleRule(obj);
			if(newRules == null) return null;
        	scheduleName = obj.getString("scheduleName");
	        // Snapshot types always get a prune rule. "count" in any case maps to type 3, and any
	        // other string maps to the age type 4, whose amount getPruneRule converts to seconds.
	        if(scheduleType.equals(ScheduleThread.TYPE_CREATEBAT) || scheduleType.equals(ScheduleThread.TYPE_CREATECLOUDBAT)){
					int pruneRuleType =0;
					if(obj.getString("pruneRuleType").equalsIgnoreCase("count"))
						pruneRuleType=3;
					else
						pruneRuleType=4;  
					
					int pruneRuleAmount = obj.getInt("pruneRuleAmount");
					int pruneRuleUnit = obj.getInt("pruneRuleUnit");
					Rule pruneRule = getPruneRule(scheduleName, pruneRuleType, pruneRuleAmount, pruneRuleUnit);
	                newRules.add(pruneRule);
	        }else if(scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP)) {
	            // A STARTSYNCASNAP schedule gets its prune rule only when keepSyncPoint is true in
	            // the object.
	            if(obj.getBoolean("keepSyncPoint")){
					int pruneRuleType = obj.getString("pruneRuleType").equalsIgnoreCase("count")?3:4;  
					int pruneRuleAmount = obj.getInt("pruneRuleAmount");
					int pruneRuleUnit = obj.getInt("pruneRuleUnit");
					Rule pruneRule = getPruneRule(scheduleName, pruneRuleType, pruneRuleAmount, pruneRuleUnit);
	                newRules.add(pruneRule);
	            }                
	        }else if(scheduleType.equals(ScheduleThread.TYPE_SASMIGRATE)) {
	        	// The level 0, 1 or 2 is mapped to 6, 5 or 3; any other value passes through
	        	// unchanged.
	        	int priority = obj.getInt("priority");
	        	switch(priority){
	        		case 0:// Low
	        			priority = 6;
	        			break;
	        		case 1:// Medium
	        			priority = 5;
	        			break;
	        		case 2:// High
	        			priority = 3;
	        			break;
	        		default:
	        	}
	        	Rule priorityRule = new Rule(scheduleName, 3, 0,priority, 0, 0, 0);
	                newRules.add(priorityRule);
	           
	        }else if(scheduleType.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) {
	        	// For tiered migration the levels 0, 1 and 2 map to 6, 3 and 0; other values pass
	        	// through.
	        	int priority = obj.getInt("priority");
	        	switch(priority){
	        		case 0:// Low
	        			priority = 6;
	        			break;
	        		case 1:// Medium
	        			priority = 3;
	        			break;
	        		case 2:// High
	        			priority = 0;
	        			break;
	        		default:
	        	}
	        	Rule priorityRule = new Rule(scheduleName, 3, 0,priority, 0, 0, 0);
	                newRules.add(priorityRule);
	           
	        } 
    	}catch(JSONException e){
    		// A JSONException after the time rules were built returns them without the prune or
    		// priority rule.
    		e.printStackTrace();
    	}        
    	return newRules;
    }
    /**
     * Holds the message key from the last getScheduleRules call. It is reset to empty on each call
     * and set only when null is returned, and as a single static field it is shared by all
     * callers.
     */
    public static String getScheduleRulesErrorString = "";
    /**
     * Builds time rules from start and end fields with 1-based months. isTakeOnce false gives an
     * interval schedule; true gives one rule per chosen day.
     */
    public static ArrayList getScheduleRules(String scheduleName, int gyear,
            int gmonth, int gday, int ghour, int gmin, int year, int month,
            int day, int hour, int min, boolean isRepeat, boolean isTakeOnce,
            int everytime, boolean isRecurringWeekDay, boolean[] weekDays,
            boolean isRecurringFortnightDay, boolean[] fortnightDays, 
            boolean isRecurringDaysOfMonth, boolean[] monthDays, boolean isDaily) {
        getScheduleRulesErrorString = "";

        ArrayList ruleArray = new ArrayList();

        Date StartDate=new Date();
        Date StopDate=new Date();
        Calendar tmpcalfrom = Calendar.getInstance();
        	tmpcalfrom.set(gyear,gmonth-1,gday,ghour,gmin,0);
        	tmpcalfrom.set(Calendar.MILLISECOND, 0);
        	StartDate = tmpcalfrom.getTime();

        Calendar tmpcalto = Calendar.getInstance();
        	tmpcalto.set(year,month-1,day,hour,min,0);
        	StopDate = tmpcalto.getTime();

        // Only year, month and day are compared. A start after the end is rejected unless
        // isRepeat; for example, start month 5 day 10 and end month 5 day 3 of the same year is
        // invalid.
        boolean dateInvalid = false;
        if(gyear > year){
            dateInvalid = true;
        }else if(gyear == year){
            if(gmonth > month){
                dateInvalid = true;
            }else if(gmonth == month){
                if(gday > day){
                    dateInvalid = true;
                }
            }
        }
        if(!isRepeat && dateInvalid){
            getScheduleRulesErrorString = "Schedule_Step2_Warning_date";
            return null;
        }
        
        // Hour and minute are compared regardless of the dates. For example, start 18:00 with end
        // 09:30 is rejected unless isTakeOnce.
        boolean timeInvalid = false;
        if(ghour > hour){
            timeInvalid = true;
        }else if(ghour == hour){
            if(gmin > min){
                timeInvalid = true;
            }
        }
        if(!isTakeOnce && timeInvalid){
            getScheduleRulesErrorString = "Schedule_Step2_Warning_time";
            return null;
        }
        
        int type = 0;
        int period = 0;
        long intervalFrom = StartDate.getTime();
        long intervalTo = StopDate.getTime();
        long onTime = StartDate.getTime();
        
        new Date(intervalFrom);
        new Date(intervalTo);
        
        // Type 2 marks a repeating schedule and type 1 a bounded one; the filters built later use
        // type 5.
        if(isRepeat){
            type = 2;
        }else{
            type = 1;
        }
        
       int filter = 5;
        // The interval shape is built here. The main rule has period 0, every_time equal to the
        // interval, and the full start and stop instants. A filter with every_time -1 limits runs
        // to a daily window in minutes of the day; for example, 08:30 to 17:00 gives 510 to 1020.
        // Finally, one exclusion filter is added per unchecked day.
        if (!isTakeOnce) {
            period = 0;
            Rule r = new Rule(scheduleName, type, period, everytime,
                    intervalFrom, intervalTo, onTime);
            ruleArray.add(r);
            
            intervalFrom = tmpcalfrom.get(Calendar.HOUR_OF_DAY) * 60 + tmpcalfrom.get(Calendar.MINUTE);
            intervalTo = tmpcalto.get(Calendar.HOUR_OF_DAY) * 60 + tmpcalto.get(Calendar.MINUTE);
            
            everytime = -1;
            period = 0;
            r = new Rule(scheduleName, filter, period, everytime, intervalFrom, intervalTo, onTime);
            ruleArray.add(r);
            
            // The -1 window marks the per-day exclusion filters that follow.
            intervalFrom = -1;
            intervalTo = -1;
            if (isRecurringWeekDay) {
                period = 3;
                for (int i =0; i < 7; i++) {
                    if (!weekDays[i]) {
                        everytime = i + 1;
                        // filter rules must carry a date
                        Calendar tmpcal = tmpcalfrom;
                        tmpcal.set(Calendar.YEAR, gyear);
                        tmpcal.set(Calendar.MONTH, gmonth-1);
                        // Setting DAY_OF_WEEK picks that weekday within the week the calendar
                        // currently points at.
                        tmpcal.set(Calendar.DAY_OF_WEEK, i+1);
                        tmpcal.set(Calendar.HOUR_OF_DAY, ghour);
                        tmpcal.set(Calendar.MINUTE, gmin);
                        onTime = tmpcal.getTime().getTime();
                        r = new Rule(scheduleName, filter, period, everytime, intervalFrom, intervalTo, onTime);
                        ruleArray.add(r);
                    }
                }
                return ruleArray;
            }else if(isRecurringFortnightDay) {
            	period = 3;
                for (int i =0; i < 7; i++) {
                    if (!fortnightDays[i]) {
                        everytime = i + 1;
                        // filter rules must carry a date
                        Calendar tmpcal = tmpcalfrom;
                        tmpcal.set(Calendar.YEAR, gyear);
                        tmpcal.set(Calendar.MONTH, gmonth-1);
                        tmpcal.set(Calendar.DAY_OF_WEEK, i+1);
                        tmpcal.set(Calendar.HOUR_OF_DAY, ghour);
                        tmpcal.set(Calendar.MINUTE, gmin);
                        onTime = tmpcal.getTime().getTime();
                        // The trailing argument 2 is the only difference from the weekly exclusion
                        // filters.
                        r = new Rule(scheduleName, filter, period, everytime, intervalFrom, intervalTo, onTime,2);
                        ruleArray.add(r);
                    }
                }
                return ruleArray;
            } else if (isRecurringDaysOfMonth) {
                // Month exclusions use period 2 with every_time equal to the day number 1 to 31.
                // parseSchedules uses that number as the month table index and clears it.
                period = 2;
                for (int i =0; i < 31; i++) {
                    if (!monthDays[i]) {
                        everytime = i + 1;
                        Calendar tmpcal = tmpcalfrom;
                        tmpcal.set(Calendar.YEAR, gyear);
                        tmpcal.set(Calendar.MONTH, gmonth-1);
                        tmpcal.set(Calendar.DAY_OF_MONTH, i+1);
                        tmpcal.set(Calendar.HOUR_OF_DAY, ghour);
                        tmpcal.set(Calendar.MINUTE, gmin);
                        onTime = tmpcal.getTime().getTime();
                        r = new Rule(scheduleName, filter, period, everytime, intervalFrom, intervalTo, onTime);
                        ruleArray.add(r);
                    }
                }
                return ruleArray;
            }
        } else {
            // isDaily takes precedence over the recurring flags and yields one period 2 rule with
            // every_time 1, which parseSchedules reads as daily mode.
            if (isDaily) {
                period = 2;
                everytime = 1;
                Rule r = new Rule(scheduleName, type, period, everytime, intervalFrom, intervalTo, onTime);
                ruleArray.add(r);
            }else if(isRecurringWeekDay){
                period = 3;
                for (int i =0; i < 7; i++) {
                    // Each checked weekday gets its own rule with every_time 1 to 7 as its
                    // DAY_OF_WEEK slot.
                    if (weekDays[i]) {
                        everytime = i + 1;
                        Calendar tmpcal = tmpcalfrom;
                        tmpcal.set(Calendar.YEAR, gyear);
                        tmpcal.set(Calendar.MONTH, gmonth-1);
                        tmpcal.set(Calendar.DAY_OF_WEEK, i+1);
                        tmpcal.set(Calendar.HOUR_OF_DAY, ghour);
                        tmpcal.set(Calendar.MINUTE, gmin);
                        onTime = tmpcal.getTime().getTime();
                        Rule r = new Rule(scheduleName, type, period, everytime, intervalFrom, intervalTo, onTime);
                        ruleArray.add(r);
                    }
                }
                return ruleArray;
            }else if(isRecurringFortnightDay){
            	period = 3;
                for (int i =0; i < 7; i++) {
                    if (fortnightDays[i]) {
                        everytime = i + 1;
                        Calendar tmpcal = tmpcalfrom;
                        tmpcal.set(Calendar.YEAR, gyear);
                        tmpcal.set(Calendar.MONTH, gmonth-1);
                        tmpcal.set(Calendar.DAY_OF_WEEK, i+1);
                        tmpcal.set(Calendar.HOUR_OF_DAY, ghour);
                        tmpcal.set(Calendar.MINUTE, gmin);
                        onTime = tmpcal.getTime().getTime();
                        Rule r = new Rule(scheduleName, type, period, everytime, intervalFrom, intervalTo, onTime,2);
                        ruleArray.add(r);
                    }
                }
                return ruleArray;
            }else if (isRecurringDaysOfMonth) {
                // Monthly days use period 4 with every_time fixed at 1; the day lives only in
                // onTime, which parseSchedules reads back with Calendar.DATE.
                period = 4;
                for (int i =0; i < 31; i++) {
                    if (monthDays[i]) {
                        everytime = 1;
                        Calendar tmpcal = tmpcalfrom;
                        tmpcal.set(Calendar.YEAR, gyear);
                        tmpcal.set(Calendar.MONTH, gmonth-1);
                        tmpcal.set(Calendar.DAY_OF_MONTH, i+1);
                        // With the default lenient calendar, a day past the month's end rolls
                        // over, and the day is then set again on the rolled calendar. For example,
                        // day 31 in a 30-day month first reads back as day 1 of the next month,
                        // and the second set lands on day 31 of that next month.
                        if (tmpcal.get(Calendar.DAY_OF_MONTH) != i+1)
                            tmpcal.set(Calendar.DAY_OF_MONTH, i+1);
                        tmpcal.set(Calendar.HOUR_OF_DAY, ghour);
                        tmpcal.set(Calendar.MINUTE, gmin);
                        onTime = tmpcal.getTime().getTime();
                        Rule r = new Rule(scheduleName, type, period, everytime, intervalFrom, intervalTo, onTime);
                        ruleArray.add(r);
                    }
                }
                return ruleArray;
            }
        }
        // This line is reached with an empty list in take-once mode when no day flag is set. It is
        // reached with just the two interval rules when isTakeOnce is false and no day set recurs.
        return ruleArray;
    }
    /**
     * Copies edited fields from the new schedule JSON into the stored one and keeps the stored
     * bu_type, uid and run state. If either string fails to parse, null is returned. A missing
     * field later on prints the error and returns the stored object with only the fields copied up
     * to that point.
     */
    public static JSONObject updateScheduleJSONObj(String schedulejsonString_new,String schedulejsonString_old){
    	JSONObject Newobj = null;
		JSONObject Oldobj = null;
		try {
			Newobj = new JSONObject(schedulejsonString_new);
			Oldobj = new JSONObject(schedulejsonString_old);
			String scheduleType = Oldobj.getString("bu_type");
			// The stored object is stamped with the running Server.VER.
			Oldobj.put("version", Server.VER);
			SchedulerLib.getScheduleRuleList(Newobj);
			// next_time is recomputed from the new object's time rules, so an edit moves the next
			// run.
			long nexttime=ScheduleThread.next_schedule_time(SchedulerLib.getScheduleRule(Newobj));
			Oldobj.put("next_time", nexttime);
			
			Oldobj.put("scheduleName", Newobj.getString("scheduleName"));
			Oldobj.put("startYear", Newobj.getInt("startYear"));
			Oldobj.put("startMonth", Newobj.getInt("startMonth"));				
			Oldobj.put("startDate", Newobj.getInt("startDate"));
			Oldobj.put("startHour", Newobj.getInt("startHour"));
			Oldobj.put("startMinute", Newobj.getInt("startMinute"));
			Oldobj.put("endYear", Newobj.getInt("endYear"));
			Oldobj.put("endMonth", Newobj.getInt("endMonth"));
			Oldobj.put("endDate", Newobj.getInt("endDate"));
			Oldobj.put("isDaily", Newobj.getBoolean("isDaily"));
			Oldobj.put("isRecurringWeekDay", Newobj.getBoolean("isRecurringWeekDay"));
			Oldobj.put("weekDays", Newobj.getJSONObject("weekDays"));
			Oldobj.put("isRecurringDaysOfMonth", Newobj.getBoolean("isRecurringDaysOfMonth"));
			Oldobj.put("monthDays", Newobj.getJSONObject("monthDays"));
			Oldobj.put("isRepeat",Newobj.getBoolean("isRepeat"));	
			
			// The extra fields copied depend on the stored bu_type. Snapshot types take end time,
			// interval and prune settings; async sync types take end time and interval, plus prune
			// settings for STARTSYNCASNAP. SASMIGRATE takes interval and priority, and
			// SASTIERMIGRATE also takes its fortnight fields.
			if(scheduleType.equals(ScheduleThread.TYPE_CREATEBAT) || scheduleType.equals(ScheduleThread.TYPE_CREATECLOUDBAT)){
				Oldobj.put("endHour", Newobj.getInt("endHour"));			
				Oldobj.put("endMinute", Newobj.getInt("endMinute"));
				Oldobj.put("isTakeOnce", Newobj.getBoolean("isTakeOnce"));	
				Oldobj.put("backUpTimeInterval", Newobj.getInt("backUpTimeInterval"));
				Oldobj.put("pruneRuleType", Newobj.getString("pruneRuleType"));
				Oldobj.put("pruneRuleAmount", Newobj.getInt("pruneRuleAmount"));
				Oldobj.put("pruneRuleUnit", Newobj.getInt("pruneRuleUnit"));	
			}else if(scheduleType.equals(ScheduleThread.TYPE_STARTSYNCA) || scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP)) {
				Oldobj.put("endHour", Newobj.getInt("endHour"));			
				Oldobj.put("endMinute", Newobj.getInt("endMinute"));
				Oldobj.put("isTakeOnce", Newobj.getBoolean("isTakeOnce"));	
				Oldobj.put("backUpTimeInterval", Newobj.getInt("backUpTimeInterval"));  
		    	if(scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP)) {
					Oldobj.put("pruneRuleType", Newobj.getString("pruneRuleType"));
					Oldobj.put("pruneRuleAmount", Newobj.getInt("pruneRuleAmount"));
					Oldobj.put("pruneRuleUnit", Newobj.getInt("pruneRuleUnit"));
		        }         
		    }else if(scheduleType.equals(ScheduleThread.TYPE_SASMIGRATE)) {
		    	Oldobj.put("backUpTimeInterval", Newobj.getInt("backUpTimeInterval"));
		    	Oldobj.put("priority", Newobj.getInt("priority"));       
			}else if(scheduleType.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) {
				Oldobj.put("isRecurringFortnightDay", Newobj.getBoolean("isRecurringFortnightDay"));
		    	Oldobj.put("fortnightDays", Newobj.getJSONObject("fortnightDays"));
		    	Oldobj.put("backUpTimeInterval", Newobj.getInt("backUpTimeInterval"));
		    	Oldobj.put("priority", Newobj.getInt("priority"));       
			}
			// AuthData_pwd is replaced for every type, including types with no branch above.
			Oldobj.put("AuthData_pwd", Newobj.getString("AuthData_pwd"));
		}catch (Exception e){
			e.printStackTrace();
		}
		return Oldobj;
    }
}
