package jalterix.jobs.threads;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import tool.Tool;

public class PoolJobs extends MyObservable implements Runnable {
	private ArrayList<Device> devList = null;
	
	public void checkPoolAndAssignTier(SAS sas, ArrayList<Integer> assingTierList, boolean hasAutoTierExtension) throws Exception {
		//1. Check if SAS/Auto-storage-tiering is supported by the pool and firmware
		//2. Media extents of slot A LDs go to the first assigned tier, those of slot B LDs to the second
		if (!hasAutoTierExtension 
			|| !sas.isStorageTieringSupport(this.devList, hasAutoTierExtension) 
			|| !sas.isPool()
			|| !sas.isOnline()) {
			throw new Exception();
		}
		
		try { 
            // Get storage pool's tier media extent group (TierME) list
            ArrayList<dataServiceCode.TierMEListEntry> targetTierMEGrpList = sas.getTierMediaExtentGroup();
            Tool.printDebugMsg("checkPoolAndAssignTier, tierMeList " + targetTierMEGrpList);
            // Tiers are only assigned when the pool has no tier media extent group yet; an already
            // tiered pool is left as it is.
            if (targetTierMEGrpList.size() == 0) {
            	// On DS devices the distribute sections are switched to the tiering settings
            	// before assignment; a failure here is ignored and assignment goes on.
            	if (sas.device.isDS()) {
            		int DS_LD = 0; 
            	    try {
            			sas.setDistributeLDSection(DS_LD);
            		} catch(Exception ex) {            			
            		}
            		
            	    int DS_REP = 3;
            	    try {
            	    	sas.setDistributeDataSection(DS_REP);
            		} catch(Exception ex) {
            		}
            	}
            	
                // Get media extents in the pool
                // Assign the media extents by TierId to the target TierME
                ArrayList<SASMediaExtent> meList = sas.getBelongMediaExtent();
                Tool.printDebugMsg("checkPoolAndAssignTier, meList " + meList);
                
                int totalPoolUsedSize = 0;
                int totalSlotA_PoolUsedSize = 0;
                // Four fixed tier slots, indexed directly by tier number; any tier value outside
                // 0..3 throws and is caught by the outer handler.
                ArrayList[] tierMEGrp = new ArrayList[4];
                for (int i=0; i < tierMEGrp.length; i++) tierMEGrp[i] = new ArrayList();
                for (int i=0; i < meList.size(); i++) {
                	SASMediaExtent me = meList.get(i);
                	if (me == null) continue;
                	
                	String raidLev = "";
            		LogicalDrive currentLD = me.getLD(this.devList);
            		Disk dsk = null;
					if (null != currentLD) {
						raidLev = getRaidLevelString(currentLD.getRaidLevel());
						// The LD may have no disk
						dsk = currentLD.getDiskList().size() > 0 ? (Disk)(currentLD.getDiskList().get(0)) : null;
					}
					
                	// A single assigned tier puts every media extent into it, regardless of its LD
                	// or controller slot.
                	if (1 == assingTierList.size()) {
                		// If only one instance in assignTierList, then the all LD will be set the same tier from assignTierList.get(0).
                		tierMEGrp[assingTierList.get(0)].add(me);
                	} else {
                		// With more than one assigned tier, the LD's controller slot (0 or 1)
                		// indexes assingTierList, so the list needs an entry for every slot in
                		// use; a media extent with no LD makes currentLD null here.
                		tierMEGrp[assingTierList.get(currentLD.getAssignController())].add(me);
                		
                		totalPoolUsedSize += currentLD.getUsedSize();
                		if (currentLD.getAssignController() == 0)
                			totalSlotA_PoolUsedSize += currentLD.getUsedSize();
                	}
                }
                
                ArrayList<dataServiceCode.TierValueEntry> tierPriorityList = new ArrayList<dataServiceCode.TierValueEntry>();
                ArrayList<dataServiceCode.TierValueEntry> reserveRatioList = new ArrayList<dataServiceCode.TierValueEntry>();
                ArrayList<dataServiceCode.TierValueEntry> optimalTierValueList = new ArrayList<dataServiceCode.TierValueEntry>();
                
                // The highest numbered tier holding any media extent is the one that gets reserve
                // ratio 0; every lower used tier reserves 10.
                int lastUsedTier = -1;
                for (int i=0; i < tierMEGrp.length; i++) {
                	ArrayList meGrp = tierMEGrp[i];
                	if (null != meGrp && meGrp.size() > 0)
                		lastUsedTier = i;
                }
                
                boolean first = true;
                for (int i=0; i < tierMEGrp.length; i++) {
                	ArrayList meGrp = tierMEGrp[i];
                	if (null == meGrp || meGrp.size() <= 0) {
                		continue;
                	}
                	
                	ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
                	tierLists.add(new dataServiceCode.TierMEListEntry(i, meGrp));
                	// Priority is the tier number plus one, so tier 0 has priority 1.
                	tierPriorityList.add(new dataServiceCode.TierValueEntry(i, i+1));
                	if (i == lastUsedTier)
                		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 0));
                	else
                		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 10));
                	
