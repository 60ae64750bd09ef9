package jalterix;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingWorker;
import tool.Tool;

public class QuickFunc {

    public static class initAgents extends SwingWorker<Object, Object> {

        Map agentListForFlush;
        ArrayList<BAT> batList;

        public initAgents(Map agentListForFlush, ArrayList<BAT> batList) {
            this.agentListForFlush = agentListForFlush;
            this.batList = batList;
        }


        protected void done() {
            try {
                super.get();
                System.err.println("initAgents done");
            } catch (Exception ex) {
                Tool.printDebugMsg("", ex);
            }
        }

        @Override
        protected Object doInBackground() throws Exception {

            // batList must be non-empty, because a size of 0 makes this division throw. Each BAT
            // adds an equal share of progress: with 3 BATs the share is 33, so progress reaches 99
            // and the final setProgress(100) fills the gap.
            int prog = 100 / batList.size(), ttprog = 0;
            for (int i = 0; i < batList.size(); i++) {

                setProgress(ttprog);
                BAT bat = batList.get(i);


                if (!bat.getFlushInformationAttribute().equals("")) {
                    String[] flush = bat.getFlushInformation();

                    for (int j = 0; j < flush.length; j++) {
                        Tool.printDebugMsg("flush agent args: " + flush[j]);


                        // The first comma-separated field of each flush entry is the agent IP.
                        // splitWithNullString keeps a trailing empty field, so args[0] exists even
                        // for an entry like "ip,".
                        String[] args = QuickFunc.splitWithNullString(flush[j], ",");

                        InitAgentSwingWorker task = new InitAgentSwingWorker(agentListForFlush, args[0]);

                        task.execute();

                        try {
                            // Waiting on each worker in turn means every agent is in
                            // agentListForFlush before the mapping pass below reads it.
                            task.get();
                            System.err.println("InitAgentSwingWorker done");
                            task.getAgent();

                        } catch (Exception ex) {
                            Tool.printDebugMsg("", ex);
                        }

                    }
                }

                ttprog += prog;
            }

            setProgress(100);
            ArrayList devMgrList = null;
            HashMap<String, ArrayList<Long>> mapped = new HashMap();

            for (int i = 0; i < batList.size(); i++) {
                long mediaId = batList.get(i).getBATUid();
                // This copy is taken after all InitAgentSwingWorker runs have finished, so it
                // includes agents added during this call.
                ArrayList agentList = new ArrayList(agentListForFlush.values());

                for (int j = 0; j < agentList.size(); j++) {
                    Agent agent = (Agent) agentList.get(j);

                    SnapshotCmd snap_cmd = new SnapshotCmd(agent);

                    try {
                        // An entry is created for every agent that is queried, even one that ends
                        // up mapping nothing. An empty list is how getAllHostFromList identifies
                        // an agent with no mapped volumes.
                        ArrayList<Long> mapbats = mapped.get(agent.ip);
                        if (mapbats == null) {
                            mapbats = new ArrayList<Long>();
                            mapped.put(agent.ip, mapbats);
                        }
                        snap_cmd.isBATMapOnHost(mediaId);
                        boolean ismap = true;
                        if (ismap) {
                            mapbats.add(mediaId);
                        }

                        Tool.printDebugMsg("Vol " + Long.toHexString(mediaId).toUpperCase() + ", in " + agent.ip + ", Mapped " + ismap);
                    } catch (AgentException e) {
                        e.printStackTrace();
                    } catch (SnapshotException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The result maps agent IP to the BAT uids recorded for that agent. getAllHostFromList
            // casts it back to HashMap<String, ArrayList<Long>>.
            return mapped;
        }
    }

    public static int assignBATToRemote(Device devMaster, Device devSlave, long vvUid, long sasUid) {
        int ret = 0;
        if (devMaster != null && devSlave != null) {
            Tool.printDebugMsg("Device " + devSlave.uid + " assign to " + devMaster.uid);
            long startTime = System.currentTimeMillis();
            BAT vv = null;

            // Wait up to one minute for the volume to show up on the slave
            do {
                vv = devSlave.getBATObject(vvUid);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            } while (vv == null && System.currentTimeMillis() - startTime < 60000L);

            if (vv != null && devMaster.uid != devSlave.uid) {
                if (devMaster.supportMediaExtentAccess && devSlave.supportMediaExtentAccess
                        && !devSlave.isVVAssignedRemote(vv.getBATUid())) {
                    try {
                        devSlave.initAllMediaExtentId();
                    } catch (Exception ex) {
                        Tool.printDebugMsg("Init All MediaExtentId fail ", ex);
                    }
                    ArrayList meIds = devSlave.dataManager.getEIObjects(42);
                    Tool.printDebugMsg("SASs " + new ArrayList(vv.device.dataManager.getEIObjects(20)));
                    Tool.printDebugMsg("SAS created by BAT " + Long.toHexString(sasUid).toUpperCase());

                    for (Object obj : meIds) {
                        MediaExtentId meId = (MediaExtentId) obj;
                        Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
                        Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());
                        if (meId.getMediaExtentVolumeId() == vv.getBATUid()) {
                            try {
                                devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid,
                                        checkAssignForIscsi(devMaster, devSlave) ? devMaster.getHostChlIpAddress() : null, null);
                                Tool.printDebugMsg("Set Media Extent host info command successfully .");
                            } catch (Exception ex) {
                                Tool.printDebugMsg("Assign VV failed ", ex);
                            }
                        }
                    }

                    // This is 1,200,000 ms, or 20 minutes. Each pass subtracts 10,000, so there
                    // are at most 120 polls.
                    int timeout = 1200000;
                    SAS sas = null;
                    RemoteMediaExtent rVV = null;

                    // Poll until the remote media extent (and the SAS, if one is expected) is available
                    while (true) {
                        boolean done;
                        if (sasUid != 0L) {
                            // Because of short-circuit evaluation, rVV is only fetched once the
                            // SAS exists and is online. When no SAS is expected, only the remote
                            // media extent is awaited.
                            done = sas != null && sas.isOnline() && (rVV = devMaster.getRemoteMeByAffId(vvUid)) != null;
                        } else {
                            done = (rVV = devMaster.getRemoteMeByAffId(vvUid)) != null;
                        }
                        if (done) {
                            break;
                        }
                        try {
                            try {
                                Thread.sleep(10000L);
                            } catch (Exception e) {
                            }
                            devMaster.initRemoteMediaExtents();
                            Tool.printDebugMsg("SAS created by BAT " + Long.toHexString(sasUid).toUpperCase());
                            if (sasUid != 0L) {
                                devMaster.initAllSASs();
                                sas = devMaster.getSASObject(sasUid);
                            }
                            Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SAS " + sas + ", time " + timeout);
                        } catch (Exception ex) {
                            Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SAS ", ex);
                        } finally {
                            // The decrement is in finally, so a failing poll still uses up time
                            // and the loop always ends.
                            timeout -= 10000;
                        }
                        if (timeout <= 0) {
                            break;
                        }
                    }

                    Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER "
                            + new ArrayList(devSlave.dataManager.getEIObjects(42)));
                    Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO "
                            + new ArrayList(devSlave.dataManager.getEIObjects(43)));
                    Tool.printDebugMsg("Device: " + devMaster.uid + ", MEDIA_EXTENT "
                            + new ArrayList(devMaster.dataManager.getEIObjects(41)));
                    // The return codes are 0 for success, -1 when the expected SAS never came
                    // online, and -2 when no remote media extent appeared. -2 is checked last, so
                    // it wins when both fail.
                    if (sasUid != 0L && (sas == null || !sas.isOnline())) {
                        ret = -1;
                        Tool.printDebugMsg("Polling sas failed, ret " + ret);
                    }
                    if (rVV == null) {
                        ret = -2;
                        Tool.printDebugMsg("Polling rVV failed, ret " + ret);
                    }
                    return ret;
                }
                // This branch is reached when either device lacks media extent access or the
                // volume is already assigned remotely. The result is 0, the same as success.
                return 0;
            }

