package jalterix;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotException;
import java.util.ArrayList;
import java.util.Iterator;
import tool.Tool;


public class QuickFunc {

	
	/**
	 * Rolls the volume back to snapshot image siid. Returns a list of [Boolean success, message
	 * key]; the key is empty on success.
	 */
	public static ArrayList setSnapshotImageRollBack(Device device, long siid){
		BAT bat = device.getVirtualSnapshotObject(siid);
		
		ArrayList ret = new ArrayList();
		if(bat == null){
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_noSuchSI");
			return ret;
		}
		
        BAS basForSI = ((BAS)(bat.getOwnBAS()));
        ArrayList belongBATList = basForSI.getBelongSI();
        // Every image after this one in the BAS is deleted by the rollback.
        ArrayList delBATList = basForSI.getBelongSIFromIndex(bat.getIndexOfBAT() + 1);
		// codes that block a rollback, each with its message key
		switch (bat.getCodeOfCanDoOp(4)) {

		case 6:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_rollBackInProgress");
			return ret;
		case 7:
			ret.add(new Boolean(false));
			if(device.isESVA())
				ret.add("Snapshot_Rollback_Msg_vvMapToHost");
			else
				ret.add("Snapshot_Rollback_Msg_partMapToHost");
			return ret;
		case 8:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_someLongCrap");
			return ret;
		case 9:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_hasSrcAlloc");
			return ret;
		case 11:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_notSplit");
			return ret;
		case 16:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_hasTrgAlloc");
			return ret;
		case 25:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_srcVolReachLimit");
			return ret;
		case 32:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_volPairCntReachLimit");
			return ret;
		case 33:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_reachLimit");
			return ret;
		}
		// the later snapshot images get deleted, so none of them may be mapped
		for(Iterator i = delBATList.iterator(); i.hasNext();){
			BAT tmpBat = (BAT) i.next();
			if(tmpBat.isMapped()){
				ret.add(new Boolean(false));
				ret.add("Snapshot_Rollback_Msg_someSIMapToHost");
				return ret;
			}
		}
		SMP smp = null;
		SMS srcSMS = null;
		SMS destSMS = null;
		try {
			try {
				if(delBATList.size() > 0){
					Tool.printDebugMsg("setSnapshotImageRollBack delete all no exist SI");
					device.setDelMultiplePercentComplete(0);
					// Deletion runs in the background; the loop waits until the device reports 100
					// percent, with no time limit.
					device.deleteMultipleObjects(bat.getSASUid(),bat.getBASUid(),18,belongBATList,delBATList,false);
					int percent = 0;
					while(percent != 100){
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
							Tool.printDebugMsg("setSnapshotImageRollBack thread exception", e);
						}
						percent = device.getDelMultiplePercentComplete();
					}
				}
			} catch (AgentException e) {
				Tool.printDebugMsg("setSnapshotImageRollBack del SI AgentException exception",e);
				ret.add(new Boolean(false));
				ret.add("msg_failed");
				return ret;
			}catch (EIException e) {
				Tool.printDebugMsg("setSnapshotImageRollBack del SI EIException exception",e);
				ret.add(new Boolean(false));
				ret.add("msg_failed");
				return ret;
			}catch (Exception e) {
				Tool.printDebugMsg("setSnapshotImageRollBack del SI Exception",e);
			}
			
			
			BAT vv = bat.getOwnVirtualVol();
			if((destSMS = device.getSMSByBATUid(vv.getBATUid())) == null){
				Tool.printDebugMsg("setSnapshotImageRollBack Create dest SMS");
				try {
					destSMS = device.createAndGetSMS(vv.getSASUid(), vv.getBATUid(), 0, 0, 0);
					while (destSMS.getCreateDeletState() == 0) {
						Thread.sleep(250);
						device.refreshEIObjectData(destSMS);
					}
					Tool.printDebugMsg("setSnapshotImageRollBack dest SMS ="+destSMS);
				} catch (Exception e) {
					Tool.printDebugMsg("setSnapshotImageRollBack destSMS createAndGetSMS Exception",e);
				}	
			}
			
			if((srcSMS = device.getSMSByBATUid(bat.getBATUid())) == null){
				Tool.printDebugMsg("setSnapshotImageRollBack Create src SMS");
				try {
					srcSMS = device.createAndGetSMS(bat.getSASUid(), bat.getBATUid(), 0, 0, 0);
					while (srcSMS.getCreateDeletState() == 0) {
						Thread.sleep(250);
						device.refreshEIObjectData(srcSMS);
					}
					Tool.printDebugMsg("setSnapshotImageRollBack src SMS ="+srcSMS);
				} catch (Exception e) {
					Tool.printDebugMsg("setSnapshotImageRollBack srcSMS createAndGetSMS Exception",e);
				}	
			}

			// If either SMS could not be created it is still null here, and the exception this
			// raises is handled as a general failure.
			Thread.sleep(1 * 1000);
			Tool.printDebugMsg("setSnapshotImageRollBack Create smp");
			smp = device.createAndGetSMP(srcSMS.getSMSUid(), destSMS.getSMSUid(), ("Rollback from CLI"));
			
			// The copy may start only once the pair reports status 1; this wait has no time limit.
			isSMPCreateComplete(smp);
			Tool.printDebugMsg("setSnapshotImageRollBack SMP create succeed");
			smp.startCopy();
			Tool.printDebugMsg("setSnapshotImageRollBack SMP start copy (Rollback)");
		} catch (Exception e) {
			
			if (e instanceof SnapshotException) {
					
				Tool.printDebugMsg("setSnapshotImageRollBack SnapshotException",e);
					
					if (((SnapshotException)e).status == 65534) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_filterDriver");
						return ret;
					}else if (((SnapshotException)e).status == 65533) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_flushFailed");
						return ret;
					}
					else if (((SnapshotException)e).status == 65532) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_fileSysLocked");
						return ret;
					}
					else if (((SnapshotException)e).status == 65531) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_flushSysTimeout");
						return ret;
					}
					
				} else if (e instanceof DBFlushException) {
					
					Tool.printDebugMsg("setSnapshotImageRollBack DBFlushException",e);
					ret.add(new Boolean(false));
					ret.add("msg_failed");
					return ret;
				} else {
					
					Tool.printDebugMsg("setSnapshotImageRollBack Other Exception",e);
					ret.add(new Boolean(false));
					ret.add("msg_failed");
					return ret;
				}
			} finally {

				// This block also runs on the failure paths, where smp can still be null; the
				// exception that causes is caught here and logged.
				try {
					smp.setAttribute(dataServiceCode.virtualObjAttribute[9], "Rollback:" + smp.getSMPIdString());
					Tool.printDebugMsg("setSnapshotImageRollBack Rollback smp "+smp.getSMPIdString());
				} catch (Exception e) {
					Tool.printDebugMsg("setSnapshotImageRollBack SMP setAttribute Exception",e);
				}

				boolean resetVVMinReserve = false;
                BAT vvBat = bat.getOwnVirtualVol();
                // The minimum is reset only when it equals the volume size and the volume holds
                // more data blocks than the image being restored.
                resetVVMinReserve = (vvBat.getOwnBAS().getRealMinVirtualVolSize() == vvBat.getVVSize())
                        && (vvBat.getTotalDataBlockEntrySize() > bat.getTotalDataBlockEntrySize());

                if(resetVVMinReserve){
                	try {
	                        BAS basForVV = vvBat.getOwnBAS();
	                        if (basForVV != null)
	                            basForVV.setMinVirtualVolumeSize(bat.getSize(), vvBat);
                	} catch (Exception e) {
                		Tool.printDebugMsg("setSnapshotImageRollBack setMinVirtualVolumeSize exception ",e);
                	}
                }
					
			}
			
			try {
				// Counted before the pair is deleted: the dest SMS is removed only when this pair
				// was its only one.
				int smpCnt = destSMS.getSMPList().size();
				while(!smp.syncComplete()){
					Thread.sleep(1000);
					device.refreshEIObjectData(smp);
				}
				Tool.printDebugMsg("setSnapshotImageRollBack del SMP");
				delSMPProcess(smp);

				if(srcSMS != null){
					Tool.printDebugMsg("setSnapshotImageRollBack del src SMS");
					delSMSProcess(srcSMS,device);
				}
				
				if(destSMS != null && smpCnt == 1){
					Tool.printDebugMsg("setSnapshotImageRollBack dest src SMS");
					delSMSProcess(destSMS,device);
				}
				
				// A target snapshot image is not needed after its data has been copied back, so it
				// is deleted.
				if(bat.isTargetSnapshot())
					deleteSnapshotImage(device, bat.getBATUid());

			} catch (Exception e) {
				Tool.printDebugMsg("setSnapshotImageRollBack Delete smp, sms Exception",e);
			}
			
			ret.add(new Boolean(true));
			ret.add("");
		
		return ret;
		
	
	}
	
	/**
	 * A null name or comment leaves that field as it is. Returns false when there is no such image
	 * or a setter fails.
	 */
	public static boolean setSnapshotImageNameComment(Device device, long siid , String name, String comment) {

		BAT vssBat = device.getVirtualSnapshotObject(siid);
		
		if (vssBat == null) {
			
			return false;
		}
		try {
			if (name != null) {
				vssBat.setName(name);
			}
			if (comment != null) {
				vssBat.setComment(comment);
			}
			
		} catch (Exception e1) {
			
			return false;
		}
		
		return true;
		
	
	}
	
	/**
	 * Returns false when the device lacks media extent access, the volume is not assigned
	 * remotely, or an unassign fails. Entries of the volume's SAS-creation BAT are unassigned as
	 * well.
	 */
	public static boolean unassignVV(Device dev, long vvUID, boolean polling) {	
			
		if(!dev.supportMediaExtentAccess)
			return false;
		
		BAT vv = dev.getVirtualVolObject(vvUID);
		
		// Failures to load are ignored; the checks below then use whatever data is already
		// present.
		try {
			dev.initAllMediaExtentId();
			dev.initAllExtendedHostInfo();
		} catch (Exception e2) {			
		}
		 
		if(!dev.isVVAssignedRemote(vvUID))
			return false;
	
		ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
		
		BAT batForCreateSAS = vv == null ? null : vv.getBelongBATForCreateSAS();
		long batIDForCreateSAS = batForCreateSAS == null ? 0L : batForCreateSAS.getBATUid();
									
		for(MediaExtentId meID : meIds){
			if(meID.getMediaExtentVolumeId() == vvUID){
				try {
					dev.unSetMediaExtendedHostInfo(meID.source);
				} catch (Exception e) {					
					return false;
				} 			
			}else if(meID.getMediaExtentVolumeId() == batIDForCreateSAS){
				try {
					if(dev.isVVAssignedRemote(batIDForCreateSAS))			
						dev.unSetMediaExtendedHostInfo(meID.source);
				} catch (Exception e) {					
					return false;
				}	
			}
		}
		
		// Waits at most about two minutes, one second per try. The SAS found is not used, and
		// timing out still returns true.
		if(polling && batForCreateSAS != null){
						
			SAS sas = null;
			int timeout = 2 * 60 * 1000;
	
			// wait for the volume's SAS to show up
			while(sas == null && timeout > 0){
				try { dev.initAllSASs(); } catch (Exception e2) {}	
				sas = vv.getBelongSAS();		
				try { Thread.sleep(1000); } catch (Exception e) {}
				timeout -= 1000;						
			}				
		}
		
		return true;		
	}

	/**
	 * Any exception, including the declared ones, ends the wait without being passed on, so this
	 * can return before the pair is complete.
	 */
	public static void isSMPCreateComplete(SMP smp) throws
	AgentException, EIException {
		try {
			Device prodDev = (Device) smp.device;

			while (smp.getOpStatus() != 1) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				prodDev.refreshEIObjectData(smp);
			}
		} catch (Exception e) {
			return;
		}
		return;
	}
	
	public static void delSMPProcess(SMP smp) throws
	AgentException, EIException {
		long srcSMSUid = smp.getSrcSMSUid();
		smp.delMe();
		// Polling stops at 100 percent, at op status 1 or 2, on any error, or when no operation is
		// in progress.
		do {
			try {
				try {Thread.sleep(300);} catch (InterruptedException e1) {e1.printStackTrace();}
				Device prodDev = (Device) smp.device;
				prodDev.updateSMP(smp, false);
				if (smp.getCompletePercentage() == 100)
					return;
				if ((smp.getOpStatus() == 1) || (smp.getOpStatus() == 2))
					return;
			} catch (Exception e) {
				return;
			}
		} while (smp.isOpInProgress());
	}
	
	public static void delBATProcess(BAT bat) throws AgentException, EIException{

        int deviceUid = bat.device.uid;
        long basUid = bat.getBASUid();
        

			boolean reTry=false;
			do{
				reTry = false;
				try{
				
				    bat.delMe();
				    
				}catch(EIException ei){
					
	               // status 1: object busy, try again
	               if(ei.status == 1){
	            	   reTry = true;  
	            	   try {
	            		   Thread.sleep(250);
	            	   } catch (InterruptedException e) {
	            		   e.printStackTrace();
	            	   }
	            			  
	               }else{
		            	   reTry = false;
		            	   throw ei;
	               }
				}	    
			}while(reTry);
			
			// Waits for the delete to finish; an update failure ends the wait without error.
			do{
				try{
					bat.device.updateBAT(bat, false);	    
					Thread.sleep(250);
				}catch(Exception ex) {	    	
					return;
		        }
			}while(bat.isCreatingOrDeleting());
	}
	
    public static void delBASProcess(BAS bas) throws EIException, AgentException{

        int deviceUid = bas.device.uid;
        long sasUid = bas.getSASUid();
        
			boolean reTry=false;
			do{
				reTry = false;
				try{				
				    bas.delMe();
				}catch(EIException ei){
	               if(ei.status == 1){
	            	   reTry = true;                	   
	            	   try {
	            		   Thread.sleep(250);
	            	   } catch (InterruptedException e) {
	            		   e.printStackTrace();
	            	   }           			  
	               }else{
		            	   reTry = false;
		            	   throw ei;
	               }
				}	    
			}while(reTry);			
	}
    
    public static void delSMSProcess(SMS sms, Device slaveDevice) throws AgentException, EIException{
    	
    	// Read before delMe so that the async BAS and BATs tied to this media can still be found
    	// afterwards.
    	long mediaId = sms.getAffLogicalMediaId();
    	Device srcDevice = (Device) sms.device;
    	sms.delMe();
    	ArrayList batList = new ArrayList();
		ArrayList basList = new ArrayList();
		BAS basForAsync = slaveDevice.getBASForAsyncByBATUid(mediaId);
		
		if(basForAsync != null){
			batList.addAll(basForAsync.getBelongBAT());
			basList.add(basForAsync);
		}
		
		for(Iterator i = batList.iterator(); i.hasNext();){
			BAT bat = (BAT) i.next();
			
			boolean reTry = false;
			do {
				reTry=false;
				try {
					bat.delMe();
				} catch(EIException ei) {
					ei.printStackTrace();
					
					// Retried every 250 ms while status 1; other failures are logged and the code
					// moves on to the next BAT.
					if (ei.status == 1) {
						reTry = true;
						
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						Tool.printDebugMsg(ei);
						reTry = false;
					}
				}
			} while(reTry);
			
			do {
				try {
					bat.device.refreshEIObjectData(bat);
					Thread.sleep(250);
				} catch(Exception ex) {
					break;
				}
			} while(!bat.isDeleteComplete());
		}
		
		for(Iterator i = basList.iterator(); i.hasNext();){
			BAS bas = (BAS) i.next();
			ArrayList belongBATs = bas.getBelongBAT();
			
			// A BAS is deleted only after all its BATs are gone; a failure there is ignored.
			if(belongBATs.size() == 0){
				try{
					bas.delMe();
				}catch(Exception e){}
								
			}			
		}

		slaveDevice.delAllBasBatForAsyncByMediaId(sms.getAffLogicalMediaId());
    }

	/**
	 * Splits the ratio across the pool's priority tiers, based on the first volume of the BAS.
	 * With no volume that first volume is null, and calculateTierOptimalRatioForVV then throws on
	 * it.
	 */
	private static ArrayList<dataServiceCode.TierValueEntry> getAutoOptimalRatio(BAS basForVV) {
	    ArrayList bats = basForVV.getBelongBAT();
	    BAT bat = null;
	    if(bats.size() > 0)    {
	        bat = (BAT)bats.get(0);
	    }
	    ArrayList<dataServiceCode.TierValueEntry> tierEntryList = basForVV.getOwnSAS().getTierPriority();
	    ArrayList<Integer> tiersToReside = new ArrayList<Integer>();

        for (dataServiceCode.TierValueEntry tierEntry : tierEntryList){
            tiersToReside.add(tierEntry.getTier());
        }
	   return calculateTierOptimalRatioForVV(bat, tiersToReside, true);
	}

	/**
	 * Returns one entry per tier as a percentage of the volume, in ascending tier order. Returns
	 * null when the volume has no pool or BAS, or the pool has no device. A null tier list falls
	 * back to the tiers the BAS resides in.
	 */
	public static ArrayList<dataServiceCode.TierValueEntry> calculateTierOptimalRatioForVV(BAT vv, ArrayList<Integer> tiersToReside, boolean isEnableTier) {
        SAS pool = vv.getOwnSAS();
        BAS bas = vv.getOwnBAS();
        ArrayList<dataServiceCode.TierValueEntry> ret = new ArrayList<dataServiceCode.TierValueEntry>();
        if(pool == null || bas == null){
            return null;
        }

        Device dev = (Device)pool.device;
        if(dev == null){
            return null;
        }

        if( tiersToReside == null)
            tiersToReside = bas.getTierResided();

        int tierRemains = tiersToReside.size();
        // A single tier takes the whole 100 without any pool sizes being read. An empty tier list
        // skips this and the loop, giving an empty result.
        if(tierRemains == 1)
        {
            ret.add(new dataServiceCode.TierValueEntry(tiersToReside.get(0), 100));
            return ret;
        }
        int ratioRemains = 100;
        // Only tiers 0 to 3 are visited; a listed tier outside that range gets no entry, and the
        // total can then fall short of 100.
        for(int i = 0; i < 4; i++)
        {
            if(!tiersToReside.contains(i))
                continue;

            long poolTierSize = pool.getSizeByTierExcludeReserved(i);
            ArrayList<BAT> tVVs = null;
            if(!isEnableTier){
                tVVs = pool.getBelongVirtualVolByTier(i);
                if(!tVVs.contains(vv))
                    tVVs.add(vv);

                // volumes already full in this tier take their used size out of the pool
                for(int k = tVVs.size() - 1; k >= 0; k--)
                {
                    if(tVVs.get(k).getOwnBAS() != null &&
                            !tVVs.get(k).equals(vv) &&
                            ((BAS)tVVs.get(k).getOwnBAS()).isFullInTier(i))
                    {
                        poolTierSize -= tVVs.get(k).getVVUsedSize();
                        tVVs.remove(k);
                    }
                }
            }else{
                tVVs = ((SAS)pool).getBelongVirtualVol();
            }

            // Once the remaining ratio is no more than the tiers left, each later tier gets
            // exactly 1, so every listed tier keeps a share above zero.
            if(ratioRemains <= tierRemains){
                ret.add(new dataServiceCode.TierValueEntry(i, 1));
                ratioRemains--;
                tierRemains--;
            }else if(tierRemains == 1){
                tierRemains--;
                ret.add(new dataServiceCode.TierValueEntry(i, ratioRemains));
                ratioRemains = 0;
            }else{
                tierRemains--;
                if(poolTierSize <= 0){
                    ret.add(new dataServiceCode.TierValueEntry(i, 1));
                    ratioRemains--;
                }else{
                    long ttUsedSize = 0;
                    for(int k = 0; k < tVVs.size(); k++){
                        ttUsedSize += tVVs.get(k).getVVUsedSize();
                    }


                    long vvSize = vv.getVVUsedSize();
                    double ruv = 0;
                    if(ttUsedSize > 0 && vvSize >0)
                        ruv = (double)vvSize / ttUsedSize;

                    long ratioVV = 0;
                    if(ruv>0){
                        // ruv is this volume's share of the tier's used size, so
                        // poolTierSize*ruv/vvSize*100 reduces to poolTierSize*100/ttUsedSize.
                        // Example: poolTierSize 400, ttUsedSize 1000 gives 40, whatever this
                        // volume's own used size is.
                        ratioVV = Math.round(poolTierSize*ruv / vvSize * 100);
                    }else{
                        // With no used size to share by, a tier with free space beyond the used
                        // total takes all it may while leaving 1 per later tier; otherwise it
                        // takes 1.
                        if(poolTierSize>ttUsedSize){
                            ratioVV = ratioRemains - tierRemains;
                        }else{
                            ratioVV = 1;
                        }
                    }

                    // keep at least 1 for each tier still to come
                    if(ratioVV >= (ratioRemains - tierRemains)){
                        ret.add(new dataServiceCode.TierValueEntry(i, (ratioRemains - tierRemains)));
                        ratioRemains = tierRemains;
                    }else{
                        ret.add(new dataServiceCode.TierValueEntry(i, (int) ratioVV));
                        ratioRemains -= ratioVV;
                    }
                }
            }
        }

        return ret;
	}

}
