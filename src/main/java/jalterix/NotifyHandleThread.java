/*
 * Runs a worker loop that drains the shared notifyBuf queue of raw notify byte arrays and turns
 * each message into cache refreshes on agent.device and callbacks on agent.handler. The two-byte
 * opcode at offset 4 picks the path. Opcode 114 messages are batched by update type and applied by
 * handleDataUpdateNotify. Opcodes 52 and 116 make pulling or pulling_action fetch new event or
 * action-log records into the observables' buffers. handleEventNotify then turns fetched events
 * into synthetic notifies built by CreateNotifyEmu and queues them back into notifyBuf through
 * addToNotifyBuf, so run later consumes them like any other queued message.
 */
package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.event.Event;
import jalterix.message.CreateNotifyEmu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tool.Tool;

/**
 * One instance is handed to a thread as a Runnable. pulling, pulling_action and the handle methods
 * are public, so they can also be called from outside that thread; only the two pull methods are
 * synchronized.
 */
public class NotifyHandleThread  implements Runnable{
	Agent agent;
	/**
	 * Shared queue of raw notify messages. run takes from its head, the coalescing scans in run
	 * remove matching entries where they sit, and addToNotifyBuf appends synthetic messages at the
	 * tail.
	 */
	CopyOnWriteArrayList notifyBuf;
	EventObservable evtObservable;
	ActionObservable actObservable;
        public List  evtList = new LinkedList();
        /**
         * Reused batch of data update messages of one type. It is cleared at the start of each
         * batch, and the type 10 handling empties it in place because it consumes the list while
         * working.
         */
        ArrayList dataUpdates =  new ArrayList(); 
        ArrayList mapDataUpdates = new ArrayList(); 

