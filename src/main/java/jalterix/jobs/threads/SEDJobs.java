/*
 * Runs self-encrypting-drive key jobs in the background and provides the key checks behind them.
 * run() reads the job type from the SEDParam, reports progress to observers through updateProg,
 * and either writes a newly generated key file under html/file/sed or unlocks a drive.
 * enableSEDKey and disableSEDKey check scope and drive state, then go through modifySEDKey, which
 * verifies the old key with checkSEDKeyByPwd before setLogicalDriveSEDKey stores the new one. Any
 * password argument may instead name a key file that getSEDKeyByFile decrypts, and an empty string
 * stands for a cleared key.
 */
package jalterix.jobs.threads;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive347;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.SEDParam;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import tool.Tool;

public class SEDJobs extends MyObservable implements Runnable  {
	
	/**
	 * code is compared with SEDParam.getType() to pick the branch in run(); key is the message key
	 * the JobProgress reports.
	 */
	public enum Keys {	 
		SED_KEY_FILE_CREATE(0, "job_createSEDKeyFile"),
		SED_UNLOCK(1, "job_unlock"); 
		
		private final String m_key;
	    private final int m_code;
	    Keys(int code, String key)  {
	    	m_code = code;
	    	m_key = key;
	    }
	    public String key(){
	    	return m_key;
	    }
	  
	    public int code(){
	    	return m_code;
	    }
	    
	}
	SEDParam m_param;
	public SEDJobs(SEDParam param) {
		super();
		m_param = param;
	}
	public SEDJobs() {
		super();
	}
	@Override
	public void run() {
		JobProgress prog=null;
		try {
			if(m_param.getType() == Keys.SED_KEY_FILE_CREATE.code()) {
				prog= new JobProgress(Keys.SED_KEY_FILE_CREATE.key(),1);
				updateProg(prog.setProg(10));
				m_param.getDevice();
				m_param.getLD();
				try {
					// The relative directory resolves against the working directory;
					// createSEDKeyFile creates it if it is absent and rejects names that resolve
					// outside it.
					createSEDKeyFile("html" + File.separator + "file" + File.separator + "sed" + File.separator, m_param.getFileName());
				} catch(JobException jobEx) {
					// A JobException ends the job with its own message key, and the return skips
					// the 100% and finish updates.
					updateProg(prog.setFailed(jobEx.getMsgKey()));
					return;
				}
				updateProg(prog.setProg(100));
				try {
					// Holds the 100% state for a second before finishing; an interrupt only ends
					// the wait early.
					Thread.sleep(1000);
				}
				catch(InterruptedException e)  {		
				}
				updateProg(prog.setFinish());
			}
			else if(m_param.getType() == Keys.SED_UNLOCK.code()) {
				
				// Only the progress message key depends on this lookup: an ID found only as an SSD
				// cache pool gets the pool message, and any other ID gets job_unlock. The unlock
				// itself runs the same way in every case.
				if(m_param.getDevice().getLogicalDriveObject(m_param.getLD().getId())!= null){
					prog=new JobProgress(Keys.SED_UNLOCK.key(),1);
				}else if (m_param.getDevice().getSSDCachePoolObject(m_param.getLD().getId())!= null){
					prog=new JobProgress("job_unlock_ssd_cache_pool",1);
				}else{
					prog=new JobProgress(Keys.SED_UNLOCK.key(),1);
				}
				updateProg(prog.setProg(10));
				try {
					unlockSEDKey(m_param.getDevice(), m_param.getLD(), m_param.getPassword(),m_param.isPasswordByFile());
				} catch(JobException jobEx) {
					updateProg(prog.setFailed(jobEx.getMsgKey()));
					return;
				}
				updateProg(prog.setProg(100));
				try {
					Thread.sleep(1000);
				}
				catch(InterruptedException e)  {		
				}
				updateProg(prog.setFinish());
			}
		} catch(Exception e) {
			// Any other exception fails the job without a message key; if it is thrown before prog
			// exists, no failure is reported.
			if(prog!=null) {
				updateProg(prog.setFailed());
			}
		}
	}
	
