package jalterix.jobs.threads;
import jalterix.Device;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PoolJobs extends MyObservable implements Runnable {

    /**
     * Applies tiering to the pool; tierMembers is indexed like dev.getValidTierLevel(), so entry i
     * holds the extents for tiers[i].
     */
    public void setDataTieringNewCLI(Device dev, boolean create , SAS pool, ArrayList[] tierMembers) {
        HashMap<Integer, TierValueEntry> initTierPrioritys = new HashMap();
        HashMap<Integer, TierValueEntry> initTierRatios = new HashMap();
        int[] tiers = dev.getValidTierLevel();
        int lastTier = 0;

        // find out which tier is the last tier with existing extents to set reserve ratio of the last tier to 0
        for(int i =0; i< tiers.length; i++){
            if(tierMembers[i].size() > 0){
                // The last non-empty entry wins, so lastTier is the highest-index tier that has
                // extents; it stays 0 when every list is empty.
                lastTier = tiers[i];
            }
        }
        // set priority and ratio
        for(int i =0; i< tiers.length; i++){
            if(tierMembers[i].size() > 0) {
                // Priority is the tier level plus one, e.g. tier 0 gets priority 1 and tier 2 gets
                // priority 3.
                initTierPrioritys.put(tiers[i], new TierValueEntry(tiers[i], tiers[i] + 1));
                if (tiers[i] == lastTier) {
                    // The last populated tier reserves 0 and every other populated tier reserves
                    // 10; empty tiers get no entry at all.
                    initTierRatios.put(tiers[i], new TierValueEntry(tiers[i], 0));
                } else {
                    initTierRatios.put(tiers[i], new TierValueEntry(tiers[i], 10));
                }
            }
        }
        // get member extents and assign to pool
        for(int i =0; i< tiers.length; i++){
            ArrayList melist = tierMembers[i];
            if(melist != null){
                ArrayList<TierMEListEntry> tierGroupLists = new ArrayList<TierMEListEntry>();
                tierGroupLists.add(new TierMEListEntry(tiers[i],melist));
                // Each tier is sent in its own single-entry list, so extents are assigned to the
                // pool one tier at a time.
                pool.setTierMediaExtentGroup(tierGroupLists, create);
                // If a device doesn't support multiple migration,
                // after assigning each extent to a pool, wait till the extent's disk migration finishes
                if (melist.size() > 0 && !dev.supportMultipleMEmigration()) {
                    ArrayList pollingThreads = new ArrayList();
                    Iterator iMe = melist.iterator();
                    while (iMe.hasNext()) {
                        SASMediaExtent realSASMediaExtent = (SASMediaExtent) iMe.next();
                        try {
                            PollingSASMeTierdMigrateThread pollingThread =
                                    new PollingSASMeTierdMigrateThread(realSASMediaExtent, 60);
                            pollingThread.start();
                            pollingThreads.add(pollingThread);
                        } catch (Exception e) {
                        }
                    }
                    while (pollingThreads.size() == 0) {
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                        }
                    }
                    ;
                    try {
                        // Threads are waited on in list order, checking each once a second until
                        // it reports no migration in progress.
                        for (Iterator p = pollingThreads.iterator(); p.hasNext(); ) {
                            PollingSASMeTierdMigrateThread thread = (PollingSASMeTierdMigrateThread) p.next();
                            do {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                ;
                            } while (thread.isInProgress());
                        }
                    } catch (Exception e) {
                    }
                }
                if (!dev.supportMultipleMEmigration()) {
                    // Runs after the wait above, and also for tiers with an empty list.
                    pollingSASME(melist);
                }
            }
        }

        ArrayList priList = null;
        ArrayList ratioList = null;
        if(initTierPrioritys.size() != 0){
            priList = new ArrayList<TierValueEntry>(initTierPrioritys.values());
        }
        if(initTierPrioritys.size() != 0){
            ratioList = new ArrayList<TierValueEntry>(initTierRatios.values());
        }
        // Priorities and reserve ratios are sent only after every tier's extents have been
        // assigned.
        if(priList != null)
            pool.setTierPriority(priList);
        if(ratioList != null)
            pool.setReserveRatio(ratioList);
    }
}
