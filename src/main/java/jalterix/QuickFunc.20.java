package jalterix;

import jalterix.SAFTE.Battery;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive347;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import tool.Tool;

public class QuickFunc
{
  public static long getTotalCapaCitySize(Device dev, ArrayList<Disk> currentSelectedDisks, int ldCount, int raidLV, int spare)
  {
    long currentDriveSize = 0L;
    int driveCount = currentSelectedDisks.size();
    int tempCount = 0;
    long availableSize = 0L;

    // Codes 2, 3, 4, 6 and 7 are mapped to a level only when spare is 0 or 1. Any other raidLV, or
    // a spare value outside 0 and 1 for codes 3 to 7, stays NON_RAID.
    RAIDLevel raidLevel = RAIDLevel.NON_RAID;
    if (raidLV == 2)
      raidLevel = RAIDLevel.RAID0;
    if ((raidLV == 3) && (spare == 0))
      raidLevel = RAIDLevel.RAID1;
    if ((raidLV == 3) && (spare == 1))
      raidLevel = RAIDLevel.RAID1_SPARE;
    if ((raidLV == 4) && (spare == 0))
      raidLevel = RAIDLevel.RAID3;
    if ((raidLV == 4) && (spare == 1))
      raidLevel = RAIDLevel.RAID3_SPARE;
    if ((raidLV == 6) && (spare == 0))
      raidLevel = RAIDLevel.RAID5;
    if ((raidLV == 6) && (spare == 1))
      raidLevel = RAIDLevel.RAID5_SPARE;
    if ((raidLV == 7) && (spare == 0))
      raidLevel = RAIDLevel.RAID6;
    if ((raidLV == 7) && (spare == 1))
      raidLevel = RAIDLevel.RAID6_SPARE;
    long rawtotalDiskSize = 0L;

    // This finds the smallest disk and the raw total in one pass. tempCount always equals i, so
    // only the first disk sets the starting minimum.
    for (int i = 0; (i < driveCount) && (tempCount < driveCount); tempCount++, i++)
    {
      Disk dsk = currentSelectedDisks.get(i);
      if (tempCount == 0)
        currentDriveSize = dsk.getDiskSize();
      else if (dsk.getDiskSize() < currentDriveSize)
      {
        currentDriveSize = dsk.getDiskSize();
      }
      rawtotalDiskSize += dsk.getDiskSize();
    }

    // Each logical drive gets an equal share of the disks, and any remainder is left out. Example:
    // 7 disks and ldCount 2 give 3 disks per drive. An ldCount of 0 throws ArithmeticException
    // here, before the checks below run.
    int singleLDDriveCount = driveCount / ldCount;

    if ((driveCount == -1) || (ldCount == -1) || (raidLevel == null))
    {
      availableSize = 0L;
    }
    else if (raidLevel == RAIDLevel.NON_RAID)
    {
      // When no RAID level is chosen, the sizes of all selected disks are summed. Mixed sizes are
      // not cut down to the smallest here.
      availableSize = rawtotalDiskSize;
    }
    else {
      // Every logical drive is sized from the smallest selected disk, so one small disk lowers the
      // capacity of all drives. Example: disks of 500, 500 and 400 are each counted as 400.
      availableSize = ldCount * raidLevel.getSize(singleLDDriveCount, currentDriveSize);
    }

    return availableSize;
  }

  public static int getRaidLevelBasicSize(int raidLV, int spare)
  {
    RAIDLevel raidLevel = RAIDLevel.NON_RAID;
    if (raidLV == 2)
      raidLevel = RAIDLevel.RAID0;
    if ((raidLV == 3) && (spare == 0))
      raidLevel = RAIDLevel.RAID1;
    if ((raidLV == 3) && (spare == 1))
      raidLevel = RAIDLevel.RAID1_SPARE;
    if ((raidLV == 4) && (spare == 0))
      raidLevel = RAIDLevel.RAID3;
    if ((raidLV == 4) && (spare == 1))
      raidLevel = RAIDLevel.RAID3_SPARE;
    if ((raidLV == 6) && (spare == 0))
      raidLevel = RAIDLevel.RAID5;
    if ((raidLV == 6) && (spare == 1))
      raidLevel = RAIDLevel.RAID5_SPARE;
    if ((raidLV == 7) && (spare == 0))
      raidLevel = RAIDLevel.RAID6;
    if ((raidLV == 7) && (spare == 1))
      raidLevel = RAIDLevel.RAID6_SPARE;

    // The minimum disk count comes from the same raidLV and spare mapping used for capacity, so
    // the two methods must be changed together.
    return raidLevel.getMinimumDiskCountRequirement();
  }

