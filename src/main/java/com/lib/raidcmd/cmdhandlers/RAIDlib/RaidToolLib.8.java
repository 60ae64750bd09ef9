package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.ValidValueList;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;
import com.lib.raidcmd.RaidCmd;
import java.util.ArrayList;
import java.util.Vector;

public class RaidToolLib {
	public static LogicalDrive createLD(RaidCmd raidcmd, int raidLevel,
			ArrayList<Disk> diskArray, int size, int primary, int writePolicy,
			int on_line, int stripeSize, String name, int containerSize) {
		int stripeIdx = -1;
		ValidValueList v;
		ValidValueList[] raidLvList = null;
		if (diskArray.size() == 0)
			return null;
		Device device = diskArray.get(0).device;
		try {
			if (raidLevel >= 2) {
				raidLvList = device.getLogicalDriveStripeValueList();
				// The per-level stripe table starts at RAID level 2, so level 2 reads entry 0 and
				// level 5 reads entry 3.
				v = raidLvList[raidLevel - 2];
				if (stripeSize != 0) {
					int[] vList = v.getValueList();
					for (int i = 0; i < vList.length; i++) {
						// Matches a stripe size given as a power of two: an entry of 7 stands for
						// 1 << 6 = 64, so stripeSize 64 picks that entry's index (base index plus
						// position).
						if (1 << (vList[i] - 1) == stripeSize) {
							stripeIdx = v.getBaseIndex() + i;
							break;
						}
					}
				} else
					stripeIdx = v.getDefaultIndex();
			} else {
				// Levels below 2 take no stripe choice; any non-negative stripeSize maps to index
				// 0 and a negative one leads to a null return.
				if (stripeSize >= 0)
					stripeIdx = 0;
			}
			// No listed stripe size matched the request (or a low level got a negative size), so
			// no drive is created.
			if (stripeIdx < 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

		device.dataManager.getEIObjects(11);
		StringBuffer strBuf = new StringBuffer();
		int maxSize, tmpSize, cnt;

		maxSize = getMaxRaidCapacity(diskArray, raidLevel, strBuf);
		if (maxSize == -1) {
			return null;
		}
		// A requested size above what the chosen disks can hold is refused before anything is sent
		// to the device.
		if (getTotalDiskSize(raidLevel, size, diskArray.size()) > maxSize) {
			return null;
		}

		// A size of -1 asks for the largest capacity the disks allow; cnt is then the share each
		// disk gives.
		tmpSize = size == -1 ? maxSize :
			getTotalDiskSize(raidLevel, size, diskArray.size());
		cnt = getSingleDiskSize(raidLevel, tmpSize, diskArray.size());
		LogicalDrive newLd = null;
		try {
			if (device.support347FW && device.getPage110().isSupportRAID6()) {
				// Level 7 is sent with sub-levels 1 and 2; every other level sends 0 for both.
				int slevel = (raidLevel == 7) ? 1 : 0;
				int dlevel = (raidLevel == 7) ? 2 : 0;
				
				// A primary value of 2 is passed on as 0 on both firmware paths.
				if (primary == 2)
					primary = 0;
				newLd = device.createAndGetLogicalDrive347(raidLevel, slevel, dlevel, stripeIdx,
						false, false, false, on_line == 1 ? true : false,
						writePolicy, primary, cnt, diskArray, 0, 0, 0);
			} else
				newLd =
						device.createAndGetLogicalDrive342(raidLevel, stripeIdx, false, false,
								false, on_line == 1 ? true : false, writePolicy,
								primary == 2 ? 0 : primary, cnt, diskArray, 0, 0);

			for (int j = 0; j < diskArray.size(); j++) {
				Disk d = diskArray.get(j);
				device.refreshEIObjectData(d);
			}
			if (name != null)
				newLd.setLogicalDriveName(name);
			if (containerSize > 0) {
				// The partition list is only usable once the drive reports a size and has left
				// offline initialization; this loop has no timeout.
				while (newLd.getSize() == 0 || newLd.isInitOffline()) {
					try {
						Thread.sleep(1000);
						device.updateLogicalDriveData(newLd);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// split the drive into a 512-unit head partition and the rest
				ArrayList<Vector> tmpS = newLd.getPartitionList(), tmpT =
						new ArrayList<Vector>();
				Vector vec = new Vector();
				// Entry 1 of the first partition holds its size; the second partition starts at
				// 512 and takes originalSize - 512, so the two together cover the same range.
				long originalSize = (Long) tmpS.get(0).get(1);
				vec.add(new Long(0));
				vec.add(new Long(512L));
				tmpT.add(vec);
				vec = new Vector();
				vec.add(new Long(512L));
				vec.add(new Long(originalSize - 512L));
				tmpT.add(vec);
				device.setPartition(newLd.getLogicalDriveID(), tmpT);
				// setPartition takes effect on the device asynchronously, so the local copy is
				// polled until both partitions show up.
				while (newLd.getPartitionCount() != 2) {
					try {
						Thread.sleep(1000);
						device.updateLogicalDriveData(newLd);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				SAS sas =
						device.createAndGetSAS(0, newLd.getLogicalDriveID(), 0,
								0, 0, 0);
				// A state of 0 means the SAS object is still being created; an interrupt here
				// falls to the outer catch and returns null.
				while (sas.getCreateDeleteState() == 0) {
					Thread.sleep(500);
					sas.device.refreshEIObjectData(sas);
				}
			}
		} catch (Exception e) {
			return null;
		}
		strBuf = null;
		diskArray = null;
		try {
			int timeout = 180000;
			while (true) {
				// A drive that is neither good, initializing online, degraded nor missing is only
				// waited on while it is initializing offline; anything else gives null.
				if (!newLd.isGood() && !newLd.isInitOnline()
						&& !newLd.isDrvDegraded() && !newLd.isDrvMissing()) {
					if (!newLd.isInitOffline())
						return null;
					// offline initialization: wait until the timeout runs out
					if (newLd.isInitOffline()) {
						// The 180000 ms budget falls by 1000 per one-second poll, so offline
						// initialization is waited on for about three minutes before null is
						// returned.
						if (timeout < 0)
							return null;
						timeout -= 1000;
					}
				} else if (newLd.getSize() != 0)
					return newLd;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				newLd = device.updateLogicalDriveData(newLd);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return newLd;
		}
	}

	public static void setIdentifyDisk(Device dev, int idx, boolean except)
			throws AgentException, EIException, JobException {
		ArrayList disks = null;
		try {
			dev.initAllDisks();
			disks = dev.dataManager.getEIObjects(11);
		} catch (Exception ex) {
		}
		// disks stays null if listing the disks throws, and the size check then fails with a
		// NullPointerException.
		if (idx >= disks.size())
			throw new JobException(5,
					"command_invalid_disk_index", new String[] { idx + "" });
		// Index -1 sends the command to all disks with mode 3; otherwise mode 2 or 1 is used for
		// the one disk, chosen by except.
		if (idx == -1)
			dev.scanScsiDevice(0, 0, 0, 0x11, 3);
		else {
			Disk disk = (Disk) disks.get(idx);
			if (except)
				dev.scanScsiDevice(disk.getLogicalChannelNumber(), disk
						.getScsiID(), disk.getScsiLun(), 0x11, 2);
			else
				dev.scanScsiDevice(disk.getLogicalChannelNumber(), disk
						.getScsiID(), disk.getScsiLun(), 0x11, 1);
		}
	}
	
	public static IscsiIQN getIQNByID(Device device, String hostID) {
		ArrayList<IscsiIQN> iqns =
				(ArrayList<IscsiIQN>) device.dataManager
						.getEIObjects(30);
		for (IscsiIQN iqn : iqns) {
			try {
				// Both ids are compared as hexadecimal numbers, so leading zeros and letter case
				// do not matter; an id that fails to parse is skipped.
				long iqnNum = Long.parseLong(iqn.getHexIdString(), 16);
				long idNum = Long.parseLong(hostID, 16);
				if (iqnNum != idNum)
					continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			return iqn;
		}
		return null;
	}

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
			// A null, empty or all-zero id means the mapping is not tied to one host.
			if (id == null
					|| id.equalsIgnoreCase("")
					|| id.equalsIgnoreCase("0000000000000000")) {
				isSimple = true;
			} else {
				isSimple = false;
			}
		}

		@Override
		public String toString() {
			return "ChNum: " + chNum + ", scsiID: " + scsiID + ", lun: " + lun
					+ ", actLun: " + actLun;
		}
	}

	public static boolean createDefaultMap(Device dev, long vvid, String hostid) {
		int k;

		Channel[] chls = dev.getHostChannel();
		int maxLun = dev.getPage61().getCurrentLuns();
		ArrayList<MapInfo> mapList1 = new ArrayList<MapInfo>(),
				mapList2 = new ArrayList<MapInfo>();
		int cnt = 1;
		MapInfo mapinfo = null;
		boolean nonISCSIChExist = false;

		class tmpClass {
			public tmpClass(Channel c, int i) {
				chl = c;
				index = i;
			}

			public Channel chl;
			public int index;
		}
		ArrayList<tmpClass> tmpList = new ArrayList<tmpClass>();
		int idx = 0;
		// Fibre, then SAS, then network host channels are listed in that order, each group
		// numbered from 0; the number drives the redundancy choice below.
		for (Channel ch : chls) {
			if (ch.isFibreHost()) {
				tmpList.add(new tmpClass(ch, idx++));
				nonISCSIChExist = true;
			}
		}
		idx = 0;
		for (Channel ch : chls) {
			if (ch.isSASHost()) {
				tmpList.add(new tmpClass(ch, idx++));
				nonISCSIChExist = true;
			}
		}
		idx = 0;
		// only the first network host channel of each iSCSI group is used
		for (Channel ch : chls) {
			if (ch.isNetHost()) {
				boolean found = false;
				for (Channel ch2 : chls) {
					// A network channel is skipped when a lower-numbered network channel is in the
					// same iSCSI group.
					if (ch2.isNetHost()
							&& ch2.getPhysicalChannelNumber() < ch
									.getPhysicalChannelNumber()
							&& ch2.getIscsiGroupIdx() == ch.getIscsiGroupIdx()) {
						found = true;
						break;
					}
				}
				if (!found) {
					tmpList.add(new tmpClass(ch, idx++));
				}
			}
		}

		// first free LUN on the primary and on the secondary IDs of each channel
		for (k = 0; k < tmpList.size(); k++) {
			Channel ch = tmpList.get(k).chl;
			int id = tmpList.get(k).index;

			int pid[] = ch.getHostIdList(true);

			pidLoop:
			for (int idxId = 0; idxId < pid.length; idxId++) {
				for (int lunidx = 0; lunidx < maxLun; lunidx++) {
					// With a real host id a LUN counts as free for the first host LUN entry not
					// yet mapped to it; without one it must have neither a simple nor a wildcard
					// mapping.
					if (hostid != null && !hostid.equalsIgnoreCase("")
							&& !hostid.equalsIgnoreCase("0000000000000000")) {
						cnt = dev.hLunList[lunidx].size();
						for (int i4 = 0; i4 < cnt; i4++) {
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),
									pid[idxId], lunidx, dev.hLunList[lunidx]
											.get(i4).intValue()) != 1) {
								mapinfo =
										new MapInfo(ch.getLogicalChannelNumber(),
												pid[idxId], lunidx,
												dev.hLunList[lunidx].get(i4)
														.intValue(), hostid);
								mapList1.add(mapinfo);
								break pidLoop;
							}
						}
					} else if (dev.isSimpleMapped(ch.getLogicalChannelNumber(),
							pid[idxId], lunidx) != 1
							&& dev.isWildCardMapped(
									ch.getLogicalChannelNumber(),
									pid[idxId], lunidx) != 1) {
						mapinfo =
								new MapInfo(ch.getLogicalChannelNumber(),
										pid[idxId], lunidx, lunidx, hostid);
						mapList1.add(mapinfo);
						break pidLoop;
					}
				}
			}

			int[] sid;

			sid = ch.getHostIdList(false);
			sidLoop:
			for (int idxId = 0; idxId < sid.length; idxId++) {
				for (int lunidx = 0; lunidx < maxLun; lunidx++) {
					if (hostid != null && !hostid.equalsIgnoreCase("")
							&& !hostid.equalsIgnoreCase("0000000000000000")) {
						cnt = dev.hLunList[lunidx].size();
						for (int i4 = 0; i4 < cnt; i4++) {
							if (dev.isHLunMapped(ch.getLogicalChannelNumber(),
									sid[idxId], lunidx, dev.hLunList[lunidx]
											.get(i4).intValue()) != 1) {
								mapinfo =
										new MapInfo(ch.getLogicalChannelNumber(),
												sid[idxId], lunidx, dev.hLunList[lunidx]
														.get(i4).intValue(), hostid);
								mapList1.add(mapinfo);
								break sidLoop;
							}
						}
					} else if (dev.isSimpleMapped(ch.getLogicalChannelNumber(),
							sid[idxId], lunidx) != 1
							&& dev.isWildCardMapped(
									ch.getLogicalChannelNumber(),
									sid[idxId], lunidx) != 1) {
						mapinfo =
								new MapInfo(ch.getLogicalChannelNumber(),
										sid[idxId], lunidx, lunidx, hostid);
						mapList1.add(mapinfo);
						break sidLoop;
					}
				}
			}
		}

		for (k = 0; k < tmpList.size(); k++) {
			Channel ch = tmpList.get(k).chl;
			int id = tmpList.get(k).index;

			// With redundancy on, even-numbered channels of a group use secondary ids and
			// odd-numbered ones primary ids; without redundancy all use primary ids.
			if (!dev.isRedundantEnabled() || (id % 2) != 0) {
				int pid[] = ch.getHostIdList(true);

				pidLoop:
				for (int idxId = 0; idxId < pid.length; idxId++) {
					for (int lunidx = 0; lunidx < maxLun; lunidx++) {
						if (hostid != null && !hostid.equalsIgnoreCase("")
								&& !hostid.equalsIgnoreCase("0000000000000000")) {
							cnt = dev.hLunList[lunidx].size();
							for (int i4 = 0; i4 < cnt; i4++) {
								if (dev.isHLunMapped(ch
										.getLogicalChannelNumber(), pid[idxId],
										lunidx, dev.hLunList[lunidx].get(i4)
												.intValue()) != 1) {
									mapinfo =
											new MapInfo(ch.getLogicalChannelNumber(),
													pid[idxId], lunidx,
													dev.hLunList[lunidx].get(i4)
															.intValue(), hostid);
									mapList2.add(mapinfo);
									break pidLoop;
								}
							}
						} else if (dev.isSimpleMapped(ch
								.getLogicalChannelNumber(), pid[idxId],
								lunidx) != 1
								&& dev.isWildCardMapped(ch
										.getLogicalChannelNumber(),
										pid[idxId], lunidx) != 1) {
							mapinfo =
									new MapInfo(ch.getLogicalChannelNumber(),
											pid[idxId], lunidx, lunidx, hostid);
							mapList2.add(mapinfo);
							break pidLoop;
						}
					}
				}
			} else {
				int[] sid;

				sid = ch.getHostIdList(false);
				sidLoop:
				for (int idxId = 0; idxId < sid.length; idxId++) {
					for (int lunidx = 0; lunidx < maxLun; lunidx++) {
						if (hostid != null && !hostid.equalsIgnoreCase("")
								&& !hostid.equalsIgnoreCase("0000000000000000")) {
							cnt = dev.hLunList[lunidx].size();
							for (int i4 = 0; i4 < cnt; i4++) {
								if (dev.isHLunMapped(ch
										.getLogicalChannelNumber(), sid[idxId],
										lunidx, dev.hLunList[lunidx].get(i4)
												.intValue()) != 1) {
									mapinfo =
											new MapInfo(ch.getLogicalChannelNumber(),
													sid[idxId], lunidx,
													dev.hLunList[lunidx].get(i4)
															.intValue(), hostid);
									mapList2.add(mapinfo);
									break sidLoop;
								}
							}
						} else if (dev.isSimpleMapped(ch
								.getLogicalChannelNumber(), sid[idxId],
								lunidx) != 1
								&& dev.isWildCardMapped(ch
										.getLogicalChannelNumber(),
										sid[idxId], lunidx) != 1) {
							mapinfo =
									new MapInfo(ch.getLogicalChannelNumber(),
											sid[idxId], lunidx, lunidx, hostid);
							mapList2.add(mapinfo);
							break sidLoop;
						}
					}
				}
			}
		}

		if (mapList1.size() == 0 && mapList2.size() == 0)
			return false;

		ArrayList<MapInfo> mapList;
		// The first-pass list, which tries both primary and secondary ids, wins whenever it found
		// anything; the second pass is only a fallback.
		if (mapList1.size() > 0)
			mapList = mapList1;
		else
			mapList = mapList2;
		for (k = 0; k < mapList.size(); k++) {
			mapinfo = mapList.get(k);

			try {
				if (dev.isSupportNewFilter) {
					if (mapinfo.id == null)
						mapinfo.id = "";
					// id is never null here after the assignment above; an empty id gets the
					// unmasked filter and any other id is masked against all ones.
					if (mapinfo.id.equalsIgnoreCase("") || mapinfo.id == null) {
						dev.addSnapshotLunFilterNew(mapinfo.chNum,
								mapinfo.scsiID, mapinfo.lun, mapinfo.actLun, 0,
								0, vvid, "0000000000000000",
								"0000000000000000", "", 0);
					} else {
						dev.addSnapshotLunFilter_maskNew(mapinfo.chNum,
								mapinfo.scsiID, mapinfo.lun, mapinfo.actLun, 0,
								0, vvid, "FFFFFFFFFFFFFFFF", mapinfo.id, "", 0);
					}
				} else {
					if (mapinfo.id == null)
						mapinfo.id = "";
					if (mapinfo.id.equalsIgnoreCase("") || mapinfo.id == null) {
						dev.addSnapshotLunFilter(mapinfo.chNum, mapinfo.scsiID,
								mapinfo.lun, 0, 0, vvid, "0000000000000000",
								"0000000000000000", "", 0);
					} else {
						dev.addSnapshotLunFilter_mask(mapinfo.chNum,
								mapinfo.scsiID, mapinfo.lun, 0, 0, vvid,
								"FFFFFFFFFFFFFFFF", mapinfo.id, "", 0);
					}
				}
			} catch (Exception ex) {
			}
		}

		return true;
	}

	public static ArrayList mergeUnusedLDPartition(RaidCmd raidcmd,
			LogicalDrive ld, boolean doRealMerge) {
		if (ld == null)
			return null;

		Device device = ld.device;
		
		int i, firstPartIndex = 0;
		// Partitions up to and including the last SAS partition are kept; merging starts after it.
		for (i = 0; i < ld.getPartitionCount(); i++)
			if (device.isSASPartition(ld.getLogicalDriveID(), i))
				firstPartIndex = i + 1;
		try {
			ArrayList parts = ld.getPartitionList();
			// Merging goes from the last partition down to the one after firstPartIndex, folding
			// each into the one before it.
			for (i = ld.getPartitionCount() - 1; i > firstPartIndex; i--) {
				parts = mergePart(parts, i);
			}
			// The device is only changed when asked and when more than one partition after the
			// kept ones existed.
			if (doRealMerge && ld.getPartitionCount() - 1 != firstPartIndex)
				setLDLVPartition(raidcmd, ld.getLogicalDriveID(), parts, false);
			return parts;
		} catch (Exception ex) {
		}
		return null;
	}

}
