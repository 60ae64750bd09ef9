/*
 * Reads controller identity and capability values from a page buffer laid out by page00.def, using
 * the key lookups inherited from EIObject. Most getters return one named field as stored. The
 * others decode a field into a version string, a hex board ID, a single flag bit, or a cache size
 * whose width depends on the field's first byte. The no-argument constructor sets the same def
 * file and index as the parsing constructor but passes no source buffer.
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

public class PAGE00 extends EIObject {

    public PAGE00(byte[] source, Device device) {
        super(source, 1, "page00.def", device);
        getEISpecVersion();
    }

    public PAGE00() {
        this.defFile = "page00.def";
        this.dataIndex = 1;
        initKeys();
    }

    public String getBRVersion() {
        int major = getIntValue("bootrecordmajorversion");
        int minor = getIntValue("bootrecordminorversion");
        int eng = getIntValue("BootrecordEngineeringVersion");
        // The engineering number becomes a letter by adding 64, so 1 maps to 'A'; major 2, minor
        // 3, eng 2 gives "2.3B".
        return major + "." + minor + (char) (eng + 65 - 1);
    }

    public String getBoardID() {
        byte[] val = new byte[2];
        // HWID minus 336 goes through a two-byte buffer via Tool and is shown as lowercase hex
        // with a "0x" prefix.
        Tool.setValue(val, getIntValue("HWID") - 336, 0, 2);
        return "0x" + Integer.toHexString(Tool.getInt(val, 0, 2));
    }

    public String getCPUType() {
        return this.getStringValue("cputypestring").trim();
    }

    public int getCPUchipsettype() {
        return this.getIntValue("CPUchipsettype");
    }

    public int getCacheSize() {
        // When the cachesize field's first byte is non-zero, the value is read through
        // getIntValueInBig and shifted left 8, which multiplies it by 256; otherwise the plain
        // field value is returned.
        if (isSupportBigCacheSize()) {
            return this.getIntValueInBig("cachesize", 0) << 8;
        } else {
            return this.getIntValue("cachesize");
        }
    }

    public int getSerialNum() {
        return this.getIntValue("serialnumber");
    }

    public long getMode() {
        return this.getLongValue("ModeFlags");
    }

    public int getTotalChannelCount() {
        return this.getIntValue("TotalChannelCount");
    }

    public int getHostChannelCount() {
        return this.getIntValue("HostChannelCount");
    }

    public int getDriveChannelCount() {
        return this.getIntValue("DriveChannelCount");
    }

    public int getECCFun() {
        // Isolates bit 12 of ModeFlags, so the result is only 0 or 1.
        return (int) (this.getLongValue("ModeFlags") & 0x1000) >> 12;
    }

    public int getMemoryType() {
        return this.getIntValue("MemoryType");
    }

    public int getMaxLVCount() {
        return this.getIntValue("MaxSupportedLogicalVolumeCount");
    }

    public int getMaxLDCount() {
        return this.getIntValue("MaxSupportedLogicalDriveCount");
    }

    public int getMaxPartitionCountPerLV() {
        return this.getIntValue("MaxSupportedPartitionCountPerLogicalVolume");
    }

    public int getMaxSCSIDriveCountPerLD() {
        return this.getIntValue("MaxSupportedSCSIDriveCountperLogicalDrive");
    }

    public boolean getPOST() {
        // POST is reported as on only when bit 0x40 of this field is set.
        if (((int) this.getLongValue("DelayToWaitAfterPowerup") & 0x40) == 0) {
            return false;
        }
        return true;
    }
    
    public String getEISpecVersion(){
    	String major = Tool.getHexBytesString(getByteValue("EISpecCompSpecMajorVersion"));
    	String minor = Tool.getHexBytesString(getByteValue("EISpecCompSpecMinorVersion"));
    	return major + "." + minor;
    }

    public boolean isSupportBigCacheSize() {
        int index = this.getKeyIndex("cachesize");
        // Column 0 of the key's values row holds the field's byte offset in source; only that one
        // byte is tested.
        int offset = values[index][0];
        int rc = Tool.getInt(source, offset, 1);
        if (rc > 0) {
            return true;
        } else {
            return false;
        }
    }
}
