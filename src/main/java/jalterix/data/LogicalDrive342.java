/*
 * Describes a logical drive whose fields are read by name from a byte record laid out by
 * "logicalDrive342.def". The status byte (low three bits as a code, plus bits 0x40 and 0x80) and
 * the state byte (flag bits 0x01, 0x02, 0x04, 0x40) are decoded into predicates such as isRebuild,
 * isParity and isExpandOffline. canDoOp and canAbortOp build on those predicates, on the device's
 * disk list (list 11) and on device.chkLdOp to decide which operations are allowed. Actions that
 * change the drive are passed to Device methods with either this object or the drive ID.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class LogicalDrive342
    extends LogicalDrive {

    public LogicalDrive342(byte[] source, Device device) {
        super(source, 12, "logicalDrive342.def",device);
    }

    public void printAll() {
        Tool.printHexBytes(source, "LD 342 " + this.getIdString());
    }

    public int getLogicalDriveID() {
        return (~0) & getIntValue("LogicalDriveID");
    }

    public int getIndex() {
        return -1;
    }

    public int getId() {
        return getIntValue("LogicalDriveID");
    }

    public String getIdString() {
        return Integer.toHexString(getId()).toUpperCase();
    }

    /**
     * Returns the ID of the first volume in list 13 whose isLdIncluded accepts this drive, or 0
     * when none does.
     */
    public int getLogicalVolumeID() {
        int rc = 0;
        int ldid = this.getId();
        for (Iterator i = device.dataManager.getEIObjects(13).iterator(); i.hasNext(); ) {
            LogicalVolume lv = (LogicalVolume) i.next();
            if (lv.isLdIncluded(ldid)) {
                rc = lv.getId();
                break;
            }
        }
        return rc;
    }

    /**
     * The name sits inside the same record, at a start offset and current length stored in two
     * other fields.
     */
    public String getLogicalDriveName() {
        int NO = getIntValue("LogicalDriveNameStartingOffset");
        int NL = getIntValue("LogicalDriveNameCurrentLength");
        return getStringValue(NO, NL);
    }

    public void setLogicalDriveName(String name) throws AgentException,
        EIException {
        device.setLogicalDriveName(this, name);
    }

    public int getLogicalDriveMode() {
        return getIntValue("LogicalDriveOperatingModes");
    }

    public int getLogicalDriveStatus() {
        return getIntValue("LogicalDriveStatus");
    }

    public int getLogicalDriveState() {
        return getIntValue("LogicalDriveState");
    }

    public int getTolDriveCount() {
        return getIntValue("TotalSCSIDriveCount");
    }

    public int getOnlineDriveCount() {
        return getIntValue("On-LineSCSIDriveCount");
    }

    public int getFailedDriveCount() {
        return getIntValue("FailedSCSIDriveCount");
    }

    public int getSpareDriveCount() {
        return getIntValue("SpareSCSIDriveCount");
    }

    public int getMaxLogicalDriveName() {
        return getIntValue("LogicalDriveNameMaximumLength");
    }

    /**
     * Keeps only the three-bit status code; for example, a raw byte 0x8B gives 3 here, while
     * getFullStatus gives 0x83.
     */
    public int getStatus() {
        byte[] status = getByteValue("LogicalDriveStatus");
        return status[0] & 0x7;
    }

    public int getFullStatus() {
        byte[] status = getByteValue("LogicalDriveStatus");
        return status[0] &0xC7;
    }

    public long getState() {
        byte[] state = getByteValue("LogicalDriveState");
        // The byte is sign-extended, so a state with bit 0x80 set becomes negative, but the bit
        // masks used by callers still test correctly.
        return state[0];
    }

    public int getWritePolicy() {
        byte[] status = getByteValue("LogicalDriveOperatingModes");
        // Bits 5 and 6 of the operating-mode byte; a byte of 0x60 gives 3.
        return (status[0] & 0x60) >> 5;
    }

    public void setWritePolicy(int writePolicy) throws AgentException,
        EIException {
        device.setLogicalDriveWritePolicy(this, writePolicy);
    }

    public int getAssignController() {
        int assign = getIntValue("LogicalDriveOperatingModes");
        assign = (assign & 0x80) >> 7;
        return assign;
    }

    public void setAssignController(int assign) throws AgentException,
        EIException {
        device.setLogicalDriveAssignController(this, assign);
    }

    public int shutdownLogicalDrive() throws AgentException, EIException {
        return device.setLogicalDriveOffline(getLogicalDriveID());
    }

    public int restartMe() throws AgentException, EIException {
        return device.setLogicalDriveOnline(getLogicalDriveID());
    }

    public void clearState() throws AgentException, EIException {
        device.clearLogicalDriveState(getLogicalDriveID());
    }

    /**
     * Takes the smallest positive size among member disks and subtracts the per-disk share the
     * drive already uses, which depends on the RAID code. Codes 0 and 1 use no share, so the whole
     * smallest disk size is returned. With code 4, a size of 300 on 4 online disks uses 300/3 =
     * 100 per disk, so a smallest disk of 150 leaves 50. No online disks gives 0.
     */
    public long getExpandableSize() {
        long freeSize = 0;
        long defSize = 0;
        long curSize = 0;
        ArrayList disks = getDiskList();
        for (int i = 0; i < disks.size(); i++) {
            Disk dsk = (Disk) disks.get(i);
            if (dsk.getDiskSize() > 0) {
                if (defSize == 0 || dsk.getDiskSize() < defSize) {
                    defSize = dsk.getDiskSize();
                }
            }
        }
        int onlineDisk = getIntValue("On-LineSCSIDriveCount");
        if (onlineDisk <= 0) {
            freeSize = 0;
        }
        else {
            switch (getRaidLevel()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    curSize = getLogicalDriveSize() / onlineDisk;
                    break;
                case 3:
                    curSize = getLogicalDriveSize() * 2 / onlineDisk;
                    break;
                case 4:
                case 6:
                    // Guards against dividing by zero when only one disk is online.
                    if (disks.size() > 1 && onlineDisk > 1) {
                        curSize = getLogicalDriveSize() / (onlineDisk - 1);
                    }else
                        curSize = 0;
                    break;
            }
            freeSize = defSize - curSize;
        }
        return freeSize;
    }

    public boolean isLocked() {
        return false;
    }

    public int getStateConditions() {
        return -1;
    }

    public boolean isOffLine() {
        return false;
    }

    public boolean isDeleted() {
        return false;
    }

    public void setLogicalDriveExpand(long expandSize, boolean online) throws
        AgentException, EIException {
        // Zero or negative sizes return without calling the device.
        if (expandSize <= 0) {
            return;
        }
        device.setLogicalDriveExpand(this, expandSize, online);
    }

    public void setLogicalDriveExpandAbort() throws AgentException,
        EIException {
        device.setLogicalDriveExpandAbort(this);
    }

    public void setLogicalDriveRebuildAbort() throws AgentException,
        EIException {
        device.setLogicalDriveRebuildAbort(this);
    }

    public void setRebuildAddConti() throws AgentException, EIException {
        device.setRebuildAddConti(this);
    }

    public int getRaidLevel() {
        int lv = 0;
        // The RAID code is the low four bits of the operating-mode byte.
        lv = getIntValue("LogicalDriveOperatingModes") & 0xF;
        return lv;
    }

    /**
     * Multiplication binds before the shift: 2,097,152 blocks with index 9 gives 2^30 >> 20 =
     * 1024. The 1 << index is done as an int.
     */
    public long getLogicalDriveSize() {
        long ldSize = getLongValue("CurrentUsableLogicalDriveSize") *
            (1 << getIntValue("StripeBlockSizeIndex")) >> 20;
        return ldSize;
    }

    public long getBlockSize() {

        // Uses a long shift, unlike the size getters.
        return 1l << getIntValue("StripeBlockSizeIndex");
    }

    public long getNumberOfBlock() {
        return getLongValue("CurrentUsableLogicalDriveSize");
    }

    public long getSizeToBeSize() {
        long toBeSize = getLongValue("Size-to-beofLogicalDrive") *
            (1 << getIntValue("StripeBlockSizeIndex")) >> 20;
        return toBeSize;
    }

    public void AddDisks(ArrayList disks) throws AgentException,
        EIException {
        if (disks.size() <= 0) {
            return;
        }
        device.setLogicalDriveAddDisks(this, disks);
    }

    /**
     * Each disk is marked as a local spare of this drive in a separate call; an empty list makes
     * no calls at all.
     */
    public void AddSpareDisks(ArrayList disks) throws AgentException,
        EIException {
        if (disks.size() <= 0) {
            return;
        }

        Disk disk;
        for (int i = 0; i < disks.size(); i++) {
            disk = (Disk) disks.get(i);
            disk.setLocalSpareDrive(this.getLogicalDriveID());
        }

    }

    public void setRegenerateParity(int flag) throws AgentException,
        EIException {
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

    public void setPartition(ArrayList partData) throws AgentException,
        EIException {
        if (partData.size() == 0) {
            return;
        }
        // After the partition table is written, the cached partition data is reloaded for the same
        // drive ID.
        device.setPartition(
            getLogicalDriveID(), partData);
        //update partition data
        device.updatePartitionData(this, getLogicalDriveID());
    }

    /**
     * isAddingDrive, isMigrateDrive and isAddDrive test the same state bits, 0x04 or 0x40; the
     * pause checks test 0x40 alone.
     */
    public boolean isAddingDrive() {
        if ( (this.getState() & 0x04) > 0 || (this.getState() & 0x40) > 0) {
            return true;
        }
        return false;
    }
    public boolean isMigrateDrive(){
        if ( (this.getState() & 0x04) > 0 || (this.getState() & 0x40) > 0) {
            return true;
        }
        return false;
    }

    public boolean isAddDrivePause() {
        if ( (this.getState() & 0x40) > 0) {
            return true;
        }
        return false;
    }

    public boolean isAddDrive() {
        if ( (this.getState() & 0x04) > 0 || (this.getState() & 0x40) > 0) {
            return true;
        }
        return false;
    }
    public boolean isMigrateDrivePause(){
        if ( (this.getState() & 0x40) > 0) {
            return true;
        }
        return false;
    }

    public boolean isIncomplete() {
        if ( (this.getFullStatus() & 0x07) == 0x06) {
            return true;
        }
        return false;
    }

    public boolean isComplete() {
        // Only status code 2, the state isInitOffline reports, counts as not complete.
        if (this.getStatus() != 0x02) {
            return true;
        }
        return false;
    }

    public int getStripeIndex() {
        return this.getIntValue("StripeBlockSizeIndex");
    }

    /**
     * Status code 2 is handled first, so a state bit 0x02 on an offline-initializing drive does
     * not make this true.
     */
    public boolean isInitOnline() {
        boolean rc = false;
        if ( (this.getStatus() & 0x7) == 0x02) {
            rc = false;
        }
        else {
            if ((this.getState() & 0x02)>0) {
                rc = true;
            }
        }
        return rc;
    }
    
    public boolean isInitOffline() {
    	boolean rc = false;
    	int status = this.getStatus();
    	if ( (status & 0x7) == 0x02) {
    		rc = true;
    	}
    	return rc;
    }
   

    public boolean isGood() {
        // Good means no status or state flag is set, or the drive is shut down (bit 0x80).
        if (((this.getStatus() & 0x87) == 0x00) && ((this.getState() & 0x47) == 0) ||
            (this.getFullStatus() & 0x80) == 0x80) {
            return true;
        }
        return false;
    }

    public boolean isPseudoFatal() {
    	return false;
    }

    public boolean isFatalFail() {

        if ( ( (this.getFullStatus() & 0x07) == 0x04)) {
            return true;
        }
        return false;
    }

    /**
     * Code 1 alone means rebuilding; code 3 means rebuilding only when state bit 0x01 is set, and
     * without it isDrvDegraded reports the same code.
     */
    public boolean isRebuild() {
        int status = this.getStatus();
        if ( (status & 0x7) == 0x01) {
            return true;
        }
        else if ( ( (status & 0x7) == 0x03) && ((this.getState() & 0x01) == 0x01)) {
            return true;
        }

        return false;
    }

    /**
     * Code 0 with state bit 0x01 is read as parity regeneration.
     */
    public boolean isParity() {
        int status = this.getStatus();
        if ( ( ( (this.getStatus() & 0x7) == 0x00) && (this.getState() & 0x01) == 0x01)) {
            return true;
        }
        return false;
    }

    public boolean isExpand() {
        int status = this.getStatus();
        if (isExpandOffline()) {
            return true;
        }
        else if (status == 0xFF && this.getState() == 0xFF) {
            return true;
        }
        return false;
    }

    public boolean isExpandOnline() {
    	return false;
    }

    /**
     * Needs a status other than 2, state bit 0x02, and an inherited getSize below the target size,
     * which is scaled the same way as getLogicalDriveSize.
     */
    public boolean isExpandOffline() {
        int status = this.getStatus();
        if ( (status != 0x02) && ( (this.getState() & 0x02) > 0) &&
            (this.getSize() < this.getSizeToBeSize())) {
            return true;
        }
        return false;
    }

    public boolean isSpareDrive() {
        boolean isSpare = false;
        if ( (this.getStatus() == 0x03) && (this.getLogicalDriveID() != 0)) {
            isSpare = true;
        }
        else if ( (this.getStatus() == 0x09) && (this.getLogicalDriveID() == 0)) {
            isSpare = true;
        }
        return isSpare;
    }

    public boolean isDrvDegraded(){
        if ( (this.getFullStatus() & 0x07) == 0x03 && ((this.getState() & 0x01) == 0x00)) {
            return true;
        }
        return false;
    }
    public boolean isDrvMissing() {
        if ( (this.getFullStatus() & 0x07) == 0x07) {
            return true;
        }
        return false;

    }
    public boolean isShutdown() {
        if ( (this.getFullStatus() & 0x80) == 0x80) {
            return true;
        }
        return false;
    }

    public boolean isAssignedRemote() {
        return false;
    }


    /**
     * Operation names are matched without regard to case; any name not handled below returns
     * false. An initializing-offline drive is refused for rebuild, add, migrate, parity, expand
     * and partition.
     */
    public boolean canDoOp(String op) {
        if (op.equalsIgnoreCase("rebuild")) {
        	if(this.isInitOffline()) return false;
            // A healthy drive that is not rebuilding returns true right away; the disk search only
            // runs otherwise.
            if (!this.isGood() || this.isRebuild()) {
                boolean canRebuild = false;
                for (Iterator i = getDiskList().iterator(); i.hasNext(); ) {
                    Disk drive = (Disk) i.next();
                    if (drive.getDriveStatus() > 0x13 || drive.getDriveStatus() != 0x19) {
                        try {
                            if (drive.getDriveStatus() <= 0x13 &&
                                drive.getDriveStatus() == 0x19) {
                                canRebuild = true;
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                }
                if (!canRebuild) {
                    // Falls back to any device disk with status 3 that belongs to this drive or to
                    // no drive (ID 0).
                    for (int i = 0; i < device.dataManager.getEIObjects(11).size(); i++) {
                        Disk drive = (Disk) device.dataManager.getEIObjects(11).get(i);
                        if (drive.getDriveStatus() == 3) {
                            if (drive.getLogicalDriveID() == this.getLogicalDriveID() ||
                                drive.getLogicalDriveID() == 0) {
                                canRebuild = true;
                            }
                        }
                    }
                }
                if (canRebuild) {
                    canRebuild = !device.chkLdOp.notPermit("rebuild", this);
                }
                // Even when a new rebuild is not permitted, true is returned if a running rebuild
                // can be aborted.
                if (!canRebuild && !this.canAbortOp("rebuild")) {
                    return false;
                }
                return true;
            }
            return true;
        }
        else if (op.equalsIgnoreCase("add")) {
        	if(this.isInitOffline()) return false;
            return !device.chkLdOp.notPermit("add", this);
        }
        else if (device.isCustomizedActive("Support_LDMigration")&&op.equalsIgnoreCase("migrate")) {
        	if(this.isInitOffline()) return false;
        	return !device.chkLdOp.notPermit("migrate",this);
        }
        else if (op.equalsIgnoreCase("parity")) {
        	if(this.isInitOffline()) return false;
            return !device.chkLdOp.notPermit("parity", this);
        }
        else if (op.equalsIgnoreCase("expand")) {

            boolean canExpand = true;
            if(this.isInitOffline()) return false;
            // Any member disk with status 0x11, 0x12 or 0x13 blocks expansion; exceptions from
            // reading a disk status are ignored.
            for (int i = 0; i < device.dataManager.getEIObjects(11).size(); i++) {
                Disk drive = (Disk) device.dataManager.getEIObjects(11).get(i);

                if (drive.getLogicalDriveID() == this.getLogicalDriveID()) {
                    try {
                        if (drive.getDriveStatus() == 0x11 ||
                            drive.getDriveStatus() == 0x12 ||
                            drive.getDriveStatus() == 0x13) {
                            canExpand = false;
                            break;
                        }
                    }
                    catch (Exception e) {

                    }
                }

            }
            if (canExpand) {
                canExpand = !device.chkLdOp.notPermit("expand", this);
            }
            if (!canExpand && !this.canAbortOp("expand")) {
                return false;
            }
            return true;
        }
        else if (op.equalsIgnoreCase("scan")) {
            return !device.chkLdOp.notPermit("scan", this);
        }
        else if (op.equalsIgnoreCase("spare")) {
            return !device.chkLdOp.notPermit("spare", this);
        }
        else if (op.equalsIgnoreCase("shutdown")) {
            // Refused when the drive is already shut down, has no size, has a nonzero ID, or is
            // expanding.
            if ( ( (this.getFullStatus() & 0x80) == 0x80) || this.getSize() <= 0 ||
                this.getLogicalDriveID() != 0) {
                return false;
            }
            else if (this.isExpand()) {
                return false;
            }
            return true;
        }
        else if (op.equalsIgnoreCase("partition")) {
            // Refused for status code 4 or above, RAID code 0, a nonzero ID, or offline
            // initialization.
            if ( (this.getStatus() >= 4 || this.getRaidLevel() <= 0 ||
                  this.getLogicalDriveID() != 0) || this.isInitOffline()) {
                return false;
            }
            return true;
        }
        else if (op.equalsIgnoreCase("delete")) {
            // Only a drive with no size that is also not initializing is refused.
            if (this.getSize() <= 0 && !this.isInit()) {
                return false;
            }
            return true;
        }
        else if (op.equalsIgnoreCase("copy")) {
            // Allowed unless an offline expansion is running or the status code is 4, the code
            // isFatalFail checks.
            if (!this.isExpandOffline() && (this.getFullStatus() & 0x07) != 0x04) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * "add" can never be aborted and "scan" always can; every other operation needs its matching
     * running state.
     */
    public boolean canAbortOp(String op) {

        if (isRebuild() && op.equalsIgnoreCase("rebuild")) {
            return true;
        }
        else if (op.equalsIgnoreCase("add")) {
            return false;
        }
        else if (isParity() && op.equalsIgnoreCase("parity")) {
            return true;
        }
        else if (isExpandOffline() && op.equalsIgnoreCase("expand")) {
            return true;
        }
        else if (op.equalsIgnoreCase("scan")) {
            return true;
        }
        else if (op.equalsIgnoreCase("create")) {
            if (getStatus() == 0x02) {
                return true;
            }
        }
        return false;
    }

    /**
     * ID 26 with name "db" gives "LD: (db) 1A"; with an empty name it gives "LD: 1A".
     */
    public String toString() {
        String name = this.getLogicalDriveName();
        if (!name.equals("")) {
            name = "(" + name + ") ";
        }
        return "LD: " + name + Long.toString(this.getLogicalDriveID(), 16).toUpperCase();
    }

    public boolean isSEDEnabled(){
    	return false;
    }
}
