package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.AgentConfig;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.message.CreateEICmd;
import jalterix.message.SystemFunction;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Map;
import java.util.Properties;

import tool.Tool;
import jalterix.SAFTE.Battery;
import jalterix.SAFTE.CurrentSensor;
import jalterix.SAFTE.Door;
import jalterix.SAFTE.EnclosureDrawer;
import jalterix.SAFTE.Fan;
import jalterix.SAFTE.FlashCBM;
import jalterix.SAFTE.HostBoard;
import jalterix.SAFTE.PowerSupply;
import jalterix.SAFTE.SAFTECode;
import jalterix.SAFTE.Slot;
import jalterix.SAFTE.Speaker;
import jalterix.SAFTE.TempOutOfRangeSignal;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.UPS;
import jalterix.SAFTE.VoltageSensor;
import jalterix.data.LogicalDrive342;
import jalterix.data.LogicalDrive347;
import jalterix.data.LogicalVolume347;
import jalterix.data.PAGE00;
import jalterix.data.PAGE110;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.PAGE21;
import jalterix.data.PAGE24;
import jalterix.data.PAGE31;
import jalterix.data.PAGE41;
import jalterix.data.PAGE51;
import jalterix.data.PAGE52;
import jalterix.data.PAGE61;
import jalterix.data.PAGE62;
import jalterix.data.PAGE69;
import jalterix.data.PeripheralDeviceStatus;
import java.util.Vector;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.ScheduleDescriptor;
import jalterix.data.ValidValueList;
import jalterix.event.Event;
import java.net.InetAddress;
import java.util.Collections;
import org.json.JSONObject;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import jalterix.dataService.DataServiceStatistics;
import jalterix.dataService.ExtendedHostInfo;

/**
 * One RAID subsystem (controller) reached through its management agent.
 */
public class Device {

	/** Config pages read by initControllerPagesData: page, subpage, expected size. */
	public static final int[][] CFG_PAGES = {
		{0, 0, 256}, {1, 8, 512}, {1, 9, 256}, {1, 10, 256},
		{2, 1, 256}, {2, 4, 256}, {3, 1, 256}, {4, 1, 256},
		{5, 1, 256}, {5, 2, 256}, {6, 1, 256}, {6, 2, 256}, {6, 9, 256}};

	/** Controller times are seconds from 2000-01-01 00:00:00 UTC; add this to get Unix seconds. */
	public static final long BASETIME = 946684800L;

	/** Data-update activities of a data service notify (NotifyHandleThread). */
	public static final int createCode = 33;
	public static final int deleteCode = 34;
	public static final int extendCode = 35;

	public static final int TRUNK_GRP_MAX_CHL_COUNT = 4;

	/** Section count of a new SAS, indexed by the maximum-size option: {count}. */
	public static int[][] maxSectionCount = {{16}, {64}, {256}, {1024}, {4096}};

	/** Folder of the enclosure view model definitions (jalterix.view.model.ParseDef). */
	public static String modelDefinePath = "model/";

	/** default.sets, then product.sets on top of it (initProperties). */
	public static Properties setsDef = new Properties();
	public static Properties sets = new Properties();

	public static final SimpleDateFormat DATE_FMT_1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	static final int EI_REPLY_SIZE = 0x10000;

	CreateEICmd eiCmd = new CreateEICmd();

	public Agent agent;
	public int deviceID;
	public int uid;
	public byte path;
	public byte type;
	/** The GUI frame that created this device (password prompts); null in the CLI. */
	public Component creater;

	public DataManager dataManager = new DataManager();
	public AgentConfig agentConfig = new AgentConfig();
	public SystemFunction systemFunction = new SystemFunction(this);
	public FWFeatureSupporter fwFeatureSupporter;

	public boolean support347FW = false;
	public boolean support348FW = false;
	public boolean support349FW = false;
	public boolean support351FW = false;
	public boolean support361FW = false;
	public boolean support371FW = false;
	public boolean support381FW = false;
	public boolean support383Q3FW = false;
	public boolean support385Q4FW = false;
	public boolean supportGS111iFW = false;
	public boolean supportMediaExtentAccess = false;
	public boolean supportPowerSaving = false;
	public boolean supportSnapshot = false;
	public boolean isSupportNewFilter = false;

	/** 0 = not asked yet, 1 = supported, 2 = not supported (set by Agent while reading). */
	public int isSupportNewEvent = 0;
	public int isSupportActionLog = 0;
	/** Event record header length: 24, or 32 for the new event structure. */
	public int EventHEADLEN = 24;

	public LinkedList evtList = null;
	public LinkedList actList = null;

	/** SAF-TE/SES enclosure unit -> list of its SAFTEDevice elements. */
	public jalterix.concurrent.ConcurrentHashMap<SAFTEUnit, jalterix.concurrent.CopyOnWriteArrayList> SAFTEDevices = new jalterix.concurrent.ConcurrentHashMap<SAFTEUnit, jalterix.concurrent.CopyOnWriteArrayList>();
	/** Controller enclosure description (index 4 enclosure id, 5 LED descriptor). */
	public Vector enclosure = new Vector();
	/** Host LUN numbers mapped on each LUN, indexed by LUN. */
	public ArrayList<Integer>[] hLunList = new ArrayList[0];
	public int[] numOfRow = new int[0];
	public int[] numOfCol = new int[0];

	public ArrayList ProviderList = new ArrayList();

	public int objInterfaceIdCode = 0;
	public int objInterfaceIdCode_mediaExtentAccess = 0;

	public String backplaneSN = "0";
	public boolean canActivateLicense = false;
	public boolean canActivateTrialLicense = false;
	public boolean needRestartWhenApplyLicense = false;
	public int dummyKeyType = 0;

	public String cliver_nas = null;
	public boolean isControllerShutdown = false;
	public byte[] issuerecvData = null;
	public long redundantSerialNumber = -1;
	public int powerSavingGlobalIdleIdentifier = -1;
	public int powerSavingGlobalSleepIdentifier = -1;

	/**
	 * Position of a drive slot in the enclosure view.
	 */
	public static class SlotInfor {
		public int chl;
		public int id;

		public SlotInfor(int chl, int id) {
			this.chl = chl;
			this.id = id;
		}
	}

	/**
	 * Opens the agent (logging in with the given password), lists its controllers and takes the
	 * first one.
	 */
	public Device(String password, String ip, int port, byte clientType, boolean ssl) throws IOException, AgentException {
		agent = new Agent(ip, password == null ? "" : password, port, clientType, ssl, this);
		agent.login();
		agent.getAllComm();
		if (agent.devices.size() == 0)
			throw new AgentException(0x162, 0);
		Device first = (Device) agent.devices.get(0);
		uid = first.uid;
		deviceID = first.deviceID;
		path = first.path;
		type = first.type;
		initConnection();
	}

	public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl) throws IOException, AgentException {
		this.uid = uid;
		this.deviceID = deviceID;
		agent = new Agent(ip, port, clientType, ssl, this);
		agent.login();
		initConnection();
	}

	public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl, String password) throws IOException, AgentException {
		this.uid = uid;
		this.deviceID = deviceID;
		agent = new Agent(ip, password == null ? "" : password, port, clientType, ssl, this);
		agent.login();
		initConnection();
	}

	/**
	 * simple: the agent connection runs no notify thread.
	 */
	public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl, boolean simple) throws IOException, AgentException {
		this.uid = uid;
		this.deviceID = deviceID;
		agent = new Agent(ip, port, clientType, ssl, this, simple);
		agent.login();
		initConnection();
	}

	public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl, boolean ses, boolean notify) throws IOException, AgentException {
		this.uid = uid;
		this.deviceID = deviceID;
		agent = new Agent(ip, port, clientType, ssl, this, ses, notify);
		agent.login();
		initConnection();
	}

	/**
	 * The light form made by Agent.getAllComm: one record of the agent's controller list.
	 */
	public Device(int uid, int deviceID, Agent agent) {
		this.uid = uid;
		this.deviceID = deviceID;
		this.agent = agent;
	}

	/**
	 * After login: reads page 1/8 for the firmware version (which decides the supportNNNFW flags)
	 * and builds the firmware feature view.
	 */
	private void initConnection() throws AgentException {
		try {
			initControllerPagesData(new int[][] {{0, 0, getPageSize(0, 0)}, {1, 8, getPageSize(1, 8)}});
		} catch (EIException e) {
			Tool.printDebugMsg("Device: page read failed ", e);
		}
		fwFeatureSupporter = new FWFeatureSupporter(deviceID, agent);
	}

	/**
	 * Sends one EI command (built by CreateEICmd) to this controller and returns the EI reply:
	 * bytes 2-3 function code, 4-5 status, 6-7 additional status, data from byte 8.
	 * A non-zero status throws EIException.
	 */
	byte[] sendEI(byte[] ipb) throws AgentException, EIException {
		return sendEI(ipb, EI_REPLY_SIZE);
	}

	byte[] sendEI(byte[] ipb, int replySize) throws AgentException, EIException {
		byte[] out = new byte[replySize];
		agent.ndPassThrough(ipb, out, deviceID);
		checkEIStatus(ipb, out);
		return out;
	}

	/**
	 * As sendEI, to the primary or secondary controller (Agent.PASS_CMD_TO_SECONDARY).
	 */
	byte[] sendEI(byte[] ipb, int replySize, byte primaryOrSecondary) throws AgentException, EIException {
		byte[] out = new byte[replySize];
		agent.ndPassThrough(ipb, out, deviceID, primaryOrSecondary);
		checkEIStatus(ipb, out);
		return out;
	}

	static void checkEIStatus(byte[] ipb, byte[] out) throws EIException {
		int status = Tool.getInt(out, 4, 2);
		if (status != 0)
			throw new EIException(status, Tool.getInt(out, 6, 2), Tool.getInt(ipb, 2, 2));
	}

	/**
	 * The data part of an EI reply (from byte 8).
	 */
	static byte[] eiData(byte[] reply) {
		byte[] rc = new byte[reply.length - 8];
		System.arraycopy(reply, 8, rc, 0, rc.length);
		return rc;
	}

	/* ------------------------------------------------------------------ */
	/* connection                                                          */
	/* ------------------------------------------------------------------ */

	public Agent getAgent() {
		return agent;
	}

	/**
	 * Ends the session: drops the registration for notifies when it was made, then closes the
	 * agent connection.
	 */
	public void close() {
		if (agent == null)
			return;
		if (registered) {
			try {
				agent.unRegister(deviceID);
			} catch (Exception e) {
				Tool.printDebugMsg("Device.close unRegister ", e);
			}
			registered = false;
		}
		agent.close();
	}

	/**
	 * Closes the agent connection at once, without talking to the agent first.
	 */
	public void forceClose() {
		registered = false;
		if (agent != null)
			agent.close();
	}

	private boolean registered = false;

	public void lock(String password, int pwIndex) throws AgentException {
		agent.lock(password, pwIndex, deviceID);
	}

	/**
	 * Takes the controller lock even if another client holds it (status 344 = fail, 345 =
	 * password needed).
	 */
	public void forceLock(String password, int pwIndex) throws AgentException {
		agent.forceLock(password, pwIndex, deviceID);
	}

	public void unLock() throws AgentException {
		agent.unLock(deviceID);
	}

	/**
	 * Asks the agent for this controller's notifies.
	 */
	public void register() throws AgentException {
		agent.register(deviceID);
		registered = true;
	}

	public void unRegister() throws AgentException {
		agent.unRegister(deviceID);
		registered = false;
	}

	public void setNotifyHandler(NotifyHandler handler) {
		agent.setNotifyHandler(handler);
	}

	public void addEvtListener(Observer o) {
		agent.evtObservable.addObserver(o);
	}

	public void addActListener(Observer o) {
		agent.actObservable.addObserver(o);
	}

	/**
	 * "Connected" when the agent still answers (alive), else "Disconnected". The argument names
	 * another device to test instead of this one (null = this one).
	 */
	public String checkConnectionStatus(Device dev) {
		Device target = (dev == null) ? this : dev;
		if (target.agent == null || target.agent.IO_DOWN)
			return "Disconnected";
		try {
			target.agent.alive();
			return "Connected";
		} catch (Exception e) {
			return "Disconnected";
		}
	}

	/**
	 * Checks a password (EI misc 0x11). kind selects the password (0 = controller); the
	 * operation byte is kind*2 for a check, kind*2+1 for a set. Throws EIException when the
	 * controller refuses it.
	 */
	public void chkPassword(int kind, String password) throws AgentException, EIException {
		sendEI(eiCmd.miscCheckOrSetPassword(kind * 2, password));
	}

	/**
	 * Sets a password (see chkPassword); the agent keeps the new controller password for later
	 * lock requests.
	 */
	public void setPassword(int kind, String password) throws AgentException, EIException {
		sendEI(eiCmd.miscCheckOrSetPassword(kind * 2 + 1, password));
		if (kind == 0)
			agent.setDevicePassword(password);
	}

	/* ------------------------------------------------------------------ */
	/* settings files (default.sets / product.sets)                        */
	/* ------------------------------------------------------------------ */

	/**
	 * Loads com/lib/raidcmd/default.sets from the classpath into setsDef and product.sets from the
	 * working directory over it into sets. When product.sets cannot be read, sets is setsDef.
	 */
	public static void initProperties() throws IOException {
		InputStream in = Device.class.getResourceAsStream("/com/lib/raidcmd/default.sets");
		if (in != null) {
			try {
				setsDef.load(in);
			} finally {
				in.close();
			}
		}
		sets = new Properties(setsDef);
		File product = new File("product.sets");
		if (product.exists()) {
			FileInputStream fin = new FileInputStream(product);
			try {
				sets.load(fin);
			} finally {
				fin.close();
			}
		} else {
			sets = setsDef;
		}
	}

	/**
	 * Value of a sets key, or "not-defined". useDefault: when product.sets lacks the key, the
	 * value of default.sets is taken.
	 */
	public static String getSets(String key, boolean useDefault) {
		String rc = useDefault ? sets.getProperty(key) : (String) sets.get(key);
		if (rc == null && useDefault)
			rc = setsDef.getProperty(key);
		return rc == null ? "not-defined" : rc.trim();
	}

	/**
	 * A customer's own model definition: key "Custom-<model>" in the sets files.
	 */
	public static String getCustomSets(String modelName, boolean useDefault) {
		return getSets("Custom-" + modelName.trim().replaceAll(" ", "_"), useDefault);
	}

	/**
	 * The model type "enclosure.controller.lcd" of a model definition: key "Model-<def>".
	 */
	public static String getModelSets(String defName) {
		return getSets("Model-" + defName.trim(), true);
	}

	/**
	 * Model names that are aliases of another model (key "Define-<name>") resolve to that model;
	 * other names are returned as they are.
	 */
	public static String getDefineName(String name) {
		String rc = getSets("Define-" + name, true);
		return rc.equals("not-defined") ? name : rc;
	}

	/**
	 * The enclosure view definition of a controller board: key "Board-<boardID>".
	 */
	public static String getModelDefByBoardID(String boardID) {
		return getSets("Board-" + boardID, true);
	}

	/* ------------------------------------------------------------------ */
	/* config pages                                                        */
	/* ------------------------------------------------------------------ */

	public static int getPageSize(int page, int subpage) {
		for (int i = 0; i < CFG_PAGES.length; i++) {
			if (CFG_PAGES[i][0] == page && CFG_PAGES[i][1] == subpage)
				return CFG_PAGES[i][2];
		}
		return 256;
	}

	/**
	 * Reads all config pages of CFG_PAGES into dataManager.
	 */
	public synchronized void initControllerPagesData() throws AgentException, EIException {
		initControllerPagesData(CFG_PAGES);
	}

	/**
	 * Reads the given pages ({page, subpage, size} rows) into dataManager, keyed by the page
	 * object's data index (the DataManager.PAGExx constants).
	 */
	public synchronized void initControllerPagesData(int[][] pages) throws AgentException, EIException {
		initControllerPagesDataNoSync(pages);
	}

	public void initControllerPagesDataNoSync(int[][] pages) throws AgentException, EIException {
		for (int i = 0; i < pages.length; i++) {
			EIObject page = agent.getPageData(deviceID, pages[i][0], pages[i][1], pages[i][2]);
			if (page == null)
				continue;
			page.setDevice(this);
			dataManager.addData(page.dataIndex, page);
			if (page instanceof PAGE18 || page instanceof PAGE00)
				initFWSupport();
		}
	}

	/**
	 * Reads the given pages from the primary or secondary controller (byte 0 = primary, 2 =
	 * secondary) without storing them. The map is keyed by page*10+subpage (e.g. 31).
	 */
	public HashMap getControllerPagesData(int[][] pages, byte primaryOrSecondary) throws AgentException, EIException {
		HashMap rc = new HashMap();
		for (int i = 0; i < pages.length; i++) {
			byte[] reply = sendEI(eiCmd.getControllerConfig(pages[i][0], pages[i][1]), pages[i][2] + 12, primaryOrSecondary);
			EIObject page = newPageObject(pages[i][0], pages[i][1], pageSource(reply));
			if (page != null)
				rc.put(new Integer(Integer.parseInt("" + pages[i][0] + pages[i][1])), page);
		}
		return rc;
	}

	/**
	 * Config page of the other controller into data (EI reply: page bytes from 12).
	 */
	public void getRedundantControllerConfiguration(int page, int subpage, byte[] data) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getControllerConfig(page, subpage), data.length, Agent.PASS_CMD_TO_SECONDARY);
		System.arraycopy(reply, 0, data, 0, Math.min(reply.length, data.length));
	}

	/** The page bytes of a get-page EI reply (from byte 12). */
	static byte[] pageSource(byte[] reply) {
		byte[] rc = new byte[reply.length - 12];
		System.arraycopy(reply, 12, rc, 0, rc.length);
		return rc;
	}

	EIObject newPageObject(int page, int subpage, byte[] source) {
		try {
			Class cl = Device.class.getClassLoader().loadClass("jalterix.data.PAGE" + page + subpage);
			EIObject rc = (EIObject) cl.newInstance();
			rc.source = source;
			rc.setDevice(this);
			return rc;
		} catch (Exception e) {
			Tool.printDebugMsg("Device.newPageObject ", e);
			return null;
		}
	}

	/**
	 * Re-reads one page object from the controller into the same object.
	 */
	private EIObject refreshPage(EIObject page) throws AgentException, EIException {
		for (int i = 0; i < CFG_PAGES.length; i++) {
			if (("PAGE" + CFG_PAGES[i][0] + CFG_PAGES[i][1]).equals(page.getClass().getSimpleName())) {
				EIObject fresh = agent.getPageData(deviceID, CFG_PAGES[i][0], CFG_PAGES[i][1], CFG_PAGES[i][2]);
				if (fresh != null)
					page.source = fresh.source;
				if (page instanceof PAGE18 || page instanceof PAGE00)
					initFWSupport();
				return page;
			}
		}
		return page;
	}

	private EIObject pageObject(int key) {
		Object o = dataManager.database.get(new Integer(key));
		return (o instanceof EIObject) ? (EIObject) o : null;
	}

	public PAGE00 getPage00() {
		return (PAGE00) pageObject(DataManager.PAGE00);
	}

	public PAGE18 getPage18() {
		return (PAGE18) pageObject(DataManager.PAGE18);
	}

	public PAGE19 getPage19() {
		return (PAGE19) pageObject(DataManager.PAGE19);
	}

	public PAGE110 getPage110() {
		return (PAGE110) pageObject(DataManager.PAGE110);
	}

	public PAGE21 getPage21() {
		return (PAGE21) pageObject(DataManager.PAGE21);
	}

	public PAGE24 getPage24() {
		return (PAGE24) pageObject(DataManager.PAGE24);
	}

	public PAGE31 getPage31() {
		return (PAGE31) pageObject(DataManager.PAGE31);
	}

	public PAGE41 getPage41() {
		return (PAGE41) pageObject(DataManager.PAGE41);
	}

	public PAGE51 getPage51() {
		return (PAGE51) pageObject(DataManager.PAGE51);
	}

	public PAGE52 getPage52() {
		return (PAGE52) pageObject(DataManager.PAGE52);
	}

	public PAGE61 getPage61() {
		return (PAGE61) pageObject(DataManager.PAGE61);
	}

	public PAGE62 getPage62() {
		return (PAGE62) pageObject(DataManager.PAGE62);
	}

	public PAGE69 getPage69() {
		return (PAGE69) pageObject(DataManager.PAGE69);
	}

	/* ------------------------------------------------------------------ */
	/* firmware version and model                                          */
	/* ------------------------------------------------------------------ */

	/**
	 * Firmware version from page 0/0 as "<major>.<minor><engineering letter>", e.g. "3.47A"
	 * (engineering 0 = no letter). Empty until page 0/0 is read.
	 */
	public String getFWVersion() {
		PAGE00 p = getPage00();
		if (p == null)
			return "";
		int maj = p.getIntValue("firmwaremajorversion");
		int min = p.getIntValue("firmwareminorversion");
		int eng = p.getIntValue("firmwareengineeringversion");
		String minStr = (min < 10 ? "0" : "") + min;
		return maj + "." + minStr + (eng > 0 ? String.valueOf((char) ('A' + eng - 1)) : "");
	}

	/** Firmware version as one number, e.g. 3.47 -> 347. */
	int getFWNumber() {
		PAGE00 p = getPage00();
		if (p == null)
			return 0;
		return p.getIntValue("firmwaremajorversion") * 100 + p.getIntValue("firmwareminorversion");
	}

	/**
	 * Sets the supportNNNFW flags from the firmware version (3.47 and later support 347, ...).
	 * The quarter releases 3.83Q3 and 3.85Q4 are 3.83 / 3.85 or later; GS 1.11i is GS firmware
	 * 1.11 or later.
	 */
	void initFWSupport() {
		int fw = getFWNumber();
		if (fw == 0)
			return;
		boolean gs = false;
		try {
			gs = isGS();
		} catch (Exception e) {
		}
		int ver = gs ? fw + 300 : fw;
		support347FW = ver >= 347;
		support348FW = ver >= 348;
		support349FW = ver >= 349;
		support351FW = ver >= 351;
		support361FW = ver >= 361;
		support371FW = ver >= 371;
		support381FW = ver >= 381;
		support383Q3FW = ver >= 383;
		support385Q4FW = ver >= 385;
		supportGS111iFW = gs && fw >= 111;
		supportPowerSaving = support371FW;
		isSupportNewFilter = support361FW;
		supportMediaExtentAccess = support383Q3FW;
	}

	/**
	 * Firmware feature table: key "<feature>" in the sets files holds the first firmware version
	 * that has it (e.g. 3.64). A feature that is not listed is not supported.
	 */
	public boolean isFwSupport(String feature, String fwVersion) {
		String min = getSets(feature, true);
		if (min.equals("not-defined"))
			return false;
		return compareFWVersion(fwVersion, min) >= 0;
	}

	/**
	 * EI command support: key "EI-<command>" in the sets files holds the first firmware version.
	 */
	public boolean isEISupport(String eiCommand, String fwVersion) {
		String min = getSets("EI-" + eiCommand, true);
		if (min.equals("not-defined"))
			return false;
		return compareFWVersion(fwVersion, min) >= 0;
	}

	/** Compares versions like "3.47A" and "3.47": -1, 0, 1. */
	static int compareFWVersion(String a, String b) {
		long va = fwVersionValue(a), vb = fwVersionValue(b);
		return va == vb ? 0 : (va > vb ? 1 : -1);
	}

	static long fwVersionValue(String v) {
		if (v == null)
			return 0;
		v = v.trim();
		long rc = 0;
		String[] parts = v.split("\\.");
		try {
			rc = Long.parseLong(parts[0].replaceAll("[^0-9]", "")) * 100000;
			if (parts.length > 1) {
				String digits = parts[1].replaceAll("[^0-9].*$", "");
				String letters = parts[1].substring(digits.length());
				rc += (digits.length() == 0 ? 0 : Long.parseLong(digits)) * 100;
				if (letters.length() > 0 && Character.isLetter(letters.charAt(0)))
					rc += Character.toUpperCase(letters.charAt(0)) - 'A' + 1;
			}
		} catch (NumberFormatException e) {
		}
		return rc;
	}

	public String getModelName() {
		PAGE18 p = getPage18();
		return p == null ? "" : p.getModelName();
	}

	/** The device as the CLI names it: model and unique ID, e.g. "GS 3016, 0x5A3C1". */
	@Override
	public String toString() {
		return getModelName() + ", 0x" + Integer.toHexString(uid).toUpperCase();
	}

	/** Model name without the " (ES)" mark, for the model definition lookups. */
	public String getRealDeviceModelName() {
		PAGE18 p = getPage18();
		return p == null ? "" : p.getRealModelName();
	}

	public String getControllerName() {
		PAGE18 p = getPage18();
		return p == null ? "" : p.getControllerName();
	}

	public String getVendorName() {
		PAGE18 p = getPage18();
		return p == null ? "" : p.getVendorName();
	}

	public String getLogoName() {
		PAGE18 p = getPage18();
		return p == null ? "" : p.getLogoName();
	}

	public String getUIDName() {
		PAGE18 p = getPage18();
		return p == null ? Integer.toHexString(uid).toUpperCase() : p.getUIDName();
	}

	/** The controller's unique id, unsigned. */
	public long getUID() {
		return uid & 0xffffffffL;
	}

	public String getBRVersion() {
		PAGE00 p = getPage00();
		return p == null ? "" : p.getBRVersion();
	}

	public String getBoardID() {
		PAGE00 p = getPage00();
		return p == null ? "" : p.getBoardID();
	}

	public String getCPUType() {
		PAGE00 p = getPage00();
		return p == null ? "" : p.getCPUType();
	}

	/** Cache memory size in MB. */
	public int getCachesize() {
		PAGE00 p = getPage00();
		return p == null ? 0 : p.getCacheSize();
	}

	public String getCachesizeStr() {
		int mb = getCachesize();
		if (mb >= 1024 && mb % 1024 == 0)
			return (mb / 1024) + "GB";
		return mb + "MB";
	}

	public int getMemoryType() {
		PAGE00 p = getPage00();
		return p == null ? 0 : p.getMemoryType();
	}

	public int getSerialNum() {
		PAGE00 p = getPage00();
		return p == null ? 0 : p.getSerialNum();
	}

	public boolean getPOSTSupport() {
		PAGE00 p = getPage00();
		return p != null && p.getPOST();
	}

	public int getSpecMaxDrviePerLD() {
		PAGE00 p = getPage00();
		return p == null ? 0 : p.getMaxSCSIDriveCountPerLD();
	}

	/** true when the controller already has its maximum number of logical drives. */
	public boolean checkSpecMaxLD() {
		PAGE00 p = getPage00();
		if (p == null)
			return false;
		return dataManager.getEIObjects(DataManager.LOGICAL_DRIVES).size() >= p.getMaxLDCount();
	}

	/**
	 * true when the partitions of all logical drives and volumes reach the system maximum (the
	 * per-volume maximum times the maximum logical drive count).
	 */
	public boolean checkSpecMaxSystemPartition() {
		PAGE00 p = getPage00();
		if (p == null)
			return false;
		int count = 0;
		Iterator i = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES).iterator();
		while (i.hasNext()) {
			LogicalDrive ld = (LogicalDrive) i.next();
			if (ld.partitionName != null)
				count += ld.partitionName.length;
		}
		i = dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES).iterator();
		while (i.hasNext()) {
			LogicalVolume lv = (LogicalVolume) i.next();
			if (lv.partitionData != null)
				count += lv.partitionData.length;
		}
		return count >= p.getMaxPartitionCountPerLV() * p.getMaxLDCount();
	}

	/** Model family from the model name, without a maker prefix ("DS 3024"). */
	private String modelFamily() {
		String m = getModelName().trim().toUpperCase();
		if (m.startsWith("EONSTOR"))
			m = m.substring(7).trim();
		return m;
	}

	public boolean isGS() {
		String m = modelFamily();
		return m.startsWith("GS");
	}

	/**
	 * A GS system is a DS system with the file service on top, so it is of the DS family too.
	 */
	public boolean isDS() {
		String m = modelFamily();
		return m.startsWith("DS") || isGS();
	}

	public boolean isESVA() {
		String m = modelFamily();
		return m.startsWith("ESVA");
	}

	public boolean isEV() {
		String m = modelFamily();
		return m.startsWith("EV");
	}

	/**
	 * CPU chipset codes above the G7i's (code 7) are faster.
	 */
	public boolean isCPUStrongerThanG7i() {
		PAGE00 p = getPage00();
		return p != null && p.getCPUchipsettype() > 7;
	}

	/** 1024-drive addressing (two-byte SCSI ids) from firmware 3.81 on. */
	public boolean isFW256DiskSupport() {
		return getFWNumber() >= 381 || (isGS() && getFWNumber() > 0);
	}

	/* ------------------------------------------------------------------ */
	/* redundancy                                                          */
	/* ------------------------------------------------------------------ */

	public boolean isRedundantEnabled() {
		PAGE52 p = getPage52();
		return p != null && p.enableRedundant();
	}

	public boolean isActiveMode() {
		PAGE52 p = getPage52();
		return p != null && p.isActiveMode();
	}

	public boolean isAssignByLocation() {
		PAGE52 p = getPage52();
		return p != null && p.isAssignByCtlrRole();
	}

	public boolean isDedicatedMode() {
		PAGE110 p = getPage110();
		return p != null && p.isDedicatedMode();
	}

	public boolean isSharedMode() {
		PAGE110 p = getPage110();
		return p != null && p.isSharedMode();
	}

	public PeripheralDeviceStatus getPeripheralDeviceStatus() {
		return (PeripheralDeviceStatus) pageObject(DataManager.PERIPHERAL_DEVICE_STATUS);
	}

	/**
	 * Reads the peripheral device status (EI 0x29) into dataManager.
	 */
	public void initPeripheralDevice() throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getPeripheralDevice());
		dataManager.addData(DataManager.PERIPHERAL_DEVICE_STATUS, new PeripheralDeviceStatus(eiData(reply), this));
	}

	/** Redundant controller status (peripheral device status), -1 when unknown. */
	public int getRedundantStatus() {
		PeripheralDeviceStatus p = getPeripheralDeviceStatus();
		return p == null ? -1 : p.getRedundantStatus();
	}

	public String getRedundantStatusString() {
		int s = getRedundantStatus();
		switch (s) {
			case 0: return "Disabled";
			case 1: return "Scanning";
			case 17: return "Enabled";
			case 18: return "Enabled";
			case 2: return "Failed";
			case 3: return "Degraded";
			default: return s < 0 ? "Unknown" : ((s & 0x10) != 0 ? "Enabled" : "Unknown");
		}
	}

	/**
	 * Serial number of the partner controller (page 0/0 of the secondary controller); -1 when
	 * there is none.
	 */
	public void initRedundantContrllerSerialNumber() {
		redundantSerialNumber = -1;
		if (!isRedundantEnabled())
			return;
		int rStatus = getRedundantStatus();
		if (rStatus != 17 && rStatus != 18)
			return;
		try {
			HashMap pages = getControllerPagesData(new int[][] {{0, 0, getPageSize(0, 0)}}, Agent.PASS_CMD_TO_SECONDARY);
			PAGE00 p = (PAGE00) pages.get(new Integer(0));
			if (p != null)
				redundantSerialNumber = p.getSerialNum() & 0xffffffffL;
		} catch (Exception e) {
			Tool.printDebugMsg("initRedundantContrllerSerialNumber ", e);
		}
	}

	public String getRedundantSerialNumberStr() {
		if (redundantSerialNumber == -1)
			return "";
		return redundantSerialNumber + " (0x" + Long.toHexString(redundantSerialNumber).toUpperCase() + ")";
	}

	/**
	 * Slot of the controller this session talks to: 0 = slot A, 1 = slot B (page 5/2 mode flags
	 * bit 0x10 marks slot B).
	 */
	public int getControllerSlot() {
		PAGE52 p = getPage52();
		if (p == null)
			return 0;
		return ((p.getCurrentRedundantConMode() & 0x10) != 0) ? 1 : 0;
	}

	/* ------------------------------------------------------------------ */
	/* loading                                                             */
	/* ------------------------------------------------------------------ */

	/**
	 * Loads everything in the order NotifyHandleThread.initAllData uses: pages, channels,
	 * peripheral device, SAF-TE/SES enclosures, disks, logical drives, logical volumes,
	 * SSD-cache pools.
	 */
	public void initAllData() throws AgentException, EIException {
		initControllerPagesData();
		initAllChannels();
		initPeripheralDevice();
		initAllSAFTEDevices();
		initAllDisks();
		initAllLogicalDrives();
		initAllLogicalVolumes();
		// the host LUN maps: free-LUN and mapping checks read LUN_FILTER and hLunList
		initAllHostLuns();
		try {
			initAllSSDCachePools();
		} catch (Exception e) {
			Tool.printDebugMsg("initAllSSDCachePools ", e);
		}
		// the data services of a controller with the object interface (pools, their media extents,
		// snapshot sets and tables): the commands on pools and their volumes look them up here
		try {
			if (objInterfaceIdCode <= 0)
				initObjInterfaceIdentifierCode();
			if (objInterfaceIdCode > 0)
				initAllSASAndBASAndBAT();
		} catch (Exception e) {
			Tool.printDebugMsg("initAllSASAndBASAndBAT ", e);
		}
	}

	/**
	 * Reads every channel (EI 0x11 by physical index 0 .. total channel count-1).
	 */
	public void initAllChannels() throws AgentException, EIException {
		PAGE00 p = getPage00();
		if (p == null) {
			initControllerPagesData(new int[][] {{0, 0, getPageSize(0, 0)}});
			p = getPage00();
		}
		ArrayList list = new ArrayList();
		int count = p == null ? 0 : p.getTotalChannelCount();
		for (int i = 0; i < count; i++) {
			byte[] reply = sendEI(eiCmd.getChannelData(i, 1, 0, 1));
			list.add(new Channel(eiData(reply), this));
		}
		dataManager.addData(DataManager.CHANNELS, list);
	}

	/**
	 * Drive list (EI 0x21): rows {logical channel, SCSI id, LUN, status/device type}.
	 * logicalChl 255 = all channels; type 0 = members of logicalDriveID, 255 = every device.
	 * Reply data: count (2 bytes) at 8, entries from 12, 8 bytes each: channel (1), LUN (1),
	 * SCSI id (2), status/type (1), 3 reserved.
	 */
	public int[][] getSCSIDriveDeviceList(int logicalChl, int type, int logicalDriveID) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getSCSIDriveDeviceList(logicalChl, type, logicalDriveID, isFW256DiskSupport() ? 2 : 1));
		int count = Tool.getInt(reply, 8, 2);
		int[][] rc = new int[count][4];
		for (int i = 0; i < count; i++) {
			int off = 12 + i * 8;
			rc[i][0] = Tool.getInt(reply, off, 1);
			rc[i][1] = Tool.getInt(reply, off + 2, 2);
			rc[i][2] = Tool.getInt(reply, off + 1, 1);
			rc[i][3] = Tool.getInt(reply, off + 4, 1);
		}
		return rc;
	}

	/**
	 * Reads one drive (EI 0x22) as a Disk.
	 */
	Disk readDisk(int logicalChl, int scsiID, int lun) throws AgentException, EIException {
		boolean k1 = isFW256DiskSupport();
		byte[] ipb = k1 ? eiCmd.getSCSIDriveDevice1K(logicalChl, scsiID, lun)
				: (support381FW ? eiCmd.getSCSIDriveDevice381(logicalChl, scsiID, lun) : eiCmd.getSCSIDriveDevice(logicalChl, scsiID, lun));
		byte[] reply = sendEI(ipb);
		return new Disk(eiData(reply), this, support381FW, k1);
	}

	/**
	 * Reads every drive of the drive list (drives, not enclosure devices).
	 */
	public void initAllDisks() throws AgentException, EIException {
		int[][] list = getSCSIDriveDeviceList(255, 255, 0);
		ArrayList disks = new ArrayList();
		for (int i = 0; i < list.length; i++) {
			if (list[i][3] == 141)	// SES enclosure device, not a drive
				continue;
			try {
				disks.add(readDisk(list[i][0], list[i][1], list[i][2]));
			} catch (EIException e) {
				Tool.printDebugMsg("initAllDisks ", e);
			}
		}
		dataManager.addData(DataManager.DISKS, disks);
	}

	/**
	 * Reads a drive that a notify names and adds it to the disk list.
	 */
	public Disk getAndSetNewDisk(int logicalChl, int scsiID, int lun) throws AgentException, EIException {
		Disk disk = readDisk(logicalChl, scsiID, lun);
		ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
		synchronized (disks) {
			disks.add(disk);
		}
		return disk;
	}

	/**
	 * Id list reply (EI 0x31 / 0x61): count (2 bytes) at 8, 4-byte ids from 12.
	 */
	static int[] idList(byte[] reply) {
		int count = Tool.getInt(reply, 8, 2);
		int[] rc = new int[count];
		for (int i = 0; i < count; i++)
			rc[i] = Tool.getInt(reply, 12 + i * 4, 4);
		return rc;
	}

	LogicalDrive readLogicalDrive(int id) throws AgentException, EIException {
		if (support347FW) {
			byte[] reply = sendEI(eiCmd.getLogicalDrive347(id));
			return new LogicalDrive347(eiData(reply), this);
		}
		byte[] reply = sendEI(eiCmd.getLogicalDrive342(id));
		return new LogicalDrive342(eiData(reply), this);
	}

	/**
	 * Reads every logical drive (EI 0x31 list, then 0x32 each); the deleted ones the list also
	 * names are initAllDeletedLDs'.
	 */
	public void initAllLogicalDrives() throws AgentException, EIException {
		int[] ids = idList(sendEI(eiCmd.getLogicalDriveList(0)));
		ArrayList lds = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			LogicalDrive ld = readLogicalDrive(ids[i]);
			if (!ld.isDeleted())
				lds.add(ld);
		}
		dataManager.addData(DataManager.LOGICAL_DRIVES, lds);
	}

	LogicalVolume readLogicalVolume(int id) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getLogicalVolume(id));
		return new LogicalVolume347(eiData(reply), this);
	}

	/**
	 * Reads every logical volume (EI 0x61 list, then 0x62 each).
	 */
	public void initAllLogicalVolumes() throws AgentException, EIException {
		int[] ids = idList(sendEI(eiCmd.getLogicalVolumeList()));
		ArrayList lvs = new ArrayList();
		for (int i = 0; i < ids.length; i++)
			lvs.add(readLogicalVolume(ids[i]));
		dataManager.addData(DataManager.LOGICAL_VOLUMES, lvs);
	}

	/* ------------------------------------------------------------------ */
	/* SAF-TE / SES enclosures                                             */
	/* ------------------------------------------------------------------ */

	/** EI function codes of the enclosure service (no builder in CreateEICmd). */
	static final int EI_GET_LOGICAL_UNITS = 0x2A;
	static final int EI_GET_LOGICAL_UNIT_DEVICE_STATUS = 0x2B;

	static byte[] enclosureCmd(int code, int descriptor) {
		byte[] rc = new byte[8];
		rc[0] = 0;
		rc[1] = 1;
		Tool.setValue(rc, code, 2, 2);
		Tool.setValue(rc, descriptor, 4, 4);
		return rc;
	}

	/** Reads the enclosure units and the status of their devices (sensor readings, slots, LEDs). */
	public void initAllSAFTEDevices() throws AgentException, EIException {
		ConcurrentHashMap units = new ConcurrentHashMap();
		initAllSAFTEDevices(units, true);
		SAFTEDevices = units;
	}

	/**
	 * Reads the enclosure logical units and their devices (EI 0x2A) into units: each unit maps to
	 * a CopyOnWriteArrayList of its devices. Reply data: unit count (2) at 8, then per unit:
	 * descriptor (4), length (2), device count (2), the unit's raw block, then per device:
	 * descriptor (4), length (2), 2 reserved, the device's raw block, and its FRU ID record is
	 * read. When pollOnly, the devices' status is read as well.
	 */
	public void initAllSAFTEDevices(Map units, boolean pollOnly) throws AgentException, EIException {
		byte[] reply = sendEI(enclosureCmd(EI_GET_LOGICAL_UNITS, 0));
		int unitCount = Tool.getInt(reply, 8, 2);
		int off = 12;
		int i2c = 0, ses = 0;
		for (int u = 0; u < unitCount; u++) {
			int descriptor = Tool.getInt(reply, off, 4);
			int len = Tool.getInt(reply, off + 4, 2);
			int devCount = Tool.getInt(reply, off + 6, 2);
			byte[] raw = new byte[len];
			System.arraycopy(reply, off + 8, raw, 0, len);
			off += 8 + len;
			SAFTEUnit unit = new SAFTEUnit(this, raw, descriptor);
			if (unit.typeCode == SAFTECode.CUSTOMABLE_I2C_PERIPHERAL_DEVICE)
				unit.I2CIndex = i2c++;
			else if (unit.typeCode == SAFTECode.SES_MANAGEMENT_DEVICE)
				unit.SESIndex = ses++;
			CopyOnWriteArrayList devs = new CopyOnWriteArrayList();
			for (int d = 0; d < devCount; d++) {
				int dDescriptor = Tool.getInt(reply, off, 4);
				int dLen = Tool.getInt(reply, off + 4, 2);
				byte[] dRaw = new byte[dLen];
				System.arraycopy(reply, off + 8, dRaw, 0, dLen);
				off += 8 + dLen;
				SAFTEDevice dev = createSAFTEDevice(new SAFTEDevice(this, dRaw, dDescriptor, unit));
				getSAFTEFruId(dev);
				if (pollOnly) {
					try {
						getDeviceStatus(dev);
					} catch (Exception e) {
					}
				}
				devs.add(dev);
			}
			units.put(unit, devs);
		}
	}

	/**
	 * The typed form of an enclosure device (Fan, PowerSupply, Slot ...) by its type code.
	 */
	SAFTEDevice createSAFTEDevice(SAFTEDevice d) {
		d.parseFields();
		switch (d.typeCode) {
			case SAFTECode.POWER_SUPPLY: return new PowerSupply(d);
			case SAFTECode.FAN: return new Fan(d);
			case SAFTECode.TEMPERATURE_SENSOR: return new TemperatureSensor(d);
			case SAFTECode.UPS: return new UPS(d);
			case SAFTECode.VOLTAGE_SENSOR: return new VoltageSensor(d);
			case SAFTECode.CURRENT_SENSOR: return new CurrentSensor(d);
			case SAFTECode.TEMPERATURE_OUT_OF_RANGE_FLAG: return new TempOutOfRangeSignal(d);
			case SAFTECode.DOOR: return new Door(d);
			case SAFTECode.SPEAKER: return new Speaker(d);
			case SAFTECode.BB_BATTERY: return new Battery(d);
			case SAFTECode.CBM: return new FlashCBM(d);
			case SAFTECode.HOST_BOARD: return new HostBoard(d);
			case SAFTECode.SLOT: return new Slot(d);
			case SAFTECode.ENCLOSURE_DRAWER: return new EnclosureDrawer(d);
			default: return d;
		}
	}

	/**
	 * Reads the FRU ID record of an enclosure device (general target 0x2A with a length and an
	 * offset; reply data 16-19 total length, 20-23 length sent, the record from 28) into its
	 * safteFruId. A device without a record answers an error and keeps none.
	 */
	void getSAFTEFruId(SAFTEDevice dev) {
		try {
			byte[] b = eiData(sendEI(new jalterix.message.CreateGeneralTargetCmd().getDeviceConfigurationFruId(0, dev.descriptor, EI_REPLY_SIZE - 36, 0)));
			dev.getFruIdTotalLength(b);
			dev.parseFruId(b, 0);
			dev.safteFruId = new jalterix.data.SafteFruId(dev.FruId, this);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the status of one enclosure device (EI 0x2B; status data from reply byte 8) into it.
	 */
	public void getDeviceStatus(SAFTEDevice dev) throws AgentException, EIException {
		byte[] reply = sendEI(enclosureCmd(EI_GET_LOGICAL_UNIT_DEVICE_STATUS, dev.descriptor));
		byte[] data = eiData(reply);
		dev.status = Tool.getInt(data, 0, 1);
		dev.statusByte = data;
		dev.parseStatus(data);
	}

	/** Number of I2C enclosure units. */
	public int getI2CCount() {
		int rc = 0;
		Iterator i = new ArrayList(SAFTEDevices.keySet()).iterator();
		while (i.hasNext()) {
			if (((SAFTEUnit) i.next()).typeCode == SAFTECode.CUSTOMABLE_I2C_PERIPHERAL_DEVICE)
				rc++;
		}
		return rc;
	}

	/* ------------------------------------------------------------------ */
	/* object access                                                       */
	/* ------------------------------------------------------------------ */

	/** Copy of a dataManager list, safe to walk while notifies replace the list. */
	private ArrayList objects(int key) {
		return new ArrayList(dataManager.getEIObjects(key));
	}

	/** Channel by logical channel number. */
	public Channel getChannelObject(int logicalChl) {
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.getLogicalChannelNumber() == logicalChl)
				return ch;
		}
		return null;
	}

	/**
	 * Channel by logical channel number and kind: type 1 = host channel, 0 = drive channel.
	 */
	public Channel getChannelObject(int logicalChl, int type) {
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.getLogicalChannelNumber() != logicalChl)
				continue;
			if ((type == 1) == ch.isHost())
				return ch;
		}
		return getChannelObject(logicalChl);
	}

	public Channel[] getHostChannel() {
		ArrayList rc = new ArrayList();
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.isHost())
				rc.add(ch);
		}
		return (Channel[]) rc.toArray(new Channel[rc.size()]);
	}

	public Channel[] getDriveChannel() {
		ArrayList rc = new ArrayList();
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.isDrive())
				rc.add(ch);
		}
		return (Channel[]) rc.toArray(new Channel[rc.size()]);
	}

	/** Network (LAN) channels: the management port and the iSCSI host channels. */
	public Channel[] getNetworkChannel() {
		ArrayList rc = new ArrayList();
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.isNetwork())
				rc.add(ch);
		}
		return (Channel[]) rc.toArray(new Channel[rc.size()]);
	}

	public Channel getNetworkChannelObjectByPhy(int phyChl) {
		Channel[] chs = getNetworkChannel();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].getPhysicalChannelNumber() == phyChl)
				return chs[i];
		}
		return null;
	}

	public ArrayList<Channel> getISCSI_Channel() {
		ArrayList<Channel> rc = new ArrayList<Channel>();
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.isNetHost())
				rc.add(ch);
		}
		return rc;
	}

	public int transferLogicalChannelToPhysical(int logicalChl) {
		Channel ch = getChannelObject(logicalChl);
		return ch == null ? -1 : ch.getPhysicalChannelNumber();
	}

	/** type 1 = host channel, 0 = drive channel. */
	public int transferLogicalChannelToPhysical(int logicalChl, int type) {
		Channel ch = getChannelObject(logicalChl, type);
		return ch == null ? -1 : ch.getPhysicalChannelNumber();
	}

	public int transferPhysicalChannelToLogical(int phyChl) {
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.getPhysicalChannelNumber() == phyChl)
				return ch.getLogicalChannelNumber();
		}
		return -1;
	}

	public boolean isPhysicalChannelNumHost(int phyChl) {
		Iterator i = objects(DataManager.CHANNELS).iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			if (ch.getPhysicalChannelNumber() == phyChl)
				return ch.isHost();
		}
		return false;
	}

	public boolean isLogicalChannelNumISCSI(int logicalChl) {
		Channel ch = getChannelObject(logicalChl, 1);
		return ch != null && ch.isNetHost();
	}

	public boolean isLogicalChannelNumFibreSCSISAS(int logicalChl) {
		Channel ch = getChannelObject(logicalChl, 1);
		return ch != null && (ch.isFibreHost() || ch.isSCSIHost() || ch.isSASHost());
	}

	private boolean anyHost(int kind) {
		Channel[] chs = getHostChannel();
		for (int i = 0; i < chs.length; i++) {
			switch (kind) {
				case 0: if (chs[i].isFibreHost()) return true; break;
				case 1: if (chs[i].isSASHost()) return true; break;
				case 2: if (chs[i].isInfiniBandHost()) return true; break;
				case 3: if (chs[i].isNetHost()) return true; break;
				case 4: if (chs[i].isFibreHost() && chs[i].isFibre16G()) return true; break;
				case 5: if (chs[i].isSCSIHost()) return true; break;
			}
		}
		return false;
	}

	/** A host channel is fibre. */
	public boolean isHCFibre() {
		return anyHost(0);
	}

	public boolean isHCSAS() {
		return anyHost(1);
	}

	public boolean isHCInfiniBand() {
		return anyHost(2);
	}

	/** A host channel is iSCSI. */
	public boolean isISCSI() {
		return anyHost(3);
	}

	public boolean isFibre() {
		return anyHost(0);
	}

	public boolean isFibre16G() {
		return anyHost(4);
	}

	/** The host side is fibre, SCSI or SAS (not iSCSI only). */
	public boolean isFibreSCSISAS() {
		return anyHost(0) || anyHost(1) || anyHost(5);
	}

	/** The drive channels are SATA. */
	public boolean isDrvChlSATA() {
		Channel[] chs = getDriveChannel();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].getChannelType() == Channel.SATA)
				return true;
		}
		return false;
	}

	/**
	 * Channel priority of the host side: {fibre present, SAS present, iSCSI present} (Boolean).
	 */
	public ArrayList getChlPrority(ArrayList channels) {
		Boolean fibre = Boolean.FALSE, sas = Boolean.FALSE, iscsi = Boolean.FALSE;
		for (int i = 0; i < channels.size(); i++) {
			Channel ch = (Channel) channels.get(i);
			if (ch.isFibreHost())
				fibre = Boolean.TRUE;
			else if (ch.isSASHost())
				sas = Boolean.TRUE;
			else if (ch.isNetHost())
				iscsi = Boolean.TRUE;
		}
		ArrayList rc = new ArrayList();
		rc.add(fibre);
		rc.add(sas);
		rc.add(iscsi);
		return rc;
	}

	/** The iSCSI channels trunked together with the given one (itself included); null if it is in none. */
	public ArrayList getTrunkGroupByChNum(int phyChl) {
		ArrayList rc = new ArrayList();
		Channel ch = getNetworkChannelObjectByPhy(phyChl);
		if (ch == null)
			return rc;
		String group;
		try {
			group = ch.getTrunkGroupId(ch.getIPEntry(new ArrayList()));
		} catch (Exception e) {
			return rc;
		}
		if (group == null || group.length() == 0)
			return null;
		Channel[] chs = getNetworkChannel();
		for (int i = 0; i < chs.length; i++) {
			try {
				if (group.equals(chs[i].getTrunkGroupId(chs[i].getIPEntry(new ArrayList()))))
					rc.add(chs[i]);
			} catch (Exception e) {
			}
		}
		return rc;
	}

	/**
	 * IPv4 address of the management port (out-of-band); null when there is none. The channels
	 * are read first when the device holds none yet (callers use it before initAllData).
	 */
	public String getManagementPortV4IP() throws AgentException, EIException {
		if (objects(DataManager.CHANNELS).size() == 0)
			initAllChannels();
		Channel[] chs = getNetworkChannel();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].isManagementPort()) {
				try {
					String ip;
					if (supportNewIPStruc()) {
						// entries with a flag word: the static entry, or the dynamic one when assigned
						byte[][] entries = chs[i].getV6IPEntry(new ArrayList());
						ip = chs[i].getIPStringArray(chs[i].getV6ChannelType()[0] > 0 && entries[0] != null ? entries[0] : entries[1])[0];
					} else
						ip = chs[i].getIPString(chs[i].getIPEntry(new ArrayList()));
					return ip == null || ip.length() == 0 ? null : ip;
				} catch (java.net.UnknownHostException e) {
					return null;
				}
			}
		}
		return null;
	}

	public String getOutBandV4IP() {
		try {
			return getManagementPortV4IP();
		} catch (Exception e) {
			Tool.printDebugMsg("getOutBandV4IP ", e);
			return null;
		}
	}

	/** IPv6 address of the management port, or null. */
	public String getOutBandV6IP() {
		Channel[] chs = getNetworkChannel();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].isManagementPort()) {
				try {
					byte[][] v6 = chs[i].getV6IPEntry(new ArrayList());
					if (v6 != null && v6.length > 0 && v6[0] != null)
						return java.net.InetAddress.getByAddress(Tool.getByte(v6[0], 0, 16)).getHostAddress();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/** Addresses (4-byte IPv4) of the iSCSI host channels that have one. */
	public byte[][] getHostChlIpAddress() {
		ArrayList rc = new ArrayList();
		Iterator i = getISCSI_Channel().iterator();
		while (i.hasNext()) {
			Channel ch = (Channel) i.next();
			try {
				String ip = ch.getIPString(ch.getIPEntry(new ArrayList()));
				if (ip == null || ip.length() == 0 || ip.equals("0.0.0.0"))
					continue;
				rc.add(java.net.InetAddress.getByName(ip).getAddress());
			} catch (Exception e) {
			}
		}
		return (byte[][]) rc.toArray(new byte[rc.size()][]);
	}

	/**
	 * The host board records (getHostBoardDetail's: 0 board index, 1 name, 2 enabled, 3 serial
	 * number, 4 controller slot, 5 physical channels, 6 on-board) of board hbIndex on either
	 * controller, or of every board when hbIndex is -1.
	 */
	public Vector getHostBoardByIndex(int hbIndex) {
		Vector rc = new Vector();
		Vector[][] boards = getHostBoardDetail();
		for (int i = 0; i < boards.length; i++) {
			if (hbIndex != -1 && i != hbIndex)
				continue;
			for (int slot = 0; slot < boards[i].length; slot++) {
				if (boards[i][slot] != null)
					rc.add(boards[i][slot]);
			}
		}
		return rc;
	}

	/**
	 * Host boards by board index and controller slot: [board index][slot (0 = A, 1 = B)] -> the
	 * board's record: 0 board index, 1 name, 2 enabled, 3 serial number, 4 controller slot,
	 * 5 the physical channel numbers on the board, 6 on-board. Read from the HostBoard enclosure
	 * devices.
	 */
	public Vector[][] getHostBoardDetail() {
		ArrayList boards = new ArrayList();
		int max = 0;
		Iterator u = new ArrayList(SAFTEDevices.values()).iterator();
		while (u.hasNext()) {
			Iterator d = ((List) u.next()).iterator();
			while (d.hasNext()) {
				Object o = d.next();
				if (o instanceof HostBoard) {
					boards.add(o);
					max = Math.max(max, ((HostBoard) o).getHostBoardIndex() + 1);
				}
			}
		}
		boolean localIsA = (getControllerSlot() == 0);
		Vector[][] rc = new Vector[max][2];
		for (int i = 0; i < boards.size(); i++) {
			HostBoard hb = (HostBoard) boards.get(i);
			// a board of the peer controller's unit sits in the slot this controller is not in
			boolean peer = (hb.safteUnit.typeCode == 2) && ((hb.safteUnit.controllerState >> 1 & 0x1) == 1);
			int slot = (localIsA != peer) ? 0 : 1;
			ArrayList chs = new ArrayList();
			byte[] map = hb.physicalChannelIndexBitmap;
			for (int b = 0; map != null && b < map.length * 8; b++)
				if ((map[b / 8] >> (b % 8) & 0x1) == 1)
					chs.add(Integer.valueOf(b));
			Vector v = new Vector();
			v.add(Integer.valueOf(hb.getHostBoardIndex()));
			v.add(hb.deviceString);
			v.add(Boolean.valueOf(hb.isStatusEnable()));
			v.add(Integer.valueOf(hb.safteFruId != null ? (int) hb.safteFruId.getSN() : 0));
			v.add(Integer.valueOf(slot));
			v.add(chs);
			v.add(Boolean.valueOf(hb.isOnBoard()));
			rc[hb.getHostBoardIndex()][slot] = v;
		}
		return rc;
	}

	/* disks */

	public Disk getDiskObject(int logicalChl, int scsiID) {
		Iterator i = objects(DataManager.DISKS).iterator();
		while (i.hasNext()) {
			Disk d = (Disk) i.next();
			if (d.getLogicalChannelNumber() == logicalChl && d.getScsiID() == scsiID)
				return d;
		}
		return null;
	}

	public Disk getDiskObjectByPhyChl(int phyChl, int scsiID) {
		Iterator i = objects(DataManager.DISKS).iterator();
		while (i.hasNext()) {
			Disk d = (Disk) i.next();
			if (d.getPhysicalChannelNumber() == phyChl && d.getScsiID() == scsiID)
				return d;
		}
		return null;
	}

	/** Disk by "<channel>.<id>" (decimal). */
	public Disk getDiskObjectByStr(String chlId) {
		String[] s = chlId.trim().split("\\.");
		if (s.length < 2)
			return null;
		try {
			return getDiskObject(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Disk in the given (cumulated) slot number. */
	public Disk getDriveBySlot(int slot) {
		Iterator i = objects(DataManager.DISKS).iterator();
		while (i.hasNext()) {
			Disk d = (Disk) i.next();
			if (d.getSlotNumber() == slot)
				return d;
		}
		return null;
	}

	/** Member disks of a logical drive (HashMap of "<ch>.<id>" -> Disk). */
	public HashMap getLdMember(int ldID) {
		HashMap rc = new HashMap();
		Iterator i = objects(DataManager.DISKS).iterator();
		while (i.hasNext()) {
			Disk d = (Disk) i.next();
			if (d.getLogicalDriveID() == ldID)
				rc.put(d.getLogicalChannelNumber() + "." + d.getScsiID(), d);
		}
		return rc;
	}

	/**
	 * Enclosure position of a disk: {enclosure number, enclosure serial, slot number} as strings.
	 */
	public Vector getSlotOfEnclosureByDisk(Disk disk) {
		Vector rc = new Vector();
		Iterator u = new ArrayList(SAFTEDevices.keySet()).iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			List devs = (List) SAFTEDevices.get(unit);
			int slotNo = 0;
			for (int i = 0; i < devs.size(); i++) {
				Object o = devs.get(i);
				if (!(o instanceof Slot))
					continue;
				slotNo++;
				Slot s = (Slot) o;
				if (s.channelNum == disk.getLogicalChannelNumber() && s.deviceID == disk.getScsiID()) {
					rc.add(String.valueOf(unit.enclosureID < 0 ? 0 : unit.enclosureID));
					rc.add(unit.SN == null ? "" : unit.SN);
					rc.add(String.valueOf(slotNo));
					return rc;
				}
			}
		}
		rc.add("0");
		rc.add("");
		rc.add(String.valueOf(disk.getSlotNumber()));
		return rc;
	}

	/**
	 * Enclosure id of the JBOD that holds the disk; -1 for a disk of the controller's own
	 * enclosure (callers treat -1 as an internal disk) or one in no slot.
	 */
	public int getJBODIdByDisk(Disk disk) {
		Iterator u = new ArrayList(SAFTEDevices.keySet()).iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			Iterator d = ((List) SAFTEDevices.get(unit)).iterator();
			while (d.hasNext()) {
				Object o = d.next();
				if (o instanceof Slot && ((Slot) o).channelNum == disk.getLogicalChannelNumber()
						&& ((Slot) o).deviceID == disk.getScsiID())
					return unit.isRAID() ? -1 : unit.enclosureID;
			}
		}
		return -1;
	}

	/** Disks in the slots of an enclosure unit. */
	public ArrayList<Disk> getDrivesBySafteUnit(SAFTEUnit unit) {
		ArrayList<Disk> rc = new ArrayList<Disk>();
		List devs = (List) SAFTEDevices.get(unit);
		if (devs == null)
			return rc;
		for (int i = 0; i < devs.size(); i++) {
			Object o = devs.get(i);
			if (o instanceof Slot) {
				Disk d = getDiskObject(((Slot) o).channelNum, ((Slot) o).deviceID);
				if (d != null)
					rc.add(d);
			}
		}
		return rc;
	}

	public boolean isRaidSafteUnit(SAFTEUnit unit) {
		return unit.isRAID();
	}

	/** Logical drives with a member disk in the enclosure unit. */
	public ArrayList getLogicalDrivesBySafteUnit(SAFTEUnit unit) {
		ArrayList rc = new ArrayList();
		Iterator d = getDrivesBySafteUnit(unit).iterator();
		while (d.hasNext()) {
			Disk disk = (Disk) d.next();
			LogicalDrive ld = getLDObject(disk.getLogicalDriveID());
			if (ld != null && !rc.contains(ld))
				rc.add(ld);
		}
		return rc;
	}

	/** The enclosure unit holding the member disks of a logical drive. */
	public SAFTEUnit getSAFTEUnitByLogicalDrive(LogicalDrive ld) {
		Iterator u = new ArrayList(SAFTEDevices.keySet()).iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			if (getLogicalDrivesBySafteUnit(unit).contains(ld))
				return unit;
		}
		return null;
	}

	/* logical drives and volumes */

	public LogicalDrive getLDObject(int ldID) {
		Iterator i = objects(DataManager.LOGICAL_DRIVES).iterator();
		while (i.hasNext()) {
			LogicalDrive ld = (LogicalDrive) i.next();
			if (ld.getLogicalDriveID() == ldID)
				return ld;
		}
		return null;
	}

	public LogicalDrive getLogicalDriveObject(int ldID) {
		return getLDObject(ldID);
	}

	public LogicalVolume getLogicalVolumeObject(int lvID) {
		Iterator i = objects(DataManager.LOGICAL_VOLUMES).iterator();
		while (i.hasNext()) {
			LogicalVolume lv = (LogicalVolume) i.next();
			if (lv.getId() == lvID)
				return lv;
		}
		return null;
	}

	/** Logical volume by its id in hex. */
	public LogicalVolume getLVInforStruct(String lvID) {
		try {
			return getLogicalVolumeObject((int) Long.parseLong(lvID.trim(), 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The SSD-cache pool that a logical drive is (SSD_CACHE_POOLS list). */
	public LogicalDrive getSSDCachePoolObject(int ldID) {
		Iterator i = objects(DataManager.SSD_CACHE_POOLS).iterator();
		while (i.hasNext()) {
			LogicalDrive ld = (LogicalDrive) i.next();
			if (ld.getLogicalDriveID() == ldID)
				return ld;
		}
		return null;
	}

	/** The object (LD or LV) holding partitions, by id. */
	private EIObject ldOrLv(long id) {
		LogicalDrive ld = getLDObject((int) id);
		if (ld != null)
			return ld;
		return getLogicalVolumeObject((int) id);
	}

	private long[][] partitions(EIObject o) throws AgentException, EIException {
		if (o instanceof LogicalDrive) {
			LogicalDrive ld = (LogicalDrive) o;
			if (ld.partitionData == null)
				updatePartitionData(ld, ld.getId());
			return ld.partitionData;
		}
		LogicalVolume lv = (LogicalVolume) o;
		if (lv.partitionData == null)
			updatePartitionData(lv, lv.getId());
		return lv.partitionData;
	}

	/**
	 * Partitions of a logical drive or volume: each a Vector {Long offset, Long size, Long tag}.
	 */
	public ArrayList getPartitionAllList(int ldlvID) throws AgentException, EIException {
		ArrayList rc = new ArrayList();
		EIObject o = ldOrLv(ldlvID);
		if (o == null)
			return rc;
		long[][] p = partitions(o);
		if (p == null)
			return rc;
		for (int i = 0; i < p.length; i++) {
			Vector v = new Vector();
			v.add(new Long(p[i][0]));
			v.add(new Long(p[i][1]));
			v.add(new Long(p[i][2]));
			rc.add(v);
		}
		return rc;
	}

	/** One partition: Vector {Long offset, Long size, String name}. */
	public Vector getPartitionData(int ldlvID, int partIdx) throws AgentException, EIException {
		return getPartitionData((long) ldlvID, partIdx);
	}

	public Vector getPartitionData(long ldlvID, int partIdx) throws AgentException, EIException {
		Vector rc = new Vector();
		EIObject o = ldOrLv(ldlvID);
		if (o == null)
			return rc;
		long[][] p = partitions(o);
		if (p == null || partIdx < 0 || partIdx >= p.length)
			return rc;
		rc.add(new Long(p[partIdx][0]));
		rc.add(new Long(p[partIdx][1]));
		String name = "";
		if (o instanceof LogicalDrive)
			name = ((LogicalDrive) o).getPartitionName(partIdx);
		rc.add(name == null ? "" : name);
		return rc;
	}

	/** Partition tag (the controller's partition identifier) of a partition index. */
	public int getPartitionTag(int ldlvID, int partIdx) throws AgentException, EIException {
		return getPartitionTag((long) ldlvID, partIdx);
	}

	public int getPartitionTag(long ldlvID, int partIdx) throws AgentException, EIException {
		EIObject o = ldOrLv(ldlvID);
		if (o == null)
			return -1;
		long[][] p = partitions(o);
		if (p == null || partIdx < 0 || partIdx >= p.length)
			return -1;
		return (int) p[partIdx][2];
	}

	/** Size of a partition (MB); 0 when the partition data cannot be read. */
	public long getSizeByLdLvId(int ldlvID, int partIdx) {
		try {
			Vector v = getPartitionData(ldlvID, partIdx);
			return v.size() < 2 ? 0 : ((Long) v.get(1)).longValue();
		} catch (Exception e) {
			Tool.printDebugMsg("getSizeByLdLvId ", e);
			return 0;
		}
	}

	/** Highest virtual-volume index in use among the SASs (0 when none). */
	public int getMaxVLvIndex() {
		int max = 0;
		Iterator i = objects(DataManager.SASs).iterator();
		while (i.hasNext()) {
			EIObject o = (EIObject) i.next();
			try {
				String v = ((jalterix.dataService.SAS) o).getVLvIndexAttribute();
				if (v != null && v.length() > 0)
					max = Math.max(max, Integer.parseInt(v.trim()));
			} catch (Exception e) {
			}
		}
		return max;
	}

	/* ------------------------------------------------------------------ */
	/* refresh                                                             */
	/* ------------------------------------------------------------------ */

	/**
	 * Re-reads one object from the controller into the same object and returns it: pages,
	 * peripheral device status, channels, disks, logical drives and volumes by their EI commands;
	 * the data service objects through their update members.
	 */
	public EIObject refreshEIObjectData(EIObject o) throws AgentException, EIException {
		if (o == null)
			return null;
		if (o instanceof PeripheralDeviceStatus) {
			o.source = eiData(sendEI(eiCmd.getPeripheralDevice()));
			return o;
		}
		if (o.getClass().getSimpleName().startsWith("PAGE"))
			return refreshPage(o);
		if (o instanceof Channel) {
			Channel ch = (Channel) o;
			o.source = eiData(sendEI(eiCmd.getChannelData(ch.getPhysicalChannelNumber(), 1, 0, 1)));
			return o;
		}
		if (o instanceof Disk) {
			Disk d = (Disk) o;
			Disk fresh = readDisk(d.getLogicalChannelNumber(), d.getScsiID(), d.getScsiLun());
			o.source = fresh.source;
			return o;
		}
		if (o instanceof LogicalDrive) {
			LogicalDrive ld = (LogicalDrive) o;
			LogicalDrive fresh = readLogicalDrive(ld.getLogicalDriveID());
			o.source = fresh.source;
			ld.partitionData = null;
			return o;
		}
		if (o instanceof LogicalVolume) {
			LogicalVolume lv = (LogicalVolume) o;
			LogicalVolume fresh = readLogicalVolume(lv.getId());
			o.source = fresh.source;
			lv.partitionData = null;
			return o;
		}
		if (o instanceof jalterix.dataService.SAS) {
			updateSAS((jalterix.dataService.SAS) o, false);
			return o;
		}
		if (o instanceof jalterix.dataService.BAS) {
			updateBAS((jalterix.dataService.BAS) o);
			return o;
		}
		if (o instanceof jalterix.dataService.BAT) {
			updateBAT((jalterix.dataService.BAT) o);
			return o;
		}
		if (o instanceof jalterix.dataService.SMS) {
			updateSMS((jalterix.dataService.SMS) o);
			return o;
		}
		if (o instanceof jalterix.dataService.SMP) {
			updateSMP((jalterix.dataService.SMP) o);
			return o;
		}
		if (o instanceof jalterix.dataService.SASMediaExtent) {
			updateSASMediaExtent((jalterix.dataService.SASMediaExtent) o);
			return o;
		}
		return o;
	}

	/**
	 * Reads whether the controller is shut down (peripheral device status, status flag bit 0x80);
	 * when the status cannot be read, isControllerShutdown keeps its value.
	 */
	public void refreshCtrlShutdownStatus() {
		try {
			PeripheralDeviceStatus p = getPeripheralDeviceStatus();
			if (p == null) {
				initPeripheralDevice();
				p = getPeripheralDeviceStatus();
			} else {
				refreshEIObjectData(p);
			}
			isControllerShutdown = (p.getDeviceStatusFlags() & 0x80) != 0;
		} catch (Exception e) {
			Tool.printDebugMsg("refreshCtrlShutdownStatus ", e);
		}
	}

	/* ------------------------------------------------------------------ */
	/* host LUN maps, LUN filters, WWN names, iSCSI initiators             */
	/* ------------------------------------------------------------------ */

	/** Size of one LUN-map descriptor in a 0x51 reply (layout: lunMap.def). */
	static final int LUN_MAP_DESC_SIZE = 64;
	/** Size of one WWN name-label descriptor in a 0x51 WWN reply (layout: wwnlab.def). */
	static final int WWN_DESC_SIZE = 48;

	/**
	 * Reads the LUN maps of every host channel and host id (EI 0x51, LUN 0xFF = all LUNs) into
	 * dataManager.LUN_FILTER (filterObject) and rebuilds hLunList. Reply data: descriptor count
	 * (2) at 8, descriptors of LUN_MAP_DESC_SIZE bytes from 12, laid out as lunMap.def.
	 */
	public void initAllHostLuns() throws AgentException, EIException {
		ArrayList filters = new ArrayList();
		int lunCount = 0;
		try {
			lunCount = getPage61().getCurrentLuns();
		} catch (Exception e) {
			lunCount = 32;
		}
		ArrayList<Integer>[] hl = new ArrayList[Math.max(lunCount, 1)];
		for (int i = 0; i < hl.length; i++)
			hl[i] = new ArrayList<Integer>();
		Channel[] chs = getHostChannel();
		for (int c = 0; c < chs.length; c++) {
			int chl = chs[c].getLogicalChannelNumber();
			ArrayList ids = new ArrayList();
			int[] p = chs[c].getHostIdList(true);
			int[] s = chs[c].getHostIdList(false);
			if (p != null)
				for (int i = 0; i < p.length; i++) ids.add(new Integer(p[i]));
			if (s != null)
				for (int i = 0; i < s.length; i++) ids.add(new Integer(s[i]));
			for (int k = 0; k < ids.size(); k++) {
				int scsiID = ((Integer) ids.get(k)).intValue();
				int start = 0;
				while (true) {
					byte[] reply = sendEI(eiCmd.getScsiLunDefs(chl, scsiID, 0xFF, start, 64, isSupportNewFilter, false));
					int count = Tool.getInt(reply, 8, 2);
					for (int n = 0; n < count; n++) {
						byte[] desc = Tool.getByte(reply, 12 + n * LUN_MAP_DESC_SIZE, LUN_MAP_DESC_SIZE);
						jalterix.data.filterObject f = parseLunDesc(desc, chl, scsiID, start + n);
						filters.add(f);
						int lun = f.getLunNum();
						if (lun >= 0 && lun < hl.length && f.getActualLun() >= 0 && !hl[lun].contains(f.getActualLun()))
							hl[lun].add(f.getActualLun());
					}
					if (count < 64)
						break;
					start += count;
				}
			}
		}
		dataManager.addData(DataManager.LUN_FILTER, filters);
		hLunList = hl;
	}

	/**
	 * A LUN-map descriptor (laid out by lunMap.def) as filterObject.
	 */
	jalterix.data.filterObject parseLunDesc(byte[] desc, int chl, int scsiID, int entryIndex) {
		EIObject p = new EIObject(desc, EIObject.LUN_FILTER, "lunMap.def", this);
		int lun = p.getIntValue("SCSILUN");
		int mode = p.getIntValue("ModeFlags");
		int part = p.getIntValue("PartitionIndex");
		int lvId = p.getIntValue("LogicalVolumeID");
		long snapId = p.getLongValue("DataServiceLogicalVolumeID");
		String hostId = Long.toHexString(p.getLongValue("HostID"));
		String mask = Long.toHexString(p.getLongValue("HostIDMask"));
		int actualLun = p.getIntValue("ActualLUN");
		int priority = p.getIntValue("Priority");
		StringBuffer name = new StringBuffer(p.getStringValue("NameLabel").replace('\0', ' ').trim());
		return new jalterix.data.filterObject(desc, lvId, part, snapId, chl, scsiID, lun, mode, hostId, mask, name,
				entryIndex, actualLun == 0xFFFF ? -1 : actualLun, this, priority);
	}

	/**
	 * Maps on a channel / host id / LUN as LunPackage objects, read from the controller (EI 0x51
	 * in pages of 64 descriptors, lunMap.def). Channel 0xFF with LUN 0xFF asks for the host WWN
	 * name-label table instead (wwnlab.def descriptors, package type 1, ENTRY_TYPE_WWN).
	 */
	public Vector getHostLun(int logicalChl, int scsiID, int lun) throws AgentException, EIException {
		Vector rc = new Vector();
		boolean wwn = logicalChl == 0xFF && lun == 0xFF;
		int start = 0;
		while (true) {
			byte[] reply = sendEI(eiCmd.getScsiLunDefs(logicalChl, scsiID, lun, start, 64, isSupportNewFilter, wwn));
			int count = Tool.getInt(reply, 8, 2);
			for (int n = 0; n < count; n++) {
				if (wwn) {
					rc.add(new jalterix.data.LunPackage(parseWwnDesc(reply, n, start + n)));
					continue;
				}
				byte[] desc = Tool.getByte(reply, 12 + n * LUN_MAP_DESC_SIZE, LUN_MAP_DESC_SIZE);
				rc.add(new jalterix.data.LunPackage(parseLunDesc(desc, logicalChl, scsiID, start + n)));
			}
			if (count < 64)
				break;
			start += count;
		}
		return rc;
	}

	public Vector getHostLun(int logicalChl, Integer scsiID, Integer lun) throws AgentException, EIException {
		return getHostLun(logicalChl, scsiID.intValue(), lun.intValue());
	}

	/**
	 * As getHostLun (the form the snapshot server uses).
	 */
	public Vector getHostLun_1(int logicalChl, int scsiID, int lun) throws AgentException, EIException {
		return getHostLun(logicalChl, scsiID, lun);
	}

	/** 1 when the LUN has a map for every host (wildcard host id), else 0. */
	public int isWildCardMapped(int logicalChl, int scsiID, int lun) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getChannelNum() == logicalChl && f.getScsiID() == scsiID && f.getLunNum() == lun && f.isWildCard())
				return 1;
		}
		return 0;
	}

	/** 1 when the LUN has a plain map (no host filter), else 0. */
	public int isSimpleMapped(int logicalChl, int scsiID, int lun) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getChannelNum() == logicalChl && f.getScsiID() == scsiID && f.getLunNum() == lun
					&& f.getIdMask() != null && f.getIdMask().equals("0000000000000000") && !f.isWildCard())
				return 1;
		}
		return 0;
	}

	/** 1 when the LUN has a host-filtered map, else 0. */
	public int isFilterMapped(int logicalChl, int scsiID, int lun) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getChannelNum() == logicalChl && f.getScsiID() == scsiID && f.getLunNum() == lun
					&& !f.isWildCard() && !(f.getIdMask() != null && f.getIdMask().equals("0000000000000000")))
				return 1;
		}
		return 0;
	}

	/** 1 when host LUN hLun is used on that channel/id/LUN, else 0. */
	public int isHLunMapped(int logicalChl, int scsiID, int lun, int hLun) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getChannelNum() == logicalChl && f.getScsiID() == scsiID && f.getLunNum() == lun && f.getActualLun() == hLun)
				return 1;
		}
		return 0;
	}

	/** true when any host LUN (extended LUN map) is in use. */
	public boolean isHLunMapped() {
		for (int i = 0; i < hLunList.length; i++) {
			if (hLunList[i] != null && hLunList[i].size() > 0)
				return true;
		}
		return false;
	}

	/** true when a partition of the logical drive or volume is mapped to a host. */
	public boolean IsLdLvMapped(int ldlvID) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getLogicalVolumeId() == ldlvID)
				return true;
		}
		return false;
	}

	/**
	 * First free host LUN number on a channel/id/LUN (0..255), honouring bootable (host LUN 0 is
	 * kept for a bootable map) and the id mask of the new filter; -1 when none is free.
	 */
	public int getAvailableHLunNum(int logicalChl, int scsiID, int lun, int bootable, String mask) {
		for (int h = (bootable == 1 ? 0 : 1); h < 256; h++) {
			if (isHLunMapped(logicalChl, scsiID, lun, h) == 0)
				return h;
		}
		if (bootable != 1 && isHLunMapped(logicalChl, scsiID, lun, 0) == 0)
			return 0;
		return -1;
	}

	/**
	 * Identifiers of the ports on a channel (EI 0x59): rows {node id, WWNN, WWPN, slot "A"/"B"}
	 * (the callers read WWNN from 1, WWPN from 2 and the controller slot from 3). nodeType 0 =
	 * the host ports seen on the channel, 1 = the controller's own ports.
	 */
	public String[][] getHostIdentifier(int logicalChl, int nodeType) throws AgentException, EIException {
		return hostIdentifierRows(sendEI(eiCmd.getHostIdList(logicalChl, nodeType, 0, 256, 0)));
	}

	/**
	 * Reply data of the host id list: count (4) at 8, entries of HOST_ID_ENTRY_SIZE bytes from 12:
	 * node id (4), WWNN (8), WWPN (8), controller slot (1, 0 = A), 3 reserved.
	 */
	private String[][] hostIdentifierRows(byte[] reply) {
		int count = Tool.getInt(reply, 8, 4);
		String[][] rc = new String[count][4];
		for (int i = 0; i < count; i++) {
			int off = 12 + i * HOST_ID_ENTRY_SIZE;
			rc[i][0] = String.valueOf(Tool.getInt(reply, off, 4));
			rc[i][1] = Tool.getHexBytesString(reply, off + 4, 8);
			rc[i][2] = Tool.getHexBytesString(reply, off + 12, 8);
			rc[i][3] = reply[off + 20] == 0 ? "A" : "B";
		}
		return rc;
	}

	private static final int HOST_ID_ENTRY_SIZE = 24;

	/**
	 * Reads the WWN name labels (EI 0x51 WWN query) into dataManager.WWN. Reply data: count (2)
	 * at 8, descriptors of WWN_DESC_SIZE bytes from 12: host id (8) at +0, name (32) at +8,
	 * logical host channel (1) at +40, modes (1) at +41 (wwnlab.def).
	 */
	public void initWWNs() throws AgentException, EIException {
		ArrayList list = new ArrayList();
		byte[] reply = sendEI(eiCmd.getScsiLunDefs(0, 0, 0, 0, 256, isSupportNewFilter, true));
		int count = Tool.getInt(reply, 8, 2);
		for (int i = 0; i < count; i++)
			list.add(parseWwnDesc(reply, i, i));
		dataManager.addData(DataManager.WWN, list);
	}

	/** WWN descriptor n of a 0x51 WWN reply (wwnlab.def) as wwnObject with the given entry index. */
	jalterix.data.wwnObject parseWwnDesc(byte[] reply, int n, int entryIndex) {
		byte[] desc = Tool.getByte(reply, 12 + n * WWN_DESC_SIZE, WWN_DESC_SIZE);
		String id = Tool.getHexBytesString(desc, 0, 8);
		StringBuffer name = new StringBuffer(new String(desc, 8, 32).trim());
		return new jalterix.data.wwnObject(desc, id, name, entryIndex, this);
	}

	public jalterix.data.wwnObject getWWNByID(String hostID) {
		Iterator i = objects(DataManager.WWN).iterator();
		while (i.hasNext()) {
			jalterix.data.wwnObject w = (jalterix.data.wwnObject) i.next();
			if (w.getHostId().equalsIgnoreCase(padHex(hostID, 16)))
				return w;
		}
		return null;
	}

	static String padHex(String s, int len) {
		s = s.trim().toUpperCase();
		while (s.length() < len)
			s = "0" + s;
		return s;
	}

	/**
	 * One iSCSI initiator record (EI 0x59 iSCSI host attribute, operation 1 = read the
	 * attributes of entry attriIdNo); output receives the EI reply (attributes from byte 28).
	 */
	public void getISCSIHostAttribute(int attriIdNo, int getMultiAttri, byte[] output) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getHostIdList_iscsiHostAttribute(1, attriIdNo, 0, getMultiAttri, 0, output.length - 28, null), output.length);
		System.arraycopy(reply, 0, output, 0, output.length);
	}

	/**
	 * Creates (id 0) or edits an iSCSI initiator entry (operation 2): the attributes of attriMap
	 * (code -> text; codes 3 and 4 are IPv4 addresses, code 1 the entry id) as entries of code
	 * (1), 0, length (2), value. Returns the reply record from byte 8, whose first 4 bytes are the
	 * entry id.
	 */
	public byte[] createOrEditISCSIHostAttribute(int id, java.util.LinkedHashMap attriMap) throws AgentException, EIException {
		java.io.ByteArrayOutputStream block = new java.io.ByteArrayOutputStream();
		Iterator i = attriMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			int code = ((Integer) key).intValue();
			String text = attriMap.get(key) == null ? "" : attriMap.get(key).toString();
			byte[] value;
			if (code == 1) {
				value = new byte[4];
				Tool.setValue(value, id, 0, 4);
			} else if (code == 3 || code == 4) {
				value = new byte[4];
				try {
					if (text.length() > 0)
						value = java.net.InetAddress.getByName(text).getAddress();
				} catch (java.net.UnknownHostException e) {
					throw new EIException(0x59, "bad address " + text);
				}
			} else {
				value = text.getBytes();
			}
			block.write(code);
			block.write(0);
			block.write(value.length & 0xFF);
			block.write((value.length >> 8) & 0xFF);
			block.write(value, 0, value.length);
		}
		byte[] data = block.toByteArray();
		byte[] reply = sendEI(eiCmd.getHostIdList_iscsiHostAttribute(2, id, 0, 1, 0, data.length, data));
		return eiData(reply);
	}

	/**
	 * Deletes an iSCSI initiator entry (operation 0x81 = clear).
	 */
	public void deleteIscsiIQN(jalterix.data.IscsiIQN iqn) throws AgentException, EIException {
		sendEI(eiCmd.getHostIdList_iscsiHostAttribute(0x81, iqn.getId(), 0, 1, 0, 0, new byte[0]));
	}

	/**
	 * Reads every iSCSI initiator (IQN) entry into dataManager.ISCSI_IQN. Reply of the count
	 * query: count (4) at 8, then the 4-byte ids from 12.
	 */
	public void getAllISCSIHostAttribute() throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getHostIdList_iscsiHostAttribute(0, 0, 0, 0, 0, 0, null));
		int count = Tool.getInt(reply, 8, 4);
		ArrayList list = new ArrayList();
		for (int i = 0; i < count; i++) {
			int id = Tool.getInt(reply, 12 + i * 4, 4);
			byte[] out = new byte[512];
			getISCSIHostAttribute(id, 1, out);
			list.add(new jalterix.data.IscsiIQN(Tool.shiftByte(out, 28), this, Tool.getInt(out, 26, 2)));
		}
		dataManager.addData(DataManager.ISCSI_IQN, list);
	}

	/** Re-reads one iSCSI initiator entry after a host-identifier notify. */
	public void updateIQNByAttriIdNo(int id) throws AgentException, EIException {
		byte[] out = new byte[512];
		getISCSIHostAttribute(id, 1, out);
		jalterix.data.IscsiIQN fresh = new jalterix.data.IscsiIQN(Tool.shiftByte(out, 28), this, Tool.getInt(out, 26, 2));
		ArrayList list = dataManager.getEIObjects(DataManager.ISCSI_IQN);
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				if (((jalterix.data.IscsiIQN) list.get(i)).getId() == id) {
					list.set(i, fresh);
					return;
				}
			}
			list.add(fresh);
		}
	}

	/** iSCSI initiator entry by its id (hex). */
	public jalterix.data.IscsiIQN getIQNByID(String hexID) {
		Iterator i = objects(DataManager.ISCSI_IQN).iterator();
		while (i.hasNext()) {
			jalterix.data.IscsiIQN q = (jalterix.data.IscsiIQN) i.next();
			if (q.getHexIdString().equalsIgnoreCase(hexID.trim()) || q.getHexIdString().equalsIgnoreCase(padHex(hexID, 8)))
				return q;
		}
		return null;
	}

	/* ------------------------------------------------------------------ */
	/* data service objects (lookups in dataManager)                       */
	/* ------------------------------------------------------------------ */

	public jalterix.dataService.SAS getSASObject(long uid) {
		Iterator i = objects(DataManager.SASs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SAS o = (jalterix.dataService.SAS) i.next();
			if (o.getSASUid() == uid)
				return o;
		}
		return null;
	}

	/** The SAS that has a media extent on partition partIdx of the logical drive / volume. */
	public jalterix.dataService.SAS getSASObject(int ldlvID, int partIdx) {
		Iterator i = objects(DataManager.SAS_MEs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SASMediaExtent me = (jalterix.dataService.SASMediaExtent) i.next();
			if (me.getLdLvId() == ldlvID && me.getPartitionIndex() == partIdx)
				return getSASObject(me.getSASUid());
		}
		return null;
	}

	public jalterix.dataService.SAS getSASObject(Long uid) {
		return uid == null ? null : getSASObject(uid.longValue());
	}

	/** A pool is a SAS marked as pool. */
	public jalterix.dataService.SAS getPoolObject(long uid) {
		jalterix.dataService.SAS sas = getSASObject(uid);
		return (sas != null && sas.isPool()) ? sas : null;
	}

	public jalterix.dataService.SAS getPoolObject(Long uid) {
		return uid == null ? null : getPoolObject(uid.longValue());
	}

	public jalterix.dataService.SASMediaExtent getSASMeObject(long uid) {
		Iterator i = objects(DataManager.SAS_MEs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SASMediaExtent o = (jalterix.dataService.SASMediaExtent) i.next();
			if (o.getMediaExtentUid() == uid)
				return o;
		}
		return null;
	}

	public jalterix.dataService.SASMediaExtent getSASMeObject(Long uid) {
		return uid == null ? null : getSASMeObject(uid.longValue());
	}

	public jalterix.dataService.SASMediaExtent getSASMeObjectByMedaID(long uid) {
		return getSASMeObject(uid);
	}

	/** Media extent lying on the logical drive / volume. */
	public jalterix.dataService.SASMediaExtent getSASMeObjectByLDID(long ldlvID) {
		Iterator i = objects(DataManager.SAS_MEs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SASMediaExtent o = (jalterix.dataService.SASMediaExtent) i.next();
			if (o.getLdLvId() == (int) ldlvID)
				return o;
		}
		return null;
	}

	public jalterix.dataService.SASMediaExtent getSASMeObjectByLDID(int ldlvID) {
		return getSASMeObjectByLDID((long) ldlvID);
	}

	public jalterix.dataService.BAS getBASObject(long uid) {
		Iterator i = objects(DataManager.BASs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.BAS o = (jalterix.dataService.BAS) i.next();
			if (o.getBASUid() == uid)
				return o;
		}
		return null;
	}

	public jalterix.dataService.BAT getBATObject(long uid) {
		Iterator i = objects(DataManager.BATs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.BAT o = (jalterix.dataService.BAT) i.next();
			if (o.getBATUid() == uid)
				return o;
		}
		return null;
	}

	/** A virtual volume is a BAT marked as virtual volume. */
	public jalterix.dataService.BAT getVirtualVolObject(long uid) {
		jalterix.dataService.BAT bat = getBATObject(uid);
		return (bat != null && bat.isVirtualVolume()) ? bat : null;
	}

	public jalterix.dataService.BAT getVirtualVolObject(Long uid) {
		return uid == null ? null : getVirtualVolObject(uid.longValue());
	}

	public jalterix.dataService.BAT getVirtualSnapshotObject(long uid) {
		jalterix.dataService.BAT bat = getBATObject(uid);
		return (bat != null && bat.isVirtualSnapshot()) ? bat : null;
	}

	public jalterix.dataService.SMS getSMSObject(long uid) {
		Iterator i = objects(DataManager.SMSs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SMS o = (jalterix.dataService.SMS) i.next();
			if (o.getSMSUid() == uid)
				return o;
		}
		return null;
	}

	/** SMS lying on partition partIdx of a logical drive / volume. */
	public jalterix.dataService.SMS getSMSObject(int ldlvID, int partIdx) {
		Iterator i = objects(DataManager.SMSs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SMS o = (jalterix.dataService.SMS) i.next();
			if (o.getLdLvId() == ldlvID && o.getPartitionIndex() == partIdx)
				return o;
		}
		return null;
	}

	public jalterix.dataService.SMP getSMPObject(long uid) {
		Iterator i = objects(DataManager.SMPs).iterator();
		while (i.hasNext()) {
			jalterix.dataService.SMP o = (jalterix.dataService.SMP) i.next();
			if (o.getSMPUid() == uid)
				return o;
		}
		return null;
	}

	public jalterix.dataService.SMP getSMPObject(Long uid) {
		return uid == null ? null : getSMPObject(uid.longValue());
	}

	/** Extended host information of a media extent (virtual volume uid). */
	public jalterix.dataService.ExtendedHostInfo getMeHostInfo(long volumeUid) {
		Iterator i = objects(DataManager.MEDIA_EXTENT_IDENTIFIER).iterator();
		while (i.hasNext()) {
			jalterix.dataService.MediaExtentId id = (jalterix.dataService.MediaExtentId) i.next();
			if (id.getMediaExtentVolumeId() == volumeUid) {
				ArrayList infos = id.getMeHostInfo();
				return infos.size() == 0 ? null : (jalterix.dataService.ExtendedHostInfo) infos.get(0);
			}
		}
		return null;
	}

	/** The extended host information entries of one media extent. */
	public ArrayList getMediaExtendedHostInfo(jalterix.dataService.MediaExtentId meId) {
		return meId.getMeHostInfo();
	}

	/* ------------------------------------------------------------------ */
	/* other init members                                                  */
	/* ------------------------------------------------------------------ */

	/**
	 * Finds the object interface id codes of the data services and of the media extent access
	 * services: object-interface request with id code 0 lists the interfaces (count (2), then
	 * per interface: id code (2), name length (2), name). 0 stays when an interface is missing,
	 * -1 when the listing fails.
	 */
	public void initObjInterfaceIdentifierCode() {
		try {
			byte[] r = dsSend(dsCmd(0, 0, 0, 0, 0, 0, 0, 0, null));
			int count = Tool.getInt(r, 0, 2);
			int off = 2;
			for (int i = 0; i < count && off + 4 <= r.length; i++) {
				int code = Tool.getInt(r, off, 2);
				int len = Tool.getInt(r, off + 2, 2);
				String name = new String(r, off + 4, Math.min(len, r.length - off - 4)).trim();
				off += 4 + len;
				if (name.equals(jalterix.dataService.dataServiceCode.DataService_Object_Interface_Identifier))
					objInterfaceIdCode = code;
				else if (name.equals(jalterix.dataService.dataServiceCode.MediaExtentService_Access_Identifier))
					objInterfaceIdCode_mediaExtentAccess = code;
			}
		} catch (Exception e) {
			Tool.printDebugMsg("initObjInterfaceIdentifierCode ", e);
			objInterfaceIdCode = -1;
		}
		// the data services' global attributes (snapshot limits, support levels) are read once the
		// interface is known: the callers (CLI listings, the NDMP server's snapshot run) use them
		if (objInterfaceIdCode > 0 && dataManager.getEIObjectsInMap(DataManager.GLOBAL_ATTRIBUTE) == null) {
			try {
				initGlobalAttribute();
			} catch (Exception e) {
				Tool.printDebugMsg("initGlobalAttribute ", e);
			}
		}
	}

	/**
	 * The data-service global attributes (key "GlobalAttribute" of the SAS-less attribute set)
	 * into dataManager.GLOBAL_ATTRIBUTE as a HashMap.
	 */
	public void initGlobalAttribute() throws AgentException, EIException {
		if (objInterfaceIdCode <= 0)
			initObjInterfaceIdentifierCode();
		HashMap<String, String> attrs = dsAttrMap(dsGetAttr(0, 0, 0, 0, new String[] {"*"}, true), false);
		// the numeric global attributes (dataServiceCode.GlobalAttribute and the support levels)
		// are kept as Integer, every other value (compatibility parameters ...) as its text
		java.util.HashSet<String> numeric = new java.util.HashSet<String>(java.util.Arrays.asList(jalterix.dataService.dataServiceCode.GlobalAttribute));
		numeric.add(jalterix.dataService.dataServiceCode.Global_Attribute_VolumeCopySupportLevel);
		HashMap map = new HashMap();
		for (java.util.Map.Entry<String, String> e : attrs.entrySet()) {
			Object v = e.getValue();
			if (numeric.contains(e.getKey())) {
				try {
					v = Integer.valueOf(e.getValue().trim());
				} catch (NumberFormatException ex) {
				}
			}
			map.put(e.getKey(), v);
		}
		dataManager.addData(DataManager.GLOBAL_ATTRIBUTE, map);
	}

	/**
	 * The extended host information of every media extent (media extent access services, get
	 * host accessibility) into dataManager.MEDIA_EXTENT_HOST_INFO.
	 */
	public void initAllExtendedHostInfo() throws AgentException, EIException {
		if (objInterfaceIdCode_mediaExtentAccess <= 0)
			initObjInterfaceIdentifierCode();
		ArrayList infos = new ArrayList();
		Iterator i = objects(DataManager.MEDIA_EXTENT_IDENTIFIER).iterator();
		while (i.hasNext()) {
			jalterix.dataService.MediaExtentId id = (jalterix.dataService.MediaExtentId) i.next();
			byte[] r = dsSend(dsCmd(objInterfaceIdCode_mediaExtentAccess,
					jalterix.dataService.dataServiceCode.GET_ME_HOST_ACCESSIBILITY_MANIPULATION, 1, 0, 0, 0, 0, 0, id.source));
			int count = r.length < 2 ? 0 : Tool.getInt(r, 0, 2);
			int off = 2;
			for (int n = 0; n < count && off + 2 <= r.length; n++) {
				int len = Tool.getInt(r, off, 2);
				byte[] rec = Tool.getByte(r, off + 2, len);
				off += 2 + len;
				jalterix.dataService.ExtendedHostInfo info = new jalterix.dataService.ExtendedHostInfo(rec, this, id);
				infos.add(info);
			}
		}
		dataManager.addData(DataManager.MEDIA_EXTENT_HOST_INFO, infos);
	}

	/**
	 * The iSCSI discovery (iSNS) addresses of page 6/9, kept in discoveryList.
	 */
	public void initIscsiDiscoveryList() throws AgentException, EIException {
		initControllerPagesData(new int[][] {{6, 9, getPageSize(6, 9)}});
		PAGE69 p = getPage69();
		discoveryList = new Vector();
		if (p != null) {
			try {
				discoveryList.addAll(p.getIPs(true));
			} catch (java.net.UnknownHostException e) {
				throw new EIException(0x01, "page 6/9 holds an iSNS entry that is no address: " + e.getMessage());
			}
		}
	}

	private Vector discoveryList = null;

	public Vector getCurrentDiscoveryList() throws AgentException, EIException {
		if (discoveryList == null)
			initIscsiDiscoveryList();
		return discoveryList;
	}

	/**
	 * Reads a JSON settings file of the controller (reserved space); null when it has none.
	 */
	private org.json.JSONObject readJSONFile(String name) throws AgentException {
		try {
			byte[] b = agent.readFileExt3(name, deviceID);
			if (b == null || b.length == 0)
				return null;
			String text = new String(b, "UTF-8").trim();
			int end = text.lastIndexOf('}');
			if (end < 0)
				return null;
			return new org.json.JSONObject(text.substring(0, end + 1));
		} catch (IOException e) {
			return null;
		} catch (org.json.JSONException e) {
			return null;
		}
	}

	/**
	 * SNMP agent settings (SNMP_AGENT_FILE, the JSON keys of AgentConfig.setSNMPParam) into
	 * agentConfig; when the file cannot be read, agentConfig keeps what it holds.
	 */
	public void initSNMPConfig() {
		org.json.JSONObject o;
		try {
			o = readJSONFile(SNMP_AGENT_FILE);
		} catch (AgentException e) {
			Tool.printDebugMsg("initSNMPConfig ", e);
			return;
		}
		if (o != null)
			agentConfig.setSNMPParam(o);
	}

	/**
	 * SNTP servers and poll time (SNTP_CFG_FILE: {"servers":[..],"pollTime":n}) into agentConfig;
	 * when the file cannot be read, agentConfig keeps what it holds.
	 */
	public void initSNTPConfig() {
		org.json.JSONObject o;
		try {
			o = readJSONFile(SNTP_CFG_FILE);
		} catch (AgentException e) {
			Tool.printDebugMsg("initSNTPConfig ", e);
			return;
		}
		agentConfig.clearSNTPIP();
		if (o == null)
			return;
		org.json.JSONArray servers = o.optJSONArray("servers");
		for (int i = 0; servers != null && i < servers.length(); i++) {
			String ip = servers.optString(i, "").trim();
			if (ip.length() > 0)
				agentConfig.addSNTPIP(ip);
		}
		agentConfig.setSNTPPollTime(o.optInt("pollTime", -1));
	}

	/**
	 * Reads the power-saving scheduled tasks: the identifier and time index of every logical
	 * drive's task (parameter byte 7 = 0x11, LD id at 8) and of the all-drive tasks (0x12);
	 * mode (byte 5) 3 = idle, 2 = spin-down (sleep), time index at byte 6.
	 */
	public void initPowerSavingTaskParameter() throws AgentException, EIException {
		powerSavingGlobalIdleIdentifier = -1;
		powerSavingGlobalSleepIdentifier = -1;
		Iterator l = objects(DataManager.LOGICAL_DRIVES).iterator();
		while (l.hasNext()) {
			LogicalDrive ld = (LogicalDrive) l.next();
			ld.setPowerSavingIdleIdentifier(-1);
			ld.setPowerSavingSleepIdentifier(-1);
			ld.setPowerSavingIdleTimeIndex(0);
			ld.setPowerSavingSleepTimeIndex(0);
		}
		Vector list = getScheduledTaskList();
		for (int i = 1; i < list.size(); i++) {
			jalterix.data.ScheduleDescriptor sd = (jalterix.data.ScheduleDescriptor) list.get(i);
			if (!EICode.Scheduled_Task_Identifier_Power_Saving.equals(sd.getIdentifierString()))
				continue;
			byte[] p = sd.getParameterBytes();
			if (p == null || p.length < 8)
				continue;
			int mode = p[5] & 0xFF;
			int timeIdx = p[6] & 0xFF;
			int idType = p[7] & 0xFF;
			if (idType == 0x12) {
				if (mode == 3)
					powerSavingGlobalIdleIdentifier = sd.getIdentifier();
				else if (mode == 2)
					powerSavingGlobalSleepIdentifier = sd.getIdentifier();
			} else if (idType == 0x11 && p.length >= 12) {
				LogicalDrive ld = getLDObject(Tool.getInt(p, 8, 4));
				if (ld == null)
					continue;
				if (mode == 3) {
					ld.setPowerSavingIdleIdentifier(sd.getIdentifier());
					ld.setPowerSavingIdleTimeIndex(timeIdx);
				} else if (mode == 2) {
					ld.setPowerSavingSleepIdentifier(sd.getIdentifier());
					ld.setPowerSavingSleepTimeIndex(timeIdx);
				}
			}
		}
	}

	/**
	 * Loads the valid idle and spin-down times of drive power saving (page 6/2, data index 15,
	 * bits 2 and 3) when the firmware has power saving.
	 */
	public void initPowerSavingListForIdleSleep() throws AgentException, EIException {
		if (!supportPowerSaving)
			return;
		getPowerSavingValueList(15, 2);
		getPowerSavingValueList(15, 3);
	}

	/**
	 * Reloads the pages whose valid-value lists depend on the settings just changed (page 6/2) and
	 * the power-saving lists.
	 */
	public void preLoadPageDataValueList() throws AgentException, EIException {
		initControllerPagesData(new int[][] {{6, 2, getPageSize(6, 2)}});
		initPowerSavingListForIdleSleep();
	}

	/* ------------------------------------------------------------------ */
	/* valid-value lists of pages                                          */
	/* ------------------------------------------------------------------ */

	public jalterix.data.ValidValueList getPageDataValueList(int page, int subpage, int dataIndex) throws AgentException, EIException {
		return new jalterix.data.ValidValueList(eiData(sendEI(eiCmd.getPageValidValueList(page, subpage, dataIndex))), this);
	}

	public jalterix.data.HostSideValidValueList getHostSideValidValueList(int page, int subpage, int dataIndex) throws AgentException, EIException {
		return new jalterix.data.HostSideValidValueList(eiData(sendEI(eiCmd.getPageValidValueList(page, subpage, dataIndex))), this);
	}

	public jalterix.data.AvOptimizationDescriptor getAvOptDescriptor(int page, int subpage, int dataIndex) throws AgentException, EIException {
		return new jalterix.data.AvOptimizationDescriptor(eiData(sendEI(eiCmd.getPageValidValueList(page, subpage, dataIndex))), this);
	}

	public jalterix.data.ReadaheadOptionDescriptor getReadaheadOptionDescriptor(int page, int subpage, int dataIndex) throws AgentException, EIException {
		return new jalterix.data.ReadaheadOptionDescriptor(eiData(sendEI(eiCmd.getPageValidValueList(page, subpage, dataIndex))), this);
	}

	/* ------------------------------------------------------------------ */
	/* controller time                                                     */
	/* ------------------------------------------------------------------ */

	/**
	 * Controller date and time (EI 0x05): {Long seconds since 1970 (UTC), Integer time zone
	 * offset in minutes, Long boot time (Unix seconds)}. Reply data: seconds since 2000-01-01 (4)
	 * at 8, zone minutes (2, signed) at 12, boot time since 2000-01-01 (4) at 16.
	 */
	public Vector getTime() throws AgentException, EIException {
		byte[] r = sendEI(eiCmd.getDateTime());
		Vector rc = new Vector();
		rc.add(new Long(Tool.getLong(r, 8, 4) + BASETIME));
		rc.add(new Integer((short) Tool.getInt(r, 12, 2)));
		rc.add(new Long(Tool.getLong(r, 16, 4) + BASETIME));
		return rc;
	}

	/**
	 * As getTime through the new date-time command (page 0): also {Boolean daylight saving}.
	 */
	public Vector getTimeNewVersion() throws AgentException, EIException {
		byte[] r = sendEI(eiCmd.getDateTimeNewVersion(0));
		Vector rc = new Vector();
		rc.add(new Long(Tool.getLong(r, 8, 4) + BASETIME));
		rc.add(new Integer((short) Tool.getInt(r, 12, 2)));
		rc.add(Boolean.valueOf(Tool.getInt(r, 14, 1) != 0));
		return rc;
	}

	/** Zone offset in minutes as "GMT+08:00". */
	public static String getTimeZoneString(int minutes) {
		int abs = Math.abs(minutes);
		return "GMT" + (minutes < 0 ? "-" : "+") + (abs / 60 < 10 ? "0" : "") + (abs / 60) + ":" + (abs % 60 < 10 ? "0" : "") + (abs % 60);
	}

	public static String getTimeZoneString(Integer minutes) {
		return getTimeZoneString(minutes == null ? 0 : minutes.intValue());
	}

	/**
	 * The controller's zone offset minus the local zone offset now, in milliseconds.
	 */
	public int getCtlrTimeOffset() throws AgentException, EIException {
		Vector t = getTime();
		int ctlrZone = ((Integer) t.get(1)).intValue() * 60000;
		return ctlrZone - java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	/**
	 * Formats a time (Unix seconds) in the controller's time zone with DATE_FMT_1 plus the zone.
	 */
	public static String chkOffsetDst(Device dev, long unixSeconds) {
		int zone = 0;
		try {
			zone = ((Integer) dev.getTime().get(1)).intValue();
		} catch (Exception e) {
		}
		SimpleDateFormat f = new SimpleDateFormat(DATE_FMT_1.toPattern());
		f.setTimeZone(new java.util.SimpleTimeZone(zone * 60000, "CTLR"));
		return f.format(new java.util.Date(unixSeconds * 1000L)) + " " + getTimeZoneString(zone);
	}

	/** Sets DATE_FMT_1 to the controller's time zone (unchanged when the time cannot be read). */
	public void initDateFmt() {
		int zone;
		try {
			zone = ((Integer) getTime().get(1)).intValue();
		} catch (Exception e) {
			Tool.printDebugMsg("initDateFmt ", e);
			return;
		}
		synchronized (DATE_FMT_1) {
			DATE_FMT_1.setTimeZone(new java.util.SimpleTimeZone(zone * 60000, "CTLR"));
		}
	}

	/**
	 * Last run of a periodic schedule before now (all in ms); period in seconds (0 = once).
	 * 0 when it has not run yet.
	 */
	public long predictLastTime(long start, long now, int period) {
		if (now < start)
			return 0;
		if (period <= 0)
			return start;
		long p = period * 1000L;
		return start + ((now - start) / p) * p;
	}

	/** Next run of a periodic schedule after now (ms); 0 when a one-time schedule is over. */
	public long predictNextTime(long start, long now, int period) {
		if (now < start)
			return start;
		if (period <= 0)
			return 0;
		long p = period * 1000L;
		return start + ((now - start) / p + 1) * p;
	}

	/* ------------------------------------------------------------------ */
	/* statistics (EI 0x89)                                                */
	/* ------------------------------------------------------------------ */

	/**
	 * Reads a statistics page into outputData (the whole EI reply).
	 */
	public void getStatistics(int pageNum, int mode, int pageQualifier, byte[] targetQualifier, byte[] dataQualifier,
			byte[] outputData, byte primaryOrSecondary) throws AgentException, EIException {
		byte[] r = sendEI(eiCmd.getStatistic(pageNum, mode, pageQualifier, targetQualifier, dataQualifier), outputData.length, primaryOrSecondary);
		System.arraycopy(r, 0, outputData, 0, outputData.length);
	}

	public void getStatistics(byte maj, byte min, int pageNum, int mode, int pageQualifier, byte[] targetQualifier,
			byte[] dataQualifier, byte[] outputData, byte primaryOrSecondary) throws AgentException, EIException {
		byte[] r = sendEI(eiCmd.getStatistic(maj, min, pageNum, mode, pageQualifier, targetQualifier, dataQualifier), outputData.length, primaryOrSecondary);
		System.arraycopy(r, 0, outputData, 0, outputData.length);
	}

	private static byte[] allOnes(int n) {
		byte[] b = new byte[n];
		java.util.Arrays.fill(b, (byte) 0xFF);
		return b;
	}

	/** Statistics data of an EI reply (from byte 20, after the echoed qualifiers). */
	private static byte[] statData(byte[] r) {
		byte[] rc = new byte[r.length - 20];
		System.arraycopy(r, 20, rc, 0, rc.length);
		return rc;
	}

	/**
	 * Statistics data of a page (see statData); null when the controller does not answer it.
	 */
	private byte[] statisticsOrNull(int pageNum, int mode, byte[] targetQualifier, byte primaryOrSecondary) {
		byte[] out = new byte[512];
		try {
			getStatistics(pageNum, mode, 1, targetQualifier, allOnes(8), out, primaryOrSecondary);
		} catch (Exception e) {
			Tool.printDebugMsg("statistics page " + pageNum + " mode " + mode + " ", e);
			return null;
		}
		return statData(out);
	}

	/**
	 * Host block IO statistics of the controller (page 2, mode 7) of slot A (primary) or B;
	 * null when the controller does not answer.
	 */
	public jalterix.data.HostBlockIoReqSecCountStatistics getControllerStatistics(boolean primary) {
		byte[] d = statisticsOrNull(EICode.Statistics_Page_Number_HOST, 7, allOnes(4), primary ? (byte) 0 : Agent.PASS_CMD_TO_SECONDARY);
		return d == null ? null : new jalterix.data.HostBlockIoReqSecCountStatistics(d, this);
	}

	/** Host block IO statistics of one host channel (page 2, mode 0x17); null when not answered. */
	public jalterix.data.HostBlockIoReqSecCountStatistics getHostChannelStatistics(int logicalChl, int id, int lun, byte primaryOrSecondary) {
		byte[] target = new byte[4];
		target[0] = (byte) logicalChl;
		target[1] = (byte) id;
		target[2] = (byte) lun;
		byte[] d = statisticsOrNull(EICode.Statistics_Page_Number_HOST, 0x17, target, primaryOrSecondary);
		return d == null ? null : new jalterix.data.HostBlockIoReqSecCountStatistics(d, this);
	}

	/** Caching statistics of the controller (page 4, mode 8); null when not answered. */
	public jalterix.data.CachingStatistics getCachingStatistics() {
		byte[] d = statisticsOrNull(EICode.Statistics_Page_Number_CACHING, 8, allOnes(4), (byte) 0);
		return d == null ? null : new jalterix.data.CachingStatistics(d, this);
	}

	/** Drive request statistics of one drive (page 3, mode 0x10); null when not answered. */
	public jalterix.data.DriveReqSecCountStatistics getDriveInterfaceStatistics(int phyChl, int id, int lun) {
		return getDriveInterfaceStatistics(phyChl, id, lun, (byte) 0);
	}

	public jalterix.data.DriveReqSecCountStatistics getDriveInterfaceStatistics(int phyChl, int id, int lun, byte primaryOrSecondary) {
		byte[] target = new byte[4];
		target[0] = (byte) phyChl;
		Tool.setValue(target, id, 1, 2);
		target[3] = (byte) lun;
		byte[] d = statisticsOrNull(EICode.Statistics_Page_Number_DRIVE, 0x10, target, primaryOrSecondary);
		return d == null ? null : new jalterix.data.DriveReqSecCountStatistics(d, this);
	}

	/**
	 * Clock tick of the statistics in seconds (page 0/0: event statistics clock tick period,
	 * f * 2^n with f = (2^25 + significand bits 0-24) / 2^25 and n = the bits from 26, as
	 * StatisticsObj reads it).
	 */
	public float getTickPeriod() {
		PAGE00 p = getPage00();
		int period = p == null ? 0 : p.getIntValue("EventStatisticsClockTickPeriod");
		return (((period & 0x1FFFFFF) + (1 << 25)) / (float) (1 << 25)) * (float) Math.pow(2, period >> 26);
	}

	/**
	 * Statistics of a data-service object (virtual volume BAT): object interface get statistics.
	 * The result block is returned as VirtualVolume_GetStatistics_OutputData. The four flags are
	 * sent as bits 0-3 of the sub-operation (total, per-interval, latency, reset-after-read).
	 */
	public jalterix.dataService.VirtualVolume_GetStatistics_OutputData getDataServObjectStatistics(jalterix.dataService.BAT vv, int pageCode,
			boolean total, boolean interval, boolean latency, boolean reset, byte[] qualifiers, long fromId, long toId) throws AgentException, EIException {
		int sub = (total ? 1 : 0) | (interval ? 2 : 0) | (latency ? 4 : 0) | (reset ? 8 : 0);
		byte[] params = new byte[2 + 16 + 16];
		Tool.setValue(params, pageCode, 0, 2);
		System.arraycopy(qualifiers, 0, params, 2, Math.min(16, qualifiers.length));
		Tool.setValue(params, fromId, 18, 8);
		Tool.setValue(params, toId, 26, 8);
		byte[] r = dsSend(dsCmd(jalterix.dataService.dataServiceCode.GET_OBJECT_STATISTICS, jalterix.dataService.dataServiceCode.OBJ_BAT, sub,
				vv.getSASUid(), vv.getBASUid(), vv.getBATUid(), params));
		return new jalterix.dataService.VirtualVolume_GetStatistics_OutputData(r);
	}

	/**
	 * As getDataServObjectStatistics with the latency values, as the raw result block.
	 */
	public byte[] getDataServObjectStatisticsAndLatency(jalterix.dataService.BAT vv, int pageCode,
			boolean total, boolean interval, boolean latency, boolean reset, byte[] qualifiers, long fromId, long toId) throws AgentException, EIException {
		return getDataServObjectStatistics(vv, pageCode, total, interval, true, reset, qualifiers, fromId, toId).source;
	}

	/* ------------------------------------------------------------------ */
	/* SCSI pass-through (EI 0x18)                                         */
	/* ------------------------------------------------------------------ */

	/** Data of the last issueScsiCmdRecv. */
	public byte[] getIssueRecvData() {
		return issuerecvData;
	}

	/**
	 * Sends an Issue-SCSI-command request (operation op) and returns the EI reply; the IO status
	 * at reply 8-9 and target status at 10 raise IssueScsiCmdException when not 0.
	 */
	private byte[] issueScsi(int op, byte[] params, int replySize, byte primaryOrSecondary) throws IssueScsiCmdException {
		byte[] block = new byte[8 + params.length];
		System.arraycopy(params, 0, block, 8, params.length);
		byte[] ipb = isFW256DiskSupport() ? eiCmd.setIssueSCSICmd1K(op, block) : eiCmd.setIssueSCSICmd(op, block);
		byte[] r;
		try {
			r = new byte[replySize];
			if (primaryOrSecondary == 0)
				agent.ndPassThrough(ipb, r, deviceID);
			else
				agent.ndPassThrough(ipb, r, deviceID, primaryOrSecondary);
		} catch (AgentException e) {
			IssueScsiCmdException ex = new IssueScsiCmdException(e.toString());
			ex.status = e.status;
			throw ex;
		}
		int status = Tool.getInt(r, 4, 2);
		int io = Tool.getInt(r, 8, 2);
		int target = Tool.getInt(r, 10, 1);
		if (status != 0 || io != 0 || target != 0) {
			IssueScsiCmdException ex = new IssueScsiCmdException("Issue SCSI command 0x" + Integer.toHexString(op) + " status " + status);
			ex.status = status;
			ex.addStatus = Tool.getInt(r, 6, 2);
			ex.ioOpStatus = io;
			ex.targetStatus = target;
			throw ex;
		}
		return r;
	}

	/**
	 * Starts a SCSI command on a device (operation 1): channel, id, LUN, options, CDB length
	 * (cdbLen, with the CDB in cdb), total data length, timeout. Returns the command tag
	 * (reply 12-19).
	 */
	public long issueSimpleCmd(int logicalChl, int id, int lun, int options, int cdbLen, int totalLength, int timeout, byte[] cdb) throws IssueScsiCmdException {
		return issueSimpleCmd(logicalChl, id, lun, options, cdbLen, totalLength, timeout, cdb, (byte) 0);
	}

	public long issueSimpleCmd(int logicalChl, int id, int lun, int options, int cdbLen, int totalLength, int timeout, byte[] cdb, byte primaryOrSecondary) throws IssueScsiCmdException {
		byte[] p = new byte[16 + cdb.length];
		p[0] = (byte) logicalChl;
		Tool.setValue(p, id, 1, 2);
		p[3] = (byte) lun;
		p[4] = (byte) options;
		p[5] = (byte) Math.min(cdbLen, 0xFF);
		Tool.setValue(p, totalLength, 8, 4);
		Tool.setValue(p, timeout, 12, 4);
		System.arraycopy(cdb, 0, p, 16, cdb.length);
		byte[] r = issueScsi(1, p, 64, primaryOrSecondary);
		return Tool.getLong(r, 12, 8);
	}

	/** Sends data of a started command (operation 2). */
	public void issueScsiCmdSend(long tag, int offset, int len, byte[] data, int flags) throws IssueScsiCmdException {
		issueScsiCmdSend(tag, offset, len, data, flags, (byte) 0);
	}

	public void issueScsiCmdSend(long tag, int offset, int len, byte[] data, int flags, byte primaryOrSecondary) throws IssueScsiCmdException {
		byte[] p = new byte[20 + len];
		Tool.setValue(p, tag, 0, 8);
		Tool.setValue(p, offset, 8, 4);
		Tool.setValue(p, len, 12, 4);
		Tool.setValue(p, flags, 16, 4);
		if (data != null)
			System.arraycopy(data, 0, p, 20, Math.min(len, data.length));
		issueScsi(2, p, 64, primaryOrSecondary);
	}

	/**
	 * Receives data of a started command (operation 3) into issuerecvData. Returns {SCSI status
	 * (reply 11), bytes copied (reply 20-23), sense length (reply 24-27)}; the data follows at 28.
	 */
	public int[] issueScsiCmdRecv(long tag, int offset, int len) throws IssueScsiCmdException {
		return issueScsiCmdRecv(tag, offset, len, (byte) 0);
	}

	public int[] issueScsiCmdRecv(long tag, int offset, int len, byte primaryOrSecondary) throws IssueScsiCmdException {
		byte[] p = new byte[16];
		Tool.setValue(p, tag, 0, 8);
		Tool.setValue(p, offset, 8, 4);
		Tool.setValue(p, len, 12, 4);
		byte[] r = issueScsi(3, p, 28 + len, primaryOrSecondary);
		int copied = Math.min(Tool.getInt(r, 20, 4), len);
		if (copied <= 0)
			copied = len;
		issuerecvData = new byte[copied];
		System.arraycopy(r, 28, issuerecvData, 0, copied);
		return new int[] {Tool.getInt(r, 11, 1), copied, Tool.getInt(r, 24, 4)};
	}

	/** Ends a command and returns its sense data (operation 4; sense from reply 28). */
	public byte[] issueScsiCmdGetResp(long tag, int timeout, int senseLen) throws IssueScsiCmdException {
		return issueScsiCmdGetResp(tag, timeout, senseLen, (byte) 0);
	}

	public byte[] issueScsiCmdGetResp(long tag, int timeout, int senseLen, byte primaryOrSecondary) throws IssueScsiCmdException {
		byte[] p = new byte[16];
		Tool.setValue(p, tag, 0, 8);
		Tool.setValue(p, timeout, 8, 4);
		Tool.setValue(p, senseLen, 12, 4);
		byte[] r = issueScsi(4, p, 28 + senseLen, primaryOrSecondary);
		byte[] sense = new byte[senseLen];
		System.arraycopy(r, 28, sense, 0, senseLen);
		return sense;
	}

	/**
	 * Runs one SCSI command with its data on a drive: start, send (direction 1) or receive, then
	 * the response. Returns the data length moved (> 0), -2 when the drive asks to retry (busy /
	 * unit attention), -1 on failure.
	 */
	public int SendCommandtoTarget(int direction, int logicalChl, int id, int lun, byte[] cdb, byte[] data, int timeout) {
		try {
			int len = data == null ? 0 : data.length;
			long tag = issueSimpleCmd(logicalChl, id, lun, direction == 1 ? 0x01 : 0x02, cdb.length, len, timeout, cdb);
			if (direction == 1) {
				issueScsiCmdSend(tag, 0, len, data, 0);
			} else {
				issueScsiCmdRecv(tag, 0, len);
				if (data != null)
					System.arraycopy(issuerecvData, 0, data, 0, Math.min(len, issuerecvData.length));
			}
			issueScsiCmdGetResp(tag, timeout, 0x40);
			return Math.max(len, 1);
		} catch (IssueScsiCmdException e) {
			if (e.status == 1 || e.ioOpStatus == 0xFFFF || e.targetStatus == 0x08 || e.targetStatus == 0x02)
				return -2;
			return -1;
		}
	}

	/**
	 * 16-bit checksum of a drive firmware download block: the one's complement of the sum of its
	 * 16-bit little-endian words, the checksum field (bytes 8-9) counted as 0.
	 */
	public int sdp_checksum(byte[] data, int len) {
		int sum = 0;
		for (int i = 0; i + 1 < len; i += 2) {
			if (i == 8)
				continue;
			sum += (data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8);
			sum = (sum & 0xFFFF) + (sum >>> 16);
		}
		if ((len & 1) == 1)
			sum += data[len - 1] & 0xFF;
		sum = (sum & 0xFFFF) + (sum >>> 16);
		return (~sum) & 0xFFFF;
	}

	/* ------------------------------------------------------------------ */
	/* page writes                                                         */
	/* ------------------------------------------------------------------ */

	private boolean shouldReset = false;
	private boolean needReset = false;

	/**
	 * Writes a config page change (EI 0x02; the specific parameter, when set, is the port number
	 * field) and re-reads that page. A reply with additional status 1 means the change takes effect only after a controller reset.
	 */
	public void setPageData(jalterix.message.SetPageData pageData) throws AgentException, EIException {
		byte[] spec = pageData.getSpecificParameter();
		byte[] blocks = pageData.getDataBlock();
		byte[] ipb;
		if (spec != null && spec.length > 0)
			ipb = eiCmd.setControllerConfig(pageData.getPage(), pageData.getSubPage(), Tool.getInt(spec, 0, 4), blocks, 0);
		else
			ipb = eiCmd.setControllerConfig(pageData.getPage(), pageData.getSubPage(), blocks);
		byte[] r = sendEI(ipb);
		if (Tool.getInt(r, 6, 2) == 1) {
			shouldReset = true;
			needReset = true;
		}
		pageData.updatePageData(this);
	}

	/** Whether a page write since the last call needs a reset; clears the flag. */
	public boolean getAndClearShouldResetFlag() {
		boolean rc = shouldReset;
		shouldReset = false;
		return rc;
	}

	/** Whether any change of this session waits for a controller reset. */
	public boolean getNeedReset() {
		return needReset;
	}

	/* ------------------------------------------------------------------ */
	/* misc                                                                */
	/* ------------------------------------------------------------------ */

	private volatile boolean irCmdInProgress = false;

	public boolean getIRCmdInProgress() {
		return irCmdInProgress;
	}

	public void setIRCmdInProgress(boolean b) {
		irCmdInProgress = b;
	}

	/** Agents of the database-flush hosts, by host address. */
	private static HashMap<String, Agent> flushAgentMap = new HashMap<String, Agent>();

	public Agent getFlushAgentMap(String ip) {
		synchronized (flushAgentMap) {
			return flushAgentMap.get(ip);
		}
	}

	public void setFlushAgentMap(String ip, Agent a) {
		synchronized (flushAgentMap) {
			flushAgentMap.put(ip, a);
		}
	}

	/** map.get(key), or def when the map or the key is missing. */
	public String getHashMapValue(HashMap<String, String> map, String key, String def) {
		if (map == null)
			return def;
		String v = map.get(key);
		return v == null ? def : v;
	}

	/**
	 * The end-user text of an event id (sets key "Event-<id>"); the id itself when unknown.
	 */
	public String getEventStringByID(String id) {
		String rc = getSets("Event-" + id.trim(), true);
		return rc.equals("not-defined") ? id : rc;
	}

	/** The end-user text of an action-log id (sets key "ActionLog-<id>"). */
	public String getActionLogStringByID(String id) {
		String rc = getSets("ActionLog-" + id.trim(), true);
		return rc.equals("not-defined") ? id : rc;
	}

	/* ------------------------------------------------------------------ */
	/* enclosure view                                                      */
	/* ------------------------------------------------------------------ */

	/**
	 * JBOD enclosures: Vector {channel, id, model string, slots, enclosure id, service LED
	 * descriptor (String, "" when the unit has none), serial number}.
	 */
	public ArrayList JBODs = new ArrayList();
	private SlotInfor[][][] idMap = new SlotInfor[0][][];
	/** Slot grid of each JBOD by its serial number. */
	public HashMap<String, SlotInfor[][]> idMapMap = new HashMap<String, SlotInfor[][]>();

	public SlotInfor[][][] getIdMap() {
		return idMap;
	}

	/** The drive slots of an enclosure unit, in order. */
	private ArrayList slotsOf(SAFTEUnit unit) {
		ArrayList slots = new ArrayList();
		List devs = unit == null ? null : (List) SAFTEDevices.get(unit);
		for (int i = 0; devs != null && i < devs.size(); i++) {
			if (devs.get(i) instanceof Slot)
				slots.add(devs.get(i));
		}
		return slots;
	}

	/**
	 * The descriptor of the unit's service LED (enclosure device type 12 named "service led") as
	 * text; "" when the unit has none.
	 */
	String serviceLedDescriptor(SAFTEUnit unit) {
		List devs = unit == null ? null : (List) SAFTEDevices.get(unit);
		for (int i = 0; devs != null && i < devs.size(); i++) {
			SAFTEDevice d = (SAFTEDevice) devs.get(i);
			if (d.typeCode == 12 && "service led".equalsIgnoreCase(String.valueOf(d)))
				return String.valueOf(d.descriptor);
		}
		return "";
	}

	/**
	 * Builds JBODs from the enclosure units (the JBOD test of RaidCmd.setJBODAndEnclosure): each a
	 * Vector {channel, id, model string, slots, enclosure id, service LED descriptor, serial number}.
	 */
	public void setUpSlotOfEnclosure() {
		ArrayList list = new ArrayList();
		Iterator u = unitsInOrder().iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			if (!unit.isJBOD())
				continue;
			Vector v = new Vector();
			v.add(new Integer(unit.channelNum));
			v.add(new Integer(unit.deviceID));
			v.add(unit.logicalUnitIDString.trim());
			v.add(slotsOf(unit));
			v.add(new Integer(unit.enclosureID));
			v.add(serviceLedDescriptor(unit));
			v.add(unit.SN);
			list.add(v);
		}
		JBODs = list;
	}

	/**
	 * Builds the slot grids of the controller enclosure and of each JBOD from their model
	 * definitions (jalterix.view.model.ParseDef), as RaidCmd.setUpViewByModelName does.
	 */
	public void setUpViewByModelName() {
		int tabs = JBODs.size() + 1;
		numOfRow = new int[tabs];
		numOfCol = new int[tabs];
		idMap = new SlotInfor[tabs][][];
		idMapMap = new HashMap<String, SlotInfor[][]>();
		modelDef = new jalterix.view.model.ParseDef[tabs];
		modelDefMap = new HashMap<String, jalterix.view.model.ParseDef>();
		for (int i = 0; i < tabs; i++) {
			jalterix.view.model.ParseDef def = new jalterix.view.model.ParseDef(new HashMap(), "");
			modelDef[i] = def;
			ArrayList slots;
			if (i == 0) {
				String d = getModelDefByBoardID(getBoardID().trim());
				if (d.equals("not-defined"))
					d = getSets(getModelName().trim().replaceAll(" ", "_"), true);
				if (d.equals("not-defined"))
					d = getSets("defaultModel", true);
				def.parseCtlrDef(d);
				slots = slotsOf(getRaidSafteUnit());
			} else {
				Vector v = (Vector) JBODs.get(i - 1);
				String d = getSets("JBOD-" + v.get(2).toString().trim().replaceAll(" ", "_"), true);
				if (d.equals("not-defined"))
					d = getSets("defaultJbod", true);
				def.parseJBODDef(d);
				slots = (ArrayList) v.get(3);
			}
			numOfRow[i] = def.getNumOfRow();
			numOfCol[i] = def.getNumOfCol();
			int[][] map = def.getMap();
			idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
			for (int r = 0; r < numOfRow[i]; r++)
				Arrays.fill(idMap[i][r], new SlotInfor(-1, -1));
			for (int r = 0; map != null && r < map.length && r < numOfRow[i]; r++) {
				for (int c = 0; c < map[r].length && c < numOfCol[i]; c++) {
					if (i == 0 && slots.size() == 0) {
						idMap[i][r][c] = new SlotInfor(-1, map[r][c]);
						continue;
					}
					try {
						Slot s = (Slot) slots.get(map[r][c]);
						idMap[i][r][c] = new SlotInfor(s.channelNum, s.deviceID);
					} catch (Exception e) {
						idMap[i][r][c] = new SlotInfor(-1, -1);
					}
				}
			}
			if (i > 0) {
				idMapMap.put((String) ((Vector) JBODs.get(i - 1)).get(6), idMap[i]);
				modelDefMap.put((String) ((Vector) JBODs.get(i - 1)).get(6), def);
			}
		}
	}

	/* ------------------------------------------------------------------ */
	/* further queries used by the data classes                            */
	/* ------------------------------------------------------------------ */

	/** Controller boot time (Unix seconds) as last read with getTime; a change means a restart. */
	public long boot = 0;

	/** Where the event text files come from; "" = a local run (working directory first). */
	public String codeBase = "";

	/** Whether this session registered for notifies on the primary controller's agent. */
	public boolean registeredOnPriAgent = false;

	/**
	 * Whether this session names the controllers by their slot (A/B) rather than relative to the
	 * controller it is connected to; EventHandler then reports the slot of an event as it is.
	 */
	public boolean assignByControllerSlot = false;

	public static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/** Logical drive operation rules: which operations an LD's state forbids. */
	public LdOpChecker chkLdOp = new LdOpChecker();

	/**
	 * Tells whether an operation is refused for a logical drive in its present state: rebuild,
	 * add (drives), expand, migrate, regenerate (parity), delete while another operation runs.
	 */
	public class LdOpChecker {
		public boolean notPermit(String op, LogicalDrive ld) {
			if (ld == null)
				return true;
			boolean busy = ld.isMediaScan() || ld.isInit();
			Iterator i = ld.getMemberDisk().iterator();
			boolean rebuilding = false, adding = false, migrating = false;
			while (i.hasNext()) {
				Disk d = (Disk) i.next();
				rebuilding |= d.isRebuild();
				adding |= d.isAdding();
				migrating |= d.isMigrating();
			}
			if (op.equals("rebuild"))
				return rebuilding || adding || migrating || ld.isInit();
			if (op.equals("add") || op.equals("expand") || op.equals("migrate"))
				return busy || rebuilding || adding || migrating;
			if (op.equals("regenerate"))
				return rebuilding || adding || migrating || ld.isInit();
			return rebuilding || adding || migrating;
		}
	}

	/** Versions "04.10" style: true when a >= b. */
	public boolean chkVer(String a, String b) {
		return compareFWVersion(a, b) >= 0;
	}

	/** EI specification version of the controller (page 0/0). */
	public String getEISpecVersion() {
		PAGE00 p = getPage00();
		return p == null ? "" : p.getEISpecVersion();
	}

	/**
	 * The general update sequence number (general target command): output receives the reply
	 * (sequence number at 12).
	 */
	public void getGeneralUpdateSeqNum(byte[] output) throws AgentException, EIException {
		byte[] ipb = new jalterix.message.CreateGeneralTargetCmd().getGeneralUpdateSeqNum();
		byte[] r = sendEI(ipb, output.length);
		System.arraycopy(r, 0, output, 0, output.length);
	}

	private boolean refreshing = false;

	/** Whether a full reload (refresh-all notify) is running. */
	public boolean isRefresh() {
		return refreshing;
	}

	public void setRefresh(boolean b) {
		refreshing = b;
	}

	/** Re-reads the enclosures (units and devices). */
	public void refreshAllSAFTEDevices() throws AgentException, EIException {
		initAllSAFTEDevices();
	}

	/**
	 * Re-reads the LUN maps of one channel / id / LUN (after a LUN-map notify) into LUN_FILTER.
	 */
	public void refreshHostLuns(int logicalChl, int scsiID, int lun) throws AgentException, EIException {
		Vector fresh = new Vector();
		byte[] reply = sendEI(eiCmd.getScsiLunDefs(logicalChl, scsiID, lun, 0, 64, isSupportNewFilter, false));
		int count = Tool.getInt(reply, 8, 2);
		for (int n = 0; n < count; n++)
			fresh.add(parseLunDesc(Tool.getByte(reply, 12 + n * LUN_MAP_DESC_SIZE, LUN_MAP_DESC_SIZE), logicalChl, scsiID, n));
		ArrayList list = dataManager.getEIObjects(DataManager.LUN_FILTER);
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				jalterix.data.filterObject f = (jalterix.data.filterObject) list.get(i);
				if (f.getChannelNum() == logicalChl && f.getScsiID() == scsiID && f.getLunNum() == lun)
					list.remove(i);
			}
			list.addAll(fresh);
		}
		if (lun >= 0 && lun < hLunList.length) {
			hLunList[lun].clear();
			Iterator i = new ArrayList(list).iterator();
			while (i.hasNext()) {
				jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
				if (f.getLunNum() == lun && f.getActualLun() >= 0 && !hLunList[lun].contains(f.getActualLun()))
					hLunList[lun].add(f.getActualLun());
			}
		}
	}

	/** Logical volume by id (as getLogicalVolumeObject). */
	public LogicalVolume getLVObject(int lvID) {
		return getLogicalVolumeObject(lvID);
	}

	/** true when the logical drive is a member of a logical volume. */
	public boolean isLvMember(int ldID) {
		LogicalDrive ld = getLDObject(ldID);
		return ld != null && ld.getLogicalVolumeID() != 0 && ld.getLogicalVolumeID() != -1;
	}

	/** A logical drive that was deleted in this session (DELETED_LOGICAL_DRIVES). */
	public LogicalDrive getDeletedLDObject(int ldID) {
		Iterator i = objects(DataManager.DELETED_LOGICAL_DRIVES).iterator();
		while (i.hasNext()) {
			LogicalDrive ld = (LogicalDrive) i.next();
			if (ld.getLogicalDriveID() == ldID)
				return ld;
		}
		return null;
	}

	/** Redundant controller configuration of page 5/1 (low 3 bits: 7 = both, 0 = none). */
	public int getRedundantCfg() {
		PAGE51 p = getPage51();
		return p == null ? 0 : p.getRControllerConfig();
	}

	/** Whether the partner controller is present (peripheral device status flag 0x01). */
	public boolean isAltCtrPresentStatus() {
		PeripheralDeviceStatus p = getPeripheralDeviceStatus();
		return p != null && (p.getDeviceStatusFlags() & 0x01) != 0;
	}

	/** A redundant pair running on one controller (redundant status 2/3: failed or degraded). */
	public boolean isOperateInSingle() {
		int s = getRedundantStatus();
		return isRedundantEnabled() && (s == 2 || s == 3);
	}

	/* slots */

	/** Slot of a drive by physical channel and SCSI id, numbered over all enclosures; -1 none. */
	public int getSlotByScsiID(int phyChl, int scsiID) {
		int base = 0;
		Iterator u = unitsInOrder().iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			int n = 0;
			List devs = (List) SAFTEDevices.get(unit);
			for (int i = 0; i < devs.size(); i++) {
				if (!(devs.get(i) instanceof Slot))
					continue;
				n++;
				Slot s = (Slot) devs.get(i);
				if (transferLogicalChannelToPhysical(s.channelNum) == phyChl && s.deviceID == scsiID)
					return base + n;
			}
			base += n;
		}
		return -1;
	}

	/** Slot of a drive within its own enclosure; -1 none. */
	public int getSlotByScsiIDNoCumu(int phyChl, int scsiID) {
		Iterator u = unitsInOrder().iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			int n = 0;
			List devs = (List) SAFTEDevices.get(unit);
			for (int i = 0; i < devs.size(); i++) {
				if (!(devs.get(i) instanceof Slot))
					continue;
				n++;
				Slot s = (Slot) devs.get(i);
				if (transferLogicalChannelToPhysical(s.channelNum) == phyChl && s.deviceID == scsiID)
					return n;
			}
		}
		return -1;
	}

	/**
	 * Slot numbered over all enclosures, where the drive's own enclosure counts rawSlot (the slot
	 * the drive reports) instead of the slot position.
	 */
	public int getSlotByScsiIDAndRawCumu(int phyChl, int scsiID, int rawSlot) {
		int base = 0;
		Iterator u = unitsInOrder().iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			int n = 0;
			boolean here = false;
			List devs = (List) SAFTEDevices.get(unit);
			for (int i = 0; i < devs.size(); i++) {
				if (!(devs.get(i) instanceof Slot))
					continue;
				n++;
				Slot s = (Slot) devs.get(i);
				if (transferLogicalChannelToPhysical(s.channelNum) == phyChl && s.deviceID == scsiID)
					here = true;
			}
			if (here)
				return base + rawSlot;
			base += n;
		}
		return -1;
	}

	/** Slot number text of a drive by logical channel and id (event texts). */
	public String getDiskSlotNum(int logicalChl, int scsiID) {
		int slot = getSlotByScsiID(transferLogicalChannelToPhysical(logicalChl), scsiID);
		return slot < 0 ? "" : String.valueOf(slot);
	}

	/** Enclosure units: the controller enclosure first, then the JBODs by enclosure id. */
	private ArrayList unitsInOrder() {
		ArrayList units = new ArrayList(SAFTEDevices.keySet());
		java.util.Collections.sort(units, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				SAFTEUnit x = (SAFTEUnit) a, y = (SAFTEUnit) b;
				if (x.isRAID() != y.isRAID())
					return x.isRAID() ? -1 : 1;
				return x.enclosureID - y.enclosureID;
			}
		});
		return units;
	}

	public Disk getDriveBySlotInfo(Slot slot) {
		return getDiskObject(slot.channelNum, slot.deviceID);
	}

	public LogicalDrive getLogicalDriveBySlotInfo(Slot slot) {
		Disk d = getDriveBySlotInfo(slot);
		return d == null ? null : getLDObject(d.getLogicalDriveID());
	}

	/** The controller's own enclosure unit. */
	public SAFTEUnit getRaidSafteUnit() {
		Iterator u = new ArrayList(SAFTEDevices.keySet()).iterator();
		while (u.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) u.next();
			if (unit.isRAID())
				return unit;
		}
		return null;
	}

	/** The JBODs entry (see setUpSlotOfEnclosure) of the enclosure with this serial number. */
	public Vector getJBODVectorByEncID(String sn) {
		if (JBODs.size() == 0)
			setUpSlotOfEnclosure();
		Iterator i = JBODs.iterator();
		while (i.hasNext()) {
			Vector v = (Vector) i.next();
			if (v.size() > 6 && sn != null && sn.equals(v.get(6)))
				return v;
		}
		return null;
	}

	/** Drives of an enclosure that can join a new logical drive: good, not spare, in no LD. */
	public ArrayList<Disk> getDrivesForCreateLdBySafteUnit(SAFTEUnit unit) {
		ArrayList<Disk> rc = new ArrayList<Disk>();
		Iterator<Disk> i = getDrivesBySafteUnit(unit).iterator();
		while (i.hasNext()) {
			Disk d = i.next();
			if (d.isGood() && !d.isSpareDrive() && (d.getLogicalDriveID() == 0 || d.getLogicalDriveID() == -1)
					&& getLDObject(d.getLogicalDriveID()) == null)
				rc.add(d);
		}
		return rc;
	}

	/** The distinct host board numbers. */
	public ArrayList getHostBoardIndexList() {
		ArrayList rc = new ArrayList();
		Iterator u = new ArrayList(SAFTEDevices.values()).iterator();
		while (u.hasNext()) {
			Iterator d = ((List) u.next()).iterator();
			while (d.hasNext()) {
				Object o = d.next();
				if (o instanceof HostBoard) {
					Integer n = new Integer(((HostBoard) o).hostBoardNumber);
					if (!rc.contains(n))
						rc.add(n);
				}
			}
		}
		return rc;
	}

	/** Host boards report channel bitmaps longer than 32 bits (firmware 3.85 on). */
	public boolean supportChannelBitmapOver32() {
		return support385Q4FW;
	}

	/** Port name lists (host identifiers of kind 0) are reported from firmware 3.61 on. */
	public boolean hasPortNameList() {
		return support361FW;
	}

	/**
	 * Host identifiers through the node-attribute form of EI 0x59 (same rows and reply layout as
	 * getHostIdentifier).
	 */
	public String[][] getHostIdentifier2(int logicalChl, int nodeType) throws AgentException, EIException {
		return hostIdentifierRows(sendEI(eiCmd.getHostIdList_NodeAttribute(logicalChl, nodeType, 0, 256, 0)));
	}

	/** iSCSI channel groups (trunk-free grouping of iSCSI ports) from firmware 3.71 on. */
	public boolean supportIscsiGroup() {
		return support371FW;
	}

	/** iSCSI host channels of a group. */
	public ArrayList getChsByGroupId(int groupId) {
		ArrayList rc = new ArrayList();
		Iterator<Channel> i = getISCSI_Channel().iterator();
		while (i.hasNext()) {
			Channel ch = i.next();
			if (ch.getIscsiGroupIdx() == groupId)
				rc.add(ch);
		}
		return rc;
	}

	/** Smallest physical channel number of an iSCSI group; -1 when empty. */
	public int getSmallestChNumByGroupId(int groupId) {
		int rc = -1;
		Iterator i = getChsByGroupId(groupId).iterator();
		while (i.hasNext()) {
			int n = ((Channel) i.next()).getPhysicalChannelNumber();
			if (rc == -1 || n < rc)
				rc = n;
		}
		return rc;
	}

	/**
	 * Host channel kinds present, for the default map type: "fc", "sas", "iscsi", "ib" -> the
	 * channels of that kind.
	 */
	public HashMap<String, ArrayList<Channel>> getChTypeListMap() {
		HashMap<String, ArrayList<Channel>> rc = new HashMap<String, ArrayList<Channel>>();
		Channel[] chs = getHostChannel();
		for (int i = 0; i < chs.length; i++) {
			String k = chs[i].isFibreHost() ? "fc" : chs[i].isSASHost() ? "sas" : chs[i].isNetHost() ? "iscsi"
					: chs[i].isInfiniBandHost() ? "ib" : null;
			if (k == null)
				continue;
			if (!rc.containsKey(k))
				rc.put(k, new ArrayList<Channel>());
			rc.get(k).add(chs[i]);
		}
		return rc;
	}

	/** Logical drives may be brought online by the host group (firmware 3.71 on). */
	public boolean supportLGHostOnlining() {
		return support371FW;
	}

	/* mapping queries */

	/** Free host LUN numbers on a channel/id/LUN, ascending; {-1} when none is free. */
	public ArrayList<Integer> getAvailableHLunNumVec(int logicalChl, int scsiID, int lun, int bootable, String hostID) {
		ArrayList<Integer> rc = new ArrayList<Integer>();
		for (int h = (bootable == 1 ? 0 : 1); h < 256; h++)
			if (isHLunMapped(logicalChl, scsiID, lun, h) == 0)
				rc.add(h);
		if (rc.size() == 0)
			rc.add(-1);
		return rc;
	}

	/** 1 when the LUN has a map filtered to this host id, else 0. */
	public int isFilterMappedByHostID(int logicalChl, int scsiID, int lun, String hostID) {
		String id = padHex(hostID, 16);
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getChannelNum() == logicalChl && f.getScsiID() == scsiID && f.getLunNum() == lun && f.getHostId().equalsIgnoreCase(id))
				return 1;
		}
		return 0;
	}

	/** Whether a new map on channel/id/LUN/host LUN for the host id is free. */
	public boolean isMapAvailable(int logicalChl, int scsiID, int lun, int actualLun, String hostID) {
		if (isWildCardMapped(logicalChl, scsiID, lun) == 1 || isSimpleMapped(logicalChl, scsiID, lun) == 1)
			return false;
		if (hostID != null && hostID.length() > 0 && isFilterMappedByHostID(logicalChl, scsiID, lun, hostID) == 1)
			return false;
		return actualLun < 0 || isHLunMapped(logicalChl, scsiID, lun, actualLun) == 0;
	}

	/** Whether a virtual volume (BAT) is mapped to a host. */
	public boolean isBATMapped(long batUid) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			if (((jalterix.data.filterObject) i.next()).getSnapshotLVolId() == batUid)
				return true;
		}
		return false;
	}

	/** Whether a partition (by tag) of a logical drive is assigned to a remote subsystem. */
	public boolean isLDAssignedRemote(int ldID, int partTag) {
		Iterator i = objects(DataManager.MEDIA_EXTENT_IDENTIFIER).iterator();
		while (i.hasNext()) {
			jalterix.dataService.MediaExtentId id = (jalterix.dataService.MediaExtentId) i.next();
			if (id.getLdLvId() == ldID && (partTag < 0 || id.getPartitionTag() == partTag)
					&& id.getSubsystemUid() != uid && id.getSubsystemUid() != 0)
				return true;
		}
		return false;
	}

	public boolean isLDAssignedRemote(int ldID) {
		return isLDAssignedRemote(ldID, -1);
	}

	/** Whether a logical drive partition is a remote subsystem's media extent seen here. */
	public boolean isLDRemote(int ldlvID, int partTag) {
		return isLDAssignedRemote(ldlvID, partTag);
	}

	/** Device information line (model, address, ...) as XmlToolLib builds it. */
	public String getDeviceInfo(boolean outband) {
		return jalterix.xmlconfig.XmlToolLib.getDeviceInfo(this, outband);
	}

	/** Overload of getDiskObject that also matches the LUN. */
	public Disk getDiskObject(int logicalChl, int scsiID, int lun) {
		Iterator i = objects(DataManager.DISKS).iterator();
		while (i.hasNext()) {
			Disk d = (Disk) i.next();
			if (d.getLogicalChannelNumber() == logicalChl && d.getScsiID() == scsiID && d.getScsiLun() == lun)
				return d;
		}
		return null;
	}

	/** true when partition partIdx of the logical drive or volume is mapped to a host. */
	public boolean IsLdLvMapped(int ldlvID, int partIdx) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getLogicalVolumeId() == ldlvID && f.getPartitionNo() == partIdx)
				return true;
		}
		return false;
	}

	/** The logical drive a data-service volume (BAT) is mapped from (its LUN map entry). */
	public LogicalDrive getLDObjectByBATUid(long batUid) {
		Iterator i = objects(DataManager.LUN_FILTER).iterator();
		while (i.hasNext()) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) i.next();
			if (f.getSnapshotLVolId() == batUid)
				return getLDObject(f.getLogicalVolumeId());
		}
		return null;
	}

	/** Dirty cache blocks (page 3/1). */
	public int getDirtyCacheBlock() {
		PAGE31 p = getPage31();
		return p == null ? 0 : p.getDirtyCacheBlock();
	}

	/**
	 * Dirty cache blocks of the primary controller (true, the stored page 3/1) or of the
	 * secondary controller (false, page 3/1 read from it).
	 */
	public int getDirtyCacheBlock(boolean primary) throws AgentException, EIException {
		if (primary)
			return getDirtyCacheBlock();
		HashMap pages = getControllerPagesData(new int[][] {{3, 1, getPageSize(3, 1)}}, Agent.PASS_CMD_TO_SECONDARY);
		PAGE31 p = (PAGE31) pages.get(new Integer(31));
		return p == null ? 0 : p.getDirtyCacheBlock();
	}

	/**
	 * Request and sector counts of the host side (true, page 2) or the drive side (false,
	 * page 3) of the controller statistics.
	 */
	public jalterix.data.HostDriveStatisticsPage_RWCount getHostDriveStatisticPages_RWCount(boolean host) throws AgentException, EIException {
		return getHostDriveStatisticPages_RWCount(host, true);
	}

	/**
	 * As getHostDriveStatisticPages_RWCount(host), read from the primary (true) or the
	 * secondary (false) controller.
	 */
	public jalterix.data.HostDriveStatisticsPage_RWCount getHostDriveStatisticPages_RWCount(boolean host, boolean primary) throws AgentException, EIException {
		byte[] out = new byte[512];
		byte dest = primary ? (byte) 0 : Agent.PASS_CMD_TO_SECONDARY;
		if (host) {
			getStatistics(EICode.Statistics_Page_Number_HOST, 7, 1, allOnes(4), allOnes(8), out, dest);
			jalterix.data.HostBlockIoReqSecCountStatistics o = new jalterix.data.HostBlockIoReqSecCountStatistics(statData(out), this);
			return new jalterix.data.HostDriveStatisticsPage_RWCount(o.getLongValue("TotalNumberOfReadRequests"),
					o.getLongValue("TotalNumberOfWriteRequests"), o.getLongValue("TotalNumberOfSectorsRead"),
					o.getLongValue("TotalNumberOfSectorsWritten"));
		}
		getStatistics(EICode.Statistics_Page_Number_DRIVE, 7, 1, allOnes(4), allOnes(8), out, dest);
		jalterix.data.DriveReqSecCountStatistics o = new jalterix.data.DriveReqSecCountStatistics(statData(out), this);
		return new jalterix.data.HostDriveStatisticsPage_RWCount(o.getLongValue("NumberofReadReqforEachLDSCSIDrive"),
				o.getLongValue("NumberofWriteReqforEachLDSCSIDrive"), o.getLongValue("NumberofSectorsReadforEachLDSCSIDrive"),
				o.getLongValue("NumberofSectorsWrittenforEachLDSCSIDrive"));
	}

	/** Model definitions of the enclosure view: [0] the controller enclosure, then the JBODs. */
	public jalterix.view.model.ParseDef[] modelDef = new jalterix.view.model.ParseDef[0];
	/** Model definition of each JBOD by its serial number. */
	public HashMap<String, jalterix.view.model.ParseDef> modelDefMap = new HashMap<String, jalterix.view.model.ParseDef>();

	/** The drive channel a disconnected JBOD was last seen on, per device uid. */
	private static HashMap<Integer, Integer> unActiveJBODCHNum = new HashMap<Integer, Integer>();

	public Integer getunActiveJBODCHNum(int devUid) {
		synchronized (unActiveJBODCHNum) {
			return unActiveJBODCHNum.get(devUid);
		}
	}

	public void setunActiveJBODCHNum(int devUid, int logicalChl) {
		synchronized (unActiveJBODCHNum) {
			unActiveJBODCHNum.put(devUid, logicalChl);
		}
	}

	/** The cache backup module (CBM) device of the primary (false) or redundant (true) slot. */
	public SAFTEDevice getCBMDevice(boolean redundant) {
		Iterator u = new ArrayList(SAFTEDevices.values()).iterator();
		while (u.hasNext()) {
			Iterator d = ((List) u.next()).iterator();
			while (d.hasNext()) {
				SAFTEDevice dev = (SAFTEDevice) d.next();
				if (dev.typeCode == SAFTECode.CBM && dev.isPrimary != redundant)
					return dev;
			}
		}
		return null;
	}


	/* ===================================================================================
	 * Controller commands (D2): each builds its EI command with CreateEICmd, sends it through
	 * sendEI (Agent.ndPassThrough) and reads the EI reply (status at 4-5, data from byte 8).
	 * =================================================================================== */

	/** Default time-out (seconds) of a NAS CLI command when the caller gives none. */
	static final int NAS_CMD_TIMEOUT = 60;

	/**
	 * Controller files (reserved space, Agent.readFileExt3/writeFileExt3): the SNMP trap receivers
	 * (binary: 8-byte header, 64-byte records, as CREATE/DELETE/SHOW read it), the SNMPv3 data of
	 * each receiver (JSON keyed by receiver IP), the SNMP agent settings (JSON, the keys of
	 * AgentConfig.setSNMPParam) and the SNTP settings (JSON {"servers":[..],"pollTime":n}).
	 */
	static final String SNMP_RECEIVER_FILE = "/cfg/snmp.cfg";
	static final String SNMP_RECEIVER_V3_FILE = "/cfg/snmpv3.cfg";
	static final String SNMP_AGENT_FILE = "/cfg/snmpagent.cfg";
	static final String SNTP_CFG_FILE = "/cfg/sntp.cfg";
	/** AgentException status when the controller has no reserved space for the file. */
	static final int NO_RESERVED_SPACE = 358;

	/** Size of one event record in the new (528) event structure. */
	static final int EVENT_RECORD_SIZE = 528;

	/** Last power-saving valid-value lists read, keyed "dataIndex/bit". */
	private HashMap<String, int[]> powerSavingValueCache = new HashMap<String, int[]>();

	/**
	 * The drive commands have a "1K" form that carries a 2-byte SCSI ID; it is used when the
	 * firmware addresses more than 256 drives.
	 */
	private boolean useDrive1K() {
		return isFW256DiskSupport();
	}

	/**
	 * Raw block of one drive for the LD create and the add-drive commands: channel, SCSI ID, LUN
	 * and a zero byte; in the 1K form bits 8 and 9 of the SCSI ID go into bits 7 and 6 of the
	 * channel byte (the same packing as CreateEICmd.LogicalDriveAddDisks1K).
	 */
	private static byte[] driveEntries(ArrayList disks, boolean drive1K) {
		byte[] rc = new byte[disks.size() * 4];
		for (int i = 0; i < disks.size(); i++) {
			Disk dsk = (Disk) disks.get(i);
			int ch = dsk.getLogicalChannelNumber();
			int id = dsk.getScsiID();
			if (drive1K)
				ch = ch | (id >> 1 & 0x80) | (id >> 3 & 0x40);
			rc[i * 4] = (byte) ch;
			rc[i * 4 + 1] = (byte) (id & 0xFF);
			rc[i * 4 + 2] = (byte) dsk.getScsiLun();
			rc[i * 4 + 3] = 0;
		}
		return rc;
	}

	/* ---------------------------------- logical drives ---------------------------------- */

	/**
	 * Data block of a new logical drive (create command 0x33):
	 * 0 RAID level, 1 RAID variation, 2-3 RAID N level, 4 stripe index, 5 flags (bit0 map LUN,
	 * bit1 local spare, bit2 map to a logical volume, bit3 on-line initialisation, bit4 SED),
	 * 6 write policy, 7 assigned controller, 8-15 size used on each drive (MB, 0 = all),
	 * 16-17 spare count, 18-19 reserved space, 20-23 index, 24-25 drive count, 26-27 0, then four
	 * bytes per drive (see driveEntries).
	 */
	private byte[] newLogicalDriveBlock(int raidLevel, int variation, int nLevel, int stripeIdx,
			boolean mapLun, boolean spare, boolean mapVolume, boolean online, int writePolicy,
			int assign, long drvSize, ArrayList disks, int spareCount, int reserve, int index,
			boolean sed) {
		byte[] drives = driveEntries(disks, useDrive1K());
		byte[] rc = new byte[28 + drives.length];
		rc[0] = (byte) raidLevel;
		rc[1] = (byte) variation;
		Tool.setValue(rc, nLevel, 2, 2);
		rc[4] = (byte) stripeIdx;
		int flags = (mapLun ? 0x01 : 0) | (spare ? 0x02 : 0) | (mapVolume ? 0x04 : 0)
				| (online ? 0x08 : 0) | (sed ? 0x10 : 0);
		rc[5] = (byte) flags;
		rc[6] = (byte) writePolicy;
		rc[7] = (byte) assign;
		Tool.setValue(rc, drvSize, 8, 8);
		Tool.setValue(rc, spareCount, 16, 2);
		Tool.setValue(rc, reserve, 18, 2);
		Tool.setValue(rc, index, 20, 4);
		Tool.setValue(rc, disks.size(), 24, 2);
		Tool.setValue(rc, drives, 28, drives.length);
		return rc;
	}

	/**
	 * Sends a create command; the reply data starts with the ID of the new logical drive, which is
	 * then read into the data manager (with its member drives) and returned.
	 */
	private LogicalDrive createLogicalDrive(byte[] ipb, ArrayList disks) throws AgentException, EIException {
		byte[] reply = sendEI(ipb);
		int newId = Tool.getInt(reply, 8, 4);
		initAllLogicalDrives();
		for (int i = 0; i < disks.size(); i++)
			refreshEIObjectData((Disk) disks.get(i));
		return getLogicalDriveObject(newId);
	}

	public LogicalDrive createAndGetLogicalDrive342(int raidLevel, int stripeIdx, boolean mapLun,
			boolean spare, boolean mapVolume, boolean online, int writePolicy, int assign,
			int drvSize, ArrayList disks, int spareCount, int reserve) throws AgentException, EIException {
		byte[] block = newLogicalDriveBlock(raidLevel, 0, 0, stripeIdx, mapLun, spare, mapVolume,
				online, writePolicy, assign, drvSize, disks, spareCount, reserve, 0, false);
		return createLogicalDrive(eiCmd.setNewLogicalDrive(block), disks);
	}

	public LogicalDrive createAndGetLogicalDrive347(int raidLevel, int variation, int nLevel,
			int stripeIdx, boolean mapLun, boolean spare, boolean mapVolume, boolean online,
			int writePolicy, int assign, long drvSize, ArrayList disks, int spareCount, int reserve,
			int index) throws AgentException, EIException {
		byte[] block = newLogicalDriveBlock(raidLevel, variation, nLevel, stripeIdx, mapLun, spare,
				mapVolume, online, writePolicy, assign, drvSize, disks, spareCount, reserve, index, false);
		return createLogicalDrive(eiCmd.setNewLogicalDrive347(block), disks);
	}

	public LogicalDrive createAndGetLogicalDrive385(int raidLevel, int variation, int nLevel,
			int stripeIdx, boolean mapLun, boolean spare, boolean mapVolume, boolean online,
			int writePolicy, int assign, long drvSize, ArrayList disks, int spareCount, int reserve,
			int index, boolean sed) throws AgentException, EIException {
		byte[] block = newLogicalDriveBlock(raidLevel, variation, nLevel, stripeIdx, mapLun, spare,
				mapVolume, online, writePolicy, assign, drvSize, disks, spareCount, reserve, index, sed);
		return createLogicalDrive(eiCmd.setNewLogicalDrive385(block), disks);
	}

	public void deleteLogicalDrive(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.deleteLogicalDrive(ld.getLogicalDriveID()));
		initAllLogicalDrives();
	}

	/**
	 * Restores a deleted logical drive: the set command 0x33 (minor 2) carries operation 0xFE.
	 */
	public void undeleteLogicalDrive(LogicalDrive ld) throws AgentException, EIException {
		byte[] block = new byte[4];
		block[0] = (byte) 0xFE;
		sendEI(eiCmd.setLogicalDrive(0, 2, ld.getLogicalDriveID(), block));
		initAllLogicalDrives();
	}

	/**
	 * Takes a logical drive off-line (set command 0x33 with the shut-down block); returns the
	 * status word of the reply (0 = done).
	 */
	public int setLogicalDriveOffline(int ldId) throws AgentException, EIException {
		byte[] block = new byte[4];
		block[0] = 0x01;
		byte[] reply = sendEI(eiCmd.shutdownLogicalDrive(ldId, block));
		return Tool.getInt(reply, 8, 4);
	}

	public void setLogicalDriveRebuild(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveRebuild(ld.getLogicalDriveID()));
	}

	public void setLogicalDriveRebuildAbort(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveRebuildAbort(ld.getLogicalDriveID()));
	}

	public void setLogicalDriveRegenerateParity(LogicalDrive ld, int mode) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveRegenerateParity(true, ld.getLogicalDriveID(), mode));
	}

	public void setLogicalDriveRegenerateParityAbort(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveRegenerateParityAbort(ld.getLogicalDriveID()));
	}

	/**
	 * Assigns a logical drive to a controller (set command 0x33, minor 2, operation 0x20).
	 * Block: 0 operation, 1 controller, 2 flag "use addresses", 3 address count, then 16 bytes per
	 * address (an IPv4 address fills the first 4).
	 */
	public void setAssignLDToController(int ldId, String ip, int controller, boolean useIP) throws AgentException, EIException {
		setAssignLDToController(ldId, (ip == null || ip.length() == 0) ? new String[0] : new String[] {ip}, controller, useIP);
	}

	public void setAssignLDToController(int ldId, String[] ips, int controller, boolean useIP) throws AgentException, EIException {
		byte[] block = new byte[4 + ips.length * 16];
		block[0] = 0x20;
		block[1] = (byte) controller;
		block[2] = (byte) (useIP ? 1 : 0);
		block[3] = (byte) ips.length;
		for (int i = 0; i < ips.length; i++) {
			byte[] addr = ipBytes(ips[i]);
			Tool.setValue(block, addr, 4 + i * 16, addr.length);
		}
		sendEI(eiCmd.setLogicalDrive(0, 2, ldId, block));
	}

	/** Releases the controller assignment of a logical drive (operation 0x21). */
	public void setUnassignLDFromController(int ldId) throws AgentException, EIException {
		byte[] block = new byte[4];
		block[0] = 0x21;
		sendEI(eiCmd.setLogicalDrive(0, 2, ldId, block));
	}

	/** Re-reads one logical drive and its partitions; returns it. */
	public LogicalDrive updateLogicalDriveData(LogicalDrive ld) throws AgentException, EIException {
		LogicalDrive rc = (LogicalDrive) refreshEIObjectData(ld);
		updatePartitionData(rc, rc.getLogicalDriveID());
		return rc;
	}

	/* ------------------------------ progress of LD operations ----------------------------- */

	/**
	 * Completion report of a logical drive (command 0x39); data from byte 8, each value a 2-byte
	 * percentage in tenths: 0 initialisation, 2 rebuild, 4 expansion, 6 adding drives,
	 * 8 parity regeneration, 10 migration.
	 */
	private int ldCompleted(LogicalDrive ld, int offset) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.completedLogicalDrive(ld.getLogicalDriveID()));
		return Tool.getInt(reply, 8 + offset, 2);
	}

	public int getLogicalDriveInitializationCompletedStatus(LogicalDrive ld) throws AgentException, EIException {
		return ldCompleted(ld, 0) / 10;
	}

	public int getLogicalDriveRebuildingCompletedStatus(LogicalDrive ld) throws AgentException, EIException {
		return ldCompleted(ld, 2) / 10;
	}

	public int getLogicalDriveExpandCompletedStatus(LogicalDrive ld) throws AgentException, EIException {
		return ldCompleted(ld, 4) / 10;
	}

	public float getLogicalDriveAddDisksCompletedStatus(LogicalDrive ld) throws AgentException, EIException {
		return ldCompleted(ld, 6) / 10.0f;
	}

	public int getLogicalDriveRegenerateParityCompletedStatus(LogicalDrive ld) throws AgentException, EIException {
		return ldCompleted(ld, 8) / 10;
	}

	/**
	 * Completion report of one drive (command 0x39 addressed by channel/ID/LUN); data from byte 8:
	 * 0-1 media scan pass (0 = none), 2-3 media scan percentage, 4-5 clone/copy percentage.
	 */
	private byte[] driveCompleted(int ch, int id, int lun) throws AgentException, EIException {
		if (useDrive1K())
			return sendEI(eiCmd.completedDiskMediaScan1K(ch, id, lun));
		return sendEI(eiCmd.completedDiskMediaScan(ch, id, lun));
	}

	public int getLogicalDriveCloneCompletedStatus(int ch, int id, int lun) throws AgentException, EIException {
		return Tool.getInt(driveCompleted(ch, id, lun), 12, 2);
	}

	/** {media scan pass, percentage}. */
	public int[] getLogicalMediaScanCompletedStatus(int ch, int id, int lun) throws AgentException, EIException {
		byte[] reply = driveCompleted(ch, id, lun);
		return new int[] {Tool.getInt(reply, 8, 2), Tool.getInt(reply, 10, 2)};
	}

	/**
	 * Format / read-write test status of a drive: {in progress (1), operation code, percentage}.
	 */
	public int[] getFormatReadWriteStatus(int ch, int id, int lun, int operation, int action) throws AgentException, EIException {
		byte[] ipb = useDrive1K() ? eiCmd.getFormatReadWriteTestStatus1K(ch, id, lun, operation, action)
				: eiCmd.getFormatReadWriteTestStatus(ch, id, lun, operation, action);
		byte[] reply = sendEI(ipb);
		return new int[] {reply[8] & 0xFF, reply[9] & 0xFF, reply[10] & 0xFF};
	}

	/* ---------------------------------- logical volumes --------------------------------- */

	/**
	 * Data block of a new logical volume (command 0x63): 0 RAID level, 1 write policy,
	 * 2 assigned controller, 3 flags (bit0 pin policy, bit1 read algorithm, bit2 use overall
	 * size), 4-7 index, 8-15 overall size (MB), 16-17 logical drive count, 18-19 0, then the
	 * 4-byte IDs of the member logical drives.
	 */
	private byte[] newLogicalVolumeBlock(ArrayList lds, int raidLevel, int writePolicy, int assign,
			int index, int flags, long size) {
		byte[] rc = new byte[20 + lds.size() * 4];
		rc[0] = (byte) raidLevel;
		rc[1] = (byte) writePolicy;
		rc[2] = (byte) assign;
		rc[3] = (byte) flags;
		Tool.setValue(rc, index, 4, 4);
		Tool.setValue(rc, size, 8, 8);
		Tool.setValue(rc, lds.size(), 16, 2);
		for (int i = 0; i < lds.size(); i++)
			Tool.setValue(rc, ((LogicalDrive) lds.get(i)).getLogicalDriveID(), 20 + i * 4, 4);
		return rc;
	}

	private LogicalVolume createLogicalVolume(byte[] block) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.setLogicalVolume(block));
		int newId = Tool.getInt(reply, 8, 4);
		initAllLogicalVolumes();
		initAllLogicalDrives();
		return getLogicalVolumeObject(newId);
	}

	public LogicalVolume createAndGetLogicalVolume347(ArrayList lds, int writePolicy, int assign,
			int raidLevel, int index) throws AgentException, EIException {
		return createLogicalVolume(newLogicalVolumeBlock(lds, raidLevel, writePolicy, assign, index, 0, 0));
	}

	/**
	 * The 349 form: the volume block is followed by 2-byte stripe size, 2-byte span depth and the
	 * 4-byte size used on each drive.
	 */
	public LogicalVolume createAndGetLogicalVolume349(int raidLevel, int stripeSize, int spanDepth,
			int spanIndex, boolean cpEnable, boolean pubEnable, boolean fdeEnable, boolean dualEnable,
			int writePolicy, int assign, int drvSize, ArrayList lds, int pinPolicy, int readAlgorithm,
			int overallSize) throws AgentException, EIException {
		int flags = (pinPolicy != 0 ? 0x01 : 0) | (readAlgorithm != 0 ? 0x02 : 0) | (overallSize != 0 ? 0x04 : 0)
				| (cpEnable ? 0x10 : 0) | (pubEnable ? 0x20 : 0) | (fdeEnable ? 0x40 : 0) | (dualEnable ? 0x80 : 0);
		byte[] block = newLogicalVolumeBlock(lds, raidLevel, writePolicy, assign, spanIndex, flags, overallSize);
		byte[] ext = new byte[block.length + 8];
		System.arraycopy(block, 0, ext, 0, block.length);
		Tool.setValue(ext, stripeSize, block.length, 2);
		Tool.setValue(ext, spanDepth, block.length + 2, 2);
		Tool.setValue(ext, drvSize, block.length + 4, 4);
		return createLogicalVolume(ext);
	}

	public void deleteLogicalVolume(LogicalVolume lv) throws AgentException, EIException {
		sendEI(eiCmd.deleteLogicalVolume(lv.getId()));
		initAllLogicalVolumes();
	}

	/* ------------------------------------ partitions ------------------------------------ */

	/**
	 * Reads all partitions of a logical drive or volume (command 0x41). Reply data from byte 8:
	 * 0-1 partition count, 2-3 0, then 24 bytes per partition: 0-7 start sector, 8-15 size in
	 * sectors, 16-19 partition tag, 20-21 offset of the name (from byte 8), 22-23 name length.
	 * Returns {rows of {start MB, size MB, tag}, rows of {start, size, tag} in sectors, names}.
	 */
	private Object[] readPartitions(long ldlvId) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getPartitionAllData(ldlvId));
		int count = Tool.getInt(reply, 8, 2);
		long[][] data = new long[count][3];
		long[][] raw = new long[count][3];
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			int e = 12 + i * 24;
			raw[i][0] = Tool.getLong(reply, e, 8);
			raw[i][1] = Tool.getLong(reply, e + 8, 8);
			raw[i][2] = Tool.getLong(reply, e + 16, 4);
			// 2048 sectors of 512 bytes are one MB
			data[i][0] = raw[i][0] >> 11;
			data[i][1] = raw[i][1] >> 11;
			data[i][2] = raw[i][2];
			int nameOff = Tool.getInt(reply, e + 20, 2);
			int nameLen = Tool.getInt(reply, e + 22, 2);
			names[i] = nameLen == 0 ? "" : new String(Tool.getByte(reply, 8 + nameOff, nameLen)).trim();
		}
		return new Object[] {data, raw, names};
	}

	/** Re-reads the partitions of a logical drive or logical volume into it. */
	public void updatePartitionData(Object ldlv, int ldlvId) throws AgentException, EIException {
		Object[] p = readPartitions(ldlvId & 0xFFFFFFFFL);
		if (ldlv instanceof LogicalDrive) {
			LogicalDrive ld = (LogicalDrive) ldlv;
			ld.partitionData = (long[][]) p[0];
			ld.partitionRawData = (long[][]) p[1];
			ld.partitionName = (String[]) p[2];
		} else {
			LogicalVolume lv = (LogicalVolume) ldlv;
			lv.partitionData = (long[][]) p[0];
			lv.partitionRawData = (long[][]) p[1];
			lv.partitionName = (String[]) p[2];
		}
	}

	/**
	 * Rewrites the partition table; each entry is a Vector {start, size} in MB.
	 */
	public void setPartition(long ldlvId, ArrayList parts) throws AgentException, EIException {
		ArrayList raw = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			Vector v = (Vector) parts.get(i);
			Vector r = new Vector();
			r.add(new Long(((Number) v.get(0)).longValue() << 11));
			r.add(new Long(((Number) v.get(1)).longValue() << 11));
			raw.add(r);
		}
		setPartitionByRawData(ldlvId, raw);
	}

	/**
	 * Rewrites the partition table; each entry is a Vector {start, size} in sectors, sent as
	 * 16-byte entries (8-byte start, 8-byte size) with the set command 0x42.
	 */
	public void setPartitionByRawData(long ldlvId, ArrayList parts) throws AgentException, EIException {
		byte[] block = new byte[parts.size() * 16];
		for (int i = 0; i < parts.size(); i++) {
			Vector v = (Vector) parts.get(i);
			Tool.setValue(block, ((Number) v.get(0)).longValue(), i * 16, 8);
			Tool.setValue(block, ((Number) v.get(1)).longValue(), i * 16 + 8, 8);
		}
		sendEI(eiCmd.setPartitionData(ldlvId, block));
	}

	/** Names one partition. */
	public void setPartition(long ldlvId, int partIdx, String name) throws AgentException, EIException {
		sendEI(eiCmd.setPartitionData(ldlvId, partIdx, name == null ? "" : name));
	}

	/* --------------------------------- host LUN mapping --------------------------------- */

	/**
	 * One LUN map descriptor of the set command (60 bytes): 0-3 logical drive/volume ID,
	 * 4-5 partition index, 6 filter type (0xFF = plain mapping, no filter; 0 exclude, 1 include),
	 * 7 access mode (0 read-write, 1 read-only), 8-15 host ID (WWN/IQN id, hex), 16-23 host ID
	 * mask (hex), 24-25 host LUN, 26-27 name length, 28-59 name. The controller answers the get
	 * command with its own lunMap.def records.
	 */
	static byte[] lunMapDescriptor(int ldlvId, int partIdx, int filterType, int accessMode,
			String hostId, String mask, int hostLun, String name) {
		byte[] rc = new byte[60];
		Tool.setValue(rc, ldlvId, 0, 4);
		Tool.setValue(rc, partIdx, 4, 2);
		rc[6] = (byte) filterType;
		rc[7] = (byte) accessMode;
		Tool.setValue(rc, hexLong(hostId), 8, 8);
		Tool.setValue(rc, hexLong(mask), 16, 8);
		Tool.setValue(rc, hostLun, 24, 2);
		byte[] nm = name == null ? new byte[0] : name.getBytes();
		int len = Math.min(nm.length, 32);
		Tool.setValue(rc, len, 26, 2);
		Tool.setValue(rc, nm, 28, len);
		return rc;
	}

	/** A hex string as a number (an empty or missing string is 0). */
	static long hexLong(String hex) {
		if (hex == null || hex.length() == 0)
			return 0;
		return new java.math.BigInteger(hex, 16).longValue();
	}

	/** Descriptor index that appends a new descriptor to a LUN's list. */
	static final int LUN_DES_APPEND = 0xFFFF;

	/**
	 * Maps (or unmaps) a partition on channel/ID/LUN. startIdx -1 with mode -1 maps the partition to
	 * every host; startIdx &gt;= 0 with mode -1 removes descriptor startIdx of the LUN; any other mode
	 * is written as the filter type of descriptor startIdx (-1: a new one).
	 */
	public void setHostLun(int ch, int scsiId, int lun, int startIdx, int mode, int ldlvId, int partIdx) throws AgentException, EIException {
		int minor = isSupportNewFilter ? 2 : 1;
		if (startIdx >= 0 && mode == -1) {
			sendEI(eiCmd.setScsiLunDef(ch, scsiId, lun, startIdx, 0, minor, null));
			return;
		}
		byte[] des = lunMapDescriptor(ldlvId, partIdx, mode < 0 ? 0xFF : mode, 0, null, null, lun, null);
		sendEI(eiCmd.setScsiLunDef(ch, scsiId, lun, startIdx < 0 ? LUN_DES_APPEND : startIdx, 1, minor, des));
	}

	public void addHostLunFilter(int ch, int scsiId, int lun, int filterType, int accessMode,
			int ldlvId, int partIdx, String mask, String hostId, String name) throws AgentException, EIException {
		byte[] des = lunMapDescriptor(ldlvId, partIdx, filterType, accessMode, hostId, mask, lun, name);
		sendEI(eiCmd.setScsiLunDef(ch, scsiId, lun, LUN_DES_APPEND, 1, 1, des));
	}

	/** The new filter command (minor 2) also carries the LUN the host sees. */
	public void addHostLunFilterNew(int ch, int scsiId, int lun, int hostLun, int filterType,
			int accessMode, int ldlvId, int partIdx, String mask, String hostId, String name) throws AgentException, EIException {
		byte[] des = lunMapDescriptor(ldlvId, partIdx, filterType, accessMode, hostId, mask, hostLun, name);
		sendEI(eiCmd.setScsiLunDef(ch, scsiId, lun, LUN_DES_APPEND, 1, 2, des));
	}

	/** Removes every descriptor of channel/ID/LUN. */
	public void deleteHostLun(int ch, int scsiId, int lun) throws AgentException, EIException {
		if (isSupportNewFilter)
			sendEI(eiCmd.deleteScsiLunMinor2(ch, scsiId, lun));
		else
			sendEI(eiCmd.deleteScsiLun(ch, scsiId, lun));
	}

	/** Removes every host LUN mapping of the controller (from the loaded LUN_FILTER list). */
	public void unMapAll() throws AgentException, EIException {
		ArrayList maps = new ArrayList(dataManager.getEIObjects(DataManager.LUN_FILTER));
		HashMap done = new HashMap();
		for (int i = 0; i < maps.size(); i++) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) maps.get(i);
			String key = f.getChannelNum() + "/" + f.getScsiID() + "/" + f.getLunNum();
			if (done.put(key, key) == null)
				deleteHostLun(f.getChannelNum(), f.getScsiID(), f.getLunNum());
		}
		initAllHostLuns();
	}

	/* ---------------------------------------- WWN --------------------------------------- */

	/**
	 * Adds a host WWN with its alias; descriptor (44 bytes): 0 logical host channel (0xFF = all),
	 * 1 modes, 2-3 0, 4-11 the WWN, 12-43 the alias. The controller answers the get command with
	 * wwnlab.def records.
	 */
	public void addWwn(String hostId, String alias) throws AgentException, EIException {
		byte[] des = new byte[44];
		des[0] = (byte) 0xFF;
		des[1] = 0;
		Tool.setValue(des, hexLong(hostId), 4, 8);
		byte[] nm = alias == null ? new byte[0] : alias.getBytes();
		Tool.setValue(des, nm, 12, Math.min(nm.length, 32));
		sendEI(eiCmd.addWwn(1, isSupportNewFilter ? 2 : 1, des));
	}

	/* ----------------------------------- drive commands --------------------------------- */

	/**
	 * Makes a drive a spare (or clears its spare role): mode flag and logical drive ID as the
	 * Disk spare methods pass them (mode -1/ID -1 clears any role).
	 */
	public void addSpareDisk(int mode, int ldId, Disk disk) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.AddSpareDisk1K(ldId, disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), mode));
		else
			sendEI(eiCmd.AddSpareDisk(support347FW, ldId, disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), mode));
	}

	/** Scans a drive (operation 0: scan, 1/0x11: identify) on channel/ID/LUN. */
	public void scanScsiDevice(int ch, int scsiId, int lun, int operation) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.scanScsiDevice1K(ch, scsiId, lun, operation));
		else
			sendEI(eiCmd.scanScsiDevice(ch, scsiId, lun, operation));
	}

	/** The identify form: act 1 starts, 0 stops, 2/3 flash all but this / all drives. */
	public void scanScsiDevice(int ch, int scsiId, int lun, int operation, int act) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.identifyScsiDevice1K(ch, scsiId, lun, operation, act));
		else
			sendEI(eiCmd.identifyScsiDevice(ch, scsiId, lun, operation, act));
	}

	public void addClearScsiDevice(int ch, int scsiId, int lun, int operation, int action) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.addClearScsiDevice1K(ch, scsiId, lun, operation, action));
		else
			sendEI(eiCmd.addClearScsiDevice(ch, scsiId, lun, operation, action));
	}

	public void lowLevelFormatDrive(int ch, int scsiId, int lun, int operation, int action) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.lowLevelFormatDrive1K(ch, scsiId, lun, operation, action));
		else
			sendEI(eiCmd.lowLevelFormatDrive(ch, scsiId, lun, operation, action));
	}

	public void readWriteTestDrive(int ch, int scsiId, int lun, int operation, int action, int modeFlag) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.readWriteTestDrive1K(ch, scsiId, lun, operation, action, modeFlag));
		else
			sendEI(eiCmd.readWriteTestDrive(ch, scsiId, lun, operation, action, modeFlag));
	}

	public void setDiskMediaScan(Disk disk, int mode, int priority) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.DiskMediaScan1K(mode, priority, disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun()));
		else
			sendEI(eiCmd.DiskMediaScan(mode, priority, disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun()));
	}

	public void setDiskMediaScanAbort(Disk disk) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.DiskMediaScanAbort1K(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun()));
		else
			sendEI(eiCmd.DiskMediaScanAbort(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun()));
	}

	/** The loaded drive at logical channel / SCSI ID / LUN, or null. */
	private Disk findDisk(int ch, int scsiId, int lun) {
		ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
		for (int i = 0; i < disks.size(); i++) {
			Disk d = (Disk) disks.get(i);
			if (d.getLogicalChannelNumber() == ch && d.getScsiID() == scsiId && d.getScsiLun() == lun)
				return d;
		}
		return null;
	}

	/**
	 * Clones a member drive of a logical drive onto a spare (logical drive operation command
	 * 0x37, minor 2). Block: 0 operation (0x30 clone, 0x31 clone and replace), 1-3 0, 4 source
	 * channel, 5 source LUN, 6-7 source SCSI ID, 8 target channel, 9 target LUN, 10-11 target
	 * SCSI ID (target 0/0/0: the controller picks a spare).
	 */
	public void setDiskClone(boolean replace, int srcCh, int srcId, int srcLun, int dstCh, int dstId, int dstLun) throws AgentException, EIException {
		Disk src = findDisk(srcCh, srcId, srcLun);
		int ldId = src == null ? 0 : src.getLogicalDriveID();
		byte[] block = new byte[12];
		block[0] = (byte) (replace ? 0x31 : 0x30);
		block[4] = (byte) srcCh;
		block[5] = (byte) srcLun;
		Tool.setValue(block, srcId, 6, 2);
		block[8] = (byte) dstCh;
		block[9] = (byte) dstLun;
		Tool.setValue(block, dstId, 10, 2);
		sendEI(eiCmd.setLogicalDiskRebuild(ldId, block, 2));
	}

	/** Test function: makes the controller report a failure of item (type = failure kind). */
	public void setSimulateDeviceFailure(int item, int type) throws AgentException, EIException {
		sendEI(eiCmd.simulateDeviceFailure(item, type));
	}

	/* ------------------------------ scheduled tasks, power saving ------------------------------ */

	/** Scheduled-task sub-operations of misc code 0x14 (CreateEICmd.getScheduledTask). */
	static final int SCHED_OP_LIST = 0;
	static final int SCHED_OP_CLEAR = 2;

	/**
	 * Lists the scheduled tasks (misc 0x14, operation 0). Reply data from byte 8: 0-3 next free
	 * sequence number (0xFFFFFFFF when no slot is free), 4-5 descriptor count, 6-7 0, then the
	 * descriptors (scheduleDescriptor.def), each as long as its byte 2 times four.
	 * Element 0 of the result is the sequence number (Integer), then one ScheduleDescriptor each.
	 */
	public Vector getScheduledTaskList() throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getScheduledTask(SCHED_OP_LIST, new byte[0]));
		Vector rc = new Vector();
		rc.add(new Integer(Tool.getInt(reply, 8, 4)));
		int count = Tool.getInt(reply, 12, 2);
		int off = 16;
		for (int i = 0; i < count; i++) {
			int len = (reply[off + 2] & 0xFF) * 4;
			if (len == 0)
				break;
			ScheduleDescriptor sd = new ScheduleDescriptor(Tool.getByte(reply, off, len), this);
			sd.setDevice(this);
			rc.add(sd);
			off += len;
		}
		return rc;
	}

	/** The next free scheduled-task sequence number, -1 when none is free. */
	public int getScheduledTaskSeqNumber() throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getScheduledTask(SCHED_OP_LIST, new byte[0]));
		return Tool.getInt(reply, 8, 4);
	}

	/** Removes the scheduled task with this identifier. */
	public void clearScheduledTask(int identifier) throws AgentException, EIException {
		byte[] block = new byte[4];
		Tool.setValue(block, identifier, 0, 4);
		sendEI(eiCmd.getScheduledTask(SCHED_OP_CLEAR, block));
	}

	public void setMediaScanSchedule(int seqNum, int id, boolean exeOnInit, long startDate, int period,
			boolean concurrent, int priority, int idType, int[] argv) throws AgentException, EIException {
		boolean drive1K = useDrive1K();
		byte[] block = eiCmd.setMediaScanSchedule(priority, idType, concurrent, argv, drive1K);
		sendEI(eiCmd.setScheduledTask(seqNum, id, exeOnInit, startDate, period, block, drive1K));
	}

	/**
	 * Adds a drive power-saving task: modeIndex 3 idle, 2 spin-down; time is the index in the
	 * valid-value list; idType 0x11 one logical drive (argv[0]), 0x12 all drives.
	 */
	public void setPowerSaving(int id, int modeIndex, int time, int idType, int[] argv) throws AgentException, EIException {
		int seq = getScheduledTaskSeqNumber();
		byte[] block = eiCmd.setPowerSaving(modeIndex, time, idType, argv);
		sendEI(eiCmd.setPowerSavingTask(seq, id, block));
	}

	/** The power-saving tasks: {descriptor, parameter block} pairs. */
	private ArrayList<Object[]> powerSavingTasks() throws AgentException, EIException {
		ArrayList<Object[]> rc = new ArrayList<Object[]>();
		Vector list = getScheduledTaskList();
		for (int i = 1; i < list.size(); i++) {
			ScheduleDescriptor sd = (ScheduleDescriptor) list.get(i);
			if (EICode.Scheduled_Task_Identifier_Power_Saving.equals(sd.getIdentifierString()))
				rc.add(new Object[] {sd, sd.getParameterBytes()});
		}
		return rc;
	}

	/**
	 * Removes one power-saving task whose logical drive no longer exists; true when there was none
	 * left to remove.
	 */
	public boolean clearInvalidPowerSavingScheduledTask() throws AgentException, EIException {
		ArrayList<Object[]> tasks = powerSavingTasks();
		for (int i = 0; i < tasks.size(); i++) {
			byte[] p = (byte[]) tasks.get(i)[1];
			if (p.length >= 12 && (p[7] & 0xFF) == 0x11) {
				int ldId = Tool.getInt(p, 8, 4);
				if (getLogicalDriveObject(ldId) == null) {
					clearScheduledTask(((ScheduleDescriptor) tasks.get(i)[0]).getIdentifier());
					return false;
				}
			}
		}
		return true;
	}

	/** Time index of the all-drive power-saving task of one mode, 0 (disabled) when none. */
	private int globalPowerSavingIdx(int modeIndex) throws AgentException, EIException {
		ArrayList<Object[]> tasks = powerSavingTasks();
		for (int i = 0; i < tasks.size(); i++) {
			byte[] p = (byte[]) tasks.get(i)[1];
			if (p.length >= 8 && (p[7] & 0xFF) == 0x12 && (p[5] & 0xFF) == modeIndex)
				return p[6] & 0xFF;
		}
		return 0;
	}

	/** Time index of the all-drive idle task; 0 (disabled) when there is none or it cannot be read. */
	public int getPowerSavingGlobalIdleTimeIdx() {
		try {
			return globalPowerSavingIdx(3);
		} catch (Exception e) {
			Tool.printDebugMsg("power saving tasks unreadable", e);
			return 0;
		}
	}

	/** Time index of the all-drive spin-down task; 0 (disabled) when there is none or it cannot be read. */
	public int getPowerSavingGlobalSleepIdx() {
		try {
			return globalPowerSavingIdx(2);
		} catch (Exception e) {
			Tool.printDebugMsg("power saving tasks unreadable", e);
			return 0;
		}
	}

	/* ------------------------------------ value lists ----------------------------------- */

	/** Drive-side parameter page (6/2) holds the power-saving and media-scan schedule fields. */
	static final int DRIVE_PARAM_PAGE = 6;
	static final int DRIVE_PARAM_SUBPAGE = 2;

	private ValidValueList validValues(byte[] ipb) throws AgentException, EIException {
		return new ValidValueList(eiData(sendEI(ipb)), this);
	}

	/**
	 * Valid values of a power-saving field (data index, bit): {count, base index, default index,
	 * values (seconds)...}.
	 */
	public int[] getPowerSavingValueList(int dataIndex, int bit) throws AgentException, EIException {
		ValidValueList v = validValues(eiCmd.getPageValidValueList(DRIVE_PARAM_PAGE, DRIVE_PARAM_SUBPAGE, null, dataIndex, bit));
		int[] values = v.getValueList();
		int[] rc = new int[3 + values.length];
		rc[0] = v.getNumberOfValue();
		rc[1] = v.getBaseIndex();
		rc[2] = v.getDefaultIndex();
		System.arraycopy(values, 0, rc, 3, values.length);
		synchronized (powerSavingValueCache) {
			powerSavingValueCache.put(dataIndex + "/" + bit, rc);
		}
		return rc;
	}

	public int[] getPowerSavingValueListFromCacheFirst(int dataIndex, int bit) throws AgentException, EIException {
		int[] rc;
		synchronized (powerSavingValueCache) {
			rc = powerSavingValueCache.get(dataIndex + "/" + bit);
		}
		if (rc != null)
			return rc;
		return getPowerSavingValueList(dataIndex, bit);
	}

	/**
	 * Valid values of a schedule field of the drive-side page (12 priorities, 20 periods):
	 * {count, bytes per value, base index, default index, default value, values...}.
	 */
	public int[] getScheduleValueList(int dataIndex) throws AgentException, EIException {
		ValidValueList v = validValues(eiCmd.getPageValidValueList(DRIVE_PARAM_PAGE, DRIVE_PARAM_SUBPAGE, dataIndex));
		int[] values = v.getValueList();
		int[] rc = new int[5 + values.length];
		rc[0] = v.getNumberOfValue();
		rc[1] = v.getIntValue("BytesPerValue");
		rc[2] = v.getBaseIndex();
		rc[3] = v.getDefaultIndex();
		rc[4] = v.getDefaultValue();
		System.arraycopy(values, 0, rc, 5, values.length);
		return rc;
	}

	/** The media-scan period list (seconds), in the getScheduleValueList form; the preloaded one first. */
	public int[] getMediaScanScheduleValueList() throws AgentException, EIException {
		int[] rc;
		synchronized (scheduleValueCache) {
			rc = scheduleValueCache.get(new Integer(20));
		}
		return rc != null ? rc : getScheduleValueList(20);
	}

	/** Stripe sizes of each RAID level code from 2 (RAID1) to 7 (RAID6), element level - 2. */
	public ValidValueList[] getLogicalDriveStripeValueList() throws AgentException, EIException {
		ValidValueList[] rc = new ValidValueList[6];
		for (int level = 2; level <= 7; level++)
			rc[level - 2] = validValues(eiCmd.getLogicalDriveStripValueList(level));
		return rc;
	}

	/* ------------------------------------ date and time --------------------------------- */

	/** Sets the controller clock (old form): the caller's block is sent as it is. */
	public void setDateTime(byte[] block) throws AgentException, EIException {
		sendEI(eiCmd.setDateTime(block));
	}

	/** Sets clock fields (12-byte records: field, mask, value). */
	public void setDateTimeNewVersion(byte[] block) throws AgentException, EIException {
		sendEI(eiCmd.setDateTimeNewVersion(block));
	}

	/** Sets daylight-saving fields: 1 city, 2 offset (15 minutes), 3 start, 4 end (seconds). */
	public void setDayLightSavingsTimeNewVersion(byte[] block) throws AgentException, EIException {
		sendEI(eiCmd.setDayLightSavingsTimeNewVersion(block));
	}

	/**
	 * Reads the daylight-saving page (get date/time, page code 1). Reply data from byte 8: 0-3
	 * record count, 4-7 0, then 12-byte records {field, mask, value}. Returns {city index
	 * (Integer), offset in 15 minutes (Integer), start seconds (Long), end seconds (Long)}.
	 */
	public List getDayLightSavingsTimeNewVersion() throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.getDateTimeNewVersion(1));
		int count = Tool.getInt(reply, 8, 4);
		int city = 0, offset = 0;
		long start = 0, end = 0;
		for (int i = 0; i < count; i++) {
			int r = 16 + i * 12;
			int field = Tool.getInt(reply, r, 4);
			long value = Tool.getLong(reply, r + 8, 4);
			switch (field) {
			case 1:
				city = (int) value;
				break;
			case 2:
				offset = (int) value;
				break;
			case 3:
				start = value;
				break;
			case 4:
				end = value;
				break;
			}
		}
		ArrayList rc = new ArrayList();
		rc.add(new Integer(city));
		rc.add(new Integer(offset));
		rc.add(new Long(start));
		rc.add(new Long(end));
		return rc;
	}

	/* -------------------------------- events and action logs ------------------------------- */

	/**
	 * Every event of the controller (oldest first); the list also becomes evtList. A record that
	 * cannot be read is reported as an AgentException (invalid data) of the event read.
	 */
	public List getAllEvents() throws AgentException {
		LinkedList list = new LinkedList();
		try {
			agent.getAllEvent(deviceID, list, false);
		} catch (IOException e) {
			Tool.printDebugMsg("event read failed", e);
			throw new AgentException(Code.invalid_data, isSupportNewEvent == 1 ? Code.GetNewEvent : Code.GetEvent);
		}
		agent.curEvtIndex_cli = agent.curEvtIndex;
		evtList = list;
		return list;
	}

	/** Appends the events logged since the last read to evtList. */
	public void getNewEvents() throws AgentException {
		if (evtList == null)
			evtList = new LinkedList();
		long index = agent.curEvtIndex_cli;
		while (index < agent.curEvtIndex) {
			LinkedList got = new LinkedList();
			agent.getEvent(index, 8 + 5 * EVENT_RECORD_SIZE, got, deviceID, this);
			if (got.size() == 0)
				break;
			evtList.addAll(got);
			index += got.size();
		}
		agent.curEvtIndex_cli = index;
	}

	/** Reads the event at index (this also tells whether the new event structure is supported). */
	public Event getAnEvent(long index) throws AgentException {
		LinkedList got = new LinkedList();
		agent.getEvent(index, 8 + EVENT_RECORD_SIZE, got, deviceID, this);
		return got.size() == 0 ? null : (Event) got.getFirst();
	}

	/** Every action log entry of the controller; the list also becomes actList. */
	public List getAllActionLogs() throws AgentException {
		LinkedList list = new LinkedList();
		try {
			agent.getAllActionLog(deviceID, list);
		} catch (IOException e) {
			Tool.printDebugMsg("action log read failed", e);
			throw new AgentException(Code.invalid_data, 0);
		}
		agent.curActIndex_cli = agent.curActIndex;
		actList = list;
		return list;
	}

	/** Appends the action log entries logged since the last read to actList. */
	public void getNewActions() throws AgentException {
		if (actList == null)
			actList = new LinkedList();
		long index = agent.curActIndex_cli;
		while (index < agent.curActIndex) {
			LinkedList got = new LinkedList();
			agent.getActionLog(index, 8 + 5 * EVENT_RECORD_SIZE, got, deviceID);
			if (got.size() == 0)
				break;
			actList.addAll(got);
			index += got.size();
		}
		agent.curActIndex_cli = index;
	}

	/** Clears the events before index (0 = all). */
	public void clearAgentEventLog(long index) throws AgentException {
		agent.clearLog(index, deviceID);
		if (index == 0)
			evtList = null;
	}

	/** Clears the action log entries before index (0 = all). */
	public void clearAgentActionLog(long index) throws AgentException {
		agent.clearActionLog(index, deviceID);
		if (index == 0)
			actList = null;
	}

	/**
	 * Reads raw event records with the EI read-event command (0x81) at the given minor version.
	 * The reply (header, then 4-byte current index, 4-byte next index and the records) is
	 * returned whole; bytes 12-15 hold the next index, 0 at the end.
	 */
	public byte[] readEventWithVerProMin(int verProMin, int source, int severity, int index) throws AgentException, EIException {
		return sendEI(eiCmd.readEventWithAboveFormat(verProMin, source, severity, index), 16 + 10 * EVENT_RECORD_SIZE);
	}

	/* ------------------------------------- misc functions ------------------------------------ */

	/** {status, additional status} of an EI reply. */
	private static int[] eiStatus(byte[] reply) {
		return new int[] {Tool.getInt(reply, 4, 2), Tool.getInt(reply, 6, 2)};
	}

	public void miscMuteBeeper() throws AgentException, EIException {
		sendEI(eiCmd.miscMuteBeeper());
	}

	/**
	 * Reset (0), engage firmware (1), boot and shutdown (2) or shutdown only (3); returns the
	 * value the controller reports (3: shut down, reset follows).
	 */
	public int miscResetShutdownController(int operation) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.miscResetCtlrOrEngageFirmware(operation));
		return Tool.getInt(reply, 8, 4);
	}

	public void miscRestoreFactoryDefault(int mode) throws AgentException, EIException {
		sendEI(eiCmd.miscRestoreFactoryDefault(mode));
	}

	/** Length of one block of controller raw data (misc 0x8e, object type dataId). */
	public int miscGetControllerRawDataLength(int dataId) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.miscUploadSimpleCoreDumpData(dataId, 0, 0));
		return Tool.getInt(reply, 8, 4);
	}

	public byte[] miscGetControllerRawData(int length) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.miscGetControllerRawData(length), 8 + length);
		return Tool.getByte(reply, 8, length);
	}

	/** Announces a firmware download (boot record, firmware and BIOS lengths); {status, add. status}. */
	public int[] miscDownloadFirmwareFirstRecord(int bootLength, int fwLength, int biosLength) throws AgentException, EIException {
		byte[] ipb = isGS() ? eiCmd.miscDownloadFirmwareFirstRecord_NASFW(bootLength, fwLength, biosLength)
				: eiCmd.miscDownloadFirmwareFirstRecord(bootLength, fwLength, biosLength);
		return eiStatus(sendEI(ipb, 16));
	}

	/**
	 * One firmware record at offset; the NAS-firmware form (8-byte offset) is used for NAS
	 * controllers and whenever the file's total length is given. {status, add. status}; (0,1) asks
	 * for a rolling upgrade.
	 */
	public int[] miscDownloadFirmwareSubsequentRecord(byte[] data, int offset, int length, int fileTotalLength) throws AgentException, EIException {
		byte[] ipb = (isGS() || fileTotalLength > 0) ? eiCmd.miscDownloadFirmwareSubsequentRecord_NASFW(data, offset, length)
				: eiCmd.miscDownloadFirmwareSubsequentRecord(data, offset, length);
		return eiStatus(sendEI(ipb, 16));
	}

	public void miscInitDownloadCfgData(int totalLength) throws AgentException, EIException {
		sendEI(eiCmd.miscInitDownloadCfgData(totalLength));
	}

	public int[] miscDownloadCfgDataRecord(byte[] data, int offset, int length) throws AgentException, EIException {
		return eiStatus(sendEI(eiCmd.miscDownloadCfgDataRecord(data, offset, length), 16));
	}

	/** Starts an upload of the configuration (NVRAM); returns its length in bytes. */
	public int miscInitUploadCfgData() throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.miscInitUploadCfgData());
		return Tool.getInt(reply, 8, 4);
	}

	/** One record of the configuration upload; reply data 0-1 record length, 2-3 0, data from 4. */
	public byte[] miscGetUploadCfgDataRecord(int maxLength, int offset) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.miscGetUploadCfgDataRecord(maxLength, offset), 12 + maxLength);
		int len = Math.min(Tool.getInt(reply, 8, 2), maxLength);
		return Tool.getByte(reply, 12, len);
	}

	/** Saves (17) or restores (18) the configuration to/from the disks; {status, add. status}. */
	public int[] miscSaveRestoreCfgData(int operation, boolean supportRestorePassword, int opModifier) throws AgentException, EIException {
		return eiStatus(sendEI(eiCmd.miscSaveRestoreCfgData(operation, supportRestorePassword, opModifier), 16));
	}

	/** Announces a download of serial number / manufacturing code / FRU ID of totalLength bytes. */
	public void miscDownloadSnOrMcOrFruId(int totalLength, int recordType) throws AgentException, EIException {
		sendEI(eiCmd.miscDownloadSnOrMcOrFruId(totalLength, recordType));
	}

	public void miscDownloadSnOrMcOrFruId(int recordType, int recordOffset, int recordLength,
			int controllerSn, byte[] manufacturingCode, byte[] fruId) throws AgentException, EIException {
		sendEI(eiCmd.miscDownloadSnOrMcOrFruId(recordType, recordOffset, recordLength, controllerSn, manufacturingCode, fruId));
	}

	/** Length of the serial number / manufacturing code / FRU ID record. */
	public int miscGetSnOrMcOrFruId(int recordType, int operation) throws AgentException, EIException {
		byte[] reply = sendEI(eiCmd.miscGetSnOrMcOrFruId(recordType, operation));
		return Tool.getInt(reply, 8, 4);
	}

	/**
	 * Uploads totalLength bytes of the record from offset, maxRecordLength at a time (reply data:
	 * 0-1 length of this piece, 2-3 0, the bytes from 4), and splits it as the download lays it
	 * out: record type bit 0 controller serial number (4 bytes), bit 1 manufacturing code, bit 2
	 * FRU ID (each a length byte and the bytes), in that order. Result keys: 0 serial number
	 * (Integer), 1 manufacturing code (byte[]), 2 FRU ID (byte[]).
	 */
	public HashMap miscUploadSnOrMcOrFruId(int recordType, int operation, int maxRecordLength, int offset, int totalLength) throws AgentException, EIException {
		byte[] rec = new byte[totalLength];
		int done = 0;
		while (done < totalLength) {
			byte[] reply = sendEI(eiCmd.miscUploadSnOrMcOrFruId(recordType, operation, maxRecordLength, offset + done), 12 + maxRecordLength);
			int len = Math.min(Tool.getInt(reply, 8, 2), totalLength - done);
			if (len <= 0)
				break;
			System.arraycopy(reply, 12, rec, done, len);
			done += len;
		}
		HashMap rc = new HashMap();
		int pos = 0;
		if ((recordType & 0x01) != 0 && pos + 4 <= done) {
			rc.put(new Integer(0), new Integer(Tool.getInt(rec, pos, 4)));
			pos += 4;
		}
		if ((recordType & 0x02) != 0 && pos < done) {
			int len = Math.min(rec[pos] & 0xFF, done - pos - 1);
			rc.put(new Integer(1), Tool.getByte(rec, pos + 1, len));
			pos += 1 + len;
		}
		if ((recordType & 0x04) != 0 && pos < done) {
			int len = Math.min(rec[pos] & 0xFF, done - pos - 1);
			rc.put(new Integer(2), Tool.getByte(rec, pos + 1, len));
			pos += 1 + len;
		}
		return rc;
	}

	/** Agent misc request that powers the enclosure off. */
	static final int MISC_REQ_POWER_OFF = 0x05;

	/**
	 * Asks the agent to power the system off: 0 when the firmware has no power schedule support,
	 * -1 when the request fails, 1 when it was accepted.
	 */
	public int miscRequestPowerOff() throws AgentException, EIException {
		if (!agent.isSupportPowerSchedule(deviceID))
			return 0;
		try {
			agent.miscRequest(MISC_REQ_POWER_OFF, deviceID);
		} catch (AgentException e) {
			Tool.printDebugMsg("power off request failed", e);
			return -1;
		}
		return 1;
	}

	/** Deletes the controller's core dump files (agent core-dump request, mode 3). */
	public void clearCoreDump() throws AgentException {
		jalterix.message.Message msg = agent.io.sendAndReceive(agent.cmd.GetCoreDump(3, 0, 0, "", 0, 0, deviceID));
		msg.chkStatus();
	}

	/** Remembers that the controller was shut down (so later commands know it is down). */
	public void setStatusControllerShutdown(boolean shutdown) {
		isControllerShutdown = shutdown;
	}

	/* --------------------------------------- network --------------------------------------- */

	/** An IPv4 ("a.b.c.d") or IPv6 literal as bytes (4 or 16). */
	static byte[] ipBytes(String ip) throws EIException {
		if (ip.indexOf(':') < 0) {
			byte[] rc = Tool.getIpByte(ip);
			if (rc == null)
				throw new EIException(EICode.Set_Channel_Data, "invalid IPv4 address " + ip);
			return rc;
		}
		try {
			// a literal IPv6 address is parsed locally, no name look-up is made
			return InetAddress.getByName(ip).getAddress();
		} catch (java.net.UnknownHostException e) {
			throw new EIException(EICode.Set_Channel_Data, "invalid IPv6 address " + ip);
		}
	}

	/** An IPv6 prefix length ("64") as a 16-byte mask. */
	static byte[] v6Mask(String prefix) {
		byte[] rc = new byte[16];
		int bits = Integer.parseInt(prefix.trim());
		for (int i = 0; i < 16 && bits > 0; i++, bits -= 8)
			rc[i] = (byte) (bits >= 8 ? 0xFF : (0xFF << (8 - bits)) & 0xFF);
		return rc;
	}

	/** Sends a set-channel-data frame; reply byte 8 is 1 when a controller reset is needed. */
	private boolean sendChannelSet(byte[] ipb) throws AgentException, EIException {
		byte[] reply = sendEI(ipb);
		return (reply[8] & 0xFF) != 0;
	}

	/**
	 * Sets the addresses of a network channel (physical number phyCh): ipType 0 static, 1-3 DHCP /
	 * BOOTP / RARP; v6Type 0 static, 1 automatic. A null address leaves that address alone; the
	 * second set (..R) is the address of the secondary controller. Returns true when the
	 * controller must be reset to apply it.
	 */
	public boolean setNetworkChannel(String ip, String mask, String gw, String v6Ip, String v6Prefix,
			String v6Gw, String ipR, String maskR, String gwR, String v6IpR, String v6PrefixR,
			String v6GwR, int phyCh, int ipType, int v6Type) throws AgentException, EIException {
		Channel ch = getNetworkChannelObjectByPhy(phyCh);
		int curIpType = 0, curV6Type = 0;
		if (ch != null) {
			int[] t = ch.getV6ChannelType();
			curIpType = t[0];
			curV6Type = t[1];
		}
		boolean needReset = sendChannelSet(eiCmd.setNetChannelMode(0, 1, phyCh, ipType, curIpType, v6Type, curV6Type));
		boolean v4 = ipType == 0 && ip != null;
		boolean v6 = v6Type == 0 && v6Ip != null;
		if (v4 || v6) {
			byte[] a = null, m = null, g = null, aR = null, mR = null, gR = null;
			byte[] a6 = null, m6 = null, g6 = null, a6R = null, m6R = null, g6R = null;
			if (v4) {
				a = ipBytes(ip);
				m = ipBytes(mask == null ? "0.0.0.0" : mask);
				g = ipBytes(gw == null ? "0.0.0.0" : gw);
				if (ipR != null) {
					aR = ipBytes(ipR);
					mR = ipBytes(maskR == null ? "0.0.0.0" : maskR);
					gR = ipBytes(gwR == null ? "0.0.0.0" : gwR);
				}
			}
			if (v6) {
				a6 = ipBytes(v6Ip);
				m6 = v6Mask(v6Prefix == null ? "0" : v6Prefix);
				g6 = ipBytes(v6Gw == null ? "::" : v6Gw);
				if (v6IpR != null) {
					a6R = ipBytes(v6IpR);
					m6R = v6Mask(v6PrefixR == null ? "0" : v6PrefixR);
					g6R = ipBytes(v6GwR == null ? "::" : v6GwR);
				}
			}
			byte[] ipb;
			if (v4 && v6)
				ipb = eiCmd.setIPV4V6(0, 1, a, m, g, aR, mR, gR, a6, m6, g6, a6R, m6R, g6R, phyCh);
			else if (v4)
				ipb = eiCmd.setIPV4(0, 1, a, m, g, aR, mR, gR, phyCh);
			else
				ipb = eiCmd.setIPV6(0, 1, a6, m6, g6, a6R, m6R, g6R, phyCh);
			needReset |= sendChannelSet(ipb);
		}
		return needReset;
	}

	/**
	 * The address settings of every network channel, one String[23] each: 0 IPv4 type, 1 MAC,
	 * 2 physical channel, 3 "Management port" or "", 5 IPv6 type, 11-13 IPv4 address / mask /
	 * gateway and 14-16 IPv6 address / prefix / gateway of controller A, 17-22 the same of
	 * controller B (empty when not used).
	 */
	public Vector getNetworkParameter() {
		Vector rc = new Vector();
		Channel[] lans = getNetworkChannel();
		boolean newStruct = supportNewIPStruc();
		boolean redundant = supportRedundantIP();
		for (int i = 0; i < lans.length; i++) {
			String[] p = new String[23];
			for (int k = 0; k < p.length; k++)
				p[k] = "";
			ArrayList mech = new ArrayList();
			int ipType = 0, v6Type = 0;
			try {
				if (newStruct) {
					int[] t = lans[i].getV6ChannelType();
					ipType = t[0];
					v6Type = t[1];
					byte[][] entries = lans[i].getV6IPEntry(mech);
					byte[] v4Entry = ipType > 0 && entries[0] != null ? entries[0] : entries[1];
					byte[] v6Entry = v6Type > 0 && entries[0] != null ? entries[0] : entries[1];
					String[] ips = lans[i].getIPStringArray(v4Entry);
					String[] masks = lans[i].getIPMaskStringArray(v4Entry);
					String[] gates = lans[i].getIPGateStringArray(v4Entry);
					String[] ips6 = lans[i].getIPStringArray(v6Entry);
					String[] masks6 = lans[i].getIPMaskStringArray(v6Entry);
					String[] gates6 = lans[i].getIPGateStringArray(v6Entry);
					p[11] = nz(ips[0]);
					p[12] = nz(masks[0]);
					p[13] = nz(gates[0]);
					p[14] = nz(ips6[1]);
					p[15] = nz(masks6[1]);
					p[16] = nz(gates6[1]);
					if (redundant && ips.length > 3) {
						p[17] = nz(ips[2]);
						p[18] = nz(masks[2]);
						p[19] = nz(gates[2]);
						p[20] = nz(ips6[3]);
						p[21] = nz(masks6[3]);
						p[22] = nz(gates6[3]);
					}
				} else {
					byte[] entry = lans[i].getIPEntry(mech);
					if (mech.size() == 1)
						ipType = ((Integer) mech.get(0)).intValue();
					p[11] = lans[i].getIPString(entry);
					p[12] = lans[i].getIPMaskString(entry);
					p[13] = lans[i].getIPGateString(entry);
				}
			} catch (Exception e) {
				Tool.printDebugMsg("network parameter of channel " + lans[i].getPhysicalChannelNumber(), e);
			}
			p[0] = Integer.toString(ipType);
			p[5] = Integer.toString(v6Type);
			p[1] = lans[i].getMacHexString();
			p[2] = Integer.toString(lans[i].getPhysicalChannelNumber());
			p[3] = lans[i].getLogicalChannelNumber() == 255 ? "Management port" : "";
			rc.add(p);
		}
		return rc;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Writes one field of a channel's data (set channel data 0x12): 12-byte record {field index,
	 * mask, value}; returns true when a controller reset is needed.
	 */
	public boolean setChannelIscsiGroup(int phyCh, int index, int mask, int value) throws AgentException, EIException {
		byte[] block = new byte[12];
		Tool.setValue(block, index, 0, 4);
		Tool.setValue(block, mask, 4, 4);
		Tool.setValue(block, value, 8, 4);
		return sendChannelSet(eiCmd.setChannelData(phyCh, 0, 0, 1, block));
	}

	public boolean setChannelIscsiGroup(Channel ch, int index, int mask, int value) throws AgentException, EIException {
		return setChannelIscsiGroup(ch.getPhysicalChannelNumber(), index, mask, value);
	}

	/**
	 * Selects the host board type of a channel: text field record {field index, mask, text length,
	 * text} (the type string as the chip information lists it, ending in ';').
	 */
	public boolean setChannelHostBoardMode(Channel ch, int index, int mask, String mode) throws AgentException, EIException {
		byte[] text = mode.getBytes();
		byte[] block = new byte[12 + text.length];
		Tool.setValue(block, index, 0, 4);
		Tool.setValue(block, mask, 4, 4);
		Tool.setValue(block, text.length, 8, 4);
		Tool.setValue(block, text, 12, text.length);
		return sendChannelSet(eiCmd.setChannelData(ch.getPhysicalChannelNumber(), 0, 0, 1, block));
	}

	/* ------------------------------------- trunk groups ------------------------------------- */

	/** A trunk group is named by the address 255.255.255.x its member channels carry. */
	static final String TRUNK_GROUP_PREFIX = "255.255.255.";

	/** Trunk group address of a channel, or null. */
	private static String trunkGroupIdOf(Channel ch) {
		byte[] entry = ch.getIPEntry(new ArrayList());
		return ch.getTrunkGroupId(entry);
	}

	/** Every trunk group, as the list of its channels (ordered by physical number). */
	public ArrayList<ArrayList<Channel>> getAllTrunkGroups() {
		java.util.TreeMap<String, ArrayList<Channel>> groups = new java.util.TreeMap<String, ArrayList<Channel>>();
		ArrayList chs = dataManager.getEIObjects(DataManager.CHANNELS);
		for (int i = 0; i < chs.size(); i++) {
			Channel ch = (Channel) chs.get(i);
			String id = trunkGroupIdOf(ch);
			if (id == null)
				continue;
			ArrayList<Channel> g = groups.get(id);
			if (g == null) {
				g = new ArrayList<Channel>();
				groups.put(id, g);
			}
			g.add(ch);
		}
		ArrayList<ArrayList<Channel>> rc = new ArrayList<ArrayList<Channel>>();
		for (ArrayList<Channel> g : groups.values()) {
			Collections.sort(g, new java.util.Comparator<Channel>() {
				public int compare(Channel a, Channel b) {
					return a.getPhysicalChannelNumber() - b.getPhysicalChannelNumber();
				}
			});
			rc.add(g);
		}
		return rc;
	}

	/** The lowest trunk group address no channel uses yet (255.255.255.0 - .127), or null. */
	public String getAvailableTrunkGroupId() {
		HashMap used = new HashMap();
		ArrayList chs = dataManager.getEIObjects(DataManager.CHANNELS);
		for (int i = 0; i < chs.size(); i++) {
			String id = trunkGroupIdOf((Channel) chs.get(i));
			if (id != null)
				used.put(id, id);
		}
		for (int x = 0; x < 0x80; x++) {
			if (!used.containsKey(TRUNK_GROUP_PREFIX + x))
				return TRUNK_GROUP_PREFIX + x;
		}
		return null;
	}

	/**
	 * Makes the channels one trunk group: each gets the free group address (static, zero mask and
	 * gateway). Returns -1 when no group address is free, 1 when the controller must be reset, 0
	 * otherwise.
	 */
	public int createTrunkGroup(int[] phyChs) throws AgentException, EIException {
		String id = getAvailableTrunkGroupId();
		if (id == null)
			return -1;
		byte[] addr = ipBytes(id);
		byte[] zero = new byte[4];
		boolean reset = false;
		for (int i = 0; i < phyChs.length; i++) {
			Channel ch = getNetworkChannelObjectByPhy(phyChs[i]);
			int cur = ch == null ? 0 : ch.getV6ChannelType()[0];
			reset |= sendChannelSet(eiCmd.setNetChannel(addr, zero, zero, phyChs[i], 0, cur));
		}
		return reset ? 1 : 0;
	}

	/**
	 * Takes the channels out of their trunk group (their group address is cleared). Returns -1
	 * when a channel is not in a trunk group, 1 when the controller must be reset, 0 otherwise.
	 */
	public int deleteTrunkGroup(int[] phyChs) throws AgentException, EIException {
		for (int i = 0; i < phyChs.length; i++) {
			Channel ch = getNetworkChannelObjectByPhy(phyChs[i]);
			if (ch == null || trunkGroupIdOf(ch) == null)
				return -1;
		}
		boolean reset = false;
		for (int i = 0; i < phyChs.length; i++)
			reset |= sendChannelSet(eiCmd.clearIP(0, 1, phyChs[i]));
		return reset ? 1 : 0;
	}

	/* ------------------------------------- SNMP and SNTP ------------------------------------ */

	/** Size of the header and of one receiver record of the SNMP receiver file. */
	static final int SNMP_CFG_HEADER_SIZE = 8;
	static final int SNMP_CFG_RECEIVER_SIZE = 64;

	/** A controller file, or null when it does not exist. */
	private byte[] readCfgFile(String name) throws IOException {
		try {
			byte[] rc = agent.readFileExt3(name, deviceID);
			return (rc == null || rc.length == 0) ? null : rc;
		} catch (AgentException e) {
			return null;
		}
	}

	/**
	 * The SNMP trap settings: element 0 {enable, severity} from the receiver file header (byte 2,
	 * byte 6), then one map per receiver {ip, recvSeverity (last byte of the record), and from the
	 * SNMPv3 file: version, name, auth, authPw, privacy, privacyPw}.
	 */
	public List getSNMPReceivers() throws AgentException, IOException {
		ArrayList rc = new ArrayList();
		byte[] cfg = readCfgFile(SNMP_RECEIVER_FILE);
		if (cfg == null) {
			// no settings saved yet: traps off, severity Warning, no receivers
			cfg = new byte[SNMP_CFG_HEADER_SIZE];
			cfg[6] = 2;
		}
		HashMap head = new HashMap();
		head.put("enable", new Integer(Tool.getInt(cfg, 2, 1)));
		head.put("severity", new Integer(Tool.getInt(cfg, 6, 1)));
		rc.add(head);
		JSONObject v3 = new JSONObject();
		byte[] v3cfg = readCfgFile(SNMP_RECEIVER_V3_FILE);
		if (v3cfg != null) {
			try {
				v3 = new JSONObject(new String(v3cfg, "UTF-8").trim());
			} catch (org.json.JSONException e) {
				Tool.printDebugMsg("SNMPv3 receiver file unreadable", e);
			}
		}
		int count = Tool.getInt(cfg, 4, 2);
		for (int i = 0; i < count; i++) {
			int r = SNMP_CFG_HEADER_SIZE + i * SNMP_CFG_RECEIVER_SIZE;
			if (r + SNMP_CFG_RECEIVER_SIZE > cfg.length)
				break;
			HashMap recv = new HashMap();
			String ip = new String(Tool.getByte(cfg, r, SNMP_CFG_RECEIVER_SIZE - 1)).trim();
			recv.put("ip", ip);
			recv.put("recvSeverity", new Integer(Tool.getInt(cfg, r + SNMP_CFG_RECEIVER_SIZE - 1, 1)));
			JSONObject ext = v3.optJSONObject(ip);
			recv.put("version", new Integer(ext == null ? 0 : ext.optInt("version", 0)));
			if (ext != null) {
				String[] keys = {"name", "authPw", "privacyPw"};
				for (int k = 0; k < keys.length; k++)
					if (ext.has(keys[k]))
						recv.put(keys[k], ext.optString(keys[k]));
				if (ext.has("auth"))
					recv.put("auth", new Integer(ext.optInt("auth")));
				if (ext.has("privacy"))
					recv.put("privacy", new Integer(ext.optInt("privacy")));
			}
			rc.add(recv);
		}
		return rc;
	}

	/**
	 * Replaces the SNMP trap settings (the getSNMPReceivers form: element 0 enable/severity, then
	 * the receivers) and tells the agent to reload them.
	 */
	public void setSNMPReceivers(List<HashMap> settings) throws AgentException {
		int receivers = Math.max(settings.size() - 1, 0);
		byte[] cfg = new byte[SNMP_CFG_HEADER_SIZE + receivers * SNMP_CFG_RECEIVER_SIZE];
		cfg[0] = 1;
		if (settings.size() > 0) {
			HashMap head = settings.get(0);
			cfg[2] = (byte) intOf(head.get("enable"));
			cfg[6] = (byte) intOf(head.get("severity"));
		}
		Tool.setValue(cfg, receivers, 4, 2);
		JSONObject v3 = new JSONObject();
		for (int i = 0; i < receivers; i++) {
			HashMap recv = settings.get(i + 1);
			int r = SNMP_CFG_HEADER_SIZE + i * SNMP_CFG_RECEIVER_SIZE;
			String ip = String.valueOf(recv.get("ip"));
			byte[] ipText = ip.getBytes();
			Tool.setValue(cfg, ipText, r, Math.min(ipText.length, SNMP_CFG_RECEIVER_SIZE - 1));
			cfg[r + SNMP_CFG_RECEIVER_SIZE - 1] = (byte) intOf(recv.get("recvSeverity"));
			JSONObject ext = new JSONObject();
			ext.put("version", intOf(recv.get("version")));
			String[] keys = {"name", "auth", "authPw", "privacy", "privacyPw"};
			for (int k = 0; k < keys.length; k++)
				if (recv.get(keys[k]) != null)
					ext.put(keys[k], recv.get(keys[k]));
			v3.put(ip, ext);
		}
		agent.writeFileExt3(SNMP_RECEIVER_FILE, cfg, deviceID);
		agent.writeFileExt3(SNMP_RECEIVER_V3_FILE, v3.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), deviceID);
		agent.reloadSnmpAgent(deviceID);
	}

	private static int intOf(Object o) {
		if (o == null)
			return 0;
		if (o instanceof Number)
			return ((Number) o).intValue();
		return Integer.parseInt(o.toString().trim());
	}

	/**
	 * Stores the SNMP agent settings (community, and with cfgVer &gt; 0 the SNMPv3 user) and makes
	 * the agent reload them; false when the controller refuses the file.
	 */
	public boolean setSNMPCfg(JSONObject params) throws IOException {
		try {
			agent.writeFileExt3(SNMP_AGENT_FILE, params.toString().getBytes("UTF-8"), deviceID);
			agent.reloadSnmpAgent(deviceID);
		} catch (AgentException e) {
			Tool.printDebugMsg("set SNMP configuration failed", e);
			return false;
		}
		agentConfig.setSNMPParam(params);
		return true;
	}

	/**
	 * Stores the SNTP servers and poll time (seconds, -1 = none): 0 done, 2 no reserved space to
	 * keep it, 1 any other failure.
	 */
	public int setSNTPCfg(String[] servers, int pollTime) {
		try {
			JSONObject cfg = new JSONObject();
			org.json.JSONArray list = new org.json.JSONArray();
			for (int i = 0; i < servers.length; i++)
				list.put(servers[i]);
			cfg.put("servers", list);
			cfg.put("pollTime", pollTime);
			agent.writeFileExt3(SNTP_CFG_FILE, cfg.toString().getBytes("UTF-8"), deviceID);
		} catch (AgentException e) {
			return e.status == NO_RESERVED_SPACE ? 2 : 1;
		} catch (Exception e) {
			Tool.printDebugMsg("set SNTP configuration failed", e);
			return 1;
		}
		agentConfig.clearSNTPIP();
		for (int i = 0; i < servers.length; i++)
			agentConfig.addSNTPIP(servers[i]);
		agentConfig.setSNTPPollTime(pollTime);
		return 0;
	}

	/* ------------------------------------------ RS-232 ------------------------------------------ */

	public void setRs232Baudrate(int port, int baudrateIndex) throws AgentException, EIException {
		sendEI(eiCmd.setRs232Baudrate(port, baudrateIndex));
	}

	/** Terminal emulation of an RS-232 port on (1) or off (0). */
	public void setRs232Termination(int port, int enable) throws AgentException, EIException {
		sendEI(eiCmd.setRs232Termination(port, enable));
	}

	/* ---------------------------------------- statistics ---------------------------------------- */

	/**
	 * Resets (mode 0xC2) or switches statistics of a page; primaryOrSecondary 0 sends to the
	 * primary controller, Agent.PASS_CMD_TO_SECONDARY (2) to the secondary.
	 */
	public void setResetStatistics(int pageNum, int mode, byte primaryOrSecondary) throws AgentException, EIException {
		sendEI(eiCmd.setResetStatistic(pageNum, mode), EI_REPLY_SIZE, primaryOrSecondary);
	}

	/** The same on the primary controller. */
	public void setResetStatistics(int pageNum, int mode) throws AgentException, EIException {
		sendEI(eiCmd.setResetStatistic(pageNum, mode));
	}

	/** Statistics modes of setResetStatistic: start and stop collecting. */
	static final int STATISTICS_START = 0x81;
	static final int STATISTICS_STOP = 0x80;

	/** Starts or stops statistics collection on one controller (see setResetStatistics). */
	public void setStatistics(boolean enable, byte primaryOrSecondary) throws AgentException, EIException {
		setResetStatistics(0, enable ? STATISTICS_START : STATISTICS_STOP, primaryOrSecondary);
	}

	/** Interval of statistics sampling in seconds. */
	public void setStatisticFrequency(int seconds) throws AgentException, EIException {
		sendEI(eiCmd.setStatisticFrequency(seconds));
	}

	/* ------------------------------- enclosure device configuration ------------------------------- */

	/** EI function that writes the configuration of one enclosure device (after 0x2A/0x2B). */
	static final int EI_SET_LOGICAL_UNIT_DEVICE_CONFIG = 0x2C;

	/**
	 * Set-device-configuration frame: 0-1 version 0.1, 2-3 function 0x2C, 4-7 device descriptor,
	 * 8 device type, 9 0, 10-11 parameter index, 12-15 mask, 16-19 value or data length, then the
	 * data.
	 */
	static byte[] deviceConfigCmd(int type, int descriptor, int index, int mask, long value, byte[] data) {
		int len = data == null ? 0 : data.length;
		byte[] rc = new byte[20 + len];
		rc[0] = 0;
		rc[1] = 1;
		Tool.setValue(rc, EI_SET_LOGICAL_UNIT_DEVICE_CONFIG, 2, 2);
		Tool.setValue(rc, descriptor, 4, 4);
		rc[8] = (byte) type;
		Tool.setValue(rc, index, 10, 2);
		Tool.setValue(rc, mask, 12, 4);
		Tool.setValue(rc, data == null ? value : len, 16, 4);
		if (data != null)
			Tool.setValue(rc, data, 20, len);
		return rc;
	}

	/** Sets the masked bits of one mode parameter of an enclosure device (e.g. 0x40 LED off). */
	public void setDeviceConfigurationModeValue(int type, int descriptor, int index, int mask, long value) throws AgentException, EIException {
		sendEI(deviceConfigCmd(type, descriptor, index, mask, value, null));
	}

	/** Writes a data parameter (e.g. the 52-byte UPS address record, index 13) of an enclosure device. */
	public void setUPSDeviceConfiguration(int type, int descriptor, int index, byte[] data) throws AgentException, EIException {
		sendEI(deviceConfigCmd(type, descriptor, index, 0, 0, data));
	}

	/** Device type and parameter index of an enclosure unit's FRU ID. */
	static final int DEVICE_CONFIG_FRU_TYPE = 0;
	static final int DEVICE_CONFIG_FRU_INDEX = 0x10;

	/** Writes the FRU ID text of the enclosure unit with this descriptor. */
	public void setDeviceConfigurationFruId(int descriptor, byte[] fruId) throws AgentException, EIException {
		sendEI(deviceConfigCmd(DEVICE_CONFIG_FRU_TYPE, descriptor, DEVICE_CONFIG_FRU_INDEX, 0, 0, fruId));
	}

	/* ---------------------------------------- NAS CLI text ---------------------------------------- */

	/**
	 * Runs a NAS CLI command (through the NAS socket, or opcode 0x100 over the agent when that is
	 * down) and returns the whole reply text.
	 */
	public String executeFSSCommand(String cmd) throws AgentException, NASCLIException {
		return agent.AgentGetNASString(deviceID, NAS_CMD_TIMEOUT, cmd);
	}

	public String executeFSSCommand(String cmd, int timeout) throws AgentException, NASCLIException {
		return agent.AgentGetNASString(deviceID, timeout, cmd);
	}

	/** A NAS CLI command that changes settings (request type "set"). */
	public String executeSetFSSCommand(String cmd, int timeout) throws AgentException, NASCLIException {
		return agent.AgentSetNASString(deviceID, timeout, cmd);
	}

	/* ---------------------------------- feature support queries ---------------------------------- */

	/** A firmware feature by the sets table (first firmware version that has it). */
	private boolean fwFeature(String feature) {
		return isFwSupport(feature, getFWVersion());
	}

	/**
	 * Customizable features of page 1/10 by name; a name the page does not hold is read from the
	 * sets files ("true" = active).
	 */
	public boolean isCustomizedActive(String name) {
		jalterix.data.PAGE110 p = getPage110();
		if (p != null) {
			if (name.equalsIgnoreCase("supportLunFilter"))
				return p.isSupportExtendLun();
			if (name.equalsIgnoreCase("Rolling_FW_Upgrade"))
				return p.isSupportRollingFirmawreUpgrade();
			if (name.equalsIgnoreCase("Support_LDMigration"))
				return p.isSupportLDMigration();
			if (name.equalsIgnoreCase("Support_RAID1_LV"))
				return p.isSupportRaid1LV();
		}
		return "true".equalsIgnoreCase(getSets(name, true));
	}

	public boolean isSupportBigBuffer() {
		return fwFeature("BigBuffer");
	}

	public boolean isSupportChangeStatisticFrequency() {
		return fwFeature("ChangeStatisticFrequency");
	}

	public boolean isSupportDriveDelayWrite() {
		return fwFeature("DriveDelayWrite");
	}

	public boolean isSupportDriveSpindown() {
		return fwFeature("DriveSpindown");
	}

	public boolean isSupportDualHostBoard() {
		return fwFeature("DualHostBoard");
	}

	public boolean isSupportFourInOneHostBoard() {
		return fwFeature("FourInOneHostBoard");
	}

	/** Mixed drive types in one logical drive, unless page 1/10 forbids it. */
	public boolean isSupportMixDrive() {
		jalterix.data.PAGE110 p = getPage110();
		if (p != null && p.disallowMixedDriveTypeLD())
			return false;
		return fwFeature("MixDrive");
	}

	public boolean isSupportMotorSpinup() {
		return fwFeature("MotorSpinup");
	}

	public boolean isSupportPowerSaving() {
		return supportPowerSaving;
	}

	public boolean isSupportSMART() {
		return fwFeature("SMART");
	}

	public boolean isSupportSMARTSafeFail() {
		return fwFeature("SMARTSafeFail");
	}

	public boolean isSupportTrunkGroup() {
		return fwFeature("TrunkGroup");
	}

	public boolean isSupportWakeOnLan() {
		jalterix.data.PAGE110 p = getPage110();
		return p != null && p.isSupportWakeOnLan();
	}

	/** Mapping a logical drive to a host channel of the other controller. */
	public boolean supportCrossCtlrMap() {
		jalterix.data.PAGE110 p = getPage110();
		return p != null && p.isSupportCrossCtlrLdMapLun() && fwFeature("CrossCtlrMap");
	}

	public boolean supportDSFullSizeLV() {
		return fwFeature("DSFullSizeLV");
	}

	public boolean supportDSMaxSize() {
		return fwFeature("DSMaxSize");
	}

	public boolean supportESVAMaxSize() {
		return fwFeature("ESVAMaxSize");
	}

	/** LUN filters (host-ID filtered mappings). */
	public boolean supportFilter() {
		return isCustomizedActive("supportLunFilter") && fwFeature("Filter");
	}

	public boolean supportIPV6() {
		return fwFeature("IPV6");
	}

	public boolean supportISNS() {
		return fwFeature("ISNS");
	}

	public boolean supportIscsiIQN() {
		return fwFeature("IscsiIQN");
	}

	public boolean supportLD4PBEI() {
		return fwFeature("LD4PBEI");
	}

	public boolean supportLD64TBEI() {
		return fwFeature("LD64TBEI");
	}

	public boolean supportMultipleMEmigration() {
		return fwFeature("MultipleMEmigration");
	}

	public boolean supportNewIPStruc() {
		return fwFeature("NewIPStruc");
	}

	public boolean supportPairSIEnhancement() {
		return fwFeature("PairSIEnhancement");
	}

	public boolean supportPartitionName() {
		return fwFeature("PartitionName");
	}

	public boolean supportReclaim() {
		return fwFeature("Reclaim");
	}

	public boolean supportRedundantIP() {
		return fwFeature("RedundantIP");
	}

	public boolean supportRedundantStatistics() {
		return fwFeature("RedundantStatistics");
	}

	/* ------------------------------------------------------------------------------------------
	 * Further controller commands the tree calls (UNASSIGNED.md, "D2 (commands)").
	 * ------------------------------------------------------------------------------------------ */

	/** Logical drive set operations (block byte 0 of set command 0x33, minor 2). */
	static final int LD_OP_SHUTDOWN = 0x01;
	static final int LD_OP_RESTART = 0x02;
	static final int LD_OP_CLEAR_STATE = 0x03;
	static final int LD_OP_ASSIGN = 0x20;
	static final int LD_OP_NAME = 0x40;
	static final int LD_OP_WRITE_POLICY = 0x41;

	private byte[] ldSet(int ldId, byte[] block) throws AgentException, EIException {
		return sendEI(eiCmd.setLogicalDrive(0, 2, ldId, block));
	}

	/** Names a logical drive: block {0x40, name length, 0, 0, name}. */
	public void setLogicalDriveName(LogicalDrive ld, String name) throws AgentException, EIException {
		byte[] nm = name.getBytes();
		int len = Math.min(nm.length, ld.getMaxLogicalDriveName() > 0 ? ld.getMaxLogicalDriveName() : nm.length);
		byte[] block = new byte[4 + len];
		block[0] = (byte) LD_OP_NAME;
		block[1] = (byte) len;
		Tool.setValue(block, nm, 4, len);
		ldSet(ld.getLogicalDriveID(), block);
	}

	public void setLogicalDriveWritePolicy(LogicalDrive ld, int policy) throws AgentException, EIException {
		ldSet(ld.getLogicalDriveID(), new byte[] {(byte) LD_OP_WRITE_POLICY, (byte) policy, 0, 0});
	}

	public void setLogicalDriveAssignController(LogicalDrive ld, int controller) throws AgentException, EIException {
		ldSet(ld.getLogicalDriveID(), new byte[] {(byte) LD_OP_ASSIGN, (byte) controller, 0, 0});
	}

	/** Brings a shut-down logical drive (or volume) back on-line; returns reply data 0-3. */
	public int setLogicalDriveOnline(int ldId) throws AgentException, EIException {
		byte[] reply = ldSet(ldId, new byte[] {(byte) LD_OP_RESTART, 0, 0, 0});
		return Tool.getInt(reply, 8, 4);
	}

	/** Clears the fatal-fail / incomplete state of a logical drive. */
	public void clearLogicalDriveState(int ldId) throws AgentException, EIException {
		ldSet(ldId, new byte[] {(byte) LD_OP_CLEAR_STATE, 0, 0, 0});
	}

	/** Expands a logical drive by size (MB) on each member, on-line or off-line. */
	public void setLogicalDriveExpand(LogicalDrive ld, long size, boolean online) throws AgentException, EIException {
		sendEI(eiCmd.expandLogicalDrive(true, ld.getLogicalDriveID(), size, online));
	}

	public void setLogicalDriveExpandAbort(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveExpandAbort(ld.getLogicalDriveID()));
	}

	/** Adds drives to a logical drive. */
	public void setLogicalDriveAddDisks(LogicalDrive ld, ArrayList disks) throws AgentException, EIException {
		if (useDrive1K())
			sendEI(eiCmd.LogicalDriveAddDisks1K(ld.getLogicalDriveID(), disks));
		else
			sendEI(eiCmd.LogicalDriveAddDisks(ld.getLogicalDriveID(), disks));
	}

	/** Continues a paused add-drive operation. */
	public void setRebuildAddConti(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveRebuildAddConti(ld.getLogicalDriveID()));
	}

	/** Continues a paused migration. */
	public void setLogicalDriveMigrateConti(LogicalDrive ld) throws AgentException, EIException {
		sendEI(eiCmd.LogicalDriveRebuildMigrateConti(ld.getLogicalDriveID()));
	}

	/** Logical volume set operations (setLogicalVolume(id, block): block byte 0). */
	public void setLogicalVolumeWritePolicy(LogicalVolume lv, int policy) throws AgentException, EIException {
		sendEI(eiCmd.setLogicalVolume(lv.getId(), new byte[] {(byte) LD_OP_WRITE_POLICY, (byte) policy, 0, 0}));
	}

	public void setLogicalVolumeAssignController(LogicalVolume lv, int controller) throws AgentException, EIException {
		sendEI(eiCmd.setLogicalVolume(lv.getId(), new byte[] {(byte) LD_OP_ASSIGN, (byte) controller, 0, 0}));
	}

	/**
	 * Expands a logical volume by size MB: sent in blocks of 2^blockSizeIndex bytes (expand
	 * operation 0x10 of command 0x37, minor 2 = volume).
	 */
	public void setLogicalVolumeExpandSize(LogicalVolume lv, int blockSizeIndex, long size, boolean online) throws AgentException, EIException {
		long blocks = (size << 20) >> blockSizeIndex;
		sendEI(eiCmd.expandLogicalDrive(false, lv.getId(), blocks, online));
	}

	/* --------------------------------- drive copy / clone / reserve ------------------------------ */

	static final int DRV_OP_COPY_REPLACE = 0x32;
	static final int DRV_OP_ABORT_COPY = 0x33;
	static final int DRV_OP_REPLACE_CLONE = 0x34;

	/** A member-drive operation on a source and a target drive (same block as setDiskClone). */
	private void memberDriveOp(int op, int srcCh, int srcId, int srcLun, int dstCh, int dstId, int dstLun) throws AgentException, EIException {
		Disk src = findDisk(srcCh, srcId, srcLun);
		int ldId = src == null ? 0 : src.getLogicalDriveID();
		byte[] block = new byte[12];
		block[0] = (byte) op;
		block[4] = (byte) srcCh;
		block[5] = (byte) srcLun;
		Tool.setValue(block, srcId, 6, 2);
		block[8] = (byte) dstCh;
		block[9] = (byte) dstLun;
		Tool.setValue(block, dstId, 10, 2);
		sendEI(eiCmd.setLogicalDiskRebuild(ldId, block, 2));
	}

	/** Copies a member drive onto the target drive and then replaces it. */
	public void setDiskCopyAndReplace(int srcCh, int srcId, int srcLun, int dstCh, int dstId, int dstLun) throws AgentException, EIException {
		memberDriveOp(DRV_OP_COPY_REPLACE, srcCh, srcId, srcLun, dstCh, dstId, dstLun);
	}

	/** Stops a clone or copy between the two drives. */
	public void setDiskCopyAndReplaceAbort(int srcCh, int srcId, int srcLun, int dstCh, int dstId, int dstLun) throws AgentException, EIException {
		memberDriveOp(DRV_OP_ABORT_COPY, srcCh, srcId, srcLun, dstCh, dstId, dstLun);
	}

	/** Makes a finished clone take the place of its source drive. */
	public void setReplaceClone(int srcCh, int srcId, int srcLun, int dstCh, int dstId, int dstLun) throws AgentException, EIException {
		memberDriveOp(DRV_OP_REPLACE_CLONE, srcCh, srcId, srcLun, dstCh, dstId, dstLun);
	}

	/**
	 * Creates (2) or removes (0xFF) the reserved space of a drive: set drive data 0x23 with the
	 * 4-byte block {reserve, 0, 0, 0}.
	 */
	public void setDiskReserveSpace(int ch, int scsiId, int lun, int reserve) throws AgentException, EIException {
		byte[] block = new byte[] {(byte) reserve, 0, 0, 0};
		if (useDrive1K())
			sendEI(eiCmd.setDisk1K(ch, scsiId, lun, block));
		else
			sendEI(eiCmd.setDisk(ch, scsiId, lun, block));
	}

	/** Data index of the reserved-space field in the drive-side parameters. */
	static final int DRIVE_RESERVE_SPACE_INDEX = 0x1E;

	/**
	 * Valid reserved-space sizes of one drive (the raw valid-value list, validValueList.def): the
	 * drive address (channel, SCSI ID 2 bytes, LUN) is the spec of the request.
	 */
	public byte[] getDiskReserveSpaceValueList(int ch, int scsiId, int lun) throws AgentException, EIException {
		byte[] spec = new byte[4];
		spec[0] = (byte) ch;
		Tool.setValue(spec, scsiId, 1, 2);
		spec[3] = (byte) lun;
		return eiData(sendEI(eiCmd.getPageValidValueList(DRIVE_PARAM_PAGE, DRIVE_PARAM_SUBPAGE, spec, DRIVE_RESERVE_SPACE_INDEX, 0)));
	}

	/** {in progress (1), operation code} of a format / read-write test, then its percentage. */
	public int[] getFormatReadWriteProgress(int ch, int scsiId, int lun, int operation, int action) throws AgentException, EIException {
		int[] s = getFormatReadWriteStatus(ch, scsiId, lun, operation, action);
		return new int[] {s[2], s[1]};
	}

	/* ------------------------------------ channels ------------------------------------------ */

	/** Field record {index, mask, value} of set channel data; {status, add. status} of the reply. */
	private int[] channelField(Channel ch, int index, int mask, int value) throws AgentException, EIException {
		byte[] block = new byte[12];
		Tool.setValue(block, index, 0, 4);
		Tool.setValue(block, mask, 4, 4);
		Tool.setValue(block, value, 8, 4);
		return eiStatus(sendEI(eiCmd.setChannelData(ch.getPhysicalChannelNumber(), 0, 0, 1, block)));
	}

	public int[] setChannelParameter(Channel ch, int index, int mask, int value) throws AgentException, EIException {
		return channelField(ch, index, mask, value);
	}

	/** Which controller owns a channel (dedicated mode): the owner field of the channel. */
	public int[] setChannelOwner(Channel ch, int index, int mask, int value) throws AgentException, EIException {
		return channelField(ch, index, mask, value);
	}

	/** Set-channel-data records that carry host ID lists. */
	static final int CH_FIELD_SCSI_IDS = 0x20;
	static final int CH_FIELD_SCSI_ID_MAP = 0x21;

	/**
	 * Sets the host IDs of a channel on the primary (pids) and secondary (sids) controller:
	 * record {0x20, primary count (2), secondary count (2), 2 bytes per ID}.
	 */
	public int[] setChannelScsiIds(Channel ch, int[] pids, int[] sids) throws AgentException, EIException {
		int np = pids == null ? 0 : pids.length, ns = sids == null ? 0 : sids.length;
		byte[] block = new byte[8 + (np + ns) * 2];
		Tool.setValue(block, CH_FIELD_SCSI_IDS, 0, 4);
		Tool.setValue(block, np, 4, 2);
		Tool.setValue(block, ns, 6, 2);
		for (int i = 0; i < np; i++)
			Tool.setValue(block, pids[i], 8 + i * 2, 2);
		for (int i = 0; i < ns; i++)
			Tool.setValue(block, sids[i], 8 + (np + i) * 2, 2);
		return eiStatus(sendEI(eiCmd.setChannelData(ch.getPhysicalChannelNumber(), 0, 0, 1, block)));
	}

	/** Sets the host IDs of a channel from an ID bitmap: record {0x21, bitmap length (4), bitmap}. */
	public void setChannelScsiIdInMap(Channel ch, byte[] idMap) throws AgentException, EIException {
		byte[] block = new byte[8 + idMap.length];
		Tool.setValue(block, CH_FIELD_SCSI_ID_MAP, 0, 4);
		Tool.setValue(block, idMap.length, 4, 4);
		Tool.setValue(block, idMap, 8, idMap.length);
		sendEI(eiCmd.setChannelData(ch.getPhysicalChannelNumber(), 0, 0, 1, block));
	}

	/* ---------------------------------- WWN and LUN maps ---------------------------------- */

	/** Deletes entry entryIndex of the host WWN table. */
	public void deleteWwn(int entryIndex) throws AgentException, EIException {
		sendEI(eiCmd.deleteWwn(entryIndex, isSupportNewFilter ? 2 : 1));
	}

	/**
	 * Removes every host mapping of one partition of a logical drive / volume (descriptors of one
	 * LUN from the highest index down, so the lower indexes stay valid).
	 */
	public void unMapLD(int ldlvId, int partIdx) {
		try {
			unMapPartition(ldlvId, partIdx);
		} catch (Exception e) {
			Tool.printDebugMsg("unmap of " + Integer.toHexString(ldlvId) + "/" + partIdx + " failed", e);
		}
	}

	private void unMapPartition(int ldlvId, int partIdx) throws AgentException, EIException {
		ArrayList maps = new ArrayList(dataManager.getEIObjects(DataManager.LUN_FILTER));
		ArrayList<jalterix.data.filterObject> sel = new ArrayList<jalterix.data.filterObject>();
		for (int i = 0; i < maps.size(); i++) {
			jalterix.data.filterObject f = (jalterix.data.filterObject) maps.get(i);
			if (f.getLogicalVolumeId() == ldlvId && f.getPartitionNo() == partIdx)
				sel.add(f);
		}
		Collections.sort(sel, new java.util.Comparator<jalterix.data.filterObject>() {
			public int compare(jalterix.data.filterObject a, jalterix.data.filterObject b) {
				return b.getEntryIndex() - a.getEntryIndex();
			}
		});
		for (int i = 0; i < sel.size(); i++) {
			jalterix.data.filterObject f = sel.get(i);
			setHostLun(f.getChannelNum(), f.getScsiID(), f.getLunNum(), f.getEntryIndex(), -1, ldlvId, partIdx);
		}
		initAllHostLuns();
	}

	/* ------------------------------ enclosure configuration (more) ------------------------------ */

	/** Writes one whole parameter value of an enclosure device (e.g. a voltage threshold). */
	public void setDeviceConfiguration(int type, int descriptor, int index, int value) throws AgentException, EIException {
		sendEI(deviceConfigCmd(type, descriptor, index, 0xFFFFFFFF, value, null));
	}

	/** Parameter index of the backplane (plane) ID of an enclosure device. */
	static final int DEVICE_CONFIG_PLANE_ID_INDEX = 0x11;
	/** EI function that reads one configuration parameter of an enclosure device. */
	static final int EI_GET_LOGICAL_UNIT_DEVICE_CONFIG = 0x2D;

	public void setDevicePlaneId(int descriptor, byte[] id) throws AgentException, EIException {
		sendEI(deviceConfigCmd(DEVICE_CONFIG_FRU_TYPE, descriptor, DEVICE_CONFIG_PLANE_ID_INDEX, 0, 0, id));
	}

	/**
	 * Reads the plane ID of an enclosure device: frame 0-1 0.1, 2-3 0x2D, 4-7 descriptor, 8 type,
	 * 10-11 parameter index; reply data 0-3 length, the bytes from 4.
	 */
	public byte[] getDevicePlaneID(int descriptor) throws AgentException, EIException {
		byte[] ipb = new byte[12];
		ipb[0] = 0;
		ipb[1] = 1;
		Tool.setValue(ipb, EI_GET_LOGICAL_UNIT_DEVICE_CONFIG, 2, 2);
		Tool.setValue(ipb, descriptor, 4, 4);
		ipb[8] = (byte) DEVICE_CONFIG_FRU_TYPE;
		Tool.setValue(ipb, DEVICE_CONFIG_PLANE_ID_INDEX, 10, 2);
		byte[] reply = sendEI(ipb);
		int len = Math.min(Tool.getInt(reply, 8, 4), reply.length - 12);
		return Tool.getByte(reply, 12, Math.max(len, 0));
	}

	/* ------------------------------------ schedules (more) ------------------------------------ */

	/** Media-scan schedule value lists (dataIndex -> getScheduleValueList form) read by preLoad. */
	private HashMap<Integer, int[]> scheduleValueCache = new HashMap<Integer, int[]>();

	/**
	 * On a scheduled-task change: reloads the media-scan schedule value lists (periods 20,
	 * priorities 12) and the power-saving task identifiers. A failure is only logged.
	 */
	public void preLoadMediaScanSchedule() {
		try {
			int[] periods = getScheduleValueList(20);
			int[] priorities = getScheduleValueList(12);
			synchronized (scheduleValueCache) {
				scheduleValueCache.put(new Integer(20), periods);
				scheduleValueCache.put(new Integer(12), priorities);
			}
			initPowerSavingTaskParameter();
		} catch (Exception e) {
			Tool.printDebugMsg("reload of the scheduled tasks failed", e);
		}
	}

	/* ------------------------------------- licence info ------------------------------------- */

	/**
	 * The self-encrypting-drive licence as the controller reports it: {amount, expire day (65534
	 * not licensed, 65535 expired), second amount}.
	 */
	public int[] getSelfEncryptDriveInfo() {
		return dsLicense(LIC_SED);
	}

	/* ================================================================================
	 * Data services (pools, media extents, BAS/BAT/SMS/SMP), licences and feature support.
	 * The data services are reached through the controller's object interface: an EI
	 * "get page" command for page 1/2 whose block names the interface (objInterfaceIdCode or
	 * objInterfaceIdCode_mediaExtentAccess), the function group, the operation, the object
	 * type and the object's ids (SAS, BAS/SMS/ME, BAT/SMP). /work/frag/device/OBJIF.md has the
	 * byte layout.
	 * ================================================================================ */

	/** Attribute generation number the controller reported with the last cached attribute read. */
	public int DSAttrGenNum = 0;

	/** Progress (0-100) of the last deleteMultipleObjects, kept for its poller. */
	private int delMultiplePercentComplete = 100;

	/** Set by jobs whose result must be written to NVRAM by the controller (pool/volume create). */
	private boolean needStoreNVRam = false;

	/** Licence table the controller reported (feature id -> {amount, expire day, extra}). */
	private HashMap<Integer, int[]> licenseInfo = new HashMap<Integer, int[]>();

	/** Firmware feature bits already asked (bit -> supported). */
	private HashMap<Integer, Boolean> fwFeatureBits = new HashMap<Integer, Boolean>();

	/** Cached attributes of data-service objects (object key -> key -> value). */
	private HashMap<String, HashMap<String, String>> dsAttrCache = new HashMap<String, HashMap<String, String>>();

	/** The LD/LV of the disks a caller collected for the next media extent create (SAS uid -> disks). */
	private HashMap<Long, ArrayList<Disk>> disksToCreateME = new HashMap<Long, ArrayList<Disk>>();

	/** Object interface function groups and operations without a constant in dataServiceCode. */
	static final int DS_SMP_OPERATION = 0x33;
	static final int DS_OBJECT_STATE_OPERATION = 0x34;

	/** Sub-operations of DS_SMP_OPERATION. */
	static final int SMP_START_SYNC = 1;
	static final int SMP_SPLIT_OFF = 2;
	static final int SMP_SYNC_THEN_SPLIT = 3;
	static final int SMP_START_COPY = 4;
	static final int SMP_PAUSE_SYNC = 5;
	static final int SMP_CONTINUE_SYNC = 6;
	static final int SMP_SWITCH = 7;
	static final int SMP_START_ASYNC = 8;
	static final int SMP_SYNC_EXISTING = 9;
	static final int SMP_SYNC_AND_CONTINUE = 10;
	static final int SMP_ASYNC_EXISTING = 11;
	static final int SMP_ASYNC_AND_CONTINUE = 12;
	static final int SMP_SYNC_SPLIT_EXISTING = 13;
	static final int SMP_MIRROR_THEN_SPLIT = 14;

	/** Sub-operations of DS_OBJECT_STATE_OPERATION. */
	static final int STATE_ONLINE_RECOVER_CLEAR = 1;
	static final int STATE_ASSIGN_CONTROLLER = 2;
	static final int STATE_PREALLOCATE = 3;
	static final int STATE_STORE_NVRAM = 4;

	/** Sub-code 0x84 function of the misc EI command (licence): feature types of miscGetLicenseKeyInfo. */
	static final int LIC_KEY_OFFICIAL = 0;
	static final int LIC_KEY_TRIAL = 1;

	/** Feature ids in the licence table the controller reports. */
	static final int LIC_EONPATH = 1;
	static final int LIC_SCALE_OUT = 2;
	static final int LIC_SNAPSHOT = 3;
	static final int LIC_VOL_COPY = 4;
	static final int LIC_VOL_MIRROR = 5;
	static final int LIC_REMOTE_SYNC = 6;
	static final int LIC_REMOTE_ASYNC = 7;
	static final int LIC_COMPRESSION = 8;
	static final int LIC_THIN_PROVISION = 9;
	static final int LIC_STORAGE_TIERING = 10;
	static final int LIC_TIERING_LAYER = 11;
	static final int LIC_DATA_DEDUP = 12;
	static final int LIC_JBOD = 13;
	static final int LIC_SSD_CACHE = 14;
	static final int LIC_SED = 15;
	static final int LIC_HOST_BOARD_BUNDLE = 16;
	static final int LIC_CLOUD_GATEWAY = 17;
	static final int LIC_VOLUME_DEDUP = 18;
	static final int LIC_NVR = 19;
	static final int LIC_VIRTUAL_VOLUME = 20;
	static final int LIC_MULTI_SYSTEM_VV = 21;
	static final int LIC_EONSERV = 22;
	static final int LIC_ADV_TIERING = 23;

	/** Expire-day values the controller reports (0 = no due day). */
	static final int EXPIRE_NOT_AVAILABLE = 65535;
	static final int EXPIRE_EXPIRED = 65534;

	/** Firmware feature-map bits (Agent.isFWSupportFeature) of the data-service features. */
	static final int FWBIT_MULTIPLE_ATTRIBUTES = 8;
	static final int FWBIT_DS_STATISTICS = 9;
	static final int FWBIT_TIERING = 10;
	static final int FWBIT_TIER_ONLINE_CHANGE = 11;
	static final int FWBIT_FULL_PROV_TIERING = 12;
	static final int FWBIT_COMPRESSION = 13;
	static final int FWBIT_VOLUME_DEDUP = 14;
	static final int FWBIT_CLOUD_DEDUP = 15;
	static final int FWBIT_CLOUD_IOFIRST = 16;
	static final int FWBIT_NEW_REGION = 17;
	static final int FWBIT_TARGET_SNAPSHOT = 18;
	static final int FWBIT_SSD_CACHE = 19;
	static final int FWBIT_SED = 20;
	static final int FWBIT_SED_KEY_TYPE = 21;
	static final int FWBIT_SSD_LIFE_NOTIFY = 22;
	static final int FWBIT_RESERVED_DATA_SECTION = 23;
	static final int FWBIT_REMOTE_ASYNC_COMPRESS = 24;
	static final int FWBIT_ONBOARD_LB_VV = 25;
	static final int FWBIT_RESERVED_SPACE = 26;
	static final int FWBIT_CBM = 27;
	static final int FWBIT_VOLCOPY_EI = 28;
	static final int FWBIT_NON_TIER_POOL_NO_POLL = 29;

	/**
	 * Builds one object-interface request: EI get page 1/2 with the block described in OBJIF.md.
	 */
	byte[] dsCmd(int idCode, int group, int op, int objType, int subOp, long id1, long id2, long id3, byte[] params) {
		if (params == null)
			params = new byte[0];
		byte[] block = new byte[40 + params.length];
		Tool.setValue(block, idCode, 0, 2);
		Tool.setValue(block, params.length, 2, 4);
		Tool.setValue(block, group, 6, 2);
		block[8] = (byte) op;
		block[9] = (byte) objType;
		Tool.setValue(block, subOp, 10, 2);
		Tool.setValue(block, id1, 16, 8);
		Tool.setValue(block, id2, 24, 8);
		Tool.setValue(block, id3, 32, 8);
		System.arraycopy(params, 0, block, 40, params.length);
		return eiCmd.getControllerConfig(1, 2, block);
	}

	/** A data-service request (interface objInterfaceIdCode, general object manipulation). */
	byte[] dsCmd(int op, int objType, int subOp, long id1, long id2, long id3, byte[] params) {
		// the interface code is asked of the controller once, before its first data-service request
		if (objInterfaceIdCode <= 0)
			initObjInterfaceIdentifierCode();
		return dsCmd(objInterfaceIdCode, dataServiceCode.General_Object_Manipulation, op, objType, subOp, id1, id2, id3, params);
	}

	/**
	 * Sends an object-interface request and returns its result bytes (reply byte 12 on, as long as
	 * the length at reply byte 8 says).
	 */
	byte[] dsSend(byte[] ipb) throws AgentException, EIException {
		byte[] reply = sendEI(ipb);
		int len = Tool.getInt(reply, 8, 4);
		if (len < 0 || len > reply.length - 12)
			len = reply.length - 12;
		byte[] rc = new byte[len];
		System.arraycopy(reply, 12, rc, 0, len);
		return rc;
	}

	/** Parameter block: a count of 8-byte values, the values, then a length-prefixed UTF-8 text. */
	static byte[] dsParams(long[] values, String text) {
		byte[] t = text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] rc = new byte[4 + values.length * 8 + 2 + t.length];
		Tool.setValue(rc, values.length, 0, 4);
		for (int i = 0; i < values.length; i++)
			Tool.setValue(rc, values[i], 4 + i * 8, 8);
		Tool.setValue(rc, t.length, 4 + values.length * 8, 2);
		System.arraycopy(t, 0, rc, 6 + values.length * 8, t.length);
		return rc;
	}

	static long[] dsTuple(byte[] ids) {
		return new long[] {Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8), Tool.getLong(ids, 16, 8)};
	}

	/**
	 * Every object of one type under the given parents (0 = any), as 24-byte id tuples, read with
	 * GET_NEXT one object at a time.
	 */
	ArrayList<byte[]> dsListIds(int objType, long parent1, long parent2) throws AgentException, EIException {
		ArrayList<byte[]> rc = new ArrayList<byte[]>();
		long[] cursor = new long[3];
		byte[] filter = new byte[24];
		Tool.setValue(filter, parent1, 0, 8);
		Tool.setValue(filter, parent2, 8, 8);
		while (true) {
			byte[] ids = dsSend(dsCmd(dataServiceCode.GET_NEXT, objType, 0, cursor[0], cursor[1], cursor[2], filter));
			if (ids.length < 24)
				break;
			byte[] t = new byte[24];
			System.arraycopy(ids, 0, t, 0, 24);
			rc.add(t);
			cursor = dsTuple(t);
		}
		return rc;
	}

	/** GET_OBJECT_PARM: the 24-byte id tuple of the object followed by its record. */
	byte[] dsParmWithIds(int objType, long id1, long id2, long id3) throws AgentException, EIException {
		return dsSend(dsCmd(dataServiceCode.GET_OBJECT_PARM, objType, 0, id1, id2, id3, null));
	}

	/** The record of one object (without the id tuple); an empty array when the controller has none. */
	byte[] dsParm(int objType, long id1, long id2, long id3) throws AgentException, EIException {
		byte[] r = dsParmWithIds(objType, id1, id2, id3);
		if (r.length <= 24)
			return new byte[0];
		byte[] rc = new byte[r.length - 24];
		System.arraycopy(r, 24, rc, 0, rc.length);
		return rc;
	}

	/** Type and ids of a data-service object, {type, id1, id2, id3}. */
	long[] dsIdsOf(Object o) {
		if (o instanceof SAS)
			return new long[] {dataServiceCode.OBJ_SAS, ((SAS) o).getSASUid(), 0, 0};
		if (o instanceof SASMediaExtent)
			return new long[] {dataServiceCode.OBJ_ME, ((SASMediaExtent) o).getSASUid(), ((SASMediaExtent) o).getMediaExtentUid(), 0};
		if (o instanceof BAS)
			return new long[] {dataServiceCode.OBJ_BAS, ((BAS) o).getSASUid(), ((BAS) o).getBASUid(), 0};
		if (o instanceof BAT)
			return new long[] {dataServiceCode.OBJ_BAT, ((BAT) o).getSASUid(), ((BAT) o).getBASUid(), ((BAT) o).getBATUid()};
		if (o instanceof SMS)
			return new long[] {dataServiceCode.OBJ_SMS, ((SMS) o).getSASUid(), ((SMS) o).getSMSUid(), 0};
		if (o instanceof SMP)
			return new long[] {dataServiceCode.OBJ_SMP, ((SMP) o).getSASUid(), ((SMP) o).getSrcSMSUid(), ((SMP) o).getSMPUid()};
		throw new IllegalArgumentException("not a data service object: " + o);
	}

	/**
	 * One attribute entry as the controller keeps it: attribute id, key and value. A key may have
	 * several entries (one per value).
	 */
	static class DSAttr {
		int id;
		String key;
		String value;

		DSAttr(int id, String key, String value) {
			this.id = id;
			this.key = key;
			this.value = value;
		}
	}

	static String dsReadText(byte[] b, int off, int len) {
		return new String(b, off, len, java.nio.charset.StandardCharsets.UTF_8);
	}

	static void dsPutText(java.io.ByteArrayOutputStream out, String s) {
		byte[] t = (s == null ? "" : s).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		out.write(t.length & 0xFF);
		out.write((t.length >> 8) & 0xFF);
		out.write(t, 0, t.length);
	}

	static void dsPutInt(java.io.ByteArrayOutputStream out, int v, int len) {
		for (int i = 0; i < len; i++)
			out.write((v >> (8 * i)) & 0xFF);
	}

	/**
	 * GET_OBJECT_ATTRI. keys "*" asks for every attribute. With reCache the controller re-reads its
	 * attribute store and the generation number it reports becomes DSAttrGenNum.
	 */
	ArrayList<DSAttr> dsGetAttr(int objType, long id1, long id2, long id3, String[] keys, boolean reCache) throws AgentException, EIException {
		java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
		dsPutInt(p, keys.length, 4);
		for (int i = 0; i < keys.length; i++)
			dsPutText(p, keys[i]);
		byte[] r = dsSend(dsCmd(dataServiceCode.GET_OBJECT_ATTRI, objType, reCache ? 1 : 0, id1, id2, id3, p.toByteArray()));
		ArrayList<DSAttr> rc = new ArrayList<DSAttr>();
		if (r.length < 8)
			return rc;
		if (reCache)
			DSAttrGenNum = Tool.getInt(r, 0, 4);
		int n = Tool.getInt(r, 4, 4);
		int off = 8;
		for (int i = 0; i < n && off + 4 <= r.length; i++) {
			int id = Tool.getInt(r, off, 2);
			int kl = Tool.getInt(r, off + 2, 2);
			String key = dsReadText(r, off + 4, kl);
			off += 4 + kl;
			int vl = Tool.getInt(r, off, 2);
			String value = dsReadText(r, off + 2, vl);
			off += 2 + vl;
			rc.add(new DSAttr(id, key, value));
		}
		return rc;
	}

	/**
	 * SET_OBJECT_ATTRI: each entry sets one value (id 0 adds a value, an empty value removes the
	 * value with that id). genNum 0 asks no generation check.
	 */
	void dsSetAttr(int objType, long id1, long id2, long id3, int genNum, ArrayList<DSAttr> entries) throws AgentException, EIException {
		java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
		dsPutInt(p, genNum, 4);
		dsPutInt(p, entries.size(), 4);
		for (DSAttr a : entries) {
			dsPutInt(p, a.id, 2);
			dsPutText(p, a.key);
			dsPutText(p, a.value);
		}
		dsSend(dsCmd(dataServiceCode.SET_OBJECT_ATTRI, objType, 0, id1, id2, id3, p.toByteArray()));
	}

	/** Values of the entries joined by ';' per key, and key + ".idList" with the ids joined by '/'. */
	static HashMap<String, String> dsAttrMap(ArrayList<DSAttr> list, boolean withIds) {
		HashMap<String, String> rc = new HashMap<String, String>();
		for (DSAttr a : list) {
			String v = rc.get(a.key);
			rc.put(a.key, v == null ? a.value : v + ";" + a.value);
			if (withIds) {
				String ids = rc.get(a.key + ".idList");
				rc.put(a.key + ".idList", ids == null ? String.valueOf(a.id) : ids + "/" + a.id);
			}
		}
		return rc;
	}

	static String dsObjKey(long[] t) {
		return t[0] + ":" + t[1] + ":" + t[2] + ":" + t[3];
	}

	/** CREATE_OBJECT under the given parent ids; returns the id tuple of the new object. */
	long[] dsCreate(int objType, long id1, long id2, long id3, long[] values, String name) throws AgentException, EIException {
		byte[] r = dsSend(dsCmd(dataServiceCode.CREATE_OBJECT, objType, 0, id1, id2, id3, dsParams(values, name)));
		if (r.length < 24)
			throw new EIException(dataServiceCode.CREATE_OBJECT, "no object id in the create reply");
		return dsTuple(r);
	}

	void dsDelete(int objType, long id1, long id2, long id3) throws AgentException, EIException {
		dsSend(dsCmd(dataServiceCode.DELETE_OBJECT, objType, 0, id1, id2, id3, null));
	}

	/** A firmware feature-map bit, asked once per device. */
	boolean dsFWBit(int bit) {
		Boolean b = fwFeatureBits.get(bit);
		if (b == null) {
			try {
				b = Boolean.valueOf(agent.isFWSupportFeature(deviceID, bit));
			} catch (Exception e) {
				Tool.printDebugMsg("feature bit " + bit + " not read", e);
				return false;
			}
			fwFeatureBits.put(bit, b);
		}
		return b.booleanValue();
	}

	/** A global data-service attribute read by initGlobalAttribute; "" when the controller has none. */
	String dsGlobal(String key) {
		HashMap m = dataManager.getEIObjectsInMap(DataManager.GLOBAL_ATTRIBUTE);
		if (m == null || m.get(key) == null)
			return "";
		return m.get(key).toString().trim();
	}

	int dsGlobalInt(String key) {
		try {
			return Integer.parseInt(dsGlobal(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* ---------------- data-service objects in the data manager ---------------- */

	static int dsListKey(int objType) {
		switch (objType) {
			case dataServiceCode.OBJ_SAS: return DataManager.SASs;
			case dataServiceCode.OBJ_ME: return DataManager.SAS_MEs;
			case dataServiceCode.OBJ_BAS: return DataManager.BASs;
			case dataServiceCode.OBJ_BAT: return DataManager.BATs;
			case dataServiceCode.OBJ_SMS: return DataManager.SMSs;
			default: return DataManager.SMPs;
		}
	}

	/** Puts a data-service object into its list, in place of the one with the same ids. */
	void dsPut(Object obj) {
		long[] t = dsIdsOf(obj);
		ArrayList list = dataManager.getEIObjects(dsListKey((int) t[0]));
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				if (java.util.Arrays.equals(dsIdsOf(list.get(i)), t)) {
					list.set(i, obj);
					return;
				}
			}
			list.add(obj);
		}
	}

	void dsRemove(Object obj) {
		long[] t = dsIdsOf(obj);
		ArrayList list = dataManager.getEIObjects(dsListKey((int) t[0]));
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (java.util.Arrays.equals(dsIdsOf(list.get(i)), t))
					list.remove(i);
			}
		}
		dsAttrCache.remove(dsObjKey(t));
	}

	/** Drops every object of a list whose id at position pos (1..3) is uid. */
	void dsRemoveUnder(int objType, int pos, long uid) {
		ArrayList list = dataManager.getEIObjects(dsListKey(objType));
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (dsIdsOf(list.get(i))[pos] == uid)
					list.remove(i);
			}
		}
	}

	SAS dsReadSAS(long sasUid) throws AgentException, EIException {
		byte[] r = dsParm(dataServiceCode.OBJ_SAS, sasUid, 0, 0);
		return r.length == 0 ? null : new SAS(r, this, true);
	}

	SASMediaExtent dsReadME(long sasUid, long meUid) throws AgentException, EIException {
		byte[] r = dsParm(dataServiceCode.OBJ_ME, sasUid, meUid, 0);
		return r.length == 0 ? null : new SASMediaExtent(r, this);
	}

	BAS dsReadBAS(long sasUid, long basUid, boolean init) throws AgentException, EIException {
		byte[] r = dsParm(dataServiceCode.OBJ_BAS, sasUid, basUid, 0);
		if (r.length == 0)
			return null;
		return new BAS(r, sasUid != 0 ? sasUid : Tool.getLong(r, 0, 8), this, init);
	}

	BAT dsReadBAT(long sasUid, long basUid, long batUid, boolean init) throws AgentException, EIException {
		byte[] r = dsParm(dataServiceCode.OBJ_BAT, sasUid, basUid, batUid);
		return r.length == 0 ? null : new BAT(r, this, init);
	}

	SMS dsReadSMS(long sasUid, long smsUid) throws AgentException, EIException {
		byte[] r = dsParm(dataServiceCode.OBJ_SMS, sasUid, smsUid, 0);
		return r.length == 0 ? null : new SMS(r, sasUid, this);
	}

	SMP dsReadSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		byte[] r = dsParm(dataServiceCode.OBJ_SMP, sasUid, smsUid, smpUid);
		return r.length == 0 ? null : new SMP(r, this, true);
	}

	/** Reads every pool (SAS) of the controller. */
	public void initAllSASs() throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_SAS, 0, 0)) {
			SAS sas = dsReadSAS(Tool.getLong(ids, 0, 8));
			if (sas != null)
				list.add(sas);
		}
		dataManager.addData(DataManager.SASs, list);
	}

	public void refreshAllSASs() throws AgentException, EIException {
		initAllSASs();
	}

	/** Reads the media extents of one pool in place of those the device holds. */
	public void initAllMediaExtents(long sasUid) throws AgentException, EIException {
		ArrayList<SASMediaExtent> mes = new ArrayList<SASMediaExtent>();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_ME, sasUid, 0)) {
			SASMediaExtent me = dsReadME(Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8));
			if (me != null)
				mes.add(me);
		}
		dsRemoveUnder(dataServiceCode.OBJ_ME, 1, sasUid);
		dataManager.getEIObjects(DataManager.SAS_MEs).addAll(mes);
	}

	public void refreshMediaExtents(long sasUid) throws AgentException, EIException {
		initAllMediaExtents(sasUid);
	}

	public void refreshAllMediaExtents() throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_ME, 0, 0)) {
			SASMediaExtent me = dsReadME(Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8));
			if (me != null)
				list.add(me);
		}
		dataManager.addData(DataManager.SAS_MEs, list);
	}

	ArrayList dsReadBASs(long sasUid) throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_BAS, sasUid, 0)) {
			BAS bas = dsReadBAS(Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8), true);
			if (bas != null)
				list.add(bas);
		}
		return list;
	}

	ArrayList dsReadBATs(long sasUid, long basUid) throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_BAT, sasUid, basUid)) {
			long[] t = dsTuple(ids);
			BAT bat = dsReadBAT(t[0], t[1], t[2], true);
			if (bat != null)
				list.add(bat);
		}
		return list;
	}

	/**
	 * Reads all pools with their media extents, snapshot sets (BAS) and tables (BAT); the pools
	 * come first because the later objects look up their pool while they are built.
	 */
	public void initAllSASAndBASAndBAT() throws AgentException, EIException {
		initAllSASs();
		refreshAllMediaExtents();
		dataManager.addData(DataManager.BASs, dsReadBASs(0));
		dataManager.addData(DataManager.BATs, dsReadBATs(0, 0));
	}

	public void refreshAllBASs() throws AgentException, EIException {
		dataManager.addData(DataManager.BASs, dsReadBASs(0));
	}

	public void refreshAllBATs() throws AgentException, EIException {
		dataManager.addData(DataManager.BATs, dsReadBATs(0, 0));
	}

	public void refreshBASs(long sasUid) throws AgentException, EIException {
		ArrayList list = dsReadBASs(sasUid);
		dsRemoveUnder(dataServiceCode.OBJ_BAS, 1, sasUid);
		dataManager.getEIObjects(DataManager.BASs).addAll(list);
	}

	/** Re-reads the tables of one snapshot set. */
	public void refreshBATs(long sasUid, long basUid) throws AgentException, EIException {
		ArrayList list = dsReadBATs(sasUid, basUid);
		dsRemoveUnder(dataServiceCode.OBJ_BAT, 2, basUid);
		dataManager.getEIObjects(DataManager.BATs).addAll(list);
	}

	/**
	 * The snapshot sets of one pool for the NDMP server: built from the raw records on dev, with
	 * the NDMP attribute set (BAS.mapping_ndmp), in place of the sets dev holds for that pool.
	 */
	public void initAllBAS_raw(long sasUid, Device dev) throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_BAS, sasUid, 0)) {
			byte[] r = dsParm(dataServiceCode.OBJ_BAS, Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8), 0);
			if (r.length == 0)
				continue;
			BAS bas = new BAS(r);
			bas.device = dev;
			bas.mapping_ndmp(true);
			list.add(bas);
		}
		dev.dsRemoveUnder(dataServiceCode.OBJ_BAS, 1, sasUid);
		dev.dataManager.getEIObjects(DataManager.BASs).addAll(list);
	}

	/** Reads every mirror session (SMS) and pair (SMP). */
	public void initAllSMSAndSMP() throws AgentException, EIException {
		initAllSMS();
		ArrayList smps = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_SMP, 0, 0)) {
			long[] t = dsTuple(ids);
			SMP smp = dsReadSMP(t[0], t[1], t[2]);
			if (smp != null)
				smps.add(smp);
		}
		dataManager.addData(DataManager.SMPs, smps);
	}

	public void refreshSMSAndSMP() throws AgentException, EIException {
		initAllSMSAndSMP();
	}

	public void initAllSMS() throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_SMS, 0, 0)) {
			SMS sms = dsReadSMS(Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8));
			if (sms != null)
				list.add(sms);
		}
		dataManager.addData(DataManager.SMSs, list);
	}

	/** The mirror sessions of one pool, in place of those the device holds for it. */
	public void initAllSMS(long sasUid) throws AgentException, EIException {
		ArrayList list = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_SMS, sasUid, 0)) {
			SMS sms = dsReadSMS(Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8));
			if (sms != null)
				list.add(sms);
		}
		dsRemoveUnder(dataServiceCode.OBJ_SMS, 1, sasUid);
		dataManager.getEIObjects(DataManager.SMSs).addAll(list);
	}

	/**
	 * The media extents this controller offers for remote access (media extent access interface,
	 * ID list): count at 0, record length at 4, records from 8.
	 */
	public void initAllMediaExtentId() throws AgentException, EIException {
		if (objInterfaceIdCode_mediaExtentAccess <= 0)
			initObjInterfaceIdentifierCode();
		byte[] r = dsSend(dsCmd(objInterfaceIdCode_mediaExtentAccess, dataServiceCode.GET_ME_ID_LIST, 1, 0, 0, 0, 0, 0, null));
		ArrayList list = new ArrayList();
		for (byte[] rec : dsRecords(r))
			list.add(new MediaExtentId(rec, this));
		dataManager.addData(DataManager.MEDIA_EXTENT_IDENTIFIER, list);
	}

	/** The media extents of other subsystems this controller reaches (media extent access, parameters). */
	public void initRemoteMediaExtents() throws AgentException, EIException {
		if (objInterfaceIdCode_mediaExtentAccess <= 0)
			initObjInterfaceIdentifierCode();
		byte[] r = dsSend(dsCmd(objInterfaceIdCode_mediaExtentAccess, dataServiceCode.GET_ME_PARAMS, 1, 0, 0, 0, 0, 0, null));
		ArrayList list = new ArrayList();
		for (byte[] rec : dsRecords(r))
			list.add(new RemoteMediaExtent(rec, this));
		dataManager.addData(DataManager.MEDIA_EXTENT, list);
	}

	static ArrayList<byte[]> dsRecords(byte[] r) {
		ArrayList<byte[]> rc = new ArrayList<byte[]>();
		if (r.length < 8)
			return rc;
		int n = Tool.getInt(r, 0, 4);
		int len = Tool.getInt(r, 4, 4);
		for (int i = 0; i < n && 8 + (i + 1) * len <= r.length; i++) {
			byte[] rec = new byte[len];
			System.arraycopy(r, 8 + i * len, rec, 0, len);
			rc.add(rec);
		}
		return rc;
	}

	/** Writes an object's record back into it from the controller and returns it. */
	void dsReload(EIObject o, byte[] rec) throws AgentException, EIException {
		if (rec.length == 0)
			throw new EIException(dataServiceCode.GET_OBJECT_PARM, "object no longer on the controller: " + o);
		o.source = rec;
	}

	public void updateSAS(SAS sas) throws AgentException, EIException {
		updateSAS(sas, true);
	}

	/** Re-reads a pool record (and its attributes when initAttribute) into the object. */
	public void updateSAS(SAS sas, boolean initAttribute) throws AgentException, EIException {
		dsReload(sas, dsParm(dataServiceCode.OBJ_SAS, sas.getSASUid(), 0, 0));
		sas.mapping(initAttribute);
		dsPut(sas);
	}

	public void updateBAS(BAS bas) throws AgentException, EIException {
		updateBAS(bas, true);
	}

	public void updateBAS(BAS bas, boolean initAttribute) throws AgentException, EIException {
		dsReload(bas, dsParm(dataServiceCode.OBJ_BAS, bas.getSASUid(), bas.getBASUid(), 0));
		bas.mapping(initAttribute);
		dsPut(bas);
	}

	public void updateBAT(BAT bat) throws AgentException, EIException {
		updateBAT(bat, true);
	}

	public void updateBAT(BAT bat, boolean initAttribute) throws AgentException, EIException {
		dsReload(bat, dsParm(dataServiceCode.OBJ_BAT, bat.getSASUid(), bat.getBASUid(), bat.getBATUid()));
		bat.mapping(initAttribute);
		dsPut(bat);
	}

	public void updateSMS(SMS sms) throws AgentException, EIException {
		dsReload(sms, dsParm(dataServiceCode.OBJ_SMS, sms.getSASUid(), sms.getSMSUid(), 0));
		sms.mapping();
		dsPut(sms);
	}

	public void updateSMP(SMP smp) throws AgentException, EIException {
		updateSMP(smp, true);
	}

	public void updateSMP(SMP smp, boolean initAttribute) throws AgentException, EIException {
		dsReload(smp, dsParm(dataServiceCode.OBJ_SMP, smp.getSASUid(), smp.getSrcSMSUid(), smp.getSMPUid()));
		smp.mapping(initAttribute);
		dsPut(smp);
	}

	public void updateSASMediaExtent(SASMediaExtent me) throws AgentException, EIException {
		dsReload(me, dsParm(dataServiceCode.OBJ_ME, me.getSASUid(), me.getMediaExtentUid(), 0));
		me.mapping();
		dsPut(me);
	}

	/* ---------------- attributes and labels ---------------- */

	public HashMap<String, String> getDataServiceAttrNew(EIObject obj, String[] keys) throws AgentException, EIException {
		return getDataServiceAttrNew(obj, keys, true);
	}

	/**
	 * Attributes of a data-service object: key -> values joined by ';' and key + ".idList" ->
	 * attribute ids joined by '/'. reCache re-reads the controller's attribute store, keeps the
	 * result as the object's cached attributes and takes the generation number (DSAttrGenNum).
	 */
	public HashMap<String, String> getDataServiceAttrNew(EIObject obj, String[] keys, boolean reCache) throws AgentException, EIException {
		long[] t = dsIdsOf(obj);
		HashMap<String, String> rc = dsAttrMap(dsGetAttr((int) t[0], t[1], t[2], t[3], keys, reCache), true);
		if (reCache) {
			HashMap<String, String> cache = dsAttrCache.get(dsObjKey(t));
			if (cache == null) {
				cache = new HashMap<String, String>();
				dsAttrCache.put(dsObjKey(t), cache);
			}
			cache.putAll(rc);
		}
		return rc;
	}

	/** Attributes (key -> values joined by ';') of a data-service object. */
	public HashMap<String, String> getDataServiceAttribute(EIObject obj, String[] keys) throws AgentException, EIException {
		long[] t = dsIdsOf(obj);
		return dsAttrMap(dsGetAttr((int) t[0], t[1], t[2], t[3], keys, false), false);
	}

	/** One attribute value of a data-service object; "" when it has none. */
	public String getDataServiceAttribute(EIObject obj, String key) throws AgentException, EIException {
		String v = getDataServiceAttribute(obj, new String[] {key}).get(key);
		return v == null ? "" : v;
	}

	/** Sets one attribute (replacing all its values; an empty value removes it). */
	public void setDataServiceObjectLabel(EIObject obj, String key, String value) throws AgentException, EIException {
		long[] t = dsIdsOf(obj);
		setDataServiceObjectLabel((int) t[0], t[1], t[2], t[3], key, value);
	}

	public void setDataServiceObjectLabel(int objType, long id1, long id2, long id3, String key, String value) throws AgentException, EIException {
		// a label has one value: the key's values go (id 0, value "") and the new one comes in
		ArrayList<DSAttr> list = new ArrayList<DSAttr>();
		list.add(new DSAttr(0, key, ""));
		if (value != null && value.length() > 0)
			list.add(new DSAttr(0, key, value));
		dsSetAttr(objType, id1, id2, id3, 0, list);
		dsAttrCache.remove(dsObjKey(new long[] {objType, id1, id2, id3}));
	}

	public boolean setDataServiceAttrOneKeyMultiValue(EIObject obj, String key, String[] values) throws AgentException, EIException {
		return setDataServiceAttrOneKeyMultiValue(obj, key, values, 0, new Integer[0]);
	}

	/**
	 * Writes the values of one key: value i goes to attribute id ids[i] (0 or missing = a new
	 * value); an empty value removes that id. genNum is the generation the caller read (0 = no
	 * check); the controller refuses the write when its attributes changed since.
	 */
	public boolean setDataServiceAttrOneKeyMultiValue(EIObject obj, String key, String[] values, int genNum, Integer[] ids) throws AgentException, EIException {
		long[] t = dsIdsOf(obj);
		ArrayList<DSAttr> list = new ArrayList<DSAttr>();
		for (int i = 0; i < values.length; i++) {
			int id = (ids != null && i < ids.length && ids[i] != null) ? ids[i].intValue() : 0;
			list.add(new DSAttr(id, key, values[i] == null ? "" : values[i]));
		}
		dsSetAttr((int) t[0], t[1], t[2], t[3], genNum, list);
		dsAttrCache.remove(dsObjKey(t));
		return true;
	}

	/**
	 * As above; append keeps the values already there (ids 0), otherwise the value replaces the
	 * one with attribute id.
	 */
	public boolean setDataServiceAttrOneKeyMultiValue(SAS sas, String key, String[] values, boolean append, int id) throws AgentException, EIException {
		Integer[] ids = new Integer[values.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = append ? 0 : id;
		return setDataServiceAttrOneKeyMultiValue(sas, key, values, sas.getTierAttrGenNum(), ids);
	}

	/** Removes the value with attribute id attrID of a tiering key. */
	public boolean clearTierAttr(EIObject obj, String key, int genNum, int attrID) {
		try {
			return setDataServiceAttrOneKeyMultiValue(obj, key, new String[] {""}, genNum, new Integer[] {attrID});
		} catch (Exception e) {
			Tool.printDebugMsg("clearTierAttr " + key, e);
			return false;
		}
	}

	/** Name (name = true) or comment of a snapshot set or table. */
	public String getBASorBATLabel(EIObject obj, boolean name) throws AgentException, EIException {
		boolean bas = obj instanceof BAS;
		String key = dataServiceCode.preDefinedObjAttribute[bas ? (name ? 1 : 2) : (name ? 3 : 4)];
		return getDataServiceAttribute(obj, key);
	}

	public void setBASorBATLabel(EIObject obj, boolean name, String value) throws AgentException, EIException {
		boolean bas = obj instanceof BAS;
		String key = dataServiceCode.preDefinedObjAttribute[bas ? (name ? 1 : 2) : (name ? 3 : 4)];
		setDataServiceObjectLabel(obj, key, value);
	}

	/** The prune group the table belongs to. */
	public String getBATGroupLabel(BAT bat) throws AgentException, EIException {
		return getDataServiceAttribute(bat, dataServiceCode.DataService_Key_BAT_Prune_Group);
	}

	public String getSMPLabel(SMP smp, String key, boolean reCache) throws AgentException, EIException {
		String v = getDataServiceAttrNew(smp, new String[] {key}, reCache).get(key);
		return v == null ? "" : v;
	}

	public HashMap<String, String> getSMPLabel(SMP smp, String[] keys, boolean reCache) throws AgentException, EIException {
		return getDataServiceAttrNew(smp, keys, reCache);
	}

	/** Sets an SMP attribute; append adds the value beside those already there. */
	public void setSMPLabel(SMP smp, String key, String value, boolean append) throws AgentException, EIException {
		if (append)
			setDataServiceAttrOneKeyMultiValue(smp, key, new String[] {value}, 0, new Integer[] {0});
		else
			setDataServiceObjectLabel(smp, key, value);
	}

	public boolean getBASPreallocate(BAS bas) throws AgentException, EIException {
		String v = getDataServiceAttribute(bas, dataServiceCode.preDefinedObjAttribute[12]);
		return v.equalsIgnoreCase("Enable") || v.equalsIgnoreCase("true") || v.equals("1");
	}

	public void setBASPreallocate(BAS bas, boolean b) throws AgentException, EIException {
		setDataServiceObjectLabel(bas, dataServiceCode.preDefinedObjAttribute[12], b ? "Enable" : "Disable");
	}

	/** Space thresholds of a pool ("SASSpaceUtilThresholds"). */
	public SpaceThresholdDes getSpaceThreadHold(SAS sas) throws AgentException, EIException {
		SpaceThresholdDes rc = new SpaceThresholdDes(0);
		rc.setAttributeString(getDataServiceAttribute(sas, dataServiceCode.DataService_Key_SAS_Space_Util_Thresholds));
		return rc;
	}

	/** Space thresholds of a snapshot set ("BASSpaceAllocThresholds"). */
	public SpaceThresholdDes getSpaceThreadHold(BAS bas) throws AgentException, EIException {
		SpaceThresholdDes rc = new SpaceThresholdDes(0);
		rc.setAttributeString(getDataServiceAttribute(bas, dataServiceCode.DataService_Key_BAS_Space_Alloc_Thresholds));
		return rc;
	}

	public void setSpaceThreadHold(SAS sas) throws AgentException, EIException {
		setDataServiceObjectLabel(sas, dataServiceCode.DataService_Key_SAS_Space_Util_Thresholds,
				sas.spaceThres == null ? "" : sas.spaceThres.getAttributeString());
	}

	public void setSpaceThreadHold(BAS bas) throws AgentException, EIException {
		setDataServiceObjectLabel(bas, dataServiceCode.DataService_Key_BAS_Space_Alloc_Thresholds,
				bas.spaceThres == null ? "" : bas.spaceThres.getAttributeString());
	}

	/** The snapshot schedules of a snapshot set ("BASBackupSchedule"). */
	public ArrayList getBackupSchedule(BAS bas) throws AgentException, EIException {
		return dsParseSchedules(getDataServiceAttribute(bas, dataServiceCode.DataService_Key_BAS_Backup_Schedule));
	}

	/** Writes bas.backups as the set's schedules. */
	public void setBackupSchedule(BAS bas) throws AgentException, EIException {
		setDataServiceObjectLabel(bas, dataServiceCode.DataService_Key_BAS_Backup_Schedule, dsScheduleText(bas.backups));
	}

	/** Adds one schedule to those the set has (NDMP server). */
	public void setBackupSchedule_raw(long sasUid, long basUid, BackupSchedule backup) throws AgentException, EIException {
		ArrayList list = dsParseSchedules(getObjectAttri_raw(dataServiceCode.OBJ_BAS, sasUid, basUid, 0, dataServiceCode.DataService_Key_BAS_Backup_Schedule));
		list.add(backup);
		setDataServiceObjectLabel(dataServiceCode.OBJ_BAS, sasUid, basUid, 0, dataServiceCode.DataService_Key_BAS_Backup_Schedule, dsScheduleText(list));
	}

	/** uid of the set's first schedule (the one its images are purged by); -1 when it has none. */
	public int getBASPurgeID_raw(long sasUid, long basUid) throws AgentException, EIException {
		ArrayList list = dsParseSchedules(getObjectAttri_raw(dataServiceCode.OBJ_BAS, sasUid, basUid, 0, dataServiceCode.DataService_Key_BAS_Backup_Schedule));
		return list.isEmpty() ? -1 : ((BackupSchedule) list.get(0)).uid;
	}

	static ArrayList dsParseSchedules(String text) throws EIException {
		try {
			return BackupSchedule.parseAttrString(text);
		} catch (org.json.JSONException e) {
			throw new EIException(dataServiceCode.GET_OBJECT_ATTRI, "bad backup schedule attribute: " + e.getMessage());
		}
	}

	static String dsScheduleText(List list) throws EIException {
		try {
			return BackupSchedule.toAttrString(list);
		} catch (org.json.JSONException e) {
			throw new EIException(dataServiceCode.SET_OBJECT_ATTRI, "backup schedule not written: " + e.getMessage());
		}
	}

	/* ---------------- raw access for the NDMP/schedule server ---------------- */

	/** One attribute of any data-service object by type and ids; "" when absent. */
	public String getObjectAttri_raw(int objType, long id1, long id2, long id3, String key) throws AgentException, EIException {
		String v = dsAttrMap(dsGetAttr(objType, id1, id2, id3, new String[] {key}, false), false).get(key);
		return v == null ? "" : v;
	}

	public byte[] getSASData_raw(long sasUid) throws AgentException, EIException {
		return dsParm(dataServiceCode.OBJ_SAS, sasUid, 0, 0);
	}

	public byte[] getBASData_raw(long sasUid, long basUid) throws AgentException, EIException {
		return dsParm(dataServiceCode.OBJ_BAS, sasUid, basUid, 0);
	}

	public byte[] getBATData_raw(long sasUid, long basUid, long batUid) throws AgentException, EIException {
		return dsParm(dataServiceCode.OBJ_BAT, sasUid, basUid, batUid);
	}

	public byte[] getSMSData_raw(long sasUid, long smsUid) throws AgentException, EIException {
		return dsParm(dataServiceCode.OBJ_SMS, sasUid, smsUid, 0);
	}

	public byte[] getSMPData_raw(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		return dsParm(dataServiceCode.OBJ_SMP, sasUid, smsUid, smpUid);
	}

	/** Copies the 24-byte id header and the SMS record into out. */
	public void getSMSData(long sasUid, long smsUid, byte[] out) throws AgentException, EIException {
		byte[] r = dsParmWithIds(dataServiceCode.OBJ_SMS, sasUid, smsUid, 0);
		System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
	}

	/** Copies the 24-byte id header and the SMP record into out. */
	public void getSMPData(long sasUid, long smsUid, long smpUid, byte[] out) throws AgentException, EIException {
		byte[] r = dsParmWithIds(dataServiceCode.OBJ_SMP, sasUid, smsUid, smpUid);
		System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
	}

	/** The BAS record, or null when the controller does not have it. */
	public byte[] GatherBAS_raw(long sasUid, long basUid) throws AgentException, EIException {
		byte[] r = getBASData_raw(sasUid, basUid);
		return r.length == 0 ? null : r;
	}

	/** Id tuples (SAS uid at 0, BAS uid at 8) of the snapshot sets of a pool. */
	public ArrayList GatherBASs_raw(long sasUid) throws AgentException, EIException {
		return new ArrayList(dsListIds(dataServiceCode.OBJ_BAS, sasUid, 0));
	}

	/** BAT records of a pool. */
	public ArrayList GatherBATs_raw(long sasUid) throws AgentException, EIException {
		return GatherBATs_raw(sasUid, 0);
	}

	/** BAT records of one snapshot set (basUid 0: of the whole pool). */
	public ArrayList GatherBATs_raw(long sasUid, long basUid) throws AgentException, EIException {
		ArrayList rc = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_BAT, sasUid, basUid)) {
			long[] t = dsTuple(ids);
			byte[] r = getBATData_raw(t[0], t[1], t[2]);
			if (r.length > 0)
				rc.add(r);
		}
		return rc;
	}

	/** Media extent records of a pool. */
	public ArrayList GatherMEs_raw(long sasUid) throws AgentException, EIException {
		ArrayList rc = new ArrayList();
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_ME, sasUid, 0)) {
			byte[] r = dsParm(dataServiceCode.OBJ_ME, Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8), 0);
			if (r.length > 0)
				rc.add(r);
		}
		return rc;
	}

	/** Name (name = true) or comment of a table. */
	public String getBATLabel_raw(long sasUid, long basUid, long batUid, boolean name) throws AgentException, EIException {
		return getObjectAttri_raw(dataServiceCode.OBJ_BAT, sasUid, basUid, batUid, dataServiceCode.preDefinedObjAttribute[name ? 3 : 4]);
	}

	public void setBATLabel_raw(long sasUid, long basUid, long batUid, boolean name, String value) throws AgentException, EIException {
		setDataServiceObjectLabel(dataServiceCode.OBJ_BAT, sasUid, basUid, batUid, dataServiceCode.preDefinedObjAttribute[name ? 3 : 4], value);
	}

	/** uid of the schedule that took the image ("BATsScheduleUid"). */
	public String getBATsScheduleUID_raw(long sasUid, long basUid, long batUid) throws AgentException, EIException {
		return getObjectAttri_raw(dataServiceCode.OBJ_BAT, sasUid, basUid, batUid, dataServiceCode.preDefinedObjAttribute[15]);
	}

	public void setBATsScheduleUID_raw(long sasUid, long basUid, long batUid, String scheduleUid) throws AgentException, EIException {
		setDataServiceObjectLabel(dataServiceCode.OBJ_BAT, sasUid, basUid, batUid, dataServiceCode.preDefinedObjAttribute[15], scheduleUid);
	}

	/** One attribute of a pair; the ids are given as SAS, SMP, source SMS. */
	public String getSMPLabel_raw(long sasUid, long smpUid, long smsUid, String key) throws AgentException, EIException {
		return getObjectAttri_raw(dataServiceCode.OBJ_SMP, sasUid, smsUid, smpUid, key);
	}

	/** Index of the pool's distribute-data-section value (dataServiceCode.valueOfPoolDistributeDataSection), -1 unset. */
	public int getDistributeDataSectionIdx_raw(long sasUid) throws AgentException, EIException {
		String v = getObjectAttri_raw(dataServiceCode.OBJ_SAS, sasUid, 0, 0, dataServiceCode.preDefinedObjAttribute[7]);
		for (int i = 0; i < dataServiceCode.valueOfPoolDistributeDataSection.length; i++) {
			if (v.equalsIgnoreCase(dataServiceCode.valueOfPoolDistributeDataSection[i]))
				return i;
		}
		return -1;
	}

	/** A pool record parsed without attributes (the NDMP server has no full device data). */
	SAS dsRawSAS(long sasUid) throws AgentException, EIException {
		byte[] r = getSASData_raw(sasUid);
		if (r.length == 0)
			throw new EIException(dataServiceCode.GET_OBJECT_PARM, "no pool " + Long.toHexString(sasUid));
		SAS sas = new SAS(r);
		sas.device = this;
		return sas;
	}

	public boolean isSASInMigrating_raw(long sasUid) throws AgentException, EIException {
		return dsRawSAS(sasUid).isPoolInMigration();
	}

	public boolean isSASInMigratingPaused_raw(long sasUid) throws AgentException, EIException {
		return dsRawSAS(sasUid).isPoolInMigrationPaused();
	}

	public void setSASMigratePriority_raw(long sasUid, int priority) throws AgentException, EIException {
		setDataServiceObjectLabel(dataServiceCode.OBJ_SAS, sasUid, 0, 0,
				dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(),
				dataServiceCode.priority[priority]);
	}

	/** True when a volume of the pool is moving data between tiers. */
	public boolean isPoolTierMigrateInProgress(long sasUid) throws AgentException, EIException {
		for (Object o : GatherBASs_raw(sasUid)) {
			byte[] ids = (byte[]) o;
			byte[] r = getBASData_raw(Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8));
			if (r.length == 0)
				continue;
			BAS bas = new BAS(r);
			bas.device = this;
			if (bas.isVVDataTieredMigrating())
				return true;
		}
		return false;
	}

	/** Values and attribute ids of one attribute: {value list (String), id list (Integer), generation}. */
	Vector dsAttrValues(int objType, long id1, long id2, long id3, String key) throws AgentException, EIException {
		ArrayList<DSAttr> list = dsGetAttr(objType, id1, id2, id3, new String[] {key}, true);
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (DSAttr a : list) {
			if (a.key.equals(key)) {
				values.add(a.value);
				ids.add(a.id);
			}
		}
		Vector rc = new Vector();
		rc.add(values);
		rc.add(ids);
		rc.add(DSAttrGenNum);
		return rc;
	}

	/** {value ("" when absent), attribute id, generation} of one tiering attribute. */
	public Vector getTierAttr_raw(int objType, long id1, long id2, long id3, String key) throws AgentException, EIException {
		Vector v = dsAttrValues(objType, id1, id2, id3, key);
		ArrayList<String> values = (ArrayList<String>) v.get(0);
		ArrayList<Integer> ids = (ArrayList<Integer>) v.get(1);
		Vector rc = new Vector();
		rc.add(values.isEmpty() ? "" : values.get(0));
		rc.add(ids.isEmpty() ? Integer.valueOf(0) : ids.get(0));
		rc.add(v.get(2));
		return rc;
	}

	/** {list of TierValueEntry from the ','-separated value, attribute id, generation}. */
	public Vector getTierValues_raw(int objType, long id1, long id2, long id3, String key) throws AgentException, EIException {
		Vector a = getTierAttr_raw(objType, id1, id2, id3, key);
		ArrayList<dataServiceCode.TierValueEntry> entries = dsTierValues((String) a.get(0));
		Vector rc = new Vector();
		rc.add(entries);
		rc.add(a.get(1));
		rc.add(a.get(2));
		return rc;
	}

	static ArrayList<dataServiceCode.TierValueEntry> dsTierValues(String text) {
		ArrayList<dataServiceCode.TierValueEntry> rc = new ArrayList<dataServiceCode.TierValueEntry>();
		if (text == null || text.trim().length() == 0)
			return rc;
		String[] parts = text.split("[,]");
		for (int i = 0; i < parts.length; i++)
			rc.add(new dataServiceCode.TierValueEntry(parts[i].trim()));
		return rc;
	}

	/** Writes a tier list as one attribute value (ratio form), keeping its attribute id. */
	boolean dsSetTierValues(int objType, long id1, long id2, long id3, String key, ArrayList list, boolean ratio) {
		try {
			Vector cur = getTierAttr_raw(objType, id1, id2, id3, key);
			String value = "";
			for (int i = 0; i < list.size(); i++) {
				dataServiceCode.TierValueEntry e = (dataServiceCode.TierValueEntry) list.get(i);
				value += (i == 0 ? "" : ",") + (ratio ? e.toTierRatioString() : e.toTierPriorityString());
			}
			ArrayList<DSAttr> entries = new ArrayList<DSAttr>();
			entries.add(new DSAttr(((Integer) cur.get(1)).intValue(), key, value));
			dsSetAttr(objType, id1, id2, id3, ((Integer) cur.get(2)).intValue(), entries);
			return true;
		} catch (Exception e) {
			Tool.printDebugMsg("set tier attribute " + key, e);
			return false;
		}
	}

	/** The distribution a volume should have after a migration (key without the BAS id). */
	public ArrayList getTireOptimalDistributionForMigrate_raw(long sasUid, long basUid) throws AgentException, EIException {
		return (ArrayList) getTierValues_raw(dataServiceCode.OBJ_BAS, sasUid, basUid, 0,
				dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute()).get(0);
	}

	/** The volume's own optimal distribution (key suffixed with the BAS id). */
	public ArrayList<dataServiceCode.TierValueEntry> getTireOptimalDistribution_raw(long sasUid, long basUid) throws AgentException, EIException {
		return (ArrayList<dataServiceCode.TierValueEntry>) getTierValues_raw(dataServiceCode.OBJ_BAS, sasUid, basUid, 0,
				dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute() + "." + Tool.getObjectIdString(basUid, 8)).get(0);
	}

	/** Writes the migrate distribution; an empty list clears it. */
	public boolean setTierOptimalDistributionForMigrate_raw(long sasUid, long basUid, ArrayList ratio) {
		return dsSetTierValues(dataServiceCode.OBJ_BAS, sasUid, basUid, 0,
				dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute(), ratio, true);
	}

	public boolean setTierOptimalDistributionForSave_raw(long sasUid, long basUid, ArrayList ratio) {
		if (ratio.size() == 0)
			return false;
		return dsSetTierValues(dataServiceCode.OBJ_BAS, sasUid, basUid, 0,
				dataServiceCode.TieringAttribute.VV_OPTIMAL_DISTRIBUTION.TieringAttribute() + "." + Tool.getObjectIdString(basUid, 8), ratio, true);
	}

	/** The space each tier must keep free after a migration (pool key suffixed with the SAS id). */
	public ArrayList getsReserveRatio_raw(long sasUid) throws AgentException, EIException {
		return (ArrayList) getTierValues_raw(dataServiceCode.OBJ_SAS, sasUid, 0, 0,
				dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute() + "." + Tool.getObjectIdString(sasUid, 8)).get(0);
	}

	public boolean setReserveRatioForMigrate_raw(long sasUid, ArrayList ratio) {
		return dsSetTierValues(dataServiceCode.OBJ_SAS, sasUid, 0, 0,
				dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute() + "." + Tool.getObjectIdString(sasUid, 8), ratio, true);
	}

	/** The media extents of each tier of the pool ("T<tier>:<uid>" values, one per extent). */
	public ArrayList<dataServiceCode.TierMEListEntry> getTierMediaExtentGroup_raw(long sasUid) throws AgentException, EIException {
		Vector v = dsAttrValues(dataServiceCode.OBJ_SAS, sasUid, 0, 0, dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute());
		ArrayList<dataServiceCode.TierMEListEntry> rc = new ArrayList<dataServiceCode.TierMEListEntry>();
		for (String val : (ArrayList<String>) v.get(0)) {
			String[] lists = val.split("[;]");
			for (int i = 0; i < lists.length; i++) {
				dataServiceCode.TierMEListEntry ent = new dataServiceCode.TierMEListEntry(lists[i]);
				if (ent.getTier() == -1)
					continue;
				boolean found = false;
				for (dataServiceCode.TierMEListEntry e : rc) {
					if (e.getTier() == ent.getTier()) {
						e.getUidList().addAll(ent.getUidList());
						found = true;
						break;
					}
				}
				if (!found)
					rc.add(ent);
			}
		}
		return rc;
	}

	/* ---------------- create, extend, delete ---------------- */

	/** A value the controller computes for an object (GET_OBJECT_PARM with a query sub-code). */
	long dsQueryValue(int objType, long id1, long id2, long id3, int query) throws AgentException, EIException {
		byte[] r = dsSend(dsCmd(dataServiceCode.GET_OBJECT_PARM, objType, query, id1, id2, id3, null));
		if (r.length < 8)
			throw new EIException(dataServiceCode.GET_OBJECT_PARM, "no value in the reply");
		return Tool.getLong(r, 0, 8);
	}

	static final int QUERY_MAX_NEW_BAT_SIZE = 2;
	static final int QUERY_CONTAINER_SIZE = 3;

	/** Creates a pool on a whole LD/LV or a partition (form 1: type, LD/LV id, partition, offset, section-size index, size). */
	public SAS createAndGetSAS(int ldlvType, int ldlvId, int partIdx, int meOffset, int sectionIdx, long size) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_SAS, 0, 0, 0, new long[] {1, ldlvType, ldlvId, partIdx, meOffset, sectionIdx, size}, "");
		return dsCreated(dsReadSAS(t[0]));
	}

	/**
	 * Creates a pool (form 2): inside a volume (the pool and BAS or SAS file the space comes from)
	 * or on an LD (0, LD id, partition), with the offset and size of the space, the section count
	 * and the pool name.
	 */
	public SAS createAndGetSAS(long sasUid, long ldlvId, long sasUidOrLdId, long basUidOrPartIdx, long meOffset, long meSize,
			int partIdx, int sectionCount, String name) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_SAS, sasUid, 0, 0,
				new long[] {2, ldlvId, sasUidOrLdId, basUidOrPartIdx, meOffset, meSize, partIdx, sectionCount}, name);
		return dsCreated(dsReadSAS(t[0]));
	}

	<T> T dsCreated(T obj) throws EIException {
		if (obj == null)
			throw new EIException(dataServiceCode.CREATE_OBJECT, "created object not readable");
		dsPut(obj);
		return obj;
	}

	/** Adds a media extent to a pool from an LD/LV partition (form 1: LD/LV id, partition tag, offset, size). */
	public SASMediaExtent setSASExtend(long sasUid, long ldlvId, int partTag, long meOffset, long meSize) throws AgentException, EIException {
		return dsExtend(sasUid, new long[] {1, 0, ldlvId, partTag, 0, 0, meOffset, meSize});
	}

	public SASMediaExtent setSASExtend(long sasUid, int ldlvId, int partTag, int type, long meSize) throws AgentException, EIException {
		return dsExtend(sasUid, new long[] {1, type, ldlvId, partTag, 0, 0, 0, meSize});
	}

	/** Full form: owner LD/LV, LD id, partition tag, tier, two options, offset and size. */
	public SASMediaExtent setSASExtend(long sasUid, long owner, int ldId, int partTag, int tier, int option, long meOffset, long meSize) throws AgentException, EIException {
		return dsExtend(sasUid, new long[] {1, owner, ldId, partTag, tier, option, meOffset, meSize});
	}

	public SASMediaExtent setSASExtend(long sasUid, int owner, int ldId, int partTag, int tier, int option, int meOffset, long meSize) throws AgentException, EIException {
		return dsExtend(sasUid, new long[] {1, owner, ldId, partTag, tier, option, meOffset, meSize});
	}

	/** Adds a media extent of another subsystem (form 2: remote LV id, partition, offset, size). */
	public SASMediaExtent setSASExtendFromRemoteMe(long sasUid, long remoteLvId, int partIdx, long meOffset, long meSize) throws AgentException, EIException {
		return dsExtend(sasUid, new long[] {2, 0, remoteLvId, partIdx, 0, 0, meOffset, meSize});
	}

	SASMediaExtent dsExtend(long sasUid, long[] values) throws AgentException, EIException {
		byte[] r = dsSend(dsCmd(dataServiceCode.EXTEND_OBJECT, dataServiceCode.OBJ_SAS, (int) values[0], sasUid, 0, 0, dsParams(values, "")));
		if (r.length < 24)
			throw new EIException(dataServiceCode.EXTEND_OBJECT, "no media extent id in the extend reply");
		long[] t = dsTuple(r);
		return dsCreated(dsReadME(t[0], t[1]));
	}

	/** Registers disks a pool job is about to use for a new media extent of the pool. */
	public void addDisksToCreateME(long sasUid, ArrayList<Disk> disks) {
		synchronized (disksToCreateME) {
			ArrayList<Disk> list = disksToCreateME.get(sasUid);
			if (list == null) {
				list = new ArrayList<Disk>();
				disksToCreateME.put(sasUid, list);
			}
			for (Disk d : disks) {
				if (!list.contains(d))
					list.add(d);
			}
		}
	}

	public void removeDisksToCreateME(long sasUid, ArrayList<Disk> disks) {
		synchronized (disksToCreateME) {
			ArrayList<Disk> list = disksToCreateME.get(sasUid);
			if (list == null)
				return;
			list.removeAll(disks);
			if (list.isEmpty())
				disksToCreateME.remove(sasUid);
		}
	}

	/** Creates a snapshot set on a pool: LD/LV id, partition, data block size index, maximum tables. */
	public BAS createAndGetBAS(long sasUid, int ldlvId, int partIdx, int dataBlkIdx, int maxBATs) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_BAS, sasUid, 0, 0, new long[] {1, ldlvId, partIdx, dataBlkIdx, maxBATs}, "");
		return dsCreated(dsReadBAS(t[0], t[1], true));
	}

	/** A snapshot set for an asynchronous pair taking images of a mirror session (form 2). */
	public BAS createAndGetBASForAsyncTakeSI(long sasUid, long smsUid, long mediaId, int dataBlkIdx, int maxBATs, boolean forTarget) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_BAS, sasUid, 0, 0, new long[] {2, smsUid, mediaId, dataBlkIdx, maxBATs, forTarget ? 1 : 0}, "");
		BAS bas = dsCreated(dsReadBAS(t[0], t[1], true));
		setDataServiceObjectLabel(bas, dataServiceCode.virtualObjAttribute[forTarget ? 16 : 14], Tool.getObjectIdString(smsUid, 8));
		return bas;
	}

	public BAT createAndGetBAT(long basUid, int mode) throws AgentException, EIException {
		return createAndGetBAT(basUid, mode, 0L, "");
	}

	public BAT createAndGetBAT(long basUid, long mode) throws AgentException, EIException {
		return createAndGetBAT(basUid, (int) mode, 0L, "");
	}

	public BAT createAndGetBAT(long basUid, int mode, int size) throws AgentException, EIException {
		return createAndGetBAT(basUid, mode, (long) size, "");
	}

	public BAT createAndGetBAT(long basUid, int mode, long size) throws AgentException, EIException {
		return createAndGetBAT(basUid, mode, size, "");
	}

	/** Creates a table (volume or snapshot image) in a set: mode, size in MB (0 = image), name. */
	public BAT createAndGetBAT(long basUid, int mode, long size, String name) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_BAT, 0, basUid, 0, new long[] {mode, size}, name);
		return dsCreated(dsReadBAT(t[0], t[1], t[2], true));
	}

	/** As createAndGetBAT, the record of the new table (NDMP server). */
	public byte[] createAndGetBAT_raw(long basUid, int mode) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_BAT, 0, basUid, 0, new long[] {mode, 0}, "");
		return getBATData_raw(t[0], t[1], t[2]);
	}

	/**
	 * A table in the asynchronous-pair set of a mirror session, marked with the session it serves
	 * ("BATForAsync"); dst tells the target side.
	 */
	public BAT createAndGetBATForAsync(SMS sms, BAS bas, boolean dst) throws AgentException, EIException {
		BAT bat = createAndGetBAT(bas.getBASUid(), 0);
		setDataServiceObjectLabel(bat, dataServiceCode.virtualObjAttribute[17], sms.getSMSIdString());
		setDataServiceObjectLabel(bat, dataServiceCode.virtualObjAttribute[dst ? 19 : 18], bas.getBASIdString());
		updateBAT(bat, true);
		return bat;
	}

	/** Largest table the set can still take, in MB, as the controller computes it. */
	public long getBATMaxSize(long basUid, long mode) throws AgentException, EIException {
		return dsQueryValue(dataServiceCode.OBJ_BAS, 0, basUid, mode, QUERY_MAX_NEW_BAT_SIZE);
	}

	/**
	 * Size (MB) the controller needs for the container volume of a virtual volume; 0 (no size
	 * asked) when the controller cannot be asked.
	 */
	public long getVVContainerReqSize(BAT vv) {
		try {
			return dsQueryValue(dataServiceCode.OBJ_BAT, vv.getSASUid(), vv.getBASUid(), vv.getBATUid(), QUERY_CONTAINER_SIZE);
		} catch (Exception e) {
			Tool.printDebugMsg("getVVContainerReqSize ", e);
			return 0;
		}
	}

	/** Grows a virtual volume to size (MB). */
	public void expandBAT(long sasUid, long basUid, long batUid, long size) throws AgentException, EIException {
		dsSend(dsCmd(dataServiceCode.EXTEND_OBJECT, dataServiceCode.OBJ_BAT, 0, sasUid, basUid, batUid, dsParams(new long[] {size}, "")));
	}

	/** Mirror session of a volume (form 1: local volume; mode values as given). */
	public SMS createAndGetSMS(long sasUid, long batUid, int a, int b, int c) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_SMS, sasUid, 0, 0, new long[] {1, batUid, a, b, c}, "");
		return dsCreated(dsReadSMS(t[0], t[1]));
	}

	/** Mirror session on a media extent of another subsystem (form 2: its media id). */
	public SMS createAndGetSMSfromRemoteMe(long sasUid, long mediaId, int a, int b, int c) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_SMS, sasUid, 0, 0, new long[] {2, mediaId, a, b, c}, "");
		return dsCreated(dsReadSMS(t[0], t[1]));
	}

	/** Pairs two mirror sessions. */
	public SMP createAndGetSMP(long srcSMSUid, long dstSMSUid, String name) throws AgentException, EIException {
		SMS src = getSMSObject(srcSMSUid);
		long[] t = dsCreate(dataServiceCode.OBJ_SMP, src == null ? 0 : src.getSASUid(), srcSMSUid, 0, new long[] {dstSMSUid}, name);
		return dsCreated(dsReadSMP(t[0], t[1], t[2]));
	}

	/**
	 * An asynchronous pair; ids are the source BAS, source BAT, target BAS, target BAT and target
	 * BAS for images, each written as the pair's attribute.
	 */
	public SMP createAndGetSMPForAsync(long srcSMSUid, long dstSMSUid, String[] ids, String name) throws AgentException, EIException {
		SMP smp = createAndGetSMP(srcSMSUid, dstSMSUid, name);
		int[] keys = {11, 18, 15, 19, 16};
		for (int i = 0; i < keys.length && i < ids.length; i++) {
			if (ids[i] != null && ids[i].length() > 0)
				setDataServiceObjectLabel(smp, dataServiceCode.virtualObjAttribute[keys[i]], ids[i]);
		}
		setDataServiceObjectLabel(smp, dataServiceCode.virtualObjAttribute[10], "1");
		updateSMP(smp, true);
		return smp;
	}

	public void deleteSAS(SAS sas) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_SAS, sas.getSASUid(), 0, 0);
		dsRemove(sas);
	}

	public void deleteSASMediaExtent(SASMediaExtent me) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_ME, me.getSASUid(), me.getMediaExtentUid(), 0);
	}

	public void deleteBAS(BAS bas) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_BAS, bas.getSASUid(), bas.getBASUid(), 0);
		dsRemove(bas);
	}

	public void deleteBAT(BAT bat) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_BAT, bat.getSASUid(), bat.getBASUid(), bat.getBATUid());
		dsRemove(bat);
	}

	/** Deletes the table whose record (SAS, BAS, BAT uid at 0, 8, 16) is given. */
	public void deleteBAT_raw(byte[] batRecord) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_BAT, Tool.getLong(batRecord, 0, 8), Tool.getLong(batRecord, 8, 8), Tool.getLong(batRecord, 16, 8));
	}

	public void deleteSMS(long sasUid, long smsUid) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_SMS, sasUid, smsUid, 0);
		dsRemoveUnder(dataServiceCode.OBJ_SMS, 2, smsUid);
	}

	public void deleteSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsDelete(dataServiceCode.OBJ_SMP, sasUid, smsUid, smpUid);
		dsRemoveUnder(dataServiceCode.OBJ_SMP, 3, smpUid);
	}

	/**
	 * Deletes objects of one type under a set with one DELETE_MULTIPLE command; the progress
	 * getDelMultiplePercentComplete gives goes from 0 to 100 when the controller has taken them
	 * all. all: every object of objects, otherwise those of delList.
	 */
	public void deleteMultipleObjects(long sasUid, long basUid, int objType, ArrayList objects, ArrayList delList, boolean all) throws AgentException, EIException {
		ArrayList targets = new ArrayList(all ? objects : delList);
		delMultiplePercentComplete = 0;
		java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
		dsPutInt(p, targets.size(), 4);
		for (Object o : targets) {
			long[] t = dsIdsOf(o);
			byte[] b = new byte[24];
			Tool.setValue(b, t[1], 0, 8);
			Tool.setValue(b, t[2], 8, 8);
			Tool.setValue(b, t[3], 16, 8);
			p.write(b, 0, 24);
		}
		dsSend(dsCmd(dataServiceCode.DELETE_MULTIPLE_OBJECT, objType, 0, sasUid, basUid, 0, p.toByteArray()));
		for (Object o : targets)
			dsRemove(o);
		delMultiplePercentComplete = 100;
	}

	public int getDelMultiplePercentComplete() {
		return delMultiplePercentComplete;
	}

	public void setDelMultiplePercentComplete(int percent) {
		delMultiplePercentComplete = percent;
	}

	/** Takes an image: activates the set's next table (mode, purge schedule uid); returns its BAT uid. */
	public long setBASActive(long sasUid, long basUid, long mode, int purgeId) throws AgentException, EIException {
		byte[] r = dsSend(getSetBASActiveBytes(sasUid, basUid, mode, purgeId));
		if (r.length < 24)
			throw new EIException(dataServiceCode.ACTIVE_OBJECT, "no table id in the reply");
		return Tool.getLong(r, 16, 8);
	}

	/** The request setBASActive sends (handed to the VSS host to send at its own time). */
	public byte[] getSetBASActiveBytes(long sasUid, long basUid, long mode, int purgeId) {
		return dsCmd(dataServiceCode.ACTIVE_OBJECT, dataServiceCode.OBJ_BAS, (int) mode, sasUid, basUid, 0, dsParams(new long[] {purgeId}, ""));
	}

	/** Online / recover / clear suspect data of a pool, set or media extent (op code, two options). */
	public void setSAS_Online_Recover_ClearSuspectData(EIObject obj, int op, int a, int b) throws AgentException, EIException {
		long[] t = dsIdsOf(obj);
		dsSend(dsCmd(DS_OBJECT_STATE_OPERATION, (int) t[0], STATE_ONLINE_RECOVER_CLEAR, t[1], t[2], t[3], dsParams(new long[] {op, a, b}, "")));
	}

	public void setAssignVVToController(ArrayList<Long> vvIDs, String ip, int controller) throws AgentException, EIException {
		setAssignVVToController(vvIDs, ip, controller, true);
	}

	public void setAssignVVToController(ArrayList<Long> vvIDs, String ip, int controller, boolean useIP) throws AgentException, EIException {
		setAssignVVToController(vvIDs, (ip == null || ip.length() == 0) ? new String[0] : new String[] {ip}, controller, useIP);
	}

	public void setAssignVVToController(ArrayList<Long> vvIDs, String[] ips, int controller) throws AgentException, EIException {
		setAssignVVToController(vvIDs, ips, controller, true);
	}

	/** Assigns virtual volumes to a controller (slot), optionally reached through the given IPs. */
	void setAssignVVToController(ArrayList<Long> vvIDs, String[] ips, int controller, boolean useIP) throws AgentException, EIException {
		String text = "";
		for (int i = 0; i < ips.length; i++)
			text += (i == 0 ? "" : ",") + ips[i];
		for (Long id : vvIDs) {
			BAT vv = getBATObject(id.longValue());
			dsSend(dsCmd(DS_OBJECT_STATE_OPERATION, dataServiceCode.OBJ_BAT, STATE_ASSIGN_CONTROLLER,
					vv == null ? 0 : vv.getSASUid(), vv == null ? 0 : vv.getBASUid(), id.longValue(),
					dsParams(new long[] {controller, useIP ? 1 : 0}, text)));
			if (vv != null)
				updateBAT(vv, false);
		}
	}

	/** Whether the controller must write its configuration to NVRAM after the next data-service change. */
	public void setNeedStoreNVRam(boolean need) {
		needStoreNVRam = need;
		try {
			dsSend(dsCmd(DS_OBJECT_STATE_OPERATION, 0, STATE_STORE_NVRAM, 0, 0, 0, dsParams(new long[] {need ? 1 : 0}, "")));
		} catch (Exception e) {
			Tool.printDebugMsg("setNeedStoreNVRam ", e);
		}
	}

	/* ---------------- lookups in the loaded data-service objects ---------------- */

	/** The mirror session on a volume (its affiliated media id is the BAT uid). */
	public SMS getSMSByBATUid(long batUid) {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.SMSs))) {
			SMS sms = (SMS) o;
			if (sms.getAffLogicalMediaId() == batUid)
				return sms;
		}
		return null;
	}

	public boolean isSrcSMSObject(long batUid) {
		return getSMPsBySrcBATUid(batUid).size() > 0;
	}

	/** Pairs whose source session is on the volume. */
	public ArrayList<SMP> getSMPsBySrcBATUid(long batUid) {
		ArrayList<SMP> rc = new ArrayList<SMP>();
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.SMPs))) {
			SMP smp = (SMP) o;
			SMS src = smp.getSrcSMS();
			if (src != null && src.getAffLogicalMediaId() == batUid)
				rc.add(smp);
		}
		return rc;
	}

	/** Pairs whose target is the volume. */
	public ArrayList<SMP> getSMPsByDstBATUid(long batUid) {
		ArrayList<SMP> rc = new ArrayList<SMP>();
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.SMPs))) {
			SMP smp = (SMP) o;
			SMS dst = smp.getDestSMS();
			if ((dst != null && dst.getAffLogicalMediaId() == batUid) || (dst == null && smp.getDestBATId() == batUid))
				rc.add(smp);
		}
		return rc;
	}

	/** Pairs the volume takes part in, as source or target. */
	public ArrayList<SMP> getSMPList(long batUid) {
		ArrayList<SMP> rc = getSMPsBySrcBATUid(batUid);
		for (SMP smp : getSMPsByDstBATUid(batUid)) {
			if (!rc.contains(smp))
				rc.add(smp);
		}
		return rc;
	}

	public int getSMPCount() {
		return dataManager.getEIObjects(DataManager.SMPs).size();
	}

	/** The asynchronous-pair snapshot set of a volume. */
	public BAS getBASForAsyncByBATUid(long batUid) {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.BASs))) {
			BAS bas = (BAS) o;
			if (bas.isBASForVolPairAsync() && bas.getAffLogicalMediaId() == batUid)
				return bas;
		}
		return null;
	}

	/** The snapshot set of a virtual volume. */
	public BAS getBASForSnapshotByVVUid(long vvUid) {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.BASs))) {
			BAS bas = (BAS) o;
			if (bas.isBASForVirtualSnapshot() && bas.getAffLogicalMediaId() == vvUid)
				return bas;
		}
		return null;
	}

	/** Snapshot images of a virtual volume. */
	public ArrayList<BAT> getVirtualSnapshotsByVVUid(long vvUid) {
		ArrayList<BAT> rc = new ArrayList<BAT>();
		BAS bas = getBASForSnapshotByVVUid(vvUid);
		if (bas == null)
			return rc;
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.BATs))) {
			BAT bat = (BAT) o;
			if (bat.getBASUid() == bas.getBASUid())
				rc.add(bat);
		}
		return rc;
	}

	/** The images of a virtual volume that were taken (activated). */
	public ArrayList<BAT> getActVirtualSnapshotsByVVUid(long vvUid) {
		ArrayList<BAT> rc = new ArrayList<BAT>();
		for (BAT bat : getVirtualSnapshotsByVVUid(vvUid)) {
			if (bat.isActive())
				rc.add(bat);
		}
		return rc;
	}

	public ArrayList getBATObjectsByBASUid(long basUid) {
		ArrayList rc = new ArrayList();
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.BATs))) {
			if (((BAT) o).getBASUid() == basUid)
				rc.add(o);
		}
		return rc;
	}

	/** The remote media extent whose volume (affiliated media id) is mediaId. */
	public RemoteMediaExtent getRemoteMeByAffId(long mediaId) {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.MEDIA_EXTENT))) {
			RemoteMediaExtent me = (RemoteMediaExtent) o;
			if (me.getLogicalVolumeID() == mediaId)
				return me;
		}
		return null;
	}

	/** Whether the volume is offered to another subsystem (a media extent identifier with host info). */
	public boolean isVVAssignedRemote(long vvUid) {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.MEDIA_EXTENT_IDENTIFIER))) {
			MediaExtentId id = (MediaExtentId) o;
			if (id.getMediaExtentVolumeId() == vvUid && id.getMeHostInfo().size() > 0)
				return true;
		}
		return false;
	}

	/** Whether a partition of the LD/LV (partIdx -1: any of them) is a media extent of a pool. */
	public boolean isSASPartition(int ldId, int partIdx) {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.SAS_MEs))) {
			SASMediaExtent me = (SASMediaExtent) o;
			if (me.getLdLvId() == ldId && (partIdx == -1 || me.getPartitionIndex() == partIdx))
				return true;
		}
		return false;
	}

	/**
	 * Deletes the asynchronous-pair snapshot set of a volume with its tables (the images first).
	 */
	public void delAllBasBatForAsyncByMediaId(long mediaId) throws AgentException, EIException {
		BAS bas = getBASForAsyncByBATUid(mediaId);
		if (bas == null)
			return;
		for (Object o : getBATObjectsByBASUid(bas.getBASUid()))
			deleteBAT((BAT) o);
		deleteBAS(bas);
	}

	/** Deletes the asynchronous-pair sets of both sides of the pair. */
	public void delAllBasBatForAsync(SMP smp) throws AgentException, EIException {
		if (smp.getSrcSMS() != null)
			delAllBasBatForAsyncByMediaId(smp.getSrcSMS().getAffLogicalMediaId());
		if (smp.getDestSMS() != null)
			delAllBasBatForAsyncByMediaId(smp.getDestSMS().getAffLogicalMediaId());
	}

	/** Deletes the asynchronous-pair tables that are no longer the pair's current ones. */
	public void deleteOldBasBatForAsync(SMP smp) throws AgentException, EIException {
		BAT cur = smp.getSrcBATForAsync();
		BAS bas = smp.getSrcBASForAsync();
		if (bas == null)
			return;
		for (Object o : getBATObjectsByBASUid(bas.getBASUid())) {
			BAT bat = (BAT) o;
			if (cur == null || bat.getBATUid() != cur.getBATUid())
				deleteBAT(bat);
		}
	}

	/* ---------------- pair (SMP) operations ---------------- */

	/** The request of one pair operation; the VSS host may send it at its own time. */
	byte[] dsSMPCmd(int subOp, long sasUid, long smsUid, long smpUid, long[] values) {
		return dsCmd(DS_SMP_OPERATION, dataServiceCode.OBJ_SMP, subOp, sasUid, smsUid, smpUid, dsParams(values, ""));
	}

	public void startSyncSMP(long sasUid, long smsUid, long smpUid, boolean initCopy) throws AgentException, EIException {
		dsSend(dsSMPCmd(SMP_START_SYNC, sasUid, smsUid, smpUid, new long[] {initCopy ? 1 : 0}));
	}

	public void syncExistingSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsSend(dsSMPCmd(SMP_SYNC_EXISTING, sasUid, smsUid, smpUid, new long[0]));
	}

	public void syncAndContinueExistingSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsSend(dsSMPCmd(SMP_SYNC_AND_CONTINUE, sasUid, smsUid, smpUid, new long[0]));
	}

	public void startAsyncSMP(long sasUid, long smsUid, long smpUid, long srcBATUid) throws AgentException, EIException {
		dsSend(getStartAsyncSMPCmd(sasUid, smsUid, smpUid, srcBATUid));
	}

	public byte[] getStartAsyncSMPCmd(long sasUid, long smsUid, long smpUid, long srcBATUid) {
		return dsSMPCmd(SMP_START_ASYNC, sasUid, smsUid, smpUid, new long[] {srcBATUid});
	}

	public void asyncExistingSMP(long sasUid, long smsUid, long smpUid, long srcBATUid) throws AgentException, EIException {
		dsSend(getAsyncExistingSMPCmd(sasUid, smsUid, smpUid, srcBATUid));
	}

	public byte[] getAsyncExistingSMPCmd(long sasUid, long smsUid, long smpUid, long srcBATUid) {
		return dsSMPCmd(SMP_ASYNC_EXISTING, sasUid, smsUid, smpUid, new long[] {srcBATUid});
	}

	public void asyncAndContinueExistingSMP(long sasUid, long smsUid, long smpUid, long srcBATUid) throws AgentException, EIException {
		dsSend(getAsyncAndContinueExistingSMPCmd(sasUid, smsUid, smpUid, srcBATUid));
	}

	public byte[] getAsyncAndContinueExistingSMPCmd(long sasUid, long smsUid, long smpUid, long srcBATUid) {
		return dsSMPCmd(SMP_ASYNC_AND_CONTINUE, sasUid, smsUid, smpUid, new long[] {srcBATUid});
	}

	public void startCopySMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		startCopySMP(sasUid, smsUid, smpUid, true);
	}

	public void startCopySMP(long sasUid, long smsUid, long smpUid, boolean initCopy) throws AgentException, EIException {
		dsSend(getStartCopySMPCmd(sasUid, smsUid, smpUid, initCopy));
	}

	public byte[] getStartCopySMPCmd(long sasUid, long smsUid, long smpUid, boolean initCopy) {
		return dsSMPCmd(SMP_START_COPY, sasUid, smsUid, smpUid, new long[] {initCopy ? 1 : 0});
	}

	public void startMirrorThenSplitSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		startMirrorThenSplitSMP(sasUid, smsUid, smpUid, true);
	}

	public void startMirrorThenSplitSMP(long sasUid, long smsUid, long smpUid, boolean initCopy) throws AgentException, EIException {
		dsSend(getStartMirrorThenSplitSMPCmd(sasUid, smsUid, smpUid, initCopy));
	}

	public byte[] getStartMirrorThenSplitSMPCmd(long sasUid, long smsUid, long smpUid, boolean initCopy) {
		return dsSMPCmd(SMP_MIRROR_THEN_SPLIT, sasUid, smsUid, smpUid, new long[] {initCopy ? 1 : 0});
	}

	/** Syncs an existing (split) pair again and splits it when the sync completes. */
	public void startSyncSplitExistingSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsSend(getStartSyncSplitExistingSMPCmd(sasUid, smsUid, smpUid));
	}

	public byte[] getStartSyncSplitExistingSMPCmd(long sasUid, long smsUid, long smpUid) {
		return dsSMPCmd(SMP_SYNC_SPLIT_EXISTING, sasUid, smsUid, smpUid, new long[0]);
	}

	public void splitOffSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsSend(getSplitOffSMPBytes(sasUid, smsUid, smpUid));
	}

	public byte[] getSplitOffSMPBytes(long sasUid, long smsUid, long smpUid) {
		return dsSMPCmd(SMP_SPLIT_OFF, sasUid, smsUid, smpUid, new long[0]);
	}

	public void pauseSyncSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsSend(dsSMPCmd(SMP_PAUSE_SYNC, sasUid, smsUid, smpUid, new long[0]));
	}

	public void continueSyncSMP(long sasUid, long smsUid, long smpUid) throws AgentException, EIException {
		dsSend(dsSMPCmd(SMP_CONTINUE_SYNC, sasUid, smsUid, smpUid, new long[0]));
	}

	/** Swaps source and target of a pair. */
	public void switchSMP(long sasUid, long smsUid, long smpUid, long dstSMSUid) throws AgentException, EIException {
		dsSend(dsSMPCmd(SMP_SWITCH, sasUid, smsUid, smpUid, new long[] {dstSMSUid}));
	}

	/** The asynchronous-pair snapshot set on the pool of a session's volume. */
	public BAS createAndGetBASForAsync(SMS sms, int dataBlkIdx, int maxBATs, boolean dst, boolean takeSI) throws AgentException, EIException {
		long[] t = dsCreate(dataServiceCode.OBJ_BAS, sms.getSASUid(), 0, 0,
				new long[] {3, sms.getSMSUid(), sms.getAffLogicalMediaId(), dataBlkIdx, maxBATs, dst ? 1 : 0}, "");
		BAS bas = dsCreated(dsReadBAS(t[0], t[1], true));
		setDataServiceObjectLabel(bas, dataServiceCode.virtualObjAttribute[takeSI ? 14 : 10], sms.getSMSIdString());
		setDataServiceObjectLabel(bas, dataServiceCode.virtualObjAttribute[dst ? 15 : 11], sms.getSMSIdString());
		updateBAS(bas, true);
		return bas;
	}

	/**
	 * The set that takes images of the target session of an asynchronous pair; with activate the
	 * first image is taken at once.
	 */
	public BAS createAndGetBASForAsyncTakeSI(SMS sms, int dataBlkIdx, int maxBATs, boolean activate)
			throws AgentException, EIException, jalterix.snapshot.SnapshotException, IOException {
		BAS bas = createAndGetBASForAsyncTakeSI(sms.getSASUid(), sms.getSMSUid(), sms.getAffLogicalMediaId(), dataBlkIdx, maxBATs, true);
		if (activate) {
			createAndGetBAT(bas.getBASUid(), 0);
			setBASActive(bas.getSASUid(), bas.getBASUid(), 0, getBASPurgeID_raw(bas.getSASUid(), bas.getBASUid()));
			updateBAS(bas, true);
		}
		return bas;
	}

	/* ---------------- licences (always as the controller reports them) ---------------- */

	/**
	 * Licence key information the controller reports (misc 0x84, get key info): key sequence at
	 * 0, flags at 4 (bit 0 an official key can be activated, bit 1 a trial key, bit 2 the
	 * controller must restart after applying), dummy key type at 8, backplane serial at 12,
	 * firmware support version at 16, feature count at 20, then 12-byte feature entries (id at 0,
	 * amount at 4, expire day at 8, second amount at 10).
	 */
	byte[] dsLicenseBlock(int keyType) throws AgentException, EIException {
		return eiData(sendEI(eiCmd.miscGetLicenseKeyInfo(keyType)));
	}

	static HashMap<Integer, int[]> dsLicenseEntries(byte[] b) {
		HashMap<Integer, int[]> rc = new HashMap<Integer, int[]>();
		int n = Tool.getInt(b, 20, 4);
		for (int i = 0; i < n && 24 + (i + 1) * 12 <= b.length; i++) {
			int off = 24 + i * 12;
			rc.put(Tool.getInt(b, off, 2), new int[] {Tool.getInt(b, off + 4, 4), Tool.getInt(b, off + 8, 2), Tool.getInt(b, off + 10, 2)});
		}
		return rc;
	}

	static int[] dsLicenseHead(byte[] b) {
		return new int[] {Tool.getInt(b, 0, 4), Tool.getInt(b, 4, 4), Tool.getInt(b, 8, 4), Tool.getInt(b, 12, 4), Tool.getInt(b, 16, 4)};
	}

	/**
	 * Reads the official and trial licence information; a feature the official key does not
	 * license takes the trial entry. A failed read keeps the information held so far.
	 */
	public void initAllLicenseInfo() {
		try {
			readAllLicenseInfo();
		} catch (Exception e) {
			Tool.printDebugMsg("initAllLicenseInfo ", e);
		}
	}

	private void readAllLicenseInfo() throws AgentException, EIException {
		byte[] off = dsLicenseBlock(LIC_KEY_OFFICIAL);
		byte[] trial = dsLicenseBlock(LIC_KEY_TRIAL);
		HashMap<Integer, int[]> table = dsLicenseEntries(off);
		for (java.util.Map.Entry<Integer, int[]> e : dsLicenseEntries(trial).entrySet()) {
			int[] cur = table.get(e.getKey());
			if (cur == null || cur[0] <= 0)
				table.put(e.getKey(), e.getValue());
		}
		int[] head = dsLicenseHead(off);
		int[] trialHead = dsLicenseHead(trial);
		canActivateLicense = (head[1] & 0x1) != 0;
		canActivateTrialLicense = ((head[1] | trialHead[1]) & 0x2) != 0;
		needRestartWhenApplyLicense = (head[1] & 0x4) != 0;
		dummyKeyType = head[2];
		backplaneSN = Integer.toHexString(head[3]).toUpperCase();
		licenseInfo = table;
	}

	/** {amount, expire day, second amount} of a feature; not licensed when the controller did not report it. */
	int[] dsLicense(int feature) {
		int[] v = licenseInfo.get(feature);
		return v == null ? new int[] {0, EXPIRE_NOT_AVAILABLE, 0} : v;
	}

	boolean dsLicensed(int feature) {
		return dsLicense(feature)[0] > 0;
	}

	public int[] miscGetOfficialLicenseInfo() throws AgentException, EIException {
		return dsLicenseHead(dsLicenseBlock(LIC_KEY_OFFICIAL));
	}

	public int[] miscGetTrialLicenseInfo() throws AgentException, EIException {
		return dsLicenseHead(dsLicenseBlock(LIC_KEY_TRIAL));
	}

	/** {amount, remaining days} of the data-service (snapshot) licence, asked from the controller. */
	public int[] miscGetDataServiceLicenseRemainingDays() throws AgentException, EIException {
		int[] v = dsLicenseEntries(dsLicenseBlock(LIC_KEY_OFFICIAL)).get(LIC_SNAPSHOT);
		return v == null ? new int[] {0, EXPIRE_NOT_AVAILABLE} : new int[] {v[0], v[1]};
	}

	/** {amount, remaining days} of the volume copy/mirror licence, asked from the controller. */
	public int[] miscGetVolCopyLicenseRemainingDays() throws AgentException, EIException {
		int[] v = dsLicenseEntries(dsLicenseBlock(LIC_KEY_OFFICIAL)).get(LIC_VOL_COPY);
		return v == null ? new int[] {0, EXPIRE_NOT_AVAILABLE} : new int[] {v[0], v[1]};
	}

	/**
	 * A licence download step: totalLen > 0 announces a key file (or 32, an activation command),
	 * 0 polls. Returns the controller's {status, detail}: 0 done, 1 busy, 0xFFFE failed (detail),
	 * 0xFFFF bad command.
	 */
	public int[] miscDownloadLicense(int totalLen) throws AgentException {
		return dsLicenseStep(eiCmd.miscDownloadLicenseKey(totalLen));
	}

	/** Sends the key file contents from offset. */
	public int[] miscDownloadLicense(byte[] data, int offset) throws AgentException {
		return dsLicenseStep(eiCmd.miscDownloadLicenseKeyRecord(data, offset));
	}

	public int[] miscActivateLicense() throws AgentException {
		return dsLicenseStep(eiCmd.miscActivateLicenseKey());
	}

	public int[] miscActivateLTrail() throws AgentException {
		return dsLicenseStep(eiCmd.miscActivateTrialKey());
	}

	int[] dsLicenseStep(byte[] ipb) throws AgentException {
		byte[] out = new byte[EI_REPLY_SIZE];
		agent.ndPassThrough(ipb, out, deviceID);
		return new int[] {Tool.getInt(out, 4, 2), Tool.getInt(out, 6, 2)};
	}

	/** Rows {amount, expire day}: 0 snapshot, 1 remote replication, 2 virtual volume, 3 volume copy/mirror. */
	public int[][] getLicenseStatus(boolean reload) {
		if (reload) {
			try {
				initAllLicenseInfo();
			} catch (Exception e) {
				Tool.printDebugMsg("getLicenseStatus ", e);
			}
		}
		return new int[][] {getSnapshotInfo(), getRemoteReplicationInfo(), getVirtualVolumeInfo(), getVolCopyInfo()};
	}

	int[] dsInfo(int feature) {
		int[] v = dsLicense(feature);
		return new int[] {v[0], v[1]};
	}

	public int[] getSnapshotInfo() {
		return dsInfo(LIC_SNAPSHOT);
	}

	public int[] getVirtualVolumeInfo() {
		return dsInfo(LIC_VIRTUAL_VOLUME);
	}

	public int[] getVolCopyInfo() {
		return dsInfo(LIC_VOL_COPY);
	}

	/** Remote replication: the synchronous entry, or the asynchronous one when only that is licensed. */
	public int[] getRemoteReplicationInfo() {
		return dsLicensed(LIC_REMOTE_SYNC) || !dsLicensed(LIC_REMOTE_ASYNC) ? dsInfo(LIC_REMOTE_SYNC) : dsInfo(LIC_REMOTE_ASYNC);
	}

	/** {support level (global attribute), expire day of its licence}. */
	public int[] getDataServiceStatusByLicenseType(String type) {
		int feature = LIC_SNAPSHOT;
		if (type.equals(dataServiceCode.Global_Attribute_VitualVolumeSupportLevel))
			feature = LIC_VIRTUAL_VOLUME;
		else if (type.equals(dataServiceCode.Global_Attribute_VolumeCopySupportLevel))
			feature = LIC_VOL_COPY;
		else if (type.equals(dataServiceCode.Global_Attribute_RemoteReplicationSupport))
			feature = LIC_REMOTE_SYNC;
		return new int[] {dsGlobalInt(type), dsLicense(feature)[1]};
	}

	public int getEonpathExpireDay() { return dsLicense(LIC_EONPATH)[1]; }
	public int getScaleOutExpireDay() { return dsLicense(LIC_SCALE_OUT)[1]; }
	public int getSnapshotExpireDay() { return dsLicense(LIC_SNAPSHOT)[1]; }
	public int getVolCopyMirrorExpireDay() { return dsLicense(LIC_VOL_COPY)[1]; }
	public int getRemoteReplicationExpireDay() { return getRemoteReplicationInfo()[1]; }
	public int getAsyncCompressionExpireDay() { return dsLicense(LIC_COMPRESSION)[1]; }
	public int getThinProvisionExpireDay() { return dsLicense(LIC_THIN_PROVISION)[1]; }
	public int getStorageTieringExpireDay() { return dsLicense(LIC_STORAGE_TIERING)[1]; }
	public int getstorageTieringLayerExpireDay() { return dsLicense(LIC_TIERING_LAYER)[1]; }
	public int getDataDeduplicationExpireDay() { return dsLicense(LIC_DATA_DEDUP)[1]; }
	public int getJBODExpireDay() { return dsLicense(LIC_JBOD)[1]; }
	public int getSSDasCacheExpireDay() { return dsLicense(LIC_SSD_CACHE)[1]; }
	public int getSelfEncryptDriveExpireDay() { return dsLicense(LIC_SED)[1]; }
	public int getHostBoardBundleExpireDay() { return dsLicense(LIC_HOST_BOARD_BUNDLE)[1]; }
	public int getCloudGatewayExpireDay() { return dsLicense(LIC_CLOUD_GATEWAY)[1]; }
	public int getVolumeDeduplicationExpireDay() { return dsLicense(LIC_VOLUME_DEDUP)[1]; }
	public int getNVRExpireDay() { return dsLicense(LIC_NVR)[1]; }
	public int getVirtualVolumeExpireDay() { return dsLicense(LIC_VIRTUAL_VOLUME)[1]; }

	/** Expired or not available (65534/65535) licence of a feature. */
	boolean dsExpired(int feature) {
		int d = dsLicense(feature)[1];
		return d == EXPIRE_EXPIRED || d == EXPIRE_NOT_AVAILABLE;
	}

	public boolean isRealRemoteExpired() { return !dsLicensed(LIC_REMOTE_SYNC) && !dsLicensed(LIC_REMOTE_ASYNC) || dsExpired(LIC_REMOTE_SYNC) && dsExpired(LIC_REMOTE_ASYNC); }
	public boolean isRealVolCopyExpired() { return !dsLicensed(LIC_VOL_COPY) || dsExpired(LIC_VOL_COPY); }
	public boolean isRealVolMirrorExpired() { return !dsLicensed(LIC_VOL_MIRROR) || dsExpired(LIC_VOL_COPY); }

	public boolean isEonpathSupport() { return dsLicensed(LIC_EONPATH); }
	public boolean isInSystemVirtualVolumeSupport() { return dsLicensed(LIC_SCALE_OUT); }
	public boolean isMultiSystemVirtualVolumeSupport() { return dsLicensed(LIC_MULTI_SYSTEM_VV); }
	public boolean isSnapshotSupport() { return dsLicensed(LIC_SNAPSHOT); }
	public boolean isVolCopySupport() { return dsLicensed(LIC_VOL_COPY); }
	public boolean isVolMirrorSupport() { return dsLicensed(LIC_VOL_MIRROR); }
	public boolean isRemoteSyncSupport() { return dsLicensed(LIC_REMOTE_SYNC); }
	public boolean isRemoteAsyncSupport() { return dsLicensed(LIC_REMOTE_ASYNC); }
	public boolean isAsyncCompressionSupport() { return dsLicensed(LIC_COMPRESSION); }
	public boolean isThinProvisionSupport() { return dsLicensed(LIC_THIN_PROVISION); }
	public boolean isStorageTieringSupport() { return dsLicensed(LIC_STORAGE_TIERING); }
	public boolean isStorageTieringLicenseSupport() { return dsLicensed(LIC_STORAGE_TIERING) && !dsExpired(LIC_STORAGE_TIERING); }
	public boolean isAdvStorageTieringLicenseSupport() { return dsLicensed(LIC_ADV_TIERING) || dsLicensed(LIC_TIERING_LAYER); }
	public boolean isDataDeduplicationSupport() { return dsLicensed(LIC_DATA_DEDUP); }
	public boolean isJBODSupport() { return dsLicensed(LIC_JBOD); }
	public boolean isSSDasCacheLicenseSupport() { return dsLicensed(LIC_SSD_CACHE); }
	public boolean isSSDasCacheFunctionSupport() { return supportSSDAsCacheEI() && dsLicensed(LIC_SSD_CACHE) && !dsExpired(LIC_SSD_CACHE); }
	public boolean isSelfEncryptDriveLicenseSupport() { return dsLicensed(LIC_SED); }
	public boolean isSelfEncryptDriveSupport() { return dsLicensed(LIC_SED) && !dsExpired(LIC_SED); }
	public boolean isHostBoardBundleSupport() { return dsLicensed(LIC_HOST_BOARD_BUNDLE); }
	public boolean isCloudGatewaySupport() { return dsLicensed(LIC_CLOUD_GATEWAY); }
	public boolean isCloudGatewayLicenseSupport() { return dsLicensed(LIC_CLOUD_GATEWAY) && !dsExpired(LIC_CLOUD_GATEWAY); }
	public boolean isVolumeDeduplicationSupport() { return dsLicensed(LIC_VOLUME_DEDUP); }
	public boolean isVolumeDeduplicationLicenseSupport() { return dsLicensed(LIC_VOLUME_DEDUP) && !dsExpired(LIC_VOLUME_DEDUP); }
	public boolean isNVRSupport() { return dsLicensed(LIC_NVR); }
	public boolean isEonServSupport() { return dsLicensed(LIC_EONSERV); }

	public int maxScaleOutCount() { return dsLicense(LIC_SCALE_OUT)[0]; }
	public int maxSnapshotCountPerPool() { return dsLicense(LIC_SNAPSHOT)[0]; }
	public int maxSnapshotCountPerVolume() { return dsLicense(LIC_SNAPSHOT)[2]; }
	public int maxVolCopyCountPerPool() { return dsLicense(LIC_VOL_COPY)[0]; }
	public int maxVolCopyCountPerVolume() { return dsLicense(LIC_VOL_COPY)[2]; }
	public int maxVolMirrorCountPerPool() { return dsLicense(LIC_VOL_MIRROR)[0]; }
	public int maxVolMirrorCountPerVolume() { return dsLicense(LIC_VOL_MIRROR)[2]; }
	public int maxRemoteSyncPairCountPerPool() { return dsLicense(LIC_REMOTE_SYNC)[0]; }
	public int maxRemoteSyncPairCountPerVolume() { return dsLicense(LIC_REMOTE_SYNC)[2]; }
	public int maxRemoteAsyncPairCountPerPool() { return dsLicense(LIC_REMOTE_ASYNC)[0]; }
	public int maxRemoteAsyncPairCountPerVolume() { return dsLicense(LIC_REMOTE_ASYNC)[2]; }
	public int maxJBODCount() { return dsLicense(LIC_JBOD)[0]; }
	public int maxStorageTieringLayer() { return dsLicense(LIC_TIERING_LAYER)[0]; }
	public String getHostBoardBundleVal() { return String.valueOf(dsLicense(LIC_HOST_BOARD_BUNDLE)[0]); }

	/** Tier levels the licence allows, 0 up to the licensed layer count (at most MAX_TIER_LEVEL). */
	public int[] getValidTierLevel() {
		int n = Math.min(maxStorageTieringLayer(), dataServiceCode.MAX_TIER_LEVEL);
		int[] rc = new int[Math.max(n, 0)];
		for (int i = 0; i < rc.length; i++)
			rc[i] = i;
		return rc;
	}

	/** Asks the controller to use up to count tier layers (it refuses more than the licence), then re-reads the licence. */
	public void setMaxStorageTieringLayer(int count) throws AgentException, EIException {
		ArrayList<DSAttr> list = new ArrayList<DSAttr>();
		list.add(new DSAttr(0, "MaxStorageTieringLayer", String.valueOf(count)));
		dsSetAttr(0, 0, 0, 0, 0, list);
		initAllLicenseInfo();
	}

	/** Pairs of the volume's pool and of the volume, split into async or sync/copy and remote or local. */
	int[] dsPairCounts(long batUid, boolean async, boolean remote, boolean copy) {
		BAT bat = getBATObject(batUid);
		int pool = 0, vol = 0;
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.SMPs))) {
			SMP smp = (SMP) o;
			if (smp.isRemote() != remote || smp.isAsyncVolPair() != async || smp.isVolumeCopy() != copy)
				continue;
			if (bat != null && smp.getSASUid() == bat.getSASUid())
				pool++;
			SMS src = smp.getSrcSMS();
			if (src != null && src.getAffLogicalMediaId() == batUid)
				vol++;
		}
		return new int[] {pool, vol};
	}

	/** "" when one more asynchronous pair fits the licence, else the message key. */
	public String checkAsyncCount(long batUid, boolean remote) {
		int[] c = dsPairCounts(batUid, true, remote, false);
		int maxPool = remote ? maxRemoteAsyncPairCountPerPool() : maxVolMirrorCountPerPool();
		int maxVol = remote ? maxRemoteAsyncPairCountPerVolume() : maxVolMirrorCountPerVolume();
		return (c[0] >= maxPool || c[1] >= maxVol) ? "general_output_license_exceeded" : "";
	}

	public String checkSyncCount(long batUid, boolean remote) {
		int[] c = dsPairCounts(batUid, false, remote, false);
		int maxPool = remote ? maxRemoteSyncPairCountPerPool() : maxVolMirrorCountPerPool();
		int maxVol = remote ? maxRemoteSyncPairCountPerVolume() : maxVolMirrorCountPerVolume();
		return (c[0] >= maxPool || c[1] >= maxVol) ? "general_output_license_exceeded" : "";
	}

	public String checkVolCopyCount(long batUid, boolean remote) {
		int[] c = dsPairCounts(batUid, false, remote, true);
		int maxPool = remote ? maxRemoteSyncPairCountPerPool() : maxVolCopyCountPerPool();
		int maxVol = remote ? maxRemoteSyncPairCountPerVolume() : maxVolCopyCountPerVolume();
		return (c[0] >= maxPool || c[1] >= maxVol) ? "general_output_license_exceeded" : "";
	}

	/** Both subsystems hold a valid (not expired) licence for an asynchronous mirror. */
	public boolean canCreateAsyncVM(Device target, boolean remote) {
		int f = remote ? LIC_REMOTE_ASYNC : LIC_VOL_MIRROR;
		return dsLicensed(f) && !dsExpired(remote ? f : LIC_VOL_COPY) && (target == null || (target.dsLicensed(f) && !target.dsExpired(remote ? f : LIC_VOL_COPY)));
	}

	public boolean canCreateSyncVM(Device target, boolean remote) {
		int f = remote ? LIC_REMOTE_SYNC : LIC_VOL_MIRROR;
		return dsLicensed(f) && !dsExpired(remote ? f : LIC_VOL_COPY) && (target == null || (target.dsLicensed(f) && !target.dsExpired(remote ? f : LIC_VOL_COPY)));
	}

	public boolean canCreateVC(Device target, boolean remote) {
		int f = remote ? LIC_REMOTE_SYNC : LIC_VOL_COPY;
		return dsLicensed(f) && !dsExpired(f) && (target == null || (target.dsLicensed(f) && !target.dsExpired(f)));
	}

	/* ---------------- firmware feature support ---------------- */

	public boolean support371DataService() { return support371FW; }
	public boolean supportMultipleAttributes() { return dsFWBit(FWBIT_MULTIPLE_ATTRIBUTES); }
	public boolean isSupportDataServStatistics() { return dsFWBit(FWBIT_DS_STATISTICS); }
	public boolean supportTiering() { return dsFWBit(FWBIT_TIERING); }
	public boolean isStorageTieringEISupport() { return dsFWBit(FWBIT_TIERING); }
	public boolean supportTierOnlineChange() { return dsFWBit(FWBIT_TIER_ONLINE_CHANGE); }
	public boolean supportFullProvTiering() { return dsFWBit(FWBIT_FULL_PROV_TIERING); }
	public boolean supportCompression() { return dsFWBit(FWBIT_COMPRESSION); }
	public boolean supportVolumeDeduplication() { return dsFWBit(FWBIT_VOLUME_DEDUP); }
	public boolean supportCloudDedup() { return dsFWBit(FWBIT_CLOUD_DEDUP); }
	public boolean supportCloudIOfirst() { return dsFWBit(FWBIT_CLOUD_IOFIRST); }
	public boolean supportNewRegion() { return dsFWBit(FWBIT_NEW_REGION); }
	public boolean supportTargetSnapshot() { return dsFWBit(FWBIT_TARGET_SNAPSHOT); }
	public boolean supportSSDAsCacheEI() { return dsFWBit(FWBIT_SSD_CACHE); }
	public boolean supportSelfEncryptDrive() { return dsFWBit(FWBIT_SED); }
	public boolean isSupportSEDKeyType() { return dsFWBit(FWBIT_SED_KEY_TYPE); }
	public boolean isSupportSSDLifeRemainingNotification() { return dsFWBit(FWBIT_SSD_LIFE_NOTIFY); }
	public boolean supportReservedDataSection() { return dsFWBit(FWBIT_RESERVED_DATA_SECTION); }
	public boolean supportRemoteAsyncCompress() { return dsFWBit(FWBIT_REMOTE_ASYNC_COMPRESS); }
	public boolean isSupportDSRemoteAsyncCompress() { return supportRemoteAsyncCompress() && isAsyncCompressionSupport() && !dsExpired(LIC_COMPRESSION); }
	public boolean supportOnboardLoadBalanceVirVol() { return dsFWBit(FWBIT_ONBOARD_LB_VV); }
	public boolean supportConfigNonTierPoolWithoutPolling() { return dsFWBit(FWBIT_NON_TIER_POOL_NO_POLL); }
	public boolean isReservedSpaceAvailable() { return dsFWBit(FWBIT_RESERVED_SPACE); }
	public boolean isVolCopySupported_EI() { return dsFWBit(FWBIT_VOLCOPY_EI); }
	public boolean isVolCopySupported_GlobalAttribute() { return dsGlobalInt(dataServiceCode.Global_Attribute_VolumeCopySupportLevel) > 0; }
	public boolean isSnapshotSchedulingSupported() { return dsGlobalInt(dataServiceCode.GlobalAttribute[5]) > 0; }

	/** Limits the controller reports as global data-service attributes. */
	public int getMaxBATPerBAS() { return dsGlobalInt(dataServiceCode.GlobalAttribute[1]); }
	public int getMaxSnapshotImagesInAPool() { return dsGlobalInt(dataServiceCode.GlobalAttribute[2]); }
	public int getMaxSourceVolumeInAPoolForReplication() { return dsGlobalInt(dataServiceCode.GlobalAttribute[4]); }
	public int getMaxConcurrentPairOfAPool() { return dsGlobalInt(dataServiceCode.GlobalAttribute[3]); }

	/* ---------------- tiering distribution, cloud gateway lists ---------------- */

	static final int QUERY_ME_DISTRIBUTION = 4;

	/**
	 * How the volume's sections lie on the pool's media extents, as the controller counts them:
	 * media extent uid -> size (sections x das). meCount bounds the records read.
	 */
	public HashMap<Long, Long> updateCatacityDistriOverMe_raw(long sasUid, long basUid, long das, int meCount) throws AgentException, EIException {
		byte[] r = dsSend(dsCmd(dataServiceCode.GET_OBJECT_PARM, dataServiceCode.OBJ_BAS, QUERY_ME_DISTRIBUTION, sasUid, basUid, 0, null));
		HashMap<Long, Long> rc = new HashMap<Long, Long>();
		int n = r.length < 4 ? 0 : Tool.getInt(r, 0, 4);
		for (int i = 0; i < n && i < meCount && 4 + (i + 1) * 16 <= r.length; i++)
			rc.put(Tool.getLong(r, 4 + i * 16, 8), Tool.getLong(r, 12 + i * 16, 8) * das);
		return rc;
	}

	/**
	 * The automatic ratio of a volume: the share each tier holds of the volume's data now,
	 * {list of TierValueEntry, 0, generation}.
	 */
	public Vector calculateAutoRatioForVV_raw(byte[] sasData, ArrayList<byte[]> batDataList, byte[] basData) throws AgentException, EIException {
		long sasUid = Tool.getLong(sasData, 0, 8);
		long basUid = Tool.getLong(basData, 20, 8);
		SAS sas = new SAS(sasData);
		long das = sas.getDataAreaSectionSize();
		ArrayList<dataServiceCode.TierMEListEntry> tiers = getTierMediaExtentGroup_raw(sasUid);
		int meCount = 0;
		for (dataServiceCode.TierMEListEntry t : tiers)
			meCount += t.getUidList().size();
		HashMap<Long, Long> dist = updateCatacityDistriOverMe_raw(sasUid, basUid, das, meCount);
		long total = 0;
		long[] perTier = new long[tiers.size()];
		for (int i = 0; i < tiers.size(); i++) {
			for (Long me : tiers.get(i).getUidList()) {
				Long s = dist.get(me);
				if (s != null)
					perTier[i] += s.longValue();
			}
			total += perTier[i];
		}
		ArrayList<dataServiceCode.TierValueEntry> ratio = new ArrayList<dataServiceCode.TierValueEntry>();
		for (int i = 0; i < tiers.size(); i++) {
			int pct = total == 0 ? 0 : (int) Math.round(perTier[i] * 100.0 / total);
			ratio.add(new dataServiceCode.TierValueEntry(tiers.get(i).getTier(), pct));
		}
		Vector rc = new Vector();
		rc.add(ratio);
		rc.add(Integer.valueOf(0));
		rc.add(Integer.valueOf(DSAttrGenNum));
		return rc;
	}

	/** Values of a global (object type 0) attribute list. */
	ArrayList<String> dsGlobalValues(String key) throws AgentException, EIException {
		ArrayList<String> rc = new ArrayList<String>();
		for (DSAttr a : dsGetAttr(0, 0, 0, 0, new String[] {key}, false)) {
			if (a.key.equals(key) && a.value.length() > 0)
				rc.add(a.value);
		}
		return rc;
	}

	/** Buckets of the cloud provider the controller is connected to; empty when they cannot be read. */
	public ArrayList<String> getBucketNameList() {
		try {
			return dsGlobalValues(dataServiceCode.cloudGateway_DR_Get[1].replace("[ProviderID]", SAS.providerID));
		} catch (Exception e) {
			Tool.printDebugMsg("getBucketNameList ", e);
			return new ArrayList<String>();
		}
	}

	/** Cloud volumes and images kept in the bucket. */
	public org.json.JSONArray getVVSIListbyBucket() throws AgentException, EIException {
		org.json.JSONArray rc = new org.json.JSONArray();
		for (String v : dsGlobalValues(dataServiceCode.cloudGateway_DR_Get[2].replace("[BucketID]", SAS.bucketID)))
			rc.put(v);
		return rc;
	}

	/**
	 * Region name number index of a cloud provider as the controller lists it (new list form);
	 * "" when there is no such region or the list cannot be read.
	 */
	public String getRegionStringbyProviderNew(String provider, int index) {
		return dsRegion("CGA.RLN." + provider, index);
	}

	/** Region name of a cloud provider (firmware without the new region list). */
	public String getRegionStringbyProviderOld(String provider, int index) {
		return dsRegion("CGA.RL." + provider, index);
	}

	private String dsRegion(String key, int index) {
		try {
			ArrayList<String> list = dsGlobalValues(key);
			return index >= 0 && index < list.size() ? list.get(index) : "";
		} catch (Exception e) {
			Tool.printDebugMsg("region list " + key + " ", e);
			return "";
		}
	}

	/* ---------------- SED keys ---------------- */

	/** Keys read from the controller (0 = global, else LD id) -> {SEDKey, SEDKeyType}. */
	private HashMap<Integer, HashMap<String, String>> sedKeys = new HashMap<Integer, HashMap<String, String>>();

	/**
	 * The encryption key the controller keeps for an LD (0: the global key) and its type ("File" or
	 * "String"), as SEDKey / SEDKeyType; "" when there is none.
	 */
	public HashMap<String, String> getDefaultSEDEncryptionKey(int ldId) throws AgentException, EIException {
		HashMap<String, String> rc = dsAttrMap(dsGetAttr(0, 0, ldId, 0, new String[] {"SEDKey", "SEDKeyType"}, false), false);
		if (rc.get("SEDKey") == null)
			rc.put("SEDKey", "");
		if (rc.get("SEDKeyType") == null)
			rc.put("SEDKeyType", "");
		sedKeys.put(ldId, rc);
		return rc;
	}

	HashMap<String, String> dsSEDKey(int ldId, boolean reload) throws AgentException, EIException {
		HashMap<String, String> rc = reload ? null : sedKeys.get(ldId);
		return rc == null ? getDefaultSEDEncryptionKey(ldId) : rc;
	}

	/** The global key; reload asks the controller again instead of using the key preloaded. */
	public String getDefaultSEDEncryptionKey(boolean reload) throws AgentException, EIException {
		return dsSEDKey(0, reload).get("SEDKey");
	}

	public String getDefaultSEDEncryptionKey(LogicalDrive ld, boolean reload) throws AgentException, EIException {
		return dsSEDKey(ld.getLogicalDriveID(), reload).get("SEDKey");
	}

	public boolean hasGlobalSEDEncryptionKey() {
		try {
			return getDefaultSEDEncryptionKey(true).length() > 0;
		} catch (Exception e) {
			Tool.printDebugMsg("hasGlobalSEDEncryptionKey ", e);
			return false;
		}
	}

	/** Whether any logical drive has a key of its own. */
	public boolean hasLocalSEDEncryptionKey() {
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.LOGICAL_DRIVES))) {
			try {
				if (getDefaultSEDEncryptionKey((LogicalDrive) o, false).length() > 0)
					return true;
			} catch (Exception e) {
				Tool.printDebugMsg("hasLocalSEDEncryptionKey ", e);
			}
		}
		return false;
	}

	/** Reads the global key and the key of every logical drive. */
	public void preLoadSEDKey() throws AgentException, EIException {
		getDefaultSEDEncryptionKey(0);
		for (Object o : new ArrayList(dataManager.getEIObjects(DataManager.LOGICAL_DRIVES)))
			getDefaultSEDEncryptionKey(((LogicalDrive) o).getLogicalDriveID());
	}

	/** Reads the key of one logical drive (null: the global key). */
	public void preLoadSEDKey(LogicalDrive ld) throws AgentException, EIException {
		getDefaultSEDEncryptionKey(ld == null ? 0 : ld.getLogicalDriveID());
	}

	/** Stores the key of a logical drive (null: the global key) and how it was given ("File"/"String"). */
	public void setLogicalDriveSEDEncryptionKey(LogicalDrive ld, String key, String type) throws AgentException, EIException {
		int id = ld == null ? 0 : ld.getLogicalDriveID();
		ArrayList<DSAttr> list = new ArrayList<DSAttr>();
		list.add(new DSAttr(0, "SEDKey", key == null ? "" : key));
		list.add(new DSAttr(0, "SEDKeyType", key == null || key.length() == 0 ? "" : type));
		dsSetAttr(0, 0, id, 0, 0, list);
		sedKeys.remove(id);
	}

	/** Turns self-encryption of a logical drive on or off (set LD operation 0x30). */
	public void setLogicalDriveSEDEnable(LogicalDrive ld, boolean enable) throws AgentException, EIException {
		byte[] block = new byte[4];
		block[0] = 0x30;
		block[1] = (byte) (enable ? 1 : 0);
		sendEI(eiCmd.setLogicalDrive(0, 2, ld.getLogicalDriveID(), block));
		refreshEIObjectData(ld);
	}

	/* ---------------- logical drive extras, enclosures, aliases ---------------- */

	/** Migrates a logical drive to another RAID level / stripe size onto the given disks (EI 0x37 op 0x12). */
	public void setLogicalDriveMigrate(LogicalDrive ld, int stripeIdx, int raidLevel, int variation, int nLevel, long size, ArrayList disks) throws AgentException, EIException {
		byte[] ipb = isFW256DiskSupport()
				? eiCmd.LogicalDriveMigrate1K(ld.getLogicalDriveID(), stripeIdx, raidLevel, variation, nLevel, size, disks)
				: eiCmd.LogicalDriveMigrate(ld.getLogicalDriveID(), stripeIdx, raidLevel, variation, nLevel, size, disks);
		sendEI(ipb);
		refreshEIObjectData(ld);
	}

	/** Flushes the controller cache (misc operation). */
	public void miscFlushCache(int operation) throws AgentException, EIException {
		sendEI(eiCmd.miscFlushCache(operation));
	}

	/** The logical drives the controller reports as deleted (they can be restored). */
	public void initAllDeletedLDs() throws AgentException, EIException {
		int[] ids = idList(sendEI(eiCmd.getLogicalDriveList(0)));
		ArrayList lds = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			LogicalDrive ld = readLogicalDrive(ids[i]);
			if (ld.isDeleted())
				lds.add(ld);
		}
		dataManager.addData(DataManager.DELETED_LOGICAL_DRIVES, lds);
	}

	/** The SSD cache pools: logical drives of the SSD-cache RAID level (15). */
	public void initAllSSDCachePools() throws AgentException, EIException {
		int[] ids = idList(sendEI(eiCmd.getLogicalDriveList(0)));
		ArrayList pools = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			LogicalDrive ld = readLogicalDrive(ids[i]);
			if (ld.getRaidLevel() == 15)
				pools.add(ld);
		}
		dataManager.addData(DataManager.SSD_CACHE_POOLS, pools);
	}

	/**
	 * Re-reads the enclosures, rebuilds the JBOD entries (setUpSlotOfEnclosure: {channel, id,
	 * model, slots, enclosure id, service LED descriptor, serial}) into the JBOD list, and the
	 * controller's own enclosure entry in the same form.
	 */
	public void setJBODAndEnclosure() throws AgentException, EIException {
		initAllSAFTEDevices();
		setUpSlotOfEnclosure();
		dataManager.addData(DataManager.JBOD, new ArrayList(JBODs));
		for (Object o : SAFTEDevices.keySet()) {
			SAFTEUnit u = (SAFTEUnit) o;
			// the controller's own enclosure is the RAID unit (isRAID)
			if (!u.isRAID())
				continue;
			u.isEnclosure = true;
			Vector v = new Vector();
			v.add(Integer.valueOf(u.channelNum));
			v.add(Integer.valueOf(u.deviceID));
			v.add(u.logicalUnitIDString == null ? "" : u.logicalUnitIDString.trim());
			v.add(slotsOf(u));
			v.add(Integer.valueOf(u.enclosureID));
			v.add(serviceLedDescriptor(u));
			v.add(u.SN);
			enclosure = v;
		}
	}

	public int getJBODCount() {
		return dataManager.getEIObjects(DataManager.JBOD).size();
	}

	/** The flash backup module among the enclosure devices; null when there is none. */
	public jalterix.SAFTE.FlashCBM getCBMDevice() {
		for (Object devs : SAFTEDevices.values()) {
			for (Object d : (List) devs) {
				if (d instanceof jalterix.SAFTE.FlashCBM)
					return (jalterix.SAFTE.FlashCBM) d;
			}
		}
		return null;
	}

	public boolean isCBMDeviceExist() {
		return getCBMDevice() != null;
	}

	/** Alias names of host ids (WWN / IQN) -> group set, kept in a file on the controller. */
	private Properties aliasGroupSet = new Properties();

	public Properties getAliasGroupSet() {
		return aliasGroupSet;
	}

	/** Reads the group-set file from the controller. */
	public void updateAliasGroupSet() {
		try {
			String name = agent.getGroupSetFileName(deviceID);
			byte[] data = agent.readFileExt3(name, deviceID);
			Properties p = new Properties();
			if (data != null)
				p.load(new java.io.ByteArrayInputStream(data));
			aliasGroupSet = p;
		} catch (Exception e) {
			Tool.printDebugMsg("updateAliasGroupSet ", e);
		}
	}

	/** Writes the group-set file to the controller; false when it refuses. */
	public boolean setAliasGroupSet(Properties p) throws AgentException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			p.store(out, null);
			agent.writeFileExt3(agent.getGroupSetFileName(deviceID), out.toByteArray(), deviceID);
			aliasGroupSet = p;
			return true;
		} catch (IOException e) {
			Tool.printDebugMsg("setAliasGroupSet ", e);
			return false;
		}
	}

	/** Whether another host id (WWN when wwn, else IQN) already carries the alias name. */
	public boolean isAliasNameDuplicate(String alias, String hostId, boolean wwn) {
		if (alias == null || alias.length() == 0)
			return false;
		ArrayList list = new ArrayList(dataManager.getEIObjects(wwn ? DataManager.WWN : DataManager.ISCSI_IQN));
		for (Object o : list) {
			String name = wwn ? ((jalterix.data.wwnObject) o).getName() : ((jalterix.data.IscsiIQN) o).getName();
			String id = wwn ? ((jalterix.data.wwnObject) o).getHostId() : ((jalterix.data.IscsiIQN) o).getHostIQN();
			if (alias.equals(name) && !id.equalsIgnoreCase(hostId))
				return true;
		}
		return false;
	}

	/* ---------------- LUN maps of virtual volumes (snapshot LUN filters) ---------------- */

	/**
	 * A LUN-map descriptor for a data-service volume, laid out as lunMap.def (64 bytes): ModeFlags
	 * bit 0 a masked filter, bit 1 include (filterType), bit 2 protect (accessMode).
	 */
	static byte[] dsLunFilterDesc(int lun, int actualLun, int filterType, int accessMode, boolean masked,
			long batUid, String mask, String hostId, String name, int priority) {
		byte[] rc = new byte[64];
		rc[0] = (byte) lun;
		rc[1] = (byte) ((masked ? 0x01 : 0) | ((filterType & 0x1) << 1) | ((accessMode & 0x1) << 2));
		Tool.setValue(rc, batUid, 8, 8);
		Tool.setValue(rc, hexLong(hostId), 16, 8);
		Tool.setValue(rc, hexLong(mask), 24, 8);
		Tool.setValue(rc, actualLun < 0 ? 0xFFFF : actualLun, 32, 2);
		rc[34] = (byte) priority;
		byte[] nm = name == null ? new byte[0] : name.getBytes();
		System.arraycopy(nm, 0, rc, 36, Math.min(nm.length, 28));
		return rc;
	}

	void dsAddLunFilter(int ch, int scsiId, int lun, byte[] des, int minor) throws AgentException, EIException {
		sendEI(eiCmd.setScsiLunDef(ch, scsiId, lun, LUN_DES_APPEND, 1, minor, des));
	}

	/** Maps a virtual volume on channel/ID/LUN for the host id (mask and id as hex strings). */
	public void addSnapshotLunFilter(int ch, int scsiId, int lun, int filterType, int accessMode, long batUid,
			String mask, String hostId, String name, int priority) throws AgentException, EIException {
		dsAddLunFilter(ch, scsiId, lun, dsLunFilterDesc(lun, -1, filterType, accessMode, false, batUid, mask, hostId, name, priority), 1);
	}

	/** The new filter form (minor 2) with the LUN the host sees. */
	public void addSnapshotLunFilterNew(int ch, int scsiId, int lun, int actualLun, int filterType, int accessMode, long batUid,
			String mask, String hostId, String name, int priority) throws AgentException, EIException {
		dsAddLunFilter(ch, scsiId, lun, dsLunFilterDesc(lun, actualLun, filterType, accessMode, false, batUid, mask, hostId, name, priority), 2);
	}

	public void addSnapshotLunFilter_mask(int ch, int scsiId, int lun, int filterType, int accessMode, long batUid,
			String mask, String hostId, String name) throws AgentException, EIException {
		addSnapshotLunFilter_mask(ch, scsiId, lun, filterType, accessMode, batUid, mask, hostId, name, 0);
	}

	/** As addSnapshotLunFilter, a masked filter: the host id matches under the mask. */
	public void addSnapshotLunFilter_mask(int ch, int scsiId, int lun, int filterType, int accessMode, long batUid,
			String mask, String hostId, String name, int priority) throws AgentException, EIException {
		dsAddLunFilter(ch, scsiId, lun, dsLunFilterDesc(lun, -1, filterType, accessMode, true, batUid, mask, hostId, name, priority), 1);
	}

	public void addSnapshotLunFilter_maskNew(int ch, int scsiId, int lun, int actualLun, int filterType, int accessMode, long batUid,
			String mask, String hostId, String name, int priority) throws AgentException, EIException {
		dsAddLunFilter(ch, scsiId, lun, dsLunFilterDesc(lun, actualLun, filterType, accessMode, true, batUid, mask, hostId, name, priority), 2);
	}

	/* ================================================================================
	 * Data services, second part (D4): media extent host access, pool / snapshot-set lookups
	 * on partitions, statistics reset, multi-key attributes, asynchronous-pair sets and the
	 * limits the controller reports. Wire formats: /work/frag/device/OBJIF.md and D4-NOTES.md.
	 * ================================================================================ */

	/** Operations of the media extent host accessibility group (media extent access interface; 1 = get). */
	static final int ME_HOST_INFO_SET = 2;
	static final int ME_HOST_INFO_CLEAR = 3;

	/** Flag of the IP section of a host info record: the address is IPv6 (16 bytes). */
	static final int ME_HOST_INFO_IPV6 = 0x10;

	/* ---------------- media extent host access ---------------- */

	/**
	 * One extended host information record (meExtendedHostInfo.def): 12-byte header with offset
	 * and length of the host identifier, IP and IQN sections, then the sections. Host identifier:
	 * 12 bytes, big-endian word at 8 = read-only flag (bit 31, left clear here: write access) and
	 * subsystem uid (bits 0-19).
	 * IP: flags at 2 (0x10 IPv6), address from 4. IQN: length << 4 at 2-3, text from 4.
	 */
	static byte[] meHostInfoRecord(int subsystemUid, byte[] ip, String iqn) {
		byte[] iqnText = iqn == null ? null : iqn.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		int hiLen = 12;
		int ipLen = ip == null ? 0 : 4 + ip.length;
		int iqLen = iqnText == null ? 0 : 4 + iqnText.length;
		byte[] rec = new byte[12 + hiLen + ipLen + iqLen];
		int off = 12;
		Tool.setValue(rec, off, 0, 2);
		Tool.setValue(rec, hiLen, 2, 2);
		Tool.setValueInBig(rec, subsystemUid & 0x000FFFFF, off + 8, 4);
		off += hiLen;
		if (ip != null) {
			Tool.setValue(rec, off, 4, 2);
			Tool.setValue(rec, ipLen, 6, 2);
			rec[off + 2] = (byte) (ip.length == 16 ? ME_HOST_INFO_IPV6 : 0);
			System.arraycopy(ip, 0, rec, off + 4, ip.length);
			off += ipLen;
		}
		if (iqnText != null) {
			Tool.setValue(rec, off, 8, 2);
			Tool.setValue(rec, iqLen, 10, 2);
			Tool.setValue(rec, iqnText.length << 4, off + 2, 2);
			System.arraycopy(iqnText, 0, rec, off + 4, iqnText.length);
		}
		return rec;
	}

	/** The loaded media extent identifier with this raw source, or a new one built on it. */
	MediaExtentId meIdOf(byte[] meSource) {
		MediaExtentId probe = new MediaExtentId(meSource, this);
		for (Object o : objects(DataManager.MEDIA_EXTENT_IDENTIFIER)) {
			if (probe.equals(o))
				return (MediaExtentId) o;
		}
		return probe;
	}

	/** Replaces the host info entries the device holds for one media extent. */
	void meHostInfoReplace(MediaExtentId meId, ArrayList<ExtendedHostInfo> infos) {
		ArrayList list = dataManager.getEIObjects(DataManager.MEDIA_EXTENT_HOST_INFO);
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (meId.equals(((ExtendedHostInfo) list.get(i)).getMediaExtentId()))
					list.remove(i);
			}
			list.addAll(infos);
		}
	}

	/**
	 * Lets subsystem subsystemUid reach the media extent meSource (its MediaExtentId source) as a
	 * host: media extent access, host accessibility, set. One host info record per IP address of
	 * ips (the addresses the other subsystem reaches it at, iSCSI), a single record without IP
	 * when ips is null or empty; iqn (may be null) goes into every record. Parameters: the
	 * identifier record, count (2), then per record length (2) + record.
	 */
	public void setMediaExtendedHostInfo(byte[] meSource, int subsystemUid, byte[][] ips, String iqn) throws AgentException, EIException {
		if (objInterfaceIdCode_mediaExtentAccess <= 0)
			initObjInterfaceIdentifierCode();
		ArrayList<byte[]> recs = new ArrayList<byte[]>();
		if (ips != null) {
			for (int i = 0; i < ips.length; i++) {
				if (ips[i] != null)
					recs.add(meHostInfoRecord(subsystemUid, ips[i], iqn));
			}
		}
		if (recs.size() == 0)
			recs.add(meHostInfoRecord(subsystemUid, null, iqn));
		java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
		p.write(meSource, 0, meSource.length);
		dsPutInt(p, recs.size(), 2);
		for (byte[] rec : recs) {
			dsPutInt(p, rec.length, 2);
			p.write(rec, 0, rec.length);
		}
		dsSend(dsCmd(objInterfaceIdCode_mediaExtentAccess, dataServiceCode.GET_ME_HOST_ACCESSIBILITY_MANIPULATION,
				ME_HOST_INFO_SET, 0, 0, 0, 0, 0, p.toByteArray()));
		MediaExtentId meId = meIdOf(meSource);
		ArrayList<ExtendedHostInfo> infos = new ArrayList<ExtendedHostInfo>();
		for (byte[] rec : recs)
			infos.add(new ExtendedHostInfo(rec, this, meId));
		meHostInfoReplace(meId, infos);
	}

	/**
	 * Takes every host away from the media extent meSource (host accessibility, clear):
	 * no other subsystem reaches it afterwards.
	 */
	public void unSetMediaExtendedHostInfo(byte[] meSource) throws AgentException, EIException {
		if (objInterfaceIdCode_mediaExtentAccess <= 0)
			initObjInterfaceIdentifierCode();
		dsSend(dsCmd(objInterfaceIdCode_mediaExtentAccess, dataServiceCode.GET_ME_HOST_ACCESSIBILITY_MANIPULATION,
				ME_HOST_INFO_CLEAR, 0, 0, 0, 0, 0, meSource));
		meHostInfoReplace(meIdOf(meSource), new ArrayList<ExtendedHostInfo>());
	}

	/* ---------------- pools and snapshot sets on partitions ---------------- */

	/** The pools that have a media extent on the logical drive / volume, each once. */
	public ArrayList<SAS> getPoolsByLdId(int ldId) {
		ArrayList<SAS> rc = new ArrayList<SAS>();
		for (Object o : objects(DataManager.SAS_MEs)) {
			SASMediaExtent me = (SASMediaExtent) o;
			if (me.getLdLvId() != ldId)
				continue;
			SAS sas = getSASObject(me.getSASUid());
			if (sas != null && sas.isPool() && !rc.contains(sas))
				rc.add(sas);
		}
		return rc;
	}

	/** Whether partition partIdx (-1 = any) of the LD/LV is a media extent of a pool. */
	public boolean isPoolPartition(int ldId, int partIdx) {
		for (Object o : objects(DataManager.SAS_MEs)) {
			SASMediaExtent me = (SASMediaExtent) o;
			if (me.getLdLvId() == ldId && (partIdx == -1 || me.getPartitionIndex() == partIdx)) {
				SAS sas = getSASObject(me.getSASUid());
				if (sas != null && sas.isPool())
					return true;
			}
		}
		return false;
	}

	/** Whether partition partIdx (-1 = any) of the LD/LV is the source volume of a snapshot set. */
	public boolean isBASSourcePartition(int ldId, int partIdx) {
		for (Object o : objects(DataManager.BASs)) {
			if (((BAS) o).isSourcePartition(ldId, partIdx))
				return true;
		}
		return false;
	}

	/**
	 * The media extent of another subsystem (remote media extent this controller reaches) that is
	 * partition partTag of that subsystem's LD/LV ldlvId; null when none.
	 */
	public RemoteMediaExtent getRemoteMe(int ldlvId, int partTag) {
		for (Object o : objects(DataManager.MEDIA_EXTENT)) {
			RemoteMediaExtent me = (RemoteMediaExtent) o;
			try {
				if (me.getLogicalVolumeID() == (ldlvId & 0xFFFFFFFFL) && me.getPartIdx() == partTag)
					return me;
			} catch (NumberFormatException e) {
				Tool.printDebugMsg("remote media extent without a volume id: " + me, e);
			}
		}
		return null;
	}

	/* ---------------- limits and levels the controller reports ---------------- */

	/**
	 * Data-service product level (global attribute DataServicesSupportLevel): 0 none, 1 Express,
	 * 2 Professional.
	 */
	public int getSnapshotProductLevel() {
		return dsGlobalInt(dataServiceCode.Global_Attribute_DataServicesSupportLevel);
	}

	/**
	 * Volumes a pool can hold: each virtual volume is the source volume of its own snapshot set,
	 * so the controller's MaxSourceVolumes bounds them.
	 */
	public int getMaxVolumeInAPool() {
		return dsGlobalInt(dataServiceCode.GlobalAttribute[4]);
	}

	/** Whether a pool of this subsystem is migrating media extents (the tiering EI is missing then). */
	public boolean isDeviceMigrationInProgress() {
		return QuickFunc.isDeviceMigrationInProgress(this);
	}

	/**
	 * The devices whose data-service compatibility does not match this one for a pair (empty
	 * when they all match); see QuickFunc.checkDataServivceCompatibilityForPair.
	 */
	public ArrayList<Device> checkDataServivceCompatibilityForPair(ArrayList<Device> devs) {
		return QuickFunc.checkDataServivceCompatibilityForPair(this, devs);
	}

	/* ---------------- statistics, attributes, capacity distribution ---------------- */

	/**
	 * Sets (resets) the data-service statistics page pageCode of a virtual volume: object
	 * interface set statistics on the BAT. The six flags go as bits 0-5 of the sub-operation
	 * (0 total, 1 per-interval, 2 latency, 3 reset the counters, 4 reset the time window,
	 * 5 restart collecting); parameters as for getDataServObjectStatistics: page code (2), the
	 * page's data qualifiers (16), from media extent uid (8), to media extent uid (8).
	 */
	public void setDataServObjectStatistics(BAT vv, int pageCode, boolean total, boolean interval, boolean latency,
			boolean reset, boolean resetWindow, boolean restart, long fromId, long toId) throws AgentException, EIException {
		int sub = (total ? 1 : 0) | (interval ? 2 : 0) | (latency ? 4 : 0) | (reset ? 8 : 0)
				| (resetWindow ? 0x10 : 0) | (restart ? 0x20 : 0);
		byte[] qualifiers = DataServiceStatistics.getDataQualifiers(DataServiceStatistics.getStatPageIndex(pageCode));
		byte[] params = new byte[2 + 16 + 16];
		Tool.setValue(params, pageCode, 0, 2);
		System.arraycopy(qualifiers, 0, params, 2, Math.min(16, qualifiers.length));
		Tool.setValue(params, fromId, 18, 8);
		Tool.setValue(params, toId, 26, 8);
		dsSend(dsCmd(dataServiceCode.SET_OBJECT_STATISTICS, dataServiceCode.OBJ_BAT, sub,
				vv.getSASUid(), vv.getBASUid(), vv.getBATUid(), params));
	}

	/**
	 * Writes several keys of a data-service object in one request: value i of key i goes to
	 * attribute id ids[i] (0 or missing = a new value; an empty value removes that id). genNum is
	 * the generation the caller read (0 = no check).
	 */
	public boolean setDataServiceAttrMultiKeyValue(EIObject obj, String[] keys, String[] values, int genNum, Integer[] ids) throws AgentException, EIException {
		long[] t = dsIdsOf(obj);
		ArrayList<DSAttr> list = new ArrayList<DSAttr>();
		for (int i = 0; i < keys.length; i++) {
			int id = (ids != null && i < ids.length && ids[i] != null) ? ids[i].intValue() : 0;
			String value = (values != null && i < values.length && values[i] != null) ? values[i] : "";
			list.add(new DSAttr(id, keys[i], value));
		}
		dsSetAttr((int) t[0], t[1], t[2], t[3], genNum, list);
		dsAttrCache.remove(dsObjKey(t));
		return true;
	}

	/**
	 * Reads how the virtual volume's data lies on its pool's media extents (meCount of them) and
	 * keeps it in the volume: media extent uid -> KB.
	 */
	public void updateCatacityDistriOverMe(BAT vv, int meCount) throws AgentException, EIException {
		SAS sas = vv.getOwnSAS();
		if (sas == null)
			sas = dsReadSAS(vv.getSASUid());
		if (sas == null)
			throw new EIException(dataServiceCode.GET_OBJECT_PARM, "no pool for volume " + vv.getBATIdString());
		vv.setCapaDistriOverMes(updateCatacityDistriOverMe_raw(vv.getSASUid(), vv.getBASUid(), sas.getDASsize(), meCount));
	}

	/* ---------------- asynchronous-pair sets ---------------- */

	/**
	 * For the mirror session on volume mediaId: with newBAS a new asynchronous-pair snapshot set
	 * (else the one it has), with newBAT a new table in it. Returns {set uid, table uid}; 0 for a
	 * part that is not there.
	 */
	public long[] createBasBatForAsync(long mediaId, boolean newBAS, boolean newBAT) throws AgentException, EIException {
		SMS sms = getSMSByBATUid(mediaId);
		if (sms == null)
			throw new EIException(dataServiceCode.CREATE_OBJECT, "no mirror session on volume " + Long.toHexString(mediaId).toUpperCase());
		BAS bas = newBAS ? createAndGetBASForAsync(sms, 9, getMaxBATPerBAS(), false, false) : getBASForAsyncByBATUid(mediaId);
		long[] rc = new long[] {bas == null ? 0 : bas.getBASUid(), 0};
		if (newBAT && bas != null)
			rc[1] = createAndGetBATForAsync(sms, bas, false).getBATUid();
		return rc;
	}

	/**
	 * As createAndGetBASForAsync for the NDMP server, which holds no sessions: the mirror session
	 * on volume mediaId is found among the sessions of pool sasUid on the controller, and the set
	 * is built from its raw record (BAS.mapping_ndmp).
	 */
	public BAS createAndGetBASForAsync_ndmp(long mediaId, Long sasUid, int dataBlkIdx, int maxBATs, boolean dst, boolean takeSI) throws AgentException, EIException {
		long sas = sasUid == null ? 0 : sasUid.longValue();
		long smsUid = 0;
		for (byte[] ids : dsListIds(dataServiceCode.OBJ_SMS, sas, 0)) {
			byte[] r = dsParm(dataServiceCode.OBJ_SMS, Tool.getLong(ids, 0, 8), Tool.getLong(ids, 8, 8), 0);
			if (r.length != 0 && new SMS(r, sas, this).getAffLogicalMediaId() == mediaId) {
				smsUid = Tool.getLong(ids, 8, 8);
				if (sas == 0)
					sas = Tool.getLong(ids, 0, 8);
				break;
			}
		}
		if (smsUid == 0)
			throw new EIException(dataServiceCode.CREATE_OBJECT, "no mirror session on volume " + Long.toHexString(mediaId).toUpperCase());
		long[] t = dsCreate(dataServiceCode.OBJ_BAS, sas, 0, 0, new long[] {3, smsUid, mediaId, dataBlkIdx, maxBATs, dst ? 1 : 0}, "");
		String smsId = Tool.getObjectIdString(smsUid, 8);
		setDataServiceObjectLabel(dataServiceCode.OBJ_BAS, t[0], t[1], 0, dataServiceCode.virtualObjAttribute[takeSI ? 14 : 10], smsId);
		setDataServiceObjectLabel(dataServiceCode.OBJ_BAS, t[0], t[1], 0, dataServiceCode.virtualObjAttribute[dst ? 15 : 11], smsId);
		byte[] r = dsParm(dataServiceCode.OBJ_BAS, t[0], t[1], 0);
		if (r.length == 0)
			throw new EIException(dataServiceCode.CREATE_OBJECT, "new snapshot set not found");
		BAS bas = new BAS(r);
		bas.device = this;
		bas.mapping_ndmp(true);
		return bas;
	}

	/* ---------------- debug output ---------------- */

	/** Writes the data-service objects the device holds to the debug output. */
	public void outputDataServiceInformation() {
		int[] keys = {DataManager.SASs, DataManager.SAS_MEs, DataManager.BASs, DataManager.BATs, DataManager.SMSs,
				DataManager.SMPs, DataManager.MEDIA_EXTENT_IDENTIFIER, DataManager.MEDIA_EXTENT_HOST_INFO, DataManager.MEDIA_EXTENT};
		String[] names = {"SAS", "SAS media extent", "BAS", "BAT", "SMS", "SMP", "media extent id", "media extent host info",
				"remote media extent"};
		Tool.printDebugMsg("Data services of device " + Integer.toHexString(uid).toUpperCase() + " (ID " + deviceID + ")");
		for (int k = 0; k < keys.length; k++) {
			ArrayList list = objects(keys[k]);
			Tool.printDebugMsg(names[k] + ": " + list.size());
			for (Object o : list)
				Tool.printDebugMsg("  " + o);
		}
	}

}
