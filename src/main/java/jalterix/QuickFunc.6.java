package jalterix;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;
import java.util.ArrayList;

/**
 * This class gathers some frequently-used function for convenience.
 *
 */
public class QuickFunc {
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

}
