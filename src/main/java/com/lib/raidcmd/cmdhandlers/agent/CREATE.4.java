package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.EnableFS;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;
import org.json.JSONException;
import tool.Tool;

/**
 * Handler that parses a virtual volume create command (pool ID in hex, name, then optional
 * key=value arguments and flags), checks them against device support and license, and creates the
 * volume on the pool.
 */
public class CREATE implements ICommand {

	/**
	 * Returns the code from the RaidToolLib reply helper; every validation failure returns at
	 * once, so a command with several bad arguments reports only the first one found.
	 */
	private int createVirtualVolume(RaidCmd cmd, String[] arrayParms, boolean isInit) {
		long start_t = System.currentTimeMillis();

		RaidCmd.Timer timer = new RaidCmd.Timer(false);

		Device dev = cmd.m_device;

		// Base limit of 5 covers the command word, pool ID, name and two more arguments; each
		// supported feature raises the limit by the number of arguments it adds, so a device with
		// thin provisioning and compression allows 5 + 2 + 1 = 8.
		int maxParamNum = 5;
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(cmd);
		if (dev.isThinProvisionSupport())
			maxParamNum += 2;
		if (dev.isStorageTieringEISupport())
			maxParamNum += 2;
		if (dev.isCloudGatewaySupport())
			maxParamNum += 8;
		if (dev.supportFullProvTiering())
			maxParamNum += 1;
		if (dev.isVolumeDeduplicationSupport())
			maxParamNum += 3;
		if (dev.supportCompression())
			maxParamNum += 1;
		
		// The first argument past the limit is the one echoed back in the error.
		if (arrayParms.length > maxParamNum)
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
					new String[] { (arrayParms[maxParamNum]) + "" });

		long poolID = 0;

		String name = "";
		long size = -1;
		long min = -1;
		String description = "";
		boolean initilize = true;

		ArrayList<Integer> tierLevels = new ArrayList<Integer>();
		ArrayList<Integer> tierRatios = new ArrayList<Integer>();

		boolean isSupportTiering = false;
		boolean isAllTier = true;
		boolean isAutoRatio = true;
		boolean isRecommend = false;
		boolean isThinProvisioning = false;
		boolean isCCVEnabled = false;
		boolean isFullRestore = false;
		boolean isEnableFileSystem = false;
		boolean isReplicationTarget = false;
		boolean isFullCache = false;
		boolean isVolumeDeduplication = false;
		boolean isClouddedup = false;
		boolean isCompression = false;
		boolean supportCompression = dev.supportCompression();

		// positions of the iofirst/threshold/compression arguments, -1 if not given
		int IOfirstIdx = -1, ThresholdIdx = -1, compressionIndex = -1;
		String cloudMode = "cache";
		String aliasBATIDforDR = "";
		long cachePeriod = -1;
		int clouddedupIdx = -1;
		boolean IOfirst = false;
		String threshold = "50";

		try {
			// LV-ID
			poolID = Long.parseLong(arrayParms[1], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
					new String[] { (arrayParms[1]) + "" });
		}

		name = arrayParms[2];

