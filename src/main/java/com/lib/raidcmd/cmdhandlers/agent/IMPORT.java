/*
 * Implements an import command that splits its parameter string into tokens, force-locks the
 * connected device with the session password, and dispatches on the first token to handlers that
 * push local data to the device: NVRAM settings (from a file, from reserved space or via an XML
 * read), plain files, license files, LDAP CSV and backup files, and antivirus update files. Each
 * handler reports through the StdOutput captured in execute, prints it via raidcmd, and returns a
 * numeric result code such as 0 for success, 11 for a missing file, 17 for a declined prompt or 18
 * for an open failure. Transfers read the local file in fixed-size chunks and send each chunk with
 * its running offset. NVRAM restores can reset the controller through a background reset thread
 * that is polled until it reports completion.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.LicenseParam;
import jalterix.jobs.threads.LicenseJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.READ;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMPORT implements ICommand {

	/**
	 * Taken from raidcmd on every execute call; all handlers print through it, so they rely on
	 * execute having run first.
	 */
	StdOutput stdOP;
	/**
	 * Kept so SaveFileToAgent can reuse the session password when it re-locks the device.
	 */
	RaidCmd m_raidcmd = null;
	
	/**
	 * Parses tokens after the subcommand (-y skips prompts, -r resets, any other non-dash token is
	 * the file name, defaulting to config.xml), checks the file exists, then hands off to
	 * RestoreNvramFromXML.
	 */
	private int RestoreControllerNvramUsingXML(RaidCmd raidcmd, String[] arrayParms) {
		boolean skipPrompt = false;
		boolean autoReset = false;
		String filename = "config.xml";
		int retCode = 0;
		int idx = 1;
		//parameter count
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
		} else {
			// Starts at 1 because token 0 is the subcommand; if several non-dash tokens appear,
			// the last one becomes the file name.
			for (int i=idx; i<arrayParms.length; i++) {
				if (arrayParms[i].equalsIgnoreCase("-y")) {
					skipPrompt = true;
				} else if (arrayParms[i].equalsIgnoreCase("-r")) {
					autoReset = true;
				} else {
					if (arrayParms[i].startsWith("-")) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
					} else {
						filename = arrayParms[i];
					}
				}
			}
		}
		//file existence check
		if (!(new File(filename).exists() && new File(filename).isFile())) {
			stdOP.setValues("", 1, 11, 
					"command_download_file_not_found", new String[] {filename+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		//file parsing
		retCode = RestoreNvramFromXML(raidcmd, filename, skipPrompt, autoReset);
		return retCode;
	}
	
	/**
	 * Same option parsing as the XML variant plus -n; with no file name the NVRAM is restored from
	 * reserved space, otherwise from the given binary file after an existence check.
	 */
	private int RestoreControllerNvramUsingBIN(RaidCmd raidcmd, String[] arrayParms) {
		boolean skipPrompt = false;
		boolean autoReset = false;
		boolean noNeedPasswd = false;
		String filename = "";
		int retCode = 0;
		int idx = 1;
		//parameter count
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
		} else {
			for (int i=idx; i<arrayParms.length; i++) {
				if (arrayParms[i].equalsIgnoreCase("-y")) {
					skipPrompt = true;
				} else if (arrayParms[i].equalsIgnoreCase("-r")) {
					autoReset = true;
				} else if (arrayParms[i].equalsIgnoreCase("-n")) {
					noNeedPasswd = true;
				} else {
					if (arrayParms[i].startsWith("-")) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
					} else {
						filename = arrayParms[i];
					}
				}
			}
		}
		//no file given: restore from reserved space, otherwise from the file
		if (filename.equalsIgnoreCase("")) {
			// The -n form passes 1 as the restore-password flag and is refused with code 14 unless
			// CheckFwVersion accepts "3.47A" for this device.
			if (noNeedPasswd) {
				if (!RaidToolLib.CheckFwVersion("3.47A", raidcmd.m_device)) {
					stdOP.setValues("", 1, 14, "command_download_not_support_restore_pwd", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 14;
				}
				retCode = RestoreNvramFromReservedSpace(raidcmd, skipPrompt, 1, autoReset);
			} else {
				retCode = RestoreNvramFromReservedSpace(raidcmd, skipPrompt, 0, autoReset);
			}
		} else {
			if (!(new File(filename).exists() && new File(filename).isFile())) {
				stdOP.setValues("", 1, 11, 
						"command_download_file_not_found", new String[] {filename+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			retCode = RestoreNvramFromFile(raidcmd, filename, skipPrompt, autoReset);
		}
		return retCode;
	}

	/**
	 * Tokenizes strParams, validates the count (1 to 5), locks the device, runs the handler chosen
	 * by the first token, and always unlocks afterwards. Any exception from a handler becomes the
	 * EIException result.
	 */
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		m_raidcmd = raidcmd;
		int retCode = 0;
		int idx = 0;

		// Two passes over the same matched string: the first counts non-blank matches to size the
		// array, the second fills exactly that many slots.
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(strParams + " ");
		int len = 0, total = 0;
		while (mat.find()) {
			if (!"".equals(mat.group().trim())) len++;
			total++;
		}
		String[] arrayParms = new String[len];
	
		mat.reset();
		mat = pat.matcher(strParams + " ");

		len = 0; total = 0;
		while (mat.find()) {
			if (!"".equals(mat.group().trim())) {
				arrayParms[len++] = mat.group().trim();
				// A token that both starts and ends with a double quote has them stripped, e.g. "a
				// b" becomes a b.
				if (arrayParms[len-1].startsWith("\"") && arrayParms[len-1].endsWith("\""))
					arrayParms[len-1] = arrayParms[len-1].substring(1, arrayParms[len-1].length()-1);
			}
			total++;
		}
		// at least 1 param
		if (arrayParms.length < 1)
			return RaidToolLib.IncompleteCmd(raidcmd);

		// at most 5 param
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});

		// The device check comes after the token checks, so malformed input is reported even when
		// nothing is connected.
		if (device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);
		
		// Every subcommand runs under this lock; if it cannot be taken, code 13 is returned with
		// an empty message.
		try {
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("", 
					1,
					13,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}

		try {
			// Subcommand names are matched case-insensitively; each handler re-reads the whole
			// token array, with index 0 still holding the subcommand.
			if (arrayParms[idx].equalsIgnoreCase("nvram")) {
				retCode = RestoreControllerNvramUsingBIN(raidcmd, arrayParms); 
			} else if(arrayParms[idx].equalsIgnoreCase("file")){
				retCode = SaveFileToAgent(raidcmd, arrayParms);
			} else if(arrayParms[idx].equalsIgnoreCase("license")){
				retCode = importLicense(raidcmd, arrayParms);
			} else if(arrayParms[idx].equalsIgnoreCase("fssfile")){
				// Unlike the other checks, this switch is case-sensitive. A bare fssfile with no
				// second token throws inside the try and ends in the EIException result.
				switch(arrayParms[1]) {
					case "ldapServer_user":
						retCode = importFSSLdapServerUserFile(raidcmd, arrayParms);
						break;
						
					case "ldapServer_backup":
						retCode = importFSSLdapServerBackupFile(raidcmd, arrayParms);
						break;
						
					default:
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
						break;
				}
			} else if(arrayParms[idx].equalsIgnoreCase("ldapdb")){
				retCode = importFSSLdapServerBackupFileToNas(raidcmd, arrayParms);
			} else if(arrayParms[idx].equalsIgnoreCase("antivirus")){
				if(arrayParms[1].equalsIgnoreCase("virus_update")) {
					retCode = importAntivirusUpdateFile(raidcmd, arrayParms);
				} else {
					retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
				}
			} else {
				retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[0]+""});
			}
		} catch (Exception e) {
			retCode = RaidToolLib.EIException(raidcmd);
		} finally {
			// Runs on every path, including errors; an exception from unLock is ignored so the
			// handler's code is still returned.
			try {
				device.unLock();
			} catch (Exception e) {
			}
		}
		
		return retCode;
	}
	
	/**
	 * Expects exactly fssfile ldapServer_user <path> <overwrite>; streams the file to the NAS
	 * under a fixed name in 4096-byte chunks, printing the restored-file message on success.
	 */
	public int importFSSLdapServerUserFile(RaidCmd raidcmd, String[] arrayParms) {
		if(arrayParms.length != 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param");
		}
		
		String filePath = arrayParms[2];
		// Only "true" in any letter case sets overwrite, giving mode 1; any other text gives 0.
		boolean overwrite = Boolean.parseBoolean(arrayParms[3]);
		File inFile = new File(filePath);
		
		if (!inFile.isFile()) {
			stdOP.setValues("", 
					1,
					11,
					"command_source_file_not_found", new String[] {filePath+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
	    try (FileInputStream fis = new FileInputStream(inFile);
	    		BufferedInputStream bis = new BufferedInputStream(fis)){
	    	
	    	String fName = "NAS_LDAPCSV";
	    	int append_or_overwrite = overwrite ? 1 : 0;
			int bufferLimit = 4096;
			byte[] readBuf = new byte[bufferLimit];
			// The size is cast to int, so every chunk size and offset below is computed in int.
			int length = (int)inFile.length();
			int writeSize = 0;
			int sizeAlreadyWrite = 0;
			int readLen = -1;
			if (length == 0) {
				return RaidToolLib.Fail(raidcmd, "command_empty_file", null);
			}

			// Each pass sends min(remaining, 4096) bytes at the running offset. For a 10000-byte
			// file: 4096 at 0, 4096 at 4096, then 1808 at 8192.
			do {
				writeSize = (length - bufferLimit) < 0 ? length : bufferLimit;
				readLen = bis.read(readBuf, 0, writeSize);
				
				// A read shorter than requested is thrown as a plain Exception, which the generic
				// catch turns into the import-CSV-failed message with code 1.
				if(readLen != writeSize){
					throw new Exception("BufferedInputStream reading size error");
				}
				
				length = length - writeSize;
				// The final flag is true only for the chunk that brings the remaining length to
				// zero, marking the end of the transfer.
				raidcmd.m_device.getAgent().writeFileToNAS(fName, readBuf, writeSize, sizeAlreadyWrite, append_or_overwrite, (length < 1));
				sizeAlreadyWrite += writeSize;
			} while (length > 0);

		} catch (AgentException ae) {
			// Agent status 359 maps to the file-open-failed message and code 18, status 357 to the
			// invalid-data-content failure, and any other status to the generic Fail result.
			if (ae.status == 359) {
				stdOP.setValues("", 
						1,
						18,
						"command_sys_file_open_failed", new String[] {filePath+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}

			if (ae.status == 357) {
				return RaidToolLib.Fail(raidcmd, "command_invalid_data_content", null);
			}
			return RaidToolLib.Fail(raidcmd);
			
		} catch (Exception e) {
			stdOP.setValues("", 
					1,
					1,
					"command_import_csv_file_failed", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		
		stdOP.setValues("", 
				1,
				0,
				"command_restore_file_to_system_or_host", new String[] {filePath+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Same chunked NAS write as the user-file handler but under a different target name, with an
	 * empty message on generic failure and a local cleanup that always runs afterwards.
	 */
	public int importFSSLdapServerBackupFile(RaidCmd raidcmd, String[] arrayParms) {
		if(arrayParms.length != 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param");
		}
		
		String filePath = arrayParms[2];
		boolean overwrite = Boolean.parseBoolean(arrayParms[3]);
		File inFile = new File(filePath);
		
		if (!inFile.isFile()) {
			stdOP.setValues("", 
					1,
					11,
					"command_source_file_not_found", new String[] {filePath+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
	    try (FileInputStream fis = new FileInputStream(inFile);
	    		BufferedInputStream bis = new BufferedInputStream(fis)){
	    	
	    	String fName = "NAS_LDAPBACKUP";
	    	int append_or_overwrite = overwrite ? 1 : 0;
			int bufferLimit = 4096;
			byte[] readBuf = new byte[bufferLimit];
			int length = (int)inFile.length();
			int writeSize = 0;
			int sizeAlreadyWrite = 0;
			int readLen = -1;

			if (length == 0) {
				return RaidToolLib.Fail(raidcmd, "command_empty_file", null);
			}

			do {
				writeSize = (length - bufferLimit) < 0 ? length : bufferLimit;
				readLen = bis.read(readBuf, 0, writeSize);
				
				if(readLen != writeSize){
					throw new Exception("BufferedInputStream reading size error");
				}
				
				length = length - writeSize;
				raidcmd.m_device.getAgent().writeFileToNAS(fName, readBuf, writeSize, sizeAlreadyWrite, append_or_overwrite, (length < 1));
				sizeAlreadyWrite += writeSize;
			} while (length > 0);

		} catch (AgentException ae) {
			if (ae.status == 359) {
				stdOP.setValues("", 
						1,
						18,
						"command_sys_file_open_failed", new String[] {filePath+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}

			if (ae.status == 357) {
				return RaidToolLib.Fail(raidcmd, "command_invalid_data_content", null);
			}
			return RaidToolLib.Fail(raidcmd);
			
		} catch (Exception e) {
			stdOP.setValues("", 
					1,
					1,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} finally {
			// clear the local upload directory
			File file = new File("dat/upload");
			// The cleanup goes one level deep: it deletes the files inside each entry of
			// dat/upload, then the entry itself. It runs on success, on early returns and on
			// errors.
			if(file.exists()){
				File[] dirs = file.listFiles();
				for(File dir : dirs){
					File[] datFiles = dir.listFiles();
					for(File datFile : datFiles){
						datFile.delete();
					}
					dir.delete();
				}
			}
		}
		
		stdOP.setValues("", 
				1,
				0,
				"command_restore_file_to_system_or_host", new String[] {filePath+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Handles ldapdb slotA|slotB <path> [dest]; sends the file to the chosen controller with
	 * importNASFile, passing offset and total size, and prints progress after each chunk.
	 */
	public int importFSSLdapServerBackupFileToNas(RaidCmd raidcmd, String[] arrayParms) {
		if(arrayParms.length != 4 && arrayParms.length != 3){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param");
		}
		
		String controller = arrayParms[1];
		String filePath = arrayParms[2];
		
		String dstFilePath = "/tmp/ldapbackup";
		
		// With only three tokens the destination stays /tmp/ldapbackup.
		if(arrayParms.length == 4){
			dstFilePath = arrayParms[3];
		}
		
		int ctlr = -1;
		
		// Controller names are matched case-insensitively: slotA gives 0, slotB gives 1; anything
		// else is rejected and echoed back.
		if(controller.equalsIgnoreCase("slotA"))
			ctlr = 0;
		else if(controller.equalsIgnoreCase("slotB"))
			ctlr = 1;
		else{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {controller+""});
		}
		
		File inFile = new File(filePath);
		
		if (!inFile.isFile()) {
			stdOP.setValues("", 
					1,
					11,
					"command_source_file_not_found", new String[] {filePath+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
	    try (FileInputStream fis = new FileInputStream(inFile);
	    		BufferedInputStream bis = new BufferedInputStream(fis)){
	    	
	    	int count = 0;
	    	// Chunk size depends on the agent's inband flag: 64 KB when set, 1 MB otherwise.
	    	int bufferLimit = raidcmd.m_device.getAgent().inband ? 65536 : 1048576; //64KB : 1MByte
			byte[] readBuf = new byte[bufferLimit];
			int totalFileSize = (int)inFile.length();
			int length = (int)inFile.length();
			int writeSize = 0;
			int sizeAlreadyWrite = 0;
			int readLen = -1;

			if (length == 0) {
				return RaidToolLib.Fail(raidcmd, "command_empty_file", null);
			}

			do {
				writeSize = (length - bufferLimit) < 0 ? length : bufferLimit;
				readLen = bis.read(readBuf, 0, writeSize);
				
				if(readLen != writeSize){
					throw new Exception("BufferedInputStream reading size error");
				}
				
				length = length - writeSize;
				raidcmd.m_device.getAgent().importNASFile(dstFilePath, readBuf, writeSize, sizeAlreadyWrite, totalFileSize, ctlr);
				sizeAlreadyWrite += writeSize;
				
				count++;
				
				// Multiplying by 100L keeps the product in long so large files cannot overflow
				// int. For 150000 bytes in 65536-byte chunks this prints 43%, 87%, then 100%.
				raidcmd.println((sizeAlreadyWrite*100L/totalFileSize) + "%");
			} while (length > 0);

		} catch (AgentException ae) {
			if (ae.status == 359) {
				stdOP.setValues("", 
						1,
						18,
						"command_sys_file_open_failed", new String[] {filePath+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}

			if (ae.status == 357) {
				return RaidToolLib.Fail(raidcmd, "command_invalid_data_content", null);
			}
			return RaidToolLib.Fail(raidcmd);
			
		} catch (Exception e) {
			stdOP.setValues("", 
					1,
					1,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		
		stdOP.setValues("", 
				1,
				0,
				"command_restore_file_to_system_or_host", new String[] {filePath+", LDAP backup file path : " + dstFilePath + ""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Requires exactly antivirus virus_update slotA|slotB <path> <dest>; uses the same controller
	 * mapping, chunking and progress output as the LDAP-to-NAS import.
	 */
	public int importAntivirusUpdateFile(RaidCmd raidcmd, String[] arrayParms) {
		if(arrayParms.length != 5){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param");
		}
		
		String controller = arrayParms[2];
		String filePath = arrayParms[3];
		
		String dstFilePath = arrayParms[4];
		
		int ctlr = -1;
		
		if(controller.equalsIgnoreCase("slotA"))
			ctlr = 0;
		else if(controller.equalsIgnoreCase("slotB"))
			ctlr = 1;
		else{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {controller+""});
		}
		
		File inFile = new File(filePath);
		
		if (!inFile.isFile()) {
			stdOP.setValues("", 
					1,
					11,
					"command_source_file_not_found", new String[] {filePath+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
	    try (FileInputStream fis = new FileInputStream(inFile);
	    		BufferedInputStream bis = new BufferedInputStream(fis)){
	    	
	    	int count = 0;
	    	int bufferLimit = raidcmd.m_device.getAgent().inband ? 65536 : 1048576; //64KB : 1MByte
			byte[] readBuf = new byte[bufferLimit];
			int totalFileSize = (int)inFile.length();
			int length = (int)inFile.length();
			int writeSize = 0;
			int sizeAlreadyWrite = 0;
			int readLen = -1;

			if (length == 0) {
				return RaidToolLib.Fail(raidcmd, "command_empty_file", null);
			}

			do {
				writeSize = (length - bufferLimit) < 0 ? length : bufferLimit;
				readLen = bis.read(readBuf, 0, writeSize);
				
				if(readLen != writeSize){
					throw new Exception("BufferedInputStream reading size error");
				}
				
				length = length - writeSize;
				raidcmd.m_device.getAgent().importNASFile(dstFilePath, readBuf, writeSize, sizeAlreadyWrite, totalFileSize, ctlr);
				sizeAlreadyWrite += writeSize;
				
				count++;
				
				raidcmd.println((sizeAlreadyWrite*100L/totalFileSize) + "%");
			} while (length > 0);

		} catch (AgentException ae) {
			if (ae.status == 359) {
				stdOP.setValues("", 
						1,
						18,
						"command_sys_file_open_failed", new String[] {filePath+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}

			if (ae.status == 357) {
				return RaidToolLib.Fail(raidcmd, "command_invalid_data_content", null);
			}
			return RaidToolLib.Fail(raidcmd);
			
		} catch (Exception e) {
			stdOP.setValues("", 
					1,
					1,
					"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		
		stdOP.setValues("", 
				1,
				0,
				"command_restore_file_to_system_or_host", new String[] {filePath+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Copies a local file to a path on the agent, optionally under another name, after a
	 * confirmation prompt unless -y is given. It takes its own device lock around the write and
	 * releases it in its finally.
	 */
	public int SaveFileToAgent(RaidCmd raidcmd, String[] arrayParms) {

		String sourceFile = "";
		String destFile = "";
		boolean needPrompt = true;

		if (arrayParms.length < 2) {
			stdOP.setValues("", 
					1, 
					3,
					"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;			
		}

		if (arrayParms.length > 4) {
			stdOP.setValues("", 
					1, 
					5,
					"command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		sourceFile = arrayParms[1];
		// Accepted forms: file <src> (dest = src, prompt); file <src> -y (dest = src, no prompt);
		// file <src> <dest> (prompt); file <src> <dest> -y. In the four-token form the third token
		// may not be -y and the fourth must be.
		if (arrayParms.length == 3) {
			destFile = arrayParms[2];
			if (destFile.equalsIgnoreCase("-y")){
				destFile = sourceFile;
				needPrompt = false;
			}
		}
		else if (arrayParms.length == 4) {
			destFile = arrayParms[2];
			if (destFile.equalsIgnoreCase("-y"))
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{destFile + ""});		
			}
			if (arrayParms[3].equalsIgnoreCase("-y"))
				needPrompt = false;
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});		
			}
		}		
		else 
			destFile = sourceFile;


		File inFile = null;	
		BufferedInputStream in;
		try {
			inFile = new File(sourceFile);
			if (!inFile.isFile()) {
				stdOP.setValues("", 
						1,
						11,
						"command_source_file_not_found", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			in = new BufferedInputStream(new FileInputStream(inFile));
		} catch (IOException e1) {
			stdOP.setValues("", 
					1,
					18,
					"command_open_file_failed_with_name", new String[] {sourceFile + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 18;
		}

		int promptRet = -1;
		if (needPrompt)
		{
			// The question is repeated while no input is given; any answer whose result is not 0
			// ends the command with code 17.
			do {
				final PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to restore this file? (y or n)");
				promptRet = prompt.DoAsk("y","n", "");
			} while (promptRet == PromptMessage.NO_INPUT);		
			if (promptRet != 0) {
				stdOP.setValues("", 1,
						17, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}

		try {

			int length = 0;
			byte[] readBuf = null;
			// Chunks are 3072 bytes, so a 7000-byte file goes as 3072 at 0, 3072 at 3072 and 856
			// at 6144.
			int bufferLimit = 0x00000C00;
			int writeSize = 0;

			int sizeAlreadyWrite = 0;
			try {
				// Re-locks with the password saved by execute; a failure here is ignored and the
				// write is still attempted.
				raidcmd.m_device.forceLock(m_raidcmd.m_strPasswd, 0);
			}catch (Exception e) {
			}
			length = (int) inFile.length();
			if (length == 0) {
				return RaidToolLib.Fail(raidcmd,"command_empty_file",null);
			}
			do {
				writeSize = (length - bufferLimit) < 0 ? length : bufferLimit;
				// A new array of exactly writeSize bytes is made each pass, since writeFile is
				// given the array and offset but no length.
				readBuf = new byte[writeSize];

				in.read(readBuf, 0, writeSize);
				raidcmd.m_device.getAgent().writeFile(destFile, readBuf, sizeAlreadyWrite);
				sizeAlreadyWrite += writeSize;
				length -= writeSize;
			} while (length > 0);
		} 
		catch (AgentException ae) {
			if (ae.status == 359) {
				stdOP.setValues("", 
						1,
						18,
						"command_sys_file_open_failed", new String[] {destFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}
			
			if (ae.status == 357) {
				return RaidToolLib.Fail(raidcmd, "command_invalid_data_content", null);
			}
			return RaidToolLib.Fail(raidcmd);
		} catch (Exception e) {
			stdOP.setValues("", 
					1,
					1,
					"command_import_file_failed", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} finally {
			// Closes the input and unlocks; if either throws, this return replaces whatever the
			// try or catch had returned, including a success.
			try {
				in.close();
				raidcmd.m_device.unLock();
			} catch (Exception e) {
				stdOP.setValues("", 
						1,
						1,
						"command_import_file_failed", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}
		}
		stdOP.setValues("", 
				1,
				0,
				"command_restore_file_to_system_or_host", new String[] {destFile+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Returns true only if the initialization and every record upload finish without an exception.
	 * A null file is treated as length 0, and then only the initialization call is made.
	 */
	private boolean DownloadNVRAM(Device device, File nvram) {
		long nvLen = nvram == null ? 0 : nvram.length();
		int fileOffset = 0;
		int[] status = null;
		int len = -1;
		byte[] data = new byte[512];
		try
		{
			// The total length is declared first, then the file goes as 512-byte records with
			// their offsets; a 1300-byte file gives records of 512 at 0, 512 at 512 and 276 at
			// 1024.
			device.miscInitDownloadCfgData((int)nvLen);
			if (nvLen>0)
			{
				FileInputStream nvis = new FileInputStream(nvram);
				while (fileOffset < nvLen)
				{
					len = nvis.read(data);
					status = device.miscDownloadCfgDataRecord(data, fileOffset, len);
					fileOffset += len;
				}
			}
		}catch (Exception Ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Restores NVRAM from the device's reserved space after an optional prompt, then optionally
	 * resets the controller. restorePassWord is 1 for the -n form and 0 otherwise.
	 */
	public int RestoreNvramFromReservedSpace(RaidCmd raidcmd, boolean skipPrompt, int restorePassWord, boolean bReset) {
		String status = null;
		if (!skipPrompt)
		{
			int promptRet = -1;
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to restore NVRAM from reserved space ? (y or n)");
			do {
				promptRet = prompt.DoAsk("y", "n", "");
			} while (promptRet == PromptMessage.NO_INPUT);
			// Only a prompt result of -1 aborts here with code 17.
			if (promptRet == -1) {
				stdOP.setValues("", 
						1,
						17, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}

		Device device = raidcmd.m_device;

		// If getEIObjects(12) returns nothing, the restore is not attempted: the device is
		// unlocked and code 11 is returned with the no-LD message.
		ArrayList aLDs = device.dataManager.getEIObjects(12);
		try {
			if (aLDs.size() <= 0) {
				stdOP.setValues("", 
						1,
						11,
						"command_download_no_ld", null, null, null);
				raidcmd.println(stdOP.getOutput());
				device.unLock();
				return 11;
			}
				
			// The firmware check result is passed along with the restore-password flag.
			device.miscSaveRestoreCfgData(18, RaidToolLib.CheckFwVersion("3.47A", device), restorePassWord);
			// With -r and prompting enabled, the user is asked again before resetting; with -r and
			// -y the reset starts at once; without -r the message says the change takes effect
			// after a reset.
			if (bReset && !skipPrompt) 
			{
				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
				if (prompt.DoAsk("y", "n"))
				{
					// Starts the reset thread and polls its canBeReturn flag every 500 ms. If the
					// sleep throws, status stays null and an empty message is printed with code 0.
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try{
						while (true) {
							if (m_resetThread.canBeReturn)
								break;

							Thread.currentThread().sleep(500);
						}
						status = "command_download_fw_setting_reset_applied";
					}catch(Exception e)	{
					}
				}
				else
					status = "command_downlaod_take_effect_after_reset";
			}
			else if (bReset && skipPrompt){
				ResetThread m_resetThread = new ResetThread(raidcmd);
				m_resetThread.Tstart();
				try{
					while (true)
					{
						if (m_resetThread.canBeReturn)
							break;

						Thread.currentThread().sleep(500);
					}
					status = "command_download_fw_setting_reset_applied";
				}catch(Exception e)	{
				}
			}
			else 
				status = "command_downlaod_take_effect_after_reset";

			stdOP.setValues("", 
					1, 
					0,
					status == null ? "" : status, null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;

		} catch (Exception Ex) {
			stdOP.setValues("", 
					1,
					1,
					"command_set_fail_to_perform_operation_of_nvram", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
	}

	/**
	 * Checks the file again, asks for confirmation unless skipped, uploads it with DownloadNVRAM,
	 * then applies the same reset choices as the reserved-space restore, ending with the
	 * reconnect-after-ready message when a reset ran.
	 */
	public int RestoreNvramFromFile(RaidCmd raidcmd, String file, boolean skipPrompt, boolean bReset) {

		String status = null;
		Device device = raidcmd.m_device;
		File nvram = new File(file);
		if (nvram.exists() && nvram.isFile()) {
			if (!skipPrompt) {
				final PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to import NVRAM data from file: '" + file + "'? (y or n)");
				if (!prompt.DoAsk("y", "n")) {
					stdOP.setValues("", 
							1, 
							17, "", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 17;
				}
			}
		} else {
			stdOP.setValues("", 
					1, 
					11,
					"command_download_file_not_found", new String[] {file+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	
		// A false result skips all reset handling and falls through to the NVRAM failure message
		// with code 1.
		if (DownloadNVRAM(device, nvram)) 
		{
			if (bReset && !skipPrompt) 
			{
				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
				if (prompt.DoAsk("y", "n"))
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try{
						while (true) {
							if (m_resetThread.canBeReturn)
								break;

							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}catch(Exception e)	{
					}
				}
				else
					status = "command_downlaod_take_effect_after_reset";
			}
			else if (bReset && skipPrompt){
				ResetThread m_resetThread = new ResetThread(raidcmd);
				m_resetThread.Tstart();
				try{
					while (true)
					{
						if (m_resetThread.canBeReturn)
							break;

						Thread.currentThread().sleep(500);
					}
					status = "command_reset_re_connect_after_ready";
				}catch(Exception e)	{
				}
			}
			else if (!bReset && skipPrompt)
				status = "command_downlaod_take_effect_after_reset";
			else 
				status = "command_downlaod_take_effect_after_reset";

			stdOP.setValues("", 
					1, 
					0,
					status == null ? "" : status, null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
		stdOP.setValues("", 
				1,
				1,
				"command_set_fail_to_perform_operation_of_nvram", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 1;
	}

	/**
	 * Delegates to the READ command by building its parameter string from the quoted path plus the
	 * flags.
	 */
	public int RestoreNvramFromXML(RaidCmd raidcmd, String file, boolean skipPrompt, boolean autoReset) {
	
		int retCode = 0;
		File config = new File(file);
		if (config.exists() && config.isFile()) {
			READ read = new READ();
			// For config.xml with both flags set, READ receives "config.xml" -r -y, with the
			// quotes included.
			file = "\"" + file + "\"";
			if (autoReset)
				file += " -r";
			if (skipPrompt)
				file += " -y";
			retCode = read.execute(raidcmd, file);
		} else {
			stdOP.setValues("", 
					1,
					11,
					"command_download_file_not_found", new String[] {file+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		return retCode;
	}
	
	private int importLicense(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length > 4)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[4]);

		boolean skipPrompt = false;
		boolean bReset = false;
		String filename = "";
		Device dev = raidcmd.m_device;

		// If only the subcommand is given, this index throws, and execute turns that into the
		// EIException result.
		filename = arrayParms[1];
	
		for (int i=2; i<arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-y")) {
				skipPrompt = true;
			} else if (arrayParms[i].equalsIgnoreCase("-r")) {
				bReset = true;
			} else
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);

		}
		// Failures while loading license info are ignored so the import still proceeds.
		try { dev.initAllLicenseInfo(); } catch (Exception e) {}

		File f = new File(filename);
		if (f.exists() && f.isFile()) {

			if (!skipPrompt) {
				final PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to import license data from file: '" + filename + "'? (y or n)");
				if (!prompt.DoAsk("y", "n")) 
					return RaidToolLib.userAbort(raidcmd);
			}

			
			try {
				// The progress object and job parameter both use the LICENSE_NEW key; a
				// JobException is reported with its own details, and any other exception gives the
				// EIException result.
				final JobProgress prog = new JobProgress(LicenseJobs.Keys.LICENSE_NEW.key(),1);
				final LicenseJobs licenseJobs = new LicenseJobs(new LicenseParam(LicenseJobs.Keys.LICENSE_NEW.code()));
					licenseJobs.upload(dev, filename, false, prog);
			} catch (JobException jobEx) {
				return RaidToolLib.Fail(raidcmd, jobEx);
			} catch (Exception e) {
				return RaidToolLib.EIException(raidcmd);
			}
			String status = "";
			// needRestartWhenApplyLicense is read after the upload; UTILITY.doReset gets the -r
			// and -y choices and its returned text becomes the success message.
			if (dev.needRestartWhenApplyLicense == true)
				status = UTILITY.doReset(raidcmd, bReset, skipPrompt);
			return RaidToolLib.Successful(raidcmd, status, null);
		}
		return RaidToolLib.invalidFile(raidcmd, filename);
	}
}