        boolean mapUpdateFlag = false;
        int count = 1;
        /**
         * Generator for the synthetic notifies that handleEventNotify queues. It is created once
         * per handler, and its uid is set before each translation pass.
         */
        CreateNotifyEmu notifyEmu;
	public NotifyHandleThread(Agent agent,CopyOnWriteArrayList notifyBuf,EventObservable evtObservable,ActionObservable actObservable){
		this.agent = agent;
		this.notifyBuf = notifyBuf;
                this.evtObservable = evtObservable;
                this.actObservable = actObservable;
                notifyEmu = new CreateNotifyEmu();
	}
                static int tr = 0;
                /**
                 * Exposes the same generator instance that pulling and pulling_action stamp with
                 * the device uid through setUid before events are translated.
                 */
                public  CreateNotifyEmu getNotifyEmu()
                 {
                  return   notifyEmu;
                 }
	/**
	 * Worker loop. It takes one message at a time, merges related queued messages into it where
	 * the opcode allows, and dispatches the result. The queue is polled with a one-second sleep;
	 * the loop does not block on it.
	 */
	public void run(){		
		try{
			byte[] mes;
			// The loop ends when the thread's interrupt flag is set. An interrupt that arrives
			// during Thread.sleep throws InterruptedException instead, and the outer catch below
			// also ends the loop.
			while(!Thread.currentThread().isInterrupted()){
				if (notifyBuf.size()==0){
					Thread.sleep(1000);
					continue;
				}
				// Takes the oldest message. Opcode 114 goes to batching, 52 and 116 keep only the
				// latest queued copy, and every other opcode goes straight to handleNotify.
				mes=(byte[])notifyBuf.remove(0);
				if (Tool.getInt(mes,4,2)==114){
					// collect the queued data update notifies of the same type into one batch
                                    dataUpdates.clear();
					 // The message just taken is placed first in the batch, because
					 // handleDataUpdateNotify reads uid, update type and cmdCode from element 0
					 // only.
					 dataUpdates.add(mes);
					 int updateType = Tool.getInt(mes,44,1);
						// Example: with A taken and the queue holding [B(52), C(114, type 2),
						// D(114, type 5)], where A is a type 2 data update, the batch becomes [A,
						// C]. B and D stay queued in their order.
						Iterator i = notifyBuf.iterator();
						while(i.hasNext()){
							byte[] mes2 = (byte[])i.next();
							if (Tool.getInt(mes2,4,2)==114 && Tool.getInt(mes2,44,1) == updateType){
								 // compareData adds a further test only for update type 18. For
								 // other types, any queued message of the same type joins the
								 // batch.
								 if (compareData(mes,mes2)){
										notifyBuf.remove(mes2);
										dataUpdates.add(mes2);
								 }
							}
						}
					 Tool.printDebugMsg("NotifyHandleThread Agent_Data_Update_Notify type:"+updateType+" size" +dataUpdates.size());
					 // Failures in a batch are caught here so that one bad data update does not
					 // stop the worker. handleNotify below has no such guard, so an exception from
					 // it ends run.
					 try{
						handleDataUpdateNotify(dataUpdates);
					 }catch(Exception e){
						Tool.printDebugMsg("NotifyHandleThread unhandle exception :", e);
					 }
					 continue;
				}
				else if(Tool.getInt(mes,4,2)==52)
				{
					// only the latest queued event notify is handled
					Iterator i = notifyBuf.iterator();
					// Every later opcode 52 message is removed, and the last one found replaces
					// mes, so a burst of event notifies collapses into one pull. pulling asks the
					// device for the current index itself.
					while(i.hasNext()){
						byte[] mes2 = (byte[])i.next();
						if (Tool.getInt(mes2,4,2)== 52){							
							notifyBuf.remove(mes2);
							mes=mes2;
						}
					}
					
					Tool.printDebugMsg("NotifyHandleThread EventNotification");
				}
				else if (Tool.getInt(mes,4,2)==116)
				{
					// only the latest queued action log notify is handled
					Iterator i = notifyBuf.iterator();
					// Same keep-latest rule for opcode 116. A run of queued action-log notifies
					// leads to a single pulling_action call.
					while(i.hasNext()){
						byte[] mes2 = (byte[])i.next();
						if (Tool.getInt(mes2,4,2)== 116 ){							
							notifyBuf.remove(mes2);
							mes=mes2;
						}
					}
				}
				
				handleNotify(mes);
				
			}
		}catch(Exception e){
			// Any exception reaching this point ends the worker, including InterruptedException
			// from the sleep. The stop message is logged whether the loop ended by the flag or by
			// an exception.
			Tool.printDebugMsg("IO service NotifyHandleThread exception",e);
		}		
		Tool.printDebugMsg("IO service NotifyHandleThread stop");
	}
        /**
         * Newest index seen on the "nothing new" path of pulling. When the same index arrives
         * again, the boot-time query is skipped.
         */
        long evtIdx = 0;
        /**
         * Brings evtObservable.eventBuf up to the device's newest event index, then runs
         * handleEventNotify. The argument is used only when getPrimaryEventIndex fails, because a
         * successful query overwrites it with index[0]. A value of -1 from either source means
         * there is nothing to pull.
         */
        public synchronized void  pulling(long nIndex)
	{
            
                        Tool.printDebugMsg("notify pulling event notify index:" + nIndex + " agent.curEvtIndex:" + agent.curEvtIndex);
                        long[] index =null;
                        try {

                            // index[0] is the newest event index and index[2] the earliest. The
                            // restart path below uses both to reset the agent's position.
                            index = agent.getPrimaryEventIndex(agent.device.deviceID);
                            nIndex = index[0];
                        } catch (AgentException e1) {
                            e1.printStackTrace();
                        }
                        if(nIndex == -1){
                            return ;
                        }
                        
			// No newer events. The only work left is detecting a controller restart by comparing
			// the boot time in slot 2 of getTime with the cached agent.device.boot.
			if (nIndex <= agent.curEvtIndex)	{
                                // Repeats of the same index return here without any device query.
                                // Only a change of index leads to the boot-time check below.
                                if(evtIdx == nIndex){
                                    return;
                                }
                                
                                evtIdx = nIndex;
                                boolean reboot = false;
                                try{
                                Vector time = agent.device.getTime();
                                // a changed boot time means the controller restarted
                                if(((Long)time.get(2)).longValue()!= agent.device.boot)
                                {
                                    reboot = true;
                                    agent.device.boot = ((Long)time.get(2)).longValue();                                    
                                }
                                
                                if(reboot){
                                    
                                    // After a restart the stored indexes are reset from the query,
                                    // not advanced from the old values.
                                    agent.earliestEvtIndex = index[2];
                                    agent.curEvtIndex = index[0];
                                    // The buffer is replaced, not appended to, so the
                                    // handleEventNotify call that follows walks every event the
                                    // device returns.
                                    evtObservable.eventBuf = agent.device.getAllEvents();
                                    notifyEmu.setUid(agent.device.uid);
                                    handleEventNotify();

                                }
                                }catch(Exception ex){
                                  Tool.printDebugMsg("", ex);
                                }
				return ;
			}
			// addSize first holds the buffer size before a fetch. After the fetch it becomes the
			// number of records appended, and then the new size, which is the baseline for the
			// next round.
			int addSize=evtObservable.eventBuf.size();
			try{
                            Tool.printDebugMsg("notifyindex:"+nIndex);
					// Example: buffer size 10, curEvtIndex 100, newest index 130. A fetch that
					// returns 100 and appends 20 records gives addSize 20 and curEvtIndex 120. A
					// second fetch that returns 120 and appends 10 gives curEvtIndex 130, and the
					// loop ends.
					while(nIndex > agent.curEvtIndex){		
                                                long sIndex ;
                                                // clientType 7 fetches through getVdsEvent with a
                                                // different count argument. Other clients use
                                                // getEvent with the device ID and device.
                                                if(agent.clientType == 7){
						   sIndex= agent.getVdsEvent(agent.curEvtIndex,1024, evtObservable.eventBuf);
                                                    
                                                }
                                                else
                                                   sIndex= agent.getEvent(agent.curEvtIndex ,920,evtObservable.eventBuf,agent.device.deviceID,agent.device);
						addSize=evtObservable.eventBuf.size() - addSize;

						// A fetch that appends nothing stops the loop. A device that reports a
						// higher index than it returns records for therefore does not keep this
						// method looping.
						if (addSize==0){
							break;
						}						
						// The new position is the index returned by the fetch plus the number of
						// records appended, not the index announced by the notify.
						agent.curEvtIndex= sIndex+addSize;
						addSize=evtObservable.eventBuf.size();
					}
                                        // The generator is stamped with the device uid before
                                        // translation, because handleEventNotify builds synthetic
                                        // notifies from it.
                                        notifyEmu.setUid(agent.device.uid);
                                    handleEventNotify();
			}catch(AgentException e){
				e.printStackTrace();
                                Tool.printDebugMsg("", e);
			}
			
	}
        /**
         * Newest action-log index seen on the "nothing new" path of pulling_action. It plays the
         * same role as evtIdx.
         */
        long actIdx = 0;
        /**
         * Same flow as pulling, applied to the action log. getActionLogIndex supplies the indexes,
         * curActIndex and earliestActIndex track the position, and actionBuf receives the records.
         * handleActionNotify only wakes the observers and does not translate anything.
         */
        public synchronized void  pulling_action(long aIndex)
	{
            
            Tool.printDebugMsg("notify pulling event notify index:" + aIndex + " agent.curEvtIndex:" + agent.curEvtIndex);
            long[] index =null;
            try {
                index = agent.getActionLogIndex(agent.device.deviceID);
                aIndex = index[0];
            } catch (AgentException e1) {
                e1.printStackTrace();
            }
            if(aIndex == -1 ){
                return ;
            }

            // With no newer records, the controller boot time in getTime slot 2 is checked. A
            // change reloads the whole action buffer from getAllActionLogs.
            if (aIndex <= agent.curActIndex)	{
                 if(actIdx == aIndex)
                 {
                     return;
                 }
                 actIdx = aIndex;
                 boolean reboot = false;
                 try{
                    Vector time = agent.device.getTime();
                    // a changed boot time means the controller restarted
                    if(((Long)time.get(2)).longValue()!= agent.device.boot)
                    {
                        reboot = true;
                        agent.device.boot = ((Long)time.get(2)).longValue();                                    
                    }

                    if(reboot){

                        agent.earliestActIndex = index[2];
                        agent.curActIndex = index[0];
                        actObservable.actionBuf = agent.device.getAllActionLogs();
                        notifyEmu.setUid(agent.device.uid);
                        handleActionNotify();

                    }
                }catch(Exception ex){
                  Tool.printDebugMsg("", ex);

                }
                             return ;
            }
             int addSize=actObservable.actionBuf.size();
            try{
                Tool.printDebugMsg("notifyindex:"+aIndex);
                            while(aIndex > agent.curActIndex){		
                                long sIndex ;
                                // For clientType 7 the action records also come from getVdsEvent,
                                // starting at curActIndex. Other clients use getActionLog with the
                                // device ID.
                                if(agent.clientType == 7){
                                   sIndex= agent.getVdsEvent(agent.curActIndex,1024, actObservable.actionBuf);

                                }
                                else
                                    sIndex= agent.getActionLog(agent.curActIndex ,2648,actObservable.actionBuf,agent.device.deviceID);
                            addSize=actObservable.actionBuf.size() - addSize;

                            if (addSize==0){
                                break;
                            }						
                            // Position update example: a fetch that returns 50 and appends 8
                            // records sets curActIndex to 58.
                            agent.curActIndex= sIndex+addSize;
                            addSize=actObservable.actionBuf.size();
                        }
                         notifyEmu.setUid(agent.device.uid);
                        handleActionNotify();


            }catch(AgentException e){
                e.printStackTrace();
                Tool.printDebugMsg("", e);

            }
        }
        /**
         * Decides whether a queued data update may join the batch opened by mes; the caller has
         * already matched the update type. Only type 18 adds a test on the four-byte value at
         * offset 48. For example, two type 18 notifies holding 0x10 and 0x11 there stay in
         * separate batches.
         */
        public boolean compareData(byte[] mes, byte[] mes2) {
		boolean result = true;
		switch(Tool.getInt(mes2,44,1)){
		case 18:
			if(Tool.getInt(mes,48,4) != Tool.getInt(mes2,48,4))
				result = false;
			break;
		}
		return result;
	}
/**
 * Wakes the action observers. Action records are not turned into synthetic notifies.
 */
public void handleActionNotify()
{
  actObservable.notifyEvtReady();
}
/**
 * Walks every event in evtObservable.eventBuf and, by event type, refreshes cached data or queues
 * synthetic notifies. It wakes the event observers once at the end. Each event runs under its own
 * RuntimeException catch, so a parse or lookup failure skips only the rest of that event.
 */
public void handleEventNotify()
{
	Iterator j = evtObservable.eventBuf.iterator();
	while (j.hasNext()) {
		Event evt=(Event)j.next();
		int type = 0;
		Tool.printDebugMsg("handleEventNotify event type:"+evt.evtType);
		try{
		switch(evt.evtType){
		case 1:
			// For event type 1, pages 51 and 52 and the peripheral status are refreshed first,
			// whatever the controller code is.
			pageUpdate();
			switch (evt.Controller_getCode()) {
			case 17:
				addToNotifyBuf(notifyEmu.ctlrDownNotifyEmu(-1));
				break;
			case 37:
			case 165:
				addToNotifyBuf(notifyEmu.pageNotifyEmu(0, 0, -1));
				break;
			case 129:
				addToNotifyBuf(notifyEmu.redundantNotifyEmu(2, -1));
				break;
			case 137:
				// Controller code 137 calls this class's initAllData, which reloads pages,
				// channels, devices and logical objects in place; no synthetic notify is queued
				// for it.
				initAllData();
				break;
			case 146:{
				// Only the two low bits of the modifier are tested. Example: a modifier of 0x06
				// gives 2 and an LD notify is queued; 0x05 gives 1 and nothing is queued.
				int buf = evt.Controller_getModifier();
				int value = buf & 0x03;
				if (value != 2 && value != 3)
					break;
				addToNotifyBuf(notifyEmu.ldNotifyEmu(0,0,0));
				break;
			}
			}
			break;
		case 17:
		{
			// For event type 17, each drive channel whose logical number matches the event's
			// channel is handled; other channels are ignored. The channel notify after the loop is
			// queued even when no channel matched.
			Iterator i = agent.device.dataManager.getEIObjects(10).iterator();
			while (i.hasNext()) {
				Channel chl = (Channel)i.next();
				if (chl.isDrive() && chl.getLogicalChannelNumber() == evt.Drive_getLogicalChlNum()){
					Disk disk = agent.device.getDiskObject(evt.Drive_getLogicalChlNum(), evt.Drive_getScsiID());
					// A disk missing from the cache is created from the event's channel, ID and
					// LUN, except when the ID is 255. If creation fails, it is logged and the disk
					// stays null.
					if (disk == null && evt.Drive_getScsiID() != 255){
						try{
							disk = agent.device.getAndSetNewDisk(evt.Drive_getLogicalChlNum(), evt.Drive_getScsiID(), evt.Drive_getScsiLun());
						}catch(Exception e){
							Tool.printDebugMsg(e);
						}
					}
					if(disk != null){
						// A disk with status at most 0x13, other than 0x09, that belongs to a
						// logical drive makes an LD notify. Each logical volume holding that drive
						// gets an LV notify. Any other known disk gets a drive notify.
						if (disk.getDriveStatus() <= 0x13 && disk.getDriveStatus()!=0x09 && disk.getLogicalDriveID()!=0){
							addToNotifyBuf(notifyEmu.ldNotifyEmu(evt.Drive_getLDId(), 1, -1));
							ArrayList LVs = agent.device.dataManager.getEIObjects(13);
							Iterator v=LVs.iterator();
							while(v.hasNext()){
								LogicalVolume lv = (LogicalVolume)v.next();
								if (lv.getLDMember(evt.Drive_getLDId())!=null)
									addToNotifyBuf(notifyEmu.ldNotifyEmu(lv.getId(), 2, -1));
							}
						}
						else{
							addToNotifyBuf(notifyEmu.driveNotifyEmu(evt.Drive_getLogicalChlNum(),evt.Drive_getScsiID(),-1));
						}
					}
					// This LD notify is queued whenever the event names a nonzero LD ID, so a
					// qualifying member disk leads to the same LD notify twice.
					if(evt.Drive_getLDId()!= 0){
						addToNotifyBuf(notifyEmu.ldNotifyEmu(evt.Drive_getLDId(), 1, -1));
					}
				}
			}
			addToNotifyBuf(notifyEmu.channelNotifyEmu(evt.Drive_getLogicalChlNum(), 1, -1));
			break;
		}
		case 18:
			// Event type 18 queues one channel notify for the event's physical channel, with type
			// 2 where drive events use 1.
			addToNotifyBuf(notifyEmu.channelNotifyEmu(evt.Host_getPhysicalChlNum(), 2, -1));
			break;
		case 33:
			// The second argument is 2 for a logical volume and 1 for a logical drive, the same
			// pair used for LV and LD notifies throughout this method.
			addToNotifyBuf(notifyEmu.ldNotifyEmu(evt.LD_getLDId(), evt.LD_isLV()?2:1, -1));
			if (!evt.LD_isLV()){
				// A logical drive that belongs to a logical volume also queues a notify for that
				// volume, so views of the volume follow changes to its member drive.
				LogicalDrive ld = agent.device.getLDObject(evt.LD_getLDId());
				if (ld !=null && ld.getLogicalVolumeID()!=0){
					LogicalVolume lv = agent.device.getLogicalVolumeObject(ld.getLogicalVolumeID());
					if(lv != null)
						addToNotifyBuf(notifyEmu.ldNotifyEmu(lv.getId(),2,-1));
				}
			}
			// Codes 1, 67, 139, 140 and 225 name one drive by channel and ID and pass the code on.
			// Codes 3, 131, 132, 161 and 162 pass -1 for channel, ID and code.
			switch (evt.LD_getCode()) {
			case 1:
			case 67:
			case 139:
			case 140:
			case 225:
				addToNotifyBuf(notifyEmu.driveNotifyEmu(evt.LD_getLogicalChlNum(), evt.LD_getScsiID(), evt.LD_getCode()));
				break;
			case 3:
			case 131:
			case 132:
				addToNotifyBuf(notifyEmu.driveNotifyEmu(-1, -1, -1));
				break;
			case 70:
				// Code 70 queues a custom notify only for a logical drive whose state-change value
				// is 1 or 2. Logical volumes are skipped.
				if (!evt.LD_isLV() && (evt.LD_getStateChgEvt()==1 || evt.LD_getStateChgEvt()==2)){
					addToNotifyBuf(notifyEmu.customNotifyEmu(1, 0, evt.LD_getLDId(), -1));
				}
				break;
			case 129:
				// Code 129 queues a mapping notify only when the device is neither ESVA nor DS, as
				// reported by isESVA and isDS.
				if (!agent.device.isESVA() && !agent.device.isDS())
					addToNotifyBuf(notifyEmu.mappingNotifyEmu(-1, -1, -1, -1));
				break;
			case 161:
			case 162:
				addToNotifyBuf(notifyEmu.driveNotifyEmu(-1, -1, -1));
				break;
			}
			break;
		case 63:
			// Event type 63 refreshes the status of one SAFTE device, chosen by the unit and
			// device descriptors carried in the event.
			updateGeneralTargetStatus(evt.Gene_getUnitDescriptor(),evt.Gene_getDeviceDescriptor());
			break;
		case 127:
			// the object ids are parsed from the event text
			if((evt.evtOldString.indexOf("SI ID")>=0 || evt.evtOldString.indexOf("PT ID")>=0) &&evt.evtOldString.indexOf("Del")>=0){
				// The checks on the event text that follow are separate ifs, not an else chain.
				// One event text can match several of them and queue notifies for each match.
				boolean siEvent = false;
				if(evt.evtOldString.indexOf("SI ID") >=0){
					siEvent = true;
				}
				// idpos skips the six characters of the tag. For "SI ID:1A2B Del", the text up to
				// the next space is 1A2B, parsed in base 16 as 6699. If no space follows the ID,
				// substring throws and the rest of this event is skipped.
				int idpos = siEvent? evt.evtOldString.indexOf("SI ID:")+6:evt.evtOldString.indexOf("PT ID:" )+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long batid = Long.parseLong(id,16);
				// When the BAT is found, the notify carries its BAS uid. Otherwise 0 is sent in
				// that place.
				BAT bat = agent.device.getBATObject(batid);
				if (bat!=null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,18,bat.getBASUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,18,0,1));
			}
			// Only SI IDs are checked for activation, and only a found BAT queues a notify. Unlike
			// the deletion case, no notify is sent with 0.
			if(evt.evtOldString.indexOf("SI ID")>=0&&evt.evtOldString.indexOf("Activated")>=0){
				int idpos = evt.evtOldString.indexOf("SI ID:")+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long batid = Long.parseLong(id,16);
				BAT bat = agent.device.getBATObject(batid);
				if (bat!=null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(37,18,bat.getBASUid(),1));
			}
			if((evt.evtOldString.indexOf("SI ID")>=0 || evt.evtOldString.indexOf("PT ID")>=0) &&evt.evtOldString.indexOf("Creation Complete")>=0){
				boolean siEvent = false;
				if(evt.evtOldString.indexOf("SI ID") >=0){
					siEvent = true;
				}
				int idpos = siEvent? evt.evtOldString.indexOf("SI ID:")+6:evt.evtOldString.indexOf("PT ID:" )+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long batid = Long.parseLong(id,16);
				BAT bat = agent.device.getBATObject(batid);
				if (bat!=null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(161,18,bat.getBASUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(161,18,0,1));
			}
			// A VP deletion or termination with a known SMP queues two notifies, one for the
			// source SMS uid and one for the SMP uid. An unknown SMP queues one with 0.
			if(evt.evtOldString.indexOf("VP ID")>=0&&(evt.evtOldString.indexOf("Del")>=0||evt.evtOldString.indexOf("Termi")>=0)){
				int idpos = evt.evtOldString.indexOf("VP ID:")+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long smpid = Long.parseLong(id,16);
				SMP smp = agent.device.getSMPObject(smpid);
				if(smp != null){
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,34,smp.getSrcSMSUid(),1));
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,34,smp.getSMPUid(),1));
				}
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,34,0,1));
			}
			// A VS deletion queues a notify only when the SMS is found, using its SAS uid.
			if(evt.evtOldString.indexOf("VS ID")>=0&&evt.evtOldString.indexOf("Del")>=0){
				int idpos = evt.evtOldString.indexOf("VS ID:")+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long smsid= Long.parseLong(id,16);
				SMS sms = agent.device.getSMSObject(smsid);
				if(sms != null){
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,33,sms.getSASUid(),1));
				}
			}
			// Three completion or split texts for a VP ID each lead to a type 18 notify for object
			// type 34 carrying the SMP uid, or 0 if the SMP is unknown.
			if(evt.evtOldString.indexOf("VP ID")>=0&&(evt.evtOldString.indexOf("Sync Complete")>=0||evt.evtOldString.indexOf("Async Complete")>=0||evt.evtOldString.indexOf("Sync Split")>=0)){
				int idpos = evt.evtOldString.indexOf("VP ID:")+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long smpid = Long.parseLong(id,16);
				SMP smp= agent.device.getSMPObject(smpid);
				if(smp != null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,34,smp.getSMPUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,34,0,1));
			}
			// A DC or LV coming online or finishing creation queues a SAS notify with code 161. A
			// create and a delete notify for object type 34 carrying 0 are then appended.
			if((evt.evtOldString.indexOf("DC ID")>=0||evt.evtOldString.indexOf("LV ID")>=0) &&(evt.evtOldString.indexOf("Creation Complete")>=0||evt.evtOldString.indexOf("online")>=0||evt.evtOldString.indexOf("on-line")>=0)){
				boolean dcEvent = false;
				if(evt.evtOldString.indexOf("DC ID") >=0){
					dcEvent = true;
				}
				Tool.printDebugMsg("Device " + agent.device.uid + ", DC online event notify");
				int idpos = dcEvent? evt.evtOldString.indexOf("DC ID:")+6:evt.evtOldString.indexOf("LV ID:" )+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				Tool.printDebugMsg("DC ID:" + id);
				long sasid = Long.parseLong(id,16);
				SAS sas = agent.device.getSASObject(sasid);
				if (sas !=null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(161,1,sas.getSASUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(161,1,0,1));
				addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.createCode,34,0,1));
				addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,34,0,1));
			}
			// The offline, off-line and deletion texts mirror the online case with code 162. They
			// also append the same pair of object type 34 notifies.
			if((evt.evtOldString.indexOf("DC ID")>=0|| evt.evtOldString.indexOf("LV ID")>=0) &&(evt.evtOldString.indexOf("offline")>=0||evt.evtOldString.indexOf("off-line")>=0||evt.evtOldString.indexOf("Del")>=0)){
				boolean dcEvent = false;
				if(evt.evtOldString.indexOf("DC ID") >=0){
					dcEvent = true;
				}
				Tool.printDebugMsg("Device " + agent.device.uid + ", DC offline event");
				int idpos = dcEvent? evt.evtOldString.indexOf("DC ID:")+6:evt.evtOldString.indexOf("LV ID:" )+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);		
				long sasid = Long.parseLong(id,16);
				SAS sas = agent.device.getSASObject(sasid);
				if (sas!=null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(162,1,sas.getSASUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(162,1,0,1));
				addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.createCode,34,0,1));
				addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,34,0,1));
			}
			// An expansion completion for a DC or LV queues a notify with Device.extendCode for
			// the SAS, or for 0 when the SAS is unknown.
			if((evt.evtOldString.indexOf("DC ID")>=0||evt.evtOldString.indexOf("LV ID")>=0) &&evt.evtOldString.indexOf("Expand Complete")>=0){
				boolean dcEvent = false;
				if(evt.evtOldString.indexOf("DC ID") >=0){
					dcEvent = true;
				}
				int idpos = dcEvent? evt.evtOldString.indexOf("DC ID:")+6:evt.evtOldString.indexOf("LV ID:" )+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long sasid = Long.parseLong(id,16);
				SAS sas = agent.device.getSASObject(sasid);
				if (sas!=null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.extendCode,1,sas.getSASUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.extendCode,1,0,1));
			}
			// A migration text on a known DC queues a notify for the SAS and one for each media
			// extent returned by getBelongMediaExtent.
			if(evt.evtOldString.indexOf("DC ID")>=0&&evt.evtOldString.indexOf("Migration")>=0){
				int idpos = evt.evtOldString.indexOf("DC ID:")+6;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long sasid = Long.parseLong(id,16);
				SAS sas = agent.device.getSASObject(sasid);
				if (sas!=null){
					Tool.printDebugMsg("handleEventNotify SAS expand start/complete id:"+id+", "+ sas.getSASIdString());
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,1,sas.getSASUid(),1));
					ArrayList meList = sas.getBelongMediaExtent();
					Iterator i = meList.iterator();
					while(i.hasNext()){
						SASMediaExtent me = (SASMediaExtent)i.next();
						addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,2,me.getMediaExtentUid(),1));
					}
				}
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,1,0,1));
			}
			if(evt.evtOldString.indexOf("REMOTE DRIVE ID")>=0){
				// "REMOTE DRIVE ID:" is sixteen characters long, hence the +16. The parsed value
				// is used both as a media extent ID and as a BAT ID.
				int idpos = evt.evtOldString.indexOf("REMOTE DRIVE ID:")+16;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String idStr = evt.evtOldString.substring(idpos,spacepos);
				long id = Long.parseLong(idStr,16);
				if(evt.evtOldString.indexOf("Connected")>=0){
					addToNotifyBuf(notifyEmu.mediaExtentNotifyEmu(3,2, id, 1));
					BAT bat = agent.device.getBATObject(id);
					if(bat!=null)
						addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.createCode,18,bat.getBASUid(),1));
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.createCode,1,0,1));
				}
				else if(evt.evtOldString.indexOf("Disconnected")>=0){
					addToNotifyBuf(notifyEmu.mediaExtentNotifyEmu(3,2, id, 1));
					BAT bat = agent.device.getBATObject(id);
					if(bat!=null)
						addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,18,bat.getBASUid(),1));
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,1,0,1));
				}
				// The object type 34 create and delete notifies are queued for any REMOTE DRIVE ID
				// text, even one that names neither Connected nor Disconnected.
				addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.createCode,34,0,1));
				addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(Device.deleteCode,34,0,1));
			}
			// For these two event IDs, the object ID follows the first "ID:" in the text. Both IDs
			// queue the same SMP notify as the VP completion texts.
			if(evt.getEventID() ==34734152){
				int idpos = evt.evtOldString.indexOf("ID:")+3;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long smpid = Long.parseLong(id,16);
				SMP smp = agent.device.getSMPObject(smpid);
				if(smp != null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,34,smp.getSMPUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,34,0,1));
			}
			if(evt.getEventID() ==34734143){
				int idpos = evt.evtOldString.indexOf("ID:")+3;
				int spacepos = evt.evtOldString.indexOf(" ",idpos);
				String id = evt.evtOldString.substring(idpos,spacepos);
				long smpid = Long.parseLong(id,16);
				SMP smp = agent.device.getSMPObject(smpid);
				if(smp != null)
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,34,smp.getSMPUid(),1));
				else
					addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(18,34,0,1));
			}
			break;
                        default:
                            break;    
		}
		}catch(RuntimeException e){
			Tool.printDebugMsg("handleEventNotify event skipped", e);
		}
	}
	// Observers are woken once after the whole buffer has been walked, whether or not any event
	// was skipped.
	evtObservable.notifyEvtReady();

}

