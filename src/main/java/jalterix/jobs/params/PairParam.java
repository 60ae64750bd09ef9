/*
 * Parameter holder for a pair or replication job between a source and a target device. It carries
 * the pair objects, source and target BATs, mode flags, schedule data and hosts to flush. The
 * command type is set only in the constructor. Threshold entries are appended one per call, and
 * the default-threshold list takes each id only once. The two public synchronized maps are shared
 * directly with callers instead of going through accessors.
 */
package jalterix.jobs.params;

import jalterix.Agent;
import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PairParam{	
	private Device device;
	private Device tarDevice;	
	
	private SMP pair;
	private ArrayList<SMP> pairs;
	private BAT srcBAT;
	private BAT tarBAT;
	private int priority;
	private boolean isRemote;
	private boolean isMirror;
	private boolean isAsync;
	private int rttIdx;
	private int cmdType;
	private int step;
	private boolean isComp;
	private String name="";
	private String desc="";
	private boolean scheduleEnabled =false;
	/**
	 * Defaults to true, unlike the other boolean flags here, which start false.
	 */
	private boolean initCopy = true;
	private boolean targetSnapshot = false;
	
	/**
	 * Holds ids that still need default thresholds; setNeedSetDefaultThres keeps each id at most
	 * once.
	 */
	private ArrayList<Long> needSetDefaultThres = new ArrayList<Long>();
	private ArrayList<ThresholdParam> thresParams = new ArrayList<ThresholdParam>();
	
	/**
	 * Raw maps wrapped by Collections.synchronizedMap, so each single call locks the map, but
	 * iterating over them still needs a manual synchronized block on the map.
	 */
	public Map agentListForFlush = Collections.synchronizedMap(new HashMap());
	public Map filteredDeviceMgrList = Collections.synchronizedMap(new HashMap());
	
	/**
	 * pair, pairs, the BATs and both devices stay null until set, and no setter exists for
	 * cmdType, so the type is fixed for the object's life.
	 */
	public PairParam(int type){
		this.cmdType=type;
	}
	
	public Device getTarDevice() {
		return tarDevice;
	}
	public void setTarDevice(Device tarDevice) {
		this.tarDevice = tarDevice;
	}
	
	public ArrayList<SMP> getPairs() {
		return pairs;
	}

	public void setPairs(ArrayList<SMP> pairs) {
		this.pairs = pairs;
	}

	public SMP getPair(){
		return pair;
	}
	public void setPair(SMP pair){
		this.pair=pair;
	}
	
	public BAT getSrcBAT(){
		return srcBAT;
	}
	public void setSrcBAT(BAT bat){
		this.srcBAT=bat;
	}	
	public BAT getTarBAT(){
		return tarBAT;
	}
	public void setTarBAT(BAT bat){
		this.tarBAT=bat;
	}	
	public Device getDevice() {
		return device;
	}
	public int getType() {
		return cmdType;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public int getStep() {
		return step;
	}
	
	public void setStep(int step) {
		this.step = step;
	}	
	
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public boolean isMirror() {
		return isMirror;
	}
	public void setMirror(boolean isMirror) {
		this.isMirror = isMirror;
	}	
	
	public boolean isAsync() {
		return isAsync;
	}
	public void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}	
	
	public boolean isRemote() {
		return isRemote;
	}
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}	
	
	public void setCompress(boolean isComp) {
		this.isComp = isComp;
	}
	public void setRTTIdx(int rttIdx) {
		this.rttIdx = rttIdx;
	}
	public boolean isComp() {
		return isComp;
	}
	
	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return name;
	}
	public void setDescription(String desc){
		this.desc=desc;
	}
	public String getDescription(){
		return desc;
	}
	
	public int getRTTIdx() {
		return rttIdx;
	}
	
	public boolean getScheduleEnabled() {
		return scheduleEnabled;
	}

	public void setInitCopy (boolean initCopy){
		this.initCopy = initCopy;
	}
	public void setScheduleEnabled (boolean scheduleEnabled){
			this.scheduleEnabled = scheduleEnabled;
	}
	public boolean getInitCopy (){
		return initCopy;
	}
	
	/**
	 * Starts as an empty list; setFlushHosts swaps in the caller's list, which may be null.
	 */
	private ArrayList<Agent> hosts = new ArrayList<Agent>();
	private boolean isUnass;
	private HashMap<Integer,Device> allDev;
	
	private Date schedDate;
	private String schedName;
	
	public void setFlushHosts(ArrayList<Agent> fhosts) {
		this.hosts = fhosts;
	}
	public ArrayList<Agent> getFlushHosts() {
		return hosts;
	}
	
	public void setUnassign(boolean unassign) {
		this.isUnass = unassign;
	}
	public boolean isUnassign() {
		return isUnass;
	}
	
	public HashMap<Integer,Device> getAllDev() {
		return allDev;
	}
	public void setAllDev(HashMap<Integer,Device> devs) {
		this.allDev = devs;
	}

	public Date getSchedDate() {
		return schedDate;
	}
	
	/**
	 * Writes the field read back by getSchedDate.
	 */
	public void setScheduleTime(Date time){
		this.schedDate = time;
	}
	
	public String getSchedName(){
		return schedName;
	}
	
	public void setScheduleName(String name){
		this.schedName = name;
	}
	
	public ArrayList<ThresholdParam> getThresParams() {
		return thresParams;
	}
	
	/**
	 * Appends a new ThresholdParam per call with selectedRow as its row index; nothing is replaced
	 * or deduplicated.
	 */
	public void setThresholdParams(int operationType, int selectedRow, int percent,int policyCode) {
		ThresholdParam thresP = new ThresholdParam();
		thresP.setThresholdOperationType(operationType);
		thresP.setPercent(percent);
		thresP.setPolicyCode(policyCode);
		thresP.setRowIdx(selectedRow);
			
		thresParams.add(thresP);
	}

	public ArrayList<Long> getNeedSetDefaultThres(){
		return needSetDefaultThres;
	}
	
	/**
	 * The long is boxed to a Long, so contains compares by value; calling this twice with 7 leaves
	 * a single entry 7.
	 */
	public void setNeedSetDefaultThres(long SASUid){
		if(!needSetDefaultThres.contains(SASUid)){
			this.needSetDefaultThres.add(Long.valueOf(SASUid));
		}
	}
	
	public boolean targetSnapshot() {
		return targetSnapshot;
	}
	
	public void setTargetSnapshot(boolean targetSnapshot) {
		this.targetSnapshot = targetSnapshot;
	}
}
