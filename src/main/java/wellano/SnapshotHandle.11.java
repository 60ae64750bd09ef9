package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.SnapVol;
import jalterix.data.SnapVss;
import jalterix.dataService.BAT;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import org.apache.log4j.Logger;

import tool.Tool;

public class SnapshotHandle
{
	static Logger log = Logger.getLogger("ndmp_log");
	
	Server server;
	
	String snapshot_str;
	
	static int BAT_DATA_SAS_UID;
	static int BAT_DATA_BAS_UID;
	static int BAT_DATA_BAT_UID;
	
	public Schedule[] schedules;
	public String schedule_Uid;
	public String schedule_Name ="";
	
	public Long[] snap_bas_id;
	
	public Long[] snap_bat_id;
	
	public boolean[] createNewBAT;
	
	public ArrayList[] belongBATs;

	HashMap<Integer,Integer> prune_bat_datas_reason = new HashMap<Integer,Integer>();
	
	public long[][] mirror_snap_bas_id;
	
	public boolean[][] mirror_createNewBAT;
	
	public long[] mirror_src_sms_id;
	
	public Device[] sDevice = null;
	
	SnapshotCmd		snap;
	
	/**
	 * 0:success, 2:failed;
	 */
	public int sch_result = 0;
	
	SnapVss			snapVss;

