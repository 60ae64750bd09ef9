package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.jobs.object.PoolDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import tool.Tool;

/**
 * Runs pool shutdown and deletion against the device list held in devList; MaintainPoolDatabase is
 * static and shared by every instance, keyed by the pool's SAS uid.
 */
public class PoolJobs extends MyObservable implements Runnable
{
   public static ConcurrentHashMap<Long,PoolDatabase>MaintainPoolDatabase = new ConcurrentHashMap<Long,PoolDatabase>();
   private ArrayList<Device> devList = null;
   
	public String getRaidLevelString(int RAIDcode)
	{
		String str = "";
		switch (RAIDcode)
		{
			case 0:
				str = "Single Drive";
				break;

			case 1:
				str = "NRAID";
				break;

			case 2:
				str = "RAID0";
				break;

			case 3:
				str = "RAID1";
				break;

			case 4:
				str = "RAID3";
				break;

			case 5:
				str = "RAID4";
				break;

			case 6:
				str = "RAID5";
				break;

			case 7:
				str = "RAID6";
				break;

			case 15:
				str = "NOT DEFINED";
				break;

			default:
				str = "Unknown";
		}
		return str;
	}
	
	
	
	/**
	 * Waits up to 30 s for the pool to go offline after shutdown. A timeout is not an error; only
	 * a failed shutdown is reported, as DSCmdException.
	 */
	public void shutdownPool(SAS sas) throws DSCmdException
	{
		try
		{
			this.shutdownPoolAndLightSrvLed(sas);
			long time = System.currentTimeMillis();
			while ((System.currentTimeMillis() - time) <= 30000)
			{
				try
				{
					Thread.currentThread().sleep(100);
					if (sas == null || !sas.isOnline())
					{
						break;
					}
				}
				catch(Exception e)
				{					
				}
			}
		}
		catch(Exception e)
		{
			Tool.printDebugMsg("shutdownPoolAndLightSrvLed failed", e);
			throw new DSCmdException("message_customizeDevShutdown_pool_failed");
		}
	}
	/**
	 * Shuts down every LD that backs one of the pool's media extents: first on the pool's own
	 * device, waiting up to 180 s per LD, then on the other devices in devList, waiting up to 30
	 * s. Throws if any LD is not shut down in time, leaving the ones already shut down as they
	 * are.
	 */
	public void shutdownPoolAndLightSrvLed(SAS sas) throws IOException, AgentException, EIException
	{
		if (sas == null) throw new IOException("Can't find SAS object");
		Device masterMgr = sas.device;

		ArrayList mes = sas.getBelongMediaExtent();
		ArrayList ldids = new ArrayList();
		Iterator ii = mes.iterator();
		while (ii.hasNext())
		{
			SASMediaExtent sasme = (SASMediaExtent) ii.next();
			ldids.add(new Integer(sasme.getLdLvId()));
		}

		// The LD list is copied so the walk is not affected by the data manager changing during
		// shutdown.
		ArrayList masterLdList = new ArrayList(masterMgr.dataManager.getEIObjects(12));
		Iterator j = masterLdList.iterator();
		masterLoop:
		while (j.hasNext())
		{
			LogicalDrive ld = (LogicalDrive) j.next();
			Iterator ids = ldids.iterator();
			while (ids.hasNext())
			{
				int ldId = ((Integer) ids.next()).intValue();
				if (ld.getLogicalDriveID() == ldId)
				{
					// The ID is removed once it is handled, so the same LD is not shut down again
					// by the pass over the other devices.
					ids.remove();
					ld.shutdownLogicalDrive();
					long time = System.currentTimeMillis();
					while ((System.currentTimeMillis() - time) <= 180000)
					{
						try
						{
							Thread.currentThread().sleep(100);
							ld.refreshData();
							if(ld.isShutdown()) break;
						}
						catch(Exception e)
						{
							
						}
					}
					if (!ld.isShutdown())
					{
						throw new IOException("LD:" + ld.getId() + " shutdown failed");
					}
					continue masterLoop;
				}
			}
		}
		Iterator deviter = devList.iterator();
		while (deviter.hasNext())
		{
			Device dev = (Device) deviter.next();
			ArrayList ldList = new ArrayList(dev.dataManager.getEIObjects(12));
			Iterator j1 = ldList.iterator();
			loop:
			while (j1.hasNext())
			{
				LogicalDrive ld = (LogicalDrive) j1.next();
				Iterator ids = ldids.iterator();
				while (ids.hasNext())
				{
					int ldId = ((Integer) ids.next()).intValue();
					if (ld.getLogicalDriveID() == ldId)
					{
						ids.remove();
						ld.shutdownLogicalDrive();
						long time = System.currentTimeMillis();
						while ((System.currentTimeMillis() - time) <= 30000)
						{
							try
							{
								Thread.currentThread().sleep(100);
								ld.refreshData();
								if(ld.isShutdown()) break;
							}
							catch(Exception e)
							{
								
							}
						}
						if (!ld.isShutdown())
						{
							throw new IOException("LD:" + ld.getId() + " shutdown failed");
						}
						continue loop;
					}
				}
			}
		}
	}
	/**
	 * Spare drives are reset first, then deletion is retried, then LDs left over from a pool still
	 * in migration are cleaned up. Throws whenever delPoolOk stays false, including when every
	 * exception in between was swallowed.
	 */
	public void deletePool(SAS sas) throws DSCmdException
	{
	   
	   // Enclosures whose LDs all belong to this pool get their enclosure spare drives reset
	   ArrayList<SAFTEUnit> Enclosures = sas.getPoolElementSafteDevices(this.devList);
	   for(SAFTEUnit Enclosure:Enclosures){
	      ArrayList<LogicalDrive> enclosureLDs = Enclosure.getLogicalDrives();
	      ArrayList<SASMediaExtent> virtualLDs = Enclosure.getPoolElement(sas);
	      // The sizes match only when every LD in the enclosure backs this pool, so the enclosure
	      // spares are released only then.
	      if( enclosureLDs.size() == virtualLDs.size() )
	      {
	         ArrayList<Disk> enclosureDisks = Enclosure.getEnclosureSpareDrives();
	         for(Disk enclosureDisk:enclosureDisks){
	            try
               {
                  enclosureDisk.setSpareDrive(2, 1);
               }
               catch (AgentException e)
               {
                  e.printStackTrace();
               }
               catch (EIException e)
               {
                  e.printStackTrace();
               }
	         } 
	      }
	   }
		boolean delOK = false;
		boolean delPoolOk = false;
		try
		{
			int retryCnt = 20;
			// Up to 20 attempts, 500 ms apart. After the second failure (i == 1) the data services
			// are reloaded once; if the pool is gone afterwards it is treated as already deleted.
			for (int i = 0; i < retryCnt; i++)
			{
				Tool.printDebugMsg("Del Pool retry count " + i);
				delOK = this.delPoolProcess(sas);
				if(delOK) break;
				if (i == 1)
				{
					Device dev = sas.device;
					long sasUid = sas.getSASUid();
					Tool.printDebugMsg("Re-init data service");
					try
					{
						dev.initAllSASAndBASAndBAT();
						dev.initAllSMSAndSMP();
						if (dev.getSASObject(sasUid) == null)
						{
							delOK = true;
							break;
						}
					}
					catch(Exception ex)
					{
						Tool.printDebugMsg("init data service failed ", ex);
					}
				}
				try
				{
					Thread.currentThread().sleep(500);
				}
				catch(Exception e)
				{
					
				}
			}
			Tool.printDebugMsg("delOK "+ delOK);
			if (delOK)
			{
				// Media extents and LDs are collected only after the retry loop, so the LD list
				// reflects the pool as it stands after any reload.
				ArrayList meList = sas.getBelongMediaExtent();
				ArrayList lds = new ArrayList();
				Tool.printDebugMsg("me list "+ meList);
				Iterator iME = meList.iterator();
				while (iME.hasNext())
				{
					SASMediaExtent me = (SASMediaExtent) iME.next();
					LogicalDrive ld = me.getLD(this.devList);
					if (ld != null)
					{
						lds.add(ld);
					}
				}
				Tool.printDebugMsg("lds "+ lds);
				delPoolOk = delPoolProcess(sas, meList, lds);
			}
			
			try
			{
				// Cleanup runs only after a successful delete of a pool still in migration; its
				// failures are logged and do not change the result.
				if(delPoolOk && QuickFunc.isPoolInMigration(sas))
				{
					PoolDatabase pdb = MaintainPoolDatabase.get(new Long(sas.getSASUid()));
					if(pdb != null)
					{
						ArrayList<Integer>ldids = new ArrayList<Integer>(pdb.getLds());
						Tool.printDebugMsg("Clear LDs created for this pool: LDs= "+ldids);
						if(ldids.size() > 0)
						{
							createPoolFailGarbageCollection(pdb);
						}	
					}				
				}
			 }
	       catch(Exception ee)
	       {
	          Tool.printDebugMsg("Clear garbage LDs Exception: ", ee);
	       }
		}
		catch (Exception ex)
		{
			Tool.printDebugMsg("Del pool Fail Exception ", ex);
		}
		finally{
		  if(!delPoolOk)
		  {
		     throw new DSCmdException("deletePool_msg_deletePoolFailed");
		  }
		}
	}
	
	
	/**
	 * Cleans up what a failed pool creation left behind. Returns 0 on success, -1 if a virtual
	 * volume still blocks deletion (checked before anything else), -2 if a non-virtual BAT could
	 * not be deleted, -3 if an LD could not be unassigned, -4 if an LD delete failed. A later code
	 * overwrites an earlier one.
	 */
	public int createPoolFailGarbageCollection(PoolDatabase poolDatabase)
	{
		int ret = 0;
		ArrayList vvList = poolDatabase.getVVs();
		SAS pool = poolDatabase.getPool();
		ArrayList lds = poolDatabase.getLds();
		for(int i=0;i<vvList.size();i++)
		{
			long vvId = Long.parseLong(vvList.get(i).toString());
			BAT vv = this.getBAT(vvId);
			if(vv != null && vv.isVirtualVolume())
			{
				String msg = this.canObjectDelete(vv);
				if(!msg.equals(""))
				{
					ret = -1;
					break;
				}
			}
			else if(vv != null && !vv.isVirtualVolume())
			{
				try
				{
					QuickFunc.delBATProcess(vv);
				}
				catch(Exception ex)
				{
					ret = -2;
				}
			}
		}
		// LDs are handled only when no BAT step failed, because data services may still sit on
		// them.
		if(ret != 0)
		{
			return ret;
		}
		// With a known pool and no recorded LDs there is nothing more to remove.
		if(pool != null && lds.size() == 0)
		{
			ret = 0;
		}
		else
		{
			for(int i=0;i<lds.size();i++)
			{
				int ldId = Integer.parseInt(lds.get(i).toString());
				LogicalDrive ld = this.getLD(ldId);
				if(ld!= null)
				{
					boolean unassignOk = true;
					try
					{
						QuickFunc.unAssignLd(ld);
					}
					catch(Exception ex)
					{
						Tool.printDebugMsg("Garbage collection, unassign fail ", ex);
						unassignOk = false;
						ret = -3;
					}
					// An LD is deleted only after its unassign succeeded.
					if(unassignOk)
					{
						try
						{
							Tool.printDebugMsg(ld.device.uid + " Del LD " + ld.getIdString());
							ld.device.deleteLogicalDrive(ld);
                     try
                     {
                        while (! ld.device.clearInvalidPowerSavingScheduledTask())
                        {
                           Tool.printDebugMsg("Clean one power saving setting...");
                        }
                     }
                     catch (Exception ex)
                     {
                        Tool.printDebugMsg("Auto delete Power Saving Failed!", ex);
                     }
						}
						catch(Exception e)
						{
							Tool.printDebugMsg("Garbage collection, del Remote ld fail ", e);
							ret = -4;
						}
					}
				}
			}
			
		}
		Tool.printDebugMsg("createPoolFailGarbageCollection ret " + ret);
		return ret;
	}
	
