/*
 * Wraps one disk's raw data record and turns it into status, location, speed, identity and
 * capability answers. It also forwards disk commands to the owning Device. Most getters read named
 * fields through getIntValue or getLongValue, using the layout definition chosen in the
 * constructor. Slot, progress, clone and alternate-path answers combine those fields with lookups
 * on the Device: the SAFTE enclosure map, channel objects and the data manager's lists of other
 * disks and logical drives. Status comes from two fields: DriveStatus, a code that the status
 * methods switch on, and DriveState, a bit field carrying the media-scan, offline and encryption
 * bits. Commands such as spare setup, cloning, reserved space and SCSI device operations name the
 * disk to the Device by logical channel, SCSI ID and LUN.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.concurrent.CopyOnWriteArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tool.Tool;

public class Disk extends EIObject
{

  /**
   * Encryption constants are compared against getEncryptionState, a two-bit value taken from
   * DriveState; a value of ENCRYPTSTATE_NOT_SUPPORT (0) makes isEncryptionSupported return false.
   */
  public static final int ENCRYPTSTATE_NOT_SUPPORT = 0;
  public static final int ENCRYPTSTATE_NOT_ENABLED = 1;

  /**
   * 0xFFFFFFFF is -1 as an int, so the alternate channels start out negative.
   * getSlotIdxFromSlotDevices only matches on altPhyChl when it is >= 0, which keeps
   * alternate-path matching off until setAltPhyChannelNum stores a real channel.
   */
  public int altLogicalChl = 0xFFFFFFFF;
  public int altPhyChl = 0xFFFFFFFF;
  /**
   * Cache filled at most once by getReserveSpaceList; it stays null when the device call throws,
   * so a later call tries again.
   */
  private byte[] reserveSpaceList;
  /**
   * Bit masks tested against the DriveState field: bit 0 by isMediaCheckInProgress and bit 7 by
   * isOffline.
   */
  public static final int STATE_MEDIA_SCANING = 0x00000001;
  public static final int STATE_OFF_LINE = 0x00000080;

  //This HashMap holds the deleted LDs
  public HashMap deleteLDs = new HashMap();

  /**
   * Current Encryption State
   */
  public static final int ENCRYPTSTATE_LOCKED = 0x02;

  /**
   * Current Encryption State
   */
  public static final int ENCRYPTSTATE_UNLOCKED = 0x03;

  /**
   * Constructor
   */
  public Disk(byte rawData[], Device dev)
  {
    // The layout id and definition file go to EIObject as a pair. FW256 disk support on the device
    // wins first (0x25, "disk1k.def"), then the device's support381FW flag (0x20, "disk381.def"),
    // otherwise 0x0B with "disk.def".
    super(rawData, dev.isFW256DiskSupport() ? 0x25 : dev.support381FW ? 0x20 : 0x0B, dev.isFW256DiskSupport() ? "disk1k.def" : dev.support381FW ? "disk381.def" : "disk.def", dev);
  }

  public Disk(byte rawData[], Device dev, boolean support381FW)
  {
    // The 381 flag comes from the caller, but the device is still asked about FW256 disk support,
    // and that answer takes precedence over the flag.
    super(rawData, dev.isFW256DiskSupport() ? 0x25 : support381FW ? 0x20 : 0x0B, dev.isFW256DiskSupport() ? "disk1k.def" : support381FW ? "disk381.def" : "disk.def", dev);
  }

  public Disk(byte rawData[], Device dev, boolean support381FW, boolean supportDisk1K)
  {
    // Both layout choices come from the caller here; the device is not consulted for the layout,
    // only passed on.
    super(rawData, supportDisk1K ? 0x25 : support381FW ? 0x20 : 0x0B, supportDisk1K ? "disk1k.def" : support381FW ? "disk381.def" : "disk.def", dev);
  }

  public int getLogicalChannelNumber()
  {
    // Named fields are resolved through the layout chosen in the constructor, so the same name can
    // sit at different offsets in different firmware layouts.
    return getIntValue("LogicalChannelNumber");
  }

  public int getPhysicalChannelNumber()
  {
    return getIntValue("PhysicalChannelNumber");
  }

  public void setAltLogicalChannelNum(int ch)
  {
    // Alternate channel numbers live only in this object and are not part of the raw record;
    // refreshing the record does not reset them.
    altLogicalChl = ch;
  }

  public void setAltPhyChannelNum(int ch)
  {
    altPhyChl = ch;
  }

  public int getAltPhyChannelNum()
  {
    return altPhyChl;
  }

  public int getAltLogicalChannelNum()
  {
    return altLogicalChl;
  }

  public int getScsiID()
  {
    return getIntValue("SCSIID");
  }

  public int getScsiLun()
  {
    return getIntValue("SCSILUN");
  }

  public int getLogicalDriveID()
  {
    return getIntValue("LogicalDriveID");
  }

  public LogicalDrive getLogicalDriveObj()
  {
    // The LogicalDriveID field is resolved through the Device, so the result depends on what the
    // Device holds for that ID, including ID 0.
    return device.getLogicalDriveObject(getLogicalDriveID());
  }

  public String getLogicalDriveIdString()
  {
    // Renders the LD ID as uppercase hex; for example ID 26 gives "1A", and ID 0 gives "None"
    // instead of "0".
    String id = Integer.toHexString(getLogicalDriveID()).toUpperCase();
    if (id.equals("0"))
    {
      id = "None";
    }
    return id;
  }

  public Vector getSlotOfEnclosure()
  {
    return device.getSlotOfEnclosureByDisk(this);
  }

  public LogicalDrive getDelLD(int ldlvId)
  {
    // Linear scan of the deleteLDs values; the map keys are ignored. The first LD whose ID matches
    // is returned, or null when none matches.
    LogicalDrive rc = null;
    Iterator i = deleteLDs.values().iterator();
    while (i.hasNext())
    {
      LogicalDrive delld = (LogicalDrive) i.next();
      if (delld.getLogicalDriveID() == ldlvId)
      {
        rc = delld;
        break;
      }
    }

    return rc;
  }

  public int getSlotNumber()
  {
    // Lookup chain: start from the raw SlotNumber field. When it is 0, ask the Device by physical
    // channel and SCSI ID; otherwise pass the raw value as the cumulative hint. Retry the plain
    // lookup, then the active alternate paths, and finally count enclosure slots with cumulate set
    // to true.
    int slot = getSlotNumberPerRawData();
    if (slot == 0)
    {
      slot = device.getSlotByScsiID(getPhysicalChannelNumber(), getScsiID());
    }
    else
    {
      // The raw slot number is passed as a hint; if this lookup yields 0, the plain lookup below
      // runs again.
      slot = device.getSlotByScsiIDAndRawCumu(getPhysicalChannelNumber(), getScsiID(), getSlotNumberPerRawData());
    }
    if (slot == 0)
    {
      slot = device.getSlotByScsiID(getPhysicalChannelNumber(), getScsiID());
    }
    if (slot == 0)
    {
      // Each alternate path entry is a pair {flag, logical channel}, and only entries with flag 0
      // are tried. The slot == 0 test keeps the first successful lookup and skips the remaining
      // entries.
      int[][] altLogiChlNo = getAltPathLogicalChlNo();
      if (altLogiChlNo != null)
      {
        for (int k = 0; k < altLogiChlNo.length; k++)
        {
          if ((slot == 0) && (altLogiChlNo[k][0] == 0))
          {

            slot = device.getSlotByScsiID(altLogiChlNo[k][1], getScsiID());
          }

        }// end for k
      }
    }
    // Only a positive slot is trusted. Zero, or a negative value from the Device, falls back to
    // counting Slot entries in the enclosure lists.
    return slot > 0 ? slot : getSlotIdxFromSlotDevices(true);
  }

  public int getSlotNumberNoCumu()
  {
    // Same chain as getSlotNumber but without the cumulative-hint step, and with a final fallback
    // that counts slots inside a single enclosure rather than across enclosures.
    int slot = getSlotNumberPerRawData();
    if (slot == 0)
    {
      slot = device.getSlotByScsiIDNoCumu(getPhysicalChannelNumber(), getScsiID());
    }
    if (slot == 0)
    {
      int[][] altLogiChlNo = getAltPathLogicalChlNo();
      if (altLogiChlNo != null)
      {
        for (int k = 0; k < altLogiChlNo.length; k++)
        {
          if ((slot == 0) && (altLogiChlNo[k][0] == 0))
          {

            slot = device.getSlotByScsiID(altLogiChlNo[k][1], getScsiID());
          }
        }// end for k
      }
    }
    // Passing false makes getSlotIdxFromSlotDevices number a JBOD slot from 1 within its own unit.
    return slot > 0 ? slot : getSlotIdxFromSlotDevices(false);
  }

  public int getSlotNumberPerRawData()
  {
    int slot = 0;

    slot = getIntValue("SlotNumber");

    return slot;
  }

  public int getSlotIdxFromSlotDevices(boolean cumulate)
  {
    // Counts entries with typeCode 17, which the code treats as Slot, from 1. The RAID unit's list
    // comes first; the other units follow, with a count that restarts for each unit while a
    // cumulative total keeps going. Example: the RAID unit holds 12 slots and the disk is the
    // third slot of the next unit: cumulate gives 15, otherwise 3.
    int slotIdx = 0;
    int slotIdxCumu = 0;
    // Works on a copy of the map's mappings so the iteration runs over a fixed set of units; the
    // device lists inside are the same objects.
    HashMap vals = new HashMap(device.SAFTEDevices);
    SAFTEUnit raid = device.getRaidSafteUnit();
    CopyOnWriteArrayList devs = (CopyOnWriteArrayList)vals.get(raid);
    // Without a RAID unit, or without a list for it, the method returns 0, even if JBOD units are
    // present.
    if (raid == null || devs == null)
    {
      return slotIdx;
    }
    for (int d = 0, D = devs.size(); d < D; d++)
    {
      SAFTEDevice dev = (SAFTEDevice)devs.get(d);
      if (dev.typeCode == 17)
      {
        Slot s = (Slot) dev;
        slotIdx++;
        // A slot matches on the primary physical channel and SCSI ID; the second test also accepts
        // the alternate physical channel, but only once it has been set to a non-negative value.
        if (getPhysicalChannelNumber() == s.channelNum && getScsiID() == s.deviceID)
        {
          return slotIdx;
        }
        if (altPhyChl >= 0 && getAltPhyChannelNum() == s.channelNum && getScsiID() == s.deviceID)
        {
          return slotIdx;
        }
      }
    }
    //check jbod
    slotIdxCumu = slotIdx;
    // The cumulative count starts from the RAID unit's slot total. JBOD units are visited in the
    // HashMap key order, which decides the cumulative numbers.
    CopyOnWriteArrayList units = new CopyOnWriteArrayList(vals.keySet());
    for (int u = 0, U = units.size(); u < U; u++)
    {
      SAFTEUnit jbod = (SAFTEUnit)units.get(u);
      if (jbod.equals(raid))
      {
        continue;
      }
      slotIdx = 0;
      devs = (CopyOnWriteArrayList)vals.get(jbod);
      for (int d = 0, D = devs.size(); d < D; d++)
      {
        SAFTEDevice dev = (SAFTEDevice)devs.get(d);
        if (dev.typeCode == 17)
        {
          Slot s = (Slot) dev;
          slotIdx++;
          slotIdxCumu++;
          if (getPhysicalChannelNumber() == s.channelNum && getScsiID() == s.deviceID)
          {
            return (cumulate ? slotIdxCumu : slotIdx);
          }
          if (altPhyChl >= 0 && getAltPhyChannelNum() == s.channelNum && getScsiID() == s.deviceID)
          {
            return (cumulate ? slotIdxCumu : slotIdx);
          }
        }
      }
    }

    // Reached when no Slot entry in any unit matches the disk; callers treat 0 as "no slot".
    return 0;
  }

  public boolean isSESDevice()
  {
    boolean rc = false;

    // Only status 0x8D returns true; other values in the 0x80-0x8E range, which
    // getDriveStatusKeyString calls SES, return false here.
    int status = getDriveStatus();

    if ((status >= 0x80) && (status <= 0x8E))
    {
      if (status == 0x8D)
      {
        rc = true;
      }
    }
    return rc;
  }

  /**
   * Return the drive status code.
   */
  public int getDriveStatus()
  {
    return getIntValue("DriveStatus");
  }

  public int getSparePoolId()
  {
    // Only status 9 yields a pool id: the low byte of LogicalDriveID, so ID 0x0101 gives 1. Every
    // other status returns -1.
    int spareIdx = 0;
    if (getDriveStatus() == 9)
    {
      spareIdx = getIntValue("LogicalDriveID") & 0xFF;
      return spareIdx;
    }
    return -1;
  }

  public boolean isGood()
  {
    // check drive status
    if (getDriveStatus() >= 0x3F)
    {
      return false;
    }
    return true;
  }

  public boolean isNotReady()
  {
    // check drive status
    if (getDriveStatus() == 0x0F)
    {
      return true;
    }
    return false;
  }

  public boolean isTesting()
  {
    // check drive status
    if (getDriveStatus() == 0x19)
    {
      return true;
    }
    return false;
  }

  public boolean isSpareDrive()
  {
    // Status 3 and status 9 are the two spare codes. The variants below split them by LD ID:
    // global needs ID 0, while enclosure (status 9) and local (status 3) need a non-zero ID. The
    // enclosure-spare feature flag is not checked here.
    if (getDriveStatus() == 3 || getDriveStatus() == 9)
    {
      return true;
    }
    return false;
  }

  public boolean isGlobalSpareDrive()
  {
    if ((getDriveStatus() == 3 || getDriveStatus() == 9)
    && getLogicalDriveID() == 0x00)
    {
      return true;
    }
    return false;
  }

  public boolean isEnclosureSpareDrive()
  {
    if ((getDriveStatus() == 9) && getLogicalDriveID() != 0x00)
    {
      return true;
    }
    return false;
  }

  public boolean isLocalSpareDrive()
  {
    if ((getDriveStatus() == 3) && getLogicalDriveID() != 0x00)
    {
      return true;
    }
    return false;
  }

  public boolean isRebuild()
  {
    if (getDriveStatus() == 5)
    {
      return true;
    }
    return false;
  }

  public boolean isAdding()
  {
    if (getDriveStatus() == 6)
    {
      return true;
    }
    return false;
  }

  public boolean isExiled()
  {
    // Mirrors the "exile" branch of the status strings: status 2 counts as exiled only with
    // support371FW and a non-zero LD ID; otherwise it is a plain used drive.
    if (getDriveStatus() == 2 && device.support371FW && (getLogicalDriveID() != 0))
    {
      return true;
    }
    return false;
  }

  public boolean isCloning()
  {
    if (getDriveStatus() == 17)
    {
      return true;
    }
    return false;
  }

  public boolean isClonedReplica()
  {
    if (getDriveStatus() == 18)
    {
      return true;
    }
    return false;
  }

  public boolean isCopying()
  {
    if (getDriveStatus() == 19)
    {
      return true;
    }
    return false;
  }

  public boolean isMigrating()
  {
    boolean rc = false;
    if (getDriveStatus() == 7)
    {
      return true;
    }
    return rc;
  }

  public Disk getCloneOrCopySrcDisk()
  {
    // The clone-source fields are meaningful only in status 17, 18 or 19, so any other status
    // returns null without asking the Device.
    if (!isCloning() && !isClonedReplica() && !isCopying())
    {
      return null;
    }
    // The source is located by the recorded logical channel, SCSI ID and LUN; the result is null
    // if the Device has no disk at that address.
    return device.getDiskObject(getLdChannelNumOfCloned(), getScsiIDOfCloned(), getScsiLunOfCloned());
  }

  public Disk getClonedOrCopyedTargetDisk()
  {
    // List 11 of the data manager is read as the disk list. The first disk whose recorded clone or
    // copy source equals this disk's logical channel, ID and LUN, in status 17, 18 or 19, is
    // returned.
    ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
    for (Disk d : disks)
    {
      if ((d.isCloning() || d.isClonedReplica() || d.isCopying()) && d.getLdChannelNumOfCloned() == getLogicalChannelNumber()
      && d.getScsiIDOfCloned() == getScsiID() && d.getScsiLunOfCloned() == getScsiLun())
      {
        return d;
      }
    }
    return null;
  }

  public boolean isClonedOrCopyedSrc()
  {
    // Same match rule as getClonedOrCopyedTargetDisk, reduced to whether any such target exists.
    ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
    for (Disk d : disks)
    {
      if ((d.isCloning() || d.isClonedReplica() || d.isCopying()) && d.getLdChannelNumOfCloned() == getLogicalChannelNumber()
      && d.getScsiIDOfCloned() == getScsiID() && d.getScsiLunOfCloned() == getScsiLun())
      {
        return true;
      }
    }
    return false;
  }

  private int[] getLogicalDriveMediaScanStatus(int logicalChannelNo, int scsiID, int scsiLun) throws Exception
  {
    // The Device is queried twice and the two elements are swapped. The Device's [1] is the
    // percent and its [0] the pass count, as getDriveStatusStringAndProgress reads them, so here
    // ret[0] is the percent and ret[1] the pass.
    int[] ret = new int[2];
    //Swap the media scan status values
    ret[0] = device.getLogicalMediaScanCompletedStatus(logicalChannelNo, scsiID, scsiLun)[1];
    ret[1] = device.getLogicalMediaScanCompletedStatus(logicalChannelNo, scsiID, scsiLun)[0];
    return ret;
  }

  private int getLogicalDriveRebuildingStatus(int ldID) throws Exception
  {
    int percentage = 0;
    // The LD is looked up by ID and handed to the Device; a missing LD is not checked before the
    // call.
    LogicalDrive Ld = device.getLogicalDriveObject(ldID);
    percentage = device.getLogicalDriveRebuildingCompletedStatus(Ld);
    return percentage;
  }

  private int getLogicalDriveCloneStatus(int logicalChannelNo, int scsiID, int scsiLun) throws Exception
  {
    int percentage = 0;
    percentage = device.getLogicalDriveCloneCompletedStatus(logicalChannelNo, scsiID, scsiLun);
    return percentage;
  }

  private int[] getFormatReadWriteProgress(int logicalChannelNo, int scsiID, int scsiLun, int operation, int action) throws Exception
  {
    int[] ret = new int[2];
    // Same swap as the media scan helper: ret[0] receives the Device's [1], which getDriveProgress
    // reads as the percent.
    int[] temp = device.getFormatReadWriteProgress(logicalChannelNo, scsiID, scsiLun, operation, action);
    ret[0] = temp[1];
    ret[1] = temp[0];
    return ret;
  }

  /**
   * Return the progress of the drive's current operation, or -1 if none.
   */
  public int getDriveProgress()
  {
    // The media-scan bit is checked before the status code, so a scanning disk reports scan
    // progress even while rebuilding or cloning.
    int nStatus = getDriveStatus();
    try
    {
      if (isMediaCheckInProgress())//disk
      {
        int[] ret = getLogicalDriveMediaScanStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun());
        // Encodes the pass count in the hundreds: pass 2 at 35% gives 235, and a non-positive
        // percent adds 0, so pass 1 at -1 gives 100.
        return (ret[0] > 0 ? (ret[0] + (100*ret[1])) : (0 + (100*ret[1])));
      }
      if (nStatus == 5)//disk
      {
        return getLogicalDriveRebuildingStatus(getLogicalDriveID());
      }
      else if (nStatus == 17 || nStatus == 19)//disk
      {
        // Cloning (17) and copying (19) share one Device call, and a negative reply is reported as
        // 0.
        int percent = getLogicalDriveCloneStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun());
        return (percent > 0 ? percent : 0);
      }
      else if (nStatus == 25)//disk
      {
        boolean isRWTesting = false;
        int[] additionalStatus = new int[2];

        // Operation 9 with action 0 queries the test state. A reply of [1, 0x14], [1, 0x17] or [1,
        // 0x11] counts as active; getDriveStatusKeyString names these ROtest, RWTest and
        // lowformat. All three fetch a percent here.
        additionalStatus = device.getFormatReadWriteStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);

        if (additionalStatus[0] == 1 && additionalStatus[1] == 0x14)
        {
          isRWTesting = true;
        }
        else if (additionalStatus[0] == 1 && additionalStatus[1] == 0x17)
        {
          isRWTesting = true;
        }
        else if (additionalStatus[0] == 1 && additionalStatus[1] == 0x11)
        {
          isRWTesting = true;
        }
        else
        {
          isRWTesting = false;
        }

        if (isRWTesting)
        {
          additionalStatus = getFormatReadWriteProgress(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);
          return (additionalStatus[0] > 0 ? additionalStatus[0] : 0);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure during a query becomes -1, the same value returned for statuses without a
      // progress figure and for a status 25 reply outside the three codes.
      return -1;
    }

    return -1;
  }

  public String getDriveStatusKeyString()
  {
    // Returns a key string per status code. getDriveStatusString and
    // getDriveStatusStringAndProgress switch on the same codes, so adding a status means updating
    // all three.
    int status = getIntValue("DriveStatus");
    String strStatus = "";
    switch (status)
    {
      case 0:
        // Status 0 is split by reserved space: a disk with reserved space gets the "frmt" key, one
        // without it gets "new".
        if (getReservedSpaceSize() > 0)
        {
          strStatus = "DriveStatus_frmt";
        }
        else
        {
          strStatus = "DriveStatus_new";
        }
        break; // New drive
      case 1:
        // Status 1 is split by the offline bit in DriveState rather than by the status code
        // itself.
        if (isOffline())
        {
          strStatus = "DriveStatus_offline";
        }
        else
        {
          strStatus = "DriveStatus_online";
        }
        break; // On-Line drive
      case 2:
        if (device.support371FW && (getLogicalDriveID() != 0))
        {
          strStatus = "DriveStatus_exile";
        }
        else
        {
          strStatus = "DriveStatus_used";
        }
        // Used Drive (exiled)
        // Used Drive

        break;
      case 3:
        strStatus = "DriveStatus_spare";
        break; // Spare Drive
      case 4:
        strStatus = "DriveStatus_init";
        break; // Drive initialization
      case 5:
        strStatus = "DriveStatus_rebuild";
        break; // Rebuild in progress
      case 6:
        strStatus = "DriveStatus_adding";
        break; // Add to logical drive in
      case 7:
        strStatus = "DriveStatus_migrating";
        break; // Drive in progress of
      case 9:
        // Status 9 depends on the enclosure-spare feature. With it, LD ID 1 means enclosure, 0
        // means global and anything else local. Without it, any non-zero ID is local.
        if (!device.isEISupport("support_Enclosure_Spare", ""))
        {
          if (getLogicalDriveID() != 0)
          {
            strStatus = "DriveStatus_localspare";
          }
          else
          {
            strStatus = "DriveStatus_globalspare";
          }
        }
        else
        {
          if (getLogicalDriveID() == 1)
          {
            strStatus = "DriveStatus_encspare";
          }
          else if (getLogicalDriveID() == 0)
          {
            strStatus = "DriveStatus_globalspare";
          }
          else
          {
            strStatus = "DriveStatus_localspare";
          }
        }
        break; // Global Spare Drive
      case 63:
        strStatus = "DriveStatus_absent";
        break; // Drive Absent
      case 253:
        strStatus = "DriveStatus_missingspare";
        break; // Missing Spare Drive
      case 252:
        strStatus = "DriveStatus_missingglobal";
        break; // Missing Global Spare
      case 254:
        strStatus = "DriveStatus_missing";
        break; // Missing Drive
      case 255:
        strStatus = "DriveStatus_failed";
        break; // Failed Drive
      // Not-ready (15) shares the "failed" key with status 255.
      case 15:
        strStatus = "DriveStatus_failed";
        break; // Drive Not Ready
      case 17:
        strStatus = "DriveStatus_cloning";
        break; // Cloning
      case 18:
        strStatus = "DriveStatus_cloned";
        break; // Clone
      case 19:
        strStatus = "DriveStatus_copying";
        break; // Copying
      case 25:
        int[] additionalStatus = new int[2];
        try
        {
          // Status 25 needs a live Device query; an exception is logged and gives the "unknown"
          // key.
          additionalStatus = device.getFormatReadWriteStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);
          if (additionalStatus[0] == 1 && additionalStatus[1] == 0x14)
          {
            strStatus = "DriveStatus_ROtest";
          }
          else if (additionalStatus[0] == 1 && additionalStatus[1] == 0x17)
          {
            strStatus = "DriveStatus_RWTest";
          }
          else if (additionalStatus[0] == 1 && additionalStatus[1] == 0x11)
          {
            strStatus = "DriveStatus_lowformat";
          }
          else
          {
            strStatus = "DriveStatus_unknown";
          }
        }
        catch (Exception ex)
        {
          strStatus = "DriveStatus_unknown";
          Tool.printDebugMsg(ex);
          ex.printStackTrace();
        }
        break; // testing
      default:
        // Codes not listed above fall back to "ses" when they lie in 0x80-0x8E, and otherwise to
        // "unknown".
        if (status >= 0x80 && status <= 0x8E)
        {
          strStatus = "DriveStatus_ses";
        }
        else
        {
          strStatus = "DriveStatus_unknown";
        }
    }
    return strStatus;
  }

  public String getDriveStatusStringAndProgress()
  {
    String strStatus = "";

    int nStatus = getDriveStatus();

    getDriveState();

    LogicalDrive ld;

    // Offline and encryption-locked override the status code entirely; the switch runs only when
    // neither applies.
    if (isOffline())
    {
      strStatus = "Off-Line";
    }
    else if (isEncryptionLocked())
    {
      strStatus = "Locked";
    }
    else
    {
      // Looked up once for the rebuild (5) and adding (6) cases; it may be null, and both cases
      // check before use.
      ld = device.getLogicalDriveObject(getLogicalDriveID());
      switch (nStatus)
      {
        case 0:
          if (getReservedSpaceSize() > 0)
          {
            strStatus = "Frmt";
          }
          else
          {
            strStatus = "New";
          }
          break; // New drive
        case 1:
          strStatus = "On-Line";
          break; // On-Line drive
        case 2:
          if (device.support371FW && (getLogicalDriveID() != 0))
          {
            strStatus = "Exiled";
          }
          else
          {
            strStatus = "Used";
          }
          break; // Used Drive (exiled)
        case 3:
          strStatus = "Local";
          break; // Spare Drive (local)
        case 4:
          strStatus = "Initial";
          break; // Drive initialization
        case 5:
          strStatus = "Rebuilding";
          // The percent is appended only when the LD exists and reports a rebuild; a failure
          // leaves plain "Rebuilding".
          if (ld != null && ld.isRebuild())
          {
            try
            {
              int percent = ld.getRebuildingProgress();
              strStatus += " " + percent + "%";
            }
            catch (Exception ex)
            {
            } //If error occur, just ignore and keep 'rebulding' status.
          }
          break; // Rebuild in progress
        case 6:
          strStatus = "Adding";
          float percentF = (float) 0.0;
          if (ld != null && ld.isAddingDrive())
          {
            try
            {
              // Float progress is capped at 100 and printed in float form, for example "Adding
              // 42.5%".
              percentF = device.getLogicalDriveAddDisksCompletedStatus(ld);
              percentF = percentF > 100 ? 100 : percentF;
              strStatus += " " + percentF + "%";
            }
            catch (EIException ex)
            {
            }//If error occur, just ignore and keep 'adding' status.
            catch (AgentException ex)
            {
            }
          }
          break; // Add to logical drive in
        case 7:
          // Status 7 is shown as "Ceding", matching the "Migrated (Ceded)" text in
          // getDriveStatusString.
          strStatus = "Ceding";
          break; // Drive in progress of
        case 9:
          // Status 9 shows "Global" unless the enclosure-spare feature is on and the LD ID is 1;
          // local spares in status 9 also show "Global" here.
          strStatus = "Global";
          if (device.isEISupport("support_Enclosure_Spare", ""))
          {
            if (getLogicalDriveID() == 1)
            {
              strStatus = "Enclosure";
            }
          }
          break; // Global Spare Drive
        case 63:
          strStatus = "Absent";
          break; // Drive Absent
        case 253:
          strStatus = "SB-Missing";
          break; // Missing Spare Drive
        case 252:
          strStatus = "SB-Missing";
          break; // Missing Global Spare
        case 254:
          strStatus = "Missing";
          break; // Missing Drive
        case 255:
          strStatus = "Bad";
          break; // Failed Drive
        case 15:
          strStatus = "Not Ready";
          break; // Drive Not Ready
        case 17:
        case 19:
          if (nStatus == 17)
          {
            strStatus = "Cloning ";
          }
          else if (nStatus == 19)
          {
            strStatus = "Copying";
          }
          try
          {
            // we also use this for copying since it has the same structure
            int percent = device.getLogicalDriveCloneCompletedStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun());
            // Clamps the clone/copy percent to 0-100, so a reply of 130 prints 100% and -5 prints
            // 0%.
            if (percent > 100)
            {
              percent = 100;
            }
            if (percent < 0)
            {
              percent = 0;
            }
            strStatus += " " + percent + "%";
          }
          catch (EIException ex)
          {
          }//If error occur, just ignore and keep 'cloning/copying' status.
          catch (AgentException ex)
          {
          }
          break; // Cloning/Copying
        case 18:
          // Status 18 names the clone source's location. A source in JBOD 2, with this disk on
          // physical channel 3 and source slot 5, gives "Cloned JBOD2 Channel 3 Slot 5"; otherwise
          // the model name replaces the JBOD part. The channel printed is this disk's physical
          // channel.
          Disk clonedDisk = device.getDiskObject(getLdChannelNumOfCloned(), getScsiIDOfCloned(), getScsiLunOfCloned());
          // When the clone source is not found, only "Cloned" is shown.
          if (clonedDisk == null)
          {
            strStatus = "Cloned";
            break;
          }
          String jbodId = (device.getJBODIdByDisk(clonedDisk) != -1 ? device.getJBODIdByDisk(clonedDisk) + "" : "");
          strStatus = "Cloned " + (device.getJBODIdByDisk(clonedDisk) != -1 ? "JBOD" + jbodId + " Channel " + getPhysicalChannelNumber() + " " : device.getModelName() + " ") + "Slot " + clonedDisk.getSlotNumberNoCumu();
          break; // Cloned
        case 25:
          try
          {
            int[] additionalStatus = new int[2];
            boolean isRWTesting = false;
            // Reply [1, 0x14] shows "Read-only" and [1, 0x17] "Read-Write", both with a percent;
            // [1, 0x11] shows "Formating" without one. Any other reply, or an exception, leaves
            // the string empty.
            int[] status = device.getFormatReadWriteStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);
            if (status[0] == 1 && status[1] == 0x14)
            {
              isRWTesting = true;
              strStatus = "Read-only";
            }
            else if (status[0] == 1 && status[1] == 0x17)
            {
              isRWTesting = true;
              strStatus = "Read-Write";
            }
            else if (status[0] == 1 && status[1] == 0x11)
            {
              isRWTesting = false;
              strStatus = "Formating";
            }
            if (isRWTesting)
            {
              additionalStatus = getFormatReadWriteProgress(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);
              strStatus += " " + (additionalStatus[0] > 0 ? additionalStatus[0] : 0) + "%";
            }
          }
          catch (Exception e)
          {
          }
          // Testing
          break;
        default:
          // The range here runs to 0x8F, and the type is the offset from 0x80, so 0x8D prints "SES
          // Device (Type 13)".
          if (nStatus >= 0x80 && nStatus < 0x90)
          {
            strStatus = "SES Device (Type " + (nStatus - 0x80) + ")";
          }
          else
          {
            strStatus = "Unknown";
          }
      }
    }

    // A media scan replaces whatever text was built above, including "Off-Line" and "Locked".
    if (isMediaCheckInProgress())//disk
    {
      strStatus = "Media Scan";
      try
      {
        // rVal[0] is the pass and rVal[1] the percent, capped at 100. A reply of [2, 140] gives
        // "Media Scan 100%  pass 2", with two spaces from the concatenation.
        int[] rVal = device.getLogicalMediaScanCompletedStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun());
        int percent = rVal[1];
        int pass = rVal[0];
        if (percent > 100)
        {
          percent = 100;
        }
        strStatus += " " + percent + "%" + " " + " pass " + pass;
      }
      catch (AgentException ex)
      {
      }
      catch (EIException ex)
      {
      }//If error occur, just ignore and keep 'Media scan' status
    }

    return strStatus;
  }

  public String getDriveStatusString()
  {
    // Long descriptive text for the same codes as getDriveStatusKeyString. Unrecognized codes
    // embed the number, as in "Unknow status (200)".
    int status = getIntValue("DriveStatus");
    String strStatus = "";
    switch (status)
    {
      case 0:
        if (getReservedSpaceSize() > 0)
        {
          strStatus = "Frmt";
        }
        else
        {
          strStatus = "New Drive";
        }
        break; // New drive
      case 1:
        strStatus = "On-Line Drive";
        break; // On-Line drive
      case 2:
        if (device.support371FW && (getLogicalDriveID() != 0))
        {
          strStatus = "Exiled Drive";
        }
        else
        {
          strStatus = "Used Drive";
        }
        // Used Drive (exiled)
        // Used Drive

        break;
      case 3:
        strStatus = "Spare Drive";
        break; // Spare Drive
      case 4:
        strStatus = "Drive Initialization in Progress";
        break; // Drive initialization
      case 5:
        strStatus = "Drive Rebuild in Progress";
        break; // Rebuild in progress
      case 6:
        strStatus = "Add Drive to Logical Drive in Progress";
        break; // Add to logical drive in
      case 7:
        strStatus = "Drive in Progress of Being Migrated (Ceded) Out of Logical Drive";
        break; // Drive in progress of
      case 9:
        if (!device.isEISupport("support_Enclosure_Spare", ""))
        {
          if (getLogicalDriveID() != 0)
          {
            strStatus = "Local Spare Drive";
          }
          else
          {
            strStatus = "Global Spare Drive";
          }
        }
        else
        {
          if (getLogicalDriveID() == 1)
          {
            strStatus = "Enclosure Spare Drive";
          }
          else if (getLogicalDriveID() == 0)
          {
            strStatus = "Global Spare Drive";
          }
          else
          {
            strStatus = "Local Spare Drive";
          }
        }
        break; // Global Spare Drive
      case 63:
        strStatus = "Drive Absent";
        break; // Drive Absent
      case 253:
        strStatus = "Missing Spare Drive";
        break; // Missing Spare Drive
      case 252:
        strStatus = "Missing Global Spare Drive";
        break; // Missing Global Spare
      case 254:
        strStatus = "Missing Drive";
        break; // Missing Drive
      case 255:
        strStatus = "Failed Drive";
        break; // Failed Drive
      case 15:
        strStatus = "Drive Not Ready";
        break; // Drive Not Ready
      case 17:
        strStatus = "Drive is in process of Cloning another Drive";
        break; // Cloning
      case 18:
        strStatus = "Drive is a valid Clone of another Drive";
        break; // Clone
      case 19:
        strStatus = "Drive is in process of Copying from another Drive";
        break; // Copying
      case 25:
        int[] additionalStatus = new int[2];
        try
        {
          additionalStatus = device.getFormatReadWriteStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);
          if (additionalStatus[0] == 1 && additionalStatus[1] == 0x14)
          {
            strStatus = "Read-Only Testing";
          }
          else if (additionalStatus[0] == 1 && additionalStatus[1] == 0x17)
          {
            strStatus = "Write/ Read Testing";
          }
          else if (additionalStatus[0] == 1 && additionalStatus[1] == 0x11)
          {
            strStatus = "Low-Level Formatting";
          }
          else
          {
            strStatus = "Unknow status (" + status + ")";
          }
        }
        catch (Exception ex)
        {
          strStatus = "Unknow status (" + status + ")";
          Tool.printDebugMsg(ex);
          ex.printStackTrace();
        }
        break; // testing
      default:
        // Like the key version, only 0x80-0x8E counts as SES here, while
        // getDriveStatusStringAndProgress also accepts 0x8F.
        if (status >= 0x80 && status <= 0x8E)
        {
          strStatus = "SES Device";
        }
        else
        {
          strStatus = "Unknow status (" + status + ")";
        }
    }
    return strStatus;
  }

  public int getDriveState()
  {
    return getIntValue("DriveState");
  }

  public long getDiskSize()
  {
    long size = 0;
    // DriveSize is a block count, and a block is 2^BlockSizeIndex bytes, so shifting right by 20 -
    // index gives mebibytes. With index 9, 2,000,000 blocks >> 11 gives 976.
    size = getLongValue("DriveSize");
    size >>= 20 - getIntValue("BlockSizeIndex");
    return size;
  }

  public long getBlockSize()
  {
    // Block size in bytes is a power of two; index 9 gives 512 and index 12 gives 4096.
    return 1 << (getIntValue("BlockSizeIndex"));
  }

  public long getNumberOfBlock()
  {
    return getLongValue("DriveSize");
  }

  public int getCurSpeed()
  {
    return getIntValue("CurrentDriveSpeed");
  }

  public int getCurOffset()
  {
    return getIntValue("CurrentDriveOffset");
  }

  public int getCurDataWidth()
  {
    return getIntValue("CurrentDriveDataWidth");
  }

  public int getLdChannelNumOfCloned()
  {
    // With FW256 support only the low four bits of this field are the channel; bits 7 and 6 belong
    // to the cloned disk's SCSI ID and are used by getScsiIDOfCloned.
    if (device.isFW256DiskSupport())
    {
      return getIntValue("LogicalDriveChannelnumberofdrivebeingcloned") & 0x0F;
    }
    else
    {
      return getIntValue("LogicalDriveChannelnumberofdrivebeingcloned");
    }
  }

  public int getScsiIDOfCloned()
  {
    if (device.isFW256DiskSupport())
    {
      int scsiIDCloned = getIntValue("SCSIIDofdrivebeingcloned");
      // Bit 7 of the channel field becomes bit 8 of the ID (0x80 << 1 = 0x100), and bit 6 becomes
      // bit 9 (0x40 << 3 = 0x200). A channel byte of 0xC2 with an ID field of 0x05 yields ID 0x305
      // (773) and channel 2.
      int scsiIDClonedBit8 = (getIntValue("LogicalDriveChannelnumberofdrivebeingcloned") & 0x80) << 1;
      int scsiIDClonedBit9 = (getIntValue("LogicalDriveChannelnumberofdrivebeingcloned") & 0x40) << 3;
      scsiIDCloned += (scsiIDClonedBit8 + scsiIDClonedBit9);
      return scsiIDCloned;
    }
    else
    {
      return getIntValue("SCSIIDofdrivebeingcloned");
    }
  }

  public int getScsiLunOfCloned()
  {
    return getIntValue("SCSILUNofdrivebeingcloned");
  }

  public String getSpeedString(int type)
  {
    String rc = null;

    // Converts the speed code into text of the form "<number> Mhz", and the end of the method then
    // reformats that text as an integer plus "MB". Text without a space, such as "Auto", "Async"
    // or "", is returned unchanged.
    int value = getIntValue("CurrentDriveSpeed");
    float v = value;

    // Types 64 above FIBER are treated as FIBER. SATA and SAS have fixed codes for 150 to 1200;
    // every other value in this group becomes 3200 divided by the code.
    if ((type == Channel.FIBER) || ((type - 64) == Channel.FIBER) || (type == Channel.SATA) || (type == Channel.SAS))
    {
      if ((type == Channel.SATA || type == Channel.SAS) && (value == 0x0015))
      {
        v = 150;
      }
      else if ((type == Channel.SATA || type == Channel.SAS) && (value == 0x000A))
      {
        v = 300;
      }
      else if ((type == Channel.SATA || type == Channel.SAS) && (value == 0x0005))
      {
        v = 600;
      }
      else if ((type == Channel.SATA || type == Channel.SAS) && (value == 0x0004))
      {
        v = 800;
      }
      else if ((type == Channel.SATA || type == Channel.SAS) && (value == 0x0003))
      {
        v = 1200;
      }
      else
      {
        switch (value)
        {
          // A zero code returns an empty string at once, for FIBER and also for SATA/SAS, since 0
          // matches none of their fixed codes.
          case 0x0000:
            return "";
          default:
            // For example, FIBER code 0x10 (16) gives 3200 / 16 = 200.0.
            v = 3200.0F / v;
            break;
        }
      }
    }
    else if (type == Channel.PATA)
    {
      switch (value)
      {
        case 0x15:
          rc = new String("150 Mhz");
          break;
        case 0x18:
          rc = new String("133 Mhz");
          break;
        case 0x20:
          rc = new String("100 Mhz");
          break;
        case 0x30:
          rc = new String("66 Mhz");
          break;
        case 0x48:
          rc = new String("44 Mhz");
          break;
        case 0x60:
          rc = new String("33 Mhz");
          break;
        case 0x00:
          rc = new String("Auto");
          break;
        default:
          v = 3200.0F / v;
          break;
      }
    }
    else
    {
      switch (value)
      {
        case 0x08:
          rc = new String("160 Mhz");
          break;
        case 0x09:
          rc = new String("80 Mhz");
          break;
        case 0x0A:
          rc = new String("40 Mhz");
          break;
        case 0x0B:
          rc = new String("33 Mhz");
          break;
        case 0x0C:
          rc = new String("20 Mhz");
          break;
        case 0x00:
          rc = new String("Async");
          break;
        case 0xFA:
          rc = new String("1 Mhz");
          break;
        default:
          // Other channel types use 250 as the dividend, so code 0x19 (25) gives 10.0 Mhz.
          v = 250.0F / v;
          break;
      }
    }
    if (rc == null)
    {
      // Truncates to one decimal before formatting; for instance 3200 / 3 = 1066.67 becomes
      // 1066.6.
      v *= 10;
      v = (int) v / 10.0F;

      rc = (new Float(v)).toString() + " Mhz";
    }

    int index = rc.indexOf(" ");

    if (index != -1)
    {
      // Keeps the integer part plus the first letter of the unit, so "150 Mhz" becomes "150MB". On
      // SCSI the number is multiplied by 2^dataWidth, so "40 Mhz" with width 1 gives "80MB".
      float vv = (new Float(rc.substring(0, index))).floatValue();
      vv = (type == Channel.SCSI) ? vv * (1 << getCurDataWidth()) : vv;
      rc = Integer.toString((int) vv) + rc.substring(index + 1, index + 2) + "B";
    }
    return rc;
  }

  public String getSpeedString()
  {
    return getSpeedString(getChannelType());
  }

  public Channel getChannel()
  {
    return device.getChannelObject(getLogicalChannelNumber(), 0);
  }

  public int getChannelType()
  {
    Channel ch = null;
    // With no channel object the type is 0, and that then decides every isXxxChannel test and the
    // speed branch.
    if ((ch = device.getChannelObject(getLogicalChannelNumber(), 0)) == null)
    {
      return 0;
    }
    return ch.getChannelType();
  }

  public String getVendor()
  {
    int offset = getIntValue("DriveModelStringStartingOffset");
    int len = getIntValue("DriveModelStringLength");

    // An empty model field gives "" before any bytes are read.
    if (len == 0)
    {
      return "";
    }

    String ret = "";
    byte[] tmp = new byte[len];
    boolean space = false;
    // Within the first 8 bytes, the first zero byte and every byte after it up to index 7 become
    // spaces; bytes from index 8 onward are copied as they are.
    for (int i = 0; i < len; i++)
    {
      if (i < 0x08 && (source[offset + i] == 0x00 || space))
      {
        tmp[i] = 0x20;
        space = true;
      }
      else
      {
        tmp[i] = source[offset + i];
      }
    }
    ret = new String(tmp);
    if (ret == null || ret.equalsIgnoreCase(""))
    {
      return "";
    }
    int zeroindex = -1;
    // The result is cut at the first zero byte left after index 8. Bytes "ABC\0\0\0\0\0MODEL\0"
    // give "ABC     MODEL".
    if ((zeroindex = ret.indexOf(0x00)) != -1)
    {
      ret = ret.substring(0, zeroindex);
    }
    return ret;
  }

  public String getModel()
  {
    int offset = getIntValue("DriveModelStringStartingOffset");
    int len = getIntValue("DriveModelStringLength");
    String ret = "";
    // Expects at least 0x18 bytes of model text. Uses the same padding as getVendor.
    byte[] tmp = new byte[len];
    boolean space = false;
    for (int i = 0; i < len; i++)
    {
      if (i < 0x08 && (source[offset + i] == 0x00 || space))
      {
        tmp[i] = 0x20;
        space = true;
      }
      else
      {
        tmp[i] = source[offset + i];
      }
    }
    ret = new String(tmp);
    // A zero byte anywhere in the first 8 bytes makes the whole result "", even when the model
    // part after it is filled.
    if (space)
    {
      return "";
    }
    // Characters 8 through 23, a 16-character field after the 8-character prefix.
    return ret.substring(0x08, 0x18);
  }

  public String getDiskVendor()
  {
    int offset = getIntValue("DriveModelStringStartingOffset");
    int len = getIntValue("DriveModelStringLength");
    String ret = getStringValue(offset, len);
    try
    {
      // Returns the first 8 characters with every '0' character, not zero byte, replaced by a
      // space; a short string or any other failure gives "".
      return ret.substring(0x00, 0x08).replace('0', ' ');
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public String getDiskModel()
  {
    int offset = getIntValue("DriveModelStringStartingOffset");
    int len = getIntValue("DriveModelStringLength");
    String ret = getStringValue(offset, len);
    try
    {
      // Returns characters 8 through 23 of the model string, or "" if the string is shorter or
      // reading it fails.
      return ret.substring(0x08, 0x18);
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public int getType()
  {
    // Codes follow the static getTypeString(int) table. Fiber and SAS count only when the model
    // string does not also mark SATA. Anything else, including SCSI or PATA channels, becomes SATA
    // (2) or SATA SSD (5).
    if (isSSD())
    {
      if (isFIBERChannel() && !isSASMixedSATA2())
      {
        return 3;
      }
      if (isSASChannel() && !isSASMixedSATA2())
      {
        return 4;
      }
      else
      {
        return 5;
      }
    }
    else
    {
      if (isFIBERChannel() && !isSASMixedSATA2())
      {
        return 0;
      }
      if (isSASChannel() && !isSASMixedSATA2())
      {
        return 1;
      }
    }
    return 2;
  }

  public String getTypeString()
  {
    if (isSSD())
    {
      if (isFIBERChannel() && !isSASMixedSATA2())
      {
        return "SSD";
      }
      if (isSASChannel() && !isSASMixedSATA2())
      {
        return "SAS SSD";
      }
      else
      {
        return "SATA SSD";
      }
    }
    else
    {
      if (isFIBERChannel() && !isSASMixedSATA2())
      {
        return "FIBER";
      }
      if (isSASChannel() && !isSASMixedSATA2())
      {
        return "SAS";
      }
    }
    return "SATA";
  }

  public static String getTypeString(int type)
  {
    // Only codes 0-5 are named; any other value gives "Unknown".
    String ret = "Unknown";

    switch (type)
    {
      case 0:
        ret = "FIBER";
        break;
      case 1:
        ret = "SAS";
        break;
      case 2:
        ret = "SATA";
        break;
      case 3:
        ret = "SSD";
        break;
      case 4:
        ret = "SAS SSD";
        break;
      case 5:
        ret = "SATA SSD";
        break;
    }

    return ret;
  }

  public boolean isSASMixedSATA2()
  {
    boolean rc = false;
    String tmp1 = "";
    String tmp2 = "";

    int offset = getIntValue("DriveModelStringStartingOffset");
    int len = getIntValue("DriveModelStringLength");
    String ret = getStringValue(offset, len);

    // count the leading non-zero bytes
    int temp = 0;
    // The loop stops at the first zero byte, so temp ends as that byte's index; offset is a local
    // copy, and advancing it affects nothing outside.
    for (int i = 1; i <= len && Tool.getInt(source, offset++, 1) != 0; i++)
    {
      temp = i;
    }

    // A model string that starts with a zero byte, or has none, returns false. Otherwise the text
    // after the first zero byte, with NULs turned into spaces, is searched; "VENDMODEL\0SATA\0\0"
    // gives true.
    if (temp != 0 && temp != len)
    {
      tmp1 = ret.substring(0, temp);
      tmp2 = ret.substring(temp + 1, ret.length());

      // check for SATA
      String tmp3 = tmp2.replaceAll("\0", " ");
      if (tmp3.contains("SATA"))
      {
        rc = true;
      }
    }
    return rc;
  }

  public boolean isSSD()
  {
    boolean rc = false;
    String tmp1 = "";
    String tmp2 = "";

    int offset = getIntValue("DriveModelStringStartingOffset");
    int len = getIntValue("DriveModelStringLength");
    String ret = getStringValue(offset, len);

    // count the leading non-zero bytes
    int temp = 0;
    // Same leading-byte count as isSASMixedSATA2, here followed by a search for "SSD" in the text
    // after the first zero byte.
    for (int i = 1; i <= len && Tool.getInt(source, offset++, 1) != 0; i++)
    {
      temp = i;
    }

    if (temp != 0 && temp != len)
    {
      tmp1 = ret.substring(0, temp);
      tmp2 = ret.substring(temp + 1, ret.length());

      // check for SSD
      String tmp3 = tmp2.replaceAll("\0", " ");
      if (tmp3.contains("SSD"))
      {
        rc = true;
      }
    }
    return rc;
  }

  public boolean isBelongSSDCachePool()
  {
    // List 50 of the data manager is read as LogicalDrive objects; the disk belongs to the cache
    // pool when any of them has the same LD ID as this disk.
    ArrayList<LogicalDrive> ssdCachePools = device.dataManager.getEIObjects(50);
    for (LogicalDrive ld : ssdCachePools)
    {
      if (ld.getLogicalDriveID() == getLogicalDriveID())
      {
        return true;
      }
    }
    return false;
  }

  public String getSerialNumber()
  {
    // The offset and length come from the record itself, so the serial string's position can vary
    // between records.
    int O = getIntValue("SerialNumberStringStartingOffset");
    int L = getIntValue("SerialNumberStringLength");

    return getStringValue(O, L);
  }

  public String getFWString()
  {
    int O = getIntValue("FWRevStringStartingOffset");
    int L = getIntValue("FWRevStringLength");

    return getStringValue(O, L);
  }

  public String getWWNName()
  {
    int O = getIntValue("DeviceNodeNameWWNOffset");
    int L = getIntValue("DeviceNodeNameWWNLength");

    // The WWN bytes are read big-endian into a long and printed as uppercase hex, so leading zero
    // nibbles are dropped.
    return Long.toHexString(Tool.getLongInBig(source, O, L)).toUpperCase();
  }

  //For dual path channel
  public int[] getActiveAltLogicalChl()
  {
    if (!altPathEnabled())
    {
      return null;
    }

    // Counts the entries with flag 0 first to size the array, then copies their channels in order.
    // Entries {0,2}, {1,3}, {0,5} give {2, 5}.
    int[][] altPath = getAltPathLogicalChlNo();
    int cnt = 0;
    for (int i = 0; i < altPath.length; i++)
    {
      if (altPath[i][0] == 0)
      {
        cnt++;
      }
    }
    int[] rc = new int[cnt];
    int n = 0;
    for (int i = 0; i < altPath.length; i++)
    {
      int act = altPath[i][0];
      int logicalChl = altPath[i][1];

      if (act == 0)
      {
        // Active entries are stored in order, one after another, starting at slot 0.
        rc[n++] = logicalChl;
      }
    }
    return rc;
  }

  //For dual path channel
  public int[] getActiveAltPhysicalChl()
  {
    if (!altPathEnabled())
    {
      return null;
    }

    // Same two passes as getActiveAltLogicalChl, over the physical channel numbers produced by
    // getAltPathPhyChlNo.
    int[][] altPath = getAltPathPhyChlNo();

    int cnt = 0;
    for (int i = 0; i < altPath.length; i++)
    {
      if (altPath[i][0] == 0)
      {
        cnt++;
      }
    }
    int[] rc = new int[cnt];
    int n = 0;
    for (int i = 0; i < altPath.length; i++)
    {
      int act = altPath[i][0];
      int phyChl = altPath[i][1];

      if (act == 0)
      {
        // Same indexing rule as getActiveAltLogicalChl: active entries are stored in order.
        rc[n++] = phyChl;
      }
    }
    return rc;
  }

  //For dual path channel
  public String getAltPhysicalChlString()
  {
    // No active alternate path gives just the disk's own physical channel. A single one replaces
    // it. Several give the own channel followed by the others in parentheses, so own 2 with active
    // {2, 5} gives "2(5)".
    String rc = String.valueOf(getPhysicalChannelNumber());
    int chls[] = getActiveAltPhysicalChl();
    if (chls == null || chls.length == 0)
    {
      return rc;
    }
    if (chls.length > 1)
    {
      for (int i = 0; i < chls.length; i++)
      {
        if (chls[i] != getPhysicalChannelNumber())
        {
          rc += "(" + String.valueOf(chls[i]) + ")";
        }
      }
    }
    else
    {
      rc = String.valueOf(chls[0]);
    }
    return rc;
  }

  public int[][] getAltPathLogicalChlNo()
  {
    int[][] chlNo = null;

    int O = getIntValue("AlternatePathListOffset");
    int L = getIntValue("AlternatePathListLength");
    byte[] altBytes = null;
    // The list has 20 bytes per entry, and byte 4 of each entry holds bit 7 as the flag and the
    // low six bits as the logical channel. A byte 0x83 gives flag 1, channel 3. Trailing bytes
    // short of a full entry are dropped, and an empty list gives null.
    altBytes = Tool.getByte(source, O, L);
    if (altBytes == null || altBytes.length == 0)
    {
      return chlNo;
    }

    chlNo = new int[altBytes.length / 20][2];
    int idx = 4;
    for (int i = 0; i < chlNo.length; i++)
    {
      chlNo[i][0] = (Tool.getInt(altBytes, idx, 1) & 0x80) >> 7;
      chlNo[i][1] = Tool.getInt(altBytes, idx, 1) & 0x3F;
      idx += 20;
    }
    return chlNo;
  }

  public int[][] getAltPathPhyChlNo()
  {
    int[][] chlNo = null;

    int O = getIntValue("AlternatePathListOffset");
    int L = getIntValue("AlternatePathListLength");
    // List 10 of the data manager is read as Channel objects; each logical channel maps to the
    // physical channel of the first drive or drive-RCC channel with that number. It stays 0 when
    // none matches.
    ArrayList chls = device.dataManager.getEIObjects(10);
    byte[] altBytes = null;
    altBytes = Tool.getByte(source, O, L);
    if (altBytes == null || altBytes.length == 0)
    {
      return chlNo;
    }

    chlNo = new int[altBytes.length / 20][2];
    int idx = 4;
    for (int i = 0; i < chlNo.length; i++)
    {
      chlNo[i][0] = (Tool.getInt(altBytes, idx, 1) & 0x80) >> 7;
      for (int j = 0; j < chls.size(); j++)
      {
        Channel ch = (Channel) chls.get(j);
        if ((ch.isDrive() || ch.isDriveRCC()) && ch.getLogicalChannelNumber() == (Tool.getInt(altBytes, idx, 1) & 0x3F))
        {
          chlNo[i][1] = ch.getPhysicalChannelNumber();
          break;
        }
      }
      idx += 20;
    }
    return chlNo;
  }

  public boolean altPathEnabled()
  {
    // Alternate paths count only with support348FW, and only when the list is longer than 20
    // bytes, meaning more than one entry; a single entry counts as disabled.
    if (!device.support348FW)
    {
      return false;
    }

    int O = getIntValue("AlternatePathListOffset");
    int L = getIntValue("AlternatePathListLength");
    byte[] altBytes = null;
    altBytes = Tool.getByte(source, O, L);

    if (altBytes.length > 20)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean altPathActived()
  {
    boolean ret = false;
    int[][] altPath = null;
    if (altPathEnabled())
    {
      altPath = getAltPathLogicalChlNo();
      // Looks only at the second entry, which altPathEnabled guarantees exists; a flag of 0 there
      // means active.
      if (altPath[1][0] == 0)
      {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Return the unformatted capacity of the drive.
   */
  public long getUnformattedCap()
  {
    return getLongValue("UnformattedCapacityofDrive");
  }

  public void getReserveSpaceList()
  {
    // Loads the reserve-space list into the cache once and returns nothing; later calls return
    // early while the cache is set.
    if (reserveSpaceList == null)
    {
      try
      {
        reserveSpaceList = device.getDiskReserveSpaceValueList(getLogicalChannelNumber(), getScsiID(), getScsiLun());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public int getReservedSpaceSize()
  {
    return getIntValue("DriveReservedSpaceSize");
  }

  /**
   * Return The current Encrption Support and State .
   */
  public int getEncryptionState()
  {
    // Bits 4-5 of DriveState. 0x21 gives (0x20) >> 4 = 2, ENCRYPTSTATE_LOCKED, while bit 0 of the
    // same value also marks a media scan.
    return ((getDriveState() & 0x30) >> 4);
  }

  /**
   * Return true if the current drive supports encryption.
   */
  public boolean isEncryptionSupported()
  {
    // Any non-zero state counts as supported, including ENCRYPTSTATE_NOT_ENABLED (1).
    if (getEncryptionState() != ENCRYPTSTATE_NOT_SUPPORT)
    {
      return true;
    }
    return false;
  }

  /**
   * Return true if the current drive encryption is enabled(lock or unlock).
   */
  public boolean isEncryptionEnabled()
  {
    // Enabled means state 2 or 3; state 1 is supported but not enabled.
    if (isEncryptionLocked() || isEncryptionUnlocked())
    {
      return true;
    }
    return false;
  }

  /**
   * Return true if the current drive encryption is locked.
   */
  public boolean isEncryptionLocked()
  {
    if (getEncryptionState() == ENCRYPTSTATE_LOCKED)
    {
      return true;
    }
    return false;
  }

  /**
   * Return true if the current drive encryption is unlocked.
   */
  public boolean isEncryptionUnlocked()
  {
    if (getEncryptionState() == ENCRYPTSTATE_UNLOCKED)
    {
      return true;
    }
    return false;
  }

  public boolean isMediaCheckInProgress()
  {
    if ((getDriveState() & STATE_MEDIA_SCANING) == STATE_MEDIA_SCANING)
    {
      return true;
    }
    return false;
  }

  public boolean isOffline()
  {
    if ((getDriveState() & STATE_OFF_LINE) == STATE_OFF_LINE)
    {
      return true;
    }
    return false;
  }

  public boolean isSCSIChannel()
  {
    if (getChannelType() == Channel.SCSI)
    {
      return true;
    }
    return false;
  }

  public boolean isPCIChannel()
  {
    if (getChannelType() == Channel.PCI)
    {
      return true;
    }
    return false;
  }

  public boolean isFIBERChannel()
  {
    if (getChannelType() == Channel.FIBER)
    {
      return true;
    }
    return false;
  }

  public boolean isPATAChannel()
  {
    if (getChannelType() == Channel.PATA)
    {
      return true;
    }
    return false;
  }

  public boolean isSATAChannel()
  {
    if (getChannelType() == Channel.SATA)
    {
      return true;
    }
    return false;
  }

  public boolean isSASChannel()
  {
    if (getChannelType() == Channel.SAS)
    {
      return true;
    }
    return false;
  }

  public boolean isNetworkChannel()
  {
    if (getChannelType() == Channel.Network)
    {
      return true;
    }
    return false;
  }

  public boolean isISCSIChannel()
  {
    if (getChannelType() == Channel.iSCSI)
    {
      return true;
    }
    return false;
  }

  public void setMediaScan(int mode, int priority) throws AgentException, EIException
  {
    // Media scan control goes through the Device with this disk object; mode and priority are
    // passed on unchanged.
    device.setDiskMediaScan(this, mode, priority);
  }

  public void setMediaScanAbort() throws AgentException, EIException
  {
    device.setDiskMediaScanAbort(this);
  }

  public void setLocalSpareDrive(int logicalDriveId) throws AgentException, EIException
  {
    // The spare commands pass a (mode, LD id) pair: local (1, ld), global (1, 0), enclosure (3,
    // 1), delete (-1, -1), delete global (0, 0) and delete enclosure (2, 1).
    device.addSpareDisk(1, logicalDriveId, this);
  }

  public void setGlobalSpare() throws AgentException, EIException
  {
    device.addSpareDisk(1, 0, this);
  }

  public void setEnclosureSpare() throws AgentException, EIException
  {
    device.addSpareDisk(3, 1, this);
  }

  public void deleteSpare() throws AgentException, EIException
  {
    device.addSpareDisk(-1, -1, this);
  }

  public void deleteGlobalSpare() throws AgentException, EIException
  {
    device.addSpareDisk(0, 0, this);
  }

  public void deleteSpareEnclosure() throws AgentException, EIException
  {
    setSpareDrive(2, 1);
  }

  public void setSpare(int LDid, boolean setSpareFlag, boolean sparePoolFlag) throws AgentException, EIException
  {
    // Bit 0 of the mode comes from setSpareFlag and bit 1 from sparePoolFlag, which also forces
    // the LD id to 1. (7, true, true) sends mode 3 with LD 1, the same as setEnclosureSpare, and
    // (7, false, false) sends mode 0 with LD 7.
    int modeFlag = 0x00;

    if (setSpareFlag)
    {
      modeFlag |= 1;
    }

    if (sparePoolFlag)
    {
      modeFlag |= 2;
    }

    if (sparePoolFlag)
    {
      LDid = 1;
    }

    setSpareDrive(modeFlag, LDid);
  }

  public void setSpareDrive(int modeFlag, int logicalDriveId) throws AgentException, EIException
  {
    device.addSpareDisk(modeFlag, logicalDriveId, this);
  }

  public void setReservedSpace(boolean remove) throws AgentException, EIException
  {
    // Sends 2 to add reserved space and 0xFF to remove it, then blocks the calling thread polling
    // for the change.
    int reserveSpace = 0xFF;
    if (!remove)
    {
      reserveSpace = 2;
    }

    Tool.printDebugMsg("LchannelNum=" + getLogicalChannelNumber() + " scsiID=" + getScsiID() + "scsiLUN=" + getScsiLun() + " reserSpace=" + reserveSpace);
    device.setDiskReserveSpace(getLogicalChannelNumber(), getScsiID(), getScsiLun(), reserveSpace);
    // The 15-second limit starts after the command is sent. If the size never changes, the loop
    // just ends without an error.
    long startTime = System.currentTimeMillis();
    if (!remove)
    {
      do
      {
        try
        {
          Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
        }
        // refreshData re-reads the record so getReservedSpaceSize can see the new value; it is
        // checked once per second until non-zero (add) or zero (remove).
        refreshData();
      }
      while ((getReservedSpaceSize() == 0) && (System.currentTimeMillis() - startTime < 15000));
    }
    else
    {
      do
      {
        try
        {
          Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
        }
        refreshData();
      }
      while ((getReservedSpaceSize() != 0) && (System.currentTimeMillis() - startTime < 15000));
    }
  }

  public void deleteClone() throws AgentException, EIException
  {
    // The source is the recorded clone source, and the target's logical channel comes from this
    // disk's channel object rather than the raw field.
    device.setDiskCopyAndReplaceAbort(getLdChannelNumOfCloned(), getScsiIDOfCloned(), getScsiLunOfCloned(), getChannel().getLogicalChannelNumber(), getScsiID(), getScsiLun());
  }

  public void setCopyAndReplace(int beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun) throws AgentException, EIException
  {
    // Copy-and-replace passes the source address first and this disk, the target, second.
    device.setDiskCopyAndReplace(beCopiedLogicalChannelNumber, beCopiedScsiId, beCopiedScsiLun, getChannel().getLogicalChannelNumber(), getScsiID(), getScsiLun());
  }

  public void setCopyAndReplaceAbort(Disk src) throws AgentException, EIException
  {
    device.setDiskCopyAndReplaceAbort(src.getLogicalChannelNumber(), src.getScsiID(), src.getScsiLun(), getChannel().getLogicalChannelNumber(), getScsiID(), getScsiLun());
  }

  public void setCopyAndReplaceAbort(int beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun) throws AgentException, EIException
  {
    device.setDiskCopyAndReplaceAbort(beCopiedLogicalChannelNumber, beCopiedScsiId, beCopiedScsiLun, getChannel().getLogicalChannelNumber(), getScsiID(), getScsiLun());
  }

  public void setClone(boolean replace, int beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun) throws AgentException, EIException
  {
    device.setDiskClone(replace, beCopiedLogicalChannelNumber, beCopiedScsiId, beCopiedScsiLun, getChannel().getLogicalChannelNumber(), getScsiID(), getScsiLun());
  }

  public void setReplaceClone() throws AgentException, EIException
  {
    device.setReplaceClone(getLdChannelNumOfCloned(), getScsiIDOfCloned(), getScsiLunOfCloned(), getChannel().getLogicalChannelNumber(), getScsiID(), getScsiLun());
  }

  public int[] setScsiDeviceOperation(int operation, int action, int modeFlag) throws AgentException, EIException
  {
    Channel chl = null;
    int[] formatRWStatus = null;
    // For a disk that is not good (status 0x3F or above), channel 0 is used for the type check,
    // and the disk is then located through the slot map; a good disk uses its own physical
    // channel.
    if (!isGood())
    {
      chl = device.getChannelObject(0);
    }
    else
    {
      chl = device.getChannelObject(getPhysicalChannelNumber());
    }
    // Stops with null when there is no channel. Operations 0 and 5 also stop unless the channel is
    // SCSI, SAS or FIBER; other operations go ahead on any channel type.
    if ((chl == null) || ((chl.getChannelType() != Channel.SCSI) && (chl.getChannelType() != Channel.SAS) && (chl.getChannelType() != Channel.FIBER) && ((operation == 0x0) || (operation == 0x05))))
    {
      return null;
    }

    Device.SlotInfor[][][] idMap = device.getIdMap();

    if (!isGood())
    {
      int enc = 0;
      int slotNum = getSlotNumber();
      // The loop picks which enclosure's dimensions to use; the final enclosure index is
      // recomputed below from the slot number.
      for (int i = 0; i < idMap.length - 1; i++)
      {
        if (slotNum <= (i + 1) * idMap[i + 1].length * idMap[i + 1][0].length && slotNum >= (i + 1) * idMap[i].length * idMap[i][0].length)
        {
          enc = i;
          break;
        }
      }
      // With 4x4 maps, slot 21 gives row 5, reduced to 1 by the loop, column 0 and enclosure 20 /
      // 16 = 1, so the entry idMap[1][1][0] is used.
      int row = (slotNum - 1) / idMap[enc][0].length;
      int col = (slotNum - 1) % idMap[enc][0].length;

      while (true)
      {
        if (row >= idMap[enc].length)
        {
          row = row - idMap[enc].length;
        }
        else
        {
          break;
        }
      }
      enc = (slotNum - 1) / (idMap[enc].length * idMap[enc][0].length);

      Device.SlotInfor slotInfo = idMap[enc][row][col];
      // The command is addressed through the slot map's channel and ID with LUN 0, instead of this
      // disk's own fields.
      chl = device.getChannelObject(new Integer(slotInfo.chl).intValue());

      if (chl != null)
      {
        // Operations 0, 1 and 17 scan, without an action for -1/0 and with it for 1-3. Operation 5
        // adds or clears the device. Operation 9 queries status on action 0, formats on 1/16/17
        // and runs a read/write test with modeFlag on 20/23. Any other combination does nothing.
        switch (operation)
        {
          case 0:
          case 1:
          case 17:
            switch (action)
            {
              case -1:
              case 0:
                device.scanScsiDevice(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation);
                break;
              case 1:
              case 2:
              case 3:
                device.scanScsiDevice(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
                break;
              default:
                break;
            }
            break;
          case 5:
            device.addClearScsiDevice(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
            break;
          case 9:
            switch (action)
            {
              case 0:
                formatRWStatus = device.getFormatReadWriteStatus(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
                break;
              case 1:
              case 16:
              case 17:
                device.lowLevelFormatDrive(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
                break;
              case 20:
              case 23:
                device.readWriteTestDrive(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action, modeFlag);
                break;
            }
            break;
        }
      }
    }
    else
    {
      // A good disk is addressed by its own logical channel, SCSI ID and LUN, with the same
      // dispatch as above.
      switch (operation)
      {
        case 0:
        case 1:
        case 17:
          switch (action)
          {
            case -1:
            case 0:
              device.scanScsiDevice(getLogicalChannelNumber(), getScsiID(), getScsiLun(), operation);
              break;
            case 1:
            case 2:
            case 3:
              device.scanScsiDevice(getLogicalChannelNumber(), getScsiID(), getScsiLun(), operation, action);
              break;
            default:
              break;
          }
          break;
        case 5:
          device.addClearScsiDevice(getLogicalChannelNumber(), getScsiID(), getScsiLun(), operation, action);
          break;
        case 9:
          switch (action)
          {
            case 0:
              formatRWStatus = device.getFormatReadWriteStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun(), operation, action);
              break;
            case 1:
            case 16:
            case 17:
              device.lowLevelFormatDrive(getLogicalChannelNumber(), getScsiID(), getScsiLun(), operation, action);
              break;
            case 20:
            case 23:
              device.readWriteTestDrive(getLogicalChannelNumber(), getScsiID(), getScsiLun(), operation, action, modeFlag);
              break;
          }
          break;
      }
    }
    // Only operation 9 with action 0 fills this; every other path returns null.
    return formatRWStatus;
  }

  public boolean isRWTestComplete()
  {
    // If the query throws, the array stays {0, 0}, and since 0 is not a test code the method
    // returns false.
    int[] status = new int[2];
    try
    {
      status = device.getFormatReadWriteStatus(getLogicalChannelNumber(), getScsiID(), getScsiLun(), 9, 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Complete means the first element is 0 or 0xFF while the second is still a test code, 0x14 or
    // 0x17 (read-only or read/write).
    if (status != null && (status[0] == 0 || status[0] == 0xFF) && (status[1] == 0x14 || status[1] == 0x17))
    {
      return true;
    }
    return false;
  }

  public boolean canCreateLd()
  {
    // A disk can join a new LD only with a positive size, no LD, status below 3 (new, online, or
    // used/exiled), and neither scanning nor offline.
    if ((getDiskSize() > 0) && (getLogicalDriveID() == 0) && (getDriveStatus() < 3) && (!isMediaCheckInProgress()) && (!isOffline()))
    {
      return true;
    }
    return false;
  }

  public boolean canDiskFormat()
  {
    boolean rc = false;

    // Formatting needs a new disk (status 0) with no reserved space, on SCSI, fiber, or SAS that
    // is not marked SATA.
    if (getDriveStatus() == 0 && (getReservedSpaceSize() == 0) && (isSCSIChannel() || isFIBERChannel()
            || (isSASChannel() && !isSASMixedSATA2())))
    {
      rc = true;
    }

    return rc;
  }

  public boolean canDiskReadWriteTest()
  {
    boolean rc = false;

    // Same status and reserved-space rule as canDiskFormat, without any channel restriction.
    if (getDriveStatus() == 0 && (getReservedSpaceSize() == 0))
    {
      rc = true;
    }

    return rc;
  }

  public String getDiskLocationStr()
  {
    String rc = null;
    for (Iterator i = device.SAFTEDevices.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry entry = (Map.Entry) i.next();
      SAFTEUnit unit = (SAFTEUnit) entry.getKey();

      // Only units with a non-empty logicalUnitIDString are searched. A slot matches on SCSI ID
      // plus its channel, converted to logical, equal to this disk's logical or alternate logical
      // channel.
      if (unit.logicalUnitIDString.length() > 0)
      {
        for (Iterator j = ((List) entry.getValue()).iterator(); j.hasNext();)
        {
          SAFTEDevice safte = (SAFTEDevice) j.next();
          if (safte.typeCode == 17)
          {
            Slot slot = (Slot) safte;

            int slotchl = device.transferPhysicalChannelToLogical(slot.channelNum);

            if ((slot.deviceID == getScsiID()) && (slotchl == getLogicalChannelNumber() || slotchl == getAltLogicalChannelNum()))
            {
              // indexOf("Slot") + 5 skips "Slot" and one more character. A slot text ending "Slot
              // 7" with ID 35 returns "t2d7", since 35 / 16 = 2; no match gives null.
              int slotnum = Integer.parseInt(slot.deviceString.substring(slot.deviceString.indexOf("Slot") + 5));
              return "t" + (slot.deviceID / 16) + "d" + slotnum;
            }
          }
        }
      }
    }
    return rc;
  }

  public String getDiskAbsoluteLocStr()
  {
    String rc = null;
    for (Iterator i = device.SAFTEDevices.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry entry = (Map.Entry) i.next();
      SAFTEUnit unit = (SAFTEUnit) entry.getKey();

      if (unit.logicalUnitIDString.length() > 0)
      {
        for (Iterator j = ((List) entry.getValue()).iterator(); j.hasNext();)
        {
          SAFTEDevice safte = (SAFTEDevice) j.next();
          if (safte.typeCode == 17)
          {
            Slot slot = (Slot) safte;

            int slotchl = device.transferPhysicalChannelToLogical(slot.channelNum);

            if ((slot.deviceID == getScsiID()) && (slotchl == getLogicalChannelNumber() || slotchl == getAltLogicalChannelNum()))
            {
              // The unit serial is filled on first use and stored on the unit, so later calls
              // reuse it. A result looks like "<first 8 serial chars>_7".
              if (unit.SN == null || unit.SN.length() == 0)
              {
                unit.SN = getUnitSn_temp(unit.channelNum, unit.deviceID);
              }
              int slotnum = Integer.parseInt(slot.deviceString.substring(slot.deviceString.indexOf("Slot") + 5));
              return unit.SN + "_" + slotnum;
            }
          }
        }
      }
    }
    return rc;
  }

  public String getUnitSn_temp(int physicalChl, int scsiid)
  {
    ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
    for (Disk disk : disks)
    {
      // Looks for a disk record with status 0x80-0x8F (high nibble 8) at the given physical
      // channel and ID, and returns the first 8 characters of its serial; no match gives "".
      if ((disk.getDriveStatus() & 0xF0) == 0x80 && (disk.getPhysicalChannelNumber() == physicalChl) && (disk.getScsiID() == scsiid))
      {
        return disk.getSerialNumber().substring(0, 8);
      }
    }
    return "";
  }

  public HashMap getSSDinfo()
  {
    HashMap<String, String> ssdInfo = new HashMap<String, String>();
    try
    {
      int Model_name_offset = getIntValue("DriveModelStringStartingOffset");
      // A model offset below 0x44 or a zero-length info block returns an empty map.
      if (Model_name_offset < 0x44)
      {
        return ssdInfo;
      }
      int O = getIntValue("AdditionalDriveInformationOffset");
      int L = getIntValue("AdditionalDriveInformationLength");
      if (L == 0)
      {
        return ssdInfo;
      }
      byte[] Bytes = null;
      Bytes = Tool.getByte(source, O, L);
      // The item count is the two bytes at offset 2. Items start at byte 4, each laid out as
      // length, description, length, units, length, value, and value + units is stored under the
      // description.
      int Item_count = Tool.getInt(Bytes, 2, 2);
      int offset = 4;
      for (int i = 0; i < Item_count; i++)
      {
        int DL = Tool.getInt(Bytes, offset, 1);
        String Description = new String(Tool.getByte(Bytes, offset + 1, DL));
        int UL = Tool.getInt(Bytes, offset + DL + 1, 1);
        String Units = new String(Tool.getByte(Bytes, offset + DL + 2, UL));
        int VL = Tool.getInt(Bytes, offset + DL + UL + 2, 1);
        String val = new String(Tool.getByte(Bytes, offset + DL + UL + 3, VL));
        ssdInfo.put(Description, val + Units);
        // For example DL=4 "Wear", UL=1 "%", VL=2 "97" stores "Wear" -> "97%" and advances 3+4+1+2
        // = 10 bytes. A repeated description overwrites the earlier one.
        offset = offset + 3 + DL + UL + VL;
      }
      return ssdInfo;
    }
    catch (Exception e)
    {
      // A parse failure is logged, and the entries read so far are returned.
      Tool.printDebugMsg("getSSDinfo ", e);
      return ssdInfo;
    }
  }

  @Override
  public String toString()
  {
    // Calls getSlotNumber, so printing a disk can trigger Device lookups and enclosure scans.
    return "Disk(L:" + getLogicalChannelNumber() + ",P:" + getPhysicalChannelNumber() + ",id:" + getScsiID() + ",Slot:" + getSlotNumber() + ", status:" + getDriveStatus() + ", diskState:" + getDriveState() + ",LD:" + getLogicalDriveID() + ")";
  }

  public String getLogicalChScsiIDStr()
  {
    return "lch" + getLogicalChannelNumber() + "sid" + getScsiID();
  }

  public String getPhysicalChScsiIDStr()
  {
    return getPhysicalChannelNumber() + "-" + getScsiID();
  }

  public boolean isInternalDisk()
  {
    // Physical channels 30 and 31 count as internal.
    if ((getPhysicalChannelNumber() == 30) || (getPhysicalChannelNumber() == 31))
    {
      return true;
    }
    return false;
  }

  public boolean isEligible()
  {
    boolean rc = false;
    int dummyDriveStatus = 0x00;
    int logicalDriveID = 0x0000;
    boolean supportSparePool = device.isEISupport("support_Enclosure_Spare", "");
    // logicalDriveID is still 0 at this point, so the Device is asked about a deleted LD with ID
    // 0; if one exists the ID stays 0, otherwise this disk's LD ID is used.
    if (device.getDeletedLDObject(logicalDriveID) != null)
    {
      logicalDriveID = 0;
    }
    else
    {
      logicalDriveID = getLogicalDriveID();
    }

    int sts = getDriveStatus();
    // Every branch after this first one yields 1 or 3, and both count as eligible. So the result
    // is false only for status above 19 other than 25, such as absent (63), missing, failed or SES
    // codes; the LD ID only chooses between 1 and 3.
    if ((sts > 19) && (sts != 25))
    {
      dummyDriveStatus = 0x02;
    }
    else if (sts == 18) // cloned
    {
      dummyDriveStatus = 0x03;
    }
    else if (!supportSparePool && sts == 3 && logicalDriveID != 0x00) // local spare
    {
      dummyDriveStatus = 0x03;
    }
    else if (!supportSparePool && sts == 9 && logicalDriveID == 0x00) // spare
    {
      dummyDriveStatus = 0x03;
    }
    else if (supportSparePool && sts == 9 && logicalDriveID == 1) // spare
    {
      dummyDriveStatus = 0x03;
    }
    else if (supportSparePool && sts == 3 && logicalDriveID != 0x00) // spare
    {
      dummyDriveStatus = 0x03;
    }
    else if (supportSparePool && sts == 9 && logicalDriveID == 0x00) // spare
    {
      dummyDriveStatus = 0x03;
    }
    else
    {
      dummyDriveStatus = 0x01;
    }

    if (dummyDriveStatus == 0x01 || dummyDriveStatus == 0x03)
    {
      rc = true;
    }
    return rc;
  }
}
