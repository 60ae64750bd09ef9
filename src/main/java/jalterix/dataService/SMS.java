/*
 * Wraps one raw byte record as a split-mirror-set object. The constructor hands the bytes to
 * EIObject with a field definition, and the getters decode named fields such as the unique ids,
 * the affiliated logical media id, block counts and status flags. The affiliated id carries a
 * drive or volume id in its first four bytes and a partition tag in bytes 4 to 7, and most lookups
 * start from it. Other methods scan the device's data manager lists, casting entries to SMP, SAS,
 * BAT, LogicalDrive or LogicalVolume, to answer pairing, size, mapping and replication-limit
 * questions.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.RemoteMediaExtent;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class SMS extends EIObject
{
	/**
	 * These cached values are filled only by mapping(), so they go stale if the source bytes
	 * change and mapping() is not run again.
	 */
	String SASid = "";
	String SMSid = "";
	long SASFileUid;
	String logicalMediaId="";
	long dataBlockSize;
	long totalDataBlock;
	int maxNumOfVLT;
	/**
	 * Operation codes accepted by canDoOp.
	 */
	public static final int OP_CRATE_PAIR_AND_SYNC = 0;
	public static final int OP_MAP = 1;
	/**
	 * Result codes returned by canDoOp; any code other than STATUS_OK means the operation is
	 * refused.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_REACHED_MAX_SRC_VOL_LIMIT_IN_A_POOL = 1;
	public static final int STATUS_REACHED_MAX_PAIR_LIMIT_IN_A_POOL = 2;
	public static final int STATUS_DEST_NOT_SPLIT = 4;
	public static final int STATUS_DEST_FROM_REMOTE = 5;
	/**
	 * Stays null when the record's extra-information offset is zero, so getOpString and
	 * getCompletePercentage need a record with a non-zero offset.
	 */
	public MountStatusExtraInfor mountExtraInfor;
	private static final String [] wellKnownAttrs =
	{ "SMSName", "SMSComment",	"SplitMirrorSetDefaultVolumeSyncPriority", "ExtAplSpc"};

	public SMS( byte[] source, long SASUid, Device device ) throws AgentException,
	    EIException
	{
		super(source, 306, "dsSMS.def", device );
		// When the record holds a zero SAS uid, the SASUid argument is written into bytes 0 to 7
		// of the passed array before mapping() reads the fields.
		if (this.getSASUid() == 0)
		{
			Tool.setValue(source, SASUid, 0, 8);
		}
		mapping();
	}
	
	public SMS mapping() throws AgentException, EIException
	{
		this.SASid = getSASIdString();
		this.SMSid = getSMSIdString();
		this.SASFileUid = getSASFileUid();
		
		this.logicalMediaId =
		    getAffLogicalMediaIdString();
		this.dataBlockSize = getDataBlockSize();
		this.totalDataBlock =
		    getTotalNumOfDataBlocks();
		this.maxNumOfVLT = getMaxNumOfVLT();
		// An offset of zero means the record carries no mount extra information, so none is
		// parsed.
		if (getSMSMSEIO() != 0)
		{
			this.mountExtraInfor = new MountStatusExtraInfor( getSMSMSEI(), this.device);
		}

		return this;
	}

	public byte[] getSource()
	{
		return this.source;
	}

	/**
	 * Only the first pair whose destination is this SMS decides the answer; with no such pair the
	 * result is true.
	 */
	public boolean isCopyComplete()
	{
		Iterator i = device.dataManager
		    .getEIObjects(32).iterator();
		while(i.hasNext())
		{
			SMP smp = (SMP) i.next();
			if (smp.getDstSMSUid() == getSMSUid()){
			    
			if (smp.syncComplete())
			{
				return true;
			}
			else
			{
				return false;
			}
			}
			
		}
		return true;
	}
	
	
	/**
	 * Walks bytes 7 down to 0 and writes two hex digits per byte, giving 16 uppercase characters;
	 * a byte 0x0A becomes "0A", so leading zeros are kept.
	 */
	public String getSMSIdString()
	{
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("SMSUniqueID");
		for (int i = 7; i >= 0; i--)
		{
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0x0f));
		}
		return rc.toString().toUpperCase();
	}
	
	public long getSMSUid(){
		return getLongValue("SMSUniqueID");
	}

	public String getSASIdString()
	{
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("SectionAllocationSystemUniqueID");
		for (int i = 7; i >= 0; i--)
		{
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0x0f));
		}
		return rc.toString().toUpperCase();
	}

	public long getSASUid(){
		return getLongValue("SectionAllocationSystemUniqueID");
	}

	/**
	 * Returns the LD/LV info of the first SAS whose uid matches, or null when none does.
	 */
	public ArrayList getSASLDLVInfo()
	{
		Iterator i = device.dataManager
		    .getEIObjects(20).iterator();
		while(i.hasNext())
		{
			SAS sas = (SAS) i.next();
			if (sas.getSASUid() == this.getSASUid())
			{
				return sas.getLdLvInfo();
			}
		}
		return null;
	}

	public int getStatus(){
		return getIntValue("SMSStatusFlags");
	}
	
	public String getOpString()
	{
		// The first two bytes of the check extra information are shifted right by 5; for example
		// 0x20 gives 1 ("Creating, "), while 0x60 gives 3 and an empty string.
		int status = (Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 0, 2)>>5);
		String ret = "";
		switch(status)
		{
			case 1:
				ret += "Creating, ";
				break;
			case 2:
				ret += "Initializing, ";
				break;
			default:
				break;
		}
		
		return ret;
	}
	
	public int getCompletePercentage()
	{
		// Prints bytes 2 to 5 of the check extra information in hex, then keeps only the low eight
		// bits of the integer read from them.
		Tool.printHexBytes(Tool.getByte(mountExtraInfor.checkExtraInfor.getSCEI()
		    , 2, 4), "SMS getCompletePercentage ");
			
		return (Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4)&0xFF);
	}
	
	public long getSASFileUid(){
		return getLongValue("SASFileUniqueID");
	}
	
	public byte[] getAffiliatedLogicalMediaID(){
		final byte[] id = getByteValue("AffiliatedLogicalMediaID");
		return id;
	}
	
	/**
	 * Not zero-padded: id 0x1A gives "1A".
	 */
	public String getLdLvIdString(){
		return Integer.toHexString(getLdLvId()).toUpperCase();
	}

	public int getPartitionTag(){
		final byte[] id = getByteValue("AffiliatedLogicalMediaID");
		return Tool.getInt(id, 4, 4);
	}
	
	
	//Maps the affiliated partition tag to a partition index on the matching
	//logical drive or volume; -1 if neither is found
	public int getPartitionIndex()
	{
		// Logical drives are searched before logical volumes, so a drive wins if both carry the
		// same id.
		ArrayList realLDs = device.dataManager.getEIObjects(12);
		for(int i = 0;i < realLDs.size(); i++)
		{
			if(this.getLdLvId() == ((LogicalDrive)realLDs.get(i)).getId())
			{
				LogicalDrive realLd = (LogicalDrive)realLDs.get(i);
				return realLd.partTag2partIdx(this.getPartitionTag());
			}
		}
		
		ArrayList realLVs = device.dataManager.getEIObjects(13);
		for(int i = 0; i<realLVs.size(); i++)
		{
			if(this.getLdLvId() == ((LogicalVolume)realLVs.get(i)).getId())
			{
				LogicalVolume realLv = (LogicalVolume)realLVs.get(i);
				return realLv.partTag2partIdx(this.getPartitionTag());
			}
		}
		return -1;
	}
	public long getSASSize()
	{
		// A missing SAS yields 0 rather than an error.
		SAS sas = device.getSASObject(this.getSASUid());
		if (sas != null)
		{
			return sas.getPoolSize();
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Tries in order: logical drive, logical volume, remote extent, then the BAT under the
	 * affiliated id. For a BAT that is not a virtual volume, the drive or volume comes from its
	 * BAS. Returns 0 when nothing matches. The partition tag is mapped to a partitionData index on
	 * the drive or volume.
	 */
	public long getSize()
	{
		int LdLvId = getLdLvId();
		int partIdx = getPartitionTag();
		LogicalDrive ld = device.getLDObject(LdLvId);
		if (ld != null)
		{
			// Column 1 of the partitionData row chosen by the tag is returned as the size.
			return ld.partitionData[ld.partTag2partIdx(partIdx)][1];
		}
		LogicalVolume lv = device.getLVObject(LdLvId);
		if (lv != null)
		{
			return lv.partitionData[lv.partTag2partIdx(partIdx)][1];
		}

		RemoteMediaExtent remoteMe = device.getRemoteMe(LdLvId, partIdx);
		if (remoteMe != null)
		{
			return remoteMe.getCapacity();
		}
		
		// The BAT lookup uses the whole eight-byte affiliated id, not the split id and tag.
		BAT bat = device.getBATObject(this.getAffLogicalMediaId());
		
		if (bat != null)
		{
			if (bat.isVirtualVolume() == true)
			{
				return bat.getSize();
			}
			// For a non-virtual BAT, its BAS supplies a new id and tag, which go through the same
			// drive-then-volume lookup.
			BAS bas = device.getBASObject(bat.getBASUid());
			LdLvId = bas.getLdLvId();
			partIdx = bas.getPartitionTag();
			ld = device.getLDObject(LdLvId);
			if (ld != null)
			{
				return ld.partitionData[ld.partTag2partIdx(partIdx)][1];			
			}
			lv = device.getLVObject(LdLvId);
			if (lv != null)
			{			
				return lv.partitionData[lv.partTag2partIdx(partIdx)][1];			
			}
		}
		
		return 0;
	}
	/**
	 * First four bytes of the affiliated id; getPartitionTag reads bytes 4 to 7 of the same field.
	 */
	public int getLdLvId(){
		final byte[] id = getByteValue("AffiliatedLogicalMediaID");
		return Tool.getInt(id, 0, 4);		
	}
	public long getAffLogicalMediaId(){
		return getLongValue("AffiliatedLogicalMediaID");		
	}
	public String getAffLogicalMediaIdString()
	{
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		for (int i = 7; i >= 0; i--)
		{
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0x0f));
		}
		return rc.toString().toUpperCase();
	}
	
	/**
	 * Covers only bytes 7 down to 4, so it yields eight hex digits for the same bytes
	 * getPartitionTag reads.
	 */
	public String getPartitionTagString(){
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		for (int i = 7; i >= 4; i--)
		{
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0x0f));
		}
		return rc.toString().toUpperCase();
	}
	/**
	 * The raw value is multiplied by 512 and shifted right by 20; for example 2048 gives 1048576,
	 * then 1, and any raw value below 2048 gives 0.
	 */
	public long getDataBlockSize(){
		final long dataBlockSize = ((getLongValue("DataBlockSize")*
				(1<<9)) >> 20);
		//Convert to MB
		return dataBlockSize;		
	}
	
	public long getDataBlockSizeIndex(){
		return getLongValue("DataBlockSize");		
	}

	public int getMaxNumOfVLT(){
		return getIntValue("MaximumnumberofVLT");			
	}
	
	public int getBlocksContainingInvalidData(){
		return getIntValue("BlocksContainingInvalidData");			
	}

	/**
	 * Read as an int field and widened to long.
	 */
	public long getTotalNumOfDataBlocks()
	{
		return getIntValue("Totalnumberofdatablocks");						
	}

	public String getStatusString()
	{
		String ret = "";
		if (isOnline())
		{
			ret += "On-line, ";
		}
		else
		{
			ret += "Off-line, ";
		} 
		return ret;
	}
	
	/**
	 * Bit 0 set means off-line; status 0x101 is off-line, while 0x100 is on-line even though the
	 * inconsistency bit is set.
	 */
	public boolean isOnline()
	{
		return ((getStatus()&0x1)!=0x1); 
	}

	/**
	 * This and the next three checks test the single bits 0x100, 0x200, 0x1000 and 0x2000
	 * independently, so several can be true at once.
	 */
	public boolean isInconsistencies()
	{
		if ((getStatus()&0x100) == 0x100)
		{
			return true;		
		}
		return false;
	}

	public boolean isRecoveredButDataSuspected()
	{
		if ((getStatus()&0x200) == 0x200)
		{
			return true;		
		}
		return false;
	}

	public boolean isInconsistenciesOwnedSAS()
	{
		if ((getStatus()&0x1000) == 0x1000)
		{
			return true;		
		}
		return false;
	}

	public boolean isRecoveredButDataSuspectedOwnedSAS()
	{
		if ((getStatus()&0x2000) == 0x2000)
		{
			return true;		
		}
		return false;
	}

	public boolean isRemote(){
		return (device.isLDRemote(this.getLdLvId(), this.getPartitionTag()));
	}
	
 	/**
 	 * Deletion is addressed by both the SAS uid and the SMS uid.
 	 */
 	public void delMe() throws AgentException, EIException
	{
		System.err.println("Del SMS " + this);
		device.deleteSMS(this.getSASUid(), this.getSMSUid());		 
	}
	
	/**
	 * True only when the id matches and the device's tag at partIdx equals this SMS's tag; if the
	 * tag lookup throws, the trace is printed and false is returned.
	 */
	public boolean chkSMSByLdLv(int LdLvId, int partIdx){
		int partTag = -1;
		if (this.getLdLvId() == LdLvId)
		{
			try{
			partTag = device.getPartitionTag(LdLvId, partIdx);
			if (this.getPartitionTag() != partTag){
				return false;
			}				
			return true;
			}
			catch(Exception e)
				{e.printStackTrace();}
			
		}
		return false;
	}
	
	public boolean containsPartition(int ldlvid, int partIndex)
	{
		return isSMSPartition(ldlvid, partIndex);
	}

	/**
	 * A partIndex of -1 matches any partition of the drive or volume. If the tag lookup throws,
	 * partTag stays -1, so the result is true only when this SMS's own tag is -1.
	 */
	public boolean isSMSPartition(int ldlvid, int partIndex){
		int partTag = -1;
		if (this.getLdLvId() == ldlvid)
		{
			if (partIndex == -1){
				return true; 
			}
			else {
			try{
				partTag = device.getPartitionTag(ldlvid, partIndex);
				}
				catch(Exception e)
					{e.printStackTrace();}
				if (partTag==this.getPartitionTag()){
					return true;
				}
				return false;
			}
		}
		return false;
	}
	/**
	 * Bits 4 and 5 of the status; for example 0x20 gives 2, which isMountFailed treats as failure.
	 */
	public int getMountState(){
		return ((getStatus() & 0x30)>>4);
	}
	public boolean isMountFailed(){
		if ( getMountState() == 2){
			return true;
		}
		return false;
	}
	/**
	 * Reads the same two status bits as getMountState.
	 */
	public int getCreateDeletState(){
		return ((getStatus() & 0x30)>>4);
	}

	/**
	 * Returns the first pair in the data manager's list where this SMS is source or destination,
	 * so list order decides when several match.
	 */
	public SMP getSMP(){
		ArrayList smps = device.dataManager.getEIObjects(32);
		Iterator i = smps.iterator();
		while(i.hasNext())
		{
			SMP smp = (SMP)i.next();
			if ((smp.getSrcSMSUid() == getSMSUid())||
				(smp.getDstSMSUid() == getSMSUid()))
			{
				return smp;
			}
		}
		return null;
	}
	
	public ArrayList getSMPList(){
		ArrayList smps = device.dataManager.getEIObjects(32);
		ArrayList<SMP> smpList = new ArrayList<>();
		Iterator i = smps.iterator();
		while(i.hasNext())
		{
			SMP smp = (SMP)i.next();
			if ((smp.getSrcSMSUid() == getSMSUid())||
				(smp.getDstSMSUid() == getSMSUid()))
			{
				smpList.add(smp);
			}
		}
		return smpList;
	}
	
	/**
	 * The state is two bits wide, so the four cases cover every value.
	 */
	public String getMountStateString(){
		String ret = "";
		switch(getMountState())
		{
			case 0:
				ret += "Unmounted or Operation-in-progress, ";
				break;
			case 1:
				ret += "Mount succeeded, ";
				break;
			case 2:
				ret += "Mount failed, ";
				break;
			case 3:
				ret += "Mount succeeded but data may be suspect, ";
				break;
		}
		return ret;
	}

	public int getSMSMSEIO(){
		return getIntValue("SMSMountStatusExtraInformationOffset");						
	}
	
	/**
	 * Reads two bytes at the extra-information offset.
	 */
	public int getSMSMSEIL()
	{
		return Tool.getInt(source, getSMSMSEIO(), 2)  ; 
	}


	public byte[] getSMSMSEI()
	{
		// Copies from the extra-information offset to the end of source, so it needs a non-zero
		// offset inside the array.
		return Tool.getByte(this.source, this.getSMSMSEIO(), this.source.length-this.getSMSMSEIO());
	}

	public boolean isDestSMS(){
		Iterator i = device.dataManager
		       .getEIObjects(32).iterator();
				
		while(i.hasNext())
		{
			SMP smp = (SMP) i.next();
			if ((smp.getDstSMSUid() == this.getSMSUid()))
			{
				return true;
			}
		}
		return false;
	}
	public boolean isSrcSMS(){
		Iterator i = device.dataManager
		       .getEIObjects(32).iterator();
				
		while(i.hasNext())
		{
			SMP smp = (SMP) i.next();
			if ((smp.getSrcSMSUid() == this.getSMSUid()))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Matches BAT uid against the whole affiliated id and returns null when none matches.
	 */
	public BAT getSrcBAT()
	{
		BAT ret = null;
		synchronized (device.dataManager
			    .getEIObjects(23))
		{
			Iterator i = device.dataManager
			    .getEIObjects(23).iterator();
	
			while(i.hasNext())
			{
				BAT bat = (BAT) i.next();
				if (bat.getBATUid() == this.getAffLogicalMediaId())
				{
					ret = bat;
					break;
				}
			}
		}
		return ret;		
	}

	
	/**
	 * A virtual volume is tried first, then a virtual snapshot, then any BAT with the same id.
	 * Only when none is found does the drive or volume partition mapping decide.
	 */
	public boolean isSrcMapped(){
		BAT bat = this.getVirtualVolumeOfSMS();
		if (bat == null)
		{
			bat = this.getVirtualSnapshotOfSMS();				
		}	
		if (bat == null)
		{
			bat = this.getSnapshotOfSMS();				
		}	
		if (bat!= null && bat.isMapped())
		{
			return true;
		}
			
		if ((bat == null) && 
			(device.IsLdLvMapped(this.getLdLvId(), this.getPartitionIndex())))
		{
			return true;
		}			
		
		return false;		
	}
	/**
	 * Uses the same BAT choice as isSrcMapped, so it unmaps whatever isSrcMapped would have
	 * reported as mapped.
	 */
	public void setSrcUnmap(){
		BAT bat = this.getVirtualVolumeOfSMS();
		if (bat == null)
		{
			bat = this.getVirtualSnapshotOfSMS();				
		}	
		if (bat == null)
		{
			bat = this.getSnapshotOfSMS();				
		}	
		if (bat!= null && bat.isMapped())
		{
			bat.setAllUnmap();
		}
			
		if ((bat == null) && (device.IsLdLvMapped(this.getLdLvId(), this.getPartitionIndex())))
		{
			device.unMapLD(this.getLdLvId(), this.getPartitionIndex());
		}			
	}
	/**
	 * Filters by the srcSMSUid argument rather than this object, and skips pairs whose
	 * destinationSMS is null.
	 */
	public ArrayList getDestSMSList(long srcSMSUid)
	{
		ArrayList ret = new ArrayList();
		Iterator i = device.dataManager
		    .getEIObjects(32).iterator();
		while(i.hasNext())
		{
			SMP smp = (SMP) i.next();
			if (smp.getSrcSMSUid() == srcSMSUid)
			{
				if (smp.destinationSMS != null)
				{
					ret.add(smp.destinationSMS);
				}
			}

		}
		return ret;		
	}

	/**
	 * Two SMS objects are equal when their SMS uids match, whatever their other fields hold.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof SMS &&
		    getSMSUid() == ((SMS) obj).getSMSUid())
		{return true;}
		else
		    return false;
	}

	public void setLabel(String key, String value)
	    throws AgentException, EIException
	{
		device.setDataServiceObjectLabel(this, key, value);
	}

	/**
	 * Compares the hex string forms of the ids rather than the numeric values.
	 */
	public BAT getSnapshotOfSMS()
	{
		final ArrayList BATs;
		BATs = device.dataManager.getEIObjects(23);

		synchronized (BATs)
		{
			final Iterator i = BATs.iterator();
			while(i.hasNext())
			{
				final BAT bat = (BAT)i.next();
				if (bat.getBATIdString().equals(this.getAffLogicalMediaIdString()))
				{
					return bat;
				}
			}
		}
		return null;		
	}
	
	public BAT getVirtualVolumeOfSMS()
	{
		return device.getVirtualVolObject(getAffLogicalMediaId());		
	}

	public BAT getVirtualSnapshotOfSMS()
	{
		return device.getVirtualSnapshotObject(getAffLogicalMediaId());		

	}

	/**
	 * Falls back to the SAS named in this record when no BAT carries the affiliated id.
	 */
	public SAS getOwnPoolByVVUid()
    {
		BAT vv = null;
		vv = device.getBATObject(this.getAffLogicalMediaId());
		
		if (vv != null)
		{  
			return vv.getOwnSAS();
		}

		return device.getSASObject(this.getSASUid());    
    } 	

	
	public BAT getOwnVV()
    {
		BAT vv = null;
		vv = device.getBATObject(this.getAffLogicalMediaId());		
		return vv;
   } 	
	

	public SAS getOwnSAS()
    {
		return device.getSASObject(this.getSASUid());    
    } 	
	
	public RemoteMediaExtent getRemoteMe(){
		return device.getRemoteMeByAffId(this.getAffLogicalMediaId());
	}
	
	/**
	 * Pair creation is refused by the source-volume limit before the pair limit is checked. With a
	 * limit of 4 and four source SMSs in the pool, the result is
	 * STATUS_REACHED_MAX_SRC_VOL_LIMIT_IN_A_POOL even when the pair count is below its limit.
	 * Other op values return STATUS_OK.
	 */
	public int canDoOp(int op)
	{
		if (op == OP_CRATE_PAIR_AND_SYNC)
		{
			ArrayList srcsmps = new ArrayList();
			ArrayList smplist = new ArrayList(device.dataManager
			       .getEIObjects(32));

			int pairCntInAPool = 0;
			// Pairs in the pool are counted whether or not this SMS is already a source.
			{
				Iterator i = smplist.iterator();
				while(i.hasNext())
				{
					SMP dSMP = (SMP) i.next();
					if (dSMP.getSrcSMSUid() == this.getSMSUid())
					{
						srcsmps.add(dSMP);						
					}					
					if (dSMP.getSASUid() == this.getSASUid())
					{
						pairCntInAPool++;
					}
				}
			}			

			
			// Each isSrcSMS call rescans the whole pair list, so this loop's cost grows with SMS
			// count times pair count.
			int srcSMSCnt = 0;
			ArrayList smsList = new ArrayList(device.dataManager
			       .getEIObjects(31));
			Iterator i = smsList.iterator();
			while(i.hasNext())
			{
				SMS sms = (SMS) i.next();
				if (sms.isSrcSMS())
				{
					if (sms.getSASUid() == this.getSASUid()){
						srcSMSCnt++;
					}
				}					
			}
			if (srcSMSCnt>=device.getMaxSourceVolumeInAPoolForReplication())
			{
				return STATUS_REACHED_MAX_SRC_VOL_LIMIT_IN_A_POOL;
			}
			if (pairCntInAPool>=(device.getMaxConcurrentPairOfAPool()))
			{
				return STATUS_REACHED_MAX_PAIR_LIMIT_IN_A_POOL;
			}
			
			return STATUS_OK;
		}
		else if (op == OP_MAP)
		{
			SMP smp = null;
			if (isDestSMS()&&((smp = getSMP())!=null))
			{
				if (!smp.isVolSplit()&&(smp.sourceSMS != null))
				{
					return STATUS_DEST_NOT_SPLIT;	
				}
				if (isDestSMS() && (smp.getDstSMSSubsytemUid() != 0))
				{
					return STATUS_DEST_FROM_REMOTE;	
				}
			}
		}
		return STATUS_OK;
	}
	
	/**
	 * Builds the text from the hex id strings and the mount state string, so each call decodes
	 * these fields again.
	 */
	public String toString()
	{
	    return "SMS: " + getSMSIdString() +"(SAS: " + getSASIdString() + 
							", AffId: " + getAffLogicalMediaIdString() + 
							", Mount Status: " + getMountStateString() + ")";
	}
}
