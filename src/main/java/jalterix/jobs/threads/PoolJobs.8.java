package jalterix.jobs.threads;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

/**
 * 
 * Pool's jobs class
 *
 */
public class PoolJobs extends MyObservable implements Runnable {
	       
    // Devices list
    private ArrayList<Device> devList = null;
    
    /**
    * Set the tiering configuration
    * 
    * @param mediaSetting
    * @return int
    */
	public int setDataTieringNew(boolean create, SAS pool, Vector mediaSetting, ArrayList tierMembers[], long[] tierSize, HashMap addMes, HashMap removeMes) {
		// Reconciles the requested tier membership with the pool's current tier groups, then
		// applies removals, per-tier media extent groups, priorities, reserve ratios and
		// additions. Returns 0, or -1 if any step failed or threw; failures are logged, not
		// rethrown.
		Tool.printDebugMsg("pool "+pool.getSASIdString()+", Device "+pool.device.uid+", setDataTiering mediaSetting "+mediaSetting);
		Device dev = QuickFunc.getDeviceByUid(devList,pool.device.uid);
		int  rc = 0;
		// The debug line above already dereferences pool, so a null pool throws before reaching
		// this check.
		if ( pool != null ) {
            try {
                pool.initAttribute();    
            } catch(Exception e) {
                Tool.printDebugMsg("pool initAttribute exception ", e);
            }			
            
			boolean isCreate = false;
			// Both maps null means a fresh setup, which later forces default reserve ratios
			// instead of keeping existing ones.
			if ( addMes == null && removeMes == null ) {
				isCreate = true;
			}

			ArrayList<dataServiceCode.TierMEListEntry> tierGroupLists;
			ArrayList[] oriTierMembers = new ArrayList[tierMembers.length];
			// Holds four tiers; tierMembers longer than four overflows this array.
			boolean modified[] = {false, false, false, false};
			ArrayList<dataServiceCode.TierMEListEntry> oriGroup = pool.getTierMediaExtentGroup();
			if ( oriGroup == null ) oriGroup = new ArrayList<dataServiceCode.TierMEListEntry>();
			Tool.printDebugMsg("oriGroup "+oriGroup);
			ArrayList<Integer> tierToDoList = new ArrayList<Integer>();
			ArrayList<Integer> tierToAddList = new ArrayList<Integer>();
			ArrayList<Integer> tierToModList = new ArrayList<Integer>();
			ArrayList<Integer> tierToRemList = new ArrayList<Integer>();
			ArrayList<SASMediaExtent> meListToPoll = new ArrayList<SASMediaExtent>();
			for(int tier=0;tier<tierMembers.length;tier++) {
				modified[tier] = false;
				oriTierMembers[tier] = new ArrayList();
			}
			// With both maps given, a changed extent is applied only if the user marked it:
			// unmarked additions are dropped and unmarked removals are restored into tierMembers,
			// which mutates the caller's lists.
			if ( addMes != null && removeMes != null ) {				
				Tool.printDebugMsg("setDataTieringNew... addMes "+addMes.keySet());
				Tool.printDebugMsg("setDataTieringNew... removeMes "+removeMes.keySet());
				for(int tier=0;tier<tierMembers.length;tier++) {
					ArrayList melist = tierMembers[tier];
					boolean found = false;
					for ( dataServiceCode.TierMEListEntry orientry : oriGroup) {
						int oriTier = orientry.getTier();
						if ( oriTier == tier ) {
							found = true;
							ArrayList oriUids = orientry.getUidList();
							// check new mes not in old mes group
							for(Iterator iNew=melist.iterator();iNew.hasNext();) {
								SASMediaExtent me = (SASMediaExtent)iNew.next();
								long newid = me.getMediaExtentUid();
								boolean newFoundinOld = false;
								loopOri2:
								for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
									long oldid = (Long) iOld.next();
									if ( newid == oldid ) {
										newFoundinOld = true;
										break loopOri2;
									}
								}
								if ( !newFoundinOld ) {
									Tool.printDebugMsg("is me for add "+newid);
									if ( addMes.get(newid) == null ) {
										// Removing from melist while its iterator is open makes
										// the next call to next() throw
										// ConcurrentModificationException, unless this was the
										// last element.
										tierMembers[tier].remove(me);
										Tool.printDebugMsg("me not for add "+newid);
									}		
								}
							}
							// check old mes group in new mes 
							for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
								long oldid = (Long) iOld.next();
								boolean oldFoundinNew = false;
								loopNew3:
									for(Iterator iNew=melist.iterator();iNew.hasNext();) {
										SASMediaExtent me = (SASMediaExtent)iNew.next();
										long newid = me.getMediaExtentUid();
										if ( newid == oldid ) {
											oldFoundinNew = true;
											break loopNew3;
										}
									}
								if ( !oldFoundinNew ) {
									Tool.printDebugMsg("is me for remove "+oldid);
									if ( removeMes.get(oldid) == null ) {
										SASMediaExtent newMe = getSASMe(oldid);
										tierMembers[tier].add(newMe);
										Tool.printDebugMsg("me not for remove "+oldid);		
									}		
								}
							}
						}
					}
					if ( !found ) {
						for(Iterator iNew=melist.iterator();iNew.hasNext();) {
							SASMediaExtent me = (SASMediaExtent)iNew.next();
							long newid = me.getMediaExtentUid();
							Tool.printDebugMsg("is me for add "+newid);
							if ( addMes.get(newid) == null ) {
								tierMembers[tier].remove(me);
								Tool.printDebugMsg("me not for add "+newid);
							}		
						}
					}
				}				
			}
			for(int tier=0;tier<tierMembers.length;tier++) {
				ArrayList melist = tierMembers[tier];
				Tool.printDebugMsg("tier "+tier+", melist "+melist);
				boolean found = false;
				loop0:
				for ( dataServiceCode.TierMEListEntry orientry : oriGroup) {
					int oriTier = orientry.getTier();
					if ( oriTier == tier ) {
						found = true;
						ArrayList oriUids = orientry.getUidList();
						for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
							long oldid = (Long) iOld.next();
							oriTierMembers[tier].add(getSASMe(oldid));
						}
						Tool.printDebugMsg("tier "+tier+", oriTierMembers "+oriTierMembers[tier]);
						// An existing tier now empty is flagged modified but not queued here; the
						// removal pass below picks it up.
						if ( melist.size() == 0 ) {
							modified[tier] = true;
							break loop0;
						}
						int matchid = 0;
						for(Iterator iOld=oriUids.iterator();iOld.hasNext();) {
							long oldid = (Long) iOld.next();
							boolean meFound = false;
							for(Iterator iNew=melist.iterator();iNew.hasNext();) {
								SASMediaExtent me = (SASMediaExtent)iNew.next();
								long newid = me.getMediaExtentUid();
								if ( newid == oldid ) {											
									matchid ++;
									meFound = true;
								}
							}
							if ( !meFound ) {
								meListToPoll.add(getSASMe(oldid));
							}
						}
						// Unchanged only when every old uid matched and the counts agree, e.g. old
						// {1,2}, new {2,1} gives matchid 2 on both sides.
						if ( matchid == melist.size() && matchid == oriUids.size() ) {
							// no change
						} else {
							modified[tier] = true;
							tierToDoList.add(tier);
							tierToModList.add(tier);
						}
						break loop0;
					}
				}
				if ( !found ) {
					if ( melist.size() == 0 ) {
						// no change
					} else {
						modified[tier] = true;
						tierToDoList.add(tier);
						tierToAddList.add(tier);
					}					
				}
			}

			for(int tier=0;tier<tierMembers.length;tier++) {
				// check if this tier is removed
				if (modified[tier] && !tierToDoList.contains(tier)) {
					tierToDoList.add(tier);
					tierToRemList.add(tier);
					meListToPoll.addAll(oriTierMembers[tier]);
				}
			}
			
			// Queued tiers are in order modify, add, then remove, so the first tiersToModOrAdd
			// entries of tierToDoList are the non-removal tiers.
			int tiersToModOrAdd = tierToAddList.size()+tierToModList.size();
			Tool.printDebugMsg("tierToDoList "+tierToDoList);
			Tool.printDebugMsg("tierToModList "+tierToModList);
			Tool.printDebugMsg("tierToAddList "+tierToAddList);
			Tool.printDebugMsg("tierToRemList "+tierToRemList);

			HashMap initTierPrioritys = new HashMap();
			HashMap initTierRatios = new HashMap();
			HashMap oriTierRatios = new HashMap();

			ArrayList<dataServiceCode.TierValueEntry> oriRatio = pool.getReserveRatio();
			int oriLastTier = -1, lastTier = -1;			 
			for(int i=0;i<oriRatio.size();i++) {
				oriTierRatios.put(oriRatio.get(i).getTier(), oriRatio.get(i));
				if ( oriRatio.get(i).getTier() > oriLastTier ) oriLastTier = oriRatio.get(i).getTier();
			}
			for(int i=0;i<mediaSetting.size();i++) {
				// Field 7 of each media setting row is read as the tier number; a non-numeric
				// value throws NumberFormatException.
				int tier = Integer.valueOf(((Vector)mediaSetting.get(i)).get(7).toString());
				if ( tier > lastTier ) lastTier = tier;
			}
			for(int i=0;i<mediaSetting.size();i++) {
				int tier = Integer.valueOf(((Vector)mediaSetting.get(i)).get(7).toString());
				// Priority is tier plus one, e.g. tier 0 gets priority 1.
				initTierPrioritys.put(tier,new dataServiceCode.TierValueEntry(tier,tier+1));
				// The highest configured tier always gets ratio 0; other tiers keep their old
				// ratio unless creating, or unless that tier was the old last tier with ratio 0,
				// and otherwise default to 10.
				if ( tier == lastTier ) {
					initTierRatios.put(tier,new dataServiceCode.TierValueEntry(tier,0));
				} else {
					if (oriTierRatios.get(tier) != null && !isCreate && !( tier == oriLastTier && ((dataServiceCode.TierValueEntry)oriTierRatios.get(tier)).getValue() == 0 )) {
						initTierRatios.put(tier,oriTierRatios.get(tier));
					} else {
						initTierRatios.put(tier,new dataServiceCode.TierValueEntry(tier,10));
					}
				}
			}
			
			try {
				if ( removeVVTierbySAS(pool, tierToRemList) < 0 ) {
					rc = -1;
				}
								
				// Only removals pending: priorities and ratios are applied once here, since the
				// per-tier loop below never reaches the index where they are set.
				if ( tiersToModOrAdd == 0 && tierToDoList.size() > 0 ) {
	            	// setTierPriority 
	            	if ( initTierPrioritys.size() != 0 ) {
	            		Tool.printDebugMsg("setTierPriority "+initTierPrioritys.values());
	            		pool.setTierPriority(new ArrayList(initTierPrioritys.values()));
	            	}
		            
		            // setReserveRatio 
	            	if ( initTierPrioritys.size() != 0 ) {
	            		Tool.printDebugMsg("setReserveRatio "+initTierRatios.values());
	            		pool.setReserveRatio(new ArrayList(initTierRatios.values()));
		            	pool.setReserveRatioForMigrate(new ArrayList(initTierRatios.values()));
	            	}
				}

				ArrayList priList=null, ratioList=null;
				for(int i=0;i<tierToDoList.size();i++) {

					int tier = Integer.valueOf(tierToDoList.get(i));
					ArrayList melist = tierMembers[tier];
					if ( melist != null ) {
						tierGroupLists = new ArrayList<dataServiceCode.TierMEListEntry>();
						tierGroupLists.add(new dataServiceCode.TierMEListEntry(tier,melist));
						// setTierMediaExtentGroup
						Tool.printDebugMsg("setTierMediaExtentGroup "+tierGroupLists);
						pool.setTierMediaExtentGroup(tierGroupLists,create);
						
						// Without multi-extent migration support, each extent in the tier is
						// watched by a polling thread and the loop blocks until all of them
						// finish.
						if ( melist.size() > 0 && !dev.supportMultipleMEmigration() ) {
							Tool.printDebugMsg("meList of tier "+tier+" : "+melist);
							ArrayList pollingThreads = new ArrayList();
							for ( Iterator iMe = melist.iterator(); iMe.hasNext(); ) {
								SASMediaExtent realSASMediaExtent = (SASMediaExtent)iMe.next();
								try {
									PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
									pollingThread.start();
									pollingThreads.add(pollingThread);
								} catch (Exception e) {
									Tool.printDebugMsg("PollingSASMeThread exception ", e);
								}
							}
							Tool.printDebugMsg("pollingThreads.size "+pollingThreads.size());
							// wait until a polling thread is available
							while(pollingThreads.size() == 0) {
								try {
									Thread.sleep(5);
								} catch (Exception e) {}
							}
							try {
								for ( Iterator iThread = pollingThreads.iterator(); iThread.hasNext(); ) {								
									PollingSASMeTierdMigrateThread poolingthread = (PollingSASMeTierdMigrateThread)iThread.next();
									do {
										try {
											Thread.sleep(1000);
										} catch (Exception e) {}
									} while ( poolingthread.isInProgress() );
								}
							} catch (Exception e ) {
								// ignored, polling ends here
							} finally {
								Tool.printDebugMsg("End of polling SASMediaExtent ");
							}
						}
					}
					// Polls the extents leaving tiers after each tier group change.
					if ( !dev.supportMultipleMEmigration() ) pollingSASME(meListToPoll);
					// Priorities and ratios are set right after the last modify or add tier is
					// applied.
					if ( i == tiersToModOrAdd - 1 ) {
						if (initTierPrioritys.size() != 0 ) priList = new ArrayList(initTierPrioritys.values());
						if (initTierPrioritys.size() != 0 ) ratioList = new ArrayList(initTierRatios.values());
						
						if ( priList != null ) {
		            		Tool.printDebugMsg("setTierPriority "+priList);
		            		pool.setTierPriority(priList);
		            	}
		            
						if ( ratioList != null ) {
							Tool.printDebugMsg("setReserveRatio "+ratioList);
		            		pool.setReserveRatio(ratioList);
			            }
					}
				}
				// With multi-extent migration, leaving extents are polled once after all groups
				// are set.
				if ( dev.supportMultipleMEmigration() ) pollingSASME(meListToPoll);
				// Runs even if removal failed; rc stays -1 in that case.
				if ( addVVTierbySAS(pool, tierToAddList) < 0 ) {
					rc = -1;
				}
		      
			} catch (Exception e) {
				rc = -1;
				Tool.printDebugMsg("set data tier failed ", e);
			}
			try {
                // Refreshes the pool's cached attributes so they reflect the new tiering, even
                // after a failure.
                pool.initAttribute();    
            } catch(Exception e) {
                Tool.printDebugMsg("pool initAttribute exception ", e);
            }
		}
	    return rc;
	}



}