   /**
    * Returns the first LD with this ID across devList in list order, or null if there is none.
    */
   public LogicalDrive getLD(int ldId)
   {
      LogicalDrive ret = null;
      Iterator i = this.devList.iterator();
      iloop: while(i.hasNext())
      {
         Device dev = (Device)i.next();
         ArrayList ldList = new ArrayList(dev.dataManager.getEIObjects(12));
         Iterator j = ldList.iterator();
         while (j.hasNext())
         {
            LogicalDrive ld = (LogicalDrive) j.next();
            if(ld.getLogicalDriveID() == ldId)
            {
               ret = ld;
               break iloop;
            }
         }
      }
      return ret;
   }
	/**
	 * Returns an empty string when the object can be deleted. Otherwise returns comma-separated
	 * message keys: a general reason first, then the specific ones. Any other type always gives an
	 * empty string.
	 */
	public String canObjectDelete(Object object)
	{
		String msg = "";
		int count = 0;
		if(object instanceof SAS)
		{
			int vvCount=0,siCount=0,vvMapCount=0,volPairCount=0;
			SAS sas = (SAS)object;
			ArrayList vvList = sas.getBelongVirtualVol();
			Iterator i = vvList.iterator();
			while(i.hasNext())
			{
				BAT vv = (BAT)i.next();
				SMS sms = null;
				if(vv.isVirtualVolume())
				{
					vvCount++;
					ArrayList siList = vv.getBelongVirtualSnapshot();
					Iterator j = siList.iterator();
					while(j.hasNext())
					{
						BAT si = (BAT)j.next();
						if(si.isVirtualSnapshot()) siCount++;
						if( (sms = vv.device.getSMSByBATUid(si.getBATUid()))!= null && sms.getSMP() !=null)
						{
							volPairCount++;
							sms = null;
						}
					}
					if(vv.isMapped()) vvMapCount++;
				}
				if(( sms = vv.device.getSMSByBATUid(vv.getBATUid()))!= null && sms.getSMP() !=null)
				{
					volPairCount++;
					sms = null;
				}
			}
			// A pool with virtual volumes but no snapshots or volume pairs is still refused, with
			// the "has VV" message.
			if(siCount + volPairCount == 0)
			{
				if(vvCount == 0)
				{
					return msg;
				}
				else
				{
						// ESVA devices get pool wording; other devices report the same condition
						// as an LV delete failure.
						if(sas.device.isESVA())
				   	{
				   		msg += "deletePool_msg_canNotDeletePool";
				   		msg += ",deletePool_msg_canNotDeletePoolHasVV";
				   	}
				   	else
				   	{
				   		msg += "warningDeleteLV_msg_deleteLVFail";
				   		msg += ",warningDeleteLV_msg_canNotDeleteLVHasVV";
				   	}
					return msg;
				}
			}
			else
			{
				if(sas.device.isESVA())
		   	{
		   		msg += "deletePool_msg_canNotDeletePool";
		   		if(vvMapCount !=0) msg += ",deletePool_msg_canNotDeletePoolHasMapped";
		   		if(vvCount !=0 || siCount !=0 || volPairCount != 0)	msg += ",deletePool_msg_canNotDeletePoolHasDataService";			   		
		   	}
		   	else
		   	{
		   		msg += "warningDeleteLV_msg_deleteLVFail";
		   		if(vvMapCount !=0) msg += ",warningDeleteLV_msg_canNotDeleteLVHasMapped";
		   		if(vvCount !=0 || siCount !=0 || volPairCount != 0)msg += ",warningDeleteLV_msg_canNotDeleteLVHasDataService";			   		
		   	}
			}
			return msg;
		}
		else if(object instanceof BAT)
		{
			BAT vv = (BAT)object;
			int siCount=0,vvMapCount=0,siMapCount=0,volPairCount=0;
			if(!vv.isVirtualVolume())
			{
				msg += "deletePool_msg_canNotDeleteVV";
				return msg;
			}
			else
			{
				if(vv.isMapped()) vvMapCount++;
				SMS sms = null;
				ArrayList siList = vv.getBelongVirtualSnapshot();
				Iterator j = siList.iterator();
				while(j.hasNext())
				{
					BAT si = (BAT)j.next();
					if(si.isVirtualSnapshot())
					{
						siCount++;
						if(si.isMapped()) siMapCount ++;
					}
					if( (sms = QuickFunc.getSMS(this.devList, si.getBATUid()))!= null && sms.getSMP() !=null)
					{
						volPairCount++;
						sms = null;
					}
				}
				SMP smp = null;
				// The volume's own pair counts only when it is a virtual SMP linked to a source or
				// destination SMS. Its snapshots' pairs count whenever they have an SMP.
				if( (sms = QuickFunc.getSMS(this.devList, vv.getBATUid()))!= null && (smp = sms.getSMP()) !=null)
				{
					if(smp.isVirtualSMP() && (smp.sourceSMS != null || smp.destinationSMS != null))
					{
						volPairCount++;
						sms = null;
					}
				}
				// A volume pair blocks deletion regardless of mapping or snapshots, and gives only
				// the pair message.
				if(volPairCount == 0)
				{
					if(vvMapCount+siCount == 0)
					{
						return msg;
					}
					else
					{
						msg += "deletePool_msg_canNotDeleteVV";
						if(vvMapCount !=0) msg += ",deletePool_msg_canNotDeleteVVHasMapped";
						if(siCount !=0) msg += ",deletePool_msg_canNotDeleteVVHasSI";
						return msg;
					}
				}
				else
				{
					msg += "deletePool_msg_canNotDeleteVV";
					msg += ",deletePool_msg_canNotDeleteVVHasVolPair";
					return msg;
				}
			}
		}
		return msg;
	}
	
