/*
 * Holds the inputs of a disk job. These are the command type given to the constructor, the target
 * device and disk, and options for identify type, spare type, scanning, formatting, cloning to a
 * copy target, a local spare logical drive, a mode flag and an action. Each value has a setter and
 * a getter that store and return it unchanged, with no checks. Unset objects therefore read as
 * null, numbers as 0 and flags as false.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

public class DiskParam {

	private Device device;
	private Disk disk;
	private int cmdType;
	
	public DiskParam(int type) {
		this.cmdType = type;
	}
	
	public Device getDevice() {
		return this.device;
	}
	
	public int getType() {
		return this.cmdType;
	}
	
	public void setDevice(Device device) {
		this.device = device;
	}
	
	public void setDisk(Disk disks) {
		this.disk = disks;
	}
	
	public Disk getDisk() {
		return this.disk;
	}
	
	/**
	 * Package-private rather than private, so other classes in jalterix.jobs.params can read or
	 * set it without going through setAll.
	 */
	boolean isAllDisk = false;
	public void setAll(boolean b) {
		this.isAllDisk = b;
	}
	public boolean isAll() {
		return this.isAllDisk;
	}
	
	private String idenType;
	public void setIdenType(String str) {
		this.idenType = str;
	}
	public String getIdenType() {
		return this.idenType;
	}
	
	private String SpareType;
	public String getSpareType() {
		return this.SpareType;
	}
	public void setSpareType(String str) {
		this.SpareType = str;
	}
	
	/**
	 * Null until setDiskList is called; the array is kept as given, so later changes by the caller
	 * show through getDiskList.
	 */
	private String[] diskList;
	public String[] getDiskList() {
		return this.diskList;
	}
	public void setDiskList(String[] str) {
		this.diskList = str;
	}
	
	private int ldId;
	public int getLdId() {
		return this.ldId;
	}
	public void setLdId(int str) {
		this.ldId = str;
	}
	
	private int scanMode;
	public int getScanMode() {
		return this.scanMode;
	}
	public int getScanPrior() {
		return this.scanPrior;
	}
	public void setScanMode(int int1) {
		this.scanMode = int1;
	}
	public void setScanPrior(int int1) {
		this.scanPrior = int1;
	}
	
	private int scanPrior;
	
	private boolean format;
	public void setFormat(boolean b) {
		this.format = b;
	}
	public boolean isFormat() {
		return this.format;
	}
	
	private String cloneType;
	public String getCloneType() {
		return this.cloneType;
	}
	public void setCloneType(String str) {
		this.cloneType = str;
	}
	
	private Disk tar;
	public void setCopyTarget(Disk dtar) {
		this.tar = dtar;
	}
	public Disk getCopyTarget() {
		return this.tar;
	}
			
	private LogicalDrive spareLD;
	public void setLocalSpareLD(LogicalDrive ld) {
		this.spareLD = ld;
	}
	public LogicalDrive getLocalSpareLD() {
		return this.spareLD;
	}
	
	private int modeFlag;
	public int getModeFlag() {
		return modeFlag;
	}
	public void setModeFlag(int flag) {
		this.modeFlag = flag;
	}
	
	private int action;
	public int getAction() {
		return action;
	}
	public void setAction(int act) {
		this.action = act;
	}
}