  public static boolean checkPassword(String password)
  {
    int passwordLength = password.length();
    for (int j = 0; j < passwordLength; j++)
    {
      int c = password.charAt(j);
      // Rejects control characters (31 and below), 126 and above, backslash (92) and forward slash
      // (47). An empty password passes.
      if ((c <= 31) || (c >= 126) || (c == 92) || (c == 47))
      {
        return false;
      }
    }
    return true;
  }

  public static boolean ishostboardtypeChange(Device dev, int chlID)
  {
    boolean rc = false;

    // Each host board entry is a Vector. Index 0 holds the board index, index 1 the type string,
    // and index 5 the list of channel IDs.
    Vector hbList = dev.getHostBoardByIndex(-1);
    String currHostBoardType = "";
    String nextHostBoardType = "";

    for (int i = 0; i < hbList.size(); i++)
    {
      Vector hb = (Vector)hbList.get(i);
      int hbIdx = ((Integer)hb.get(0)).intValue();
      ArrayList chList = (ArrayList)hb.get(5);
      boolean found = false;

      for (int j = 0; j < chList.size(); j++)
      {
        if (chlID != ((Integer)chList.get(j)).intValue()) {
          continue;
        }
        found = true;
        break;
      }

      if (found)
      {
        currHostBoardType = (String)hb.get(1);
        break;
      }
    }

    // A channel that belongs to no host board is never reported as changed.
    if (currHostBoardType.equals(""))
    {
      return false;
    }

    Channel ch = dev.getChannelObject(chlID);
    String[] chSupportType = getChannelTypeInfo(ch.getChipInformation(1)[3], ch.getPhysicalChannelNumber());

    for (int k = 0; k < chSupportType.length; k++)
    {
      if (ch.isChannelTypeInUse(k))
      {
        // The supported type is renamed from "Fibre" to "FC" so it can be matched against the host
        // board type string.
        nextHostBoardType = chSupportType[k].replace("Fibre", "FC");
        break;
      }
    }

    // If no channel type is in use, nextHostBoardType stays "". indexOf("") is 0, so the result is
    // false.
    if (currHostBoardType.indexOf(nextHostBoardType) < 0)
    {
      rc = true;
    }

    return rc;
  }

  public static String[] getChannelTypeInfo(String chTypeString, Integer PhysicalChannelNumber)
  {
    Pattern pattern = Pattern.compile("\\(.+?\\)");
    // Entries are split on ';', alternatives within an entry on '|', and the IDs inside each
    // parenthesised group on ':'. The result has one name per ';' entry, in the same order.
    String[] chTypeList = chTypeString.split(";");
    String[] chTypeNameList = new String[chTypeList.length];

    for (int i = 0; i < chTypeList.length; i++)
    {
      if (chTypeList[i].contains("|"))
      {
        String[] Multi_chTypeList = chTypeList[i].split("[|]");

        for (int j = 0; j < Multi_chTypeList.length; j++)
        {
          boolean find = false;

          Matcher matcher = pattern.matcher(Multi_chTypeList[j]);

          while (matcher.find())
          {
            String[] ids = matcher.group().replace("(", "").replace(")", "").split(":");
            int idCount = ids.length; for (int k = 0; k < idCount; k++) { String id = ids[k];

              // The channel number is compared as a decimal string, so an ID written as "02" does
              // not match channel 2.
              if (id.equals(PhysicalChannelNumber + "")) {
                find = true;
                break;
              }
            }

          }

          // Each alternative overwrites the slot until one lists the channel. Example: with
          // "A(0:1)|B(2)" and channel 2, "A" first writes "Disabled", then "B" replaces it and the
          // loop stops. If no alternative matches, the slot stays "Disabled".
          chTypeNameList[i] = (find ? Tool.getHostboardChString(Multi_chTypeList[j].replaceAll("\\(.+?\\)", "")) : "Disabled");

          if (find)
            break;
        }
      }
      else
      {
        boolean find = false;

        Matcher matcher = pattern.matcher(chTypeList[i]);

        while (matcher.find())
        {
          String[] ids = matcher.group().replace("(", "").replace(")", "").split(":");
          int idCount = ids.length; for (int k = 0; k < idCount; k++) { String id = ids[k];

            if (id.equals(PhysicalChannelNumber + "")) {
              find = true;
              break;
            }
          }

        }

        chTypeNameList[i] = (find ? Tool.getHostboardChString(chTypeList[i].replaceAll("\\(.+?\\)", "")) : "Disabled");
      }
    }

    return chTypeNameList;
  }

