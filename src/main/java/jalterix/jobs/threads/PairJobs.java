/*
 * Runs pair jobs on SMP objects across storage devices. run() reads the operation code from
 * m_param and calls one worker: delSMP, editPair, pausePair or resumePair, syncPair, asyncPairs,
 * splitPairs or switchPairs. Each worker reports through a JobProgress passed to updateProg. Most
 * workers call checkPairStatus first. They use tryGetSMPTarDev, which searches m_devList for the
 * device holding the far end of a remote pair. The group async and split jobs lock each source
 * volume on every host agent, either directly or through a VSS command file, run the pair command,
 * unlock, and then delete any snapshot the agent created. createPair is public and has no branch
 * in run().
 */
package jalterix.jobs.threads;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.CreatePairParam;
import jalterix.jobs.params.PairParam;
import jalterix.jobs.params.ThresholdParam;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import jalterix.snapshot.SnapshotVolInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import tool.Tool;

/**
 * Results of run() reach callers only through the JobProgress objects handed to updateProg. The
 * public worker methods instead throw JobException carrying a message key and leave finishing the
 * progress to their caller.
 */
public class PairJobs extends MyObservable implements Runnable
{
    //////////////////
    // Enumeration
    public enum Keys
    {
        /**
         * Each constant holds three values. The numeric code is compared with PairParam.getType()
         * in run() and checkPairStatus. The key is used as the JobProgress title. The short string
         * is returned by strCode(). Codes run 0 to 9 in declaration order. A new constant needs an
         * unused code, or it would match an existing branch.
         */
        PAIR_CREATE(0, "job_createPair", "create"),
        PAIR_DELETE(1, "job_deletePair", "delete"),
        PAIR_EDIT(2, "job_editPair", "edit"),
        PAIR_PAUSE(3, "job_pausePair", "pause"),
        PAIR_SYNC(4, "job_syncPair", "sync"),
        PAIR_ASYNC(5, "job_asyncPair", "async"),
        PAIR_SPLIT(6, "job_splitPair", "split"),
        PAIR_SWITCH(7, "job_switchPair", "switch"),
        PAIR_UNASSIGN(8, "job_unassignPairTarget", "unassign"),
        PAIR_RESUME(9, "job_resumePair", "resume");

        private final String m_key;
        private final int m_code;
        private final String m_strcode;

        private Keys(int code, String key, String strcode)
        {
            m_code = code;
            m_key = key;
            m_strcode = strcode;
        }

        public String key() { return m_key; }

        public String strCode() { return m_strcode; }

        public int code() { return m_code; }
    }
    //////////////////
    // Member Variables
    private ArrayList<Device> m_devList;
    /**
     * run() reads this on every call, so only an instance made with the two-argument constructor
     * can be run. The one-argument form suits direct calls to the public worker methods.
     */
    PairParam m_param;
    private final boolean ENABLE_ASYNC_TARGET_SI = false;

    /////////////////////
    // Constructor
    public PairJobs(ArrayList<Device> devList, PairParam param)
    {
        // The list is stored by reference. tryGetSMPTarDev searches it to find the device that
        // holds the other end of a remote pair.
        this.m_devList = devList;
        this.m_param = param;
    }

    /**
     * Leaves m_param unset, so this form is for calling createPair, delSMP and the other workers
     * directly rather than through run().
     */
    public PairJobs(ArrayList<Device> devList)
    {
        m_devList = devList;
    }

    /**
     * Picks one branch by comparing m_param.getType() with each Keys code. Every branch builds its
     * own JobProgress, calls one worker, reports 100 percent, sleeps one second and then finishes.
     * A JobException supplies the failure message key. Any other exception fails with the default
     * or a fixed key. The create, unassign and resume codes have no branch, so run() does nothing
     * for them. Resume is reached through the pause branch instead.
     */
    @Override
    public void run()
    {
        if (m_param.getType() == Keys.PAIR_DELETE.code()) {
            JobProgress prog = new JobProgress(Keys.PAIR_DELETE.key(), 1);
            try {
                // delSMP sets its own intermediate percentages on prog. It throws JobException
                // when the SMP and SMS deletion returns nonzero. In one case that deletion marks
                // prog failed and still returns 0: a remote destination extent exists but no
                // target device is connected.
                delSMP(m_param.getPair(), m_param.isUnassign(), m_param.getTarDevice(), m_param.getAllDev(), prog);

                // The one-second sleep separates the 100 percent update from the finish update. An
                // interrupt only shortens the wait.
                updateProg(prog.setProg(100));

                try { Thread.sleep(1000); } catch (InterruptedException ex) {}

                updateProg(prog.setFinish("message_delVolPairSuccess"));

            } catch (JobException jobEx) {
                // Only a JobException carries a message key. The general catch below handles
                // agent, EI and runtime failures with the default failed state.
                updateProg(prog.setFailed(jobEx.getMsgKey()));
            } catch (Exception e) {
                updateProg(prog.setFailed());
            }

        } else if (m_param.getType() == Keys.PAIR_EDIT.code()) {
            JobProgress prog = new JobProgress(Keys.PAIR_EDIT.key(), 1);
            try {
                // comp is passed as 1 or 0 because editPair compares it with the pair's data
                // compression type as an int.
                editPair(m_param.getPair(), m_param.getName(), m_param.getDescription(), m_param.isComp() ? 1 : 0,
                    m_param.getRTTIdx(), m_param.getPriority(), m_param.targetSnapshot(), prog);

                updateProg(prog.setProg(100));

                try { Thread.sleep(1000); } catch (Exception ex) { }

                updateProg(prog.setFinish());

            } catch (JobException jobEx) {
                updateProg(prog.setFailed(jobEx.getMsgKey()));
            } catch (Exception e) {
                updateProg(prog.setFailed());
            }

        } else if (m_param.getType() == Keys.PAIR_PAUSE.code()) {
            JobProgress prog = new JobProgress(Keys.PAIR_PAUSE.key(), 1);

            // Progress is published before the pair is read, so observers see 30 percent even when
            // checkPairStatus rejects the operation.
            updateProg(prog.setProg(30));

            SMP smp = m_param.getPair();
            try {
                // The pause code acts as a toggle. An unpaused pair is paused. A paused pair is
                // resumed with the whole PairParam, because resumePair may have to run asyncPairs
                // with its flush agents and threshold settings.
                if (!smp.syncIsPaused()) {
                    pausePair(smp);
                } else {
                    resumePair(smp, m_param);
                }

                updateProg(prog.setProg(100));

                try { Thread.sleep(1000); } catch (Exception e) {}

                updateProg(prog.setFinish());

            } catch (JobException jobEx) {
                updateProg(prog.setFailed(jobEx.getMsgKey()));
            } catch (Exception e) {
                Tool.printDebugMsg("pause or resume Fail", e);
                updateProg(prog.setFailed());
            }
        } else if (m_param.getType() == Keys.PAIR_SYNC.code()) {
            JobProgress prog = new JobProgress(Keys.PAIR_SYNC.key(), 1);
            updateProg(prog.setProg(10));
            try {
                // Unlike the delete and edit branches, a JobException here is handed to setFailed
                // as the exception itself rather than as its message key.
                syncPair(m_param.getPair(), prog);
                updateProg(prog.setProg(100) );
                try{ Thread.sleep(1000); }catch(Exception e){}

                updateProg(prog.setFinish("volumeCopyMirrorPane_Msg_StartSync"));

            } catch (JobException e) {
                updateProg(prog.setFailed(e) );
            } catch (Exception e) {
                Tool.printDebugMsg("syncPair Fail",e);
                updateProg(prog.setFailed("volumeCopyMirrorPane_Msg_StartSyncFailed") );
            }

        } else if (m_param.getType() == Keys.PAIR_ASYNC.code()) {
            // This progress object also carries the device from the param, which only the async
            // branch supplies.
            JobProgress prog = new JobProgress(Keys.PAIR_ASYNC.key(), 1, m_param.getDevice());
            try {
                // The flush agent and device manager maps are read directly from the param.
                // asyncPairs closes and clears the flush agent map in its finally block, so it is
                // empty after this call whatever the outcome.
                asyncPairs(m_param.agentListForFlush, m_param.filteredDeviceMgrList,
                    m_param.getPairs(), m_param.getNeedSetDefaultThres(), m_param.getThresParams(), prog);

                updateProg(prog.setProg(100));
                try { Thread.sleep(1000); } catch (Exception e) {}

                // asyncPairs stores its success key in the progress status key, with flush result
                // text after a comma when a flush reported something. An empty status key falls
                // back to the default finish message.
                if (!"".equals(prog.getStatusKey())) {
                    updateProg(prog.setFinish(prog.getStatusKey()));
                } else {
                    updateProg(prog.setFinish());
                }
            } catch (JobException e) {
                Tool.printDebugMsg("asyncPair Fail", e);
                updateProg(prog.setFailed(e));
            } catch (Exception e) {
                Tool.printDebugMsg("asyncPair Fail", e);
                updateProg(prog.setFailed());
            }

        } else if (m_param.getType() == Keys.PAIR_SPLIT.code()) {
            JobProgress prog = new JobProgress(Keys.PAIR_SPLIT.key(), 1);
            try {
                // splitPairs leaves the flush agents open. Only asyncPairs and createPair call
                // closeAgent.
                splitPairs(m_param.agentListForFlush, m_param.getPairs(), prog);
                updateProg(prog.setProg(100));
                try { Thread.sleep(1000); } catch (Exception e) {}

                if (!"".equals(prog.getStatusKey())) {
                    updateProg(prog.setFinish(prog.getStatusKey()));
                } else {
                    updateProg(prog.setFinish());
                }
            } catch (JobException e) {
                updateProg(prog.setFailed(e));
            } catch (Exception e) {
                Tool.printDebugMsg("splitPairs Fail", e);
                updateProg(prog.setFailed());
            }

        } else if (m_param.getType() == Keys.PAIR_SWITCH.code()) {
            JobProgress prog = null;
            // Devices reporting isESVA get a different job title key. The switch work is identical
            // for both.
            if (m_param.getDevice().isESVA()) {
                prog = new JobProgress("job_switchPairVV", 1);
            } else {
                prog = new JobProgress(Keys.PAIR_SWITCH.key(), 1);
            }
            try {
                switchPairs(m_param.getPair(), prog);
                updateProg(prog.setProg(100) );
                try{ Thread.sleep(1000); }catch(Exception e){}

                updateProg(prog.setFinish("message_switchComplete"));

            } catch (JobException e) {
                updateProg(prog.setFailed(e) );
            } catch (Exception e) {
                Tool.printDebugMsg("switchPairs Fail",e);
                updateProg(prog.setFailed("message_switchSrcTargetFailed") );
            }
        }
    }

    /**
     * Writes only the fields that differ from the pair's current values, stepping progress through
     * 20, 40, 60 and 80. A null name or description, or -1 for priority or rttIdx, means leave
     * that field unchanged. AgentException and EIException become JobException with
     * msg_editPairFail. Reaching 100 percent and finishing are left to the caller.
     */
    public void editPair(SMP smp, String name, String desc, int comp, int rttIdx,
    int priority, boolean targetSnapshot, JobProgress prog) throws JobException
    {
        updateProg(prog.setProg(10));
        try {
            updateProg(prog.setProg(20));
            // The null test comes first so compareTo is never called on a null name. Equal names
            // skip the set call and its round trip to the device.
            if (name != null && name.compareTo(smp.getName()) != 0) {
                smp.setName(name);
            }

            updateProg(prog.setProg(40));

            if (desc != null && desc.compareTo(smp.getComment()) != 0) {
                smp.setComment(desc);
            }

            updateProg(prog.setProg(60));

            // -1 is the caller's marker for leaving priority unchanged. Any other value is written
            // only if it differs from the current priority.
            if (priority != -1 && priority != smp.getPriority()) {
                smp.setPriority(priority);
            }

            updateProg(prog.setProg(80));

            // Compression is changed only for async pairs on devices reporting remote async
            // compression support. For every other pair the comp argument is ignored.
            if (smp.isAsyncVolPair() && smp.device.isSupportDSRemoteAsyncCompress()) {
                if(smp.getDataCompType() != comp)
                {
                    smp.setDataCompType(comp);
                }
            }

            // The split timeout is written only when the pair records a nonzero destination
            // subsystem uid. A pair with 0 there ignores rttIdx even when it differs.
            if(rttIdx != -1 && smp.getAdaptiveSplitTimeout() != rttIdx)
            {
                if(smp.getDstSMSSubsytemUid() != 0)
                {
                    smp.setAdaptiveSplitTimeout(rttIdx);
                }
            }

            // Target snapshot is toggled only for async pairs on devices with target snapshot
            // support. The setting is stored as the text Enable or Disable in a pair attribute.
            if (smp.device.supportTargetSnapshot()) {
                if (smp.isAsyncVolPair() && smp.isTargetSnapshotEnabled() != targetSnapshot) {
                    smp.setAttribute(dataServiceCode.virtualObjAttribute[25],
                        targetSnapshot ? "Enable" : "Disable");
                }
            }
        } catch (AgentException ae) {
            throw new JobException(1, "msg_editPairFail");
        } catch (EIException ee) {
            throw new JobException(1, "msg_editPairFail");
        }
    }

    /**
     * Nothing changes when sync is not in progress after checkPairStatus passes. checkPairStatus
     * refuses volume mirrors, and canDoOp codes 19 and 20, for pause. After pauseSync the device
     * refreshes the pair, so later syncIsPaused checks, such as the toggle in run(), see the new
     * state.
     */
    public void pausePair(SMP smp) throws JobException
    {
        checkPairStatus(Keys.PAIR_PAUSE.code(), smp);
        try {
            if (smp.syncIsInProgress()) {
                smp.pauseSync();
                smp.device.updateSMP(smp);
            }
        } catch (AgentException ae) {
            // Both failure types become JobException(1) with no message key, so run() has no
            // specific text to report.
            throw new JobException(1);
        } catch (EIException ee) {
            throw new JobException(1);
        }
    }

    /**
     * Checks resume rules, tries to rebuild a broken remote pair, and then continues the sync
     * along one of three paths. The path depends on split state, target snapshot support, the role
     * switch count and async mode. If the destination SMS uid is still 0 after the rebuild
     * attempt, the pair cannot resume and the job fails with message_brokenPairNotRecovered.
     */
    public void resumePair(SMP smp, PairParam pp) throws JobException
    {
        checkPairStatus(Keys.PAIR_RESUME.code(), smp);

        try {
            // The target device is looked up before the remote check because
            // checkAndReassignBrokenPair needs it. For a local pair tryGetSMPTarDev simply returns
            // the pair's own device.
            Device tarDev = tryGetSMPTarDev(smp);
            if (smp.isSMPwithRemoteMe()) {

                checkAndReassignBrokenPair(smp, tarDev);
            }

            if (smp.getDstSMSUid() == 0) {
                throw new JobException(1, "message_brokenPairNotRecovered");
            }

            // A split, paused pair that is neither a volume copy nor async gets continueSync
            // followed by reSync, and then a device refresh.
            if (smp.isVolSplit() && smp.syncIsPaused() && !smp.isVolumeCopy() && !smp.isAsyncVolPair()) {
                smp.continueSync();
                smp.reSync();
                smp.device.updateSMP(smp);
            } else if (smp.syncIsPaused()) {
                // The special handling applies only when the device supports target snapshots and
                // the role switch sync count is 0. Otherwise a paused pair just gets continueSync
                // and a refresh.
                if(smp.device.supportTargetSnapshot() && smp.getRoleSwitchSyncTimes() == 0)
                {
                    if (smp.isAsyncVolPair()) {
                        ArrayList<SMP> smpList = new ArrayList<SMP>();
                        // fakeProg collects the asyncPairs outcome without showing it to
                        // observers. A JobException thrown by asyncPairs is not caught in this
                        // method and reaches the caller directly.
                        JobProgress fakeProg = new JobProgress("", 1);
                        smpList.add(smp);
                        smp.continueSync();
                        // Only this pair is passed on, through the one-element smpList built just
                        // above.
                        asyncPairs(pp.agentListForFlush, pp.filteredDeviceMgrList, smpList,
                            pp.getNeedSetDefaultThres(), pp.getThresParams(), fakeProg);

                        smp.device.updateSMP(smp);
                        // State 2 on the private progress is treated as failure. Its status key
                        // becomes the message of the thrown JobException.
                        if (fakeProg.getState() == 2) {
                            throw new JobException(1, fakeProg.getStatusKey());
                        }
                    } else {
                        smp.continueSync();
                        smp.reSync();
                        smp.device.updateSMP(smp);
                    }
                } else {
                    smp.continueSync();
                    smp.device.updateSMP(smp);
                }
            }
        } catch (AgentException ae) {
            throw new JobException(1);
        } catch (EIException ee) {
            throw new JobException(1);
        }
    }

