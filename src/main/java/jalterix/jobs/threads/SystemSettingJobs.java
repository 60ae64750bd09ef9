/*
 * Runs one system-configuration job against a storage controller Device on a worker thread. The
 * job is chosen by the type code in a SystemSettingParam, and progress goes to observers through
 * updateProg with a JobProgress keyed by the matching Keys entry. Each branch of run reads its
 * inputs from m_param and calls a helper that builds SetPageData blocks (page number, then offset,
 * mask and value) and sends them with device.setPageData. It then refreshes cached device data and
 * marks the job finished or failed. Helpers raise the shared toReset flag when a write needs a
 * controller reset, and run turns that flag into a "needReset" finish after host-side or redundant
 * changes. The system branch dispatches again on a command code: mute, reset, shutdown, fail over,
 * factory restore, chunked firmware and NVRAM transfers, and NVRAM save or restore.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.NetworkProtocal;
import jalterix.data.PAGE110;
import jalterix.data.PAGE31;
import jalterix.data.PAGE41;
import jalterix.data.PAGE52;
import jalterix.data.PAGE62;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.ValidValueList;
import jalterix.dataService.SMP;
import jalterix.jobs.JobProgress;
import jalterix.jobs.JobStatusKeys;
import jalterix.jobs.params.SystemSettingParam;
import jalterix.message.SetPageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

import tool.Tool;

/**
 * Observable job runner. Each instance carries one parameter object, and run() executes at most
 * one branch, the one whose Keys code equals m_param.getType(). If no code matches, nothing is
 * reported.
 */
public class SystemSettingJobs extends MyObservable implements Runnable {

	/**
	 * Command codes compared with getSystemCommand() in the SYS_SYSTEM branch. Mute, reset and
	 * shutdown are matched there as the literals 0, 1 and 2, and the fail-over branch matches the
	 * literals 12 and 13. The remaining commands are compared by these names.
	 */
	public static final int TYPE_NONE_SELECTED = -1;
	public static final int TYPE_MUTE_BEEPER = 0;
	public static final int TYPE_RESET_CONTROLLER = 1;
	public static final int TYPE_SHUTDOWN_CONTROLLER = 2;
	public static final int TYPE_DOWNLOAD_FW = 3;
	public static final int TYPE_DOWNLOAD_FWBR = 4;
	public static final int TYPE_DOWNLOAD_NVRAM = 5;
	public static final int TYPE_UPLOAD_NVRAM = 6;
	public static final int TYPE_SAVE_NVRAM = 7;
	public static final int TYPE_RESTORE_NVRAM = 8;
	public static final int TYPE_FAIL_OVER = 9;
	public static final int TYPE_DEASSERT_RESET = 10;
	public static final int TYPE_RESTORE_FACTORY_DEFAULT = 11;
	public static final int TYPE_ENGAGE_FIRMWARE = 15;

	/**
	 * Holds the job type, the target Device and every setting value that run passes to the
	 * helpers. setUPS also reads its UPS fields from here.
	 */
	SystemSettingParam m_param;

	/**
	 * Job kinds. code() is compared with m_param.getType() to pick the branch in run, and key()
	 * becomes the job key of the JobProgress reported to observers.
	 */
	public static enum Keys {
		SYS_HOSTSIDE(0, "job_hostSideSetting"),
		SYS_DRIVESIDE(1, "job_driveSideSetting"),
		SYS_DISKARRAY(2, "job_diskArraySetting"),
		SYS_TRIGGER(3, "job_triggerSetting"),
		SYS_SYSTEM(4, "job_systemSetting"),
		SYS_REDUNDANT(5, "job_redundantSetting"),
		SYS_RS232(6, "job_rs232Setting"),
		SYS_NETWORKPROTOCOL(7,"job_networkProtocolSetting"),
		SYS_ADDISNS(8,"job_addISNS"),
		SYS_DELETEISNS(9,"job_deleteISNS"),
		SYS_ADDTRUNKGROUP(10,"job_addTrunkGroup"),
		SYS_DELETETRUNKGROUP(11,"job_deleteTrunkGroup"),

		SYS_SETCONTROLLER(12,"job_setController"),
		SYS_SETIP(13,"job_setIp"),
		SYS_SETSNTP(14,"job_setSntp"),
		SYS_SETTHRESHOLD(15,"job_setThreshold"),
		SYS_SETPASSWORD(16,"job_setPassword"),
		SYS_SETUPSAC(17,"job_setUPSAC");

		private final String m_key;
		private final int m_code;

		/**
		 * Arguments are given code first, then key, which is the reverse of the field declaration
		 * order.
		 */
		Keys(int code, String key) {
			this.m_code = code;
			this.m_key = key;
		}

		public String key() {
			return m_key;
		}

		public int code() {
			return m_code;
		}
	}

	/**
	 * Binds the job to its parameters; run and setUPS dereference m_param on their first line.
	 */
	public SystemSettingJobs(SystemSettingParam param) {
		this.m_param = param;
	}


	/**
	 * Leaves m_param null. Such an instance can only serve the public helpers that receive the
	 * Device as an argument, because run and setUPS read m_param.
	 */
	public SystemSettingJobs(){}


	/**
	 * Raised by helpers when a written change needs a controller reset, either directly or from
	 * device.getAndClearShouldResetFlag(). The host-side and redundant branches turn it into a
	 * "needReset" finish. Only setRedundant assigns it a value that can be false; every other
	 * writer sets it to true or ORs it in.
	 */
	boolean toReset = false;



