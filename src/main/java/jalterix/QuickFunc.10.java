package jalterix;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.SAS;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

public class QuickFunc {

/**
    * auto-tier include host path and auto-tier-ratio setup
    * @param bas BAS
    * @return 0:complete successfully, -1:can't get BAS object, -2:exception while setting tier attributes, -3:Set local priority fail, -4:Set max size fail
    */
   public static int completeBASTierAttribute(BAS bas,boolean forceReset, ArrayList<TierValueEntry> optRatio) {
	   int ret=0;
	   SAS pool=null;
	   if(bas!=null && (pool=bas.getOwnSAS())!=null) {
		   ArrayList bats=bas.getBelongBAT();
		   BAT bat=null;
		   // Only the first BAT of the BAS is checked to decide whether it is a rescue space.
		   if(bats.size()>0) bat=(BAT)bats.get(0);
		   boolean isRescue=(bat!=null && bat.isRescueSpace());
	       if(bas.isBASForVirtualVolume() || bas.isBASForVirtualSnapshot() || bas.isBASForVVCreateSAS() || bas.isRemoveBASForVVCreaateSAS() || bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI() || isRescue ) {
	        	   BAS basForVV=bas;
	        	   String type="BasForVV";
	        	   // For these kinds the tier ratio is read from the BAS that owns the source
	        	   // volume, not from this BAS; if that volume is missing, this BAS is used.
	        	   if(bas.isBASForVirtualSnapshot() || bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI()) {
	        		   BAT vv=(BAT)bas.getOwnVV();
	        		   if(vv!=null) basForVV=vv.getOwnBAS();
	        		   if(bas.isBASForVirtualSnapshot()) {
	        			   type="BasForSI";
	        		   }
	        		   if(bas.isBASForVolPairAsync()) {
	        			   type="BasForVolPairAsync";
	        		   }
	        		   if(bas.isBASForAsyncTakeSI()) {
	        			   type="BasForAsyncTakeSI";
	        		   }
	        	   }
		        if(bas.isBASForVVCreateSAS()) {
		        	if(bas.getVVForCreateSASAttribute()!=null && bas.getVVForCreateSASAttribute().length()>0) {
	        		   // The attribute holds the volume uid as hex text, and it is used only when
	        		   // it belongs to the same device as this BAS.
	        		   long vvUid=Long.parseLong(bas.getVVForCreateSASAttribute(),16);
	                   BAT vv=bas.device.getBATObject(vvUid);
	                   if(vv!=null && vv.device.uid==bas.device.uid) basForVV=vv.getOwnBAS();
		        	}
	        		type="BasForCreateSC";
		        }
		        if(bas.isRemoveBASForVVCreaateSAS()) {
		        	if(bas.getBelongBAT().size()!=0){
		        		BAT rBatForSC=(BAT) bas.getBelongBAT().get(0);
		        		if(rBatForSC.getSrcBASForVVAttribute()!=null && rBatForSC.getSrcBASForVVAttribute().length()>0) {
		        			long basUid=Long.parseLong(rBatForSC.getSrcBASForVVAttribute(),16);
		        			BAS tmpBAS=bas.device.getBASObject(basUid);
		        			if(tmpBAS!=null && tmpBAS.device.uid==bas.device.uid) basForVV=tmpBAS;
		        		}
		        	}
		        	type="RemoteBasForCreateSC";
		        }
				if(isRescue) {
					 type="BasForRescueVV";
				}
	           // A null target returns 0, which counts as success even though nothing was set.
	           if(basForVV==null) return ret;
	           int tierLev=1;
	           ArrayList<TierMEListEntry> tierMediaExtentLists=pool.getTierMediaExtentGroup();
	           // With a reset and a pool of a single tier, priorities and maxima are built for
	           // that tier; otherwise tier 1 is used.
	           if(forceReset && tierMediaExtentLists.size()==1) tierLev=tierMediaExtentLists.get(0).getTier();
	           try {
	        	 Tool.printDebugMsg("BAS "+basForVV.getBASIdString()+",optimal "+basForVV.getTierOptimalDistribution());
		         // The optimal distribution is filled in only on a forced reset and only when it
		         // is empty; without a caller ratio it is computed and auto ratio is turned on.
		         if(forceReset && basForVV.getTierOptimalDistribution().size()==0) {
		        	 if(optRatio==null) {
			        	 optRatio=QuickFunc.getAutoOptimalRatio(basForVV);
		        		 basForVV.setEnableTierAutoRatio(true);
		        	 }
		        	 if(!basForVV.setTierOptimalDistribution(optRatio)) {
		        		 Tool.printDebugMsg(type+" "+basForVV.getBASIdString()+", setTierOptimalDistribution fail ");
		        		 ret=-3;
		        	 }
		         }
		         basForVV.updateTierOptimalDistribution();
                 DataServiceDatabase dataServDB=new DataServiceDatabase();
                 dataServDB.setOptTierRatioList(basForVV.getTierOptimalDistribution(), pool.getTierPriority());
	        	 ArrayList<TierValueEntry> localPriority=(forceReset)?dataServDB.getTierLocalPriority(tierLev):dataServDB.getTierLocalPriority();
	        	 // Snapshot-like kinds get the reversed local priority, while ordinary volumes get
	        	 // the local priority directly.
	        	 if(bas.isBASForVirtualSnapshot() || bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI() || isRescue) {
	                 Tool.printDebugMsg("local Priority "+localPriority);
	        		 ArrayList<TierValueEntry> reserveLocalPriority=(forceReset)?dataServDB.getReverseTierLocalPriority(tierLev):dataServDB.getReverseTierLocalPriority();
	        		 int diff=DataServiceDatabase.checkTierEntry(bas.getTierPriority(),reserveLocalPriority);
	        		 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, diff "+diff);
	        		 // As && binds tighter than ||, a forced reset always writes the priority,
	        		 // even an empty list.
	        		 if(reserveLocalPriority.size()>0 && diff!=0 || forceReset) {
	    				 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, reserveLocalPriority "+reserveLocalPriority);
	    				 if(!bas.setTierPriority(reserveLocalPriority)) {
	    					 Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierPriority fail ");
	    					 ret=-3;
	    				 }
	        		 }
	        	 }
	        	 else {
	        		 int diff=DataServiceDatabase.checkTierEntry(bas.getTierPriority(),localPriority);
		        	 if(localPriority.size()>0 && diff!=0 || forceReset) {
	    				 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, localPriority "+localPriority);
    					 if(!bas.setTierPriority(localPriority)) {
    						 Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierPriority fail ");
    						 ret=-3;
    					 } 
		        	 }
	        	 }
	        	 ArrayList<Integer> maxRatioNeedToAdd=getTierMaxRatioNeedToAdd(pool,bas);
	        	 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, maxRatioNeedToAdd "+maxRatioNeedToAdd);
				 ArrayList maxRatio=(forceReset)?dataServDB.getMaxTierRatioList(tierLev):dataServDB.getMaxTierRatioList();
				 Iterator i=maxRatioNeedToAdd.iterator();
				 while(i.hasNext()) {
		        	  int tier=(Integer)i.next();
		        	  // Each tier in the pool priority that is missing from this BAS's maximum
		        	  // list is added at 100, so those tiers are not limited.
		        	  if(!maxRatio.contains(new TierValueEntry(tier,100))) maxRatio.add(new TierValueEntry(tier,100));
		          }
		          // Maxima are written only when some tier was missing or on a forced reset.
		          if(maxRatio.size()>0 && maxRatioNeedToAdd.size()>0 || forceReset){
		        	  Tool.printDebugMsg(type+bas.getBASIdString()+" completeBASTierAttribute, maxRatio "+maxRatio);
		        	  if(!bas.setTierMaximumOccupiedSpace(maxRatio)) {
		        		  Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierMaximumOccupiedSpace fail ");
		        		  ret=-4;
		        	  }
		          }
		          bas.updateAllTieringAttribute();
	           }
	           catch(Exception ex) {
        		  Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierPriority/setTierMaximumOccupiedSpace exception ", ex);
        		  ret=-2;
	           }
		   }
	   }
	   // A null BAS gives -1; a BAS without a pool falls through and returns 0.
	   if(bas==null) ret=-1;
       return ret;
   }
   
