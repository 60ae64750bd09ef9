package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.CreatePairParam;
import jalterix.jobs.threads.PairJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.ArrayList;
import tool.Tool;

public class CREATE implements ICommand {

	private int createReplica(RaidCmd raidcmd, String[] arrayParms, boolean isInit) {
		final boolean debug = false;
		final boolean ENABLE_ASYNC_TARGET_SI = false;
		
		if (arrayParms.length < 6) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 14) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[12] + ""});
		}
		
		// init data for upper layer features.
		Device dev = raidcmd.m_device;
		// Device data is loaded only when the caller asks for it and the CLI has not already
		// loaded it. Failures are ignored and the checks below run on whatever was loaded.
		if (isInit && !raidcmd.getCLIMode().isInit()) {
			try {
				dev.initGlobalAttribute();
				dev.initAllHostLuns();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
				dev.initAllSASAndBASAndBAT();
				dev.initAllSMSAndSMP();
			} catch (Exception ex) {
				
			}
		}
		
		// name check here
		String name = "";
		// One pair of matching outer quotes is stripped before the length check. The name must
		// then be 1 to 32 characters long.
		name = arrayParms[1];
		if(null != name && ((name.startsWith("\"") && name.endsWith("\"")) ||
				(name.startsWith("\'") && name.endsWith("\'")))){
			name = name.substring(1, name.length() - 1);
		}
		if(name.length() > 32)
			return RaidToolLib.lengthTooLong(raidcmd, name);
		else if(name.length() < 1)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[1] + ""});
		long srcID = 0;
		long targetID = 0;
		String type = "copy";
		Integer priority = 3;
		// description
		String description = "";
		Integer syncTimeout = null;
		Boolean incRecover = null;
		Boolean compression = null;
		Boolean enableSchedule = null;
		// Default enable initialization
		Boolean initCopy = true;
		boolean isSrcVV = true;
		boolean isTargetVV = true;
		Boolean takeTargetSI = null;
		
		if(arrayParms[2].equalsIgnoreCase("part") || arrayParms[2].equalsIgnoreCase("partition"))
			isSrcVV = true;
		else if(arrayParms[2].equalsIgnoreCase("si") || arrayParms[2].equalsIgnoreCase("snapshot-image"))
			isSrcVV = false;
		else
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_source_type", 
					new String[]{arrayParms[2] + ""});			
		try {
			// IDs are parsed as hexadecimal, so "1A" gives 26. Messages show IDs back in
			// upper-case hexadecimal.
			srcID = Long.valueOf(arrayParms[3], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[3] + ""});
		}
		if(arrayParms[4].equalsIgnoreCase("part") || arrayParms[4].equalsIgnoreCase("partition")){
			isTargetVV = true;
		}else{
			return RaidToolLib.invalidParamter(raidcmd, "command_invalid_target_type", 
				new String[]{arrayParms[4] + ""});
		}
		try {
			targetID = Long.valueOf(arrayParms[5], 16);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[]{arrayParms[5] + ""});
		}
			
		// Options after the sixth argument can come in any order. A repeated option overwrites the
		// earlier one, and an unknown option rejects the whole command.
		for (int i = 6; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("type=")) {
				String s = arrayParms[i].substring("type=".length());
				if (s.equalsIgnoreCase("copy") || 
						s.equalsIgnoreCase("mirror") || 
						s.equalsIgnoreCase("async")) {
					type = s;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("priority=")) {
				// The priority levels map to 1, 3 and 5. When no priority= option is given, normal
				// (3) applies.
				String s = arrayParms[i].substring("priority=".length());
				if (s.equalsIgnoreCase("low")) {
					priority = 1;
				} else if (s.equalsIgnoreCase("normal")) {
					priority = 3;
				} else if (s.equalsIgnoreCase("high")) {
					priority = 5;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("desc=")) {
				// The description is stripped of quotes the same way. It may be empty, but it may
				// not be longer than 128 characters.
				String s = arrayParms[i].substring("desc=".length());
				description = s;
				if (description.startsWith("\"") && description.endsWith("\"") || 
						description.startsWith("'") && description.endsWith("'")) {
					description = description.substring(1, description.length() - 1);
				}
				// Should not be longer than 128 characters.
				if (description.length() > 128) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if(arrayParms[i].startsWith("incremental=")) {
				String s = arrayParms[i].substring("incremental=".length());
				if (s.equalsIgnoreCase("enable")) {
					incRecover = true;
				} else if (s.equalsIgnoreCase("disable")) {
					incRecover = false;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("timeout=")) {
				try{
					String s = arrayParms[i].substring("timeout=".length());
					if (s.equalsIgnoreCase("max")) {
						syncTimeout = 5;
					} else {
						int t = Integer.parseInt(s);
						if (t == 10 || t == 30 || t == 60 || t == 90 ||t == 120 ) {
							// Maps the allowed seconds to a level by integer division: 10 gives 0,
							// 30 gives 1, 60 gives 2, 90 gives 3, 120 gives 4, and "max" above
							// gives 5. Any other value is rejected, so the level stays within 0 to
							// 5.
							syncTimeout = t / 30;
						} else {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
									new String[]{arrayParms[i] + ""});
						}
					}
				}catch(NumberFormatException e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("compression=")) {
				try{
					String s = arrayParms[i].substring("compression=".length());
					if (s.equalsIgnoreCase("enable")) {
						compression = true;
					} else if (s.equalsIgnoreCase("disable")) {
						compression = false;
					} else {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[]{arrayParms[i] + ""});
					}
				}catch(NumberFormatException e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].startsWith("init=")) {
				try{
					String s = arrayParms[i].substring("init=".length());
					// init=enable turns the initial copy on and the schedule off, and init=disable
					// does the reverse. The schedule is used only for non-mirror pairs and
					// defaults to false.
					if (s.equalsIgnoreCase("enable")) {
						// -init=enable means to enable initial copy, and to disable schedule.
						enableSchedule = false;
						initCopy = true;
					} else if (s.equalsIgnoreCase("disable")) {
						// -init=disable means to disable initial copy, and to enable schedule.
						enableSchedule = true;
						initCopy = false;
					}else {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[]{arrayParms[i] + ""});
					}
				}catch(NumberFormatException e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{arrayParms[i] + ""});
				}
			} else if(arrayParms[i].startsWith("si=")){
				// The firmware support check comes before the value is read, so even si=disable
				// fails on devices without target snapshot support.
				if(!raidcmd.m_device.supportTargetSnapshot())return RaidToolLib.notSupportFW(raidcmd,"command_set_replica_take_snapshot_not_support",null);
				String str = arrayParms[i].substring("si=".length());
				if(str.equalsIgnoreCase("enable"))takeTargetSI = true;
				else if(str.equalsIgnoreCase("disable"))takeTargetSI = false;
				else return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[]{arrayParms[i] + ""});
			} else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[]{arrayParms[i] + ""});
			}
		}
		
		// only volume copy can use a snapshot image as source.
		if(type.equalsIgnoreCase("copy") || isSrcVV){
			if(targetID == srcID)return RaidToolLib.invalidConfig(raidcmd,"command_source_and_target_cannot_be_the_same",null);
		}else{
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_only_volume_copy_can_use_si_as_source", null);
		}
		
		// incremental= may only be given for async. For copy and mirror the value is set further
		// down whatever the user asked for.
		if(!(incRecover == null || type.equalsIgnoreCase("async"))){
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_incremental_is_for_async_volume_mirror_only", null);
		}
		
		Device srcDevice = raidcmd.m_device;
		Device targetDevice = null;
		BAT srcVVorSI = null;
		BAT targetVV = null;
		RemoteMediaExtent targetRD = null;

		// find source partition
		if(isSrcVV){
			srcVVorSI = srcDevice.getVirtualVolObject(srcID);
			if (srcVVorSI == null)
				return RaidToolLib.notExist(raidcmd, 
						"command_create_part_not_found", new String[]{Long.toHexString(srcID).toUpperCase()});
		}else{
			srcVVorSI = srcDevice.getBATObject(srcID);
			if (srcVVorSI == null || !srcVVorSI.isVirtualSnapshot())
				return RaidToolLib.notExist(raidcmd, 
					"command_remove_snapshot_image_specified_not_find", new String[]{Long.toHexString(srcID).toUpperCase()});
		}

		// find target partition
		if(!isTargetVV){
			ArrayList remoteParts = dev.dataManager.getEIObjects(41);
			for(int i = 0;i < remoteParts.size();i++){
				RemoteMediaExtent mediaID = (RemoteMediaExtent)remoteParts.get(i);
				if(mediaID.getLogicalVolumeID() == targetID){
					targetRD = mediaID;
					break;
				}
			}
			if(targetRD == null)
				return RaidToolLib.notExist(raidcmd, 
						"command_no_such_remote_disk", new String[]{Long.toHexString(targetID).toUpperCase()});
		}else{
			targetDevice = srcDevice;
			targetVV = targetDevice.getVirtualVolObject(targetID);
			if(targetVV == null){
				// A target volume that is not on the source device is looked up on any known
				// device, and that device then owns the target.
				targetDevice = RaidToolLibVirtual.getDeviceByVVID(targetID);
				if(targetDevice == null)
					return RaidToolLib.notExist(raidcmd, 
							"command_create_part_not_found", new String[]{Long.toHexString(targetID).toUpperCase()});
				targetVV = targetDevice.getVirtualVolObject(targetID);
				if(targetVV == null)
					return RaidToolLib.notExist(raidcmd, 
							"command_create_part_not_found", new String[]{Long.toHexString(targetID).toUpperCase()});
			}
			
			// The target device is loaded the same way as the source. This is done only when it is
			// a separate device, so the same device is not initialised twice.
			if(isInit && !raidcmd.getCLIMode().isInit() && srcDevice != targetDevice)
				try{
					targetDevice.initGlobalAttribute();
					targetDevice.initAllHostLuns();
					targetDevice.initRemoteMediaExtents();
					targetDevice.initAllMediaExtentId();
					targetDevice.initAllSASAndBASAndBAT();
					targetDevice.initAllSMSAndSMP();
				} catch (Exception ex) {
					
				}
		}
		// Check the source and target partition status.
		int srcValid = RaidToolLibVirtual.isValidVVforSMPSourceOrTarget(srcDevice, srcVVorSI, true);
		// Positive results pass. For a source, -1, -3 and -5 are also accepted. Any other
		// non-positive code is rejected, and -2 and -4 each get their own message.
		if (srcValid <= 0 && srcValid != -1) {
			if (srcValid == -2) {
				return RaidToolLib.invalidStatus(raidcmd, "command_source_is_another_pairs_target", null);
			} else if (srcValid == -3 || srcValid == -5) {
				// a source that is another pair's source or mapped to a host is accepted
			} else if (srcValid == -4) {
				return RaidToolLib.invalidStatus(raidcmd, "command_source_has_assigned_to_remote", null);
			} else {
				return RaidToolLib.InvalidTarget(raidcmd, "command_invalid_source_check_in_use_ort_assigned_to_remote", null);
			}
		}
		// A snapshot image cannot be copied into the very volume it was taken from. The volumes
		// are compared by BAT uid.
		if(!isSrcVV){
			BAT siOwnVV = srcVVorSI.getOwnVirtualVol();
			if(siOwnVV != null && siOwnVV.getBATUid() == targetVV.getBATUid())
				return RaidToolLib.InvalidTarget(raidcmd, "command_target_is_si_source_partition", null);
		}
		if(isTargetVV){
			// target must not be mapped to a host
			if (targetVV.isMapped())
				return RaidToolLib.invalidStatus(raidcmd, "command_target_has_mapped_to_host", null);
			int targetValid = RaidToolLibVirtual.isValidVVforSMPSourceOrTarget(targetDevice, targetVV, false);
			// The target is stricter than the source: every non-positive code, including -1,
			// rejects the pair.
			if (targetValid <= 0) {
				if (targetValid == -1) {
					return RaidToolLib.InvalidTarget(raidcmd, "command_target_must_be_partition", null);
				} else if (targetValid == -2) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_is_alreadyanother_pairs_target", null);
				} else if (targetValid == -3) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_is_alreadyanother_pairs_source", null);
				} else if (targetValid == -4) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_has_assigned_to_remote", null);
				} else if (targetValid == -5) {
					return RaidToolLib.invalidStatus(raidcmd, "command_target_has_mapped_to_host", null);
				} else {
					return RaidToolLib.InvalidTarget(raidcmd, "command_invalid_target_check_in_use_ort_assigned_to_remote", null);
				}
			}
		}
		// CHeck the source volume size.
		if(isTargetVV){
			// The source must fit in the target. An equal size is accepted.
			if (srcVVorSI.getSize() > targetVV.getSize())
				return RaidToolLib.Fail(raidcmd, "command_source_exceed_target_size", null);
		}else{
			if (srcVVorSI.getSize() > targetRD.getCapacity())
				return RaidToolLib.Fail(raidcmd, "command_source_exceed_target_size", null);
		}
		// The pair is local when both devices have the same uid. This also holds when the target
		// volume was found on the source device itself.
		boolean isLocalPair = targetDevice.uid == srcDevice.uid;
		// compression= is allowed only on a remote async pair. When it is not given, it is passed
		// on as false.
		if(!(compression == null || (!isLocalPair && type.equalsIgnoreCase("async")))){
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_compression_is_for_remote_async_volume_mirror_only", null);
		}
		boolean isSameSectionSize = (srcVVorSI.getOwnSAS().getDataAreaSectionSize() ==
				targetVV.getOwnSAS().getDataAreaSectionSize());
		
		// Both devices must agree on pair SI enhancement support. Once they do, devices with the
		// enhancement also need equal data area section sizes.
		if(srcDevice.supportPairSIEnhancement() != targetDevice.supportPairSIEnhancement()){
			Tool.printDebugMsg("FW version are not the same!");
			return RaidToolLib.notSupportFW(raidcmd, "command_DSFWNotCompatibleRR",null);
		}
		
		if(srcDevice.supportPairSIEnhancement() && !isSameSectionSize){
			Tool.printDebugMsg("Section size are not the same!");
			return RaidToolLib.notSupportFW(raidcmd, "command_DASInconsistentRR", null);
		}
		
		// The incremental-recovery rules for async are as follows. A local pair must have it and
		// defaults to on. A remote pair with equal section sizes defaults to off. A remote pair
		// with different section sizes must have it and defaults to on.
		if (type.equalsIgnoreCase("async")) {
			if(isLocalPair){
				if(incRecover == null)incRecover = true;
				else if(!incRecover)return RaidToolLib.invalidParamter(raidcmd,
						"command_local_async_volume_pair_must_enable_incremental_recovery",null);
			}else{
				if(isSameSectionSize){
					if(incRecover == null)incRecover = false;
				}else{
					if(incRecover == null)incRecover = true;
					else if(!incRecover)return RaidToolLib.invalidParamter(raidcmd,
							"command_source_and_target_volume_section_size_different_do_incremental_recovery",null);
				}
			}
			// target snapshot defaults to disabled for async mode
			if(takeTargetSI == null) takeTargetSI = false;
		}else if (type.equalsIgnoreCase("copy")){
			// Copy ignores the user's choice here. Recovery is on for local pairs and for remote
			// pairs whose section sizes differ, and off only for remote pairs with equal section
			// sizes.
			if(isLocalPair){
				incRecover = true;
			}else{
				if(isSameSectionSize){
					incRecover = false;
				}else{
					incRecover = true;
				}
			}
			// target snapshot is only for async mode.
			if(takeTargetSI != null){
				return RaidToolLib.invalidParamter(raidcmd, 
						"command_create_replica_si_not_for_mode",null);
			}else{
				takeTargetSI = false;
			}
		}else if(type.equalsIgnoreCase("mirror")){
			incRecover = true;
			if(takeTargetSI != null){
				return RaidToolLib.invalidParamter(raidcmd, 
						"command_create_replica_si_not_for_mode",null);
			}else{
				takeTargetSI = false;
			}
		}
		if(!(syncTimeout == null || isLocalPair)){
			return RaidToolLib.invalidConfig(raidcmd, 
					"command_timeout_is_for_remote_pair_only", null);
		}else if(syncTimeout == null && !isLocalPair){
			// A remote pair with no timeout= option gets level 1, the same level that timeout=30
			// gives. A local pair keeps null here and is passed on as -1.
			syncTimeout = 1;
		}
		
        // Check pair licenses
        int lic = 0;
        // For this device family, one combined license check covers every pair type. Otherwise the
        // check depends on local or remote and on the type.
        if(dev.isGS())
            lic = IftLicense.checkPairLicense_new(srcVVorSI, targetVV, !isLocalPair, type,compression != null? compression:false);
        else{
            if(isLocalPair){
                if (type.equalsIgnoreCase("copy")) {
                    lic = IftLicense.localVolumeCopy(srcVVorSI);
                } else {
                    lic = IftLicense.localVolumeMirror(srcVVorSI);
                }
            }
            else{
                if (type.equalsIgnoreCase("copy")) {
                    lic = IftLicense.remoteVolumeCopy(srcVVorSI, targetVV);
                } else if (type.equalsIgnoreCase("mirror")) {
                    lic = IftLicense.remoteVolumeMirrorSync(srcVVorSI, targetVV);
                } else if (type.equalsIgnoreCase("async")) {
                    lic = IftLicense.remoteVolumeMirrorAsync(srcVVorSI, targetVV, compression != null ? compression : false);
                }
            }
        }        

		// License codes 32, 33 and 34 stop the command. Any other value lets creation go ahead.
		if (lic == 32) {
		    return RaidToolLib.LicenseInvalid(raidcmd);
		} else if (lic == 33) {
		    return RaidToolLib.LicenseExpired(raidcmd);
		} else if (lic == 34) {
		    return RaidToolLib.LicenseExceeded(raidcmd);
		}
		// check host connection and compatibility.
		if(!isLocalPair){
			ArrayList<Device> devChk = new ArrayList<Device>();
			devChk.add(targetDevice);
			// The target device is loaded with its channels before the host connection check.
			// Errors while loading are ignored.
			if(devChk.size() > 0){
				try {
					srcDevice.initAllChannels();
					targetDevice.initAllChannels();
				} catch (Exception e1) {
				}
				ArrayList<Device> failedDevs = QuickFunc.checkCtlrHostConnection(srcDevice, devChk, true);
				// When the connection check fails, the target partition with targetID is deleted
				// before the error is returned. The first failed device is the one named in the
				// message.
				if (failedDevs.size() > 0) {
					//remove the target partition.
					ArrayList<BAT> createdParts = new ArrayList<BAT>();
					Device tarDev = devChk.get(0);
					BAT volObj = tarDev.getVirtualVolObject(targetID);
					QuickFunc.deletePartition(volObj, null, null, false);
					
					Device errDev = failedDevs.get(0);
					String errMsg = String.format("%s, ID %X", errDev.getModelName(), errDev.getUID());
					return RaidToolLib.invalidStatus(raidcmd, 
						"maintainPool_msg_enclosureHostChlConnectionProblem", 
						new String[]{errMsg});
				}
				ArrayList<Device> compfailedDevs = QuickFunc.checkDataServivceCompatibilityForPair(srcDevice, devChk);
				// The message names two devices, taken as the first two entries of the
				// incompatible list.
				if(compfailedDevs.size() > 0){
					Device errDev1 = compfailedDevs.get(0);
					Device errDev2 = compfailedDevs.get(1);
					
					String errMsg = String.format("%s%s: %s (ID %X) & %s (ID %X).", 
							raidcmd.getProperty("message_DSFWNotCompatibleRR"), 
							raidcmd.getProperty("createPool_element_tableDevice"),
							errDev1.getModelName(), 
							errDev1.getUID(),
							errDev2.getModelName(), 
							errDev2.getUID());
					return RaidToolLib.invalidStatus(raidcmd, 
							"command_sys_invalid_status", 
							new String[]{errMsg});
				}
			}
		}
		//Start to create data replication
		int step = 3;
		boolean isMirror = (type.equalsIgnoreCase("async") || type.equalsIgnoreCase("mirror"));
		boolean isAsync =  type.equalsIgnoreCase("async");
		// The pools record which BAT is the source and which is the target before the job runs.
		// The create parameters below take these pools.
		srcVVorSI.getOwnSAS().pairSrcBAT = srcVVorSI;
		targetVV.getOwnSAS().pairTarBAT = targetVV;
		CreatePairParam param = new CreatePairParam(PairJobs.Keys.PAIR_CREATE.code());
        param.setDevice(dev);
        param.setStep(step);
        param.srcPool = srcVVorSI.getOwnSAS();
        param.tarPool = targetVV.getOwnSAS();
        param.setTarDevice(targetDevice);
        param.setRemote(!isLocalPair);
        param.setPriority(priority);
        param.setMirror(isMirror);
        param.setInitCopy(initCopy);
        // The target check already ran above, so creation is forced. setRRTimeout receives -1 when
        // no timeout level applies.
        param.setForceCreate(true);
        param.setRRTimeout(syncTimeout != null ? syncTimeout : -1);
        // Async, compression, incremental recovery and target snapshot are set only for mirror
        // pairs. Copy pairs get only the schedule flag.
        if(param.isMirror()){
        	param.setAsync(isAsync);
        	param.setCompress(compression != null ? compression : false);
	        param.setIR(incRecover);
	        param.setTargetSnapshot(takeTargetSI);
        } else {
        	param.setScheduleEnabled(enableSchedule != null ? enableSchedule : false);
        }
        param.setName(name);
        param.setSupportTierUI(true);
        param.setDescription(description);
        
		JobProgress prog = new JobProgress(PairJobs.Keys.PAIR_CREATE.key(), 1);
		PairJobs pairJob = new PairJobs(RaidToolLib.getDevicePool());
		SMP smp = null;
		try{
	        // A JobException is reported with its own details. Any other failure gives a generic
	        // failure result.
	        smp = pairJob.createPair(param, prog);
		}catch(JobException jobEx){
			return RaidToolLib.Fail(raidcmd, jobEx);
		}catch(Exception ex){
			return RaidToolLib.Fail(raidcmd);
		}
		
		ArrayList itemList = new ArrayList();
		itemList.add("(Pair-ID)");
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		// On success the command returns one row, "(Pair-ID)", holding the new pair's ID string.
		valueList[0].add(smp.getSMPIdString());
		return RaidToolLib.Successful(raidcmd, "", null, itemList, valueList);
	}

}