/**
 * Applies one batch of data update notifies that share an update type. It refreshes the matching
 * part of agent.device and, for most types, reports each message through agent.handler.notifyCall.
 * uid and cmdCode are read from the first message and reported with every message, and the list
 * must hold at least one entry.
 */
public void handleDataUpdateNotify(ArrayList list)
{
	byte[] firstData = (byte[])list.get(0);
	int opCode = 114;
	// Header fields: uid is the four bytes at 40, update type the byte at 44, cmdCode the two
	// bytes at 56. Type-specific data starts at offset 46.
	int uid = Tool.getInt(firstData,40,4);
	int updateType = Tool.getInt(firstData, 44, 1);
	int cmdCode = Tool.getInt(firstData, 56, 2);
	// pass1 and pass2 let the costly reloads in several update types run at most once per batch,
	// however many messages the batch holds.
	boolean pass1 =false,pass2 =false;
	// While the device reports a refresh in progress, the whole batch is dropped. It is not
	// deferred.
	if(agent.device.isRefresh()){
		return ;
	}
	Tool.printHexBytes(firstData, "Agent_Data_Update_Notify "+updateType+":");
	switch (updateType) {
        

	// Type 0 reinitialises peripheral data once, then refreshes the page named by the page and
	// subpage bytes of each message.
	case 0:
	{
		try{agent.device.initPeripheralDevice();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		boolean refreshGeneTarget = false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int page = Tool.getInt(data,46,1);
			int subpage = Tool.getInt(data,47,1);
			// Page 1 subpage 1 refreshes all SAFTE devices, at most once per batch.
			if(!refreshGeneTarget && page ==1 && subpage ==1){
				refreshGeneTarget = true;
				try{
					agent.device.refreshAllSAFTEDevices();
				}catch(Exception e){
					Tool.printDebugMsg(e);
				}
			}
			refreshPageData(page,subpage);
			// Page 6 subpage 1 also reloads every channel, after its page object has been
			// refreshed.
			if(page==6 && subpage==1){
				try{
					agent.device.initAllChannels();
				}catch(Exception ex){
					Tool.printDebugMsg(ex);
				}
			}
			if(agent.handler!=null)
				agent.handler.notifyCall(opCode, updateType, uid, page, subpage,0L,0,cmdCode);
		}
		break;
	}
	case 1:
		// Type 1 is skipped entirely, refreshes included, when there is no handler.
		if(agent.handler!=null){
			Iterator i = list.iterator();
			while(i.hasNext()){
				byte[] data = (byte[])i.next();
				int chlPhyNo = Tool.getInt(data,46,1);
				int chlType = Tool.getInt(data,47,1);
				ArrayList chls = agent.device.dataManager.getEIObjects(10);
				// chlType 0 reloads all channels, 1 refreshes the matching drive channels, and 2
				// refreshes any matching channel. Other values refresh the matching channel and
				// also every channel numbered 255. Refresh failures are swallowed.
				switch(chlType){
					case 0:
							try {
								agent.device.initAllChannels();
							} catch(Exception e){
 
                            }

						break;
					case 1:{
						Iterator j = chls.iterator();
						while(j.hasNext()){
							Channel chl = (Channel)j.next();
							if (chl.isDrive() && chl.getLogicalChannelNumber()==chlPhyNo){
									try {
										agent.device.refreshEIObjectData(chl);
									} catch(Exception e){

                                    }
							}
						}		
						break;				
					}
					case 2:{
						Iterator j = chls.iterator();
						while(j.hasNext()){
							Channel chl = (Channel)j.next();
							if (chl.getLogicalChannelNumber()==chlPhyNo){
									try {
										agent.device.refreshEIObjectData(chl);
									} catch(Exception e){
                                                                        }
							}
						}
						break;
					}
					default:{
						Iterator j = chls.iterator();
						while(j.hasNext()){
							Channel chl = (Channel)j.next();
							if (chl.getLogicalChannelNumber()==255){
									try {
										agent.device.refreshEIObjectData(chl);
									} catch(Exception e){

                                    }
							}
							if (chl.getLogicalChannelNumber()==chlPhyNo){
									try {
										agent.device.refreshEIObjectData(chl);
									} catch(Exception e){

                                                                        }
							}
						}
						break;
					}
				}
				agent.handler.notifyCall(opCode, updateType, uid, chlPhyNo, chlType,0L,0,cmdCode);
			}
		}
		break;
	case 2:
	{
                // Type 2 reloads channels, disks, logical drives and SSD cache pools. It also
                // reloads logical volumes for messages that are not type 1.
                pass1 = false;
                pass2 = false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int ldLvId = Tool.getInt(data,46,4);
			int type = Tool.getInt(data,50,1);
			// The first type 1 message does the partial reload. After that, any later message
			// falls to the else branch, including a second type 1 message.
			if(type==1 && !pass1){
				pass1 = true;
				try {
					agent.device.initAllChannels();
					agent.device.initAllDisks();
					agent.device.initAllLogicalDrives();
					agent.device.initAllSSDCachePools();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else if(!pass2){
				// Setting pass1 as well means a type 1 message that arrives after the full reload
				// does not repeat the partial one. Together this gives at most one partial and one
				// full pass per batch.
				pass2=true;
				pass1=true;
				try {
					agent.device.initAllChannels();
					agent.device.initAllDisks();
					agent.device.initAllLogicalDrives();
					agent.device.initAllLogicalVolumes();
					agent.device.initAllSSDCachePools();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
                            // Media extent IDs are reloaded after every message, not once per
                            // batch.
                            try {
                                agent.device.initAllMediaExtentId();
                            } catch (AgentException e) {
                                e.printStackTrace();
                            }catch (EIException e) {
                                e.printStackTrace();
                            }
			if(agent.handler!=null)
				agent.handler.notifyCall(opCode, updateType, uid,ldLvId,type,0L,0,cmdCode);
		}

		// The SED key preload and SAFTE reload run once, after all messages in the batch have been
		// handled.
		try{
			agent.device.preLoadSEDKey();
		}catch(Exception ex){
			ex.printStackTrace();
		}

                        try{
                            agent.device.initAllSAFTEDevices();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
		break;
	}
	case 3:
	{
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int logicalMediaID = Tool.getInt(data,46,4);
			// The ID is tried first as a logical drive, then as a logical volume. An ID that
			// matches neither still triggers the media extent reload and the handler call.
			Object ld = agent.device.getLDObject(logicalMediaID);
			if (ld == null)
				ld = agent.device.getLogicalVolumeObject(logicalMediaID);
			if (ld!=null){
				try{
					agent.device.updatePartitionData(ld,logicalMediaID);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
            try {
                agent.device.initAllMediaExtentId();
            } catch (AgentException e) {
                e.printStackTrace();
            }catch (EIException e) {
                e.printStackTrace();
            }
			if(agent.handler!=null)
				agent.handler.notifyCall(opCode, updateType, uid,logicalMediaID,0,0L,0,cmdCode);
		}

		break;
	}
	case 4:
	{
		// Type 4 does nothing without a handler, not even the WWN reload. With one, the host LUNs
		// named by each message are refreshed and reported.
		if(agent.handler!=null){
            try
            {
				agent.device.initWWNs();
            }
            catch(Exception ex)
            {
				ex.printStackTrace();
            }
            Iterator i = list.iterator();
			while(i.hasNext()){
				byte[] data = (byte[])i.next();
				int chlNo=Tool.getInt(data,46,1);
				int scsiId=Tool.getInt(data,47,1);
				int lunNo=Tool.getInt(data,48,1);
				int volIdFormat=Tool.getInt(data,49,1);
				if(agent.handler!=null){
					try
					{
						agent.device.refreshHostLuns(chlNo,scsiId,lunNo);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					agent.handler.notifyCall(opCode, updateType, uid,chlNo,scsiId,lunNo,volIdFormat,cmdCode);
				}
			}
		}
		break;
	}
	case 5:
	case 21:
	{
                pass1 =false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int chlNo,scsiId,op,subOp;
			// The two layouts differ in the width of the ID. Type 5 reads channel, ID, op and
			// subOp from bytes 46 to 49. Type 21 reads a two-byte ID at 47, which moves op and
			// subOp to 49 and 50.
			if(updateType == 5){
				chlNo=Tool.getInt(data,46,1);
				scsiId=Tool.getInt(data,47,1);
				op=Tool.getInt(data,48,1);
				subOp=Tool.getInt(data,49,1);
			}
			else{
				chlNo=Tool.getInt(data,46,1);
				scsiId=Tool.getInt(data,47,2);
				op=Tool.getInt(data,49,1);
				subOp=Tool.getInt(data,50,1);
			}
			// cmdCode comes from the first message, so 35 leaves the method for the whole batch,
			// before any refresh, handler call or SAFTE reload.
			if(cmdCode==35){
				return;
			}
			// A channel or ID of 255 means a full channel and disk reload, done once per batch.
			// Later 255 messages fall to the per-disk branch.
			if((chlNo==255 || scsiId==255) && !pass1){
				pass1=true;
				try {
					agent.device.initAllChannels();
					agent.device.initAllDisks();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else{
				// Any exception raised while refreshing the disk, its drives or their volumes is
				// printed. The handler call for the message still follows.
				Disk disk = agent.device.getDiskObject(chlNo,scsiId);
				ArrayList LDs = agent.device.dataManager.getEIObjects(12);
				ArrayList LVs = agent.device.dataManager.getEIObjects(13);
				try {
					disk.refreshData();
					// Only logical drives that contain this disk are refreshed, and only the
					// volumes that contain those drives.
					Iterator d=LDs.iterator();
					while(d.hasNext()){
						LogicalDrive ld = (LogicalDrive)d.next();
						if (ld.getDiskMember(chlNo,scsiId)!=null){
							ld.refreshData();
							Iterator v = LVs.iterator();
							while(v.hasNext()){
								LogicalVolume lv = (LogicalVolume)v.next();
								if (lv.getLDMember(ld.getId())!= null){
									lv.refreshData();
								}
							}
						}
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if(agent.handler!=null)
				agent.handler.notifyCall(opCode, updateType, uid,chlNo,scsiId,op,subOp,cmdCode);
		}

                try{
                    agent.device.initAllSAFTEDevices();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
		break;
	}
	case 6:
		Tool.printDebugMsg("NotifyHandleThread Code.CONTROLLER_DOWN");
		if(agent.handler!=null){
			Tool.printDebugMsg("opCode =" + opCode + "  updateType =" + updateType + "  uid =" + uid + "  cmdCode =" + cmdCode);
			agent.handler.notifyCall(opCode, updateType, uid,cmdCode);
		}
                break;

	case 7:
	{
                // Type 7 reloads channels, disks and logical drives once for op 3. It reloads
                // license and global attributes once for subCmd 0x84 with op 0x22.
                pass1=false;
                pass2=false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int subCmd=Tool.getInt(data,46,1);
			int op = Tool.getInt(data,47,1);
			int sn = Tool.getInt(data,48,4);
			int taskId = Tool.getInt(data,52,4);
			if(op == 3 && !pass1){
				pass1=true;
				try {
					agent.device.initAllChannels();
					agent.device.initAllDisks();
					agent.device.initAllLogicalDrives();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else if(subCmd==0x84 && op == 0x22 && !pass2){
				pass2 = true;
				agent.device.initAllLicenseInfo();
                try {
                    agent.device.initGlobalAttribute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
			// subCmd 0x14 reloads the media scan schedule for every such message; there is no
			// once-per-batch flag for it.
			if(subCmd==0x14){
				agent.device.preLoadMediaScanSchedule();
			}
			if(agent.handler!=null){
				agent.handler.notifyCall(opCode, updateType, uid,subCmd,op,sn,taskId,cmdCode);
			}	
		}
		break;
	}
	case 8:
	{
                // Type 8 only forwards the four-byte index at offset 46 of each message to the
                // handler.
                pass1 = false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int earlierIdx= Tool.getInt(data,46,4);
			if(agent.handler!=null){
				agent.handler.notifyCall(opCode, updateType, uid,earlierIdx,0,0L ,0,cmdCode);
			}					
		}
		break;
	}
	case 9:
	{
		// Type 9 reloads peripheral data once for value 1, and license and global attributes once
		// for value 2.
		pass1 = false;
		pass2 = false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int evtType=Tool.getInt(data,46,1);
			if(evtType == 1 && !pass1){
				pass1 = true;
				try{
					agent.device.initPeripheralDevice();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else if(evtType == 2 && !pass2){
				pass2 = true;
					agent.device.initAllLicenseInfo();
                    try {
                        agent.device.initGlobalAttribute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
			}
			if(agent.handler!=null)
				agent.handler.notifyCall(opCode, updateType, uid,evtType,0,0L,0,cmdCode);
		}
		break;
	}

        case 10:
        // The loop consumes the batch list itself: each pass takes the head and removes later
        // entries with the same op, object type and object ID, so each distinct triple is handled
        // once.
        while(!list.isEmpty()){       

            byte[] data = (byte[])list.remove(0);
            int objOp=Tool.getInt(data,46,1);
            int objType=Tool.getInt(data,47,1);
            long objId=Tool.getLong(data,48,8);
            // drop the queued duplicates of this notify
            Iterator ii = list.iterator();
            // Example: [X(op 18, type 1, id 5), Y(op 18, type 1, id 5), Z(op 34, type 1, id 5)]
            // handles X, drops Y here, then handles Z on the next pass.
            while(ii.hasNext()){
                byte[] ddata = (byte[])ii.next();
                if(Tool.getInt(ddata,46,1) == objOp && Tool.getInt(ddata,47,1) == objType && Tool.getLong(ddata,48,8) == objId)
                    ii.remove();
            }

            // The operation codes fall into groups of 18 and 20, 33, 161 and 170, 34 and 162, 35
            // and 163, and 37. Within each group, objType chooses which cached objects are
            // refreshed.
            switch (objOp) {
        case 18:
        case 20:
            switch (objType) {
        case 1:
            try{
                SAS sas = agent.device.getSASObject(objId);
                if(sas!=null)
                {
                    agent.device.updateSAS(sas);
                    agent.device.refreshMediaExtents(sas.getSASUid());
                }
                else
                {
                    agent.device.refreshAllSASs();
                    agent.device.refreshAllMediaExtents();
                }
            }catch(AgentException e){
                e.printStackTrace();
            }catch (EIException e) {
                e.printStackTrace();
            }
            break;
        case 2:
            try{
                SASMediaExtent me = agent.device.getSASMeObject(objId);
                if(me!=null)
                    agent.device.updateSASMediaExtent(me);
                else
                    agent.device.refreshAllMediaExtents();
            }catch(Exception e){
            }
            break;
        case 17:
            try
            {
                BAS bas =null;
                if((bas = agent.device.getBASObject(objId))!=null)
                {
                    Tool.printDebugMsg("Set Attribute update BAS object ");
                    agent.device.updateBAS(bas);
                }
                else
                {
                    Tool.printDebugMsg("Set Attribute update All BASs ");
                    agent.device.refreshAllBASs();
                }
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
            break;
        case 18:
            try
            {
                BAT bat = null;

                // The second argument to updateBAT is true only for op 20. An unknown BAT ID is
                // ignored.
                if((bat = agent.device.getBATObject(objId))!=null)
                    agent.device.updateBAT(bat, objOp==20);
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
            break;
        case 33:
			try
            {
                SMS sms = null;
                if((sms = agent.device.getSMSObject(objId))!=null)
                {
                    agent.device.updateSMS(sms);
                }
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
                        break;
        case 34:
            try
            {
                // Object type 34 under op 18 or 20 calls the handler here and again in the shared
                // call after the switch when snapshots are supported.
                ArrayList sasList =
                    new ArrayList(agent.device.dataManager.getEIObjects(20));
                     if(sasList.size() == 0)
                        agent.device.refreshAllSASs();

                    SMP smp = agent.device.getSMPObject(objId);
                    if(smp!=null)
                        smp.refreshData();

                    if(agent.handler!=null)
				agent.handler.notifyCall(opCode, updateType, uid,objOp,objType,objId,0,cmdCode);
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
                        break;

        }
            break;
        case 33:
        case 161:
        case 170:
            switch(objType){
        case 1:
        {
            Tool.printDebugMsg("dataupdate create/delete SAS " + objId);
            SAS sas = agent.device.getSASObject(objId);
            if(sas!=null)
            {
                try{
                    agent.device.updateSAS(sas);
                    agent.device.refreshMediaExtents(sas.getSASUid());
                }catch(AgentException e){
                    e.printStackTrace();
                }catch (EIException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                try{
                agent.device.refreshAllSASs();
                agent.device.refreshAllMediaExtents();
                }catch(AgentException e1){
                    e1.printStackTrace();
                }catch (EIException e1) {
                    e1.printStackTrace();
                }
            }
            // The loop walks a copy of the logical drive list, so changes that
            // updateLogicalDriveData makes to the live list do not disturb this iterator.
            Iterator lds = new ArrayList(agent.device.dataManager.getEIObjects(12)).iterator();
            while(lds.hasNext()){
                    LogicalDrive ld=(LogicalDrive)lds.next();
                    try
                    {
                        agent.device.updateLogicalDriveData(ld);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
            }
            break;
        }
        case 2:
            try{
                SAS sas = agent.device.getSASObject(objId);
                if(sas!=null)
                    agent.device.updateSAS(sas,false);
                else
                    agent.device.refreshAllSASs();
                agent.device.refreshAllMediaExtents();
            }catch(AgentException e1){
                e1.printStackTrace();
            }catch (EIException e1) {
                e1.printStackTrace();
            }
            break;
        case 17:
            try{
                SAS sas = agent.device.getSASObject(objId);
                if(sas!=null)
                    agent.device.updateSAS(sas,false);
                else
                    agent.device.refreshAllSASs();
                agent.device.refreshBASs(objId);
            }catch(Exception ex){
                Tool.printDebugMsg("update and refresh BASs fail ", ex);
            }
            break;
        case 18:
        {
            BAS bas = agent.device.getBASObject(objId);
            try
            {
                if(bas!=null)
                {
                    SAS sas =bas.getOwnSAS();
                    if(sas != null)
                    {
                        agent.device.updateSAS(sas, false);
                        agent.device.refreshMediaExtents(bas.getSASUid());
                    }
                    agent.device.refreshBATs(bas.getSASUid(),bas.getBASUid());
                }
                else
                    agent.device.refreshAllBATs();
                agent.device.initAllMediaExtentId();
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
            break;
        }
        case 33:
            try{
                agent.device.initAllSMS();
                SAS sas = agent.device.getSASObject(objId);
                if(sas!=null)
                    agent.device.updateSAS(sas,false);
            }catch(AgentException e){
                e.printStackTrace();
            }catch (EIException e) {
                e.printStackTrace();
            }
            break;
        case 34:
            Tool.printDebugMsg("data update create/delete SMP " + objId);
            try
            {
                SMS sms = agent.device.getSMSObject(objId);
                SAS sas;
                // The same objId is looked up as an SMS and as a SAS. The SAS is updated only when
                // both lookups succeed, and the SMS and SMP lists are refreshed in every case.
                if(sms!=null && (sas = agent.device.getSASObject(objId))!=null)
                {
                    agent.device.updateSAS(sas,false);
                }
                agent.device.refreshSMSAndSMP();
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
            break;
            }
            break;
        case 34:
        case 162:
        {
            SAS sas = null;
            switch(objType){
            case 1:
            {
                sas = agent.device.getSASObject(objId);
                // A known SAS is taken out of the cached list directly, and every logical drive is
                // then updated from the device.
                if(sas!=null)
                    agent.device.dataManager.getEIObjects(20).remove(sas);
                Iterator lds = new ArrayList(agent.device.dataManager.getEIObjects(12)).iterator();
                while(lds.hasNext()){
                    LogicalDrive ld=(LogicalDrive)lds.next();
                    try
                    {
                        agent.device.updateLogicalDriveData(ld);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;
            }
            case 2:
                sas = agent.device.getSASObject(objId);
                // Object types 2 and 17 do their refresh only when the SAS is found. Type 17
                // refreshes all SASs and BASs when it is not.
                if(sas!=null){
                    try{
                        agent.device.refreshAllSASs();
                        agent.device.refreshMediaExtents(sas.getSASUid());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 17:
                sas = agent.device.getSASObject(objId);
                if(sas!=null){
                    try{
                        agent.device.refreshAllSASs();
                        agent.device.refreshMediaExtents(sas.getSASUid());
                        agent.device.refreshBASs(sas.getSASUid());
                        Tool.printDebugMsg("belong BASs " + sas.getBelongBASforVirtualVol());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    try{
                        agent.device.refreshAllSASs();
                        agent.device.refreshAllBASs();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 18:
            {
                BAS bas = agent.device.getBASObject(objId);
                // A known BAS refreshes its owning SAS, the SAS's BASs and its BATs. An unknown
                // one reloads every BAS and BAT.
                if(bas!=null){
                    try{
                        if((sas = bas.getOwnSAS())!=null)
                        {
                            agent.device.updateSAS(sas, false);
                            agent.device.refreshMediaExtents(bas.getSASUid());
                        }
                        agent.device.refreshBASs(bas.getSASUid());
                        agent.device.refreshBATs(bas.getSASUid(),bas.getBASUid());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    try{
                        agent.device.refreshAllBASs();
                        agent.device.refreshAllBATs();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 33:
                try{
                    sas = agent.device.getSASObject(objId);
                    if(sas!=null)
                        agent.device.updateSAS(sas,false);
                    agent.device.initAllSMS();
                }catch(AgentException e){
                    e.printStackTrace();
                }catch (EIException e) {
                    e.printStackTrace();
                }
                break;
            case 34:
            try
            {
                    SMS sms = agent.device.getSMSObject(objId);
                    if(sms!=null && (sas = agent.device.getSASObject(objId))!=null)
                    {
                        agent.device.updateSAS(sas,false);
                    }

                     agent.device.refreshSMSAndSMP();

 		// The SMP list is copied before iterating because matching entries are removed from the
 		// live list inside the loop.
 		ArrayList smps =
                    new ArrayList(agent.device.dataManager.getEIObjects(32));
                Iterator ismp = smps.iterator();
                while(ismp.hasNext()){
                    SMP smp = (SMP)ismp.next();
                    // SMPs with a create time of -1 whose source SMS uid equals objId are dropped
                    // from the cache after the refresh.
                    if(smp.getCreateTime() == -1 && smp.getSrcSMSUid()==objId){
                        agent.device.dataManager.getEIObjects(32).remove(smp);
                    }
                }
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
            	break;
            }
            break;
        }
        case 35:
        case 163:
            switch(objType){
			case 1:
			{
            SAS sas = agent.device.getSASObject(objId);
                if(sas!=null)
                {
                    try{
                        agent.device.updateSAS(sas);
                        agent.device.refreshMediaExtents(sas.getSASUid());
                    }catch(AgentException e){
                        e.printStackTrace();
                    }catch (EIException e) {
                        e.printStackTrace();
                    }
                }
            break;
			}
			case 18:
            try
            {
                BAS bas =null;
                SAS sas;
                // The BAS's owning SAS is updated only when both lookups succeed. All BATs are
                // reloaded either way.
                if((bas = agent.device.getBASObject(objId))!=null && (sas = bas.getOwnSAS())!=null)
                {
                    agent.device.updateSAS(sas, false);
                }
                agent.device.refreshAllBATs();
            }
            catch(AgentException e)
            {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }
            break;
            }
            break;
	case 37:
            switch(objType){
	case 18:
	{
            BAS bas = null;
            if((bas = agent.device.getBASObject(objId))!=null)
            {
                try
                {
                    SAS sas;
                    if((sas = bas.getOwnSAS())!=null)
                    {
                        agent.device.updateSAS(sas, false);
                    }
                    agent.device.updateBAS(bas, false);
                    // The BAT named by getCurrentlyActiveBATUid is updated with the flag set to
                    // true, after its BAS and owning SAS.
                    long batUid = bas.getCurrentlyActiveBATUid();
                    BAT bat = agent.device.getBATObject(batUid);
                    if(bat!=null)
                        agent.device.updateBAT(bat, true);
                }
                catch(AgentException e)
                {
                    e.printStackTrace();
                }
                catch (EIException e) {
                    e.printStackTrace();
                }
            }
            break;
	}
		case 33:
			try{
                SAS sas = agent.device.getSASObject(objId);
                if(sas!=null)
                    agent.device.updateSAS(sas,false);
                agent.device.initAllSMS();
                SMS sms = null;
                if((sms = agent.device.getSMSObject(objId))!=null)
                    agent.device.updateSMS(sms);
			}catch(AgentException e){
				e.printStackTrace();
			}catch (EIException e) {
				e.printStackTrace();
			}
				break;

		case 34:
        try{
            SMS sms = agent.device.getSMSObject(objId);
            SAS sas;
            if(sms!=null && (sas = agent.device.getSASObject(objId))!=null)
            {
                agent.device.updateSAS(sas,false);
            }
            agent.device.initAllSMSAndSMP();
		}catch(AgentException e){
				e.printStackTrace();
		}catch (EIException e) {
				e.printStackTrace();
		}
break;
	}
            break;
            }
            // Each handled triple is reported only when snapshots are supported and a handler
            // exists.
            if(agent.device.supportSnapshot&&agent.handler!=null)
            agent.handler.notifyCall(opCode, updateType, uid, objOp, objType,objId,0,cmdCode);
        }
        break;

	case 11:
	{
        pass1 = false;
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int pageNo=Tool.getInt(data,46,1);
			int modeFlag = Tool.getInt(data,47,1);
			// Only page 3 with mode flag 0 resets statistics, once per batch. Redundant
			// controllers repeat the call with a third argument of 2.
			if(pageNo == 0x03 && modeFlag == 0 && !pass1){
				pass1 = true;
				try {
					agent.device.setResetStatistics(0, 0xc2);
                    if(agent.device.isRedundantEnabled()){
                        agent.device.setResetStatistics(0, 0xc2, (byte)2);
                    }
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		break;
	}
	case 14:
	{
		int cmd=Tool.getInt(firstData,46,1);
		int op = Tool.getInt(firstData,47,1);
		// Type 14 reads only the first message. The LD/LV ID and partition tag are read with
		// getIntInBig rather than getInt.
		int ldlvId = Tool.getIntInBig(firstData,48,4);
		int partTag = Tool.getIntInBig(firstData,52,4);
		if (cmd == 0x03){
			try {
				agent.device.initAllMediaExtentId();
				agent.device.initRemoteMediaExtents();
				agent.device.refreshAllSASs();
				agent.device.refreshSMSAndSMP();
				}  catch(AgentException e){
					e.printStackTrace();
				}catch (EIException e) {
					e.printStackTrace();
				}
			}
		// partTag goes in the long argument slot and ldlvId in the int slot of notifyCall.
		if(agent.device.supportSnapshot&&agent.handler!=null)
			agent.handler.notifyCall(opCode, updateType, uid, cmd, op,partTag,ldlvId,cmdCode);
		break;
	}
        case 15:{
            try
            {
                // Type 15 reloads the date format and does not call the handler.
                agent.device.initDateFmt();
            }
            catch(Exception e)
            {
                Tool.printDebugMsg("initDateFmt failed ", e);
            }
            break;

        }

	case 16:
    {
        // Each message has its own try, so a failed lookup or refresh is logged with its page and
        // ID and the next message still runs.
        Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
			int page = Tool.getInt(data,46,1);
			long id=Tool.getLong(data,48,8);
		try{
			if(page==2){
                BAT bat = agent.device.getBATObject(id);
					// Page 2 refreshes tiering data only for BATs that are virtual volumes. Page 5
					// refreshes the cache for the SAS named by the ID.
					if(bat.isVirtualVolume()){
                                            QuickFunc.refreshLBCacheByBAT(bat, true);
                        bat.ownBAS.updateAllTieringAttribute();
			}
		    }
			if(page==5)
			{
				SAS sas = agent.device.getSASObject(id);
                                QuickFunc.refreshLBCacheBySAS(sas);

			}
		}catch(Exception e)
		{
			Tool.printDebugMsg("TIER_MIGRATION failed, page = " + page + " id= " + id, e);
		}
	   	}
	break;
    }
    case 17:
    {
        try
        {
                Tool.printDebugMsg("LICENSE_UPDATE initAllData ");
                // This is the device's initAllData, not the helper in this class. It is reported
                // to the handler only if it succeeds.
                agent.device.initAllData();
            	if(agent.handler!=null)
                    agent.handler.notifyCall(opCode, updateType, uid, 0,0,0L,0,cmdCode);
        }
        catch(AgentException e)
        {
                Tool.printDebugMsg("initAllData ", e);
                e.printStackTrace();
        }
        catch (EIException e) {
                Tool.printDebugMsg("initAllData ", e);
                e.printStackTrace();
        }

        break;
    }
    case 18:
    {
        try
        {
               // Type 18 reads only the first message. The value at offset 48 selects the IQN
               // attribute to update.
               int page = Tool.getInt(firstData,46,1);
               int id = Tool.getInt(firstData,48,8);
                Tool.printDebugMsg("HOST_IDENTIFIER initAllData ");
                agent.device.updateIQNByAttriIdNo(id);
                if(agent.handler!=null)
                    agent.handler.notifyCall(opCode, updateType, uid, 0,0,0L,0,cmdCode);
        }
        catch(Exception e)
        {
                Tool.printDebugMsg("initAllData HOST_IDENTIFIER failed ", e);
                e.printStackTrace();
        }

        break;
    }
        case 254:{
		try{
				Tool.printDebugMsg("REFRESH_ALL initAllData ");
				// The finally block clears the device's refresh flag even when the reload fails,
				// so later batches are no longer dropped at the isRefresh check.
				agent.device.initAllData();
			}catch(AgentException e){
				Tool.printDebugMsg("initAllData ", e);
				e.printStackTrace();
			}catch (EIException e) {
				Tool.printDebugMsg("initAllData ", e);
				e.printStackTrace();
			}finally{
				agent.device.setRefresh(false);
			}


        }break;

	case 255:{
		Iterator i = list.iterator();
		while(i.hasNext()){
			byte[] data = (byte[])i.next();
		// Masking with 0xff reads both bytes as 0 to 255. Only custom op 1 with subOp 0 is acted
		// on, and only with a handler and snapshot support.
		int customOp = 0xff & data[46];
		int customSubOp = 0xff & data[47];
		if(agent.handler!=null && customOp==1 && customSubOp==0 && agent.device.supportSnapshot){
					int ldLvId = Tool.getInt(data,48,4);
					try{
						Tool.printDebugMsg("CUSTOMIZE_NOTIFY initAllSASAndBASAndBAT ");
							agent.device.initAllSASAndBASAndBAT();
							// SMS and SMP data are reloaded only when the device reports volume
							// copy support, after the SAS, BAS and BAT reload.
							if(agent.device.isVolCopySupported_EI())
								agent.device.initAllSMSAndSMP();

					}catch(Exception e){
			             e.printStackTrace();
			        }
					// The handler is called even if the reload above failed; the failure is only
					// printed.
					agent.handler.notifyCall(opCode, updateType, uid, customOp,customSubOp, 0L,ldLvId,cmdCode);
		}
		}

	}break;
	case 32:
	{
		int hardwareType = 0;
		try{
			// Only the first message is read. Hardware type 1 reloads SAFTE devices and rebuilds
			// the enclosure, slot and model views in that order.
			hardwareType = Tool.getInt(firstData, 48, 4);
			if (hardwareType == 1){
				agent.device.initAllSAFTEDevices();
				agent.device.setJBODAndEnclosure();
				agent.device.setUpSlotOfEnclosure();
				agent.device.setUpViewByModelName();
			}
			// An exception in any reload step jumps past this handler call, so failed hardware
			// updates are only logged.
			if(agent.handler!=null){
				agent.handler.notifyCall(opCode, updateType, uid, hardwareType, 0, 0L, 0, cmdCode);
                        Tool.printDebugMsg("Hardware update notify successfully hardwareType = " + hardwareType);
			}
		}catch(Exception e){
                    e.printStackTrace();
                    Tool.printDebugMsg("Hardware update notify failed. hardwareType = " + hardwareType);
		}
		break;
	}
		default:
			break;
		}
	}
/**
 * Refreshes the status of the first SAFTE device whose descriptor matches, under the first unit
 * with a matching descriptor. A failed status read does not return; the search goes on to later
 * devices and units.
 */
public void updateGeneralTargetStatus(int unitDesc,int deviceDesc)
{
	Iterator i = agent.device.SAFTEDevices.entrySet().iterator();
	while(i.hasNext()){
		Map.Entry entry = (Map.Entry)i.next();
		
		SAFTEUnit unit=(SAFTEUnit)entry.getKey();
		if(unit.descriptor==unitDesc){
			CopyOnWriteArrayList devs = (CopyOnWriteArrayList)entry.getValue();
			// A unit whose device list is null is skipped without stopping the walk over the other
			// units.
			if (devs==null)
				continue;
			
			Iterator j = devs.iterator();
			while(j.hasNext()){
				SAFTEDevice dev=(SAFTEDevice)j.next();

				if(dev.descriptor==deviceDesc){
					try{
					agent.device.getDeviceStatus(dev);
					return;
					}catch(Exception e){

                            }
				}
			}
		}
	}
}
/**
 * Reloads controller pages, channels, peripheral data, SAFTE devices, disks, logical drives,
 * volumes and SSD cache pools, in that order. They share one try, so a failure skips every later
 * step.
 */
public void initAllData()
{
    
            try {
                    agent.device.initControllerPagesData();
                    agent.device.initAllChannels();
                    agent.device.initPeripheralDevice();
                    agent.device.initAllSAFTEDevices();
                    agent.device.initAllDisks();
                    agent.device.initAllLogicalDrives();
                    agent.device.initAllLogicalVolumes();
                    agent.device.initAllSSDCachePools();
            } catch(Exception ex){
                    ex.printStackTrace();
            }
}


/**
 * Refreshes pages 51 and 52 and the peripheral status. A failure in one skips the ones after it.
 */
private void pageUpdate(){
	try{
		agent.device.getPage51().refreshData();
		agent.device.getPage52().refreshData();
		agent.device.getPeripheralDeviceStatus().refreshData();
	}catch(Exception ex)
	{
		ex.printStackTrace();
	}
}
/**
 * Queues a synthetic notify at the tail of notifyBuf for run to consume. Byte 44 is the update
 * type field that the batching reads, so a type 254 message clears the queue first and is left as
 * its only entry at that moment.
 */
public void addToNotifyBuf(byte[] data)
{
    // a refresh-all notify replaces everything still queued
    if ((data[44] & 0xff)==254 && notifyBuf.size()>0 )
        notifyBuf.clear();
    notifyBuf.add(data);
}
/**
 * Dispatches a single message by opcode. Opcodes 52 and 116 start pulls, and the other known
 * opcodes go straight to the handler. Unknown opcodes are ignored.
 */
public void handleNotify(byte[] data)
{
	
    int opCode = Tool.getInt(data, 4, 2);
    long nIndex=-1;
    int cmdCode = 0;
    switch(opCode)
    {
    case 52:
    {
            // Event notifies are acted on only while the observable has observers, so no records
            // are fetched for nobody.
            if (evtObservable.countObservers()>0){
                    int pos =40;
                    // the payload holds (deviceID, index) pairs; a VDS connection sends only one
                    if(agent.clientType !=7)
                    {
                                        // The payload holds eight-byte pairs of device ID and
                                        // index from offset 40. Example: pairs (3, 500) then (7,
                                        // 812) with deviceID 7 give nIndex 812, read at offset 52.
                                        while (pos<data.length){
                                                if (Tool.getInt(data,pos,4)==agent.device.deviceID){
                                                        nIndex= Tool.getLong(data,pos+4,4);
                                                        break;
                                                }
                                                pos = pos + 8;
                                        }
                    }else
                        nIndex= Tool.getLong(data,pos+4,4);
                    
                // pulling is called even when no pair matched and nIndex is still -1, because it
                // asks the device for the current index itself.
                pulling(nIndex);

            }
            break;
    }
    case 116:
    {
            // Action-log notifies use the same pair layout and are ignored without action
            // observers.
            if (actObservable.countObservers()>0){
                    int pos =40;
                    // the payload holds (deviceID, index) pairs; a VDS connection sends only one
                    if(agent.clientType !=7)
                    {
                        while (pos<data.length){
                                if (Tool.getInt(data,pos,4)==agent.device.deviceID){
                                        nIndex= Tool.getLong(data,pos+4,4);
                                        break;
                                }
                            pos = pos + 8;
                        }
                    }else
                        nIndex= Tool.getLong(data,pos+4,4);
                pulling_action(nIndex);

            }
            break;
    }

    // Opcode 61 reaches the handler only when the mode byte at offset 40 is 6.
    case 61:
        int currentMode = Tool.getInt(data,40,1);
        if(currentMode == 6)
        {
                if (agent.handler != null)
                        agent.handler.notifyCall(opCode, 0,0,cmdCode);
        }
        break;
    case 59:
        // The agent's HASLOCK flag is cleared before the handler is called, even when there is no
        // handler.
        agent.HASLOCK = false;
        if (agent.handler != null)
                if(agent.proMaj >= 4){
                    // For protocol major version 4 and up, byte 44 gives the length of the value
                    // read at offset 48. Older versions read a fixed four bytes at 44.
                    agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4),
                            Tool.getInt(data, 48, data[44]));
                }else{
                    agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4),
                        Tool.getInt(data, 44, 4));
                }
        break;

    case 113:
        if (agent.handler != null)
                agent.handler.notifyCall(opCode, 0,0,cmdCode);
        break;

    // Opcodes 350 and 362 pass the four-byte value at offset 40 to the handler.
    case 350:
        if (agent.handler != null)
                agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4), 0);
        break;

    case 362:
        if (agent.handler != null)
                agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4), 0);
        break;

    default:
        break;

    }

}

/**
 * Maps a page and subpage pair to the page object of the same digits and refreshes it. For
 * example, page 2 subpage 4 refreshes getPage24. Pairs not listed do nothing, and failures are
 * printed.
 */
void refreshPageData(int page,int subpage)
{
	try{
	if (page==0x00&&subpage==0x00){
		agent.device.getPage00().refreshData();  
	}
	else if(page==0x01&&subpage==0x08)
	{
		agent.device.getPage18().refreshData(); 
	}
	else if(page==0x01&&subpage==0x09)
	{
		agent.device.getPage19().refreshData(); 

	}
	else if(page==0x02&&subpage==0x01)
	{
		agent.device.getPage21().refreshData(); 
	}
	else if(page==0x02&&subpage==0x04)
	{
		agent.device.getPage24().refreshData(); 
	}
	else if(page==0x03&&subpage==0x01)
	{
		agent.device.getPage31().refreshData(); 
	}
	else if(page==0x04&&subpage==0x01)
	{
		agent.device.getPage41().refreshData(); 
	}
	else if(page==0x05&&subpage==0x01)
	{
		agent.device.getPage51().refreshData(); 
	}
	else if(page==0x05&&subpage==0x02)
	{
		agent.device.getPage52().refreshData(); 
	}
	else if(page==0x06&&subpage==0x01)
	{
			
		agent.device.getPage61().refreshData(); 
	}
	else if(page==0x06&&subpage==0x02)
	{
			
		agent.device.getPage62().refreshData(); 
	}
	else if(page==0x06&&subpage==0x09)
	{
			
		agent.device.getPage69().refreshData(); 
	}
	
	}catch(Exception ex)
	{
		ex.printStackTrace();
	}
}




}
