/*
 * Implements the CLI "export" command: it splits the parameter string into words, force-locks the
 * connected device, sends the first word to one of several exporters (configuration, NVRAM, agent
 * file, support bundle, core dump, event log, license, action log, LDAP database, antivirus log)
 * and unlocks the device afterwards. Each exporter checks its own word count, writes a local file
 * and reports through the shared stdOP formatter or RaidToolLib helpers, returning the numeric
 * status that execute hands back. Files pulled from NAS controllers go through getFileByNasSock,
 * which opens one FSSExport session per controller slot. The support bundle also collects
 * schedules from three sources into a tree built by getScheduleList. Instance exporters depend on
 * stdOP having been set by execute before they run.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.data.ScheduleDescriptor;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.LicenseParam;
import jalterix.jobs.threads.LicenseJobs;
import jalterix.xmlconfig.CfgInfoObject;
import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.FileHelper;
import com.lib.raidcmd.utils.fss.FSSExport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import ndmp.data.Rule;

import ntool.SchedulerLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;
import tool.XlsUtil;

public class EXPORT implements ICommand {
	/**
	 * Output formatter taken from the RaidCmd on every execute call; the instance exporters print
	 * through it, so calling them before execute leaves it null.
	 */
	StdOutput stdOP;
	/**
	 * Chunk size passed to miscUploadSnOrMcOrFruId in UploadSnMcodeFruId.
	 */
	final static int BUFFER = 2048;
	/**
	 * Files a NAS controller can be asked to produce and hand back; getFileByNasSock sends name to
	 * FSSExport.generateFile and passes path to FSSExport.execute as the remote location.
	 */
	private enum NAS_FILES {
		SLOG("SLOG", "/tmp/systemLog.bin"),
		CODUMP("CODUMP", "/var/crash/codump.bin"),
		CONF("CONF", "/tmp/systemSetting.bin"),
		LDAPBACKUP("LDAPBACKUP", "/tmp/ldapbackup"),
		;
		/** 傳給NAS產生檔案的名稱 */
		 private String name;
		/** client與device溝通過程中儲存在device(NAS)內路徑及檔名 */
		 private String path;
		 private NAS_FILES(String name, String path) {
			 this.name = name;
			 this.path = path;
		 }
	}
	/**
	 * Relative folder html/file; getCoreDump and getSupportFile clear old files out of it before
	 * writing a new export.
	 */
	final static Path EXPORT_FOLDER_PATH = Paths.get("html", "file");
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
        String password = raidcmd.m_strPasswd;
        int retCode = 0;

		int i = 0;
		int len = 0;
		// Two passes with the same pattern: the first counts non-blank matches to size the array,
		// the second fills it. Both match against the same string with a trailing space added, so
		// the count and the fill agree.
		final Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(strParams+" ");
		while(mat.find()){
			if(!"".equals(mat.group().trim())){
				len++;
			}
			i++;
		}
		String[] arrayParms = new String[len];
		mat.reset();
		mat = pat.matcher(strParams+" ");
		i=0;
		int idx = 0;
		while(mat.find()){
			if(!"".equals(mat.group().trim())){
				arrayParms[idx] = mat.group().trim();
				
				// A word wrapped in double quotes at both ends loses them, so "my file.txt" in
				// quotes becomes my file.txt; a quote on one side only is kept.
				if(arrayParms[idx].startsWith("\"") && arrayParms[idx].endsWith("\"")){
					arrayParms[idx] = arrayParms[idx].substring(1, (arrayParms[idx].length()-1));
				}
				idx++;
			}
			i++;
		}

		if (arrayParms.length < 1) {
			// incomplete command
	        return RaidToolLib.IncompleteCmd(raidcmd);
		}

		if (device == null) {
            return RaidToolLib.DeviceNotConnected(raidcmd);
        }

        // try to forceLock password
        try {
            // A lock failure is reported with code 13 and returns before any export, so no unlock
            // is attempted for a lock that was never taken.
            device.forceLock(password, 0);	// Lock device with type = 0
        } catch (Exception e) {
            stdOP.setValues("", 1, 13, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 13;
        }

        try {
			// Subcommands match without regard to case; config and configuration are aliases. Any
			// exception an exporter throws lands in the catch below and becomes a generic failure.
			if (arrayParms[0].equalsIgnoreCase("config") || arrayParms[0].equalsIgnoreCase("configuration")) {
				retCode = exportConfig(raidcmd, arrayParms);

			} else if (arrayParms[0].equalsIgnoreCase("nvram")) {
				retCode = exportNvram(raidcmd, arrayParms);

			} else if (arrayParms[0].equalsIgnoreCase("file")) {
				retCode = GetFileFromAgent(raidcmd, arrayParms);

			} else if (arrayParms[0].equalsIgnoreCase("support")) {
				retCode = getSupportFile(raidcmd, arrayParms);
			} else if (arrayParms[0].equalsIgnoreCase("coredump")) {
				retCode = getCoreDump(raidcmd, arrayParms);
			} else if (arrayParms[0].equalsIgnoreCase("event")) {
				retCode = exportEvent(raidcmd, arrayParms);
			} else if (arrayParms[0].equalsIgnoreCase("license")) {
				retCode = exportLicense(raidcmd,arrayParms);

			} else if (arrayParms[0].equalsIgnoreCase("actionlog")) {
				retCode = exportActionLog(raidcmd,arrayParms);

			} else if (arrayParms[0].equalsIgnoreCase("ldapdb")) {
				retCode = exportLDAPDB_new(raidcmd, arrayParms);
			} else if (arrayParms[0].equalsIgnoreCase("antivirus")) {
				// With no second word the array index error is caught below and reported as a
				// failure.
				if( arrayParms[1].equalsIgnoreCase("log")) {
					//export antivirus log slotA <source> <dest>
					retCode = exportNASFile(raidcmd, arrayParms);
				} else {
					retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[1]+""});
				}
			} else {
				retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[0]+""});
			}	
		} catch (Exception e) {
			retCode = RaidToolLib.Fail(raidcmd);
		}
        
        // Unlock runs after every dispatch, whatever the exporter returned; its errors are dropped
        // so they cannot replace retCode.
        try {
        	device.unLock();
		} catch (Exception e2) {}
		
		return retCode;
	}

	/**
	 * Usage: file <source> [dest] [-h], two to four words. Returns 0 on success, 3 or 5 for a bad
	 * word count, 11 when the agent reports status 358, 18 for open failures and 1 for any other
	 * error.
	 */
	public int GetFileFromAgent(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 4) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String sourceFile = "";
		String destFile = "";
		int i = 0, j = 2;
		byte[] readBuf = null;
		boolean exportFromHost = false;

		sourceFile = arrayParms[1]; 
		// Words after the source: -h asks for a host-side read, allowed only for an inband agent;
		// any other word becomes the destination, the last one winning.
		for (i = j; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-h"))
				if (raidcmd.m_device.getAgent().inband == false) {
					return RaidToolLib.invalidConfig(raidcmd, "command_export_file_from_host", null);
				} else {
					exportFromHost = true;
				}
			else
				destFile = arrayParms[i];
		}

		// Without a destination the file is saved locally under the same path as the source.
		if ("".equals(destFile))
			destFile = sourceFile;

		BufferedOutputStream out;
		try {
			// The destination is opened, and so created or truncated, before anything is read,
			// which is why every failure branch below deletes it.
			out = new BufferedOutputStream(new FileOutputStream(new File(destFile)));
		} catch (Exception e1) {
			stdOP.setValues("", 1, 18, "command_open_output_file_failed", new String[] {destFile+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 18;
		}
		int result = 0;
		int fileSize, readSize, sizeAlreadyRead = 0;
		try {
			byte[] byFileSize;
			try {
				// The lock is taken again here and a failure is ignored; execute has already
				// locked the device before calling this method.
				raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
			} catch (Exception eLock) {
			}
			if (exportFromHost) {
				byFileSize = new byte[4];
				// The first 4 bytes of the source, decoded by Tool.getInt, give the total size
				// that drives the chunked loop.
				byFileSize = raidcmd.m_device.getAgent().readFileExt2(4, sourceFile, 0, 4);
				fileSize = Tool.getInt(byFileSize, 0, 4);
				// Example: a size of 7000 is read as 3072, 3072 and 856 bytes at offsets 0, 3072
				// and 6144; the loop stops once the remaining count reaches zero or below.
				while (true) { // read at most 3072 bytes each time
					if ((fileSize - 3072) < 0) {
						readSize = fileSize;
					} else {
						readSize = 3072;
					}
					readBuf = raidcmd.m_device.getAgent().readFile(readSize, sourceFile, sizeAlreadyRead, readSize);
					out.write(readBuf, 0, readSize);
					
					sizeAlreadyRead += readSize;
					fileSize -= readSize;

					if (fileSize <= 0) {
						break;
					}
				}
			} else {
				readBuf = raidcmd.m_device.getAgent().readFileExt3(sourceFile, raidcmd.m_device.deviceID);
				// For a source path containing log/ or log\ every byte is bitwise inverted before
				// writing, e.g. 0xF0 becomes 0x0F.
				if ((sourceFile.indexOf("log/") != -1) || (sourceFile.indexOf("log\\") != -1)) {
					for (int dataIndex = 0; dataIndex < readBuf.length; dataIndex ++) {
						readBuf[dataIndex] = (byte)~readBuf[dataIndex];
					}
				}
				out.write(readBuf);
			}
		} catch (AgentException ae) {
			// Agent status 358 is reported as source not found with code 11; any other agent
			// status as an open failure with code 18.
			if (ae.status == 358)
			{
				stdOP.setValues("", 1, 11, "command_source_file_not_found", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());

				final File f = new File(destFile);
				if (f.exists())
					f.delete();

				result = 11;
			} else {
				stdOP.setValues("", 1, 18, "command_open_file_failed_with_name", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());

				final File f = new File(destFile);
				if (f.exists())
					f.delete();

				result = 18;
			}
		} catch (Exception ae) {
			stdOP.setValues("", 1, 1, "command_export_files_failed", null, null, null);
			raidcmd.println(stdOP.getOutput());

			final File f = new File(destFile);
			if (f.exists())
				f.delete();

			result = 1;
		} finally {
			// Closing in finally covers success and failure alike; a close error is ignored and
			// leaves result unchanged.
			try {
				out.close();
			} catch (IOException e) {
			}
		}

		if (result == 0) {
			stdOP.setValues("", 1, 0, "command_save_file_to_local", new String[] {destFile+""}, null, null);
			raidcmd.println(stdOP.getOutput());
		}

		return result;
	}

	/**
	 * Same flow as GetFileFromAgent, but at most three words are accepted, dat/ldapdb is made sure
	 * to exist before the destination is opened, and a non-host read goes through
	 * getNasFileViaAgent. Generic failures print an empty message key with code 1.
	 */
	public int exportLDAPDB(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String sourceFile = "";
		String destFile = "";
		int i = 0, j = 2;
		byte[] readBuf = null;
		boolean exportFromHost = false;

		sourceFile = arrayParms[1]; 
		for (i = j; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-h"))
				if (raidcmd.m_device.getAgent().inband == false) {
					return RaidToolLib.invalidConfig(raidcmd, "command_export_file_from_host", null);
				} else {
					exportFromHost = true;
				}
			else
				destFile = arrayParms[i];
		}

		if ("".equals(destFile))
			destFile = sourceFile;

		BufferedOutputStream out;
		try {
			// mkdirs creates the whole dat/ldapdb chain when it is missing; its result is not
			// checked, only the later open can fail.
			File ldapdbDir = new File("dat/ldapdb");
			
			if(!ldapdbDir.exists()) {
				new File("dat/ldapdb").mkdirs();
			}
			
			out = new BufferedOutputStream(new FileOutputStream(new File(destFile)));
		} catch (Exception e1) {
			stdOP.setValues("", 1, 18, "command_open_output_file_failed", new String[] {destFile+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 18;
		}
		int result = 0;
		int fileSize, readSize, sizeAlreadyRead = 0;
		try {
			byte[] byFileSize;
			try {
				raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
			} catch (Exception eLock) {
			}
			if (exportFromHost) {
				byFileSize = new byte[4];
				byFileSize = raidcmd.m_device.getAgent().readFileExt2(4, sourceFile, 0, 4);
				fileSize = Tool.getInt(byFileSize, 0, 4);
				while (true) { // read at most 3072 bytes each time
					if ((fileSize - 3072) < 0) {
						readSize = fileSize;
					} else {
						readSize = 3072;
					}
					readBuf = raidcmd.m_device.getAgent().readFile(readSize, sourceFile, sizeAlreadyRead, readSize);
					out.write(readBuf, 0, readSize);
					
					sizeAlreadyRead += readSize;
					fileSize -= readSize;

					if (fileSize <= 0) {
						break;
					}
				}
			} else {
				
				readBuf = raidcmd.m_device.getAgent().getNasFileViaAgent(sourceFile, raidcmd.m_device.deviceID);
				if ((sourceFile.indexOf("log/") != -1) || (sourceFile.indexOf("log\\") != -1)) {
					for (int dataIndex = 0; dataIndex < readBuf.length; dataIndex ++) {
						readBuf[dataIndex] = (byte)~readBuf[dataIndex];
					}
				}
				
				out.write(readBuf);
			}
		} catch (AgentException ae) {
			if (ae.status == 358)
			{
				stdOP.setValues("", 1, 11, "command_source_file_not_found", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());

				final File f = new File(destFile);
				if (f.exists())
					f.delete();

				result = 11;
			} else {
				stdOP.setValues("", 1, 18, "command_open_file_failed_with_name", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());

				final File f = new File(destFile);
				if (f.exists())
					f.delete();

				result = 18;
			}
		} catch (Exception ae) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());

			final File f = new File(destFile);
			if (f.exists())
				f.delete();

			result = 1;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}

		if (result == 0) {
			stdOP.setValues("", 1, 0, "command_save_file_to_local", new String[] {destFile+""}, null, null);
			raidcmd.println(stdOP.getOutput());
		}

		return result;
	}
	
	/**
	 * Usage: ldapdb <slotA|slotB> <source> <dest>, exactly four words. The slot word selects
	 * controller 0 or 1 for exportNasFile, and the whole file arrives in a single buffer.
	 */
	public int exportLDAPDB_new(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 4) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 4) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[4]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String sourceFile = "";
		String destFile = "";
		String controller = "";
		int ctlr = -1;
		sourceFile =  arrayParms[2]; 
		destFile = arrayParms[3];
		controller = arrayParms[1];
		if (controller.equalsIgnoreCase("slotA")) {
			ctlr = 0x00;
		} else if (controller.equalsIgnoreCase("slotB")) {
			ctlr = 0x01;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {controller+""});
		}
		
		BufferedOutputStream out;
		try {
			File antivirusDir = new File("dat/ldapdb");
			
			if(!antivirusDir.exists()) {
				// File.mkdir creates only the last level, so dat must already exist for this call
				// to succeed; its result is not checked.
				new File("dat/ldapdb").mkdir();
			}
			
			out = new BufferedOutputStream(new FileOutputStream(new File(destFile)));
		} catch (Exception e1) {
			stdOP.setValues("", 1, 18, "command_open_output_file_failed", new String[] {destFile+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 18;
		}
		
		try {
			byte[] readBuf_nas = null;
			
			// Unlike GetFileFromAgent, a lock failure here is not swallowed; it falls into the
			// generic catch and returns 1.
			raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
					
			readBuf_nas = raidcmd.m_device.getAgent().exportNasFile(sourceFile, raidcmd.m_device.deviceID, ctlr);
			out.write(readBuf_nas);
			
		} catch (AgentException ae) {
			// The returns in these catch blocks still run the finally block, so the output stream
			// is closed on every path.
			if (ae.status == 358) {
				stdOP.setValues("", 1, 11, "command_source_file_not_found", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else {
				stdOP.setValues("", 1, 18, "command_open_file_failed_with_name", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}	
		} catch (Exception ae) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		stdOP.setValues("", 1, 0, "command_save_file_to_local", new String[] {destFile+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Reached through "antivirus log", so the words are antivirus, log, slot, source and
	 * destination at indexes 0 to 4. Same single-buffer transfer as exportLDAPDB_new, with
	 * dat/antivirus ensured first.
	 */
	public int exportNASFile(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 5) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String sourceFile = "";
		String destFile = "virus_update";
		String controller = "";
		int ctlr = -1;
		sourceFile = arrayParms[3]; 
		destFile = arrayParms[4];
		controller = arrayParms[2];
		if (controller.equalsIgnoreCase("slotA")) {
			ctlr = 0x00;
		} else if (controller.equalsIgnoreCase("slotB")) {
			ctlr = 0x01;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {controller+""});
		}
		
		BufferedOutputStream out;
		try {
			File antivirusDir = new File("dat/antivirus");
			
			if(!antivirusDir.exists()) {
				new File("dat/antivirus").mkdir();
			}
			
			out = new BufferedOutputStream(new FileOutputStream(new File(destFile)));
		} catch (Exception e1) {
			stdOP.setValues("", 1, 18, "command_open_output_file_failed", new String[] {destFile+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 18;
		}
		
		try {
			byte[] readBuf_nas = null;
			
			raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
					
			readBuf_nas = raidcmd.m_device.getAgent().exportNasFile(sourceFile, raidcmd.m_device.deviceID, ctlr);
			out.write(readBuf_nas);
			
		} catch (AgentException ae) {
			if (ae.status == 358) {
				stdOP.setValues("", 1, 11, "command_source_file_not_found", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else {
				stdOP.setValues("", 1, 18, "command_open_file_failed_with_name", new String[] {sourceFile+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}	
		} catch (Exception ae) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		stdOP.setValues("", 1, 0, "command_save_file_to_local", new String[] {destFile+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	

	/**
	 * Used when nvram is given no filename. Needs at least one object from getEIObjects(12); with
	 * none it prints command_upload_nvram_no_ld, unlocks the device itself and returns 11, after
	 * which execute unlocks again and ignores any error. Otherwise the device is asked to save its
	 * configuration data through miscSaveRestoreCfgData.
	 */
	public int SaveNvramToReservedSpace(RaidCmd raidcmd) {
		Device device = raidcmd.m_device;
		ArrayList aLDs = device.dataManager.getEIObjects(12);
		
		try {
			if(aLDs.size() <= 0)
			{
				stdOP.setValues("", 1, 11, "command_upload_nvram_no_ld", null, null, null);
				raidcmd.println(stdOP.getOutput());
				device.unLock();
				return 11;
			}

			device.miscSaveRestoreCfgData(17, false, 0);

			stdOP.setValues("", 1, 0, "command_upload_nvram_success", null, null, null);
			raidcmd.println(stdOP.getOutput());
			
		} catch (Exception Ex) {
			stdOP.setValues("", 1, 1, "command_set_fail_to_perform_operation_of_nvram", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		return 0;
		
	}
	
	/**
	 * Plain-text variant: passes false for both the XML flag and the LUN-only flag to
	 * exportNVRAMToXMLorTXT and returns its code unchanged; exportConfig treats 0 as success.
	 */
	public static int SaveNvramToTXT(RaidCmd raidcmd, String file, boolean isRetMsg) {
		Device device = raidcmd.m_device;
		int retCode = 0;
		retCode = XmlToolLib.exportNVRAMToXMLorTXT(file, device, InfoTreeNodeList.SWType.CLI_UI_DS, false, false);
		return retCode;
	}
	/**
	 * XML variant: passes true for the XML flag and forwards lunOnly.
	 */
	public static int SaveNvramToXML(RaidCmd raidcmd, String file, boolean lunOnly, boolean isRetMsg) {
		Device device = raidcmd.m_device;
	
		int retCode = 0;
		retCode = XmlToolLib.exportNVRAMToXMLorTXT(file, device, InfoTreeNodeList.SWType.CLI_UI_DS, true, lunOnly);
		return retCode;
	}
	
	/**
	 * Usage: config [-f | -l] [filename], at most three words, writing the NVRAM configuration as
	 * text or XML and deleting the file when the export fails.
	 */
	public int exportConfig(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String filename = "";
		boolean requirePlain = false;
		boolean lunOnly = false;
		
		// -f (plain text) and -l (LUN-only XML) exclude each other, so whichever of the two comes
		// second is rejected. Any other word is the filename and may not start with a dash; a
		// later one replaces an earlier one.
		if(arrayParms.length > 1) {
			for(int i = 1; i < arrayParms.length; i++) {
				if(arrayParms[i].equalsIgnoreCase("-f")) {
					if(lunOnly)
						return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
					requirePlain = true;
				} else if(arrayParms[i].equalsIgnoreCase("-l")) {
					if(requirePlain)
						return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
					lunOnly = true;
				} else {
					filename = arrayParms[i];
					if(filename.startsWith("-"))
						return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			}
		}
		
		// Default names: lun.xml with -l, config.txt with -f, config.xml otherwise. A given name
		// gets the matching extension added when absent, e.g. "-f mycfg" saves to mycfg.txt, while
		// "my.txt" without -f saves to my.txt.xml.
		if(filename.equalsIgnoreCase("")) {
			if(lunOnly)
				filename = "lun.xml";
			else{
				if(requirePlain){
					filename = "config.txt";
				}
				else{
					filename = "config.xml";
				}
			}	
		}
		else {
			if(lunOnly){
				if(!filename.endsWith(".xml"))
					filename += ".xml";
			}
			else {
				if(requirePlain){
					if(!filename.endsWith(".txt"))
						filename += ".txt";
				} else {
					if(!filename.endsWith(".xml"))
						filename += ".xml";
				}	
			}
		}
		
		int retCode = 0;
		if(requirePlain){
			retCode = SaveNvramToTXT(raidcmd, filename, true);
		} else {
			retCode = SaveNvramToXML(raidcmd, filename, lunOnly, true);
		}
		// A nonzero result removes any partial file before it is reported as invalid.
		if(retCode == 0) {
			return RaidToolLib.Successful(raidcmd,"command_save_to", new String[]{ filename+"" });
		} else {
			File f = new File(filename);
			if (f.exists())
				f.delete();
			
			return RaidToolLib.invalidFile(raidcmd, filename);
		}
	}
	
	/**
	 * Usage: event [1stline=enable|disable] [filename], at most three words, defaulting to
	 * event.txt; the log is written as text by XmlToolLib.exportEvent.
	 */
	private int exportEvent(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });
		}
		
		String filename = "";
		boolean requirePlain = false;
		boolean lunOnly = false;

		if ("".equals(filename)) {
			filename = "event.txt";
		}
		
		Device dev = raidcmd.m_device;
		
		boolean isShowFirstLine = false;
		
        if(arrayParms.length > 1) {
            for(int i = 1; i < arrayParms.length; i++) {
                // The text after the eight-character 1stline= prefix must be enable or disable in
                // any case; anything else is reported as a missing required parameter. Other words
                // become the filename, the last one winning.
                if(arrayParms[i].startsWith("1stline=")) {
                      String ShowFirstLine = arrayParms[i].substring(8);
                      if(ShowFirstLine.equalsIgnoreCase("enable")){
                    	  isShowFirstLine = true;
                      } else if(ShowFirstLine.equalsIgnoreCase("disable")){
                    	  isShowFirstLine = false;
                      } else {
                    	  return RaidToolLib.noRequiredParamter(raidcmd);
                      }
                      
                } else {
                    filename = arrayParms[i];
                }
            }
        }
		
		// export event as text file
		File files = new File(filename);
        XmlToolLib xmlToolLib = new XmlToolLib();
        // The false flag and 10 * 1024 = 10240 are passed through unchanged; only a zero result
        // counts as success.
        int retCode = xmlToolLib.exportEvent(files, dev, false, isShowFirstLine, 10 * 1024); 
		if (retCode == 0) {
			return RaidToolLib.Successful(raidcmd, "command_save_to", new String[]{ filename+"" });
		} else {
			
			return RaidToolLib.invalidFile(raidcmd, filename);
		}
		
	}
	
	/**
	 * Usage: actionlog [typeList=a,b,c] [filename], at most three words, defaulting to
	 * actionlog.txt; written by XmlToolLib.exportActionLog, and the file is deleted when the
	 * result is nonzero.
	 */
	private int exportActionLog(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });
		}
		
		String filename = "";

		if ("".equals(filename)) {
			filename = "actionlog.txt";
		}
		
		Device dev = raidcmd.m_device;
		
        String typeList[] = {"Super Admin", "Power Admin", "General Admin"};
        
        if(arrayParms.length > 1) {
            for(int i = 1; i < arrayParms.length; i++) {
            	 // After the nine-character typeList= prefix the value must split on commas into
            	 // exactly three items, e.g. typeList=A,B,C; two or four items are reported as a
            	 // missing parameter.
            	 if(arrayParms[i].startsWith("typeList=")) {
            		 String typeListString = arrayParms[i].substring(9);
            		 String[] typeArray = typeListString.split(",");
            		 if(typeArray.length != 3) {
            			 return RaidToolLib.noRequiredParamter(raidcmd);
            		 }else {
            			 try {
            				 for(int j = 0; j <= typeArray.length; j++) {
                				 typeList[j] = typeArray[j]; 
                			 }
            			 }catch(Exception ex){
            				 
            			 } 
            		 }
            	 } else {
            		 filename = arrayParms[i];
            	 }
            }
        }
		// export action log as text file
		File files = new File(filename);
        XmlToolLib xmlToolLib = new XmlToolLib();
        int retCode = xmlToolLib.exportActionLog(files, dev, 10 * 1024);
        if (retCode == 0) {
			return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{ filename+"" });
		} else {
			File f = new File(filename);
			if (f.exists())
				f.delete();
			return RaidToolLib.invalidFile(raidcmd, filename);
		}
	}
	
	/**
	 * Usage: license [-y] [filename], at most three words. Generates the license apply file
	 * through LicenseJobs with the LICENSE_ACTIVATE code and reports the saved name.
	 */
	private int exportLicense(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });
		}
		
		Device dev = raidcmd.m_device;
		
		String filename = "";
        String parameter = "";
        boolean skipPrompt = false;
		// -y may appear in any position; the first other word is the filename, and a second one,
		// or any other word starting with a dash, is rejected as invalid.
		for (int i = 1; i < arrayParms.length; i++) {
            parameter = arrayParms[i];
            if (parameter.equalsIgnoreCase("-y")) {
                skipPrompt = true;
            } else if (!"".equals(filename)) {
            	return RaidToolLib.invalidParamter(raidcmd, parameter);
            } else if ( parameter.startsWith("-") ) {
            	return RaidToolLib.invalidParamter(raidcmd, parameter);
            } else {
            	filename = parameter;
            }
        }

		// License information is refreshed first; a failure here is ignored and generation is
		// still attempted.
		try {
			dev.initAllLicenseInfo();
		} catch (Exception e) {
		}

        if ("".equals(filename)) {
            // The default name uses the backplane serial read as hexadecimal and printed in
            // decimal: serial 1A2B gives LicenseApplyFile_6699.bin. A serial that does not parse
            // as a hex int throws NumberFormatException outside the try below, which execute
            // reports as a failure.
            filename = "LicenseApplyFile_" + Integer.parseInt(dev.backplaneSN,16) + ".bin";
        }

        LicenseJobs licenseJobs = null;

		try {
			final JobProgress prog = new JobProgress(LicenseJobs.Keys.LICENSE_APPLY.key(), 1);
			licenseJobs = new LicenseJobs( new LicenseParam(LicenseJobs.Keys.LICENSE_ACTIVATE.code()) );
			licenseJobs.generate(dev, filename, prog);
			
		} catch (JobException jobEx) {
			// A JobException is passed to Fail along with the exception, while any other error
			// gets the plain Fail; both paths first remove a partially written file.
			File f = new File(filename);
        	if (f.exists())
        		f.delete();
			return RaidToolLib.Fail(raidcmd, jobEx);
		} catch (Exception e) {
			File f = new File(filename);
        	if (f.exists())
        		f.delete();
			return RaidToolLib.Fail(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{ filename }, false);
	}

	/**
	 * Usage: nvram [filename], at most two words. Without a filename the data is saved on the
	 * device by SaveNvramToReservedSpace; with one it is downloaded into that local file. A name
	 * starting with a dash is rejected.
	 */
	public int exportNvram(RaidCmd raidcmd, String[] arrayParms) {
		if(arrayParms.length > 2) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[2]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		String filename = "";
		if(arrayParms.length == 2) {
			filename = arrayParms[1];
		}
		if(filename.startsWith("-")) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {filename+""});
		}	
		
		int retCode = 0;
		if(filename.equalsIgnoreCase(""))
			retCode = SaveNvramToReservedSpace(raidcmd);
		else
			retCode = SaveNvramToFile(raidcmd, filename);
		
		return retCode;
	}
	
	/**
	 * miscInitUploadCfgData returns the total length; records are then requested with 512 and the
	 * current offset, which advances by each record's actual length until it reaches the total.
	 * Example: a total of 1200 with full 512-byte records reads at offsets 0, 512 and 1024. A
	 * total of zero or less returns Fail without creating the file; any exception deletes the file
	 * and reports it as invalid.
	 */
	public int SaveNvramToFile(RaidCmd raidcmd, String file) {
		Device device = raidcmd.m_device;
		int nvLen, fileOffset;
		FileOutputStream nvos;
		byte[] rc;
		
		try {
			nvLen = device.miscInitUploadCfgData();
			fileOffset = 0;
			
			if (nvLen > 0) {
				nvos = new FileOutputStream(file);
				while (fileOffset < nvLen) {
					rc = device.miscGetUploadCfgDataRecord(512, fileOffset);
					nvos.write(rc, 0, rc.length);
					fileOffset += rc.length;
		    	}
				nvos.flush();
		    	nvos.close();
			} else {
		    	return RaidToolLib.Fail(raidcmd);
			}
			
			stdOP.setValues("", 1, 0, "command_upload_nvramToFile_success", new String[] {file+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			
			return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{ file+"" });

		} catch (Exception Ex) {
			final File f = new File(file);
			if (f.exists())
				f.delete();
			
			return RaidToolLib.invalidFile(raidcmd, file);
		}
	}
	
	/**
	 * Reads one identifier from the device: first its length with miscGetSnOrMcOrFruId, then the
	 * data with miscUploadSnOrMcOrFruId in BUFFER-sized chunks. Type 1 reads an Integer at map key
	 * 0, type 2 bytes at key 1 and type 4 bytes at key 2; any other type prints the data as null.
	 */
	private int UploadSnMcodeFruId(RaidCmd raidcmd, String filename, int type) {
		int retCode = 0, len = 0;
    	HashMap buf = null;
		Integer i;
		byte[] by = null;
		String data = null;
		
		
		try {
	       len = raidcmd.m_device.miscGetSnOrMcOrFruId(type, 3);
	       
	       buf = raidcmd.m_device.miscUploadSnOrMcOrFruId(type,3, BUFFER, 0, len);
		
		} catch (Exception Ex) {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		if (type == 1) {
			i = (Integer) buf.get( new Integer(0) );
			data = i+"";
		} else if (type == 2) {
			by = (byte[])buf.get( new Integer(1) );
			data = new String(by);
		} else if (type == 4) {
			by = (byte[])buf.get( new Integer(2) );
			data = new String(by);
		}
		
		stdOP.setValues("", 1, 0, "command_type_and_data", new String[] {type+"", data+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		
		return 0;
	}
	
	/**
	 * Usage: coredump [name], at most two words. Builds a timestamped zip name, fetches NAS core
	 * dumps into a folder named after the zip when the device supports it, then
	 * XmlToolLib.ExportCoreDump writes the zip. Code 22 from that call is reported through
	 * Successful as no core dump rather than as a failure.
	 */
	private int getCoreDump(final RaidCmd raidcmd, final String[] arrayParms) {
		final Date date = new Date();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
		// Default: coredump_ plus a yyyyMMdd-HHmmssSSS timestamp plus .zip, in the working
		// directory.
		String name = "coredump_" + dateFormat.format(date) + ".zip";
		
		if (arrayParms.length > 2) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[2]+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		} else {
			for (int i = 1; i < arrayParms.length; i++) {
				final String arg = arrayParms[i];
				// A name without slashes is used as given. A path keeps only the text of its last
				// segment before the first underscore and goes under html/file/, so x/dev_01
				// becomes html/file/dev_coredump_<timestamp>.zip.
				final String[] strArr = arg.split("/");
				if (strArr.length==1) {
					name = strArr[0];
				} else {
					final String prefix = "html/file/";
					name = prefix + strArr [strArr.length - 1].split("_")[0] + "_coredump_" + dateFormat.format(date) + ".zip";
				}
			}
		}
		// Files in html/file older than three hours are removed before the new export is added.
		cleanExportFilesFolder(EXPORT_FOLDER_PATH);
		int retcode;
		try {
			// The folder name is the zip name with every ".zip" removed, so dump.zip gives the
			// folder dump; createDirectories also creates missing parents. An IOException here
			// sets retcode 1.
			Path downloadPath =Paths.get(name.replaceAll("\\.zip", ""));
			Files.createDirectories(downloadPath);
			// NAS core dumps are fetched only for GS devices whose NAS CLI version
			// isSupportNASCLIVer accepts against 2.3.1. With redundancy on, the a and b files are
			// requested in the same order as slotA and slotB in getFileByNasSock; otherwise only
			// the file for the current slot, each suffixed with the device ID.
			if(raidcmd.m_device.isGS() && CommandHandler.isSupportNASCLIVer(
				"2.3.1", raidcmd.m_device.cliver_nas)) {
				//過濾coredump檔名
				String[] files = null;
				if(raidcmd.m_device.isRedundantEnabled()) {
					files = new String[] {"coredumpNAS.a." + String.valueOf(raidcmd.m_device.deviceID),
							"coredumpNAS.b." + String.valueOf(raidcmd.m_device.deviceID)};
				} else {
					files = new String[] {(raidcmd.m_device.getControllerSlot() == 0 ? 
							"coredumpNAS.a." + String.valueOf(raidcmd.m_device.deviceID)
							: "coredumpNAS.b." + String.valueOf(raidcmd.m_device.deviceID))};
				}
				
				getFileByNasSock(raidcmd, NAS_FILES.CODUMP, downloadPath.toString(),
						files, true);
			}
			
			final XmlToolLib xmlToolLib = new XmlToolLib();
			retcode =  xmlToolLib.ExportCoreDump(name,raidcmd.m_device);
		} catch (IOException e) {
			retcode = 1;
			e.printStackTrace();
			Tool.printDebugMsg("Create export coredump directories failed");
		}
		
		if (retcode == 0) {
			// The reported path drops the html/ prefix.
			return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{ (name.replace("html/", ""))+"" });
		} else if (retcode == 22) {
			final File f = new File(name);
			if (f.exists())
				f.delete();
			
			return RaidToolLib.Successful(raidcmd, "command_NoCoreDump", null);
		} else {
			final File f = new File(name);
			if (f.exists())
				f.delete();
			
			return RaidToolLib.Fail(raidcmd,"command_export_coredump_failed",null);
		}
	}

	/**
	 * For each chosen slot this opens an FSSExport session, asks the controller to generate
	 * nasFile.name, downloads nasFile.path into prefix/localFiles[i] and disconnects in finally.
	 * localFiles needs one entry per slot, in slot order. Errors are printed per slot and the
	 * method returns 0 in every case, so callers carry on.
	 */
	private int getFileByNasSock(final RaidCmd raidcmd, final NAS_FILES nasFile, 
			final String prefix, final String[] localFiles, final boolean isBothCtrls) {
		String localPath = null;
		String[] ctrls = null;
		
		if (!new File(prefix).exists()) {
			new File(prefix).mkdirs();	
		}
		
		// Both slots are used only when requested and redundancy is enabled; otherwise only the
		// slot the device reports as current.
		if (isBothCtrls && raidcmd.m_device.isRedundantEnabled()) {
			ctrls = new String[]{"slotA", "slotB"};
		} else {
			ctrls = new String[] {(raidcmd.m_device.getControllerSlot() == 0? "slotA" : "slotB")};
		}
		int retCode = 0;
		final FSSExport export = new FSSExport();
		Tool.printDebugMsg("*****start export " + nasFile.name + "*****");

		int count = 0;
		for (final String slot : ctrls) {
			boolean result;
			// A slot counts as primary when it matches getControllerSlot, where 0 means slotA;
			// connect and disconnect receive this flag.
			boolean isSlotPrimary = (raidcmd.m_device.getControllerSlot() == 0 ? "slotA":"slotB").equalsIgnoreCase(slot);
			try {
				localPath = prefix + File.separator + localFiles[count];
				export.connect(raidcmd, slot, isSlotPrimary);
        		export.generateFile(nasFile.name);
        		retCode = export.execute(raidcmd, stdOP, localPath, nasFile.path);

        	} catch (AgentException | NASCLIException | JSONException | EIException | IOException e) {
        		Tool.printErrorMsg(e.getMessage(),e);
        		stdOP.setValues("", 1, 1, "", null, null, null);
    			raidcmd.println(stdOP.getOutput());
    			retCode  = 1;
        	} finally {
        		// Disconnect runs even after a failed transfer; its boolean result is only logged.
        		result = export.disconnect(raidcmd, slot, isSlotPrimary);
        		Tool.printDebugMsg("stop server="+result);
        	}

			Tool.printDebugMsg("*****end export " + nasFile.name + "*****");
        	if (retCode == 0) {
	        	stdOP.setValues("", 1, 0, "command_save_file_to_local", new String[] {localPath+""}, null, null);
				raidcmd.println(stdOP.getOutput());
        	}
        	count ++;
		}
		return 0;
	}

	/**
	 * Maps bu_type to a label, with unmatched values becoming Prune, then appends the kind of the
	 * first schedule rule. Example: bu_type MEDIASCAN with a rule of type 2 gives "Media Scan,
	 * Repeatedly". A missing bu_type leaves the label empty, and an unmatched rule type replaces
	 * the whole string with Unknown.
	 */
	public static String getScheduleTypeString(JSONObject scheduleObj) {

		String type = "";
        try {
            if(scheduleObj.getString("bu_type").equals("CREATEBAT"))
                type = "Take Snapshot";
            else if(scheduleObj.getString("bu_type").equals("VOLUMECOPY"))
                type = "Volume Copy";
            else if(scheduleObj.getString("bu_type").equals("STARTSYNC"))
                type = "Sync";
            else if(scheduleObj.getString("bu_type").equals("STARTSPLIT"))
                type = "Split then sync";
            else if(scheduleObj.getString("bu_type").equals("STARTASYNC"))
                type = "Async";
            else if(scheduleObj.getString("bu_type").equals("STARTASYNCSNAP"))
                type = "Async and take SI";
            else if(scheduleObj.getString("bu_type").equals("MEDIASCAN"))
                type = "Media Scan";
            else if(scheduleObj.getString("bu_type").equals("SASTIERMIGRATE"))
                type = "Tier Migration";
            else if(scheduleObj.getString("bu_type").equals("SASMIGRATE"))
                type = "Migration Priority";
            else
                type = "Prune";
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        ArrayList newRules = SchedulerLib.getScheduleRule(scheduleObj);
        if (!newRules.isEmpty()) {
        	Rule rule = (Rule) newRules.get(0);
            switch (rule.type) {
                case 0:
                    type += ", Once";
                    break;
                case 1:
                    type += ", Interval";
                    break;
                case 2:
                    type += ", Repeatedly";
                    break;
                case 3:
                    // every_time is appended as is, so a value of 5 gives ", More than5".
                    type += ", More than"+rule.every_time;
                    break;
                // Example: every_time 172800 gives 172800 / 86400 = 2, appended as ", Expire
                // before2  days".
                case 4:
                    // every_time is in seconds
                    type += ", Expire before"+(String.valueOf(rule.every_time / 86400)+" "+" days");
                    break;
                default:
                    type = "Unknown";
            }
    	}
        return type;
	}

	/**
	 * Builds a tree rooted at the device, labelled with model name and agent IP, with one child
	 * per schedule holding Type, Last Run, Last Result and Next Run nodes. Schedules are read in
	 * turn from the NDMP ScheduleMgr, the device's media scan task list and the FSS schedule
	 * status command; a failure in one source is logged or ignored and the later ones still run.
	 */
	private static DefaultMutableTreeNode getScheduleList(RaidCmd raidcmd, Device dev) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new CfgInfoObject(dev, "", dev.getModelName() + " Array" + " (" + dev.getAgent().ip + ")",
				"XML_TAG_Controller_Device"));
		CfgInfoObject cfgObj;
		DefaultMutableTreeNode childA;
		DefaultMutableTreeNode childB;
		// English-locale display format shared by all three sources; times of zero or less are
		// shown as "--".
		final SimpleDateFormat FORMAT_TIME2 = new SimpleDateFormat("EEE, MMM dd HH:mm yyyy", Locale.ENGLISH);
		ScheduleMgr scheduleMgr = null;
        String type = "";
        try {
        	scheduleMgr = RaidToolLib.getScheduleMgr(raidcmd);
        } catch (Exception e) { //NDMP service fail
        	Tool.printDebugMsg("ndmp service is not connect!");
        	scheduleMgr = null;
        }
        
        if(scheduleMgr != null) {
            try {
                scheduleMgr.updateLocalSchedules();
                final ArrayList schedules = new ArrayList(scheduleMgr.getSchedules());
                for (final Object tempObj2 : schedules) {
                    final JSONObject obj = new JSONObject(tempObj2.toString());
                    //set schedule type
                    type = getScheduleTypeString(obj);
                    if (type != null) {
                        cfgObj = new CfgInfoObject(null, "Name:", obj.getString("scheduleName"), "");
                        childA = new DefaultMutableTreeNode(cfgObj);
        				rootNode.add(childA);

        				cfgObj = new CfgInfoObject(null, "Type:", type, "");
        				childB = new DefaultMutableTreeNode(cfgObj);
        				childA.add(childB);

        				//set Lastrun
        				String LastRun;
        				if (obj.getLong("last_time")<=0) {
        					LastRun = "--";
        				} else {
        					LastRun = FORMAT_TIME2.format(new Date(obj.getLong("last_time")));
        				}
        				cfgObj = new CfgInfoObject(null, "Last Run:", LastRun, "");
        				childB = new DefaultMutableTreeNode(cfgObj);
        				childA.add(childB);

        				//set LastResult
        				String LastResult = "";
        				// last_result 1 shows Success, 2 shows Error, and anything else "--".
        				if (obj.getInt("last_result")==1) {
        					LastResult = "Success";
        				} else if (obj.getInt("last_result")==2){
        					LastResult = "Error";
        				}else {
        					LastResult = "--";
        				}
        				cfgObj = new CfgInfoObject(null, "Last Result:", LastResult, "");
        				childB = new DefaultMutableTreeNode(cfgObj);
        				childA.add(childB);

        				//set NextRun
        				String NextRun;
        				if (obj.getLong("next_time")<=0) {
        					NextRun = "--";
        				} else {
        					NextRun = FORMAT_TIME2.format(new Date(obj.getLong("next_time")));
        				}
        				cfgObj = new CfgInfoObject(null, "Next Run:", NextRun, "");
        				childB = new DefaultMutableTreeNode(cfgObj);
        				childA.add(childB);
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        try{
        	// get media scan schedule

        	Vector v = null;
        	v = dev.getScheduledTaskList();
        	// Iteration starts at index 1, so the first element of the task list is not listed.
        	// Each entry's identifier minus one gives its label, e.g. identifier 3 is shown as
        	// Media Scan 2.
        	for( int i = 1; i < v.size(); i++ ) {
                ScheduleDescriptor s = (ScheduleDescriptor) v.get( i );
                final int scheduleIndex = s.getIdentifier()-1;
                cfgObj = new CfgInfoObject(null, "Name:", "Media Scan "+scheduleIndex, "");
                childA = new DefaultMutableTreeNode(cfgObj);
				rootNode.add(childA);

				cfgObj = new CfgInfoObject(null, "Type:", "Media Scan", "");
				childB = new DefaultMutableTreeNode(cfgObj);
				childA.add(childB);

				// get controller time for LastRun / NextRun
				Vector timeData = dev.getTime();

		        // Controller time arrives in seconds and is scaled to milliseconds; the start time
		        // adds the controller offset divided by 1000 before scaling, e.g. start 1000 with
		        // offset 5000 gives (1000 + 5) * 1000 = 1,005,000. predictLastTime and
		        // predictNextTime then work from this start, the offset-adjusted current time and
		        // the period.
		        final long dateTime = ((Long) timeData.get(0)).longValue() * 1000L;
		        final long startTime = (s.getStartingTime() + dev.getCtlrTimeOffset() / 1000) * 1000L;
		        final long lastRunTime = dev.predictLastTime(startTime, dateTime + dev.getCtlrTimeOffset(), s.getPeriod());
				final long nextRunTime = dev.predictNextTime(startTime, dateTime + dev.getCtlrTimeOffset(), s.getPeriod());
				// set lastrun
				String LastRun;
				if (lastRunTime <= 0) {
					LastRun = "--";
				} else {
					LastRun = FORMAT_TIME2.format(new Date(lastRunTime));
				}
				cfgObj = new CfgInfoObject(null, "Last Run:", LastRun, "");
				childB = new DefaultMutableTreeNode(cfgObj);
				childA.add(childB);

				//set LastResult
				String LastResult = "--";
				cfgObj = new CfgInfoObject(null, "Last Result:", LastResult, "");
				childB = new DefaultMutableTreeNode(cfgObj);
				childA.add(childB);

				//set NextRun
				String NextRun;
				if (nextRunTime <= 0) {
					NextRun = "--";
				} else {
					NextRun = FORMAT_TIME2.format(new Date(nextRunTime));
				}
				cfgObj = new CfgInfoObject(null, "Next Run:", NextRun, "");
				childB = new DefaultMutableTreeNode(cfgObj);
				childA.add(childB);

        	}

        } catch(Exception e) {
        	
        }
		
        // Folder Rsync schedules come from the FSS CLI; generalGetCmdParser keys the entries by
        // name, and the first cliCode entry carries the Return code.
        final String cmdStr = "schedule status";
        Map<String, String> userEditedParams = new HashMap<>();
        try {
            String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, 
                    "scheduleShow",
                    "Get");
            JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "name");
            JSONArray data = obj.getJSONArray("data");
            JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
            String code = codeObj.getString("Return");
            // The Return code is hexadecimal after a two-character prefix, so 0x00 parses to 0; a
            // nonzero code is only logged and the data is still listed.
            int intCode = Integer.parseInt(code.substring(2), 16);
            if (intCode != 0) {
                RaidToolLib
                        .printDbg("Exception: fs cmd schedule status failed!"
                                + obj.toString());
               
            }

            
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject schObj = data.getJSONObject(i);
                    cfgObj = new CfgInfoObject(null, "Name:", schObj.getString("name"), "");
                    childA = new DefaultMutableTreeNode(cfgObj);
    				rootNode.add(childA);
    				
    				cfgObj = new CfgInfoObject(null, "Type:", "Folder Rsync", "");
    				childB = new DefaultMutableTreeNode(cfgObj);
    				childA.add(childB);

    				// set lastrun date from cli data
    				SimpleDateFormat FORMAT_LastRun = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
    				String lasttimeStr = schObj.getString("lasttime");
    				long LastRunTime = 0;
    				// "nope" marks a schedule that has not run yet and leaves the time at 0, so
    				// "--" is shown. Any other value must match MM/dd/yyyy HH:mm, or the parse
    				// error stops the remaining FSS entries.
    				if (!"nope".equals(lasttimeStr)){
        				Date LastRundate = FORMAT_LastRun.parse(lasttimeStr);
        				LastRunTime = LastRundate.getTime();
    				}
    				String LastRun;
    				if (LastRunTime <= 0) {
    					LastRun = "--";
    				} else {
    					LastRun = FORMAT_TIME2.format(new Date(LastRunTime));
    				}
    				cfgObj = new CfgInfoObject(null, "Last Run:", LastRun, "");
    				childB = new DefaultMutableTreeNode(cfgObj);
    				childA.add(childB);	
    				
    				//Set LastResult
    				String lastresultStr = schObj.getString("lastresult");
    				if ("nope".equals(lastresultStr)){
    					lastresultStr = "--";
    				} 
    				cfgObj = new CfgInfoObject(null, "Last Result:", lastresultStr, "");
    				childB = new DefaultMutableTreeNode(cfgObj);
    				childA.add(childB);	
				
    				// set nextrun time 			
    				SimpleDateFormat FORMAT_NextRun = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
    				// The next run is read from startTime in yyyyMMddHHmm form.
    				Date NextRundate = FORMAT_NextRun.parse(schObj.getString("startTime"));
    				long NextRunTime = NextRundate.getTime();
    				String NextRun;
    				if (NextRunTime <= 0) {
    					NextRun = "--";
    				} else {
    					NextRun = FORMAT_TIME2.format(new Date(NextRunTime));
    				}
    				cfgObj = new CfgInfoObject(null, "Next Run:", NextRun, "");
    				childB = new DefaultMutableTreeNode(cfgObj);
    				childA.add(childB);
    				
                }
                // The early return and the final one return the same tree.
                return rootNode;
            } 
        } catch (Exception e) {
            RaidToolLib.printDbg("Exception: fs cmd schedule status failed!",
                    e);
        }
		return rootNode;
	}
	
	/**
	 * Usage: support [1stline=enable|disable] [name]. Clears old exports, builds the schedule
	 * tree, fetches the NAS system log when supported, then XlsUtil writes the bundle. The
	 * reported name is the base name plus .zip, with backslashes turned into slashes and html/
	 * removed, e.g. html\file\out reports file/out.zip.
	 */
	private int getSupportFile(final RaidCmd raidcmd, final String[] arrayParms) {
		
		String FIRST_LINE = "1stline=";
		String DOC_NAME = "Event-Service_Guide_Table.docx";
        boolean isShowFirstLine = false;

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
		final Device dev = raidcmd.m_device;
		Date date = new Date();
		String name = "support";

		cleanExportFilesFolder(EXPORT_FOLDER_PATH);

		// The loop starts at word 0, so the subcommand word itself passes through the name branch;
		// any later non-option word replaces it, the last one winning.
		for (String arg : arrayParms)
		{
			if (arg.startsWith(FIRST_LINE))
			{
				String ShowFirstLine = arg.replaceAll(FIRST_LINE, "");
				if (ShowFirstLine.equalsIgnoreCase("enable")){
					isShowFirstLine = true;
				} else if (ShowFirstLine.equalsIgnoreCase("disable")){
					isShowFirstLine = false;
				} else {
					return RaidToolLib.noRequiredParamter(raidcmd);
				}
			}	else {
				Path filePath = Paths.get(arg);
				name = filePath.toString();
				if (arg.endsWith(".zip")) {
					// Every ".zip" in the name is removed because .zip is added back when
					// reporting, e.g. out.zip becomes out.
					name = arg.replace(".zip", "");
				}
			}
		}

		// The schedule tree is gathered before any file is written and is handed to XlsUtil with
		// the other data.
		InfoTreeNodeList cfgInfoList = new InfoTreeNodeList(getScheduleList(raidcmd, dev));
		final File file = new File(name);
		try {
			if(dev.isGS() && CommandHandler.isSupportNASCLIVer(
			"2.3.1", raidcmd.m_device.cliver_nas)) {
				//過濾slog檔名
				String[] fileNames = {"FileSysLog.zip"};
				
				// The log lands at <name>/<deviceID>/FileSysLog.zip and comes from the current
				// controller only, since isBothCtrls is false.
				getFileByNasSock(raidcmd, NAS_FILES.SLOG, file.getPath() + File.separator +
						String.valueOf(raidcmd.m_device.deviceID), fileNames, false);
				
			}
			final XlsUtil xlsUtil = new XlsUtil();
			xlsUtil.writeSupportLogXlsConfCoredump(XmlToolLib.getXMLTagSet(), XmlToolLib.getXMLTagSet(), dev, file, true, DOC_NAME ,
					isShowFirstLine, cfgInfoList);
			
			return RaidToolLib.Successful(raidcmd, "command_save_to_miltiLang", new String[]{ (name.replace("\\", "/").replace("html/", ""))+".zip" });
		} catch (Exception e) {
			Tool.printErrorMsg("writeSupportLogXlsConfCoredump failed.");
			e.printStackTrace();
			return RaidToolLib.Fail(raidcmd, "command_export_sysInfo_failed", null);
		}
	}
	

	/**
	 * Age limit 60 * 60 * 1000 * 3 = 10,800,000, i.e. three hours in milliseconds, passed with the
	 * folder to FileHelper.deleteFolderFilesByTime.
	 */
	private void cleanExportFilesFolder(final Path folderPath) {
		final long deleteTimeRange = 60 * 60 * 1000 * 3;
		FileHelper.deleteFolderFilesByTime(folderPath, deleteTimeRange);
	}
}