   public static void deleteSnapshot(Device dev,long siUid) throws DSCmdException {
	   BAT si=dev.getBATObject(siUid);
	   if(si==null) return;
	   try {
		   si.delMe();
		   // Polls every 1.5 s until the snapshot is no longer creating or deleting; a failed
		   // refresh ends the wait quietly instead of throwing.
		   do {
			   try {
			       Thread.sleep(1500);
			       dev.updateBAT(si,false);
			   }
			   catch (Exception ex) {
			       Tool.printDebugMsg("",ex);
			       return;
			   }
		   } while (si.isCreatingOrDeleting());
	   }
	   catch(Exception ei) {
  	       Tool.printDebugMsg("Delete SI exception ",ei);
  	       if(ei instanceof EIException) {
  	    	 // Status 1 from the device is passed on with the device's own opcode; every other
  	    	 // failure becomes the generic delete error.
  	    	 if(((EIException)ei).status==1) throw new DSCmdException(((EIException)ei).opcode,1);
  	       }
  	       throw new DSCmdException(162,31);
	   }
   }
   
   public static ArrayList<BAT> takeSnapshot(Device dev,ArrayList<Long> vvList,boolean isSupportTiering) throws DSCmdException {
	   ArrayList<BAT> siList=new ArrayList<BAT>();
       Tool.printDebugMsg("vvList "+vvList);
       int purgeId[]=new int[vvList.size()];
       BAS basForSI[]=new BAS[vvList.size()];
       byte retVol[][]=new byte[vvList.size()][];
       boolean createSI[]=new boolean[vvList.size()];
       for(int i=0;i<vvList.size();i++) {
    	   long vvUid=(Long)vvList.get(i);
    	   BAT vv=dev.getBATObject(vvUid);
           BAS bas=null;
           ArrayList belongBASs=vv.getBelongBASForVirtualSnapshot();
           if(belongBASs.size()!=0) bas=(BAS)belongBASs.get(0);
           Tool.printDebugMsg("bas "+bas);
           if(bas==null) {
               try {
               	// The volume uid packs two ints: the low 32 bits go as the second argument and the
               	// high 32 bits as the third, the same split used when locking and unlocking below.
               	bas=dev.createAndGetBAS(vv.getSASUid(),(int)(vvUid&0xFFFFFFFF),(int)(vvUid>>32),9,dev.getMaxBATPerBAS());
               	// A create/delete state of 0 is taken as still in progress, so the loop polls
               	// every 250 ms until it changes; nothing bounds the wait.
               	while(bas.getCreateDeletState()==0) {
               		Thread.sleep(250);
               		dev.updateBAS(bas, false);
               	}
               }
               catch(Exception ee) {
            	 Tool.printDebugMsg("create bas ",ee);
            	 if(ee instanceof EIException) {
                	 if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
                 }
            	 throw new DSCmdException(161,21);
               }
           }
           if(isSupportTiering && bas!=null && completeBASTierAttribute(bas)!=0) { //for source volume
         	  Tool.printDebugMsg("basForSI "+bas.getBASIdString()+", completeBASTierAttribute fail ");
           }
           basForSI[i]=bas;
           int batCnt=bas.getBelongBAT().size();
           if(bas.getNonActBAT().size()==0 && batCnt<bas.getMaximumNumOfBAT()) {
        	   try {
            	   BAT virtualSnapshot=dev.createAndGetBAT(bas.getBASUid(),0);
                   while(virtualSnapshot.isCreatingOrDeleting()) {
                   	try {
                   		Thread.sleep(250);
                   	} catch(InterruptedException e) {
                   		e.printStackTrace();
                   	}
                       dev.updateBAT(virtualSnapshot, false);
                       Tool.printDebugMsg("bat create percentage "+virtualSnapshot.getOperationStatus());
                   }
        		   // Set true only when adding one more snapshot still fits under the BAS maximum,
        		   // counting the one just created, so the second creation below cannot go over
        		   // the limit.
        		   createSI[i]=(batCnt+1 <= bas.getMaximumNumOfBAT());
        	   }
        	   catch(Exception ee) {
              	 Tool.printDebugMsg("create SI exception ",ee);
              	 if(ee instanceof EIException) {
                   	 if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
                }
              	 throw new DSCmdException(161,22);
        	   }
           }
           else {
        	   // A BAS that already holds an inactive snapshot reuses it; another one is created
        	   // only if the count still leaves room.
        	   if(bas.getNonActBAT().size()>0) {
        		   createSI[i]=(batCnt+1 <= bas.getMaximumNumOfBAT());
        	   }
           }
           //for retention
           try {
        	   if(dev.getSnapshotProductLevel()==2) {
        		   if(!bas.isBATOpInProgress()) {
                       ArrayList backs = dev.getBackupSchedule(bas);
                       if(backs.size()==0) {
                       	BackupSchedule backup = BackupSchedule.createEmpty();
                           // Only a BAS with no schedule gets this prune-only policy; an existing
                           // first schedule is kept and its uid is used as the purge id.
                           backup.setPruneOnly(4233600, 0);
                           bas.backups.clear();
                           bas.backups.add(backup);
                           Tool.printDebugMsg("Set purge policy ...");
                           dev.setBackupSchedule(bas);
                       }
                       BackupSchedule sche = (BackupSchedule)dev.getBackupSchedule(bas).get(0);
                       purgeId[i]=sche.uid;
        		   }
        	   }
           }
           catch(Exception ex) {
        	   Tool.printDebugMsg("can't get purgeId!!!",ex);
        	   purgeId[i]=0;
           }
           //create one more SI when the BAS still has room for it
           if(basForSI[i]!=null) {
               if(createSI[i]) {
            	    try {
                 	   BAT virtualSnapshot=dev.createAndGetBAT(basForSI[i].getBASUid(),0);
                        while(virtualSnapshot.isCreatingOrDeleting()) {
                        	try {
                        		Thread.sleep(250);
                        	} catch(InterruptedException e) {
                        		e.printStackTrace();
                        	}
                            dev.updateBAT(virtualSnapshot, false);
                            Tool.printDebugMsg("bat create percentage "+virtualSnapshot.getOperationStatus());
                        }
                   	}
                   	catch(Exception ee) {
                 	 Tool.printDebugMsg("create SI exception ",ee);
                 	 if(ee instanceof EIException) {
                       	 if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
                    }
                 	 throw new DSCmdException(161,22);
                   	}
               }
           }
       }
       //pause
       for(int i=0;i<vvList.size();i++) {
    	   long vvUid=vvList.get(i);
           // All volumes are locked before any snapshot is activated, so the snapshots of the
           // whole list are taken while every source is paused; activation starts only after this
           // loop finishes.
           if(basForSI[i]!=null) retVol[i]=QuickFunc.lockVolume(dev, basForSI[i].getBASUid(), (int)(vvUid&0xFFFFFFFF), (int)(vvUid>>32));
       }
       for(int i=0;i<basForSI.length;i++) {
    	   if(basForSI[i]!=null) {
               try {
               	Tool.printDebugMsg("Take a snapshot of source volume...");
           		// A purgeId of 0 means no retention schedule was found or reading it failed; it is
           		// passed to activation unchanged.
           		long batUid=dev.setBASActive(basForSI[i].getSASUid(),basForSI[i].getBASUid(),0,purgeId[i]);
           		siList.add(dev.getBATObject(batUid));
               }
               catch(Exception ee) {
             	 Tool.printDebugMsg("Activate exception ",ee);
             	 if(ee instanceof EIException) {
               	 	if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
            	 }
             	  throw new DSCmdException(37,23);
               }
    	   }
       }
       //resume
       for(int i=0;i<vvList.size();i++) {
    	   long vvUid=vvList.get(i);
    	   BAT vv=dev.getBATObject(vvUid);
           QuickFunc.unlockVolume(dev, vv.getBASUid(), (int)(vv.getBATUid()&0xFFFFFFFF), (int)(vv.getBATUid()>>32), retVol[i]);
       }
       return siList;
   }
   
