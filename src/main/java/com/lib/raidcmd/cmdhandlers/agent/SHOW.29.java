package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.DataManager;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleResource;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import org.json.JSONObject;

public class SHOW implements ICommand, ICommand2 {

  /**
   * Builds the pair table for the given SMPs: one row per pair, columns as in itemList. With
   * showList the row has 41 columns, otherwise 5; every row is kept at that width, so a value
   * appended here must match a header added above it.
   */
  public static StdOutput getReplicaOutput(RaidCmd raidcmd, ArrayList<SMP> tmpSMPs, boolean showList)
  {

    ArrayList<String> itemList = new ArrayList<String>();
    ArrayList valueList[] = null;
    int cnt = 0;

    valueList = new ArrayList[tmpSMPs.size()];

    SMP smp = null;
    int itemLength = 0;
    if (showList) {
      itemList.add("Pair-ID");
      itemList.add("Name");
      itemList.add("Source-Device");
      itemList.add("Source");
      itemList.add("Source-Type");
      itemList.add("Source-Name");
      itemList.add("Source-LV");
      itemList.add("Source-VS");
      itemList.add("Source-Mapped");
      itemList.add("Target-Device");
      itemList.add("Target");
      itemList.add("Target-Type");
      itemList.add("Target-Name");
      itemList.add("Target-LV");
      itemList.add("Target-VS");
      itemList.add("Target-Mapped");
      itemList.add("Target-Snapshot");
      itemList.add("Type");
      itemList.add("Priority");
      itemList.add("Timeout");
      itemList.add("Incremental");
      itemList.add("Compression");
      itemList.add("Status");
      itemList.add("Progress");
      itemList.add("Created-time");
      itemList.add("Sync-commence-time");
      itemList.add("Split-time");
      itemList.add("Completed-time");
      itemList.add("Description");
      itemList.add("(DstSMSSubsytemUid)");
      itemList.add("(isSupportIR)");
      itemList.add("Auto-Map");
      itemList.add("(CanMapTargetVolume)");
      itemList.add("(isSupportAutoMap)");
      itemList.add("(Source-FS-SYS)");
      itemList.add("(canSync)");
      itemList.add("(canAsync)");
      itemList.add("(canSplit)");
      itemList.add("(canSwitch)");
      itemList.add("(canPause)");
      itemList.add("(canResume)");

      // Must equal the number of headers added above; the catch block pads short rows to this
      // count, so adding a column means changing both.
      itemLength = 41;
    }
    else {
      itemList.add("Pair-ID");
      itemList.add("Name");
      itemList.add("Source");
      itemList.add("Target");
      itemList.add("Status");

      // Must equal the five short-form headers above.
      itemLength = 5;
    }

    for (int i = 0; i < tmpSMPs.size(); i++) {
      smp = tmpSMPs.get(i);
      try {
        // The row is created before any lookup, so the catch block can always pad it even when the
        // first call throws.
        valueList[i] = new ArrayList();

        SMS srcSMS = smp.getSrcSMS();
        SMS dstSMS = smp.getDestSMS();
        BAT srcBAT = (srcSMS == null) ? null : srcSMS.getSrcBAT();
        Device targetDevice = null;

        // A pair whose target subsystem is not in the pool falls back to the current device, so
        // dstBAT is looked up there.
        targetDevice = RaidToolLib.getDeviceByUID(smp.getDstSMSSubsytemUid());

        String targetUID = Long.toHexString(smp.getDstSMSSubsytemUid()).toUpperCase();
        if(targetDevice == null )
          targetDevice = raidcmd.m_device;   // fall back to the current device

        BAT dstBAT = targetDevice != null && dstSMS!=null ? targetDevice.getVirtualVolObject( dstSMS.getAffLogicalMediaId() ) : null;

        if (showList) {
          valueList[i].add(smp.getSMPIdString());
          valueList[i].add(smp.getName());
          valueList[i].add(smp.device != null ? Long.toHexString(smp.device.getUID()).toUpperCase() : "");
          valueList[i].add((srcSMS != null) ? srcSMS.getAffLogicalMediaIdString() : "");
          valueList[i].add((srcBAT != null) ? (srcBAT.isVirtualVolume() ? "LV-Partition" : "SI") : "");
          valueList[i].add((srcBAT != null) ? srcBAT.getName() : "");
          valueList[i].add((srcBAT != null) ? srcBAT.getSASIdString() : "");
          valueList[i].add((srcSMS != null) ? srcSMS.getSMSIdString() : "");
          valueList[i].add((srcBAT != null) ? (srcBAT.isMapped() ? "Yes" : "No") : "");
          // A target subsystem UID of zero means the pair is local, so the source device's UID is
          // shown as the target device.
          valueList[i].add(targetUID.equalsIgnoreCase("0") ? 
              (smp.device != null ? Long.toHexString(smp.device.getUID()).toUpperCase() : "") : targetUID);

          // target volume id as 16 hex digits, used when there is no destination SMS
          Long targetVolID = new Long(0);
          String targetVVIDtoString = "";
          try {
            targetVolID = new Long(smp.getTarVolUidAttribute());
            // Left-padded to 16 hex digits, for example 0x1A2B becomes 0000000000001A2B.
            targetVVIDtoString   = Long.toHexString(targetVolID).toUpperCase();
            while(targetVVIDtoString.length() < 16) targetVVIDtoString = "0"+targetVVIDtoString;
          }
          catch(Exception e) {
            // If the attribute cannot be read, the Target column is left empty rather than showing
            // a stale id.
            targetVolID = new Long(0);
            targetVVIDtoString = "";
          }
          valueList[i].add((dstSMS != null) ? dstSMS.getAffLogicalMediaIdString() : (targetVolID == 0 ? "" : targetVVIDtoString));

          valueList[i].add((dstBAT != null) ? (dstBAT.isVirtualVolume() ? "LV-Partition" : "RD") : "");
          valueList[i].add((dstBAT != null) ? dstBAT.getName() : "");
          valueList[i].add((dstBAT != null) ? dstBAT.getSASIdString() : "");
          valueList[i].add((dstSMS != null) ? dstSMS.getSMSIdString() : "");
          valueList[i].add((dstBAT != null) ? (dstBAT.isMapped() ? "Yes" : "No") : "");
          valueList[i].add(smp.isAsyncVolPair() ? (smp.isTargetSnapshotEnabled() ? "Enabled" : "Disabled") : "");
          String type = "Copy";
          // Async wins over mirror; a mirror pair that has never synced, paused or split gets an
          // empty type instead of "Mirror".
          if (smp.isAsyncVolPair())
          {
            type = "Async";
          } else {
            if (smp.isVolumeMirror()) {
              if ((smp.syncComplete()) || (smp.syncIsInProgress()) || (smp.syncIsPaused()) || (smp.isVolSplit()))
              {
                type = "Mirror";
              }
              else {
                type = "";
              }
            }
          }
          valueList[i].add(type);
          valueList[i].add(smp.getPriorityString());

          // adaptive split timeout
          if( smp.isRemote() )
          {
            // Timeout code mapping: 0 is 10 s, 1 to 4 are steps of 30 s (3 gives 90 s), 5 is max;
            // any other value shows an empty string.
            int t = smp.getAdaptiveSplitTimeout();
            String s = "";
            if(t == 5) s = "max";
            else if (t == 0) s = "10 s";
            else if (t>=1 && t<=4) s = Integer.toString(t*30) + " s";
            valueList[i].add( s );
          }
          else
            valueList[i].add( "" );

          if (smp.isAsyncVolPair()) {
            if (smp.isIncrementalRecoveryPair()) {
              valueList[i].add( "Enable" );
            } else {
              valueList[i].add( "Disable" );
            }
            // Compression counts as enabled only for data compression type 1.
            if (smp.getDataCompType() == 1)
              valueList[i].add( "Enable" );
            else {
              valueList[i].add( "Disable" );
            }
          } else {
            valueList[i].add( "" );
            valueList[i].add( "" );
          }

          // A pair missing either SMS is still listed, with ", Broken" appended to its status
          // text.
          valueList[i].add( raidcmd.getProperty(smp.getSMPStatusStringKey()) + ((smp.sourceSMS != null) && (smp.destinationSMS != null) ? "" : ", Broken") );

          valueList[i].add( RaidToolLibVirtual.getSMPProgressString(smp) );

          valueList[i].add( smp.getCreateTimeString() );

          // The pair has a commence time only once it has synced, split or been paused; if both
          // SMS UIDs are set but none of those states hold, a note says it has not started.
          if (smp.getSyncCommenceTimeString().length() > 0) {
            if (smp.syncComplete()||smp.syncIsInProgress()||smp.syncIsPaused()||smp.isVolSplit()) 
              valueList[i].add( smp.getSyncCommenceTimeString() );
            else {
              valueList[i].add( "The copy or sync operation has not been initialized." );
            }
          } else if ((smp.getSrcSMSUid() != 0) && (smp.getDstSMSUid() != 0)) {
            valueList[i].add( "The copy or sync operation has not been initialized." );
          } else {
            valueList[i].add( "" );
          }

          // The split time is shown only while the pair is actually split, even when a time string
          // is present.
          if ((smp.getSplitTimeString().length() > 0) && (smp.isVolSplit()))
            valueList[i].add( smp.getSplitTimeString() );
          else {
            valueList[i].add( "The pair has not been split yet." );
          }

          if (smp.getSyncCompleteTimeString().length() > 0)
            valueList[i].add( smp.getSyncCompleteTimeString() );
          else if ((smp.syncIsInProgress()) || ((smp.getSrcSMSUid() == 0) || (smp.getDstSMSUid() == 0))) {
            valueList[i].add( "" );
          } else {
            valueList[i].add( "No copy or sync operation has been initialized." );
          }

          valueList[i].add( smp.getComment() );

          // Printed in decimal, unlike the hex Target-Device column.
          valueList[i].add( Integer.toString( smp.getDstSMSSubsytemUid() ) );

          boolean isSupportIR = false;
          if (smp.isVolumeMirror()) {
            isSupportIR = smp.isIncrementalRecoveryPair();
          }
          valueList[i].add( Boolean.toString( isSupportIR ) );
          valueList[i].add( getAutoMapString(smp) );

          ScheduleResource scheResource = new ScheduleResource();
          Device tarDev = null;
          ScheduleMgr scheMgr = null;
          scheMgr  = RaidToolLib.getScheduleMgr(raidcmd);
          ArrayList scheduleServerList;
          if( scheMgr != null )
            scheduleServerList = new ArrayList(scheMgr.getSchedules());// it includes schedule server list
          else
            scheduleServerList = new ArrayList();

          // A remote pair looks up its target device in the device pool; a local pair uses its own
          // device.
          if( smp.getDstSMSSubsytemUid() !=0 && smp.isSMPwithRemoteMe() ) 
          {
            tarDev = tryGetSMPTarDev( smp , RaidToolLib.getDevicePool() );
          }
          else
            tarDev = smp.device;

          // Fills the (CanMapTargetVolume) column.
          if(smp==null || hasScheduleNotInit(raidcmd, scheResource,smp))
            valueList[i].add( "false" );
          else
          {
            boolean isInvalid = false;
            SMS dstSms = smp.getDestSMS();
            BAS srcBasForAsync = smp.getSrcBASForAsync();
            if( (dstSms != null && dstSms.getBlocksContainingInvalidData() > 0) 
              || (srcBasForAsync != null && srcBasForAsync.getTotalNumOfDataBlocksAllocated() != srcBasForAsync.getTotalBATEntriesAllocatedCount()) )
              isInvalid = true;

            if(smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0 )
            {
              if( QuickFunc.getRemoteSubsystemUid(smp) !=0 )
              {
                valueList[i].add( Boolean.toString( smp.isVolSplit() && smp.syncComplete() ) );
              }
              else
                valueList[i].add( Boolean.toString( smp.isVolumeCopy() || 
                  (!smp.isVolumeCopy() && smp.isAsyncVolPair()) || smp.isVolSplit() ) );
            }
            else if( smp.getSrcSMSUid() != 0 && (tarDev==null || tarDev.getBATObject(smp.getTarVolUid())==null) )
            {
              // When the source exists but the target volume is not found and the destination SMS
              // UID is nonzero, nothing is appended here, so every later column in the row moves
              // left by one.
              if(smp.getDstSMSUid() ==0 )
                valueList[i].add( "false" );
            }
            else
              valueList[i].add( "true" );
          }

          valueList[i].add( Boolean.toString(smp.isSupportAutoMap()) );
          valueList[i].add( (srcBAT != null) ? srcBAT.getOwnBAS().getVVFS_SYSAttribute() : "" );
          JSONObject obj = new JSONObject();
          // Failover child pairs carry this type key; all six capability flags are then left
          // unset, so optString yields an empty string for each.
          if( !smp.getSMPTypeKey().equalsIgnoreCase("SMPType_NotAvailible") )  //for failover child pair , type=NotAva
          {
            Vector mapTo = new Vector();
            Device dstMgr = RaidToolLib.getDeviceByUID(scheResource.getRemoteSubsystemUid(smp));
            SMS dstSms = smp.getDestSMS();
            BAS srcBasForAsync = smp.getSrcBASForAsync();
            ArrayList filters = dstMgr == null? new ArrayList( smp.device.dataManager.getEIObjects(DataManager.LUN_FILTER)) : new ArrayList(dstMgr.dataManager.getEIObjects(DataManager.LUN_FILTER));
            ArrayList devList = RaidToolLib.getDevicePool();
            boolean isAsync = smp.isVolumeMirror() && smp.isAsyncVolPair();
            boolean isSync = smp.isVolumeMirror() && !smp.isAsyncVolPair();
            // Every flag starts false, so each flag is true only when a branch below sets it.
            obj.put("PAIR_CANASYNC", false);
            obj.put("PAIR_CANSYNC", false);
            obj.put("PAIR_CANSPLIT", false);
            obj.put("PAIR_CANSWITCH", false);
            obj.put("PAIR_CANPAUSE", false);
            obj.put("PAIR_CANRESUME", false);

            // LUN filters that map the target volume
            Iterator it = filters.iterator();
            // mapTo collects LUN filters mapped to the destination volume; a mapped target blocks
            // re-sync and resume.
            while(it.hasNext())
            {
              filterObject filter = (filterObject) it.next();
              if( (dstSms!=null) && (filter.getSnapshotLVolId() == dstSms.getAffLogicalMediaId()) )
                mapTo.add(filter);
            }
            if(smp.isVolumeMirror())
            {
              if(!smp.isAsyncVolPair())  //mirror case 1: SSYNC
              {
                // A split sync mirror can be resynced only when its target is unmapped or has no
                // destination SMS; the sync also needs incremental recovery.
                if (smp.isVolSplit() && (dstSms==null||((mapTo.size() == 0) && (dstSms != null)))) 
                {
                  obj.put("PAIR_CANSYNC", scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) && smp.isIncrementalRecoveryPair() );
                  obj.put("PAIR_CANASYNC", scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList,smp ));
                }
              }
              else       //mirror case 2: ASYNC
              {
                // An async pair can sync when it has no destination SMS yet, or when a previous
                // sync finished and none is running.
                if (smp.getDstSMSUid() == 0 || (smp.syncComplete() && (!smp.syncIsInProgress()))) 
                  obj.put("PAIR_CANSYNC", scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) && smp.isIncrementalRecoveryPair() );
                
                if (smp.isVolSplit() && (dstSms==null||((mapTo.size() == 0) && (dstSms != null)))) 
                  obj.put("PAIR_CANASYNC", scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList, smp ));
              }

              if (smp.canDoOp("splitOff")==0) 
                obj.put("PAIR_CANSPLIT", scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ));

              // Switching needs a split pair: with both SMS present it also needs a finished sync
              // and incremental recovery; a broken pair only needs the remote side to be
              // reachable.
              if(smp.isVolSplit())
              {
                if( (smp.getSrcSMSUid()!=0 && smp.getDstSMSUid() !=0) )
                {
                  if( (smp.syncComplete()) && (!smp.syncIsInProgress()) )
                  {
                    if(isAsync && 
                       scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList,smp ) && 
                       smp.isIncrementalRecoveryPair() )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                    else if(isSync && 
                       scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) && 
                       smp.isIncrementalRecoveryPair() )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                  }
                }
                else // Broken
                {
                    if(!smp.isRemoteLost())
                    { 
                    if(isAsync && 
                       scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList, smp ) )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                    else if(isSync && 
                       scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                  }
                }
              }
            }

            // Pause and resume apply only to an unfinished, initialized pair with an unmapped
            // destination SMS; otherwise both stay false.
            if( !smp.syncComplete() && (hasScheduleNotInit(raidcmd, scheResource,smp)==false) && mapTo.size() ==0 && (dstSms != null) ) {
              boolean isInvalid = false;
              if( (dstSms != null && dstSms.getBlocksContainingInvalidData() > 0) 
                || (srcBasForAsync != null && srcBasForAsync.getTotalNumOfDataBlocksAllocated() != srcBasForAsync.getTotalBATEntriesAllocatedCount()) )
                isInvalid = true;

              if( smp.isVolumeCopy() && 
                scheResource.canDoCopyFunction( smp.device,devList,smp ) )
              {
                // Resume is also refused while the destination holds invalid blocks or the async
                // source's allocation counts differ.
                obj.put("PAIR_CANPAUSE", !smp.syncIsPaused());
                obj.put("PAIR_CANRESUME", 
                  (smp.syncIsPaused() && (!isInvalid) ) );
              }
              else if(isAsync && 
                scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList, smp ) ||
                isSync && 
                scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) )
              {
                if( smp.syncIsPaused() == true )
                {
                  obj.put("PAIR_CANPAUSE", !smp.syncIsPaused());
                  obj.put("PAIR_CANRESUME", 
                          (smp.syncIsPaused() && (!isInvalid) ) );
                  // While a valid pair is paused, only resume is offered, and sync and async are
                  // turned off.
                  if( isInvalid == false )
                  {
                    obj.put("PAIR_CANASYNC", false );
                    obj.put("PAIR_CANSYNC", false );
                  }
                }
                else
                {
                  obj.put("PAIR_CANPAUSE", false );
                  obj.put("PAIR_CANRESUME", false );
                }
              }
            }
            else
            {
              obj.put("PAIR_CANPAUSE", false );
              obj.put("PAIR_CANRESUME", false );
            }
          }

          // Expired licences override every earlier decision: remote expiry for remote pairs, or
          // copy and mirror both expired for any pair.
          if( (smp.device.isRealRemoteExpired() && smp.getDstSMSSubsytemUid()!=0 && smp.isSMPwithRemoteMe())
           || (smp.device.isRealVolCopyExpired() && smp.device.isRealVolMirrorExpired()) )
          {
              obj.put("PAIR_CANSYNC", false );
              obj.put("PAIR_CANASYNC", false );
              obj.put("PAIR_CANSPLIT", false );
              obj.put("PAIR_CANPAUSE", false );
              obj.put("PAIR_CANRESUME", false );
              obj.put("PAIR_CANSWITCH", false );
          }

          // A remote pair without a source SMS loses sync, async and split but keeps switch, pause
          // and resume; a local pair missing either SMS loses every action.
          if( smp.getDstSMSSubsytemUid()!=0 && smp.isSMPwithRemoteMe() ) // remote pair
          {
            if( smp.sourceSMS == null )
            {
              obj.put("PAIR_CANSYNC", false );
              obj.put("PAIR_CANASYNC", false );
              obj.put("PAIR_CANSPLIT", false );
            }
          }
          else
          {
            if( (smp.sourceSMS == null || smp.destinationSMS == null) )
            {
              obj.put("PAIR_CANSYNC", false );
              obj.put("PAIR_CANASYNC", false );
              obj.put("PAIR_CANSPLIT", false );
              obj.put("PAIR_CANPAUSE", false );
              obj.put("PAIR_CANRESUME", false );
              obj.put("PAIR_CANSWITCH", false );
            }
          }

          // Appended in header order: sync, async, split, switch, pause, resume.
          valueList[i].add( obj.optString("PAIR_CANSYNC") );
          valueList[i].add( obj.optString("PAIR_CANASYNC") );
          valueList[i].add( obj.optString("PAIR_CANSPLIT") );
          valueList[i].add( obj.optString("PAIR_CANSWITCH") );
          valueList[i].add( obj.optString("PAIR_CANPAUSE") );
          valueList[i].add( obj.optString("PAIR_CANRESUME") );
        }
        else {
          valueList[i].add( smp.getSMPIdString() );
          valueList[i].add( smp.getName() );
          valueList[i].add( ((srcBAT != null) ? (srcBAT.isVirtualVolume() ? "(PART) " : "(SI) ") : "") + (srcSMS!= null ? srcSMS.getAffLogicalMediaIdString() : "") );
          valueList[i].add( ((dstBAT != null) ? (dstBAT.isVirtualVolume() ? "(PART) " : "(RD) ") : "") + (dstSMS!= null ? dstSMS.getAffLogicalMediaIdString() : "") );
          valueList[i].add( raidcmd.getProperty(smp.getSMPStatusStringKey()) + ((smp.sourceSMS != null) && (smp.destinationSMS != null) ? "" : ", Broken") );
        }
      }
      catch (Exception e) {
        // pad the row so it has a value for every column
        int k = itemLength - valueList[i].size();
        // A row that fails partway keeps the values it already had, and the rest of its columns
        // are filled with empty strings.
        for (int j = 0; j < k; j++)
          valueList[i].add( "" );
      }
    }

    if (showList) {
      // Layout mode 1 is used for the full listing and 2 for the short table.
      raidcmd.stdOP.setValues("", 1, -1, "", null, itemList, valueList);
    }
    else
      raidcmd.stdOP.setValues("", 2, -1, "", null, itemList, valueList);

    return raidcmd.stdOP;
  }

}
