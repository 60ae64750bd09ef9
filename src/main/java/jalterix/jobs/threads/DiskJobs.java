/*
 * Runs one disk maintenance job on a background thread, chosen by the type code in the DiskParam
 * given to the constructor, and reports its progress through updateProg as it goes. run compares
 * that type against each Keys code in turn and builds a JobProgress named by the matching key. It
 * then calls Disk, logical-drive or device methods, often followed by a refresh of the disk's
 * data. Most branches report 10 first, step up to 100, pause and end with setFinish, while an
 * exception ends the job with setFailed, sometimes with a message key. The parameter object is the
 * only state, and a type matching no key makes run return without reporting anything.
 */
package jalterix.jobs.threads;

import jalterix.data.Disk;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.DiskParam;

import java.util.ArrayList;

public class DiskJobs extends MyObservable implements Runnable
{
	/**
	 * Set once by the constructor and read by run for every choice; run assumes it is not null,
	 * and most branches also assume getDisk and getDevice return objects.
	 */
	DiskParam m_param;
	
	/**
	 * Maps each job type to the numeric code compared with DiskParam.getType in run, and to the
	 * key that names its JobProgress; codes 0 to 11 are distinct, so at most one branch of run can
	 * match. strCode groups related actions, so ADDSPARE, DELSPARE and SETSPAREESVA all share
	 * "spare".
	 */
	public static enum Keys
	{
		DISK_IDEN(0, "job_diskIdentify", "iden"),
		DISK_ADDSPARE(1, "job_diskAddSpare", "spare"),
		DISK_DELSPARE(2, "job_diskDelSpare", "spare"),
		DISK_MEDIASCAN(3, "job_setDriveMediaScan", "scan"),
		DISK_MEDIASCANABORT(4, "job_setDriveMediaScanAbort", "scan"),
		DISK_COPY(5, "job_setDriveCopy", "copy"),
		DISK_COPYABORT(6, "job_setDriveCopyAbort", "copy"),
		DISK_CLONE(7, "job_setDriveClone", "clone"),
		DISK_CLONEABORT(8, "job_setDriveCloneAbort", "clone"),
		DISK_FORMAT(9, "job_setDriveFormatUnFormat", "format"),
		DISK_SETSPAREESVA(10, "job_setDiskSpareESVA", "spare"),
		DISK_RWTEST(11, "job_setReadWriteTest", "rwTest"), ;
		
		private final String m_key;
		private final int m_code;
		private final String m_strcode;
		
		private Keys(int code, String key, String strcode)
		{
			m_code = code;
			m_key = key;
			m_strcode = strcode;
		}
		
		public String key()
		{
			return m_key;
		}
		
		public String strCode()
		{
			return m_strcode;
		}
		
		public int code()
		{
			return m_code;
		}
	}
	