    /**
     * Swaps the source and target roles of a pair. First it revalidates the pair. Without target
     * snapshot support, and with no local destination SMS uid, it rebuilds the remote assignment
     * and waits for the sync to complete. When the pair spans two media-extent-capable devices,
     * the target volume is unassigned from the source device and the source volume is assigned to
     * the target device. Async pairs get new async objects on the new owner. switchSrcTarget then
     * runs and attributes are rewritten. Failures throw JobException with
     * message_switchSrcTargetFailed or a more specific key.
     */
    public void switchPairs(SMP smp, JobProgress prog) throws JobException, AgentException, EIException
    {
        updateProg(prog.setProg(10));

        Device srcDevice = smp.device;
        // Read once at the start. The later creation of async BAS and BAT on the new owner depends
        // on this saved value, not on a check made after the switch.
        boolean createBASForAsync = smp.isAsyncVolPair();
        // A failed refresh is ignored and the cached pair state is used.
        try { srcDevice.updateSMP(smp, true); } catch (Exception e) {}
        Tool.printDebugMsg("SMP:"+smp.getSMPIdString()+" start switch, srcBASForAsync "+smp.getSourceBASForAsyncAttribute()
            +", dstBASForAsync "+smp.getSourceBASForAsyncAttribute());

        // Holds the original owner's uid. After the switch the pair on the other device records it
        // in its remote device attribute.
        int dstDeviceUid = srcDevice.uid;

        // The three dst strings are never reassigned. For async pairs the attribute writes near
        // the end therefore store empty text in the destination async attributes.
        String srcBASForAsync = "";
        String srcBATForAsync ="";
        String dstBASForAsync = "";
        String dstBATForAsync = "";
        String dstBASIdForTakeSI = "";

        SMP targetPair = smp;
        Device targetDevice = smp.device;

        checkPairStatus(Keys.PAIR_SWITCH.code(), smp);

        // For a remote pair the target is the device found by tryGetSMPTarDev. For a local pair it
        // stays smp.device, and the pair is looked up again by uid on that same device.
        if (smp.isSMPwithRemoteMe()) {
            targetDevice = tryGetSMPTarDev(smp);
        }
        boolean isMasterAndSlaveTheSame = smp.device.uid == targetDevice.uid;

        targetPair = targetDevice.getSMPObject(smp.getSMPUid());
        // The rebuild path runs only on devices without target snapshot support. The local pair
        // must have no destination SMS uid while the copy on the target device still holds its
        // destination SMS.
        if (!smp.device.supportTargetSnapshot() && smp.getDstSMSUid() == 0 && targetPair.destinationSMS != null) {
            updateProg(prog.setProg(30));

            if(targetPair == null)
                throw new JobException(1, "message_switchSrcTargetFailed");

            if(!isMasterAndSlaveTheSame
                 && targetDevice.supportMediaExtentAccess
                 && srcDevice.supportMediaExtentAccess
              )
            {
                checkAndReassignBrokenPair(smp, targetDevice);

                //5 minutes
                long time = System.currentTimeMillis();
                // Polls every 30 seconds for at most 300000 ms, refreshing the pair each pass. It
                // stops once both source and destination SMS uids are nonzero. Exceptions,
                // including an interrupted sleep, just start another pass until the deadline.
                while (System.currentTimeMillis() - time <= 300000L) {
                    try {
                        srcDevice.updateSMP(smp, true);

                        if(smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0)
                            break;

                        Thread t = Thread.currentThread();
                        t.sleep(30 * 1000);
                    } catch (Exception e) {
                        continue;
                    }
                }

                if(smp.getSrcSMSUid() == 0 || smp.getDstSMSUid() == 0 )
                    throw new JobException(1, "message_switchSrcTargetFailed");

                // A running sync is paused and then polled once a second for up to 60 seconds.
                // Timing out does not fail the job. The syncComplete check that follows decides
                // whether the switch may go on.
                if (smp.syncIsInProgress()) {

                    try {
                        smp.pauseSync();

                        long startTime =  System.currentTimeMillis();

                        while(true)
                        {
                            if (smp.syncIsPaused()) {
                                break;
                            }
                            if(( (System.currentTimeMillis() - startTime) < 60000))
                            {
                                try {
                                    srcDevice.updateSMP(smp);
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    //Ignore here
                                }
                                continue;
                            }
                            else{
                                break;
                            }
                        }
                    }catch (Exception ex) // do nothing
                    {
                        Tool.printDebugMsg("pauseSync exception ", ex);
                    }
                }

                if (!smp.device.supportTargetSnapshot() && !smp.syncComplete()) {
                    throw new JobException(1, "message_CannotSwitchSyncNotComplete");
                }
            }

            updateProg(prog.setProg(45));

        }

        // Both media ids stay 0 when no SMS is known. The destination id comes from the local
        // pair's destination SMS first, or else from the copy of the pair on the target device.
        long dstMediaID = 0;
        long srcmediaID = 0;
        if (smp.destinationSMS != null) {
            dstMediaID = smp.destinationSMS.getAffLogicalMediaId();
        } else if (targetPair != null && targetPair.destinationSMS != null) {
            dstMediaID = targetPair.destinationSMS.getAffLogicalMediaId();
        }

        if (smp.sourceSMS != null){
            srcmediaID = smp.sourceSMS.getAffLogicalMediaId();
        }

        // The target volume is looked up on the target device and the source volume on the pair's
        // own device. Both are needed for the unassign and assign calls below.
        BAT targetVV = targetDevice.getBATObject(dstMediaID);

        BAT srcVV = smp.device.getBATObject(srcmediaID);

        //Add to ensure the paired SMS are completed before doing switch action
        if(!isMasterAndSlaveTheSame )
        {
            // For a cross-device pair whose remote SMS is incomplete, the SMS objects on both
            // devices are completed before any role change.
            if(!smp.isCompletedRemoteSMS())
            {
                ArrayList<Device> devList = new ArrayList<Device>();
                devList.add(srcDevice);
                devList.add(targetDevice);

                QuickFunc.completeTheSMSObjects(devList);
            }
        }

        // A pair that has lost its remote side is refused with code 15 and the generic switch
        // failure key.
        if (smp.isRemoteLost()) {
            throw new JobException(15, "message_switchSrcTargetFailed");
        }

        // On devices with target snapshot support, every async BAS and BAT on both sides is
        // removed first. If a source async BAS still exists afterwards, the switch is refused.
        if(smp.device.supportTargetSnapshot())
        {
            if (smp.isAsyncVolPair()) {
                delAllBasBatForAsync(smp, targetDevice, null);
            }

            if (smp.getSrcBASForAsync() != null) {
                throw new JobException(15, "message_switchSrcTargetFailed");
            }
            // Same pause-and-wait as above: pause, then poll once a second for up to 60 seconds. A
            // timeout or exception is only logged.
            if (smp.syncIsInProgress()) {
                try {
                    smp.pauseSync();
                    long startTime =  System.currentTimeMillis();
                    while( true )
                    {
                        if (smp.syncIsPaused()) {
                            break;
                        }

                        if(( (System.currentTimeMillis() - startTime) < 60000))
                        {
                            try {
                                srcDevice.updateSMP(smp);
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                //Ignore here
                            }
                            continue;

                        }
                        else{
                            break;
                        }
                    }
                }catch (Exception ex) // do nothing
                {
                    Tool.printDebugMsg("pauseSync exception ", ex);
                }
            }
        }

        if (!isMasterAndSlaveTheSame
               && targetDevice.supportMediaExtentAccess
               && srcDevice.supportMediaExtentAccess
              )
        {
            // ret2 is attempted only after the unassign returned 0. If ret1 fails, ret2 stays 0
            // and the later check still catches the nonzero ret1.
            int ret1 = 0;
            int ret2 = 0;

            Tool.printDebugMsg("smp "+smp+", smp.device "+smp.device+", targetDevice "+targetDevice+", targetVV "+targetVV);
            ArrayList srcSASList = new ArrayList(srcDevice.dataManager.getEIObjects(20));
            ArrayList tarSASList = new ArrayList(targetDevice.dataManager.getEIObjects(20));
            //unassign the source from Target, assign the Destination to Source
            if( (ret1 = QuickFunc.unAssignVV(smp.device, targetDevice, targetVV.getBATUid())) == 0)
                ret2 = QuickFunc.assignVVToRemote(targetDevice, srcDevice,
                                                  srcVV.getBATUid(), 0);
            srcSASList = new ArrayList(srcDevice.dataManager.getEIObjects(20));
            tarSASList = new ArrayList(targetDevice.dataManager.getEIObjects(20));

            updateProg(prog.setProg(60));

            if (ret1 == 0 && ret2 == 0) {
                boolean ready = false;
                //5 minutes
                int timeout = 5 * 60 * 1000;

                long smpUid = smp.getSMPUid();
                SMP tmp = smp;

                // wait until the pair is gone from the source device
                while (!ready) {
                    try {
                        srcDevice.refreshSMSAndSMP();
                        tmp = srcDevice.getSMPObject(smpUid);

                        // timeout drops by 20000 ms in the finally block on every pass, including
                        // passes that threw. Starting from 300000, the loop breaks at the
                        // sixteenth check after fifteen 20-second sleeps, unless the pair
                        // disappears from the source device sooner.
                        if (timeout <= 0 || tmp == null)
                            break;

                        Thread.sleep(20 * 1000);

                    } catch (Exception ex) {
                        Tool.printDebugMsg("polling the SMP existing ", ex);
                    } finally {
                        timeout -= 20 * 1000;
                    }
                }
                // After the wait the pair is read again from the target device, which now owns it.
                targetDevice.refreshSMSAndSMP();
                targetPair = targetDevice.getSMPObject(smpUid);
            }

            if (ret1 != 0 || ret2 != 0) {
                Tool.printDebugMsg("failed to assign/ unassign src and target, ret1 "+ret1+", ret2 " + ret2);
                throw new JobException(1, "message_switchSrcTargetFailed");
            }


        } else if (isMasterAndSlaveTheSame) {

            // On a single device the original pair object is switched in place.
            targetPair = smp;
        }

        // Async pairs get a new async BAS and BAT on the new owner, built on the SMS that backs
        // the target volume. If that volume's pool has tier groups, the BAS tier attribute is
        // completed. A failure there is only logged.
        if (createBASForAsync) {
            SMS srcSMS = targetDevice.getSMSByBATUid(targetVV.getBATUid());

            Tool.printDebugMsg("dstDevice " + targetDevice.uid + ", " + targetDevice.getAgent().ip);
            Tool.printDebugMsg("srcSMS SC " + srcSMS.getSASIdString() + ", "
                + new ArrayList(targetDevice.dataManager.getEIObjects(20)));
            BAS srcBAS_Async = targetDevice.createAndGetBASForAsync(srcSMS,
                9,
                targetDevice.getMaxBATPerBAS(),
                false, false /*src ow dst*/);

            if(targetVV.getOwnSAS().getTierGroupCount() > 0)
            {
                if(srcBAS_Async != null && QuickFunc.completeBASTierAttribute(srcBAS_Async) != 0)
                {
                    Tool.printDebugMsg("srcBAS_Async "+srcBAS_Async.getBASIdString()+", completeBASTierAttribute fail! ");
                }
            }

            BAT srcBAT_Async = targetDevice.createAndGetBATForAsync(srcSMS, srcBAS_Async, false /*src ow dst*/);
            // The id strings are assigned inside these debug calls. Removing the logging would
            // leave the attributes written later empty.
            Tool.printDebugMsg("srcBAS_Async complete "+(srcBASForAsync = srcBAS_Async.getBASIdString()));
            Tool.printDebugMsg("srcBAT_Async complete "+(srcBATForAsync = srcBAT_Async.getBATIdString()));

            Tool.printDebugMsg("getSourceBASForAsyncAttribute "+smp.getSourceBASForAsyncAttribute());
            Tool.printDebugMsg("getSourceBATForAsyncAttribute "+smp.getSourceBATForAsyncAttribute());

            // The old source-side async BAT and BAS are found by parsing the pair's attribute
            // strings as hexadecimal uids. The BAT is deleted before its BAS. Any failure is
            // logged and the switch continues.
            try {
                long srcBATUid = 0;
                long srcBASUid = 0;
                BAT srcbat = null;
                BAS srcbas = null;

                // Parsed with radix 16, so an attribute of 1A yields uid 26.
                if (smp.getSourceBATForAsyncAttribute() != "")
                {
                    srcBATUid = Long.parseLong(smp.getSourceBATForAsyncAttribute(), 16);
                    srcbat = srcDevice.getBATObject(srcBATUid);
                }

                if(smp.getSourceBASForAsyncAttribute() != "")
                {
                    srcBASUid = Long.parseLong(smp.getSourceBASForAsyncAttribute(), 16);
                    srcbas = srcDevice.getBASObject((srcBASUid));
                }

                Tool.printDebugMsg("srcbat "+srcbat+", srcbas "+srcbas);

                if(srcbat != null)
                    QuickFunc.delBATProcess(srcbat);
                if(srcbas != null)
                    QuickFunc.delBASProcess(srcbas);

            }catch (Exception ex) // do nothing
            {
                Tool.printDebugMsg("Delete bas/bat exception ", ex);
            }
        }

        // switchSrcTarget should make the former destination SMS the new source. The loop below
        // checks for that by comparing against this saved uid.
        long oldDstSMSUid = targetPair.getDstSMSUid(); // for wait polling old dst sms is source
        Tool.printDebugMsg("Device " + targetPair.device.uid + ",Role switch smp "+targetPair.getSMPIdString()
            +",src "+targetPair.getSrcSMSIdString()
            +",dst "+targetPair.getDstSMSIdString());
        targetPair.switchSrcTarget();

        // Refreshes the pair up to once a second for at most 60000 ms. It stops as soon as the
        // source SMS uid equals the old destination uid. A timeout is not treated as failure.
        long time = System.currentTimeMillis();
        //1 minute
        while (System.currentTimeMillis() - time <= 60000L) {
            try {
                targetDevice.updateSMP(targetPair, false);

                Tool.printDebugMsg("Device " + targetPair.device.uid + ",Role switch smp "+targetPair.getSMPIdString()
                    +",src "+targetPair.getSrcSMSIdString()
                    +",dst "+targetPair.getDstSMSIdString());

                if(targetPair.getSrcSMSUid() != oldDstSMSUid)
                {
                    Thread t = Thread.currentThread();
                    t.sleep(1 * 1000);  // 1 second
                    continue;
                }
                else{
                    break;
                }
            } catch (Exception e) {
                continue;
            }
        }

        Tool.printDebugMsg("isMasterAndSlaveTheSame " + isMasterAndSlaveTheSame
            + ", targetPair " + targetPair
            + ", targetPair.device.uid " + targetPair.device.uid
            + ", dstDeviceUid " + dstDeviceUid);

        // For a cross-device switch the pair records the original device uid and the source volume
        // uid. These are the same two attributes createPair writes for remote pairs.
        if (targetPair != null) {
            if (!isMasterAndSlaveTheSame) {
                targetPair.setAttribute(dataServiceCode.virtualObjAttribute[21],
                    String.valueOf(dstDeviceUid));
                targetPair.setAttribute(dataServiceCode.virtualObjAttribute[24],
                    (Long.valueOf(srcVV.getBATUid())).toString());
            }
            try {
                // A role switch sync count of 0 or more is cleared to empty text. A negative count
                // is reset to 0.
                if(targetPair.getRoleSwitchSyncTimes() >= 0)
                {
                    targetPair.setAttribute(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "");
                }
                else{
                    targetPair.setAttribute(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "0");
                }

                Tool.printDebugMsg("srcVV.getBelongBASForVirtualSnapshot() "
                    +srcVV.getBelongBASForVirtualSnapshot());

                // Stores the new source async BAS and BAT ids, and writes the empty destination
                // strings into the other three async attributes.
                if(createBASForAsync)
                {
                    targetPair.setAttribute(dataServiceCode.virtualObjAttribute[11],
                        srcBASForAsync);
                    targetPair.setAttribute(dataServiceCode.virtualObjAttribute[18],
                        srcBATForAsync);
                    targetPair.setAttribute(dataServiceCode.virtualObjAttribute[15],
                        dstBASForAsync);
                    targetPair.setAttribute(dataServiceCode.virtualObjAttribute[19],
                        dstBATForAsync);
                    targetPair.setAttribute(dataServiceCode.virtualObjAttribute[16],
                        dstBASIdForTakeSI);
                }

            } catch (Exception ex) // do nothing
            {
                Tool.printDebugMsg("Reset SMP attribute ", ex);
            }
        }

        updateProg(prog.setProg(80));

        // On DS source devices the connection between the two devices is checked and assigned with
        // the devices passed in the new direction, target first.
        if (srcDevice.isDS()) {
            QuickFunc.checkAndAssignISNS(targetDevice, srcDevice, false);
        }
    }


    /**
     * Restarts sync on an incremental-recovery pair. The method validates the pair and repairs a
     * broken remote pair. It then deletes the target snapshot. Split sync pairs get reSync. A
     * finished, idle async pair can take a target snapshot image, and then gets paused and
     * resynced with reSync(true). Errors in that middle part set ok to false. Attribute writes are
     * then skipped and one JobException is thrown at the end.
     */
    public void syncPair(SMP smp, JobProgress prog) throws AgentException, EIException, JobException
    {
        checkPairStatus(Keys.PAIR_SYNC.code(), smp);

        Device tarDev = tryGetSMPTarDev(smp);
        boolean isAsync = smp.isAsyncVolPair();
        if (smp.isSMPwithRemoteMe()) {
            checkAndReassignBrokenPair(smp, tarDev);
        }
        if (smp.getDstSMSUid() == 0) {
            throw new JobException(1, "message_brokenPairNotRecovered");
        }
        updateProg(prog.setProg(30));
        boolean ok = true;
        // Checked again after the broken-pair repair, so a pair that is not IR is refused before
        // any volume command is issued.
        boolean isIR = smp.isIncrementalRecoveryPair();

        if(!isIR)
        {
            throw new JobException(15, "message_onlyIRPairCanDoThisOp");
        }

        try{
            if (smp.isVolumeMirror()) {
                QuickFunc.deleteTargetSnapshot(tarDev, smp);

                if (!smp.isAsyncVolPair()) {
                    if(smp.isVolSplit() )
                    {
                        // for retry sync pair.
                        smp.reSync();
                    }
                }
                else{
                    if(smp.syncComplete() && !smp.syncIsInProgress())
                    {
                        long dstMediaID = 0;

                        // The destination SMS may be known only as a remote object. That object is
                        // used when the local reference is null.
                        SMS dstSMS = (smp.destinationSMS == null) ? smp.remoteDstSMS:smp.destinationSMS;
                        if(dstSMS != null)
                            dstMediaID = dstSMS.getAffLogicalMediaId();

                        BAT targetVV = tarDev.getBATObject(dstMediaID);
                        if(targetVV != null && smp.isTargetSnapshotEnabled())
                        {
                            // Takes a snapshot image of the target volume through PartitionJobs,
                            // using a throwaway agent map and progress. The create result is not
                            // checked.
                            PartitionJobs partJob = new PartitionJobs();
                            Map agentList = Collections.synchronizedMap(new HashMap());
                            ArrayList<BAT> batList = new ArrayList<BAT>();
                            batList.add(targetVV);
                            JobProgress fakeProg = new JobProgress("", 1);
                            partJob.createSnapshotImage(agentList, tarDev, batList,
                                fakeProg, smp.getSMPIdString(),null);
                            /// Ignore create target SI result
                        }
                        // The async pair is paused before reSync(true).
                        smp.pauseSync();
                        smp.reSync(true);
                    }
                }
            }
        } catch (Exception ex) {
            Tool.printDebugMsg("sync smp command failed ", ex);
            ok= false;
        }

        updateProg(prog.setProg(70));

        // Runs only after a successful command. delAllBasBatForAsync removes every non-snapshot
        // async BAS and BAT tied to the pair's volumes on the target device and on the source
        // device.
        if (isAsync && ok) {
            // reset
            delAllBasBatForAsync(smp, tarDev, null);
        }

        updateProg(prog.setProg(90));

        if (ok) {
            // The operation label is written as VolMirror Sync: followed by the pair id.
            smp.setAttribute(dataServiceCode.virtualObjAttribute[9],
                    "VolMirror Sync:"+smp.getSMPIdString());
            // The remote device uid attribute is written only when the target differs from the
            // pair's device and from the recorded destination subsystem uid.
            if (smp.device.uid != tarDev.uid && smp.getDstSMSSubsytemUid() != tarDev.uid)
                smp.setAttribute(dataServiceCode.virtualObjAttribute[21],
                    String.valueOf(tarDev.uid));
        }

        if (!ok) {
            throw new JobException(1, "volumeCopyMirrorPane_Msg_StartSyncFailed");
        }
        // The final device refresh happens only on success.
        smp.device.updateSMP(smp);
    }

