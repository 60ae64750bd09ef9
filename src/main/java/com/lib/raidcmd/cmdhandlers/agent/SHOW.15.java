package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {

  public static StdOutput getPoolTierOutput(RaidCmd raidcmd, ArrayList elementArray, int nTier) {
    NumberFormat nf = NumberFormat.getInstance();
    //For percentage
    nf.setMaximumFractionDigits(1);
    nf.setMinimumFractionDigits(1);
    
    // nTier must equal the total of existing tiers over all pools, since each existing tier fills
    // one row in turn.
    ArrayList[] valueList = new ArrayList[nTier];
    int curTier = 0;
    for (int i = 0; i < elementArray.size(); i++) {
      SAS pool = (SAS)elementArray.get(i);
      //----- store the allocated size by data services for each tier in the statistic object
      pool.refreshStatistics();
      //----- update the used capacity by data service for both virtual volume and snapshots, and also associate with which volume
      HashSet<Long> basIDs = new HashSet<Long>();
      ArrayList BATs = pool.getBelongBAT();
      for (int k = 0; k < BATs.size(); k++) {
        BAT bat = (BAT)BATs.get(k);
        // Only virtual volumes and snapshots are counted, and each owning BAS is updated once,
        // even when several of its BATs sit in this pool.
        if ((bat.isVirtualSnapshot() || bat.isVirtualVolume()) && !basIDs.contains(bat.getOwnBAS().getBASUid())) {
          basIDs.add(bat.getOwnBAS().getBASUid());
          
          // A failed capacity update is logged and skipped, so one bad BAT does not stop the
          // listing; that pool's data service figures may be stale.
          try {
            bat.device.updateCatacityDistriOverMe(bat, pool.getBelongMediaExtent().size());
          } catch (Exception e) {
            Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", e);
          }
        }
      }
      long[] dsAlloc = pool.getDSAllocByAllTier();
      long poolUsedSize = 0;
      long poolDSSize = 0;
      // The loop assumes exactly four tier levels (0 to 3), and every per-tier array below has
      // that size.
      for (int tierLev = 0; tierLev < 4; tierLev++) {
        poolUsedSize += pool.getAllocByTier(tierLev);
        poolDSSize += dsAlloc[tierLev];
      }
      float[] usedPerc = new float[4];
      float[] dsPerc = new float[4];
      
      //----- the value should be 100
      float totalUsedPerc = 0;
      float totalDSPerc = 0;
      for (int tierLev = 0; tierLev < 4; tierLev++) {
        //percentage
        usedPerc[tierLev] = Float.parseFloat(nf.format(poolUsedSize == 0 ? 0 : (double) pool.getAllocByTier(tierLev) / poolUsedSize * 100.00d));
        totalUsedPerc += usedPerc[tierLev];
        
        //percentage
        dsPerc[tierLev] = Float.parseFloat(nf.format(poolDSSize == 0 ? 0 : (double) dsAlloc[tierLev] / poolDSSize * 100.00d));
        totalDSPerc += dsPerc[tierLev];
      }
      //if the value are not 100, modify to be 100
      if (totalUsedPerc > 0 && totalUsedPerc != 100) {
        for (int tierLev = 0; tierLev < 4; tierLev++) {
          float tmp = usedPerc[tierLev] + (100 - totalUsedPerc);
          if (tmp > 0) {
            usedPerc[tierLev] = tmp;
            break;
          }
        }
      }
      if (totalDSPerc > 0 && totalDSPerc != 100) {
        for (int tierLev = 0; tierLev < 4; tierLev++) {
          float tmp = dsPerc[tierLev] + (100 - totalDSPerc);
          if (tmp > 0) {
            dsPerc[tierLev] = tmp;
            break;
          }
        }
      }
      
      for (int j = 0; j < pool.getExistTiers().size(); j++) {
        int tierLev = (Integer)pool.getExistTiers().get(j);
        long size = pool.getTierSize(tierLev);
        long usedSize = pool.getAllocByTierWithoutMetaData(tierLev);
        // The guard tests the pool-wide used size, not this tier's size, so a tier of size zero in
        // a pool with allocation divides by zero and prints a non-finite value.
        double usedPercentage = poolUsedSize == 0 ? 0 : (double) usedSize / size * 100.00d;
        //percentage
        double reserveRatio = pool.getReserveRatioByTier(tierLev);
        // Rounds the reserve percentage of the tier's size to whole units, e.g. a ratio of 12.5 on
        // a size of 800 gives 100.
        long reservedSize = Math.round((float) reserveRatio / 100.0F * size);
        valueList[curTier] = new ArrayList();
        valueList[curTier].add(pool.getName());
        valueList[curTier].add(pool.getSASIdString());
        valueList[curTier].add(Integer.toString(tierLev));
        valueList[curTier].add(Tool.getSizeUnitString(size));
        valueList[curTier].add(Tool.getSizeUnitString(usedSize) + "(" + nf.format(usedPercentage) + "%)");
        //the data service is for all tiers
        valueList[curTier].add(Tool.getSizeUnitString(dsAlloc[tierLev]) + "(" + nf.format(dsPerc[tierLev]) + "%)");
        valueList[curTier].add(nf.format(reserveRatio) + "%");
        curTier++;
      }
    }
    ArrayList itemList = new ArrayList();
    itemList.add("LV-Name");
    itemList.add("LV-ID");
    itemList.add("Tier");
    itemList.add("Size");
    itemList.add("Used");
    itemList.add("Data Service");
    itemList.add("Reserved Ratio");
    // With no pools, the header list is passed as null, so only empty output is produced.
    raidcmd.stdOP.setValues("", 2, -1, "", null, elementArray.size() == 0 ? null : itemList, valueList);
    return raidcmd.stdOP;
  }
    
  private int showPoolTier(RaidCmd raidcmd, String[] arrayParms, boolean bMute) {
    // Accepts at most two options after the command words, e.g. "lv=..." and "-noinit".
    if (arrayParms.length > 4 ) {
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
    }

    Device dev = raidcmd.m_device;
    //---- check if the LV ID exist or not
    ArrayList elementArray = new ArrayList();
    boolean isInit = true;
    // "-noinit" is found before any "lv=" lookups, so its position among the options does not
    // matter.
    for (int i = 2; i < arrayParms.length; i++) {
      if (arrayParms[i].equals("-noinit")) {//set as false
        isInit = false;
      }
    }
    if (isInit) {
      try {
        dev.initAllSASs();
      } catch (Exception e) {
      }
    }
    for (int i = 2; i < arrayParms.length; i++) {
      String parm = "";
      try {
        if (arrayParms[i].startsWith("lv=")) {
          parm = arrayParms[i].substring(3);
          StringTokenizer st = new StringTokenizer(parm, ",");
          String tmpSt = "";
          while (st.hasMoreTokens()) {
            tmpSt = st.nextToken();
            // IDs are hexadecimal and comma-separated; one unknown or untiered ID rejects the
            // whole command and lists nothing.
            Long id = Long.parseLong(tmpSt, 16);
            SAS pool = dev.getPoolObject(id);
            if (pool == null) {
              return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]{arrayParms[i] + ""});
            }
            if (pool.getExistTiers().size() == 0) {
              return RaidToolLib.invalidParamter(raidcmd, "command_lv_has_no_tiering_configuration", new String[]{arrayParms[i] + ""});
            }
            elementArray.add(pool);
          }
        }
      } catch (NumberFormatException e1) {
        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
      }
    }
    ArrayList pools = dev.dataManager.getEIObjects(33);
    // With no "lv=" option, every pool of type 33 is shown.
    if (elementArray.size() == 0) {
      elementArray.addAll(pools);
    }
    
    int nTier = 0;
    for (int i = 0; i < elementArray.size(); i++) {
      SAS pool = (SAS)elementArray.get(i);
      // Tier data is refreshed before counting, so nTier matches the tier lists the output later
      // reads.
      try {
        pool.device.refreshMediaExtents(pool.getSASUid());
        pool.updateAllTieringAttribute(null);
      } catch (Exception exx) {
        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
      }
      nTier += pool.getExistTiers().size();
    }
    if (bMute) {
      raidcmd.println(getPoolTierOutput(raidcmd, elementArray, nTier).getOutput(0, "command_show_lv_tiering_shown", new String[]{nTier + ""}));
    } else {
      raidcmd.println(getPoolTierOutput(raidcmd, elementArray, nTier).getResult());
    }
    return 0;
  }
}
