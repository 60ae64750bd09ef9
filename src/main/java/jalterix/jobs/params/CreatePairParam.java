/*
 * Carries the settings of a pair-creation job: source and target devices, pools and BAT objects,
 * the pair or pairs, and the flags and hosts used for flushing. Only the command type is set at
 * construction. The rest comes from setters or from the public fields, and each value is stored
 * and returned as given. An unset object reads as null and an unset number or flag as 0 or false,
 * except for the defaults declared below. The two public maps are wrapped by
 * Collections.synchronizedMap, so each single put or get on them is synchronized.
 */
package jalterix.jobs.params;

import jalterix.Agent;
import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CreatePairParam {
	private Device device;
	private Device tarDevice;
	private SMP pair;
	private ArrayList<SMP> pairs;
	private BAT srcBAT;
	private BAT tarBAT;
	private String srcBATName;
	private String tarBATName;
	private int priority;
	private boolean isRemote;
	private boolean isMirror;
	private boolean isAsync;
	private boolean forceCreate;
	private int cmdType;
	private int step;
	private boolean isComp;
	private boolean isIR;
	/**
	 * Name and description default to empty strings rather than null.
	 */
	private String name = "";
	private String desc = "";
	private boolean scheduleEnabled = false;
	/**
	 * Defaults to true, so getInitCopy reports true unless a caller sets it to false.
	 */
	private boolean initCopy = true;
	/**
	 * Declared as a raw Map, so the Agent and String types of the HashMap are not enforced through
	 * this field; setFlushAgent keys it by IP.
	 */
	public Map agentListForFlush = Collections.synchronizedMap(new HashMap<String, Agent>()) ;
	/**
	 * Filled by setDeviceMgrList, keyed by a combined UID and IP string.
	 */
	public Map filteredDeviceMgrList = Collections.synchronizedMap(new HashMap<String, Device>()) ;

	private ArrayList<Device> tarDevices;
	private int timeout;
	
	public SAS srcPool;
	public SAS tarPool;
	/**
	 * Empty string until a caller assigns it directly.
	 */
	public String createType = "";
	
	private boolean supportTierUI = false;
	
	private boolean targetSnapshot = false;
	
	/**
	 * No setter exists for cmdType, so the type given here stays for the object's life.
	 */
	public CreatePairParam(int type) {
		cmdType = type;
	}
	/**
	 * The timeout field is reached only through this getter and setRRTimeout.
	 */
	public int getRRTimeout() {
		return this.timeout;
	}
	public void setRRTimeout(int timeout) {
		this.timeout = timeout;
	}
	public Device getTarDevice(){
		return this.tarDevice;
	}
	public void setTarDevice(Device tarDevice){
		this.tarDevice = tarDevice;
	}
	public ArrayList<SMP> getPairs(){
		return this.pairs;
	}
	public void setPairs(ArrayList<SMP> pairs){
		this.pairs = pairs;
	}
	/**
	 * Returns the list given to setPairsTarDevs as is, or null if it was never set; it is a
	 * separate field from tarDevice.
	 */
	public ArrayList<Device> getPairsTarDevs(){
		return this.tarDevices;
	}
	public void setPairsTarDevs(ArrayList<Device> tarDevices){
		this.tarDevices = tarDevices;
	}
	public SMP getPair(){
		return this.pair;
	}
	public void setPair(SMP pair){
		this.pair = pair;
	}
	public String getSrcBATName() {
		return srcBATName;
	}
	public void setSrcBATName(String srcBAT) {
		srcBATName = srcBAT;
	}
	public String getTarBATName() {
		return tarBATName;
	}
	public void setTarBATName(String tarBAT) {
		tarBATName = tarBAT;
	}
	public BAT getSrcBAT(){
		return this.srcBAT;
	}
	public void setSrcBAT(BAT srcBAT){
		this.srcBAT = srcBAT;
	}
	public BAT getTarBAT(){
		return this.tarBAT;
	}
	public void setTarBAT(BAT tarBAT){
		this.tarBAT = tarBAT;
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
		return this.step;
	}
	public void setStep(int s) {
		this.step = s;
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
	public boolean isForceCreate() {
		return forceCreate;
	}
	public void setForceCreate(boolean forceCreate) {
		this.forceCreate = forceCreate;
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
	public boolean isComp() {
		return this.isComp;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}	
	public void setDescription(String desc) {
		this.desc = desc;
	}
	public String getDescription() {
		return this.desc;
	}
	public boolean getScheduleEnabled() {
		return scheduleEnabled;
	}
	public void setInitCopy(boolean initCopy){
		this.initCopy = initCopy;
	}
	public void setScheduleEnabled(boolean scheduleEnabled) {
		this.scheduleEnabled = scheduleEnabled;
	}
	public boolean getInitCopy(){
		return this.initCopy;
	}
	
	/**
	 * Starts as an empty list, but setFlushHosts replaces it with whatever list is passed,
	 * including null.
	 */
	private ArrayList<Agent> hosts = new ArrayList<Agent>();
	private boolean isUnass;
	/**
	 * Null until setAllDev is called.
	 */
	private HashMap<Integer, Device> allDev;
	public void setFlushHosts(ArrayList<Agent> fhosts){
		this.hosts = fhosts;
	}
	public ArrayList<Agent> getFlushHosts(){
		return this.hosts;
	}
	public void setUnassign(boolean unass){
		this.isUnass=unass;
	}
	public boolean isUnassign(){
		return this.isUnass;
	}
	public HashMap<Integer, Device> getAllDev(){
		return this.allDev;
	}
	public void setAllDev(HashMap<Integer, Device> ad){
		this.allDev=ad;
	}
	public void setIR(boolean isIR){
		this.isIR =isIR;
	}
	public boolean isIR(){
		return this.isIR;
	}
	public boolean supportTierUI(){
		return this.supportTierUI;
	}
	public void setSupportTierUI(boolean isSupport){
		this.supportTierUI = isSupport;
	}
	public boolean targetSnapshot(){
		return targetSnapshot;
	}
	public void setTargetSnapshot(boolean targetSnapshot){
		this.targetSnapshot = targetSnapshot;
	}
	
	/**
	 * An agent put under an IP already present replaces the earlier one, so the map keeps one
	 * agent per IP.
	 */
	public void setFlushAgent(String ip, Agent agent){
		agentListForFlush.put(ip, agent);
	}
	/**
	 * Returns the live synchronized map, not a copy; by the Collections.synchronizedMap rules, a
	 * caller iterating it must synchronize on the map.
	 */
	public Map getFlushAgentList(){
		return this.agentListForFlush;
	}
	
	/**
	 * A device put under an existing key replaces the earlier one.
	 */
	public void setDeviceMgrList(String UIDandIP, Device device){
		filteredDeviceMgrList.put(UIDandIP, device);
	}
	public Map getDeviceMgrList(){
		return this.filteredDeviceMgrList;
	}
}
