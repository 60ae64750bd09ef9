package jalterix;

import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import java.util.ArrayList;
import java.util.Iterator;
import tool.Tool;

public class QuickFunc {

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

}
