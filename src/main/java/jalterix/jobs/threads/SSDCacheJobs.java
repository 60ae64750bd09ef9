/*
 * Runs SSD cache pool jobs on a background thread: removing member disks, adding disks to a pool
 * or creating one, and switching SED for a pool. run() picks the branch by the LogicalDriveParam
 * type code and reports 10%, 100% and then finish or failure to observers through updateProg.
 * JobException message keys become failed-progress keys. addSSDDisk and removeSSDDisk do the
 * device work and reload the cached SSD cache pools afterwards.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.JobStatusKeys;
import jalterix.jobs.params.LogicalDriveParam;

import java.util.ArrayList;
import java.util.Iterator;

public class SSDCacheJobs extends MyObservable implements Runnable {
	LogicalDriveParam m_param;
	/**
	 * code is matched against LogicalDriveParam.getType(); key is the progress message key.
	 */
	public enum Keys{
		LD_SSDPOOL_REMOVEDISK(1, "job_SSD_removeDisk", "ssdresetdisks"),
		LD_SSDPOOL_ADDDISK(2, "job_SSD_addDisk", "ssdadddisk"), 
	    LD_SSDPOOL_CREATEDISK(3, "job_SSD_create", "ssdcreatedisk"),
		LD_SSDPOOL_CONFIG(4, "job_SSD_config", "ssdpoolconfig");

		private final String m_strcode;
		private final String m_key;
	    private final int m_code;
	    Keys(int code, String key,String strcode)  {
	    	m_code = code;
	    	m_key = key;
	    	m_strcode = strcode;
	    }
	    public String key(){
	    	return m_key;
	    }
	    public String strCode(){
	    	return m_strcode;
	    }
	    public int code(){
	    	return m_code;
	    }
	    
	}

	public SSDCacheJobs(LogicalDriveParam param) {
		super();
		m_param = param;
	}

	public void run() {
		
		if(m_param.getType() == Keys.LD_SSDPOOL_REMOVEDISK.code()) {
			JobProgress prog= new JobProgress(Keys.LD_SSDPOOL_REMOVEDISK.key(),1);
			updateProg(prog.setProg(10));
			try {
				removeSSDDisk(m_param.getLd(),m_param.getDisks());
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				}
				catch(InterruptedException e)  {		
				}
				updateProg(prog.setFinish());
			}
			catch(JobException e) {
				updateProg(prog.setFailed(e.getMsgKey()));
			}
		} else if(m_param.getType() == Keys.LD_SSDPOOL_ADDDISK.code()) {
			JobProgress prog= new JobProgress(Keys.LD_SSDPOOL_ADDDISK.key(),1);
			updateProg(prog.setProg(10));
			try {
				addSSDDisk(m_param.getDevice(),m_param.getLd(),m_param.getDisks());
				// Only the add branch reloads disk data after addSSDDisk; the create branch does
				// not.
				m_param.getDevice().initAllDisks();
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				}
				catch(InterruptedException e)  {		
				}
				// When the device reports getNeedReset, the finish carries SUCCESS_GENERAL with a
				// needReset marker instead of the plain finish.
				if(m_param.getDevice().getNeedReset()){
					updateProg(prog.setFinish(JobStatusKeys.SUCCESS_GENERAL.key(), "needReset"));
				}else{			
					updateProg(prog.setFinish());
				}
			}
			catch(JobException e) {
				updateProg(prog.setFailed(e.getMsgKey()));
			} catch (AgentException e) {
				e.printStackTrace();
				updateProg(prog.setFailed());
			} catch (EIException e) {
				e.printStackTrace();
				updateProg(prog.setFailed());
			}
		}else if(m_param.getType() == Keys.LD_SSDPOOL_CREATEDISK.code()){
			JobProgress prog= new JobProgress(Keys.LD_SSDPOOL_CREATEDISK.key(),1);
			updateProg(prog.setProg(10));
			try {
				addSSDDisk(m_param.getDevice(),m_param.getLd(),m_param.getDisks());
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				}
				catch(InterruptedException e)  {		
				}
				if(m_param.getDevice().getNeedReset()){
					updateProg(prog.setFinish(JobStatusKeys.SUCCESS_GENERAL.key(), "needReset"));
				}else{			
					updateProg(prog.setFinish());
				}
			}
			catch(JobException e) {
				updateProg(prog.setFailed(e.getMsgKey()));
			}
			
		}else if (m_param.getType() == Keys.LD_SSDPOOL_CONFIG.code() ){
			JobProgress prog= new JobProgress(Keys.LD_SSDPOOL_CONFIG.key(),1);
			updateProg(prog.setProg(10));
			try {
				updateProg(prog.setProg(50));
				Device dev = ((LogicalDrive)m_param.getLd()).device;
				if (dev.support385Q4FW && dev.supportSelfEncryptDrive() && dev.isSelfEncryptDriveSupport() ){
						
					// A status of 1 with isSed, or 0 without it, passes isSed to
					// setLogicalDriveSEDEnable. A status of 2 without isSed disables SED. Every
					// other combination, and any device missing one of the three support flags,
					// leaves SED unchanged.
					if (LogicalDriveJobs.getSEDStatus(m_param.getLd()) == 1 && m_param.isSed()
							|| LogicalDriveJobs.getSEDStatus(m_param.getLd()) == 0 && !m_param.isSed()){
						try {
							dev.setLogicalDriveSEDEnable(m_param.getLd(), m_param.isSed());
						} catch (AgentException e1) {
							e1.printStackTrace();
							// Printed and rethrown so the outer handler fails the job.
							throw e1;
						} catch (EIException e1) {
							e1.printStackTrace();
							throw e1;
						}
					}else if (LogicalDriveJobs.getSEDStatus(m_param.getLd()) == 2 && !m_param.isSed()){
						try {
							dev.setLogicalDriveSEDEnable(m_param.getLd(), false);
						} catch (AgentException e1) {
							e1.printStackTrace();
							throw e1;
						} catch (EIException e1) {
							e1.printStackTrace();
							throw e1;
						}
					}					
				}
				updateProg(prog.setProg(100));
				try {
					m_param.getDevice().initAllSSDCachePools();
					Thread.sleep(1000);
				}
				catch(InterruptedException e)  {		
				}
				updateProg(prog.setFinish());
			}
			catch(AgentException e) {
				updateProg(prog.setFailed());
			} catch (EIException e) {
				updateProg(prog.setFailed());
			}
		}
		
	}
	

	
	/**
	 * Counts the disks in every object that dataManager returns for 50 and caps the total at 4, or
	 * 8 with redundancy enabled. Example: 3 existing plus 2 requested is 5, which is rejected at a
	 * cap of 4 but allowed at 8. With no pool given, a pool is created from disks, and only the
	 * requested count is checked against the cap.
	 */
	public void addSSDDisk(Device dev , LogicalDrive ld,ArrayList<Disk> disks) throws JobException{
		ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(50);
		int maxSSDcount = 4;
		if(dev.isRedundantEnabled()){
			maxSSDcount = 8;
		}
		if(ld !=null){ 
			int cnt = 0;
			for(int i=0;i<lds.size();i++){
				cnt+=lds.get(i).getDiskList().size();
			}
			// The check uses the total after adding the requested disks.
			if(cnt + disks.size() > maxSSDcount){
				throw new JobException(1, "SSD_Cache_Pool_msg_overMaxAmount");
			}
			try {
				ld.AddDisks(disks);
			} catch (AgentException e) {
				throw new JobException(1, "SSD_Cache_Pool_msg_CantAddDisk");
			} catch (EIException e) {
				// This status pair selects a size-exceeded message chosen by supportLD4PBEI; any
				// other EIException is a plain add failure.
				if(e.status == 0xfffe && e.addStatus == 0x01 ){
					if(m_param.getDevice().supportLD4PBEI()){
						throw new JobException(1, "msg_configLD_SizeExceeded4PB");
					}else{
						throw new JobException(1, "msg_configLD_SizeExceeded64");
					}
				}
				throw new JobException(1, "SSD_Cache_Pool_msg_CantAddDisk");
			}
			
		}else{
			try {
				if(disks.size() > maxSSDcount){
					throw new JobException(1, "SSD_Cache_Pool_msg_overMaxAmount");
				}
				ld = QuickFunc.createLd(dev, 15, 0, disks, 0, false, 0, false);
			} catch (DSCmdException e) {
				throw new JobException(1, "SSD_Cache_Pool_msg_CantCreateLD");
			}
		}
		// Pool reload failures are only printed, so the add still counts as successful.
		try {
			dev.initAllSSDCachePools();
		} catch (AgentException e) {
			e.printStackTrace();
		} catch (EIException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Drops each member whose getLogicalChScsiIDStr matches a disk in delList, then migrates the
	 * pool to the remaining members. Example: members A, B and C with delList {B} migrate to A and
	 * C. The removals act on a clone, not on the list getMemberDisk returned.
	 */
	public void removeSSDDisk(LogicalDrive ld , ArrayList<Disk> delList) throws JobException{
		try {
			ArrayList<Disk> diskList = (ArrayList<Disk>)ld.getMemberDisk().clone();
			Iterator<Disk> i = diskList.iterator();
			while(i.hasNext()){
				Disk d = i.next();
				for(Disk delDisk : delList){
					if(d.getLogicalChScsiIDStr().equals(delDisk.getLogicalChScsiIDStr())){
						i.remove();
					}
				}
			}
			ld.MigrateSSDPool(0, 15, 0, 0, 0L, diskList);
			// These reloads are inside the try, so a reload error also reports the removal as
			// failed.
			ld.device.initAllSSDCachePools();
			ld.device.initAllDisks();
		} catch (AgentException e) {
			throw new JobException(1, "SSD_Cache_Pool_msg_CantRemoveDisk");
		} catch (EIException e) {
			if(e.status == 0xfffe && e.addStatus == 0x01 ){
				if(m_param.getDevice().supportLD4PBEI() ){
					throw new JobException(1, "msg_configLD_SizeExceeded4PB");
				}else{
					throw new JobException(1, "msg_configLD_SizeExceeded64");
				}
			}
			throw new JobException(1, "SSD_Cache_Pool_msg_CantRemoveDisk");
		}
	}
	
	
}
