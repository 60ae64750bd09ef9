/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: the model of one controller (config pages, 2 host and 2 drive channels and
 * the management port, 8 drives in one enclosure, logical drives, logical volumes, partitions,
 * host LUN maps, host WWNs, iSCSI initiators, the password) and its EI command interpreter.
 * Every record is encoded by field name with the product's def files (DefLayout). Any other EI
 * read is answered from a byte store that the matching EI write fills.
 */
package raidagent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class Controller {

	/**
	 * Model name. The product accepts only DS (or EV) subsystems in SELECT, and opens the NAS side
	 * only for GS models; the two families exclude each other, so the default is a DS model and
	 * the NAS commands reach the stand-in over the agent connection (opcode 0x100) as well.
	 */
	public static final String DEFAULT_MODEL = "GS 3016";

	/** EI reply status values. */
	static final int ST_OK = 0;
	static final int ST_INVALID = 0x0002;
	static final int ST_NOT_FOUND = 0x0003;
	static final int ST_PASSWORD = 0x0011;
	static final int ST_BUSY = 0x0005;

	/** Sectors per MB (512-byte sectors). */
	static final long MB = 2048;

	public final String model;
	/**
	 * Unique id: the agent's controller list, discovery and page 1/8 report it (set by setUid). It is
	 * the device id too, as the product takes it: the target's device id goes out as the remote
	 * controller's uid.
	 */
	public int uid = 0x0005A3C1;
	private String password = "";
	/** Passwords of the other kinds (misc 0x11 operation / 2). */
	private final Map<Integer, String> otherPasswords = new HashMap<Integer, String>();
	/** Controller clock: offset from this machine's clock (seconds), zone minutes, boot time. */
	private long clockOffset = 0;
	private int zoneMinutes = 0;
	private final long bootTime = System.currentTimeMillis() / 1000;
	/** Seconds from 1970 to 2000-01-01 (the controller's epoch). */
	static final long BASETIME = 946684800L;
	private String name = "RAIDSTUB";
	private int serial = 8123456;

	public final EventLog events = new EventLog();
	public final EventLog actions = new EventLog();
	/** Internal event log: the events clients write with the internal flag. */
	public final EventLog internal = new EventLog();
	/** Core dump files by name (the stand-in's firmware has written none). */
	final Map<String, byte[]> coreDumps = new java.util.TreeMap<String, byte[]>();
	/** Enclosure service (EI 0x2A-0x2C): built once the drives are in place. */
	private final Enclosure enclosure;
	/** I/O statistics (EI 0x89, 0x8A, 0x92). */
	private final Statistics statistics = new Statistics();
	/** Data services behind the object interface (EI get page 1/2 with a request block). */
	final DataServices dataServices = new DataServices(new DataServices.Host() {
		public long sizeMB(int ldlvId) {
			return sizeOf(ldlvId) / MB;
		}

		public long partTag(int ldlvId, int partIdx) {
			List<Part> l = sizeOf(ldlvId) < 0 ? null : partsOf(ldlvId);
			return l == null || partIdx < 0 || partIdx >= l.size() ? partIdx : l.get(partIdx).tag;
		}

		public long now() {
			return System.currentTimeMillis() / 1000 + clockOffset - BASETIME;
		}

		public byte[] volumeStatistics(long batUid, boolean set, int sub, byte[] params) {
			return statistics.volume(batUid, hostShare(batUid), set, sub, params);
		}
	}, uid);

	/**
	 * The share of the host load a virtual volume carries: each external host channel's load is
	 * spread evenly over the LUN maps on it, and the volume takes that of each of its maps.
	 */
	private double hostShare(long batUid) {
		double share = 0;
		for (LunMap m : maps) {
			Chan c = channelByLogical(m.ch, true);
			if (m.batUid != batUid || c == null || !onHostBoard(c))
				continue;
			int onCh = 0;
			for (LunMap o : maps)
				if (o.ch == m.ch)
					onCh++;
			share += 1.0 / onCh;
		}
		return share;
	}

	/** Config pages by "page/subpage". */
	private final Map<String, byte[]> pages = new HashMap<String, byte[]>();
	private final List<Chan> channels = new ArrayList<Chan>();
	private final List<Drive> drives = new ArrayList<Drive>();
	private final List<LD> lds = new ArrayList<LD>();
	private final List<LV> lvs = new ArrayList<LV>();
	/** Partitions of each logical drive / volume id. */
	private final Map<Integer, List<Part>> parts = new HashMap<Integer, List<Part>>();
	private final List<LunMap> maps = new ArrayList<LunMap>();
	private final List<Wwn> wwns = new ArrayList<Wwn>();
	private final Map<Integer, byte[]> iqns = new HashMap<Integer, byte[]>();
	/** Byte store of the EI commands without a model of their own: key -> data last written. */
	private final Map<String, byte[]> store = new HashMap<String, byte[]>();
	private int nextId = 0x1A2B0000;
	private int nextIqn = 1;
	/** Deleted logical drives: kept (and listed) while their drives are free, so they can be restored. */
	private final List<LD> deleted = new ArrayList<LD>();
	/** The background tasks on the logical drives and the states of their members. */
	final LdTasks ldTasks = new LdTasks(lds, drives, this::ldResized);

	static class Chan {
		int logical, physical, type, mode, id;
		int[] secIds = new int[0]; // host ids on the secondary controller (none at first)
		int[] pids; // host ids on the primary controller once set (null: id alone)
		byte[] ip; // static IP address entries (format 0.1, flag word, address, mask, gateway each) or null
		byte[] mechs = new byte[0]; // dynamic address mechanisms in use (1 DHCP, 2 BOOTP, 3 RARP, 4 IPv6 auto)
		int netMode; // mode bits a network channel's address setting writes (set channel field 1)
		byte[] mac;
		String boardMode; // host board interface mode selected (set channel field 2), null: as built
	}

	/**
	 * Interface modes of the host boards (chip attribute InterfaceModesSupported: the modes with
	 * the board's channels in brackets, ';' between, e.g. "Fibre16(0);iSCSI10(0)").
	 */
	static final String[] BOARD_MODES = {"Fibre16", "iSCSI10"};

	/** An external host channel (FC or iSCSI): it sits on a host board; the internal channel does not. */
	static boolean onHostBoard(Chan c) {
		return c.mode == 1 && (c.type == 0x02 || c.type == 0x11);
	}

	static String boardModes(Chan c) {
		StringBuilder b = new StringBuilder();
		for (String m : BOARD_MODES)
			b.append(b.length() == 0 ? "" : ";").append(m).append('(').append(c.physical).append(')');
		return b.toString();
	}

	static class Drive {
		int ch, id, lun, slot;
		long sectors;
		int status = 0; // 0 new, 1 on-line, 3 local spare, 9 global spare
		int ldId = 0;
		String serialNo, modelName = "SAS HDD 4TB", fw = "A1B2";
		/** A SATA drive on the SAS channel: its model string carries "SATA" after a NUL. */
		boolean sata;
	}

	static class LD {
		int id, index, raid, variation, nLevel, stripe, writePolicy, assign, reserve;
		long perDrive; // sectors used on each member drive
		String name = "";
		List<Drive> members = new ArrayList<Drive>();
		int lvId = 0;
		boolean offline;
	}

	static class LV {
		int id, index, raid, writePolicy, assign;
		List<LD> members = new ArrayList<LD>();
	}

	static class Part {
		long start, size;
		String name = "";
		/** The partition's tag: it keeps it while the table around it changes (the first is 0). */
		int tag;
	}

	static class LunMap {
		int ch, scsiId, lun, ldlvId, part, filterType, access, hostLun, priority;
		long hostId, mask;
		long batUid; // the virtual volume (data services) the LUN shows; 0 for an LD/LV partition
		String name = "";
	}

	static class Wwn {
		long hostId;
		String alias;
		int channel, modes;
	}

	public Controller(String model) {
		this.model = model;
		buildPages();
		buildChannels();
		for (int i = 0; i < 8; i++) {
			Drive d = new Drive();
			d.ch = 2;
			d.id = i;
			d.lun = 0;
			d.slot = i + 1;
			d.sectors = 4L * 1024 * 1024 * MB; // 4 TB
			d.serialNo = "STUB" + (100000 + i);
			// the last slot holds a SATA drive (ATA commands reach it through the pass-through)
			d.sata = i == 7;
			if (d.sata)
				d.modelName = "SATA HDD 4TB";
			drives.add(d);
		}
		int[][] slots = new int[drives.size()][];
		for (int i = 0; i < slots.length; i++)
			slots[i] = new int[] {drives.get(i).ch, drives.get(i).id};
		// one host board per external host channel, named by the channel's interface
		List<String> boardNames = new ArrayList<String>();
		List<int[]> boardChannels = new ArrayList<int[]>();
		for (Chan c : channels) {
			if (onHostBoard(c)) {
				boardNames.add(c.type == 0x02 ? "FC Host Board" : "iSCSI Host Board");
				boardChannels.add(new int[] {c.physical});
			}
		}
		enclosure = new Enclosure(model, slots, boardNames.toArray(new String[0]), boardChannels.toArray(new int[0][]));
	}

	/* ------------------------------------------------------------------ */
	/* config pages                                                        */
	/* ------------------------------------------------------------------ */

	static String pageKey(int page, int sub) {
		return page + "/" + sub;
	}

	static String pageDef(int page, int sub) {
		return "page" + page + sub + ".def";
	}

	private byte[] newPage(int page, int sub, int size) {
		byte[] p = new byte[size];
		pages.put(pageKey(page, sub), p);
		return p;
	}

	private void buildPages() {
		DefLayout d = DefLayout.get("page00.def");
		byte[] p = newPage(0, 0, 256);
		d.put(p, "ModeFlags", 0);
		d.put(p, "HWID", 0x150 + 0x1016);
		d.put(p, "CPUchipsettype", 8);
		d.put(p, "MemoryType", 1);
		d.put(p, "DelayToWaitAfterPowerup", 0);
		d.put(p, "cachesize", 2048);
		d.put(p, "serialnumber", serial);
		d.put(p, "bootrecordmajorversion", 1);
		d.put(p, "bootrecordminorversion", 3);
		d.put(p, "BootrecordEngineeringVersion", 1);
		d.put(p, "firmwaremajorversion", 3);
		d.put(p, "firmwareminorversion", 87);
		d.put(p, "firmwareengineeringversion", 1);
		d.put(p, "EISpecCompSpecMajorVersion", 1);
		d.put(p, "EISpecCompSpecMinorVersion", 0x20);
		d.put(p, "TotalChannelCount", 6);
		d.put(p, "HostChannelCount", 2);
		d.put(p, "DriveChannelCount", 2);
		d.put(p, "MaxSupportedLogicalDriveCount", 32);
		d.put(p, "MaxSupportedLogicalVolumeCount", 16);
		d.put(p, "MaxSupportedPartitionCountPerLogicalVolume", 64);
		d.put(p, "MaxSupportedSCSIDriveCountperLogicalDrive", 128);
		d.put(p, "EventStatisticsClockTickPeriod", Statistics.TICK_PERIOD_CODE);
		d.putBytes(p, "cputypestring", "PPC 750".getBytes(StandardCharsets.US_ASCII));

		// 1/8: names; the strings sit at UID 36-39, name 40-55, model 56-71, vendor 72-79,
		// logo 80-91, binary append file id 92-107 (page18.def)
		d = DefLayout.get("page18.def");
		p = newPage(1, 8, 512);
		d.put(p, "ControllerUniqueIdentifierStartingOffset", 36);
		d.put(p, "ControllerUniqueIdentifierMaximumLength", 4);
		d.put(p, "controllernamestartingoffset", 40);
		d.put(p, "ControllerNameMaximumLength", 16);
		d.put(p, "ControllerPasswordMaximumLength", 16);
		d.put(p, "modelstringstartingoffset", 56);
		d.put(p, "modelstringmaximumlength", 16);
		d.put(p, "vendornamestringstartingoffset", 72);
		d.put(p, "vendornamestringmaximumlength", 8);
		d.put(p, "LogoStringStartingOffset", 80);
		d.put(p, "LogoStringMaximumLength", 12);
		d.put(p, "BinaryAppendFileIDStartingOffset", 92);
		d.put(p, "BinaryAppendFileIDLength", 16);
		Bytes.putLE(p, 36, 4, uid);
		setControllerName(name);
		Bytes.putText(p, 56, 16, model);
		Bytes.putText(p, 72, 8, "RAIDSTUB");
		Bytes.putText(p, 80, 12, model);
		Bytes.putText(p, 92, 16, "STUB.3016.DS.01");

		d = DefLayout.get("page19.def");
		p = newPage(1, 9, 256);
		d.put(p, "FirmwareVersionStringStartingOffset", 8);
		d.put(p, "FirmwareVersionStringLength", 16);
		d.put(p, "InternalVersionStringStartingOffset", 24);
		d.put(p, "InternalVersionStringLength", 0);
		Bytes.putText(p, 8, 16, "3.87A.01");

		newPage(1, 10, 256);

		d = DefLayout.get("page21.def");
		p = newPage(2, 1, 256);
		d.put(p, "RS232PortCount", 1);
		d.put(p, "RS232PortRecordLength", 8);
		d.put(p, "PortModeFlags", 1);
		d.put(p, "CurrentBaudRateIndex", 6);

		d = DefLayout.get("page24.def");
		p = newPage(2, 4, 256);
		String[] prot = {"HTTP", "HTTPS", "TELNET", "SSH", "FTP", "SNMP", "DHCP", "Ping", "PriAgent", "PriAgentSSL", "PriAgentDiscovery", "AllProtocols"};
		d.put(p, "NumberofProtocolEntries", prot.length);
		d.put(p, "ProtocolListOffset", 4);
		int off = 4;
		for (int i = 0; i < prot.length; i++) {
			p[off] = (byte) i;
			p[off + 1] = (byte) (i == 4 || i == 2 ? 0x01 : 0x03);
			p[off + 2] = (byte) prot[i].length();
			Bytes.putText(p, off + 3, prot[i].length(), prot[i]);
			off += 3 + prot[i].length();
		}

		d = DefLayout.get("page31.def");
		p = newPage(3, 1, 256);
		d.put(p, "modeflags", 0x1);
		d.put(p, "Read-aheadOptionforMediaEditing", 0);
		d.put(p, "numberofdirtycacheblocks", 0);
		d.put(p, "totalnumberofcacheblocks", 16384);

		d = DefLayout.get("page41.def");
		p = newPage(4, 1, 256);
		d.put(p, "ModeFlags", 0);
		d.put(p, "CurrentRebuildPriorityIndex", 1);
		d.put(p, "WriteVerifyModeFlags", 0);
		d.put(p, "MaximumDriveResponseTimeoutIndex", 0);
		d.put(p, "AVOptimizationIndex", 0);

		d = DefLayout.get("page51.def");
		p = newPage(5, 1, 256);
		d.put(p, "EventTriggerFlags", 0);
		d.put(p, "ForceControllerShutdownConditions", 0);

		d = DefLayout.get("page52.def");
		p = newPage(5, 2, 256);
		d.put(p, "CurrentRedundantControllerConfiguration", 0);
		d.put(p, "OffsettoRedundantControllerConfigurabilityParameterBlock", 16);

		d = DefLayout.get("page61.def");
		p = newPage(6, 1, 256);
		d.put(p, "CurrentHostQueueCount", 8);
		d.put(p, "CurrentLUNsPerID", 4);
		d.put(p, "MaximumConcurrentHostLUNConnections", 1024);
		d.put(p, "NumberOfReservedIOResourcesperHostLUNConnection", 4);
		d.put(p, "PeripheralDeviceType", 0x1F);
		d.put(p, "DefaultHostQueueCount", 8);
		d.put(p, "MaximumHostQueueCount", 12);
		d.put(p, "MinimumHostQueueCount", 0);
		// LUNs per ID: counts (1 .. 32); a set writes the 1-based index n of the count 2^(n-1)
		d.put(p, "DefaultLUNsPerID", 8);
		d.put(p, "MaximumLUNsPerID", 32);
		d.put(p, "MinimumLUNsPerID", 1);

		d = DefLayout.get("page62.def");
		p = newPage(6, 2, 256);
		d.put(p, "CurrentTimeDelayToAccess", 6);
		d.put(p, "MaximumTimeDelayToAccess", 15);
		d.put(p, "MinimumTimeDelayToAccess", 0);
		// tag counts are indexes: 0 disabled, i = 2^(i-1) tags (6 = 32, 8 = 128)
		d.put(p, "CurrentGlobalSCSITagCount", 6);
		d.put(p, "MaximumGlobalSCSITagCount", 8);
		d.put(p, "MinimumGlobalSCSITagCount", 1);
		d.put(p, "CurrentSCSIIOTimeout", 700);
		d.put(p, "CurrentSAFTEPollingPeriod", 0);
		d.put(p, "CurrentAutoDetectFailedDrivePeriod", 0);

		d = DefLayout.get("page69.def");
		p = newPage(6, 9, 256);
		d.put(p, "ModeFlags", 0);
	}

	public synchronized String getName() {
		return name;
	}

	/** Gives this controller another unique id, so that a second stand-in can run beside the first. */
	public synchronized void setUid(int u) {
		uid = u;
		Bytes.putLE(pages.get(pageKey(1, 8)), 36, 4, u);
		dataServices.nextUid = ((long) u << 32) | (dataServices.nextUid & 0xFFFFFFFFL);
	}

	private void setControllerName(String n) {
		name = n;
		byte[] p = pages.get(pageKey(1, 8));
		DefLayout d = DefLayout.get("page18.def");
		int off = d.getInt(p, "controllernamestartingoffset");
		int max = d.getInt(p, "ControllerNameMaximumLength");
		byte[] t = n.getBytes(StandardCharsets.UTF_8);
		int len = Math.min(t.length, max);
		Bytes.putText(p, off, max, new String(t, 0, len, StandardCharsets.UTF_8));
		d.put(p, "controllernamecurrentlength", len);
	}

	/** Set fields (block indexes) of each page, as the def files describe them. */
	private static String setField(int page, int sub, int block) {
		String key = page + "/" + sub + "/" + block;
		switch (key) {
			case "2/1/1": return "PortModeFlags";
			case "2/1/2": return "CurrentBaudRateIndex";
			case "3/1/1": return "modeflags";
			case "3/1/2": return "Read-aheadOptionforMediaEditing";
			case "4/1/1": return "ModeFlags";
			case "4/1/2": return "CurrentRebuildPriorityIndex";
			case "4/1/3": return "WriteVerifyModeFlags";
			case "4/1/4": return "MaximumDriveResponseTimeoutIndex";
			case "4/1/5": return "AVOptimizationIndex";
			case "5/1/8": return "EventTriggerFlags";
			case "5/1/12": return "ForceControllerShutdownConditions";
			case "5/2/2": return "CurrentRedundantControllerConfiguration";
			case "5/2/6": return "CurrentRedundantControllerModeFlags";
			case "6/1/1": return "ModeFlags";
			case "6/1/2": return "CurrentHostQueueCount";
			case "6/1/3": return "CurrentLUNsPerID";
			case "6/1/4": return "MaximumConcurrentHostLUNConnections";
			case "6/1/5": return "NumberOfReservedIOResourcesperHostLUNConnection";
			case "6/1/6": return "PeripheralDeviceModeFlags";
			case "6/1/7": return "PeripheralDeviceType";
			case "6/1/8": return "CylinderHeadSectorMappingIndex";
			case "6/2/1": return "ModeFlags";
			case "6/2/2": return "CurrentTimeDelayToAccess";
			case "6/2/3": return "CurrentGlobalSCSITagCount";
			case "6/2/4": return "CurrentSCSIIOTimeout";
			case "6/2/6": return "CurrentSAFTEPollingPeriod";
			case "6/2/8": return "CurrentAutoDetectFailedDrivePeriod";
			case "6/2/9": return "BadBlockReassignWarningThresholdIndex";
			case "6/9/1": return "ModeFlags";
			case "6/9/2": return "ISNSServerIPv4Address1";
			case "6/9/3": return "ISNSServerIPv4Address2";
			case "6/9/4": return "ISNSServerIPv4Address3";
			case "6/9/5": return "ISNSServerIPv4Address4";
			case "6/9/6": return "ISNSServerIPv6Address1";
			case "6/9/7": return "ISNSServerIPv6Address2";
			case "6/9/8": return "ISNSServerIPv6Address3";
			case "6/9/9": return "ISNSServerIPv6Address4";
			default: return null;
		}
	}

	/**
	 * Applies the block entries of a set-page request (jalterix.message.SetPageData): 2-byte block
	 * index, 1-byte kind, 1 reserved, 2-byte length, payload. Kind 0: 8-byte mask, 8-byte value
	 * (mask 0 = whole field); kind 1: text; kind 2: 2-byte offset, 2-byte length, 8-byte value.
	 * Returns false when an entry names a block the page does not have.
	 */
	private boolean applyPageBlocks(int page, int sub, byte[] spec, byte[] data) {
		byte[] p = pages.get(pageKey(page, sub));
		if (p == null)
			return false;
		DefLayout d = DefLayout.get(pageDef(page, sub));
		if (page == 2 && sub == 1)
			return setRs232(p, d, spec.length > 0 ? spec[0] & 0xFF : 0, data);
		int off = 0;
		boolean ok = true;
		while (off + 6 <= data.length) {
			int block = Bytes.getInt(data, off, 2);
			int kind = data[off + 2] & 0xFF;
			int len = Bytes.getInt(data, off + 4, 2);
			byte[] pl = Bytes.copy(data, off + 6, len);
			off += 6 + len;
			if (page == 1 && sub == 8) {
				if (block == 1 && kind == 1) {
					setControllerName(new String(pl, StandardCharsets.UTF_8).trim());
					continue;
				}
				if (block == 9) {
					int uidOff = d.getInt(p, "ControllerUniqueIdentifierStartingOffset");
					applyValue(p, uidOff, 4, kind, pl);
					continue;
				}
				ok = false;
				continue;
			}
			if (page == 2 && sub == 4 && block == 1 && spec.length >= 1) {
				// mode of the protocol whose index is the specific parameter
				int n = d.getInt(p, "NumberofProtocolEntries");
				int e = d.getInt(p, "ProtocolListOffset");
				for (int i = 0; i < n && e + 3 <= p.length; i++) {
					if ((p[e] & 0xFF) == (spec[0] & 0xFF))
						applyValue(p, e + 1, 1, kind, pl);
					e += 3 + (p[e + 2] & 0xFF);
				}
				continue;
			}
			if (page == 6 && sub == 1 && block == 3 && kind == 0) {
				// LUNs per ID: the index written becomes the count the page reports
				int n = (int) Bytes.getLE(pl, 8, 8);
				if (n < 1 || n > 6)
					ok = false;
				else
					d.put(p, "CurrentLUNsPerID", 1 << (n - 1));
				continue;
			}
			DefLayout.Field f = d.fieldBySetIndex(block);
			String fname = f != null ? f.name : setField(page, sub, block);
			if (fname != null)
				f = d.field(fname);
			if (f == null) {
				// a field the def files do not describe: kept in the byte store
				store.put("page/" + page + "/" + sub + "/" + block, pl);
				continue;
			}
			applyValue(p, f.offset, f.length, kind, pl);
		}
		return ok;
	}

	/**
	 * RS-232 port settings (page 2/1, the port index as specific parameter): records of
	 * {field index (4), mask (4), value (4)}; field 1 = the port mode flags (the masked bits; mask
	 * 0 = all), 2 = the baud rate index (300 << n, 2400..38400). The port records (8 bytes each)
	 * start at byte 4 of the page.
	 */
	private static boolean setRs232(byte[] p, DefLayout d, int port, byte[] data) {
		int count = d.getInt(p, "RS232PortCount");
		int recLen = d.getInt(p, "RS232PortRecordLength");
		if (port >= count || data.length < 12)
			return false;
		int rec = 4 + port * recLen;
		for (int off = 0; off + 12 <= data.length; off += 12) {
			int field = Bytes.getInt(data, off, 4);
			long mask = Bytes.getLE(data, off + 4, 4), value = Bytes.getLE(data, off + 8, 4);
			if (field == 1) {
				long old = Bytes.getLE(p, rec, 4);
				Bytes.putLE(p, rec, 4, mask == 0 ? value : (old & ~mask) | (value & mask));
			} else if (field == 2 && value >= 3 && value <= 7) {
				p[rec + 4] = (byte) value;
			} else {
				return false;
			}
		}
		return true;
	}

	private static void applyValue(byte[] p, int off, int len, int kind, byte[] pl) {
		if (kind == 1) {
			for (int i = 0; i < len; i++)
				p[off + i] = i < pl.length ? pl[i] : 0;
		} else if (kind == 2) {
			int fo = Bytes.getInt(pl, 0, 2);
			int fl = Bytes.getInt(pl, 2, 2);
			Bytes.putLE(p, off + fo, Math.min(fl, 8), Bytes.getLE(pl, 4, 8));
		} else {
			long mask = Bytes.getLE(pl, 0, 8);
			long value = Bytes.getLE(pl, 8, 8);
			long old = Bytes.getLE(p, off, Math.min(len, 8));
			long nv = mask == 0 ? value : (old & ~mask) | (value & mask);
			Bytes.putLE(p, off, Math.min(len, 8), nv);
		}
	}

	/* ------------------------------------------------------------------ */
	/* channels and drives                                                 */
	/* ------------------------------------------------------------------ */

	private void buildChannels() {
		int[][] defs = {
			// logical, physical, type, mode (1 host, 0 drive), id
			{0, 0, 0x02, 1, 0},    // Fibre host
			{1, 1, 0x11, 1, 0},    // iSCSI host
			{2, 2, 0x05, 0, 119},  // SAS drive
			{3, 3, 0x05, 0, 119},  // SAS drive
			{0xFF, 4, 0x11, 0, 0}, // management port
			{5, 29, 0x0A, 1, 0},   // internal host channel of the file service (GS): its LUNs are the NAS side's disks
		};
		for (int i = 0; i < defs.length; i++) {
			Chan c = new Chan();
			c.logical = defs[i][0];
			c.physical = defs[i][1];
			c.type = defs[i][2];
			c.mode = defs[i][3];
			c.id = defs[i][4];
			c.mac = new byte[] {0x00, (byte) 0xD0, 0x23, 0x5A, 0x3C, (byte) (0x10 + i)};
			// one IPv4 entry of the primary controller: format 0.1, flag word 0x0003 (3 words follow)
			if (c.type == 0x11)
				c.ip = new byte[] {0, 1, 3, 0, 10, 10, (byte) (c.logical == 0xFF ? 0 : 1), (byte) (c.logical == 0xFF ? 10 : 1),
					(byte) 255, (byte) 255, (byte) 255, 0, 10, 10, (byte) (c.logical == 0xFF ? 0 : 1), (byte) 254};
			channels.add(c);
		}
	}

	private Chan channelByPhysical(int phy) {
		for (Chan c : channels)
			if (c.physical == phy)
				return c;
		return null;
	}

	private Chan channelByLogical(int logical, boolean host) {
		for (Chan c : channels)
			if (c.logical == logical && (c.mode == 1) == host)
				return c;
		for (Chan c : channels)
			if (c.logical == logical)
				return c;
		return null;
	}

	/**
	 * A channel record (channel.def) with the static IP entries, the dynamic address mechanisms
	 * in use and the chip attribute list after it. The firmware has the new IP structure
	 * (NewIPStruc): each IP entry is format 0.1, a flag word (bits 0-3 the words that follow,
	 * 0x0100-0x0400 16-byte address, mask, gateway, 0x8000 secondary controller), then address,
	 * mask and gateway, as CreateEICmd.setIPV4 writes it and Channel.toIPFormatArray reads it. The
	 * mechanism list is a byte a mechanism, padded to 8 bytes (Channel reads 8 at a time); no
	 * server hands out an address here, so the list of addresses it gave is empty.
	 */
	private byte[] channelRecord(Chan c) {
		DefLayout d = DefLayout.get("channel.def");
		int fixed = Math.max(d.size(), 92);
		int mechLen = c.mechs.length == 0 ? 0 : (c.mechs.length + 7) / 8 * 8 + 8;
		int ipLen = (c.ip == null ? 0 : c.ip.length) + mechLen;
		byte[] r = new byte[fixed + ipLen + 8];
		d.put(r, "logicalchannelnumber", c.logical);
		d.put(r, "physicalchannelnumber", c.physical);
		d.put(r, "channeltype", c.type);
		d.put(r, "internalchannel", c.type == 0x0A ? 1 : 0);
		d.put(r, "channelmodeflags", c.mode | c.netMode);
		d.put(r, "NetChannelModeFlags", c.type == 0x11 ? 0x8000 : 0);
		d.put(r, "MaxSupportedSCSILUNperID", 32);
		d.put(r, "MaxSupportedSCSIID", c.mode == 1 ? 15 : 127);
		d.put(r, "MaximumDataTransferWidthIndex", 1);
		d.put(r, "CurrentDataTransferWidthIndex", 1);
		d.put(r, "DefaultDataTransferWidthIndex", 1);
		d.put(r, "MaximumTagCount", 256);
		d.put(r, "DefaultTagCount", 32);
		if (c.mode == 1) {
			// bytes 0-1: primary controller ids, 2-3: secondary controller ids
			int bm = d.offset("ChannelSCSIIDBitmap");
			if (bm >= 0) {
				for (int id : c.pids == null ? new int[] {c.id} : c.pids)
					if (id >= 0 && id < 16)
						r[bm + id / 8] |= (byte) (1 << (id % 8));
				for (int id : c.secIds)
					if (id >= 0 && id < 16)
						r[bm + 2 + id / 8] |= (byte) (1 << (id % 8));
			}
		} else {
			d.put(r, "PrimaryControllerDrive-sideChannelSCSIID", c.id);
			d.put(r, "SecondaryControllerDrive-sideSCSIID", c.secIds.length > 0 ? c.secIds[0] : c.id - 1);
		}
		d.put(r, "CurrentNegotiatedTransferSpeed", c.type == 0x02 ? 5 : 3);
		d.put(r, "SupportedTransferSpeed", 0x3F);
		d.put(r, "SupportedDynamicIPAssignmentMechanisms", c.type == 0x11 ? 0x03 : 0);
		d.putBytes(r, "chipmacaddress", c.mac);
		if (c.ip != null) {
			System.arraycopy(c.ip, 0, r, fixed, c.ip.length);
			d.put(r, "StaticIPAddressEntryListOffset", fixed);
			d.put(r, "StaticIPAddressEntryListLength", c.ip.length);
		}
		if (mechLen > 0) {
			int m = fixed + ipLen - mechLen;
			System.arraycopy(c.mechs, 0, r, m, c.mechs.length);
			d.put(r, "DynamicIPAssignmentMechanismListOffset", m);
			d.put(r, "DynamicIPAssignmentMechanismListLength", c.mechs.length);
			d.put(r, "Dynamically-assignedIPAddressListOffset", fixed + ipLen);
			d.put(r, "Dynamically-assignedIPAddressListLength", 0);
		}
		// chip attribute strings list: an empty list (count 0), offset in 4-byte words; a host
		// channel sits on a host board and lists its interface modes and the mode in use
		d.put(r, "ChannelInterfaceChipAttributeStringsListOffset", (fixed + ipLen) / 4);
		if (onHostBoard(c) && (fixed + ipLen) % 4 == 0) {
			String inUse = c.boardMode != null ? c.boardMode : BOARD_MODES[c.type == 0x02 ? 0 : 1];
			byte[] chip = chipAttributes(new String[][] {
				{"ChipVendor,ChipModel,ChipRevision,InterfaceModesSupported,InterfaceModeInUse",
					"STUB,HB" + c.physical + ",1.0," + boardModes(c) + "," + inUse + "(" + c.physical + ");"}});
			r = Bytes.concat(Bytes.copy(r, 0, fixed + ipLen), chip);
		}
		return r;
	}

	/**
	 * A chip attribute strings list: 2-3 the length without the trailing 4-byte CRC, 4-5 the row
	 * count, 6-7 the texts per row, then each text as a 2-byte length and the text.
	 */
	private static byte[] chipAttributes(String[][] rows) {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		for (String[] row : rows) {
			for (String t : row) {
				byte[] b = t.getBytes(StandardCharsets.US_ASCII);
				o.write(b.length & 0xFF);
				o.write(b.length >> 8);
				o.write(b, 0, b.length);
			}
		}
		byte[] body = o.toByteArray();
		byte[] r = new byte[8 + body.length + 4];
		Bytes.putLE(r, 2, 2, 4 + body.length);
		Bytes.putLE(r, 4, 2, rows.length);
		Bytes.putLE(r, 6, 2, rows.length == 0 ? 0 : rows[0].length);
		System.arraycopy(body, 0, r, 8, body.length);
		CRC32 crc = new CRC32();
		crc.update(r, 0, r.length - 4);
		Bytes.putLE(r, r.length - 4, 4, crc.getValue());
		return r;
	}

	private Drive drive(int ch, int id, int lun) {
		for (Drive d : drives)
			if (d.ch == ch && d.id == id && d.lun == lun)
				return d;
		return null;
	}

	/** A drive record in the def file of the request's form (disk.def, disk381.def, disk1k.def). */
	private byte[] driveRecord(Drive dv, String def) {
		DefLayout d = DefLayout.get(def);
		int fixed = Math.max(d.size(), 68);
		byte[] mdl = (dv.sata ? dv.modelName + "\0SATA" : dv.modelName).getBytes(StandardCharsets.US_ASCII);
		byte[] sn = dv.serialNo.getBytes(StandardCharsets.US_ASCII);
		byte[] fw = dv.fw.getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[fixed + mdl.length + sn.length + fw.length + 8];
		d.put(r, "LogicalChannelNumber", dv.ch);
		Chan c = channelByLogical(dv.ch, false);
		d.put(r, "PhysicalChannelNumber", c == null ? dv.ch : c.physical);
		d.put(r, "SCSILUN", dv.lun);
		d.put(r, "SCSIID", dv.id);
		d.put(r, "DriveStatus", dv.status);
		d.put(r, "SlotNumber", dv.slot);
		d.put(r, "LogicalDriveID", dv.ldId);
		d.put(r, "DriveState", ldTasks.driveState(dv));
		d.put(r, "DriveSize", dv.sectors);
		d.put(r, "UnformattedCapacityofDrive", dv.sectors);
		d.put(r, "DriveReservedSpaceSize", dv.status == 0 ? 0 : 256 * MB);
		d.put(r, "BlockSizeIndex", 9);
		d.put(r, "CurrentDriveSpeed", 6);
		d.put(r, "CurrentDriveDataWidth", 1);
		int off = fixed;
		d.put(r, "DriveModelStringStartingOffset", off);
		d.put(r, "DriveModelStringLength", mdl.length);
		System.arraycopy(mdl, 0, r, off, mdl.length);
		off += mdl.length;
		d.put(r, "SerialNumberStringStartingOffset", off);
		d.put(r, "SerialNumberStringLength", sn.length);
		System.arraycopy(sn, 0, r, off, sn.length);
		off += sn.length;
		d.put(r, "FWRevStringStartingOffset", off);
		d.put(r, "FWRevStringLength", fw.length);
		System.arraycopy(fw, 0, r, off, fw.length);
		return r;
	}

	/* ------------------------------------------------------------------ */
	/* logical drives, volumes, partitions                                 */
	/* ------------------------------------------------------------------ */

	private LD ld(int id) {
		for (LD l : lds)
			if (l.id == id)
				return l;
		return null;
	}

	private LV lv(int id) {
		for (LV v : lvs)
			if (v.id == id)
				return v;
		return null;
	}

	/** Member drives that hold data (code: 1 NRAID, 2 RAID0, 3 RAID1, 4 RAID3, 5 RAID4, 6 RAID5, 7 RAID6). */
	static int dataDrives(int raid, int n) {
		switch (raid) {
			case 3: return n / 2;
			case 4:
			case 5:
			case 6: return n - 1;
			case 7: return n - 2;
			default: return n;
		}
	}

	private long ldSectors(LD l) {
		return l.perDrive * Math.max(0, dataDrives(l.raid, l.members.size()));
	}

	private long lvSectors(LV v) {
		long s = 0;
		for (LD l : v.members)
			s += ldSectors(l);
		return s;
	}

	private long sizeOf(int ldlvId) {
		LD l = ld(ldlvId);
		if (l != null)
			return ldSectors(l);
		LV v = lv(ldlvId);
		return v == null ? -1 : lvSectors(v);
	}

	private List<Part> partsOf(int ldlvId) {
		List<Part> p = parts.get(ldlvId);
		if (p == null) {
			p = new ArrayList<Part>();
			Part all = new Part();
			all.start = 0;
			all.size = Math.max(0, sizeOf(ldlvId));
			p.add(all);
			parts.put(ldlvId, p);
		}
		return p;
	}

	private int usedIndex(boolean volume) {
		for (int i = 0; i < 256; i++) {
			boolean used = false;
			if (volume) {
				for (LV v : lvs)
					used |= v.index == i;
			} else {
				for (LD l : lds)
					used |= l.index == i;
			}
			if (!used)
				return i;
		}
		return -1;
	}

	/** A logical drive record (logicalDrive342.def or logicalDrive347.def). */
	private byte[] ldRecord(LD l, String def) {
		DefLayout d = DefLayout.get(def);
		int fixed = Math.max(d.size(), 60);
		byte[] nm = l.name.getBytes(StandardCharsets.UTF_8);
		byte[] r = new byte[fixed + 32];
		int n = l.members.size();
		int spares = 0;
		for (Drive dv : drives)
			if (dv.status == 3 && dv.ldId == l.id)
				spares++;
		d.put(r, "LogicalDriveID", l.id);
		d.put(r, "StripeBlockSizeIndex", l.stripe);
		d.put(r, "TotalSCSIDriveCount", n);
		d.put(r, "SpareSCSIDriveCount", spares);
		d.put(r, "LogicalDriveNameMaximumLength", 32);
		d.put(r, "LogicalDriveNameCurrentLength", nm.length);
		d.put(r, "LogicalDriveNameStartingOffset", fixed);
		System.arraycopy(nm, 0, r, fixed, Math.min(nm.length, 32));
		// modes as the product reads them: 342 write policy in bits 5-6, secondary in bit 7; 347 write
		// policy in bits 0-1, assignment in bits 2-3 (1 primary, 3 secondary, 0 auto)
		int assign347 = l.assign == 0 ? 0x1 : l.assign == 1 ? 0x3 : 0x0;
		d.put(r, "LogicalDriveOperatingModes", def.equals("logicalDrive342.def")
				? (l.writePolicy & 0x3) << 5 | (l.assign == 1 ? 0x80 : 0)
				: (l.writePolicy & 0x3) | assign347 << 2);
		d.put(r, "ChannelModeFlags", 0);
		d.put(r, "CurrentUsableLogicalDriveSize", ldSectors(l));
		d.put(r, "Size-to-beofLogicalDrive", ldSectors(l));
		d.put(r, "LogicalDriveRAIDLevelBeforeMigration", l.raid);
		d.put(r, "LogicalDriveRAIDLevelAfterMigration", l.raid);
		d.put(r, "RAIDLevel", l.raid);
		d.put(r, "RAIDLevelVariationBeforeMigration", l.variation);
		d.put(r, "RAIDLevelVariationAfterMigration", l.variation);
		d.put(r, "RAIDNLevelBeforeMigration", l.nLevel);
		d.put(r, "RAIDNLevelAfterMigration", l.nLevel);
		d.put(r, "StripeBlockSizeIndexBeforeMigration", l.stripe);
		d.put(r, "StripeBlockSizeIndexAfterMigration", l.stripe);
		d.put(r, "TotalMemberDriveCountBeforeMigration", n);
		d.put(r, "TotalMemberDriveCountAfterMigration", n);
		d.put(r, "IdentifierEntry", 0);
		d.put(r, "IndexAssignedToLogicalDrive", l.index);
		// conditions: bit 1 shut down, bit 2 deleted (as LogicalDrive347 reads them)
		d.put(r, "LogicalDriveStateConditions", (l.offline ? 0x2 : 0) | (deleted.contains(l) ? 0x4 : 0));
		// status, state, member counts and what a running task changes
		ldTasks.ldFields(l, d, r);
		return r;
	}

	private byte[] lvRecord(LV v) {
		DefLayout d = DefLayout.get("logicalVolume.def");
		byte[] r = new byte[Math.max(d.size(), 24)];
		int drv = 0;
		for (LD l : v.members)
			drv += l.members.size();
		d.put(r, "LogicalVolumeID", v.id);
		d.put(r, "IndexofLogicalVolume", v.index);
		d.put(r, "RAIDLevel", v.raid);
		d.put(r, "BlockSizeIndex", 9);
		d.put(r, "LogicalDriveCount", v.members.size());
		d.put(r, "On-LineSCSIDriveCount", drv);
		// write policy in bits 5-6, secondary controller in bit 7 (as LogicalVolume347 reads them)
		d.put(r, "LogicalVolumeOperatingModes", (v.writePolicy & 0x3) << 5 | (v.assign == 1 ? 0x80 : 0));
		d.put(r, "LogicalVolumeSize", lvSectors(v));
		return r;
	}

	/**
	 * Creates a logical drive from the create block (Device.newLogicalDriveBlock): 0 RAID level,
	 * 1 variation, 2-3 N level, 4 stripe index, 5 flags, 6 write policy, 7 assignment, 8-15 MB used
	 * on each drive (0 = all), 16-17 spare count, 18-19 reserved space, 20-23 index, 24-25 drive
	 * count, then 4 bytes per drive (channel, SCSI id, LUN, 0; in the 1K form bits 7/6 of the
	 * channel byte carry SCSI id bits 8/9). Returns the reply data (new id) or null with status.
	 */
	private int createLD(byte[] b, int[] newId) {
		if (b.length < 28)
			return ST_INVALID;
		int count = Bytes.getInt(b, 24, 2);
		if (count <= 0 || b.length < 28 + count * 4)
			return ST_INVALID;
		if (lds.size() >= 32)
			return ST_BUSY;
		LD l = new LD();
		l.raid = b[0] & 0xFF;
		l.variation = b[1] & 0xFF;
		l.nLevel = Bytes.getInt(b, 2, 2);
		l.stripe = b[4] & 0xFF;
		l.writePolicy = b[6] & 0xFF;
		l.assign = b[7] & 0xFF;
		long mb = Bytes.getLE(b, 8, 8);
		int spareCount = Bytes.getInt(b, 16, 2);
		l.reserve = Bytes.getInt(b, 18, 2);
		if (l.raid < 1 || l.raid > 7)
			return ST_INVALID;
		l.stripe = stripeShift(l.raid, l.stripe);
		if (l.stripe < 0)
			return ST_INVALID;
		List<Drive> chosen = new ArrayList<Drive>();
		long min = Long.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			int e = 28 + i * 4;
			int chByte = b[e] & 0xFF;
			int ch = chByte & 0x3F;
			int id = (b[e + 1] & 0xFF) | ((chByte & 0x80) << 1) | ((chByte & 0x40) << 3);
			int lun = b[e + 2] & 0xFF;
			Drive dv = drive(ch, id, lun);
			if (dv == null && (chByte & 0xC0) != 0)
				dv = drive(chByte, b[e + 1] & 0xFF, lun);
			if (dv == null || dv.status != 0 || chosen.contains(dv))
				return ST_INVALID;
			chosen.add(dv);
			min = Math.min(min, dv.sectors);
		}
		int minDrives;
		switch (l.raid) {
			case 3: minDrives = 2; break;
			case 4:
			case 5:
			case 6: minDrives = 3; break;
			case 7: minDrives = 4; break;
			default: minDrives = 1;
		}
		if (chosen.size() - spareCount < minDrives)
			return ST_INVALID;
		long avail = min - 256 * MB;
		l.perDrive = mb == 0 ? avail : Math.min(avail, mb * MB);
		int idx = Bytes.getInt(b, 20, 4);
		l.index = usedIndex(false);
		if (l.index < 0)
			return ST_BUSY;
		l.id = nextId();
		for (int i = 0; i < chosen.size(); i++) {
			Drive dv = chosen.get(i);
			dv.ldId = l.id;
			if (i >= chosen.size() - spareCount) {
				dv.status = 3;
			} else {
				dv.status = 1;
				l.members.add(dv);
			}
		}
		lds.add(l);
		newId[0] = l.id;
		return ST_OK;
	}

	private int nextId() {
		nextId += 0x1111;
		return nextId;
	}

	private int deleteLD(int id) {
		LD l = ld(id);
		if (l == null)
			return ST_NOT_FOUND;
		if (l.lvId != 0 || isMapped(id) || ldTasks.busy(l))
			return ST_BUSY;
		for (Drive dv : drives) {
			if (dv.ldId == id) {
				dv.ldId = 0;
				dv.status = 0;
			}
		}
		lds.remove(l);
		deleted.add(l);
		return ST_OK;
	}

	/** A deleted logical drive can be restored while each of its member drives is free. */
	private static boolean restorable(LD l) {
		for (Drive dv : l.members)
			if (dv.status != 0 || dv.ldId != 0)
				return false;
		return true;
	}

	/** Restores a deleted logical drive (set 0x33, operation 0xFE): its drives, index and partitions come back. */
	private byte[] undelete(byte[] ipb, int id) {
		LD l = null;
		for (LD d : deleted)
			if (d.id == id)
				l = d;
		byte[] b = Bytes.copy(ipb, 12, Math.max(0, ipb.length - 12));
		if (l == null || b.length == 0 || (b[0] & 0xFF) != 0xFE)
			return status(ipb, ST_NOT_FOUND);
		if (!restorable(l) || lds.size() >= 32)
			return status(ipb, ST_BUSY);
		for (LD o : lds)
			if (o.index == l.index)
				l.index = usedIndex(false);
		for (Drive dv : l.members) {
			dv.status = 1;
			dv.ldId = l.id;
		}
		deleted.remove(l);
		lds.add(l);
		return status(ipb, ST_OK);
	}

	/**
	 * A logical drive's size changed (a task ended): space it gained becomes a new partition at
	 * its end, space it lost comes off its last partition.
	 */
	private void ldResized(LD l, long oldSectors) {
		List<Part> p = parts.get(l.id);
		long diff = ldSectors(l) - oldSectors;
		if (p == null || p.isEmpty() || diff == 0)
			return;
		Part last = p.get(p.size() - 1);
		if (diff < 0) {
			last.size = Math.max(0, last.size + diff);
			return;
		}
		Part n = new Part();
		n.start = last.start + last.size;
		n.size = diff;
		for (Part o : p)
			n.tag = Math.max(n.tag, o.tag + 1);
		p.add(n);
	}

	/** The logical drive rescue command of the agent (0x201): see LdTasks.rescue. */
	public synchronized int[] ldRescue(int op, int ldId, int member, int state) {
		ldTasks.tick();
		return ldTasks.rescue(op, ldId, member, state);
	}

	private boolean isMapped(int ldlvId) {
		for (LunMap m : maps)
			if (m.ldlvId == ldlvId)
				return true;
		return false;
	}

	/**
	 * Creates a logical volume from the block Device.newLogicalVolumeBlock builds: 0 RAID level,
	 * 1 write policy, 2 assignment, 3 flags, 4-7 index, 8-15 size, 16-17 logical drive count,
	 * 20.. the 4-byte logical drive ids.
	 */
	private int createLV(byte[] b, int[] newId) {
		if (b.length < 20)
			return ST_INVALID;
		int count = Bytes.getInt(b, 16, 2);
		if (count <= 0 || b.length < 20 + count * 4)
			return ST_INVALID;
		LV v = new LV();
		v.raid = b[0] & 0xFF;
		v.writePolicy = b[1] & 0xFF;
		v.assign = b[2] & 0xFF;
		for (int i = 0; i < count; i++) {
			LD l = ld(Bytes.getInt(b, 20 + i * 4, 4));
			if (l == null || l.lvId != 0 || isMapped(l.id) || v.members.contains(l))
				return ST_INVALID;
			v.members.add(l);
		}
		v.index = usedIndex(true);
		v.id = nextId();
		for (LD l : v.members) {
			l.lvId = v.id;
			parts.remove(l.id);
		}
		lvs.add(v);
		newId[0] = v.id;
		return ST_OK;
	}

	private int deleteLV(int id) {
		LV v = lv(id);
		if (v == null)
			return ST_NOT_FOUND;
		if (isMapped(id))
			return ST_BUSY;
		for (LD l : v.members)
			l.lvId = 0;
		lvs.remove(v);
		parts.remove(id);
		return ST_OK;
	}

	/** Partition reply data: 0-1 count, 2-3 0, 24 bytes per partition, then the names. */
	private byte[] partitionData(int ldlvId, int which) {
		List<Part> all = partsOf(ldlvId);
		List<Part> sel = new ArrayList<Part>();
		if (which == 0)
			sel.addAll(all);
		else if (which - 1 < all.size())
			sel.add(all.get(which - 1));
		int namesLen = 0;
		for (Part p : sel)
			namesLen += p.name.getBytes(StandardCharsets.UTF_8).length;
		byte[] r = new byte[4 + sel.size() * 24 + namesLen];
		Bytes.putLE(r, 0, 2, sel.size());
		int nameOff = 4 + sel.size() * 24;
		for (int i = 0; i < sel.size(); i++) {
			Part p = sel.get(i);
			int e = 4 + i * 24;
			Bytes.putLE(r, e, 8, p.start);
			Bytes.putLE(r, e + 8, 8, p.size);
			Bytes.putLE(r, e + 16, 4, p.tag);
			byte[] nm = p.name.getBytes(StandardCharsets.UTF_8);
			Bytes.putLE(r, e + 20, 2, nm.length == 0 ? 0 : nameOff);
			Bytes.putLE(r, e + 22, 2, nm.length);
			System.arraycopy(nm, 0, r, nameOff, nm.length);
			nameOff += nm.length;
		}
		return r;
	}

	/**
	 * Rewrites the partition table: 16-byte entries (start, size in sectors). The entries must
	 * cover the drive/volume without gaps or overlaps; a mapped partition whose bounds change
	 * refuses the change.
	 */
	private int setPartitions(int ldlvId, byte[] data, int count) {
		long total = sizeOf(ldlvId);
		if (total < 0)
			return ST_NOT_FOUND;
		if (count <= 0 || data.length < count * 16)
			return ST_INVALID;
		List<Part> old = partsOf(ldlvId);
		List<Part> nw = new ArrayList<Part>();
		long pos = 0;
		for (int i = 0; i < count; i++) {
			Part p = new Part();
			p.start = Bytes.getLE(data, i * 16, 8);
			p.size = Bytes.getLE(data, i * 16 + 8, 8);
			if (p.start != pos || p.size <= 0)
				return ST_INVALID;
			pos += p.size;
			nw.add(p);
		}
		if (pos != total)
			return ST_INVALID;
		for (LunMap m : maps) {
			if (m.ldlvId != ldlvId)
				continue;
			if (m.part >= nw.size() || m.part >= old.size() || nw.get(m.part).start != old.get(m.part).start
					|| nw.get(m.part).size != old.get(m.part).size)
				return ST_BUSY;
		}
		// a partition that still starts where it did keeps its name and tag; a new one gets a new tag
		int nextTag = 0;
		for (Part p : old)
			nextTag = Math.max(nextTag, p.tag + 1);
		for (Part p : nw) {
			p.tag = -1;
			for (Part o : old)
				if (o.start == p.start) {
					p.name = o.name;
					p.tag = o.tag;
				}
			if (p.tag < 0)
				p.tag = nextTag++;
		}
		parts.put(ldlvId, nw);
		return ST_OK;
	}

	/* ------------------------------------------------------------------ */
	/* host LUN maps and WWNs                                              */
	/* ------------------------------------------------------------------ */

	private byte[] lunMapDescriptor(LunMap m) {
		DefLayout d = DefLayout.get("lunMap.def");
		byte[] r = new byte[64];
		d.put(r, "SCSILUN", m.lun);
		d.put(r, "ModeFlags", m.filterType == 0xFF ? 0 : (m.filterType & 0x3) | (m.access & 0x3) << 2);
		d.put(r, "PartitionIndex", m.part);
		d.put(r, "LogicalVolumeID", m.ldlvId);
		d.put(r, "DataServiceLogicalVolumeID", m.batUid);
		d.put(r, "HostID", m.hostId);
		d.put(r, "HostIDMask", m.mask);
		d.put(r, "ActualLUN", m.hostLun);
		d.put(r, "Priority", m.priority);
		d.putBytes(r, "NameLabel", m.name.getBytes(StandardCharsets.UTF_8));
		return r;
	}

	private List<LunMap> mapsOn(int ch, int id, int lun) {
		List<LunMap> rc = new ArrayList<LunMap>();
		for (LunMap m : maps)
			if (m.ch == ch && (m.scsiId % 16) == (id % 16) && (lun == 0xFF || m.lun == lun))
				rc.add(m);
		return rc;
	}

	/**
	 * New map from the set descriptor Device.lunMapDescriptor builds (60 bytes): 0-3 logical drive
	 * or volume id, 4-5 partition index, 6 filter type (0xFF plain map), 7 access mode, 8-15 host id,
	 * 16-23 host id mask, 24-25 host LUN, 26-27 name length, 28-59 name.
	 */
	private int addMap(int ch, int id, int lun, byte[] des) {
		if (des.length == 64)
			return addVolumeMap(ch, id, lun, des);
		if (des.length < 28)
			return ST_INVALID;
		Chan c = channelByLogical(ch, true);
		if (c == null || c.mode != 1)
			return ST_INVALID;
		LunMap m = new LunMap();
		m.ch = ch;
		m.scsiId = id;
		m.lun = lun;
		m.ldlvId = Bytes.getInt(des, 0, 4);
		m.part = Bytes.getInt(des, 4, 2);
		m.filterType = des[6] & 0xFF;
		m.access = des[7] & 0xFF;
		m.hostId = Bytes.getLE(des, 8, 8);
		m.mask = Bytes.getLE(des, 16, 8);
		m.hostLun = Bytes.getInt(des, 24, 2);
		int nl = Math.min(Bytes.getInt(des, 26, 2), Math.max(0, des.length - 28));
		m.name = new String(des, 28, nl, StandardCharsets.UTF_8);
		if (sizeOf(m.ldlvId) < 0)
			return ST_NOT_FOUND;
		LD l = ld(m.ldlvId);
		if (l != null && l.lvId != 0)
			return ST_INVALID;
		if (m.part >= partsOf(m.ldlvId).size())
			return ST_NOT_FOUND;
		for (LunMap o : mapsOn(ch, id, lun)) {
			// a plain map owns the LUN; the same partition may carry several host filters
			if (m.filterType == 0xFF || o.filterType == 0xFF) {
				if (o.ldlvId != m.ldlvId || o.part != m.part || m.filterType == o.filterType)
					return ST_BUSY;
			}
			if (o.ldlvId != m.ldlvId || o.part != m.part)
				return ST_BUSY;
		}
		maps.add(m);
		return ST_OK;
	}

	/** The virtual volumes mapped on the internal channel (the file service's disks): {disk id, volume id, MB}. */
	synchronized List<String[]> nasDisks() {
		List<String[]> l = new ArrayList<String[]>();
		for (LunMap m : maps) {
			Chan c = channelByLogical(m.ch, true);
			long mb = dataServices.volumeMB(m.batUid);
			if (c != null && c.type == 0x0A && mb >= 0)
				l.add(new String[] {"c" + c.physical + "t" + m.scsiId + "d" + m.lun, String.format("%016X", m.batUid), String.valueOf(mb)});
		}
		return l;
	}

	/**
	 * A map of a virtual volume: the descriptor as lunMap.def lays it out (LUN 0, mode flags 1,
	 * volume uid 8, host id 16, mask 24, LUN the host sees 32, priority 34, name 36).
	 */
	private int addVolumeMap(int ch, int id, int lun, byte[] des) {
		DefLayout d = DefLayout.get("lunMap.def");
		Chan c = channelByLogical(ch, true);
		if (c == null || c.mode != 1)
			return ST_INVALID;
		LunMap m = new LunMap();
		m.ch = ch;
		m.scsiId = id;
		m.lun = lun;
		m.batUid = d.getLong(des, "DataServiceLogicalVolumeID");
		int mode = d.getInt(des, "ModeFlags");
		m.filterType = (mode & 1) == 0 && d.getLong(des, "HostID") == 0 ? 0xFF : (mode >> 1) & 1;
		m.access = (mode >> 2) & 1;
		m.hostId = d.getLong(des, "HostID");
		m.mask = d.getLong(des, "HostIDMask");
		m.hostLun = d.getInt(des, "ActualLUN") == 0xFFFF ? lun : d.getInt(des, "ActualLUN");
		m.priority = d.getInt(des, "Priority");
		m.name = Bytes.text(des, 36, 28);
		if (!dataServices.isVolume(m.batUid))
			return ST_NOT_FOUND;
		for (LunMap o : mapsOn(ch, id, lun))
			if (o.batUid != m.batUid || m.filterType == 0xFF || o.filterType == 0xFF)
				return ST_BUSY;
		maps.add(m);
		return ST_OK;
	}

	/**
	 * Port identifiers of a channel (chlByte: logical channel | node type << 7): count (4), then
	 * 24-byte entries: node id (4), WWNN (8), WWPN (8), slot (1, 0 = A). Node type 1 lists this
	 * controller's port on a fibre / SAS host channel, one entry per host id of the channel; node
	 * type 0 (host ports seen on the channel) lists none, no host is attached to the stand-in.
	 */
	private byte[] portIdentifiers(int chlByte) {
		Chan c = channelByLogical(chlByte & 0x7F, true);
		if ((chlByte & 0x80) == 0 || c == null || c.mode != 1 || c.type == 0x11)
			return new byte[4];
		byte[] r = new byte[4 + 24];
		Bytes.putLE(r, 0, 4, 1);
		Bytes.putLE(r, 4, 4, c.id);
		// the product shows WWNs as hex bytes in order, most significant first
		long base = 0x0000D02300000000L | uid;
		long wwnn = 0x20L << 56 | base;
		long wwpn = (0x21L + c.physical) << 56 | base;
		for (int i = 0; i < 8; i++) {
			r[8 + i] = (byte) (wwnn >> (8 * (7 - i)));
			r[16 + i] = (byte) (wwpn >> (8 * (7 - i)));
		}
		return r;
	}

	private byte[] wwnDescriptor(Wwn w) {
		DefLayout d = DefLayout.get("wwnlab.def");
		byte[] r = new byte[48];
		// the product shows the id as hex bytes in order (Tool.getHexBytesString), so the most
		// significant byte comes first
		for (int i = 0; i < 8; i++)
			r[i] = (byte) (w.hostId >> (8 * (7 - i)));
		d.putBytes(r, "NameLabel", w.alias.getBytes(StandardCharsets.UTF_8));
		d.put(r, "LogicalHostChannelNumber", w.channel);
		d.put(r, "modes", w.modes);
		return r;
	}

	/* ------------------------------------------------------------------ */
	/* password and licences                                               */
	/* ------------------------------------------------------------------ */

	/** The controller's local time (its clock and zone), in seconds since 1970. */
	public synchronized long localTime() {
		return System.currentTimeMillis() / 1000 + clockOffset + zoneMinutes * 60L;
	}

	public synchronized boolean checkPassword(String pwd) {
		return password.equals(pwd == null ? "" : pwd);
	}

	/* ------------------------------------------------------------------ */
	/* EI interpreter                                                      */
	/* ------------------------------------------------------------------ */

	/** EI reply: 0-1 version of the request, 2-3 function code, 4-5 status, 6-7 add. status, data. */
	static byte[] eiReply(byte[] ipb, int status, int addStatus, byte[] data) {
		byte[] r = new byte[8 + data.length];
		r[0] = ipb.length > 0 ? ipb[0] : 0;
		r[1] = ipb.length > 1 ? ipb[1] : 0;
		System.arraycopy(ipb, 2, r, 2, Math.min(2, Math.max(0, ipb.length - 2)));
		Bytes.putLE(r, 4, 2, status);
		Bytes.putLE(r, 6, 2, addStatus);
		System.arraycopy(data, 0, r, 8, data.length);
		return r;
	}

	static byte[] status(byte[] ipb, int status) {
		return eiReply(ipb, status, 0, new byte[0]);
	}

	static byte[] idData(int id) {
		byte[] r = new byte[8];
		Bytes.putLE(r, 0, 4, id);
		return r;
	}

	/** SCSI commands started through the pass-through (0x18 operation 1): tag -> data to receive. */
	private final Map<Long, byte[]> scsiCmds = new HashMap<Long, byte[]>();
	/** The response of each started command (an ATA command's output registers), by tag. */
	private final Map<Long, byte[]> scsiResponses = new HashMap<Long, byte[]>();
	private long nextTag = 1;

	/**
	 * Issue SCSI command (0x18): operation at 4, parameters from 8. 1 start (channel 8, id 9-10,
	 * LUN 11, total length 16-19, CDB from 24), 2 send, 3 receive (tag 8-15, offset 16-19, length
	 * 20-23), 4 response (tag 8-15). Reply data: IO status (2), target status (1), SCSI status (1),
	 * tag (8), bytes copied (4), sense length (4), then the data received (the response with
	 * operation 4). Options bit 0x02 (at 12) carries an ATA command in register form, which only a
	 * SATA drive takes (ataCommand). A drive answers INQUIRY (standard, and the VPD pages 0x00 and
	 * 0x80 unit serial number), a SAS drive LOG SENSE of its port page; any other command, or no
	 * drive at the address, ends in CHECK CONDITION.
	 */
	private byte[] scsi(byte[] ipb) {
		int op = ipb[4] & 0xFF;
		byte[] r = new byte[20];
		if (op == 1) {
			byte[] data = null, response = new byte[0];
			boolean ata = (ipb[12] & 0x02) != 0;
			for (Drive d : drives) {
				if (d.ch != (ipb[8] & 0xFF) || d.id != Bytes.getInt(ipb, 9, 2) || d.lun != (ipb[11] & 0xFF))
					continue;
				if (!ata) {
					data = scsiData(d, Bytes.copy(ipb, 24, ipb.length - 24));
				} else if (d.sata) {
					byte[][] a = ataCommand(d, Bytes.copy(ipb, 24, ipb.length - 24));
					if (a != null) {
						data = a[0];
						response = a[1];
					}
				}
			}
			if ((ipb[8] & 0xFF) == SES_CH && Bytes.getInt(ipb, 9, 2) == SES_ID && ipb[11] == 0)
				data = sesData(Bytes.copy(ipb, 24, ipb.length - 24), Bytes.getInt(ipb, 16, 4));
			if (data == null) {
				r[2] = 0x02;
				return eiReply(ipb, ST_OK, 0, r);
			}
			long tag = nextTag++;
			scsiCmds.put(tag, data);
			scsiResponses.put(tag, response);
			Bytes.putLE(r, 4, 8, tag);
			return eiReply(ipb, ST_OK, 0, r);
		}
		long tag = Bytes.getLE(ipb, 8, 8);
		byte[] data = scsiCmds.get(tag);
		if (data == null) {
			Bytes.putLE(r, 0, 2, 1);
			return eiReply(ipb, ST_OK, 0, r);
		}
		Bytes.putLE(r, 4, 8, tag);
		if (op == 3) {
			int off = Bytes.getInt(ipb, 16, 4);
			int n = Math.max(0, Math.min(Bytes.getInt(ipb, 20, 4), data.length - off));
			Bytes.putLE(r, 12, 4, n);
			r = Bytes.concat(r, Bytes.copy(data, off, n));
		} else if (op == 4) {
			scsiCmds.remove(tag);
			byte[] response = scsiResponses.remove(tag);
			Bytes.putLE(r, 16, 4, response.length);
			r = Bytes.concat(r, response);
		}
		return eiReply(ipb, ST_OK, 0, r);
	}

	/** The SES device of the SAS expander the drives sit behind: drive channel and SCSI id. */
	static final int SES_CH = 2, SES_ID = 120;

	/**
	 * Data the SES device returns, cut to length; null = not supported. READ BUFFER (0x3C) mode 1
	 * buffer 3: the SAS handle table, 8 bytes an entry (handle big-endian (4), logical channel,
	 * level, phy count, 0), ended by handle 0xFFFFFFFF. Each SAS drive channel has the
	 * controller's port (handle 0, level 0, 4 phys); a channel with drives has the expander
	 * behind it (level 1, a phy per drive and the 2 phys of its wide link). Buffer 0: the handles
	 * (4 bytes each, big-endian) of the SES device's channel, ended by 0xFFFFFFFF; buffer 1 the
	 * error log of one phy (handle at 3-6, phy at 7), buffer 2 clears it (sesPhyLog).
	 */
	private byte[] sesData(byte[] cdb, int length) {
		if (cdb.length < 3 || (cdb[0] & 0xFF) != 0x3C || (cdb[1] & 0x1F) != 1)
			return null;
		if (cdb[2] == 0) {
			byte[] r = new byte[12]; // handle 0 (the controller's port), the expander's, the end
			for (int i = 0; i < 4; i++)
				r[4 + i] = (byte) (sesHandle() >> (8 * (3 - i)));
			java.util.Arrays.fill(r, 8, 12, (byte) 0xFF);
			return Bytes.copy(r, 0, Math.min(length, r.length));
		}
		if ((cdb[2] == 1 || cdb[2] == 2) && cdb.length >= 8)
			return sesPhyLog(cdb[2] == 2, (int) Bytes.getLE(new byte[] {cdb[6], cdb[5], cdb[4], cdb[3]}, 0, 4), cdb[7] & 0xFF, length);
		if (cdb[2] != 3)
			return null;
		byte[] r = new byte[Math.max(length, 8)];
		int e = 0;
		for (Chan c : channels) {
			if (c.type != 0x05 || c.mode != 0 || e + 24 > r.length)
				continue;
			r[e + 4] = (byte) c.logical;
			r[e + 6] = 4;
			e += 8;
			int n = 0;
			for (Drive d : drives)
				if (d.ch == c.logical)
					n++;
			if (n == 0)
				continue;
			int handle = 0x5000 + c.logical;
			for (int i = 0; i < 4; i++)
				r[e + i] = (byte) (handle >> (8 * (3 - i)));
			r[e + 4] = (byte) c.logical;
			r[e + 5] = 1;
			r[e + 6] = (byte) (n + 2);
			e += 8;
		}
		for (int i = 0; i < 4; i++)
			r[e + i] = (byte) 0xFF;
		return Bytes.copy(r, 0, Math.min(length, r.length));
	}

	/** Handle of the expander behind the SES device's channel (the channel holds drives). */
	private static int sesHandle() {
		return 0x5000 + SES_CH;
	}

	/**
	 * Phy error log of the SES device's channel (READ BUFFER buffer 1): 0 phy, 2-3 what the phy
	 * leads to (big-endian: the slot of the drive on an expander phy, 0xFFFE the wide link in
	 * towards the controller, 0xFFFD the controller's phys out to the expander, 0xFFFF nothing),
	 * then the invalid dword, running disparity error, loss of dword synchronisation and phy
	 * reset problem counts (4 each, big-endian). Handle 0 is the controller's port (4 phys, 2 of
	 * them in the wide link), the expander has a phy per drive slot and the 2 of the wide link.
	 * No link errors occur on the stand-in's links: every count is 0, and clearing (buffer 2)
	 * leaves them so; a phy the handle does not have is cleared without data. null for a handle
	 * the channel does not have.
	 */
	private byte[] sesPhyLog(boolean clear, int handle, int phy, int length) {
		List<Drive> onCh = new ArrayList<Drive>();
		for (Drive d : drives)
			if (d.ch == SES_CH)
				onCh.add(d);
		if (handle != 0 && handle != sesHandle())
			return null;
		if (clear)
			return new byte[0];
		int map;
		if (handle == 0)
			map = phy < 2 ? 0xFFFD : phy < 4 ? 0xFFFF : -1;
		else
			map = phy < onCh.size() ? onCh.get(phy).slot : phy < onCh.size() + 2 ? 0xFFFE : -1;
		if (map < 0)
			return null;
		byte[] r = new byte[20];
		r[0] = (byte) phy;
		r[2] = (byte) (map >> 8);
		r[3] = (byte) map;
		return Bytes.copy(r, 0, Math.min(length, r.length));
	}

	/** Data a drive returns for a CDB, cut to its allocation length; null = not supported. */
	private static byte[] scsiData(Drive d, byte[] cdb) {
		if (cdb.length >= 10 && (cdb[0] & 0xFF) == 0x4D && !d.sata)
			return logSense(d, cdb);
		if (cdb.length < 6 || (cdb[0] & 0xFF) != 0x12)
			return null;
		byte[] r;
		if ((cdb[1] & 1) == 1) {
			int page = cdb[2] & 0xFF;
			if (page == 0x00) {
				r = new byte[] {0, 0, 0, 2, 0x00, (byte) 0x80};
			} else if (page == 0x80) {
				byte[] sn = d.serialNo.getBytes(StandardCharsets.US_ASCII);
				r = new byte[4 + sn.length];
				r[1] = (byte) 0x80;
				r[3] = (byte) sn.length;
				System.arraycopy(sn, 0, r, 4, sn.length);
			} else {
				return null;
			}
		} else {
			r = new byte[36];
			r[2] = 5;
			r[3] = 2;
			r[4] = 31;
			Bytes.putText(r, 8, 8, "RAIDSTUB");
			Bytes.putText(r, 16, 16, d.modelName);
			Bytes.putText(r, 32, 4, d.fw);
		}
		int alloc = (cdb[3] & 0xFF) << 8 | (cdb[4] & 0xFF);
		return Bytes.copy(r, 0, Math.min(alloc, r.length));
	}

	/**
	 * LOG SENSE (0x4D, page code in the low 6 bits of byte 2, allocation length at 7-8) of a SAS
	 * drive: page 0x00 lists the pages, page 0x18 (protocol-specific port) has one parameter per
	 * port of the dual-port drive: protocol 6 (SAS), one phy, its 44-byte descriptor (attached
	 * device, link rate, SAS addresses, then the invalid dword, running disparity error, loss of
	 * dword synchronisation and phy reset problem counts). Port 1 is attached to the expander,
	 * port 2 to nothing; no link errors occur on the stand-in's links, so every count is 0.
	 */
	private static byte[] logSense(Drive d, byte[] cdb) {
		int page = cdb[2] & 0x3F;
		byte[] r;
		if (page == 0x00) {
			r = new byte[] {0, 0, 0, 2, 0x00, 0x18};
		} else if (page == 0x18) {
			r = new byte[4 + 2 * 56];
			r[0] = 0x18;
			r[3] = (byte) (2 * 56); // page length (big-endian at 2-3)
			long sas = 0x5000D02300000000L | (long) d.slot << 8;
			for (int port = 0; port < 2; port++) {
				int p = 4 + port * 56;
				r[p + 1] = (byte) (port + 1);
				r[p + 2] = 0x03;
				r[p + 3] = 52;
				r[p + 4] = 6;
				r[p + 7] = 1;
				int e = p + 8;
				r[e + 1] = 0;
				r[e + 3] = 44;
				r[e + 4] = (byte) (port == 0 ? 0x20 : 0); // attached: an expander
				r[e + 5] = (byte) (port == 0 ? 0x0A : 0x01); // 6 Gb/s, or no device attached
				r[e + 6] = 0x00;
				r[e + 7] = 0x08; // SSP target port
				for (int i = 0; i < 8; i++) {
					r[e + 8 + i] = (byte) ((sas + port) >> (8 * (7 - i)));
					if (port == 0)
						r[e + 16 + i] = (byte) ((0x5000D02300005000L + SES_CH) >> (8 * (7 - i)));
				}
				r[e + 24] = (byte) (port == 0 ? d.slot - 1 : 0);
			}
		} else {
			return null;
		}
		int alloc = (cdb[7] & 0xFF) << 8 | (cdb[8] & 0xFF);
		return Bytes.copy(r, 0, Math.min(alloc, r.length));
	}

	/**
	 * An ATA command in register form to a SATA drive: 2-3 timeout, 4-5 register counts, 6-19
	 * seven {register, value} pairs (1 features, 2 sector count, 3-5 LBA low / mid / high, 6
	 * device, 7 command), 20-26 the registers to return. Returns {data in, response}: the response
	 * holds from byte 20 a {register, value} pair for each register asked (1 error, 2 sector count,
	 * 3-5 LBA, 6 device, 7 status). IDENTIFY DEVICE (0xEC) returns the identify block, CHECK
	 * POWER MODE (0xE5) the power mode in the sector count (0xFF: active or idle, the drives
	 * spin); any other command is aborted (null).
	 */
	private static byte[][] ataCommand(Drive d, byte[] cdb) {
		if (cdb.length < 27)
			return null;
		int[] reg = new int[8];
		for (int i = 6; i < 20; i += 2)
			if ((cdb[i] & 0xFF) >= 1 && (cdb[i] & 0xFF) <= 7)
				reg[cdb[i] & 0xFF] = cdb[i + 1] & 0xFF;
		byte[] data;
		if (reg[7] == 0xEC) {
			data = identify(d);
		} else if (reg[7] == 0xE5) {
			data = new byte[0];
			reg[2] = 0xFF;
		} else {
			return null;
		}
		reg[1] = 0;
		reg[7] = 0x50; // status: ready, seek complete
		byte[] rsp = new byte[20 + 14];
		for (int i = 0; i < 7; i++) {
			int n = cdb[20 + i] & 0xFF;
			rsp[20 + 2 * i] = (byte) n;
			rsp[21 + 2 * i] = (byte) (n >= 1 && n <= 7 ? reg[n] : 0);
		}
		return new byte[][] {data, rsp};
	}

	/**
	 * The IDENTIFY DEVICE block of a SATA drive (256 little-endian words; strings two characters a
	 * word, the first in the high byte): serial number (words 10-19), firmware (23-26), model
	 * (27-46), LBA (49), 28-bit and 48-bit capacity (60-61, 100-103), SMART supported and enabled
	 * (82, 85 bit 0), 48-bit addressing (83, 86 bit 10).
	 */
	private static byte[] identify(Drive d) {
		byte[] r = new byte[512];
		ataText(r, 10, 20, d.serialNo);
		ataText(r, 23, 8, d.fw);
		ataText(r, 27, 40, d.modelName);
		Bytes.putLE(r, 0, 2, 0x0040);
		Bytes.putLE(r, 49 * 2, 2, 0x0200);
		Bytes.putLE(r, 60 * 2, 4, Math.min(d.sectors, 0x0FFFFFFFL));
		Bytes.putLE(r, 82 * 2, 2, 0x4001);
		Bytes.putLE(r, 83 * 2, 2, 0x4400);
		Bytes.putLE(r, 84 * 2, 2, 0x4000);
		Bytes.putLE(r, 85 * 2, 2, 0x4001);
		Bytes.putLE(r, 86 * 2, 2, 0x0400);
		Bytes.putLE(r, 87 * 2, 2, 0x4000);
		Bytes.putLE(r, 100 * 2, 8, d.sectors);
		return r;
	}

	/** An ATA string of len characters (blank padded) from word w on. */
	private static void ataText(byte[] r, int w, int len, String t) {
		for (int i = 0; i < len; i++) {
			char c = i < t.length() ? t.charAt(i) : ' ';
			r[w * 2 + (i ^ 1)] = (byte) c;
		}
	}

	/** Runs one EI command; secondary: sent to the partner controller (there is none here). */
	public synchronized byte[] ei(byte[] ipb, boolean secondary) {
		if (ipb.length < 4)
			return eiReply(new byte[4], ST_INVALID, 0, new byte[0]);
		int code = Bytes.getInt(ipb, 2, 2);
		if (secondary)
			return status(ipb, ST_NOT_FOUND);
		ldTasks.tick();
		switch (code) {
			case 0x01:
				return getPage(ipb);
			case 0x02:
				return setPage(ipb);
			case 0x05:
				return getTime(ipb);
			case 0x06:
				return setTime(ipb);
			case 0x08:
				return misc(ipb);
			case 0x11:
				return getChannel(ipb);
			case 0x12:
				return setChannel(ipb);
			case 0x18:
				return scsi(ipb);
			case 0x21:
				return driveList(ipb);
			case 0x22:
				return getDrive(ipb);
			case 0x29:
				return peripheralStatus(ipb);
			case 0x2A:
				// enclosure service units: the controller board and the subsystem's enclosure
				return eiReply(ipb, ST_OK, 0, enclosure.logicalUnits());
			case 0x2B: {
				byte[] st = enclosure.status(Bytes.getInt(ipb, 4, 4));
				return st == null ? status(ipb, ST_NOT_FOUND) : eiReply(ipb, ST_OK, 0, st);
			}
			case 0x2C:
				return status(ipb, enclosure.configure(ipb) ? ST_OK : ST_NOT_FOUND);
			case 0x2A01: { // general target 0x2A (flag 1 at byte 2): a device's FRU ID record
				byte[] fru = enclosure.fruId(ipb);
				return fru == null ? status(ipb, ST_NOT_FOUND) : eiReply(ipb, ST_OK, 0, fru);
			}
			case 0x2D: {
				byte[] prm = enclosure.parameter(ipb);
				return prm == null ? status(ipb, ST_NOT_FOUND) : eiReply(ipb, ST_OK, 0, prm);
			}
			case 0x31:
				return ldList(ipb);
			case 0x32:
				return getLD(ipb);
			case 0x33:
				return setLD(ipb);
			case 0x34: {
				int st = deleteLD(Bytes.getInt(ipb, 4, 4));
				return status(ipb, st);
			}
			case 0x35:
				return spare(ipb);
			case 0x37:
				return ldTasks.request(ipb);
			case 0x39:
				return ldTasks.progress(ipb);
			case 0x41:
				return getPartitions(ipb);
			case 0x42:
				return setPartition(ipb);
			case 0x51:
				return getLunDefs(ipb);
			case 0x52:
				return setLunDef(ipb);
			case 0x53: {
				int ch = ipb[4] & 0xFF, id = ipb[5] & 0x7F, lun = ipb[6] & 0xFF;
				List<LunMap> l = mapsOn(ch, id, lun);
				if (l.isEmpty())
					return status(ipb, ST_NOT_FOUND);
				maps.removeAll(l);
				return status(ipb, ST_OK);
			}
			case 0x59:
				return hostIds(ipb);
			case 0x61: {
				byte[] r = new byte[4 + lvs.size() * 4];
				Bytes.putLE(r, 0, 2, lvs.size());
				for (int i = 0; i < lvs.size(); i++)
					Bytes.putLE(r, 4 + i * 4, 4, lvs.get(i).id);
				return eiReply(ipb, ST_OK, 0, r);
			}
			case 0x62: {
				LV v = lv(Bytes.getInt(ipb, 4, 4));
				return v == null ? status(ipb, ST_NOT_FOUND) : eiReply(ipb, ST_OK, 0, lvRecord(v));
			}
			case 0x63:
				return setLV(ipb);
			case 0x64:
				return status(ipb, deleteLV(Bytes.getInt(ipb, 4, 4)));
			case 0x89: {
				// the host load comes in through the external host channels
				List<Integer> hosts = new ArrayList<Integer>();
				for (Chan c : channels)
					if (onHostBoard(c))
						hosts.add(c.logical);
				List<int[]> drv = new ArrayList<int[]>();
				for (Drive d : drives)
					drv.add(new int[] {d.ch, d.id});
				byte[] st = statistics.get(ipb, hosts, drv);
				return st == null ? status(ipb, ST_NOT_FOUND) : eiReply(ipb, ST_OK, 0, st);
			}
			case 0x81:
				return readEvents(ipb);
			case 0x8A:
				statistics.control(ipb[4] & 0xFF, ipb[5] & 0xFF);
				return status(ipb, ST_OK);
			case 0x92:
				statistics.interval(Bytes.getInt(ipb, 4, 4));
				return status(ipb, ST_OK);
			default:
				return fromStore(ipb, code);
		}
	}

	/**
	 * Read events (0x81): 4 source mask, 5 lowest severity (0 = any), 8-11 the first index. Reply
	 * data: 0-3 the index asked, 4-7 the index of the last record looked at (0 when none is left), then
	 * up to 10 records of the event log (the 528-byte form) from that index on.
	 */
	private byte[] readEvents(byte[] ipb) {
		int severity = ipb[5] & 0xFF;
		long index = Bytes.getLE(ipb, 8, 4);
		byte[] all = events.read(index, 8 + 1000 * EventLog.RECORD_SIZE);
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		long first = Bytes.getLE(all, 4, 4), last = 0;
		for (int i = 0; 8 + (i + 1) * EventLog.RECORD_SIZE <= all.length && o.size() < 10 * EventLog.RECORD_SIZE; i++) {
			int off = 8 + i * EventLog.RECORD_SIZE;
			last = first + i;
			if (severity == 0 || (all[off + 1] & 0xFF) >= severity)
				o.write(all, off, EventLog.RECORD_SIZE);
		}
		byte[] r = new byte[8 + o.size()];
		Bytes.putLE(r, 0, 4, index);
		Bytes.putLE(r, 4, 4, last);
		System.arraycopy(o.toByteArray(), 0, r, 8, o.size());
		return eiReply(ipb, ST_OK, 0, r);
	}

	/**
	 * EI commands without a model: an odd function code reads, the next (even) code writes. The
	 * key is the read code and the command's parameter bytes 4-7; a read answers the data last
	 * written (zero-filled at first).
	 */
	private byte[] fromStore(byte[] ipb, int code) {
		int readCode = (code & 1) == 1 ? code : code - 1;
		String key = readCode + ":" + Bytes.getLE(ipb, 4, 4);
		if ((code & 1) == 0 && ipb.length > 8) {
			store.put(key, Bytes.copy(ipb, 8, ipb.length - 8));
			return status(ipb, ST_OK);
		}
		byte[] data = store.get(key);
		if (data == null)
			data = new byte[256];
		return eiReply(ipb, ST_OK, 0, data);
	}

	/** Get page: bytes 6-7 page/subpage; reply data 0 page, 1 subpage, 2-3 length, page bytes from 12. */
	private byte[] getPage(byte[] ipb) {
		int page = ipb.length > 6 ? ipb[6] & 0xFF : 0;
		int sub = ipb.length > 7 ? ipb[7] & 0xFF : 0;
		byte[] p = pages.get(pageKey(page, sub));
		if (ipb.length >= 16 && !(page == 1 && sub == 2)) {
			// valid values of a field with its specific parameter: data index (3) and bit (1) last
			return validValues(ipb, Bytes.getInt(ipb, ipb.length - 4, 3));
		}
		if (p == null) {
			if (page == 1 && sub == 2) {
				// controller object interface (data services)
				return dataServices.request(ipb);
			}
			return fromStore(ipb, 1);
		}
		byte[] r = new byte[4 + p.length];
		r[0] = (byte) page;
		r[1] = (byte) sub;
		Bytes.putLE(r, 2, 2, p.length);
		System.arraycopy(p, 0, r, 4, p.length);
		return eiReply(ipb, ST_OK, 0, r);
	}

	/**
	 * Set page (0x02): 8-byte header, then either the data length at 8 and the blocks from 12,
	 * or a 4-byte specific parameter at 8, the length at 12 and the blocks from 16. The form
	 * without data (length 0, a data index at 12) asks the valid values of a field
	 * (CreateEICmd.getPageValidValueList).
	 */
	private byte[] setPage(byte[] ipb) {
		int page = ipb[6] & 0xFF, sub = ipb[7] & 0xFF;
		int len = Bytes.getInt(ipb, 8, 2);
		if (len == 0 && ipb.length == 16) {
			int dataIndex = Bytes.getInt(ipb, 12, 4);
			if (page == 6 && sub == 2 && dataIndex == MEDIA_SCAN_PERIOD_INDEX)
				return validValues(ipb, dataIndex, MEDIA_SCAN_PERIODS);
			return validValues(ipb, dataIndex);
		}
		byte[] spec = new byte[0];
		int dataOff = 12;
		if (12 + len != ipb.length && ipb.length >= 16 && 16 + Bytes.getInt(ipb, 12, 2) == ipb.length) {
			spec = Bytes.copy(ipb, 8, 4);
			len = Bytes.getInt(ipb, 12, 2);
			dataOff = 16;
		}
		if (!pages.containsKey(pageKey(page, sub)))
			return fromStore(ipb, 2);
		boolean ok = applyPageBlocks(page, sub, spec, Bytes.copy(ipb, dataOff, len));
		return status(ipb, ok ? ST_OK : ST_INVALID);
	}

	/**
	 * Valid values of a page field (validValueList.def): the data index asked, the value count,
	 * bytes per value, base and default index and the values. The stand-in lists 0..15.
	 */
	private byte[] validValues(byte[] ipb, int dataIndex) {
		int[] values = new int[16];
		for (int i = 0; i < values.length; i++)
			values[i] = i;
		return validValues(ipb, dataIndex, values);
	}

	/** Data index of the media-scan task period (drive parameter page 6/2, CREATE / Device.getScheduleValueList). */
	static final int MEDIA_SCAN_PERIOD_INDEX = 20;
	/** The media-scan periods the controller offers, in seconds: half an hour to four weeks. */
	static final int[] MEDIA_SCAN_PERIODS = {1800, 3600, 7200, 14400, 21600, 43200, 86400, 172800, 259200, 604800,
			1209600, 2419200};

	private byte[] validValues(byte[] ipb, int dataIndex, int[] values) {
		DefLayout d = DefLayout.get("validValueList.def");
		int n = values.length;
		int base = Math.max(d.offset("ValueList"), 12);
		byte[] r = new byte[base + n * 4];
		d.put(r, "DataIndex", dataIndex);
		d.put(r, "NumberofValuesInList", n);
		d.put(r, "BytesPerValue", 4);
		d.put(r, "BaseIndex", 0);
		d.put(r, "DefaultIndex", 0);
		for (int i = 0; i < n; i++)
			Bytes.putLE(r, base + i * 4, 4, values[i]);
		return eiReply(ipb, ST_OK, 0, r);
	}

	/**
	 * Date and time (0x05): seconds since 2000-01-01 (4) at 8, zone minutes (2) at 12, boot time
	 * (4) at 16 (the new form, minor 2, page 0: daylight saving flag at 14; page 1: the daylight
	 * saving records as last set).
	 */
	private byte[] getTime(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		if (minor >= 2 && ipb.length > 4 && ipb[4] == 1) {
			byte[] d = store.get("dst");
			return eiReply(ipb, ST_OK, 0, d == null ? new byte[8] : d);
		}
		byte[] r = new byte[12];
		Bytes.putLE(r, 0, 4, System.currentTimeMillis() / 1000 + clockOffset - BASETIME);
		Bytes.putLE(r, 4, 2, zoneMinutes);
		Bytes.putLE(r, 8, 4, bootTime - BASETIME);
		return eiReply(ipb, ST_OK, 0, r);
	}

	/**
	 * Set date and time (0x06): 12-byte records {field, mask, value}; field 4 = seconds since
	 * 2000-01-01, field 5 = zone minutes. Old form: length at 4, records from 8. New form
	 * (minor 2): page code at 6, length at 8, records from 12; page 1 holds the daylight saving
	 * records (1 city, 2 offset, 3 start, 4 end), kept as sent.
	 */
	private byte[] setTime(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		byte[] b;
		if (minor >= 2) {
			b = Bytes.copy(ipb, 12, Bytes.getInt(ipb, 8, 2));
			if ((ipb[6] & 0xFF) == 1) {
				byte[] d = new byte[8 + b.length];
				Bytes.putLE(d, 0, 4, b.length / 12);
				System.arraycopy(b, 0, d, 8, b.length);
				store.put("dst", d);
				return status(ipb, ST_OK);
			}
		} else {
			b = Bytes.copy(ipb, 8, Bytes.getInt(ipb, 4, 2));
		}
		if (b.length < 12)
			return status(ipb, ST_INVALID);
		for (int i = 0; i + 12 <= b.length; i += 12) {
			int field = Bytes.getInt(b, i, 4);
			long value = Bytes.getLE(b, i + 8, 4);
			if (field == 4)
				clockOffset = value + BASETIME - System.currentTimeMillis() / 1000;
			else if (field == 5)
				zoneMinutes = (int) value;
			else
				return status(ipb, ST_INVALID);
		}
		return status(ipb, ST_OK);
	}

	/** Stripe size values of the list below (2^n sectors), list index 0 first. */
	private static final int[] STRIPE_VALUES = {5, 6, 7, 8, 9, 10, 11};

	/**
	 * The stripe a create or migrate block asks for by its index in the level's list (above), as
	 * the drive record holds it: 2^n bytes (n = sector power + 9). NRAID has no list and gets
	 * 128 KB. -1 when the index is not in the list.
	 */
	static int stripeShift(int raid, int index) {
		if (raid <= 1)
			return 17;
		if (index < 0 || index >= STRIPE_VALUES.length)
			return -1;
		return STRIPE_VALUES[index] + 9;
	}

	/**
	 * Stripe sizes of a RAID level (logical drive command with id 0, list 3): a valid-value list
	 * of stripe size indexes (2^n sectors, as "show stripe" reads them): 16 KB .. 1 MB, default
	 * 128 KB (64 KB for RAID1).
	 */
	private byte[] stripeValues(byte[] ipb, int raid) {
		DefLayout d = DefLayout.get("validValueList.def");
		int[] values = STRIPE_VALUES;
		int base = Math.max(d.offset("ValueList"), 12);
		byte[] r = new byte[base + values.length];
		d.put(r, "DataIndex", raid);
		d.put(r, "NumberofValuesInList", values.length);
		d.put(r, "BytesPerValue", 1);
		d.put(r, "BaseIndex", 0);
		d.put(r, "DefaultIndex", raid == 3 ? 2 : 3);
		for (int i = 0; i < values.length; i++)
			r[base + i] = (byte) values[i];
		return eiReply(ipb, ST_OK, 0, r);
	}

	/** Scheduled tasks by identifier (descriptors as scheduleDescriptor.def lays them out). */
	private final java.util.TreeMap<Integer, byte[]> tasks = new java.util.TreeMap<Integer, byte[]>();
	private int nextTask = 1;
	static final int MAX_TASKS = 16;

	/**
	 * Scheduled tasks (misc 0x14, operation at 8). 0 lists: data 0-3 the next free sequence
	 * number (0xFFFFFFFF when the list is full), 4-5 the count, then the descriptors. 1 adds the
	 * descriptor from 16 (its byte 2 = length / 4) under the sequence number at 12, which must be
	 * the free one; the controller writes it as the task's identifier (descriptor 4-7). 2 removes
	 * the task whose identifier is at 12.
	 */
	private byte[] scheduledTasks(byte[] ipb) {
		int op = ipb[8] & 0xFF;
		if (op == 0) {
			java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
			byte[] head = new byte[8];
			Bytes.putLE(head, 0, 4, tasks.size() >= MAX_TASKS ? 0xFFFFFFFFL : nextTask);
			Bytes.putLE(head, 4, 2, tasks.size());
			o.write(head, 0, 8);
			for (byte[] d : tasks.values())
				o.write(d, 0, d.length);
			return eiReply(ipb, ST_OK, 0, o.toByteArray());
		}
		if (op == 1) {
			int seq = Bytes.getInt(ipb, 12, 4);
			int len = ipb.length > 18 ? (ipb[18] & 0xFF) * 4 : 0;
			if (seq != nextTask || tasks.size() >= MAX_TASKS || len < 32)
				return status(ipb, ST_INVALID);
			byte[] d = Bytes.copy(ipb, 16, len);
			Bytes.putLE(d, 4, 4, seq);
			tasks.put(seq, d);
			nextTask++;
			return status(ipb, ST_OK);
		}
		if (op == 2)
			return status(ipb, tasks.remove(Bytes.getInt(ipb, 12, 4)) != null ? ST_OK : ST_NOT_FOUND);
		return status(ipb, ST_INVALID);
	}

	/** Misc (0x08): sub-code at 4. */
	private byte[] misc(byte[] ipb) {
		int sub = ipb.length > 4 ? ipb[4] & 0xFF : 0;
		switch (sub) {
			case 0x14:
				return scheduledTasks(ipb);
			case 0x11: {
				// password: 8 operation (kind * 2 checks, kind * 2 + 1 sets; kind 0 = controller),
				// 11 length, 12 the password
				int op = ipb[8] & 0xFF;
				int len = ipb[11] & 0xFF;
				String pwd = new String(ipb, 12, Math.min(len, ipb.length - 12), StandardCharsets.UTF_8);
				int kind = op / 2;
				String cur = kind == 0 ? password : otherPasswords.getOrDefault(kind, "");
				if ((op & 1) == 1) {
					if (kind == 0)
						password = pwd;
					else
						otherPasswords.put(kind, pwd);
					return status(ipb, ST_OK);
				}
				return status(ipb, cur.equals(pwd) ? ST_OK : ST_PASSWORD);
			}
			case 0x84:
				return cfgData(ipb);
			case 0x01:
				return resetShutdown(ipb);
			case 0x21:
				// mute: the buzzer stops until the next alarm
				buzzer = false;
				return status(ipb, ST_OK);
			case 0x82:
				return firmwareDownload(ipb);
			default: {
				// other misc functions (sub-code 4, operation 8): a request with data stores it,
				// one without reads what was stored (zero-filled at first)
				String key = "misc:" + sub + ":" + (ipb.length > 8 ? ipb[8] & 0xFF : 0);
				if (ipb.length > 12) {
					store.put(key, Bytes.copy(ipb, 12, ipb.length - 12));
					return eiReply(ipb, ST_OK, 0, new byte[16]);
				}
				byte[] d = store.get(key);
				return eiReply(ipb, ST_OK, 0, d == null ? new byte[256] : d);
			}
		}
	}

	/** Shut down (misc 1): the cache is flushed and host I/O stops until a reset. */
	private boolean shutDown = false;
	/** The alarm buzzer: it sounds when an error or critical event is logged, until muted. */
	private boolean buzzer = false;

	/** An event the controller logs (severity 1 information .. 4 critical): errors sound the buzzer. */
	public synchronized void alarm(int severity) {
		if (severity >= 3)
			buzzer = true;
	}

	public synchronized boolean buzzerOn() {
		return buzzer;
	}

	/**
	 * Reset and shutdown (misc 1, operation at 8): 0 resets (the controller starts again and
	 * serves I/O, its statistics cleared); 2 (boot and shut down) and 3 (shut down only) flush the
	 * cache and stop host I/O, reply data 0-3 3 = shut down; 4 asks the shutdown state without
	 * changing it (0 no shutdown, 3 complete). 1 engages downloaded firmware, of which the
	 * controller holds none (a download is refused when whole).
	 */
	private byte[] resetShutdown(byte[] ipb) {
		int op = ipb.length > 8 ? ipb[8] & 0xFF : -1;
		if (op == 0) {
			shutDown = false;
			statistics.restart();
			return eiReply(ipb, ST_OK, 0, idData(0));
		}
		if (op == 4)
			return eiReply(ipb, ST_OK, 0, idData(shutDown ? 3 : 0));
		if (op == 2 || op == 3) {
			shutDown = true;
			statistics.halt();
			return eiReply(ipb, ST_OK, 0, idData(3));
		}
		return status(ipb, ST_INVALID);
	}

	/** Peripheral device status (0x29): flag 0x80 while shut down, no partner controller (status 0). */
	private byte[] peripheralStatus(byte[] ipb) {
		DefLayout d = DefLayout.get("peripheralDeviceStatus.def");
		byte[] r = new byte[Math.max(d.size(), 12)];
		d.put(r, "DeviceStatusFlags", shutDown ? 0x80 : 0);
		d.put(r, "DeviceStatusMask", 0x81);
		d.put(r, "RedundantControllerStatus", 0);
		return eiReply(ipb, ST_OK, 0, r);
	}

	/** Firmware download in progress (misc 0x82): the bytes announced and those received so far. */
	private byte[] fwImage;
	private int fwReceived;

	/**
	 * Firmware / boot record download (misc 0x82). The first record (8-11 zero) announces the boot
	 * record, firmware and BIOS lengths at 12, 16 and 20 (minor 2: the firmware length in 8 bytes,
	 * the BIOS length at 24); each later record carries its length at 8, its offset at 12 (8 bytes
	 * with minor 2) and its data from 16 (20), in order. Minor 0 carries the lengths at 8, 12, 16
	 * and the whole image from 20. The controller checks a whole image before it burns it; the
	 * stand-in knows no firmware image format, so it refuses a whole image as one it cannot use
	 * and keeps its firmware.
	 */
	private byte[] firmwareDownload(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		if (minor == 0)
			return status(ipb, ST_INVALID); // the whole image at once: checked and refused
		int head = minor == 2 ? 20 : 16;
		long len = Bytes.getLE(ipb, 8, 4);
		if (len == 0 && ipb.length == (minor == 2 ? 28 : 24)) {
			long total = Bytes.getLE(ipb, 12, 4) + (minor == 2 ? Bytes.getLE(ipb, 16, 8) + Bytes.getLE(ipb, 24, 4)
					: Bytes.getLE(ipb, 16, 4) + Bytes.getLE(ipb, 20, 4));
			if (total <= 0 || total > 256L * 1024 * 1024)
				return status(ipb, ST_INVALID);
			fwImage = new byte[(int) total];
			fwReceived = 0;
			return status(ipb, ST_OK);
		}
		long off = Bytes.getLE(ipb, 12, minor == 2 ? 8 : 4);
		if (fwImage == null || off != fwReceived || ipb.length != head + len || off + len > fwImage.length) {
			fwImage = null;
			return status(ipb, ST_INVALID);
		}
		System.arraycopy(ipb, head, fwImage, fwReceived, (int) len);
		fwReceived += len;
		if (fwReceived < fwImage.length)
			return status(ipb, ST_OK);
		fwImage = null;
		return status(ipb, ST_INVALID);
	}

	/** Feature ids of the licence table (1 EonPath ... 23 advanced tiering). */
	static final int LICENCE_FEATURES = 23;
	/** Expire day that means "not licensed". */
	static final int EXPIRE_NOT_LICENSED = 65534;
	/** Licence step status: failed (with a detail code). */
	static final int LIC_STEP_FAILED = 0xFFFE;

	/**
	 * Licences (misc 0x84): 8 = 0x21 reads the key information of a key type (10-11: 0 official,
	 * 1 trial): 0 key sequence, 4 flags (0: no key can be activated), 8 dummy key type, 12 backplane
	 * serial, 16 firmware support version, 20 feature count, then 12-byte entries (id, amount at 4,
	 * expire day at 8, second amount at 10). No feature licence is bought: every feature is listed
	 * with amount 0 and the "not licensed" expire day. 0x22 (key download, activation) is refused.
	 */
	private byte[] licence(byte[] ipb) {
		int op = ipb[8] & 0xFF;
		if (op == 0x21) {
			byte[] r = new byte[24 + LICENCE_FEATURES * 12];
			Bytes.putLE(r, 12, 4, serial & 0xFFFF);
			Bytes.putLE(r, 20, 4, LICENCE_FEATURES);
			for (int i = 0; i < LICENCE_FEATURES; i++) {
				int e = 24 + i * 12;
				Bytes.putLE(r, e, 2, i + 1);
				Bytes.putLE(r, e + 4, 4, 0);
				Bytes.putLE(r, e + 8, 2, EXPIRE_NOT_LICENSED);
				Bytes.putLE(r, e + 10, 2, 0);
			}
			return eiReply(ipb, ST_OK, 0, r);
		}
		return eiReply(ipb, LIC_STEP_FAILED, 1, new byte[0]);
	}

	/** Configuration image being downloaded (misc 0x84, 8 = 2), and the copy saved to the reserved space. */
	private byte[] cfgIn;
	private byte[] cfgReserved;

	/**
	 * Misc 0x84 operations other than the licence ones: 8 = 1 uploads the configuration (NVRAM)
	 * image (10-11 record length, 0 = start: reply data 0-3 the image length; else 12-15 offset,
	 * reply data 0-1 record length, data from 4), 2 downloads one (10-11 record length, 0 = start
	 * with the total length at 12; else 12-15 offset, data from 16; the image is applied once
	 * complete), 17 saves the image to the reserved space, 18 restores it from there.
	 */
	private byte[] cfgData(byte[] ipb) {
		int op = ipb[8] & 0xFF;
		int recLen = Bytes.getInt(ipb, 10, 2);
		int off = ipb.length >= 16 ? Bytes.getInt(ipb, 12, 4) : 0;
		if (op == 1) {
			byte[] img = nvramImage();
			if (recLen == 0)
				return eiReply(ipb, ST_OK, 0, idData(img.length));
			int n = Math.max(0, Math.min(recLen, img.length - off));
			byte[] r = new byte[4 + n];
			Bytes.putLE(r, 0, 2, n);
			System.arraycopy(img, off, r, 4, n);
			return eiReply(ipb, ST_OK, 0, r);
		}
		if (op == 2) {
			if (recLen == 0) {
				cfgIn = new byte[off];
				return status(ipb, ST_OK);
			}
			if (cfgIn == null || off + recLen > cfgIn.length || ipb.length < 16 + recLen)
				return status(ipb, ST_INVALID);
			System.arraycopy(ipb, 16, cfgIn, off, recLen);
			if (off + recLen == cfgIn.length) {
				boolean ok = applyNvramImage(cfgIn);
				cfgIn = null;
				if (!ok)
					return status(ipb, ST_INVALID);
			}
			return status(ipb, ST_OK);
		}
		if (op == 17) {
			cfgReserved = nvramImage();
			return status(ipb, ST_OK);
		}
		if (op == 18)
			return status(ipb, cfgReserved != null && applyNvramImage(cfgReserved) ? ST_OK : ST_NOT_FOUND);
		return licence(ipb);
	}

	/** The NVRAM image: every config page as page, subpage, length (2), the page bytes. */
	private byte[] nvramImage() {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		for (String k : new java.util.TreeMap<String, byte[]>(pages).keySet()) {
			byte[] p = pages.get(k);
			String[] ps = k.split("/");
			byte[] h = new byte[4];
			h[0] = (byte) Integer.parseInt(ps[0]);
			h[1] = (byte) Integer.parseInt(ps[1]);
			Bytes.putLE(h, 2, 2, p.length);
			o.write(h, 0, 4);
			o.write(p, 0, p.length);
		}
		return o.toByteArray();
	}

	/** Writes the pages of an NVRAM image back; false (nothing written) if it is not one of ours. */
	private boolean applyNvramImage(byte[] img) {
		Map<String, byte[]> in = new HashMap<String, byte[]>();
		int i = 0;
		while (i + 4 <= img.length) {
			String k = pageKey(img[i] & 0xFF, img[i + 1] & 0xFF);
			int len = Bytes.getInt(img, i + 2, 2);
			byte[] cur = pages.get(k);
			if (cur == null || cur.length != len || i + 4 + len > img.length)
				return false;
			in.put(k, Bytes.copy(img, i + 4, len));
			i += 4 + len;
		}
		if (i != img.length || in.isEmpty())
			return false;
		pages.putAll(in);
		byte[] p = pages.get(pageKey(1, 8));
		DefLayout d = DefLayout.get("page18.def");
		name = Bytes.text(p, d.getInt(p, "controllernamestartingoffset"), d.getInt(p, "controllernamecurrentlength"));
		return true;
	}

	/** Quick-clear jobs (secure erase of every SED disk) by command index: step 1 clearing the write-back cache, 2 erasing the disks, 3 done. */
	private final Map<Integer, Integer> quickJobs = new HashMap<Integer, Integer>();
	private int nextQuickJob = 1;

	public synchronized int startQuickClear() {
		int idx = nextQuickJob++;
		quickJobs.put(idx, 1);
		return idx;
	}

	/** Polls a quick-clear job, which moves one step on per poll: {step, status 1 running / 3 done / 4 no such job}. */
	public synchronized int[] pollQuickClear(int idx) {
		Integer step = quickJobs.get(idx);
		if (step == null)
			return new int[] {0, 4};
		if (step < 3)
			quickJobs.put(idx, ++step);
		return new int[] {step, step == 3 ? 3 : 1};
	}

	/**
	 * Remote link checks (agent 2011) by serial. Each external host channel (on a host board) is
	 * wired port to port to the host channel of the same number on the remote subsystem, which has
	 * this layout too; an iSCSI port reaches the remote only once the remote's host addresses are
	 * dummy-assigned here (agent 2012). The subsystems here have one controller each, so a check
	 * to the remote's secondary controller finds no link. A check sends its packets of LINK_PACKET bytes (64 KB, as
	 * the product reckons the rate) over every link, the outstanding count of them at a time, each
	 * round trip taking LINK_RTT_US; none is lost.
	 */
	static final int LINK_PACKET = 64 * 1024, LINK_RTT_US = 200;

	static class LinkCheck {
		int timeout, testCount, outstand, mode;
		long start = System.nanoTime();
		/** {physical, logical} of the channels linked to the remote. */
		List<int[]> links = new ArrayList<int[]>();
	}

	private final Map<Integer, LinkCheck> linkChecks = new HashMap<Integer, LinkCheck>();
	private int nextLinkCheck = 1;
	/** Remote host addresses dummy-assigned (agent 2012): the iSCSI ports log into them for the link checks. */
	private final java.util.Set<String> dummyAssigned = new java.util.TreeSet<String>();

	/** Starts a check to the remote controller remoteUid; its serial, or 0 when the request is not valid. */
	public synchronized int startLinkCheck(int remoteUid, boolean remotePrimary, boolean continueIfFail, int timeout, int testCount, int outstand) {
		if (remoteUid == 0 || remoteUid == uid || testCount <= 0 || outstand <= 0)
			return 0;
		LinkCheck k = new LinkCheck();
		k.timeout = timeout;
		k.testCount = testCount;
		k.outstand = outstand;
		// entry mode: bit 0 go on after a failed link, bit 1 sent by the primary (this controller),
		// bit 2 to the remote's primary
		k.mode = (continueIfFail ? 1 : 0) | 2 | (remotePrimary ? 4 : 0);
		if (remotePrimary)
			for (Chan c : channels)
				if (onHostBoard(c) && (c.type != 0x11 || !dummyAssigned.isEmpty()))
					k.links.add(new int[] {c.physical, c.logical});
		linkChecks.put(nextLinkCheck, k);
		return nextLinkCheck++;
	}

	/**
	 * The report of check sn as the agent answers it: 4 serial, 10-11 status (0 no such check,
	 * 1 running, 2 every link passed, 3 ended without a link), 14 entry count, 15 entry size, one
	 * AgentChkRemoteLinkEntry.def record a link from 16.
	 */
	public synchronized byte[] linkCheckReport(int sn) {
		DefLayout d = DefLayout.get("AgentChkRemoteLinkEntry.def");
		LinkCheck k = linkChecks.get(sn);
		int n = k == null ? 0 : k.links.size();
		byte[] p = new byte[16 + n * d.size()];
		Bytes.putLE(p, 4, 4, sn);
		p[15] = (byte) d.size();
		if (k == null)
			return p;
		long rounds = (k.testCount + k.outstand - 1) / k.outstand;
		long doneRounds = Math.min(rounds, (System.nanoTime() - k.start) / 1000 / LINK_RTT_US);
		long finish = Math.min(k.testCount, doneRounds * k.outstand);
		Bytes.putLE(p, 10, 2, n == 0 ? 3 : finish == k.testCount ? 2 : 1);
		p[14] = (byte) n;
		for (int i = 0; i < n; i++) {
			byte[] r = new byte[d.size()];
			// format 0.1: the timing and transfer fields are filled
			d.put(r, "Minor", 1);
			d.put(r, "Mode", k.mode);
			d.put(r, "State", finish == k.testCount ? 1 : 0);
			d.put(r, "SourceChlPhysicalNumber", k.links.get(i)[0]);
			d.put(r, "TargetChlLogicalNumber", k.links.get(i)[1]);
			d.put(r, "TimeoutOfSec", k.timeout);
			d.put(r, "TestCount", k.testCount);
			d.put(r, "FinishCount", finish);
			d.put(r, "OutstandCount", k.outstand);
			d.put(r, "TimeSpentOfUsec", doneRounds * LINK_RTT_US);
			d.put(r, "MinTimeSpentOfUsec", finish > 0 ? LINK_RTT_US : 0);
			d.put(r, "MaxTimeSpentOfUsec", finish > 0 ? LINK_RTT_US : 0);
			d.put(r, "AverageLatencyOfMsec", LINK_RTT_US / 1000);
			d.put(r, "XferByteCount", finish * LINK_PACKET);
			System.arraycopy(r, 0, p, 16 + i * r.length, r.length);
		}
		return p;
	}

	/** Ends check sn, or every check with sn 0; false when there is no such check. */
	public synchronized boolean endLinkCheck(int sn) {
		if (sn == 0) {
			linkChecks.clear();
			return true;
		}
		return linkChecks.remove(sn) != null;
	}

	/** Keeps the addresses (4 or 16 bytes each) as dummy-assigned. */
	public synchronized void dummyAssign(List<byte[]> addresses) {
		for (byte[] a : addresses) {
			try {
				dummyAssigned.add(java.net.InetAddress.getByAddress(a).getHostAddress());
			} catch (java.net.UnknownHostException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** Channel (0x11): 4 channel number (physical index), 5 type; the record from byte 8. */
	/**
	 * Set channel data (0x12): 4 physical channel, 6-7 block length, block from 8. Records: 0x20
	 * host ids {primary count (2), secondary count (2), 2 bytes per id}; 0x21 id bitmap {length
	 * (4), bitmap: bytes 0-1 primary, 2-3 secondary}; otherwise {field index, mask, value} (4 bytes
	 * each), field 1 the channel mode (bit 0 host); other fields are kept in the byte store.
	 */
	private byte[] setChannel(byte[] ipb) {
		Chan c = ipb.length >= 12 ? channelByPhysical(ipb[4] & 0xFF) : null;
		if (c == null)
			return status(ipb, ST_NOT_FOUND);
		byte[] b = Bytes.copy(ipb, 8, ipb.length - 8);
		int field = Bytes.getInt(b, 0, 4);
		if (c.type == 0x11 && (field == 0x15 || (field == 1 && b.length >= 24 && Bytes.getInt(b, 12, 4) == 0x14)))
			return status(ipb, setNetChannel(c, b));
		if (field == 0x20 && b.length >= 8) {
			int np = Bytes.getInt(b, 4, 2), ns = Bytes.getInt(b, 6, 2);
			if (b.length < 8 + (np + ns) * 2)
				return status(ipb, ST_INVALID);
			int[] p = new int[np], q = new int[ns];
			for (int i = 0; i < np; i++)
				p[i] = Bytes.getInt(b, 8 + i * 2, 2);
			for (int i = 0; i < ns; i++)
				q[i] = Bytes.getInt(b, 8 + (np + i) * 2, 2);
			setChannelIds(c, p, q);
		} else if (field == 0x21 && b.length >= 8) {
			int len = Bytes.getInt(b, 4, 4);
			List<Integer> p = new ArrayList<Integer>(), q = new ArrayList<Integer>();
			for (int i = 0; i < Math.min(len, 4) && 8 + i < b.length; i++)
				for (int bit = 0; bit < 8; bit++)
					if ((b[8 + i] >> bit & 1) == 1)
						(i < 2 ? p : q).add((i % 2) * 8 + bit);
			setChannelIds(c, p.stream().mapToInt(Integer::intValue).toArray(),
					q.stream().mapToInt(Integer::intValue).toArray());
		} else if (field == 2 && onHostBoard(c) && b.length > 12 && b.length >= 12 + Bytes.getInt(b, 8, 4)) {
			// host board interface mode: {2, mask, text length, text ending in ';'}
			String mode = new String(b, 12, Bytes.getInt(b, 8, 4), StandardCharsets.US_ASCII).split(";")[0];
			if (!java.util.Arrays.asList(boardModes(c).split(";")).contains(mode))
				return status(ipb, ST_INVALID);
			c.boardMode = mode.substring(0, mode.indexOf('('));
		} else if (b.length >= 12) {
			int mask = Bytes.getInt(b, 4, 4), value = Bytes.getInt(b, 8, 4);
			if (field == 1)
				c.mode = mask == 0 ? value : (c.mode & ~mask) | (value & mask);
			else
				store.put("channel/" + c.physical + "/" + field, Bytes.copy(b, 4, 8));
		} else {
			return status(ipb, ST_INVALID);
		}
		return status(ipb, ST_OK);
	}

	/**
	 * The address records of a network channel (set channel data of an iSCSI or management port):
	 * {1, mask, value} the mode bits (the host / drive bit stays), {0x14, count, codes} the dynamic
	 * address mechanisms (a byte each, packed in the 4-byte value: 0 static, 1 DHCP, 2 BOOTP,
	 * 3 RARP, 4 IPv6 auto), {0x15, count, entries} the static address entries (as channelRecord
	 * lists them). The entries given replace those of the same controller and address family.
	 */
	private int setNetChannel(Chan c, byte[] b) {
		int off = 0;
		while (off + 8 <= b.length) {
			int field = Bytes.getInt(b, off, 4), n = Bytes.getInt(b, off + 4, 4);
			if (field == 1 && off + 12 <= b.length) {
				c.netMode = (c.netMode & ~n) | (Bytes.getInt(b, off + 8, 4) & n & ~1);
				off += 12;
			} else if (field == 0x14 && off + 12 <= b.length && n <= 4) {
				java.io.ByteArrayOutputStream m = new java.io.ByteArrayOutputStream();
				for (int i = 0; i < n; i++)
					if (b[off + 8 + i] != 0)
						m.write(b[off + 8 + i]);
				c.mechs = m.toByteArray();
				off += 12;
			} else if (field == 0x15) {
				int e = off + 8;
				List<byte[]> in = new ArrayList<byte[]>();
				for (int i = 0; i < n; i++) {
					int len = 4 + 4 * (Bytes.getInt(b, e + 2, 2) & 0x0F);
					if (e + len > b.length)
						return ST_INVALID;
					in.add(Bytes.copy(b, e, len));
					e += len;
				}
				byte[] list = new byte[0];
				for (int i = 0; c.ip != null && i + 4 <= c.ip.length; i += 4 + 4 * (Bytes.getInt(c.ip, i + 2, 2) & 0x0F)) {
					byte[] old = Bytes.copy(c.ip, i, 4 + 4 * (Bytes.getInt(c.ip, i + 2, 2) & 0x0F));
					boolean replaced = false;
					for (byte[] x : in)
						replaced |= (Bytes.getInt(x, 2, 2) & 0x8100) == (Bytes.getInt(old, 2, 2) & 0x8100);
					if (!replaced)
						list = Bytes.concat(list, old);
				}
				for (byte[] x : in)
					list = Bytes.concat(list, x);
				c.ip = list;
				off = e;
			} else {
				return ST_INVALID;
			}
		}
		return ST_OK;
	}

	/** Host ids of a host channel (the first primary id is its id), or the ids of a drive channel. */
	private static void setChannelIds(Chan c, int[] primary, int[] secondary) {
		if (c.mode == 1)
			c.pids = primary;
		if (primary.length > 0)
			c.id = primary[0];
		c.secIds = secondary;
	}

	private byte[] getChannel(byte[] ipb) {
		int n = ipb[4] & 0xFF;
		Chan c = channelByPhysical(n);
		if (c == null)
			c = channelByLogical(n, true);
		if (c == null)
			return status(ipb, ST_NOT_FOUND);
		return eiReply(ipb, ST_OK, 0, channelRecord(c));
	}

	/**
	 * Drive list (0x21): 4 logical channel (255 all), 5 type (0 members of the logical drive at
	 * 8, 255 every drive). Reply data: count (2), 2 reserved, 8 bytes per drive: channel, LUN,
	 * SCSI id (2), status, 3 reserved.
	 */
	private byte[] driveList(byte[] ipb) {
		int ch = ipb[4] & 0xFF, type = ipb[5] & 0xFF;
		int ldId = Bytes.getInt(ipb, 8, 4);
		List<Drive> sel = new ArrayList<Drive>();
		for (Drive d : drives) {
			if (ch != 0xFF && d.ch != ch)
				continue;
			if (type == 0 && d.ldId != ldId)
				continue;
			sel.add(d);
		}
		// every device lists the SES device of the drive-side expander too (status 0x8D)
		boolean ses = type == 0xFF && (ch == 0xFF || ch == SES_CH);
		byte[] r = new byte[4 + (sel.size() + (ses ? 1 : 0)) * 8];
		Bytes.putLE(r, 0, 2, sel.size() + (ses ? 1 : 0));
		if (ses) {
			int e = 4 + sel.size() * 8;
			r[e] = (byte) SES_CH;
			Bytes.putLE(r, e + 2, 2, SES_ID);
			r[e + 4] = (byte) 0x8D;
		}
		for (int i = 0; i < sel.size(); i++) {
			Drive d = sel.get(i);
			int e = 4 + i * 8;
			r[e] = (byte) d.ch;
			r[e + 1] = (byte) d.lun;
			Bytes.putLE(r, e + 2, 2, d.id);
			r[e + 4] = (byte) d.status;
		}
		return eiReply(ipb, ST_OK, 0, r);
	}

	/** One drive (0x22): minor 3 = 1K form (channel 4, id 6-7, LUN 8), else channel 4, id 5, LUN 6. */
	private byte[] getDrive(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		int ch = ipb[4] & 0xFF, id, lun;
		String def;
		if (minor >= 3) {
			id = Bytes.getInt(ipb, 6, 2);
			lun = ipb[8] & 0xFF;
			def = "disk1k.def";
		} else {
			id = ipb[5] & 0xFF;
			lun = ipb[6] & 0xFF;
			def = minor == 2 ? "disk381.def" : "disk.def";
		}
		Drive d = drive(ch, id, lun);
		if (d == null)
			return status(ipb, ST_NOT_FOUND);
		return eiReply(ipb, ST_OK, 0, driveRecord(d, def));
	}

	/** Logical drive ids (0x31): 4-7 logical volume id (0 = every logical drive). */
	private byte[] ldList(byte[] ipb) {
		int lvId = Bytes.getInt(ipb, 4, 4);
		List<LD> sel = new ArrayList<LD>();
		if (lvId == 0) {
			sel.addAll(lds);
			// the deleted ones whose drives are still free (the others are gone for good)
			deleted.removeIf(d -> !restorable(d));
			sel.addAll(deleted);
		} else {
			LV v = lv(lvId);
			if (v == null)
				return status(ipb, ST_NOT_FOUND);
			sel.addAll(v.members);
		}
		byte[] r = new byte[4 + sel.size() * 4];
		Bytes.putLE(r, 0, 2, sel.size());
		for (int i = 0; i < sel.size(); i++)
			Bytes.putLE(r, 4 + i * 4, 4, sel.get(i).id);
		return eiReply(ipb, ST_OK, 0, r);
	}

	private byte[] getLD(byte[] ipb) {
		int id = Bytes.getInt(ipb, 4, 4);
		if (id == 0 && ipb.length >= 16) {
			int what = Bytes.getInt(ipb, 12, 4);
			if (what == 3 && ipb.length >= 24)
				return stripeValues(ipb, Bytes.getInt(ipb, 20, 4));
			// SSD cache pool ids (what 2): none; other lists: none
			return eiReply(ipb, ST_OK, 0, new byte[4]);
		}
		LD l = ld(id);
		for (LD d : deleted)
			if (l == null && d.id == id)
				l = d;
		if (l == null)
			return status(ipb, ST_NOT_FOUND);
		int minor = ipb[1] & 0xFF;
		return eiReply(ipb, ST_OK, 0, ldRecord(l, minor == 1 ? "logicalDrive342.def" : "logicalDrive347.def"));
	}

	/**
	 * Set logical drive (0x33). Create forms: minor 1 with the create block at 4, minor 2 with
	 * 4-7 zero and the block at 8, minor 3 with the block at 16. Otherwise 4-7 id, 8-9 length,
	 * block from 12 whose byte 0 is the operation: 0x01 shut down, 0x02 restart, 0x20/0x21
	 * (un)assign, 0xFE undelete (of a deleted logical drive), 0x40 name (length 1, name from 4),
	 * 0x41 write policy (1).
	 */
	private byte[] setLD(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		int id = Bytes.getInt(ipb, 4, 4);
		int[] newId = new int[1];
		if (minor == 1 && id != 0 && ld(id) == null && ipb.length >= 32
				&& ipb.length == 4 + 28 + 4 * Bytes.getInt(ipb, 4 + 24, 2)) {
			int st = createLD(Bytes.copy(ipb, 4, ipb.length - 4), newId);
			return st == ST_OK ? eiReply(ipb, ST_OK, 0, idData(newId[0])) : status(ipb, st);
		}
		if (id == 0) {
			int off = minor >= 3 ? 16 : 8;
			int st = createLD(Bytes.copy(ipb, off, ipb.length - off), newId);
			return st == ST_OK ? eiReply(ipb, ST_OK, 0, idData(newId[0])) : status(ipb, st);
		}
		LD l = ld(id);
		if (l == null)
			return undelete(ipb, id);
		int len = Bytes.getInt(ipb, 8, 2);
		byte[] b = Bytes.copy(ipb, 12, Math.max(len, ipb.length - 12));
		int op = b.length > 0 ? b[0] & 0xFF : -1;
		switch (op) {
			case 0x01:
				if (l.offline || l.lvId != 0)
					return status(ipb, ST_INVALID);
				l.offline = true;
				return eiReply(ipb, ST_OK, 0, new byte[4]);
			case 0x02:
				if (!l.offline)
					return status(ipb, ST_INVALID);
				l.offline = false;
				return eiReply(ipb, ST_OK, 0, new byte[4]);
			case 0x20:
				l.assign = b[1] & 0xFF;
				return status(ipb, ST_OK);
			case 0x21:
				l.assign = 0;
				return status(ipb, ST_OK);
			case 0x40: {
				int nl = b.length > 1 ? b[1] & 0xFF : 0;
				l.name = new String(b, 4, Math.min(nl, Math.max(0, b.length - 4)), StandardCharsets.UTF_8).trim();
				return status(ipb, ST_OK);
			}
			case 0x41:
				l.writePolicy = b[1] & 0xFF;
				return status(ipb, ST_OK);
			default:
				store.put("ld:" + id + ":" + op, b);
				return status(ipb, ST_OK);
		}
	}

	/**
	 * Spare drive (0x35). Minor 1: channel 4, id 5, LUN 6, mode 7, logical drive id 8-11; minor 2
	 * (1K): channel 4, id 6-7, LUN 8, mode 12, logical drive id 16-19. Mode bit 0 makes the drive a
	 * spare (id 0 global, 1 with bit 1 the enclosure pool, else local to that logical drive);
	 * mode 0 / 0xFF removes the spare role.
	 */
	private byte[] spare(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		int ch = ipb[4] & 0xFF, id, lun, mode, ldId;
		if (minor >= 2) {
			id = Bytes.getInt(ipb, 6, 2);
			lun = ipb[8] & 0xFF;
			mode = ipb[12] & 0xFF;
			ldId = Bytes.getInt(ipb, 16, 4);
		} else {
			id = ipb[5] & 0xFF;
			lun = ipb[6] & 0xFF;
			mode = ipb[7] & 0xFF;
			ldId = Bytes.getInt(ipb, 8, 4);
		}
		Drive d = drive(ch, id, lun);
		if (d == null)
			return status(ipb, ST_NOT_FOUND);
		if (mode != 0xFF && (mode & 1) == 1) {
			if (d.status != 0)
				return status(ipb, ST_BUSY);
			if (ldId == 0 || (mode & 2) != 0) {
				d.status = 9;
				d.ldId = (mode & 2) != 0 ? 1 : 0;
			} else {
				if (ld(ldId) == null)
					return status(ipb, ST_NOT_FOUND);
				d.status = 3;
				d.ldId = ldId;
			}
			return status(ipb, ST_OK);
		}
		if (d.status != 3 && d.status != 9)
			return status(ipb, ST_INVALID);
		d.status = 0;
		d.ldId = 0;
		return status(ipb, ST_OK);
	}

	/** Partitions (0x41): 4-7 logical drive / volume id, 8 partition index + 1 (0 = all). */
	private byte[] getPartitions(byte[] ipb) {
		int id = Bytes.getInt(ipb, 4, 4);
		if (sizeOf(id) < 0)
			return status(ipb, ST_NOT_FOUND);
		return eiReply(ipb, ST_OK, 0, partitionData(id, ipb.length > 8 ? ipb[8] & 0xFF : 0));
	}

	/**
	 * Set partitions (0x42): either the table (8 entry count, 16-byte entries from 12) or the name
	 * of one partition (10 partition index + 1, 20-21 name length, 22-23 = 24, name from 24).
	 */
	private byte[] setPartition(byte[] ipb) {
		int id = Bytes.getInt(ipb, 4, 4);
		if (sizeOf(id) < 0)
			return status(ipb, ST_NOT_FOUND);
		if (ipb.length >= 24 && ipb[8] == 0 && (ipb[10] & 0xFF) != 0 && Bytes.getInt(ipb, 22, 2) == 24) {
			int idx = (ipb[10] & 0xFF) - 1;
			List<Part> l = partsOf(id);
			if (idx >= l.size())
				return status(ipb, ST_NOT_FOUND);
			int nl = Math.min(Bytes.getInt(ipb, 20, 2), ipb.length - 24);
			l.get(idx).name = new String(ipb, 24, nl, StandardCharsets.UTF_8);
			return status(ipb, ST_OK);
		}
		int count = ipb[8] & 0xFF;
		return status(ipb, setPartitions(id, Bytes.copy(ipb, 12, ipb.length - 12), count));
	}

	/**
	 * LUN definitions (0x51): 4 channel, 5 id (bit 7 clear = the WWN name-label table), 6 LUN
	 * (0xFF all), 8-9 first descriptor, 10-11 most descriptors. Reply data: count (2), 2 reserved,
	 * 64-byte descriptors (lunMap.def) or 48-byte WWN descriptors (wwnlab.def).
	 */
	private byte[] getLunDefs(byte[] ipb) {
		int start = Bytes.getInt(ipb, 8, 2), max = Bytes.getInt(ipb, 10, 2);
		if (max == 0)
			max = 64;
		if ((ipb[5] & 0x80) == 0) {
			int n = Math.max(0, Math.min(max, wwns.size() - start));
			byte[] r = new byte[4 + n * 48];
			Bytes.putLE(r, 0, 2, n);
			for (int i = 0; i < n; i++)
				System.arraycopy(wwnDescriptor(wwns.get(start + i)), 0, r, 4 + i * 48, 48);
			return eiReply(ipb, ST_OK, 0, r);
		}
		List<LunMap> l = mapsOn(ipb[4] & 0xFF, ipb[5] & 0x7F, ipb[6] & 0xFF);
		int n = Math.max(0, Math.min(max, l.size() - start));
		byte[] r = new byte[4 + n * 64];
		Bytes.putLE(r, 0, 2, n);
		for (int i = 0; i < n; i++)
			System.arraycopy(lunMapDescriptor(l.get(start + i)), 0, r, 4 + i * 64, 64);
		return eiReply(ipb, ST_OK, 0, r);
	}

	/**
	 * Set LUN definition (0x52): channel 0xFF / LUN 0xFF address the WWN table (8-9 0xFFFF adds,
	 * 10-11 0xFFFF deletes entry 8-9). Otherwise 4 channel, 5 id | 0x80, 6 LUN, 8-9 descriptor
	 * index (0xFFFF appends), 10-11 descriptor count (0 removes descriptor 8-9), descriptors from 12.
	 */
	private byte[] setLunDef(byte[] ipb) {
		int ch = ipb[4] & 0xFF, id = ipb[5] & 0x7F, lun = ipb[6] & 0xFF;
		int start = Bytes.getInt(ipb, 8, 2), count = Bytes.getInt(ipb, 10, 2);
		if (ch == 0xFF && lun == 0xFF) {
			if (start == 0xFFFF) {
				// add a WWN name label (Device.addWwn): 0 channel, 1 modes, 4-11 WWN, 12-43 alias
				byte[] des = Bytes.copy(ipb, 12, ipb.length - 12);
				Wwn w = new Wwn();
				w.channel = des[0] & 0xFF;
				w.modes = des[1] & 0xFF;
				w.hostId = Bytes.getLE(des, 4, 8);
				w.alias = Bytes.text(des, 12, 32);
				for (Wwn o : wwns)
					if (o.hostId == w.hostId)
						return status(ipb, ST_BUSY);
				wwns.add(w);
				return status(ipb, ST_OK);
			}
			if (count == 0xFFFF) {
				if (start >= wwns.size())
					return status(ipb, ST_NOT_FOUND);
				wwns.remove(start);
				return status(ipb, ST_OK);
			}
			return status(ipb, ST_INVALID);
		}
		if (count == 0) {
			List<LunMap> l = mapsOn(ch, id, lun);
			if (start >= l.size())
				return status(ipb, ST_NOT_FOUND);
			maps.remove(l.get(start));
			return status(ipb, ST_OK);
		}
		int desLen = (ipb.length - 12) / count;
		for (int i = 0; i < count; i++) {
			int st = addMap(ch, id, lun, Bytes.copy(ipb, 12 + i * desLen, desLen));
			if (st != ST_OK)
				return status(ipb, st);
		}
		return status(ipb, ST_OK);
	}

	/**
	 * Host ids (0x59). Minor 0 (channel | node type << 7 at 4), and minor 1 with sub-code 1 at 4
	 * (the same byte at 8): the port identifiers of a channel. Minor 1 with sub-code 2 at 4: the
	 * iSCSI initiator table (operation at 6: 0 the ids, 2 read or write one entry, 0x81 clear one
	 * entry).
	 */
	private byte[] hostIds(byte[] ipb) {
		int minor = ipb[1] & 0xFF;
		if (minor == 0)
			return eiReply(ipb, ST_OK, 0, portIdentifiers(ipb[4] & 0xFF));
		if ((ipb[4] & 0xFF) == 1)
			return eiReply(ipb, ST_OK, 0, portIdentifiers(ipb[8] & 0xFF));
		if ((ipb[4] & 0xFF) != 2)
			return fromStore(ipb, 0x59);
		int op = ipb[6] & 0x87;
		if (op == 0) {
			byte[] r = new byte[4 + iqns.size() * 4];
			Bytes.putLE(r, 0, 4, iqns.size());
			int i = 0;
			for (Integer k : iqns.keySet())
				Bytes.putLE(r, 4 + 4 * i++, 4, k);
			return eiReply(ipb, ST_OK, 0, r);
		}
		int attrId = Bytes.getInt(ipb, 8, 4);
		byte[] data = Bytes.copy(ipb, 20, ipb.length - 20);
		if (op == 0x81) {
			return status(ipb, iqns.remove(attrId) == null ? ST_NOT_FOUND : ST_OK);
		}
		if (op == 2 && data.length > 0) {
			// attributes: 1-byte code, 1 reserved, 2-byte length, value (code 1 = the entry id)
			Map<Integer, byte[]> attrs = new java.util.TreeMap<Integer, byte[]>();
			if (attrId != 0 && iqns.containsKey(attrId))
				attrs.putAll(parseAttrs(iqns.get(attrId)));
			else
				attrId = nextIqn++;
			attrs.putAll(parseAttrs(data));
			attrs.put(1, idData(attrId));
			byte[] rec = new byte[0];
			for (Map.Entry<Integer, byte[]> e : attrs.entrySet()) {
				byte[] v = e.getKey() == 1 ? Bytes.copy(e.getValue(), 0, 4) : e.getValue();
				byte[] h = new byte[4 + v.length];
				h[0] = (byte) (int) e.getKey();
				Bytes.putLE(h, 2, 2, v.length);
				System.arraycopy(v, 0, h, 4, v.length);
				rec = Bytes.concat(rec, h);
			}
			iqns.put(attrId, rec);
			byte[] r = new byte[20];
			Bytes.putLE(r, 0, 4, attrId);
			return eiReply(ipb, ST_OK, 0, r);
		}
		byte[] a = iqns.get(attrId);
		if (a == null)
			return status(ipb, ST_NOT_FOUND);
		// reply: 8-11 entry id, 18-19 attribute count, attributes from 20 (reply byte 28)
		byte[] r = new byte[20 + a.length];
		Bytes.putLE(r, 0, 4, attrId);
		Bytes.putLE(r, 18, 2, parseAttrs(a).size());
		System.arraycopy(a, 0, r, 20, a.length);
		return eiReply(ipb, ST_OK, 0, r);
	}

	static Map<Integer, byte[]> parseAttrs(byte[] b) {
		Map<Integer, byte[]> rc = new java.util.TreeMap<Integer, byte[]>();
		int off = 0;
		while (off + 4 <= b.length) {
			int code = b[off] & 0xFF;
			int len = Bytes.getInt(b, off + 2, 2);
			if (code == 0)
				break;
			rc.put(code, Bytes.copy(b, off + 4, len));
			off += 4 + len;
		}
		return rc;
	}

	/**
	 * Set logical volume (0x63): the create block at 4 (Device.newLogicalVolumeBlock), or 4-7 id
	 * with 8 = 0xFF and a block from 12 (byte 0 operation), or an expansion (id, 8-11 zero).
	 */
	private byte[] setLV(byte[] ipb) {
		int id = Bytes.getInt(ipb, 4, 4);
		LV v = lv(id);
		if (v == null) {
			int[] newId = new int[1];
			int st = createLV(Bytes.copy(ipb, 4, ipb.length - 4), newId);
			return st == ST_OK ? eiReply(ipb, ST_OK, 0, idData(newId[0])) : status(ipb, st);
		}
		if ((ipb[8] & 0xFF) == 0xFF) {
			byte[] b = Bytes.copy(ipb, 12, ipb.length - 12);
			store.put("lv:" + id + ":" + (b.length > 0 ? b[0] & 0xFF : 0), b);
			return status(ipb, ST_OK);
		}
		return status(ipb, ST_INVALID);
	}
}
