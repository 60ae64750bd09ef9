package jalterix;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.PAGE18;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import tool.MapEntry;
import tool.Tool;
import tool.UnicodeProperties;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.ValidValueList;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import java.util.Vector;
import jalterix.dataService.BAS;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.DataServiceDatabase;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.MyObservable;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.jobs.JobException;
import jalterix.data.LunPackage;
import java.util.HashSet;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.wwnObject;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;
import jalterix.data.lunObject;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.io.IOException;
import jalterix.snapshot.DBFlushException;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import jalterix.data.SCSIID;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.SwingWorker;
import jalterix.data.AgentChkRemoteLinkEntry;
import jalterix.snapshot.SnapshotVolInfo;
import java.net.UnknownHostException;
import java.io.File;
import java.net.Inet6Address;
import jalterix.dbflush.DbInfo;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import jalterix.SAFTE.Battery;
import jalterix.SAFTE.Slot;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.data.LogicalDrive347;
import java.util.ConcurrentModificationException;
import java.util.Set;


public class QuickFunc {

	public static enum RAIDLevel {
		// NON_RAID MUST be first one
		NON_RAID("configCreateLdPanel_RaidLevel_NonRaid", 1, 0, 1, 0, 1), 
		RAID0("configCreateLdPanel_RaidLevel_Raid0", 2, 0, 1, 0, 2),
		RAID1("configCreateLdPanel_RaidLevel_Raid1", 2, 0, 2, 0, 3), 
		RAID3("configCreateLdPanel_RaidLevel_Raid3", 3, 1, 1, 0, 4), 
		RAID5("configCreateLdPanel_RaidLevel_Raid5", 3, 1, 1, 0, 6), 
		RAID6("configCreateLdPanel_RaidLevel_Raid6", 4, 2, 1, 0, 7), 
		RAID1_SPARE("configCreateLdPanel_RaidLevel_Raid1Spare", 3, 1, 2, 1, 3), 
		RAID3_SPARE("configCreateLdPanel_RaidLevel_Raid3Spare", 4, 2, 1, 1, 4),
		RAID5_SPARE("configCreateLdPanel_RaidLevel_Raid5Spare", 4, 2, 1, 1, 6),
		RAID6_SPARE("configCreateLdPanel_RaidLevel_Raid6Spare", 5, 3, 1, 1, 7);
		
		private String langKey;
		private int minimumDiskCountRequirement;
		private int diskSizeMinusForParitySpare;
		private int spareCount;		// within member list itself
		private int diskSizeDivideForMirror;
		private int eiValue;
		RAIDLevel(String langKey, int minDisks, int diskSizeMinusForParitySpare, int diskSizeDivideForMirror, int spareCount, int eiValue){
			this.langKey = langKey;
			this.minimumDiskCountRequirement = minDisks;
			this.diskSizeMinusForParitySpare = diskSizeMinusForParitySpare;
			this.diskSizeDivideForMirror = diskSizeDivideForMirror;
			this.spareCount = spareCount;
			this.eiValue = eiValue;
		}

		public String getLangKey() {
			return langKey;
		}

		public long getSize(int driveCount, long driveSize) {
			// Usable capacity: subtract parity and spare drives, then divide by the mirror factor.
			// RAID5 with 4 drives of 100 gives (4-1)*100/1 = 300; RAID1_SPARE with 3 drives of 100
			// gives (3-1)*100/2 = 100.
			return (driveCount - diskSizeMinusForParitySpare) * driveSize / diskSizeDivideForMirror;
		}
		
		public int getEIValue(){
			return eiValue;
		}

		public int getSpareCount() {
			return spareCount;
		}
		
		public int getMinimumDiskCountRequirement() {
			return minimumDiskCountRequirement;
		}
		
		public boolean isValidDriveNumber(final int driveCount){
			// After removing in-list spares, the remaining count must split evenly into mirror
			// pairs, so RAID1_SPARE accepts 3 or 5 drives but not 4.
			if(((driveCount - spareCount) % diskSizeDivideForMirror) != 0){
				return false;
			}
			
			if(driveCount < minimumDiskCountRequirement){
				return false;
			}
			
			return true;
		}
	}
	
	public static enum Xssa_raid_type {
		XSSA_RAID_DEFAULT(-1, 1),
		XSSA_RAID1(3, 16),
		XSSA_RAID5(6, 128),
		XSSA_RAID6(7, 256);
		
		private final int raidLev, index;
		private Xssa_raid_type(int raidLev, int index) {
			this.raidLev = raidLev;
			this.index = index;
		}
		public int getRaidLev() {
			return raidLev;
		}
		public int getIndex() {
			return index;
		}
		
	};
	
	static ArrayList<Channel> failToMapLunChannel = new ArrayList<Channel>();
	static ArrayList<Channel> mapChannels = new ArrayList<Channel>();
	private static HashMap<Integer, ArrayList<Integer>> hashSlotAChannelToSCSIIDList = new HashMap<Integer, ArrayList<Integer>>();
	private static HashMap<Integer, ArrayList<Integer>> hashSlotBChannelToSCSIIDList = new HashMap<Integer, ArrayList<Integer>>();		
	private static HashMap<Integer, ArrayList<Integer>> hashChannelToLunList = new HashMap<Integer, ArrayList<Integer>>();
	
	public static ArrayList<MapEntry> mapSet; /* host-lun-volume mapping relation */
	// 0, not support, 1, support, 2, need confirm, 3, list not exists, 4, agent
	// cannot connect, controller cannot connect
	private static UnicodeProperties modelSets = new UnicodeProperties();
	private static UnicodeProperties customModelSets = new UnicodeProperties();
	final static int MODEL_NOT_SUPPORT = 0;
	final static int MODEL_SUPPORT = 1;
	final static int MODEL_NEEDS_CONFIRM = 2;
	final static int MODEL_LIST_NOT_EXISTS = 3;
	final static int MODEL_FW_CANNOT_CONNECT = 4;

	public final static String ReserveVVName = "RESCUE_SPACE";

	public static String parseLangParams(String temp, String[] subString)
	{
		if(subString != null){
			for (int i=0;i<subString.length;i++){
				// Replaces each "{i}" placeholder with subString[i]; any placeholder left without
				// an argument is then stripped, so "Disk {0} in {1}" with one argument "3" becomes
				// "Disk 3 in ".
				temp=temp.replace("{"+i+"}",subString[i]);
			}						
		}
		// Reluctant digit match so every leftover "{n}" is found and removed separately; a null
		// subString leaves only this step.
		Pattern p=Pattern.compile("\\{\\d+?\\}");
		Matcher m=p.matcher(temp);
		while(m.find()){
			temp=temp.replace(m.group(),"");
		}
		return temp;
	}
	public static void printDebugMsg(Object msg) {
		Tool.printDebugMsg(msg);
	}
	
	public static String printDebugMsg1(Object msg, Throwable e) {
		Tool.printDebugMsg(msg, e);
		return msg + e.getMessage();
	}
	
	public static ArrayList<SAS> getPools(Device dev) throws Exception {
		Tool.printDebugMsg("java getPools");
		ArrayList<SAS> sasList = new ArrayList<SAS>();
		try {
			ArrayList<SAS> cloneSASList = new ArrayList<SAS>(dev.dataManager.getEIObjects(20));
			Iterator<SAS> i = cloneSASList.iterator();
			while (i.hasNext()) {
				SAS sas = i.next();
				if (sas.isPool()) {
					sasList.add(sas);
				}
				
			}
		} catch (Exception ex) {
			Tool.printDebugMsg("java getPools exception");
			throw ex;
		}
		Tool.printDebugMsg("java getPools returned");
		return sasList;
	}
	
	
	public static ArrayList<BAT> getVVs(Device dev) {
		ArrayList<BAT> vvList = new ArrayList<BAT>();
		ArrayList<BAT> cloneBATList = new ArrayList<BAT>(dev.dataManager.getEIObjects(35));
		Iterator<BAT> i = cloneBATList.iterator();
		while (i.hasNext()) {
			BAT bat = i.next();
			if (bat.isVirtualVolume()) {
				vvList.add(bat);
			}
		}
		return vvList;
	}


	public static ArrayList<BAT> getMappedVVs(Device dev) {
		ArrayList<BAT> vvList = new ArrayList<BAT>();
		ArrayList<BAT> cloneBATList = new ArrayList<BAT>(dev.dataManager.getEIObjects(23));
		Iterator<BAT> i = cloneBATList.iterator();
		while (i.hasNext()) {
			BAT bat = i.next();
			if (bat.isVirtualVolume() && bat.isMapped()) {
				vvList.add(bat);
			}
		}
		return vvList;
	}
	
	public static ArrayList<BAT> getMappedSIs(Device dev) {
		ArrayList<BAT> siList = new ArrayList<BAT>();
		ArrayList<BAT> cloneBATList = new ArrayList<BAT>(dev.dataManager.getEIObjects(23));
		Iterator<BAT> i = cloneBATList.iterator();
		while (i.hasNext()) {
			BAT bat = i.next();
			if (bat.isVirtualSnapshot() && bat.isMapped()) {
				siList.add(bat);
			}
		}
		return siList;
	}

	/*
	 * To check if Self Encrypt Drive license is supporting and not expired
	 */
	public static boolean isSelfEncryptDeviceLicenseSupport(Device device){
		if(device == null) {
			return false;
		}
		
	    int[] sedStatus = device.getSelfEncryptDriveInfo();
	    
	    if(!device.isSelfEncryptDriveSupport() ||
	      (device.isSelfEncryptDriveSupport() &&
	      (sedStatus[1] == 65535 || sedStatus[1] == 65534))) {
	      Tool.printDebugMsg("Device:"+device.uid+", support SED "+device.isSelfEncryptDriveSupport()+", expire "+sedStatus[1]);
	      return false;
	    } else {
	      return true;
	    }
	}
	
	public static LogicalDrive createLd(Device device, int raidLv, int defaultIdx, 
			ArrayList<Disk> disks, int assignCtlr, boolean encSpare, int localSpareCnt, boolean sed) 
					throws DSCmdException {
		
		if (disks == null || disks.size() == 0) {
			return null;
		}

		LogicalDrive ld = null;
		boolean chkRaidLv = true;
		// Count only data drives: the enclosure spare is the last list entry and local spares are
		// subtracted too, before the level checks below.
		int count = disks.size();
		if (encSpare) {
			count--;
		}
		count -= localSpareCnt;

		// Checks use the device level value, not the enum: 3 needs an even count of at least 2, 6
		// at least 3, 7 at least 4.
		if (raidLv == 3) {
			if (count % 2 != 0 || count < 2) {
				chkRaidLv = false;
			}
		} else if (raidLv == 6) {
			if (count < 3) {
				chkRaidLv = false;
			}
		} else if (raidLv == 7) {
			if (count < 4) {
				chkRaidLv = false;
			}
		}

		if (chkRaidLv == false) {
			throw new DSCmdException(33, 53);
		}
		ArrayList<Disk> member = null;
		if(encSpare){
			// The enclosure spare, always the last disk, is kept out of the members and added
			// separately after the drive comes up.
			member = new ArrayList<Disk>(disks.subList(0, disks.size() - 1));
		}else{
			member = new ArrayList<Disk>(disks.subList(0, disks.size()));
		}
		try {
			if (device.supportSelfEncryptDrive()) {
					// Level values above 6 pass 1 and 2 in the next two arguments; all other
					// levels pass 0 and 0.
					ld = device.createAndGetLogicalDrive385(raidLv, raidLv > 6 ? 1 : 0,
							raidLv > 6 ? 2 : 0, defaultIdx, false, false, false, true, 0, assignCtlr, 0L, member, localSpareCnt, 0, 0, sed);
			} else {
				ld = device.createAndGetLogicalDrive347(raidLv, raidLv > 6 ? 1 : 0,
						raidLv > 6 ? 2 : 0, defaultIdx, false, false, false, true, 0, assignCtlr, 0L, member, localSpareCnt, 0, 0);
			}
		} catch (Exception e1) {
			Tool.printDebugMsg("device.createAndGetLogicalDrive347() exception", e1);
			// The status pair 1/65534 is reported with the device's own opcode; every other
			// failure maps to the generic create error.
			if (((EIException) e1).addStatus == 1 && ((EIException) e1).status == 65534) {
				throw new DSCmdException(((EIException) e1).opcode, 52);
			}
			throw new DSCmdException(33, 51);
		}

		// wait LD online
		try {
			int timeout = 180000; // 3 min
			// Polls once a second. A drive that is not good, init-online, degraded or missing and
			// also not init-offline fails at once; init-offline is tolerated for about 3 minutes.
			// The loop ends once a usable state reports a non-zero size.
			do {
				if (!ld.isGood() && !ld.isInitOnline() && !ld.isDrvDegraded() && !ld.isDrvMissing()) {
					if (!ld.isInitOffline()) {
						Tool.printDebugMsg(new StringBuilder("LD Failed").append(ld).toString());
						throw new DSCmdException(33, 51);
					} else if (ld.isInitOffline()) {
						if (timeout < 0) {
							Tool.printDebugMsg(new StringBuilder("LD offLine time-out ").append(ld).toString());
							throw new DSCmdException(33, 51);
						} else {
							timeout -= 1000;
						}
					}
				} else if (ld.getSize() != 0) {
					break;
				}
				Tool.printDebugMsg(new StringBuilder("LD ").append(ld).append(", Scanning new logical drive status..., timeout ").append(timeout).toString());
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				ld = device.updateLogicalDriveData(ld);
			} while (true);
		} catch (DSCmdException e) {
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		/* Set enclosure as spare */
		if (encSpare) {
			try {
				// Added as a spare only after the drive has finished polling.
				device.addSpareDisk(3, 1, disks.get(disks.size() - 1));
			} catch (Exception e) {
				throw new DSCmdException(33, 55);
			}
		}
		return ld;
	}
	
	public static SAS createLdThenExpandPool(Device devSlave, int raidLv, ArrayList<Disk> disks, int assignCtlr,
			boolean encSpr, int localSpareCnt, SAS pool, boolean sed) throws DSCmdException {
		Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool Disks ").append(disks).toString());
		LogicalDrive ld = createLd(devSlave, raidLv, 0, disks, assignCtlr, encSpr, localSpareCnt, sed);
		if (ld == null) {
			Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool device:").append(devSlave).append(", createLd failed!").toString());
			return null;
		}
		Tool.printDebugMsg(new StringBuilder("createLdThenExpandPool device:").append(devSlave).append(", createLd ok!").toString());

		RemoteMediaExtent remoteMe = null;
		Object rc = null;
		try {
			rc = assignLdToRemote(pool.device, devSlave, ld);
		} catch (Exception e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
		}
		if (rc == null) {
			return null;
		}

		// A RemoteMediaExtent means the pool is extended through the remote extent; otherwise the
		// returned drive is extended locally.
		if (rc instanceof RemoteMediaExtent) {
			remoteMe = (RemoteMediaExtent)rc;
			ld = null;
		}

		try{
			// add disks to pool
			Device devMaster = pool.device;
			SASMediaExtent realSASMediaExtent = null;
			int timeout = 180000;	// 3 min
			if (remoteMe != null) {
				realSASMediaExtent = devMaster.setSASExtendFromRemoteMe(
						pool.getSASUid(), remoteMe.getLogicalVolumeID(), remoteMe.getPartIdx(), 0L,
						remoteMe.getCapacity());
			} else if (ld != null) {
				realSASMediaExtent = devMaster.setSASExtend(
						pool.getSASUid(), 0L, ld.getLogicalDriveID(), ld.partIdx2partTag(0),
						0, 0, 0L, ld.getSize());
			}

			Tool.printDebugMsg(new StringBuilder("realSASMediaExtent ").append(realSASMediaExtent).toString());
			// Polls until the extent leaves create state 0 or reaches 100 percent. Each pass waits
			// up to about 3 minutes, checking every 30 s, for the pool to come online. The timeout
			// is shared across passes and never reset.
			if (realSASMediaExtent != null && realSASMediaExtent.isOnline()) {
				do {
					try {
						realSASMediaExtent.refreshData();
						Tool.printDebugMsg(new StringBuilder("polling sasMe status ").append(realSASMediaExtent.getMediaExtendIdString()).append(", ").append(realSASMediaExtent.getCreateDeleteState()).append(", percent ").append(realSASMediaExtent.getCompletePercentage()).toString());
						do {
							Tool.printDebugMsg(new StringBuilder("Polling SAS if online, timeout").append(timeout).toString());
							try {
								pool.refreshData();
								pool.device.refreshMediaExtents(pool.getSASUid());
								Tool.printDebugMsg(new StringBuilder("state ").append(realSASMediaExtent.getCreateDeleteState()).append(" percentage ").append(realSASMediaExtent.getCompletePercentage()).toString());
							} catch (Exception ex) {
								Tool.printDebugMsg("init me list fail ", ex);
							}
							if (pool.isOnline()) {
								break;
							}
							try {
								Thread.sleep(30000);	//30s
								timeout -= 30000;
							} catch (Exception e) {
							}
						} while (timeout > 0);
						if (!pool.isOnline()) {
							throw new Exception("Add element fail");
						} else {
							try {
								Tool.printDebugMsg("Sleep");
								Thread.sleep(10000);	//10s
							} catch (Exception e) {
							}
						}
					} catch (Exception ex) {
						Tool.printDebugMsg("polling exception ", ex);
					}
				} while (realSASMediaExtent.getCreateDeleteState() == 0 && realSASMediaExtent.getCompletePercentage() < 100);							
			}
		} catch (Exception e1) {
			Tool.printDebugMsg("Add Pool element fail ", e1);
			throw new DSCmdException(33, 62);
		}
		return pool;
	}
	
	public static boolean checkAssignForIscsi(Device master, Device slave) {
		// Same device: the result depends only on its iSCSI flag. Different devices: both must be
		// iSCSI.
		if(master.uid == slave.uid){
			return master.isISCSI();
		}else if(master.isISCSI() && slave.isISCSI()){
			return true;
		}
		return false;
	}
	
	/*
	 * @return RemoteMediaExtent if LD assign to remote ok. 
	 * Return LogicalDrive if no polling for the local slave controller is needed.
	 * Return null if an argument is missing or media extent access is not supported.
	 */
	public static Object assignLdToRemote(Device devMaster, Device devSlave, LogicalDrive ld) throws DSCmdException, AgentException, EIException{
		RemoteMediaExtent  remoteMe = null;
		
		if ((devMaster == null || devSlave == null || ld == null)
				|| (!devMaster.supportMediaExtentAccess || !devSlave.supportMediaExtentAccess)) {
			return null;
		}

		try {
			devSlave.initPeripheralDevice();
		} catch (Exception ex) {
			Tool.printDebugMsg("initControllerPagesData failed ", ex);
		}
		long mediaId = ld.getLogicalDriveID();
		int partTag = devSlave.getPartitionTag(mediaId, 0);
		boolean pollingSlave = false;	// whether polling local slave
		boolean primaryInSlotB = (devSlave.getControllerSlot() == 1);	//  0 indicates Primary in slot A
		Tool.printDebugMsg(new StringBuilder("devSlave.getControllerSlot() ").append(devSlave.getControllerSlot()).append(", 0 indicates Primary in slot A").toString());
		Tool.printDebugMsg(new StringBuilder("ld.getAssignController() ").append(ld.getAssignController()).append(", 0 indicates LD assign slot A").toString());
		Tool.printDebugMsg(new StringBuilder("primaryInSlotB ").append(primaryInSlotB).toString());
		// Polling is needed when the drive is owned by the controller slot that is not the
		// primary: slot A with primary in B, or slot B with primary in A.
		if (ld.getAssignController() == 0) {
			pollingSlave = primaryInSlotB;
		} else {
			pollingSlave = !primaryInSlotB;
		}
		Tool.printDebugMsg(new StringBuilder("pollingSlave ").append(pollingSlave).toString());
		try {
			devSlave.initPeripheralDevice();
		} catch (Exception ex) {
			Tool.printDebugMsg("initPeripheralDevice failed ", ex);
		}
		// 0x12 is the redundant status this code treats as fail-back complete.
		boolean slaveFailBackComplete = (devSlave.getRedundantStatus() == 0x12);
		devSlave.initAllMediaExtentId();
		ArrayList<MediaExtentId> mes = new ArrayList<MediaExtentId>(devSlave.dataManager.getEIObjects(42));
		Iterator<MediaExtentId> iMes = mes.iterator();
		while (iMes.hasNext()) {
			MediaExtentId meId = iMes.next();
			int status = meId.canDoOp(1);
			// Extents of this drive that cannot take operation 1 are freed only when every
			// host-info owner is the master; any other owner aborts the whole assignment.
			if (meId.getLdLvId() == mediaId && status != 0) {
				// host info held only by the master can be released, any other owner blocks the assignment
				ArrayList<ExtendedHostInfo> his = new ArrayList<ExtendedHostInfo>(meId.getMeHostInfo());
				Iterator<ExtendedHostInfo> iHostInfo = his.iterator();
				while (iHostInfo.hasNext()) {
					ExtendedHostInfo extHostInfo = iHostInfo.next();
					if (extHostInfo.getHI_subsystemUid() != devMaster.uid) {
						throw new DSCmdException(33, 58);
					}
				}
				try {
					devSlave.unSetMediaExtendedHostInfo(meId.source);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			try {				
				// Only the extent matching both the drive and partition 0's tag gets the master's
				// host info; the IP is sent only for iSCSI pairs.
				if (mediaId == meId.getLdLvId() && partTag == meId.getPartitionTag()) {
					devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid,
							checkAssignForIscsi(devMaster, devSlave) ? devMaster.getHostChlIpAddress() : null,
							null);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new DSCmdException(33, 57);
			}
		}

		// polling remote media extent for the slave controller
		boolean isAssignToRemote = (devMaster.uid != devSlave.uid);

		if (slaveFailBackComplete)
			Tool.printDebugMsg("Slave FailBackComplete");

		// check whether old firmware
		boolean pollingLocalByAppendFile = true;
		if (!isAssignToRemote) {
			String fileId = "";
			PAGE18 p18 = devMaster.getPage18();
			int al = p18.getIntValue("BinaryAppendFileIDLength");
			int ao = p18.getIntValue("BinaryAppendFileIDStartingOffset");
			// The firmware file id is read from page 18 and cut after the first comma. The last
			// dot-separated number, when 158 or more, turns off local polling. A parse failure
			// leaves polling on.
			if (al > 0 && ao > 0) {
				fileId = new String(p18.getByteValue(ao, al));
				int ap = fileId.indexOf(",");
				if (ap >= 0)
					fileId = fileId.substring(ap + 1);
			}
			int appendFileId = 0;
			try {
				String[] tmp = fileId.trim().split("\\.");
				appendFileId = Integer.parseInt(tmp[tmp.length - 1]);
				if (appendFileId >= 158) {
					pollingLocalByAppendFile = false;
				}
				Tool.printDebugMsg(new StringBuilder("fileId ").append(fileId).append(", appendFileId ").append(appendFileId).toString());
			} catch (Exception e) {
			}

		}
		Tool.printDebugMsg(new StringBuilder("isAssignToRemote ").append(isAssignToRemote).append(", pollingSlave ").append(pollingSlave).append(", slaveFailBackComplete ").append(slaveFailBackComplete).append(", pollingLocalByAppendFile ").append(pollingLocalByAppendFile).toString());
		// Local assignment returns the drive directly unless polling is needed, fail-back is
		// complete and the firmware number is below 158.
		if (!isAssignToRemote && (!pollingSlave || !slaveFailBackComplete || !pollingLocalByAppendFile)) {
			return ld;
		}

		if(pollingSlave)
			Tool.printDebugMsg("Scan local secondary controller");
		int time = 300000;	// 5 min
		int sleepMS = 500;
		// Rescans the master's remote extents every 500 ms for up to 5 minutes. The empty-list
		// path subtracts the interval twice, once there and once in finally.
		do {
			try {
				// do scan
				Thread.sleep(sleepMS);
				devMaster.initRemoteMediaExtents();
				ArrayList<RemoteMediaExtent> rmes = new ArrayList<RemoteMediaExtent>(devMaster.dataManager.getEIObjects(41));
				Tool.printDebugMsg(new StringBuilder("Polling Src ").append(devMaster.uid).append(", MEDIA_EXTENT=").append(rmes).toString());
				if (rmes == null || rmes.size() == 0) {
					time -= sleepMS;
					continue;
				}

				Iterator<RemoteMediaExtent> iMes1 = rmes.iterator();
				while (iMes1.hasNext()) {
					RemoteMediaExtent rme = iMes1.next();
					// The matching extent must come from the slave device, have this drive's id
					// and be partition index 0.
					if (rme.getDeviceUid() == devSlave.uid
							&& rme.getLogicalVolumeID() == ld.getLogicalDriveID()
							&& rme.getPartIdx() == 0) {
						Tool.printDebugMsg(new StringBuilder("Scan success ! RemoteMe: ").append(rme).toString());
						remoteMe = rme;
						break;
					}
				}
				if (remoteMe != null) {
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				time -= sleepMS;
			}
		} while (time > 0);
		Tool.printDebugMsg(new StringBuilder("Scan Remote Me Finished, Remote Mes: ").append(devMaster.dataManager.getEIObjects(41)).toString());
		if (remoteMe == null) {
			Tool.printDebugMsg(new StringBuilder("Scan time-out ! RemoteMe id: ").append(ld.getLogicalDriveID()).toString());
			throw new DSCmdException(33, 59);
		}
		
		return remoteMe;
		
	}
    
    /**
     * Group the disks of the given SAFTE units for LD creation.
     * The first group holds the enclosure spare disks.
     * @param policy : 3 = if a unit is not fully populated, use half of its disk slots for one LD;
     * 				 policy 3 is also used when the LD size would exceed 67108864.
     * @return disk groups ordered by device, starting with the spare group
     */
	public static Vector<ArrayList<Disk>> getDiskGroupBySafteUnits(int raidLv, ArrayList<SAFTEUnit> enclosures, 
			int ldCntOfNoJbodRaid, boolean encSpr, int policy){
		ArrayList<Disk> group; 		
		Vector<ArrayList<Disk>> grps = new Vector<ArrayList<Disk>>();
		ArrayList<Disk> spares = new ArrayList<Disk>(); 
		
		if(enclosures==null || enclosures.size()==0 || ldCntOfNoJbodRaid<=0) {
			return grps;
		}
		
		Device devMaster = enclosures.get(0).device;
		
		grps.add(spares);
		int encSprCnt = encSpr ? 1 : 0; // set spare disk
		int raidLdEncCnt = ldCntOfNoJbodRaid; // LD count on a RAID unit without JBODs
		
		HashMap<Device, ArrayList<SAFTEUnit>> sets = 
				QuickFunc.splitSafteUnitsByDevice(enclosures);
		Device dev;
		Iterator iSets = sets.keySet().iterator();
		while(iSets.hasNext()){
			
			// RAID levels 1 and 2 never take an enclosure spare; other levels take one spare per
			// device when encSpr is set.
			if(raidLv!=1 && raidLv!=2){
				encSprCnt = encSpr ? 1 : 0;
			} else{
				encSprCnt = 0;
			}
			// Reset per device because policy 3 below overwrites it with 1.
			raidLdEncCnt = ldCntOfNoJbodRaid; 
			
			dev = (Device)iSets.next();
			ArrayList<SAFTEUnit> units = sets.get(dev);
			SAFTEUnit raid=null;
			ArrayList<SAFTEUnit> jbods = new ArrayList<SAFTEUnit>();
			for(int u=0; u<units.size(); u++){
				SAFTEUnit unit = units.get(u);
				if(dev.isRaidSafteUnit(unit)) {
					raid = unit;
				}
				else{
					jbods.add(unit);
				}
			}
			// A device whose RAID unit has JBODs attached skips this branch and treats all its
			// units, the RAID unit included, as JBODs below.
			if(raid!=null && jbods.size()==0){
				ArrayList<Disk> disks = raid.device.getDrivesForCreateLdBySafteUnit(raid);
				ArrayList<SAFTEDevice> slots = QuickFunc.getSlotsBySafteUnit(raid);
                
				int memCnt = 0;
				int memCntPerLd = 0;		
                
				int jbodPolicy = policy;
				
				long ldSize = 
						LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, disks, 0);
				// 1024*1024*64 = 67108864, compared with the value getLdMaxSizeByMemberDisks
				// returns for all usable disks of the unit.
				if(ldSize > (1024*1024*64)){
					jbodPolicy = 3;
				}
				
				switch (jbodPolicy) {
				case 3: // to create an LD with half of the disk slots
					
					// Only a partly populated unit is limited to half its slots; for example 16
					// slots, 10 disks and one spare give memCnt = 16/2 - 1 = 7 in a single LD.
					if(disks.size()<slots.size()){
						if(getEncSpareCountBySafteUnit(raid) > 0){ // if RAID unit have enclosure spare disk, don't use this logic.
							encSprCnt = 0;
						}else if(dev.getLogicalDrivesBySafteUnit(raid).size()>0){
							encSprCnt = 1;
						}else{
							encSprCnt = 0;
						}
						memCnt = (slots.size()/2)-encSprCnt;
						raidLdEncCnt = 1;
						memCntPerLd = memCnt/raidLdEncCnt;
					}
					break;
				default:
					break;
				}
				// Without policy 3 every usable disk except the spare becomes a member, split
				// evenly over raidLdEncCnt LDs; for example 13 disks, one spare and 2 LDs give 6
				// per LD with freeCnt 0.
				if(memCnt==0){
					memCnt = disks.size()-encSprCnt;
					memCntPerLd = memCnt/raidLdEncCnt;
				}
				
				// raid level 3 only allows an even number of members
				if(raidLv==3 && memCntPerLd%2!=0){
					int pair = memCntPerLd/2;
					memCntPerLd = pair*2;
				}
				// A device with too few members contributes no groups and also gives no spare,
				// because this check comes before the spare is taken.
				if(memCntPerLd < LogicalDrive.getMinMemberCntByRaidLv(raidLv)){
					continue;
				}
				// Remainder from the integer division; each LD takes at most one extra disk (two
				// at level 3) while any remain.
				int freeCnt = memCnt-raidLdEncCnt*memCntPerLd;

				Disk diskSpare;
				Disk diskMember;
				for(int d=0; d<encSprCnt; d++){
					// The largest good disk becomes the spare so it can replace any member;
					// getMaxSizeDisk returns null if no good disk is left, and that null is added
					// as it stands.
					diskSpare = getMaxSizeDisk(disks);
					disks.remove(diskSpare);
					spares.add(diskSpare);
				}
				
				dev = raid.device;			 
				for(int l=0; l<raidLdEncCnt; l++){
					ArrayList<Disk> members = new ArrayList<Disk>();
					for(int c=0; c<memCntPerLd; c++){
						diskMember = getMaxSizeDisk(disks);
						disks.remove(diskMember);
						members.add(diskMember);
					}
					
					if(freeCnt > 0){
						if(raidLv==3){
							if(freeCnt>=2 && disks.size()>=2){
								diskMember = getMaxSizeDisk(disks);
								disks.remove(diskMember);
								members.add(diskMember);
								
								diskMember = getMaxSizeDisk(disks);
								disks.remove(diskMember);
								members.add(diskMember);
								
								freeCnt-=2;
							}
						}else{
							if(disks.size() >= 1){
								diskMember = getMaxSizeDisk(disks);
								disks.remove(diskMember);
								members.add(diskMember);
								
								freeCnt--;
							}
						}
					}
					// Groups whose computed max size is 0 are dropped, so fewer LDs than
					// raidLdEncCnt may be returned.
					if(LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, members, 0) != 0){
						grps.add(members);
					}
				}
			}else if(raid!=null){
				jbods = units;
			}
			for(int j=0; j<jbods.size(); j++){
				SAFTEUnit jbod = jbods.get(j);
				ArrayList<Disk> disks = jbod.device.getDrivesForCreateLdBySafteUnit(jbod);
				ArrayList<SAFTEDevice> slots = QuickFunc.getSlotsBySafteUnit(jbod);
                
				int memCnt = 0;
				int memCntPerLd = 0;		
                
				// encSprCnt and raidLdEncCnt carry over from the RAID unit and from earlier JBODs
				// of the same device, because they are only reset once per device.
				int jbodPolicy = policy;
				
				long ldSize = 
						LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, disks, 0);
				if(ldSize > (1024*1024*64)){
					jbodPolicy = 3;
				}
				
				switch (jbodPolicy) {
				case 3: // to create an LD with half of the disk slots
					
					if(disks.size()<slots.size()){
						if(getEncSpareCountBySafteUnit(jbod) > 0){ // if the unit has an enclosure spare disk, don't use this logic.
							encSprCnt = 0;
						}else if(dev.getLogicalDrivesBySafteUnit(jbod).size()>0){
							encSprCnt = 1;
						}else{
							encSprCnt = 0;
						}
						memCnt = (slots.size()/2)-encSprCnt;
						raidLdEncCnt = 1;
						memCntPerLd = memCnt/raidLdEncCnt;
					}
					break;
				default:
					break;
				}
				if(memCnt==0){
					memCnt = disks.size()-encSprCnt;
					memCntPerLd = memCnt/raidLdEncCnt;
				}
				
				// raid level 3 only allows an even number of members
				if(raidLv==3 && memCnt%2!=0){
					int pair = memCnt/2;
					memCnt = pair*2;
				}
				if(memCnt < LogicalDrive.getMinMemberCntByRaidLv(raidLv)){
					continue;
				}
				
				ArrayList<Disk> members = new ArrayList<Disk>();		
				
				Disk diskSpare;
				Disk diskMember;
				
				for(int d=0; d<encSprCnt; d++){
					diskSpare = getMaxSizeDisk(disks);
					disks.remove(diskSpare);
					spares.add(diskSpare);
				}
				for(int c=0; c<memCnt; c++){
					diskMember = getMaxSizeDisk(disks);
					disks.remove(diskMember);
					members.add(diskMember);
				}
				if(LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, members, 0) != 0){
					grps.add(members);
				}
			}
		}
		
		Vector<ArrayList<Disk>> ordered = new Vector<ArrayList<Disk>>();
		
		// re-sorting
		ArrayList<Disk> firstGroup = (ArrayList<Disk>)grps.get(0);

		ordered.add(firstGroup);  // spare group
		grps.remove(firstGroup);
		
		Disk firstDsk;
		
		group = null;
		
		// Member groups are emitted device by device, starting with the device of the first
		// enclosure, then the device of whichever group is left first; one device's groups keep
		// their relative order.
		Device devCur = devMaster;
		do{		
			for(int g=0; g<grps.size(); g++){
				group = grps.get(g);
				firstDsk = group.get(0);
				if(firstDsk.device.equals(devCur)){
					ordered.add(group);
					grps.remove(group);

					// Removing shifts later groups down, and the loop's g++ then makes this resume
					// at index 1, so the group that slid into index 0 is only caught on the next
					// pass of the do loop.
					g=0; // for re-start due to re-index

				}
			}
			
			// Every member group holds at least one disk because a group is only added when its
			// size is nonzero, so get(0) here and above does not hit an empty list.
			if(grps.size()>0){
				group = grps.get(0);		
				firstDsk = group.get(0);
				devCur = firstDsk.device;
			}
			
		}while(grps.size()>0);
		
		return ordered;
	}

	/**
	 * Returns the first good disk with the strictly largest size, or null when the list has no
	 * good disk with a size above 0.
	 */
	public static Disk getMaxSizeDisk(ArrayList<Disk> disks){
		Disk disk = null;
		long size = 0;

		Disk dsk;
		for(int d=0; d<disks.size(); d++){
			dsk = disks.get(d);
			if(dsk.isGood() && dsk.getDiskSize()>size){
				disk = dsk;
				size = disk.getDiskSize();
			}
		}
		
		return disk;
	}
	
	public static int getEncSpareCountBySafteUnit(SAFTEUnit raid){
		int count = 0;

		ArrayList<Disk> disks =
				raid.device.getDrivesBySafteUnit(raid);
		
		Disk dsk;
		for(int i=0; i<disks.size(); i++){
			dsk = disks.get(i);
			// Spare pool id 1 marks an enclosure spare.
			if(dsk.getSparePoolId() == 1){ // enclosure spare
				count++;
			}
		}
		return count;
	}
	
	public static ArrayList<SAFTEDevice> getSlotsBySafteUnit(SAFTEUnit unit){
		ArrayList<SAFTEDevice> slots = new ArrayList<SAFTEDevice>();

		// Returns an empty list for a null unit, a unit without a device, or a unit with no SAFTE
		// device list.
		if(unit==null || unit.device==null){
			return slots;
		}
		
		Device device = unit.device;
		// The map is copied before the lookup so the device's own map is not read directly during
		// iteration.
		HashMap<SAFTEUnit, CopyOnWriteArrayList> vals = 
				new HashMap<SAFTEUnit, CopyOnWriteArrayList>(device.SAFTEDevices);
		
		CopyOnWriteArrayList devs = 
				vals.get(unit);
		if(devs == null){
			return slots;
		}
		
		for(int d=0; d<devs.size(); d++){
			SAFTEDevice dev = (SAFTEDevice)devs.get(d);
			// Only elements of type code 0x11 count as disk slots.
			if(dev.typeCode == 0x11){ // disk slot
				slots.add(dev);
			}
		}
		
		return slots;
	}
	
	/**
	 * Groups units by their device; a HashMap keeps no order, so the order in which devices are
	 * visited is not defined.
	 */
	public static HashMap<Device, ArrayList<SAFTEUnit>> splitSafteUnitsByDevice(ArrayList<SAFTEUnit> units){
		HashMap<Device, ArrayList<SAFTEUnit>> devs = 
				new HashMap<Device, ArrayList<SAFTEUnit>>();
		
		Device dev;
		SAFTEUnit unit;
		ArrayList<SAFTEUnit> vUnits;
		
		Iterator iUnits = units.iterator();
		while(iUnits.hasNext()){
			unit = (SAFTEUnit)iUnits.next();
			dev = unit.device;
			vUnits = (ArrayList<SAFTEUnit>)devs.get(dev);
			if(vUnits==null){
				vUnits = new ArrayList<SAFTEUnit>();
			}
			vUnits.add(unit);
			
			devs.put(dev, vUnits);
		}
		
		return devs;
	}
	
	/**
	 * Returns 0 when controller 0 holds no more LDs than the others, else 1; LDs assigned to
	 * controller 2 are not counted, and a null device gives 0.
	 */
	public static int getDeviceNextLdAssignment(Device device){
		if(device==null){
			return 0;
		}
		int cntA=0;
		int cntB=0;
		
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(device.dataManager.getEIObjects(12));
		
		LogicalDrive ld;
		for(int l=0; l<lds.size(); l++){
			ld = lds.get(l);
			if(ld.getAssignController()==0){
				cntA++;
			}else if(ld.getAssignController()==2){
				; // skip
			}else{
				cntB++;
			}
		}
		
		return cntA<=cntB? 0 : 1;
	}
	
	/*
	 *	Create a pool from the drive enclosures of the device.
	 */
	public static SAS createPool(Device device, String name, int raidLv,
			long capacity, int provType, int options) throws DSCmdException{
		SAS sas;

		// raid
		int raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID6.getRaidLev();
		if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID6.getIndex()){
			raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID6.getRaidLev();
		}else if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID5.getIndex()){
			raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID5.getRaidLev();
		}else if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID1.getIndex()){
			raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID1.getRaidLev();
		}else if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID_DEFAULT.getIndex()){
			if(device.isDrvChlSATA()){
				raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID6.getRaidLev();
			}else{
				raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID5.getRaidLev();
			}
		}
		
		SAFTEUnit master = null;
		
		// collect valid enclosures
		ArrayList<SAFTEUnit> encList = new ArrayList<SAFTEUnit>();
		
		ArrayList<SAFTEUnit> units = 
				new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
		SAFTEUnit unit;

		Iterator i = units.iterator();
		while(i.hasNext()){
			unit = (SAFTEUnit)i.next();
			
			// Only units of type code 0x03 or 0x04 are collected; the last RAID unit found becomes
			// master.
			if(unit.typeCode == 0x03 ||
					unit.typeCode == 0x04){
				
				if(device.isRaidSafteUnit(unit)){
					master = unit;
				}
				
				encList.add(unit);
			}
		}
		
		int defaultIdx = 0;
		
		if(raidLevel > 1){
			ValidValueList[] valueLists;
			ValidValueList valueList;
			try{ 
				valueLists=device.getLogicalDriveStripeValueList();
				// The stripe list is indexed from RAID level 2, so RAID6 (level 7) reads element
				// 5; a missing entry is reported as error 33/56.
				valueList = valueLists[raidLevel-2];
			}catch(Exception e){
					throw new DSCmdException(33, 56); 
			}
			
			defaultIdx = valueList.getDefaultIndex();
		}
		
		boolean encSpr = true;
		
		ArrayList<SAFTEUnit> allUnits = new ArrayList<SAFTEUnit>();

		// master is also in encList, so it is listed twice; splitSafteUnitsByDevice then sees it
		// twice for its device.
		allUnits.add(master);
		allUnits.addAll(encList);
		
		Vector<ArrayList<Disk>> cases = null;
		
		int policy = 3;
		int encSprCnt = 2;
		
		int ldCnt = encSprCnt; 
		
		// create reasonable combination
		cases = QuickFunc.getDiskGroupBySafteUnits(
				raidLevel, allUnits, ldCnt, encSpr, policy);
		
		ArrayList<Disk> dsks;
		Disk dsk;
		for(int c=0; c<cases.size(); c++){
			dsks = (ArrayList<Disk>)cases.get(c);
            // Walks backwards so removals do not skip elements; remove(null) drops the first null,
            // which is null at this point.
            for (int idx=(dsks.size()-1); idx>=0; idx--) {
                dsk = (Disk)dsks.get(idx);
            	if(dsk == null){
            		dsks.remove(dsk);
            	}
            }
		}
		
		boolean chkRaidLv;
		
		// With only the spare group present nothing is validated or removed, and cases.get(0)
		// below is that spare group.
		if(cases.size()>1){
			
			// check the member count of each group against the RAID level
			ArrayList<Disk> mem;
			int count;
			
			for(int idx=1; idx<cases.size(); idx++){
				mem = cases.get(idx);
				
				chkRaidLv = true;
				
				// One disk of each group is left out of the count, so RAID5 (6) needs at least 4
				// disks and RAID6 (7) at least 5.
				count = mem.size()-1;
				if(raidLv == 3){
					if(count%2 != 0 || count<2){ // only an even number of members is allowed
						chkRaidLv = false;
					}
				}else if(raidLv == 6){
					if(count < 3){
						chkRaidLv = false;
					}
				}else if(raidLv == 7){
					if(count < 4){
						chkRaidLv = false;
					}
				}
				if(!chkRaidLv){
					throw new DSCmdException(33, 53); 
				}
			}
			
			mem = cases.get(0);
			for(int idx=0; idx<mem.size(); idx++){
				dsk = mem.get(idx);
				
				try{ 
					dsk.setEnclosureSpare();
				}catch(Exception e){
					Tool.printDebugMsg("Disk setEnclosureSpare() exception", e);
					throw new DSCmdException(33, 55); 
					
				}
			}

			cases.remove(0);
		}
		
		Tool.printDebugMsg(cases);	
		
		// The first member group becomes the pool's base LD; the other groups are added later by
		// expansion.
		LogicalDrive ld = createLd(device, raidLevel, defaultIdx, cases.get(0), 0, false, 0, false);
		Object ret = null;
		try { 
			ret = QuickFunc.assignLdToRemote(device, ld.device, ld);
			if(ret == null){
				throw new DSCmdException(33, 57);  
			}
		} catch (EIException e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
			throw new DSCmdException(33, 57);	
		} catch (AgentException e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
			throw new DSCmdException(33, 57);	
		}
		
		try{ 
			sas = device.createAndGetSAS(0L, 
					0L, 
					ld.getLogicalDriveID(), 
					0, 
					0L, 
					ld.getSize(), 
					0, 
					Device.maxSectionCount[2][0], 
					name);
			
			Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + 
					sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
			
			// wait while the SAS is still being created
			while(sas.getCreateDeleteState() == 0){
				try { Thread.sleep(250); } catch (InterruptedException e1) { e1.printStackTrace(); }
				device.updateSAS(sas, false);
				Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + 
						sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
			}
			try{ 
				device.refreshMediaExtents(sas.getSASUid()); 
			}catch(Exception e){
				// ignored
			}
			sas.setVirtualAttribute(sas.getSASIdString());
		}catch(Exception e){ 
			Tool.printDebugMsg("",e);
			throw new DSCmdException(161, 61); 
		}
		
		// wait until the SAS is mounted
		do{
			try { Thread.sleep(250); } catch (InterruptedException e1) { e1.printStackTrace(); }
			try {
				device.refreshEIObjectData(sas);
			} catch (AgentException e1) {
				e1.printStackTrace();
			} catch (EIException e1) {
				e1.printStackTrace();
			}
		}while(sas.getMountState() != 1);
		
		sas.spaceThres = new SpaceThresholdDes(9);
		int val= 70;
		// 16 thresholds: indices 0-1 at 70, 2-3 at 80, 4-5 at 90, then 95, 95, 96, 96, 97, 97, 98,
		// 98, 99, 99, 100; the first four use type 1 and the rest type 2, alternating the last
		// argument 0 and 1.
		for(int idx=0; idx<16; idx++){
			sas.spaceThres.createNew(val, 
					1, 
					(idx<4 ? 1 : 2), 
					idx%2);
			if(idx==1){
				val=80;
			}else if(idx==3){
				val=90;
			}else if(idx==5){
				val = 95;
			}else if(idx>5){
				if(idx%2 == 1){
					val+=1;
				}
			}
		}
		
		try {
			device.setSpaceThreadHold(sas);
			sas.setDistributeDataSection(1); // default on
			sas.setAttribute(dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(), "Default");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// expand the pool with the remaining groups
		for(int idx=1; cases!=null && idx<cases.size(); idx++){
			ArrayList<Disk> mem = cases.get(idx);
			if(mem.size() > 0 &&
					createLdThenExpandPool(device, raidLevel, mem, 
					QuickFunc.getDeviceNextLdAssignment(device), 
					false, 0, sas, false) == null){
				throw new DSCmdException(161, 62); 
			}
		}

		try {
			device.updateSAS(sas, false);
		} catch (Exception e1) {
			Tool.printDebugMsg("create rescue space failed");
		}
		
		return sas;
	}
	
	/*
	 *  Unassign LD
	 */
	public static void unAssignLd(LogicalDrive ld) throws AgentException, EIException{
		boolean unAssignDone=false;
		
		Device device = ld.device;
		// MediaExtentId objects are refreshed before reading data type 42 so the LD's current
		// extents are seen.
		device.initAllMediaExtentId();
		ArrayList<MediaExtentId> mes = new ArrayList<MediaExtentId>(device.dataManager.getEIObjects(42));

		Iterator iMes = mes.iterator();
		MediaExtentId meId;
		while(iMes.hasNext()){
			meId = (MediaExtentId)iMes.next();
			// Only the first extent of this LD is unmapped; once one succeeds the search stops.
			if(meId.getLdLvId()!= ld.getLogicalDriveID()){
				continue;
			}
			try{
				device.unSetMediaExtendedHostInfo(meId.source);
				unAssignDone = true;
				break;
			}catch(Exception e){
				;
			}
		}
		
		if(unAssignDone){
			// Checks every 20 s for up to 3 minutes until the LD's extent has no host info.
			int timeout = 3*60*1000; // 3 min
			do{
				try{
					mes = new ArrayList<MediaExtentId>(device.dataManager.getEIObjects(42));
					
					meId = null;
					boolean foundAssign=false;
					iMes = mes.iterator();
					while(iMes.hasNext()){
						meId = (MediaExtentId)iMes.next();
						if(meId.getLdLvId()!= ld.getLogicalDriveID()){
							continue;
						}
						ArrayList<ExtendedHostInfo> exHostInfos = meId.getMeHostInfo();
						if(exHostInfos!=null && exHostInfos.size()!=0){
							foundAssign=true;
						}
						break;
					}
					if(!foundAssign){
						break;
					}
					
					try { 
						Thread.sleep(1000*20);
					} catch (Exception e) { 
						; 
					}
					device.initAllMediaExtentId();
	
				}catch(Exception e){
					;
				}finally{
					timeout-=1000*20;
				}
			}while(timeout > 0);
		}
	}
	
    public static boolean delPoolProcess(SAS sas) throws Exception{	
    	ArrayList<SASMediaExtent> mes = sas.getBelongMediaExtent();
    	
    	LogicalDrive ld;
    	ArrayList lds = new ArrayList();

    	for(SASMediaExtent me : mes){
    		// The LDs are collected before the pool is deleted, because the pool's extents are
    		// needed to find them.
    		ld = sas.device.getLDObject(me.getLdLvId());
    		if(ld!=null && !lds.contains(ld)){
    			lds.add(ld);
    		}
    	}

		try {
			deleteRescueVV(sas.device, sas);
		} catch (Exception e1) {
			throw e1;
		} 
		
		sas.delMe();
		
		int retry = 5;
    	boolean unassignOk;
        boolean delLdOk;
        boolean delRemoteLDOk;
        boolean delPowSavingOk;
        while(retry>0){
        	retry--;
        	
        	unassignOk = true;
            delLdOk = true;
            delRemoteLDOk = true;
            delPowSavingOk = true;
        	
        	boolean foundLocalLD=false;
        	boolean foundRemoteLD=false;
			// Each retry repeats unassign and delete on every LD, even those deleted earlier.
			for(int i=0; i<lds.size(); i++){    				
				ld = (LogicalDrive)lds.get(i);
				if(ld != null){
					unAssignLd(ld);
					try {
						ld.device.deleteLogicalDrive(ld);
					} catch (Exception e1) {
						delLdOk = false;
					} 
					
					try{
						while(!ld.device.clearInvalidPowerSavingScheduledTask()){
							// repeat until the invalid scheduled tasks are cleared
						}
					}catch(Exception e){
						delPowSavingOk = false;
					}
				}
			}

            try { Thread.sleep(1500); } catch (Exception e) {  }

            if(unassignOk && delLdOk && delPowSavingOk){
                return true;
            }
        }

        // Returns true even when all 5 retries fail.
        return true;
	}
    
 
	public static boolean deleteRescueVV(Device device, SAS pool) throws Exception{
		BAT oldvv = null;
		ArrayList<BAT> rbats = pool.getBelongRescueVV();
		// No rescue VV means nothing to delete; only the first one in the list is removed.
		if(rbats.size()==0) return false;
		oldvv = rbats.get(0);
		if(oldvv!=null){
			BAS oldbas =  oldvv.getOwnBAS();
			boolean reTry = false;
			try{
				// Status 1 means the delete can be retried after 250 ms; other EIException
				// statuses end the loop without deleting, yet the method still goes on.
				do{
					reTry = false;
					try{
						oldvv.delMe();
					}catch (EIException ei){
						ei.printStackTrace();
						// error status 1: retry the deletion
						if(ei.status==1){
							reTry = true;
							Thread.sleep(250);
						}else{
							reTry = false;
						}
					}catch (Exception ex){
						throw ex;
					}
				}while(reTry);
				// wait vv delete complete
				do{
					try{
						oldvv.device.updateBAT(oldvv, false);
						Thread.sleep(250);
					}catch(Exception ex){
						break;
					}
				}while(oldvv.isCreatingOrDeleting());

				// The owning BAS is removed only after its VV is deleted.
				if(oldbas!=null){
					try{
						oldbas.delMe();
					}catch(Exception ex){
						throw ex;
					}
				}
				return true;
			}catch(Exception ex){
				throw ex;
			}
		}
		return true;
	}
	public static boolean createRescueVV(Device device, SAS pool, boolean isTier){
		return createRescueVV(device, pool, 0, isTier);
	}
	public static boolean createRescueVV(Device device, SAS pool, long vvSize, boolean isTier){
		BAS bas=null;
		BAT vv=null;

		try {
			device.updateSAS(pool, false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A size of 0 means the size is derived from the pool.
		if(vvSize==0){
			long poolsize = pool.getPoolSize();
			// tiering policy ,  last tier size
			if(isTier){
				poolsize = pool.getLastTierSize();
			}
			vvSize=256;
			// The default size is 1% of the pool (or last tier), never below 256 and capped below
			// at 100*1024. Example: a pool of 2,000,000 gives 20,000; a pool of 10,000 gives 256.
			if((long)(poolsize*0.01) > vvSize) vvSize=(long)(poolsize*0.01);
			// cap the vv size at 100*1024
			if(vvSize>(100*1024)) vvSize=(100*1024);
			// Only an automatically sized VV is checked against free space; an explicit vvSize
			// skips this check.
			if(vvSize>pool.getPoolAvailableCurrentSize()) return false;
		}
		// if the pool already has a rescue VV, keep it when the size matches, otherwise delete it
		ArrayList<BAT> resVV = pool.getBelongRescueVV();
		if(!resVV.isEmpty()){
			BAT oriResVV = resVV.get(0);
			// check size, if yes, leave, if no, delete it
			if( oriResVV.getSize() == vvSize ) return true;
			try{
				deleteRescueVV(device, pool);
			}catch (Exception e1) {
				Tool.printDebugMsg("", e1);
			}
		}
		// create rescue volume

		try{
			Tool.printDebugMsg("Create BAS for VV ");
			bas = device.createAndGetBAS(pool.getSASUid(), 0,0,9,device.getMaxBATPerBAS());
			// The BAS is refreshed once a second until its create state leaves 0; at least one
			// refresh always happens.
			do{
				Thread.sleep(1000);
				device.updateBAS(bas, false);
				Tool.printDebugMsg("Polling create BAS for VV , BAS " + bas.getBASIdString() + ", bas.getCreateDeletState() " + bas.getCreateDeletState());
			}while(bas.getCreateDeletState()==0);

			// A failure here is only logged, so bas may still be null below and the tier and VV
			// steps then fail.
			bas.setPreallocate(true);
		} catch (Exception ee){
			Tool.printDebugMsg("Create BAS fail ", ee);
		}
		// set BAS attributes

		if(isTier){
			ArrayList<dataServiceCode.TierValueEntry> optRatio = new ArrayList<dataServiceCode.TierValueEntry>();
			ArrayList<Integer> tiers = pool.getExistTiers();
			for(int i=0; i<tiers.size(); i++){
				// The last existing tier gets 100 percent and all others 0, so rescue data goes to
				// the last tier.
				if(i<tiers.size()-1){
					optRatio.add(new dataServiceCode.TierValueEntry(tiers.get(i) ,0));
				}else{
					optRatio.add(new dataServiceCode.TierValueEntry(tiers.get(i), 100));
				}
			}
			// The tier settings are applied only when the database yields a maximum-ratio list.
			DataServiceDatabase dataServDB = new DataServiceDatabase();
			dataServDB.setOptTierRatioList(optRatio, pool.getTierPriority());
			ArrayList<dataServiceCode.TierValueEntry> maxRatio = dataServDB.getMaxTierRatioList();
			if(maxRatio.size()>0){
				ArrayList localPriority = dataServDB.getTierLocalPriority();
				ArrayList optimalRatio = dataServDB.getOptTierRatioList();

				Tool.printDebugMsg("setTierPriority " + bas.getBASIdString() +", " + localPriority);
				bas.setTierPriority(localPriority);
				Tool.printDebugMsg("setTierMaximumOccupiedSpace " + bas.getBASIdString() +", " + maxRatio);
				bas.setTierMaximumOccupiedSpace(maxRatio);
				Tool.printDebugMsg("setTierOptimalDistribution " + bas.getBASIdString() +", " + optimalRatio);
				bas.setTierOptimalDistribution(optimalRatio);
			}
			bas.setRescueAttr();
		}
		Tool.printDebugMsg("Create VV, bas " + bas.getBASIdString());

		try{
			vv = device.createAndGetBAT( bas.getBASUid(), 0, vvSize,  "RESCUE_SPACE");
			Tool.printDebugMsg("VV operation status " + vv);
			while(vv.isCreatingOrDeleting()){
				try{
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(vv, false);
				Tool.printDebugMsg("VV operation status " + vv);
			}
			// The BAS is activated only after the VV has left its creating state.
			device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
		} catch (Exception ee){
			Tool.printDebugMsg("Create VV exception ", ee);
		}

		try{
			Tool.printDebugMsg("setMinVirtualVolumeSize " + vvSize);
			// The minimum size equals the full size, so the rescue VV is sized up front.
			bas.setMinVirtualVolumeSize( vvSize , vv );
		} catch (Exception ee){
			Tool.printDebugMsg("", ee);
		}
		return true;
	}


	public static BAT createVVforOnboardLB(Device device, long poolUid, long vvSize, long minSize, boolean initialize, String vvName,
			boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatio, boolean isAutoRatio, boolean isCheckRescue, boolean isEnableInSysLB) throws DSCmdException{
		return createVVforOnboardLB(device, poolUid, vvSize, minSize, initialize, vvName, isSupportTiering, optRatio, isAutoRatio, isCheckRescue, isEnableInSysLB, false, null, null, false);
	}

	public static BAT createVVforOnboardLB(Device device, long poolUid, long vvSize, long minSize, boolean initialize, String vvName,
			boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatio, boolean isAutoRatio, boolean isCheckRescue, boolean isEnableInSysLB, MyObservable obs, JobProgress prog, boolean isVerbose) throws DSCmdException{
		return createVVforOnboardLB(device, poolUid, vvSize, minSize, initialize, vvName, isSupportTiering, optRatio, isAutoRatio, isCheckRescue, isEnableInSysLB, false, obs, prog, isVerbose);
	}

	public static BAT createVVforOnboardLB(Device device, long poolUid, long vvSize, long minSize, boolean initialize, String vvName,
			boolean isSupportTiering, ArrayList<dataServiceCode.TierValueEntry> optRatio, boolean isAutoRatio, boolean isCheckRescue, boolean isEnableInSysLB, boolean isEnableFileSystem, MyObservable obs, JobProgress prog, boolean isVerbose) throws DSCmdException{
		BAS bas=null;
		BAT vv=null;

		int purgeId = 0;

		SAS pool = device.getPoolObject(poolUid);
		DataServiceDatabase dataServDB = new DataServiceDatabase();
		// A rescue VV is planned only when asked for, when the pool has no thin-provisioned VV
		// yet, and when the VV is not fully sized up front (minSize differs from vvSize). It is
		// created last, after the main VV is complete.
		boolean isCreateRescueVV = isCheckRescue? pool.getBelongThinProVirtualVol().size()==0 && minSize!=vvSize : false;
		if(isSupportTiering){
			if(optRatio==null){
				optRatio = new ArrayList<dataServiceCode.TierValueEntry>();
				ArrayList<dataServiceCode.TierMEListEntry> tierMediaExtentLists = DataServiceDatabase.sortTierMember(pool.getTierMediaExtentGroup());
				for(int i=0; i<tierMediaExtentLists.size(); i++){
					dataServiceCode.TierMEListEntry entry = tierMediaExtentLists.get(i);
					// With no ratio given, the first tier after sorting gets 100 percent and every
					// other tier 0, so data starts in that tier.
					if(i==0){
						optRatio.add(new dataServiceCode.TierValueEntry(entry.getTier(), 100));
					}else{
						optRatio.add(new dataServiceCode.TierValueEntry(entry.getTier(), 0));
					}
				}
			}
			dataServDB.setOptTierRatioList(optRatio, pool.getTierPriority());
		}

		try{
			Tool.printDebugMsg("Create BAS for VV ");
			// Same create-and-poll pattern as the rescue BAS: wait at least once, until the create
			// state is no longer 0.
			bas = device.createAndGetBAS(pool.getSASUid(), 0,0,9,device.getMaxBATPerBAS());
			do{
				Thread.sleep(1000);
				device.updateBAS(bas, false);
				Tool.printDebugMsg("Polling create BAS for VV , BAS " + bas.getBASIdString() + ", bas.getCreateDeletState() " + bas.getCreateDeletState());
			}while(bas.getCreateDeletState()==0);
			// set onboard load balancing attribute
			if(device.isESVA() && device.supportOnboardLoadBalanceVirVol()){
				if(!isSupportTiering){
					if(isEnableInSysLB){
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(), "Enable");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(), "Stripe");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey(), "SinglePortal");
					}else{
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(), "Default");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(), "Default");
						bas.setSingleAttr(dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey(), "Default");
					}
				}
			}
			if(isSupportTiering){

				ArrayList<dataServiceCode.TierValueEntry> maxRatio = dataServDB.getMaxTierRatioList();
				if(maxRatio.size()>0){
					ArrayList localPriority = dataServDB.getTierLocalPriority();
					ArrayList optimalRatio = dataServDB.getOptTierRatioList();

					Tool.printDebugMsg("setTierPriority " + bas.getBASIdString() +", " + localPriority);
					bas.setTierPriority(localPriority);
					Tool.printDebugMsg("setTierMaximumOccupiedSpace " + bas.getBASIdString() +", " + maxRatio);
					bas.setTierMaximumOccupiedSpace(maxRatio);
					Tool.printDebugMsg("setTierOptimalDistribution " + bas.getBASIdString() +", " + optimalRatio);
					bas.setTierOptimalDistribution(optimalRatio);
					bas.setEnableTierAutoRatio(isAutoRatio);

				}
			}

			bas.setPreallocate(initialize);

			bas.setAttribute(dataServiceCode.virtualObjAttribute[4], pool.getSASIdString());
			// the vv owner follows the controller assignment of the pool
			String value = "";
			ArrayList<LogicalDrive> lds = pool.getBelongLds();
			// Only the first logical drive of the pool is consulted; controller 0 or 2 maps to
			// DATA_A, anything else to DATA_B. An empty drive list throws here and is reported as
			// a BAS create failure.
			if(lds.get(0).getAssignController()==0 || lds.get(0).getAssignController()==2){
				value = "DATA_A";
			}else{
				value = "DATA_B";
			}
			if(isEnableFileSystem){
				if(device.isEonServSupport()){
					bas.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(), value);
				}else if(device.isGS()){
					bas.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(), value);
				}
			}else if(device.isEonServSupport()){
				bas.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS.getAttributeKey(), value);
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create BAS fail ", ee);
			// Status 1 from the device is passed on with its opcode so the caller can tell it
			// apart from the generic 161 failure.
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 2);
		}

		try{
			long maxSize = device.getBATMaxSize(bas.getBASUid(), 0);
			if(maxSize < vvSize){
				// if there is no vv in bas, delete the newly created bas.
				if(bas.getBelongBAT().size()==0){
					boolean reTry = false;
					do{
						reTry = false;
						try{
							bas.delMe();
						}catch (EIException ei){
							ei.printStackTrace();
							// error status 1: retry the deletion
							if(ei.status==1){
								reTry = true;
								Thread.sleep(250);
							}else{
								reTry = false;
								throw ei;
							}
						}catch (Exception ex){
							throw ex;
						}
					}while(reTry);
				}
				// Size errors are rethrown as is; any other failure while reading the maximum size
				// is only logged and creation goes ahead.
				throw new DSCmdException(35, 3, "The virtual volume size can not exceed the available size(#AVAILABLE#).".replaceAll("#AVAILABLE#", Tool.getSizeUnitString(maxSize)));
			}
		}catch(DSCmdException ex){
			throw ex;
		}catch(Exception ex){
			Tool.printDebugMsg("Get VV max size ", ex);
		}


		// create online VV
		Tool.printDebugMsg("Create VV, bas " + bas.getBASIdString());
		try{
			vv = device.createAndGetBAT( bas.getBASUid(), 0, vvSize, vvName);
			Tool.printDebugMsg("VV operation status " + vv);
			while(vv.isCreatingOrDeleting()){
				// Progress is reported only in verbose mode, where obs and prog must not be null.
				if(isVerbose){
					obs.updateProg(prog.setItemProg(vv.getCompletePercentage()));
				}
				try{
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(vv, false);
				Tool.printDebugMsg("VV operation status " + vv);
			}
			device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, purgeId);
			device.updateBAS(bas, false);
			vv.setAttribute(dataServiceCode.virtualObjAttribute[6],pool.getSASIdString());
			if(device.isDS()){
				//DS needs to set vlv partition index
				vv.setAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(), String.valueOf(pool.getCurrentMaxPartitionAttribute()+1));
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create VV exception ", ee);
			// On VV failure the empty BAS is deleted so no orphan remains; status 1 retries, and
			// any other error or an interrupted sleep ends the cleanup without hiding the original
			// error.
			boolean reTry = false;
			do{
				reTry = false;
				try{
					bas.delMe();
				}catch (EIException ei){
					ei.printStackTrace();
					// error status 1: retry the deletion
					if(ei.status==1){
						reTry = true;
						try {
							Thread.sleep(250);
						} catch (Exception ex) {
							break;
						}
					}else{
						reTry = false;
					}
				}catch (Exception ex){
					break;
				}
			}while(reTry);
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 4);
		}

		//create virtual snapshot bas
		BAS basForVSnapshot = null;
		long VVUid = vv.getBATUid();

		try{
			Tool.printDebugMsg("Create BAS for snapshot ");
			// The new VV's 64-bit uid is split into its low 32 bits and high 32 bits, passed as
			// two int arguments. Example: uid 0x0000000500000007 gives 7 and 5.
			basForVSnapshot = device.createAndGetBAS(pool.getSASUid(), (int)(VVUid&0x0FFFFFFFFL), (int)(VVUid>>32), 9, device.getMaxBATPerBAS());
			// Unlike the VV BAS loop, this one checks first and may not poll at all.
			while(basForVSnapshot.getCreateDeletState()==0){
				Thread.sleep(1000);
				device.updateBAS(basForVSnapshot, false);
				Tool.printDebugMsg("Polling create BAS for snapshot ");
			}
			// set BAS attributes

			if(isSupportTiering){
				ArrayList<dataServiceCode.TierValueEntry> maxRatio = dataServDB.getMaxTierRatioList();
				// The snapshot BAS uses the reversed tier priority of the VV.
				ArrayList<dataServiceCode.TierValueEntry> reservePriority = dataServDB.getReverseTierLocalPriority();
				Tool.printDebugMsg("setReserveTierPriority " + basForVSnapshot.getBASIdString() +", " + reservePriority);
				basForVSnapshot.setTierPriority(reservePriority);
				Tool.printDebugMsg("setTierMaximumOccupiedSpace " + basForVSnapshot.getBASIdString() +", " + maxRatio);
				basForVSnapshot.setTierMaximumOccupiedSpace(maxRatio);
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create VV", ee);
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 4);
		}

		// set snapshot schedule-------- online
		int purgeValue = 4233600;
		if(device.isSnapshotSchedulingSupported()){
			BackupSchedule purgeOnly = null;
			purgeOnly = BackupSchedule.createEmpty();
			purgeOnly.setPruneOnly(purgeValue,0);
			ArrayList tmpList = new ArrayList();
			tmpList.add(purgeOnly);
			basForVSnapshot.backups.clear();
			basForVSnapshot.backups.addAll(tmpList);
			// The schedule is sent to the device only when no BAT operation is running on the
			// snapshot BAS; otherwise it is just kept locally.
			if(!basForVSnapshot.isBATOpInProgress()){
				try{
					basForVSnapshot.device.setBackupSchedule(basForVSnapshot);
				}catch (Exception ee){
					Tool.printDebugMsg("", ee);
					throw  new DSCmdException(20, 5) ;
				}
			}
		}

		// create virtual snapshot -------- online
		Tool.printDebugMsg("Polling create Snapshot ");

		BAT virtualSnapshot =null;
		try{
			virtualSnapshot = device.createAndGetBAT(basForVSnapshot.getBASUid(), 0, 0);
			Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
			Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
			while(virtualSnapshot.isCreatingOrDeleting()){
				try{
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(virtualSnapshot, false);
				Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
				Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
			}
		} catch (Exception ee){
			Tool.printDebugMsg("Create SI exception ", ee);
			if(ee instanceof EIException && ((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode, 1);
			throw new DSCmdException(161, 4);
		}

		// set init size  --------- online
		try{
			Tool.printDebugMsg("setMinVirtualVolumeSize " + minSize);
			// The minimum size is set only after the snapshot exists; failure here is reported as
			// 20/6.
			bas.setMinVirtualVolumeSize( minSize , vv );
		} catch (Exception ee){
			Tool.printDebugMsg("", ee);
			throw new DSCmdException(20, 6);
		}

		Tool.printDebugMsg("Create VV complete");
		device.outputDataServiceInformation();
		if(isCreateRescueVV)
			QuickFunc.createRescueVV(device, pool, isSupportTiering);

		return vv;

	}



    public static BAT createPartition(Device device, SAS pool, long vvSize,
            long minSize,
            String vvName, String vvDescription, boolean initialized) throws AgentException, EIException {
        // create VV
        BAS[] bas = new BAS[2];
        BAT vv[] = new BAT[2];
        long setActBATID = -1;
        int purgeId = 0;
        // The bound is always 1, so only index 0 runs; the i == 1 branches below, which would
        // build a container BAT for vv[0], are never reached.
        for (int i = 0; i < ((pool == null) ? 1 : 1); i++) {
            //create BAS
            try {
                // active profile, cache is 0
                bas[i] = device.createAndGetBAS(pool.getSASUid(), 0, 0, 9, device.getMaxBATPerBAS());
                // State 0 means the BAS is still being created; it is polled once a second with no
                // timeout, so a BAS that never leaves state 0 blocks this thread.
                while (bas[i].getCreateDeletState() == 0) {
                    Thread.sleep(1000);
                    device.updateBAS(bas[i], false);
                }
                try {
                    bas[i].setPreallocate(initialized);
                } catch (Exception ex) {
                    Tool.printDebugMsg("bas " + bas[i].getBASIdString() + " set pre-alloc failed ", ex);
                }

                if (i == 0) {
                    bas[i].setAttribute(dataServiceCode.virtualObjAttribute[4], pool.getSASIdString());
                } else if (i == 1) {
                    bas[i].setAttribute(dataServiceCode.virtualObjAttribute[23],
                            vv[0].getBATIdString());
                }
            } catch (Exception ee) {
                Tool.printDebugMsg("createVV ", ee);
                // Returns null only when no BAS object came back, unless the error was EIException
                // status 1; with status 1 the loop goes on even if bas[0] is null, and the next
                // dereference then throws.
                if ((!(ee instanceof EIException) || ((EIException) ee).status != 1) && bas[i] == null) {
                    return null;
                }
            }
            if (i == 0) {
                // need to check pool max size to create vv
                try {
                    // If the pool cannot hold vvSize, the freshly created BAS is removed, but only
                    // while it owns no BAT, and null is returned; any exception in this check is
                    // swallowed and creation proceeds.
                    long maxSize = device.getBATMaxSize(bas[i].getBASUid(), 0);
                    // check vv size with pool max size,
                    // delete which we create  just now
                    if (maxSize < vvSize) {
                        if (bas[i].getBelongBAT().size() == 0) {
                            boolean reTry = false;
                            do {
                                reTry = false;
                                try {
                                    // Deletion is retried every 250 ms for as long as the
                                    // EIException status is 1; any other status is rethrown and
                                    // then swallowed by the outer catch, leaving the BAS in place.
                                    bas[i].delMe();
                                } catch (EIException ei) {
                                    ei.printStackTrace();
                                    // only status 1 is retried
                                    if (ei.status != 1) {
                                        reTry = false;
                                        throw ei;
                                    }
                                    reTry = true;
                                    Thread.sleep(250);
                                }
                            } while (reTry);
                        }
                        return null;
                    }
                } catch (Exception e) {
                }
            }
            try {
                if (i == 0) {
                    vv[i] = device.createAndGetBAT(bas[i].getBASUid(), 0,
                            vvSize, vvName);
                } else if (i == 1) {
                    vv[i] = device.createAndGetBAT(bas[i].getBASUid(), 0,
                            device.getVVContainerReqSize(vv[0]), "");//container type
                }
                while (vv[i].isCreatingOrDeleting()) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    device.updateBAT(vv[i], false);
                }
                // The BAS is made active only after the BAT has finished creating; the returned id
                // is kept in setActBATID but the method never returns it.
                setActBATID = device.setBASActive(bas[i].getSASUid(), bas[i].getBASUid(),
                        0, purgeId);

                if (i == 0) {
                    vv[i].setAttribute(dataServiceCode.virtualObjAttribute[6], pool.getSASIdString());
                    // The new VV takes the next partition index after the pool's current maximum,
                    // for example 3 when the highest existing index is 2.
                    vv[i].setAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(),
                            String.valueOf(pool.getCurrentMaxPartitionAttribute() + 1));
                }

            } catch (Exception ee) {
            }
        }

        // create BAS for VV snapshot
        if (vv[0] != null) {
            // result is not checked
            createSSOfSI(pool.device, pool, vv[0]);
        }
        try {

            // Runs even when vv[0] is null; a failure here or in setComment only resets
            // setActBATID and is otherwise ignored.
            bas[0].setMinVirtualVolumeSize(minSize, vv[0]);
        } catch (Exception ex) {
            setActBATID = -1;
            ex.printStackTrace();
        }
        if (vv[0] != null) {
            try {
                vv[0].setComment(vvDescription);
            } catch (Exception ex) {
                setActBATID = -1;
                ex.printStackTrace();
            }
        }
        try {
            // A fixed two-second pause before returning, with interruption ignored.
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        return vv[0];
    }

    /**
     * Returns the VV's existing snapshot BAS when there is one, otherwise creates one and an
     * initial snapshot BAT in it; returns null when BAS creation fails with anything other than
     * EIException status 1.
     */
    public static BAS createSSOfSI(Device device, SAS pool, BAT vv) {
        BAS basForVSnapshot = null;
        long VVUid;
        ArrayList belongBASs = vv.getBelongBASForVirtualSnapshot();
        Tool.printDebugMsg("BAS belong selected VV " + belongBASs);
        if (belongBASs.size()
                != 0) // belongs to the selected vv
        {
            basForVSnapshot = (BAS) belongBASs.get(0);
            return basForVSnapshot;
        } else {
            VVUid = vv.getBATUid();
            try {
                // active profile, cache is 0
                Tool.printDebugMsg("Create BAS for snapshot ");
                basForVSnapshot = device.createAndGetBAS(pool.getSASUid(),
                        (int) (VVUid & 0xffffffff),
                        (int) (VVUid >> 32), 9, device.getMaxBATPerBAS());
                while (basForVSnapshot.getCreateDeletState() == 0) {
                    Thread.sleep(1000);
                    device.updateBAS(basForVSnapshot, false);
                    Tool.printDebugMsg("Polling create BAS for snapshot ");
                }
            } catch (Exception ee) {
                Tool.printDebugMsg("Create VV", ee);
                if (!(ee instanceof EIException) || ((EIException) ee).status != 1) {
                    return null;
                }
            }

            // ss related
            // create snapshot automatically
            // if snapshot schedule can be supported
            // set schedule
            int purgeValue = 4233600;
            // With EIException status 1, basForVSnapshot can still be null here and this
            // dereference throws.
            if (basForVSnapshot.device.isSnapshotSchedulingSupported()) {
                BackupSchedule purgeOnly = null;

                purgeOnly = BackupSchedule.createEmpty();
                // The BAS's schedule list is replaced by a single prune-only entry before being
                // sent to the device; sending is skipped while a BAT operation is in progress,
                // though the local list stays replaced.
                purgeOnly.setPruneOnly(purgeValue, 0);
                ArrayList tmpList = new ArrayList();
                tmpList.add(purgeOnly);
                basForVSnapshot.backups.clear();
                basForVSnapshot.backups.addAll(tmpList);

                if (!basForVSnapshot.isBATOpInProgress()) {
                    try {
                        basForVSnapshot.device.setBackupSchedule(basForVSnapshot);
                    } catch (Exception ex) {
                        Tool.printDebugMsg(ex);
                        ex.printStackTrace();
                    }
                }
            }

            Tool.printDebugMsg("Polling create Snapshot ");
            BAT virtualSnapshot = null;
            try {
                virtualSnapshot = device.createAndGetBAT(basForVSnapshot.getBASUid(), 0, 0);
                Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
                Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
                while (virtualSnapshot.isCreatingOrDeleting()) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    device.updateBAT(virtualSnapshot, false);
                    Tool.printDebugMsg("Snapshot operation status " + virtualSnapshot.getOperationStatusMap());
                    Tool.printDebugMsg("Snapshot create percentage " + virtualSnapshot.getOperationCompletionPercentage());
                }
            } catch (Exception ex) {
                Tool.printDebugMsg("Create SI ", ex);
                if (ex instanceof EIException) {
                    // The status is read but not acted on; a snapshot creation failure is only
                    // logged and the BAS is still returned.
                    int status = ((EIException) ex).status;
                }
            }
        }

        return basForVSnapshot;
    }

    /**
     * Deletes every inactive, never-activated snapshot BAT whose BAS is tied to this VV, each with
     * its BAS, then the VV and its own BAS. Returns -1 if the uid is unknown, 0 on success.
     */
    public static int deleteVV(Device dev, long vvUid) throws DSCmdException {
        BAT vv = dev.getBATObject(vvUid);
        if (vv == null) {
            return -1;
        }
        // The list is copied so that deletions made in the loop do not alter the collection being
        // iterated.
        ArrayList BATs = new ArrayList(dev.dataManager.getEIObjects(23));
        Iterator ibat = BATs.iterator();
        //del SI, BasForSI
        while (ibat.hasNext()) {
            BAT bat = (BAT) ibat.next();
            BAS bas = null;
            if ((bas = bat.getOwnBAS()) != null
                    && bas.getAffLogicalMediaId() == vvUid
                    && !bat.isActive() && bat.getActActualTime() == 0) {
                try {
                    bat.delMe();
                    do {
                        try {
                            // Polling stops at the first update or sleep error, so a delete may
                            // still be in progress when the loop exits.
                            Thread.sleep(1500);
                            dev.updateBAT(bat, false);
                        } catch (Exception ex) {
                            Tool.printDebugMsg("", ex);
                            break;
                        }
                    } while (bat.isCreatingOrDeleting());
                } catch (Exception ei) {
                    Tool.printDebugMsg("Delete SI exception ", ei);
                    if (ei instanceof EIException
                            && ((EIException) ei).status == 1) {
                        // EIException status 1 is rethrown with its own opcode; every other
                        // failure maps to opcode 162 with a step code: 31 snapshot, 32 its BAS, 11
                        // VV, 12 VV's BAS.
                        throw new DSCmdException(((EIException) ei).opcode,
                                1);
                    } else {
                        //del the SI failed
                        throw new DSCmdException(162,
                                31);
                    }
                }
                try {
                    bas.delMe();
                } catch (Exception ei) {
                    Tool.printDebugMsg("Delete BasForSI exception ", ei);
                    if (ei instanceof EIException
                            && ((EIException) ei).status == 1) {
                        throw new DSCmdException(((EIException) ei).opcode,
                                1);
                    } else {
                        //del the basForSI failed
                        throw new DSCmdException(162,
                                32);
                    }
                }
            }
        }
        //Del VV then its BAS
        BAS bas = vv.getOwnBAS();
        try {
            vv.delMe();
            do {
                try {
                    dev.updateBAT(vv, false);
                    Tool.printDebugMsg("bat del status " + vv);
                    Thread.sleep(250);
                } catch (Exception ex) {
                    break;
                }
            } while (vv.isCreatingOrDeleting());
        } catch (Exception ei) {
            Tool.printDebugMsg("Delete VV exception ", ei);
            if (ei instanceof EIException
                    && ((EIException) ei).status == 1) {
                throw new DSCmdException(((EIException) ei).opcode,
                        1);
            } else {
                //del vv Failed
                throw new DSCmdException(162,
                        11);
            }
        }
        if (bas != null) {
            try {
                bas.delMe();
            } catch (Exception ei) {
                Tool.printDebugMsg("Delete bas exception ", ei);
                if (ei instanceof EIException
                        && ((EIException) ei).status == 1) {
                    throw new DSCmdException(((EIException) ei).opcode,
                            1);
                } else {
                    //del the vv's bas failed
                    throw new DSCmdException(162,
                            12);
                }
            }
        }
        return 0;
    }

    /**
     * Tears down in dependency order: pairs and SMS of the VV and its snapshots, then the SAS's
     * BATs, BASs and the SAS, then snapshots, their BASs and SMSs, then the VV and its BAS.
     * Returns false on the first uncaught failure; steps already done stay done.
     */
    public static boolean deletePartition(BAT _vv, MyObservable obs, JobProgress prog, boolean isVerbose) {
        if (_vv == null) {
            return false;
        }
        BAT vv = _vv;
        SAS pool = vv.getOwnSAS();
        if (pool != null) {
            pool.getBelongMediaExtent();
        }
        // delPool is computed but never read.
        boolean delPool = (pool != null
                && pool.getBelongVirtualVol().size() == 1);

        ArrayList smsList = vv.getSMSList();
        ArrayList smpList = vv.getVolPairs();

        boolean inband = vv.device.getAgent().inband;
        BAS bas = vv.getOwnBAS();
        SAS sas = vv.getBelongSAS();
        BAT batForCreateSC = vv.getBelongBATForCreateSAS();
        BAS basForCreateSC = vv.getBelongBASForCreateSAS();
        try {
            // delete smp
            for (Iterator j = smpList.iterator(); j.hasNext();) {
                SMP smp = (SMP) j.next();
                try {
                    // Pair and SMS deletion failures are only printed, so the teardown goes on
                    // past them.
                    delSMPProcess(smp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // delete sms
            for (Iterator i = smsList.iterator(); i.hasNext();) {
                SMS sms = (SMS) i.next();
                try {
                    sms.delMe();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // delete smp,sms for VV SI, SI of SI ..etc
            ArrayList belongBATs = vv.getBelongBATs();
            if (batForCreateSC != null) {
                // belongBATs is the list returned by the VV; it is added to directly and reused
                // below for the snapshot deletions.
                belongBATs.add(batForCreateSC);
            }
            for (Iterator i = belongBATs.iterator(); i.hasNext();) {
                BAT snapshot = (BAT) i.next();
                ArrayList siSmsList = snapshot.getSMSList();
                ArrayList siSmpList = snapshot.getVolPairs();
                for (Iterator j = siSmpList.iterator(); j.hasNext();) {
                    SMP smp = (SMP) j.next();
                    try {
                        delSMPProcess(smp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                for (Iterator k = siSmsList.iterator(); k.hasNext();) {
                    SMS sms = (SMS) k.next();
                    try {
                        sms.delMe();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // delete the BATs and BASs of the SAS, then the SAS
            if (sas != null
                    && sas.getBelongBAT().size()
                    != 0) {
                for (Iterator i = sas.getBelongBAT().iterator();
                        i.hasNext();) {
                    BAT currentBAT = (BAT) i.next();
                    delBATProcess(currentBAT);
                }
            }
            if (sas != null
                    && sas.getBelongBAS().size()
                    != 0) {
                for (Iterator i = sas.getBelongBAS().iterator();
                        i.hasNext();) {
                    BAS currentBas = (BAS) i.next();
                    delBASProcess(currentBas);
                }
            }
            if (sas != null) {
                sas.delMe();
            }

            // delete all snapshots of this VV
            ArrayList belongBASs = vv.getBelongBASsForVV();
            ArrayList belongSMSs = vv.getBelongSMSsForVV();
            // Delete the snapshoot of volume
            for (Iterator i = belongBATs.iterator();
                    i.hasNext();) {

                BAT snapshot = (BAT) i.next();
                delBATProcess(snapshot);
            }
            // delete BAS, and SMS
            if (basForCreateSC != null) {
                belongBASs.add(basForCreateSC);
            }
            for (Iterator i = belongBASs.iterator();
                    i.hasNext();) {
                BAS basForSnapshot = (BAS) i.next();
                delBASProcess(basForSnapshot);
            }
            for (Iterator i = belongSMSs.iterator();
                    i.hasNext();) {
                SMS sms = (SMS) i.next();
                try {
                    sms.delMe();
                } catch (AgentException e) {
                    // SMS failures here abort the whole deletion, unlike the earlier SMS loops.
                    throw e;
                } catch (EIException e) {
                    throw e;
                }
            }

            // Dereferences bas before the null check below, so a VV with no own BAS ends in the
            // catch and returns false.
            bas.setMinVirtualVolumeSize(0, vv);

            boolean reTry = false;
            do {
                reTry = false;
                try {
                    // Same retry rule as in createPartition: status 1 retries every 250 ms without
                    // a limit, anything else aborts.
                    vv.delMe();
                } catch (EIException ei) {
                    ei.printStackTrace();
                    // only status 1 is retried
                    if (ei.status != 1) {
                        reTry = false;
                        throw ei;
                    }
                    reTry = true;
                    Thread.sleep(250);
                }
            } while (reTry);
            do {
                try {
                    vv.device.updateBAT(vv, false);
                    Thread.sleep(250);
                    if (isVerbose) {
                        // Progress is reported only in verbose mode; obs and prog are then
                        // required to be non-null.
                        obs.updateProg(prog.setItemProg(vv.getCompletePercentage()));
                    }
                } catch (Exception ex) {
                    break;
                }
            } while (vv.isCreatingOrDeleting());
            if (bas != null) {
                try {
                    bas.delMe();
                } catch (AgentException e) {
                    e.printStackTrace();
                } catch (EIException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * An empty string is reported as valid. A null id throws NullPointerException.
     */
    public static boolean checkIsValidFilterHexID(String id) {
        // test for use base 16
        boolean ret = true;
        for (int i = 0; i < id.length(); i++) {
            if ((id.charAt(i) < '0' || id.charAt(i) > '9')
                    && (id.charAt(i) < 'A' || id.charAt(i) > 'F')
                    && (id.charAt(i) < 'a' || id.charAt(i) > 'f')) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean CheckIsValidFilterHexID(String id, int base) {
        // test each character against the given base
        boolean ret = true;

        int i = 0;
        while (i < id.length()) {
            try {
                // Each character is parsed on its own, so any character that is a digit in the
                // given base passes; an empty string is valid.
                Byte.parseByte(id.substring(i, i + 1), base);
            } catch (NumberFormatException nfe) {
                ret = false;
                break;
            }
            i++;
        }
        return ret;
    }

    public static void CreateHostLunMapNewFilter(Device device, long batid, boolean isDefaultMap, String defaultMapType,
            int chId, int scsiId, int lunId, int hLunID,
            boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, String wwn, String iqn, String hostName, String name,
            String groupName,
            String assign, String strBootable,
            int priority) throws JobException {
        // Both overloads pass 0 as the second argument; the first one also passes false for
        // isForHA.
        CreateHostLunMapNewFilter(device, 0, batid, isDefaultMap, defaultMapType, chId, scsiId, lunId, hLunID, isFibreExtendedLunMap, isISCSIExtendedLunMap, wwn, iqn, hostName, name, groupName, assign, strBootable, false, priority);
    }

    public static void CreateHostLunMapNewFilter(Device device, long batid, boolean isDefaultMap, String defaultMapType,
            int chId, int scsiId, int lunId, int hLunID,
            boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, String wwn, String iqn, String hostName, String name,
            String groupName,
            String assign, String strBootable, boolean isForHA,
            int priority) throws JobException {
        CreateHostLunMapNewFilter(device, 0, batid, isDefaultMap, defaultMapType, chId, scsiId, lunId, hLunID, isFibreExtendedLunMap, isISCSIExtendedLunMap, wwn, iqn, hostName, name, groupName, assign, strBootable, isForHA, priority);
    }


	
	/**
	 * Creates a host LUN map with the new filter options (WWN, IQN, host alias or group).
	 */
	public static void CreateHostLunMapNewFilter(Device device, long ldlvID, long batid_or_partIndex,
			boolean isDefaultMap, String defaultMapType, int chId, int scsiId, int lunId, int hLunID,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, String wwn, String iqn, String hostName,
			String name, String groupName, String assign, String strBootable, boolean isForHA, int priority)
			throws JobException {
		ArrayList<BAT> vvs = null;
		ArrayList<BAT> bats = null;
		ArrayList lds = null;
		ArrayList aLVs = null;
		if (!(device.isESVA() || device.isDS())) {
			lds = device.dataManager.getEIObjects(12);
			aLVs = device.dataManager.getEIObjects(13);
		} else {
			vvs = device.dataManager.getEIObjects(35);
			bats = device.dataManager.getEIObjects(23);
		}
		boolean isVV = true;
		boolean isSI = false;
		boolean isLD = false;

		int ldlvIdx = -1;
		int partIdx = 0;
		BAT bat = null;
		LogicalDrive ld = null;
					// A default map is created and returned before any filter, assign or bootable
					// validation, so those arguments are ignored in that case.
					if(isDefaultMap){
				        if(device.isDS()||device.isESVA()){
				        	
				        	QuickFunc.createDefaultMap(device, batid_or_partIndex, null, isForHA,defaultMapType);
				        }
				        else{
				        	QuickFunc.createDefaultMap(device,ldlvID,batid_or_partIndex, null, false,defaultMapType);
				        }
		        
			        return;
				}
			String [] params={"wwn=","iqn=","host=","group=","bootable=","priority=","assign=","mode="};
			int primary=0;
			String AliasOrGroupname=null;
			int bootable=0;
			int mode1=0;
			boolean bWwn=false,bIqn=false,bHost=false,bGroup=false;
			int iBootable=-1;
			int iPriority=-1;
			String parm=null;
			// A WWN is kept only for a Fibre extended map and an IQN only for an iSCSI one. A
			// value given for the wrong map type is silently set to null rather than rejected.
			if(wwn!=null&&wwn.length()>0&&isFibreExtendedLunMap){//wwn only for fc					
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				bWwn=true;
				if(wwn.length()<16)
					wwn=("0000000000000000"+wwn).substring(wwn.length(), 16+wwn.length());
				wwn=wwn.toUpperCase();
				if(!QuickFunc.checkIsValidFilterHexID(wwn))
						throw new JobException(5, "job_createMap_wwnInvalid");
			}
			else
				wwn=null;
			if(iqn!=null&&iqn.length()>0&&isISCSIExtendedLunMap){ //iqn only for iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				// The filters are mutually exclusive: once one of WWN, IQN, host alias or group is
				// accepted, any later non-empty one is rejected. So the order WWN, IQN, host,
				// group decides which one wins the flag check.
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_settingInvalid");
				bIqn=true;
			}else{
				iqn=null;
			}	if(hostName!=null&&hostName.length()>0&&(isFibreExtendedLunMap||isISCSIExtendedLunMap)){//for fc & iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_settingInvalid");
				bHost=true;
				AliasOrGroupname=hostName;
			}else{
				hostName=null;
			}
		if(groupName!=null&&groupName.length()>0&&(isFibreExtendedLunMap||isISCSIExtendedLunMap)){//for fc& iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_settingInvalid");
				bGroup=true;
				AliasOrGroupname=groupName;
			}else{
				groupName=null;
			}
			// The assign string must be "slot A" (primary 1) or "slot B" (primary 2),
			// case-insensitive. Anything else, including an empty string, fails, and a null assign
			// throws NullPointerException.
			if(assign.equalsIgnoreCase("slot A")) primary = 1;
					else if(assign.equalsIgnoreCase("slot B")) primary = 2;
					else  throw new JobException(5, "job_createMap_settingInvalid");
			if(strBootable!=null&&strBootable.length()>0&&(isFibreExtendedLunMap||isISCSIExtendedLunMap)){//for fc & iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
			  if(strBootable.equalsIgnoreCase("disable")) bootable = 0;
			  else if(strBootable.equalsIgnoreCase("enable")) bootable = 1;		
			  else 
					throw new JobException(5, "job_createMap_settingInvalid");
			}
		try
		{
			// bat is never assigned above, so this block is reached only when bat is non-null. A
			// snapshot target that is already assigned to a host, directly or through its
			// belonging BAT, blocks the map.
			if(bat!=null){
				//before create map,if target volume is snapshot ,check if be assigned to host already.
				BAT batForCreateSAS= bat.getBelongBATForCreateSAS();
				ArrayList<ExtendedHostInfo> hostInfos= 
					(ArrayList<ExtendedHostInfo>)device.dataManager.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove= new ArrayList<ExtendedHostInfo>();
				for (int i = 0; i < hostInfos.size(); i++) {
					ExtendedHostInfo meHostInfo= hostInfos.get(i);
					if ((meHostInfo.getMediaExtentVolumeId()== bat.getBATUid())||
							((batForCreateSAS!=null)&&
							(meHostInfo.getMediaExtentVolumeId()== batForCreateSAS.getBATUid()))) {
						hostInfosToRemove.add(meHostInfo);
					}
				}
				if (hostInfosToRemove.size()> 0)
					throw new JobException(15,
							"job_createMap_shouldUnassignTargetVol");
				//check if target SAS is online
				SAS belongSAS= bat.getBelongSAS();
				if (belongSAS!= null) {
					boolean online= false;
					// Polls the belonging SAS up to 120 times, one second apart, so it waits about
					// two minutes at most for it to come online. The result does not stop the
					// mapping.
					for (int i = 120; i > 0; i--) {
						device.refreshEIObjectData(belongSAS);
						if (belongSAS.isOnline()) {
							online= true;
							break;
						}
						try {
							Thread.sleep(1000);// wait another 1 seconds
						} catch (Exception ex) {
						}
					}
				}
			}
		}
		catch (Exception exx)
		{
			if(exx instanceof EIException){
				// Status 0xFF9C with addStatus 1 is reported as a map failure that needs a reset.
				// Other EIExceptions fall through without being rethrown.
				if(((EIException)exx).status == 0xFF9C && ((EIException)exx).addStatus == 1){
					throw new JobException(1, "job_createMap_createMapFailNeedReset");
				}
			}
			else
				throw new JobException(1, "job_createMap_createCustomMapFail");
		}
		setMapNewFilterGroup(device,ldlvID, batid_or_partIndex, chId, scsiId, lunId, hLunID, isVV, isSI,bGroup,primary,wwn,iqn,name,AliasOrGroupname,bootable,priority,mode1,isForHA);	
		
		
		return;
	}

	/**
	 * Maps the volume to the given channel/target/LUN, one filter entry per host id.
	 */
	public static void setMapNewFilterGroup(Device device, long esLdLvID, long basbatUid_or_partIndex, int chPhyID,
			int chScsiId, int lunId, int hLunID, boolean isVV, boolean isSI, boolean bIsGroup, int primary,
			String filter, String iqn, String name, String AliasOrGroupname, int bootable, int priority, int mode,
			boolean isForHA) throws JobException {
		boolean bFlag=false;
		boolean bIsMapping=false;
		Channel[] chs=device.getHostChannel();
		Channel ch=null;
		for(int i=0;i<chs.length;i++){
			if(chs[i].getPhysicalChannelNumber()==chPhyID){
				ch=chs[i];
				break;
			}
		}
		if(ch==null)
			throw new JobException(11, "job_createMap_noSuchChl", new String[]{String.valueOf(chPhyID)});
		if(ch.getDriveHostMode()!=Channel.HOST)
			throw new JobException(19, "job_createMap_notHostChl");
		if(ch.isNetHost()){
			//only the lowest channel number of a trunk group can be mapped
			ArrayList trunkGroupList=device.getTrunkGroupByChNum(ch.getPhysicalChannelNumber());
			int minChlNum=-1;
			if(trunkGroupList!=null&&trunkGroupList.size()>0){
				for(Object grpMember:trunkGroupList){
					int chlNum=((Channel)grpMember).getPhysicalChannelNumber();
					if(minChlNum==-1||chlNum<minChlNum)
						minChlNum=chlNum;
				}
				if(ch.getPhysicalChannelNumber()!=minChlNum)
					throw new JobException(20, "job_createMap_minChlNumberInTrunkCanMap");
			}
		}
		int[] idList=null;
		// primary 0 means either slot: the target id is searched first in the slot A list, then in
		// the slot B list only when redundancy is enabled. The matching slot is written back into
		// primary.
		if(primary==0||primary==1){
			idList=ch.getHostIdList(true);
			for(int i=0;i<idList.length;i++){
				if(idList[i]==chScsiId){
					if(primary==0) primary=1;
					bFlag=true;
					break;
				}
			}
		}
		if(!bFlag&&(primary==0||primary==2)&&device.isRedundantEnabled()){
			idList=ch.getHostIdList(false);
			for(int i=0;i<idList.length;i++){
				if(idList[i]==chScsiId){
					if(primary==0) primary=2;
					bFlag=true;
					break;
				}
			}
		}
		if(!bFlag)
			throw new JobException(11, "job_createMap_noSuchTarget", new String[]{String.valueOf(chScsiId)});
		// The map counts as a wildcard only when every host id is sixteen zeros. A wildcard map
		// skips the already-mapped check and maps without a mask.
		boolean isWildCard=true;
		String zerox16="0000000000000000";
		HashSet<String> ids=getMapHostIds(device, ch, primary, filter, iqn, chScsiId, AliasOrGroupname, bIsGroup);
		for(String id:ids){
			if(!id.equalsIgnoreCase(zerox16)){
				isWildCard=false;
				break;
			}
		}
		int mapCount=0;
		int oriTimeoutType=device.getAgent().getIOTimeoutType();
		int maxLun=device.getPage61().getCurrentLuns();
		// lunId must be below the current LUN count from page 61. A value of -1 passes this check
		// and means "use the first free LUN".
		if(lunId>=maxLun)
			throw new JobException(20, "job_createMap_lunNumUnavailable", new String[]{String.valueOf(lunId)});
		if(idList!=null&&idList.length>0){
			for(int i=0;i<idList.length;i++){
				if(idList[i]!=chScsiId)
					continue;
				try{
					for(String id:ids){
						for(int j=0;j<maxLun;j++){
							Vector<LunPackage> v=null;
							v=device.getHostLun(ch.getLogicalChannelNumber(), chScsiId, j);
							// A LUN whose only package has type 0 is not treated as mapped.
							// Otherwise, a package with the same LUN number (unless it has type 2)
							// or the same actual LUN rejects the whole request.
							if(v!=null&&v.size()>0){
								if(isWildCard)
									continue;
								if(v.size()==1){
									LunPackage Lun=v.get(0);
									if(Lun.getPackageType()==0)
										continue;
								}
								//the lun or the actual lun is already mapped
								Iterator iterator=v.iterator();
								while(iterator.hasNext()){
									LunPackage Lun=(LunPackage)iterator.next();
									if((Lun.getPackageType()!=2&&Lun.getLunNo()==lunId)||Lun.getActualLun()==hLunID)
										throw new JobException(19, "job_createMap_cannotMapLunAgain");
								}
							}
							if(j==lunId||lunId==-1){
								int actualLun=-1;
								if(hLunID>=0)
									actualLun=hLunID;
								else
									actualLun=device.getAvailableHLunNum(ch.getLogicalChannelNumber(), chScsiId, j, bootable, id);
								// With a fixed lunId, a missing actual LUN is an error. With lunId
								// -1, the loop moves on to the next LUN instead.
								if(actualLun>=0||lunId!=-1){
									if(actualLun<0)
										throw new JobException(15, "job_createMap_noAvailableActualLun");
									// The agent I/O timeout is raised for the set commands. The
									// finally block restores the original type even when the
									// command fails.
									device.getAgent().setIOTimeout(4);
									if(bIsGroup)
										name=AliasOrGroupname;
									if(isWildCard){
										if(isForHA){
											addEntryToMapSet(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, 0, zerox16, zerox16, name, true, 0);
											// An HA map only records the entry in the map set and
											// returns at once, so only the first host id is
											// handled.
											return;
										}
										if(!(device.isESVA()||device.isDS()))
											device.setHostLun(ch.getLogicalChannelNumber(), chScsiId, j, -1, -1, (int)esLdLvID, (int)basbatUid_or_partIndex);
										else
											device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, 0, basbatUid_or_partIndex, zerox16, zerox16, name, 0);
									}else{
										if(isForHA){
											addEntryToMapSet(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, mode, "FFFFFFFFFFFFFFFF", id, name, false, priority);
											return;
										}
										if(!(device.isESVA()||device.isDS()))
											device.addHostLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, 0, (int)esLdLvID, (int)basbatUid_or_partIndex, "FFFFFFFFFFFFFFFF", id, name);
										else
											device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, mode, basbatUid_or_partIndex, "FFFFFFFFFFFFFFFF", id, name, priority);
									}
									// A refresh failure is ignored, because the map has already
									// been sent to the device.
									try{
										device.refreshHostLuns(ch.getLogicalChannelNumber(), chScsiId, j);
									}catch(Exception e){
									}
									bIsMapping=true;
									mapCount++;
									// Stops after the first LUN mapped for this host id, so each
									// id gets exactly one entry.
									break;
								}
							}
						}
					}
				}catch(AgentException ae){
					throw new JobException(1, "job_createMap_createCustomMapFail");
				}catch(EIException ee){
					if(ee.status==0xFF9C&&ee.addStatus==1)
						throw new JobException(1, "job_createMap_createMapFailNeedReset");
					throw new JobException(1, "job_createMap_createCustomMapFail");
				}finally{
					device.getAgent().setIOTimeout(oriTimeoutType);
				}
				// Only the first slot entry that matches the target id is processed.
				break;
			}
		}
		// Success requires one mapping per host id. Any shortfall is reported as no available
		// actual LUN.
		if(bIsMapping&&mapCount>=ids.size())
			return;
		throw new JobException(15, "job_createMap_noAvailableActualLun", new String[]{String.valueOf(lunId)});
	}
		
	/**
	 * Creates a host LUN map without a custom mask.
	 */
	public static void createHostLunMap(Device dev, long basbatid, boolean isDefaultMap, String defaultMapType,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, int chId, int scsiId, int lunId, String wwn, String iqn, String host, String groupName, String mask,
			String name, String type, String mode, String assign,  int priority) throws JobException {
		// Delegates with 0 as the logical drive ID and isForHA false.
		createHostLunMap(dev, 0, basbatid, isDefaultMap, defaultMapType,isFibreExtendedLunMap,isISCSIExtendedLunMap,chId, scsiId, lunId, wwn, iqn, host, groupName, mask, name, type, mode, assign, false,priority);
	}
	
	/**
	 * Creates a host LUN map without a custom mask.
	 */
	public static void createHostLunMap(Device dev, long basbatid,  boolean isDefaultMap, String defaultMapType,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap,int chId, int scsiId, int lunId, String wwn, String iqn, String host, String groupName, String mask,
			String name, String type, String mode, String assign, boolean isForHA, int priority) throws JobException {
		createHostLunMap(dev, 0, basbatid,isDefaultMap, defaultMapType, isFibreExtendedLunMap, isISCSIExtendedLunMap, chId, scsiId, lunId, wwn, iqn, host, groupName, mask, name, type, mode, assign,
				isForHA, priority);
	}

	public static void createHostLunMap(Device dev, long ldlvID_or_mediaLunIndex,
			long basbatid_or_partIndex, boolean isDefaultMap, String defaultMapType,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, int chId,
			int scsiId, int lunId, String wwn, String iqn, String host,
			String groupName, String mask, String name, String type, String mode,
			String assign, boolean isForHA, int priority) throws JobException{

		ArrayList aBASs = dev.dataManager.getEIObjects(22);
		ArrayList aLDs = dev.dataManager.getEIObjects(12);
		dev.dataManager.getEIObjects(13);

		boolean bIsLd = false;
		boolean bIsBAS = false;
		boolean bDataService = false;
		// Data-service devices (ESVA or DS) identify the volume by BAT uid; all other devices use
		// the logical drive id and partition index directly.
		if (dev.isESVA() || dev.isDS()) {
			bDataService = true;
		}
		
		int ldlvIdx = (int)ldlvID_or_mediaLunIndex;
		int partIdx = (int)basbatid_or_partIndex;
		long basbatUid = -1L;
		BAT bat = null;
		
		// Polls for the BAT whose uid equals basbatid_or_partIndex, sleeping 1 second per pass and
		// giving up after 120000 ms; an interrupt during the sleep is swallowed and polling
		// continues.
		if (dev.isESVA() || dev.isDS()) {
			// start time
			long alignTime = System.currentTimeMillis();
			// enters loop for 2 mins at most, waiting for the target BAT/volumeid
			do {
				// gets BATs
				ArrayList aBATs = dev.dataManager.getEIObjects(23);

				for (int i = 0; i < aBATs.size(); i++) {
					if (basbatid_or_partIndex ==
						((BAT)aBATs.get(i)).getBATUid()) {
						bat = (BAT)aBATs.get(i);
						break;
					}
				}

				// sleeps 1 sec between each loop
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}

				if (bat != null ||
					(System.currentTimeMillis() - alignTime) >= 120000) {
					break;
				}
			} while (true);
			
			// When no BAT matched within the time limit, the job fails with the requested id in
			// the message.
			if (bat == null) {
				throw new JobException(11,
					"job_createMap_noSuchVolume",
					new String[] {"" + basbatid_or_partIndex});
			}
			else {
				// ldlvIdx and partIdx are replaced by the owning BAS values; if no BAS matches,
				// they keep the values cast from the arguments.
				basbatUid = bat.getBATUid();
				BAS tmpBas = null;
				for (int i = 0; i < aBASs.size(); i++) {
					if (bat.getBASUid() == ((BAS)aBASs.get(i)).getBASUid()) {
						tmpBas = (BAS)aBASs.get(i);
						ldlvIdx = tmpBas.getLdLvId();
						partIdx = tmpBas.getPartitionTag();
						break;
					}
				}
			}
			if(basbatUid == -1L) {
				throw new JobException(11,
						"job_createMap_noSuchVolume");
			}
		}
		else {
			for (int i = 0; i < aLDs.size(); i++) {
				if (ldlvIdx == ((LogicalDrive)aLDs.get(i)).getLogicalDriveID()) {
					bIsLd = true;
					break;
				}
			}
		}

		if (isDefaultMap) {
			if (dev.isESVA() || dev.isDS()) {
				createDefaultMap(dev, basbatUid, null, isForHA, defaultMapType);
			} else {
				createDefaultMap(dev, ldlvID_or_mediaLunIndex,
						basbatid_or_partIndex, null, false, defaultMapType);
			}
			return;
		}

		int primary = 0;
		String iqnOrAliasname = null;
		int iType = 0;
		int iMode = 0;
		boolean bMode = false;
		boolean bMask = false;
		boolean bWwn = false;
		boolean bName = false;
		boolean bType = false;
		boolean bIqn = false;
		boolean bHost = false;
		boolean bGroup = false;
		String aliasName = null;
		String parm = null;

		// checks setting WWN
		if (wwn != null && wwn.length() > 0 && isFibreExtendedLunMap) {
			if (!dev.isCustomizedActive("supportLunFilter")) {
				throw new JobException(5,
						 "job_createMap_notSupportLunFilter");
			}
			
			bWwn = true;

			// Left-pads the WWN with zeros to 16 characters, e.g. "ABC" becomes
			// "0000000000000ABC". Longer input is kept as is.
			if (wwn.length() < 16) {
				wwn = ("0000000000000000" + wwn).substring(wwn.length(), 16 + wwn.length());
			}
			wwn = wwn.toUpperCase();

			if (!checkIsValidFilterHexID(wwn)) {
				throw new JobException(5,
						 "job_createMap_wwnInvalid");
			}
		} else {
			wwn = null;
		}

		// checks setting iSCSI initiator
		if (((iqn != null && iqn.length() > 0) || (host != null && host.length() > 0)) 
			&& isISCSIExtendedLunMap)  {
			if (!dev.isCustomizedActive("supportLunFilter")) {
				throw new JobException(5,
						 "job_createMap_notSupportLunFilter");
			}

			// An iSCSI map takes either an IQN or a host alias, never both.
			if ((iqn != null && iqn.length() > 0) && (host != null && host.length() > 0)) {
				throw new JobException(5,
						 "job_createMap_settingInvalid");
			}

			if (iqn != null && iqn.length() > 0) {
				bIqn = true;
			} else {
				bHost = true;
			}

			if (bIqn) {
				iqnOrAliasname = iqn;
			} else {				
				iqnOrAliasname = host;
				aliasName = host;
			}
		} else {
			iqnOrAliasname = null;
		}

		// checks setting mask
		if (mask != null && mask.length() > 0 && isFibreExtendedLunMap) {
			if (!dev.isCustomizedActive("supportLunFilter")) {
				throw new JobException(5,
						 "job_createMap_notSupportLunFilter");
			}

			bMask = true;

			// Pads the mask like the WWN; a mask longer than 16 characters then fails the length
			// check.
			if (mask.length() < 16) {
				mask = ("0000000000000000" + mask).substring(mask.length(), 16 + mask.length());
			}
			if (mask.length() != 16 || !CheckIsValidFilterHexID(mask, 16)) {
				throw new JobException(5,
						 "job_createMap_maskInvalid");
			}

			// An all-zero mask is rejected here because the same value is the default used when no
			// mask is given.
			if (mask.equalsIgnoreCase("0000000000000000")) {
				throw new JobException(5,
						 "job_createMap_maskInvalid");			
			}
		} else
				mask = "0000000000000000";

		// checks setting name
		if (name != null && name.length() > 0 && 
			(isFibreExtendedLunMap || isISCSIExtendedLunMap)) {

			if (!dev.isCustomizedActive("supportLunFilter")) {
				throw new JobException(5,
						 "job_createMap_notSupportLunFilter");
			}

			bName = true;
		} else
			name = null;

		// checks setting type
		if (type != null && type.length() > 0 && 
			(isFibreExtendedLunMap || isISCSIExtendedLunMap)) {
			if (!dev.isCustomizedActive("supportLunFilter")) {
				throw new JobException(5,
						 "job_createMap_notSupportLunFilter");
			}

			bType = true;

			// Only the prefix is checked, so "include-all" counts as include (0) and "exclude..."
			// as exclude (1).
			if (type.startsWith("include")) {
				iType = 0;
			} else if (type.startsWith("exclude")) {
				iType = 1;
			} else {
				throw new JobException(5,
						 "job_createMap_filterTypeInvalid");
			}
		}

		// checks setting mode
		if (mode != null && mode.length() > 0 && 
			(isFibreExtendedLunMap || isISCSIExtendedLunMap)) {
			if (!dev.isCustomizedActive("supportLunFilter")) {
				throw new JobException(5,
						 "job_createMap_notSupportLunFilter");
			}

			bMode = true;

			// read-write maps to 0 and read-only to 1; when no mode is set it stays read-write.
			if (mode.startsWith("read-write")) {
				iMode = 0;
			} else if (mode.startsWith("read-only")) {
				iMode = 1;
			} else {
				throw new JobException(5,
						 "job_createMap_modeInvalid");
			}
		} else
			iMode = 0;

		// checks setting assign
		if (assign != null && assign.length() > 0) {
			if (assign.equalsIgnoreCase("slot A")) {
				primary = 1;
			} else if (assign.equalsIgnoreCase("slot B")) {
				primary = 2;
			} else {
				throw new JobException(5,
						 "job_createMap_settingInvalid");
			}
		}

		// check whether setting LunGroup
		if(groupName != null) {
			bGroup = true;
		}

		// Filter settings (type, mask, name, mode) need an initiator or group to apply to; without
		// one the request is invalid.
		if (!bType && !bMask && !bName && !bMode) {
			// no Filter settings
		} else if (!bWwn && !bIqn && !bHost && !bGroup) {
			throw new JobException(5,
						 "job_createMap_settingInvalid");
		}

		// When an initiator or group is named without a mask, the mask is set to all ones,
		// overriding the all-zero default.
		if ((bWwn || bIqn || bHost || bGroup) && !bMask) {
			// mask is omitted and initiator is mentioned.
			// auto add mask FFFFFFFFFFFFFFFF
			mask = "FFFFFFFFFFFFFFFF";
		}

		try {
			if(bat != null){
				BAT batForCreateSAS = bat.getBelongBATForCreateSAS();
				// collects the host infos already assigned to the target volume
				ArrayList<ExtendedHostInfo> hostInfos = dev.dataManager.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove = new ArrayList<ExtendedHostInfo>();
				// A host info whose media extent volume id equals this BAT, or the BAT used for
				// SAS creation, means the volume is already assigned and blocks the map unless it
				// is for HA.
				for(int j = 0; j < hostInfos.size(); j++){
					ExtendedHostInfo meHostInfo = (ExtendedHostInfo)hostInfos.get(j);
					// Target volume already assigned to ME, it cannot be mapped
					if(meHostInfo.getMediaExtentVolumeId() == bat.getBATUid()
					   || (batForCreateSAS != null && meHostInfo.getMediaExtentVolumeId() == batForCreateSAS.getBATUid())){
						hostInfosToRemove.add(meHostInfo);
					}
				}
				
				if(!isForHA && hostInfosToRemove.size() > 0){
					throw new JobException(15,
							 "job_createMap_shouldUnassignTargetVol");
				}
				
				// waits up to 120 secs for the owning SAS to come online
				SAS belongSAS = bat.getBelongSAS();
				// Refreshes and checks the owning SAS once per second for up to 120 tries; if it
				// never comes online, mapping still proceeds.
				if(belongSAS != null){
					boolean isOnline = false;
					for(int wait = 120; wait > 0; wait--){
						dev.refreshEIObjectData(belongSAS);
						if(belongSAS.isOnline()){
							isOnline = true;
							break;
						}
						try{
							Thread.sleep(1000);
						} catch (Exception e){
							//ignore
						}
					}
				}
			}
		} catch (Exception e) {
			// Any non-EIException fails the job, including the JobException thrown above, which is
			// replaced by a generic failure. An EIException other than status 0xff9c with
			// addStatus 1 is ignored and mapping continues.
			if (!(e instanceof EIException)) {
				throw new JobException(1,
						"job_createMap_createCustomMapFail"); 
			}
			if (((EIException)e).status == 0xff9c && ((EIException)e).addStatus == 1) {
                                      throw new JobException(1,
                                                              "job_createMap_createMapFailNeedReset");
			}
		}

		// The alias name wins over the group name when both are set.
		setMap(dev, ldlvIdx, basbatUid, partIdx, chId, scsiId,
				lunId, bDataService, bIsLd, bIsBAS, bGroup, primary, wwn, mask, name,
				iType, iMode, iqn, isForHA, priority, 
				(aliasName != null) ? aliasName : groupName);
	}

	/**
	 * This class is just for returning the map information.
	 */
	public static class MapInfo {
		public int chNum;
		public int scsiID;
		public int lun;
		public int actLun;
		public String id;
		public boolean isSimple;

		MapInfo(int chNum, int scsiID, int lun, int actLun, String id) {
			this.chNum = chNum;
			this.scsiID = scsiID;
			this.lun = lun;
			this.actLun = actLun;
			this.id = id;

			// A null, empty or all-zero id marks a simple map with no initiator filter.
			if (id == null || id.equalsIgnoreCase("") ||
				id.equalsIgnoreCase("0000000000000000")) {
				this.isSimple = true;
			} else {
				this.isSimple = false;
			}
		}

		public String toString() {
			return "ChNum: " + this.chNum + ", scsiID: " + this.scsiID +
					", lun: " + this.lun + ", actLun: " + this.actLun;
		}
	}
	
	/**
	 * Creates the default map for the given volume.
	 */
	public static void createDefaultMap(Device dev, long ESvid, String hostid, boolean isForHA, String defaultMapType) throws JobException{
		// Passes 0 as the logical drive argument, since data-service volumes are identified by
		// ESvid alone.
		createDefaultMap(dev, 0L, ESvid, hostid, isForHA, defaultMapType);
	}

	/**
	 * Builds one default mapping per eligible host channel: the first free host ID and LUN found
	 * on it. With redundancy enabled, channels at odd positions in the filtered list use alternate
	 * host IDs and even ones use primary IDs, and both groups are mapped. isForHA only queues
	 * entries in mapSet, which must be non-null by then; otherwise the mappings are written to the
	 * device at once.
	 */
	public static void createDefaultMap( Device dev,
																	long lvldID,
																	long vvid_OR_ESpartindex,
																	String hostid,
																	boolean isForHA,
																	String defaultMapType)
	  throws JobException {

		int startLunidx=0;

		Channel[] chls = dev.getHostChannel ();
		Channel[] lanChls = dev.getNetworkChannel ();
		int maxLun = dev.getPage61().getCurrentLuns();
		ArrayList<MapInfo> mapList1 = new ArrayList<MapInfo> ();
		ArrayList<MapInfo> mapList2 = new ArrayList<MapInfo> ();
		int cnt=1;
		MapInfo mapinfo=null;
		class tmpClass {
			public Channel chl;
			public int index;

			public tmpClass(Channel c, int i) {
				chl = c;
				index = i;
			}
		}
		ArrayList<tmpClass> tmpList = new ArrayList<tmpClass>();
		ArrayList<Channel> toMapChannelList = new ArrayList<Channel>();

		// "noneSet" takes every host channel of type fibre, SAS, network, FCoE or InfiniBand. Any
		// other value must be a key of getChTypeListMap() or "internal"; anything else fails with
		// code 20.
		if (defaultMapType.equals("noneSet")) {
			for ( Channel ch : chls ) {
				if ( ch.isFibreHost () || ch.isSASHost () ||
						ch.isNetHost () || ch.isFCoEHost () ||
						ch.isInfiniBandHost ()  ) {
					toMapChannelList.add (ch);
				}
			}
		}
		else {
			if (!dev.getChTypeListMap().containsKey(defaultMapType)) {
				if ( defaultMapType.equals("internal")) {
					for ( Channel ch : chls ) {
						if (dev.supportGS111iFW) {
							 if (ch.isInternalforNas ()) {
								toMapChannelList.add (ch);
							}
						}
						else if (ch.getPhysicalChannelNumber () == Channel.Internal29) {
							toMapChannelList.add (ch);
						}
					}
				}
				else {
						throw new JobException (20, "job_createMap_noAvailableActualLun");
				}
			} else {
				// This is the list stored in the map itself, not a copy; the loop below only reads
				// it.
				toMapChannelList = (ArrayList<Channel>) dev.getChTypeListMap().get(defaultMapType);
			}
		}
		int idx=0;
		for ( Channel ch : toMapChannelList ) {
				Boolean isDedicatedFile = false;
				// A channel in an iSCSI group takes part only if it is the group master, so a
				// group is mapped once.
				if (ch.getIscsiGroupIdx () >= 0 && !isChlMcsGrpMaster (dev, ch.getPhysicalChannelNumber ())) {
					continue;
				}
				if (ch.getPhysicalChannelNumber () == 28 && dev.isEV ())
				{
					continue;
				}
				if (dev.isGS() )
				{
						// On GS devices, a network channel whose matching LAN channel has an owner
						// above 0 is taken as dedicated and skipped.
						if (ch.isNetwork())
						{
							for (Channel lanCh : lanChls) {
								if (ch.getPhysicalChannelNumber() == lanCh.getPhysicalChannelNumber() && lanCh.getChannelOwner() > 0)
								{
									isDedicatedFile = true;
									break;
								}
							}
						}
				}

				if (isDedicatedFile)
				{
					continue;
				}

				// idx counts only channels that were kept, so the odd/even split below follows
				// position in this filtered list, not the physical channel number.
				tmpList.add(new tmpClass(ch, idx));
				idx ++;
		}

	// internal channels leave the first LUNs free
	if (defaultMapType.equals("internal"))
	{
		// Internal channels start the search at LUN 6. The other types start at 0.
		startLunidx = 6;
	}

	// for auto map
	//find all master
	for (int k = 0; k < tmpList.size(); k++)
	{
		Channel ch = tmpList.get(k).chl;
		int id = tmpList.get(k).index;
		// Odd positions take alternate IDs only when redundancy is on; otherwise every channel
		// uses primary IDs. For example, kept channels A, B, C, D give B and D alternate IDs.
		if (dev.isRedundantEnabled() && id%2 !=0)
		{
			int[] sid = ch.getHostIdList(false);
			// The labelled break stops at the first free slot, so each channel adds at most one
			// entry, with the lowest host ID and then the lowest LUN.
			searchIds:
			for (int idxId = 0; idxId < sid.length; idxId++)
			{
				for (int lunidx = startLunidx; lunidx < maxLun; lunidx++)
				{
					// A host ID that is null, empty or sixteen zeros means an unfiltered map. Any
					// other value picks the first entry of hLunList[lunidx] that is not yet mapped
					// for that host LUN.
					if (hostid != null && !hostid.equalsIgnoreCase("") && !hostid.equalsIgnoreCase("0000000000000000"))
					{
						cnt = dev.hLunList[lunidx].size();
						for (int i=0; i<cnt;i++)
						{
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),sid[idxId],lunidx,dev.hLunList[lunidx].get(i)) != 1)
							{
								mapinfo = new MapInfo (ch.getLogicalChannelNumber(), sid[idxId], lunidx, dev.hLunList[lunidx].get(i), hostid);
								mapList1.add (mapinfo);
								break searchIds;
							}
						}
					}
					else
					{
						// An unfiltered slot must be free of simple, wildcard and zero-filter maps
						// alike.
						if ((dev.isSimpleMapped(ch.getLogicalChannelNumber(),sid[idxId],lunidx) != 1) &&
							  (dev.isWildCardMapped(ch.getLogicalChannelNumber(),sid[idxId],lunidx) != 1) &&
								!isLunMapped (dev, ch.getLogicalChannelNumber(), sid[idxId], lunidx, false, "0000000000000000", "0000000000000000", "", 0, true, 0, 0))
						{
							mapinfo = new MapInfo (ch.getLogicalChannelNumber(), sid[idxId], lunidx, lunidx, hostid);
							mapList1.add (mapinfo);
							break searchIds;
						}
					}
				}
			}
		}
		else
		{
			int[] pid = ch.getHostIdList(true);
			searchIds:
			for (int idxId = 0; idxId < pid.length; idxId++)
			{
				for (int lunidx = startLunidx; lunidx < maxLun; lunidx++)
				{
					if (hostid != null && !hostid.equalsIgnoreCase("") && !hostid.equalsIgnoreCase("0000000000000000"))
					{
						cnt = dev.hLunList[lunidx].size();
						for (int i=0; i<cnt;i++)
						{
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),pid[idxId],lunidx,dev.hLunList[lunidx].get(i)) != 1)
							{
								mapinfo = new MapInfo (ch.getLogicalChannelNumber(), pid[idxId], lunidx, dev.hLunList[lunidx].get(i), hostid);
								mapList1.add (mapinfo);
								break searchIds;
							}
						}
					}
					else
					{
						if ((dev.isSimpleMapped(ch.getLogicalChannelNumber(),pid[idxId],lunidx) != 1) &&
							  (dev.isWildCardMapped(ch.getLogicalChannelNumber(),pid[idxId],lunidx) != 1) &&
								!isLunMapped (dev, ch.getLogicalChannelNumber(), pid[idxId], lunidx, false, "0000000000000000", "0000000000000000", "", 0, true, 0, 0))
						{
							mapinfo = new MapInfo (ch.getLogicalChannelNumber(), pid[idxId], lunidx, lunidx, hostid);
							mapList1.add (mapinfo);
							break searchIds;
						}
					}
				}
			}
		}
	}
	//find all slave
	for (int k = 0; k < tmpList.size(); k++)
	{
		Channel ch = tmpList.get(k).chl;
		int id = tmpList.get(k).index;
		// This second pass repeats the first with the parity reversed. Without redundancy, every
		// channel falls into the else branch here too, so mapList2 duplicates mapList1; that copy
		// is only merged when redundancy is on.
		if (dev.isRedundantEnabled() && id%2 ==0)
		{
			int[] sid = ch.getHostIdList(false);
			searchIds:
			for (int idxId = 0; idxId < sid.length; idxId++)
			{
				for (int lunidx = startLunidx; lunidx < maxLun; lunidx++)
				{
					if (hostid != null && !hostid.equalsIgnoreCase("") && !hostid.equalsIgnoreCase("0000000000000000"))
					{
						cnt = dev.hLunList[lunidx].size();
						for (int i=0; i<cnt;i++)
						{
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),sid[idxId],lunidx,dev.hLunList[lunidx].get(i)) != 1)
							{
								mapinfo = new MapInfo (ch.getLogicalChannelNumber(), sid[idxId], lunidx, dev.hLunList[lunidx].get(i), hostid);
								mapList2.add (mapinfo);
								break searchIds;
							}
						}
					}
					else
					{
						if ((dev.isSimpleMapped(ch.getLogicalChannelNumber(),sid[idxId],lunidx) != 1) &&
							  (dev.isWildCardMapped(ch.getLogicalChannelNumber(),sid[idxId],lunidx) != 1) &&
								!isLunMapped (dev, ch.getLogicalChannelNumber(), sid[idxId], lunidx, false, "0000000000000000", "0000000000000000", "", 0, true, 0, 0))
						{
							mapinfo = new MapInfo (ch.getLogicalChannelNumber(), sid[idxId], lunidx, lunidx, hostid);
							mapList2.add (mapinfo);
							break searchIds;
						}
					}
				}
			}
		}
		else
		{

			int[] pid = ch.getHostIdList(true);
			searchIds:
			for (int idxId = 0; idxId < pid.length; idxId++)
			{
				for (int lunidx = startLunidx; lunidx < maxLun; lunidx++)
				{
					if (hostid != null && !hostid.equalsIgnoreCase("") && !hostid.equalsIgnoreCase("0000000000000000"))
					{
						cnt = dev.hLunList[lunidx].size();
						for (int i=0; i<cnt;i++)
						{
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),pid[idxId],lunidx,dev.hLunList[lunidx].get(i)) != 1)
							{
								mapinfo = new MapInfo (ch.getLogicalChannelNumber(), pid[idxId], lunidx, dev.hLunList[lunidx].get(i), hostid);
								mapList2.add (mapinfo);
								break searchIds;
							}
						}
					}
					else
					{
						if ((dev.isSimpleMapped(ch.getLogicalChannelNumber(),pid[idxId],lunidx) != 1) &&
							  (dev.isWildCardMapped(ch.getLogicalChannelNumber(),pid[idxId],lunidx) != 1) &&
								!isLunMapped (dev, ch.getLogicalChannelNumber(), pid[idxId], lunidx, false, "0000000000000000", "0000000000000000", "", 0, true, 0, 0))
						{
							mapinfo = new MapInfo (ch.getLogicalChannelNumber(), pid[idxId], lunidx, lunidx, hostid);
							mapList2.add (mapinfo);
							break searchIds;
						}
					}
				}
			}
		}
	}
	//put all together
	if (mapList1.size() ==0 && mapList2.size() ==0)
	{
		// Fails with code 15 only when no channel yielded a slot. Partial results are mapped.
		throw new JobException (15, "job_createMap_noAvailableActualLun");
	}
	else
	{
		dev.getVirtualVolObject (vvid_OR_ESpartindex);
		ArrayList<MapInfo> mapList = mapList1;
		if (dev.isRedundantEnabled())
		{
			// mapList aliases mapList1, so mapList1 grows as well.
			mapList.addAll(mapList2);
		}

		if (isForHA)
		{
			for (int i = 0; i < mapList.size (); ++i)
			{
				MapEntry entry = new MapEntry ();
				mapinfo = mapList.get (i);
				entry.channel = mapinfo.chNum;
				entry.scsiID = mapinfo.scsiID;
				entry.lun = mapinfo.lun;
				entry.actualLun = mapinfo.actLun;
				entry.hostID = mapinfo.id;
				mapSet.add (entry);
			}
		}
		else
		{
			for (int i = 0; i < mapList.size (); ++i)
			{
				mapinfo = mapList.get (i);
				try {

					if (!dev.isSupportNewFilter)
					{
						if (mapinfo.id == null)
						{
							mapinfo.id = "";
						}
						// mapinfo.id was just replaced by "" when null, so the null test here can
						// never be reached.
						if (mapinfo.id.equalsIgnoreCase ("") || mapinfo.id == null)
						{
							//setHostLun
							if (dev.isESVA() || dev.isDS())
							{
								dev.addSnapshotLunFilter_mask (mapinfo.chNum, mapinfo.scsiID, mapinfo.lun,
																	0, 0, vvid_OR_ESpartindex,
																		   "0000000000000000", "0000000000000000", "", 0);
							}
							else
							{
								dev.setHostLun(mapinfo.chNum, mapinfo.scsiID, mapinfo.lun, -1, -1, (int)lvldID, (int)vvid_OR_ESpartindex);
							}
						}
						else // filter
						{
							if (dev.isESVA() || dev.isDS())
							{
								// A non-empty host ID becomes a filter with an all-F mask and the
								// host ID as the filter value.
								dev.addSnapshotLunFilter_mask (mapinfo.chNum, mapinfo.scsiID, mapinfo.lun,
																0, 0, vvid_OR_ESpartindex ,
																   "FFFFFFFFFFFFFFFF", mapinfo.id, "", 0);
							}
							else
							{
								dev.addHostLunFilter (mapinfo.chNum, mapinfo.scsiID, mapinfo.lun,
																0, 0, (int)lvldID, (int)vvid_OR_ESpartindex ,
																   "FFFFFFFFFFFFFFFF", mapinfo.id, "");
							}
						}
					}
					else  // dev.isSupportNewFilter
					{
						if (mapinfo.id == null)
						{
							mapinfo.id = "";
						}
						if (mapinfo.id.equalsIgnoreCase ("") || mapinfo.id == null)
						{
							//setHostLun
							if (dev.isESVA() || dev.isDS())
							{
								// The "New" filter calls also pass actLun. The legacy calls have
								// no actual-LUN argument.
								dev.addSnapshotLunFilterNew (mapinfo.chNum, mapinfo.scsiID, mapinfo.lun,
																	mapinfo.actLun, 0, 0, vvid_OR_ESpartindex,
																		   "0000000000000000", "0000000000000000", "", 0);
							}
							else
							{
								dev.setHostLun(mapinfo.chNum, mapinfo.scsiID, mapinfo.lun, -1, -1, (int)lvldID, (int)vvid_OR_ESpartindex);
							}
						}
						else // filter
						{
							if (dev.isESVA() || dev.isDS())
							{
								dev.addSnapshotLunFilter_maskNew (mapinfo.chNum, mapinfo.scsiID, mapinfo.lun,
																mapinfo.actLun, 0, 0, vvid_OR_ESpartindex ,
																   "FFFFFFFFFFFFFFFF", mapinfo.id, "", 0);
							}
							else
							{
								dev.addHostLunFilterNew (mapinfo.chNum, mapinfo.scsiID, mapinfo.lun,
																mapinfo.actLun, 0, 0, (int)lvldID, (int)vvid_OR_ESpartindex ,
																   "FFFFFFFFFFFFFFFF", mapinfo.id, "");
							}
						}
					}
						// refresh lun data
						dev.refreshHostLuns(mapinfo.chNum, mapinfo.scsiID, mapinfo.lun);
				} catch (Exception e) {
					Tool.printDebugMsg ("Exception: " + e);
					// Status 0xFF9C with addStatus 0x01 is reported as code 1 (reset needed).
					// Every other failure is code 21. Mappings applied before the failure stay in
					// place.
					if (e instanceof EIException &&
						((EIException)e).status == 0xFF9C &&
						((EIException)e).addStatus == 0x01)
						throw new JobException (1, "job_createMap_createMapFailNeedReset");
					else
						throw new JobException (21, "job_createMap_defaultMapFail");
				}
			}
		}
	}
}

	/**
	 * Sorts the keys of getChTypeListMap() and returns the first, or "" when the map is empty.
	 * Keys are read as "<type>_<speed>", where the speed part may be "--" (treated as 0); a key
	 * without "_" makes split("_")[1] throw ArrayIndexOutOfBoundsException.
	 */
	public static String getHighestPriorityChannelType(Device dev) {
		List<String> chlTypelist = new ArrayList<String>(dev.getChTypeListMap().keySet());

		Collections.sort(chlTypelist,
			new Comparator<String> () {
				public int compare (String a, String b) {
					//check as_speed
					String aType = a.split("_")[0];
					String bType = b.split("_")[0];
					float aSpeed = 0;
					float bSpeed = 0;
					if (!a.split("_")[1].equals("--")) {
						aSpeed = Float.parseFloat(a.split("_")[1]);
					}
					if (!b.split("_")[1].equals("--")) {
						bSpeed= Float.parseFloat(b.split("_")[1]);
					}
					if (aType.equalsIgnoreCase(bType)) {
						// Same type: the faster speed sorts first. Equal speeds still return -1,
						// so the comparator is not symmetric and the order among equal keys
						// depends on the sort.
						return bSpeed > aSpeed ? 1 : -1;
					} else {
						// Different types: higher priority sorts first (FCoE 5, Fibre 4, SAS 3,
						// iSCSI 2, LAN 1). SCSI and any unknown type both score 0, so for example
						// "Fibre_8" sorts before "SAS_12".
						return getPriority(bType) > getPriority(aType) ? 1 : -1;
					}
				}

				public int getPriority(String type) {
						int priority = 0;
						if (type.equalsIgnoreCase("FCoE")) {
							priority = 5;
					} else if (type.equalsIgnoreCase("Fibre")) {
						priority = 4;
					} else if (type.equalsIgnoreCase("SAS")) {
						priority = 3;
					} else if (type.equalsIgnoreCase("iSCSI")) {
						priority = 2;
					} else if (type.equalsIgnoreCase("LAN")) {
						priority = 1;
					} else if (type.equalsIgnoreCase("SCSI")) {
						priority = 0;
					}
					return priority;
				}
			});

			String fastChannelType = "";
			if(chlTypelist.size() > 0) {
				fastChannelType = chlTypelist.get(0);
			}
			return fastChannelType;
	}

	/**
	 * Alternative IDs are only accepted when the device is redundant.
	 * @param primary 0 for primary or alternative, 1 for primary, 2 for alternative
	 * @param ch channel for locating IDs
	 * @param filter filter information
	 * @param iqn iqn information
	 * @param aliasOrGroupName group name or alias name information
	 */
	private static HashSet<String> getMapHostIds (Device device, Channel ch, int primary,
			String filter, String iqn, int chScsiId, String aliasOrGroupName,
			boolean bIsGroup) throws JobException {	// true: for group name, false: for alias name

		boolean bFlag = false;
		String iqnId = null;
		IscsiIQN selIQN = null;

		HashSet<String> filters = new HashSet<String>();
		HashSet<String> iqnIds = new HashSet<String>();
		boolean found = false;

		ArrayList aIQNs = new ArrayList();
		// Failures while loading IQNs are swallowed, so the list stays empty and a later IQN
		// lookup reports "does not exist".
		if (device.supportIscsiIQN()) {
			try {
				device.getAllISCSIHostAttribute();
				aIQNs = device.dataManager.getEIObjects(30);
			} catch (Exception ex) {

			}
		}

		// search wwn alias group
		if (aliasOrGroupName != null) {
			// WWN lookups only happen on fibre, SAS, FCoE and InfiniBand channels. A group
			// collects every matching WWN, while an alias stops at the first match.
			if (ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost()) {
				ArrayList v = new ArrayList();
				try {
					device.initWWNs();
					v = device.dataManager.getEIObjects(DataManager.WWN);
				} catch (Exception ex) {
				}

				Iterator i = v.iterator();
				while (i.hasNext() ) {
					device.updateAliasGroupSet();
					wwnObject wwn = (wwnObject)i.next();
					wwn.updateGroupSet();
					if (bIsGroup) {
						String[] grps = wwn.getGroups();
						for (int j = 0; j < grps.length; ++j) {
							if (aliasOrGroupName.equals(grps[j])) {
								found = true;
								filters.add(wwn.getHostId());
							}
						}

					} else {
						if (aliasOrGroupName.equals(wwn.getAliasName())) {
							found = true;
							filters.add(wwn.getHostId());
							break;
						}
					}
				}
			}

			// search IQN alias group
			if (!found && ch.isNetHost() ) {
				for (int i = 0; i < aIQNs.size (); ++i) {
					device.updateAliasGroupSet();
					selIQN = (IscsiIQN)aIQNs.get(i);
					selIQN.updateGroupSet();
					if (bIsGroup) {
						String[] grps = selIQN.getGroups();
						for (int j = 0; j < grps.length; ++j) {
							if (aliasOrGroupName.equals(grps[j])) {
								iqnId = selIQN.getHexIdString();
								if (iqnId.length()== 0 || iqnId.equals("")) {
									throw new JobException (5, "The value of the group name is invalid !");
								}
								found = true;
								iqnIds.add(iqnId);
							}
						}
					} else {
						if (aliasOrGroupName.equals(selIQN.getAliasName())) {
							iqnId = selIQN.getHexIdString();
							if ((iqnId.length() == 0) || (iqnId.equals("")) ) {
								throw new JobException (5, "The value of the alias name is invalid !");
							}
							found = true;
							iqnIds.add(iqnId);
							break;
						}
					}
				}
			}

			// An empty set from a matched alias or group can't happen: found is set only together
			// with an add.
			if (!found) { // not found
				throw new JobException(11, bIsGroup ? "command_create_map_no_such_group_name" : "command_create_map_no_such_alias_name",
				new String[]{aliasOrGroupName});
			}
		} else if (iqn != null) {
			// search specified iqn
			for (int i = 0; i < aIQNs.size (); ++i) {
				selIQN = (IscsiIQN)aIQNs.get(i);
				if (iqn.equals(selIQN.getHostIQN())) {
					found = true;
					break;
				}
			}

			if (!found) {
				throw new JobException(11, "command_specified_IQN_does_not_exist",
					new String[]{iqn});
			}

			// selIQN is the matched IQN here because the loop broke on the match.
			iqnId = selIQN.getHexIdString();
			if ((iqnId.length() == 0) || (iqnId.equals("")) ) {
				throw new JobException(5, "command_IQN_value_invalid");
			}

			iqnIds.add(iqnId);
		} else if (filter != null) {
			filters.add(filter);
		}

		// check channel and id
		int[] idList = null;
		if ((primary==0) || (primary==1)) {
			idList = ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if (idList[i] == chScsiId) {
					if (primary==0)
						primary=1;
					bFlag = true;
					break;
				}
			}
		}

		// Alternate IDs are tried only when no primary ID matched, primary allows it, and
		// redundancy is on.
		if (!bFlag && ((primary==0) || (primary==2)) && device.isRedundantEnabled()) {
			idList = ch.getHostIdList(false);
			for (int i = 0; i < idList.length; i++) {
				if (idList[i] == chScsiId) {
					if (primary==0)
						primary=2;
					bFlag = true;
					break;
				}
			}
		}

		if (!bFlag) {
			throw new JobException(11, "command_show_map_no_such_target_id");
		}

		// create map
		boolean isWildCard = true;
		String zerox16 = "0000000000000000";
		HashSet<String> ids = new HashSet<String>();

		// IQN IDs take precedence over WWN filters, and each kind is rejected on the wrong kind of
		// channel.
		if (!iqnIds.isEmpty()) {
			if (!ch.isNetHost())
				throw new JobException (5, "The IQN cannot be used to map with non-ISCSI channel");
			ids = iqnIds;
		} else if (!filters.isEmpty()) {
			if (ch.isNetHost())
				throw new JobException (5, "The WWN cannot be used to map with non-Fibre channel");
			ids = filters;
		} else {
			ids.add(zerox16);
		}

		return ids;	//ids has 0000000000000000, filters or iqnIds
	}



	/**
	 * Set a map of Volume/Snapshot on a channel by the following parameters.
	 * 
	 * [Parameters]
	 * Device device (the device to be executed on)
	 * int ldlvIdx (logical drive and logical volume index)
	 * long basbatUid (BAS and BAT uid)
	 * int partIdx (partition index)
	 * int chPhyID (channel physical id)
	 * int chScsiId (target SCSI id)
	 * int lunId (lun idx, -1 to take the first free one)
	 * boolean bDataService (is data service)
	 * boolean bIsLd (is logical drive)
	 * boolean bIsBAS (is Basic Snapshot)
	 * boolean bIsGroup (is Host Group)
	 * int primary (assigned controller id)
	 * String filter
	 * String mask (host id filter mask)
	 * String name (host id or user alias)
	 * int filterType (filter type)
	 * int accessMode
	 * String iqn
	 * boolean isForHA (only record the map for HA setup reference)
	 * int priority
	 * String aliasOrGroupName (host group name or user alias/iscsi group name)
	 ***********************************************************************/
	public static void setMap( Device device, int ldlvIdx, long basbatUid, int partIdx,
			int chPhyID, int chScsiId, int lunId,
			boolean bDataService, boolean  bIsLd, boolean bIsBAS,
			boolean bIsGroup, int primary, String filter, String mask,
			String name, int filterType, int accessMode, String iqn,
			boolean isForHA, int priority, String aliasOrGroupName ) throws JobException {

		boolean bFlag = false;
		boolean bIsMapping = false;
		Channel[] chs = device.getHostChannel();
		Channel[] lanChs = device.getNetworkChannel();
		Boolean isDedicateFile = false;
		Channel ch = null;
		MapEntry m = new MapEntry();
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].getPhysicalChannelNumber() == chPhyID) {
				// On GS devices, a network channel whose LAN entry has an owner above zero is
				// dedicated, and the map is refused below.
				if(device.isGS() && chs[i].isNetwork()) {
					for(int j = 0; j < lanChs.length; j++) {
						if(lanChs[j].getPhysicalChannelNumber() == chPhyID
								&& lanChs[j].getChannelOwner() > 0) {
							isDedicateFile =  true;
							break;
						}
					}
				}
				ch = chs[i];
				break;
			}
		}
		if(device.isGS() && isDedicateFile) {
			throw new JobException(15, "command_channel_dedicated_file", new String[]{String.valueOf(chPhyID)});
		}

		if (ch == null) {
			throw new JobException(11,
					"job_createMap_noSuchChl", new String[]{String.valueOf(chPhyID)});
		}
		if (ch.getDriveHostMode() != Channel.HOST) {
			throw new JobException(19,
					"job_createMap_notHostChl");
		}
		// A channel in an iSCSI group can only be mapped through the group's master channel.
		if (ch.getIscsiGroupIdx() >= 0 && !isChlMcsGrpMaster(device, ch.getPhysicalChannelNumber())) {
			throw new JobException(20,
					"job_createMap_minChlNumberInTrunkCanMap");
		}

		// setup target ctrl
		ArrayList partList = null;
		ArrayList LDorLV = null;
		int ldlvAssignment = 0;
		int ldlvId = 0;
		
		if (!bDataService || bIsBAS) {
			if (bIsLd) {
				// get assigned controller of the ld
				LDorLV = device.dataManager.getEIObjects(12);
				LogicalDrive ld = null;
				for (int idx = 0; idx < LDorLV.size(); idx++) {
					if (((LogicalDrive) LDorLV.get(idx)).getLogicalDriveID() == ldlvIdx) {
						ld = (LogicalDrive) LDorLV.get(idx);
						break;
					}
				}
				if (ld != null) {
					ldlvId = ld.getLogicalDriveID();
					ldlvAssignment = ld.getAssignController(); 
					// The assigned controller index is raised by one so it matches the primary
					// numbering used below: 1 for the primary host id list, 2 for the secondary
					// list.
					++ldlvAssignment;
					// A logical drive that belongs to a logical volume cannot be mapped directly,
					// except through a basic snapshot data service.
					if (!bDataService && ld.getLogicalVolumeID() != 0){
						throw new JobException(19,
								"job_createMap_mapLDIsLVmember");
					}
				}
			} else {
				// get assigned controller of the lv
				LDorLV = device.dataManager.getEIObjects(13);
				LogicalVolume lv = null;
				for (int idx = 0; idx < LDorLV.size(); idx++) {
					if (((LogicalVolume) LDorLV.get(idx)).getId()
							== ldlvIdx) {
						lv = (LogicalVolume) LDorLV.get(idx);
						break;
					}
				}
				if (lv != null) {
					ldlvId = lv.getId();
					ldlvAssignment = lv.getAssignController(); 
					++ldlvAssignment;
				}
			}

			try {
				partList = device.getPartitionAllList(ldlvId);
			} catch (AgentException e1) {
				throw new JobException(11,
						"job_createMap_noSuchVolume");
			} catch (EIException e2) {
				throw new JobException(11,
						"job_createMap_noSuchVolume");
			}
			// partIdx may equal the list size and still pass this check.
			if (partIdx > partList.size()) {
				throw new JobException(11,
						"job_createMap_noSuchVolume", new String[]{String.valueOf(partIdx)});
			}
		}

		// setup target channel id
		int[] idList = null;
		// primary 0 means "either controller". The primary id list is searched first, and a match
		// turns 0 into 1.
		if ((primary == 0)
				|| (primary == 1)) {
			idList = ch.getHostIdList(true);
			for (int idx = 0; idx < idList.length; idx++) {
				if (idList[idx] == chScsiId) {
					if (primary == 0) {
						primary = 1;
					}
					bFlag = true;
					break;
				}
			}
		}

		if (!bFlag) {
			// The secondary id list is only searched on redundant devices, and only when no
			// primary id matched. A match turns primary 0 into 2.
			if ((primary == 0)
					|| (primary == 2)) {
				if (device.isRedundantEnabled()) {
					idList = ch.getHostIdList(false);
					for (int idx = 0; idx < idList.length; idx++) {
						if (idList[idx] == chScsiId) {
							if (primary == 0) {
								primary = 2;
							}
							bFlag = true;
							break;
						}
					}
				}
			}
		}
		if (!bFlag) {
			throw new JobException(11,
					"job_createMap_noSuchTarget");
		}

		// create host luns
		String zerox16 = "0000000000000000";
		HashSet<String> ids = getMapHostIds(device, ch, primary, filter, iqn,
				chScsiId, aliasOrGroupName, bIsGroup);

		// The map is a wildcard only when every host id is the sixteen-zero id. An empty id set
		// also counts as a wildcard.
		boolean isWildCard = true;
		for (String id : ids) {
			if (!id.equalsIgnoreCase(zerox16)) {
				isWildCard = false;
				break;
			}
		}
		
		// Here primary has already been resolved to 1 or 2. On assign-by-location devices that
		// cannot cross-map, it must equal the volume's controller number.
		if(device.isAssignByLocation() && primary != ldlvAssignment &&
				device.support348FW && !device.supportCrossCtlrMap()) {
			throw new JobException(19,"job_createMap_cannotDoCrossMap");
		}
		

		// lun maps can exist on same lun
		int mapCount = 0;
		int maxLun = device.getPage61().getCurrentLuns();
		    
		if ((idList != null) && (idList.length > 0)) {
			idLoop:
			for (int idx = 0; idx < idList.length; idx++) {
				if (idList[idx] != chScsiId) {
					continue;
				}            

				try {
					for (int j = 0; j < maxLun; j++) {
						boolean canDoMap = true;
						Vector v = null;
						// The lun loop only acts on the requested lun, or, when lunId is -1, on
						// every lun in turn until one is free for all host ids.
						if (j == lunId || lunId == -1) {
							for (String hostID : ids) {
								boolean isFilter = true;
								// The sixteen-zero host id means no host filter, so the lun check
								// is made without one.
								if (hostID.equals(zerox16)) {
									isFilter = false;
								}

								//choose a lun from any filter
								if (j == lunId && lunId != -1) {
									// An explicit lun that is already taken for any host id fails
									// the whole job; a lun taken during the -1 search is only
									// skipped.
									if (isLunMapped(device, ch.getLogicalChannelNumber(), 
											chScsiId, j, isFilter, hostID,
											mask, name, priority, true, filterType,
											accessMode)) {
										throw new JobException(20,
												"job_createMap_lunNumOccupied", new String[]{String.valueOf(lunId)});
									}
								} else if (lunId == -1 &&
										isLunMapped(device, ch.getLogicalChannelNumber(),
												chScsiId, j, isFilter, hostID, mask,
												name, priority, true, filterType, accessMode)) {
									canDoMap = false;
									break;
								}
							}
							if (canDoMap) {
								for (String hostID : ids) {
									if(bDataService) {
										if(bIsGroup) {
											// For a host group, the group name replaces the host
											// name in snapshot filters.
											name = aliasOrGroupName;
										}
										if(!bIsBAS)
										{
											if(isForHA) {
												addEntryToMapSet(ch.getLogicalChannelNumber(),
														chScsiId, j, j,	filterType,
														accessMode, mask, hostID, name, isWildCard, priority);
												// In HA mode only the first host id is recorded. The
												// method returns before any device call, refresh or
												// count check.
												return;
											} else {
												device.addSnapshotLunFilter_mask(ch.getLogicalChannelNumber(), chScsiId,
														j, filterType, accessMode, basbatUid, mask, hostID, name, priority);
											}
										} else {
											if(isWildCard) {
												if(isForHA) {
													addEntryToMapSet(ch.getLogicalChannelNumber(),
															chScsiId, j, j, -1,
															-1, null, null, null, true, 0);
													return;
												} else {
													device.setHostLun(ch.getLogicalChannelNumber(),
															chScsiId, j, -1, -1, ldlvId, partIdx);
												}
											} else {
												if(isForHA) {
													addEntryToMapSet(ch.getLogicalChannelNumber(),
															chScsiId, j, j, filterType,
															accessMode, mask, hostID, name, false, priority);
													return;
												} else {
													device.addHostLunFilter(ch.getLogicalChannelNumber(), chScsiId,
															j, filterType, accessMode, ldlvId, partIdx, mask, hostID, name);
												}
											}
										}
									} else {
										if(isWildCard) {
											if(isForHA) {
												addEntryToMapSet(ch.getLogicalChannelNumber(),
														chScsiId, j, j, -1, -1, null,
														null, null, true, 0);
												return;
											} else {
												device.setHostLun(ch.getLogicalChannelNumber(),
														chScsiId, j, -1, -1, ldlvId, partIdx);
											}
										} else {
											if(isForHA) {
												addEntryToMapSet(ch.getLogicalChannelNumber(),
														chScsiId, j, j, filterType,
														accessMode, mask, hostID, name, false, priority);
												return;
											}
											device.addHostLunFilter(ch.getLogicalChannelNumber(), chScsiId,
													j, filterType, accessMode, ldlvId, partIdx, mask, hostID, name);
										}
									}
									
									
									bIsMapping = true;
									++mapCount;
								}
								// once mapped, refresh the host luns and stop looking for luns
								if (bIsMapping) {
									try {
										device.refreshHostLuns(ch.getLogicalChannelNumber(), chScsiId, j);
									} catch (Exception e) {
										// a failed refresh does not undo the mapping
									}
									// Once a lun has been mapped for the host ids, both the lun
									// loop and the id loop end, so only one lun is used.
									break idLoop;
								}
							}               
						}
					}
				} catch (AgentException e1) {
					throw new JobException(1,
							"job_createMap_createCustomMapFail");
				} catch (EIException e2) {
					// This status pair gets its own error telling the user a reset is needed;
					// every other device error reports a generic map failure.
					if(e2.status == 65436 && 
							e2.addStatus == 1) {
						throw new JobException(1,
								"job_createMap_createMapFailNeedReset");
					}
					throw new JobException(1,
							"job_createMap_createCustomMapFail");
				}
				// Only the first id entry equal to chScsiId is tried. If no lun was free there,
				// other entries are not searched.
				break;
			}
		}

		// Success needs at least one mapping plus one mapping per host id. An empty id set with no
		// mapping ends in the no-available-lun error.
		if (bIsMapping && (mapCount >= ids.size()) ) {
		} else {
			throw new JobException(15,
					"job_createMap_noAvailableActualLun", new String[]{String.valueOf(lunId)});
		}

	}
	
	private static void addEntryToMapSet(int channel,
			int scsiID,int lun, int actualLun, int filterType,
			int accessMode, String IDMask, String hostID, String strName, boolean isWildCard,
			int priority) {
		MapEntry entry = new MapEntry();
		entry.channel = channel;
		entry.scsiID = scsiID;
		entry.lun = lun;
		entry.actualLun = actualLun;
		entry.filterType = filterType;
		entry.accessMode = accessMode;
		entry.isWildCard = isWildCard;
		entry.priority = priority;
		if(IDMask != null) {
			entry.IDMask = IDMask;
		}
		if(hostID != null) {
			entry.hostID = hostID;
		}
		if(strName != null) {
			entry.strName = strName;
		}
		// mapSet must already be assigned by the caller; this method only appends to it.
		mapSet.add(entry);
	}

	/**
	 * Delete the host LUN filter of a snapshot image that matches the given
	 * channel, target, lun, actual lun (-1 for any) and entry index.
	 * 
	 * [Return Value]
	 *  false if deleting the filter fails
	 ***********************************************************************/
	public static boolean deleteHostLunMap(Device dev, BAT part, int chlNum, int tgtScsiId, int lunNum, int actualLun, int entryIndex)
	{
		ArrayList<filterObject> lunFilters = dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		
		filterObject lfo = null;
		for (filterObject lunFilter : lunFilters) {
			// The filter must match the snapshot image uid, channel, target, lun and entry index.
			// An actualLun of -1 accepts any actual lun.
			if ((lunFilter.getSnapshotLVolId() == part.getBATUid()) &&
				(lunFilter.getChannelNum() == chlNum) &&
				(lunFilter.getScsiID() == tgtScsiId) &&
				(lunFilter.getLunNum() == lunNum) &&
				(lunFilter.getEntryIndex() == entryIndex) &&
				((actualLun == -1) || (lunFilter.getActualLun() == actualLun)) ) {
					lfo = lunFilter;
					break;
			}
		}
				
		// When no filter matches, nothing is deleted and the result is still true.
		if (lfo != null) {
			try {
				lfo.delMe();
			} catch (Exception e) {
				Tool.printDebugMsg("Exception: " + e);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Delete the host LUN filter and the host LUN map of a partition that match
	 * the given channel, target and lun.
	 * 
	 * [Return Value]
	 *  false if deleting fails
	 ***********************************************************************/
	public static boolean deleteHostLunMapForES(Device dev, long partIndex, int chlNum,
			int tgtScsiId, int lunNum, int actualLun, int entryIndex) {
		ArrayList<filterObject> lunFilters = dev.dataManager
				.getEIObjects(DataManager.LUN_FILTER);

		filterObject lfo = null;
		for (filterObject lunFilter : lunFilters) {
			if ((lunFilter.getPartitionNo() == partIndex)
					&& (lunFilter.getChannelNum() == chlNum)
					&& (lunFilter.getScsiID() == tgtScsiId)
					&& (lunFilter.getLunNum() == lunNum)
					&& (lunFilter.getEntryIndex() == entryIndex)
					&& ((actualLun == -1) || (lunFilter.getActualLun() == actualLun))) {
				lfo = lunFilter;
				break;
			}
		}

		if (lfo != null) {
			try {
				lfo.delMe();
			} catch (Exception e) {
				Tool.printDebugMsg("Exception: " + e);
				return false;
			}
		}

		// The host lun map is searched only after the filter has been deleted. It matches on
		// partition, channel, target and lun, without entry index or actual lun.
		ArrayList<lunObject> lunObjs = dev.dataManager
				.getEIObjects(DataManager.HOST_LUN_MAP);

		lunObject delLunObj = null;
		for (lunObject lunObj : lunObjs) {
			if ((lunObj.getPartitionNo() == partIndex)
					&& (lunObj.getChannelNum() == chlNum)
					&& (lunObj.getScsiID() == tgtScsiId)
					&& (lunObj.getLunNum() == lunNum)) {
				delLunObj = lunObj;
				break;
			}
		}

		if (delLunObj != null) {
			try {
				delLunObj.delMe();
			} catch (Exception e) {
				Tool.printDebugMsg("Exception: " + e);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Delete all host LUN filters of a snapshot image.
	 * 
	 * [Return Value]
	 *  false if deleting a filter fails
	 ***********************************************************************/
	public static boolean deleteAllHostLunMaps(Device dev,BAT part)
	{
		ArrayList<filterObject> lunFilters = dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		// The matching filters are collected first, so the scan finishes before any deletion
		// starts.
		ArrayList<filterObject> toDelFilters = new ArrayList<filterObject>();
		for (filterObject lunFilter : lunFilters) {
			if (lunFilter.getSnapshotLVolId() == part.getBATUid()) {
				toDelFilters.add(lunFilter);
			}
		}

		for (filterObject lfo:toDelFilters) {
			try {
				lfo.delMe();
			} catch (Exception e) {
				// The first failed deletion stops the loop, so later filters stay in place.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Create SI(Snapshot Image) according to the parameters
	 * 
	 * [Parameters]
	 * @param bas :BAS object from which the SI(Snapshot Image) will be created
	 * 
	 * [Return Value]
	 *  BAT object which is the newly created SI
	 * 
	 * @throws Exception 
	 ***********************************************************************/
	public static BAT createSI(BAS bas) throws Exception {
		Device device = bas.device;
		BAT virtualSnapshot =null;
		try {
			virtualSnapshot = device.createAndGetBAT(bas.getBASUid(),0);
			// Status is polled every 250 ms until creation ends. An interrupt is printed and
			// polling goes on.
			while(virtualSnapshot.isCreatingOrDeleting())
			{
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				virtualSnapshot.device.updateBAT(virtualSnapshot,false);
				Tool.printDebugMsg("bat create percentage "+virtualSnapshot.getOperationStatus());
			}
			return virtualSnapshot;
		} catch(Exception ex) {
			throw ex;
		}

	}

	/**
	 * Check VSS
	 * 
	 * [Return Value]
	 *  false if the check is disabled or fails
	 **********************************************************************/
	public static boolean isVSSExist(Agent agent,boolean ENABLE_DSCMD_VIA_VSS){
	    // When the switch is off, no snapshot command is built and VSS is reported absent.
	    if(!ENABLE_DSCMD_VIA_VSS)    return false;
		SnapshotCmd snap_cmd = new SnapshotCmd(agent);
		Tool.printDebugMsg("Check VSS Exist...");
		try {
			boolean ret = snap_cmd.isVSSExist();
			Tool.printDebugMsg("VSS Exists = "+ret);
			return ret;
		} catch (AgentException e) {
			e.printStackTrace();
		} catch (SnapshotException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any command failure is reported as VSS absent.
		return false;
	}

	/**
	 * Delete SI(Snap Image) and wait until deleting is complete
	 * 
	 * [Parameters]
	 * Device device (the device to be executed on)
	 * long batid (BAT uid of the snapshot image)
	 * 
	 * [Return Value]
	 *  false if the snapshot image is not found or deleting fails
	 **********************************************************************/
	public static boolean deleteSnapshotImage(Device device,long batid )
	{
	    EventGenerater evt = new EventGenerater(device);
	    BAT VirtualSnapshot = device.getVirtualSnapshotObject(batid);
	    // An unknown uid returns false without raising any event.
	    if(VirtualSnapshot == null)
	            return false;
		ArrayList<BAT> batList = new ArrayList<BAT>();
		batList.add(VirtualSnapshot);

		int idcode;
		int[] valNameIdxArr,strNameIdxArr;
		long[] ValueArr;
		String[] StringArr;
		GenEventDataArr gen;
		
		Iterator<BAT> iBAT = batList.iterator();
		while(iBAT.hasNext()){
			VirtualSnapshot= iBAT.next();
			try {
				boolean reTry=false;
				do{
					try {
						reTry=false;
						VirtualSnapshot.delMe();
                    
                        // This event is raised right after delMe succeeds, before the deletion has
                        // finished on the device.
                        idcode = 0x3100003;
                        valNameIdxArr = new int[]{10, 11, 13};
                        // The 64-bit uid is passed as two values, the first being the upper 32
                        // bits. The third value is 0.
                        ValueArr = new long[]{
                                                VirtualSnapshot.getBATUid() >> 32,
                                                VirtualSnapshot.getBATUid() & 0xFFFFFFFF,
                                                0
                                                                 };
                        strNameIdxArr = new int[]{9};
                        String name = VirtualSnapshot.getName();
                        // An empty name is sent as "--" in the event.
                        if(name.equals("")) name = "--";
                        StringArr = new String[]{name};
                        gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                        evt.genEvtData(idcode,gen);
                    } catch (EIException ei) {
                        // Status 1 is the only status that is retried, every 1.5 s and without
                        // limit. Any other status raises a failure event and returns false.
                        if (ei.status != 1) {
                            String reason = "EI command code:0x" + Integer.toHexString(ei.opcode) + " response error status:(" + ei.status + "," + ei.addStatus + ")";
                            
                            idcode = 0x23100004;
                            valNameIdxArr = new int[]{10, 11};
                            ValueArr = new long[]{VirtualSnapshot.getBATUid() >> 32,
                                                        VirtualSnapshot.getBATUid() & 0xFFFFFFFF
                                                        };
                            strNameIdxArr = new int[]{9, 12};
                            String name = VirtualSnapshot.getName();
                            if(name.equals("")) name = "--";
                            StringArr = new String[]{name, reason};
                            gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
                            evt.genEvtData(idcode,gen);
                            reTry=false;
                            return false;
                        }
                        reTry=true;
                        Thread.sleep(1500);
                    }
				}while(reTry);

				// The image is refreshed every 1.5 s until deletion completes. A refresh exception
				// ends the wait, and the method still returns true.
				do {
					try {
						Thread.sleep(1500);
						VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
						
					} catch (Exception e) {
						break;
					}
				}while(!VirtualSnapshot.isDeleteComplete());
			} catch (Exception ex) {
				
				// For errors outside the EI path, the reason combines the exception text with its
				// first stack frame.
				String reason = ex.toString()+"-"+ex.getStackTrace()[0].toString();
				
				idcode = 0x23100004;
				valNameIdxArr = new int[]{10, 11};
                ValueArr = new long[]{VirtualSnapshot.getBATUid() >> 32,
                						VirtualSnapshot.getBATUid() & 0xFFFFFFFF
                					 };
                strNameIdxArr = new int[]{9, 12};
				// Unlike the EI branch, this branch sends the name without replacing an empty one.
				StringArr = new String[]{VirtualSnapshot.getName(),reason};
				gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
				evt.genEvtData(idcode,gen);
				return false;
			}
		}
		return true;
	}
	


	
	/**
	 * Rolls the volume back to snapshot image siid. Returns a list of [Boolean success, message
	 * key]; the key is empty on success.
	 */
	public static ArrayList setSnapshotImageRollBack(Device device, long siid){
		BAT bat = device.getVirtualSnapshotObject(siid);
		
		ArrayList ret = new ArrayList();
		if(bat == null){
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_noSuchSI");
			return ret;
		}
		
        BAS basForSI = ((BAS)(bat.getOwnBAS()));
        ArrayList belongBATList = basForSI.getBelongSI();
        // Every image after this one in the BAS is deleted by the rollback.
        ArrayList delBATList = basForSI.getBelongSIFromIndex(bat.getIndexOfBAT() + 1);
		// codes that block a rollback, each with its message key
		switch (bat.getCodeOfCanDoOp(4)) {

		case 6:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_rollBackInProgress");
			return ret;
		case 7:
			ret.add(new Boolean(false));
			if(device.isESVA())
				ret.add("Snapshot_Rollback_Msg_vvMapToHost");
			else
				ret.add("Snapshot_Rollback_Msg_partMapToHost");
			return ret;
		case 8:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_someLongCrap");
			return ret;
		case 9:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_hasSrcAlloc");
			return ret;
		case 11:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_notSplit");
			return ret;
		case 16:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_hasTrgAlloc");
			return ret;
		case 25:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_srcVolReachLimit");
			return ret;
		case 32:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_volPairCntReachLimit");
			return ret;
		case 33:
			ret.add(new Boolean(false));
			ret.add("Snapshot_Rollback_Msg_reachLimit");
			return ret;
		}
		// the later snapshot images get deleted, so none of them may be mapped
		for(Iterator i = delBATList.iterator(); i.hasNext();){
			BAT tmpBat = (BAT) i.next();
			if(tmpBat.isMapped()){
				ret.add(new Boolean(false));
				ret.add("Snapshot_Rollback_Msg_someSIMapToHost");
				return ret;
			}
		}
		SMP smp = null;
		SMS srcSMS = null;
		SMS destSMS = null;
		try {
			try {
				if(delBATList.size() > 0){
					Tool.printDebugMsg("setSnapshotImageRollBack delete all no exist SI");
					device.setDelMultiplePercentComplete(0);
					// Deletion runs in the background; the loop waits until the device reports 100
					// percent, with no time limit.
					device.deleteMultipleObjects(bat.getSASUid(),bat.getBASUid(),18,belongBATList,delBATList,false);
					int percent = 0;
					while(percent != 100){
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
							Tool.printDebugMsg("setSnapshotImageRollBack thread exception", e);
						}
						percent = device.getDelMultiplePercentComplete();
					}
				}
			} catch (AgentException e) {
				Tool.printDebugMsg("setSnapshotImageRollBack del SI AgentException exception",e);
				ret.add(new Boolean(false));
				ret.add("msg_failed");
				return ret;
			}catch (EIException e) {
				Tool.printDebugMsg("setSnapshotImageRollBack del SI EIException exception",e);
				ret.add(new Boolean(false));
				ret.add("msg_failed");
				return ret;
			}catch (Exception e) {
				Tool.printDebugMsg("setSnapshotImageRollBack del SI Exception",e);
			}
			
			
			BAT vv = bat.getOwnVirtualVol();
			if((destSMS = device.getSMSByBATUid(vv.getBATUid())) == null){
				Tool.printDebugMsg("setSnapshotImageRollBack Create dest SMS");
				try {
					destSMS = device.createAndGetSMS(vv.getSASUid(), vv.getBATUid(), 0, 0, 0);
					while (destSMS.getCreateDeletState() == 0) {
						Thread.sleep(250);
						device.refreshEIObjectData(destSMS);
					}
					Tool.printDebugMsg("setSnapshotImageRollBack dest SMS ="+destSMS);
				} catch (Exception e) {
					Tool.printDebugMsg("setSnapshotImageRollBack destSMS createAndGetSMS Exception",e);
				}	
			}
			
			if((srcSMS = device.getSMSByBATUid(bat.getBATUid())) == null){
				Tool.printDebugMsg("setSnapshotImageRollBack Create src SMS");
				try {
					srcSMS = device.createAndGetSMS(bat.getSASUid(), bat.getBATUid(), 0, 0, 0);
					while (srcSMS.getCreateDeletState() == 0) {
						Thread.sleep(250);
						device.refreshEIObjectData(srcSMS);
					}
					Tool.printDebugMsg("setSnapshotImageRollBack src SMS ="+srcSMS);
				} catch (Exception e) {
					Tool.printDebugMsg("setSnapshotImageRollBack srcSMS createAndGetSMS Exception",e);
				}	
			}

			// If either SMS could not be created it is still null here, and the exception this
			// raises is handled as a general failure.
			Thread.sleep(1 * 1000);
			Tool.printDebugMsg("setSnapshotImageRollBack Create smp");
			smp = device.createAndGetSMP(srcSMS.getSMSUid(), destSMS.getSMSUid(), ("Rollback from CLI"));
			
			// The copy may start only once the pair reports status 1; this wait has no time limit.
			isSMPCreateComplete(smp);
			Tool.printDebugMsg("setSnapshotImageRollBack SMP create succeed");
			smp.startCopy();
			Tool.printDebugMsg("setSnapshotImageRollBack SMP start copy (Rollback)");
		} catch (Exception e) {
			
			if (e instanceof SnapshotException) {
					
				Tool.printDebugMsg("setSnapshotImageRollBack SnapshotException",e);
					
					if (((SnapshotException)e).status == 65534) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_filterDriver");
						return ret;
					}else if (((SnapshotException)e).status == 65533) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_flushFailed");
						return ret;
					}
					else if (((SnapshotException)e).status == 65532) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_fileSysLocked");
						return ret;
					}
					else if (((SnapshotException)e).status == 65531) {
						ret.add(new Boolean(false));
						ret.add("Snapshot_Rollback_Msg_flushSysTimeout");
						return ret;
					}
					
				} else if (e instanceof DBFlushException) {
					
					Tool.printDebugMsg("setSnapshotImageRollBack DBFlushException",e);
					ret.add(new Boolean(false));
					ret.add("msg_failed");
					return ret;
				} else {
					
					Tool.printDebugMsg("setSnapshotImageRollBack Other Exception",e);
					ret.add(new Boolean(false));
					ret.add("msg_failed");
					return ret;
				}
			} finally {

				// This block also runs on the failure paths, where smp can still be null; the
				// exception that causes is caught here and logged.
				try {
					smp.setAttribute(dataServiceCode.virtualObjAttribute[9], "Rollback:" + smp.getSMPIdString());
					Tool.printDebugMsg("setSnapshotImageRollBack Rollback smp "+smp.getSMPIdString());
				} catch (Exception e) {
					Tool.printDebugMsg("setSnapshotImageRollBack SMP setAttribute Exception",e);
				}

				boolean resetVVMinReserve = false;
                BAT vvBat = bat.getOwnVirtualVol();
                // The minimum is reset only when it equals the volume size and the volume holds
                // more data blocks than the image being restored.
                resetVVMinReserve = (vvBat.getOwnBAS().getRealMinVirtualVolSize() == vvBat.getVVSize())
                        && (vvBat.getTotalDataBlockEntrySize() > bat.getTotalDataBlockEntrySize());

                if(resetVVMinReserve){
                	try {
	                        BAS basForVV = vvBat.getOwnBAS();
	                        if (basForVV != null)
	                            basForVV.setMinVirtualVolumeSize(bat.getSize(), vvBat);
                	} catch (Exception e) {
                		Tool.printDebugMsg("setSnapshotImageRollBack setMinVirtualVolumeSize exception ",e);
                	}
                }
					
			}
			
			try {
				// Counted before the pair is deleted: the dest SMS is removed only when this pair
				// was its only one.
				int smpCnt = destSMS.getSMPList().size();
				while(!smp.syncComplete()){
					Thread.sleep(1000);
					device.refreshEIObjectData(smp);
				}
				Tool.printDebugMsg("setSnapshotImageRollBack del SMP");
				delSMPProcess(smp);

				if(srcSMS != null){
					Tool.printDebugMsg("setSnapshotImageRollBack del src SMS");
					delSMSProcess(srcSMS,device);
				}
				
				if(destSMS != null && smpCnt == 1){
					Tool.printDebugMsg("setSnapshotImageRollBack dest src SMS");
					delSMSProcess(destSMS,device);
				}
				
				// A target snapshot image is not needed after its data has been copied back, so it
				// is deleted.
				if(bat.isTargetSnapshot())
					deleteSnapshotImage(device, bat.getBATUid());

			} catch (Exception e) {
				Tool.printDebugMsg("setSnapshotImageRollBack Delete smp, sms Exception",e);
			}
			
			ret.add(new Boolean(true));
			ret.add("");
		
		return ret;
		
	
	}
	
	/**
	 * A null name or comment leaves that field as it is. Returns false when there is no such image
	 * or a setter fails.
	 */
	public static boolean setSnapshotImageNameComment(Device device, long siid , String name, String comment) {

		BAT vssBat = device.getVirtualSnapshotObject(siid);
		
		if (vssBat == null) {
			
			return false;
		}
		try {
			if (name != null) {
				vssBat.setName(name);
			}
			if (comment != null) {
				vssBat.setComment(comment);
			}
			
		} catch (Exception e1) {
			
			return false;
		}
		
		return true;
		
	
	}
	
	/**
	 * Returns false when the device lacks media extent access, the volume is not assigned
	 * remotely, or an unassign fails. Entries of the volume's SAS-creation BAT are unassigned as
	 * well.
	 */
	public static boolean unassignVV(Device dev, long vvUID, boolean polling) {	
			
		if(!dev.supportMediaExtentAccess)
			return false;
		
		BAT vv = dev.getVirtualVolObject(vvUID);
		
		// Failures to load are ignored; the checks below then use whatever data is already
		// present.
		try {
			dev.initAllMediaExtentId();
			dev.initAllExtendedHostInfo();
		} catch (Exception e2) {			
		}
		 
		if(!dev.isVVAssignedRemote(vvUID))
			return false;
	
		ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
		
		BAT batForCreateSAS = vv == null ? null : vv.getBelongBATForCreateSAS();
		long batIDForCreateSAS = batForCreateSAS == null ? 0L : batForCreateSAS.getBATUid();
									
		for(MediaExtentId meID : meIds){
			if(meID.getMediaExtentVolumeId() == vvUID){
				try {
					dev.unSetMediaExtendedHostInfo(meID.source);
				} catch (Exception e) {					
					return false;
				} 			
			}else if(meID.getMediaExtentVolumeId() == batIDForCreateSAS){
				try {
					if(dev.isVVAssignedRemote(batIDForCreateSAS))			
						dev.unSetMediaExtendedHostInfo(meID.source);
				} catch (Exception e) {					
					return false;
				}	
			}
		}
		
		// Waits at most about two minutes, one second per try. The SAS found is not used, and
		// timing out still returns true.
		if(polling && batForCreateSAS != null){
						
			SAS sas = null;
			int timeout = 2 * 60 * 1000;
	
			// wait for the volume's SAS to show up
			while(sas == null && timeout > 0){
				try { dev.initAllSASs(); } catch (Exception e2) {}	
				sas = vv.getBelongSAS();		
				try { Thread.sleep(1000); } catch (Exception e) {}
				timeout -= 1000;						
			}				
		}
		
		return true;		
	}

	/**
	 * Any exception, including the declared ones, ends the wait without being passed on, so this
	 * can return before the pair is complete.
	 */
	public static void isSMPCreateComplete(SMP smp) throws
	AgentException, EIException {
		try {
			Device prodDev = (Device) smp.device;

			while (smp.getOpStatus() != 1) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				prodDev.refreshEIObjectData(smp);
			}
		} catch (Exception e) {
			return;
		}
		return;
	}
	
	public static void delSMPProcess(SMP smp) throws
	AgentException, EIException {
		long srcSMSUid = smp.getSrcSMSUid();
		smp.delMe();
		// Polling stops at 100 percent, at op status 1 or 2, on any error, or when no operation is
		// in progress.
		do {
			try {
				try {Thread.sleep(300);} catch (InterruptedException e1) {e1.printStackTrace();}
				Device prodDev = (Device) smp.device;
				prodDev.updateSMP(smp, false);
				if (smp.getCompletePercentage() == 100)
					return;
				if ((smp.getOpStatus() == 1) || (smp.getOpStatus() == 2))
					return;
			} catch (Exception e) {
				return;
			}
		} while (smp.isOpInProgress());
	}
	
	public static void delBATProcess(BAT bat) throws AgentException, EIException{

        int deviceUid = bat.device.uid;
        long basUid = bat.getBASUid();
        

			boolean reTry=false;
			do{
				reTry = false;
				try{
				
				    bat.delMe();
				    
				}catch(EIException ei){
					
	               // status 1: object busy, try again
	               if(ei.status == 1){
	            	   reTry = true;  
	            	   try {
	            		   Thread.sleep(250);
	            	   } catch (InterruptedException e) {
	            		   e.printStackTrace();
	            	   }
	            			  
	               }else{
		            	   reTry = false;
		            	   throw ei;
	               }
				}	    
			}while(reTry);
			
			// Waits for the delete to finish; an update failure ends the wait without error.
			do{
				try{
					bat.device.updateBAT(bat, false);	    
					Thread.sleep(250);
				}catch(Exception ex) {	    	
					return;
		        }
			}while(bat.isCreatingOrDeleting());
	}
	
    public static void delBASProcess(BAS bas) throws EIException, AgentException{

        int deviceUid = bas.device.uid;
        long sasUid = bas.getSASUid();
        
			boolean reTry=false;
			do{
				reTry = false;
				try{				
				    bas.delMe();
				}catch(EIException ei){
	               if(ei.status == 1){
	            	   reTry = true;                	   
	            	   try {
	            		   Thread.sleep(250);
	            	   } catch (InterruptedException e) {
	            		   e.printStackTrace();
	            	   }           			  
	               }else{
		            	   reTry = false;
		            	   throw ei;
	               }
				}	    
			}while(reTry);			
	}
    
    public static void delSMSProcess(SMS sms, Device slaveDevice) throws AgentException, EIException{
    	
    	// Read before delMe so that the async BAS and BATs tied to this media can still be found
    	// afterwards.
    	long mediaId = sms.getAffLogicalMediaId();
    	Device srcDevice = (Device) sms.device;
    	sms.delMe();
    	ArrayList batList = new ArrayList();
		ArrayList basList = new ArrayList();
		BAS basForAsync = slaveDevice.getBASForAsyncByBATUid(mediaId);
		
		if(basForAsync != null){
			batList.addAll(basForAsync.getBelongBAT());
			basList.add(basForAsync);
		}
		
		for(Iterator i = batList.iterator(); i.hasNext();){
			BAT bat = (BAT) i.next();
			
			boolean reTry = false;
			do {
				reTry=false;
				try {
					bat.delMe();
				} catch(EIException ei) {
					ei.printStackTrace();
					
					// Retried every 250 ms while status 1; other failures are logged and the code
					// moves on to the next BAT.
					if (ei.status == 1) {
						reTry = true;
						
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						Tool.printDebugMsg(ei);
						reTry = false;
					}
				}
			} while(reTry);
			
			do {
				try {
					bat.device.refreshEIObjectData(bat);
					Thread.sleep(250);
				} catch(Exception ex) {
					break;
				}
			} while(!bat.isDeleteComplete());
		}
		
		for(Iterator i = basList.iterator(); i.hasNext();){
			BAS bas = (BAS) i.next();
			ArrayList belongBATs = bas.getBelongBAT();
			
			// A BAS is deleted only after all its BATs are gone; a failure there is ignored.
			if(belongBATs.size() == 0){
				try{
					bas.delMe();
				}catch(Exception e){}
								
			}			
		}

		slaveDevice.delAllBasBatForAsyncByMediaId(sms.getAffLogicalMediaId());
    }

	/**
	 * Splits the ratio across the pool's priority tiers, based on the first volume of the BAS.
	 * With no volume that first volume is null, and calculateTierOptimalRatioForVV then throws on
	 * it.
	 */
	private static ArrayList<dataServiceCode.TierValueEntry> getAutoOptimalRatio(BAS basForVV) {
	    ArrayList bats = basForVV.getBelongBAT();
	    BAT bat = null;
	    if(bats.size() > 0)    {
	        bat = (BAT)bats.get(0);
	    }
	    ArrayList<dataServiceCode.TierValueEntry> tierEntryList = basForVV.getOwnSAS().getTierPriority();
	    ArrayList<Integer> tiersToReside = new ArrayList<Integer>();

        for (dataServiceCode.TierValueEntry tierEntry : tierEntryList){
            tiersToReside.add(tierEntry.getTier());
        }
	   return calculateTierOptimalRatioForVV(bat, tiersToReside, true);
	}

	/**
	 * Returns one entry per tier as a percentage of the volume, in ascending tier order. Returns
	 * null when the volume has no pool or BAS, or the pool has no device. A null tier list falls
	 * back to the tiers the BAS resides in.
	 */
	public static ArrayList<dataServiceCode.TierValueEntry> calculateTierOptimalRatioForVV(BAT vv, ArrayList<Integer> tiersToReside, boolean isEnableTier) {
        SAS pool = vv.getOwnSAS();
        BAS bas = vv.getOwnBAS();
        ArrayList<dataServiceCode.TierValueEntry> ret = new ArrayList<dataServiceCode.TierValueEntry>();
        if(pool == null || bas == null){
            return null;
        }

        Device dev = (Device)pool.device;
        if(dev == null){
            return null;
        }

        if( tiersToReside == null)
            tiersToReside = bas.getTierResided();

        int tierRemains = tiersToReside.size();
        // A single tier takes the whole 100 without any pool sizes being read. An empty tier list
        // skips this and the loop, giving an empty result.
        if(tierRemains == 1)
        {
            ret.add(new dataServiceCode.TierValueEntry(tiersToReside.get(0), 100));
            return ret;
        }
        int ratioRemains = 100;
        // Only tiers 0 to 3 are visited; a listed tier outside that range gets no entry, and the
        // total can then fall short of 100.
        for(int i = 0; i < 4; i++)
        {
            if(!tiersToReside.contains(i))
                continue;

            long poolTierSize = pool.getSizeByTierExcludeReserved(i);
            ArrayList<BAT> tVVs = null;
            if(!isEnableTier){
                tVVs = pool.getBelongVirtualVolByTier(i);
                if(!tVVs.contains(vv))
                    tVVs.add(vv);

                // volumes already full in this tier take their used size out of the pool
                for(int k = tVVs.size() - 1; k >= 0; k--)
                {
                    if(tVVs.get(k).getOwnBAS() != null &&
                            !tVVs.get(k).equals(vv) &&
                            ((BAS)tVVs.get(k).getOwnBAS()).isFullInTier(i))
                    {
                        poolTierSize -= tVVs.get(k).getVVUsedSize();
                        tVVs.remove(k);
                    }
                }
            }else{
                tVVs = ((SAS)pool).getBelongVirtualVol();
            }

            // Once the remaining ratio is no more than the tiers left, each later tier gets
            // exactly 1, so every listed tier keeps a share above zero.
            if(ratioRemains <= tierRemains){
                ret.add(new dataServiceCode.TierValueEntry(i, 1));
                ratioRemains--;
                tierRemains--;
            }else if(tierRemains == 1){
                tierRemains--;
                ret.add(new dataServiceCode.TierValueEntry(i, ratioRemains));
                ratioRemains = 0;
            }else{
                tierRemains--;
                if(poolTierSize <= 0){
                    ret.add(new dataServiceCode.TierValueEntry(i, 1));
                    ratioRemains--;
                }else{
                    long ttUsedSize = 0;
                    for(int k = 0; k < tVVs.size(); k++){
                        ttUsedSize += tVVs.get(k).getVVUsedSize();
                    }


                    long vvSize = vv.getVVUsedSize();
                    double ruv = 0;
                    if(ttUsedSize > 0 && vvSize >0)
                        ruv = (double)vvSize / ttUsedSize;

                    long ratioVV = 0;
                    if(ruv>0){
                        // ruv is this volume's share of the tier's used size, so
                        // poolTierSize*ruv/vvSize*100 reduces to poolTierSize*100/ttUsedSize.
                        // Example: poolTierSize 400, ttUsedSize 1000 gives 40, whatever this
                        // volume's own used size is.
                        ratioVV = Math.round(poolTierSize*ruv / vvSize * 100);
                    }else{
                        // With no used size to share by, a tier with free space beyond the used
                        // total takes all it may while leaving 1 per later tier; otherwise it
                        // takes 1.
                        if(poolTierSize>ttUsedSize){
                            ratioVV = ratioRemains - tierRemains;
                        }else{
                            ratioVV = 1;
                        }
                    }

                    // keep at least 1 for each tier still to come
                    if(ratioVV >= (ratioRemains - tierRemains)){
                        ret.add(new dataServiceCode.TierValueEntry(i, (ratioRemains - tierRemains)));
                        ratioRemains = tierRemains;
                    }else{
                        ret.add(new dataServiceCode.TierValueEntry(i, (int) ratioVV));
                        ratioRemains -= ratioVV;
                    }
                }
            }
        }

        return ret;
	}



/**
    * auto-tier include host path and auto-tier-ratio setup
    * @param bas BAS
    * @return 0:complete successfully, -1:can't get BAS object, -2:exception while setting tier attributes, -3:Set local priority fail, -4:Set max size fail
    */
   public static int completeBASTierAttribute(BAS bas,boolean forceReset, ArrayList<TierValueEntry> optRatio) {
	   int ret=0;
	   SAS pool=null;
	   if(bas!=null && (pool=bas.getOwnSAS())!=null) {
		   ArrayList bats=bas.getBelongBAT();
		   BAT bat=null;
		   // Only the first BAT of the BAS is checked to decide whether it is a rescue space.
		   if(bats.size()>0) bat=(BAT)bats.get(0);
		   boolean isRescue=(bat!=null && bat.isRescueSpace());
	       if(bas.isBASForVirtualVolume() || bas.isBASForVirtualSnapshot() || bas.isBASForVVCreateSAS() || bas.isRemoveBASForVVCreaateSAS() || bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI() || isRescue ) {
	        	   BAS basForVV=bas;
	        	   String type="BasForVV";
	        	   // For these kinds the tier ratio is read from the BAS that owns the source
	        	   // volume, not from this BAS; if that volume is missing, this BAS is used.
	        	   if(bas.isBASForVirtualSnapshot() || bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI()) {
	        		   BAT vv=(BAT)bas.getOwnVV();
	        		   if(vv!=null) basForVV=vv.getOwnBAS();
	        		   if(bas.isBASForVirtualSnapshot()) {
	        			   type="BasForSI";
	        		   }
	        		   if(bas.isBASForVolPairAsync()) {
	        			   type="BasForVolPairAsync";
	        		   }
	        		   if(bas.isBASForAsyncTakeSI()) {
	        			   type="BasForAsyncTakeSI";
	        		   }
	        	   }
		        if(bas.isBASForVVCreateSAS()) {
		        	if(bas.getVVForCreateSASAttribute()!=null && bas.getVVForCreateSASAttribute().length()>0) {
	        		   // The attribute holds the volume uid as hex text, and it is used only when
	        		   // it belongs to the same device as this BAS.
	        		   long vvUid=Long.parseLong(bas.getVVForCreateSASAttribute(),16);
	                   BAT vv=bas.device.getBATObject(vvUid);
	                   if(vv!=null && vv.device.uid==bas.device.uid) basForVV=vv.getOwnBAS();
		        	}
	        		type="BasForCreateSC";
		        }
		        if(bas.isRemoveBASForVVCreaateSAS()) {
		        	if(bas.getBelongBAT().size()!=0){
		        		BAT rBatForSC=(BAT) bas.getBelongBAT().get(0);
		        		if(rBatForSC.getSrcBASForVVAttribute()!=null && rBatForSC.getSrcBASForVVAttribute().length()>0) {
		        			long basUid=Long.parseLong(rBatForSC.getSrcBASForVVAttribute(),16);
		        			BAS tmpBAS=bas.device.getBASObject(basUid);
		        			if(tmpBAS!=null && tmpBAS.device.uid==bas.device.uid) basForVV=tmpBAS;
		        		}
		        	}
		        	type="RemoteBasForCreateSC";
		        }
				if(isRescue) {
					 type="BasForRescueVV";
				}
	           // A null target returns 0, which counts as success even though nothing was set.
	           if(basForVV==null) return ret;
	           int tierLev=1;
	           ArrayList<TierMEListEntry> tierMediaExtentLists=pool.getTierMediaExtentGroup();
	           // With a reset and a pool of a single tier, priorities and maxima are built for
	           // that tier; otherwise tier 1 is used.
	           if(forceReset && tierMediaExtentLists.size()==1) tierLev=tierMediaExtentLists.get(0).getTier();
	           try {
	        	 Tool.printDebugMsg("BAS "+basForVV.getBASIdString()+",optimal "+basForVV.getTierOptimalDistribution());
		         // The optimal distribution is filled in only on a forced reset and only when it
		         // is empty; without a caller ratio it is computed and auto ratio is turned on.
		         if(forceReset && basForVV.getTierOptimalDistribution().size()==0) {
		        	 if(optRatio==null) {
			        	 optRatio=QuickFunc.getAutoOptimalRatio(basForVV);
		        		 basForVV.setEnableTierAutoRatio(true);
		        	 }
		        	 if(!basForVV.setTierOptimalDistribution(optRatio)) {
		        		 Tool.printDebugMsg(type+" "+basForVV.getBASIdString()+", setTierOptimalDistribution fail ");
		        		 ret=-3;
		        	 }
		         }
		         basForVV.updateTierOptimalDistribution();
                 DataServiceDatabase dataServDB=new DataServiceDatabase();
                 dataServDB.setOptTierRatioList(basForVV.getTierOptimalDistribution(), pool.getTierPriority());
	        	 ArrayList<TierValueEntry> localPriority=(forceReset)?dataServDB.getTierLocalPriority(tierLev):dataServDB.getTierLocalPriority();
	        	 // Snapshot-like kinds get the reversed local priority, while ordinary volumes get
	        	 // the local priority directly.
	        	 if(bas.isBASForVirtualSnapshot() || bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI() || isRescue) {
	                 Tool.printDebugMsg("local Priority "+localPriority);
	        		 ArrayList<TierValueEntry> reserveLocalPriority=(forceReset)?dataServDB.getReverseTierLocalPriority(tierLev):dataServDB.getReverseTierLocalPriority();
	        		 int diff=DataServiceDatabase.checkTierEntry(bas.getTierPriority(),reserveLocalPriority);
	        		 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, diff "+diff);
	        		 // As && binds tighter than ||, a forced reset always writes the priority,
	        		 // even an empty list.
	        		 if(reserveLocalPriority.size()>0 && diff!=0 || forceReset) {
	    				 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, reserveLocalPriority "+reserveLocalPriority);
	    				 if(!bas.setTierPriority(reserveLocalPriority)) {
	    					 Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierPriority fail ");
	    					 ret=-3;
	    				 }
	        		 }
	        	 }
	        	 else {
	        		 int diff=DataServiceDatabase.checkTierEntry(bas.getTierPriority(),localPriority);
		        	 if(localPriority.size()>0 && diff!=0 || forceReset) {
	    				 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, localPriority "+localPriority);
    					 if(!bas.setTierPriority(localPriority)) {
    						 Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierPriority fail ");
    						 ret=-3;
    					 } 
		        	 }
	        	 }
	        	 ArrayList<Integer> maxRatioNeedToAdd=getTierMaxRatioNeedToAdd(pool,bas);
	        	 Tool.printDebugMsg(type+" "+bas.getBASIdString()+" completeBASTierAttribute, maxRatioNeedToAdd "+maxRatioNeedToAdd);
				 ArrayList maxRatio=(forceReset)?dataServDB.getMaxTierRatioList(tierLev):dataServDB.getMaxTierRatioList();
				 Iterator i=maxRatioNeedToAdd.iterator();
				 while(i.hasNext()) {
		        	  int tier=(Integer)i.next();
		        	  // Each tier in the pool priority that is missing from this BAS's maximum
		        	  // list is added at 100, so those tiers are not limited.
		        	  if(!maxRatio.contains(new TierValueEntry(tier,100))) maxRatio.add(new TierValueEntry(tier,100));
		          }
		          // Maxima are written only when some tier was missing or on a forced reset.
		          if(maxRatio.size()>0 && maxRatioNeedToAdd.size()>0 || forceReset){
		        	  Tool.printDebugMsg(type+bas.getBASIdString()+" completeBASTierAttribute, maxRatio "+maxRatio);
		        	  if(!bas.setTierMaximumOccupiedSpace(maxRatio)) {
		        		  Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierMaximumOccupiedSpace fail ");
		        		  ret=-4;
		        	  }
		          }
		          bas.updateAllTieringAttribute();
	           }
	           catch(Exception ex) {
        		  Tool.printDebugMsg(type+" "+bas.getBASIdString()+", setTierPriority/setTierMaximumOccupiedSpace exception ", ex);
        		  ret=-2;
	           }
		   }
	   }
	   // A null BAS gives -1; a BAS without a pool falls through and returns 0.
	   if(bas==null) ret=-1;
       return ret;
   }
   
   public static void deleteSnapshot(Device dev,long siUid) throws DSCmdException {
	   BAT si=dev.getBATObject(siUid);
	   if(si==null) return;
	   try {
		   si.delMe();
		   // Polls every 1.5 s until the snapshot is no longer creating or deleting; a failed
		   // refresh ends the wait quietly instead of throwing.
		   do {
			   try {
			       Thread.sleep(1500);
			       dev.updateBAT(si,false);
			   }
			   catch (Exception ex) {
			       Tool.printDebugMsg("",ex);
			       return;
			   }
		   } while (si.isCreatingOrDeleting());
	   }
	   catch(Exception ei) {
  	       Tool.printDebugMsg("Delete SI exception ",ei);
  	       if(ei instanceof EIException) {
  	    	 // Status 1 from the device is passed on with the device's own opcode; every other
  	    	 // failure becomes the generic delete error.
  	    	 if(((EIException)ei).status==1) throw new DSCmdException(((EIException)ei).opcode,1);
  	       }
  	       throw new DSCmdException(162,31);
	   }
   }
   
   public static ArrayList<BAT> takeSnapshot(Device dev,ArrayList<Long> vvList,boolean isSupportTiering) throws DSCmdException {
	   ArrayList<BAT> siList=new ArrayList<BAT>();
       Tool.printDebugMsg("vvList "+vvList);
       int purgeId[]=new int[vvList.size()];
       BAS basForSI[]=new BAS[vvList.size()];
       byte retVol[][]=new byte[vvList.size()][];
       boolean createSI[]=new boolean[vvList.size()];
       for(int i=0;i<vvList.size();i++) {
    	   long vvUid=(Long)vvList.get(i);
    	   BAT vv=dev.getBATObject(vvUid);
           BAS bas=null;
           ArrayList belongBASs=vv.getBelongBASForVirtualSnapshot();
           if(belongBASs.size()!=0) bas=(BAS)belongBASs.get(0);
           Tool.printDebugMsg("bas "+bas);
           if(bas==null) {
               try {
               	// The volume uid packs two ints: the low 32 bits go as the second argument and the
               	// high 32 bits as the third, the same split used when locking and unlocking below.
               	bas=dev.createAndGetBAS(vv.getSASUid(),(int)(vvUid&0xFFFFFFFF),(int)(vvUid>>32),9,dev.getMaxBATPerBAS());
               	// A create/delete state of 0 is taken as still in progress, so the loop polls
               	// every 250 ms until it changes; nothing bounds the wait.
               	while(bas.getCreateDeletState()==0) {
               		Thread.sleep(250);
               		dev.updateBAS(bas, false);
               	}
               }
               catch(Exception ee) {
            	 Tool.printDebugMsg("create bas ",ee);
            	 if(ee instanceof EIException) {
                	 if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
                 }
            	 throw new DSCmdException(161,21);
               }
           }
           if(isSupportTiering && bas!=null && completeBASTierAttribute(bas)!=0) { //for source volume
         	  Tool.printDebugMsg("basForSI "+bas.getBASIdString()+", completeBASTierAttribute fail ");
           }
           basForSI[i]=bas;
           int batCnt=bas.getBelongBAT().size();
           if(bas.getNonActBAT().size()==0 && batCnt<bas.getMaximumNumOfBAT()) {
        	   try {
            	   BAT virtualSnapshot=dev.createAndGetBAT(bas.getBASUid(),0);
                   while(virtualSnapshot.isCreatingOrDeleting()) {
                   	try {
                   		Thread.sleep(250);
                   	} catch(InterruptedException e) {
                   		e.printStackTrace();
                   	}
                       dev.updateBAT(virtualSnapshot, false);
                       Tool.printDebugMsg("bat create percentage "+virtualSnapshot.getOperationStatus());
                   }
        		   // Set true only when adding one more snapshot still fits under the BAS maximum,
        		   // counting the one just created, so the second creation below cannot go over
        		   // the limit.
        		   createSI[i]=(batCnt+1 <= bas.getMaximumNumOfBAT());
        	   }
        	   catch(Exception ee) {
              	 Tool.printDebugMsg("create SI exception ",ee);
              	 if(ee instanceof EIException) {
                   	 if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
                }
              	 throw new DSCmdException(161,22);
        	   }
           }
           else {
        	   // A BAS that already holds an inactive snapshot reuses it; another one is created
        	   // only if the count still leaves room.
        	   if(bas.getNonActBAT().size()>0) {
        		   createSI[i]=(batCnt+1 <= bas.getMaximumNumOfBAT());
        	   }
           }
           //for retention
           try {
        	   if(dev.getSnapshotProductLevel()==2) {
        		   if(!bas.isBATOpInProgress()) {
                       ArrayList backs = dev.getBackupSchedule(bas);
                       if(backs.size()==0) {
                       	BackupSchedule backup = BackupSchedule.createEmpty();
                           // Only a BAS with no schedule gets this prune-only policy; an existing
                           // first schedule is kept and its uid is used as the purge id.
                           backup.setPruneOnly(4233600, 0);
                           bas.backups.clear();
                           bas.backups.add(backup);
                           Tool.printDebugMsg("Set purge policy ...");
                           dev.setBackupSchedule(bas);
                       }
                       BackupSchedule sche = (BackupSchedule)dev.getBackupSchedule(bas).get(0);
                       purgeId[i]=sche.uid;
        		   }
        	   }
           }
           catch(Exception ex) {
        	   Tool.printDebugMsg("can't get purgeId!!!",ex);
        	   purgeId[i]=0;
           }
           //create one more SI when the BAS still has room for it
           if(basForSI[i]!=null) {
               if(createSI[i]) {
            	    try {
                 	   BAT virtualSnapshot=dev.createAndGetBAT(basForSI[i].getBASUid(),0);
                        while(virtualSnapshot.isCreatingOrDeleting()) {
                        	try {
                        		Thread.sleep(250);
                        	} catch(InterruptedException e) {
                        		e.printStackTrace();
                        	}
                            dev.updateBAT(virtualSnapshot, false);
                            Tool.printDebugMsg("bat create percentage "+virtualSnapshot.getOperationStatus());
                        }
                   	}
                   	catch(Exception ee) {
                 	 Tool.printDebugMsg("create SI exception ",ee);
                 	 if(ee instanceof EIException) {
                       	 if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
                    }
                 	 throw new DSCmdException(161,22);
                   	}
               }
           }
       }
       //pause
       for(int i=0;i<vvList.size();i++) {
    	   long vvUid=vvList.get(i);
           // All volumes are locked before any snapshot is activated, so the snapshots of the
           // whole list are taken while every source is paused; activation starts only after this
           // loop finishes.
           if(basForSI[i]!=null) retVol[i]=QuickFunc.lockVolume(dev, basForSI[i].getBASUid(), (int)(vvUid&0xFFFFFFFF), (int)(vvUid>>32));
       }
       for(int i=0;i<basForSI.length;i++) {
    	   if(basForSI[i]!=null) {
               try {
               	Tool.printDebugMsg("Take a snapshot of source volume...");
           		// A purgeId of 0 means no retention schedule was found or reading it failed; it is
           		// passed to activation unchanged.
           		long batUid=dev.setBASActive(basForSI[i].getSASUid(),basForSI[i].getBASUid(),0,purgeId[i]);
           		siList.add(dev.getBATObject(batUid));
               }
               catch(Exception ee) {
             	 Tool.printDebugMsg("Activate exception ",ee);
             	 if(ee instanceof EIException) {
               	 	if(((EIException)ee).status==1) throw new DSCmdException(((EIException)ee).opcode,1);
            	 }
             	  throw new DSCmdException(37,23);
               }
    	   }
       }
       //resume
       for(int i=0;i<vvList.size();i++) {
    	   long vvUid=vvList.get(i);
    	   BAT vv=dev.getBATObject(vvUid);
           QuickFunc.unlockVolume(dev, vv.getBASUid(), (int)(vv.getBATUid()&0xFFFFFFFF), (int)(vv.getBATUid()>>32), retVol[i]);
       }
       return siList;
   }
   
   /**
    * auto-tier include host path and auto-tier-ratio setup
    * @param bas BAS
    * @return 0:complete successfully, -1:can't get BAS object, -2:exception while setting tier attributes, -3:Set local priority fail, -4:Set max size fail
    */
   public static int completeBASTierAttribute(BAS bas) {
	   return QuickFunc.completeBASTierAttribute(bas, false, null);
   }
   
   /**
    * Returns the distinct tier numbers that are in the pool priority but not in this BAS's maximum
    * space list; empty when nothing is missing.
    */
   private static ArrayList getTierMaxRatioNeedToAdd(SAS pool,BAS bas) {
	   ArrayList ret=new ArrayList();
	   ArrayList<TierValueEntry> globalPriority=pool.getTierPriority();	
	   ArrayList<TierValueEntry> maxNeedToAdd=DataServiceDatabase.getOriEntryNotInNewList(globalPriority, bas.getTierMaximumOccupiedSpace());
	   Iterator i=maxNeedToAdd.iterator();
	   while(i.hasNext()) {
		   TierValueEntry entry=(TierValueEntry)i.next();
		   if(!ret.contains(entry.getTier())) ret.add(entry.getTier());
	   }
	   return ret;
   }
   
	/**
	 * Issue "Lock volume" command to AS agent
	 * 
	 * @param parent
	 *            Reference instance of DebugAndProp
	 * @param agent
	 *            Reference instance of AS Agent
	 * @param vv
	 *            Source volume
	 * @param volStr
	 *            Volume name
	 * @return Return a vector including the result (Long value in element [0]),
	 *         the lock data (element [1]) and a message (element [2])
	 */
	public static Vector lockVolume(DebugAndProp parent, Agent agent, BAT vv,
			String volStr) {
		byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(agent);
		// Error text and the -1 result are set only for a mapped volume; for an unmapped one
		// failures leave the result at 0.
		boolean verbose=(vv.isMapped());
		try {
			parent.writeDebLog("Flush source volume....");
			retVol = snap_cmd.lockVol(volStr,-1,-1,1);
			// A null lock result with no exception sets the message but keeps the result at 0.
			if(retVol==null) retStr=parent.getProperty("message_flushFailSpecifyVolRawDisk");// for lock vol but not mapping
		} catch (SnapshotException sEx) {
			parent.writeDebLog("Flush failed ", sEx);
			if (verbose) {
				if (sEx.status == 65534) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_filterError");
				} else if (sEx.status == 65533) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_flushFail");
				} else if (sEx.status == 65532) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_fsLocked");
				} else if (sEx.status == 65531) {
					retStr = "IP: " + agent.ip + " "
							+ parent.getProperty("message_flushTimeout");
				}
				ret = -1;
			}
		} catch (DBFlushException ex) {
			parent.writeDebLog("Flush failed ", ex);
			if (verbose) {
				retStr = parent.getProperty(ex.getErrorStr());
				ret = -1;
			}
		} catch (Exception ex) {
			parent.writeDebLog("lockVolume ", ex);
			if (ex instanceof AgentException) {
				if (verbose) {
					retStr = parent.getProperty("message_flushFail");
					ret = -1;
				}
			} else {
				// An unexpected failure drops the lock data, so callers get null in element 1.
				retVol = null;
				if (verbose) {
					retStr = parent.getProperty("message_sourceVolNotMounted");
				}
			}
		}
		Vector v = new Vector();
		v.add(Long.valueOf(ret));
		v.add(retVol);
		v.add(retStr);
		return v;
	}
	
	public static byte[] lockVolume(Device device, long basId, int ldlvId, int ldTag) throws DSCmdException{
		byte[] retVol=null;
		SnapshotCmd snap_cmd=new SnapshotCmd(device.getAgent());
		try {
			BAS bas=device.getBASObject(basId);
			SMS sms=device.getSMSObject(basId);
			if((bas!=null || sms!=null))  retVol=snap_cmd.lockHostLunByBAS(basId,ldlvId,ldTag,1);
			// Also thrown when neither a BAS nor an SMS matches, since no lock is attempted then.
			if(retVol==null) throw new DSCmdException(37,42);//for lock vol but not mapping

		} catch (SnapshotException sEx) {
			Tool.printDebugMsg("Flush exception ", sEx);
			if (sEx.status == 65534) {
				throw new DSCmdException(37,43);
			} else if (sEx.status == 65533) {
				throw new DSCmdException(37,44);
			} else if (sEx.status == 65532) {
				throw new DSCmdException(37,45);
			} else if (sEx.status == 65531) {
				throw new DSCmdException(37,46);
			}
		} catch (DBFlushException ex) {
			Tool.printDebugMsg("Flush exception ", ex);
			throw new DSCmdException(37,41);
		} catch (Exception ex) {
			Tool.printDebugMsg("lockVolume exception ", ex);
			if (ex instanceof AgentException) {
				throw new DSCmdException(37,44);
			} else {
				throw new DSCmdException(37,47);
			}
		}
		return retVol;
	}
	
	public static void unlockVolume(Device device, long basId, int ldlvId, int ld_tag, byte[] retVol) throws DSCmdException {
		try {
			SnapshotCmd snap_cmd=new SnapshotCmd(device.getAgent());
			Tool.printDebugMsg("Unlock volume ...");
			BAS bas=device.getBASObject(basId);
			SMS sms=device.getSMSObject(basId);
			if( (bas!=null || sms!=null)){
				snap_cmd.unLockHostLunByBAS(basId,ldlvId,ld_tag,retVol);			
			}

		} catch (SnapshotException sEx) {
			Tool.printDebugMsg("Flush exception ", sEx);
			if (sEx.status == 65534) {
				throw new DSCmdException(37,43);
			} else if (sEx.status == 65533) {
				throw new DSCmdException(37,44);
			} else if (sEx.status == 65532) {
				throw new DSCmdException(37,45);
			} else if (sEx.status == 65531) {
				throw new DSCmdException(37,46);
			}
		} catch (DBFlushException ex) {
			Tool.printDebugMsg("Flush exception ", ex);
			throw new DSCmdException(37,41);
		} catch (Exception ex) {
			Tool.printDebugMsg("lockVolume exception ", ex);
			if (ex instanceof AgentException) {
				throw new DSCmdException(37,44);
			} else {
				throw new DSCmdException(37,47);
			}
		}
	}
	
	
	public static ArrayList<String> getInitiatorPorts(Device dev) {
		ArrayList<String> wwpns=new ArrayList<String>();
        Channel[] chls=dev.getHostChannel();
        for(int i=0;i<chls.length;i++) {
        	Channel chl=chls[i];
        	if(!chl.isNetwork()) {
            	for(int j=0;j<chl.getHostWwpnCount();j++) {
            		// Fibre Channel WWPNs are tagged "[F]" and iSCSI IQNs "[I]"; network channels
            		// are skipped here because their IQNs come from the list below.
            		wwpns.add("[F]"+chl.getHostWwpn(j));
            		Tool.printDebugMsg("CHL:"+chl.getPhysicalChannelNumber()+" Slot "+((chl.isHostIdentifierSlotA(j))?"A:":"B:")+chl.getHostWwpn(j));
            	}
        	}
        }
		ArrayList<IscsiIQN> realIQNs =dev.dataManager.getEIObjects(30);
		for(int i=0;i< realIQNs.size();i++){
			IscsiIQN realIQN = realIQNs.get(i);
			wwpns.add("[I]"+realIQN.getHostIQN());
		}
        return wwpns;
	}
   
	/**
	 * Get the initiator ports of a channel for one slot
	 * 
	 * @param dev
	 *            the device object
	 * @return the ArrayList of initiator port
	 */
	public static ArrayList<String> getInitiatorPortsByChlSlot(Device dev,
			int logChlNo, boolean slotA) {
		
		// use String to keep value
		ArrayList<String> wwpns = new ArrayList<String>();
		// This assumes the channel exists; a null result would throw on the next line.
		Channel chl = dev.getChannelObject(logChlNo, 1);

		// check the chl isFiber or isNetwork
		if (!chl.isNetwork()) {
			// Only host WWPNs whose slot flag equals slotA are listed. Each one is prefixed with
			// "[F]".
			for (int j = 0; j < chl.getHostWwpnCount(); j++) {
				// if @param slotA == true, shows wwpn of slot A
				// if @param slotA == false, show wwpn of slot B
	
				if (slotA == chl.isHostIdentifierSlotA(j)) {
					wwpns.add("[F]" + chl.getHostWwpn(j));
	
					// use for debug table
					Tool.printDebugMsg("CHL:"
							+ chl.getPhysicalChannelNumber() + " Slot "
							+ (slotA ? "A:" : "B:") + chl.getHostWwpn(j));
	
				}

			}
		} else {
			// For a network channel, every host IQN on the device is returned, regardless of the
			// channel or slot.
			IscsiIQN realIQN;
			ArrayList<IscsiIQN> realIQNs = dev.dataManager
					.getEIObjects(30);
			for (int i = 0; i < realIQNs.size(); i++) {
				realIQN = realIQNs.get(i);
				wwpns.add("[I]"
						+ realIQN.getHostIQN());

			}
		}

		return wwpns;
	}


	/**
	 * return the entry of ipV, which as same as its physical channel number
	 * 
	 * @param dev
	 *            the device, used when ipV is null
	 * @param ipV
	 *            ipV get from device
	 * @param phyChlNO
	 *            the phy channel No. of the channel which want to find its info
	 * @return the matching parameter entry ([2] is the channel no.), or null
	 */
	public static String[] getLanPortParam(Device dev,
			Vector<String[]> ipV, int phyChlNO) {
		// ipV takes precedence; dev is used only when ipV is null.
		if (dev == null && ipV == null)
			return null;
		Vector<String[]> dataV = ipV;
		if (dataV == null) {
			// get network parameter of this device
			dataV = dev.getNetworkParameter();
		}
		
		String[] lanPortParam;
		for (Iterator<String[]> it = dataV.iterator(); it.hasNext();) {
			lanPortParam = (String[]) it.next();
			// Field 2 of each entry holds the physical channel number as decimal text, and the
			// first match wins.
			if (lanPortParam[2].equals(Integer.toString(phyChlNO))) {
				return lanPortParam;
			}
		}
		return null;
	}

	/**
	 * Return the controller target port (WWPN or IQN) of the filter
	 * 
	 * @param dev
	 * @return
	 */
	public static String getTargetPort(Device dev, filterObject filer) {
		String ctlrWwn = "";
		// The device counts as slot A unless redundancy is enabled and the controller slot is 1.
		boolean devSlotA = !(dev.isRedundantEnabled() && dev
				.getControllerSlot() == 1);

		Channel chl;
		// An unknown channel gives an empty string rather than null.
		if ((chl = dev.getChannelObject(filer.getChannelNum(), 1)) == null)
			return "";

		if (!chl.isNetwork()) {
			// loop though all of Wwpns of this chl
			for (int j = 0; j < chl.getWwpnCount(); j++) {

				// Check the wwpn slot matches the filter's primary flag
				if (chl.isWwpnSlotA(j) == filer.isPrimary()) {
					ctlrWwn = chl.getWwpn(j);
					break;
				}
			}

		} else {
			// The returned network parameters are discarded, so this call is kept only for
			// whatever it does to the device.
			dev.getNetworkParameter();
			String nullIQN = "iqn.2002-10.example.raidvendor:raid.sn";

			String slotA, slotB;
			// Slot A uses the physical channel number in hex, while slot B uses the logical
			// channel number in hex. Both are upper case, so channel 10 gives ".A".
			slotA = dev.getSerialNum() + "."
					+ Integer.toHexString(chl.getPhysicalChannelNumber()).toUpperCase(); 
			slotB = null;

			if (dev.isRedundantEnabled()) {
				// A redundant serial number of -1 means it has not been read yet. If reading it
				// fails, slot B stays null and the error is only logged.
				if (dev.redundantSerialNumber == -1) {
					try {
						dev.initRedundantContrllerSerialNumber();
						slotB = dev.redundantSerialNumber + "."
								+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
					} catch (Exception e) {
						Tool.printDebugMsg("getTargetPorts initRedundantContrllerSerialNumber() failed:",
										e);
					}
				} else {
					slotB = dev.redundantSerialNumber + "."
							+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
				}
			}
			// If this controller is not slot A and slot B could not be built, the IQN contains the
			// text "null". The final digit is 1 for a primary filter and 2 otherwise.
			ctlrWwn = nullIQN
							+ (devSlotA ? slotA : slotB)
							+ Integer.toHexString(filer.getScsiID()).toUpperCase()
							+ (filer.isPrimary() ? "1" : "2");
		}
		return ctlrWwn;
	}



	/**
	 * Return the controller target ports, as [I] and [F] entries
	 * 
	 * @return
	 */
	public static ArrayList<String> getTargetPorts(Device dev) {
		// The device counts as slot A unless redundancy is enabled and the controller slot is 1.
		boolean devSlotA = !(dev.isRedundantEnabled() && dev
				.getControllerSlot() == 1);
		ArrayList<String> ctlrWwpns = new ArrayList<String>();
		Channel[] chls = dev.getHostChannel();
		for (int i = 0; i < chls.length; i++) {
			Channel chl = chls[i];
			if (chl.isNetwork()) {
				Vector ipV = dev.getNetworkParameter();
				String nullIQN = "iqn.2002-10.example.raidvendor:raid.sn";
				String slotA, slotB;
				slotA = dev.getSerialNum() + "."
						+ Integer.toHexString(chl.getPhysicalChannelNumber()).toUpperCase();
				slotB = null;
				String[] lanPortParam = getLanPortParam(null, ipV, chl.getPhysicalChannelNumber());
				if (dev.isRedundantEnabled()) {
					if (dev.redundantSerialNumber == -1) {
						try {
							dev.initRedundantContrllerSerialNumber();
								slotB = dev.redundantSerialNumber + "."
										+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
						} catch (Exception e) {
							Tool.printDebugMsg("getTargetPorts initRedundantContrllerSerialNumber() failed:",
											e);
						}
					} else {
						slotB = dev.redundantSerialNumber + "."
								+ Integer.toHexString(chl.getLogicalChannelNumber()).toUpperCase();
					}
				}
				// Target IDs run from 0 to 15 above the channel's fiber host ID base; each offset
				// is looked up in the primary map, then the secondary map, and the first hit sets
				// the slot.
				for (int id = 0;id < 16;id++) {
					int slot;
					// When redundancy is off, every ID is skipped, so a network channel
					// contributes no [I] entry in single-controller mode.
					if(!dev.isRedundantEnabled()) {
						// single controller: no iSCSI target entry is listed
						slot = 1;
						continue;
					}else if(chl.pscsiid.containsKey(chl.getFiberHostIDBase() + id)) {
						slot = 1;
					}else if(chl.sscsiid.containsKey(chl.getFiberHostIDBase() + id)) {
						slot = 2;
					}else
						continue;
					// A slot-2 ID is dropped when the redundant serial number could not be read,
					// so no IQN is built with the string "null" in place of slot B.
					if(slot == 2 && slotB == null)
						continue;
					String rc = "[I]";
					// Slot 1 takes parameter fields 11 and 14 and slot 2 takes fields 17 and 20;
					// lanPortParam must be non-null and hold at least 21 fields, or this line
					// throws.
					if(slot == 1) {
						rc += lanPortParam[11] + "\n"
							+ lanPortParam[14] + "\n";
					}else {
						rc += lanPortParam[17] + "\n"
								+ lanPortParam[20] + "\n";
					}
					// The IQN is the fixed prefix, then the serial and channel part, then the ID
					// in hex, then the slot digit. For example, ID 10 in slot 2 ends in "A2".
					rc += nullIQN
							+ (slot == 1 ? slotA : slotB)
							+ Integer.toHexString(id).toUpperCase()
							+ slot;
					ctlrWwpns.add(rc);
				}
			}

			// loop though all of Wwpns of this chl
			for (int j = 0; j < chl.getWwpnCount(); j++) {
				ctlrWwpns.add("[F]" + chl.getWwpn(j));

				// use for debug table
				Tool.printDebugMsg(String.format(
						"Device: %X CHL:%d Slot %s, ctlr WWPN:%s", dev.uid,
						chl.getPhysicalChannelNumber(), (chl.isWwpnSlotA(j) ? "A"
								: "B"), chl.getWwpn(j)));

			}
		}
		return ctlrWwpns;
	}


	/**
	 * Add a LUN filter on the device for each map entry
	 * 
	 * @param device
	 *            the device to add the filters to
	 * @param BATUid
	 *            BAT's UID
	 * @param mapSet
	 *            the map entries to apply
	 * @return one entry per processed map entry
	 */
	private static ArrayList<String> mapSetProcess(Device device, long BATUid,
			ArrayList<MapEntry> mapSet) {

		MapEntry map;
		ArrayList<String> wwpns = new ArrayList<String>();
		for (Iterator iter = (Iterator) mapSet.iterator(); iter.hasNext();) {

			try {
				System.out.println("mapSet size " + mapSet.size());
				map = (MapEntry) iter.next();
				System.out.println(map.toString());
	
				// Devices with the new filter type take the variants that also pass actualLun;
				// older devices take the variants without it.
				if(device.isSupportNewFilter) { 
					if (map.isWildCard) {// Wildcard mapping
						if (map.isWildCard)
							System.out.println("1 map.channel=" + map.channel
									+ " map.scsiID=" + map.scsiID
									+ " map.lun=" + map.lun
									+ " map.actualLun=" + map.actualLun
									+ " map.filterType" + map.filterType
									+ " map.accessMode=" + map.accessMode
									+ " BATUid=" + BATUid
									+ " map.IDMask=" + map.IDMask
									+ " map.hostID=" + map.hostID
									+ " map.strName=" + map.strName
									+ " map.priority=" + map.priority);
						
					device.addSnapshotLunFilterNew(map.channel, map.scsiID,
							map.lun,  map.actualLun, map.filterType, map.accessMode, BATUid,
							map.IDMask, map.hostID, map.strName, map.priority);
					} else {
						System.out.println("2 map.channel=" + map.channel
								+ " map.scsiID=" + map.scsiID + " map.lun="
								+ map.lun + " map.actualLun=" + map.actualLun   + " map.filterType" + map.filterType + " map.accessMode="
								+ map.accessMode + " BATUid=" + BATUid + " map.IDMask="
								+ map.IDMask + " map.hostID=" + map.hostID
								+ " map.strName=" + map.strName
								+ " map.priority=" + map.priority);
						
	
						device.addSnapshotLunFilter_maskNew(map.channel, map.scsiID,
								map.lun, map.actualLun, map.filterType, map.accessMode, BATUid,
								map.IDMask, map.hostID, map.strName, map.priority);
					}

				}else {
					if (map.isWildCard) {// Wildcard mapping
						System.out.println("3 map.channel=" + map.channel
								+ " map.scsiID=" + map.scsiID + " map.lun="
								+ map.lun + " map.filterType" + map.filterType + " map.accessMode="
								+ map.accessMode + " BATUid=" + BATUid + " map.IDMask="
								+ map.IDMask + " map.hostID=" + map.hostID
								+ " map.strName=" + map.strName
								+ " map.priority=" + map.priority);
						
	
						device.addSnapshotLunFilter(map.channel, map.scsiID,
								map.lun, map.filterType, map.accessMode, BATUid,
								map.IDMask, map.hostID, map.strName, map.priority);
					} else {
						System.out.println("4 map.channel=" + map.channel
								+ " map.scsiID=" + map.scsiID + " map.lun="
								+ map.lun + " map.filterType" + map.filterType + " map.accessMode="
								+ map.accessMode + " BATUid=" + BATUid + " map.IDMask="
								+ map.IDMask + " map.hostID=" + map.hostID
								+ " map.strName=" + map.strName
								+ " map.priority=" + map.priority);
						
	
						device.addSnapshotLunFilter_mask(map.channel, map.scsiID,
								map.lun, map.filterType, map.accessMode, BATUid,
								map.IDMask, map.hostID, map.strName,
								map.priority);
					}
				}

				// An empty string is added for each entry that made no exception, so the list size
				// equals the number of map entries that succeeded.
				String wwpn = "";
				wwpns.add(wwpn);
			} catch (Exception e) {
				e.printStackTrace();
				Tool.printDebugMsg("Exception:", e);
			}
		}

		try {
			// The host LUNs are reloaded once after all filters are added, even if some failed. A
			// failure here is only logged.
			device.initAllHostLuns();
		} catch (Exception e) {
			Tool.printDebugMsg("init host lun fail", e);
		}
		return wwpns;

	}

	/**
	 * Get iqn obj from device object
	 * 
	 * @param device
	 * @param strIqn
	 * @return
	 */
	public static IscsiIQN getIqnObj(Device device, String strIqn) {
		IscsiIQN iqn = null;
		ArrayList<IscsiIQN> aIscsiIQNs = device.dataManager
				.getEIObjects(30);
		int cnt = aIscsiIQNs.size();
		for (int i = 0; i < cnt; i++) {
			iqn = (IscsiIQN) aIscsiIQNs.get(i);
			if (iqn.getHostIQN().equals(strIqn)) {
				return iqn;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param dev
	 * @param hostIQN
	 * @param userName
	 * @param userPassword
	 * @return
	 * @throws Exception
	 */

	public static IscsiIQN createIQN(Device dev, String hostIQN,
			String userName, String userPassword) throws Exception {
		try {
			// The 100 ms pause keeps the millisecond-based aliases distinct across calls in quick
			// succession.
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String alias = "Citrix"
				+ Long.toHexString(Calendar.getInstance().getTimeInMillis())
						.toUpperCase();
		return createIQN2(dev, alias, hostIQN, userName, userPassword, "", "",
				"", "", null);
	}

	/**
	 * 
	 * @param dev
	 * @param aliasName
	 * @param hostIQN
	 * @param userName
	 * @param userPassword
	 * @param targetName
	 * @param targetPassword
	 * @param ip
	 * @param mask
	 * @param groups
	 * 
	 * @return
	 * @throws Exception
	 */
	public static IscsiIQN createIQN2(Device dev, String aliasName,
			String hostIQN, String userName, String userPassword,
			String targetName, String targetPassword, String ip, String mask,
			String[] groups) throws Exception {
		IscsiIQN tmpiqn = null;
		LinkedHashMap<Integer, String> attriData = new LinkedHashMap<Integer, String>();

		String ret_tmp = "";

		// The keys are attribute IDs: the index starts at 0, followed by host IQN, IP, mask,
		// alias, target name and password, and user name and password.
		attriData.put(new Integer(1),
				new String(String.valueOf(0)));
		attriData.put(new Integer(2), new String(
				hostIQN));
		attriData.put(new Integer(3), ip);
		attriData.put(new Integer(4), mask);
		attriData.put(new Integer(5), aliasName);
		attriData.put(new Integer(17), targetName);
		attriData.put(new Integer(18),
				targetPassword);
		attriData.put(new Integer(19), userName);
		attriData.put(new Integer(20),
				userPassword);

		try {
			// The alias group set is refreshed before the IQN object is built.
			dev.updateAliasGroupSet();

			tmpiqn = new IscsiIQN(0, attriData, dev);

			if (groups != null && groups.length > 0) {

				// join the non-empty group names with "/"
				String grpStr = new String("");
				for (String group : groups) {
					if (group == null)
						group = "";
					// The first group is taken as it is, even if empty; if it is empty, the next
					// non-empty group starts the string. Later empty or null names are skipped, so
					// {"a", null, "b"} gives "a/b".
					if (grpStr.length() == 0)
						grpStr = group;
					else if (group.length() != 0) {
						grpStr = grpStr.concat("/" + group);
					}
				}

				tmpiqn.setAndSaveGroupSet(grpStr);
			}

		} catch (Exception e) {
			throw e;

		}
		return tmpiqn;
	}

	

	public static ArrayList<String> getAndMap(Device device, long BATUid,
			String hostID, String mask, String groupName, int priority,
			boolean isBootable, int filterType, int writeMode) {
		final Vector<MapEntry> toMapVec;
		ArrayList<Vector<MapEntry>> toMapAll = getMapSet(device, 1, true, hostID, mask, groupName, priority, isBootable, filterType, writeMode);
		// Only the first set is used, because one set is requested.
		toMapVec = toMapAll.get(0);
		
		ArrayList<MapEntry> toMapList = new ArrayList<MapEntry>();
		for (int i = 0; i < toMapVec.size(); i++) {
			Tool.printDebugMsg((MapEntry) toMapVec.get(i));
			toMapList.add((MapEntry) toMapVec.get(i));
		}

		return mapSetProcess(device, BATUid, toMapList);
	}
	

	public static ArrayList<Vector<MapEntry>> getMapSet(final Device device, int numberOfMapEntry,
			boolean isFilter, String hostID, String mask, String groupName,
			int priority, boolean isBootable, int filterType, int writeMode){
		return getMapSet(device, numberOfMapEntry
				, isFilter, hostID, mask, groupName, priority,
				isBootable, filterType, writeMode, 0, false);
	}
	
	 /**
     * Find map entries for the map channels.
     *
     * @param numberOfMapEntry
     *            How many sets of map entries are wanted.
     * @param channelType
     *            Passed on to reInitChannelLunID.
     * @return One vector of map entries per wanted set. Channels that could
     *         not be fully mapped are kept in failToMapLunChannel.
     */
    public static ArrayList<Vector<MapEntry>> getMapSet(final Device device, int numberOfMapEntry,
            boolean isFilter, String hostID, String mask, String groupName,
            int priority, boolean isBootable, int filterType, int writeMode, int channelType, boolean isInSysLB)
 {

        // Zero or a negative count returns an empty list and leaves failToMapLunChannel and the
        // channel tables untouched.
        if (numberOfMapEntry <= 0)
            return new ArrayList<Vector<MapEntry>>();

        // initialize
        failToMapLunChannel.clear();

        // This rebuilds the static channel and SCSI ID tables that the loops below read, so it
        // must run first. The shared static state means concurrent calls are not independent.
        reInitChannelLunID(device, channelType);
        ArrayList<Vector<MapEntry>> toMap = new ArrayList<Vector<MapEntry>>();
        Iterator iterMap; // for storing map entry
        ArrayList<Channel> channels = mapChannels;
        for(int i =0; i < numberOfMapEntry; i++){
        	Vector<MapEntry> toMapVec = new Vector<MapEntry>();
        	toMap.add(toMapVec);
        }
       
        Iterator iterChannel = channels.iterator();
        while (iterChannel.hasNext()) {
        	// try found map for this channel
            int numberOfMapFound = 0;
            Channel channel = (Channel) iterChannel.next();
            MapEntry getMap;
            Channel dualChannel = null;
            // The dual channel is always the channel itself, so the dualChannel == null branch
            // never runs and every match is a pair of entries on the same channel.
            dualChannel = channel;

            // logical channel numbers are passed to tryGetMap
            int chlNo = channel.getLogicalChannelNumber();
            int dualChannelNo = dualChannel == null ? -1 : dualChannel
                    .getLogicalChannelNumber();

            // only one round for single controller
            int i = 0;
            // Round 0 pairs slot A IDs with slot B IDs, or with slot A IDs again when there is a
            // single controller. Round 1 swaps the roles and runs only when redundancy is enabled.
            while (i < 2) {
                HashMap<Integer, ArrayList<Integer>> scsiIDForChannel;
                HashMap<Integer, ArrayList<Integer>> scsiIDForDualChannel;
                if (i == 0) {

                    scsiIDForChannel = hashSlotAChannelToSCSIIDList;
                    scsiIDForDualChannel = null;
                    if (device.isRedundantEnabled()) {
                        scsiIDForDualChannel = hashSlotBChannelToSCSIIDList;
                    } else {

                        scsiIDForDualChannel = hashSlotAChannelToSCSIIDList;
                    }
                } else {
                    // only round for redundant controller
                    if (i == 1) {
                        if (device.isRedundantEnabled()) {
                            scsiIDForDualChannel = hashSlotAChannelToSCSIIDList;
                            scsiIDForChannel = hashSlotBChannelToSCSIIDList;
                        } else
                            break;
                    } else
                        break;

                }
                // Each channel's physical number must be a key in the LUN table and the SCSI ID
                // table, or get() returns null and this throws.
                Iterator iterLun = (getHashChannelToLunList().get(
                        channel.getPhysicalChannelNumber())).iterator();
                while (iterLun.hasNext()) {
                    int lunNo = (Integer) iterLun.next();
                    Iterator iterSCSIID = scsiIDForChannel.get(
                            channel.getPhysicalChannelNumber()).iterator();
                    while (iterSCSIID.hasNext()) {
                        int scsiId = (Integer) iterSCSIID.next();
                     
                        ArrayList<MapEntry> candidateMap = tryGetMap(
                                device,
                                chlNo,
                                scsiId,
                                lunNo, isFilter, hostID, mask, groupName,
                                priority, isBootable, filterType, writeMode);
                        if (candidateMap == null)
                            continue;
                        
                        iterMap = candidateMap.iterator();
                        mapLoop:
                        while (iterMap.hasNext()) {
                        	
                            getMap = (MapEntry) iterMap.next();
                            if (getMap == null)
                                continue;
                            if (dualChannel == null) {
                                // numberOfMapFound indexes into toMap, so it must stay below
                                // numberOfMapEntry; the checks below stop each channel once all
                                // sets are filled.
                                toMap.get(numberOfMapFound).add(getMap);
                                numberOfMapFound++;
                                break;
                            } else {
                                // two channels need to map LUN
                                Iterator iterDualSCSIID = scsiIDForDualChannel
                                        .get(dualChannel.getPhysicalChannelNumber())
                                        .iterator();
                                while (iterDualSCSIID.hasNext()) {
                                    int dualScsiId = (Integer) iterDualSCSIID
                                            .next();
                                    // This clone is built but never added; the second entry comes
                                    // from dualCandidateMap instead.
                                    MapEntry dualMap = getMap.clone();
                                    dualMap.channel = dualChannelNo;
                                    dualMap.scsiID = dualScsiId;
                                    ArrayList<MapEntry> dualCandidateMap = tryGetMap(
                                            device, dualChannelNo,
                                            dualScsiId, lunNo, isFilter, hostID,
                                            mask, groupName, priority,
                                            isBootable, filterType, writeMode);

                                    // An empty or null dual candidate moves on to the next dual
                                    // SCSI ID. If every dual ID fails, the outer candidate loop
                                    // moves to the next candidate.
                                    if (dualCandidateMap == null || dualCandidateMap.size() <= 0)
                                        continue;

                                    // mapping for dual
                                    toMap.get(numberOfMapFound).add(getMap);

                                    toMap.get(numberOfMapFound).add(dualCandidateMap.get(0));
                                    numberOfMapFound++;

                                    // One pair is stored per set, then the search leaves the
                                    // candidate loop for this SCSI ID.
                                    break mapLoop;
                                }
                                // no dual SCSI ID fits: try the next candidate
                            }
                        }

                        // Map enough for this channel
                        if (numberOfMapFound >= numberOfMapEntry) {
                            break;
                        }
                    }

                    // Map enough for this channel
                    if (numberOfMapFound >= numberOfMapEntry) {
                        break;
                    }
                }

                // Map enough for this channel: no further round
                if (numberOfMapFound >= numberOfMapEntry) {
                    break;
                }

                // avoid redundant and re-run
                i++;

            }
          

            // This channel is not fully mapped
            if (numberOfMapFound < numberOfMapEntry) {
                // The same channel is added twice, because dualChannel is the channel itself.
                failToMapLunChannel.add(channel);
                if (dualChannel != null) {
                    failToMapLunChannel.add(dualChannel);
                }
            }

        }
        
        return toMap;
    }

    /**
     * Get SCSI IDs for slot A channel.
     *
     * @param channel
     *            The channel object.
     * @return The SCSI ID list.
     */
    private static ArrayList<Integer> getScsiIdListForSlotA(Channel channel)
    {
        ArrayList<Integer> tmpSCSIID = new ArrayList<Integer>();
        // The secondary IDs are copied but not used; only the primary (slot A) IDs are returned,
        // in ascending order.
        SCSIID[] pids=new SCSIID[channel.pscsiid.size()];
        SCSIID[] sids=new SCSIID[channel.sscsiid.size()];
        channel.pscsiid.values().toArray(pids);
        channel.sscsiid.values().toArray(sids);
        int[] temp = new int[pids.length];
        for(int i = 0;i < pids.length;i++)
        	temp[i] = pids[i].scsiid;
        Arrays.sort(temp);
        for(int i = 0;i < temp.length;i++){
        	tmpSCSIID.add(temp[i]);
        }
        return tmpSCSIID;
    }

    /**
     * Get SCSI IDs for slot B channel.
     *
     * @param channel
     *            The channel object.
     * @return The SCSI ID list.
     */
    private static ArrayList<Integer> getScsiIdListForSlotB(Channel channel)
    {
        ArrayList<Integer> tmpSCSIID = new ArrayList<Integer>();
        // The primary IDs are copied but not used; only the secondary (slot B) IDs are returned,
        // in ascending order.
        SCSIID[] pids=new SCSIID[channel.pscsiid.size()];
        SCSIID[] sids=new SCSIID[channel.sscsiid.size()];
        channel.pscsiid.values().toArray(pids);
        channel.sscsiid.values().toArray(sids);
        int[] temp = new int[sids.length];
        for(int i = 0;i < sids.length;i++)
        	temp[i] = sids[i].scsiid;
        Arrays.sort(temp);
        for(int i = 0;i < temp.length;i++){
        	tmpSCSIID.add(temp[i]);
        }
        return tmpSCSIID;
    }
    
    /**
     * Check if a iSCSI phy channel is the master channel of the iSCSI multi-channel group
     * @param device
     * @param phyChlNo
     * @return boolean - true if the phy channel is the master
     */
    public static boolean isChlMcsGrpMaster(Device device, int phyChlNo){
    	Channel chl = null;
    	Channel[] chls = device.getHostChannel();
    	// Only a channel that belongs to an iSCSI group (index 0 or above) is considered. If none
    	// matches, the result is false.
    	for(int i=0; i< chls.length; i++){
    		if(chls[i].getPhysicalChannelNumber() == phyChlNo 
    				&& chls[i].getIscsiGroupIdx() >= 0){
    			chl = chls[i];
    			break;
    		}
    	}
    	
    	if (chl != null){
        	// A trunk member with a lower physical number makes this channel not the master.
        	ArrayList<Channel> trunks = device.getTrunkGroupByChNum(chl.getPhysicalChannelNumber());
	    	if(trunks != null)
	    		for(int i=0; i< trunks.size(); i++)
	    			if (trunks.get(i).getPhysicalChannelNumber() < chl.getPhysicalChannelNumber())
	    				return false;				    		
    	}
    		
    	if (chl != null){
	    	// Likewise, any channel in the same iSCSI group with a lower physical number wins. The
	    	// lowest-numbered channel is the master.
	    	for(int i=0; i< chls.length; i++)
	    		if(chls[i].getIscsiGroupIdx() == chl.getIscsiGroupIdx() &&
	    			chls[i].getPhysicalChannelNumber() < phyChlNo)
	    			return false;
	    	return true;
    	}
    	
    	return false;
    }
    
	/**
	 * Rebuilds the static channel and LUN tables from scratch for the highest-priority channel
	 * type. Every table is cleared first so entries from an earlier device do not carry over. The
	 * type must have a list in getChTypeListMap, because copying a null list throws.
	 */
	private static void reInitChannelLunID(Device device,int channelType){
		mapChannels.clear();
		hashSlotAChannelToSCSIIDList.clear();
		hashSlotBChannelToSCSIIDList.clear();
		hashChannelToLunList.clear();
		Integer channel;	
		String defaultMapType = QuickFunc.getHighestPriorityChannelType(device);
		ArrayList<Channel> toMapChannelList = new ArrayList<Channel>(device.getChTypeListMap().get(defaultMapType));
		for (Channel chl : toMapChannelList){
			// Channels in an iSCSI group are kept only through their MCS group master, so each
			// group is entered once under the master's physical channel number.
			if((chl.getIscsiGroupIdx() < 0) || QuickFunc.isChlMcsGrpMaster(device, chl.getPhysicalChannelNumber())){
				channel = new Integer(chl.getPhysicalChannelNumber());
				mapChannels.add(chl);
				hashSlotAChannelToSCSIIDList.put(channel, getScsiIdListForSlotA(chl));
				hashSlotBChannelToSCSIIDList.put(channel, getScsiIdListForSlotB(chl));
				hashChannelToLunList.put(channel, getLunListForChannel(chl));
			}
		}
	}
	private static HashMap<Integer,ArrayList<Integer>> getHashChannelToLunList(){
		// Creates the table when none is set, so callers never receive null.
		if (hashChannelToLunList == null){
			hashChannelToLunList = new HashMap<Integer,ArrayList<Integer>>();
		}
		return hashChannelToLunList;
	}
	/**
	 * Returns LUNs 0 through getCurrentLuns()-1 in ascending order. A count of 0 or less gives an
	 * empty list.
	 */
	public static ArrayList<Integer> getLunListForChannel(Channel rc1) {
		int lowIdx = 0;
		int maxIdx = 0;
		ArrayList<Integer> tmpLun = new ArrayList<Integer>();
		lowIdx = 0;
		maxIdx = rc1.device.getPage61().getCurrentLuns()-1;
		for(int i = lowIdx;i<=maxIdx;i++){
			tmpLun.add(new Integer(i));
		}
		return tmpLun;
	}
	/**
	 * Returns false as soon as any existing mapping on the channel, SCSI id and LUN conflicts.
	 * With the new filter, the decision is handed to the device's own check, which also takes
	 * actualLun and hostID into account.
	 */
	public static boolean isMapAvailable(Device device,MapEntry map,boolean isFilter){
		if (device.isSupportNewFilter){
			return device.isMapAvailable(map.channel, map.scsiID, map.lun, map.actualLun, map.hostID);
		}else{
			if(device.isSimpleMapped(map.channel, map.scsiID, map.lun) != 0) return false;
			if(device.isWildCardMapped(map.channel, map.scsiID, map.lun) !=0) return false;
			if (device.supportFilter()) {
				if (!isFilter) {
					//create unfilter map
					if (device.isFilterMapped(map.channel, map.scsiID, map.lun) == 1) {
						return false;
					}
					
				} else {
					//create filter map
					if (!device.isSupportNewFilter) {
						if (device.isFilterMappedByHostID(map.channel, map.scsiID, map.lun, map.hostID) == 1) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Returns true when the target cannot take this map, which is the opposite sense of
	 * isMapAvailable. A return of true means no new map should be made. Any exception is also
	 * reported as mapped, so a failed lookup never lets a map be created.
	 */
	public static boolean isLunMapped(
			Device device ,
			int chlNo,
			int scsiId,
			int lunNo,
			boolean isFilter, 
			String hostID, 
			String mask, 
			String groupName, 
			int priority,
			boolean isBootable,
			int filterType,
			int writeMode) {
		try {
			boolean enableFilter = device.supportFilter();
			boolean enableWWn = false,enableAdvIscsi=false;
			if (device.isLogicalChannelNumISCSI(chlNo)){
				if (isFilter){
					enableAdvIscsi = true;
				}
			}else{
				if (isFilter){
					enableWWn = true;
				}
			}
			// The simple, wildcard and filter checks run before the iSCSI and WWN branches, so an
			// existing mapping wins over every filter setting.
			if(device.isSimpleMapped(chlNo, scsiId, lunNo)==1) return true;
			if(device.isWildCardMapped(chlNo, scsiId, lunNo)==1) return true;
			if (!isFilter) {
				//create unfilter map
				if (device.isFilterMapped(chlNo, scsiId, lunNo) == 1) {
					return true;
				}
				
			} else {
				//create filter map
				if (!device.isSupportNewFilter) {
					if (device.isFilterMappedByHostID(chlNo, scsiId, lunNo, hostID) == 1) {
						return true;
					}
				}
			}
			if (device.isLogicalChannelNumISCSI(chlNo)) {
				String iScsiHexIdString = hostID;
				if (enableFilter){
					if (enableAdvIscsi) {
						// On an iSCSI device, when getEIObjects(30) returns no objects, a filtered
						// iSCSI map cannot be made, so the LUN is reported as mapped.
						if (device.isISCSI() && device.dataManager.getEIObjects(30).size() == 0) {
							return true;
						}
						if (device.isSupportNewFilter) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,isBootable?1:0, 
									iScsiHexIdString);
							// The new-filter check treats the LUN as free only when the list is
							// non-empty and its first value is not negative; an empty list or a
							// negative first value counts as mapped.
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								return false;
							}else{
								return true;
							}
						}else{
							return false;
						}
					}else{
						if (device.isSupportNewFilter) {
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							// When the new filter is in use, an unfiltered map asks for a host LUN
							// with mode 2 and an all-zero host id; a negative answer means no host
							// LUN is free.
							if(actualLun<0) return true;else return false;
						}else{
							return false;
						}
					}
				}else{
					if (device.isSupportNewFilter) {
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						
						if(actualLun<0) return true;else return false;
					}else{
						return false;
					}
				}
			}
			
			/*
			 * wwn sas
			 */
			{
				String grpName = groupName;
				String strId = hostID;
				String strMask = mask;
				if (enableFilter) {
					if (enableWWn) {
	
						// Cuts the id just before an opening parenthesis and also drops the
						// character in front of it; e.g. "ABCD (x)" becomes "ABCD". A '(' at index
						// 0 makes substring(0,-1) throw, which the catch turns into true.
						int a = strId.indexOf('(');
						if (a >= 0){
							strId = strId.substring(0,a-1);
						}
			
						if (strId.length() < 16) {
							// Left-pads to 16 characters by taking the last 16 of sixteen zeros
							// plus the id; e.g. "1A2B" (length 4) gives substring(4, 20) =
							// "0000000000001A2B". Ids already 16 or longer are left as they are.
							strId = (new String("0000000000000000") + strId).substring(strId.length(), strId.length() + 16);
						}
						strId = strId.toUpperCase();
						if (strMask.length() < 16) {
							strMask = (new String("0000000000000000") + strMask).substring(strMask.length(), strMask.length() + 16);
						}
					}
				}
				if (device.isSupportNewFilter) {
					if (enableFilter) {
						if (enableWWn) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,isBootable?1:0, 
									strId);
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								return false;
							}else{
								return true;
							}
						}else{
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							
							if(actualLun<0) return true;else return false;
						}
					}else{
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						
						if(actualLun<0) return true;else return false;
					}
					
				}else{
					if (enableFilter) {
						if (enableWWn) {
							return false;
						}else{
							return false;
						}
					}else{
						return false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
	/**
	 * Works through the same decision tree as isLunMapped but returns the map entries to create
	 * instead of a flag. It returns null wherever isLunMapped would return true, and also when any
	 * exception occurs. With the new filter it builds one entry per free host LUN; otherwise it
	 * builds a single entry that carries filterType.
	 */
	public static ArrayList<MapEntry> tryGetMap(
			Device device,
			int chlNo , 
			int scsiId,
			int lunNo,
			boolean isFilter , 
			String hostID , 
			String mask , 
			String groupName , 
			int priority,
			boolean isBootable,
			int filterType,
			int writeMode) {
		ArrayList<MapEntry> tmps = new ArrayList<MapEntry>();
		MapEntry tmp;
		try {
			boolean enableFilter = device.supportFilter();
			boolean enableWWn = false,enableAdvIscsi=false;
			if (device.isLogicalChannelNumISCSI(chlNo)){
				if (isFilter){
					enableAdvIscsi = true;
				}
			}else{
				if (isFilter){
					enableWWn = true;
				}
			}
			// The filter-mapped checks are only made when the device supports filters, unlike
			// isLunMapped, which makes them whatever the filter support.
			if(device.isSimpleMapped(chlNo, scsiId, lunNo)==1) return null;
			if(device.isWildCardMapped(chlNo, scsiId, lunNo)==1) return null;
			if (enableFilter) {
				if (!isFilter) {
					//create unfilter map
					if (device.isFilterMapped(chlNo, scsiId, lunNo) == 1) {
						return null;
					}
				} else {
					//create filter map
					if (!device.isSupportNewFilter) {
						if (device.isFilterMappedByHostID(chlNo, scsiId, lunNo, hostID) == 1) {
							return null;
						}
					}
				}
			}
			if (device.isLogicalChannelNumISCSI(chlNo)) {
				String iScsiHexIdString = hostID;
				if (enableFilter){
					if (enableAdvIscsi) {
						if (device.isISCSI() && device.dataManager.getEIObjects(30).size() == 0) {
							return null;
						}
						if (device.isSupportNewFilter) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,isBootable?1:0, 
									iScsiHexIdString);
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								// Only the first value is checked for being negative; the list is
								// then sorted and every value, including any other negative, is
								// turned into an entry.
								int maxBLUN = 32;
								// Orders the candidate LUNs so values below maxBLUN come before
								// those at or above it, ascending within each side; e.g. [40, 3,
								// 33, 1] becomes [1, 3, 33, 40]. Each returned entry keeps this
								// order.
								Collections.sort(actualLuns, new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										if(((Integer) o1)<maxBLUN && ((Integer) o2)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										if(((Integer) o2)<maxBLUN && ((Integer) o1)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										return ((Integer) o1)-((Integer) o2);
									}  
								});
								for (int actualLun : actualLuns) {
									tmp = new MapEntry(
											(int)chlNo,
											(int)scsiId,
											(int)lunNo,
											actualLun,
											"",
											iScsiHexIdString,
											"FFFFFFFFFFFFFFFF",
											priority);
									tmps.add(tmp);
								}
								return tmps;
							}else{
								return null;
							}
						}else{
							// This is the old-filter constructor with no actual LUN; filterType
							// and writeMode are passed in place of one.
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									"",
									iScsiHexIdString,
									"FFFFFFFFFFFFFFFF",
									filterType,
									writeMode,
									priority);
							tmps.add(tmp);
							return tmps;
						}
					}else{
						if (device.isSupportNewFilter) {
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							
							if(actualLun<0) return null;
							else {
								tmp = new MapEntry(
										(int)chlNo,
										(int)scsiId,
										(int)lunNo,
										actualLun,
										"0",
										"0000000000000000",
										writeMode,
										0);
								tmps.add(tmp);
								return tmps;
							}
						}else{
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									"0",
									"0000000000000000",
									filterType,
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}
				}else{
					if (device.isSupportNewFilter) {
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						if(actualLun<0) return null;
						else {
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									actualLun,
									"0",
									"0000000000000000",
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}else{
						tmp = new MapEntry(
								(int)chlNo,
								(int)scsiId,
								(int)lunNo,
								"0",
								"0000000000000000",
								filterType,
								writeMode,
								0);
						tmps.add(tmp);
						return tmps;
					}
				}
			}
			/*
			 * wwn sas
			 */
			{
				String grpName = groupName;
				String strId = hostID;
				String strMask = mask;
				if (enableFilter) {
					if (enableWWn) {
	
						int a = strId.indexOf('(');
						if (a >= 0){
							strId = strId.substring(0,a-1);
						}
			
						if (strId.length() < 16) {
							// The padding is applied only to filtered WWN maps; other paths use
							// fixed all-zero ids and masks.
							strId = (new String("0000000000000000") + strId).substring(strId.length(), strId.length() + 16);
						}
						strId = strId.toUpperCase();
						if (strMask.length() < 16) {
							strMask = (new String("0000000000000000") + strMask).substring(strMask.length(), strMask.length() + 16);
						}
					}
				}
				if (device.isSupportNewFilter) {
					if (enableFilter) {
						if (enableWWn) {
							ArrayList<Integer> actualLuns = device.getAvailableHLunNumVec(
									chlNo, 
									scsiId, 
									lunNo,
									isBootable?1:0, 
									strId);
							if(actualLuns.size()>0&&actualLuns.get(0)>=0){
								int maxBLUN = 32;
								Collections.sort(actualLuns, new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										if(((Integer) o1)<maxBLUN && ((Integer) o2)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										if(((Integer) o2)<maxBLUN && ((Integer) o1)>=maxBLUN){
											return ((Integer) o2)-((Integer) o1);
										}
										return ((Integer) o1)-((Integer) o2);
									}  
								});
								for (int actualLun : actualLuns) {
									tmp = new MapEntry(
											(int)chlNo,
											(int)scsiId,
											(int)lunNo,
											actualLun,
											grpName,
											strId,
											strMask,
											priority);
									tmps.add(tmp);
								}
								return tmps;
							}else{
								return null;
							}
						}else{
							int actualLun = device.getAvailableHLunNum(
									chlNo, 
									scsiId, 
									lunNo,2, 
									"0000000000000000");
							if(actualLun<0) return null;
							else {
								tmp = new MapEntry(
										(int)chlNo,
										(int)scsiId,
										(int)lunNo,
										actualLun,
										"0000000000000000",
										"0000000000000000",
										writeMode,
										0);
								tmps.add(tmp);
								return tmps;
							}
						}
					}else{
						int actualLun = device.getAvailableHLunNum(
								chlNo, 
								scsiId, 
								lunNo,2, 
								"0000000000000000");
						if(actualLun<0) return null;
						else {
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									actualLun,
									"0000000000000000",
									"0000000000000000",
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}
				}else{
					if (enableFilter) {
						if (enableWWn) {
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									grpName,
									strId,
									strMask,
									filterType,
									writeMode,
									priority);
							tmps.add(tmp);
							return tmps;
						}else{
							tmp = new MapEntry(
									(int)chlNo,
									(int)scsiId,
									(int)lunNo,
									"0000000000000000",
									"0000000000000000",
									filterType,
									writeMode,
									0);
							tmps.add(tmp);
							return tmps;
						}
					}else{
						tmp = new MapEntry(
								(int)chlNo,
								(int)scsiId,
								(int)lunNo,
								"0000000000000000",
								"0000000000000000",
								filterType,
								writeMode,
								0);
						tmps.add(tmp);
						return tmps;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * Takes the RAID level from the first media extent whose logical drive can be found and maps
	 * it to a bit value, e.g. level 3 gives 16. If no drive is found, or the level is not listed,
	 * it returns 0. spareCnt is read but not used.
	 */
	public static int getPoolRaidLevel(SAS pool){
		LogicalDrive ld;
		int ret = 0;
		ArrayList meList = new ArrayList(pool.getBelongMediaExtent());
		SASMediaExtent me;
		int spareCnt = -1;
		int raidLev = -1;
		for (Iterator i = meList.iterator();i.hasNext();) {
			me = (SASMediaExtent)i.next();
			if ((ld = pool.device.getLDObject(me.getLdLvId())) != null) {
				spareCnt = ld.getSpareDriveCount();
				raidLev = ld.getRaidLevel();
				break;
			}else{
				continue;
			}
		}
		switch(raidLev){
			case 2:
				ret = 8;
				break;
			case 3:
				ret = 16;
				break;
			case 4:
				ret = 32;
				break;
			case 6:
				ret = 128;
				break;
			case 7:
				ret = 256;
				break;
		}
		return ret;
	}

    /**
	 * Unassign Remote VV Process
	 * 
	 * 1. Unassign remote VV (and the BAT used to create its SC)
	 * 2. Polling slave side SAS/SMP
	 * 		Polling Condition:
	 * 			SMP Uid != 0, SMP Dst/Src SMS Uid != 0
	 * 			SAS of the VV online
	 * 3. Polling master side SAS and remote disks
	 * 		Boolean Condition:
	 * 			SAS has been deleted
	 * 			All remote Disks not exist
	 *
	 * @param devMaster
	 * 		device the VV is assigned to, may be null
	 * @param devSlave
	 * 		device owning the VV
	 * @param vvUid
	 * 		VV uid
	 * @return
	 * 		0 on success, otherwise a negative error code
	 */
	public static int unAssignVV(Device devMaster, Device devSlave, long vvUid) {
		// Nothing to do counts as success: a VV that is not assigned remotely returns 0 before any
		// lookup.
		if(!devSlave.isVVAssignedRemote(vvUid)) {
			return 0;
		}
		// A VV cannot be unassigned from the device that owns it, so matching master and slave
		// uids are rejected with -7.
		if(devMaster != null && devMaster.uid == devSlave.uid) {
			Tool.printDebugMsg("Master device uid == Slave device uid");
			return -7;
		}
		
		SMS sms = null;
		SMP smp = null;
		long smpUid = 0;
		// smpUid stays 0 when there is no master, no SMS for the VV, or no SMP. The slave polling
		// below reads 0 as "no origin SMP to watch".
		if(devMaster != null && (sms=devMaster.getSMSByBATUid(vvUid)) != null &&
				(smp=sms.getSMP()) != null) {
			smpUid = smp.getSMPUid();
		}
		Tool.printDebugMsg("SMP ID: " + Long.toHexString(smpUid).toUpperCase());
		int ret = 0;
		String retStr = "";
		BAT vv = devSlave.getBATObject(vvUid);

		// Source VV not exist
		if(vv == null) {
			return -1;
		}

		BAT batForCreateSAS = vv.getBelongBATForCreateSAS();
		long batForCreateSASUid = 0;
		Tool.printDebugMsg("un-assign vv "+vv);
		if(batForCreateSAS!=null){
			Tool.printDebugMsg("un-assign bat for sc "+batForCreateSAS);
			batForCreateSASUid = batForCreateSAS.getBATUid();
		}
		
		long sasUid = 0 ;
		
		// sasUid stays 0 without a master or a BAT for the SC. Both polling loops then skip the
		// SAS checks and wait only on the SMP or the remote VV.
		if(devMaster != null && batForCreateSAS != null){
			// get sas Uid from bat
			SASMediaExtent me = devMaster.getSASMeObjectByMedaID(batForCreateSAS.getBATUid());
			Tool.printDebugMsg("Device: " + devMaster.uid + ", me " + me);

			if(me!=null){
				sasUid=me.getSASUid();
			}
		}		

		Tool.printDebugMsg("sasCreatedByVV "+Long.toHexString(sasUid).toUpperCase());
		
		// The unassign and both polling phases run only when the slave supports media extent
		// access. Otherwise the method returns 0 without changing anything.
		if(devSlave.supportMediaExtentAccess && devSlave.isVVAssignedRemote(vv.getBATUid())) {
			try {
				// Refresh failures are only logged, so the unassign below still runs on whatever
				// identifiers were loaded before.
				devSlave.initAllMediaExtentId();
				Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER " + new ArrayList(devSlave.dataManager.getEIObjects(42)));
				Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO " + new ArrayList(devSlave.dataManager.getEIObjects(43)));
			} catch (Exception ex) {
				Tool.printDebugMsg("Init All MediaExtentId fail ", ex);
			}
			try {
				devMaster.initRemoteMediaExtents();
				Tool.printDebugMsg("Device: " + devMaster.uid + ", Remote Media Extent "+ new ArrayList(devMaster.dataManager.getEIObjects(41)));
			} catch (Exception ex) {
				Tool.printDebugMsg("Init All RemoteDisk fail ", ex);
			}
			// Un-assign VV
			ArrayList meIds = devSlave.dataManager.getEIObjects(42);
			if(devSlave.isVVAssignedRemote(vv.getBATUid())) {
				Iterator list = meIds.iterator();
				while(list.hasNext())
				{
					MediaExtentId meId = (MediaExtentId)list.next();
					Tool.printDebugMsg("meId.getSubsystemUid() "+meId.getSubsystemUid());
					Tool.printDebugMsg("meId.getMediaExtentVolumeId() "+meId.getMediaExtentVolumeId());
					// Host info is cleared for both the VV and the BAT used to create its SC. A
					// failure sets ret to -1 but does not stop the loop, so the other matches are
					// still tried.
					if(meId.getMediaExtentVolumeId() == vv.getBATUid() ||
						(batForCreateSAS!=null && meId.getMediaExtentVolumeId() == batForCreateSAS.getBATUid())) {
						Tool.printDebugMsg("Un-assign VV "+meId);
						try {
							devSlave.unSetMediaExtendedHostInfo(meId.source);
						} catch (Exception ex) {
							Tool.printDebugMsg("Un Assign fail ", ex);
							ret = -1;
							retStr += ",Un-assign fail ";
						}
					}
				}
			}
		
			// Polling target SAS
			if(devSlave != null) {
				// The budget is 300000 ms, spent in 20000 ms steps, which allows at most 15 polls
				// (about 5 minutes). The step is subtracted in finally, so a poll that throws
				// still uses up time.
				int timeout = 300000;
				SMP newSMP = null;
				SAS sas = null;
				// While the VV is still assigned, each pass only reloads identifiers and sleeps.
				// The exit checks run only after the unassign has taken effect.
				do {
					// VV still assigned, reload its media extent identifiers
					if(devSlave.isVVAssignedRemote(vvUid)) {
						try {
							devSlave.initAllMediaExtentId();
							Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER " + new ArrayList(devSlave.dataManager.getEIObjects(42)));
							Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO " + new ArrayList(devSlave.dataManager.getEIObjects(43)));
						} catch (Exception ex) {
							Tool.printDebugMsg("Init All MediaExtentId fail ", ex);
						}
					}
					// VV no longer assigned
					else {
						// Stop polling when the SAS is online (if there is one) and the origin SMP
						// is gone or has lost its source/destination SMS, or on timeout
				        if( sasUid !=0 && sas !=null && sas.isOnline() && 
				        		(smpUid==0&&newSMP==null 
				        		|| smpUid!=0&&newSMP != null && (newSMP.getDstSMSUid()==0 || newSMP.getSrcSMSUid()==0)) || 
				        		timeout < 0) {
				            break;
				        }
						// Without a SAS to wait for, the exit depends only on the SMP: either
						// there was none to watch, or the watched SMP has lost a source or
						// destination SMS.
						if(sasUid==0 && (smpUid==0&&newSMP==null
							|| smpUid!=0&&newSMP != null && (newSMP.getDstSMSUid()==0 || newSMP.getSrcSMSUid()==0)) ||
							timeout < 0) {
				        	break;
				        }
					}
					try {
						try {
							Thread.sleep(20000);
						} catch (Exception ex) {}
						devSlave.initAllSASs();
						sas = vv.getBelongSAS();				
						// check origin SMP state
						if(smpUid != 0) {
							devSlave.initAllSMSAndSMP();
							newSMP = devSlave.getSMPObject(smpUid);
						}
						Tool.printDebugMsg("Polling SAS " + sas+ ", SMP " + newSMP + ", time " + timeout);
					} catch (Exception ex) {
						Tool.printDebugMsg("Polling SAS ", ex);
					} finally {
						timeout -= 20000;
					}
				} while(timeout > 0);
				// Check the polling result
				if (sasUid != 0 && (sas == null || sas != null && !sas.isOnline())) {
					ret = -2;
					retStr += ",Un-assign and polling SAS fail ";
				}
				// Origin SMP still has both source and destination SMS
				if (newSMP != null && newSMP.getDstSMSUid() != 0 && newSMP.getSrcSMSUid() != 0) {
					ret = -3;
					retStr += ",Un-assign and polling origin SMP fail ";
				}
			}
			
			// Polling remote side Media Extent
			if(devMaster != null) {
				RemoteMediaExtent rVV = null;
				RemoteMediaExtent rBAT = null;
				int timeout = 300000;
				SAS sas = null;
				// Keep polling while the SAS or the remote disks still exist, until timeout
				do {
					try {
						if(sasUid != 0) {
							devMaster.initAllSASs();
						}
						devMaster.initAllSMSAndSMP();
						devMaster.initRemoteMediaExtents();
						sas = devMaster.getSASObject(sasUid);
						Tool.printDebugMsg("Polling Master SAS " + sas+ ", time " + timeout);
						Tool.printDebugMsg("Remote Media Extent "+ new ArrayList(devMaster.dataManager.getEIObjects(41)));
						// The SAS must be gone and both remote disks must be absent. Because of
						// short-circuiting, rBAT is looked up only after rVV is found to be null.
						if(sasUid != 0 && sas == null && (rVV = devMaster.getRemoteMeByAffId(vvUid)) == null && (rBAT = devMaster.getRemoteMeByAffId(batForCreateSASUid)) == null || 
								timeout < 0) {
							break;
						}
						// When there is no SAS, only the remote VV has to disappear. The BAT's
						// remote disk is not checked.
						if(sasUid == 0 && (rVV = devMaster.getRemoteMeByAffId(vvUid)) == null || 
							timeout < 0) {
							break;
						}
						try {
							Thread.sleep(20000);
						} catch (Exception ex) {
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}finally {
						timeout -= 20000;
					}
				} while(timeout > 0);
				// Check the polling result
				if (sas != null) {
					ret = -5;
					retStr += ",Un-assign and polling SAS fail ";
				}
				if (rVV != null || rBAT != null) {
					ret = -6;
					retStr += ",Un-assign and polling remote disk fail ";
				}
				Tool.printDebugMsg("SASs "+new ArrayList(devMaster.dataManager.getEIObjects(20)));
				Tool.printDebugMsg("SMPs "+new ArrayList(devMaster.dataManager.getEIObjects(32)));
				Tool.printDebugMsg("RDisks "+new ArrayList(devMaster.dataManager.getEIObjects(41)));
			}
			
			Tool.printDebugMsg("unassign fail "+ret+", retStr "+retStr);
			return ret;
		}
		return 0;
	}  
    
	/**
	 * Delete SMP and SMS
	 * 
	 * @param devList
	 * 		devices to look up source/destination objects in
	 * @param smp
	 * 		SMP object
	 * @param bForceUnassign
	 * 		whether the destination VV is unassigned after deleting the destination SMS
	 *
	 * @return operation status, 0 on success
	 */
	public static int delSMPAndSMSProcess(ArrayList<Device> devList, SMP smp, boolean bForceUnassign) {
		String agentIP = smp.device.getAgent().ip;
		int deviceUid = smp.device.uid;
		smp.getSrcSMSUid();
		BAT batForCreateSAS = null;
		boolean unassignDest = false;
		Device dev = null;
		
		SMP dsmp = null;
		int destUid = smp.getDstSMSSubsytemUid();
		Device dstDev = QuickFunc.getDeviceByUid(devList, destUid);
		// SMP destination not local, get the SMP from the destination device
		if(smp.getDstSMSUid() == 0 && destUid != 0) {
			dsmp = getSMPObjectByDeviceUid(devList, destUid, smp.getSMPUid());
		}
		
		// Both migration checks run before anything is deleted. In either case -100 is returned
		// and nothing is changed.
		if(!isStorageTieringEISupport(smp.device) && isDeviceMigrationInProgress(smp.device))
			return -100;
		if(dsmp != null && !isStorageTieringEISupport(dsmp.device) && isDeviceMigrationInProgress(dsmp.device))
			return -100;
		Tool.printDebugMsg("dest VSMDeviceMgr " + dstDev);
		
		// The SMS references are taken before the SMP is deleted so that they can still be used
		// for cleanup afterwards. The destination falls back to the remote copy's remoteDstSMS.
		SMS tempSrcSMS = (smp.sourceSMS == null)?smp.remoteSrcSMS:smp.sourceSMS;
		SMS tempDstSMS = smp.destinationSMS == null? (dsmp == null ? null : dsmp.remoteDstSMS): smp.destinationSMS;
		try {
			delSMPProcess(smp);			
		} catch (Exception ex) {
			Tool.printDebugMsg("Del SMP fail ", ex);
			return -1;
		}
		
		if(dsmp != null) {
			try {
				delSMPProcess(dsmp);
			} catch (Exception ex) {
				Tool.printDebugMsg("Del dst SMP fail ", ex);
				return -2;
			}
		}
		
		if (tempSrcSMS != null) {
			Tool.printDebugMsg("tempSrcSMS "+tempSrcSMS.getSMSIdString());
		}
		Tool.printDebugMsg("smps 2 "+smp.device.dataManager.getEIObjects(32)+", code "+smp.device.dataManager.getEIObjects(32).hashCode());
		if (tempSrcSMS != null) {
			Tool.printDebugMsg("SrcSMS is still Src ? "+smp.device.isSrcSMSObject(tempSrcSMS.getSMSUid()));
		}
		// Delete the source SMS once it is no longer a source
		if (tempSrcSMS != null && !smp.device.isSrcSMSObject(tempSrcSMS.getSMSUid())) {
			Tool.printDebugMsg("Del Src SMS "+tempSrcSMS.getSMSIdString());
			try {
				if(!isStorageTieringEISupport(tempSrcSMS.device) && isDeviceMigrationInProgress(tempSrcSMS.device))
					return -3;
				
				delSMSProcess(tempSrcSMS, getDeviceByUid(devList, smp.device.uid));
			} catch (Exception ex) {
				Tool.printDebugMsg("Del SMS fail ", ex);
				return -3;
			}
		}

		// Check whether target side exist
		RemoteMediaExtent remoteMe = null;
		if(tempDstSMS != null) remoteMe = getRemoteMeByAffId(devList, tempDstSMS.getAffLogicalMediaId());
		
		if(remoteMe != null) {
			// If a remote disk exists but the destination device is not in devList, 0 is returned
			// and the destination SMS is left in place.
			if(dstDev == null) {
				return 0;
			} 
			// unassignDest becomes true only when the destination VV is assigned remotely and
			// bForceUnassign is set.
			if(dstDev.isVVAssignedRemote(tempDstSMS.getAffLogicalMediaId())&& !bForceUnassign) {
				unassignDest = false;
			}
			if(dstDev.isVVAssignedRemote(tempDstSMS.getAffLogicalMediaId())&& bForceUnassign) {
				unassignDest = true;
			}
		}
		
		if (tempDstSMS != null) {
			Tool.printDebugMsg("Del Dst SMS "+tempDstSMS.getSMSIdString());
			try {
				Device slaveDev = destUid != 0 ? QuickFunc.getDeviceByUid(devList, destUid) : smp.device;
				delSMSProcess(tempDstSMS, slaveDev);
			} catch (Exception ex) {
				Tool.printDebugMsg("Del dest SMS fail ", ex);
			}
			// Unassign the destination VV from its master device
			if(unassignDest && (destUid != 0)) {
				int ret = 0;
				ExtendedHostInfo extHostInfo = dstDev.getMeHostInfo(tempDstSMS.getAffLogicalMediaId());
				Device masterDevice = null;
				Device masterMgr = null;
				// masterDevice stays null when there is no host info or its subsystem is not in
				// devList. unAssignVV then skips the master-side steps.
				if(extHostInfo != null && 
						(masterMgr = getDeviceByUid(devList, extHostInfo.getHI_subsystemUid())) != null) {
					masterDevice = masterMgr;
				}
				// Any nonzero unAssignVV code is passed straight to the caller.
				if((ret = unAssignVV(masterDevice, dstDev, tempDstSMS.getAffLogicalMediaId())) != 0) {
					return ret;
				}
			}
		}
		
		return 0;
	}
	
	/**
	* Get Remote Subsystem Id from SMP
	*/
	public static int getRemoteSubsystemUid(SMP smp) {
		return smp.getDstSMSSubsytemUid();
	}
	
	/**
	 * Create/Setup SMS Flow
	 * 
	 * BAS -> BAT -> SC -> SMS
	 * 
	 * 1.Create BAS, BAT and SC when the VV has no BAT for creating SC
	 * 2.If supportTiering, complete the tier attributes of the BAS
	 * 3.Create the SMS if it does not exist
	 *
	 * @return SMS uid, or a negative error code
	 */
	public static long createSMS(BAT vv, boolean supportTiering) throws JobException {
		// For a virtual snapshot, work on its own virtual volume
		BAT si = null;
		// For a snapshot, the BAS, BAT and SC are built for the owning VV, but the SMS is keyed on
		// the snapshot's own BAT uid.
		if(vv.isVirtualSnapshot()) {
			si = vv;
			vv = si.getOwnVirtualVol();
		}
		BAT bat = vv.getBelongBATForCreateSAS();
		Tool.printDebugMsg("bat for create sas "+bat);
		Device device = vv.device;
		if(bat==null){
			Tool.printDebugMsg("BATs "+new ArrayList(device.dataManager.getEIObjects(23)));
		}
		SMS sms = null;
		// An existing SAS is looked up only when a BAT for the SC already exists. A freshly
		// created BAT gets its SAS from createSCByVV below.
		SAS belongSAS = bat == null ? null : vv.getBelongSAS();
		BAS bas = null;
		if(bat==null){
			long setActBATID = -1;
			// BAS
			try {
				Tool.printDebugMsg("Create BAS ");
				bas = device.createAndGetBAS(vv.getSASUid(), 0, 0, (byte)9, device.getMaxBATPerBAS());
				Tool.printDebugMsg("Polling create BAS for VV , bas "+bas);
				// This polls every second with no timeout until the create/delete state is
				// nonzero.
				while(bas.getCreateDeletState() == 0) {
					Thread.sleep(1000);
					device.updateBAS(bas, false);
					Tool.printDebugMsg("Polling create BAS for VV , bas "+bas);
				}			

				bas.setAttribute(dataServiceCode.virtualObjAttribute[23], vv.getBATIdString());
				Tool.printDebugMsg("createBATForSC, supportTiering " + supportTiering);
			} 
			catch (Exception ee)
			{
				Tool.printDebugMsg("Create BAS fail ", ee);
				// operation is in progress
				if(ee instanceof EIException && ((EIException)ee).status==1)
				{
					throw new JobException(1, "message_operationIsInProgress");
				}
				return -1;
			}
			// A failure to turn off preallocation is only logged, and BAT creation goes on.
			try {
				bas.setPreallocate(false);
			} catch(Exception ex) {
				Tool.printDebugMsg("bas " + bas.getBASIdString() + " set pre-alloc failed ", ex);
			}
			// BAT, for volume
			Tool.printDebugMsg("Create BAT ");
			Tool.printDebugMsg("Create BAT, bas "+bas.getBASIdString());
			long vvContainerReq = device.getVVContainerReqSize(vv);
			try {
				bat = device.createAndGetBAT(bas.getBASUid(), 0, vvContainerReq, "");
				Tool.printDebugMsg("VV operation status " + bat);
				while(bat.isCreatingOrDeleting()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					device.updateBAT(bat, false);
					Tool.printDebugMsg("VV operation status " + bat);
				}
				
				setActBATID = device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
				// The new BAT's id is recorded on the VV's own BAS under the VVForSC key.
				vv.getOwnBAS().setAttribute(dataServiceCode.EonstorDSAttribute.VVForSC.getAttributeKey(), bat.getBATIdString());
			} catch(Exception ex) {
				Tool.printDebugMsg("Create BAT fail ", ex);
				// operation is in progress
				if (ex instanceof EIException && ((EIException) ex).status == 1) {
					throw new JobException(1, "message_operationIsInProgress");
				}
				return -2;
			}
		}	
		if(bat != null && supportTiering) {
			// A failure to complete the tier attributes is only logged and does not stop SMS
			// creation.
			if (completeBASTierAttribute(bat.getOwnBAS()) != 0 && bat.getOwnBAS() != null) {
				Tool.printDebugMsg("basForSC " + bat.getOwnBAS().getBASIdString() + ", completeBASTierAttribute fail ");
			}
		}
		
		// Get Src SAS, create it if missing
		try
		{
			if(bat !=null)
			{
				Tool.printDebugMsg("belongBAT.getSASUid() " + Long.toHexString(bat.getSASUid())+", belongBAT.getBASUid() " + Long.toHexString(bat.getBASUid())+", belongBAT.getBATUid() " + Long.toHexString(bat.getBATUid()));
				Tool.printDebugMsg("belong SAS (SC for Pair) " + belongSAS);
				Tool.printDebugMsg("vv " + vv.getBATIdString() + ", size " + vv.getSize() + ", bat " + bat.getBATIdString() + ", size " + bat.getSize());
				if(belongSAS == null) {
					belongSAS = createSCByVV(device, 0, bat.getSASUid(), bat.getBASUid(), 0, bat.getSize(), "");
					Tool.printDebugMsg("Create Src SAS OK " + belongSAS);
				}
			}
		}
		catch (Exception ex) 
		{
			Tool.printDebugMsg("Create SAS fail ", ex);
			// operation is in progress
			if (ex instanceof EIException && ((EIException) ex).status == 1) {
				throw new JobException(1, "message_operationIsInProgress");
			}
			return -3;
		}
		
		// Create Src SMS
		try {
			// An existing SMS is reused, so calling this again does not create a duplicate.
			if((sms = device.getSMSByBATUid(si!=null?si.getBATUid():vv.getBATUid())) == null) 
			{
				sms = device.createAndGetSMS(belongSAS.getSASUid(), si!=null?si.getBATUid():vv.getBATUid(), 0, 0, 0);
				// operation status polling
				while(sms.getCreateDeletState() == 0)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					device.refreshEIObjectData(sms);
					Tool.printDebugMsg("Polling SMS "+sms+", CreateDeletState "+sms.getCreateDeletState());
				}
				// wait until the SMS shows up in the data manager
				int timeout = 180000;
				while(timeout > 0 && device.getSMSObject(sms.getSMSUid()) == null) {
					try {
						device.initAllSMS(belongSAS.getSASUid());
					} catch(Exception ex) {
						Tool.printDebugMsg("initAllSMS failed ", ex);
					}
					
					try {
						Thread.sleep(5000);
						timeout -= 5000;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Tool.printDebugMsg("Polling targetSMS for dataManager: "+sms.getSMSIdString()+", timeout: "+timeout);
				}
			}
		}
		catch (Exception ex) {
			Tool.printDebugMsg("Create SMS fail ", ex);
			if (ex instanceof EIException && ((EIException) ex).status == 1) {
				throw new JobException(1, "message_operationIsInProgress");
			}
			return -4;
		}
		
		Object obj = device.getSMSObject(sms.getSMSUid());
		// If the SMS is still not in the data manager after the wait, -4 is returned, the same
		// code as a create failure.
		if(obj == null) {
			Tool.printDebugMsg("Create SMS fail and not found sms ");
			return -4;
		}
		
		// On success the return value is the SMS uid, which callers tell apart from the negative
		// error codes.
		return sms.getSMSUid();
	}


	public static BAT createBATForSC(Device device, BAT vv, long SASUid, Boolean setTier, BAT srcVol) throws JobException {
		BAS bas = null;
		BAT bat = null;
		boolean supportIR = false;

		try {
			Tool.printDebugMsg("Create BAS for VV ");
			// A SASUid of 0 means "use the SAS of the VV".
			bas = device.createAndGetBAS(
					SASUid == 0 ? vv.getSASUid() : SASUid,
					0, // intelligentRebuild
					0,
					9,
					device.getMaxBATPerBAS());

			Tool.printDebugMsg("Polling create BAS for VV , bas " + bas);
			// A create/delete state of 0 means creation is still pending. Polls every 500 ms, with
			// no timeout.
			while (bas.getCreateDeletState() == 0) {
				Thread.sleep(500);
				device.updateBAS(bas, false);
				Tool.printDebugMsg("Polling create BAS for VV , bas " + bas);
			}

			// set createSASFor
			bas.setAttribute(dataServiceCode.virtualObjAttribute[23], vv.getBATIdString());
		} catch (Exception ee) {
			Tool.printDebugMsg("Create BAS fail ", ee);
			// Status 1 is reported as an operation already in progress. Every other failure
			// becomes a generic create failure, worded by device type.
			if (ee instanceof EIException) {
				if (((EIException) ee).status == 1) {
					throw new JobException(1, "message_operationIsInProgress");
				}
			}
			if (device != null) throw new JobException(1, device.isESVA() ? "message_createVVFailed" : "message_createPartFailed");
			else throw new JobException(1, "message_createVVFailed");

		}
		try {
            // Failure to turn off preallocation is only logged and does not stop the BAT creation.
            bas.setPreallocate(false);
        } catch (Exception ex) {
		    Tool.printDebugMsg("bas " + bas.getBASIdString() + " set pre-alloc failed ", ex);
        }
		int purgeId = 0;
		try {
			bat = device.createAndGetBAT(
					bas.getBASUid(),
					0, device.getVVContainerReqSize(vv),
					""
					);

			Tool.printDebugMsg("VV operation status " + bat);
			while (bat.isCreatingOrDeleting()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.updateBAT(bat, false);
				Tool.printDebugMsg("VV operation status " + bat);
			}
			device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, purgeId);

			// set createSASFor
			vv.getOwnBAS().setAttribute(dataServiceCode.EonstorDSAttribute.VVForSC.getAttributeKey(), bat.getBATIdString());

			// Records the source BAS only when the source volume lives on a different device than
			// the VV.
			if (!supportIR && srcVol != null && vv != null && srcVol.device.uid != vv.device.uid) {
				bat.setAttribute(dataServiceCode.EonstorDSAttribute.SrcBASForVV.getAttributeKey(), srcVol.getOwnBAS().getBASIdString());
			}

		} catch (Exception ex) {
			Tool.printDebugMsg("Create VV/BAT fail ", ex);
			if (ex instanceof EIException) {
				if (((EIException) ex).status == 1) {
					throw new JobException(1, "message_operationIsInProgress");
				}
			}
			if (device != null) throw new JobException(1, device.isESVA() ? "message_createVVFailed" : "message_createPartFailed");
			else throw new JobException(1, "message_createVVFailed");
		}

		return bat;
	}

	public static BAT getBATForContainer(Device device, BAT targetVV) {
		BAT bat = null;

		//-----------------------------
		// 1. Look for BAS
		//-----------------------------
		ArrayList basList = new ArrayList(device.dataManager.getEIObjects(22));

		for (Iterator i = basList.iterator(); i.hasNext();) {
            BAS bas = (BAS) i.next();

			// Matches the attribute that createBATForSC stores on the new BAS. The first matching
			// BAS that holds at least one BAT decides the result. Returns null when none matches.
			if (bas.getVVForCreateSASAttribute().equals(targetVV.getBATIdString())) {
    			ArrayList belongBATs = bas.getBelongBAT();

    			if (belongBATs.size() != 0) {
    				return (BAT) belongBATs.get(0);
    			}

			}
		}

		return bat;
	}

	/*
	 * Remote VV attached local
	 *  - Should create SMS if it is not exported
	 */
	public static long createSMS(BAT srcVV, BAT vv, boolean supportIR, boolean supportTiering) throws JobException {
		// With intelligent rebuild support, the work is handed to the two-argument overload, and
		// none of the source-side steps below run.
		if (supportIR) {
			return QuickFunc.createSMS(vv, supportTiering);
		}

		Device targetDevice = vv.device;
		Device srcDevice = srcVV.device;
		boolean isMasterSlaveTheSameDevice = true;

		if (srcVV != null && srcVV.device.uid != vv.device.uid) {
			isMasterSlaveTheSameDevice = false;
		}

		// Assign
		if (QuickFunc.assignBATToRemote(srcDevice, targetDevice, vv.getBATUid(), 0) != 0) {
			throw new JobException(1, "message_ScanRemoteTimeOut");
		}


		BAT belongBAT = null;

		//-----------------------------
		// 1. Look for BAS
		//-----------------------------
		if ((belongBAT = getBATForContainer(srcDevice, vv)) == null) {
			Tool.printDebugMsg("Create target BAT for container on source side");

			belongBAT = createBATForSC(srcDevice, vv, srcVV.getSASUid(), supportTiering, srcVV);
		}

		Tool.printDebugMsg("belongBAT: " + belongBAT);


		// 2. Check bas atrribute and set mapping
		SAS targetBelongSAS = null;

		if (belongBAT != null) {
			// A failure to complete the tier attributes is only logged; creation continues.
			if (supportTiering && completeBASTierAttribute(belongBAT.getOwnBAS()) != 0) {
				if (belongBAT.getOwnBAS() != null) {
					Tool.printDebugMsg("basForSC " + belongBAT.getOwnBAS().getBASIdString() + ", completeBASTierAttribute fail ");
				}
			}

			targetBelongSAS = belongBAT.getBelongSAS();

			try {
				//-----------------------------
				// 3. Create SC (SAS) from VV
				//-----------------------------
				if (targetBelongSAS == null) {
					Tool.printDebugMsg("Create target container on source side");

					targetBelongSAS = createSCByVV(srcDevice, 0, belongBAT.getSASUid(), belongBAT.getBASUid(), 0, belongBAT.getSize(), "");
				}
				Tool.printDebugMsg("sas belong target vv " + targetBelongSAS);

			} catch (Exception ex) {
				Tool.printDebugMsg("Create SAS fail ", ex);
				if (ex instanceof EIException) {
					if (((EIException) ex).status == 1) {
						throw new JobException(1, "message_operationIsInProgress");
					}
				}
				// Return codes: -3 when the container SAS could not be created, -4 when SMS
				// creation failed. Otherwise the SMS uid is returned.
				return -3;
			}
		}

		SMS sms = null;
		try {
			//-----------------------------
			// 4. Check SMS for VV
			//-----------------------------
			if ((sms = srcDevice.getSMSByBATUid(vv.getBATUid())) == null ||
				(sms != null && sms.getSASUid() != targetBelongSAS.getSASUid())) {
				sms = srcDevice.createAndGetSMSfromRemoteMe(targetBelongSAS.getSASUid(), vv.getBATUid(), 0, 0, 0);

				Tool.printDebugMsg("targetSMS " + sms);
				while (sms.getCreateDeletState() == 0) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					srcDevice.refreshEIObjectData(sms);
					Tool.printDebugMsg("Polling targetSMS.getCreateDeletState() " + sms.getCreateDeletState());
				}

				int timeout = 180000;
				// A new SMS can exist before the data manager lists it. This reloads all SMS of
				// the SAS every 5 s for up to 180000 ms, i.e. 36 tries. An interrupted sleep does
				// not use up budget.
				while (timeout > 0 && srcDevice.getSMSObject(sms.getSMSUid()) == null) {
					try {
						srcDevice.initAllSMS(targetBelongSAS.getSASUid());
					} catch (Exception ex1) {
						Tool.printDebugMsg("initAllSMS failed ", ex1);
					}
					try {
						Thread.sleep(5000);
						timeout -= 5000;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Tool.printDebugMsg("Polling targetSMS for dataManager: " + sms.getSMSIdString() + ", timeout: " + timeout);
				}
			}

		} catch (Exception ex) {
			Tool.printDebugMsg("Create SMS fail ", ex);
			if (ex instanceof EIException) {
				if (((EIException) ex).status == 1) {
					throw new JobException(1, "message_operationIsInProgress");
				}
			}
			return -4;
		}


		return sms.getSMSUid();
	}



	/*
	 * Create SC (SAS) from BAT (VV) on other device
	 */
	public static SAS createSCByVV(Device dev, long SASUid, long SASUidForFileId /* SASUid of vv */, long BASUidOrSASFileId /* BASUid of vv */, long MEOffset, long MESize, String sasName) throws Exception {
		SAS sas = null;

		try {
			sas = dev.createAndGetSAS((SASUid == 0 ? 0 : SASUid),
					0,
					SASUidForFileId, BASUidOrSASFileId, MEOffset, MESize,
					0, // reservation configuration
					0,
					sasName // Sas name
					);

			Tool.printDebugMsg("SAS created by VV " + sas);
			// Waits in 1 s steps for the SAS to leave create state 0. Refresh errors are ignored,
			// so a failing device keeps the loop running.
			while (sas.getCreateDeleteState() == 0) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				try {
					dev.updateSAS(sas, false);
				} catch (Exception e2) {
				}
				Tool.printDebugMsg("Polling SAS created by VV " + sas.getSASIdString() + ", status " + sas.getStatus());
			}

			// For an online SAS, each media extent is polled until it is online and no tiered
			// migration is in progress. The do-while makes every extent wait at least one second,
			// even if it is ready already.
			if (sas.isOnline()) {
				dev.refreshMediaExtents(sas.getSASUid());
				/* check migration */
				ArrayList<SASMediaExtent> belongMEs = sas.getBelongMediaExtent();
				for (SASMediaExtent sasMe : belongMEs) {
					do {
						try {
							Thread.sleep(1000);
						} catch (Exception e2) {
						}
						try {
							dev.updateSASMediaExtent(sasMe);
						} catch (Exception e2) {
						}
						Tool.printDebugMsg("Polling SASMe " + sas.getSASIdString() + ", migrateInProgress " + sasMe.isMETieredMigrationInProgress() + ", online " + sasMe.isOnline());
					} while (sasMe.isMETieredMigrationInProgress() || !sasMe.isOnline());

				}
			}

		} catch (Exception ex) {
			throw ex;
		}

		return sas;
	}




	/*
	 * Assign VV from slave to master
	 */
	public static int assignVVToRemote(Device devMaster, Device devSlave, long vvUid, long sasUid) {
		// Passes 0 as target SMS uid, so the SMS is taken from the VV's belonging SAS.
		return assignVVToRemote(devMaster, devSlave, vvUid, sasUid, 0);
	}

	/*
	 * Assign VV from slave to master
	 */
	public static int assignVVToRemote(Device devMaster, Device devSlave, long vvUid, long sasUid, long targetSMSUid) {
		int ret = 0;

		// Missing devices are not treated as an error: the result is 0.
		if (devMaster == null || devSlave == null) return ret;

		Tool.printDebugMsg("Device " + devSlave.uid + " assign to " + devMaster.uid);
		long startTime = System.currentTimeMillis();
		BAT vv = null;
		// wait up to one minute for the VV to show up on the slave
		while (true) {
			vv = devSlave.getBATObject(vvUid);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}

			if (vv == null) {
				if (System.currentTimeMillis() - startTime < 60000) {
					continue;
				}
			}

			break;
		}



		// Assignment only applies between two different devices that both support media extent
		// access. Otherwise the method returns 0 without doing anything.
		if (vv != null && devMaster.uid != devSlave.uid) {
			if (devMaster.supportMediaExtentAccess && devSlave.supportMediaExtentAccess) {

				// check if devSlave is assigned remote before
				if (!devSlave.isVVAssignedRemote(vv.getBATUid())) {
					try {
						devSlave.initAllMediaExtentId();
					} catch (Exception ex1) {
						Tool.printDebugMsg("Init All MediaExtentId fail ", ex1);
					}
					ArrayList meIds = devSlave.dataManager.getEIObjects(42);

					BAT batForCreateSAS = null;
					// Repeats every second, refreshing all BATs, until the VV reports a BAT for
					// creating its SAS. This loop has no timeout.
					do {
						try {
							devSlave.refreshAllBATs();
						} catch (Exception e) {
						}

						batForCreateSAS = vv.getBelongBATForCreateSAS();

						Tool.printDebugMsg("batForCreateSAS " + batForCreateSAS);

						try {
							Thread.sleep(1000);
						} catch (Exception ex1) {
                        }
					} while (batForCreateSAS == null);

					Tool.printDebugMsg("batForCreateSAS " + batForCreateSAS);

					long batForCreateSASUid = batForCreateSAS.getBATUid();

					SAS belongSAS = vv.getBelongSAS();
					Tool.printDebugMsg("SASs " + new ArrayList(vv.device.dataManager.getEIObjects(20)));
					Tool.printDebugMsg("belongSAS " + belongSAS);
					SMS sms = null;
					// A nonzero sasUid from the caller takes precedence; otherwise the VV's own
					// SAS is used, or 0 if it has none.
					long SASUid = (sasUid == 0 ? (belongSAS == null ? 0 : belongSAS.getSASUid()) : sasUid);
					long SMSUid = 0;
					if (targetSMSUid == 0) {
						// Without an explicit target, the first SMS of the belonging SAS is used.
						// 0 means no SMS is expected, which selects the second exit condition of
						// the poll below.
						SMSUid = (belongSAS != null && belongSAS.getBelongSMS().size() > 0) ?
								(sms = ((SMS) belongSAS.getBelongSMS().get(0))) != null ? sms.getSMSUid() : 0 : 0;
					} else {
						SMSUid = targetSMSUid;
					}

					///
					/// 1. Set MediaExtendedHostInfo
					///
					Tool.printDebugMsg("SAS created by BAT " + Long.toHexString(SASUid).toUpperCase());
					// The first pass publishes the master as host for the VV's own media extents.
					// The second pass does the same for the extents of the container BAT. On iSCSI
					// links the master's host channel IP is passed as well.
					for (Iterator list = meIds.iterator(); list.hasNext();) {
						MediaExtentId meId = (MediaExtentId) list.next();
						Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
						Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());

						if (meId.getMediaExtentVolumeId() == vv.getBATUid()) {
							try {
								devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid,
										checkAssignForIscsi(devMaster, devSlave) ? devMaster.getHostChlIpAddress() : null,
										null);
								Tool.printDebugMsg("Set Media Extent host info command successfully. (VV)");
							} catch (Exception ex) {
								Tool.printDebugMsg("Assign VV failed ", ex);
							}
						}
					}

					for (Iterator list = meIds.iterator(); list.hasNext();) {
						MediaExtentId meId = (MediaExtentId) list.next();
						Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
						Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());

						if (meId.getMediaExtentVolumeId() == (batForCreateSASUid)) {
							try {
								devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid,
										checkAssignForIscsi(devMaster, devSlave) ? devMaster.getHostChlIpAddress() : null,
										null);
								Tool.printDebugMsg("Set Media Extent host info command successfully. (container)");
							} catch (Exception ex) {
								Tool.printDebugMsg("Assign container failed ", ex);
							}
						}
					}

					///
					/// 2. Get the remote VV and CmdRM
					///
					int timeout = 1200000; // 20min
					SAS sas = null;
					sms = null;

					RemoteMediaExtent rVV = null;
					RemoteMediaExtent rBAT = null;

					// Ends early once the SAS is online and both remote extents are visible. When
					// an SMS is expected (SMSUid != 0), it must also be mounted (mount state 1).
					// Each round sleeps 10 s and the finally block always takes 10000 off the
					// budget, even when a refresh throws, so 1200000 gives at most 120 rounds.
					while (timeout > 0) {
						if (sas != null &&
								sas.isOnline() &&
								SMSUid != 0 &&
								sms != null &&
								sms.getMountState() == 1 &&
								(rVV = devMaster.getRemoteMeByAffId(vvUid)) != null &&
								(rBAT = devMaster.getRemoteMeByAffId(batForCreateSASUid)) != null
								) {
							break;
						} else if (sas != null &&
								sas.isOnline() &&
								SMSUid == 0 &&
								(rVV = devMaster.getRemoteMeByAffId(vvUid)) != null &&
								(rBAT = devMaster.getRemoteMeByAffId(batForCreateSASUid)) != null
								) {
							break;
						} else {
							try {
								try {
									Thread.sleep(10000);
								} catch (Exception ex1) {

								}

								devMaster.initAllSASs();

                                // refresh SMS from SAS
								devMaster.initAllSMS(SASUid);

								devMaster.initRemoteMediaExtents();

								Tool.printDebugMsg("SAS created by BAT " + SASUid);
								sas = devMaster.getSASObject(SASUid);
								sms = devMaster.getSMSObject(SMSUid);
								if (sms != null) Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SMS " + sms + ", status " + sms.getStatus() + ", MountState " + sms.getMountStateString());
								Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SAS " + sas + ", time " + timeout);
							} catch (Exception ex) {
								Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SAS " , ex);
							} finally {
								timeout -= 10000;
							}
						}
					}

					Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER " + new ArrayList(devSlave.dataManager.getEIObjects(42)));
					Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO " + new ArrayList(devSlave.dataManager.getEIObjects(43)));
					Tool.printDebugMsg("Device: " + devMaster.uid + ", MEDIA_EXTENT " + new ArrayList(devMaster.dataManager.getEIObjects(41)));

					// The checks run in order and each overwrites ret, so a missing rBAT (-3) wins
					// over a missing rVV (-2), which wins over an offline or absent SAS (-1). 0
					// means every part was found.
					if (sas == null || (sas != null && !sas.isOnline())) {
						ret = -1;
					}
					if (rVV == null) {
						ret = -2;
						Tool.printDebugMsg("Polling rVV failed, ret " + ret);
					}
					if (rBAT == null) {
						ret = -3;
						Tool.printDebugMsg("Polling rBAT failed, ret " + ret);
					}
					Tool.printDebugMsg("ret " + ret + ", sas " + sas + ", rVV " + rVV + ", rBAT " + rBAT);
					return ret;
				}
			}

			Tool.printDebugMsg("devSlave is VV Assigned Remote:" + devSlave.isVVAssignedRemote(vv.getBATUid()));

		} else {
			// Logs the slave's BAT list to help diagnose a VV uid that never appeared.
			ArrayList BATs = new ArrayList(devSlave.dataManager.getEIObjects(23));
			Tool.printDebugMsg("devSlave vvList:" + BATs);
			Tool.printDebugMsg("assignVVToRemote vv(" + vvUid + ") is not found");
		}

		return ret;
	}



    public static class initAgents extends SwingWorker<Object, Object> {

        Map agentListForFlush;
        ArrayList<BAT> batList;

        public initAgents(Map agentListForFlush, ArrayList<BAT> batList) {
            this.agentListForFlush = agentListForFlush;
            this.batList = batList;
        }


        protected void done() {
            try {
                super.get();
                System.err.println("initAgents done");
            } catch (Exception ex) {
                Tool.printDebugMsg("", ex);
            }
        }

        @Override
        protected Object doInBackground() throws Exception {

            // batList must be non-empty, because a size of 0 makes this division throw. Each BAT
            // adds an equal share of progress: with 3 BATs the share is 33, so progress reaches 99
            // and the final setProgress(100) fills the gap.
            int prog = 100 / batList.size(), ttprog = 0;
            for (int i = 0; i < batList.size(); i++) {

                setProgress(ttprog);
                BAT bat = batList.get(i);


                if (!bat.getFlushInformationAttribute().equals("")) {
                    String[] flush = bat.getFlushInformation();

                    for (int j = 0; j < flush.length; j++) {
                        Tool.printDebugMsg("flush agent args: " + flush[j]);


                        // The first comma-separated field of each flush entry is the agent IP.
                        // splitWithNullString keeps a trailing empty field, so args[0] exists even
                        // for an entry like "ip,".
                        String[] args = QuickFunc.splitWithNullString(flush[j], ",");

                        InitAgentSwingWorker task = new InitAgentSwingWorker(agentListForFlush, args[0]);

                        task.execute();

                        try {
                            // Waiting on each worker in turn means every agent is in
                            // agentListForFlush before the mapping pass below reads it.
                            task.get();
                            System.err.println("InitAgentSwingWorker done");
                            task.getAgent();

                        } catch (Exception ex) {
                            Tool.printDebugMsg("", ex);
                        }

                    }
                }

                ttprog += prog;
            }

            setProgress(100);
            ArrayList devMgrList = null;
            HashMap<String, ArrayList<Long>> mapped = new HashMap();

            for (int i = 0; i < batList.size(); i++) {
                long mediaId = batList.get(i).getBATUid();
                // This copy is taken after all InitAgentSwingWorker runs have finished, so it
                // includes agents added during this call.
                ArrayList agentList = new ArrayList(agentListForFlush.values());

                for (int j = 0; j < agentList.size(); j++) {
                    Agent agent = (Agent) agentList.get(j);

                    SnapshotCmd snap_cmd = new SnapshotCmd(agent);

                    try {
                        // An entry is created for every agent that is queried, even one that ends
                        // up mapping nothing. An empty list is how getAllHostFromList identifies
                        // an agent with no mapped volumes.
                        ArrayList<Long> mapbats = mapped.get(agent.ip);
                        if (mapbats == null) {
                            mapbats = new ArrayList<Long>();
                            mapped.put(agent.ip, mapbats);
                        }
                        snap_cmd.isBATMapOnHost(mediaId);
                        boolean ismap = true;
                        if (ismap) {
                            mapbats.add(mediaId);
                        }

                        Tool.printDebugMsg("Vol " + Long.toHexString(mediaId).toUpperCase() + ", in " + agent.ip + ", Mapped " + ismap);
                    } catch (AgentException e) {
                        e.printStackTrace();
                    } catch (SnapshotException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The result maps agent IP to the BAT uids recorded for that agent. getAllHostFromList
            // casts it back to HashMap<String, ArrayList<Long>>.
            return mapped;
        }
    }

    public static int assignBATToRemote(Device devMaster, Device devSlave, long vvUid, long sasUid) {
        int ret = 0;
        if (devMaster != null && devSlave != null) {
            Tool.printDebugMsg("Device " + devSlave.uid + " assign to " + devMaster.uid);
            long startTime = System.currentTimeMillis();
            BAT vv = null;

            // Wait up to one minute for the volume to show up on the slave
            do {
                vv = devSlave.getBATObject(vvUid);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            } while (vv == null && System.currentTimeMillis() - startTime < 60000L);

            if (vv != null && devMaster.uid != devSlave.uid) {
                if (devMaster.supportMediaExtentAccess && devSlave.supportMediaExtentAccess
                        && !devSlave.isVVAssignedRemote(vv.getBATUid())) {
                    try {
                        devSlave.initAllMediaExtentId();
                    } catch (Exception ex) {
                        Tool.printDebugMsg("Init All MediaExtentId fail ", ex);
                    }
                    ArrayList meIds = devSlave.dataManager.getEIObjects(42);
                    Tool.printDebugMsg("SASs " + new ArrayList(vv.device.dataManager.getEIObjects(20)));
                    Tool.printDebugMsg("SAS created by BAT " + Long.toHexString(sasUid).toUpperCase());

                    for (Object obj : meIds) {
                        MediaExtentId meId = (MediaExtentId) obj;
                        Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
                        Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());
                        if (meId.getMediaExtentVolumeId() == vv.getBATUid()) {
                            try {
                                devSlave.setMediaExtendedHostInfo(meId.source, devMaster.uid,
                                        checkAssignForIscsi(devMaster, devSlave) ? devMaster.getHostChlIpAddress() : null, null);
                                Tool.printDebugMsg("Set Media Extent host info command successfully .");
                            } catch (Exception ex) {
                                Tool.printDebugMsg("Assign VV failed ", ex);
                            }
                        }
                    }

                    // This is 1,200,000 ms, or 20 minutes. Each pass subtracts 10,000, so there
                    // are at most 120 polls.
                    int timeout = 1200000;
                    SAS sas = null;
                    RemoteMediaExtent rVV = null;

                    // Poll until the remote media extent (and the SAS, if one is expected) is available
                    while (true) {
                        boolean done;
                        if (sasUid != 0L) {
                            // Because of short-circuit evaluation, rVV is only fetched once the
                            // SAS exists and is online. When no SAS is expected, only the remote
                            // media extent is awaited.
                            done = sas != null && sas.isOnline() && (rVV = devMaster.getRemoteMeByAffId(vvUid)) != null;
                        } else {
                            done = (rVV = devMaster.getRemoteMeByAffId(vvUid)) != null;
                        }
                        if (done) {
                            break;
                        }
                        try {
                            try {
                                Thread.sleep(10000L);
                            } catch (Exception e) {
                            }
                            devMaster.initRemoteMediaExtents();
                            Tool.printDebugMsg("SAS created by BAT " + Long.toHexString(sasUid).toUpperCase());
                            if (sasUid != 0L) {
                                devMaster.initAllSASs();
                                sas = devMaster.getSASObject(sasUid);
                            }
                            Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SAS " + sas + ", time " + timeout);
                        } catch (Exception ex) {
                            Tool.printDebugMsg("Device " + devMaster.uid + ", Polling SAS ", ex);
                        } finally {
                            // The decrement is in finally, so a failing poll still uses up time
                            // and the loop always ends.
                            timeout -= 10000;
                        }
                        if (timeout <= 0) {
                            break;
                        }
                    }

                    Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_IDENTIFIER "
                            + new ArrayList(devSlave.dataManager.getEIObjects(42)));
                    Tool.printDebugMsg("Device: " + devSlave.uid + ", MEDIA_EXTENT_HOST_INFO "
                            + new ArrayList(devSlave.dataManager.getEIObjects(43)));
                    Tool.printDebugMsg("Device: " + devMaster.uid + ", MEDIA_EXTENT "
                            + new ArrayList(devMaster.dataManager.getEIObjects(41)));
                    // The return codes are 0 for success, -1 when the expected SAS never came
                    // online, and -2 when no remote media extent appeared. -2 is checked last, so
                    // it wins when both fail.
                    if (sasUid != 0L && (sas == null || !sas.isOnline())) {
                        ret = -1;
                        Tool.printDebugMsg("Polling sas failed, ret " + ret);
                    }
                    if (rVV == null) {
                        ret = -2;
                        Tool.printDebugMsg("Polling rVV failed, ret " + ret);
                    }
                    return ret;
                }
                // This branch is reached when either device lacks media extent access or the
                // volume is already assigned remotely. The result is 0, the same as success.
                return 0;
            }

            ArrayList batList = new ArrayList(devSlave.dataManager.getEIObjects(23));
            Tool.printDebugMsg("devSlave vvList:" + batList);
            Tool.printDebugMsg("assignBATToRemote vv(" + vvUid + ") is not found");
            return 0;
        }
        return 0;
    }

    public static String[] splitWithNullString(String val, String regex) {
        int countRegex = 0;
        for (int i = 0; i < val.length(); i++) {
            if (val.substring(i, i + 1).equals(regex)) {
                countRegex++;
            }
        }
        // Wrapping regex in brackets matches its single character literally. The count above
        // compares one character at a time, so regex must be one character long. For "a,b,": split
        // gives [a, b] and the count is 2, so the result becomes [a, b, ""]. For "a,,": split
        // gives [a] and the count is 2, so the lengths differ and [a] is returned as is.
        String[] vals = val.split("[" + regex + "]");
        // String.split drops a trailing empty field; put it back
        if (vals.length == countRegex) {
            String[] vals1 = new String[countRegex + 1];
            for (int i = 0; i < vals.length; i++) {
                vals1[i] = vals[i];
            }
            vals1[vals1.length - 1] = "";
            vals = vals1;
            return vals;
        }
        return vals;
    }

    public static Vector lockVolume(Device device, Agent agent, long basId, int ldlvId, int ldTag) {

        byte[] retVol = null;
        long ret = 0L;
        String retStr = "";

        SnapshotCmd snap_cmd = new SnapshotCmd(agent);
        // The lookup key puts ldTag in the upper 32 bits and ldlvId in the lower ones: tag 2 and
        // id 7 give 0x0000000200000007. ldlvId is widened with sign extension, so it must be
        // non-negative to leave the tag bits intact.
        BAT bat = device.getBATObject((long) ldTag << 32 | ldlvId);

        // Error codes and messages are only filled in when the BAT is mapped. For an unmapped BAT,
        // a failed flush still returns ret 0 and an empty message.
        boolean verbose = bat.isMapped();

        try {
            Tool.printDebugMsg("Flush source volume....");
            BAS bas = null;
            SMS sms = null;
            // The lock is only sent when basId names a BAS or an SMS. Otherwise retVol stays null
            // and the raw-disk flush message is returned.
            if ((bas = device.getBASObject(basId)) != null || (sms = device.getSMSObject(basId)) != null) {

                retVol = snap_cmd.lockHostLunByBAS(basId, ldlvId, ldTag, 1);

            }
            if (retVol == null) {
                retStr = "IP: " + agent.ip + ", " + "message_flushFailSpecifyVolRawDisk";
            }

        } catch (SnapshotException sEx) {
            Tool.printDebugMsg("Flush failed ", sEx);
            if (verbose) {
                if (sEx.status == 65534) {
                    retStr = "IP: " + agent.ip + ", " + "message_flush_filterError";
                } else if (sEx.status == 65533) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushFail";
                } // resource locked
                else if (sEx.status == 65532) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_fsLocked";
                } // Flush timeout
                else if (sEx.status == 65531) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushTimeout";
                }
                ret = -1L;
            }
        } catch (DBFlushException ex) {
            Tool.printDebugMsg("Flush failed ", ex);
            if (verbose) {
                retStr = ex.getErrorStr();
                ret = -1L;
            }
        } catch (Exception ex) {
            Tool.printDebugMsg("lockVolume ", ex);
            if (ex instanceof AgentException) {
                if (verbose) {
                    retStr = "configSnapshot_flushFail";
                    ret = -1L;
                }
            } else {
                // For any other exception, ret stays 0 even when the BAT is mapped; only the
                // message marks the failure.
                retVol = null;
                if (verbose) {
                    retStr = "message_sourceVolNotMounted";
                }
            }
        }

        // The result vector is [Long status, byte[] lock handle, String message]. The lock handle
        // is what unlockVolume later takes as retVol.
        Vector v = new Vector();
        v.add(Long.valueOf(ret));
        v.add(retVol);
        v.add(retStr);

        return v;
    }

    public static Vector lockVolume(Agent agent, BAT vv, String volStr) {

        byte[] retVol = null;
        long ret = 0L;
        String retStr = "";

        SnapshotCmd snap_cmd = new SnapshotCmd(agent);

        boolean verbose = vv.isMapped();

        try {
            Tool.printDebugMsg("Flush source volume....");
            // The uid is split into its low 32 bits followed by its high 32 bits:
            // 0x0000000500000003 gives 3 and 5. The int cast keeps the low half.
            retVol = snap_cmd.lockVol(volStr, (int) (vv.getBATUid() & 0xFFFFFFFF), (int) (vv.getBATUid() >> 32), 1);
            if (retVol == null) {
                retStr = "IP: " + agent.ip + ", " + "message_flushFailSpecifyVolRawDisk";
            }

        } catch (SnapshotException sEx) {
            Tool.printDebugMsg("Flush failed ", sEx);
            if (verbose) {
                if (sEx.status == 65534) {
                    retStr = "IP: " + agent.ip + ", " + "message_flush_filterError";
                } else if (sEx.status == 65533) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushFail";
                } // resource locked
                else if (sEx.status == 65532) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_fsLocked";
                } // Flush timeout
                else if (sEx.status == 65531) {
                    retStr = "IP: " + agent.ip + ", " + "configSnapshot_flushTimeout";
                }
                ret = -1L;
            }
        } catch (DBFlushException ex) {
            Tool.printDebugMsg("Flush failed ", ex);
            if (verbose) {
                retStr = ex.getErrorStr();
                ret = -1L;
            }
        } catch (Exception ex) {
            Tool.printDebugMsg("lockVolume ", ex);
            if (ex instanceof AgentException) {
                if (verbose) {
                    retStr = "configSnapshot_flushFail";
                    ret = -1L;
                }
            } else {
                retVol = null;
                if (verbose) {
                    retStr = "message_sourceVolNotMounted";
                }
            }
        }

        Vector v = new Vector();
        v.add(Long.valueOf(ret));
        v.add(retVol);
        v.add(retStr);

        return v;
    }

    /**
     * Only AgentException, SnapshotException and DBFlushException reach the caller. Any other
     * failure is logged and the unlock counts as done.
     */
    public static void unlockVolume(Agent agent, BAT vv, String disStr, byte[] retVol) throws Exception {
        try {

            SnapshotCmd snap_cmd = new SnapshotCmd(agent);

            Tool.printDebugMsg("Unlock volume ...");
            snap_cmd.unlockVol(disStr, (int) (vv.getBATUid() & 0xFFFFFFFF), (int) (vv.getBATUid() >> 32), retVol);

        } catch (Exception ex) {
            Tool.printDebugMsg("Unlock volume ", ex);
            if (ex instanceof AgentException) {
                throw ex;
            } else if (ex instanceof SnapshotException) {
                throw ex;
            } else if (ex instanceof DBFlushException) {
                throw ex;
            }
        }
    }

    public static void unlockVolume(Device device, Agent agent, long basId, int ldlvId, int ld_tag, byte[] retVol) throws Exception {
        try {

            SnapshotCmd snap_cmd = new SnapshotCmd(agent);

            Tool.printDebugMsg("Unlock volume ...");
            BAS bas = null;
            SMS sms = null;
            if ((bas = device.getBASObject(basId)) != null || (sms = device.getSMSObject(basId)) != null) {
                // Like the locking overload, nothing is sent unless basId names a BAS or an SMS.
                snap_cmd.unLockHostLunByBAS(basId, ldlvId, ld_tag, retVol);
            }

        } catch (Exception ex) {
            Tool.printDebugMsg("Unlock volume ", ex);
            if (ex instanceof AgentException) {
                throw ex;
            } else if (ex instanceof SnapshotException) {
                throw ex;
            } else if (ex instanceof DBFlushException) {
                throw ex;
            }
        }
    }

    /**
     * Returns [all known agents, agents chosen to flush, IP-to-mapped-BAT map]. An SMP contributes
     * the BAT its source SMS is based on, and an SMP without such a BAT is ignored.
     */
    public static Vector getAllHostFromList(Map agentListForFlush, ArrayList objList) {

        ArrayList<Agent> hostList = new ArrayList<Agent>();
        Vector ret = new Vector();

        ArrayList inbandObjList = new ArrayList();
        ArrayList batList = new ArrayList();
        for (int i = 0; i < objList.size(); i++) {
            Object obj = objList.get(i);
            if (obj instanceof BAT) {
                BAT bat = (BAT) obj;
                if (bat.device.getAgent().inband) {
                    inbandObjList.add(bat);
                }
                batList.add(bat);
            } else if (obj instanceof SMP) {
                SMP smp = (SMP) obj;
                BAT bat = null;
                if (smp.sourceSMS != null && (bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId())) != null) {
                    if (smp.device.getAgent().inband) {
                        inbandObjList.add(bat);
                    }
                    batList.add(bat);
                }
            }
        }


        HashMap<String, ArrayList<Long>> mapped = new HashMap<String, ArrayList<Long>>();
        initAgents init = new initAgents(agentListForFlush, batList);
        init.execute();
        try {
            // If the worker fails, mapped stays the empty map, so no agent becomes a candidate.
            mapped = (HashMap<String, ArrayList<Long>>) init.get();
            System.err.println("initAgents done");
        } catch (Exception ex) {
            Tool.printDebugMsg("", ex);
        }

        HashMap<String, Agent> agentMap = new HashMap<String, Agent>();
        for (int i = 0; i < batList.size(); i++) {
            // After this loop agentMap holds every agent in agentListForFlush when batList has
            // entries, and nothing otherwise.
            agentMap.putAll(agentListForFlush);
        }

        ArrayList<Agent> devMgrList = new ArrayList<Agent>(agentMap.values());

        Tool.printDebugMsg("devMgrList " + devMgrList);
        boolean val = false;

        Map map = new HashMap();

        boolean allTheSame = true;

        ArrayList<Agent> candidateAgents = new ArrayList<Agent>();
        ArrayList<Agent> noMapAgents = new ArrayList<Agent>();
        ArrayList<Agent> mustFlushAgents = new ArrayList<Agent>();

        ArrayList<String> agentIPs = new ArrayList<String>(mapped.keySet());

        for (int i = 0; i < agentIPs.size(); i++) {
            String ip = agentIPs.get(i);
            if (mapped.get(ip).size() == 0) {
                noMapAgents.add(agentMap.get(ip));
            } else {
                candidateAgents.add(agentMap.get(ip));
            }
        }

        // An agent must flush when it is the only one mapping some BAT. An agent can be added once
        // per such BAT, so the list may hold duplicates.
        for (int i = 0; i < batList.size(); i++) {
            ArrayList<String> batMapAgents = new ArrayList<String>();
            long mediaId = ((BAT) batList.get(i)).getBATUid();

            for (int k = 0; k < agentIPs.size(); k++) {
                String ip = agentIPs.get(k);
                if (mapped.get(ip).contains(mediaId)) {
                    batMapAgents.add(ip);
                }
            }

            if (batMapAgents.size() == 1) {
                mustFlushAgents.add(agentMap.get(batMapAgents.get(0)));
            }
        }

        // The selection rules are as follows. With no mapped agents and at most one agent queried,
        // that agent (or none) is used. A single mapped agent is used alone. When the must-flush
        // count, duplicates included, equals the candidate count, all candidates are used. In
        // every other case, all known agents flush.
        if (candidateAgents.size() == 0) {
            if (noMapAgents.size() > 1) {
            } else {
                hostList.addAll(noMapAgents);
                ret.add(0, devMgrList);
                ret.add(1, hostList);
                ret.add(2, mapped);
                return ret;
            }
        } else if (candidateAgents.size() == 1) {
            hostList.addAll(candidateAgents);
            ret.add(0, devMgrList);
            ret.add(1, hostList);
            ret.add(2, mapped);
            return ret;
        } else if (candidateAgents.size() == mustFlushAgents.size()) {
            hostList.addAll(candidateAgents);
            ret.add(0, devMgrList);
            ret.add(1, hostList);
            ret.add(2, mapped);
            return ret;
        }
        hostList.addAll(devMgrList);

        ret.add(0, devMgrList);
        ret.add(1, hostList);
        ret.add(2, mapped);
        return ret;
    }

    /**
     * The result is keyed by IP. It includes the volume's own device agent when the device uid is
     * non-zero and the agent is inband, plus every agent named first in a flush entry that is
     * already in agentListForFlush. Entries for unknown IPs are skipped.
     */
    public static HashMap<String, Agent> getAgentListByBAT(Map agentListForFlush, BAT vv) {
        HashMap<String, Agent> ret = new HashMap<String, Agent>();
        int deviceUid = 0;

        if (vv != null) {
            deviceUid = vv.device.uid;
            if (deviceUid != 0) {
                Agent agent = vv.device.getAgent();
                if (agent.inband) {
                    ret.put(agent.ip, agent);
                }
            }
            if (!vv.getFlushInformationAttribute().equals("")) {
                String[] flushData = vv.getFlushInformation();
                for (int i = 0; i < flushData.length; i++) {
                    String[] args = splitWithNullString(flushData[i], ",");
                    Agent agent = (Agent) agentListForFlush.get(args[0]);
                    if (agent != null) {
                        ret.put(agent.ip, agent);
                    }
                }
            } else {
                return ret;
            }
        }

        return ret;
    }

    /**
     * This worker returns the cached agent for an IP, or creates one, logs it in and caches it.
     */
    public static class InitAgentSwingWorker extends SwingWorker {

        Map agentListForFlush;
        String ip;
        Agent agent;
        static final String inProgress = "process";

        public InitAgentSwingWorker(Map map, String ip) {
            agentListForFlush = map;
            this.ip = ip;
        }

        public Agent getAgent() {
            return agent;
        }

        public String getIP() {
            return ip;
        }

        public Object doInBackground() {
            agent = null;
            try {

                // An IP already in the map is reused without logging in again.
                if (!agentListForFlush.containsKey(ip)) {
                    Tool.printDebugMsg("init Agent " + ip);
                    agent = null;
                    if (agent == null) {

                        agent = new Agent(ip, 58632, (byte) 4, false, false, false);
                        Tool.printDebugMsg("InitAgentSwingWorker init Agent");
                        agent.login();
                        agent.getAllComm();
                        // The agent is cached only after login and getAllComm succeed. If either
                        // throws, the map is left unchanged, but the new, not fully initialised
                        // agent is still returned.
                        agentListForFlush.put(ip, agent);
                    }
                } else {
                    agent = (Agent) agentListForFlush.get(ip);
                }

                if (agent != null) {
                    return (Object) agent;
                }
            } catch (Exception ex) {
                Tool.printDebugMsg("init Agent failed ", ex);
            }
            return agent;
        }

        protected void done() {
        }
    }

    /**
     * Flushes and locks the given snapshot source volumes. Returns a Vector of [Long status,
     * byte[] locked volumes or null, String message key]; status is -1 only for a reported failure
     * on a mapped volume.
     */
    public static Vector lockMultiVolume(Agent agent, ArrayList<SnapshotVolInfo> infos) {
        byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(agent);
		boolean verbose = false;
		for(SnapshotVolInfo ssinfo:infos) {
		    BAT bat=ssinfo.getVv();
			if(bat == null) {
				// Without a virtual volume, the BAT is looked up by a 64-bit key with the
				// partition tag in the upper 32 bits and the ldid in the lower 32, e.g. tag 2 and
				// ldid 5 give 0x0000000200000005.
				bat = ssinfo.getDev().getBATObject((long)ssinfo.getPartTag()<<32|ssinfo.getLdid());
			}
			// Errors are reported to the caller only when at least one source volume is mapped;
			// otherwise failures are only logged and ret stays 0.
			verbose |= bat.isMapped();
		}
		try {
			Tool.printDebugMsg("Flush source volume....");

			// With an empty list nothing is locked, retVol stays null, and the
			// "flushFailSpecifyVolRawDisk" message is returned with status 0.
			if(infos.size()>0){
				
				//without a volume name, lock by BAS/MediaMount
				if(infos.get(0).getVolName()==null){
					// Only entries whose basId resolves to a BAS or an SMS on their device are
					// passed on; the others are dropped silently.
					ArrayList<SnapshotVolInfo> newInfos = new ArrayList<SnapshotVolInfo>();
					for(SnapshotVolInfo ssinfo:infos) {
						if(ssinfo.getDev().getBASObject(ssinfo.getBasId()) !=null 
								|| ssinfo.getDev().getSMSObject(ssinfo.getBasId()) !=null){
							newInfos.add(ssinfo);
						}
					}	
					retVol = snap_cmd.lockMultiHostLunByBAS(newInfos);
				}
				else
                {
                    retVol = snap_cmd.lockMultiVols(infos);
                }
				
			}
			
			if(retVol==null){
				retStr = "IP: "+agent.ip+", "+"message_flushFailSpecifyVolRawDisk";  
			}
		} catch (SnapshotException sEx) {
			Tool.printDebugMsg("Flush failed ", sEx);
			if(verbose)
			{
				// Statuses other than these four leave retStr empty, although ret is still set to
				// -1.
				if(sEx.status == 65534)
					retStr = "IP: "+agent.ip+" "+
						"message_flush_filterError";			
				else if(sEx.status == 65533)
					retStr = "IP: "+agent.ip+" "+
						"configSnapshot_flushFail";	
				else if(sEx.status == 65532)
					retStr = "IP: "+agent.ip+" "+
						"configSnapshot_fsLocked";	
				else if(sEx.status == 65531)
					retStr = "IP: "+agent.ip+" "+
							"configSnapshot_flushTimeout";					
				ret = -1;	
			}
		} catch (DBFlushException ex) {
			Tool.printDebugMsg("Flush failed ", ex);
			if(verbose)
			{
				retStr = ex.getErrorStr();
				ret = -1;
			}
		} catch (Exception ex) {
			Tool.printDebugMsg("lockVolume ", ex);
			if(ex instanceof AgentException) {
				if(verbose)
				{
					retStr = "configSnapshot_flushFail";
					ret = -1;	
				}
			} else {
                // Any other exception is treated as an unmounted source volume, and the lock
                // result is discarded.
                retVol = null;
                if(verbose) {
                    retStr = "message_sourceVolNotMounted";
                }
            }
		}
        
		Vector<Object> v = new Vector<>();
		v.add(Long.valueOf(ret));
		v.add(retVol);
		v.add(retStr);
		return v;
    }

    /*
     * Dummy assign the target device's host channel IPs on the source device
     * */
    public static void doDummyAssign(Device sourceDev, Device targetDev)throws AgentException {
        // Addresses that cannot be converted are skipped, so the count passed below can be smaller
        // than the number of channels.
        Vector<String> targetHostChlIPs = new Vector<>();
        byte[][] hostChlIps = targetDev.getHostChlIpAddress();
        if(hostChlIps.length == 0) {
        	return;
        }
        for (byte[] ipArr : hostChlIps) {
            try {
                targetHostChlIPs.add(Tool.getIPStringV6Compatible(ipArr));
            } catch (UnknownHostException ignored) {
            }
        }
        // The same assignment is sent twice, differing only in the last flag, and both calls are
        // needed.
        sourceDev.getAgent().setDummyAssignByIPs(sourceDev.deviceID, true, targetHostChlIPs.size(), targetHostChlIPs, true);
        sourceDev.getAgent().setDummyAssignByIPs(sourceDev.deviceID, true, targetHostChlIPs.size(), targetHostChlIPs, false);
    }

    /*
     * The ways of checkRemoteLinkStatus are divided in two parts, One part is commands, the other part is polling the return value of the commands.
     * We choose the combination for application's behavior: (start command)poll...(start command)cancel(abort).
     */
    public static int gChkRemotePkgAmount = -1;
    public static int gChkRemoteTargetIndex = -1;
    public static long gChkRemoteTargetID = -1;
    static int gSerialMP2P = 0; //serial for Mirror Path to peer
    static int gSerialMP2S = 0; //serial for Mirror Path to spare
    static int gSerialSP2S = 0; //serial for Rep Path to spare
    /**
     * Starts the remote link tests, waits, then queries once. Serials are kept in the static
     * fields so that the poll-only and abort-only methods can reach the same tests later. The
     * forward direction runs peer and spare tests from the source; the reverse direction runs a
     * single test from the target.
     */
    public static ArrayList<AgentChkRemoteLinkEntry> getRemoteChlPathDiagnostic(Device sourceDev, Device targetDev, int testPacketAmount, boolean isReverseRequest) throws AgentException, EIException {
    	Agent sourceAgent = sourceDev.getAgent();
        Agent targetAgent = targetDev.getAgent();
        //doDummyAssign in TGT site if iSCSI chip in both sites
        if (sourceDev.isISCSI() && targetDev.isISCSI()) {
			// Each side is given the other's host channel IPs; the 8 s pause gives the assignment
			// time to take effect before testing.
			doDummyAssign(sourceDev, targetDev);
            doDummyAssign(targetDev, sourceDev);
			try {
				Thread.sleep(8000);
			} catch(Exception fx) {}
        }
        int serialP2P = 0;
        int serialP2S = 0;
        gChkRemotePkgAmount = testPacketAmount;
        if(!isReverseRequest) {
            //abort previous remote link first
   			int queryId = 0;
            if(gSerialMP2P > 0 || gSerialMP2S > 0) {
				// Aborts any test still running from an earlier call before new serials replace
				// the old ones.
				sourceAgent.checkRemoteLinkStatus_abort(sourceDev.deviceID, queryId, true);
            }
            //send remote link test command
            gSerialMP2P = sourceAgent.checkRemoteLinkStatus_new(sourceDev.deviceID, targetDev.deviceID, 60, testPacketAmount,(testPacketAmount > 5 ? 5 : testPacketAmount),true, false, true);
            serialP2P = gSerialMP2P;
            gSerialMP2S = sourceAgent.checkRemoteLinkStatus_new(sourceDev.deviceID, targetDev.deviceID, 60, testPacketAmount, (testPacketAmount > 5 ? 5 : testPacketAmount), false, false, true);
            serialP2S = gSerialMP2S;
        } else {
            //abort previous remote link first
			int localIndex = 0;
            if(gSerialSP2S > 0) {
                targetAgent.checkRemoteLinkStatus_abort(targetDev.deviceID, localIndex, true);
            }
			//send remote link test command
			gSerialSP2S = targetAgent.checkRemoteLinkStatus_new(targetDev.deviceID, sourceDev.deviceID, 60, 
					testPacketAmount, (testPacketAmount > 5 ? 5 : testPacketAmount), false, false, true);
			serialP2S = gSerialSP2S;
		}        	
        //poll the report
        Agent.remoteLinkStatusReturn retP2P = null;
        Agent.remoteLinkStatusReturn retP2S = null;
        
        // A 5 s wait before the first query, taken only when some test was started.
        if(serialP2P != 0 || serialP2S != 0)
        {
            try {
                Thread.sleep(5000);
            } catch(Exception fx) {}
        }
        
        //query the report
        if(serialP2P != 0) {
            retP2P = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, serialP2P, true);
        }
        //query the report
        if(!isReverseRequest){
            if(serialP2S != 0) {
                //query the report
                retP2S = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, serialP2S, true);
            }
        } else {
            //query the report
    		if(serialP2S != 0) {
        		retP2S = targetAgent.checkRemoteLinkStatus_query(targetDev.deviceID, serialP2S, true);
    		}
        }

        // Peer results come before spare results; an empty list means no report came back.
        ArrayList<AgentChkRemoteLinkEntry> ret = new ArrayList<>();
        if(retP2P != null && retP2P.getReportEntrys().size() > 0) {
            ret.addAll(retP2P.getReportEntrys());
        }
		if(retP2S != null && retP2S.getReportEntrys().size() > 0) {
			ret.addAll(retP2S.getReportEntrys());
		}
		
		return ret;
    }
    
    /**
     * Queries only the tests started by the last getRemoteChlPathDiagnostic call in the same
     * direction; it returns an empty list if none are recorded.
     */
    public static ArrayList<AgentChkRemoteLinkEntry> getRemoteChlPathDiagnosticPollOnly(Device sourceDev, Device targetDev, boolean isReverseRequest) throws AgentException, EIException {
        ArrayList<AgentChkRemoteLinkEntry> ret = new ArrayList<>();
        Agent sourceAgent = sourceDev.getAgent();
        Agent targetAgent = targetDev.getAgent();
        
        if(!isReverseRequest){
            if(gSerialMP2P != 0) {
                //query the report
                Agent.remoteLinkStatusReturn retMP2P = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, gSerialMP2P, true);
                if(retMP2P != null && retMP2P.getReportEntrys().size() > 0) {
                    ret.addAll(retMP2P.getReportEntrys());
                }
            }
            if(gSerialMP2S != 0) {
                //query the report
                Agent.remoteLinkStatusReturn retMP2S = sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, gSerialMP2S, true);
                if(retMP2S != null && retMP2S.getReportEntrys().size() > 0) {
                    ret.addAll(retMP2S.getReportEntrys());
                }
            }
        }
        else{
            if(gSerialSP2S != 0) {
                //query the report
                Agent.remoteLinkStatusReturn retSP2S = targetAgent.checkRemoteLinkStatus_query(targetDev.deviceID, gSerialSP2S, true);
                if(retSP2S != null && retSP2S.getReportEntrys().size() > 0) {
                    ret.addAll(retSP2S.getReportEntrys());
                }
            }
        }
        return ret;
    }
    
    /**
     * Serials are reset so that later polls skip the aborted tests. The forward abort passes index
     * 0, while the reverse abort passes the stored serial.
     */
    public static void getRemoteChlPathDiagnosticAbortOnly(Device sourceDev, Device targetDev, boolean isReverseRequest) throws AgentException, EIException{
        Agent sourceAgent = sourceDev.getAgent();
        Agent targetAgent = targetDev.getAgent();
        
        if(!isReverseRequest){
            if(gSerialMP2P != 0 || gSerialMP2S != 0) {
				int localIndex = 0;
				sourceAgent.checkRemoteLinkStatus_abort(sourceDev.deviceID, localIndex, true);
                gSerialMP2P = 0;
                gSerialMP2S = 0;
            }   
        }
        else{
            if(gSerialSP2S != 0) {
				targetAgent.checkRemoteLinkStatus_abort(targetDev.deviceID, gSerialSP2S, true);
                gSerialSP2S = 0;
            }
        }
    }
    
    /**
     * Probes support by querying serial 65535; any AgentException is taken to mean the device does
     * not support this, while an EIException still propagates.
     */
    public static boolean getRemoteChlPathDiagnosticSupportOnly(Device sourceDev)throws EIException{
        Agent sourceAgent = sourceDev.getAgent();
        try {
        	sourceAgent.checkRemoteLinkStatus_query(sourceDev.deviceID, 65535, true);
            return true;
        } catch(AgentException ax) {
            //the device does not support check remote link
        } 
        return false;
    }
	
    public static final long specMinFreeSpaceReserve = 4096;

    /**
     * Returns logical drives of type 12 that no type-33 pool uses as a media extent. Only the
     * first drive with a matching ID is removed per extent.
     */
    public static ArrayList<LogicalDrive> getAllIsolatedPoolElement(ArrayList<Device> devs) {
        ArrayList<LogicalDrive> ret = new ArrayList<>();
        for (Device dev : devs) {
            ret.addAll(dev.dataManager.getEIObjects(12));
        }
        for (Device dev : devs) {
            ArrayList<SAS> poolList = new ArrayList<>(dev.dataManager.getEIObjects(33));
            for (SAS pool : poolList) {
                if (pool != null) {
                    ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
                    for (SASMediaExtent me : meList) {
                        for (LogicalDrive ld : ret) {
                            if (ld.getLogicalDriveID() == me.getLdLvId()) {
                                ret.remove(ld);
                                break;
                            }
                                }
                            }
                        }
                    }
                }
                return ret;
            }

    /**
     * Collects ESVA pools that have at least one media extent backed by a logical drive on tardev;
     * each pool is added at most once per device.
     */
    public static ArrayList<SAS> getInvolvedPools(Device tardev, ArrayList<Device> devList) {
        ArrayList<SAS> invPools = new ArrayList<>();
        for (Device dev : devList) {
            if (dev.isESVA()) {
                ArrayList<SAS> poolList = dev.dataManager.getEIObjects(33);
                for (SAS pool : poolList) {
                    for (SASMediaExtent me : pool.getBelongMediaExtent()) {
                        if (tardev.getLDObject(me.getLdLvId()) != null)
                        {
                            invPools.add(pool);
                            break;
                        }
                    }
                }
            }
        }
        return invPools;
    }

    /**
     * Returns a message key explaining why the pool cannot be shut down, or null if it can. A
     * source side blocks when its pair is unsynced or syncing; a destination side blocks only
     * while syncing. Pairs with a zero SMS uid on either side are ignored.
     */
    public static String canShutdownPool(ArrayList<Device> devs, SAS pool) {
        if (pool.isPoolInMigration()) return "dialog_customizeDevShutdown_poolMigrating";
        ArrayList<BAT> vvList = pool.getBelongVirtualVol();
        for (BAT vv : vvList) {
            for (Device dev : devs) {
                boolean warn = false;
                ArrayList<SMP> pairs = new ArrayList<>(dev.dataManager.getEIObjects(32));
                for (SMP smp : pairs) {
                    if (smp.getSrcSMSUid() == 0 || smp.getDstSMSUid() == 0) continue;

                    if (smp.getSrcSMS() != null && smp.getSrcSMS().getAffLogicalMediaId() == vv.getBATUid())  // left group of this pair
                    {
                        if (!smp.syncComplete() || smp.syncIsInProgress()) {
                            warn = true;
                            break;
                        }
                    }
                    if (smp.getDestSMS() != null && smp.getDestSMS().getAffLogicalMediaId() == vv.getBATUid())  // right group of this pair
                    {
                        if (smp.syncIsInProgress()) {
                            warn = true;
                            break;
                        }
                    }
                }
                if (warn) return "dialog_customizeDevShutdown_pairNotSyncComplete";
            }
        }
        ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
        for (SASMediaExtent realSASMediaExtent : meList) {
            // An online extent with create/delete state 0 that is less than 100% complete and does
            // not have op status 1 counts as still migrating.
            if (realSASMediaExtent != null && realSASMediaExtent.isOnline() && realSASMediaExtent.getCreateDeleteState() ==
                    0 && realSASMediaExtent.getCompletePercentage() < 100
                    && realSASMediaExtent.getOpStatus() != 1) {
                return "dialog_customizeDevShutdown_poolMigrating";
            }
        }
        return null;
    }

    public static Device getDeviceByUidForAllKind(ArrayList<Device> devList, int uid) {
        Device ret = null;
        for (Device dev : devList) {
            if (dev != null)
            {
                if (dev.uid == uid) {
                    ret = dev;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Unlike getDeviceByUidForAllKind, this keeps scanning and returns the last match. It rewrites
     * key[0] in the caller's array, and a non-numeric uid throws.
     */
    public static Device getDeviceByKeyForAllKind(ArrayList<Device> devList, String[] key) {
        Device ret = null;
        for (Device dev : devList) {
            String ip = dev.getAgent().ip;
            if (ip == null) ip = dev.getOutBandV4IP();
            if ("".equals(key[0])) key[0] = "0"; //treat an empty uid as 0
            if (key.length >= 2) {
                if (dev.uid == Integer.valueOf(key[0]).intValue() && ip.equals(key[1]))
                    ret = dev;
            }
        }
        return ret;
    }

    public static Device getDeviceByUid(ArrayList<Device> devList, int uid) {
        Device ret = null;
        for (Device dev : devList) {
            if (dev != null && dev.uid == uid) {
                ret = dev;
                break;
            }
        }
        return ret;
    }

    /**
     * Only ESVA devices match; a device whose lookup throws is skipped after its stack trace is
     * printed. The last match wins.
     */
    public static Device getDeviceByKey(ArrayList<Device> devList, String[] key) {
        Device ret = null;
        for (Device dev : devList) {
            try {
                String ip = dev.getAgent().ip;
                if (ip == null) ip = dev.getOutBandV4IP();
                if (dev.isESVA() && key.length >= 2) {
                    if (dev.uid == Integer.valueOf(key[0]).intValue() && ip.equals(key[1]))
                        ret = dev;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
	
	/**
	 * Only unit types 3 and 4 are considered. An enclosureID of -1 selects the RAID unit; the
	 * first matching unit in key-set order is returned.
	 */
	public static SAFTEUnit getSafteUnit(Device device, int enclosureID)
	{
		if(device == null)
		{
			return null;
		}
		ArrayList<SAFTEUnit> units= new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
		for(SAFTEUnit unit:units)
		{
			if(unit.typeCode==3||unit.typeCode==4)
			{	
				if(device.isRaidSafteUnit(unit) && enclosureID == -1) 
				{
					return unit;
				}
				else if(unit.enclosureID ==enclosureID)
				{
					return unit;
				}
			}
		}	
		return null;
	}
	
	public static SMS getSMS(ArrayList<Device> devList, long batUid){
		SMS sms = null;		
		for(Device device : devList){
			sms = device.getSMSByBATUid(batUid);
			if(sms !=null){
				break;
			}
			
		}
		return sms;		
	}

    /**
     * A pool counts as migrating if it reports migration itself or has any tier waiting to be
     * migrated.
     */
    public static boolean isPoolInMigration(SAS sas){
        if (sas ==null) return false;
        if((sas.isPoolInMigration() || isAtLeastOneMediaExtentToBeMigrated(sas)) ){
            return true;
        }
        return false;
    }
    
    public static boolean isAtLeastOneMediaExtentToBeMigrated(SAS pool){
        if(pool ==null){
            return false;
        }
            Vector tierVec = pool.getTierToBeMigrated();
            if(tierVec==null)
            {
                return false;
            }
            if(tierVec.size() == 0)
            {
                return false;
            }    
            return true;
    }
    
	/**
	 * Matches the destination side before the source side and returns the first pair found across
	 * all devices.
	 */
	public static SMP getSMPObjectByTargetVolUid(ArrayList<Device> devList, long targetVolUid){
		for(Device dev: devList){
			ArrayList<SMP> smpList = new ArrayList<SMP>(dev.dataManager.getEIObjects(32));
			for(SMP smp:smpList){
				SMS dstSMS = null;
				SMS srcSMS= null;
				if((dstSMS = smp.getDestSMS()) != null){
					if(dstSMS.getAffLogicalMediaId() == targetVolUid){
						return  smp;
					}
				}
				if((srcSMS = smp.getSrcSMS()) != null){
					if(srcSMS.getAffLogicalMediaId() == targetVolUid){
						return  smp;
					}
				}
			}
		}
		return null;        
	}
	
	public static SMP getSMPObjectByDeviceUid(ArrayList<Device> devList, int devicUid, long SMPUid){
		SMP smp = null;
		for(Device dev: devList){
			if(dev.uid == devicUid){
				if((smp = dev.getSMPObject(SMPUid)) != null){
					return smp;
				}
			}
		}
		return null;
	}
	
	public static boolean isStorageTieringEISupport(Device device)
    {   
		if(device == null){
			return false;
		}
		return device.supportTiering();
    }
	
	public static boolean isDeviceMigrationInProgress(Device dev){
		ArrayList<SAS> sasList = new ArrayList<SAS>(dev.dataManager.getEIObjects(20));
		for(SAS sas : sasList){
			if(QuickFunc.isPoolInMigration(sas)){
				return true;
			}
		}
		return false;
	}
	
	public static RemoteMediaExtent getRemoteMeByAffId(ArrayList<Device> devList, long AffId){
		RemoteMediaExtent ret = null;
		for(Device dev : devList){
			if((ret = dev.getRemoteMeByAffId(AffId)) != null){
				return ret;
			}
		}
		return null;		
	}
    /**
     * Requires dummyKeyType 2 to 4, snapshot support and a positive product level. After that, the
     * snapshot info must have a positive first value and a second value other than 65535 or 65534.
     */
    public static boolean canCreateSI(Device device)
    {
        boolean ret = true;
        if(!((device.dummyKeyType >= 2 && device.dummyKeyType <= 4) &&
                device.supportSnapshot && device.getSnapshotProductLevel() > 0))  //check if support SI
        {
            ret = false;
        }
        else
        {
            int [] siStatus = device.getSnapshotInfo();
            if(siStatus[0] <= 0||siStatus[1] == 65535
                    ||siStatus[1] == 65534)
            {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Check pool threshold before modify pool threshold
     * @param obj Object may be SAS, BAT, BAS, SMS or SMP
     * @return boolean true ::object have own threshold; false :object have no threshold, please
     * publish threshold immediately
     */
    public static boolean isOwnPoolWithThreshold(Object obj)
    {
        boolean ret = true;
        if(obj ==null)
        {
            return ret;
        }
        SAS sas =null;
        if(obj instanceof SAS)
        {
            sas = (SAS)obj;
        }
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof BAS)
        {
            BAS bas =(BAS)obj;
            sas = bas.getOwnSAS();
        }
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof SMS)
        {
            SMS sms =(SMS)obj;
            sas = sms.getOwnSAS();
        }
        if(obj instanceof SMP)
        {
            SMP smp =(SMP)obj;
            sas = smp.getOwnSAS();
        }
        if(sas !=null)
        {
            // Caches the fetched threshold on the pool itself, so a missing threshold or one with
            // no levels makes this return false.
            sas.spaceThres = sas.getThreshold();
            if( sas.spaceThres ==null)
            {
                ret =false;
            }
            else if(sas.spaceThres.levType.length ==0)
            {
                ret= false;
            }
        }
        return ret;
    }

    /**
     * Create pool threshold immediately
     * @param obj Object may be SAS, BAT, BAS, SMS or SMP
     * @return boolean true  ::publish pool threshold success  false :publish pool threshold failure
     */
    public static boolean createDefaultThreshold(Object obj)
    {
        boolean ret =false;
        if(obj ==null)
        {
            return ret;
        }
        SAS sas =null;
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof BAS)
        {
            BAS bas =(BAS)obj;
            sas = bas.getOwnSAS();
        }
        if(obj instanceof BAT)
        {
            BAT bat =(BAT)obj;
            sas = bat.getOwnSAS();
        }
        if(obj instanceof SMS)
        {
            SMS sms =(SMS)obj;
            sas = sms.getOwnSAS();
        }
        if(obj instanceof SMP)
        {
            SMP smp =(SMP)obj;
            sas = smp.getOwnSAS();
        }
        if(obj instanceof SAS)
        {
            sas = (SAS) obj;
        }
        try
        {
            new SpaceThresholdDes(9);
            // The first level sits one above the current usage, clamped to 70 to 99: 40% used
            // gives 70, 85% gives 86, and 99% gives 99. Fixed levels of type 3 follow at 95 to 99.
            int levValue =sas.getPoolUsedPercentage(true);
            levValue++;
            if(levValue< 70)
            {
                levValue =70;
            }
            else if(levValue >99)
            {
                levValue =99;
            }
            setSASThreshold(sas,1,0,levValue,1);
            setSASThreshold(sas,1,0,95,3);
            setSASThreshold(sas,1,0,96,3);
            setSASThreshold(sas,1,0,97,3);
            setSASThreshold(sas,1,0,98,3);
            setSASThreshold(sas,1,0,99,3);
            ret =true;
        }
        catch (Exception e)
        {
            ret =false;
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
        return ret;
    }


	
	//---------------------------------------------------------------
	//Check target side with no agent for volume copy and sched dup
	//---------------------------------------------------------------
	public static String checkVolumeFlushSetting(ArrayList objList)
	{
		boolean outband = false;
		for (int i=0; i<objList.size(); i++)
		{
			Object obj = objList.get(i);
			if (obj instanceof BAT)
			{
				BAT bat = (BAT)obj;
				if (bat.device.getAgent().inband == false)
				{
					outband = true;
					if (bat.getFlushInformationAttribute().equals(""))
					{
                    	return "Schedule_Message_CannotScheduleCheckFlushSetting";
					}
				}
			}
			else if (obj instanceof SMP)
			{
				SMP smp = (SMP)obj;
				// The source side's BAT is looked up through the SMP's source SMS; an SMP without
				// a source SMS, or whose affected media is not a BAT on this device, is not
				// checked.
				BAT bat = null;
				if (smp.sourceSMS != null && (bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId())) != null && bat.device.getAgent().inband == false)
				{
					outband = true;
					if (bat.getFlushInformationAttribute().equals(""))
					{
                    	return "message_CannotScheduleCheckFlushSetting";
					}
				}
			}
		}
		
		// Any object on an outband device makes the result a connect-failed message even when its
		// flush setting is present; "" is returned only when every object sits on an inband
		// device.
		if (outband)
		{
			return "message_schedulerConnectFailed";
		}
		else
			return "";
	}

	public static String checkAndAssignISNS(Device srcDevice, Device targetDevice, boolean verbose)
	{
		return checkAndAssignISNS(srcDevice, targetDevice, verbose, false);
	}
	
	//----------------
	// iSNS
	//----------------
	public static String checkAndAssignISNS(Device srcDevice, Device targetDevice, boolean verbose, boolean isRetry)
	{
		//only handle two different iSCSI devices that both support iSNS
		if (srcDevice.uid == targetDevice.uid || (!srcDevice.isISCSI() || !targetDevice.isISCSI() || !srcDevice.supportISNS() || !targetDevice.supportISNS()))
			return "";
		
		// Index order is (source, target, source redundant, target redundant); each true entry
		// means that address is already registered, so only the missing ones are added below.
		boolean[] found = checkAssignedISNS(srcDevice, targetDevice);
		if (found[0] && found[1] && found[2] && found[3])
			return "";
		
		boolean ipV6 = false;		//default ipv4
		boolean ipV6_r = false;	//default ipv4
		String IP = "";
		String IP_r = "";
		Vector param = srcDevice.getNetworkParameter();
		for (int j=0;j<param.size();j++)
		{
			String[] s = (String[])param.get(j);
			Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
			if (chl.isNetHost())
			{
				// Within one network entry the IPv4 address (index 11) wins over the IPv6 one
				// (index 14); only the first net-host channel that yields an address is used.
				if(IP.equals("") && s[11].length() > 0 && !s[11].equals("0.0.0.0"))
					IP = s[11];
				if(IP.equals("") && s[14].length() > 0 && !s[14].equals("0:0:0:0:0:0:0:0"))
				{
					ipV6 = true;
					IP = s[14];
				}
				if(!IP.equals(""))
					break;
			}
		}
		if (IP.equals(""))
		{
			Tool.printDebugMsg("data channel IP not found!");
			Tool.printDebugMsg("checkAndAssignISNS fail ");
			// A retry stays silent about the missing IP so the caller does not report it twice.
			if (verbose && isRetry == false)
				return "cfgParaPaneISNS_Msg_IPNotFound";	
			else
				return "";
		}
		
		try{
			// The same source data IP is registered on both devices, so the target also points at
			// the source's address.
			if (!found[0])
				srcDevice.setPageData(srcDevice.getPage69().getAddIPPageData(ipV6, IP));
			if (!found[1])
				targetDevice.setPageData(targetDevice.getPage69().getAddIPPageData(ipV6, IP));
		}catch(Exception ee){
			Tool.printDebugMsg("Set iSNS exception ", ee);
			Tool.printDebugMsg("checkAndAssignISNS fail ");
			if (verbose)
				return "cfgParaPaneISNS_Msg_AddIPReachLimit";	//iSNS exceed limit
			else
				return "";
		}

		// The redundant pass reads indexes 17 and 20 the same way as 11 and 14 above, and only
		// runs when redundancy is enabled on the source.
		if (srcDevice.isRedundantEnabled())
		{
			for (int j=0;j<param.size();j++)
			{
				String[] s = (String[])param.get(j);
				Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
				if (chl.isNetHost())
				{
					if(IP_r.equals("") && s[17].length() > 0&& !s[17].equals("0.0.0.0"))
						IP_r = s[17];
					if(IP_r.equals("") && s[20].length() > 0 && !s[20].equals("0:0:0:0:0:0:0:0"))
					{
						ipV6_r = true;
						IP_r = s[20];
					}
					if(!IP_r.equals(""))
						break;
				}
			}
			if (IP_r.equals(""))
			{
				Tool.printDebugMsg("data channel IP not found!");
				Tool.printDebugMsg("checkAndAssignISNS fail ");
				if (verbose && isRetry == false)
					return "cfgParaPaneISNS_Msg_IPNotFound";	
				else
					return "";
			}
			
			try{
				if (!found[2])
					srcDevice.setPageData(srcDevice.getPage69().getAddIPPageData(ipV6_r, IP_r));
				if (!found[3])
					targetDevice.setPageData(targetDevice.getPage69().getAddIPPageData(ipV6_r, IP_r));
			}catch(Exception ee){
				Tool.printDebugMsg("Set iSNS exception ", ee);
				Tool.printDebugMsg("checkAndAssignISNS fail ");
				if (verbose)
					return "cfgParaPaneISNS_Msg_AddIPReachLimit";	//iSNS exceed limit
				else
					return "";
			}			
		}
		return "";
	}
	

	//(src, dst, src_redundant, dst_redundant)
	private static boolean[] checkAssignedISNS(Device srcDevice, Device dstDevice)
	{	
		boolean[] found = new boolean[4];
		found[0] = false;
		found[1] = false;
		// Without redundancy the redundant slots start as true, so the caller's all-four check can
		// succeed on the primary entries alone.
		if (!srcDevice.isRedundantEnabled())
		{
			found[2] = true;
			found[3] = true;
		}
		else
		{
			found[2] = false;
			found[3] = false;
		}
		
		if (!srcDevice.isISCSI() || !dstDevice.isISCSI() || !srcDevice.supportISNS() || !dstDevice.supportISNS())
			return found;
		
		try{
			ArrayList srciSNS = new ArrayList(srcDevice.getPage69().getIPs(true));
			ArrayList dstiSNS = new ArrayList(dstDevice.getPage69().getIPs(true));

			Vector param = srcDevice.getNetworkParameter();
			for (int j=0;j<param.size();j++)
			{
				String[] s = (String[])param.get(j);
				Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
				if (chl.isNetHost())
				{
					// An address counts as found when it matches either the IPv4 or the IPv6
					// field; IPv6 text is compared ignoring case.
					for (Iterator i=srciSNS.iterator(); i.hasNext();)
					{
						String sIP = (String)i.next();
						
						if (s[11].equals(sIP))
							found[0] = true;
						if (s[14].equalsIgnoreCase(sIP))
							found[0] = true;
						if (s[17].equals(sIP))
							found[2] = true;
						if (s[20].equalsIgnoreCase(sIP))
							found[2] = true;
						if (found[0] && found[2])
							break;
					}
					for (Iterator k=dstiSNS.iterator(); k.hasNext();)
					{
						String dIP = (String)k.next();
						if (s[11].equals(dIP))
							found[1] = true;
						if (s[14].equalsIgnoreCase(dIP))
							found[1] = true;
						if (s[17].equals(dIP))
							found[3] = true;
						if (s[20].equalsIgnoreCase(dIP))
							found[3] = true;
						if (found[1] && found[3])
							break;
					}				
				}
			}
			return found;
		}
		catch(UnknownHostException e)
		{Tool.printDebugMsg("checkAssignTargetISNS exception ", e); return found;}
	}
	
	// Removes the source devices' IPs from the target's iSNS list only when no SMP pair still
	// links them; devices opened here are closed at the end, except the SMP device.
	public static void checkAndRemoveISNS(HashMap<Integer,Device> allDevices, Device smpDevice, Device targetDevice)
	{
		if (!targetDevice.isISCSI() || !targetDevice.supportISNS())
			return;
		
		// Object type 23 is used here for BAT lists.
		ArrayList BATs = new ArrayList(targetDevice.dataManager.getEIObjects(23));
		ArrayList<Integer> assignIDs = new ArrayList<Integer>();
		for(Iterator i = BATs.iterator(); i.hasNext();)
		{
			BAT bat = (BAT)i.next();
			ExtendedHostInfo hostInfo = null;
			int assignUID = 0;
			if((hostInfo = bat.device.getMeHostInfo(bat.getBATUid())) != null)
			{
				assignUID = hostInfo.getHI_subsystemUid();
				if (!assignIDs.contains(assignUID))
					assignIDs.add(assignUID);
			}
		}
		HashMap devList = new HashMap();
		ArrayList checkDev = new ArrayList();

		int uid;
		// Because of the break, at most one assigned device is added here, then the SMP device is
		// added below.
		for(int i=0; i<assignIDs.size(); i++)
		{
			uid = assignIDs.get(i).intValue();
			if(!devList.containsKey(uid))
			{
				Map deviceMgrList = null;
				Device device = null;
				try
				{
					device = allDevices.get(uid);
					
					if(device!=null && device.uid == uid) {
						devList.put(new Integer(device.uid), device);
						break;	//use the first assigned device found
					}
				}
				catch(Exception ee)
				{
					Tool.printDebugMsg("Login and get data failed ",ee);
				}
			}
		}
		Tool.printDebugMsg("InitDeviceSwingWorker devList "+devList);
		//init device data service records
		try{
			smpDevice.initAllSASs();
			smpDevice.initAllSMSAndSMP();
			targetDevice.initAllSASs();
			targetDevice.initAllSMSAndSMP();						
		}catch(Exception e){
			Tool.printDebugMsg("init target side data service exception ", e);
		}
		try{
			if(!devList.containsKey(smpDevice.uid))
				devList.put(new Integer(smpDevice.uid), smpDevice);
			Tool.printDebugMsg("devList "+devList);
		}
		catch(Exception ex){
			Tool.printDebugMsg("init device list exception ",ex);
		}

		if (devList != null) 
		{
			//BAT check
			ArrayList removeList = new ArrayList();
			// smpCnt is shared across all devices, so once any device has an SMP, later devices in
			// the loop are never added to checkDev.
			int smpCnt = 0;
				for (Iterator j=devList.values().iterator(); j.hasNext();)
				{
					Device srcDevice = (Device)j.next();
					if (srcDevice.uid == targetDevice.uid || (!srcDevice.isISCSI() || !srcDevice.supportISNS()))
						continue;

					for(Iterator i = BATs.iterator(); i.hasNext();)
					{
						BAT bat = (BAT)i.next();
						ArrayList smpList = srcDevice.getSMPList(bat.getBATUid());
						if (smpList.size() != 0)
						{
							smpCnt += smpList.size();
							break;	//cannot be removed, stop this device's BAT check
						}
						//search other side smp couple
						else if (smpList.size() == 0)
						{
							ArrayList dstSmpList = targetDevice.getSMPList(bat.getBATUid());
							for (Iterator p=dstSmpList.iterator(); p.hasNext();)
							{
								SMP dstsmp = (SMP)p.next();
								// A target SMP with no source SMS counts as a pair only if the
								// matching SMP on the source side also has no destination SMS.
								if (dstsmp.getSrcSMSUid() == 0)
								{
									SMP srcsmp = srcDevice.getSMPObject(dstsmp.getSMPUid());
									if (srcsmp != null && srcsmp.getDstSMSUid() == 0)
									{
										smpCnt ++;
										break;
									}
								}
							}
							if (smpCnt != 0)
								break;	//cannot be removed, stop this device's BAT check
						}
					}
					//no SMP pair found, so this device's IPs can be removed from iSNS
					if (smpCnt == 0)
						if (!checkDev.contains(srcDevice))
							checkDev.add(srcDevice);
				}

				//remove iSNS setting
				for(Iterator d = checkDev.iterator(); d.hasNext(); )
				{
					Device srcDevice = (Device)d.next();
					ArrayList dstiSNS = null;
					try{
						dstiSNS = new ArrayList(targetDevice.getPage69().getIPs(true));
					}catch(UnknownHostException e){
						Tool.printDebugMsg("checkAssignTargetISNS exception ", e);
					}
					if (dstiSNS != null)
					{
						for (Iterator ip=dstiSNS.iterator(); ip.hasNext();)
						{
							String IP = (String)ip.next();
							Vector param = srcDevice.getNetworkParameter();
							for (int p=0;p<param.size();p++)
							{
								String[] s = (String[])param.get(p);
								Channel chl = srcDevice.getChannelObject(Integer.valueOf(s[2]).intValue());
								if (chl.isNetHost())
								{
									if (s[11].equals(IP) && !removeList.contains(s[11]))
										removeList.add(s[11]);
									// Matching is done against each IP from the target's
									// registered list, so only addresses of this source device
									// that the target actually holds end up in removeList;
									// duplicates are skipped before adding.
									if (s[14].equalsIgnoreCase(IP) && !removeList.contains(s[14]))
										removeList.add(s[14]);
									if (srcDevice.isRedundantEnabled())
									{
										if (s[17].equals(IP) && !removeList.contains(s[17]))
											removeList.add(s[17]);
										if (s[20].equalsIgnoreCase(IP) && !removeList.contains(s[20]))
											removeList.add(s[20]);
									}
								}
							}
						}
					}
				}
				for (Iterator ip=removeList.iterator(); ip.hasNext();)
				{
					String IP = (String)ip.next();
					try{
						// Each failed removal is logged and the rest of the list is still
						// attempted.
						targetDevice.setPageData(targetDevice.getPage69().getDelIPPageData(isIPv6Address(IP), IP));
						Tool.printDebugMsg("remove "+IP+" from "+Long.toHexString(targetDevice.uid).toUpperCase());
					}catch(Exception e){Tool.printDebugMsg("remove iSNS server ", e);}
				}
				//close all device connection
				for (Iterator j=devList.values().iterator(); j.hasNext();)
				{
					Device srcDevice = (Device)j.next();
					// The SMP device stays open because the caller passed it in; the other devices
					// in devList are closed.
					if (srcDevice.uid == smpDevice.uid)
						continue;
					try{srcDevice.forceClose();}
					catch(Exception ex){Tool.printDebugMsg("Device "+srcDevice.uid+" close fail ", ex);}
				}
		}
		return;
	}

	// Returns true only for text that resolves and contains ':'; a plain IPv4 address or a
	// hostname gives false, and any resolution error gives false.
	public static boolean isIPv6Address(String ip)
	{
		try{
			Inet6Address.getByName(ip);
			//58 is ':'
			if (ip.indexOf(58) != -1)
				return true;
			else
				return false;
		}
		catch(Exception e){return false;}
	}


	//--------------------------------------------
	//to check the DS limitation for snapshot
	//--------------------------------------------
	public static boolean checkSICount(ArrayList<Device> devList, Device device, long srcMediaId, int siCountPerSrc, int siCountPerPool)
	{
    	BAT bat = getBAT(devList, srcMediaId);
    	if (bat == null)
    		return false;
    	
		SAS pool = bat.getOwnSAS();
		if (pool == null)
			return false;

		//get all MEs uid in this pool
		ArrayList meList = pool.getBelongMediaExtent();
		ArrayList mgrList = new ArrayList();
		//add controllers to the mgrList
		for (Iterator i=meList.iterator(); i.hasNext();)
		{
			SASMediaExtent me = (SASMediaExtent) i.next();
			Device mgr;
			if ((mgr = getDeviceByUidForAllKind(devList, me.device.uid)) != null && !mgrList.contains(mgr))			
				mgrList.add(mgr);
			else if (mgr == null){
				Tool.printDebugMsg("Check support take SI, cannot find device: "+me.device.uid);
			}
			
			RemoteMediaExtent rDisk = getRemoteMeByAffId(devList, me.getLogicalMediaID());
			if (rDisk != null)
			{
				Device mgr1;
				if ((mgr1 = getDeviceByUidForAllKind(devList, rDisk.getDeviceUid())) != null && !mgrList.contains(mgr1))			
					mgrList.add(mgr1);
				else if (mgr1 == null){
					Tool.printDebugMsg("Check support take SI, cannot find device: "+rDisk.getDeviceUid());
				}
			}				
		}
		
		// A value of 1 means no limit known yet: the first device replaces it, later devices keep
		// the smaller one. If every device reports 1, the check below is skipped.
		int maxSIPerSrc = 1;
		int maxSIPerPool = 1;
		for (Iterator i=mgrList.iterator(); i.hasNext();)
		{
			Device dev = (Device)i.next();
			if (maxSIPerSrc == 1)
				maxSIPerSrc = dev.maxSnapshotCountPerVolume();
			else
				maxSIPerSrc = maxSIPerSrc > dev.maxSnapshotCountPerVolume()?dev.maxSnapshotCountPerVolume():maxSIPerSrc;
			if (maxSIPerPool == 1)
				maxSIPerPool = dev.maxSnapshotCountPerPool();
			else
				maxSIPerPool = maxSIPerPool > dev.maxSnapshotCountPerPool()?dev.maxSnapshotCountPerPool():maxSIPerPool;
		}
		Tool.printDebugMsg("maxSIPerSrc "+maxSIPerSrc+", maxSIPerPool "+maxSIPerPool);
		// Limits here are inclusive: with a limit of 8, a count of 8 passes and 9 fails.
		if (maxSIPerSrc != 1)
			if (siCountPerSrc > maxSIPerSrc) return false;

		if (maxSIPerPool != 1)
			if (siCountPerPool > maxSIPerPool) return false;
		
		return true;
	}

    // Returns "true" or a message key. Unlike the list version, the limit here is reached at
    // equality: with a limit of 8, 8 existing snapshots already fail. A missing BAT for srcMediaId
    // throws at getOwnSAS.
    public static String checkSICount(Device dev, long srcMediaId)
    {
    	ArrayList siList = new ArrayList(dev.dataManager.getEIObjects(23));
    	BAT bat = dev.getBATObject(srcMediaId);
    	SAS pool = bat.getOwnSAS();
    	
    	int siCountPerSrc = 0;
    	int siCountPerPool = 0;
    	int limit = 0;
    	int limitPerPool = 0; 
    	BAS ownbas;
    	int maxSIPerSrc = dev.maxSnapshotCountPerVolume();
    	int maxSIPerPool = dev.maxSnapshotCountPerPool();
    	for (Iterator i=siList.iterator(); i.hasNext();)
    	{
    		BAT si = (BAT) i.next();
    		BAT vv = si.getOwnVirtualVol();
    		ownbas = null;
    		// A snapshot counts if it is active, or was activated at some time, and belongs to a
    		// virtual snapshot BAS; per source it must also belong to the source volume.
    		if (si.isVirtualSnapshot() && (si.isActive() || si.getActActualTime() > 0)
    				&& (ownbas = si.getOwnBAS()) != null 
    				&& ownbas.isBASForVirtualSnapshot() && vv != null  
    				&& vv.getBATUid() == srcMediaId)
    		{
    			siCountPerSrc ++;
    		}
    		if (si.isVirtualSnapshot() && (si.isActive() || si.getActActualTime() > 0)
    				&& (ownbas = si.getOwnBAS()) != null 
    				&& ownbas.isBASForVirtualSnapshot() && bat != null && pool.getSASUid() == si.getSASUid())	
    		{
    			Tool.printDebugMsg("si "+si);
    			siCountPerPool ++;
    		}
    		ownbas = null;
    		if (limit == 0
    				&& vv != null && (ownbas = vv.getOwnBAS()) != null)
    		{
    			limit = ownbas.getGlobalMaxActBATCount();
    		}
    		if (limitPerPool == 0){
    			limitPerPool = dev.getMaxSnapshotImagesInAPool();	
    		}
    	}

    	// The pool limit is checked before the per-source limit, so the pool message wins when
    	// both are reached.
    	if (maxSIPerPool != 1)
    		if (siCountPerPool >= maxSIPerPool) 
    		{
    			if (dev.isESVA())
    				return "message_BATActiveCntReachThePoolLimit";
    			else
        			return "message_BATActiveCntReachTheLVLimit";
    		}
    	
    	if (maxSIPerSrc != 1)
    		if (siCountPerSrc >= maxSIPerSrc) return "message_BATActiveCntReachTheBASLimit";

    	return "true";
    }
    

    // Returns the first device's match in list order, or null if no device has the uid.
    public static BAS getBAS(ArrayList<Device> devList, long basUid)
    {
    	BAS bas = null;
    	for (Device dev:devList)
    		if ((bas = dev.getBASObject(basUid)) != null)
    			break;
		return bas;
    }

    public static BAT getBAT(ArrayList<Device> devList, long batUid)
    {
    	BAT bat = null;
    	for (Device mgr:devList)
    		if ((bat = mgr.getBATObject(batUid)) != null)
    			break;

    	return bat;
    }

    public static SAS getSAS(ArrayList<Device> devList, long sasUid)
    {
    	SAS sas = null;
    	for (Device mgr:devList)
    		if ((sas = mgr.getSASObject(sasUid)) != null)
    			break;
    	return sas;
    }
    
    //Check if all devices of the pool support data service statistics
	public static boolean isDataServiceStatisticsEISupport(ArrayList<Device> devList, SAS pool)
	{
		//get all MEs uid in this pool
		ArrayList meList = pool.getBelongMediaExtent();
		ArrayList mgrList = new ArrayList();
		//add controllers to the mgrList
		for (Iterator i=meList.iterator(); i.hasNext();)
		{
			SASMediaExtent me = (SASMediaExtent) i.next();
			Device mgr;
			// Unlike checkSICount, devices are resolved with getDeviceByUid here.
			if ((mgr = getDeviceByUid(devList, me.device.uid)) != null && !mgrList.contains(mgr))			
				mgrList.add(mgr);
			else if (mgr == null){
				Tool.printDebugMsg("Check StorageTiering, cannot find device: "+me.device.uid);
			}
			
			RemoteMediaExtent rDisk = getRemoteMeByAffId(devList, me.getLogicalMediaID());
			if (rDisk != null)
			{
				Device mgr1;
				if ((mgr1 = getDeviceByUid(devList, rDisk.getDeviceUid())) != null && !mgrList.contains(mgr1))			
					mgrList.add(mgr1);
				else if (mgr1 == null){
					Tool.printDebugMsg("Check StorageTiering, cannot find device: "+rDisk.getDeviceUid());
				}
			}				
		}
		
		for (Iterator i=mgrList.iterator(); i.hasNext();)
		{
			Device tmp = (Device)i.next();
			//if any device doesn't support DS Statistics, return false
			if (tmp != null && !tmp.isSupportDataServStatistics())
				return false;
		}
		
		return true;
	}


	public static String getSMPProgressString(ArrayList<Device> devList, SMP srcSMP)
	{
		// "--" is returned when no device holds a matching SMP that is syncing or paused; if
		// several match, the last one in devList order wins.
		String ret = "--";
		long smpUid = srcSMP.getSMPUid();
		//search both side
		for (Device dev:devList)
		{
			ArrayList smpList = new ArrayList(dev.dataManager.getEIObjects(44));
			for (Iterator i = smpList.iterator(); i.hasNext();)
			{
				SMP dsmp = (SMP)i.next();
				if (dsmp.getSMPUid() == smpUid && (dsmp.syncIsInProgress() || dsmp.syncIsPaused())){
					ret = dsmp.getSyncCompletePercentage()+" %";
				}
			}
		}
		return ret;
	}

	//recursive
	public static void deleteFile(String filepath) throws IOException{ 
		File f = new File(filepath);
		if (f.exists() && f.isDirectory()) { 
			if (f.listFiles().length == 0) {
				f.delete(); 
			} else { 
				File delFile[] = f.listFiles();
				// listFiles is called again for the count; this assumes the directory contents do
				// not change between calls.
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) { 
					if (delFile[j].isDirectory()) { 
						deleteFile(delFile[j].getAbsolutePath()); 
					} 
					delFile[j].delete(); 
				} 
			} 
		} 
		// This also deletes plain files and the emptied directory. Results of delete are ignored,
		// so a failure leaves the entry without any error.
		f.delete();
	 } 


    /**
     * Check if the controller connection setting is correct
     *  master : check iSCSI connection if master is iSCSI, and check fibre connection if master is fibre/SCSI/SAS
     * @param master
     * @param devs
     * @param enableConnectionCheck : true means perform connection check, false doesn't check connection
     * @return failed device list
     */
    public static ArrayList<Device> checkCtlrHostConnection(Device master, ArrayList<Device> devs, boolean enableConnectionCheck )
	{

		// Keyed by host physical channel number, then by slot index (0 = slot A, 1 = slot B),
		// holding the host WWPNs seen on that channel and slot.
		HashMap<Integer, HashMap<Integer, ArrayList<String>>> chlWwpn = new HashMap<Integer, HashMap<Integer, ArrayList<String>>>();
		ArrayList<Device> failedDevs = new ArrayList<Device>();
		// Devices that passed the iSCSI check; a hybrid master lets such a device skip a fibre
		// failure later.
		ArrayList<Device> iSscsiPassedDevs = new ArrayList<Device>();

		// When the check is disabled the empty list is returned, so every device counts as passed.
		if(enableConnectionCheck == false)
        {
            return failedDevs;
        }


        /************************************************************
         * 	iSCSI part
         ***********************************************************/
        boolean pass = false;
		// A hybrid master runs both the iSCSI part and the fibre part, and a device passes if
		// either part passes.
		boolean masterHybrid = master.isISCSI() && master.isFibreSCSISAS();
		if ( master.isISCSI() ) {

			Vector<String> srcP4Vec = new Vector<String>();
			Vector<String> srcP6Vec = new Vector<String>();
			Vector<String> srcS4Vec = new Vector<String>();
			Vector<String> srcS6Vec = new Vector<String>();
			Vector<String> trgP4Vec = new Vector<String>();
			Vector<String> trgP6Vec = new Vector<String>();
			Vector<String> trgS4Vec = new Vector<String>();
			Vector<String> trgS6Vec = new Vector<String>();
			ArrayList<String> lastStatus = new ArrayList<String>();

			// A controller is treated as single when redundancy is off or its redundant status is
			// 0x01 or 0x3F; only then are the secondary addresses skipped.
			boolean chkSingle = ( !master.isRedundantEnabled() || (master.getRedundantStatus() == 0x01)  || (master.getRedundantStatus() == 0x3F) );
			int primarySlotIdx = (master.isRedundantEnabled()&&master.getControllerSlot()==1)?1:0;
			// collect MIN array
			Vector param = master.getNetworkParameter();
			// Each network parameter row is a String array: index 2 is the channel number, 11 and
			// 14 are the primary IPv4 and IPv6 addresses, 17 and 20 are the secondary ones. Empty
			// fields are skipped.
			for (int j=0; j<param.size(); j++) {
				String[] s = (String[]) param.get(j);
				Channel chl = master.getChannelObject(Integer.valueOf(s[2]).intValue());
				if (chl.isNetHost()) {
					if (s[11].length() > 0) srcP4Vec.add(s[11]);
					if (s[14].length() > 0) srcP6Vec.add(s[14]);

					if (!chkSingle) {
						if (s[17].length() > 0) srcS4Vec.add(s[17]);
						if (s[20].length() > 0) srcS6Vec.add(s[20]);
					}
				}
			}

			// collect TAG array
			for (int i=0; i<devs.size(); i++) {
				// The target vectors are reused for each device, so they must be cleared before
				// its addresses are collected.
				trgP4Vec.clear();
				trgP6Vec.clear();
				trgS4Vec.clear();
				trgS6Vec.clear();
				Device dev = devs.get(i);

				if ( dev.isISCSI() ) {
					boolean single = ( !dev.isRedundantEnabled() || (dev.getRedundantStatus() == 0x01) || (dev.getRedundantStatus() == 0x3F) );
					boolean devSlotA = ( !dev.isRedundantEnabled() || (dev.getControllerSlot() != 1) ? true : false );
					param = dev.getNetworkParameter();
					for (int j=0; j<param.size(); j++) {
						String[] s = (String[]) param.get(j);
						Channel chl = dev.getChannelObject(Integer.valueOf(s[2]).intValue());
						if (chl.isNetHost()) {
							if (s[11].length() > 0) trgP4Vec.add(s[11]);
							if (s[14].length() > 0) trgP6Vec.add(s[14]);

							if (!single) {
								if (s[17].length() > 0) trgS4Vec.add(s[17]);
								if (s[20].length() > 0) trgS6Vec.add(s[20]);
							}
						}
					}

					// check both primary and secondary
					try {
						boolean pPass = false;
						boolean sPass = false;

						// The primary side passes if the IPv4 or the IPv6 pair reports link up; a
						// result of -1 (no addresses on one side) does not count.
						if ((checkNetworkLinkStatus(master, srcP4Vec, trgP4Vec, true) > 0) || (checkNetworkLinkStatus(master, srcP6Vec, trgP6Vec, true) > 0) ) {
							pPass = true;
						}
						// A dual target is checked against its secondary addresses instead, and
						// this result overrides the one above.
						if (!single) {
							pPass = false;
							if ( (checkNetworkLinkStatus(master, srcP4Vec, trgS4Vec, true) > 0) || (checkNetworkLinkStatus(master, srcP6Vec, trgS6Vec, true) > 0) ) {
								pPass = true;
							}
						}

						// A single master has no secondary source, so the secondary side passes
						// without a check.
						if (chkSingle) {
							sPass = true;
						}
						else {
							// primary pass, then secondary
							if ( (checkNetworkLinkStatus(master, srcS4Vec, trgP4Vec, false) > 0) || (checkNetworkLinkStatus(master, srcS6Vec, trgP6Vec, false) > 0) ) {
								sPass = true;
							}

							if (!single) {
								sPass = false;
								if ( (checkNetworkLinkStatus(master, srcS4Vec, trgS4Vec, false) > 0) || (checkNetworkLinkStatus(master, srcS6Vec, trgS6Vec, false) > 0) ) {
									sPass = true;
								}
							}
						}

						if (pPass && sPass) {
							iSscsiPassedDevs.add(dev);
						}
						else {
							Tool.printDebugMsg(String.format("Device: %X iSCSI checkNetworkLinkStatus() has failed",dev.uid));
							failedDevs.add(dev);
						}

					}
					catch ( AgentException e ) {
						// Status 0x015C means the agent does not implement the link check. The
						// whole iSCSI check is dropped and the list as built so far is returned,
						// so the fibre part is skipped as well.
						if (e.status == 0x015C)
						{
							// Agent does not support the checkLinkStatus command
							Tool.printDebugMsg(String.format("Device: %X iSCSI check link status command is not implemented!  Abort iSCSI check!",master.uid));
							return failedDevs;
						}
						else
						{
							Tool.printDebugMsg(String.format("Device: %X iSCSI checkNetworkLinkStatus() exception and has failed",dev.uid));
							failedDevs.add(dev);
						}
					}
				} // end of dev.isISCSI()
				else {
					// A fibre-only device fails the iSCSI part, but on a hybrid master it can
					// still be removed from the failed list by the fibre part below.
					Tool.printDebugMsg(String.format("Device: %X is a pure fibre, iSCSI check failed",dev.uid));
					failedDevs.add(dev);
				}


			}	// end for each dev

			// A master that is iSCSI only ends here; a hybrid master goes on to the fibre part.
			if (!masterHybrid) return failedDevs;
		} // end masterISCSI


		// A master with neither interface type has nothing more to check.
		if (!masterHybrid && !master.isFibreSCSISAS()) return failedDevs;

		/************************************************************
		 * 	SAS part
		 ***********************************************************/
		boolean chkSingle = ( !master.isRedundantEnabled() || (master.getRedundantStatus() == 0x01)  || (master.getRedundantStatus() == 0x3F) );
		int primarySlotIdx = (master.isRedundantEnabled()&&master.getControllerSlot()==1)?1:0;
		// get the wwpn of every channel
		Channel chls[] = master.getHostChannel();
		for (int i=0; i<chls.length; i++) {
			Channel chl = chls[i];
			if (!chl.isNetwork()) {
				HashMap<Integer, ArrayList<String>> wwpns = new HashMap<Integer, ArrayList<String>>();
				ArrayList<String> WwpnA = new ArrayList<String>();
				ArrayList<String> WwpnB = new ArrayList<String>();
				for(int j=0;j<chl.getHostWwpnCount();j++) {
					if (chl.isHostIdentifierSlotA(j)) WwpnA.add(chl.getHostWwpn(j));
					else WwpnB.add(chl.getHostWwpn(j));
					Tool.printDebugMsg("CHL:"+chl.getPhysicalChannelNumber()+" Slot "+(chl.isHostIdentifierSlotA(j)?"A:":"B:")+ chl.getHostWwpn(j));
				}
				wwpns.put(0, WwpnA);
				wwpns.put(1, WwpnB);
				chlWwpn.put(chl.getPhysicalChannelNumber(), wwpns);
			}
		}

		for (int i=0; i<devs.size(); i++) {
			pass = false;
			Device dev = devs.get(i);
			if (!dev.isFibreSCSISAS()) {
				// On a hybrid master, an iSCSI-only device keeps whatever result the iSCSI part
				// gave it.
				if (masterHybrid) continue;
				Tool.printDebugMsg(String.format("Device: %X is a pure iSCSI and master is not hybrid, fibre check failed",dev.uid));
				failedDevs.add(dev);
				continue;
			}

			boolean single = ( !dev.isRedundantEnabled() || (dev.getRedundantStatus() == 0x01)  || (dev.getRedundantStatus() == 0x3F) );
			boolean devSlotA = ( !dev.isRedundantEnabled() || (dev.getControllerSlot() != 1) ? true : false );

			boolean passAA = false;
			boolean passAB = false;
			boolean passBA = false;
			boolean passBB = false;
			chls = dev.getHostChannel();
			// The channel loop stops as soon as one channel passes.
			for(int j=0;j<chls.length && !pass;j++) {
				pass = false;
				Channel chl = chls[j];
				if (chl.isNetwork()) continue;

				// collect all ctlr Wwnn and its slot
				ArrayList<String> ctlrWwnList = new ArrayList<String>();
				for (int idx=0; idx<chl.getWwpnCount(); idx++) {
					// A single device lists only the WWPNs of its own slot; a dual device lists
					// the WWPNs of both slots. Each entry is stored as "slot,wwpn", for example
					// "A,2100...".
					if (!single || (devSlotA==chl.isWwpnSlotA(idx))) {
						String slot = (chl.isWwpnSlotA(idx)?"A":"B");
						ctlrWwnList.add(slot+","+chl.getWwpn(idx));
						Tool.printDebugMsg(String.format("Device: %X CHL:%d Slot %s, ctlr WWPN:%s",dev.uid, chl.getPhysicalChannelNumber(), slot, chl.getWwpn(idx)));
					}
				}

				// check whether there is one WWPN match or not
				for(Iterator<Integer> it=chlWwpn.keySet().iterator();it.hasNext() && !pass;) {
					HashMap<Integer, ArrayList<String>> slotAndWwpn = chlWwpn.get(it.next());
					ArrayList<String> wwpnsA = slotAndWwpn.get(0);
					ArrayList<String> wwpnsB = slotAndWwpn.get(1);
					for(Iterator<String> itW=ctlrWwnList.iterator();itW.hasNext() && !pass;) {
						String[] f = itW.next().split("[,]");
						boolean slotA = f[0].equals("A");
						String ctlrWwn=f[1];

						// primary and secondary are the same
						if (dev.uid == master.uid) {
							// if one pass, will return.   will not come to this point
							if (chkSingle) { pass = true; break; }

							// primary and secondary are the same & dual, pass if BA and AB pair exist
							if (slotA)  {
								if (wwpnsB.contains(ctlrWwn)) { passAA = true; passAB = true; }
							}
							else {
								if (wwpnsA.contains(ctlrWwn)) { passBA = true; passBB = true; }
							}
							continue;
						}

						// different device
						if (chkSingle) {
							if (slotAndWwpn.get(primarySlotIdx).contains(ctlrWwn)) {
								if (slotA)  { passAA = true; passBA = true; }
								else { passAB = true; passBB = true; }
							}
						}
						else {
							if (wwpnsA.contains(ctlrWwn)) {
								if (slotA) passAA = true;
								else passAB = true;
							}
							if (wwpnsB.contains(ctlrWwn)) {
								if (slotA) passBA = true;
								else passBB = true;
							}
						}

					}

					// host WWPN is in AA, AB, BA, BB
					if (passAA && passAB && passBA && passBB) pass = true;
					// host WWPN is only in AA and BA , OR, AB and BB
					else if (single && ( (passAA&&passBA) || (passAB&&passBB)))  pass = true;
				}
			}


			// wwpn check failed
			if (!pass) {

				// already failed or already passed iSCSI check
				if (failedDevs.contains( dev) || iSscsiPassedDevs.contains( dev ) )  continue;

				Tool.printDebugMsg(String.format("Device: %X fibre check failed",dev.uid));
				failedDevs.add(dev);

			}
			else {
				// A hybrid device that failed iSCSI but passes the fibre check counts as passed.
				if (failedDevs.contains(dev)) {
					Tool.printDebugMsg(String.format("Device: %X(hybrid) fibre check passed & remove from check failed list",dev.uid));
					failedDevs.remove(dev);
				}
			}
		}

		return failedDevs;
	}

	/*
	 * return value: 1 -> pass;  0 -> link not up;  -1 param empty
	 */
	private static int checkNetworkLinkStatus(Device dev, Vector<String> srcVec, Vector<String> trgVec, boolean primary) throws AgentException
	{
		int pass=-1;

		if(srcVec.size() > 0 && trgVec.size() > 0) {
			Tool.printDebugMsg("checkNetworkLinkStatus from primary:"+primary+" - " +srcVec + " - "+ trgVec);
			int status = 0;
			int serialNum;
			try {
				// Starts an asynchronous link test with a timeout of 60 and returns the serial
				// number used to poll it.
				serialNum = dev.getAgent().checkLinkStatus_new_abort(dev.deviceID, (short)60, srcVec, trgVec, primary);
            }
            catch (AgentException ae) {
                ae.printStackTrace();
                throw ae;
            }

			// Polls until the status reaches 2 or higher. Only a status of exactly 2 counts as a
			// pass; an interrupted sleep ends the polling with the last status read.
			while(status <2)
			{
				try
				{
					status = dev.getAgent().checkLinkStatus_query(dev.deviceID, serialNum, primary);
					Thread.sleep(30);
				}

				catch (AgentException e ) {
					e.printStackTrace();
					throw e;
				}
				catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			if (status == 0x0002)
			{
				pass = 1;
			}
			else
    			pass =  0;

			Tool.printDebugMsg("checkNetworkLinkStatus return status "+((status==0x0002)?"passed":status));
		}

		return pass;


	}
    /**
     * Returns the logical volume with the given id, or else the logical drive with that id
     * @param dev
     * @param lvldID
     * @return LVorLDObj
     */
    public static Object checkLDLVObj(Device dev,long lvldID) {

        Object ldlvObj= null;
        // The same id is looked up both as a volume and as a drive; the volume wins if both exist.
        LogicalVolume ESlv = dev.getLogicalVolumeObject((int)lvldID);
        LogicalDrive ESld = dev.getLogicalDriveObject((int)lvldID);

        ldlvObj = (ESlv!=null) ? ldlvObj=ESlv : ESld;


        return ldlvObj;
    }

    public static boolean refreshLBCacheBySAS(SAS pool)
    {

        boolean ret = true;
        ArrayList<BAT> vvList = new ArrayList<BAT>();

        BAT vv = null;
        HashMap<String, Agent> agentList = new HashMap<String, Agent>();
        Agent agent = null;
        int refreshCacheStatus=-1;

        vvList = pool.getVirtualPartitionVV();

        for (Iterator j = vvList.iterator(); j.hasNext(); ) {
            vv = (BAT) j.next();
            if (vv.isVirtualVolume()==false)
                continue;

           // Only the agent map of the last virtual volume is kept, so only those agents are
           // closed below; agents created for earlier volumes are left open.
           agentList = refreshLBCacheByBAT(vv, false);
        }

           // 3. disconnect agent
            for(Agent deleteAgent: agentList.values())
            {
                deleteAgent.close();
            }


        return ret;

    }

    /**
     * Refresh LB cache for vv on the local agent and on the agents in its flush information, return a list of created agents
     * @param vv
     * @param disconnectAgent : true closes the created agents before returning
     * @return
     */
    public static HashMap<String, Agent> refreshLBCacheByBAT(BAT vv, boolean disconnectAgent)
    {

        HashMap<String, Agent> agentList = new HashMap<String, Agent>();
        Agent agent = null;
        int refreshCacheStatus=-1;

        // Initialization failures are ignored so that the refresh still runs.
        try {
            //Get the local pde memory object
            vv.initAttribute();

        } catch (Exception e) {

        }

        // refresh LB cache for local IP
        if (vv.device.getAgent().inband == true) {

            refreshCacheStatus = refreshLBCacheByBATAndAgent(vv, vv.device.getAgent());

            Tool.printDebugMsg("refreshLBCacheBySAS ip: "+ vv.device.getAgent().ip+" return status "+((refreshCacheStatus==0)?"success":refreshCacheStatus));

        }
        // refresh LB cache for remote IP
        if (vv.getFlushInformationAttribute().equals("") == false) {

                String[] flushData = vv.getFlushInformation();

                for (int i = 0; i < flushData.length; i++) {

                    // A failure on one entry (login, command) skips that entry only.
                    try {
                        String [] args = splitWithNullString(flushData[i], ",");
                        //Target Ip equals to local ip then skip.
                        if (vv.device.getAgent().ip.equals(args[0]))
                        {
                            continue;
                        }

                        // New an agent if not yet created
                        if (agentList.containsKey(args[0])==false) {

                            // session count is 4 here
                            agent = new Agent(args[0], 58632, (byte) 4, false, false, false);

                            if (agent != null) {
                                agent.login();
                                agent.getAllComm();
                                agentList.put(agent.ip, agent);
                            }
                        }

                        agent = agentList.get(args[0]);

                        //Send refresh LB cache command to agent
                        refreshCacheStatus = refreshLBCacheByBATAndAgent(vv, agent);

                        Tool.printDebugMsg("refreshLBCacheBySAS ip: "+ agent.ip+" return status "+((refreshCacheStatus==0)?"success":refreshCacheStatus));
                    }
                    catch (Exception e) {

                    }
                } //for
          } //if

            // 3. disconnect agent
            if (disconnectAgent)
            {
                for(Agent deleteAgent: agentList.values())
                {
                    deleteAgent.close();
                }
            }


        return agentList;

    }

    /**
     * Returns 0 on success, 1 when there is no snapshot BAS, when the agent reports busy, or on
     * other failures, and otherwise the snapshot status code. A null reply and any other exception
     * also return 1.
     */
    public static int refreshLBCacheByBATAndAgent(BAT vv, Agent agent)
    {
        Device device = vv.device;
        try
        {

            BAS bas = null;
            byte[] retVol = null;
            SnapshotCmd snap_cmd = null;
            ArrayList belongBASs = vv.getBelongBASForVirtualSnapshot();

            // Only the first BAS the volume belongs to is refreshed.
            if (belongBASs.size() != 0)
            {
                bas = (BAS) vv.getBelongBASForVirtualSnapshot().get(0);
            }

            long vvId = vv.getBATUid();

            if(bas == null)
            {
                return 1;
            }

            try
            {

                snap_cmd = new SnapshotCmd(agent);
                retVol = snap_cmd.refreshLBCacheByBAS(bas,  0);
                if (retVol != null)
                    return 0;

            }
            catch (Exception ex) {

                // 5. Handle exception
                if (ex instanceof EIException)
                {
                    // Internal status for refreshCacheBasyMessage = 1;
                    if(((EIException)ex).status == 0x0001)
                    {
                        return 1;

                    }
                }

                if (ex instanceof SnapshotException)
                {
                    if(((SnapshotException)ex).status == 0xFFFE )
                    {
                        return 0xFFFE;
                    }
                    else if (((SnapshotException)ex).status == 0xFFFD)
                    {
                        return 0xFFFD;
                    }
                    else if (((SnapshotException)ex).status == 0xFFFC)
                    {
                        return 0xFFFC;
                    }
                    else if (((SnapshotException)ex).status == 0xFFFB)
                    {
                        return 0xFFFB;
                    }
                    else {

                        return ((SnapshotException)ex).status;
                    }

                 }

                if(ex instanceof DBFlushException)
                {
                   return 1;
                }


              // An unrecognized exception is reported as success (0).
              return 0;
            }

       return 1;

        } catch (Exception ee)
        {
            //Unhandled exception
        }
       return 1;

    }

    /**
     * fill in the remote source/destination SMS of each pair of SMP objects
     * that share the same SMP uid.
     * @param DeviceList
     */
    public static void completeTheSMSObjects(ArrayList<Device> DeviceList)
    {
        HashMap id2smps = new HashMap();
        for(Iterator i = DeviceList.iterator();i.hasNext();)
        {
            Device dev = (Device) i.next();
            //The obj might be the SMS/SMP,we have to know which are they.
            for(Iterator j = dev.dataManager.getEIObjects(32).iterator();j.hasNext();)
            {
                SMP smp = (SMP)j.next();
                // Keeps every SMP that has at least one of its source and destination SMS set.
                if( (smp.destinationSMS == null && smp.sourceSMS != null) ||
                    (smp.sourceSMS == null && smp.destinationSMS != null) ||
                    (smp.sourceSMS != null && smp.destinationSMS != null))
                {
                    ArrayList pas = (ArrayList )id2smps.get(new Long(smp.getSMPUid()));
                    if(pas == null)
                    {
                        pas = new ArrayList();
                        id2smps.put(new Long(smp.getSMPUid()),pas);
                    }
                    pas.add(smp);
                }
            }
        }

        for(Iterator i = id2smps.values().iterator();i.hasNext();)
        {
            ArrayList pas = (ArrayList )i.next();
            // Only the first two SMPs sharing a uid are paired; a uid seen once is skipped.
            if(pas.size()<2)
                continue;
            SMP s1 = (SMP)pas.get(0);
            SMP s2 = (SMP)pas.get(1);

            // Each side borrows the SMS that it lacks from its partner.
            if(s1.sourceSMS == null)
                s1.remoteSrcSMS = s2.sourceSMS;
            if(s2.sourceSMS == null)
                s2.remoteSrcSMS = s1.sourceSMS;
            if(s1.destinationSMS == null)
                s1.remoteDstSMS = s2.destinationSMS;
            if(s2.destinationSMS == null)
                s2.remoteDstSMS = s1.destinationSMS;
        }
    }

    public static ArrayList<Device> checkDataServivceCompatibilityForPair(
			jalterix.Device master, ArrayList<Device> devs) {
    	// The split mirror pair key is checked only when the overall check passes.
    	ArrayList<Device> ret = checkDataServivceCompatibility(master, devs, dataServiceCode.CompatibilityParamType.Overall);
    	if(ret.size() > 0)
    	{
    		return ret;
    	}
    	return checkDataServivceCompatibility(master, devs, dataServiceCode.CompatibilityParamType.SplitMirrorPair);
	}
    public static ArrayList<Device> checkDataServivceCompatibility(
			jalterix.Device master, ArrayList<Device> devs, dataServiceCode.CompatibilityParamType type) {
    	
    	String key = type.getAttributeKey(0);
    	return checkDataServivceCompatibility(master, devs, key);
	}
	public static ArrayList<Device> checkDataServivceCompatibility(
			jalterix.Device master,
			ArrayList<Device> devs, String key) {

		ArrayList<Device> failedDevs = new ArrayList<Device>();

		// Global attributes are copied into a new map, and a missing key is treated as the empty
		// string, so two devices that both lack the key still match.
		HashMap masterGlobalAttributeMap = new HashMap(master.dataManager
				.getEIObjectsInMap(24));
		String masterMaj = "";
		Tool.printDebugMsg("checkDataServivceCompatibility key = " + key);
		if (masterGlobalAttributeMap.get(key) != null) {
			masterMaj = (String) masterGlobalAttributeMap.get(key);
			Tool.printDebugMsg("checkDataServivceCompatibility " + "master = "
					+ master.deviceID + " masterMaj = " + masterMaj);
		}

		for (Device slave : devs) {
			HashMap slaveGlobalAttributeMap = new HashMap(
					slave.dataManager
							.getEIObjectsInMap(24));
			String slaveMaj = "";
			if (slaveGlobalAttributeMap.get(key) != null) {
				slaveMaj = (String) slaveGlobalAttributeMap.get(key);
				Tool.printDebugMsg("checkDataServivceCompatibility "
						+ "slave = " + slave.deviceID + " slaveMaj = "
						+ slaveMaj);
			}

			// On the first mismatch, both the master and the offending device are returned, and
			// the remaining devices are not checked.
			if (!masterMaj.equals(slaveMaj)) {
				failedDevs.add(master);
				failedDevs.add(slave);
				break;
			}
		}

		return failedDevs;

	}

    /**
     * Transfer the agentResponseCode to the Message Code string
     * @param agentResponseCode
     * @return  String
     */
    public static String transToAgentMsgCode(int agentResponseCode)
    {
    	String msgCode = "";
		// Agent response codes 0x0158 to 0x015D are returned with the 0x7300 prefix; any other
		// code maps to 0x7300015E.
		switch (agentResponseCode)
		{

			case 0x0158:

				msgCode = "0x73000158";
	            break;
			case 0x0159:

				msgCode = "0x73000159";
	            break;

	        case 0x015A:

	        	msgCode = "0x7300015A";
	            break;

			 case 0x015B:
	        	msgCode = "0x7300015B";
	            break;
			 case 0x015C://COMMAND_NOT_IMPLEMENTED

				msgCode = "0x7300015C";
	            break;
			 case 0x015D:

				msgCode = "0x7300015D";
	            break;

			 default:
				msgCode = "0x7300015E";
				break;
		}

		return msgCode;

    }

	/** 解析Xml字符串
	 * @param stringReader StringReader xml信息
	 * @return HashMap<String, List<DbInfo>> DBList Map<文件头（包含ip地址和数据库名）：数据信息>
	 */
	public static HashMap<String, List<DbInfo>> readXmlFile(StringReader stringReader) {
		HashMap<String, List<DbInfo>> DBlist = new HashMap<String, List<DbInfo>>();
		try {
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(stringReader);
			Element rootElm = document.getRootElement(); 
			// Each oracle element becomes one map entry, keyed by "ip:name" from its host child
			// and holding one DbInfo for each other child. Two elements with the same host key
			// overwrite each other, and an element without a host child gets the key "".
			List nodes = rootElm.elements("oracle"); //取出oracle节点内容
			if (nodes.size() != 0) {
				for (int i = 0; i < nodes.size(); i++) {
					List<DbInfo> list = new ArrayList<DbInfo>();
					String key = "";
					Element elm = (Element) nodes.get(i);
					elm.attribute("stype").getValue()
							.toString();
					List childNodes = elm.elements(); 
					for (int j = 0; j < childNodes.size(); j++) {
						Element elmc = (Element) childNodes.get(j);
						String nodeName = elmc.getName().trim(); 
						if (nodeName.equals("host")) {  //把host节点内容放进Map的key中
							List grandChildNodes = elmc.elements();
							String dbname = "";
							String dbip = "";
							for (int m = 0; m < grandChildNodes.size(); m++) {
								Element cnode = (Element) grandChildNodes
										.get(m);
								if (cnode.getName().trim().equals("ip")) {
									dbip = cnode.getText().trim(); // ip地址放进map key中
								}
								if (cnode.getName().trim().equals("name")) {
									dbname = cnode.getText().trim();// 数据库名放进map key中
								}
							}
							key = dbip + ":" + dbname;// map 的Key 是：ip地址和数据库名
						} else { 
							List grandChildNodes = elmc.elements();
							DbInfo dbs = new DbInfo();
							for (int m = 0; m < grandChildNodes.size(); m++) {
								Element cnode = (Element) grandChildNodes
										.get(m);
								if (cnode.getName().trim().equals("ip")) {
									dbs.setIp(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("name")) {
									dbs.setServername(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("port")) {
									dbs.setPort(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("user")) {
									dbs.setUsername(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("pwd")) {
									dbs.setPassword(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("status")) {
									dbs.setStatus(cnode.getText().trim());
								}
							}
							list.add(dbs);

						}
					}
					DBlist.put(key, list);
				}
				return DBlist;
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());

		}
		return DBlist;
	}
	
	/** 将文本字符串和数据库信息转换成为Vector结构
	 * @param strin String 字符串
	 * @param DBlist HashMap<String, List<DbInfo>> 数据库信息 Map 格式：<文件头（包含ip地址和数据库名）：数据库信息>
	 * @return Vector 转换完成的数据
	 */
	public static Vector readformtxtfile(String strin, HashMap<String, List<DbInfo>> DBlist) {
		Vector t1 = new Vector();
		ArrayList<String> clusterlist = new ArrayList<String>(); // 第[0]条信息
		ArrayList<String> tablelist = new ArrayList<String>(); // 第[1]条信息
		ArrayList<String> dbmodellist = new ArrayList<String>();
		try {
			String strread = "";
			BufferedReader br = new BufferedReader(new StringReader(strin));
			if (clusterlist.size() != 0) {
				clusterlist.clear();
			}
			clusterlist.add(br.readLine()); //第一条数据
			// The first line is the semicolon-separated cluster header; index 3 is read in the
			// loop below, so it needs at least four fields.
			String[] end = clusterlist.get(0).split(";");

			tablelist.clear();
			// Table lines are read up to the first empty line or end of input.
			while ((strread = br.readLine()) != null && !strread.equals("")) {
				if (end[3].contains("db") | end[3].contains("host")) {
					strread.split(";");
					tablelist.add(strread);

				} else {
					tablelist.add(strread);
				}

			}
			
			if (DBlist.size() != 0) {
				Iterator it2 = DBlist.keySet().iterator();
				while (it2.hasNext()) {
					String status = "";
					String db = "";
					String user = "";
					String pwd = "";
					String port = "";
					String ip = "";
					String key = (String) it2.next();
					String[] array2 = key.split(":");
					ip = array2[0].trim();
					db = array2[1].trim();
					List<DbInfo> list = DBlist.get(key);
					if (list.size() != 0) {
						DbInfo dbs = new DbInfo();
						dbs = list.get(0);
						status = dbs.getStatus();
						user = dbs.getUsername();
						pwd = dbs.getPassword();
						port = dbs.getPort();
					}

					// Each database becomes a line in the form status;1;user;pwd;ip;db;port, using
					// only the first DbInfo for that key; type 1 is the Oracle code in getDBFobj.
					String result = status + ";" + "1;" + user + ";" + pwd
							+ ";" + ip + ";" + db + ";" + port;
					tablelist.add(result);
				}
			}

			// The order of the result is fixed, and getDBFobj reads positions 0 and 1: cluster
			// header list, table lines, the DBlist map, then an empty model list.
			t1.add(clusterlist);
			t1.add(tablelist);
			t1.add(DBlist);
			t1.add(dbmodellist);
			return t1;

		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (java.lang.NullPointerException e) {
			System.out.println(e.getMessage());
		}
		return t1;

	}
	
	/** 将传递过来的Vector 进行转换成为一个map 结构
	 */
	public static HashMap getDBFobj(Vector list) {
		HashMap obj = new HashMap();
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		if (list.size() != 0) {
			list1 = (List<String>) list.get(0);
			list2 = (List<String>) list.get(1);
			String cluster = (String) list1.get(0);
			String[] clusterset = cluster.split(";");
			// Header fields are "name:value" pairs in a fixed order: cluster, node, record, then
			// db model; only the value after ':' is compared.
			String[] clu = clusterset[0].split(":");
			String[] node = clusterset[1].split(":");
			String[] record = clusterset[2].split(":");
			String[] dbmodel = clusterset[3].split(":");
			try {
				if (clu[1].equals("Enable")) {
					obj.put("cluster", true);
					if (dbmodel[1].equals("db")) {
						obj.put("clusterModel", "dbc");
						obj.put("nodeip", "");
					} else {
						obj.put("clusterModel", "host");
						obj.put("nodeip", node[1]);
					}

				} else {
					obj.put("cluster", false);
				}
				if (record[1].equals("Enable")) {
					obj.put("flushlog", true);
				} else {
					obj.put("flushlog", false);
				}
			} catch (Exception e) {

			}
		}
		String item;
		String[] tableitem;
		String name;
		String index;
		ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();
		if (list2.size() != 0) {
			int i = 1;
			for (Iterator it2 = list2.iterator(); it2.hasNext();) {
				item = (String)it2.next();
				tableitem = item.split(";");
				name = "";
				index = "";
				// Blank or empty-status lines are skipped but still advance i, so index stays tied
				// to the line position, starting at 1.
				if (!(tableitem.length != 0) || tableitem[0] == null | tableitem[0].equals("")) {
					i++;
					continue;
				}
				// Type code 1 maps to Oracle, 2 to SQL Server and 3 to MySQL; any other code
				// becomes MS Exchange.
				if (tableitem[1].equals("1")) {
					name = "Oracle";
				} else if (tableitem[1].equals("2")) {
					name = "SQL Server";
				} else if (tableitem[1].equals("3")) {
					name = "MySQL";
				} else {
					name = "MS Exchange";
				}
				index = i + "";
				HashMap<String,String> obj2 = new HashMap<String,String>();
				
				// A line with too few fields stops at the first missing one, and the partly filled
				// map is still added.
				try {
					obj2.put("index", index);
					obj2.put("type", name);
					obj2.put("name", tableitem[5]);
					obj2.put("ip", tableitem[4]);
					obj2.put("enable", tableitem[0]);
					obj2.put("port", tableitem[6]);
					obj2.put("user", tableitem[2]);
					obj2.put("pass", tableitem[3]);
				} catch (Exception e) {
					
				} 
				
				arr.add(obj2);
				i++;

			}

		}
		try {
			obj.put("dbset", arr);
		} catch (Exception e) {
		}
		return obj;
	}
	
	/** 取得通道的最大速度字串
	 */
	public static String getMaxTransferClockString(Channel channel) {
		// define
		int[] SAS_CLKN = new int[] { 3, 5, 10, 21 };
		String[] SAS_CLKS = new String[] { "12.0 Gbps", "6.0 Gbps",
				"3.0 Gbps", "1.5 Gbps" };
		int[] InfiniBand_CLKN = new int[] { 5, 8, 12, 25, 50 };
		String[] InfiniBand_CLKS = new String[] { "100.0 Gbps", "56.0 Gbps",
				"40.0 Gbps", "20.0 Gbps", "10.0 Gbps" };
		int[] SCSI_CLKN = new int[] { 7, 8, 9, 10, 11, 12, 15, 18, 25, 31, 37,
				43, 50, 62, 75, 87, 100 };
		String[] SCSI_CLKS = new String[] { "320 MHz", "160 MHz", "80 MHz",
				"40 MHz", "33 MHz", "20 MHz", "16.6 MHz", "13.8 MHz",
				"10.0 MHz", "8.0 MHz", "6.7 MHz", "5.8 MHz", "5.0 MHz",
				"4.0 MHz", "3.3 MHz", "2.8 MHz", "2.5 MHz" };
		int[] SATA_CLKN = new int[] { 10, 21, 24, 32, 48, 72, 96 };
		String[] SATA_CLKS = new String[] { "3.0 Gbps", "1.5 Gbps",
				"1.33 Gbps", "1.0 Gbps", "660 MHz", "440 MHz", "330 MHz" };
		int[] FIBRE_CLKN = new int[] { 2, 4, 8, 16, 32 };
		String[] FIBRE_CLKS = new String[] { "16.0 Gbps", "8.0 Gbps",
				"4.0 Gbps", "2.0 Gbps", "1.0 Gbps" };
		int[] IDE_CLKN = new int[] { 21, 24, 32, 48, 72, 96 };
		String[] IDE_CLKS = new String[] { "150 MHz", "133 MHz", "100 MHz",
				"66 MHz", "44 MHz", "33 MHz" };
		// run
		String ret = "--";

		// Only the low 6 bits are the type code, so values with higher flag bits still reach the
		// same branches. After the mask, channelType is at most 63, which means the "channelType -
		// 64" tests can never be true.
		int channelType = (int) channel.getChannelType() & 0x3F;
		int maxClk = 0;
		int index;
		// Type 17 reads its speed from getSupportTransferSpeed; every other type uses
		// getMinXferClock as a table key.
		if (channelType == 17)
			maxClk = channel.getSupportTransferSpeed();
		else
			maxClk = channel.getMinXferClock();

		if (channelType == 0 || channelType - 64 == 0
				|| channelType == Channel.iSCSI) {
			// binarySearch needs each *_CLKN array to stay sorted ascending and index-aligned with
			// its *_CLKS array. A clock not found in the table gives a negative index, and the
			// result stays "--".
			index = Arrays.binarySearch(SCSI_CLKN, maxClk);
			if (index >= 0)
				ret = SCSI_CLKS[index];
		} else if (channelType == 2 || channelType - 64 == 2) {
			index = Arrays.binarySearch(FIBRE_CLKN, maxClk);
			if (index >= 0)
				ret = FIBRE_CLKS[index];
		} else if (channelType == Channel.PATA) {
			ret = "133 MHz";
		} else if (channelType == Channel.SATA) {
			index = Arrays.binarySearch(SATA_CLKN, maxClk);
			if (index >= 0)
				ret = SATA_CLKS[index];
		} else if (channelType == Channel.SAS) {
			index = Arrays.binarySearch(SAS_CLKN, maxClk);
			if (index >= 0)
				ret = SAS_CLKS[index];
		} else if (channelType == Channel.InfiniBand) {
			index = Arrays.binarySearch(InfiniBand_CLKN, maxClk);
			if (index >= 0)
				ret = InfiniBand_CLKS[index];
		} else if (channelType == Channel.PCIE) {
			ret = "10.0 Gbps";
		} else if (channelType == Channel.Network) {
			// 网络通道的速度按位标志判断
			if ((int) maxClk >> 7 == 1) {
				ret = "100.0 Gbps";
			} else if ((int) maxClk >> 6 == 1) {
				ret = "50.0 Gbps";
			} else if ((int) maxClk >> 5 == 1) {
				ret = "40.0 Gbps";
			} else if ((int) maxClk >> 4 == 1) {
				ret = "25.0 Gbps";
			} else if ((int) maxClk >> 3 == 1) {
				ret = "10.0 Gbps";
			} else if ((int) maxClk >> 2 == 1) {
				ret = "1.0 Gbps";
			} else if ((int) maxClk >> 1 == 1) {
				ret = "100.0 Mbps";
			} else if ((int) maxClk == 1) {
				ret = "10.0 Mbps";
			}
		}

		return ret;
	}
	
	/**
	 * Both files are read relative to the working directory; a missing file only logs a message
	 * and leaves that property set unchanged.
	 */
	public static void loadModels() {
		String fullPath = "../customize.sets";
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fullPath);
			customModelSets.load(inputStream, "UTF-8");
			inputStream.close();
		} catch (Exception e) {
			Tool.printDebugMsg("does not found customize.sets");
			e.printStackTrace();
		}
		
		try {
			fullPath = "../modellist.sets";
			inputStream = new FileInputStream(fullPath);
			modelSets.load(inputStream, "UTF-8");
			inputStream.close();
		} catch (Exception e) {
			Tool.printDebugMsg("does not found modellist.sets");
			e.printStackTrace();
		}
	}
		/**
		 * " return 'not-defined' mean do not support , return value mean
		 * support."
		 * 
		 * @param iDeviceModelPNID
		 */
		public static String isSupportModel_RealName(String iDeviceModelPNID) {
			// Keys are normalized by trimming, removing " (ES)" and turning spaces into
			// underscores, so "X (ES)" and "X" look up the same entry.
			String key = iDeviceModelPNID.trim().replace(" (ES)", "").replaceAll(" ", "_");
			key = Device.getDefineName(key);
			String supportString = modelSets.getProperty(key,
					"not-defined");
			return supportString;

		}
		
		
		public static String isSupportModel(String isModelName) {
			// replace ' ' with _
			String key = isModelName.trim().replace(" (ES)", "").replaceAll(" ", "_");
			key = Device.getDefineName(key);
			// The customize.sets entry wins over modellist.sets, and "not-defined" means neither
			// file has the key.
			String supportString = customModelSets.getProperty(key,modelSets.getProperty(key,
					"not-defined")); 
			return supportString;
		}
		
		public static String isSupportCustomModel( String isModelName ) {
			String key = isModelName.trim().replace( " (ES)", "" ).replaceAll( " ", "_" );
			return customModelSets.getProperty( key, "not-defined" );			
		}

	public static int getModelSupport(Device device) {

		int ret = 0; // 0 : fail, 1 success
		boolean chk = false;

		String modelName = device.getModelName();
		String RealModelName = "";
		RealModelName = device.getRealDeviceModelName();
		
		String strSupport = isSupportModel(modelName);

		// try to query by RealModelName in case the ModelName can't be found
		if (!"".equals(RealModelName) && strSupport.trim().equalsIgnoreCase("not-defined"))
			strSupport = isSupportModel_RealName(RealModelName);

		// An empty model name always counts as supported, whatever the lookup returned.
		if ("".equals(modelName)) {
			ret = 1;
		} else if (strSupport.trim().equalsIgnoreCase("not-defined")) {
			ret = 0;
		} else {
			ret = 1;
		}

		return ret;

	}
	
	public static HashMap<String,ArrayList<Channel>> getChannelTypeMap(Device dev){
		HashMap<String,ArrayList<Channel>> chTypeMap = new HashMap<String,ArrayList<Channel>>();
		Channel[] chls = dev.getHostChannel();
		Channel[] lanChls = dev.getNetworkChannel();
		ArrayList<Channel> channels = new ArrayList<Channel>();
		Collections.addAll(channels, chls);
		Iterator i = channels.iterator();
		while(i.hasNext()){
			Boolean isDedicatedFile = false;
			Channel ch = (Channel)i.next();
				for(Channel lanCh :lanChls){
					// A host channel sharing its physical number with a network channel that is
					// unshared and has an owner greater than 0 is left out of the map entirely.
					if(ch.getPhysicalChannelNumber()== lanCh.getPhysicalChannelNumber() 
							&& lanCh.isChannelShare()==0 && lanCh.getChannelOwner() >0) {
						isDedicatedFile = true;
						break;
					}
				}
				if(!isDedicatedFile){ 
					String speed = getChannelMaxSpeed(dev,ch);
					// Channels are grouped by type string plus the numeric part of the speed, for
					// example "SAS_12.0"; an unknown speed gives "_--".
					String key = ch.getChannelTypeString()+ "_" + speed.split(" ")[0];
					ArrayList<Channel> chList = null;
					chList = chTypeMap.get(key)==null?(ArrayList<Channel>)new ArrayList<Channel>():chTypeMap.get(key);
					chList.add(ch);
					chTypeMap.put(key, chList);
				}
		}

		return chTypeMap;
	}
	
	public static String getChannelMaxSpeed(Device dev,Channel ch){
		String speed = "";
		Channel chl = ch;
		int channelType = (int) ch.getChannelType() & 0x3F;
		// Type 17 and FCoE host channels take their speed from the network channel with the same
		// physical number, if one exists; otherwise the host channel itself is used.
		if(channelType == 17 || ch.getChlRealType()== Channel.FCoE_HOST){
			for(Channel lanCh :dev.getNetworkChannel()){
				if(ch.getPhysicalChannelNumber()== lanCh.getPhysicalChannelNumber()){
					chl = lanCh;
					break;
				}
			} 
		}
		speed = QuickFunc.getMaxTransferClockString(chl) ;
	
		return speed;
	}
	
	/** 建立或者是修改容量门限值
	 * @param sas	池空间
	 * @param thresholdOperationType 操作类型，0 为修改，其他为新建
	 */
	public static boolean setSASThreshold(SAS sas, int thresholdOperationType,int rowIdx, int percent, int policyCode){
		try {
			SpaceThresholdDes space = null;
			sas.spaceThres = sas.getThreshold();
			// With no existing threshold or no levels, a fresh SpaceThresholdDes(9) is used;
			// otherwise the code edits a copy and writes that copy back to the device.
			if (sas.spaceThres == null || sas.spaceThres.levType.length == 0)
				space = null;
			else
				space = sas.spaceThres.copy();
			if (space == null) {
				space = new SpaceThresholdDes(9);
			}
			
			if (sas == null)
				return false;
	
			if (thresholdOperationType == 0) {
		
				space.modifyCurrent(rowIdx, percent, 1, policyCode, 0);
			}
			else {
				// Creating adds two entries with the same percent and policy, differing only in
				// the last argument, 0 and 1.
				space.createNew(percent, 1, policyCode, 0);
				space.createNew(percent, 1, policyCode, 1);
			}
			
			sas.spaceThres = space.copy();
			sas.device.setSpaceThreadHold(sas);
			
			// The threshold is re-read so sas holds what the device reports after the write, not
			// the local copy.
			sas.spaceThres = sas.getThreshold();
		} catch (Exception ee) {
			Tool.printDebugMsg(ee);
			ee.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static boolean isSameHost(ArrayList objList){
		
		String key=null;
		ArrayList inbandObjList = new ArrayList();
		for(int i=0; i<objList.size(); i++){
			Object obj = objList.get(i);
			if(obj instanceof BAT){
				BAT bat = (BAT)obj;
				if(bat.device.getAgent().inband){
					inbandObjList.add(bat);
				}
			}
		}
		
		Iterator i = inbandObjList.iterator();
		while(i.hasNext()){
			Object o = i.next();
			int uid=0;
			String ip="";
			if(o instanceof BAT){
				BAT vv = (BAT)o;
				uid=vv.device.uid;
				ip=vv.device.getAgent().ip;				
			}
			// The first inband BAT's agent ip becomes the reference. Non-BAT and out-of-band
			// objects are ignored, and an empty or all-out-of-band list returns true.
			if(key==null)
				key = ip;
			else{
				if(!key.equals(ip)){
					return false;
				}
			}
		}

        return true;
	}

	/** 检查设备是否支持该层级
	 */
	public static boolean isTierValid(Device dev, int level) {

		int[] tiers = dev.getValidTierLevel();
		for (int i = 0; i < tiers.length; i++) {
			if (tiers[i] == level)
				return true;
		}
		return false;
	}

	public static boolean isTierExist(SAS pool, int level) {

		ArrayList<Integer> existTiers = pool.getExistTiers();
		for (int i = 0; i < existTiers.size(); i++) {
			if (existTiers.get(i).intValue() == level)
				return true;
		}
		return false;

	}

	public static String getArrayListToStr(ArrayList<Integer> list) {
		String ret = "";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				ret += ",";
			ret += (list.get(i));
		}
		return ret;
	}
	
	
	public static ArrayList<BAT> getUnhealtyVVs(Device dev){
		ArrayList<BAT> vvsOut = new ArrayList<BAT>();
		ArrayList<BAT> vvs = new ArrayList<BAT>(dev.dataManager.getEIObjects(35));	
		for(BAT vv:vvs){
			if(vv.isFPAndSizeModDASNotZero() || vv.isFPAndTotalSectionCountNotEqualAllocated())
				vvsOut.add(vv);
		}
		return vvsOut;
	}
	
	/** 分组 LD
	 */
	public static ArrayList<ArrayList<Disk>> allocationLDList(Device dev, ArrayList<Disk> availableDisks,int ldCount,int raidLevel, int spareType){
		// The per-LD limit is 67108864 by default and 4294967296 when the device reports
		// supportLD64TBEI; it is compared against getTotalCapaCitySize, in that method's units.
		long ldLimitsize = 67108864L;
		if (dev.supportLD64TBEI())
			ldLimitsize = 4294967296L; 
		//选中的盘按照容量从大到小排序
		Collections.sort(availableDisks,new Comparator(){
			public int compare(Object o1, Object o2) {
				if(((Disk)o1).getDiskSize()>((Disk)o2).getDiskSize()){
					return -1;
				}
				else if(((Disk)o1).getDiskSize()<((Disk)o2).getDiskSize()){
					return 1;				
				}
				return 0;
			}
		});
		int firstSplitLen = checkDiskSplitAmount(raidLevel, spareType,
				availableDisks.size());
		ArrayList<Disk> firstlist = new ArrayList<Disk>();
		firstlist.addAll(availableDisks.subList(0, firstSplitLen));
		long totalCapaCitySize = getTotalCapaCitySize(dev, firstlist, 1, raidLevel, spareType);
		ArrayList<ArrayList<Disk>> allocationList = new ArrayList<ArrayList<Disk>>();
		int availableDisksamount = availableDisks.size();
		// Only when the whole trimmed set exceeds the limit is it cut into several groups;
		// otherwise the single trimmed group is returned and any disk dropped by
		// checkDiskSplitAmount is left out.
		if(totalCapaCitySize > ldLimitsize){
			int splitLen = availableDisksamount/2;
			int basicLen = getRaidLevelBasicSize(raidLevel, spareType);
			long tempSize = 0;
			int offset = 0;
			ArrayList<ArrayList<Disk>> templist = new ArrayList<ArrayList<Disk>>();
			// Each pass shrinks splitLen one disk at a time until the group fits, then takes one
			// group plus, if at least basicLen disks remain, a trailing group of the rest. The
			// loop ends when fewer than basicLen disks remain past offset or splitLen falls below
			// basicLen.
			while( offset + basicLen < availableDisksamount){
				splitLen = checkDiskSplitAmount(raidLevel, spareType, splitLen);
				if( basicLen > splitLen )break;
				ArrayList<Disk> tempSublist = new ArrayList<Disk>();
				ArrayList<Disk> lastSublist = new ArrayList<Disk>();
				tempSublist.addAll(availableDisks.subList(offset, offset + splitLen));
				long currLDsize = getTotalCapaCitySize(dev, tempSublist, 1, raidLevel, spareType);
				if(currLDsize > ldLimitsize) {
					// splitLen only ever shrinks here, so later groups are never larger than the
					// first accepted one.
					splitLen--;
					continue;
				}
				offset = offset+splitLen;
				tempSize += currLDsize;
				templist.add(tempSublist);
				// The trailing group is added only if it also fits; if not, those disks are
				// retried in the next pass.
				if(availableDisksamount - offset >= basicLen){
					int lastLen = checkDiskSplitAmount(raidLevel, spareType, availableDisksamount - offset) ;
					lastSublist.addAll(availableDisks.subList(offset, offset + lastLen));
					long lastLDsize = getTotalCapaCitySize(dev, lastSublist, 1, raidLevel, spareType);
					if(lastLDsize <= ldLimitsize) {
						offset = offset + lastLen;
						tempSize += lastLDsize;
						templist.add(lastSublist);
					}
				}		
			}
			totalCapaCitySize = tempSize;
			allocationList = templist;
		}
		else{
			allocationList.add(firstlist);
		}
		return allocationList;		
	}
	
	public static int checkDiskSplitAmount(int raidLevel, int spareType,int splitLen){		
		// For raidLevel 3 the group size is forced to even when spareType is 0 and to odd when
		// spareType is 1, by dropping one disk. For example, 7 becomes 6 with spareType 0, and 8
		// becomes 7 with spareType 1. Other levels are returned unchanged.
		if( raidLevel == 3 && spareType==0 ) {
			if( splitLen % 2 != 0 )
				splitLen--;
		}
		else if( raidLevel == 3 && spareType==1) {
			if( splitLen % 2 == 0 )
				splitLen--;					
		}
		return splitLen;
	}


  public static long getTotalCapaCitySize(Device dev, ArrayList<Disk> currentSelectedDisks, int ldCount, int raidLV, int spare)
  {
    long currentDriveSize = 0L;
    int driveCount = currentSelectedDisks.size();
    int tempCount = 0;
    long availableSize = 0L;

    // Codes 2, 3, 4, 6 and 7 are mapped to a level only when spare is 0 or 1. Any other raidLV, or
    // a spare value outside 0 and 1 for codes 3 to 7, stays NON_RAID.
    RAIDLevel raidLevel = RAIDLevel.NON_RAID;
    if (raidLV == 2)
      raidLevel = RAIDLevel.RAID0;
    if ((raidLV == 3) && (spare == 0))
      raidLevel = RAIDLevel.RAID1;
    if ((raidLV == 3) && (spare == 1))
      raidLevel = RAIDLevel.RAID1_SPARE;
    if ((raidLV == 4) && (spare == 0))
      raidLevel = RAIDLevel.RAID3;
    if ((raidLV == 4) && (spare == 1))
      raidLevel = RAIDLevel.RAID3_SPARE;
    if ((raidLV == 6) && (spare == 0))
      raidLevel = RAIDLevel.RAID5;
    if ((raidLV == 6) && (spare == 1))
      raidLevel = RAIDLevel.RAID5_SPARE;
    if ((raidLV == 7) && (spare == 0))
      raidLevel = RAIDLevel.RAID6;
    if ((raidLV == 7) && (spare == 1))
      raidLevel = RAIDLevel.RAID6_SPARE;
    long rawtotalDiskSize = 0L;

    // This finds the smallest disk and the raw total in one pass. tempCount always equals i, so
    // only the first disk sets the starting minimum.
    for (int i = 0; (i < driveCount) && (tempCount < driveCount); tempCount++, i++)
    {
      Disk dsk = currentSelectedDisks.get(i);
      if (tempCount == 0)
        currentDriveSize = dsk.getDiskSize();
      else if (dsk.getDiskSize() < currentDriveSize)
      {
        currentDriveSize = dsk.getDiskSize();
      }
      rawtotalDiskSize += dsk.getDiskSize();
    }

    // Each logical drive gets an equal share of the disks, and any remainder is left out. Example:
    // 7 disks and ldCount 2 give 3 disks per drive. An ldCount of 0 throws ArithmeticException
    // here, before the checks below run.
    int singleLDDriveCount = driveCount / ldCount;

    if ((driveCount == -1) || (ldCount == -1) || (raidLevel == null))
    {
      availableSize = 0L;
    }
    else if (raidLevel == RAIDLevel.NON_RAID)
    {
      // When no RAID level is chosen, the sizes of all selected disks are summed. Mixed sizes are
      // not cut down to the smallest here.
      availableSize = rawtotalDiskSize;
    }
    else {
      // Every logical drive is sized from the smallest selected disk, so one small disk lowers the
      // capacity of all drives. Example: disks of 500, 500 and 400 are each counted as 400.
      availableSize = ldCount * raidLevel.getSize(singleLDDriveCount, currentDriveSize);
    }

    return availableSize;
  }

  public static int getRaidLevelBasicSize(int raidLV, int spare)
  {
    RAIDLevel raidLevel = RAIDLevel.NON_RAID;
    if (raidLV == 2)
      raidLevel = RAIDLevel.RAID0;
    if ((raidLV == 3) && (spare == 0))
      raidLevel = RAIDLevel.RAID1;
    if ((raidLV == 3) && (spare == 1))
      raidLevel = RAIDLevel.RAID1_SPARE;
    if ((raidLV == 4) && (spare == 0))
      raidLevel = RAIDLevel.RAID3;
    if ((raidLV == 4) && (spare == 1))
      raidLevel = RAIDLevel.RAID3_SPARE;
    if ((raidLV == 6) && (spare == 0))
      raidLevel = RAIDLevel.RAID5;
    if ((raidLV == 6) && (spare == 1))
      raidLevel = RAIDLevel.RAID5_SPARE;
    if ((raidLV == 7) && (spare == 0))
      raidLevel = RAIDLevel.RAID6;
    if ((raidLV == 7) && (spare == 1))
      raidLevel = RAIDLevel.RAID6_SPARE;

    // The minimum disk count comes from the same raidLV and spare mapping used for capacity, so
    // the two methods must be changed together.
    return raidLevel.getMinimumDiskCountRequirement();
  }

  public static boolean checkPassword(String password)
  {
    int passwordLength = password.length();
    for (int j = 0; j < passwordLength; j++)
    {
      int c = password.charAt(j);
      // Rejects control characters (31 and below), 126 and above, backslash (92) and forward slash
      // (47). An empty password passes.
      if ((c <= 31) || (c >= 126) || (c == 92) || (c == 47))
      {
        return false;
      }
    }
    return true;
  }

  public static boolean ishostboardtypeChange(Device dev, int chlID)
  {
    boolean rc = false;

    // Each host board entry is a Vector. Index 0 holds the board index, index 1 the type string,
    // and index 5 the list of channel IDs.
    Vector hbList = dev.getHostBoardByIndex(-1);
    String currHostBoardType = "";
    String nextHostBoardType = "";

    for (int i = 0; i < hbList.size(); i++)
    {
      Vector hb = (Vector)hbList.get(i);
      int hbIdx = ((Integer)hb.get(0)).intValue();
      ArrayList chList = (ArrayList)hb.get(5);
      boolean found = false;

      for (int j = 0; j < chList.size(); j++)
      {
        if (chlID != ((Integer)chList.get(j)).intValue()) {
          continue;
        }
        found = true;
        break;
      }

      if (found)
      {
        currHostBoardType = (String)hb.get(1);
        break;
      }
    }

    // A channel that belongs to no host board is never reported as changed.
    if (currHostBoardType.equals(""))
    {
      return false;
    }

    Channel ch = dev.getChannelObject(chlID);
    String[] chSupportType = getChannelTypeInfo(ch.getChipInformation(1)[3], ch.getPhysicalChannelNumber());

    for (int k = 0; k < chSupportType.length; k++)
    {
      if (ch.isChannelTypeInUse(k))
      {
        // The supported type is renamed from "Fibre" to "FC" so it can be matched against the host
        // board type string.
        nextHostBoardType = chSupportType[k].replace("Fibre", "FC");
        break;
      }
    }

    // If no channel type is in use, nextHostBoardType stays "". indexOf("") is 0, so the result is
    // false.
    if (currHostBoardType.indexOf(nextHostBoardType) < 0)
    {
      rc = true;
    }

    return rc;
  }

  public static String[] getChannelTypeInfo(String chTypeString, Integer PhysicalChannelNumber)
  {
    Pattern pattern = Pattern.compile("\\(.+?\\)");
    // Entries are split on ';', alternatives within an entry on '|', and the IDs inside each
    // parenthesised group on ':'. The result has one name per ';' entry, in the same order.
    String[] chTypeList = chTypeString.split(";");
    String[] chTypeNameList = new String[chTypeList.length];

    for (int i = 0; i < chTypeList.length; i++)
    {
      if (chTypeList[i].contains("|"))
      {
        String[] Multi_chTypeList = chTypeList[i].split("[|]");

        for (int j = 0; j < Multi_chTypeList.length; j++)
        {
          boolean find = false;

          Matcher matcher = pattern.matcher(Multi_chTypeList[j]);

          while (matcher.find())
          {
            String[] ids = matcher.group().replace("(", "").replace(")", "").split(":");
            int idCount = ids.length; for (int k = 0; k < idCount; k++) { String id = ids[k];

              // The channel number is compared as a decimal string, so an ID written as "02" does
              // not match channel 2.
              if (id.equals(PhysicalChannelNumber + "")) {
                find = true;
                break;
              }
            }

          }

          // Each alternative overwrites the slot until one lists the channel. Example: with
          // "A(0:1)|B(2)" and channel 2, "A" first writes "Disabled", then "B" replaces it and the
          // loop stops. If no alternative matches, the slot stays "Disabled".
          chTypeNameList[i] = (find ? Tool.getHostboardChString(Multi_chTypeList[j].replaceAll("\\(.+?\\)", "")) : "Disabled");

          if (find)
            break;
        }
      }
      else
      {
        boolean find = false;

        Matcher matcher = pattern.matcher(chTypeList[i]);

        while (matcher.find())
        {
          String[] ids = matcher.group().replace("(", "").replace(")", "").split(":");
          int idCount = ids.length; for (int k = 0; k < idCount; k++) { String id = ids[k];

            if (id.equals(PhysicalChannelNumber + "")) {
              find = true;
              break;
            }
          }

        }

        chTypeNameList[i] = (find ? Tool.getHostboardChString(chTypeList[i].replaceAll("\\(.+?\\)", "")) : "Disabled");
      }
    }

    return chTypeNameList;
  }

  public static ArrayList<String> getSystemStatusByError(ArrayList<Integer> systemStatus)
  {
    // The order of this array sets the order of the returned list, so a controller error is listed
    // before all others.
    int[] checkList = { 208, 205, 204, 210, 206, 207, 202, 203 };
    ArrayList errorList = new ArrayList();
    int checkCount = checkList.length; for (int i = 0; i < checkCount; i++) { int code = checkList[i];

      if (systemStatus.contains(Integer.valueOf(code)))
      {
        switch (code)
        {
        case 202:
          errorList.add("ErrorType_DiskError");
          break;
        case 203:
          errorList.add("ErrorType_LogicalDriveError");
          break;
        case 204:
          errorList.add("ErrorType_FanError");
          break;
        case 205:
          errorList.add("ErrorType_PowerSupplyError");
          break;
        case 206:
          errorList.add("ErrorType_TemperatureError");
          break;
        case 207:
          errorList.add("ErrorType_VoltageError");
          break;
        case 208:
          errorList.add("ErrorType_ControllerError");
          break;
        case 210:
          errorList.add("ErrorType_BBUError");
          break;
        default:
          break;
        }
      }
    }

    // ErrorType_OK is added only when none of the checked codes are present. Codes not in
    // checkList are ignored.
    if (errorList.size() == 0)
    {
      errorList.add("ErrorType_OK");
    }

    return errorList;
  }

  public static ConcurrentHashMap refreshDeviceErrInfo(Device device)
  {
    int errSumNumber = 0;

    ConcurrentHashMap errDataSrc = new ConcurrentHashMap();
    // The map is new and empty, so these removals leave it unchanged. Each check below puts its
    // own key only when its count is above zero.
    errDataSrc.remove(new Integer(202));
    errDataSrc.remove(new Integer(203));
    errDataSrc.remove(new Integer(208));
    errDataSrc.remove(new Integer(205));
    errDataSrc.remove(new Integer(204));
    errDataSrc.remove(new Integer(206));
    errDataSrc.remove(new Integer(210));
    errDataSrc.remove(new Integer(207));
    errDataSrc.remove(new Integer(213));
    errDataSrc.remove(new Integer(214));
    errDataSrc.remove(new Integer(212));
    errDataSrc.remove(new Integer(209));
    SAFTEDevice tmp = null;
    int errCnt = 0;
    boolean isRedundantFail = false;

    ArrayList disks = device.dataManager.getEIObjects(11);

    for (int i = 0; (disks != null) && (i < disks.size()); i++)
    {
      Disk disk = (Disk)disks.get(i);
      // A disk is counted as an error only if its status is 64 or more and outside the range 128
      // to 142.
      if (((disk.getDriveStatus() >= 128) && (disk.getDriveStatus() <= 142)) || 
        (disk.getDriveStatus() < 64))
        continue;
      errCnt++;
    }

    if (errCnt > 0)
    {
      errSumNumber += errCnt;
      errDataSrc.put(new Integer(202), new Integer(errCnt));
    }
    else
    {
      errDataSrc.remove(new Integer(202));
    }

    errCnt = 0;

    ArrayList lds = device.dataManager.getEIObjects(12);

    if (!device.support347FW)
    {
      for (int i = 0; (lds != null) && (i < lds.size()); i++)
      {
        LogicalDrive ld = (LogicalDrive)lds.get(i);
        // Only the low 3 status bits are compared here. Firmware with 347 support uses the whole
        // low byte instead.
        if ((ld.getStatus() & 0x7) >= 3) {
          errCnt++;
        }
      }

      if (errCnt > 0)
      {
        errSumNumber += errCnt;
        errDataSrc.put(new Integer(203), new Integer(errCnt));
      }
      else {
        errDataSrc.remove(new Integer(203));
      }
    }
    else
    {
      for (int i = 0; (lds != null) && (i < lds.size()); i++)
      {
        LogicalDrive347 ld = (LogicalDrive347)lds.get(i);
        if ((ld.getStatus() & 0xFF) >= 3) {
          errCnt++;
        }
      }

      if (errCnt > 0)
      {
        errSumNumber += errCnt;
        errDataSrc.put(new Integer(203), new Integer(errCnt));
      }
      else {
        errDataSrc.remove(new Integer(203));
      }
    }

    errCnt = 0;

    // The controller check is skipped when the low 3 bits of the redundancy setting are 0 or 7, or
    // when the device runs as a single controller.
    if (((device.getRedundantCfg() & 0x7) == 0) ||
      ((device.getRedundantCfg() & 0x7) == 7) || (device.isOperateInSingle()))
    {
      errDataSrc.remove(new Integer(208));
    }
    else
    {
      int rStatus = device.getPeripheralDeviceStatus().getRedundantStatus();
      // Redundant status 17 or 18 counts as healthy. For any other value, isRedundantFail is set
      // even when the partner controller is present and no 208 entry is written. That flag then
      // skips the temperature and battery checks below.
      if ((rStatus != 17) && (rStatus != 18))
      {
        if (!device.isAltCtrPresentStatus())
        {
          errSumNumber++;
          errDataSrc.put(new Integer(208), new Integer(1));
        }
        isRedundantFail = true;
      }
    }

    errCnt = 0;
    
//=======================================================SAFTE=================================================
    
    if (device.SAFTEDevices != null)
    {
      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          // Each unit's device list is copied before the pass walks it, so changes made during the
          // walk do not affect this pass.
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            if (tmp.typeCode == 1)
            {
              device.getDeviceStatus(tmp);

              if (tmp.isFail())
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(205), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(205));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            if (tmp.typeCode == 2)
            {
              device.getDeviceStatus(tmp);

              if (tmp.isFail())
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(204), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(204));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            // Temperature is checked only on units of type 2, and only for primary sensors unless
            // redundancy is active and the device is not running as a single controller. A reading
            // that is out of range but in redundant sync is not counted.
            if ((tmp.typeCode == 3) && (!isRedundantFail) && (((!device.isOperateInSingle()) && (device.isRedundantEnabled())) || (tmp.isPrimary)) && (unit.typeCode == 2))
            {
              device.getDeviceStatus(tmp);

              if ((!((TemperatureSensor)tmp).isWithinSafeRange()) && 
                (!((TemperatureSensor)tmp).isRedundantSync()))
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(206), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(206));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            // The voltage check uses the same unit and primary rules as temperature, but it still
            // runs when the redundancy check has failed.
            if ((tmp.typeCode == 5) && (((!device.isOperateInSingle()) && (device.isRedundantEnabled())) || (tmp.isPrimary)) && (unit.typeCode == 2))
            {
              device.getDeviceStatus(tmp);

              if ((!((VoltageSensor)tmp).isWithinSafeRange()) && 
                (!((VoltageSensor)tmp).isRedundantSync()))
              {
                errCnt++;
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(207), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(207));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      errCnt = 0;

      try
      {
        Iterator units = device.SAFTEDevices.keySet().iterator(); while (units.hasNext())
        {
          SAFTEUnit unit = (SAFTEUnit)units.next();
          CopyOnWriteArrayList list = new CopyOnWriteArrayList();
          list.addAll((CopyOnWriteArrayList)device.SAFTEDevices.get(unit));

          for (Iterator devs = list.iterator(); devs.hasNext(); )
          {
            tmp = (SAFTEDevice)devs.next();

            if ((tmp.typeCode == 11) && (!isRedundantFail) && (((!device.isOperateInSingle()) && (device.isRedundantEnabled())) || (tmp.isPrimary)) && (unit.typeCode == 2))
            {
              device.getDeviceStatus(tmp);

              // A battery whose status has bit 0x40 set is never counted, even when isFail reports
              // a failure.
              if ((((Battery)tmp).status & 0x40) != 64)
              {
                if (((Battery)tmp).isFail())
                {
                  errCnt++;
                }
              }
            }
          }
        }

        if (errCnt > 0)
        {
          errSumNumber += errCnt;
          errDataSrc.put(new Integer(210), new Integer(errCnt));
        }
        else {
          errDataSrc.remove(new Integer(210));
        }
      }
      catch (ConcurrentModificationException exCm)
      {
        exCm.printStackTrace();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    errCnt = 0;
    return errDataSrc;
  }

  public static HashMap getJBODInfo(SAFTEUnit target)
  {
    // Entries are keyed by enclosure ID, so when two units share an ID the last one wins. Each
    // value holds the channel, device ID, trimmed unit ID string, the Slot list and the enclosure
    // ID, in that order.
    HashMap<Integer, Vector> JBODs = new HashMap<Integer, Vector>();

    Set units = target.device.SAFTEDevices.keySet();

    for (Iterator i = units.iterator(); i.hasNext(); )
    {
      SAFTEUnit unit = (SAFTEUnit)i.next();

      // Type 4 units need a non-empty unit ID string. Type 3 units need an I2C index above 0.
      if (((unit.typeCode == 4) && ((unit.logicalUnitIDString != null) && (unit.logicalUnitIDString.length() > 0))) || ((unit.typeCode == 3) && (unit.I2CIndex > 0)))
      {
        Vector v = new Vector();
        v.add(new Integer(unit.channelNum));
        v.add(new Integer(unit.deviceID));
        v.add(unit.logicalUnitIDString.trim());
        CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
        devices.addAll((CopyOnWriteArrayList)target.device.SAFTEDevices.get(unit));
        ArrayList slots = new ArrayList();
        for (Iterator j = devices.iterator(); j.hasNext(); )
        {
          SAFTEDevice dev = (SAFTEDevice)j.next();

          if ((dev instanceof Slot))
          {
            Slot s = (Slot)dev;
            slots.add(s);
          }
        }
        v.add(slots);
        v.add(new Integer(unit.enclosureID));
        JBODs.put(unit.enclosureID, v);
      }
    }

    return JBODs;
  }

  public static void deleteTargetSnapshot(Device targetDevice, SMP smp)
  {
    if (smp == null) {
      return;
    }
    // Nothing is deleted until the pair reports that syncing is complete.
    if ((targetDevice != null) && (smp.syncComplete()))
    {
      BAT targetVV = null;

      // The target volume is found from the destination set if there is one, then from the
      // matching pair on the target device, and finally from the stored target volume UID. If the
      // last lookup throws, targetVV stays null and nothing is deleted.
      if (smp.destinationSMS != null)
      {
        targetVV = targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
      }
      else
      {
        SMP dSMP = targetDevice.getSMPObject(smp.getSMPUid());
        if (dSMP != null) {
          targetVV = targetDevice.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
        }
        else {
          try {
            long targetVVUId = smp.getTarVolUid();
            targetVV = targetDevice.getBATObject(targetVVUId);
          }
          catch (Exception e)
          {
          }
        }
      }
      BAT siForSRA = null;

      if (targetVV != null)
      {
        ArrayList<BAT> targetSIs = targetVV.getBelongTargetSnapshot();

        for (BAT si : targetSIs)
        {
          // If any target snapshot carries a failover label, all of the volume's snapshots are
          // kept.
          if ((si.getSRALabel().equals(ReplicationAdapter.BAT_ATTR_PREPAREFAILOVER)) || (si.getSRALabel().equals(ReplicationAdapter.BAT_ATTR_DOFAILOVER)))
          {
            siForSRA = si;
            break;
          }
        }
      }

      if ((targetVV != null) && (siForSRA == null) && 
        ((smp.isTargetSnapshotEnabled()) || (targetVV.getBelongTargetSnapshot().size() > 0)))
      {
        ArrayList<BAT> belongBATs = targetVV.getBelongTargetSnapshot();
        for (BAT bat : belongBATs)
        {
          deleteSnapshotImage(targetDevice, bat.getBATUid());
        }
      }
    }
  }
}
