/*
 * Holds the identity of one volume for snapshot work: a name with a BAT object, or numeric ids
 * (basId, ldid, partTag, diskNo), optionally a Device, plus a flush flag. Each constructor fills
 * one subset of these. Fields it skips keep Java defaults (null or 0), and setters fill them in
 * later.
 */
package jalterix.snapshot;

import jalterix.Device;
import jalterix.dataService.BAT;

public class SnapshotVolInfo {
    /**
     * A -1 in ldid and partTag marks the numeric ids as absent, unlike constructors that leave
     * them at 0; flushflag starts at 1, as in every constructor without a flag argument.
     */
    public SnapshotVolInfo(BAT vv, String volName) {
        this.volName = volName;
        this.vv = vv;
        ldid = -1;
        partTag = -1;
        flushflag = 1;
    }

    public SnapshotVolInfo(String volName, int ldid, int partTag, int flushflag) {
        this.volName = volName;
        this.ldid = ldid;
        this.partTag = partTag;
        this.flushflag = flushflag;
    }

    /**
     * An int first argument selects this constructor, whose third argument is diskNo: new
     * SnapshotVolInfo(5, 2, 3, 1) sets ldid 5, partTag 2 and diskNo 3, while passing 5L instead
     * selects the basId constructor and sets basId 5, ldid 2 and partTag 3.
     */
    public SnapshotVolInfo(int ldId, int partTag, int diskNo, int flushflag) {
        this.ldid = ldId;
        this.partTag = partTag;
        this.flushflag = flushflag;
        this.diskNo = diskNo;
    }

    public SnapshotVolInfo(long basId, int ldid, int partTag, int flushflag) {
        this.basId = basId;
        this.ldid = ldid;
        this.partTag = partTag;
        this.flushflag = flushflag;
    }

    public SnapshotVolInfo(long basId, int ldid, int partTag) {
        this.basId = basId;
        this.ldid = ldid;
        this.partTag = partTag;
        this.flushflag = 1;
    }

    public SnapshotVolInfo(Device device, long basId, int ldid, int partTag) {
        this.dev = device;
        this.basId = basId;
        this.ldid = ldid;
        this.partTag = partTag;
        this.flushflag = 1;
    }

    public SnapshotVolInfo(Device device, BAT vv, String volName) {
        this.dev = device;
        this.volName = volName;
        this.vv = vv;
        ldid = -1;
        partTag = -1;
        flushflag = 1;
    }

    /**
     * Unlike the other BAT constructors, this one takes ldid and partTag from the caller instead
     * of setting -1.
     */
    public SnapshotVolInfo(Device device, BAT vv, int ldid, int partTag, String volName) {
        this.dev = device;
        this.volName = volName;
        this.vv = vv;
        this.ldid = ldid;
        this.partTag = partTag;
        this.flushflag = 1;
    }

    public void setBasId(long basId) {
        this.basId = basId;
    }

    public long getBasId() {
        return basId;
    }

    public void setVv(BAT vv) {
        this.vv = vv;
    }

    public BAT getVv() {
        return vv;
    }

    public void setDiskNo(int diskNo) {
        this.diskNo = diskNo;
    }

    public int getDiskNo() {
        return diskNo;
    }

    public Device getDev() {
        return dev;
    }

    public void setDev(Device dev) {
        this.dev = dev;
    }

    public String getVolName() {
        return volName;
    }

    public void setVolName(String volName) {
        this.volName = volName;
    }

    public int getLdid() {
        return ldid;
    }

    public void setLdid(int ldid) {
        this.ldid = ldid;
    }

    public int getPartTag() {
        return partTag;
    }

    public void setPartTag(int partTag) {
        this.partTag = partTag;
    }

    public int getFlushflag() {
        return flushflag;
    }

    public void setFlushflag(int flushflag) {
        this.flushflag = flushflag;
    }
    private String volName = null;
    private BAT vv = null;
    private Device dev;
    private long basId;
    private int ldid;
    private int partTag;
    private int flushflag;
    private int diskNo;
}
