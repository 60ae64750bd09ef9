/*
 * Runs one logical-drive job on a worker thread, picked by matching the parameter type against a
 * Keys code. The config job renames a drive and sets its self-encrypting-drive state. The assign
 * and unassign jobs set or clear host information on the media extent ids tied to the drive. Each
 * branch reports its steps to observers as a JobProgress named by its key, at fixed percentages,
 * and ends in setFinish or setFailed. AgentException and EIException from the device fail the job.
 * The assign and unassign jobs also fail with a not-found message when no media extent id matches
 * the drive's id. A type matching no code reports nothing.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.LogicalDrive;
import jalterix.dataService.MediaExtentId;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.PoolElementParam;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class PoolElementJobs extends MyObservable implements Runnable {

    PoolElementParam m_param;

    /**
     * code selects the branch in run, key names its JobProgress, and strCode gives a short word
     * for each kind.
     */
    public enum Keys {
        PE_CONFIG(0, "job_setPEConfig", "config"),
        PE_UNASSIGN(1, "job_unassignPE", "unassign"),
        PE_ASSIGN(2, "job_assignPE", "assign");
        private final String m_key;
        private final int m_code;
        private final String m_strcode;

        private Keys(int code, String key, String strcode) {
            m_code = code;
            m_key = key;
            m_strcode = strcode;
        }
        public int code() {
            return m_code;
        }
        public String key(){
            return m_key;
        }
        public String strCode(){
            return m_strcode;
        }
    }

    /**
     * Leaves m_param null, so getParam returns null until a parameter is supplied some other way.
     */
    public PoolElementJobs(){};

    public PoolElementJobs(PoolElementParam param) {
        m_param = param;
    }

    public PoolElementParam getParam() {
        return m_param;
    }

    public void run() {
        if(m_param.getType() == Keys.PE_CONFIG.code()){
            JobProgress prog = new JobProgress(Keys.PE_CONFIG.key(),1);
            updateProg(prog.setProg(10));
            try {
                // The name is written only when it differs from the current one, so an unchanged
                // name sends no rename.
                String preName = m_param.getLd().getLogicalDriveName();
                if(!m_param.getName().equals(preName)){
                    m_param.getLd().setLogicalDriveName(m_param.getName());
                }
                updateProg(prog.setProg(50));
                // The device is reached through a cast to LogicalDrive, so getLd() must return a
                // LogicalDrive here.
                Device dev = ((LogicalDrive)m_param.getLd()).device;
                // The SED change is tried only when the firmware flag and both SED checks hold;
                // otherwise the step is skipped and the job moves on.
                if(dev.support385Q4FW){
                    if(dev.supportSelfEncryptDrive()){
                        if(dev.isSelfEncryptDriveSupport()){
                            // SED status 1 with SED on, or 0 with SED off, triggers a call; status
                            // 2 triggers one only when SED is turned off. Errors here are printed
                            // and then fail the job.
                            if(LogicalDriveJobs.getSEDStatus(m_param.getLd()) == 1 && m_param.isSed() ||
                                    LogicalDriveJobs.getSEDStatus(m_param.getLd()) == 0 && !m_param.isSed()){
                                try{
                                    dev.setLogicalDriveSEDEnable(m_param.getLd(),m_param.isSed());
                                }catch(AgentException ex){ex.printStackTrace();throw ex;}catch(EIException ex){ex.printStackTrace();throw ex;}
                            }else if(LogicalDriveJobs.getSEDStatus(m_param.getLd()) == 2 && !m_param.isSed()){
                                try{
                                    dev.setLogicalDriveSEDEnable(m_param.getLd(),false);
                                }catch(AgentException ex){ex.printStackTrace();throw ex;}catch(EIException ex){ex.printStackTrace();throw ex;}
                            }
                        }
                    }
                }
                
                updateProg(prog.setProg(70));
                // Waits half a second before reloading every logical drive; if the sleep is
                // interrupted the reload is skipped, while agent or EI errors from it reach the
                // outer handlers and fail the job.
                try{
                    Thread.sleep(500);
                    ((LogicalDrive)m_param.getLd()).device.initAllLogicalDrives();
                }catch(InterruptedException ex){}
                updateProg(prog.setProg(100));
                try{Thread.sleep(1000);}catch(InterruptedException ex){}
                updateProg(prog.setFinish());
            } catch (AgentException ex) {
                updateProg(prog.setFailed());
            } catch (EIException ex) {
                updateProg(prog.setFailed());
            }
        }else if(m_param.getType() == Keys.PE_UNASSIGN.code()){
            JobProgress prog = new JobProgress(Keys.PE_UNASSIGN.key(),1);
            updateProg(prog.setProg(10));
            boolean changed = false;
            Device localDevice = m_param.getDevice();
            try {
                // Runs before the list is read below; entries from getEIObjects(42) are cast to
                // MediaExtentId, so the list must hold only that type.
                localDevice.initAllMediaExtentId();
                long mediaId = m_param.getLd().getLogicalDriveID();
                ArrayList meIds = localDevice.dataManager.getEIObjects(42);
                for(Iterator list = meIds.iterator(); list.hasNext();) {
                    MediaExtentId meId = (MediaExtentId)list.next();
                    // Only entries whose getLdLvId equals the drive id are changed; with drive id
                    // 5, an entry with 7 is skipped.
                    if(mediaId != meId.getLdLvId())
                        continue;
                    localDevice.unSetMediaExtendedHostInfo(meId.source);
                    // Records that at least one entry matched; if none did, the job ends with the
                    // not-found failure instead of success.
                    changed = true;
                }
                updateProg(prog.setProg(50));
                // SAS data is refreshed after the updates whether or not any entry changed.
                localDevice.refreshAllSASs();
                updateProg(prog.setProg(100));
                try{Thread.sleep(1000);}catch(InterruptedException ex){}
                if(changed)
                    updateProg(prog.setFinish());
                else
                    updateProg(prog.setFailed("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignNotFind"));
            } catch(AgentException e) {
                // Failures are logged with printDebugMsg and a stack trace, then the job is marked
                // failed with no message key.
                Tool.printDebugMsg("AgentException: " + e);
                e.printStackTrace();
                updateProg(prog.setFailed());
            } catch(EIException e) {
                Tool.printDebugMsg("EIException: " + e);
                e.printStackTrace();
                updateProg(prog.setFailed());
            }
        }else if(m_param.getType() == Keys.PE_ASSIGN.code()){
            JobProgress prog = new JobProgress(Keys.PE_ASSIGN.key(),1);
            updateProg(prog.setProg(10));
            boolean changed = false;
            Device localDevice = m_param.getDevice();
            try {
                localDevice.initAllMediaExtentId();
                String [] ips = m_param.getIPs();
                String assignDevID = m_param.getAssignDevID();
                long mediaId = m_param.getLd().getLogicalDriveID();
                ArrayList meIds = localDevice.dataManager.getEIObjects(42);
                for(Iterator list = meIds.iterator(); list.hasNext();) {
                    MediaExtentId meId = (MediaExtentId)list.next();
                    if(mediaId != meId.getLdLvId())
                        continue;
                    // The IP strings are converted again for each matching entry; an empty ips
                    // array passes an empty byte array.
                    byte[][] tmp = new byte[ips.length][];
                    for(int i = 0; i < ips.length; i++){
                        tmp[i] = Tool.getIpByte(ips[i]);
                    }
                    // assignDevID must be a decimal integer string; otherwise Integer.valueOf
                    // throws NumberFormatException, which is not among the caught exceptions.
                    localDevice.setMediaExtendedHostInfo(meId.source, Integer.valueOf(assignDevID), tmp, null);
                    changed = true;
                }
                updateProg(prog.setProg(50));
                localDevice.refreshAllSASs();
                updateProg(prog.setProg(100));
                try{Thread.sleep(1000);}catch(InterruptedException ex){}
                // Same outcome rule as unassign: no matching entry gives the not-found failure.
                if(changed)
                    updateProg(prog.setFinish());
                else
                    updateProg(prog.setFailed("poolRemoteElement_Msg_RemoteLDAssignNotFind"));
            } catch(AgentException e) {
                Tool.printDebugMsg("AgentException: " + e);
                e.printStackTrace();
                updateProg(prog.setFailed());
            } catch(EIException e) {
                Tool.printDebugMsg("EIException: " + e);
                e.printStackTrace();
                updateProg(prog.setFailed());
            }
        }
    }

}