                	Tool.printDebugMsg("checkPoolAndAssignTier, tierLists " + tierLists);
                	// Only the first call passes true, so a caller can tell the first group write
                	// in this run apart from the later ones that add to it.
                	sas.setTierMediaExtentGroup(tierLists, first);
                	first = false;
                	
                	Tool.printDebugMsg("meList of tier " + i + " : " + meGrp);               	
                	
                	// One polling thread per media extent, each checking every 60 units of its own
                	// interval; a thread that fails to start is skipped and not waited on.
                	ArrayList<Thread> pollingThreads = new ArrayList<Thread>();
                	Iterator iMe = meGrp.iterator();
                	while (iMe.hasNext()) {
                		SASMediaExtent realSASMediaExtent = (SASMediaExtent)iMe.next();
                		try {
                			int pollingInterval = 60;
                			PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, pollingInterval);
                			pollingThread.start();
                			pollingThreads.add(pollingThread);
                		} catch (Exception ex) {
                			Tool.printDebugMsg("PollingSASMeThread exception ", ex);
                		}
    				}
                	
                	Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
                	// Wait until every polling thread has finished the tier migration
                	while(true) {
    					if (pollingThreads.size() != 0) {
    						try {
    							for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
    								PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread)p.next();
    								do {
    									try {
    										Thread.sleep(1L * 1000L);
    									}
    									catch(Exception ex) {
    									}
    								} while (thread.isInProgress());
    							}
    						}
    						catch(Exception ex_1) { 
    						}
    						finally {
    							Tool.printDebugMsg("End of polling SASMediaExtent ");
    						}
    						break;
    					}
    					
    					try {
    						Thread.sleep(5L);
    					}
    					catch(Exception ex) {
    					}
    				}
                }
                
                Tool.printDebugMsg("checkPoolAndAssignTier, priorityValueLists " + tierPriorityList);                
                Tool.printDebugMsg("checkPoolAndAssignTier, reserveRatioLists " + reserveRatioList);
                
                DataServiceDatabase dataServDB = new DataServiceDatabase();
                
                // A zero total would divide by zero in the ratio, so it falls back to a single
                // tier at 100%.
                if(assingTierList.size() == 1 || totalPoolUsedSize == 0) { // If all LD had set the same tier, then the percentage of that tier should be 100%.
                	optimalTierValueList.add(new dataServiceCode.TierValueEntry(assingTierList.get(0), 100));
                	dataServDB.setOptTierRatioList(optimalTierValueList, tierPriorityList);
                } else {
                	// Integer percentage of pool used size that sits on slot A LDs; example: 300
                	// of 1000 gives 30, so the first assigned tier gets 30 and the second 70. The
                	// multiply by 100 is done in int and can overflow for large used sizes.
                	int tierUsedPercentageInSlotA = 100 * totalSlotA_PoolUsedSize / totalPoolUsedSize;
                	optimalTierValueList.add(new dataServiceCode.TierValueEntry(assingTierList.get(0), tierUsedPercentageInSlotA));
                	optimalTierValueList.add(new dataServiceCode.TierValueEntry(assingTierList.get(1), 100-tierUsedPercentageInSlotA));
                	dataServDB.setOptTierRatioList(optimalTierValueList, tierPriorityList);
                }
                
                try {
                    sas.setTierPriority(tierPriorityList);
                    sas.setReserveRatio(reserveRatioList);
                    
                    ArrayList basList = sas.getBelongBAS();
                    Iterator itrBAS = basList.iterator();
                	while (itrBAS.hasNext()) {
                		BAS tmpBAS = (BAS)itrBAS.next();
                		Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", TODO: completeBASTierAttribute");
                		/*
                		 * no tier priority yet : first time to enable auto-tier
                		 */
                		boolean bReset = tmpBAS.getTierPriority().size() == 0 ? true : false;
                		int errorModule = QuickFunc.completeBASTierAttribute(tmpBAS, bReset, optimalTierValueList);
                		if (errorModule != 0)
                		    Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", completeBASTierAttribute fail ");
                		
                		if (tmpBAS.isBASForVirtualVolume()) {
                			ArrayList batlist = tmpBAS.getBelongVV();
                			if (batlist.size() > 0) {
                				BAT bat = (BAT)batlist.get(0);
                				
                				// Reset the min virtual volume size of non-preallocated volumes without tier priority
                				if (tmpBAS.getTierPriority().size() == 0 &&
                					tmpBAS.getMinVirtualVolSize() != 0 &&
                					!tmpBAS.isPreallocate()) {
                					
                					try {
                						tmpBAS.setMinVirtualVolumeSize(0, bat);
                					}
                					catch (Exception e) {
                						Tool.printDebugMsg("setMinVirtualVolumeSize exception ", e);
                					}
                    			}
                			}
                		}
                	}
                } catch (Exception ex) {
                	Tool.printDebugMsg("setTier failed ", ex);
                }
            }
        } catch (Exception ex) {
        	Tool.printDebugMsg("checkPoolAndAssignTier failed ", ex);
        }
	}
	
	void checkEnableTierSetting(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList, boolean hasAutoTierExtension) throws JobException {
        //Step 1. throws exception if target device not support Auto-tiering or current pool is not an online SAS pool.
        if(!hasAutoTierExtension ||
            !sas.isStorageTieringSupport(this.devList, hasAutoTierExtension) || 
            !sas.isPool() || 
            !sas.isOnline()) {
            throw new JobException(14, "msg_funNotSupport");
        }
        
        //Step 2. If the SAS pool contains block allocation-based virtual volume, 
        //it must try to enable two-tier. Otherwise one tier only, unless the device supports online tier change.
    	if (sas.hasInSysLBVV()) {
        	// A pool with block allocation-based virtual volumes needs exactly two tiers, since
        	// tiers are later chosen by controller slot 0 and 1.
        	if (tierList.size() != 2) {
    			throw new JobException(20, "onePool_tasks_msg_enableTier_onboardLBWithTwoTier");
            }
    	} else if (!sas.device.supportTierOnlineChange() ) {
    		//Without online tier change, only one tier can be set.
    		if(tierList.size() != 1) {
    			throw new JobException(20, "onePool_tasks_msg_enableTier_canUseOneTierOnly");
    	    }
    	} else {
    		// With online tier change, either one tier for all LDs or one tier per LD, matched by
    		// list position.
    		if (tierList.size() != 1 && ldList.size() != tierList.size()) {
    			//With several tiers, number of LD and RAID tier count must equal.
    			throw new JobException(20, "onePool_tasks_msg_enableTier_LDCountEqaulTierCount");
    		}
    	}
	}
	
	public void disableTier(SAS sas) throws JobException {
		// Disabling needs both tiering support and online tier change; otherwise nothing is
		// changed.
		if (!sas.device.isStorageTieringEISupport() || !sas.device.supportTierOnlineChange()) {
			throw new JobException(14, "msg_funNotSupport");
		}
        
        try {
		    sas.updateAllTieringAttribute();
        } catch (Exception ex) {
        	
        }

        // Fails if the pool has no tier group
        final int srcTierCount = sas.getTierGroupCount();
        if (srcTierCount <= 0) {
        	throw new JobException(1, "onePool_tasks_msg_disableTierFail");
        }
        
        ArrayList<BAS> basList = sas.getBelongBAS();
        Iterator itrBAS = basList.iterator();
    	while (itrBAS.hasNext()) {
    		BAS tmpBAS = (BAS)itrBAS.next();
    		// Virtual volume tier attributes are cleared before the pool's, and the first failure
    		// stops the disable with the pool still tiered.
    		if (!tmpBAS.clearTierAttr4VV()) {
    			throw new JobException(1, "onePool_tasks_msg_disableTierFail");
    		}
    	}
    	
    	if (!sas.clearTierAttr4Pool()) {
    		throw new JobException(1, "onePool_tasks_msg_disableTierFail");
    	}
    	
    	// Puts the DS distribute sections back to their non-tiered values, in the reverse order of
    	// enabling; failures are ignored.
    	if (sas.device.isDS()) {
    		int DS_LD = 0; 
    		try {
    			sas.setDistributeDataSection(DS_LD);
    		} catch(Exception ex) {            			
    		}
    		
    	    int DS_REP = 1;
    	    try {
    	    	sas.setDistributeLDSection(DS_REP);
    		} catch(Exception ex) {
    		}
    	}
	}
	
	public void enableTier(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList, boolean hasAutoTierExtension) throws JobException {
        //1. Check if SAS/Auto-storage-tiering is supported by the pool and firmware
        //2. Assign the media extents of the LDs to the given tiers
		checkEnableTierSetting(sas, ldList, tierList, hasAutoTierExtension);
		
        // If the SAS pool already has tiers configured,
        // disable them first when online tier change is supported.
		try {
		    sas.updateAllTieringAttribute();
        } catch (Exception ex) {
        	
        }
		// A pool that already has tiers must be disabled first, which is only allowed with online
		// tier change.
		if (sas.getTierMediaExtentGroup().size() != 0) {
			if (!sas.device.supportTierOnlineChange()) {
				throw new JobException(15, "msg_Tieralreadyenabled");
	        }else{
	        	disableTier(sas);
	        }
        }
        
        try {
			if (sas.device.isDS()) {
				int DS_LD = 0; 
	    		try {
	    			sas.setDistributeLDSection(DS_LD);
	    		} catch(Exception ex) {            			
	    		}
	    		
	    	    int DS_REP = 3;
	    	    try {
	    	    	sas.setDistributeDataSection(DS_REP);
	    		} catch(Exception ex) {
	    		}
			}
        	
        	setSASTierAttribute(sas, ldList, tierList);
        	
        	// check all BAS, if it hasn't tier attribute, add tier attribute to it.
        	ArrayList<dataServiceCode.TierValueEntry> optimalTierValueList = null;
        	// The optimal ratio is only computed for pools with block allocation-based virtual
        	// volumes; otherwise null is passed to completeBASTierAttribute.
        	if (sas.hasInSysLBVV()) {
        		optimalTierValueList = calculateTierOptimalRatioForInSysLBVV(sas, ldList, tierList);
        	}
        	
        	ArrayList basList = sas.getBelongBAS();
            Iterator itrBAS = basList.iterator();
        	while (itrBAS.hasNext()) {
        		BAS tmpBAS = (BAS)itrBAS.next();
        		Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", TODO: completeBASTierAttribute");
        		/*
        		 * no tier priority yet : first time to enable auto-tier
        		 */
        		boolean bReset = tmpBAS.getTierPriority().size() == 0 ? true : false;
        		int errorModule = QuickFunc.completeBASTierAttribute(tmpBAS, bReset, optimalTierValueList);
        		if (errorModule != 0)
        		    Tool.printDebugMsg("BAS " + tmpBAS.getBASIdString() + ", completeBASTierAttribute fail ");
        		
        		if (tmpBAS.isBASForVirtualVolume()) {
        			ArrayList batlist = tmpBAS.getBelongVV();
        			if (batlist.size() > 0) {
        				BAT bat = (BAT)batlist.get(0);
        				
        				// Reset the min virtual volume size of non-preallocated volumes without tier priority
        				if (tmpBAS.getTierPriority().size() == 0 &&
        					tmpBAS.getMinVirtualVolSize() != 0 &&
        					!tmpBAS.isPreallocate()) {
        					
        					try {
        						tmpBAS.setMinVirtualVolumeSize(0, bat);
        					}
        					catch (Exception e) {
        						Tool.printDebugMsg("setMinVirtualVolumeSize exception ", e);
        					}
                		}
        			}
        		}
        	}
		} catch (Exception ex) {
			Tool.printDebugMsg("Failed to enable tier:" + ex.toString());
			// Any failure after validation, including one from setSASTierAttribute, is reported as
			// the same enable-tier failure.
			throw new JobException(21, "onePool_tasks_msg_enableTierFail");
		}
	}
	
	public void setSASTierAttribute(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList) throws JobException {
        try { 
            ArrayList[] tierMEGrp = new ArrayList[4];
            for (int i=0; i < tierMEGrp.length; i++) tierMEGrp[i] = new ArrayList();
            for(int ldSeq = 0; ldSeq<ldList.size();ldSeq++){
            	int tier = -1;
            	// Tier choice: the controller slot for virtual volume pools, the one tier when
            	// only one is given, otherwise the tier at the LD's position in the list.
            	if (sas.hasInSysLBVV()) {
            		//The tier is chosen by the controller slot the LD is assigned to.
            		LogicalDrive ld = sas.device.getLDObject(ldList.get(ldSeq));
            		tier = tierList.get(ld.getAssignController());
            	} else if(tierList.size() == 1) {
            		tier = tierList.get(0);
    			} else {
    				tier = tierList.get(ldSeq);
    			}
            	
            	// Media extents are matched to the LD by id; an LD with none adds nothing to any
            	// tier.
            	ArrayList<SASMediaExtent> mes = sas.getBelongMediaExtent();
            	for(SASMediaExtent me : mes){
            		if(me.getLdLvId()==ldList.get(ldSeq)){
            			tierMEGrp[tier].add(me);
            		}
            	}
            }
            
            ArrayList<dataServiceCode.TierValueEntry> tierPriorityList = new ArrayList<dataServiceCode.TierValueEntry>();
            ArrayList<dataServiceCode.TierValueEntry> reserveRatioList = new ArrayList<dataServiceCode.TierValueEntry>();
            
            int lastUsedTier = -1;
            for (int i=0; i < tierMEGrp.length; i++) {
            	ArrayList meGrp = tierMEGrp[i];
            	if (null != meGrp && meGrp.size() > 0)
            		lastUsedTier = i;
            }
            
            boolean first = true;
            for (int i=0; i < tierMEGrp.length; i++) {
            	ArrayList meGrp = tierMEGrp[i];
            	if (null == meGrp || meGrp.size() <= 0) {
            		continue;
            	}
            	
            	ArrayList<dataServiceCode.TierMEListEntry> tierLists = new ArrayList<dataServiceCode.TierMEListEntry>();
            	tierLists.add(new dataServiceCode.TierMEListEntry(i, meGrp));
            	tierPriorityList.add(new dataServiceCode.TierValueEntry(i, i+1));
            	if (i == lastUsedTier)
            		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 0));
            	else
            		reserveRatioList.add(new dataServiceCode.TierValueEntry(i, 10));
            	
            	Tool.printDebugMsg("checkPoolAndAssignTier, tierLists " + tierLists);
            	sas.setTierMediaExtentGroup(tierLists, first);
            	first = false;
            	
            	Tool.printDebugMsg("meList of tier " + i + " : " + meGrp);               	
            	
            	ArrayList<Thread> pollingThreads = new ArrayList<Thread>();
            	Iterator iMe = meGrp.iterator();
            	while (iMe.hasNext()) {
            		SASMediaExtent realSASMediaExtent = (SASMediaExtent)iMe.next();
            		try {
            			int pollingInterval = 60;
            			PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, pollingInterval);
            			pollingThread.start();
            			pollingThreads.add(pollingThread);
            		} catch (Exception ex) {
            			Tool.printDebugMsg("PollingSASMeThread exception ", ex);
            		}
				}
            	
            	Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
            	// Wait until every polling thread has finished the tier migration
            	while(true) {
					if (pollingThreads.size() != 0) {
						try {
							for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
								PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread)p.next();
								do {
									try {
										Thread.sleep(1L * 1000L);
									}
									catch(Exception ex) {
									}
								} while (thread.isInProgress());
							}
						}
						catch(Exception ex_1) { 
						}
						finally {
							Tool.printDebugMsg("End of polling SASMediaExtent ");
						}
						break;
					}
					
					try {
						Thread.sleep(5L);
					}
					catch(Exception ex) {
					}
				}
            }
            
            Tool.printDebugMsg("checkPoolAndAssignTier, priorityValueLists " + tierPriorityList);                
            Tool.printDebugMsg("checkPoolAndAssignTier, reserveRatioLists " + reserveRatioList);
            
            try {
                sas.setTierPriority(tierPriorityList);
                sas.setReserveRatio(reserveRatioList);
            } catch (Exception ex) {
            	Tool.printDebugMsg("setTierPriority & setReserveRatio failed ", ex);
            	// A failure setting priority or reserve ratio ends the enable after media extent
            	// groups have already been written.
            	throw new JobException(21, "onePool_tasks_msg_enableTierFail");
            }
            
            try {
            	// A failed refresh is only logged; the tier settings themselves have already been
            	// written.
            	sas.updateAllTieringAttribute();
            } catch (Exception ex) {
            	Tool.printDebugMsg("updateAllTieringAttribute failed ", ex);
            }
        
        } catch (Exception ex) {
        	Tool.printDebugMsg("setSASTierAttribute failed ", ex);
        	throw new JobException(21, "onePool_tasks_msg_enableTierFail");
        }
	}
	
	/**
	 * Calculate optimal tier ratio from the used size of the LDs in each tier
	 */
	private ArrayList<dataServiceCode.TierValueEntry> calculateTierOptimalRatioForInSysLBVV(SAS sas, ArrayList<Integer> ldList, ArrayList<Integer> tierList) {
		// Used size is summed per tier, with the tier chosen by the LD's assigned controller slot,
		// so two LDs on the same slot add into one entry.
		HashMap<Integer, Long> tierToTotoalLDSize = new HashMap<Integer, Long>();
		for (int i = 0; i < ldList.size(); i++) {
			LogicalDrive ld = sas.device.getLDObject(ldList.get(i));
    		int tierLv = tierList.get(ld.getAssignController());
    		long size = ld.getUsedSize();
    		if (tierToTotoalLDSize.containsKey(tierLv)) {
    			size += (tierToTotoalLDSize.get(tierLv).longValue());
    		}
    		tierToTotoalLDSize.put(tierLv, size);
		}
    		
		long totalUsedSize = 0;
		for (int tier: tierToTotoalLDSize.keySet()) {
   			totalUsedSize += tierToTotoalLDSize.get(tier).longValue();
   		}
    		
   		ArrayList<dataServiceCode.TierValueEntry> optRatio = new ArrayList<dataServiceCode.TierValueEntry>();
   		int cnt = 0, totalRatio = 0;
   		for (int tier: tierToTotoalLDSize.keySet()) {
   			long size = tierToTotoalLDSize.get(tier);
   			int ratio = 0;
   			// The last tier visited takes 100 minus the sum so far, so the ratios always add up to
   			// 100 despite integer truncation; the order comes from HashMap key iteration, so which
   			// tier absorbs the remainder is not fixed.
   			if (cnt == tierToTotoalLDSize.size() - 1) {
   				// For last tier, recalculate ratio.
   				ratio = 100 - totalRatio;
  			} else if (totalUsedSize == 0) {
  				// With no used size anywhere, every tier but the last gets an even integer share;
  				// example: 3 tiers give 33 and 33, and the last gets 34.
  				ratio = 100 / tierToTotoalLDSize.size();
  			} else {
  				// Rounds each share down to a whole percent but never lets a tier with used space
  				// drop to 0; example: sizes 995 and 5 of 1000 give 99 for the first tier and
  				// 100-99 = 1 for the last, so the total is still exactly 100.
  				ratio = (int) (100 * size / totalUsedSize) == 0 ? 1 : (int) (100 * size / totalUsedSize);
  			}
    			
   			optRatio.add(new dataServiceCode.TierValueEntry(tier, ratio));
   			totalRatio = totalRatio + ratio;
   			cnt++;
   		}
   		
   		return optRatio;
    }
}
