package jalterix;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.wwnObject;
import jalterix.jobs.JobException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tool.MapEntry;
import tool.Tool;

public class QuickFunc {
	public static ArrayList<MapEntry> mapSet = null;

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

			if (id == null || id.equalsIgnoreCase("") || id.equalsIgnoreCase("0000000000000000")) {
				isSimple = true;
			} else {
				isSimple = false;
			}
		}

		public String toString() {
			return "ChNum: " + chNum + ", scsiID: " + scsiID + ", lun: " + lun + ", actLun: " + actLun;
		}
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


}