  public static ArrayList<String> getSystemStatusByError(ArrayList<Integer> systemStatus)
  {
    // The order of this array sets the order of the returned list, so a controller error is listed
    // before all others.
    int[] checkList = { 208, 205, 204, 210, 206, 207, 202, 203 };
    ArrayList errorList = new ArrayList();
    int checkCount = checkList.length; for (int i = 0; i < checkCount; i++) { int code = checkList[i];

      if (systemStatus.contains(Integer.valueOf(code)))
      {
        switch (code)
        {
        case 202:
          errorList.add("ErrorType_DiskError");
          break;
        case 203:
          errorList.add("ErrorType_LogicalDriveError");
          break;
        case 204:
          errorList.add("ErrorType_FanError");
          break;
        case 205:
          errorList.add("ErrorType_PowerSupplyError");
          break;
        case 206:
          errorList.add("ErrorType_TemperatureError");
          break;
        case 207:
          errorList.add("ErrorType_VoltageError");
          break;
        case 208:
          errorList.add("ErrorType_ControllerError");
          break;
        case 210:
          errorList.add("ErrorType_BBUError");
          break;
        default:
          break;
        }
      }
    }

    // ErrorType_OK is added only when none of the checked codes are present. Codes not in
    // checkList are ignored.
    if (errorList.size() == 0)
    {
      errorList.add("ErrorType_OK");
    }

    return errorList;
  }