   /**
    * auto-tier include host path and auto-tier-ratio setup
    * @param bas BAS
    * @return 0:complete successfully, -1:can't get BAS object, -2:exception while setting tier attributes, -3:Set local priority fail, -4:Set max size fail
    */
   public static int completeBASTierAttribute(BAS bas) {
	   return QuickFunc.completeBASTierAttribute(bas, false, null);
   }
   
   /**
    * Returns the distinct tier numbers that are in the pool priority but not in this BAS's maximum
    * space list; empty when nothing is missing.
    */
   private static ArrayList getTierMaxRatioNeedToAdd(SAS pool,BAS bas) {
	   ArrayList ret=new ArrayList();
	   ArrayList<TierValueEntry> globalPriority=pool.getTierPriority();	
	   ArrayList<TierValueEntry> maxNeedToAdd=DataServiceDatabase.getOriEntryNotInNewList(globalPriority, bas.getTierMaximumOccupiedSpace());
	   Iterator i=maxNeedToAdd.iterator();
	   while(i.hasNext()) {
		   TierValueEntry entry=(TierValueEntry)i.next();
		   if(!ret.contains(entry.getTier())) ret.add(entry.getTier());
	   }
	   return ret;
   }
   
	/**
	 * Issue "Lock volume" command to AS agent
	 * 
	 * @param parent
	 *            Reference instance of DebugAndProp
	 * @param agent
	 *            Reference instance of AS Agent
	 * @param vv
	 *            Source volume
	 * @param volStr
	 *            Volume name
	 * @return Return a vector including the result (Long value in element [0]),
	 *         the lock data (element [1]) and a message (element [2])
	 */
	public static Vector lockVolume(DebugAndProp parent, Agent agent, BAT vv,
			String volStr) {
		byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(agent);
		// Error text and the -1 result are set only for a mapped volume; for an unmapped one
		// failures leave the result at 0.
		boolean verbose=(vv.isMapped());
		try {
			parent.writeDebLog("Flush source volume....");
			retVol = snap_cmd.lockVol(volStr,-1,-1,1);
			// A null lock result with no exception sets the message but keeps the result at 0.
			if(retVol==null) retStr=parent.getProperty("message_flushFailSpecifyVolRawDisk");// for lock vol but not mapping
		} catch (SnapshotException sEx) {
			parent.writeDebLog("Flush failed ", sEx);
			if (verbose) {
				if (sEx.status == 65534) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_filterError");
				} else if (sEx.status == 65533) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_flushFail");
				} else if (sEx.status == 65532) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_fsLocked");
				} else if (sEx.status == 65531) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_flushTimeout");
				}
				ret = -1;
			}
		} catch (DBFlushException ex) {
			parent.writeDebLog("Flush failed ", ex);
			if (verbose) {
				retStr = parent.getProperty(ex.getErrorStr());
				ret = -1;
			}
		} catch (Exception ex) {
			parent.writeDebLog("lockVolume ", ex);
			if (ex instanceof AgentException) {
				if (verbose) {
					retStr = parent.getProperty("message_flushFail");
					ret = -1;
				}
			} else {
				// An unexpected failure drops the lock data, so callers get null in element 1.
				retVol = null;
				if (verbose) {
					retStr = parent.getProperty("message_sourceVolNotMounted");
				}
			}
		}
		Vector v = new Vector();
		v.add(Long.valueOf(ret));
		v.add(retVol);
		v.add(retStr);
		return v;
	}
	
	public static byte[] lockVolume(Device device, long basId, int ldlvId, int ldTag) throws DSCmdException{
		byte[] retVol=null;
		SnapshotCmd snap_cmd=new SnapshotCmd(device.getAgent());
		try {
			BAS bas=device.getBASObject(basId);
			SMS sms=device.getSMSObject(basId);
			if((bas!=null || sms!=null))  retVol=snap_cmd.lockHostLunByBAS(basId,ldlvId,ldTag,1);
			// Also thrown when neither a BAS nor an SMS matches, since no lock is attempted then.
			if(retVol==null) throw new DSCmdException(37,42);//for lock vol but not mapping

		} catch (SnapshotException sEx) {
			Tool.printDebugMsg("Flush exception ", sEx);
			if (sEx.status == 65534) {
				throw new DSCmdException(37,43);
			} else if (sEx.status == 65533) {
				throw new DSCmdException(37,44);
			} else if (sEx.status == 65532) {
				throw new DSCmdException(37,45);
			} else if (sEx.status == 65531) {
				throw new DSCmdException(37,46);
			}
		} catch (DBFlushException ex) {
			Tool.printDebugMsg("Flush exception ", ex);
			throw new DSCmdException(37,41);
		} catch (Exception ex) {
			Tool.printDebugMsg("lockVolume exception ", ex);
			if (ex instanceof AgentException) {
				throw new DSCmdException(37,44);
			} else {
				throw new DSCmdException(37,47);
			}
		}
		return retVol;
	}
	
	public static void unlockVolume(Device device, long basId, int ldlvId, int ld_tag, byte[] retVol) throws DSCmdException {
		try {
			SnapshotCmd snap_cmd=new SnapshotCmd(device.getAgent());
			Tool.printDebugMsg("Unlock volume ...");
			BAS bas=device.getBASObject(basId);
			SMS sms=device.getSMSObject(basId);
			if( (bas!=null || sms!=null)){
				snap_cmd.unLockHostLunByBAS(basId,ldlvId,ld_tag,retVol);			
			}

		} catch (SnapshotException sEx) {
			Tool.printDebugMsg("Flush exception ", sEx);
			if (sEx.status == 65534) {
				throw new DSCmdException(37,43);
			} else if (sEx.status == 65533) {
				throw new DSCmdException(37,44);
			} else if (sEx.status == 65532) {
				throw new DSCmdException(37,45);
			} else if (sEx.status == 65531) {
				throw new DSCmdException(37,46);
			}
		} catch (DBFlushException ex) {
			Tool.printDebugMsg("Flush exception ", ex);
			throw new DSCmdException(37,41);
		} catch (Exception ex) {
			Tool.printDebugMsg("lockVolume exception ", ex);
			if (ex instanceof AgentException) {
				throw new DSCmdException(37,44);
			} else {
				throw new DSCmdException(37,47);
			}
		}
	}
	
	
	public static ArrayList<String> getInitiatorPorts(Device dev) {
		ArrayList<String> wwpns=new ArrayList<String>();
        Channel[] chls=dev.getHostChannel();
        for(int i=0;i<chls.length;i++) {
        	Channel chl=chls[i];
        	if(!chl.isNetwork()) {
            	for(int j=0;j<chl.getHostWwpnCount();j++) {
            		// Fibre Channel WWPNs are tagged "[F]" and iSCSI IQNs "[I]"; network channels
            		// are skipped here because their IQNs come from the list below.
            		wwpns.add("[F]"+chl.getHostWwpn(j));
            		Tool.printDebugMsg("CHL:"+chl.getPhysicalChannelNumber()+" Slot "+((chl.isHostIdentifierSlotA(j))?"A:":"B:")+chl.getHostWwpn(j));
            	}
        	}
        }
		ArrayList<IscsiIQN> realIQNs =dev.dataManager.getEIObjects(30);
		for(int i=0;i< realIQNs.size();i++){
			IscsiIQN realIQN = realIQNs.get(i);
			wwpns.add("[I]"+realIQN.getHostIQN());
		}
        return wwpns;
	}
   
}
