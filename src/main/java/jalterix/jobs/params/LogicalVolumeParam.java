/*
 * Mutable parameter holder that carries the settings for one logical-volume job from whoever
 * builds the request to whoever runs it. The constructor fixes the command type and creates empty
 * partition and threshold lists. setPartParams and setThresholdParams append a new entry on each
 * call instead of replacing anything. Every other field is a plain value or a reference. Each
 * stays at its Java default until its setter is called, and nothing is checked or derived between
 * fields.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.dataService.BAT;

import java.util.ArrayList;

public class LogicalVolumeParam {
	private int cmdType;
	/**
	 * An int identifier kept apart from selectedLVId and the LVIds list, which are longs; setId
	 * writes only this field.
	 */
	private int Id;
	private int size;
	private LogicalVolume lv;
	
	private ArrayList<PartitionParam> partParams;
	private ArrayList<ThresholdParam> thresParams;
	/**
	 * A single flag for the whole job, false unless setNeedSetDefaultThres(true) is called.
	 */
	private boolean needSetDefaultThres = false;
	private Device device;
	private String LVName;
	/**
	 * Like LDList, toDelParts and LVIds, this list is never created here, so its getter returns
	 * null until a list is supplied.
	 */
	private ArrayList<Disk> disks;
	private int raidLv;
	private int spare;
	private int initialization;
	private int stripeIndex;
	private boolean isCustomized;
	private ArrayList<LogicalDrive> LDList;
	/**
	 * Sizes here are long, but the total size in size is an int, so callers must keep it within
	 * int range.
	 */
	private long availableDrvSize;
	private ArrayList<BAT> toDelParts; //for delete part
	/**
	 * Stored on its own and never computed from LDList, so the two can disagree unless callers
	 * keep them in step.
	 */
	private int ldCount;
	private long selectedLVId;
	private ArrayList<Long> LVIds;
	private long expandableSize;
	
	private int writePolicy;
	private int assignment;
	
	/**
	 * These four scalars are independent of the ThresholdParam entries in thresParams;
	 * setThresholdParams does not write them.
	 */
	private int thresholdOperationType;
	private int selectedRow;
	private int percent;
	private int policyCode;	
	//For encryption
	private boolean isSED;
	/**
	 * An int flag for the volume, separate from the boolean thin-provision flag each partition
	 * gets through setPartParams.
	 */
	private int isThinProv;
	
	private String jsessionID = "";

	private boolean isTier;
	private int tierLevel = 0;
	
	public void setLDcount(int ldc){
		ldCount = ldc;
	}
	public int getLDcount(){
		return ldCount;
	}
	
	/**
	 * Creating both lists here means getPartParams and getThresParams never return null and the
	 * append methods work at once.
	 */
	public LogicalVolumeParam(int type) {
		this.cmdType=type;
		partParams = new ArrayList<PartitionParam>();
		thresParams = new ArrayList<ThresholdParam>();
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	
	public int getIsThinProv(){
		return isThinProv;
	}

	public void setIsThinProv(int isThinProv){
		this.isThinProv = isThinProv;
	}
	
	public int getTatolSize() {
		return size;
	}

	public void setTatolSize(int size) {
		this.size = size;
	}
	public ArrayList<LogicalDrive> getLDList(){
		return LDList;
	}
	public void setLDList(ArrayList<LogicalDrive> LDL){
		LDList = LDL;
	}
	public long getAvailableDrvSize(){
		return availableDrvSize;
	}
	public void setAvailableDrvSize(long as){
		availableDrvSize = as;
	}
	public LogicalVolume getLv() {
		return lv;
	}
	public void setLv(LogicalVolume lv) {
		this.lv = lv;
	}
	public int getType() {
		return cmdType;
	}
	public void setType(int type) {
		this.cmdType = type;
	}
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public int getRaidLv() {
		return raidLv;
	}
	public void setRaidLv(int raidLv) {
		this.raidLv = raidLv;
	}
	public int getSpare() {
		return spare;
	}
	public void setSpare(int spare) {
		this.spare = spare;
	}
	public String getLVName() {
		return LVName;
	}
	public void setLVName(String lvname) {
		this.LVName = lvname;
	}
	public ArrayList<PartitionParam> getPartParams() {
		return partParams;
	}
	
	/**
	 * Builds a fresh PartitionParam on every call and adds it to partParams, so two calls with the
	 * same name give two entries; nothing is validated or deduplicated.
	 */
	public void setPartParams(String name, long psize, boolean isTp, boolean isMap) {
		PartitionParam part = new PartitionParam();
		part.setPartName(name);
		part.setPartSize(psize);
		part.setThinProvision(isTp);
		part.setMap(isMap);
		partParams.add(part);
	}
	public ArrayList<ThresholdParam> getThresParams() {
		return thresParams;
	}
	
	/**
	 * Appends one ThresholdParam per call, storing selectedRow as its row index; repeated calls
	 * build up an ordered list in call order.
	 */
	public void setThresholdParams(int operationType, int selectedRow, int percent,int policyCode) {
		ThresholdParam thresP = new ThresholdParam();
		thresP.setThresholdOperationType(operationType);
		thresP.setPercent(percent);
		thresP.setPolicyCode(policyCode);
		thresP.setRowIdx(selectedRow);
		
		thresParams.add(thresP);
	}
	public boolean getNeedSetDefaultThres(){
		return needSetDefaultThres;
	}
	public void setNeedSetDefaultThres(boolean flag){
		needSetDefaultThres = flag;
	}
	public long getSelectedLVId(){
		return selectedLVId;
	}
	public void setSelectedLVId(long selLVId){
		selectedLVId = selLVId;
	}
	public ArrayList<Long> getLVIds(){
		return LVIds;
	}
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show through
	 * getLVIds.
	 */
	public void setLVIds(ArrayList<Long> lvids){
		LVIds = lvids;
	}
	public long getExpandableSize(){
		return expandableSize;
	}
	public void setExpandableSize(long eSize){
		expandableSize = eSize;
	}
	public ArrayList<Disk> getDisks(){
		return disks;
	}
	public void setDisks(ArrayList<Disk> dks){
		disks = dks;
	}
	public ArrayList<BAT> getToDelParts(){
		return toDelParts;
	}
	public void setToDelParts(ArrayList<BAT> bu){
		toDelParts = bu;
	}
	
	public int getWritePolicy() {
		return writePolicy;
	}
	public void setWritePolicy(int writePolicy) {
		this.writePolicy = writePolicy;
	}
	
	public int getAssignment() {
		return assignment;
	}
	public void setAssignment(int assignment) {
		this.assignment = assignment;
	}
	
	public int getInitialization() {
		return initialization;
	}
	public void setInitialization(int initialization) {
		this.initialization = initialization;
	}
	
	/**
	 * Returns the value stored by setStripeIndex.
	 */
	public int getSripeIndex() {
		return stripeIndex;
	}
	public void setStripeIndex(int stripeIndex) {
		this.stripeIndex = stripeIndex;
	}	
	
	public boolean isCustomized() {
		return isCustomized;
	}
	public void setCustomized(boolean isCustomized) {
		this.isCustomized = isCustomized;
	}
	public int getThresholdOperationType() {
		return thresholdOperationType;
	}
	public void setThresholdOperationType(int thresholdOperationType) {
		this.thresholdOperationType = thresholdOperationType;
	}
	public int getSelectedRow() {
		return selectedRow;
	}
	public void setSelectedRow(int selectedRow) {
		this.selectedRow = selectedRow;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public int getPolicyCode() {
		return policyCode;
	}
	public void setPolicyCode(int policyCode) {
		this.policyCode = policyCode;
	}
	
	public boolean isSED() {
		return isSED;
	}
	public void setSED(boolean isSED) {
		this.isSED = isSED;
	}

	public boolean isTierEnabled() {
		return isTier;
	}
	public void setTier(boolean tier) {
		this.isTier = tier;
	}
	public int getTierLevel() {
		return tierLevel;
	}
	public void setTierLevel(int level) {
		this.tierLevel = level;
	}
	
	/**
	 * Starts as a non-null string, so this getter returns null only after setJsessionID(null).
	 */
	public String getJsessionID() {
		return jsessionID;
	}
	public void setJsessionID(String jsessionID) {
		this.jsessionID = jsessionID;
	}
}
