package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Vector;

public class SHOW implements ICommand, ICommand2 {

	StdOutput stdOP;

	private int showLicense(RaidCmd raidcmd, String[] arrayParms, boolean bRaw) {

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[2]
							+ "" });
		}
		boolean bInt = true;

		Device dev = raidcmd.m_device;

		for (int i = 1; i < arrayParms.length; i++) {

			// check -noinit option
			if (arrayParms[i].equals("-noinit")) {
				bInt = false;
				break;
			}
		}

		if (bInt) {
			// init parameters
			try {
				dev.initAllLicenseInfo();
			} catch (Exception e) {
			}
		}
		
		if (bRaw) {
			raidcmd.println(getLicenseOutput(raidcmd, raidcmd.m_device)
					.getOutput(0));
		} else {
			raidcmd.println(getLicenseOutput(raidcmd, raidcmd.m_device)
					.getResult());
		}

		return 0;
	}

	/**
	 * Same as the three-argument form with bShowAdvancedLicense false, so the Host Board Bundle
	 * row is never shown through this overload.
	 */
	public static StdOutput getLicenseOutput(RaidCmd raidcmd, Device dev) {
		return getLicenseOutput(raidcmd,dev,false);
	}
	
	/**
	 * Builds one row per licensed feature that the device reports, in a fixed order, and writes
	 * them into the StdOutput shared with raidcmd. Every row holds three cells: name, amount and
	 * expiry text. A feature whose flag is false gets no row, so with no licenses the table has
	 * zero rows.
	 */
	public static StdOutput getLicenseOutput(RaidCmd raidcmd, Device dev,
			boolean bShowAdvancedLicense) {

		boolean bEonpath = dev.isEonpathSupport();
		boolean bScaleOut = dev.isInSystemVirtualVolumeSupport();
		boolean bSnapshot = dev.isSnapshotSupport();

		boolean bLocalVC = dev.isVolCopySupport();
		boolean bLocalVM = dev.isVolMirrorSupport();

		boolean bSyncRemoteMirror = dev.isRemoteSyncSupport();
		boolean bAsyncRemoteMirror = dev.isRemoteAsyncSupport();

		boolean bCompression = dev.isAsyncCompressionSupport();
		boolean bThinProvision = dev.isThinProvisionSupport();
		boolean bStorageTier = dev.isStorageTieringSupport();
		boolean bStorageLayerTier = dev.isAdvStorageTieringLicenseSupport();
		boolean bDeDuplication = dev.isDataDeduplicationSupport();

		boolean bMaxJBOD = dev.isJBODSupport();
		boolean bSSDCacheSupport = dev.isSSDasCacheLicenseSupport();
		boolean bSEDSupport = dev.isSelfEncryptDriveLicenseSupport();
		boolean bHostBoardBundleSupport = dev.isHostBoardBundleSupport();
		boolean bCloudGatewaySupport = dev.isCloudGatewaySupport();
		boolean bVDSupport = dev.isVolumeDeduplicationSupport();
		boolean bNVR = dev.isNVRSupport();

		int iMaxScaleOutCount = dev.maxScaleOutCount();
		int iMaxSnapshotCount = dev.maxSnapshotCountPerPool();
		int iMaxSnapshotCountPerVolume = dev.maxSnapshotCountPerVolume();

		int iMaxLocalVCCount = dev.maxVolCopyCountPerPool();
		int iMaxLocalVCCountPerVolume = dev.maxVolCopyCountPerVolume();
		int iMaxLocalVMCount = dev.maxVolMirrorCountPerPool();
		int iMaxLocalVMCountPerVolume = dev.maxVolMirrorCountPerVolume();

		int iSyncRemoteMirrorCount = dev.maxRemoteSyncPairCountPerPool();
		int iSyncRemoteMirrorCountPerVolume = dev
				.maxRemoteSyncPairCountPerVolume();
		int iAsyncRemoteMirrorCount = dev.maxRemoteAsyncPairCountPerPool();
		int iAsyncRemoteMirrorCountPerVolume = dev
				.maxRemoteAsyncPairCountPerVolume();
		int iMaxJBODCount = dev.maxJBODCount();
		int iMaxStorageTieringLayer = dev.maxStorageTieringLayer();
		String sHostBoardBundleVal = dev.getHostBoardBundleVal();
		int iEonpathExpired = dev.getEonpathExpireDay();
		int iScaleOutExpired = dev.getScaleOutExpireDay();
		int iSnapshotExpired = dev.getSnapshotExpireDay();

		// Volume copy and volume mirror both take their expiry from getVolCopyMirrorExpireDay, so
		// both rows always show the same expiry text.
		int iLocalVCExpired = dev.getVolCopyMirrorExpireDay();
		int iLocalVMExpired = dev.getVolCopyMirrorExpireDay();

		// Sync and async remote mirror share getRemoteReplicationExpireDay, so their expiry cells
		// always match.
		int iSyncRemoteMirrorExpired = dev.getRemoteReplicationExpireDay();
		int iAsyncRemoteMirrorExpired = dev.getRemoteReplicationExpireDay();
		int iCompressionExpired = dev.getAsyncCompressionExpireDay();
		int iThinProvisionExpired = dev.getThinProvisionExpireDay();
		int iStorageTierExpired = dev.getStorageTieringExpireDay();
		int iStorageTierLayerExpired = dev.getstorageTieringLayerExpireDay();
		int iDeDuplicationExpired = dev.getDataDeduplicationExpireDay();
		int iMacJBODExpired = dev.getJBODExpireDay();
		int iSSDCacheExpired = dev.getSSDasCacheExpireDay();
		int iSEDExpired = dev.getSelfEncryptDriveExpireDay();
		int iHostBoardBundleExpired = dev.getHostBoardBundleExpireDay();
		int iCloudGatewayExpired = dev.getCloudGatewayExpireDay();
		int iVDExpired = dev.getVolumeDeduplicationExpireDay();
		int iNVRExpired = dev.getNVRExpireDay();

		ArrayList<Vector> sSectionList = new ArrayList<Vector>();

		if (bEonpath == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("EonPath");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iEonpathExpired));

			sSectionList.add(sterTmp);
		}

		if (bScaleOut == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Scale-out");
			// A DS device with a count of exactly 1 shows "Not Supported" and "--" instead of the
			// count and expiry. Any other count, or a device that is not DS, shows the number.
			if (dev.isDS() && iMaxScaleOutCount == 1) {
				sterTmp.add("Not Supported");
				sterTmp.add("--");
			} else {
				sterTmp.add(Integer.toString(iMaxScaleOutCount));
				sterTmp.add(getExpireDayString(iScaleOutExpired));
			}
			sSectionList.add(sterTmp);
		}

		if (bSnapshot == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Snapshot");
			// The amount cell is per-volume count, then per-pool count. For example, 64 per volume
			// and 512 per pool gives "64/512", which matches the "Partition/Subsystem" header.
			sterTmp.add(iMaxSnapshotCountPerVolume + "/" + iMaxSnapshotCount);
			sterTmp.add(getExpireDayString(iSnapshotExpired));

			sSectionList.add(sterTmp);
		}

		if (bLocalVC == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Local Volume Copy");
			sterTmp.add(iMaxLocalVCCountPerVolume + "/" + iMaxLocalVCCount);
			sterTmp.add(getExpireDayString(iLocalVCExpired));

			sSectionList.add(sterTmp);
		}

		if (bLocalVM == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Local volume Mirror");
			sterTmp.add(iMaxLocalVMCountPerVolume + "/" + iMaxLocalVMCount);
			sterTmp.add(getExpireDayString(iLocalVMExpired));

			sSectionList.add(sterTmp);
		}

		if (bSyncRemoteMirror == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Synchronous Remote Mirror");
			sterTmp.add(iSyncRemoteMirrorCountPerVolume + "/"
					+ iSyncRemoteMirrorCount);
			sterTmp.add(getExpireDayString(iSyncRemoteMirrorExpired));

			sSectionList.add(sterTmp);
		}

		if (bAsyncRemoteMirror == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Asynchronous Remote Mirror");
			sterTmp.add(iAsyncRemoteMirrorCountPerVolume + "/"
					+ iAsyncRemoteMirrorCount);
			sterTmp.add(getExpireDayString(iAsyncRemoteMirrorExpired));

			sSectionList.add(sterTmp);
		}

		if (bCompression == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Compression");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iCompressionExpired));

			sSectionList.add(sterTmp);
		}

		if (bThinProvision == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Thin Provisioning");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iThinProvisionExpired));

			sSectionList.add(sterTmp);
		}

		if (bCloudGatewaySupport == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Cloud Gateway");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iCloudGatewayExpired));

			sSectionList.add(sterTmp);
		}
		
		if (bVDSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Volume Deduplication");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iVDExpired));

			sSectionList.add(sterTmp);
		}

		// Advanced tiering wins over plain tiering, so at most one tiering row appears. A layer
		// count of 0 is shown as "2".
		if (bStorageLayerTier) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Advanced Storage Tiering");
			sterTmp.add(iMaxStorageTieringLayer == 0 ? "2"
					: iMaxStorageTieringLayer + "");
			sterTmp.add(getExpireDayString(iStorageTierLayerExpired));

			sSectionList.add(sterTmp);
		} else if (bStorageTier) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Storage Tiering");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iStorageTierExpired));

			sSectionList.add(sterTmp);
		}

		if (bDeDuplication == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("De-duplication");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iDeDuplicationExpired));

			sSectionList.add(sterTmp);
		}

		// The JBOD row needs both the flag and a positive count. A licensed device with a count of
		// 0 or less shows no row.
		if (bMaxJBOD && iMaxJBODCount > 0) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("JBOD");
			sterTmp.add(Integer.toString(iMaxJBODCount));
			sterTmp.add(getExpireDayString(iMacJBODExpired));

			sSectionList.add(sterTmp);
		}

		if (bSEDSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Self-Encryption Drives");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iSEDExpired));

			sSectionList.add(sterTmp);
		}

		if (bSSDCacheSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("SSD as Cache Pool");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iSSDCacheExpired));

			sSectionList.add(sterTmp);
		}

		// This row appears only when the caller asks for advanced licenses. Its amount cell is the
		// raw string from getHostBoardBundleVal, not a count.
		if (bShowAdvancedLicense && bHostBoardBundleSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Host Board Bundle");
			sterTmp.add(sHostBoardBundleVal);
			sterTmp.add(getExpireDayString(iHostBoardBundleExpired));

			sSectionList.add(sterTmp);
		}

		if (bNVR) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("NVR");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iNVRExpired));

			sSectionList.add(sterTmp);
		}
		
		ArrayList itemList = new ArrayList();

		itemList.add("License");
		itemList.add("Amount(Partition/Subsystem)");
		itemList.add("Expired");

		int iSecCount = sSectionList.size();

		// Copies the first three cells of each row. This relies on every row above adding exactly
		// three entries, in the same order as the headers in itemList.
		ArrayList[] valueList = new ArrayList[iSecCount];
		for (int i = 0; i < iSecCount; i++) {
			valueList[i] = new ArrayList();
			valueList[i].add(sSectionList.get(i).get(0));
			valueList[i].add(sSectionList.get(i).get(1));
			valueList[i].add(sSectionList.get(i).get(2));
		}

		// Writes into raidcmd.stdOP and returns that same shared object. Calling this again
		// overwrites what a caller got from an earlier call.
		raidcmd.stdOP.setValues("",
				2, -1, "", null, itemList, valueList);

		return raidcmd.stdOP;
	}

	private int showLicenseStatus(RaidCmd raidcmd, String[] arrayParms,
			boolean bRaw) {

		// This command accepts one more argument than showLicense, so only a fourth or later
		// argument is rejected.
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[3]
							+ "" });
		}
		boolean bInt = true;

		Device dev = raidcmd.m_device;

		for (int i = 1; i < arrayParms.length; i++) {

			// check -noinit option
			if (arrayParms[i].equals("-noinit")) {
				bInt = false;
				break;
			}
		}

		if (bInt) {
			// init parameters
			try {
				dev.initAllLicenseInfo();
			} catch (Exception e) {
			}
		}

		if (bRaw) {
			raidcmd.println(getLicenseStatusOutput(raidcmd, raidcmd.m_device)
					.getOutput(0));
		} else {
			raidcmd.println(getLicenseStatusOutput(raidcmd, raidcmd.m_device)
					.getResult());
		}

		return 0;
	}

	/**
	 * Always produces exactly one row of six values, matching the six headers above, taken from
	 * fields already held on dev. Nothing here refreshes them; any refresh happens in the caller's
	 * init step.
	 */
	public static StdOutput getLicenseStatusOutput(RaidCmd raidcmd, Device dev) {

		ArrayList itemList = new ArrayList();

		itemList.add("DeviceUid");
		itemList.add("RamCanApply");
		itemList.add("NeedReset");
		itemList.add("DummyCanActivate");
		itemList.add("TrailCanActivate");
		itemList.add("DummyKey");

		// Integer.toHexString treats a negative uid as unsigned. For example, -1 gives "FFFFFFFF".
		String hexuid = Integer.toHexString(dev.uid).toUpperCase();

		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add(hexuid);
		// RamCanApply is true when getCachesize() is 512 or more.
		valueList[0].add(dev.getCachesize() >= 512);
		valueList[0].add(dev.needRestartWhenApplyLicense);
		valueList[0].add(dev.canActivateLicense);
		valueList[0].add(dev.canActivateTrialLicense);
		valueList[0].add(dev.dummyKeyType);

		raidcmd.stdOP.setValues("",
				2, -1, "", null, itemList, valueList);

		return raidcmd.stdOP;
	}

	/**
	 * Lists iSNS server IPs with a zero-based index. This method writes through the class field
	 * stdOP, not raidcmd.stdOP, so that field must be set before it runs.
	 */
	private int showISNS(RaidCmd raidcmd, String[] arrayParms, boolean bRaw) {

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[2]
							+ "" });
		}
		boolean bInt = true;

		Device dev = raidcmd.m_device;

		for (int i = 1; i < arrayParms.length; i++) {

			// check -noinit option
			if (arrayParms[i].equals("-noinit")) {
				bInt = false;
				break;
			}
		}
		// Init failures are printed and otherwise ignored, so the listing goes on with whatever
		// page data the device already holds.
		if (bInt) {
			// init parameters
			try {
				dev.initControllerPagesData();
			} catch (AgentException e1) {
				e1.printStackTrace();
			} catch (EIException e1) {
				e1.printStackTrace();
			}

		}
		// If reading page 69 throws, ips stays empty and the output reports zero servers instead
		// of failing.
		ArrayList ips = new ArrayList();
		try {
			ips = dev.getPage69().getIPs(true);
		} catch (Exception e) {
		}
		int size = ips.size();

		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[size];
		for (int i = 0; i < size; i++) {
			valueList[i] = new ArrayList();
			valueList[i].add(String.valueOf(i));
			valueList[i].add(ips.get(i));
		}
		itemList.add("Index");
		itemList.add("IP");

		// The count goes in as a message argument. With no IPs the header list is passed as null,
		// so only the message is shown.
		stdOP.setValues("", 2, 0,
				"command_show_iSNS_server_shown", new String[] { size + "" },
				size == 0 ? null : itemList, valueList);
		if (bRaw) {
			raidcmd.println(stdOP.getOutput());
		} else {
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}

}
