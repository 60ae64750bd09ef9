/*
 * Keeps one remote data server's connection and cached state, with identity resting on its IP
 * string alone, and wraps each request of the server's message set in a method call. Each request
 * method builds its message with the next number from seq; all but the connect-close then block in
 * sendAndWait until recPack holds a reply that xdr.Xdr.checkSeqAndError accepts for that number,
 * and return recPack uncast. connect must succeed before any request, since sending without a live
 * handle throws; updateInfoData runs connect, a fixed series of queries and the close itself. A
 * separate RAID path, updateRAIDInfo, logs in to an agent, fills the device, host volume and
 * settings lists, then links volumes to drive, volume, BAS or BAT objects in disk2ld, which the
 * lookup methods search. Backup heads are indexed by tape model and by a hex schedule id read from
 * their MODE, and observers hear of events through notifyCall.
 */
package peltarel.data;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

import ndmp.data.BackupHead;
import ndmp.data.FileNode;
import ndmp.data.Schedule;
import ndmp.data.nEvent;

import peltarel.RecvHandle;

import ntool.Tool;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import xdr.Data;

/**
 * <pre>
 * DataServer:
 *     HostName
 *     OSType
 *     OSVersion
 *     Vendor
 *     Product
 *     Version
 *     SupportAuth
 *     SupportConnectType
 *     SCSI Devices
 *     TAPE Devices
 *     RAID Devices 
 *     RAID CfgSettings
 *     RAID HostVolumes
 *     RAID LD/LV
 *     Schedules
 *</pre>
 */
public class DataServer extends Observable {
	static Logger log = Logger.getLogger("ndmp_log");
	/**
	 * Sole identity of the object: equals, hashCode and toString all use it, so two instances for
	 * one IP are equal and collide in hash collections.
	 */
	public String ip;

	/**
	 * Next request sequence number; each request method passes the current value to initData and
	 * then increments it, and connect resets it to 1 whenever it builds a new handle.
	 */
	public int seq = 1;
	/**
	 * Latest reply, re-read by sendAndWaitOne after each wake; a request method returns whatever
	 * it holds when the wait ends.
	 */
	public Object recPack = null;
	/**
	 * True while one thread is between send and accepted reply in sendAndWait; other callers wait
	 * on this object's monitor until it clears.
	 */
	private boolean requestOpen = false;
	/**
	 * Challenge bytes fed into the MD5 digest by NDMP_CONNECT_CLIENT_AUTH; they must be set before
	 * an auth call with a type above 1.
	 */
	public byte[] challengeBit;
	RecvHandle handle = null;
	public String vendor_name;
	public String product_name;
	public String revision_number;
	public int[] supAuthTypes;
	public int[] supConnectTypes;
	public Data.ndmp_device_info[] scsi_devices;
	public Data.ndmp_device_info[] tape_devices;
	public String hostname;
	public String os_type;
	public String os_vers;
	public ByteBuffer packRemainBuf;

	/**
	 * Tape model to list of BackupHead; of the heads grouped by schedule id, only the first head
	 * of each group is stored here.
	 */
	private HashMap tape2heads = new HashMap();
	/**
	 * Schedule id parsed as hex from a head's MODE, boxed as Long, to every head with that id in
	 * arrival order.
	 */
	private HashMap scheduleUID2heads = new HashMap();

	public java.util.ArrayList raid_devices = new java.util.ArrayList();
	/**
	 * Page descriptors passed as they stand to each device's initControllerPagesData in
	 * updateRAIDInfo.
	 */
	int[][] cfg_pages = { { 0, 0, 0x60 }, { 1, 8, 0x6C } };
	public java.util.ArrayList dbsettings = new java.util.ArrayList();
	/**
	 * Filled by mapDisk2Ld: SnapVol to the LogicalDrive, LogicalVolume, BAS or BAT it was matched
	 * to; the lookups over this map see only volumes that got an entry.
	 */
	public java.util.HashMap disk2ld = new java.util.HashMap();
	/**
	 * Host volumes from the snapshot command, each with its parts list filled in updateRAIDInfo.
	 */
	public java.util.ArrayList hostVols = new ArrayList();
	/**
	 * Set true when checkVDSSupport returns without throwing.
	 */
	public boolean isVdsSupport = false;
	public boolean isSnapshotAgentSupport = false;
	/**
	 * Cleared and refilled page by page in updateInfoData.
	 */
	public java.util.ArrayList schedules = new java.util.ArrayList();

	public DataServer(String ip) {
		this.ip = ip;
	}

	/**
	 * Matches hashCode: both rest on ip alone, so ip must not change while the object sits in a
	 * hash set or map.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DataServer) {
			return ((DataServer) obj).ip.equals(ip);
		}
		return false;
	}

	public int hashCode() {
		return ip.hashCode();
	}

	public String toString() {
		return ip;
	}

	/**
	 * Tries a connect with a 7-second timeout and returns the handle whatever the outcome; on
	 * XdrException the trace is printed and the returned handle may be null or not connected.
	 */
	public RecvHandle getRecvHandle() {
		try {
			connect(7);
		} catch (xdr.XdrException se) {se.printStackTrace();}
		return handle;
	}

	/**
	 * Maps auth type codes 0, 1 and 2 to names; the same codes choose the body built in
	 * NDMP_CONNECT_CLIENT_AUTH.
	 */
	public String getAuthTypeStr(int type) {
		switch (type) {
		case 0:
			return "None";
		case 1:
			return "Text";
		case 2:
			return "MD5";
		}
		return "Unknown";
	}

	/**
	 * Maps address type codes 0 to 3 to names; type 1 is the only one for which the CONNECT
	 * methods fill in an IP and port.
	 */
	public String getConnetTypeStr(int type) {
		switch (type) {
		case 0:
			return "Local";
		case 1:
			return "TCP";
		case 2:
			return "FC";
		case 3:
			return "IPC";
		}
		return "Unknown";
	}

	/**
	 * Appends one name per set bit and then drops the trailing comma: mask 3 gives
	 * TAPE_ATTR_REWIND,TAPE_ATTR_UNLOAD, mask 2 gives TAPE_ATTR_UNLOAD, and a mask with neither
	 * bit 1 nor bit 2 set gives an empty string.
	 */
	public String getTapeAttrStr(int mask) {
		StringBuffer buf = new StringBuffer();
		if ((mask & 1) > 0)
			buf.append("TAPE_ATTR_REWIND,");
		if ((mask & 2) > 0)
			buf.append("TAPE_ATTR_UNLOAD,");
		if (buf.length() > 0)
			buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}

	/**
	 * Builds a new RecvHandle only when there is none or the current one reports not connected, so
	 * repeated calls on a live link do nothing; seq restarts at 1 with each new handle.
	 */
	public void connect(int timeoutsec) throws xdr.XdrException {
		if (handle == null || !handle.isConnected()) {
			seq = 1;
			handle = new RecvHandle();
			handle.connectAndRegister(this, timeoutsec);
		}
	}

	/**
	 * Dropping the handle makes the next connect build a fresh one and makes a thread waiting in
	 * sendAndWaitOne throw at its next wake; observers then receive an IFT_CONNECT_BROKEN_REQUEST
	 * object through notifyCall.
	 */
	public void notifyConnBroken() {
		log.debug("connection close by remote");
		handle = null;
		notifyCall(new Data.IFT_CONNECT_BROKEN_REQUEST());
	}