    /**
     * Starts or restarts async replication for several pairs as one group. Phase one validates
     * each pair, applies pool thresholds and resolves target devices. Phase two clears old target
     * async BATs, optionally snapshots the target, pauses sync and creates new source async BAS
     * and BAT. Phase three locks every source volume on every host. Phase four activates and
     * re-asyncs. Phase five unlocks and deletes VSS-made snapshots. Phase six records attributes,
     * or rolls back failed pairs. The outcome is a status key on prog or a thrown JobException.
     */
    public void asyncPairs(Map agentListForFlush, Map filteredDeviceMgrList, ArrayList<SMP> smpList,
    ArrayList<Long> sasIdList, ArrayList<ThresholdParam> thresParams, JobProgress prog)
    throws JobException
    {
        updateProg(prog.setProg(10));

        boolean availableSizeNotEnough = false;

        // Element 1 of the returned Vector is the host agent list. Element 2 maps a host ip to the
        // BAT uids mapped on that host. Element 0 is not used here.
        Vector vRet = QuickFunc.getAllHostFromList(agentListForFlush, smpList);

        ArrayList<Agent> hostList = (ArrayList<Agent>) vRet.get(1);
        HashMap<String, ArrayList<Long>> mapped = (HashMap<String, ArrayList<Long>>)vRet.get(2);

        // A list holding one null entry aborts before any pair is touched.
        if (hostList.size() == 1) {
            Object ret = hostList.get(0);
            if (ret == null) {
                throw new JobException(1);
            }
        }

        Tool.printDebugMsg("inband host agent List " + hostList);

        // retVol[pair][host] keeps the bytes returned by each lock. They are needed to unlock the
        // same volume on the same host in phase five.
        byte[][][] retVol = new byte[smpList.size()][hostList.size()][];
        long[] activateID = new long[smpList.size()];

        HashMap<String, Device> targetDevList = new HashMap<String, Device>();

        // Each entry starts as the pair's own device uid and is replaced by the remote device uid
        // for remote pairs. targetDevList is keyed by that uid as text, so later phases can find
        // the device again.
        int[] dstSubsystemUid = new int[smpList.size()];

        boolean srcSupportTiering[] = new boolean[smpList.size()];
        for (int k = 0; k < smpList.size(); k++) {
            SMP smp = smpList.get(k);
            Device targetDevice = smp.device;

            dstSubsystemUid[k] = targetDevice.uid;

            long dstMediaID = 0;
            long srcmediaID  = 0;

            SMS dstSMS = (smp.destinationSMS == null) ? smp.remoteDstSMS:smp.destinationSMS;
            if(dstSMS != null)
                dstMediaID = dstSMS.getAffLogicalMediaId();
            if(smp.sourceSMS != null)
                srcmediaID = smp.sourceSMS.getAffLogicalMediaId();

            BAT targetVV = smp.device.getBATObject(dstMediaID);
            BAT srcVV = smp.device.getBATObject(srcmediaID);
            // The source volume's pool drives the threshold and free space handling below.
            // getOwnSAS is called on the volume without a null check.
            SAS pool = srcVV.getOwnSAS();
            checkPairStatus(Keys.PAIR_ASYNC.code(), smp);

            // Pools listed in sasIdList receive every threshold in thresParams and are then
            // removed from the list. A pool shared by several pairs is therefore configured only
            // once. An unlisted pool must already have a threshold or get a default one, or the
            // job fails.
            if (pool != null) {
                if (sasIdList.contains(pool.getSASUid())) {
                    for (int i = 0; i < thresParams.size(); i++) {
                        QuickFunc.setSASThreshold(pool, thresParams.get(i).getThresholdOperationType(),
                            thresParams.get(i).getRowIdx(), thresParams.get(i).getpercent(),
                                thresParams.get(i).getPolicyCode());
                    }
                    // Passing a Long selects List.remove(Object), not remove(int index).
                    sasIdList.remove(Long.valueOf(pool.getSASUid()));
                } else if (!QuickFunc.isOwnPoolWithThreshold(pool) && !QuickFunc.createDefaultThreshold(pool)) {
                    throw new JobException(1, "Snapshot_CreateSI_Msg_createThresholdFail");
                }
            }

            // A pool with zero available space makes any later failure message carry the pool size
            // hint. The tiering flag is set only inside this branch, so it stays false for pools
            // with space left.
            if (pool != null && pool.getPoolAvailableSize() == 0) {
                availableSizeNotEnough = true;
                srcSupportTiering[k] = (pool != null && pool.getTierGroupCount() > 0);
            }

            // For remote pairs the target device is resolved and cached. Exceptions here are
            // logged and swallowed, including the JobExceptions thrown below, so the pair still
            // goes on to phase two.
            if (smp.isSMPwithRemoteMe()) {
                try {
                    if (smp.isSMPwithRemoteMe()) {
                        targetDevice = tryGetSMPTarDev(smp);
                        if (targetDevice == null) {
                            throw new JobException(1, "message_CannotAsyncNotConnectedTarget");
                        }
                        dstSubsystemUid[k] = targetDevice.uid;

                        if (!targetDevList.containsKey(String.valueOf(targetDevice.uid))) {
                            targetDevList.put(String.valueOf(targetDevice.uid), targetDevice);
                        }

                        if (smp.destinationSMS != null) {
                            targetVV = targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
                        } else {
                            SMP dSMP = targetDevice.getSMPObject(smp.getSMPUid());
                            if (dSMP != null) {
                                targetVV = targetDevice.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
                            } else { //polling  remote smp datastatus already, than we can get targetBATuid
                                try {
                                    // When neither side holds the pair's destination SMS, the
                                    // target volume uid is read from a label stored on the source
                                    // device.
                                    long targetVVUId = Long.parseLong(smp.device.getSMPLabel(smp,
                                        dataServiceCode.virtualObjAttribute[24], true));
                                    targetVV = targetDevice.getBATObject(targetVVUId);
                                } catch (Exception ex) {}
                            }
                        }
                    }

                    if (smp.isSMPwithRemoteMe())
                        checkAndReassignBrokenPair(smp, targetDevice);

                    // With no local destination SMS, DS devices get their connection checked and
                    // assigned. The broken pair exception is then thrown, but only the catch below
                    // sees it.
                    if (smp.destinationSMS == null) {
                        if (smp.device.isDS()) {
                            QuickFunc.checkAndAssignISNS(smp.device, targetDevice, true);
                        }
                        throw new JobException(1, "message_brokenPairNotRecovered");
                    }
                } catch (Exception ee) {
                    Tool.printDebugMsg("Async Exception ", ee);
                }
            }
        }

        updateProg(prog.setProg(20));

        boolean verbose = false;
        boolean groupLunOk = true;
        String flushRetStr = "";

        try {
            long[] srcActBATID = new long[smpList.size()];
            boolean[] syncToAsync = new boolean[smpList.size()];

            BAS[] targetBAS = new BAS[smpList.size()];

            long[][] newSrcUid = new long[smpList.size()][];
            boolean[] asyncOk = new boolean[smpList.size()];

            for (int k = 0; k < smpList.size(); k++) {
                SMP smp = smpList.get(k);
                asyncOk[k] = true;
                srcActBATID[k] = -1;
                // true when the pair has no source async BAS yet. Pairs that already had one get
                // their old objects deleted in phase six.
                syncToAsync[k] = smp.getSrcBASForAsync() == null;

                Tool.printDebugMsg("Smp device:"+smp.device.uid);

                Device targetDevice = smp.device;
                if (smp.isSMPwithRemoteMe()) {
                    targetDevice = targetDevList.get(String.valueOf(dstSubsystemUid[k]));
                    Tool.printDebugMsg("targetDevice device:"+targetDevice);
                }
                long dstMediaID = 0;
                long srcmediaID  = 0;

                SMS dstSMS = (smp.destinationSMS == null) ? smp.remoteDstSMS:smp.destinationSMS;

                if(dstSMS != null)
                    dstMediaID = dstSMS.getAffLogicalMediaId();
                if(smp.sourceSMS != null)
                    srcmediaID = smp.sourceSMS.getAffLogicalMediaId();

                // Start from the pair's own references. They are replaced below when the target
                // volume is found on the target device.
                BAT targetBAT_Async = smp.getTargetBATForAsync();
                targetBAS[k] = smp.getTargetBASForTakeSI();

                BAT targetVV = null;
                if (targetDevice != null) {
                    Tool.printDebugMsg("dstMediaID " + Long.toHexString(dstMediaID).toUpperCase());
                    targetVV = targetDevice.getBATObject(dstMediaID);
                    Tool.printDebugMsg("Device " + targetDevice.uid + ",BATs "
                            + new ArrayList(targetDevice.dataManager.getEIObjects(23)));

                    if (targetVV != null) {
                        // The target volume's async BAT, and then that BAT's owning BAS, take the
                        // place of the pair's references.
                        targetBAT_Async = targetVV.getBelongBATForVolPairAsync();
                    }
                }

                Tool.printDebugMsg("Src device " + smp.device.uid);
                Tool.printDebugMsg("Target device " + targetDevice.uid);

                BAS targetBAS_Async = smp.getTargetBASForAsync();

                if (targetBAT_Async != null) {
                    targetBAS_Async =targetBAT_Async.getOwnBAS();
                }

                // If the target volume belongs to a snapshot BAS, the first one becomes this
                // pair's entry in targetBAS.
                ArrayList belongBASs = targetVV.getBelongBASForVirtualSnapshot();
                if (belongBASs.size() != 0) {
                    targetBAS[k] = (BAS) belongBASs.get(0);
                }

                if (targetBAS_Async != null) {
                    ArrayList batList = targetBAS_Async.getBelongBAT();

                    Tool.printDebugMsg("Target BATList " + batList);

                    Iterator i = batList.iterator();
                    while (i.hasNext()) {
                        BAT bat = (BAT) i.next();

                        // if is active for pairing( set active ) need to remove
                        if (!(!bat.isActive() && bat.getActActualTime() <= 0)) {
                            try {
                                QuickFunc.delBATProcess(bat);
                            } catch (Exception ex) {
                                Tool.printDebugMsg("Del target side bat ", ex);
                            }
                        }
                    }
                }


                // Any existing target snapshot is deleted. A new snapshot image is taken only for
                // finished async pairs with target snapshot enabled, and its result is ignored.
                QuickFunc.deleteTargetSnapshot(targetDevice, smp);
                if(smp.isAsyncVolPair() && smp.syncComplete() && smp.isTargetSnapshotEnabled()) {
                    PartitionJobs partJob = new PartitionJobs();
                    Map agentList = Collections.synchronizedMap(new HashMap());
                    ArrayList<BAT> batList = new ArrayList<BAT>();
                    batList.add(targetVV);
                    JobProgress fakeProg = new JobProgress("", 1);
                    partJob.createSnapshotImage(agentList, targetDevice, batList,
                        fakeProg, smp.getSMPIdString(),null);
                    /// Ignore create target SI result
                }

                Tool.printDebugMsg("Set sync pause ");
                // Sync is paused before the new source async objects are created.
                smp.pauseSync();

                // Index 0 of the returned array is the new BAS uid and index 1 the new BAT uid.
                // Later phases read them back by those indexes.
                newSrcUid[k] = smp.device.createBasBatForAsync(srcmediaID, true, true);
                if(srcSupportTiering[k])
                {

                   QuickFunc.completeBASTierAttribute(smp.device.getBASObject(newSrcUid[k][0]));
                }
            }

            boolean isThroughVSS = false;
            Agent agent = null;

            Tool.printDebugMsg("== Start VSS section ==");

            // Non-VSS hosts go to the front with add(0) and VSS hosts to the back, and null agents
            // are dropped. For example, hosts A (no VSS), B (VSS) and C (no VSS) become C, A, B.
            ArrayList<Agent> newHostList = new ArrayList<Agent>();

            for (int h = 0; h < hostList.size(); h++) {
                agent = hostList.get(h);

                if(agent != null)
                {
                    agent.setVssExistFlag(agent.isVSSExist());
                    if (agent.isVssExistFlag()) {
                        Tool.printDebugMsg("agent has VSS: "+agent.ip);
                        newHostList.add(agent);
                    }
                    else {
                        Tool.printDebugMsg("agent has no VSS: "+agent.ip);
                        newHostList.add(0, agent);
                    }
                }
            }

            // Indexed [host][pair], matching the order of newHostList.
            String[][] vssCmdFileName = new String[newHostList.size()][smpList.size()];
            boolean[] isBATMappedOnVSSHost = new boolean[smpList.size()];

            for (int h = 0; h < newHostList.size(); h++) {
                agent = (Agent) newHostList.get(h);

                if (agent.isVssExistFlag()) {

                    Tool.printDebugMsg("check map for VSS agent "+agent.ip);

                    // A pair counts as mapped on a VSS host when its source volume uid is listed
                    // under that host's ip. A host with no entry throws inside the try and leaves
                    // the flag as it was.
                    for (int i = 0; i < smpList.size(); i++) {
                            SMP smp = (SMP) smpList.get(i);
                            BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                            try {
                                isBATMappedOnVSSHost[i] |= mapped.get(agent.ip).contains(vv.getBATUid());
                                Tool.printDebugMsg("isBATMappedOnVSSHost "+vv.getBATUid()+" : "+isBATMappedOnVSSHost[i]);
                            } catch (Exception e) {}
                    }
                }
            }

               for (int h = 0; h < newHostList.size(); h++) {

                agent = (Agent) newHostList.get(h);
                Vector v = null;

                boolean outband = false;

                if(agent != null)
                {
                    Tool.printDebugMsg("lock for agent "+agent.ip);

                    ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
                    for (int i = 0; i < smpList.size(); i++) {
                        SMP smp = (SMP) smpList.get(i);
                        BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());

                        Tool.printDebugMsg("  SMP: " + smp.getSMPIdString());
                        Tool.printDebugMsg("  BAT: " + vv.getBATIdString());

                        // Set per pair. After the loop it keeps the value for the last pair, which
                        // decides the IO timeout around lockMultiVolume.
                        isThroughVSS = agent.isVssExistFlag() && isBATMappedOnVSSHost[i];
                        Tool.printDebugMsg("  isThroughVSS: " + isThroughVSS);

                        // For VSS hosts a command file is sent to the agent. It holds the
                        // activate-BAS command, plus the re-async command for split mirrors. A
                        // failed send is logged and the file name stays null.
                        if (isThroughVSS) {

                            Vector fileData = new Vector();

                            BAS srcBas = smp.device.getBASObject(newSrcUid[i][0]);
                            BAT srcBat = smp.device.getBATObject(newSrcUid[i][1]);

                            fileData.add(srcBas.device.getSetBASActiveBytes(srcBas.getSASUid(), srcBas.getBASUid(), 0, 0));

                            if(smp.isVolumeMirror() && smp.isVolSplit()) // re-async
                            {
                                fileData.add(smp.getReAsyncCmd(srcBat, null, true));
                            }

                            try {
                                vssCmdFileName[h][i] = agent.sendVSSCmdFile(vv.getBATIdString(), fileData, true,
                                    vv.device.deviceID);
                                Tool.printDebugMsg("  vssCmdFileName: " + vssCmdFileName[h][i]);
                            } catch (AgentException e) {
                                e.printStackTrace();
                                Tool.printDebugMsg("  VSS SEND FILE ERROR  ", e);
                            }
                        }

                        activateID[i] = 0;

                        // Each flush entry is comma separated. An entry whose first field is this
                        // agent's ip and which has exactly three fields selects the outband path,
                        // with the third field naming the disk.
                        String[] flush = vv.getFlushInformation();
                        for (int j = 0; j < flush.length; j++) {
                            String[] args = QuickFunc.splitWithNullString(flush[j], ",");

                            outband = agent.ip.equals(args[0]) && args.length == 3;
                            if (outband) {
                                String bas_disk_name = args[2];
                                // When parsePlatform of the second field returns 0, the disk
                                // number gets the physical drive device prefix. For example, 3
                                // becomes \\.\PhysicalDrive3.
                                if (BAT.parsePlatform(args[1]) == 0) bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];
                                Tool.printDebugMsg( " bas_disk_name " + bas_disk_name );

                                if (isThroughVSS) {
                                    // The 64-bit BAT uid is split into low and high 32-bit halves.
                                    // For uid 0x0000000500000007 that gives low 7 and high 5.
                                    volinfos.add(new SnapshotVolInfo(vv.device, vv,
                                        (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32), bas_disk_name));
                                } else {
                                    v = QuickFunc.lockVolume(agent, vv, bas_disk_name);
                                    // The lock result Vector holds an activate id at index 0,
                                    // unlock bytes at index 1 and flush result text at index 2.
                                    activateID[i] = Long.parseLong(v.get(0).toString());
                                }
                                break;
                            }
                        }

                        // Without a matching outband entry, the volume is locked inband through
                        // the pair's source SMS uid.
                        if (!outband) {
                                if (isThroughVSS) {
                                    volinfos.add(new SnapshotVolInfo(smp.getSrcSMSUid(),
                                        (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32)));
                                } else {
                                    v = QuickFunc.lockVolume(smp.device, agent, smp.getSrcSMSUid(),
                                        (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32));
                                    activateID[i] = Long.parseLong(v.get(0).toString());
                                }
                        }

                        // Only the first nonempty flush text is kept. verbose is set when that
                        // text exists and the volume is mapped, and it selects the flush error
                        // success key at the end.
                        if (!isThroughVSS) {
                            if (v != null) {
                                retVol[i][h] = (byte[]) v.get(1);
                                if (flushRetStr.length() == 0)
                                    flushRetStr = (v.get(2)).toString();
                            }
                            if (flushRetStr.length() != 0 && vv.isMapped()) verbose = true;
                        }
                    }

                    // All VSS volumes for this host are locked in one call. The same unlock bytes
                    // are then stored for every pair on this host.
                    if(volinfos.size() > 0)
                    {
                        Tool.printDebugMsg("lockMultiVolume: size = " + volinfos.size());

                        if (isThroughVSS) {
                            // The agent IO timeout is raised to 300000 ms for the VSS lock and set
                            // to 180000 ms after it.
                            agent.setIOTimeout(300000); // 5 minites
                        }
                        v = QuickFunc.lockMultiVolume(agent, volinfos);

                        if (isThroughVSS) {
                            agent.setIOTimeout(180000);
                        }

                        if(v != null)
                        {
                            for (int i = 0; i < smpList.size(); i++) {
                                retVol[i][h] = (byte[]) v.get(1);
                            }
                            if (flushRetStr.length() == 0)
                                flushRetStr = (v.get(2)).toString();

                            if (flushRetStr.length() != 0) verbose = true;
                        }
                    }

                }       /* if( agent != null ) */

            }

