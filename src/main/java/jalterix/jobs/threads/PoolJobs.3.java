package jalterix.jobs.threads;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import tool.Tool;

public class PoolJobs extends MyObservable implements Runnable {
	private boolean confSupportTiering = true;

	/**
	 * polling SASMedia Extent in migration status and restore media extents left in the to-remove lists
	 * @param dev
	 * @param verbose
	 * @param garbageCollection
	 * @throws DSCmdException
	 */
	public void checkAndRestoreMeToBeRemoved(Device dev, boolean verbose, boolean garbageCollection) throws DSCmdException {
		// Iterates over a copy of the pool list, so refreshing media extents inside the loop does
		// not change what is being iterated.
		ArrayList sasList = new ArrayList<>(dev.dataManager.getEIObjects(20));
		for (Iterator iSAS = sasList.iterator(); iSAS.hasNext(); ) {
			SAS pool = (SAS) iSAS.next();
			if (!pool.isPool()) continue;
			
			ArrayList<dataServiceCode.TierMEListEntry> tierGrp = pool.getTierMediaExtentGroup();
			ArrayList<dataServiceCode.TierMEListEntry> meListForRemove = pool.getTierMEToRemove();
			ArrayList<Integer> tierToRem = pool.getTiersToRemove();
			
			Tool.printDebugMsg("Device " + Long.toHexString(dev.uid).toUpperCase() + ", TIER GRP " + tierGrp);
			Tool.printDebugMsg("Device " + Long.toHexString(dev.uid).toUpperCase() + ", meListForRemove " + meListForRemove);
			
			// A non-empty to-remove list means a remove-element job was left unfinished. Otherwise
			// only a remove-tier job can be pending.
			if (meListForRemove.size() > 0) { //only for remove element job
				
				boolean migarteOk = true;
				boolean migrating = true;

				/** store SAS mediaExtent list for polling */
				ArrayList<SASMediaExtent> meListToPoll = new ArrayList<>();
				/** priorities of the tiers from meListForRemove that are missing in the tier group */
				HashMap tierPrioritys = new HashMap<>();
				
				/** removing tiers, need move back */
				ArrayList<Integer> tierToDoList = new ArrayList<>();
				/** removing tier members list */
				ArrayList[] tierMembers = new ArrayList[4];
				/** checking remove list in orignal tier group attribute */
				for (Iterator i = meListForRemove.iterator(); i.hasNext(); ) {
					dataServiceCode.TierMEListEntry removeEntry = (dataServiceCode.TierMEListEntry) i.next();
					boolean foundInTierGrp = false;
					
					for (Iterator j = tierGrp.iterator(); j.hasNext(); ) {
						dataServiceCode.TierMEListEntry tierEntry = (dataServiceCode.TierMEListEntry) j.next();
						
						/** found the same tier grouop */
						if (removeEntry.getTier() == tierEntry.getTier()) {
							
							/** collect the elements of the remove list and the tier group that still exist */
							ArrayList<Long> removeUids = removeEntry.getUidList();
							ArrayList<Long> tmpUids = new ArrayList<>();
							ArrayList<Long> tierUids = tierEntry.getUidList();
							// first put the remove elements that still exist
							for (Iterator r = removeUids.iterator(); r.hasNext(); ) {
								long removeUid = (Long) r.next();
								SASMediaExtent me = this.getSASMe(removeUid);
								if (me != null) {
									tmpUids.add(removeUid);
								}
							}
							// then put the back element from tier attri
							for (Iterator t = tierUids.iterator(); t.hasNext(); ) {
								long tierUid = (long) t.next();
								SASMediaExtent sasMe = getSASMe(tierUid);
								if (sasMe != null)
									if (!tmpUids.contains(tierUid)) // already in the list, so not add again
										tmpUids.add(tierUid);
							}
							
							if (tmpUids.size() > 0) { // if any element still exists, the tier need to back
								tierToDoList.add(tierEntry.getTier());
								// The array has four slots indexed by tier number, so tier values
								// must be 0 to 3. The merged list keeps the remove-list elements
								// first, then the tier-group elements, without duplicates. For
								// example, remove [5,7] and tier [7,9], all still present, gives
								// [5,7,9].
								tierMembers[tierEntry.getTier()] = tmpUids;
								for (Iterator id = tierMembers[tierEntry.getTier()].iterator(); id.hasNext();) {
									long sasMeUid = (long) id.next();
									SASMediaExtent sasMe = getSASMe(sasMeUid);
									if (sasMe != null)
										if (!meListToPoll.contains(sasMe)) // add me into poll list
											meListToPoll.add(sasMe);
								}
							}

							foundInTierGrp = true;
						}
					}
					
					if (!foundInTierGrp) {
						tierToDoList.add(removeEntry.getTier());
						tierMembers[removeEntry.getTier()] = removeEntry.getUidList();
						// A tier missing from the group gets a priority one above its number, so
						// tier 2 is given priority 3. These values are applied only if the tier
						// groups are restored without error.
						tierPrioritys.put(removeEntry.getTier(), new dataServiceCode.TierValueEntry(removeEntry.getTier(), removeEntry.getTier() + 1));
						/** add me into poll list */
						for (Iterator id = tierMembers[removeEntry.getTier()].iterator(); id.hasNext();) {
							long sasMeUid = (long) id.next();
							SASMediaExtent sasMe = getSASMe(sasMeUid);
							if (sasMe != null) {
								if (!meListToPoll.contains(sasMe))
									meListToPoll.add(sasMe);
							}
						}
						
					}
					else {
						/** check the remove list still exists in migrating, and continue polling */
						ArrayList removeUidList = removeEntry.getUidList();
						for (int uidIdx = 0; uidIdx < removeUidList.size(); uidIdx++) {
							SASMediaExtent sasMe = getSASMe((long) removeUidList.get(uidIdx));
							if (sasMe != null) {
								// An operation status of 1 clears migarteOk, which is only logged
								// here.
								if (sasMe.getOpStatus() == 1)
									migarteOk = false;
								// This stays true only if every remaining remove element is in
								// progress. It also stays true when none of them exist any more. A
								// single idle element skips the wait below.
								migrating &= sasMe.isInProgress();
								if (sasMe.isInProgress()) {// polling thread
									if (!meListToPoll.contains(sasMe))
										meListToPoll.add(sasMe);
								}
							}
						}
					}
				} /** end of checking remove list in orignal tier group attribute */
				
				Tool.printDebugMsg("migarteOk " + migarteOk + ", migrating " + migrating);
				
				// The wait happens only while every remaining remove element is still migrating.
				// Elements that are done are checked again right after.
				if (migrating) {
					if (meListToPoll.size() > 0) {
						pollAndWaitMediaExtent(meListToPoll);
					}
				}
				
				/** need remove elements List*/
				ArrayList<SASMediaExtent> mes = new ArrayList<>();
				/** check again about remove elements */
				for (Iterator meIter = meListForRemove.iterator(); meIter.hasNext(); ) {
					dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) meIter.next();
					
					ArrayList uids = entry.getUidList();
					for (Iterator j = uids.iterator(); j.hasNext(); ) {
						long sasMeUid = (long) j.next();
						SASMediaExtent me = getSASMe(sasMeUid);
						
						if (me != null) { // found it
							boolean foundMEInTierAttr = false;
							
							for (Iterator k = tierGrp.iterator(); k.hasNext(); ) {
								dataServiceCode.TierMEListEntry tierEntry = (dataServiceCode.TierMEListEntry) k.next();
								
								if (entry.getTier() == tierEntry.getTier()) { // found same tier list
									ArrayList tierUids = tierEntry.getUidList();
									
									if (tierUids.contains(sasMeUid)) { // found it
										/** MediaExtent already in pool tier attribute */
										foundMEInTierAttr = true;
										break;
									}
								}
								
							}
							
							// An element is dropped from the pool only when it still belongs to
							// this pool, has no migration in progress and has not been put back
							// into its tier's group. Anything that fails this test stays in the
							// to-remove lists for a later pass.
							if (pool.getSASUid() == me.getSASUid() && !me.isInProgress() && !foundMEInTierAttr) { // not in progress, & not in tier attr, remove it
								mes.add(me); // need remove element list
							}
						}
					}
				}
				
				/** remove media extent from pool */
				boolean cmdOk = true;
				
				// With nothing to remove, cmdOk stays true and the to-remove state is cleared as
				// if removal had succeeded.
				if (mes.size() > 0) {
					if (removePoolElement(pool, mes, false, false) != 0) {
						cmdOk = false;
						Tool.printDebugMsg("remove pool element fail! ");
					}
				}

				boolean recoverOk = true;
				
				if (cmdOk) { // remove pool element sucess, then reset tier groups
					
					try {
						// The refresh is best effort. A failure here must not stop the to-remove
						// lists from being cleared.
						pool.device.refreshMediaExtents(pool.getSASUid());
					} catch (Exception e) {
					}
					
					try {
						pool.clearTierMEToRemove(); // clear to-remove lists
						pool.clearTiersToRemove(null); // clear tiers attributes
					} catch (Exception e) {
						Tool.printDebugMsg("Pool:" + pool.getSASIdString() + ", clearTierMEToRemove ", e);
					}
				}
				else { /** remove elements fail, will move back tier attibute */
					// Removal failed, so each pending tier is written back with its merged member
					// list, one tier per call. Any rejected call marks the recovery as failed.
					recoverOk = true;
					
					Tool.printDebugMsg("checkAndRestoreMeToBeRemoved, tierToDoList " + tierToDoList);
					
					/** set tier groups */
					recoverOk = true;
					
					for (int k = 0; k < tierToDoList.size(); k++) { // tier list
						int tier = (int) tierToDoList.get(k);
						ArrayList melist = tierMembers[tier];
						
						if (melist != null) { // add me list
							long meArr[] = new long[melist.size()];
							for (int idx = 0; idx < melist.size(); idx++) {
								meArr[idx] = (long) melist.get(idx);
							}
							
							ArrayList<dataServiceCode.TierMEListEntry> tierGroupLists = new ArrayList<>();
							tierGroupLists.add(new dataServiceCode.TierMEListEntry(tier, meArr));
							
							Tool.printDebugMsg("checkAndRestoreMeToBeRemoved setTierMediaExtentGroup " + tierGroupLists);
							
							if (!pool.setTierMediaExtentGroup(tierGroupLists, false)) {
								recoverOk = false;
							}
						}
					}
					
					// poll the me
					if (meListToPoll.size() > 0) {
						pollAndWaitMediaExtent(meListToPoll);
					}
					
					/** keep in the remove lists only the polled elements that are not in any tier group */
					ArrayList<dataServiceCode.TierMEListEntry> tmpMEList = new ArrayList<>();
					
					for (Iterator iMe = meListToPoll.iterator(); iMe.hasNext(); ) {
						SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
						
						ArrayList<dataServiceCode.TierMEListEntry> tierMEToRemoveLists = pool.getTierMEToRemove();
						
						for (Iterator jMe = tierMEToRemoveLists.iterator(); jMe.hasNext(); ) {
							dataServiceCode.TierMEListEntry removeEntry = (dataServiceCode.TierMEListEntry) jMe.next();
							
							ArrayList tmpUids = new ArrayList<>();
							ArrayList uidList = removeEntry.getUidList();
							for (Iterator u = uidList.iterator(); u.hasNext(); ) {
								long meUid = (long) u.next();
								if (meUid == realSASMediaExtent.getMediaExtentUid()) {// found the same element
									boolean chk = this.checkInTierGroup(realSASMediaExtent.getOwnSAS(), realSASMediaExtent);
									if (!chk)
										tmpUids.add(realSASMediaExtent.getMediaExtentUid());
								}
							}
							
							if (tmpUids.size() > 0) {
								long uidsArr[] = new long[tmpUids.size()];
								for (int idx = 0; idx < tmpUids.size(); idx++) {
									uidsArr[idx] = (long) tmpUids.get(idx);
								}
								
								tmpMEList.add(new dataServiceCode.TierMEListEntry(removeEntry.getTier(), uidsArr));
							}
						}
					}
					
					Tool.printDebugMsg("checkAndRestoreMeToBeRemoved setTierMEToRemove " + tmpMEList);
					
					if (tmpMEList.size() > 0)
						pool.setTierMEToRemove(tmpMEList);
					else {
						pool.clearTierMEToRemove(); // clear to-remove lists
						pool.clearTiersToRemove(null); // clear tiers attributes
					}
					
					/** set tier priority */
					if (recoverOk) {
						// The new tier priorities are appended to the pool's current priorities,
						// not written in their place.
						ArrayList<dataServiceCode.TierValueEntry> globalPri = pool.getTierPriority();
						globalPri.addAll(tierPrioritys.values());
						
						if (globalPri.size() > 0) {
							Tool.printDebugMsg("setTierPriority " + globalPri);
							pool.setTierPriority(globalPri);
						}
					}
				}
				
				// A failed recovery is raised as an exception only in verbose mode. Otherwise it
				// is silent.
				if (!recoverOk) {
					// move back failed
					if (verbose)
						throw new DSCmdException("maintainPool_msg_migrateFailedAndRecoverFailed");
				}
			} // end of remove pool element function
			else { // remove tier function
				// Pending tier removals are cleared only while the pool is in migration.
				if (tierToRem.size() > 0 && QuickFunc.isPoolInMigration(pool)) {
					/** clear tiers in removing */
					try {
						pool.clearTiersToRemove(null);
					} catch (Exception e) {
						Tool.printDebugMsg("Pool:" + pool.getSASIdString() + ", clearTiersToRemove ", e);
					}
				}
			}
		} // end of for loop about SAS list
		