	Agent agent;
	
	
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
				// A null source entry keeps id and tag 0 so both arrays stay index-aligned with
				// disk_src_sms when passed to unLockLockVol.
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
											// Status 1 is retried every 1.5 seconds with no limit;
											// any other failure is logged once and the loop ends.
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
								// A VSS record that cannot be read skips both the BAT delete and
								// the host LUN unlock for this entry; the finally block still
								// releases its lock volume.
								continue;
							}
						}

						log.debug(("INUnLockHostLunBySrcSMSid:")+Long.toHexString(mirror_src_sms_id[i]));
						// A missing handle gets a fresh 4-byte buffer before the unlock call uses
						// it.
						if(handles[i] == null)
							handles[i] = new byte[4];
						snap.unLockHostLunByDisk(ldid[i], ldtag[i], disk_src_sms[i].getPhysicalDiskNum(), handles[i]);
						log.debug("OUTUnLockHostLunBySrcSMSid:"+Long.toHexString(mirror_src_sms_id[i]));
					}
					catch(SnapshotException e)
					{
						String msg = null;
						// Only the low 16 bits are compared, so any status whose low half is
						// 0xfffb counts as a flush timeout; other snapshot errors pass silently
						// with no event.
						if(((e.status)&0xffff)==0xfffb)
						{
							msg = " UnLock Flush Timeout";
						}
						if(msg!=null)
						{
							log.debug("Src SMS:0x"+Long.toHexString(mirror_src_sms_id[i])+msg);
							try{
								// The event text always takes the first schedule and its first
								// rule, whatever index i is.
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
			// Runs even when an unlock step throws, so the lock volumes taken for this schedule
			// are always released by the schedule thread.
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

				// An image is pruned only if it is active or has an actual time, and also has a
				// create time. If BAT parsing throws, the entry is not skipped and is still
				// deleted.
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
						// The 64-bit BAT uid is split into its high and low 32 bits, e.g.
						// 0x0000000A00000005 gives 0xA and 0x5. The reason comes from
						// prune_bat_datas_reason for this index; with no entry, unboxing the null
						// throws before the event is sent, after the BAT is already deleted.
						long[] ValueArr = {	Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)>>32,
												Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)&0xffffffffl,
												this.prune_bat_datas_reason.get(index)
						};

						int[] strNameIdxArr={9};
						String SIName = this.schedule_Name;
                                                if (device.supportTargetSnapshot())
						{
							try
							{
								String n = device.getBATLabel_raw(Tool.getLong(bat_data, BAT_DATA_SAS_UID, 8), Tool.getLong(bat_data,BAT_DATA_BAS_UID,8),Tool.getLong(bat_data, BAT_DATA_BAT_UID, 8), true);
								// The label lookup replaces the schedule name only when it is
								// exactly "Target Snapshot"; a lookup failure keeps the schedule
								// name.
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
					// Status 1 means the device should be retried, every 3.5 seconds with no
					// limit. The failure event above is raised on every attempt, so a retry loop
					// logs repeated failure events.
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
						// sch_result becomes 2 only if issuing the event succeeds, because it is
						// set after issueEvent inside the same try.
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
		// Nothing happens when createNewBAT is false for this index.
		if(this.createNewBAT[index]){
			try{
				log.debug("Snapshot Set:0x"+Long.toHexString(this.snap_bas_id[index])+" Create new BAT");
				while(true)
				{
					try{
						byte[] bat_data = this.sDevice[index].createAndGetBAT_raw(this.snap_bas_id[index],0);
						log.debug("New empty BATid:"+Long.toHexString(Tool.getLong(bat_data,BAT_DATA_BAT_UID,8)));
					}catch(EIException e){
						// Status 1 is retried every 3.5 seconds; any other EIException leaves the
						// loop and falls into the failure handling below.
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
	 * Deletes the given BATs on the mirror device selDevice, then creates an empty BAT in the
	 * mirror set for [sIndex][index] if one is required. Unlike snapshot_prune, entries are not
	 * filtered by state, and the event reason comes from pruneSIreason.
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
			// -1 marks a mirror slot with no snapshot set, so no new BAT is created for it.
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
				// The device id comes from sDevice[index], not from selDevice, even though the
				// create was tried on selDevice.
				String DeviceID = Integer.toHexString(this.sDevice[index].deviceID).toUpperCase();
				if(ScheduleName.equals(""))
					ScheduleName = "--";
                        		String[] StringArr = {ScheduleName,DeviceID};
                        		GenEventDataArr gen = new GenEventDataArr(valNameIdxArr,ValueArr,strNameIdxArr,StringArr);
                        		evt.genEvtData(idcode, gen,1,2, 0x4f);
				long idx = server.evtMgr.issueEvent(3,"Schedule Name:"+this.schedule_Name+" SS ID:"+Long.toHexString(this.mirror_snap_bas_id[sIndex][index]).toUpperCase()+" Create Snapshot Failed",this.schedule_Uid);
				// Unlike createEmptyBAT_Snapshot, a failed mirror create does not set sch_result
				// to 2.
				server.issueNewEvent(idx);
			}
			catch(Exception xe)
			{
                      log.debug("",xe);
			}
		}
	}
	public void close()
	{
		try{
			// The VSS snapshot is removed only for VSS snapshots without a backup agent; the agent
			// is closed and cleared in every case.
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
	 * Returns {total BATs in the set, BATs whose 4-byte field at offset 40 is non-zero}; e.g.
	 * three BATs with one zero field give {3, 2}.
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
	 * Returns the uid of the first BAT whose field at offset 40 is zero, or 0 if there is none. A
	 * uid of 0 therefore cannot be told apart from "none found".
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
	public boolean isDiskOwner(SnapshotCmd cmd, int diskNo)
	{
		try
		{
			cmd.checkCluster(diskNo);
		}
		catch(SnapshotException ex)
		{
			log.debug("",ex);
			// Status 0xfff4 and 0xfff6 from checkCluster still count as owning the disk; any other
			// failure does not.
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
	
	public boolean isSMPSyncComplete(byte[] smpData)
	{
		// True when the 4-byte field at offset 52 is non-zero and bit 0x4 of the 2-byte field at
		// offset 34 is clear.
		if((Tool.getInt(smpData,26+26,4) != 0&&(Tool.getInt(smpData,26+8,2)&0x4)==0))
		{
			return true;
		}
		return false;
	}
	
	public boolean isBASTierMigrationInProgress(byte[] rawBas)
	{
		if (rawBas != null)
		{
			int BASMSEIO = 0;
			// Offset 18 holds a 2-byte offset to the mount extra info; 0 means there is none, so
			// the answer is false.
			if((BASMSEIO=Tool.getInt(rawBas, 18, 2)) != 0)
			{
				byte[] mountExtraInfor = Tool.getByte(rawBas, BASMSEIO, rawBas.length-BASMSEIO);
				int SCEIO = 0;
				if((SCEIO=Tool.getInt(mountExtraInfor, 10, 2)) != 0)
				{
					// The check extra info begins 4 bytes past the offset stored at position 10 of
					// the mount extra info.
					byte[] checkExtraInfor = Tool.getByte(mountExtraInfor, SCEIO+4, mountExtraInfor.length-SCEIO-4);
					int mountCompletionStatus = Tool.getBitValue(Tool.getInt(mountExtraInfor, 4, 1), 0, 3);
					if (mountCompletionStatus == 3)	//Tier Migration status
					{
						int progress = Tool.getBitValue(Tool.getInt(checkExtraInfor, 2, 4), 8, 15);
						int opCode = Tool.getBitValue(Tool.getInt(checkExtraInfor, 0, 2), 5, 7);
						if (progress == 0 && opCode == 1)	//Tier Migration in progress
						{
							int percentage = Tool.getBitValue(Tool.getInt(checkExtraInfor, 2, 4), 0, 7);
							// Migration counts as in progress only below 100 percent. The log
							// always shows the first BAT id, whatever BAS was passed in.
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
}