            updateProg(prog.setProg(40));

            // Pairs not mapped on any VSS host activate the new BAS directly here. For VSS-mapped
            // pairs the activation is in their command file. srcActBATID stays -1 for those pairs.
            for (int k = 0; k < smpList.size(); k++) {

                SMP smp = (SMP) smpList.get(k);
                long srcBASUid = newSrcUid[k][0];
                long srcBATUid = newSrcUid[k][1];

                BAS srcBas = smp.device.getBASObject(srcBASUid);
                BAT srcBat = smp.device.getBATObject(srcBATUid);

                if (!isBATMappedOnVSSHost[k]) {
                    srcActBATID[k] = srcBas.device.setBASActive(srcBas.getSASUid(), srcBas.getBASUid(), 0, 0);
                }

                try {
                    Tool.printDebugMsg( "Src BAT for Async " + srcBat );
                    Tool.printDebugMsg( "SAS "+smp.getSASIdString()+",src "+smp.getSrcSMSIdString()+",smp "+smp.getSMPIdString());

                    // Split mirrors are re-asynced. VSS-mapped pairs use agentSyncSMP, first
                    // setting the role switch count to 1 if it was 0. Other pairs use reAsync, but
                    // only when activation returned an id other than -1.
                    if (smp.isVolumeMirror() && smp.isVolSplit()) {
                        //re-async

                        if( isBATMappedOnVSSHost[k] )
                        {
                            if(smp.getRoleSwitchSyncTimes() == 0)
                                smp.setAttribute(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "1");

                            smp.agentSyncSMP( srcBat, null);
                        }
                        else
                        {
                            if( srcActBATID[k] != -1 )
                            {
                                smp.reAsync( srcBat, null, true );
                            }
                        }
                    }

                    if (!syncToAsync[k]) {

                        Device targetDevice = smp.device;
                        if (smp.isSMPwithRemoteMe()) {
                            targetDevice = targetDevList.get(String.valueOf(dstSubsystemUid[k]));
                            Tool.printDebugMsg("targetDevice device:"+targetDevice);
                        }
                    }
                } catch (Exception ex) {
                    // One failed pair marks the whole group as failed, but the loop still handles
                    // the remaining pairs.
                    groupLunOk = false;
                    asyncOk[k] = false;
                    Tool.printDebugMsg("Async command fail ", ex);
                }

            }

            updateProg(prog.setProg(80));

            // Every pair is unlocked on every host with the bytes saved for that pair and host,
            // along the same outband or inband path used to lock it. Unlock errors are ignored.
            for (int h = 0; h < newHostList.size(); h++) {
                agent = (Agent) newHostList.get(h);

                for (int i = 0; i < smpList.size(); i++) {
                    SMP smp = (SMP) smpList.get(i);
                    BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                    BAS ownBAS = vv.getOwnBAS();

                    boolean outband = false;

                    String[] flush = vv.getFlushInformation();
                    for (int j = 0; j < flush.length; j++) {
                        String[] args = QuickFunc.splitWithNullString(flush[j], ",");
                        outband = agent.ip.equals(args[0]) && args.length == 3;
                        if (outband) {
                            String bas_disk_name = args[2];
                            if (BAT.parsePlatform(args[1]) == 0) bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];
                            try {
                                QuickFunc.unlockVolume(agent, vv, bas_disk_name, retVol[i][h]);
                            } catch (Exception ex) {
                            }
                            break;
                        }
                    }

                    if (!outband) {
                        try {
                            QuickFunc.unlockVolume(smp.device, agent, ownBAS.getBASUid(),
                                    (int) (vv.getBATUid() & 0x00000000FFFFFFFFL), (int) (vv.getBATUid() >> 32), retVol[i][h]);
                        } catch (Exception ex) {
                        }
                    }

                    // For VSS-handled pairs, element 2 of the command file result is the uid of a
                    // snapshot the agent created. It is deleted with a retry every 1.5 s while
                    // delMe throws status 1, then polled until it is no longer creating or
                    // deleting.
                    isThroughVSS = agent.isVssExistFlag() && isBATMappedOnVSSHost[i];
                    if (isThroughVSS) {
                        long batid = -1;
                        try {
                            batid = (Long) agent.readVSSCmdFile(vssCmdFileName[h][i], vv.device.deviceID).get(2);
                            Tool.printDebugMsg("New SI ID = " + Long.toHexString(batid).toUpperCase());

                            try {
                                BAT VirtualSnapshot = smp.device.getBATObject(batid);
                                if (VirtualSnapshot != null) {
                                    // The result is discarded. A snapshot with no owning BAS
                                    // throws here and its deletion is skipped.
                                    VirtualSnapshot.getOwnBAS().getBASUid();
                                    boolean reTry = false;
                                    do {
                                         reTry = false;
                                        try {
                                            VirtualSnapshot.delMe();
                                        } catch (EIException ei) {
                                            ei.printStackTrace();

                                            if(ei.status == 1)
                                            {
                                                reTry = true;
                                                Thread.sleep(1500);
                                            }
                                            else{
                                                reTry = false;
                                                throw ei;
                                            }
                                        }
                                    } while(reTry);
                                     do {
                                        try
                                        {
                                             Thread.sleep(1500);
                                             VirtualSnapshot.device.updateBAT(VirtualSnapshot, false);
                                            Tool.printDebugMsg("Del SI "+VirtualSnapshot+", deleting and polling...");
                                         } catch (Exception ex)
                                         {
                                            Tool.printDebugMsg("",ex);
                                            break;
                                         }
                                    } while(VirtualSnapshot.isCreatingOrDeleting());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Tool.printDebugMsg("Del SI failed.", e);
                            }
                        } catch (Exception e) {
                            // A failure to read the command file marks this pair and the group as
                            // failed.
                            groupLunOk = false;
                            asyncOk[i] = false;
                            Tool.printDebugMsg("readVSSCmdFile Async command fail ", e);
                        }
                    }
                }
            }

            // On group success each pair records its new source async BAS and BAT ids and the
            // operation label. Pairs that already had async objects then get the old ones deleted.
            // deleteOldBasBatForAsync runs after the attribute writes and keeps the BAS named in
            // the pair's source async attribute.
            if (groupLunOk) {
                for (int k = 0; k < smpList.size(); k++) {
                    SMP smp = (SMP) smpList.get(k);
                    Device targetDevice = smp.device;
                    if (smp.isSMPwithRemoteMe()) {
                        targetDevice = targetDevList.get(String.valueOf(dstSubsystemUid[k]));
                    }
                    long srcBASUid = newSrcUid[k][0];
                    long srcBATUid = newSrcUid[k][1];

                    BAS srcBASForAsync = smp.device.getBASObject(srcBASUid);
                    BAT srcBATForAsync = smp.device.getBATObject(srcBATUid);

                    try {
                        if (srcBASForAsync != null) {
                            smp.setAttribute(dataServiceCode.virtualObjAttribute[11],
                                srcBASForAsync.getBASIdString());
                        }

                        if (srcBATForAsync != null) {
                            smp.setAttribute(dataServiceCode.virtualObjAttribute[18],
                                srcBATForAsync.getBATIdString());
                        }
                        smp.setAttribute(dataServiceCode.virtualObjAttribute[9],
                                "VolMirror Async:"+smp.getSMPIdString());
                        if ( smp.device.uid != targetDevice.uid && smp.getDstSMSSubsytemUid() != targetDevice.uid)
                            smp.setAttribute(dataServiceCode.virtualObjAttribute[21],
                                String.valueOf(targetDevice.uid));

                    } catch (Exception ex) {
                        Tool.printDebugMsg("SMP attribute ", ex);
                    }

                    try {
                        if (!syncToAsync[k]) {
                            deleteOldBasBatForAsync(smp, targetDevice, true, false);
                        }

                    } catch (Exception ex) {
                        Tool.printDebugMsg("Del old bas bat for async ", ex);
                    }
                }
            } else {
                // On group failure only the pairs that failed have their new source BAT and BAS
                // deleted, BAT first. Pairs that succeeded keep theirs.
                for (int k = 0; k < smpList.size(); k++) {
                    SMP smp = (SMP) smpList.get(k);
                    if (!asyncOk[k]) {
                        long srcBASUid = newSrcUid[k][0];
                        long srcBATUid = newSrcUid[k][1];

                        BAS srcBASForAsync = smp.device.getBASObject(srcBASUid);
                        BAT srcBATForAsync = smp.device.getBATObject(srcBATUid);

                        if (srcBATForAsync != null)
                            QuickFunc.delBATProcess(srcBATForAsync);
                        if (srcBASForAsync != null)
                            QuickFunc.delBASProcess(srcBASForAsync);
                    }
                }
            }