		// Garbage collection runs after every pool has been checked, and it reads the device's
		// pool list again.
		if (garbageCollection) {
			checkDataServiceAndGarbageCollection(dev);
		}
	}
	
	
	/** 
	 * check tiering data service and also run garbage collection job
	 * @param device
	 * @return 0 on success, otherwise an error code
	 */
	public int checkDataServiceAndGarbageCollection(Device device) {
		int ret = 0;
		
		ArrayList poolList = new ArrayList(device.dataManager.getEIObjects(20));
		poolLoop:
		for (Iterator j = poolList.iterator(); j.hasNext(); ) {
			SAS pool = (SAS) j.next();
			
			ArrayList[] toBeRemoved = new ArrayList[4];
			ArrayList meForPolling = null;
			
			if (pool != null) {
				// Collection runs only on pools that have more than one media extent, have tier
				// groups, and are not migrating, and only when tiering is enabled.
				if (pool.isPool() &&
						pool.getBelongMediaExtent().size() > 1 && // has more than one me in pool
						confSupportTiering && pool.getTierGroupCount() > 0 &&
						!QuickFunc.isPoolInMigration(pool)) {
					ArrayList meList = pool.getBelongMediaExtent();
					ArrayList vvLsit = pool.getBelongVirtualVol();
					
					/** update capacity distribution of each VV over the media extents */
					for (Iterator i = vvLsit.iterator(); i.hasNext(); ) {
						BAT vv = (BAT) i.next();
						
						try {
							Tool.printDebugMsg("VV " + vv.getBATIdString() + ", updateCatacityDistriOverMe ");
							// Failures are logged per VV, so one bad VV does not stop the other
							// updates.
							pool.device.updateCatacityDistriOverMe(vv, meList.size());
						} catch (Exception e) {
							Tool.printDebugMsg("updateCatacityDistriOverMe Exception ", e);
						}
					} /** end of vv list */
					
					
					/** check media extend tier attributes, do garbage collection */
					for (Iterator k = meList.iterator(); k.hasNext(); ) {
						SASMediaExtent me = (SASMediaExtent) k.next();
						
						Tool.printDebugMsg("ME: " + me.getMediaExtendIdString() + ", hasVVTierGroupAttribute " + hasVVTierGroupAttribute(me));
						
						// An extent counts as garbage when it has a tier but no pool priority for
						// that tier, no VV allocation and no BAS maximum-occupied-space entry for
						// that tier.
						if (hasTierGroupAttribute(me) && !hasTierPriorityAttribute(me) && !hasVVCapacityDistribute(me) && !hasVVTierGroupAttribute(me)) {
							// The migration state is checked again per extent, and the whole pool
							// is skipped if migration has started.
							if (QuickFunc.isPoolInMigration(pool)) // pool in migration, skip this pool
								continue poolLoop;
							
							/*
							 * unset tier attribute me from tier group
							 */
							if (toBeRemoved[me.getTier()] == null) { // null arraylist
								toBeRemoved[me.getTier()] = new ArrayList<>();
							}
							
							// The first time a tier is seen, its list is seeded with the tier's
							// current group members. Each garbage extent is then taken out, so the
							// list ends up as the group without its garbage.
							if (toBeRemoved[me.getTier()].size() == 0)
								toBeRemoved[me.getTier()].addAll(new ArrayList(pool.getTierMediaExtentGroupByTier(me.getTier()).values()));
							
							if (toBeRemoved[me.getTier()].contains(me))
								toBeRemoved[me.getTier()].remove(me);
							
							// Only the last matching extent decides which tier's members are
							// polled afterwards.
							meForPolling = new ArrayList<>(pool.getTierMediaExtentGroupByTier(me.getTier()).values());
						}
						else { // already clean or migrating
							if (!hasTierGroupAttribute(me) && !hasVVCapacityDistribute(me))
								meForPolling = new ArrayList<>(pool.getTierMediaExtentGroupByTier(me.getTier()).values());
						}
					}
				}
			}
			
			HashMap<Integer, ArrayList<SASMediaExtent>> setTierGroup = new HashMap<>();
			
			for (int t = 0; t < toBeRemoved.length; t++) {
				if (toBeRemoved[t] != null) {
					ArrayList<SASMediaExtent> remove = (ArrayList<SASMediaExtent>) toBeRemoved[t];
					Tool.printDebugMsg("tier " + t + ", remove" + remove);
					
					if (remove.size() != 0) {
						setTierGroup.put(t, remove);
					}
					else {
						// An emptied list is written only if the tier's group is non-empty now,
						// which clears that group. An empty list for an empty group is skipped.
						if (pool.getTierMediaExtentGroupByTier(t).size() != 0) {
							setTierGroup.put(t, remove);
						}
					}
				}
			}
			
			Tool.printDebugMsg("garbage collection, setTierGroup " + setTierGroup);
			
			for (Iterator i = setTierGroup.keySet().iterator(); i.hasNext(); ) {
				int tier = (int) i.next();
				ArrayList melist = setTierGroup.get(tier);
				
				ArrayList<dataServiceCode.TierMEListEntry> setGroupList = new ArrayList<>();
				
				setGroupList.add(new dataServiceCode.TierMEListEntry(tier, melist));
				
				Tool.printDebugMsg("tier " + tier + ", MEs For polling " + meForPolling + ", setGroupList " + setGroupList);
				/** reset garbage media extents */
				try {
					if (setGroupList.size() > 0) {
						pool.setTierMediaExtentGroup(setGroupList, false);
						
						/** polling thread to wait garbage collection completed */
						ArrayList<Long> PollThrdMEIDlist = new ArrayList<>(); // for remove duplicate device and avoiding duplicate creating of thread
						ArrayList pollingThreads = new ArrayList(); // storing thread information
						
						for (Iterator iMe = meForPolling.iterator(); iMe.hasNext(); ) {
							SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
							
							if (PollThrdMEIDlist.contains(realSASMediaExtent.getMediaExtentUid())) continue; // already polling
							else { // ME uid no track
								PollThrdMEIDlist.add(realSASMediaExtent.getMediaExtentUid());
								
								try {
									// Works the same way as pollAndWaitMediaExtent, but passes 30
									// to the thread instead of 60.
									PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 30);
									pollingThread.start();
									pollingThreads.add(pollingThread); // adding threads
								} catch (Exception ex) {
									Tool.printDebugMsg("PollingSASMeThread exception ", ex);
									
									// Each failure overwrites ret, so the last error code is the
									// one returned.
									ret = -7;
								}
							}
						} // end of ME list
						
						Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
						
						/** wait thread ready */
						while (pollingThreads.size() == 0) {
							try { Thread.sleep(5);
							} catch (Exception e) {
							}
						}
						
						try {
							/** waiting for thread completed */
							for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
								PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread) p.next();
								
								do {
									try { Thread.sleep(1000);
									} catch (Exception e) {
									}
								} while (thread.isInProgress());
								
							} // end of pollingThreads for loop
							
							Tool.printDebugMsg("End of polling SASMediaExtent ");
						} catch (Exception ex) {
							Tool.printDebugMsg("polling exception ", ex);
							ret = -6;
						}
					}
				} catch (Exception ex) {
					Tool.printDebugMsg("GarbageCollection, setTierMediaExtentGroup exception ", ex);
					
					ret = -1;
				}
				
			}
			
		} /** end of SAS list */
		
		return ret;
	}
	
	/**
	 * check if media extent has tiering attributes
	 * @param me
	 * @return true if has tiering attributes
	 */
	private boolean hasTierGroupAttribute(SASMediaExtent me) {
		// A tier of -1 means the extent has no tier attribute.
		if (me.getTier() != -1) return true;
		else return false;
	}
	
	/**
	 * True when some space on the extent is allocated to a VV.
	 */
	private boolean hasVVCapacityDistribute(SASMediaExtent me) {
		if (me.getAllocSizeForVV() > 0)
			return true;
		return false;
	}
	
	/**
	 * check if media extent has priority tiering attributes
	 * @param me
	 * @return true if the pool has a priority for the tier of the media extent
	 */
	private boolean hasTierPriorityAttribute(SASMediaExtent me) {
		SAS pool = me.getOwnSAS();
		boolean foundPriority = false;
		int tier = me.getTier();
		
		if (tier != -1) {
			ArrayList<dataServiceCode.TierValueEntry> globalPriority = pool.getTierPriority();
			Iterator i = globalPriority.iterator();
			while (i.hasNext()) {
				dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) i.next();
				if (tier == entry.getTier()) {
					foundPriority = true;
					break;
				}
			} /** end of iteration: global priority */
		}
		
		return foundPriority;
	}

	/**
	 * 
	 * Description: check if media extent has vv tier group attribute
	 *
	 * @param me
	 * @return	true if found, otherwise false
	 */
	private boolean hasVVTierGroupAttribute(SASMediaExtent me) {
		SAS pool = me.getOwnSAS();
		boolean foundAttri = false;
		int tier = me.getTier();
		
		if (tier != -1) {
			ArrayList basList = pool.getBelongBAS();
			Iterator i = basList.iterator();
			while (i.hasNext()) {
				BAS bas = (BAS) i.next();
				ArrayList<dataServiceCode.TierValueEntry> max = bas.getTierMaximumOccupiedSpace();
				for (Iterator j = max.iterator(); j.hasNext(); ) {
					dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry) j.next();
					if (entry.getTier() == tier) {
						foundAttri = true;
						break;
					}
				}
				if (foundAttri)
					break;
			}
		}
		return foundAttri;
	}
	
	/**
	 * Searches every tier group of the pool, not only the extent's own tier.
	 */
	private boolean checkInTierGroup(SAS pool, SASMediaExtent sasMe) {
		ArrayList<dataServiceCode.TierMEListEntry> tierMediaExtentLists = pool.getTierMediaExtentGroup();
		for (Iterator iGrp = tierMediaExtentLists.iterator(); iGrp.hasNext(); ) {
			dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry) iGrp.next();
			ArrayList uids = entry.getUidList();
			for (Iterator jUid = uids.iterator(); jUid.hasNext(); ) {
				long meUid = (long) jUid.next();
				if (meUid == sasMe.getMediaExtentUid()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Starts one polling thread per distinct media extent uid, then waits for each thread in turn,
	 * checking once a second until it is no longer in progress.
	 */
	private void pollAndWaitMediaExtent(ArrayList<SASMediaExtent> meListToPoll) {
		/** now polling until completed */
		ArrayList<Long> PollThrdMEIDlist = new ArrayList<>(); // for remove duplicate device and avoiding duplicate creating of thread
		ArrayList pollingThreads = new ArrayList(); // storing thread information
		
		for (Iterator iMe = meListToPoll.iterator(); iMe.hasNext(); ) {
			SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
			
			// Duplicate uids are skipped so the same extent never gets two polling threads.
			if (PollThrdMEIDlist.contains(realSASMediaExtent.getMediaExtentUid())) continue; // already polling
			else { // ME uid no track
				PollThrdMEIDlist.add(realSASMediaExtent.getMediaExtentUid());
				
				try {
					
					PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
					pollingThread.start();
					pollingThreads.add(pollingThread); // adding threads
				} catch (Exception ex) {
					// A thread that fails to start is logged and left out of the wait.
					Tool.printDebugMsg("PollingSASMeThread exception ", ex);
				}
			}
		} // end of ME list
		
		Tool.printDebugMsg("pollingThreads.size " + pollingThreads.size());
		
		/** wait thread ready */
		while (pollingThreads.size() == 0) {
			try {Thread.sleep(5);} catch (Exception e) {}
		}
		
		try {
			/** waiting for thread completed */
			for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
				PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread) p.next();
				do {
					try {Thread.sleep(1000);} catch (Exception e) {}
				} while (thread.isInProgress());
			} // end of pollingThreads for loop
			
		} catch (Exception ex) {
		} finally {
			Tool.printDebugMsg("End of polling SASMediaExtent ");
		}
	}

}
