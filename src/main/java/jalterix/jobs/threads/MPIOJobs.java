/*
 * Runs one multipath job on a worker thread, picked by matching the parameter's type against the
 * codes in Keys. The three jobs set a load-balancing policy on a multipath device, delete a
 * multipath device, or create one from a LUN and then apply a policy to it. Each branch reports
 * its steps to observers through updateProg as a JobProgress named by its key. It moves through
 * fixed percentages and ends in setFinish or setFailed with a message key chosen from the
 * EonPathException status. Reloads after a change swallow their errors, so a change that went
 * through still finishes. A type matching no code sends no notification.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.EonPath.EonPathException;
import jalterix.EonPath.EonPathMain;
import jalterix.data.EonPathLun;
import jalterix.data.EonPathMultipathDev;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.MPIOParam;

import java.io.IOException;
import java.util.Iterator;

public class MPIOJobs extends MyObservable implements Runnable {
    MPIOParam m_param;
    /**
     * code is compared with MPIOParam.getType() to choose a branch in run, and key is the name
     * given to the JobProgress that branch reports.
     */
    public enum Keys {
        MPIO_SET_LB(0, "job_mpio_setLB"),
        MPIO_DEL_MD(1, "job_mpio_delMD"),
        MPIO_CREATE_MD(2,"job_mpio_createMD");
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
    }

    public MPIOJobs(MPIOParam m_param) {
        this.m_param = m_param;
    }

    public void run() {
        if(m_param.getType() == Keys.MPIO_SET_LB.code()){
            JobProgress prog = new JobProgress(Keys.MPIO_SET_LB.key(),1);
            updateProg(prog.setProg(10));
            try {
                EonPathMain eonpath = m_param.getMPIO();
                EonPathMultipathDev md = m_param.getMD();
                int policy = m_param.getLBType();
                // The policy is sent for the device identified by its unique id; an exception here
                // jumps to the handlers below, so the 80 and 100 steps are never reported.
                eonpath.agent.EonPathSetLB(md.getUniqueId(),policy);
                updateProg(prog.setProg(80));
                try{
                    // Only the multipath devices are reloaded here; an AgentException from the
                    // reload is ignored and the job still ends in success.
                    eonpath.initMDs();
                }catch(AgentException ex){}
                updateProg(prog.setProg(100));
                // Holds the 100% state for one second before the finish notification; an interrupt
                // only shortens the wait.
                try{Thread.sleep(1000);}catch(InterruptedException ex){}
                updateProg(prog.setFinish("MultiPathSetLbSuccess"));
            } catch (EonPathException ex) {
                // Status -1 gives the not-supported message, 2 the invalid-device one, 3 the
                // invalid-status one; 1 and any other value fall through to the generic failure.
                switch(ex.status){
                    case -1:
                        updateProg(prog.setFailed("MultiPathSetPathNotSupport"));
                        break;
                    case 2:
                        updateProg(prog.setFailed("MultiPathSetLbInvalidMd"));
                        break;
                    case 3:
                        updateProg(prog.setFailed("MultiPathSetLbInvalidStatus"));
                        break;
                    case 1:
                    default:
                        updateProg(prog.setFailed("MultiPathSetLbFail"));
                        break;
                }
            } catch (AgentException ex) {
                updateProg(prog.setFailed("MultiPathSetLbFail"));
            }
        }else if(m_param.getType() == Keys.MPIO_DEL_MD.code()){
            JobProgress prog = new JobProgress(Keys.MPIO_DEL_MD.key(),1);
            updateProg(prog.setProg(10));
            try {
                EonPathMain eonpath = m_param.getMPIO();
                EonPathMultipathDev md = m_param.getMD();
                eonpath.agent.EonPathDelMD(md.getUniqueId());
                updateProg(prog.setProg(80));
                // Waits two seconds after the delete, then does a full init whose AgentException,
                // EIException and IOException are all ignored, so a failed reload does not fail
                // the job.
                try{Thread.sleep(2000);}catch(InterruptedException ex){}
                try{
                    eonpath.init();
                }catch(AgentException ex){}catch(EIException ex){}catch(IOException ex){}
                updateProg(prog.setProg(100));
                try{Thread.sleep(1000);}catch(InterruptedException ex){}
                updateProg(prog.setFinish("MultiPathDeleteMDsuccessful"));
            } catch (EonPathException ex) {
                // Unlike the set-policy mapping, status 3 has no case here and gets the generic
                // failure message, the same as 1.
                switch(ex.status){
                    case -1:
                        updateProg(prog.setFailed("MultiPathDeleteMDOSNotsupport"));
                        break;
                    case 1:
                        updateProg(prog.setFailed("MultiPathDeleteMDfailed"));
                        break;
                    case 2:
                        updateProg(prog.setFailed("MultiPathDeleteMDInvalid"));
                        break;
                    default:
                        updateProg(prog.setFailed("MultiPathDeleteMDfailed"));
                        break;
                }
            } catch (AgentException ex) {
                updateProg(prog.setFailed("MultiPathDeleteMDfailed"));
            }
        }else if(m_param.getType() == Keys.MPIO_CREATE_MD.code()){
            JobProgress prog = new JobProgress(Keys.MPIO_CREATE_MD.key(),1);
            updateProg(prog.setProg(10));
            EonPathMain eonpath = m_param.getMPIO();
            EonPathLun selectedLun = m_param.getAvailLun();
            // The LUN's serial number is kept so that, once init has rebuilt eonpath.MDs, the new
            // multipath device can be found by serial number.
            String sn = selectedLun.getLunSN();
            // This branch has no outer try: each failure reports the failed state and returns at
            // once.
            try {
                eonpath.agent.EonPathMakeMD(selectedLun.getUniqueId());
            } catch (AgentException aex) {
            		updateProg(prog.setFailed("MultiPathCreateSelectMsg3"));
            		return;
            } catch (EonPathException eex) {
                // Statuses -1 to 3 fail and return; any other status leaves the switch without
                // returning, so the job continues to 50% as if the make call had worked.
                switch(eex.status){
                    case -1:
                    		updateProg(prog.setFailed("MultiPathCreateSelectMsg9"));
                    		return;
                    case 1:
                    		updateProg(prog.setFailed("MultiPathCreateSelectMsg3"));
                    		return;
                    case 2:
                    		updateProg(prog.setFailed("MultiPathCreateSelectMsg4"));
                    		return;
                    case 3:
                    		updateProg(prog.setFailed("MultiPathCreateSelectMsg5"));
                    		return;
                }
            }
            updateProg(prog.setProg(50));
            try{
                // The reload fills eonpath.MDs for the search below; its errors are ignored, so if
                // it fails the loop may find no match and the policy step is skipped without a
                // failure.
                eonpath.init();
            }catch(AgentException ex){}catch(EIException ex){}catch(IOException ex){}
            updateProg(prog.setProg(60));
            Iterator i = eonpath.MDs.iterator();
            while(i.hasNext()){
                EonPathMultipathDev md = (EonPathMultipathDev)i.next();
                // Matching ignores case, and every device with the saved serial gets the policy,
                // so two matching devices mean two set calls.
                if(md.getLunSN().equalsIgnoreCase(sn)){
                    try {
                        eonpath.agent.EonPathSetLB(md.getUniqueId(), m_param.getLBType());
                    } catch (AgentException aex) {
                    		updateProg(prog.setFailed("MultiPathCreateSelectMsg6"));
                    		return;
                    } catch (EonPathException eex) {
                        // Same status mapping as the make call but with the policy-step messages;
                        // an unlisted status goes on to the next device.
                        switch(eex.status){
                            case -1:
                            		updateProg(prog.setFailed("MultiPathCreateSelectMsg9"));
                            		return;
                            case 1:
                            		updateProg(prog.setFailed("MultiPathCreateSelectMsg6"));
                            		return;
                            case 2:
                            		updateProg(prog.setFailed("MultiPathCreateSelectMsg7"));
                            		return;
                            case 3:
                            		updateProg(prog.setFailed("MultiPathCreateSelectMsg8"));
                            		return;
                        }
                    }
                }
            }
            updateProg(prog.setProg(80));
            try{
                // A second full reload after the policy step, again ignoring its errors.
                eonpath.init();
            }catch(AgentException ex){}catch(EIException ex){}catch(IOException ex){}
            updateProg(prog.setProg(100));
            try{Thread.sleep(1000);}catch(InterruptedException ex){}
            updateProg(prog.setFinish("MultiPathCreateMDsuccessful"));
        }
    }

}