	/**
	 * Default wait of 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	public void sendAndWait(Object req, int needSeq) throws xdr.XdrException {
		sendAndWait(req, needSeq, 5 * 60 * 1000);
	}

	/**
	 * Shorter wait of 90000 ms, used by IFT_SCHEDULE_ADD_JSON.
	 */
	public void sendAndWait_Create(Object req, int needSeq)
			throws xdr.XdrException {
		sendAndWait(req, needSeq, 90 * 1000);
	}

	/**
	 * Sends one request at a time: a thread waits here while another one's reply is open, as
	 * recPack holds only the last reply and a second one would take its place unseen.
	 */
	public synchronized void sendAndWait(Object req, int needSeq,
			final int millsecs) throws xdr.XdrException {
		// wait releases the monitor, so other threads can enter the synchronized request methods
		// and take a seq number while this one waits; an interrupt returns without sending and
		// without throwing, so the caller goes on to return the old recPack.
		while (requestOpen) {
			try {
				wait();
			} catch (InterruptedException ie) {
				log.debug("", ie);
				return;
			}
		}
		requestOpen = true;
		// The finally clears the flag and wakes all waiters even when sendAndWaitOne throws, so a
		// timeout or lost link does not block later requests.
		try {
			sendAndWaitOne(req, needSeq, millsecs);
		} finally {
			requestOpen = false;
			notifyAll();
		}
	}

	/**
	 * Throws at once, without sending, when there is no live handle; after sending it polls, each
	 * wait lasting up to 5 seconds or until the monitor is notified, then rechecks the link, the
	 * reply and the elapsed time in that order.
	 */
	private synchronized void sendAndWaitOne(Object req, int needSeq,
			final int millsecs) throws xdr.XdrException {
		if (handle == null || !handle.isConnected())
			throw new xdr.XdrException("Data Server Not Connected!",
					-1, -1, 1507328);
		xdr.Xdr.sendData(handle.writeChl, req);

		// Start time for the timeout; as the check runs only after a wake, a request can outlast
		// millsecs by up to one 5-second slice.
		long ttime = new Date().getTime();
		while (true) {
			try {
				wait(5 * 1000);
			} catch (InterruptedException ie) {
				log.debug("", ie);
				return;
			}
			if(handle ==null || !handle.isConnected()) throw new xdr.XdrException("Data Server Not Connected!");
			// Only a non-zero result from checkSeqAndError for needSeq ends the wait; on zero the
			// loop goes on to the timeout check and waits again.
			if(recPack != null) {
				int seq = xdr.Xdr.checkSeqAndError(recPack, needSeq);
				if (seq != 0)
					break;
			}
			if (new Date().getTime() - ttime > millsecs) {
				throw new xdr.XdrException("Timeout On Request:"
						+ req.getClass().getName());
			}
		}
	}

	/**
	 * Sends without waiting for or checking any reply and without taking the requestOpen gate;
	 * NDMP_CONNECT_CLOSE uses it.
	 */
	public void send(Object req) throws xdr.XdrException {
		if (handle == null || !handle.isConnected())
			throw new xdr.XdrException("Data Server Not Connected!");
		xdr.Xdr.sendData(handle.writeChl, req);
	}

	/**
	 * Returns true when the head was added to the tape model's list. A MODE with an underscore is
	 * grouped by the hex number after its first underscore: for MODE abc_1f the uid is 0x1f = 31;
	 * the first head with uid 31 is listed under the tape and opens the group, and later heads
	 * with 31 only join the group and return false. A MODE without an underscore is listed and
	 * returns true.
	 */
	public boolean addBackupHead(String tapeModel,
			BackupHead head) {
		boolean rc = false;
		ArrayList heads0 = (ArrayList) tape2heads.get(tapeModel);
		if (heads0 == null) {
			heads0 = new ArrayList();
			// The tape's list is created even if this head ends up only in a schedule group, so
			// getBackupHeads then returns an empty list rather than null.
			tape2heads.put(tapeModel, heads0);
		}
		
		int pos ;
		if ((pos = head.MODE.indexOf("_")) >= 0) {
			// Text after the underscore that is not hex, including a second underscore, makes
			// parseLong throw NumberFormatException out of this method after the tape list was
			// already created.
			long uid = Long.parseLong(head.MODE.substring(pos + 1), 16);
			Long uidL = new Long(uid);
			if (scheduleUID2heads.containsKey(uidL)) {
				ArrayList heads = (ArrayList) scheduleUID2heads.get(uidL);
				heads.add(head);
			} else {
				ArrayList heads = new ArrayList();
				heads.add(head);
				scheduleUID2heads.put(uidL, heads);
				heads0.add(head);
				rc = true;
			}
		} else {
			heads0.add(head);
			rc = true;
		}
		return rc;
	}

	/**
	 * Returns the stored list itself or null for a model never added; changes made through it
	 * change this index.
	 */
	public java.util.ArrayList getBackupHeads(String tapeModel) {
		return (ArrayList) tape2heads.get(tapeModel);
	}

	/**
	 * Boxes uid as Long to match the keys made by addBackupHead; returns null for an unknown uid.
	 */
	public java.util.ArrayList getScheduleBackupHeads(long uid) {
		return (ArrayList) scheduleUID2heads.get(new Long(uid));
	}

	/**
	 * Drops the tape's list and, for each listed head that carries a schedule id, the whole group
	 * for that id, which also removes that group's heads that were never listed under a tape.
	 */
	public void clearBackupHeadsOfTapeModel(String tapeModel) {

		ArrayList heads = (ArrayList) tape2heads.remove(tapeModel);
		if (heads == null)
			return;
		for (Iterator i = heads.iterator(); i.hasNext();) {
			BackupHead head = (BackupHead) i.next();
			int pos ;
			if ((pos = head.MODE.indexOf("_")) > 0) {
				Long uidL = new Long(Long.parseLong(head.MODE.substring(pos + 1),16));
				scheduleUID2heads.remove(uidL);
			}
		}
	}

	/**
	 * Order matters: connect first, since every query needs a live handle, and close last, which
	 * also unregisters the handle; an exception from any step propagates and skips the close,
	 * keeping the fields already assigned.
	 */
	public void updateInfoData() throws xdr.XdrException {
		connect(7);
		Data.NDMP_CONFIG_GET_SERVER_INFO_REPLY rep1 = (Data.NDMP_CONFIG_GET_SERVER_INFO_REPLY) NDMP_CONFIG_GET_SERVER_INFO();
		vendor_name = rep1.vendor_name;
		product_name = rep1.product_name;
		revision_number = rep1.revision_number;
		supAuthTypes = rep1.auth_type;

		Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REPLY rep2 = (Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REPLY) NDMP_CONFIG_GET_CONNECTION_TYPE();
		supConnectTypes = rep2.addr_types;

		Data.NDMP_CONFIG_GET_HOST_INFO_REPLY rep3 = (Data.NDMP_CONFIG_GET_HOST_INFO_REPLY) NDMP_CONFIG_GET_HOST_INFO();
		hostname = rep3.hostname;
		os_type = rep3.os_type;
		os_vers = rep3.os_vers;

		Data.NDMP_CONFIG_GET_TAPE_INFO_REPLY rep4 = (Data.NDMP_CONFIG_GET_TAPE_INFO_REPLY) NDMP_CONFIG_GET_TAPE_INFO();
		Data.NDMP_CONFIG_GET_SCSI_INFO_REPLY rep5 = (Data.NDMP_CONFIG_GET_SCSI_INFO_REPLY) NDMP_CONFIG_GET_SCSI_INFO();
		tape_devices = rep4.tape_info;
		scsi_devices = rep5.scsi_info;

		// Schedules are read in pages: each call fetches from st_index and adds return_count. With
		// total_count 25 and pages of 10, 10 and 5, st_index runs 0, 10, 20 and stops at 25. tmp
		// is cleared after each page because IFT_SCHEDULE_GETALL appends to it.
		schedules.clear();
		ArrayList tmp = new ArrayList();
		int st_index = 0;
		Data.IFT_SCHEDULE_GETALL_REPLY rep6;
		do {
			rep6 = (Data.IFT_SCHEDULE_GETALL_REPLY) IFT_SCHEDULE_GETALL(st_index, tmp);
			st_index += rep6.return_count;
			schedules.addAll(tmp);
			tmp.clear();
		} while (st_index < rep6.total_count);
		NDMP_CONNECT_CLOSE();
	}

