/*
 * Holds the arguments for one system-setting command as a set of changeable values. The
 * constructor fixes a command-type code. Every other field keeps its Java default until a caller
 * sets it through its paired setter. No method reads or checks another field, so nothing here
 * links the command type to the fields it needs; the code that fills and reads the object decides
 * that. Setters accept any value, including null, negative or out-of-range numbers. Getters return
 * exactly what was stored, and arrays and the JSONObject are shared by reference, not copied.
 */
package jalterix.jobs.params;

import jalterix.Device;

import org.json.JSONObject;

/**
 * The only declared constructor takes the command type, so Java supplies no no-argument
 * constructor, and an instance cannot be built without a type code.
 */
public class SystemSettingParam {

	/**
	 * The constructor sets this, and getType and setType read and replace it, so a search for
	 * accessors named after this field finds nothing. No value is rejected: new
	 * SystemSettingParam(7) followed by setType(-1) leaves -1 here.
	 */
	private int cmdType;

	/**
	 * Null until setDevice is called. The getter returns the same reference that was stored, so
	 * changes made to that Device through one holder show through the other.
	 */
	private Device device;

	/**
	 * These are boxed Doubles rather than double, so an unset limit reads back as null instead of
	 * 0.0. A caller that unboxes a getter's result, as in double d = p.getSAFTEMin(), throws
	 * NullPointerException when the setter was never called or was passed null. Nothing checks
	 * that the minimum is below the maximum, so setting 50.0 and then 40.0 stores both as given.
	 */
	private Double SAFTEMin;
	private Double SAFTEMax;
	/**
	 * Primitive, so it reads 0 when never set, and a stored 0 cannot be told apart from an
	 * untouched field.
	 */
	private int SAFTEDescriptor;
	/**
	 * Read through getSAFTEDisable rather than an is-prefixed getter; starts as false.
	 */
	private boolean SAFTEDisable;
	/**
	 * The accessors keep the lowercase field spelling, getphyChNo and setphyChNo, as do those for
	 * strManagePort, supportIPV6 and supportRedundantIP.
	 */
	private int phyChNo;
	private String strManagePort;
	/**
	 * Held as text, not as a boolean, so any yes-or-no test on it is a string comparison done by
	 * the reader. It is null when never set, and nothing here turns it into a flag.
	 */
	private String supportIPV6;
	private String supportRedundantIP;
	/**
	 * An int whose range is not checked; it reads 0 until set. The address strings below are
	 * stored separately from it, so changing this type leaves them as they were.
	 */
	private int NetTypeOfLan;
	private String IpAddressOfLan;
	private String SubnetOfLan;
	private String GatewayOfLan;
	/**
	 * Follows the IPv4 group above: a type code plus address, subnet and gateway strings, each set
	 * and read on its own with no format check.
	 */
	private int V6NetTypeOfLan;
	private String V6IpAddressOfLan;
	private String V6SubnetOfLan;
	private String V6GatewayOfLan;
	/**
	 * The redundant addresses are not tied to supportRedundantIP. Setting that string neither
	 * fills nor clears these, and they stay null until their own setters run.
	 */
	private String RedundantIpAddressOfLan;
	private String RedundantSubnetOfLan;
	private String RedundantGatewayOfLan;
	/**
	 * The IPv6 counterparts of the redundant IPv4 strings; likewise null until given a value.
	 */
	private String V6RedundantIpAddressOfLan;
	private String V6RedundantSubnetOfLan;
	private String V6RedundantGatewayOfLan;
	/**
	 * A long, so values past the int limit of 2,147,483,647 fit. Its accessors are
	 * gettimeMiliSeconds and settimeMiliSeconds, with a lowercase first letter after get and set.
	 */
	private long timeMiliSeconds;
	private int OptimizePolicy;
	private int WritePolicy;
	private int SyncPeriod;
	/**
	 * Stored as a String, so leading zeros or letters in an identifier are kept unchanged.
	 */
	private String UniqueID;
	private String CtlrName;
	/**
	 * TimeZone is an int code and CtlrDate a free-form string. Neither is parsed, or checked
	 * against the other or against timeMiliSeconds.
	 */
	private int TimeZone;
	private String CtlrDate;
	/**
	 * The array is stored and returned by reference, so later writes to the caller's array show
	 * through getListSntpIP. Null means never set, and an empty array is kept as an empty array.
	 */
	private String[] ListSntpIP;
	private int PollingPeriod;
	/**
	 * None of the time or date setters sets this flag. A caller that changes the date or time must
	 * call setTimeModify itself if the flag is to reflect the change.
	 */
	private boolean isTimeModify;
	/**
	 * Shared by reference in the same way as ListSntpIP: the stored array is the caller's array.
	 */
	private String[] TrunkGroup;
	private String ISNSIP;
	/**
	 * An int rather than a boolean, and separate from UPSIP and clearUpsIP; none of the three
	 * setters touches the others.
	 */
	private int UPSEnable;
	private String UPSIP;
	/**
	 * Read and written through getIPType and setIPType, whose capitals differ from the field's.
	 */
	private int ipType;
	/**
	 * Each protocol value is a separate int that defaults to 0 and is stored without a range
	 * check.
	 */
	private int HTTP;
	private int HTTPS;
	private int PriAgentDiscovery;
	private int DHCP;
	/**
	 * Stored beside the per-protocol values, not derived from them. Setting it to any number
	 * leaves HTTP, SSH and the rest unchanged, and changing those does not update it.
	 */
	private int AllProtocols;
	private int Ping;
	private int SSH;
	private int FTP;
	private int SNMP;
	private int TELNET;
	private int PriAgentSSL;
	private int PriAgent;
	/**
	 * The spelling Buad appears in both the fields and their accessors, such as
	 * getrs232BuadIndex1, so searches must use it. Index 1 and index 2 form two separate pairs of
	 * baud index and emulation, and setting one pair leaves the other as it was.
	 */
	private int rs232BuadIndex1;
	private int rs232Emulation1;
	private int rs232BuadIndex2;
	private int rs232Emulation2;
	private int RedundantWritePolicy;
	private int CtlrAssign;
	private int LdAssign;
	private int AdaptivePolicy;
	private int RemoteRedundant;
	/**
	 * An int despite the has prefix, with lowercase accessors gethasRedundantWritePolicy3item and
	 * sethasRedundantWritePolicy3item.
	 */
	private int hasRedundantWritePolicy3item;
	/**
	 * The field name is lowercase, but its accessors are getControllerReduction and
	 * setControllerReduction.
	 */
	private int controllerReduction;
	/**
	 * SystemCommand and ShutdownControllerOnly are separate ints; setting one does not change the
	 * other.
	 */
	private int SystemCommand;
	private int ShutdownControllerOnly;
	/**
	 * File names are only held as strings; nothing checks that a file exists or that a name is
	 * non-empty.
	 */
	private String FirmwareFileName;
	private String BootrecordFileName;
	private String NvramFileName;
	private int Temp;
	/**
	 * Both passwords are plain strings kept until replaced; nothing compares them or requires them
	 * to differ.
	 */
	private String OldPassword;
	private String NewPassword;
	private int Controller;
	private int Bbu;
	private int Ups;
	private int Power;
	private int Fan;
	private int Temperature;
	/**
	 * Separate from Temperature: setTemperature does not change it. Its setter's parameter is
	 * named isChecked, though the field is an int.
	 */
	private int TemperatureChecked;
	/**
	 * Accessed through getClearUpsIP and setClearUpsIP. Setting it true does not null UPSIP; the
	 * stored address stays until setUPSIP replaces it.
	 */
	private boolean clearUpsIP;
	private int RebuildPriority;
	private int VerifyOnInit;
	private int VerifyOnRebuild;
	private int VerifyOnNormal;
	private int MaxResponseTimeout;
	private int AvOpt;
	private int ReadAhead;
	private int TagReserve;
	private int MaxQueue;
	private int LunPerID;
	private int FibreOpt;
	private int LoginAuth;
	private int JumboFrameEn;
	private int PeriType;
	private int PeriQualifier;
	private int DevSupportRemovMe;
	private int LunAppli;
	private int CylinderHeadSector;
	private int MaxConcurrentHostLun;
	private int MotorSpinup;
	private int DelayWrite;
	private int Smart;
	private int AssignGlobalSpare;
	private int DiskAccessDelayTime;
	private int DriveCheckPeriod;
	private int MaxTagCount;
	private int ScsiIoTimeout;
	private int SesCheckPeriod;
	private int SwapCheckPeriod;
	private int DriveSpindown;
	private int PowerSavingIdleTime;
	private int PowerSavingSleepTime;
	private int PreventionOfNonSEDDrive;
	private int SSDLifeRemainingNotification;
	/**
	 * Stored and returned by reference, so keys added to the JSONObject after setSnmpCommunity
	 * show through getSnmpCommunity. It is separate from UpsSnmpCommunity, which is a plain
	 * string.
	 */
	private JSONObject SnmpCommunity;
	private String UpsSnmpCommunity;