	/**
	 * Deletes the pool's BATs and BASs (each failure is only logged), removes the media extents,
	 * then unassigns and deletes each LD. Returns false only if something thrown before or by
	 * delMe or an unassign escapes; after that point it always returns true, even when every retry
	 * failed.
	 */
	public boolean delPoolProcess(SAS sas, ArrayList meList, ArrayList lds)
	{
		Iterator i = sas.getBelongBAT().iterator();
		while(i.hasNext())
		{
			BAT bat = (BAT)i.next();
			try
			{
				QuickFunc.delBATProcess(bat);
			}
			catch (AgentException e)
			{
				e.printStackTrace();
			}
			catch (EIException e)
			{
				e.printStackTrace();
			}	
		}
		Iterator i1 = sas.getBelongBAS().iterator();
		while(i1.hasNext())
		{
			BAS bas = (BAS)i1.next();
			try
			{
				QuickFunc.delBASProcess(bas);
			}
			catch (AgentException e)
			{
				e.printStackTrace();
			}
			catch (EIException e)
			{
				e.printStackTrace();
			}	
		}
		Tool.printDebugMsg("me list "+ meList);
		Tool.printDebugMsg("lds "+ lds);
		try
		{
			Tool.printDebugMsg("bas list "+ sas.getBelongBAS());
			Tool.printDebugMsg("bat list "+ sas.getBelongBAT());
			Tool.printDebugMsg("sms list "+ sas.getBelongSMS());
			Tool.printDebugMsg("smp list "+ sas.getBelongSMP());
			
			sas.delMe();
			
			// Up to 5 passes, each followed by a 1.5 s pause. A pass whose delete and power-saving
			// steps all succeed returns at once; unassignOk is never cleared, so an unassign
			// failure leaves through the outer catch instead.
			int retry = 5;
			while(retry > 0)
			{
				boolean unassignOk = true;
				boolean delLdOk = true;
				boolean delRemoteLDOk = true, delPowSavingOk = true;
				boolean foundLocalLD  = false;
				boolean foundRemoteLD = false;
				{
						LogicalDrive ld = null;
						for (int i2 = 0; i2 < lds.size(); i2++)
						{
							ld = (LogicalDrive) lds.get(i2);
							if (ld != null)
							{
								Tool.printDebugMsg(ld.device.uid + " Un-assign LD " + ld.getIdString());
								QuickFunc.unAssignLd(ld);
								
								try
								{
									Tool.printDebugMsg(ld.device.uid + " Del LD " + ld.getIdString());
									ld.device.deleteLogicalDrive(ld);						
									Device dev = QuickFunc.getDeviceByUid(this.devList, ld.device.uid);
									if(dev!=null) dev.setNeedStoreNVRam(true);
								}
								catch(Exception e)
								{
									delLdOk = false;
									Tool.printDebugMsg("Del Remote ld fail ", e);
								}
								
                  try
                  {
                     // The call is repeated until it returns true, so one pass may clear several
                     // power-saving tasks.
                     while (! ld.device.clearInvalidPowerSavingScheduledTask())
                     {
                        Tool.printDebugMsg("Clean one power saving setting...");
                     }
                  }
                  catch (Exception ex)
                  {
                     delPowSavingOk = false;
                     Tool.printDebugMsg("Auto delete Power Saving Failed!", ex);
                  }
							}
						}
					}
				try
				{
					Thread.currentThread().sleep(1500);
				}
				catch(Exception e)
				{
					
				}
				if(unassignOk && delLdOk && delPowSavingOk)
				{
					return true;
				}
				retry--;
			}
			return true;
		}
		catch(Exception ex)
		{
			Tool.printDebugMsg("Del Pool fail or Pool already deleted", ex);
			return false;
		} 
	}
}