	/**
	 * Rebuilds the RAID view from scratch: the four collections are cleared first, then filled as
	 * far as the agent calls succeed. Every exception is logged at debug and swallowed, so a
	 * failure leaves partly filled lists rather than an error for the caller.
	 */
	public void updateRAIDInfo() {
		raid_devices.clear();
		dbsettings.clear();
		disk2ld.clear();
		hostVols.clear();
		jalterix.Agent agent = null;
		try {
			agent = new jalterix.Agent(ip,
					58632,
					(byte) 4, false);
			agent.login();
			agent.getAllComm();
			try {
				// Support is probed by calling: the flag is set only if checkVDSSupport returns
				// normally, and its exception is swallowed so device loading continues.
				agent.checkVDSSupport();
				isVdsSupport = true;
				log.debug("Server support VDS");
			} catch (Exception se) {
				log.debug("", se);
			}
			log.debug("get raid device:" + agent.devices.size());
			for (java.util.Iterator i = agent.devices.iterator(); i.hasNext();) {
				jalterix.Device d = (jalterix.Device) i.next();
				// A fresh Device per listed device, built from its uid and deviceID; the init
				// calls load its data, which mapDisk2Ld later reads through dataManager.
				jalterix.Device dev = new jalterix.Device(ip,
						58632, d.uid,
						d.deviceID, (byte) 4, false);
				dev.initControllerPagesData(cfg_pages);
				dev.initAllChannels();
				dev.initAllDisks();
				dev.initAllLogicalDrives();
				dev.initAllLogicalVolumes();
				// Snapshot identifier and BAS/BAT loading may fail on their own without keeping
				// the device out of raid_devices.
				try {
					dev.initObjInterfaceIdentifierCode();
					dev.initAllSASAndBASAndBAT();
				} catch (Exception e) {
					log.debug("", e);
				}
				log.debug(dev.uid + " snapshot identifier:"
						+ dev.objInterfaceIdCode);
				dev.close();
				raid_devices.add(dev);
			}
			try {
				jalterix.snapshot.SnapshotCmd snap_cmd = new jalterix.snapshot.SnapshotCmd(
						agent);
				// Credentials come from the system properties peltarel.snapshot.user and
				// peltarel.snapshot.password, with the defaults given in the call when unset.
				snap_cmd.login(System.getProperty("peltarel.snapshot.user", "root"),
						System.getProperty("peltarel.snapshot.password", "root"));
				// Reached only if login did not throw; a failure later in this inner block leaves
				// hostVols, dbsettings and disk2ld possibly partly filled but keeps raid_devices
				// intact.
				isSnapshotAgentSupport = true;
				log.debug("Server support SnapshotAgent");
				log.debug(snap_cmd.server_os);
				hostVols.addAll(snap_cmd.getVols());
				for (java.util.Iterator vv = hostVols.iterator(); vv.hasNext();) {
					jalterix.data.SnapVol vol = (jalterix.data.SnapVol) vv
							.next();
					if (vol.getVolType() == 0) {
						log.debug("SnapVol sn:" + vol.getControllerSn()
								+ " nodename:0x"
								+ Long.toHexString(vol.getHostNode())
								+ " disk:" + vol.getPhysicalDiskNum() + " ld:"
								+ "0x" + Integer.toHexString(vol.getLdLvId())
								+ " partTag:" + vol.getPartTag());
					} else if (vol.getVolType() == 1) {
						log.debug("SnapVol sn:" + vol.getControllerSn()
								+ " disk:" + vol.getPhysicalDiskNum()
								+ " BAT:0x" + Long.toHexString(vol.getUId()));
					} else {
						log.debug("Physical disk:" + vol.getPhysicalDiskNum());
					}
					// Each volume's parts are appended here; the path lookups below match against
					// them.
					vol.parts.addAll(snap_cmd.getParts(vol));
					for (java.util.Iterator pp = vol.parts.iterator(); pp
							.hasNext();) {
						jalterix.data.SnapPart part = (jalterix.data.SnapPart) pp
								.next();
						log.debug("\tSnapPart letter: " + part.getDrvLetter()
								+ " volName:" + part.getVolumeName() + " size:"
								+ part.getSize());
					}
				}
				dbsettings.addAll(snap_cmd.getAllDBSet());
				// Runs last in the block, after raid_devices and hostVols are both complete.
				mapDisk2Ld(hostVols, raid_devices);
			} catch (Exception se) {
				log.debug("", se);
			}
		} catch (Exception e) {
			log.debug("", e);
		} finally {
			// Logout and close are tried separately, so a failed logout still lets close run.
			if (agent != null) {
				try {
					agent.logout();
				} catch (Exception e) {
					log.debug("", e);
				}
				try {
					agent.close();
				} catch (Exception e) {
					log.debug("", e);
				}
			}
		}
	}