            if (groupLunOk) {
                // A flush error adds text after a comma, as in
                // message_asyncSuccessWithFlushErr,<flush text>. run() passes the whole string to
                // setFinish.
                prog.setStatusKey(verbose ? "message_asyncSuccessWithFlushErr,"+flushRetStr: "message_asyncSuccess");
            } else {
                throw new JobException(1,
                    "message_StartSyncFailed"+(availableSizeNotEnough ? ",message_checkPoolAvailableSize" : ""));
            }
        } catch (JobException ex)
        {
            // JobExceptions pass through unchanged. Any other exception becomes the generic start
            // sync failure, with the pool size hint when a pool had no space.
            throw ex;
        }
        catch (Exception ex) {
            Tool.printDebugMsg("Re-async failed ", ex);
            throw new JobException(1,
                "message_StartSyncFailed"+(availableSizeNotEnough ? ",message_checkPoolAvailableSize" : ""));
        } finally {
            // The flush agents are closed and the map is cleared whether the job succeeded or
            // failed.
            try {
                closeAgent(agentListForFlush, filteredDeviceMgrList);
            } catch (Exception ex) {
                Tool.printDebugMsg("closeAgent Failed", ex);
            }
        }
    }

    /**
     * Closes each flush agent whose ip does not match the agent of any device manager. Matching
     * agents stay open. Afterwards agentListForFlush is always emptied, so callers must refill it
     * before another lock round.
     */
    private void closeAgent(Map agentListForFlush, Map filteredDeviceMgrList) {
        //Close all connection
        ArrayList devMgrList = new ArrayList(filteredDeviceMgrList.values());
        // The map values are copied into lists before iterating, so closing agents cannot alter
        // what is being iterated.
        ArrayList flushAgentList = new ArrayList(agentListForFlush.values());
        Iterator j = flushAgentList.iterator();
        while (j.hasNext()) {
            Agent flushAgent = (Agent) j.next();
            Iterator i = devMgrList.iterator();
            boolean isMgrAgent = false;
            while (i.hasNext()) {
                Device mgr = (Device) i.next();
                Agent agent = mgr.getAgent();
                if (flushAgent.ip.equals(agent.ip)) {
                    isMgrAgent = true;
                    break;
                }
            }
            if (!isMgrAgent) {
                try {
                    flushAgent.close();
                } catch (Exception ex) {
                    Tool.printDebugMsg("Close agent failed ", ex);
                }
            }
        }
        agentListForFlush.clear();
    }

    /**
     * Splits a group of pairs. All pairs are validated first, and then each source volume is
     * locked on every host. Pairs not mapped on a VSS host are split directly, while VSS hosts run
     * the split-off command from their file. Volumes are unlocked and any VSS snapshot is deleted.
     * All failures end in one JobException. Success stores a status key on prog. Flush agents are
     * left open.
     */
    public void splitPairs(Map agentListForFlush, ArrayList<SMP> smpList, JobProgress prog) throws JobException
    {
        updateProg(prog.setProg(10));

        // Every pair is checked before any lock, so one invalid pair stops the whole group with
        // nothing changed.
        for (int i = 0; i < smpList.size(); i++) {
            SMP smp = (SMP) smpList.get(i);
            checkPairStatus(Keys.PAIR_SPLIT.code(), smp);
        }

        Vector vRet = QuickFunc.getAllHostFromList(agentListForFlush, smpList);
        ArrayList<Agent> hostList = (ArrayList<Agent>) vRet.get(1);
        HashMap<String, ArrayList<Long>> mapped = (HashMap<String, ArrayList<Long>>)vRet.get(2);

        // A host list holding one null entry fails the split before anything is locked.
        if (hostList.size() == 1) {
            Object ret = hostList.get(0);
            if (ret == null) {
                throw new JobException(1, "message_volumePairSplitFailed");
            }
        }

        Tool.printDebugMsg("inband host agent List " + hostList);

        byte[][][] retVol = new byte[smpList.size()][hostList.size()][];
        long[] activateID = new long[smpList.size()];
        boolean groupLunOk = true;
        boolean verbose = false;
        String flushRetStr = "";

        try {
            boolean isThroughVSS = false;
            Agent agent = null;

            // Same ordering as in asyncPairs: non-VSS hosts first, VSS hosts last, null agents
            // dropped.
            ArrayList<Agent> newHostList = new ArrayList<Agent>();
            for (int h = 0; h < hostList.size(); h++) {
                agent = hostList.get(h);
                if(agent != null)
                {
                    agent.setVssExistFlag(agent.isVSSExist());
                    if (agent.isVssExistFlag()) {
                        newHostList.add(agent);
                    } else {
                        newHostList.add(0, agent);
                    }
                }
            }

            String[][] vssCmdFileName = new String[newHostList.size()][smpList.size()];
            boolean[] isBATMappedOnVSSHost = new boolean[smpList.size()];

            for (int h = 0; h < newHostList.size(); h++) {
                agent = (Agent) newHostList.get(h);
                if (agent.isVssExistFlag()) {
                    for (int i = 0; i < smpList.size(); i++) {
                        SMP smp = (SMP) smpList.get(i);
                        BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                        try {
                            isBATMappedOnVSSHost[i] |= mapped.get(agent.ip).contains(vv.getBATUid());
                        } catch (Exception e) {}
                    }

                }
            }
            for (int h = 0; h < newHostList.size(); h++) {

                agent = (Agent) newHostList.get(h);
                Vector v = null;

                boolean outband = false;

                if (agent != null) {

                    ArrayList<SnapshotVolInfo> volinfos = new ArrayList<SnapshotVolInfo>();
                    for (int i = 0; i < smpList.size(); i++) {
                        SMP smp = (SMP) smpList.get(i);
                        BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());


                        isThroughVSS = agent.isVssExistFlag() && isBATMappedOnVSSHost[i];
                        if( isThroughVSS )
                        {
                            Vector fileData = new Vector();

                            // The VSS command file carries the pair's split-off command, so
                            // VSS-mapped pairs are split by the agent rather than in the loop
                            // below.
                            fileData.add(smp.getSplitOffCmd());

                            try {
                                vssCmdFileName[h][i] = agent.sendVSSCmdFile(vv.getBATIdString(), fileData, true,
                                    vv.device.deviceID);
                            } catch (AgentException e) {
                                e.printStackTrace();
                            }
                        }

                        activateID[i] = 0;

                        String[] flush = vv.getFlushInformation();
                        for (int j = 0; j < flush.length; j++) {
                            String[] args = QuickFunc.splitWithNullString(flush[j], ",");
                            outband = agent.ip.equals(args[0]) && args.length == 3;
                            if (outband) {
                                String bas_disk_name = args[2];
                                if (BAT.parsePlatform(args[1]) == 0)
                                    bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];

                                 Tool.printDebugMsg( " bas_disk_name " + bas_disk_name );

                                if ( isThroughVSS )
                                {
                                    volinfos.add(new SnapshotVolInfo(vv.device, vv,
                                        (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32), bas_disk_name));
                                }
                                else
                                {
                                    v = QuickFunc.lockVolume(agent, vv, bas_disk_name);
                                    activateID[i] = Long.parseLong(v.get(0).toString());
                                }
                                break;
                            }
                        }

                        if (!outband) {
                            if( isThroughVSS )
                            {
                                volinfos.add(new SnapshotVolInfo(smp.device, smp.getSrcSMSUid(),
                                    (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32)));
                            }
                            else
                            {
                                v = QuickFunc.lockVolume(smp.device, agent, smp.getSrcSMSUid(),
                                        (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32));
                                activateID[i] = Long.parseLong(v.get(0).toString());
                            }
                        }

                        if( !isThroughVSS )
                        {
                            if (v != null) {
                                retVol[i][h] = (byte[]) v.get(1);
                                if (flushRetStr.length() == 0)
                                    flushRetStr = (v.get(2)).toString();
                            }
                            if (flushRetStr.length() != 0 && vv.isMapped()) verbose = true;
                        }
                    }

                    if(volinfos.size() > 0)
                    {
                        // Here the IO timeout is set to 300000 ms both before and after the
                        // multi-volume lock.
                        if ( isThroughVSS ) {
                            agent.setIOTimeout(300000); // 5 minites
                        }
                        v = QuickFunc.lockMultiVolume(agent, volinfos);
                        if ( isThroughVSS ) {
                            agent.setIOTimeout(300000);
                        }

                        if(v != null)
                        {
                            for (int i = 0; i < smpList.size(); i++) {
                               retVol[i][h] = (byte[]) v.get(1);
                            }
                            if (flushRetStr.length() == 0)
                                flushRetStr = (v.get(2)).toString();

                            if (flushRetStr.length() != 0) verbose = true;
                        }
                    }
                }
            }

            updateProg(prog.setProg(30));

            // Only pairs that are not VSS-mapped are split here. A failure marks the group failed
            // and the loop continues with the rest.
            for (int i = 0; i < smpList.size(); i++) {
                Object obj = smpList.get(i);
                if (obj instanceof SMP) {
                    SMP smp = (SMP) obj;

                    if( !isBATMappedOnVSSHost[i] )
                    {
                        try {
                            smp.splitOff();
                        } catch (Exception ex) {
                            groupLunOk = false;
                            Tool.printDebugMsg("split-off smp failed ", ex);
                        }
                    }
                }
            }

            updateProg(prog.setProg(70));

            for (int h = 0; h < newHostList.size(); h++) {
                agent = (Agent) newHostList.get(h);
                for (int i = 0; i < smpList.size(); i++) {
                SMP smp = (SMP) smpList.get(i);
                BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                BAS ownBAS = vv.getOwnBAS();

                boolean outband = false;

                String[] flush = vv.getFlushInformation();
                for (int j = 0; j < flush.length; j++) {
                    String[] args = QuickFunc.splitWithNullString(flush[j], ",");
                    outband = agent.ip.equals(args[0]) && args.length == 3;
                    if (outband) {
                        String bas_disk_name = args[2];
                        if (BAT.parsePlatform(args[1]) == 0) bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];
                        try {
                            QuickFunc.unlockVolume(agent, vv, bas_disk_name,retVol[i][h]);
                        } catch (Exception ex) {
                        }
                        break;
                    }
                }

                if (!outband) {
                        try {
                            QuickFunc.unlockVolume(smp.device, agent, ownBAS.getBASUid(),
                            (int) (vv.getBATUid() & 0x00000000FFFFFFFFL), (int) (vv.getBATUid() >> 32), retVol[i][h]);
                        } catch (Exception ex) {
                        }

                }

                isThroughVSS = agent.isVssExistFlag() && isBATMappedOnVSSHost[i];

                if( isThroughVSS )
                {
                    // batid starts at 0. If reading the command file fails, the group is marked
                    // failed and the snapshot lookup below runs with uid 0.
                    long batid = 0;
                    try {
                        batid = (Long) agent.readVSSCmdFile(vssCmdFileName[h][i], vv.device.deviceID).get(2);
                        Tool.printDebugMsg("New SI ID = " + Long.toHexString(batid).toUpperCase());
                    } catch (Exception e) {
                        groupLunOk = false;
                        Tool.printDebugMsg("split-off smp failed ", e);
                    }

                    try {
                        BAT VirtualSnapshot = smp.device.getBATObject(batid);
                        if (VirtualSnapshot != null) {
                            VirtualSnapshot.getOwnBAS().getBASUid();

                            boolean reTry = false;
                            do {
                                reTry = false;
                                try {
                                    VirtualSnapshot.delMe();
                                } catch (EIException ei) {
                                    ei.printStackTrace();
                                    if(ei.status == 1)
                                    {
                                        reTry = true;
                                        Thread.sleep(1500);
                                    }
                                    else
                                    {
                                        reTry = false;
                                        throw ei;
                                    }
                                }
                            } while(reTry);

                             do {
                                try
                                {
                                    Thread.sleep(1500);
                                    VirtualSnapshot.device.updateBAT(VirtualSnapshot, false);
                                    Tool.printDebugMsg("Del SI "+VirtualSnapshot+", deleting and polling...");
                                } catch (Exception ex)
                                {
                                    Tool.printDebugMsg("",ex);
                                    break;
                                }
                            } while(VirtualSnapshot.isCreatingOrDeleting());
                        }
                    } catch (Exception e) {
                        Tool.printDebugMsg("Del VSS SI fail ", e);
                    }
                }

            }
        }

            // Unlike asyncPairs, the flush text is appended to the failure key as well when
            // verbose is set.
            if (groupLunOk) {
                prog.setStatusKey(verbose ? "message_volumePairSplitSuccessWithFlushErr," + flushRetStr
                    : "message_volumePairSplitComplete");
            } else {
                throw new JobException(1,
                    "message_volumePairSplitFailed"+(verbose ? "," + flushRetStr : ""));
            }

        } catch (JobException ex)
        {
            throw ex;
        }
        catch (Exception ex) {
            // Any non-JobException becomes the generic split failure, again with the flush text
            // when verbose.
            throw new JobException(1,
                "message_volumePairSplitFailed"+(verbose ? "," + flushRetStr : ""));
        }
    }

    /**
     * Undoes lockVolume for one pair. Element 0 of retV holds per-host unlock bytes. Element 2,
     * present only when a VSS path was used, holds per-host command file names. Each host is
     * unlocked, and VSS hosts then have their agent-created snapshot deleted. Returns false only
     * when a command file cannot be read. Unlock and delete errors are ignored.
     */
    public boolean UnLockVolume(SMP smp, ArrayList<Agent> hostList, Vector retV) {

        byte retVol[][] = (byte[][])retV.get(0);
        boolean ok = true;

        for (int h = 0; h < hostList.size(); h++) {
            Agent agent = (Agent) hostList.get(h);
            // The same source volume is looked up for every host, since all hosts lock the one
            // pair.
            BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
            BAS ownBAS = vv.getOwnBAS();

            boolean outband = false;

            String[] flush = vv.getFlushInformation();
            for (int j = 0; j < flush.length; j++) {
                String[] args = QuickFunc.splitWithNullString(flush[j], ",");
                outband = agent.ip.equals(args[0]) && args.length == 3;
                if (outband) {
                    String bas_disk_name = args[2];
                    if (BAT.parsePlatform(args[1]) == 0) bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];
                    try {
                        QuickFunc.unlockVolume(agent, vv, bas_disk_name, retVol[h]);
                    } catch (Exception ex) {
                    }
                    break;
                }
            }

            if (!outband) {
                try {
                    QuickFunc.unlockVolume(smp.device, agent, ownBAS.getBASUid(),
                        (int) (vv.getBATUid() & 0x00000000FFFFFFFFL), (int) (vv.getBATUid() >> 32), retVol[h]);
                } catch (Exception ex) {
                }
            }

            // A size above 2 shows that lockVolume appended VSS command file names.
            if (retV.size() > 2 && agent.isVssExistFlag()) {

                long batid = -1;

                String vssCmdFileName[] = (String[])retV.get(2);

                try {
                    batid = (Long) agent.readVSSCmdFile(vssCmdFileName[h], vv.device.deviceID).get(2);
                    Tool.printDebugMsg("New SI ID = " + Long.toHexString(batid).toUpperCase());
                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.printDebugMsg("readVSSCmdFile ", e);
                    ok = false;
                    // On a read failure the host's snapshot deletion is skipped and the result
                    // becomes false.
                    continue;
                }

                try {
                    BAT VirtualSnapshot = smp.device.getBATObject(batid);
                    if (VirtualSnapshot != null) {
                        VirtualSnapshot.getOwnBAS().getBASUid();
                        boolean reTry = false;
                        do {
                            reTry = false;
                            try {
                                VirtualSnapshot.delMe();
                            } catch (EIException ei) {
                                ei.printStackTrace();

                                if(ei.status == 1)
                                {
                                    reTry = true;
                                    Thread.sleep(1500);
                                }
                                else
                                {
                                    reTry = false;
                                    throw ei;
                                }
                            }
                        } while(reTry);
                        do {
                            try {
                                Thread.sleep(1500);
                                VirtualSnapshot.device.updateBAT(VirtualSnapshot, false);
                                Tool.printDebugMsg("Del SI "+VirtualSnapshot+", deleting and polling...");
                            } catch (Exception ex) {
                                Tool.printDebugMsg("",ex);
                                break;
                            }
                        } while(VirtualSnapshot.isCreatingOrDeleting());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.printDebugMsg("Del SI failed.");
                }
            }
        }
        return ok;
    }

    /**
     * Locks one pair's source volume on every host. It returns a Vector holding the per-host
     * unlock bytes and the first flush text, plus the VSS command file names when the VSS path
     * applies. createPair reads a size of 2 as no VSS and then runs the pair command itself.
     */
    public Vector lockVolume(SMP smp, ArrayList<Agent> hostList, byte cmdForVSS[]) {

        Vector retV = new Vector();
        String flushRetStr = "";

        byte[][] retVol = new byte[hostList.size()][];
        long activateID = 0;

        boolean isThroughVSS = false;

        ArrayList<Agent> newHostList = new ArrayList<Agent>();
        for(int h = 0; h < hostList.size(); h++)
        {
            Agent agent = (Agent)hostList.get(h);
            if(agent != null)
            {
                agent.setVssExistFlag(agent.isVSSExist());
                if(agent.isVssExistFlag())
                {
                    newHostList.add(agent);
                }
                else
                {
                    newHostList.add(0, agent);
                }
            }
        }

        String[] vssCmdFileName = new String[newHostList.size()];

        // True when any VSS host reports the source volume mapped. Errors querying a host are
        // ignored.
        boolean isMapOnVSSAgent = false;

        Agent agent = null;

        for(int h=0; h<newHostList.size();h++)
        {
            agent = (Agent)newHostList.get(h);
            if(agent != null && agent.isVssExistFlag())
            {
                try {
                    SnapshotCmd snap_cmd = new SnapshotCmd(agent);
                    isMapOnVSSAgent |= snap_cmd.isBATMapOnHost(smp.sourceSMS.getAffLogicalMediaId());
                } catch ( Exception e ) {
                    //do nothing
                }
            }
        }

        for (int h = 0; h < newHostList.size(); h++) {

            agent = (Agent) newHostList.get(h);
            Vector v = null;

            boolean outband = false;

            if (agent != null) {

                BAT vv = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());

                isThroughVSS = agent.isVssExistFlag() && isMapOnVSSAgent;

                if( isThroughVSS )
                {
                    Vector fileData = new Vector();

                    fileData.add(cmdForVSS);

                    try {
                        vssCmdFileName[h] = agent.sendVSSCmdFile(vv.getBATIdString(), fileData, true,
                            vv.device.deviceID);
                    } catch (AgentException e) {
                        e.printStackTrace();
                    }
                }

                activateID = 0;

                String[] flush = vv.getFlushInformation();
                for (int j = 0; j < flush.length; j++) {
                    String[] args = QuickFunc.splitWithNullString(flush[j], ",");

                    outband = agent.ip.equals(args[0]) && args.length == 3;
                    if (outband) {
                        String bas_disk_name = args[2];
                        if (BAT.parsePlatform(args[1]) == 0) bas_disk_name = "\\\\.\\PhysicalDrive" + args[2];

                         Tool.printDebugMsg( " bas_disk_name " + bas_disk_name );

                        v = QuickFunc.lockVolume(agent, vv, bas_disk_name);
                        activateID = Long.parseLong(v.get(0).toString());
                        break;
                    }
                }

                // Every host gets a direct lock here, including VSS hosts that were also sent the
                // command file.
                if (!outband) {
                    v = QuickFunc.lockVolume(smp.device, agent, smp.getSrcSMSUid(),
                        (int)(vv.getBATUid() & 0x00000000FFFFFFFFL), (int)(vv.getBATUid() >> 32));
                    activateID = Long.parseLong(v.get(0).toString());
                }

                if (v != null) {
                    retVol[h] = (byte[]) v.get(1);
                    if (flushRetStr.length() == 0)
                        flushRetStr = (v.get(2)).toString();
                }
            }
        }

        retV.add(retVol);
        retV.add(flushRetStr);
        // isThroughVSS holds the last host's value. Because VSS hosts are ordered last, it is true
        // when any host has VSS and the volume is mapped on a VSS host.
        if( isThroughVSS )
        {
            retV.add(vssCmdFileName);
        }

        return retV;
    }

    /**
     * Deletes a pair. The target snapshot goes first, then the pair and its SMS objects through
     * delSMPAndSMSProcess. On success, when the devices differ and the target isDS, the connection
     * between them is checked and removed. A nonzero process result is thrown as
     * SplitMirror_DelSMPFailed. A null prog skips all progress updates.
     */
    public void delSMP(SMP smp, boolean unassTarget, Device dstDevice,
    HashMap<Integer, Device> allDevices, JobProgress prog) throws JobException
    {
        if (prog != null) updateProg(prog.setProg(10));

        Device device = smp.device;
        Device targetDevice = dstDevice;
        // A null target device is treated as the same device, so the cross-device cleanup below is
        // skipped.
        boolean isMasterAndSlaveTheSame = (targetDevice == null) ? true : (smp.device.uid == targetDevice.uid);

        QuickFunc.deleteTargetSnapshot(targetDevice, smp);

        // Progress goes to 80 and then 90 only after a 0 result.
        if( delSMPAndSMSProcess(smp, targetDevice, unassTarget, prog) == 0 )
        {
            if(prog != null) updateProg(prog.setProg(80));

            if(prog != null) updateProg(prog.setProg(90));

            if(targetDevice != null)
            {
                if(!isMasterAndSlaveTheSame && targetDevice.isDS())
                {
                    QuickFunc.checkAndRemoveISNS(allDevices, smp.device, targetDevice);
                }
            }
        }
        else
        {
            throw new JobException(1, "SplitMirror_DelSMPFailed");
        }
    }

    //will del target sms and unassign target; if srcsms is owned by proxy, really delete it too.
    public int delSMPAndSMSProcess(SMP smp, Device targetDevice, boolean bForceUnassign, JobProgress prog)
    {
        // Returns 0 on success. It returns -1 if deleting the pair or its async objects fails, -2
        // if the pair copy on the target fails, and -3 if the source SMS delete fails. Otherwise
        // it returns unAssignVV's nonzero result. unassignDest starts true only for a different
        // target device and can also be forced below.
        boolean unassignDest = (targetDevice != null && smp.device.uid != targetDevice.uid);
        SMP dsmp = null;

        int destUid = smp.getDstSMSSubsytemUid();
        // dsmp is the pair as seen on the target. It is looked up only when the local pair has no
        // destination SMS uid but names a destination subsystem.
        if(targetDevice != null && smp.getDstSMSUid() == 0 && destUid != 0){
            dsmp = targetDevice.getSMPObject(smp.getSMPUid());
        }

        SAS tmpSrcSAS = null;
        SAS tmpDstSAS = null;

        // Both SMS objects are captured before any deletion, falling back to the remote source SMS
        // and to the target's pair copy. Later steps work only from these saved references.
        SMS tempSrcSMS = smp.sourceSMS == null ? smp.remoteSrcSMS:smp.sourceSMS;
        SMS tempDstSMS = (smp.destinationSMS == null) ?(dsmp == null ? null: dsmp.getDestSMS()): (smp.destinationSMS);

        // Each step adds 10 to the caller's percentage. Starting from delSMP's 10, progress goes
        // through 20, 30, 40 and 50, and reaches 60 when a destination SMS exists.
        if (prog != null) updateProg(prog.setProg(prog.getPercentage()+10));

        //Del smp
        try{
            // The pair's async BAS and BAT on both sides are removed right after the pair, passing
            // dsmp so the target side uses the target's copy of the pair.
            smp.delSMPProcess();
            delAllBasBatForAsync(smp, targetDevice, dsmp);
        }catch (Exception ex) // do nothing
        {
            Tool.printDebugMsg("Del SMP fail ", ex);
            return -1;
        }

        if (prog != null) updateProg(prog.setProg(prog.getPercentage()+10));

        // The target's own copy of the pair is deleted separately. A failure returns -2 after the
        // local pair is already gone.
        if(dsmp != null)
        {
            try{
                dsmp.delSMPProcess();
            }catch (Exception ex) // do nothing
            {
                Tool.printDebugMsg("Del dst SMP fail ", ex);
                return -2;
            }
        }

        if (prog != null) updateProg(prog.setProg(prog.getPercentage()+10));

        if(tempSrcSMS != null)
            Tool.printDebugMsg("tempSrcSMS "+tempSrcSMS.getSMSIdString());

        Tool.printDebugMsg("smps 2 "
            + smp.device.dataManager.getEIObjects(32) + ", code "
            + smp.device.dataManager.getEIObjects(32).hashCode());

        if(tempSrcSMS != null)
            Tool.printDebugMsg("SrcSMS is still Src ? "+smp.device.isSrcSMSObject(tempSrcSMS.getSMSUid()));

        // The source SMS is deleted only when the device no longer treats it as a source. An SMS
        // still feeding another pair is kept.
        if (tempSrcSMS != null &&
            !smp.device.isSrcSMSObject(tempSrcSMS.getSMSUid())) {

            Tool.printDebugMsg("Del Src SMS "+tempSrcSMS.getSMSIdString());
            tmpSrcSAS = tempSrcSMS.getOwnSAS();

            //Delete source SMS
            try{
                if( delSMSProcess(tempSrcSMS, smp.device) != 0 )
                    return -3;
            }catch (Exception ex) // do nothing
            {
                Tool.printDebugMsg("Del SMS fail ", ex);
                return -3;
            }
        }

        if (prog != null) updateProg(prog.setProg(prog.getPercentage()+10));

        RemoteMediaExtent remoteMe = null;
        if(tempDstSMS != null)
            remoteMe = smp.device.getRemoteMeByAffId(tempDstSMS.getAffLogicalMediaId());

        // When the destination is a remote extent and no target device is connected, prog is
        // marked failed and 0 is returned. The destination SMS is left in place.
        if(remoteMe != null)
        {
            if( targetDevice == null){
                if(prog != null) updateProg(prog.setFailed("message_DestDeviceNotConnect"));
                return 0;
            }
            else
            {
                // Forced unassign applies only when the target reports the destination volume
                // assigned to a remote device.
                if( targetDevice.isVVAssignedRemote(tempDstSMS.getAffLogicalMediaId()) && bForceUnassign) {
                    unassignDest = true;
                }
            }
        }

        if(tempDstSMS != null)
        {
            Tool.printDebugMsg("Del Dst SMS "+tempDstSMS.getSMSIdString());
            try{
                // The destination SMS lives on the target device when the pair names a destination
                // subsystem, and otherwise on the pair's own device. A delete failure is only
                // logged.
                Device slaveDev = destUid != 0 ? targetDevice : smp.device;
                //Delete destination SMS
                delSMSProcess(tempDstSMS, slaveDev);
            }catch (Exception ex) // do nothing
            {
                Tool.printDebugMsg("Del dest SMS fail ", ex);
            }

            tempDstSMS.getSASUid();
            tempDstSMS.getAffLogicalMediaId();

            //force unassign expecially for remoteVV and remoteProxySMP
            if (prog != null) updateProg(prog.setProg(prog.getPercentage()+10));

            // The unassign needs both the force or cross-device flag and a destination subsystem.
            // A nonzero result is returned as the failure code.
            try{
                if(unassignDest && destUid != 0)  // remove both local and remote me object
                {
                    int ret = 0;
                    if( (ret=QuickFunc.unAssignVV(smp.device, destUid != 0 ? targetDevice : smp.device,
                        tempDstSMS.getAffLogicalMediaId())) != 0 )
                    {
                        return ret;
                    }
                }
            }catch (Exception ex) // do nothing
            {
                Tool.printDebugMsg("Del dest SMS fail ", ex);
            }
        }

        return 0;
    }

    /**
     * Deletes async BASes, and their BATs, on one side of a pair. Snapshot BASes are skipped. On
     * the source side, a BAS that another pair on the same source volume names as its source async
     * BAS is also skipped. With delAll false, the BAS named in this pair's own attribute is kept.
     * Only BASes on the pair's volume media id are touched. BASes themselves are deleted only when
     * delBAS is set.
     */
    private static void deleteBasBatForAsync(Device device, SMP _smp, boolean srcSide, boolean delBAS, boolean delAll)
    {
        if (_smp == null) return;

        SMS sms = srcSide ? _smp.getSrcSMS() : _smp.getDestSMS();
        if (sms == null) {
            return;
        }

        long mediaId = srcSide ? _smp.getSrcSMS().getAffLogicalMediaId():_smp.getDestSMS().getAffLogicalMediaId();
        ArrayList smpList = srcSide ? device.getSMPsBySrcBATUid(mediaId) : device.getSMPsByDstBATUid(mediaId);
        String basAsync = srcSide ? _smp.getSourceBASForAsyncAttribute() : _smp.getTargetBASForAsyncAttribute();

        Tool.printDebugMsg("srcSide "+srcSide);
        Tool.printDebugMsg("BAS_Async "+basAsync);
        Tool.printDebugMsg("smpList "+smpList);

        // Copies are iterated, so deleting objects cannot change these lists during the walk.
        ArrayList basList = new ArrayList(device.dataManager.getEIObjects(40));
        ArrayList batList = new ArrayList(device.dataManager.getEIObjects(37));
        Tool.printDebugMsg("basList "+basList);
        Tool.printDebugMsg("batList "+batList);

        Iterator j = basList.iterator();
        while (j.hasNext()) {
            BAS bas = (BAS) j.next();
            if(bas.isBASForVirtualSnapshot())
                continue;

            // On the source side with no pair using the volume, every BAS is skipped and nothing
            // is deleted.
            if(srcSide && smpList.size() == 0)
                continue;

            // on the source side, skip a BAS still used by another pair
            boolean found = false;
            Iterator p = smpList.iterator();
            while (p.hasNext()) {
                SMP smp = (SMP) p.next();
                // On the destination side every pair is skipped at once, so found stays false and
                // no BAS is protected there.
                if (!srcSide || smp.getSMPUid() == _smp.getSMPUid()) {
                    continue;
                }
                if (!bas.getBASIdString().equals(smp.getSourceBASForAsyncAttribute())) {
                    continue;
                }
                found = true;
                break;
            }
            if (!found) {
                // With delAll true, every unprotected BAS on the media id goes. With delAll false,
                // the one matching this pair's current async attribute is kept.
                if (delAll || !bas.getBASIdString().equals(basAsync)) {
                    if(bas.getAffLogicalMediaId() != mediaId)
                        continue;

                    Iterator i = bas.getBelongBAT().iterator();
                    while (i.hasNext()) {
                        BAT bat = (BAT) i.next();
                        Tool.printDebugMsg("Delet bat For Async "+bat.getBATIdString());

                        boolean reTry = false;
                        boolean delOk = true;
                        // delMe is retried every 250 ms while it throws an EIException with status
                        // 1. Any other failure marks delOk false and skips the settle poll for
                        // that BAT.
                        do{
                            reTry = false;
                            try{
                                bat.delMe();
                                delOk = true;
                            }catch (Exception ei) {
                                Tool.printDebugMsg("Del bat fail ", ei);
                                if( ei instanceof EIException &&
                                    ((EIException)ei).status == 1){
                                    reTry = true;
                                    try {
                                        Thread.sleep(250);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    Tool.printDebugMsg(ei);
                                    //Ignore the other exception
                                    reTry = false;
                                    delOk = false;
                                }
                            }
                        } while(reTry);

                        if(delOk == false)
                            continue;

                        // Polls every 250 ms until the BAT is no longer creating or deleting. A
                        // refresh failure ends the poll.
                        do{
                            try{
                                bat.device.updateBAT(bat, false);
                                Thread.sleep(250);
                            }catch (Exception ei) {
                                break;
                            }
                        }while(bat.isCreatingOrDeleting());
                    }

                    Tool.printDebugMsg("Delet bas For Async "+bas.getBASIdString());
                    // The BAS is deleted only when delBAS is set. BATs are removed either way.
                    if (delBAS) {
                        try
                        {
                            bas.delMe();
                        } catch (Exception ex)
                        {
                            Tool.printDebugMsg("Del bas fail ", ex);
                        }

                    }
                }
            }
        }

        return;
    }

    /**
     * Removes all async BAS and BAT for a pair on both sides, with delAll true. The destination
     * side runs on slaveDev, using the target's copy of the pair when given. The source side
     * always runs on the pair's own device. A null slaveDev skips the destination side.
     */
    public static void delAllBasBatForAsync(SMP smp, Device slaveDev, SMP dsmp)
    {
        if(slaveDev != null)
        {
            if(dsmp!= null)
                deleteBasBatForAsync(slaveDev, dsmp, false, true, true);
            else
                deleteBasBatForAsync(slaveDev, smp, false, true, true);
        }

        deleteBasBatForAsync(smp.device, smp, true, true, true);
    }

    /**
     * Same walk as delAllBasBatForAsync but with delAll false, so the BAS named in the pair's
     * current async attribute survives. The two flags choose, per side, whether the BASes are
     * deleted or only their BATs.
     */
    public static void deleteOldBasBatForAsync(SMP smp, Device slaveDev,
        boolean srcDelBas, boolean dstDelBas)
    {
        if (slaveDev != null)
        {
            //Delete old destination BAT/BAS for Async
            deleteBasBatForAsync(slaveDev, smp, false, dstDelBas, false);
        }

        //Delete old source BAT/BAS for Async
        deleteBasBatForAsync(smp.device, smp, true, srcDelBas, false);

    }

    /**
     * Deletes an SMS, then the async BAS found for its media id on slaveDevice. The BAS's BATs go
     * first, with the same retry and settle poll, and the BAS follows only if it has no BATs left.
     * The device then clears any remaining async objects for the media id. Returns 0 once the SMS
     * delete succeeds; a failed SMS delete throws.
     */
    public int delSMSProcess(SMS sms, Device slaveDevice) throws AgentException, EIException
    {
        //For bat delete checking later
        long mediaId = sms.getAffLogicalMediaId();
        BAT vv = null;
        SAS pool = null;

        // The media id is read before this delete and is used for the lookups that follow.
        sms.delMe();

        ArrayList batList = new ArrayList();
        ArrayList basList = new ArrayList();

        // A null result means there are no BATs or BAS to remove before the final device-wide
        // cleanup.
        BAS basForAsync = slaveDevice.getBASForAsyncByBATUid(mediaId);
        Tool.printDebugMsg("delSMS, basForAsync "+basForAsync);

        if (basForAsync != null) {
            batList.addAll(basForAsync.getBelongBAT());
            basList.add(basForAsync);
        }

        Iterator i = batList.iterator();
        while (i.hasNext()) {
            BAT bat = (BAT) i.next();
            boolean reTry = false;
            boolean delOk = true;
            do{
                reTry = false;
                try{
                    bat.delMe();
                    delOk = true;
                }catch (EIException ei) {
                    ei.printStackTrace();
                    if(ei.status == 1){
                        reTry = true;
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        Tool.printDebugMsg(ei);
                        //Ignore the other exception
                        reTry = false;
                        delOk = false;
                    }
                }
            } while(reTry);

            if(delOk == false)
                continue;

            do{
                try{
                    bat.device.updateBAT(bat, false);
                    Thread.sleep(250);
                }catch (Exception ei) {
                    break;
                }
            }while(bat.isCreatingOrDeleting());
        }

        // A BAS with BATs still listed is left alone, so one failed BAT delete keeps its BAS too.
        i = basList.iterator();
        while (i.hasNext()) {
            BAS bas = (BAS) i.next();
            ArrayList belongBATs = bas.getBelongBAT();

            Tool.printDebugMsg("Del sms check belong bat befor delBAS "+belongBATs);
            // check bat delete status in client
            if(belongBATs.size() == 0)
            {
                try
                {
                    bas.delMe();
                } catch (Exception ex)
                {
                    Tool.printDebugMsg("del SMS, bat ", ex);
                }
            }

        }
        // Runs even when nothing was found above, so the device removes whatever async objects it
        // links to the media id.
        slaveDevice.delAllBasBatForAsyncByMediaId(sms.getAffLogicalMediaId());

        return 0;
    }

    /**
     * Acts only for a pair with no local destination SMS whose target is a different device, and
     * only when both devices support media extent access. The target volume is found through the
     * target's copy of the pair or a stored label, and is assigned to the source device again. The
     * pair is then polled every 10 s for up to 5 minutes until both SMS uids are nonzero. A
     * timeout is silent; callers check getDstSMSUid themselves.
     */
    public void checkAndReassignBrokenPair(SMP smp, Device targetDevice)
    throws AgentException, EIException
    {
        if(smp.destinationSMS == null)
        {
            if(targetDevice != null && smp.device.uid != targetDevice.uid)
            {
                BAT targetVV = null;

                SMP dsmp = targetDevice.getSMPObject(smp.getSMPUid());
                if(dsmp != null)
                {
                    targetVV = targetDevice.getBATObject(dsmp.destinationSMS.getAffLogicalMediaId());
                }
                else
                {
                    try{

                        //polling  remote smp datastatus already, than we can get targetBATuid
                        long targetVVUId = Long.parseLong(smp.device.getSMPLabel(smp,
                            dataServiceCode.virtualObjAttribute[24],
                            true));
                        targetVV = targetDevice.getBATObject(targetVVUId);
                     }
                     catch (Exception ex)
                     {
                         //Ignore if any kinds of exception for case " smp not found or dont have the attribute"
                     }
                }

                Device srcDevice = smp.device;

                // A pair copy found on the target selects assignVVToRemote with that copy's SAS
                // uid. Otherwise assignBATToRemote is used with 0.
                boolean isIR = dsmp != null;

                if(targetDevice.supportMediaExtentAccess &&
                    srcDevice.supportMediaExtentAccess){
                    if(isIR){
                        // re-assign
                        QuickFunc.assignVVToRemote(smp.device, targetDevice, targetVV.getBATUid(),
                            dsmp.getSASUid());
                    }
                    else{
                        QuickFunc.assignBATToRemote(srcDevice, targetDevice, targetVV.getBATUid(), 0);
                    }

                    //5 minutes
                    int timeout = 5 * 60 * 1000;
                    // The deadline is measured from startTime. An exception in a pass retries at
                    // once without the 10-second sleep.
                    long startTime =  System.currentTimeMillis();
                    while( true )
                    {
                        if( System.currentTimeMillis() - startTime > timeout)
                        {
                            break;
                        }

                        try
                        {
                            srcDevice.updateSMP(smp);
                            Tool.printDebugMsg("srcDevice: "+srcDevice.uid+",SMP: "
                                +new ArrayList(srcDevice.dataManager.getEIObjects(32)));
                            Tool.printDebugMsg("smp targetSMS "+smp.getDstSMSIdString());

                            if(smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0)
                                break;

                            Thread t = Thread.currentThread();
                            t.sleep( 10 * 1000 );
                        }
                        catch (Exception ex)
                        {
                        }

                    }

                    Tool.printDebugMsg("Polling SMP "+smp);
                }
            }
        }
    }

    /**
     * Creates a new pair from CreatePairParam and starts it. It checks count limits and licences,
     * then makes sure a source SMS exists. It finds or creates a target SMS and, for remote pairs,
     * assigns the target volume to the source device. Async pairs with an initial copy get source
     * async BAS and BAT. The SMP is created and its attributes set. Finally the copy, async or
     * sync is started, with host volumes locked when needed. Returns the new SMP, or throws a
     * create failure JobException when any start step failed.
     */
    public SMP createPair(CreatePairParam m_param, JobProgress prog)
    throws JobException, AgentException, EIException, SnapshotException, IOException
    {
        SMS srcSMS = null;
        SMS targetSMS = null;

        BAS srcBAS_Async = null;
        BAT srcBAT_Async = null;

        BAS targetBAS_Async = null;
        BAT targetBAT_Async = null;

        BAS targetBAS_TakeSI = null;

        String srcBASIdForAsync = null;
        String  dstBASIdForAsync = null;
        String dstBASIdForTakeSI = null;
        String srcBATIdForAsync = null;
        String dstBATIdForAsync = null;

        long smsId = 0, targetSMSId = 0;

        boolean supportIR = true;
        boolean supportTierUI = m_param.supportTierUI();

        Device srcDevice = m_param.getDevice();
        Device targetDevice = m_param.getTarDevice();

        BAT srcBat = m_param.srcPool.pairSrcBAT;
        BAT targetVV = m_param.tarPool.pairTarBAT;

        boolean isRemote = m_param.isRemote();
        boolean isMirror = m_param.isMirror();
        boolean isAsync = m_param.isAsync();
        boolean isCompress = m_param.isComp();

        boolean createBASForAsync = isAsync;

        int priority = m_param.getPriority();

        boolean isMasterSlaveTheSameDevice = true;
        boolean srcAsSI = srcBat.isVirtualSnapshot();

        String name = m_param.getName();
        String comment = m_param.getDescription();
        boolean initCopy = m_param.getInitCopy();
        boolean enableSch = m_param.getScheduleEnabled();
        boolean forceCreate = m_param.isForceCreate();

        boolean groupLunOk = true;
        BAT batForAsync = null;
        boolean targetSnapshot = m_param.targetSnapshot();

        boolean srcSupportTiering = false;
        boolean targetSupportTiering = false;

        ArrayList<Agent> hostList = m_param.getFlushHosts();
        Vector vec = null;
        SMP createdSMP = null;

        // 1 is kept for local pairs. Remote pairs take the param's timeout, and -1 from it leaves
        // the split timeout unset.
        int RRTimeout = 1;
        if (isRemote)
            RRTimeout = m_param.getRRTimeout();

        // Takes the non-IR path for a remote pair whose source and target pools share a data area
        // section size and that is a copy, or an async pair not requested as IR. The target SMS is
        // then created without IR and read from the source device.
        boolean isSameSectionSize =
                srcBat.getOwnSAS().getDataAreaSectionSize() == targetVV.getOwnSAS().getDataAreaSectionSize();

        if (isRemote && isSameSectionSize && (!isMirror || (isAsync && !m_param.isIR())) ) {
            supportIR = false; // always create bas, bat for target;
        }

        // With no flush hosts given and an inband source agent, that agent is used. The list is
        // then replaced by the host list from getAllHostFromList.
        if(hostList.size() == 0 && srcDevice.getAgent().inband )
        {
            hostList.add(srcDevice.getAgent());
        }

        ArrayList<BAT> batList = new ArrayList<BAT>();

        batList.add(srcBat);

        vec = QuickFunc.getAllHostFromList(m_param.getFlushAgentList(), batList);

        hostList = (ArrayList<Agent>) vec.get(1);

        // Each pair kind has its own count check and licence check. A nonempty string from the
        // count check becomes the failure message.
        if (isMirror) {
            if (isAsync) {
                String retStr = srcDevice.checkAsyncCount(srcBat.getBATUid(), isRemote);
                if (retStr.length() > 0) {
                    throw new JobException(15,  retStr);
                }

                if (!srcDevice.canCreateAsyncVM(targetDevice, isRemote)) {
                    throw new JobException(33, "msg_general_licenseExpired");
                }
            } else {
                String retStr = srcDevice.checkSyncCount(srcBat.getBATUid(), isRemote);
                if (retStr.length() > 0) {
                    throw new JobException(15,  retStr);
                }

                if (!srcDevice.canCreateSyncVM(targetDevice, isRemote)) {
                    throw new JobException(33, "msg_general_licenseExpired");
                }
            }
        } else {
            String retStr = srcDevice.checkVolCopyCount(srcBat.getBATUid(), isRemote);
            if (retStr.length() > 0) {
                throw new JobException(15,  retStr);
            }
            if (!srcDevice.canCreateVC(targetDevice, isRemote)) {
                throw new JobException(33, "msg_general_licenseExpired");
            }
        }

        if (srcDevice.isDS()) {
            QuickFunc.checkAndAssignISNS(srcDevice, targetDevice, true, forceCreate);
        }

        isMasterSlaveTheSameDevice = targetDevice.uid == srcDevice.uid;

        srcSupportTiering = false;
        targetSupportTiering = false;
        // Tiering flags stay false unless the param asks for the tier UI. A same-device target
        // shares the source pool's result.
        if(supportTierUI)
        {
            SAS srcPool = srcBat.getOwnSAS();
            srcSupportTiering = srcPool != null && srcPool.getTierGroupCount() > 0;
            if(isMasterSlaveTheSameDevice)
            {
                targetSupportTiering = srcSupportTiering;
            }
            else
            {
                SAS dstPool = targetVV.getOwnSAS();
                targetSupportTiering = dstPool != null && dstPool.getTierGroupCount() > 0;
            }
        }

        srcSMS = srcDevice.getSMSByBATUid(srcBat.getBATUid());
        if (srcSMS == null) {
            Tool.printDebugMsg("create src SMS ");
            // A source pool at 100 percent used is refused before createSMS is tried.
            if (srcBat.getOwnSAS() != null && srcBat.getOwnSAS().getPoolUsedPercentage() == 100) {
                throw new JobException(1,
                    "maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNoFreeSize");
            }

            smsId = QuickFunc.createSMS(null, srcBat, true, srcSupportTiering);
            // Negative returns are failure codes. -1, -2 and -4 map to the create failed key and
            // -3 to insufficient available space. Any other value is taken as the new SMS uid.
            if (smsId == -1 || smsId == -2 || smsId == -4) {
                throw new JobException(1,
                    isMirror ? "message_createVMfailed" : "message_createVCfailed");
            } else if (smsId == -3) {
                throw new JobException(1,
                    "maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInsufficientAvail");
            }

            srcSMS = srcDevice.getSMSObject(smsId);
        }

        //refine source pool, source BAT maybe by this, not real SI unless source BAT Name is ...si..
        SAS sasCreatedByBAT = null;
        if(srcSMS != null && (sasCreatedByBAT = srcSMS.getOwnSAS()) != null)
        {
            // Tags the new SMS's pool with the source pool id and source volume name, as <pool
            // id>/<volume name>.
            sasCreatedByBAT.setAttribute(
                dataServiceCode.virtualObjAttribute[22],
                srcBat.getOwnSAS().getSASIdString()+"/"+srcBat.getName());
        }

        Tool.printDebugMsg("src SMS " + srcSMS);
        updateProg(prog.setProg(60));

        boolean bNeedCreateSMS = false, bNeedAssign = false;
        // For a remote pair whose target volume is not yet assigned, the target's SMS is looked up
        // and an assignment is needed. An already assigned volume must belong to this source
        // device and have an SMS there with no pair.
        if (isRemote) {

            if(!targetDevice.isVVAssignedRemote(targetVV.getBATUid()))
            {
				targetSMS = targetDevice.getSMSByBATUid(targetVV.getBATUid());
                bNeedCreateSMS = targetSMS == null;
				Tool.printDebugMsg("targetSMS " + targetSMS);
                bNeedAssign = true;
            }
            else
            {
                ExtendedHostInfo hostInfo =  targetDevice.getMeHostInfo(targetVV.getBATUid());
                int assignedID = hostInfo.getHI_subsystemUid();
                if (assignedID != srcDevice.uid) {
                    throw new JobException(1,
                        "configSnapshot_createSAS_AllocatedForRemote");
                } else {
                    targetSMS = srcDevice.getSMSByBATUid(targetVV.getBATUid());
                    if(targetSMS != null)
                    {
                        SMP tmpSMP = targetSMS.getSMP();
                    	if (tmpSMP != null) {
                            throw new JobException(1,
                                    "message_FoundTargetVolumeFoundSMP");
                    	}
                    }
                    else
                    {
                        throw new JobException(1,
                            "message_AssignedMasterNotFoundSMS");
                    }
                }
            }
        } else {

        	targetSMS = targetDevice.getSMSByBATUid(targetVV.getBATUid());
            bNeedCreateSMS = (targetSMS == null);
        }

        Tool.printDebugMsg("Need Create target SMS " + bNeedCreateSMS);
        if (bNeedCreateSMS) {
            Tool.printDebugMsg("create dst SMS");
            if (targetVV.getOwnSAS() != null && targetVV.getOwnSAS().getPoolUsedPercentage() == 100) {
                throw new JobException(1,
                    "maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNoFreeSize");
            }

            targetSMSId = QuickFunc.createSMS(srcBat, targetVV, supportIR, targetSupportTiering);

            // Same failure codes as for the source SMS, plus -5, which first unassigns the target
            // volume and then fails.
            if (targetSMSId == -1 || targetSMSId == -2 || targetSMSId == -4) {
                throw new JobException(1,
                    isMirror ? "message_createVMfailed" : "message_createVCfailed");
            } else if (targetSMSId == -3) {
                throw new JobException(1,
                    "maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInsufficientAvail");
            } else if (targetSMSId == -5) {
                QuickFunc.unAssignVV(srcBat.device, targetVV.device, targetVV.getBATUid());
                throw new JobException(1,
                    "maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignFailed");
            }

            // The new target SMS is read from the source device on the non-IR path, and from the
            // target device with IR.
            if(!supportIR)
            {
                targetSMS = srcDevice.getSMSObject(targetSMSId);
            }
            else
            {
                targetSMS = targetDevice.getSMSObject(targetSMSId);
            }

            Tool.printDebugMsg("Create targetSMS succeed, targetSMS "+targetSMS);
        }

        Tool.printDebugMsg("Need assign target " + bNeedAssign);

        // When no SMS was created, the existing SMS's uid is used for the rest of the method.
        if(targetSMSId == 0 ){
            targetSMSId = targetSMS.getSMSUid();
        }
        Tool.printDebugMsg("targetSMS "+Long.toHexString(targetSMSId).toUpperCase());

        updateProg(prog.setProg(65));

        if (bNeedAssign) {
            //refine target pool, target BAT maybe by this, not real SI unless target BAT Name is ...si..
            sasCreatedByBAT = null;
            if(targetSMS != null && (sasCreatedByBAT = targetSMS.getOwnSAS()) != null)
            {
                sasCreatedByBAT.setAttribute(
                    dataServiceCode.virtualObjAttribute[22],
                    targetVV.getOwnSAS().getSASIdString()+"/"+targetVV.getName());
            }

            if(supportIR)
            {
                // If assignVVToRemote fails, the target volume is unassigned and the target's SAS
                // objects are reloaded before failing with the scan timeout key.
                if( QuickFunc.assignVVToRemote(srcDevice, targetDevice, targetVV.getBATUid(),
                    targetSMS.getSASUid(), targetSMS.getSMSUid()) != 0 )
                {
                    QuickFunc.unAssignVV(srcDevice, targetDevice, targetVV.getBATUid());

                    try {
                        targetDevice.initAllSASs();
                    } catch (Exception ex) {
                        Tool.printDebugMsg("init All SASs failed ", ex);
                    }

                    throw new JobException(1, "message_ScanRemoteTimeOut");
                }
                else if(targetSMS != null && targetSMS.getSASUid() == sasCreatedByBAT.getSASUid())
                {
                    // When the target SMS sits in the pool just tagged, the source device is
                    // polled every 10 s for up to 10 minutes. It waits for the SMS to appear with
                    // mount state 1, reloading that pool's SMS each round. Afterwards only an SMS
                    // that is still unknown fails the job.
                    SMS sms = null;
                    int timeout = 10 * 60 * 1000;

                    while(timeout > 0 )
                    {
                        try
                        {
                            sms = srcDevice.getSMSObject(targetSMS.getSMSUid());
                            Tool.printDebugMsg("Polling remote SMS "+sms
                                +", SMSUid "+Long.toHexString(targetSMS.getSMSUid()).toUpperCase());

                            if(sms != null && sms.getMountState() == 1)
                                break;

                            try {
                                Thread.sleep(10 * 1000);
                                timeout -= 10 * 1000;
                            } catch (Exception ex)
                            {
                                //Ignore
                            }

                            srcDevice.initAllSMS(sasCreatedByBAT.getSASUid());
                        }
                        catch(Exception ex)
                        {
                        }
                    }

                    Object obj = (sms == null) ? null : srcDevice.getSMSObject(sms.getSMSUid());
                    if(obj == null)
                    {
                        Tool.printDebugMsg("Polling remote SMS "+sms
                            +", SMSUid "+Long.toHexString(targetSMS.getSMSUid()).toUpperCase()+" timeout");
                        throw new JobException(1, "message_ScanRemoteTimeOut");
                    }

                }
            }
            else
            {
                // The non-IR assignment fails in the same way: unassign, reload SAS objects, then
                // throw the scan timeout key.
                if( QuickFunc.assignBATToRemote(srcDevice, targetDevice, targetVV.getBATUid(),
                    targetSMS.getSASUid()) != 0 ) {
                		QuickFunc.unAssignVV(srcDevice, targetDevice, targetVV.getBATUid());
                		try {
                    		targetDevice.initAllSASs();
                		} catch (Exception ex) {
                    		Tool.printDebugMsg("init All SASs failed ", ex);
                		}
                		throw new JobException(1, "message_ScanRemoteTimeOut");
                }
            }

            // The source device reloads its SMS and SMP objects so the assigned target SMS can be
            // found there. A failure is only logged.
            try
            {
                srcDevice.initAllSMSAndSMP();
                Tool.printDebugMsg("init SMS "+new ArrayList(srcDevice.dataManager.getEIObjects(31)));
            } catch (Exception ex)
            {
                Tool.printDebugMsg("initAllSMSAndSMP failed ", ex);
            }
        }

        updateProg(prog.setProg(70));

        // Async objects are made only when an initial copy is requested. Without one the SMP is
        // created with five empty async ids.
        if (createBASForAsync && initCopy) {
            Tool.printDebugMsg("srcDevice " + srcDevice.uid + ", " + srcDevice.getAgent().ip);
            Tool.printDebugMsg("srcSMS SC " + srcSMS.getSASIdString() + ", "
                + srcDevice.dataManager.getEIObjects(20));

            // The source async BAS is built on the source SMS. Tiered source pools get the BAS
            // tier attribute completed, and a failure there is only logged.
            srcBAS_Async = srcDevice.createAndGetBASForAsync(srcSMS, 9,
                srcDevice.getMaxBATPerBAS(), false, false /*src ow dst*/);

            if(srcSupportTiering && srcBAS_Async != null)
            {
                if(QuickFunc.completeBASTierAttribute(srcBAS_Async) != 0)
                {
                    Tool.printDebugMsg("srcBAS_Async "+srcBAS_Async.getBASIdString()+", completeBASTierAttribute fail! ");
                }
            }

            srcBAT_Async = srcDevice.createAndGetBATForAsync(srcSMS, srcBAS_Async, false /*src ow dst*/);

            srcBASIdForAsync = srcBAS_Async.getBASIdString();
            srcBATIdForAsync = srcBAT_Async.getBATIdString();

            Tool.printDebugMsg("srcBAS_Async complete " + srcBASIdForAsync);
            Tool.printDebugMsg("srcBAT_Async complete " + srcBATIdForAsync);
        }

        Tool.printDebugMsg("srcSMS " + srcSMS);
        // targetSMS is read again from the source device by uid, because the SMP is created there
        // from both SMS uids.
        targetSMS = srcDevice.getSMSObject(targetSMSId);
        Tool.printDebugMsg("targetSMS " + targetSMS);
        try {
            if (!isAsync) {
            	Tool.printDebugMsg("srcDevice " + srcDevice.uid);

                createdSMP = srcDevice.createAndGetSMP(srcSMS.getSMSUid(),
                    targetSMS.getSMSUid(), name);

                updateProg(prog.setProg(80));

                // Polls every 500 ms, refreshing the new pair, until it is no longer in progress,
                // reaches 100 percent, or reports op status 1 or 2.
                while(createdSMP.isOpInProgress()) {
                    try
                    {
                        Thread.sleep(500);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                    createdSMP.device.updateSMP(createdSMP, false);
                    Tool.printDebugMsg("SMP percentage " + createdSMP.getCompletePercentage()
                        +", opStatus "+createdSMP.getOpStatus());

                    if(createdSMP.getCompletePercentage() == 100)
                        break;

                    if(createdSMP.getOpStatus() == 1)
                        break;

                    if(createdSMP.getOpStatus() == 2)
                        break;
                }
            } else {
                updateProg(prog.setProg(75));

                if(initCopy)
                    //srcBAS,srcBAT,dstBAS,dstBAT,dstBAS4SI
                    createdSMP = srcDevice.createAndGetSMPForAsync(srcSMS.getSMSUid(),
                        targetSMS.getSMSUid(), new String[]{
                        srcBAS_Async.getBASIdString(),
                        srcBAT_Async.getBATIdString(),
                        "" /*targetBASIdForAsync*/,
                        "" /*targetBATIdForAsync*/,
                        "" /*dstBASIdForTakeSI*/},
                        name);
                else
                    createdSMP = srcDevice.createAndGetSMPForAsync(srcSMS.getSMSUid(),
                        targetSMS.getSMSUid(), new String[]{
                        "", "", "", "", ""},
                        name);

            }

        } catch (Exception ex) {
            // When no SMP was created, the partial async BAS and BAT are cleaned up and the
            // creation failure is reported.
            if (createdSMP == null) {
                        // Partial async objects are deleted only when no SMP exists, BAT before
                        // BAS. Of these variables, only the source async pair is assigned in this
                        // method. If the SMP was already created, the exception is dropped and
                        // setup continues.
                        if ( targetBAS_TakeSI != null )
                            QuickFunc.delBASProcess( targetBAS_TakeSI );

                        if( targetBAT_Async != null )
                            QuickFunc.delBATProcess(targetBAT_Async);

                        if ( targetBAS_Async != null )
                            QuickFunc.delBASProcess( targetBAS_Async );

                        if( srcBAT_Async != null )
                            QuickFunc.delBATProcess(srcBAT_Async);

                        if( srcBAS_Async != null )
                            QuickFunc.delBASProcess( srcBAS_Async );

                        throw new JobException(1,
                            isMirror ? "message_createVMfailed" : "message_createVCfailed");
            }
        }

        updateProg(prog.setProg(85));

        // setup the attribute according to the param
        if (isRemote) {
            // Remote pairs record the target device uid and target volume uid. switchPairs and
            // checkPairStatus later read the volume uid back. A failure here is logged and
            // creation goes on.
            try {
                createdSMP.setAttribute(
                    dataServiceCode.virtualObjAttribute[21],
                    String.valueOf(targetDevice.uid));
                createdSMP.setAttribute(
                    dataServiceCode.virtualObjAttribute[24],
                    (Long.valueOf(targetVV.getBATUid())).toString());

                if(RRTimeout != -1)
                {
                    createdSMP.setAdaptiveSplitTimeout(RRTimeout);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Tool.printDebugMsg(ex);
            }
        }

        // The target snapshot setting is stored only for async pairs on devices that support it.
        if(createdSMP.device.supportTargetSnapshot())
        {
            if(isAsync)
            {
                createdSMP.setAttribute(
                    dataServiceCode.virtualObjAttribute[25],
                    targetSnapshot ? "Enable" : "Disable");
            }
        }

        createdSMP.setAttribute(dataServiceCode.SMPObjCommonAttribute[0],
            isRemote? "Volume_Pair_Remote" : "Volume_Pair_Local");

        createdSMP.setPriority( priority );
        createdSMP.setComment( comment );

        if ( createBASForAsync ) {
            if ( srcBASIdForAsync != null && srcBASIdForAsync.length() != 0 )
                createdSMP.setAttribute(dataServiceCode.virtualObjAttribute[11], srcBASIdForAsync);
            if ( srcBATIdForAsync != null && srcBATIdForAsync.length() != 0 )
                createdSMP.setAttribute(dataServiceCode.virtualObjAttribute[18], srcBATIdForAsync);
        }

        updateProg(prog.setProg(90));

        // Each flush host gets its own SnapshotCmd, and the whole set is attached to the new pair.
        SnapshotCmd[] snap_cmd = null;
        if (hostList != null) {
            snap_cmd = new SnapshotCmd[hostList.size()];
            for (int i = 0; i < hostList.size(); ++i) {
                Agent chosenhost = (Agent) hostList.get(i);
                snap_cmd[i] = new SnapshotCmd(chosenhost);
            }
            createdSMP.setSnapshotCmd(snap_cmd);
        }

        // Set VMVC Op attribute
        Tool.printDebugMsg( "Set SMP op" );
        ArrayList smpList = new ArrayList();
        smpList.add( createdSMP ) ;

            // The label is VolCopy:, VolMirror Async: or VolMirror Sync: followed by the pair id.
            // checkPairStatus later tests its prefix.
            String op = "VolCopy:";
            if ( isMirror ) {
                if (isAsync) op = "VolMirror Async:";
                else op = "VolMirror Sync:";
            }
        	if (null != createdSMP)
	            try
	            {
	                createdSMP.setAttribute(dataServiceCode.virtualObjAttribute[9],
                            op+createdSMP.getSMPIdString());
	            }
	            catch (Exception ex)
	            {
	               ex.printStackTrace();
	            }

        // For async mirrors with an initial copy, the source async BAS is activated. The resulting
        // BAT id replaces the stored source BAT attribute. A failure marks creation failed, so the
        // async start below is skipped and the method throws at the end.
        if ( isMirror && isAsync && initCopy ) {
            try {
            		long srcActBATID = srcDevice.setBASActive(srcBAS_Async.getSASUid(),
                    srcBAS_Async.getBASUid(), 0, 0);
                batForAsync = srcDevice.getBATObject(srcActBATID);
                if (batForAsync != null) {
                    createdSMP.setAttribute(
                        dataServiceCode.virtualObjAttribute[18], batForAsync.getBATIdString());

                }
                createdSMP.initAttribute();
            } catch (Exception e) {
                groupLunOk = false;
                Tool.printDebugMsg("act asyncBAS failed ", e);
            }
        }

        // The label has four colon-separated parts: source SMS uid, split time, LdLvId and
        // partition index.
        if (targetSMS != null) {
            targetSMS.setLabel(dataServiceCode.preDefinedObjAttribute[0], srcSMS.getSMSUid() + ":"
                    + createdSMP.getSplitTime() + ":" + srcSMS.getLdLvId() + ":" + srcSMS.getPartitionIndex());
        }

        // A copy with a schedule enabled is not started here. A snapshot source starts directly.
        // Otherwise host volumes are locked with the start copy command as the VSS payload.
        if ( !isMirror ) {
            if (!enableSch){
                if (srcAsSI){
                    createdSMP.startCopy();
            	}
                else {
                    // startCopy runs only when lockVolume reported no VSS path, with size 2.
                    // Otherwise the VSS command file carries the start. Volumes are unlocked and
                    // flush agents closed either way.
                    try {
                        Vector retV = lockVolume(createdSMP, hostList, createdSMP.getStartCopyCmd(initCopy));
                        if (retV.size() == 2) {
                            try {
                                createdSMP.startCopy(initCopy);
                            } catch ( Exception ex )
                            {
                                groupLunOk = false;
                                Tool.printDebugMsg("copy failed ", ex);
                            }
                        }
                        if (!UnLockVolume(createdSMP, hostList, retV))
                            groupLunOk = false;
                    } catch ( Exception e ) { groupLunOk = false; e.printStackTrace(); }
                    finally {
                        try {
                                closeAgent(m_param.getFlushAgentList(), m_param.getDeviceMgrList());
                        } catch (Exception ex) {
                                Tool.printDebugMsg("closeAgent Failed", ex);
                        }
                    }
                }
            }
        } else {

        	// Async mirrors are started under the same lock and unlock pattern, only if activation
        	// succeeded. Sync mirrors call startSync directly without locking.
        	if ( isAsync ) {
                if (initCopy) {
                    Tool.printDebugMsg("srcBAS:" + srcBAS_Async.getBASIdString()
                            + ", srcBAT:" + srcBAT_Async.getBATIdString()
                            + ((targetBAS_Async != null) ? ", targetBAS:" + targetBAS_Async.getBASIdString() : "")
                            + ((targetBAT_Async != null) ? ", targetBAT:" + targetBAT_Async.getBATIdString() : "")
                            + ((targetBAS_TakeSI != null) ? ", targetBAS for SI:" + targetBAS_TakeSI.getBASIdString() : ""));
                }

        	    if(groupLunOk)
        	    {
        		    byte[] vsscmd = null;
					if (initCopy) {
						vsscmd = createdSMP.getStartAsyncCmd(batForAsync, null);
					} else {
						vsscmd = createdSMP.getStartSyncThenSplitCmd(false);
					}
					Vector retV = null;

					try {
						retV = lockVolume(createdSMP, hostList, vsscmd);
						try {
							// With an initial copy and a VSS path, the device agent is told to
							// sync the pair using the activated BAT. Without an initial copy, the
							// VSS path relies on the command file alone.
							if (initCopy) {
								if (retV.size() == 2) {
									createdSMP.startAsync(batForAsync, null);
								} else {
									createdSMP.device.getAgent().syncSMP(0,
											createdSMP.getSMPUid(),
											batForAsync.getBASUid(),
											batForAsync.getBATUid(),
											-1, -1,
											createdSMP.device.deviceID);
									Tool.printDebugMsg("getcmd: startAsync roleSwitch "
											+ createdSMP.getRoleSwitchSyncTimesAttribute());
								}
							} else {
								if (retV.size() == 2) {
									createdSMP.startSyncThenSplit(false);
								}
							}
						} catch ( Exception ex )
						{
							groupLunOk = false;
							Tool.printDebugMsg("async failed ", ex);
						}

						if (!UnLockVolume(createdSMP, hostList, retV))
							groupLunOk = false;
					} catch ( Exception e ) { e.printStackTrace(); }
					finally {
						try {
							closeAgent(m_param.getFlushAgentList(), m_param.getDeviceMgrList());
						} catch (Exception ex) {
							Tool.printDebugMsg("closeAgent Failed", ex);
						}
					}
                }
        	} else {
                createdSMP.startSync(initCopy);
        	}

			// Compression is requested for mirrors only. A failure is logged and does not fail
			// creation.
			if (isCompress && createdSMP != null) {
               	try {
						Tool.printDebugMsg("Set RemoteAsyncCompress...");
						createdSMP.setDataCompType(1);
               	} catch ( Exception ex ) {
						Tool.printDebugMsg("Set RemoteAsyncCompress failed ", ex);
               	}
			}
        }

        // Any failed start step turns an existing pair into a create failure exception. The pair
        // itself is not deleted here.
        if ( groupLunOk && createdSMP != null )
        	return createdSMP;
        else
                throw new JobException( 1,
                (isMirror ? "message_createVMfailed" : "message_createVCfailed") );
    }

    /////////////////////
    // Utility function
    public boolean checkPairStatus(int op, SMP smp) throws JobException
    {
        // Checks one operation on one pair and throws JobException with a message key at the first
        // rule that fails. Otherwise it returns true. For remote pairs it first resolves the
        // target device and target volume and checks firmware compatibility between the two
        // devices. Each operation then maps chosen canDoOp codes to messages. It also checks
        // mapping, shutdown, size, licence, count limits and the IR-only rule.
        boolean isAsync = smp.isVolumeMirror() && smp.isAsyncVolPair();
        boolean isSync = smp.isVolumeMirror() && !smp.isAsyncVolPair();
        boolean isCopy = smp.isVolumeCopy();
        boolean isIR = smp.isIncrementalRecoveryPair(); // always need check it
        boolean isInvalid = false;
        long dstMediaID = 0;
        long srcmediaID  = 0;
        if(smp.getDestSMS() != null)
            dstMediaID = smp.getDestSMS().getAffLogicalMediaId();

        if(smp.sourceSMS != null)
            srcmediaID = smp.sourceSMS.getAffLogicalMediaId();

        BAT targetVV = smp.device.getBATObject(dstMediaID);

        BAT srcVV = smp.device.getBATObject(srcmediaID);
        BAS srcBasForAsync = smp.getSrcBASForAsync();
        SMS dstSms = smp.getDestSMS();

        Device tarDev = smp.device;
        // A remote pair with no reachable target device fails with code 9 before any per-operation
        // rule.
        if(smp.isSMPwithRemoteMe())
        {
            tarDev = tryGetSMPTarDev(smp);
            if (tarDev == null) {
                throw new JobException(9,
                        "message_NotConnectedTarget");
            }

            if(smp.destinationSMS != null)
            {
                targetVV = tarDev.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
            }
            else
            {
                SMP dSMP = tarDev.getSMPObject(smp.getSMPUid());
                if(dSMP != null)
                {
                    targetVV = tarDev.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
                }
                else //polling  remote smp datastatus already, than we can get targetBATuid
                {
                    try{
                        long targetVVUId = Long.parseLong(smp.device.getSMPLabel(smp,
                            dataServiceCode.virtualObjAttribute[24],
                            true));
                        targetVV = tarDev.getBATObject(targetVVUId);
                    }
                    catch (Exception ex)
                    {
                        //Ignore
                    }
                }
            }

            // Pause and split may go ahead without a found target volume. All other operations
            // need it.
            if((op != Keys.PAIR_PAUSE.code() &&  op != Keys.PAIR_SPLIT.code()) && targetVV == null){
                throw new JobException(1,
                        "message_tarVolNotFound");
            }

            // The target device is checked for data service compatibility. Any device returned
            // counts as failure.
            ArrayList<Device> devChk = new ArrayList<Device>();
            devChk.add(tarDev);

            ArrayList<Device> compfailedDevs = smp.device.
                checkDataServivceCompatibilityForPair(devChk);

            if(compfailedDevs.size() > 0)
            {
                throw new JobException(1,
                        "message_fwVersionConnectionProblem");
            }
        }

        // Pause is refused for volume mirrors, whether marked by flag or by the VolMirror prefix
        // of the pair attribute, so only copies can be paused.
        if (op == Keys.PAIR_PAUSE.code()) {
            if (smp.isVolumeMirror() || smp.getVirtualPairAttribute().startsWith("VolMirror")) {
                throw new JobException(15,
                    "message_volumeMirrorCannotDoThisOp");
            }

            // Only the listed canDoOp codes are rejected. Any other code passes to the licence
            // check.
            switch (smp.canDoOp("pauseSync")) {
            case 19:
                throw new JobException(15,
                    "message_pairNotSyncing");
            case 20:
                throw new JobException(15,
                    "message_pairAlreadyPaused");
            }

            // The licence check passes true for the remote flag whenever the pair's device differs
            // from the target device.
            if(!smp.device.canCreateVC(tarDev,
                smp.device.uid != tarDev.uid))
            {
                throw new JobException(33,
                    "message_addPoolFailed_License_Expired");
            }

        } else if (op == Keys.PAIR_RESUME.code()) {
            // Besides this code, resume is refused when the target volume is mapped, the licence
            // check fails, or the pair is invalid.
            switch (smp.canDoOp("resumeSync")) {
            case 3:
                throw new JobException(15, "message_notPaused");
            }

            if ( targetVV != null && targetVV.isMapped() )
                throw new JobException(15, "message_DestSMSMapped");

            if(!smp.device.canCreateVC(tarDev,
                smp.device.uid != tarDev.uid))
            {
                throw new JobException(33,
                    "message_addPoolFailed_License_Expired");
            }

            // A destination SMS with invalid blocks makes the pair invalid for resume. So does a
            // source async BAS whose allocated data block count differs from its allocated BAT
            // entry count.
            if(
                (dstSms != null && dstSms.getBlocksContainingInvalidData() > 0) ||
                 (srcBasForAsync != null && (srcBasForAsync.getTotalNumOfDataBlocksAllocated() !=
                srcBasForAsync.getTotalBATEntriesAllocatedCount()))
              )
            {
                throw new JobException(15,
                    "message_pairIsInvalid");
            }

        } else if (op == Keys.PAIR_SYNC.code()) {
            // Sync is refused for volume copies, by flag or by the VolCopy attribute prefix.
            if ( smp.isVolumeCopy()||smp.getVirtualPairAttribute().startsWith("VolCopy")) {
                throw new JobException(15,
                    "message_volumeCopyCannotDoThisOp");
            }

            switch (smp.canDoOp("reSync")) {
                case 4:
                    throw new JobException(15, "message_SrcShutdownCannotSync");
                case 9:
                    throw new JobException(15, "message_SyncNotComplete");
                case 15:
                    throw new JobException(15, "message_NotSplitYetCannotSync");
                case 18:
                    throw new JobException(15, "message_SwitchedWantToSyncAgain");
            }
            if ( targetVV != null && targetVV.isMapped() )
                throw new JobException(15, "message_DestSMSMapped");

            // A target volume whose pool is shut down cannot be synced.
            if(targetVV != null && targetVV.getOwnSAS().isLDLVShutdown())
                throw new JobException(15, "message_TargetShutdownCannotSync");

            // A source larger than the target is refused for sync. For a switch the two sizes must
            // be exactly equal.
            if(srcVV != null && targetVV != null)
            {
                if(srcVV.getSize() > targetVV.getSize())
                    throw new JobException(15, "message_SrcSMSSizeTooLarge");
            }

            if(!smp.device.canCreateSyncVM(tarDev,
                smp.device.uid != tarDev.uid))
            {
                throw new JobException(33,
                    "message_addPoolFailed_License_Expired");
            }

            // An async pair going to sync is checked against the source volume's sync count limit.
            if ( isAsync ) {

                String retStr = smp.device.checkSyncCount(srcmediaID, smp.device.uid != tarDev.uid);
                if (retStr.length() > 0) {
                    throw new JobException(15,  retStr);
                }
            }

            if(!isIR)
            {
                throw new JobException(15, "message_onlyIRPairCanDoThisOp");
            }

        } else if (op == Keys.PAIR_ASYNC.code()) {

            try {

                // Inside this try, any exception other than JobException is rethrown as code 11
                // with the pair not found key.
                if ( smp == null )
                    throw new JobException(11, "msg_delConfPair_pairNotFound");

                if ( smp.isVolumeCopy()||smp.getVirtualPairAttribute().startsWith("VolCopy")) {
                    throw new JobException(15,
                        "message_volumeCopyCannotDoThisOp");
                }

                switch ( smp.canDoOp("reAsync") ) {
                case 4:
                     throw new JobException(15, "message_SrcShutdownCannotSync");
                case 5:
                     throw new JobException(15, "message_TargetShutdownCannotSync");
                case 8:
                     throw new JobException(15, "message_DestSMSMapped");
                case 12:
                    throw new JobException(15, "message_ScheduledSync");
                case 15:
                    throw new JobException(15, "message_NotSplitYetCannotAsync");
                case 18:
                    throw new JobException(15, "message_SwitchedWantToSyncAgain");
                }

                if ( targetVV != null && targetVV.isMapped() )
                    throw new JobException(15, "message_DestSMSMapped");

                if(targetVV != null && targetVV.getOwnSAS().isLDLVShutdown())
                    throw new JobException(15, "message_TargetShutdownCannotSync");

                if(srcVV != null && targetVV != null)
                {
                    if(srcVV.getSize() > targetVV.getSize())
                        throw new JobException(15, "message_SrcSMSSizeTooLarge");
                }

                if(!smp.device.canCreateAsyncVM(tarDev,
                    smp.device.uid != tarDev.uid ))
                {
                    throw new JobException(33,
                        "message_addPoolFailed_License_Expired");
                }

                // A sync pair going to async is checked against the async count limit.
                if ( isSync ) {
                    String ret = "";
                    ret = smp.device.checkAsyncCount(srcmediaID, smp.device.uid != tarDev.uid);
                    if ( ret.length() > 0 )
                        throw new JobException( 15, ret );
                }
            } catch (Exception ee)
            {
                if(!(ee instanceof JobException))
                    throw new JobException(11, "msg_delConfPair_pairNotFound");

                throw (JobException)ee;
            }
        } else if (op == Keys.PAIR_SPLIT.code()) {
            if ( smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy") ) {
                throw new JobException(15,
                    "message_volumeCopyCannotDoThisOp");
            }

            // Only status 1 is refused for split, as already split. The sync licence check
            // follows.
            int status = smp.canDoOp("splitOff");

            switch ( status ) {
                case 1:
                     throw new JobException(15, "message_volumePairHasBeenSplit");
            }

            if(!smp.device.canCreateSyncVM(tarDev,
                smp.device.uid != tarDev.uid))
            {
                throw new JobException(33,
                    "message_addPoolFailed_License_Expired");
            }
        } else if (op == Keys.PAIR_SWITCH.code()) {
            if ( smp.isVolumeCopy()||smp.getVirtualPairAttribute().startsWith("VolCopy")) {
                throw new JobException(15,
                    "message_volumeCopyCannotDoThisOp");
            }
                // A source feeding several targets cannot switch roles.
                if(smp.isOneToMany())
                    throw new JobException(15,
                    "message_CannotSwitchMultipleTarget");

            switch ( smp.canDoOp("switch") ) {
                case 9:
                    throw new JobException(15,
                        "message_CannotSwitchSyncNotComplete");
                case 10:
                     throw new JobException(15, "message_switchSrcMapped");
                case 11:
                     throw new JobException(15, "message_switchNotSplit");
            }

            // The licence checked depends on the pair kind: sync licence for sync mirrors, async
            // licence for async mirrors.
            if(isSync &&  !smp.device.canCreateSyncVM(tarDev,
                smp.device.uid != tarDev.uid))
            {
                throw new JobException(33, "message_addPoolFailed_License_Expired");
            }

            if(isAsync && !smp.device.canCreateAsyncVM(tarDev,
                smp.device.uid != tarDev.uid))
            {
                throw new JobException(33, "message_addPoolFailed_License_Expired");
            }

            if(srcVV != null && targetVV != null)
            {
                if(srcVV.getSize() != targetVV.getSize())
                    throw new JobException(15, "message_SrcDstSizeNotEqual");
            }

            if(!isIR)
            {
                throw new JobException(15, "message_onlyIRPairCanDoThisOp");
            }
        }

        return true;
    }


    /**
     * Finds the device holding the far end of a pair, returning smp.device for a local pair.
     * m_devList is scanned, skipping the pair's own device. If the local pair has no destination
     * SMS uid, a device whose copy of the pair has one is chosen. If both SMS uids are set, a
     * device holding the destination volume is chosen. Failing those, the device whose deviceID
     * equals getDstDevUid is returned. The result is null when nothing matches.
     */
    public Device tryGetSMPTarDev(SMP smp)
    {
        if(!smp.isSMPwithRemoteMe())
            return smp.device;

        for(Device d : m_devList)
        {
            if(smp.device.deviceID == d.deviceID)
                continue;

            SMP dsmp = null;
            // When the local destination uid is 0 and a device has no copy of the pair, the else
            // branch cannot match either, because it needs a nonzero destination uid.
            if(smp.getDstSMSUid() == 0 && (dsmp = d.getSMPObject(smp.getSMPUid())) != null)
            {
                if(dsmp.getDstSMSUid() != 0)
                    return d;
            }
            else
            {
                //Be careful for issue (m_devList does not include all available device
                //sample: remote-triangle-from PC-A-B-CD , but PC only conntect AB so the
                //remote is in B, proxy is in D)
                if(smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0)
                {
                    if(smp.destinationSMS != null)
                    {
                        long targetVolUid = smp.destinationSMS.getAffLogicalMediaId();
                        BAT targetVV = d.getBATObject(targetVolUid);
                        if(targetVV != null)
                        return d;
                    }
                }
            }
        }

        // The fallback compares the stored destination device uid with deviceID. The earlier scan
        // skips by deviceID too.
        int did = smp.getDstDevUid();
        if(did != 0)
        {
            for(Device d : m_devList)
            {
                if(did == d.deviceID)
                {
                    return d;
                }
            }
        }

        return null;
    }

}
