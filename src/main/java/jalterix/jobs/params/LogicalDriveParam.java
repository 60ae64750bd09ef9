/*
 * Holds the inputs of a logical drive job: target device and drive, member disks, RAID level,
 * drive and expansion sizes, the stripe, idle, sleep and default indices, scan settings, spare
 * options, controller assignment, write policy and isolated drives. Each value is stored and
 * returned unchanged by its setter and getter. Unlike the other param classes in this package, the
 * command type also has a setter, so one object can be reused under another type.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import java.util.ArrayList;

public class LogicalDriveParam {
	
	/**
	 * Starts at 0, not -1 as in LdBlueprint.assignCtlr, so an unset controller reads as 0 here.
	 */
	private int assignCtlr;
	private int cmdType;
	/**
	 * defaultIdx, encSpare, localSpareCnt, sed and ssd have explicit defaults; the other numbers
	 * start at 0, and disks, ld, isoLDs and name at null.
	 */
	private int defaultIdx = 0;
	private Device device;
    private ArrayList<Disk> disks;
    private boolean encSpare = false;
    private long expandSize;
    /**
     * Set through setExpandType and read back through isExpandOnline, so true is what
     * isExpandOnline reports.
     */
    private boolean expandType;
    private int idleIdx;
    private int sleepIdx;
    private LogicalDrive ld;
    private ArrayList<LogicalDrive> isoLDs;
    private int stripIdx;
    /**
     * A separate field from expandSize; setDrvSize and setExpandSize each touch only their own
     * value.
     */
    private long drvSize;
    private int localSpareCnt = 0;
    private String name;
    private int raidLv;
    private int scanMode;
    private int scanPrior;
    private boolean sed = false;
    private boolean ssd = false;
    private int writePolicy;
    public LogicalDriveParam(int type) {
		this.cmdType = type;
	}
	public int getAssignCtlr() {
		return assignCtlr;
	}
	public int getDefaultIdx() {
		return defaultIdx;
	}
	public Device getDevice() {
		return device;
	}
	public ArrayList<Disk> getDisks() {
		return disks;
	}
	public long getExpandSize() {
		return expandSize;
	}
	public long getDrvSize(){
		return this.drvSize;
	}
	public int getIdleIdx() {
		return idleIdx;
	}
	public LogicalDrive getLd() {
		return ld;
	}
	public int getLocalSpareCnt() {
		return localSpareCnt;
	}
	public String getName() {
		return name;
	}
	public int getStripIdx() {
		return stripIdx;
	}
	public int getRaidLv() {
		return raidLv;
	}
	public int getScanMode() {
		return scanMode;
	}
	public int getScanPrior() {
		return scanPrior;
	}
	public int getSleepIdx() {
		return sleepIdx;
	}
	public int getType() {
		return cmdType;
	}
	public int getWritePolicy() {
		return writePolicy;
	}
	public boolean isEncSpare() {
		return encSpare;
	}
	public boolean isExpandOnline(){
		return expandType;
	}
	public boolean isSed(){
		return this.sed;
	}
	public boolean isSsd(){
		return this.ssd;
	}
	public void setAssignCtlr(int assignCtlr) {
		this.assignCtlr = assignCtlr;
	}
	public void setDefaultIdx(int defaultIdx) {
		this.defaultIdx = defaultIdx;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public void setDisks(ArrayList<Disk> disks) {
		this.disks = disks;
	}
	public void setEncSpare(boolean encSpare) {
		this.encSpare = encSpare;
	}
	public void setExpandSize(long long1) {
		this.expandSize = long1;
	}
	public void setDrvSize(long size){
		this.drvSize = size;
	}
	public void setExpandType(boolean boolean1){
		this.expandType=boolean1;
	}
	public void setStripIdx(int Index) {
		this.stripIdx = Index;
	}
	public void setIdleIdx(int int1) {
		this.idleIdx = int1;
	}
	public void setLd(LogicalDrive ld) {
		this.ld = ld;
	}
	public void setLocalSpareCnt(int localSpareCnt) {
		this.localSpareCnt = localSpareCnt;
	}
	public void setName(String string) {
		this.name = string;
	}
	public void setRaidLv(int raidLv) {
		this.raidLv = raidLv;
	}
	public void setScanMode(int int1) {
		this.scanMode = int1;
	}
	public void setScanPrior(int int1) {
		this.scanPrior = int1;
	}
	public void setSed(boolean sed){
		this.sed = sed;
	}
	public void setSsd(boolean ssd){
		this.ssd = ssd;
	}
	public void setSleepIdx(int int1) {
		this.sleepIdx = int1;
	}
	/**
	 * Replaces the type given to the constructor, so getType returns whichever was set last.
	 */
	public void setType(int cmdType) {
		this.cmdType = cmdType;
	}
	public void setWritePolicy(int int1) {
		this.writePolicy = int1;
	}
	public ArrayList<LogicalDrive> getIsoLDs() {
		return isoLDs;
	}
	public void setIsoLDs(ArrayList<LogicalDrive> isoLDs) {
		this.isoLDs = isoLDs;
	}
}