	public DiskJobs(DiskParam param)
	{
		m_param = param;
	}
	
	
	@Override
	public void run()
	{
		// The device's support348FW flag picks between two forms of the 0x11 operation, and the
		// identify type string picks the target. The first progress report sits outside the try,
		// so only the calls after it can become setFailed. A type matching none of select, all or
		// except sends nothing yet still finishes.
		if(m_param.getType() == Keys.DISK_IDEN.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_IDEN.key(), 1);
			
			updateProg(prog.setProg(10));
			
			try
			{
				//为0表示指示灯全闪，为1表示迷瞪灯三闪，为2表示关闭三闪，为3表示关闭全闪
				String type = m_param.getIdenType();
				if(m_param.getDevice().support348FW)
				{
					if(type.equalsIgnoreCase("select"))
						m_param.getDisk().setScsiDeviceOperation(0x11, 1, -1);
					else if(type.equalsIgnoreCase("all"))
					{
						//如果传进来是null，就从目前列表里找一个选择关闭全闪
						if(m_param.getDisk() == null)
						{
							// Taken only for "all" with no disk: the 5-second pause comes before
							// the operation on the first disk whose isGood is true, and the loop
							// stops there, so at most one disk gets the command. An interrupted
							// pause lands in the outer catch as a plain failure.
							ArrayList<Disk> disks = (ArrayList<Disk>)m_param.getDevice().dataManager.getEIObjects(11);
							boolean done = false;
							
							for(Disk d : disks)
							{
								if(d.isGood())
								{
									Thread.sleep(5000);
									//选择一个状态为good的实体盘进行点灯
									d.setScsiDeviceOperation(0x11, 3, -1);
									done = true;
									break;
								}
							}
							if(done == false)
							{
								updateProg(prog.setFailed("job_diskIden_noGoodDrive"));
								return;
							}
						}
						else
							m_param.getDisk().setScsiDeviceOperation(0x11, 3, -1);
					}
					else if(type.equalsIgnoreCase("except"))
					{
						m_param.getDisk().setScsiDeviceOperation(0x11, 2, -1);
					}
				}
				else
				{
					// Without the 348 firmware flag, the second argument is -1 and the command
					// goes to disks one by one: the chosen disk for select, every listed disk for
					// all, and for except every disk whose slot differs from the chosen one, so
					// chosen slot 4 skips only slot 4.
					if(type.equalsIgnoreCase("select"))
						m_param.getDisk().setScsiDeviceOperation(0x11, -1, -1);
					else if(type.equalsIgnoreCase("all"))
					{
						ArrayList<Disk> disks = (ArrayList<Disk>)m_param.getDevice().dataManager.getEIObjects(11);
						for(Disk d : disks)
							d.setScsiDeviceOperation(0x11, -1, -1);
					}
					else if(type.equalsIgnoreCase("except"))
					{
						int slot = m_param.getDisk().getSlotNumber();
						
						ArrayList<Disk> disks = (ArrayList<Disk>)m_param.getDevice().dataManager.getEIObjects(11);
						for(Disk d : disks)
						{
							if(d.getSlotNumber() != slot)
								d.setScsiDeviceOperation(0x11, -1, -1);
						}
					}
				}
				
				updateProg(prog.setProg(100));
				
				try
				{
					// The pause after reporting 100 has its own try, so an interrupt only shortens
					// the wait and the job still finishes; every later branch repeats this
					// pattern.
					Thread.sleep(2000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.DISK_ADDSPARE.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_ADDSPARE.key(), 1);
			
			try
			{
				updateProg(prog.setProg(10));
				
				// Spare types compare ignoring case. With the 348 flag, global uses setSpare(0,
				// true, false) and enclosure setSpare(1, true, true). A spare type matching none
				// of global, enclosure or local adds nothing but still refreshes and finishes.
				if(m_param.getSpareType().equalsIgnoreCase("global"))
				{
					if(!m_param.getDevice().support348FW)
						m_param.getDisk().setGlobalSpare();
					else
						m_param.getDisk().setSpare(0, true, false);//enable/disable dedicated
				}
				else if(m_param.getSpareType().equalsIgnoreCase("enclosure"))
					m_param.getDisk().setSpare(1, true, true);//enable/disable dedicated
				else if(m_param.getSpareType().equalsIgnoreCase("local"))
				{
					// AddSpareDisks takes a list, so the chosen disk goes in a one-element list
					// for the logical drive from getLocalSpareLD, which is refreshed before the
					// disk itself.
					ArrayList<Disk> arr = new ArrayList<Disk>();
					arr.add(m_param.getDisk());
					m_param.getLocalSpareLD().AddSpareDisks(arr);
					
					updateProg(prog.setProg(70));
					
					//按照流程，这里需要刷一下
					m_param.getLocalSpareLD().refreshData();
				}
				
				
				updateProg(prog.setProg(80));
				
				m_param.getDisk().refreshData();
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.DISK_DELSPARE.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_DELSPARE.key(), 1);
			
			try
			{
				updateProg(prog.setProg(10));
				
                // Only a disk already reporting isSpareDrive can be removed; any other disk fails
                // the job without a spare command.
                if(m_param.getDisk().isSpareDrive())
				{

                    // A media check running on a disk whose logical drive ID is 0 is aborted
                    // before the spare is cleared.
                    if(m_param.getDisk().isMediaCheckInProgress()){
                        if(m_param.getDisk().getLogicalDriveID() == 0){
                            m_param.getDisk().setMediaScanAbort();
                        }
                    }
					// The 348 call reuses the logical drive ID as its first argument and sets the
					// third flag only when that ID is 1, matching the add branch: ID 0 gives
					// setSpare(0, false, false), ID 1 gives setSpare(1, false, true).
					if(!m_param.getDevice().support348FW)
						m_param.getDisk().setLocalSpareDrive(-1);
					else
						m_param.getDisk().setSpare(m_param.getDisk().getLogicalDriveID(), false, m_param.getDisk().getLogicalDriveID() == 1);
					
					m_param.getDisk().refreshData();
					
					updateProg(prog.setProg(100));
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
					}
					
					updateProg(prog.setFinish());
				}
				else
				{
					updateProg(prog.setFailed());
				}
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		//媒体扫描
		else if(m_param.getType() == Keys.DISK_MEDIASCAN.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_MEDIASCAN.key(), 1);
			
			updateProg(prog.setProg(10));
			
			try
			{
				m_param.getDisk().setMediaScan(m_param.getScanMode(), m_param.getScanPrior());
				
				m_param.getDisk().refreshData();
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		//中断媒体扫描
		else if(m_param.getType() == Keys.DISK_MEDIASCANABORT.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_MEDIASCANABORT.key(), 1);
			
			updateProg(prog.setProg(10));
			
			try
			{
				m_param.getDisk().setMediaScanAbort();
				
				m_param.getDisk().refreshData();
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.DISK_FORMAT.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_FORMAT.key(), 1);
			
			updateProg(prog.setProg(10));
			
			try
			{
				updateProg(prog.setProg(80));
				
				// The reserved-space flag is the inverse of isFormat: isFormat true passes false,
				// isFormat false passes true.
				m_param.getDisk().setReservedSpace(!m_param.isFormat());
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		//Clone
		else if(m_param.getType() == Keys.DISK_CLONE.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_CLONE.key(), 1);
			
			updateProg(prog.setProg(10));
			
			try
			{
				
				// Replace mode is chosen when the clone type equals "replace" ignoring case; the
				// disk's own channel, SCSI ID and LUN are passed as the address.
				m_param.getDisk().setClone(m_param.getCloneType().equalsIgnoreCase("replace"), m_param.getDisk().getLogicalChannelNumber(), m_param.getDisk().getScsiID(), m_param.getDisk().getScsiLun());
				updateProg(prog.setProg(80));
				
				m_param.getDisk().refreshData();
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				boolean hasSpare = false;//是否有热备盘存在
				// On failure the device's disk list is scanned for any spare: none gives the
				// no-spare message key, otherwise the generic clone-failed key. An exception
				// thrown by this scan itself escapes run.
				ArrayList<Disk> disks = (ArrayList<Disk>)m_param.getDevice().dataManager.getEIObjects(11);
				
				for(Disk d : disks)
				{
					if(d.isSpareDrive())
					{
						hasSpare = true;
						break;
					}
				}
				
				if(hasSpare == false)
					updateProg(prog.setFailed("msg_configDisk_noSpareToClone"));
				else
					updateProg(prog.setFailed("diskList_task_CloneFailed"));
			}
		}
		//中断Clone
		else if(m_param.getType() == Keys.DISK_CLONEABORT.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_CLONEABORT.key(), 1);
			updateProg(prog.setProg(10));
			
			try
			{
				m_param.getDisk().deleteClone();
				updateProg(prog.setProg(80));
				
				m_param.getDisk().refreshData();
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		//Copy
		else if(m_param.getType() == Keys.DISK_COPY.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_COPY.key(), 1);
			updateProg(prog.setProg(10));
			
			try
			{
				// The copy command goes to the disk from getCopyTarget with the address of
				// getDisk, and only getDisk is refreshed afterwards, after a 1-second pause.
				m_param.getCopyTarget().setCopyAndReplace(m_param.getDisk().getLogicalChannelNumber(), m_param.getDisk().getScsiID(), m_param.getDisk().getScsiLun());
				
				updateProg(prog.setProg(80));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				m_param.getDisk().refreshData();
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
			
		}
		//中断Copy
		else if(m_param.getType() == Keys.DISK_COPYABORT.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_COPYABORT.key(), 1);
			updateProg(prog.setProg(10));
			
			try
			{
				Disk src = m_param.getDisk().getCloneOrCopySrcDisk();
				
				// Aborting needs the source disk recorded for the copy; without one the job fails
				// and no abort is sent.
				if(src != null)
				{
					m_param.getDisk().setCopyAndReplaceAbort(src);
					updateProg(prog.setProg(80));
					
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
					}
					
					m_param.getDisk().refreshData();
					
					updateProg(prog.setProg(100));
					
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
					}
					
					updateProg(prog.setFinish());
				}
				else
					updateProg(prog.setFailed());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		//批量设置ESVA盘外热备
		else if(m_param.getType() == Keys.DISK_SETSPAREESVA.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_SETSPAREESVA.key(), 1);
			
			try
			{
				// initItemCount is set up with the number of IDs, and completeItem is reported
				// once per disk that succeeds. An empty list skips the loop and finishes after the
				// pause.
				String[] diskID = m_param.getDiskList();
				
				updateProg(prog.initItemCount(diskID.length, 10, 90));
				boolean failed = false;
				
				for(int i = 0; i < diskID.length; ++i)
				{
					// An ID that resolves to null throws on isSpareDrive and is handled by the
					// inner catch like any other per-disk failure.
					Disk disk = m_param.getDevice().getDiskObjectByStr(diskID[i]);
					String status = m_param.getSpareType();
					
					try
					{
						// A disk that is already a spare ignores the requested type:
						// getRealDiskStatus returning Enclosure gives setSpareDrive(2, 1),
						// anything else setSpareDrive(0, logical drive ID). Non-spare disks follow
						// the requested type, and a type other than Enclosure or Local sends no
						// spare command yet still counts as complete.
						if(disk.isSpareDrive())
						{
							if(getRealDiskStatus(disk).equalsIgnoreCase("Enclosure"))
								disk.setSpareDrive(2, 1);
							else
								disk.setSpareDrive(0, disk.getLogicalDriveID());
						}
						else
						{
							if(status.equalsIgnoreCase("Enclosure"))
								disk.setEnclosureSpare();
							else if(status.equalsIgnoreCase("Local"))
							{
								int ldID = m_param.getLdId();
								disk.setLocalSpareDrive(ldID);
							}
						}
						
						try
						{
							Thread.sleep(500);
						}
						catch(InterruptedException e)
						{
						}
						
						disk.refreshData();
						
						updateProg(prog.completeItem());
					}
					catch(Exception e)
					{
						//停在当前位置，不要向前走一步
						e.printStackTrace();
						// The failure is only recorded, so the loop goes on to the next disk and
						// completeItem is skipped for this one.
						failed = true;
					}
				}
				
				updateProg(prog.setProg(100));
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				// A disk that failed leaves the other disks done but fails the job.
				if(failed)
					updateProg(prog.setFailed());
				else
					updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.DISK_RWTEST.code())
		{
			JobProgress prog = new JobProgress(Keys.DISK_RWTEST.key(), 1);
			
			try
			{
				// Progress jumps to 80 and the outcome depends on two readings: driveStatus from
				// the disk and the first two entries returned by the 0x9/0x0 query.
				updateProg(prog.setProg(80));
				
				try
				{
					Disk disk = m_param.getDisk();
					int action = m_param.getAction();
					int driveStatus = disk.getDriveStatus();
					int modeFlag = m_param.getModeFlag();
					
					//是否可操作盘先获取一次状态
					int[] status = disk.setScsiDeviceOperation(0x9, 0x0, -1);
					
						// This failure ends the job before any command is sent.
						if(disk.getLogicalDriveID() != 0 && driveStatus != 0x0 && driveStatus != 0x9)
						{
							updateProg(prog.setFailed("maintainPhyDriveAddSpareMag_NotSelect"));
							return;
						}
						
						// With driveStatus 0x19 the query must return 0x1 followed by 0x17 or
						// 0x14, which sends 0x10; any other pair fails. For example {0x1, 0x14}
						// sends 0x10, while {0x0, 0x14} fails.
						if(driveStatus == 0x19 && (status[0] != 0x1 || (status[1] != 0x17 && status[1] != 0x14)))
						{
							updateProg(prog.setFailed());
							return;
						}
						else if(driveStatus == 0x19 && status[0] == 0x1 && ((status[1] == 0x17) || (status[1] == 0x14)))
						{
							//abort
							try
							{
								// setJobKey renames the job before the command, and a failed
								// command ends the job with its own message key rather than the
								// generic failure.
								updateProg(prog.setJobKey("job_setReadWriteTestAbort"));
								disk.setScsiDeviceOperation(0x9, 0x10, -1);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								updateProg(prog.setFailed("maintainPhyDriveAbortRWTestMsg_cmdFail"));
								return;
							}
						}
						else if((status[0] == 0x0 || status[0] == 0xFFFF) && (status[1] == 0x14 || status[1] == 0x17))
						{
							//去掉RW状态
							try
							{
								// Reached when driveStatus is not 0x19, status[0] is 0x0 or 0xFFFF
								// and status[1] is 0x14 or 0x17, for example {0xFFFF, 0x17}, which
								// sends 0x1.
								disk.setScsiDeviceOperation(0x9, 0x1, -1);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								updateProg(prog.setFailed("maintainPhyDriveClearStatusMsg_cmdFail"));
								return;
							}
						}
						else if((status[0] == 0x0 || status[0] == 0xFFFF) && status[1] == 0x0)
						{
							// Only a second entry of 0x0 lets the requested action start a test
							// with modeFlag; an action other than 0x14 or 0x17, or a status pair
							// matching no branch, sends nothing yet the job still reaches 100 and
							// finishes.
							if(action == 0x14)
							{
								//ReadOnly Mode
								try
								{
									updateProg(prog.setJobKey("job_setReadWriteTestReadOnly"));
									disk.setScsiDeviceOperation(0x9, 0x14, modeFlag);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
									updateProg(prog.setFailed("maintainPhyDriveReadOnlyTestMsg_cmdFail"));
									return;
								}
							}
							else if(action == 0x17)
							{
								//Read Write mode
								try
								{
									updateProg(prog.setJobKey("job_setReadWriteTestReadWrite"));
									disk.setScsiDeviceOperation(0x9, 0x17, modeFlag);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
									updateProg(prog.setFailed("maintainPhyDriveReadWriteTestMsg_cmdFail"));
									return;
								}
							}
						}
				}
				catch(Exception e)
				{
					// Exceptions from reading parameters, the status query or indexing the status
					// array end the job here as a plain failure.
					updateProg(prog.setFailed());
					return;
				}
				
				updateProg(prog.setProg(100));				
				
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
				}
				
				updateProg(prog.setFinish());
			}
			catch(Exception e)
			{
				updateProg(prog.setFailed());
			}
		}
	}
	
	/**
	 * Classifies a disk by drive status and logical drive ID: status 3 gives Local, status 9 with
	 * ID 1 gives Enclosure, and every other combination, including status 9 with ID 0, gives Free.
	 * In this class only the batch spare job calls it, to decide how an existing spare is handled.
	 */
	public String getRealDiskStatus(Disk disk)
	{
		if(disk.getDriveStatus() == 3)
			return "Local";
		if(disk.getDriveStatus() == 9 && disk.getLogicalDriveID() == 1)
			return "Enclosure";
		else
			return "Free";
	}
}
