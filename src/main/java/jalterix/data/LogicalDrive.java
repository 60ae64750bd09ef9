/*
 * Models one logical drive (a RAID set) on a storage device and answers questions about its member
 * disks, partitions, size, status and encryption. Concrete subclasses supply the raw values
 * through the abstract getters, and this class combines them with lookups on the shared device and
 * its dataManager. The constructor caches the member list in LDMemberList and asks the device to
 * update partition data, which getPartitionList and the partition helpers read later. Many methods
 * rescan every disk object the dataManager holds, so their results follow the device's current
 * data rather than a snapshot.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public abstract class LogicalDrive extends EIObject {
		

	/**
	 * The try around getSCSIDriveDeviceList swallows any failure and leaves LDMemberList null, so
	 * the partition update still runs. Both calls use getId(), not getLogicalDriveID(), as the
	 * drive key.
	 */
	public LogicalDrive(byte[] source, int nameLength, String properties,
			Device device) {
		super(source, nameLength, properties, device);		 
		 try {
			 if (device !=null){
				 try{
					 LDMemberList=device.getSCSIDriveDeviceList(0xFF, 0, getId());
				 }catch(Exception ex){					 
				 }
			 	device.updatePartitionData(this,getId());
			 }
		} catch (Exception e) {
			// Any failure, including one from updatePartitionData, is printed and the object is
			// still built, possibly with partition fields unset.
			e.printStackTrace();
		}
	}
	
	public abstract void printAll();
	public abstract int getLogicalDriveID();
	public abstract int getId();
	public abstract String getIdString();
	public abstract int getLogicalVolumeID();
	public abstract String getLogicalDriveName();
    public abstract void setLogicalDriveName(String logicalDriveName) throws AgentException,EIException ;
	public abstract int getLogicalDriveMode();
	public abstract int getLogicalDriveStatus() ;
	public abstract int getLogicalDriveState();
	public abstract int getIndex();	
	public abstract int getOnlineDriveCount();
	public abstract int getFailedDriveCount();
    public abstract int getSpareDriveCount();
	public abstract int getMaxLogicalDriveName();
	public abstract int getStatus();
	public abstract int getFullStatus();
	public abstract long getState();	
	public abstract int getWritePolicy();
    public abstract void setWritePolicy(int policy) throws AgentException,EIException ;
	public abstract int getAssignController();
	public abstract void setAssignController(int assign) throws AgentException,EIException ;
	public abstract int shutdownLogicalDrive() throws AgentException,EIException ;
	public abstract int restartMe() throws AgentException,EIException ;
	public abstract void clearState() throws AgentException,EIException ;
	public abstract long getExpandableSize();
	public abstract void setLogicalDriveExpand(long ExpandSize,boolean asigDrive) throws AgentException,EIException ;
	public abstract void setLogicalDriveExpandAbort() throws AgentException,EIException ;
	public abstract void setLogicalDriveRebuildAbort() throws AgentException,EIException;
	public abstract void setRebuildAddConti() throws AgentException,EIException ;	
	public abstract int getStateConditions();
	public abstract boolean isOffLine() ;
	public abstract boolean isDeleted();
	public abstract boolean isSEDEnabled();
	public abstract boolean isIncomplete();
	public abstract boolean isComplete();
	public abstract boolean isLocked();
	
	/**
	 * LDMemberList rows are read as [logical channel, SCSI id, LUN, drive status] by
	 * getMemberDiskbyOrder.
	 */
	public HashMap drvList = new HashMap() ;
	public int[][] LDMemberList;
	public long[][] partitionData;
	public long[][] partitionRawData;
	public String[] partitionName;
	
	/**
	 * Power-saving settings are stored locally only; the identifiers start at -1 and the time
	 * indexes at 0 until a setter is called.
	 */
	private int powerSavingIdleTimeIndex = 0;
	private int powerSavingSleepTimeIndex = 0;
	private int powerSavingIdleIdentifier = -1;
	private int powerSavingSleepIdentifier = -1;
	
	/**
	 * Queries the device for the member list on every call, using getLogicalDriveID(). Each row is
	 * matched to a known Disk by channel and SCSI id, and unknown members get a placeholder Disk
	 * built from a zeroed 44-byte buffer with those fields written in.
	 */
	public ArrayList getMemberDisk()
	{
		ArrayList retDisks = new ArrayList ();
		try {
			int [][] dd = device.getSCSIDriveDeviceList(0xFF, 0, getLogicalDriveID());
			
			for(int i=0;i<dd.length;i++){
				Disk disk= (Disk)device.getDiskObject(dd[i][0],dd[i][1]);
				if (disk == null)
				{	
					
					disk=new Disk(new byte[44],device)	;
					disk.setValueOnSource("LogicalChannelNumber",dd[i][0]);
					disk.setValueOnSource("SCSIID",dd[i][1]);
					disk.setValueOnSource("SCSILUN",dd[i][2]);
					disk.setValueOnSource("DriveStatus",dd[i][3]);						
				}
		
				retDisks.add(disk);
			}		
			// On an exception the disks gathered so far are returned, so the list may be partial
			// or empty.
			return retDisks;
		} catch (Exception e) {			
		}
		return retDisks;
	}
	
	/**
	 * Uses the list cached by the constructor, so the order and statuses are those seen when this
	 * object was built.
	 */
	public ArrayList getMemberDiskbyOrder()
	{
		ArrayList retDisks = new ArrayList ();
		try {						
			int [][] dd = LDMemberList;					
			for(int i=0;i<dd.length;i++){
				Disk disk= (Disk)device.getDiskObject(dd[i][0],dd[i][1]);
				Disk tmpDisk = null;
				if (disk == null)
				{							
					tmpDisk=new Disk(new byte[44],device);
					tmpDisk.setValueOnSource("LogicalChannelNumber",dd[i][0]);
					tmpDisk.setValueOnSource("SCSIID",dd[i][1]);
					tmpDisk.setValueOnSource("SCSILUN",dd[i][2]);
					tmpDisk.setValueOnSource("DriveStatus",dd[i][3]);						
				}
				else
				{
					// The known disk's source is cloned before DriveStatus is overwritten, so the
					// shared Disk in the device keeps its own status.
					tmpDisk=new Disk((byte[])disk.source.clone(),device);
					tmpDisk.setValueOnSource("DriveStatus",dd[i][3]);
				}
		
				retDisks.add(tmpDisk);
			}			
			return retDisks;
		} catch (Exception e) {			
			// Reached when LDMemberList is null or a lookup fails; the fallback list comes from
			// dataManager and has no particular order.
			retDisks = getDiskList();
		}
		return retDisks;
	}
	
	/**
	 * Matches on the logical channel number and SCSI id and returns the first hit, or null when no
	 * member disk matches.
	 */
	public Disk getDiskMember(int logNo,int scsiId)
	{
		Disk ret = null;
		ArrayList memList= getDiskList();
		for(Iterator i= memList.iterator();i.hasNext();)
		{
			Disk diskMem =(Disk) i.next();
			if(diskMem.getLogicalChannelNumber()==logNo && diskMem.getScsiID()==scsiId)
			{
				ret = diskMem;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Unlike getDiskMember, this compares the physical channel number, which is what the enclosure
	 * slots in getSAFTEUnit carry.
	 */
	public boolean containsDisk(int phy,int scsi){
		 ArrayList disks = getDiskList();
	        for(int i=0;i<disks.size();i++){
	            Disk disk=(Disk)disks.get(i);
	            if(disk.getPhysicalChannelNumber() == phy && disk.getScsiID() == scsi){
	                return true;
	            }
	        }
		return false;
	}
	
	/**
	 * Scans every type-11 object in the dataManager and keeps those whose logical drive ID equals
	 * this drive's, so spares and members alike are included.
	 */
	public ArrayList getDiskList()
	{
		ArrayList retDisks = new ArrayList ();
		ArrayList disks = device.dataManager.getEIObjects(11);
		for(int i=0 ; i < disks.size() ; i ++){
			Disk disk = (Disk)disks.get(i);
			if(disk.getLogicalDriveID() == getLogicalDriveID()){
				retDisks.add(disk);
			}
		}
		return retDisks;
	}
	
	/**
	 * Keys and values are the same Integer, so the map acts as the set of distinct disk types
	 * among the members.
	 */
	public HashMap getDiskTypeList()
	{
		HashMap retTypes = new HashMap ();
		ArrayList disks = device.dataManager.getEIObjects(11);
		for(int i=0 ; i < disks.size() ; i ++){
			Disk disk = (Disk)disks.get(i);
			if(disk.getLogicalDriveID() == getLogicalDriveID()){
				retTypes.put(new Integer(disk.getType()),new Integer(disk.getType()));
			}
		}
		return retTypes;
	}
	
	/**
	 * Same scan as getDiskList but drops disks whose drive status is 3.
	 */
	public ArrayList getDiskListNoSpare()
	{
		ArrayList retDisks = new ArrayList ();
		ArrayList disks = device.dataManager.getEIObjects(11);
		for(Iterator i= disks.iterator();i.hasNext();)
        {
			Disk disk =(Disk) i.next();
			if(disk.getLogicalDriveID() == getLogicalDriveID() && disk.getDriveStatus() != 3){
				retDisks.add(disk);
			}
		}
		return retDisks;
	}
	/**
	 * Picks disks that have logical drive ID 0 and drive status 0; it does not depend on this
	 * drive at all.
	 */
	public ArrayList getFreeDiskList(){
		ArrayList retDisks = new ArrayList ();
		ArrayList disks = device.dataManager.getEIObjects(11);
		for(Iterator i= disks.iterator();i.hasNext();)
        {
			Disk disk =(Disk) i.next();
			if(disk.getLogicalDriveID() == 0 && disk.getDriveStatus() == 0){
				retDisks.add(disk);
			}
		}
		return retDisks;
	}
	/**
	 * Throws if partitionName was never filled.
	 */
	public int getPartitionCount() {
	    return partitionName.length; 
	}

	/**
	 * Each Vector holds the three columns of one partitionData row as Longs; column 2 is the tag
	 * used by partIdx2partTag.
	 */
	public ArrayList getPartitionList()
	{
		ArrayList tmp = new ArrayList();
		// Partition data is loaded on demand here through the same device call the constructor
		// makes; a failure is only logged.
		if( partitionData == null ) {
		    try {
                device.updatePartitionData(this,getId());
            } catch (Exception e) {
                Tool.printDebugMsg("LogicalDrive getPartitionList update fail");
                e.printStackTrace();
            }
		}	
		for ( int i = 0 ; i < partitionData.length ; i++ ) 
		{
			Vector vect0 = new Vector();
			vect0.add(new Long(partitionData[i][0]));
			vect0.add(new Long(partitionData[i][1]));
			vect0.add(new Long(partitionData[i][2]));
			tmp.add(vect0);
		}
		return tmp;
	}
	
	public ArrayList getPartitionRawDataList()
	{
		ArrayList tmp = new ArrayList();
		if( partitionData == null ) {
		    try {
                device.updatePartitionData(this,getId());
            } catch (Exception e) {
                Tool.printDebugMsg("LogicalDrive getPartitionList update fail");
                e.printStackTrace();
            }
		}	
		for ( int i = 0 ; i < partitionData.length ; i++ ) 
		{
			Vector vect0 = new Vector();
			vect0.add(new Long(partitionRawData[i][0]));
			vect0.add(new Long(partitionRawData[i][1]));
			vect0.add(new Long(partitionRawData[i][2]));
			tmp.add(vect0);
		}
		return tmp;
	}
	
	/**
	 * An out-of-range index or a null array prints the stack trace and yields an empty string.
	 */
	public String getPartitionName(int i)
	{
		String rtvalue = "";
		try 
		{
			rtvalue = partitionName[i];
		} catch (Exception ee) {
			ee.printStackTrace();
			rtvalue = "";
		}

		return rtvalue;
	}
	
	public abstract int getRaidLevel();	
	
	public abstract long getLogicalDriveSize();
	
	/**
	 * Get size of LogicalDrive
	 * @return long size of LogicalDrive
	 * 
	 * if getLogicalDriveSize() returns 0, the size is calculated from the drive used size.
	 * 
	 */
	public long getSize()
	{
		// Example: a RAID 5 drive reporting 0 with 4 members, no spares and a used size of 100
		// derives (4 - 1) * 100 = 300.
		long rc = 0;
		
		rc = ( getLogicalDriveSize()==0 ) ?  calcLdSizefromDriveUsedSize(getRaidLevel(),getUsedSize()) : getLogicalDriveSize();
		
		return rc;
	}
	
	/**
	 * This function's feature is for cal LogicalDrive size form DriveUsedSize
	 * 
	 * @param driveUsedSize
	 * @return long LD size
	 */
	public long calcLdSizefromDriveUsedSize(long driveUsedSize)
	{
		return calcLdSizefromDriveUsedSize(getRaidLevel(), driveUsedSize);
	}
	
	/**
	 * This function's feature is for cal LogicalDrive size form DriveUsedSize
	 * 
	 * @param raidLev 
	 * @param driveUsedSize
	 * @return long LD size
	 */
	private long calcLdSizefromDriveUsedSize(final int raidLev, final long driveUsedSize)
	{
		long size = 0;
		
		switch(raidLev){
		case RAID0:
			size = driveUsedSize*getDiskList().size();
			break;
		case RAID1:
			size = driveUsedSize*((getDiskList().size()-getSpareDriveCount()) / 2);
			break;
		case RAID3:
		case RAID5:
			size = (getDiskList().size() - (1+getSpareDriveCount()) )*driveUsedSize;
			break;
		case RAIDN:
			size = (getDiskList().size() - (2+getSpareDriveCount()) )*driveUsedSize;					
			break;
		case NON_RAID:
			for(int i=0 ; i < getDiskList().size() ; i++){
				Disk disk = (Disk)getDiskList().get(i);
				size += disk.getDiskSize();
			}
			break;
		}
		
		return size;
	}
	
	/**
	 * Derives the per-disk used size by dividing the drive size by the data-bearing disk count,
	 * counting failed disks as members. Example: RAID 5 with size 300, 3 online and 1 failed gives
	 * 300 / (4 - 1) = 100; RAID 1 with size 100 and 2 disks gives 100 * 2 / 2 = 100. Levels not
	 * listed, and zero members, give 0.
	 */
	public long getUsedSize()
	{
		long curSize = 0;
		
		int onlineDisk = getIntValue("On-LineSCSIDriveCount") + getIntValue("FailedSCSIDriveCount");
		
		if(onlineDisk > 0){
			switch (getRaidLevel()) {
			case RAID0:	
				if(onlineDisk != 0)
					curSize = getLogicalDriveSize()/onlineDisk;
				else
					curSize = 0;
				
				break;
				
			case RAID1:	
				if((onlineDisk) != 0)
					curSize = getLogicalDriveSize()*2 / (onlineDisk);
				else
					curSize = 0;
				
				break;
				
			case RAID3:	
			case RAID5:	
				// The guards avoid division by zero when the disk count equals the parity count,
				// such as RAID 5 with a single disk.
				if((onlineDisk-1) != 0)
					curSize = getLogicalDriveSize() / (onlineDisk-1);
				else
					curSize = 0;
				
				break;
			case RAIDN:
				if((onlineDisk-2) != 0)
					curSize = getLogicalDriveSize() / (onlineDisk-2);
				else
					curSize = 0;
				
				break;
			}
		}
		
		return curSize;
	}

	/**
	 * Any value other than AFTER_MIGRATION reads the stored pre-migration level, keeping only its
	 * low four bits, so 0x36 becomes 6, which is RAID5.
	 */
	public int getRaidLevel(int migration) {
		if ( migration == AFTER_MIGRATION ) {
			return getRaidLevel();
		} else {
			int lv = 0;
			lv = getIntValue("LogicalDriveRAIDLevelBeforeMigration");
			lv &= 0x0f;
			return lv;
		}
	}

	/**
	 * Here only BEFORE_MIGRATION selects the old value; every other argument reads the
	 * after-migration count, the opposite default from getRaidLevel(int).
	 */
	public int getTolMemberDriveCount(int migration) {
		return (migration == BEFORE_MIGRATION) ? 
				getIntValue("TotalMemberDriveCountBeforeMigration") :
				getIntValue("TotalMemberDriveCountAfterMigration");
	}
	public int getRAIDLvVariation(int migration)
	{
		return (migration == BEFORE_MIGRATION) ? getIntValue("RAIDLevelVariationBeforeMigration") :
				getIntValue("RAIDLevelVariationAfterMigration");
	}
	public int getRAIDNLevel(int migration)
	{
		return (migration == BEFORE_MIGRATION) ? getIntValue("RAIDNLevelBeforeMigration") :
				getIntValue("RAIDNLevelAfterMigration");
	}

	public abstract long getBlockSize();	
	
	public abstract long getNumberOfBlock();	

	public abstract long getSizeToBeSize();	
	
	/**
	 * True when any member disk has bit 0 of its drive state set; getDiskList() is re-run on each
	 * pass of the loop.
	 */
	public boolean isMediaScan()
	{
		for(int i=0 ; i < getDiskList().size() ; i++){
			Disk drv = (Disk)getDiskList().get(i);	
			if((drv.getDriveState() & 1) == 1)
				return true;
		}
		
		return false;
	}
	
	public boolean isInit(){
		if(isInitOnline() || isInitOffline()){
			return true;
		}
		return false;
	}
	
	public abstract boolean isAddingDrive();
	
	public abstract boolean isMigrateDrive();
	
	public abstract boolean isAddDrivePause();
	
	public abstract boolean isMigrateDrivePause();
	
	public abstract boolean isInitOnline();
	
	public abstract boolean isInitOffline();
	
	public abstract boolean isGood();

	public abstract boolean isRebuild();
		
	public abstract boolean isSpareDrive();
	
	public abstract boolean isParity();
	
	public abstract boolean isExpand();
	
	public abstract boolean isExpandOnline();
	
	public abstract boolean isExpandOffline();

    public abstract boolean isShutdown();
	
	public abstract boolean isDrvDegraded();
	
	public abstract boolean isDrvMissing();
	
	public abstract boolean isAddDrive();
	
	public abstract boolean isPseudoFatal();	
	
	public abstract boolean isFatalFail();	
	
	public abstract boolean isAssignedRemote();
	
	/**
	 * A shut-down drive is never mappable; otherwise any one of the listed states allows mapping.
	 */
	public boolean canMap()
	{
		boolean rc = false;
		
		if ( isShutdown() )
			return rc;
		
		if ( isDrvDegraded() || isGood() || isInitOnline() || isDrvMissing() || isAddDrive() || isMigrateDrive() || isParity() )
			rc = true;
		
		return rc;
	}
	
	public abstract void AddDisks(ArrayList disks) throws AgentException,EIException ;
	
	/**
	 * An empty disk list makes this a no-op, while MigrateSSDPool below passes any list straight
	 * to the device.
	 */
	public void MigrateLD(int stripIdx,int raidLev,int variation,int raidNLevel,long drvSize,ArrayList disks) throws AgentException,EIException
	{
		if(disks.size()<=0)return;
		device.setLogicalDriveMigrate(this, stripIdx,raidLev,variation,raidNLevel,drvSize,disks);
	}

	public void MigrateSSDPool(int stripIdx,int raidLev,int variation,int raidNLevel,long drvSize,ArrayList disks) throws AgentException,EIException
	{
		device.setLogicalDriveMigrate(this, stripIdx,raidLev,variation,raidNLevel,drvSize,disks);
	}
	
	public abstract boolean canDoOp(String cmdStr);
	
	public abstract boolean canAbortOp(String cmdStr);
	
	public void MigrateLDConti() throws AgentException,EIException
	{
		device.setLogicalDriveMigrateConti(this);
	}
	
	public abstract void AddSpareDisks(ArrayList disks) throws AgentException,EIException ;

	public abstract void setRegenerateParity(int mode) throws AgentException,EIException ;
	
	public abstract void setLogicalDriveRebuild() throws AgentException,EIException ;

	public abstract void abortRegenerateParity() throws AgentException,EIException ;
	
	public abstract int[] getMapCfg();

	public abstract void setPartition(ArrayList pList) throws AgentException,EIException ;
	
	public abstract int getStripeIndex() ;
	
	/**
	 * The stripe size is 2 raised to (index - 10), cast to int; index 16 gives 64, and an index
	 * below 10 gives 0.
	 */
	public int getStripeSize() { return (int)Math.pow(2,getStripeIndex()-10);};
	/**
	 * Any value other than AFTER_MIGRATION reads the stored pre-migration stripe index.
	 */
	public int getStripeIndex(int migration) {
		return (migration == AFTER_MIGRATION) ? 
				getStripeIndex() :
				getIntValue("StripeBlockSizeIndexBeforeMigration");
	}
	
	
    /**
     * The tag is column 2 of the partition row; partTag2partIdx is the reverse lookup and returns
     * -1 when no row has the tag.
     */
    public int partIdx2partTag(int idx){
        return (int)partitionData[idx][2];
    }
    public int partTag2partIdx(int tag) {
        for ( int i = 0 ; i < partitionData.length ; i++ ) {
            if ( (int)partitionData[i][2] == tag ) {
                return i;
            }
        }
        return -1;
    }
	
	/**
	 * True if any partition index in partitionData is mapped.
	 */
	public boolean isMapped()
	{
		for(int i=0;i<partitionData.length;i++){
			if(isMapped(i)) return true;			
		}
		return false;
	}
	
	/**
	 * The host LUN map is searched first and the LUN filter list only if nothing matched; both
	 * compare against getId() and the partition index.
	 */
	public boolean isMapped( int partitionIdx )
	{
		boolean mapped = false;
	    
		ArrayList lunList = device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
	    
	    for( Iterator i = lunList.iterator() ; i.hasNext(); ){
	      lunObject lun = (lunObject) i.next();
	      if ( lun.getLogicalVolumeId() == getId() && lun.getPartitionNo() == partitionIdx ){
	        mapped=true;
	        break;
	      }
	    }
	    
	    if( !mapped ){
		    lunList = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
		    
		    for( Iterator i = lunList.iterator() ; i.hasNext(); ){
		      filterObject lun = (filterObject) i.next();
		      if ( lun.getLogicalVolumeId() == getId() && lun.getPartitionNo() == partitionIdx ){
		        mapped=true;
		        break;
		      }
		    }
	    }
	    
	    return mapped;
	}
	
	public boolean isPartitionSMS()
	{
		for(int i=0;i<partitionData.length;i++){
			if(isPartitionSMS(i)) return true;			
		}
		return false;
	}
	
	/**
	 * Each partition check below asks the device, keyed by getId() and the partition number.
	 */
	public boolean isPartitionSMS( int partNo )
	{
		if ( device.getSMSObject(getId(), partNo) != null )
			return true;
		else
			return false;
	}
	
	public boolean isPartitionSAS()
	{
		for(int i=0;i<partitionData.length;i++){
			if(isPartitionSAS(i)) return true;			
		}
		return false;
	}
	
	public boolean isPartitionSAS( int partNo )
    {
        return device.isSASPartition(getId(), partNo);
    }
	
	public boolean isPartitionPool( int partNo )
    {
        return device.isPoolPartition(getId(), partNo);
    }

	
	public boolean isPartitionBAS()
	{
		for(int i=0;i<partitionData.length;i++){
			if(isPartitionBAS(i)) return true;			
		}
		return false;
	}
	
	public boolean isPartitionBAS( int partNo )
    {
        return device.isBASSourcePartition(getId(), partNo);
    }
	
	/**
	 * These setters and getters only hold values; nothing here sends them to the device.
	 */
	public void setPowerSavingIdleTimeIndex(int powerSavingIdleTimeIndex){
        this.powerSavingIdleTimeIndex=powerSavingIdleTimeIndex;
	}
	
	public void setPowerSavingSleepTimeIndex(int powerSavingSleepTimeIndex){
		this.powerSavingSleepTimeIndex=powerSavingSleepTimeIndex;
	}
	
	public void setPowerSavingIdleIdentifier(int powerSavingIdleIdentifier){
		this.powerSavingIdleIdentifier=powerSavingIdleIdentifier;
	}
	
	public void setPowerSavingSleepIdentifier(int powerSavingSleepIdentifier){
		this.powerSavingSleepIdentifier=powerSavingSleepIdentifier;
	}
	
	public int getPowerSavingIdleTimeIndex() {
		return this.powerSavingIdleTimeIndex;
	}
	
	public int getPowerSavingSleepTimeIndex() {
		return this.powerSavingSleepTimeIndex;
	}
	
	public int getPowerSavingIdleIdentifier() {
		return this.powerSavingIdleIdentifier;
	}
	
	public int getPowerSavingSleepIdentifier() {
		return this.powerSavingSleepIdentifier;
	}
	
	@Override
    public abstract String toString();
	
	/**
	 * value define(RAID level)
	 */
	public static final int SINGLE_DRIVE = 0;
	public static final int NON_RAID = 1;
	public static final int RAID0 = 2;
	public static final int RAID1 = 3;
	public static final int RAID3 = 4;
	public static final int RAID4 = 5;
	public static final int RAID5 = 6;
	public static final int RAIDN = 7;    //RAIDN is shown as RAID 6
	public static final int RAID_UNKNOW = 15;
	
	/**
	 * value define(WritePolicy)
	 */
	public static final int WRITE_POLICY_DEFAULT = 0;
	
	public static final int WRITE_THROUGH = 0x02;
	public static final int WRITE_BACK = 0x03;

	public static final int ASSIGN_PRIMARY = 0x00;
	public static final int ASSIGN_SECONDARY = 0x01;
	
	
	public static final int GOOD = 0;
	public static final int REBUILDING = 1;
	public static final int INITIALIZING = 2;
	public static final int DEGRADED = 3;
	public static final int DEAD = 4;
	public static final int INVALID = 5;
	public static final int INCOMPLETE = 6;
	public static final int DRIVE_MISSING = 7; 
	
	/**
	 * value define(LD op State)
	 */
	public static final int IN_REBUILDING = 0x01;
	public static final int IN_EXPANDING = 0x02;
	public static final int IN_ADDING = 0x04;
	public static final int PAUSE_ADDING = 0x40;
	
	
	/**
	 * migration value specifier
	 */
	public static final int BEFORE_MIGRATION = 0;
	public static final int AFTER_MIGRATION = 1;
	
	
	/**
	 * Levels not listed, such as SINGLE_DRIVE, RAID4 and RAID_UNKNOW, return 0, so any member
	 * count satisfies them.
	 */
	public static int getMinMemberCntByRaidLv(int raidLv) {
		switch(raidLv){
		case NON_RAID:
			return 1;
		case RAID0:
		case RAID1:
			return 2;
		case RAID3:
		case RAID5:
			return 3;
		case RAIDN:
			return 4;
		}
		
		return 0;
	}
	
	/**
	 * Members are the first disks.size() - localSprCnt entries; the rest count as spares. RAID 1
	 * drops one member to make the count even. Example: RAID 1 with 5 disks of 100, 120, 100, 100,
	 * 90 and no spares keeps 4 members and returns (4 / 2) * 90 = 180.
	 */
	public static long getLdMaxSizeByMemberDisks(int raidLv, ArrayList<Disk> disks, int localSprCnt) {
		if(raidLv == RAID0 && localSprCnt != 0) localSprCnt = 0; //RAID 0 doesn't have spare.
		
		int memberCnt = disks.size()-localSprCnt;
		
		if(raidLv == RAID1 && (memberCnt%2) != 0) {
			memberCnt--;
		}
		
		if(memberCnt < getMinMemberCntByRaidLv(raidLv))
			return 0;
		
		long minSize = 0;
		long totalSize = 0;
		for(int d=0;d<disks.size();d++)
		{
			if(disks.get(d) != null) {
				Disk disk = disks.get(d);
				
				// The smallest size is taken over all non-null disks, spares included, while
				// totalSize sums only the first memberCnt entries.
				if(minSize == 0 || minSize > disk.getDiskSize()) {
					minSize = disk.getDiskSize();
				}
				
				if(d<memberCnt)
					totalSize += disk.getDiskSize();
			}
		}
		
		switch(raidLv){
		case NON_RAID:
			return totalSize;
		case RAID0:
			return (memberCnt)*minSize;
		case RAID1:
			return (memberCnt/2)*minSize;
		case RAID3:
		case RAID5:
			return (memberCnt-1)*minSize;
		case RAIDN:
			return (memberCnt-2)*minSize;
		}
		
		return 0;
	}
	
	/**
	 * Levels with no case here, such as RAID_UNKNOW, yield an empty string.
	 */
	public String getRaidLvString()
	{
		String lv = "";
		
		switch(getRaidLevel()){
		case SINGLE_DRIVE:
            lv = "Single Drive";
            break;
        case NON_RAID:
            lv = "NRAID";
            break;    
        case RAID0 :
            lv = "RAID 0";
            break;
        case RAID1 :
            lv = "RAID 1";
            break;
        case RAID3:
            lv = "RAID 3";
            break;
        case RAID4:
            lv = "RAID 4";
            break;
        case RAID5:
            lv = "RAID 5";
            break;  
        case RAIDN:
        	lv = "RAID 6";
        	break;
		}
		return lv;
	}

	/**
	 * With location-based assignment, 0 maps to A, 2 to Auto and anything else to B. Otherwise the
	 * names follow controller slot 0, and from any other slot A and B are swapped while 2 stays
	 * Auto.
	 */
	public String getAssignControllerName()
    {
	    if(device.isAssignByLocation()){
			if( getAssignController()==LogicalDrive.ASSIGN_PRIMARY ){
			    return "A";
			}else if( getAssignController()==2){
			    return "Auto";
			}else
			    return "B";
		}else{			
			if(device.getControllerSlot()==0){	
				if( getAssignController()==LogicalDrive.ASSIGN_PRIMARY ){
				    return "A";
				}else if( getAssignController()==2){
				    return "Auto";
				}else
				    return "B";
			}else{				
				if( getAssignController()==LogicalDrive.ASSIGN_PRIMARY ){
				    return "B";
				}else if( getAssignController()==2){
				    return "Auto";
				}else
				    return "A";
			}
		}
    }

	public long getUsedSizeForOneDrv()
    {
        return getUsedSize();
    }
	
	/**
	 * Builds a list of message keys, each ending in a comma. Deleted, dead, off-line and
	 * incomplete are exclusive and reported alone; otherwise the flags add up, so a degraded drive
	 * being rebuilt in detail mode gives "LogicalDriveStatus_Degrad,LogicalDriveStatus_Rebuild,".
	 */
	public String getStatusStringKey( boolean detail ) {
		String ret = "";
		if( (device.supportLGHostOnlining()) && (isDeleted()) ) {
			ret = "LogicalDriveStatus_Deleted";
		} else if( isFatalFail() ) {
			ret = "LogicalDriveStatus_Dead";
		} else if( isOffLine() ) {
			ret = "LogicalDriveStatus_OffLine";
		} else if( isIncomplete() ) {
			ret = "LogicalDriveStatus_Incomplete";
		} else {												
			if( isShutdown() ) {
				ret = "LogicalDriveStatus_Shutdown";
			} else {
				if (isDrvDegraded())
					ret += "LogicalDriveStatus_Degrad" + ",";
				
				// State bits 0x0C both set mean an on-line expand, and 0x04 alone means an
				// off-line expand; this chain adds at most one of expand, init or good.
				if( detail && (getState()&0x0C)==0x0C ) {
						ret += "LogicalDriveStatus_OnLineExpand" + ",";
				} else if( detail && (getState()&0x0C)==0x04 ) {
						ret += "LogicalDriveStatus_OffLineExpand" + ",";
				} else if( detail && isInitOnline() ) {
						ret += "LogicalDriveStatus_OnLineInit" + ",";
				} else if( detail && isInitOffline() ) {
						ret += "LogicalDriveStatus_OffLineInit" + ",";
				} else if( isGood() ) {
						ret += "LogicalDriveStatus_Good" + ",";
				}
				if( detail && isRebuild() ) {
						ret += "LogicalDriveStatus_Rebuild" + ",";
				}
			    // Status is compared on its low byte only; drive fail is reported for a degraded
			    // drive only while the rebuilding bit is clear.
			    if( (getStatus()&0xFF)==DEGRADED && (getState()&IN_REBUILDING)==0x00) {
			    		ret += "LogicalDriveStatus_DriveFail" + ",";
			    } 
			    if( (getStatus()&0xFF)==INVALID ) {
			    		ret += "LogicalDriveStatus_Invalid" + ",";
			    }
			    if( (getStatus()&0xFF)==DRIVE_MISSING ) {
			    		ret += "LogicalDriveStatus_DriveAbsent" + ",";
			    }
				if( detail && (getStatus()&0xFF)==GOOD && ((getState()&0x01)==0x01) ) {
						ret += "LogicalDriveStatus_Parity" + ",";
				}
				if( detail && isAddDrive() ) {
						ret += "LogicalDriveStatus_AddDrive" + ",";
				}
				
				// Pause keys are added even when detail is false.
				if( isAddDrivePause() ) {
						ret += "LogicalDriveStatus_AddDrivePause" + ",";
				}
				if( detail && isMigrateDrive() && !isMigrateDrivePause() ) {
						ret += "LogicalDriveStatus_MigrateLD" + ",";
				}
				if( isMigrateDrivePause() ) {
						ret += "LogicalDriveStatus_MigrateLDPause" + ",";
				}
			}
		}
		return ret ;
	}
	
	/**
	 * Any of the four failure keys found anywhere in the string gives "Failure". "OK" needs the
	 * whole string to be exactly the single good key, so
	 * "LogicalDriveStatus_Degrad,LogicalDriveStatus_Good," gives "Warning".
	 */
	public String getStatusIcon( String ret ){
		final String[] LVstatusOk = {
				"LogicalDriveStatus_Good,"
		};
		
		final String[] LVstatusFail = {
				"LogicalDriveStatus_Deleted",
				"LogicalDriveStatus_Dead",
				"LogicalDriveStatus_OffLine",
				"LogicalDriveStatus_Incomplete"
		};

		String LDstatus = null;
		for (String strLVstatusFail : LVstatusFail)
        {
			if(ret.toLowerCase().contains(strLVstatusFail.toLowerCase()))
			{
				LDstatus = "Failure";
				return LDstatus;
			}
        }
		
		if (ret.toLowerCase().equalsIgnoreCase(LVstatusOk[0].toLowerCase()))
			LDstatus = "OK";
		else
			LDstatus = "Warning";
		
		return LDstatus;
	}
	
	public SAFTEUnit getSAFTEUnit()
    {
	    // Iterates over a HashMap copy of device.SAFTEDevices rather than the device's own map.
	    HashMap vals = new HashMap(device.SAFTEDevices);
        CopyOnWriteArrayList devs;
        for(Iterator i=vals.keySet().iterator();i.hasNext();)
        {
            // Returns the first unit of typeCode 3 or 4 that has a typeCode 0x11 slot holding one
            // of this drive's disks, checked by physical channel and device ID; null if none does.
            SAFTEUnit unit =(SAFTEUnit) i.next();
            if( unit.typeCode == 3 || 
                unit.typeCode == 4 ) {
            	devs=(CopyOnWriteArrayList)vals.get(unit);
            	for(int d=0;d<devs.size();d++){
            	    SAFTEDevice dev=(SAFTEDevice)devs.get(d);
            	    if( dev.typeCode == 0x11 ) {
            	        Slot s = (Slot)dev;
            	        if(containsDisk(s.channelNum, s.deviceID))
            	            return unit;
            	    }
            	}
            }
        }
        return null;
    }
    
    /**
     * Returns the tier of the first type-21 media extent whose ID matches this drive, or -1 when
     * none matches.
     */
    public int getTier() {
        ArrayList<SASMediaExtent> SASMElist = new ArrayList<SASMediaExtent>(
                (device.dataManager.getEIObjects(21)));
        for(Iterator i=SASMElist.iterator();i.hasNext();) {
            SASMediaExtent ext = (SASMediaExtent)i.next();
            if(ext.getLdLvId()==getLogicalDriveID())
                return ext.getTier();
        }
        return -1;
    }
    
    /**
     * True when a type-50 object has the same logical drive ID as this one.
     */
    public boolean isSSDCachePool() {
    	ArrayList<LogicalDrive> ssdCachePools = new ArrayList<LogicalDrive>(
    			(device.dataManager.getEIObjects(50)));
    	
    	for(Iterator i=ssdCachePools.iterator();i.hasNext();) {
    		LogicalDrive ssdCP = (LogicalDrive)i.next();
    		if(ssdCP.getLogicalDriveID()==getLogicalDriveID())
    			return true;
    	}
    	
    	return false;
    	
    }

    /**
     * Uses the SAS UID of the first matching media extent to fetch the pool; null if no extent
     * matches.
     */
    public SAS getSASObj() {
        SAS pool = null;
        ArrayList<SASMediaExtent> SASMElist = new ArrayList<SASMediaExtent>(
                (device.dataManager.getEIObjects(21)));
        for(Iterator i=SASMElist.iterator();i.hasNext();) {
            SASMediaExtent ext = (SASMediaExtent)i.next();
            if(ext.getLdLvId()==getLogicalDriveID()) {
                pool = device.getPoolObject(ext.getSASUid());
                break;
            }
        }
        return pool;
    }
    
    /**
     * Negative results from the device are reported as 0.
     */
    public int getRebuildingProgress() throws AgentException,EIException { 
    	int percentage = 0; 
    	percentage = device.getLogicalDriveRebuildingCompletedStatus(this); 
    	return (percentage>0 ? percentage: 0);
    }
    
    public int getRegenerateParityProgress() throws AgentException,EIException { 
    	int percentage = 0; 
    	percentage = device.getLogicalDriveRebuildingCompletedStatus(this); 
    	return (percentage>0 ? percentage: 0);
    }
    
    /**
     * With SED supported on every level, the result is -1 if the controller lacks support. If any
     * member cannot encrypt, it is 1 when none is enabled and 2 otherwise; if all can, it is 1
     * when none is enabled and 0 otherwise. An empty member list counts as all SED with none
     * enabled, so it gives 1.
     */
    public int getSEDStatus() {
    	ArrayList<Disk> drvs = getDiskList();
    	Boolean isAllSEDDrive = true;
    	Boolean isOneDriveSEDEnabled = false;
    	//Controller support SED at FW 385Q4 and onward.
    	// Return Disables : -1, FDE : 0, NON-FDE : 1, Mixed-FDE : 2.
    	if((device.support385Q4FW)
    		&& device.supportSelfEncryptDrive()
    		&& device.isSelfEncryptDriveSupport()) {
        	for(Disk drv : drvs) {
				if (!drv.isEncryptionSupported()) {
					isAllSEDDrive = false;
					// A drive that cannot encrypt is not checked for enabled encryption.
					continue;
				}
				if (drv.isEncryptionEnabled())
					isOneDriveSEDEnabled = true;
        	}
    		if(!isAllSEDDrive) {
        		if(!isOneDriveSEDEnabled)
        			return 1;
        		else
        			return 2;
        	} else {
        		if(!isOneDriveSEDEnabled)
            		return 1;
            	else
            		return 0;
        	}
    	}
    	return -1;
	}

	/**
	 * True only when the controller supports SED and no member lacks encryption support; an empty
	 * member list also gives true.
	 */
	public Boolean getSEDSupports() {
    	ArrayList<Disk> drvs = getDiskList();
    	Boolean isAllSEDDrive = true;
    	
    	//Controller support SED at FW 385Q4 and onward.
    	if((device.support385Q4FW)
    		&& device.supportSelfEncryptDrive()
    		&& device.isSelfEncryptDriveSupport()) {
        	for(Disk drv : drvs) {
				if (!drv.isEncryptionSupported())
					isAllSEDDrive = false;
        	}
    		return isAllSEDDrive;
    	}
    	return false;
	}

}
