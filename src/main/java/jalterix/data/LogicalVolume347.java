/*
 * Implements the logical volume for records read at data index 13 with the "logicalVolume.def"
 * layout. Fields come from EIObject getters, and member drive ids are read directly from the
 * source bytes. This variant has no status, state or condition fields: each getter returns -1, so
 * every bit tested by the inherited predicates appears set. Mapping is always allowed and the
 * volume never reports being shut down. Write, assignment, expansion and partition changes are
 * delegated to the device. Migration and parity regeneration throw EIException with code 99, and
 * volume names are not stored.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class LogicalVolume347 extends LogicalVolume {
    
    public LogicalVolume347(byte[] source, Device device) {
        super(source, 13, "logicalVolume.def", device);
    }
    
    @Override
    public boolean canMap() {
        // Always allowed, which bypasses the status-based checks in LogicalVolume.canMap.
        return true;
    }
    
    @Override
    public boolean isShutdown() {
        return false;
    }
    
    @Override
    public boolean isFatalFail() {
        // Scans type 12 objects as logical drives, as the other lookups do.
        ArrayList LDs = this.device.dataManager.getEIObjects(12);
        for (Iterator i = LDs.iterator(); i.hasNext(); ) {
            LogicalDrive ld = (LogicalDrive) i.next();
            if (ld.getLogicalVolumeID() == this.getId() && ld.isFatalFail())
                return true;
        }
        return false;
    }
    
    @Override
    public int getId() {
        return (int) (this.getIntValue("LogicalVolumeID") & 0xFFFFFFFF);
    }
    
    @Override
    public String getIdString() {
        // Upper-case hexadecimal, so an id of 26 gives "1A". The member strings in getLdsIdString
        // use the same form, so the two can be compared as text.
        return Long.toHexString(getId()).toUpperCase();
    }
    
    @Override
    public int getLdCount() {
        return getIntValue("LogicalDriveCount");
    }
    
    @Override
    public int getMode() {
        return getIntValue("LogicalVolumeOperatingModes");
    }
    
    @Override
    public int getStripeIndex() {
        return -1;
    }
    
    @Override
    public int getLvRaidLev() {
        return getIntValue("RAIDLevel");
    }
    
    @Override
    public int getIndex() {
        return getIntValue("IndexofLogicalVolume");
    }
    
    @Override
    public String[] getLdsIdString() {
        int count = getLdCount();
        String[] lds = new String[count];
        
        for (int i = 0; i < count; i++) {
            // The i-th member id is the four-byte value starting at offset 20 + 4·i. For example,
            // the third member (i = 2) starts at offset 28. LogicalDriveCount decides how many ids
            // are read.
            int id = Tool.getInt(source, 20 + i * 4, 4);
            lds[i] = Integer.toHexString(id).toUpperCase();
        }
        
        return lds;
    }
    
    @Override
    public int[] getLdsId() {
        int count = getLdCount();
        int[] lds = new int[count];
        
        for (int i = 0; i < count; i++) {
            lds[i] = Tool.getInt(source, 20 + i * 4, 4);
        }
        
        return lds;
    }
    
    @Override
    public boolean isLdStringIncluded(String id) {
        String[] lds = getLdsIdString();
        
        for (int i = 0; i < lds.length; i++)
            if (id.equals(lds[i]))
                return true;
        
        return false;
    }
    
    @Override
    public boolean isLdIncluded(int id) {
        int[] lds = getLdsId();
        
        for (int i = 0; i < lds.length; i++)
            if (id == lds[i])
                return true;
        
        return false;
    }
    
    @Override
    public void setWritePolicy(int writePolicy) throws AgentException, EIException {
        device.setLogicalVolumeWritePolicy(this, writePolicy);
    }
    
    @Override
    public void setAssignController(int assign) throws AgentException, EIException {
        device.setLogicalVolumeAssignController(this, assign);
    }
    
    /**
     * Finds the smallest size among the drives whose ids appear in this volume's member list, then
     * subtracts the volume size divided by the member count. The result is clamped at zero.
     */
    @Override
    public long getExpandableSize() {
        long freeSize = 0;
        long defSize = 0;
        long curSize = 0;
        
        ArrayList ld_all = device.dataManager.getEIObjects(12);
        String[] lds = getLdsIdString();
        
        for (int i = 0; i < ld_all.size(); i++) {
            LogicalDrive ld = (LogicalDrive) ld_all.get(i);
            
            for (int j = 0; j < lds.length; j++) {
                if (ld.getIdString().equals(lds[j])) {
                    if (defSize == 0 || ld.getLogicalDriveSize() < defSize)
                        defSize = ld.getLogicalDriveSize();
                }
            }
        }
        
        curSize = getSize() / lds.length;
        // For example, member sizes of 500 and 400 with a volume size of 600 give a share of 300
        // and a result of 400 − 300 = 100.
        freeSize = (defSize - curSize) > 0 ? defSize - curSize : 0;
        
        return freeSize;
    }
    
    @Override
    public long getSize() {
        // Block count times 2^BlockSizeIndex bytes, shifted right by 20. For example, 2097152
        // blocks with index 9 (512-byte blocks) give 1024.
        long size = this.getLongValue("LogicalVolumeSize") * (1 << this.getIntValue("BlockSizeIndex")) >> 20;
        
        return size;
    }
    
    public long getNumberOfBlock() {
        return this.getLongValue("LogicalVolumeSize");
    }
    
    public long getBlockSize() {
        // For example, an index of 9 gives 512.
        return (1L << this.getIntValue("BlockSizeIndex"));
    }
    
    @Override
    public int getStatus() {
        // The -1 values returned by these getters have every bit set when the inherited predicates
        // apply masks to them. For example, isGood returns true on a device with 349 firmware
        // support because condition bit 1 is set.
        return -1;
    }
    
    @Override
    public long getState() {
        return -1;
    }
    
    @Override
    public int getStateConditions() {
        return -1;
    }
    
    @Override
    public void setLogicalVolumeExpand(long expandSize, boolean online) throws AgentException, EIException {
        // A zero or negative size is ignored without contacting the device.
        if (expandSize <= 0)
            return;
        device.setLogicalVolumeExpandSize(this, this.getIntValue("BlockSizeIndex"), expandSize, online);
    }
    
    @Override
    public int getWritePolicy() {
        byte[] status = this.getByteValue("LogicalVolumeOperatingModes");
        // Bits 5 and 6 of the first byte. For example, 0x40 gives 2 (WRITE_THROUGH) and 0x60 gives
        // 3 (WRITE_BACK).
        return (status[0] & 0x60) >> 5;
    }
    
    @Override
    public int getAssignController() {
        int assign = this.getIntValue("LogicalVolumeOperatingModes");
        // Bit 7 of the modes value, giving 0 or 1 to match ASSIGN_PRIMARY and ASSIGN_SECONDARY.
        assign = (assign & 0x80) >> 7;
        return assign;
    }
    
    @Override
    public void setPartition(ArrayList partData) throws AgentException, EIException {
        if (partData.size() == 0)
            return;
        device.setPartition(getId(), partData);
        // Reloads the partition tables after the change so that partitionData and partitionName
        // reflect what the device now holds.
        device.updatePartitionData(this, getId());
    }
    
    @Override
    public void MigrateLDs(int variation, int raidNLevel, ArrayList lds) throws AgentException, EIException {
        throw new EIException(99, "Not support Add LD, only for RAID 1 LVs on 349FW !");
    }
    
    @Override
    public void setRegenerateParity(int flag) throws AgentException, EIException {
        throw new EIException(99, "Not support Regenerate Parity, only for RAID 1 LVs on 349FW !");
    }
    
    @Override
    public void abortRegenerateParity() throws AgentException, EIException {
        throw new EIException(99, "Not support Abort Regenerate Parity, only for RAID 1 LVs on 349FW !");
    }
    
    @Override
    public int partIdx2partTag(int partIdx) {
        // Reads column 2 of the given row, so partIdx must be a valid row index of a table that
        // has already been filled.
        return (int) partitionData[partIdx][2];
    }
    
    @Override
    public int partTag2partIdx(int partTag) {
        // Linear search on column 2 that returns the first matching row index, or -1 when no row
        // carries the tag.
        for (int i = 0; i < partitionData.length; i++)
            if ((int) partitionData[i][2] == partTag)
                return i;
        
        return -1;
    }
    
    @Override
    public String toString() {
        return "LV: " + Long.toString(getId(),16).toUpperCase();
    }
    
    @Override
    public void setLogicalVolumeName(String name) throws AgentException, EIException {
        // Logical volume names are not supported here
    }
    
    /**
     * Always returns an empty string.
     */
    public String getLogicalVolumeName() throws AgentException, EIException {
        // Logical volume names are not supported here
       return "";
    }
}