            ArrayList batList = new ArrayList(devSlave.dataManager.getEIObjects(23));
            Tool.printDebugMsg("devSlave vvList:" + batList);
            Tool.printDebugMsg("assignBATToRemote vv(" + vvUid + ") is not found");
            return 0;
        }
        return 0;
    }

    public static String[] splitWithNullString(String val, String regex) {
        int countRegex = 0;
        for (int i = 0; i < val.length(); i++) {
            if (val.substring(i, i + 1).equals(regex)) {
                countRegex++;
            }
        }
        // Wrapping regex in brackets matches its single character literally. The count above
        // compares one character at a time, so regex must be one character long. For "a,b,": split
        // gives [a, b] and the count is 2, so the result becomes [a, b, ""]. For "a,,": split
        // gives [a] and the count is 2, so the lengths differ and [a] is returned as is.
        String[] vals = val.split("[" + regex + "]");
        // String.split drops a trailing empty field; put it back
        if (vals.length == countRegex) {
            String[] vals1 = new String[countRegex + 1];
            for (int i = 0; i < vals.length; i++) {
                vals1[i] = vals[i];
            }
            vals1[vals1.length - 1] = "";
            vals = vals1;
            return vals;
        }
        return vals;
    }

    public static Vector lockVolume(Device device, Agent agent, long basId, int ldlvId, int ldTag) {

        byte[] retVol = null;
        long ret = 0L;
        String retStr = "";

        SnapshotCmd snap_cmd = new SnapshotCmd(agent);
        // The lookup key puts ldTag in the upper 32 bits and ldlvId in the lower ones: tag 2 and
        // id 7 give 0x0000000200000007. ldlvId is widened with sign extension, so it must be
        // non-negative to leave the tag bits intact.
        BAT bat = device.getBATObject((long) ldTag << 32 | ldlvId);

        // Error codes and messages are only filled in when the BAT is mapped. For an unmapped BAT,
        // a failed flush still returns ret 0 and an empty message.
        boolean verbose = bat.isMapped();

        try {
            Tool.printDebugMsg("Flush source volume....");
            BAS bas = null;
            SMS sms = null;
            // The lock is only sent when basId names a BAS or an SMS. Otherwise retVol stays null
            // and the raw-disk flush message is returned.
            if ((bas = device.getBASObject(basId)) != null || (sms = device.getSMSObject(basId)) != null) {

                retVol = snap_cmd.lockHostLunByBAS(basId, ldlvId, ldTag, 1);

            }
            if (retVol == null) {
                retStr = "IP: " + agent.ip + ", " + "message_flushFailSpecifyVolRawDisk";
            }

        } catch (SnapshotException sEx) {
            Tool.printDebugMsg("Flush failed ", sEx);
            if (verbose) {
                if (sEx.status == 65534) {
                    retStr = "IP: " + agent.ip + ", " + "message_flush_filterError";
                } else if (sEx.status == 65533) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushFail";
                } // resource locked
                else if (sEx.status == 65532) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_fsLocked";
                } // Flush timeout
                else if (sEx.status == 65531) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushTimeout";
                }
                ret = -1L;
            }
        } catch (DBFlushException ex) {
            Tool.printDebugMsg("Flush failed ", ex);
            if (verbose) {
                retStr = ex.getErrorStr();
                ret = -1L;
            }
        } catch (Exception ex) {
            Tool.printDebugMsg("lockVolume ", ex);
            if (ex instanceof AgentException) {
                if (verbose) {
                    retStr = "configSnapshot_flushFail";
                    ret = -1L;
                }
            } else {
                // For any other exception, ret stays 0 even when the BAT is mapped; only the
                // message marks the failure.
                retVol = null;
                if (verbose) {
                    retStr = "message_sourceVolNotMounted";
                }
            }
        }

        // The result vector is [Long status, byte[] lock handle, String message]. The lock handle
        // is what unlockVolume later takes as retVol.
        Vector v = new Vector();
        v.add(Long.valueOf(ret));
        v.add(retVol);
        v.add(retStr);

        return v;
    }

    public static Vector lockVolume(Agent agent, BAT vv, String volStr) {

        byte[] retVol = null;
        long ret = 0L;
        String retStr = "";

        SnapshotCmd snap_cmd = new SnapshotCmd(agent);

        boolean verbose = vv.isMapped();

        try {
            Tool.printDebugMsg("Flush source volume....");
            // The uid is split into its low 32 bits followed by its high 32 bits:
            // 0x0000000500000003 gives 3 and 5. The int cast keeps the low half.
            retVol = snap_cmd.lockVol(volStr, (int) (vv.getBATUid() & 0xFFFFFFFF), (int) (vv.getBATUid() >> 32), 1);
            if (retVol == null) {
                retStr = "IP: " + agent.ip + ", " + "message_flushFailSpecifyVolRawDisk";
            }

        } catch (SnapshotException sEx) {
            Tool.printDebugMsg("Flush failed ", sEx);
            if (verbose) {
                if (sEx.status == 65534) {
                    retStr = "IP: " + agent.ip + ", " + "message_flush_filterError";
                } else if (sEx.status == 65533) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushFail";
                } // resource locked
                else if (sEx.status == 65532) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_fsLocked";
                } // Flush timeout
                else if (sEx.status == 65531) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushTimeout";
                }
                ret = -1L;
            }
        } catch (DBFlushException ex) {
            Tool.printDebugMsg("Flush failed ", ex);
            if (verbose) {
                retStr = ex.getErrorStr();
                ret = -1L;
            }
        } catch (Exception ex) {
            Tool.printDebugMsg("lockVolume ", ex);
            if (ex instanceof AgentException) {
                if (verbose) {
                    retStr = "configSnapshot_flushFail";
                    ret = -1L;
                }
            } else {
                retVol = null;
                if (verbose) {
                    retStr = "message_sourceVolNotMounted";
                }
            }
        }

        Vector v = new Vector();
        v.add(Long.valueOf(ret));
        v.add(retVol);
        v.add(retStr);

        return v;
    }

    /**
     * Only AgentException, SnapshotException and DBFlushException reach the caller. Any other
     * failure is logged and the unlock counts as done.
     */
    public static void unlockVolume(Agent agent, BAT vv, String disStr, byte[] retVol) throws Exception {
        try {

            SnapshotCmd snap_cmd = new SnapshotCmd(agent);

            Tool.printDebugMsg("Unlock volume ...");
            snap_cmd.unlockVol(disStr, (int) (vv.getBATUid() & 0xFFFFFFFF), (int) (vv.getBATUid() >> 32), retVol);

        } catch (Exception ex) {
            Tool.printDebugMsg("Unlock volume ", ex);
            if (ex instanceof AgentException) {
                throw ex;
            } else if (ex instanceof SnapshotException) {
                throw ex;
            } else if (ex instanceof DBFlushException) {
                throw ex;
            }
        }
    }

    public static void unlockVolume(Device device, Agent agent, long basId, int ldlvId, int ld_tag, byte[] retVol) throws Exception {
        try {

            SnapshotCmd snap_cmd = new SnapshotCmd(agent);

            Tool.printDebugMsg("Unlock volume ...");
            BAS bas = null;
            SMS sms = null;
            if ((bas = device.getBASObject(basId)) != null || (sms = device.getSMSObject(basId)) != null) {
                // Like the locking overload, nothing is sent unless basId names a BAS or an SMS.
                snap_cmd.unLockHostLunByBAS(basId, ldlvId, ld_tag, retVol);
            }

        } catch (Exception ex) {
            Tool.printDebugMsg("Unlock volume ", ex);
            if (ex instanceof AgentException) {
                throw ex;
            } else if (ex instanceof SnapshotException) {
                throw ex;
            } else if (ex instanceof DBFlushException) {
                throw ex;
            }
        }
    }

    /**
     * Returns [all known agents, agents chosen to flush, IP-to-mapped-BAT map]. An SMP contributes
     * the BAT its source SMS is based on, and an SMP without such a BAT is ignored.
     */
    public static Vector getAllHostFromList(Map agentListForFlush, ArrayList objList) {

        ArrayList<Agent> hostList = new ArrayList<Agent>();
        Vector ret = new Vector();

        ArrayList inbandObjList = new ArrayList();
        ArrayList batList = new ArrayList();
        for (int i = 0; i < objList.size(); i++) {
            Object obj = objList.get(i);
            if (obj instanceof BAT) {
                BAT bat = (BAT) obj;
                if (bat.device.getAgent().inband) {
                    inbandObjList.add(bat);
                }
                batList.add(bat);
            } else if (obj instanceof SMP) {
                SMP smp = (SMP) obj;
                BAT bat = null;
                if (smp.sourceSMS != null && (bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId())) != null) {
                    if (smp.device.getAgent().inband) {
                        inbandObjList.add(bat);
                    }
                    batList.add(bat);
                }
            }
        }


        HashMap<String, ArrayList<Long>> mapped = new HashMap<String, ArrayList<Long>>();
        initAgents init = new initAgents(agentListForFlush, batList);
        init.execute();
        try {
            // If the worker fails, mapped stays the empty map, so no agent becomes a candidate.
            mapped = (HashMap<String, ArrayList<Long>>) init.get();
            System.err.println("initAgents done");
        } catch (Exception ex) {
            Tool.printDebugMsg("", ex);
        }

        HashMap<String, Agent> agentMap = new HashMap<String, Agent>();
        for (int i = 0; i < batList.size(); i++) {
            // After this loop agentMap holds every agent in agentListForFlush when batList has
            // entries, and nothing otherwise.
            agentMap.putAll(agentListForFlush);
        }

        ArrayList<Agent> devMgrList = new ArrayList<Agent>(agentMap.values());

        Tool.printDebugMsg("devMgrList " + devMgrList);
        boolean val = false;

        Map map = new HashMap();

        boolean allTheSame = true;

        ArrayList<Agent> candidateAgents = new ArrayList<Agent>();
        ArrayList<Agent> noMapAgents = new ArrayList<Agent>();
        ArrayList<Agent> mustFlushAgents = new ArrayList<Agent>();

        ArrayList<String> agentIPs = new ArrayList<String>(mapped.keySet());

        for (int i = 0; i < agentIPs.size(); i++) {
            String ip = agentIPs.get(i);
            if (mapped.get(ip).size() == 0) {
                noMapAgents.add(agentMap.get(ip));
            } else {
                candidateAgents.add(agentMap.get(ip));
            }
        }

        // An agent must flush when it is the only one mapping some BAT. An agent can be added once
        // per such BAT, so the list may hold duplicates.
        for (int i = 0; i < batList.size(); i++) {
            ArrayList<String> batMapAgents = new ArrayList<String>();
            long mediaId = ((BAT) batList.get(i)).getBATUid();

            for (int k = 0; k < agentIPs.size(); k++) {
                String ip = agentIPs.get(k);
                if (mapped.get(ip).contains(mediaId)) {
                    batMapAgents.add(ip);
                }
            }

            if (batMapAgents.size() == 1) {
                mustFlushAgents.add(agentMap.get(batMapAgents.get(0)));
            }
        }

        // The selection rules are as follows. With no mapped agents and at most one agent queried,
        // that agent (or none) is used. A single mapped agent is used alone. When the must-flush
        // count, duplicates included, equals the candidate count, all candidates are used. In
        // every other case, all known agents flush.
        if (candidateAgents.size() == 0) {
            if (noMapAgents.size() > 1) {
            } else {
                hostList.addAll(noMapAgents);
                ret.add(0, devMgrList);
                ret.add(1, hostList);
                ret.add(2, mapped);
                return ret;
            }
        } else if (candidateAgents.size() == 1) {
            hostList.addAll(candidateAgents);
            ret.add(0, devMgrList);
            ret.add(1, hostList);
            ret.add(2, mapped);
            return ret;
        } else if (candidateAgents.size() == mustFlushAgents.size()) {
            hostList.addAll(candidateAgents);
            ret.add(0, devMgrList);
            ret.add(1, hostList);
            ret.add(2, mapped);
            return ret;
        }
        hostList.addAll(devMgrList);

        ret.add(0, devMgrList);
        ret.add(1, hostList);
        ret.add(2, mapped);
        return ret;
    }

    /**
     * The result is keyed by IP. It includes the volume's own device agent when the device uid is
     * non-zero and the agent is inband, plus every agent named first in a flush entry that is
     * already in agentListForFlush. Entries for unknown IPs are skipped.
     */
    public static HashMap<String, Agent> getAgentListByBAT(Map agentListForFlush, BAT vv) {
        HashMap<String, Agent> ret = new HashMap<String, Agent>();
        int deviceUid = 0;

        if (vv != null) {
            deviceUid = vv.device.uid;
            if (deviceUid != 0) {
                Agent agent = vv.device.getAgent();
                if (agent.inband) {
                    ret.put(agent.ip, agent);
                }
            }
            if (!vv.getFlushInformationAttribute().equals("")) {
                String[] flushData = vv.getFlushInformation();
                for (int i = 0; i < flushData.length; i++) {
                    String[] args = splitWithNullString(flushData[i], ",");
                    Agent agent = (Agent) agentListForFlush.get(args[0]);
                    if (agent != null) {
                        ret.put(agent.ip, agent);
                    }
                }
            } else {
                return ret;
            }
        }

        return ret;
    }

    /**
     * This worker returns the cached agent for an IP, or creates one, logs it in and caches it.
     */
    public static class InitAgentSwingWorker extends SwingWorker {

        Map agentListForFlush;
        String ip;
        Agent agent;
        static final String inProgress = "process";

        public InitAgentSwingWorker(Map map, String ip) {
            agentListForFlush = map;
            this.ip = ip;
        }

        public Agent getAgent() {
            return agent;
        }

        public String getIP() {
            return ip;
        }

        public Object doInBackground() {
            agent = null;
            try {

                // An IP already in the map is reused without logging in again.
                if (!agentListForFlush.containsKey(ip)) {
                    Tool.printDebugMsg("init Agent " + ip);
                    agent = null;
                    if (agent == null) {

                        agent = new Agent(ip, 58632, (byte) 4, false, false, false);
                        Tool.printDebugMsg("InitAgentSwingWorker init Agent");
                        agent.login();
                        agent.getAllComm();
                        // The agent is cached only after login and getAllComm succeed. If either
                        // throws, the map is left unchanged, but the new, not fully initialised
                        // agent is still returned.
                        agentListForFlush.put(ip, agent);
                    }
                } else {
                    agent = (Agent) agentListForFlush.get(ip);
                }

                if (agent != null) {
                    return (Object) agent;
                }
            } catch (Exception ex) {
                Tool.printDebugMsg("init Agent failed ", ex);
            }
            return agent;
        }

        protected void done() {
        }
    }
}