	/**
	 * For each volume, walks every device and, per device, the object types in array order. An LD
	 * or LV id match stops only that type's scan and the search goes on, so a later match on
	 * another device or of a BAS/BAT type replaces the disk2ld entry; a BAS or BAT match stores
	 * it, sets snap_value to 1 or 2 and ends the search for that volume.
	 */
	private void mapDisk2Ld(java.util.ArrayList snapVols,
			java.util.ArrayList devices) {
		java.util.Iterator i = snapVols.iterator();
		// object types: logical drive, logical volume, BAS, BAT
		final int[] type = { 12, 13, 22, 23 };
		while (i.hasNext()) {
			jalterix.data.SnapVol disk = (jalterix.data.SnapVol) i
					.next();
			// tt 0 selects the BAS match by LD/LV id plus partition tag; other volume types match
			// a BAS by uid.
			int tt = disk.getVolType();
			// a BAS or BAT match ends the search for this disk
			deviceLoop:
			for (java.util.Iterator d = devices.iterator(); d.hasNext();) {
				jalterix.Device dev = (jalterix.Device) d.next();
				for (int off = 0; off < type.length; off++) {
					// Types for which the device holds no object list are skipped.
					if (dev.dataManager.getEIObjects(type[off]) == null)
						continue;

					Iterator objs = dev.dataManager.getEIObjects(type[off])
							.iterator();
					objectLoop:
					while (objs.hasNext()) {
						// Each case calls objs.next itself, once per loop turn, before testing for
						// a match.
						switch (type[off]) {
						case 12: {
							jalterix.data.LogicalDrive ld = (jalterix.data.LogicalDrive) objs
									.next();
							if (ld.getId() == disk.getLdLvId()) {
								disk2ld.put(disk, ld);
								break objectLoop;
							}
						}
							break;
						case 13: {
							jalterix.data.LogicalVolume lv = (jalterix.data.LogicalVolume) objs
									.next();
							if (lv.getId() == disk.getLdLvId()) {
								disk2ld.put(disk, lv);
								break objectLoop;
							}
						}
							break;
						case 23: {
							jalterix.dataService.BAT bat = (jalterix.dataService.BAT) objs
									.next();
							if (bat.getBATUid() == disk.getUId()) {
								disk2ld.put(disk, bat);
								disk.snap_value = 2;
								break deviceLoop;
							}
						}
							break;
						case 22: {
							jalterix.dataService.BAS bas = (jalterix.dataService.BAS) objs
									.next();
							// For a type-0 volume whose LD/LV id matches but whose tag differs,
							// the uid comparison is not tried against that BAS.
							if (tt == 0
									&& disk.getLdLvId() == bas.getLdLvId()) {
								int part_tag = disk.getPartTag();
								if (part_tag == bas.getPartitionTag()) {
									disk.snap_value = 1;
									disk2ld.put(disk, bas);
									break deviceLoop;
								}
							} else if (bas.getBASUid() == disk.getUId()) {
								disk2ld.put(disk, bas);
								disk.snap_value = 1;
								break deviceLoop;
							}
						}
							break;
						default:
							;
						}
					}
				}
			}
			// A volume still at -1 after the search becomes 0, so for volumes that start at -1 the
			// result reads 0 for no BAS or BAT match, 1 for a BAS and 2 for a BAT.
			if (disk.snap_value == -1)
				disk.snap_value = 0;
		}
	}

	/**
	 * Searches only volumes that mapDisk2Ld linked to some object; HashMap iteration order decides
	 * which wins if two share a uid.
	 */
	public jalterix.data.SnapVol getSnapVolByUID(long uid) {
		for(java.util.Iterator i = disk2ld.keySet().iterator();i.hasNext();) {
			jalterix.data.SnapVol disk = (jalterix.data.SnapVol)i.next();
			if(disk.getUId() == uid) return disk;
		}
		return null;
	}
	
	/**
	 * Considers only entries whose value is a BAS, comparing its BAS uid to basId.
	 */
	public jalterix.data.SnapVol getSnapVolByBASId(long basId) {
		 
		for(java.util.Iterator i = disk2ld.entrySet().iterator();i.hasNext();) {
			java.util.Map.Entry enrty = (java.util.Map.Entry)i.next();
			if(enrty.getValue() instanceof jalterix.dataService.BAS) {
				jalterix.dataService.BAS bas = (jalterix.dataService.BAS)enrty.getValue();
				if(bas.getBASUid() == basId) {
					return (jalterix.data.SnapVol)enrty.getKey();
				}			
			}
		}
		return null;
	}
	