	/**
	 * Each branch creates its own JobProgress, pushes an intermediate percentage, calls one or two
	 * helpers, and ends with setFinish or setFailed. Exceptions escaping a helper are caught at
	 * branch level and reported as failed, so the thread itself does not end with an exception
	 * from these calls.
	 */
	@Override
	public void run() {
		// A LUN-per-ID value of -1 means that field is not being written. The mapped-LUN refusal
		// therefore only applies when a new value is requested while host LUN mappings exist.
		if(m_param.getType() == Keys.SYS_HOSTSIDE.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_HOSTSIDE.key(), 1);

			try {
				updateProg(prog.setProg(50));

				if ( m_param.getLunPerID() != -1 && m_param.getDevice().isHLunMapped()){
					updateProg(prog.setFailed("systemSetting_HostSideSettingHLunbeMapped"));
				}
				else {


					// setHostSide returns true only when at least one argument differed from -1
					// and none of the individual page writes failed. Either way the outcome
					// becomes the job result here.
					if (setHostSide( m_param.getDevice(), m_param.getTagReserve(), m_param.getMaxQueue(), m_param.getLunPerID(), m_param.getFibreOpt(), m_param.getLoginAuth(), m_param.getJumboFrameEn() ,
							m_param.getPeriType(),m_param.getPeriQualifier(),m_param.getDevSupportRemovMe(),m_param.getLunAppli() , m_param.getCylinderHeadSector(), m_param.getMaxConcurrentHostLun()))
					{
						updateProg(prog.setProg(99));
						// Runs only after a successful write and before the finish, so observers
						// see the finish only after this reload has returned.
						m_param.getDevice().preLoadPageDataValueList();
						// toReset may have been raised by any of the page writes inside
						// setHostSide, through the device's reset flag.
						if ( toReset )
							updateProg(prog.setFinish(JobStatusKeys.SUCCESS_GENERAL.key(), "needReset"));
						else
							updateProg(prog.setFinish());

					}
					else {
						updateProg(prog.setFailed());
					}
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}



		}
		else if(m_param.getType() == Keys.SYS_DRIVESIDE.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_DRIVESIDE.key(), 1);

			try {
				updateProg(prog.setProg(50));

				// setDriveSide returns false both when nothing was requested and when the page
				// write threw. A request with every value at -1 and no power-saving change
				// therefore ends as a failed job.
				if (  setDriveSide(m_param.getDevice(), m_param.getMotorSpinup(), m_param.getDelayWrite(), m_param.getSmart(), m_param.getAssignGlobalSpare(), m_param.getDiskAccessDelayTime(), m_param.getDriveCheckPeriod()
						, m_param.getMaxTagCount(), m_param.getScsiIoTimeout(), m_param.getSesCheckPeriod(), m_param.getSwapCheckPeriod(), m_param.getDriveSpindown()
						, m_param.getPowerSavingIdleTime(), m_param.getPowerSavingSleepTime(),m_param.getPreventionOfNonSEDDrive(), m_param.getSSDLifeRemainingNotification()))
				{

					updateProg(prog.setProg(99));
					m_param.getDevice().preLoadPageDataValueList();
					updateProg(prog.setFinish());

				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}



		}
		else if(m_param.getType() == Keys.SYS_DISKARRAY.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_DISKARRAY.key(), 1);

			try {
				updateProg(prog.setProg(50));
				// As with the drive side, passing -1 for every field makes setDiskAraray return
				// false, which is reported as a failure rather than a no-op.
				if (setDiskAraray(m_param.getDevice(), m_param.getRebuildPriority(), m_param.getVerifyOnInit(), m_param.getVerifyOnRebuild()
						, m_param.getVerifyOnNormal(), m_param.getMaxResponseTimeout(), m_param.getAvOpt(), m_param.getReadAhead()))
				{

					updateProg(prog.setProg(99));
					m_param.getDevice().preLoadPageDataValueList();
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}



		}
		else if(m_param.getType() == Keys.SYS_TRIGGER.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_TRIGGER.key(), 1);

			try {
				updateProg(prog.setProg(50));
				// setTrigger always writes the full trigger byte, so it returns false only when
				// building or sending the page throws.
				if (setTrigger( m_param.getDevice(), m_param.getController(), m_param.getBbu(), m_param.getUps(), m_param.getPower(), m_param.getFan(), m_param.getTemperature(), m_param.getTemperatureChecked()))
				{
					if (m_param.getClearUpsIP()) {
						// Clears the UPS setting with enable 0 and IP type 0. Type 0 copies no
						// address bytes, so bytes 4 to 19 of the block stay zero and only the
						// community text "public" is filled in from byte 20.
						if (setUPSip(m_param.getDevice(), 0, "", 0, "public", m_param.getSAFTEDescriptor())) {
							m_param.getDevice().initAllSAFTEDevices();
						} else {
							updateProg(prog.setFailed());
						}
					}
					updateProg(prog.setProg(99));
					// Peripheral status is refreshed before the value lists are reloaded, and both
					// happen before the finish is reported.
					m_param.getDevice().getPeripheralDeviceStatus().refreshData();
					m_param.getDevice().preLoadPageDataValueList();
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}



		}
		else if(m_param.getType() == Keys.SYS_SYSTEM.code()) {
			// Branches that fall out of the command chain without returning reach the shared
			// setFinish at the end of this block. The other branches report their own outcome and
			// return.
			JobProgress prog = new JobProgress(Keys.SYS_SYSTEM.key(), 1);
			try {


				updateProg(prog.setProg(0));

				Device device = m_param.getDevice();
				int SystemCommand = m_param.getSystemCommand();
				int ShutdownControllerOnly = m_param.getShutdownControllerOnly();
				// variable of boot and download firmware
				String FirmwareFileName = m_param.getFirmwareFileName();
				String BootrecordFileName = m_param.getBootrecordFileName();
				String NvramFileName = m_param.getNvramFileName();
				int Temp = m_param.getTemp();

				//Mute Beeper

				if(SystemCommand == 0){
					updateProg(prog.setProg(99));
					try {
						device.systemFunction.MuteBeeper();
					}
					catch(Exception ex)
					{
						updateProg(prog.setFailed());
						return;
					}

				}


				//Reset Controller

				else if(SystemCommand == 1){
					// Operation 3 is sent first, and once it succeeds the job is reported finished
					// before operation 0 is issued. An error from the second call only ends the
					// method, leaving the finished state already sent.
					updateProg(prog.setProg(99));

					try {
						device.systemFunction.ResetShutDownEngageController(3);
						updateProg(prog.setFinish());
					}
					catch(Exception ex)
					{
						updateProg(prog.setFailed("systemSetting_SysFunResetCtlrFail"));
						return;
					}
					try {
						device.systemFunction.ResetShutDownEngageController(0);
					}catch (Exception ex){
						return;
					}
					return;

				}
				else if(SystemCommand == TYPE_ENGAGE_FIRMWARE){
					// Engage uses operation 1. On success it falls through to the shared finish,
					// and on error it fails with the engage message.
					updateProg(prog.setProg(99));
					try {
						device.systemFunction.ResetShutDownEngageController(1);
					}
					catch(Exception ex)
					{
						updateProg(prog.setFailed("systemSetting_SysFunEngageCtlrFail"));
						return;
					}
				}

				else if ( SystemCommand == 2 ) {
					updateProg(prog.setProg(99));
					// ShutdownControllerOnly 0 selects operation 2 and 1 selects operation 3, as
					// named in the inline comments. Any other value fails at once, before anything
					// is sent.
					int operation = -1;
					if ( ShutdownControllerOnly == 0)
						operation = 2; // ROC_OPERATION_BOOT&SHUTDOWN
					else if ( ShutdownControllerOnly == 1 )
						operation = 3; // ROC_OPERATION_SHUTDOWN_ONLY
					else {
						updateProg(prog.setFailed());
						return;
					}
					try {
						int ret = device.systemFunction.ResetShutDownEngageController(operation);

						// For operation 3 the device is marked as shut down locally, whatever
						// value the call returned.
						if ( operation == 3 )
							device.setStatusControllerShutdown(true);

						// When operation 2 returns 3, the reset sequence of command 1 follows:
						// operation 3, then finish, then operation 0. For any other return value
						// control falls through to the shared finish.
						if(operation == 2 && ret == 3)
						{
							try
							{
								device.systemFunction.ResetShutDownEngageController(3);
								updateProg(prog.setFinish());
							}
							catch(Exception ex) { updateProg(prog.setFailed("systemSetting_SysFunResetCtlrFail")); return; }
							// reset the controller automatically
							try {
								device.systemFunction.ResetShutDownEngageController(0);
							}catch (Exception ex){
								return;
							}

						}
					} catch (AgentException aEx) {
						// An AgentException from this block is logged and reported as a finish,
						// not a failure. Every other exception fails the job with the shutdown
						// message.
						Tool.printDebugMsg(aEx);
						aEx.printStackTrace();
						updateProg(prog.setFinish());
						return;
					} catch(Exception ex)
					{
						Tool.printDebugMsg(ex);
						ex.printStackTrace();
						updateProg(prog.setFailed("systemSetting_SysFunShutdownCtlrFail"));
						return;
					}

				}

				//Fail over

				else if(SystemCommand == 12 ||SystemCommand == 13){
					// Fail over goes ahead only when, after refreshing peripheral status,
					// getRedundantStatus() equals 18. Any other value fails with the not-ready
					// message, and a refresh error fails without a message key.
					updateProg(prog.setProg(99));
					try {
						device.getPeripheralDeviceStatus().refreshData();
						if(device.getRedundantStatus() != 18)
						{
							updateProg(prog.setFailed("systemSetting_SysFunMsgFailOverNotReady"));
							return;
						}
					}catch(Exception ex) { updateProg(prog.setFailed()); return;  }

					// Command 12 sets isSlotA and command 13 clears it. isPrimary is true exactly
					// when isSlotA and slotAIsPrimary agree.
					Boolean isSlotA = (SystemCommand == 12);
					Boolean slotAIsPrimary = (device.getControllerSlot() == 0);
					// Worked cases: command 12 on a device whose getControllerSlot() is 0 gives
					// !(true ^ true) = true and cfg 195. Command 13 on that device gives !(false ^
					// true) = false and cfg 196. On a non-zero slot the two results swap.
					Boolean isPrimary = !(isSlotA ^ slotAIsPrimary);
					int cfg = (isPrimary) ? 195 : 196;
					device.getPage52();
					SetPageData pageData = new SetPageData();
					pageData.clearPageData();
					// Writes page 5/2 at offset 2 with mask 0, the same page that ApplySetting
					// writes at offset 6. updatePageData then receives the same block together
					// with the device.
					pageData.setPageNumber(5, 2);
					pageData.addDataBlock(2, 0, cfg);

					try {
						device.setPageData(pageData);
						pageData.updatePageData(device);
						updateProg(prog.setFinish());
						return;
					} catch (Exception ex) {
						Tool.printDebugMsg(ex);
						ex.printStackTrace();
						updateProg(prog.setFailed());
						return;
					}

				}
				else if(SystemCommand == TYPE_DEASSERT_RESET){
					updateProg(prog.setProg(99));
					// Same page 5/2 offset-2 write as fail over, but with the fixed value 129 and
					// no redundant-status check beforehand.
					int cfg = 129;
					device.getPage52();
					SetPageData pageData = new SetPageData();
					pageData.clearPageData();
					pageData.setPageNumber(5, 2);
					pageData.addDataBlock(2, 0, cfg);

					try {
						device.setPageData(pageData);
						pageData.updatePageData(device);
						updateProg(prog.setFinish());
						return;
					} catch (Exception ex) {
						Tool.printDebugMsg(ex);
						ex.printStackTrace();
						updateProg(prog.setFailed());
						return;
					}

				}
				//Restore Factory Default

				else if(SystemCommand ==TYPE_RESTORE_FACTORY_DEFAULT){
					updateProg(prog.setProg(99));
					try {
						// The factory restore is called with argument 0. On success it falls
						// through to the shared finish.
						device.systemFunction.RestoreFactoryDefault(0);
					}
					catch(Exception ex)
					{
						Tool.printDebugMsg(ex);
						ex.printStackTrace();
						updateProg(prog.setFailed());
						return;
					}

				}

				//Download Firmware
				else if(SystemCommand ==TYPE_DOWNLOAD_FW){
					// Firmware-only transfer: br and bios stay null, so their lengths are 0 and
					// only the firmware loop runs. fw is built with new File and is never null, so
					// fwLen is the file length, which is 0 for a missing file.
					int[] status = new int[2];
					File fw = new File(FirmwareFileName);
					File br = null;
					File bios = null  ;

					Object[] obj = new Object[2];
					obj[0] = fw;//FirmwareFile
					Date start = new Date();
					long sec = start.getTime() + 10000;
					Date end = new Date(sec);
					// let's be sure that we will receive a respond from a download firmware command
					device.getAgent().setIOTimeout(0);
					long fwLen = (fw == null) ? 0 : fw.length();
					long brLen = (br == null) ? 0 : br.length();
					long biosLen = (bios == null) ? 0 : bios.length();
					int dlOffset = 0;
					int fileOffset = 0;
					int len = -1;
					byte[] data = new byte[1024];

					PAGE110 page = device.getPage110();

					updateProg(prog.setJobKey("systemSetting_FirmwareDownloading"));
					try {
						// The first record announces the boot record, firmware and bios lengths.
						// Each subsequent record sends up to 1024 bytes at dlOffset, which keeps
						// counting across boot record and firmware, while fileOffset restarts at 0
						// for each file.
						status = device.systemFunction.DownloadFirmwareBootRecordFirstRecord((int)brLen, (int)fwLen, (int)biosLen);
						if (biosLen > 0) {
							FileInputStream bios_is = new FileInputStream(bios);
						}
						if (brLen > 0) {
							FileInputStream bris = new FileInputStream(br);
							while (fileOffset < brLen) {
								len = bris.read(data);
								// Boot record progress fills the first half of the bar, e.g. brLen
								// 1024 and fwLen 3072 give 0 before the only boot record chunk.
								updateProg(prog.setProg((int)(dlOffset*50 / (brLen+fwLen))));
								status = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(data, dlOffset, len);
								fileOffset += len;
								dlOffset += len;
							}
						}
						fileOffset = 0;
						if (fwLen > 0) {

							FileInputStream fwis = new FileInputStream(fw);
							while (fileOffset < fwLen) {
								len = fwis.read(data);
								// Progress is only pushed while below 49. For example, with brLen
								// 0 and fwLen 4096 the values before the four chunks are 0, 12, 25
								// and 37. After the last chunk dlOffset*50/4096 is 50, which
								// exceeds 48, so the bar jumps to 99 with the burning message.
								if((int)(dlOffset*50 / (brLen+fwLen)) < 49){
									updateProg(prog.setProg((int)(dlOffset*50 / (brLen+fwLen))));
								}
								status = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(data, dlOffset, len);
								fileOffset += len;
								dlOffset += len;
								if((int)(dlOffset*50 / (brLen+fwLen)) > 48){
									updateProg(prog.setProg(99));
									updateProg(prog.setJobKey("systemSetting_WaitingforFirmwareburning"));
								}


							}
						}
					}
					catch (Exception Ex) {
						// Only an EIException is treated as a controller reply: its status and
						// addStatus become the result pair checked below. Any other exception
						// fails the job immediately.
						Tool.printDebugMsg(Ex);
						Ex.printStackTrace();
						if (!(Ex instanceof EIException)) {
							updateProg(prog.setFailed());
							return;
						}
						status[0] = ((EIException) Ex).status;
						status[1] = ((EIException) Ex).addStatus;
					}

					updateProg(prog.setJobKey("systemSetting_WaitingforFirmwareburning"));
					device.getAgent().setIOTimeout(1);
					// Path for devices without support347FW. After the transfer, operation 1 is
					// sent. A zero status[0] then finishes with a message picked by status[1]
					// being 1, 2 or anything else. A non-zero status[0] fails with a message
					// picked by 65531, 65532 or anything else.
					if (!device.support347FW) {
						device.getAgent().setIOTimeout(1);
						try {
							device.systemFunction.ResetShutDownEngageController(1);
						}catch (Exception ex) {
							updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
							return;
						}
						if (status[0] == 0) {
							if (status[1] == 1){
								updateProg(prog.setFinish("systemSetting_SysFunConfirm_13"));
							}
							else if (status[1] == 2) //It will ask for doing controller reset, since user can use this updated FW after controller reset
								updateProg(prog.setFinish("systemSetting_message_FWDLOKCantRollUpdateToReset"));
							else
								updateProg(prog.setFinish("systemSetting_SysFunResetCtlr"));
							return;
						}
						else {
							String msg = "";
							if (status[0] == 65531) {
								updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailShutDown"));
								return;
							}
							else if (status[0] == 65532) {//Download Firmware Complete signal lost
								updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailIncompShutdown"));
								return;
							}
							else {
								updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
								return;
							}
						}
					}else{
						// With support347FW no engage command is sent. Without rolling-upgrade
						// support on page 110, a zero status finishes with the plain success
						// message regardless of status[1].
						if(!page.isSupportRollingFirmawreUpgrade() && device.support347FW ) {

							if (status[0] == 0) {
								//FW download success, should reset controller to take effect
								updateProg(prog.setFinish("systemSetting_SysFunFwDownloadSuccess"));
								return;
							} else {
								if (status[0] == 65531) {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailShutDown"));
									return;
								}
								else if (status[0] == 65532) {//Download Firmware Complete signal lost
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailIncompShutdown"));
									return;
								}
								else {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
									return;
								}
							}
						}else if(page.isSupportRollingFirmawreUpgrade() && device.support347FW)
						{
							// With rolling-upgrade support, status[1] values 1 and 2 choose the
							// rolling-update or reset-needed finish message, and any other value
							// gives the plain success message.
							if (status[0] == 0) {
								//FW download success, should reset controller to take effect
								if (status[1] == 1) //Support RUP feature, it won't ask for reset controller
									updateProg(prog.setFinish("systemSetting_SysFunFwDownloadSuccessRollingUpdate"));
								else if (status[1] == 2) //It will ask for doing controller reset, since user can use this updated FW after controller reset
									updateProg(prog.setFinish("systemSetting_message_FWDLOKCantRollUpdateToReset"));
								else
									updateProg(prog.setFinish("systemSetting_SysFunFwDownloadSuccess"));
							}
							else {
								if (status[0] == 65531) {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailShutDown"));
									return;
								}
								else if (status[0] == 65532) {//Download Firmware Complete signal lost
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailIncompShutdown"));
									return;
								}
								else {
									// On the rolling-upgrade path an unlisted non-zero status is
									// reported as invalid firmware, not as the generic download
									// failure used elsewhere.
									updateProg(prog.setFailed("systemSetting_SysFunInvalidFW"));
									return;
								}
							}
						}
						// Every firmware outcome has already been reported, so the shared
						// setFinish at the end of the system branch is skipped.
						return;
					}
				}



				//Download Firmware/BootRecord
				else if(SystemCommand ==TYPE_DOWNLOAD_FWBR){
					// Same transfer as TYPE_DOWNLOAD_FW, except that the boot record file is sent
					// first and counts toward progress. For example, brLen 1024 and fwLen 3072
					// give 0 before the boot record chunk and 1024*50/4096 = 12 before the first
					// firmware chunk.
					int[] status = new int[2];
					File bios = null;
					File fw = new File(FirmwareFileName);
					File br = new File(BootrecordFileName);
					Object[] obj = new Object[2];
					obj[0] = fw;//FirmwareFile
					obj[1] = br;//BootRecordFile
					Date start = new Date();
					long sec = start.getTime() + 10000;
					Date end = new Date(sec);
					//let's be sure that we will receive a respond from a download firmware command
					device.getAgent().setIOTimeout(0);
					long fwLen = (fw == null) ? 0 : fw.length();
					long brLen = (br == null) ? 0 : br.length();
					long biosLen = (bios == null) ? 0 : bios.length();
					int dlOffset = 0;
					int fileOffset = 0;
					int len = -1;
					byte[] data = new byte[1024];

					PAGE110 page = device.getPage110();

					updateProg(prog.setJobKey("systemSetting_FirmwareDownloading"));
					try {
						status = device.systemFunction.DownloadFirmwareBootRecordFirstRecord((int)brLen, (int)fwLen, (int)biosLen);
						if (biosLen > 0) {
							FileInputStream bios_is = new FileInputStream(bios);
						}
						if (brLen > 0) {
							FileInputStream bris = new FileInputStream(br);
							while (fileOffset < brLen) {
								len = bris.read(data);
								updateProg(prog.setProg((int)(dlOffset*50 / (brLen+fwLen))));
								status = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(data, dlOffset, len);
								fileOffset += len;
								dlOffset += len;
							}
						}
						fileOffset = 0;
						if (fwLen > 0) {

							FileInputStream fwis = new FileInputStream(fw);
							while (fileOffset < fwLen) {
								len = fwis.read(data);
								if((int)(dlOffset*50 / (brLen+fwLen)) < 49){
									updateProg(prog.setProg((int)(dlOffset*50 / (brLen+fwLen))));
								}
								status = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(data, dlOffset, len);
								fileOffset += len;
								dlOffset += len;
								if((int)(dlOffset*50 / (brLen+fwLen)) > 48){
									updateProg(prog.setProg(99));
									updateProg(prog.setJobKey("systemSetting_WaitingforFirmwareburning"));
								}


							}
						}
					}
					catch (Exception Ex) {
						Tool.printDebugMsg(Ex);
						Ex.printStackTrace();
						if (!(Ex instanceof EIException)) {
							updateProg(prog.setFailed());
							return;
						}
						status[0] = ((EIException) Ex).status;
						status[1] = ((EIException) Ex).addStatus;
					}

					updateProg(prog.setJobKey("systemSetting_WaitingforFirmwareburning"));
					device.getAgent().setIOTimeout(1);
					if (!device.support347FW) {
						device.getAgent().setIOTimeout(1);
						try {
							device.systemFunction.ResetShutDownEngageController(1);
						}catch (Exception ex) {
							updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
							return;
						}
						if (status[0] == 0) {
							if (status[1] == 1){
								updateProg(prog.setFinish("systemSetting_SysFunConfirm_13"));
							}
							else if (status[1] == 2) //It will ask for doing controller reset, since user can use this updated FW after controller reset
								updateProg(prog.setFinish("systemSetting_message_FWDLOKCantRollUpdateToReset"));
							else
								updateProg(prog.setFinish("systemSetting_SysFunResetCtlr"));
							return;
						}
						else {
							String msg = "";
							if (status[0] == 65531) {
								updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailShutDown"));
								return;
							}
							else if (status[0] == 65532) {//Download Firmware Complete signal lost
								updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailIncompShutdown"));
								return;
							}
							else {
								updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
								return;
							}
						}
					}else{
						if(!page.isSupportRollingFirmawreUpgrade() && device.support347FW ) {

							if (status[0] == 0) {
								//FW download success, should reset controller to take effect
								updateProg(prog.setFinish("systemSetting_SysFunFwDownloadSuccess"));
								return;
							} else {
								if (status[0] == 65531) {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailShutDown"));
									return;
								}
								else if (status[0] == 65532) {//Download Firmware Complete signal lost
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailIncompShutdown"));
									return;
								}
								else {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
									return;
								}
							}
						}else if(page.isSupportRollingFirmawreUpgrade() && device.support347FW)
						{
							if (status[0] == 0) {
								//FW download success, should reset controller to take effect
								if (status[1] == 1) //Support RUP feature, it won't ask for reset controller
									updateProg(prog.setFinish("systemSetting_SysFunFwDownloadSuccessRollingUpdate"));
								else if (status[1] == 2) //It will ask for doing controller reset, since user can use this updated FW after controller reset
									updateProg(prog.setFinish("systemSetting_message_FWDLOKCantRollUpdateToReset"));
								else
									updateProg(prog.setFinish("systemSetting_SysFunFwDownloadSuccess"));
							}
							else {
								if (status[0] == 65531) {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailShutDown"));
									return;
								}
								else if (status[0] == 65532) {//Download Firmware Complete signal lost
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFailIncompShutdown"));
									return;
								}
								else {
									updateProg(prog.setFailed("systemSetting_SysFunFwDownloadFail"));
									return;
								}
							}
						}
						return;
					}

				}


				else if(SystemCommand ==TYPE_DOWNLOAD_NVRAM){
					// Imports a configuration image from the file named by getFirmwareFileName().
					// Its parent directory is stored under PATH in nvrampath.ini, which is
					// resolved against the process working directory.
					int[] status = new int[2];
					File nvPathIni = new File("nvrampath.ini");
					FileInputStream fis = null;
					Properties ppath = new Properties();
					String nvpath = ".";

					// Loading the existing ini keeps its other properties in ppath, so they are
					// written back when the file is stored again below.
					if (nvPathIni.isFile()) {
						try {
							fis = new FileInputStream(nvPathIni);
							ppath.load(fis);
							fis.close();
						} catch (Exception e) {
							nvpath = ".";
						}

						nvpath = ppath.getProperty("PATH", ".");
					}
					File nvram = new File(FirmwareFileName);

					// Any failure while rewriting the ini is swallowed, so it cannot stop the
					// import that follows.
					try {
						if (nvPathIni.isFile()) {
							nvPathIni.delete();
							nvPathIni.createNewFile();
						}
						else
							nvPathIni.createNewFile();
						FileOutputStream fos = new FileOutputStream(nvPathIni);
						ppath.setProperty("PATH", nvram.getParent());
						ppath.store(fos, "");
						fos.close();
					} catch (Exception e) {
					}

					Object[] obj = new Object[2];
					obj[0] = nvram;
					Date start = new Date();
					long sec = start.getTime() + 2000;
					Date end = new Date(sec);
					long nvLen = (nvram == null) ? 0 : nvram.length();
					int fileOffset = 0;
					int len = -1;
					byte[] data = new byte[512];

					try {
						// The length is announced before the empty-file check. A zero-length or
						// missing file, for which File.length() returns 0, still sends
						// InitDownloadCfgData(0) and then fails with the import message.
						device.systemFunction.InitDownloadCfgData( (int)nvLen);
						if ( nvLen <= 0 ) {
							updateProg(prog.setFailed("systemSetting_SysFunNvramImportFail"));

							return;
						}
						FileInputStream nvis = new FileInputStream(nvram);
						// Records of up to 512 bytes are sent at their file offset. Progress is
						// fileOffset*100/nvLen, e.g. 1024 bytes of a 2048-byte file gives 50.
						while (fileOffset < nvLen) {
							len = nvis.read(data);
							status = device.systemFunction.DownloadCfgDataRecord(data, fileOffset, len);
							fileOffset+=len;
							updateProg(prog.setProg( (int) ( fileOffset*100 / nvLen)));
						}
					}
					catch (Exception Ex) {
						Tool.printDebugMsg(Ex);
						Ex.printStackTrace();
						updateProg(prog.setFailed("systemSetting_SysFunNvramImportFail"));
						return;
					}
				}





				else if(SystemCommand ==TYPE_UPLOAD_NVRAM){
					// Exports the controller configuration into the file named by
					// getNvramFileName(). A missing parent directory is created with mkdir, which
					// creates one level only, and a false result fails with the lost-folder
					// message.
					int[] status = new int[2];
					File nvPathIni = new File("nvrampath.ini");
					FileInputStream fis = null;
					Properties ppath = new Properties();
					String nvpath = ".";

					if (nvPathIni.isFile()) {
						try {
							fis = new FileInputStream(nvPathIni);
							ppath.load(fis);
							fis.close();
						} catch (Exception e) {
							nvpath = ".";
						}

						nvpath = ppath.getProperty("PATH", ".");
					}
					File fc = new File(NvramFileName);

					try {
						if (!fc.getParentFile().exists()) {
							boolean result = fc.getParentFile().mkdir();
							if (!result)
							{
								updateProg(prog.setFailed("systemSetting_SysFunNvramDownloadFail_LostFolder"));
								return;
							}
						}
						// The target file is emptied by deleting and recreating it. Errors here
						// are swallowed and the export still runs.
						if ( fc.isFile() ) {
							fc.delete();
							fc.createNewFile();
						}
						else
							fc.createNewFile();
					} catch (Exception e) {
					}
					File nvram = fc;
					try {
						if (nvPathIni.isFile()) {
							nvPathIni.delete();
							nvPathIni.createNewFile();
						}
						else
							nvPathIni.createNewFile();
						FileOutputStream fos = new FileOutputStream(nvPathIni);
						ppath.setProperty("PATH", nvram.getParent());
						ppath.store(fos, "");
						fos.close();
					} catch (Exception e) {
					}

					Object[] obj = new Object[2];
					obj[0] = nvram;
					Date start = new Date();
					long sec = start.getTime() + 2000;
					Date end = new Date(sec);
					int nvLen = -1;
					int fileOffset = 0;

					try {
						// InitUploadCfgData returns the image size. A size of 0 or less writes
						// nothing and still leaves status[0] at 0, which counts as success.
						nvLen = device.systemFunction.InitUploadCfgData();
						if ( nvLen > 0 ) {
							FileOutputStream nvos = new FileOutputStream(nvram);
							while(fileOffset < nvLen){
								// Records of 512 bytes are requested at fileOffset. The offset
								// advances by the length actually returned, so a shorter final
								// record still ends the loop once nvLen is reached.
								byte[] rc = device.systemFunction.GetUploadCfgDataRecord(512, fileOffset);
								nvos.write(rc, 0, rc.length);
								fileOffset+=rc.length;
								updateProg(prog.setProg(fileOffset*100 / nvLen));
							}
							nvos.flush();
							nvos.close();
						}
						status[0] = 0;
					}
					catch (Exception Ex) {
						Ex.printStackTrace();
						// status is filled from an EIException only for the record; the job fails
						// in both cases.
						if (Ex instanceof EIException) {
							status[0] = ((EIException) Ex).status;
							status[1] = ((EIException) Ex).addStatus;
						}
						updateProg(prog.setFailed());
						return;
					}

					if (status[0] != 0) {
						updateProg(prog.setFailed());
						return;
					}

				}



				//Save NVRAM

				else if(SystemCommand ==TYPE_SAVE_NVRAM){

					// Save and restore both require at least one object of data-manager type 12.
					// An empty list fails with the cannot-save-or-restore message before any
					// command is sent.
					ArrayList LDs = device.dataManager.getEIObjects(12);
					if ( LDs.size() <= 0 ) {
						updateProg(prog.setFailed("systemSetting_SysFunMsgCannotSaveRestoreNvram"));
						return;
					}

					updateProg(prog.setProg(99));
					int[] status = new int[2];
					Date start = new Date();
					long sec = start.getTime() + 2000;
					Date end = new Date(sec);
					String curFW = device.getFWVersion();
					// This branch sends operation 17 with opModifier -1. supportRestorePSWD comes
					// from the firmware feature check on the current FW version.
					int operation = 17;
					boolean supportRestorePSWD = device.isFwSupport("If_Restore_NVRAM_and_Password", curFW);

					int opModifier = -1;
					try {
						status = device.systemFunction.SaveRestoreCfgData(operation, supportRestorePSWD, opModifier);
					}
					catch (Exception Ex) {
						Tool.printDebugMsg(Ex);
						Ex.printStackTrace();
						updateProg(prog.setFailed());
						return;
					}
					// A non-zero status pair fails: 0/65535 gets the save-with-error message, and
					// every other pair gets the plain save failure.
					if ((status[0] != 0) || (status[1] != 0)) {
						if ((status[0] == 0) && (status[1] == 65535)) {
							updateProg(prog.setFailed("systemSetting_SysFunNvramSaveWithError"));
							return;
						}
						else {
							updateProg(prog.setFailed("systemSetting_SysFunNvramSaveFail"));
							return;
						}
					}

				}

				//Restore NVRAM

				else if(SystemCommand ==TYPE_RESTORE_NVRAM){
					ArrayList LDs = device.dataManager.getEIObjects(12);
					if ( LDs.size() <= 0 ) {
						updateProg(prog.setFailed("systemSetting_SysFunMsgCannotSaveRestoreNvram"));
						return;
					}
					updateProg(prog.setProg(99));
					int[] status = new int[2];
					String curFW = device.getFWVersion();
					int opModifier = -1;
					// opModifier is 0 when the firmware lacks the NVRAM-and-password feature.
					// Otherwise it is taken from getTemp() and must be 0 or 1, or the job fails
					// before sending.
					if (!device.isFwSupport("If_Restore_NVRAM_and_Password", curFW)) {
						opModifier = 0;
					}
					else {
						opModifier = Temp;
						if (( opModifier != 0 ) && (opModifier != 1)) {
							updateProg(prog.setFailed());
							return;
						}
					}
					Date start = new Date();
					long sec = start.getTime() + 2000;
					Date end = new Date(sec);

					int operation = 18;
					boolean supportRestorePSWD = device.isFwSupport("If_Restore_NVRAM_and_Password", curFW);
					try {
						status = device.systemFunction.SaveRestoreCfgData(operation, supportRestorePSWD, opModifier);
						// A reply of status[0] 1, or of status[0] 0 with status[1] 1, is a failure
						// even though the call did not throw.
						if ((operation == 18) && ((status[0] == 1) || ((status[0] == 0) && (status[1] == 1)))) {
							updateProg(prog.setFailed());
							return;
						}
					}
					catch (Exception Ex) {
						Tool.printDebugMsg(Ex);
						Ex.printStackTrace();
						updateProg(prog.setFailed());
						return;
					}
					// Any other non-zero pair also fails, and neither case attaches a message key.
					if ((status[0] != 0) || (status[1] != 0)) {
						if ((status[0] == 0) && (status[1] == 65535)) {
							updateProg(prog.setFailed());
							return;
						}
						else {
							updateProg(prog.setFailed());
							return;
						}
					}
				}

				else{
					// An unrecognised command code fails without sending anything to the device.
					updateProg(prog.setFailed());
					return;

				}
				// Shared finish for mute, engage, shutdown without a reset sequence, factory
				// restore, NVRAM transfers, and save and restore.
				updateProg(prog.setFinish());
			}catch (Exception e) {
				// An unexpected exception in the system branch reports failed and then finished,
				// so observers receive both updates in that order.
				updateProg(prog.setFailed());
				updateProg(prog.setFinish());
			}

		}
		else if(m_param.getType() == Keys.SYS_REDUNDANT.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_REDUNDANT.key(), 1);

			try {
				updateProg(prog.setProg(99));
				// setRedundant makes at most one page write. After success, peripheral status is
				// refreshed, and toReset as left by setRedundant selects the finish form.
				if (setRedundant(m_param.getDevice(), m_param.getRedundantWritePolicy(), m_param.getCtlrAssign(), m_param.getLdAssign(), m_param.getAdaptivePolicy()
						, m_param.getRemoteRedundant() ,m_param.gethasRedundantWritePolicy3item() , m_param.getControllerReduction() , false)){
					m_param.getDevice().getPeripheralDeviceStatus().refreshData();
					if ( toReset )
						updateProg(prog.setFinish(JobStatusKeys.SUCCESS_GENERAL.key(), "needReset"));
					else
						updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}


		}else if(m_param.getType() == Keys.SYS_RS232.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_RS232.key(), 1);

			try {
				updateProg(prog.setProg(70));
				// setRs232 returns false if any attempted port setting threw, even though it still
				// tries the rest.
				if (setRs232(m_param.getDevice(), m_param.getrs232BuadIndex1(), m_param.getrs232Emulation1(), m_param.getrs232BuadIndex2(), m_param.getrs232Emulation2())){
					updateProg(prog.setProg(99));
					try {
						// After a successful RS-232 write, initControllerPagesData receives a
						// single triple {2, 1, 24}.
						int[][] cfg = new int[1][];
						cfg[0] = new int[3];
						cfg[0][0] = 2;
						cfg[0][1] = 1;
						cfg[0][2] = 24;

						m_param.getDevice().initControllerPagesData(cfg);
					} catch (AgentException e) {
						e.printStackTrace();
						updateProg(prog.setFailed());
					} catch (EIException e) {
						e.printStackTrace();
						updateProg(prog.setFailed());
					}
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}

		else if(m_param.getType() == Keys.SYS_NETWORKPROTOCOL.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_NETWORKPROTOCOL.key(), 1);

			try {
				updateProg(prog.setProg(70));
				// Each protocol argument is -1 to leave that protocol alone. Otherwise 1 writes
				// the enable bit and 0 clears it. After the writes, page 24's identifier list is
				// rebuilt.
				if (setNetworkProtocol(m_param.getDevice(), m_param.getHTTP(),m_param.getHTTPS(),m_param.getPriAgentDiscovery(),m_param.getDHCP(),m_param.getAllProtocols()
						,m_param.getPing(),m_param.getSSH(),m_param.getFTP(),m_param.getSNMP(),m_param.getTELNET(),m_param.getPriAgentSSL(),m_param.getPriAgent() ) ){
					updateProg(prog.setProg(99));
					m_param.getDevice().getPage24().makeIdentifierList();
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}

		else if(m_param.getType() == Keys.SYS_ADDISNS.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_ADDISNS.key(), 1);

			try {
				updateProg(prog.setProg(99));
				// The same helper adds or deletes; the boolean chooses between page 69's add and
				// delete page builders.
				if (setISNSIP(m_param.getDevice(), m_param.getISNSIP(),false)){
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}

		else if(m_param.getType() == Keys.SYS_DELETEISNS.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_DELETEISNS.key(), 1);

			try {
				updateProg(prog.setProg(99));
				if (setISNSIP(m_param.getDevice(), m_param.getISNSIP(),true)){
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_ADDTRUNKGROUP.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_ADDTRUNKGROUP.key(), 1);

			try {
				updateProg(prog.setProg(99));
				// Adding needs at least two channel numbers. A non-numeric entry throws out of the
				// helper and is reported as failed here.
				if (setTrunkGroup(m_param.getDevice(), m_param.getTrunkGroup(),false)){
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_DELETETRUNKGROUP.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_DELETETRUNKGROUP.key(), 1);

			try {
				updateProg(prog.setProg(99));
				if (setTrunkGroup(m_param.getDevice(), m_param.getTrunkGroup(),true)){
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_SETCONTROLLER.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_SETCONTROLLER.key(), 1);

			try {
				updateProg(prog.setProg(50));
				// setController returns "" on success, or the message key of the first failure,
				// which is passed to setFailed as is.
				String ret = setController(m_param.getDevice(), m_param.getWritePolicy(), m_param.getSyncPeriod(),
										  m_param.getUniqueID(), m_param.getCtlrName(), m_param.getOptimizePolicy(),
										  m_param.getTimeZone(), m_param.getCtlrDate(), m_param.getSnmpCommunity(),
										  m_param.getListSntpIP(), m_param.getPollingPeriod(), m_param.gettimeMiliSeconds(),
										  m_param.getTimeModify());
				if ( ret.equals("") ) {
					updateProg(prog.setProg(99));
					m_param.getDevice().preLoadPageDataValueList();
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed(ret));
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_SETIP.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_SETIP.key(), 1);

			try {
				updateProg(prog.setProg(70));
				// setIP validates first and returns false without writing if a manual address is
				// malformed or the main port belongs to a remote pair.
				if ( setIP(m_param.getDevice(), m_param.getphyChNo(), m_param.getstrManagePort(), m_param.getNetTypeOfLan(), m_param.getIpAddressOfLan(), m_param.getSubnetOfLan(), m_param.getGatewayOfLan(),
					  m_param.getV6NetTypeOfLan(), m_param.getV6IpAddressOfLan(), m_param.getV6SubnetOfLan(), m_param.getV6GatewayOfLan(),
					  m_param.getRedundantIpAddressOfLan(), m_param.getRedundantSubnetOfLan(), m_param.getRedundantGatewayOfLan() ,
					  m_param.getV6RedundantIpAddressOfLan(), m_param.getV6RedundantSubnetOfLan(), m_param.getV6RedundantGatewayOfLan() ) )
				{
					updateProg(prog.setProg(99));
					try {
						m_param.getDevice().initAllChannels();
					} catch (AgentException ex) {
						// Only an AgentException whose message begins with "902" is reported as
						// failed. Other AgentExceptions from the channel reload are ignored, and
						// setFinish follows either way.
						if (ex.getMessage().indexOf("902") == 0) {
							updateProg(prog.setFailed());
						}
					}
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_SETSNTP.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_SETSNTP.key(), 1);

			try {
				updateProg(prog.setProg(99));
				// initSNTPConfig runs whatever setSNTP returned, including after a validation
				// failure.
				String ret = setSNTP( m_param.getDevice(), m_param.getListSntpIP(), m_param.getPollingPeriod() );
				m_param.getDevice().initSNTPConfig();
				if ( ret.equals("") ) {
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed(ret));
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_SETTHRESHOLD.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_SETTHRESHOLD.key(), 1);

			try {
				updateProg(prog.setProg(99));
				// SAFTEMin and SAFTEMax arrive as Double objects and are unboxed inside the
				// helper, so a null bound fails there.
				if ( setThreshold( m_param.getDevice(), m_param.getSAFTEMin(), m_param.getSAFTEMax(), m_param.getSAFTEDescriptor() ) ) {
					m_param.getDevice().getPeripheralDeviceStatus().refreshData();
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
		else if(m_param.getType() == Keys.SYS_SETPASSWORD.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_SETPASSWORD.key(), 1);

			try {
				updateProg(prog.setProg(99));
				// Every failure, including a rejected write of the new password, is reported with
				// the old-password-wrong message.
				if ( setPassword(m_param.getDevice(), m_param.getOldPassword(), m_param.getNewPassword(), m_param.getTemp()))
				{
					updateProg(prog.setFinish());
				}
				else {
					updateProg(prog.setFailed("systemSetting_msg_OldPasswordWrong"));
				}
			}catch (Exception e) {
				updateProg(prog.setFailed("systemSetting_msg_OldPasswordWrong"));
			}

		}
		else if(m_param.getType() == Keys.SYS_SETUPSAC.code()) {
			JobProgress prog = new JobProgress(Keys.SYS_SETUPSAC.key(), 1);

			try {
				updateProg(prog.setProg(50));
				// The UPS address is written first. On success the SAFTE devices are re-read and
				// then the trigger bits are written, and a failure at either step fails the job.
				if ( setUPSip(m_param.getDevice(), m_param.getUPSEnable(), m_param.getUPSIP(), m_param.getIPType(),
						m_param.getUpsSnmpCommunity(), m_param.getSAFTEDescriptor()) )
				{
					m_param.getDevice().initAllSAFTEDevices();
					updateProg(prog.setProg(90));
					if ( setTrigger(m_param.getDevice(), m_param.getController(), m_param.getBbu(), m_param.getUps(), m_param.getPower(), m_param.getFan(), m_param.getTemperature(), m_param.getTemperatureChecked())) {
						m_param.getDevice().getPeripheralDeviceStatus().refreshData();
						m_param.getDevice().preLoadPageDataValueList();
						updateProg(prog.setFinish());
					} else {
						updateProg(prog.setFailed());
					}
				}
				else {
					updateProg(prog.setFailed());
				}
			}catch (Exception e) {
				updateProg(prog.setFailed());
			}

		}
	}


	/**
	 * Checks the old password with chkPassword before writing the new one. An AgentException or
	 * EIException from the check returns false without writing. Temp is passed unchanged to both
	 * calls.
	 */
	private boolean setPassword(Device device, String OldPassword, String NewPassword, int Temp) {
		boolean checkOldPassword = false;
        try {
            device.chkPassword(Temp, OldPassword);
            checkOldPassword = true;
        } catch (AgentException e1) {
            return false;
        } catch (EIException e2) {
            return false;
        }
        if (checkOldPassword){
            try {
                device.setPassword(Temp, NewPassword);
            } catch (Exception ex) {
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
                return false;
            }

        }
        return true;
	}

	/**
	 * Validates and writes a management port's IPv4, IPv6 and redundant addresses through
	 * device.setNetworkChannel, then repeats the write for the other members of the port's trunk
	 * group. Returns false on validation failure, a remote-pair conflict, or any exception.
	 */
	private boolean setIP(Device device, int phyChNo, String strManagePort, int NetTypeOfLan, String IpAddressOfLan, String SubnetOfLan, String GatewayOfLan,
			int V6NetTypeOfLan, String V6IpAddressOfLan, String V6SubnetOfLan, String V6GatewayOfLan,
			String RedundantIpAddressOfLan, String RedundantSubnetOfLan, String RedundantGatewayOfLan,
			String V6RedundantIpAddressOfLan, String V6RedundantSubnetOfLan, String V6RedundantGatewayOfLan	) {
		// Index 1 carries the validation outcome and index 0 the result of the most recent
		// setNetworkChannel call.
		boolean[] cfgIPRetVal = new boolean[4];
		cfgIPRetVal[0] = false;
		cfgIPRetVal[1] = true;
		cfgIPRetVal[2] = false;
		cfgIPRetVal[3] = false;
		// The I/O timeout type is raised to 4 for the channel writes, and the saved value is
		// restored just before the true return.
		int originalTimeout = device.getAgent().getIOTimeoutType();
		device.getAgent().setIOTimeout(4);
		String emptyv4 = "0.0.0.0";
		// Replacement values used when a manual subnet, gateway or prefix length does not
		// validate.
		String emptyv6 = "0000:0000:0000:0000:0000:0000:0000:0000";
		String emptyv6MaskLen = "0";

		ArrayList<Channel> tg = null;
		String id = null;
		// On trunk-group devices the port's group and a free group ID are looked up once, before
		// any write.
		if (device.isSupportTrunkGroup()) {
			tg = device.getTrunkGroupByChNum(phyChNo);
			id = device.getAvailableTrunkGroupId();
		}

		// An empty strManagePort means the main port. It is refused when any remote media extent's
		// data-service volume ID equals the affiliated logical media ID of an SMP whose
		// destination subsystem UID is non-zero.
		if (strManagePort.equals("")) {
			ArrayList<RemoteMediaExtent> reMEs = device.dataManager.getEIObjects(41);
 			ArrayList<SMP> smps = device.dataManager.getEIObjects(32);

			if (reMEs.size() > 0) {
				for (int k=0; k<reMEs.size(); k++) {
					for (int idx = 0; idx < smps.size(); idx++) {
				 		SMP smp = (SMP) smps.get(idx);
				 		if ((smp.getDestSMS() != null) && (smp.getDestSMS().getAffLogicalMediaId() != 0)) {
				 			if (smp.getDstSMSSubsytemUid() != 0) {

				 				if (reMEs.get(k).getDataServiceVolumeID() == smp.getDestSMS().getAffLogicalMediaId()) {
				 					return false;
				 				}
				 			}
						}
				 	}
				}
			}
		}
		// initialize the check flags
		boolean V6 = device.supportIPV6();
		// Redundant addresses are handled only for the main port on devices that support redundant
		// IP. The non-short-circuit & still calls supportRedundantIP() for other ports.
		boolean Redundant = strManagePort.equals("") & device.supportRedundantIP();

		cfgIPRetVal[3] = true;
		boolean V6ToDisable = false;
		boolean RedundantToDisable = false;

		// IPv6 is left out when its type is 0 with all three fields empty, when its type is 2, or
		// when the device lacks IPv6. For example, type 0 with just an address given keeps IPv6
		// in.
		if ((V6NetTypeOfLan == 0) &&  V6IpAddressOfLan.equals("") && V6SubnetOfLan.equals("") && V6GatewayOfLan.equals("") || (V6NetTypeOfLan== 2)) {
			V6ToDisable = true;
		}
		V6ToDisable |= !V6;

		// Check all web selected IP address
		if(NetTypeOfLan == 0)
		{
			if (!Tool.isValidIPV4(IpAddressOfLan)) {
				cfgIPRetVal[1] = false;
			}
			else {
				if (!Tool.isValidIPV4(SubnetOfLan))
					SubnetOfLan = emptyv4;
				if (!Tool.isValidIPV4(GatewayOfLan))
					GatewayOfLan = emptyv4;
			}

			if (Redundant) {
				if (!Tool.isValidIPV4(RedundantIpAddressOfLan)) {
					cfgIPRetVal[1] = false;

				}
				else {
					if (!Tool.isValidIPV4(RedundantSubnetOfLan))
						RedundantSubnetOfLan = emptyv4;
					if (!Tool.isValidIPV4(RedundantGatewayOfLan))
						RedundantGatewayOfLan = emptyv4;
				}
			}
		}
		// For manual IPv6, the address must pass Tool.isIpFormat. A prefix length outside 0 to 128
		// becomes "0", and an invalid gateway becomes the all-zero IPv6 address.
		if ((!V6ToDisable) && (V6NetTypeOfLan == 0)) {
			if (!Tool.isIpFormat(V6IpAddressOfLan)) {
				cfgIPRetVal[1] = false;
			}
			else {
				if(!isValidV6PrefixLen(V6SubnetOfLan))
					V6SubnetOfLan = emptyv6MaskLen;
				if (!Tool.isIpFormat(V6GatewayOfLan))
					V6GatewayOfLan = emptyv6;
			}
			if (Redundant) {
				if (!Tool.isIpFormat(V6RedundantIpAddressOfLan)) {
					cfgIPRetVal[1] = false;
				}
				else {
					if(!isValidV6PrefixLen(V6RedundantSubnetOfLan))
						V6RedundantSubnetOfLan = emptyv6MaskLen;
					if (!Tool.isIpFormat(V6RedundantGatewayOfLan))
						V6RedundantGatewayOfLan = emptyv6;
				}
			}
		}

		if (!cfgIPRetVal[1])
			return false;

		try {
			// Arguments are passed as null when not applicable. IPv4 fields are null when
			// NetTypeOfLan is above 0, IPv6 fields when IPv6 is left out, and redundant fields
			// unless redundancy applies and their address family is being set.
			cfgIPRetVal[0] = device.setNetworkChannel(
				(NetTypeOfLan > 0) ? null : IpAddressOfLan,											// IPv4 address
				(NetTypeOfLan > 0) ? null : SubnetOfLan,											// Subnet mask
				(NetTypeOfLan > 0) ? null : GatewayOfLan,											// Gateway
				(V6ToDisable      ) ? null : V6IpAddressOfLan,									// IPv6 address
				(V6ToDisable      ) ? null : V6SubnetOfLan,
				(V6ToDisable      ) ? null : V6GatewayOfLan,
				((NetTypeOfLan<= 0) && Redundant) ? RedundantIpAddressOfLan : null,				// Redundant IPv4 address
				((NetTypeOfLan<= 0) && Redundant) ? RedundantSubnetOfLan    : null,				// Subnet mask
				((NetTypeOfLan<= 0) && Redundant) ? RedundantGatewayOfLan   : null,				// Gateway
				(!(V6ToDisable     ) && Redundant) ? V6RedundantIpAddressOfLan : null,				// Redundant IPv6 address
				(!(V6ToDisable     ) && Redundant) ? V6RedundantSubnetOfLan    : null,
				(!(V6ToDisable     ) && Redundant) ? V6RedundantGatewayOfLan   : null,
				phyChNo,
				NetTypeOfLan,																		// Set to manual or obtain automatically
				V6NetTypeOfLan																	// Set IPv6 to manual or obtain automatically
				);
			// For a trunk group of two or more channels, manual mode writes the same values to
			// every member except phyChNo. Automatic mode writes every member, including phyChNo,
			// with id in the IPv4 address slot and zeroed mask and gateway. Automatic mode skips
			// all members when no group ID was available.
			if (tg != null && tg.size() >= 2) {
				for (Channel channel : tg) {
					if (NetTypeOfLan == 0) { // manual
						if (channel.getPhysicalChannelNumber() != phyChNo) {
							cfgIPRetVal[0] = device.setNetworkChannel(
								(NetTypeOfLan > 0) ? null : IpAddressOfLan,											// IPv4 address
								(NetTypeOfLan > 0) ? null : SubnetOfLan,											// Subnet mask
								(NetTypeOfLan > 0) ? null : GatewayOfLan,											// Gateway
								(V6ToDisable      ) ? null : V6IpAddressOfLan,									// IPv6 address
								(V6ToDisable      ) ? null : V6SubnetOfLan,
								(V6ToDisable      ) ? null : V6GatewayOfLan,
								((NetTypeOfLan<= 0) && Redundant) ? RedundantIpAddressOfLan : null,								// Redundant IPv4 address
								((NetTypeOfLan<= 0) && Redundant) ? RedundantSubnetOfLan    : null,																		// Subnet mask
								((NetTypeOfLan<= 0) && Redundant) ? RedundantGatewayOfLan   : null,																	// Gateway
								(!(V6ToDisable     ) && Redundant) ? V6RedundantIpAddressOfLan : null,															// Redundant IPv6 address
								(!(V6ToDisable     ) && Redundant) ? V6RedundantSubnetOfLan    : null,
								(!(V6ToDisable     ) && Redundant) ? V6RedundantGatewayOfLan   : null,
								channel.getPhysicalChannelNumber(),
								NetTypeOfLan,																			// Set to manual or obtain automatically
								V6NetTypeOfLan																			// Set IPv6 to manual or obtain automatically
								);
						}
					} else { // obtain automatically
						if (id == null) continue;
						cfgIPRetVal[0] = device.setNetworkChannel(
							id,
							emptyv4,
							emptyv4,
							(V6ToDisable      ) ? null : V6IpAddressOfLan,								// IPv6 address
							(V6ToDisable      ) ? null : V6SubnetOfLan,
							(V6ToDisable      ) ? null : V6GatewayOfLan,
							!Redundant ? null : id,
							!Redundant ? null : emptyv4,
							!Redundant ? null : emptyv4,
							(!(V6ToDisable     ) && Redundant) ? V6RedundantIpAddressOfLan : null,
							(!(V6ToDisable     ) && Redundant) ? V6RedundantSubnetOfLan    : null,
							(!(V6ToDisable     ) && Redundant) ? V6RedundantGatewayOfLan   : null,
							channel.getPhysicalChannelNumber(),
							0,
							V6NetTypeOfLan																			// Set IPv6 to manual or obtain automatically
							);
					}
				}
			}
		} catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
			return false;
		}
		device.getAgent().setIOTimeout(originalTimeout);
		return true;
	}

	/**
	 * Returns "" on success or a message key. Empty entries are skipped, and any other entry that
	 * is not IPv4 rejects the whole list before anything is written.
	 */
	private String setSNTP(Device device, String [] ListSntpIP, int PollingPeriod ) {
		try {
			String[] ip = ListSntpIP;
			int pollTime = 0;
			for (int i = 0; i < ip.length; i++) {
				if ( ip[i].equals("") )
					continue;
				if (!Tool.isValidIPV4(ip[i])) {
					return "msg_invalidIPAddress";
				}
			}
			// A PollingPeriod of 0 or less is sent as -1. Any non-zero reply from setSNTPCfg is
			// treated as failure.
			if ( PollingPeriod > 0 )
				pollTime = PollingPeriod;
			else
				pollTime = -1;
			if ( device.setSNTPCfg(ip, pollTime) != 0 )
				return "systemSetting_FailSNTP";
		} catch (Exception e) {
			return "systemSetting_FailSNTP";
		}
		return "";
	}

	/**
	 * Applies controller settings in this order: validates the unique ID and name, then writes
	 * page 3/1 mode bits, then page 1/8 name and ID, then time zone and clock, then SNMP
	 * community, then SNTP. Returns "" or the first failure's key. Writes done before a failure
	 * stay in place.
	 */
	private String setController(Device device, int WritePolicy, int SyncPeriod, String UniqueID, String CtlrName,
			int OptimizePolicy, int TimeZone, String CtlrDate, JSONObject SnmpCommunity, String [] ListSntpIP, int PollingPeriod, long timeMiliSeconds, boolean isTimeModify ) {
		boolean isSameUniqueID = false;
		// A leading underscore marks the ID as unchanged. It is stripped and the remote-pair check
		// is skipped, but the value is still written to page 1/8 below.
		if ( UniqueID.startsWith("_")) {
			UniqueID = UniqueID.substring(1);
			isSameUniqueID = true;
		}
		if (!UniqueID.equalsIgnoreCase("")) {
			try {
				// The ID is hexadecimal and may not exceed 0xFFFFF. For example, "FFFFF" passes
				// while "100000" (1048576) returns "fail".
				int uid = Integer.parseInt(UniqueID, 16);
				if (uid > 0xFFFFF) {
					return "fail";
				}
			} catch (NumberFormatException nfex) {
				return "fail";
			}
		}
		// A new ID is refused while any remote media extent is the target of a remote-pair SMP,
		// using the same test as setIP.
		if ( (!UniqueID.equals("")) && (!isSameUniqueID) ) {
			ArrayList<RemoteMediaExtent> reMEs = device.dataManager.getEIObjects(41);
 			ArrayList<SMP> smps = device.dataManager.getEIObjects(32);
			SMP smp;
 			if (reMEs.size() > 0) {
				for (int k=0; k<reMEs.size(); k++) {
					for (int i = 0; i < smps.size(); i++) {
			 			smp = smps.get(i);
			 			if ((smp.getDestSMS() != null) && (smp.getDestSMS().getAffLogicalMediaId() != 0)) {
			 				if (smp.getDstSMSSubsytemUid() != 0) {
			 					if (reMEs.get(k).getDataServiceVolumeID() == smp.getDestSMS().getAffLogicalMediaId()) {
			 						return "systemSetting_CtlrIdErrTargetOfRemotePair";
			 					}
			 				}
						}
			 		}
				}
			}
		}
		// The trimmed name length is compared with page 18's limit. An empty or blank name skips
		// the check.
		if (!CtlrName.trim().equalsIgnoreCase("")) {
			int maxLen = device.getPage18().getControllerNameMaxLength();
			if (maxLen < CtlrName.trim().length()) {
				return "fail";
			}
		}

		try {
			try {
				// This parse turns an empty ID into "0". That value then counts as a non-empty ID
				// below, so 0 is written to block 9 and toReset is raised.
				int controllerUid = Integer.parseInt(UniqueID, 16);

			} catch (NumberFormatException nfex) {
				if(!UniqueID.equals("")) {
					return "fail";
				}
				UniqueID = "0";
			}

			boolean rc = false;
			boolean changed = false;
			SetPageData pageData = new SetPageData();
			long PAGE31_DataValue = 0;
			long PAGE31_DataMask = 0;
			PAGE31 page31 = device.getPage31();
			long mode = page31.getMode();
			// Bit 8 of the page-3/1 mode holds the optimization policy. For example, mode 0x101
			// with OptimizePolicy 0 yields mask 0x100 and value 0, and raises toReset.
			if( OptimizePolicy != (int)((mode & 0x100) >> 8)) {
				PAGE31_DataMask |= 0x100;
				PAGE31_DataValue |= ( (OptimizePolicy == 0) ? 0 : 0x100 );
				changed = true;
				toReset = true;
			}
			// Bit 0 holds the write policy; any non-zero WritePolicy sets it.
			if ( WritePolicy != (int)(mode & 0x1)) {
				PAGE31_DataMask |= 0x1;
				PAGE31_DataValue |= ( (WritePolicy == 0) ? 0 : 0x1 );
				changed = true;
			}
			// Bits 16 to 18 hold the sync period. Any value that differs from them is written as
			// SyncPeriod << 16, e.g. 2 gives value 0x20000 under mask 0x70000.
			if ((SyncPeriod == 0) && (((mode & 0x70000) >> 16) == 7)) {
				PAGE31_DataMask |= 0x70000;
				PAGE31_DataValue |= (SyncPeriod << 16);
				changed = true;
			}
			else if ((SyncPeriod == 1) && (((mode & 0x70000) >> 16) == 0)) {
				PAGE31_DataMask |= 0x70000;
				PAGE31_DataValue |= (SyncPeriod << 16);
				changed = true;
			}
			else if (SyncPeriod != (int)(((mode & 0x70000) >> 16))) {
				PAGE31_DataMask |= 0x70000;
				PAGE31_DataValue |= (SyncPeriod << 16);
				changed = true;
			}
			// The mask carries only the changed bits, so the other mode bits on the controller
			// keep their values. Nothing is sent when no bit changed.
			if (changed) {
				pageData.clearPageData();
				pageData.setPageNumber(3, 1);
				pageData.addDataBlock(1, PAGE31_DataMask, PAGE31_DataValue);
				try {
					device.setPageData(pageData);
				} catch ( EIException eiEx ) {
					Tool.printDebugMsg(eiEx);
					eiEx.printStackTrace();
					return "fail";
				} catch ( AgentException agEx ) {
					Tool.printDebugMsg(agEx);
					agEx.printStackTrace();
					return "fail";
				}
			}
			changed = false;
			device.getPage18();
			pageData.clearPageData();
			pageData.setPageNumber(1, 8);
			// The name goes to block 1 only when it differs from the device's current name, and
			// the trimmed form is what gets written.
			if (!CtlrName.equals(device.getControllerName())) {
				String ctlrName = CtlrName.trim();
				pageData.addDataBlock(1, 0, ctlrName);
				changed = true;
			}
			// The ID is written as a 4-byte field in block 9, and any written ID raises toReset.
			if (!UniqueID.equals("")) {
				if ( UniqueID.length() == 0 ) {
					pageData.addDataBlock(0x9, 0, 4, 0);
				} else {
					pageData.addDataBlock(0x9, 0, 4, Integer.parseInt(UniqueID, 16));
				}
				changed = true;
				toReset = true;
			}
			if (changed) {
				try {
					device.setPageData(pageData);
				} catch ( EIException eiEx ) {
					Tool.printDebugMsg(eiEx);
					eiEx.printStackTrace();
					return "fail";
				} catch ( AgentException agEx ) {
					Tool.printDebugMsg(agEx);
					agEx.printStackTrace();
					return "fail";
				}
			}
			long timeZone;
			// The incoming time-zone index is offset by 51, and -1 means the zone is not set. The
			// 12-byte block holds three 4-byte fields: 5, 0, then the zone.
			timeZone = TimeZone - 51;
			boolean tMod = false;
			if ( TimeZone != -1) {
				byte[] dataBlock = new byte[12];
				Tool.setValue(dataBlock, 5, 0, 4);
				Tool.setValue(dataBlock, 0, 4, 4);
				Tool.setValue(dataBlock, timeZone, 8, 4);
				try {
					device.setDateTime(dataBlock);
					tMod = true;
				} catch ( EIException eiEx ) {
					Tool.printDebugMsg(eiEx);
					eiEx.printStackTrace();
					return "fail";
				} catch ( AgentException agEx ) {
					Tool.printDebugMsg(agEx);
					agEx.printStackTrace();
					return "fail";
				}
			}
			if (isTimeModify) {
				if ( timeMiliSeconds != 0 ) {
					// Controller seconds are the given milliseconds divided by 1000, plus the zone
					// in quarter hours, minus getCtlrTimeOffset. For example, timeZone 32 adds
					// 32*15*60 = 28800 seconds. The block uses 4 in its first field.
					long timeInSecond = (timeMiliSeconds / 1000) + (timeZone * 15 * 60) - getCtlrTimeOffset(device)/1000;
					byte[] dataBlock = new byte[12];
					Tool.setValue(dataBlock, 4, 0, 4);
					Tool.setValue(dataBlock, 0, 4, 4);
					Tool.setValue(dataBlock, timeInSecond, 8, 4);
					try {
						device.setDateTime(dataBlock);
						tMod = true;
					} catch ( EIException eiEx ) {
						Tool.printDebugMsg(eiEx);
						eiEx.printStackTrace();
						return "fail";
					} catch ( AgentException agEx ) {
						Tool.printDebugMsg(agEx);
						agEx.printStackTrace();
						return "fail";
					}
				}
			}
			// Reaching this point raises toReset even when none of the writes above took place.
			toReset =true;
		} catch ( Exception ee ) {
			return "fail";
		}

		try {
			// A non-empty community that differs, case-insensitively, from the agent's current one
			// must be at most 20 bytes in the platform charset with no byte having its high bit
			// set. The config is written whenever the community is non-empty, even when unchanged.
			if ( !SnmpCommunity.getString("community").equals("") ) {
				if (!SnmpCommunity.getString("community").equalsIgnoreCase(device.agentConfig.getSNMPCommunity())) {
					byte[] snmpComText = SnmpCommunity.getString("community").getBytes();
					if (snmpComText.length > 20)
						return ("fail");
					for (int i = 0; i < snmpComText.length; i++) {
						if (snmpComText[i] < 0)
							return ("fail");
					}
				}
				try {
					if (!device.setSNMPCfg(SnmpCommunity)) {
						return ("systemSetting_FailSNMPCommunity");
					}
					toReset=true;
					device.initSNMPConfig();
				} catch ( Exception e ) {
					return ("systemSetting_FailSNMPCommunity");
                }
			}
		} catch ( Exception e1 ) {
			// A JSONException from getString, such as a missing "community" key, is only printed,
			// and the method moves on to SNTP.
			e1.printStackTrace();
		}

		try {
			int pollTime = 0;
			if ( PollingPeriod > 0 )
				pollTime = PollingPeriod;
			else
				pollTime = -1;
			// SNTP is written only when the poll time differs from the agent's current one. Empty
			// list entries are allowed, and a non-zero setSNTPCfg reply fails only when
			// PollingPeriod is not exactly -1.
			if (device.agentConfig.getSNTPPollTime() != pollTime) {
				String[] ip = ListSntpIP;

				for ( int i = 0; i < ip.length; i++) {
					if( (!Tool.isValidIPV4(ip[i])) && (!ip[i].equals("")) )	{
						return "fail";
					}
				}
				if ( device.setSNTPCfg(ip, pollTime) != 0 ) {
					if ( PollingPeriod != -1 )
						return "systemSetting_FailSNTP";
				}
				device.initSNTPConfig();
				return "";
			}

		} catch (Exception e) {
			return "systemSetting_FailSNTP";
		}
		return "";
	}

	/**
	 * Returns, in milliseconds, the controller's zone offset at its clock time minus the local JVM
	 * zone offset now. getTime() supplies seconds at index 0 and quarter hours at index 1. Any
	 * failure, including a wrong element type, yields 0.
	 */
	public int getCtlrTimeOffset(Device device) {
        int def = 0;
        try {
            Vector data = device.getTime();
            long dateTime = (Long) data.get(0) * 1000;
            int tz = (Integer) data.get(1);
            String timeZone = "GMT" + getTimeZoneString(tz);
            TimeZone tzRemote = TimeZone.getTimeZone(timeZone);
            TimeZone tzLocal = TimeZone.getDefault();
            // For example, a controller at zone 32 ("GMT+08:00") against a local UTC zone gives
            // 28800000.
            def = tzRemote.getOffset(dateTime) - tzLocal.getOffset(new java.util.Date().getTime());
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Formats a signed quarter-hour count as an offset suffix: -22 gives "-05:30" and 32 gives
     * "+08:00". Only the hour is zero-padded, and minutes come out as 00, 15, 30 or 45.
     */
    public String getTimeZoneString(int tz) {
        String timeZone;
        if (tz < 0) {
            timeZone = "-";
            tz *= -1;
        }
        else
            timeZone = "+";
        timeZone = timeZone + (((tz / 4) < 10) ? "0" : "") + Integer.toString(tz / 4) + ":" + (((tz % 4) == 0) ? "00" : Integer.toString((tz % 4) * 15));
        return timeZone;
    }

	/**
	 * Channel numbers arrive as decimal strings. Adding requires at least two and then reloads the
	 * channels. A parse error while adding throws out of this method, because the parse is outside
	 * the try.
	 */
	private boolean setTrunkGroup(Device device, String[] TrunkGroup, boolean isDelete) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		int [] candi = null;
		String [] channelNo = TrunkGroup;
		if ( !isDelete ) {
			for (int i = 0; i < channelNo.length; i++) {
				int logChNum = Integer.parseInt(channelNo[i]);
				ret.add(logChNum);
			}
			if (ret.size()<2)
				return false;
			candi = new int [ret.size()];
			for ( int i = 0; i < candi.length; i++)
			{
				candi[i] = ret.get(i).intValue();
			}
			try {
				device.createTrunkGroup(candi);
				device.initAllChannels();
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
		else {
			try {
				int[] delChls = new int[channelNo.length];
				for (int i=0;i<delChls.length;i++) {
					delChls[i] = Integer.parseInt(channelNo[i]);
				}
				// deleteTrunkGroup returns -1 for failure, and 1 additionally raises toReset.
				// Channels are reloaded after any non-failure result.
				int success = device.deleteTrunkGroup(delChls);
				if (success == -1) {
					return false;
				}
				else {
					if ( success == 1 ) {
						toReset = true;
					}
				}
				device.initAllChannels();
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * An address that fails the IPv4 check but passes the IPv6 one is sent as IPv6. On add, an
	 * address that is neither is refused, while delete sends whatever was given. After each write
	 * the device's reset flag is consumed into toReset.
	 */
	private boolean setISNSIP(Device device, String ip, boolean isDelete) {
        boolean isIPV6 = (!Tool.isValidIPV4(ip)) && (QuickFunc.isIPv6Address(ip));
		if (!isDelete) {
			if ( (!Tool.isValidIPV4(ip)) && (!QuickFunc.isIPv6Address(ip)) )
				return false;
			try {
				device.setPageData(device.getPage69().getAddIPPageData(isIPV6, ip));
				if (device.getAndClearShouldResetFlag())
					toReset = true;
				return true;
			} catch (Exception ee) {
				Tool.printDebugMsg(ee);
				return false;
			}
		}
		else {

			try {
				device.setPageData(device.getPage69().getDelIPPageData(isIPV6, ip));
				if (device.getAndClearShouldResetFlag())
					toReset = true;
				return true;
			} catch (Exception ee) {
				Tool.printDebugMsg(ee);
				return false;
			}
		}
	}

	/**
	 * Walks page 24's protocols. For each supported protocol whose id matches a parameter, page
	 * 2/4 block 1 bit 1 is written only when the requested state differs from isEnable(). The
	 * protocol's index goes in byte 0 of the 4-byte specific parameter.
	 */
	public boolean setNetworkProtocol(Device device,int HTTP,int HTTPS,int PriAgentDiscovery,int DHCP,int AllProtocols,int Ping,int SSH,int FTP,int SNMP,int TELNET,int PriAgentSSL,int PriAgent) {
		try {
			Collection protocals = device.getPage24().getProtocals();
			NetworkProtocal protocal = null;
			for (Iterator i = protocals.iterator(); i.hasNext();) {
				protocal = (NetworkProtocal)i.next();
				SetPageData pageData = new SetPageData();
				if(protocal.isSupport() && protocal.getId().equals("HTTP"))
				{
					byte[] specBlock = new byte[4];
					// For example, HTTP 1 while HTTP is disabled sends value 0x2 under mask 0x2,
					// and HTTP 1 while already enabled sends nothing.
					if ( HTTP != -1 && protocal.isEnable() != (HTTP !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((HTTP ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("HTTPS"))
				{
					byte[] specBlock = new byte[4];
					if ( HTTPS != -1 && protocal.isEnable() != (HTTPS !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((HTTPS ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("PriAgentDiscovery"))
				{
					byte[] specBlock = new byte[4];
					if ( PriAgentDiscovery != -1 && protocal.isEnable() != (PriAgentDiscovery !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((PriAgentDiscovery ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("DHCP"))
				{
					byte[] specBlock = new byte[4];
					if ( DHCP != -1 && protocal.isEnable() != (DHCP !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((DHCP ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("AllProtocols"))
				{
					byte[] specBlock = new byte[4];
					if ( AllProtocols != -1 && protocal.isEnable() != (AllProtocols !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((AllProtocols ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("Ping"))
				{
					byte[] specBlock = new byte[4];
					if ( Ping != -1 && protocal.isEnable() != (Ping !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((Ping ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("SSH"))
				{
					byte[] specBlock = new byte[4];
					if ( SSH != -1 && protocal.isEnable() != (SSH !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((SSH ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("FTP"))
				{
					byte[] specBlock = new byte[4];
					if ( FTP != -1 && protocal.isEnable() != (FTP !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((FTP ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("SNMP"))
				{
					byte[] specBlock = new byte[4];
					if ( SNMP != -1 && protocal.isEnable() != (SNMP !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((SNMP ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("TELNET"))
				{
					byte[] specBlock = new byte[4];
					if ( TELNET != -1 && protocal.isEnable()!= (TELNET != 0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((TELNET ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("PriAgentSSL"))
				{
					byte[] specBlock = new byte[4];
					if ( PriAgentSSL != -1 && protocal.isEnable() != (PriAgentSSL !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((PriAgentSSL ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
				else if(protocal.isSupport() && protocal.getId().equals("PriAgent"))
				{
					byte[] specBlock = new byte[4];
					if ( PriAgent != -1 && protocal.isEnable() != (PriAgent !=0) ) {
						pageData.clearPageData();
						pageData.setPageNumber(0x2, 0x4);
						pageData.addDataBlock(0x1, 0x2, ((PriAgent ==1)?0x2:0x0));
						specBlock[0] = (byte)protocal.getIndex();
						pageData.setSpecificParameter(specBlock);
						device.setPageData(pageData);
					}
				}
			}
			// The first failed write throws out of the loop, so protocols later in the collection
			// are not written, and earlier writes remain in place.
			return true;
		}
		catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a 52-byte UPS block. Bytes 0 to 3 hold 1 when UPSEnable is above 0. Bytes 4 to 7 hold
	 * an IPv4 address for iptype 1, or bytes 4 to 19 an IPv6 address for iptype 2. The community
	 * starts at byte 20. The block is sent with 0x1 and 13 for the given descriptor.
	 */
	private boolean setUPSip(Device device, int UPSEnable, String ip, int iptype, String SnmpCommunity, int Descriptor) {
		byte[] iputData= new byte[52];
		byte[] ipData = new byte[16];
		byte[] ipv4Data= new byte[4];
		try {
			if(UPSEnable > 0){
				Tool.setValue(iputData,0x1,0,4);
			}
			if(iptype==1){
				// getByName also accepts host names and may resolve them. For iptype 2, an IPv4
				// literal yields 4 bytes, so the 16-byte copy throws and the method returns false.
				ipv4Data = InetAddress.getByName(ip).getAddress();
				System.arraycopy(ipv4Data,0,iputData,0x4,0x4);
			}
			else if(iptype==2){
				ipData = InetAddress.getByName(ip).getAddress();
				System.arraycopy(ipData,0,iputData,0x4,16);
			}
			// Uses the platform charset. A community longer than 32 bytes overruns the 52-byte
			// block, which throws and returns false.
			System.arraycopy(SnmpCommunity.getBytes(), 0, iputData, 20, SnmpCommunity.getBytes().length);
			device.setUPSDeviceConfiguration(0x1, Descriptor, 13, iputData);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Finds the SAFTE device with the given descriptor among units of type code 2 whose
	 * controllerState bit 1 is clear. It then writes the lower and upper thresholds for a type-5
	 * voltage or type-3 temperature sensor. Any other type returns false.
	 */
	public boolean setThreshold(Device device, Double SAFTEMin, Double SAFTEMax, int SAFTEDescriptor) {
		try {
			SAFTEDevice tmp = null;
			SAFTEUnit unit= null;
			try
			{
				for(Iterator i = device.SAFTEDevices.keySet().iterator(); i.hasNext();)
				{

					unit = (SAFTEUnit) i.next();
					if ( unit.typeCode == 2 && ((unit.controllerState >> 1) & 1) != 1 ) {
						int tmpDevCount = 0;
						for(Iterator devs = ((CopyOnWriteArrayList)device.SAFTEDevices.get(unit)).iterator(); devs.hasNext();)
						{
							tmp = (SAFTEDevice) devs.next();
							tmpDevCount++;
							if ( tmp.descriptor == SAFTEDescriptor )
								break;
						}
						if ( tmp.descriptor == SAFTEDescriptor )
							break;
					}
				}
			} catch (Exception ex){
			}
			if ( tmp.typeCode == 5 ) {
				VoltageSensor dev = (VoltageSensor) tmp;
				float[] data = dev.getVoltageThreshold();
            	float min = 0;
            	float max = 0;
            	boolean inValid = false;
            	try {
            		min = SAFTEMin.floatValue();
            		max = SAFTEMax.floatValue();
            		// A bound of -1 skips the range check. Otherwise min must lie between data[1]
            		// and data[0], and max between data[5] and data[4], inclusive.
            		if (((min != -1) && !((min >= data[1]) && (min <= data[0]))) || ((max != -1) && !((max >= data[5]) && (max <= data[4])))) {
            			inValid = true;
            		}
            	} catch (NumberFormatException ex) {
            		inValid = true;
            	}
            	if (inValid) {
            		return false;
            	}
            	// Bounds above 1 are scaled by 1000 and divided by voltageUnit, e.g. 12.0 with
            	// voltageUnit 10 gives 1200. Bounds of 1 or less, including -1, are sent
            	// truncated.
            	int lower = (int) min;
    			if (min > 1) {
    				lower = (int) ((min * 1000) / dev.voltageUnit);
    			}
	            // set minVolt
	            device.setDeviceConfiguration( 1, dev.descriptor, 1, lower);
	            // The device's cached bound is updated only after its configuration write has
	            // returned, and the lower bound is sent before the upper one.
	            dev.setMinVoltageThreshold(min);

	            //set max volt
            	int upper = (int) max;
    			if (max > 1) {
    				upper = (int) ((max * 1000) / dev.voltageUnit);
    			}
	            device.setDeviceConfiguration( 1, dev.descriptor, 2, upper);
	            dev.setMaxVoltageThreshold(max);

	            return true;

			} else if ( tmp.typeCode == 3 ) {
				TemperatureSensor dev = (TemperatureSensor) tmp;
                float[] data = dev.getTemperatureThreshold();
            	float min = 0;
            	float max = 0;
            	boolean inValid = false;
            	try {
            		min = SAFTEMin.floatValue();
            		max = SAFTEMax.floatValue();
            		if (((min != -1) && !((min >= data[1]) && (min <= data[0]))) || ((max != -1) && !((max >= data[5]) && (max <= data[4])))) {
            			inValid = true;
            		}
            	} catch (NumberFormatException ex) {
            		inValid = true;
            	}
            	if (inValid) {
            		return false;
            	}

            	int lower = (int) min;
    			// The lower bound is converted only when it is at least
    			// getMinLowTemperatureThreshold(), and the upper bound only when it is above 1.
    			// For example, 50 with tempUnit 100 gives ((50+273)*1000)/100 = 3230.
    			if (min >= dev.getMinLowTemperatureThreshold()) {
    				lower = (int) (((min + 273) * 1000) / dev.tempUnit);
    			}
	            device.setDeviceConfiguration( 1, dev.descriptor, 1, lower);
	            dev.setMinTemperatureThreshold(min);

	            // set max temp
            	int upper = (int) max;
    			if (max > 1) {
    				upper = (int) (((max + 273) * 1000) / dev.tempUnit);
    			}
	            device.setDeviceConfiguration( 1, dev.descriptor, 2, upper );
	            dev.setMaxTemperatureThreshold(max);
	            return true;
			} else {
				return false;
			}
		} catch ( Exception ex ) {
			Tool.printDebugMsg(ex);
            ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the termination for port 0, then port 1, and then the baud rate for port 0, then port
	 * 1. -1 skips a setting, and any failed attempt makes the result false.
	 */
	private boolean setRs232(Device device, int rs232BuadIndex1, int rs232Emulation1, int rs232BuadIndex2, int rs232Emulation2){
		// each setting is applied separately so that one failure does not stop the others
		boolean ret = true;
		if(rs232Emulation1!=-1){
			try
			{
				device.setRs232Termination(0, rs232Emulation1);
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				ret = false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				ret = false;
			}
		}
		if(rs232Emulation2!=-1){
			try
			{
				device.setRs232Termination(1, rs232Emulation2);
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				ret = false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				ret = false;
			}
		}
		if(rs232BuadIndex1!=-1){
			try
			{
				device.setRs232Baudrate(0, rs232BuadIndex1);
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				ret = false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				ret = false;
			}
		}
		if(rs232BuadIndex2!=-1){
			try
			{
				device.setRs232Baudrate(1, rs232BuadIndex2);
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				ret = false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}
	/**
	 * Writes page 5/2 block 6 with the given mask and value, then refreshes the page object
	 * fetched before the write. An EIException or AgentException returns false.
	 */
	private boolean ApplySetting(Device device, int mask ,int mode){
		PAGE52 page = device.getPage52();
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();
		pageData.setPageNumber(0x5, 0x2);
		pageData.addDataBlock(0x6, mask, mode);

		try
		{
			device.setPageData(pageData);
			page.refreshData();
			return true;
		}
		catch ( EIException eiEx )
		{
			Tool.printDebugMsg(eiEx);
			eiEx.printStackTrace();
			return false;
		}
		catch(AgentException agEx)
		{
			Tool.printDebugMsg(agEx);
			agEx.printStackTrace();
			return false;
		}


	}
	/**
	 * Starts from getCurrentRedundantConMode() and edits bits: 0x1 and 0x8 for write policy, 0x100
	 * controller assign, 0x200 LD assign, 0x10 adaptive, 0x4 remote, 0x4000 controller reduction.
	 * Values other than those tested leave a bit unchanged. needReset is not read.
	 */
	public boolean setRedundant(Device device, int RedundantWritePolicy ,int CtlrAssign, int LdAssign, int AdaptivePolicy, int RemoteRedundant, int hasRedundantWritePolicy3item, int controllerReduction, boolean needReset)
	{

			// get current redundant controller mode flags
			int ModeFlags = device.getPage52().getCurrentRedundantConMode();

			int tempModeFlags = ModeFlags;
			// With the three-item policy, 0 clears both 0x1 and 0x8, 1 sets both, and 2 sets only
			// 0x1. Otherwise 0 sets 0x8 and 1 clears it.
			if(hasRedundantWritePolicy3item == 1) {// redundant write policy -- 3 items
				if ( RedundantWritePolicy == 0 ){
						ModeFlags &= (~0x1);
						ModeFlags &= (~0x8);
				}
				else if (RedundantWritePolicy == 1) {
						ModeFlags |= 0x1;
						ModeFlags |= 0x8;
				}
				else if (RedundantWritePolicy == 2) {
						ModeFlags |= 0x1;
						ModeFlags &= (~0x8);
				}
			}
			else {
				if ( RedundantWritePolicy == 0 ){
						ModeFlags |= 0x8;
				}
				else if (RedundantWritePolicy == 1) {
						ModeFlags &= (~0x8);
				}
			}

			// CtlrAssign is inverted relative to the other flags: 1 clears 0x100 and 0 sets it.
			if (CtlrAssign == 1)
				ModeFlags &= (~0x100);
			else if (CtlrAssign == 0)
				ModeFlags |= (0x100);

			if (LdAssign != -1)
			{
				if (LdAssign == 0)
					ModeFlags &= (~0x200);
				else if (LdAssign == 1)
					ModeFlags |= (0x200);

			}
			if ( AdaptivePolicy == 0 )
				ModeFlags &= (~0x10);
			else if ( AdaptivePolicy == 1 )
				ModeFlags |= (0x10);
			if ( RemoteRedundant != -1)
			{
				if ( RemoteRedundant == 0 )
					ModeFlags &= (~0x4);
				else if ( RemoteRedundant == 1 )
					ModeFlags |= (0x4);
			}

			if ( controllerReduction == 0 )
				ModeFlags &= (~0x4000);
			else if ( controllerReduction == 1 )
				ModeFlags |= 0x4000;

			// When no bit changed, nothing is written and toReset keeps its earlier value.
			if ( ModeFlags != tempModeFlags ) {
				// The mask holds only the flipped bits, e.g. old 0x108 and new 0x009 give 0x101.
				// With the three-item policy 0x9 is always added, so both write-policy bits are
				// resent.
				int maskVal = ModeFlags ^ tempModeFlags;
				if(hasRedundantWritePolicy3item == 1) {
					maskVal |= 0x9;
					if ( ApplySetting(device, maskVal, ModeFlags) ){
						// This assigns rather than ORs, so a false device flag clears toReset.
						toReset =  device.getAndClearShouldResetFlag();
						return true;
					} else {
						return false;
					}
				}
				else {
					if ( ApplySetting(device, maskVal, ModeFlags) ){
						toReset =  device.getAndClearShouldResetFlag();
						return true;
					} else {
						return false;
					}
				}

			}
			else {
				return true;
			}

	}
	/**
	 * Writes every trigger bit of page 5/1 block 8 under mask 0xFF: Controller 0x1, Bbu 0x2, Ups
	 * 0x4, Power 0x8, Fan 0x10, TemperatureChecked 0x20. A parameter other than 1 clears its bit.
	 * When the check is on, Temperature goes in the low four bits of block 0xC.
	 */
	boolean setTrigger(Device device, int Controller, int Bbu, int Ups, int Power, int Fan, int Temperature, int TemperatureChecked )
	{
		boolean changed = false;
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();

		pageData.setPageNumber(0x5, 0x1);
		int dataValue = 0;
		dataValue |= (Controller == 1)? 0x1:0;
		dataValue |= (Bbu == 1)? 0x2:0;
		dataValue |= (Ups == 1)? 0x4:0;
		dataValue |= (Power == 1)? 0x8:0;
		dataValue |= (Fan == 1)? 0x10:0;
		dataValue |= (TemperatureChecked == 1)? 0x20:0;
		pageData.addDataBlock(0x8, 0xFF, dataValue);

		try {
			if ( TemperatureChecked == 1 ) {
				pageData.addDataBlock(0xC, 0xF, Temperature);
			}
			device.setPageData(pageData);
		} catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
			return false;
		}
		changed = true;
		return changed;
	}
	/**
	 * Writes page 4/1: rebuild priority (block 2), verify bits (3), response timeout (4) and block
	 * 5. It then writes page 3/1 block 2 for read-ahead. -1 leaves a field alone, and the result
	 * is true when anything was queued and every write succeeded.
	 */
	boolean setDiskAraray(Device device, int RebuildPriority ,int VerifyOnInit, int VerifyOnRebuild, int VerifyOnNormal, int MaxResponseTimeout, int AvOpt, int ReadAhead)
	{
		boolean setRebuildPriority = (RebuildPriority != -1)? true : false;
		boolean setVerifyOnInit = (VerifyOnInit != -1)? true : false;
		boolean setVerifyOnRebuild = (VerifyOnRebuild != -1)? true : false;
		boolean setVerifyOnNormal = (VerifyOnNormal != -1)? true : false;
		boolean setMaxResponseTimeout = (MaxResponseTimeout != -1)? true : false;
		boolean setAvOpt = (AvOpt != -1)? true : false;
		boolean setReadAhead = (ReadAhead != -1)? true : false;
		PAGE41 page = device.getPage41();
		PAGE31 page31 = device.getPage31();
		int flag = page.getWriteVeriMode();

		boolean changed = false;
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();

		pageData.setPageNumber(0x4, 0x1);

		if(setRebuildPriority)
		{
			pageData.addDataBlock(2, 0, RebuildPriority);
			changed = true;
		}

		// Unset verify flags take the current bits from getWriteVeriMode(): normal is bit 0, init
		// bit 1, rebuild bit 2. For example, flag 0x5 with VerifyOnInit 1 differs, and sends 0x7
		// under mask 0x7.
		VerifyOnNormal = (VerifyOnNormal == -1)? (flag & 0x1) : (VerifyOnNormal);
		VerifyOnInit = (VerifyOnInit == -1)? ((flag & 0x2) >> 1) : (VerifyOnInit);
		VerifyOnRebuild = (VerifyOnRebuild == -1)? ((flag & 0x4) >> 2) : (VerifyOnRebuild);
		if(VerifyOnNormal != (flag & 0x1) ||
				VerifyOnInit != ((flag & 0x2) >> 1) ||
				VerifyOnRebuild != ((flag & 0x4) >> 2)) {
			int dataValue = VerifyOnNormal | (VerifyOnInit << 1) | (VerifyOnRebuild << 2);
			pageData.addDataBlock(3, 0x7, dataValue);
			changed = true;
		}
		if(setMaxResponseTimeout)
		{
			ValidValueList lst = null;
			int baseIdx = 0;
			try
			{
				// The timeout is sent as an index offset by the value list's base index, e.g. base
				// 1 and index 3 send 4. If the list lookup fails the base stays 0.
				lst = device.getPageDataValueList(4, 1, 4);
				baseIdx = lst.getBaseIndex();
			}
			catch(Exception e) {}

			int dataValue = baseIdx + MaxResponseTimeout;
			pageData.addDataBlock(4, 0, dataValue);
			changed = true;
		}

		if(setAvOpt)
		{
			pageData.addDataBlock(5, 0, AvOpt);
			changed = true;
		}

		if(changed)
		{
			try
			{
				device.setPageData(pageData);
				page = (PAGE41) page.refreshData();
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				return false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				return false;
			}
		}

		boolean changed_readAhead = false;
		// The same SetPageData is reused for page 3/1, so it is cleared first to drop the page-4/1
		// blocks.
		pageData.clearPageData();

		pageData.setPageNumber(0x3, 0x1);

		if(setReadAhead)
		{
			// Read-ahead occupies the low four bits of block 2.
			pageData.addDataBlock(2, 0xF, ReadAhead);
			changed_readAhead = true;
		}


		if(changed_readAhead)
		{
			try
			{
				device.setPageData(pageData);
				page31 = (PAGE31) page31.refreshData();
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				return false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				return false;
			}
		}
		// Returns true when anything was queued and written.
		if ( changed || changed_readAhead)
			return true;
		else
			return false;
	}
	/**
	 * Writes page 6/2: blocks 2 to 9 for each timing argument that is not -1, plus block 1 mode
	 * bits when a mode setting differs. Power-saving idle and sleep schedules are applied
	 * afterwards as separate tasks.
	 */
	boolean setDriveSide(Device device, int MotorSpinup ,int DelayWrite, int Smart, int AssignGlobalSpare, int DiskAccessDelayTime, int DriveCheckPeriod
			, int MaxTagCount, int ScsiIoTimeout, int SesCheckPeriod, int SwapCheckPeriod, int DriveSpindown, int PowerSavingIdleTime, int PowerSavingSleepTime
			, int PreventionOfNonSEDDrive, int SSDLifeRemainingNotification )
	{
		boolean rc = false;

		boolean changed = false;
		boolean setMotorSpinup = (MotorSpinup != -1)? true : false;
		boolean setDelayWrite = (DelayWrite != -1)? true : false;
		boolean setSmart = (Smart != -1)? true : false;
		boolean setAssignGlobalSpare		= (AssignGlobalSpare	                !=	-1	)? true	:	false;
		boolean setDiskAccessDelayTime 		= (DiskAccessDelayTime					!=	-1	)? true	:	false;
		boolean setDiskAccessDelayTimee		= (DiskAccessDelayTime					!=	-1	)? true	:	false;
		boolean setMaxTagCount 				= (MaxTagCount							!=	-1	)? true	:	false;
		boolean setScsiIoTimeout 			= (ScsiIoTimeout						!=	-1	)? true	:	false;
		boolean setSesCheckPeriod			= (SesCheckPeriod						!=	-1	)? true	:	false;
		boolean setSwapCheckPeriod			= (SwapCheckPeriod						!=	-1	)? true	:	false;
		boolean setDriveSpindown			= (DriveSpindown						!=	-1	)? true	:	false;
		boolean setPowerSavingIdleTime 		= (PowerSavingIdleTime					!=	-1	)? true	:	false;
		boolean setPowerSavingSleepTime		= (PowerSavingSleepTime					!=	-1	)? true	:	false;
		boolean setDriveCheckPeriod 		= (DriveCheckPeriod						!=	-1	)? true	:	false;
		boolean setPreventionOfNonSEDDrive  = (PreventionOfNonSEDDrive				!=	-1	)? true	:	false;
		boolean setSSDLifeRemainingNotification = (SSDLifeRemainingNotification		!=	-1	)? true	:	false;
		// Power-saving arguments are not part of changed; they only count through
		// changePowerSaving below.
		changed = setMotorSpinup | setDelayWrite | setSmart | setAssignGlobalSpare | setDiskAccessDelayTime
				| setDiskAccessDelayTimee | setMaxTagCount | setScsiIoTimeout | setSesCheckPeriod | setSwapCheckPeriod
				| setDriveSpindown | setDriveCheckPeriod | setPreventionOfNonSEDDrive | setSSDLifeRemainingNotification;


		PAGE62 page = device.getPage62();
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();
		pageData.setPageNumber(0x6, 0x2);
		if ( setDiskAccessDelayTime)
			pageData.addDataBlock(2, 0, DiskAccessDelayTime);
		if ( setMaxTagCount)
		{
			pageData.addDataBlock(3, 0, MaxTagCount);
			// Max tag count and SCSI I/O timeout changes raise toReset.
			toReset = true;
		}
		if ( setScsiIoTimeout )
		{
			pageData.addDataBlock(4, 0, ScsiIoTimeout);
			toReset = true;
		}

		if ( setDriveCheckPeriod )
			pageData.addDataBlock(0x5, 0, DriveCheckPeriod);
		if ( setSesCheckPeriod )
			pageData.addDataBlock(0x6, 0, SesCheckPeriod);
		if ( setSwapCheckPeriod )
			pageData.addDataBlock(0x7, 0, SwapCheckPeriod);
		// The spindown block is added only when the firmware reports the "Drv_Side_SpinDown"
		// feature.
		if(device.isFwSupport("Drv_Side_SpinDown", device.getFWVersion())) {
			if (setDriveSpindown)
				pageData.addDataBlock(0x8, 0, DriveSpindown);
		}
		if(setSSDLifeRemainingNotification){
			pageData.addDataBlock(0x9, 0, SSDLifeRemainingNotification);
		}

		long mode = page.getMode();
		// The SMART setting spans bits 16-17 plus bit 19. For example, mode 0xA0000 gives 2 + 1*4
		// = 6, and writing Smart 6 puts 6&3 = 2 at bit 16 and bit 2 of Smart at bit 19.
		int smartMode = (((int)mode  & 0x30000	)	>> 16) + (((int)mode  & 0x80000	)	>> 19) * 4;
		// -1 arguments are replaced by their current bits, so block 1 resends existing values:
		// motor spin-up bit 0, global spare bit 18, delay write bit 2, non-SED prevention bit 5.
		MotorSpinup					=   (MotorSpinup	 == -1)? (int)mode  & 0x1		: MotorSpinup	;
		Smart						=   (Smart	 == -1)? smartMode									: Smart	;
		AssignGlobalSpare					=   (AssignGlobalSpare	 == -1)? ((int)mode  & 0x40000	)	>> 18			: AssignGlobalSpare	;
		DelayWrite					=   (DelayWrite	 == -1)? ((int)mode  & 0x4	)	>> 2			: DelayWrite	;
		PreventionOfNonSEDDrive		=   (PreventionOfNonSEDDrive	 == -1)? ((int)mode  & 0x20)	>> 5			: PreventionOfNonSEDDrive	;

		// A delay-write difference only counts when spindown is supported, because only then is
		// bit 2 included in the value and mask.
		if (	(MotorSpinup != ((int)mode & 0x1)) ||
				(Smart != smartMode) ||
				(AssignGlobalSpare != (((int)mode  & 0x40000	)	>> 18)) ||
				(device.isFwSupport("Drv_Side_SpinDown", device.getFWVersion()) && (DelayWrite != (((int)mode & 0x4)	>> 2))) ||
				(PreventionOfNonSEDDrive != (((int)mode & 0x20)	>> 5 ))
				) {
			long dataValue = 0;
			if ( device.isFwSupport("Drv_Side_SpinDown", device.getFWVersion()) ){
				dataValue =   MotorSpinup |
						(((Smart & 3) << 16) | ((Smart & 4) >> 2 << 19 ) )|
						((AssignGlobalSpare) << 18 ) | DelayWrite << 2;
			}else {
				dataValue =  MotorSpinup | ((Smart & 3) << 16) | ((Smart & 4) >> 2 << 19) | (AssignGlobalSpare) << 18;
			}
			long dataMask = 0;
			// The non-SED prevention bit 0x20 enters mask and value only when the device supports
			// self-encrypting drives and the license check passes.
			if ( device.isSelfEncryptDriveSupport() && QuickFunc.isSelfEncryptDeviceLicenseSupport(device) ){
				dataMask |= 0x20;
				dataValue |= (PreventionOfNonSEDDrive << 5);
			}
			// Mask 0xF0000 covers bits 16 to 19 and 0x70000 bits 16 to 18, so SMART bit 19 is
			// written only with isSupportSMARTSafeFail(). The low part 0x5 adds bit 2 only with
			// spindown support.
			if ( device.isSupportSMARTSafeFail() ) {
				if ( device.isFwSupport("Drv_Side_SpinDown", device.getFWVersion()) )
					pageData.addDataBlock(1, 0xF0005 | dataMask, dataValue );
				else
					pageData.addDataBlock(1, 0xF0001 | dataMask, dataValue );
			} else {
				if ( device.isFwSupport("Drv_Side_SpinDown", device.getFWVersion()) )
					pageData.addDataBlock(1, 0x70005 | dataMask, dataValue );
				else
					pageData.addDataBlock(1, 0x70001 | dataMask, dataValue );
			}
			if (device.isFwSupport("Drv_Side_SpinDown", device.getFWVersion()) && (DelayWrite != (((int)mode & 0x4)	>> 2)))
				toReset = true;
		}

		// toReset is raised on any self-encrypting-drive device, whether or not a mode bit
		// changed.
		if(device.supportSelfEncryptDrive() && device.isSelfEncryptDriveSupport()){
			toReset = true;
		}

		if(changed)
		{
			try
			{
				device.setPageData(pageData);
			}
			catch ( EIException eiEx )
			{
				Tool.printDebugMsg(eiEx);
				eiEx.printStackTrace();
				return false;
			}
			catch(AgentException agEx)
			{
				Tool.printDebugMsg(agEx);
				agEx.printStackTrace();
				return false;
			}
		}
		// Power saving is handled only when both value lists can be read. For each of idle and
		// sleep, an existing global task is cleared when its identifier is not -1. setPowerSaving
		// is then called with 0, 3 for the idle index or 0, 2 for the sleep index, followed by 18.
		if(isSupportPowerSaving(device))
		{
			int idleTimeIndex = 0;
			int sleepTimeIndex = 0;
			int [] argv = new int [0];
			boolean changePowerSaving = false;
			idleTimeIndex = PowerSavingIdleTime;
			sleepTimeIndex = PowerSavingSleepTime;


			if(setPowerSavingIdleTime)
			{
				try{
					device.initPowerSavingTaskParameter();
					// A sequence number of -1 skips that change and only prints to standard error.
					// Agent and EI errors are printed and do not affect the return value.
					if(device.getScheduledTaskSeqNumber() != -1)
					{
						if(	device.powerSavingGlobalIdleIdentifier !=-1)
							device.clearScheduledTask(device.powerSavingGlobalIdleIdentifier);
						device.setPowerSaving(0, 3, idleTimeIndex, 18, argv);
						changePowerSaving = true;
						device.initPowerSavingTaskParameter();
					}
					else{
						System.err.println("[Morgan Test] Can't Get Correct Sequence Number !");
					}
				}
				catch(AgentException e1) {
					e1.printStackTrace();
				}
				catch(EIException e1) {
					e1.printStackTrace();
				}
			}

			if(setPowerSavingSleepTime)
			{
				try{
					device.initPowerSavingTaskParameter();
					if(device.getScheduledTaskSeqNumber() != -1)
					{
						if(	device.powerSavingGlobalSleepIdentifier !=-1)
							device.clearScheduledTask(device.powerSavingGlobalSleepIdentifier);
						device.setPowerSaving(0, 2, sleepTimeIndex, 18, argv);
						changePowerSaving = true;
						device.initPowerSavingTaskParameter();
					}
					else{
						System.err.println("[Morgan Test] Can't Get Correct Sequence Number !");
					}
				}
				catch(AgentException e1) {
					e1.printStackTrace();
				}
				catch(EIException e1) {
					e1.printStackTrace();
				}
			}
			changed |= changePowerSaving;
		}
		return changed;
	}

	/**
	 * True only when getPowerSavingValueList(15, 2) and (15, 3) both return without throwing; the
	 * returned lists are discarded.
	 */
	private boolean isSupportPowerSaving(Device device) {
		boolean powerSaving = true;
		int rv[] = null;
		try
		{
			rv = device.getPowerSavingValueList(15, 2);
			rv = device.getPowerSavingValueList(15, 3);
		} catch ( Exception Ex ) {
			powerSaving = false;
		}
		return powerSaving;
	}

	/**
	 * Each argument that is not -1 is sent as its own page 6/1 write, and after each successful
	 * write the device's reset flag is ORed into toReset. A failed write is logged and clears ret
	 * while the remaining writes still run. Returns true only if something was requested and no
	 * write failed.
	 */
	public boolean setHostSide(Device device, int TagReserve ,int MaxQueue, int LunPerID, int FibreOpt, int LoginAuth,int JumboFrameEn
			,int PeriType ,int PeriQualifier,int DevSupportRemovMe,int LunAppli , int CylinderHeadSector, int MaxConcurrentHostLun)
	{
		boolean ret = true;

		boolean changed = false;

		boolean setMaxQueue		= (MaxQueue		!= -1)? true : false;
		boolean setLunPerID			= (LunPerID			!= -1)? true : false;
		boolean setFibreOpt			= (FibreOpt			!= -1)? true : false;
		boolean setLoginAuth		= (LoginAuth		!= -1)? true : false;
		boolean setJumboFrameEn		= (JumboFrameEn		!= -1)? true : false;
		boolean setPeriType			= (PeriType			!= -1)? true : false;
		boolean setPeriQualifier	= (PeriQualifier	!= -1)? true : false;
		boolean setDevSupportRemovMe= (DevSupportRemovMe!= -1)? true : false;
		boolean setLunAppli			= (LunAppli			!= -1)? true : false;
		boolean setCylinderHeadSector=(CylinderHeadSector!=-1)? true: false;
		boolean setMaxConcurrentHostLun = (MaxConcurrentHostLun != -1)? true : false;
		boolean setTagReserve		= (	TagReserve		!= -1)? true : false;

		changed =  setMaxQueue | setLunPerID
				| setFibreOpt | setLoginAuth | setJumboFrameEn
				| setPeriType | setPeriQualifier | setDevSupportRemovMe
				| setLunAppli | setCylinderHeadSector
				| setMaxConcurrentHostLun | setTagReserve;


		SetPageData page = new SetPageData();
		if ( setFibreOpt )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			// FibreOpt is bit 4 of block 1. Block 6 is shared by PeriQualifier (bit 0),
			// DevSupportRemovMe (bit 1) and LunAppli (bit 4), each written with its own mask, e.g.
			// LunAppli 1 sends 0x10 under 0x10.
			page.addDataBlock(1, 0x10, FibreOpt << 4);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setMaxQueue )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(2, 0, MaxQueue);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setLunPerID )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(3, 0, LunPerID);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setMaxConcurrentHostLun )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(4, 0, MaxConcurrentHostLun);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setTagReserve )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(5, 0, TagReserve);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setPeriQualifier)
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(6, 0x1, PeriQualifier);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setDevSupportRemovMe )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(6, 0x2, DevSupportRemovMe << 1);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setLunAppli )
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(6, 0x10, LunAppli << 4);
			try {
				device.setPageData(page);
				toReset |=  device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}
		if ( setPeriType)
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(7, 0, PeriType);
			try {
				device.setPageData(page);
				toReset |= device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}

		if (setCylinderHeadSector)
		{
			page.clearPageData();
			page.setPageNumber(0x6, 0x1);
			page.addDataBlock(8, 0, CylinderHeadSector);
			try {
				device.setPageData(page);
				toReset |= device.getAndClearShouldResetFlag();
			} catch ( Exception ex )
			{
				Tool.printDebugMsg("setPageData ", ex);
				ret = false;
			}
		}

		// LoginAuth (bit 0) and JumboFrameEn (bit 1) of page 6/9 block 1 are written only on iSCSI
		// devices. On other devices they still count in changed, so a request holding only them
		// returns true without writing.
		if ( device.isISCSI() )
		{
			if( setLoginAuth||setJumboFrameEn)
			{
				changed = true;
				if( setLoginAuth )
				{
					page.clearPageData();
					page.setPageNumber(0x6, 0x9);
					page.addDataBlock(1, 0x1, LoginAuth);
					try {
						device.setPageData(page);
						toReset |=  device.getAndClearShouldResetFlag();
					} catch ( Exception ex )
					{
						Tool.printDebugMsg("setPageData ", ex);
						ret = false;
					}
				}
				if( setJumboFrameEn )
				{
					page.clearPageData();
					page.setPageNumber(0x6, 0x9);
					page.addDataBlock(1, 0x2, JumboFrameEn << 1);
					try {
						device.setPageData(page);
						toReset |=  device.getAndClearShouldResetFlag();
					} catch ( Exception ex )
					{
						Tool.printDebugMsg("setPageData ", ex);
						ret = false;
					}
				}

			}
		}
		return changed & ret;
	}

	/**
	 * Accepts decimal 0 through 128 inclusive: "64" passes, while "129", "" and "/64" fail.
	 */
	public boolean isValidV6PrefixLen(String pl)
	{
		int ipl = -1;
		try{
			ipl = Integer.parseInt(pl);

			if(0>ipl || ipl>128)
				return false;
			else
				return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Performs the same UPS write and SAFTE reload as the SYS_SETUPSAC branch, without the trigger
	 * write or progress updates. Any failure, including an exception from the reload, returns
	 * false.
	 */
	public boolean setUPS() {
		try {
			if ( !setUPSip(m_param.getDevice(), m_param.getUPSEnable(), m_param.getUPSIP(), m_param.getIPType(),
					m_param.getUpsSnmpCommunity(), m_param.getSAFTEDescriptor()) )
			{
				return false;
			}
			m_param.getDevice().initAllSAFTEDevices();
			return true;
		}catch (Exception e) {
			return false;
		}
	}


}