		// Quotes are stripped only when the same kind appears at both ends, so a name such as
		// "abc' stays as typed.
		if ((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'"))) {
			name = name.substring(1, name.length() - 1);
		}
		// The length limit is checked after quotes are stripped, so two quote characters do not
		// count toward the 32.
		if (name.length() > 32)
			return RaidToolLib.lengthTooLong(cmd, name);

		SAS pool = dev.getPoolObject(poolID);

		if (pool == null)
			return RaidToolLib.notExist(cmd, "command_no_such_lv",
					new String[] { (arrayParms[1] + "") });

		ArrayList<Integer> poolTiers = pool.getExistTiers();
		// Tiering is assumed whenever the pool has tiers and the firmware and license allow it,
		// even if no tier= argument is given.
		if (dev.isStorageTieringEISupport() && dev.isStorageTieringLicenseSupport() && poolTiers.size() > 0) {
			isSupportTiering = true;
		}

		// Arguments are read from index 3 on; a later duplicate of the same key overwrites the
		// earlier value.
		for (int i = 3; i < arrayParms.length; i++) {
			String param = "";

			if (arrayParms[i].startsWith("size=")) {

				try {
					// Sizes are in MB; a g or gb suffix multiplies by 1024, so size=2g gives 2048.
					// The "mb" test must come before "m" and "gb" before "g", otherwise a
					// two-letter suffix would leave "m" or "g" in the number and fail to parse.
					if (arrayParms[i].toLowerCase().endsWith("mb"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2));
					else if (arrayParms[i].toLowerCase().endsWith("m"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1));
					else if (arrayParms[i].toLowerCase().endsWith("gb"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2)) * 1024;
					else if (arrayParms[i].toLowerCase().endsWith("g"))
						size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1)) * 1024;
					else
						size = Long.parseLong(arrayParms[i].substring(5));

				} catch (Exception e) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			else if (arrayParms[i].startsWith("min=") && dev.isThinProvisionSupport()) {
				isThinProvisioning = true;
				try {

					if (arrayParms[i].toLowerCase().endsWith("mb"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 2));
					else if (arrayParms[i].toLowerCase().endsWith("m"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 1));
					else if (arrayParms[i].toLowerCase().endsWith("gb"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 2)) * 1024;
					else if (arrayParms[i].toLowerCase().endsWith("g"))
						min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length() - 1)) * 1024;
					else
						min = Long.parseLong(arrayParms[i].substring(4));

				} catch (Exception e) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			else if (arrayParms[i].toLowerCase().startsWith("init=") && dev.isThinProvisionSupport()) {
				if (arrayParms[i].equalsIgnoreCase("init=enable")) {
					initilize = true;
				} else if (arrayParms[i].equalsIgnoreCase("init=disable")) {
					initilize = false;
				} else

					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });

			}

			else if (arrayParms[i].toLowerCase().startsWith("tier=")) {
				// tier = all / [ 1 ], [ 1, 2 ], ...
				// must be individual
				if (!dev.isStorageTieringEISupport())
					return RaidToolLib.notSupportFW(cmd, "command_create_tier_not_support", null);

				if (!dev.isStorageTieringLicenseSupport())
					return RaidToolLib.LicenseInvalid(cmd, "", null);

				if (poolTiers.size() == 0)
					return RaidToolLib.invalidConfig(cmd, "command_lv_with_name_has_no_tiered_config",
							new String[] { pool.getName() + "" });

				try {
					// Only the text after the first '=' is used, and it is split on commas, for
					// example tier=1,2 gives levels 1 and 2.
					String[] levels = arrayParms[i].trim().split("=")[1].split("[,]");

					for (String lev : levels) {
						// ex. [ 1 ] 2( error ), tier=3, [ 1 2 ]( error ), [ 1
						// all ]( error )

						if (lev.equalsIgnoreCase("all") && levels.length > 1) {
							return RaidToolLib.invalidConfig(cmd, "command_sys_invalid_config",
									new String[] { arrayParms[i] + "" });
						}

						else if (!lev.equalsIgnoreCase("all")) {
							isAllTier = false;

							int level = Integer.parseInt(lev);
							if (!QuickFunc.isTierValid(dev, level)) {
								return RaidToolLib.LicenseInvalid(cmd, "command_license_only_allows_max_tiers_per_lv",
										new String[] { dev.getValidTierLevel().length + "", level + "" });
							}

							if (!QuickFunc.isTierExist(pool, level)) {
								return RaidToolLib.invalidParamter(cmd, "command_lv_tiering_configureation_is",
										new String[] { (pool.getSASIdString() + ""),
												(QuickFunc.getArrayListToStr(poolTiers)) + "" });
							}

							tierLevels.add(level);
						}

					}
				} catch (Exception nfe) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			// Ex. ratio=30%,70%
			else if (arrayParms[i].toLowerCase().startsWith("ratio=") && cmd.getCLIMode().supportFullTier()) {

				if (!dev.isStorageTieringEISupport())
					return RaidToolLib.notSupportFW(cmd, "command_create_tier_not_support", null);

				if (!dev.isStorageTieringLicenseSupport())
					return RaidToolLib.LicenseInvalid(cmd, "", null);

				if (poolTiers.size() == 0)
					return RaidToolLib.invalidConfig(cmd, "command_lv_with_name_has_no_tiered_config",
							new String[] { pool.getName() + "" });
				try {

					String[] ratios = arrayParms[i].trim().split("=")[1].split("[,]");

					int sumRatio = 0;
					for (String ratio : ratios) {
						// Any explicit ratio turns off automatic ratio splitting, even if the
						// values later fail validation.
						isAutoRatio = false;

						if (!ratio.endsWith("%")) {
							return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
									new String[] { (arrayParms[i]) + "" });
						} else {
							ratio = ratio.substring(0, ratio.length() - 1);
							tierRatios.add(Integer.parseInt(ratio));
							sumRatio += Integer.parseInt(ratio);
						}
					}

					// Ratios must add up to exactly 100, for example ratio=30%,70%. Matching the
					// number of ratios to the number of tier levels is checked later.
					if (sumRatio != 100)
						return RaidToolLib.invalidConfig(cmd, "command_ratios_should_sum_to_hundred_percent", null);

				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}

			}

			else if (arrayParms[i].toLowerCase().startsWith("impartial=") && dev.supportFullProvTiering()) {

				if (!dev.isStorageTieringEISupport())
					return RaidToolLib.notSupportFW(cmd, "command_create_tier_not_support", null);

				if (!dev.isStorageTieringLicenseSupport())
					return RaidToolLib.LicenseInvalid(cmd, "", null);

				if (poolTiers.size() == 0) {
					return RaidToolLib.invalidConfig(cmd, "command_lv_with_name_has_no_tiered_config",
							new String[] { pool.getName() + "" });
				}

				// Any value other than "enable", including a misspelled one, turns impartial off
				// without an error.
				String type = arrayParms[i].substring(10);
				isRecommend = type.equalsIgnoreCase("enable");
			} else if (arrayParms[i].toLowerCase().startsWith("-e")) {
				if (!dev.isEonServSupport() && !dev.isGS())
					return RaidToolLib.notSupportFW(cmd, "command_not_supported", new String[] { "file system is" });
				isEnableFileSystem = true;
			} else if (arrayParms[i].toLowerCase().startsWith("-c")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				if (!pool.hasCloudGateway()) {
					return RaidToolLib.invalidParamter(cmd, "command_sas_cloudgateway_not_set",
							new String[] { arrayParms[i] + "" });
				}
				isCCVEnabled = true;
			} else if (arrayParms[i].toLowerCase().startsWith("-f")) {
				if (!pool.hasCloudGateway()) {
					return RaidToolLib.invalidParamter(cmd, "command_sas_cloudgateway_not_set",
							new String[] { arrayParms[i] + "" });
				}
				isFullRestore = true;
			}

			else if (arrayParms[i].toLowerCase().startsWith("-t")) {
				if (!dev.isEonServSupport() && !dev.isGS())
					return RaidToolLib.notSupportFW(cmd, "command_not_supported", new String[] { "file system is" });
				isEnableFileSystem = true;
				isReplicationTarget = true;
			} else if (arrayParms[i].toLowerCase().startsWith("cloudmode=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				param = arrayParms[i].substring(10);
				if (param.equalsIgnoreCase("tier")) {
					cloudMode = "tier";
				} else if (param.equalsIgnoreCase("cache")) {
					cloudMode = "cache";
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("fullcache=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				param = arrayParms[i].substring(10);
				if (param.equalsIgnoreCase("enable")) {
					isFullCache = true;
				} else if (param.equalsIgnoreCase("disable")) {
					isFullCache = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("cloudperiod=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				param = arrayParms[i].substring(12);
				if (param.equals("")) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
				try {
					cachePeriod = Long.parseLong(param);
				} catch (Exception e) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
				// -1 is the only negative value accepted for cloudperiod and is kept as the "not
				// set" default; any other negative value is rejected.
				if (param.equals("-1")) {
					cachePeriod = -1;
				} else if (cachePeriod < 0) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("alias=")) {
				aliasBATIDforDR = arrayParms[i].substring(6);
				if (aliasBATIDforDR.equals("")) {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().equals("-d")) {
				if (!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				isVolumeDeduplication = true;
			} else if (arrayParms[i].toLowerCase().startsWith("threshold=")) {
				if (!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				ThresholdIdx = i;
				param = arrayParms[i].substring(10);
				threshold = param;
			} else if (arrayParms[i].toLowerCase().startsWith("iofirst=")) {
				if (!dev.isVolumeDeduplicationLicenseSupport() && !dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				IOfirstIdx = i;
				param = arrayParms[i].substring(8);
				if (param.equalsIgnoreCase("enable")) {
					IOfirst = true;
				} else if (param.equalsIgnoreCase("disable")) {
					IOfirst = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("compression=")) {
				if (!dev.isVolumeDeduplicationLicenseSupport()) {
					return RaidToolLib.LicenseExpired(cmd);
				}
				if (!supportCompression) {
					return RaidToolLib.notSupportFW(cmd, "command_not_supported",
							new String[] { "compression function is" });
				}
				compressionIndex = i;
				param = arrayParms[i].substring(12);
				if (param.equalsIgnoreCase("enable")) {
					isCompression = true;
				} else if (param.equalsIgnoreCase("disable")) {
					isCompression = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else if (arrayParms[i].toLowerCase().startsWith("clouddedup=")) {
				if (!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(cmd);
				clouddedupIdx = i;
				param = arrayParms[i].substring(11);
				if (param.equalsIgnoreCase("enable")) {
					isClouddedup = true;
				} else if (param.equalsIgnoreCase("disable")) {
					isClouddedup = false;
				} else {
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
							new String[] { (arrayParms[i]) + "" });
				}
			} else {
				return RaidToolLib.unknownParamter(cmd, "command_cmd_known_param",
						new String[] { (arrayParms[i]) + "" });
			}

		}

		// Cloud volumes (-c) need init=disable, because initialization defaults to true.
		if (isCCVEnabled && initilize) {
			return RaidToolLib.notSupportFW(cmd, "command_not_supported", new String[] { "cloud gateway function is" });
		}

		// Deduplication also needs init=disable and cannot be combined with -c.
		if (isVolumeDeduplication && (isCCVEnabled || initilize)) {
			return RaidToolLib.notSupportFW(cmd, "command_not_supported",
					new String[] { "volume deduplication function is" });
		}

		// threshold= and compression= are valid only with -d; iofirst= is valid with either -d or
		// -c.
		if (!isVolumeDeduplication) {
			if (ThresholdIdx != -1) {
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
						new String[] { (arrayParms[ThresholdIdx]) + "" });
			} else if (IOfirstIdx != -1 && !isCCVEnabled) {
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
						new String[] { (arrayParms[IOfirstIdx]) + "" });
			} else if (compressionIndex != -1) {
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",
						new String[] { (arrayParms[compressionIndex]) + "" });
			}
		}

		ArrayList<dataServiceCode.TierValueEntry> tierRatioList = new ArrayList<dataServiceCode.TierValueEntry>();

		if (isSupportTiering) {
			// A thin-provisioned tiered volume must reserve 0, so min=0 is the only min value
			// accepted here.
			if (isThinProvisioning) {
				if (min != 0) {
					return RaidToolLib.invalidParamter(cmd, "command_min_reserve_must_be_zero_when_thin_provision",
							null);
				}

				if (isRecommend) {
					return RaidToolLib.notSupportFW(cmd, "command_tier_impartial_not_support", null);
				}

			} else {
				// A fully provisioned tiered volume must be initialized, and it can use more than
				// one tier only when the device supports full-provision tiering.
				if (!initilize) {
					return RaidToolLib.invalidParamter(cmd, "command_partition_must_be_initialized", null);
				}

				if (tierLevels.size() > 1 && !dev.supportFullProvTiering()) {
					return RaidToolLib.invalidParamter(cmd, "command_cannot_use_different_tier_levels_if_full_provision",
							null);
				}
			}

			if (isAllTier) {
				for (int poolTier : poolTiers) {
					tierLevels.add(poolTier);
				}
			}

			if (isAutoRatio) {
				// An initializing, non-GS volume gets a single tier at 100%; with two or more
				// tiers this is rejected.
				if (initilize && !dev.isGS()) {
					// GS support multiple tiers
					if (tierLevels.size() != 1) {
						return RaidToolLib.invalidConfig(cmd,
								"command_must_specify_only_one_tier_level_when_partition_is_initializing", null);
					}
					tierRatios.add(100);

				} else {

					// Splits 100 evenly and gives the remainder to the last tier, for example 3
					// tiers give 33, 33, 34.
					int count = 0;
					for (int i = 0; i < tierLevels.size(); i++) {

						// because of the int, count may less then 100.
						// it is because number of tiers can not be divided by
						// 100.
						if (i == tierLevels.size() - 1) {

							tierRatios.add(100 - count);
						} else {
							int ratio = 100 / tierLevels.size();
							tierRatios.add(ratio);
							count += ratio;
						}

					}

				}

			}

			int percentage = 1;
			// get the tier ration
			if (isRecommend) {

				// This loop indexes the pool's existing tiers by position, not the chosen
				// tierLevels, and sums the first tierLevels.size() of them.
				long sumTierSize = 0;
				for (int i = 0; i < tierLevels.size(); i++) {

					int tierLev = pool.getExistTiers().get(i);

					sumTierSize += pool.getTierSize(tierLev);
				}

				if (sumTierSize > 0L) {
					// Requested size as a percent of the summed tier size, for example 2048 MB of
					// 8192 MB gives 25. It stays 1 when the sum is 0 and is raised from 0 to 1
					// below.
					percentage = (int) ((size * 100) / sumTierSize);
				}

			}

			// Explicit ratios must pair one-to-one with the chosen tier levels.
			if (tierLevels.size() != tierRatios.size()) {
				return RaidToolLib.invalidConfig(cmd, "command_each_tier_level_should_specified_with_tier_ratio", null);
			}

			for (int i = 0; i < tierLevels.size(); i++) {

				// The impartial percentage is attached to every tier entry except the last.
				if (isRecommend && i < tierLevels.size() - 1) {

					tierRatioList.add(new dataServiceCode.TierValueEntry(tierLevels.get(i), tierRatios.get(i),
							percentage == 0 ? 1 : percentage));
				} else {
					tierRatioList.add(new dataServiceCode.TierValueEntry(tierLevels.get(i), tierRatios.get(i)));
				}

			}

		}

		// Refreshes logical drive and pool state before checking capacity; a failed refresh is
		// ignored and the checks run on whatever state is cached.
		if (isInit && !cmd.getCLIMode().isInit()) {

			try {
				// update logicaldrive status
				dev.initAllLogicalDrives();
				dev.initAllSASs();

			} catch (Exception e) {

			}
		}

		if (pool.checkSpecMaxVLvPartition()) {
			return RaidToolLib.invalidStatus(cmd, "createPartition_msg_exceedSpecMaxLVPart", null);
		}

		if (dev.checkSpecMaxSystemPartition()) {
			return RaidToolLib.invalidStatus(cmd, "createPartition_msg_exceedSpecMaxSystemPart", null);
		}
		RaidToolLib.printDbg("ME count: " + pool.getActualMECount() + ", Max ME count: " + pool.getMaxMECount());

		long maxAvailiable = 0;

		maxAvailiable = pool.getPoolAvailableSize();

		// Space is held back from the available size according to the pool's DAS size: 4096 MB
		// when it is 2048, 13312 MB when it is 8192.
		if (pool.getDASsize() == 2 * 1024)
			maxAvailiable -= (4096);
		else if (pool.getDASsize() == 8 * 1024)
			maxAvailiable -= (13312);

		if (maxAvailiable <= 0)
			return RaidToolLib.Fail(cmd, "command_no_available_space_in_target_lv", null);

		// With no min, the volume is fully provisioned: min equals size, and both default to all
		// available space.
		if (min == -1) {
			if (size == -1) {
				size = maxAvailiable;
				min = maxAvailiable;
			} else {
				min = size;
			}

			if (size > maxAvailiable) {
				return RaidToolLib.invalidConfig(cmd, "command_invalid_config_size_exceeds_available_space_in_mb",
						new String[] { maxAvailiable + "" });
			}
		} else {
			// For thin volumes, size may exceed available space but is capped by DAS size:
			// 536870912 MB when it is 2048, 2147483648 MB when it is 8192.
			if (size == -1) {
				size = maxAvailiable;
			}

			if (pool.getDASsize() == 2 * 1024) {
				if (size > 536870912L) {
					return RaidToolLib.invalidConfig(cmd, "command_invalid_config_size_exceeds_available_space_in_mb",
							new String[] { "536870912" });
				}
			} else if (pool.getDASsize() == 8 * 1024) {
				if (size > 2147483648L) {
					return RaidToolLib.invalidConfig(cmd, "command_invalid_config_size_exceeds_available_space_in_mb",
							new String[] { "2147483648" });
				}
			}
		}

		// Negative sizes, for example size=-5, pass parsing and are rejected only here.
		if (size < 0) {
			return RaidToolLib.invalidParamter(cmd, "command_invalid_size", null);
		}
		if (min < 0) {
			return RaidToolLib.invalidParamter(cmd, "command_invalid_min_reserve_size", null);
		}

		if (dev.isGS() && size < 10240) {
			return RaidToolLib.invalidConfig(cmd, "command_partlessThanMinPartSize", new String[] { size + "" });
		}

		if (min > maxAvailiable) {
			return RaidToolLib.invalidConfig(cmd, "command_min_reserve_size_exceeds_available_space_in_mb",
					new String[] { (maxAvailiable) + "" });
		}
		if (min > size) {
			return RaidToolLib.invalidConfig(cmd, "command_min_reserve_exceeds_size", null);
		}

		// A thin volume (min below size) cannot be initialized.
		if (min < size && initilize)
			return RaidToolLib.invalidConfig(cmd, "command_thin_provisioning_cannot_specify_volume_creation_initialization", null);

		timer.add("INIT");

		/* create virtual volume */
		if (IftLicense.isSupportThinProvision(pool) || (size <= maxAvailiable && min >= size)) {

		} else {
			return RaidToolLib.LicenseInvalid(cmd, "command_thin_provisioning_not_support", null);
		}

		timer.stop();
		BAT vv = null;
		// enableFSretcode starts at 1, so a volume without -E counts as success; 0 from
		// enableFileSystem means failure. The other codes treat 1 as failure.
		int enableFSretcode = 1, enableCCVretcode = 0, enableDeduplication = 0;
		try {
			// create VV for OnBoard
			vv = QuickFunc.createVVforOnboardLB(dev, pool.getSASUid(), size, isThinProvisioning ? min : size,
					initilize, name, isSupportTiering, tierRatioList, isAutoRatio, false, false, isEnableFileSystem,
					null, null, false);
			// if -E used, need to enable filesystem
			if (isEnableFileSystem) {
				if (dev.isEonServSupport() || dev.isGS()) {
					if (!isReplicationTarget) {
						enableFSretcode = EnableFS.enableFileSystem(cmd, vv, isInit);
						vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "true");
					} else
						vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "false");
				}
			}

			if (!aliasBATIDforDR.equals(""))
				vv.setOriginalBATIDforDR(aliasBATIDforDR, false);

			BAS BasForVV = vv.getOwnBAS();
			if (isCCVEnabled) {
				// The cloud mode must be set before the cloud volume is created; a return of 1
				// stops the command, but the volume already created stays.
				if (BasForVV.setCloudVolumeMode(vv, cloudMode, isFullCache, cachePeriod, false) == 1) {
					return RaidToolLib.Fail(cmd, "command_set_cloudcachemode_failed", new String[] { "" });
				}
				// iofirst applies to cloud volumes only when the device supports it; under -d it
				// is applied unconditionally below.
				if (IOfirstIdx != -1 && dev.supportCloudIOfirst()) {
					BasForVV.setDeduplicationIOfirst(IOfirst);
				}
				if (clouddedupIdx != -1) {
					BasForVV.setEnableCloudDeduplication(isClouddedup, vv.getBATIdString());
				}
				enableCCVretcode = BasForVV.createCloudVolume(vv);
				if (enableCCVretcode == 1) {
					return RaidToolLib.Fail(cmd, "command_enable_cloudvolume_failed", new String[] { "" });
				}
			}
			if (isFullRestore) {
				if (pool.checkandsetFullRestoreCache(BasForVV, vv, false, false) == 1)
					return RaidToolLib.Fail(cmd, "command_set_cloudfullrestore_failed", new String[] { "" });
			}
			if (isVolumeDeduplication) {
				enableDeduplication = BasForVV.enableDeduplicationVolume(pool, vv);
				if (enableDeduplication == 1) {
					return RaidToolLib.Fail(cmd, "command_set_cloudfullrestore_failed", new String[] { "" });
				}
				// The deduplication threshold is a string passed as given, defaulting to "50"; it
				// is not checked as a number.
				BasForVV.setDeduplicationThreshold(threshold);
				BasForVV.setDeduplicationIOfirst(IOfirst);
				if (supportCompression) {
					BasForVV.setCompression(isCompression);
				}
			}
		} catch (DSCmdException dscmdex) {
			String code = "";
			String[] param = null;
			switch (dscmdex.status) {
			// Maps DSCmdException status to a message key; status 3 reports the exception's own
			// description with an empty key, and unknown statuses fail with an empty key.
			case 1:
				code = "command_desired_operation_already_in_progress";
				break;
			case 2:
				code = "command_create_partition_failed";
				break;
			case 3:
				param = new String[] { dscmdex.errDesc + "" };
				break;
			case 4:
				code = "command_create_partition_failed";
				break;
			case 5:
				code = "command_set_purge_policy_failed";
				break;
			case 6:
				code = "command_set_min_partition_size_failed";
				break;
			case 7:
				code = "command_set_partition_description_failed";
				break;
			default:
				break;
			}
			return RaidToolLib.Fail(cmd, code, param);
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(cmd);
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			return RaidToolLib.EIException(cmd);
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			return RaidToolLib.Fail(cmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(cmd);
		}
		timer.print();
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("(Partition-ID)");
		@SuppressWarnings("unchecked")
		ArrayList<String>[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList<String>();
		valueList[0].add(vv.getBATIdString());

		// A file system failure is reported only after the volume exists, so the ID list built
		// above is not returned in that case.
		if (enableFSretcode == 0) {
			return RaidToolLib.Fail(cmd, "command_enable_filesystem_failed", null);
		}
		return RaidToolLib.Successful(cmd, "", null, itemList, valueList);

	}

}
