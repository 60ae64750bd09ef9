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
	
}
