/*
 * Keeps device data in one concurrent map keyed by the integer category constants below. A key may
 * hold a single EIObject, an ArrayList or a HashMap, and callers must use the getter that matches.
 * getEIObjects returns the stored list, creating an empty one on first use. For the pool, virtual
 * volume, virtual snapshot, async pair and virtual SMP categories, it instead builds a new
 * filtered list from the SAS, BAS, BAT or SMP lists. Each filter copies the source list before it
 * walks it.
 */
package jalterix.data;

import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {

    /**
     * All the key constants are distinct, so no two categories share a map slot.
     */
    public static final int PAGE00 = 1;
    public static final int PAGE18 = 2;
    public static final int PAGE19 = 18;
    public static final int PAGE110 = 0xdc;
    public static final int PAGE21 = 3;
    public static final int PAGE24 = 17;
    public static final int PAGE31 = 4;
    public static final int PAGE41 = 5;
    public static final int PAGE51 = 6;
    public static final int PAGE52 = 7;
    public static final int PAGE61 = 8;
    public static final int PAGE62 = 9;
    public static final int PAGE69 = 19;
    
    public static final int CHANNELS = 10;
    public static final int DISKS = 11;
    public static final int MEDIA_EXTENT = 41;
    public static final int DELETED_LD_MEMBER_DISKS = 16;
    public static final int LOGICAL_DRIVES = 12;
    public static final int DELETED_LOGICAL_DRIVES = 15;
    public static final int LOGICAL_VOLUMES = 13;
    public static final int SSD_CACHE_POOLS = 50;
    public static final int PERIPHERAL_DEVICE_STATUS = 14;
    
    public static final int SASs = 20;
    public static final int SAS_MEs = 21;
    public static final int BASs = 22;
    public static final int BATs = 23;
    public static final int SMSs = 31; 
    public static final int SMPs = 32;
    public static final int DEST_SMPs = 44;
    public static final int ALL_DATA_SERVICE = 45;    
    /**
     * Keys 33 to 40 are never read from the map by getEIObjects; their lists are built by
     * filtering.
     */
    public static final int POOLs = 33;
    public static final int BASs_FOR_VIRTUAL_VOLs = 34;
    public static final int VIRTUAL_VOLs = 35;
    public static final int VIRTUAL_SNAPSHOTs = 36;
    public static final int BATs_FOR_VOL_PAIR_ASYNC = 37;
    public static final int VIRTUAL_SMPs = 38;
    public static final int BASs_FOR_VIRTUAL_SNAPSHOTs = 39;
    public static final int BASs_FOR_VOL_PAIR_ASYNC = 40; 
    public static final int MEDIA_EXTENT_IDENTIFIER = 42;
    public static final int MEDIA_EXTENT_HOST_INFO = 43;
    
    public static final int GLOBAL_ATTRIBUTE = 24; 
    
    public static final int PREDEFINED_LIMIT_SPEC = 29; 
    
    public static int HOST_LUN_MAP = 25;
    public static int LUN_FILTER = 26;
    public static int WWN = 27;
    public static int JBOD = 28;
    
    public static final int ISCSI_IQN = 30;
    
    /**
     * Untyped map, so nothing checks what kind of value a key holds; each single put or get is
     * thread-safe.
     */
    public ConcurrentHashMap database = new ConcurrentHashMap();
    
    public void addData(int index, Object o) 
    {
        // Replaces any earlier value for the same key.
        database.put(new Integer(index), o);
    }
    
    public EIObject getEIObject(int index)
    {
        // Returns null for an absent key and throws ClassCastException if the key holds something
        // other than an EIObject.
        return (EIObject) database.get(new Integer(index));
    }
        
    public ArrayList getEIObjects(int index) 
    {
        // Filtered lists are new on each call, so adding to them does not change the store.
        if (index == POOLs) return getPoolObjects();
        if (index == BASs_FOR_VIRTUAL_VOLs) return getBASObjectsForVirtualVolume();
        if (index == VIRTUAL_VOLs) return getVirtualVolumeObjects();
        if (index == BASs_FOR_VIRTUAL_SNAPSHOTs) return getBASObjectsForVirtualSnapshot();
        if (index == VIRTUAL_SNAPSHOTs) return getVirtualSnapshotObjects();
        if (index == BASs_FOR_VOL_PAIR_ASYNC) return getBASObjectsForAsyncVolumePair();
        if (index == BATs_FOR_VOL_PAIR_ASYNC) return getBATObjectsForAsyncVolumePair();
        if (index == VIRTUAL_SMPs) return getVirtualSMPObjects();
        // Any other key missing from the map gets a new empty list stored, so later callers share
        // that same list.
        ArrayList rc = (ArrayList) database.get(new Integer(index));
        if (rc == null) 
        {
            rc = new ArrayList();
            database.put(new Integer(index), rc);
        }
        return rc;
    }   
    
    public HashMap getEIObjectsInMap(int index)
    {
    	// Unlike getEIObjects, nothing is created here; an absent key gives null.
    	return (HashMap) database.get(new Integer(index));
    }
    
    private ArrayList<SAS> getPoolObjects()  
    {
        ArrayList<SAS> pools = new ArrayList<SAS>();
        Integer key = new Integer(SASs);
        // An empty list is stored first so the copy below never receives null.
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            SAS sas = (SAS) is.next();
            // The test reduces to pool, offline, or LD/LV failed; e.g. an online, non-pool SAS
            // that has not failed is left out, as is any SAS created by a BAT.
            if ( sas.isPool() || !(sas.isOnline() && (!sas.isLDLVFail() || !sas.isOnline())) ) {
                if(!sas.isSASCreatedByBAT()) 
                    pools.add(sas);
            }
        }
        return pools;        
    }
    
    private ArrayList<BAS> getBASObjectsForVirtualVolume()
    {
        ArrayList<BAS> bass = new ArrayList<BAS>();
        Integer key = new Integer(BASs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            BAS bas = (BAS) is.next();
            // Only BAS entries for virtual volumes are kept.
            if (bas.isBASForVirtualVolume()) bass.add(bas);
        }
        return bass;        
    }
    
    private ArrayList<BAT> getVirtualVolumeObjects()
    {
        ArrayList<BAT> bats = new ArrayList<BAT>();
        Integer key = new Integer(BATs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            BAT bat = (BAT) is.next();
            // Only BAT entries that are virtual volumes are kept.
            if (bat.isVirtualVolume()) bats.add(bat);
        }
        return bats;        
    }
    
    private ArrayList<BAS> getBASObjectsForVirtualSnapshot()
    {
        ArrayList<BAS> bass = new ArrayList<BAS>();
        Integer key = new Integer(BASs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            BAS bas = (BAS) is.next();
            // Only BAS entries for virtual snapshots are kept.
            if (bas.isBASForVirtualSnapshot()) bass.add(bas);
        }
        return bass;        
    }

    private ArrayList<BAT> getVirtualSnapshotObjects()
    {
        ArrayList<BAT> bats = new ArrayList<BAT>();
        Integer key = new Integer(BATs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            BAT bat = (BAT) is.next();
            // Only BAT entries that are virtual snapshots are kept.
            if (bat.isVirtualSnapshot()) bats.add(bat);
        }
        return bats;        
    }

    private ArrayList<BAS> getBASObjectsForAsyncVolumePair()
    {
        ArrayList<BAS> bass = new ArrayList<BAS>();
        Integer key = new Integer(BASs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            BAS bas = (BAS) is.next();
            // Only BAS entries for async volume pairs are kept.
            if (bas.isBASForVolPairAsync()) bass.add(bas);
        }
        return bass;        
    }
    
    private ArrayList<BAT> getBATObjectsForAsyncVolumePair()
    {
        ArrayList<BAT> bats = new ArrayList<BAT>();
        Integer key = new Integer(BATs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            BAT bat = (BAT) is.next();
            // Only BAT entries for async volume pairs are kept.
            if (bat.isBATForAsync()) bats.add(bat);
        }
        return bats;        
    }
    
    private ArrayList<SMP> getVirtualSMPObjects()
    {
        ArrayList<SMP> smps = new ArrayList<SMP>();
        Integer key = new Integer(SMPs);
        if (database.get(key) == null) database.put(key, new ArrayList());
        ArrayList rc = new ArrayList((ArrayList) database.get(key)); //prevent the changes during iteration
        Iterator is = rc.iterator();
        while(is.hasNext()) {
            SMP smp = (SMP) is.next();
            // Only virtual SMP entries are kept.
            if (smp.isVirtualSMP()) smps.add(smp);
        }
        return smps;        
    }
}
