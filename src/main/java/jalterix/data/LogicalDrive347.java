/*
 * Wraps one raw logical-drive record as a LogicalDrive. It reads named fields through the
 * inherited getIntValue, getLongValue and getByteValue accessors and turns the status byte, state
 * word and state-condition bits into boolean tests. Those tests feed higher-level answers: canDoOp
 * and canAbortOp decide which operations may be started or aborted, and getStatusStringKey builds
 * display message keys. Nothing is changed in the record itself; each setter and action forwards
 * this object or its ID to the owning Device. Lookups across disks and volumes go through
 * device.dataManager, so most methods need a non-null Device even though the constructor accepts
 * null.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tool.Tool;

public class LogicalDrive347 extends LogicalDrive {
	/**
	 * Passes record type 15, the same type number that canDoOp("restore") looks up in the data
	 * manager, along with the field-definition file. The member-disk list is loaded only when a
	 * Device is given; any failure there is printed and leaves drvList unassigned here.
	 */
	public LogicalDrive347(byte[] source, Device device) {
		super(source, 15, "logicalDrive347.def", device);
		try {
			if (device != null)
				this.drvList = device.getLdMember(getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printAll() {
		// Dumps the raw record bytes in hex, labelled with "LD 347 " and the hex ID.
		tool.Tool.printHexBytes(this.source,"LD 347 " + this.getIdString());
	}
	
	/**
	 * The record counts as a logical drive unless bit 0x80 of IdentifierEntry is set; for example
	 * 0x81 gives false and 0x01 gives true.
	 */
	public boolean isLd() {
		int idEntry = this.getIntValue("IdentifierEntry");
		if ((idEntry & 0x80) == 0x80)
			return false;
		
		return true;
	}
	
	public int getLogicalDriveID() {
		int rc = 0;
		rc = 0xFFFFFFFF & this.getIntValue("LogicalDriveID");
		return rc;
	}

	/**
	 * Treats the usable size as a count of 512-byte sectors, multiplies it into bytes and shifts
	 * right by 20 to get mebibytes; 2,097,152 sectors give 1,073,741,824 bytes and so 1024.
	 */
	public long getLogicalDriveSize() {
		long size = this.getLongValue("CurrentUsableLogicalDriveSize");
		size = (size * 512) >> 20;
		
		return size;
	}

	public int getLogicalDriveMode() {
		return this.getIntValue("LogicalDriveOperatingModes");
	}

	public int getLogicalDriveStatus() {
		return this.getIntValue("LogicalDriveStatus");
	}

	public int getLogicalDriveStateConditions() {
		return this.getIntValue("LogicalDriveStateConditions");
	}

	public int getIndex() {
		return this.getIntValue("IndexAssignedToLogicalDrive");
	}

	public int getLogicalDriveState() {
		return this.getIntValue("LogicalDriveState");
	}

	public int getOnlineDriveCount() {
		return this.getIntValue("On-LineSCSIDriveCount");
	}

	public int getFailedDriveCount() {
		return this.getIntValue("FailedSCSIDriveCount");
	}

	public int getSpareDriveCount() {
		return this.getIntValue("SpareSCSIDriveCount");
	}
	
	/**
	 * Same sector-to-mebibyte conversion as getLogicalDriveSize, applied to the size the drive is
	 * to become.
	 */
	public long getSizeToBeSize() {
		long size = this.getLongValue("Size-to-beofLogicalDrive");
		size = (size * 512) >> 20;
		return size;
	}

	/**
	 * Get the WDU Write Policy
	 */
	public int getWritePolicy() {
		// The policy is the low two bits of the first byte of the operating-modes field, so the
		// result is always 0 to 3.
		byte[] status = this.getByteValue("LogicalDriveOperatingModes");
		return (status[0] & 0x3);
	}
	
	/**
	 * Bit 0x10 of the operating modes counts only when the Device reports self-encrypting drive
	 * support; otherwise the answer is false whatever the bit holds.
	 */
	public boolean isSEDEnabled() {
		if (device.supportSelfEncryptDrive()) {
			if ((this.getIntValue("LogicalDriveOperatingModes") & 0x10) == 0x10)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true for an empty disk list, since the flag only turns false when some disk reports
	 * no encryption support.
	 */
	public boolean isALLSEDDrive() {
		boolean isAllSEDDrive = true;
		ArrayList<Disk> drvs = this.getDiskList();
		for (Disk drv : drvs) {
			if (drv.isEncryptionSupported() == false) {
				isAllSEDDrive = false;
			}
		}
		return isAllSEDDrive;
	}

	/**
	 * Maps the two-bit field in bits 2 and 3 of the operating modes: 3 gives 1, 0 gives 2, and 1
	 * or 2 give 0. For example modes 0x0C give 1 and 0x04 give 0.
	 */
	public int getAssignController() {
		int assign = 0;
		if (((this.getIntValue("LogicalDriveOperatingModes") & 0x0C) >> 2) == 0x03) {
			assign = 1;
		} else if (((this.getIntValue("LogicalDriveOperatingModes") & 0x0C) >> 2) == 0x00) {
			assign = 2;
		} else {
			assign = 0;
		}
		
		return assign;
	}
	
	/**
	 * Only the first byte of the status field is used, masked so the result lies in 0 to 255 and
	 * is never negative; most tests below compare against this value.
	 */
	public int getStatus() {
		byte[] status = this.getByteValue("LogicalDriveStatus");
		return (status[0] & 0xff);
	}

	public int getFullStatus() {
		return this.getStatus();
	}
	
	public long getState() {
		long state = this.getLongValue("LogicalDriveState");
		return state;
	}
	
	/**
	 * Needs both bit 0 and bit 1 of the state conditions, so any drive that tests offline also
	 * passes the bit-1 check in isShutdown.
	 */
	public boolean isOffLine() {
		if (((this.getIntValue("LogicalDriveStateConditions") & 0x01) == 0x01) &&
			((this.getIntValue("LogicalDriveStateConditions") & 0x02) == 0x02))
			return true;
		
		return false;
	}
	
	public boolean isShutdown() {
		// The volume ID is computed first, scanning every volume object even when the firmware
		// branch below is not taken; it is 0 when no volume holds this drive.
		int tmplvid = this.getLogicalVolumeID();
		// With 349 firmware support, the drive counts as shut down when the volume holding it is
		// shut down, even if its own condition bits are clear.
		if (device.support349FW) {
			if (tmplvid != 0) {
				ArrayList LVs = device.dataManager.getEIObjects(13);
				for (int i = 0; i < LVs.size(); i++) {
					LogicalVolume lv = (LogicalVolume) LVs.get(i);					
					if ((lv.getId() == tmplvid) && lv.isShutdown())
						return true;
				}
			}
		}
		
		
		// Otherwise bit 1 of the state conditions alone decides.
		if ((this.getIntValue("LogicalDriveStateConditions") & 0x02) == 0x02)
			return true;
		
		return false;
	}
	
	public boolean isDeleted() {
		// Bit 2 of the state conditions marks the drive deleted; getStateConditions exposes bits 0
		// to 2 together.
		if ((this.getIntValue("LogicalDriveStateConditions") & 0x04) == 0x04)
			return true;
		
		return false;
	}
	
	public int getfullState() {
		byte[] state = this.getByteValue("LogicalDriveState");
		return (state[0] & 0x10001d);
	}

	public boolean isIncomplete() {
		if (getStatus() == 6)
			return true;
		else
			return false;
	}

	public boolean isComplete() {
		// True for every status value except 2.
		if (getStatus() != 2)
			return true;
		else
			return false;
	}
	
	/**
	 * Estimates how much each member disk could still give: the smallest positive disk size, less
	 * the per-disk share the current size already takes at the after-migration RAID level.
	 * Example: level 4 with 5 online disks and a size of 4000 takes 4000/4 = 1000 per disk; a
	 * smallest disk of 1500 leaves 500. The result is clamped at zero and is zero when no disk is
	 * online.
	 */
	public long getExpandableSize() {
		long freeSize = 0;
		long defSize = 0;
		long curSize = 0;
		ArrayList disks = this.getDiskList();
		
		for (int i = 0; i < disks.size(); i++) {
			Disk dsk = (Disk) disks.get(i);
			// get minimum capacity for ld
			if (dsk.getDiskSize() > 0) {
				// Disks reporting size 0 or less are skipped so they cannot pull the minimum down
				// to zero.
				if (defSize==0 || dsk.getDiskSize()<defSize)
					defSize = dsk.getDiskSize();
			}
		}
		
		int onlineDisk = this.getIntValue("On-LineSCSIDriveCount");
		if (onlineDisk > 0) {
			// Level 1 takes nothing per disk; level 2 divides the size by the online count, and
			// level 3 doubles it first. Levels 4 and 6 divide by one fewer disk and level 7 by two
			// fewer, giving 0 when that divisor would be zero or the list is too short. Any other
			// level leaves curSize at 0, so the whole smallest disk is reported.
			switch (getRaidLevel()) {
			case 1:
				curSize = 0;
				break;
			case 2:
				curSize = getLogicalDriveSize()/onlineDisk;
				break;
			case 3:
				curSize = getLogicalDriveSize()*2/onlineDisk;
				break;
			case 4:
			case 6:
				if (disks.size()>1)
					curSize = (onlineDisk==1)? 0:getLogicalDriveSize()/(onlineDisk-1);
				else
					curSize = 0;
				break;
			case 7:
				if (disks.size()>2)
					curSize = (onlineDisk==2)? 0:getLogicalDriveSize()/(onlineDisk-2);
				else
					curSize = 0;
				break;
			}
			freeSize = defSize - curSize;
		}
		else
			freeSize = 0;

		return (freeSize<0)? 0:freeSize;
	}
	/**
	 * Same estimate for the RAID level given for a migration. It has no case for level 7, so that
	 * level takes nothing per disk, and it returns the difference unclamped, so the result can be
	 * negative.
	 */
	public long getExpandableSize(int migration) {
		long freeSize = 0;
		long defSize = 0;
		long curSize = 0;
		ArrayList disks = this.getDiskList();
		
		for (int i = 0; i < disks.size(); i++) {
			Disk dsk = (Disk) disks.get(i);
			if (dsk.getDiskSize() > 0) {
				if (defSize==0 || dsk.getDiskSize()<defSize)
					defSize = dsk.getDiskSize();
			}
		}
		int onlineDisk = this.getIntValue("On-LineSCSIDriveCount");
		if (onlineDisk > 0) {
			switch (getRaidLevel(migration)) {
			case 1:
				curSize = 0;
				break;
			case 2:
				curSize = getLogicalDriveSize()/onlineDisk;
				break;
			case 3:
				curSize = getLogicalDriveSize()*2/onlineDisk;
				break;
			case 4:
			case 6:
				if (disks.size()>1)
					curSize = (onlineDisk==1)? 0:getLogicalDriveSize()/(onlineDisk-1);
				else
					curSize = 0;
				break;
			}
			freeSize = defSize - curSize;
		}
		else
			freeSize = 0;

		return freeSize;
	}
	public int getMaxLogicalDriveName() {
		return this.getIntValue("LogicalDriveNameMaximumLength");
	}

	public String getLogicalDriveName() {
		// The name sits inside the record at a stored offset and current length, both read from
		// fields before the string is cut out.
		int NO = this.getIntValue("LogicalDriveNameStartingOffset");
		int NL = this.getIntValue("LogicalDriveNameCurrentLength");

		return this.getStringValue(NO, NL);
	}
	
	/**
	 * Reads the same field as getLogicalDriveID; getIdString renders it in upper-case hex, so 26
	 * becomes "1A".
	 */
	public int getId() {
		return this.getIntValue("LogicalDriveID");
	}

	public String getIdString() {
		return Integer.toHexString(getId()).toUpperCase();
	}
	
	/**
	 * Returns the ID of the first volume object (type 13 in the data manager) that reports this
	 * drive as included, or 0 when none does.
	 */
	public int getLogicalVolumeID() {
		int rc = 0;
		int ldid = this.getId();
		Iterator lvs = device.dataManager.getEIObjects(13).iterator();
		while(lvs.hasNext()) {
			LogicalVolume lv = (LogicalVolume) lvs.next();
			if (lv.isLdIncluded(ldid)) {
				rc = lv.getId();
				break;
			}
		}
		return rc;
	}
	
	/**
	 * Set Logical Drive Name
	 */
	public void setLogicalDriveName(String name) throws AgentException, EIException {
		this.device.setLogicalDriveName(this, name);
	}

	/**
	 * Set the WDU Policy
	 */
	public void setWritePolicy(int writePolicy) throws AgentException, EIException {
		this.device.setLogicalDriveWritePolicy(this, writePolicy);
	}

	public void setAssignController(int assign) throws AgentException, EIException {
		this.device.setLogicalDriveAssignController(this, assign);
	}

	public int shutdownLogicalDrive()  throws AgentException, EIException{
		// Shutdown and restart both address the drive by its ID and pass back the device's int
		// result unchanged.
		return this.device.setLogicalDriveOffline(this.getLogicalDriveID());
	}

	public int restartMe() throws AgentException, EIException {
		return this.device.setLogicalDriveOnline(this.getLogicalDriveID());
	}

	public void clearState() throws AgentException, EIException {
		this.device.clearLogicalDriveState(this.getLogicalDriveID());
	}
	
	public void setLogicalDriveExpand(long expandSize, boolean online) throws AgentException, EIException {
		// Sizes of zero or less are ignored without contacting the device.
		if (expandSize <= 0) return;
		device.setLogicalDriveExpand(this, expandSize, online);
	}
	public void setLogicalDriveExpandAbort() throws AgentException, EIException {
		device.setLogicalDriveExpandAbort(this);
	}
	public void setLogicalDriveRebuildAbort() throws AgentException, EIException {
		device.setLogicalDriveRebuildAbort(this);
	}
	public void setRebuildAddConti() throws AgentException, EIException {
		device.setRebuildAddConti(this);
	}

	public int getRaidLevel() {
		int lv = 0;
		// Only the low four bits of the after-migration RAID-level field count, so the level is 0
		// to 15.
		lv  = (this.getIntValue("LogicalDriveRAIDLevelAfterMigration") & 0xf);
		return lv;
	}
	
	public long getBlockSize() {
		// The stripe index is a power-of-two exponent: index 16 gives 65,536.
		return (1L << this.getIntValue("StripeBlockSizeIndexBeforeMigration"));
	}
	
	public long getNumberOfBlock() {
		// Since 512 is 2 to the 9th, shifting the sector count right by index minus 9 converts
		// sectors to blocks: with index 16, 2,097,152 sectors shifted by 7 give 16,384 blocks.
		return (getNumberOfSector() >> ((int)this.getIntValue("StripeBlockSizeIndexBeforeMigration")-9));
	}

	public long getNumberOfSector() {
		return this.getLongValue("CurrentUsableLogicalDriveSize");
	}
	
	public void AddDisks(ArrayList disks) throws AgentException, EIException {
		// An empty list returns without contacting the device.
		if (disks.size() <= 0) return;

		device.setLogicalDriveAddDisks(this,disks);
	}
	
	public void AddSpareDisks(ArrayList disks) throws AgentException, EIException {
		// Each disk is made a local spare of this drive one at a time, so an exception partway
		// through leaves the earlier disks already assigned; an empty list does nothing.
		if (disks.size() <= 0) return;

		for (int i = 0; i < disks.size(); i++) {
			Disk disk = (Disk) disks.get(i);
			disk.setLocalSpareDrive(this.getLogicalDriveID());
		}
	}

	public void setRegenerateParity(int flag) throws AgentException, EIException {
		device.setLogicalDriveRegenerateParity(this, flag);
	}

	public void setLogicalDriveRebuild() throws AgentException, EIException {
		device.setLogicalDriveRebuild(this);
	}

	public void abortRegenerateParity() throws AgentException, EIException {
		device.setLogicalDriveRegenerateParityAbort(this);
	}
	public int[] getMapCfg() {
		int[] cfg = null;
		ArrayList chlList = device.dataManager.getEIObjects(10);
		for (int i = 0; i < chlList.size(); i++) {
			Channel chl = (Channel) chlList.get(i);
			int chlMode = chl.getIntValue("ChannelModeFlags") & 0x1;
			if (chlMode == Channel.HOST) {

			}
		}
		return cfg;
	}

	public void setPartition(ArrayList partData) throws AgentException, EIException {
		// An empty list is ignored; the refresh below runs only after setPartition returns, so a
		// failure there skips it.
		if (partData.size() == 0) return;
		this.device.setPartition(this.getLogicalDriveID(), partData);
		// sync partition data.
		this.device.updatePartitionData(this, this.getLogicalDriveID());
	}

	public int getStripeIndex() {
		// Unlike getBlockSize, this reads the after-migration stripe index.
		return this.getIntValue("StripeBlockSizeIndexAfterMigration");
	}
	
	public boolean isAddingDrive() {
		// Same bit 0x10 test as isAddDrive.
		if ((this.getState() & 0x00000010L) == 0x00000010L)
			return true;
		else
			return false;
	}

	public boolean isMigrateDrive() {
		if ((this.getState() & 0x00000020L) == 0x00000020L)
			return true;
		else
			return false;
	}

	public boolean isAddDrivePause() {
		// A pause is bit 0x100000 together with the add bit 0x10; isMigrateDrivePause pairs it
		// with the migrate bit 0x20 instead.
		if (((this.getState() & 0x00100000L) == 0x00100000L) && ((this.getState() & 0x00000010L) == 0x00000010L))
			return true;
		else
			return false;
	}
	
	/**
	 * check whether LD is under pseudo fatal state
	 */
	public boolean isPseudoFatal() {   
		// Without host onlining support, or with any status other than 4, the answer is false.
		if(!device.supportLGHostOnlining())
			return false;
		
		else if(this.getStatus() == 4){ //dead state.
			// Levels 1 and 2 qualify only with no failed drives and levels 4 and 6 with at most
			// one. Level 7 qualifies with at most two, and only when its variation is 1 and its
			// N-level is 2; any other level gives false.
			switch (this.getRaidLevel()) {
			case 1:
			case 2:
				if (this.getFailedDriveCount() == 0)
					return true;
				break;
			case 3: {
				try {
					// Drives are paired as i and i plus half the online-plus-failed count, taken
					// from the device's list for this drive: with 4 drives the pairs are (0,2) and
					// (1,3). An exception is printed and the case ends false.
					int cnt=this.getOnlineDriveCount()+this.getFailedDriveCount();
					int offset= cnt/2;
					int[][] dd = device.getSCSIDriveDeviceList(0xff, 0, this.getLogicalDriveID());
					for (int i=0; i<offset; i++) {
						Disk diskA = device.getDiskObject(dd[i][0]/*C*/, dd[i][1]/*D*/);
						Disk diskB = device.getDiskObject(dd[i+offset][0]/*C*/, dd[i+offset][1]/*D*/);
						// both drives of a mirrored pair are unusable
						if ((!diskA.isGood() || diskA.getDriveStatus()==5) && 
							(!diskB.isGood() || diskB.getDriveStatus()==5))
							return false;
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				} break;
			case 4:
			case 6:
				if (this.getFailedDriveCount() == 0 ||
					this.getFailedDriveCount() == 1)
					return true;
				break;
			case 7:
				if (this.getRAIDLvVariation(1)==1 && this.getRAIDNLevel(1)==2 &&
					(this.getFailedDriveCount()==0 || this.getFailedDriveCount()==1 || this.getFailedDriveCount()==2)) {
					return true;
				}
				break;
			default:
				return false;
			}
		}
		return false;
	}
	
	public boolean isFatalFail(){
		// check dead
		if ((this.getStatus() & 0xff) == 4)
			return true;
		
		// check pseudo fatal fail
		if (this.isPseudoFatal() && (this.getIntValue("LogicalDriveStateConditions")&0x02)==0x02)
			return true;
		
		return false;
	}

	public boolean isAddDrive() {
		if ((this.getState() & 0x00000010L) == 0x00000010L)
			return true;
		else
			return false;
	}
	
	public boolean isMigrateDrivePause() {
		if (((this.getState() & 0x00100000L) == 0x00100000L) 
				&& (this.getState() & 0x00000020L) == 0x00000020L)
			return true;
		else
			return false;
	}
	
	public boolean isInitOnline() {
		boolean rc = false;
		// Initialising online means status 0 or 2 with value 2 in the two-bit field at state bits
		// 2 and 3, for example state 0x08.
		if ((this.getStatus() & 0xff) == 0x2 || (this.getStatus() & 0xff)==0x0) {
			if ((((this.getState()&0xC) >> 2) & 0x3) == 0x2) {
				rc = true;
			}
		} else {
			rc = false;
		}
		return rc;
	}

	public boolean isInitOffline() {
		boolean rc = false;
		// Initialising offline needs status 2 with that field at 0; isGood needs status 0 with the
		// field at 0.
		if ((this.getStatus() & 0xff) == 0x2 && 
			(((this.getState()&0xC) >> 2) & 0x3) == 0x0) {
			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}

	public boolean isGood() {
		if ((this.getStatus() & 0xff) == 0x0 && 
			(((this.getState()&0xC) >> 2) & 0x3) == 0x0)
			return true;
		
		return false;
	}
	
	/**
	 * 0:	Reserved
	 * 1:	Rebuild
	 * Others: 	Reserved
	 */
	public boolean isRebuild() {
		// Rebuild and parity share state bit 0 and are told apart by status: nonzero means
		// rebuild, zero means parity.
		if ((this.getStatus() & 0xff) != 0x0 && (this.getState() & 0x00000001L) == 0x00000001L)
			return true;
		
		return false;
	}

	public boolean isParity() {
		if ((this.getStatus() & 0xff) == 0x0 && (this.getState() & 0x00000001L) == 0x00000001L)
			return true;
		
		return false;
	}
	
	public boolean isExpand() {
		if (isExpandOffline())
			return true;

		// Besides offline expansion, state bit 0x4 alone, or bits 0x10 and 0x02 together, count as
		// expanding.
		if ((this.getState() & 0x00000004L) == 0x00000004L ||
				(this.getState() & 0x00000012L) == 0x00000012L)
			return true;
					
		return false;
	}
	
	public boolean isExpandOnline() {
		// Value 3 in the two-bit field at state bits 2 and 3, that is state & 0xC equal to 0xC.
		if ((this.getState() & 0xC) == 0xC)
			return true;
		else
			return false;
	}

	public boolean isExpandOffline() {
		// Value 1 in that same field, that is state & 0xC equal to 0x4.
		if (((this.getState() & 0xC) & 0xC) == 0x4)
			return true;
		else
			return false;
	}
	
	public boolean isSpareDrive() {
		// The rules depend on the enclosure spare-pool feature. Without it, status 3 needs a
		// nonzero ID and status 9 needs ID 0. With it, status 3 qualifies for any ID and status 9
		// needs ID 1, so status 9 with ID 1 is a spare only when the pool is supported.
		boolean supportSparePool = device.isEISupport("support_Enclosure_Spare", "");
		boolean isSpare = false;
		if (!supportSparePool && (this.getStatus() == 3) && (this.getLogicalDriveID() != 0)) {
			isSpare = true;
		} else if (!supportSparePool && (this.getStatus() == 9) && (this.getLogicalDriveID() == 0)) { // 0x09: A local spare drive is on-line, but is not in use currently.
			isSpare = true;
		} else if (supportSparePool && (this.getStatus() == 9) && (this.getLogicalDriveID() == 1)) { // 0x09: A local spare drive in enclosure is on-line, but is not in use currently.
			isSpare = true;
		} else if (supportSparePool && (this.getStatus() == 3) && (this.getLogicalDriveID() != 0)) {
			isSpare = true;
		} else if (supportSparePool && (this.getStatus() == 3) && (this.getLogicalDriveID() == 0)) {
			isSpare = true;
		}
		return isSpare;
	}
	
	public boolean isDrvMissing() {
		if ((this.getStatus() & 0xff) == 7)
			return true;
		else
			return false;
	}

	public boolean isDrvDegraded() {
		if ((this.getStatus() & 0xff) == 3)
			return true;
		else
			return false;
	}

	public boolean isAssignedRemote() {
		return this.device.isLDAssignedRemote(this.getLogicalDriveID());
	}
	
	public boolean isLocked() {
		boolean rc = false;
		ArrayList<Disk> diskList = this.getDiskList();
		
		// Disks are examined only when SED is enabled, and a single locked disk is enough.
		if (this.isSEDEnabled()) {
			for (Disk disk : diskList) {
				if (disk.isEncryptionLocked()) {
					rc = true;
					break;
				}
			}
		}
		
		return rc;
	}
	
	public int getStateConditions() {
		// Keeps bit 0 (which with bit 1 means offline), bit 1 (shutdown) and bit 2 (deleted), so
		// the result is 0 to 7.
		return (getIntValue("LogicalDriveStateConditions")&0x07);
	}
	
	/**
	 * Answers whether an operation, named by a case-insensitive string, may be started; each
	 * branch applies its own state tests, and many end with the device's chkLdOp veto. A name that
	 * matches no branch falls through to false, and "migrate" is recognised only while the
	 * Support_LDMigration customisation is active.
	 */
	public boolean canDoOp(String op) {
		if (op.equalsIgnoreCase("rebuild")) {

			// for offlined LD
			if (this.isInitOffline()) {
				return false;
			}

			// for not need to verify drive status.
			if (this.isGood() || this.isRebuild()) {
				return false;
			}
			
			boolean canRebuild = false;
			
			Disk drive = null;
			
			Iterator i = this.getDiskList().iterator();
			while(i.hasNext()) {
				drive = (Disk) i.next();
				if (drive.getDriveStatus() <= 19 && drive.getDriveStatus() == 25)
					continue;
				else {
					try {
						if ((drive.getDriveStatus() <= 19) &&
								(drive.getDriveStatus() == 25)) {
							canRebuild = true;
						}
					} catch (Exception e) {
					}
				}
			}

			// a missing drive of this LD (or of LD 0) still allows a rebuild
			if (!canRebuild) {
				ArrayList disks = device.dataManager.getEIObjects(11);
				for (int i1 = 0; i1 < disks.size(); i1++) {
					drive = (Disk) disks.get(i1);
					if (drive.getDriveStatus() == 3
							&& (drive.getLogicalDriveID()==this.getLogicalDriveID() || drive.getLogicalDriveID()==0)
							) {
						canRebuild = true;
					}
				}
			}
			// The device's operation checker can still veto a rebuild found possible; even then an
			// abortable rebuild keeps the answer true.
			if (canRebuild)
				canRebuild = !(this.device.chkLdOp.notPermit("rebuild", this));

			if (canRebuild || canAbortOp(op))
				return true;
		} else if (op.equalsIgnoreCase("add")) {
			if (this.isInitOffline())
				return false;
			else
				return !(this.device.chkLdOp.notPermit("add", this));
		} else if (device.isCustomizedActive("Support_LDMigration") && op.equalsIgnoreCase("migrate")) {
			if (this.isInitOffline())
				return false;
			else
				return !(this.device.chkLdOp.notPermit("migrate", this));
		} else if (op.equalsIgnoreCase("parity")) {
			if (this.isInitOffline())
				return false;
			else
				return !(this.device.chkLdOp.notPermit("parity", this));
		} else if (op.equalsIgnoreCase("expand")) {
			boolean canExpand = true;

			if (this.isInitOffline())
				return false;

			Disk drive;
			// Any drive of this LD with drive status 17, 18 or 19 blocks expansion; the disk list
			// is fetched again from the data manager on every pass.
			for (int i = 0; i < device.dataManager.getEIObjects(11).size(); i++) {
				drive = (Disk) device.dataManager.getEIObjects(11).get(i);
				if ((drive.getLogicalDriveID() == this.getLogicalDriveID())) {
					try {
						if (drive.getDriveStatus() == 17
								|| drive.getDriveStatus() == 18
								|| drive.getDriveStatus() == 19
								) {
							canExpand = false;
							break;
						}
					} catch (Exception e) {
					}
				}
			}
			if (canExpand)
				canExpand = !(this.device.chkLdOp.notPermit("expand", this));

			if (canExpand || canAbortOp(op)) {
				return true;
			}
		} else if (op.equalsIgnoreCase("scan")) {
			return !(this.device.chkLdOp.notPermit("scan", this));
		} else if (op.equalsIgnoreCase("spare")) {
			return !(this.device.chkLdOp.notPermit("spare", this));
		} else if (op.equalsIgnoreCase("shutdown")) {
			// Status 2 or 5 rules out shutdown, as do a pseudo-fatal offline drive, membership in
			// a volume, or already being shut down.
			if ((getStatus()==2) || 
				(getStatus()==5))
				return false;
			else {
				if (isPseudoFatal() && isOffLine())
					return false;
				
				// Check the parent device is LV or not, DO NOT shutdown the LD if it is an LV
				if (device.isLvMember(this.getId()))
					return false;
				else {
					if (this.isShutdown())
						return false;
					
					return true;
				}
			}
		} else if (op.equalsIgnoreCase("restart")) {
			// Restart is offered only for a shut-down drive outside any volume whose status is
			// neither 4 nor 6.
			if ((getStatus()==4) || 
				(getStatus()==6))
				return false;
			else {
				// Check the parent device is LV or not, DO NOT restart the LD if it is an LV
				if (device.isLvMember(this.getId()))
					return false;
				else {
					if (this.isShutdown())
						return true;
					else
						return false;
				}
			}
		} else if (op.equalsIgnoreCase("partition")) {
			// Partitioning needs status below 4, a RAID level above 0, a logical-drive ID of 0 and
			// no offline initialisation.
			if ((getStatus()>=4) ||
				(getRaidLevel()<=0) ||
				(getLogicalDriveID()!=0) ||
				(isInitOffline())
				)
				return false;
			else
				return true;
		} else if (op.equalsIgnoreCase("delete")) {
			// Deletion needs a positive size, no volume membership, no volume mapping, no SAS or
			// BAS source partition, and a drive that is not offline.
			if (this.getSize()<=0)
				return false;
			
			// Check the parent device is LV or not, DO NOT delete the LD if it is an LV
			if (device.isLvMember(this.getId()))
				return false;
			
			if (device.IsLdLvMapped(this.getId()))
				return false;
			
			if (device.isSASPartition(this.getId(), -1))
				return false;
			
			if (device.isBASSourcePartition(this.getId(), -1)) 
				return false;
			
			if(this.isOffLine())
				return false;

			return true;
		} else if (op.equalsIgnoreCase("undelete")) {
			if (isDeleted())
				return true;
			else
				return false;
		} else if (op.equalsIgnoreCase("restore")) {
			// Restore needs this object in the data manager's type-15 list, matched through
			// contains and so through equals, with the deleted bit 2 clear.
			ArrayList delLds = this.device.dataManager.getEIObjects(15);
			if (delLds.contains(this) && 
				((this.getIntValue("LogicalDriveStateConditions") & 0x04) == 0x0))
				return true;
			else
				return false;
		} else if (op.equalsIgnoreCase("copy")) {
			// Copy is refused during offline expansion or at status 4.
			if (isExpandOffline())
				return false;

			if ((getStatus() & 0xff)==4)
				return false;
			else
				return true;
		} else if (op.equalsIgnoreCase("clearState")) {
			// clearState is offered only with host onlining support, and then only for
			// pseudo-fatal drives.
			if (!this.device.supportLGHostOnlining())
				return false;
			
			// A pseudo-fatal drive inside a volume must also be offline; any other case ends in
			// the final false.
			boolean pseudoFatal = isPseudoFatal();
			boolean isOffline = isOffLine();
			if (pseudoFatal && isOffline && device.isLvMember(this.getId()))
				return true;
			else if (pseudoFatal && !device.isLvMember(this.getId()))
				return true;
		} else if (op.equalsIgnoreCase("createLV")) {
			// Creating a volume needs a positive size and no mapping, SAS or BAS source partition
			// or volume membership. No add, migration or expansion may be under way, and the drive
			// must not be offline. Status must be 0, and there must be at most one partition
			// entry.
			if (getSize()<=0 || device.IsLdLvMapped(this.getId()) ||
					device.isSASPartition(this.getId(), -1) || 
					device.isBASSourcePartition(this.getId(), -1)
					|| device.isLvMember(this.getId())
					
					|| this.isAddDrive()
					|| this.isMigrateDrive()
					|| this.isExpandOnline()
					|| this.isExpandOffline()
					|| this.isOffLine()
					|| getStatus()!=0
					|| (partitionData.length>1)
				)
				return false;
			else
				return true;
		} else if (op.equalsIgnoreCase("clone")) {
			// Cloning is refused while initialising offline or shut down; with 347 firmware the
			// checker decides, otherwise only offline expansion blocks it.
			if (this.isInitOffline() || this.isShutdown() )
				return false;
			
			if (this.device.support347FW)
				return !this.device.chkLdOp.notPermit("clone", this);
			else
				return !isExpandOffline();			
		}
		
		return false;
	}

	/**
	 * Conditions are checked in order and the first match wins: a running rebuild, parity or
	 * offline expansion can be aborted, while online expansion and adding drives cannot. Scans
	 * always can, create can while status is 2, and unknown names give false.
	 */
	public boolean canAbortOp(String op) {
		if (isRebuild() && op.equalsIgnoreCase("rebuild"))
			return true;
		else if (op.equalsIgnoreCase("add")){
			return false;
		}else if (isParity() && op.equalsIgnoreCase("parity"))
			return true;
		else if (isExpandOffline() && op.equalsIgnoreCase("expand"))
			return true;
		else if (isExpandOnline() && op.equalsIgnoreCase("expand"))
			return false;
		else if (op.equalsIgnoreCase("scan"))
			return true;
		else if (op.equalsIgnoreCase("create")) {		//create LD
			if (getStatus()==2)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * Extra raw pages keyed by page number; a page never set reads back as null.
	 */
	public HashMap<Integer, byte[]> pageSource = new HashMap<Integer, byte[]>();
	
	public byte[] getPageSource(int page) {
		return pageSource.get(page);
	}
	public void setPageSource(int page, byte[] src) {
		pageSource.put(page, src);
	}

	public String getSEDEncryptionKey () {
		// Page 5 holds the key, with its length read as two bytes at offset 12 and its start as
		// two bytes at offset 14. The result is null when the page is missing or parsing throws,
		// an empty string when the length is 0, and otherwise the bytes decoded with the platform
		// default charset and trimmed.
		byte[] src = getPageSource(0x5);
		if (src != null) {
			String tmp = null;
			try {
				int keyLen = Tool.getInt(src, 12, 2);
				int keyOff = Tool.getInt(src, 14, 2);
				if (keyLen != 0)
					tmp = (new String(Tool.getByte(src, (int)keyOff, (int)keyLen))).trim();
				else
					tmp = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tmp;
		} else {
			return null;
		}
	}
	
	public void setSEDEncryptionKey(String key) throws AgentException, EIException {
		device.setLogicalDriveSEDEncryptionKey(this, key, "N/A");
	}
	
    /**
     * Returns a single key for the first match among deleted (host onlining only), dead, offline,
     * incomplete, locked and shut down. Otherwise it joins every matching key, each ending in a
     * comma, and may return an empty string; detail adds progress keys. Example: status 3, state
     * 0x10, clear conditions and detail true give
     * "LogicalDriveStatus_Degrad,LogicalDriveStatus_DriveFail,LogicalDriveStatus_AddDrive,".
     */
    public String getStatusStringKey(boolean detail) {
    	String ret = "";
        if (device.supportLGHostOnlining() && this.isDeleted())
        {
            ret = "LogicalDriveStatus_Deleted";
        }
        else if (this.isFatalFail())
        {
            ret = "LogicalDriveStatus_Dead";
        }
        else if (this.isOffLine())
        {
            ret = "LogicalDriveStatus_OffLine";
        }
        else if (this.isIncomplete())
        {
            ret = "LogicalDriveStatus_Incomplete";
        }
        else if (this.isLocked())
        {
        	ret = "LogicalDriveStatus_Locked";
        }
        else if (isShutdown())
        {
        	ret = "LogicalDriveStatus_Shutdown";
        }
        else
        {
            if (isDrvDegraded())
            {
                ret += "LogicalDriveStatus_Degrad,";
            }

            // At most one of the expansion, initialisation or good keys is added, in that order of
            // priority; without detail only the good check can add one.
            if (detail && isExpandOnline()) // Volume grow
            {
                ret += "LogicalDriveStatus_OnLineExpand,";
            }
            else if (detail && isExpandOffline()) // Volume grow
            {
                ret += "LogicalDriveStatus_OffLineExpand,";
            }
            else if (detail && isInitOnline()) // Volume Initialize
            {
                ret += "LogicalDriveStatus_OnLineInit,";
            }
            else if (detail && isInitOffline())
            {
                ret += "LogicalDriveStatus_OffLineInit,";
            }
            else if (isGood())
                ret += "LogicalDriveStatus_Good,";
            if (detail && isRebuild())
                ret += "LogicalDriveStatus_Rebuild,";
            // Status 3 counts as a drive failure only while state bit 0 is clear, since a set bit
            // is reported as a rebuild instead.
            if (((this.getStatus() & 0xff) == 3)&& (getState() & 0x01) == 0x00) {
                ret += "LogicalDriveStatus_DriveFail,";
            }
            if ((this.getStatus() & 0xff) == 5) {
                ret += "LogicalDriveStatus_Invalid,";
            }
            if ((this.getStatus() & 0xff) == 7) {
                ret += "LogicalDriveStatus_DriveAbsent,";
            }
            
            if (detail && ((this.getStatus() & 0xff)==0) && ((getState() & 0x01)==0x01)) {
                ret += "LogicalDriveStatus_Parity,";
            }
            if (detail && isAddDrive())
            {
                ret += "LogicalDriveStatus_AddDrive,";
            }
            if (this.isAddDrivePause())  // ADD_PAUSE
            {
                ret += "LogicalDriveStatus_AddDrivePause,";
            }
            if (detail && isMigrateDrive() && !isMigrateDrivePause())
            {
                ret += "LogicalDriveStatus_MigrateLD,";
            }
            if (this.isMigrateDrivePause())
            {
                ret += "LogicalDriveStatus_MigrateLDPause,";
            }
        }
        return ret;
    }
    
    public String toString() {
    	String name = this.getLogicalDriveName();
    	// A non-empty name is wrapped in parentheses before the upper-case hex ID, giving for
    	// example "LD: (data) 1A, size: ...".
    	if (!name.equals(""))
    		name = "(" + name + ") ";

    	return "LD: " + name + Long.toString(this.getLogicalDriveID(), 16).toUpperCase() +
				", size: " + this.getSize() + ", isGood: " + this.isGood() + ", isInitOnline: " + 
				this.isInitOnline() + ", isDrvDegraded: " + this.isDrvDegraded() + ", isDrvMissing: " + 
				this.isDrvMissing() + ", status: " + this.getStatus() + ", state: " + this.getState();
    }
}