	/**
	 * Only the command type is set here, and every other field keeps its Java default of 0, false
	 * or null. Right after construction, getSAFTEMin() returns null and getHTTP() returns 0.
	 */
	public SystemSettingParam(int type) {
		this.cmdType = type;
	}

	public int getType() {
		return this.cmdType;
	}

	/**
	 * Lets one instance be reused for another command type, but no other field is reset, so values
	 * set for the earlier type are still returned afterwards.
	 */
	public void setType(int type) {
		this.cmdType = type;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Returns null when no minimum has been set, so a caller that needs a number must test for
	 * null before unboxing.
	 */
	public Double getSAFTEMin() {
		return SAFTEMin;
	}

	public void setSAFTEMin(Double SAFTEMin) {
		this.SAFTEMin = SAFTEMin;
	}

	public Double getSAFTEMax() {
		return SAFTEMax;
	}

	public void setSAFTEMax(Double SAFTEMax) {
		this.SAFTEMax = SAFTEMax;
	}

	public int getSAFTEDescriptor() {
		return SAFTEDescriptor;
	}

	public void setSAFTEDescriptor(int SAFTEDescriptor) {
		this.SAFTEDescriptor = SAFTEDescriptor;
	}

	public boolean getSAFTEDisable() {
		return SAFTEDisable;
	}

	public void setSAFTEDisable(boolean SAFTEDisable) {
		this.SAFTEDisable = SAFTEDisable;
	}

	public int getphyChNo() {
		return phyChNo;
	}

	public void setphyChNo(int phyChNo) {
		this.phyChNo = phyChNo;
	}

	public String getstrManagePort() {
		return strManagePort;
	}

	public void setstrManagePort(String strManagePort) {
		this.strManagePort = strManagePort;
	}

	public String getsupportIPV6() {
		return supportIPV6;
	}

	public void setsupportIPV6(String supportIPV6) {
		this.supportIPV6 = supportIPV6;
	}

	public String getsupportRedundantIP() {
		return supportRedundantIP;
	}

	public void setsupportRedundantIP(String supportRedundantIP) {
		this.supportRedundantIP = supportRedundantIP;
	}

	public int getNetTypeOfLan() {
		return NetTypeOfLan;
	}

	public void setNetTypeOfLan(int NetTypeOfLan) {
		this.NetTypeOfLan = NetTypeOfLan;
	}

	public String getIpAddressOfLan() {
		return IpAddressOfLan;
	}

	public void setIpAddressOfLan(String IpAddressOfLan) {
		this.IpAddressOfLan = IpAddressOfLan;
	}

	public String getSubnetOfLan() {
		return SubnetOfLan;
	}

	public void setSubnetOfLan(String SubnetOfLan) {
		this.SubnetOfLan = SubnetOfLan;
	}

	public String getGatewayOfLan() {
		return GatewayOfLan;
	}

	public void setGatewayOfLan(String GatewayOfLan) {
		this.GatewayOfLan = GatewayOfLan;
	}

	public int getV6NetTypeOfLan() {
		return V6NetTypeOfLan;
	}

	public void setV6NetTypeOfLan(int V6NetTypeOfLan) {
		this.V6NetTypeOfLan = V6NetTypeOfLan;
	}

	public String getV6IpAddressOfLan() {
		return V6IpAddressOfLan;
	}

	public void setV6IpAddressOfLan(String V6IpAddressOfLan) {
		this.V6IpAddressOfLan = V6IpAddressOfLan;
	}

	public String getV6SubnetOfLan() {
		return V6SubnetOfLan;
	}

	public void setV6SubnetOfLan(String V6SubnetOfLan) {
		this.V6SubnetOfLan = V6SubnetOfLan;
	}

	public String getV6GatewayOfLan() {
		return V6GatewayOfLan;
	}

	public void setV6GatewayOfLan(String V6GatewayOfLan) {
		this.V6GatewayOfLan = V6GatewayOfLan;
	}

	public String getRedundantIpAddressOfLan() {
		return RedundantIpAddressOfLan;
	}

	public void setRedundantIpAddressOfLan(String RedundantIpAddressOfLan) {
		this.RedundantIpAddressOfLan = RedundantIpAddressOfLan;
	}

	public String getRedundantSubnetOfLan() {
		return RedundantSubnetOfLan;
	}

	public void setRedundantSubnetOfLan(String RedundantSubnetOfLan) {
		this.RedundantSubnetOfLan = RedundantSubnetOfLan;
	}

	public String getRedundantGatewayOfLan() {
		return RedundantGatewayOfLan;
	}

	public void setRedundantGatewayOfLan(String RedundantGatewayOfLan) {
		this.RedundantGatewayOfLan = RedundantGatewayOfLan;
	}

	public String getV6RedundantIpAddressOfLan() {
		return V6RedundantIpAddressOfLan;
	}

	public void setV6RedundantIpAddressOfLan(String V6RedundantIpAddressOfLan) {
		this.V6RedundantIpAddressOfLan = V6RedundantIpAddressOfLan;
	}

	public String getV6RedundantSubnetOfLan() {
		return V6RedundantSubnetOfLan;
	}

	public void setV6RedundantSubnetOfLan(String V6RedundantSubnetOfLan) {
		this.V6RedundantSubnetOfLan = V6RedundantSubnetOfLan;
	}

	public String getV6RedundantGatewayOfLan() {
		return V6RedundantGatewayOfLan;
	}

	public void setV6RedundantGatewayOfLan(String V6RedundantGatewayOfLan) {
		this.V6RedundantGatewayOfLan = V6RedundantGatewayOfLan;
	}

	/**
	 * Sets only the flag; the stored time and date values are not touched.
	 */
	public void setTimeModify(boolean isModify) {
		isTimeModify = isModify;
	}

	public boolean getTimeModify() {
		return isTimeModify;
	}

	public long gettimeMiliSeconds() {
		return timeMiliSeconds;
	}

	public void settimeMiliSeconds(long timeMiliSeconds) {
		this.timeMiliSeconds = timeMiliSeconds;
	}

	public int getOptimizePolicy() {
		return OptimizePolicy;
	}

	public void setOptimizePolicy(int OptimizePolicy) {
		this.OptimizePolicy = OptimizePolicy;
	}

	public int getWritePolicy() {
		return WritePolicy;
	}

	public void setWritePolicy(int WritePolicy) {
		this.WritePolicy = WritePolicy;
	}

	public int getSyncPeriod() {
		return SyncPeriod;
	}

	public void setSyncPeriod(int SyncPeriod) {
		this.SyncPeriod = SyncPeriod;
	}

	public String getUniqueID() {
		return UniqueID;
	}

	public void setUniqueID(String UniqueID) {
		this.UniqueID = UniqueID;
	}

	public int getTimeZone() {
		return TimeZone;
	}

	public void setTimeZone(int TimeZone) {
		this.TimeZone = TimeZone;
	}

	public String getCtlrDate() {
		return CtlrDate;
	}

	public void setCtlrDate(String CtlrDate) {
		this.CtlrDate = CtlrDate;
	}

	public String getUpsSnmpCommunity() {
		return UpsSnmpCommunity;
	}

	public void setUpsSnmpCommunity(String UpsSnmpCommunity) {
		this.UpsSnmpCommunity = UpsSnmpCommunity;
	}

	/**
	 * Returns the stored JSONObject itself, so changes a caller makes to it change what every
	 * later caller sees.
	 */
	public JSONObject getSnmpCommunity() {
		return SnmpCommunity;
	}

	public void setSnmpCommunity(JSONObject SnmpCommunity) {
		this.SnmpCommunity = SnmpCommunity;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller writing to its elements changes
	 * what later callers see.
	 */
	public String[] getListSntpIP() {
		return ListSntpIP;
	}

	public void setListSntpIP(String[] ListSntpIP) {
		this.ListSntpIP = ListSntpIP;
	}

	public int getPollingPeriod() {
		return PollingPeriod;
	}

	public void setPollingPeriod(int PollingPeriod) {
		this.PollingPeriod = PollingPeriod;
	}

	public String getCtlrName() {
		return CtlrName;
	}

	public void setCtlrName(String CtlrName) {
		this.CtlrName = CtlrName;
	}

	public String[] getTrunkGroup() {
		return TrunkGroup;
	}

	/**
	 * Keeps the caller's array, and passing null returns the field to its initial state.
	 */
	public void setTrunkGroup(String[] TrunkGroup) {
		this.TrunkGroup = TrunkGroup;
	}

	public String getISNSIP() {
		return ISNSIP;
	}

	public void setISNSIP(String ISNSIP) {
		this.ISNSIP = ISNSIP;
	}

	public int getUPSEnable() {
		return UPSEnable;
	}

	public void setUPSEnable(int UPSEnable) {
		this.UPSEnable = UPSEnable;
	}

	public String getUPSIP() {
		return UPSIP;
	}

	public void setUPSIP(String UPSIP) {
		this.UPSIP = UPSIP;
	}

	public int getIPType() {
		return ipType;
	}

	public void setIPType(int ipType) {
		this.ipType = ipType;
	}

	public int getHTTP() {
		return HTTP;
	}

	public void setHTTP(int HTTP) {
		this.HTTP = HTTP;
	}

	public int getHTTPS() {
		return HTTPS;
	}

	public void setHTTPS(int HTTPS) {
		this.HTTPS = HTTPS;
	}

	public int getPriAgentDiscovery() {
		return PriAgentDiscovery;
	}

	public void setPriAgentDiscovery(int PriAgentDiscovery) {
		this.PriAgentDiscovery = PriAgentDiscovery;
	}

	public int getDHCP() {
		return DHCP;
	}

	public void setDHCP(int DHCP) {
		this.DHCP = DHCP;
	}

	public int getAllProtocols() {
		return AllProtocols;
	}

	public void setAllProtocols(int AllProtocols) {
		this.AllProtocols = AllProtocols;
	}

	public int getPing() {
		return Ping;
	}

	public void setPing(int Ping) {
		this.Ping = Ping;
	}

	public int getSSH() {
		return SSH;
	}

	public void setSSH(int SSH) {
		this.SSH = SSH;
	}

	public int getFTP() {
		return FTP;
	}

	public void setFTP(int FTP) {
		this.FTP = FTP;
	}

	public int getSNMP() {
		return SNMP;
	}

	public void setSNMP(int SNMP) {
		this.SNMP = SNMP;
	}

	public int getTELNET() {
		return TELNET;
	}

	public void setTELNET(int TELNET) {
		this.TELNET = TELNET;
	}

	public int getPriAgentSSL() {
		return PriAgentSSL;
	}

	public void setPriAgentSSL(int PriAgentSSL) {
		this.PriAgentSSL = PriAgentSSL;
	}

	public int getPriAgent() {
		return PriAgent;
	}

	public void setPriAgent(int PriAgent) {
		this.PriAgent = PriAgent;
	}

	public int getrs232BuadIndex1() {
		return rs232BuadIndex1;
	}

	public void setrs232BuadIndex1(int baudIndex) {
		this.rs232BuadIndex1 = baudIndex;
	}

	public int getrs232Emulation1() {
		return rs232Emulation1;
	}

	public void setrs232Emulation1(int emulation) {
		this.rs232Emulation1 = emulation;
	}

	public int getrs232BuadIndex2() {
		return rs232BuadIndex2;
	}

	public void setrs232BuadIndex2(int baudIndex) {
		this.rs232BuadIndex2 = baudIndex;
	}

	public int getrs232Emulation2() {
		return rs232Emulation2;
	}

	public void setrs232Emulation2(int emulation) {
		this.rs232Emulation2 = emulation;
	}

	public int getRedundantWritePolicy() {
		return RedundantWritePolicy;
	}

	public void setRedundantWritePolicy(int RedundantWritePolicy) {
		this.RedundantWritePolicy = RedundantWritePolicy;
	}

	public int getCtlrAssign() {
		return CtlrAssign;
	}

	public void setCtlrAssign(int CtlrAssign) {
		this.CtlrAssign = CtlrAssign;
	}

	public int getLdAssign() {
		return LdAssign;
	}

	public void setLdAssign(int LdAssign) {
		this.LdAssign = LdAssign;
	}

	public int getAdaptivePolicy() {
		return AdaptivePolicy;
	}

	public void setAdaptivePolicy(int AdaptivePolicy) {
		this.AdaptivePolicy = AdaptivePolicy;
	}

	public int getRemoteRedundant() {
		return RemoteRedundant;
	}

	public void setRemoteRedundant(int RemoteRedundant) {
		this.RemoteRedundant = RemoteRedundant;
	}

	public int gethasRedundantWritePolicy3item() {
		return hasRedundantWritePolicy3item;
	}

	public void sethasRedundantWritePolicy3item(int hasRedundantWritePolicy3item) {
		this.hasRedundantWritePolicy3item = hasRedundantWritePolicy3item;
	}

	public int getControllerReduction() {
		return controllerReduction;
	}

	public void setControllerReduction(int controllerReduction) {
		this.controllerReduction = controllerReduction;
	}

	public int getSystemCommand() {
		return SystemCommand;
	}

	public void setSystemCommand(int SystemCommand) {
		this.SystemCommand = SystemCommand;
	}

	public int getShutdownControllerOnly() {
		return ShutdownControllerOnly;
	}

	public void setShutdownControllerOnly(int ShutdownControllerOnly) {
		this.ShutdownControllerOnly = ShutdownControllerOnly;
	}

	public String getFirmwareFileName() {
		return FirmwareFileName;
	}

	public void setFirmwareFileName(String FirmwareFileName) {
		this.FirmwareFileName = FirmwareFileName;
	}

	public String getBootrecordFileName() {
		return BootrecordFileName;
	}

	public void setBootrecordFileName(String BootrecordFileName) {
		this.BootrecordFileName = BootrecordFileName;
	}

	public String getNvramFileName() {
		return NvramFileName;
	}

	public void setNvramFileName(String NvramFileName) {
		this.NvramFileName = NvramFileName;
	}

	public int getTemp() {
		return Temp;
	}

	public void setTemp(int Temp) {
		this.Temp = Temp;
	}

	public String getOldPassword() {
		return OldPassword;
	}

	public void setOldPassword(String OldPassword) {
		this.OldPassword = OldPassword;
	}

	public String getNewPassword() {
		return NewPassword;
	}

	public void setNewPassword(String NewPassword) {
		this.NewPassword = NewPassword;
	}

	public int getController() {
		return Controller;
	}

	public void setController(int Controller) {
		this.Controller = Controller;
	}

	public int getBbu() {
		return Bbu;
	}

	public void setBbu(int Bbu) {
		this.Bbu = Bbu;
	}

	public int getUps() {
		return Ups;
	}

	public void setUps(int Ups) {
		this.Ups = Ups;
	}

	public int getPower() {
		return Power;
	}

	public void setPower(int Power) {
		this.Power = Power;
	}

	public int getFan() {
		return Fan;
	}

	public void setFan(int Fan) {
		this.Fan = Fan;
	}

	public int getTemperature() {
		return Temperature;
	}

	public void setTemperature(int Temperature) {
		this.Temperature = Temperature;
	}

	public int getTemperatureChecked() {
		return TemperatureChecked;
	}

	public void setTemperatureChecked(int isChecked) {
		this.TemperatureChecked = isChecked;
	}

	public boolean getClearUpsIP() {
		return clearUpsIP;
	}

	public void setClearUpsIP(boolean isClear) {
		clearUpsIP = isClear;
	}

	public int getRebuildPriority() {
		return RebuildPriority;
	}

	public void setRebuildPriority(int RebuildPriority) {
		this.RebuildPriority = RebuildPriority;
	}

	public int getVerifyOnInit() {
		return VerifyOnInit;
	}

	public void setVerifyOnInit(int VerifyOnInit) {
		this.VerifyOnInit = VerifyOnInit;
	}

	public int getVerifyOnRebuild() {
		return VerifyOnRebuild;
	}

	public void setVerifyOnRebuild(int VerifyOnRebuild) {
		this.VerifyOnRebuild = VerifyOnRebuild;
	}

	public int getVerifyOnNormal() {
		return VerifyOnNormal;
	}

	public void setVerifyOnNormal(int VerifyOnNormal) {
		this.VerifyOnNormal = VerifyOnNormal;
	}

	/**
	 * An int stored as given; no unit or bound is applied here.
	 */
	public int getMaxResponseTimeout() {
		return MaxResponseTimeout;
	}

	public void setMaxResponseTimeout(int MaxResponseTimeout) {
		this.MaxResponseTimeout = MaxResponseTimeout;
	}

	public int getAvOpt() {
		return AvOpt;
	}

	public void setAvOpt(int AvOpt) {
		this.AvOpt = AvOpt;
	}

	public void setReadAhead(int ReadAhead) {
		this.ReadAhead = ReadAhead;
	}

	public int getReadAhead() {
		return ReadAhead;
	}

	public int getTagReserve() {
		return TagReserve;
	}

	public void setTagReserve(int TagReserve) {
		this.TagReserve = TagReserve;
	}

	public int getMaxQueue() {
		return MaxQueue;
	}

	public void setMaxQueue(int MaxQueue) {
		this.MaxQueue = MaxQueue;
	}

	public int getLunPerID() {
		return LunPerID;
	}

	public void setLunPerID(int LunPerID) {
		this.LunPerID = LunPerID;
	}

	public int getFibreOpt() {
		return FibreOpt;
	}

	public void setFibreOpt(int FibreOpt) {
		this.FibreOpt = FibreOpt;
	}

	public int getLoginAuth() {
		return LoginAuth;
	}

	public void setLoginAuth(int LoginAuth) {
		this.LoginAuth = LoginAuth;
	}

	public int getJumboFrameEn() {
		return JumboFrameEn;
	}

	public void setJumboFrameEn(int JumboFrameEn) {
		this.JumboFrameEn = JumboFrameEn;
	}

	public int getPeriType() {
		return PeriType;
	}

	public void setPeriType(int PeriType) {
		this.PeriType = PeriType;
	}

	public int getPeriQualifier() {
		return PeriQualifier;
	}

	public void setPeriQualifier(int PeriQualifier) {
		this.PeriQualifier = PeriQualifier;
	}

	public int getDevSupportRemovMe() {
		return DevSupportRemovMe;
	}

	public void setDevSupportRemovMe(int DevSupportRemovMe) {
		this.DevSupportRemovMe = DevSupportRemovMe;
	}

	public int getLunAppli() {
		return LunAppli;
	}

	public void setLunAppli(int LunAppli) {
		this.LunAppli = LunAppli;
	}

	public int getCylinderHeadSector() {
		return CylinderHeadSector;
	}

	public void setCylinderHeadSector(int CylinderHeadSector) {
		this.CylinderHeadSector = CylinderHeadSector;
	}

	public int getMaxConcurrentHostLun() {
		return MaxConcurrentHostLun;
	}

	public void setMaxConcurrentHostLun(int MaxConcurrentHostLun) {
		this.MaxConcurrentHostLun = MaxConcurrentHostLun;
	}

	public int getMotorSpinup() {
		return MotorSpinup;
	}

	public void setMotorSpinup(int MotorSpinup) {
		this.MotorSpinup = MotorSpinup;
	}

	public int getDelayWrite() {
		return DelayWrite;
	}

	public void setDelayWrite(int DelayWrite) {
		this.DelayWrite = DelayWrite;
	}

	public int getSmart() {
		return Smart;
	}

	public void setSmart(int Smart) {
		this.Smart = Smart;
	}

	public int getAssignGlobalSpare() {
		return AssignGlobalSpare;
	}

	public void setAssignGlobalSpare(int AssignGlobalSpare) {
		this.AssignGlobalSpare = AssignGlobalSpare;
	}

	/**
	 * This and the other drive timing values are plain ints with no lower bound, so 0 or a
	 * negative number is stored as passed.
	 */
	public int getDiskAccessDelayTime() {
		return DiskAccessDelayTime;
	}

	public void setDiskAccessDelayTime(int DiskAccessDelayTime) {
		this.DiskAccessDelayTime = DiskAccessDelayTime;
	}

	public int getDriveCheckPeriod() {
		return DriveCheckPeriod;
	}

	public void setDriveCheckPeriod(int DriveCheckPeriod) {
		this.DriveCheckPeriod = DriveCheckPeriod;
	}

	public int getMaxTagCount() {
		return MaxTagCount;
	}

	public void setMaxTagCount(int MaxTagCount) {
		this.MaxTagCount = MaxTagCount;
	}

	public int getScsiIoTimeout() {
		return ScsiIoTimeout;
	}

	public void setScsiIoTimeout(int ScsiIoTimeout) {
		this.ScsiIoTimeout = ScsiIoTimeout;
	}

	public int getSesCheckPeriod() {
		return SesCheckPeriod;
	}

	public void setSesCheckPeriod(int SesCheckPeriod) {
		this.SesCheckPeriod = SesCheckPeriod;
	}

	public int getSwapCheckPeriod() {
		return SwapCheckPeriod;
	}

	public void setSwapCheckPeriod(int SwapCheckPeriod) {
		this.SwapCheckPeriod = SwapCheckPeriod;
	}

	public int getDriveSpindown() {
		return DriveSpindown;
	}

	public void setDriveSpindown(int DriveSpindown) {
		this.DriveSpindown = DriveSpindown;
	}

	/**
	 * Idle and sleep times are set on their own; nothing orders one before the other or compares
	 * them.
	 */
	public int getPowerSavingIdleTime() {
		return PowerSavingIdleTime;
	}

	public void setPowerSavingIdleTime(int PowerSavingIdleTime) {
		this.PowerSavingIdleTime = PowerSavingIdleTime;
	}

	public int getPowerSavingSleepTime() {
		return PowerSavingSleepTime;
	}

	public void setPowerSavingSleepTime(int PowerSavingSleepTime) {
		this.PowerSavingSleepTime = PowerSavingSleepTime;
	}

	/**
	 * Like the settings around it, an int with no range check that reads 0 until set.
	 */
	public int getPreventionOfNonSEDDrive() {
		return PreventionOfNonSEDDrive;
	}

	public void setPreventionOfNonSEDDrive(int PreventionOfNonSEDDrive) {
		this.PreventionOfNonSEDDrive = PreventionOfNonSEDDrive;
	}

	public int getSSDLifeRemainingNotification() {
		return SSDLifeRemainingNotification;
	}

	/**
	 * Storing a value here affects no other field.
	 */
	public void setSSDLifeRemainingNotification(int SSDLifeRemainingNotification) {
		this.SSDLifeRemainingNotification = SSDLifeRemainingNotification;
	}

}