	/**
	 * Returns the first linked volume having a part whose drive letter occurs anywhere in
	 * part_path by a plain indexOf test; disk2ld's HashMap order decides among several hits.
	 */
	public jalterix.data.SnapVol getBelong2SnapVolOnlyLd(String part_path) {

		for (java.util.Iterator i = disk2ld.entrySet().iterator(); i.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) i.next();
			jalterix.data.SnapVol disk = (jalterix.data.SnapVol) entry
					.getKey();
			for (java.util.Iterator j = disk.parts.iterator(); j.hasNext();) {

				jalterix.data.SnapPart part = (jalterix.data.SnapPart) j
						.next();
				if (part_path.indexOf(part.getDrvLetter()) >= 0) {
					return disk;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same containment test as getBelong2SnapVolOnlyLd, but over every volume in hostVols, in list
	 * order, whether linked or not.
	 */
	public jalterix.data.SnapVol getBelong2SnapVol(String part_path) {
		for (java.util.Iterator i = hostVols.iterator(); i.hasNext();) {

			jalterix.data.SnapVol disk = (jalterix.data.SnapVol) i
					.next();
			for (java.util.Iterator j = disk.parts.iterator(); j.hasNext();) {

				jalterix.data.SnapPart part = (jalterix.data.SnapPart) j
						.next();
				if (part_path.indexOf(part.getDrvLetter()) >= 0) {
					return disk;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as getBelong2SnapVol, returning the matched part instead of its volume.
	 */
	public jalterix.data.SnapPart getSnapPartByPath(String part_path) {

		for (java.util.Iterator i = hostVols.iterator(); i.hasNext();) {

			jalterix.data.SnapVol disk = (jalterix.data.SnapVol) i
					.next();
			for (java.util.Iterator j = disk.parts.iterator(); j.hasNext();) {

				jalterix.data.SnapPart part = (jalterix.data.SnapPart) j
						.next();
				if (part_path.indexOf(part.getDrvLetter()) >= 0) {
					return part;
				}
			}
		}
		return null;
	}

	// ******************************************************
	// * config interface
	// ******************************************************
	public synchronized Object NDMP_CONFIG_GET_HOST_INFO()
			throws xdr.XdrException {
		// Pattern of the request methods: initData builds the named request with the current seq,
		// seq++ advances the counter, and seq - 1 is the number just used, which sendAndWait waits
		// for.
		Data.NDMP_CONFIG_GET_HOST_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_HOST_INFO_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_HOST_INFO_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		// recPack is returned uncast; callers cast it to the matching reply type, as
		// updateInfoData does.
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_CONNECTION_TYPE()
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REQUEST req = (Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_CONNECTION_TYPE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_AUTH_ATTR(int type)
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_AUTH_ATTR_REQUEST req = (Data.NDMP_CONFIG_GET_AUTH_ATTR_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_AUTH_ATTR_REQUEST",
				seq++);
		req.auth_type = type;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_BUTYPE_INFO()
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_BUTYPE_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_BUTYPE_INFO_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_BUTYPE_INFO_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_FS_INFO()
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_FS_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_FS_INFO_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_FS_INFO_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_TAPE_INFO()
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_TAPE_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_TAPE_INFO_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_TAPE_INFO_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_SCSI_INFO()
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_SCSI_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_SCSI_INFO_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_SCSI_INFO_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_CONFIG_GET_SERVER_INFO()
			throws xdr.XdrException {
		Data.NDMP_CONFIG_GET_SERVER_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_SERVER_INFO_REQUEST) xdr.Xdr.initData("NDMP_CONFIG_GET_SERVER_INFO_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	// ******************************************************
	// * Connect interface
	// ******************************************************
	public synchronized Object NDMP_CONNECT_OPEN(int protocolVer)
			throws xdr.XdrException {
		Data.NDMP_CONNECT_OPEN_REQUEST req = (Data.NDMP_CONNECT_OPEN_REQUEST) xdr.Xdr.initData("NDMP_CONNECT_OPEN_REQUEST",
				seq++);
		req.protocol_version = protocolVer;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * The close is sent without a reply wait, then the handle is closed and unregistered; the
	 * handle reference stays set, so connect relies on isConnected to build a new one.
	 */
	public synchronized void NDMP_CONNECT_CLOSE() throws xdr.XdrException {
		Data.NDMP_CONNECT_CLOSE_REQUEST req = (Data.NDMP_CONNECT_CLOSE_REQUEST) xdr.Xdr.initData("NDMP_CONNECT_CLOSE_REQUEST",
				seq++);
		send(req);
		handle.closeAndUnregister(this);
	}

	/**
	 * Type 0 sends only the type with no body; type 1 sends id and password as given; any other
	 * positive type takes the MD5 branch, sending the id and a digest of challengeBit and pwd in
	 * place of the password.
	 */
	public synchronized Object NDMP_CONNECT_CLIENT_AUTH(int type, String id,
			String pwd) throws xdr.XdrException {
		Data.NDMP_CONNECT_CLIENT_AUTH_REQUEST req = (Data.NDMP_CONNECT_CLIENT_AUTH_REQUEST) xdr.Xdr.initData("NDMP_CONNECT_CLIENT_AUTH_REQUEST",
				seq++);
		req.auth_data = new Data.ndmp_auth_data();
		req.auth_data.auth_type = type;
		if (type > 0) {
			if (type == 1) {
				Data.ndmp_auth_data_1 text = new Data.ndmp_auth_data_1();
				text.auth_id = id;
				text.auth_password = pwd;
				req.auth_data.ndmp_auth_data_d_auth_type = text;
			} else {
				// md5
				Data.ndmp_auth_data_2 md5 = new Data.ndmp_auth_data_2();
				md5.auth_digest_fix16 = xdr.Xdr.md5Digest(challengeBit, pwd);
				md5.auth_id = id;
				req.auth_data.ndmp_auth_data_d_auth_type = md5;
			}
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * Only type 2 carries challenge64Bit; other types send the bare type.
	 */
	public synchronized Object NDMP_CONNECT_SERVER_AUTH(int type,
			byte[] challenge64Bit) throws xdr.XdrException {
		Data.NDMP_CONNECT_SERVER_AUTH_REQUEST req = (Data.NDMP_CONNECT_SERVER_AUTH_REQUEST) xdr.Xdr.initData("NDMP_CONNECT_SERVER_AUTH_REQUEST",
				seq++);
		req.client_attr = new Data.ndmp_auth_attr();
		req.client_attr.auth_type = type;
		if (type == 2) {
			req.client_attr.challenge_fix64 = challenge64Bit;
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}

	// ******************************************************
	// *
	// * Tape interface
	// *
	// ******************************************************
	public synchronized Object NDMP_TAPE_OPEN(String deviceName, int mode)
			throws xdr.XdrException {
		Data.NDMP_TAPE_OPEN_REQUEST req = (Data.NDMP_TAPE_OPEN_REQUEST) xdr.Xdr.initData("NDMP_TAPE_OPEN_REQUEST",
				seq++);
		req.mode = mode;
		req.device = deviceName;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_TAPE_CLOSE() throws xdr.XdrException {
		Data.NDMP_TAPE_CLOSE_REQUEST req = (Data.NDMP_TAPE_CLOSE_REQUEST) xdr.Xdr.initData("NDMP_TAPE_CLOSE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_TAPE_GET_STATE() throws xdr.XdrException {
		Data.NDMP_TAPE_GET_STATE_REQUEST req = (Data.NDMP_TAPE_GET_STATE_REQUEST) xdr.Xdr.initData("NDMP_TAPE_GET_STATE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_TAPE_MTIO(int tape_op, int count)
			throws xdr.XdrException {
		Data.NDMP_TAPE_MTIO_REQUEST req = (Data.NDMP_TAPE_MTIO_REQUEST) xdr.Xdr.initData("NDMP_TAPE_MTIO_REQUEST",
				seq++);
		req.tape_op = tape_op;
		req.count = count;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_TAPE_WRITE(byte[] data)
			throws xdr.XdrException {
		Data.NDMP_TAPE_WRITE_REQUEST req = (Data.NDMP_TAPE_WRITE_REQUEST) xdr.Xdr.initData("NDMP_TAPE_WRITE_REQUEST",
				seq++);
		req.data_out = data;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_TAPE_READ(int size) throws xdr.XdrException {
		Data.NDMP_TAPE_READ_REQUEST req = (Data.NDMP_TAPE_READ_REQUEST) xdr.Xdr.initData("NDMP_TAPE_READ_REQUEST",
				seq++);
		req.count = size;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * flag 1 sends datain_len and leaves dataout unset; any other flag sends data_out and leaves
	 * datain_len unset.
	 */
	public synchronized Object NDMP_TAPE_EXECUTE_CDB(int flag, int timeout,
			int datain_len, byte[] cdb, byte[] data_out) throws xdr.XdrException {
		Data.NDMP_TAPE_EXECUTE_CDB_REQUEST req = (Data.NDMP_TAPE_EXECUTE_CDB_REQUEST) xdr.Xdr.initData("NDMP_TAPE_EXECUTE_CDB_REQUEST",
				seq++);
		req.flags = flag;
		req.timeout = timeout;
		req.cdb = cdb;
		if (flag == 1)
			req.datain_len = datain_len;
		else
			req.dataout = data_out;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	// ******************************************************
	// *
	// * Mover interface
	// *
	// ******************************************************
	public synchronized Object NDMP_MOVER_GET_STATE() throws xdr.XdrException {
		Data.NDMP_MOVER_GET_STATE_REQUEST req = (Data.NDMP_MOVER_GET_STATE_REQUEST) xdr.Xdr.initData("NDMP_MOVER_GET_STATE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_LISTEN(int mode, int addr_type)
			throws xdr.XdrException {
		Data.NDMP_MOVER_LISTEN_REQUEST req = (Data.NDMP_MOVER_LISTEN_REQUEST) xdr.Xdr.initData("NDMP_MOVER_LISTEN_REQUEST",
				seq++);
		req.addr_type = addr_type;
		req.mode = mode;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_CONTINUE() throws xdr.XdrException {
		Data.NDMP_MOVER_CONTINUE_REQUEST req = (Data.NDMP_MOVER_CONTINUE_REQUEST) xdr.Xdr.initData("NDMP_MOVER_CONTINUE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_ABORT() throws xdr.XdrException {
		Data.NDMP_MOVER_ABORT_REQUEST req = (Data.NDMP_MOVER_ABORT_REQUEST) xdr.Xdr.initData("NDMP_MOVER_ABORT_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_STOP() throws xdr.XdrException {
		Data.NDMP_MOVER_STOP_REQUEST req = (Data.NDMP_MOVER_STOP_REQUEST) xdr.Xdr.initData("NDMP_MOVER_STOP_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_SET_WINDOW(long offset, long len)
			throws xdr.XdrException {
		Data.NDMP_MOVER_SET_WINDOW_REQUEST req = (Data.NDMP_MOVER_SET_WINDOW_REQUEST) xdr.Xdr.initData("NDMP_MOVER_SET_WINDOW_REQUEST",
				seq++);
		req.offset = offset;
		req.length = len;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_READ(long offset, long len)
			throws xdr.XdrException {
		Data.NDMP_MOVER_READ_REQUEST req = (Data.NDMP_MOVER_READ_REQUEST) xdr.Xdr.initData("NDMP_MOVER_READ_REQUEST",
				seq++);
		req.offset = offset;
		req.length = len;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_CLOSE() throws xdr.XdrException {
		Data.NDMP_MOVER_CLOSE_REQUEST req = (Data.NDMP_MOVER_CLOSE_REQUEST) xdr.Xdr.initData("NDMP_MOVER_CLOSE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_MOVER_SET_RECORD_SIZE(int size)
			throws xdr.XdrException {
		Data.NDMP_MOVER_SET_RECORD_SIZE_REQUEST req = (Data.NDMP_MOVER_SET_RECORD_SIZE_REQUEST) xdr.Xdr.initData("NDMP_MOVER_SET_RECORD_SIZE_REQUEST",
				seq++);
		req.len = size;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * Address details are filled only for addr_type 1; other types send just the type, and ip and
	 * port are ignored.
	 */
	public synchronized Object NDMP_MOVER_CONNECT(int mode, int addr_type,
			byte[] ip, int port) throws xdr.XdrException {
		Data.NDMP_MOVER_CONNECT_REQUEST req = (Data.NDMP_MOVER_CONNECT_REQUEST) xdr.Xdr.initData("NDMP_MOVER_CONNECT_REQUEST",
				seq++);
		req.mode = mode;
		req.addr = new Data.ndmp_addr();
		req.addr.addr_type = addr_type;
		if (req.addr.addr_type == 1) {
			Data.ndmp_addr_1 addr = new Data.ndmp_addr_1();
			addr.ip_addr = ip;
			addr.port = port;
			req.addr.ndmp_addr_d_addr_type = addr;
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}

	// ******************************************************
	// * Data interface
	// ******************************************************
	public synchronized Object NDMP_DATA_GET_STATE() throws xdr.XdrException {
		Data.NDMP_DATA_GET_STATE_REQUEST req = (Data.NDMP_DATA_GET_STATE_REQUEST) xdr.Xdr.initData("NDMP_DATA_GET_STATE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_DATA_START_BACKUP(String backupType,
			Data.ndmp_pval[] pvals) throws xdr.XdrException {
		Data.NDMP_DATA_START_BACKUP_REQUEST req = (Data.NDMP_DATA_START_BACKUP_REQUEST) xdr.Xdr.initData("NDMP_DATA_START_BACKUP_REQUEST",
				seq++);
		req.bu_type = backupType;
		req.env = pvals;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_DATA_START_RECOVER(String backupType,
			Data.ndmp_name[] nlist, Data.ndmp_pval[] pvals)
			throws xdr.XdrException {
		Data.NDMP_DATA_START_RECOVER_REQUEST req = (Data.NDMP_DATA_START_RECOVER_REQUEST) xdr.Xdr.initData("NDMP_DATA_START_RECOVER_REQUEST",
				seq++);
		req.bu_type = backupType;
		req.nlist = nlist;
		req.env = pvals;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_DATA_ABORT() throws xdr.XdrException {
		Data.NDMP_DATA_ABORT_REQUEST req = (Data.NDMP_DATA_ABORT_REQUEST) xdr.Xdr.initData("NDMP_DATA_ABORT_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_DATA_STOP() throws xdr.XdrException {
		Data.NDMP_DATA_STOP_REQUEST req = (Data.NDMP_DATA_STOP_REQUEST) xdr.Xdr.initData("NDMP_DATA_STOP_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_DATA_GET_ENV() throws xdr.XdrException {
		Data.NDMP_DATA_GET_ENV_REQUEST req = (Data.NDMP_DATA_GET_ENV_REQUEST) xdr.Xdr.initData("NDMP_DATA_GET_ENV_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object NDMP_DATA_LISTEN(int addr_type)
			throws xdr.XdrException {
		Data.NDMP_DATA_LISTEN_REQUEST req = (Data.NDMP_DATA_LISTEN_REQUEST) xdr.Xdr.initData("NDMP_DATA_LISTEN_REQUEST",
				seq++);
		req.addr_type = addr_type;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * As in NDMP_MOVER_CONNECT, ip and port are used only for addr_type 1.
	 */
	public synchronized Object NDMP_DATA_CONNECT(int addr_type, byte[] ip,
			int port) throws xdr.XdrException {
		Data.NDMP_DATA_CONNECT_REQUEST req = (Data.NDMP_DATA_CONNECT_REQUEST) xdr.Xdr.initData("NDMP_DATA_CONNECT_REQUEST",
				seq++);

		req.addr = new Data.ndmp_addr();
		req.addr.addr_type = addr_type;
		if (req.addr.addr_type == 1) {
			Data.ndmp_addr_1 addr = new Data.ndmp_addr_1();
			addr.ip_addr = ip;
			addr.port = port;
			req.addr.ndmp_addr_d_addr_type = addr;
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}

	// ****************************************************************
	// **
	// * NDMP Extend Interface
	// **
	// ****************************************************************
	public synchronized Object IFT_TAPE_START_SCANTASK()
			throws xdr.XdrException {
		Data.IFT_TAPE_START_SCANTASK_REQUEST req = (Data.IFT_TAPE_START_SCANTASK_REQUEST) xdr.Xdr.initData("IFT_TAPE_START_SCANTASK_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_TAPE_STOP_SCANTASK()
			throws xdr.XdrException {
		Data.IFT_TAPE_STOP_SCANTASK_REQUEST req = (Data.IFT_TAPE_STOP_SCANTASK_REQUEST) xdr.Xdr.initData("IFT_TAPE_STOP_SCANTASK_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_SERVER_DIR_VIEW(String dir,
			int file_type_mask) throws xdr.XdrException {
		Data.IFT_SERVER_DIR_VIEW_REQUEST req = (Data.IFT_SERVER_DIR_VIEW_REQUEST) xdr.Xdr.initData("IFT_SERVER_DIR_VIEW_REQUEST",
				seq++);
		req.dir_name = dir;
		req.file_type_mask = file_type_mask;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_FILE_OPEN(String deviceName, int mode)
			throws xdr.XdrException {
		Data.IFT_FILE_OPEN_REQUEST req = (Data.IFT_FILE_OPEN_REQUEST) xdr.Xdr.initData("IFT_FILE_OPEN_REQUEST",
				seq++);
		req.mode = mode;
		req.device = deviceName;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_FILE_CLOSE() throws xdr.XdrException {
		Data.IFT_FILE_CLOSE_REQUEST req = (Data.IFT_FILE_CLOSE_REQUEST) xdr.Xdr.initData("IFT_FILE_CLOSE_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_FILE_WRITE(byte[] data)
			throws xdr.XdrException {
		Data.IFT_FILE_WRITE_REQUEST req = (Data.IFT_FILE_WRITE_REQUEST) xdr.Xdr.initData("IFT_FILE_WRITE_REQUEST",
				seq++);
		req.data_out = data;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_FILE_READ(int size) throws xdr.XdrException {
		Data.IFT_FILE_READ_REQUEST req = (Data.IFT_FILE_READ_REQUEST) xdr.Xdr.initData("IFT_FILE_READ_REQUEST",
				seq++);
		req.count = size;
		sendAndWait(req, seq - 1);
		return recPack;
	}
	
	public synchronized Object IFT_FILE_CREATE(String dir_name)
	throws xdr.XdrException {
		Data.IFT_FILE_CREATE_REQUEST req = (Data.IFT_FILE_CREATE_REQUEST) xdr.Xdr.initData("IFT_FILE_CREATE_REQUEST",
				seq++);
		req.device = dir_name;
		sendAndWait(req, seq - 1);
		return recPack;
	}
	
	public synchronized Object IFT_FILE_START_SCANTASK(String path)
			throws xdr.XdrException {
		Data.IFT_FILE_START_SCANTASK_REQUEST req = (Data.IFT_FILE_START_SCANTASK_REQUEST) xdr.Xdr.initData("IFT_FILE_START_SCANTASK_REQUEST",
				seq++);
		req.path = path;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_FILE_STOP_SCANTASK() throws xdr.XdrException {
		Data.IFT_FILE_STOP_SCANTASK_REQUEST req = (Data.IFT_FILE_STOP_SCANTASK_REQUEST) xdr.Xdr.initData("IFT_FILE_STOP_SCANTASK_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_SCHEDULE_RESET() throws xdr.XdrException {
		Data.IFT_SCHEDULE_RESET_REQUEST req = (Data.IFT_SCHEDULE_RESET_REQUEST) xdr.Xdr.initData("IFT_SCHEDULE_RESET_REQUEST",
				seq++);
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_SCHEDULE_TIMEZONE(String timezone)throws xdr.XdrException{
		Data.IFT_SCHEDULE_TIMEZONE_REQUEST req = (Data.IFT_SCHEDULE_TIMEZONE_REQUEST)xdr.Xdr.initData("IFT_SCHEDULE_TIMEZONE_REQUEST",
				seq++);
		req.timezone = timezone;
		sendAndWait(req, seq - 1);
		return recPack;
	}
	
	/**
	 * The string is encoded with the platform default charset; any failure, including a null
	 * string, is logged and rethrown as XdrException with I/O Error before anything is sent,
	 * though seq has already advanced.
	 */
	public synchronized Object IFT_SCHEDULE_UPDATE_PWD(String ListString)
		throws xdr.XdrException {
	Data.IFT_SCHEDULE_UPDATE_PWD_REQUEST req = (Data.IFT_SCHEDULE_UPDATE_PWD_REQUEST) xdr.Xdr.initData(
			"IFT_SCHEDULE_UPDATE_PWD_REQUEST", seq++);
	
	try {
		java.io.ByteArrayOutputStream ob = new java.io.ByteArrayOutputStream();
		ob.write(ListString.getBytes());
		req.obj_data = ob.toByteArray();
	} catch (Exception e) {
		log.debug("", e);
		throw new xdr.XdrException("I/O Error");
	}
	sendAndWait(req, seq - 1);
	return recPack;
	}
	
	// Schedules
	public synchronized Object IFT_SCHEDULE_ADD_JSON(String JsonString)throws xdr.XdrException {
		Data.IFT_SCHEDULE_ADD_REQUEST req = (Data.IFT_SCHEDULE_ADD_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_ADD_REQUEST", seq++);
		req.count = 1;
		try {
			java.io.ByteArrayOutputStream ob = new java.io.ByteArrayOutputStream();			
			ob.write(JsonString.getBytes());
			req.obj_data = ob.toByteArray();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		sendAndWait_Create(req, seq - 1);
		return recPack;		
	}

	/**
	 * Each list element is passed through SchedulerLib.getCorrectSerializedSchedule and written as
	 * a Java-serialized object; count tells the receiver how many objects to read.
	 */
	public synchronized Object IFT_SCHEDULE_ADD(ArrayList list) throws xdr.XdrException {
		Data.IFT_SCHEDULE_ADD_REQUEST req = (Data.IFT_SCHEDULE_ADD_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_ADD_REQUEST", seq++);
		req.count = list.size();

		try {
			java.io.ByteArrayOutputStream ob = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(ob);

			for (Iterator i = list.iterator(); i.hasNext();) {
				Schedule sche=ntool.SchedulerLib.getCorrectSerializedSchedule(i.next());
				out.writeObject(sche);		
			}
			// Closing the ObjectOutputStream flushes its buffered block data into ob; reading
			// toByteArray before this could miss the tail.
			out.close();
			req.obj_data = ob.toByteArray();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * flag 0 falls back to the plain add request, which takes its own seq; any other flag uses the
	 * 2ADD request carrying the flag.
	 */
	public synchronized Object IFT_SCHEDULE_ADD(ArrayList list, int flag)
			throws xdr.XdrException {
		if (flag == 0)
			return IFT_SCHEDULE_ADD(list);
		Data.IFT_SCHEDULE_2ADD_REQUEST req = (Data.IFT_SCHEDULE_2ADD_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_2ADD_REQUEST", seq++);
		req.count = list.size();
		req.flag = flag;
		try {
			java.io.ByteArrayOutputStream ob = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(ob);

			for (Iterator i = list.iterator(); i.hasNext();) {
				Schedule sche=ntool.SchedulerLib.getCorrectSerializedSchedule(i.next());
				out.writeObject(sche);
			}
			out.close();		
			req.obj_data = ob.toByteArray();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_SCHEDULE_DEL(ArrayList list) throws xdr.XdrException {
		Data.IFT_SCHEDULE_DEL_REQUEST req = (Data.IFT_SCHEDULE_DEL_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_DEL_REQUEST", seq++);
		req.count = list.size();
		try {
			java.io.ByteArrayOutputStream ob = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(ob);

			for (Iterator i = list.iterator(); i.hasNext();) {
				Schedule sche=ntool.SchedulerLib.getCorrectSerializedSchedule(i.next());
				out.writeObject(sche);
			}
			out.close();
			req.obj_data = ob.toByteArray();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}
	
	/**
	 * Each JSONObject is sent as its toString text, written as a serialized String, with the same
	 * DEL request type as IFT_SCHEDULE_DEL.
	 */
	public synchronized Object IFT_SCHEDULE_DEL_JSON(ArrayList list) throws xdr.XdrException {
		Data.IFT_SCHEDULE_DEL_REQUEST req = (Data.IFT_SCHEDULE_DEL_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_DEL_REQUEST", seq++);
		req.count = list.size();
		try {
			java.io.ByteArrayOutputStream ob = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(ob);
			for (Iterator i = list.iterator(); i.hasNext();) {
				JSONObject scheObj =(JSONObject)i.next();			
				out.writeObject(scheObj.toString());
			}

			out.close();
			req.obj_data = ob.toByteArray();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		sendAndWait(req, seq - 1);
		return recPack;
	}	

	/**
	 * Decodes return_count serialized schedules from the reply and appends them to ret, which is
	 * not cleared here; any decode failure is rethrown as I/O Error.
	 */
	public synchronized Object IFT_SCHEDULE_GETALL(int startIndex, ArrayList ret)
			throws xdr.XdrException {
		Data.IFT_SCHEDULE_GETALL_REQUEST req = (Data.IFT_SCHEDULE_GETALL_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_GETALL_REQUEST", seq++);
		req.start_index = startIndex;
		sendAndWait(req, seq - 1);
		Data.IFT_SCHEDULE_GETALL_REPLY reply = (Data.IFT_SCHEDULE_GETALL_REPLY) recPack;
		try {
			java.io.ByteArrayInputStream ib = new java.io.ByteArrayInputStream(reply.obj_data);
			java.io.ObjectInputStream in = new java.io.ObjectInputStream(ib);
			// The filter must be installed before the first readObject; ObjectInputStream rejects
			// a change after reading has begun.
			in.setObjectInputFilter(Schedule.SERIAL_FILTER);
			for (int i = 0; i < reply.return_count; i++) {
				Schedule sche=ntool.SchedulerLib.getCorrectSerializedSchedule(in.readObject());
				ret.add(sche);				
			}
			in.close();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		return recPack;
	}
	
	/**
	 * Same paging request as IFT_SCHEDULE_GETALL, but each object read is turned into text with
	 * toString and parsed into a JSONObject.
	 */
	public synchronized Object IFT_SCHEDULE_GETALL_JSON(int startIndex, ArrayList ret)
	throws xdr.XdrException {
		Data.IFT_SCHEDULE_GETALL_REQUEST req = (Data.IFT_SCHEDULE_GETALL_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_GETALL_REQUEST", seq++);
		req.start_index = startIndex;
		sendAndWait(req, seq - 1);
		Data.IFT_SCHEDULE_GETALL_REPLY reply = (Data.IFT_SCHEDULE_GETALL_REPLY) recPack;
		try {
			java.io.ByteArrayInputStream ib = new java.io.ByteArrayInputStream(reply.obj_data);
			java.io.ObjectInputStream in = new java.io.ObjectInputStream(ib);
			in.setObjectInputFilter(Schedule.SERIAL_FILTER);
			for (int j = 0; j < reply.return_count; j++) {
				JSONObject scheobj = new JSONObject(in.readObject().toString());
				ret.add(scheobj);				
			}
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		return recPack;
	}
	
	/**
	 * Same decoding as IFT_SCHEDULE_GETALL, for the GETOLD request and reply.
	 */
	public synchronized Object IFT_SCHEDULE_GETOLD(int startIndex, ArrayList ret)
			throws xdr.XdrException {
		Data.IFT_SCHEDULE_GETOLD_REQUEST req = (Data.IFT_SCHEDULE_GETOLD_REQUEST) xdr.Xdr.initData(
				"IFT_SCHEDULE_GETOLD_REQUEST", seq++);
		req.start_index = startIndex;
		sendAndWait(req, seq - 1);
		Data.IFT_SCHEDULE_GETOLD_REPLY reply = (Data.IFT_SCHEDULE_GETOLD_REPLY) recPack;
		try {
			java.io.ByteArrayInputStream ib = new java.io.ByteArrayInputStream(
					reply.obj_data);
			java.io.ObjectInputStream in = new java.io.ObjectInputStream(ib);
			in.setObjectInputFilter(Schedule.SERIAL_FILTER);
			for (int i = 0; i < reply.return_count; i++) {
				Schedule sche=ntool.SchedulerLib.getCorrectSerializedSchedule(in.readObject());
				ret.add(sche);		
			}
			in.close();
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		return recPack;
	}

	public synchronized Object IFT_SNAPSHOT_CREATE(String backup_path,
			String snapshot_str) throws xdr.XdrException {
		Data.IFT_SNAPSHOT_CREATE_REQUEST req = (Data.IFT_SNAPSHOT_CREATE_REQUEST) xdr.Xdr.initData(
				"IFT_SNAPSHOT_CREATE_REQUEST", seq++);
		req.backup_path = backup_path;
		req.snapshot_str = snapshot_str;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_WRITE_TAPE_HEADER(long UID)
			throws xdr.XdrException {
		Data.IFT_WRITE_TAPE_HEADER_REQUEST req = (Data.IFT_WRITE_TAPE_HEADER_REQUEST) xdr.Xdr.initData(
				"IFT_WRITE_TAPE_HEADER_REQUEST", seq++);
		req.UID = UID;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	public synchronized Object IFT_READ_TAPE_HEADER(int force)
			throws xdr.XdrException {
		Data.IFT_READ_TAPE_HEADER_REQUEST req = (Data.IFT_READ_TAPE_HEADER_REQUEST) xdr.Xdr.initData(
				"IFT_READ_TAPE_HEADER_REQUEST", seq++);
		req.force = force;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * Reply data holds return_count fixed-size records of nEvent.EVT_SIZE bytes; record i starts
	 * at i * EVT_SIZE, so the third record (i = 2) starts at 2 * EVT_SIZE. Records are copied
	 * through one reused buffer, and data too short for the count makes arraycopy throw, reported
	 * as I/O Error with earlier events already in ret.
	 */
	public synchronized Object IFT_GET_EVENT(int startIndex, int count,
			ArrayList ret) throws xdr.XdrException {
		Data.IFT_GET_EVENT_REQUEST req = (Data.IFT_GET_EVENT_REQUEST) xdr.Xdr.initData(
				"IFT_GET_EVENT_REQUEST", seq++);
		req.st_index = startIndex;
		req.count = count;
		sendAndWait(req, seq - 1);
		Data.IFT_GET_EVENT_REPLY reply = (Data.IFT_GET_EVENT_REPLY) recPack;
		try {
			byte[] buf = new byte[nEvent.EVT_SIZE];
			for (int i = 0; i < reply.return_count; i++) {
				System.arraycopy(reply.data, i * nEvent.EVT_SIZE, buf, 0,
						buf.length);
				ret.add(nEvent.toObj(buf));
			}
		} catch (Exception e) {
			log.debug("", e);
			throw new xdr.XdrException("I/O Error");
		}
		return recPack;
	}

	public synchronized Object IFT_REMOVE_EVENT(int startIndex)
			throws xdr.XdrException {
		Data.IFT_REMOVE_EVENT_REQUEST req = (Data.IFT_REMOVE_EVENT_REQUEST) xdr.Xdr.initData(
				"IFT_REMOVE_EVENT_REQUEST", seq++);
		req.st_index = startIndex;
		sendAndWait(req, seq - 1);
		return recPack;
	}

	/**
	 * Parses a packed directory listing into FileNode children of parent, collecting each name's
	 * last-dot suffix into suffixs when it is given, and returns the nodes sorted.
	 */
	public static ArrayList xfer2FileNode(FileNode parent, byte[] data,
			HashSet suffixs) {
		ArrayList rc = new ArrayList();
		try {
			int off = 0;
			while (off < data.length) {
				// Each record: a 2-byte name length counted in UTF-16 units, so doubled to bytes,
				// one type byte, one skipped byte, an 8-byte size, an 8-byte time, then the name.
				// A 3-unit name gives len 6 and a 2 + 1 + 1 + 8 + 8 + 6 = 26-byte record.
				int len = Tool.getIntInBig(data, off, 2) * 2;
				off += 2;
				int type = data[off++] & 0xFF;
				off++;
				long size = Tool.getLongInBig(data, off, 8);
				off += 8;
				long time = Tool.getLongInBig(data, off, 8);
				off += 8;

				String str = new String(Tool.getByte(data, off, len),
						"UTF-16BE");
				off += len;
				rc.add(new FileNode(parent, null, str, size, time, type));
				if (suffixs != null) {
					int dot = str.lastIndexOf(".");
					// The suffix keeps its dot: a.txt adds .txt; names without a dot add nothing.
					if (dot != -1)
						suffixs.add(str.substring(dot, str.length()));
				}
			}
		} catch (Exception u) {
		}
		// Any parse error ends the loop silently, so a truncated last record is dropped while the
		// records before it are still sorted and returned.
		java.util.Collections.sort(rc, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				FileNode n1 = (FileNode) o1;
				FileNode n2 = (FileNode) o2;
				// Type 1 entries sort before other types; within one type, names sort by
				// String.compareTo, which is case-sensitive.
				if (n1.type == n2.type) {
					return n1.name.compareTo(n2.name);
				} else if (n1.type == 1) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		return rc;
	}

	/**
	 * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
	 * is set, and notifyObservers clears it again; observers get the argument, not the recPack
	 * field.
	 */
	public synchronized void notifyCall(Object recPack) {
		super.setChanged();
		this.notifyObservers(recPack);
	}
}
