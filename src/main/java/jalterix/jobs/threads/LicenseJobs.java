/*
 * Runs one license job against a device on a background thread, chosen by the type code in its
 * LicenseParam: writing an apply file of license details, uploading a license file, or activating
 * a license. run() creates a JobProgress for the chosen job and reports each percentage step
 * through updateProg. It turns a JobException into a failure carrying that exception's message
 * key. generate, upload and active do the device work. upload and active both wait for the device
 * by calling miscDownloadLicense(0) every 500 ms while the first result is 1, and a successful
 * activation then rewrites two controller page settings through resetParamter.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.LicenseParam;
import jalterix.message.SetPageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import tool.Tool;

public class LicenseJobs extends MyObservable implements Runnable {
	LicenseParam m_param;
	/**
	 * Each job kind pairs the numeric code matched against LicenseParam.getType() with the message
	 * key given to JobProgress and a short string code.
	 */
	public static enum Keys {
		LICENSE_APPLY(0, "job_licenseApply", "apply"), LICENSE_NEW(1, "job_licenseNew","new"), LICENSE_ACTIVATE(2, "job_activateLicense", "act");

		private final String m_key;
		private final int m_code;
		private final String m_strcode;
		Keys(int code, String key, String strcode) {
			m_code = code;
			m_key = key;
			m_strcode = strcode;
		}
		public String key() { return m_key; }
		public String strCode() { return m_strcode; }
		public int code() { return m_code; }
	}

	public LicenseJobs(LicenseParam param) {
		super();
		m_param = param;
	}

	@Override
	public void run() {
		JobProgress prog = null;
		try {
			// A type code matching none of the three kinds leaves run doing nothing and reporting
			// no progress.
			if(m_param.getType() == Keys.LICENSE_APPLY.code()) {
				prog = new JobProgress(Keys.LICENSE_APPLY.key(), 1);
				updateProg(prog.setProg(10));
				new File("html" + File.separator + "file" + File.separator + "license").mkdir();
				try {
					String licenseDir = "html" + File.separator + "file" + File.separator + "license";
					String applyFileName = licenseDir + File.separator + m_param.getApplyFileName();
					// Runs before generate deletes or writes anything, so a name such as
					// "../x.txt" is refused; its IOException reaches the generic catch and reports
					// failure without a message key.
					checkInsideFolder(licenseDir, applyFileName);
					generate(m_param.getDevice(), applyFileName, prog);
					updateProg(prog.setProg(100));
					try {
						// The one-second pause keeps the 100% step apart from the finish step, and
						// an interruption only shortens it.
						Thread.sleep(1000);
					} catch (InterruptedException e) { }
					updateProg(prog.setFinish());
				} catch (JobException jobEx) {
					updateProg(prog.setFailed(jobEx.getMsgKey()));
				} catch (Exception e) {
					updateProg(prog.setFailed());
				}
			} else if(m_param.getType() == Keys.LICENSE_NEW.code()) {
				prog = new JobProgress(Keys.LICENSE_NEW.key(), 1);
				updateProg(prog.setProg(10));
				try {
					upload(m_param.getDevice(), m_param.getLicenseFileName(), true, prog);
					updateProg(prog.setProg(100));
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					updateProg(prog.setFinish("aboutFrameMsg_activateSucc"));
				} catch (JobException jobEx) {
					updateProg(prog.setFailed(jobEx.getMsgKey()));
				} catch (Exception e) {
					updateProg(prog.setFailed("aboutFrameMsg_licenseError"));
				}
			} else if(m_param.getType() == Keys.LICENSE_ACTIVATE.code()) {
				prog = new JobProgress(Keys.LICENSE_ACTIVATE.key(), 1);
				updateProg(prog.setProg(10));
				try {
					active(m_param.getDevice(), true);
					updateProg(prog.setProg(100));
					try {
						Thread.sleep(1000);
					} catch(InterruptedException e) { }
					updateProg(prog.setFinish("aboutFrameMsg_activateSucc"));
				} catch(JobException jobEx) {
					updateProg(prog.setFailed(jobEx.getMsgKey()));
				} catch(Exception e) {
					updateProg(prog.setFailed("aboutFrameActivate_error"));
				}
			}
		} catch (Exception e) {
			if (prog != null) {
				updateProg(prog.setFailed());
			}
		}
	}

	/**
	 * Both paths are made canonical, so ".." steps are resolved before comparing. Path.startsWith
	 * compares whole name elements, so "license2/a" is not inside "license". A name resolving to
	 * the folder itself, such as ".", is rejected too.
	 */
	private static void checkInsideFolder(String folder, String fileName) throws IOException {
		File baseDir = new File(folder).getCanonicalFile();
		File target = new File(fileName).getCanonicalFile();
		if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Invalid file name: " + fileName);
		}
	}

	/**
	 * Reads the mode from page 31 and sets its bit 0 on page 3 when clear, then sets or clears bit
	 * 0x04 on page 6 by firmware support. Each write failure is only logged, so activation still
	 * counts as succeeded.
	 */
	private void resetParamter(Device realDev) {
	// --- check if controller frontend write back is enabled.  If not, enable it.
		long dataValue = 0;
		long dataMask = 0;
		int bitFlag;
		long mode = realDev.getPage31().getMode();
		SetPageData pageData = new SetPageData();
		// bitFlag is the lowest bit of mode; for example mode 0x0A gives 0 and the write is sent,
		// while 0x0B gives 1 and it is skipped.
		bitFlag = (int) (mode & 0x0001);
		
		if (1 != bitFlag ) {
			dataValue |= 0x0001;
			dataMask |= 0x0001;
			pageData.clearPageData();
			pageData.setPageNumber(0x03, 1);
			pageData.addDataBlock(1, dataMask, dataValue);
			try {
				  realDev.setPageData(pageData);
	        } catch (Exception e) {
	              System.err.println("Error while set controller write back to Enable");
	              e.printStackTrace();
	        }
		}
		
		// --- set the host-side delayed write bit depending on Drv_Side_SpinDown support.
		pageData.clearPageData();
		// The same SetPageData is reused, so it is cleared above before the second page is set.
		pageData.setPageNumber(0x06, 2);
		String curFW = realDev.getFWVersion();
		// The mask 0x04 limits the write to that one bit; value 0x04 sets it and 0x00 clears it.
		if (realDev.isFwSupport("Drv_Side_SpinDown", curFW)) {
			dataValue = 0x04;
			dataMask = 0x04;
			pageData.addDataBlock(1, dataMask, dataValue);
		} else {
	 		dataValue = 0x00;
			dataMask = 0x04;
			pageData.addDataBlock(1, dataMask, dataValue);
		}
		try {
			  realDev.setPageData(pageData);
		} catch (Exception e) {
			  Tool.printDebugMsg("Error while set host-side dealyed write to Disable "+e.toString());
			  e.printStackTrace();
		}
	}
	
	public void generate(Device realDev, String fileName, JobProgress prog) throws IOException, JobException {
		File applyFile = new File(fileName);
		if (applyFile.exists())
			applyFile.delete();
		// If either license query below throws, the error is only logged and that array keeps its
		// five zeros, so the file is still written with 0 values.
		int[] off_tmp = new int[5];
		int[] trial_tmp = new int[5];
		try {
			off_tmp = realDev.miscGetOfficialLicenseInfo();
			trial_tmp = realDev.miscGetTrialLicenseInfo();
		} catch (AgentException e1) {
			Tool.printDebugMsg(e1);
			e1.printStackTrace();
		} catch (EIException e1) {
			Tool.printDebugMsg(e1);
			e1.printStackTrace();
		}
		updateProg(prog.setProg(40));
		// The file is written with the platform's default charset as six "KEY = value" lines.
		FileOutputStream outs = new FileOutputStream(applyFile);
		updateProg(prog.setProg(60));
		outs.write(("OFF_KEYSEQ = " + off_tmp[0] + "\n").getBytes());
		outs.write(("FW_SUPPORT_VER = " + off_tmp[4] + "\n").getBytes());
		outs.write(("TRIAL_KEYSEQ = " + trial_tmp[0] + "\n").getBytes());
		// backplaneSN is parsed as hexadecimal and written in decimal, e.g. "1A" becomes 26; a
		// non-hex value throws NumberFormatException, which run reports as a plain failure.
		outs.write(("ESN = " + Integer.valueOf(realDev.backplaneSN, 16) + "\n").getBytes());
		outs.write(("MODEL = " + realDev.getModelName() + "\n").getBytes());
		outs.write(("RAMSIZE = " + realDev.getCachesize() + "\n").getBytes());
		outs.close();
	}
	/**
	 * Talks to the device in three steps: announce the byte count, send the bytes, then wait until
	 * the device reports a final status.
	 */
	public void upload(Device realDev, String fileName, boolean bForceReset, JobProgress prog)
			throws AgentException, EIException, JobException, IOException {
		File licenseFile = new File(fileName);
		FileInputStream ins = new FileInputStream(licenseFile);
		int[] result = new int[2];
		byte data[] = new byte[(int) licenseFile.length()];
		result = realDev.miscDownloadLicense((int) licenseFile.length());
		// A nonzero first result means the device refused the announced length, so no bytes are
		// read or sent.
		if (result[0] != 0) {
			ins.close();
			throw new JobException(1, "aboutFrameMsg_licenseError");
		}
		ins.read(data);
		ins.close();
		updateProg(prog.setProg(30));
		result = realDev.miscDownloadLicense(data, 0);
		if (result[0] != 0) {
			throw new JobException(1, "aboutFrameMsg_licenseError");
		}
		updateProg(prog.setProg(50));
		// Status 1 means the device is still working; the loop ends on the first other value.
		do {
			result = realDev.miscDownloadLicense(0);
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) { }
		} while (result[0] == 1);
		updateProg(prog.setProg(80));
		// On success the device's license info is reloaded, with any failure ignored, and the
		// status key depends on whether the device needs a restart.
		if (result[0] == 0) { // result[0] 0 -- action succeeded
			try {
				realDev.initAllLicenseInfo();
			} catch (Exception ex) { }
			updateProg(prog.setProg(90));
			if(realDev.needRestartWhenApplyLicense)
				prog.setStatusKey("aboutFrameMsg_activateDownload");
			else
				prog.setStatusKey("aboutFrameMsg_downloadSucc");
		} else if (result[0] == 65535) { // result[0] 0xFFFF -- invalid command /  parameter
			if (result[0] != 0) {
				throw new JobException(1, "aboutFrameMsg_cmdParaError");
			}
		} else if (result[0] == 65534) { // result[0] 0xFFFE -- download failure, detail code in result[1]
			if (result[1] == 1) {
				throw new JobException(1, "aboutFrameMsg_downloadError_1");
			} else if (result[1] == 2) {
				throw new JobException(1, "aboutFrameMsg_downloadError_2");
			} else if (result[1] == 3) {
				throw new JobException(1, "aboutFrameMsg_downloadError_3");
			} else if (result[1] == 4) {
				throw new JobException(1, "aboutFrameMsg_downloadError_4");
			} else if (result[1] == 5) {
				throw new JobException(1, "aboutFrameMsg_downloadError_5");
			} else if (result[1] == 7) {
				throw new JobException(1, "aboutFrameMsg_downloadError_7");
			} else if (result[1] == 8) {
				throw new JobException(1, "aboutFrameMsg_downloadError_8");
			} else if (result[1] == 9) {
				throw new JobException(1, "aboutFrameMsg_downloadError_9");
			} else if (result[1] == 10) {
				throw new JobException(1, "aboutFrameMsg_downloadError_10");
			} else if (result[1] == 11) {
				throw new JobException(1, "aboutFrameMsg_downloadError_11");
			} else {
				throw new JobException(1, "aboutFrameMsg_cmdFailDuringInit");
			}
		}
	}

	/**
	 * Sends activation command 32 first. The results of miscActivateLicense and miscActivateLTrail
	 * are replaced by the polling result, so only the polled status decides success. run always
	 * passes bForceReset as true.
	 */
	public void active(Device realDev, boolean bForceReset) throws JobException, AgentException, EIException {
		int[] result = new int[2];
		result = realDev.miscDownloadLicense(32);  // download activation command
		if (result[0] != 0) {
			throw new JobException(15, "aboutFrameActivate_error");
		}
		if (realDev.canActivateLicense) {	
			result = realDev.miscActivateLicense();
		} else {
			result = realDev.miscActivateLTrail();
		}
		do {
			result = realDev.miscDownloadLicense(0);
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) { }
		} while (result[0] == 1);
		if (result[0] == 0) { // result[0] 0 -- action succeeded
			resetParamter(realDev);
			if (bForceReset) {
				try {
					// A failure with argument 3 aborts the job with a reset error. A failure of
					// the follow-up call with argument 0 is ignored.
					realDev.systemFunction.ResetShutDownEngageController(3);
				} catch (Exception ex) {
					throw new JobException(1, "systemSetting_SysFunResetCtlrFail");
				}
				try {
					realDev.systemFunction.ResetShutDownEngageController(0);
				} catch (Exception ex) {
					
				}
				
			}
		} else {
			// Detail codes 1 to 3 have their own message keys, and every other code falls back to
			// the generic activation error.
			if (result[1] == 1) {
				throw new JobException(15, "aboutFrameActivate_error_1");
			} else if (result[1] == 2) {
				throw new JobException(15, "aboutFrameActivate_error_2");
			} else if (result[1] == 3) {
				throw new JobException(15, "aboutFrameActivate_error_3");
			} else { // unknown error
				
				throw new JobException(15, "aboutFrameActivate_error");
			}
		}
	}
}