  public static ConcurrentHashMap refreshDeviceErrInfo(Device device)
  {
    int errSumNumber = 0;

    ConcurrentHashMap errDataSrc = new ConcurrentHashMap();
    // The map is new and empty, so these removals leave it unchanged. Each check below puts its
    // own key only when its count is above zero.
    errDataSrc.remove(new Integer(202));
    errDataSrc.remove(new Integer(203));
    errDataSrc.remove(new Integer(208));
    errDataSrc.remove(new Integer(205));
    errDataSrc.remove(new Integer(204));
    errDataSrc.remove(new Integer(206));
    errDataSrc.remove(new Integer(210));
    errDataSrc.remove(new Integer(207));
    errDataSrc.remove(new Integer(213));
    errDataSrc.remove(new Integer(214));
    errDataSrc.remove(new Integer(212));
    errDataSrc.remove(new Integer(209));
    SAFTEDevice tmp = null;
    int errCnt = 0;
    boolean isRedundantFail = false;

    ArrayList disks = device.dataManager.getEIObjects(11);

    for (int i = 0; (disks != null) && (i < disks.size()); i++)
    {
      Disk disk = (Disk)disks.get(i);
      // A disk is counted as an error only if its status is 64 or more and outside the range 128
      // to 142.
      if (((disk.getDriveStatus() >= 128) && (disk.getDriveStatus() <= 142)) || 
        (disk.getDriveStatus() < 64))
        continue;
      errCnt++;
    }

    if (errCnt > 0)
    {
      errSumNumber += errCnt;
      errDataSrc.put(new Integer(202), new Integer(errCnt));
    }
    else
    {
      errDataSrc.remove(new Integer(202));
    }

    errCnt = 0;

    ArrayList lds = device.dataManager.getEIObjects(12);

    if (!device.support347FW)
    {
      for (int i = 0; (lds != null) && (i < lds.size()); i++)
      {
        LogicalDrive ld = (LogicalDrive)lds.get(i);
        // Only the low 3 status bits are compared here. Firmware with 347 support uses the whole
        // low byte instead.
        if ((ld.getStatus() & 0x7) >= 3) {
          errCnt++;
        }
      }

      if (errCnt > 0)
      {
        errSumNumber += errCnt;
        errDataSrc.put(new Integer(203), new Integer(errCnt));
      }
      else {
        errDataSrc.remove(new Integer(203));
      }
    }
    else
    {
      for (int i = 0; (lds != null) && (i < lds.size()); i++)
      {
        LogicalDrive347 ld = (LogicalDrive347)lds.get(i);
        if ((ld.getStatus() & 0xFF) >= 3) {
          errCnt++;
        }
      }

      if (errCnt > 0)
      {
        errSumNumber += errCnt;
        errDataSrc.put(new Integer(203), new Integer(errCnt));
      }
      else {
        errDataSrc.remove(new Integer(203));
      }
    }

    errCnt = 0;

    // The controller check is skipped when the low 3 bits of the redundancy setting are 0 or 7, or
    // when the device runs as a single controller.
    if (((device.getRedundantCfg() & 0x7) == 0) ||
      ((device.getRedundantCfg() & 0x7) == 7) || (device.isOperateInSingle()))
    {
      errDataSrc.remove(new Integer(208));
    }
    else
    {
      int rStatus = device.getPeripheralDeviceStatus().getRedundantStatus();
      // Redundant status 17 or 18 counts as healthy. For any other value, isRedundantFail is set
      // even when the partner controller is present and no 208 entry is written. That flag then
      // skips the temperature and battery checks below.
      if ((rStatus != 17) && (rStatus != 18))
      {
        if (!device.isAltCtrPresentStatus())
        {
          errSumNumber++;
          errDataSrc.put(new Integer(208), new Integer(1));
        }
        isRedundantFail = true;
      }
    }

    errCnt = 0;
    
//=======================================================SAFTE=================================================
    
    if (device.SAFTEDevices != null)
    {
      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          // Each unit's device list is copied before the pass walks it, so changes made during the
          // walk do not affect this pass.
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            if (tmp.typeCode == 1)
            {
              device.getDeviceStatus(tmp);

              if (tmp.isFail())
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(205), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(205));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            if (tmp.typeCode == 2)
            {
              device.getDeviceStatus(tmp);

              if (tmp.isFail())
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(204), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(204));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            // Temperature is checked only on units of type 2, and only for primary sensors unless
            // redundancy is active and the device is not running as a single controller. A reading
            // that is out of range but in redundant sync is not counted.
            if ((tmp.typeCode == 3) && (!isRedundantFail) && (((!device.isOperateInSingle()) && (device.isRedundantEnabled())) || (tmp.isPrimary)) && (unit.typeCode == 2))
            {
              device.getDeviceStatus(tmp);

              if ((!((TemperatureSensor)tmp).isWithinSafeRange()) && 
                (!((TemperatureSensor)tmp).isRedundantSync()))
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(206), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(206));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            // The voltage check uses the same unit and primary rules as temperature, but it still
            // runs when the redundancy check has failed.
            if ((tmp.typeCode == 5) && (((!device.isOperateInSingle()) && (device.isRedundantEnabled())) || (tmp.isPrimary)) && (unit.typeCode == 2))
            {
              device.getDeviceStatus(tmp);

              if ((!((VoltageSensor)tmp).isWithinSafeRange()) && 
                (!((VoltageSensor)tmp).isRedundantSync()))
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(207), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(207));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            if ((tmp.typeCode == 11) && (!isRedundantFail) && (((!device.isOperateInSingle()) && (device.isRedundantEnabled())) || (tmp.isPrimary)) && (unit.typeCode == 2))
            {
              device.getDeviceStatus(tmp);

              // A battery whose status has bit 0x40 set is never counted, even when isFail reports
              // a failure.
              if ((((Battery)tmp).status & 0x40) != 64)
              {
                if (((Battery)tmp).isFail())
                {
                  errCnt++;
                }
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(210), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(210));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    errCnt = 0;
    return errDataSrc;
  }

  public static HashMap getJBODInfo(SAFTEUnit target)
  {
    // Entries are keyed by enclosure ID, so when two units share an ID the last one wins. Each
    // value holds the channel, device ID, trimmed unit ID string, the Slot list and the enclosure
    // ID, in that order.
    HashMap<Integer, Vector> JBODs = new HashMap<Integer, Vector>();

    Set units = target.device.SAFTEDevices.keySet();

    for (Iterator i = units.iterator(); i.hasNext(); )
    {
      SAFTEUnit unit = (SAFTEUnit)i.next();

      // Type 4 units need a non-empty unit ID string. Type 3 units need an I2C index above 0.
      if (((unit.typeCode == 4) && ((unit.logicalUnitIDString != null) && (unit.logicalUnitIDString.length() > 0))) || ((unit.typeCode == 3) && (unit.I2CIndex > 0)))
      {
        Vector v = new Vector();
        v.add(new Integer(unit.channelNum));
        v.add(new Integer(unit.deviceID));
        v.add(unit.logicalUnitIDString.trim());
        CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
        devices.addAll((CopyOnWriteArrayList)target.device.SAFTEDevices.get(unit));
        ArrayList slots = new ArrayList();
        for (Iterator j = devices.iterator(); j.hasNext(); )
        {
          SAFTEDevice dev = (SAFTEDevice)j.next();

          if ((dev instanceof Slot))
          {
            Slot s = (Slot)dev;
            slots.add(s);
          }
        }
        v.add(slots);
        v.add(new Integer(unit.enclosureID));
        JBODs.put(unit.enclosureID, v);
      }
    }

    return JBODs;
  }

  public static void deleteTargetSnapshot(Device targetDevice, SMP smp)
  {
    if (smp == null) {
      return;
    }
    // Nothing is deleted until the pair reports that syncing is complete.
    if ((targetDevice != null) && (smp.syncComplete()))
    {
      BAT targetVV = null;

      // The target volume is found from the destination set if there is one, then from the
      // matching pair on the target device, and finally from the stored target volume UID. If the
      // last lookup throws, targetVV stays null and nothing is deleted.
      if (smp.destinationSMS != null)
      {
        targetVV = targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
      }
      else
      {
        SMP dSMP = targetDevice.getSMPObject(smp.getSMPUid());
        if (dSMP != null) {
          targetVV = targetDevice.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
        }
        else {
          try {
            long targetVVUId = smp.getTarVolUid();
            targetVV = targetDevice.getBATObject(targetVVUId);
          }
          catch (Exception e)
          {
          }
        }
      }
      BAT siForSRA = null;

      if (targetVV != null)
      {
        ArrayList<BAT> targetSIs = targetVV.getBelongTargetSnapshot();

        for (BAT si : targetSIs)
        {
          // If any target snapshot carries a failover label, all of the volume's snapshots are
          // kept.
          if ((si.getSRALabel().equals(ReplicationAdapter.BAT_ATTR_PREPAREFAILOVER)) || (si.getSRALabel().equals(ReplicationAdapter.BAT_ATTR_DOFAILOVER)))
          {
            siForSRA = si;
            break;
          }
        }
      }

      if ((targetVV != null) && (siForSRA == null) && 
        ((smp.isTargetSnapshotEnabled()) || (targetVV.getBelongTargetSnapshot().size() > 0)))
      {
        ArrayList<BAT> belongBATs = targetVV.getBelongTargetSnapshot();
        for (BAT bat : belongBATs)
        {
          deleteSnapshotImage(targetDevice, bat.getBATUid());
        }
      }
    }
  }
}
