/*
 * Runs replication and failover steps for one mirrored volume pair (SMP) between a source device
 * and an optional target device, and reports results as JSON. Instance methods take the source,
 * target, pair and pair ID from the constructor and resolve the volume IDs on each side. They then
 * call the static helpers, which work on a single device: they create labelled snapshots, find
 * snapshots by label in time order, build, list and delete LUN mappings, and look up IQNs, WWNs
 * and IP addresses. A typical path is prepareFailover on the source, failover (which splits,
 * unassigns, then maps via doFailover, mapVolume and createCustomizedMap), and later
 * restoreReplication with the saved map list. Many JSON and lookup errors are caught and
 * swallowed, so callers can get partly filled objects.
 */
package jalterix;

import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.filterObject;
import jalterix.data.wwnObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.ChannelParam;
import jalterix.jobs.threads.ChannelJobs;
import jalterix.jobs.threads.PairJobs;
import jalterix.jobs.threads.PartitionJobs;
import jalterix.xmlconfig.InfoTreeNodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class ReplicationAdapter {

    /**
     * Operation codes for setReplica: SYNC runs a sync or async pair job, SPLIT splits a
     * synchronous mirror, ROLE_SWITCH switches the pair, and REASSIGN rechecks a broken remote
     * pair.
     */
    static final int SYNC         = 0;
    static final int SPLIT        = 1;
    static final int ROLE_SWITCH  = 2;
    static final int REASSIGN     = 3;

    /**
     * Labels that createSnapshot writes onto new snapshots; getSRALabel is compared against them
     * later to find the snapshots again.
     */
    public static String BAT_ATTR_DOFAILOVER       = "doFailOver";
    public static String BAT_ATTR_TESTFAILOVER     = "testFailOver";
    public static String BAT_ATTR_PREPAREFAILOVER  = "prepareFailOver";
    
    /**
     * Value that clearSMPsStatus writes into the pair's common attribute.
     */
    public static String SMP_ATRT_DISCOVERDEVICES       = "discoverDevices";
    public static String SMP_ATRT_PREPAREREVERSEREPLICATION = "prepareReverseReplication";
    
    /**
     * Source device, target device and pair handled by this adapter; all are fixed at
     * construction.
     */
    private Device m_dev = null;
    private Device m_tarDev = null;
    private SMP m_smp = null;
    
    private String pair_ID = null;
    
    /**
     * Holds the source first, then the target if one was given; it is passed to PairJobs and to
     * the progress lookup in querySyncStatus.
     */
    private ArrayList<Device> devList = new ArrayList<Device>();

    /**
     * The target may be null, for example for a pair seen only from one side; devList then holds
     * only the source, and getTgtVolumeId skips the remote lookups.
     */
    public ReplicationAdapter(Device dev , Device target, SMP smp, String pairId){
        m_dev    = dev;
        m_tarDev = target;
        m_smp    = smp;
        pair_ID  = pairId;
        devList.add(dev);
        if(target != null ){
            devList.add(target);
        }
    }

    private ArrayList<Device> getDevList(){
        return devList;
    }

    private Device getSource(){
        return m_dev;
    }

    private Device getTarget(){
        return m_tarDev;
    }

    private SMP getSMP(){
        return m_smp;
    }

    //a volume which is a source volume to be synced.
    private long getSrcVolumeId(){
        // No null check, so a pair without a source SMS throws here instead of returning a default
        // ID.
        return getSMP().getSrcSMS().getAffLogicalMediaId();
    }
    
    /**
     * Resolves the target volume ID in stages and returns 0 when nothing is found; getMapInfo
     * treats 0 as not found. It first takes the ID from getDestSMS(). For a pair with a remote
     * side and a known target device, it prefers the destinationSMS field. If that field is null,
     * it uses the same pair as seen on the target device, and if that also lacks a destination it
     * parses the pair label. A later stage that finds nothing leaves the earlier value in place.
     */
    public static long getTgtVolumeId(Device tarDev, SMP smp){
        long vvid = 0l;
        if(smp.getDestSMS()!=null) 
            vvid = smp.getDestSMS().getAffLogicalMediaId();
        if(smp.isSMPwithRemoteMe()&& tarDev != null ){
        	printSraLog("getTgtVolumeId smp.destinationSMS:" + smp.destinationSMS);
        	if( smp.destinationSMS != null  ){
        		vvid = smp.destinationSMS.getAffLogicalMediaId();
        	}
        	else{
        		printSraLog("getTgtVolumeId pair broken");
        		SMP dSMP = tarDev.getSMPObject(smp.getSMPUid());
        		if( dSMP != null && dSMP.destinationSMS != null ){
        			printSraLog("getTgtVolumeId dSMP.destinationSMS:" + dSMP.destinationSMS);
            		// The pair found on the target is used only when it has a destinationSMS;
            		// otherwise the pair label is parsed.
            		vvid = dSMP.destinationSMS.getAffLogicalMediaId();
            	}
        		else {
        			try{
        				// The label is parsed as a decimal long; any failure, including a missing
        				// label, is swallowed and vvid keeps its earlier value.
        				vvid = Long.parseLong(smp.device.getSMPLabel(smp, dataServiceCode.virtualObjAttribute[24], true));
        				}
        			catch(Exception e){}
        			}
        		}
        	}
        return vvid;
    }
    
    //a volume which is a target to be synced.
    private long getTgtVolumeId(){
        return getTgtVolumeId(getTarget(),getSMP());
    }

    /**
     * Start a test failover at the target storage box.
     */
    public JSONObject testFailoverStart(long snapId, JSONArray wwns, JSONArray iqns, JSONArray jMaps) throws JobException {
      // isTest is true here, so doFailover maps the snapshot rather than the volume; passing
      // snapId -1 makes it create a new snapshot labelled testFailOver first.
      return doFailover(getTarget(), getTgtVolumeId(), snapId, true, wwns, iqns,pair_ID, jMaps);
    }


    public JSONObject getLastSnapshotCreatedByTestFailOver() throws JobException {
        return this.getSnapshotFromTarget(BAT_ATTR_TESTFAILOVER);
    }

    /**
     * Returns {"snapshot": …, "map": …} for the newest valid snapshot of the target volume that
     * carries the label; "map" lists that snapshot's own mappings. Throws JobException(11) when no
     * snapshot matches.
     */
    public JSONObject getSnapshotFromTarget(String label) throws JobException {
        Device dev = getTarget();
        boolean isFind = false;
        BAT bat = getLastSnapshotBySRALabel(dev, getTgtVolumeId(), label);
        if (bat!=null ) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("snapshot", getSIObj(bat));
                obj.put("map", showMap(dev, bat.getBATUid()));
            }
            catch (JSONException e) {
            }
            return obj;
        }
        else
          throw new JobException(11);
    }

    /**
     * Same as getSnapshotFromTarget, but looks on the source device against the source volume.
     */
    public JSONObject getSnapshotFromSource(String label) throws JobException {
        Device dev = getSource();
        boolean isFind = false;
        BAT bat = getLastSnapshotBySRALabel(dev, getSrcVolumeId(), label);
        if (bat!=null ) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("snapshot", getSIObj(bat));
                obj.put("map", showMap(dev, bat.getBATUid()));
            }
            catch (JSONException e) {
            }
            return obj;
        }
        else
          throw new JobException(11);
    }

    /**
     * To unexport the physical volume exported by TestFailOver, and remove the snapshot for test failover
     */
    public void testFailoverStop() throws JobException {

        // Snapshots are visited newest first. Each snapshot's mappings are removed before the
        // snapshot itself is deleted. The first failed delete throws, so any older snapshots after
        // it are left in place.
        Device dev = getTarget();
        ArrayList<BAT> bats = getSnapshotBySRALabel(dev, getTgtVolumeId(), BAT_ATTR_TESTFAILOVER);
        if (bats.size() != 0 ) {
            for (BAT bat : bats) {
                deleteMappingByVolumeId(dev, bat.getBATUid());
                if (QuickFunc.deleteSnapshotImage(dev, bat.getBATUid())==false )
                  throw new JobException(1, "deleteSnapshot");
            }

        } else throw new JobException(11);
    }

    /**
     * Deletes every target-volume snapshot labelled prepareFailOver, newest first, without
     * touching mappings; throws JobException(11) if there are none.
     */
    public void deleteSRASnapshotImage() throws JobException {

        Device dev = getTarget();
        ArrayList<BAT> bats = getSnapshotBySRALabel(dev, getTgtVolumeId(), BAT_ATTR_PREPAREFAILOVER);

        if (bats.size() != 0 ) {
            for (BAT bat : bats) {
                if (QuickFunc.deleteSnapshotImage(dev, bat.getBATUid())==false)
                  throw new JobException(1, "deleteSnapshot");
            }

        } else throw new JobException(11);
    }


    /**
     * Every adapter log line goes through Tool's debug output with the "[SRA] " prefix.
     */
    public static void printSraLog(String message) {
        Tool.printDebugMsg("[SRA] " + message);
    }

    public static void printSraLog(String message, Throwable e) {
        Tool.printDebugMsg("[SRA] " + message,e); }    

    /**
     * Reads the source volume's mappings before deleting them, so the returned list still
     * describes the removed maps; restoreReplication can replay it later. A failed read is
     * swallowed and gives an empty list. After the mappings are gone, a snapshot labelled
     * prepareFailOver is taken, and createSnapshot returning 0 is turned into a JobException.
     */
    public JSONArray prepareFailover() throws JobException {
        Device dev = getSource();
        long vvid  = getSrcVolumeId();
        JSONArray maps = new JSONArray();
        try {
            maps = getMapInfoForSourceVolume();
        } catch (Exception e1) {
        }

        //Delete mapping information for thre source volume;
        deleteMappingByVolumeId(dev, vvid);

        BAT vv = (BAT) dev.getBATObject(vvid);
        if (vv == null) throw new JobException(11); //volume not found exception

        long snapshotId = createSnapshot(vv, BAT_ATTR_PREPAREFAILOVER, pair_ID);
        if(snapshotId == 0l) throw new JobException(1,"createSnapshot");
        return maps;
    }

    public JSONObject syncOnce() throws JobException {
        return setReplica(SYNC);
    }

    /**
     * Splits the pair first; setReplica ignores the error for a pair that is already split. It
     * then unassigns the target volume, where any nonzero result aborts, and maps the target
     * volume itself, since isTest is false. With snapId -1 a doFailOver snapshot is created first.
     */
    public JSONObject failover(long snapId, JSONArray wwns, JSONArray iqns, JSONArray jMaps) throws JobException {

        setReplica(SPLIT);

        long tgtVolumeId = getTgtVolumeId();
        Device source = getSource();
        Device target = getTarget();
        if (QuickFunc.unAssignVV(source, target, tgtVolumeId)!=0)
          throw new JobException(1, "unassignVolume");
        return doFailover(target, tgtVolumeId, snapId, false, wwns, iqns, pair_ID, jMaps);
    }
    /**
     * Static form for use without a pair object: passes null as the source to unAssignVV and
     * always passes snapshot -1, so a new doFailOver snapshot is always created before the volume
     * is mapped.
     */
    public static JSONObject forcedFailover( Device trgDevice, long tgtVolumeId,
                                        JSONArray wwns, JSONArray iqns, String pair_ID, JSONArray jMaps) throws JobException {
        if (QuickFunc.unAssignVV(null, trgDevice, tgtVolumeId)!=0)
        	throw new JobException(1, "unassignVolume");
        return doFailover(trgDevice, tgtVolumeId, -1L, false, wwns, iqns, pair_ID, jMaps);
    }


    /**
     * Removes every non-wildcard mapping of the target volume.
     */
    public void prepareRestoreReplication() throws JobException {
        Device targetDev = getTarget();
        long targetVVId = getTgtVolumeId();
        deleteMappingByVolumeId(targetDev, targetVVId);
    }


    /**
     * Returns {"existed": [...], "failed": [...]}; both arrays are registered before the loop and
     * filled in place. REASSIGN runs before any mapping is compared. Each saved map is matched
     * against the source volume's current maps on channel, SCSI ID, LUN, FC-or-not, host ID and
     * access mode; CHAP fields are not compared. A match goes to "existed", anything else is
     * recreated. A parse or JSON error stops the loop, is printed, and returns what was gathered
     * so far.
     */
    public JSONObject restoreReplication(JSONArray maps) throws JobException {
        JSONObject rc = new JSONObject();
        JSONArray jFailed  = new JSONArray();
        JSONArray jExisted = new JSONArray();
        try {
            rc.put("existed", jExisted);
            rc.put("failed", jFailed);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Device srcDev = getSource();
        long srcVVId  = getSrcVolumeId();
        setReplica(REASSIGN);
        try {
            //check if map info has existed ?
            JSONArray existMaps = showMap(srcDev, srcVVId);
            for (int i = 0; i < maps.length(); i++ ) {
                JSONObject mapInfo = maps.getJSONObject(i);

                // The map fields are strings, in the form showMap produces, so each number is
                // parsed back from text.
                int chNo = Integer.parseInt(mapInfo.getString("chNo"));
                @SuppressWarnings ("unused") Integer logicalChNo = Integer.parseInt(mapInfo.getString("logicalChNo"));
                int scsiId = Integer.parseInt(mapInfo.getString("scsiId"));
                int lunNo  = Integer.parseInt(mapInfo.getString("lunNo"));
                boolean isFibre    = mapInfo.getString("chType").equals("FC");
                String hostid      = mapInfo.getString("hostId");
                boolean isReadOnly = mapInfo.getString("accessMode").equals("1");
                String chapName = mapInfo.getString("chapName");
                String chap = mapInfo.getString("chap");

                // if exists, then put it into existed array
                boolean existed = false;
                for (int j = 0; j < existMaps.length(); j++) {
                    JSONObject info = existMaps.getJSONObject(j);
                    if ( chNo == Integer.parseInt(info.getString("chNo")) &&
                         scsiId == Integer.parseInt(info.getString("scsiId")) &&
                         lunNo == Integer.parseInt(info.getString("lunNo")) &&
                         isFibre == info.getString("chType").equals("FC") &&
                         hostid.equals(info.getString("hostId")) &&
                         isReadOnly == info.getString("accessMode").equals("1")
                       ) {
                        existed = true;
                        jExisted.put(mapInfo);
                        break;
                    }
                }
                if (!existed) {
                        try {
                            // For "FC" the host ID is passed as the WWN; any other chType,
                            // including an empty one, passes it as the IQN.
                            createCustomizedMap(srcDev, srcVVId, true ,chNo, scsiId , lunNo, isFibre? hostid : null,
                                                isFibre ? null : hostid , chapName, chap, 0, 0, isReadOnly, "0.0.0.0",
                                                "FFFFFFFFFFFFFFFF");
                        }
                        catch(JobException e) {
                            Tool.printDebugMsg("", e);
                            // A failed recreate is stored with the exception's message key under
                            // "except" and listed in "failed"; the loop then moves on to the next
                            // saved map.
                            mapInfo.put("except", e.getMsgKey());
                            jFailed.put(mapInfo);
                            continue;
                        }
                }
            }
            return rc;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }


    public void reverseReplication() throws JobException {
        setReplica(ROLE_SWITCH);
    }

    /**
     * Runs one pair operation as a job with a one-step progress object, then returns the refreshed
     * sync status. A JobException from the job is rethrown, except the already-split message
     * during SPLIT. Any other exception becomes JobException(1).
     */
    private JSONObject setReplica(int op) throws JobException {
        Device dev       = getSource();
        Device target    = getTarget();
        SMP smp          = getSMP();
        ArrayList<SMP> smpList = new ArrayList<SMP>();
        smpList.add(smp);
        // Empty, synchronized map handed to splitPairs; nothing is added to it here.
        Map agentListForFlush  = Collections.synchronizedMap(new HashMap()); ;
        PairJobs pairJobs = new PairJobs( getDevList() );
        JobProgress prog = null;

        try {
            switch (op) {
            case SYNC:
                // A synchronous mirror that is not split returns early without starting a job:
                // with "complete" when sync is done, or with status "running" when a sync is
                // already under way.
                if (smp.isVolumeMirror() && !smp.isVolSplit()) {

                    if (smp.syncComplete()  == true) return querySyncStatus(false);
                    if (smp.syncIsInProgress() == true) return querySyncStatus(true);
                }
                
                if ( smp.isAsyncVolPair() ) {
                	SMS srcSMS = smp.getSrcSMS();
                	long srcVolId = -1;
                	try{
                		// The source volume ID string is parsed as hexadecimal; a null SMS or an
                		// unparsable string gives -1.
                		srcVolId = (srcSMS != null)
                      		     ? Long.parseLong(srcSMS.getAffLogicalMediaIdString(), 16) : -1 ;
                	}catch(Exception e){
                		srcVolId = -1;
                	}
                	ArrayList<filterObject> mappedObjs = getMappedObjsById(dev, srcVolId );
                	printSraLog("Device:"+dev+" volume "+srcVolId+" setReplica op:"+op+", map count:"+mappedObjs.size()+", getRoleSwitchSyncTimes:" + smp.getRoleSwitchSyncTimes());
                	// An async pair is not resynced when the source device cannot take target
                	// snapshots, the source volume still has mappings, and the role-switch sync
                	// count is 0 or more. In that case a fixed "complete, 100" status is returned
                	// and no job runs.
                	if ( !dev.supportTargetSnapshot() 
                		  && mappedObjs.size() != 0 
                		  && smp.getRoleSwitchSyncTimes() >= 0 ){
                		Tool.printDebugMsg("Skip role-switch resync....");
                		
                		JSONObject object = queryFakeOkSyncStatus(); 
                		return object;
                	}
                }
                prog = new JobProgress(PairJobs.Keys.PAIR_SYNC.key(), 1);
                if ( smp.isAsyncVolPair() )
                    pairJobs.asyncPairs(new HashMap (), new HashMap(),smpList, new ArrayList(), new ArrayList(), prog);
                else
                    pairJobs.syncPair(smp, prog);
                break;

            case SPLIT:
                // Only an unsplit mirror that is not async is split; async pairs and pairs already
                // split fall through with no job.
                if (smp.isVolumeMirror() && !smp.isVolSplit() ) {
                    if ( !smp.isAsyncVolPair() ) {
                        prog = new JobProgress(PairJobs.Keys.PAIR_SPLIT.key(), 1);
                        pairJobs.splitPairs(agentListForFlush, smpList, prog);
                    }
                }
                break;

            case ROLE_SWITCH:
                prog = new JobProgress(PairJobs.Keys.PAIR_SWITCH.key(), 1);
                pairJobs.switchPairs(smp, prog);
                break;

            case REASSIGN:
                // Only pairs with a remote side are rechecked; for other pairs REASSIGN does
                // nothing except the final status query.
                if ( smp.isSMPwithRemoteMe()  ) {
                    pairJobs.checkAndReassignBrokenPair(smp, target);
                }
                break;
            }
        } catch (JobException jobEx) {

            // The message key is compared as a string, so only this exact key is ignored, and only
            // for SPLIT.
            if ( (op == SPLIT) && "message_volumePairHasBeenSplit".equals(jobEx.getMsgKey()) ) {
            	/* ignore the error, if it is SPLIT op and the pair has been split */
            }
            else {
              throw jobEx;
            }
        } catch (Exception e) {
            throw new JobException(1);
        }
        return querySyncStatus();
    }
    /**
     * Same shape as a finished sync from querySyncStatus, built without reading the pair.
     */
    public JSONObject queryFakeOkSyncStatus(){
    	JSONObject ret = new JSONObject();
    	try {
            ret.put("status", "complete");
            ret.put("percentage", "100");
    	}catch(Exception e){}
    	return ret;
    }
    
    public JSONObject querySyncStatus() { return this.querySyncStatus(false); }
    /**
     * Refreshes the pair first; if that fails it is logged and the cached state is used. The
     * progress text loses its "%" sign, so "45 %" becomes "45". A finished sync gives
     * "complete/100"; any progress other than "--" gives "inProgress" with that number; the
     * syncing, not-initialised or async status keys, or a paused async pair, give "inProgress/0";
     * anything else returns the raw status key with an empty percentage. When running is true, the
     * status becomes "running" and the percentage is kept.
     */
    public JSONObject querySyncStatus(boolean running) {
        JSONObject ret = new JSONObject();
        try {
        	SMP smp = getSMP();
        	printSraLog("Update SMP "+smp.getSMPIdString()+" object.");
        	try{
               smp.device.updateSMP(smp);
        	}catch(Exception e1){
        		printSraLog("querySyncStatus update pair "+smp.getSMPIdString()+" Exception", e1);
        	}
        	String status = smp.getSMPStatusStringKey();

            String progress = QuickFunc.getSMPProgressString(getDevList(), smp);
            progress =progress.replace("%", "").trim();
 
            if (smp.syncComplete() == true) {
                ret.put("status", "complete");
                ret.put("percentage", "100");
            }
            else if ( !"--".equals(progress) ) {
                ret.put("status", "inProgress");
                ret.put("percentage", progress);
            }
            else if ( ("SMPStatus_Syncing".equals(status)) ||
            		  ("SMPStatus_StatusNotInit".equals(status)) ||
            		  ("SMPStatus_Async".equals(status)) ||
            		  ( smp.isAsyncVolPair() && "SMPStatus_Pause".equals(status) )
            	)
            {
                ret.put("status", "inProgress");
                ret.put("percentage", "0");
            }
            else {
            	printSraLog("querySyncStatus strange status:"+status+", progress:"+progress);
            	ret.put("status", status);
                ret.put("percentage", "");
            }
            if (running == true) {
                ret.put("status", "running");
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    public JSONArray getMapInfoForSourceVolume() throws JobException {
        return getMapInfo(getSource(), getSrcVolumeId());
    }
    public JSONArray getMapInfoForTargetVolume() throws JobException {
        return getMapInfo(getTarget() ,getTgtVolumeId());
    }

    /**
     * An ID of 0 is the not-found value from getTgtVolumeId, so it is rejected rather than shown
     * as an empty map list.
     */
    public static JSONArray getMapInfo(Device dev, long vvid) throws JobException {
        if (vvid == 0)
            throw new JobException(11, "");
        return showMap(dev, vvid);
    }


    /**
     * Collects the volume's non-wildcard mappings, logs them with the ID in hex, then deletes
     * them; the first failure throws.
     */
    public static void deleteMappingByVolumeId(Device dev, long vvid)  throws JobException {

        ArrayList<filterObject> mappedObjs = getMappedObjsById(dev, vvid);
        printSraLog("Delete mapping of id: 0x" + Long.toHexString(vvid) + ", mapping: " + mappedObjs );
        deleteMappingByFilterObjs(dev, mappedObjs);
    }

    /**
     * Both keys start as empty strings and stay that way if no channel matches. Network channels
     * with bit 0 of the mode clear are skipped. The first channel with the physical number fills
     * "wwnn" and "wwpn" as {"A": …, "B": …} objects.
     */
    public static JSONObject getWWNNAndWWPNByPhyChlNo(Device dev, int phyChNo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("wwnn", "");
            ret.put("wwpn", "");
        }catch(JSONException e) {}

        ArrayList<Channel> channels = dev.dataManager.getEIObjects(10);
        for (Channel channel : channels) {
            if (channel.getChannelType() == Channel.Network &&
                ( (channel.getChannelMode() & 1 ) == 0 ) )
              continue;

            if (channel.getPhysicalChannelNumber() != phyChNo )
              continue;
            try {
                JSONObject wwnn = new JSONObject();
                wwnn.put("A", channel.getSlotAWWNN());
                wwnn.put("B", channel.getSlotBWWNN());
                ret.put("wwnn", wwnn);
                JSONObject wwpn = new JSONObject();
                wwpn.put("A", channel.getSlotAWWPN());
                wwpn.put("B", channel.getSlotBWWPN());
                ret.put("wwpn", wwpn);
            }
            catch(JSONException e) {}
            break;
        }
        return ret;
    }
    /**
     * Wraps getIP's per-slot A and B address objects under "ip".
     */
    public static JSONObject getChannelInfoByPhyNo(Device dev, int phyChNo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("ip", getIP(dev, phyChNo) );
        }catch(JSONException e) {}
        return ret;
    }

    /**
     * Maps the volume once per jMaps entry and host. An entry with unparsable chNo, scsiId or
     * lunNo aborts with JobException(5). The channel's type chooses the host list: Fibre, SAS,
     * FCoE and InfiniBand channels use wwns, network channels use iqns, and any other channel gets
     * an empty list, so nothing is mapped for it. Each mapping is read/write, and a single failed
     * mapping is logged and skipped.
     */
    public static void mapVolume(Device dev, long mapVolumeId, boolean isVV, JSONArray wwns, JSONArray iqns, JSONArray jMaps) throws JobException {

        boolean isReadOnly = false;
        Tool.printDebugMsg("jMaps:" + jMaps);
        //At first, got jMap info for parameter.
        for (int n = 0; n < jMaps.length(); n ++) {

            int phyChNo, scsiId, lun;
            try {
                JSONObject jObj = jMaps.getJSONObject(n);
                Tool.printDebugMsg("jMap object:" + jObj);

                phyChNo = Integer.parseInt(jObj.getString("chNo"));
                scsiId = Integer.parseInt(jObj.getString("scsiId"));
                lun    = Integer.parseInt(jObj.getString("lunNo"));
                Tool.printDebugMsg("phyChNo " + phyChNo + " scsiId " + scsiId + " lun" + lun);
            }
            catch (Exception e1) {
                throw new JobException(5);
            }

            Channel ch = dev.getChannelObject(phyChNo);
            boolean isIQN = ch.isNetHost();
            boolean  isFibre = ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() ||
                               ch.isInfiniBandHost() || ch.isInfiniBandHost();
            // For isFibre the wwns entries are plain WWN strings; for iSCSI each iqns entry is an
            // object with "iqn" and "chapName".
            JSONArray hosts = isFibre ? wwns : ( isIQN ? iqns : new JSONArray() );
            Tool.printDebugMsg("isFibre:"+isFibre+" isIQN:"+isIQN+" wwns:"+wwns+" iqns:"+iqns);

            // A needed but empty host list aborts the whole call, even if earlier entries were
            // already mapped.
            if ((isFibre && wwns.length() == 0) || (isIQN && iqns.length() == 0 ))
                throw new JobException(5);


            try {
                for (int j = 0; j < hosts.length(); j ++) {
                    String hostid, chapName = "";
                    if (isFibre)
                      hostid  = hosts.getString(j);
                    else {
                        hostid = ((JSONObject)hosts.get(j)).getString("iqn");
                        chapName = ((JSONObject)hosts.get(j)).getString("chapName");
                    }
                    try {
                        createCustomizedMap(dev, mapVolumeId, isVV, phyChNo, scsiId, lun,
                                            isFibre ? hostid : null , isIQN ? hostid : null, chapName,
                                            "", 0, 0, isReadOnly, "0.0.0.0" ,"FFFFFFFFFFFFFFFF");
                    }
                    catch (Exception e) {
                        Tool.printDebugMsg("", e);
                        continue;
                    }
                }
            }
            catch (Exception e) {
                Tool.printDebugMsg("", e);
                continue;
            }
        }
    }

    /**
     * The volume must exist on the device, or JobException(11) is thrown. A snapshotId of -1
     * creates a new snapshot labelled testFailOver or doFailOver, and a result of 0 is an error.
     * For example, isTest with -1 creates snapshot S, maps S as a non-volume, and returns S with
     * S's maps. A non-test call maps vvid as a volume, while "snapshot" still describes
     * snapshotId.
     */
    public static JSONObject doFailover(Device dev, long vvid, long snapshotId, boolean isTest,
                                        JSONArray wwns, JSONArray iqns, String pair_ID,JSONArray jMaps) throws JobException {
        BAT si;
        BAT vv = (BAT) dev.getBATObject(vvid);

        if (vv == null )
            throw new JobException(11);

        if (snapshotId == -1l) { // There is no specific snapshot
            snapshotId = createSnapshot(vv, isTest ? BAT_ATTR_TESTFAILOVER : BAT_ATTR_DOFAILOVER, pair_ID);
            if(snapshotId == 0l) throw new JobException(1, "create snapshot fail");
        }

        long mapVolumeId = isTest ? snapshotId : vvid;

        mapVolume(dev, mapVolumeId, !isTest, wwns, iqns, jMaps);
        si = dev.getBATObject(snapshotId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("snapshot", getSIObj(si));
            obj.put("map", showMap(dev, mapVolumeId));
        }
        catch (JSONException e) { }
        return obj;
    }

    /**
     * Each predicate compares the snapshot's label with one of the BAT_ATTR_* values; a snapshot
     * without a label matches none of them.
     */
    static boolean isSICreatedByDoFailOver(BAT bat) {
        return BAT_ATTR_DOFAILOVER.equals(bat.getSRALabel());
    }
    static boolean isSICreatedByTestFailOver(BAT bat) {
        return BAT_ATTR_TESTFAILOVER.equals(bat.getSRALabel());
    }
    static boolean isSICreatedByPrepareFailOver(BAT bat) {
        return BAT_ATTR_PREPAREFAILOVER.equals(bat.getSRALabel());
    }

    /**
     * Synchronized on the class, so snapshot creation through this adapter runs one at a time. The
     * host agent is put into the flush map only when it is in-band. A progress state other than 3
     * throws with the progress status key. Only the first new ID is used and given the label. A
     * failure to set the label is logged, but the ID is still returned, so that snapshot will not
     * be found by label. The result is 0 when no ID was produced.
     */
    synchronized private static long createSnapshot(BAT vv, String label, String pair_ID) throws JobException {
        Device dev = vv.device;
        ArrayList<BAT> batList = new ArrayList<BAT>();
        batList.add(vv);
        Map agentListForFlush = Collections.synchronizedMap(new HashMap());
        Agent host = vv.device.getAgent();
        if (host.inband)
            agentListForFlush.put(host.ip, host);
        JobProgress prog = new JobProgress(PartitionJobs.Keys.PART_CREATESNAPSHOT.key(), 1);
        PartitionJobs partJob = new PartitionJobs();
        ArrayList<Long> newSIId = new ArrayList<Long>();
        partJob.createSnapshotImage(agentListForFlush, vv.device, batList, prog, pair_ID, newSIId);

        if (prog.getState() != 3) {
            throw new JobException(1, prog.getStatusKey());
        }

        // Set attribute
        long snapshotId = 0l;
        if (newSIId.size() > 0) {
            snapshotId = newSIId.get(0).longValue();
            BAT bat = dev.getBATObject(snapshotId);
            String[] val = new String[1];
            val[0] = label;
            try {
                dev.setDataServiceAttrOneKeyMultiValue(bat, BAT.wellKnownAttrs[4], val);
                bat.initAttribute();
            } catch (EIException e) {
                Tool.printDebugMsg("Exception happened in Setting SI Attribute...", e);
                e.printStackTrace();
            } catch (AgentException e) {
                Tool.printDebugMsg("Exception happened in Setting SI Attribute...", e);
                e.printStackTrace();
            }
        }
        return snapshotId;
    }

    /**
     * Snapshots are listed oldest first, as getSnapshotList orders them.
     */
    public static JSONArray showSnapshot(Device dev, long vvid) {

        JSONArray siList = new JSONArray();
        for (BAT si : getSnapshotList(dev,vvid)) {
            siList.put(getSIObj(si));
        }
        return siList;
    }

    /**
     * Scans from the end of the ascending time list, so the first match is the newest snapshot
     * with that label.
     */
    static BAT getLastSnapshotBySRALabel(Device dev, long vvid, String label) {
        ArrayList<BAT> siList = getSnapshotList(dev,vvid);

        for (int i = siList.size() - 1; i >= 0 ; i--) {
            BAT bat = siList.get(i);
            if (label.equals(bat.getSRALabel())) {
                return bat;
            }
        }
        return null;
    }
    /**
     * Also scans from the end, so the returned list is newest first; callers delete in that order.
     */
    static ArrayList<BAT> getSnapshotBySRALabel(Device dev, long vvid, String label) {
        ArrayList<BAT> rc = new ArrayList<BAT>();
        ArrayList<BAT> siList = getSnapshotList(dev,vvid);

        for (int i = siList.size() - 1; i >= 0; i--) {
            BAT bat = siList.get(i);
            if (label.equals(bat.getSRALabel())) {
                rc.add(bat);
            }
        }
        return rc;
    }


    /**
     * Keeps only valid active snapshots of the volume and sorts them ascending by actual time, so
     * index 0 is the oldest.
     */
    static ArrayList<BAT> getSnapshotList(Device dev, long vvid) {
        BAT vv = (BAT) dev.getBATObject(vvid);
        ArrayList<BAT> siList = new ArrayList<BAT>();

        for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot() ) {
            if (si.isValidActive())
              siList.add(si);
        }
        Collections.sort( siList,
                new Comparator <BAT>() {
                    public int compare(BAT si1, BAT si2) {
                        return (si1.getActActualTime() > si2.getActActualTime()) ? 1 : -1;
                    }
                }
        );
        Tool.printDebugMsg("getSnapshotList ready to return");
        return siList;
    }

    /**
     * Builds {"id": "snap-<id>", "name": "Snap-<id>", "time": …}, where the time uses the
     * yyyy-MM-dd'T'HH:mm:ss pattern followed by the zone string from element 1 of the device time.
     * The formatter is created per call, so no SimpleDateFormat instance is shared between
     * threads. Any failure is logged and returns whatever keys were set.
     */
    private static JSONObject getSIObj(BAT siBAT) {
        SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        JSONObject siObj = new JSONObject();
        try {
            siObj.put("id", "snap-" + siBAT.getBATIdString());
            siObj.put("name", "Snap-" + siBAT.getBATIdString());
            // set the time zone
            Device device = siBAT.device;
            String timeZone = Device.getTimeZoneString(
                (Integer) siBAT.device.getTime().get(1));

            String timeStr = siBAT.getActActualTimeString(DATE_FMT) + timeZone;

            siObj.put("time", timeStr);
        }
        catch (Exception e) {
            Tool.printDebugMsg("getSIObj except", e);
        }
        return siObj;
    }

    /**
     * Produces one object per non-wildcard mapping of the ID, with every value as a string. The
     * logical channel is converted to a physical one and the slot is looked up from the SCSI ID.
     * chType is "iSCSI", "FC" or "". For iSCSI the host ID, alias and CHAP name and password come
     * from the IQN record; for FC the host ID comes from the filter itself.
     */
    public static JSONArray showMap(Device dev, long vvid) {

        JSONArray mapList = new JSONArray();
        ArrayList<filterObject> mappedObjs = getMappedObjsById(dev, vvid);
        for (filterObject lunFilter : mappedObjs) {
            int logicalChNo = lunFilter.getChannelNum();
            JSONObject mapObj = new JSONObject();
            try {
                int chNo = dev.transferLogicalChannelToPhysical(logicalChNo,1);
                int scsiId = lunFilter.getScsiID();
                String slot = getSlotBySCSIId(dev, chNo, scsiId);
                mapObj.put("chNo", "" + chNo);
                mapObj.put("logicalChNo", "" + logicalChNo);
                mapObj.put("scsiId", "" + scsiId );
                mapObj.put("slot", slot);
                mapObj.put("lunNo",  "" + lunFilter.getLunNum());
                mapObj.put("hlunNo", "" + lunFilter.getActualLun());
                mapObj.put("hostId", "");
                mapObj.put("alias", "");
                mapObj.put("accessMode", "" +  lunFilter.getProtectMode());
                mapObj.put("chapName", "");
                mapObj.put("chap", "");
                boolean isISCSI = dev.isLogicalChannelNumISCSI(logicalChNo) ;
                boolean isFibre = dev.isLogicalChannelNumFibreSCSISAS(logicalChNo);
                mapObj.put("chType", isISCSI? "iSCSI" : (isFibre ? "FC" : "") );
                if (lunFilter.isWildCard() ==false) {
                    if (isISCSI) {
                        IscsiIQN iqn = dev.getIQNByID(lunFilter.getHostId());
                        if (iqn != null) {
                            mapObj.put("hostId", iqn.getHostIQN());
                            mapObj.put("alias", iqn.getAliasName());
                            mapObj.put("chapName", iqn.getUserName());
                            mapObj.put("chap", iqn.getUserPassword());
                        }
                    }
                    else if (isFibre) {
                        mapObj.put("hostId", lunFilter.getHostId());
                        wwnObject wwn = dev.getWWNByID(lunFilter.getHostId());
                        if (wwn  != null)
                            mapObj.put("alias", wwn.getAliasName());
                        else
                            mapObj.put("alias", "");
                    }
                }
            }
            catch (JSONException e) {}
            mapList.put(mapObj);
        }
        return mapList;
    }
    
    /**
     * Starts with empty A and B objects, which stay empty if nothing matches. The row position in
     * the network parameter list is used as the channel number, because k moves with i. Only rows
     * with an empty field 3 and a matching number count, and the loop stops after the first one.
     */
    static JSONObject getIP(Device dev, int phyChNo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("A", new JSONObject() );
            ret.put("B", new JSONObject() );
        }catch(JSONException e) {}

        Vector v = InfoTreeNodeList.getNetworkParameter(dev);
        for (int i = 0, j = 0, k = 0; i < v.size(); k ++, i ++) {

            String[] value = (String[]) v.elementAt(i);
            int chNo = k;
            if (!value[3].equals("") || phyChNo != chNo )
              continue;
            int mode = Integer.parseInt(value[0]);
            int type = Integer.parseInt(value[5]);
            if (value[11].equals("0.0.0.0")) mode  =  -1;

            if (mode != -1) {

                String ipv4slotA = value[11].equals("0.0.0.0")
                                   ? "" : value[11];
                String ipv6slotA = value[14];

                JSONObject aipInfo = new JSONObject();

                try {
                    aipInfo.put("ipv4", ipv4slotA);
                    aipInfo.put("ipv6", ipv6slotA);
                    ret.put("A", aipInfo);
                }
                catch(JSONException e) {
                }

                if (dev.supportRedundantIP() && value[3].equals("") ) {
                    String ipv4slotB =
                        value[17].equals("0.0.0.0") ? "" : value[17];
                    String ipv6slotB = value[20];

                    JSONObject bipInfo = new JSONObject();
                    try {
                        bipInfo.put("ipv4", ipv4slotB);
                        bipInfo.put("ipv6", ipv6slotB);
                        ret.put("B", bipInfo);
                    }
                    catch(JSONException e) {
                    }
                }
            }//end of mode
            break;  //found.
        }
        return ret;
    }
    
    /**
     * Returns "B" only when the SCSI ID is in the channel's second host ID list and not in the
     * first. Every other case gives "A": found in the first list, found in neither, or the channel
     * number missing.
     */
    static String getSlotBySCSIId(Device dev, int chNo, int scsiId) {

        Channel[] chs = dev.getHostChannel();
        Channel ch = null;
        for (int i = 0; i < chs.length; i ++) {
            if (chs[i].getPhysicalChannelNumber() == chNo ) {
                ch = chs[i];
                break;
            }
        }
        if (ch != null) {
            int[] aid = ch.getHostIdList(true);
            int[] bid = ch.getHostIdList(false);

            for (int i = 0; i < aid.length; i ++) {
                if (aid[i] == scsiId)
                  return "A";
            }
            for (int i = 0; i < bid.length; i ++) {
                if (bid[i] == scsiId)
                  return "B";
            }
            return "A";
        }
        return "A"; //strange, there's no this chNo.
    }

    /**
     * Filters the device's LUN filter objects by matching volume ID and drops wildcard entries, so
     * wildcard maps are never listed or deleted by this adapter.
     */
    private static ArrayList<filterObject>  getMappedObjsById(Device dev, long vvid) {
        ArrayList<filterObject> mappedObjs = new ArrayList<filterObject>();
        ArrayList<filterObject> lunFilters = (ArrayList<filterObject>) dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
        for (filterObject lunFilter : lunFilters) {
            if ( ((lunFilter.getSnapshotLVolId() == vvid)) && (lunFilter.isWildCard() ==false ))
                mappedObjs.add(lunFilter);
        }
        return mappedObjs;
    }

    /**
     * Sorts the caller's list in place by descending entry index, so mappings are removed from the
     * highest entry down. The first AgentException or EIException becomes JobException(21) with
     * the error text, and any remaining mappings are kept.
     */
    private static void deleteMappingByFilterObjs(Device dev, ArrayList<filterObject> mappedObjs) throws JobException {

        Collections.sort(mappedObjs, new Comparator <filterObject> () {
                                        public int compare(filterObject o1, filterObject o2)
                                        {
                                          return o2.getEntryIndex() - o1.getEntryIndex();
        }});

        for (filterObject mapObj : mappedObjs) {
            try {
                mapObj.delMe();
                printSraLog("Mapping deleted: CHL" + mapObj.getChannelNum() + " ID" + mapObj.getScsiID() +
                        " LUN" + mapObj.getLunNum() + " hostID " + mapObj.getHostId());
            }
            catch(AgentException ae) {
                throw new JobException( 21, "deleteMapping", new String[]{ ae.toString() } );
            }
            catch(EIException ee) {
                throw new JobException( 21, "deleteMapping", new String[]{ ee.toString() } );
            }
        }
    }

    /**
     * Returns the lowest LUN below the device's current LUN count that has no simple, wildcard or
     * filter mapping on that channel and ID, or -1 if none is free. For example, with a count of 3
     * and only LUN 0 taken, it returns 1.
     */
    public static int getFreeLun(Device device, int logChNo, int scsiId) {
        int lun = -1;
        int maxLun = device.getPage61().getCurrentLuns();
        for (int i = 0; i < maxLun; i ++)
          if (device.isSimpleMapped(logChNo, scsiId, i) == 0 &&
              device.isWildCardMapped(logChNo, scsiId, i) == 0 &&
              device.isFilterMapped(logChNo, scsiId, i) == 0   ) {
              lun = i;
              break;
          }
        return lun;
    }

    /**
     * Access mode is 0 for read/write and 1 for read-only. Given an IQN, the host record is found
     * or created first, with null CHAP values turned into "", and its alias is reused. Devices
     * with the new filter use setMapNewFilterGroup, which takes priority. Other devices need an
     * existing BAT and use setMap with the LD/LV index and partition tag of its BAS; these default
     * to -1 and 0 when there is no BAS. Only setMap gets mask and include.
     */
    public static void createCustomizedMap(Device dev, long vvid, boolean isVV, int phyChNo, int scsiId,
                                           int ilun, String wwn, String iqn, String chapName, String chap,
                                           int priority, int include, boolean isReadOnly,
                                           String ip, String mask) throws JobException {
        String name = null;
        String aliasName = null;
        int hlun = -1;

        int accessMode = 0 ; //0 for read/write, 1 for read only
        if (isReadOnly)
            accessMode = 1;

        if (iqn != null) {
            String strChapName  = ( chapName == null ) ? "" : chapName;
            String strChap      = ( chap == null )     ? "" : chap;
            String strTargetName     = "";
            String strTargetPassword = "";
            IscsiIQN iqnI = getCreateIQN(dev, "", iqn, strChapName, strChap, strTargetName, strTargetPassword, ip, "255.255.255.0");
            aliasName = iqnI.getAliasName();
        }

        if ( dev.isSupportNewFilter ) {
        	QuickFunc.setMapNewFilterGroup(dev, -1l, vvid, phyChNo, scsiId, ilun, hlun, isVV, !isVV, 
        			false, 0, wwn, iqn, name, aliasName, 0, priority, accessMode, false );
        }
        else {
        	int ldlvIdx = -1;
            int partIdx = 0;
            BAT bat = (BAT) dev.getBATObject(vvid);
            if (bat == null )
                throw new JobException(11, "");
            dev.dataManager.getEIObjects(22);

            BAS bas = (BAS) dev.getBASObject(bat.getBASUid());
            if (bas != null) {
                ldlvIdx = bas.getLdLvId();
                partIdx = bas.getPartitionTag();
            }
            QuickFunc.setMap(dev, ldlvIdx, vvid, partIdx, phyChNo, scsiId, ilun,
                    true, false, false, false, 0, wwn, mask,
                    name, include, accessMode, iqn, false, -1, aliasName);
        }
    }

    /**
     * The host IQN is lowercased before the exact comparison, so stored IQNs match only if they
     * are also lowercase. An existing record is returned unchanged, and the CHAP and target values
     * are used only when a new record is created.
     */
    public static IscsiIQN getCreateIQN(Device device, String aliasName, String hostIQN, String userName, String userPassword,
                                 String targetName, String targetPassword, String ip, String mask) throws JobException {

        IscsiIQN iqn = null;
        ChannelParam param = new ChannelParam(ChannelJobs.Keys.CHANNEL_CREATEIQN.code());
        hostIQN =  hostIQN.toLowerCase();
        ChannelJobs job = new ChannelJobs(param);
        ArrayList<IscsiIQN> aIQNs = (ArrayList<IscsiIQN>) device.dataManager.getEIObjects(30);

        printSraLog("Check IQN " + hostIQN + " in system...");
        for (IscsiIQN iqnObj : aIQNs) {
            printSraLog("IQN:" + iqnObj.getAliasName() + ", hostIqn:" + iqnObj.getHostIQN());
            if ( iqnObj.getHostIQN().equals(hostIQN) ) {
                printSraLog("IQN " + hostIQN + " found, name:" + iqnObj.getAliasName());
                iqn = iqnObj;
                break;
            }
        }
        if (iqn == null ) {
            Random rand = new Random();
            // An empty aliasName gets a fixed prefix plus a random number below 9000000. The loop
            // redraws until no existing record has that alias, so a given alias that is already
            // taken is replaced by a random one.
            String alias = aliasName.length() != 0 ? aliasName : "VmwareSra" + Integer.toString(rand.nextInt(9000000));
            boolean ok = false;

            do{
            	ok = true;
            	for (IscsiIQN iqnObj : aIQNs) {
            		if (iqnObj.getAliasName().equals(alias) ){
            			ok = false;
            			break;
            		}
            	}
            	if (!ok) {
            		alias ="VmwareSra" + Integer.toString(rand.nextInt(9000000));
            	}
            } while(ok != true );
            printSraLog("Ready to add device:"+device+", new IQN, alias:"+alias+", IQN:"+hostIQN);
            iqn = job.createIQN(device, alias, hostIQN, userName, userPassword, targetName, targetPassword, ip, mask);
        }
        return iqn;
    }

    //Restore SMPs status to System Initial Condition
    public void clearSMPsStatus(boolean success) throws AgentException, EIException {
    	// Both branches write discoverDevices into the same pair attribute; they differ only in
    	// which pair object gets it. On success, the target device's pairs are searched by ID
    	// string against pair_ID, and the last match wins. With no match, the adapter's own pair
    	// is used.
    	if ( success == true ){
    		SMP smp = getSMP();
    		Device target = getTarget();
    		// pair_ID must be non-null here, since equals is called on it for every pair on the
    		// target.
    		for(SMP smptemp : (ArrayList<SMP>)target.dataManager.getEIObjects(32)){
    			if( pair_ID.equals(smptemp.getSMPIdString()) )
    				smp = smptemp;
    		}
    		printSraLog("Replication Status: "+smp.getSRAType()+", smp: "+smp.toString());
    		if(smp!=null)
    			smp.setAttribute(dataServiceCode.SMPObjCommonAttribute[1],SMP_ATRT_DISCOVERDEVICES);
    	}
    	else{
    		SMP smp = getSMP();
			smp.setAttribute(dataServiceCode.SMPObjCommonAttribute[1],SMP_ATRT_DISCOVERDEVICES);
    	}
    }
}
