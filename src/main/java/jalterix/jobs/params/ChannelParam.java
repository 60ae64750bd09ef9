/*
 * Carries the inputs of one channel job from the code that builds it to the code that runs it. The
 * command type is fixed when the object is made and has no setter, while every other value is set
 * one field at a time before use. The String fields start as empty strings, so their getters
 * return "" rather than null until a setter stores something else. No method checks or combines
 * values: each getter returns what its setter last stored.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.Channel;

/**
 * Parameter holder for channel jobs (channel settings, WWN and iSCSI IQN entries and their groups);
 * which fields matter depends on the command type passed to the constructor.
 */
public class ChannelParam {

	/**
	 * Set only by the constructor, so one instance serves one command type for its whole life.
	 */
	private int cmdType;
	/**
	 * Null until setDevice is called, and nothing here checks it before getDevice returns it.
	 */
	private Device device;
	/**
	 * Also null until setChannel is called.
	 */
	private Channel channel;
	private String aid = "";
	private String bid = "";
	private String defDataRate = "";
	private String mcsID = "";
	/**
	 * Defaults to 0 when never set, so a caller cannot tell an unset opcode from an explicit 0.
	 */
	private int opcode;
	private String wwn = "";
	private String alias = "";
	private String group = "";
	/**
	 * Starts false, so a job that never calls setMap reads it as false.
	 */
	private boolean map;
	private String identifier = "";
	private String hostIqn = "";
	private String userName = "";
	/**
	 * Stored and returned as given, with no change here.
	 */
	private String userPassword = "";
	private String targetName = "";
	private String targetPassword = "";
	private String ip = "";
	private String mask = "";

	/**
	 * The type cannot change later, so a different command needs a new instance.
	 */
	public ChannelParam(int type) {
		this.cmdType = type;
	}

	public int getType() {
		return this.cmdType;
	}

	public Device getDevice() {
		return this.device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Channel getChannel() {
		return this.channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public String getAid() {
		return this.aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getBid() {
		return this.bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getDefDataRate() {
		return this.defDataRate;
	}

	public void setDefDataRate(String defDataRate) {
		this.defDataRate = defDataRate;
	}

	public String getMcsID() {
		return this.mcsID;
	}

	public void setMcsID(String mcsID) {
		this.mcsID = mcsID;
	}

	public int getOpcode() {
		return this.opcode;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

	public String getWwn() {
		return this.wwn;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getGroup() {
		return this.group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean getMap() {
		return this.map;
	}

	public void setMap(boolean map) {
		this.map = map;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getHostIqn() {
		return this.hostIqn;
	}

	public void setHostIqn(String hostIqn) {
		this.hostIqn = hostIqn;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getTargetName() {
		return this.targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetPassword() {
		return this.targetPassword;
	}

	public void setTargetPassword(String targetPassword) {
		this.targetPassword = targetPassword;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMask() {
		return this.mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
}