	/**
	 * path must end with a separator because fileName is appended directly. The key is 160 random
	 * bits in base 32, so it has at most 32 characters. It is passed to Tool.encryptStr with 512,
	 * and the result overwrites any existing file. Every failure, including a name outside path,
	 * becomes JobException 1 with the same message key.
	 */
	public void createSEDKeyFile(String path, String fileName)
	throws JobException {
		File sedDir = new File(path);
		if(!sedDir.exists()) {
			// mkdir creates only the last directory level, and its result is not checked. If
			// creation fails, opening the stream fails instead.
			sedDir.mkdir();
		}
		File sedKeyFile = new File(path + fileName);
		try {
			if(!isInsideDir(sedDir, sedKeyFile)) {
				throw new JobException(1, "SEDKeyCreation_msg_failToCreateSEDKeyFile");
			}
		} catch(IOException ioE) {
			throw new JobException(1, "SEDKeyCreation_msg_failToCreateSEDKeyFile");
		}
		SecureRandom random = new SecureRandom();
		String pw = new BigInteger(160, random).toString(32);
		Tool tmp = new Tool();
		byte[] keyWrite = tmp.encryptStr(pw, 512);
		FileOutputStream fos = null;
		try { 
			fos = new FileOutputStream(sedKeyFile, false);
			fos.write(keyWrite);
			fos.flush();
			fos.close();
		} catch(FileNotFoundException fnfE) {
			throw new JobException(1, "SEDKeyCreation_msg_failToCreateSEDKeyFile");
		} catch(IOException ioE) {
			throw new JobException(1, "SEDKeyCreation_msg_failToCreateSEDKeyFile");
		} catch(Exception e) {
			throw new JobException(1, "SEDKeyCreation_msg_failToCreateSEDKeyFile");
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links, against the directory path
	 * plus a trailing separator. For dir /srv/sed, the name ../x resolves to /srv/x and fails, and
	 * /srv/sed2/k also fails because the base is /srv/sed/.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Throws unless the password, or the key decrypted from the named file, matches the key in
	 * force. A locked drive is rejected first with code 15. With no drive, the global key must
	 * match. With a drive, its local key must match, but if that local key is empty, either the
	 * global key or an empty password passes.
	 */
	public void checkSEDKeyByPwd(Device dev, LogicalDrive ld, String pwOrFileName, boolean byFile)
	throws JobException, Exception {
		String pw = "";
		if(byFile) {
			// An empty file name is read as an empty password without touching the file system;
			// enableSEDKey relies on this when it passes "" as the old key.
			pw = (!"".equals(pwOrFileName))?getSEDKeyByFile(pwOrFileName):"";
		} else {
			pw = pwOrFileName;
		}
		
		if(ld != null)
			if(((LogicalDrive347)ld).isLocked()) {
				throw new JobException(15, "configLDDlg_msg_isLocked");
			}
		String sedKey = dev.getDefaultSEDEncryptionKey(false);
			if(ld == null) {
				if(!pw.equals(sedKey)) {
					throw new JobException(10, "msg_passwd_wrongpwd");
				}
			}
			else {
				String localKey = dev.getDefaultSEDEncryptionKey(ld, false);
				// Example: if the local key is empty and the global key is K, then K and "" both
				// pass and any other value throws code 10.
				if(localKey.equals("")) {
					if(!pw.equals(sedKey) && !pw.equals(localKey)) {
						throw new JobException(10, "msg_passwd_wrongpwd");
					}
				}
				else if(!pw.equals(localKey)) {
					throw new JobException(10, "msg_passwd_wrongpwd");
				}
			}
	}
	
	/**
	 * Reads the whole file in 512-byte chunks, then decrypts it with Tool.decryptBA. A missing
	 * file throws code 11 with the path. Other read errors leave keyRead null and end in code 1. A
	 * null decryption result throws code 10.
	 */
	public String getSEDKeyByFile(String path)
	throws JobException {
		String pw = null;
		byte[] keyRead = null;
		File keyFile = new File(path);
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(keyFile));
			ByteArrayOutputStream out = new ByteArrayOutputStream(512);
			byte [] temp = new byte[512];
			int size = 0;
			while((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			keyRead = out.toByteArray();
		} catch(FileNotFoundException fnfE) {
			throw new JobException(11, "SEDKeyCreation_msg_fileDoesNotExist", new String[] {path});
		} catch(IOException ioE) {
			
		} catch(Exception e) {
			
		}
		if(keyRead == null) {
			throw new JobException(1);
		}else {
			Tool tmp = new Tool();
			pw = tmp.decryptBA(keyRead);	
			
			if(pw == null ) {
				throw new JobException(10, "SEDKeyCreation_msg_wrongSEDKeyFile");
			}
		}
		return pw;
	}
	
	/**
	 * Stores pw as the key of ld, or as the global key when ld is null, tagged with its source as
	 * File or String. It then preloads the key and refreshes cached data. Any exception in these
	 * steps is reported as a wrong password, code 10.
	 */
	public void setLogicalDriveSEDKey(Device dev, LogicalDrive ld, String pwOrFileName, boolean byFile)
			throws JobException {
		String pw = "";
		if(byFile) {
			pw = (!"".equals(pwOrFileName))?getSEDKeyByFile(pwOrFileName):"";
		} else {
			pw = pwOrFileName;
		}
		try {
				dev.setLogicalDriveSEDEncryptionKey(ld, pw, (byFile? "File": "String"));
				dev.preLoadSEDKey(ld);
				// A drive key refreshes only that drive. Clearing the global key (ld null, pw
				// empty) reloads all SSD cache pools, ignoring their failures, and all logical
				// drives. Disks are reloaded in every case.
				if(ld != null){
					dev.updateLogicalDriveData(ld);
				}else if(pw.equals("")){
					try{
						dev.initAllSSDCachePools();
					}catch(Exception ex){
						
					}
					dev.initAllLogicalDrives();
				}
				dev.initAllDisks();
		} catch(Exception e) {
			throw new JobException(10, "msg_passwd_wrongpwd");
		}
		
	}
	
	/**
	 * Rejects null inputs and typed new passwords that are over 32 characters or fail
	 * QuickFunc.checkPassword. It also rejects a scope that disagrees with ld, and a key of the
	 * other scope when the device lacks isSupportSEDKeyType. The old key is verified before the
	 * new one is set, so a wrong old key changes nothing.
	 */
	public void modifySEDKey(boolean isGlobal, Device dev, LogicalDrive ld, String oldPwd, String newPwd, boolean isFile) 
	throws JobException, Exception {
		if(oldPwd == null || newPwd == null) {
			throw new JobException(3, "CheckSEDKey_msg_enterPassword");
		}
		
		// With isFile the strings are key file names, so the length and character rules apply only
		// to typed passwords.
		if(!isFile) {
			if(newPwd.length() > 32) {
				throw new JobException(5, "CheckSEDKey_msg_lengthNotLargerThan32");
			}
			if(!QuickFunc.checkPassword(newPwd)) {
				throw new JobException(5, "CheckSEDKey_msg_illegalPassword");
			}		
		}
		
		if(isGlobal) {
			if(ld != null) {
				throw new JobException(5);
			}
			if(!dev.isSupportSEDKeyType() && dev.hasLocalSEDEncryptionKey()) {
				throw new JobException(20, "CheckSEDKey_msg_localKeyBeEnabled");
			}
		} else {
			if(ld == null) {
				throw new JobException(5);			
			}
			if(!dev.isSupportSEDKeyType() && dev.hasGlobalSEDEncryptionKey()) {
				throw new JobException(20, "CheckSEDKey_msg_globalKeyBeEnabled");
			}
		}	
		
		checkSEDKeyByPwd(dev, ld, oldPwd, isFile);	
		
		setLogicalDriveSEDKey(dev, ld, newPwd, isFile);
		
	}
	
	/**
	 * Global with no drive creates the global key. Global with a drive turns SED on for that drive
	 * under the existing global key and takes no password. Non-global creates the drive's local
	 * key. Creating a key calls modifySEDKey with old key "", so the current key must be empty.
	 * The drive must not already have SED on and must be made up only of SED disks.
	 */
	public void enableSEDKey(boolean isGlobal, Device dev, LogicalDrive ld, String newPwd, boolean isFile) 
	throws JobException, Exception {
		final int CREATE_GLOBAL = 0, CREATE_LOCAL = 1, ENABLE_LD = 2;
		int op = -1;
		if(isGlobal) {
			if(ld == null) {
				op = CREATE_GLOBAL;
			}
			else
				op = ENABLE_LD;
		} else {
			op = CREATE_LOCAL;
		}
		
		if(op == ENABLE_LD) {
			if(newPwd != null) {
				throw new JobException(5, "CheckSEDKey_msg_noNeedPasswordEnableGKeyForLD");
			}
		} else {
			if(newPwd == null) {
				throw new JobException(3, "CheckSEDKey_msg_enterPassword");
			} else if("".equals(newPwd)) {
				throw new JobException(3, isFile? "CheckSEDKey_msg_keyFileMustSpecified":"CheckSEDKey_msg_passwordCannotEmpty");
			}
		}
		
		boolean hasGKey = dev.hasGlobalSEDEncryptionKey(); 
		if(op == CREATE_GLOBAL) {
			if(hasGKey) {
				throw new JobException(20, "CheckSEDKey_msg_globalKeyBeEnabled");
			}
		}
		else {
			if((op == ENABLE_LD) && !hasGKey) {
				throw new JobException(20, "CheckSEDKey_msg_globalKeyNotBeEnabled");
			}
			if(ld == null) {
				throw new JobException(5);
			}
			boolean isSSDCache = ld.isSSDCachePool();
			if(((LogicalDrive347)ld).isSEDEnabled()) {
				throw new JobException(20, "CheckSEDKey_msg_sedHasEnabled", isSSDCache? new String[] {""} :  new String [] {"(ID: " + ld.getIdString() + ")"});
			}
			if(!((LogicalDrive347)ld).isALLSEDDrive()) {
				throw new JobException(20, isSSDCache? "CheckSEDKey_msg_SSDCacheNotAllSED":"CheckSEDKey_msg_ldNotAllSED", 
						isSSDCache? new String [] {""}:new String [] {"(ID: " + ld.getIdString() + ")"});
			}
		}
		
		
		if(op == ENABLE_LD) {
			dev.setLogicalDriveSEDEnable(ld, true);
		} else {
			modifySEDKey(isGlobal, dev, ld, "", newPwd, isFile);
		}
	}
	
	/**
	 * Removing a key calls modifySEDKey with new key "", which verifies oldPwd and then stores the
	 * empty key. Disabling one drive under the global key verifies oldPwd, turns SED off for that
	 * drive and preloads keys again, leaving the global key in place.
	 */
	public void disableSEDKey(boolean isGlobal, Device dev, LogicalDrive ld, String oldPwd, boolean isFile) 
	throws JobException, Exception {
		
		if(oldPwd == null) {
			throw new JobException(3, "CheckSEDKey_msg_enterPassword");
		} else if("".equals(oldPwd)) {
			throw new JobException(3, isFile? "CheckSEDKey_msg_keyFileMustSpecified":"CheckSEDKey_msg_passwordCannotEmpty");
		}
		
		final int REMOVE_GLOBAL = 0, REMOVE_LOCAL = 1, DISABLE_LD = 2;
		int op = -1;
		if(isGlobal) {
			if(ld == null) {
				op = REMOVE_GLOBAL;
			}
			else
				op = DISABLE_LD;
		} else {
			op = REMOVE_LOCAL;
		}
		
		if(op == REMOVE_GLOBAL || op == DISABLE_LD) {
			boolean hasGKey = dev.hasGlobalSEDEncryptionKey();
			if(!hasGKey) {
				throw new JobException(20, "CheckSEDKey_msg_globalKeyNotBeEnabled");
			}
		}
		
		if(op == REMOVE_LOCAL || op == DISABLE_LD)  {
			if(ld == null) {
				throw new JobException(5);
			}
			if(!((LogicalDrive347)ld).isSEDEnabled()) {
				throw new JobException(20, "CheckSEDKey_msg_sedHasDisabled", ld.isSSDCachePool()? new String [] {""} :  new String [] {"(ID: " + ld.getIdString() + ")"});
			}
		}
		
		
		if(op == DISABLE_LD) {
			checkSEDKeyByPwd(dev, ld, oldPwd, isFile);
			dev.setLogicalDriveSEDEnable(ld, false);
			dev.preLoadSEDKey(ld);
		} else {
			modifySEDKey(isGlobal, dev, ld, oldPwd, "", isFile);
		}
	}
	
	/**
	 * Requires a non-empty password or file name and a drive that reports locked. It then passes
	 * the password straight to setLogicalDriveSEDKey, because checkSEDKeyByPwd rejects locked
	 * drives. Any error there surfaces as code 10.
	 */
	public void unlockSEDKey(Device dev, LogicalDrive ld, String oldPwd, boolean isFile)
	throws JobException {
		if(oldPwd == null) {
			throw new JobException(3, "CheckSEDKey_msg_enterPassword");
		} else if("".equals(oldPwd)) {
			throw new JobException(3, isFile? "CheckSEDKey_msg_keyFileMustSpecified":"CheckSEDKey_msg_passwordCannotEmpty");
		}
		if(!((LogicalDrive347)ld).isLocked()) {
			throw new JobException(20, "CheckSEDKey_msg_ldNotLocked", ld.isSSDCachePool()? new String [] {""} : new String [] {"(ID: " + ld.getIdString() + ")"});
		}
		
		setLogicalDriveSEDKey(dev, ld, oldPwd, isFile);
		
	}
}
