/*
 * Decides whether storage operations are allowed: snapshots, media extents, thin provisioning, and
 * local or remote copy and mirror pairs. The int methods return the result codes listed above the
 * class, and the others return a boolean. A check gathers the devices behind the relevant pool or
 * pools through RaidToolLib and counts existing objects or pairs. It then walks those devices and
 * returns the first failing code it finds. One static flag, shared by every check, makes each
 * check report allowed without consulting any device.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import java.util.ArrayList;

// Result codes: 0 = allowed, 32 = feature not supported, 33 = feature disabled, 34 = limit reached
public class IftLicense {
	
	/**
	 * Static and unsynchronized, so setting it affects every caller in the JVM at once; when true,
	 * every check returns 0 or true immediately.
	 */
	private static boolean disable = false;

	public static void setLicenseDisabled( boolean b ) {
		disable = b;
	}
	
	public static boolean isLicenseDisabled() {
		return disable;
	}

	/**
	 * Unless the switch is on, this and the next two methods report the device's own flag; with
	 * the switch on they return true for any device.
	 */
	public static boolean isESVA(Device device) {
		if (disable) return true;
		return device.isESVA();
	}
	
	public static boolean isDS(Device device) {
		if (disable) return true;
		return device.isDS();
	}
	
	public static boolean isEV(Device device) {
		if (disable) return true;
		return device.isEV();
	}
	
	/**
	 * Returns 32 or 33 from the first pool device that lacks snapshot support or has an expire day
	 * of 65534. After the loop, the counts are compared against the smallest per-pool and
	 * per-volume limits among the pool's devices. Example: pool limits 64 and 32 give siPerPool
	 * 32, so 32 active snapshots already yield 34.
	 */
	public static int canDoSnapshot(BAT vv) {
		
		if (disable) return 0;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(vv.getOwnSAS());
		// Starting at MAX_VALUE lets the loop keep the minimum; with no devices they stay
		// MAX_VALUE and the method returns 0.
		int siPerVV = Integer.MAX_VALUE;
		int siPerPool = Integer.MAX_VALUE;
		int totalSICnt = 0;

		// Sums active counts over every object the volume's device lists under code 35, not only
		// this volume; this total is the one tested against the per-pool limit.
		for ( BAT bat : (ArrayList<BAT>)vv.device.dataManager.getEIObjects(35)) {
			totalSICnt += bat.getActivedBATCount();
		}
		int vvSICnt = vv.getActivedBATCount();
		
		for (Device d : devices) {
			if (!d.isSnapshotSupport()) {
				return 32;
			} else if (d.getSnapshotExpireDay() == 65534) {
				return 33;
			}
			
			if (siPerPool > d.maxSnapshotCountPerPool()) {
				siPerPool = d.maxSnapshotCountPerPool();
			}
			
			if (siPerVV > d.maxSnapshotCountPerVolume()) {
				siPerVV = d.maxSnapshotCountPerVolume();
			} 
		}
		
		if (totalSICnt >= siPerPool) {
			return 34;
		} else if (vvSICnt >= siPerVV) {
			return 34;
		}
		return 0;
	}
	
	/**
	 * More than one device requires multi-system support, and a single device requires in-system
	 * support. The limit is the smallest maxScaleOutCount among ESVA devices. Example: ESVA limits
	 * 4 and 8 allow 4 devices, so a list of 5 returns 34. Non-ESVA devices add no limit, and an
	 * empty list returns 0.
	 */
	public static int canAddMediaExtent(ArrayList<Device> devices) {
		
		if (disable) return 0;
		
		int maxME = Integer.MAX_VALUE;
		int cnt = devices.size();
		for (Device d : devices) {
			if (cnt > 1) {
				if (!d.isMultiSystemVirtualVolumeSupport()) return 32;
			} else {
				if (!d.isInSystemVirtualVolumeSupport()) return 32;
			}
			if (d.getVirtualVolumeExpireDay() == 65534) {
				return 33;
			} 
			if (isESVA(d) && maxME > d.maxScaleOutCount()) {
				maxME = d.maxScaleOutCount();
			}
		}
		
		if (cnt > maxME) {
			return 34;
		}
		return 0;
	}
	
	/**
	 * True only if every device under the pool supports thin provisioning; an empty device list
	 * yields true.
	 */
	public static boolean isSupportThinProvision(SAS pool) {
		
		if (disable) return true;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(pool);
		boolean isThinPro = true;
		for (Device d : devices) {
			if (!d.isThinProvisionSupport()) {
				isThinPro = false;
				break;
			}
		}
		return isThinPro;
	}
	
	/**
	 * Counts copy pairs twice: once over all local pairs of the device for the pool count, and
	 * once over pairs keyed by this source volume for the volume count. Each pool device is then
	 * checked for support, the pool limit, the volume limit and the expire day, in that order. So
	 * on one device a reached limit is reported as 34 before a 33.
	 */
	public static int localVolumeCopy(BAT srcVV) {
		
		if (disable) return 0;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV.getOwnSAS());
		int poolSMPCount = 0;
		int vvSMPCount = 0;
		// Volume copy pair for pool
		for (SMP smp : RaidToolLibVirtual.getLocalSMP(srcVV.device)) {
			// A pair counts as a copy either by its flag or by an attribute string starting with
			// VolCopy.
			if (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					poolSMPCount++;
				}
			}
		}
		
		// Volume copy pair for source volume
		for (SMP smp : RaidToolLibVirtual.getLocalSMPBySrcBAT(srcVV)) {
			if (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					vvSMPCount++;
				}
			}
		}
		
		for (Device d : devices) {
			if (!d.isVolCopySupport()) {
				return 32;
			}
			
			// Limits are exclusive: with a maximum of 8 and 8 existing pairs, 8 >= 8 returns 34.
			if (poolSMPCount >= d.maxVolCopyCountPerPool()) {
				return 34;
			}
			
			if (vvSMPCount >= d.maxVolCopyCountPerVolume()) {
				return 34;
			}
			
			if (d.getVolCopyMirrorExpireDay() == 65534) {
				return 33;
			}
		}
		
		return 0;
	}
	
	/**
	 * Same flow as localVolumeCopy, but only pairs flagged as mirror are counted and mirror
	 * support and limits are checked; the expire-day getter is shared with copy.
	 */
	public static int localVolumeMirror(BAT srcVV) {
		
		if (disable) return 0;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV.getOwnSAS());
		int poolSMPCount = 0;
		int vvSMPCount = 0;
		
		// Volume Mirror pair for pool
		for (SMP smp : RaidToolLibVirtual.getLocalSMP(srcVV.device)) {
			if (smp.isVolumeMirror()) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					poolSMPCount++;
				}
			}
		}
		
		// Volume Mirror pair for source volume
		for (SMP smp : RaidToolLibVirtual.getLocalSMPBySrcBAT(srcVV)) {
			if (smp.isVolumeMirror()) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					vvSMPCount++;
				}
			}
		}
		
		for (Device d : devices) {
			if (!d.isVolMirrorSupport()) {
				return 32;
			}
			
			if (poolSMPCount >= d.maxVolMirrorCountPerPool()) {
				return 34;
			}
			
			if (vvSMPCount >= d.maxVolMirrorCountPerVolume()) {
				return 34;
			}
			
			if (d.getVolCopyMirrorExpireDay() == 65534) {
				return 33;
			}
		}
		
		return 0;
	}
	
	/**
	 * Devices of both the source and destination pools must pass the support and expire checks.
	 * Pair limits are applied only on the device that owns the source volume. Either sync or async
	 * remote support is enough.
	 */
	public static int remoteVolumeCopy(BAT srcVV, BAT dstVV) {
		
		if (disable) return 0;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV.getOwnSAS());
		devices.addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));
		int poolSMPCount = 0;
		int vvSMPCount = 0;

		for (SMP smp : RaidToolLibVirtual.getRemoteSMP(srcVV.device)) {
			if (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					poolSMPCount++;
				}
			}
		}
		
		for (SMP smp : RaidToolLibVirtual.getRemoteSMPBySrcBAT(srcVV)) {
			if (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					vvSMPCount++;
				}
			}
		}
		
		for (Device d : devices) {
			if (!d.isRemoteSyncSupport() && !d.isRemoteAsyncSupport()) {
				return 32;
			}
			
			/* src pool pair count + remote sync or async 	*/
			/* <= remote pool sync or async					*/
			if (d.getUID() == srcVV.device.getUID()) {
				// Returns 34 only when the count reaches both the sync and the async limit, so the
				// larger one governs. Example: sync 32, async 64 and 40 pairs passes.
				if (poolSMPCount >= d.maxRemoteSyncPairCountPerPool()
					&& poolSMPCount >= d.maxRemoteAsyncPairCountPerPool()) {
					return 34;
				}
				if (vvSMPCount >= d.maxRemoteSyncPairCountPerVolume()
					&& vvSMPCount >= d.maxRemoteAsyncPairCountPerVolume()) {
					return 34;
				}
			}

			if (d.getRemoteReplicationExpireDay() == 65534) return 33;
		}
		
		return 0;
	}
	
	/**
	 * Counts remote mirror pairs that are not async and requires sync support on every device of
	 * both pools; limits use the sync maxima on the source volume's device.
	 */
	public static int remoteVolumeMirrorSync(BAT srcVV, BAT dstVV) {
		
		if (disable) return 0;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV.getOwnSAS());
		devices.addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));
		int poolSMPCount = 0;
		int vvSMPCount = 0;
		for (SMP smp : RaidToolLibVirtual.getRemoteSMP(srcVV.device)) {
			if (smp.isVolumeMirror() && !smp.isAsyncVolPair()) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					poolSMPCount++;
				}
			}
		}
		
		for (SMP smp : RaidToolLibVirtual.getRemoteSMPBySrcBAT(srcVV)) {
			if (smp.isVolumeMirror() && !smp.isAsyncVolPair()) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					vvSMPCount++;
				}
			}
		}
		
		for (Device d : devices) {
			if (!d.isRemoteSyncSupport()) {
				return 32;
			}
			
			if (d.getUID() == srcVV.device.getUID()) {
				if (poolSMPCount >= d.maxRemoteSyncPairCountPerPool()) {
					return 34;
				} else if (vvSMPCount >= d.maxRemoteSyncPairCountPerVolume()) {
					return 34;
				}
			}

			if (d.getRemoteReplicationExpireDay() == 65534) return 33;
		}
		return 0;
	}
	
	/**
	 * Counts async remote pairs and requires async support on every device of both pools, then
	 * optionally checks compression.
	 */
	public static int remoteVolumeMirrorAsync(BAT srcVV, BAT dstVV, boolean compression) {
		
		if (disable) return 0;
		
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV.getOwnSAS());
		devices.addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));
		int poolSMPCount = 0;
		int vvSMPCount = 0;
		for (SMP smp : RaidToolLibVirtual.getRemoteSMP(srcVV.device)) {
			if (smp.isAsyncVolPair()) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					poolSMPCount++;
				}
			}
		}
		
		for (SMP smp : RaidToolLibVirtual.getRemoteSMPBySrcBAT(srcVV)) {
			if (smp.isAsyncVolPair()) {
				if (srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT().getSASUid()){
					vvSMPCount++;
				}
			}
		}
		
		for (Device d : devices) {
			if (!d.isRemoteAsyncSupport()) {
				return 32;
			}
			
			if (d.getUID() == srcVV.device.getUID()) {
				if (poolSMPCount >= d.maxRemoteSyncPairCountPerPool()) {
					return 34;
				} else if (vvSMPCount >= d.maxRemoteSyncPairCountPerVolume()) {
					return 34;
				}
			}

			if (d.getRemoteReplicationExpireDay() == 65534) return 33;
		}
		
		// Compression is checked after all device checks and only on the two volumes' own devices.
		// There, a negative expire day yields 33, instead of the 65534 test used above.
		if (compression) {
			if (!srcVV.device.isAsyncCompressionSupport()) return 32;
			if (srcVV.device.getAsyncCompressionExpireDay() < 0) return 33;
			if (!dstVV.device.isAsyncCompressionSupport()) return 32;
			if (dstVV.device.getAsyncCompressionExpireDay() < 0) return 33;
		}
		return 0;
	}
	
	/**
	 * Returns the device's flag unless the license switch is on.
	 */
	public static boolean isSnapshotSchedulingSupport(Device device) {
		if (disable) return true;
		
		if (device.isSnapshotSchedulingSupported()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The type string selects the support flag required of each device, with local and remote
	 * variants; any other type leaves isSupport false and returns 32. Pairs in the source device's
	 * code-32 list are split into local and remote counts. Separate counts track pairs whose
	 * source SMS maps to this volume.
	 */
	public static int checkPairLicense_new(BAT srcVV, BAT dstVV, boolean isRemote, String type, boolean compression) {
		if (disable) return 0;
			
		ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV.getOwnSAS());
		if (isRemote)
			devices.addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));

		boolean isSupport = false;
		int localSMPCount = 0, remoteSMPCount = 0;
		int localSMPCountBySrcVV = 0, remoteSMPCountBySrcVV = 0;

		Device dev = srcVV.device;
		ArrayList<SMP> remoteList = new ArrayList<SMP>();
		ArrayList<SMP> remoteListBySrcVV = new ArrayList<SMP>();
		ArrayList<SMP> localList = new ArrayList<SMP>();
		ArrayList<SMP> localListBySrcVV = new ArrayList<SMP>();

		for (SMP smp : (ArrayList<SMP>) dev.dataManager.getEIObjects(32)) {
			SMS srcSMS = smp.getSrcSMS();
			SMS dstSMS = dev.getSMSObject(smp.getDstSMSUid());

			// A pair whose destination SMS cannot be resolved falls to the remote branch.
			if (dstSMS != null && (dev.getVirtualVolObject(dstSMS.getAffLogicalMediaId()) != null /* local volume pair */
				|| remoteList.contains(smp)																						/* local pair from src vv */
				|| remoteListBySrcVV.contains(smp))) {																							/* local pair from dst vv */
	
				// Skips a pair already counted, so a duplicate entry is not counted twice as
				// local.
				if (!localList.contains(smp) && !localListBySrcVV.contains(smp)) {											/* not count before */
					// Pairs sourced from this volume raise both the overall and the per-volume
					// count; others, including ones with no source SMS, raise only the overall
					// count.
					if (srcSMS != null && srcSMS.getAffLogicalMediaId() == srcVV.getBATUid()) {
						localSMPCount++;
						localSMPCountBySrcVV++;
						localList.add(smp);
						localListBySrcVV.add(smp);
					} else {
						localSMPCount++;
						localList.add(smp);
					}
					
				}
			} else {																																						/* remote pair */
				if (srcSMS != null && srcSMS.getAffLogicalMediaId() == srcVV.getBATUid()) { 				/* from srcvv, go origin flow */
					remoteSMPCount++;
					remoteSMPCountBySrcVV++;
					remoteList.add(smp);
					remoteListBySrcVV.add(smp);
				} else {																																					/* only plus once for pool */
					remoteSMPCount++;
					remoteList.add(smp);
				}
			}
		}

		for (Device d : devices) {
			isSupport = false;
			// A switch on a String throws NullPointerException when type is null.
			switch (type) {
				case "copy":
					if (isRemote) {
						 isSupport = (d.isRemoteSyncSupport() || d.isRemoteAsyncSupport());
					} else {
						isSupport = d.isVolCopySupport();
					}
					break;
				case "mirror":
					if (isRemote) {
						isSupport = d.isRemoteSyncSupport();
					} else {
						isSupport = d.isVolMirrorSupport();
					}
					break;
				case "async":
					if (isRemote) {
						isSupport = d.isRemoteAsyncSupport();
					} else {
						isSupport = d.isVolMirrorSupport();
					}
					break;
			}

			if (!isSupport) {
				return 32;
			}

			// Limits apply only on the source volume's device. The per-volume sum is compared with
			// > rather than >=. The combined count must stay below the larger per-pool maximum.
			// Example: remote 64, local 16, with 10 remote plus 6 local, gives 16 < 64, which
			// passes.
			if (d.getUID() == srcVV.device.getUID()) {
				if (isRemote) {
					if (remoteSMPCount >= d.maxRemoteAsyncPairCountPerPool()) {
						return 34;
					}
				} else {
					if (localSMPCount >= d.maxVolCopyCountPerPool()) {
						return 34;
					}
				}
				if (remoteSMPCountBySrcVV + localSMPCountBySrcVV > d.maxRemoteSyncPairCountPerVolume()) {
					return 34;
				}
				if (remoteSMPCount + localSMPCount >= (d.maxRemoteAsyncPairCountPerPool() > d.maxVolCopyCountPerPool() ? d.maxRemoteAsyncPairCountPerPool() : d.maxVolCopyCountPerPool())) {
					return 34;
				}
			}

			if (d.getRemoteReplicationExpireDay() == 65534) {
				return 33;
			}
		}
		
		// Same compression rule as remoteVolumeMirrorAsync: both volumes' devices need support and
		// a non-negative expire day.
		if (compression) {
			if (!srcVV.device.isAsyncCompressionSupport()) return 32;
			if (srcVV.device.getAsyncCompressionExpireDay() < 0) return 33;
			if (!dstVV.device.isAsyncCompressionSupport()) return 32;
			if (dstVV.device.getAsyncCompressionExpireDay() < 0) return 33;
		}
		return 0;

	}
}
