package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.LogicalDrive;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Command handler for pool operations on the device bound to the RaidCmd; each method returns the
 * status code produced by a RaidToolLib helper and reports every failure through it instead of
 * throwing.
 */
public class SET implements ICommand
{

   /**
    * Shrinks a pool by deleting elements, chosen either by device index ("dev") or by element id
    * ("element"). Expected arguments: [2] pool id in hex, [3] dev|element, [4] a comma list of
    * ids, then up to two options from migrate-priority=low|normal|high and -y.
    */
   private int setPoolShrink(RaidCmd raidcmd, String[] arrayParms)
   {
      if (arrayParms.length < 5)  
         return RaidToolLib.noRequiredParamter(raidcmd);
      // Seven arguments is the most allowed: five fixed ones plus two options. With eight or more,
      // index 7 is the first extra one and is the value quoted back.
      if (arrayParms.length > 7) 
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[7] + "" });
      Device device = raidcmd.m_device;
      SAS pool = null;
      Integer type = null;
      Integer migratePriority = null;
      boolean isPrompt = true;
      try
      {
         // Load failures are ignored on purpose; if the data is missing, getPoolObject below
         // returns null and the command reports "not found".
         device.initAllSASAndBASAndBAT();
      }
      catch (Exception e1)
      {
      }
      try
      {
         long poolID = Long.parseLong(arrayParms[2], 16);
         pool = device.getPoolObject(poolID);	
         if (pool == null)
            return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[] { arrayParms[2] + "" });
      }
      catch (NumberFormatException nfe)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
      }
      if (arrayParms[3].equalsIgnoreCase("dev"))
         type = 0;
      else if (arrayParms[3].equalsIgnoreCase("element"))
         type = 1;
      else
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });
      ArrayList<Long> ids = new ArrayList<Long>();
      try
      {
         // Device indexes are parsed as decimal and element ids as hex, so "10" means device 10
         // but element 0x10.
         String[] ii = arrayParms[4].split("[,]");
         if (type == 0)
         {
            for (String idx : ii)
               ids.add(Long.parseLong(idx));
         }
         else if (type == 1)
         {
            for (String idx : ii)
               ids.add(Long.parseLong(idx, 16));
         }
         // Duplicate ids are rejected; otherwise the same element would be queued twice and its
         // second delMe would act on an extent that is already gone. The pairwise check is
         // quadratic, which is fine for short hand-typed lists.
         for (int i = 0; i < ids.size(); i ++)
         {
            for (int j = i + 1; j < ids.size(); j ++)
            {
               if (ids.get(i).equals(ids.get(j)))
                  return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
            }
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
      }
      for (int i = 5; i < arrayParms.length; i ++ )
      {
         if (arrayParms[i].toLowerCase().startsWith("migrate-priority="))
         {
            // 17 is the length of "migrate-priority=", so this keeps only the value. The levels
            // map to 0, 3 and 5.
            String priority = arrayParms[i].substring(17);
            if (priority.equalsIgnoreCase("low"))
               migratePriority = 0;
            else if (priority.equalsIgnoreCase("normal"))
               migratePriority = 3;
            else if (priority.equalsIgnoreCase("high"))
               migratePriority = 5;
            else
               return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
         }
         else if (arrayParms[i].equalsIgnoreCase("-y"))
            isPrompt = false;
         else
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
      }
      try
      {
         device.initAllExtendedHostInfo();
         device.initAllHostLuns();
      }
      catch (Exception e1)
      {
      }
      ArrayList<SASMediaExtent> sasMEToRemove = new ArrayList<SASMediaExtent>();
      ArrayList<LogicalDrive> ldToRemove = new ArrayList<LogicalDrive>();
      try
      {
         // Keyed by logical drive id, so drives on different devices that share an id overwrite
         // each other here.
         HashMap<Integer, LogicalDrive> ldMap = new HashMap<Integer, LogicalDrive>();
         if (type == 0)
         {
            for (Long idx : ids)
            {
               DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD((int)idx.longValue());
               Device tmpDev = session.getDevice();
               int jbodIndex = session.getJBODIndex();
               if (tmpDev == null)
                  return RaidToolLib.invalidParamter(raidcmd, "command_device_index", new String[] { idx + "" });
               // The pool's own device cannot be named as one to remove.
               if (device == tmpDev)
                  return RaidToolLib.invalidConfig(raidcmd, "command_cannot_remove_master_device", null);
               try
               {
                  tmpDev.initAllLogicalDrives();
               }
               catch (Exception e1)
               {
               }
               for (LogicalDrive ld : RaidToolLibVirtual.getLDBySession(tmpDev, jbodIndex))
                  ldMap.put(ld.getLogicalDriveID(), ld);
            }
            // In dev mode, every element of the pool that lives on a logical drive of a named
            // device is removed. Devices that hold no element of the pool contribute nothing.
            ArrayList<SASMediaExtent> elements = pool.getBelongMediaExtent();
            for (SASMediaExtent sasme : elements)
            {
               LogicalDrive ld = null;
               if ((ld = ldMap.get(sasme.getLdLvId())) != null)
               {
                  sasMEToRemove.add(sasme);
                  ldToRemove.add(ld);
               }
            }
         }
         else if (type == 1)
         {
            // Called only for its effect of loading the pool's element list. Note that in element
            // mode the ids are not checked against this pool: getSASMeObject searches the whole
            // device.
            pool.getBelongMediaExtent();
            for (long meID : ids)
            {
               SASMediaExtent sasme = null;
               if ((sasme = device.getSASMeObject(meID)) != null)
               {
                  LogicalDrive ld = null;
                  if ((ld = RaidToolLibVirtual.getLD(sasme.getLdLvId())) != null)
                  {
                     sasMEToRemove.add(sasme);
                     ldToRemove.add(ld);
                  }
                  else
                     return RaidToolLib.invalidConfig(raidcmd, "command_device_of_ld_is_not_connected", new String[] { Long.toHexString(sasme.getLdLvId()).toUpperCase() + "" });
               }
               else
                  return RaidToolLib.notExist(raidcmd, "command_no_such_element", new String[] { Long.toHexString(meID).toUpperCase() + "" });
            }
         }
         if (sasMEToRemove.size() == 0)
            return RaidToolLib.InvalidTarget(raidcmd, "command_lv_contains_no_specified_elements_or_devices", null);
         // Refuses to shrink a pool down to nothing. This only checks the single-element case, not
         // whether every element is being removed.
         if (pool.getActualMECount() == 1)
            return RaidToolLib.InvalidTarget(raidcmd, "command_lv_contains_only_one_element", null);
         for (int i = 0; i < sasMEToRemove.size(); i ++)
         {
            SASMediaExtent elementME = sasMEToRemove.get(i);
            if (elementME.isUnMountedOrOpIsInProgress())
            	return RaidToolLib.invalidStatus(raidcmd, "command_element_is_unmount_or_operation_in_progress", null);
            // Element i and drive i match by index, because both lists are filled together in the
            // same order.
            if (RaidToolLib.IsLdLvMapped(ldToRemove.get(i).device, elementME.getLdLvId(), elementME.getPartitionIndex()))
            	return RaidToolLib.invalidStatus(raidcmd, "command_element_is_mapped", null);
         }
         if (isPrompt)
         {
            raidcmd.println(SHOW.getPoolElementOutput(raidcmd, sasMEToRemove, false).getOutput());
            PromptMessage prpt = new PromptMessage(raidcmd, "Are you sure to delete specified logical volume element? (y or n)");
            if (!prpt.DoAsk("y","n")){
            	return RaidToolLib.userAbort(raidcmd);
            }
         }
         if (migratePriority != null)
         {
            try
            {
               pool.setMigrationPriority(migratePriority);
            }
            catch (Exception e)
            {
               return RaidToolLib.EIException(raidcmd, "command_set_migration_priority_fail", null);
            }
         }
         // Elements are deleted one at a time. Each delete must report 100% complete before the
         // next one starts, and any failure aborts the rest of the elements and all the cleanup
         // steps after the loop.
         for (SASMediaExtent sasME : sasMEToRemove)
         {
            int ret = 0;
            try
            {
            	boolean reTry = false;
            	do
              {
            		reTry = false;
              	try
              	{
              		sasME.delMe();
              	}
              	catch (EIException ei)
              	{
              		// Status 1 is treated as "busy, try later": the delete is retried every second
              		// with no limit. Any other status is rethrown and ends the command through the
              		// outer catch.
              		if(ei.status != 1)
              		{
              			reTry = false;
            				throw ei;
              		}
              		else
              		{
              			reTry = true;
              			try
              			{
              				Thread.sleep(1000);	
              			}
              			catch (InterruptedException e)
              			{
              			}
              		}
              	}
              }while(reTry);
               if (ret == 0)
               {
                  // A single 180 s budget, spent only while waiting for the pool to come back
                  // online. It is shared across all progress polls for this element and is not
                  // reset between them.
                  int timeout = 180 * 1000;
                  int p = 0;
                  do
                  {
                     try
                     {
                        Thread.sleep(1000);
                     }
                     catch (Exception e) {}
                     try
                     {
                        sasME.device.refreshEIObjectData(sasME);
                        p = sasME.getCompletePercentage();
                     }
                     catch (Exception e) {}
                     // The 30 s sleep runs only while the pool is offline. Once the budget is used
                     // up, the loop exits and the pool is checked once more.
                     do
                     {
                        pool.refreshData();
                        if (pool.isOnline())
                           break;
                        try
                        {
                           Thread.sleep(30 * 1000);
                           timeout -= 30 * 1000;
                        }
                        catch (Exception e) {}
                     }while (timeout > 0);
                     if(!pool.isOnline()) {
                        return RaidToolLib.Fail(raidcmd);
                     }
                     // An op status of 1 means the migration failed, so the command stops instead
                     // of polling forever.
                     if(sasME.getOpStatus() == 1) {
                        return RaidToolLib.Fail(raidcmd);
                     }
                  }while (p < 100);
               }
            }
            catch (Exception e)
            {
               return RaidToolLib.Fail(raidcmd);
            }
         }
         /* Delete Master LV Elements */
         HashMap<Device, Boolean> devs = new HashMap<Device, Boolean>();
         // After all elements are gone, the host info of each removed drive is unset. This covers
         // only the first matching media-extent id per drive, and each device's data is reloaded
         // just once.
         for (LogicalDrive ld : ldToRemove)
         {
            if (ld != null)
            {
               // remove host lun
               if (devs.get(ld.device) == null)
               {
                  devs.put(ld.device, true);
                  try
                  {
                     ld.device.initAllExtendedHostInfo();
                     ld.device.initAllLogicalDrives();
                  }
                  catch (Exception e)
                  {
                  }
               }
               // Object type 42 is the media-extent id list; each entry links a drive id to a
               // source for its host info.
               ArrayList meIds = ld.device.dataManager.getEIObjects(42);
               for (Iterator l = meIds.iterator(); l.hasNext();)
               {
                  MediaExtentId meId = (MediaExtentId) l.next();
                  if (meId.getLdLvId() == ld.getLogicalDriveID())
                  {
                     try
                     {
                        ld.device.unSetMediaExtendedHostInfo(meId.source);
                     }
                     catch (Exception e) {}
                     break;
                  }
               }
            }
         }
         // Fixed two-minute pause so the host LUN removal settles before the drives are deleted.
         try
         {
            /* wait host lun removal */
            Thread.sleep(2 * 60 * 1000);
         }
         catch (Exception e2)
         {
         }
         // A failed delete stops the loop, leaving any later drives in place.
         for (LogicalDrive ld : ldToRemove)
         {
            try
            {
               ld.device.deleteLogicalDrive(ld);
               while (!ld.device.clearInvalidPowerSavingScheduledTask()){};
            }
            catch (Exception e1)
            {
               return RaidToolLib.Fail(raidcmd, "command_delete_ld_failed", null);
            }
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.Fail(raidcmd);
      }
      return RaidToolLib.Successful(raidcmd);
   }
   /**
    * Removes a single pool element given by its hex id. Expected arguments: [2] element id, then
    * an optional [3] -y.
    */
   private int setPoolRemove(RaidCmd raidcmd, String[] arrayParms)
   {
      if (arrayParms.length < 3)  
         return RaidToolLib.noRequiredParamter(raidcmd);
      if (arrayParms.length > 4)  
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
      long elementID = 0;
      boolean parameterExist = true;
      String name = "", description = "";
      try
      {
         elementID = Long.parseLong(arrayParms[2], 16);
      }
      catch (NumberFormatException nfe)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
      }
      boolean isPrompt = true;
      if (arrayParms.length == 4)
      {
         if (!arrayParms[3].equalsIgnoreCase("-y"))
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });
         isPrompt = false;
      }
      try
      {
         Device dev = raidcmd.m_device;
         try
         {
            dev.initAllLogicalDrives();
            dev.initAllSASs();
            dev.initAllExtendedHostInfo();
            dev.initAllHostLuns();
         }
         catch (Exception e) {}
         // Object type 33 is the pool list. The search stops at the first pool with an element
         // whose uid matches.
         ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
         SAS pool = null;
         SASMediaExtent elementME = null;
         for (SAS tmpPool : pools)
         {
            ArrayList<SASMediaExtent> elements = tmpPool.getBelongMediaExtent();
            for (SASMediaExtent sasme : elements)
            {
               if (elementID == sasme.getMediaExtentUid())
               {
                  pool = tmpPool;
                  elementME = sasme;
                  break;
               }
            }
            if (elementME != null)
               break;
         }
         if (elementME == null)
            return RaidToolLib.notExist(raidcmd, "command_show_lv_not_found", new String[] { arrayParms[2] + "" });
         ArrayList<LogicalDrive> belongLDs = pool.getBelongLds();
         // With size() == 0 the get(0) call would throw, and the exception is caught below as a
         // plain Fail. When the list is non-empty, this test is never true.
         if (belongLDs.size() == 0 && belongLDs.get(0).getLogicalDriveID() == elementID)
            return RaidToolLib.invalidConfig(raidcmd, "command_cannot_remove_master_lv_element", null);
         if (elementME.isUnMountedOrOpIsInProgress())
        	 return RaidToolLib.invalidStatus(raidcmd, "command_element_is_unmount_or_operation_in_progress", null);
         if (RaidToolLib.IsLdLvMapped(dev, elementME.getLdLvId(), elementME.getPartitionIndex()))
        	 return RaidToolLib.invalidStatus(raidcmd, "command_element_is_mapped", null);
         ArrayList<SASMediaExtent> poolElementArray = new ArrayList<SASMediaExtent>();
         poolElementArray.add(elementME);
         if (isPrompt)
         {
           raidcmd.println(SHOW.getPoolElementOutput(raidcmd, poolElementArray, false).getOutput());
            PromptMessage prpt = new PromptMessage(raidcmd, "Are you sure to delete specified logical volume element? (y or n)");
            if (!prpt.DoAsk("y","n"))
            	return RaidToolLib.userAbort(raidcmd);
         }
         // The drive and partition tag are read before delMe, since the element's data may no
         // longer be usable after it is deleted.
         LogicalDrive ld = dev.getLDObject(elementME.getLdLvId());
         int partTag = elementME.getPartitionTag();
         try 
         {
        	boolean reTry = false;
         	// Same policy as in shrink: status 1 retries every second with no limit, and any other
         	// status is a failure.
         	do
           {
         		reTry = false;
           	try
           	{
           		elementME.delMe();
           	}
           	catch (EIException ei)
           	{
           		if(ei.status != 1)
           		{
           			reTry = false;
         				throw ei;
           		}
           		else
           		{
           			reTry = true;
           			try
           			{
           				Thread.sleep(1000);	
           			}
           			catch (InterruptedException e)
           			{
           			}
           		}
           	}
           }while(reTry);
            int p = 0;
            // Unlike shrink, this poll has no timeout and does not check that the pool is online.
            // It ends only on 100%, on op status 1, or on an exception.
            do{
               try
               {
                  Thread.sleep(1000);
               }
               catch(Exception e) {}
               try 
               {
                  elementME.device.refreshEIObjectData(elementME);
                  p = elementME.getCompletePercentage(); 
               }
               catch(Exception e) {}
               if(elementME.getOpStatus() == 1) {
                  return RaidToolLib.Fail(raidcmd);
               }
            } while (p < 100);
         }
         catch (Exception e) 
         {
            return RaidToolLib.Fail(raidcmd);
         }
         if (ld != null)
         {
            ArrayList meIds = ld.device.dataManager.getEIObjects(42);
            for (Iterator l = meIds.iterator(); l.hasNext();)
            {
               MediaExtentId meId = (MediaExtentId)l.next();
               // Matching on both drive id and partition tag picks out just this element's
               // partition, not every partition of the drive.
               if (meId.getLdLvId() == ld.getLogicalDriveID() && meId.getPartitionTag() == partTag)
               {
                  try
                  {
                     ld.device.unSetMediaExtendedHostInfo(meId.source);
                  }
                  catch (Exception e) {}
                  break;
               }
            }
            // Waits two minutes for the host LUN removal, but only when the drive was found. The
            // drive itself is not deleted here.
            try
            {
               Thread.sleep(2 * 60 * 1000);
            }
            catch (Exception e) {}
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.Fail(raidcmd);
      }
      return RaidToolLib.Successful(raidcmd);
   }
   /**
    * Shuts down the logical drives behind one or more pools. Expected arguments: [2] a comma list
    * of hex pool ids, then an optional [3] -y.
    */
   private int setPoolShutdown(RaidCmd raidcmd, String[] arrayParms)
   {
      if (arrayParms.length < 3)  
         return RaidToolLib.noRequiredParamter(raidcmd);
      if (arrayParms.length > 4)  
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
      ArrayList<SAS> pools = new ArrayList<SAS>();
      Device device = raidcmd.m_device;
      try
      {
         device.initAllLogicalDrives();
         device.initAllSASAndBASAndBAT();
         device.initAllSMSAndSMP();
         device.initAllExtendedHostInfo();
         device.initAllHostLuns();
      }
      catch (Exception e1)
      {
      }
      try
      {
         String[] pas = arrayParms[2].split("[,]");
         for (String pa : pas)
         {
            Long id = Long.parseLong(pa, 16);
            SAS pool = null;
            if ((pool = device.getPoolObject(id)) == null)
               return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[] { pa + "" });
            // Relies on SAS equality; the same pool id given twice is rejected.
            if (pools.contains(pool))
               return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
            pools.add(pool);
         }
      }
      catch (NumberFormatException nfe)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
      }
      boolean isPrompt = true;
      if (arrayParms.length == 4)
      {
         if (!arrayParms[3].equalsIgnoreCase("-y"))
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });
         isPrompt = false;
      }
      // Reached only if the split gives no ids; an empty field fails in parseLong first.
      if (pools.size() == 0)
         return RaidToolLib.noRequiredParamter(raidcmd);
      try
      {
         for (SAS pool : pools)
         {
            // Code 1 means pair sync is running and 2 means migration is running; any other value
            // is allowed to proceed.
            switch (RaidToolLibVirtual.canShutdownPool(raidcmd, pool))
            {
            case 1:
               return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_syncing_in_progress", null);
            case 2:
               return RaidToolLib.invalidStatus(raidcmd, "command_lv_migration_in_progress", null);
            }
            if (RaidToolLibVirtual.isPoolBroken(raidcmd, pool))
               return RaidToolLib.invalidStatus(raidcmd, "", null);
         }
         // All pools are checked before the prompt, so no shutdown starts if any pool is blocked.
         if (isPrompt)
         {
            raidcmd.println(SHOW.getPoolOutput(raidcmd, pools, false).getOutput());
            PromptMessage prpt = new PromptMessage(raidcmd, "Are you sure to shutdown specified logical volume? (y or n)");
            if (!prpt.DoAsk("y","n"))
            	return RaidToolLib.userAbort(raidcmd);
         }
         for (SAS pool : pools)
         {
            ArrayList<SASMediaExtent> mes = pool.getBelongMediaExtent();
            ArrayList<Integer> ldIDs = new ArrayList<Integer>();
            for (SASMediaExtent sasme : mes)
               ldIDs.add(sasme.getLdLvId());
            ArrayList<LogicalDrive> ldsToShutdown = new ArrayList<LogicalDrive>();
            ArrayList<Device> devicesToLight = new ArrayList<Device>();
            // Object type 12 is the master device's logical drive list. Drives found there are
            // matched first, and each matched id is removed so it is not looked up again.
            ArrayList<LogicalDrive> masterLdList = pool.device.dataManager.getEIObjects(12);
            for (LogicalDrive ld : masterLdList)
            {
               for (Integer ldId : ldIDs)
               {
                  if (ld.getLogicalDriveID() == ldId)
                  {
                     // Removing from ldIDs while looping over it is only safe because of the break
                     // straight after.
                     ldIDs.remove(ldId);
                     if (!ldsToShutdown.contains(ld))
                        ldsToShutdown.add(ld);
                     if (!devicesToLight.contains(ld.device))
                        devicesToLight.add(ld.device);
                     break;
                  }
               }
            }
            // Handles leftover ids on other devices. Because of the break, only the first leftover
            // id is resolved in each pass through this loop.
            for (Integer ldId : ldIDs)
            {
               LogicalDrive ld = RaidToolLibVirtual.getLD(ldId);
               if (ld == null)
               {
                  return RaidToolLib.invalidConfig(raidcmd, "command_devices_of_lv_are_not_connected", null);
               }
               ldIDs.remove(ldId);				
               if (!ldsToShutdown.contains(ld))
                  ldsToShutdown.add(ld);
               if (!devicesToLight.contains(ld.device))
                  devicesToLight.add(ld.device);
               break;
            }
            for (LogicalDrive ld : ldsToShutdown)
            {
               ld.shutdownLogicalDrive();
               // Polls every 500 ms for up to 180 s per drive. A drive that is still not shut down
               // fails the command, and the drives after it are left untouched.
               long time = System.currentTimeMillis();
               do
               {
                  if (System.currentTimeMillis() - time > 180 * 1000)
                     break;
                  try
                  {
                     Thread.sleep(500);
                     ld.refreshData();
                     if (ld.isShutdown())
                        break;
                  }
                  catch (Exception e) {}
               }while(true);
               if (!ld.isShutdown())
                  return RaidToolLib.Fail(raidcmd, "command_ld_shutdown_failed", new String[] { ld.getId() + "" });
            }
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.Fail(raidcmd);
      }
      return RaidToolLib.Successful(raidcmd);
   }
}
